/*
 * Builds daily VELMA-style time series from a stream discharge CSV and a weather CSV, writing
 * temperature, precipitation, discharge and debugging CSVs to an output folder. One handler object
 * per series holds its parsed date and value columns, a cursor into them and the last and next
 * valid samples around a date. The conversion finds the latest of the three first dates, then
 * walks one day at a time. Each day it asks every handler for a value, interpolated if needed, and
 * advances the handlers to the next day, stopping when any handler runs out of rows. The setup
 * panel fills the three path fields that the conversion reads, and after a successful run a
 * results panel reads the handlers' counters.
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
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STFileUtil;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;

/**
 * Converts stream gage discharge file to a VELMA style file. Also add weather data. 
 */
public class old_STVELMATimeSeriesPrep extends STTransformPoint
{
	/**
	 * Defaults only; GetSettingsFromUI overwrites these three paths before Process_ConvertFiles
	 * reads them.
	 */
	private String DischargeFilePath = "D:\\Projects\\2022 Eel River\\2_Working\\Watersheds\\BullCreek\\WeatherAndGageData\\Discharge_2010_2020.csv";
	private String WeatherDataFilePath = "D:\\Projects\\2022 Eel River\\2_Working\\WeatherData\\Scotia_Weather_2010_2022.csv";
	private String OutputFolderPath = 	"D:\\Projects\\2022 Eel River\\2_Working\\Watersheds\\BullCreek\\WeatherAndGageData\\";
	
	/**
	 * Assigned by Process_ConvertFiles; ResultsStatsPanel reads their counters, so it can only be
	 * built after a run has created them.
	 */
	private DischargeHandler TheDischargeHandler;
	private PrecipHandler ThePrecipHandler;
	private TempHandler TheTempHandler;
	
	private class SetupPanel extends STProcessPanel
	{
		private STBrowseControl WeatherDataFilePathControl = null;
		private STBrowseControl DischargeFilePathControl = null;
		private STBrowseControl OutputFolderPathControl = null;
		
		@Override
		public void SetSettingsToUI() throws Exception 
		{
			// Each browse control starts with the current field value; the output control is
			// marked as holding a folder rather than a file.
			WeatherDataFilePathControl = AddBrowseControl("NOAA Weather Data:", WeatherDataFilePath, STIO.MODE.LOAD);
			DischargeFilePathControl = AddBrowseControl("Discharge Data:", DischargeFilePath, STIO.MODE.LOAD);
			OutputFolderPathControl = AddBrowseControl("Output Folder:", OutputFolderPath, STIO.MODE.SAVE);
			OutputFolderPathControl.SetContainsFolderPath(true);
			
			UpdateBounds();
		}

		@Override
		public void GetSettingsFromUI() throws Exception 
		{
			// Writes the edited paths back into the outer object's fields, where the conversion
			// picks them up.
			WeatherDataFilePath = WeatherDataFilePathControl.GetText();
			DischargeFilePath = DischargeFilePathControl.GetText();
			OutputFolderPath = OutputFolderPathControl.GetText();
		}
		
		@Override
		public void ProcessCompleted(boolean ErrorOccurred) throws Exception
		{
			// The results dialog is shown only after an error-free run, because its panel
			// dereferences the handlers created during that run.
			if (!ErrorOccurred)
			{
				STSettingsDialog TheDialog = new STSettingsDialog(null, false, old_STVELMATimeSeriesPrep.this, null, false);
				TheDialog.setTitle("STVELMA Time Series Prep");
				TheDialog.AddTabPanel("Results", new ResultsStatsPanel(), false);
				TheDialog.UpdateBounds();
				TheDialog.setVisible(true);
			}
		}
	}
	
	public class ResultsStatsPanel extends STControlPanel
	{
		public ResultsStatsPanel()
		{
			super();
		}
		
		@Override
		public void SetSettingsToUI() throws Exception
		{
		    // Counters accumulate over the whole run; invalid means a null cell, and interpolated
		    // counts days whose value fell between two distinct valid dates.
		    AddValueControl("Number of invailid discharge values:", TheDischargeHandler.NumberInvalid);
		    AddValueControl("Number of interpolated discharge values:", TheDischargeHandler.NumberValuesInterpolated);
		    AddValueControl("Number of invailid precip values:", ThePrecipHandler.NumberInvalid);
		    AddValueControl("Number of interpolated precip values:", ThePrecipHandler.NumberValuesInterpolated);
		    AddValueControl("Number of invailid temp values:", TheTempHandler.NumberInvalid);
		    AddValueControl("Number of interpolated temp values:", TheTempHandler.NumberValuesInterpolated);
			UpdateBounds();
		}
	}
	
	/**
	 * Fields are not zero-padded, so 5 March 2010 becomes "2010-3-5".
	 */
	private String	GetDateString(LocalDate TheDate)
	{
		String DateString = TheDate.getYear() + "-" + TheDate.getMonthValue() + "-" + TheDate.getDayOfMonth();
		return(DateString);
	}
	
	private void PrintDate(LocalDate TheDate)
	{
		System.out.println(GetDateString(TheDate));
	}
	
	/**
	 * Only the first OutputLineIndex entries are copied, so the saved file excludes the unused
	 * tail of the large buffer. With prefix "1_Temp_", start 2010-10-1 and end 2020-9-30, the file
	 * name ends "1_Temp_2010_10_1_to_2020_9_30.csv".
	 */
	private void OutputLines(String[] TempOutputLines, int OutputLineIndex, String FilePath, LocalDate StartDate, LocalDate EndDate) throws Exception
	{
		String[] FileLines = new String[OutputLineIndex];
		for (int i=0; i<OutputLineIndex; i++)
			FileLines[i] = TempOutputLines[i];
		
		String OutputFilePath = FilePath + StartDate.getYear() + "_" + StartDate.getMonthValue() + "_" + StartDate.getDayOfMonth() + "_to_" + EndDate.getYear() + "_" + EndDate.getMonthValue() + "_" + EndDate.getDayOfMonth() + ".csv";
		STFileText.SaveLines(OutputFilePath, FileLines);
	}
			
	/**
	 * One parsed sample; when the source cell is null, ValueValid stays false and Value stays 0.
	 */
	private class DataValue
	{
		double Value = 0;
		boolean ValueValid = false;
		LocalDate TheDate;
		int SourceLineIndex;
	}

	/**
	 * Base handler for the discharge file, with the date in the first column and the value in the
	 * second; the subclasses replace Setup, date parsing and value parsing but reuse the cursor
	 * and interpolation logic.
	 */
	private class DischargeHandler
	{
		protected int DateColumnIndex = 0;
		protected int ValueColumnIndex = 1;
		protected int NumberValuesInterpolated=0;
		protected int NumberInvalid=0;
		/**
		 * Shared cursor into DateStrings, ValueLines and any subclass columns; GetValue reads the
		 * row at this index, not the row matching a date.
		 */
		protected int LineIndex = 0;
		protected String[] DateStrings;
		protected String[] ValueLines;
		protected DataValue LastValidValue;
		protected DataValue NextValidValue;
		protected boolean ValueWasInterpolated = false;
		/**
		 * Reports whether the latest GetInterpolatedValue call took the interpolation branch.
		 */
		protected boolean GetValueWasInterpolated()
		{
			return(ValueWasInterpolated);
		}
		
		
		/**
		 * Expects month/day/year, so "10/1/2010" gives 2010-10-01; a missing token, non-numeric
		 * part or impossible date throws.
		 */
		protected LocalDate GetDateFromString(String DateString) throws Exception
		{
			String[] DateTokens = DateString.split("/");
			
			int Year = Integer.parseInt(DateTokens[2]);
			int Month = Integer.parseInt(DateTokens[0]);
			int Day = Integer.parseInt(DateTokens[1]);
				
			LocalDate Date = LocalDate.of(Year, Month, Day);
			return(Date);		
		}
		
		/**
		 * Needs LastValidValue and NextValidValue set by FindValidValues. Example: last 2010-10-1
		 * = 10 and next 2010-10-4 = 16 give DaysBetween 3 and DailyChange 2, so 2010-10-2 yields
		 * 12. When both samples share a date, the last value is returned unchanged and not
		 * counted.
		 */
		public double GetInterpolatedValue(LocalDate CurrentDate)
		{
			double TheValue = 0;
			
			ValueWasInterpolated = false;
			
			long DaysBetween = ChronoUnit.DAYS.between(LastValidValue.TheDate, NextValidValue.TheDate);
			if (DaysBetween == 0)
				TheValue = LastValidValue.Value;	
			else
			{
				ValueWasInterpolated = true;
				
				long TheDays = ChronoUnit.DAYS.between(LastValidValue.TheDate, CurrentDate);
				
				double DailyChange = (NextValidValue.Value - LastValidValue.Value) / DaysBetween;
				TheValue = LastValidValue.Value + (DailyChange * TheDays);
				NumberValuesInterpolated++;
			}
			
			
			return(TheValue);
		}
				
		/**
		 * Loads the whole file into a table and keeps the date and value columns as string arrays;
		 * the returned table is not used by the conversion.
		 */
		public STTable Setup(String FilePath) throws Exception
		{
			STFileText TheFileReader = new STFileText();
			STTable TheTable = new STTable();
			TheFileReader.SetPath(FilePath);
			TheFileReader.LoadFromFile(TheTable);
			
			STColumn DateColumn = TheTable.GetColumn(DateColumnIndex);
			DateStrings = DateColumn.GetStringArray();
			
			STColumn Column = TheTable.GetColumn(ValueColumnIndex);
			ValueLines = Column.GetStringArray();
			
			return(TheTable);
		}
		
		/**
		 * The daily loop stops as soon as any handler's cursor passes its last row.
		 */
		public boolean HasMoreLines()
		{
			if (LineIndex < DateStrings.length)
				return(true);
			else
				return(false);
		}
		
		/**
		 * Returns the date of the row at the cursor, which right after Setup is the first row,
		 * regardless of whether its value is valid.
		 */
		public LocalDate GetFirstValidDate() throws Exception
		{
			LocalDate TheDate = GetDateFromString(DateStrings[LineIndex]);
			return(TheDate);
		}
		
		/**
		 * Moves the cursor so that LastValidValue is the latest valid sample on or before
		 * CurrentDate and NextValidValue is the nearest valid sample from there on. Example with
		 * rows 10/1=10, 10/2=null and 10/3=14 and CurrentDate 10/2: the first loop takes 10/1, the
		 * second stops on the null 10/2 row, the third moves to 10/3, and interpolation then gives
		 * 12.
		 */
		public void FindValidValues(LocalDate CurrentDate) throws Exception
		{
			// The placeholder is invalid, so the first loop runs on the first call; on later calls
			// NextValidValue is already valid and that loop is skipped.
			if (NextValidValue == null)
				NextValidValue = new DataValue();
			
			if (LineIndex < DateStrings.length)
			{
				// find the first
				while ((!NextValidValue.ValueValid) && (LineIndex < DateStrings.length))
				{
					// Skips leading rows with null values; the first valid row becomes both last
					// and next, so interpolation initially returns it unchanged.
					LocalDate DataDate = GetDateFromString(DateStrings[LineIndex]);
					NextValidValue = GetValue(DataDate);
					if (NextValidValue.ValueValid)
						LastValidValue = NextValidValue;
					else
						LineIndex++;
				}
				
				// go through dates to find current date
				while  ((LineIndex < DateStrings.length)    &&      (NextValidValue.TheDate.isBefore(CurrentDate)))
				{
					// Steps forward while the next sample is dated before CurrentDate.
					LineIndex++;
					if (LineIndex < DateStrings.length)
					{
						LocalDate DataDate = GetDateFromString(DateStrings[LineIndex]);
						NextValidValue = GetValue(DataDate);
						// Only a valid row dated on or before CurrentDate replaces LastValidValue;
						// a later valid row stays only as NextValidValue and ends the loop.
						if (NextValidValue.ValueValid)
						if (CurrentDate.compareTo(NextValidValue.TheDate) >= 0)
						{
							LastValidValue = NextValidValue;
						}
					}
				}
				
				// find the next
				while ((LineIndex < DateStrings.length)  &&      (!NextValidValue.ValueValid))
				{
					// If the loop above stopped on a null row, keeps advancing to the next valid
					// one so interpolation has an upper bound.
					LineIndex++;
					if (LineIndex < DateStrings.length)
					{
						LocalDate DataDate = GetDateFromString(DateStrings[LineIndex]);
						NextValidValue = GetValue(DataDate);
					}
				}
			}
						
			// On an exact date match, last and next become the same sample, so
			// GetInterpolatedValue returns the recorded value without interpolating.
			if (NextValidValue.TheDate.equals(CurrentDate))
				LastValidValue = NextValidValue;
		}
		
		/**
		 * A null cell is counted as invalid and returned with ValueValid false; a non-numeric
		 * string is printed and rethrown, which aborts the whole conversion.
		 */
		protected DataValue GetValue(LocalDate TheDate)
		{
			DataValue TheValue = new DataValue();
			TheValue.TheDate = TheDate;
			TheValue.SourceLineIndex = LineIndex;
			
			String Discharge = ValueLines[LineIndex];
			if (Discharge == null)
				NumberInvalid++;
			else
			{
				//  convert discharge to double value and use if valid
				try
				{
					double DischargeDouble = Double.parseDouble(Discharge);
					TheValue.Value = DischargeDouble;
					TheValue.ValueValid = true;
				}
				catch (Exception e)
				{
					System.out.print(e);
					throw e;
				}
			}			
			
			return(TheValue);
		}
	}
	
	private class PrecipHandler extends DischargeHandler
	{
		/**
		 *  Get date strings and precip value strings 
		 */
		public STTable Setup(String FilePath) throws Exception
		{
			// Unlike the base class, the columns are located by heading, so their position in the
			// weather file does not matter.
			STFileText TheFileReader = new STFileText();
			STTable TheTable = new STTable();
			TheFileReader.SetPath(FilePath);
			TheFileReader.LoadFromFile(TheTable);
			
			for (int i=0; i<TheTable.GetNumColumns(); i++)
			{
				STColumn TheColumn = TheTable.GetColumn(i);
				String TheHeading = TheColumn.GetHeading();
				if (TheHeading.equals("DATE"))
					DateStrings = TheColumn.GetStringArray();
				else
					if (TheHeading.equals("PRCP"))
						ValueLines = TheColumn.GetStringArray();
			}
			
			return(TheTable);
		}
		
		/**
		 *  Create date object from scotia data string
		 */
		protected LocalDate GetDateFromString(String DataDateString) throws Exception
		{
			// Expects year-month-day, so "2010-10-01" gives 2010-10-01.
			String[] DateTokens = DataDateString.split("-");
			
			int Year = Integer.parseInt(DateTokens[0]);
			int Month = Integer.parseInt(DateTokens[1]);
			int Day = Integer.parseInt(DateTokens[2]);
				
			LocalDate DataDate = LocalDate.of(Year, Month, Day);
			return(DataDate);		
		}

		/**
		 *  Convert PRCP string to float. If null, add to number missing values 
		 *  and leave value equal to 0
		 */
		protected DataValue GetValue(LocalDate TheDate)
		{
			DataValue TheValue = new DataValue();
			TheValue.TheDate = TheDate;
			TheValue.SourceLineIndex = LineIndex;
			
			String Precip = ValueLines[LineIndex];
			if (Precip == null)
				NumberInvalid++;
			else
			{
				//  convert precip to float value and use if valid
				try
				{
					// Multiplying by 25.4 converts inches to millimetres, so 0.5 becomes 12.7.
					float PrecipFloat = Float.parseFloat(Precip);
					
					// convert to millimeters
					double PrecipMM = PrecipFloat * 25.4;
					TheValue.Value = PrecipMM;
					TheValue.ValueValid = true;
				}
				catch (Exception e)
				{
					System.out.print(e);
					throw e;
				}
			}			
			
			return(TheValue);
		}
	}
	
	/**
	 * Reuses the precipitation handler's year-month-day date parsing and reads the same weather
	 * file, taking TMAX into ValueLines and TMIN into a second array read at the same cursor.
	 */
	private class TempHandler extends PrecipHandler
	{
		protected String[] TMinLines;
		
		/**
		 *  Get date strings, temp value strings, and min temp value strings
		 */
		public STTable Setup(String FilePath) throws Exception
		{
			STFileText TheFileReader = new STFileText();
			STTable TheTable = new STTable();
			TheFileReader.SetPath(FilePath);
			TheFileReader.LoadFromFile(TheTable);
			
			for (int i=0; i<TheTable.GetNumColumns(); i++)
			{
				STColumn TheColumn = TheTable.GetColumn(i);
				String TheHeading = TheColumn.GetHeading();
				
				if (TheHeading.equals("DATE"))
					DateStrings = TheColumn.GetStringArray();
				else
					if (TheHeading.equals("TMAX"))
						ValueLines = TheColumn.GetStringArray();
					else
						if (TheHeading.equals("TMIN"))
							TMinLines = TheColumn.GetStringArray();
			}
			
			return(TheTable);
		}

		/**
		 *  Convert temp string to float. If null, add to number missing values 
		 *  and leave value equal to 0; Average TMAX and TMIN and convert to Celsius
		 */
		protected DataValue GetValue(LocalDate TheDate)
		{
			DataValue TheValue = new DataValue();
			TheValue.TheDate = TheDate;
			TheValue.SourceLineIndex = LineIndex;
			
			String TMax = ValueLines[LineIndex];
			String TMin = TMinLines[LineIndex];
			// A day is valid only if both extremes are present; either one missing counts once as
			// invalid.
			if ((TMax == null) || (TMin == null))
				NumberInvalid++;
			else
			{
				//  convert temps to float values and use if valid
				try
				{
					float TMaxFloat = Float.parseFloat(TMax);
					float TMinFloat = Float.parseFloat(TMin);
					
					// calculate average and convert to Celsius
					float Temp = (TMaxFloat + TMinFloat) / 2;
					// Fahrenheit to Celsius on the daily mean: TMAX 70 and TMIN 50 give 60, then
					// (60-32)*5/9 = 15.56.
					float TempC = ((Temp - 32) * 5.0f / 9.0f) ;
					
					TheValue.Value = TempC;
					TheValue.ValueValid = true;
				}
				catch (Exception e)
				{
					System.out.print(e);
					throw e;
				}
			}			
			
			return(TheValue);
		}
	}
		
	/**
	 * The weather file is loaded twice, once per weather handler, so precipitation and temperature
	 * keep independent cursors and last/next samples.
	 */
	private void Process_ConvertFiles() throws Exception
	{
		// get the first valid date
		TheDischargeHandler = new DischargeHandler();
		TheDischargeHandler.Setup(DischargeFilePath);
		LocalDate StartDate = TheDischargeHandler.GetFirstValidDate();
		
		ThePrecipHandler = new PrecipHandler();
		ThePrecipHandler.Setup(WeatherDataFilePath);
		LocalDate PrecipStartDate = ThePrecipHandler.GetFirstValidDate();
		
		TheTempHandler = new TempHandler();
		TheTempHandler.Setup(WeatherDataFilePath);
		LocalDate TempStartDate = TheTempHandler.GetFirstValidDate();
		
		// The walk starts on the latest first date of the three series; for example, discharge
		// from 2010-10-1 and weather from 2010-1-1 start it at 2010-10-1.
		if (PrecipStartDate.compareTo(StartDate) > 0)
			StartDate = PrecipStartDate;
		
		if (TempStartDate.compareTo(StartDate) > 0)
			StartDate = TempStartDate;
				
		PrintDate(StartDate);
		
		// get the last and next valid values for each data type
		TheDischargeHandler.FindValidValues(StartDate);
		ThePrecipHandler.FindValidValues(StartDate);
		TheTempHandler.FindValidValues(StartDate);
	
		// get daily values. If date is not listed or there is no value, interpolate
		// between last valid and next valid
		// output to file
		
		// temp output lines. These will be outputed to correct size file once dates are run
		String[] TempOutputLines = new String[1000000];
		// Buffers hold up to 1,000,000 days and are trimmed to the used count when saved.
		String[] PrecipOutputLines = new String[1000000];
		String[] DischargeOutputLines = new String[1000000];
		int OutputLineIndex = 0;
		String[] DebuggingLines = new String[1000000];
		int DebuggingLineIndex = 0;
		// The header occupies the first debugging entry, so the debugging file has one more line
		// than each data file.
		DebuggingLines[DebuggingLineIndex++] = "Date,DischargeInterpolated,Discharge,PrecipInterpolated,Precip,TempInterpolated,Temp";
				
		LocalDate CurrentDate = StartDate;
		while ((TheDischargeHandler.HasMoreLines())  &&  (ThePrecipHandler.HasMoreLines())  &&  (TheTempHandler.HasMoreLines()))
		{
			// output values to lists
			double Discharge = TheDischargeHandler.GetInterpolatedValue(CurrentDate);
			// The three data buffers share OutputLineIndex, so line n of each file belongs to the
			// same day.
			DischargeOutputLines[OutputLineIndex] = Double.toString(Discharge);
			
			double Precip = ThePrecipHandler.GetInterpolatedValue(CurrentDate);
			PrecipOutputLines[OutputLineIndex] = Double.toString(Precip);

			double Temp = TheTempHandler.GetInterpolatedValue(CurrentDate);
			TempOutputLines[OutputLineIndex] = Double.toString(Temp);
			
			OutputLineIndex++;
			
			// output for debugging
			System.out.println("Indexes: , " + Discharge + ", " + OutputLineIndex);
			
			// The interpolation flags come from the calls just made for CurrentDate.
			DebuggingLines[DebuggingLineIndex++] = GetDateString(CurrentDate) + "," + TheDischargeHandler.GetValueWasInterpolated() + "," + Discharge + "," 
													+ ThePrecipHandler.GetValueWasInterpolated() + "," + Precip + "," 
													+ TheTempHandler.GetValueWasInterpolated() + "," + Temp;
			
			// Advances the date and repositions every handler before the loop test, so
			// HasMoreLines reflects the cursor for the next day.
			CurrentDate = CurrentDate.plusDays(1);
			DateTimeFormatter TheFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL);
			System.out.println(CurrentDate.format(TheFormatter));
			
			TheDischargeHandler.FindValidValues(CurrentDate);
			ThePrecipHandler.FindValidValues(CurrentDate);
			TheTempHandler.FindValidValues(CurrentDate);
		}
		
		// CurrentDate was advanced after the last written day, so EndDate is one day after the
		// final row in the files.
		LocalDate EndDate = CurrentDate; 
		// Each output name is a prefix joined to the output folder, followed by the date range
		// that OutputLines appends.
		OutputLines(TempOutputLines, OutputLineIndex, STFileUtil.AppendPaths(OutputFolderPath, "1_Temp_"), StartDate, EndDate);
		OutputLines(PrecipOutputLines, OutputLineIndex, STFileUtil.AppendPaths(OutputFolderPath, "1_Precip_"), StartDate, EndDate);
		OutputLines(DischargeOutputLines, OutputLineIndex, STFileUtil.AppendPaths(OutputFolderPath, "1_Discharge_"), StartDate, EndDate);
		OutputLines(DebuggingLines, DebuggingLineIndex, STFileUtil.AppendPaths(OutputFolderPath, "1_Debugging_"), StartDate, EndDate);
	}

	public STBase.PHASE	GetPhase()
	{
		return(STBase.PHASE.BETA);
	}

	public void	AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Setup", new SetupPanel(), true);
	}
	
	public String 	GetMenuItemText()
	{
		return("STVELMA Time Series Prep...");
	}

	/**
	 * The transform takes no linked inputs or outputs and works only from the file paths in its
	 * settings.
	 */
	public int 	GetNumInputs() 
	{
		return(0);
	}

	public int 	GetNumOutputs()
	{
		return(0);
	}
	
	public void Process() throws Exception 
	{
		// The progress display is closed in the finally block, so it also closes when the
		// conversion throws, and the exception still propagates.
		StartProgress("Running", "");
		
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

	public old_STVELMATimeSeriesPrep() throws Exception 
	{
		// Sets the display name; the file paths keep their defaults until the setup panel's
		// settings are read.
		SetName("VELMA Time Series Prep");
	}

}
