/*
 * Replaces the mask of one raster with the bytes of a second, 8-bit raster. Each of the two inputs
 * may be a raster layer or a bare raster, and a layer is unwrapped to its raster. Process then
 * checks that the mask raster is UINT8 and has the same width and height, and sets a copy of its
 * byte matrix as the first raster's mask. A failed check throws before the mask is touched. The
 * first input is changed in place, since no outputs are declared.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextPaneControl;
import com.ZalviVik.Utility.STArrayUtil;

public class STReplaceMask
    
    extends STTransformRaster
    
{
    /**
     * Settings tab: a short instruction, then the layer at input 0 and the mask at input 1, which
     * is the order Process relies on.
     */
    private class MySettingsPanel
            
        extends STControlPanel
            
    {
        private STInputControl TheInputBox1 = null;
        private STInputControl TheInputBox2 = null;

        @Override
        public void SetSettingsToUI()
            
            throws Exception
            
        {
            AddTextPaneControl(STTextPaneControl.STYLE.MESSAGE,"Select 'The Layer' you'd like to replace the mask in and 'The Mask' to use as the replacement.");

            TheInputBox1 = AddInputControl("The Layer:",0);
            TheInputBox2 = AddInputControl("The Mask:",1);
            
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI()
            
            throws Exception
            
        {
            SetInput(0,TheInputBox1);
            SetInput(1,TheInputBox2);
        }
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
        // Input 0 is the raster to change and input 1 supplies the mask.
        return(2);
    }
        
    @Override
    public Class [] GetInputClasses(int Index)
        
        throws Exception
        
    {
        // Both classes are accepted at either index; Process checks which one it got.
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
        // There are no outputs, because with GetInPlace true the first input is changed directly.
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
    
    @Override
    public void Process(STContent [] TheInputs,STContent [] TheOutputs)
        
        throws Exception
        
    {
        // Anything that is not a raster layer is cast straight to STRaster, so any other content
        // type fails the cast.
        STRaster TheInputRaster = (TheInputs[0] instanceof STLayerRaster) ? ((STLayerRaster)TheInputs[0]).GetRaster() : (STRaster)TheInputs[0];
        STRaster TheMaskRaster = (TheInputs[1] instanceof STLayerRaster) ? ((STLayerRaster)TheInputs[1]).GetRaster() : (STRaster)TheInputs[1];
        
        // Both checks run before SetMaskMatrix, so a rejected mask leaves the input's current mask
        // as it was.
        if (TheMaskRaster.GetDataType() != STRaster.DATA_TYPE.UINT8) throw(new Exception("Sorry, the mask must be 8-bit"));
        
        // Example: a 100x50 input with a 100x49 mask throws here.
        if ((TheMaskRaster.GetWidthInPixels() != TheInputRaster.GetWidthInPixels()) || (TheMaskRaster.GetHeightInPixels() != TheInputRaster.GetHeightInPixels()))
        {
            throw(new Exception("Sorry, two rasters must be the same dimensions"));
        }
        
        byte [][] TheMaskBuffer = TheMaskRaster.GetMatrixOfBytes();
        TheMaskBuffer = STArrayUtil.Clone(TheMaskBuffer); // Copy so the input doesn't share the mask layer's buffer
        
        // Each byte becomes the mask entry for the pixel at the same row and column of the input.
        TheInputRaster.SetMaskMatrix(TheMaskBuffer);
    }

    @Override
    public String GetMenuItemText()
    {
        return("Replace Mask...");
    }

    @Override
    public STTransform.TYPE GetTransformType()
    {
        return(STTransform.TYPE.GENERAL);
    }
    
    public STReplaceMask()
        
        throws Exception
    {
        SetName("Replace Mask");
    }
}
