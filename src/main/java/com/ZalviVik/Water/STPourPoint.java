/*
 * Finds pour points in an elevation raster, numbers each one as its own watershed, and writes them
 * out as either a categorized raster or a point layer. Process converts the input to 64-bit floats
 * and derives a flow-direction byte matrix from it. It then labels single-pixel sinks, then walks
 * every flat area, writing IDs into an integer pour point matrix that starts at 1. Flats are
 * gathered by a row-run flood fill whose queue, bounding box and processing marks live in shared
 * fields, so the fill helpers only make sense inside one AddPourPointOnFlat call. A flat touching
 * the raster edge gets its pour point there; an enclosed flat becomes a sink or a ledge depending
 * on how much higher its lowest neighbour is.
 */
package com.ZalviVik.Water;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Painter.STPainterRasterCategory;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STRasterStats;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.RasterExtension.STCostDistance;
import com.ZalviVik.RasterTransform.STClassifier;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STCrop;
import com.ZalviVik.RasterTransform.STRasterToPoint;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STRasterUtil;

@STScriptingClass
public class STPourPoint extends STTransformRaster
{

	//settings data
	private boolean IncludeInteriorSinks = false;
	/**
	 * When true, Process emits a point layer; otherwise it emits a categorized raster.
	 * GetOutputClasses must agree with this or the cast in Process fails.
	 */
	private boolean OutputPoints = true;
	/**
	 * Flats with fewer pixels than this get no interior pour point, and any value above 1 also
	 * skips the one-pixel sink pass in Process.
	 */
	private int MinimumNumberOfPixelsForPourPoint = 1;
	/**
	 * The lowest neighbour of an enclosed flat must be higher than the flat by at least this much
	 * for the flat to count as a sink rather than a ledge.
	 */
	private double MinimumElevationChangeForSink = .0000001;
	/**
	 * Count of pour points from the last run; it is reset in Process and shown by ResultsPanel.
	 */
	private int NumPourPoints = 0;
	private final String ColorRampFileName = "Red_Yellow_Blue2.js";

	//working data
	private int NumFlatPixels = 0;
	/**
	 * Next watershed ID to hand out; it starts at 1 in Process and each pour point takes it and
	 * increments it, so it ends one above NumPourPoints.
	 */
	private int CurrentWatershed;
	private final boolean OUTPUT_DEBUGGING_DIRECTIONS = false;
	/**
	 * Flow direction codes per pixel, indexed [y][x]; the flat passes rewrite codes here to mark
	 * pixels being gathered and then their final role.
	 */
	private byte DirectionPixels[][];
	/**
	 * Per-pixel mask or null; wherever it is checked, pixels holding 0 are skipped.
	 */
	private byte TheMask[][]; 
	private double ElevationMatrix[][];
	/**
	 * Watershed ID per pixel, 0 where there is no pour point.
	 */
	private int PourPointMatrix[][];
	private int WidthInPixels;
	private int HeightInPixels;
	private STElevationUtil TheElevationUtil;

	/**
	 * Bounding box of the flat being gathered, widened by AddQueEntry; SetFlatProcessingTo and the
	 * edge search only look inside it.
	 */
	private int MinX, MinY, MaxX, MaxY;
	private double FlatElevation;
	/**
	 * Growable queue of row runs stored as {y, x1, x2}; NumEntries counts the filled rows.
	 */
	private int TheQue[][];
	private int NumEntries = 0;

	//settings panel
	private class MySettingsPanel extends STControlPanel
	{
		private STInputControl ElevationsControl = null;
		private STCheckBoxControl IncludeInteriorSinksControl = null;
		private STCheckBoxControl OutputPointsControl = null;
		private STOutputControl PourPointControl = null;
		private STOutputControl DirectionControl = null;
		private STTextFieldControl MinimumNumberOfPixelsForSinkControl = null;
		private STTextFieldControl MinimumElevationChangeForSinkControl = null;
		
		/**
		 * Builds the controls seeded with the current field values; it must run before
		 * GetSettingsFromUI, whose controls are null until then.
		 */
		public void SetSettingsToUI() throws Exception
		{				 
			ElevationsControl = AddInputControl("Elevation Raster: ",0);
			IncludeInteriorSinksControl = AddCheckBoxControl("Include Interior Sinks", IncludeInteriorSinks);
			MinimumNumberOfPixelsForSinkControl = AddTextFieldControl("Minimum Number Of Pixels For Sink: ", MinimumNumberOfPixelsForPourPoint);
			MinimumElevationChangeForSinkControl = AddTextFieldControl("Minimum Elevation Change For Sink: ", MinimumElevationChangeForSink);

			OutputPointsControl = AddCheckBoxControl("Output Points", OutputPoints);

			PourPointControl = AddOutputControl("Pour Points:",0);
				
			UpdateBounds();
		}
		
		/**
		 * Copies the control values back into the fields Process reads, and binds input 0 and
		 * output 0 to their controls.
		 */
		public void GetSettingsFromUI() throws Exception
		{
			SetInput(0,ElevationsControl);
			IncludeInteriorSinks = IncludeInteriorSinksControl.GetSelected();
			MinimumNumberOfPixelsForPourPoint = MinimumNumberOfPixelsForSinkControl.GetInt();
			MinimumElevationChangeForSink = MinimumElevationChangeForSinkControl.GetDouble();
			OutputPoints = OutputPointsControl.GetSelected();

			SetOutput(0,PourPointControl);
		}
		
	}

	/**
	 * Panel built by ProcessEnd that shows NumPourPoints from the last run.
	 */
	private class ResultsPanel extends STProcessPanel
	{
		
		public void SetSettingsToUI() throws Exception
		{
			AddValueControl("Number of pour points found:", NumPourPoints);
			
			UpdateBounds();
		}
		
	}


	/**
	 * Gives each pixel coded as a sink its own watershed ID, scanning row by row so that IDs rise
	 * left to right and then top to bottom. Process calls it before the flat pass, so these IDs
	 * come first.
	 */
	private void FindPourPointsFromOnePixelSinks() throws Exception
	{
		//find one-pixel sinks, limited to the raster edge unless interior sinks are included
		for (int y=0; y<HeightInPixels; y++)
		{
			int XInc = 1;
			for (int x=0; x<WidthInPixels; x+=XInc)
			{
				boolean UsePixel = false;
				if (DirectionPixels[y][x] == STFlowDirection.DIRECTION_SINK)
				{
					if (IncludeInteriorSinks)
					{
						UsePixel = true;
					}
					else
					{
						// With interior sinks off, only sinks that the elevation util reports as
						// lying on the raster edge are used.
						UsePixel = TheElevationUtil.PixelIsOnEdge(x,y);
					}

					if (UsePixel)
					{
						PourPointMatrix[y][x] = CurrentWatershed;
						CurrentWatershed++;

						NumPourPoints++;
					}
					
				}
			}
		}
	}


	/**
	 * Appends the run {y, x1, x2} and widens the bounding box to cover it. When the queue is full
	 * it doubles: old row arrays move into a new array twice as long, so 10000 entries grow to
	 * 20000 with existing entries unchanged.
	 */
	private void AddQueEntry(int y, int x1, int x2)
	{
		if (MinX > x1)
		{
			MinX = x1;
		}
		if (MaxX < x2)
		{
			MaxX = x2;
		}
		if (MinY > y)
		{
			MinY = y;
		}
		if (MaxY < y)
		{
			MaxY = y;
		}
		if (NumEntries == TheQue.length)
		{
			int Temp[][] = new int[TheQue.length * 2][3];
			for (int i=0; i<TheQue.length; i++)
			{
				Temp[i] = TheQue[i];
			}
			TheQue = Temp;
		}

		TheQue[NumEntries][0] = y;
		TheQue[NumEntries][1] = x1;
		TheQue[NumEntries][2] = x2;
		NumEntries++;

	}


	/**
	 * Queues every run of 10-valued pixels that starts within x1..x2 on row y, clipping the range
	 * to the raster and skipping masked pixels. A run found here may run past x1 and x2 to the
	 * ends of the flat.
	 */
	private void AddFlatRunsToQue(int y, int x1, int x2)
	{
		// Callers pass x1 - 1 and x2 + 1 to take in the diagonal neighbours, so the range is
		// clipped to the raster here.
		if (x1 < 0)
		{
			x1 = 0;
		}
		if (x2 >= WidthInPixels)
		{
			x2 = WidthInPixels - 1;
		}
		for (int CurrentX = x1; CurrentX <= x2; )
		{
			if (TheMask != null)
			{
				if (TheMask[y][CurrentX] == 0)
				{
					CurrentX++;
					continue;
				}
			}
			// Only unmarked flats start a run; pixels already marked as processing are passed
			// over, so no run is queued twice and the fill terminates.
			if (DirectionPixels[y][CurrentX] == STFlowDirection.DIRECTION_FLAT)
			{
				int NewX1 = CurrentX;
				// Walk left from the hit to the start of the flat run, marking as it goes; the run
				// may begin before x1.
				while ((NewX1 > 0) && ((TheMask == null) || (TheMask[y][NewX1 - 1] != 0)) && (DirectionPixels[y][NewX1 - 1] == STFlowDirection.DIRECTION_FLAT))
				{
					NewX1--;
					DirectionPixels[y][NewX1] = STFlowDirection.DIRECTION_FLAT_PROCESSING;
				}
				int NewX2;
				// Walk right, marking, until a masked or non-flat pixel is reached; NewX2 then
				// sits one past the run.
				for (NewX2 = CurrentX; NewX2 < WidthInPixels; NewX2++)
				{
					if (TheMask != null)
					{
						if (TheMask[y][NewX2] == 0)
						{
							break;
						}
					}

					if (DirectionPixels[y][NewX2] == STFlowDirection.DIRECTION_FLAT)
					{
	 					DirectionPixels[y][NewX2] = STFlowDirection.DIRECTION_FLAT_PROCESSING;
					}
					else
					{
						break;
					}
				}
				// CurrentX itself was flat, so NewX2 is at least CurrentX + 1 here and the step
				// back lands on the last flat pixel. For example, flats at 4..6 reached with
				// CurrentX = 5 give NewX1 = 4 and NewX2 = 6.
				if (NewX2 > CurrentX)
				{
					NewX2--;
				}
				AddQueEntry(y, NewX1, NewX2);
				// Resume after the run, since every pixel in it is already marked.
				CurrentX = NewX2 + 1;				
			}
			else
			{
				CurrentX++;
			}
		}
	}

	/**
	 * Returns the lowest elevation among unmasked 8-neighbours that border a pixel marked as
	 * processing but are not marked themselves, or 0 when no such neighbour exists. It scans the
	 * whole raster rather than the bounding box, and relies on SetFlatProcessingTo having
	 * relabelled each earlier flat so that only the current flat carries the processing code.
	 */
	private double FindSurroundingMinElevation() throws Exception
	{
		double SurroundingMinElevation = 0;
		// Records whether any neighbour has been seen yet, so the first one found sets the minimum
		// whatever its value.
		boolean HaveSurroundingMinElevation = false;
		for (int y=0; y<HeightInPixels; y++)
		{
			for (int x=0; x<WidthInPixels; x++)
			{
				if (TheMask != null)
				{
					if (TheMask[y][x] == 0)
					{
						continue;
					}
				}

				// Each block below checks one neighbour: it is skipped if it lies off the raster
				// or is masked, and is used only if it lies outside the flat.
				if (DirectionPixels[y][x] == STFlowDirection.DIRECTION_FLAT_PROCESSING)
				{
					if (y != 0)
					{
						if (TheMask != null)
						{
							if (TheMask[y - 1][x] == 0)
							{
							}
							else if (DirectionPixels[y - 1][x] != STFlowDirection.DIRECTION_FLAT_PROCESSING)
							{
								if ((!HaveSurroundingMinElevation) || (ElevationMatrix[y - 1][x] < SurroundingMinElevation))
								{
									SurroundingMinElevation = ElevationMatrix[y - 1][x];
									HaveSurroundingMinElevation = true;
								}
							}
						}
						else
						{
							if (DirectionPixels[y - 1][x] != STFlowDirection.DIRECTION_FLAT_PROCESSING)
							{
								if ((!HaveSurroundingMinElevation) || (ElevationMatrix[y - 1][x] < SurroundingMinElevation))
								{
									SurroundingMinElevation = ElevationMatrix[y - 1][x];
									HaveSurroundingMinElevation = true;
								}
							}
						}
					}
					if (y + 1 != HeightInPixels)
					{
						if (TheMask != null)
						{
							if (TheMask[y + 1][x] == 0)
							{
							}
							else if (DirectionPixels[y + 1][x] != STFlowDirection.DIRECTION_FLAT_PROCESSING)
							{
								if ((!HaveSurroundingMinElevation) || (ElevationMatrix[y + 1][x] < SurroundingMinElevation))
								{
									SurroundingMinElevation = ElevationMatrix[y + 1][x];
									HaveSurroundingMinElevation = true;
								}
							}
						}
						else
						{
							if (DirectionPixels[y + 1][x] != STFlowDirection.DIRECTION_FLAT_PROCESSING)
							{
								if ((!HaveSurroundingMinElevation) || (ElevationMatrix[y + 1][x] < SurroundingMinElevation))
								{
									SurroundingMinElevation = ElevationMatrix[y + 1][x];
									HaveSurroundingMinElevation = true;
								}
							}
						}
					}
					if (x != 0)
					{
						if (TheMask != null)
						{
							if (TheMask[y][x - 1] == 0)
							{
							}
							else if (DirectionPixels[y][x - 1] != STFlowDirection.DIRECTION_FLAT_PROCESSING)
							{
								if ((!HaveSurroundingMinElevation) || (ElevationMatrix[y][x - 1] < SurroundingMinElevation))
								{
									SurroundingMinElevation = ElevationMatrix[y][x - 1];
									HaveSurroundingMinElevation = true;
								}
							}
						}
						else
						{
							if (DirectionPixels[y][x - 1] != STFlowDirection.DIRECTION_FLAT_PROCESSING)
							{
								if ((!HaveSurroundingMinElevation) || (ElevationMatrix[y][x - 1] < SurroundingMinElevation))
								{
									SurroundingMinElevation = ElevationMatrix[y][x - 1];
									HaveSurroundingMinElevation = true;
								}
							}
						}
					}
					if (x + 1 != WidthInPixels)
					{
						if (TheMask != null)
						{
							if (TheMask[y][x + 1] == 0)
							{
							}
							else if (DirectionPixels[y][x + 1] != STFlowDirection.DIRECTION_FLAT_PROCESSING)
							{
								if ((!HaveSurroundingMinElevation) || (ElevationMatrix[y][x + 1] < SurroundingMinElevation))
								{
									SurroundingMinElevation = ElevationMatrix[y][x + 1];
									HaveSurroundingMinElevation = true;
								}
							}
						}
						else
						{
							if (DirectionPixels[y][x + 1] != STFlowDirection.DIRECTION_FLAT_PROCESSING)
							{
								if ((!HaveSurroundingMinElevation) || (ElevationMatrix[y][x + 1] < SurroundingMinElevation))
								{
									SurroundingMinElevation = ElevationMatrix[y][x + 1];
									HaveSurroundingMinElevation = true;
								}
							}
						}
					}

					// Diagonal neighbours are checked too, matching the 8-connected fill, so the
					// rim includes corner-touching pixels.
					if (y != 0)
					{
						if (x != 0)
						{
							if (TheMask != null)
							{
								if (TheMask[y - 1][x - 1] == 0)
								{
								}
								else if (DirectionPixels[y - 1][x - 1] != STFlowDirection.DIRECTION_FLAT_PROCESSING)
								{
									if ((!HaveSurroundingMinElevation) || (ElevationMatrix[y - 1][x - 1] < SurroundingMinElevation))
									{
										SurroundingMinElevation = ElevationMatrix[y - 1][x - 1];
										HaveSurroundingMinElevation = true;
									}
								}
							}
							else
							{
								if (DirectionPixels[y - 1][x - 1] != STFlowDirection.DIRECTION_FLAT_PROCESSING)
								{
									if ((!HaveSurroundingMinElevation) || (ElevationMatrix[y - 1][x - 1] < SurroundingMinElevation))
									{
										SurroundingMinElevation = ElevationMatrix[y - 1][x - 1];
										HaveSurroundingMinElevation = true;
									}
								}
							}
						}
						if (x + 1 != WidthInPixels)
						{
							if (TheMask != null)
							{
								if (TheMask[y - 1][x + 1] == 0)
								{
								}
								else if (DirectionPixels[y - 1][x + 1] != STFlowDirection.DIRECTION_FLAT_PROCESSING)
								{
									if ((!HaveSurroundingMinElevation) || (ElevationMatrix[y - 1][x + 1] < SurroundingMinElevation))
									{
										SurroundingMinElevation = ElevationMatrix[y - 1][x + 1];
										HaveSurroundingMinElevation = true;
									}
								}
							}
							else
							{
								if (DirectionPixels[y - 1][x + 1] != STFlowDirection.DIRECTION_FLAT_PROCESSING)
								{
									if ((!HaveSurroundingMinElevation) || (ElevationMatrix[y - 1][x + 1] < SurroundingMinElevation))
									{
										SurroundingMinElevation = ElevationMatrix[y - 1][x + 1];
										HaveSurroundingMinElevation = true;
									}
								}
							}
						}
					}
					if (y + 1 != HeightInPixels)
					{
						if (x != 0)
						{
							if (TheMask != null)
							{
								if (TheMask[y + 1][x - 1] == 0)
								{
								}
								else if (DirectionPixels[y + 1][x - 1] != STFlowDirection.DIRECTION_FLAT_PROCESSING)
								{
									if ((!HaveSurroundingMinElevation) || (ElevationMatrix[y + 1][x - 1] < SurroundingMinElevation))
									{
										SurroundingMinElevation = ElevationMatrix[y + 1][x - 1];
										HaveSurroundingMinElevation = true;
									}
								}
							}
							else
							{
								if (DirectionPixels[y + 1][x - 1] != STFlowDirection.DIRECTION_FLAT_PROCESSING)
								{
									if ((!HaveSurroundingMinElevation) || (ElevationMatrix[y + 1][x - 1] < SurroundingMinElevation))
									{
										SurroundingMinElevation = ElevationMatrix[y + 1][x - 1];
										HaveSurroundingMinElevation = true;
									}
								}
							}
						}
						if (x + 1 != WidthInPixels)
						{
							if (TheMask != null)
							{
								if (TheMask[y + 1][x + 1] == 0)
								{
								}
								else if (DirectionPixels[y + 1][x + 1] != STFlowDirection.DIRECTION_FLAT_PROCESSING)
								{
									if ((!HaveSurroundingMinElevation) || (ElevationMatrix[y + 1][x + 1] < SurroundingMinElevation))
									{
										SurroundingMinElevation = ElevationMatrix[y + 1][x + 1];
										HaveSurroundingMinElevation = true;
									}
								}
							}
							else
							{
								if (DirectionPixels[y + 1][x + 1] != STFlowDirection.DIRECTION_FLAT_PROCESSING)
								{
									if ((!HaveSurroundingMinElevation) || (ElevationMatrix[y + 1][x + 1] < SurroundingMinElevation))
									{
										SurroundingMinElevation = ElevationMatrix[y + 1][x + 1];
										HaveSurroundingMinElevation = true;
									}
								}
							}
						}
					}

				}
			}
		}
		return SurroundingMinElevation;
	}
		
	/**
	 * Gives every pixel of the current flat found inside the bounding box its final code, and
	 * lowers NumFlatPixels by one for each. A pixel that was set to a sink before the call no
	 * longer has the processing code, so it keeps its sink code.
	 */
	private void SetFlatProcessingTo(byte NewDirection)
	{
		for (int NewY = MinY; NewY <= MaxY; NewY++)
		{
			for (int NewX = MinX; NewX <= MaxX; NewX++)
			{
				if (DirectionPixels[NewY][NewX] == STFlowDirection.DIRECTION_FLAT_PROCESSING)
				{
					DirectionPixels[NewY][NewX] = NewDirection;
					NumFlatPixels--;
				}
			}
		}
	}

	/**
	 * Gathers the whole flat connected to the run through (x1, y) by marking it 13, then picks
	 * its pour point or drain code. Returns the last x of the first run so the caller resumes
	 * scanning just after it.
	 */
	private int AddPourPointOnFlat(int x1, int y, STRaster TheDirectionRaster) throws Exception
	{
		//initialize the que
		final int QUE_SIZE = 10000;

		// A fresh queue for each flat; AddQueEntry doubles it if the flat needs more runs.
		TheQue = new int[QUE_SIZE][3];
		NumEntries = 0;

		MinX = x1; MinY = y; MaxX = x1; MaxY = y;

		// Seed elevation; every pixel added to the seed row must equal it exactly, or an exception
		// stops the run.
		FlatElevation = ElevationMatrix[y][x1];

		DirectionPixels[y][x1] = STFlowDirection.DIRECTION_FLAT_PROCESSING;


		int x2 = x1;
		int PPX, PPY;

		//find the right edge
		while ((x2 + 1 < WidthInPixels) && ((TheMask == null) || (TheMask[y][x2 + 1] != 0)) && (DirectionPixels[y][x2 + 1] == STFlowDirection.DIRECTION_FLAT))
		{
			x2++;
			DirectionPixels[y][x2] = STFlowDirection.DIRECTION_FLAT_PROCESSING;
			if (ElevationMatrix[y][x2] != FlatElevation)
			{
				throw new Exception("Sorry, there is a problem with adjacent flat areas having different elevations");
			}
		}

		//find the left edge
		while ((x1 > 0) && ((TheMask == null) || (TheMask[y][x1 - 1] != 0)) && (DirectionPixels[y][x1 - 1] == STFlowDirection.DIRECTION_FLAT))
		{
			x1--;
			DirectionPixels[y][x1] = STFlowDirection.DIRECTION_FLAT_PROCESSING;
			if (ElevationMatrix[y][x1] != FlatElevation)
			{
				throw new Exception("Sorry, there is a problem with adjacent flat areas having different elevations");
			}
		}

		MinX = x1;
		MaxX = x2;

		// Kept as the return value for FindPourPointsFromFlats, because x2 is reused for the
		// queued runs below.
		int FirstLineX2 = x2;

	
		//setup the que
		AddQueEntry(y, x1, x2);

		// Breadth-first over runs: NumEntries grows as neighbouring runs are queued, so the loop
		// ends once no new flat run is found above or below any queued run.
		for (int CurrentIndex=0; CurrentIndex<NumEntries; CurrentIndex++)
		{
			y = TheQue[CurrentIndex][0];
			x1 = TheQue[CurrentIndex][1];
			x2 = TheQue[CurrentIndex][2];
 
			//upline
			if (y != 0)
			{
				AddFlatRunsToQue(y - 1, x1 - 1, x2 + 1);
			}

			//downline
			if (y + 1 < HeightInPixels)
			{
				AddFlatRunsToQue(y + 1, x1 - 1, x2 + 1);
			}
		}


		//find any pixels on the edge of the raster
		PPX = -1;
		PPY = -1;
		for (int y1 = MinY; y1 <= MaxY; y1++)
		{
			if (PPY != -1)
			{
				break;
			}

			for (int x3 = MinX; x3 <= MaxX; x3++)
			{
				if (PPY != -1)
				{
					break;
				}

				if (DirectionPixels[y1][x3] == STFlowDirection.DIRECTION_FLAT_PROCESSING)
				{
					if (TheElevationUtil.PixelIsOnEdge(x3,y1))
					{
						PPX = x3;
						PPY = y1;
					}
				}
			}
		}



		// Edge flat: its pour point lies on the edge. When interior sinks are off, the flat was
		// entered at an edge pixel, so this branch is always the one taken.
		if (PPY != -1)
		{
			PourPointMatrix[PPY][PPX] = CurrentWatershed;
			CurrentWatershed++;
			NumPourPoints++;

			// The whole flat becomes a flat sink first and the pour point pixel alone is then set
			// to sink; the reverse order would overwrite the pour point.
			SetFlatProcessingTo(STFlowDirection.DIRECTION_FLAT_SINK);

			DirectionPixels[PPY][PPX] = STFlowDirection.DIRECTION_SINK; //set interior stream that leads off of the edge
		}
		else
		{

			// Enclosed flat: compare it with the lowest pixel on its rim.
			double SurroundingMinElevation = FindSurroundingMinElevation();

			//do an elevation check
			double ElevationChange = SurroundingMinElevation - FlatElevation;


			// For example, a flat at 100.0 whose lowest neighbour is 100.5 gives 0.5, so it is a
			// sink; a neighbour at 99.0 gives -1.0, so the flat is a ledge. With no neighbour at
			// all the minimum is 0, so the outcome depends on the sign of the flat's own
			// elevation.
			if (ElevationChange >= MinimumElevationChangeForSink)
			{
				//check flat size

				//get bounds
				int MinY1 = MinY;
				// Pads the bounding box by one pixel on each side that the raster allows. For
				// example, MinX 0 and MaxX 4 on a raster 10 pixels wide give columns 0..5, a width
				// of 6.
				if (MinY1 > 0) MinY1--;
				int MaxY1 = MaxY;
				if (MaxY1 + 1 < HeightInPixels) MaxY1++;
				int MinX1 = MinX;
				if (MinX1 > 0) MinX1--;
				int MaxX1 = MaxX;
				if (MaxX1 + 1 < WidthInPixels) MaxX1++;

				//crop to bounds
				STRaster FlatRaster = STCrop.CropByPixels(TheDirectionRaster, MinX1, MinY1, MaxX1 - MinX1 + 1, MaxY1 - MinY1 + 1);
				boolean UseSinkForPourPoint = true;
				// Pixels still carrying the processing code inside the crop are counted and
				// compared with the minimum size.
				int NumSinkPixels = STRasterUtil.CountPixelsWithValue(FlatRaster, STFlowDirection.DIRECTION_FLAT_PROCESSING);

				//if too small, then don't use it
				if (NumSinkPixels < MinimumNumberOfPixelsForPourPoint)
				{
					UseSinkForPourPoint = false;
				}

				// An interior pour point is placed only when interior sinks are enabled; otherwise
				// a large enough sink is just relabelled.
				if ((UseSinkForPourPoint) && (IncludeInteriorSinks))
				{

					//do region grow classifer
					STRaster OriginRaster = STClassifier.Classify(FlatRaster, 1, 8, 1);

					//do cost distance
					STRaster CostDistanceRaster = STCostDistance.Find(OriginRaster, null, 1, 0);


					int MaxPixelCoodinate[] = STRasterStats.GetMinMaxPixelCoordinate(CostDistanceRaster, true);
					if (MaxPixelCoodinate != null)
					{
						// Crop coordinates are shifted back by the padded origin so they index the
						// full raster.
						int MaxPixelX = MaxPixelCoodinate[0] + MinX1;
						int MaxPixelY = MaxPixelCoodinate[1] + MinY1;

						PourPointMatrix[MaxPixelY][MaxPixelX] = CurrentWatershed;
						CurrentWatershed++;
						NumPourPoints++;

						DirectionPixels[MaxPixelY][MaxPixelX] = STFlowDirection.DIRECTION_SINK; //mark the pixel farthest from the flat's border as the pour point
					}
				}
				// Runs after any pour point is set, so that pixel keeps its sink code while the
				// rest of the flat becomes a flat sink. Flats too small for a pour point are
				// relabelled here as well.
				SetFlatProcessingTo(STFlowDirection.DIRECTION_FLAT_SINK);

			}
			else //set it to drain along the edge
			{
				SetFlatProcessingTo(STFlowDirection.DIRECTION_FLAT_LEDGE);
			}
		}
		
		// The caller resumes from this x; by now the pixel here has been relabelled.
		return FirstLineX2;
		
	}


	/**
	 * Counts the flat pixels, then scans every row and gathers each unmasked, unmarked flat as one
	 * area through AddPourPointOnFlat. With interior sinks off, a flat is entered only at an edge
	 * pixel, so flats that never reach the edge keep their flat code. Progress is ended in the
	 * finally block even when a flat throws.
	 */
	private void FindPourPointsFromFlats(STRaster TheDirectionRaster) throws Exception
	{
		StartProgress("Finding pour points in flat areas", "");
		try
		{
			NumFlatPixels = STRasterStats.CountPixelsInRange(TheDirectionRaster, STFlowDirection.DIRECTION_FLAT, STFlowDirection.DIRECTION_FLAT);


			for (int y=0; y<HeightInPixels; y++)
			{
				UpdateProgress("Processing line " + (y + 1) + " of " + HeightInPixels + " lines.",0,HeightInPixels,y);

				for (int x=0; x<WidthInPixels; )
				{
					if (TheMask != null)
					{
						if (TheMask[y][x] == 0)
						{
							x++;
							continue;
						}
					}

					if (DirectionPixels[y][x] == STFlowDirection.DIRECTION_FLAT)
					{

						if (!IncludeInteriorSinks)
						{
							if (TheElevationUtil.PixelIsOnEdge(x,y))
							{
								// The pixel at the returned x is no longer a plain flat, so the
								// next pass steps past it; the flat's other runs were relabelled
								// too and are skipped later.
								x = AddPourPointOnFlat(x, y, TheDirectionRaster);
							}
							else
							{
								x++;
							}
						}
						else
						{
							x = AddPourPointOnFlat(x, y, TheDirectionRaster);
						}
					}
					else
					{
						x++;
					}
				}
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			EndProgress();
		}
	}


	

	//base overrides


	public STBase.PHASE GetPhase()
	{
		return STBase.PHASE.BETA;
	}


	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		
		//parameters panel
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}


	//transform overrides
	public int GetNumInputs() {return 1;}
	public Class[] GetInputClasses(int Index) throws Exception
	{
		Class Result[] = {STLayerRaster.class};
		return Result;
	}

	public int GetNumOutputs() {return 1;}
	/**
	 * Output 0 is a point layer when OutputPoints is set and a raster otherwise; Process casts
	 * output 0 to the matching type.
	 */
	public Class[] GetOutputClasses(int Index) throws Exception
	{
		Class Result[] = {STLayerRaster.class};
		if ((Index == 0) && (OutputPoints))
		{
			Class Result2[] = {STLayerPoint.class};
			Result = Result2;
		}
		return Result;
	}

	public String GetDefaultOutputName(int Index) throws Exception
	{
		String Result = "Pour Points";
		if (Index == 1)
		{
			Result = "Direction Raster";
		}
		return Result;
	}


	public void ProcessStart(){}
	/**
	 * Runs the whole search. It prepares the matrices, derives flow directions, numbers one-pixel
	 * sinks and then flats, and writes the selected output. The finally block drops the large
	 * matrices whether or not the run succeeds.
	 */
	public void Process() throws Exception
	{
		STLayerRaster TheElevationLayer = (STLayerRaster)GetInput(0);

		STRaster ElevationRaster = TheElevationLayer.GetRaster();


		try
		{
			NumPourPoints = 0;


			//get an elevation raster that matches some of our parameters
			ElevationRaster = GetMatchingInputRaster(ElevationRaster, STRaster.DATA_TYPE.FLOAT64, true);


			//get the elevation matrix
			WidthInPixels = ElevationRaster.GetWidthInPixels();
			HeightInPixels = ElevationRaster.GetHeightInPixels();
			TheMask = ElevationRaster.GetMaskMatrix();
			ElevationMatrix = ElevationRaster.GetMatrixOfDoubles();

			TheElevationUtil = new STElevationUtil(ElevationRaster);


			//get directions raster
			STRaster DirectionRaster = STFlowDirection.GetDirections(ElevationRaster);
			// The flat passes edit these codes in place, while FindPourPointsFromFlats also reads
			// DirectionRaster itself for its count and crops.
			DirectionPixels = DirectionRaster.GetMatrixOfBytes();

			CurrentWatershed = 1; //watersheds start at 1 so that 0 marks pixels without a pour point


			//create pour point raster and get matrix
			STRaster PourPointRaster = new STRaster();
			PourPointRaster.CopyPropertiesButNotData(DirectionRaster);
			// 32-bit ints, so watershed IDs are not capped at the range of a byte.
			PourPointRaster.SetDataType(STRaster.DATA_TYPE.INT32);
			PourPointRaster.Allocate();
			if (DirectionRaster != null)
			{
				PourPointRaster.SetMaskMatrix(DirectionRaster.GetMaskMatrix());
			}
			PourPointMatrix = PourPointRaster.GetMatrixOfInts();


			//find one-pixel sinks only if sinks that small are allowed
			if (MinimumNumberOfPixelsForPourPoint <= 1)
			{
				FindPourPointsFromOnePixelSinks();
			}



			//Find flats
			FindPourPointsFromFlats(DirectionRaster);
			

			//create output
			if (!OutputPoints)
			{
				STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0);
				
				if (PourPointRaster != null)
				{
					TheOutputLayer.SetRaster(PourPointRaster);
				}

				TheOutputLayer.RemoveAllContent();
			
				STPainterRasterCategory ThePainter = new STPainterRasterCategory();
			
				STColorRamp TheColorRamp = STColorRamp.GetStandardColorRamp(ColorRampFileName);
				// One palette entry for each watershed ID plus one for 0; entry 0 has its first
				// three channels zeroed for pixels without a pour point.
				byte PaletteData[][] = TheColorRamp.GetBytePalette(0, 255, NumPourPoints + 1);
				PaletteData[0][0] = 0;
				PaletteData[1][0] = 0;
				PaletteData[2][0] = 0;
				STPalette OriginalPalette = new STPalette();
				OriginalPalette.SetData(PaletteData);
				ThePainter.SetPalette(OriginalPalette);
				
			
				int TheCategories[] = STPainterRasterCategory.FindCategories(PourPointRaster);
				ThePainter.SetCategories(TheCategories);
				
				TheOutputLayer.InsertContentAtStart(ThePainter, true);
			}
			else
			{
				STLayerPoint TheOutputLayer = (STLayerPoint)GetOutput(0);

				//do raster to point
				STRasterToPoint TheProcess = new STRasterToPoint();
				// IDs run from 1 to NumPourPoints, so starting the range at 1 leaves out the
				// background value 0.
				TheProcess.SetMinMaxValue(1, NumPourPoints + 1);
				TheProcess.GetCoordinates(PourPointRaster, TheOutputLayer);
	
			}
		}
		finally
		{
			// Releases the large matrices after each run; the next call to Process rebuilds them.
			DirectionPixels = null;
			TheMask = null;
			ElevationMatrix = null;
			PourPointMatrix = null;
		}
	}
	
	/**
	 * Shows the pour point count in a results dialog, but only when dialogs and the results dialog
	 * are both enabled.
	 */
	public void ProcessEnd() throws Exception
	{
		if (GetShowDialogs() && GetResultsDialogEnabled())
		{
			STSettingsDialog TheDialog = new STSettingsDialog(null, false, this, null, false);
			STContent TheInput0 = GetInput(0);
			TheDialog.setTitle("Results for " + TheInput0.GetName());
			TheDialog.AddTabPanel("Stats", new ResultsPanel(), true);
			TheDialog.UpdateBounds();
		
			TheDialog.setVisible(true);
		}		
	}

	public String GetMenuItemText()
	{
		return "3. Find Pour Points...";
	}


	public STTransform.TYPE GetTransformType() {return STTransform.TYPE.WATER;}
	
	
}
