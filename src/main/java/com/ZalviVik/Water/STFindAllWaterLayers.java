package com.ZalviVik.Water;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Painter.STPainterRasterDirection;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

@STScriptingClass
public class STFindAllWaterLayers extends STTransformRaster
	{	
	// Minimum accumulation for the stream network
	private int MinAccumulation = 100;
	
private class MySettingsPanel extends STControlPanel
		{
		private STInputControl DEMControl = null;
		private STOutputControl DirectionControl = null;
		private STOutputControl PourPointControl = null;
		private STOutputControl WatershedControl = null;
		private STOutputControl AccumulationControl = null;
		private STOutputControl FlowingDirectionControl = null;
		private STOutputControl StreamNetworkControl = null;
		private STTextFieldControl MinAccumulationControl = null;
		
		public MySettingsPanel()
			{
			super();
			}
		@Override
		public void SetSettingsToUI() throws Exception
			{
			// Set the input
			DEMControl = AddInputControl("DEM:", 0);
			
			// The minimum accumulation
			MinAccumulationControl = AddTextFieldControl("Minimum Accumulation:", MinAccumulation);
			
			// Set the output
			DirectionControl = AddOutputControl("Flowing Direction Output:" , 0);
			// Each control index here must match the SetOutput index in GetSettingsFromUI and the
			// GetOutput index and cast in Process. Index 1 must be a point layer and index 5 a
			// region layer.
			PourPointControl = AddOutputControl("Pour Point Output:" , 1);
			WatershedControl = AddOutputControl("Watershed Output:" , 2);
			FlowingDirectionControl = AddOutputControl("Flowing Direction Output:" , 3);
			AccumulationControl = AddOutputControl("Accumulation Output:" , 4);
			StreamNetworkControl = AddOutputControl("Stream Network Output:" , 5);
			
			// Update the bounds
			UpdateBounds();
			}

		@Override
		public void GetSettingsFromUI() throws Exception
			{
			// Get the input
			SetInput(0, DEMControl);
			
			// The minimum accumulation
			MinAccumulation = MinAccumulationControl.GetInt();
			
			// Get our output
			SetOutput(0, DirectionControl);
			SetOutput(1, PourPointControl);
			SetOutput(2, WatershedControl);
			SetOutput(3, FlowingDirectionControl);
			SetOutput(4, AccumulationControl);
			SetOutput(5, StreamNetworkControl);
			}
		}
 
/*****************************************************************************************************************
 *                                                                                       STFindAllWaterLayers
 *                                                                                  This is the constructor.
*****************************************************************************************************************/
	public STFindAllWaterLayers()
		{
		}
	
/*****************************************************************************************************************
 *                                                                                                     GetPhase
 *                                                               This method returns the phase for this tool.
 * 
 *****************************************************************************************************************/
	public STBase.PHASE GetPhase()
		{
		// BETA marks this tool's phase, unlike the RELEASED phase returned by the fill tool.
		return STBase.PHASE.BETA;
		}
	
/*****************************************************************************************************************
 * 																	   AddSettingsPanels
 * 
 * This method adds tabs to the settings dialog. Specifically we add our settings panel.
 * 
 * TheDialog  The dialog we add our tabs to.
 * 
 *****************************************************************************************************************/
	public void AddSettingsPanels (STSettingsDialog TheDialog) throws Exception
		{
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
 *                                                       Return an array of classes that specifies the class of 
 *                                                        each input the caller wants to put into the process.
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
 *                                                                This method returns the number of outputs a
 *                                                                process will create for the user to see the
 *                                                                                               results with.
 * 
 * Result  The number of outputs that we will create.
 * 
 *****************************************************************************************************************/
	public int GetNumOutputs()
		{
		return 6;
		}
	
/*****************************************************************************************************************
 *                                                                                          GetOutputClasses
 *                                                              This method returns an array of lists of classes 
 *                                                               (the contents that may appear in the viewer for 
 *                                                            each of these classes, for each possible output.
 * 
 * Index    Which output do we want result classes for. The numbers are zero based.
 * 
 * Result   An array of classes that are legal for this output.
 * 
 *****************************************************************************************************************/
	public Class[] GetOutputClasses(int Index)  throws Exception
		{
		Class Result[] = null;
		Result = new Class[] {STLayerRaster.class};
		// Outputs 1 and 5 are point and region layers, and all the others are rasters. These
		// indices must agree with the casts in Process and with DefaultOutputNames.
		if (Index == 1)
			Result = new Class[] {STLayerPoint.class};
		if (Index == 5)
			Result = new Class[] {STLayerRegions.class};
		return Result;
		}  
	
	/**
	 * The order here follows the output indices 0 to 5; an Index outside that range throws from
	 * the array access.
	 */
	private String DefaultOutputNames[] = {
		"Directions", 
		"Pour Points",
		"Watershed",
		"Flowing Directions",
		"Accumulation",
		"Stream Network"};
	public String GetDefaultOutputName(int Index)  throws Exception
		{
		return DefaultOutputNames[Index];
		}

/*****************************************************************************************************************
 *                                                                                            ProcessStart
 *                                                                 Called before the body of the Process is called.
  *****************************************************************************************************************/
	public void ProcessStart()
		{
		}

/*****************************************************************************************************************
 *                                                                                                    Process 
 ****************************************************************************************************************/
	public void Process () throws Exception
		{
		// Get the DEM
		STLayerRaster DEMLayer = (STLayerRaster)GetInput(0);
		STRaster TheDEM = DEMLayer.GetRaster();
		
		// Get our outputs
		STLayerRaster DirectionLayer = (STLayerRaster)GetOutput(0);
		STLayerPoint PourPointLayer = (STLayerPoint)GetOutput(1);
		STLayerRaster WatershedLayer = (STLayerRaster)GetOutput(2);
		STLayerRaster FlowingDirectionLayer = (STLayerRaster)GetOutput(3);
		STLayerRaster AccumulationLayer = (STLayerRaster)GetOutput(4);
		STLayerRegions StreamNetworkLayer = (STLayerRegions)GetOutput(5);
		
		// Find all the directions...
		STRaster TheDirectionRaster = STFlowDirection.GetDirections(TheDEM);
		
		// Place the directions in the direction layer
		DirectionLayer.SetRaster(TheDirectionRaster);
		
		// Remove all the content from the direction layer
		DirectionLayer.RemoveAllContent();
		
		// Insert a direction painter
		DirectionLayer.InsertContentAtStart(new STPainterRasterDirection(), true);
		
		// Create a pour point process
		STPourPoint ThePourPointProcess = new STPourPoint ();
		// Pour points come from the DEM layer itself, not from the directions.
		ThePourPointProcess.SetInput(0, DEMLayer);
		ThePourPointProcess.SetOutput(0, PourPointLayer);
		// Every child process has its results dialog disabled, so a full run shows no intermediate
		// result windows.
		ThePourPointProcess.SetResultsDialogEnabled(false);
		ThePourPointProcess.Process_Run();
		
		// If we found no pour points...
		if (PourPointLayer.GetNumFeatures() == 0)
			{
			}
		
		// Make a process to find watersheds
		STWatershedRaster TheWatershedProcess = new STWatershedRaster();
		// The steps must run in this order because each one reads layers filled by earlier steps:
		// pour points and directions feed the watershed, the watershed feeds the flowing
		// directions, and those feed accumulation and the stream network.
		TheWatershedProcess.SetInput(0, PourPointLayer);
		TheWatershedProcess.SetInput(1, DirectionLayer);
		TheWatershedProcess.SetOutput(0, WatershedLayer);
		TheWatershedProcess.SetResultsDialogEnabled(false);
		TheWatershedProcess.Process_Run();
		
		// Make a process that adds to the watershed using the directions and the DEM
		STAddToWatershed TheAddToWatershedProcess = new STAddToWatershed ();
		TheAddToWatershedProcess.SetInput(0, WatershedLayer);
		TheAddToWatershedProcess.SetInput(1, DirectionLayer);
		// This step reads the watershed, the directions and the original DEM, and writes the
		// flowing direction layer used by both later steps.
		TheAddToWatershedProcess.SetInput(2, DEMLayer);
		TheAddToWatershedProcess.SetOutput(0, FlowingDirectionLayer);
		TheAddToWatershedProcess.SetResultsDialogEnabled(false);
		TheAddToWatershedProcess.Process_Run();
		
		// Make a process to put accumulation down
		STAccumulate TheAccumulateProcess = new STAccumulate();
		TheAccumulateProcess.SetInput(0, FlowingDirectionLayer);
		TheAccumulateProcess.SetOutput(0, AccumulationLayer);
		TheAccumulateProcess.SetResultsDialogEnabled(false);
		TheAccumulateProcess.Process_Run();
		
		// Make a process to convert accumulation to stream network
		STFindStreamNetwork TheStreamProcess = new STFindStreamNetwork();
		TheStreamProcess.SetInput(0, AccumulationLayer);
		// The stream network reads accumulation together with the flowing directions. Cells below
		// MinAccumulation are passed as the threshold to the stream process.
		TheStreamProcess.SetInput(1, FlowingDirectionLayer);
		TheStreamProcess.SetMinAccumulation(MinAccumulation);
		TheStreamProcess.SetOutput(0, StreamNetworkLayer);
		TheStreamProcess.SetResultsDialogEnabled(false);
		TheStreamProcess.Process_Run();
		}

/*****************************************************************************************************************
 *                                                                                             ProcessEnd
 *                                                              Cleanup and do things like show the result of 
 *                                                                                             calculations.
*****************************************************************************************************************/
	public void ProcessEnd () throws Exception
		{
		// No results window is built here; the child processes also had their dialogs disabled.
		if (GetShowDialogs() && GetResultsDialogEnabled())
			{
			}
		}
	
/*****************************************************************************************************************
 *                                                                                              GetMenuItemText
 *                                                      This method returns the text to put in a menu when you
 *                                             want the user to be able to access this concrete class by menu.
 * 
 * Result  The text to put in the menu.
 * 
*****************************************************************************************************************/
	public String GetMenuItemText ()
		{
		return "0. Find All Water Features...";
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
