/*
 * Resamples a comma-separated time series file with a heading row from a fixed input interval to
 * one of the INTERVALS, writing a second file. The setup panel stores the paths, the input
 * interval and the start and end date-times in fields, which Process_ConvertFiles reads when
 * Process runs. That method picks an operation per column from its heading and floors the start
 * and end to output boundaries. For each output interval it then moves a start-line cursor and an
 * end-line cursor forward through the input. Each output row is left blank, copied, or combined
 * from overlapping rows by sum, min, max or overlap-weighted mean, and per-column counts feed the
 * results dialog.
 */
package com.ZalviVik.Modeling;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STButtonControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STDateControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextAreaControl;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STDateTimeUtil;

import java.awt.event.ActionEvent;
import java.io.File;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Settings and run results live in these instance fields, shared by the setup panel, the
 * conversion and the results panel; Process_ConvertFiles reads the values GetSettingsFromUI last
 * stored, so those fields must be set before a run.
 */
public class STInterpolateTimeSeries extends STTransformPoint
{              
    /**
     * Output interval choices. For each constant, Minutes times IntervalsPerDay is 1440 (e.g. 288
     * x 5), so every interval divides a day evenly; this lets Process_ConvertFiles floor epoch
     * seconds with a modulus and land on the same clock times every day.
     */
    public enum INTERVALS
    {
        FIVE_MINUTES("5 minutes", 288, 5),
        TEN_MINUTES("10 minutes", 144, 10),
        FIFTEEN_MINUTES("15 minutes", 96, 15),
        THRITY_MINUTES("30 minutes", 48, 30),
        ONE_HOUR("1 hour", 24, 60),
        ONE_DAY("1 day", 1, 24 * 60);

        /**
         * Label shown in the output-interval combo box and returned by toString.
         */
        public String Name;
        public int IntervalsPerDay;
        public int Minutes;
        public long Seconds;
        
        @Override
        public String toString()
        {
            return Name;
        }
        
        INTERVALS(String NewName, int New, int NewMinutes)
        {
            Name = NewName;
            IntervalsPerDay = New;
            Minutes = NewMinutes;
            // Length in seconds used for all boundary arithmetic, e.g. FIFTEEN_MINUTES gives 60 x
            // 15 = 900.
            Seconds = 60 * Minutes;
        }        
    }
    
    
    // date time formatting states
    private DateTimeFormatter OutputDateTimeFormatter = null;
    /**
     * Used only for the "Processed on" stamp in the results text.
     */
    private final DateTimeFormatter ProcessedDateTimeFormatter;
    /**
     * The date and time formatters split one LocalDateTime between the separate date and time
     * controls, and also build the display text of a row's date-time.
     */
    private final DateTimeFormatter DateFormatter;
    private final DateTimeFormatter TimeFormatter;
    
    /**
     * How a column is combined across the input rows that overlap an output interval: DATE columns
     * get the interval start, MIN and MAX ignore overlap weights, MEAN weights values by overlap,
     * and SUM adds overlap-scaled values.
     */
    public enum OPERATION
    {
        DATE,
        MIN,
        MAX,
        MEAN,
        SUM
    }
    
    // Controls and stored data from the GUI
    private String InputFilePath = "";
    private String OutputFilePath = "";
    /**
     * Step between consecutive input rows in minutes. It is the unit for every overlap fraction,
     * so all sums and means depend on it matching the file's real spacing. Reading dates from the
     * file replaces it with the gap between the first two data rows.
     */
    private long InputIntervalInMinutes = 30;
    private INTERVALS OutputIntervals = INTERVALS.THRITY_MINUTES;
    /**
     * Start and end of the input, taken from the controls or the file. The run floors both to
     * output boundaries, so these two values, not the first valid row, decide the first and last
     * output rows. Both must be non-null when processing starts.
     */
    private LocalDateTime InputStartDateTime = null;
    private LocalDateTime InputEndDateTime = null;
    /**
     * Fixed UTC offset used for every epoch-second conversion, so all arithmetic runs on plain
     * wall-clock times with no daylight-saving jumps.
     */
    private ZoneOffset UTZZone;
    
    /**
     * Input interval in seconds, set from InputIntervalInMinutes at the start of each run and -1
     * until then.
     */
    private long InputIntervalSeconds = -1;
    /**
     * Read cursor for GetLineWithValidDate. Each run resets it to 0 and then moves it past the
     * header.
     */
    private int InputLineIndex = 0;
    
    // results of the operation
    private int LinesProcessed = 0;
    private int LinesOutput = 0;
    private String Header;
    /**
     * Header split on commas. Its length fixes NumColumns, and every output row gets that many
     * tokens.
     */
    private String[] Headings;
    private int NumColumns = -1;
    /**
     * One operation per column, parallel to Headings.
     */
    private OPERATION[] Operations;
    /**
     * Column parsed for each row's date-time. When several headings mention date or time, the last
     * one wins.
     */
    private int DateIndex = -1;
    
    private SetupPanel TheSetupPanel;
    private String ResultText = "";
    
    /**
     * Per-output-interval counts indexed by column. They are cleared at the top of each loop pass
     * and then added into the Total arrays that the results panel shows.
     */
    private int[] NumInvalidValues;
    private int[] NumValidValues;
    private int NumNullLines = 0;
    private int[] TotalInvalidValues;
    private int[] TotalValidValues;
    /**
     * Rows made only of empty tokens that were skipped while seeking the first dated row; reset at
     * the start of each run.
     */
    private int NumLinesWithAllBlanks;
    
    /**
     * Listener on the update-dates button. A press reloads the start, end and interval from the
     * input file, and a missing file raises an error instead of being ignored.
     */
    private class STInputChangeListener extends STActionListener
    {
        STBrowseControl InputFilePathControl;
        STBrowseControl OutputFilePathControl;
        STComboBoxControl OutputIntervalsControl;
        private STDateControl StartDateControl = null;
        private STDateControl EndDateControl = null;
        
        public STInputChangeListener(STBrowseControl NewInputFilePathControl, STComboBoxControl NewOutputIntervalsControl, STBrowseControl NewOutputFilePathControl, STDateControl NewStartDateControl, STDateControl NewEndDateControl)
        {
            InputFilePathControl = NewInputFilePathControl;
            OutputFilePathControl = NewOutputFilePathControl;
            OutputIntervalsControl = NewOutputIntervalsControl;
            StartDateControl = NewStartDateControl;
            EndDateControl = NewEndDateControl;
        }
        
        @Override
        public void ActionPerformed(ActionEvent evt) throws Exception 
        {
            TheSetupPanel.UpdateDatesFromFile(false);
        }
    }
        
    /**
     * Setup tab: builds the controls, fills them from the fields, copies them back into the
     * fields, and opens the results dialog after a successful run.
     */
    private class SetupPanel extends STProcessPanel
    {
        private STBrowseControl InputFilePathControl = null;
        private STBrowseControl OutputFilePathControl = null;
        private STTextFieldControl InputIntervalControl = null;
        private STButtonControl UpdateDatesFromFileControl = null;
        private STComboBoxControl OutputIntervalsControl = null;
        private STTextFieldControl StartTimeControl = null;
        private STTextFieldControl EndTimeControl = null;
        private STDateControl StartDateControl = null;
        private STDateControl EndDateControl = null;
        
        /**
         * Pushes the stored start and end date-times into the date and time controls, skipping
         * whichever is null so that control keeps its current text, and shows the input interval.
         */
        private void UpdateDateTimesInGUI()
        {
            String Temp = "";
            if(InputStartDateTime != null)
            {

                Temp = DateFormatter.format(InputStartDateTime);
                StartDateControl.SetDateTimeString(Temp);
                StartTimeControl.SetText(TimeFormatter.format(InputStartDateTime));
            }
            if(InputEndDateTime != null)
            {
                Temp = DateFormatter.format(InputEndDateTime);
                EndDateControl.SetDateTimeString(Temp);
                EndTimeControl.SetText(TimeFormatter.format(InputEndDateTime));
            }
            
            InputIntervalControl.SetText(Double.toString(InputIntervalInMinutes));
        }
        
        /**
         * Reads the input file, derives the start, end and input interval from its dates, then
         * refreshes the controls. The header sits at index 0, so indices 1 and 2 are the first two
         * data rows and the file needs at least three lines. When the file is missing the fields
         * stay as they were, and the method throws unless IgnoreErrors is true.
         */
        private void UpdateDatesFromFile(boolean IgnoreErrors) throws Exception
        {
            String TheText = InputFilePathControl.GetText();
            String[] TheLines = null;
            
            File TheFile = new File(TheText);
            
            if(TheFile.exists())
            {
                TheLines = STFileText.LoadLines(TheText, -1, STFileText.CHARSET.ASCII);

                // Column 0 is read here, whereas processing reads the column chosen from its
                // heading.
                InputStartDateTime = GetDateTimeFromLine(TheLines[1], 0);

                LocalDateTime SecondDateTime = GetDateTimeFromLine(TheLines[2], 0);

                Duration TheInputIntervalDuration = Duration.between(InputStartDateTime, SecondDateTime);
                // The interval is the gap between the first two rows, truncated to whole minutes;
                // e.g. 00:00 and 00:30 give 30.
                InputIntervalInMinutes = TheInputIntervalDuration.toMinutes();

                // skip trailing blank lines to find the last date
                int Index = TheLines.length - 1;
                // Walks back from the last line past empty strings, stopping at index 0, so
                // trailing blank lines do not hide the last date.
                while("".equals(TheLines[Index]) && Index > 0)
                {
                    --Index;
                }
                InputEndDateTime = GetDateTimeFromLine(TheLines[Index], 0);
            }
            else
            {
                if(IgnoreErrors == false)
                {
                    throw new Exception("Sorry, we could not find the file at the specified path");
                }
            }
            
            // Runs even when the file is missing, so the controls then show the stored values.
            UpdateDateTimesInGUI();
        }
        
        /**
         * Builds the controls in tab order with their stored values and wires the update button.
         * It then reads dates from the input file with errors ignored. As a result, an existing
         * file overwrites the stored start, end and interval each time the panel is built, while a
         * missing path leaves them as saved.
         */
        @Override
        public void SetSettingsToUI() throws Exception
        {
            
            // File Paths
            InputFilePathControl = AddBrowseControl("Input Path:", InputFilePath, STIO.MODE.LOAD);
            UpdateDatesFromFileControl = AddButtonControl("Update Start and End Dates From File");
            
            // Input Intervals
            InputIntervalControl = AddTextFieldControl("Input Interval:", InputIntervalInMinutes);
            
            // Start Date and Time
            StartDateControl = AddDateControl("Start Date:", "");
            StartTimeControl = AddTextFieldControl("Start Time:", "");
            
            // End Date and Time
            EndDateControl = AddDateControl("End Date:", "");
            EndTimeControl = AddTextFieldControl("End Time:", "");
            
            // Time Interval for the Output
            OutputIntervalsControl = AddComboBoxControl("Output Intervals:", INTERVALS.values(), OutputIntervals);
             
            // OutputFilePathControl
            OutputFilePathControl = AddBrowseControl("Output Path:", OutputFilePath, STIO.MODE.SAVE);
            
            // Listener for the update dates button
            STInputChangeListener TheListener = new STInputChangeListener(   InputFilePathControl,
                                                                             OutputIntervalsControl, 
                                                                             OutputFilePathControl,
                                                                             StartDateControl,
                                                                             EndDateControl);
            UpdateDatesFromFileControl.AddActionListener(TheListener);
            
            UpdateDatesFromFile(true);
            UpdateBounds();
        }

        /**
         * Copies every control back into the fields that Process_ConvertFiles reads.
         */
        @Override
        public void GetSettingsFromUI() throws Exception 
        {
            // get the value from the controls
            InputFilePath = InputFilePathControl.GetText();
            OutputIntervals = (INTERVALS) OutputIntervalsControl.GetSelectedItem();
            OutputFilePath = OutputFilePathControl.GetText();
            InputIntervalInMinutes = InputIntervalControl.GetInt();
            String TempDate = StartDateControl.GetDateTimeString();
            String TempTime = StartTimeControl.GetText();
            // The date and time texts are joined with a space and parsed as one date-time; e.g.
            // 2021-03-04 and 13:30 form 2021-03-04 13:30.
            InputStartDateTime = STDateTimeUtil.GetDateTime(TempDate + " " + TempTime);

            TempDate = EndDateControl.GetDateTimeString();
            TempTime = EndTimeControl.GetText();
            InputEndDateTime = STDateTimeUtil.GetDateTime(TempDate + " " + TempTime);
        }
        
        /**
         * Called after processing. On success it opens a dialog whose single tab shows the
         * statistics gathered during the run; when an error occurred it does nothing here.
         */
        @Override
        public void ProcessCompleted(boolean ErrorOccurred) throws Exception 
        {
            if(ErrorOccurred == false)
            {
                // display the results
                // display stats and errors
                STSettingsDialog TheDialog = new STSettingsDialog(null, false, STInterpolateTimeSeries.this, null, false);
                TheDialog.setTitle("  In Tabular Data");
                TheDialog.AddTabPanel("Results", new ResultsStatsPanel(), false);
                TheDialog.UpdateBounds();

                TheDialog.setVisible(true);
            }
        }
        
    }
    
    /**
     * Report of the last run built from the shared result fields. It can only be built after
     * Process_ConvertFiles has filled Headings and the Total arrays.
     */
    public class ResultsStatsPanel extends STControlPanel
    {

        @Override
        public void SetSettingsToUI() throws Exception 
        {
            SetAllowDifferentWidths(true);
                        
            LocalDateTime Date = LocalDateTime.now();
            String TheText = "";
            TheText += "Processed on: " + ProcessedDateTimeFormatter.format(Date) + "\n";
            TheText += "Start date: " + InputStartDateTime + "\n";
            TheText += "End date: " + InputEndDateTime + "\n";
            TheText += "Lines processed: " + LinesProcessed + "\n";
            TheText += "Lines output: " + LinesOutput + "\n";
            TheText += "Number blank Lines: " + NumNullLines + "\n";
            TheText += "" + "Number lines with all blank values: " + NumLinesWithAllBlanks + "\n";

            TheText += "\n";
            TheText += "***************** Results by Value *******************\n";
            
            
            // One pair of lines per column; the Total arrays have NumColumns entries, matching
            // Headings.
            for(int i = 0; i < TotalInvalidValues.length; ++i)
            {
                TheText += "Number of Valid " + Headings[i] + " values: " + TotalValidValues[i] + "\n";
                TheText += "Number of invalid " + Headings[i] + " values: " + TotalInvalidValues[i] + "\n";
            }

            TheText += "\n";
            TheText += "***************** Results by Row *******************\n";
            TheText += ResultText;
            
            // display the results
            STTextAreaControl TheControl = AddTextAreaControl(STTextAreaControl.STYLE.EDIT, "Results:", TheText, 300);

            MakeSticky(TheControl, STBaseDialog.STICKY.SIZE, STBaseDialog.STICKY.SIZE, 10, 10);

            UpdateBounds();
        }
        
    }
    
    /**
     * Copies the rows into a new array of the given length, truncating if it is shorter.
     */
    public static String[][] ResizeArray(String[][] TheInput, int NewLength)
    {
        // Rows past the input's length stay null.
        String[][] TheOutput = new String[NewLength][];

        int Length = TheInput.length;
        if(NewLength < Length)
        {
            Length = NewLength;
        }
        
        for(int i = 0; i < Length; ++i)
        {
            // Only row references are copied, so the returned array shares its inner arrays with
            // the input.
            TheOutput[i] = TheInput[i];
        }
        
        return TheOutput;
    }
    
    /**
     * Splits one raw line on commas and parses the token at the given column; a line with fewer
     * columns throws an index error.
     */
    private LocalDateTime GetDateTimeFromLine(String TheLine, int Index) throws Exception
    {
        String[] TheTokens = TheLine.split(",");
        String DateTimeString = TheTokens[Index];

        return STDateTimeUtil.GetDateTime(DateTimeString);    
    }
    
    /**
     * Parses the DateIndex token of an already split line, so ProcessHeaderAndSetupOperations must
     * have set DateIndex first.
     */
    private LocalDateTime GetDateTimeFromLineTokens(String[] Line) throws Exception
    {
        String DateTime = Line[DateIndex];
        return STDateTimeUtil.GetDateTime(DateTime);    
    }
    
    /**
     * Chooses an operation per column by matching trimmed, lower-cased headings against fixed
     * substrings, and records the date column. A heading that matches nothing stops the run with
     * an exception, and so does a header with no date or time heading.
     */
    private void ProcessHeaderAndSetupOperations() throws Exception
    {
        
            NumColumns = Headings.length;

            Operations = new OPERATION[NumColumns];

            // Determine the operation for each column
            for(int i = 0; i < NumColumns; ++i)
            {
                String Heading = Headings[i].trim();
                // Lower-casing makes the matches case-insensitive, so TempMin and TEMPMIN both map
                // to MIN. The checks below run in order and the first match wins, so a heading
                // such as "tempmin date" becomes MIN, not DATE.
                Heading = Heading.toLowerCase();

                // determine our heading:
                // precipitation = sum
                // humidty = mean
                // solar radiation = sum
                // windspeed = mean
                // min air temperatuer = min
                if(Heading.contains("tempmin"))
                {
                    Operations[i] = OPERATION.MIN;
                }
                else if(Heading.contains("tempmax"))
                {
                    Operations[i] = OPERATION.MAX;
                }
                else if(Heading.contains("tempmean"))
                {
                    Operations[i] = OPERATION.MEAN;
                }
                else if(Heading.contains("precip") ||
                        Heading.contains("prep"))
                {
                    // Both "precip" and the shorter "prep" select SUM.
                    Operations[i] = OPERATION.SUM;
                }
                else if(Heading.contains("humidity"))
                {
                    Operations[i] = OPERATION.MEAN;
                }
                else if(Heading.contains("windspeed"))
                {
                    Operations[i] = OPERATION.MEAN;
                }
                else if(Heading.contains("solarradiation"))
                {
                    Operations[i] = OPERATION.SUM;
                }
                else if(Heading.contains("barometricpressure"))
                {
                    Operations[i] = OPERATION.MEAN;
                }
                else if(Heading.contains("discharge"))
                {
                    Operations[i] = OPERATION.MEAN;
                }
                else if(Heading.contains("date") ||
                        Heading.contains("time"))
                {
                    // Every DATE column receives the output interval start when rows are combined
                    // or filled, but only the column at DateIndex is parsed for row times.
                    Operations[i] = OPERATION.DATE;
                    DateIndex = i;
                }
                else
                {
                    // The message carries the trimmed, lower-cased heading.
                    throw new Exception("Sorry, could not find an operation for: " + Heading);
                }
            }
            
            // make sure a date column was found
            if(DateIndex == -1)
            {
                throw new Exception("Sorry, we could not find a column with a 'date' header");
            }

    }

    /**
     * Writes a value into the output tokens, turning NaN into an empty token; an Index of -1
     * leaves the tokens unchanged.
     */
    private void AddToOutputTokens(String[] OutputTokens, int Index, Double Value)
    {
        if(Index != -1)
        {
            OutputTokens[Index] = "";
            if(Double.isNaN(Value) == false)
            {
                OutputTokens[Index] = Double.toString(Value);
            }
        }
    }    

    /**
     * Pairs a parsed row date-time with its index in the input lines, so the cursors in
     * Process_ConvertFiles can move by index and compare times in epoch seconds.
     */
    private class InputDateTimeWithLineIndex
    {
        LocalDateTime TheDateTime;
        int TheLineIndex;
        
        @Override
        public String toString()
        {
            String DateString = DateFormatter.format(TheDateTime);
            String TimeString = TimeFormatter.format(TheDateTime);
            
            return DateString + " " + TimeString;
        }
        
        /**
         * Row start in epoch seconds at UTC, or -1 when there is no date.
         */
        public long GetStartSeconds()
        {
            long Result = -1;
            if(TheDateTime != null)
            {
                Result = TheDateTime.toEpochSecond(UTZZone);
            }
            
            return Result;
        }
        
        /**
         * Row end, taken as start plus the input interval. This exclusive end is what the overlap
         * and cursor tests compare against; e.g. a 00:30 row with a 30-minute interval ends at
         * 01:00.
         */
        public long GetNextStartSeconds()
        {
            long Result = -1;
            if(TheDateTime != null)
            {
                Result = TheDateTime.toEpochSecond(UTZZone);
            }
            Result += InputIntervalSeconds;
            
            return Result;
        }
    }

    
    /**
     * This returns null when the date column is empty and throws when it fails to parse. The end
     * line walk takes either as the end of the input.
     */
    private InputDateTimeWithLineIndex GetLineDateTime(String[] InputLines, int LineIndex) throws Exception
    {
        String TheLine = InputLines[LineIndex];
        // The plain split drops trailing empty tokens, so a line whose date column falls among
        // them throws an index error instead of returning null.
        String[] Tokens = TheLine.split(",");

        LocalDateTime CurrentInputDate = GetDateTimeFromLineTokens(Tokens);                
        
        InputDateTimeWithLineIndex Result = null;
        if(CurrentInputDate != null)
        {
            Result = new InputDateTimeWithLineIndex();
            Result.TheDateTime = CurrentInputDate;
            Result.TheLineIndex = LineIndex;            
        }
        
        return Result;
    }
    
    /**
     * Advances the shared InputLineIndex to the first row with a non-null parsed date, counting
     * blank, null and undated rows along the way. The cursor is left on the found row, not past
     * it. The returned object is never null: its date is null when the lines run out first, and a
     * parse exception passes to the caller.
     */
    private InputDateTimeWithLineIndex GetLineWithValidDate(String[] InputLines) throws Exception
    {
        LocalDateTime CurrentInputDate = null;
        int CurrentInputLineIndex = 0;
        String TheLine = null;
        // Loops until a non-null line with a date is found or the lines run out.
        while(InputLineIndex < InputLines.length && (TheLine == null || CurrentInputDate == null))
        {
            TheLine = InputLines[InputLineIndex];
            
            if(TheLine != null)
            {
                String[] Tokens = TheLine.split(",");
                
                // split drops trailing empties, so ",,," yields no tokens and an empty line yields
                // one empty token; both count as all blank.
                boolean LineAllBlanks = true;
                for(int TokenIndex = 0; TokenIndex < Tokens.length; ++TokenIndex)
                {
                    if(Tokens[TokenIndex].equals("") == false)
                    {
                        LineAllBlanks = false;
                    }
                }
                
                if(LineAllBlanks)
                {
                    ++NumLinesWithAllBlanks;
                    ++InputLineIndex;
                    continue;
                }
                
                // A null date counts as invalid for the date column, and the loop moves past that
                // row; a found date leaves InputLineIndex on the row and ends the loop.
                CurrentInputDate = GetDateTimeFromLineTokens(Tokens);
                CurrentInputLineIndex = InputLineIndex;
                
                if(CurrentInputDate != null)
                {
                    ++NumValidValues[DateIndex];
                }
                else
                {
                    CurrentInputDate = null;
                    ++NumInvalidValues[DateIndex];
                    
                    ++InputLineIndex;
                }
            }
            else
            {
                ++NumNullLines;
                ++InputLineIndex;
            }
        }
        
        InputDateTimeWithLineIndex Result = new InputDateTimeWithLineIndex();
        Result.TheDateTime = CurrentInputDate;
        Result.TheLineIndex = CurrentInputLineIndex;
        
        return Result;
    }
    
    /**
     * Returns, for each input line of the interval, the proportion of that line's
     * input interval that falls within the output interval. Lines with a blank
     * value in the column get 0.
     */
    private double[] GetOverlapProportions(String[] InputLines, int ValueColumnIndex, InputDateTimeWithLineIndex InputIntervalStartLine, long OutputIntervalStartSeconds, long OutputIntervalEndSeconds, int NumInputIntervalLines) throws Exception
    {
        // Entries stay 0 for rows whose value in this column is blank, so those rows drop out of
        // the sums and weights.
        double[] OverlapProportions = new double[NumInputIntervalLines];
        
        // Determine the overlap proportion for each line in the input data
        for(int IntervalLineIndex = 0; IntervalLineIndex < NumInputIntervalLines; ++IntervalLineIndex)
        {
            // get the line - make sure it is not blank
            int CurrentLineIndex = InputIntervalStartLine.TheLineIndex + IntervalLineIndex;
            String TheLine = InputLines[CurrentLineIndex];
            // A limit of -1 keeps trailing empty tokens, so a blank last column still has a token
            // to test.
            String[] TheLinTokens = TheLine.split(",", -1);
            String Value = TheLinTokens[ValueColumnIndex];
                    
            // trim and make sure not blank
            Value = Value.trim();
            if(Value.equals("") == false)
            {
                // determine the end and start date time
                InputDateTimeWithLineIndex Temp = GetLineDateTime(InputLines, CurrentLineIndex);

                // always start the overlap equal to 1, then reduce based on any difference of start or end
                double Overlap = 1;
                // Process line tokens
                // check for overlap.
                if(Temp.GetStartSeconds() < OutputIntervalStartSeconds)
                {                        
                    // remove the gap
                    double StartGap = OutputIntervalStartSeconds - Temp.GetStartSeconds();
                    // Fraction of the row's span that lies before the output start. For example, a
                    // 60-minute row from 00:00 against an output interval starting at 00:30 loses
                    // 1800/3600 = 0.5.
                    double StartGapReduction = StartGap / InputIntervalSeconds;
                    Overlap-= StartGapReduction;
                    
                    if(Overlap < 0)
                    {
                        throw new Exception("Sorry, negative overlap");
                    }
                }
                if(Temp.GetNextStartSeconds() > OutputIntervalEndSeconds)
                {
                    // remove the gap
                    double EndGap = Temp.GetNextStartSeconds() - OutputIntervalEndSeconds;
                    // Fraction of the row's span that lies after the output end. A 60-minute row
                    // from 00:00 against output 00:00 to 00:30 loses 0.5 here, and a row that
                    // straddles both edges loses both fractions.
                    double EndGapReduction = EndGap / InputIntervalSeconds;
                    Overlap -= EndGapReduction;
                    
                    if(Overlap < 0 )
                    {
                        throw new Exception("Sorry, negative overlap");
                    }
                }
                
                if(Overlap<0)
                {
                    throw new Exception("Sorry, negative overlap");
                }
                
                // A row wholly inside the output interval keeps 1; e.g. three 10-minute rows
                // inside a 30-minute interval each get 1.
                OverlapProportions[IntervalLineIndex] = Overlap;
            }
        }
        
        return OverlapProportions;
    }
    
    /**
     * Runs the full conversion from InputFilePath to OutputFilePath using the settings fields, and
     * leaves the result counts in fields for the results panel. Rows must be in ascending date
     * order at the fixed input interval, because both cursors only move forward.
     */
    private void Process_ConvertFiles() throws Exception
    {
        // throw an error if the file paths are the same...
        //
        if(InputFilePath.equals(OutputFilePath))
        {
            throw new Exception("Sorry, the input and output file names cannot be the same.");
        }
        
        String[] OutputLines = null;
        NumLinesWithAllBlanks = 0;
        ResultText = "";
        
        // The whole file is loaded into memory before processing.
        String[] InputLines = STFileText.LoadLines(InputFilePath, -1, STFileText.CHARSET.ASCII);
        InputLineIndex = 0;
        
        // read the header and process
        Header = InputLines[0];
        Headings = Header.split(",");
        
        // Index 0 holds the header, so data reading begins at index 1.
        ++InputLineIndex;
        ProcessHeaderAndSetupOperations();
        // the minutes in terms of seconds
        InputIntervalSeconds = InputIntervalInMinutes * 60;
        // initialize the value statistics - for displaying results
        NumValidValues = new int[NumColumns];
        // All four count arrays are sized here because NumColumns is only known once the header
        // has been parsed.
        NumInvalidValues = new int[NumColumns];
        TotalValidValues = new int[NumColumns];
        TotalInvalidValues = new int[NumColumns];        
        
        
        InputDateTimeWithLineIndex CurrentInputDate = null;
        
        // Get the first valid date in the file - skipping empty lines
        CurrentInputDate = GetLineWithValidDate(InputLines);

        if(CurrentInputDate == null)
        {
            throw new Exception("Sorry, could not find a valid date in the file");
        }

        // determine the original line start date and time - in seconds so we
        // can convert to original iterval boundary
        long InputStartDateTimeSeconds = InputStartDateTime.toEpochSecond(UTZZone);
        
        // the offset of the first input date from the output interval boundary, using a modulus of the output interval
        long OffsetToFirstStartDateTimeFromIntervalBoundary = InputStartDateTimeSeconds % OutputIntervals.Seconds;

        // find the offset from the line date time to the output interval boundary
        LocalDateTime OutputIntervalStartDateTime =  InputStartDateTime.minusSeconds(OffsetToFirstStartDateTimeFromIntervalBoundary);

        // the start of the output interval in seconds
        long OutputIntervalStartSeconds = OutputIntervalStartDateTime.toEpochSecond(UTZZone);
        
        // the end
        long NextOutputIntervalStartSeconds = OutputIntervalStartSeconds + OutputIntervals.Seconds;
        // Flooring works because epoch second 0 falls at a midnight and each interval divides a
        // day. For example, a 00:20 start with 30-minute output has an offset of 1200 s, so the
        // first output interval runs from 00:00 to 00:30.
        LocalDateTime NextOutputIntervalStartDateTime = LocalDateTime.ofEpochSecond(NextOutputIntervalStartSeconds, 0, UTZZone);
        
        
        System.out.println(OutputIntervalStartDateTime);
        System.out.println(NextOutputIntervalStartDateTime);
        
        // When running over the: stop only when the offset date time + the output interval is past the last date time
        // in the file
        long InputEndDateTimeSeconds = InputEndDateTime.toEpochSecond(UTZZone);
        // The end is floored the same way, so the last output row is the interval that contains
        // InputEndDateTime; e.g. an end of 02:10 gives a last start of 02:00.
        long OffsetToLastStartOutputIntervalDateTime = InputEndDateTimeSeconds % OutputIntervals.Seconds;
        LocalDateTime LastStartOutputIntervalDateTime =  InputEndDateTime.minusSeconds(OffsetToLastStartOutputIntervalDateTime);
        long LastStartOutputIntervalSeconds = LastStartOutputIntervalDateTime.toEpochSecond(UTZZone);
        
        
        // Number of output data rows. With a 00:00 first start and a 02:00 last start at 30
        // minutes, this is 7200/1800 + 1 = 5.
        long TotalOutputLines = ((LastStartOutputIntervalSeconds - OutputIntervalStartSeconds) / OutputIntervals.Seconds) + 1;
        
        // No slot is counted for the header, so the array fills one row early and the doubling
        // step below grows it; the final copy trims the unused slots.
        OutputLines = new String[(int) TotalOutputLines];
        int NumOutputLines = 0;
        
        // The output keeps the input header unchanged.
        OutputLines[NumOutputLines] = Header;
        ++NumOutputLines;
        
        // Initial Start Line in the file in terms of the interval 
        InputDateTimeWithLineIndex InputIntervalStartLine = CurrentInputDate;
        // Both cursors begin on the first dated row and never move backwards, so each cursor
        // passes each input row at most once.
        InputDateTimeWithLineIndex InputIntervalEndLine  = CurrentInputDate;
        
        // For each output interval, identify the input lines that overlap with it
        while(OutputIntervalStartSeconds <= LastStartOutputIntervalSeconds)
        {    
            // Progress is reported every 100 output rows.
            if(NumOutputLines % 100 == 0)
            {
                UpdateProgress("Finding output lines", 0, (int) TotalOutputLines, NumOutputLines);
            }
            
            // reset the valid and invalid counts
            for(int i = 0; i < NumColumns; ++i)
            {
                NumValidValues[i] = 0;
                NumInvalidValues[i] = 0;
            }
            
            // Make sure that the input intreval Start Line contains the earliest date edge of the
            // ouput interval - look at the previous line - if it ends at or before the start date time of the output - move to the next line
            while(InputIntervalStartLine.GetNextStartSeconds() <= OutputIntervalStartSeconds &&
                  InputIntervalStartLine.TheLineIndex + 1 < InputLines.length )
            {
                // Advances the start cursor while its row ends at or before the output start, so a
                // row ending exactly on the boundary (00:00 to 00:30 against output from 00:30) is
                // passed. The walk stops at the last line, and an unparsable date here ends the
                // run with an exception.
                InputIntervalStartLine = GetLineDateTime(InputLines, InputIntervalStartLine.TheLineIndex + 1);
            }
            
            if(InputIntervalStartLine.TheLineIndex == 3414)
            {
                int Marker = 12;
            }
            
            // find the "input interval end line" that contains the last start date time for the ouput interval
            boolean PastEndOfOutputInterval = false;
            // This extends the end line while the next line still starts before the end of the
            // output interval. It stops as soon as one line starts at or past it or has no readable
            // date, which leaves the end line at the last line that can overlap.
            while(InputIntervalEndLine.GetNextStartSeconds() < NextOutputIntervalStartSeconds && 
                  PastEndOfOutputInterval == false &&
                  InputIntervalEndLine.TheLineIndex + 1 < InputLines.length)
            {
                // Unlike the start walk, a row that fails to parse is taken as the end of usable
                // input rather than as an error.
                InputDateTimeWithLineIndex Temp = null;
                try
                {
                    Temp = GetLineDateTime(InputLines, InputIntervalEndLine.TheLineIndex + 1);
                }
                catch(Exception e)
                {
                    Temp = null;
                }
                // For example, with 10-minute rows and output 00:00 to 00:30, the rows at 00:10
                // and 00:20 are taken, and the loop then stops because the 00:20 row ends at
                // 00:30.
                if(Temp != null && Temp.GetStartSeconds() < NextOutputIntervalStartSeconds)
                {
                    InputIntervalEndLine = Temp;
                }
                else
                {
                    PastEndOfOutputInterval = true;
                }
            }
            
            // process the current interval start line and end line
            // if the intervals are the same - do simple copy
            String[] OutputTokens = new String[NumColumns];
            
            
            // The start line begins at or after the end of this output interval, so no input
            // covers it. The date columns get the interval start and every other column is left
            // empty.
            if(InputIntervalStartLine.GetStartSeconds() >= NextOutputIntervalStartSeconds)
            {
                System.out.println("Missing input for output line");
                int Marker  = 12;
                for(int j = 0; j < NumColumns; ++j)
                {
                    // Every DATE column gets the formatted interval start, so the output keeps one
                    // row per interval even across gaps in the input.
                    OutputTokens[j] = Operations[j] == OPERATION.DATE ? OutputDateTimeFormatter.format(OutputIntervalStartDateTime) : "";
                }
            }
            else
            {
                // check for same size between output interval and input interval
                if(InputIntervalStartLine.GetStartSeconds() == OutputIntervalStartSeconds && 
                   InputIntervalStartLine.GetNextStartSeconds() == NextOutputIntervalStartSeconds)
                {
                    // just copy the line
                    String TheLine = InputLines[InputIntervalStartLine.TheLineIndex];
                    // Taken only when the start row exactly matches the output interval. The row
                    // is copied unchanged, including its original date text, and missing trailing
                    // columns are written as empty.
                    String[] InputTokens = TheLine.split(",");
                    
                    
                    for(int i = 0; i < OutputTokens.length; ++i)
                    {
                        OutputTokens[i] = i < InputTokens.length ? InputTokens[i] : "";
                        if(OutputTokens[i].trim().equals("") == false) ++NumValidValues[i];
                    }
                }
                else
                {
                    // at least part of one input line's data for every column will end up in the output line
                    // so we need to read all the input lines from the input interval start to the input interval end
                    // and use overlaps for each row
                    int NumInputIntervalLines = InputIntervalEndLine.TheLineIndex - InputIntervalStartLine.TheLineIndex + 1;
                    if(NumInputIntervalLines < 0 )
                    {
                        throw new Exception("Sorry, found a negavtive number of internal lines");
                    }
                    
                    // Holds the split tokens of every row from the start cursor to the end cursor
                    // inclusive; e.g. cursors on indices 10 and 12 give 3 rows.
                    String[][] InputIntervalLineTokens = new String[NumInputIntervalLines][];                  
                    
                    // read all these lines and store the tokens
                    for(int i = 0; i < NumInputIntervalLines; ++i)
                    {
                        String TheLine = InputLines[InputIntervalStartLine.TheLineIndex +i];
                        InputIntervalLineTokens[i] = TheLine.split(",", -1);
                    }
                    
                    // now parse each column and handle according to the operation
                    for(int i = 0; i < OutputTokens.length; ++i)
                    {
                        // determine for each input line in the input line start to end the input overlap. 
                        double[] OverlapProportions = GetOverlapProportions(InputLines, i, InputIntervalStartLine, OutputIntervalStartSeconds, NextOutputIntervalStartSeconds, NumInputIntervalLines);
                        
                        // determine the sum of the proportions to allow us to calculate new weights
                        // used for the mean - if there were no values for any rows - then this would equal 0.
                        // generally need to be careful about this
                        double TotalInputLineOverlapWithOutputLine = 0;
                        // Overlaps are computed per column because a blank value zeroes a row's
                        // share only in its own column. The total is the covered share of the
                        // output interval in input-row units, and the valid count is the number of
                        // rows with a positive share.
                        for(int IntervalLineIndex = 0; IntervalLineIndex < NumInputIntervalLines; ++IntervalLineIndex)
                        {
                            TotalInputLineOverlapWithOutputLine += OverlapProportions[IntervalLineIndex];
                            if(OverlapProportions[IntervalLineIndex] > 0) ++NumValidValues[i];
                        }

                        switch(Operations[i])
                        {
                            case DATE:                            
                                // The date column's value is replaced with the output interval
                                // start rather than combined.
                                OutputTokens[i] = OutputDateTimeFormatter.format(OutputIntervalStartDateTime);
                                break;

                            case SUM:
                            {
                                // A SUM is split by overlap. A 60-minute precipitation value of
                                // 2.0 lying half inside a 30-minute output contributes 1.0, while
                                // three 10-minute values inside it are added in full.
                                double TheValue = 0;
                                
                                // sum the appropriate proportion of the value accounting for overlapped rows.
                                // Step through values in the input interval line tokens - use the overlap proportion
                                for(int IntervalLineIndex = 0; IntervalLineIndex < NumInputIntervalLines; ++IntervalLineIndex)
                                {
                                    String TheString = InputIntervalLineTokens[IntervalLineIndex][i];
                                    TheString = TheString.trim();
                                    
                                    // only process if not blank string
                                    if(TheString.equals("") == false)
                                    {                                        
                                        double Temp = Double.parseDouble(TheString);
                                        // Each blank row between the cursors adds one to this
                                        // column's invalid count.
                                        TheValue += Temp * OverlapProportions[IntervalLineIndex];
                                    }
                                    else
                                    {
                                        ++NumInvalidValues[i];
                                    }
                                }
                                
                                if(TheValue < 0 )
                                {
                                    throw new Exception("Sorry, there is a negative value for a sum in STInterpolateTimeSeries");
                                }
                                // When every value is blank, the sum stays 0 and 0.0 is written
                                // rather than an empty token.
                                OutputTokens[i] = Double.toString(TheValue);
                                }
                                break;

                            case MAX:
                            case MIN:
                            {
                                // NaN marks that no value has been seen yet. MIN and MAX take
                                // every non-blank row between the cursors at full weight, even a
                                // row that only partly overlaps the interval.
                                double TheValue = Double.NaN;
                                for(int IntervalLineIndex = 0; IntervalLineIndex < NumInputIntervalLines; ++IntervalLineIndex)
                                {
                                    String TheString = InputIntervalLineTokens[IntervalLineIndex][i];
                                    TheString = TheString.trim();
                                    
                                    if(TheString.equals("") == false)
                                    {                                    
                                        // determine min or butmax
                                        double Temp = Double.parseDouble(TheString);

                                        // first value in the list
                                        if(Double.isNaN(TheValue))
                                        {
                                            TheValue = Temp;
                                        }
                                        else
                                        {
                                            // continue adding to the min or max seen
                                            if(Operations[i] == OPERATION.MIN)
                                            {
                                                if(Temp < TheValue)
                                                {
                                                    TheValue = Temp;
                                                }
                                            }
                                            else
                                            {
                                                if(Temp > TheValue)
                                                {
                                                    TheValue = Temp;
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        ++NumInvalidValues[i];
                                    }
                                }

                                // If every row is blank, the value stays NaN and Double.toString
                                // writes the text NaN.
                                OutputTokens[i] = Double.toString(TheValue);
                                
                                }
                                break;

                            case MEAN:
                            {
                                // get the proportions adjusted so they add to 1                                
                                for(int IntervalLineIndex = 0; IntervalLineIndex < NumInputIntervalLines; ++IntervalLineIndex)
                                {
                                    // Dividing by the total makes the weights sum to 1; e.g.
                                    // shares of 0.5 and 1 with a total of 1.5 become 1/3 and 2/3.
                                    // Blank rows keep a weight of 0.
                                    OverlapProportions[IntervalLineIndex] /= TotalInputLineOverlapWithOutputLine;
                                }
                                
                                double TheValue = 0;
                                for(int IntervalLineIndex = 0; IntervalLineIndex < NumInputIntervalLines; ++IntervalLineIndex)
                                {
                                    try
                                    {
                                        String TheString = InputIntervalLineTokens[IntervalLineIndex][i];
                                        TheString = TheString.trim();

                                        if(TheString.equals("") == false)
                                        {
                                            double Temp = Double.parseDouble(TheString);
                                            // For example, 10-minute means of 10, 12 and 14 lying
                                            // fully inside a 30-minute output each weigh 1/3,
                                            // giving 12.
                                            TheValue += Temp * OverlapProportions[IntervalLineIndex];
                                        }
                                        else
                                        {
                                            ++NumInvalidValues[i];
                                        }
                                    }
                                    catch(Exception e)
                                    {                                       
                                        // The reported number is the row's position within the
                                        // current interval, not its index in the file.
                                        throw new Exception("Sorry, there is a problem with line " + IntervalLineIndex);
                                    }
                                }

                                if(TheValue < 0)
                                {
                                    int Marker = 12;
                                }
                                // If every value is blank the total is 0 and the output is left
                                // empty.
                                if(TotalInputLineOverlapWithOutputLine == 0)
                                {
                                    TheValue = Double.NaN;
                                }
                                AddToOutputTokens(OutputTokens, i, TheValue);
                            }
                            break;

                            default:
                                OutputTokens[i] = "";
                                break;
                        }

                        if(OutputTokens[i].equals("null"))
                        {
                            int Marker = 12;
                        }
                    }
                }                
            }
            
            // Doubles the array when it is full, copying the existing rows, so the row-count
            // estimate need not be exact.
            if(OutputLines.length == NumOutputLines)
            {
                String[] Temp = new String[OutputLines.length * 2];
                
                for(int j = 0; j < OutputLines.length; ++j)
                {
                    Temp[j] = OutputLines[j];
                }
                
                OutputLines = Temp;
            }
            // step through the tokens and concatenate
            String OutputLine = "";
            // Tokens are joined with plain commas and no quoting, giving one CSV row per output
            // interval.
            for(int i = 0; i < OutputTokens.length; ++i)
            {
                if(i != 0)
                {
                    OutputLine += ",";
                }
                OutputLine += OutputTokens[i];
            }
            OutputLines[NumOutputLines] = OutputLine;
            ++NumOutputLines;
            
            // add the results to the global result values
            for(int i = 0; i < NumColumns; ++i)
            {
                // Per-interval counts are folded into the run totals shown in the results panel.
                TotalValidValues[i] += NumValidValues[i];
                TotalInvalidValues[i] += NumInvalidValues[i];

            }

            // Move both interval starts to the next output interval
            OutputIntervalStartDateTime = OutputIntervalStartDateTime.plusSeconds(OutputIntervals.Seconds);
            // Both edges step by the output length, so the intervals stay contiguous; e.g. 00:00
            // to 00:30 becomes 00:30 to 01:00.
            OutputIntervalStartSeconds  = OutputIntervalStartDateTime.toEpochSecond(UTZZone);
            
            NextOutputIntervalStartDateTime = NextOutputIntervalStartDateTime.plusSeconds(OutputIntervals.Seconds);
            NextOutputIntervalStartSeconds = NextOutputIntervalStartDateTime.toEpochSecond(UTZZone);
        }
        
        // Only the filled rows are written: the header plus one row per output interval.
        String[] TrimmedOutputLines = new String[NumOutputLines];
        for(int i = 0; i < NumOutputLines; ++i)
        {
            TrimmedOutputLines[i] = OutputLines[i];
        }
        STFileText.SaveLines(OutputFilePath, TrimmedOutputLines);

        // record the line counts for the results
        LinesOutput = NumOutputLines;
        // The end cursor's index is the last input row reached. With the header at index 0, it
        // equals the number of data lines up to that row.
        LinesProcessed = InputIntervalEndLine.TheLineIndex;
    }
    
    /**
     * Saves the settings under a child object named for this class, after the base-class
     * properties; ReadProperties reads the same keys back.
     */
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        super.WriteProperties(TheWriter);
        
        TheWriter.OpenObject("STInterpolateTimeSeries");
        TheWriter.Write("InputFilePath", InputFilePath);
        TheWriter.Write("OutputFilePath", OutputFilePath);
        TheWriter.Write("InputIntervalInMinutes", InputIntervalInMinutes);
        TheWriter.Write("OutputIntervals", OutputIntervals);
        
        TheWriter.Write("StartDateTime", InputStartDateTime);
        TheWriter.Write("EndDateTime", InputEndDateTime);
        
        TheWriter.CloseObject();
    }
    
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        super.ReadProperties(ParentNode);
                
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STInterpolateTimeSeries");
                
        // If the child object is missing, every field keeps its current value.
        if(MyNode != null)
        {
            InputFilePath = MyNode.Get("InputFilePath", InputFilePath);
            OutputFilePath = MyNode.Get("OutputFilePath", OutputFilePath);
            InputIntervalInMinutes = MyNode.Get("InputIntervalInMinutes",InputIntervalInMinutes);
            OutputIntervals = (INTERVALS) MyNode.Get("OutputIntervals", OutputIntervals);
            
            InputStartDateTime = MyNode.Get("StartDateTime", InputStartDateTime);
            InputEndDateTime = MyNode.Get("EndDateTime", InputEndDateTime);
        }
        
    }
    
    @Override
    public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.BETA;
    }
    
    /**
     * Adds the Setup tab after the base panels and keeps a reference to it, which the update-dates
     * listener calls through.
     */
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        super.AddSettingsPanels(TheDialog);
        
        // Add the Setup panel now
        TheSetupPanel = new SetupPanel();
        TheDialog.AddTabPanel("Setup", TheSetupPanel, true);
        
    }
    
    @Override
    public String GetMenuItemText()
    {
        return "Interpolate Time Series...";
    }
            
    /**
     * Returns 0; the data comes from InputFilePath instead of a declared input.
     */
    @Override
    public int GetNumInputs()
    {
        return 0;
    }
    
    @Override
    public int GetNumOutputs() 
    {
        return 0;
    }
    
    /**
     * Wraps the conversion in progress reporting. EndProgress runs in the finally block whether or
     * not the conversion throws, and any exception reaches the caller unchanged.
     */
    @Override
    public void Process() throws Exception 
    {
        // process - reporting on progress
        StartProgress("Running", "");
        
        try
        {
            Process_ConvertFiles();
        }
        catch(Exception e)
        {
            throw e;
        }
        finally
        {
            EndProgress();
        }
    }
    
    /**
     * Sets the name and builds the formatters and the UTC offset that every date conversion in a
     * run depends on.
     */
    public STInterpolateTimeSeries() throws Exception
    {        
        super();
        SetName("Interpolate Time Series");
        
        String FormatString = "yyyy-MM-dd HH:mm";
        OutputDateTimeFormatter = java.time.format.DateTimeFormatter.ofPattern (FormatString);
        
        ProcessedDateTimeFormatter = java.time.format.DateTimeFormatter.ofPattern ("MM/dd/yyyy HH:mm");
        DateFormatter      = java.time.format.DateTimeFormatter.ofPattern ("yyyy-MM-dd");
        TimeFormatter      = java.time.format.DateTimeFormatter.ofPattern ("HH:mm");
        
        // "Z" is the zero offset, so epoch seconds are computed as if the times were UTC.
        UTZZone = ZoneOffset.of("Z");
    }
}
