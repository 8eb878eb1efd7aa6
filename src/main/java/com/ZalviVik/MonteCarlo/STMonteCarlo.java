package com.ZalviVik.MonteCarlo;

import com.ZalviVik.App.STPreferences;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.Chart.STSubgraph;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Modeling.STAICC;
import com.ZalviVik.Modeling.STROC;
import com.ZalviVik.Modeling.STSubgraphROC;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STCalculator;
import com.ZalviVik.RasterTransform.STClassifier;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STFiller;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Transform.STExportAsRaster;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STStats;
import com.ZalviVik.Utility.STStringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The STMonteCarlo component is the skeleton for all the Monte Carlo analysis
 * components.  The key here is the accuracy analysis is always done so the accuracy
 * analysis does not have to be written for each algorithm.  When the algorithm is 
 * run it chooses a training set from the occurrences and specifies the remaining 
 * occurrences should be used for validation.
 * <p>
 * In addition the Monte Carlo component allows the user to incorporate noise
 * injection into their model and the uncertainty map shows how it
 * affected the model.
 */
public class STMonteCarlo extends STTransformPoint
{
	// ************************ Constants ****************************
	/**Default name for the image used on web pages that shows the ROC for all the covariates*/
	public static final String ROCFileName = "ROC_AllCovariates.png";
	/**Default name for the image used on web pages that shows the average of all the iterations*/
	public static final String MeanRasterWebPath = "MeanRaster.png";
	/**Default name for the image used on web pages that shows the uncertainty map*/
	public static final String StdDevRasterWebPath = "StdDevRaster.png";
	/**Default name for the image used on web pages that shows the maximum model with all the covariates*/
	public static final String MaxRasterFileName = "MaxMap_Display.png";
	/**Default name for the image used on web pages that shows the minimum model with all the covariates*/
	public static final String MinRasterFileName = "MinMap_Display.png";
	/**Default name for the comma delimited table that saves all values for all iterations*/
	public static final String ResultTableFileName = "Results.csv";
	/**Default name of the image showing the cumulative mean of all the AICs up to a given iteration*/
	public static final String AICMeansFileName = "AICMeans.png";
	/**Default name of the image showing the cumulative standard deviation of all the AICs up to a given iteration*/
	public static final String AICStdDevsFileName = "AICStdDevs.png";
	/**Default name of the image showing the cumulative mean of all the AUCs up to a given iteration*/
	public static final String AUCMeansFileName = "AUCMeans.png";
	/**Default name of the image showing the cumulative standard deviation of all the AUCs up to a given iteration*/
	public static final String AUCStdDevsFileName = "AUCStdDevs.png"; 
	private static int MAX_DIGITS = 6;
	
	// ************************ Member variables ****************************
	/**Temporary folder used to save results from each iteration*/
	protected String TempFolder = STPreferences.GetTempFolder();
	/**Color ramp used for the display images*/
	private final String ColorRampFileName = "Red_Yellow_Blue2.js";
	/**Number of iterations to run through the Monte Carlo analysis*/
	private int NumIterations = 1;
	/**Flag that signifies that we should send the uncertainty map to the scene*/
	private boolean SendUncertaintyMapToScene = false;
	/**Flag that tells us whether we should actually output the HTML file.  Warning because
	 * of all the accuracy analysis the number of temporary files becomes very large when 
	 * running many iterations.*/
	private boolean OutputHTML = true;
	/**Flag that tells us whether to open the browser when everything is finished to look
	 * at the results.*/
	private boolean OpenBrowserWithResults = true;
	/**Flag that tell the algorithm whether we outputting all the points that are randomly choosen each iteration
	 * Warning: for large numbers of iterations this can take up a lot of hard disk space*/
	private boolean OutputEachIterationsInputs = false;
	/**Flag that tells the subclass to actually fit the model or to just output the training dataset.*/
	private boolean FitModel = true;
	/**Boolean which tells us whether to use fractional omission or cumulative omission for the ROC
	 * calculations.*/
	private boolean UseFocOverFc = true;
	/**Boolean which tells us whether to perform jacknifeing*/
	private boolean DoJackknife = true;
	/**Noise injection to the occurrences*/
	protected STNoiseInjection OccurrenceCoordinateNoiseInjection = new STNoiseInjection();
	/**Noise injection to the covariates*/
	protected STNoiseInjection CovariateNoiseInjections[] = null;
	/**Noise injection to the covariates by raster*/
	protected STNoiseInjectionRaster CovariateRasterNoiseInjections[] = null;
	/**X sensitivity testing for the predictors*/
	protected STNoiseInjection XSensitivityTestings[] = null;
	/**Y sensitivity testing for the predictors*/
	protected STNoiseInjection[] YSensitivityTestings = null;
	/**Validation dataset.  If this value is not null, its coordinates are used as the
	 * test points.*/
	protected STLayerPoint TheValidationDataSet = null;
	/**percent of the dataset that should be used for training.  The remainder of this value
	 * is the test dataset*/
	private double PercentTraining = 100;
	/**Raster with each pixel having the sum of all the iterations*/
	protected STRaster SumRaster = null;
	/**Raster with each pixel having the mean of all the iterations*/
	protected STRaster MeanRaster = null;
	/**Histogram for the mean raster*/
	protected STRasterHistogram MeanRasterHistogram  = null;
	/**Raster with each pixel having the minimum value of all the iterations*/
	protected STRaster MinRaster = null;
	/**Histogram for the min iteration raster*/
	protected STRasterHistogram MinRasterHistogram = null;
	/**Raster with each pixel having the maximim value of all the iterations*/
	protected STRaster MaxRaster = null;
	/**Histogram for the max iteration raster*/
	protected STRasterHistogram MaxRasterHistogram = null;
	/**Raster with each pixel having the standard deviation for all the iterations*/
	private STRaster StdDevRaster = null;
	/**Histogram for the uncertainty raster*/
	protected STRasterHistogram StdDevRasterHistogram = null;
	/**Number of covariates used to fit the model for each iteration*/
	private int NumParameters[] = null;
	/**Area under the ROC Curve for each iteration*/
	private double AUCs[] = null;
	/**Akaike Information Criterion for each iteration*/
	private double AICs[] = null;
	/**Negative log loss likelihood for each iteration*/
	private double LogLikelihoods[] = null;
	/**ROC Ys for every iteration*/
	private double[][] ROCYs = null;
	
	// ************************ Private use methods ****************************
	/**HTML template for a raster image together with its color ramp legend*/
	private final String LegendHTML =
		"<table>\n" +
		"<tr>\n" +
		"	<td><a href='MeanRaster.png'><img src='%%RasterFileName%%' style='height:500px;border:solid 1px black'></a></td>\n" +
		"	<td>\n"+
		"		<table style='position:relative;height:160px'>\n" +
		"			<tr>\n" +
		"				<td><img src='ColorRamp.png' style='height:160px'></td>\n" +
		"				<td>\n" +
		"					<table height='100%' >\n" +
		"						<tr><td  style=\"vertical-align:top\">%%MaxValue%%</td></tr>\n" +
		"						<tr><td style=\"vertical-align:bottom\">%%MinValue%%</td></tr>\n" +
		"					</table>\n" +
		"				</td>\n" +
		"			</tr>\n" +
		"		</table>\n"+
		"	</td>\n"+
		"</tr>\n" +
		"</table>\n";

	/**
	 * Sets up the TheGraph so that is is a bar graph with the histogram
	 * constructed from the values in TheValues
	 * @param TheValues Values to build the histogram from
	 * @param TheGraph Graph that is to show the histogram after this function is called.
	 */
	protected void SetupHistogramFromValues(double[] TheValues, STItemGraphXY TheGraph) throws Exception
	{
		// The values are grouped into 10 bins. The x axis runs from the data min to the data max,
		// so each bar is one tenth of that range wide.
		long[] Histogram = STStats.Histogram(TheValues, 10);
		TheGraph.InsertSubgraph(0, Histogram);
		STSubgraph TheSubgraph = TheGraph.GetSubgraph(0);
		TheSubgraph.SetType(STItemGraphXY.SUBGRAPH.BAR);
		TheGraph.SetXMin(STStats.GetMin(TheValues));
		TheGraph.SetXMax(STStats.GetMax(TheValues));
	}
	
	/**
	 * Saves a graph of the values in TheData to the temp folder in
	 * raster format.
	 * @param TheData Values to graph
	 * @param FileName File name for the raster.
	 */
	protected void SaveGraphAsRasterToFile(double[] TheData, String FileName) throws Exception{
		STItemGraphXY TheGraph = new STItemGraphXY();
		TheGraph.InsertSubgraph(0, TheData);
		
		// The bounds use a negative y extent of 300 pixels so that they match the 450×300 image
		// exported below.
		TheGraph.SetExtent(new STBounds(0, 0, 450, -300));
		String TempPath = STFileUtil.AppendPaths(TempFolder, FileName);
		STExportAsRaster.ExportAsRasterToFile(TheGraph, 450, 300, TempPath);
	}

	/**
	 * Saves a colorized copy of the raster for display on a web page, downsampled
	 * to a width of 800 pixels if it is wider.
	 * @param TheRaster Raster to save
	 * @param FilePath Path of the image file
	 */
	protected void SaveRasterForWeb(STRaster TheRaster, String FilePath) throws Exception{
		STRaster WebRaster = TheRaster;
		if(WebRaster.GetWidthInPixels() > 800)
		{
			// The height is scaled by the same factor to keep the aspect ratio. For example,
			// 1600×1000 gives a factor of 0.5, so the image becomes 800×500.
			double Factor = 800.0/WebRaster.GetWidthInPixels();
			long Test = Math.round(Factor*WebRaster.GetHeightInPixels());
			int HeightInPixels = (int)Test;
			// Nearest-neighbour sampling keeps the original pixel values, so no blended values
			// appear between classes.
			WebRaster = STSample.Sample(WebRaster, null, 800, HeightInPixels, STSample.METHOD.NEAREST);
		}
		// The display range is taken from the full-resolution raster, not the downsampled one.
		// Nearest sampling could otherwise drop the extreme pixels, and the legend would then
		// misstate them.
		double[][] MinMaxes = STRasterHistogram.GetBandMinMaxes(TheRaster, null, true);
		double Min = MinMaxes[0][0];
		double Max = MinMaxes[0][1];
		
		// Colorize raster
		STColorRamp TheColorRamp = STColorRamp.GetStandardColorRamp(ColorRampFileName);
		// The colour ramp is stretched linearly between the band's min and max, the same values
		// that are written into the legend.
		WebRaster = WebRaster.GetDrawingRaster(true, Min, Max, TheColorRamp, 255);
		STFileManager.SaveToFile(FilePath, WebRaster, false, false, GetProgressDialog());
	}
	
	/**
	 * Saves a histogram image of the values and returns the HTML that shows it.
	 * @param TheValues Values to build the histogram from
	 * @param FilePath File path to save the histogram to
	 * @param FileName File name of image to save the histogram to.
	 * @param Caption Caption for the image
	 * @returns Inline HTML which can be inserted into a page.
	 */
	protected String GetHistogramHTML(double[] TheValues, String FilePath, String FileName, String Caption) throws Exception
	{
		STItemGraphXY TheGraph = new STItemGraphXY();
		SetupHistogramFromValues(TheValues, TheGraph);
		TheGraph.SetExtent(new STBounds(0, 0, 450, -300));
		STExportAsRaster.ExportAsRasterToFile(TheGraph, 450, 300, FilePath+"/"+FileName);
		String TheHTML =
			"<img src='" + FileName + "'><br>\n" +
			"<caption>" + Caption + "</caption>\n" +
			"<br><br>";
		return TheHTML;
	}

	/**
	 * Randomly splits TheOccurrences into training and test datasets according to 
	 * TrainingPercent.
	 * @param TrainingPercent Percentage of the occurrences to use for training
	 * @param TheOccurrences Occurrences pass into the algorithm
	 * @param Iteration Index of the current iteration
	 * @return Training and test Xs and Ys.  First index is the dataset Array{Training, Test}
	 * and the second index indicates whether it is the X (Index==0) or Y coordinate (Index==1)
	 */
	protected double[][][] GetData(double TrainingPercent, STLayerPoint TheOccurrences, int Iteration) throws Exception
	{
		double Data[][][] = new double[2][2][];
		double Xs[] = TheOccurrences.GetXs();
		
		if(Xs == null)
			throw new Exception("Sorry, but it appears there are no valid occurances.");
		
		// Copy the coordinates so the noise injection does not change the originals
		double OriginalXs[] = TheOccurrences.GetXs().clone();
		double OriginalYs[] = TheOccurrences.GetYs().clone();
		
		// Check to see if there are occurances that have noise injected into
		// them.  Return the new xs and ys 
		if(OccurrenceCoordinateNoiseInjection != null)
		{
			for(int i = 0;i < OriginalXs.length;i++)
			{
				double X = OriginalXs[i];
				double Y = OriginalYs[i];
				OriginalXs[i] = OccurrenceCoordinateNoiseInjection.InjectNoise(X);
				OriginalYs[i] = OccurrenceCoordinateNoiseInjection.InjectNoise(Y);
			}
		}
		
		// Until a split happens, the training arrays are the noisy copies themselves, not the
		// layer's own arrays.
		double[] TrainingXs =OriginalXs;
		double[] TrainingYs = OriginalYs;
		double[] TestXs = null;
		double[] TestYs = null;
		
		// Set data to default trainging data (so if we run into an error we
		// will atleast have the training data
		Data[0][0] = TrainingXs;
		Data[0][1] = TrainingYs;
		
		if((OriginalXs != null) && (OriginalYs != null))
		{
			// if the percent training is 100%, we have no testing data.  If
			// we are not dealing with 100%, then split the dataset in the 
			// training and test sets.
			if(TrainingPercent != 100)
			{
				int NumTraining = 0;
				int NumTest = 0;
				TrainingXs = new double[OriginalXs.length];
				TrainingYs = new double[OriginalXs.length];
				TestXs= new double[OriginalXs.length];
				TestYs = new double[OriginalXs.length];
				for(int i = 0;i < OriginalXs.length;i++)
				{
					// Each point goes to training with probability TrainingPercent/100, so the
					// split sizes vary from run to run. With 80 and 10 points, about 8 are
					// expected to go to test, but any count from 0 to 10 can happen.
					double Random = Math.random()*100;
					double X = OriginalXs[i];
					double Y = OriginalYs[i];
					// A draw exactly equal to TrainingPercent counts as training. A percent of 0
					// still sends a point to training only when the draw is exactly 0.
					if(Random > TrainingPercent)
					{
						TestXs[NumTest] = X;
						TestYs[NumTest] = Y;
						NumTest++;
					}
					else
					{
						TrainingXs[NumTraining] = X;
						TrainingYs[NumTraining] = Y;
						NumTraining++;
					}
					
				}
				// The buffers were sized for the worst case, where every point lands in one set,
				// and are trimmed to the counts actually filled.
				TestXs = STArrayUtil.ResizeArray(TestXs, NumTest);
				TestYs = STArrayUtil.ResizeArray(TestYs, NumTest);
				Data[1][0] = TestXs;
				Data[1][1] = TestYs;
				TrainingXs = STArrayUtil.ResizeArray(TrainingXs, NumTraining);
				TrainingYs = STArrayUtil.ResizeArray(TrainingYs, NumTraining);
				Data[0][0] = TrainingXs;
				Data[0][1] = TrainingYs;
			}
		}
		// Validation dataset.  If we have it, its coordinates are used as the test points.
		if(TheValidationDataSet != null)
		{
			TestXs = TheValidationDataSet.GetXs();
			TestYs = TheValidationDataSet.GetYs();
			if((TestXs == null) || (TestYs == null))
			throw new Exception("Sorry, the x and y coordinates will have to be specified.  " +
					"Please use a shapefile for the validation points");
			Data[1][0] = TestXs;
			Data[1][1] = TestYs;
		}
		// Saved points always come from the local arrays. When a validation set exists, those are
		// the validation points rather than the random test split.
		if(OutputEachIterationsInputs)
		{
			STSRS TheSRS = null;
			TheSRS = TheOccurrences.GetRefSystem();
			SavePointsToIterationFolder(TrainingXs, TrainingYs, "TrainingOccurrences.shp", Iteration, TheSRS);
			if(TestXs != null)
				SavePointsToIterationFolder(TestXs, TestYs, "TestOccurrences.shp", Iteration, TheSRS);
		}
		return(Data);
	}

	private void SavePointsToIterationFolder(double[] Xs, double[] Ys, String FileName, int Iteration, STSRS TheSRS) throws Exception
	{
		STLayerPoint Temp = new STLayerPoint();
		STTable TheTable = new STTable();
		TheTable.InsertColumn(0, STColumn.COLUMN_TYPE.DOUBLE, "X");
		STColumn XColumn = TheTable.GetColumn(0);
		TheTable.InsertColumn(1, STColumn.COLUMN_TYPE.DOUBLE, "Y");
		STColumn YColumn = TheTable.GetColumn(1);
		Temp.SetTable(TheTable);
		Temp.SetNumFeatures(Xs.length);
		Temp.SetXIndex(0);
		Temp.SetYIndex(1);
		Temp.SetRefSystem(TheSRS);
		XColumn.SetDoubleArray(Xs);
		YColumn.SetDoubleArray(Ys);
		String IterationFolderPath = GetIterationFolderPath(Iteration);
		STFileManager.SaveToFile(IterationFolderPath+FileName, Temp, false, false, GetProgressDialog());
	
	}
	/**
	 * Applies covariate noise injection (if not null) and saves the resulting
	 * rasters to the iteration folder.
	 * @param Iteration index of the current iteration
	 * @return New Covariate Raster Layers with the noise injected into them
	 */
	protected STLayerRaster[] ComputeCovariateRasterLayers(int Iteration) throws Exception
	{
		STLayerRaster TheCovariateLayers[] = null;
		STRaster TheCovariateRasters[] = null;
		STSRS TheSRS = null;
		STLayerRaster ThePredictorLayer = null;
		STNoiseInjectionRaster CovariateRasterNoiseInjection = null;
		
		int NumCovariates = GetNumCovariates();
		TheCovariateLayers = new STLayerRaster[NumCovariates];
		for(int i = 0;i < NumCovariates;i++)
		{
			ThePredictorLayer = (STLayerRaster)GetCovariateLayer(i);
			TheCovariateLayers[i] = ThePredictorLayer;
			// Get reference system for raster
			if(ThePredictorLayer.GetRefSystem() != null)
				TheSRS = ThePredictorLayer.GetRefSystem();
		}
		TheCovariateRasters = new STRaster[NumCovariates];
		for(int i = 0;i < NumCovariates;i++)
		{
			ThePredictorLayer = (STLayerRaster)GetCovariateLayer(i);
			TheCovariateRasters[i] = ThePredictorLayer.GetRaster();
			TheCovariateRasters[i].SetName(ThePredictorLayer.GetName());
			// Get reference system for raster
			if(ThePredictorLayer.GetRefSystem() != null)
				TheSRS = ThePredictorLayer.GetRefSystem();
		}
		// Get the rasters using a standard data type
		TheCovariateRasters = GetMatchingInputRasters(TheCovariateRasters, new STRaster.DATA_TYPE[] { STRaster.DATA_TYPE.FLOAT32 }, true, true);
		
		// Apply noise injection by raster
		if(CovariateRasterNoiseInjections != null)
		{
			for(int i = 0;i < NumCovariates;i++)
			{
				CovariateRasterNoiseInjection = CovariateRasterNoiseInjections[i];
				if(CovariateRasterNoiseInjection != null)
					TheCovariateRasters[i] = CovariateRasterNoiseInjection.InjectNoise(TheCovariateRasters[i]);
			}
		}
		
		// Apply noise injection by pixel
		if(CovariateNoiseInjections != null)
		{
			for(int i = 0;i < NumCovariates;i++)
			{
				// If there is noise injection for this covariate, inject it.
				if(CovariateNoiseInjections[i] != null)
					TheCovariateRasters[i] = CovariateNoiseInjections[i].InjectNoise(TheCovariateRasters[i]);
			}	
		}
		TheCovariateLayers = new STLayerRaster[TheCovariateRasters.length];
		for(int i = 0;i < NumCovariates;i++)
		{
			STRaster TheRaster = TheCovariateRasters[i];
			// A raster that still has a parent is cloned before it is renamed and re-referenced.
			// Otherwise these settings would also change the raster held by the input layer.
			if(TheRaster.GetParent() != null)
				TheRaster = (STRaster)TheRaster.clone();
			
			// The index is part of the file name, so two covariates with the same name do not
			// overwrite each other within an iteration.
			String FileName = "CovariateRaster_"+i+"_"+STFileUtil.GetFileNameFromPath(TheRaster.GetName(), false)+".tif";
			// Every saved covariate gets the SRS of the last input that had one. The per-layer
			// systems are not kept.
			TheRaster.SetRefSystem(TheSRS);
			String IterationFolderPath = GetIterationFolderPath(Iteration);
			STFileManager.SaveToFile(IterationFolderPath+FileName, TheRaster, false, false, GetProgressDialog());
			STFileHandler TheFile = STFileManager.GetFileHandler(STIO.MODE.SAVE, IterationFolderPath+FileName, TheRaster.getClass());
			TheCovariateLayers[i] = new STLayerRaster();
			TheCovariateLayers[i].SetName(TheRaster.GetName());
			TheCovariateLayers[i].SetRaster(TheRaster);
			TheCovariateLayers[i].SetDataSource(TheFile);
			TheCovariateLayers[i].SetRefSystem(TheRaster.GetRefSystem());
		}
		
		return(TheCovariateLayers);

	}
	

	/**
	 * Returns the noise injection string which defines the noise injection for the input occurance
	 * dataset.  The string follows this format for the normal distribution
	 * <p>
	 * 	Normal(mean=value, std dev=value)
	 * <p>
	 * and 
	 * <p>
	 * 	Uniform(min=value, max=value)
	 * <p>
	 * for the uniform distribution, and is "None" otherwise.
	 * @param Distribution distribution type
	 * @param Parameters Parameters for the distribution
	 * @return The noise injection string
	 */
	protected String GetNoiseInjectionString(STNoiseInjection.DISTRIBUTION Distribution, double[] Parameters)
	{
		String TheOccurrenceNoiseInjection = "None";
		
		switch(Distribution)
		{
			case NORMAL:
				// Parameters must have at least two entries for NORMAL and UNIFORM. Any other
				// distribution gives "None" and its parameters are not read.
				TheOccurrenceNoiseInjection = "Normal(mean="+Parameters[0]+", std dev="+Parameters[1]+")";
				break;
			case UNIFORM:
				TheOccurrenceNoiseInjection = "Uniform(min="+Parameters[0]+", max="+Parameters[1]+")";
				break;
		}
		return(TheOccurrenceNoiseInjection);
	}

	
	// ***********************  Behavior and Attribute Methods ****************************************
	/**
	 * Returns the classes accepted for the input at Index.
	 * @return Always the point layer class.
	 */
	@Override
	public Class[] GetInputClasses(int Index) throws Exception
	{
		Class[] TheResult = {STLayerPoint.class};
		return(TheResult);
	}
	
	/**
	 * This function must be overriden in the subclass; this implementation always throws.
	 */
	@Override
	public void Process() throws Exception
	{
		// This always throws, so a subclass must override Process.
		try{throw new Exception("Sorry, this function must be overriden");}
		catch(Exception e){
			
			throw e;
		}
	}
	
	/**
	 * Accessor - NumIterations
	 * @return Number of iterations to run through the Monte Carlo analysis
	 */
	public final int GetNumIterations()
	{
		return(NumIterations);
	}
	/**
	 * Accessor - NumIterations
	 * @param NewIterations Number of iterations to run through the Monte Carlo analysis
	 */
	public final void SetNumIterations(int NewIterations)
	{
		NumIterations = NewIterations;
	}

	/**
	 * Accessor - GetPercentTraining
	 * @return percent of the dataset that should be used for training.  
	 * The remainder of this value is the test dataset
	 */
	public final double GetPercentTraining()
	{
		return(PercentTraining);
	}
	/**
	 * Accessor - PercentTraining
	 * @param NewPercentTraining percent of the dataset that should be used for training.  The
	 * remainder of this value is the test dataset
	 */
	public final void SetPercentTraining(double NewPercentTraining)
	{
		PercentTraining = NewPercentTraining;
	}
	
		/**
	 * Accessor - OutputHTML.  Flag that tells us whether we should actually output the 
	 * HTML file.  Warning because of all the accuracy analysis the number of temporary 
	 * files becomes very large when running many iterations.*/
	public final boolean GetOutputHTML()
	{
		return(OutputHTML);
	}
	/**
	 * Mutator - OutputHTML.  Flag that tells us whether we should actually output the 
	 * HTML file.  Warning because of all the accuracy analysis the number of temporary 
	 * files becomes very large when running many iterations.*/
	public final void SetOutputHTML(boolean NewOutputHTML)
	{
		OutputHTML = NewOutputHTML;
	}
	
	/**
	 * Accessor - OpenBrowserWithResults.  Flag that tells us whether we should open the 
	 * browser when the page is ready*/
	public final boolean GetOpenBrowserWithResults()
	{
		return(OpenBrowserWithResults);
	}
	/**
	 * Mutator - OpenBrowserWithResults.  Flag that tells us whether we should open the 
	 * browser when the page is ready*/
	public final void SetOpenBrowserWithResults(boolean NewOpenBrowserWithResults)
	{
		OpenBrowserWithResults = NewOpenBrowserWithResults;
	}
	
	/**
	 * Accessor - TempFolder.  Temporary folder that Monte Carlo uses for storing
	 * intermediate data.
	 */
	public final String GetTempFolder()
	{
		return(TempFolder);
	}
	/**
	 * Mutator - TempFolder.  Temporary folder that Monte Carlo uses for storing
	 * intermediate data.
	 */
	public final void SetTempFolder(String NewTempFolder)
	{
		TempFolder = NewTempFolder;
	}
	
	/**
	 * Accessor - SendUncertaintyMapToScene
	 * @return If the user wants to send the uncertainty map to the scene.
	 */
	public final boolean GetSendUncertaintyMapToScene()
	{
		return(SendUncertaintyMapToScene);
	}
	/**
	 * Mutator - SendUncertinatyMapToScene.  Set flag that signifies that we should send the
	 * uncertainty map to the scene.
	 * @param NewSendUncertinatyMapToScene 
	 */
	public final void SetSendUncertaintyMapToScene(boolean NewSendUncertinatyMapToScene)
	{
		SendUncertaintyMapToScene = NewSendUncertinatyMapToScene;
	}

	/**
	 * Accessor - FitModel.  If this flag is false, this algorithm should really do nothing
	 * beyond creating the training dataset.
	 * @returns Should the model actually be fitted or not.
	 */
	public final boolean GetFitModel()
	{
		return(FitModel);
	}
	/**
	 * Mutator - FitModel.  If this flag is false, this algorithm should really do nothing
	 * beyond creating the training dataset.
	 * @param NewFitModel Should the model actually be fitted or not.
	 */
	public final void SetFitModel(boolean NewFitModel)
	{
		FitModel = NewFitModel;
	}

	/**
	 * Accessor - UseFocOverFc.  Flag that tells is to whether user faction omission
	 * over cumulative omission.
	 * @returns Should we use fractional omission over cumulative omission for ROC
	 * calculations.
	 */
	public final boolean GetUseFocOverFc()
	{
		return(UseFocOverFc);
	}
	/**
	 * Mutator - UseFocOverFc.  Flag that tells is to whether user faction omission
	 * over cumulative omission.
	 * @param NewUseFocOverFc Should we use fractional omission over cumulative omission for ROC
	 * calculations.
	 */
	public final void SetUseFocOverFc(boolean NewUseFocOverFc)
	{
		UseFocOverFc = NewUseFocOverFc;
	}

	/**
	 * Accessor - DoJackknife.  Flag that tells us to whether we should be doing jackknifing
	 * for the model.
	 * @return If there is a Jackknife option.
	 */
	public final boolean GetDoJackknife()
	{
		return(DoJackknife);
	}
	/**
	 * Mutator - DoJackknife.  Flag that tells us to whether we should be doing jackknifing
	 * for the model.
	 * @param NewDoJackknife Should we do jacknifing
	 */
	public final void SetDoJackknife(boolean NewDoJackknife)
	{
		DoJackknife = NewDoJackknife;
	}


	/**
	 * Accessor - OutputEachIterationsInputs.  Tells the algorithm
	 * whether we should output the training and test points of each iteration.
	 * @return Should the inputs of each iteration be saved
	 */
	public final boolean GetOutputEachIterationsInputs()
	{
		return(OutputEachIterationsInputs);
	}
	/**
	 * Mutator - OutputEachIterationsInputs.  Tells the algorithm
	 * whether we should output the training and test points of each iteration.
	 * @param NewOutputEachIterationsInputs
	 */
	public final void SetOutputEachIterationsInputs(boolean NewOutputEachIterationsInputs)
	{
		OutputEachIterationsInputs = NewOutputEachIterationsInputs;
	}
	
	/**
	 * Accessor - OccurrenceNoiseInjection.
	 * @return NoiseInjection for the Occurrence Coordinates.
	 */
	public final STNoiseInjection GetOccurrenceCoordinateNoiseInjection()
	{
		return(OccurrenceCoordinateNoiseInjection);
	}
	/**
	 * Mutator - OccurrenceNoiseInjection.  NoiseInjection for the Occurrence
	 * Coordinates (both X and Y get 
	 * the same noise injection)
	 * @param NewOccurrenceCoordinateNoiseInjection NoiseInjection for the Occurrence Coordinates.
	 */
	public final void SetOccurrenceCoordinateNoiseInjection(STNoiseInjection NewOccurrenceCoordinateNoiseInjection)
	{
		OccurrenceCoordinateNoiseInjection = NewOccurrenceCoordinateNoiseInjection;
	}

	/**
	 * Accessor - CovariateNoiseInjection
	 * @return Noise injections for the predictors.
	 */
	public final STNoiseInjection[] GetCovariateNoiseInjections()
	{
		return(CovariateNoiseInjections);
	}
	/**
	 * Mutator - CovariateNoiseInjection.
	 * @param NewCovariateNoiseInjections Noise injections for the predictors.
	 */
	public final void SetCovariateNoiseInjections(STNoiseInjection[] NewCovariateNoiseInjections)
	{
		CovariateNoiseInjections = NewCovariateNoiseInjections;
	}

	/**
	 * Accessor - CovariateNoiseInjection
	 * @param Index Index of the predictor requested.
	 * @return Noise injection for the requested predictor.
	 */
	public final STNoiseInjection GetCovariateNoiseInjection(int Index)
	{
		STNoiseInjection Result = null;
		if(CovariateNoiseInjections != null)
			Result = CovariateNoiseInjections[Index];
		// This returns null when no array is set. An index outside the array throws.
		return(Result);
	}

	/**
	 * Accessor - CovariateRasterNoiseInjection
	 * @return Noise injections for the predictors.
	 */
	public final STNoiseInjectionRaster[] GetCovariateRasterNoiseInjections()
	{
		return(CovariateRasterNoiseInjections);
	}
	
	/**
	 * Mutator - CovariateRasterNoiseInjection.
	 * @param NewCovariateRasterNoiseInjections Noise injections for the predictors.
	 */
	public final void SetCovariateRasterNoiseInjections(STNoiseInjectionRaster[] NewCovariateRasterNoiseInjections)
	{
		CovariateRasterNoiseInjections = NewCovariateRasterNoiseInjections;
	}
	
	/**
	 * Accessor - CovariateRasterNoiseInjection
	 * @param Index Index of the predictor requested.
	 * @return Noise injection for the requested predictor.
	 */
	public final STNoiseInjectionRaster GetCovariateRasterNoiseInjection(int Index)
	{
		STNoiseInjectionRaster Result = null;
		
		if(CovariateRasterNoiseInjections != null)
			Result = CovariateRasterNoiseInjections[Index];
		return(Result);
	}
	/**
	 * Accessor - XSensitivityTestings
	 * @return X sensitivity testing for the covariate layers.
	 */
	public final STNoiseInjection[] GetXSensitivityTestings()
	{
		return(XSensitivityTestings);
	}
	/**
	 * Mutator - XSensitivityTestings.
	 * @param NewXSensitivityTestings X Senstivity testings for the predictors.
	 */
	public final void SetXSensitivityTestings(STNoiseInjection[] NewXSensitivityTestings)
	{
		XSensitivityTestings = NewXSensitivityTestings;
	}

	/**
	 * Accessor - XSensitivityTesting
	 * @param Index Index of the predictor requested.
	 * @return X sensitivity testing for the requested predictor.
	 */
	public final STNoiseInjection GetXSensitivityTesting(int Index)
	{
		STNoiseInjection Result = null;
		if(XSensitivityTestings != null)
			Result = XSensitivityTestings[Index];
		return(Result);
	}
	
	/**
	 * Accessor - YSensitivityTestings
	 * @return Y Senstivity testing for the covariate layers.
	 */
	public final STNoiseInjection[] GetYSensitivityTestings()
	{
		return(YSensitivityTestings);
	}
	/**
	 * Mutator - YSensitivityTetings.
	 * @param NewYSensitivityTestings Y sensitivity testings for the covariate layers
	 */
	public final void SetYSensitivityTestings(STNoiseInjection[] NewYSensitivityTestings)
	{
		YSensitivityTestings = NewYSensitivityTestings;
	}

	/**
	 * Accessor - YSensitivityTesting
	 * @param Index Index of the predictor requested.
	 * @return Y sensitivity testing for the requested predictor.
	 */
	public final STNoiseInjection GetYSensitivityTestings(int Index)
	{
		STNoiseInjection Result = null;
		
		if(YSensitivityTestings != null)
			Result = YSensitivityTestings[Index];
		return(Result);
	}
	
	/**
	 * Mutator - ValidationDataSet
	 * @param NewValidationDataSet Validation data set which we used to verify the model.
	 */
	public final void SetValidationDataSet(STLayerPoint NewValidationDataSet)
	{
		TheValidationDataSet = NewValidationDataSet;
	}
	/**
	 * Accessor - ValidationDataSet
	 * @return Validation data set which we used to verify the model.
	 */
	public final STLayerPoint GetValidationDataSet()
	{
		return(TheValidationDataSet);
	}

	/**
	 * Accessor - NumParameters
	 * @param Iteration Iteration that we are interested in
	 * @return Number of covariates used for the selected Iteration
	 */
	public int GetNumParameters(int Iteration)
	{
		int Result=0;
		if(NumParameters != null)
			Result = NumParameters[Iteration];
		return(Result);
	}

	/**
	 * Accessor - AUC
	 * @param Iteration Iteration that we are interested in
	 * @return Area under the curve for the selected iteration
	 */
	public double GetAUC(int Iteration)
	{
		double Result = 0;
		if(AUCs != null)
			Result = AUCs[Iteration];
		return(Result);
	}
	
	/**
	 * Accessor - AIC
	 * @param Iteration Iteration that we are interested in
	 * @return Akaike Information Criteron for the selected iteration
	 */
	public double GetAIC(int Iteration)
	{
		double Result = 0;
		if(AICs != null)
			Result = AICs[Iteration];
		return(Result);
	}
	
	/**
	 * Accessor - LogLikelihood
	 * @param Iteration Iteration that we are interested in
	 * @return -log loss liikelihood for the selected iteration
	 */
	public double GetLogLikelihood(int Iteration)
	{
		double Result = 0;
		if(LogLikelihoods != null)
			Result = LogLikelihoods[Iteration];
		return(Result);
	}

	/**
	 * Accessor - ROCYs
	 * @param Iteration Iteration that we are interested in
	 * @return Ys for the ROC curve for the selected iteration
	 */
	public double[] GetROCYs(int Iteration)
	{
		double[] Result = null;
		if(ROCYs != null)
			Result = ROCYs[Iteration];
		return(Result);
	}

	/**
	* @returns The number of inputs before the first missing covariate layer
	*/
	public int GetNumCovariates() throws Exception
	{
		int NumPredictors = 0;
		// The count stops at the first null input, so covariates placed after a gap are ignored
		// even if they are set.
		for(int MaxPredictors = GetNumInputs();NumPredictors < MaxPredictors;NumPredictors++)
		{
			if((GetCovariateLayer(NumPredictors)) == null)
				break;
		}
		return(NumPredictors);
	}
	
	/**
	 * Accessor - CovariateLayers
	 * @param Index Index of the layer that contains the requested covariate
	 * @return The selected covariate layer
	 */
	public STContent GetCovariateLayer(int Index) throws Exception
	{
		STContent Result = null;
		Result = GetInput(Index);
		return(Result);
	}		
	
	/**
	 * Returns flag true or false
	 * @return If this algorithm supports Jackknifing
	 */
	public boolean SupportsJackknife() 
	{
		return(true);
	}
	
	// ***************************  Basic Algorithm Methods ****************************************
	/**
	 * Creates the arrays that this class uses and clears the temp folder.
	 * @param NumModels Number of sets(multi-species) this run will have
	 */
	protected final void Initialize(int NumModels) throws Exception
	{
		// All per-iteration arrays are sized from the current NumIterations. Changing
		// NumIterations after this call without calling Initialize again would cause out-of-range
		// writes or unfilled entries.
		NumParameters = new int[NumIterations];
		LogLikelihoods = new double[NumIterations];
		AICs = new double[NumIterations];
		AUCs = new double[NumIterations];
		ROCYs = new double[NumIterations][];
		
		STFileUtil.MakeSureFilePathExists(TempFolder);
		// Everything in TempFolder is deleted, including any earlier run's results, so TempFolder
		// must point to a folder used only for this purpose.
		STFileUtil.DeleteAllContents(TempFolder);
		// The result rasters are reset so that the Min, Max and sum logic in later steps starts
		// fresh for this run.
		SumRaster = null;
		MeanRaster = null;
		MeanRasterHistogram = null;
		MinRaster = null;
		MinRasterHistogram = null;
		MaxRaster = null;
		MaxRasterHistogram = null;
		StdDevRaster = null;
		StdDevRasterHistogram = null;
	}
	
	/**
	 * Creates and returns the path to the iteration using the iteration number.
	 * <P>
	 * Ex: if the iteration number was three then the file path would be:
	 * <P>
	 * TempFolder/Iteration_3/
	 * @param Iteration Iteration number
	 * @returns Iteration File path (this path will exist).
	 */
	protected final String GetIterationFolderPath(int Iteration) throws Exception
	{
		// A trailing slash is always included, so callers append file names directly without
		// adding a separator.
		String IterationFilePath = TempFolder+"/Iteration_"+Iteration+"/";
		STFileUtil.MakeSureFilePathExists(IterationFilePath);
		return(IterationFilePath);
	}
	
	/**
	 * Updates the results for this interation.  Saves the ROC graph to a file.
	 * @param Iteration Iteration number
	 * @param TheROC ROC computed for the iteration
	 * @param TheAICC AICc computed for the iteration
	 */
	protected final void UpdateResults(int Iteration, STROC TheROC, STAICC TheAICC) throws Exception
	{
		String IterationFilePath = GetIterationFolderPath(Iteration);

		// The ROC arrays are stored by reference, so the ROC object must not change them
		// afterwards.
		ROCYs[Iteration] = TheROC.GetYs();
		AUCs[Iteration] = TheROC.GetAUC();

		// Save the ROC graph for this iteration
		STItemGraphXY ROCItem = new STItemGraphXY();
		ROCItem.InsertSubgraph(0, new STSubgraphROC());
		STSubgraphROC ROCGraph = (STSubgraphROC)ROCItem.GetSubgraph(0);
		ROCItem.SetExtent(new STBounds(0, 0, 450, -300));
		ROCGraph.SetROC(TheROC);
		STExportAsRaster.ExportAsRasterToFile(ROCItem, 450, 300, IterationFilePath+ROCFileName);

		// Put the result metrics into the arrays
		NumParameters[Iteration] = GetNumParameters();
		LogLikelihoods[Iteration] = TheAICC.GetLogLikelihood();
		AICs[Iteration] = TheAICC.GetAIC();
	}
	
	/**
	 * Adds the table and images showing all the different performance values
	 * for all of the iterations
	 * @param TheHTML HTML to append to
	 * @param IterationFilePath Link path for each iteration, with '%' replaced by the iteration number
	 * @return The HTML with the statistics appended
	 */
	protected final String AddStatsForEachIterationToHTML(String TheHTML, String IterationFilePath) throws Exception
	{
		double MeanNumParameters = STStats.GetMean(NumParameters);
		double StdDevNumParameters = STStats.GetStdDev(NumParameters);
		double MeanLogLikelihoods = STStats.GetMean(LogLikelihoods);
		double StdDevLogLikelihoods = STStats.GetStdDev(LogLikelihoods);
		double MeanAICs  = STStats.GetMean(AICs);
		double StdDevAICs = STStats.GetStdDev(AICs);
		double MeanAUCs = STStats.GetMean(AUCs);
		double StdDevAUCs = STStats.GetStdDev(AUCs);
		
		TheHTML =  TheHTML + "<br>\n";
		TheHTML =  TheHTML + "<h2>Statitics for each iteration</h2>\n";
		TheHTML = TheHTML +
			"<table width=\"100%\" border=\"2\" cellspacing=\"0\" cellpadding=\"4\">\n"+
			"<tr><th>Iteration</th><th>Number of Parameters</th><th>-LogLikelyhood</th>" +
			"<th>AIC</th><th>AUC</th></tr>\n";

		for(int i = 0;i < NumIterations;i++)
		{
			// Every '%' in the path pattern is replaced by the iteration number. For example,
			// "Iteration_%/" becomes "Iteration_3/".
			String FilePath = IterationFilePath.replace("%", ""+i);
			TheHTML += "<tr><td><a href='"+FilePath+"'>Iteration "+i+"</a></td>\n" +
			"<td>"+NumParameters[i]+"</td>\n" +
			"<td>"+(int)LogLikelihoods[i]+"</td>\n" +
			"<td>"+(int)AICs[i]+"</td>\n" +
			"<td>"+STStringUtil.FormatDouble(AUCs[i], 100, 4)+"</td>\n</tr>";
		}
		TheHTML += 
			"<tr><td>Mean</td><td>"+MeanNumParameters+"</td>" +
			"<td>"+(int)MeanLogLikelihoods+"</td><td>"+(int)MeanAICs+"</td>" +
			"<td>"+STStringUtil.FormatDouble(MeanAUCs,100, 4)+"</td></tr>\n";
		TheHTML += 
			"<tr><td>Std. Dev.</td><td>"+StdDevNumParameters+"</td>" +
			"<td>"+STStringUtil.FormatDouble(StdDevLogLikelihoods, 100, 2)+"</td><td>"+STStringUtil.FormatDouble(StdDevAICs, 100, 2)+"</td>" +
			"<td>"+STStringUtil.FormatDouble(StdDevAUCs,4)+"</td></tr>\n";
		TheHTML += 
			"</table>\n";
		TheHTML = TheHTML + "<br>\n\n";
		
		// With only one iteration the cumulative curves and histograms have a single point, so
		// they are left out.
		if(NumIterations > 1)
		{
			TheHTML = TheHTML + "<h2>Cumulation Curves</h2>\n";
			TheHTML += "<p>These curves show the mean of the performance measures as " +
					"the iterations progress.  The number of iterations should be increased " +
					"until the values stabilize.</p>\n";
			TheHTML = TheHTML + "<center>\n";
			TheHTML = TheHTML + "<img src='"+AICMeansFileName+"'><br>\n";
			TheHTML = TheHTML + "Cumulative AIC Means<br><br>\n\n";
	
			TheHTML = TheHTML + "<img src='"+AICStdDevsFileName+"'><br>\n";
			TheHTML = TheHTML + "Cumulative AIC Standard Deviations<br>\n\n";
	
			TheHTML = TheHTML + "<img src='"+AUCMeansFileName+"'><br>\n";
			TheHTML = TheHTML + "Cumulative AUC Means<br>\n\n";
	
			TheHTML = TheHTML + "<img src='"+AUCStdDevsFileName+"'><br>\n";
			TheHTML = TheHTML + "Cumulative AUC Standard Deviations<br>\n\n";
			TheHTML = TheHTML + "</center>\n";
		}
		return(TheHTML);
	}
	
	/**
	 * Outputs the habitat map for this iteration.  It just saves the map to the iteration
	 * folder.  It also records this map in the sum so we can calcuate the mean and standar
	 * deviation maps at the end of all the iterations.
	 * @param TheHabitatMap Prediction map for the current iteration
	 * @param CurrentIteration Number of the iteration 
	 */
	protected final void SaveHabitatMapForThisIeration(STRaster TheHabitatMap, int CurrentIteration) throws Exception
	{
		
		String IterationFolderPath = GetIterationFolderPath(CurrentIteration);
		STFileManager.SaveToFile(IterationFolderPath+"HabitatMap.tif", TheHabitatMap, false, false, GetProgressDialog());
		if(OutputHTML)
		{
			String HabitatMapFileName = "HabitatMap_Display_"+CurrentIteration+".png";
			SaveRasterForWeb(TheHabitatMap, IterationFolderPath+HabitatMapFileName);
		}
		// The first habitat map is kept by reference, not copied, so changing that raster
		// afterwards would also change the running sum.
		if(SumRaster == null)
			SumRaster = TheHabitatMap;
		else
			SumRaster = STCalculator.Add(SumRaster, TheHabitatMap);
	}

	/**
	 * @param Iteration Number of the iteration.
	 * @returns the file name of the specified habitat map display image.
	 */
	protected final String GetHabitatMapFilePath(int Iteration)
	{
		String HabitatMapFileName = "HabitatMap_Display_"+Iteration+".png";
		return(HabitatMapFileName);
	}

	/**
	 * Generates the final Rasters (Mean, uncertainty, minimum and maximum) after all the iterations
	 * have been completed.
	 * @param TheOccurrences Source Occurrences that were passed into this algorithm.
	 * Its parent scene receives the uncertainty map if that is requested.
	 */
	protected final void ComputeFinalRasters(STLayerPoint TheOccurrences) throws Exception
	{
		// The sum is divided by NumIterations, not by the number of maps actually added to
		// SumRaster, so every iteration from 0 to NumIterations-1 must have called
		// SaveHabitatMapForThisIeration first. If one was skipped the mean is biased low, and the
		// reload of HabitatMap.tif below fails for that iteration.
		MeanRaster = STCalculator.Divide(SumRaster, NumIterations);

		// Compute Standard Deviation raster
		STRaster TheRaster = null;

		// First go through and create the raster for the sum of squares
		StdDevRaster = null;
		for(int i = 0;i < NumIterations;i++)
		{
			// Each habitat map is reloaded from its iteration folder rather than kept in memory.
			// The files written by SaveHabitatMapForThisIeration must therefore still exist, which
			// means the temp folder must not be cleared or changed between the iterations and this
			// call.
			String IterationFolderPath = GetIterationFolderPath(i);
			TheRaster = new STRaster();
			STFileManager.LoadFromFile(IterationFolderPath+"HabitatMap.tif", TheRaster);
			STRaster Temp = STCalculator.Subtract(TheRaster, MeanRaster);
			Temp = STCalculator.Power(Temp, 2);
			
			if(StdDevRaster == null)
				StdDevRaster = (STRaster)Temp.clone();
			else
				StdDevRaster = STCalculator.Add(StdDevRaster, Temp);
				
			// This has nothing to do with the standard deviation raster, but it is
			// easier to have it here than to go through and compute this again.
			if(MinRaster == null)
				MinRaster = (STRaster)TheRaster.clone();
			else
				MinRaster = STCalculator.Min(MinRaster, TheRaster);
			
			if(MaxRaster == null)
				MaxRaster = (STRaster)TheRaster.clone();
			else
				MaxRaster = STCalculator.Max(MaxRaster, TheRaster);

		}
		
		// Second take the root of the summary of squares
		StdDevRaster = STCalculator.Divide(StdDevRaster, NumIterations);
		// This is the population standard deviation: the summed squared differences were divided
		// by NumIterations, not NumIterations-1. For example, maps with pixel values 2 and 4 have
		// mean 3 and squared differences 1 and 1, giving sqrt(2/2) = 1.
		StdDevRaster = STCalculator.Power(StdDevRaster, 0.5);
		// NaN pixels in the uncertainty map are set to 0 here, so later histograms and display
		// ranges see numbers only. A NaN on input therefore shows as zero uncertainty.
		StdDevRaster = STClassifier.ClassifyNaNToNewValue(StdDevRaster, 0);

		if(SendUncertaintyMapToScene)
		{
			// This needs the occurrences layer to have a parent scene, because the cast assumes
			// that parent is an STScene.
			STScene TheScene = (STScene)TheOccurrences.GetParent();
			STLayerRaster TheLayer = new STLayerRaster();
			TheLayer.SetName("Uncertainty Map");
			// The scene gets a copy, so later changes to StdDevRaster do not change the displayed
			// layer.
			TheLayer.SetRaster((STRaster)StdDevRaster.clone());
			TheScene.InsertContentAtStart(TheLayer);
			
		}
	}
	
	/**
	 * Outputs the final results for the run: the cumulative graphs, the results table
	 * and the final rasters.
	 */
	protected final void OutputFinalResults() throws Exception
	{
		// First save all the graphs for the overall mean AUC
		double[] AICMeans = new double[NumIterations];
		double[] AICStdDevs = new double[NumIterations];
		double[] AUCMeans = new double[NumIterations];
		double[] AUCStdDevs = new double[NumIterations];
		
		// Entry i holds statistics over iterations 0 to i. For AUCs 0.7, 0.9 and 0.8, the
		// cumulative means are 0.7, 0.8 and 0.8.
		for(int i = 0;i < NumIterations;i++)
		{
			double[] TempAICs = new double[i+1];
			double[] TempAUCs = new double[i+1];
			// AUCs and AICs must already be filled for every iteration, because unfilled slots
			// count as 0 in these statistics.
			System.arraycopy(AUCs, 0, TempAUCs, 0, i+1);
			System.arraycopy(AICs, 0, TempAICs, 0, i+1);
			
			AICMeans[i] = STStats.GetMean(TempAICs);
			AICStdDevs[i] = STStats.GetStdDev(TempAICs);
			AUCMeans[i] = STStats.GetMean(TempAUCs);	
			AUCStdDevs[i] = STStats.GetStdDev(TempAUCs);
		}
		
		SaveGraphAsRasterToFile(AICMeans, AICMeansFileName);
		SaveGraphAsRasterToFile(AICStdDevs, AICStdDevsFileName);
		SaveGraphAsRasterToFile(AUCMeans, AUCMeansFileName);
		SaveGraphAsRasterToFile(AUCStdDevs, AUCStdDevsFileName);
		
		// Save the numbers for this run into a comma delimited file
		STTable TheTable = new STTable();
		TheTable.SetNumRows(NumIterations);
		int NumParameterIndex = TheTable.InsertColumn(0, STColumn.COLUMN_TYPE.INTEGER, "NumParams");
		int AUCIndex = TheTable.InsertColumn(1, STColumn.COLUMN_TYPE.DOUBLE, "AUCs");
		int AUCMeanIndex = TheTable.InsertColumn(2, STColumn.COLUMN_TYPE.DOUBLE, "AUCMeans");
		int AUCStdDevIndex = TheTable.InsertColumn(3, STColumn.COLUMN_TYPE.DOUBLE, "AUCStdDevs");
		int AICIndex = TheTable.InsertColumn(4, STColumn.COLUMN_TYPE.DOUBLE, "AICs");
		int AICMeanIndex = TheTable.InsertColumn(5, STColumn.COLUMN_TYPE.DOUBLE, "AICMeans");
		int AICStdDevIndex = TheTable.InsertColumn(6, STColumn.COLUMN_TYPE.DOUBLE, "AICStdDevs");
		int LogLikelihoodsIndex = TheTable.InsertColumn(7, STColumn.COLUMN_TYPE.DOUBLE, "LogLikelihoods");
		STColumn NumParameterColumn = TheTable.GetColumn(NumParameterIndex);
		NumParameterColumn.SetLongArray(STArrayUtil.ConvertToLong(NumParameters));
		
		STColumn AUCColumn = TheTable.GetColumn(AUCIndex);
		AUCColumn.SetDoubleArray(AUCs);
		STColumn AUCMeanColumn = TheTable.GetColumn(AUCMeanIndex);
		AUCMeanColumn.SetDoubleArray(AUCMeans);
		STColumn AUCStdDevColumn = TheTable.GetColumn(AUCStdDevIndex);
		AUCStdDevColumn.SetDoubleArray(AUCStdDevs);

		STColumn AICColumn = TheTable.GetColumn(AICIndex);
		AICColumn.SetDoubleArray(AICs);
		STColumn AICMeanColumn = TheTable.GetColumn(AICMeanIndex);
		AICMeanColumn.SetDoubleArray(AICMeans);
		STColumn AICStdDevColumn = TheTable.GetColumn(AICStdDevIndex);
		AICStdDevColumn.SetDoubleArray(AICStdDevs);
		
		STColumn LogLikelihoodColumn = TheTable.GetColumn(LogLikelihoodsIndex);
		LogLikelihoodColumn.SetDoubleArray(LogLikelihoods);
		
		STFileText.SaveToFile(TempFolder+"/"+ResultTableFileName, TheTable, STFileText.DELIMITER.COMMA, true); 
		// Save all the rasters
		MeanRasterHistogram = MeanRaster.GetHistogram(null);
		STFileManager.SaveToFile(TempFolder+"/Mean_Habitat.tif", MeanRaster, false, false, GetProgressDialog());
		SaveRasterForWeb(MeanRaster, TempFolder+"/"+MeanRasterWebPath);
		
		StdDevRasterHistogram = StdDevRaster.GetHistogram(null);
		STFileManager.SaveToFile(TempFolder+"/StdDev_Habitat.tif", StdDevRaster, false, false, GetProgressDialog());
		SaveRasterForWeb(StdDevRaster, TempFolder+"/"+StdDevRasterWebPath);
		
		MinRasterHistogram = MinRaster.GetHistogram(null);
		STFileManager.SaveToFile(TempFolder+"/Min_HabitatMap.tif", MinRaster, false, false, GetProgressDialog());
		SaveRasterForWeb(MinRaster, TempFolder+"/"+MinRasterFileName);

		MaxRasterHistogram = MaxRaster.GetHistogram(null);
		STFileManager.SaveToFile(TempFolder+"/Max_HabitatMap.tif", MaxRaster, false, false, GetProgressDialog());
		SaveRasterForWeb(MaxRaster, TempFolder+"/"+MaxRasterFileName);
	}

	/**
	 * Saves the color ramp to the temp folder
	 */
	protected final void OutputColorRamp() throws Exception
	{
		STRaster TheColorRampRaster = new STRaster();
		TheColorRampRaster.SetWidthInPixels(100);
		TheColorRampRaster.SetHeightInPixels(500);
		TheColorRampRaster.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
		TheColorRampRaster.Allocate();
		// The grey values run from 0 to 255 bottom to top, so the colour ramp image shows the
		// highest value at the top, matching the legend's max cell.
		STFiller.Fill(TheColorRampRaster, STFiller.FILL_TYPE.FILL_BOTTOM_TO_TOP, 0, 255);
		STColorRamp TheColorRamp = STColorRamp.GetStandardColorRamp(ColorRampFileName);
		STRaster ColorRampRaster = STColorRamp.ColorRamp(TheColorRampRaster, TheColorRamp);
		STFileManager.SaveToFile(TempFolder+"/"+"ColorRamp.png", ColorRampRaster);
	}
	
	/**
	 * Appends the overall result maps, the overall ROC and the performance
	 * histograms to the HTML.
	 * @param TheHTML HTML to append to
	 * @return The HTML with the overall results appended
	 */
	protected final String OutputOverallResultsToHTML(String TheHTML) throws Exception
	{
		OutputColorRamp();
		
		// This reads the histograms made in OutputFinalResults, so that method must run first, or
		// these fields are null.
		double MeanRasterMin = MeanRasterHistogram.GetMin(0);
		double MeanRasterMax = MeanRasterHistogram.GetMax(0);
		double MinRasterMin = MinRasterHistogram.GetMin(0);
		double MinRasterMax = MinRasterHistogram.GetMax(0);
		double MaxRasterMin = MaxRasterHistogram.GetMin(0);
		double MaxRasterMax = MaxRasterHistogram.GetMax(0);
		double StdDevRasterMin = StdDevRasterHistogram.GetMin(0);
		double StdDevRasterMax = StdDevRasterHistogram.GetMax(0);
		
		// MeanRaster - Display
		TheHTML = TheHTML + "<h2>Overall Results</h2>\n";
		TheHTML = TheHTML + "<center>\n";
		// A fresh copy of the template is made for each map so that its placeholders can be filled
		// without affecting the template.
		String ImageHTML =  new String(LegendHTML);
		ImageHTML = ImageHTML.replace("%%RasterFileName%%", MeanRasterWebPath);
		ImageHTML = ImageHTML.replace("%%MinValue%%", STStringUtil.FormatDouble(MeanRasterMin, MAX_DIGITS));
		ImageHTML = ImageHTML.replace("%%MaxValue%%", STStringUtil.FormatDouble(MeanRasterMax, MAX_DIGITS));
		TheHTML = TheHTML + ImageHTML;

		TheHTML = TheHTML + "<caption>Mean (average) habitat map for all of the iterations<br><br>\n";
		TheHTML = TheHTML + "</center>\n";

		// StdDevRaster - Display
		TheHTML = TheHTML + "<center>\n";
		ImageHTML =  new String(LegendHTML);
		ImageHTML = ImageHTML.replace("%%RasterFileName%%", StdDevRasterWebPath);
		ImageHTML = ImageHTML.replace("%%MinValue%%", STStringUtil.FormatDouble(StdDevRasterMin, MAX_DIGITS));
		ImageHTML = ImageHTML.replace("%%MaxValue%%", STStringUtil.FormatDouble(StdDevRasterMax, MAX_DIGITS));
		TheHTML = TheHTML + ImageHTML;

		TheHTML = TheHTML + "<caption>Uncertainty map showing the standard deviation for each pixel from all the models<br><br>\n";
		TheHTML = TheHTML + "</center>\n";

		// MaxMap - Display
		TheHTML = TheHTML + "<center>\n";
		ImageHTML =  new String(LegendHTML);
		ImageHTML = ImageHTML.replace("%%RasterFileName%%", MaxRasterFileName);
		ImageHTML = ImageHTML.replace("%%MinValue%%", STStringUtil.FormatDouble(MaxRasterMin, MAX_DIGITS));
		ImageHTML = ImageHTML.replace("%%MaxValue%%", STStringUtil.FormatDouble(MaxRasterMax, MAX_DIGITS));
		TheHTML = TheHTML + ImageHTML;

		String Caption = "Map of the maximum habitat.  These maps are useful for invasive " +
				"species and other instances where you would want to make sure you were " +
				"covering all the potential habitat.";
		TheHTML = TheHTML + "<caption>"+Caption+"</caption>\n<br><br>\n";
		TheHTML = TheHTML + "</center>\n";
		
		// MinMap - Display
		TheHTML = TheHTML + "<center>\n";
		ImageHTML =  new String(LegendHTML);
		ImageHTML = ImageHTML.replace("%%RasterFileName%%", MinRasterFileName);
		ImageHTML = ImageHTML.replace("%%MinValue%%", STStringUtil.FormatDouble(MinRasterMin, MAX_DIGITS));
		ImageHTML = ImageHTML.replace("%%MaxValue%%", STStringUtil.FormatDouble(MinRasterMax, MAX_DIGITS));
		TheHTML = TheHTML + ImageHTML;

		Caption = "Minimum habitat.  These maps are for decisions such as setting up reserves " +
				"where you want to make sure you have habitat for a species.";
		TheHTML = TheHTML + "<caption>"+Caption+"</caption>\n<br><br>\n";
		TheHTML = TheHTML + "</center>\n";

		STModelStats ROCStats = new STModelStats();
		// ROCYs must hold one curve per iteration from UpdateResults. A null entry marks an
		// iteration whose results were never updated.
		ROCStats.ComputeStats(ROCYs, 0, 1);
		ROCStats.SetXRange(0, 1);
		double MeanAUCs = STStats.GetMean(AUCs);
		String Notes = "AUC: "+STStringUtil.FormatDouble(MeanAUCs, 100, 2);
		String FileName = "OverallROC.png";
		Caption = "Overall ROC.  The mean is in black with the minimum and maximum " +
				"graphs in red and the 95% confidence interval in blue.";
		TheHTML = ROCStats.SetupGraphs(TempFolder, TheHTML, FileName, Caption, Notes);
		
		if(NumIterations > 1)
		{
			TheHTML = TheHTML + "<h3>Performance measure histograms</h3>";
			TheHTML = TheHTML + "<p>The histograms below should approximate a normal distribution.</p><br>";
	
			TheHTML = TheHTML + "<center> \n";
			TheHTML = TheHTML + GetHistogramHTML(LogLikelihoods, TempFolder, "LogLikelihoods_Histogram.png", "Histogram of all LogLikelihood values");
			TheHTML = TheHTML + GetHistogramHTML(AICs, TempFolder, "AIC_Histogram.png", "Histogram of all AIC values");
			TheHTML = TheHTML + GetHistogramHTML(AUCs, TempFolder, "AUC_Histogram.png", "Histogram of all AUC values");
			
			TheHTML = TheHTML + "</center> \n";
		}
		return(TheHTML);
	}
		
	/**
	 * This function when overridden returns the number of predictors the model uses.
	 * This implementation always throws.
	 * @return Number of predictors.
	 */
	public int GetNumParameters() throws Exception
	{
		throw new Exception("Sorry, this function must be overriden");
	}
	
	/**
	 * Returns a string (inline HTML) with the current date and time.
	 */
	public static String GetHTMLDate()
	{ 
		Date TheDate = new Date();
		String TheDateString = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(TheDate);
		String TheHTML = "<p>Date:"+TheDateString+"</p>\n";
		return(TheHTML);
	}

}
