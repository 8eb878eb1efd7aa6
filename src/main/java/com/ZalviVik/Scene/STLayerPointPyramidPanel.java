package com.ZalviVik.Scene;

import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;

/*
Control for allowing the user to change pyramid options
*/
public class STLayerPointPyramidPanel extends STControlPanel
{
	private STCheckBoxControl UsePyramidControl = null;
	private STCheckBoxControl PyramidDebuggingControl = null;
	
	/** 
	 * Show the user the curnrect settings
	 */
	public void SetSettingsToUI() throws Exception 
	{
		STLayerVectors TheItem = (STLayerVectors)GetObject();
		UsePyramidControl = AddCheckBoxControl("Use Pyramid", TheItem.GetUsePyramid());
		PyramidDebuggingControl = AddCheckBoxControl("Debugging", TheItem.GetPyramidDebugging());		
		// The controls are rebuilt each time this runs, and layout is refreshed afterwards.
		UpdateBounds();
	}
	
	/** 
	 * Get the settings from the user
	 */
	public void GetSettingsFromUI() throws Exception 
	{
		STLayerVectors TheItem = (STLayerVectors)GetObject();
		
		// Needs SetSettingsToUI to have run first; otherwise the controls are still null.
		TheItem.SetUsePyramid(UsePyramidControl.GetSelected());
		TheItem.SetPyramidDebugging(PyramidDebuggingControl.GetSelected());
	}
	
}
