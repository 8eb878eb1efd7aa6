package com.ZalviVik.Transform;

import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerTIN;
import com.ZalviVik.Settings.STBoundsControl;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputColumnControl;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Vector.STRegion;

@STScriptingClass
public class STToTIN extends STTransform
{
    public STToTIN() 
    {
    }
    
    /**
     * The settings panel for this process.
     */
    private class MySettingsPanel extends STControlPanel
    {
        // the control used to choose the input.
        private STInputControl InputControl = null;
        // the control to use for the pixel value source
        private STComboBoxControl PixelValueSourceControl = null;
        // the control used to choose the attribute column.
        private STInputColumnControl AttributeColumnControl = null;
        // the control used to choose the attribute calculation.
        private STComboBoxControl AttributeCalcControl = null;
        // the control for the pixel reference width.
        private STTextFieldControl PixelRefWidthControl = null;
        // the control for the mask value option.
        private STCheckBoxControl MaskValueControl = null;
        // the control used to set the bounds.
        private STBoundsControl TheBoundsControl = null;
        // the control used to choose the output.
        private STOutputControl OutputControl = null;
        
        // add the input and output controls to the panel.
        @Override
        public void SetSettingsToUI() throws Exception
        {
            // add the input and output controls.
            InputControl = AddInputControl("Input:", 0);
            OutputControl = AddOutputControl("Output:", 0);
            // update the bounds UI.
            UpdateBounds();
        }
        
        // store the chosen input and output.
        @Override
        public void GetSettingsFromUI() throws Exception
        {
            SetInput(0, InputControl);
            SetOutput(0, OutputControl);
        }
    }
    
    public void Private_Process(STLayerRegions TheInput, STLayerTIN TheOutput) throws Exception
    {
        int NumFeatures = TheInput.GetNumFeatures();
        
        StartProgress("Tessellating Features", "");
        try
        {
            // Sizes the output before the loop so every index from 0 to NumFeatures - 1 can be set
            // in place.
            TheOutput.SetNumFeatures(NumFeatures);
            for(int i = 0; i < NumFeatures; i++)
            {
                // The message counts from 1 for display, while the progress value stays
                // zero-based, running from 0 to NumFeatures - 1.
                UpdateProgress("Tessellating Feature " + (i + 1) + " of " + NumFeatures, 0, NumFeatures, i);
                
                STRegion TheRegion = TheInput.GetRegion(i);
                // Each region is handed to the output under the same index, so output feature i
                // matches input feature i.
                TheOutput.SetRegion(i, TheRegion);
            }
        }
        finally
        {
            // Runs even when a region call throws, so the progress started above is always ended.
            EndProgress();
        }
    }
    
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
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
    public Class[] GetInputClasses(int Index) throws Exception
    {
        return new Class[] { STLayerRegions.class } ;
    }

    @Override
    public int GetNumOutputs()
    {
        return 1;
    }

    @Override
    public Class[] GetOutputClasses(int Index) throws Exception
    {
        Class[] Result = { STLayerTIN.class };
        return Result;
    }
    
    @Override
    public String GetDefaultOutputName(int Index)
    {
        return "TIN";
    }
    
    @Override
    public void Process() throws Exception
    {
        // The casts assume the inputs and outputs match the classes declared in GetInputClasses
        // and GetOutputClasses.
        STLayerRegions TheInput = (STLayerRegions)GetInput(0);
        STLayerTIN TheOutput = (STLayerTIN)GetOutput(0);

        Private_Process(TheInput, TheOutput);
    }

    @Override
    public String GetMenuItemText()
    {
        return "To TIN...";
    }
    
}
