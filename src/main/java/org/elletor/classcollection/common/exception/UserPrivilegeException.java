package org.elletor.classcollection.common.exception;

/**
 * Throws when user do not have privilege 
 * 
 * 
 */
public class UserPrivilegeException extends UserException{

	/**
	 * Same id as the other user exceptions, which is allowed because it is checked per class. A
	 * new value makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 6666666661L;

	/**
	 * Constructs a UserPrivilegeException with no message
	 */
	public UserPrivilegeException(){
		
	}

	/**
	 * Constructs a UserPrivilegeException with a message
	 * @param message exception message
	 */
	public UserPrivilegeException(String message) {
		super(message);
	}

	/**
	 * Constructs a UserPrivilegeException with a cause
	 * @param cause cause of exception
	 */
	public UserPrivilegeException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs a UserPrivilegeException with a message and a cause
	 * @param message exception message
	 * @param cause cause of exception
	 */
	public UserPrivilegeException(String message, Throwable cause) {
		super(message, cause);
	}

}
