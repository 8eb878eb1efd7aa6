/*
 * Writes raster pixel values into one column of a point or regions layer's attribute table,
 * changing that table in place and producing no output layer. Process reads the vector target from
 * input 0 and the raster from input 1, then takes one of three paths. Points sample the pixel
 * under each row's X/Y cells. Linestring layers set to START or END sample the pixel under that
 * vertex. Every other vector layer resamples the raster onto each feature's own raster and reduces
 * the covered pixels with the chosen function. The settings fields are shared by the panel, the
 * JSON and property round-trips and Process, which reads them as they stand.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Settings.STBoundsControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputColumnControl;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;

/**
 * This process samples pixel values from a raster layer into the 
 * attribute table of a Point or Regions layer.
 */
public class STAttributeSetFromPixel extends STProcess {

    /**
     * ALL sends linestring layers down the per-feature statistic path like any other region layer,
     * while START and END sample one vertex. toString gives the name shown in the combo box.
     */
    public enum POLYLINE_EXTRACT {ALL("All"), START("Start"), END("End");
        private String Name;
        @Override public String toString() {return Name;}
        POLYLINE_EXTRACT(String NewName) {Name = NewName;}
    }
    /**
     * This statistic is applied only on the per-feature path. Points and START/END linestrings
     * always write the single sampled pixel value, whatever is chosen here.
     */
    public enum FUNCTION {MEAN("Mean"), MIN("Minimum"), MAX("Maximum"), STDDEV("Standard Deviation"); 
        private String Name;
        @Override public String toString() {return Name;}
        FUNCTION(String NewName) {Name = NewName;}
        }

    /**
     * This is the table column Process writes to, with -1 meaning none chosen. No range check is
     * made, so Process writes to whatever index this holds.
     */
    private int ColumnIndex = -1;
    /**
     * This is a zero-based index, used both into the pixel array from GetPixelByRef and into the
     * histogram's band getters. The panel has no control for it, so it is set only through the
     * setter, JSON or properties.
     */
    private int RasterBand = 0;
    private FUNCTION Function = FUNCTION.MEAN;
    private POLYLINE_EXTRACT PolylineExtract = POLYLINE_EXTRACT.ALL;

    /**
     * SetSettingsToUI builds the controls from the enclosing process's current fields.
     * GetSettingsFromUI copies the selections back into those same fields.
     */
    private class MySettingsPanel extends STControlPanel {

        private STInputControl Input1Control = null;
        private STInputControl Input2Control = null;
        private STComboBoxControl PixelValueSourceControl = null;
        private STInputColumnControl AttributeColumnControl = null;
        private STComboBoxControl AttributeCalcControl = null;
        private STComboBoxControl PolylineExtractControl = null;
        private STTextFieldControl PixelRefWidthControl = null;
        private STBoundsControl TheBoundsControl = null;
        private STOutputControl OutputControl = null;

        @Override public void SetSettingsToUI() throws Exception {
            
            Input1Control = AddInputControl("Vector Layer:", 0);
            Input2Control = AddInputControl("Raster Layer:", 1);            
            AttributeColumnControl = AddInputColumnControl(Input1Control, "Attribute:", ColumnIndex);
            PixelValueSourceControl = AddComboBoxControl("Function:", FUNCTION.values(), Function);
            PolylineExtractControl = AddComboBoxControl("Polyline Extract:", POLYLINE_EXTRACT.values(), PolylineExtract);
            UpdateBounds();
        }

            @Override public void GetSettingsFromUI() throws Exception{
            SetInput(0, Input1Control);
            SetInput(1, Input2Control);
            // An empty attribute list (a layer read from a file shows its path, not its table)
            // keeps the column preset from the attribute table.
            if (AttributeColumnControl.GetSelectedIndex() != -1) ColumnIndex = AttributeColumnControl.GetSelectedIndex();
            // These casts work because the two combo boxes were filled from FUNCTION.values() and
            // POLYLINE_EXTRACT.values() in SetSettingsToUI.
            Function = (FUNCTION)PixelValueSourceControl.GetSelectedItem();
            PolylineExtract = (POLYLINE_EXTRACT)PolylineExtractControl.GetSelectedItem();
        }

        }

    /**
     * Settings go under a child object named after the class, which is the name ReadProperties
     * looks up. Function is stored by constant name (for example "STDDEV", not "Standard
     * Deviation") so that valueOf can parse it back.
     */
    @Override public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STAttributeSetFromPixel");
        TheWriter.Write("ColumnIndex", ColumnIndex);
        TheWriter.Write("RasterBand", RasterBand);
        TheWriter.Write("Function", Function.name());
        TheWriter.CloseObject();
    }

    /**
     * If the child node is absent, every field keeps its current value. Each Get also uses the
     * current value as its default.
     */
    @Override public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STAttributeSetFromPixel");
        if (MyNode != null) {
            ColumnIndex = MyNode.Get("ColumnIndex", ColumnIndex);
            RasterBand = MyNode.Get("RasterBand", RasterBand);
            // A stored name that matches no constant makes valueOf throw IllegalArgumentException.
            Function = Function.valueOf(MyNode.Get("Function", Function.name()));
        }
    }

    /**
     * Only values that differ from the defaults (-1, 0, MEAN) are added. SetProperties then falls
     * back to the field's current value for any key that is missing.
     */
    @Override public void GetProperties(STProperties TheSettings) throws Exception {
        super.GetProperties(TheSettings);
        if (ColumnIndex != -1) TheSettings.Add(STAttributeSetFromPixel.class, "ColumnIndex", ColumnIndex);
        if (RasterBand != 0) TheSettings.Add(STAttributeSetFromPixel.class, "RasterBand", RasterBand);
        if (Function != FUNCTION.MEAN) TheSettings.Add(STAttributeSetFromPixel.class, "Function", Function.name());
    }

    @Override public void SetProperties(STProperties TheSettings) throws Exception {
        super.SetProperties(TheSettings);
        ColumnIndex = TheSettings.Get(STAttributeSetFromPixel.class, "ColumnIndex", ColumnIndex);
        RasterBand = TheSettings.Get(STAttributeSetFromPixel.class, "RasterBand", RasterBand);
        Function = Function.valueOf(TheSettings.Get(STAttributeSetFromPixel.class, "Function", Function.name()));
    }

    @Override public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);

    }

    /**
     * Input 0 is the vector layer whose table is written, and input 1 is the raster sampled.
     */
    @Override public int GetNumInputs() {
        return 2;
    }

    /**
     * Any index other than 0 or 1 returns null.
     */
    @Override public Class[] GetInputClasses(int Index) throws Exception {
        Class[] Result = null;
        switch (Index) {
            case 0:
                Result = new Class[]{STLayerRegions.class, STLayerPoint.class};
                break;
            case 1:
                Result = new Class[]{STLayerRaster.class};
                break;
        }
        return Result;
    }

    /**
     * There are no outputs, because the results go into the input layer's own table.
     */
    @Override public int GetNumOutputs() {
        return 0;
    }

    @Override public void Process() throws Exception {

        STContent TheTargetLayer = GetInput(0);
        STLayerRaster TheRasterLayer = (STLayerRaster)GetInput(1);  
        STRaster TheRaster = TheRasterLayer.GetRaster();
        
        // Point layers are tested first, so they never reach the STLayerVectors branches below.
        if (TheTargetLayer instanceof STLayerPoint) {
            STLayerPoint TheLayerPoint = (STLayerPoint)TheTargetLayer;
            STTable TheTable = TheLayerPoint.GetTable();
            int XIndex = TheLayerPoint.GetXIndex();
            int YIndex = TheLayerPoint.GetYIndex();
            STColumn XColumn = TheTable.GetColumn(XIndex);
            STColumn YColumn = TheTable.GetColumn(YIndex);
            StartProgress("Extracting Pixels", "");
            try {
                double RefX,RefY;
                int NumRows = TheTable.GetNumRows();
                double[] Pixel;
                double Sample;
                for (int Row = 0; Row < NumRows; Row++) {
                    UpdateProgress("Sampling pixel " + Row + " of " + NumRows, 0, Row, NumRows);
                    RefX = XColumn.GetDoubleCell(Row);
                    RefY = YColumn.GetDoubleCell(Row);
                    // The lookup is by reference (map) coordinates. Rows where it returns null
                    // keep their previous cell value.
                    Pixel = TheRaster.GetPixelByRef(RefX, RefY);
                    if (Pixel != null) {
                        // For a three-band pixel {10, 20, 30} with RasterBand 1, the value written
                        // is 20.
                        Sample = Pixel[RasterBand];
                        TheTable.SetCell(Row, ColumnIndex, Sample);
                    }            
                }
            } finally {
                EndProgress();
                // The notify call sits in finally so table views refresh even when the loop throws
                // partway through.
                TheTable.fireTableDataChanged();
            }
        } else if (TheTargetLayer instanceof STLayerVectors) {

            // This flag records that the linestring branch has handled the layer, so the
            // per-feature branch below is skipped.
            boolean Used = false;
            if (TheTargetLayer instanceof STLayerRegions){
                STLayerRegions TheRegionLayer = (STLayerRegions)TheTargetLayer;
                // Only linestring layers with START or END take this path. ALL falls through to
                // the per-feature statistics.
                if (TheRegionLayer.GetRegionType() == STRegion.TYPE.LINESTRINGS && PolylineExtract != POLYLINE_EXTRACT.ALL){
                    STTable  TheTable = TheRegionLayer.GetTable();
                    STRegions TheRegions = TheRegionLayer.GetRegions();      
                    try{
                        Used = true;
                        int NumRows = TheTable.GetNumRows();
                        double[] Xs;
                        double[] Ys;
                        double[] ThePixel;
                        double TheValue1 = 0;
                        double X=0,Y=0;
                        STRegion TheRegion;
                        for (int Row = 0; Row < NumRows; Row++){
                            UpdateProgress("Sampling pixel " + Row + " of " + NumRows, 0, Row, NumRows);
                            TheRegion = TheRegions.GetRegion(Row);
                            // Coordinates come from indices 0, 0, with a last argument of 0 for X
                            // and 1 for Y, so only those arrays of each feature are read.
                            Xs = TheRegion.GetCoordinateValuesInPoly(0, 0, 0);
                            Ys = TheRegion.GetCoordinateValuesInPoly(0, 0, 1);
                    
                            // The switch has no ALL case because the branch condition excludes it.
                            // X and Y are always assigned before sampling.
                            switch (PolylineExtract){

                                case START:
                                    X = Xs[0];
                                    Y = Ys[0];
                                    break;
                                case END:
                                    // END takes the last vertex, so a line with 5 coordinates uses
                                    // index 4.
                                    X = Xs[Xs.length-1];
                                    Y = Ys[Xs.length-1];
                                    break;
                            }
                            ThePixel = TheRaster.GetPixelByRef(X, Y);
                            if (ThePixel != null) {
                                TheValue1 = ThePixel[RasterBand];
                                TheTable.SetCell(Row, ColumnIndex, TheValue1);
                            }         
                        }
                    } finally {
                        EndProgress();
                        TheTable.fireTableDataChanged();
                    }
                }

            }
            
            // This runs for regions of any type other than START/END linestrings, and for any
            // other STLayerVectors target.
            if (!Used) {
                STLayerVectors TheLayer = (STLayerVectors) TheTargetLayer;
                STTable TheTable = TheLayer.GetTable();

                StartProgress("Extracting pixels", "");
                try {
                    // The source raster's pixel ref width is passed to each GetFeatureRaster call
                    // below.
                    double PixelRefWidth = TheRaster.GetPixelRefWidth();
                    int NumRows = TheTable.GetNumRows();                
                    for (int Row = 0; Row < NumRows; Row++) {
                        UpdateProgress("Sampling raster for feature " + (Row + 1) + " of " + NumRows, 0, Row, NumRows);
                        try {
                            // The value is reset to 0 on each row, so a feature whose raster comes
                            // back null gets 0 written.
                            double TheValue1 = 0;
                            STRaster TheFeatureRaster = TheLayer.GetFeatureRaster(Row, PixelRefWidth);

                            if (TheFeatureRaster != null) {
                                STBounds TheBounds = TheFeatureRaster.GetBounds();
                                // Resamples the source raster onto exactly the feature raster's
                                // bounds and pixel grid; nearest neighbour keeps original pixel
                                // values rather than blending them. Not clipped to the source
                                // raster, which would squeeze the grid where the (padded) feature
                                // raster reaches past it.
                                STSample TheResizer = new STSample(TheBounds, TheFeatureRaster.GetWidthInPixels(), TheFeatureRaster.GetHeightInPixels(), STSample.METHOD.NEAREST);
                                // SetClipToInputBounds(false) keeps the output grid equal to the
                                // feature raster's grid, as the comment above explains.
                                TheResizer.SetClipToInputBounds(false);
                                TheResizer.SetProgressDialog(GetProgressDialog());
                                TheResizer.SetProgressDialogEnabled(GetProgressDialogEnabled());
                                STRaster OriginalRaster = TheResizer.Sample(TheRaster);
                                
                                // The feature's mask matrix is cloned onto the resampled raster
                                // before the histogram is taken. Features without a mask use every
                                // pixel of the resampled grid.
                                if (TheFeatureRaster.HasMask()) OriginalRaster.SetMaskMatrix(STArrayUtil.Clone(TheFeatureRaster.GetMaskMatrix()));
                                STRasterHistogram TheHistogram = OriginalRaster.GetHistogram(null);
                                // For the values 2, 4 and 6, MEAN gives 4, MIN 2 and MAX 6. STDDEV
                                // comes from the histogram's GetStdDev for the chosen band.
                                switch (Function) {
                                    case MEAN:
                                        TheValue1 = TheHistogram.GetMean(RasterBand);
                                        break;
                                    case MIN:
                                        TheValue1 = TheHistogram.GetMin(RasterBand);
                                        break;
                                    case MAX:
                                        TheValue1 = TheHistogram.GetMax(RasterBand);
                                        break;
                                    case STDDEV:
                                        TheValue1 = TheHistogram.GetStdDev(RasterBand);
                                        break;
                                }
                            }
                            // The write is inside the try, so a row that throws is left unchanged
                            // while the loop carries on with the next row.
                            TheTable.SetCell(Row, ColumnIndex, TheValue1);
                        } catch (Exception E) {
                            // features that cannot be sampled are skipped
                        }
                    }
                } finally {
                    EndProgress();
                    TheTable.fireTableDataChanged();
                }

            }
        }
    }

    /**
     * The name set here is the process's display name. All other settings start from their field
     * defaults.
     */
    public STAttributeSetFromPixel() throws Exception {
        SetName("Set Attribute From Pixels");
        
    }

    public void SetColumnIndex(int NewColumnIndex) {
        ColumnIndex = NewColumnIndex;
    }

    public int GetColumnIndex() {
        return ColumnIndex;
    }

    public void SetRasterBand(int NewRasterBand) {
        RasterBand = NewRasterBand;
    }

    public int GetRasterBand() {
        return RasterBand;
    }

    public void SetFunction(FUNCTION NewFunction) {
        Function = NewFunction;
    }

    public FUNCTION GetFunction() {
        return Function;
    }
    

}
