/*
 * Repairs a comma-separated time series whose first column is a timestamp meant to advance in
 * fixed minute steps. Process loads the file and then, as each flag allows, runs
 * InsertBlankLinesForMissingMinuteIntervals to add placeholder rows for skipped steps and drop
 * rows that are out of order or off the step grid. It then runs InterpolateMissingValues to
 * rebuild every data column, using one DataHandler per column to supply a value for each step by
 * linear interpolation between the valid readings on either side. The counters those passes leave
 * in fields are shown by ResultsStatsPanel in a dialog opened after a successful run.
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
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STDateTimeUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;

public class STFixIntervalData extends STTransformPoint {
    private String InputFilePath = "D:\\Watersheds\\ElderCreek\\Discharge\\ElderCree_Discharge_ 2015_2018_15min.csv";
    private String OutputFilePath = "D:\\Watersheds\\ElderCreek\\Discharge\\ElderCree_Discharge_ 2015_2018_15min_Fixed.csv";
    /**
     * Both flags and MinuteInterval come from SetupPanel; MinuteInterval is the step used both to
     * add missing rows and to advance the interpolation dates.
     */
    private boolean FixMissingLines = true;
    private boolean InterpolateInvalidValues = true;
    private int MinuteInterval = 15;

    /**
     * Run counters filled by the two passes and read by ResultsStatsPanel.
     */
    private int NumMissingLines = 0;
    private int NumExtraLines = 0;
    /**
     * Field position where an inserted row's reformatted date is placed.
     */
    private int DateIndex = 0;
    private int NumInputLines = 0;
    private int NumDataColumns = 0;
    private String[] Header;
    /**
     * One entry per data column, allocated by InterpolateMissingValues; both stay null when that
     * pass is switched off.
     */
    private int[] NumberInvalid;
    private int[] NumberValuesInterpolated;

    private class SetupPanel extends STProcessPanel {
        private STBrowseControl InputFilePathControl = null;
        private STBrowseControl OutputFilePathControl = null;
        private STCheckBoxControl FixMissingLinesControl = null;
        private STCheckBoxControl InterpolateInvalidValuesControl = null;
        private STTextFieldControl MinuteIntervalControl = null;

        @Override
        public void SetSettingsToUI() throws Exception {
            AddValueControl("Description:", "Adds lines to the file for any missing dates and will interpolate missing values.");
            InputFilePathControl = AddBrowseControl("Input File:", InputFilePath, STIO.MODE.LOAD);
            FixMissingLinesControl = AddCheckBoxControl("Fix Missing Lines:", FixMissingLines);
            InterpolateInvalidValuesControl = AddCheckBoxControl("Interpolate Invalid Values:", InterpolateInvalidValues);
            MinuteIntervalControl = AddTextFieldControl("Minute Interval:", MinuteInterval);

            OutputFilePathControl = AddBrowseControl("Output File:", OutputFilePath, STIO.MODE.SAVE);
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception {
            InputFilePath = InputFilePathControl.GetText();
            OutputFilePath = OutputFilePathControl.GetText();
            FixMissingLines = FixMissingLinesControl.GetSelected();
            InterpolateInvalidValues = InterpolateInvalidValuesControl.GetSelected();
            MinuteInterval = MinuteIntervalControl.GetInt();
        }

        @Override
        public void ProcessCompleted(boolean ErrorOccurred) throws Exception {
            if (! ErrorOccurred) {
                // STFixIntervalData.this is the outer transform, whose counter fields the results
                // panel reads; the dialog is built only when the run ended without error.
                STSettingsDialog TheDialog = new STSettingsDialog(null, false, STFixIntervalData.this, null, false);
                TheDialog.setTitle("Fix time series data with minute intervals");
                TheDialog.AddTabPanel("Results", new ResultsStatsPanel(), false);
                TheDialog.UpdateBounds();
                TheDialog.setVisible(true);
            }
        }
    }

    public class ResultsStatsPanel extends STControlPanel {

        @Override
        public void SetSettingsToUI() throws Exception {
            AddValueControl("Number of Input Lines:", NumInputLines);
            AddValueControl("Number of Missing Lines:", NumMissingLines);
            AddValueControl("Number of Extra Lines:", NumExtraLines);
            // The per-column counts only exist when values were interpolated
            if (NumberInvalid != null) {
                // Each data column contributes a pair of rows, in column order, under the same two
                // labels.
                for (int i = 0; i < NumberInvalid.length; i++) {
                    AddValueControl("Number of invailid values:", NumberInvalid[i]);
                    AddValueControl("Number of interpolated values:", NumberValuesInterpolated[i]);
                }
            }
            UpdateBounds();
        }
    }

    /**
     * Fields are not zero-padded, so 09:05 on 7 March 2015 gives "2015-3-7 9:5".
     */
    private String GetDateString(LocalDateTime TheDate) {
        String DateString = TheDate.getYear() + "-" + TheDate.getMonthValue() + "-" + TheDate.getDayOfMonth() + " " +
                TheDate.getHour() + ":" + TheDate.getMinute();
        return DateString;
    }

    private void PrintDate(LocalDateTime TheDate) {
        System.out.println(GetDateString(TheDate));
    }

    /**
     * One reading from a data column: its date, its parsed value, whether the text parsed, and the
     * line index it came from.
     */
    private class DataValue  {
        double Value = 0;
        boolean ValueValid = false;
        LocalDateTime TheDate;
        int SourceLineIndex;
    }

    /**
     * Walks one data column in step with a moving CurrentDate, keeping LastValidValue and
     * NextValidValue as the valid readings that bracket it; FindValidValues must run before each
     * GetInterpolatedValue call, since that method reads both fields.
     */
    private class DataHandler {
        protected int DateColumnIndex = 0;
        protected int ValueColumnIndex = 1;
        protected int NumberValuesInterpolated = 0;
        protected int NumberInvalid = 0;
        protected int LineIndex = 0;
        protected String[] DateStrings;
        protected String[] ValueLines;
        protected DataValue LastValidValue;
        protected DataValue NextValidValue;
        protected boolean ValueWasInterpolated = false;
        protected boolean GetValueWasInterpolated() {return ValueWasInterpolated;}

        /**
         * DaysBetween and TheDays hold minutes. Equal bracket dates return the last valid value
         * unmarked; otherwise the result lies on the line between the two readings: Last 2.0 at
         * 10:00, Next 5.0 at 10:30 and CurrentDate 10:15 give (5 - 2) / 30 = 0.1 per minute, times
         * 15, plus 2 = 3.5.
         */
        public double GetInterpolatedValue(LocalDateTime CurrentDate) {
            double TheValue = 0;
            ValueWasInterpolated = false;
            long DaysBetween = ChronoUnit.MINUTES.between(LastValidValue.TheDate, NextValidValue.TheDate);
            if (DaysBetween == 0) {
                TheValue = LastValidValue.Value;
            } else {
                ValueWasInterpolated = true;
                long TheDays = ChronoUnit.MINUTES.between(LastValidValue.TheDate, CurrentDate);
                double DailyChange = (NextValidValue.Value - LastValidValue.Value) / DaysBetween;
                TheValue = LastValidValue.Value + (DailyChange * TheDays);
                NumberValuesInterpolated++;
            }
            return TheValue;
        }

        /**
         * Loads the file at FilePath into a table and keeps the date column and the requested
         * value column as parallel string arrays, which LineIndex indexes.
         */
        public STTable Setup(String FilePath, int ValueColumn) throws Exception {
            // Get the lines
            STFileText TheFileReader = new STFileText();
            STTable TheTable = new STTable();
            TheFileReader.SetPath(FilePath);
            TheFileReader.LoadFromFile(TheTable);
            STColumn DateColumn = TheTable.GetColumn(DateColumnIndex);
            DateStrings = DateColumn.GetStringArray();
            STColumn Column = TheTable.GetColumn(ValueColumn);
            ValueLines = Column.GetStringArray();
            return TheTable;
        }

        public boolean HasMoreLines() {
            // The interpolation loop in InterpolateMissingValues runs until this turns false, so
            // how far the scan advances decides how many rows a column fills.
            return (LineIndex < DateStrings.length);
        }

        public LocalDateTime GetFirstValidDate() throws Exception {
            // LineIndex is still 0 before any scanning, so the sequence starts at the column's
            // first row even when that row's value is invalid.
            LocalDateTime TheDate = STDateTimeUtil.GetDateTime(DateStrings[LineIndex]);
            return TheDate;
        }
        public void FindValidValues(LocalDateTime CurrentDate) throws Exception {
            // A fresh DataValue is invalid, which forces the first loop below to scan for a valid
            // reading.
            if (NextValidValue == null) {
                NextValidValue = new DataValue();
            }
            if (LineIndex < DateStrings.length) {
                // Before the first valid value is found, this loop advances LineIndex past empty
                // values.
                while ((NextValidValue.ValueValid == false) && (LineIndex < DateStrings.length)) {
                    // The next value is not valid
                    LocalDateTime DataDate = STDateTimeUtil.GetDateTime(DateStrings[LineIndex]);
                    NextValidValue = GetValue(DataDate);
                    if (NextValidValue.ValueValid == true) {
                        // The first valid reading becomes both LastValidValue and NextValidValue,
                        // bracketing the start.
                        LastValidValue = NextValidValue;
                    } else {
                        LineIndex++;
                    }
                }
                // Loop to find later values
                while (LineIndex < DateStrings.length) {
                    // Make sure that the value is for a date before this current date
                    if (NextValidValue.TheDate.isBefore(CurrentDate)) {
                        // The value is before the current day
                        LineIndex++;
                        // This loop steps past readings dated before CurrentDate; a valid reading
                        // not later than CurrentDate becomes the new LastValidValue, so the lower
                        // bracket trails the date from below.
                        if (LineIndex < DateStrings.length) {
                            // Get the next valid value
                            LocalDateTime DataDate = STDateTimeUtil.GetDateTime(DateStrings[LineIndex]);
                            NextValidValue = GetValue(DataDate);
                            if (NextValidValue.ValueValid == true) {
                                // compareTo >= 0 means the reading falls at or before CurrentDate.
                                if (CurrentDate.compareTo(NextValidValue.TheDate) >= 0) {
                                    LastValidValue = NextValidValue;
                                }
                            }
                        }
                    } else {
                        break;
                    }
                }  // End looking for later values ------------------------------------
                // If the previous loop stopped on an invalid reading, keep stepping until a valid
                // one or the end, so that NextValidValue can serve as the upper bracket.
                while(LineIndex < DateStrings.length) {
                    if (NextValidValue.ValueValid == true) {
                        break;
                    }
                    LineIndex++;
                    if (LineIndex < DateStrings.length) {
                        LocalDateTime DataDate = STDateTimeUtil.GetDateTime(DateStrings[LineIndex]);
                        NextValidValue = GetValue(DataDate);
                    }
                }
            }
            // A reading dated exactly at CurrentDate also becomes LastValidValue, so both brackets
            // share one date and GetInterpolatedValue returns that reading unchanged.
            if (NextValidValue.TheDate.equals(CurrentDate)) {
                LastValidValue = NextValidValue;
            }
        }
        /**
         * A null cell is counted as invalid and comes back with ValueValid false; text that does
         * not parse as a double is printed and the exception is rethrown, which ends the run.
         */
        protected DataValue GetValue(LocalDateTime TheDate) {
            DataValue TheValue = new DataValue();
            TheValue.TheDate = TheDate;
            TheValue.SourceLineIndex = LineIndex;
            String Discharge = ValueLines[LineIndex];
            if (Discharge == null) {
                NumberInvalid++;
            } else {
                try {
                    double DischargeDouble = Double.parseDouble(Discharge);
                    TheValue.Value = DischargeDouble;
                    TheValue.ValueValid = true;
                } catch (Exception e) {
                    System.out.print(e);
                    throw e;
                }
            }
            return TheValue;
        }
    }

    /**
     * Rebuilds the output from the header and the first field of each row, then appends one column
     * at a time; every column restarts at row 1, so all columns line up on the same row positions.
     */
    private String[] InterpolateMissingValues(String[] TheLines) throws Exception {
        //Header
        String[] Header = TheLines[0].split(",");
        int InputLineIndex = 1;
        // set description Columns
        NumDataColumns = Header.length - 1;
        NumberValuesInterpolated = new int[NumDataColumns];
        NumberInvalid = new int[NumDataColumns];

        // Fixed capacity; more than 1,000,000 rows would throw ArrayIndexOutOfBoundsException.
        String[] OutputLines = new String[1000000];
        int OutputLineIndex = 0;
        // Write the header
        OutputLines[OutputLineIndex] = TheLines[0];
        OutputLineIndex++;
        // write the description colunms
        while(InputLineIndex < TheLines.length) {
            String[] Tokens = TheLines[InputLineIndex].split(",");
            InputLineIndex++;
            // Get the date
            String TheDateString = Tokens[0];
            OutputLines[OutputLineIndex] = TheDateString;
            OutputLineIndex++;
        }

        // Use the numDataColumns to loop through all of the data coulmns
        for (int i = 0; i < NumDataColumns; i++ ) {
           OutputLineIndex = 1;
           DataHandler TheDataHandler = new DataHandler();
           // The value column is i + 1 because column 0 holds the dates.
           TheDataHandler.Setup(InputFilePath, i+ 1);
           LocalDateTime CurrentDate = TheDataHandler.GetFirstValidDate();
           TheDataHandler.FindValidValues(CurrentDate);

            while (TheDataHandler.HasMoreLines()) {
                // Get the interpolated value for the current date
                double TheValue = TheDataHandler.GetInterpolatedValue(CurrentDate);
                // The value is appended to whatever the row already holds, which is the date plus
                // any earlier columns.
                OutputLines[OutputLineIndex] = OutputLines[OutputLineIndex] + "," + Double.toString(TheValue);
                OutputLineIndex++;
                // The next expected time is one MinuteInterval later, whether or not the file has
                // a row for it.
                CurrentDate = CurrentDate.plusMinutes(MinuteInterval);
                DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL);

                TheDataHandler.FindValidValues(CurrentDate);
            }
            NumberValuesInterpolated[i] = TheDataHandler.NumberValuesInterpolated;
            NumberInvalid[i] = TheDataHandler.NumberInvalid;

        }
        // The trimmed length comes from the last column processed; with only a date column the
        // loop never runs, and the header and dates are returned unchanged.
        String[] FileLines = new String[OutputLineIndex];
        for (int i = 0; i < OutputLineIndex; i++ ) {
            FileLines[i] = OutputLines[i];
        }
        return FileLines;
    }


    /**
     * Walks the rows in order, with CurrentDate as the next expected time. With a 15-minute step,
     * once a 09:45 row is written CurrentDate is 10:00; a 10:45 row then yields placeholder rows
     * for 10:00, 10:15 and 10:30, after which 10:45 matches, is written, and CurrentDate moves to
     * 11:00.
     */
    private String[] InsertBlankLinesForMissingMinuteIntervals(String[] InputLines) throws Exception {
        // Insert blank lines for any missing minute intervals
        int InputLineIndex = 0;
        String[] OutputLines = new String[1000000];
        int OutputLineIndex = 0;
        // Inserted rows get their date written in this pattern, whatever format the input rows
        // use.
        DateTimeFormatter TheDateFormatter = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm");
        // Read/ Write the Header
        String TheLine = InputLines[InputLineIndex];
        InputLineIndex++;
        OutputLines[OutputLineIndex++] = TheLine;
        String[] Tokens = TheLine.split(",");
        // Sized from the header; only the DateIndex entry is ever filled.
        String[] BlankTokens = new String[Tokens.length];
        LocalDateTime CurrentDate = null;
        // Read through all of the lines
        while (InputLineIndex < InputLines.length) {
            TheLine = InputLines[InputLineIndex++];
            Tokens = TheLine.split(",");
            String DateString = Tokens[0];
            // Parse the date
            LocalDateTime LineDateTime = STDateTimeUtil.GetDateTime(DateString);
            // check for first date
            if (CurrentDate == null) {
                // The first data row fixes the grid: it is written below, and every later expected
                // time is a whole number of steps after it.
                CurrentDate = LineDateTime;
            } else if (LineDateTime.isBefore(CurrentDate)) {
                // The line has a duplicate or out of sequence date - skip this line
                System.out.println("Skipping date: " + DateString);
                // Duplicates land here because CurrentDate has already moved one step past the
                // accepted row with the same time.
                NumExtraLines++;
            } else if (LineDateTime.isAfter(CurrentDate)){
                // Loop to fill the missing date with a blank string.
                while ((InputLineIndex <= InputLines.length) && LineDateTime.isAfter(CurrentDate)) {
                    System.out.println("Adding line: " + CurrentDate);
                    NumMissingLines++;
                    //  the date may be invalid -  re -formate the Date
                    BlankTokens[DateIndex] = TheDateFormatter.format(CurrentDate);
                    String OutputLine = "";
                    // The field count is the smaller of the current row's and the header's.
                    for (int i = 0; i < Math.min(Tokens.length, BlankTokens.length); i++) {
                        if (i != 0) {
                            OutputLine +=  ",";
                        }
                        OutputLine = OutputLine + BlankTokens[i];
                    }
                    OutputLines[OutputLineIndex++] = OutputLine;
                    CurrentDate = CurrentDate.plusMinutes(MinuteInterval);
                }
                // A line whose time is off the step grid, for example 00:07 with a 15-minute step,
                // is not written and is counted as extra.
                if (!LineDateTime.equals(CurrentDate)) {
                    System.out.println("Skipping date: " + DateString);
                    NumExtraLines++;
                }
            }
            if (InputLineIndex <= InputLines.length) {
                // A row is written only when its time is exactly the expected one, and the
                // expectation then moves one step on.
                if (LineDateTime.equals(CurrentDate)) {
                    OutputLines[OutputLineIndex++] = TheLine;
                    CurrentDate = CurrentDate.plusMinutes(MinuteInterval);
                }

            }
        }
        String[] FileLines = new String[OutputLineIndex];
        for (int i = 0; i < OutputLineIndex; i++ ) {
            FileLines[i] = OutputLines[i];
        }
        return FileLines;
    }



    @Override
    public STBase.PHASE GetPhase() {
        return STBase.PHASE.BETA;
    }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Setup", new SetupPanel(), true);
    }

    @Override
    public String GetMenuItemText() {
        return "Fix Minute Data...";
    }

    @Override
    public int GetNumInputs() {
        return 0;
    }

    @Override
    public int GetNumOutputs() {
        return 0;
    }

    /**
     * The two passes run in this order, so the interpolation pass takes its dates from the lines
     * the first pass returned; either pass can be skipped by its flag.
     */
    @Override
    public void Process() throws Exception {
        StartProgress("Running", "");
        try {
            // Identical path strings are refused before any file is read.
            if (InputFilePath.equals(OutputFilePath)) {
                throw new Exception("Sorry, the input file and output file paths cannot be the same.");
            }
            // Read the lines
            String[] TheLines = STFileText.LoadLines(InputFilePath, -1, STFileText.CHARSET.ASCII);
            // The count includes the header line.
            NumInputLines = TheLines.length;
            if (FixMissingLines) {
                TheLines = InsertBlankLinesForMissingMinuteIntervals(TheLines);
            }
            if (InterpolateInvalidValues) {
                TheLines = InterpolateMissingValues(TheLines);
            }
            STFileText.SaveLines(OutputFilePath, TheLines);
        } catch (Exception e) {
            throw (e);
        } finally {
            EndProgress();
        }
    }

    public STFixIntervalData() throws Exception {
        SetName("Fix Minute Data");
    }
}
