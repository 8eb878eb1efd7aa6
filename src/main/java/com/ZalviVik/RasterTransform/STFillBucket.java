/*
 * Flood-fills, in place, the 4-connected region of pixels that exactly match the value at a seed
 * pixel, replacing them with new sample values and counting how many change. Fill picks a
 * single-band or multi-band path. Both pop a seed from a shared fixed-size stack, climb to the top
 * of the matching run in that column, then walk down it filling each pixel and pushing one seed
 * per run of matching neighbours on the left and right. The transform has no outputs: ProcessTile
 * fills the raster it is given using PixelX, PixelY and NewSampleValues, which come from the
 * settings panel or from SetPixel and SetNewColor. FillRaster runs the same fill from static code
 * through a new instance.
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
public class STFillBucket extends STTransformRaster
{
    /**
    *  The input point's x-coordinate
    */
    private int PixelX = 0;
    
    /**
    *  The input point's y-coordinate
    */
    private int PixelY = 0;
    
    
    /**
     * Replacement values, either one per band or a single value that Fill copies to every band; it
     * stays null until SetSettingsToUI, GetSettingsFromUI or SetNewColor sets it.
     */
    private double [] NewSampleValues = null;
    
    
    ///////////////////////
    //  Here's my settings class
    
    private class MySettingsPanel extends STControlPanel
    {
        /**
        *  Text field for the input point's x
        */ 
        
        private STTextFieldControl PixelXTextField = null;
        
        /**
        *  Text field for the input point's y
        */ 
        
        private STTextFieldControl PixelYTextField = null;
        
       /**
        *  Text field for the new values
        */ 
        
        private STTextFieldControl NewSampleValueTextField = null;
		    
        /**
        *  The input box
        */   
        private STInputControl TheInputBox = null;		


			  /**
			   * The controls are created here in order, and GetSettingsFromUI reads them, so that
			   * call must come after this one.
			   */
			  @Override
				public void SetSettingsToUI() throws java.lang.Exception
				{
			  	TheInputBox = AddInputControl("Input:", 0);
			  	
			  	
					PixelXTextField = AddTextFieldControl("PixelX:", PixelX);
					PixelYTextField = AddTextFieldControl("PixelY:", PixelY);
					
					// A single 0 is the default, so the text field has a value to show.
					if (NewSampleValues == null) NewSampleValues = new double[]{0};
					
					// Only the first value is shown, so three RGB values set by SetNewColor appear
					// here as just the red one.
					NewSampleValueTextField = AddTextFieldControl("NewSampleValue:", NewSampleValues[0]);
	        
	        
	        UpdateBounds();
				}


			  @Override
				public void GetSettingsFromUI() throws java.lang.Exception
				{
			  	SetInput(0, TheInputBox);
					PixelX = PixelXTextField.GetInt();
					PixelY = PixelYTextField.GetInt();
					
					// The array is replaced by a single value, which Fill copies to every band of
					// a multi-band raster.
					NewSampleValues = new double[1];
					NewSampleValues[0] = NewSampleValueTextField.GetDouble();
				}
    }
    
	
	
	//////  Stack implementation
	
	private int [] Xs = new int[10000];
	/**
	 * Xs and Ys are parallel arrays forming one stack shared by both fill methods. NumEntries is
	 * both the entry count and the next free slot, and the capacity is 10000 points.
	 */
	private int [] Ys = new int [10000];
    private int NumEntries;
	
	private void InitializeStack()
	{
	  	// Resetting the count is enough, because old entries are overwritten before they are read
	  	// again.
	  	NumEntries = 0;
	}
	
	
	// Entries beyond the stack's capacity are dropped
	private void PushEntry(int x, int y)
	{
	  	if (NumEntries < Xs.length)
	  	{
	  		Xs[NumEntries] = x;
	  		Ys[NumEntries] = y;
	  		NumEntries++;
	  	}
	}
	
    /**
     * The last pushed point comes back as a new {x, y} array, or null when the stack is empty,
     * which ends the fill loops.
     */
    private int [] PopEntry()
    {
    	int [] Result = null;
    	if (NumEntries > 0)
    	{
		  	NumEntries--;
		  	Result = new int[2];
		  	Result[0] = Xs[NumEntries];
		  	Result[1] = Ys[NumEntries];
    	}
    	
    	return Result;
    }
	
	
    
    
    
    private int FloodFill_NBand(STRaster TheRaster, int x, int y, double [] TargetSampleValues, double [] NewSampleValues) throws java.lang.Exception
    {
        int NumPixelsFilled = 0;
        // Filled pixels leave the region only by no longer matching the target, so this guard also
        // keeps the loop finite: with equal values the same pixels would be found and pushed again
        // without end.
        if (STArrayUtil.ArraysAreEqual(TargetSampleValues, NewSampleValues) == false) // don't do anything if the target is the same as the replacement
        {
            int CurrentY = 0;
            int WidthInPixels = TheRaster.GetWidthInPixels();
            int HeightInPixels = TheRaster.GetHeightInPixels();
            boolean TargetPixelOnTheLeft = false;
            boolean TargetPixelOnTheRight = false;
            double [] CurrentPixel = null;
            
            InitializeStack();
            PushEntry(x, y);
            int [] ThePoint = null;
            
            while ((ThePoint = PopEntry()) != null)
            {                
                x = ThePoint[0];
                y = ThePoint[1];
                
                // first find the upper most pixel on the possibly contiguous block
                CurrentY = y;
                CurrentPixel = TheRaster.GetPixelByPixelCoordinates(x, CurrentY);
                
                while ((CurrentY >= 0) && (STArrayUtil.ArraysAreEqual(CurrentPixel, TargetSampleValues)))
                {
                    CurrentY--;
                    
                    CurrentPixel = TheRaster.GetPixelByPixelCoordinates(x, CurrentY);
                }
                
                // at this point CurrentY is either -1 or it's the top boundary of the matching set
                CurrentY++;
                
                
                // now start moving down
                TargetPixelOnTheLeft = false;
                // The flags track whether the left and right neighbours are inside a run of
                // matching pixels, so each run gets one pushed seed instead of one per pixel. For
                // example, left neighbours matching at rows 2 to 4 and at row 6 push only (x-1, 2)
                // and (x-1, 6).
                TargetPixelOnTheRight = false;
                
                CurrentPixel = TheRaster.GetPixelByPixelCoordinates(x, CurrentY);
                while ((CurrentY < HeightInPixels) && (STArrayUtil.ArraysAreEqual(CurrentPixel, TargetSampleValues)))
                {
                    
                    // set the pixel to the replace color
                    TheRaster.SetPixel(x, CurrentY, NewSampleValues);
                    // Each pixel is counted once, since once filled it no longer matches the
                    // target and is never filled again.
                    NumPixelsFilled++;
                    boolean PixelMatches = false;
                    
                    // look to the left
                    if (x > 0)
                    {
                        CurrentPixel = TheRaster.GetPixelByPixelCoordinates(x - 1, CurrentY);
                        
                        PixelMatches = STArrayUtil.ArraysAreEqual(CurrentPixel, TargetSampleValues);
                        
                        if ((TargetPixelOnTheLeft == false) && (PixelMatches == true))
                        {
                            PushEntry(x - 1, CurrentY);
                            
                            
                            TargetPixelOnTheLeft = true;
                        }
                        else if ((TargetPixelOnTheLeft == true) && (PixelMatches == false))
                        {
                            // A non-matching neighbour ends the run, so the next match after it
                            // starts a new run and is pushed.
                            TargetPixelOnTheLeft = false;
                        }
                    }
                    
                    // look to the right
                    if (x < WidthInPixels - 1)
                    {
                        CurrentPixel = TheRaster.GetPixelByPixelCoordinates(x + 1, CurrentY);
                        
                        // The right neighbour follows the same run rule as the left.
                        PixelMatches = STArrayUtil.ArraysAreEqual(CurrentPixel, TargetSampleValues);
                        
                        if ((TargetPixelOnTheRight == false) && (PixelMatches == true))
                        {
                            PushEntry(x + 1, CurrentY);
                            TargetPixelOnTheRight = true;
                        }
                        else if ((TargetPixelOnTheRight == true) && (PixelMatches == false))
                        {
                            TargetPixelOnTheRight = false;
                        }
                    }
                    
                    CurrentY++;

                    // The pixel below is read here so that the loop test can decide whether the
                    // run continues.
                    CurrentPixel = TheRaster.GetPixelByPixelCoordinates(x, CurrentY);
                }
            }
        }
        
        return NumPixelsFilled;
    }
    
    
    private int FloodFill_SingleBand(STRaster TheRaster, int x, int y, double TargetSampleValue, double NewSampleValue) throws java.lang.Exception
    {
        int NumPixelsFilled = 0;
        // This is the same guard as in the multi-band fill, here comparing the single sample
        // directly.
        if (TargetSampleValue != NewSampleValue) // don't do anything if the target is the same as the replacement
        {
            int CurrentY = 0;
            int WidthInPixels = TheRaster.GetWidthInPixels();
            int HeightInPixels = TheRaster.GetHeightInPixels();
            boolean TargetPixelOnTheLeft = false;
            boolean TargetPixelOnTheRight = false;
            double TempSampleValue = 0;
            
            InitializeStack();
            PushEntry(x, y);
            int [] ThePoint = null;
            
            while ((ThePoint = PopEntry()) != null)
            {                
                x = ThePoint[0];
                y = ThePoint[1];
                
                // first find the upper most pixel on the possibly contiguous block
                for (CurrentY = y; (CurrentY >= 0) && (TheRaster.GetSample(x, CurrentY, 0, 0) == TargetSampleValue); CurrentY--) {}
                
                // at this point CurrentY is either -1 or it's the top boundary of the matching set
                CurrentY++;
                
                
                // now start moving down
                TargetPixelOnTheLeft = false;
                // The flags reset for each column popped from the stack, as in the multi-band
                // fill.
                TargetPixelOnTheRight = false;
                
                // Only band 0 is read and written, and the run logic mirrors the multi-band
                // version.
                while ((CurrentY < HeightInPixels) && (TheRaster.GetSample(x, CurrentY, 0, 0) == TargetSampleValue))
                {
                    
                    // set the pixel to the replace color
                    TheRaster.SetSample(x, CurrentY, 0, NewSampleValue);
                    NumPixelsFilled++;
                    
                    // look to the left
                    if (x > 0)
                    {
                        TempSampleValue = TheRaster.GetSample(x - 1, CurrentY, 0, 0);
                        
                        
                        // A push happens only at the first matching neighbour of a run, as tracked
                        // by the flag.
                        if ((TargetPixelOnTheLeft == false) && (TempSampleValue == TargetSampleValue))
                        {
                            PushEntry(x - 1, CurrentY);
                            
                            
                            TargetPixelOnTheLeft = true;
                        }
                        else if ((TargetPixelOnTheLeft == true) && (TempSampleValue != TargetSampleValue))
                        {
                            TargetPixelOnTheLeft = false;
                        }
                    }
                    
                    // look to the right
                    if (x < WidthInPixels - 1)
                    {
                        TempSampleValue = TheRaster.GetSample(x + 1, CurrentY, 0, 0);
                        
                        
                        if ((TargetPixelOnTheRight == false) && (TempSampleValue == TargetSampleValue))
                        {
                            PushEntry(x + 1, CurrentY);
                            TargetPixelOnTheRight = true;
                        }
                        else if ((TargetPixelOnTheRight == true) && (TempSampleValue != TargetSampleValue))
                        {
                            TargetPixelOnTheRight = false;
                        }
                    }
                    
                    // Moving down one row; the loop test then reads the next sample to decide
                    // whether the run continues.
                    CurrentY++;
                    
                }
            }
        }
        return NumPixelsFilled;
    }
	
	
    @Override
    public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.BETA;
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
        return "Flood Fill...";
    }

    
    
     @Override    
    public int GetNumOutputs()
    {
        return 0;
    }

    
    /**
     * Each tile passed in is filled from the stored seed and values, and the count that Fill
     * returns is not used.
     */
    @Override
		public void ProcessTile(int Cycle, STRaster TheRaster) throws java.lang.Exception
		{
			Fill(PixelX, PixelY, NewSampleValues, TheRaster);
		}    

    
		public int Fill(int PixelX, int PixelY, double [] NewSampleValues, STRaster TheRaster) throws Exception
		{
			int NumPixelsFilled = 0;
			
			// A raster with one band compares single samples; any other band count compares whole
			// pixels.
			if (TheRaster.GetNumBands() == 1)
			{
				// The target is whatever the seed pixel holds, so the fill covers the connected
				// region sharing exactly that value.
				double TargetSampleValue = TheRaster.GetSample(PixelX, PixelY, 0, 0);
			
				
				NumPixelsFilled = FloodFill_SingleBand(TheRaster, PixelX, PixelY, TargetSampleValue, NewSampleValues[0]);
			}
			else
			{
				double [] TargetPixel = TheRaster.GetPixelByPixelCoordinates(PixelX, PixelY);
				
				// If the number of new sample values equals one, replicate the value
				double [] Temp = NewSampleValues;
				// A single value fills every band; for example, {255} on a 3-band raster becomes
				// {255, 255, 255}.
				if (NewSampleValues.length == 1)
				{
					Temp = new double[TheRaster.GetNumBands()];
					for (int i = 0; i < Temp.length; i++) Temp[i] = NewSampleValues[0];
				}
				else if (NewSampleValues.length != TheRaster.GetNumBands())
				{
					// Any other count that does not match the band count, such as two values for a
					// 3-band raster, is rejected.
					throw new Exception("Sorry, the number of new bands does not equal the number of bands in the raster");
				}
				NumPixelsFilled = FloodFill_NBand(TheRaster, PixelX, PixelY, TargetPixel, Temp);
			}

			// This is called even when nothing was filled.
			TheRaster.RasterChanged();
			return NumPixelsFilled;
		}
	

	@Override
	public STTransform.TYPE GetTransformType()
	{
		return STTransform.TYPE.OTHER;
	}
    
    
    //////////////////////////
    /**
    *  The constructor
    */     
    public STFillBucket() throws Exception
    {
        SetName("Flood Fill");
    }
    
    
    /**
     * Sets the seed used by the next ProcessTile.
     */
    public void SetPixel(int NewX, int NewY)
    {
    	PixelX = NewX;
    	PixelY = NewY;
    }
    
    public void SetNewColor(Color New)
    {
    	// An array of three or more values is reused and only its first three entries are set, so
    	// any values past the blue one stay as they were.
    	if ((NewSampleValues == null) || (NewSampleValues.length < 3)) NewSampleValues = new double[3];
    	NewSampleValues[0] = New.getRed();
    	NewSampleValues[1] = New.getGreen();
    	NewSampleValues[2] = New.getBlue();
    }
    
    
    
    public static int FillRaster(int NewPixelX, int NewPixelY, double [] New, STRaster TheRaster) throws Exception
    {
    	// A new instance gives this call its own stack, separate from any other fill.
    	STFillBucket TheFill = new STFillBucket();
    	
    	int NumPixelsFilled = TheFill.Fill(NewPixelX, NewPixelY, New, TheRaster);
    	
    	return NumPixelsFilled;
    }
    
    public static int FillRaster(int NewPixelX, int NewPixelY, double New, STRaster TheRaster) throws Exception
    {
    	// The single value is wrapped in a one-element array, which Fill copies to every band.
    	int NumPixelsFilled = FillRaster(NewPixelX, NewPixelY, new double[]{New}, TheRaster);
    	
    	return NumPixelsFilled;
    }

}
