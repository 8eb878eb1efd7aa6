/*
 * Checked exception that passes its caller's message to Exception.
 */
package com.ZalviVik.Exception;

public class STExceptionCode extends Exception
{
	public STExceptionCode(String Message)
	{
		super(Message);
	}
}
