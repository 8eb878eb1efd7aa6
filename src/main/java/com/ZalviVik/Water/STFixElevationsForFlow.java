package com.ZalviVik.Water;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

// begin not-qt
@STScriptingClass
// end not-qt
public class STFixElevationsForFlow extends STTransformRaster
	{

	private static final STRaster.DATA_TYPE[] DIRECTION_DATA_TYPES = {
		STRaster.DATA_TYPE.UINT8
	};
	private static final STRaster.DATA_TYPE[] ELEVATION_DATA_TYPES = {
		STRaster.DATA_TYPE.FLOAT64,
	};
	private int WidthInPixels = 0, HeightInPixels = 0;
	private byte[][] MaskPixels;
	private byte[][] DirectionPixels;
	private double[][] ElevationPixels;
	private boolean MinElevationRiseInitialized = false;
	private double MinElevationRise = 0.0;
	private int MaxPixelDistanceToRise = 0;

	// begin output values
	private long NumSinkPixelsRaised = 0, NumFlatPixelsSloped = 0, NumFlatPixelsFoundDistance = 0, NumFlatPixelsFoundRiseElevation = 0;
	// end output values

	// begin dialog code
	private class MySettingsPanel extends STControlPanel
		{

		private STInputControl InputElevationControl = null;
		private STInputControl DirectionsControl = null;
		private STOutputControl ElevationControl = null;
		private STTextFieldControl MinAccumulationControl = null;

		public void SetSettingsToUI() throws Exception
			{
			InputElevationControl = AddInputControl("Input Elevations:", 0);
			DirectionsControl = AddInputControl("Directions:", 1);
			ElevationControl = AddOutputControl("Output Elevations:", 0);
			UpdateBounds();
			}
		;

		public void GetSettingsFromUI() throws Exception
			{
			SetInput(0, InputElevationControl);
			SetInput(1, DirectionsControl);
			SetOutput(0, ElevationControl);
			}
		;
		}
	;

	// begin results panel
	private class ResultsPanel extends STProcessPanel
		{

		public void SetSettingsToUI() throws Exception
			{
			AddValueControl("Number of sink pixels raised:", NumSinkPixelsRaised);
			AddValueControl("Number of flat pixels sloped:", NumFlatPixelsSloped);
			UpdateBounds();
			}
		;
		}
	;
	// end results panel
	// end dialog code

/*
STFixElevationsForFlow

First, raise sinks.
Then, slope the flat pixels, so that flows can pass in and out of areas of flat pixels.
*/

	private void FillSink (int CurrentX, int CurrentY)
		throws Exception
		{
		java.util.ArrayDeque<int []> Pixels = new java.util.ArrayDeque<int []>();
		Pixels.push(new int [] {CurrentX, CurrentY});
		while (Pixels.isEmpty() == false)
			{
			int [] Pixel = Pixels.pop();
			CurrentX = Pixel[0];
			CurrentY = Pixel[1];
			// Read once, before any of its neighbours is raised.
			double CurrentElevation = ElevationPixels[CurrentY][CurrentX];

			// check the pixels around it
			for (int Direction = 0; Direction < 8; Direction++)
				{
				int x = CurrentX + STFlowDirection.DirectionXs[Direction];
				int y = CurrentY + STFlowDirection.DirectionYs[Direction];

				// if off the map
				if (y < 0 || y >= HeightInPixels || x < 0 || x >= WidthInPixels)
					continue;
				// check the mask
				try
					{
					if (MaskPixels == null || MaskPixels[y][x] != 0)
						{
						// if this one goes to the current one
						byte SurroundingDirection = DirectionPixels[y][x];

						// Only neighbours whose direction points back at this pixel are followed, so
						// the walk climbs upstream from a sink along the direction tree and never
						// visits a pixel twice.
						if (SurroundingDirection == STFlowDirection.OppositeDirections[Direction])
							{
							double NextElevation = ElevationPixels[y][x];
							// if it is not raised above the current one,
							if (NextElevation < CurrentElevation)
								{
								// then force it to be
								ElevationPixels[y][x] = CurrentElevation;
								NumSinkPixelsRaised++;
								}
							// Goes on from it whether or not the neighbour was raised, so every
							// upstream pixel ends at least as high as each pixel downstream of it.
							// The pixels still to go on from wait on a list instead of the call
							// stack, so a flow path of any length fits.
							Pixels.push(new int [] {x, y});
							}
						}
					}
				catch (Exception e)
					{
					throw e;
					}
				}
			}
		}

	private STRaster FillSinks (STRaster InputElevationRaster, STRaster TheDirections)
		throws Exception
		{
		STRaster OutputRaster = null;

		InputElevationRaster = GetMatchingInputRaster(InputElevationRaster, ELEVATION_DATA_TYPES, true);
		TheDirections = GetMatchingInputRaster(TheDirections, DIRECTION_DATA_TYPES, true);

		StartProgress("Filling Sinks", "");

		try
			{
			// figure out the range

			WidthInPixels = InputElevationRaster.GetWidthInPixels();
			HeightInPixels = InputElevationRaster.GetHeightInPixels();

			// make a new raster

			OutputRaster = (STRaster) InputElevationRaster.clone();

			// get the pixel matrices

			ElevationPixels = OutputRaster.GetMatrixOfDoubles();
			DirectionPixels = TheDirections.GetMatrixOfBytes();
			MaskPixels = TheDirections.GetMaskMatrix();

			// GetMatrixOfBytes is checked for null here, before any direction is read.
			if (DirectionPixels == null)
				throw(new Exception("Sorry, the direction raster must be 8-bit"));

			// go through each one in the region

			NumSinkPixelsRaised = 0;

			// Only FLOAT64 is handled because ElevationPixels is a double matrix;
			// GetMatchingInputRaster above asks for that type.
			switch (OutputRaster.GetDataType())
				{
				case FLOAT64 :
					for (int y = 0; y < HeightInPixels; y++)
						{
						// The progress total is twice the height, so each of the two passes fills
						// about half the bar.
						UpdateProgress("", 0, HeightInPixels * 2, y);
						for (int x = 0; x < WidthInPixels; x++)

							// if it is inside the mask,checking the mask
							if (MaskPixels == null || MaskPixels[y][x] != 0)
								{
								// start at the sink pixels (direction 9)
								if (DirectionPixels[y][x] == STFlowDirection.DIRECTION_SINK)
									FillSink(x, y);
								}
						}
					break;

				default :
					throw(new Exception("Sorry, unsupported data type"));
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
		return OutputRaster;
		}

	/**
	 * Walk upstream over pixels at CurrentElevation, recording in MaxPixelDistanceToRise the
	 * longest flat path that reaches a higher pixel. The pixels still to look around wait on a list
	 * instead of the call stack, so a flat of any size fits.
	 */
	private void FindMaxPixelDistanceToRise (int CurrentX, int CurrentY, double CurrentElevation, int CurrentPixelDistance)
			throws Exception
			{
			java.util.ArrayDeque<int []> Pixels = new java.util.ArrayDeque<int []>();
			Pixels.push(new int [] {CurrentX, CurrentY, CurrentPixelDistance});
			while (Pixels.isEmpty() == false)
				{
				int [] Pixel = Pixels.pop();
				CurrentX = Pixel[0];
				CurrentY = Pixel[1];
				CurrentPixelDistance = Pixel[2];
				// check the pixels around it

				for (int Direction = 0; Direction < 8; Direction++)
					{
					int x = CurrentX + STFlowDirection.DirectionXs[Direction];
					int y = CurrentY + STFlowDirection.DirectionYs[Direction];

					// if off the map
					if (y < 0 || y >= HeightInPixels || x < 0 || x >= WidthInPixels)
						continue;

					// checking the mask
					if (MaskPixels == null || MaskPixels[y][x] != 0)
						{
						// if this one goes to the current one
						byte SurroundingDirection = DirectionPixels[y][x];

						if (SurroundingDirection == STFlowDirection.OppositeDirections[Direction])
							{
							double NextElevation = ElevationPixels[y][x];

							// if it rises above the current one,
							if (NextElevation > CurrentElevation)
								{
								// Keeps the longest flat path that ends at a rise; pixels below the
								// current elevation end the search.
								if (CurrentPixelDistance + 1 > MaxPixelDistanceToRise)
								    MaxPixelDistanceToRise = CurrentPixelDistance + 1;
								}

							// if not a rise or fall, then
							else if (NextElevation == CurrentElevation)
								{
								// keep looking

								Pixels.push(new int [] {x, y, CurrentPixelDistance + 1});
								NumFlatPixelsFoundDistance++;
								}
							}
						}
					}
				}
			}

	private void FindMinElevationRise (int CurrentX, int CurrentY, double CurrentElevation)
			throws Exception
			{
			java.util.ArrayDeque<int []> Pixels = new java.util.ArrayDeque<int []>();
			Pixels.push(new int [] {CurrentX, CurrentY});
			while (Pixels.isEmpty() == false)
				{
				int [] Pixel = Pixels.pop();
				CurrentX = Pixel[0];
				CurrentY = Pixel[1];
				// check the pixels around it

				for (int Direction = 0; Direction < 8; Direction++)
					{
					int x = CurrentX + STFlowDirection.DirectionXs[Direction];
					int y = CurrentY + STFlowDirection.DirectionYs[Direction];

					// if off the map
					if (y < 0 || y >= HeightInPixels || x < 0 || x >= WidthInPixels)
						continue;

					// check the mask
					if (MaskPixels == null || MaskPixels[y][x] != 0)
						{
						// if this one goes to the current one
						byte SurroundingDirection = DirectionPixels[y][x];

						if (SurroundingDirection == STFlowDirection.OppositeDirections[Direction])
							{
							double NextElevation = ElevationPixels[y][x];

							// if it rises above the current one,
							if (NextElevation > CurrentElevation)
								{
								// and it is the lowest rise found so far
				        
					        	if (!MinElevationRiseInitialized ||
					        	  NextElevation < MinElevationRise)
					        		{
					        		MinElevationRiseInitialized = true;
					        		MinElevationRise = NextElevation;
					        		}
					           }

							// if not a rise or fall, then
							if (NextElevation == CurrentElevation)
								Pixels.push(new int [] {x, y});
							}
						}
					}
				}
			}

	/**
	 * Sets a pixel to NewElevation, then moves upstream through pixels still at OldElevation,
	 * raising each one Delta higher than the pixel below it.
	 */
	private void SlopeFlatPixels (int CurrentX, int CurrentY, double OldElevation, double NewElevation, double Delta)
			throws Exception
			{
			java.util.ArrayDeque<double []> Pixels = new java.util.ArrayDeque<double []>();
			Pixels.push(new double [] {CurrentX, CurrentY, NewElevation});
			while (Pixels.isEmpty() == false)
				{
				double [] Pixel = Pixels.pop();
				CurrentX = (int) Pixel[0];
				CurrentY = (int) Pixel[1];
				NewElevation = Pixel[2];
					// Stops once Delta is so small that adding it no longer changes the elevation,
					// since every later step up the flat would then land on the same value and the
					// flat would stay flat.
					if (NewElevation == NewElevation + Delta)
					throw new Exception("Sorry, ran out of precision");

				// set the current one to the new elevation
			
				ElevationPixels[CurrentY][CurrentX] = NewElevation;
				NumFlatPixelsSloped++;

				// check the pixels around it
				for (int Direction = 0; Direction < 8; Direction++)
					{
					int x = CurrentX + STFlowDirection.DirectionXs[Direction];
					int y = CurrentY + STFlowDirection.DirectionYs[Direction];

						// if off the map
					if (y < 0 || y >= HeightInPixels || x < 0 || x >= WidthInPixels)
						continue;

					// check the mask
					if (MaskPixels == null || MaskPixels[y][x] != 0)
						{
						// if this one goes to the current one
						byte SurroundingDirection = DirectionPixels[y][x];

						if (SurroundingDirection == STFlowDirection.OppositeDirections[Direction])
							{
							double NextElevation = ElevationPixels[y][x];

							// if it is still at the old flat elevation,
							if (NextElevation == OldElevation) 
								{
								// then slope it one step higher
								Pixels.push(new double [] {x, y, NewElevation + Delta});
								}
							}
						}
					}
				}
			}

	private void SlopeFlatAreas (int CurrentX, int CurrentY)
		throws Exception
		{
		java.util.ArrayDeque<int []> Pixels = new java.util.ArrayDeque<int []>();
		Pixels.push(new int [] {CurrentX, CurrentY});
		while (Pixels.isEmpty() == false)
			{
			int [] Pixel = Pixels.pop();
			CurrentX = Pixel[0];
			CurrentY = Pixel[1];
			double CurrentElevation = ElevationPixels[CurrentY][CurrentX];

			// check the pixels around it
			for (int Direction = 0; Direction < 8; Direction++)
				{
					int x = CurrentX + STFlowDirection.DirectionXs[Direction];
					int y = CurrentY + STFlowDirection.DirectionYs[Direction];

						// if off the map
					if (y < 0 || y >= HeightInPixels || x < 0 || x >= WidthInPixels)
						continue;

					// check the mask
					if (MaskPixels == null || MaskPixels[y][x] != 0)
						{
						// if this one goes to the current one
						byte SurroundingDirection = DirectionPixels[y][x];

						if (SurroundingDirection == STFlowDirection.OppositeDirections[Direction])
							{
							double NextElevation = ElevationPixels[y][x];

							// if it is at the same elevation as the current one,
							if (NextElevation == CurrentElevation)
								{
								// go see how far it is to a rise
							
								MinElevationRiseInitialized = false;
								MinElevationRise = 0.0;
								MaxPixelDistanceToRise = 1;
								// The distance starts at 1 for the first flat neighbour; the maximum
								// over all upstream flat paths sets how many steps the rise is spread
								// over.
								FindMaxPixelDistanceToRise(x, y, CurrentElevation, 1);
							
								// and the lowest such rise elevation
							
								FindMinElevationRise(x, y, CurrentElevation);

								// spread the rise evenly over the flat distance
								
								double Delta = (MinElevationRise - CurrentElevation) /
									(MaxPixelDistanceToRise + 1);
							
								// When no upstream pixel rises above the flat, MinElevationRise was
								// never set, so a fixed small step is used instead of the division
								// above.
								if (!MinElevationRiseInitialized)
								Delta = .0001;
								// Rejects Deltas that are zero, negative or too small to step through
								// the flat with a double.
								if (Delta < 0.0000000000001)
									throw new Exception
										("Sorry, a delta of " + Delta + "is too small");
								SlopeFlatPixels(x, y, CurrentElevation, CurrentElevation + Delta, Delta);
								}

							// Continues upstream after the flat is sloped, so flats further from the
							// sink are handled in turn.
							Pixels.push(new int [] {x, y});
							}
						}
					}
			}
		}

	private STRaster SlopeFlatAreas (STRaster InputElevationRaster, STRaster TheDirections)
		throws Exception
		{
		STRaster OutputRaster = null;

		InputElevationRaster = GetMatchingInputRaster(InputElevationRaster, ELEVATION_DATA_TYPES, true);
		TheDirections = GetMatchingInputRaster(TheDirections, DIRECTION_DATA_TYPES, true);

		StartProgress("Sloping flat areas", "");

		// reset all output values
		NumFlatPixelsSloped = 0;
		NumFlatPixelsFoundDistance = 0;
		NumFlatPixelsFoundRiseElevation = 0;
		try
			{
			// figure out the range

			WidthInPixels = InputElevationRaster.GetWidthInPixels();
			HeightInPixels = InputElevationRaster.GetHeightInPixels();

			// make a new raster

			OutputRaster = (STRaster) InputElevationRaster.clone();

			// get the pixel matrices

			ElevationPixels = OutputRaster.GetMatrixOfDoubles();
			DirectionPixels = TheDirections.GetMatrixOfBytes();
			MaskPixels = TheDirections.GetMaskMatrix();

			if (DirectionPixels == null)
				throw(new Exception("Sorry, the direction raster must be 8-bit"));

			switch (OutputRaster.GetDataType())
				{
				case FLOAT64 :
					for (int y = 0; y < HeightInPixels; y++)
						{
						UpdateProgress("", 0, HeightInPixels * 2, y);
						for (int x = 0; x < WidthInPixels; x++)

							// if it is inside the mask,checking the mask
							if (MaskPixels == null || MaskPixels[y][x] != 0)
								{
								// start at the sink pixels (direction 9)
								if (DirectionPixels[y][x] == STFlowDirection.DIRECTION_SINK)
									SlopeFlatAreas(x, y);
								}
						}
					break;

				default :
					throw(new Exception("Sorry, unsupported data type"));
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
		return OutputRaster;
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
		return (2); // elevations, directions
		}

	//begin not-qt
	public Class[] GetInputClasses (int Index)
		throws Exception
		{
		Class[] Result =
			{
			STLayerRaster.class, };

		return (Result);
		}
	//end not-qt

	public int GetNumOutputs ()
		{
		return (1);
		}

	//begin not-qt
	public Class[] GetOutputClasses (int Index)
		throws Exception
		{
		Class[] Result = null;

	
		Result = new Class[]{
			STLayerRaster.class
			};

		return (Result);
		}
	//end not-qt

	//begin not-qt
	public String GetDefaultOutputName (int Index)
		throws Exception
		{
	return("Flowing elevations");
		}
	//end not-qt

	public void ProcessStart ()
		{
		}

	//begin not-qt
	public void Process ()
		throws Exception
		{
		STLayerRaster ElevationLayer;
		STRaster TheElevations;
		STLayerRaster DirectionLayer;
		STRaster TheDirections;

		// get the elevation and flow direction layers
		ElevationLayer = (STLayerRaster) GetInput(0);
		TheElevations = ElevationLayer.GetRaster();
		DirectionLayer = (STLayerRaster) GetInput(1);
		TheDirections = DirectionLayer.GetRaster();


        //fill the sinks
        
        STRaster OutputRaster = FillSinks(TheElevations, TheDirections);
        
               // A developer's debug save of the filled sinks to a fixed C:/Temp path, left off
		// STFileManager.SaveToFile("C:/Temp/FilledSinks.tif", OutputRaster);
		
	    // slope the flat areas
        OutputRaster = SlopeFlatAreas(OutputRaster, TheDirections);
		
		// and return it via the output links

		STLayerRaster TheOutputLayer = (STLayerRaster) GetOutput(0);

		TheOutputLayer.SetRaster(OutputRaster);
		}
	//end not-qt

	//begin not-qt
	public void ProcessEnd ()
		throws Exception
		{
		if (GetShowDialogs())
			{
			STSettingsDialog TheDialog = new STSettingsDialog(null, false, this, null, false);
			STContent TheInput0 = GetInput(0);

			TheDialog.setTitle("Results for " + TheInput0.GetName());
			TheDialog.AddTabPanel("Stats", new ResultsPanel(), true);
			TheDialog.UpdateBounds();
			TheDialog.setVisible(true);
			}
		}
	//end not-qt

	//begin not-qt
	@Override
	public String GetMenuItemText ()
		{
		return ("8. Make all elevation pixels flow to pour points...");
		}
	//end not-qt

	public STTransform.TYPE GetTransformType ()
		{
		return (STTransform.TYPE.WATER);
		}
	}
;
