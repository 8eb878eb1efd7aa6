/*
 * Converts a fixed-width weather observation text file into a comma-separated file with a readable
 * date column, and counts observation, moisture and measurement codes for a results summary. The
 * Setup panel writes the chosen paths and the column option into the outer fields, and Process
 * wraps the conversion in a progress bar. The conversion reads the whole file, splits each line at
 * fixed character offsets and writes every row in one save. The counters are plain fields shared
 * with the results panel, which opens only after a run that finished without error and reads them
 * as they stand at that moment.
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
import com.ZalviVik.Settings.STTextAreaControl;
import com.ZalviVik.Settings.STTextFieldControl;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

@SuppressWarnings("preview")
public class STRAWSDataToReadable extends STTransformPoint
  {

  // Settings and variables for process
  private final DateTimeFormatter DateFormatter = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm");
  /**
   * Default paths shown in the Setup panel; GetSettingsFromUI overwrites them with whatever the
   * user picked.
   */
  private String InputPath = "D:\\Watersheds\\Weather\\Laytonville_FW13_Sorted_2.csv";
  private String OutputPath = "D:\\Watersheds\\Weather\\Laytonville_FW13_Readable_2.csv";
  /**
   * When false, each row keeps only six columns: date, temperature, humidity, wind speed,
   * precipitation and solar radiation.
   */
  private boolean OutAll = false;
    private int MissingTemps = 0;
    private int TotalLines = 0;
    private int NumObservationPublishedNFDRS = 0;
    private int NumObservationRAWS = 0;
    private int NumObservationForecast = 0;
    private int NumObservationOther = 0;
    /**
     * Allocated at the start of each conversion and indexed directly by the parsed one-digit code;
     * still null before the first run, so the results panel must not be built until a conversion
     * has run.
     */
    private int[] NumMoistureTypeCodes;
    private int[] NumMeasurementTypeCodes;

  /***************************************************************
   * Panel with the input and output settings.
   ***************************************************************/
  private class SetupPanel extends STProcessPanel
    {

    private STBrowseControl DailyDataFilePathControl = null;
    private STBrowseControl OutputFilePathControl = null;
    private STTextFieldControl MinutesPerLineControl = null;
    private STCheckBoxControl OutAllControl = null;
    private STCheckBoxControl DoSortControl = null;

    @Override
    public void SetSettingsToUI() throws Exception
      {
      // Each control starts from the current field value, so reopening the dialog shows the last
      // settings used.
      DailyDataFilePathControl = AddBrowseControl("RAWS File:", InputPath, STIO.MODE.LOAD);
      OutputFilePathControl = AddBrowseControl("Output Folder:", OutputPath, STIO.MODE.SAVE);
      OutAllControl = AddCheckBoxControl("Output All Columns", OutAll);
      UpdateBounds();
      }

    /***************************************************************
     * Read the settings back from the controls.
     ***************************************************************/
    @Override
    public void GetSettingsFromUI() throws Exception
      {
      // Reads the controls created in SetSettingsToUI, so that method must have run first or these
      // references are still null.
      InputPath = DailyDataFilePathControl.GetText();
      OutputPath = OutputFilePathControl.GetText();
      OutAll = OutAllControl.GetSelected();
      }

    /***************************************************************
     * When computing is done, show results to user.
     ***************************************************************/
    @Override
    public void ProcessCompleted(boolean ErrorOccurred) throws Exception
      {
      if (ErrorOccurred == false)
        {
        // Opened only on success, because the results panel reads the counters and code arrays
        // that the conversion fills in.
        STSettingsDialog TheDialog = new STSettingsDialog(null, false, STRAWSDataToReadable.this, null, false);
        TheDialog.setTitle("RAWS Data To Readable Results");
        TheDialog.AddTabPanel("Results", new ResultsStatsPanel(), false);
        TheDialog.UpdateBounds();
        TheDialog.setVisible(true);
        }
      }
    }

  public class ResultsStatsPanel extends STControlPanel
    {

    @Override
    public void SetSettingsToUI() throws Exception
      {
      // The timestamp records when the summary was built, not when the data were observed.
      LocalDateTime Date = LocalDateTime.now();
      String TheText = "";

      TheText += "The text below provides a summary of the results of processing this file.\n";

      TheText += "Processed on: " + DateFormatter.format(Date) + "\n";
      TheText += "\n";
      TheText += "Total Lines: " + TotalLines + "\n";

      TheText += "\n";
      TheText += "Number of Observations By Type: \n";
      TheText += "- Published NFDRS: " + NumObservationPublishedNFDRS + "\n";
      TheText += "- RAWS: " + NumObservationRAWS + "\n";
      TheText += "- Forecast: " + NumObservationForecast + "\n";
      TheText += "- Other: " + NumObservationOther + "\n";

      TheText += "\n";
      TheText += "Moisture Type Codes: \n";
      // Only slots 1 to 3 are shown; a code of 0 would still be counted in slot 0 but never
      // reported.
      TheText += "- Wet bulb: " + NumMoistureTypeCodes[1] + "\n";
      TheText += "- Relative Humidity: " + NumMoistureTypeCodes[2] + "\n";
      TheText += "- Dewpoint: " + NumMoistureTypeCodes[3] + "\n";

      TheText += "\n";
      TheText += "Moisture Type Codes: \n";
      TheText += "- U.S.: " + NumMeasurementTypeCodes[1] + "\n";
      TheText += "- Metric: " + NumMeasurementTypeCodes[2] + "\n";

      TheText += "\n";
      TheText += "Data Format Web Page: https://famit.nwcg.gov/applications/FireAndWeatherData/Formats/WXOBS13FileLayout\n";

STTextAreaControl TheResultsControl = AddTextAreaControl(STTextAreaControl.STYLE.EDIT, "Results:", TheText, 300);
      TheResultsControl.SetOffsetFromBottom(20);
      TheResultsControl.SetOffsetFromRight(20);

      UpdateBounds();
      }
    }

  /**
   * Loads the input, writes a header, turns each record into one CSV row while updating the
   * counters, then trims and saves the rows. Any exception from parsing or saving leaves the run
   * unfinished, and no output file is written.
   */
  private void Process_ConvertFiles() throws Exception
    {
    // The whole file is held in memory as ASCII lines before any record is processed.
    String[] TheInputLines = STFileText.LoadLines(InputPath, -1, STFileText.CHARSET.ASCII);
    int NumInputLines = TheInputLines.length;

    // Reset on every run so that a second conversion does not add to the previous totals.
    MissingTemps = 0;
    TotalLines = 0;
    NumObservationPublishedNFDRS = 0;
    NumObservationRAWS = 0;
    NumObservationForecast = 0;
    NumObservationOther = 0;
    // Sizes 4 and 5 let codes 0 to 3 and 0 to 4 be used as indexes without an offset.
    NumMoistureTypeCodes = new int[4];
    NumMeasurementTypeCodes = new int[5];

    // Header names must follow the same order and the same OutAll conditions as the row builder
    // below, or values end up under the wrong headings.
    String OutputLine = "";
     if (OutAll == true) OutputLine += "RecordType,";
     if (OutAll == true) OutputLine += "StationNumber,";
     OutputLine += "DateTime,";
     if (OutAll == true) OutputLine += "ObservationType,";
     if (OutAll == true) OutputLine += "State,";
     OutputLine += "TempMean(F),";
     OutputLine += "Humidity(%),";
     if (OutAll == true) OutputLine += "WindDir,";
     OutputLine += "WindSpeed(mph),";
     if (OutAll == true) OutputLine += "FuelMoisture,";
     if (OutAll == true) OutputLine += "MaxTempC,";
     if (OutAll == true) OutputLine += "MinTempC,";
     if (OutAll == true) OutputLine += "MaxHumidity,";
     if (OutAll == true) OutputLine += "MinHumidity,";
     if (OutAll == true) OutputLine += "PrecipDuration,";
     OutputLine += "Precip(ThousandsOfInch),";
     if (OutAll == true) OutputLine += "WetFlag,";
     if (OutAll == true) OutputLine += "HerbaceousGreeness,";
     if (OutAll == true) OutputLine += "ShrubGreeness,";
     if (OutAll == true) OutputLine += "MoistureTypeCode,";
     if (OutAll == true) OutputLine += "MeasurementTypeCode,";
     if (OutAll == true) OutputLine += "SeasonCode,";
     OutputLine += "SolarRadiation(WattsPerSquareMeter),";
     if (OutAll == true) OutputLine += "WindDirectionGusts,";
     if (OutAll == true) OutputLine += "SpeedGust,";
     if (OutAll == true) OutputLine += "SnowFlag";
     OutputLine += "";
    int OutputLineIndex = 0;
    // One header plus at most one row per input line always fits in this capacity; the unused tail
    // is cut off after the loop.
    String[] OutputLines = new String[2*NumInputLines + 1];
    OutputLines[OutputLineIndex] = OutputLine;
    OutputLineIndex++;

    // Read through input lines    
    int InputLineIndex = 0;
    while (InputLineIndex < NumInputLines)
      {
      // Update progress bar
      UpdateProgress("Writing lines", 0, NumInputLines, InputLineIndex);

      // Get values for this line
      String TheLine = TheInputLines[InputLineIndex];
      
      // Process record...
      InputLineIndex++;

     // Split the fixed-width record into its fields
     String RecordType = TheLine.substring(0,3);
    // Offsets follow the fixed record layout. Any line shorter than 75 characters, including a
    // blank trailing line, makes substring throw StringIndexOutOfBoundsException and stops the run
    // before the save.
    String StationNumber = TheLine.substring(3,9);
    String ObservationDate = TheLine.substring(9,17);
    String ObservationTime = TheLine.substring(17,21);
    String ObservationType = TheLine.substring(21,22);
    String State = TheLine.substring(22,23);
    // Field text is copied as is, with no trimming or unit conversion, so padding or leading zeros
    // pass straight into the CSV.
    String Temp = TheLine.substring(23,26);
    String AtmoMoisture = TheLine.substring(26,29);
    String WindDir = TheLine.substring(29,32);
    String WindSpeed = TheLine.substring(32,35);
    String FuelMoisture = TheLine.substring(35,37);
    String MaxTemp = TheLine.substring(37,40);
    String MinTemp = TheLine.substring(40,43);
    String MaxHumidity = TheLine.substring(43,46);
    String MinHumidity = TheLine.substring(46,49);
    String PrecipDuration = TheLine.substring(49,51);
    String PrecipAmount = TheLine.substring(51,56);
    String WetFlag = TheLine.substring(56,57);
    String HerbaceousGreeness = TheLine.substring(57,59);
    String ShrubGreeness = TheLine.substring(59,61);
    String MoistureTypeCode = TheLine.substring(61,62);
    String MeasurementTypeCode = TheLine.substring(62,63);
    String SeasonCode = TheLine.substring(63,64);
    String SolarRadiation = TheLine.substring(64,68);
    String WindDirectionGusts = TheLine.substring(68,71);
    String SpeedGust = TheLine.substring(71,74);
    String SnowFlag = TheLine.substring(74,75);

    // O(bserved) - Published NFDRS 
    // R - RAWS
    // F - Forecast 
    // X - Other
    if (ObservationType.equals("O")) NumObservationPublishedNFDRS++;
    // A type letter other than these four is counted nowhere, so the four totals can add up to
    // fewer than the number of rows.
    if (ObservationType.equals("R")) NumObservationRAWS++;
    if (ObservationType.equals("F")) NumObservationForecast++;
    if (ObservationType.equals("X")) NumObservationOther++;
    
    // 1 - Wet bulb, 2 - Relative humidity, 3 - Dewpoint
    int Index = Integer.parseInt(MoistureTypeCode);
    // A blank or non-digit code throws NumberFormatException, and a digit above 3 throws
    // ArrayIndexOutOfBoundsException; either one ends the run.
    NumMoistureTypeCodes[Index]++;
 
    // 1 - US
    // 2 - Metric
    Index = Integer.parseInt(MeasurementTypeCode);
    // Accepts digits 0 to 4, but the summary reports only slots 1 and 2.
    NumMeasurementTypeCodes[Index]++;

      // Format date and time
    String Year = ObservationDate.substring(0,4);
    // The date field is year, month, day; for example "20210715" gives Year "2021", Month "07" and
    // Day "15".
    String Month = ObservationDate.substring(4,6);
    String Day = ObservationDate.substring(6);
    
    String Hour = ObservationTime.substring(0,2);
    String Minute = ObservationTime.substring(2);
    // With time "1300", the example above becomes "07/15/2021 13:00".
    String DateTime = Month + "/" + Day + "/" + Year + " " + Hour + ":" + Minute;
    
     // Without OutAll, every row ends in a trailing comma after the solar value, which matches the
     // trailing comma in the header.
     OutputLine = "";
     if (OutAll == true) OutputLine += RecordType + ",";
     if (OutAll == true) OutputLine += StationNumber + ",";
     OutputLine += DateTime + ",";
     if (OutAll == true) OutputLine += ObservationType + ",";
     if (OutAll == true) OutputLine += State + ",";
     OutputLine += Temp + ",";
     OutputLine += AtmoMoisture + ",";
     if (OutAll == true) OutputLine += WindDir + ",";
     OutputLine += WindSpeed + ",";
     if (OutAll == true) OutputLine += FuelMoisture + ",";
     if (OutAll == true) OutputLine += MaxTemp + ",";
     if (OutAll == true) OutputLine += MinTemp + ",";
     if (OutAll == true) OutputLine += MaxHumidity + ",";
     if (OutAll == true) OutputLine += MinHumidity + ",";
     if (OutAll == true) OutputLine += PrecipDuration + ",";
     OutputLine += PrecipAmount + ",";
     if (OutAll == true) OutputLine += WetFlag + ",";
     if (OutAll == true) OutputLine += HerbaceousGreeness + ",";
     if (OutAll == true) OutputLine += ShrubGreeness + ",";
     if (OutAll == true) OutputLine += MoistureTypeCode + ",";
     if (OutAll == true) OutputLine += MeasurementTypeCode + ",";
     if (OutAll == true) OutputLine += SeasonCode + ",";
     OutputLine += SolarRadiation + ",";
     if (OutAll == true) OutputLine += WindDirectionGusts + ",";
     if (OutAll == true) OutputLine += SpeedGust + ",";
     if (OutAll == true) OutputLine += SnowFlag;

      // Save result to output lines array
      OutputLines[OutputLineIndex] = OutputLine;
      OutputLineIndex++;
      } 
    
    // Copies only the filled slots so that no null entries reach the saved file; 100 input lines
    // give a 201-slot array, 101 filled, and a 101-entry result.
    String Temp[] = new String[OutputLineIndex];
    for (int i = 0; i < OutputLineIndex; i++)
      {
      Temp[i] = OutputLines[i];
      }
    OutputLines = Temp;
    
    // Save output file
    STFileText.SaveLines(OutputPath, OutputLines);
    // The count includes the header row (100 records give 101). It is set only after a successful
    // save, so it stays 0 if saving throws.
    TotalLines = OutputLineIndex;
  }

  /***************************************************************
   * Return the 'phase' for this plugin (alpha, beta).
   * 
   * @return: The 'phase' for this plugin.
   ***************************************************************/
  @Override
  public STBase.PHASE GetPhase()
    {
    return(PHASE.BETA);
    }

  /***************************************************************
   * Add the Settings panels for this plugin.
   * 
   * @param TheDialog: Settings dialog where panels should be added.
   * @throws Exception if there is a problem adding the panels.
   ***************************************************************/
  @Override
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
    // The base class panels are added first, then the Setup tab that holds this plugin's own
    // settings.
    super.AddSettingsPanels(TheDialog);
    TheDialog.AddTabPanel("Setup", new SetupPanel(), true);
    }

  /***************************************************************
   * Return the text to display to the user for this plugin.
   * 
   * @return the text to display to the user for this plugin.
   **************************************************************/
  @Override
  public String GetMenuItemText()
    {
    return("Convert RAWS data to readable...");
    }

  @Override
  public int GetNumInputs()
    {
    // Declares no inputs or outputs; the data come only from the file paths chosen in the Setup
    // panel.
    return(0);
    }

  @Override
  public int GetNumOutputs()
    {
    return(0);
    }

  /***************************************************************
   * Process any data needed by the plugin.
   * 
   * @throws: Any exception (handled at a higher level).
   **************************************************************/
  @Override
  public void Process() throws Exception
    {
    // EndProgress runs in the finally block, so the progress display closes on both success and
    // failure, while the catch passes the same exception upward unchanged.
    StartProgress("Convert RAWS data to readable", "");

    try
      {
      Process_ConvertFiles();
      }
    catch (Exception e)
      {
      throw(e);
      }
    finally
      {
      EndProgress();
      }
    }

  /***************************************************************
   * Constructor.
   * 
   * @throws Exception If there is a problem constructing the object.
   **************************************************************/
  public STRAWSDataToReadable() throws Exception
    {
    super();

    // Set the name of the plugin
    SetName("Convert RAWS data to readable");
    }
  }
