package com.solrelio.mcs.common;

/**
 * Failure of the communication stack (bind, connect, bad configuration).
 */
public class MCSException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MCSException(String message)
	{
		super(message);
	}

	public MCSException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
