/*
 * Models the vegetation cover of the stream flow grid: it picks a cover type for each cell,
 * derives per-cell height, LAI and SAI from a cell age grid, and evaporates water held in this
 * layer's grid. SetupForRun loads a cover type ID raster and an age raster from paths kept on the
 * run and resamples them to the model grid. Loading the age grid, and each MonthChanged call,
 * rebuilds the derived grids through AgeChanged. During a run, ApplyCanopyEvaporation removes
 * water per cell and adds it to per-row and whole-run ET totals, which FinishedInputRow records
 * and Write outputs. The cover type list comes lazily from the project through Initialize, and the
 * nested settings panel moves parameters and file paths between the UI, this layer and the run.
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

/**
 * Builds on Layer, using its water grid (GetCurrentGridValue, AddWaterToCurrentGrid) and the
 * inherited TheModel for grid size and the watershed mask.
 */
public class STLayerCover extends Layer
{
    //Setting Panel
    private class CoverSettingPanel extends STControlPanel
    {
        /**
         * These controls are created only in SetSettingsToUI, so GetSettingsFromUI depends on
         * SetSettingsToUI having run first on the same panel instance.
         */
        private STBrowseControl CoverTypeIDFilePathControl = null;
        private STComboBoxControl CoverTypeIndexControl = null;
        private STBrowseControl CoverAgeFilePathControl = null;

        private STTextFieldControl MaximumStorageInMetersPerLAIControl = null;
        private STTextFieldControl InterceptedFractionofRainPerLAIControl = null;
        private STTextFieldControl MaximumStorageInMetersPerSAIControl = null;
        private STTextFieldControl InterceptedFractionofRainPerSAIControl = null;

        /**
         * Adds the controls in display order: the four interception text fields, the overall cover
         * type combo box, then the two file browse controls; the inner class reads and writes the
         * outer layer's fields directly.
         */
        @Override
        public void SetSettingsToUI() throws Exception
        {
            int i = 0;

            // Initialize runs first so that OverallCoverType holds its default when no saved or
            // chosen value has been set yet.
            Initialize();

            MaximumStorageInMetersPerLAIControl = AddTextFieldControl("Maximum Storage In Meters Per LAI",
                    MaximumStorageInMetersPerLAI);
            InterceptedFractionofRainPerLAIControl = AddTextFieldControl("Intercepted Fraction of Rain Per LAI",
                    InterceptedFractionofRainPerLAI);
            MaximumStorageInMetersPerSAIControl = AddTextFieldControl("Maximum Storage In Meters Per SAI",
                    MaximumStorageInMetersPerSAI);
            InterceptedFractionofRainPerSAIControl = AddTextFieldControl("Intercepted Fraction of Rain Per SAI",
                    InterceptedFractionofRainPerSAI);

            // This array has the null entries removed, so a combo box index is not the same as a
            // cover type ID and has to be searched for below.
            STCoverType[] CoverTypeArray = STLayerCover.GetCoverTypeArray();

            STCoverType TheCoverType = GetOverallCoverType();
            // Falls back to the first listed type's ID when there is no overall type; this needs
            // at least one cover type in the project.
            int ID = CoverTypeArray[0].GetID();
            if (TheCoverType != null)
            {
                ID = TheCoverType.GetID();
            }

            int Index = 0;

            // Maps the ID to a combo index by linear search; with no match Index stays 0, and with
            // duplicates the last match wins. Example: the ID list [null, A(1), null, B(3)]
            // compresses to [A, B], so ID 3 gives Index 1.
            for (i = 0; i < CoverTypeArray.length; ++i)
            {
                if ((CoverTypeArray[i] != null) && (CoverTypeArray[i].GetID() == ID))
                {
                    Index = i;
                }
            }
            CoverTypeIndexControl = AddComboBoxControl("Overall Cover Type:",
                    CoverTypeArray, Index);

            // The two file paths are stored on the run, not on this layer, and the browse controls
            // open in load mode.
            STStreamFlowRun TheRun = GetRun();
            String CoverTypeIDFilePath = TheRun.GetCoverTypeIDFilePath();
            String CoverAgeFilePath = TheRun.GetCoverAgeFilePath();
            CoverTypeIDFilePathControl = AddBrowseControl("Cover Type ID File:", CoverTypeIDFilePath,
                    STIO.MODE.LOAD);
            CoverAgeFilePathControl = AddBrowseControl("Age File:", CoverAgeFilePath,
                    STIO.MODE.LOAD);

            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception
        {
            // Calling Initialize before reading the combo box means its later lazy default cannot
            // overwrite the user's selection.
            Initialize();

            MaximumStorageInMetersPerLAI = MaximumStorageInMetersPerLAIControl.GetDouble();
            InterceptedFractionofRainPerLAI = InterceptedFractionofRainPerLAIControl.GetDouble();
            MaximumStorageInMetersPerSAI = MaximumStorageInMetersPerSAIControl.GetDouble();
            InterceptedFractionofRainPerSAI = InterceptedFractionofRainPerSAIControl.GetDouble();

            // The cast holds because the combo box was filled from the STCoverType array built in
            // SetSettingsToUI.
            OverallCoverType = (STCoverType) CoverTypeIndexControl.GetSelectedItem();

            STStreamFlowRun TheRun = GetRun();

            // The paths go back to the run, where SetupForRun reads them when the next run loads
            // its rasters.
            TheRun.SetCoverTypeIDFilePath(CoverTypeIDFilePathControl.GetText());
            TheRun.SetCoverAgeFilePath(CoverAgeFilePathControl.GetText());
        }
    }

    /**
     * Interception defaults, kept until ReadProperties or the settings panel replaces them; this
     * class only stores, saves and exposes them through the getters.
     */
    private double MaximumStorageInMetersPerLAI = 0.00015;
    private double InterceptedFractionofRainPerLAI = 0.06;
    private double MaximumStorageInMetersPerSAI = 0.00015;
    private double InterceptedFractionofRainPerSAI = 0.06;

    /**
     * Used for every cell when no cover type ID grid is loaded; it stays null until Initialize,
     * ReadProperties or the settings panel sets it.
     */
    private STCoverType OverallCoverType = null;

    /**
     * Indexed [y][x]; each value is a cover type ID used as an index into CoverTypeByIDArray.
     */
    private int[][] CoverTypeIDGrid = null;
    /**
     * Built on demand by GetCoverTypeIDRaster and cleared at the start of each run.
     */
    private STRaster CoverTypeIDRaster = null;
    /**
     * Cell ages in years, indexed [y][x]; MonthChanged advances it in place.
     */
    private double[][] AgeGrid = null;
    /**
     * Height, LAI and SAI caches derived from AgeGrid; null means they have to be rebuilt, and
     * cells outside the watershed mask stay 0.
     */
    private double[][] HeightGrid = null;
    private double[][] LAIGrid = null;
    private double[][] SAIGrid = null;

    /**
     * Indexed by cover type ID, so it can contain null gaps.
     */
    private STCoverType[] CoverTypeByIDArray = null;

    /**
     * Sized to the run's input row count in SetupForRun and filled in FinishedInputRow.
     */
    private double[] TotalWaterPerInputRow = null;
    private double InitialTotalWaterVolume = 0;
    private double InputsForOneInputRow = 0;
    private double OutputsForOneInputRow = 0;

    private double[] ETPerInputRow = null;
    /**
     * ETForOneInputRow is reset at the start of each input row, while TotalET covers the whole run
     * since SetupForRun.
     */
    private double ETForOneInputRow = 0;
    private double TotalET = 0;

    private STPenmanMonteith TheETCalculator = null;

    //Loads the cover types from the project once
    private void Initialize() throws Exception
    {
        // Loads the list only on the first call, so the default overall type is set just once and
        // later calls leave any chosen type in place.
        if (CoverTypeByIDArray == null)
        {
            STCoverTypes TheCoverTypes = STApp.GetProject().GetCoverTypes();
            CoverTypeByIDArray = TheCoverTypes.GetCoverTypesByIDArray();
            // Until something else sets it, the overall type defaults to the entry at ID 7 of the
            // by-ID array.
            OverallCoverType = CoverTypeByIDArray[7]; //Default cover type.

        }
    }

    //Setting up:
    private void SetupHeightGrid() throws Exception
    {
        // Builds the grid only when it is not cached and an age grid exists; otherwise GetHeight
        // falls back to the cover type's HeightMax.
        if ((HeightGrid == null) && (AgeGrid != null))
        {
            double Height = 0.0;

            int HeightInPixels = TheModel.GetHeightInPixels();
            int WidthInPixels = TheModel.GetWidthInPixels();
            byte[][] TheWatershedMask = TheModel.GetWatershedMask();
            HeightGrid = new double[HeightInPixels][];

            int x = 0, y = 0;

            for (y = 0; y < HeightInPixels; ++y)
            {
                HeightGrid[y] = new double[WidthInPixels];

                for (x = 0; x < WidthInPixels; ++x)
                {
                    if (TheWatershedMask[y][x] != 0)
                    {
                        STCoverType TheCoverType = GetCoverType(x, y);

                        double Age = AgeGrid[y][x];

                        double HeightMaxYears = TheCoverType.GetMaxHeightAgeInYears();
                        STCurve TheCurve = TheCoverType.GetHeightGrowthCurve();

                        // Age is scaled by the type's max-height age before the curve lookup.
                        // Example: age 20 with HeightMaxYears 40 gives 0.5, and a curve value of
                        // 0.8 at 0.5 with HeightMax 30 gives a height of 24.
                        double AgeScaledTo1 = Age / HeightMaxYears;

                        Height = TheCurve.GetInterpolatedValue2(40, 0, 1.0, AgeScaledTo1);
                        Height *= TheCoverType.GetHeightMax();

                        HeightGrid[y][x] = Height;
                    }
                }
            }
        }
    }

    private void SetupLAIGrid(int MonthValue) throws Exception
    {
        if ((LAIGrid == null) && (AgeGrid != null))
        {
            // -1 means no month was given, so the month of the run's current date is used instead.
            if (MonthValue == -1)
            {
                STStreamFlowRun TheRun = GetRun();
                LocalDateTime CurrentDateTime = TheRun.GetCurrentDateTime();
                MonthValue = CurrentDateTime.getMonthValue();
            }
            // Maps month 1 to 12 onto the curve's 0 to 1 range. Example: June (6) gives 0.5 and
            // December gives 1.0.
            double MonthTimeFactor = MonthValue / 12.0;

            int HeightInPixels = TheModel.GetHeightInPixels();
            int WidthInPixels = TheModel.GetWidthInPixels();
            byte[][] TheWatershedMask = TheModel.GetWatershedMask();
            LAIGrid = new double[HeightInPixels][];
            int x = 0, y = 0;
            int IncreasingAgeYears = 40; //Where we clamp it off.

            for (y = 0; y < HeightInPixels; ++y)
            {
                LAIGrid[y] = new double[WidthInPixels];

                for (x = 0; x < WidthInPixels; ++x)
                {
                    if (TheWatershedMask[y][x] != 0)
                    {
                        STCoverType TempCoverType = GetCoverType(x, y);

                        double Age = AgeGrid[y][x]; //In years
                        double LAIMaxYears = TempCoverType.GetLAIMaxYears();
                        STCurve TheCurve = TempCoverType.GetLAIGrowthCurve();

                        if ((x == 60) && (y == 61))
                        {
                            int i = 12;
                        }

                        double LAIAgeScaledTo1 = Age / LAIMaxYears;

                        // LAI is the age-curve value times LAIMax, then scaled by the seasonal
                        // factor read from the annual curve. Example: curve 0.6, LAIMax 5 and
                        // factor 0.5 give 1.5.
                        double LAI = TheCurve.GetInterpolatedValue2(IncreasingAgeYears, 0, 1.0, LAIAgeScaledTo1);
                        LAI *= TempCoverType.GetLAIMax();
                        TheCurve = TempCoverType.GetAnnualLAIFactorCurve();
                        double LAIFactor = TheCurve.GetInterpolatedValue2(IncreasingAgeYears, 0, 1.0, MonthTimeFactor);
                        LAIGrid[y][x] = LAI * LAIFactor;
                    }
                }
            }
        }
    }

    private void SetupSAIGrid() throws Exception
    {
        // Unlike LAI, SAI depends only on age and has no seasonal factor.
        if ((SAIGrid == null) && (AgeGrid != null))
        {
            int HeightInPixels = TheModel.GetHeightInPixels();
            int WidthInPixels = TheModel.GetWidthInPixels();
            byte[][] TheWatershedMask = TheModel.GetWatershedMask();
            SAIGrid = new double[HeightInPixels][];
            int x = 0, y = 0;
            int IncreasingAgeYears = 40; //Where we clamp it off.

            for (y = 0; y < HeightInPixels; ++y)
            {
                SAIGrid[y] = new double[WidthInPixels];

                for (x = 0; x < WidthInPixels; ++x)
                {
                    if (TheWatershedMask[y][x] != 0)
                    {
                        STCoverType TempCoverType = GetCoverType(x, y);

                        double Age = AgeGrid[y][x]; //In years
                        double SAIMaxYears = TempCoverType.GetSAIMaxYears();
                        STCurve TheCurve = TempCoverType.GetSAIGrowthCurve();

                        double SAIAgeScaledTo1 = Age / SAIMaxYears;

                        double SAI = TheCurve.GetInterpolatedValue2(IncreasingAgeYears, 0, 1.0, SAIAgeScaledTo1);
                        SAI *= TempCoverType.GetSAIMax();
                        SAIGrid[y][x] = SAI;
                    }
                }
            }
        }
    }

    //Setting up above:
    //////////////////////////////
    //Input/Output:
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        // Base layer properties are written first, then this layer's values under an
        // "STCoverLayer" object whose keys ReadProperties reads back.
        super.WriteProperties(TheWriter); //Layer

        TheWriter.OpenObject("STCoverLayer");

        // CoverTypeID is left out when there is no overall type; ReadProperties then reads -1 and
        // keeps its current type.
        if (OverallCoverType != null)
        {
            TheWriter.Write("CoverTypeID", OverallCoverType.GetID());
        }
        TheWriter.Write("MaximumStorageInMetersPerLAI", MaximumStorageInMetersPerLAI);
        TheWriter.Write("MaximumStorageInMetersPerSAI", MaximumStorageInMetersPerSAI);
        TheWriter.Write("InterceptedFractionofRainPerLAI", InterceptedFractionofRainPerLAI);
        TheWriter.Write("InterceptedFractionofRainPerSAI", InterceptedFractionofRainPerSAI);

        // The run's file paths are saved along with this layer's properties so that loading
        // restores them onto the run.
        STStreamFlowRun TheRun = GetRun();

        String CoverTypeIDFilePath = TheRun.GetCoverTypeIDFilePath();
        String CoverAgeFilePath = TheRun.GetCoverAgeFilePath();

        TheWriter.Write("CoverTypeIDFilePath", CoverTypeIDFilePath);
        TheWriter.Write("CoverAgeFilePath", CoverAgeFilePath);

        TheWriter.CloseObject();
    }

    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        super.ReadProperties(ParentNode); //Layer

        STJSONReaderNode MyNode = ParentNode.GetChildNode("STCoverLayer");

        // When the "STCoverLayer" node is missing, every value stays as it was.
        if (MyNode != null)
        {
            int CoverTypeID = MyNode.Get("CoverTypeID", -1);

            // The saved ID is used directly as an index into the by-ID array, so it must lie
            // within that array.
            if (CoverTypeID >= 0)
            {
                Initialize();

                OverallCoverType = CoverTypeByIDArray[CoverTypeID];
            }

            STStreamFlowRun TheRun = GetRun();

            // The run's current paths serve as the defaults, so a missing key leaves that path
            // unchanged.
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

    //Input/Output above:
    //////////////////////////////
    //Settings UI:
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        // Each call adds a new panel instance on a "Cover" tab.
        TheDialog.AddTabPanel("Cover", new CoverSettingPanel(), false);
    }

    //Settings UI above:
    //////////////////////////////
    //Time step:
    protected void MonthChanged(int Month) throws Exception
    {
        // Each call ages every in-mask cell by one twelfth of a year, so an age of 10.0 becomes
        // about 10.083.
        if (AgeGrid != null)
        {
            int HeightInPixels = TheModel.GetHeightInPixels();
            int WidthInPixels = TheModel.GetWidthInPixels();

            double MonthRatio = 1.0 / 12.0; //One month in years.

            byte[][] TheWatershedMask = TheModel.GetWatershedMask();
            for (int y = 0; y < HeightInPixels; ++y)
            {
                for (int x = 0; x < WidthInPixels; ++x)
                {
                    if (TheWatershedMask[y][x] != 0)
                    {
                        double Age = AgeGrid[y][x];
                        Age += MonthRatio;
                        AgeGrid[y][x] = Age;
                    }
                }
            }
        }

        // Runs even with no age grid; the derived grids are then cleared and stay null, so the
        // getters fall back to the cover type maxima.
        AgeChanged(Month);
    }

    @Override
    public void SetupForInputRow()
    {
        // Starts a fresh per-row ET sum that ApplyCanopyEvaporation adds to.
        super.SetupForInputRow();

        ETForOneInputRow = 0.0;
    }

    @Override
    public void FinishedInputRow() throws Exception //Gets called at the end of each RUN input row
    {
        super.FinishedInputRow();

        // Writes at the run's current row index into arrays allocated by SetupForRun, which must
        // run first.
        int InputRowIndex = GetRun().GetCurrentInputRowIndex();

        TotalWaterPerInputRow[InputRowIndex] = GetTotalWaterVolume();
        ETPerInputRow[InputRowIndex] = ETForOneInputRow;
    }

    //Time step above:
    //////////////////////////////
    @Override
    public void SetupForRun() throws Exception
    {
        // The order matters: the ID grid is loaded before the age grid because SetAgeGrid rebuilds
        // the derived grids through GetCoverType, which reads CoverTypeIDGrid.
        super.SetupForRun();

        TotalET = 0.0;
        // Captures this layer's water volume before any row runs, for output in Write.
        InitialTotalWaterVolume = GetTotalWaterVolume();

        STStreamFlowRun TheRun = GetRun();
        int NumInputRows = TheRun.GetTotalInputRows();
        // This local TheModel, from GetModel, shadows the inherited field for the rest of the
        // method.
        STStreamFlow TheModel = GetModel();

        TotalWaterPerInputRow = new double[NumInputRows];

        ETPerInputRow = new double[NumInputRows];
        CoverTypeIDRaster = null;
        STRaster Temp = null;

        String CoverTypeIDFilePath = TheRun.GetCoverTypeIDFilePath();
        String CoverAgeFilePath = TheRun.GetCoverAgeFilePath();

        // An empty or null path means every cell uses OverallCoverType.
        if ((CoverTypeIDFilePath == null) || CoverTypeIDFilePath.equals(""))
        {
            CoverTypeIDGrid = null;
        }
        else
        {
            try
            {
                Temp = new STRaster();
                STFileManager.LoadFromFile(CoverTypeIDFilePath, Temp);
                // Nearest-neighbour resampling keeps each cell set to a value from the source
                // raster instead of a blend of neighbouring IDs.
                Temp = TheModel.GetMatchingRaster(Temp, STSample.METHOD.NEAREST);

                if (Temp.GetPalette() != null)
                {
                    Temp.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
                }
               
                // The data is converted to INT32 so that GetMatrixOfInts can return the IDs.
                if (Temp.GetDataType() != STRaster.DATA_TYPE.INT32)
                {
                    Temp = STDataType.ConvertToInt(Temp);
                }

                CoverTypeIDGrid = Temp.GetMatrixOfInts();
                
            }
            catch (Exception e)
            {
                // Any load or conversion failure is rethrown with the path and the original
                // exception's text in the message.
                throw new Exception("Sorry, there was a problem reading the cover type ID file path: " + CoverTypeIDFilePath + "("+e+")");
            }
        }

        // With no age file, SetAgeGrid(null) clears the height, LAI and SAI caches.
        if ((CoverAgeFilePath == null) || CoverAgeFilePath.equals(""))
        {
          
            SetAgeGrid(null);
        }
        else
        {
            try
            {
                Temp = new STRaster();
                STFileManager.LoadFromFile(CoverAgeFilePath, Temp);
                // Ages are continuous, so bilinear resampling is used here, and the data is
                // converted to FLOAT64 for GetMatrixOfDoubles.
                Temp = TheModel.GetMatchingRaster(Temp, STSample.METHOD.BILINEAR);

                if (Temp.GetDataType() != STRaster.DATA_TYPE.FLOAT64)
                {
                    Temp = STDataType.ConvertToDouble(Temp);
                }

                double[][] AgeGrid = Temp.GetMatrixOfDoubles();
                SetAgeGrid(AgeGrid);
            }
            catch (Exception e)
            {
                throw e;
            }
        }

        // By this point GetCoverType may already have called Initialize while the age grid was set
        // up.
        Initialize(); //Sets CoverTypeByIDArray (needed later)
    }

    //Output
    @Override
    public void Write(STJSONWriter TheWriter) throws Exception
    {
        // Run output: the total-water series, the interception parameters, the paths, the overall
        // type ID, the ET series, the initial volume (as a float) and the overall type's name.
        super.Write(TheWriter); //Layer

        STStreamFlowRun TheRun = GetRun();
        TheRun.WriteTimeSeriesToOutput(TheWriter, "TotalWaterPerInputRow", TotalWaterPerInputRow);

        TheWriter.Write("MaximumStorageInMetersPerLAI", MaximumStorageInMetersPerLAI);
        TheWriter.Write("InterceptedFractionofRainPerLAI", InterceptedFractionofRainPerLAI);
        TheWriter.Write("MaximumStorageInMetersPerSAI", MaximumStorageInMetersPerSAI);
        TheWriter.Write("InterceptedFractionofRainPerSAI", InterceptedFractionofRainPerSAI);

        String CoverTypeIDFilePath = TheRun.GetCoverTypeIDFilePath();
        String CoverAgeFilePath = TheRun.GetCoverAgeFilePath();

        if (OverallCoverType != null)
        {
            TheWriter.Write("CoverTypeID", OverallCoverType.GetID());
        }

        TheWriter.Write("CoverTypeIDFilePath", CoverTypeIDFilePath);
        TheWriter.Write("CoverAgeFilePath", CoverAgeFilePath);

        TheRun.WriteTimeSeriesToOutput(TheWriter, "ETPerInputRow", ETPerInputRow);

        TheWriter.Write("InitialTotalWaterVolume", (float) InitialTotalWaterVolume);

        if (OverallCoverType != null)
        {
            TheWriter.Write("OverallCoverType", OverallCoverType.GetName());
        }
    }

    /////////////////////////////////
    //General functions:
    public STLayerCover(STStreamFlow NewModel) throws Exception
    {
        // The layer is named "Cover"; if the ET calculator cannot be created, the error is
        // reported through STReport and construction continues with TheETCalculator left null.
        super(NewModel);

        SetName("Cover");

        try
        {
            if (TheETCalculator == null)
            {
                TheETCalculator = new STPenmanMonteith();
            }

        }
        catch (Exception e)
        {
            STReport.Error(e);
        }
    }

    /**
     * These four getters expose the interception parameters to other code; this class does not use
     * them in its own calculations.
     */
    public double GetMaximumInterceptionStoragePerLAI()
    {
        return MaximumStorageInMetersPerLAI;
    }

    public double GetInterceptedFractionofRainPerLAI()
    {
        return InterceptedFractionofRainPerLAI;
    }

    public double GetMaximumInterceptionStoragePerSAI()
    {
        return MaximumStorageInMetersPerSAI;
    }

    public double GetInterceptedFractionofRainPerSAI()
    {
        return InterceptedFractionofRainPerSAI;
    }

    public double GetHeight(int CellX, int CellY) throws Exception
    {
        // Builds the height grid lazily; without an age grid, the cover type's HeightMax is
        // returned instead.
        SetupHeightGrid();

        double Height = 0.0;

        if (HeightGrid != null)
        {
            Height = HeightGrid[CellY][CellX];
        }
        else
        {
            STCoverType Temp = GetCoverType(CellX, CellY);
            Height = Temp.GetHeightMax();
        }

        return Height;
    }

    /**
     * Height times the type's factor. Example: height 20 and factor 0.67 give 13.4.
     */
    public double GetZeroPlaneDisplacement(int CellX, int CellY) throws Exception
    {
        double Height = GetHeight(CellX, CellY);

        STCoverType Temp = GetCoverType(CellX, CellY);

        return Height * Temp.GetZeroPlaneDisplacementFactor();
    }

    /**
     * Height times the type's roughness factor. Example: height 20 and factor 0.1 give 2.
     */
    public double GetRoughnessHeight(int CellX, int CellY) throws Exception
    {
        double Height = GetHeight(CellX, CellY);

        STCoverType Temp = GetCoverType(CellX, CellY);

        return Height * Temp.GetRoughnessHeightFactor();
    }

    public double GetLAI(int CellX, int CellY) throws Exception //Do we need this publicly
    {
        // Only has an effect when LAIGrid is null, and then it uses the month of the run's current
        // date.
        SetupLAIGrid(-1); //-1 same as none

        double LAI = 0.0;

        if (LAIGrid != null)
        {
            LAI = LAIGrid[CellY][CellX];
        }
        else
        {
            STCoverType Temp = GetCoverType(CellX, CellY);
            LAI = Temp.GetLAIMax();
        }

        return LAI;
    }

    public double GetSAI(int CellX, int CellY) throws Exception //Do we need this publicly
    {
        // Without an age grid, the cover type's SAIMax is returned instead.
        SetupSAIGrid();

        double SAI = 0.0;

        if (SAIGrid != null)
        {
            SAI = SAIGrid[CellY][CellX];
        }
        else
        {
            STCoverType Temp = GetCoverType(CellX, CellY);
            SAI = Temp.GetSAIMax();
        }

        return SAI;
    }

    /**
     * Clears all three caches and rebuilds them in order; Month reaches only the LAI grid, and -1
     * there means the run's current month.
     */
    public void AgeChanged(int Month) throws Exception
    {
        HeightGrid = null;
        LAIGrid = null;
        SAIGrid = null;

        SetupHeightGrid();
        SetupLAIGrid(Month);
        SetupSAIGrid();
    }

    public STCoverType GetOverallCoverType()
    {
        return OverallCoverType;
    }

    public STCoverType GetCoverType(int x, int y) throws Exception
    {
        // Initialize guarantees that CoverTypeByIDArray exists before it is indexed.
        Initialize();

        STCoverType Result = OverallCoverType;

        if (CoverTypeIDGrid != null)
        {
            // The cell's ID indexes the by-ID array; an ID with no cover type gives null.
            int ID = CoverTypeIDGrid[y][x];
            Result = CoverTypeByIDArray[ID];
        }

        return Result;
    }

    protected int[][] GetCoverTypeIDGrid()
    {
        return CoverTypeIDGrid;
    }

    protected double[][] GetAgeGrid()
    {
        return AgeGrid;
    }

    /**
     * Stores the given array itself and then rebuilds every derived grid from it.
     */
    protected void SetAgeGrid(double[][] NewAgeGrid) throws Exception
    {
        AgeGrid = NewAgeGrid;

        AgeChanged(-1); //-1 for same
    }

    protected double[][] GetHeightGrid()
    {
        return HeightGrid;
    }

    /**
     * These setters replace a cache without rebuilding the others or checking its size.
     */
    protected void SetHeightGrid(double[][] New)
    {
        HeightGrid = New;
    }

    protected double[][] GetLAIGrid()
    {
        return LAIGrid;
    }

    protected void SetLAIGrid(double[][] New)
    {
        LAIGrid = New;
    }

    protected double[][] GetSAIGrid()
    {
        return SAIGrid;
    }

    protected void SetSAIGrid(double[][] New)
    {
        SAIGrid = New;
    }

    protected double[] GetETPerInputRow()
    {
        return ETPerInputRow;
    }

    /**
     * Copies the elevation raster's properties so the result shares the model's geometry, stores
     * the IDs as UINT8 bytes, colours them from the cover types and masks them to the watershed.
     */
    public STRaster GetCoverTypeIDRaster() throws Exception
    {
        // Built once per run and cached; SetupForRun clears it.
        if ((CoverTypeIDRaster == null) && (CoverTypeIDGrid != null))
        {
            byte[][] TheByteGrid = STGridUtil.CloneGridToByte(CoverTypeIDGrid);

            CoverTypeIDRaster = new STRaster();

            STRaster TheElevationRaster = GetModel().GetElevationRaster();
            CoverTypeIDRaster.CopyPropertiesButNotData(TheElevationRaster);
            CoverTypeIDRaster.SetDataType(STRaster.DATA_TYPE.UINT8);

            STPalette ThePalette = new STPalette();
            STProject TheProject = STApp.GetProject();
            STCoverTypes TheCoverTypes = TheProject.GetCoverTypes();
            STCoverType[] TheCoverTypeArray = TheCoverTypes.GetCoverTypesByIDArray();

            // Palette index i gets the colour of the cover type with ID i, so each byte value
            // shows in its type's colour.
            for (int i = 0; i < TheCoverTypeArray.length; ++i)
            {
                if (TheCoverTypeArray[i] != null)
                {
                    ThePalette.SetColor(i, TheCoverTypeArray[i].GetColor());
                }
            }

            CoverTypeIDRaster.SetPalette(ThePalette);
            CoverTypeIDRaster.SetMaskMatrix(GetModel().GetWatershedMask());
            CoverTypeIDRaster.SetMatrixOfBytes(TheByteGrid);
        }

        return CoverTypeIDRaster;
    }

    /**
     * Returns 0 when the run has no humidity or wind series; otherwise it passes the current row's
     * values and the cell's solar radiation to the ET calculator.
     */
    protected double CalcCanopyEvaporationInMetersPerDayForACell(int InputRowIndex,
            int x, int y, int NumSoilLayers)
            throws Exception
    {
        double[] RelativeHumiditiesInPercent = null;
        double[] WindSpeedMeansMetersPerSecond = null;
        double CanopyEvaporationInMetersPerDay = 0;

        STStreamFlowRun TheRun = GetRun();
        RelativeHumiditiesInPercent = TheRun.GetRelativeHumidities();

        double TotalSolarRadiationMeansWattPerMeterSquared
                = TheRun.GetTotalSolarRadiationInWattPerMeterSquared(x, y);

        WindSpeedMeansMetersPerSecond = TheRun.GetWindSpeedMeansMetersPerSecond();

        if ((RelativeHumiditiesInPercent != null)
                && (WindSpeedMeansMetersPerSecond != null))
        {
            double AirTempC = TheRun.GetMeanTemp();

            double RelativeHumidityInPercent = RelativeHumiditiesInPercent[InputRowIndex];

            double WindSpeedPerSecond = WindSpeedMeansMetersPerSecond[InputRowIndex];

            // Converts metres per second to metres per day (86400 seconds). Example: 2 m/s becomes
            // 172800 m/day.
            double WindSpeedInMetersPerDay = WindSpeedPerSecond * 24 * 60 * 60;

            // Converts percent to a fraction, so 65 becomes 0.65.
            double RelativeHumidity = RelativeHumidityInPercent / 100.0;

            CanopyEvaporationInMetersPerDay
                    = TheETCalculator.CalcETInMetersPerDay1(TheRun.GetModel(), x, y, AirTempC, RelativeHumidity,
                            WindSpeedInMetersPerDay,
                            TotalSolarRadiationMeansWattPerMeterSquared, true, NumSoilLayers);

            if (CanopyEvaporationInMetersPerDay < 0)
            {
                int i = 12;
            }
        }

        return CanopyEvaporationInMetersPerDay;
    }

    /**
     * Skips cells holding no water; otherwise it converts the daily rate into a volume for one
     * cycle and removes it as an UP_OUT move.
     */
    protected double ApplyCanopyEvaporation(int InputRowIndex, int x, int y) throws Exception
    {
        //Evaporate water held in the canopy out of this layer.
        double CanopyEvaporationInMetersCubedPerCycle = 0.0;

        double CurrentWater = GetCurrentGridValue(x, y);

        if (CurrentWater != 0)
        {
            double CanopyEvaporationInMetersPerDay
                    = CalcCanopyEvaporationInMetersPerDayForACell(InputRowIndex, x, y, 0);

            CanopyEvaporationInMetersCubedPerCycle = MetersPerDayToMetersCubedPerCycle(CanopyEvaporationInMetersPerDay);

            // Caps the removal at the water present. Example: with 0.004 m³ held and 0.01 m³
            // computed, only 0.004 m³ is removed and counted.
            if (CanopyEvaporationInMetersCubedPerCycle > CurrentWater)
            {
                CanopyEvaporationInMetersCubedPerCycle = CurrentWater;
            }

            // The same amount goes into both the row sum and the run total.
            ETForOneInputRow += CanopyEvaporationInMetersCubedPerCycle;
            TotalET += CanopyEvaporationInMetersCubedPerCycle;

            AddWaterToCurrentGrid(x, y, -CanopyEvaporationInMetersCubedPerCycle, MOVE_TYPE.UP_OUT);
        }

        return CanopyEvaporationInMetersCubedPerCycle;
    }

    public double GetInitialTotalWaterVolume()
    {
        return InitialTotalWaterVolume;
    }

    /**
     * Sum of canopy evaporation volumes since the last SetupForRun.
     */
    public double GetTotalET()
    {
        return TotalET;
    }

    /**
     * Counts the non-null entries, allocates an array of that size and fills it from the by-ID
     * array with CompressArray; the settings combo box lists this result, so its positions differ
     * from cover type IDs.
     */
    public static STCoverType[] GetCoverTypeArray() throws Exception
    {
        STCoverTypes TheCoverTypes = STApp.GetProject().GetCoverTypes();
        STCoverType[] CoverTypesByIDArray = TheCoverTypes.GetCoverTypesByIDArray();
        int Num = STStreamFlow.GetNumNonNullEntries(CoverTypesByIDArray);
        STCoverType[] CoverTypeArray = new STCoverType[Num];
        STStreamFlow.CompressArray(CoverTypesByIDArray, CoverTypeArray);

        return CoverTypeArray;
    }

}
