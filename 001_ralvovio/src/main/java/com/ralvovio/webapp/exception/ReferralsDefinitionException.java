/*
 * Checked exception for failures involving referrals definitions; it declares no state of its own,
 * and each constructor forwards the given message, cause, both or neither to the corresponding
 * Exception constructor, leaving all message and cause handling to Exception.
 */
package com.ralvovio.webapp.exception;

/**
 * Referrals definition exception.
 */
public class ReferralsDefinitionException extends Exception 
{

	
	/**
	 * Serial version ID
	 */
	private static final long serialVersionUID = 4522077464821071098L;

	
	/**
	 * Default Constructor.
	 */
	public ReferralsDefinitionException()
	{
		super();
	}
	
	/**
	 * Constructor
	 * @param message Exception Message
	 * @param cause Throwable cause
	 */
	public ReferralsDefinitionException(final String message, final Throwable cause) 
	{
		super(message, cause);
	}
 
	/**
	 * Constructor. 
	 * @param message Exception Message.
	 */
	public ReferralsDefinitionException(final String message) 
	{
		super(message);
	}
 
	/**
	 * Constructor. 
	 * @param cause Throwable cause.
	 */
	public ReferralsDefinitionException(final Throwable cause) 
	{
		super(cause);
	}
}
