package com.ZalviVik.Water;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

// begin not-qt
@STScriptingClass
// end not-qt
public class STFloodFill extends STTransformRaster
	{

	private static int QUE_SIZE = 10000;
	private int PixelX = 0, PixelY = 0, FloodValue = 0, ValueToFlood = 0;
	private byte[][] TheMask;
	private int[][] TheRaster;
	private int WidthInPixels, HeightInPixels;

	// begin output values
	private int NumFloodedPixels = 0;
	private int MinX, MinY, MaxX, MaxY;

	private class MySettingsPanel extends STControlPanel
		{

		private STInputControl InputControl = null;
		private STTextFieldControl PixelXControl = null;
		private STTextFieldControl PixelYControl = null;
		private STTextFieldControl FillValueControl = null;

		public void SetSettingsToUI() throws Exception
			{
			InputControl = AddInputControl("Raster To Fill: ", 0);
			PixelXControl = AddTextFieldControl("Pixel X: ", PixelX);
			PixelYControl = AddTextFieldControl("Pixel Y: ", PixelY);
			FillValueControl = AddTextFieldControl("Fill Value: ", FloodValue);
			UpdateBounds();
			}
		;

		public void GetSettingsFromUI() throws Exception
			{
			SetInput(0, InputControl);
			PixelX = PixelXControl.GetInt();
			PixelY = PixelYControl.GetInt();
			FloodValue = FillValueControl.GetInt();
			}
		;
		}
	;

	private class ResultsPanel extends STProcessPanel
		{

		public void SetSettingsToUI() throws Exception
			{
			AddValueControl("Number of pixels filled:", NumFloodedPixels);
			UpdateBounds();
			}
		;
		}
	;
	// end dialog code

	// a growable queue of runs, each entry holding y, left x and right x
	// begin not-qt
	private int[][] TheQue;
	private int NumEntries = 0;
	// end not-qt
	private void AddQueEntry (int y, int x1, int x2)
		{
		// double the size of the que if needed
		if (TheQue.length == NumEntries)
			{
			// Doubles the capacity, for example 10000 to 20000 rows, so adding runs costs
			// amortized constant time; the row arrays are moved over, not copied.
			int[][] NewQue = new int[TheQue.length * 2][3];
			int Length = TheQue.length;

			for (int i = 0; i < Length; i++)
				NewQue[i] = TheQue[i];
			TheQue = NewQue;
			}

		// update the bounds
		if (MinX > x1) MinX = x1;
		if (MaxX < x2) MaxX = x2;
		if (MinY > y) MinY = y;
		if (MaxY < y) MaxY = y;

		// fill the next slot the y and run indices
		TheQue[NumEntries][0] = y;
		TheQue[NumEntries][1] = x1;
		TheQue[NumEntries][2] = x2;
		NumEntries++;
		}

	// begin not-qt
	private void AddFlatRunsToQue (int y, int x1, int x2)
		throws Exception
		{

		// cap the runs to the edges of the region
		if (x1 < 0)
			x1 = 0;
		if (x2 >= WidthInPixels)
			x2 = WidthInPixels - 1;

		for (int CurrentX = x1; CurrentX <= x2; )
			{
			// if this pixel is masked out, go to the next pixel
			if (TheMask != null && TheMask[y][CurrentX] == 0)
				{
				CurrentX++;
				continue;
				}
			// if it is not the matching one, go to the next pixel
			if (!(TheRaster[y][CurrentX] == ValueToFlood))
				CurrentX++;
			// otherwise
			else
				{
				// fill this one and the ones to its left and right, and store the range of the run
				int NewX1 = CurrentX;
				int NewX2 = CurrentX;

				while (NewX1 > 0 &&
					(TheMask == null || TheMask[y][NewX1 - 1] != 0) &&
					TheRaster[y][NewX1 - 1] == ValueToFlood)
					{
					NewX1--;
					TheRaster[y][NewX1] = FloodValue;
					NumFloodedPixels++;
					}

				// Fills to the right from the first matching pixel, past the capped x2 if needed,
				// and stops at the raster edge, a masked pixel or a value that does not match.
				while (NewX2 < WidthInPixels &&
					(TheMask == null || TheMask[y][NewX2] != 0) &&
					TheRaster[y][NewX2] == ValueToFlood)
					{
					TheRaster[y][NewX2] = FloodValue;
					NumFloodedPixels++;
					NewX2++;
					// Guard against endless filling: since filled pixels no longer match
					// ValueToFlood, the count can pass the pixel total only if FloodValue equals
					// ValueToFlood.
					if (NumFloodedPixels > WidthInPixels * HeightInPixels)
						throw (new Exception("Sorry, flooding is getting out of hand"));
					}
				// step back to the last filled pixel
				if (NewX2 > CurrentX)
					NewX2--;
				// remember that run
				AddQueEntry(y, NewX1, NewX2);
				// keep looking for more runs
				CurrentX = NewX2 + 1;
				}
			}
		}
	// end not-qt

	private int FloodFill (int x1, int y)
		throws Exception
		{
		int x2;

		TheQue = new int[QUE_SIZE][3];
		NumEntries = 0;
		MinX = x1;
		MinY = y;
		MaxX = x1;
		MaxY = y;

		// fill and save the first run
		ValueToFlood = TheRaster[y][x1];
		TheRaster[y][x1] = FloodValue;
		NumFloodedPixels = 1;

		// go to the right edge of the run
		for (x2 = x1; x2 + 1 < WidthInPixels &&
			(TheMask == null || TheMask[y][x2 + 1] != 0) &&
			TheRaster[y][x2 + 1] == ValueToFlood; )
			{
			x2++;
			TheRaster[y][x2] = FloodValue;
			NumFloodedPixels++;
			}
		MaxX = x2;

		// go to the left edge of the run
		for (; x1 > 0 && (TheMask == null || TheMask[y][x1 - 1] != 0) && TheRaster[y][x1 - 1] == ValueToFlood; )
			{
			x1--;
			TheRaster[y][x1] = FloodValue;
			NumFloodedPixels++;
			}
		MinX = x1;

		int FirstLineX2 = x2;


		// add the first run
		AddQueEntry(y, x1, x2);

		// for each entry in the entire Que
		for (int CurrentIndices = 0; CurrentIndices < NumEntries; )
			{
			// get the left, right, and y
			y = TheQue[CurrentIndices][0];
			x1 = TheQue[CurrentIndices][1];
			// Entries are appended while this loop runs, so NumEntries grows and the loop ends
			// only when no new runs are found.
			x2 = TheQue[CurrentIndices++][2];

			// look at the line above this one, and the one after that
			// begin not-qt
			// if necessary,
			if (y != 0)
				{
				// add the runs on the line above that overlap the current one
				AddFlatRunsToQue(y - 1, x1 - 1, x2 + 1);
				}
			// if necessary,
			if ((y + 1) < HeightInPixels)
				{
				// add the runs on the line below that overlap the current one
				AddFlatRunsToQue(y + 1, x1 - 1, x2 + 1);
				}
			// end not-qt
			}
		// Returns the right end of the seed row's run.
		return (FirstLineX2);
		}

	//begin not-qt
	public STBase.PHASE GetPhase ()
		{
		return STBase.PHASE.BETA;
		}
	//end not-qt

	//begin not-qt
	public void AddSettingsPanels (STSettingsDialog TheDialog)
		throws Exception
		{
		super.AddSettingsPanels(TheDialog);

		// add the main
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
		}
	//end not-qt

	public int GetNumInputs ()
		{
		return (1); // raster to fill
		}

	//begin not-qt
	public Class[] GetInputClasses (int Index)
		throws Exception
		{
		Class[] Result =
			{
			STLayerRaster.class,
			};
		return (Result);
		}
	//end not-qt

	public int GetNumOutputs ()
		{
		return (0);
		}

	//begin not-qt
	public Class[] GetOutputClasses (int Index)
		throws Exception
		{
		Class[] Result =
			{
			STLayerRaster.class
			};
		return (Result);
		}
	//end not-qt

	//begin not-qt
	public String GetDefaultOutputName (int Index)
		throws Exception
		{
		return ("Flooded");
		}
	//end not-qt

	public void ProcessStart ()
		{
		}

	//begin not-qt
	public void Process ()
		throws Exception
		{
		STLayerRaster RasterLayer;
		STRaster TheRaster;

		// get the layer
		RasterLayer = (STLayerRaster) GetInput(0);
		TheRaster = RasterLayer.GetRaster();

		// and fill
		FloodFill(TheRaster);
		}
	//end not-qt

	//begin not-qt
	public void ProcessEnd ()
		throws Exception
		{
		if (GetShowDialogs())
			{
			}
		}
	//end not-qt

	//begin not-qt
	@Override
	public String GetMenuItemText ()
		{
		return ("Flood fill...");
		}
	//end not-qt

	public STTransform.TYPE GetTransformType ()
		{
		return (STTransform.TYPE.GENERAL);
		}
	
	public void SetFloodValue (int NewValueToFill)
		{
		FloodValue = NewValueToFill;
		}

	public int GetFloodValue ()
		{
		return FloodValue;
		}

	public void SetPixelLocation (int NewPixelX, int NewPixelY)
		{
		PixelX = NewPixelX;
		PixelY = NewPixelY;
		}


	public int GetMinX ()
		{
		return MinX;
		}


	public int GetMaxX ()
		{
		return MaxX;
		}


	public int GetMinY ()
		{
		return MinY;
		}


	public int GetMaxY ()
		{
		return MaxY;
		}


	// begin not-qt
	public void FloodFill (STRaster NewRaster)
		throws Exception
		{
		if (NewRaster.GetDataType() != STRaster.DATA_TYPE.INT32)
			throw (new Exception("Sorry, only 32-bit integer rasters are supported"));
		StartProgress("Flooding pixels", "");

		try
			{
			TheRaster = NewRaster.GetMatrixOfInts();
			TheMask = NewRaster.GetMaskMatrix();
			// The width is taken from row 0, so all rows are assumed to have the same length.
			WidthInPixels = TheRaster[0].length;
			HeightInPixels = TheRaster.length;

			// PixelX and PixelY are not range-checked, so the seed must lie inside the raster.
			FloodFill(PixelX, PixelY);
			}
		catch (Exception e)
			{
			throw e;
			}
		finally
			{
			// Matrix references are dropped after each fill, even when it fails.
			TheRaster = (int[][]) null;
			TheMask = (byte[][]) null;
			EndProgress();
			}
		}
	// end not-qt


	};
