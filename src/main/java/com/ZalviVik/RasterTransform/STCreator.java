package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STSettingsDialog;

/**
 * Creates a new raster layer (Scene > New Layer > Raster Layer...): a raster of the given size,
 * pixel type, data type and bounds, filled with one of the STFiller patterns between the min and
 * max fill values. STCreatorPanel is its settings panel.
 */
public class STCreator extends STTransformRaster {

    /**
     * The defaults give a 512 x 512 single-band gray UINT8 raster filled from 0 to 255.
     */
    private int WidthInPixels = 512;
    private int HeightInPixels = 512;
    /**
     * Width (and height) of a pixel in reference units; gives the bounds when none are set.
     */
    private double PixelWidth = 1.0;
    private STRaster.PIXEL_TYPE PixelType = STRaster.PIXEL_TYPE.GRAY;
    private STRaster.DATA_TYPE DataType = STRaster.DATA_TYPE.UINT8;
    /**
     * Only passed to the raster for N_BAND. SetPixelType sets it to 1, 3 or 4 for the fixed types.
     */
    private int NumBands = 1;
    private double MinFillValue = 0.0;
    private double MaxFillValue = 255.0;
    private STFiller.FILL_TYPE FillType = STFiller.FILL_TYPE.FILL_LEFT_TO_RIGHT;
    /**
     * When null, Process derives the bounds from the pixel size and PixelWidth.
     */
    private STBounds TheBounds = null;

    @Override
    public STBase.PHASE GetPhase() { return STBase.PHASE.BETA; }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings", new STCreatorPanel(), true);
    }

    @Override
    public String GetMenuItemText() { return "Create..."; }

    @Override
    public int GetNumInputs() { return 0; }

    @Override
    public int GetNumOutputs() { return 1; }

    /**
     * The output takes its default name from the fill type's toString.
     */
    @Override
    public String GetDefaultOutputName(int Index) throws Exception { return FillType.toString(); }

    @Override
    public STTransform.TYPE GetTransformType() { return STTransform.TYPE.GENERAL; }

    /**
     * Builds the raster from the settings and puts it into the output layer.
     */
    @Override
    public void Process(STContent[] Inputs, STContent[] Outputs) throws Exception {
        // Outputs[0] must be a raster layer, otherwise the cast throws ClassCastException.
        STLayerRaster TheLayerRaster = (STLayerRaster) Outputs[0];

        if (TheLayerRaster == null)
            throw new Exception("Sorry, the output layer is not setup");

        STRaster TheRaster = new STRaster();
        TheRaster.SetDataType(DataType);
        TheRaster.SetWidthInPixels(WidthInPixels);
        TheRaster.SetHeightInPixels(HeightInPixels);
        TheRaster.SetPixelType(PixelType);
        // For the other pixel types NumBands is not passed to the raster.
        if (PixelType == STRaster.PIXEL_TYPE.N_BAND) TheRaster.SetNumBands(NumBands);

        STBounds Bounds = TheBounds;
        if (Bounds == null) {
            // Top left at 0,0 with Y going up
            Bounds = new STBounds(0.0, HeightInPixels * PixelWidth, WidthInPixels * PixelWidth, -HeightInPixels * PixelWidth);
        }
        TheRaster.SetBounds(Bounds);

        // Storage must exist before STFiller writes into it.
        TheRaster.Allocate();
        STFiller.Fill(TheRaster, FillType, MinFillValue, MaxFillValue);

        // The raster reaches the layer only after it is filled. A failure above leaves the layer
        // unchanged.
        TheLayerRaster.SetRaster(TheRaster);
    }

    /**
     * Takes the size, types, bounds and pixel width of an existing raster.
     */
    public void SetToRaster(STRaster TheRaster) throws Exception {
        WidthInPixels = TheRaster.GetWidthInPixels();
        HeightInPixels = TheRaster.GetHeightInPixels();
        PixelType = TheRaster.GetPixelType();
        DataType = TheRaster.GetDataType();
        NumBands = TheRaster.GetNumBands();
        // If the source has no bounds, TheBounds and PixelWidth keep their current values.
        if (TheRaster.GetBounds() != null) {
            // A new STBounds is built, so this process does not hold the raster's own bounds
            // object.
            TheBounds = new STBounds(TheRaster.GetBounds());
            PixelWidth = TheRaster.GetPixelRefWidth();
        }
    }

    public int GetWidthInPixels() { return WidthInPixels; }
    public void SetWidthInPixels(int New) { WidthInPixels = New; }

    public int GetHeightInPixels() { return HeightInPixels; }
    public void SetHeightInPixels(int New) { HeightInPixels = New; }

    public double GetPixelWidth() { return PixelWidth; }
    public void SetPixelWidth(double New) { PixelWidth = New; }

    public STRaster.PIXEL_TYPE GetPixelType() { return PixelType; }

    /**
     * Each pixel type but N_BAND fixes the number of bands.
     */
    public void SetPixelType(STRaster.PIXEL_TYPE New) {
        PixelType = New;
        // The default case covers N_BAND and keeps the current band count.
        switch (PixelType) {
            case GRAY:
            case PALETTE:
                NumBands = 1;
                break;
            case RGB:
                NumBands = 3;
                break;
            case ARGB:
                NumBands = 4;
                break;
            default:
                break;
        }
    }

    public STRaster.DATA_TYPE GetDataType() { return DataType; }
    public void SetDataType(STRaster.DATA_TYPE New) { DataType = New; }

    public int GetNumBands() { return NumBands; }
    public void SetNumBands(int New) { NumBands = New; }

    public double GetMinFillValue() { return MinFillValue; }
    public void SetMinFillValue(double New) { MinFillValue = New; }

    public double GetMaxFillValue() { return MaxFillValue; }
    public void SetMaxFillValue(double New) { MaxFillValue = New; }

    public STFiller.FILL_TYPE GetFillType() { return FillType; }
    public void SetFillType(STFiller.FILL_TYPE New) { FillType = New; }

    public STBounds GetBounds() { return TheBounds; }
    public void SetBounds(STBounds New) { TheBounds = New; }

    public STCreator() throws Exception {
        super();
        SetName("New Raster");
    }
}
