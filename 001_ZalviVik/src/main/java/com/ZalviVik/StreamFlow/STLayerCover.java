/*
 * Models vegetation cover on the model's grid and removes water from the layer's cells by canopy
 * evaporation. SetupForRun loads a cover type ID raster and an age raster from paths stored on the
 * run, and resamples both to the model grid. MonthChanged ages each watershed cell by one month
 * and rebuilds the height, LAI and SAI grids from each cover type's growth curves. Accessors build
 * those grids on demand and fall back to the cover type's maximum when there is no age grid.
 * Settings move through a dialog panel and JSON, and per-input-row water and ET totals are
 * gathered between SetupForInputRow and FinishedInputRow.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STProject;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

import java.time.LocalDateTime;

public class STLayerCover extends Layer {

    /**
     * Settings tab for the layer. SetSettingsToUI creates the controls, so it must run before
     * GetSettingsFromUI, which reads them back.
     */
    private class CoverSettingPanel extends STControlPanel {
        
        // calculations controls
        private STTextFieldControl MaximumStorageInMetersPerLAIControl = null;
        private STTextFieldControl InterceptedFractionofRainPerLAIControl = null;
        private STTextFieldControl MaximumStorageInMetersPerSAIControl = null;
        private STTextFieldControl InterceptedFractionofRainPerSAIControl = null;

        /**
         * The two path controls edit values held on the run object rather than on this layer.
         */
        private STBrowseControl CoverTypeIDFilePathControl = null;
        private STComboBoxControl CoverTypeIndexControl = null;
        private STBrowseControl CoverAgeFilePathControl = null;

        /**
         * Initialize runs first so that the layer's by-ID array is loaded and OverallCoverType has
         * its default before the combo box chooses its selection.
         */
        public void SetSettingsToUI() throws Exception {
            
            STLayerCover.this.Initialize();
            
            MaximumStorageInMetersPerLAIControl = AddTextFieldControl(
                "Maximum Storage In Meters Per LAI", MaximumStorageInMetersPerLAI);            

            InterceptedFractionofRainPerLAIControl = AddTextFieldControl(
                "Intercepted Fraction of Rain Per LAI", InterceptedFractionofRainPerLAI);            

            MaximumStorageInMetersPerSAIControl = AddTextFieldControl(
                "Maximum Storage In Meters Per SAI", MaximumStorageInMetersPerSAI);            

            InterceptedFractionofRainPerSAIControl = AddTextFieldControl(
                "Intercepted Fraction of Rain Per SAI", InterceptedFractionofRainPerSAI);            

            // The by-ID array can hold null slots. It is counted and then compressed into a dense
            // array for the combo box, so {null, A, null, B} becomes [A, B].
            STCoverTypes TheCoverTypes = STApp.GetProject().GetCoverTypes();
            STCoverType[] CoverTypesByIDArray = TheCoverTypes.GetCoverTypesByIDArray();
            int Num = STStreamFlow.GetNumNonNullEntries(CoverTypesByIDArray);
            STCoverType[] CoverTypeArray = new STCoverType[Num];
            Num = STStreamFlow.CompressArray(CoverTypesByIDArray, CoverTypeArray);
            STCoverType TheCoverType = STLayerCover.this.GetOverallCoverType();
            // default to the first cover type
            int ID = CoverTypeArray[0].GetID();
            if (TheCoverType != null) {
                ID = TheCoverType.GetID();
            }
            // The last argument is a cover type ID, not a position in the compressed array: in the
            // example above, B has ID 3 but sits at index 1.
            CoverTypeIndexControl = AddComboBoxControl("Overall Cover Type:", CoverTypeArray, ID);

            STStreamFlowRun TheRun = STLayerCover.this.GetRun();
            String CoverTypeIDFilePath = TheRun.GetCoverTypeIDFilePath();
            String CoverAgeFilePath = TheRun.GetCoverAgeFilePath();
            CoverTypeIDFilePathControl = AddBrowseControl("Cover Type ID File:", CoverTypeIDFilePath, STIO.MODE.LOAD);
            CoverAgeFilePathControl = AddBrowseControl("Age File:", CoverAgeFilePath, STIO.MODE.LOAD);
            
            UpdateBounds();
        }

        public void GetSettingsFromUI() throws Exception {
            
            STLayerCover.this.Initialize();
            
            STLayerCover.this.MaximumStorageInMetersPerLAI = MaximumStorageInMetersPerLAIControl.GetDouble();            
            STLayerCover.this.InterceptedFractionofRainPerLAI = InterceptedFractionofRainPerLAIControl.GetDouble();            
            STLayerCover.this.MaximumStorageInMetersPerSAI = MaximumStorageInMetersPerSAIControl.GetDouble();            
            STLayerCover.this.InterceptedFractionofRainPerSAI = InterceptedFractionofRainPerSAIControl.GetDouble();            
            // The combo items are the STCoverType objects passed in at creation, so the cast gives
            // the chosen type itself.
            STLayerCover.this.OverallCoverType = (STCoverType)CoverTypeIndexControl.GetSelectedItem();
            
            STStreamFlowRun TheRun = STLayerCover.this.GetRun();
            // SetupForRun reads these paths from the run when it loads the rasters.
            TheRun.SetCoverTypeIDFilePath(CoverTypeIDFilePathControl.GetText());
            TheRun.SetCoverAgeFilePath(CoverAgeFilePathControl.GetText());
        }
    }

    // calculations
    private double MaximumStorageInMetersPerLAI = 0.00015;
    private double InterceptedFractionofRainPerLAI = 0.06;
    private double MaximumStorageInMetersPerSAI = 0.00015;
    private double InterceptedFractionofRainPerSAI = 0.06;
    
    /**
     * When no ID grid is loaded, GetCoverType returns this type for every cell.
     */
    private STCoverType OverallCoverType = null;    
    /**
     * Indexed [y][x]. Each value is used directly as an index into CoverTypeByIDArray.
     */
    private int[][] CoverTypeIDGrid = null;    
    /**
     * Palette raster cached by GetCoverTypeIDRaster and cleared on each SetupForRun so that it is
     * rebuilt from the new ID grid.
     */
    private STRaster CoverTypeIDRaster = null;
    /**
     * Ages in years, indexed [y][x]. While this is null, the height, LAI and SAI grids are not
     * built and the getters return each cover type's maximum.
     */
    private double[][] AgeGrid = null;
    /**
     * Derived grids, set to null and rebuilt in MonthChanged. The Setup methods only build a grid
     * while it is null.
     */
    private double[][] HeightGrid = null;
    private double[][] LAIGrid = null;
    private double[][] SAIGrid = null;
    
    private STCoverType[] CoverTypeByIDArray = null;
    
    // aggregate values
    private double[] TotalWaterPerInputRow = null;
    private double InitialTotalWaterVolume = 0;
    private double InputsForOneInputRow = 0;
    private double OutputsForOneInputRow = 0;

    // ET
    private double[] ETPerInputRow = null;
    private double ETForOneInputRow = 0;

    private STPenmanMonteith ETCalculator = null;
    
    // I/O
    private void Initialize() throws Exception {
        
        if (CoverTypeByIDArray == null) {
            STCoverTypes TheCoverTypes = STApp.GetProject().GetCoverTypes();
            CoverTypeByIDArray = TheCoverTypes.GetCoverTypesByIDArray();

            // default cover type
            OverallCoverType = CoverTypeByIDArray[7];            
        }
    }
    
    /**
     * Writes under an "STCoverLayer" child after the base properties. CoverTypeID is left out when
     * no overall type is set, and ReadProperties then reads -1 and keeps its current value.
     */
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STCoverLayer");
        if (OverallCoverType != null) {
            TheWriter.Write("CoverTypeID", OverallCoverType.GetID());
        }
        TheWriter.Write("MaximumStorageInMetersPerLAI", MaximumStorageInMetersPerLAI);
        TheWriter.Write("MaximumStorageInMetersPerSAI", MaximumStorageInMetersPerSAI);
        TheWriter.Write("InterceptedFractionofRainPerLAI", InterceptedFractionofRainPerLAI);
        TheWriter.Write("InterceptedFractionofRainPerSAI", InterceptedFractionofRainPerSAI);

        STStreamFlowRun TheRun = GetRun();
        String CoverTypeIDFilePath = TheRun.GetCoverTypeIDFilePath();
        String CoverAgeFilePath = TheRun.GetCoverAgeFilePath();
        TheWriter.Write("CoverTypeIDFilePath", CoverTypeIDFilePath);
        TheWriter.Write("CoverAgeFilePath", CoverAgeFilePath);
        
        TheWriter.CloseObject();
    }

    /**
     * Each key defaults to the current value, and the paths default to those already on the run,
     * so a missing key changes nothing. A missing child node skips the whole block.
     */
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STCoverLayer");
        if (MyNode != null) {
            int CoverTypeID = MyNode.Get("CoverTypeID", -1);
            if (CoverTypeID >= 0) {
                // Called before the assignment so that its one-time default does not overwrite the
                // loaded type, and so that the array exists before indexing. The stored ID must be
                // a valid index into the by-ID array.
                Initialize();
                OverallCoverType = CoverTypeByIDArray[CoverTypeID];
            }
            
            STStreamFlowRun TheRun = GetRun();
            String CoverTypeIDFilePath = TheRun.GetCoverTypeIDFilePath();
            String CoverAgeFilePath = TheRun.GetCoverAgeFilePath();
            CoverTypeIDFilePath = MyNode.Get("CoverTypeIDFilePath", CoverTypeIDFilePath);
            CoverAgeFilePath = MyNode.Get("CoverAgeFilePath", CoverAgeFilePath);
            TheRun.SetCoverTypeIDFilePath(CoverTypeIDFilePath);
            TheRun.SetCoverAgeFilePath(CoverAgeFilePath);
            
            MaximumStorageInMetersPerLAI = MyNode.Get("MaximumStorageInMetersPerLAI", MaximumStorageInMetersPerLAI);
            MaximumStorageInMetersPerSAI = MyNode.Get("MaximumStorageInMetersPerSAI", MaximumStorageInMetersPerSAI);
            InterceptedFractionofRainPerLAI = MyNode.Get("InterceptedFractionofRainPerLAI", InterceptedFractionofRainPerLAI);
            InterceptedFractionofRainPerSAI = MyNode.Get("InterceptedFractionofRainPerSAI", InterceptedFractionofRainPerSAI);
        }
    }
    
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        // A new panel object is created on each call.
        TheDialog.AddTabPanel("Cover", new CoverSettingPanel(), false);
    }

    // some growth curves were parameterized by years
    protected void MonthChanged(int Month) throws Exception {
        
        // age in years, advanced by one month
        if (AgeGrid != null) {
            STStreamFlow TheModel = GetModel();
            
            int HeightInPixels = TheModel.GetHeightInPixels();
            int WidthInPixels = TheModel.GetWidthInPixels();
            byte[][] TheWatershedMask = TheModel.GetTheWatershedMask();
            
            for (int y = 0; y < HeightInPixels; y++) {
                for (int x = 0; x < WidthInPixels; x++) {
                    // Cells outside the watershed mask keep the age they were loaded with.
                    if (TheWatershedMask[y][x] != 0) {
                        double Age = AgeGrid[y][x];
                        Age += 1.0 / 12.0;
                        AgeGrid[y][x] = Age;
                    }
                }
            }
        }
        
        // reset for the new month
        HeightGrid = null;
        LAIGrid = null;
        SAIGrid = null;

        SetupHeightGrid();
        SetupLAIGrid(Month);
        SetupSAIGrid();
    }
    
    /**
     * Height is the growth curve's 0 to 1 fraction at the cell's age, on an age range of 0 to the
     * type's max-height age, times HeightMax. For example, a fraction of 0.5 with HeightMax 20
     * gives 10. Cells outside the mask stay 0.
     */
    private void SetupHeightGrid() throws Exception {
        if ((HeightGrid == null) && (AgeGrid != null)) {
            double Height = 0;
            
            STStreamFlow TheModel = GetModel();
            
            int HeightInPixels = TheModel.GetHeightInPixels();
            int WidthInPixels = TheModel.GetWidthInPixels();
            byte[][] TheWatershedMask = TheModel.GetTheWatershedMask();
            
            HeightGrid = new double[HeightInPixels][];
            
            for (int y = 0; y < HeightInPixels; y++) {
                HeightGrid[y] = new double[WidthInPixels];
                for (int x = 0; x < WidthInPixels; x++) {
                    if (TheWatershedMask[y][x] != 0) {
                        STCoverType TheCoverType = GetCoverType(x, y);
                        
                        // age in years
                        double Age = AgeGrid[y][x];
                        
                        double HeightMaxYears = TheCoverType.GetMaxHeightAgeInYears();
                        STCurve TheCurve = TheCoverType.GetHeightGrowthCurve();
                        // Result is 0 to 1
                        Height = TheCurve.GetInterpolatedValue(10, 0.0, HeightMaxYears, Age);
                        
                        Height *= TheCoverType.GetHeightMax();
                        
                        HeightGrid[y][x] = Height;
                    }
                }
            }
        }
    }
    
    /**
     * A month value of -1 means take the month from the run's current date. The month factor is
     * Month/12, so January gives about 0.083 and December gives 1.0, on the annual curve's 0 to 1
     * range. LAI is the growth fraction times LAIMax times the annual factor: for example, 0.8 × 5
     * × 0.5 = 2.0.
     */
    private void SetupLAIGrid(int MonthValue) throws Exception {
        if ((LAIGrid == null) && (AgeGrid != null)) {
            // if month value isn't passed, use the current month from the run object
            if (MonthValue == -1) {
                STStreamFlowRun TheRun = GetRun();
                LocalDateTime CurrentDateTime = TheRun.GetCurrentDateTime();
                MonthValue = CurrentDateTime.getMonthValue();
            }
            
            // position of the month within the year
            double MonthTimeFactor = MonthValue / 12.0;
            
            STStreamFlow TheModel = GetModel();
            
            int HeightInPixels = TheModel.GetHeightInPixels();
            int WidthInPixels = TheModel.GetWidthInPixels();
            byte[][] TheWatershedMask = TheModel.GetTheWatershedMask();
            
            LAIGrid = new double[HeightInPixels][];
            
            for (int y = 0; y < HeightInPixels; y++) {
                LAIGrid[y] = new double[WidthInPixels];
                for (int x = 0; x < WidthInPixels; x++) {
                    if (TheWatershedMask[y][x] != 0) {
                        // growth curves for LAI parameterized on the fraction of LAIMax
                        STCoverType TempCoverType = GetCoverType(x, y);
                        
                        // age in years
                        double Age = AgeGrid[y][x];
                        
                        double LAIMaxYears = TempCoverType.GetLAIMaxYears();
                        STCurve TheCurve = TempCoverType.GetLAIGrowthCurve();
                        // Result is 0 to 1
                        double LAI = TheCurve.GetInterpolatedValue(10, 0.0, LAIMaxYears, Age);
                        
                        LAI *= TempCoverType.GetLAIMax();
                        
                        // LAI factor for the month
                        TheCurve = TempCoverType.GetAnnualLAIFactorCurve();
                        double LAIFactor = TheCurve.GetInterpolatedValue(10, 0.0, 1.0, MonthTimeFactor);
                        
                        LAIGrid[y][x] = LAI * LAIFactor;
                    }
                }
            }
        }
    }
    
    /**
     * Works like SetupLAIGrid but has no monthly factor: SAI is the growth fraction at the cell's
     * age times SAIMax. Cells outside the mask stay 0.
     */
    private void SetupSAIGrid() throws Exception {
        if ((SAIGrid == null) && (AgeGrid != null)) {
            STStreamFlow TheModel = GetModel();
            
            int HeightInPixels = TheModel.GetHeightInPixels();
            int WidthInPixels = TheModel.GetWidthInPixels();
            byte[][] TheWatershedMask = TheModel.GetTheWatershedMask();
            
            SAIGrid = new double[HeightInPixels][];
            
            for (int y = 0; y < HeightInPixels; y++) {
                SAIGrid[y] = new double[WidthInPixels];
                for (int x = 0; x < WidthInPixels; x++) {
                    if (TheWatershedMask[y][x] != 0) {
                        // growth curves for SAI parameterized on the fraction of SAIMax
                        STCoverType TempCoverType = GetCoverType(x, y);
                        
                        // age in years
                        double Age = AgeGrid[y][x];
                        
                        double SAIMaxYears = TempCoverType.GetSAIMaxYears();
                        STCurve TheCurve = TempCoverType.GetSAIGrowthCurve();
                        // Result is 0 to 1
                        double SAI = TheCurve.GetInterpolatedValue(10, 0.0, SAIMaxYears, Age);
                        
                        SAI *= TempCoverType.GetSAIMax();
                        
                        SAIGrid[y][x] = SAI;
                    }
                }
            }
        }
    }
    
    /**
     * Clears the ET accumulator after the base setup, so each input row's total starts at zero.
     */
    public void SetupForInputRow() {
        super.SetupForInputRow();
        ETForOneInputRow = 0;
    }
    
    /**
     * Needs the arrays that SetupForRun allocates. The current input row index must be below their
     * length.
     */
    public void FinishedInputRow() throws Exception {
        super.FinishedInputRow();
        int InputRowIndex = GetRun().GetCurrentInputRowIndex();
        TotalWaterPerInputRow[InputRowIndex] = GetTotalWaterVolume();
        ETPerInputRow[InputRowIndex] = ETForOneInputRow;
    }
    
    /**
     * Arrays are reused when the row count matches the previous run, so their old values remain
     * until each row overwrites them. The rasters are loaded, and then Initialize ensures the
     * by-ID array exists before any GetCoverType call.
     */
    public void SetupForRun() throws Exception {
        super.SetupForRun();
        
        int NumInputRows = GetRun().GetTotalInputRows();
        STStreamFlow TheModel = GetModel();
        
        // These arrays are allocated again whenever the number of input rows differs from the
        // previous run.
        if (TotalWaterPerInputRow == null || TotalWaterPerInputRow.length != NumInputRows) {
            TotalWaterPerInputRow = new double[NumInputRows];
        }
        if (ETPerInputRow == null || ETPerInputRow.length != NumInputRows) {
            ETPerInputRow = new double[NumInputRows];
        }
        
        STStreamFlowRun TheRun = GetRun();
        String CoverTypeIDFilePath = TheRun.GetCoverTypeIDFilePath();
        String CoverAgeFilePath = TheRun.GetCoverAgeFilePath();
        
        // cover type IDs are resampled with nearest neighbor so IDs are not blended
        if (CoverTypeIDFilePath != null && !CoverTypeIDFilePath.equals("")) {
            try {
                STRaster Temp = new STRaster();
                STFileManager.LoadFromFile(CoverTypeIDFilePath, Temp);
                Temp = TheModel.GetMatchingRaster(Temp, STSample.METHOD.NEAREST);
                if (Temp.GetPalette() != null) {
                    Temp.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
                }
                if (Temp.GetDataType() != STRaster.DATA_TYPE.INT32) {
                    Temp = STDataType.ConvertToInt(Temp);
                }
                CoverTypeIDGrid = Temp.GetMatrixOfInts();
            } catch (Exception e) {
                throw new Exception("Sorry, there was a problem reading the cover type ID file path: "
                        + CoverTypeIDFilePath);
            }
        } else {
            CoverTypeIDGrid = null;
        }
        // Cleared so that GetCoverTypeIDRaster rebuilds from the grid just loaded.
        CoverTypeIDRaster = null;
        
        if (CoverAgeFilePath != null && !CoverAgeFilePath.equals("")) {
            try {
                STRaster Temp = new STRaster();
                STFileManager.LoadFromFile(CoverAgeFilePath, Temp);
                // Ages are continuous values, so bilinear resampling is used here, unlike the
                // nearest-neighbor resampling for IDs.
                Temp = TheModel.GetMatchingRaster(Temp, STSample.METHOD.BILINEAR);
                if (Temp.GetDataType() != STRaster.DATA_TYPE.FLOAT64) {
                    Temp = STDataType.ConvertToDouble(Temp);
                }
                double[][] AgeGrid = Temp.GetMatrixOfDoubles();
                SetAgeGrid(AgeGrid);
            } catch (Exception e) {
                throw new Exception("Sorry, there was a problem reading the cover age file path: "
                        + CoverAgeFilePath);
            }
        } else {
            // With no age file, the grids are not derived and the getters return each cover type's
            // maxima.
            SetAgeGrid(null);
        }
        
        Initialize();
    }
    
    /**
     * Writes run results: the two per-row time series, the interception parameters, the paths, and
     * the overall cover type by name, where WriteProperties writes its ID. The initial volume is
     * narrowed to float.
     */
    public void Write(STJSONWriter TheWriter) throws Exception {
        super.Write(TheWriter);
        
        STStreamFlowRun TheRun = GetRun();
        TheRun.WriteTimeSeriesToOutput(TheWriter, "TotalWaterPerInputRow", TotalWaterPerInputRow);
        
        TheWriter.Write("MaximumStorageInMetersPerLAI", MaximumStorageInMetersPerLAI);
        TheWriter.Write("InterceptedFractionofRainPerLAI", InterceptedFractionofRainPerLAI);
        TheWriter.Write("MaximumStorageInMetersPerSAI", MaximumStorageInMetersPerSAI);
        TheWriter.Write("InterceptedFractionofRainPerSAI", InterceptedFractionofRainPerSAI);
        
        String CoverTypeIDFilePath = TheRun.GetCoverTypeIDFilePath();
        String CoverAgeFilePath = TheRun.GetCoverAgeFilePath();
        TheWriter.Write("CoverTypeIDFilePath", CoverTypeIDFilePath);
        TheWriter.Write("CoverAgeFilePath", CoverAgeFilePath);
        
        TheRun.WriteTimeSeriesToOutput(TheWriter, "ETPerInputRow", ETPerInputRow);
        TheWriter.Write("InitialTotalWaterVolume", (float) InitialTotalWaterVolume);
        
        if (OverallCoverType != null) {
            TheWriter.Write("OverallCoverType", OverallCoverType.GetName());
        }
    }
    
    /**
     * An exception from creating the Penman-Monteith calculator is reported through STReport
     * instead of being thrown, so construction still completes.
     */
    public STLayerCover(STStreamFlow NewModel) throws Exception {
        super(NewModel);

        SetName("Cover");        

        try {
            if (ETCalculator == null) {
                ETCalculator = new STPenmanMonteith();
            }
        } catch (Exception e) {
            STReport.Error(e);
        }
    }

    /**
     * These getters return the interception values set by the defaults, the settings panel or
     * ReadProperties.
     */
    public double GetMaximumInterceptionStoragePerLAI() {
        return MaximumStorageInMetersPerLAI;
    }

    public double GetInterceptedFractionofRainPerLAI() {
        return InterceptedFractionofRainPerLAI;
    }

    public double GetMaximumInterceptionStoragePerSAI() {
        return MaximumStorageInMetersPerSAI;
    }

    public double GetInterceptedFractionofRainPerSAI() {
        return InterceptedFractionofRainPerSAI;
    }
    
    /**
     * Arguments are (x, y), but the grid is indexed [y][x]. Without an age grid, the result is the
     * cell type's HeightMax.
     */
    public double GetHeight(int CellX, int CellY) throws Exception {
        SetupHeightGrid();
        
        double Height = 0;
        if (HeightGrid != null) {
            Height = HeightGrid[CellY][CellX];
        } else {
            STCoverType Temp = GetCoverType(CellX, CellY);
            Height = Temp.GetHeightMax();
        }

        return Height;
    }

    /**
     * Height times the cover type's factor: for example, height 10 with a factor of 0.7 gives 7.
     * This uses the same fallback as GetHeight.
     */
    public double GetZeroPlaneDisplacement(int CellX, int CellY) throws Exception {
        double Height = GetHeight(CellX, CellY);
        STCoverType Temp = GetCoverType(CellX, CellY);
        double Result = Height * Temp.GetZeroPlaneDisplacementFactor();
        
        return Result;
    }
    
    /**
     * Height times the roughness factor, so it follows GetHeight's fallback to HeightMax when
     * there is no age grid.
     */
    public double GetRoughnessHeight(int CellX, int CellY) throws Exception {
        double Height = GetHeight(CellX, CellY);
        STCoverType Temp = GetCoverType(CellX, CellY);
        double Result = Height * Temp.GetRoughnessHeightFactor();
        
        return Result;
    }
    
    // this can return a monthly value
    public double GetLAI(int CellX, int CellY) throws Exception {
        SetupLAIGrid(-1);
        
        double LAI = 0;
        if (LAIGrid != null) {
            LAI = LAIGrid[CellY][CellX];
        } else {
            STCoverType Temp = GetCoverType(CellX, CellY);
            LAI = Temp.GetLAIMax();
        }

        return LAI;
    }
    
    /**
     * Without an age grid this returns the cell type's SAIMax.
     */
    public double GetSAI(int CellX, int CellY) throws Exception {
        SetupSAIGrid();
        
        double SAI = 0;
        if (SAIGrid != null) {
            SAI = SAIGrid[CellY][CellX];
        } else {
            STCoverType Temp = GetCoverType(CellX, CellY);
            SAI = Temp.GetSAIMax();
        }

        return SAI;
    }
    
    public STCoverType GetOverallCoverType() {
        return OverallCoverType;
    }
    
    /**
     * Initialize runs first so that the array exists. With an ID grid, the cell value indexes the
     * by-ID array, so ID 3 gives CoverTypeByIDArray[3]. Without one, every cell gets
     * OverallCoverType.
     */
    public STCoverType GetCoverType(int x, int y) throws Exception {
        Initialize();
        
        STCoverType Result = OverallCoverType;
        if (CoverTypeIDGrid != null) {
            int ID = CoverTypeIDGrid[y][x];
            Result = CoverTypeByIDArray[ID];
        }
        
        return Result;
    }
    
    protected int[][] GetCoverTypeIDGrid() {
        return CoverTypeIDGrid;
    }

    protected double[][] GetAgeGrid() {
        return AgeGrid;
    }
    /**
     * Setting the age grid does not touch the height, LAI or SAI grids. Grids already built keep
     * their values until they are set to null, as MonthChanged does.
     */
    protected void SetAgeGrid(double[][] New) {
        AgeGrid = New;
    }

    protected double[][] GetHeightGrid() {
        return HeightGrid;
    }
    protected void SetHeightGrid(double[][] New) {
        HeightGrid = New;
    }

    protected double[][] GetLAIGrid() {
        return LAIGrid;
    }
    protected void SetLAIGrid(double[][] New) {
        LAIGrid = New;
    }

    protected double[] GetETPerInputRow() {
        return ETPerInputRow;
    }
    
    /**
     * Built on first call as a UINT8 raster with the elevation raster's properties, so it lines up
     * with the model grid. Palette entry i takes the color of the cover type with ID i, which
     * makes each pixel's ID select its type's color. The watershed mask is applied.
     */
    public STRaster GetCoverTypeIDRaster() throws Exception {
        if (CoverTypeIDRaster == null) {
            CoverTypeIDRaster = new STRaster();
            
            byte[][] TheByteGrid = STGridUtil.CloneGridToByte(CoverTypeIDGrid);
            
            // setup raster
            STRaster TheElevationRaster = GetModel().GetElevationRaster();
            CoverTypeIDRaster.CopyPropertiesButNotData(TheElevationRaster);
            CoverTypeIDRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
            
            STPalette ThePalette = new STPalette();
            
            STProject TheProject = STApp.GetProject();
            STCoverTypes TheCoverTypes = TheProject.GetCoverTypes();
            STCoverType[] TheCoverTypeArray = TheCoverTypes.GetCoverTypesByIDArray();
            for (int i = 0; i < TheCoverTypeArray.length; i++) {
                if (TheCoverTypeArray[i] != null) {
                    ThePalette.SetColor(i, TheCoverTypeArray[i].GetColor());
                }
            }
            
            
            CoverTypeIDRaster.SetPalette(ThePalette);
            
            CoverTypeIDRaster.SetMaskMatrix(GetModel().GetWatershedMask());
            
            // set data
            CoverTypeIDRaster.SetMatrixOfBytes(TheByteGrid);
        }
        
        return CoverTypeIDRaster;
    }
    
    /**
     * Returns 0 unless both the humidity and wind series are set. Humidity is converted from
     * percent to a fraction (65 becomes 0.65), and wind from m/s to m/day (2 m/s × 86400 =
     * 172800). Both are read at the input row index.
     */
    protected double CalcCanopyEvaporationInMetersPerDayForACell(int InputRowIndex, int x, int y) throws Exception {
        double CanopyEvaporationInMetersPerDay = 0;

        // if Relative Humidity and Wind speed aren't set, the canopy evaporation will be 0
        STStreamFlowRun TheRun = GetRun();
        double[] RelativeHumiditiesInPercent = TheRun.GetRelativeHumidities();
        double TotalSolarRadiationMeansWattPerMeterSquared= TheRun.GetTotalSolarRadiationInWattPerMeterSquared(x, y);
        double[] WindSpeedMeansMetersPerSecond = TheRun.GetWindSpeedMeansMetersPerSecond();
            
        if ((RelativeHumiditiesInPercent != null) &&
            (WindSpeedMeansMetersPerSecond != null)) {
            double AirTempC = TheRun.GetMeanTemp();

            double RelativeHumidityInPercent = RelativeHumiditiesInPercent[InputRowIndex];
            double WindSpeedPerSecond = WindSpeedMeansMetersPerSecond[InputRowIndex];
            double WindSpeedInMetersPerDay = WindSpeedPerSecond * 24 * 60 * 60;
            
            double RelativeHumidity = RelativeHumidityInPercent / 100.0;

            CanopyEvaporationInMetersPerDay = ETCalculator.GetETInMetersPerDay(TheRun.GetModel(), x, y, AirTempC, RelativeHumidity, WindSpeedInMetersPerDay, TotalSolarRadiationMeansWattPerMeterSquared, true);
            if (CanopyEvaporationInMetersPerDay < 0) {
                int i = 12;
            }
        }
        
        return CanopyEvaporationInMetersPerDay;
    }
        
    /**
     * Only cells that hold water are evaporated. The daily rate is converted to cubic meters per
     * cycle and capped at the water present, so 0.3 against 0.2 held removes 0.2. The amount is
     * added to the row's ET and subtracted from the cell as an UP_OUT move, and the amount removed
     * is returned.
     */
    protected double ApplyCanopyEvaporation(int InputRowIndex, int x, int y) throws Exception {
        double CanopyEvaporationInMetersCubedPerCycle = 0;

        double CurrentWater = GetCurrentGridValue(x, y);
        if (CurrentWater != 0) {
            double CanopyEvaporationInMetersPerDay = CalcCanopyEvaporationInMetersPerDayForACell(InputRowIndex, x, y);

            CanopyEvaporationInMetersCubedPerCycle = MetersPerDayToMetersCubedPerCycle(CanopyEvaporationInMetersPerDay);
            
            // can't evaporate more than is held on the canopy
            if (CanopyEvaporationInMetersCubedPerCycle > CurrentWater) {
                CanopyEvaporationInMetersCubedPerCycle = CurrentWater;
            }
            
            ETForOneInputRow += CanopyEvaporationInMetersCubedPerCycle;
            AddWaterToCurrentGrid(x, y, -CanopyEvaporationInMetersCubedPerCycle, MOVE_TYPE.UP_OUT);
        }
        
        return CanopyEvaporationInMetersCubedPerCycle;
    }
}
