/*
 * Control panel that passes Run and SetHideAfterRun to its enclosing settings dialog;
 * ProcessCompleted does nothing here.
 */
package com.ZalviVik.Settings;

public class STProcessPanel extends STControlPanel
{
	public void Run() throws Exception
	{
		STSettingsDialog TheDialog = GetParentSettingsDialog();
		TheDialog.Run();
	}
	public void SetHideAfterRun(boolean New)
	{
		STSettingsDialog TheDialog = GetParentSettingsDialog();
		TheDialog.SetHideAfterRun(New);
	}
	public void ProcessCompleted(boolean ErrorOccurred) throws Exception
	{
	}
}
