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

/**
 * STFindAllWaterFeatures is a global routine that will find a flow direction
 * raster, pour points, watersheds, new flow directions, accumulation and a
 * stream network.
 */
@STScriptingClass
public class STFindAllWaterFeatures extends STTransformRaster {
	private int					MinAccumulation = 100;

	/**
     * MySettingsPanel is responsible for managing the settings panel of the
     * resulting settings dialog.
	 */
	private class MySettingsPanel extends STControlPanel {
		private STInputControl 	DEMControl = null;
		private STOutputControl FlowDirectionControl = null;
		private STOutputControl PourPointControl = null;
		private STOutputControl WatershedControl = null;
		private STOutputControl AccumulationControl = null;
		private STOutputControl NewDirectionControl = null;
		private STOutputControl StreamNetworkControl = null;
		private STTextFieldControl MinAccumulationControl = null;

		/**
		 * Output control indices 0 to 5 must match the SetOutput slots and the casts in Process.
		 */
		public void SetSettingsToUI() throws Exception {
			DEMControl = AddInputControl("DEM:", 0);
			MinAccumulationControl = AddTextFieldControl("Minimum Accumulation:", MinAccumulation);
			FlowDirectionControl = AddOutputControl("Flow Direction Output:", 0);
			PourPointControl = AddOutputControl("Pour Point Output:", 1);
			WatershedControl = AddOutputControl("Watershed Output:", 2);
			NewDirectionControl = AddOutputControl("New Direction Output:", 3);
			AccumulationControl = AddOutputControl("Accumulation Output:", 4);
			StreamNetworkControl = AddOutputControl("Stream Network Output:", 5);
			
            UpdateBounds();
		}

		public void GetSettingsFromUI() throws Exception {
			SetInput(0, DEMControl);
			MinAccumulation = MinAccumulationControl.GetInt();
			SetOutput(0, FlowDirectionControl);
			SetOutput(1, PourPointControl);
			SetOutput(2, WatershedControl);
			SetOutput(3, NewDirectionControl);
			SetOutput(4, AccumulationControl);
			SetOutput(5, StreamNetworkControl);
		}
	}
	
	public STBase.PHASE GetPhase() {
		return STBase.PHASE.BETA;
	}

	/**
     * Called by STSettingsDialog to load us up with settings panels.
     */
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);

        // add our settings panel
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}

	public int GetNumInputs() {
		return 1;
	}

	public Class[] GetInputClasses(int Index) throws Exception {
		Class[]			Result = {STLayerRaster.class};
		
		return Result;
	}

	public int GetNumOutputs() {
		return 6;
	}

	/**
	 * We have six outputs. Output 0 is the flow direction raster; output 1 is
	 * the pour point points; output 2 is the watershed raster; output 3 is the
	 * new flow direction raster; output 4 is the accumulation; and output 5
	 * is the stream network.
	 */
	public Class[] GetOutputClasses(int Index) throws Exception {
		Class[]			Result = null;
		
		Result = new Class[]{STLayerRaster.class};
		if (Index == 1)
			Result = new Class[]{STLayerPoint.class};
		if (Index == 5)
			Result = new Class[]{STLayerRegions.class};
		  
		return Result;
	}

	private String[]		DefaultOutputNames = {
			"Directions", 
			"Pour Points", 
			"Watershed", 
			"New Directions", 
			"Accumulation",
			"Stream Network"};
	
	public String GetDefaultOutputName(int Index) throws Exception {
		// Only indices 0 to 5 are valid. Any other index throws ArrayIndexOutOfBoundsException.
		return DefaultOutputNames[Index];
	}

	public void ProcessStart() {
	}

	/**
	 * Runs the steps as a chain: each step reads layers the one before it wrote. The order is
	 * directions, pour points, watersheds, new directions, accumulation, then streams, and it
	 * cannot be rearranged.
	 */
	public void Process() throws Exception {
		// get our input and output
		STLayerRaster		DEMLayer = (STLayerRaster)GetInput(0);
		STRaster			TheDEM = DEMLayer.GetRaster();
		STLayerRaster		DirectionLayer = (STLayerRaster)GetOutput(0);
		STLayerPoint		PourPointLayer = (STLayerPoint)GetOutput(1);
		STLayerRaster		WatershedLayer = (STLayerRaster)GetOutput(2);
		STLayerRaster		NewDirectionLayer = (STLayerRaster)GetOutput(3);
		STLayerRaster		AccumulationLayer = (STLayerRaster)GetOutput(4);
		STLayerRegions		StreamNetworkLayer = (STLayerRegions)GetOutput(5);
		
		// get the flow direction
		STRaster		TheDirectionRaster = STFlowDirection.GetDirections(TheDEM);
		DirectionLayer.SetRaster(TheDirectionRaster);
		
		// replace any attached contents with a direction painter
		DirectionLayer.RemoveAllContent();
		DirectionLayer.InsertContentAtStart(
				new STPainterRasterDirection(), 
				true);
		
		//////////////////
		// FIND POURPOINTS
		//////////////////
		STPourPoint			ThePourPointProcess = new STPourPoint();
		// Pour points are found from the DEM layer, not from the direction raster set just above.
		ThePourPointProcess.SetInput(0, DEMLayer);
		ThePourPointProcess.SetOutput(0, PourPointLayer);
		ThePourPointProcess.Process();
		
		// were we able to find any pour points?
		if  (PourPointLayer.GetNumFeatures() == 0) {
		}
		
		///////////////////
		// FIND WATERSHEDS
		///////////////////
		STWatershedRaster		TheWatershedProcess = new STWatershedRaster();
		TheWatershedProcess.SetInput(0, PourPointLayer);
		// Watersheds need both the pour points and the flow directions computed earlier in this
		// run.
		TheWatershedProcess.SetInput(1, DirectionLayer);
		TheWatershedProcess.SetOutput(0, WatershedLayer);
		TheWatershedProcess.Process();
		
		// add to the watersheds, giving the new flow directions
		STAddToWatershed			TheAddToWatershedProcess = new STAddToWatershed();
		// The watershed, direction and DEM layers are given in input slots 0, 1 and 2, and the
		// result is written to the new direction layer.
		TheAddToWatershedProcess.SetInput(0, WatershedLayer);
		TheAddToWatershedProcess.SetInput(1, DirectionLayer);
		TheAddToWatershedProcess.SetInput(2, DEMLayer);
		TheAddToWatershedProcess.SetOutput(0, NewDirectionLayer);
		TheAddToWatershedProcess.Process();
		
		// find the accumulation
		STAccumulate			TheAccumulateProcess = new STAccumulate();
		// Accumulation uses the new directions from the watershed step, not the first direction
		// raster.
		TheAccumulateProcess.SetInput(0, NewDirectionLayer);
		TheAccumulateProcess.SetOutput(0, AccumulationLayer);
		TheAccumulateProcess.Process();
		
		// and the stream network
		STFindStreamNetwork		TheStreamProcess = new STFindStreamNetwork();
		TheStreamProcess.SetInput(0, AccumulationLayer);
		TheStreamProcess.SetInput(1, NewDirectionLayer);
		// MinAccumulation comes straight from the settings field, and no range check is made here.
		TheStreamProcess.SetMinAccumulation(MinAccumulation);
		TheStreamProcess.SetOutput(0, StreamNetworkLayer);
		TheStreamProcess.Process();
	}

	public void ProcessEnd() throws Exception {
		if (GetShowDialogs()) {
		}
	}

	/**
     * This routine is called to get the text for the menu item.
     *
     * @return the menu item to display
     */
	public String GetMenuItemText() {
		return "0. Find All Water Features...";
	}

	/**
     * This routine is called to add us to the appropriate part in the scene 
     * shape menu.
     * 
     * @return the menu that will be added a menu item
     */
	public STTransform.TYPE GetTransformType() {
		return STTransform.TYPE.WATER;
	}
}
