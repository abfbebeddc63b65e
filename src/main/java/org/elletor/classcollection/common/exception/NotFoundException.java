package org.elletor.classcollection.common.exception;

/**
 * Throws when something asked for can not be found
 */
public class NotFoundException extends Exception{

	private static final long serialVersionUID = 6666666661L;

	/**
	 * Constructs a NotFoundException with a message
	 * @param message exception message
	 */
	public NotFoundException(String message) {
		super(message);
	}

}
