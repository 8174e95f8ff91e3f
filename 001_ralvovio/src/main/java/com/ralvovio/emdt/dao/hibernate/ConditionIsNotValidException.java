/*
 * Unchecked exception that carries only a message and is meant for queries whose conditions have
 * an invalid form; callers need not declare or catch it.
 */
package com.ralvovio.emdt.dao.hibernate;

/**
 * Exception which should be thrown when a query has been passed with an invalid form
 * for accepted conditions.
 */
public class ConditionIsNotValidException extends RuntimeException
{
	private static final long serialVersionUID = 8995976408940090611L;

	public ConditionIsNotValidException(String m)
	{
		super(m);
	}
}
