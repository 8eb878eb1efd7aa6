package com.ZalviVik.RasterExtension;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.RasterTransform.STCalculator;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STInputListControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;

/**
 * A pixel stats will find the min, max, mean or standard deviation across multiple input.
 * 
 */
public class STPixelStats extends STTransformRaster {
	
	/**
	 * The statistic to find for each pixel.
	 */
	public enum TYPE {
		/**
		 * toString returns the display name, so the settings combo box shows these labels.
		 */
		MIN("Minimum"),
		MAX("Maximum"),
		MEAN("Mean (Average)"),
		STDDEV("Standard Deviation");
		
		// private fields
		private String		Name;
		
		@Override
		public String toString() {
			return(Name);
		}
		
		private TYPE(String NewName) {
			Name = NewName;
		}
	};

	// private fields
	private TYPE			TheType = TYPE.MEAN;

	/**
	 * 
	 * <code>MySettingsPanel</code> will display the input and settings.
	 */
	private class MySettingsPanel extends STProcessPanel {

		// private fields
		private STInputListControl		InputControl = null;
		private STComboBoxControl		TypeControl = null;
		private STOutputControl			OutputControl = null;

		@Override
		public void SetSettingsToUI() throws Exception {
			// setup input to raster positions
			InputControl = AddInputListControl("Input:", 0);
			
			// type
			TypeControl = AddComboBoxControl("Type:", TYPE.values(), TheType);
			
			// output to raster positions
			OutputControl = AddOutputControl("Output:", 0);

			// update
			UpdateBounds();
		}

		@Override
		public void GetSettingsFromUI() throws Exception {
			// set inputs
			SetInput(0, InputControl);
			
			// get type
			TheType = (TYPE)TypeControl.GetSelectedItem();
			
			// get outputs
			SetOutput(0, OutputControl);
		}
	}
	
	/**
	 * Finds the selected statistic across the inputs and copies it into Output.
	 * 
	 * @throws Exception
	 */
	private void ProcessRasters(STRaster[] Inputs,
			STRaster Output) throws Exception {
		// Stays null until the first non-null input, which then becomes the running result.
		STRaster			TheOutput = null;
		int					NumInputs = 0;
		
		// convert all inputs to doubles
		STRaster[]  		TheInputs = GetMatchingInputRasters(
				Inputs, new STRaster.DATA_TYPE[] {STRaster.DATA_TYPE.FLOAT64},
				true, true);
		
		// add all rasters
		for (int i = 0; i < Inputs.length; i++) {
			// if input set
			if (Inputs[i] != null) {
				// get raster
				STRaster		TheInput = TheInputs[i];
				
				// if first time
				if (TheOutput == null) {
					// copy in
					TheOutput = TheInput;
				} else {
					switch (TheType) {
					case MIN:
						// find min
						TheOutput = STCalculator.Min(TheOutput, TheInput);
						break;
						
					case MAX:
						// find max
						TheOutput = STCalculator.Max(TheOutput, TheInput);
						break;
						
					case MEAN:
					// MEAN and STDDEV both need the sum first; STDDEV reuses it to get the mean
					// below.
					case STDDEV:
						// add to total
						TheOutput = STCalculator.Add(TheOutput, TheInput);
						break;
						
					}
				}
				
				// one more input
				NumInputs++;
			}
		}
		
		// if we have something
		if (TheOutput != null) {
			// divide based on type
			switch (TheType) {
			case MEAN:
				// divide to get mean
				TheOutput = STCalculator.Divide(TheOutput, NumInputs);
				break;
				
			// This is the population standard deviation, dividing by N rather than N minus 1. For
			// values 2 and 4 the mean is 3, the squared deltas are 1 and 1, the variance is 1 and
			// the result is 1.
			case STDDEV:
				// find the mean raster
				STRaster		MeanRaster = STCalculator.Divide(TheOutput, NumInputs);
				
				// reset
				TheOutput = null;
				for (int i = 0; i < Inputs.length; i++) {
					// if input set
					if (Inputs[i] != null) {
						// get raster
						STRaster		TheInput = TheInputs[i];
						STRaster		Temp;
						
						// subtract
						Temp = STCalculator.Subtract(MeanRaster, TheInput);
						
						// square
						Temp = STCalculator.Power(Temp, 2.0);
						
						// add to total
						TheOutput = (TheOutput == null) ? Temp : STCalculator.Add(TheOutput, Temp);
					}
				}
				
				// divide by number of items to get variance, then take the root
				TheOutput = STCalculator.Divide(TheOutput, NumInputs);
				TheOutput = STCalculator.Power(TheOutput, 0.5);
				break;
			}
		}
		
		// copy data
		Output.CopyData(TheOutput);
	}

	@Override
	public STBase.PHASE GetPhase() {
		return STBase.PHASE.BETA;
	}

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		// do parent
		super.AddSettingsPanels(TheDialog);

		// add animation settings
		AddAnimationSettings(TheDialog);
		
		// add our settings
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}

	@Override
	public String GetMenuItemText() {
		return "Pixel Statistics...";
	}

	@Override
	public int GetNumInputs() {
		// Up to ten input slots are offered; unset slots are ignored by ProcessRasters.
		return 10;
	}

	@Override
	public int GetNumOutputs() {
		return 1;
	}

	@Override
	public STRaster GetOutputTileInfo(int Column, int Row, STContent[] InputTiles,
			int Index) throws Exception {
		STRaster			TheOutput = new STRaster();
		
		// convert all inputs to doubles
		STContent[]  		TheInputs = GetMatchingInputs(
				InputTiles, new STRaster.DATA_TYPE[] {STRaster.DATA_TYPE.FLOAT64},
				true, false);
		
		// copy properties from first
		TheOutput.CopyPropertiesButNotData((STRaster)(TheInputs[0]));
		
		// return it
		return(TheOutput);
	}

	@Override
	public STTransform.TYPE GetTransformType() {
		return(STTransform.TYPE.STATISTICS);
	}

	@Override
	public void ProcessTile(int Cycle, STRaster[] Inputs, STRaster[] Outputs)
			throws Exception {
		ProcessRasters(Inputs, Outputs[0]);
	}
	
	/**
	 * Runs a process without progress dialog to find the given statistic.
	 * 
	 * @throws Exception
	 */
	private static STRaster FindStat(STRaster[] TheInputs, TYPE TheType) throws Exception {
		// Runs the statistic directly, outside the tiled pipeline, so the static scripting
		// functions can call it.
		STRaster		Result = new STRaster();
		STPixelStats	TheProcess = new STPixelStats();
		
		// setup
		TheProcess.SetProgressDialogEnabled(false);
		TheProcess.TheType = TheType;
		
		// find stat
		TheProcess.ProcessRasters(TheInputs, Result);
		
		// return result
		return(Result);
	}
	
	@STScriptingFunction(ReturnName = "", Parameters =
		{"TheInputs"})
	public static STRaster Min(STRaster[] TheInputs) throws Exception {
		return(FindStat(TheInputs, TYPE.MIN));
	}
	
	@STScriptingFunction(ReturnName = "", Parameters =
		{"TheInputs"})
	public static STRaster Max(STRaster[] TheInputs) throws Exception {
		return(FindStat(TheInputs, TYPE.MAX));
	}

	@STScriptingFunction(ReturnName = "", Parameters =
		{"TheInputs"})
	public static STRaster Mean(STRaster[] TheInputs) throws Exception {
		return(FindStat(TheInputs, TYPE.MEAN));
	}
	
	@STScriptingFunction(ReturnName = "", Parameters =
		{"TheInputs"})
	public static STRaster StdDev(STRaster[] TheInputs) throws Exception {
		return(FindStat(TheInputs, TYPE.STDDEV));
	}
}
