/*
 * Takes the mask off a raster, either dropping it outright or first writing a fill value into the
 * masked pixels. Remove does the work for two callers. One is the dialog path, where MaskValue and
 * ReplaceValues come from the settings panel. The other is the static helper, which always
 * replaces. Process applies the result back to its single input, because the transform declares no
 * outputs and runs in place.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

public class STRemoveMask
    
    extends STTransformRaster
    
{
    /**
     * Value written into every band of a masked pixel when ReplaceValues is true.
     */
    private double MaskValue = 0;
    private boolean ReplaceValues = false;
    
    private class MySettingsPanel
        
        extends STControlPanel
        
    {
        /**
         * Holds the fill value; GetSettingsFromUI reads it with GetInt and stores the result in
         * MaskValue.
         */
        private STTextFieldControl TheNumToStarve = null;

        private STInputControl TheInputBox = null;
        private STCheckBoxControl ReplaceValuesCheckBox = null;

        @Override
        public void SetSettingsToUI()
            
            throws Exception
            
        {
            TheInputBox = AddInputControl("Input:",0);
            TheNumToStarve = AddTextFieldControl("Mask Value:",Double.toString(MaskValue),"");
            ReplaceValuesCheckBox = AddCheckBoxControl("Replace Values",ReplaceValues);
            
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI()
            
            throws Exception
            
        {
            SetInput(0,TheInputBox);
            
            MaskValue = TheNumToStarve.GetInt();
            
            ReplaceValues = ReplaceValuesCheckBox.GetSelected();
        }
    }

    /**
     * Returns the raster to use once the mask is gone. Without ReplaceValues it clears the mask on
     * the input itself and returns that same object. With ReplaceValues and a mask present it
     * returns a clone with no mask, in which every band of each pixel whose mask byte is 0 is set
     * to MaskValue. With no mask it returns the input untouched. Example: mask row {1,0},
     * MaskValue -9999 and three bands turn pixel 1 into {-9999,-9999,-9999}.
     */
    private STRaster Remove(STRaster TheInputRaster)
        
        throws Exception
    {
        STRaster TheOutput = TheInputRaster;
        
        if (ReplaceValues == false)
        {
            TheInputRaster.SetMaskMatrix((byte [][])null);
        }
        
        else
        {
            // A null result means there is no mask, so nothing needs filling and the input is
            // returned as it is.
            STRaster TheMask = TheInputRaster.GetMaskAsRaster(false);
            
            if (TheMask != null)
            {
                // The filling happens on the clone, so the input keeps its values and mask until
                // the caller takes up the clone.
                TheOutput = (STRaster)TheInputRaster.clone();
                
                TheOutput.SetMaskMatrix((byte [][])null);
                
                byte [][] TheMaskBuffer = TheMask.GetMatrixOfBytes();
                
                int WidthInSamples = TheMask.GetWidthInPixels();
                int HeightInPixels = TheMask.GetHeightInPixels();
                
                // One fill pixel is shared by every write, with MaskValue in each band.
                double [] Pixel = new double [TheOutput.GetNumBands()];
                for (int i = 0; i < TheOutput.GetNumBands(); i++) Pixel[i] = MaskValue;
                
                for (int y = 0; y < HeightInPixels; y++)
                {
                    for (int x = 0; x < WidthInSamples; x++)
                    {
                        if (TheMaskBuffer[y][x] == 0)
                        {
                            TheOutput.SetPixel(x,y,Pixel);
                        }
                    }
                }
            }
        }
        
        return(TheOutput);
    }
    
    @Override
    public STBase.PHASE GetPhase()
    {
        return(STBase.PHASE.RELEASED);
    }
    
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog)
        
        throws Exception
        
    {
        super.AddSettingsPanels(TheDialog);
        
        TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
    }

    @Override
    public int GetNumInputs()
    {
        return(1);
    }
        
    @Override
    public Class [] GetInputClasses(int Index)
        
        throws Exception
        
    {
        Class [] Result = new Class []
        {
            STLayerRaster.class,
            STRaster.class,
        };
        
        return(Result);
    }
    
    @Override
    public int GetNumOutputs()
    {
        // There are no outputs: with GetInPlace true, Process changes its input instead.
        return(0);
    }
    
    @Override
    public Class [] GetOutputClasses(int Index)
        
        throws Exception
        
    {
        Class [] Result = new Class []
        {
            STLayerRaster.class,
            STRaster.class,
        };
        
        return(Result);
    }
    
    @Override
    public boolean GetInPlace()
    {
        return(true);
    }
    
    /**
     * A bare raster keeps its identity by having the clone's data copied into it, while a layer is
     * simply given the returned raster.
     */
    @Override
    public void Process(STContent [] TheInputs,STContent [] TheOutputs)
        
        throws Exception
        
    {
        if (TheInputs[0] instanceof STRaster)
        {
            STRaster TheRaster = (STRaster)TheInputs[0];
            STRaster TheOutput = Remove(TheRaster);
            
            // In the replace case Remove returns a clone, so its values go back into the raster
            if (TheOutput != TheRaster)
            {
                // The input still carries its mask here, because only the clone had it cleared.
                TheRaster.SetMaskMatrix((byte [][])null);
                TheRaster.CopyData(TheOutput);
            }
            
            return;
        }
        
        STLayerRaster TheInput = (STLayerRaster)TheInputs[0];
        STRaster TheInputRaster = TheInput.GetRaster();
        
        STRaster TheOutput = Remove(TheInputRaster);
        
        TheInput.SetRaster(TheOutput);
    }

    @Override
    public String GetMenuItemText()
    {
        return("Remove Mask...");
    }

    @Override
    public STTransform.TYPE GetTransformType()
    {
        return(STTransform.TYPE.GENERAL);
    }
    
    public STRemoveMask()
        
        throws Exception
    {
        SetName("Remove Mask");
    }
    
    /**
     * Runs Remove in replace mode with the given fill value and no progress dialog. It returns the
     * input itself when there is no mask, or an unmasked clone otherwise, so the caller must use
     * the returned raster.
     */
    public static STRaster Remove(STRaster TheRaster,double Value)
        
        throws Exception
        
    {
        STRemoveMask TheProcess = new STRemoveMask();
        
        TheProcess.SetProgressDialogEnabled(false);
        TheProcess.MaskValue = Value;
        TheProcess.ReplaceValues = true;
        
        TheRaster = TheProcess.Remove(TheRaster);
        
        return(TheRaster);
    }
}
