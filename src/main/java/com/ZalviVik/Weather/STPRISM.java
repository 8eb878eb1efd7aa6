/*
 * Builds monthly temperature rasters for a region by interpolating weather-station temperatures
 * with a weighted elevation regression. ProcessOneMonth loads five rasters into shared fields:
 * elevation, coastal proximity, aspect, TPI and TLA. All five are indexed with the same pixel
 * coordinates. It then reads station metadata and each station's monthly CSV for the year, and
 * calls GetTemp for every pixel. GetTemp asks WeightedLinearModel for an intercept and slope
 * fitted to nearby stations, each weighted by GetWeight from distance, elevation and the terrain
 * bands, and evaluates that line at the pixel's elevation. The shared fields must be filled by
 * ProcessOneMonth before GetTemp, WeightedLinearModel or GetWeight run, and main drives
 * ProcessOneMonth over a fixed span of months.
 */
package com.ZalviVik.Weather;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STDateControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Toolkit;
import java.io.File;

/**
 * Keeps the input paths, weighting parameters and loaded rasters as instance fields that
 * ProcessOneMonth fills and the per-pixel methods read.
 */
@STScriptingClass
public class STPRISM extends STTransformRaster
{
	/**
	 * Base folder; every other input path and the output path are built by concatenating onto it,
	 * so it must end with a separator.
	 */
	private String Folder="D:\\Projects\\2024 Sample Weather\\RAWS_Monthly_Predictions_v5\\";
	private String RasterFolder = "NC_Region_Raster_Inputs_tif\\";
	private String RAWS_Sation_Metadata = Folder+"RAWS_Inputs_csv/RAWS_EASTING_NORTHING_ELEVATION.csv";
	private String ElevationRaster = Folder+RasterFolder+"NC_Region_DEM.tif";
	private String CoastalProxRaster = Folder+RasterFolder+"NC_Region_Coastal_Prox.tif";
	private String AspectRaster = Folder+RasterFolder+"NC_Region_Aspect.tif";
	private String TopographicPositionIndexRaster = Folder+RasterFolder+"NC_Region_TPI.tif";
	private String TwoLayerAtmosphereRaster = Folder+RasterFolder+"NC_Region_TLA.tif";
	/**
	 * Folder of per-station CSVs named by station code, an underscore and the year, read by
	 * GetStationMonthlyTemperatures.
	 */
	private String MonthlyTempbyYear = Folder+"RAWS_Inputs_csv/RAWS_MonthlyTempByYear/";
	
	/**
	 * Compared against plain Euclidean easting/northing distance in map units; 500*1000 is
	 * 500,000.
	 */
	private double RaduisOfInfluence = 500*1000;
	/**
	 * Held as a double so it compares directly with the station count; a pixel needs at least two
	 * stations in range before any weights are computed.
	 */
	private double MinimumNumberOfStations = 2;
	/**
	 * Fitted slopes are clamped into [MinValidRegressionSlope, MaxValidRegressionSlope]; a fit of
	 * -0.03 becomes -0.01 and +0.002 becomes 0.
	 */
	private double MinValidRegressionSlope = -0.01;
	private double MaxValidRegressionSlope = 0;
	/**
	 * Used only when the weighted elevation spread of the used stations is zero.
	 */
	private double DefaultRegressionSlope = -0.06;
	
	/**
	 * Distance weight is 1/d raised to this exponent; d = 10,000 gives 1e-8.
	 */
	private double DistanceWeightingExponent = 2;
	private double MinimumRadiusOfInfluence = 1000;

	private double ElevationWeightingExponent = 1;
	private double MinElevatinDifference = 100;
	/**
	 * In GetWeight, elevation gaps at or above this give ElevationWeight 0, which removes the
	 * station.
	 */
	private double MaxElevationDifference = 2500;

	/**
	 * Applied once aspects differ by more than 45 degrees; a 90-degree gap gives 1/2^1.5, about
	 * 0.354.
	 */
	private double FacetWeightingExponent = 1.5;

	private double TopographicWeightingIndexExponent = 1;
	/**
	 * TPI gaps up to 100 keep weight 1, gaps above 500 give 0, and gaps in between give 1/gap; a
	 * gap of 250 gives 0.004.
	 */
	private double TopographicMinimumIndexDifference = 100;
	private double TopographicMaxIndexDifference = 500;

	/**
	 * Floor used by GetWeight for both ElevationWeight and TLAWeight: elevation gaps under 200 are
	 * treated as 200, and TLA differences are ignored up to 200.
	 */
	private double MinElevationDifference = 200;
	/**
	 * Coastal weight is 1/gap^0.1, or zero beyond MaximumProximityDifference; a gap of 1000 gives
	 * about 0.501.
	 */
	private double CoastalPoxmityWeightingExponent = 0.1;
	private double MaximumProximityDifference = 500*1000;
	/**
	 * When TLA values differ, the weight divides by the elevation gap beyond
	 * MinElevationDifference; a gap of 700 gives 1/500 = 0.002.
	 */
	private double VerticalLayerWeightingExponent = 1;
	
	/**
	 * Stays -1 until ProcessOneMonth reads the elevation raster size; GetWeight's bounds checks
	 * depend on these values.
	 */
	private int WidthInPixels = -1;
	private int HeightInPixels = -1;
	private STRaster TheElevationDataset = null;
	private STRaster AspectDataset = null;
	private STRaster TPIDataset = null;
	private STRaster TLADataset = null;
	private STRaster TheCoastalProximityDataset = null;

	/**
	 * Per-station arrays, parallel by station index and filled in metadata-file order; a
	 * StationTemperatures row is null when that station's file is missing.
	 */
	private double[] StationElevations = null;
	private double[] DistanceToCoast = null;
	private double[][] StationTemperatures = null;
	private double[] StartionEastings  = null;
	private double[] StartionNorthings = null;
	private String[] StationCodes = null;

	/**
	 * Band matrices indexed [row][column]; GetWeight reads each one at the target's pixel and at
	 * the station's pixel.
	 */
	private double[][] TheCoastalPoximityBand = null;
	private double[][] TheTPIBand = null;
	private double[][] TheAspectBand = null;
	private double[][] TheTLABand = null;
	private double[][] TheElevationBand = null;
	
	private int NumStations = 0;

	/**
	 * Tallies: CountNumStationsUsed[n] counts regressions that found n stations in range, and
	 * CountStationsUsed[i] counts how often station i was in range. Both have NumStations+1
	 * entries so that n can equal NumStations.
	 */
	private int[] CountNumStationsUsed = null;
	private int[] CountStationsUsed = null;

	
	/**
	 * Returns a station's combined influence on a target point, or NaN when either point maps
	 * outside the raster grid. Both points go to pixels through the coastal raster only, so all
	 * bands must share its grid. A distance/elevation term is then multiplied by coastal, facet,
	 * TPI and TLA factors, and any zero factor drops the station. For example, d = 10,000 with an
	 * elevation gap of 400 gives sqrt(0.8*1e-16 + 0.2*6.25e-6), about 0.001118, so the elevation
	 * term dominates.
	 */
	private double GetWeight(double TargetEasting,double TargetNorthing,int StationIndex) throws Exception
	{
		double Weight = Double.NaN;

		double StationEasting = StartionEastings[StationIndex];
		double StationNorthing = StartionNorthings[StationIndex];

		int TargetPixelX = (int)TheCoastalProximityDataset.GetPixelXFromRefX(TargetEasting);
		int TargetPixelY = (int)TheCoastalProximityDataset.GetPixelYFromRefY(TargetNorthing);
		int StationPixelX = (int)TheCoastalProximityDataset.GetPixelXFromRefX(StationEasting);
		int StationPixelY = (int)TheCoastalProximityDataset.GetPixelYFromRefY(StationNorthing);

		if(TargetPixelX >= 0 && TargetPixelX < WidthInPixels &&
			TargetPixelY >= 0 && TargetPixelY < HeightInPixels &&
			StationPixelX >= 0 && StationPixelX < WidthInPixels &&
			StationPixelY >= 0 && StationPixelY < HeightInPixels)
		{
			double StationDistanceToCoast = TheCoastalPoximityBand[StationPixelY][StationPixelX];
			double TargetDistanceToCoast = TheCoastalPoximityBand[TargetPixelY][TargetPixelX];
			double AbsoluteChangeInDistance = Math.abs(StationDistanceToCoast - TargetDistanceToCoast);
			
			double CoastalProximtyWeight = 1.0;
			// Equal proximities keep weight 1, which avoids raising zero to a power and dividing
			// by it.
			if(AbsoluteChangeInDistance > MaximumProximityDifference)
				CoastalProximtyWeight = 0.0;
			else if(AbsoluteChangeInDistance != 0)
				CoastalProximtyWeight = (1.0/Math.pow(AbsoluteChangeInDistance,CoastalPoxmityWeightingExponent));

			double StationAspect = TheAspectBand[StationPixelY][StationPixelX];
			double TargetAspect = TheAspectBand[TargetPixelY][TargetPixelX];

			// Smallest angle between the two aspects, in degrees
			double AbsoluteChangeInAspect = 0;
			// Station 350 and target 10 differ by 340, which is over 180, so the gap becomes 20
			// degrees.
			if(StationAspect > TargetAspect)
			{
				AbsoluteChangeInAspect = StationAspect - TargetAspect;
				if(AbsoluteChangeInAspect > 180)
					AbsoluteChangeInAspect = 360 - AbsoluteChangeInAspect;
			}
			else if(StationAspect < TargetAspect)
			{
				AbsoluteChangeInAspect = TargetAspect - StationAspect;
				if(AbsoluteChangeInAspect > 180)
					AbsoluteChangeInAspect = 360 - AbsoluteChangeInAspect;
			}

			// Counted in 45-degree steps; gaps of 45 degrees or less keep FacetWeight at 1.
			double AbsoluteChangeICardinalDirection = AbsoluteChangeInAspect / 45.0;
			double FacetWeight = 1.0;
			if(AbsoluteChangeICardinalDirection > 1.0)
				FacetWeight = 1.0/Math.pow(AbsoluteChangeICardinalDirection,FacetWeightingExponent);

			double StationTPI = TheTPIBand[StationPixelY][StationPixelX];
			double TargetTPI = TheTPIBand[TargetPixelY][TargetPixelX];

			double AbsoluteChangeInTPI = StationTPI - TargetTPI;
			AbsoluteChangeInTPI = Math.abs(AbsoluteChangeInTPI);

			double TPIWeight = 1.0;

			if(AbsoluteChangeInTPI <= TopographicMinimumIndexDifference)
				TPIWeight = 1.0; 
			else if(AbsoluteChangeInTPI > TopographicMaxIndexDifference)
				TPIWeight = 0.0; 
			else
				TPIWeight = 1.0/Math.pow(AbsoluteChangeInTPI,TopographicWeightingIndexExponent); 


			double StationTLA = TheTLABand[StationPixelY][StationPixelX];
			double TargetTLA = TheTLABand[TargetPixelY][TargetPixelX];
			// Used as a flag: 0 when both pixels share a TLA value, 1 otherwise.
			double AbsoluteChangeInTLA = 1.0;
			if(StationTLA == TargetTLA)
				AbsoluteChangeInTLA = 0;
			
			double StationElevation = TheElevationBand[StationPixelY][StationPixelX];
			double TargetElevation = TheElevationBand[TargetPixelY][TargetPixelX];
			double AbsoluteElevationDifference = Math.abs(StationElevation - TargetElevation);

			double TLAWeight = 1.0;

			if((AbsoluteChangeInTLA == 0) || (AbsoluteElevationDifference <= MinElevationDifference))
				TLAWeight = 1.0;
			else
				TLAWeight = 1.0/Math.pow(AbsoluteElevationDifference - MinElevationDifference,VerticalLayerWeightingExponent); 

			double Distance = Math.sqrt(Math.pow(TargetEasting - StationEasting,2) + Math.pow(TargetNorthing - StationNorthing,2));
			double DistanceWeight = 1.0;

			// Zero distance keeps weight 1 instead of dividing by zero.
			if(Distance > 0)
				DistanceWeight = 1.0/Math.pow(Distance,DistanceWeightingExponent); 

			// Starts at 0, so a gap at or beyond MaxElevationDifference zeroes the whole product.
			double ElevationWeight = 0;
			if(AbsoluteElevationDifference < MaxElevationDifference)
			{
				if(AbsoluteElevationDifference < MinElevationDifference)
					ElevationWeight = 1.0/Math.pow(MinElevationDifference,ElevationWeightingExponent);
				else
					ElevationWeight = 1.0/Math.pow(AbsoluteElevationDifference,ElevationWeightingExponent);
			}
			double DistanceWieghtFactor = 0.8;
			double ElevationWeightFactor = 0.2;
			
			double DistanceElevationWeight = Math.sqrt(DistanceWieghtFactor * Math.pow(DistanceWeight,2) + ElevationWeightFactor * Math.pow(ElevationWeight,2));
			Weight = DistanceElevationWeight * CoastalProximtyWeight * FacetWeight * TPIWeight * TLAWeight;
		}

		return Weight;
	}


	/**
	 * Fits temperature = B0 + B1*elevation for one month from stations within RaduisOfInfluence of
	 * the target, returning {B0, B1} or null. A NaN TargetEasting makes station TargetIndex the
	 * target, and that station is left out of the fit. GetTemp passes -1, so no station is skipped
	 * there. The slope is a weighted least-squares estimate around the weighted means, clamped to
	 * the valid range, and B0 is recomputed so the line passes through the weighted mean.
	 */
	private double[] WeightedLinearModel(int TargetIndex,int MonthIndex,double TargetEasting,
		double TargetNorthing) throws Exception
	{
		double[] Result = null;

		if(Double.isNaN(TargetEasting))
		{
			TargetEasting = StartionEastings[TargetIndex];
			TargetNorthing = StartionNorthings[TargetIndex];
		}

		// Sized for all stations; the in-range ones are packed at the front, and NumStationsUsed
		// counts them.
		int[] StationIndexes = new int[NumStations];
		int NumStationsUsed = 0;
		int LastStation = StationElevations.length - 1;
		int FirstStation = 0;

		for(int StationIndex = FirstStation;StationIndex <= LastStation;StationIndex++)
		{
			double StationEasting = StartionEastings[StationIndex];
			double StationNorthing = StartionNorthings[StationIndex];

			double DX = StationEasting - TargetEasting;
			double DY = StationNorthing - TargetNorthing;
			double Distance = Math.sqrt(DX*DX + DY*DY);

			if(Distance < RaduisOfInfluence)
			{
				StationIndexes[NumStationsUsed++] = StationIndex;
				CountStationsUsed[StationIndex]++;
			}
		}

		CountNumStationsUsed[NumStationsUsed]++;

		double SumWeight = 0;
		double[] StationWeights = null;
		double SumWeightTimesElevation = 0;
		double SumWeightTimesTemperature = 0;

		if (NumStationsUsed >= MinimumNumberOfStations)
		{
			StationWeights = new double[NumStationsUsed];

			for(int StationIndexIndex = 0;StationIndexIndex < NumStationsUsed;StationIndexIndex++)
			{
				int StationIndex = StationIndexes[StationIndexIndex];
				double Weight = 0;

				// Stations with no temperature file or no value for this month keep weight 0 and
				// add nothing to the sums.
				if(StationIndex != TargetIndex && StationTemperatures[StationIndex] != null && !Double.isNaN(StationTemperatures[StationIndex][MonthIndex]))
				{
					try
					{
						Weight = GetWeight(TargetEasting,TargetNorthing,StationIndex);

						if(!Double.isNaN(Weight))
						{
							SumWeight += Weight;
							SumWeightTimesElevation += Weight * StationElevations[StationIndex];
							SumWeightTimesTemperature += Weight * StationTemperatures[StationIndex][MonthIndex];
						}
					}
					catch(Exception TheException)
					{
						System.out.print("Error: "+TheException);
					}
				}

				// Stored per slot so the second pass reuses the weights rather than calling
				// GetWeight again; a NaN from an out-of-grid station is stored too and skipped
				// there.
				StationWeights[StationIndexIndex] = Weight;
			}
		}

		// With fewer than MinimumNumberOfStations in range, or no usable weight, the result stays
		// null. GetTemp then gives NaN.
		if (SumWeight != 0)
		{
			// Two stations with weights 1 and 3, elevations 100 and 500 and temperatures 20 and 16
			// give a mean elevation of 400 and a mean temperature of 17.
			double MeanElevation = SumWeightTimesElevation / SumWeight;
			double MeanTemperature = SumWeightTimesTemperature / SumWeight;
			double SumDenom = 0;
			double SumNumer = 0;

			// Starts at the default slope so the result is still defined if SumDenom ends at zero.
			double B1 = DefaultRegressionSlope;
			double B0 = MeanTemperature - (B1 * MeanElevation);
			for(int StationIndexIndex = 0;StationIndexIndex < NumStationsUsed;StationIndexIndex++)
			{
				int StationIndex = StationIndexes[StationIndexIndex];
				if (StationIndex != TargetIndex && StationTemperatures[StationIndex] != null && !Double.isNaN(StationTemperatures[StationIndex][MonthIndex]))
				{
					try
					{
						double Weight = StationWeights[StationIndexIndex];
						if(!Double.isNaN(Weight) && Weight != 0)
						{
							double StationElevation = StationElevations[StationIndex];
							double Temporary = Weight * ((StationElevation - MeanElevation) * (StationTemperatures[StationIndex][MonthIndex] - MeanTemperature));
	
							if(Temporary < -400000)
								System.out.print("Eck!");
							
							SumNumer += Temporary;
							Temporary = Weight * Math.pow(StationElevation - MeanElevation,2);
							SumDenom += Temporary;
						}
					}
					catch(Exception e)
					{
						System.out.print("Error: "+e);
					}
				}
			}

			// If every used station has the same elevation, the slope stays at the default and the
			// line passes through the weighted mean.
			if (SumDenom != 0)
			{
				// Continuing the example: SumNumer -1200 and SumDenom 120000 give B1 = -0.01,
				// which is inside the limits and kept, so B0 = 17 + 0.01*400 = 21.
				B1 = SumNumer / SumDenom;
				if (B1 < MinValidRegressionSlope)
					B1 = MinValidRegressionSlope;
	
				if (B1 > MaxValidRegressionSlope)
				   B1 = MaxValidRegressionSlope;
	
				B0 = MeanTemperature - (B1 * MeanElevation);
			}

			Result = new double[]{B0,B1};
		}

		return Result;
	}
	
	
	/**
	 * Reads the metadata CSV into the per-station arrays and NumStations, then loads each
	 * station's monthly file for Year. The CSV has a header line, then code, easting, northing and
	 * elevation in columns 1 to 4. Lines are split on plain commas, so fields must not contain
	 * commas. The method returns StationTemperatures, which it also sets.
	 */
	private double[][] GetStationMonthlyTemperatures(int Year) throws Exception
	{
		String[] CSVReader_RAWS_Station_Metadata = STFileText.LoadLines(RAWS_Sation_Metadata, -1,STFileText.CHARSET.ASCII);
		int NumLines = CSVReader_RAWS_Station_Metadata.length;
		NumStations = NumLines - 1;
		StationCodes = new String[NumStations];
		StartionEastings = new double[NumStations];
		StartionNorthings = new double[NumStations];
		StationElevations = new double[NumStations];
		StationTemperatures = new double[NumStations][];

		int NumRows = 0;
		for (int i = 0; i < NumLines; i++)
		{
		    if (i > 0)
		    {
		        String TheLine = CSVReader_RAWS_Station_Metadata[i];
		        String[] TheRow = TheLine.split(",");

		        String StationCode = TheRow[1];
				StationCodes[NumRows] = StationCode;

		        double Easting = Double.parseDouble(TheRow[2]);
		        double Northing = Double.parseDouble(TheRow[3]);
				StartionEastings[NumRows] = Easting;
				StartionNorthings[NumRows] = Northing;

		        double StationElevation = Double.parseDouble(TheRow[4]);
				StationElevations[NumRows] = StationElevation;

		        String FilePath = MonthlyTempbyYear + StationCode +"_"+Year+".csv";

		        File TheFile = new File(FilePath);
				if(TheFile.exists())
				{
			        String[] MonthlyTempbyYearCSV = STFileText.LoadLines(FilePath, -1,STFileText.CHARSET.ASCII);

			        int NumTemps = MonthlyTempbyYearCSV.length;
			        // Each data line fills the next month with its column 2 value, so months
			        // follow line order and a file may hold at most 12 data lines after its
			        // header.
			        double[] StationMonthlyTemperatures = new double[12];

					int NumTempFileRows = 0;
			        for (int TempRow = 0; TempRow < NumTemps; TempRow++)
			        {
			            if (TempRow > 0)
			            {
				            String TheTempLine = MonthlyTempbyYearCSV[TempRow];
							String[] Tokens = TheTempLine.split(",");
					        String Temperature = Tokens[2];
							StationMonthlyTemperatures[TempRow - 1] = Double.parseDouble(Temperature);
						}
			        }
					
					// The first line is a header, so the month count is one less than the line count
					int NumMonths = Math.max(NumTemps - 1, 0);
					if(NumMonths < 12)
					{
						for(;NumMonths < 12;NumMonths++)
							StationMonthlyTemperatures[NumMonths] = Double.NaN;
						
						System.out.println("**** Error, less than 12 months in: "+FilePath);
					}

					StationTemperatures[NumRows] = StationMonthlyTemperatures;
				}
				else
				{
					System.out.println("**** Error, file missing: "+FilePath);
					// A null row marks a station with no data for the year; WeightedLinearModel
					// skips it.
					StationTemperatures[NumRows] = null;
				}

				NumRows++;
			}
        }

		return StationTemperatures;
	}


	/**
	 * Predicts one pixel's temperature for a month by fitting the regression at the pixel's map
	 * position and evaluating it at the pixel's own DEM elevation. Elevations outside (-9999,
	 * 30000) give NaN, as does a null regression. With B0 21 and B1 -0.01, an elevation of 300
	 * gives 18.
	 */
	private double GetTemp(int MonthIndex,int Column,int Row) throws Exception
	{
		double TemperatureN = Double.NaN;

		double Elevation = TheElevationBand[Row][Column];

		if (Elevation < 30000 && Elevation > -9999)
		{
			double TargetEasting = TheElevationDataset.GetRefXFromPixelX(Column);
			double TargetNorthing = TheElevationDataset.GetRefYFromPixelY(Row);

			double Result[] = WeightedLinearModel(-1,MonthIndex,TargetEasting,TargetNorthing);

			if(Result != null)
			{
				double B0 = Result[0];
				double B1 = Result[1];
				TemperatureN = B0 + (Elevation * B1);
			}
		}

		return TemperatureN;
	}


	/**
	 * Settings tab added by AddSettingsPanels; SetSettingsToUI only refreshes bounds, and
	 * GetSettingsFromUI reads nothing back.
	 */
	private class MySettingsPanel extends STControlPanel
	{
		private STDateControl TheDateControl = null;
		private STTextFieldControl AirTempInCControl = null;
		private STTextFieldControl RelativeHumitityInPercentControl = null;
		private STTextFieldControl AlbedoControl = null;
		
		@Override
		public void SetSettingsToUI() throws Exception
		{
			UpdateBounds();
		}


		@Override
		public void GetSettingsFromUI() throws Exception
		{
		}		
	}


    @Override
    public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.BETA;
    }


	@Override
	public STTransform.TYPE GetTransformType()
	{
		return STTransform.TYPE.OTHER;
	}


	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
	}

	
	@Override
	public int GetNumInputs()
	{
		return 1;
	}


	@Override
	public int GetNumOutputs()
	{
		return 1;
	}
	
	
	@Override
	public Class[] GetOutputClasses(int Index) throws Exception
	{
		return new Class[]{STLayerRaster.class};
	}


    @Override
    public void Process() throws Exception
    {
		STLayerRaster TheSourceLayer = (STLayerRaster)GetInput(0);
		STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0);
		STRaster TheElevationRaster = TheSourceLayer.GetRaster();

        StartProgress("Creating the raster",""); 

        EndProgress();
    }


	@Override
	public String GetMenuItemText()
	{
		return "Solar Radiation Daily Raster...";
	}
	
	
	/**
	 * Produces one temperature raster for MonthIndex (0-based) of Year. All five rasters are
	 * reloaded and converted to double on each call, and the station tables and tallies are
	 * rebuilt, so every shared field is fresh for each month. The output copies the elevation
	 * raster's geometry with one FLOAT64 band, is filled pixel by pixel through GetTemp, and is
	 * converted to float before saving.
	 */
	public void ProcessOneMonth(int MonthIndex,int Year,String Prefix) throws Exception
	{
		TheElevationDataset = new STRaster();
		STFileManager.LoadFromFile(ElevationRaster, TheElevationDataset);
		TheElevationDataset = STDataType.ConvertToDouble(TheElevationDataset);
		TheElevationBand = TheElevationDataset.GetMatrixOfDoubles();

		TheCoastalProximityDataset = new STRaster();
		STFileManager.LoadFromFile(CoastalProxRaster, TheCoastalProximityDataset);
		TheCoastalProximityDataset = STDataType.ConvertToDouble(TheCoastalProximityDataset);
		TheCoastalPoximityBand = TheCoastalProximityDataset.GetMatrixOfDoubles();

		AspectDataset = new STRaster();
		STFileManager.LoadFromFile(AspectRaster, AspectDataset);
		AspectDataset = STDataType.ConvertToDouble(AspectDataset);
		TheAspectBand = AspectDataset.GetMatrixOfDoubles();

		TPIDataset = new STRaster();
		STFileManager.LoadFromFile(TopographicPositionIndexRaster, TPIDataset);
		TPIDataset = STDataType.ConvertToDouble(TPIDataset);
		TheTPIBand = TPIDataset.GetMatrixOfDoubles();

		TLADataset = new STRaster();
		STFileManager.LoadFromFile(TwoLayerAtmosphereRaster, TLADataset);
		TLADataset = STDataType.ConvertToDouble(TLADataset);
		TheTLABand = TLADataset.GetMatrixOfDoubles();

		int NumErrors = 0;

		StationTemperatures = GetStationMonthlyTemperatures(Year);
		// Reset from the array length, since the tally arrays below are sized from it.
		NumStations = StationCodes.length;
		CountNumStationsUsed = new int[NumStations + 1];
		CountStationsUsed = new int[NumStations + 1];

        // Grid size comes from the elevation raster, and GetWeight bounds-checks pixels from every
        // band against it.
        WidthInPixels = TheElevationDataset.GetWidthInPixels();
        HeightInPixels = TheElevationDataset.GetHeightInPixels();

        STRaster TheTempDataset = new STRaster();
        TheTempDataset.CopyPropertiesButNotData(TheElevationDataset);
        TheTempDataset.SetDataType(STRaster.DATA_TYPE.FLOAT64);
        TheTempDataset.SetNumBands(1);
        TheTempDataset.Allocate();
        double[][] TheTempArray = TheTempDataset.GetMatrixOfDoubles();
        
        System.out.println("******************************************************************");
		System.out.println("Processing Raster: Year: "+Year+" Month: "+MonthIndex);        
		System.out.println("Width: "+WidthInPixels+" Height: "+HeightInPixels);        

		int StartRow = 0;
		int EndRow = HeightInPixels-1;

		int StartColumn = 0;
		int EndColumn = WidthInPixels -1;

		int Row = StartRow;
		double OverallStart = STSystemUtil.GetSeconds();
        while (Row <= EndRow)
        {
			double StartTime = STSystemUtil.GetSeconds();

			for (int Column = StartColumn;Column <= EndColumn;Column++)
            {
            	double TemperatureN = GetTemp(MonthIndex,Column,Row);

	               // NaN predictions are not written, so those pixels are left as the allocated
	               // band had them.
	               if (!Double.isNaN(TemperatureN))
                {
		            TheTempArray[Row][Column] = TemperatureN;
                }
            }
 
            Row++;
			double d = STSystemUtil.GetSeconds() - StartTime;
       }

		double OverallDuration = STSystemUtil.GetSeconds() - OverallStart;
		System.out.println("OverallDuration="+OverallDuration);

		// With an empty Prefix, year 2000 and month 3, the file name is 0_0_2000_3.tif under the
		// TestOutput folder.
		String OutputPath = Folder+"TestOutput/"+Prefix+StartColumn+"_"+StartRow+"_"+Year+"_"+MonthIndex+".tif";
		TheTempDataset = STDataType.ConvertToFloat(TheTempDataset);
		STFileManager.SaveToFile(OutputPath, TheTempDataset);
	}	
	

	/**
	 * Runs ProcessOneMonth for months 0 through 11 of each year in the fixed range on one instance
	 * and beeps when done. Any exception is printed, and the JVM exits with status 0 in either
	 * case.
	 */
	public static void main(String[] args) 
	{
		try
		{
		 	STPRISM TheProcess = new STPRISM();
		 	int StartYear = 2000; 
		 	int EndYear = 2000; 
		 	int StartMonthIndex = 0;
		 	int EndMonthIndex = 11;
		 	
		 	for(int Year = StartYear;Year <= EndYear;Year++)
		 	{
			 	for(int MonthIndex = StartMonthIndex;MonthIndex <= EndMonthIndex;MonthIndex++)
			 	{
			 		TheProcess.ProcessOneMonth(MonthIndex,Year,"");
			    }
		    }
		 	
	        Toolkit.getDefaultToolkit().beep();
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
		
		System.exit(0);
	}
	
	
}
