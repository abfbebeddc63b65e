package org.elletor.classcollection.common.exception;

/**
 * Base of the user exceptions, throws when a user operation fails
 */
public class UserException extends Exception{

	private static final long serialVersionUID = 6666666661L;

	/**
	 * Constructs a UserException with no message
	 */
	public UserException(){
		
	}

	/**
	 * Constructs a UserException with a message
	 * @param message exception message
	 */
	public UserException(String message) {
		super(message);
	}

	/**
	 * Constructs a UserException with a cause
	 * @param cause cause of exception
	 */
	public UserException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs a UserException with a message and a cause
	 * @param message exception message
	 * @param cause cause of exception
	 */
	public UserException(String message, Throwable cause) {
		super(message, cause);
	}

}
