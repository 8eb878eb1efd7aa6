/*
 * Converts an hourly weather CSV (date, temperature, humidity, wind speed, precipitation, solar
 * radiation) into metric units, with one output line per fixed time step. Process wraps the
 * conversion in a progress bracket. The conversion reads every line from InputPath, fills gaps in
 * time with filler lines, and saves the result to OutputPath. SetupPanel copies the path, step and
 * OutAll fields to and from the settings controls. The converter keeps a 24-slot ring of per-step
 * precipitation to turn each input precipitation value into a per-step amount.
 */
package com.ZalviVik.Modeling;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STDateTimeUtil;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class STRAWSDataPrepForModeling extends STTransformPoint {

    //*****************************************************************************************
    private class SetupPanel extends STProcessPanel {

        private STBrowseControl DailyDataFilePathControl = null;
        private STBrowseControl OutputFilePathControl = null;
        private STTextFieldControl MinutesPerLineControl = null;
        private STCheckBoxControl OutAllControl = null;
        //-----------------------------------------------------------------------------------------
        @Override
        public void SetSettingsToUI() throws Exception {
            DailyDataFilePathControl = AddBrowseControl("RAWS file:", InputPath, STIO.MODE.LOAD);
            MinutesPerLineControl = AddTextFieldControl("Minutes Per Line:", MinutesPerLine);
            // Despite its label, this path is passed to SaveLines as the output file.
            OutputFilePathControl = AddBrowseControl("Output Folder:", OutputPath, STIO.MODE.SAVE);
            OutAllControl = AddCheckBoxControl("Out All: ", OutAll);
            UpdateBounds();
        }
        //-----------------------------------------------------------------------------------------
        @Override
        public void GetSettingsFromUI() throws Exception {
            InputPath = DailyDataFilePathControl.GetText();
            // GetInt supplies the step length in minutes that the gap check and filler timestamps
            // use.
            MinutesPerLine = MinutesPerLineControl.GetInt();
            OutputPath = OutputFilePathControl.GetText();
            OutAll = OutAllControl.GetSelected();
        }
        //-----------------------------------------------------------------------------------------
    }
    //*****************************************************************************************
    public class ResultsStatsPanel extends STControlPanel {

        @Override
        public void SetSettingsToUI() throws Exception {
            AddValueControl("Total Lines:", TotalLines);
            AddValueControl("Missing temp values:", MissingTemps);
            UpdateBounds();
        }
    }
    //*****************************************************************************************
    // Converts each input line to metric units and writes one output line per time step,
    // repeating the previous values for time steps missing from the input.
    private void Process_ConvertFiles() throws Exception {
        String[] TheInputLines = STFileText.LoadLines(InputPath, -1, STFileText.CHARSET.ASCII);
        int NumInputLines = TheInputLines.length;
        MissingTemps = 0;
        TotalLines = 0;
        String OutputLine = "";
        // Output the header line...
        if (OutAll) {
            OutputLine += "RecordType,";
        }
        if (OutAll) {
            OutputLine += "StationNumber,";
        }
        OutputLine += "DateTime,";
        if (OutAll) {
            OutputLine += "ObservationTime,";
        }
        if (OutAll) {
            OutputLine += "ObservationType,";
        }
        if (OutAll) {
            OutputLine += "State,";
        }
        OutputLine += "TempMeanC,";
        OutputLine += "Humidity,";
        if (OutAll) {
            OutputLine += "WindDir,";
        }
        OutputLine += "WindSpeed(meters per sec),";
        if (OutAll) {
            OutputLine += "FuelMoisture,";
        }
        if (OutAll) {
            OutputLine += "MaxTempC,";
        }
        if (OutAll) {
            OutputLine += "MinTempC,";
        }
        if (OutAll) {
            OutputLine += "MaxHumidity,";
        }
        if (OutAll) {
            OutputLine += "MinHumidity,";
        }
        if (OutAll) {
            OutputLine += "PrecipDuration,";
        }
        OutputLine += "Precip(MM),";
        if (OutAll) {
            OutputLine += "WetFlag,";
        }
        if (OutAll) {
            OutputLine += "HerbaceousGreeness,";
        }
        if (OutAll) {
            OutputLine += "ShrubGreeness,";
        }
        if (OutAll) {
            OutputLine += "MoistureTypeCode,";
        }
        if (OutAll) {
            OutputLine += "MeasurementTypeCode,";
        }
        if (OutAll) {
            OutputLine += "SeasonCode,";
        }
        OutputLine += "SolarRadiation,";
        if (OutAll) {
            OutputLine += "WindDirectionGusts,";
        }
        if (OutAll) {
            OutputLine += "SpeedGust,";
        }
        if (OutAll) {
            OutputLine += "SnowFlag";
        }
        OutputLine += "";

        int OutputLineIndex = 0;
        // Pre-flight the sizing a bit to reduce the amount of resizing needed...
        String[] OutputLines = new String[NumInputLines * 2];
        OutputLines[OutputLineIndex] = OutputLine;
        OutputLineIndex++;

        // Ring of the last 24 per-step precipitation amounts; PrecipHourIndex points at the oldest
        // slot, and TotalForLast24Hours holds their sum.
        double[] PrecipHours = new double[24];
        for (int i = 0; i < 24; i++) {
            PrecipHours[i] = 0.0;
        }
        int PrecipHourIndex = 0;
        double TotalForLast24Hours = 0.0;
        LocalDateTime LastDateTime = null;
        LocalDateTime CurrentDateTime = null;
        double DoublePrecipAmount = 0.0;
        double DoubleWindSpeed = 0.0;
        // Temperature and wind persist across iterations, so a blank field or a filler line reuses
        // the last parsed value.
        double DoubleTemp = 0.0;
        double DoubleMinTemp = 0.0;
        double DoubleMaxTemp = 0.0;
        // Starts at 1 to skip the input header row. The index only advances on real lines, so
        // filler lines are emitted without consuming input.
        for (int InputLineIndex = 1; InputLineIndex < NumInputLines; ) {

            if (InputLineIndex==3414) {
                int bb = 12;
            }

            UpdateProgress("Writing lines", 0, NumInputLines, TotalLines);
            String TheLine = TheInputLines[InputLineIndex];
            // split drops trailing empty fields, so a line with fewer than six fields left after
            // that throws an index exception here.
            String[] TheTokens = TheLine.split(",");
            String ObservationDateTime = TheTokens[0];
            String Temp = TheTokens[1];
            String AtmoMoisture = TheTokens[2];
            String WindSpeed = TheTokens[3];
            String PrecipAmount = TheTokens[4];
            String SolarRadiation = TheTokens[5];

            CurrentDateTime = STDateTimeUtil.GetDateTime(ObservationDateTime);

            // The pattern gives, for example, "04/26/2018 13:00".
            String DateTime = DateTimeFormatter2.format(CurrentDateTime);

            boolean MissingLine = false;
            if (LastDateTime != null) {
                Duration TheInputIntervalDuration = Duration.between(LastDateTime, CurrentDateTime);
                long MinutesBetweenLines = TheInputIntervalDuration.toMinutes();
                // Example with a 60-minute step: last line at 10:00 and current at 13:00 give
                // fillers at 11:00 and 12:00, then a gap of exactly 60 lets 13:00 through. A 10:00
                // to 11:30 gap gives one filler at 11:00, then the 11:30 line itself.
                if (MinutesBetweenLines > MinutesPerLine) {
                    LocalDateTime TempDateTime = LastDateTime.plusMinutes(MinutesPerLine);
                    DateTime = DateTimeFormatter2.format(TempDateTime);
                    System.out.println("Missing line at input line:" + InputLineIndex + "(" + CurrentDateTime + ")");
                    MissingLine = true;
                }
            }
            // Filler lines skip parsing and the precip window, so they repeat the last
            // temperature and wind values and write zero precip. They take humidity and solar
            // radiation from the pending input line, not from the previous one.
            if (!MissingLine) {
                Temp = Temp.trim();
                // A blank temperature is counted and the previous Celsius value is written again.
                if (Temp.equals("")) {
                    MissingTemps++;
                } else {
                    try {
                        DoubleTemp = Double.parseDouble(Temp);
                        // Fahrenheit to Celsius: 50 becomes (50 - 32) * 5 / 9 = 10.
                        DoubleTemp = (DoubleTemp - 32.0) * 5.0 / 9.0;
                    } catch (Exception e) {
                        throw e;
                    }
                }

                WindSpeed = WindSpeed.trim();
                // A blank wind speed keeps the previous converted value.
                if (!WindSpeed.equals("")) {
                    DoubleWindSpeed = Double.parseDouble(WindSpeed);
                    DoubleWindSpeed *= 0.44704;      // Convert from miles per hours to m/s
                }

                // An unparsable precip field is taken as no new precipitation: the raw total is set
                // so that the window below gives a zero amount for this step.
                try {
                    DoublePrecipAmount = Double.parseDouble(PrecipAmount);
                } catch (Exception e) {
                    int bb = 12;
                    DoublePrecipAmount = TotalForLast24Hours - PrecipHours[PrecipHourIndex];
                }
                // The input value is treated as a running 24-step total. Dropping the oldest slot
                // leaves the sum of the other 23, and the remainder is this step's amount.
                // Example: slots sum to 35 with 5 in the oldest, so the remaining sum is 30; a raw
                // 40 gives 10, the total returns to 40, and 10 is stored.
                TotalForLast24Hours -= PrecipHours[PrecipHourIndex];
                DoublePrecipAmount -= TotalForLast24Hours;
                TotalForLast24Hours += DoublePrecipAmount;
                PrecipHours[PrecipHourIndex] = DoublePrecipAmount;
                // A negative amount writes zero and empties every slot, so later steps start from
                // an empty window.
                if (DoublePrecipAmount < 0.0) {
                    System.out.println("Negative precip at line: " + InputLineIndex);
                    // Clear the hourly amounts on a negative result
                    DoublePrecipAmount = 0.0;
                    for (int i = 0; i < PrecipHours.length; i++) {
                        PrecipHours[i] = 0.0;
                    }
                }

                // Advances the ring so the next step overwrites what is then the oldest slot.
                PrecipHourIndex++;
                if (PrecipHourIndex == 24) {
                    PrecipHourIndex = 0;
                }
                // Thousandths of an inch to millimetres: 10 becomes 0.01 inch, then 0.254 mm.
                DoublePrecipAmount /= 1000.0;
                DoublePrecipAmount *= 25.4;
            }
            Temp = Double.toString(DoubleTemp);
            WindSpeed = Double.toString(DoubleWindSpeed);
            // Filler lines always write zero precipitation, because the window was not updated for
            // them.
            PrecipAmount = Double.toString(MissingLine ? 0.0 : DoublePrecipAmount);
            OutputLine = "";
            OutputLine += DateTime + ",";
            OutputLine += Temp + ",";
            OutputLine += AtmoMoisture + ",";
            OutputLine += WindSpeed + ",";
            OutputLine += PrecipAmount + ",";
            OutputLine += SolarRadiation + ",";
            // Doubles the buffer when full, copying the lines written so far.
            if (OutputLineIndex == OutputLines.length) {
                String[] NewOutputLines = new String[OutputLines.length * 2];
                for (int i = 0; i < OutputLineIndex; i++) {
                    NewOutputLines[i] = OutputLines[i];
                }
                OutputLines = NewOutputLines;
            }
            OutputLines[OutputLineIndex] = OutputLine;
            OutputLineIndex++;

            if (!MissingLine) {
                InputLineIndex++;
                LastDateTime = CurrentDateTime;
            } else {
                // A filler moves the clock forward by one step, so the gap check on the same input
                // line shrinks until it no longer exceeds the step.
                LastDateTime = LastDateTime.plusMinutes(MinutesPerLine);
            }

        }

        // Trims the buffer to the lines actually written so SaveLines gets no null entries.
        String[] Temp = new String[OutputLineIndex];
        for (int i = 0; i < OutputLineIndex; i++) {
            Temp[i] = OutputLines[i];
        }
        OutputLines = Temp;

        STFileText.SaveLines(OutputPath, OutputLines);

    }
    //*****************************************************************************************
    // Member variables
    //-----------------------------------------------------------------------------------------
    private final DateTimeFormatter DateTimeFormatter2 = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm");
    /**
     * Default input and output paths; both can be replaced through the Setup tab.
     */
    private String InputPath = "D:\\Watersheds\\WeatherData\\rawFW13_4_26_2018-2_16_2023_hourly_sorted.csv";
    private String OutputPath = "D:\\Watersheds\\WeatherData\\rawFW13_4_26_2018-2_16_2023_hourly_ready.csv";
    /**
     * Step length in minutes, used both as the gap threshold and as the filler increment.
     */
    private int MinutesPerLine = 60;
    /**
     * Affects only the header row; data lines always carry six values.
     */
    private boolean OutAll = false;
    /**
     * Counts blank temperature fields in the last run.
     */
    private int MissingTemps = 0;
    private int TotalLines = 0;
    //*****************************************************************************************
    // Overriden STBase methods
    //-----------------------------------------------------------------------------------------
    @Override
    public STBase.PHASE GetPhase() {
        return STBase.PHASE.BETA;
    }
    //-----------------------------------------------------------------------------------------
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);
        // Adds the Setup tab after the base class's own panels.
        TheDialog.AddTabPanel("Setup", new SetupPanel(), true);
    }
    //*****************************************************************************************
    // Overriden STTransformPoint methods
    //-----------------------------------------------------------------------------------------
    @Override
    public String GetMenuItemText() {
        return "Prep RAWS data for modeling...";
    }
    //-----------------------------------------------------------------------------------------
    @Override
    public int GetNumInputs() {
        // Returns zero; the data comes from the file paths in the settings instead.
        return 0;
    }
    //-----------------------------------------------------------------------------------------
    @Override
    public int GetNumOutputs() {
        return 0;
    }
    //-----------------------------------------------------------------------------------------
    @Override
    public void Process() throws Exception {
        // Opens the progress display that UpdateProgress reports into during the conversion.
        StartProgress("Convertin RAWs data","");
        try {
            Process_ConvertFiles();
        } catch (Exception e) {
            throw e;
        } finally {
            // Runs even when the conversion throws, so the progress display is always closed.
            EndProgress();
        }
    }
    //-----------------------------------------------------------------------------------------
    public STRAWSDataPrepForModeling() throws Exception {
        SetName("Prep RAWS data for modeling");
    }
    //*****************************************************************************************
}
