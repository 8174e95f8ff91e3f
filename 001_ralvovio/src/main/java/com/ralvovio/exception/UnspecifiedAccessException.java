/*
 * Checked exception with only the implicit no-argument constructor, so it carries no message.
 */
package com.ralvovio.exception;

public class UnspecifiedAccessException extends Exception {
    private static final long serialVersionUID = 8406181937370107657L;
}
