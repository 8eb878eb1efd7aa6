package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STFileUtil;

/**
 * Reruns a model from an earlier output folder and compares the new modeled discharges with those
 * saved in that folder.
 */
public class STSALTests extends STTransform
{
	private String OldOutputFilePath= "D:\\Watersheds\\TestTiny\\Outputs\\Output_2023_06_09_08_51\\";
   private double StdDevOfResiduals = 0;
	private double MeanOfResiduals = 0;
	/**
	 * Old length minus new length. A positive value means the old run had more rows.
	 */
	private double LengthDifference = 0; // Difference in time series length as measured in row indexes.
	private int NumberOfEntries = 0;

   /**
    * Declared to match the optimization transform.
    */
   private static class Results
   {
      public  double Factor1, Factor2;
      public  double NSE;

      public Results (double NewFactor1, double NewFactor2, double NewNSE)
      {
         Factor1 = NewFactor1;
         Factor2 = NewFactor2;
         NSE = NewNSE;
      }

   }


	private class MySettingsPanel extends STControlPanel
	{ // Start of MySettingsPanel.
		/****************************************************************************
		 *
		 * PRIVATE CONTROLS
		 *
		 **************************************************************************/
		private STInputControl InputControl = null;
		private STBrowseControl FilePathControl = null;

		/****************************************************************************
		 *
		 * OVERRIDDEN PUBLIC METHODS
		 *
		 **************************************************************************/
		@Override
		public void SetSettingsToUI() throws Exception
		{ // Start of SetSettingsToUI.
			// Add the parameters to the panel.
			// Old output folder for holding results and Settings.
			FilePathControl =
				AddBrowseControl ("Existing Output Folder: ", OldOutputFilePath, STIO.MODE.LOAD);
			// The browse control picks a folder, which must hold Settings.js and Outtable.csv.
			FilePathControl.SetContainsFolderPath(true);
			// Update the bounds.
			UpdateBounds ();
		} // End of SetSettingsToUI.

		@Override
		public void GetSettingsFromUI() throws Exception
		{ // Start of GetSettingsFromUI.
			// Set the various settings from the panel.
			OldOutputFilePath = FilePathControl.GetText();
		} // End of GetSettingsFromUI.
		
	} // End of MySettingsPanel.

	private class ResultsPanel extends STProcessPanel
	{ // Start of ResultsPanel.
		@Override
		public void SetSettingsToUI() throws Exception
		{ // Start of SetSettingsToUI.
			// Add the controls to the panel.
			AddValueControl("StdDevOfResiduals:", StdDevOfResiduals);
			AddValueControl("MeanOfResiduals:", MeanOfResiduals);
			AddValueControl("LengthDifference:", LengthDifference);
			AddValueControl("NumberOfEntries:", NumberOfEntries);

			// Update the bounds.
			UpdateBounds();
		} // End of SetSettingsToUI.		
	} // End of ResultsPanel.

/****************************************************************************
 *
 * OVERRIDDEN INTERFACE METHODS
 *
 ***************************************************************************/
	@Override
	public void Process() throws Exception
	{ // Start of Process.
		// Open the old Settings.
		STStreamFlowRun TheRun = new STStreamFlowRun ();
		// The settings saved with the old output are used, so the rerun matches the old
		// configuration.
		String SettingsPath = STFileUtil.AppendPaths (OldOutputFilePath, "Settings.js");
		TheRun.LoadFromSTXFile (SettingsPath);
      // Set the process to run the model.
      TheRun.SetTask (STStreamFlowRun.TASK.RUN);
		// Run the process.
		TheRun.Process_Run();
		// Get new results.
		STStreamFlow TheModel = TheRun.GetModel();
		STLayerChannelFlow TheChannelLayer = TheModel.GetChannelLayer();
	   double [] ModeledDischargesCMS = TheChannelLayer.GetModeledDischargesCMS();
		
		// Open the results from the old run.
	   STTable OldResults = new STTable ();
	   STFileText TheFileHandler = new STFileText ();
	   String OldResultsFilePath = STFileUtil.AppendPaths (OldOutputFilePath, "Outtable.csv");
	   TheFileHandler.SetPath (OldResultsFilePath);
	   TheFileHandler.LoadFromFile (OldResults);
	   // Column index 5 of the saved table is read as the modeled discharge.
	   STColumn ModeledDischargeColumn = OldResults.GetColumn (5);
	   double OldModeledDischargesInCMS [] = ModeledDischargeColumn.GetDoubleArray ();

		NumberOfEntries = OldModeledDischargesInCMS.length;
		LengthDifference = 0;
		// Only the shared prefix of the two series is compared; NumberOfEntries becomes the
		// shorter length.
		if (NumberOfEntries != ModeledDischargesCMS.length)
		{ // Lengths are different.
			if (NumberOfEntries > ModeledDischargesCMS.length)
			{ // Old results are longer.
				NumberOfEntries = ModeledDischargesCMS.length;
			}
			LengthDifference = OldModeledDischargesInCMS.length - ModeledDischargesCMS.length;
		}

		// Now compare old results to new results.
		double Residuals [] = new double [NumberOfEntries];
		double SumOfResiduals = 0;
		for (int i = 0; i < NumberOfEntries; i++)
		{
			// Absolute differences are used, so the mean below is a mean absolute error rather
			// than a signed bias.
			Residuals[i] = Math.abs (ModeledDischargesCMS[i] - OldModeledDischargesInCMS [i]);
			SumOfResiduals = SumOfResiduals + Residuals[i];
		}
		// If no rows are shared, this is zero divided by zero and gives NaN.
		MeanOfResiduals = SumOfResiduals/NumberOfEntries;

		// Calculate Standard deviation.
		double SumSquares = 0;
		for (int i = 0; i < NumberOfEntries; i++)
		{
			double Diff = MeanOfResiduals - Residuals[i];
			SumSquares = SumSquares + Diff*Diff;
		}
		// Population standard deviation, dividing by N: residuals 1 and 3 give a mean of 2 and a
		// deviation of 1.
		double StdDeviation = Math.sqrt(SumSquares/NumberOfEntries);
		StdDevOfResiduals = StdDeviation;

	} // End of Process.

	@Override
	public void ProcessEnd() throws Exception
	{ // Start of ProcessEnd.
		// The results are shown only when dialogs are enabled.
		if (GetShowDialogs())
		{
			// Display a results dialog.
			STSettingsDialog TheDialog = new STSettingsDialog (null, false, this, null, false);
			TheDialog.setTitle ("Statistics for " + OldOutputFilePath);
			TheDialog.AddTabPanel ("Results", new ResultsPanel(), true);
			TheDialog.UpdateBounds();
			TheDialog.setVisible(true); // Make it visible.
		}
	} // End of ProcessEnd.


	@Override
	public void AddSettingsPanels (STSettingsDialog TheDialog) throws Exception
	{ // Start of AddSettingsPanels.
		TheDialog.AddTabPanel ("Tests", new MySettingsPanel(), false);
	} // End of AddSettingsPanels.


	@Override
	public String GetMenuItemText () {return ("SAL Tests...");}

	@Override
	public TYPE GetTransformType () {return (STTransform.TYPE.GENERAL);}


}
