package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

/**
 * Grid search over two depth factors: each combination reloads the settings file, runs the model
 * and scores the run with the Nash-Sutcliffe efficiency.
 */
public class STSALOptimization extends STTransform
{
	private String SettingsPath = "D:\\Watersheds\\MillCreek\\Config_files\\v47.js";
	/**
	 * Factor1 takes NumFactor1 values from StartFactor1 in steps of IncFactor1; with the defaults
	 * only 80.0 is tried.
	 */
	private double StartFactor1 = 80.0;
	private int NumFactor1 = 1;
	private double IncFactor1 = 10.0;
	/**
	 * Factor2 takes NumFactor2 values from StartFactor2 in steps of IncFactor2; with the defaults
	 * only 4.0 is tried.
	 */
	private double StartFactor2 = 4.0;
	private int NumFactor2 = 1;
	private double IncFactor2 =1.0;


   /**
    * One grid cell: the two factors used and the NSE they produced.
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



	/**
	 * Runs every factor pair, e.g. Start 80, Num 3, Inc 10 gives 80, 90, 100 for Factor1. A count
	 * of zero or less gives no runs, and a negative count makes the array allocation throw.
	 */
	private void Optimize ()
	{ // Start of Optimize.
		try
		{ // Start of try.
		   // Create a table for keeping the results.
		   Results TheResults [][] = new Results [NumFactor1][NumFactor2];


         for (int Index1 = 0; Index1 < NumFactor1; Index1++)
         { // Start of Index1.
            // Get the next value for Factor1.
            double Factor1 = StartFactor1 + IncFactor1*Index1;

	         for (int Index2 = 0; Index2 < NumFactor2; Index2++)
	         { // Start of Index2.
		         // Get the next value for Factor2.
		         double Factor2 = StartFactor2 + IncFactor2*Index2;

               // Open the Settings.
               STStreamFlowRun TheRun = new STStreamFlowRun ();
               // Settings are loaded fresh for every pair so that no state from the previous run
               // carries into this one.
               TheRun.LoadFromSTXFile (SettingsPath);
               // Get the Model settings.
			      STStreamFlow TheModel = TheRun.GetModel();
               // Set the depth factors.
			      TheModel.SetDepthFactors (Factor1, Factor2);
               // Set the number of input rows.
			      TheRun.SetNumInputRowsToRun (4000);
               // Set the process to run the model.
               TheRun.SetTask (STStreamFlowRun.TASK.RUN);

					// Give the run a title.
					TheRun.SetTitle ("Optimization Run Factors=" + Factor1 + ", " + Factor2);

               // Run the process.
               TheRun.Process_Run ();
  
				   // Both discharge arrays are indexed by input row, so they are read only from
				   // the start row to the last row actually run.
				   double ObservedDischargesCMS[] = TheRun.GetObservedDischargesCMS ();
				   STLayerChannelFlow TheChannelLayer = TheModel.GetChannelLayer ();
				   double ModeledDischargesCMS[] = TheChannelLayer.GetModeledDischargesCMS();
				   double SecondsPerInputRow = TheRun.GetSecondsPerInputRow ();
				   int StartInputRow = TheRun.GetStartInputRowIndex();
				   int LastInputRow = TheRun.GetLastInputRowRun();
				   double ObservedDischarge = 0;
				   double ModeledDischarge = 0;
				   double SumObservedMinusModeled = 0;
				   double SumObservedMinusMean = 0;

					// Calculate the mean of the discharges.
				   double TotalObservedDischargesCM = 0;
				   // Each discharge is multiplied by the seconds per row before summing, so the
				   // mean and both sums of squares below use the same units.
				   for (int i = StartInputRow; i <= LastInputRow; i++)
				   {         
					   TotalObservedDischargesCM = TotalObservedDischargesCM + ObservedDischargesCMS[i]*SecondsPerInputRow;
				   }
				   // Divides by the number of rows in the range, both ends included; rows 10 to 19
				   // give 10.
				   double MeanObservedDischages = TotalObservedDischargesCM/(LastInputRow - StartInputRow + 1);

				   // Now calculate the statistic for this factor combination.
				   for (int i = StartInputRow; i <= LastInputRow; i++)
				   {
					   ObservedDischarge = ObservedDischargesCMS[i]*SecondsPerInputRow;
					   ModeledDischarge = ModeledDischargesCMS[i]*SecondsPerInputRow;
					   // Squared error of the model against the observations.
					   SumObservedMinusModeled = SumObservedMinusModeled + Math.pow((ObservedDischarge - ModeledDischarge), 2);
					   // Squared spread of the observations about their mean. If every observation
					   // is the same this sum is zero and the NSE below is not finite.
					   SumObservedMinusMean = SumObservedMinusMean + Math.pow((ObservedDischarge - MeanObservedDischages), 2);
				   }

				   // Calculate and save the NSE statistic.
				   double NSE = 1 - SumObservedMinusModeled/SumObservedMinusMean;
				   // 1 is a perfect fit, 0 is no better than the observed mean, and a negative
				   // value is worse than the mean.
				   TheResults [Index1][Index2] = new Results (Factor1, Factor2, NSE);

				   // Each result is printed as a CSV-style line: indices, factors, NSE.
				   System.out.println(Index1 + ", " + Index2 + ", " + Factor1 + ", " + Factor2 + ", " + NSE);
	         } // End of Index2.

         } // End of Index1.

         int i = 12;

		}
		catch (Exception e)
		{ // Start of Exception.
			// Any failure stops the rest of the grid; only the exception is printed and it is not
			// rethrown.
			System.out.println (e);
		} // End of Exception.
	} // End of Optimize.


	/**
	 * Settings tab for the settings file path and the two factor ranges.
	 */
	private class MySettingsPanel extends STControlPanel
	{ // Start of MySettingsPanel.
		/****************************************************************************
		 *
		 * PRIVATE CONTROLS
		 *
		 **************************************************************************/
		private STBrowseControl FilePathControl = null;
		private STTextFieldControl StartFactor1Control = null;
		private STTextFieldControl NumFactor1Control = null;
		private STTextFieldControl IncFactor1Control = null;
		private STTextFieldControl StartFactor2Control = null;
		private STTextFieldControl NumFactor2Control = null;
		private STTextFieldControl IncFactor2Control = null;

		/****************************************************************************
		 *
		 * OVERRIDDEN PUBLIC METHODS
		 *
		 **************************************************************************/
		@Override
		public void SetSettingsToUI() throws Exception
		{ // Start of SetSettingsToUI.
			// Add the parameters to the panel.
			// Settings file used for each optimization run.
			FilePathControl =
				AddBrowseControl ("Existing Output Folder: ", SettingsPath, STIO.MODE.LOAD);
			// Add the parameters to the panel.
			StartFactor1Control = AddTextFieldControl ("Factor 1 Start", StartFactor1);
			// The "Number" fields set how many values each factor takes, not an end value.
			NumFactor1Control = AddTextFieldControl ("Factor 1 Number of Interations", NumFactor1);
			IncFactor1Control = AddTextFieldControl ("Factor 1 Increment", IncFactor1);
			StartFactor2Control = AddTextFieldControl ("Factor 2 Start", StartFactor2);
			NumFactor2Control = AddTextFieldControl ("Factor 2 Number of Interations", NumFactor2);
			IncFactor2Control = AddTextFieldControl ("Factor 2 Increment", IncFactor2);
			// Update the bounds.
			UpdateBounds ();
		} // End of SetSettingsToUI.

		@Override
		public void GetSettingsFromUI() throws Exception
		{ // Start of GetSettingsFromUI.
			// Set the various settings from the panel.
			SettingsPath = FilePathControl.GetText();
			// Copies the values back into the transform's fields, which Optimize reads on the next
			// run.
			StartFactor1 = StartFactor1Control.GetDouble ();
			NumFactor1 = NumFactor1Control.GetInt();
			IncFactor1 = IncFactor1Control.GetDouble ();
			StartFactor2 = StartFactor2Control.GetDouble ();
			NumFactor2 = NumFactor2Control.GetInt();
			IncFactor2 = IncFactor2Control.GetDouble ();
		} // End of GetSettingsFromUI.
		
	} // End of MySettingsPanel.

	/**
	 * The results tab only sizes itself and holds no controls.
	 */
	private class ResultsPanel extends STProcessPanel
	{ // Start of ResultsPanel.
		@Override
		public void SetSettingsToUI() throws Exception
		{ // Start of SetSettingsToUI.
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
	public void Process() throws Exception {Optimize ();}

	@Override
	public void ProcessEnd() throws Exception
	{ // Start of ProcessEnd.
		// The dialog is created only when dialogs are enabled, so batch runs stay silent.
		if (GetShowDialogs())
		{
			// Display a results dialog.
			STSettingsDialog TheDialog = new STSettingsDialog (null, false, this, null, false);
			TheDialog.setTitle ("Statistics for " + SettingsPath);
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
	public String GetMenuItemText () {return ("SAL Optimization...");}

	@Override
	public TYPE GetTransformType () {return (STTransform.TYPE.GENERAL);}


}
