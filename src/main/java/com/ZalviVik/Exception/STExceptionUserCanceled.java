/*
 * Checked exception with no message; its constructor passes nothing up.
 */
package com.ZalviVik.Exception;

public class STExceptionUserCanceled extends Exception
{
	public STExceptionUserCanceled()
	{
		int x = 12;
	}
}
