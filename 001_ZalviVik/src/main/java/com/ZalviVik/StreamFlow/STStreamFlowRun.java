/*
 * Drives a grid-based water flow simulation over a table of weather rows, one row at a time, with
 * each row split into fixed-length cycles. Process picks a stage from TheTask. SetupForRun reads
 * the weather table and an optional discharge table, builds the output table and prepares the
 * model. RunInputRows loops SetupForInputRow, RunCycles and FinishInputRow for each row, and
 * FinishRun writes the table, JSON script files and HTML pages into a folder made for the run.
 * Each cycle calls the enabled model operations in a fixed order, with AppliedOperations indexed
 * by OPERATION ordinal, and registered listeners are told at each run, row and cycle boundary.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STUncaughtExceptionHandler;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STDateControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextAreaControl;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Sun.STSolarRadiation;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STBrowserControl;
import com.ZalviVik.Utility.STDateTimeUtil;
import com.ZalviVik.Utility.STFileUtil;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class STStreamFlowRun extends STTransformRaster
	{

	/**
	 * Selects what Process does. RUN performs setup, all rows and finish in one call; every other
	 * value performs one stage and reads state an earlier stage left. Use SETUP_RUN before
	 * RUN_ROWS or the single-row steps, and FINISH_RUN last; within a row the steps go SETUP_ROW,
	 * RUN_CYCLES, FINISH_ROW.
	 */
	public static enum TASK {RUN, SETUP_RUN,RUN_ROWS,FINISH_RUN,SETUP_ROW,RUN_CYCLES,FINISH_ROW};
	/**
	 * Each value's ordinal indexes AppliedOperations, and its Name is the key under which that
	 * flag is saved and read back. Reordering or renaming values therefore changes which saved
	 * flag lands on which operation.
	 */
	public static enum OPERATION {INFILTRATION("Infiltration"), SURFACE_LATERAL_FLOW("Flow surface water laterally"),
		SOIL_DOWNWARD_FLOW("Flow water downward through soil"), SOIL_LATERAL_FLOW("Flow water laterally through soil"), 
		RETURN_SOIL_WATER_TO_CHANNEL("Return soil water to channel"), ET("Evapotranspiration"), 
		INTERCEPTION("Interception"),CHANNEL_WATER_FLOW("Flow water in channel"),SURFACE_WATER_RETURN_TO_CHANNEL("Return surface water to channel");
		public String Name;
		@Override
		public String toString()
			{
			return Name;
			}
		private OPERATION(String NewName)
			{
			Name=NewName;
			}
		}
		
	/**
	 * Stamps the run's output folder name; the underscores keep the stamp free of characters that
	 * are awkward in a folder name.
	 */
	private final DateTimeFormatter OutputDateFormatter = DateTimeFormatter.ofPattern("yyyy_MM_dd_HH_mm");
	private final DateTimeFormatter NiceDateFormatter = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm");
	/**
	 * Formats the wall-clock start and end of the row loop written into Results.js.
	 */
	private final DateTimeFormatter DatabaseDateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	
	private String Drive="D:";
	private String DischargeFilePath=null;
	private String WeatherFilePath=null;
	/**
	 * Relative paths handed to the path setters are stored without this prefix, and
	 * ConvertToAbsolutePath puts it back when they are read.
	 */
	private String BaseFolderPath=Drive+"\\Watersheds\\ElderCreek\\";
	private String SoilLayerInfoFilePath=null;
	private String CoverTypeIDFilePath=null;
	private String CoverAgeFilePath=null;
	private String LakeFilePath=null;;
	private String OutputFolderPath=BaseFolderPath+"Outputs\\";
	private String Title="";
	private String Notes="";
	/**
	 * The stage Process performs; set through SetTask or RunAsThread and saved with the
	 * properties.
	 */
	private TASK TheTask=TASK.RUN;
	private int StartInputRowIndex=0;
	/**
	 * -1 means every remaining row. RunInputRows replaces -1 with the actual count when it starts,
	 * and that count is later used to trim the written series.
	 */
	private int NumInputRowsToRun=-1;
	private int MinutesPerCycle=5;
	/**
	 * -1 means the rest of the current row. RunCycles replaces -1 with the remaining cycle count,
	 * and the value then stays for later calls unless FinishInputRow or SetNumCyclesToRun
	 * overwrites it.
	 */
	private int NumCyclesToRun=-1;
	/**
	 * One flag per OPERATION, indexed by ordinal; the constructor fills it with true.
	 */
	private boolean AppliedOperations[]=null;
	boolean CreateRasterStacks=false;
	boolean ShowUserEnglishUnits=false;
	
	/**
	 * This array and the weather series below are parallel and indexed by input row. Date,
	 * precipitation and temperature are required; humidity, radiation and wind may be null when
	 * their columns are absent.
	 */
	private double[] ThePrecipInput;
	private double[] TempMeansC;
	private String[] TheDateInput; 
	private double[] InputDischargesCFS;
	private double[] RelativeHumidities;
	private double[] TotalSolarRadiationMeansWattPerMeterSquared;
	private double[] WindSpeedMeansMetersPerSecond;
	
	private int TotalCyclesThisRun=0;
	private int TotalInputRows;
	private int CurrentInputRowIndex;
	private int LastInputRowRun;
	private int CurrentCycle;
	/**
	 * Recomputed in SetupForRun as the minutes between the first two rows divided by
	 * MinutesPerCycle; 288 is the count for daily rows with 5-minute cycles.
	 */
	private int CyclesPerInputRow=288;
	private int SecondsPerInputRow;
	private LocalDateTime CurrentInputDateTime;
	private int SecondsPerCycle;
	/**
	 * Volume, in cubic metres per cell, added in each cycle of the current row; set by
	 * SetupForInputRow.
	 */
	private double PercipInMetersCubedPerCellPerCycle;
	private STStreamFlow TheModel=null;
	private LocalDateTime StartDateTimeForLastRunInputRows;
	private LocalDateTime EndDateTimeForLastRunInputRows;
	private String OutputFolderPathForThisRun=null;
	private STTable OutTable;
	/**
	 * This array and the four below are the columns of OutTable, indexed by input row and filled
	 * one row at a time in FinishInputRow.
	 */
	private String[] TheDateOutput;
	private double[] PrecipMMOut;
	private double[] PrecipAddedToWatershedPerInputRowArray;
	private double[] SurfaceWaterVolumeAtPourPoint;
	private double[] ObservedDischargesCMS;
	/**
	 * Row totals: both are cleared in SetupForInputRow, summed each cycle in RunCycles, and copied
	 * to the output arrays in FinishInputRow.
	 */
	private double PrecipAddedToWatershedPerInputRow; 
	private double WaterAtPourPointPerInputRow;
	private STStreamFlowPanel ThePanel=null;

	/**
	 * Fixed capacity of ten; AddModelListener throws ArrayIndexOutOfBoundsException on an eleventh
	 * listener.
	 */
	private STStreamFlowInterface[] ModelListerners= new STStreamFlowInterface[10];
	private int NumModelListeners=0;

	/**
	 * Elapsed times in microseconds (nanoseconds divided by 1000.0), summed across rows and cycles
	 * and written under Profiling in Results.js.
	 */
	private double SetupForInputRow_Duration=0;
	private double RunCycles_Duration=0;
	private double FinishInputRow_Duration=0;
	private double ChannelWaterFlow_Duration=0;
	private double SurfaceWaterReturnToChannel_Duration=0;
	private double ReturnSoilWaterToChannel_Duration=0;
	private double AddUniformPrecipToSurfaceWater_Duration=0;
	private double SoilLateralFlow_Duration=0;
	private double SoilDownwardFlow_Duration=0;
	private double Infiltration_Duration=0;
	private double ET_Duration=0;
	private double SurfaceLateralFlow_Duration=0;
	private double FinishCycle_Duration=0;

	
	/**
	 * Inputs tab: edits the weather and discharge paths kept in this run and the modifications and
	 * diversions paths kept by the model.
	 */
	protected class SetupInputsPanel extends STControlPanel
		{
		private STBrowseControl   DischargeFilePathControl=null;
		private  STBrowseControl   WeatherFilePathControl=null;
		private  STBrowseControl   ModificationsFilePathControl=null;
		private  STBrowseControl   DiversionsFilePathControl=null;
		@Override
		public void SetSettingsToUI() throws Exception
			{
			WeatherFilePathControl=AddBrowseControl("Weather Table:",WeatherFilePath, STIO.MODE.LOAD);
			DischargeFilePathControl=AddBrowseControl("Observed Discharge Table (CFS):",DischargeFilePath, STIO.MODE.LOAD);
			// TheModel must exist before this panel is built; AddSetupSettingsPanels calls
			// Initialize first for that reason.
			ModificationsFilePathControl=AddBrowseControl("Modifications File:",TheModel.GetModificationsFilePath(), STIO.MODE.LOAD);
			DiversionsFilePathControl=AddBrowseControl("Diversions File:",TheModel.GetDiversionsFilePath(), STIO.MODE.LOAD);
			UpdateBounds();
			}
	
		@Override
		public void GetSettingsFromUI() throws Exception
			{
			WeatherFilePath= WeatherFilePathControl.GetText();
			DischargeFilePath= DischargeFilePathControl.GetText();
			TheModel.SetModificationsFilePath(ModificationsFilePathControl.GetText());
			TheModel.SetDiversionsFilePath(DiversionsFilePathControl.GetText());
			}
		}
	

	
	/**
	 * Run tab: edits the first row to run, the cycle length and the model's map image flag.
	 */
	protected class SetupRunPanel extends STControlPanel
		{
		private  STTextFieldControl   StartInputRowIndexControl=null;
		private  STTextFieldControl   MinutesPerCycleControl=null;
		private STCheckBoxControl  OuputMapImagesControl=null;;
	    private STDateControl TheDateControl=null;
		
		
		@Override
		public void SetSettingsToUI() throws Exception
			{
			StartInputRowIndexControl=AddTextFieldControl("First Input Row To Run:",StartInputRowIndex);
			TheDateControl=AddDateControl("First Date To Run:","");
			MinutesPerCycleControl=AddTextFieldControl("Minutes Per Cycle:",MinutesPerCycle);
			OuputMapImagesControl=AddCheckBoxControl("Create Web Map", TheModel.GetOuputMapImages());
			UpdateBounds();
			}
		
		@Override
		public void GetSettingsFromUI() throws Exception
			{
			// Values are copied back only when SetSettingsToUI has created the controls; otherwise
			// the stored settings are left unchanged.
			if (StartInputRowIndexControl!=null)
				{
				StartInputRowIndex=StartInputRowIndexControl.GetInt();
				MinutesPerCycle=MinutesPerCycleControl.GetInt();
				TheModel.SetOuputMapImages(OuputMapImagesControl.GetSelected());
				}
			}	
		}
		
	/**
	 * Outputs tab. It reaches the run through GetObject rather than the enclosing instance, so the
	 * panel's object must be an STStreamFlowRun or the cast throws ClassCastException.
	 */
	protected class SetupOutputPanel extends STControlPanel
		{
		private STBrowseControl   OutputFilePathControl=null;
		private STTextFieldControl  TitleControl=null;
		private STTextAreaControl  NotesControl=null;
		
		@Override
		public void SetSettingsToUI() throws Exception
			{
			STStreamFlowRun TheRun=(STStreamFlowRun) GetObject();
			TheRun.GetModel();
			TitleControl=AddTextFieldControl("Title",TheRun.GetTitle());
			NotesControl=AddTextAreaControl(STTextAreaControl.STYLE.EDIT,"Notes:",TheRun.GetNotes(),200);
			OutputFilePathControl=AddBrowseControl("Output Folder:",TheRun.GetOutputFolderPath(), STIO.MODE.SAVE);
			// Marks the control as choosing a folder, because SetupForRun makes a new subfolder
			// under this path for each run.
			OutputFilePathControl.SetContainsFolderPath(true);
			UpdateBounds();
			}
		
		@Override
		public void GetSettingsFromUI() throws Exception
			{
			STStreamFlowRun TheRun=(STStreamFlowRun) GetObject();
			TheRun.SetTitle(TitleControl.GetText());
			TheRun.SetNotes(NotesControl.GetText());
			TheRun.SetOutputFolderPath(OutputFilePathControl.GetText());
			}
		}
	
	/**
	 * Creates the model once, giving it this run and the current progress dialog; later calls
	 * leave the existing model in place. The constructor calls this, so TheModel is set before any
	 * panel, property or stage method uses it.
	 */
	private void Initialize() throws Exception
		{
		if (TheModel==null)
			{
			TheModel=new STSAL(this);
			TheModel.SetProgressDialog(GetProgressDialog());
			}
		}

	/**
	 * Returns the column's values as doubles, or null when the table gives no column for the
	 * index; SetupForRun relies on this for the optional weather columns.
	 */
	private double[] GetDoubleArray(STTable TheWeatherTable, int ColumnIndex)
		{
		double TheArray[]=null;
		STColumn TheColumn=TheWeatherTable.GetColumn(ColumnIndex);
		if (TheColumn!=null)
			{
			TheArray=TheColumn.GetDoubleArray();
			}
		return TheArray;
		}

	/**
	 * String counterpart of GetDoubleArray, used for the date column.
	 */
	private String[] GetStringArray(STTable TheWeatherTable, int ColumnIndex)
		{
		String TheArray[]=null;
		STColumn TheColumn=TheWeatherTable.GetColumn(ColumnIndex);
		if (TheColumn!=null)
			{
			TheArray=TheColumn.GetStringArray();
			}
		return TheArray;
		}

	/**
	 * Appends a string column (position -1 means at the end) and returns its array so the caller
	 * can fill it by row index.
	 */
	protected String[] AddStringColumnToTable(STTable TheTable, String TheHeading) throws Exception
		{
		int ColumnIndex=TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.STRING, TheHeading);
		STColumn TheColumn=TheTable.GetColumn( ColumnIndex);
		String[] TheOutput=TheColumn.GetStringArray();
		return TheOutput;
		}

	/**
	 * Appends a double column at the end and returns its array; SetupForRun keeps these arrays as
	 * the output series.
	 */
	protected double[] AddDoubleColumnToTable(STTable TheTable, String TheHeading) throws Exception
		{
		int ColumnIndex=TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.DOUBLE, TheHeading);
		STColumn TheColumn=TheTable.GetColumn( ColumnIndex);
		double[] TheOutput=TheColumn.GetDoubleArray();
		return TheOutput;
		}

	
	/**
	 * Prepares one row: converts its precipitation from millimetres to a per-cell, per-cycle
	 * volume, clears the row totals, resets the cycle counter and then notifies the model and the
	 * listeners. Throws once every row of the input has been used.
	 */
	private void SetupForInputRow() throws Exception
		{
		double PixelRefWidth=TheModel. GetPixelRefWidth();
		
		if (CurrentInputRowIndex>=TotalInputRows) throw new Exception("Sorry, we are out of input data.  Try setting up and running again");
		
		//Precip for the inputrow
		double PrecipInMetersCubedPerCellPerInputRow=ThePrecipInput[CurrentInputRowIndex]/1000*(PixelRefWidth)*(PixelRefWidth);
		// Example: 12 mm on a 10 m cell gives 12/1000*10*10 = 1.2 cubic metres for the row; spread
		// over 288 cycles that is about 0.00417 per cycle.
		PercipInMetersCubedPerCellPerCycle=PrecipInMetersCubedPerCellPerInputRow/CyclesPerInputRow;
		PrecipAddedToWatershedPerInputRow=0;
		WaterAtPourPointPerInputRow=0;		
		
		TheModel.SetupForInputRow();
		//Reset cycle
		CurrentCycle=0;
		
		// Listeners hear about the row only after the model has set it up.
		for (int i=0; i<NumModelListeners;i++)
			{
			ModelListerners[i].SetupForInputRow();
			}
		}
	
	
	//This runs one inputrows worth of cycles
	private void RunCycles() throws Exception
		{
		// Runs up to NumCyclesToRun cycles of the current row, never past its last cycle. The
		// progress bar is closed in finally even when an operation throws.
		try
			{
			StartProgress("","");
			// Month at the start of this call; each cycle compares the advanced date against it to
			// detect a month boundary.
			int MonthValue=CurrentInputDateTime.getMonthValue();
			
	 		// Example: after 100 of 288 cycles, -1 becomes 188.
	 		if (NumCyclesToRun==-1) NumCyclesToRun=CyclesPerInputRow-CurrentCycle;
	 		int NumSoilLayers=TheModel.GetNumSoilLayers();
	 		
	 		
	 		//Profile
	 		long StartTime=0;
	
	 				
			int Count=0;  //Cycles per this call of run cycles
		 	// Both limits apply: a call asked for five cycles stops after five, and any call stops
		 	// when CurrentCycle reaches CyclesPerInputRow.
		 	while ((Count<NumCyclesToRun)&&(CurrentCycle<CyclesPerInputRow))
		 		{
		 		// Progress is refreshed on cycles 0, 20, 40 and so on of this call.
		 		if ((Count%20)==0)
		 			{
			 		UpdateProgress("Cycle "+Count+" of "+NumCyclesToRun,0,NumCyclesToRun,Count);		
			 		}
		 		StartTime=System.nanoTime();
				
				// The enabled operations run in this fixed order. Each sees the water left by the
				// ones before it, so moving a step changes the results of the cycle.
				TheModel.SetupForCycle(); //Per cycle setup	
			
				//Channel water flow
				if (AppliedOperations[OPERATION.CHANNEL_WATER_FLOW.ordinal()])
					{
					StartTime=System.nanoTime();
					TheModel.ApplyChannelWaterFlow();
					ChannelWaterFlow_Duration+=(System.nanoTime()-StartTime)/1000.0;
					}
					
				
				//SurfacewaterReturnToChannel
				if (AppliedOperations[OPERATION.SURFACE_WATER_RETURN_TO_CHANNEL.ordinal()])
					{
					TheModel.ApplySurfaceWaterToChannel();
					SurfaceWaterReturnToChannel_Duration+=(System.nanoTime()-StartTime)/1000.0;
					}
	
	
				//Return soil water to channel
				if (AppliedOperations[OPERATION.RETURN_SOIL_WATER_TO_CHANNEL.ordinal()])
					{
					StartTime=System.nanoTime();
					TheModel.ApplyReturnSoilWaterToChannel();	
					ReturnSoilWaterToChannel_Duration+=(System.nanoTime()-StartTime)/1000.0;
					}

	
				
				//ET
				if (AppliedOperations[OPERATION.ET.ordinal()])
					{
					StartTime=System.nanoTime();
	 				// ET receives the interception flag, the current row index and the whole
	 				// temperature series.
	 				TheModel.ApplyET(AppliedOperations[OPERATION.INTERCEPTION.ordinal()], CurrentInputRowIndex,TempMeansC);
					ET_Duration+=(System.nanoTime()-StartTime)/1000.0;
					}
				
				
				
				//Lateral flow within each soil layer
				if (AppliedOperations[OPERATION.SOIL_LATERAL_FLOW.ordinal()])
					{	
					StartTime=System.nanoTime();
					// Lateral flow is applied once per soil layer, from index 0 up to the last
					// layer.
					for(int SoilLayerIndex=0;SoilLayerIndex<NumSoilLayers;SoilLayerIndex++)
						TheModel.ApplySoilWaterLateralFlow(SoilLayerIndex);	
					SoilLateralFlow_Duration+=(System.nanoTime()-StartTime)/1000.0;
					}
				
				//Add precip
				StartTime=System.nanoTime();
				// Precipitation is added every cycle whatever AppliedOperations holds, since
				// OPERATION has no entry for it. The interception flag is passed along, and the
				// returned amount is summed into the row total.
				PrecipAddedToWatershedPerInputRow+=
						TheModel. ApplyUniformPrecip(AppliedOperations[OPERATION.INTERCEPTION.ordinal()], PercipInMetersCubedPerCellPerCycle);
				AddUniformPrecipToSurfaceWater_Duration+=(System.nanoTime()-StartTime)/1000.0;
				
				
					
				//Soil to soil based on gravity
				if (AppliedOperations[OPERATION.SOIL_DOWNWARD_FLOW.ordinal()])
					{
					StartTime=System.nanoTime();
					// Starts at the second-to-last layer and walks toward index 0, one call per
					// layer; with three layers it calls 1 then 0, and with one or no layers the
					// loop does nothing.
					for(int SoilLayerIndex=NumSoilLayers-2;SoilLayerIndex>=0;SoilLayerIndex--)
						TheModel.ApplySoilDownwardFlow(SoilLayerIndex);	
					SoilDownwardFlow_Duration+=(System.nanoTime()-StartTime)/1000.0;
					}
					
					
				//Soil infiltration
				if (AppliedOperations[OPERATION.INFILTRATION.ordinal()]&&(NumSoilLayers>0))
					{
					StartTime=System.nanoTime();
					TheModel.ApplySoilInfiltration();
					Infiltration_Duration+=(System.nanoTime()-StartTime)/1000.0;
					}
				
				
					
				//Surface flow to surface flow
				if (AppliedOperations[OPERATION.SURFACE_LATERAL_FLOW.ordinal()])
					{	
					StartTime=System.nanoTime();
					TheModel.ApplySurfaceWaterLateralFlow();
					SurfaceLateralFlow_Duration+=(System.nanoTime()-StartTime)/1000.0;
					}
	
				//Track water reaching pour point and set the pour point value to 0 again
				StartTime=System.nanoTime();
				// The pour point value is collected and reset to zero each cycle, so the row total
				// sums each cycle's arrival once.
				WaterAtPourPointPerInputRow+=TheModel.GetSurfacePourPointValue();
				TheModel.SetSurfacePourPointValue(0);
					
				TheModel.FinishCycle(); //Per Cycle finishing
				FinishCycle_Duration+=(System.nanoTime()-StartTime)/1000.0;;
					
				// Listeners are told after the model has finished the cycle.
				for (int i=0; i<NumModelListeners;i++)
					{
					ModelListerners[i].FinishCycle();
					}
				
					
				//Increment time
				CurrentInputDateTime=CurrentInputDateTime.plusMinutes(MinutesPerCycle);
	
				// The comparison is against the month captured when this call began, and
				// MonthChanged receives that month value.
				if (MonthValue!=CurrentInputDateTime.getMonthValue()) MonthChanged(MonthValue);
	
				// Count limits this call, CurrentCycle tracks progress inside the row, and
				// TotalCyclesThisRun spans the whole run.
				Count++;
				CurrentCycle++;
				TotalCyclesThisRun++;
		 		}
 		}
 	finally
 		{
 		EndProgress();
 		}
		}
	
	private void MonthChanged(int MonthValue) throws Exception
		{
		//Called when the cycles move into a new month
		TheModel.MonthChanged(MonthValue);
		}
	
	/**
	 * Completes the current row. It runs any cycles not yet run, stores the row's inputs and
	 * totals in the output arrays, informs the model and the listeners, and advances
	 * CurrentInputRowIndex. Running the leftover cycles here is what lets stepping with RUN_CYCLES
	 * stop partway and still produce a full row.
	 */
	private void FinishInputRow() throws Exception
		{
		//Run any cycles that remain
		if (CurrentCycle<CyclesPerInputRow)
			{
			// Overwrites NumCyclesToRun so RunCycles finishes the rest of the row in one call.
			NumCyclesToRun=CyclesPerInputRow-CurrentCycle;
			RunCycles();
			}
		
		//Save things to the output table
		TheDateOutput[CurrentInputRowIndex]=TheDateInput[CurrentInputRowIndex];
		PrecipMMOut[CurrentInputRowIndex]=ThePrecipInput[CurrentInputRowIndex];	
		if (InputDischargesCFS!=null)
			{
			// Converts cubic feet per second to cubic metres per second: 100 CFS becomes 2.83168
			// CMS. The observed column stays as created when no discharge file was read.
			double InputDischargeCMS=InputDischargesCFS[CurrentInputRowIndex]*0.0283168;
			ObservedDischargesCMS[CurrentInputRowIndex]=InputDischargeCMS;
			}
		
		PrecipAddedToWatershedPerInputRowArray[CurrentInputRowIndex]=PrecipAddedToWatershedPerInputRow;
		SurfaceWaterVolumeAtPourPoint[CurrentInputRowIndex]=WaterAtPourPointPerInputRow;
			
		TheModel.FinishedInputRow(CurrentInputRowIndex);	
		
		// LastInputRowRun keeps the finished index for Results.js. CurrentInputRowIndex then
		// points at the next row, which SetupForInputRow checks against TotalInputRows.
		LastInputRowRun=CurrentInputRowIndex;
		CurrentInputRowIndex++;
		
		
		for (int i=0; i<NumModelListeners;i++)
			{
			ModelListerners[i].FinishedInputRow();
			}
		}
	
	/**
	 * Builds everything a run needs: the output folder, weather and discharge series, row timing,
	 * the output table and the model's setup. It must run before RunInputRows and FinishRun,
	 * because both read the arrays and counters set here.
	 */
	private void SetupForRun() throws Exception
		{
		//Read weather output the weather data we will need
		UpdateProgress("Reading the weather data", 0, 1, 1);
		
		
		
		//Set output diretory for this run
		LocalDateTime TheDateTime=LocalDateTime.now();
		// The name is 'Output_' plus year_month_day_hour_minute of now, with '_' and the title
		// appended when a title is set. The parent path is joined without adding a separator, so
		// it must end with one, as the default does.
		OutputFolderPathForThisRun=GetOutputFolderPath()+"Output_"+OutputDateFormatter.format(TheDateTime);
		if ((Title!=null)&&(Title.equals("")==false))
			{
			OutputFolderPathForThisRun=OutputFolderPathForThisRun+"_"+Title;
			}
		
		//Create output directory
		try
			{
			// Any failure to create the folder is reported as one generic message.
			STFileUtil.MakeSureFilePathExists(OutputFolderPathForThisRun);
			}
		catch (Exception e)
			{
			throw new Exception("Sorry, there was a problem creating the output path");
			}
		
		
		SetupForInputRow_Duration=0;
		RunCycles_Duration=0;
		FinishInputRow_Duration=0;
		SurfaceWaterReturnToChannel_Duration=0;
		ReturnSoilWaterToChannel_Duration=0;
		AddUniformPrecipToSurfaceWater_Duration=0;
		SoilLateralFlow_Duration=0;
		SoilDownwardFlow_Duration=0;
		Infiltration_Duration=0;
		ET_Duration=0;
		SurfaceLateralFlow_Duration=0;
		FinishCycle_Duration=0;
		
		//Read input weather table
		STFileText TheReader=new STFileText();
		TheReader.SetProgressDialog(GetProgressDialog());
		
		try
			{
			TheReader.SetPath(WeatherFilePath);

			STTable TheWeatherTable=new STTable();
			TheReader.LoadFromFile(TheWeatherTable);
		
			//Find columns with variable data
			int DateColumnIndex=-1;
			int PrecipColumnIndex=-1;
			int MeanTempColumnIndex=-1;
			int RadiationColumnIndex=-1;
			int HumidityColumnIndex=-1;
			int WindColumnIndex=-1;
			
			String[] TheHeadings=TheWeatherTable.GetHeadings();
			// Headings match case-insensitively by substring, and a later matching column replaces
			// an earlier one. For example, 'TempMeanC' and 'MeanTemp_C' both count as temperature.
			for (int i=0; i<TheHeadings.length;i++)
				{
				String Heading=TheHeadings[i];
				Heading=Heading.toLowerCase();
				if (Heading.contains("meantemp")) MeanTempColumnIndex=i;
				if (Heading.contains("tempmean")) MeanTempColumnIndex=i;
				if (Heading.contains("precip")) PrecipColumnIndex=i;
				if (Heading.contains("date")) DateColumnIndex=i;
				if (Heading.contains("radiation")) RadiationColumnIndex=i;
				if (Heading.contains("humidity")) HumidityColumnIndex=i;
				if (Heading.contains("wind")) WindColumnIndex=i;
				}
			
			//Check to make sure the columns were found that we need
			if (DateColumnIndex==-1) throw new Exception("Sorry, a date column is required in the weather CSV file");
			if (PrecipColumnIndex==-1) throw new Exception("Sorry, a precipitation ('Precip' in mm) column is required in the weather CSV file");
			if (MeanTempColumnIndex==-1) throw new Exception("Sorry, a mean temperature ('Temp' in C) column is required in the weather CSV file");

			
			
			
			//Get ThePrecipInput, TempMeansC and TheDateInput
			TheDateInput=GetStringArray(TheWeatherTable,DateColumnIndex); 
			ThePrecipInput=GetDoubleArray(TheWeatherTable,PrecipColumnIndex);	
			TempMeansC=GetDoubleArray(TheWeatherTable,MeanTempColumnIndex);		
			// For a missing optional column the index is -1, and the series is null whenever
			// GetColumn gives no column for it; later output skips null series.
			RelativeHumidities=GetDoubleArray(TheWeatherTable,HumidityColumnIndex);
			TotalSolarRadiationMeansWattPerMeterSquared=GetDoubleArray(TheWeatherTable,RadiationColumnIndex);	
			WindSpeedMeansMetersPerSecond=GetDoubleArray(TheWeatherTable,WindColumnIndex);	
			}
		catch (Exception e)
			{
			// Any failure in the block above, including the missing-column checks, reaches the
			// caller as this one message naming the weather path.
			throw new Exception("Sorry, there was a problem reading the weather file: "+WeatherFilePath);
			}
		
		
		//Read in discharge
		
			UpdateProgress("Reading the discharge data", 0, 1, 1);
	
		
			
		STTable TheDischargeTable=null;
		// The discharge file is optional. With no path, InputDischargesCFS keeps whatever it held
		// before.
		if ((DischargeFilePath!=null)&&(DischargeFilePath.equals("")==false))
			{
			try
				{
				TheReader.SetPath(DischargeFilePath);
	
				TheDischargeTable=new STTable();
				TheReader.LoadFromFile(TheDischargeTable);
				
				//Find column with discharge data
				String[] TheHeadings=TheDischargeTable.GetHeadings();
				int DischargeColumnIndex=-1;
				for (int i=0; i<TheHeadings.length;i++)
					{
					String Heading=TheHeadings[i];
					Heading=Heading.toLowerCase();
					// The last heading containing 'discharge' wins.
					if (Heading.contains("discharge")) DischargeColumnIndex=i;
					}
				
				//Check to make sure the columns were found that we need
				if (DischargeColumnIndex==-1) throw new Exception("Sorry, a discharge column is required in the discharge CSV file");
				
				//Get data
				STColumn TempColumn=TheDischargeTable.GetColumn(DischargeColumnIndex);
				InputDischargesCFS=TempColumn.GetDoubleArray();
				}
			catch (Exception e)
				{
				throw new Exception("Sorry, there was a problem reading the discharge file: "+DischargeFilePath);
				}
			}
		
		
		
		// The row count comes from the precipitation column, so the date and temperature series
		// must be at least this long.
		TotalInputRows=ThePrecipInput.length;
		UpdateProgress("Finding dates and times", 0, 1, 1);
		
		//Parse the first two dates to find seconds per input row
		String TheDateTimeString=TheDateInput[StartInputRowIndex];
		// Row spacing is taken from the two rows starting at StartInputRowIndex, so at least
		// StartInputRowIndex+2 rows are needed, and every later row is treated as having the same
		// spacing.
		CurrentInputDateTime=STDateTimeUtil.GetDateTime(TheDateTimeString);
		
		String TheDateString2=TheDateInput[StartInputRowIndex+1];
		LocalDateTime DateTime2=STDateTimeUtil.GetDateTime(TheDateString2);
		Duration TheDuration= Duration.between(CurrentInputDateTime,DateTime2);
		if (TheDuration.getSeconds()%1!=0) throw new Exception("Sorry, the time between weather entries must be in mulitples of 5 minutes (e.g. 5 minutes, 10 minutes, 1 day).");
		// Example: daily rows give 86400 seconds and hourly rows give 3600.
		SecondsPerInputRow=(int) TheDuration.getSeconds();
		
		//Calculate cyles per step
		int MinutesPerInputRow=SecondsPerInputRow/60;
		// Example: hourly rows give 60 minutes, and with 5-minute cycles that is 12 cycles of 300
		// seconds each. The division is an integer one, so a remainder of minutes is dropped.
		CyclesPerInputRow=MinutesPerInputRow/MinutesPerCycle;
		SecondsPerCycle=MinutesPerCycle*60;
		
		//Set up output arrays
		UpdateProgress("Setting up the output table", 0, 1, 1);
		
		OutTable=new STTable();
		// The output table has one row for every input row, including rows outside the run's
		// range; WriteTimeSeriesToOutput later trims the written series to that range.
		OutTable.SetNumRows(TotalInputRows);
		TheDateOutput=AddStringColumnToTable(OutTable,"Date");
		PrecipMMOut=AddDoubleColumnToTable(OutTable,"PrecipMM");
		PrecipAddedToWatershedPerInputRowArray=AddDoubleColumnToTable(OutTable,"PrecipAddedToWatershedPerInputRowArray");
		SurfaceWaterVolumeAtPourPoint=AddDoubleColumnToTable(OutTable,"SurfaceWaterVolumeAtPourPoint");
		ObservedDischargesCMS=AddDoubleColumnToTable(OutTable,"ObservedDischargesCMS");
		
		// Rows before StartInputRowIndex are never run, and their output entries stay as created.
		CurrentInputRowIndex=StartInputRowIndex;
		TotalCyclesThisRun=0;
		
		
		//Get the input layers
		STLayerRaster TheElevationLayer=(STLayerRaster) GetInput(0);
		STLayerPoint  PourPointLayer=(STLayerPoint) GetInput(1);

		UpdateProgress("Setting up the model", 0, 1, 1);
		TheModel.SetupForRun(TheElevationLayer,PourPointLayer, OutTable);
		
		
		//Setup forthis run
		for (int i=0; i<NumModelListeners;i++)
			{
			ModelListerners[i].SetupForRun();
			}
		}
	
	/**
	 * Runs rows from CurrentInputRowIndex until NumInputRowsToRun rows are done or the data ends,
	 * timing each stage. The wall-clock start and end are kept for FinishRun even when a row
	 * throws.
	 */
	private void RunInputRows() throws Exception
		{
		try
			{
			StartDateTimeForLastRunInputRows=LocalDateTime.now();
			// Example: 365 rows starting at 100 gives 265 rows. The value then stays, so a later
			// RUN_ROWS call asks for the same count.
			if (NumInputRowsToRun==-1) NumInputRowsToRun=TotalInputRows-CurrentInputRowIndex;
			int RowCountThisRun=0;
			long StartTime;
			while ((RowCountThisRun<NumInputRowsToRun)&&(CurrentInputRowIndex<TotalInputRows))
				{	
				UpdateProgress("Finding flow for input row "+RowCountThisRun+" of "+NumInputRowsToRun, 0, NumInputRowsToRun, RowCountThisRun);
		
				StartTime=System.nanoTime();
				SetupForInputRow();
				SetupForInputRow_Duration+=(System.nanoTime()-StartTime)/1000.0;
				
				StartTime=System.nanoTime();
				RunCycles();
				RunCycles_Duration+=(System.nanoTime()-StartTime)/1000.0;
				
				StartTime=System.nanoTime();
				FinishInputRow();//Finish input row		
				FinishInputRow_Duration+=(System.nanoTime()-StartTime)/1000.0;
		
				//Increment # of input rows completed this run
				RowCountThisRun++;

				}
			}
		finally
			{
			EndDateTimeForLastRunInputRows=LocalDateTime.now();
			}
		}
		
	
	/**
	 * Saves the run. It writes the output table, builds Results.js and three more script files
	 * through a shared Temp.js, copies the HTML templates next to them, opens the results page,
	 * and notifies the listeners last.
	 */
	private void FinishRun() throws Exception
		{
		try
			{
			STFileUtil.MakeSureFilePathExists(OutputFolderPathForThisRun+"\\");
			}
		catch (Exception e)
			{
			throw(e);
			}
		
		// The model finishes before any file is written, so its state is final when WriteResults
		// runs.
		TheModel.FinishRun();
		
		//Save the output ------------------------------
		//Outtable.csv
		String TheOutputFilePath=OutputFolderPathForThisRun+"\\Outtable.csv";
		UpdateProgress("Saving the Outtable.csv file", 0, 8, 3);
		STFileManager.SaveToFile(TheOutputFilePath,OutTable);
		
		//Duration
		long TheDurationMinutes=0;
		long TheDurationSeconds=0;
		long TheDurationHours=0;
		// The duration stays 0:0:0 when the row loop never finished. Otherwise the elapsed time is
		// split, so 3725 seconds becomes 1 hour, 2 minutes and 5 seconds.
		if (EndDateTimeForLastRunInputRows!=null)
			{
			Duration TheDuration= Duration.between(StartDateTimeForLastRunInputRows,EndDateTimeForLastRunInputRows);
			TheDurationSeconds=TheDuration.getSeconds();
			TheDurationMinutes=(long) Math.floor(TheDurationSeconds/60);
			TheDurationSeconds=TheDurationSeconds-TheDurationMinutes*60;
			
			TheDurationHours=(long) Math.floor(TheDurationMinutes/60);
			TheDurationMinutes=TheDurationMinutes-TheDurationHours*60;
			}
			
		//Results.js
		UpdateProgress("Outputing the Results.js file or the web page", 0, 8, 4);
		// Temp.js is written as plain JSON and then rewritten as Results.js with a 'var Results='
		// prefix so it can load as a script. The same Temp.js path is reused for each later file.
		TheOutputFilePath=OutputFolderPathForThisRun+"\\Temp.js";
		STJSONWriter TheWriter=new STJSONWriter();
		TheWriter.Open(TheOutputFilePath);
		TheWriter.OpenObject();
			TheWriter.Write("StartInputRowIndex",StartInputRowIndex );
			TheWriter.Write("MinutesPerCycle",MinutesPerCycle);
			TheWriter.Write("NumInputRowsToRun",NumInputRowsToRun);
			TheWriter.Write("LastInputRowRun",LastInputRowRun);
			TheWriter.Write("StartInputRowDateTime",TheDateInput[StartInputRowIndex]);
			TheWriter.Write("LastInputRowDateTime",TheDateInput[LastInputRowRun]);
			TheWriter.Write("Title",Title);
			TheWriter.Write("Notes",Notes);
			TheModel.WriteResults(TheWriter);

			//Record the operations used
			TheWriter.OpenObject("AppliedOperations");
				// Flags are keyed by each operation's display name, in enum order, the same way
				// WriteProperties saves them.
				for (int i=0; i<AppliedOperations.length; i++)
					{
					TheWriter.Write(OPERATION.values()[i].toString(), AppliedOperations[i]);
					}
			TheWriter.CloseObject();
			
			TheWriter.OpenObject("Profiling");
				TheWriter.Write("SetupForInputRow_Duration",SetupForInputRow_Duration);
				TheWriter.Write("RunCycles_Duration",RunCycles_Duration);
				TheWriter.Write("FinishInputRow_Duration",FinishInputRow_Duration);
				TheWriter.Write("ChannelWaterFlow_Duration",ChannelWaterFlow_Duration);
				TheWriter.Write("SurfaceWaterReturnToChannel_Duration",SurfaceWaterReturnToChannel_Duration);
				TheWriter.Write("ReturnSoilWaterToChannel_Duration",ReturnSoilWaterToChannel_Duration);
				TheWriter.Write("AddUniformPrecipToSurfaceWater_Duration",AddUniformPrecipToSurfaceWater_Duration);
				TheWriter.Write("SoilLateralFlow_Duration",SoilLateralFlow_Duration);
				TheWriter.Write("SoilDownwardFlow_Duration",SoilDownwardFlow_Duration);
				TheWriter.Write("Infiltration_Duration",Infiltration_Duration);
				TheWriter.Write("ET_Duration_Duration",ET_Duration);
				TheWriter.Write("SurfaceLateralFlow_Duration",SurfaceLateralFlow_Duration);
				TheWriter.Write("FinishCycle_Duration",FinishCycle_Duration);
			TheWriter.CloseObject();
			
			
			
			//Write out the SecondsPerInputRow in hours minutes seconds format
			int Hours=(int) Math.floor((SecondsPerInputRow/3600));
			int Minutes=(int) Math.floor((SecondsPerInputRow-Hours*3600)/60);
			int Seconds=(int) Math.floor(SecondsPerInputRow-Hours*3600-Minutes*60);
			String DurationString=Hours+":"+Minutes+":"+Seconds;
			TheWriter.WriteStringValueWithQuotes("DurationPerInputRow",DurationString);
			
			TheWriter.WriteStringValueWithQuotes("StartDateTime",(StartDateTimeForLastRunInputRows!=null)?DatabaseDateFormatter.format(StartDateTimeForLastRunInputRows):"");
			TheWriter.WriteStringValueWithQuotes("EndDateTime",(EndDateTimeForLastRunInputRows!=null)?DatabaseDateFormatter.format(EndDateTimeForLastRunInputRows):"");
			TheWriter.WriteStringValueWithQuotes("Duration (hours:minutes:seconds)",TheDurationHours+":"+TheDurationMinutes+":"+TheDurationSeconds);
			TheWriter.Write("CyclesPerInputRow", CyclesPerInputRow);
	
			//Write out names of weather and discharge files 
			TheWriter.WriteStringValueWithQuotes("DischargeFilePath",DischargeFilePath);
			TheWriter.WriteStringValueWithQuotes("WeatherFilePath",WeatherFilePath);
			TheWriter.WriteStringValueWithQuotes("SoilLayerInfoFilePath",SoilLayerInfoFilePath);
			
			// Each series is trimmed to the rows of this run by WriteTimeSeriesToOutput.
			WriteTimeSeriesToOutput(TheWriter,"TheDateInput",TheDateOutput);
			WriteTimeSeriesToOutput(TheWriter,"ThePrecipInputMM",PrecipMMOut);
			WriteTimeSeriesToOutput(TheWriter,"ObservedDischargesCMS",ObservedDischargesCMS);
			WriteTimeSeriesToOutput(TheWriter,"PrecipAddedToWatershedPerInputRowArray",PrecipAddedToWatershedPerInputRowArray);
			WriteTimeSeriesToOutput(TheWriter,"SurfaceWaterVolumeAtPourPoint",SurfaceWaterVolumeAtPourPoint);
			
		TheWriter.CloseObject();
		TheWriter.Close();
		
		//Convert to variable and save back
		ConvertJSFileToVariable(TheOutputFilePath,OutputFolderPathForThisRun+"\\Results.js","Results");
			
		//Copy HTML file
		UpdateProgress("Coping the HTML file to the ouptut folder", 0, 8, 5);
		// HTML templates come from the StreamModeling folder under the user setting path for
		// HTMLFiles and are copied unchanged next to the data files.
		String TheHTMLFolderPath=STApp.GetUserSettingPath("HTMLFiles")+"//StreamModeling//";
		String TempString=STFileText.LoadString(TheHTMLFolderPath+"Results.html");
		STFileText.SaveString(OutputFolderPathForThisRun+"\\Results.html", TempString);
		
		//Open browser
		STBrowserControl.displayURL(OutputFolderPathForThisRun+"/Results.html");
		
		
		//Soil types ---------------------------
		UpdateProgress("Outputing the soil type files for the web page", 0, 8, 6);
		TheOutputFilePath=OutputFolderPathForThisRun+"\\Temp.js";
		TheWriter.Open(TheOutputFilePath);
		// Soil and cover types come from the current project, not from this run's fields.
		STSoilTypes TheSoilTypes=STApp.GetProject().GetSoilTypes();
		TheSoilTypes.Write(TheWriter);
		TheWriter.Close();
		TempString=STFileText.LoadString(TheOutputFilePath);
		// The prefix turns the JSON into a script assignment, as ConvertJSFileToVariable does for
		// Results.js.
		TempString="var SoilTypes="+TempString;
		TheOutputFilePath=OutputFolderPathForThisRun+"\\SoilTypes.js";
		STFileText.SaveString(TheOutputFilePath, TempString);
		TempString=STFileText.LoadString(TheHTMLFolderPath+"SoilTypes.html");
		STFileText.SaveString(OutputFolderPathForThisRun+"\\SoilTypes.html", TempString);
	
		//Map
		TempString=STFileText.LoadString(TheHTMLFolderPath+"Map_WebMercator_Resizable.html");
		STFileText.SaveString(OutputFolderPathForThisRun+"\\Map_WebMercator_Resizable.html", TempString);
		
		
		//Cover types ---------------------------
		UpdateProgress("Outputing the cover type js file for the web page", 0, 8, 7);
		TheOutputFilePath=OutputFolderPathForThisRun+"\\Temp.js";
		TheWriter.Open(TheOutputFilePath);
		STCoverTypes TheCoverTypes=STApp.GetProject().GetCoverTypes();
		TheCoverTypes.Write(TheWriter);
		TheWriter.Close();
		TempString=STFileText.LoadString(TheOutputFilePath);
		TempString="var CoverTypes="+TempString;
		TheOutputFilePath=OutputFolderPathForThisRun+"\\CoverTypes.js";
		STFileText.SaveString(TheOutputFilePath, TempString);
		TempString=STFileText.LoadString(TheHTMLFolderPath+"CoverTypes.html");
		STFileText.SaveString(OutputFolderPathForThisRun+"\\CoverTypes.html", TempString);
		
		//Weather input -----------------------------
			UpdateProgress("Outputing the weather data js file", 0, 8, 8);
			TheOutputFilePath=OutputFolderPathForThisRun+"\\Temp.js";
			TheWriter.Open(TheOutputFilePath);
			TheWriter.OpenObject();
				TheWriter.Write("StartInputRowIndex",StartInputRowIndex );
				TheWriter.Write("NumInputRowsToRun",NumInputRowsToRun);
				
				// The weather series are trimmed like the results, and the optional ones are
				// written only when their columns were loaded.
				WriteTimeSeriesToOutput(TheWriter,"TheDateInput",TheDateInput);
				WriteTimeSeriesToOutput(TheWriter,"ThePrecipInput",ThePrecipInput);
				WriteTimeSeriesToOutput(TheWriter,"TempMeansC",TempMeansC);
				if (RelativeHumidities!=null) WriteTimeSeriesToOutput(TheWriter,"RelativeHumidities",RelativeHumidities);
				if (TotalSolarRadiationMeansWattPerMeterSquared!=null) WriteTimeSeriesToOutput(TheWriter,"TotalSolarRadiationMeansWattPerMeterSquared",TotalSolarRadiationMeansWattPerMeterSquared);
				if (WindSpeedMeansMetersPerSecond!=null) WriteTimeSeriesToOutput(TheWriter,"WindSpeedMeansMetersPerSecond",WindSpeedMeansMetersPerSecond);
			TheWriter.CloseObject();
			TheWriter.Close();
			TempString=STFileText.LoadString(TheOutputFilePath);
			// The weather data file also assigns its object to a variable named Results.
			TempString="var Results="+TempString;
			TheOutputFilePath=OutputFolderPathForThisRun+"\\WeatherData.js";
			STFileText.SaveString(TheOutputFilePath, TempString);
			TempString=STFileText.LoadString(TheHTMLFolderPath+"WeatherData.html");
			STFileText.SaveString(OutputFolderPathForThisRun+"\\WeatherData.html", TempString);
	
		// Listeners are told only after every file has been written.
		for (int i=0; i<NumModelListeners;i++)
			{
			ModelListerners[i].FinishRun();
			}
		
		}
	
	
	/**
	 * Saves this run's settings in an 'STStreamFlowRun' object after the base class properties,
	 * followed by the model's own properties inside the same object. ReadProperties reads the same
	 * keys back.
	 */
	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
		{
		super.WriteProperties(TheWriter);
	
		TheWriter.OpenObject("STStreamFlowRun");
		
		TheWriter.Write("Title",Title);
		TheWriter.Write("Notes",Notes);
		
		TheWriter.Write("TheTask",TheTask);
		TheWriter.Write("StartInputRowIndex",StartInputRowIndex);
		TheWriter.Write("NumInputRowsToRun",NumInputRowsToRun);
		TheWriter.Write("MinutesPerCycle",MinutesPerCycle);
		TheWriter.Write("NumCyclesToRun",NumCyclesToRun);
		TheWriter.Write("CreateRasterStacks",CreateRasterStacks);
		TheWriter.Write("ShowUserEnglishUnits", ShowUserEnglishUnits);
		
		TheWriter.Write("OutputFolderPath",OutputFolderPath);
		TheWriter.Write("SoilLayerInfoFilePath",SoilLayerInfoFilePath);
		TheWriter.Write("DischargeFilePath",DischargeFilePath);
		TheWriter.Write("WeatherFilePath",WeatherFilePath);
		
		//Applied operations
		TheWriter.OpenObject("AppliedOperations");
			// Flags are keyed by the operations' display names in enum order, which ReadProperties
			// relies on.
			for (int i=0; i<AppliedOperations.length; i++)
				{
				TheWriter.Write(OPERATION.values()[i].toString(), AppliedOperations[i]);
				}
		TheWriter.CloseObject();
		
		TheWriter.Write("CreateRasterStacks", CreateRasterStacks);
		
		//Write model properties
		TheModel.WriteProperties(TheWriter);
		
		TheWriter.CloseObject();
		}

	/**
	 * Each Get passes the current value as its default, so keys missing from the file leave
	 * settings unchanged. Nothing of this class is read when the object is absent.
	 */
	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
		{
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode=ParentNode.GetChildNode("STStreamFlowRun");
		if (MyNode!=null)
			{
			Title=MyNode.Get("Title",Title);
			Notes=MyNode.Get("Notes",Notes);
			
			TheTask=(TASK) MyNode.Get("TheTask",TheTask);
			StartInputRowIndex=MyNode.Get("StartInputRowIndex", StartInputRowIndex);
			NumInputRowsToRun=MyNode.Get("NumInputRowsToRun", NumInputRowsToRun);
			MinutesPerCycle=MyNode.Get("MinutesPerCycle",MinutesPerCycle);
			NumCyclesToRun=MyNode.Get("NumCyclesToRun",NumCyclesToRun);
			CreateRasterStacks=MyNode.Get("CreateRasterStacks",CreateRasterStacks);
			ShowUserEnglishUnits=MyNode.Get("ShowUserEnglishUnits",ShowUserEnglishUnits);
			
			OutputFolderPath=MyNode.Get("OutputFolderPath",OutputFolderPath);
			SoilLayerInfoFilePath=MyNode.Get("SoilLayerInfoFilePath",SoilLayerInfoFilePath);
			DischargeFilePath=MyNode.Get("DischargeFilePath",DischargeFilePath);
			WeatherFilePath=MyNode.Get("WeatherFilePath",WeatherFilePath);
			
			STJSONReaderNode AppliedOperationNode=MyNode.GetChildNode("AppliedOperations");
			int NumContent=AppliedOperationNode.GetNumContent();
			// Entries are matched to OPERATION by position, so the saved count must not exceed the
			// number of operations.
			for (int i=0;i<NumContent;i++)
				{
				AppliedOperations[i]=AppliedOperationNode.Get(OPERATION.values()[i].toString(), AppliedOperations[i]);
				}
			
			
			CreateRasterStacks=MyNode.Get("CreateRasterStacks",CreateRasterStacks);
			// The model reads from the same node where WriteProperties placed its properties.
			TheModel.ReadProperties(MyNode);
			}
		}
	

	
		/**
		 * Adds the Inputs tab, then the model's own tabs, then the Run and Outputs tabs.
		 * Initialize runs first so the panels can read the model.
		 */
		public void AddSetupSettingsPanels(STSettingsDialog TheDialog) throws Exception
			{
			Initialize();
			//Inputs
			SetupInputsPanel TheInputsPanel=new SetupInputsPanel();
			TheDialog.AddTabPanel("Inputs",TheInputsPanel,true);
			
			//Model
			TheModel.AddSettingsPanels(TheDialog);
		
			//Options
			SetupRunPanel TheOptionPanel=new SetupRunPanel();
			TheDialog.AddTabPanel("Run",TheOptionPanel,false);
	
			//Outputs
			TheDialog.AddTabPanel("Outputs",new SetupOutputPanel(),false);
			}
		
		/**
		 * Keeps the model's progress reporting switched on or off together with this transform's.
		 */
		@Override
		public void SetProgressDialogEnabled(boolean New)
			{
			super.SetProgressDialogEnabled(New);
			TheModel.SetProgressDialogEnabled(New);
			}
		
		//--------------------------------------------------------------------------------
		//Start overridden methods for STTransform
		//--------------------------------------------------------------------------------
		@Override
		public int GetNumInputs()
		{
		//#0 is the digital elevation raster
		//#1 is the pour point layer
		int Result=2;
		return Result;
		}
		
		/**
		 * Returns the accepted layer class for each input index; any index above 3 gives null.
		 */
		@Override
		public Class[] GetInputClasses(int Index) throws Exception
			{
			Class[] Result=null;
			switch(Index)
				{
				case 0:					
					Result=new Class[1];
					Result[0]=STLayerRaster.class;
					break;
				case 1:
					Result=new Class[1];
					Result[0]=STLayerPoint.class;
					break;
				case 2:					
					Result=new Class[1];
					Result[0]=STLayerRegions.class;
					break;
				case 3:					
					Result=new Class[1];
					Result[0]=STTable.class;
					break;
				}
			return Result;
			}
		
		@Override
		public int GetNumOutputs()
			{
			int Result=0;
			return Result;
			}

		/**
		 * Returns the regions layer class whatever index is asked for.
		 */
		@Override
		public Class[] GetOutputClasses(int Index) throws Exception
			{
			Class[] Result=null;
			Result=new Class[1];
			Result[0]=STLayerRegions.class;
			return Result;
			}

		@Override
		public String GetDefaultOutputName(int Index) throws Exception
			{
			String Result="Final water";
			return Result;
			}
		
		@Override
		public void ProcessStart()
			{

			}
		
		/**
		 * Runs the stage named by TheTask with the progress dialog open. The model gets the dialog
		 * for the call and loses it in finally, even when a stage throws.
		 */
		@Override
		public void Process() throws Exception
			{
			try
				{
				StartProgress("Flowing water to the pour point", "");
				TheModel.SetProgressDialog(GetProgressDialog());
				Initialize();
				switch(TheTask)
					{
					// RUN chains the three run stages; each other case runs a single stage and
					// depends on state left by earlier calls.
					case RUN:
						SetupForRun();
						RunInputRows();
						FinishRun();
						break;
					case SETUP_RUN:
						SetupForRun();
						break;
					case RUN_ROWS:
						RunInputRows();
						break;
					case FINISH_RUN:
						FinishRun();
						break;
					case SETUP_ROW:
						SetupForInputRow();
						break;
					case RUN_CYCLES:
						RunCycles();
						break;
					case FINISH_ROW:
						FinishInputRow();
						break;
					}
				}
			finally
				{
				TheModel.SetProgressDialog(null);
				EndProgress();
				}
			}
						
		@Override
		public void ProcessEnd() throws Exception
			{
			// The panel is told only when SetPanel has attached one.
			if (ThePanel!=null)
				{
				ThePanel.ProcessEnd();
				}
			}
	
		@Override
		public String GetMenuItemText()
			{
			return "Stream Flow...";
			}

		@Override
		public STTransform.TYPE GetTransformType()
			{
			return  STTransform.TYPE.STREAM_FLOW;
			}
		//--------------------------------------------------------------------------------
		//End overridden methods for STTransform
		//--------------------------------------------------------------------------------
		
		public STStreamFlowRun() throws Exception
			{
			//Set up the applied operations array, default is all to true
			AppliedOperations=new boolean[OPERATION.values().length];
			// All operations start enabled; ReadProperties or SetOperations can change them later.
			for (int i=0;i<AppliedOperations.length;i++)
				{
			AppliedOperations[i]=true;
				}
			
			// Creating the model here means TheModel is set as soon as construction ends.
			Initialize();
			}
		
	protected  STStreamFlow GetModel()
		{
		return TheModel;	
		}

	/**
	 * Listeners are called in the order they were added, at each notification point.
	 */
	protected void AddModelListener(STStreamFlowInterface New)
		{
		ModelListerners[NumModelListeners]=New;
		NumModelListeners++;
		}
	
	protected boolean GetCreateRasterStacks()
		{
		return CreateRasterStacks;	
		}
	
	protected void SetTask(TASK New)
		{
		TheTask=New;
		}
				
	public String GetTitle()
		{
		return Title;	
		}
	
	public void SetTitle(String New)
		{
		Title=New;
		}

	public String GetNotes()
		{
		return Notes;	
		}
	
	public void SetNotes(String New)
		{
		Notes=New;	
		}
	public int  GetCurrentInputRowIndex()
		{
		return CurrentInputRowIndex;
		}
	public int  GetTotalInputRows()
		{
		return TotalInputRows;
		}
	public int GetSecondsPerInputRow()
		{
		return SecondsPerInputRow;	
		}
	
	public int GetCyclesPerInputRow()
		{
		return CyclesPerInputRow;
		}
	
	public int GetMinutesPerCycle()
		{
		return MinutesPerCycle;	
		}
	
	public int GetSecondsPerCycle()
		{
		return SecondsPerCycle;	
		}
	
	public int GetCurrentCycle()
		{
		return CurrentCycle;
		}
	
	public LocalDateTime GetCurrentDateTime()
		{
		return CurrentInputDateTime;
		}
	
	protected int GetNumInputRowsToRun()
		{
		return NumInputRowsToRun;	
		}

	protected void SetNumInputRowsToRun(int New)
		{
		 NumInputRowsToRun=New;	
		}

	protected int GetNumCyclesToRun()
		{
		return NumCyclesToRun;	
		}
	
	protected void SetNumCyclesToRun(int New)
		{
		NumCyclesToRun=New;
		}
	
	protected int GetTotalCyclesThisRun()
		{
		return TotalCyclesThisRun;	
		}
	
	public double[] GetObservedDischargesCFS()
		{
		return InputDischargesCFS;	
		}

	protected String[] GetDateInput()
		{
		return TheDateInput;
		}

	
	/**
	 * Reads the temperature of the current row; once FinishInputRow has advanced the index, it
	 * refers to the next row.
	 */
	public double GetMeanTemp()
		{
		return TempMeansC[CurrentInputRowIndex];
		}
	
	public double[] GetPrecipInputs()
		{
		return ThePrecipInput;
		}
	
	public double[] GetRelativeHumidities()
		{
		return RelativeHumidities;	
		}
	
	/**
	 * Uses the radiation column for the current row when one was loaded. Otherwise it computes a
	 * value from the current simulated date and time, using fixed latitude, longitude and
	 * elevation values.
	 */
	public double GetTotalSolarRadiationInWattPerMeterSquared(int x,int y)
		{
		double Result=0;
		if (TotalSolarRadiationMeansWattPerMeterSquared!=null)
			{
			Result=TotalSolarRadiationMeansWattPerMeterSquared[CurrentInputRowIndex];	
			}
		else
			{
			double Latitude=39;   //Eventually should derive these from data layers
			double Longitude=124;
			double Elevation=500;
			
			int Year=CurrentInputDateTime.getYear();
			int Month=CurrentInputDateTime.getMonthValue();
			int DayOfMonth=CurrentInputDateTime.getDayOfMonth();
			int Hour=CurrentInputDateTime.getHour();
			int Minute=CurrentInputDateTime.getMinute();
			Result=STSolarRadiation.GetSolarRadiation(Latitude,Longitude,Elevation, Year,  Month,  DayOfMonth,  Hour, Minute);
			}	
		return Result;
		}
	
	public double[]  GetWindSpeedMeansMetersPerSecond()
		{
		return WindSpeedMeansMetersPerSecond;	
		}
	
	public double GetDayLength() throws Exception
		{
		throw new Exception("Need to move day lengths to Aldenour");
		}
	
	public void SetPanel(STStreamFlowPanel New)
		{
		ThePanel=New;
		}
	
	/**
	 * Leaves null, empty, root-relative ('/' or '\') and drive-letter paths unchanged and prefixes
	 * anything else with BaseFolderPath. For example, 'Outputs\' becomes
	 * BaseFolderPath+'Outputs\', while 'C:\Data' stays as given.
	 */
	private String ConvertToAbsolutePath(String RelativeOrAbsolutePath)
		{
		String AbsolutePath=RelativeOrAbsolutePath;
		if ((AbsolutePath!=null)&&(AbsolutePath.equals("")==false))
			{
			if ((AbsolutePath.substring(0,1).equals("/"))||(AbsolutePath.substring(0,1).equals("\\")))
				{
				//Relative to root directory of computer
				}
			else if (AbsolutePath.substring(1,2).equals(":"))
				{
				//Absolute path, nothing to do
				}
			else
				{
				AbsolutePath=BaseFolderPath+RelativeOrAbsolutePath;
				}
			}
		return AbsolutePath;
		}
	
	/**
	 * Strips BaseFolderPath only when the path starts with it, so BaseFolderPath+'Soils.csv' is
	 * stored as 'Soils.csv'; every other path is stored as given.
	 */
	private String ConvertToRelativeOrAbsolutePath(String New)
		{
		//Try relative to BaseFolderPath
		int Index=New.indexOf(BaseFolderPath);
		if (Index==0)
			{
			New=New.substring(BaseFolderPath.length());
			}
		return New;
		}

	protected String GetLakeFilePath()
		{
		return ConvertToAbsolutePath(LakeFilePath);
		}
		
	protected void SetLakeFilePath(String New)
		{
		LakeFilePath=ConvertToRelativeOrAbsolutePath(New);
		}

	protected String GetCoverTypeIDFilePath()
		{
		return ConvertToAbsolutePath(CoverTypeIDFilePath);
		}
	
	protected void  SetCoverTypeIDFilePath(String New)
		{
		CoverTypeIDFilePath=ConvertToRelativeOrAbsolutePath(New);
		}
	
	protected  String GetSoilLayerInfoFilePath()
		{
		return ConvertToAbsolutePath(SoilLayerInfoFilePath);
		}
	
	protected void SetSoilLayerInfoFilePath(String New)
		{
		// Changing the soil layer file also resets the model's soil layers.
		SoilLayerInfoFilePath=ConvertToRelativeOrAbsolutePath(New);	
		TheModel.ResetSoilLayers();
		}
	
	protected  String GetCoverAgeFilePath()
		{
		return ConvertToAbsolutePath(CoverAgeFilePath);
		}
	
	protected void SetCoverAgeFilePath(String New)
		{
		CoverAgeFilePath=ConvertToRelativeOrAbsolutePath(New);	
		}
	
	protected String GetOutputFolderPath()
		{
		String Result=ConvertToAbsolutePath(OutputFolderPath);
		return Result;
		}
	
	protected void SetOutputFolderPath(String New)
		{
		OutputFolderPath=ConvertToRelativeOrAbsolutePath(New);	
		}
	
	protected String GetOutputFolderPathForThisRun()
		{
		return OutputFolderPathForThisRun;	
		}
	
	protected boolean[] GetOperations()
		{
		return AppliedOperations;
		}
	
	/**
	 * Keeps the given array itself, so later changes made through it show here. It must hold one
	 * entry per OPERATION, since cycles index it by ordinal.
	 */
	protected void SetOperations(boolean[] New)
		{
		AppliedOperations=New;
		}
	
	protected boolean GetShowUserEnglishUnits()
		{
		return ShowUserEnglishUnits;
		}
	protected void SetShowUserEnglishUnits(boolean New)
		{
		ShowUserEnglishUnits=New;
		}
	

	protected void SaveToScene(boolean SaturationFlag) throws Exception
		{
		TheModel.SaveToScene(SaturationFlag);
		}

	/**
	 * Writes the whole series when the run starts at row 0 and NumInputRowsToRun is -1; otherwise
	 * it copies the slice from StartInputRowIndex, clipped to the data. Example: 100 rows, start
	 * 10 and NumInputRowsToRun 200 give a count of 90, which covers rows 10 to 99.
	 */
	protected void WriteTimeSeriesToOutput(STJSONWriter TheWriter,String TheLabel,double[] TimeSeries) throws Exception
		{
		double[] Temp=TimeSeries;
		if ((StartInputRowIndex!=0)||(NumInputRowsToRun!=-1))
			{
			//We only want to write out the range from StartInputRowIndex to StartInputRowIndex+NumInputRowsToRun-1
			int Count=NumInputRowsToRun;
			if ((Count==-1)||(Count>TimeSeries.length-StartInputRowIndex)) Count=TimeSeries.length-StartInputRowIndex;
			Temp =new double[Count];
			System.arraycopy(TimeSeries,StartInputRowIndex,Temp,0,Count);
			}
		TheWriter.Write(TheLabel,Temp);
		}

	/**
	 * Same trimming as the double version, for the date strings.
	 */
	protected void WriteTimeSeriesToOutput(STJSONWriter TheWriter,String TheLabel,String[] TimeSeries) throws Exception
		{
		String[] Temp=TimeSeries;
		if ((StartInputRowIndex!=0)||(NumInputRowsToRun!=-1))
			{
			//We only want to write out the range from StartInputRowIndex to StartInputRowIndex+NumInputRowsToRun-1
			int Count=NumInputRowsToRun;
			if ((Count==-1)||(Count>TimeSeries.length-StartInputRowIndex)) Count=TimeSeries.length-StartInputRowIndex;
			Temp =new String[Count];
			System.arraycopy(TimeSeries,StartInputRowIndex,Temp,0,Count);
			}
		TheWriter.Write(TheLabel,Temp);
		}

	/**
	 * Stores the task, then starts a new thread named after this transform that runs this object
	 * as its Runnable. Exceptions escaping that thread go to the STUncaughtExceptionHandler with
	 * this message.
	 */
	public void RunAsThread(TASK TheTask)
		{
		SetTask(TheTask);
		Thread OurThread=new Thread(this,GetName());
		//Set an Uncaught  Exception Handler
		OurThread.setUncaughtExceptionHandler(
		new STUncaughtExceptionHandler("An uncaught exception has occurred") );
		OurThread.start();
		}

	public void SaveLayers() throws Exception
		{
		TheModel.SaveLayers();
		
		}
	
	/**
	 * Reads the whole file, prefixes it with 'var <name>=', and saves it under the output path;
	 * the input file is left in place.
	 */
	public static void ConvertJSFileToVariable(String TheInputFilePath,String TheOutputFilePath, String VariableName) throws Exception
		{
		String TempString=STFileText.LoadString(TheInputFilePath);
		TempString="var "+VariableName+"="+TempString;
		STFileText.SaveString(TheOutputFilePath,TempString);
		}
	
	public static void main(String[] args)
		{
		if ((args!=null)&&(args.length>0)) 
			{
			String s=args[0];
			}
		}
	}
