/*
 * Flood-fills the connected region of pixels that share the seed pixel's value, writing a new
 * value over them in place in the input raster. The settings panel or SetPixel and SetNewColor set
 * the seed and the new value, and ProcessTile passes them to Fill. Fill takes a single-band path
 * when the raster has one band; otherwise it compares and writes whole pixels. Both fill paths
 * walk vertically along one column at a time and share one fixed-size stack (Xs, Ys, NumEntries)
 * of columns still to visit, which InitializeStack empties before each fill.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STArrayUtil;

import java.awt.Color;

@STScriptingClass
public class STFillBucket extends STTransformRaster {

	/**
	 * Seed pixel coordinates, used by ProcessTile; set from the panel or SetPixel.
	 */
	private int PixelX = 0;
	private int PixelY = 0;
	/**
	 * Stays null until the panel, SetNewColor or the caller sets it.
	 */
	private double[] NewSampleValues = null;
	/**
	 * Xs and Ys are parallel arrays, so Xs[i], Ys[i] is one stacked point and NumEntries counts
	 * the live ones.
	 */
	private int[]Xs = new int[10000];
	private int[]Ys = new int[10000];
	private int NumEntries;

	private class MySettingsPanel extends STControlPanel { 
		private STTextFieldControl PixelXTextField = null;
		private STTextFieldControl PixelYTextField = null;
		private STTextFieldControl NewSampleValueTextField = null;
		private STInputControl TheInputBox = null;
		@Override
		public void SetSettingsToUI() throws Exception {
			TheInputBox = AddInputControl("Input:", 0);
			PixelXTextField = AddTextFieldControl("PixelX:", PixelX);
			PixelYTextField = AddTextFieldControl("PixelY:", PixelY);
			// Supplies a default of {0} so the text field has a value to show when nothing has
			// been set yet.
			if (NewSampleValues == null) {
				NewSampleValues = new double[1];
				NewSampleValues[0] = 0;
			}
			NewSampleValueTextField = AddTextFieldControl("NewSampleValue:", NewSampleValues[0]);
			UpdateBounds();
		}

		@Override
		public void GetSettingsFromUI() throws Exception {
			SetInput(0, TheInputBox);
			PixelX = PixelXTextField.GetInt();
			PixelY = PixelYTextField.GetInt();
			NewSampleValues = new double[1];
			// The field is read with GetInt, so only whole numbers reach the array, and it always
			// has one entry.
			NewSampleValues[0] = NewSampleValueTextField.GetInt();
		}
	}
	

	// This is only for use within the FillBucket code, do not call it from anywhere else
	private void InitializeStack()
	{
		NumEntries = 0;
	}
	// Entries pushed while the stack is full are dropped
	private void PushEntry(int x, int y)
	{
		if (NumEntries < Xs.length)
		{
			Xs[NumEntries] = x;
			Ys[NumEntries] = y;
			NumEntries++;
		}
	}
	private int[] PopEntry()
	{
		// Returns null once the stack is empty, which ends the fill loops; each pop builds a new
		// two-element array.
		int[] Result = null;
		if (NumEntries > 0)
		{
			NumEntries--;
			Result = new int[2];
			Result[0] = Xs[NumEntries];
			Result[1] = Ys[NumEntries];
		}
		return Result;
	}
	
	private int FloodFill_NBand(STRaster TheRaster, int x, int y, double[] TargetSampleValues, double[] NewSampleValues) throws Exception
	{
		int NumPixelsFilled = 0;
		// If the new values equal the target, filled pixels would still match and be pushed again
		// without end, so the fill is skipped and 0 is returned.
		if (!STArrayUtil.ArraysAreEqual(TargetSampleValues, NewSampleValues))
		{
			int CurrentY = 0;
			int WidthInPixels = TheRaster.GetWidthInPixels();
			int HeightInPixels = TheRaster.GetHeightInPixels();
			boolean TargetPixelOnTheLeft = false;
			boolean TargetPixelOnTheRight = false;
			double[] CurrentPixel = null;
			
			// Use a Scanline Stack Flood Fill Algorithm
			// implement a simple stack
			InitializeStack();
			PushEntry(x, y);
			int[] ThePoint = null;			
			while ((ThePoint = PopEntry()) != null)
			{
				x = ThePoint[0];
				y = ThePoint[1];

				// Move to top of current scan line
				CurrentY = y;
				CurrentPixel = TheRaster.GetPixelByPixelCoordinates(x, CurrentY);
				// Walks up column x while pixels match, so the downward fill below starts at the
				// top of this run.
				while((CurrentY >= 0) && (STArrayUtil.ArraysAreEqual(CurrentPixel, TargetSampleValues)))
				{
					CurrentY--;
					CurrentPixel = TheRaster.GetPixelByPixelCoordinates(x, CurrentY);
				}
				CurrentY++;  // rest one pixel to get back to last good
			
				// Start filling on last good pixel
				TargetPixelOnTheLeft = TargetPixelOnTheRight = false;
				CurrentPixel = TheRaster.GetPixelByPixelCoordinates(x, CurrentY);
				while ((CurrentY < HeightInPixels) && (STArrayUtil.ArraysAreEqual(CurrentPixel, TargetSampleValues)))
				{
					TheRaster.SetPixel(x, CurrentY, NewSampleValues);
					NumPixelsFilled++;
					// Skips the left side on the first column so the neighbour read stays inside
					// the raster.
					if (x > 0) {
						CurrentPixel = TheRaster.GetPixelByPixelCoordinates(x-1, CurrentY);
						boolean PixelMatches = STArrayUtil.ArraysAreEqual(CurrentPixel, TargetSampleValues);
						if ((!TargetPixelOnTheLeft) && (PixelMatches) )
						{
							// Found a match, push it
							PushEntry(x-1, CurrentY);
							TargetPixelOnTheLeft = true;
						} else if ((TargetPixelOnTheLeft)&&(!PixelMatches))
						{
							// Must have crossed region, turn of the flag now
							TargetPixelOnTheLeft = false;
						}
					}
					// The same rule for the right side, up to the last column at WidthInPixels-1.
					if (x < WidthInPixels-1) {
						CurrentPixel = TheRaster.GetPixelByPixelCoordinates(x+1, CurrentY);
						boolean PixelMatches = STArrayUtil.ArraysAreEqual(CurrentPixel, TargetSampleValues);
						if ((!TargetPixelOnTheRight) && (PixelMatches) )
						{
							// Found a match, push it
							PushEntry(x+1, CurrentY);
							TargetPixelOnTheRight = true;
						} else if ((TargetPixelOnTheRight)&&(!PixelMatches))
						{
							// Must have crossed region, turn of the flag now
							TargetPixelOnTheRight = false;
						}
					}
					// Moves down the column; the loop stops at the bottom edge or at the first
					// pixel that does not match.
					CurrentY++;
					CurrentPixel = TheRaster.GetPixelByPixelCoordinates(x, CurrentY);
				}
			}
		}
		return NumPixelsFilled;
	}

	/**
	 * Uses the same column-by-column walk as FloodFill_NBand, but it compares band 0 samples as
	 * plain doubles, so it needs no array comparison.
	 */
	private int FloodFill_SingleBand(STRaster TheRaster, int x, int y, double TargetSampleValue, double NewSampleValue) throws Exception
	{
		int NumPixelsFilled = 0;
		// Equal values return 0 without writing anything, for the same reason as in the multi-band
		// version.
		if (TargetSampleValue != NewSampleValue)
		{
			int CurrentY = 0;
			int WidthInPixels = TheRaster.GetWidthInPixels();
			int HeightInPixels = TheRaster.GetHeightInPixels();
			boolean TargetPixelOnTheLeft = false;
			boolean TargetPixelOnTheRight = false;
			double TempSampleValue = 0;
			
			// Use a Scanline Stack Flood Fill Algorithm
			// implement a simple stack
			InitializeStack();
			PushEntry(x, y);
			int[] ThePoint = null;			
			while ((ThePoint = PopEntry()) != null)
			{
				x = ThePoint[0];
				y = ThePoint[1];

				// Move to top of current scan line
				CurrentY = y;
				while((CurrentY >= 0) && (TheRaster.GetSample(x, CurrentY, 0, 0.0) == TargetSampleValue))
				{
					CurrentY--;
				}
				CurrentY++;  // rest one pixel to get back to last good
			
				// Start filling on last good pixel
				TargetPixelOnTheLeft = TargetPixelOnTheRight = false;
				while ((CurrentY < HeightInPixels) && (TheRaster.GetSample(x, CurrentY, 0, 0.0) == TargetSampleValue))
				{
					// Writing the new value here also marks the pixel as done, because it no
					// longer equals the target and will not be pushed again.
					TheRaster.SetSample(x, CurrentY, 0, NewSampleValue);
					NumPixelsFilled++;
					if (x > 0) {
						TempSampleValue = TheRaster.GetSample(x-1, CurrentY, 0, 0.0);
						if ((!TargetPixelOnTheLeft) && (TempSampleValue == TargetSampleValue) )
						{
							// Found a match, push it
							PushEntry(x-1, CurrentY);
							TargetPixelOnTheLeft = true;
						} else if ((TargetPixelOnTheLeft)&&(TempSampleValue != TargetSampleValue))
						{
							// Must have crossed region, turn of the flag now
							TargetPixelOnTheLeft = false;
						}
					}
					if (x < WidthInPixels-1) {
						TempSampleValue = TheRaster.GetSample(x+1, CurrentY, 0, 0.0);
						if ((!TargetPixelOnTheRight) && (TempSampleValue == TargetSampleValue) )
						{
							// Found a match, push it
							PushEntry(x+1, CurrentY);
							TargetPixelOnTheRight = true;
						} else if ((TargetPixelOnTheRight)&&(TempSampleValue != TargetSampleValue))
						{
							// Must have crossed region, turn of the flag now
							TargetPixelOnTheRight = false;
						}
					}
					CurrentY++;
				}
			}
		}
		return NumPixelsFilled;
	}
	
	@Override
	public STBase.PHASE GetPhase() { return STBase.PHASE.BETA; }
	@Override 
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}

	@Override
	public int GetNumInputs() {	return 1; }
	@Override
	public String GetMenuItemText() { return "Flood Fill..."; }
	@Override
	public int GetNumOutputs() { return 0; }
	@Override
	public void ProcessTile(int Cycle, STRaster TheRaster) throws Exception {
		Fill(PixelX, PixelY, NewSampleValues, TheRaster);
	}

	/**
	 * @param NewSampleValues NewSampleValues can either be a size of 1 which means it applies to every band or can be sized to the number of bands in the raster
	 */
	public int Fill(int PixelX, int PixelY, double[] NewSampleValues, STRaster TheRaster) throws Exception {
		int NumPixelsFilled = 0;
		
		// A one-band raster uses only NewSampleValues[0]; any extra values, such as the green and
		// blue set by SetNewColor, are ignored.
		if (TheRaster.GetNumBands() == 1)
		{
			// The target is read from the seed before any write, so the region is defined by the
			// seed's original value.
			double TargetSampleValue = TheRaster.GetSample(PixelX, PixelY, 0, 0.0);
			NumPixelsFilled = FloodFill_SingleBand(TheRaster, PixelX, PixelY, TargetSampleValue, NewSampleValues[0]);
		} else {
			double[] TargetPixel = TheRaster.GetPixelByPixelCoordinates(PixelX, PixelY);
			double[] Temp = NewSampleValues;
			// A single value is spread to every band; for example, {7} on a 3-band raster becomes
			// {7, 7, 7}.
			if (NewSampleValues.length == 1)
			{
				Temp = new double[TheRaster.GetNumBands()];
				for (int i=0; i<Temp.length; i++)
					Temp[i] = NewSampleValues[0];
			}
			else if (NewSampleValues.length != TheRaster.GetNumBands())
				throw new Exception("Sorry, the number of new bands does not equal the number of bands in the raster");
			NumPixelsFilled = FloodFill_NBand(TheRaster, PixelX, PixelY, TargetPixel, Temp);
		}

		// Called on both paths, even when no pixels were filled.
		TheRaster.RasterChanged();
		return NumPixelsFilled;
	}

	@Override
	public STTransform.TYPE GetTransformType() { return STTransform.TYPE.OTHER; }
	
	public STFillBucket() throws Exception {
		SetName("Flood Fill");
	}
	
	public void SetPixel(int NewX, int NewY) {
		PixelX = NewX;
		PixelY = NewY;
	}

	/**
	 * Keeps an existing array of three or more entries and writes only its first three, so a
	 * fourth band value stays as it was.
	 */
	public void SetNewColor(Color New) {
		if (NewSampleValues == null || NewSampleValues.length < 3)
			NewSampleValues = new double[3];
		NewSampleValues[0] = New.getRed();
		NewSampleValues[1] = New.getGreen();
		NewSampleValues[2] = New.getBlue();
	}

	public static int FillRaster(int NewPixelX, int NewPixelY, double[] New, STRaster TheRaster) throws Exception {
		// A fresh instance keeps this fill's stack and settings apart from any other STFillBucket.
		STFillBucket TheFill = new STFillBucket();
		int NumPixelsFilled = TheFill.Fill(NewPixelX, NewPixelY, New, TheRaster);
		return NumPixelsFilled;
	}
	public static int FillRaster(int NewPixelX, int NewPixelY, double New, STRaster TheRaster) throws Exception {
		// Wraps the scalar as a one-element array, so Fill applies it to every band.
		int NumPixelsFilled = FillRaster(NewPixelX, NewPixelY, new double[] {New}, TheRaster);
		return NumPixelsFilled;
	}
}
