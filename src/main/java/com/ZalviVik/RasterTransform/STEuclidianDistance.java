/*
 * Computes, for a single-band raster, each pixel's straight-line distance in pixels to the nearest
 * pixel whose value equals DestinationValue, and writes the result into a new raster of the same
 * size. Process checks the layers and the band count, then FindDistance visits every pixel inside
 * the mask. Pixels already equal to the target get 0, and the rest go to FindClosest. FindClosest
 * grows a square ring outward from the pixel and calls CheckBox for each ring, carrying the best
 * distance so far, with -1 meaning none found yet.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STArrayUtil;

@STScriptingClass
public class STEuclidianDistance extends STTransformRaster
{
    /**
    *  The target pixel value
    */
		private double DestinationValue = 0.0;
		
    
    
    
    ///////////////////////
    //  Here's my settings class
    
    private class MySettingsPanel extends STControlPanel
    {
        /**
        *  TextField for the DestinationValue
        */   
				private STTextFieldControl DestinationValueControl = null;
		    
        /**
        *  The input box
        */   
        private STInputControl TheInputBox = null;		
        
        
        /**
        *  The output control
        */   
				private STOutputControl OutputControl = null;


			  /**
			   * The controls are created here in a fixed order, and GetSettingsFromUI reads those
			   * same objects back, so it must run only after this call.
			   */
			  @Override
				public void SetSettingsToUI() throws java.lang.Exception
				{
			  	TheInputBox = AddInputControl("Input:", 0);
					DestinationValueControl = AddTextFieldControl("Destination Value:", DestinationValue);
					
					OutputControl = AddOutputControl("Output:", 0);
	        
	        UpdateBounds();
				}


			  @Override
				public void GetSettingsFromUI() throws java.lang.Exception
				{
			  	SetInput(0, TheInputBox);
					// The value is parsed as a double and compared with == against pixel values,
					// so only exact matches count as destination pixels.
					DestinationValue = DestinationValueControl.GetDouble();
					
					SetOutput(0, OutputControl);
				}
    }
    
    
    
	////////////////////
	//	Distance search
	
    private double CheckBox(double [][] TheInputMatrix, double MinDistance, int CenterX, int CenterY, int BoxHalfWidth) throws java.lang.Exception
    {
    	// Only the perimeter of the square ring whose sides lie BoxHalfWidth pixels from the
    	// centre is checked, with the matrix indexed row first. The result is the smaller of
    	// MinDistance and any perimeter match, so -1 passes through unchanged while nothing has
    	// been found.
    	int MatrixWidth = TheInputMatrix[0].length;
    	int MatrixHeight = TheInputMatrix.length;

    	// Get the extent of the box, and limit it to the boundary of the image
    	int Left, Right, Top, Bottom;
    	Left = CenterX - BoxHalfWidth;
    	Right = CenterX + BoxHalfWidth;
    	Top = CenterY - BoxHalfWidth;
    	Bottom = CenterY + BoxHalfWidth;
    	
    	// Clipping only limits the loops along each side; a side that lies wholly outside the
    	// image is skipped by the x and y tests below. For example, centre x 5, half-width 2 and
    	// width 6 give Right 7, clipped to 5, and the right column at x 7 is not scanned.
    	if (Left < 0) Left = 0;
    	if (Right >= MatrixWidth) Right = MatrixWidth - 1;
    	if (Top < 0) Top = 0;
    	if (Bottom >= MatrixHeight) Bottom = MatrixHeight - 1;
    	
    	// See if there are any pixel in the column
    	
    	int x, y;
    	x = CenterX - BoxHalfWidth;
    	if (x >= 0)
    	{
    		for (y = Top; y <= Bottom; y++)
    		{
    			if (TheInputMatrix[y][x] == DestinationValue)
    			{
    				double DeltaX, DeltaY;
    				
    				// The column sits a full half-width away, so only the vertical offset varies;
    				// a match two left and one down gives sqrt(4 + 1), about 2.24.
    				DeltaX = - BoxHalfWidth;
    				DeltaY = y - CenterY;
    				
    				double Temp;
    				Temp = Math.sqrt((DeltaX * DeltaX) + (DeltaY * DeltaY));
    				// -1 marks not found, so the first match is taken outright and later ones only
    				// if nearer.
    				if (MinDistance == -1 || Temp < MinDistance) MinDistance = Temp;
    			}
    		}
    	}
    	x = CenterX + BoxHalfWidth;
    	if (x < MatrixWidth)
    	{
    		for (y = Top; y <= Bottom; y++)
    		{
    			if (TheInputMatrix[y][x] == DestinationValue)
    			{
    				double DeltaX, DeltaY;
    				
    				DeltaX = BoxHalfWidth;
    				DeltaY = y - CenterY;
    				
    				double Temp;
    				Temp = Math.sqrt((DeltaX * DeltaX) + (DeltaY * DeltaY));
    				if (MinDistance == -1 || Temp < MinDistance) MinDistance = Temp;
    			}
    		}
    	}

    	// See if there are any pixel in the row
    	y = CenterY - BoxHalfWidth;
    	if (y >= 0)
    	{
    		// Rows span the clipped Left..Right, so corner pixels already seen in the columns are
    		// checked again; keeping the minimum makes the repeat harmless.
    		for (x = Left; x <= Right; x++)
    		{
    			if (TheInputMatrix[y][x] == DestinationValue)
    			{
    				double DeltaX, DeltaY;
    				
    				DeltaX = x - CenterX;
    				DeltaY = -BoxHalfWidth;
    				
    				double Temp;
    				Temp = Math.sqrt((DeltaX * DeltaX) + (DeltaY * DeltaY));
    				if (MinDistance == -1 || Temp < MinDistance) MinDistance = Temp;
    			}
    		}
    	}
    	y = CenterY + BoxHalfWidth;
    	if (y < MatrixHeight)
    	{
    		for (x = Left; x <= Right; x++)
    		{
    			if (TheInputMatrix[y][x] == DestinationValue)
    			{
    				double DeltaX, DeltaY;
    				
    				DeltaX = x - CenterX;
    				DeltaY = BoxHalfWidth;
    				
    				double Temp;
    				Temp = Math.sqrt((DeltaX * DeltaX) + (DeltaY * DeltaY));
    				if (MinDistance == -1 || Temp < MinDistance) MinDistance = Temp;
    			}
    		}
    	}
    	
    	return MinDistance;
    }
    
    private double FindClosest(double [][] TheInputMatrix, int x, int y) throws java.lang.Exception
    {		
			double TheDistance = -1;
			
			// The longer image side minus one is the half-width needed for a ring to reach every
			// pixel from any start.
			int HalfBoxWidth = TheInputMatrix.length;
			if (TheInputMatrix[0].length > HalfBoxWidth) HalfBoxWidth = TheInputMatrix[0].length;
			HalfBoxWidth--;
			
			int TrialDistance = 0;
			// The loop stops after the first ring with a match, but the increment still runs, so
			// TrialDistance ends one past that ring.
			for (TrialDistance = 1; (TrialDistance <= HalfBoxWidth) && (TheDistance == -1); TrialDistance++)
			{
				TheDistance = CheckBox(TheInputMatrix, TheDistance, x, y, TrialDistance);
			}
			
			// A closer pixel may still lie in a larger box (its corners are farther than its sides), so keep searching a bit further
			if (TheDistance != -1)
			{
				// Example: a match on ring 3 leaves TrialDistance at 4, so SearchDistance is
				// (int)5.32 = 5 and only ring 4 is checked as well.
				int SearchDistance = (int)(TrialDistance * 1.33);
				if (HalfBoxWidth < SearchDistance) SearchDistance = HalfBoxWidth;
				
				for (; TrialDistance < SearchDistance; TrialDistance++)
				{
					TheDistance = CheckBox(TheInputMatrix, TheDistance, x, y, TrialDistance);
				}
			}
			
    	// This stays -1 when no pixel in the image holds DestinationValue.
    	return TheDistance;
    }    
    
    
    private STRaster FindDistance(STRaster TheInput) throws java.lang.Exception
    {
    	// The input is requested as FLOAT64 before its data is read as a matrix of doubles.
    	TheInput = GetMatchingInputRaster(TheInput, STRaster.DATA_TYPE.FLOAT64, true);
    	
    	STRaster TheOutput = new STRaster();
    	TheOutput.CopyPropertiesButNotData(TheInput);
    	TheOutput.Allocate();
    	
    	int x, y;
    	
    	int Width = TheInput.GetWidthInPixels();
    	int Height = TheInput.GetHeightInPixels();

    	double [][] TheInputMatrix = TheInput.GetMatrixOfDoubles();
    	double [][] TheOutputMatrix = TheOutput.GetMatrixOfDoubles();   	
    	byte [][] TheMask = TheInput.GetMaskMatrix();
    	
    	StartProgress("Applying the Matrix", "");
    	try
    	{
    		for (y = 0; y < Height; y++)
    		{
    			UpdateProgress("Checking line " + (y + 1) + " of " + Height, 0, Height, y);

    			for (x = 0; x < Width; x++)
    			{
    				
    				boolean InMask = true;
    				
    				// A null mask means every pixel is processed; a mask byte of 0 leaves that
    				// output pixel unwritten.
    				if (TheMask != null) if (TheMask[y][x] == 0) InMask = false;
    				
    				if (InMask)
    				{
    					double Value = TheInputMatrix[y][x];
    					if (Value == DestinationValue)
    					{
    						TheOutputMatrix[y][x] = 0.0;
    					}
    					else
    					{
    						// Each search rescans outward from this pixel, so the cost grows with
    						// the distance to the nearest target; where no target exists the
    						// output holds -1.
    						Value = FindClosest(TheInputMatrix, x, y);
    						TheOutputMatrix[y][x] = Value;
    					}
    				}
    			}
    		}
    	}
    	finally
    	{
    		// The progress display is ended even if a search throws.
    		EndProgress();
    	}
    	
    	// The output gets its own copy of the input mask rather than sharing the array.
    	if (TheMask != null) TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheMask));
    	
    	return TheOutput;
    }
    
    
    
    @Override
    public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.DEVELOPMENT;
    }

    
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws java.lang.Exception
    {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
    }
    
    
    
    @Override    
    public int GetNumInputs()
    {
        return 1;
    }

    
    @Override    
    public String GetMenuItemText()
    {
        return "Euclidian Distance...";
    }

    
    
     @Override    
    public int GetNumOutputs()
    {
        return 1;
    }

    
    @Override
    public void Process() throws java.lang.Exception
    {
        STLayerRaster TheInputLayer = (STLayerRaster)GetInput(0);
        STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0);
        
        // Nothing is computed unless both the input and the output layer are connected.
        if ((TheInputLayer == null) || (TheOutputLayer == null)) return;
        
        STRaster TheInputRaster = TheInputLayer.GetRaster();

        if ( TheInputRaster.GetNumBands() != 1) throw new java.lang.Exception("Sorry, this transform only supports 1-band rasters.");
        
        STRaster TheOutputRaster = FindDistance(TheInputRaster);
        TheOutputLayer.SetRaster(TheOutputRaster);
    }

    
    //////////////////////////
    /**
    *  The constructor
    */     
    public STEuclidianDistance() throws Exception
    {
        SetName("Euclidian Distance...");
    }

}
