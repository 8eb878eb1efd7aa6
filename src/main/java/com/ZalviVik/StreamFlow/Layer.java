/*
 * Keeps one layer's water grid for the stream-flow model and the movement statistics for it, per
 * cell and per input row. SetupForRun allocates the grids and per-row arrays. SetupForInputRow
 * then zeroes the row counters. AddWaterToCurrentGrid changes cell water and sends each change
 * through UpdateInputsAndOutputStats into those counters and the per-cell movement grids.
 * FinishedInputRow copies the counters into the per-row arrays at the run's current input row
 * index, and snapshots the grid into a layer stack when one exists. The watershed mask decides
 * which cells count, and a cached maximum is marked stale by each write through the grid setters.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Painter.STPainterRaster;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerStack;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Utility.STFileUtil;

/**
 * Implements the model's run, input-row and cycle callbacks; the protected members let subclasses
 * read, replace and account for the water grid.
 */
public class Layer implements STStreamFlowInterface {

    /**
     * Tags each water movement so the stats methods know which counter and grid to change;
     * FROM_CHANNEL, UP_IN, UP_OUT, DIVERSION and USE have no case in either stats switch, so moves
     * tagged with them change the grid and no counter.
     */
    public enum MOVE_TYPE {
        LATERAL_IN,
        LATERAL_OUT,
        DOWN_IN,
        DOWN_OUT,
        UP_IN,
        UP_OUT,
        TO_CHANNEL,
        FROM_CHANNEL,
        TO_SURFACE,
        DIVERSION,
        USE
    }
    /**
     * Converts a per-day rate to a per-second rate in MetersPerDayToMetersCubedPerCycle.
     */
    private static final double SECONDS_PER_DAY = 86400.0;
    /**
     * Passed to GetStandardColorRamp by both AddToScene and SaveToScene, so the stack and
     * single-layer views share one ramp.
     */
    private final String ColorRampFileName = "Red_Yellow_Blue2.js";
    private String Name = "Untitled";
    /**
     * Water volume per cell, indexed [y][x] like every grid here.
     */
    private double[][] CurrentGrid = null;
    private double[][] NextGrid = null;
    private STLayerStack TheStack = null;
    protected final STStreamFlow TheModel;
    /**
     * -1 marks the cached maximum as stale; a recomputation starts from 0 and so never returns a
     * value below 0, which keeps -1 from matching a real result.
     */
    private double MaxCurrentWaterVolume = -1;
    /**
     * These per-cell grids are allocated only in SetupForRun and never cleared per input row, so
     * they hold totals for the whole run.
     */
    private double[][] LateralInputGrid = null;
    private double[][] LateralOutputGrid = null;
    private double[][] VerticalInputGrid = null;
    private double[][] VerticalOutputGrid = null;
    private double[][] WaterReturnedToChannelGrid = null;
    private double[][] WaterReturnedToSurfaceGrid = null;
    /**
     * Sum of all volumes aimed at cells outside the mask; reset in SetupForRun.
     */
    private double WaterLostOutsideWatershed = 0;
    /**
     * Cached in SetupForRun and read by AddWaterToCurrentGrid, while GetTotalWaterVolume and
     * GetMaxCurrentWaterVolume fetch the mask from the model on each call.
     */
    private byte[][] TheWatershedMask = null;
    // The total amounts of water utilized in the stream flow calculations, for each input row
    private double[] TotalWaterPerInputRow = null;
    /**
     * Each of these per-row arrays is indexed by the run's input row index and filled by
     * FinishedInputRow.
     */
    private double[] TotalWaterLateralInputsPerInputRow = null;
    private double[] TotalWaterLateralOutputsPerInputRow = null;
    private double[] TotalWaterVerticalInputsPerInputRow = null;
    private double[] TotalWaterVerticalOutputsPerInputRow = null;
    private double[] WaterReturnedToChannelPerInputRow = null;
    private double[] WaterReturnedToSurfacePerInputRow = null;
    private double[] DiversionPerInputRow = null;
    private double[] UsePerInputRow = null;
    /**
     * Running counters for the current input row: zeroed in SetupForInputRow, changed by
     * UpdateInputsAndOutputStats, copied out in FinishedInputRow.
     */
    private double LateralInputsForOneInputRow = 0;
    private double LateralOutputsForOneInputRow = 0;
    private double VerticalInputsForOneInputRow = 0;
    private double VerticalOutputsForOneInputRow = 0;
    private double WaterReturnedToChannelForOneInputRow = 0;
    private double WaterReturnedToSurfaceForOneInputRow = 0;
    private double DiversionForOneInputRow = 0;
    private double UseForOneInputRow = 0;

    /**
     * Wraps the matrix in a model-shaped raster before saving; the TheModel parameter shadows the
     * field of the same name.
     */
    private void SaveMatrixToFile(String TheFilePath, STStreamFlow TheModel, double[][] TheMatrix) throws Exception {

        STRaster Temp = TheModel.GetRasterWithGrid(TheMatrix);
        STFileManager.SaveToFile(TheFilePath, Temp);

    }

    /**
     * Writes only Name inside a "Layer" object, which is the node ReadProperties looks for.
     */
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {

        TheWriter.OpenObject("Layer");

        TheWriter.Write("Name", Name);

        TheWriter.CloseObject();

    }

    /**
     * If there is no "Layer" child, Name is left as it is, and the current Name is passed as the
     * fallback for a missing key.
     */
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {

        STJSONReaderNode MyNode = ParentNode.GetChildNode("Layer");
        if (MyNode != null) {
            Name = MyNode.Get("Name", Name);
        }
    }

    @Override
    public void SetupForCycle() throws Exception {

    }

    @Override
    public void FinishCycle() throws Exception {

    }

    /**
     * Must run before any movement in a row, or the previous row's sums carry into this one.
     */
    @Override
    public void SetupForInputRow() {

        LateralInputsForOneInputRow = 0;
        LateralOutputsForOneInputRow = 0;
        VerticalInputsForOneInputRow = 0;
        VerticalOutputsForOneInputRow = 0;
        WaterReturnedToChannelForOneInputRow = 0;
        WaterReturnedToSurfaceForOneInputRow = 0;
        DiversionForOneInputRow = 0;
        UseForOneInputRow = 0;

    }

    @Override
    public void FinishedInputRow() throws Exception {

        // The arrays below must have been sized by SetupForRun for this run's row count, or this
        // index can fall outside them.
        int InputRowIndex = TheModel.GetRun().GetCurrentInputRowIndex();
        // Taken after the row's movements, so it is the masked total at the end of the row.
        TotalWaterPerInputRow[InputRowIndex] = GetTotalWaterVolume();
        TotalWaterLateralInputsPerInputRow[InputRowIndex] = LateralInputsForOneInputRow;
        TotalWaterLateralOutputsPerInputRow[InputRowIndex] = LateralOutputsForOneInputRow;
        TotalWaterVerticalInputsPerInputRow[InputRowIndex] = VerticalInputsForOneInputRow;
        TotalWaterVerticalOutputsPerInputRow[InputRowIndex] = VerticalOutputsForOneInputRow;
        WaterReturnedToChannelPerInputRow[InputRowIndex] = WaterReturnedToChannelForOneInputRow;
        WaterReturnedToSurfacePerInputRow[InputRowIndex] = WaterReturnedToSurfaceForOneInputRow;
        DiversionPerInputRow[InputRowIndex] = DiversionForOneInputRow;
        UsePerInputRow[InputRowIndex] = UseForOneInputRow;

        // A stack exists only after CreateStack; each row's grid goes into the slot for its index.
        if (TheStack != null) {

            STRaster TempRaster = TheModel.GetRasterWithGrid(CurrentGrid);
            TheStack.SetRaster(InputRowIndex, TempRaster);
        }

    }

    @Override
    public void SetupForRun() throws Exception {

        // Both grids get their shape from the model, and the cached maximum is reset because the
        // grid was replaced.
        CurrentGrid = TheModel.SetupMatrixOfDoubles();
        NextGrid = TheModel.SetupMatrixOfDoubles();

        STGridUtil.FillGrid(CurrentGrid, 0.0);
        MaxCurrentWaterVolume = -1;

        STGridUtil.FillGrid(NextGrid, 0.0);

        WaterLostOutsideWatershed = 0;
        TheWatershedMask = TheModel.GetWatershedMask();

        // When an array's length already matches, it is reused, and its entries keep the last
        // run's values until FinishedInputRow overwrites them.
        int NumInputRows = TheModel.GetRun().GetTotalInputRows();

        // The per input row arrays are allocated again whenever the number of input rows changes
        if (TotalWaterPerInputRow == null || TotalWaterPerInputRow.length != NumInputRows) {
            TotalWaterPerInputRow = new double[NumInputRows];
        }

        if (TotalWaterLateralInputsPerInputRow == null || TotalWaterLateralInputsPerInputRow.length != NumInputRows) {
            TotalWaterLateralInputsPerInputRow = new double[NumInputRows];
        }

        if (TotalWaterLateralOutputsPerInputRow == null || TotalWaterLateralOutputsPerInputRow.length != NumInputRows) {
            TotalWaterLateralOutputsPerInputRow = new double[NumInputRows];
        }

        if (TotalWaterVerticalInputsPerInputRow == null || TotalWaterVerticalInputsPerInputRow.length != NumInputRows) {
            TotalWaterVerticalInputsPerInputRow = new double[NumInputRows];
        }

        if (TotalWaterVerticalOutputsPerInputRow == null || TotalWaterVerticalOutputsPerInputRow.length != NumInputRows) {
            TotalWaterVerticalOutputsPerInputRow = new double[NumInputRows];
        }

        if (WaterReturnedToChannelPerInputRow == null || WaterReturnedToChannelPerInputRow.length != NumInputRows) {
            WaterReturnedToChannelPerInputRow = new double[NumInputRows];
        }

        if (WaterReturnedToSurfacePerInputRow == null || WaterReturnedToSurfacePerInputRow.length != NumInputRows) {
            WaterReturnedToSurfacePerInputRow = new double[NumInputRows];
        }

        if (DiversionPerInputRow == null || DiversionPerInputRow.length != NumInputRows) {
            DiversionPerInputRow = new double[NumInputRows];
        }

        if (UsePerInputRow == null || UsePerInputRow.length != NumInputRows) {
            UsePerInputRow = new double[NumInputRows];
        }

        // Sized [height][width] to match the [y][x] indexing of CurrentGrid; new arrays start at
        // 0.
        int WidthInPixels = TheModel.GetWidthInPixels();
        int HeightInPixels = TheModel.GetHeightInPixels();

        LateralInputGrid = new double[HeightInPixels][WidthInPixels];
        LateralOutputGrid = new double[HeightInPixels][WidthInPixels];
        VerticalInputGrid = new double[HeightInPixels][WidthInPixels];
        VerticalOutputGrid = new double[HeightInPixels][WidthInPixels];
        WaterReturnedToChannelGrid = new double[HeightInPixels][WidthInPixels];
        WaterReturnedToSurfaceGrid = new double[HeightInPixels][WidthInPixels];

    }

    @Override
    public void FinishRun() {
        int Thing = 12;
    }

    /**
     * The model is fixed for the layer's life and supplies grid shapes, the mask, rasters and the
     * run.
     */
    public Layer(STStreamFlow NewModel) {
        TheModel = NewModel;
    }

    protected final String GetName() {
        return Name;
    }

    protected final void SetName(String New) {
        Name = New;
    }

    /**
     * FinalWaterVolume is the masked total of CurrentGrid written as a float; the time series need
     * the per-row arrays from SetupForRun.
     */
    public void Write(STJSONWriter TheWriter) throws Exception {
        double FinalWaterVolume = GetTotalWaterVolume();
        TheWriter.Write("Name", Name);
        TheWriter.Write("FinalWaterVolume", (float) FinalWaterVolume);
        TheWriter.Write("WaterLostOutsideWatershed", WaterLostOutsideWatershed);
        // Write information about what happened each input row
        STStreamFlowRun TheRun = GetRun();
        TheRun.WriteTimeSeriesToOutput(TheWriter, "TotalWaterPerInputRow", TotalWaterPerInputRow);
        TheRun.WriteTimeSeriesToOutput(TheWriter, "TotalWaterLateralInputsPerInputRow", TotalWaterLateralInputsPerInputRow);
        TheRun.WriteTimeSeriesToOutput(TheWriter, "TotalWaterLateralOutputsPerInputRow", TotalWaterLateralOutputsPerInputRow);
        TheRun.WriteTimeSeriesToOutput(TheWriter, "TotalWaterVerticalInputsPerInputRow", TotalWaterVerticalInputsPerInputRow);
        TheRun.WriteTimeSeriesToOutput(TheWriter, "TotalWaterVerticalOutputsPerInputRow", TotalWaterVerticalOutputsPerInputRow);
        TheRun.WriteTimeSeriesToOutput(TheWriter, "WaterReturnedToChannelPerInputRow", WaterReturnedToChannelPerInputRow);
        TheRun.WriteTimeSeriesToOutput(TheWriter, "WaterReturnedToSurfacePerInputRow", WaterReturnedToSurfacePerInputRow);
        TheRun.WriteTimeSeriesToOutput(TheWriter, "DiversionPerInputRow", DiversionPerInputRow);
        TheRun.WriteTimeSeriesToOutput(TheWriter, "UsePerInputRow", UsePerInputRow);
    }

    /**
     * Each layer writes into a subfolder named after itself, so layers with different names use
     * different folders.
     */
    public void SaveContinueFiles(String ConitinueFilePath) throws Exception {
        String FolderPath = STFileUtil.AppendPaths(ConitinueFilePath, Name);
        TheModel.WriteGridToFile(CurrentGrid, FolderPath, "CurrentGrid");
    }

    public STStreamFlow GetModel() {
        return TheModel;
    }

    public STStreamFlowRun GetRun() {
        return TheModel.GetRun();
    }

    /**
     * Gives one raster slot per input row, which FinishedInputRow fills from then on.
     */
    public void CreateStack(int NumInputRows) throws Exception {

        TheStack = new STLayerStack();
        TheStack.SetName(Name + " Water");
        TheStack.SetNumRasters(NumInputRows);

    }

    /**
     * Removes the first existing raster painter before adding a new one, so repeated calls leave
     * one painter; the stack is then put at the start of the scene.
     */
    public void AddToScene(STScene TheScene) throws Exception {

        if (TheStack != null) {
            // Remove the old painter
            STPainterRaster Temp = (STPainterRaster) TheStack.GetContent(STPainterRaster.class, 0, false);
            if (Temp != null) {
                TheStack.RemoveContent(Temp, true);
            }

            STColorRamp TheColorRamp = STColorRamp.GetStandardColorRamp(ColorRampFileName);
            STPainterRaster ThePainter = new STPainterRaster();
            ThePainter.SetColorRamp(TheColorRamp);
            TheStack.InsertContentAtStart(ThePainter, true);
            TheScene.InsertContentAtStart(TheStack);

        }

    }

    /**
     * Builds a separate raster layer from a snapshot of CurrentGrid, painted with the same
     * standard ramp as the stack.
     */
    public void SaveToScene(STScene TheScene, boolean Saturation) throws Exception {

        STRaster TempRaster = TheModel.GetRasterWithGrid(CurrentGrid);
        STLayerRaster TheLayer = new STLayerRaster();
        TheLayer.SetName(this.Name);
        TheLayer.SetRaster(TempRaster);

        STPainterRaster Temp = (STPainterRaster) TheLayer.GetContent(STPainterRaster.class, 0, false);
        if (Temp != null) {
            TheLayer.RemoveContent(Temp, true);
        }
        STPainterRaster ThePainter = new STPainterRaster();
        // We just use the standard color ramp
        STColorRamp TheColorRamp = STColorRamp.GetStandardColorRamp(ColorRampFileName);
        ThePainter.SetColorRamp(TheColorRamp);
        TheLayer.InsertContentAtStart(ThePainter, true);
        TheScene.InsertContentAtStart(TheLayer);

    }

    /**
     * Uses the TheModel parameter, which shadows the field, to build the raster.
     */
    public STRaster GetCurrentRaster(STStreamFlow TheModel) throws Exception {
        STRaster TempRaster = TheModel.GetRasterWithGrid(CurrentGrid);
        return TempRaster;
    }

    /**
     * Arguments come as (x, y) but the grid is read as [y][x].
     */
    public final double GetCurrentGridValue(int x, int y) throws Exception {
        return CurrentGrid[y][x];
    }

    /**
     * Sums only cells whose mask byte is nonzero; for a grid row [1.0, 2.0] with mask row [1, 0]
     * the total is 1.0. The mask must have at least the grid's dimensions.
     */
    public double GetTotalWaterVolume() {

        byte[][] TheMask = TheModel.GetWatershedMask();
        double TheTotal = 0;
        double[] TheRow;
        for (int y = 0; y < CurrentGrid.length; y++) {
            TheRow = CurrentGrid[y];
            for (int x = 0; x < TheRow.length; x++) {
                if (TheMask[y][x] != 0) {
                    TheTotal += CurrentGrid[y][x];

                }
            }
        }
        return TheTotal;

    }

    /**
     * Computed lazily from masked cells and then cached until a grid write sets it back to -1; for
     * masked values 0.5 and 3.0 it returns 3.0, and for an all-zero grid 0.
     */
    public double GetMaxCurrentWaterVolume() {
        if (MaxCurrentWaterVolume == -1) {
            MaxCurrentWaterVolume = 0;
            byte[][] TheMask = TheModel.GetWatershedMask();
            for (int y = 0; y < CurrentGrid.length; y++) {
                double[] TheRow = CurrentGrid[y];
                for (int x = 0; x < TheRow.length; x++) {
                    if (TheMask[y][x] != 0) {
                        double Value = CurrentGrid[y][x];
                        if (Value > MaxCurrentWaterVolume) {
                            MaxCurrentWaterVolume = Value;
                        }
                    }
                }
            }
        }
        return MaxCurrentWaterVolume;
    }

    protected double[] GetTotalWaterPerInputRow() {
        return TotalWaterPerInputRow;
    }

    /**
     * Outputs subtract the volume, so a removal passed as a negative volume counts as a positive
     * output: a LATERAL_OUT call with -2.5 raises LateralOutputsForOneInputRow by 2.5. Inputs add
     * the volume as given.
     */
    protected void UpdateInputsAndOutputStats(int x, int y, double WaterVolume, MOVE_TYPE Type) throws Exception {

        switch (Type) {
            case LATERAL_IN:
                LateralInputsForOneInputRow += WaterVolume;
                LateralInputGrid[y][x] += WaterVolume;
                break;
            case LATERAL_OUT:
                LateralOutputsForOneInputRow -= WaterVolume;
                LateralOutputGrid[y][x] -= WaterVolume;
                break;
            case DOWN_IN:
                VerticalInputsForOneInputRow += WaterVolume;
                VerticalInputGrid[y][x] += WaterVolume;
                break;
            case DOWN_OUT:
                VerticalOutputsForOneInputRow -= WaterVolume;
                VerticalOutputGrid[y][x] -= WaterVolume;
                break;
            case TO_CHANNEL:
                WaterReturnedToChannelForOneInputRow -= WaterVolume;
                WaterReturnedToChannelGrid[y][x] -= WaterVolume;
                break;
            case TO_SURFACE:
                WaterReturnedToSurfaceForOneInputRow -= WaterVolume;
                WaterReturnedToSurfaceGrid[y][x] -= WaterVolume;
                break;
        }

    }

    // Updates only the per input row totals, not the grids
    protected void UpdateInputsAndOutputStats(double WaterVolume, MOVE_TYPE Type) throws Exception {

        // Handles only LATERAL_IN, LATERAL_OUT, DOWN_OUT and TO_SURFACE, with the same signs as
        // the per-cell version; DOWN_IN and TO_CHANNEL change nothing here.
        switch (Type) {
            case LATERAL_IN:
                LateralInputsForOneInputRow += WaterVolume;
                break;
            case LATERAL_OUT:
                LateralOutputsForOneInputRow -= WaterVolume;
                break;
            case DOWN_OUT:
                VerticalOutputsForOneInputRow -= WaterVolume;
                break;
            case TO_SURFACE:
                WaterReturnedToSurfaceForOneInputRow -= WaterVolume;
                break;

        }

    }

    /**
     * Total size of the tiny negative results that AddWaterToCurrentGrid clamped to zero.
     */
    private double LostToRounding = 0;

    /**
     * A volume aimed at a cell outside the mask is counted as lost, leaving the grid and the stats
     * as they were; a removal there is given as a negative volume, so it lowers the lost total.
     */
    public void AddWaterToCurrentGrid(int x, int y, double WaterVolume, MOVE_TYPE Type) throws Exception {
        if (TheWatershedMask[y][x] == 0) {
            WaterLostOutsideWatershed += WaterVolume;
        } else {
            double NewWater = CurrentGrid[y][x] + WaterVolume;

            if (Double.isFinite(NewWater) == false) {
                throw new Exception("non-finite water value");
            }

            // Tiny negatives are clamped: a cell holding 1.0 given -1.00000000001 ends near
            // -1e-11, which becomes 0 and adds 1e-11 to LostToRounding, while -1.1 throws.
            if (NewWater < 0) {
                double AbsNewWater = Math.abs(NewWater);
                // Only tiny negative values are accepted as rounding errors
                if (!(AbsNewWater < 1.0E-10)) {
                    throw new Exception("Sorry, the specified amount of water to remove is negative (this should not happen).");
                }
                LostToRounding += AbsNewWater;
                NewWater = 0;
            }

            if (Double.isFinite(NewWater) == false) {
                throw new Exception("non-finite water value");
            }

            // The stats get the requested volume, not the clamped change, and are updated before
            // the cell is written.
            UpdateInputsAndOutputStats(x, y, WaterVolume, Type);
            CurrentGrid[y][x] = NewWater;
            // Any change to the grid can change the maximum, so the cache is marked stale.
            MaxCurrentWaterVolume = -1;

        }
    }

    /**
     * Rejects NaN and negatives before the write, then marks the cached maximum stale.
     */
    public void SetCurrentGridValue(int x, int y, double Value) throws Exception {

        if (Double.isNaN(Value) == true) {
            throw new Exception("Sorry, not a number");
        }

        if (Value < 0.0) {
            throw new Exception("Sorry, the water volume cannot be negative");
        }

        CurrentGrid[y][x] = Value;
        MaxCurrentWaterVolume = -1;
    }

    protected double[][] GetCurrentGrid() {
        return CurrentGrid;
    }

    /**
     * Swaps in the given array as it is, without checks, and marks the cached maximum stale.
     */
    protected void SetCurrentGrid2(double[][] NewCurrentGrid) throws Exception {

        CurrentGrid = NewCurrentGrid;
        MaxCurrentWaterVolume = -1;

    }

    /**
     * Surface, soil and channel variants of a movement share one grid; any type not listed returns
     * null.
     */
    protected double[][] GetGrid(STSpatialDataTypes.SPATIAL_DATA_TYPE TheType) {
        
        double[][] Result = null;
        switch (TheType) {
            case SURFACE_WATER_LATERAL_INPUTS:
            case SOIL_WATER_LATERAL_INPUTS:
                Result = LateralInputGrid;
                break;
            case SURFACE_WATER_LATERAL_OUTPUTS:
            case SOIL_WATER_LATERAL_OUTPUTS:
                Result = LateralOutputGrid;
                break;
            case SURFACE_WATER_DOWNWARD_INPUTS:
            case SOIL_WATER_DOWNWARD_INPUTS:
                Result = VerticalInputGrid;
                break;
            case SURFACE_WATER_DOWNWARD_OUTPUTS:
            case SOIL_WATER_DOWNWARD_OUTPUTS:
                Result = VerticalOutputGrid;
                break;
            case SURFACE_WATER_RETURNED_TO_CHANNEL:
            case SOIL_WATER_RETURNED_TO_CHANNEL:
                Result = WaterReturnedToChannelGrid;
                break;
            case SOIL_WATER_RETURNED_TO_SURFACE:
            case CHANNEL_WATER_RETURNED_TO_SURFACE:
                Result = WaterReturnedToSurfaceGrid;
                break;
        }

        return Result;
    }

    /**
     * A zero rate returns 0 without asking for the run. Otherwise, 0.864 m/day gives 1e-5 m/s;
     * with 3600 seconds per cycle that is 0.036 m, and with a cell area of 100 m² it is 3.6 m³ per
     * cycle.
     */
    public double MetersPerDayToMetersCubedPerCycle(double MetersPerDay) {
        double MetersCubedPerCycle = 0;
        if (MetersPerDay == 0) {
            MetersCubedPerCycle = 0;
        } else {
            // This is the velocity in meters per second
            double MetersPerSecond = MetersPerDay / SECONDS_PER_DAY;

            // Determine how many seconds each cycle covers
            STStreamFlowRun TheRun = GetRun();
            double SecondsPerCycle = TheRun.GetSecondsPerCycle();

            // Determine how many meters the water moves per cycle
            double MetersPerCycle = MetersPerSecond * SecondsPerCycle;

            // Determine how many meters cubed move per cycle
            MetersCubedPerCycle = MetersPerCycle * TheModel.GetCellArea();
        }

        return MetersCubedPerCycle;
    }

}
