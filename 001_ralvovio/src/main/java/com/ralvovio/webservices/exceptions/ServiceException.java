package com.ralvovio.webservices.exceptions;

/**
 * The Class ServiceException.
 */
public abstract class ServiceException extends Exception {

	/**
	 * Constructor.
	 *
	 * @param errorText the error text
	 */
	public ServiceException(String errorText){
		super(errorText);
	}

	/**
	 * Constructor.
	 *
	 * @param errorText the error text
	 * @param cause the cause
	 */
	public ServiceException(String errorText, Throwable cause){
		super(errorText, cause);
	}

	/** serialVersionUID. */
	private static final long serialVersionUID = 1L;

}
