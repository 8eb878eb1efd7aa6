/*
 * Raster crop operation built on STSample, with one input and one output. Its settings tab writes
 * the input, the reference bounds, the crop-to-layer flag with its cropping item and the output
 * into the process. Two static scripting functions crop a raster directly with nearest-neighbour
 * sampling, one from a box in reference coordinates and one from a pixel rectangle.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Settings.STBoundsControl;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;

@STScriptingClass
public class STCrop extends STSample {

    /**
     * When true, GetSettingsFromUI passes the item chosen in the bounds control on as the cropping
     * item; when false it clears it.
     */
    private boolean CropToLayerContents=false;
    
    @Override
    public STBase.PHASE GetPhase() { return STBase.PHASE.RELEASED; }

    private class MySettingsPanel extends STControlPanel {
        
        private STComboBoxControl TheDataTypeComboBox=null;

        private STCheckBoxControl CropToLayerContentsControl=null;
        private STOutputControl TheOutputBox=null;
        private STInputControl TheInputBox=null;        
        private STBoundsControl BoundsControl=null;
    
        public MySettingsPanel() { }
        
        @Override
        public void SetSettingsToUI() throws Exception
        {
            // Controls are added each time the settings are shown, starting from the crop's
            // current bounds and flag; UpdateBounds runs only once all of them exist.
            TheInputBox=AddInputControl("Input:",0);
            BoundsControl=AddBoundsControl("Bounds:",STCrop.this.GetRefBounds(),false,true,true);
            
            CropToLayerContentsControl=AddCheckBoxControl("Crop To Layer Contents",STCrop.this.CropToLayerContents);
            TheOutputBox=AddOutputControl("Output:",0);

            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception
        {
            SetInput(0,TheInputBox);
        
            // The bounds read from the control replace the crop's reference bounds whether or not
            // the crop-to-layer box is ticked.
            STBounds TheBounds=BoundsControl.GetRefBounds();
            STCrop.this.SetRefBounds(TheBounds);
            
            STItem TheItem=BoundsControl.GetSelectedItem();
            
            STCrop.this.CropToLayerContents=CropToLayerContentsControl.GetSelected();
            // The cropping item is passed on only when the box is ticked. Clearing the box
            // resets an item set earlier.
            STCrop.this.SetCroppingItem(STCrop.this.CropToLayerContents ? TheItem : null);
            
            SetOutput(0,TheOutputBox);            
        }
    }
  
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        TheDialog.AddTabPanel("Content",new STContent.STContentPanel());
        TheDialog.AddTabPanel("Crop",new MySettingsPanel(),true);
    }
    
    @Override
    public String GetMenuItemText() { return "Crop Raster..."; }

    @Override
    public int GetNumInputs() { return 1; }
    @Override
    public int GetNumOutputs() { return 1; }
    
    @Override
    public String GetDefaultOutputName(int Index) throws Exception { return "Cropped"; }

    @Override
    public STTransform.TYPE GetTransformType() { return STTransform.TYPE.GENERAL; }

    public STCrop() throws Exception
    {
        SetName("Crop");
    }
    
    @STScriptingFunction(ReturnName="OutputRaster", Parameters = "InputRaster,RefX,RefY,RefWidth,RefHeight")
    public static STRaster CropByRef(STRaster TheInput, double RefX, double RefY, double RefWidth, double RefHeight) throws Exception
    {
        STBounds TheBounds=new STBounds(RefX,RefY,RefWidth,RefHeight);
        // The pixel size is the input's conversion of the reference size, cut toward zero by the
        // cast: 10.9 pixels becomes 10, so the output can be one pixel short of the exact extent.
        int WidthInPixels=(int)TheInput.GetPixelWidthFromRefWidth(RefWidth);
        int HeightInPixels=(int)TheInput.GetPixelHeightFromRefHeight(RefHeight);
        return STSample.Sample(TheInput,TheBounds,WidthInPixels,HeightInPixels,STSample.METHOD.NEAREST);
    }

    @STScriptingFunction(ReturnName="OutputRaster", Parameters = "InputRaster,X,Y,Width,Height")
    public static STRaster CropByPixels(STRaster TheInput, int X, int Y, int WidthInPixels, int HeightInPixels) throws Exception
    {
        // The pixel rectangle becomes a reference box through the input's own mapping, and the
        // sample keeps the requested pixel count, so for a linear mapping each output pixel covers
        // one input pixel's reference size.
        double RefX=TheInput.GetRefXFromPixelX(X);
        double RefY=TheInput.GetRefYFromPixelY(Y);
        double RefWidth=TheInput.GetRefWidthFromPixelWidth(WidthInPixels);
        double RefHeight=TheInput.GetRefHeightFromPixelHeight(HeightInPixels);
        STBounds TheBounds=new STBounds(RefX,RefY,RefWidth,RefHeight);
        return STSample.Sample(TheInput,TheBounds,WidthInPixels,HeightInPixels,STSample.METHOD.NEAREST);
    }
}
