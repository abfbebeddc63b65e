package org.elletor.classcollection.common.exception;

/**
 * Throws to shut the server down, the applications are stopped
 */
public class HaltException extends Exception{

	private static final long serialVersionUID = 6666666661L;

	/**
	 * Constructs a HaltException with no message
	 */
	public HaltException(){
		
	}

}
