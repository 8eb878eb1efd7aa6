/*
 * Runs a water-flow simulation over the rows of a weather table and writes its results to a new
 * output folder for each run. It reads a weather CSV and an optional discharge CSV, splits each
 * row's time span into cycles of MinutesPerCycle, and in each cycle calls the model's enabled flow
 * operations in a fixed order. Process picks the path from TheTask; the full RUN goes SetupForRun,
 * then RunInputRows (SetupForInputRow, RunCycles and FinishInputRow for each row), then FinishRun.
 * State records the last step reached, so RUN_ROWS knows whether setup is still needed. File paths
 * are stored relative to BaseFolderPath and resolved when read, and registered listeners are
 * called at each stage.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STFocusListener;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STUncaughtExceptionHandler;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STDateControl;
import com.ZalviVik.Settings.STDateControlListener;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Settings.STValueControl;
import com.ZalviVik.Sun.STSolarRadiation;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STBrowserControl;
import com.ZalviVik.Utility.STDateTimeUtil;
import com.ZalviVik.Utility.STFileUtil;

import java.awt.event.FocusEvent;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * A raster transform whose two inputs are an elevation raster and a pour-point layer; the
 * simulation itself lives in TheModel, and this class feeds it weather data row by row and
 * collects the results.
 */
public class STStreamFlowRun extends STTransformRaster {

    /**
     * Each value selects one branch in Process: RUN does the whole pipeline, and the others let a
     * caller run a single stage, such as one row or a block of cycles.
     */
    public enum TASK {

        RUN,
        SETUP_RUN,
        RUN_ROWS,
        FINISH_RUN,
        SETUP_ROW,
        RUN_CYCLES,
        FINISH_ROW
    }

    /**
     * The ordinal of each value indexes AppliedOperations, and its label is the JSON key under
     * "AppliedOperations" when properties are written and read, so renaming or reordering values
     * changes how saved settings map back onto flags.
     */
    public enum OPERATION {

        PRECIPITATION("Precipitation"),
        INFILTRATION("Infiltration"),
        SURFACE_LATERAL_FLOW("Flow surface water laterally"),
        SOIL_DOWNWARD_FLOW("Flow water downward through soil"),
        SOIL_LATERAL_FLOW("Flow water laterally through soil"),
        RETURN_SOIL_WATER_TO_CHANNEL("Return soil water to channel"),
        ET("Evapotranspiration"),
        INTERCEPTION("Interception"),
        CHANNEL_WATER_FLOW("Flow water in channel"),
        SURFACE_WATER_RETURN_TO_CHANNEL("Return surface water to channel");

        /**
         * Label shown to users and used as the JSON key for this operation's flag.
         */
        public String Name;

        @Override
        public String toString() {
            return (Name);
        }

        OPERATION(String NewName) {
            Name = NewName;
        }
    }

    /**
     * Only UNINITIALIZED and INITIALIZED report NeedsSetupForRun as true, so a RUN_ROWS task runs
     * SetupForRun only before the first setup.
     */
    public enum STATE {

        UNINITIALIZED("Uninitialized", true),
        INITIALIZED("Initialized", true),
        SETUP_FOR_RUN("Setup for run", false),
        SETUP_FOR_INPUT_ROW("Setup to Run Rows", false),
        RUNNING_CYCLES("Running Cycles", false),
        FINISHED_CYCLES_FOR_INPUT_ROW("Finished Cycles for Input Row", false),
        FINISHED_INPUT_ROW("Finished Input Row", false),
        FINISHED_INPUT_ROWS_FOR_RUN("Finished Input Rows For Run", false),
        FINISHED_RUN("Finished Run", false);

        private String Name;//used in UI
        private boolean NeedsSetupForRun = false;

        @Override
        public String toString() {
            return (Name);
        }

        STATE(String NewName, boolean NewNeedsSetupForRun) {
            Name = NewName;
            NeedsSetupForRun = NewNeedsSetupForRun;
        }

        public boolean GetNeedsSetupForRun() {
            return (NeedsSetupForRun);
        }
    };
    /**
     * Moved forward by each stage method; stage methods that use finally blocks set their end
     * state even when they throw.
     */
    private STATE State = STATE.UNINITIALIZED;
    /**
     * Millisecond-precision pattern used to name each run's output folder.
     */
    private final DateTimeFormatter OutputDateFormatter = DateTimeFormatter.ofPattern("yyyy_MM_dd_HH_mm_ss_SSS");
    private final DateTimeFormatter NiceDateFormatter = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm");
    /**
     * Formats the wall-clock start and end of the rows run, for the Results file.
     */
    private final DateTimeFormatter DatabaseDateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /**
     * Prefix joined to relative paths by plain string concatenation in ConvertToAbsolutePath, so
     * it needs its trailing separator for the joined path to be valid.
     */
    private String BaseFolderPath = "";
    /**
     * These file paths are held in the form ConvertToRelativeOrAbsolutePath returns; callers
     * should read them through the getters, which resolve them against BaseFolderPath.
     */
    private String DischargeFilePath = null;
    private String WeatherFilePath = null;
    private String SoilLayerInfoFilePath = null;
    private String CoverTypeIDFilePath = null;
    private String CoverAgeFilePath = null;
    private String LakeFilePath = null;
    private String OutputFolderPath = "";
    private String ContinueFromFolderPath = "";
    private boolean SaveContinueFiles = false;
private String Title = "";
private String Notes = "";
    private TASK TheTask = STStreamFlowRun.TASK.RUN;
    private int StartInputRowIndex = 0;
    /**
     * -1 means run every remaining row; RunInputRows clamps larger counts to the rows left.
     */
    private int NumInputRowsToRun = -1;
    private int MinutesPerCycle = 5;
    /**
     * RunCycles replaces -1 with the cycles left in the current row, and FinishInputRow sets it to
     * the remainder before its extra call, so after a run this holds the last count used.
     */
    private int NumCyclesToRun = -1;//run all the cycles
    /**
     * One flag per OPERATION, indexed by ordinal; the constructor sets every flag to true.
     */
    private boolean[] AppliedOperations = null;
    private boolean UseVelocityVectors = false;
    /**
     * When true, each cycle first finds confluence velocities and flow rates and then moves water
     * with MoveWaterIntoConfluence(false); when false, only MoveWaterIntoConfluence(true) is
     * called.
     */
    private boolean UseConfluence = true;
    boolean CreateRasterStacks = false;
    boolean ShowUserEnglishUnits = false;

    /**
     * Settings tab for the model's modifications and diversions file paths; it reads them from
     * TheModel and writes them back to TheModel.
     */
    protected class SetupInputsPanel extends STControlPanel {

        private STBrowseControl ModificationsFilePathControl = null;
        private STBrowseControl DiversionsFilePathControl = null;

        public SetupInputsPanel() {
        }

        @Override
        public void SetSettingsToUI() throws Exception {
            // Builds the two browse controls from the model's current paths; GetSettingsFromUI
            // relies on these fields, so it must run after this method.
            ModificationsFilePathControl = AddBrowseControl("Modifications File:", TheModel.GetModificationsFilePath(), STIO.MODE.LOAD);
            DiversionsFilePathControl = AddBrowseControl("Diversions File:", TheModel.GetDiversionsFilePath(), STIO.MODE.LOAD);
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception {
            TheModel.SetModificationsFilePath(ModificationsFilePathControl.GetText());
            TheModel.SetDiversionsFilePath(DiversionsFilePathControl.GetText());
        }
    }
    /**
     * Parallel arrays indexed by weather row, filled together by ReadWeatherFile and cleared
     * together by SetWeatherFilePath; the humidity, radiation and wind arrays may stay null, and
     * FinishRun checks for null before writing them.
     */
    private String[] TheDateTimeInput = null;
    private double[] ThePrecipInput = null;
    private double[] TempMeansC = null;
    /**
     * Observed discharge in cubic feet per second, indexed like the weather rows; it stays null
     * when no discharge file is set.
     */
    private double[] InputDischargesCFS = null;
    private double[] RelativeHumidities = null;
    private double[] TotalSolarRadiationMeansWattPerMeterSquared = null;
    private double[] WindSpeedMeansMetersPerSecond = null;
    /**
     * Counts cycles across every row of the current run; SetupForRun resets it to zero.
     */
    private int TotalCyclesThisRun = 0;
    /**
     * Set in SetupForRun to the precipitation row count, or to the discharge row count when that
     * is smaller.
     */
    private int TotalInputRows;
    private int CurrentInputRowIndex;
    private int LastInputRowRun;
    private int CurrentCycle;
    /**
     * Overwritten in SetupForRun from the spacing of the first two rows it reads, divided by
     * MinutesPerCycle.
     */
    private int CyclesPerInputRow = 288;
    private int SecondsPerInputRow;
    private LocalDateTime CurrentInputDateTime;
    private int SecondsPerCycle;
    /**
     * Volume added to each cell per cycle, derived in SetupForInputRow from the current row's
     * precipitation.
     */
    private double PercipInMetersCubedPerCellPerCycle;
    private STSAL TheModel = null;
    /**
     * Wall-clock bounds of the last RunInputRows call; FinishRun refuses to write output while the
     * start is still null.
     */
    private LocalDateTime StartDateTimeForLastRunInputRows;
    private LocalDateTime EndDateTimeForLastRunInputRows;
    /**
     * The run's own output folder with a trailing "/", set in SetupForRun and used by every file
     * FinishRun writes.
     */
    private String OutputFolderPathForThisRun = null;
    /**
     * Output arrays sized to TotalInputRows and indexed by the absolute input row, so a run that
     * starts at row 10 leaves entries 0 to 9 unset.
     */
    private String[] TheDateOutput;
    private double[] ObservedDischargesCMS;
    private double[] PrecipMMOut;
    private double[] PrecipAddedToWatershedPerInputRowArray;
    private double[] SurfaceWaterVolumeAtPourPoint;
    /**
     * Per-row totals reset in SetupForInputRow and copied into the per-row arrays by
     * FinishInputRow.
     */
    private double PrecipAddedToWatershedPerInputRow;
    private double WaterAtPourPointPerInputRow;
    private STStreamFlowPanel ThePanel = null;
    /**
     * Fixed storage for ten listeners; AddModelListener does no bounds check, so an eleventh call
     * throws ArrayIndexOutOfBoundsException.
     */
    private STStreamFlowInterface[] ModelListerners = new STStreamFlowInterface[10];
    private int NumModelListeners = 0;

    /**
     * Settings tab for run options; it keeps the start-row field and the start-date control in
     * step with each other.
     */
    protected class SetupRunPanel extends STControlPanel {

        private STCheckBoxControl UseVelocityVectorsControl = null;
        private STTextFieldControl StartInputRowIndexControl = null;
        private STTextFieldControl MinutesPerCycleControl = null;
        private STCheckBoxControl OuputMapImagesControl = null;
        private STDateControl TheDateControl = null;
        private STBrowseControl OutputFilePathControl = null;
        private STValueControl DateTimeRangeControl = null;
        private STBrowseControl ContinueFromControl = null;
        /**
         * Reentrancy guard: while one control is updating the other, the second control's listener
         * sees a non-zero count and does nothing, so the two updates don't trigger each other
         * endlessly.
         */
        private int NumBlocks = 0;

        public SetupRunPanel() {
        }

        /**
         * Sets StartInputRowIndex to the first weather row on the same calendar day as the given
         * date, ignoring the time; for example, a date on the same day as rows 48 to 95 selects
         * row 48.
         */
        private void SetStartInputRowIndexFromDateString(String TheDateString) {
            try {
                // A failed read is reported, and the method then goes on with whatever weather
                // arrays are loaded.
                ReadWeatherFile();
            } catch (Exception e) {
                STReport.Error("Please set the Weather Table file path in the Inputs tab before selecting a date.", e);
            }

            // A blank date leaves the start row unchanged.
            if (!TheDateString.equals("")) {
                LocalDateTime SelectedDateTime = null;
                try {
                    SelectedDateTime = STDateTimeUtil.GetDateTime(TheDateString);
                } catch (Exception e) {
                    STReport.Error("Please set the 'First Date to Run' field in the 'Run' tab to a valid US date or blank.", e);
                }
                try {
                    int NewStartInputRowIndex = -1;
                    // Every row is parsed, but only the first row with a matching year, month and
                    // day is kept.
                    for (int i = 0; i < TheDateTimeInput.length; i++) {
                        String TheDateString2 = TheDateTimeInput[i];
                        LocalDateTime DateTime2 = STDateTimeUtil.GetDateTime(TheDateString2);
                        if (NewStartInputRowIndex == -1 && SelectedDateTime.getYear() == DateTime2.getYear() && SelectedDateTime.getMonthValue() == DateTime2.getMonthValue() && SelectedDateTime.getDayOfMonth() == DateTime2.getDayOfMonth()) {
                            NewStartInputRowIndex = i;
                        }
                    }

                    // The clamps below apply only after a same-day match: a time earlier than the
                    // first row snaps to row 0, and one later than the last row snaps to the last
                    // row, and the date control is reset to match.
                    if (NewStartInputRowIndex != -1) {
                        LocalDateTime FirstDateTime = STDateTimeUtil.GetDateTime(TheDateTimeInput[0]);
                        LocalDateTime LastDateTime = STDateTimeUtil.GetDateTime(TheDateTimeInput[TheDateTimeInput.length - 1]);
                        if (SelectedDateTime.isBefore(FirstDateTime)) {
                            NewStartInputRowIndex = 0;
                            TheDateControl.SetDateTimeString(TheDateTimeInput[0]);
                        } else if (SelectedDateTime.isAfter(LastDateTime)) {
                            NewStartInputRowIndex = TheDateTimeInput.length - 1;
                            TheDateControl.SetDateTimeString(TheDateTimeInput[TheDateTimeInput.length - 1]);
                        }
                        StartInputRowIndex = NewStartInputRowIndex;
                        StartInputRowIndexControl.SetText(Integer.toString(StartInputRowIndex));
                    } else {
                        STReport.Error("Sorry, we could not find the date string in the current weather file.");
                    }
                } catch (Exception e) {
                    STReport.Error(e);
                }
            }
        }

        /**
         * Reads the weather file first because the row count, the date range and the bounds of the
         * date control all come from it; this throws if no weather file can be read.
         */
        @Override
        public void SetSettingsToUI() throws Exception {

            ReadWeatherFile();
            AddValueControl("Number of Input Rows:", TheDateTimeInput.length);
            UseVelocityVectorsControl = AddCheckBoxControl(" Use Velocity Vectors", UseVelocityVectors);
            StartInputRowIndexControl = AddTextFieldControl("First Input Row To Run:", StartInputRowIndex);
            // On leaving the row field, the typed value is clamped to the range 0 to rows-1 and
            // the date control is moved to that row; non-numeric text makes parseInt throw.
            StartInputRowIndexControl.AddFocusListener(new STFocusListener() {
                @Override
                public void focusLost(FocusEvent e) {
                    if (NumBlocks == 0) {
                        NumBlocks++;
                        int TheValue = Integer.parseInt(StartInputRowIndexControl.GetText());
                        if (TheValue < 0) {
                            TheValue = 0;
                        }
                        if (TheValue > TheDateTimeInput.length - 1) {
                            TheValue = TheDateTimeInput.length - 1;
                        }
                        TheDateControl.SetDateTimeString(TheDateTimeInput[TheValue]);
                        NumBlocks--;
                    }
                }
            });
            // The range label and the date control's bounds come from the first and last rows as
            // the file orders them.
            String FirstDateTimeString = TheDateTimeInput[0];
            String LastDateTimeString = TheDateTimeInput[TheDateTimeInput.length - 1];
            String Label = "" + FirstDateTimeString + " to " + LastDateTimeString;
            AddValueControl("DateTime Range:", Label);

            //if date changes from run tab, get the appropriate index and set
            TheDateControl = AddDateControl("Start Date:", FirstDateTimeString);

            LocalDateTime FirstDateTime = STDateTimeUtil.GetDateTime(FirstDateTimeString);
            TheDateControl.SetMinDateTime(FirstDateTime);
            LocalDateTime LastDateTime = STDateTimeUtil.GetDateTime(LastDateTimeString);
            TheDateControl.SetMaxDateTime(LastDateTime);
            // A date picked in the control is mapped back to a row index through the same
            // day-matching lookup.
            STDateControlListener TheActionListener = new STDateControlListener() {
                @Override
                public void DateChanged(String TheDateString) {
                    if (NumBlocks == 0) {
                        NumBlocks++;
                        SetStartInputRowIndexFromDateString(TheDateString);
                        NumBlocks--;
                    }
                }
            };
            TheDateControl.AddChangeListener(TheActionListener);

            MinutesPerCycleControl = AddTextFieldControl("Minutes Per Cycle:", MinutesPerCycle);
            OuputMapImagesControl = AddCheckBoxControl("Create Web Map", TheModel.GetOuputMapImages());
            ContinueFromControl = AddBrowseControl("Continue From Folder:", ContinueFromFolderPath, STIO.MODE.LOAD);
            ContinueFromControl.SetContainsFolderPath(true);
            OutputFilePathControl = AddBrowseControl("Output Folder:", GetOutputFolderPath(), STIO.MODE.SAVE);
            OutputFilePathControl.SetContainsFolderPath(true);
            UpdateBounds();
        }

        /**
         * Reads the controls back into the run fields; it throws when the output folder is blank,
         * before that folder or the continue path is stored.
         */
        @Override
        public void GetSettingsFromUI() throws Exception {
            UseVelocityVectors = UseVelocityVectorsControl.GetSelected();
            if (StartInputRowIndexControl != null) {
                // A non-blank date is applied first and rewrites the row field, so the date wins
                // over a typed row index when both are set.
                String Temp = TheDateControl.GetDateTimeString();
                if (!Temp.equals("")) {
                    SetStartInputRowIndexFromDateString(Temp);
                }
                StartInputRowIndex = StartInputRowIndexControl.GetInt();
                MinutesPerCycle = MinutesPerCycleControl.GetInt();
                TheModel.SetOuputMapImages(OuputMapImagesControl.GetSelected());
            }
            String Temp = OutputFilePathControl.GetText();
            if (Temp.equals("")) {
                throw (new Exception("Sorry, an output folder path is required to run the model"));
            }
            SetOutputFolderPath(Temp);
            ContinueFromFolderPath = ContinueFromControl.GetText();
        }
    }

    /**
     * Creates the model once and keeps it; later calls do nothing, so calling it from the
     * constructor, Process and the dialog setup is harmless.
     */
    private void Initialize() throws Exception {
        if (TheModel == null) {
            TheModel = new STSAL(this);
            TheModel.SetProgressDialog(GetProgressDialog());
            State = STATE.INITIALIZED;
        }
    }

    /**
     * Returns the column's values as doubles, or null when the table has no column at that index.
     */
    private double[] GetDoubleArray(STTable TheWeatherTable, int ColumnIndex) {
        double[] TheArray = null;
        STColumn TheColumn = TheWeatherTable.GetColumn(ColumnIndex);
        if (TheColumn != null) {
            TheArray = TheColumn.GetDoubleArray();
        }
        return (TheArray);
    }

    private String[] GetStringArray(STTable TheWeatherTable, int ColumnIndex) {
        String[] TheArray = null;
        STColumn TheColumn = TheWeatherTable.GetColumn(ColumnIndex);
        if (TheColumn != null) {
            TheArray = TheColumn.GetStringArray();
        }
        return (TheArray);
    }

    /**
     * Adds a column at the end (index -1) and returns its string array; FinishRun fills this array
     * after adding the column and then saves the table.
     */
    protected String[] AddStringColumnToTable(STTable TheTable, String TheHeading) throws Exception {
        int ColumnIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.STRING, TheHeading);
        STColumn TheColumn = TheTable.GetColumn(ColumnIndex);
        return (TheColumn.GetStringArray());
    }

    protected double[] AddDoubleColumnToTable(STTable TheTable, String TheHeading) throws Exception {
        int ColumnIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, TheHeading);
        STColumn TheColumn = TheTable.GetColumn(ColumnIndex);
        return (TheColumn.GetDoubleArray());
    }

    /**
     * Adds a column at the end of the table and sets its data from the given array.
     */
    protected void AddDoubleColumnToTable(STTable TheTable, String TheHeading, double[] TheData) throws Exception {
        int ColumnIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, TheHeading);
        STColumn TheColumn = TheTable.GetColumn(ColumnIndex);
        TheColumn.SetDoubleArray(TheData);
    }

    /**
     * Loads the weather table once and caches its columns; later calls return at once until
     * SetWeatherFilePath clears the cache.
     */
    private void ReadWeatherFile() throws Exception {
        if (TheDateTimeInput == null) {
            STFileText TheReader = new STFileText();
            TheReader.SetProgressDialog(GetProgressDialog());
            try {
                TheReader.SetPath(GetWeatherFilePath());
                STTable TheWeatherTable = new STTable();
                TheReader.LoadFromFile(TheWeatherTable);
                int DateColumnIndex = -1;
                int PrecipColumnIndex = -1;
                int MeanTempColumnIndex = -1;
                int RadiationColumnIndex = -1;
                int HumidityColumnIndex = -1;
                int WindColumnIndex = -1;
                String[] TheHeadings = TheWeatherTable.GetHeadings();
                // Headings are matched by lowercase substring, and a later heading wins over an
                // earlier one; for example "MeanTemp_C" or "TempMean" both set the temperature
                // column, and "Precip (mm)" sets precipitation.
                for (int i = 0; i < TheHeadings.length; i++) {
                    String Heading = TheHeadings[i];
                    Heading = Heading.toLowerCase();
                    if (Heading.contains("meantemp")) {
                        MeanTempColumnIndex = i;
                    }
                    if (Heading.contains("tempmean")) {
                        MeanTempColumnIndex = i;
                    }
                    if (Heading.contains("precip")) {
                        PrecipColumnIndex = i;
                    }
                    if (Heading.contains("date")) {
                        DateColumnIndex = i;
                    }
                    if (Heading.contains("radiation")) {
                        RadiationColumnIndex = i;
                    }
                    if (Heading.contains("humidity")) {
                        HumidityColumnIndex = i;
                    }
                    if (Heading.contains("wind")) {
                        WindColumnIndex = i;
                    }
                }
                // Date, precipitation and mean temperature are required; humidity, radiation and
                // wind are optional.
                if (DateColumnIndex == -1) {
                    throw new Exception("Sorry, a date column is required in the weather CSV file");
                }
                if (PrecipColumnIndex == -1) {
                    throw new Exception("Sorry, a precipitation ('Precip' in mm) column is required in the weather CSV file");
                }
                if (MeanTempColumnIndex == -1) {
                    throw new Exception("Sorry, a mean temperature ('Temp' in C) column is required in the weather CSV file");
                }
                TheDateTimeInput = GetStringArray(TheWeatherTable, DateColumnIndex);
                ThePrecipInput = GetDoubleArray(TheWeatherTable, PrecipColumnIndex);
                TempMeansC = GetDoubleArray(TheWeatherTable, MeanTempColumnIndex);
                RelativeHumidities = GetDoubleArray(TheWeatherTable, HumidityColumnIndex);
                TotalSolarRadiationMeansWattPerMeterSquared = GetDoubleArray(TheWeatherTable, RadiationColumnIndex);
                WindSpeedMeansMetersPerSecond = GetDoubleArray(TheWeatherTable, WindColumnIndex);
            } catch (Exception e) {
                throw new Exception("Sorry, there was a problem reading the weather file: " + WeatherFilePath);
            }
        }
    }

    /**
     * Loads observed discharge once, only when a discharge path is set; the first "discharge"
     * heading is used unless a later one also matches, in which case the later one wins.
     */
    private void ReadDischageFile() throws Exception {
        UpdateProgress("Reading the discharge data", 0, 1, 1);
        STTable TheDischargeTable = null;
        if (InputDischargesCFS == null && DischargeFilePath != null && !DischargeFilePath.equals("")) {
            try {
                STFileText TheReader = new STFileText();
                TheReader.SetProgressDialog(GetProgressDialog());
                TheReader.SetPath(GetDischargeFilePath());
                TheDischargeTable = new STTable();
                TheReader.LoadFromFile(TheDischargeTable);

                String[] TheHeadings = TheDischargeTable.GetHeadings();
                int DischargeColumnIndex = -1;
                for (int i = 0; i < TheHeadings.length; i++) {
                    String Heading = TheHeadings[i];
                    Heading = Heading.toLowerCase();
                    if (Heading.contains("discharge")) {
                        DischargeColumnIndex = i;
                    }
                }

                if (DischargeColumnIndex == -1) {
                    throw new Exception("Sorry, a discharge column is required in the discharge CSV file");
                }
                STColumn TempColumn = TheDischargeTable.GetColumn(DischargeColumnIndex);
                InputDischargesCFS = TempColumn.GetDoubleArray();
            } catch (Exception e) {
                throw new Exception("Sorry, there was a problem reading the discharge file: " + DischargeFilePath);
            }
        }
    }

    /**
     * Prepares one input row: it derives the per-cycle precipitation volume, resets the row totals
     * and cycle counter, and then calls the model and each listener, in that order.
     */
    private void SetupForInputRow() throws Exception {
        double PixelRefWidth = TheModel.GetPixelRefWidth();
        // Guards against stepping past the data when SETUP_ROW is called after the last row.
        if (CurrentInputRowIndex >= TotalInputRows) {
            throw new Exception("Sorry, we are out of input data.  Try setting up and running again");
        }
        // Precipitation in mm is divided by 1000 to get metres and multiplied by the cell area;
        // for example, 10 mm on a 30 m cell gives 0.01 × 900 = 9 m³ for the row, and with 288
        // cycles that is 0.03125 m³ per cycle.
        double PrecipInMetersCubedPerCellPerInputRow = (ThePrecipInput[CurrentInputRowIndex] / 1000.0) * PixelRefWidth * PixelRefWidth;//converting area to m^2
        PercipInMetersCubedPerCellPerCycle = PrecipInMetersCubedPerCellPerInputRow / (double) CyclesPerInputRow;
        PrecipAddedToWatershedPerInputRow = 0.0;
        WaterAtPourPointPerInputRow = 0.0;
        TheModel.SetupForInputRow();
        CurrentCycle = 0;
        for (int i = 0; i < NumModelListeners; i++) {
            ModelListerners[i].SetupForInputRow();
        }
        State = STATE.SETUP_FOR_INPUT_ROW;
    }
    /**
     * Profiling totals in microseconds (nanoTime difference divided by 1000); they are written
     * under "Profiling" in Results.
     */
    private double SetupForInputRow_Duration = 0.0;
    private double RunCycles_Duration = 0.0;
    private double FinishInputRow_Duration = 0.0;
    private double ChannelWaterFlow_Duration = 0.0;
    private double SurfaceWaterReturnToChannel_Duration = 0.0;
    private double ReturnSoilWaterToChannel_Duration = 0.0;
    private double AddUniformPrecipToSurfaceWater_Duration = 0.0;
    private double SoilLateralFlow_Duration = 0.0;
    private double SoilDownwardFlow_Duration = 0.0;
    private double Infiltration_Duration = 0.0;
    private double ET_Duration = 0.0;
    private double SurfaceLateralFlow_Duration = 0.0;
    private double FinishCycle_Duration = 0.0;
    private double MoveWaterIntoConfluence_Duration = 0.0;
    private double FindConfluenceVelocityVecotrsAndFlowRates_Duration = 0.0;
    private double Vectors_SetupForCycle = 0.0;
    private double Vectors_MoveWater = 0.0;
    private double Vectors_FindVelocitiesAndFlowRates = 0.0;
    private double Vectors_LimitWaterMovingOutOfCellToAvailable = 0.0;

    /**
     * Runs cycles of the current row in a fixed order: model cycle setup, confluence movement,
     * channel operations, ET, precipitation, then either velocity-vector movement or the grid
     * flows, then FinishCycle and listeners. The loop stops at NumCyclesToRun or at the end of the
     * row, so a RUN_CYCLES call never crosses into the next row.
     */
    private void RunCycles() throws Exception {
        try {
            State = STATE.RUNNING_CYCLES;
            StartProgress("", "");
            int Count = 0;
            STVectors TheVectors = TheModel.GetVelocityVectors();
            int MonthValue = CurrentInputDateTime.getMonthValue();// when month changes will make monthly changes
            if (NumCyclesToRun == -1) {//run all cycles if this is the case
                NumCyclesToRun = CyclesPerInputRow - CurrentCycle;
            }
            int NumSoilLayers = TheModel.GetNumSoilLayers();
            long StartTime = 0;
            // Count limits this call, while CurrentCycle limits the row; both are needed because
            // one row can be run in several calls.
            while (Count < NumCyclesToRun && CurrentCycle < CyclesPerInputRow) {
                // Progress is refreshed only every 20 cycles.
                if ((Count % 20) == 0) {
                    UpdateProgress("Cycle " + Count + " of " + NumCyclesToRun, 0, NumCyclesToRun, Count);
                }

                StartTime = System.nanoTime();
                TheModel.SetupForCycle();
                Vectors_SetupForCycle += (System.nanoTime() - StartTime) / 1000.0;
                if (UseConfluence) {
                    StartTime = System.nanoTime();
                    TheVectors.FindConfluenceVelocityVectorsAndFlowRates();
                    FindConfluenceVelocityVecotrsAndFlowRates_Duration += (System.nanoTime() - StartTime) / 1000.0;
                    StartTime = System.nanoTime();
                    TheVectors.MoveWaterIntoConfluence(false);
                    MoveWaterIntoConfluence_Duration += (System.nanoTime() - StartTime) / 1000.0;
                } else {
                    StartTime = System.nanoTime();
                    TheVectors.MoveWaterIntoConfluence(true);
                    MoveWaterIntoConfluence_Duration += (System.nanoTime() - StartTime) / 1000.0;
                }
                // The three channel operations are skipped only when velocity vectors are on and
                // the vectors report they move cell-to-channel water themselves.
                if (!GetUseVelocityVectors() || !TheVectors.GetUsingCellToChannel()) {
                    if (AppliedOperations[OPERATION.CHANNEL_WATER_FLOW.ordinal()]) {
                        StartTime = System.nanoTime();
                        TheModel.ApplyChannelWaterFlow();
                        ChannelWaterFlow_Duration += (System.nanoTime() - StartTime) / 1000.0;
                    }

                    if (AppliedOperations[OPERATION.SURFACE_WATER_RETURN_TO_CHANNEL.ordinal()]) {
                        StartTime = System.nanoTime();
                        TheModel.ApplySurfaceWaterToChannel();
                        SurfaceWaterReturnToChannel_Duration += (System.nanoTime() - StartTime) / 1000.0;
                    }

                    if (AppliedOperations[OPERATION.RETURN_SOIL_WATER_TO_CHANNEL.ordinal()]) {
                        StartTime = System.nanoTime();
                        TheModel.ApplyReturnSoilWaterToChannel();
                        ReturnSoilWaterToChannel_Duration += (System.nanoTime() - StartTime) / 1000.0;
                    }
                }
                if (AppliedOperations[OPERATION.ET.ordinal()]) {
                    StartTime = System.nanoTime();
                    // The interception flag and the current row index are passed so the model can
                    // look up this row's temperature in TempMeansC.
                    TheModel.ApplyET(AppliedOperations[OPERATION.INTERCEPTION.ordinal()], CurrentInputRowIndex, TempMeansC);
                    ET_Duration += (System.nanoTime() - StartTime) / 1000.0;;
                }
                if (AppliedOperations[OPERATION.PRECIPITATION.ordinal()]) {
                    StartTime = System.nanoTime();
                    // The model returns the volume it added for this cycle, and it is summed into
                    // the row total that FinishInputRow stores.
                    PrecipAddedToWatershedPerInputRow += TheModel.ApplyUniformPrecip(AppliedOperations[OPERATION.INTERCEPTION.ordinal()], PercipInMetersCubedPerCellPerCycle);
                    AddUniformPrecipToSurfaceWater_Duration += (System.nanoTime() - StartTime) / 1000.0;
                }
                // With velocity vectors on, flows are first found, then limited to the water each
                // cell holds, then applied, and the four grid-flow operations below are not run.
                if (GetUseVelocityVectors()) {
                    StartTime = System.nanoTime();
                    TheVectors.FindVelocitiesAndFlowRates();
                    Vectors_FindVelocitiesAndFlowRates += (System.nanoTime() - StartTime) / 1000.0;
                    StartTime = System.nanoTime();
                    TheVectors.LimitWaterMovingOutOfCellToAvailable();
                    Vectors_LimitWaterMovingOutOfCellToAvailable += (System.nanoTime() - StartTime) / 1000.0;
                    StartTime = System.nanoTime();
                    TheVectors.MoveWater();
                    Vectors_MoveWater += (System.nanoTime() - StartTime) / 1000.0;
                } else {
                    if (AppliedOperations[OPERATION.SOIL_LATERAL_FLOW.ordinal()]) {
                        StartTime = System.nanoTime();
                        // Lateral flow runs layer by layer from index 0 up to the last layer.
                        for (int SubstrateLayerIndex = 0; SubstrateLayerIndex < NumSoilLayers; SubstrateLayerIndex++) {
                            TheModel.ApplySubtrateWaterLateralFlow(SubstrateLayerIndex);
                        }
                        SoilLateralFlow_Duration += (System.nanoTime() - StartTime) / 1000.0;
                    }
                    if (AppliedOperations[OPERATION.SOIL_DOWNWARD_FLOW.ordinal()]) {
                        StartTime = System.nanoTime();
                        // The index runs from NumSoilLayers-2 down to 0; with 3 layers it calls 1
                        // and then 0, and with 0 or 1 layer the loop body never runs.
                        for (int SubstrateLayerIndex = NumSoilLayers - 2; SubstrateLayerIndex >= 0; SubstrateLayerIndex--) {
                            TheModel.ApplySubstrateDownwardFlow(SubstrateLayerIndex);
                        }
                        SoilDownwardFlow_Duration += (System.nanoTime() - StartTime) / 1000.0;
                    }
                    if (AppliedOperations[OPERATION.INFILTRATION.ordinal()] && NumSoilLayers > 0) {//need to have a substrate layer to have a soil water layer
                        StartTime = System.nanoTime();
                        TheModel.ApplyInfiltration();
                        Infiltration_Duration += (System.nanoTime() - StartTime) / 1000.0;
                    }
                    if (AppliedOperations[OPERATION.SURFACE_LATERAL_FLOW.ordinal()]) {
                        StartTime = System.nanoTime();
                        TheModel.ApplySurfaceWaterLateralFlow();
                        SurfaceLateralFlow_Duration += (System.nanoTime() - StartTime) / 1000.0;
                    }
                }
                StartTime = System.nanoTime();
                TheModel.FinishCycle();
                FinishCycle_Duration += (System.nanoTime() - StartTime) / 1000.0;
                for (int i = 0; i < NumModelListeners; i++) {
                    ModelListerners[i].FinishCycle();
                }
                // The simulated clock moves forward by one cycle; the month check below compares
                // against the month captured at the start of this call and passes that month to
                // the model.
                CurrentInputDateTime = CurrentInputDateTime.plusMinutes(MinutesPerCycle);
                if (MonthValue != CurrentInputDateTime.getMonthValue()) {
                    MonthChanged(MonthValue);
                }
                Count++;
                CurrentCycle++;
                TotalCyclesThisRun++;

            }
        } finally {
            EndProgress();
            State = STATE.FINISHED_CYCLES_FOR_INPUT_ROW;
        }
    }

    private void MonthChanged(int MonthValue) throws Exception {
        TheModel.MonthChanged(MonthValue);
    }

    /**
     * Completes the current row: if it was only partly stepped, the remaining cycles are run
     * first; then the row's inputs and totals go into the output arrays, and the row index moves
     * forward.
     */
    private void FinishInputRow() throws Exception {
        if (CurrentCycle < CyclesPerInputRow) {
            NumCyclesToRun = CyclesPerInputRow - CurrentCycle;
            RunCycles();
        }
        TheDateOutput[CurrentInputRowIndex] = TheDateTimeInput[CurrentInputRowIndex];
        PrecipMMOut[CurrentInputRowIndex] = ThePrecipInput[CurrentInputRowIndex];
        if (InputDischargesCFS != null) {
            // The factor 0.0283168 converts cubic feet per second to cubic metres per second; for
            // example, 100 cfs becomes 2.83168.
            double InputDischargeCMS = InputDischargesCFS[CurrentInputRowIndex] * 0.0283168;
            ObservedDischargesCMS[CurrentInputRowIndex] = InputDischargeCMS;
        }
        PrecipAddedToWatershedPerInputRowArray[CurrentInputRowIndex] = PrecipAddedToWatershedPerInputRow;
        SurfaceWaterVolumeAtPourPoint[CurrentInputRowIndex] = WaterAtPourPointPerInputRow;
        TheModel.FinishedInputRow(CurrentInputRowIndex);
        // LastInputRowRun is recorded before the increment, so it names the row just finished, and
        // FinishRun and WriteTimeSeriesToOutput use it as the inclusive end.
        LastInputRowRun = CurrentInputRowIndex;
        CurrentInputRowIndex++;
        for (int i = 0; i < NumModelListeners; i++) {
            ModelListerners[i].FinishedInputRow();
        }
        State = STATE.FINISHED_INPUT_ROW;
    }

    /**
     * Prepares a full run: it names the output folder, resets the profiling totals, loads the
     * inputs, works out the cycle timing from the row spacing, allocates the output arrays and
     * sets up the model and listeners.
     */
    private void SetupForRun() throws Exception {
        UpdateProgress("Reading the weather data", 0, 1, 1);
        LocalDateTime TheDateTime = LocalDateTime.now();
        // Each run writes into its own folder named by the start time to the millisecond, for
        // example Output_2020_01_31_13_05_42_117, so runs started within the same minute (the
        // iterations of SAL Optimization) each keep their own folder.
        OutputFolderPathForThisRun = STFileUtil.AppendPaths(GetOutputFolderPath(), "Output_" + OutputDateFormatter.format(TheDateTime));
        OutputFolderPathForThisRun = OutputFolderPathForThisRun + "/";
        SetupForInputRow_Duration = 0.0;
        RunCycles_Duration = 0.0;
        FinishInputRow_Duration = 0.0;

        SurfaceWaterReturnToChannel_Duration = 0.0;
        ReturnSoilWaterToChannel_Duration = 0.0;
        AddUniformPrecipToSurfaceWater_Duration = 0.0;
        SoilLateralFlow_Duration = 0.0;
        SoilDownwardFlow_Duration = 0.0;
        Infiltration_Duration = 0.0;
        ET_Duration = 0.0;
        SurfaceLateralFlow_Duration = 0.0;
        FinishCycle_Duration = 0.0;;
        MoveWaterIntoConfluence_Duration = 0.0;
        FindConfluenceVelocityVecotrsAndFlowRates_Duration = 0.0;

        // Reads are cached, so a second setup with the same paths reuses the loaded arrays.
        ReadWeatherFile();
        ReadDischageFile();
        TotalInputRows = ThePrecipInput.length;
        if (InputDischargesCFS != null && InputDischargesCFS.length < TotalInputRows) {
            TotalInputRows = InputDischargesCFS.length;
        }
        UpdateProgress("Finding dates and times", 0, 1, 1);
        // Row spacing comes from the start row and the row after it, so the start row cannot be
        // the last row (index +1 would be out of range), and all rows are assumed to use this
        // spacing.
        String TheDateTimeString = TheDateTimeInput[StartInputRowIndex];
        CurrentInputDateTime = STDateTimeUtil.GetDateTime(TheDateTimeString);
        String TheDateString2 = TheDateTimeInput[StartInputRowIndex + 1];
        LocalDateTime DateTime2 = STDateTimeUtil.GetDateTime(TheDateString2);
        Duration TheDuration = Duration.between(CurrentInputDateTime, DateTime2);
        if (TheDuration.getSeconds() % 1 != 0) {
            throw new Exception("Sorry, the time between weather entries must be in mulitples of 5 minutes (e.g. 5 minutes, 10 minutes, 1 day).");
        }
        // Worked example: rows one day apart give 86400 s and 1440 minutes, which is 288 cycles at
        // 5 minutes; at 7 minutes integer division gives 205 cycles and the remaining 5 minutes
        // are dropped.
        SecondsPerInputRow = (int) TheDuration.getSeconds();
        int MinutesPerInputRow = SecondsPerInputRow / 60;
        CyclesPerInputRow = MinutesPerInputRow / MinutesPerCycle;
        SecondsPerCycle = MinutesPerCycle * 60;
        // -1 marks that no row has finished yet in this run.
        LastInputRowRun = -1;
        UpdateProgress("Setting up the output table", 0, 1, 1);
        TheDateOutput = new String[TotalInputRows];
        ObservedDischargesCMS = new double[TotalInputRows];
        PrecipMMOut = new double[TotalInputRows];
        PrecipAddedToWatershedPerInputRowArray = new double[TotalInputRows];
        SurfaceWaterVolumeAtPourPoint = new double[TotalInputRows];
        CurrentInputRowIndex = StartInputRowIndex;
        TotalCyclesThisRun = 0;
        // Input 0 must be the elevation raster and input 1 the pour-point layer; other layer types
        // fail the casts here.
        STLayerRaster TheElevationLayer = (STLayerRaster) GetInput(0);
        STLayerPoint PourPointLayer = (STLayerPoint) GetInput(1);
        UpdateProgress("Setting up the model", 0, 1, 1);
        TheModel.SetupForRun(TheElevationLayer, PourPointLayer);
        for (int i = 0; i < NumModelListeners; i++) {
            ModelListerners[i].SetupForRun();
        }
        State = STATE.SETUP_FOR_RUN;
    }

    /**
     * Runs whole rows from CurrentInputRowIndex; the wall-clock start and end it records are what
     * FinishRun reports as the run's duration.
     */
    private void RunInputRows() throws Exception {
        try {
            StartDateTimeForLastRunInputRows = LocalDateTime.now();
            int AvailableRows = TotalInputRows - CurrentInputRowIndex;
            // -1, or a count larger than the rows left, is clamped to the rows left. The clamped
            // value is kept local, so the field keeps the requested count.
            int RowsToRun = NumInputRowsToRun;
            if (RowsToRun == -1 || RowsToRun > AvailableRows) {
                RowsToRun = AvailableRows;
            }
            // The second condition also ends the loop when the data runs out before RowsToRun is
            // reached.
            for (int RowCountThisRun = 0; RowCountThisRun < RowsToRun && CurrentInputRowIndex < TotalInputRows; RowCountThisRun++) {
                UpdateProgress("Finding flow for input row " + RowCountThisRun + " of " + RowsToRun, 0, RowsToRun, RowCountThisRun);

                // Each stage's time is added to its own profiling total.
                long StartTime = System.nanoTime();
                SetupForInputRow();
                SetupForInputRow_Duration += (System.nanoTime() - StartTime) / 1000.0;

                StartTime = System.nanoTime();
                RunCycles();
                RunCycles_Duration += (System.nanoTime() - StartTime) / 1000.0;

                StartTime = System.nanoTime();
                FinishInputRow();
                FinishInputRow_Duration += (System.nanoTime() - StartTime) / 1000.0;

            }
        } finally {
            EndDateTimeForLastRunInputRows = LocalDateTime.now();
            State = STATE.FINISHED_INPUT_ROWS_FOR_RUN;
        }
    }

    /**
     * Writes every output for the rows run: Outtable.csv, Results.js with its HTML page, soil
     * type, cover type and weather data pages, Settings.js and, when enabled, continue files; then
     * it notifies listeners.
     */
    private void FinishRun() throws Exception {
        if (StartDateTimeForLastRunInputRows == null) {
            throw new Exception("Sorry, you'll need to run at least one row of data to create an output");
        }
        try {
            STFileUtil.MakeSureFilePathExists(OutputFolderPathForThisRun);
        } catch (Exception e) {
            throw e;
        }
        // The model finishes before its channel, cover, surface and soil layers are read for the
        // table below.
        TheModel.FinishRun();
        String TheOutputFilePath = STFileUtil.AppendPaths(OutputFolderPathForThisRun, "Outtable.csv");
        UpdateProgress("Saving the Outtable.csv file", 0, 8, 3);
        // Output covers StartInputRowIndex through LastInputRowRun inclusive; for example, rows 10
        // to 14 give 5 output rows.
        int TotalOutputRows = LastInputRowRun - StartInputRowIndex + 1;
        STTable OutTable = new STTable();
        OutTable.SetNumRows(TotalOutputRows);
        String[] TheDateOutputColumnData = AddStringColumnToTable(OutTable, "Date");
        double[] PrecipMMOutColumnData = AddDoubleColumnToTable(OutTable, "PrecipMM");
        double[] PrecipAddedToWatershedPerInputRowArrayColumnData = AddDoubleColumnToTable(OutTable, "PrecipAddedToWatershedPerInputRowArray");
        double[] SurfaceWaterVolumeAtPourPointColumnData = AddDoubleColumnToTable(OutTable, "SurfaceWaterVolumeAtPourPoint");
        double[] ObservedDischargesCMSColumnData = AddDoubleColumnToTable(OutTable, "ObservedDischargesCMS");

        STLayerChannelFlow TheChannelLayer = TheModel.GetChannelLayer();
        double[] ModeledDischargesCMS = TheChannelLayer.GetModeledDischargesCMS();
        double[] ModeledDischargesCMSColumnData = AddDoubleColumnToTable(OutTable, "ModeledDischargesCMS");

        STLayerCover TheCoverLayer = TheModel.GetCoverLayer();
        double[] ChannelEvaporation = TheCoverLayer.GetETPerInputRow();
        AddDoubleColumnToTable(OutTable, "Channel Evaporation", ChannelEvaporation);

        STLayerSurface TheSurfaceLayer = TheModel.GetSurfaceLayer();
        double[] SurfaceEvaporation = TheSurfaceLayer.GetSurfaceEvaporation();
        AddDoubleColumnToTable(OutTable, "Surface Evaporation", SurfaceEvaporation);

        int NumSubstrateLayers = TheModel.GetNumSoilLayers();
        STLayerSubstrate[] TheSubstrateLayers = TheModel.GetSoilLayers();
        for (int i = 0; i < NumSubstrateLayers; i++) {
            double[] Temp = TheSubstrateLayers[i].GetETPerInputRow();
            AddDoubleColumnToTable(OutTable, "Substrate Transpiration " + (i + 1), Temp);
        }

        // Table row i comes from absolute row i + StartInputRowIndex, because the run arrays are
        // indexed by input row.
        for (int i = 0; i < TotalOutputRows; i++) {
            int Index = i + StartInputRowIndex;
            TheDateOutputColumnData[i] = TheDateOutput[Index];
            PrecipMMOutColumnData[i] = PrecipMMOut[Index];
            PrecipAddedToWatershedPerInputRowArrayColumnData[i] = PrecipAddedToWatershedPerInputRowArray[Index];
            SurfaceWaterVolumeAtPourPointColumnData[i] = SurfaceWaterVolumeAtPourPoint[Index];
            ObservedDischargesCMSColumnData[i] = ObservedDischargesCMS[Index];
            ModeledDischargesCMSColumnData[i] = ModeledDischargesCMS[Index];
            ModeledDischargesCMSColumnData[i] = ModeledDischargesCMS[Index];
        }
        // Diversion columns are added only when the model has diversions.
        STDiversions TheDiversions = TheModel.GetDiversions();
        if (TheDiversions != null) {
            double[] WaterDivertedPerInputRowColumnData = AddDoubleColumnToTable(OutTable, "WaterDivertedCubicMeters");
            double[] WaterDivertedPerInputRow = TheDiversions.GetWaterDivertedPerInputRow();
            double[] WaterUsedPerInputRowColumnData = AddDoubleColumnToTable(OutTable, "WaterUsedCubicMeters");
            double[] WaterUsedPerInputRow = TheDiversions.GetWaterUsedPerInputRow();
            for (int i = 0; i < TotalOutputRows; i++) {
                int Index = i + StartInputRowIndex;
                WaterDivertedPerInputRowColumnData[i] = WaterDivertedPerInputRow[Index];
                WaterUsedPerInputRowColumnData[i] = WaterUsedPerInputRow[Index];
            }
        }
        STFileManager.SaveToFile(TheOutputFilePath, OutTable);
        // The run's seconds are split into hours, minutes and seconds; for example, 3725 s gives
        // 62 minutes and 5 s, then 1 hour and 2 minutes, written "1:2:5" without zero padding.
        long TheDurationMinutes = 0;
        long TheDurationSeconds = 0;
        long TheDurationHours = 0;
        if (EndDateTimeForLastRunInputRows != null) {
            Duration TheDuration = Duration.between(StartDateTimeForLastRunInputRows, EndDateTimeForLastRunInputRows);
            TheDurationSeconds = TheDuration.getSeconds();
            TheDurationMinutes = (long) Math.floor(TheDurationSeconds / 60);
            TheDurationSeconds = TheDurationSeconds - (TheDurationMinutes * 60);
            TheDurationHours = (long) Math.floor(TheDurationMinutes / 60);
            TheDurationMinutes = TheDurationMinutes - (TheDurationHours * 60);
        }
        UpdateProgress("Outputing the Results.js file or the web page", 0, 8, 4);
        // JSON is first written to Temp.js and then copied to Results.js as "var Results=..." so
        // the results become a JavaScript variable assignment.
        TheOutputFilePath = STFileUtil.AppendPaths(OutputFolderPathForThisRun, "Temp.js");
        STJSONWriter TheWriter = new STJSONWriter();
        TheWriter.Open(TheOutputFilePath);

        TheWriter.OpenObject();
        TheWriter.Write("StartInputRowIndex", StartInputRowIndex);
        TheWriter.Write("MinutesPerCycle", MinutesPerCycle);
        // Written under this key is the number of rows output, not the requested count field.
        TheWriter.Write("NumInputRowsToRun", TotalOutputRows);
        TheWriter.Write("CurrentInputRowIndex", CurrentInputRowIndex);
        TheWriter.Write("LastInputRowRun", LastInputRowRun);
        TheWriter.Write("StartInputRowDateTime", TheDateTimeInput[StartInputRowIndex]);
        if (LastInputRowRun != -1) {
            TheWriter.Write("LastInputRowDateTime", TheDateTimeInput[LastInputRowRun]);
        }
        TheWriter.Write("Title", Title);
        TheWriter.Write("Notes", Notes);        
        // The model writes its own results into the same top-level object before it is closed.
        TheModel.WriteResults(TheWriter);
        TheWriter.OpenObject("AppliedOperations");
        for (int i = 0; i < AppliedOperations.length; i++) {
            TheWriter.Write(OPERATION.values()[i].toString(), AppliedOperations[i]);
        }
        TheWriter.CloseObject();
        TheWriter.Write("UseConfluence", UseConfluence);
        TheWriter.Write("UseVelocityVectors", UseVelocityVectors);
        TheWriter.OpenObject("Profiling");
        TheWriter.Write("SetupForInputRow_Duration", SetupForInputRow_Duration);
        TheWriter.Write("RunCycles_Duration", RunCycles_Duration);
        TheWriter.Write("FinishInputRow_Duration", FinishInputRow_Duration);
        TheWriter.Write("ChannelWaterFlow_Duration", ChannelWaterFlow_Duration);
        TheWriter.Write("SurfaceWaterReturnToChannel_Duration", SurfaceWaterReturnToChannel_Duration);
        TheWriter.Write("ReturnSoilWaterToChannel_Duration", ReturnSoilWaterToChannel_Duration);
        TheWriter.Write("AddUniformPrecipToSurfaceWater_Duration", AddUniformPrecipToSurfaceWater_Duration);
        TheWriter.Write("SoilLateralFlow_Duration", SoilLateralFlow_Duration);
        TheWriter.Write("SoilDownwardFlow_Duration", SoilDownwardFlow_Duration);
        TheWriter.Write("Infiltration_Duration", Infiltration_Duration);
        TheWriter.Write("ET_Duration", ET_Duration);
        TheWriter.Write("SurfaceLateralFlow_Duration", SurfaceLateralFlow_Duration);
        TheWriter.Write("FinishCycle_Duration", FinishCycle_Duration);
        TheWriter.Write("MoveWaterIntoConfluence_Duration", MoveWaterIntoConfluence_Duration);
        TheWriter.Write("FindConfluenceVelocityVecotrsAndFlowRates_Duration", FindConfluenceVelocityVecotrsAndFlowRates_Duration);
        TheWriter.CloseObject();
        // Row spacing written as h:m:s; 86400 s gives "24:0:0" and 5400 s gives "1:30:0".
        int Hours = (int) Math.floor(SecondsPerInputRow / 3600);
        int Minutes = (int) Math.floor((SecondsPerInputRow - (Hours * 3600)) / 60);
        int Seconds = (int) Math.floor(SecondsPerInputRow - (Hours * 3600) - (Minutes * 60));
        String DurationString = Hours + ":" + Minutes + ":" + Seconds;
        TheWriter.WriteStringValueWithQuotes("DurationPerInputRow", DurationString);
        TheWriter.WriteStringValueWithQuotes("StartDateTime", DatabaseDateFormatter.format(StartDateTimeForLastRunInputRows));
        TheWriter.WriteStringValueWithQuotes("EndDateTime", DatabaseDateFormatter.format(EndDateTimeForLastRunInputRows));
        TheWriter.WriteStringValueWithQuotes("Duration (hours:minutes:seconds)", (TheDurationHours + ":" + TheDurationMinutes + ":" + TheDurationSeconds));
        TheWriter.Write("CyclesPerInputRow", CyclesPerInputRow);
        TheWriter.WriteStringValueWithQuotes("BaseFolderPath", BaseFolderPath);
        TheWriter.WriteStringValueWithQuotes("DischargeFilePath", DischargeFilePath);
        TheWriter.WriteStringValueWithQuotes("WeatherFilePath", WeatherFilePath);
        TheWriter.WriteStringValueWithQuotes("SoilLayerInfoFilePath", SoilLayerInfoFilePath);
        // These series are trimmed to the rows run by WriteTimeSeriesToOutput.
        WriteTimeSeriesToOutput(TheWriter, "TheDateInput", TheDateOutput);
        WriteTimeSeriesToOutput(TheWriter, "ThePrecipInputMM", PrecipMMOut);
        WriteTimeSeriesToOutput(TheWriter, "ObservedDischargesCMS", ObservedDischargesCMS);
        WriteTimeSeriesToOutput(TheWriter, "PrecipAddedToWatershedPerInputRowArray", PrecipAddedToWatershedPerInputRowArray);
        WriteTimeSeriesToOutput(TheWriter, "SurfaceWaterVolumeAtPourPoint", SurfaceWaterVolumeAtPourPoint);
        TheWriter.CloseObject();
        TheWriter.Close();
        String TempPath = STFileUtil.AppendPaths(OutputFolderPathForThisRun, "Results.js");
        ConvertJSFileToVariable(TheOutputFilePath, TempPath, "Results");
        UpdateProgress("Coping the HTML file to the ouptut folder", 0, 8, 5);
        // HTML pages are copied unchanged from the user's HTMLFiles/StreamModeling folder, and
        // Results.html is opened in the browser.
        String TheHTMLFolderPath = STFileUtil.AppendPaths(STApp.GetUserSettingPath("HTMLFiles"), "StreamModeling");
        TempPath = STFileUtil.AppendPaths(TheHTMLFolderPath, "Results.html");
        String TempString = STFileText.LoadString(TempPath);
        TempPath = STFileUtil.AppendPaths(OutputFolderPathForThisRun, "Results.html");
        STFileText.SaveString(TempPath, TempString);
        STBrowserControl.displayURL(TempPath);

        UpdateProgress("Outputing the soil type files for the web page", 0, 8, 6);
        // Temp.js is overwritten for each JSON section, and each section is then saved under its
        // own name with a "var" prefix.
        TheOutputFilePath = STFileUtil.AppendPaths(OutputFolderPathForThisRun, "Temp.js");
        TheWriter.Open(TheOutputFilePath);//reusing writer
        STSoilTypes TheSoilTypes = STApp.GetProject().GetSoilTypes();
        TheSoilTypes.Write(TheWriter);
        TheWriter.Close();
        TempString = STFileText.LoadString(TheOutputFilePath);
        TempString = "var SoilTypes=" + TempString;
        TheOutputFilePath = STFileUtil.AppendPaths(OutputFolderPathForThisRun, "SoilTypes.js");
        STFileText.SaveString(TheOutputFilePath, TempString);
        TempPath = STFileUtil.AppendPaths(TheHTMLFolderPath, "SoilTypes.html");
        TempString = STFileText.LoadString(TempPath);
        TempPath = STFileUtil.AppendPaths(OutputFolderPathForThisRun, "SoilTypes.html");
        STFileText.SaveString(TempPath, TempString);

        TempPath = STFileUtil.AppendPaths(TheHTMLFolderPath, "Map_WebMercator_Resizable.html");
        TempString = STFileText.LoadString(TempPath);
        TempPath = STFileUtil.AppendPaths(OutputFolderPathForThisRun, "Map_WebMercator_Resizable.html");
        STFileText.SaveString(TempPath, TempString);

        UpdateProgress("Outputing the cover type js file for the web page", 0, 8, 7);
        TheOutputFilePath = STFileUtil.AppendPaths(OutputFolderPathForThisRun, "Temp.js");
        TheWriter.Open(TheOutputFilePath);//reusing writer
        STCoverTypes TheCoverTypes = STApp.GetProject().GetCoverTypes();
        TheCoverTypes.Write(TheWriter);
        TheWriter.Close();
        TempString = STFileText.LoadString(TheOutputFilePath);
        TempString = "var CoverTypes=" + TempString;
        TheOutputFilePath = STFileUtil.AppendPaths(OutputFolderPathForThisRun, "CoverTypes.js");
        STFileText.SaveString(TheOutputFilePath, TempString);
        TempPath = STFileUtil.AppendPaths(TheHTMLFolderPath, "CoverTypes.html");
        TempString = STFileText.LoadString(TempPath);
        TempPath = STFileUtil.AppendPaths(OutputFolderPathForThisRun, "CoverTypes.html");
        STFileText.SaveString(TempPath, TempString);

        // The full weather input arrays are passed, and WriteTimeSeriesToOutput trims them to the
        // rows run; the optional series are written only when their columns were found.
        UpdateProgress("Outputing the weather data js file", 0, 8, 8);
        TheOutputFilePath = STFileUtil.AppendPaths(OutputFolderPathForThisRun, "Temp.js");
        TheWriter.Open(TheOutputFilePath);//reusing writer
        TheWriter.OpenObject();
        TheWriter.Write("StartInputRowIndex", StartInputRowIndex);
        TheWriter.Write("NumInputRowsToRun", TotalOutputRows);
        WriteTimeSeriesToOutput(TheWriter, "TheDateInput", TheDateTimeInput);
        WriteTimeSeriesToOutput(TheWriter, "ThePrecipInput", ThePrecipInput);
        WriteTimeSeriesToOutput(TheWriter, "TempMeansC", TempMeansC);
        if (RelativeHumidities != null) {
            WriteTimeSeriesToOutput(TheWriter, "RelativeHumidities", RelativeHumidities);
        }
        if (TotalSolarRadiationMeansWattPerMeterSquared != null) {
            WriteTimeSeriesToOutput(TheWriter, "TotalSolarRadiationMeansWattPerMeterSquared", TotalSolarRadiationMeansWattPerMeterSquared);
        }
        if (WindSpeedMeansMetersPerSecond != null) {
            WriteTimeSeriesToOutput(TheWriter, "WindSpeedMeansMetersPerSecond", WindSpeedMeansMetersPerSecond);
        }
        TheWriter.CloseObject();
        TheWriter.Close();
        TempString = STFileText.LoadString(TheOutputFilePath);
        // This file's variable is also named Results, like Results.js.
        TempString = "var Results=" + TempString;
        TheOutputFilePath = STFileUtil.AppendPaths(OutputFolderPathForThisRun, "WeatherData.js");
        STFileText.SaveString(TheOutputFilePath, TempString);
        TempPath = STFileUtil.AppendPaths(TheHTMLFolderPath, "WeatherData.html");
        TempString = STFileText.LoadString(TempPath);
        TempPath = STFileUtil.AppendPaths(OutputFolderPathForThisRun, "WeatherData.html");
        STFileText.SaveString(TempPath, TempString);

        // The run's settings are saved as Settings.js in the output folder with SaveToSTX.
        UpdateProgress("Outputing the run properties", 0, 8, 7);
        TheOutputFilePath = STFileUtil.AppendPaths(OutputFolderPathForThisRun, "Settings.js");

        SaveToSTX(TheOutputFilePath);
        // Continue files go into a "Continue" subfolder only when SaveContinueFiles is set.
        if (SaveContinueFiles) {
            String ContinueFilePath = STFileUtil.AppendPaths(OutputFolderPathForThisRun, "Continue");
            TheModel.SaveContinueFiles(ContinueFilePath);
        }
        for (int i = 0; i < NumModelListeners; i++) {
            ModelListerners[i].FinishRun();
        }
        State = STATE.FINISHED_RUN;
    }

    /**
     * Writes the run's settings under an "STStreamFlowRun" object, with paths in their stored
     * relative form and operation flags keyed by operation label; the model writes its own
     * properties inside the same object.
     */
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STStreamFlowRun");
TheWriter.Write("Title", Title);
TheWriter.Write("Notes", Notes);        
TheWriter.Write("TheTask", TheTask);
        TheWriter.Write("StartInputRowIndex", StartInputRowIndex);
        TheWriter.Write("NumInputRowsToRun", NumInputRowsToRun);
        TheWriter.Write("MinutesPerCycle", MinutesPerCycle);
        TheWriter.Write("NumCyclesToRun", NumCyclesToRun);
        TheWriter.Write("UseConfluence", UseConfluence);
        TheWriter.Write("UseVelocityVectors", UseVelocityVectors);
        TheWriter.Write("CreateRasterStacks", CreateRasterStacks);
        TheWriter.Write("ShowUserEnglishUnits", ShowUserEnglishUnits);
        TheWriter.Write("BaseFolderPath", BaseFolderPath);
        TheWriter.Write("DischargeFilePath", DischargeFilePath);
        TheWriter.Write("WeatherFilePath", WeatherFilePath);
        TheWriter.Write("SoilLayerInfoFilePath", SoilLayerInfoFilePath);
        TheWriter.Write("CoverTypeIDFilePath", CoverTypeIDFilePath);
        TheWriter.Write("CoverAgeFilePath", CoverAgeFilePath);
        TheWriter.Write("LakeFilePath", LakeFilePath);
        TheWriter.Write("OutputFolderPath", OutputFolderPath);
        TheWriter.OpenObject("AppliedOperations");
        for (int i = 0; i < AppliedOperations.length; i++) {
            TheWriter.Write(OPERATION.values()[i].toString(), AppliedOperations[i]);
        }
        TheWriter.CloseObject();
        TheWriter.Write("CreateRasterStacks", CreateRasterStacks);
        TheModel.WriteProperties(TheWriter);
        TheWriter.CloseObject();
    }

    /**
     * Reads the settings written by WriteProperties, using the current values as defaults for
     * missing keys; the discharge and weather paths go through their setters, which clear cached
     * data so the next run reads the files again.
     */
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STStreamFlowRun");
        if (MyNode != null) {
Title = MyNode.Get("Title", Title);
Notes = MyNode.Get("Notes", Notes);            
            TheTask = (TASK) MyNode.Get("TheTask", TheTask);
            StartInputRowIndex = MyNode.Get("StartInputRowIndex", StartInputRowIndex);
            NumInputRowsToRun = MyNode.Get("NumInputRowsToRun", NumInputRowsToRun);
            MinutesPerCycle = MyNode.Get("MinutesPerCycle", MinutesPerCycle);
            NumCyclesToRun = MyNode.Get("NumCyclesToRun", NumCyclesToRun);
            UseConfluence = MyNode.Get("UseConfluence", UseConfluence);
            UseVelocityVectors = MyNode.Get("UseVelocityVectors", UseVelocityVectors);
            CreateRasterStacks = MyNode.Get("CreateRasterStacks", CreateRasterStacks);
            ShowUserEnglishUnits = MyNode.Get("ShowUserEnglishUnits", ShowUserEnglishUnits);
            BaseFolderPath = MyNode.Get("BaseFolderPath", BaseFolderPath);
            SetDischargeFilePath(MyNode.Get("DischargeFilePath", DischargeFilePath));
            SetWeatherFilePath(MyNode.Get("WeatherFilePath", WeatherFilePath));
            SoilLayerInfoFilePath = MyNode.Get("SoilLayerInfoFilePath", SoilLayerInfoFilePath);
            CoverTypeIDFilePath = MyNode.Get("CoverTypeIDFilePath", CoverTypeIDFilePath);
            CoverAgeFilePath = MyNode.Get("CoverAgeFilePath", CoverAgeFilePath);
            LakeFilePath = MyNode.Get("LakeFilePath", LakeFilePath);
            OutputFolderPath = MyNode.Get("OutputFolderPath", OutputFolderPath);
            STJSONReaderNode AppliedOperationNode = MyNode.GetChildNode("AppliedOperations");
            // Each stored flag at index i is looked up by the label of the operation at the same
            // ordinal.
            int NumContent = AppliedOperationNode.GetNumContent();
            for (int i = 0; i < NumContent; i++) {
                AppliedOperations[i] = AppliedOperationNode.Get(OPERATION.values()[i].toString(), AppliedOperations[i]);
            }
            CreateRasterStacks = MyNode.Get("CreateRasterStacks", CreateRasterStacks);
            TheModel.ReadProperties(MyNode);
        }
    }

    /**
     * Builds the setup dialog's tabs in order: Inputs, then the model's own panels, then Run.
     */
    public void AddSetupSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        Initialize();
        SetupInputsPanel TheInputsPanel = new SetupInputsPanel();
        TheDialog.AddTabPanel("Inputs", TheInputsPanel, true);

        TheModel.AddSettingsPanels(TheDialog);

        SetupRunPanel TheOptionPanel = new SetupRunPanel();
        TheDialog.AddTabPanel("Run", TheOptionPanel, false);
    }

    /**
     * The model's progress dialog setting follows this transform's setting.
     */
    @Override
    public void SetProgressDialogEnabled(boolean New) {
        super.SetProgressDialogEnabled(New);
        TheModel.SetProgressDialogEnabled(New);
    }

    @Override
    public int GetNumInputs() {
        return (2);
    }

    /**
     * Index 0 takes a raster and index 1 a point layer, which match the casts in SetupForRun;
     * indexes 2 and 3 name region and table classes, and any other index returns null.
     */
    @Override
    public Class[] GetInputClasses(int Index) throws Exception {
        Class[] Result = null;
        switch (Index) {
            case 0:
                Result = new Class[1];
                Result[0] = STLayerRaster.class;
                break;
            case 1:
                Result = new Class[1];
                Result[0] = STLayerPoint.class;
                break;
            case 2:
                Result = new Class[1];
                Result[0] = STLayerRegions.class;
                break;
            case 3:
                Result = new Class[1];
                Result[0] = STTable.class;
                break;
        }
        return (Result);
    }

    @Override
    public int GetNumOutputs() {
        return (0);
    }

    @Override
    public Class[] GetOutputClasses(int Index) throws Exception {
        Class[] Result = null;
        Result = new Class[1];
        Result[0] = STLayerRegions.class;
        return (Result);
    }

    @Override
    public String GetDefaultOutputName(int Index) throws Exception {
        return ("Final water");
    }

    @Override
    public void ProcessStart() {
    }

    /**
     * Dispatches TheTask inside a progress display; the model shares the progress dialog during
     * the task, and the dialog is detached again in finally, even on failure.
     */
    @Override
    public void Process() throws Exception {
        try {
            StartProgress("Flowing water to the pour point", "");
            TheModel.SetProgressDialog(GetProgressDialog());
            Initialize();
            switch (TheTask) {
                case RUN:
                    SetupForRun();
                    RunInputRows();
                    FinishRun();
                    break;
                case SETUP_RUN:
                    SetupForRun();
                    break;
                case RUN_ROWS:
                    // Setup runs here only before the first setup, so a later RUN_ROWS continues
                    // from CurrentInputRowIndex with the existing run state.
                    if (State.GetNeedsSetupForRun()) {
                        SetupForRun();
                    }
                    RunInputRows();
                    break;
                case FINISH_RUN:
                    FinishRun();
                    break;
                // Single-step tasks: SETUP_ROW prepares the current row, RUN_CYCLES runs up to
                // NumCyclesToRun cycles within it, and FINISH_ROW completes it.
                case SETUP_ROW:
                    SetupForInputRow();
                    break;
                case RUN_CYCLES:
                    RunCycles();
                    break;
                case FINISH_ROW:
                    FinishInputRow();
                    break;
            }
        } finally {
            TheModel.SetProgressDialog(null);
            EndProgress();
        }
    }

    /**
     * Passes the end of processing to the attached panel, if any.
     */
    @Override
    public void ProcessEnd() throws Exception {
        if (ThePanel != null) {
            ThePanel.ProcessEnd();
        }
    }

    @Override
    public String GetMenuItemText() {
        return ("Stream Flow...");
    }

    /**
     * The raster's Transforms: Stream Flow item opens the same inputs dialog as SAL > SAL, for a
     * new run on this raster, with the scene's layers offered for both inputs; its OK opens the
     * model window whose setup sets the output folder and runs.
     */
    @Override
    public void MenuItemAction(STContent TheTarget, STContent TheHost) throws Exception {
        // Each menu action builds a new run with the clicked raster as input 0, and the scene host
        // is offered for both inputs.
        STStreamFlowRun TheRun = new STStreamFlowRun();
        TheRun.SetInput(0, TheTarget);
        STSetupDialog TheDialog = new STSetupDialog(null, true, TheRun);
        TheDialog.SetInputHost(0, TheHost);
        TheDialog.SetInputHost(1, TheHost);
        TheDialog.setVisible(true);
    }

    @Override
    public STTransform.TYPE GetTransformType() {
        return (STTransform.TYPE.STREAM_FLOW);
    }

    /**
     * Constructors and Initializers
     */
    public STStreamFlowRun() throws Exception {
        AppliedOperations = new boolean[OPERATION.values().length];
        for (int i = 0; i < AppliedOperations.length; i++) {
            AppliedOperations[i] = true;
        }
        Initialize();
    }

    protected STStreamFlow GetModel() {
        return (TheModel);
    }

    /**
     * Listeners are called in the order added at each stage; the limit is ten (see the array).
     */
    protected void AddModelListener(STStreamFlowInterface New) {
        ModelListerners[NumModelListeners] = New;
        NumModelListeners++;
    }

    protected boolean GetCreateRasterStacks() {
        return (CreateRasterStacks);
    }

    protected void SetTask(TASK New) {
        TheTask = New;
    }
    
    public String GetTitle(){
        return(Title);
    }
    
    public void SetTitle(String New){
        Title=New;
    }
    
    public String GetNotes(){
        return(Notes);
    }
    
    public void SetNotes(String New){
        Notes=New;
    }
    
    public int GetCurrentInputRowIndex() {
        return (CurrentInputRowIndex);
    }

    public int GetTotalInputRows() {
        return (TotalInputRows);
    }

    public int GetSecondsPerInputRow() {
        return (SecondsPerInputRow);
    }

    public int GetCyclesPerInputRow() {
        return (CyclesPerInputRow);
    }

    public int GetMinutesPerCycle() {
        return (MinutesPerCycle);
    }

    public int GetSecondsPerCycle() {
        return (SecondsPerCycle);
    }

    public int GetCurrentCycle() {
        return (CurrentCycle);
    }

    public LocalDateTime GetCurrentDateTime() {
        return (CurrentInputDateTime);
    }

    protected int GetNumInputRowsToRun() {
        return (NumInputRowsToRun);
    }

    protected void SetNumInputRowsToRun(int New) {
        NumInputRowsToRun = New;
    }

    protected int GetNumCyclesToRun() {
        return (NumCyclesToRun);
    }

    protected void SetNumCyclesToRun(int New) {
        NumCyclesToRun = New;
    }

    protected int GetTotalCyclesThisRun() {
        return (TotalCyclesThisRun);
    }

    public double[] GetObservedDischargesCFS() {
        return (InputDischargesCFS);
    }

    protected String[] GetDateTimeInput() {
        return (TheDateTimeInput);
    }

    /**
     * Temperature of the current input row; it is valid only after the weather file has been read.
     */
    public double GetMeanTemp() {
        return (TempMeansC[CurrentInputRowIndex]);
    }

    public double[] GetPrecipInputs() {
        return (ThePrecipInput);
    }

    public double[] GetRelativeHumidities() {
        return (RelativeHumidities);
    }

    /**
     * Uses the radiation column for the current row when present; otherwise it computes radiation
     * for the current simulated time at a fixed latitude 39, longitude 124 and elevation 500. The
     * result does not depend on x or y.
     */
    public double GetTotalSolarRadiationInWattPerMeterSquared(int x, int y) throws Exception {
        double Result = 0.0;
        if (TotalSolarRadiationMeansWattPerMeterSquared != null) {
            Result = TotalSolarRadiationMeansWattPerMeterSquared[CurrentInputRowIndex];
        } else {
            double Latitude = 39.0;
            double Longitude = 124.0;
            double Elevation = 500.0;
            int Year = CurrentInputDateTime.getYear();
            int Month = CurrentInputDateTime.getMonthValue();
            int DayOfMonth = CurrentInputDateTime.getDayOfMonth();
            int Hour = CurrentInputDateTime.getHour();
            int Minute = CurrentInputDateTime.getMinute();
            int TimeZone = -8;//PST
            Result = STSolarRadiation.GetSolarRadiation(Latitude, Longitude, Elevation, Year, Month, DayOfMonth, Hour, Minute);
        }
        return (Result);
    }

    public double[] GetWindSpeedMeansMetersPerSecond() {
        return (WindSpeedMeansMetersPerSecond);
    }

    /**
     * Throws on every call.
     */
    public double GetDayLength() throws Exception {
        throw (new Exception("Need to move day lengths to Aldenour"));
    }

    public void SetPanel(STStreamFlowPanel New) {
        ThePanel = New;
    }

    protected void SetBaseFolderPath(String New) {
        BaseFolderPath = New;
    }

    protected String GetBaseFolderPath() {
        return (BaseFolderPath);
    }

    /**
     * A path counts as relative unless it starts with "/" or "\" or has ":" as its second
     * character, so with base "C:/Data/" the path "Weather.csv" becomes "C:/Data/Weather.csv" and
     * "C:/x.csv" is unchanged; null and blank paths are returned as given, and a one-character
     * path makes substring(1, 2) throw.
     */
    private String ConvertToAbsolutePath(String RelativeOrAbsolutePath) {
        String AbsolutePath = RelativeOrAbsolutePath;
        if (AbsolutePath != null && !AbsolutePath.equals("") && !AbsolutePath.substring(0, 1).equals("/") && !AbsolutePath.substring(0, 1).equals("\\") && !AbsolutePath.substring(1, 2).equals(":")) {
            AbsolutePath = BaseFolderPath + RelativeOrAbsolutePath;
        }
        return (AbsolutePath);
    }

    private String ConvertToRelativeOrAbsolutePath(String New) {
        // Paths under BaseFolderPath are stored with that prefix removed, so saved settings stay
        // valid if the base folder moves. A path never set (null) stays null.
        int Index = (New == null) ? -1 : New.indexOf(BaseFolderPath);
        if (Index == 0) {
            New = New.substring(BaseFolderPath.length());
        }
        return (New);
    }

    protected String GetWeatherFilePath() {
        return (ConvertToAbsolutePath(WeatherFilePath));
    }

    /**
     * Changing the path discards every cached weather array so the next read loads the new file.
     */
    protected void SetWeatherFilePath(String NewWeatherFilePath) {
        WeatherFilePath = ConvertToRelativeOrAbsolutePath(NewWeatherFilePath);
        TheDateTimeInput = null;
        ThePrecipInput = null;
        TempMeansC = null;
        RelativeHumidities = null;
        TotalSolarRadiationMeansWattPerMeterSquared = null;
        WindSpeedMeansMetersPerSecond = null;
    }

    protected String GetDischargeFilePath() {
        return (ConvertToAbsolutePath(DischargeFilePath));
    }

    /**
     * Changing the path discards the cached discharges so the next setup reads the new file.
     */
    protected void SetDischargeFilePath(String NewDischargeFilePath) {
        DischargeFilePath = ConvertToRelativeOrAbsolutePath(NewDischargeFilePath);
        InputDischargesCFS = null;
    }

    protected String GetLakeFilePath() {
        return (ConvertToAbsolutePath(LakeFilePath));
    }

    protected void SetLakeFilePath(String New) {
        LakeFilePath = ConvertToRelativeOrAbsolutePath(New);
    }

    protected String GetCoverTypeIDFilePath() {
        return (ConvertToAbsolutePath(CoverTypeIDFilePath));
    }

    protected void SetCoverTypeIDFilePath(String New) {
        CoverTypeIDFilePath = ConvertToRelativeOrAbsolutePath(New);
    }

    protected String GetSoilLayerInfoFilePath() {
        return (ConvertToAbsolutePath(SoilLayerInfoFilePath));
    }

    /**
     * The model's soil layers are reset when the stored path is null or differs from the new one;
     * setting the same path again keeps them.
     */
    protected void SetSoilLayerInfoFilePath(String New) {
        String NewPath = ConvertToRelativeOrAbsolutePath(New);
        if (SoilLayerInfoFilePath == null || !SoilLayerInfoFilePath.equals(NewPath)) {
            TheModel.ResetSoilLayers();
        }
        SoilLayerInfoFilePath = NewPath;
    }

    protected String GetCoverAgeFilePath() {
        return (ConvertToAbsolutePath(CoverAgeFilePath));
    }

    protected void SetCoverAgeFilePath(String New) {
        CoverAgeFilePath = ConvertToRelativeOrAbsolutePath(New);
    }

    protected String GetOutputFolderPath() {
        return (ConvertToAbsolutePath(OutputFolderPath));
    }

    protected void SetOutputFolderPath(String New) {
        OutputFolderPath = ConvertToRelativeOrAbsolutePath(New);
    }

    protected String GetOutputFolderPathForThisRun() {
        return (OutputFolderPathForThisRun);
    }

    protected boolean GetSaveContinueFiles() {
        return (SaveContinueFiles);
    }

    protected void SetSaveContinueFiles(boolean NewSaveContinueFiles) {
        SaveContinueFiles = NewSaveContinueFiles;
    }

    protected boolean[] GetOperations() {
        return (AppliedOperations);
    }

    /**
     * The array replaces the current flags and must have one entry per OPERATION, since cycles and
     * properties index it by ordinal.
     */
    protected void SetOperations(boolean[] New) {
        AppliedOperations = New;
    }

    protected boolean GetShowUserEnglishUnits() {
        return (ShowUserEnglishUnits);
    }

    protected void SetShowUserEnglishUnits(boolean New) {
        ShowUserEnglishUnits = New;
    }

    public void SetUseVelocityVectors(boolean NewUseVelocityVectors) {
        UseVelocityVectors = NewUseVelocityVectors;
    }

    public boolean GetUseVelocityVectors() {
        return (UseVelocityVectors);
    }

    public double[] GetObservedDischargesCMS() {
        return (ObservedDischargesCMS);
    }

    public int GetStartInputRowIndex() {
        return (StartInputRowIndex);
    }

    public int GetLastInputRowRun() {
        return (LastInputRowRun);
    }

    protected void SaveToScene(boolean SaturationFlag) throws Exception {
        TheModel.SaveToScene(SaturationFlag);
    }

    /**
     * When StartInputRowIndex is not 0 or a row has been run, the series is cut to rows
     * StartInputRowIndex through LastInputRowRun; for example, start 10 and last 14 copy 5 values
     * from index 10. Otherwise the whole array is written.
     */
    protected void WriteTimeSeriesToOutput(STJSONWriter TheWriter, String TheLabel, double[] TimeSeries) throws Exception {
        double Temp[] = TimeSeries;
        if (StartInputRowIndex != 0 || LastInputRowRun != -1) {
            int TotalOutputRows = (LastInputRowRun - StartInputRowIndex) + 1;
            Temp = new double[TotalOutputRows];
            System.arraycopy(TimeSeries, StartInputRowIndex, Temp, 0, TotalOutputRows);
        }
        TheWriter.Write(TheLabel, Temp);
    }

    /**
     * Writes each sub-array under the label with "_" and its index added, trimmed like the
     * one-dimensional form.
     */
    protected void WriteTimeSeriesToOutput(STJSONWriter TheWriter, String TheLabel, double[][] TimeSeries) throws Exception {
        int NumArrays = TimeSeries.length;
        for (int i = 0; i < NumArrays; i++) {
            double Temp[] = TimeSeries[i];
            if (StartInputRowIndex != 0 || LastInputRowRun != -1) {
                int TotalOutputRows = (LastInputRowRun - StartInputRowIndex) + 1;
                Temp = new double[TotalOutputRows];
                System.arraycopy(TimeSeries[i], StartInputRowIndex, Temp, 0, TotalOutputRows);
            }
            TheWriter.Write(TheLabel + "_" + i, Temp);
        }
    }

    protected void WriteTimeSeriesToOutput(STJSONWriter TheWriter, String TheLabel, String[] TimeSeries) throws Exception {
        String Temp[] = TimeSeries;
        // String series are trimmed to the rows run, like the numeric series.
        if (StartInputRowIndex != 0 || LastInputRowRun != -1) {
            int TotalOutputRows = (LastInputRowRun - StartInputRowIndex) + 1;
            Temp = new String[TotalOutputRows];
            System.arraycopy(TimeSeries, StartInputRowIndex, Temp, 0, TotalOutputRows);
        }
        TheWriter.Write(TheLabel, Temp);
    }

    /**
     * Sets the task and runs this transform on a new thread named after it; exceptions that escape
     * the thread go to the uncaught exception handler instead of being returned to the caller.
     */
    public void RunAsThread(TASK TheTask) {
        SetTask(TheTask);
        Thread OurThread = new Thread(this, GetName());
        OurThread.setUncaughtExceptionHandler(new STUncaughtExceptionHandler("An uncaught exception has occurred"));
        OurThread.start();
    }

    public void SaveLayers() throws Exception {
        TheModel.SaveLayers();
    }

    /**
     * Loads the file, prefixes it with "var <VariableName>=" and saves the result under the output
     * path.
     */
    public static void ConvertJSFileToVariable(String TheInputFilePath, String TheOutputFilePath, String VariableName) throws Exception {
        String TempString = STFileText.LoadString(TheInputFilePath);
        TempString = "var " + VariableName + "=" + TempString;
        STFileText.SaveString(TheOutputFilePath, TempString);
    }

    public static void main(String[] args) {
        if (args != null && args.length > 0) {
            String s = args[0];
        }
    }
}
