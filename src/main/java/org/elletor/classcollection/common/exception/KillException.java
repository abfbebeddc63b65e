package org.elletor.classcollection.common.exception;

/**
 * Throws to end the server process at once
 */
public class KillException extends Exception{

	private static final long serialVersionUID = 6666666661L;

	/**
	 * Constructs a KillException with no message
	 */
	public KillException(){
		
	}

}
