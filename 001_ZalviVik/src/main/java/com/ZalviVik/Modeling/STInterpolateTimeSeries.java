/*
 * Resamples a comma-separated time series file onto a fixed output interval chosen in a settings
 * dialog, and writes the result to a second file. The setup panel reads the first two data rows
 * and the last non-blank row of the input to fill in start, end and input spacing. The user can
 * edit these, and Process_ConvertFiles then reads them back from the outer class fields. Each
 * header is mapped to an operation (date, min, max, mean or sum). For every output interval, the
 * overlapping input rows are combined, weighted by how much of each row's interval falls inside
 * the output interval. Counts of valid and invalid values are collected in shared fields, and a
 * results dialog reads them after a successful run.
 */
package com.ZalviVik.Modeling;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STIO;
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
 * Each input row is treated as covering the span that ends at its timestamp and starts one input
 * interval earlier. Output rows are stamped in the same way, with the end of their interval.
 */
public class STInterpolateTimeSeries extends STTransformPoint {

    /**
     * Choices for the output spacing. Minutes is the length used in every interval calculation,
     * and IntervalsPerDay is minutes-per-day divided by that length.
     */
    public enum INTERVALS
    {
        /**
         * For example, 24*60/5 gives 288 intervals of 5 minutes in a day.
         */
        FIVE_MINUTES("5 minutes", 24*60/5, 5),
        TEN_MINUTES("10 minutes", 24*60/10, 10),
        FIFTEEN_MINUTES("15 minutes", 24*60/15, 15),
        THRITY_MINUTES("30 minutes", 24*60/30, 30),
        ONE_HOUR("1 hour", 24,60),
        ONE_DAY("1 day", 1,24*60);
        private INTERVALS(String NewName, int New, int NewMinutes)
        {
            Name = NewName;
            IntervalsPerDay = New;
            Minutes = NewMinutes;
        }
        public String Name;
        public int IntervalsPerDay;
        public int Minutes;
        /**
         * Returns the readable Name, so that is the text shown wherever a constant is printed or
         * listed.
         */
        @Override
        public String toString()
        {
            return Name;
        }
    };

    /**
     * Output formatter used for the date column of resampled rows. ProcessedDateFormatter stamps
     * the results report, and DateFormatter and TimeFormatter split a date-time into the separate
     * date and time fields of the setup panel.
     */
    private DateTimeFormatter OutputDateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private final DateTimeFormatter ProcessedDateFormatter = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm");
    private final DateTimeFormatter DateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private final DateTimeFormatter TimeFormatter = DateTimeFormatter.ofPattern("HH:mm");
 
    /**
     * How a column's values are merged into one output value; each header is given one of these by
     * ProcessHeaderAndSetupOperations.
     */
    public enum OPERATION {
        DATE, MIN, MAX, MEAN, SUM
    }

    private String InputFilePath = "D:\\Watersheds\\WeatherData\\ExampleWeatherData_ReadyForInterpolation.csv";
    private String OutputFilePath = "D:\\Watersheds\\WeatherData\\test.csv";

    
    /**
     * Output spacing selected in the combo box; GetSettingsFromUI overwrites it before processing.
     */
    private INTERVALS OutputIntervals = INTERVALS.THRITY_MINUTES;
    /**
     * Spacing between input rows in minutes, derived from the first two data rows or typed by the
     * user.
     */
    private long InputIntervalInMinutes = 30;
    /**
     * Input spacing in seconds; it stays -1 until Process_ConvertFiles sets it from
     * InputIntervalInMinutes, and every start-second calculation depends on it.
     */
    private long InputIntervalSeconds = -1;

    /**
     * Requested first and last timestamps, filled from the file or the setup panel;
     * Process_ConvertFiles rounds both up to output interval boundaries.
     */
    private LocalDateTime StartDateTime = null;
    private LocalDateTime EndDateTime = null;
    /**
     * Fixed zero offset used only to turn LocalDateTime values into epoch seconds; since all
     * values use the same offset, only the differences between them matter.
     */
    private ZoneOffset UTZZone = ZoneOffset.of("Z");
    /**
     * Cursor into the input lines shared with GetLineWithValidDate, which advances it past lines
     * it skips; processing resets it to 0 and then to 1 to step over the header.
     */
    private int InputLineIndex = 0;
    private int LinesProcessed = 0;
    private int LinesOutput = 0;
    private String Header;
    private String[] Headings;
    /**
     * Column count, the per-column operation array and the index of the date column, all set by
     * ProcessHeaderAndSetupOperations and used for every later row split.
     */
    private int NumColumns = -1;
    private OPERATION[] Operations;
    private int DateIndex = -1;
    
    /**
     * Created in AddSettingsPanels; the button listener calls through it, so it must exist before
     * the button can be pressed.
     */
    private SetupPanel TheSetupPanel;
    
        
    /**
     * Action for the "Update Start and End Dates From File" button. It holds the panel controls it
     * was built with, but the action itself only asks the setup panel to re-read the file.
     */
    private class STInputChangeListener extends STActionListener
    {
        STBrowseControl InputFilePathControl;
        STBrowseControl OutputFilePathControl;
        STComboBoxControl OutputIntervalsControl;
        private STDateControl StartDateControl = null;
        private STDateControl EndDateControl = null;
        
        public STInputChangeListener(
            STBrowseControl NewInputFilePathControl, 
            STComboBoxControl NewOutputIntervalsControl, 
            STBrowseControl NewOutputFilePathControl,
            STDateControl NewStartDateControl,
            STDateControl NewEndDateControl
        )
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
            
            // Re-reads the file named in the input path control and refreshes the date, time and
            // interval fields.
            TheSetupPanel.UpdateDatesFromFile();
            
        }
    };
    
    /**
     * Settings tab that copies the outer class fields into controls and back again. It also
     * reports a successful run by opening a results dialog.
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
         * Writes the current outer fields into the controls. A null start or end leaves the
         * matching fields as they are; the interval field is always rewritten.
         */
        private void UpdateDateTimesInGUI()
        {
            String Temp = "";
            if(StartDateTime != null)
            {
                Temp = DateFormatter.format(StartDateTime);
                StartDateControl.SetDateString(Temp);
                StartTimeControl.SetText(TimeFormatter.format(StartDateTime));
            }
            if(EndDateTime != null)
            {
                Temp = DateFormatter.format(EndDateTime);
                EndDateControl.SetDateString(Temp);
                EndTimeControl.SetText(TimeFormatter.format(EndDateTime));
            }
            // The interval is shown as a double string, so 30 minutes appears as "30.0".
            InputIntervalControl.SetText(Double.toString(InputIntervalInMinutes));        
        }
        
        /**
         * Requires at least three lines: a header at index 0 and two dated data rows at indexes 1
         * and 2. Fewer lines make the array indexing throw.
         */
        private void UpdateDatesFromFile() throws Exception
        {
            String TheText = InputFilePathControl.GetText();
            String[] TheLines = null;
            
            File f = new File(TheText);
            if(f.exists())
            {
                TheLines = STFileText.LoadLines(TheText, -1,STFileText.CHARSET.ASCII);

                // Find start date time
                // The date is in the 0 column
                StartDateTime = GetDateTimeFromLine(TheLines[1],0);
                // The gap between the first two rows becomes the input spacing; for example, rows
                // stamped 00:30 and 01:00 give 30 minutes. The date is expected in column 0 here,
                // whatever column the header later marks as the date.
                LocalDateTime SecondDateTime = GetDateTimeFromLine(TheLines[2], 0);                    
                Duration TheInputIntervalDuration = Duration.between(StartDateTime, SecondDateTime);
                InputIntervalInMinutes = TheInputIntervalDuration.toMinutes();

                // Find end date time, skipping trailing blank lines
                int Index;
                // Walks back from the last line over empty strings and stops at index 0 at the
                // latest, so trailing blank lines do not become the end date.
                for(Index = TheLines.length -1; "".equals(TheLines[Index]) && Index>0; Index--)
                {
                    
                }
                EndDateTime = GetDateTimeFromLine(TheLines[Index],0);
                
                UpdateDateTimesInGUI();
                
            }
            else
            {
                // Thrown when the typed path does not exist, so opening the panel or pressing the
                // button with a bad path reports an error and leaves the fields unchanged.
                throw new Exception("Sorry, we could not find the file at the specified path");
            }
            
            
        }
        
        /**
         * Builds the controls in display order, wires the button and then loads dates from the
         * current input path. The fields arrive filled, but a missing file makes building the
         * panel throw.
         */
        @Override
        public void SetSettingsToUI() throws Exception
        {
            InputFilePathControl = AddBrowseControl("Input Path:", InputFilePath, STIO.MODE.LOAD);
            UpdateDatesFromFileControl = AddButtonControl("Update Start and End Dates From File");
            
            InputIntervalControl = AddTextFieldControl("Input Interval:",InputIntervalInMinutes);
            
            StartDateControl = AddDateControl("Start Date:","");
            StartTimeControl = AddTextFieldControl("Start Time:","");
            EndDateControl = AddDateControl("End Date:","");
            EndTimeControl = AddTextFieldControl("End Time:","");
            
            OutputIntervalsControl = AddComboBoxControl("Output Intervals:",INTERVALS.values(), OutputIntervals);
            
            OutputFilePathControl = AddBrowseControl("Output Path:", OutputFilePath, STIO.MODE.SAVE);

            STInputChangeListener TheListener = new STInputChangeListener(
                InputFilePathControl,
                OutputIntervalsControl,
                OutputFilePathControl,
                StartDateControl,
                EndDateControl
            );

            // Reload the dates from the input file when the update button is pressed
            UpdateDatesFromFileControl.AddActionListener(TheListener);
            
            // Runs after every control exists, because UpdateDateTimesInGUI writes into the date,
            // time and interval controls.
            UpdateDatesFromFile();
            UpdateBounds();
        }

        /**
         * Copies every control back into the outer class fields that Process_ConvertFiles reads.
         * The date and time fields are joined with a space and parsed as one date-time string.
         */
        @Override
        public void GetSettingsFromUI() throws Exception
        {
            InputFilePath = InputFilePathControl.GetText();
            OutputIntervals = (INTERVALS)OutputIntervalsControl.GetSelectedItem();
            OutputFilePath = OutputFilePathControl.GetText();

            InputIntervalInMinutes = InputIntervalControl.GetInt();
            
            String TempDate = StartDateControl.GetDateString();
            String TempTime = StartTimeControl.GetText();            
            // A time field left empty gives a string ending in a space, and how that parses is
            // decided by STDateTimeUtil.GetDateTime.
            StartDateTime = STDateTimeUtil.GetDateTime(TempDate + " " + TempTime); 
            
            TempDate = EndDateControl.GetDateString();
            TempTime = EndTimeControl.GetText();            
            EndDateTime = STDateTimeUtil.GetDateTime(TempDate + " " + TempTime); 

        }

        /**
         * After an error-free run, opens a dialog with a single Results tab built from the
         * counters that the run just filled.
         */
        @Override
        public void ProcessCompleted(boolean ErrorOccurred) throws Exception
        {
            if(!ErrorOccurred)
            {
                STSettingsDialog TheDialog = new STSettingsDialog(null,false,STInterpolateTimeSeries.this, null,false);
                TheDialog.setTitle("  In Tabular Data");
                TheDialog.AddTabPanel("Results", new ResultsStatsPanel(),false);
                TheDialog.UpdateBounds();
                TheDialog.setVisible(true);            
            }
        }
        
    };
    
    /**
     * Read-only report of the last run: dates, line counts and per-column valid and invalid
     * counts, shown in a text area that resizes with the dialog.
     */
    public class ResultsStatsPanel extends STControlPanel
    {
        @Override
        public void SetSettingsToUI() throws Exception
        {
            SetAllowDifferentWidths(true);
            LocalDateTime Date = LocalDateTime.now();
            String TheText = "";
            TheText += "Processed on: " + ProcessedDateFormatter.format(Date) + "\n";
            TheText += "Start date: " + StartDateTime + "\n";
            TheText += "End date: " + EndDateTime + "\n";
            TheText += "Lines processed: " + LinesProcessed + "\n";
            TheText += "Lines output: " + LinesOutput + "\n";
            TheText += "Number blank Lines: " + NumNullLines + "\n";
            TheText += "Number lines with all blank values: "+ NumLinesWithAllBlanks + "\n";
            
            TheText += "\n";
            TheText += "***************** Results by Value *******************\n";
            // Loops over the total arrays, which have one slot per heading; Headings and both
            // totals must therefore come from the same run.
            for(int i=0; i < TotalInvalidValues.length; i++)
            {
                TheText += "Number of Valid " + Headings[i] + " values: " + TotalValidValues[i] + "\n";
                TheText += "Number of invalid " + Headings[i] + " values: " + TotalInvalidValues[i] + "\n";
            }
            
            TheText += "\n";
            TheText += "***************** Results by Row *******************\n";
            TheText += ResultText;
            
            STTextAreaControl TheControl = AddTextAreaControl(STTextAreaControl.STYLE.EDIT, "Results:", TheText, 300);
            MakeSticky(TheControl, STBaseDialog.STICKY.SIZE, STBaseDialog.STICKY.SIZE, 10, 10);
            
            UpdateBounds();
        }
    };

    /**
     * Returns an array of NewLength rows holding the first min(old length, NewLength) row
     * references of the input; rows are shared, not copied, and any extra slots are null.
     */
    public static String[][] ResizeArray(String[][] TheInput, int NewLength)
    {
        String[][] TheOutput = new String[NewLength][];

        int Length = TheInput.length;
        if(NewLength < Length)
        {
            Length = NewLength;
        }
        for(int i=0; i < Length; i++)
        {
            TheOutput[i] = TheInput[i];
        }
        
        return TheOutput;
    }        

    /**
     * Splits on commas and parses the token at Index. Trailing empty tokens are dropped by split,
     * so an Index past the last non-empty token throws an index exception.
     */
    private LocalDateTime GetDateTimeFromLine(String TheLine, int Index) throws Exception
    {
        String[] TheTokens = TheLine.split(",");
        String DateTimeString = TheTokens[Index];
        LocalDateTime Temp = STDateTimeUtil.GetDateTime(DateTimeString);
        
        return Temp;
    }
    /**
     * Uses DateIndex, so it only gives the date column after ProcessHeaderAndSetupOperations has
     * run.
     */
    private LocalDateTime GetDateTimeFromLineTokens(String[] Line) throws Exception
    {
        String DateTime = Line[DateIndex];
        LocalDateTime Temp = STDateTimeUtil.GetDateTime(DateTime);
        
        return Temp;
    }
    
    /**
     * Maps each heading to an operation by case-insensitive substring tests, checked in a fixed
     * order where the first match wins. For example, "TempMin (C)" becomes "tempmin (c)" and gets
     * MIN. An unmatched heading throws and stops the run.
     */
    private void ProcessHeaderAndSetupOperations() throws Exception
    {
        NumColumns = Headings.length;
        Operations = new OPERATION[NumColumns];
        for(int i=0; i < NumColumns; i++)
        {
            String Heading = Headings[i];
            Heading = Heading.trim();
            Heading = Heading.toLowerCase();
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
            else if(Heading.contains("precip") || Heading.contains("prep"))
            {
                // Both "precip" and the shorter "prep" select SUM, so a heading such as
                // "Precipitation_mm" is totalled over the interval.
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
            else if(Heading.contains("date") || Heading.contains("time"))
            {                
                // Date and time tests come last, so a heading that also contains an earlier
                // keyword takes that operation. If several columns qualify, DateIndex ends on the
                // last one.
                Operations[i] = OPERATION.DATE;
                DateIndex = i;
            }
            else
            {                
                throw new Exception("Sorry, could not find an operation for: " + Heading);
            }
            
        }
        // A header without any date or time column cannot be resampled, because every row lookup
        // reads DateIndex.
        if(DateIndex == -1)
        {
            throw new Exception("Sorry, we could not find a column with a 'date' header");
        }
    }
    
    /**
     * Writes an empty token for NaN and the decimal string otherwise; an Index of -1 leaves the
     * array untouched.
     */
    private void AddToOutputTokens(String[] OutputTokens, int Index, Double Value)
    {
        if(Index != -1)
        {
            OutputTokens[Index] = "";
            if(! Double.isNaN(Value))
            {
                OutputTokens[Index] = Double.toString(Value);
            }
        }
    }

    /**
     * Pairs a parsed timestamp with the input line it came from, so that the scan loops can move
     * by line index while comparing by time.
     */
    private class DateTimeWithLineIndex
    {
        LocalDateTime TheDateTime;
        int TheLineIndex;
        @Override public String toString()
        {
            String DateString = DateFormatter.format(TheDateTime);
            String TimeString = TimeFormatter.format(TheDateTime);
            
            return DateString + " " + TimeString;
        }
        /**
         * Start of the span this row covers: its timestamp minus the input interval. A row stamped
         * 10:30 with 1800 input seconds starts at 10:00. It returns -1 when there is no date.
         */
        public long GetStartSeconds()
        {
            long Result = -1;
            if(TheDateTime!=null)
            {
                Result = TheDateTime.toEpochSecond(UTZZone);
                Result -= InputIntervalSeconds;
            }
            return Result;
        }
        public long GetEndSeconds()
        {
            long Result = -1;
            if(TheDateTime!=null)
            {
                Result = TheDateTime.toEpochSecond(UTZZone);
            }
            return Result;
        }
    };

    /**
     * Parses the date column of one line. It returns null when the parser gives null, and lets
     * parse or index exceptions escape to the caller.
     */
    private DateTimeWithLineIndex GetLineDateTime(String[] InputLines, int LineIndex) throws Exception
    {
        String TheLine = InputLines[LineIndex];
        String[] Tokens = TheLine.split(",");
        LocalDateTime CurrentInputDate = GetDateTimeFromLineTokens(Tokens);
        
        DateTimeWithLineIndex Result = null;
        if(CurrentInputDate != null)
        {
            Result = new DateTimeWithLineIndex();
            Result.TheDateTime = CurrentInputDate;
            Result.TheLineIndex = LineIndex;
        }
        return Result;
    }
    
    /**
     * Advances the shared InputLineIndex to the first line that has a parsable date. Null lines,
     * lines whose tokens are all empty (such as "" or ",,,") and lines with a null date are each
     * counted and skipped.
     */
    private DateTimeWithLineIndex GetLineWithValidDate(
        String[] InputLines
    ) throws Exception
    {
        LocalDateTime CurrentInputDate = null;
        int CurrentInputLineIndex = 0;
        String TheLine = null;
        // TheLine is non-null after the first pass, so the loop actually ends when a date is found
        // or the lines run out.
        while(InputLineIndex < InputLines.length && (TheLine==null || CurrentInputDate==null))
        {
            TheLine = InputLines[InputLineIndex];
            if(TheLine != null)
            {
                String[] Tokens = TheLine.split(",");
                boolean LineAllBlanks = true;
                // Any non-empty token, even whitespace, marks the line as not blank.
                for(int TokenIndex = 0; TokenIndex < Tokens.length; TokenIndex++)
                {
                    if(!Tokens[TokenIndex].equals(""))
                    {
                        LineAllBlanks = false;
                    }
                }
                if(! LineAllBlanks)
                {

                    // On success InputLineIndex is not advanced, so it stays on the dated line the
                    // loop returns.
                    CurrentInputDate = GetDateTimeFromLineTokens(Tokens);
                    CurrentInputLineIndex = InputLineIndex;
                    if(CurrentInputDate != null)
                    {
                        NumValidValues[DateIndex]++;
                    }
                    else
                    {
                        CurrentInputDate = null;
                        NumInvalidValues[DateIndex]++;
                        InputLineIndex++;
                    }
                                               
                }
                else
                {
                    NumLinesWithAllBlanks++;
                    InputLineIndex++;                                    
                }
            }
            else
            {
                NumNullLines++;
                InputLineIndex++;                    
            }
        } // end while
        
        // An object is returned in every case; when no dated line exists, its TheDateTime is null
        // and its line index is 0.
        DateTimeWithLineIndex Result = new DateTimeWithLineIndex();
        Result.TheDateTime = CurrentInputDate;
        Result.TheLineIndex = CurrentInputLineIndex;

        return Result;
    }
    
    /**
     * For each input row from the start line onward, returns the fraction of its interval that
     * lies inside the output interval. Rows with a blank value in the given column keep the
     * default 0, so they add no weight.
     */
    private double[] GetOverlapProportions(
        String[] InputLines, 
        int ValueColumnIndex,
        DateTimeWithLineIndex InputIntervalStartLine,
        long OutputIntervalStartSeconds, 
        long OutputIntervalEndSeconds,
        int NumInputIntervalLines
    ) throws Exception
    
    {
        // Index 0 of the result matches InputIntervalStartLine, and later entries follow
        // consecutive input lines.
        double[] OverlapProportions = new double[NumInputIntervalLines];
        for(int IntervalLineIndex = 0; IntervalLineIndex < NumInputIntervalLines; IntervalLineIndex++)
        {
            String[] Tokens = InputLines[InputIntervalStartLine.TheLineIndex + IntervalLineIndex].split(",");
            String Value = "";
            // The split drops trailing empty tokens, so a column past the end of a short row is
            // treated as blank rather than raising an index error.
            if(ValueColumnIndex < Tokens.length)
            {
                Value = Tokens[ValueColumnIndex];
            }
            Value = Value.trim();
            if(!Value.equals(""))
            {
                DateTimeWithLineIndex Temp = GetLineDateTime(InputLines, InputIntervalStartLine.TheLineIndex + IntervalLineIndex);
                double Overlap = 1.0d;
                // Cuts the part of the row that lies before the output start. With 30-minute
                // input, a row covering 09:45–10:15 and an output starting at 10:00 loses
                // 900/1800, leaving 0.5.
                if(Temp.GetStartSeconds() < OutputIntervalStartSeconds)
                {
                    double StartGap = OutputIntervalStartSeconds - Temp.GetStartSeconds();
                    double StartGapReduction = StartGap / (double)InputIntervalSeconds;
                    Overlap -= StartGapReduction;
                    if(Overlap < 0)
                    {
                        throw new Exception("Sorry, negative overlap");
                    }
                }
                // Cuts the part after the output end. A row covering 10:00–10:30 against an output
                // ending at 10:15 loses 0.5. A row that overhangs both ends loses both parts.
                if(Temp.GetEndSeconds() > OutputIntervalEndSeconds)
                {
                    double EndGap = Temp.GetEndSeconds() - OutputIntervalEndSeconds;
                    double EndGapReduction = EndGap / (double)InputIntervalSeconds;
                    Overlap -= EndGapReduction;
                    if(Overlap < 0)
                    {
                        throw new Exception("Sorry, negative overlap");
                    }
                }
                if(Overlap < 0)
                {
                    throw new Exception("Sorry, negative overlap");
                }
                OverlapProportions[IntervalLineIndex] = Overlap;
            } // end if the input value is not blank 
        } // end for IntervalLineIndex
        return OverlapProportions;
    }
    
    /**
     * Per-interval counters that are cleared for each output row, then the run totals they are
     * added into, each with one slot per column. The two line counters cover lines that
     * GetLineWithValidDate skipped.
     */
    private int[] NumInvalidValues;
    private int[] NumValidValues;
    private int NumNullLines = 0;
    private int[] TotalInvalidValues;
    private int[] TotalValidValues;
    private int NumLinesWithAllBlanks;

    
    /**
     * Loads the input file and parses its header. It then steps output intervals from the rounded
     * start to the rounded end, building one output row per interval from the input rows that
     * overlap it, and saves all rows with the header first.
     */
    private void Process_ConvertFiles() throws Exception
    {
        // Input and output paths are compared as plain strings before anything is read or written.
        if(InputFilePath.equals(OutputFilePath))
        {
            throw new Exception("Sorry, the input and output file names cannot be the same.");
        }
        
        NumLinesWithAllBlanks = 0;

        ResultText = "";
        String[] InputLines = STFileText.LoadLines(InputFilePath, -1,STFileText.CHARSET.ASCII);
        InputLineIndex = 0;
        
        Header = InputLines[0];
        Headings = Header.split(","); 
        InputLineIndex++;
        ProcessHeaderAndSetupOperations();
        
        // Convert intervals to seconds for easy comparison
        InputIntervalSeconds = InputIntervalInMinutes * 60;
        
        // Allocated only after the header is parsed, because their length is the column count.
        NumValidValues = new int[NumColumns];
        NumInvalidValues = new int[NumColumns];
        TotalValidValues = new int[NumColumns];
        TotalInvalidValues = new int[NumColumns];

        // Start of file processing        
        DateTimeWithLineIndex CurrentInputDate = null;
                   
        // Get the first input that has a date
        CurrentInputDate = GetLineWithValidDate(InputLines);
        if(CurrentInputDate == null)
        {
            throw new Exception("Sorry, could not find a valid date in the file");
        }

        // Start of output intervals. These intervals are at the end of the output time
        // each value is interpolated.
        LocalDateTime OutputIntervalEndDateTime = StartDateTime;
        // Rounds the start up to the next multiple of the output length within the hour, always
        // moving forward. At 15 minutes, 08:07 gives remainder 7 and becomes 08:15, and 08:00
        // becomes 08:15. Only minute-of-hour is used, so with 1 day, 08:07 becomes 08:00 on the
        // next day.
        int Minutes = OutputIntervalEndDateTime.getMinute();
        int Remainder = Minutes % OutputIntervals.Minutes;
        int MinutesToAdd = -Remainder + OutputIntervals.Minutes;
        OutputIntervalEndDateTime = OutputIntervalEndDateTime.plusMinutes(MinutesToAdd);
        // The first output interval ends at the rounded time and starts one output length earlier;
        // with 15 minutes, that is 08:00–08:15.
        long OutputIntervalSeconds = OutputIntervals.Minutes * 60;
        long OutputIntervalEndSeconds = OutputIntervalEndDateTime.toEpochSecond(UTZZone);
        long OutputIntervalStartSeconds = OutputIntervalEndSeconds - OutputIntervalSeconds;

        // End of output intervals. The end date time is moved forward to the next output interval boundary
        LocalDateTime OutputEndDateTime = EndDateTime;
        // The end is rounded in the same way, so an end of 09:00 with a 30-minute output becomes
        // 09:30 and the last interval covers 09:00–09:30.
        Minutes = OutputEndDateTime.getMinute();
        Remainder = Minutes % OutputIntervals.Minutes;
        MinutesToAdd = -Remainder + OutputIntervals.Minutes;
        OutputEndDateTime = OutputEndDateTime.plusMinutes(MinutesToAdd);
        long OutputEndSeconds = OutputEndDateTime.toEpochSecond(UTZZone);;
        
        // Used only as the progress maximum. From 08:00 to 09:30 at 30 minutes, this gives 90/30+1
        // = 4, while the loop writes 3 rows.
        long NumOutputDeltaMinutes = (OutputEndSeconds - OutputIntervalStartSeconds) / 60;
        long TotalOutputLines = (NumOutputDeltaMinutes / OutputIntervals.Minutes)+1;
        
        // Now we start going through the output lines. Each time we advance to a new output 
        // line, we merge the overlapping input lines into a single line
        String[] OutputLines = new String[100000];
        // The header is written as output row 0, and data rows follow from index 1.
        int NumOutputLines=0;
        OutputLines[NumOutputLines] = Header;
        NumOutputLines = 1;
        
        
        // Both the start and end of the input interval begin at the first line with a date
        DateTimeWithLineIndex InputIntervalStartLine = CurrentInputDate;
        DateTimeWithLineIndex InputIntervalEndLine = CurrentInputDate;
                
        // Each pass writes exactly one row and then moves the output window forward by one output
        // length.
        while(OutputIntervalStartSeconds < OutputEndSeconds)
        {
            if(NumOutputLines % 100 == 0)
            {
                UpdateProgress("Finding output lines", 0, (int)TotalOutputLines, NumOutputLines);
            }

            // These need to be cleared because they are re-used
            // for each output line.
            for(int i=0; i < NumColumns; i++)
            {
                // Cleared so that the statistics for this row count only the input rows it used.
                NumValidValues[i] = 0;
                NumInvalidValues[i] = 0;
            }
           
            // Find the next input line where think it will end after the output interval start
            while(
                InputIntervalStartLine.GetEndSeconds() <= OutputIntervalStartSeconds && 
                InputIntervalStartLine.TheLineIndex+1 < InputLines.length
            )
            {
                // Moves the window start forward to the first input row whose span ends after the
                // output start. The window never moves back, so input rows must be in ascending
                // time order.
                InputIntervalStartLine = GetLineDateTime(InputLines, InputIntervalStartLine.TheLineIndex + 1);
            } 
            
            if(InputIntervalStartLine.TheLineIndex == 3414)
            {
                int i=12;
            }
            // Find the input line where we think we should stop and interpolate to
            boolean PastEndOfOutputInterval = false;
            // Extends the window end while the next row still begins before the output end. Like
            // the window start, it persists across output intervals.
            while(
                InputIntervalEndLine.GetEndSeconds() <= OutputIntervalEndSeconds && 
                !PastEndOfOutputInterval && 
                InputIntervalEndLine.TheLineIndex+1 < InputLines.length
            )
            {
                DateTimeWithLineIndex Temp = null;
                try
                {
                    Temp = GetLineDateTime(InputLines, InputIntervalEndLine.TheLineIndex + 1);
                }
                catch(Exception e)
                {
                    Temp = null;
                }
                // The next line is parsed before being accepted, so a blank or unparsable line
                // here ends the walk.
                if(Temp != null && Temp.GetStartSeconds() < OutputIntervalEndSeconds)
                {
                    InputIntervalEndLine = Temp;
                }
                else
                {
                    PastEndOfOutputInterval = true;
                }
                
            }
            
           
            // Interpolate between InputIntervalStartLine and InputIntervalEndLine
            String[] OutputTokens = new String[NumColumns];
            String TheLine = "";
            String TheString = "";
            double TheValue = -1f;
            double Temp = -1f;
            // The nearest input starts at or after this interval's end, so no input covers it. The
            // date columns get the interval end and every other column is left empty.
            if(InputIntervalStartLine.GetStartSeconds() >= OutputIntervalEndSeconds)
            {
                System.out.println("Missing input for output line");
                int i=12;
                for(int j=0; j < NumColumns; j++)
                {
                    OutputTokens[j] = Operations[j] == OPERATION.DATE ? OutputDateTimeFormatter.format(OutputIntervalEndDateTime) : "";
                }
            }
            else if(InputIntervalStartLine.GetStartSeconds() == OutputIntervalStartSeconds &&
                    InputIntervalStartLine.GetEndSeconds() == OutputIntervalEndSeconds
            )
            {
                // An input row matching the output interval exactly is copied verbatim, short rows
                // are padded with empty tokens, and the date column keeps its input text and
                // format.
                TheLine = InputLines[InputIntervalStartLine.TheLineIndex];
                String[] InputTokens = TheLine.split(",");
                for(int i=0; i < OutputTokens.length; i++)
                {
                    OutputTokens[i] = i < InputTokens.length ? InputTokens[i] : "";
                }                
            }
            else
            {
                // Number of consecutive input rows from the window start to the window end,
                // inclusive.
                int NumInputIntervalLines = InputIntervalEndLine.TheLineIndex - InputIntervalStartLine.TheLineIndex + 1;
                if(NumInputIntervalLines < 0)
                {
                    throw new Exception("Sorry, found a negavtive number of internal lines");
                }
                String[][] InputIntervalLineTokens = new String[NumInputIntervalLines][];
                for(int i=0; i < NumInputIntervalLines; i++)
                {
                    TheLine = InputLines[InputIntervalStartLine.TheLineIndex + i];
                    // The limit -1 keeps trailing empty tokens, so a row with all its commas has a
                    // slot for every column, even when the last values are blank.
                    InputIntervalLineTokens[i] = TheLine.split(",", -1);
                }
                for(int i=0; i < OutputTokens.length; i++)
                {
                    // Overlaps are recomputed for each column, because a blank value in that
                    // column sets its weight to 0.
                    double[] OverlapProportions = GetOverlapProportions(
                        InputLines,
                        i, 
                        InputIntervalStartLine,
                        OutputIntervalStartSeconds, 
                        OutputIntervalEndSeconds,
                        NumInputIntervalLines
                    );

                    double TotalInputLineOverlapWithOutputLine = 0d;
                    for(int IntervalLineIndex = 0; IntervalLineIndex < NumInputIntervalLines; IntervalLineIndex++)
                    {
                        TotalInputLineOverlapWithOutputLine+= OverlapProportions[IntervalLineIndex];
                    }
                    // The date column gets the interval end formatted as yyyy-MM-dd HH:mm,
                    // whatever format the input used.
                    switch(Operations[i])
                    {
                        case DATE:
                            OutputTokens[i] = OutputDateTimeFormatter.format(OutputIntervalEndDateTime);
                            break;
                        // Splits totals by time share. With 30-minute input resampled to 15
                        // minutes, a row with 4.0 and overlap 0.5 adds 2.0. Blank values add
                        // nothing and are counted invalid, and a non-numeric value throws from
                        // parseDouble.
                        case SUM:
                            TheValue = 0d;
                            for(int IntervalLineIndex = 0; IntervalLineIndex < NumInputIntervalLines; IntervalLineIndex++)
                            {
                                TheString = InputIntervalLineTokens[IntervalLineIndex][i];
                                TheString = TheString.trim();
                                if(!TheString.equals(""))
                                {
                                    Temp = Double.parseDouble(TheString);
                                    TheValue+= Temp * OverlapProportions[IntervalLineIndex];
                                }
                                else
                                {
                                    NumInvalidValues[i]++;
                                }
                            }
                            if(TheValue < 0)
                            {
                                throw new Exception("Sorry, there is a negative value for a sum in STInterpolateTimeSeries");
                            }
                            OutputTokens[i] = Double.toString(TheValue);
                            break;
                        // MEAN rescales the overlaps to add up to 1 before weighting. If every
                        // value is blank the total is 0 and the output is left empty.
                        case MEAN:
                            for(int IntervalLineIndex = 0; IntervalLineIndex < NumInputIntervalLines; IntervalLineIndex++)
                            {
                                // Two rows with overlaps 0.5 and 1.0 become weights 1/3 and 2/3,
                                // so values 10 and 20 give about 16.67.
                                OverlapProportions[IntervalLineIndex] = OverlapProportions[IntervalLineIndex] / TotalInputLineOverlapWithOutputLine;
                            }
                            TheValue = 0d;
                            for(int IntervalLineIndex = 0; IntervalLineIndex < NumInputIntervalLines; IntervalLineIndex++)
                            {
                                try
                                {
                                    TheString = InputIntervalLineTokens[IntervalLineIndex][i];
                                    TheString = TheString.trim();
                                    if(!TheString.equals(""))
                                    {
                                        Temp = Double.parseDouble(TheString);
                                        TheValue+= Temp * OverlapProportions[IntervalLineIndex];
                                    }
                                    else
                                    {
                                        NumInvalidValues[i]++;
                                    }
                                }
                                catch(Exception e)
                                {
                                    throw e;
                                }
                            }
                            if(TheValue < 0)
                            {
                                int Placeholder = 12;
                            }
                            // With no weight, each rescaled overlap became 0/0, which is NaN.
                            // Forcing NaN makes AddToOutputTokens write an empty token.
                            if(TotalInputLineOverlapWithOutputLine == 0d)
                            {
                                TheValue = Double.NaN;
                            }
                            AddToOutputTokens(OutputTokens, i, TheValue);
                            break;
                        // Overlap is ignored here: any row in the window with a value takes part,
                        // however small its share of the interval.
                        case MIN:
                        case MAX:
                            TheValue = Double.NaN;
                            for(int IntervalLineIndex = 0; IntervalLineIndex < NumInputIntervalLines; IntervalLineIndex++)
                            {
                                TheString = InputIntervalLineTokens[IntervalLineIndex][i];
                                TheString = TheString.trim();
                                if(!TheString.equals(""))
                                {
                                    Temp = Double.parseDouble(TheString);
                                    if(Double.isNaN(TheValue))
                                    {
                                        TheValue = Temp;
                                    }
                                    else if(Operations[i] == OPERATION.MIN)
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
                                else
                                {
                                    NumInvalidValues[i]++;
                                }
                            }
                            // With no non-blank values the result stays NaN and is written as the
                            // text "NaN", unlike MEAN, which leaves the token empty.
                            OutputTokens[i] = Double.toString(TheValue);
                            break;
                        default:
                            OutputTokens[i] = "";
                            break;
                    }
                    if(OutputTokens[i].equals("null"))
                    {
                        int Placeholder = 12;
                    }
                }
            } // end input overlaps current interval end
           
            // Doubles the row buffer when it is full, copying the existing rows first.
            if(OutputLines.length == NumOutputLines)
            {
               String[] Temp2 = new String[OutputLines.length * 2];
               for(int j = 0; j < OutputLines.length; j++)
               {
                   Temp2[j] = OutputLines[j];
               }
               OutputLines = Temp2;
            }
            // Joins the tokens with commas and no quoting, so a token that contains a comma would
            // change the column count.
            String OutputLine = "";
            for(int i=0; i < OutputTokens.length; i++)
            {
                if(i != 0)
                {
                    OutputLine += ",";                        
                }
                OutputLine += OutputTokens[i];
            }
            OutputLines[NumOutputLines] = OutputLine;
            NumOutputLines++;
            
            // Update the stats
            for(int i=0; i < NumColumns; i++)
            {
                // Adds this row's counts into the run totals shown in the results report.
                TotalValidValues[i] += NumValidValues[i];
                TotalInvalidValues[i] += NumInvalidValues[i];
            }
            // Get ready for the next interval
            OutputIntervalEndDateTime = OutputIntervalEndDateTime.plusMinutes(OutputIntervals.Minutes);
            // The start is always derived from the new end, so each window stays exactly one
            // output length wide.
            OutputIntervalEndSeconds = OutputIntervalEndDateTime.toEpochSecond(UTZZone);
            OutputIntervalStartSeconds = OutputIntervalEndSeconds - OutputIntervalSeconds;
            
        } // end while output intervals    
        
        // Copies only the filled rows, so the unused buffer slots are not written to the file.
        String[] TrimmedOutputLines = new String[NumOutputLines];
        for(int i = 0; i < NumOutputLines; i++)
        {
            TrimmedOutputLines[i] = OutputLines[i];
        }

        STFileText.SaveLines(OutputFilePath, TrimmedOutputLines);
        
        // The output line count includes the header row.
        LinesOutput = NumOutputLines;
        LinesProcessed = InputLineIndex;
    }
    
    private String ResultText = "";

    
    @Override public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.BETA;
    }

    /**
     * Builds the Setup tab and keeps a reference to it for the button listener.
     */
    @Override public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception 
    {
        super.AddSettingsPanels(TheDialog);
        TheSetupPanel = new SetupPanel();
        TheDialog.AddTabPanel("Setup", TheSetupPanel,true);
    }
    
    @Override public String GetMenuItemText()
    {
        return "Interpolate Time Series...";
    }
    /**
     * Reports no inputs or outputs; the data comes from the file paths in the setup panel.
     */
    @Override public int GetNumInputs()
    {
        return 0;
    }
    @Override public int GetNumOutputs()
    {
        return 0;
    }
    /**
     * Runs the conversion inside a progress session; the finally block ends progress whether the
     * conversion succeeds or throws, and any error is passed on to the caller.
     */
    @Override public void Process() throws Exception
    {
        StartProgress("Running","");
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
            this.EndProgress();
        }
    };
    
    public STInterpolateTimeSeries() throws Exception
    {
        SetName("Interpolate Time Series");
    }
}
