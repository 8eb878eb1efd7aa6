/*
 * Checked exception whose constructor always sets one fixed mismatch message.
 */
package com.ZalviVik.Exception;

public class STSetMatrixException extends Exception
{
	public  STSetMatrixException()
	{
		super("Sorry, the specified data array does not match the raster settings");
	}
}
