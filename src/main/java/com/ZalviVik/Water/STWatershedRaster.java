/*
 * Builds a watershed raster from a flow-direction raster and a set of pour points, given either as
 * a point layer or as a raster whose positive pixels are pour points. Process passes both inputs
 * to FindWatersheds. That method copies the direction raster, turns point input into an integer
 * pour-point raster and marks each pour-point pixel as a sink. FindWatershedPixels then traces
 * upstream from every pour point through FindFlowOrder. The tracing methods share grid size, mask,
 * direction bytes and output grid through fields that FindWatershedPixels fills before the first
 * trace. The result gets a category painter, and ProcessEnd can show the pixel counts.
 */
package com.ZalviVik.Water;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Painter.STPainterRasterCategory;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.RasterTransform.STFiller;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Transform.STToRaster;

@STScriptingClass
public class STWatershedRaster extends STTransformRaster {

    /**
     * Settings tab that binds input 0 to the pour points, input 1 to the direction raster and
     * output 0 to the watershed layer; GetSettingsFromUI relies on SetSettingsToUI having created
     * the three controls first.
     */
    private class MySettingsPanel extends STControlPanel {

        private STInputControl PourPointControl = null;
        private STInputControl DirectionControl = null;
        private STOutputControl WatershedControl = null;

        @Override
        public void SetSettingsToUI() throws Exception {
            PourPointControl = AddInputControl("Pour Points:", 0);
            DirectionControl = AddInputControl("Direction Raster:", 1);
            WatershedControl = AddOutputControl("Output:", 0);
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception {
            SetInput(0, PourPointControl);
            SetInput(1, DirectionControl);
            SetOutput(0, WatershedControl);
        }
    }

    //----------------------------------------------------------------------
    private class ResultsPanel extends STProcessPanel {

        /**
         * Shows the counters gathered during processing: pixels turned into sinks, and the pixel
         * count of the pour-point raster.
         */
        @Override
        public void SetSettingsToUI() throws Exception {
            AddValueControl("Processed Pixels:", ProcessedPixels);
            AddValueControl("Total Pixels:", TotalPixels);
            UpdateBounds();
        }
    }

    //----------------------------------------------------------------------
    private void SetPourPointsToSinks(STRaster ThePourPointRaster, STRaster TheDirectionRaster) throws Exception {

        // The direction data is requested as UINT8 so that it can be read as a byte matrix below.
        TheDirectionRaster = GetMatchingInputRaster(TheDirectionRaster, STRaster.DATA_TYPE.UINT8, true);

// get general characteristics 
        int WidthPixels = TheDirectionRaster.GetWidthInPixels();
        int HeightPixels = TheDirectionRaster.GetHeightInPixels();
        byte[][] TheMask = TheDirectionRaster.GetMaskMatrix();

// set up arrays
        int[][] PourPointData = ThePourPointRaster.GetMatrixOfInts();
        byte[][] DirectionData = TheDirectionRaster.GetMatrixOfBytes();

// now process the themes by moving over each pixel in each theme
        for (int y = 0; y < HeightPixels; y++) {
            for (int x = 0; x < WidthPixels; x++) {

// only do this for pixels in the mask
                if ((TheMask == null) || (TheMask[y][x] != 0)) {

// only do this for pixels with a pour point
                    if (PourPointData[y][x] > 0) {

// and set the direction to be a sink (direction code 9)
                        DirectionData[y][x] = STFlowDirection.DIRECTION_SINK;
                        ProcessedPixels++;
                    }
                }
            }
        }
    }

    /**
     * Output grid shared with FindFlowOrder; zero means the pixel is not yet claimed by any
     * watershed, and a pixel keeps the first value written to it.
     */
    private int[][] NewWatershedGrid;

    //----------------------------------------------------------------------
    // recursively marks every pixel that drains into the given pixel with
    // the watershed value, following single reaches iteratively
    private void FindFlowOrder(int MaxX, int MaxY, int WaterShedValue) throws Exception {

        try {
            // An out-of-range start pixel throws here, before any neighbour is examined, and the
            // index error is turned into a readable message.
            NewWatershedGrid[MaxY][MaxX] = WaterShedValue;
        } catch (Exception e) {
            throw new Exception("Sorry, one of the pour points is outside the area of the elevation raster.");
        }

// now find the unassigned neighbors that flow into this cell
        int[] NewMaxXs = new int[8];
        int[] NewMaxYs = new int[8];
        byte OppsiteDirection;
        int DirectionIndex;
        int NumPossibleReaches = 1;

// keep following the reach while there is only one upstream neighbor
        while (NumPossibleReaches == 1) {
            NumPossibleReaches = 0;
            for (DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++) {
                int x = MaxX + STFlowDirection.DirectionXs[DirectionIndex];
                int y = MaxY + STFlowDirection.DirectionYs[DirectionIndex];

                if ((y < 0) || (y >= HeightInPixels)) {
                    continue;
                }

                if ((x < 0) || (x >= WidthInPixels)) {
                    continue;
                }

                if ((TheMask == null) || (TheMask[y][x] != 0)) {
                    OppsiteDirection = STFlowDirection.OppositeDirections[DirectionIndex];

                    // A neighbour drains into this pixel when its direction equals the direction
                    // pointing back from it; already claimed pixels are skipped, so a pour point
                    // traced earlier keeps its pixels.
                    if ((NewWatershedGrid[y][x] == 0) && (DirectionGrid[y][x] == OppsiteDirection)) {
                        NewMaxXs[NumPossibleReaches] = x;
                        NewMaxYs[NumPossibleReaches] = y;
                        NumPossibleReaches = NumPossibleReaches + 1;
                    }
                }
            }

            // With exactly one upstream neighbour the walk moves there and scans again; with none
            // the loop ends and the reach is finished.
            if (NumPossibleReaches == 1) {
                MaxX = NewMaxXs[0];
                MaxY = NewMaxYs[0];

                NewWatershedGrid[MaxY][MaxX] = WaterShedValue;
            }
        }

// now branch out on the many reaches
        if (NumPossibleReaches > 1)
        {
            for (int i = 0; i < NumPossibleReaches; i++)
            {
                MaxX = NewMaxXs[i];
                MaxY = NewMaxYs[i];

                // Each branch is traced to its full extent before the next, all with the same
                // watershed value.
                FindFlowOrder(MaxX, MaxY, WaterShedValue);
            }

            NumPossibleReaches = 0;
        }
    }

    /**
     * Grid size, mask and direction bytes of the matched direction raster, stored for
     * FindFlowOrder.
     */
    private int HeightInPixels;
    private int WidthInPixels;
    private byte[][] TheMask;
    private byte[][] DirectionGrid;

    //----------------------------------------------------------------------
    private STRaster FindWatershedPixels(STLayerPoint PourPointLayer, STRaster TheDirectionRaster) throws Exception {

        STRaster NewWatershedRaster = null;
        TheDirectionRaster = GetMatchingInputRaster(TheDirectionRaster, STRaster.DATA_TYPE.UINT8, true);

        StartProgress("Finding the initial watersheds ", "");

        try {
            WidthInPixels = TheDirectionRaster.GetWidthInPixels();
            HeightInPixels = TheDirectionRaster.GetHeightInPixels();
            TheMask = TheDirectionRaster.GetMaskMatrix();
            DirectionGrid = TheDirectionRaster.GetMatrixOfBytes();

            NewWatershedRaster = new STRaster();
            NewWatershedRaster.CopyPropertiesButNotData(TheDirectionRaster);
            NewWatershedRaster.SetDataType(STRaster.DATA_TYPE.INT32);
            NewWatershedRaster.Allocate();

            // The mask array is cloned before being attached to the output raster.
            if (TheDirectionRaster.GetMaskMatrix() != null) {
                NewWatershedRaster.SetMaskMatrix(TheDirectionRaster.GetMaskMatrix().clone());
            }

            NewWatershedGrid = NewWatershedRaster.GetMatrixOfInts();

            // A raster pour-point input comes in as a null layer; each positive pixel in
            // PourPointRaster is a pour point whose value is used as its watershed value.
            if (PourPointLayer == null) {
                int[][] PourPointData = PourPointRaster.GetMatrixOfInts();
                // Pour points are traced in row order, so where watersheds overlap the pixel with
                // the smaller y, then smaller x, claims the shared pixels.
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < WidthInPixels; x++) {
                        if (((TheMask == null) || (TheMask[y][x] != 0)) && (PourPointData[y][x] > 0)) {
                            FindFlowOrder(x, y, PourPointData[y][x]);
                        }
                    }
                }
            }

            int NumPourPoints = (PourPointLayer == null) ? 0 : PourPointLayer.GetNumFeatures();
            for (int i = 0; i < NumPourPoints; i++) {
                UpdateProgress("", 0, NumPourPoints, i);
                double[] Point = PourPointLayer.GetPoint(i);
                double PourPointRefX = Point[0];
                double PourPointRefY = Point[1];

                // Map coordinates are converted to fractional pixel positions and rounded to the
                // nearest pixel.
                int PixelX = STBase.Round(TheDirectionRaster.GetPixelXFromRefX(PourPointRefX));
                int PixelY = STBase.Round(TheDirectionRaster.GetPixelYFromRefY(PourPointRefY));

                // Point watersheds are numbered by feature order starting at 1, e.g. the third
                // point yields 3, so no watershed uses the unassigned value 0.
                int WaterShedValue = i + 1;

                FindFlowOrder(PixelX, PixelY, WaterShedValue);
            }

        } finally {
            EndProgress();
        }

        return NewWatershedRaster;
    }

    //----------------------------------------------------------------------
    STRaster PourPointRaster = null;

    /**
     * Prepares the pour-point raster, turns pour points into sinks and returns the traced
     * watershed raster; the direction raster is copied first so that marking sinks leaves the
     * input layer's raster unchanged.
     */
    private STRaster FindWatersheds(STLayer PourPointLayer, STRaster DirectionRaster) throws Exception {

// work on a copy of the direction raster
STRaster Temp = new STRaster();
        Temp.Copy(DirectionRaster);
        DirectionRaster = Temp;

        if (PourPointLayer instanceof STLayerPoint) {
            // The point layer is cloned before its attribute table is used, because a Value column
            // may be added or its cells rewritten.
            PourPointLayer = (STLayerPoint) PourPointLayer.clone();
            STColumn TheColumn = null;

            int ColumnIndex = -1;
            STTable TheTable = PourPointLayer.GetTable();

            if (TheTable != null) {
                ColumnIndex = TheTable.GetColumnIndexByName("Value");
            } else {
                TheTable = new STTable();
                PourPointLayer.SetTable(TheTable);
            }

            // A missing Value column is added as an integer column.
            if (ColumnIndex == -1) {
                ColumnIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "Value");
            }

            TheColumn = TheTable.GetColumn(ColumnIndex);

            double[] MinMax = TheColumn.GetMinMax();
            int MaxWatershed = (int) MinMax[1];

            // Non-positive values get fresh numbers above the current maximum, e.g. values 3, 0,
            // -1, 5 become 3, 6, 7, 5.
            for (int i = 0; i < TheColumn.GetNumRows(); i++) {
                if (TheColumn.GetIntegerCell(i) <= 0) {
                    MaxWatershed = MaxWatershed + 1;
                    TheColumn.SetCell(i, MaxWatershed);
                }
            }

            PourPointRaster = new STRaster();
            PourPointRaster.CopyPropertiesButNotData(DirectionRaster);
            PourPointRaster.SetDataType(STRaster.DATA_TYPE.INT32);
            PourPointRaster.Allocate();

            // Background pixels are set to 0 so that only rasterized points count as pour points.
            STFiller.Fill(PourPointRaster, 0.0);

            byte[][] TheMask = new byte[PourPointRaster.GetHeightInPixels()][PourPointRaster.GetWidthInPixels()];
            PourPointRaster.SetMaskMatrix(TheMask);

            // Points are burned in by their Value attribute; where several points fall in one
            // pixel the smallest value is kept.
            PourPointRaster = STToRaster.FromAttribute(PourPointLayer, ColumnIndex, STToRaster.ATTRIBUTE_CALC.MIN, PourPointRaster);
            PourPointRaster = STDataType.ConvertToInt(PourPointRaster);
            // The direction raster's mask replaces the mask used during rasterizing, so both
            // rasters share the same valid area.
            if (DirectionRaster.GetMaskMatrix() != null) {
                TheMask = DirectionRaster.GetMaskMatrix().clone();
                PourPointRaster.SetMaskMatrix(TheMask);
            }
        } else {
            PourPointRaster = ((STLayerRaster) PourPointLayer).GetRaster();
        }

        UpdateProgress("Adding pour points as sinks to direction raster", 0, 4, 1);

        SetPourPointsToSinks(PourPointRaster, DirectionRaster);

        UpdateProgress("Finding the watershed pixels", 0, 4, 2);

        // TotalPixels is the whole grid of the pour-point raster, masked pixels included.
        TotalPixels = PourPointRaster.GetHeightInPixels() * PourPointRaster.GetWidthInPixels();

        // A raster pour-point input is passed as null, and its pixels are read from PourPointRaster.
        STRaster WatershedRaster = FindWatershedPixels((PourPointLayer instanceof STLayerPoint) ? (STLayerPoint) PourPointLayer : null, DirectionRaster);

        return WatershedRaster;
    }

    //----------------------------------------------------
    @Override
    public STTransform.TYPE GetTransformType() {
        return STTransform.TYPE.WATER;
    }

    //----------------------------------------------------
    @Override
    public String GetMenuItemText() {
        return "4. Find Initial Watershed Raster...";
    }
    //----------------------
    private final String ColorRampFileName = "Red_Yellow_Blue2.js";
    private int TotalPixels = 0;
    private int ProcessedPixels = 0;

    //----------------------------------------------------
    @Override
    public STBase.PHASE GetPhase() {
        return STBase.PHASE.RELEASED;
    }

    //----------------------------------------------------
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
    }

    //----------------------------------------------------
    @Override
    public int GetNumInputs() {
        return 2;
    }

    //---------------------------------------
    @Override
    public Class[] GetInputClasses(int Index) throws Exception {

        // Only input 0 accepts a point layer; every other index accepts only raster layers.
        Class[] Result = {STLayerRaster.class};
        if (Index == 0) {
            Result = new Class[]{STLayerRaster.class, STLayerPoint.class};
        }
        return Result;
    }

    //----------------------------------------------------
    @Override
    public int GetNumOutputs() {
        return 1;
    }

    //---------------------------------------
    @Override
    public Class[] GetOutputClasses(int Index) throws Exception {
        Class[] Result = null;

        Result = new Class[]{STLayerRaster.class};

        return Result;
    }

    //---------------------------------------
    @Override
    public String GetDefaultOutputName(int Index) throws Exception {
        return "Watersheds";
    }

    //----------------------------------------------------
    @Override
    public void ProcessStart() {
    }

    //----------------------------------------------------
    @Override
    public void Process() throws Exception {
        // Both inputs and the output are cast straight to layer types; input 0 may be a raster or
        // point layer, input 1 must be a raster layer.
        STLayer PourPointLayer = (STLayer) GetInput(0);
        STLayerRaster DirectionLayer = (STLayerRaster) GetInput(1);
        STRaster DirectionRaster = DirectionLayer.GetRaster();

        STLayerRaster WatershedLayer = (STLayerRaster) GetOutput(0);

        StartProgress("Finding initial watersheds", "");

        try {
            UpdateProgress("Setting up data sets", 0, 4, 0);
            STRaster WatershedRaster = FindWatersheds(PourPointLayer, DirectionRaster);

            UpdateProgress("Setting up the output", 0, 4, 3);
            // A null result leaves the output layer unchanged.
            if (WatershedRaster != null) {
                WatershedLayer.SetRaster(WatershedRaster);

                // add color
                int[] TheCategories = STPainterRasterCategory.FindCategories(WatershedRaster);

                // make room for no data and unassigned
                int[] NewCategories = new int[TheCategories.length + 2];

                NewCategories[0] = -2;
                NewCategories[1] = -1;

                for (int i = 0; i < TheCategories.length; i++) {
                    NewCategories[i + 2] = TheCategories[i];
                }

                // Existing painters are removed so that the new category painter is the only
                // content added.
                WatershedLayer.RemoveAllContent();

                STPainterRasterCategory ThePainter = new STPainterRasterCategory();

                STColorRamp TheColorRamp = STColorRamp.GetStandardColorRamp(ColorRampFileName);

                int NumEntries = NewCategories.length;
                // The palette is capped at 255 entries even if there are more categories.
                if (NumEntries > 255) {
                    NumEntries = 255;
                }

                byte[][] PaletteData = TheColorRamp.GetBytePalette(0.0, 255.0, NumEntries);

// clear the colors of the no data and unassigned entries
                PaletteData[0][0] = 0;
                PaletteData[1][0] = 0;
                PaletteData[2][0] = 0;

                PaletteData[0][1] = 0;
                PaletteData[1][1] = 0;
                PaletteData[2][1] = 0;

                STPalette OriginalPalette = new STPalette();
                OriginalPalette.SetData(PaletteData);
                ThePainter.SetPalette(OriginalPalette);
                ThePainter.SetCategories(NewCategories);
                WatershedLayer.InsertContentAtStart(ThePainter, true);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            EndProgress();
        }
    }

    //----------------------------------------------------
    @Override
    public void ProcessEnd() throws Exception {
        // The results dialog opens only when dialogs are shown and the results dialog is enabled;
        // its title uses the name of input 0.
        if (GetShowDialogs()) {
            if (GetResultsDialogEnabled() == true) {

                STSettingsDialog TheDialog = new STSettingsDialog(null, false, this, null, false);
                STContent TheInput0 = GetInput(0);
                TheDialog.setTitle("Results for " + TheInput0.GetName());
                TheDialog.AddTabPanel("Stats", new ResultsPanel(), true);
                TheDialog.UpdateBounds();
                TheDialog.setVisible(true);
            }
        }
    }
}
