/*
 * Turns a daily CSV of mean temperature, precipitation and discharge into separate single-column
 * VELMA time series files, one value per line with no header. SetupPanel moves the input path,
 * output folder, file prefix and watershed area between the dialog and the outer fields. Process
 * wraps Process_ConvertFiles in a progress indicator. Process_ConvertFiles finds columns by
 * heading, reads rows until the first blank one and keeps the first and last years seen. It
 * converts discharge in cubic feet per second to runoff depth in mm per day, then writes each
 * found column through OutputLines to a file named from the prefix and year range.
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
import com.ZalviVik.Utility.STFileUtil;

import java.time.LocalDate;

/**
 * Class for converting daily data (mean temperature, precipitation and discharge)
 * into VELMA time series files.
 * 
 */
public class STVELMATimeSeriesPrep extends STTransformPoint
{
	    /** Option for the daily data file path */
	private String DailyDataFilePath = "D:\\Projects\\2022 Eel River\\2_Working\\Watersheds\\ElderCreek\\Discharge\\Test\\ElderCreek_2014_2017_fixed.csv";
    /**
     * Folder that receives the output files; the prefix, a label for the kind of data and the year
     * range are added to it to form each file name.
     */
    private String OutputFolderPath = "D:\\Projects\\2022 Eel River\\2_Working\\Watersheds\\ElderCreek\\Discharge\\Test\\";

        /** Option for area in square meters */
	private double AreaInMeters = 16740000.0;
        /**
         * Start of every output file name; with this default, the precipitation file for 2014 to
         * 2017 is named Watershed_Precip_2014_2017.csv.
         */
        private String FilePrefix = "Watershed_";
        
        //// Setup tab in the Process Panel
        private class SetupPanel extends STProcessPanel
        {
                /** Filepath to daily data */
                private STBrowseControl DailyDataFilePathControl = null;
                /** Folder for the output files */
            private STBrowseControl OutputFilePathControl = null;
            /**
             * Edits AreaInMeters, in square meters; discharge is divided by it, so an area of zero
             * makes every runoff value infinite.
             */
            private STTextFieldControl AreaControl = null;
            /** Prefix text for files */
            private STTextFieldControl FilePrefixControl = null;

            // Called from STSettingsDialog to set up the various controls
            @Override
            public void SetSettingsToUI() throws Exception
            {
                // Each control starts from the current outer field, so reopening the dialog shows
                // the values last stored by GetSettingsFromUI.
                DailyDataFilePathControl = AddBrowseControl("Daily Data:",DailyDataFilePath,STIO.MODE.LOAD);
                OutputFilePathControl = AddBrowseControl("Output Folder:",OutputFolderPath,STIO.MODE.SAVE);
                // Marks this browse control as holding a folder rather than a file path.
                OutputFilePathControl.SetContainsFolderPath(true);
                FilePrefixControl = AddTextFieldControl("File Prefix: ",FilePrefix);
                
                AreaControl = AddTextFieldControl("Area: ",AreaInMeters,"meters");
 
                UpdateBounds();
            }

            // Called from STSettingsDialog to store the settings from the various controls
            @Override
            public void GetSettingsFromUI() throws Exception
            {
                // Must follow SetSettingsToUI, which creates the controls that start out null.
                DailyDataFilePath = DailyDataFilePathControl.GetText();
                OutputFolderPath = OutputFilePathControl.GetText();
                AreaInMeters = AreaControl.GetDouble();
                FilePrefix = FilePrefixControl.GetText();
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
         * Months and days are not zero-padded, so 5 March 2014 becomes 2014-3-5.
         */
        private String GetDateString(LocalDate TheDate)
        {
            String DateString = TheDate.getYear() + "-" + 
                    TheDate.getMonthValue() + "-" + 
                    TheDate.getDayOfMonth();
            return DateString;
        }
        
        /**
         * Expects slash-separated dates with the year third, so 3/5/2014 gives 2014; a date with
         * fewer than two slashes throws ArrayIndexOutOfBoundsException.
         */
        private String GetYearFromDateString(String TheDate)
        {
            String[] Tokens = TheDate.split("/");
            return Tokens[2];
        }
        
        private void PrintDate(LocalDate TheDate)
        {
            System.out.println(GetDateString(TheDate));
        }
        
        /**
         * Saves only the first OutputLineIndex entries. The name is the given base plus StartDate,
         * an underscore, EndDate and .csv, so a base ending in Precip_ with years 2014 and 2017
         * ends in Precip_2014_2017.csv.
         */
        private void OutputLines(String[] TempOutputLines,int OutputLineIndex,String FilePath,String StartDate,String EndDate)
                throws Exception
        {
            String[] FileLines = new String[OutputLineIndex];
            for (int i=0;i<OutputLineIndex;++i)
            {
                FileLines[i] = TempOutputLines[i];
            }
            
            String OutputFilePath = FilePath + StartDate + "_" + EndDate + ".csv";            
            STFileText.SaveLines(OutputFilePath,FileLines);            
        }
        
        private void Process_ConvertFiles()
                throws Exception
        {
            String[] TheLines;
            TheLines = STFileText.LoadLines(DailyDataFilePath,-1,STFileText.CHARSET.ASCII);
            
            //////// Figure out which columns we need to process
            int InputLineIndex = 0;
            // Header line; each data row below it must split on commas into the same column order.
            String[] Headings = TheLines[InputLineIndex].split(",");
            ++InputLineIndex;
            int DateIndex = -1;
            int TempMeanIndex = -1;
            int DischargeIndex = -1;
            int PrecipIndex = -1;
            for (int i=0;i<Headings.length;++i)
            {
                // Headings are lowercased and matched by substring, so TempMean, Discharge_cfs or
                // PRECIP all match; if several headings contain the same word, the last one wins.
                String Heading = Headings[i].toLowerCase();
                if (Heading.contains("tempmean"))
                {
                    TempMeanIndex = i;
                }
                if (Heading.contains("discharge"))
                {
                    DischargeIndex = i;
                }
                if (Heading.contains("precip"))
                {
                    PrecipIndex = i;
                }
                if (Heading.contains("date"))
                {                    
                    DateIndex = i;                    
                }
            }
            
            // One slot per data line after the header; fewer slots are filled if a blank row ends
            // the data early.
            int NumOutputLines = TheLines.length-1;
            String[] RunoffLines = new String[NumOutputLines];
            String[] TempMeanLines = new String[NumOutputLines];
            String[] PrecipLines = new String[NumOutputLines];
            int OutputLineIndex = 0;

            double SecondsPerDay = 1440 * 60;
            
            String StartYear = "";
            String EndYear = "";

            // Process the input lines and store them into temporary arrays
            boolean Done = false;
            // Stops after the last data line or at the first blank row, so anything after that
            // row, trailing empty lines included, is ignored.
            for (int i=0;(i<NumOutputLines) && (Done == false);++i)
            {
                String InputLine = TheLines[InputLineIndex];  
                ++InputLineIndex;
                
                // An empty line ends the data.
                if (InputLine.equals(""))
                {
                    Done = true;
                }
                else
                {
                    String[] InputTokens = InputLine.split(",");

                    // A row whose first field is empty, such as one made only of commas, also ends
                    // the data.
                    if ((InputTokens.length == 0) || InputTokens[0].equals(""))
                    {
                        Done = true;
                    }
                    else
                    {
                        // Keep track of the years, so we know how to label our output files
                        try
                        {
                            // StartYear comes from the first data row only, while EndYear is
                            // overwritten on every row, so the file names span the range only when
                            // rows are in date order.
                            if (StartYear.equals(""))
                            {
                                StartYear = GetYearFromDateString(InputTokens[DateIndex]);
                            }
                            EndYear = GetYearFromDateString(InputTokens[DateIndex]);
                        }
                        catch(Exception e)
                        {
                            throw e;
                        }

                        // Store the mean temperature
                        if (TempMeanIndex != -1)
                        {
                            // Values are parsed and rewritten in Java's Double form, so 12 is
                            // written as 12.0.
                            double TempMeanC = Double.valueOf(InputTokens[TempMeanIndex]);
                            TempMeanLines[OutputLineIndex] = Double.toString(TempMeanC);
                        }

                        // Store the precipitation
                        if (PrecipIndex != -1)
                        {
                            double PrecipMM = Double.valueOf(InputTokens[PrecipIndex]);
                            PrecipLines[OutputLineIndex] = Double.toString(PrecipMM);
                        }

                        // Convert into Runoff mm/day
                        if (DischargeIndex != -1)
                        {
                            double DischargeCFS;
                            try
                            {
                                DischargeCFS = Double.valueOf(InputTokens[DischargeIndex]);
                            }
                            catch(Exception e)
                            {
                                throw new Exception("Sorry, there was a problem processing the data at line " + 
                                        InputLineIndex + ".  Please run the tool to fix issues.");
                            }
                            /// Convert CFS to CFD
                            double DischargeCFD = DischargeCFS * SecondsPerDay;
                            /// CFD to CMS
                            double DischargeCMS = DischargeCFD / 35.31467;
                            /// CMS to M
                            double RunOffMeters = DischargeCMS / AreaInMeters;
                            /// M to mm
                            double RunOffMM = RunOffMeters * 1000;
                            // For example, 10 cubic feet per second with the default area is
                            // 864,000 cubic feet per day. Divided by 35.31467 that is about 24,466
                            // cubic meters, and divided by 16,740,000 square meters about 0.00146
                            // m, or about 1.46 mm per day.
                            RunoffLines[OutputLineIndex] = Double.toString(RunOffMM);
                        }

                        // Advanced only for stored rows, so the three output arrays fill the same
                        // slots and the files stay line-aligned.
                        ++OutputLineIndex;
                    }
                }
            }
                        
            // Now that we have all the output lines, put them all into a file
            String OutputFilePath = STFileUtil.AppendPaths(OutputFolderPath,FilePrefix);
            // A file is written only for each column whose heading was found; all of them share
            // the same row count and year range.
            if (TempMeanIndex != -1)
            {
                OutputLines(TempMeanLines,OutputLineIndex,OutputFilePath + "_TempMean_",StartYear,EndYear);
            }

            if (PrecipIndex != -1)
            {
                OutputLines(PrecipLines,OutputLineIndex,OutputFilePath + "Precip_",StartYear,EndYear);
            }

            if (DischargeIndex != -1)
            {
                OutputLines(RunoffLines,OutputLineIndex,OutputFilePath + "Runoff_",StartYear, EndYear);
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
            return "STVELMA Time Series Prep...";
        }
        
        @Override
	public int GetNumInputs()
	{
            // Reads and writes files itself, so it takes no input objects.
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
                
        public STVELMATimeSeriesPrep()
                throws Exception
        {
            // This name differs from the menu text returned by GetMenuItemText.
            SetName("VELMA Time Series Prep");
        }
}
