/*
 * Callback that STSpinner invokes after an arrow button changes its value.
 */
package com.ZalviVik.Settings;

public interface STSpinnerListener
{
	public void StateChanged();
}
