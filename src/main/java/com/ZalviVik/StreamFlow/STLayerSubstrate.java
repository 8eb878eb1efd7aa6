/*
 * Models one soil (substrate) layer of a grid-based water flow model, in which each watershed cell
 * holds a water volume capped by a capacity built from thickness, rock fraction and porosity. Soil
 * parameters come from a per-parameter raster when one is loaded, otherwise from the overall soil
 * type, overridden per cell by a soil-type ID grid that indexes the project's soil-type table.
 * SetupForRun must run before the water-moving and conductivity methods, because it fills
 * MaxWaterVolumeInSoilCell, which they all index. For each input row, SetupForInputRow zeros the
 * accumulators, ApplyTransporationToCell and MoveWaterIntoConfluence add to them, and
 * FinishedInputRow stores them in per-row arrays that Write outputs.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STProject;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Painter.STPainterRaster;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STFileUtil;

/**
 * Extends Layer, whose current grid holds each cell's water volume; the overrides below cap every
 * write at the cell's capacity.
 */
public class STLayerSubstrate extends Layer {
    // Variables that are specific to this layer
    private final double AccelerationOfGravity = 9.807;//mks
    private final double DensityOfWater = 997; // kg / m3
    
    final private String ColorRampFileName = "Red_Yellow_Blue2.js";

    /**
     * Used by GetThickness for every cell when no ThicknessGrid is loaded.
     */
    private double OverallThickness = 0.5; // meters
    /**
     * If still null after Initialize, set to the soil type at ID 1 of the project table.
     */
    private STSoilType OverallSubstrateType = null;
    private String SubstrateTypeFilePath = null;
    private double OverallFragmentRockProportion = 0.0;
    private String FragmentRockProportionFilePath = null;
    private String ThicknessFilePath = null;
    /**
     * Multiplied directly by each cell's capacity in SetupForRun, so it is a fraction: 0.5 starts
     * a 16 m3 cell at 8 m3.
     */
    private double StartingSaturationPercent = 0.5;
    /**
     * Lower bound applied to conductivity after depth scaling in GetKInMetersPerDay.
     */
    private double KMin = 0;
    /**
     * Persisted through WriteProperties, ReadProperties and Write, and exposed through accessors.
     */
    private int MinAccumulationForChannel = 10;
    
    /**
     * Built on first call to GetSoilIDRaster and cached; cleared by ResetGrids and
     * SetSubstrateTypeFilePath.
     */
    private STRaster SubstrateIDRaster = null;//just for saving to geotiff.
    
    /**
     * All grids are indexed [y][x] and resampled to the model grid through GetMatchingRaster.
     */
    private int[][] SubstrateTypeIDGrid = null;
    private double FragmentRockProportionGrid[][] = null;
    /**
     * Filled only in SUBSTRATE_PARAMETER_RASTERS mode; when non-null they take precedence over the
     * soil-type values for each cell.
     */
    private double KSatGrid[][] = null;
    private double PorosityGrid[][] = null;
    private double CampbellsbGrid[][] = null;
    private double AirEntryTensionGrid[][] = null;
   private double FieldCapacityGrid[][] = null;
    private double WiltingPointGrid[][] = null;
    
    /**
     * Cleared only by SetThicknessFilePath, not by ResetGrids.
     */
    private double ThicknessGrid[][] = null;    
    
    /**
     * Zero-based; it sets the file-name suffix, the layer name and the depth lookup in the model.
     */
    private int SubstrateLayerIndex = 0;

    /**
     * Capacity per cell, filled in SetupForRun; cells outside the watershed mask keep 0.
     */
    private double MaxWaterVolumeInSoilCell[][] = null;
    private double InitialTotalWaterVolume = 0; // with units of cubic meters

    /**
     * Static, so all instances share it; Initialize reloads it each time, and soil-type IDs index
     * it directly.
     */
    private static STSoilType SubstrateTypeByIDArray[] = null;
    /**
     * Conductivity table for the overall soil type, indexed by whole saturation percent; replaced
     * by SetOverallSoilType.
     */
    private double KValuesInMetersPerDay[] = null;
    
    /**
     * Sized to the run's input-row count in SetupForRun and indexed by the current row in
     * FinishedInputRow.
     */
    private double ETPerInputRow[] = null; // meters
    /**
     * Per-row accumulators, zeroed in SetupForInputRow.
     */
    private double ETForOneInputRow = 0; // meters
    private double TotalTranspirationForRun;
    private double FlowIntoConfluenceCMS[] = null;
    private double FlowIntoConfluence[] = null; // cubic meters;
    private double FlowIntoConfluencePerInputRow = 0; // cubic meters
    private double TotalWaterToConfluence = 0; // cubic meters
    
    /**
     * Counters that limit each console message to one print per layer instance.
     */
    private int NumSubstrateWaterVolumeSetToZero = 0;
    private int NumSaturationIsZeroOrInfinite = 0;
    

    /**
     * Appends the one-based layer number and ".tif" to the path prefix, so layer index 0 with
     * prefix "dir/SoilLayer_KSat" loads "dir/SoilLayer_KSat1.tif". The raster is then resampled
     * bilinearly onto the model grid.
     */
    private double[][] GetDoubleGridFromFile(String FilePath) throws Exception {
        
        FilePath += (SubstrateLayerIndex + 1) + ".tif";
        
        STRaster Temp = new STRaster();
        STFileManager.LoadFromFile(FilePath, Temp);

        Temp = TheModel.GetMatchingRaster(Temp, STSample.METHOD.BILINEAR);

        double[][] TempGrid = Temp.GetMatrixOfDoubles();
        return TempGrid;
    }

    // Setup the grids 
    private void Initialize() throws Exception {
        
        // Load the SubstrateTypeByID array from the project's current substrate types
        STProject TheProject = STApp.GetProject();
        // The shared ID table is refreshed on every call, so IDs follow the project's current soil
        // types.
        STSoilTypes TheSoilTypes = TheProject.GetSoilTypes();
        SubstrateTypeByIDArray = TheSoilTypes.GetSoilTypesByIDArray();
        
        // The ID grid is needed in ID-file mode and in raster mode; it loads once and stays until
        // ResetGrids or SetSubstrateTypeFilePath clears it.
        boolean NeedsSubstrateTypeGrid = ((TheModel.GetSubstrateParameterSource() == STStreamFlow.SUBSTRATE_PARAMETER_SOURCE.SUBSTRATE_TYPE_ID_FILE_PATH) ||
                                                    (TheModel.GetSubstrateParameterSource() == STStreamFlow.SUBSTRATE_PARAMETER_SOURCE.SUBSTRATE_PARAMETER_RASTERS));
        if (NeedsSubstrateTypeGrid && ((SubstrateTypeIDGrid == null))) {
            if ((SubstrateTypeFilePath != null) && (!SubstrateTypeFilePath.equals(""))) {
                
                STRaster Temp = new STRaster();
                STFileManager.LoadFromFile(SubstrateTypeFilePath, Temp);
                
                // Nearest-neighbour sampling keeps each cell's value equal to an ID from the
                // source instead of a blend of neighbouring IDs.
                Temp = TheModel.GetMatchingRaster(Temp, STSample.METHOD.NEAREST);
                
                SubstrateTypeIDGrid = Temp.GetMatrixOfInts();
            }
        }

        // Each parameter raster's folder is the configured path up to and including its last '/',
        // so "data/soil/types.tif" gives "data/soil/"; with no '/', lastIndexOf gives -1 and the
        // folder is empty.
        if (TheModel.GetSubstrateParameterSource() == STStreamFlow.SUBSTRATE_PARAMETER_SOURCE.SUBSTRATE_PARAMETER_RASTERS) {
            if (FragmentRockProportionGrid == null) {
                if ((FragmentRockProportionFilePath != null) && (!FragmentRockProportionFilePath.equals(""))) {
                    int Index = FragmentRockProportionFilePath.lastIndexOf("/");
                    String FolderPath = FragmentRockProportionFilePath.substring(0, Index + 1);
                    FragmentRockProportionGrid = GetDoubleGridFromFile(FolderPath + "SoilLayer_FragmentRockProportion");
                }
            }

            // A null CampbellsbGrid stands for all six type-derived grids, which load together
            // from the folder of SubstrateTypeFilePath.
            if (CampbellsbGrid == null) {
                if ((SubstrateTypeFilePath != null) && (!SubstrateTypeFilePath.equals(""))) {
                    int Index = SubstrateTypeFilePath.lastIndexOf("/");
                    String FolderPath = SubstrateTypeFilePath.substring(0, Index + 1);
                    KSatGrid = GetDoubleGridFromFile(FolderPath + "SoilLayer_KSat");
                    PorosityGrid = GetDoubleGridFromFile(FolderPath + "SoilLayer_Porosity");
                    CampbellsbGrid = GetDoubleGridFromFile(FolderPath + "SoilLayer_Campbellsb");
                    AirEntryTensionGrid = GetDoubleGridFromFile(FolderPath + "SoilLayer_AirEntryTension");
                    FieldCapacityGrid = GetDoubleGridFromFile(FolderPath + "SoilLayer_FieldCapacity");
                    WiltingPointGrid = GetDoubleGridFromFile(FolderPath + "SoilLayer_WiltingPoint");
                }
            }
        }

        // Thickness loads in every parameter-source mode whenever a path is set, and is converted
        // to FLOAT64 before the doubles are read.
        if (ThicknessGrid == null) {
            if ((ThicknessFilePath != null) && (!ThicknessFilePath.equals(""))) {  
                
                STRaster Temp = new STRaster();
                STFileManager.LoadFromFile(ThicknessFilePath, Temp);
                
                Temp = TheModel.GetMatchingRaster(Temp, STSample.METHOD.BILINEAR);
                if (Temp.GetDataType() != STRaster.DATA_TYPE.FLOAT64) {
                    Temp = STDataType.ConvertToDouble(Temp);
                }
                
                ThicknessGrid = Temp.GetMatrixOfDoubles();
            }
        }
        
        // The default relies on the project's ID table having an entry at index 1.
        if (OverallSubstrateType == null) {
            SetOverallSoilType(SubstrateTypeByIDArray[1]);
        }
    }
    


    /**
     * Clears the type-ID and parameter grids so the next Initialize (in SetupForRun) reloads them;
     * thickness and capacity grids are kept.
     */
    public void ResetGrids()
    {
        SubstrateTypeIDGrid = null;
        SubstrateIDRaster = null;
        FragmentRockProportionGrid = null;
        KSatGrid = null;
        PorosityGrid = null;
        CampbellsbGrid = null;
        AirEntryTensionGrid = null;
        FieldCapacityGrid = null;
        WiltingPointGrid = null;
    }

    /**
     * Settings go under an "STSoilLayer" object; the overall type is stored by ID and only when
     * one is set.
     */
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STSoilLayer");
        if (OverallSubstrateType != null) {
            // this is a node that needs to be read before certain dependent properties
                TheWriter.Write("OverallSoilTypeID", OverallSubstrateType.GetID());
            }
        TheWriter.Write("Thickness", OverallThickness);
        TheWriter.Write("ThicknessFilePath", ThicknessFilePath);
        TheWriter.Write("SoilTypeFilePath", SubstrateTypeFilePath);
        TheWriter.Write("OverallProportionRock", OverallFragmentRockProportion);
        TheWriter.Write("ProportionRockFilePath", FragmentRockProportionFilePath);
        TheWriter.Write("StartingSaturationPercent", StartingSaturationPercent);
        TheWriter.Write("KMin", KMin);
        TheWriter.Write("MinAccumulationForChannel", MinAccumulationForChannel);

        TheWriter.CloseObject();
    }

    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);

        // A missing node leaves every field at its current value.
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STSoilLayer");
        if (MyNode != null) {
            OverallThickness = MyNode.Get("Thickness", OverallThickness);
            ThicknessFilePath = MyNode.Get("ThicknessFilePath", ThicknessFilePath);
            // this is a node that needs to be read before certain dependent properties
            int OverallSoilTypeID = MyNode.Get("OverallSoilTypeID", -1);
            // A missing ID reads as -1 and keeps the type chosen at construction.
            if (OverallSoilTypeID >= 0)
            {
                Initialize();
                OverallSubstrateType = SubstrateTypeByIDArray[OverallSoilTypeID];
            }
            
            SubstrateTypeFilePath = MyNode.Get("SoilTypeFilePath", SubstrateTypeFilePath);
            OverallFragmentRockProportion = MyNode.Get("OverallProportionRock", OverallFragmentRockProportion);
            FragmentRockProportionFilePath = MyNode.Get("ProportionRockFilePath", FragmentRockProportionFilePath);
            StartingSaturationPercent = MyNode.Get("StartingSaturationPercent", StartingSaturationPercent);
            KMin = MyNode.Get("KMin", KMin);
            MinAccumulationForChannel = MyNode.Get("MinAccumulationForChannel", MinAccumulationForChannel);
        }
    }

    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        
    }

    /**
     * Resets run totals, loads grids, then gives each masked cell its capacity and starting volume
     * before recording the initial total.
     */
    @Override
    public void SetupForRun() throws Exception {
        super.SetupForRun();
        TotalTranspirationForRun = 0;
        TotalWaterToConfluence = 0;
        
        Initialize();
        double PixelRefWidth = TheModel.GetPixelRefWidth();
        byte WatershedMask[][] = TheModel.GetWatershedMask();
        double CurrentGrid[][] = GetCurrentGrid();
        int WidthInPixels = TheModel.GetWidthInPixels();
        int HeightInPixels = TheModel.GetHeightInPixels();

        MaxWaterVolumeInSoilCell = new double[HeightInPixels][WidthInPixels];

        for (int y = 0; y < HeightInPixels; y++) {
            for (int x = 0; x < WidthInPixels; x++) {
                // Unmasked cells keep zero capacity, and their current-grid values are not
                // touched.
                if (WatershedMask[y][x] != 0) {
                    // Capacity = thickness × width² × (1 − rock) × porosity; with 0.5 m, 10 m, 0.2
                    // and 0.4 this gives 50 × 0.8 × 0.4 = 16 m3.
                    double CellVolume = GetThickness(x, y) * PixelRefWidth * PixelRefWidth;
                    double FragmentRockProportion = GetFragmentRockProportion(x, y);
                    double MaxWaterVolume = CellVolume * (1 - FragmentRockProportion);
                    double Porosity = GetPorosity(x, y);
                    MaxWaterVolume *= Porosity;
                    MaxWaterVolumeInSoilCell[y][x] = MaxWaterVolume;
                    if (MaxWaterVolume == 0)
                    {
                        int u = 12;
                    }
                    double InitialWaterVolumePerCell = MaxWaterVolume * StartingSaturationPercent;
                    CurrentGrid[y][x] = InitialWaterVolumePerCell;
                    
                    // A NaN or infinite starting volume ends setup with an exception.
                    if (!Double.isFinite(InitialWaterVolumePerCell))
                    {
                        throw new Exception("non-finite water value");
                    }
                }
            }
        }

        // The filled grid is stored back on the layer before GetTotalWaterVolume reads it.
        SetCurrentGrid2(CurrentGrid);

        InitialTotalWaterVolume = GetTotalWaterVolume();

        // One slot per input row for the time series written in Write.
        int NumInputRows = GetRun().GetTotalInputRows();
        ETPerInputRow = new double[NumInputRows];
        FlowIntoConfluenceCMS = new double[NumInputRows];
        FlowIntoConfluence = new double[NumInputRows];
    }

    @Override
    public void SetupForInputRow() {
        super.SetupForInputRow();
        ETForOneInputRow = 0;
        FlowIntoConfluencePerInputRow = 0;
    }

    /**
     * Stores the row totals; the per-second rate divides the row's volume by the row length, so
     * 3600 m3 over a 3600 s row gives 1.0. Because a double is divided by an int, a zero row
     * length gives Infinity or NaN rather than an exception.
     */
    @Override
    public void FinishedInputRow() throws Exception {
        super.FinishedInputRow();

        int InputRowIndex = GetRun().GetCurrentInputRowIndex();
        int SecondsPerInputRow = GetRun().GetSecondsPerInputRow();

        ETPerInputRow[InputRowIndex] = ETForOneInputRow;
        FlowIntoConfluenceCMS[InputRowIndex] = FlowIntoConfluencePerInputRow / SecondsPerInputRow;
        FlowIntoConfluence[InputRowIndex] = FlowIntoConfluencePerInputRow;
    }

    /**
     * Writes settings and the three per-row series for output; several numeric values are narrowed
     * to float first.
     */
    @Override
    public void Write(STJSONWriter TheWriter) throws Exception {
        super.Write(TheWriter);

        TheWriter.Write("Thickness", OverallThickness);
        TheWriter.Write("ThicknessFilePath", ThicknessFilePath);
        TheWriter.Write("StartingSaturationPercent", (float) StartingSaturationPercent);
        TheWriter.Write("InitialTotalWaterVolume", (float) InitialTotalWaterVolume);
        
        TheWriter.Write("MinAccumulationForChannel", (float) MinAccumulationForChannel);
        TheWriter.Write("KMin", (float) KMin);
        TheWriter.Write("TheProportionRock", OverallFragmentRockProportion);
        TheWriter.Write("ProportionRockFilePath", FragmentRockProportionFilePath);

        TheWriter.Write("SoilTypeFilePath", SubstrateTypeFilePath);
        if (OverallSubstrateType != null) {
            TheWriter.Write("SoilTypeID", OverallSubstrateType.GetID());
            TheWriter.Write("SoilTypeName", OverallSubstrateType.GetName());
        }


        STStreamFlowRun TheRun = GetRun();



        TheRun.WriteTimeSeriesToOutput(TheWriter, "ETPerInputRow", ETPerInputRow);
        TheRun.WriteTimeSeriesToOutput(TheWriter, "FlowIntoConfluenceCMS", FlowIntoConfluenceCMS);
        TheRun.WriteTimeSeriesToOutput(TheWriter, "FlowIntoConfluence", FlowIntoConfluence);

    }

    /**
     * Saves the saturation grid in a subfolder named after the layer, for continuing a run.
     */
    @Override
    public void SaveContinueFiles(String ConitinueFilePath) throws Exception {

        super.SaveContinueFiles(ConitinueFilePath);

        String FolderPath = STFileUtil.AppendPaths(ConitinueFilePath, GetName());
        
        double TheSaturationGrid[][] = GetSaturationGrid();
        TheModel.WriteGridToFile(TheSaturationGrid, FolderPath, "SaturationGrid");
    }

    /**
     * Adds a raster layer to the scene showing either water volume or saturation (volume /
     * capacity), drawn with a fresh color-ramp painter.
     */
    @Override
    public void SaveToScene(STScene TheScene, boolean Saturation) throws Exception {
        
        STStreamFlow TheModel = GetModel();
        String Name = GetName();

        double[][] TheGrid = GetCurrentGrid();

        if (Saturation) {
            int NumRows = TheGrid.length;
            int NumCols = TheGrid[0].length;

            byte[][] WatershedMask = TheModel.GetWatershedMask();

            double[][] SaturationGrid = new double[NumRows][NumCols];
            TheModel.GetPixelRefWidth();

            for (int y = 0; y < NumRows; y++) {
                for (int x = 0; x < NumCols; x++) {
                    if (WatershedMask[y][x] != 0) {
                        double MaxWaterVolume = MaxWaterVolumeInSoilCell[y][x];
                        // No capacity check here: a masked cell with zero capacity gives NaN or
                        // Infinity, unlike GetSaturationGrid, which leaves such cells at 0.
                        SaturationGrid[y][x] = TheGrid[y][x] / MaxWaterVolume;
                    }
                }
            }
            TheGrid = SaturationGrid;
        }

        
        STRaster TempRaster = TheModel.GetRasterWithGrid(TheGrid);
        STLayerRaster TheLayer = new STLayerRaster();
        TheLayer.SetName(Name);
        
TheLayer.SetRaster(TempRaster);

        // Any raster painter already on the layer is removed so the color-ramp painter inserted
        // below is the one used.
        STPainterRaster Temp = (STPainterRaster) TheLayer.GetContent(STPainterRaster.class, 0, false);
        if (Temp != null) {
            TheLayer.RemoveContent(Temp, true);
        }

        STPainterRaster ThePainter = new STPainterRaster();
        STColorRamp TheColorRamp = STColorRamp.GetStandardColorRamp(ColorRampFileName);
        ThePainter.SetColorRamp(TheColorRamp);

        TheLayer.InsertContentAtStart(ThePainter, true);

        TheScene.InsertContentAtStart(TheLayer);
    }

    /**
     * When the sum would exceed capacity, the cell is set to capacity and the surplus is not
     * stored anywhere: capacity 10, current 9 and +3 gives 10. Otherwise the base class adds the
     * amount, which can leave a negative volume.
     */
    @Override
    public void AddWaterToCurrentGrid(int x, int y, double VolumeMovingBetweenCells, MOVE_TYPE Type) throws Exception {
        
        if (GetCurrentGridValue(x, y) > 0)
        {
            if ((GetCurrentGridValue(x, y) + VolumeMovingBetweenCells) == 0)
            {
                int u = 12;
            }
        }
        
        double NewWaterVolume = GetCurrentGridValue(x, y) + VolumeMovingBetweenCells;
        double MaxWater = MaxWaterVolumeInSoilCell[y][x];
        
        if (NewWaterVolume > MaxWater)
        {
            SetCurrentGridValue(x, y, MaxWater);
        }
        else
        {
            super.AddWaterToCurrentGrid(x, y, VolumeMovingBetweenCells, Type);
        }

        double CurrentWaterVolume = GetCurrentGridValue(x, y);
        if (CurrentWaterVolume <= 0)
        {
            // Only the first zero or negative volume is reported, because the counter is only
            // incremented here.
            if (NumSubstrateWaterVolumeSetToZero == 0)
            {
                System.out.println("Substrate water volume set to 0 at x=" + x + ", y=" + y);
                NumSubstrateWaterVolumeSetToZero++;
            }
        }        
    }


    /**
     * Caps values only from above; zero and negative values pass to the base class unchanged.
     */
    @Override
    public void SetCurrentGridValue(int x, int y, double Value) throws Exception {
        
        if (Value > MaxWaterVolumeInSoilCell[y][x])
        {
            Value = MaxWaterVolumeInSoilCell[y][x];
        }
        
        super.SetCurrentGridValue(x, y, Value);
    }
    
    // CONSTRUCTION
    public STLayerSubstrate(STStreamFlow NewModel, int New) throws Exception {
        super(NewModel);
        SubstrateLayerIndex = New;
        SetName("Soil Layer" + (New + 1));
        
        Initialize();
    }

    /**
     * Returns 0 for cells with zero capacity, including all unmasked cells. Throws if the volume
     * exceeds capacity, and treats a negative volume as empty.
     */
    public double GetKInMetersPerDay(int x, int y)
            throws Exception {

        double KValue = 0;
        double CurrentWaterVolume = GetCurrentGridValue(x, y);

        if (MaxWaterVolumeInSoilCell[y][x] > 0) // avoid divide by 0
        {
            if (CurrentWaterVolume > MaxWaterVolumeInSoilCell[y][x])
            {
                throw new Exception("CurrentWaterVolume > MaxWaterVolumeInSoilCell");
            }

            if (CurrentWaterVolume < 0)
            {
                CurrentWaterVolume = 0;
            }
            
            double Saturation = 0;
            if (MaxWaterVolumeInSoilCell[y][x] > 0) {
                Saturation = CurrentWaterVolume / MaxWaterVolumeInSoilCell[y][x];
            }

            if (Saturation < 0)
            {
                throw new Exception("Invalid Saturation");
            }
            
            STSAL TheSAL = (STSAL) GetModel();
            switch (TheSAL.GetSubstrateKEquation())
            {
                // Saturation × 100 is split into a whole index and a fraction, then interpolated:
                // 0.437 gives index 43, fraction 0.7, K = K[43] + 0.7 × (K[44] − K[43]). Exactly
                // 100% has no fraction and uses K[100]. This table always comes from the overall
                // type, even when an ID grid is loaded.
                case K_CURVES:
                    
                    
                    double SaturationPercent = Saturation * 100;
                    int SaturationIndex = (int) Math.floor(SaturationPercent);
                    double SaturationRemainder = SaturationPercent - SaturationIndex;

                    KValue = KValuesInMetersPerDay[SaturationIndex];

                    if ((SaturationRemainder != 0) && (SaturationIndex < 101)) // need to interpolate
                    {
                        double Range = KValuesInMetersPerDay[SaturationIndex + 1] - KValuesInMetersPerDay[SaturationIndex];

                        KValue = KValuesInMetersPerDay[SaturationIndex] + (Range * SaturationRemainder);
                    }
                    
                    break;
                // K = Ksat × S^c; with b = 4, c = 2b + 3 = 11, so at S = 0.5 K is Ksat / 2048.
                case CAMPBELLS_EQUATION:
                    
                    double KMax = GetKSatInMetersPerDay(x, y);
                    double c1 = GetCampbellsc(x, y);
                    
                    KValue = KMax * Math.pow(Saturation, c1);
                    
                    break;
                                
                default:
                    break;
            }

            
            // Conductivity is scaled by f1·exp(−f2·depth); f1 = 1, f2 = 0.5 and depth 2 m give
            // about 0.368.
            double Depth = TheModel.GetDepthToCenterOfSoilLayerInMeters(SubstrateLayerIndex, x, y);
            double DepthFactor1 = TheModel.GetDepthFactor1();
            double DepthFactor2 = TheModel.GetDepthFactor2();
            double Factor = DepthFactor1 * Math.exp(-DepthFactor2 * Depth);

            KValue *= Factor;

            // A NaN result fails this comparison, so it reaches the NaN check below instead of
            // being replaced by KMin.
            if (KValue < KMin) {
                KValue = KMin;
            }

           if (Double.isNaN(KValue)) {
               throw new Exception("Sorry, found a KValue that is not a number");
           }


        }

        return KValue;
    }

    /**
     * Room left in the cell, e.g. capacity 16 minus current 8 gives 8.
     */
    public double GetMaxInFlow(int x, int y) throws Exception {

        double CurrentWaterVolume = GetCurrentGridValue(x, y);
       double MaxInflow = MaxWaterVolumeInSoilCell[y][x] - CurrentWaterVolume;

        return (MaxInflow);

    }

    /**
     * Trims a move so current plus move stays within capacity: 9 current, 16 capacity and 10
     * moving gives 7. Moves that already fit, including negative ones, are returned unchanged.
     */
    public double GetMaxSoilWaterToAdd(int x, int y, double VolumeMoving) throws Exception {

        double CurrentWaterInSoil = GetCurrentGridValue(x, y);
        if ((CurrentWaterInSoil  + VolumeMoving) > MaxWaterVolumeInSoilCell[y][x])
        {
            VolumeMoving = MaxWaterVolumeInSoilCell[y][x] - CurrentWaterInSoil;
        }
        return (VolumeMoving);
    }

    /**
     * Per-cell thickness from the grid when loaded, otherwise the overall value.
     */
    public double GetThickness(int x, int y) {
        double Result = OverallThickness;

        if (ThicknessGrid != null) {
            Result = ThicknessGrid[y][x];
        }
        return Result;
    }
    
    public void SetOverallThickness(double New)
    {
        OverallThickness = New;
    }
    
    public double GetOverallThickness() {
        return (OverallThickness);
    }

    public double GetKMin() {
        return (KMin);
    }

    public void SetKMin(double New) {
        KMin = New;
    }

    public int GetMinAccumulationForChannel() {
        return (MinAccumulationForChannel);
    }

    public void SetMinAccumulationForChannel(int New) {
        MinAccumulationForChannel = New;
    }

    public double GetMaxWaterVolumeInSoilCell(int x, int y)
    {
        return (MaxWaterVolumeInSoilCell[y][x]);
    }

    public double GetStartingSaturationPercent() {
        return (StartingSaturationPercent);
    }

    public void SetStartingSaturationPercent(double New) {
        StartingSaturationPercent = New;
    }

    /**
     * Returns null whenever an ID grid is loaded, even though an overall type is still held
     * internally as the per-cell fallback.
     */
    public STSoilType GetOverallSoilType() {
        STSoilType Result = OverallSubstrateType;

        if (SubstrateTypeIDGrid != null) {
            Result = null;
        }
        return (Result);
    }

    /**
     * Replaces the K_CURVES table along with the type; null clears the table.
     */
    public void SetOverallSoilType(STSoilType New) {
        
        OverallSubstrateType = New;
        
        KValuesInMetersPerDay = null;
        if (New != null)
        {
            KValuesInMetersPerDay = OverallSubstrateType.GetKValuesInMetersPerDay();
        }


    }

    public String GetSoilTypeFilePath() {
        return (SubstrateTypeFilePath);
    }
    
    /**
     * Clears the cached ID grid and raster so the next Initialize reloads from the new path; the
     * parameter grids are not cleared here.
     */
    public void SetSubstrateTypeFilePath(String New) {
        SubstrateTypeFilePath = New;
        SubstrateTypeIDGrid = null;
        SubstrateIDRaster = null;
    }

    public int[][] GetSoilTypeIDGrid() {
        return (SubstrateTypeIDGrid);
    }

    public double[][] GetMaxWaterVolumeInSoilCellGrid() {
        return (MaxWaterVolumeInSoilCell);
    }
    
    /**
     * Null until SetupForRun has built the capacity grid; cells with zero capacity stay 0.
     */
    public double[][] GetSaturationGrid() {

        int NumCols = TheModel.GetWidthInPixels();
        int NumRows = TheModel.GetHeightInPixels();
        
        double TheSaturationGrid[][] = null;
        if (MaxWaterVolumeInSoilCell != null)
        {
            TheSaturationGrid = new double[NumRows][NumCols];
            double TheWaterVolumeGrid[][] = GetCurrentGrid();
            
            for (int y = 0; y < NumRows; y++)
            {
                for (int x = 0; x < NumCols; x++)
                {
                    if (MaxWaterVolumeInSoilCell[y][x] > 0) {
                        
                        TheSaturationGrid[y][x] = TheWaterVolumeGrid[y][x] / MaxWaterVolumeInSoilCell[y][x];
                    }
                }
            }
        }
        
        return (TheSaturationGrid);
    }

    /**
     * Returns only grids loaded in raster mode, or null for any other data type or an unloaded
     * grid. Georeferencing is copied from the elevation raster and the watershed mask applied.
     */
    public STRaster GetParameterRaster(STSpatialDataTypes.SPATIAL_DATA_TYPE TheDataType) throws Exception {
        STRaster Result = null;
        
        
        double TheGrid[][] = null;
        switch (TheDataType)
        {
            case SOIL_KMAX:
                TheGrid = KSatGrid;
            break;
            case SOIL_POROSITY:
                TheGrid = PorosityGrid;
                break;
            case SOIL_CAMBELLS_B:
                TheGrid = CampbellsbGrid;
                break;
            case SOIL_FIELD_CAPACITY:
                TheGrid = FieldCapacityGrid;
                break;
            case SOIL_AIR_ENTRY_TENSION:
                TheGrid = AirEntryTensionGrid;
                break;
            case SOIL_WILTING_POINT:
                TheGrid = WiltingPointGrid;
                break;
            default:
                break;
        }
        
        if (TheGrid != null)
        {
            Result = new STRaster();

            STRaster TheElevationRaster = (GetModel().GetElevationRaster());
            Result.CopyPropertiesButNotData(TheElevationRaster);
            Result.SetDataType(STRaster.DATA_TYPE.FLOAT64);

            Result.SetMaskMatrix(GetModel().GetWatershedMask());
            Result.SetMatrixOfDoubles(TheGrid);
        }

        
        return (Result);
    }

    /**
     * Built once and cached, with soil-type IDs stored as bytes; the palette entry at each index
     * takes the colour of the soil type with that ID.
     */
    public STRaster GetSoilIDRaster() throws Exception {
        
        if (SubstrateIDRaster == null)
        {
            SubstrateIDRaster = new STRaster();

            byte[][] TheByteGrid = STGridUtil.CloneGridToByte(SubstrateTypeIDGrid);

            STRaster TheElevationRaster = (GetModel().GetElevationRaster());
            SubstrateIDRaster.CopyPropertiesButNotData(TheElevationRaster);
            SubstrateIDRaster.SetDataType(STRaster.DATA_TYPE.UINT8);

            STPalette ThePalette = new STPalette();
            
            //WARNING- THIS WILL NOT WORK IF MORE THAN 255 SOIL TYPES.YOU COULD MAKE IT A 16 BIT RASTER.
            STProject TheProject = STApp.GetProject();
            STSoilTypes TheSoilTypes = TheProject.GetSoilTypes();
            STSoilType TheSoilTypeArray[] = TheSoilTypes.GetSoilTypesByIDArray();
            for (int i = 0; i < TheSoilTypeArray.length; i++)
            {
                if (TheSoilTypeArray[i] != null) {
                    ThePalette.SetColor(i, TheSoilTypeArray[i].GetColor());
                }
            }
            SubstrateIDRaster.SetPalette(ThePalette);

            
            SubstrateIDRaster.SetMaskMatrix(GetModel().GetWatershedMask());        
            SubstrateIDRaster.SetMatrixOfBytes(TheByteGrid);

        }

        
        return (SubstrateIDRaster);
    }
    
    /**
     * Volume over capacity, or 0 when capacity is 0; a negative volume gives a negative result.
     */
    public double GetSaturationProportion(int x, int y) throws Exception {

        double Saturation = 0;
        double CurrentWaterVolume = GetCurrentGridValue(x, y);
        double MaxWater = MaxWaterVolumeInSoilCell[y][x];

        if (MaxWater > 0) {// Only compute if the cell can hold water.
            Saturation = CurrentWaterVolume / MaxWater;
        }        
        return (Saturation);
    }
    
    public double GetInitialTotalWaterVolume() {
        return (InitialTotalWaterVolume);
    }
    
    /**
     * Grid value when a rock-fraction raster is loaded, otherwise the overall proportion.
     */
    public double GetFragmentRockProportion(int x, int y) {
        double Result = OverallFragmentRockProportion;

        if (FragmentRockProportionGrid != null) {
            Result = FragmentRockProportionGrid[y][x];
        }
        return (Result);
    }
    
    public double GetOverallFragmentRockProportion()
    {
        return OverallFragmentRockProportion;
    }

    public void SetOverallFragmentRockProportion(double New)
    {
        OverallFragmentRockProportion = New;
    }
    
    public String GetFragmentRockProportionFilePath() {
        return (FragmentRockProportionFilePath);
    }
    
    /**
     * Clearing the grid makes the next Initialize reload from the new path.
     */
    public void SetFragmentRockProportionFilePath(String New) {
        FragmentRockProportionFilePath = New;
        FragmentRockProportionGrid = null;
    }

    public String GetThicknessFilePath() {
        return (ThicknessFilePath);
    }    

    /**
     * Clearing the grid makes the next Initialize reload the thickness raster.
     */
    public void SetThicknessFilePath(String New) {
        ThicknessFilePath = New;
        ThicknessGrid = null;
    }
    
    public double[][] GetFragementRockProportionGrid() {
        return (FragmentRockProportionGrid);
    }
    
    /**
     * Order of precedence: raster, then overall type, then the per-cell type ID. The result is
     * used as a fraction of capacity in the evapotranspiration and confluence limits.
     */
    public double GetWiltingPoint(int x, int y) throws Exception {

        double Result = 0;

        if (WiltingPointGrid != null) {
            Result = WiltingPointGrid[y][x];
        } else {
            if (OverallSubstrateType != null) {
                Result = OverallSubstrateType.GetWiltingPoint();
            }
            if (SubstrateTypeIDGrid != null) {
                int ID = SubstrateTypeIDGrid[y][x];
                // IDs 0 and -9999 mean no type for the cell, and the overall value is kept.
                if ((ID != 0) && (ID != -9999)) {
                    Result = SubstrateTypeByIDArray[ID].GetWiltingPoint();
                }
            }        
        }        
        return (Result);
    }

    /**
     * Throws when an ID grid is loaded, because the value then varies from cell to cell.
     */
    public double GetWiltingPoint() throws Exception {

        double Result = 0;

        if (OverallSubstrateType != null) {
            Result = OverallSubstrateType.GetWiltingPoint();
        }
        if (SubstrateTypeIDGrid != null) {
            throw new Exception("Sorry, need to specify x and y if a soil type matrix is used");
        }
        
        return (Result);
    }    

    /**
     * Same precedence as GetWiltingPoint; a valid ID without a matching table entry throws a
     * message naming that ID, and a NaN or infinite result also throws.
     */
    public double GetPorosity(int x, int y) throws Exception {

        double Result = 0;

        if (PorosityGrid != null) {
            Result = PorosityGrid[y][x];
        } else {

            if (OverallSubstrateType != null) {
                Result = OverallSubstrateType.GetPorosity();
            }
            if (SubstrateTypeIDGrid != null) {
                int ID = SubstrateTypeIDGrid[y][x];
                if ((ID != 0) && (ID != -9999))
                {
                    if (SubstrateTypeByIDArray[ID] == null)
                    {
                        throw new Exception("Sorry, there does not appear to be a soil type with id=" + ID + ". Please add a soil type that matches this one.");
                    }
                    else
                    {
                        Result = SubstrateTypeByIDArray[ID].GetPorosity();
                    }
                }
            }
        }
        
        if (!Double.isFinite(Result))
        {
            throw new Exception("non-finite porotity");
        }
        return (Result);
    }
    
    /**
     * Same precedence as GetWiltingPoint.
     */
    public double GetFieldCapacity(int x, int y) throws Exception {

        double Result = 0;

        if (FieldCapacityGrid != null) {
            Result = FieldCapacityGrid[y][x];
        } else {

            if (OverallSubstrateType != null) {
                Result = OverallSubstrateType.GetFieldCapacity();
            }
            if (SubstrateTypeIDGrid != null) {
                int ID = SubstrateTypeIDGrid[y][x];
                if ((ID != 0) && (ID != -9999))
                {
                    Result = SubstrateTypeByIDArray[ID].GetFieldCapacity();
                }
            }
        }
        return (Result);

    }
    
    /**
     * Both the raster and the soil type give centimeters, divided by 100 here, so 25 becomes 0.25
     * m.
     */
    public double GetAirEntryTensionInMeters(int x, int y) throws Exception {

        double AirEntryTensionInMeters = 0;

        if (AirEntryTensionGrid != null) {
            AirEntryTensionInMeters = AirEntryTensionGrid[y][x] / 100; // Converting from cm to meters
        } else {

            if (OverallSubstrateType != null) {
                AirEntryTensionInMeters = OverallSubstrateType.GetAirEntryTensionInCentimeters() / 100  ;
            }
            if (SubstrateTypeIDGrid != null) {
                int ID = SubstrateTypeIDGrid[y][x];
                if ((ID != 0) && (ID != -9999))
                {
                    AirEntryTensionInMeters = SubstrateTypeByIDArray[ID].GetAirEntryTensionInCentimeters() / 100;
                }
            }
        }
        return (AirEntryTensionInMeters);

    }

    /**
     * Same precedence as GetWiltingPoint; the catch only rethrows the exception unchanged.
     */
    private double GetCampbellsb(int x, int y) throws Exception {

        double Result = 0;

        if (CampbellsbGrid != null) {
            Result = CampbellsbGrid[y][x];
        } else {
            if (OverallSubstrateType != null) {
                Result = OverallSubstrateType.GetCampbellsb();
            }
            if (SubstrateTypeIDGrid != null) {
                int ID = SubstrateTypeIDGrid[y][x];
                if ((ID != 0) && (ID != -9999)){
                    try {
                        Result = SubstrateTypeByIDArray[ID].GetCampbellsb();
                    } catch (Exception e) {
                        throw e;
                    }
                }
            }
        }
        return (Result);

    }
    
    /**
     * From a raster, c is computed as 2b + 3 (b = 5 gives 13); otherwise it is taken from the soil
     * type.
     */
    private double GetCampbellsc(int x, int y) throws Exception
    {

        double Result = 0;

        if (CampbellsbGrid != null) {
            double b = CampbellsbGrid[y][x];
            Result = (b * 2) + 3;
        } else {
            if (OverallSubstrateType != null) {
                Result = OverallSubstrateType.GetCampbellsc();
            }
            if (SubstrateTypeIDGrid != null) {
                int ID = SubstrateTypeIDGrid[y][x];
                if ((ID != 0) && (ID != -9999))
                {
                    Result = SubstrateTypeByIDArray[ID].GetCampbellsc();
                }
            }
        }
        return (Result);
    }

        
    /**
     * Same precedence as GetWiltingPoint, reading the soil type's KMax value.
     */
    public double GetKSatInMetersPerDay(int x, int y) throws Exception
    {

        double Result = 0;

        if (KSatGrid != null) {
            Result = KSatGrid[y][x];
        } else {
            
            if (OverallSubstrateType != null) {
                Result = OverallSubstrateType.GetKMaxInMetersPerDay();
            }
            
            if (SubstrateTypeIDGrid != null) {
                int ID = SubstrateTypeIDGrid[y][x];
                if ((ID != 0) && (ID != -9999))
                {
                    Result = SubstrateTypeByIDArray[ID].GetKMaxInMetersPerDay();
                }
            }
        }

        return (Result);
    }

    /**
     * No raster source here: overall type, then the per-cell type ID.
     */
    public double GetKMinInMetersPerDay(int x, int y) throws Exception {

        double Result = 0;

        if (OverallSubstrateType != null) {
            Result = OverallSubstrateType.GetKMinInMetersPerDay();
        }

        if (SubstrateTypeIDGrid != null) {
            int ID = SubstrateTypeIDGrid[y][x];
            if ((ID != 0) && (ID != -9999))
            {
                Result = SubstrateTypeByIDArray[ID].GetKMinInMetersPerDay();
            }
        }

        return (Result);
    }

    public double GetMatricSuctionInkPa(STStreamFlow TheModel, int x, int y) throws Exception  
    {

        /*
        s = Sae * (Wc/Ws) ^ -b
        s = matric tension
        Sae = air entry tension for a given soil
        Wc = moisture content (proportion by volume)
        Ws = moisture content at saturation (proportion by volume)
        b = a curve shape fitting parameter, also for a given soil
        */
        
        double MatricSuctionInkPa = 0;
        
        // Zero, negative, infinite and NaN saturation all return 0, since !(NaN > 0) is true.
        double Saturation = GetSaturationProportion(x, y);
        
        if (Double.isInfinite(Saturation) || !(Saturation > 0))
        {
            int u = 12;
        }
        else
        {
            double b = GetCampbellsb(x, y);       
            double AirEntryTensionInMeters = GetAirEntryTensionInMeters(x, y);
            // Example: Sae 0.2 m, S 0.5, b 4 gives 0.2 × 16 = 3.2 m, × 9.807 × 997 ≈ 31288 Pa, or
            // about 31.29 kPa.
            double MatricSuctionInMeters = AirEntryTensionInMeters / (Math.pow(Saturation, b));
            double MatricSuctionInKgPerMeterSecondSquared = MatricSuctionInMeters * AccelerationOfGravity * DensityOfWater; // compensate for the gravity and density of water in the previous equation
            MatricSuctionInkPa = MatricSuctionInKgPerMeterSecondSquared / 1000;
            
            if (Double.isInfinite(MatricSuctionInkPa) || Double.isInfinite(MatricSuctionInkPa))
            {
                int u = 12;
            }                        
        }
        
        return MatricSuctionInkPa;
    }
    
    /**
     * Same Campbell form as the suction, but as a negative head in meters: the example above gives
     * −3.2 m. Skipped cases return 0 and print one message per instance.
     */
    public double GetTensionHeadInMeters(STStreamFlow TheModel, int x, int y) throws Exception  
    {
        double TensionHeadInMeters = 0;
        
        double Saturation = GetSaturationProportion(x, y);
        
        if (Double.isInfinite(Saturation) || !(Saturation > 0))
        {
            if (NumSaturationIsZeroOrInfinite == 0)
            {
                System.out.println("The saturation is 0 or inifinite");
                NumSaturationIsZeroOrInfinite++;
            }
        }
        else
        {
            double b = GetCampbellsb(x, y);       
            double AirEntryTensionInMeters = GetAirEntryTensionInMeters(x, y);
            
            TensionHeadInMeters = -AirEntryTensionInMeters * (Math.pow((1 / Saturation), b));
        }
        
        return TensionHeadInMeters;
    }    
    
    /**
     * Adds a gravity term ρ·g·depth to the suction; a 0.25 m depth adds 997 × 9.807 × 0.25 / 1000
     * ≈ 2.44 kPa.
     */
    public double GetTotalVertialHeadInkPa(STStreamFlow TheModel, int x, int y) throws Exception
    {
        double MatricSuctionInkPa = GetMatricSuctionInkPa(TheModel, x, y);
        double DistanceToCenterOfLayer = TheModel.GetDepthToCenterOfSoilLayerInMeters(SubstrateLayerIndex, x, y);
        
        double GravitationalPotentialInPa = DensityOfWater * AccelerationOfGravity * DistanceToCenterOfLayer;
        double GravitationalPotentialInkPa = GravitationalPotentialInPa / 1000;
        double TotalHeadInkPa = MatricSuctionInkPa + GravitationalPotentialInkPa;
        return TotalHeadInkPa;
    }    

    /**
     * Removes the requested evapotranspiration but keeps capacity × wilting point in the cell, and
     * returns the amount actually removed. Zero or negative requests remove nothing and are
     * returned as given.
     */
    public double ApplyTransporationToCell(int x, int y, double WaterMovingInMetersPerCycle) throws Exception {

        
        if (WaterMovingInMetersPerCycle > 0)
        {
            
            // Make sure there is enough water in the soil to take evapotranspiration from
            double WiltingPoint = GetWiltingPoint(x, y);
            double MaxWater = GetMaxWaterVolumeInSoilCell(x, y);
            double CurrentWater = GetCurrentGridValue(x, y);
            double MaxWaterAboveWiltingPoint = MaxWater * WiltingPoint;
            
            // Example: capacity 16, wilting point 0.1 gives a 1.6 reserve; current 2 with request
            // 1 would leave 1, so the request drops to 0.4.
            if ((CurrentWater - WaterMovingInMetersPerCycle) < MaxWaterAboveWiltingPoint)
            {
                WaterMovingInMetersPerCycle = CurrentWater - MaxWaterAboveWiltingPoint;
                
                if (WaterMovingInMetersPerCycle < 0)
                {
                    WaterMovingInMetersPerCycle = 0;
                }
                
                if (WaterMovingInMetersPerCycle > 302039)
                {
                    int u = 12;
                }                                        
            }
            // could put out a warning message telling how many cells are below wilting point.
            
            
            // Apply the evapotranspiration.
            
            
            if (WaterMovingInMetersPerCycle != 0)
            {
                                
                STStreamFlowRun TheRun = TheModel.GetRun();
                TheRun.GetCurrentInputRowIndex();
                
                // The amount removed is added to both the row total and the run total before the
                // cell is reduced.
                ETForOneInputRow += WaterMovingInMetersPerCycle;
                
                if (WaterMovingInMetersPerCycle > 0.01)
                {
                    int u = 12;
                }
                
                if (ETForOneInputRow > 1000)
                {
                    int u = 12;
                }
                
                
                TotalTranspirationForRun += WaterMovingInMetersPerCycle;

                AddWaterToCurrentGrid(x, y, -WaterMovingInMetersPerCycle, MOVE_TYPE.UP_OUT);
                
            }
        }
                
        return (WaterMovingInMetersPerCycle); // returing the moved water for potential use.
    }

    /**
     * Drains the pour-point cell into the confluence, limited first by the water present and then
     * by the wilting-point reserve, and never below zero. Example: available 5, rate 10, capacity
     * 16, wilting point 0.1: the rate becomes 5, then 5 − 1.6 = 3.4.
     */
    public void MoveWaterIntoConfluence(boolean MoveAll, double FlowRate) throws Exception {

        int PourPointCellX = TheModel.GetPourPointX();
        int PourPointCellY = TheModel.GetPourPointY();

        double AvailableWater = GetCurrentGridValue(PourPointCellX, PourPointCellY);

        if (FlowRate > AvailableWater) {
            FlowRate = AvailableWater;
            
                    }
        
        // Check to make sure the water is not reduced below the wilting point
        double MaxWater = MaxWaterVolumeInSoilCell[PourPointCellY][PourPointCellX];
        double WiltingPoint = GetWiltingPoint(PourPointCellX, PourPointCellY);
        double WaterAtWiltingPoint = MaxWater * WiltingPoint;
        double NewWaterVolume = AvailableWater - FlowRate;
        if (NewWaterVolume < WaterAtWiltingPoint)
        {
            FlowRate = AvailableWater - WaterAtWiltingPoint;            
        }
        
        if (FlowRate < 0)
        {
            FlowRate = 0;
        }
                  

        if (FlowRate < 0)
        {
            throw new Exception("Flowing negative water into confluence");
        }
        AddWaterToCurrentGrid(PourPointCellX, PourPointCellY, -FlowRate, MOVE_TYPE.LATERAL_OUT);

        // Counted toward both the current row and the whole run.
        FlowIntoConfluencePerInputRow += FlowRate;

        TotalWaterToConfluence += FlowRate;
        
    }
    
    /**
     * Run totals are zeroed in SetupForRun.
     */
    public double GetTotalTranspirationForRun() {
        return TotalTranspirationForRun;
    }
    public double GetTotalWaterToConfluence() {
        return TotalWaterToConfluence;
    }
    /**
     * Returns the field's own array, so a caller sees rows that are filled in later.
     */
    public double[] GetETPerInputRow() {
        return (ETPerInputRow);
    }


    public static void main(String[] args) {

    }
}
