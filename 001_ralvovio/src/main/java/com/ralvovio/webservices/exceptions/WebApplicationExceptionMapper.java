/*
 * Declares a class with no fields, methods or behaviour of its own.
 */
package com.ralvovio.webservices.exceptions;

public class WebApplicationExceptionMapper {
}
