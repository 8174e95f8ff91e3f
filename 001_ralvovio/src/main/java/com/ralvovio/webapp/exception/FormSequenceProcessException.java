/*
 * Checked exception raised when executing the forms of a form sequence fails; it adds no fields or
 * behaviour, and each of its four constructors hands its message and cause unchanged to the
 * matching Exception constructor, so callers may supply either, both or neither.
 */
package com.ralvovio.webapp.exception;

/**
 * This Exception is an Execution error exception while processing the Forms in FormSequence.
 */
public class FormSequenceProcessException extends Exception 
{

	
	/**
	 * Serial version ID
	 */
	private static final long serialVersionUID = -2664014067929399405L;

	
	/**
	 * Default Constructor.
	 */
	public FormSequenceProcessException()
	{
		super();
	}
	
	/**
	 * Constructor
	 * @param message Exception Message
	 * @param cause Throwable cause
	 */
	public FormSequenceProcessException(final String message, final Throwable cause) 
	{
		super(message, cause);
	}
 
	/**
	 * Constructor. 
	 * @param message Exception Message.
	 */
	public FormSequenceProcessException(final String message) 
	{
		super(message);
	}
 
	/**
	 * Constructor. 
	 * @param cause Throwable cause.
	 */
	public FormSequenceProcessException(final Throwable cause) 
	{
		super(cause);
	}
}
