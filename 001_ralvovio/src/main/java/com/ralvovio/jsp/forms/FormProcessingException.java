/*
 * Unchecked exception for failures during form processing, so code can throw it without declaring
 * it. Its four constructors pass straight through to RuntimeException, giving no message, a
 * message, a cause, or both. When only a cause is given, RuntimeException builds the message from
 * the cause's toString, or leaves the message null when the cause is null.
 */
package com.ralvovio.jsp.forms;

/**
 * <p>
 * An exception occurring during form processing.
 * </p>
 *
 */
public class FormProcessingException extends RuntimeException {

    /** Serial version UID */
    private static final long serialVersionUID = -1059496342293806936L;

    /**
     * Construct a new FormProcessingException
     *
     */
    public FormProcessingException() {
        super();
    }

    /**
     * Constructs a new FormProcessingException with the specified detail message and cause.
     * <p>
     * Note that the detail message associated with <code>cause</code> is <i>not</i> automatically incorporated
     * into this exception's detail message.
     *
     * @param message
     *            The detail message (which is saved for later retrieval by the
     *            {@link Throwable#getMessage()} method).
     * @param cause
     *            The cause (which is saved for later retrieval by the {@link Throwable#getCause()} method). (A <code>null</code> value
     *            is permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public FormProcessingException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Construct a new FormProcessingException with the specified detail message.
     *
     * @param message
     *            The details of the exception being thrown
     */
    public FormProcessingException(String message) {
        super(message);
    }

    /**
     * Construct a new FormProcessingException with the specified detail cause.
     *
     * @param cause
     *            The justification for the exception being thrown
     */
    public FormProcessingException(Throwable cause) {
        super(cause);
    }
}
