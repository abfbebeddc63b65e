package org.elletor.classcollection.common.exception;

/**
 * Throws when user is banned
 * 
 * 
 */
public class UserBannedException extends UserException{

	/**
	 * Same value as the other user exceptions, which is allowed because serialization checks it
	 * per class. Changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 6666666661L;

	/**
	 * Constructs a UserBannedException with no message
	 */
	public UserBannedException(){
		
	}

	/**
	 * Constructs a UserBannedException with a message
	 * @param message exception message
	 */
	public UserBannedException(String message) {
		super(message);
	}

	/**
	 * Constructs a UserBannedException with a cause
	 * @param cause cause of exception
	 */
	public UserBannedException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs a UserBannedException with a message and a cause
	 * @param message exception message
	 * @param cause cause of exception
	 */
	public UserBannedException(String message, Throwable cause) {
		super(message, cause);
	}

}
