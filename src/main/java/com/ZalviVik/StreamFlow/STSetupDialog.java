package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Frame;

/**
 * Inputs dialog that sets the data files and layers for a stream flow run and opens the main
 * stream flow dialog after OK.
 */
public class STSetupDialog extends STSettingsDialog
{
	private STStreamFlowDialog TheDialog = null;


	/**
	 * Panel that edits the process's input layers and file paths.
	 */
	private class InputsSettingPanel extends STControlPanel
	{
		/****************************************************************************
		 *
		 * PRIVATE CONTROLS
		 *
		 **************************************************************************/
		// Controls for the input settings.
		private STBrowseControl DischargeFilePathControl = null;
		private STBrowseControl WeatherFilePathControl = null;
		private STInputControl ElevationControl = null;
		private STBrowseControl SoilLayerInfoFilePathControl = null;
		private STInputControl PourPointControl = null;
		private STBrowseControl BaseFolderPathControl = null;

		@Override
		public void SetSettingsToUI() throws Exception
		{
			// Get the process.
			STStreamFlowRun TheProcess = (STStreamFlowRun) STSetupDialog.this.GetProcess();
			// Add the parameters to the panel.
			// Elevation input for spatially varying elevations if known.
			ElevationControl = AddInputControl ("Elevations:", 0);
			// Stream flow output points to sample locations where stream flow sampled.
			PourPointControl = AddInputControl ("Stream Points:", 1);
			// Weather file to identify time and meteorological conditions for modeling such as Precipitation and actual evapo transpiration.
			WeatherFilePathControl = AddBrowseControl ("Weather Table:", TheProcess.GetWeatherFilePath(), STIO.MODE.LOAD);
			// Discharges recorded for the stream points so they can be used for model calibration.
			DischargeFilePathControl =
				AddBrowseControl ("Observed Discharge Table (CFS):", TheProcess.GetDischargeFilePath(), STIO.MODE.LOAD);
			// Information about each layer.
			SoilLayerInfoFilePathControl =
				AddBrowseControl ("Substrate Layer Info File Path:", TheProcess.GetSoilLayerInfoFilePath(), STIO.MODE.LOAD);
			// Set base folders that can be used for saving and loading.
			BaseFolderPathControl =
				AddBrowseControl ("Base Folder Path (optional):", TheProcess.GetBaseFolderPath(), STIO.MODE.LOAD);
			// Marks this control as taking a folder rather than a file.
			BaseFolderPathControl.SetContainsFolderPath(true);

			// Update the bounds.
			UpdateBounds();
		}
	
		@Override
		public void GetSettingsFromUI() throws Exception
		{
			// Get the process.
			STStreamFlowRun TheProcess = (STStreamFlowRun) STSetupDialog.this.GetProcess();
			// Set the various settings from the panel.
			SetInput (0, ElevationControl);
			SetInput (1, PourPointControl);
			TheProcess.SetWeatherFilePath (WeatherFilePathControl.GetText());
			TheProcess.SetDischargeFilePath (DischargeFilePathControl.GetText());
			TheProcess.SetSoilLayerInfoFilePath (SoilLayerInfoFilePathControl.GetText());
			TheProcess.SetBaseFolderPath (BaseFolderPathControl.GetText());
		}
		
	}
	
/****************************************************************************
 *
 * OVERWRITTEN PUBLIC METHODS
 *
 ***************************************************************************/
	@Override
	public void OKPressed() throws Exception
	{ // Start of OKPressed.
		// Call the base class.
		super.OKPressed();

		// If the stream flow dialog does not exist, create it now.
		if (TheDialog == null)
		{
	      // The stream flow dialog is created once; later OK presses reuse it, or use the one set
	      // through SetDialog.
	      STStreamFlowRun TheProcess = (STStreamFlowRun) GetObject();
			TheDialog = new STStreamFlowDialog (null, false, TheProcess);
			TheDialog.setVisible(true);
		}

	} // End of OKPressed.

	/**
	 * The model is reset before importing so that no old model state mixes with the imported
	 * settings.
	 */
	@Override protected void DoImport (String FilePath) throws Exception
	{
		STStreamFlowRun TheProcess = (STStreamFlowRun) GetObject();
		STStreamFlow TheModel = TheProcess.GetModel();
		TheModel.Reset();
		super.DoImport (FilePath);
	}

/****************************************************************************
 *
 * PUBLIC METHODS
 *
 ***************************************************************************/
	public STSetupDialog (Frame parent, boolean modal, STBase NewObject)
	{ // Start of STSetupDialog Constructor.
		// The object passed in must be an STStreamFlowRun, because OKPressed and DoImport cast to
		// it.
		super (parent, modal, NewObject, null, false);
		
		// Turn off the run button.
		SetRunEnabled (false);
		// Add the model settings panel to a new tab.
		AddTabPanel ("Settings", new InputsSettingPanel(), true);
		setTitle ("Inputs");

		SetHelpURL("SettingsDialogsHelp/STInputsAndOutputsDialog.html");

		// Update the dialog size to fit the panel.
		UpdateBounds ();

	} // End of STSetupDialog Constructor.

	// Register the stream flow dialog.
	public void SetDialog (STStreamFlowDialog NewDialog) {TheDialog = NewDialog;}

} // End of STSetupDialog.
