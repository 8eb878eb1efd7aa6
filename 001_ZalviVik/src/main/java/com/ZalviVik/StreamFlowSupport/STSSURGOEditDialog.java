/*
 * Wraps an STSSUROSoilLayers object in a settings dialog with running disabled, and adds
 * cross-linked Depths and Soil Types tabs only when it has map units.
 */
package com.ZalviVik.StreamFlowSupport;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Frame;

public class STSSURGOEditDialog extends STSettingsDialog
{
	public STSSURGOEditDialog(Frame parent, boolean modal, STBase NewObject) throws Exception
	{
		super(parent, modal, NewObject, null, false);
		
		SetRunEnabled(false);
		
		STSSUROSoilLayers TheProcess = (STSSUROSoilLayers)GetObject();
		
		// Map units are set up here so that the count checked below includes them.
		TheProcess.SetupMapUnits();
		
		
		if (TheProcess.GetNumMapUnits() > 0)
		{
			STSSURGOSoilDepthPanel DepthPanel = new STSSURGOSoilDepthPanel();
			AddTabPanel("Depths", DepthPanel, true);
			
			STSSUROSoilTexturePanel TexturePanel = new STSSUROSoilTexturePanel();
			AddTabPanel("Soil Types", TexturePanel, false);
			
			// The links are set only after both panels exist, so each holds the other.
			DepthPanel.SetTexturePanel(TexturePanel);
			TexturePanel.SetDepthPanel(DepthPanel);
			
			setTitle("SSURGO Soils to BlueSpray Conversion");
			
			UpdateBounds();
			
		}// END if (TheProcess.GetNumMapUnits() > 0)
		else
		{
			// With no map units, no tabs are added and the dialog is hidden.
			setVisible(false);
			
		}// END else
		
		
	}// END public STSSURGOEditDialog(Frame parent, boolean modal, STBase NewObject) 
	
	

}// END public class STSSURGOEditDialog extends STSettingsDialog {
