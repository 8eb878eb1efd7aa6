/*
 * Checked exception that hands a caller-supplied message to Exception.
 */
package com.ZalviVik.Exception;

public class STExceptionProgramming extends Exception
{
	public STExceptionProgramming(String Message)
	{
		super(Message);
	}
}
