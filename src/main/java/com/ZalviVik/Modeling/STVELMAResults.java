/*
 * Converts a VELMA daily results CSV into a discharge CSV in cubic feet per second. SetupPanel
 * loads the results path, watershed area and output path from the outer fields into dialog
 * controls, and writes the edited values back to those fields. Process wraps Process_ConvertFiles
 * in a progress indicator. Process_ConvertFiles reads the header to find the runoff and rain
 * columns. It then turns each row's runoff depth over the watershed area into a flow rate and
 * passes the collected lines to OutputLines, which trims the buffer and saves it.
 */
package com.ZalviVik.Modeling;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

/**
 * Class for converting VELMA results into more useful formats
 * 
 */
public class STVELMAResults extends STTransformPoint
{
	    /** Option for the daily results file path */
	private String ResultsFilePath = "D:\\Projects\\2022 Eel River\\VELMA v2.0\\Results\\BullCreek_Configuration_2010_2017_6_2\\DailyResults.csv";
        /**
         * Full path of the CSV file to write, offered on the Setup tab through a save-mode browse
         * control.
         */
        private String OutputFilePath = "D:\\Projects\\2022 Eel River\\VELMA v2.0\\Results\\BullCreek_Configuration_2010_2017_6_2\\DischargeCFS.csv";
	
	/**
	 * Heading text searched for, by substring, to find the runoff column in mm per day; it also
	 * becomes the fourth output heading, and no control edits it.
	 */
	private String ColumnName = "Runoff_All(mm/day)_Delineated_Average";

        /** Option for area in square meters */
	private double AreaInMeters = 7.15010289073E07;
        
        //// Setup tab in the Process Panel
        private class SetupPanel extends STProcessPanel
        {
                /** Filepath to VELMA daily results */
                private STBrowseControl DailyDataFilePathControl = null;
                /** Filepath for the converted output */
            private STBrowseControl OutputFilePathControl = null;
            /**
             * Edits AreaInMeters, which is in square meters, so a runoff depth in meters times it
             * gives a volume in cubic meters; it is read back with GetDouble.
             */
            private STTextFieldControl AreaControl = null;

            // Called from STSettingsDialog to set up the various controls
            @Override
            public void SetSettingsToUI() throws Exception
            {
                // Each control starts from the current outer field, so reopening the dialog shows
                // the values last stored by GetSettingsFromUI.
                DailyDataFilePathControl = AddBrowseControl("ResultsFilePath:",ResultsFilePath,STIO.MODE.LOAD);
                AreaControl = AddTextFieldControl("Watershed Area: ",AreaInMeters,"meters");
                OutputFilePathControl = AddBrowseControl("Output Folder:",OutputFilePath,STIO.MODE.SAVE);

                UpdateBounds();
            }

            // Called from STSettingsDialog to store the settings from the various controls
            @Override
            public void GetSettingsFromUI() throws Exception
            {
                // Must run after SetSettingsToUI, because the controls are created there and start
                // out null.
                ResultsFilePath = DailyDataFilePathControl.GetText();
                AreaInMeters = AreaControl.GetDouble();
                OutputFilePath = OutputFilePathControl.GetText();
            }
        }    		

        /** Control panel for results statistics */
        public class ResultsStatsPanel extends STControlPanel
        {
            // Refreshes the panel layout
            @Override
            public void SetSettingsToUI() throws Exception 
            {
                UpdateBounds();
            }
        }	
        
        /**
         * Copies the first OutputLineIndex entries into an exactly sized array, so the unused
         * trailing slots of the larger buffer are not saved.
         */
        private void OutputLines(String[] TempOutputLines,int OutputLineIndex,String FilePath)
                throws Exception
        {
            String[] FileLines = new String[OutputLineIndex];
            for (int i=0;i<OutputLineIndex;++i)
            {
                FileLines[i] = TempOutputLines[i];
            }
            
            STFileText.SaveLines(FilePath,FileLines);            
        }
        
        private void Process_ConvertFiles()
                throws Exception
        {
            String[] TheLines;
            TheLines = STFileText.LoadLines(ResultsFilePath,-1,STFileText.CHARSET.ASCII);
            
            //////// Figure out which columns we need to process
            int InputLineIndex = 0;
            // The first line is the header; splitting on plain commas means a quoted field that
            // holds a comma would shift every later column.
            String[] Headings = TheLines[InputLineIndex].split(",");
            ++InputLineIndex;
            int DischargeIndex = -1;
            int RainIndex = -1;
            // Year and day are taken by fixed position, the third and fourth columns, not by
            // heading.
            int YearIndex = 2;
            int DayIndex = 3;
            for (int i=0;i<Headings.length;++i)
            {
                String Heading = Headings[i];
                // Matching is by substring, and a later matching heading replaces an earlier one.
                if (Heading.contains(ColumnName))
                {
                    DischargeIndex = i;
                }
                if (Heading.contains("Rain(mm/day)_Delineated_Average"))
                {
                    RainIndex = i;
                }
            }
            
            // Room for the new header plus every input line, one slot more than the data needs;
            // OutputLines saves only the filled slots.
            int NumOutputLines = TheLines.length+1;
            String[] OutputLines = new String[NumOutputLines];
            int OutputLineIndex = 0;
            OutputLines[OutputLineIndex] = "Year,Day,Rain(mm/day)_Delineated_Average,"+ColumnName+",DischargeCFS";
            ++OutputLineIndex;

            // 86,400 seconds.
            double SecondsPerDay = 1440 * 60;

            // Process the input lines and store them into temporary arrays
            while (InputLineIndex < TheLines.length)
            {
                String InputLine = TheLines[InputLineIndex];  
                ++InputLineIndex;
                
                String[] InputTokens = InputLine.split(",");
                
                // Output format is: Year,Day,Rain,Runoff,DischargeCFS

                String Year = InputTokens[YearIndex];
                String Day = InputTokens[DayIndex];
                String Rain = InputTokens[RainIndex];
                // Parsed so it can be converted; when it is concatenated later it prints in Java's
                // Double form, so an input of 3 is written as 3.0, while year, day and rain pass
                // through as text.
                Double RunOffMM = Double.parseDouble(InputTokens[DischargeIndex]);
                
                // Process
                /// Get Runoff M
                double RunOffMeters = RunOffMM / 1000;
                /// Get Discharge CMS
                double DischargeCMS = RunOffMeters * AreaInMeters;
                /// Get Discharge CFS
                double DischargeCFD = DischargeCMS * 35.31467;
                // With the default area, 1 mm is 0.001 m, and times 71,501,029 square meters that
                // is about 71,501 cubic meters for the day. Times 35.31467 gives about 2,525,035
                // cubic feet, and dividing by 86,400 gives about 29.2 cubic feet per second.
                double DischargeCFS = DischargeCFD / SecondsPerDay;
                
                // Store in the output array
                OutputLines[OutputLineIndex] = 
                        Year + "," + 
                        Day + "," + 
                        Rain + "," + 
                        RunOffMM + "," + 
                        Double.toString(DischargeCFS);
                ++OutputLineIndex;
            }
            
            // Now that we have all the output lines, put them all into a file
            if (DischargeIndex != -1)
            {
                // The file is written only when the runoff heading was found.
                OutputLines(OutputLines,OutputLineIndex,OutputFilePath);
            }
        }

        @Override
        public STBase.PHASE GetPhase()
        {
            return STBase.PHASE.BETA;
        }

        // Adds the STSettingsDialog tabs
        @Override
        public void AddSettingsPanels(STSettingsDialog TheDialog)
                throws Exception
        {
            super.AddSettingsPanels(TheDialog);
            // Adds the Setup tab after the base class has added its own panels.
            TheDialog.AddTabPanel("Setup",new SetupPanel(),true);
        }

        @Override
        public String GetMenuItemText()
        {
            return "VELMA Result Formatting...";
        }
        
        @Override
	public int GetNumInputs()
	{
            // Reads and writes files directly, so it takes no input objects.
            return 0;
	}

        // The tool creates no output objects so returns 0
	@Override
	public int GetNumOutputs()
	{
            return 0;
	}
        
        @Override
        public void Process()
                throws Exception
        {
            // EndProgress sits in finally, so the progress display closes whether the conversion
            // succeeds or throws; the exception is rethrown unchanged.
            StartProgress("Running","");
            try
            {
                Process_ConvertFiles();
            }
            catch (Exception e)
            {
                throw e;
            }
            finally
            {
                EndProgress();
            }
        }
                
        public STVELMAResults()
                throws Exception
        {
            // This name differs from the menu text returned by GetMenuItemText.
            SetName("VELMA Result Formatting");
        }
}
