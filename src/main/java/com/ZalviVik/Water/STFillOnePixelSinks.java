package com.ZalviVik.Water;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

/**
 * This class represents a process that fills all the one pixel wide, one pixel deep sinks in 
 * an elevation grid.
*  <blockquote><pre>
 * 
 * INPUTS
 * Elevations:     A DEM - a one data item per pixel raster of data which represents elevations.
 *                 
 * 
 * OUTPUTS
 * Filled Sinks:   The input elevation data, with all sinks that are only one pixel deep 
 *                 filled in.
 * 
 * </pre></blockquote>
*/
@STScriptingClass
public class STFillOnePixelSinks extends STTransformRaster
	{
	// Allowed data types for the DEM
	private static STRaster.DATA_TYPE DEM_DataTypes[] = {
		STRaster.DATA_TYPE.UINT8, 
		STRaster.DATA_TYPE.UINT16, 
		STRaster.DATA_TYPE.FLOAT64};
	
	// Settings
	private int MaxIterations = 1;
	
	// Our results
	private int NumSinks = 0;
	
/*****************************************************************************************************************
 *                                                                                                    MySettingsPanel
 *                                                       All the controls that live in the settings
 *                                                                      dialog for this calculate.
 *****************************************************************************************************************/
	private class MySettingsPanel extends STControlPanel
		{
		private STInputControl DEMControl = null;
		private STOutputControl OutputControl = null;
		private STTextFieldControl MaxIterationsControl = null;
		
		public MySettingsPanel()
			{
			}

		@Override
		public void SetSettingsToUI() throws Exception
			{
			// The index 0 given to the input and output controls matches SetInput(0) and
			// SetOutput(0) in GetSettingsFromUI and GetInput(0) and GetOutput(0) in Process.
			DEMControl = AddInputControl("Elevation Raster:", 0);
			MaxIterationsControl = AddTextFieldControl("Maximum Interations:", MaxIterations);
			OutputControl = AddOutputControl("Output:" , 0);
			UpdateBounds();
			}

		@Override
		public void GetSettingsFromUI() throws Exception
			{
			SetInput(0, DEMControl);	
			// This value sets how many extra passes Process may run after the first.
			MaxIterations = MaxIterationsControl.GetInt();
			SetOutput(0, OutputControl);
			}
		}
	
/*****************************************************************************************************************
 *                                                                                                    ResultsPanel
 *                                                          All the controls that live in the result dialog
 *                                                                    for this operation.
 *****************************************************************************************************************/
	private class ResultsPanel extends STProcessPanel
		{	
		@Override
		public void SetSettingsToUI() throws Exception
			{	
			// Show the number of one pixel sinks
			AddValueControl("Number of sinks filled:", NumSinks);
			UpdateBounds();
			}
		}
	
/*****************************************************************************************************************
 *                                                                                        SurroundingResults
 *                                                                       This struct is used to return results.
*****************************************************************************************************************/
	private class SurroundingResults
		{
		boolean HaveMin;
		double Min;
		}

	private class SurroundingResults2
		{
		boolean HaveLowestValue;
		double LowestValue;
		
		boolean HaveSecondLowestValue;
		double SecondLowestValue;
		
		int NumSurrounding;
		}
		
/*****************************************************************************************************************
 *                                                                                                  m XDirections
 *                                                                          An aray of x direction indexes which
 *                                                                      allow us to iterate around a pixel. 
*****************************************************************************************************************/
	private int XDirections[] = {-1, 0, 1, 1, 1, 0, -1, -1};

/*****************************************************************************************************************
 *                                                                                                  m YDirections
 *                                                                          An aray of y direction indexes which
 *                                                                      allow us to iterate around a pixel. 
*****************************************************************************************************************/
	private int YDirections[] = {-1, -1, -1, 0, 1, 1, 1, 0};
	
/*****************************************************************************************************************
 *                                                             FindMinsSurroundingValue
 *                                                           This method finds the lowest and second lowest
 *                                                                   valid values around a pixel for a given DEM 
*****************************************************************************************************************/
private SurroundingResults2 FindMinsSurroundingValue (byte TheMask[][], double Elevations[][], int CenterX, int CenterY)
		{
		//Initialize our results to nothing
		boolean HaveLowestValue = false;
		// The zero starting values mean nothing until the matching Have flag is set; callers must
		// check the flag before using the value.
		double LowestValue = 0;
		boolean HaveSecondLowestValue = false;
		double SecondLowestValue = 0;
		int NumSurrounding = 0;
		
		//Get our image size
		int WidthPixels = Elevations[0].length;
		// Rows are the first index and columns the second, so Elevations[y][x] is the access order
		// used throughout; an empty outer array would fail on Elevations[0].
		int HeightPixels = Elevations.length;
		
		// Search our 8 different directions, looking for the minimum elevation
		for (int DirectionIndex = 0; DirectionIndex < XDirections.length; DirectionIndex++)
			{
			// Get the coordinate for this direction
			int x = CenterX + XDirections[DirectionIndex];
			int y = CenterY + YDirections[DirectionIndex];
			
			// If this is a good coordinate...
			if ((y >= 0 && y < HeightPixels) && (x >= 0 && x < WidthPixels))
				{
				// If we have no mask or we are in our mask...
				if (TheMask == null || TheMask[y][x] != 0)
					{
					// Increment our number of valid surrounding pixels
					NumSurrounding++;
					
					// Get the value at this x and y
					double SurroundingElevation = Elevations[y][x];
					
					// If this is our first hit...
					if (!HaveLowestValue)
						{
						// Then make this the lowest value
						HaveLowestValue = true;
						LowestValue = SurroundingElevation;
						}
					// Else this is our second or more hit
					else
						{
						// On the second valid neighbour the two values are simply ordered. For
						// example, first 9 then 7 gives Lowest 7 and Second 9, and an equal pair
						// such as 7 and 7 gives both as 7.
						if (!HaveSecondLowestValue)
							{
							// Set up to keep track of the two lowest values
							if (SurroundingElevation > LowestValue)
								SecondLowestValue = SurroundingElevation;
							else
								{
								// On a tie this keeps both entries equal, so SecondLowestValue is
								// never below LowestValue.
								SecondLowestValue = LowestValue;
								LowestValue = SurroundingElevation;
								}
							HaveSecondLowestValue = true;
							}
						else
							{
							// If this neighbor is a new min...
							if (SurroundingElevation < SecondLowestValue)
								{
								// Update our mins
								if (SurroundingElevation < LowestValue)
									{
									// The old lowest moves down to second place before being
									// replaced, so the pair stays ordered. For example, with
									// Lowest 7 and Second 9, a new 5 gives 5 and 7, a new 8 gives
									// 7 and 8, and a new 10 changes nothing.
									SecondLowestValue = LowestValue;
									LowestValue = SurroundingElevation;
									}
								else
									SecondLowestValue = SurroundingElevation;
								}
							}
						}
					}
				}
			}
	
		// The result is a new object on every call, so callers may keep it without it being
		// overwritten by the next pixel.
		SurroundingResults2 Result = new  SurroundingResults2();
		Result.NumSurrounding = NumSurrounding;
		Result.HaveLowestValue = HaveLowestValue;
		Result.LowestValue = LowestValue;
		Result.HaveSecondLowestValue = HaveSecondLowestValue;
		Result.SecondLowestValue = SecondLowestValue;
		return Result;
		}
private STRaster FillSink (STRaster TheDEM1) throws Exception
		{
		// Make sure our DEM is a good type, here we convert everything to floats
		TheDEM1 = GetMatchingInputRaster(TheDEM1, STRaster.DATA_TYPE.FLOAT64, true);
		
		// Make our output DEM by cloning the source DEM
		STRaster TheDEM2 = (STRaster)TheDEM1.clone();
		
		// Start the progress bar
		StartProgress("Filling sinks in the elevation raster", "");
				
		// The second raster starts as a full copy, so pixels that are masked or not sinks keep
		// their input values without being written again.
		try {
			// Get our image dimensions
			int WidthPixels = TheDEM1.GetWidthInPixels();
			int HeightPixels = TheDEM1.GetHeightInPixels();
			int x;
			int y;
			
			// Get the mask matrix from the DEM
			byte TheMask[][] = TheDEM1.GetMaskMatrix();
			
			// Determine the data type
			STRaster.DATA_TYPE TheDataType = TheDEM1.GetDataType();
			// Any type other than FLOAT64 after the conversion above reaches the default case and
			// aborts the pass through the catch below.
			switch (TheDataType)
			{
			// If we are dealing with floating point numbers...
			case FLOAT64:
				{
				// Get our source and destination DEMs
				double Source[][] = TheDEM1.GetMatrixOfDoubles();
				// Neighbours are always read from Source and results are written only to Destin.
				// This keeps the pass order-independent, because a pixel raised earlier in the
				// same scan cannot change the decision for a later neighbour.
				double Destin[][] = TheDEM2.GetMatrixOfDoubles();
				
				// Scan every pixel

				for (y = 0; y < HeightPixels; y++)
					{
					// Update our progress
					UpdateProgress("", 0, HeightPixels, y);
					
					// Scan row by row
					for (x = 0; x < WidthPixels; x++)
						{
						// If our pixel is a good one...
						if (TheMask == null || TheMask[y][x] != 0)
							{
							// Passing the mask makes masked neighbours drop out of the count, so a
							// pixel beside a hole in the data is never treated as a sink.
							SurroundingResults2 Result = FindMinsSurroundingValue (TheMask, Source, x, y);		
							
							int NumSurrounding = Result.NumSurrounding;
									
							boolean HaveLowestValue = Result.HaveLowestValue;
							double LowestValue = Result.LowestValue;
									
							boolean HaveSecondLowestValue = Result.HaveSecondLowestValue;
							double SecondLowestValue = Result.SecondLowestValue;
													
							// Get the current pixels elevation
							double Elevation  = Source[y][x];
												
							// If we have 8 good surrounding pixels and all of our neighbors are above us...
							if (NumSurrounding == 8 && LowestValue > Elevation)
								{
								// If we have a second lowest value below us...
								if (HaveSecondLowestValue && SecondLowestValue <  Elevation)
									{
									// Split the delta between the lowest and second lowest neighbor
									Elevation  = (SecondLowestValue + LowestValue)/2;
									}
								else
									if (HaveLowestValue)
										{
										// Else just bring us up to our minimum neighbor
										Elevation  = LowestValue;
										}
								
								// Increment our number of sinks
								NumSinks++;
								}
							
							// Store our change if any
							Destin[y][x] = Elevation;
							}
						}		
					}
				}
				// NumSinks is never reset inside this method, so it adds up across every pass run
				// by Process.
				break;
				
			default:
				throw new Exception ("Sorry, unsupported data type");
			}
			}
		catch (Exception e)
			{
			// Make sure we don't return a partially filled raster
			TheDEM2= null;
			// The exception is rethrown after the output reference is dropped, so Process never
			// receives a partial result. The finally block still closes the progress display.
			throw e;
			}
		finally
			{
			// End the progress
			EndProgress();
			}
		// The input raster is never modified; each call returns a fresh grid.
		return TheDEM2;
		}
	
/*****************************************************************************************************************
 *                                                                                                     GetPhase
 *                                                               This method returns the phase for this tool.
 * 
 *****************************************************************************************************************/
	public STBase.PHASE GetPhase()
		{
		return STBase.PHASE.RELEASED;
		}
	
/*****************************************************************************************************************
 *                                                                                          AddSettingsPanels
 *                                                        This method adds panels to the settings dialog for
 *                                                                         this calculate.
 * 
 * TheDialog   The dialog to add the panels to.
 * 
 *****************************************************************************************************************/
	public void AddSettingsPanels (STSettingsDialog TheDialog) throws Exception
		{
		// The base panels are added first, so this tab follows them in the dialog.
		super.AddSettingsPanels(TheDialog);
		
		// Add our control panel
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
		}
	
/*****************************************************************************************************************
 *                                                                                                GetNumInputs
 *                                                  Return the number of content inputs we support. For example
 *                        most of the pixel based tools return one, or two, but some can pass any number in.
 * 
 * Result    A  positive number that specifies the number of layer inputs we support.       
 * 
 *****************************************************************************************************************/
	public int GetNumInputs()
		{
		return 1;
		}

/*****************************************************************************************************************
 *                                                                                            GetInputClasses
 *                                                          We only support raster layers for our input.
 * 
 * Index   The index of the input we want these for.
 * 
 * Result  An array of classes that are legal for this input.
 * 
 *****************************************************************************************************************/
	public Class[] GetInputClasses(int Index)  throws Exception
		{
		Class Result[] = {STLayerRaster.class};
		return Result;
		}  

/*****************************************************************************************************************
 *                                                                                               GetNumOutputs
 *                                                            We only support an output that is a raster layer.
 * 
 * Result   The number of outputs.
 * 
 *****************************************************************************************************************/
	public int GetNumOutputs()
		{
		return 1;
		}
	
/*****************************************************************************************************************
 *                                                                                          GetOutputClasses
 *                                                                           The output will be a raster layer.
 * 
 * Index    This is the index of the output we want the classes for.
 * 
 * Result   An array of legal classes for this output.
 * 
 *****************************************************************************************************************/
	public Class[] GetOutputClasses(int Index)  throws Exception
		{
		Class Result[] = null;
		
		Result = new Class[]{STLayerRaster.class};
		
		return Result;
		}  
	
/*****************************************************************************************************************
 *                                                                                      GetDefaultOutputName 
 *                                                   This method returns the name that will be used to name the
 *                                                                        contents that we build as the result.
 * 
 * Index   The zero based index of the output we want the name for.
 * 
 * Result  The name for this output.
 * 
 *****************************************************************************************************************/
	public String GetDefaultOutputName(int Index)  throws Exception
		{
		return "Filled Sinks";
		}
	
/*****************************************************************************************************************
 *                                                                                            ProcessStart
 *                                                                  This method is called at the start of the
 *                                                                           infilling process.
 * 
 *****************************************************************************************************************/
	public void ProcessStart()
		{
		// Initialize the number of sinks to zero
		NumSinks = 0;
		}
	
/*****************************************************************************************************************
 *                                                                                                    Process
 *                                                                 This method runs the process that fills one
 *                                                                                            pixel pits.
* 
 *****************************************************************************************************************/
	public void Process () throws Exception
		{
		// Get our single raster input
		STLayerRaster TheSourceLayer = (STLayerRaster)GetInput(0);
		STRaster TheInput = TheSourceLayer.GetRaster();
		STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0);
		
		// Initialize our number of sinks
		NumSinks = 0;
		// LastSinks holds the running total from the previous pass, so the loop condition means
		// the most recent pass filled at least one more sink.
		int LastSinks = 0;
		
		// Run the fill on our first loop
		STRaster TheOutput = FillSink(TheInput);
		
		// So long as the last pass filled more sinks and so long as we have not reached our max count...
		int Count = 0;
		// The first pass always runs, and MaxIterations only limits the extra passes. With the
		// default of 1 there are at most 2 passes, and 0 or a negative value gives exactly one.
		// Extra passes can matter because raising a sink can turn a neighbour into a new one-pixel
		// sink.
		while (NumSinks > LastSinks &&  Count < MaxIterations)
			{
			// Save the number of sinks
			LastSinks = NumSinks;
			
			// Run the fill on the resulting DEM
			TheOutput = FillSink(TheOutput);
			
			// Increment our loop count
			Count++;
			}
		
		// If we have an output...
		if (TheOutput != null)
			{
			// Put the raster in our output layer
			TheOutputLayer.SetRaster(TheOutput);
			}
		}
	
/*****************************************************************************************************************
 *                                                                                             ProcessEnd
*                                                                  This method shows the results dialog at the
*                                                                               end of the calculation process.
*****************************************************************************************************************/ 
	public void ProcessEnd () throws Exception
		{
		if (GetShowDialogs() && GetResultsDialogEnabled())
			{
			// This only runs when dialogs are shown and results are enabled, so scripted or
			// chained runs with results disabled produce no window.
			STSettingsDialog TheDialog = new STSettingsDialog(null, false, this, null, false);
			
			// Set the dialog title using the name of the input data set
			STContent TheInput0 = GetInput(0);
			TheDialog.setTitle("Results for " + TheInput0.GetName());
			
			// Add the stats panel
			TheDialog.AddTabPanel("Stats", new ResultsPanel(), true);	
			
			// Update the bounds of the GUI
			TheDialog.UpdateBounds();
					
			// Show our GUI
			TheDialog.setVisible(true);
			}
		}
	
/*****************************************************************************************************************
 *                                                                                              GetMenuItemText
 *                                                     Return the text to show in a menu when you want the user
 *                                                                      to be able to access this calculation.
 * 
 * Result  The text to put in the menu.
 * 
 *****************************************************************************************************************/
	public String GetMenuItemText ()
		{
		return "1. Fill One Pixel Sinks...";
		}

/*****************************************************************************************************************
 *                                                                                           GetTransformType
 *                                                             This method returns the transform type that we
 *                                                        use to identify this transform in collections of them.
 * Result  The type for this transform.
 * 
 *****************************************************************************************************************/
	public STTransform.TYPE GetTransformType()
		{
		return STTransform.TYPE.WATER;
		}
	
	}
