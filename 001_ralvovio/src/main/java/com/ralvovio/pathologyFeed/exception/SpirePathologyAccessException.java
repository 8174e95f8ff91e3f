/*
 * Checked exception for failures reaching pathology data, offering the four usual Throwable
 * constructor forms for message and cause.
 */
package com.ralvovio.pathologyFeed.exception;

public class SpirePathologyAccessException extends Exception {
	
	private static final long serialVersionUID = -651834690368557048L;

	public SpirePathologyAccessException() {
		super();
	}
	
	public SpirePathologyAccessException(String message, Throwable cause){
		
		super(message,cause);
	}
	
 public SpirePathologyAccessException(String message){
		
		super(message);
	}
	
 public SpirePathologyAccessException(Throwable cause) {
		super(cause);
		
	}

}
