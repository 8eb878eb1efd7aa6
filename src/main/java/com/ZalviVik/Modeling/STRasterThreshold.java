/*
 * Turns a raster into a 0/1 surface in which each unmasked pixel at or above a cut value becomes 1
 * and every other unmasked pixel becomes 0. The cut is chosen so that about PercentIncluded
 * percent of the point samples fall at or above it. Process takes the raster layer as input 0 and
 * the point layer as input 1, passes their data to Threshold, and stores the result in output 0.
 * The settings panel writes PercentIncluded, which Threshold then reads, and Threshold records the
 * cut it derives in the Threshold field.
 */
package com.ZalviVik.Modeling;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STArrayUtil;

/** A subclass of ST that creates a threshold surface, where a percentage
*** or more is in the occurrences **/
public class STRasterThreshold extends STTransformRaster
{
	/**
	 * Percentage of occurrence samples that must lie at or above the cut; it defaults to 90 and is
	 * replaced from the settings panel.
	 */
	private double PercentIncluded = 90;
	/**
	 * Holds the cut value found by the latest call to Threshold.
	 */
	private double Threshold = 0;

	/**
	 * SetSettingsToUI creates the controls and GetSettingsFromUI reads them back, so the controls
	 * are null until SetSettingsToUI has run; input indices 0 and 1 match GetInputClasses.
	 */
	private class MySettingsPanel extends STProcessPanel
	{
		private STInputControl TheInputBox1 = null;
		private STInputControl TheInputBox2 = null;
		private STOutputControl TheOutputBox = null;
		private STTextFieldControl PercentIncludedControl = null;

		@Override
		public void SetSettingsToUI() throws Exception
		{
			TheInputBox1 = AddInputControl("Habitat Raster:", 0);
			TheInputBox2 = AddInputControl("Occurrences:", 1);
			PercentIncludedControl = AddTextFieldControl("Percent Included:", PercentIncluded);
			TheOutputBox = AddOutputControl("Output:", 0);
			UpdateBounds();
		}
	
		@Override
		public void GetSettingsFromUI() throws Exception
		{
			SetInput(0, TheInputBox1);
			SetInput(1, TheInputBox2);
			PercentIncluded = PercentIncludedControl.GetDouble();
			SetOutput(0, TheOutputBox);
		}
	}

	/** Override so we can show as beta **/
	public STBase.PHASE GetPhase() {return STBase.PHASE.BETA;}

   public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
   {
      super.AddSettingsPanels(TheDialog);
      TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
   }

	public String GetMenuItemText() { return "Threshold..."; }

	public int GetNumInputs() {return 2;}
	/**
	 * Index 0 accepts a raster layer and index 1 a point layer; any other index gives null.
	 */
	public Class[] GetInputClasses(int Index) throws Exception
	{
		Class[] Result = null;
		if (Index == 0)
			Result = new Class[] {STLayerRaster.class};
		else if (Index == 1)
			Result = new Class[] {STLayerPoint.class};
		return Result;
	}

	public int GetNumOutputs() {return 1;}
	public String GetDefaultOutputName(int Index) throws Exception
	{
		return "Thresholded";
	}

	/**
	 * The casts depend on the input order declared in GetInputClasses.
	 */
	public void Process(STContent[] Inputs, STContent[] TheOutputs) throws Exception
	{
		STLayerRaster TheLayerRaster = (STLayerRaster) Inputs[0];
		STLayerPoint TheLayerPoint = (STLayerPoint) Inputs[1];
		STLayerRaster TheOutputLayer = (STLayerRaster) TheOutputs[0];
		STRaster TheThresholdedRaster = 
			Threshold(TheLayerPoint.GetXs(), TheLayerPoint.GetYs(), TheLayerRaster.GetRaster());
		TheOutputLayer.SetRaster(TheThresholdedRaster);
	}

	/** Returns the type of transform **/
	public STTransform.TYPE GetTransformType() { return STTransform.TYPE.STATISTICS; }

	/** Creates a STRasterThreshold **/
	public STRasterThreshold() throws Exception
	{
		 SetName("Threshold");
	}

	/** Threshold TheSurface based on presenting points in XArray, YArray, returning the thresholded raster **/
	public STRaster Threshold(double[] XArray, double[] YArray, STRaster TheSurface) 
		throws Exception
	{
		// The surface is requested with the FLOAT32 data type, matching the float matrices read
		// and written below.
		TheSurface = GetMatchingInputRaster
			(TheSurface, STRaster.DATA_TYPE.FLOAT32, true);
		// Row 0 of the min/max array gives the range used to scale band-0 samples into 1000
		// histogram bins.
		double[][] MinMax = TheSurface.GetMinMaxes();
		double Min = MinMax[0][0];
		double Max = MinMax[0][1];

		int NumMasked = 0;
		int NumEntries = 0;
		double[] TheHistogram = new double[1000];
		for (int i = 0; i < XArray.length; i++)
		{
			// A sample equal to the -1 passed as the last argument is counted in NumMasked and
			// left out of the histogram.
			double Value = TheSurface.GetSampleByRef(XArray[i], YArray[i], 0, -1);
			if (Value != -1)
			{
				// A value is scaled to a bin from 0 to 999; for example, with Min 0 and Max 10 a
				// value of 5 gives 0.5 * 999 = 499.5, truncated to bin 499, and out-of-range
				// results are clamped to 0 or 999.
				int Entry = (int) (((Value - Min) / (Max - Min)) * (double) 999);
				if (Entry >= 1000) Entry = 999;
				if (Entry < 0) Entry = 0;
				try
				{
					TheHistogram[Entry]++;
					NumEntries++;
				}
				catch (Exception e)
				{
					throw e;
				}
			}
			else
				NumMasked++;
		}

		int Index = 999;
		// For example, 10 sampled points at 90 percent give NumNeeded = 9.
		double NumNeeded = ((double) NumEntries * PercentIncluded) / (double) 100;
		int NumIncluded = 0;
		// Bins are summed from the top down until enough points are included or bin 0 is reached;
		// Index is decremented after each sum, so it ends one bin below the last bin added.
		while (NumIncluded < NumNeeded && Index > 0)
		{
			NumIncluded += TheHistogram[Index];
			Index--;
		}
		// If all 10 points sit in bin 499 with Min 0 and Max 10, the loop adds bin 499 last and
		// stops with Index 498, so the cut is 498 / 999 * 10, about 4.985, and a pixel value of 5
		// becomes 1.
		Threshold = (float) Index / (float) 999 * (Max - Min) + Min;

		STRaster TheThresholdedRaster = 
			GetMatchingOutputRaster(TheSurface, STRaster.DATA_TYPE.FLOAT32);
		int InputHeightInPixels = TheSurface.GetHeightInPixels();
		int InputWidthInPixels = TheSurface.GetWidthInPixels();
		float[][] TheInputData = TheSurface.GetMatrixOfFloats();
		byte[][] TheInputMask = TheSurface.GetMaskMatrix();
		float[][] TheOutputData = TheThresholdedRaster.GetMatrixOfFloats();
		// The output keeps the input's mask, if it has one. Masked pixels are skipped below, so
		// their output values are left as they are.
		byte[][] TheOutputMask = (TheInputMask == null) ? null : STArrayUtil.Clone(TheInputMask);
		// The output mask is set before the loop, which fills only pixels that have no mask or a
		// nonzero mask value.
		TheThresholdedRaster.SetMaskMatrix(TheOutputMask);
		for (int y = 0; y < InputHeightInPixels; y++)
			for (int x = 0; x < InputWidthInPixels; x++)
				if ((TheInputMask == null) || (TheInputMask[y][x] != 0))
				{
					float Value = TheInputData[y][x];
					TheOutputData[y][x] = 0;
					if (Value >= Threshold)	
						TheOutputData[y][x] = 1;
				}
		// Called after the output float matrix has been written directly.
		TheThresholdedRaster.RasterChanged();
		return TheThresholdedRaster;
	}
}
