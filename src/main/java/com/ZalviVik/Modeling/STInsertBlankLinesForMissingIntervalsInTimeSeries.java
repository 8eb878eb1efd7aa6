/*
 * Reads a comma-separated time series whose first line is a header and whose first column holds
 * timestamps. It writes a copy with a blank row for each missing interval step, and it drops rows
 * that fall before or between steps. SetupPanel copies the user's paths and interval into the
 * outer fields. Process loads the input, runs InsertBlankLinesForIntervals and saves the result.
 * The two counters that method updates are shown by ResultsStatsPanel, which ProcessCompleted
 * opens after a run without errors.
 */
package com.ZalviVik.Modeling;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STDateTimeUtil;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

public class STInsertBlankLinesForMissingIntervalsInTimeSeries extends STTransformPoint 
{
    /**
     * Default shown in the setup panel; GetSettingsFromUI replaces it, and Process refuses to run
     * when it equals OutputFilePath.
     */
    private String InputFilePath = 
        "D:\\Projects\\2022 Eel River\\2_Working\\WeatherData\\Dailys\\Scotia_Weather_2018.csv";
        
    private String OutputFilePath = 
        "D:\\Projects\\2022 Eel River\\2_Working\\WeatherData\\Dailys\\Scotia_Weather_2018_fixed.csv";

    /**
     * Step of the expected clock. Its Minutes value also picks the timestamp pattern for inserted
     * rows: steps under 1440 minutes include hours and minutes, and longer steps give only the
     * date.
     */
    private STInterpolateTimeSeries.INTERVALS DesiredInterval = STInterpolateTimeSeries.INTERVALS.THRITY_MINUTES;

    /**
     * Incremented once per inserted blank row inside InsertBlankLinesForIntervals and read by
     * ResultsStatsPanel.
     */
    private int NumMissingLines= 0;
    /**
     * Incremented once per input row that is not written because it falls before or between
     * expected steps.
     */
    private int NumExtraLines= 0;
       
    /**
     * Column of each blank row that receives the formatted timestamp; the incoming timestamp
     * itself is always read from column 0.
     */
    private int DateIndex= 0;

    /**
     * Plain comma splitting, so a quoted field that contains a comma shifts the column that Index
     * selects.
     */
    private LocalDateTime GetDateTimeFromLine(String TheLine, int Index) throws Exception
    {
        String TheTokens[]= TheLine.split(",");
        String DateTimeString= TheTokens[Index];
        
        return STDateTimeUtil.GetDateTime(DateTimeString);
    }

    /**
     * No zero padding is applied, so 5 March 2018 gives "2018-3-5".
     */
    private String GetDateString(LocalDate TheDate)
    {
        String DateString= 
            TheDate.getYear() +"-" +
            TheDate.getMonthValue() +"-" +
            TheDate.getDayOfMonth();
            
        return DateString;
    }

    private void PrintDate(LocalDate TheDate)
    {
        System.out.println(GetDateString(TheDate));
    }

    /**
     * Copies the first OutputLineIndex entries into an exactly sized array before saving, so
     * unused trailing buffer slots are not written.
     */
    private void OutputLines(String TempOutputLines[], int OutputLineIndex) throws Exception
    {
	String FileLines[]= new String[OutputLineIndex];

	for (int i= 0; i < OutputLineIndex; i++)
	    FileLines[i]= TempOutputLines[i];

        STFileText.SaveLines(OutputFilePath, FileLines);
    }

    private class SetupPanel extends STProcessPanel
    {
        private STBrowseControl InputFilePathControl= null;
        private STBrowseControl OutputFilePathFilePathControl= null;
        private STComboBoxControl DesiredIntervalControl= null;

        public void SetSettingsToUI() throws Exception
        {
            AddValueControl("Description:", "Adds lines to the file for any missing dates.  Value entries are blank.");

	    InputFilePathControl= AddBrowseControl("Input File Path:", InputFilePath, STIO.MODE.LOAD);
	    DesiredIntervalControl= AddComboBoxControl("Interval:", STInterpolateTimeSeries.INTERVALS.values(), DesiredInterval);
            OutputFilePathFilePathControl= AddBrowseControl("Output File Path:", OutputFilePath, STIO.MODE.LOAD);
    
            UpdateBounds();
        }

        /**
         * Writes the control values back into the enclosing instance, where Process and
         * InsertBlankLinesForIntervals read them.
         */
        public void GetSettingsFromUI() throws Exception
        {
            InputFilePath= InputFilePathControl.GetText();
            DesiredInterval= (STInterpolateTimeSeries.INTERVALS)DesiredIntervalControl.GetSelectedItem();
            OutputFilePath= OutputFilePathFilePathControl.GetText();
        }

        /**
         * ErrorOccurred suppresses the results dialog, so the counters are shown only after a run
         * that finished without errors.
         */
        public void ProcessCompleted(boolean ErrorOccurred) throws Exception
        {
            if (!ErrorOccurred)
            {
                STSettingsDialog TheDialog= 
                    new STSettingsDialog(null, false, STInsertBlankLinesForMissingIntervalsInTimeSeries.this, null, false);
                TheDialog.setTitle("Time Series Fix");
                TheDialog.AddTabPanel("Results", new ResultsStatsPanel(), false);
                TheDialog.UpdateBounds();
                TheDialog.setVisible(true);
            }
        }
    }

    public class ResultsStatsPanel extends STControlPanel
    {
        public void SetSettingsToUI() throws Exception
        {
            AddValueControl("Number of Missing Rows:", NumMissingLines);
            AddValueControl("Number of Extra Rows:", NumExtraLines);

            UpdateBounds();
        }
    }

    /**
     * Expects a header line followed by rows sorted ascending by the first column. Returns the
     * header, the kept rows and the inserted blank rows in time order.
     */
    private String[] InsertBlankLinesForIntervals(String InputLines[]) throws Exception
    {
        String TheLine;
        String Tokens[];
        String BlankTokens[];
        // Rows are gathered in this fixed buffer and trimmed at the end, so output is limited to
        // one million lines including the header.
        String OutputLines[]= new String[1000000];
        int OutputLineIndex= 0;
        int InputLineIndex= 0;

        //Set the output date time format
        DateTimeFormatter TheDateFormatter= DateTimeFormatter.ofPattern(DesiredInterval.Minutes < 24*60 ? "MM/dd/yyyy HH:mm" : "MM/dd/yyyy");

        //Get the column headings
        TheLine= InputLines[InputLineIndex];
        // The header is copied unchanged and fixes the width of blank rows; an empty input array
        // fails on the header read.
        InputLineIndex++;

        //Add the column headings to the output
	OutputLines[OutputLineIndex++]= TheLine;

        //Set up tokens from the headings
        Tokens= TheLine.split(",");

        //set up blank tokens
        BlankTokens= new String[Tokens.length];
        // One shared array is reused for every blank row; only the DateIndex slot is overwritten,
        // so the other fields stay empty.
        Arrays.fill(BlankTokens, "");

        // Stays null until the first data row, which seeds the clock, so nothing is ever inserted
        // before the first row.
        LocalDateTime CurrentDateTime= null;
        while (InputLineIndex < InputLines.length)
        {
            //Get the next line and its date
            TheLine= InputLines[InputLineIndex++];
            Tokens= TheLine.split(",");
            String DateTimeString= Tokens[0];
            LocalDateTime LineDateTime= STDateTimeUtil.GetDateTime(DateTimeString);

            if (CurrentDateTime == null)
                CurrentDateTime= LineDateTime;
            else
            if (LineDateTime.isBefore(CurrentDateTime))
            {
                // A row earlier than the expected time, such as a repeated timestamp, is counted
                // as extra and dropped.
                System.out.println("Skipping date: " +DateTimeString);
                NumExtraLines++;
            }
            else
            if (LineDateTime.isAfter(CurrentDateTime))
            {
                //if current date is before the line date, add missing blank lines
                while (LineDateTime.isAfter(CurrentDateTime))
                {
                    // With a 30-minute step, expected 00:30 and a row at 01:00, one blank row
                    // stamped 00:30 is added and the clock moves to 01:00, which then matches the
                    // row.
                    System.out.println("Adding line: " +CurrentDateTime);
                    NumMissingLines++;

                    BlankTokens[DateIndex]= TheDateFormatter.format(CurrentDateTime);

                    String OutputLine= "";
                
                    // The field count comes from the current data row, capped at the header width,
                    // so a short row produces a short blank row.
                    for (int i= 0; i < Math.min(Tokens.length, BlankTokens.length); i++)
                    {
                        if (i != 0)
                            OutputLine += ",";

                        OutputLine += BlankTokens[i];
                    }

                    OutputLines[OutputLineIndex++]= OutputLine;
                    CurrentDateTime= CurrentDateTime.plusMinutes(DesiredInterval.Minutes);
                }

                // A row that falls between interval steps is not written and is counted as extra.
                if (!LineDateTime.equals(CurrentDateTime))
                {
                    // With expected 00:30 and a row at 00:45, a blank 00:30 row is inserted, the
                    // clock moves to 01:00, and the 00:45 row is dropped.
                    System.out.println("Skipping date: " +DateTimeString);
                    NumExtraLines++;
                }
            }

            //Add the real line to the output
            if ((InputLineIndex <= InputLines.length) && LineDateTime.equals(CurrentDateTime))
            {   
                // A matching row is written unchanged and the clock advances one step. The next
                // row is then expected at the new time.
                OutputLines[OutputLineIndex++]= TheLine;
                CurrentDateTime= CurrentDateTime.plusMinutes(DesiredInterval.Minutes);
            }
        }

        //Copy output lines to the result array
        String FileLines[]= new String[OutputLineIndex];

        for (int i= 0; i < OutputLineIndex; i++)
            FileLines[i]= OutputLines[i];

        return FileLines;
    }

    public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.BETA;
    }

    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    { 
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Setup", new SetupPanel(), true);
    }

    public String GetMenuItemText()
    {
        return "Insert Blank Lines For Missing Days In Time Series...";
    }

    public int GetNumInputs(){return 0;}

    public int GetNumOutputs(){return 0;}

    public void Process() throws Exception
    {
        StartProgress("Running", "");
        
        try
        {
            // The input is loaded fully before saving, but identical paths are rejected outright.
            if (InputFilePath.equals(OutputFilePath))
            {
                throw new Exception("Sorry, the input file and output file paths cannot be the same.");
            }
            else        
            {
                String TheLines[]= STFileText.LoadLines(InputFilePath, -1, STFileText.CHARSET.ASCII);
                TheLines= InsertBlankLinesForIntervals(TheLines);
                STFileText.SaveLines(OutputFilePath, TheLines);
            }
        }
        catch(Exception e)
        {
            // Rethrowing lets the finally block close the progress display before the caller sees
            // the error.
            throw e;
        }
        finally
        {
            EndProgress();
        }
    }
        
    public STInsertBlankLinesForMissingIntervalsInTimeSeries() throws Exception
    {
        super();
        SetName("Insert Blank Lines For Missing Days In Time Series");
    }
}
