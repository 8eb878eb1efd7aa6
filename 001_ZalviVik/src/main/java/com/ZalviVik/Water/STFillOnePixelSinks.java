/*
 * Fills one-pixel depressions in an elevation raster: a pixel whose eight neighbours are all valid
 * and all higher is raised to the lowest neighbour's elevation. Process runs FillSink once on the
 * input layer's raster. It then reruns FillSink on each pass's output while the previous pass
 * filled something, for up to MaxIterations extra passes. FillSink reads neighbours from the
 * source matrix and writes results into the matrix of a cloned raster. NumSinks is shared state:
 * ProcessStart and Process reset it, FillSink adds to it, and the results panel shown by
 * ProcessEnd reports the total across all passes.
 */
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
 * STFillOnePixelSinks searches an elevation raster for one-pixel sinks and
 * fills them.
 */
@STScriptingClass
public class STFillOnePixelSinks extends STTransformRaster {
	
    private static STRaster.DATA_TYPE[] DEM_DataTypes = {
        STRaster.DATA_TYPE.UINT8,  
        STRaster.DATA_TYPE.UINT16,  
        STRaster.DATA_TYPE.FLOAT64};
    
    /**
     * Number of extra passes after the first one; zero or a negative value gives exactly one pass.
     * GetSettingsFromUI sets it from the settings text field.
     */
    private int MaxIterations = 1;
    /**
     * Running count of filled pixels over every pass of one Process call. Process compares it with
     * its value before a pass to decide whether another pass is worthwhile.
     */
    private int NumSinks = 0;
	
	/**
     * MySettingsPanel is responsible for managing the settings panel of the
     * resulting settings dialog.
	 */
	private class MySettingsPanel extends STControlPanel {
		private STInputControl 			DEMControl = null;
		private STOutputControl 		OutputControl = null;
		private STTextFieldControl 		MaxIterationsControl = null;
		
		/**
		 * Adds the controls in this order: input slot 0, the iteration count prefilled with the
		 * current MaxIterations, then output slot 0. UpdateBounds lays them out once all are
		 * added.
		 */
		public void SetSettingsToUI() throws Exception {
			DEMControl = AddInputControl("Elevation Raster:", 0);
			MaxIterationsControl = AddTextFieldControl("Maximum Interations:", MaxIterations);
			OutputControl = AddOutputControl("Output:", 0);
			
            UpdateBounds();
		}

		/**
		 * Copies the dialog choices back into the transform; MaxIterations takes whatever integer
		 * the text field holds.
		 */
		public void GetSettingsFromUI() throws Exception {
			SetInput(0, DEMControl);
			MaxIterations = MaxIterationsControl.GetInt();
			SetOutput(0, OutputControl);
		}
	}

    /**
     * Our private class to manage the results.
     */
    private class ResultsPanel extends STProcessPanel {
        public void SetSettingsToUI() throws Exception {
            // Reads NumSinks at the moment the panel is built, so it shows the total from the last
            // Process run.
            AddValueControl("Number of sinks filled:", NumSinks);
            
            
            UpdateBounds();
        }   
    }
	
    /**
     * A simple structure to return surround results.
     */
    private class SurroundingResults {
        boolean                 HaveMin;
        double					Min;
    }
    
    /**
     * Returns the lowest elevation among the up to eight neighbours of (x, y) that lie inside the
     * raster and are not masked out (mask value 0). HaveMin is false only when no neighbour
     * qualifies, for example in a one-pixel raster or when all neighbours are masked; Min is then
     * 0 and carries no meaning.
     */
    private SurroundingResults FindMinSurroundingValue(
            byte[][]                TheMask,
            double[][]				Elevations,
            int						x,
            int						y) {
        boolean                 HaveMin = false;
        double					Min = 0;
        
        // Rows are indexed by y and columns by x, so the width comes from row 0; the matrix needs
        // at least one row.
        int						WidthPixels = Elevations[0].length;
        int						HeightPixels = Elevations.length;
        
        // top row? bottom row?
        if (y > 0) {
        	// top row first
            if (x > 0) { if (((TheMask == null) || (TheMask[y - 1][x - 1] != 0)) && (!HaveMin || (Elevations[y - 1][x - 1] < Min))) {HaveMin = true; Min = Elevations[y - 1][x - 1];}}
            // The pixel directly above needs only the row check made above; the two diagonals also
            // need the column checks.
            if (((TheMask == null) || (TheMask[y - 1][x] != 0)) && (!HaveMin || (Elevations[y - 1][x] < Min))) {HaveMin = true; Min = Elevations[y - 1][x];}
            if ((x + 1) < WidthPixels) { if (((TheMask == null) || (TheMask[y - 1][x + 1] != 0)) && (!HaveMin || (Elevations[y - 1][x + 1] < Min))) {HaveMin = true; Min = Elevations[y - 1][x + 1];}}
        }
        
        // same row
        if (x > 0) { if (((TheMask == null) || (TheMask[y][x - 1] != 0)) && (!HaveMin || (Elevations[y][x - 1] < Min))) {HaveMin = true; Min = Elevations[y][x - 1];}}
        if ((x + 1) < WidthPixels) { if (((TheMask == null) || (TheMask[y][x + 1] != 0)) && (!HaveMin || (Elevations[y][x + 1] < Min))) {HaveMin = true; Min = Elevations[y][x + 1];}}
        
        if ((y + 1) < HeightPixels) {
        	// bottom row
            if (x > 0) { if (((TheMask == null) || (TheMask[y + 1][x - 1] != 0)) && (!HaveMin || (Elevations[y + 1][x - 1] < Min))) {HaveMin = true; Min = Elevations[y + 1][x - 1];}}
            if (((TheMask == null) || (TheMask[y + 1][x] != 0)) && (!HaveMin || (Elevations[y + 1][x] < Min))) {HaveMin = true; Min = Elevations[y + 1][x];}
            if ((x + 1) < WidthPixels) { if (((TheMask == null) || (TheMask[y + 1][x + 1] != 0)) && (!HaveMin || (Elevations[y + 1][x + 1] < Min))) {HaveMin = true; Min = Elevations[y + 1][x + 1];}}
        }
        
        SurroundingResults		Result = new SurroundingResults();
        Result.HaveMin = HaveMin;
        Result.Min = Min;
        
        return Result;
    }
            
    private class SurroundingResults2 {
        int                     		NumSurrounding;
        boolean                 		HaveLowestValue;
        double							LowestValue;
        boolean                 		HaveSecondLowestValue;
        double							SecondLowestValue;
    }
    
    // {top left, top, top right, right, bottom right, bottom, bottom left, left}
    private int[]					XDirections = {-1,  0,  1,  1,  1,  0, -1, -1};
    /**
     * Paired with XDirections: index i gives the column and row offset of the i-th neighbour,
     * clockwise from top left. Both arrays must keep the same length and order.
     */
    private int[]					YDirections = {-1, -1, -1,  0,  1,  1,  1,  0};
    
    /**
     * Scans the eight neighbours, counts those inside the raster and mask, and tracks the two
     * smallest of their elevations. For neighbour values 15, 12, 14 in that order: after 15 the
     * lowest is 15; after 12 the lowest is 12 and the second is 15; after 14 the second becomes
     * 14. Equal values can fill both slots, so a lowest of 12 with a second of 12 is possible.
     */
    private SurroundingResults2 FindMinsSurroundingValue(
            byte[][]						TheMask,
            double[][]						Elevations,
            int								CenterX,
            int								CenterY) {
        boolean                 		HaveLowestValue = false;
        double							LowestValue = 0;
        boolean                 		HaveSecondLowestValue = false;
        double							SecondLowestValue = 0;
        // Counts only neighbours that qualify; FillSink treats a count of 8 as an interior, fully
        // unmasked pixel.
        int								NumSurrounding = 0;
        
        int								WidthPixels = Elevations[0].length;
        int								HeightPixels = Elevations.length;
        
        // check all surrounding directions
        for (int DirectionIndex = 0; DirectionIndex < XDirections.length; DirectionIndex++) {
        	// Neighbour coordinate for this direction; it may fall outside the raster and is
        	// checked next.
        	int					x = CenterX + XDirections[DirectionIndex];
        	int					y = CenterY + YDirections[DirectionIndex];
        	
        	// part of the raster?
        	if ((y >= 0) && (y < HeightPixels) && (x >= 0) && (x < WidthPixels)) {
        		// part of the mask?
        		if ((TheMask == null) || (TheMask[y][x] != 0)) {
                	// that's one more than before
                    NumSurrounding++;
                    
                    double					SurroundingElevation = Elevations[y][x];
                    // first time through?
                    if (!HaveLowestValue) {
                    	// this is now our lowest
                        HaveLowestValue = true;
                        LowestValue = SurroundingElevation;
                    }
                    else {   
                        // second time through?
                        if (!HaveSecondLowestValue) {
                        	// the larger one becomes the second lowest
                            if (SurroundingElevation > LowestValue)
                                SecondLowestValue = SurroundingElevation;
                            else { // shuffle them down
                                SecondLowestValue = LowestValue;
                                LowestValue = SurroundingElevation;
                            }
                            // From here on, a new value replaces one of the two only when it is
                            // strictly below the current second lowest.
                            HaveSecondLowestValue = true;
                        }
                        else { // subsequent 
                            if (SurroundingElevation < SecondLowestValue) {
                                if (SurroundingElevation < LowestValue) { // shuffle them down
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
        
        SurroundingResults2		Result = new SurroundingResults2();
        Result.NumSurrounding = NumSurrounding;
        Result.HaveLowestValue = HaveLowestValue;
        Result.LowestValue = LowestValue;
        Result.HaveSecondLowestValue = HaveSecondLowestValue;
        Result.SecondLowestValue = SecondLowestValue;
        
        return Result;
    }
    
	/**
	 * Runs one fill pass. The input is matched to FLOAT64, and a clone of it receives the results
	 * and is returned. On any failure the clone is dropped and the exception is rethrown, and the
	 * finally block closes the progress display in either case.
	 */
	private STRaster FillSink(STRaster TheDEM1) throws Exception {
        // make sure we have a double
        TheDEM1 = GetMatchingInputRaster(
        		TheDEM1, 
        		STRaster.DATA_TYPE.FLOAT64, 
        		true);
        
        // and a copy of it for the output
        STRaster			TheDEM2 = (STRaster)TheDEM1.clone();
        
        // Must be paired with the EndProgress call in the finally block.
        StartProgress("Filling sinks in the elevation raster", "");
        try {
            int					WidthPixels = TheDEM1.GetWidthInPixels();
            int					HeightPixels = TheDEM1.GetHeightInPixels();
            // A null mask means every pixel is valid. Otherwise pixels with mask value 0 are
            // skipped and keep whatever the clone holds.
            byte[][]			TheMask = TheDEM1.GetMaskMatrix();
        	
            // Only FLOAT64 is handled; any other type reaching this point ends in the exception
            // below.
            switch (TheDEM1.GetDataType()) {
               case FLOAT64: {
                   double[][]					Source = TheDEM1.GetMatrixOfDoubles();
                   double[][]					Destin = TheDEM2.GetMatrixOfDoubles();
                     
                   for (int y = 0; y < HeightPixels; y++) {
                       UpdateProgress("", 0, HeightPixels, y);
                       for (int x = 0; x < WidthPixels; x++) {
                           if ((x == 521) && (y == 368)) {
                               int i = 12;
                           }
                           
                           // Masked-out pixels are neither tested nor written.
                           if ((TheMask == null) || (TheMask[y][x] != 0)) {
                               // fill this pixel if it is surrounded by higher values
                               SurroundingResults2 		Result = FindMinsSurroundingValue(
                                       TheMask, 
                                       Source,
                                       x,
                                       y);
                               int						NumSurrounding = Result.NumSurrounding;
                               boolean					HaveLowestValue = Result.HaveLowestValue;
                               double					LowestValue = Result.LowestValue;
                               boolean					HaveSecondLowestValue = Result.HaveSecondLowestValue;
                               double					SecondLowestValue = Result.SecondLowestValue;
                                  
                               // Taken from Source, so the test uses the value read from the
                               // pass's input matrix.
                               double				Elevation = Source[y][x];
                               
                              // Only interior, fully unmasked pixels whose eight neighbours are
                              // all strictly higher count as sinks. Edge pixels have at most five
                              // neighbours and never qualify. Example: a centre of 10 with lowest
                              // neighbour 12 and second lowest 13. The second lowest is not below
                              // 10, so the pixel becomes 12 and NumSinks rises by one. A neighbour
                              // equal to the centre prevents filling.
                              if ((NumSurrounding == 8) && (LowestValue > Elevation)) {
                                    // fill with the average of the two lowest values if we have them
                                    if (HaveSecondLowestValue && (SecondLowestValue < Elevation))
                                        Elevation = (SecondLowestValue + LowestValue) / 2;
                                    else if (HaveLowestValue)
                                        Elevation = LowestValue; // otherwise with the lowest value
                                    
                                    // that's one more sink found
                                    NumSinks++;
                              }
                               
                              // write the result
                              Destin[y][x] = Elevation;
                           }
                       }
                   }
                  break;
               }
               default:
                  throw new Exception("Sorry, unsupported data type");
            }
        }
        catch (Exception e) {
        	TheDEM2 = null;
        	
        	throw e;
        } finally {
        	EndProgress();
        }
        	
        return TheDEM2;
	}

	public STBase.PHASE GetPhase() {
		return STBase.PHASE.BETA;
	}

    /**
     * Called by STSettingsDialog to load us up with settings panels.
     */
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        // The base class panels are added before this transform's Settings tab.
        super.AddSettingsPanels(TheDialog);

        // now add the settings panel
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}

	public int GetNumInputs() {
		int			Result = 1;
		
		return Result;
	}
	   
	/**
	 * The index is not checked; every slot reports a raster layer.
	 */
	public Class[] GetInputClasses(int Index) throws Exception {
		Class[]			Result = {STLayerRaster.class};
		
		return Result;
	}

	public int GetNumOutputs() {
		return 1;
	}

	public Class[] GetOutputClasses(int Index) throws Exception {
		Class[]			Result = null;
		
		Result = new Class[]{STLayerRaster.class};
		  
		return Result;
	}

	public String GetDefaultOutputName(int Index) throws Exception {
		String 			Result = "Filled Sinks";
		
		return Result;
	}

	/**
	 * Resets the counter before a run; Process resets it again.
	 */
	public void ProcessStart() {
		NumSinks = 0;
	}

	/**
	 * Takes the raster from input layer 0, fills it, and sets the final raster on output layer 0.
	 * Example with MaxIterations 2: pass one fills 5 (total 5 > 0), pass two fills 2 (total 7 >
	 * 5), and pass three runs with Count 1. After that, Count reaches 2 and the loop stops
	 * whatever pass three found.
	 */
	public void Process() throws Exception {
		// get our one input and output
		STLayerRaster		TheSourceLayer = (STLayerRaster)GetInput(0);
		STRaster			TheInput = TheSourceLayer.GetRaster();
		STLayerRaster		TheOutputLayer = (STLayerRaster)GetOutput(0);
		
		// clear the result for good measure
		NumSinks = 0;
		int				LastSinks = 0;
		
		// fill it once
		STRaster		TheOutput = FillSink(TheInput);
		
        // keep filling while more pixels get filled, up to the maximum iterations
        for (int Count = 0; (NumSinks > LastSinks) && (Count < MaxIterations); Count++) {
        	// Saves the total before the next pass so the loop test can see whether that pass
        	// added any sinks. A pass that fills nothing ends the loop.
        	LastSinks = NumSinks;
        	
        	// try filling the output from the last run
        	TheOutput = FillSink(TheOutput);
        }
	   
	   	// and set it	   
	   	if (TheOutput != null)
	   		TheOutputLayer.SetRaster(TheOutput);
	}

	/**
	 * When dialogs are enabled, shows a Stats tab with the sink total, titled with input 0's name.
	 * It reads NumSinks, so Process must have run first for the value to be current.
	 */
	public void ProcessEnd() throws Exception {
		if (GetShowDialogs()) {
       	   	STSettingsDialog 		TheDialog = new STSettingsDialog(null, false, this, null, false);
       	   	
       	   	// add the input name to the title
       	   	STContent			TheInput0 = GetInput(0);
       	   	TheDialog.setTitle("Results for " + TheInput0.GetName());
       	   	
       	   	TheDialog.AddTabPanel("Stats", new ResultsPanel(), true);
       	   	
       	   	TheDialog.UpdateBounds();
       	   	TheDialog.setVisible(true);			
		}
	}

    /**
     * This routine is called to get the text for the menu item.
     *
     * @return the menu item to display
     */
	public String GetMenuItemText() {
		return "1. Fill One Pixel Sinks...";
	}
	
    /**
     * This routine is called to add us to the appropriate part in the scene 
     * shape menu.
     * 
     * @return the menu that will be added a menu item
     */
	public STTransform.TYPE GetTransformType() {
		// Places the transform in the water group of the transform menu.
		return STTransform.TYPE.WATER;
	}
}
