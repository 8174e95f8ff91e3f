/*
 * Checked exception for hospital-related failures; it holds nothing beyond what Exception holds,
 * and every constructor simply forwards its message and cause to the matching superclass
 * constructor, so getMessage and getCause behave exactly as they do for Exception.
 */
package com.ralvovio.webapp.exception;

/**
 * Hospital exception.
 */
public class HospitalException extends Exception 
{

	
	/**
	 * Serial version ID
	 */
	private static final long serialVersionUID = 4522077464821071098L;

	
	/**
	 * Default Constructor.
	 */
	public HospitalException()
	{
		super();
	}
	
	/**
	 * Constructor
	 * @param message Exception Message
	 * @param cause Throwable cause
	 */
	public HospitalException(final String message, final Throwable cause) 
	{
		super(message, cause);
	}
 
	/**
	 * Constructor. 
	 * @param message Exception Message.
	 */
	public HospitalException(final String message) 
	{
		super(message);
	}
 
	/**
	 * Constructor. 
	 * @param cause Throwable cause.
	 */
	public HospitalException(final Throwable cause) 
	{
		super(cause);
	}
}
