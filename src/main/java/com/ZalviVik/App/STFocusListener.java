package com.ZalviVik.App;

import com.ZalviVik.Base.STReport;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Convenience class to prevent the need to trap for exceptions everywhere.<br>
 * Also define null methods for those fundamental operations of the class.<br>
 * So if you don't need that fundamental, then you don't have to define it.<br>
 * This prevents the need for many adapters, etc. in instances where they
 * will truly never be used.
 * 
 */
public class STFocusListener implements FocusListener
{

	public STFocusListener()
	{
	}

	public void focusGained(FocusEvent e)
	{
		try
		{
			// Exceptions from the override are reported instead of propagating into the AWT event
			// dispatch.
			FocusGained(e);
		}
		catch(Exception ThException)
		{
			STReport.Error(ThException);
		}
	}


	public void focusLost(FocusEvent e)
	{
		try
		{
			// Handled the same way as a focus gain: errors are reported, not rethrown.
			FocusLost(e);
		}
		catch(Exception ThException)
		{
			STReport.Error(ThException);
		}
	}

	/**
	 * Override with code to run when the component gains focus.
	 * @param e the FocusEvent which caused the call.
	 * @throws Exception An exception occurred while performing
	 * the operation.
	 */
	public void FocusGained(FocusEvent e) throws Exception
	{
	}
	
	public void FocusLost(FocusEvent e) throws Exception
	{
	}

}
