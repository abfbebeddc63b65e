package org.elletor.classcollection.common.exception;

/**
 * Throws when password is faulty
 * 
 * 
 */
public class UserPasswordException extends UserException{

	/**
	 * Shares its value with the sibling exceptions, which is allowed since the id is checked per
	 * class. Changing it breaks reading instances serialized before.
	 */
	private static final long serialVersionUID = 6666666661L;

	/**
	 * Constructs a UserPasswordException with no message
	 */
	public UserPasswordException(){
		
	}

	/**
	 * Constructs a UserPasswordException with a message
	 * @param message exception message
	 */
	public UserPasswordException(String message) {
		super(message);
	}

	/**
	 * Constructs a UserPasswordException with a cause
	 * @param cause cause of exception
	 */
	public UserPasswordException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs a UserPasswordException with a message and a cause
	 * @param message exception message
	 * @param cause cause of exception
	 */
	public UserPasswordException(String message, Throwable cause) {
		super(message, cause);
	}

}
