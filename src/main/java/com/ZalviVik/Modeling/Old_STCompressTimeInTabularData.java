/*
 * Turns a comma-separated time series into a coarser one, one output row per fixed block of input
 * rows, and writes the result as a new file. The header picks an aggregation for each column.
 * FixInputLines then regularises the rows to a fixed step, dropping blank and duplicate lines and
 * inserting empty rows for gaps. InterpolateMissingValues fills the empty cells linearly.
 * FindOutputLines folds each block of rows into one output line. These steps share the instance
 * fields and must run in that order, because the later steps read the column count, date index,
 * start date and regularised rows that FixInputLines fills.
 */
package com.ZalviVik.Modeling;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextAreaControl;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STDateTimeUtil;

import java.awt.event.ActionEvent;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * A settings-driven transform with no data inputs or outputs. SetupPanel copies the paths and
 * intervals into fields, Process runs the three-step conversion, and ResultsStatsPanel then
 * reports the counters that conversion left behind.
 */
public class Old_STCompressTimeInTabularData extends STTransformPoint {

    /**
     * Output interval choices. Minutes is the length of one output block, which FindOutputLines
     * divides by the input step to get the rows per block; Name is the label shown in the combo
     * box.
     */
    public enum INTERVALS {
        FIVE_MINUTES("5 minutes", 12 * 24, 5),
        TEN_MINUTES("10 minutes", 12 * 12, 10),
        FIFTEEN_MINUTES("15 minutes", 4 * 24, 15),
        THRITY_MINUTES("30 minutes", 2 * 24, 30),
        ONE_HOUR("1 hour", 24, 60),
        ONE_DAY("1 day", 1, 24 * 60);
        public String Name = "";
        public int IntervalsPerDay = 0;
        public int Minutes = 0;

        /**
         * Returns the label rather than the constant name, so the combo box shows text such as "30
         * minutes". The listener still uses name() to build file names.
         */
        @Override
        public String toString() {
            return Name;
        }

        private INTERVALS(String NewName, int New, int NewMinutes) {
            this.Name = NewName;
            this.IntervalsPerDay = New;
            this.Minutes = NewMinutes;
        }
    }
    /**
     * Format written into the date column of both the regularised rows and the output lines, for
     * example 2020-01-05 13:30.
     */
    private DateTimeFormatter OutputDateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /**
     * Format used only for display, in the results text and the per-row messages.
     */
    private final DateTimeFormatter DateFormatter = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm");

    public enum OPERATION {
        DATE, MIN, MAX, MEAN, SUM
    }
    /**
     * Default paths shown in the setup panel. GetSettingsFromUI replaces them before processing.
     */
    private String InputFilePath =
            "D:\\Watersheds\\Weather\\Laytonville_FW13_Parsed_8-27-2019_8-31-2020_1hour.csv";
    private String OutputFilePath =
  "D:\\Watersheds\\Weather\\Laytonville_FW13_Parsed_8-27-2019_8-31-2020_30min.csv";
    private int LinesProcessed = 0;
    private int LinesOutput = 0;
    /**
     * Step in minutes between consecutive input rows. It sets the spacing of inserted rows and the
     * divisor for the block size.
     */
    private int ExpectedInputMinutesPerLine = 60;
    private INTERVALS OutputIntervals = INTERVALS.THRITY_MINUTES;
    private String Header;
    private String[] Headings;
    /**
     * Number of header columns. Every regularised row is padded to this length.
     */
    private int NumColumns = -1;
    private OPERATION[] Operations;
    /**
     * Column whose heading contains "date" or "time". If several headings match, the last one
     * wins.
     */
    private int DateIndex = -1;
    /**
     * Regularised rows, one String array per step, held in a growable array. Only the first
     * NumInputTokens entries are filled.
     */
    private String[][] FixedInputTokens;
    /**
     * Next free slot while rows are being added. InterpolateMissingValues later reuses it as its
     * scan cursor.
     */
    private int FixedInputTokensIndex;
    /**
     * Count of regularised rows, fixed at the end of FixInputLines and used as the bound for the
     * later passes.
     */
    private int NumInputTokens;
    private LocalDateTime StartDate;
    private LocalDateTime EndDate;
    private String ResultText = "";
    /**
     * Per-column counts for the current row only. The main loop zeroes them and folds them into
     * the totals below.
     */
    private int[] NumInvalidValues;
    private int[] NumValidValues;
    private int NumNullLines = 0;
    /**
     * Per-column totals that ResultsStatsPanel shows.
     */
    private int[] TotalInvalidValues;
    private int[] TotalValidValues;
    private int NumDaysMissingLines = 0;
    private int TotalNumLinesMissing;
    private int TotalExtraLines;
    private int NumLinesWithAllBlanks;

    /**
     * Suggests an output path whenever the input path control fires. Only the input control has
     * this listener attached, so changing the interval alone does not update the path.
     */
    private class STInputChangeListener extends STActionListener {

        STBrowseControl InputFilePathControl;
        STBrowseControl OutputFilePathControl;
        STComboBoxControl OutputIntervalsControl;

        public STInputChangeListener(STBrowseControl NewInputFilePathControl,
                STComboBoxControl NewOutputIntervalsControl,
                STBrowseControl NewOutputFilePathControl) {
            this.InputFilePathControl = NewInputFilePathControl;
            this.OutputFilePathControl = NewOutputFilePathControl;
            this.OutputIntervalsControl = NewOutputIntervalsControl;
        }

        @Override
        public void ActionPerformed(ActionEvent evt) throws Exception {
            // The text is split at its last dot, so "data.csv" with THRITY_MINUTES selected
            // becomes "data_THRITY_MINUTES.csv". The suffix comes from the enum constant name, not
            // its label.
            String TheText = InputFilePathControl.GetText();
            int Index = TheText.lastIndexOf(".");
            String FilePath = TheText.substring(0, Index);
            String TheExtention = TheText.substring(Index);
            Old_STCompressTimeInTabularData.INTERVALS Temp;
            Temp = (Old_STCompressTimeInTabularData.INTERVALS) OutputIntervalsControl.GetSelectedItem();
            int OutputInterval = Temp.IntervalsPerDay;
            String OutputFilePath = FilePath + "_" + Temp.name() + TheExtention;
            OutputFilePathControl.SetText(OutputFilePath);
        }
    }

    /**
     * Setup tab. It builds the controls from the current field values and writes the edited values
     * back before Process runs.
     */
    private class SetupPanel extends STProcessPanel {

        private STBrowseControl InputFilePathControl = null;
        private STBrowseControl OutputFilePathControl = null;
        private STComboBoxControl OutputIntervalsControl = null;
        private STTextFieldControl ExpectedInputMinutesPerLineControl = null;

        /**
         * Controls are added in display order: input path, input minutes, output interval, output
         * path. The listener is wired to the browse controls it needs.
         */
        @Override
        public void SetSettingsToUI() throws Exception {
            InputFilePathControl = AddBrowseControl("Input Path:",
                    InputFilePath, STIO.MODE.LOAD);
            ExpectedInputMinutesPerLineControl = AddTextFieldControl("Number of Minutes Per Line In Input File:",
                    ExpectedInputMinutesPerLine);
            OutputIntervalsControl = AddComboBoxControl("Output Intervals:", Old_STCompressTimeInTabularData.INTERVALS.values(),
                    OutputIntervals);

            OutputFilePathControl = AddBrowseControl("Output Path:",
                    OutputFilePath, STIO.MODE.SAVE);
            STInputChangeListener TheListener = new STInputChangeListener(InputFilePathControl,
                    OutputIntervalsControl, OutputFilePathControl);
            InputFilePathControl.AddActionListener(TheListener);
            UpdateBounds();
        }

        /**
         * Copies every control back into its field. The minutes value is read as an int.
         */
        @Override
        public void GetSettingsFromUI() throws Exception {
            InputFilePath = InputFilePathControl.GetText();
            ExpectedInputMinutesPerLine = ExpectedInputMinutesPerLineControl.GetInt();
            OutputIntervals = (Old_STCompressTimeInTabularData.INTERVALS) OutputIntervalsControl.GetSelectedItem();
            OutputFilePath = OutputFilePathControl.GetText();
        }

        /**
         * Opens a separate results dialog only when the run finished without error, so the
         * counters it shows come from a completed run.
         */
        @Override
        public void ProcessCompleted(boolean ErrorOccurred) throws Exception {
            if (!ErrorOccurred) {
                STSettingsDialog TheDialog = new STSettingsDialog(null, false, Old_STCompressTimeInTabularData.this,
                        null, false);
                TheDialog.setTitle("  In Tabular Data");
                TheDialog.AddTabPanel("Results", new ResultsStatsPanel(), false);
                TheDialog.UpdateBounds();
                TheDialog.setVisible(true);
            }
        }
    }

    /**
     * Builds one read-only report from the counters and ResultText left by the last run. The date
     * shown is the time the report is built.
     */
    public class ResultsStatsPanel extends STControlPanel {
        @Override
        public void SetSettingsToUI() throws Exception {
            //Results:
            LocalDateTime Date = LocalDateTime.now();
            String TheText = "";
            TheText += "Processed on: " + DateFormatter.format(Date) + "\n";
            TheText += "Start date: " + StartDate + "\n";
            TheText += "End date: " + EndDate + "\n";
            TheText += "Lines processed: " + LinesProcessed + "\n";
            TheText += "End date: " + EndDate + "\n";
            TheText += "Lines processed: " + LinesProcessed + "\n";
            TheText += "Lines output: " + LinesOutput + "\n";
            TheText += "Number blank Lines: " + NumNullLines + "\n";
            TheText += "Number lines with all blank values: " + NumLinesWithAllBlanks + "\n";
            TheText += "Days with incorrect number of lines: " + NumDaysMissingLines + "\n";
            TheText += "Total number of lines missing: " + TotalNumLinesMissing + "\n";
            TheText += "Total number of extra lines: " + TotalExtraLines + "\n";
            TheText += "\n";
            TheText += "***************** Results by Value *******************\n";
            // Lists one valid and one invalid count per heading. Headings and the totals arrays
            // both have NumColumns entries.
            for (int i = 0; i < TotalInvalidValues.length; i++) {
                TheText += "Number of Valid " + Headings[i] + " values: "
                        + TotalValidValues[i] + "\n";
                TheText += "Number of invalid " + Headings[i] + " values: "
                        + TotalInvalidValues[i] + "\n";
            }
            TheText += "\n";
            TheText += "***************** Results by Row *******************\n";
            TheText += ResultText;
            AddTextAreaControl(STTextAreaControl.STYLE.EDIT, "Results:", TheText, 300);

            UpdateBounds();

        }
    }

    /**
     * Returns a new array of NewLength that shares the row arrays of the input. When growing, the
     * extra slots are null; when shrinking, trailing rows are dropped.
     */
    public static String[][] ResizeArray(String[][] TheInput,
            int NewLength) {
        String[][] TheOutput = new String[NewLength][];
        int Length = TheInput.length;
        if (NewLength < Length) {
            Length = NewLength;
        }
        for (int i = 0; i < Length; i++) {
            TheOutput[i] = TheInput[i];
        }
        return TheOutput;
    }

    /**
     * Parses the cell in the date column, so DateIndex must be set first by
     * ProcessHeaderAndSetupOperations.
     */
    private LocalDateTime GetDateTimeFromLineTokens(String[] Line) throws Exception {
        String DateTime = Line[DateIndex];
        return STDateTimeUtil.GetDateTime(DateTime);
    }

    /**
     * True only at 00:00. Seconds are ignored, so 00:00:30 also counts as the start of a day.
     */
    private boolean StartOfDay(LocalDateTime TheDate) {
        boolean Result = false;
        if (TheDate.getMinute() == 0) {
            if (TheDate.getHour() == 0) {
                Result = true;
            }
        }
        return Result;
    }

    /**
     * Maps each heading to an aggregation by a case-insensitive substring test. Matches are tried
     * in order, so a heading such as "precipdate" becomes SUM, not DATE.
     */
    private void ProcessHeaderAndSetupOperations() throws Exception {
        NumColumns = Headings.length;
        Operations = new OPERATION[NumColumns];
        // Every heading must match one rule. A single unknown column stops the whole run with an
        // exception.
        for (int i = 0; i < NumColumns; i++) {
            String Heading = Headings[i].trim();
            Heading = Heading.toLowerCase();
            if (Heading.contains("tempmin")) {
                Operations[i] = OPERATION.MIN;
            } else if (Heading.contains("tempmax")) {
                Operations[i] = OPERATION.MAX;
            } else if (Heading.contains("tempmean")) {
                Operations[i] = OPERATION.MEAN;
            } else if (Heading.contains("precip") || Heading.contains("prep")) {
                Operations[i] = OPERATION.SUM;
            } else if (Heading.contains("humiditymean")) {
                Operations[i] = OPERATION.MEAN;
            } else if (Heading.contains("windspeed")) {
                Operations[i] = OPERATION.MEAN;
            } else if (Heading.contains("solarradiation")) {
                Operations[i] = OPERATION.SUM;
            } else if (Heading.contains("barometricpressure")) {
                Operations[i] = OPERATION.MEAN;
            } else if (Heading.contains("discharge")) {
                Operations[i] = OPERATION.MEAN;
            } else if (Heading.contains("date") || Heading.contains("time")) {
                Operations[i] = OPERATION.DATE;
                DateIndex = i;
            } else {
                throw new Exception("Sorry, could not find an operation for: " + Heading);
            }
        }
        // A date column is required because every later step reads dates through DateIndex.
        if (DateIndex == -1) {
            throw new Exception("Sorry, we could not find a column with a 'date' header");
        }
    }

    /**
     * A missing token (index past the end of the split line) and an unparsable one are both
     * reported as NaN, so callers treat them as invalid.
     */
    private double GetValueFromLineToken(String[] LineTokens, int Token) throws Exception {
        // Returns NaN when the token is missing or not a number
        double Value = Double.NaN;
        try {
            if (Token < LineTokens.length) {
                String ValueString = LineTokens[Token];
                Value = Double.parseDouble(ValueString);
            }
        } catch (Exception e) {
        }

        return Value;
    }

    /**
     * Writes the value as text, or an empty cell when it is NaN. Index -1 is ignored so an unset
     * column index writes nothing.
     */
    private void AddToOutputTokens(String[] OutputTokens, int Index, Double Value) {
        if (Index == -1) {
            return;
        }
        OutputTokens[Index] = "";
        if (!Double.isNaN(Value)) {
            OutputTokens[Index] = Double.toString(Value);
        }
    }

    /**
     * Folds one cell into the running accumulator for its column. NaN in ValueSums means no valid
     * value yet, so the first valid value seeds it regardless of the operation. Later values take
     * the minimum, the maximum, or the running total for both MEAN and SUM.
     */
    private void AddValueToSums(String[] Tokens, double[] ValueSums, int Index,
            OPERATION Operation) throws Exception {
        if (Index == -1) {
            return;
        }
        double Value = GetValueFromLineToken(Tokens, Index);
        if (!Double.isNaN(Value)) {
            // Seeding avoids comparing against NaN. Any comparison with NaN is false, so MIN and
            // MAX would otherwise never update.
            if (Double.isNaN(ValueSums[Index])) {
                ValueSums[Index] = Value;
            } else {
                try {
                    switch (Operation) {
                        case MIN:
                            if (Value < ValueSums[Index]) {
                                ValueSums[Index] = Value;
                            }
                            break;
                        case MAX:
                            if (Value > ValueSums[Index]) {
                                ValueSums[Index] = Value;
                            }
                            break;
                        // MEAN keeps only the total here; FindOutputLines divides it by the block
                        // size afterwards.
                        case MEAN:
                        case SUM:
                            ValueSums[Index] += Value;
                            break;
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
            NumValidValues[Index] = NumValidValues[Index] + 1;
        } else {
            NumInvalidValues[Index] = NumInvalidValues[Index] + 1;
        }
    }

    /**
     * Appends one regularised row: a copy of the values padded with empty cells to NumColumns,
     * with the date cell replaced by the formatted TheDateTime. The padding matters because
     * String.split drops trailing empty fields, so "d,1,," yields only two tokens.
     */
    private void AddValuesToFixedInputTokens(LocalDateTime TheDateTime, String[] Values) {
        // Capacity is doubled once the array is full, so appends stay cheap over long files.
        if (FixedInputTokensIndex == FixedInputTokens.length) {
            FixedInputTokens = ResizeArray(FixedInputTokens, FixedInputTokens.length * 2);
        }
        String[] Tokens = new String[NumColumns];
        for (int i = 0; i < Values.length; i++) {
            Tokens[i] = Values[i];
        }
        for (int i = Values.length; i < NumColumns; i++) {
            Tokens[i] = "";
        }
        // The date column, found from the headings, is overwritten with the formatted date.
        Tokens[DateIndex] = OutputDateFormatter.format(TheDateTime);
        FixedInputTokens[FixedInputTokensIndex] = Tokens;
        FixedInputTokensIndex++;
    }

    /**
     * Joins each regularised row with commas and writes the rows as a file, without a header line.
     */
    private void SaveFixedInputTokens(String FilePath) throws Exception {
        String[] FixedInputLines = new String[NumInputTokens];
        for (int i = 0; i < NumInputTokens; i++) {
            String Line = "";
            String[] InputTokens = FixedInputTokens[i];
            for (int j = 0; j < InputTokens.length; j++) {
                if (j != 0) {
                    Line += ",";
                }
                Line += InputTokens[j];
            }
            FixedInputLines[i] = Line;
        }
        STFileText.SaveLines(FilePath, FixedInputLines);
    }

    /**
     * Loads the input and builds FixedInputTokens with exactly one row per
     * ExpectedInputMinutesPerLine step, starting at the first midnight row. Null lines, all-blank
     * lines, unparsable dates and repeated timestamps are skipped and counted. Gaps are filled
     * with empty rows for the interpolation pass, and StartDate, NumInputTokens and LinesProcessed
     * are set.
     */
    private void FixInputLines() throws Exception {
        // Writing over the input while it is being read would lose data, so identical paths are
        // refused.
        if (InputFilePath.equals(OutputFilePath)) {
            throw new Exception("Sorry, the input and output file names cannot be the same.");
        }

        TotalNumLinesMissing = 0;
        NumLinesWithAllBlanks = 0;
        TotalExtraLines = 0;
        NumNullLines = 0;
        ResultText = "";
        // The first line is taken as the header, and the rest of the method assumes the file has
        // at least one line.
        String[] InputLines = STFileText.LoadLines(InputFilePath, -1, STFileText.CHARSET.ASCII);
        int InputLineIndex = 0;
        Header = InputLines[InputLineIndex];
        Headings = Header.split(",");
        InputLineIndex++;
        ProcessHeaderAndSetupOperations();
        NumValidValues = new int[NumColumns];
        NumInvalidValues = new int[NumColumns];
        TotalValidValues = new int[NumColumns];
        TotalInvalidValues = new int[NumColumns];
        LocalDateTime CurrentDate = null;
        // The first loop below does not advance past the line it accepts, so InputLineIndex stays
        // on the midnight row and Tokens keeps its cells for the first regularised row.
        String[] Tokens = null;
        //
        // Find the first non-blank line that starts a day
        //

        while ((CurrentDate == null) && (InputLineIndex < InputLines.length)) {
            String TheLine = InputLines[InputLineIndex];
            if (TheLine != null) {
                Tokens = TheLine.split(",");

                //
                // Check if all blank
                //
                boolean LineAllBlanks = true;
                // A line of only commas splits to an empty array, because trailing empty strings
                // are removed, so it stays marked as all blank.
                for (int TokenIndex = 0; TokenIndex < Tokens.length; TokenIndex++) {
                    if (!Tokens[TokenIndex].equals("")) {
                        LineAllBlanks = false;
                    }
                }

                if (!LineAllBlanks) {
                    CurrentDate = GetDateTimeFromLineTokens(Tokens);
                    // Rows before the first midnight are discarded, so the regularised series
                    // always starts at 00:00 and output blocks line up with day boundaries.
                    if (StartOfDay(CurrentDate)) {
                        NumValidValues[DateIndex] = NumValidValues[DateIndex] + 1;
                    } else {
                        CurrentDate = null;
                        NumInvalidValues[DateIndex] = NumInvalidValues[DateIndex] + 1;
                        InputLineIndex++;
                    }
                } else {
                    NumLinesWithAllBlanks++;
                    InputLineIndex++;
                }
            } else {
                NumNullLines++;
                InputLineIndex++;
            }
        }

        if (CurrentDate == null) {
            throw new Exception("Sorry, could not find a valid date in the file");
        }
        //
        // Now loop through the interval, estimate new lines.
        //
        StartDate = CurrentDate;
        // Initial capacity. AddValuesToFixedInputTokens doubles it as needed.
        FixedInputTokens = new String[100000][];
        FixedInputTokensIndex = 0;
        String[] Values = new String[NumColumns];
        // The starting row is stored with its own values; later rows are added as each next valid
        // line is found.
        AddValuesToFixedInputTokens(StartDate, Tokens);

        while (InputLineIndex < InputLines.length) {
            // Progress is reported every 100 lines to limit UI updates.
            if (InputLineIndex % 100 == 0) {
                UpdateProgress("Converting Lines", 0, InputLines.length, InputLineIndex);
            }

            // Per-row counts start at zero for each accepted line and are added to the totals at
            // the end of the iteration.
            for (int i = 0; i < NumColumns; i++) {
                NumValidValues[i] = 0;
                NumInvalidValues[i] = 0;
            }
            //
            // Skip as many data rows as needed to get the next valid row
            //
            InputLineIndex++;
            // The inner loop stops on the first line that is non-blank and has a date different
            // from CurrentDate. It leaves InputLineIndex on that line, and the next outer pass
            // steps past it.
            Tokens = null;
            LocalDateTime NextDate = null;
            String TheLine = null;
            while ((InputLineIndex < InputLines.length) && ((TheLine == null) || (NextDate == null))) {
                TheLine = InputLines[InputLineIndex];
                if (TheLine != null) {
                    Tokens = TheLine.split(",");
                    //
                    // Check if all blank
                    //
                    boolean LineAllBlanks = true;
                    for (int TokenIndex = 0; TokenIndex < Tokens.length; TokenIndex++) {
                        if (!Tokens[TokenIndex].equals("")) {
                            LineAllBlanks = false;
                        }
                    }
                    if (!LineAllBlanks) {
                        NextDate = GetDateTimeFromLineTokens(Tokens);
                        if (NextDate != null) {
                            //
                            // Skip any duplicate rows
                            //
                            if (NextDate.equals(CurrentDate)) {
                                // A repeated timestamp keeps the first occurrence; each later copy
                                // is skipped and reported as one extra row.
                                NextDate = null;
                                InputLineIndex++;
                                TotalExtraLines += 1;
                                ResultText += InputLineIndex + ": " + DateFormatter.format(CurrentDate)
                                        + " has " + 1 + " extra rows.\n";
                            } else {
                                NumValidValues[DateIndex] = NumValidValues[DateIndex] + 1;
                            }

                        } else {
                            NumInvalidValues[DateIndex] = NumInvalidValues[DateIndex] + 1;
                            NextDate = null;
                            InputLineIndex++;
                        }
                    } else {
                        NumLinesWithAllBlanks += 1;
                        InputLineIndex++;
                    }
                } else {
                    NumNullLines++;
                    InputLineIndex++;
                }
            }
            //
            // Create as many intermediate rows as needed
            //
            if (InputLineIndex < InputLines.length) {
                LocalDateTime TargetDate = CurrentDate.plusMinutes(ExpectedInputMinutesPerLine);
                // An on-step line needs no filler. Otherwise NextDate must be at least one full
                // step past TargetDate, or the run stops.
                if (!NextDate.equals(TargetDate)) {
                    Duration duration = Duration.between(TargetDate, NextDate);
                    long MissingSeconds = duration.getSeconds();
                    double MissingMinutes = MissingSeconds / 60.0;
                    // The gap is measured from TargetDate, one step after CurrentDate, so it
                    // counts the missing rows. For example, 60-minute lines from 01:00 to 04:00
                    // give TargetDate 02:00, 120 minutes, and 2 rows (02:00 and 03:00). Adding to
                    // the int total truncates any fraction.
                    double NumMissing = (MissingMinutes / ExpectedInputMinutesPerLine);
                    // For an off-step gap, for example 60-minute steps from 01:00 to 03:30,
                    // NumMissing is 1.5. The total grows by 1, while the loop inserts 02:00 and
                    // 03:00 before the 03:30 row is added.
                    if (NumMissing >= 1) {
                        TotalNumLinesMissing += NumMissing;
                        ResultText += InputLineIndex + ": " + DateFormatter.format(NextDate)
                                + " has " + NumMissing + " missing rows.\n";
                        //
                        // Insert new rows
                        //

                        while (TargetDate.isBefore(NextDate)) {
                            // Inserted rows are all blank except the date, which
                            // AddValuesToFixedInputTokens fills in, so interpolation supplies
                            // their values later.
                            for (int j = 0; j < NumColumns; j++) {
                                Values[j] = "";
                            }
                            AddValuesToFixedInputTokens(TargetDate, Values);
                            TargetDate = TargetDate.plusMinutes(ExpectedInputMinutesPerLine);
                        }
                    } else if (NumMissing < 1) {
                        // Reached when NextDate lies after CurrentDate but before TargetDate, or
                        // before CurrentDate, which the fixed-step model cannot place.
                        throw new Exception("should not happen");
                    }
                }
                // The real line follows its filler rows, so the rows stay in time order.
                AddValuesToFixedInputTokens(NextDate, Tokens);
            }

            //
            // Update the stats
            //
            for (int i = 0; i < NumColumns; i++) {
                TotalValidValues[i] += NumValidValues[i];
                TotalInvalidValues[i] += NumInvalidValues[i];
            }
            // When the inner loop runs off the end of the file, NextDate is null here, and the
            // outer loop then ends because InputLineIndex has reached the line count.
            CurrentDate = NextDate;
            EndDate = CurrentDate;
        }
        // FixedInputTokensIndex is now the number of stored rows, which the later passes use as
        // their bound.
        NumInputTokens = FixedInputTokensIndex;
        LinesProcessed = InputLineIndex;
    }

    /**
     * Fills empty cells in each column by linear interpolation between the nearest filled cells
     * above and below. The scan works column by column from row 0. Each run of blanks is filled
     * from the value just before it, so a blank needs a non-empty cell above it, and blanks after
     * the last filled value stay empty.
     */
    private void InterpolateMissingValues() throws Exception {
        for (int ColumnIndex = 0; ColumnIndex < NumColumns; ColumnIndex++) {
            // The shared cursor is reset for each column, because the inner search advances it
            // past the blanks it fills.
            FixedInputTokensIndex = 0;
            while (FixedInputTokensIndex < NumInputTokens) {
                String NextValue = "";
                String[] FixedTokens = FixedInputTokens[FixedInputTokensIndex];
                if (ColumnIndex < FixedTokens.length) {
                    try {
                        NextValue = FixedTokens[ColumnIndex];
                    } catch (Exception e) {
                        throw e;
                    }
                }
                if (NextValue.equals("")) {
                    //
                    // Linear Interpolation
                    //
                    String PreviousValidValue = FixedInputTokens[FixedInputTokensIndex - 1][ColumnIndex];
                    // Because earlier gaps in the column are already filled as the scan moves
                    // down, the row above a blank is normally filled. An empty one means the
                    // column has no earlier value.
                    if (!PreviousValidValue.equals("")) {
                        //
                        // Find next valid value
                        //
                        int PreviousValidValueIndex = FixedInputTokensIndex - 1;
                        // On exit the cursor points at the next filled row, or at NumInputTokens
                        // when none remains.
                        boolean HaveSecondValidValue = false;
                        while ((FixedInputTokensIndex < NumInputTokens) && !HaveSecondValidValue) {
                            FixedTokens = FixedInputTokens[FixedInputTokensIndex];
                            NextValue = "";
                            if (ColumnIndex < FixedTokens.length) {
                                NextValue = FixedTokens[ColumnIndex];
                            }
                            if (!NextValue.equals("")) {
                                HaveSecondValidValue = true;
                            } else {
                                FixedInputTokensIndex++;
                            }
                        }
                        // Without a later valid value the trailing blanks are left as they are
                        if (HaveSecondValidValue) {
                            //
                            // Interpolate values between these
                            //
                            int NumberOfGaps = FixedInputTokensIndex - PreviousValidValueIndex;
                            // Both ends must parse as numbers, or parseDouble throws and the run
                            // stops. For example, 10 at row 3 and 16 at row 6 give NumberOfGaps 3
                            // and Gap 2, so rows 4 and 5 become 12 and 14.
                            double DoubleNextValue = Double.parseDouble(NextValue);
                            double DoublePreviousValue = Double.parseDouble(PreviousValidValue);
                            double Range = DoubleNextValue - DoublePreviousValue;
                            double Gap = Range / ((double) NumberOfGaps);
                            for (int k = 0; k < (NumberOfGaps - 1); k++) {
                                int InterpolationValueIndex = PreviousValidValueIndex + k + 1;
                                double InterpolatedValue = DoublePreviousValue + (Gap) * (k + 1);
                                FixedInputTokens[InterpolationValueIndex][ColumnIndex] = Double.toString(InterpolatedValue);
                            }
                        }
                    } else {
                        // Raised for a blank with an empty cell above it, for example a value
                        // missing from the very first regularised row.
                        throw new Exception("Sorry, there is no previous value to interpolate from");
                    }
                }
                // Moves past the filled row the search stopped on, so it is not checked again.
                FixedInputTokensIndex++;
            }
        }
    }

    /**
     * Reads the regularised rows in consecutive blocks of a fixed size and writes one aggregated
     * line per block, under the original header, to OutputFilePath. It also sets EndDate and
     * LinesOutput.
     */
    private void FindOutputLines() throws Exception {
        // Integer division gives the rows per block, for example 1440 / 60 = 24 hourly rows per
        // day. An output interval shorter than the input step gives 0.
        int ExpectedInputLinesPerInterval = OutputIntervals.Minutes / ExpectedInputMinutesPerLine;
        if (ExpectedInputLinesPerInterval < 1) {
            throw new Exception("Sorry, the output interval must be at least as long as the input interval.");
        }
        // Growable buffer, doubled below when full. It is trimmed to the used length before
        // saving.
        String[] OutputLines = new String[100000];
        int OutputLineIndex = 0;
        // The input header is written unchanged because the column order does not change.
        OutputLines[OutputLineIndex] = Header;
        OutputLineIndex++;
        // Output dates are computed from StartDate in output-interval steps rather than read from
        // the rows. This holds because the rows are exactly one input step apart.
        LocalDateTime CurrentDate = StartDate;
        int InputLineIndex = 0;
        // Only complete blocks are written; leftover rows at the end are dropped. For example, 50
        // rows in blocks of 24 give 2 output lines.
        while ((InputLineIndex + ExpectedInputLinesPerInterval) <= (NumInputTokens)) {
            //
            // Compute new sums.
            //
            double[] ValueSums = new double[NumColumns];
            // NaN marks each column as having no value yet, which AddValueToSums relies on to seed
            // its accumulator.
            for (int i = 0; i < NumColumns; i++) {
                ValueSums[i] = Double.NaN;
            }
            for (int i = 0; i < ExpectedInputLinesPerInterval; i++) {
                String[] Tokens = FixedInputTokens[InputLineIndex];
                InputLineIndex++;
                if (Tokens != null) {
                    for (int TokenIndex = 0; TokenIndex < Tokens.length; TokenIndex++) {
                        //
                        // Get the value.
                        //
                        if (Operations[TokenIndex] != OPERATION.DATE) {
                            // The date column is skipped here and written from CurrentDate below.
                            AddValueToSums(Tokens, ValueSums, TokenIndex, Operations[TokenIndex]);
                        }
                    }
                }
            }
            //
            // Generate the output line
            //
            String[] OutputTokens = new String[NumColumns];
            for (int i = 0; i < OutputTokens.length; i++) {
                switch (Operations[i]) {
                    case DATE:
                        // Written at DateIndex, which is the same column i whenever Operations[i]
                        // is DATE.
                        OutputTokens[DateIndex] = OutputDateFormatter.format(CurrentDate);
                        break;
                    case MAX:
                    case MIN:
                    case SUM:
                        AddToOutputTokens(OutputTokens, i, ValueSums[i]);
                        break;
                    case MEAN:
                        if (!Double.isNaN(ValueSums[i])) {
                            // The total is divided by the full block size, not by the number of
                            // valid cells, so it is a true mean only when interpolation filled
                            // every cell in the block.
                            double Value = ValueSums[i] / ExpectedInputLinesPerInterval;
                            AddToOutputTokens(OutputTokens, i, Value);
                        } else {
                            OutputTokens[i] = "";
                        }
                        break;
                    default:
                        OutputTokens[i] = "";
                }
            }
            String OutputLine = "";
            for (int i = 0; i < OutputTokens.length; i++) {
                if (i != 0) {
                    OutputLine += ",";
                }
                OutputLine += OutputTokens[i];
            }
            // When the buffer is full it is doubled before the new line is stored.
            if (OutputLines.length == OutputLineIndex) {
                String[] Temp = new String[OutputLines.length * 2];
                for (int i = 0; i < OutputLines.length; i++) {
                    Temp[i] = OutputLines[i];
                }
                OutputLines = Temp;
            }

            OutputLines[OutputLineIndex] = OutputLine;
            OutputLineIndex++;

            //
            // Update the current date.
            //
            EndDate = CurrentDate;
            // EndDate keeps the date of the last written block, and CurrentDate moves on to the
            // start of the next one.
            CurrentDate = CurrentDate.plusMinutes(OutputIntervals.Minutes);
        }
        // Save the output to the output file
        String[] OutputLines2 = new String[OutputLineIndex];
        // Copies only the used entries so the saved file has no trailing null lines.
        for (int i = 0; i < OutputLineIndex; i++) {
            OutputLines2[i] = OutputLines[i];
        }
        STFileText.SaveLines(OutputFilePath, OutputLines2);
        // The count includes the header line.
        LinesOutput = OutputLineIndex;
    }

    /**
     * Runs the three passes in their required order. Each one reads fields that the previous pass
     * sets.
     */
    private void Process_ConvertFiles() throws Exception {
        FixInputLines();
        //
        // Handle missing interior values
        //
        InterpolateMissingValues();
        //
        // Find the output lines and save the file
        //
        FindOutputLines();

    }

    /**
     * Reports this transform as a beta feature.
     */
    @Override
    public STBase.PHASE GetPhase() {
        return STBase.PHASE.BETA;
    }

    /**
     * Adds the Setup tab after the panels added by the base class.
     */
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Setup", new SetupPanel(), true);
    }

    @Override
    public String GetMenuItemText() {
        return "Compress Time In Tabular Data...";
    }

    /**
     * The transform works on files named in its settings, so it declares no data inputs or
     * outputs.
     */
    @Override
    public int GetNumInputs() {
        return 0;
    }

    @Override
    public int GetNumOutputs() {
        return 0;
    }

    /**
     * Runs the conversion inside a progress session. The finally block ends the progress display
     * even when a step throws, and the exception still reaches the caller.
     */
    @Override
    public void Process() throws Exception {
        this.StartProgress("Running", "");
        try {
            //
            // Convert the files
            //
            Process_ConvertFiles();
        } catch (Exception e) {
            throw e;
        } finally {
            EndProgress();
        }
    }

    /**
     * Sets the display name that identifies this transform.
     */
    public Old_STCompressTimeInTabularData() throws Exception {
        super();
        SetName("Compress Time In Tabular Data");
    }
}
