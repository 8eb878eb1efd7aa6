package com.ZalviVik.HEMI2;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.MonteCarlo.STNoiseInjection;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Symbol.STStyle;

import java.awt.event.MouseEvent;

public class STOnePredictorModel extends STBase {

    public static int PIXEL_TOLERANCE = 6; // The number of pixels on the screen that the user will need to get within to select a control point

    private boolean UseInModel = true;
    
    private int MyIndex = -1; // What this predictor corresponds to in covariate raster
    private STHEMI2 TheParent = null;
    private STOnePredictorModelItem TheItem = null;

    private int BlockModelChangedCount = 0; // Have ModelChanged() do nothing when nonzero
    private int LockComputedValuesCount = 0; // Wait if this is nonzero

    private boolean UseFocOverFc = true; // Use Focs[value]/(Fcs[value]) if true, else Focs[value]

    private double[] OccurrenceHistogram = null; // The number of occurrence samples/count that fall into this data value
    private double OccurrenceMaxCount = 0; // The count in the bin with the most occurrences
    private double OccurrenceTotal = 0; // Total occurrences

    private long[] CovariateHistogram = null; // The count of covariate samples in each bin
    private long CovariateMaxCount = 0; // The count in the bin with the most samples
    private long CovariateTotal = 0; // The total of all covariate samples

    private double CovariateMin = 0; // Minimum value in predictor
    private double CovariateMax = 0; // Maximum value in predictor
     
    private double[] OccurrenceFrequency = null; // The normalized Focs
    private double[] CovariateFrequency = null; // Normalized Fcs
    private double[] OccurrencesOverCovariateFrequency = null; // The normalized Focs/Fcs

    private STRaster TheCovariateRaster = null; // The raster the predictor come from

    private double RMSE = -1;

    private double AUC = -1;
    private double[] ROC = null;
    
    private boolean LogLikelihoodInitialized = false;
    private double LogLikelihood = 0;
    
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Computes the root mean square error between the model and the occurrence histogram
    // scaled to the covariate histogram height
    private double GetRMSE() throws Exception
        {
        // The value -1 marks the cached RMSE as stale; ModelChanged() resets it, so SetPoint()
        // must lead to ModelChanged() for the search below to see new values.
        if(RMSE == -1)
	        {
	        double[] TheModelArray = GetModelYs(); // Get the computed model
	        
	        double SumOfSquares = 0;
	        
	        // Assumes both the occurrence histogram and the model array hold 256 bins, as in the
	        // continuous case.
	        for(int i=0; i<256; i++)
		        {
		        double NumSamples = OccurrenceHistogram[i]; // Number of samples in this bin
		        
		        // Scaled from occurrence to predictor histogram height
		        double NumSamplesScaledToPredictorMaxCount = (NumSamples / OccurrenceMaxCount) * CovariateMaxCount;
		        
		        double ModelValue = TheModelArray[i]; // Model's value
		        
		        double Delta = NumSamplesScaledToPredictorMaxCount - ModelValue;
		        
		        SumOfSquares += (Delta * Delta);
		        }
	        
	        // Mean over the fixed 256 bins, then the square root.
	        RMSE = Math.sqrt(SumOfSquares / 256);
	        }
	    
	    return(RMSE);
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Search for the position of point 1 that gives the least RMSE
    private void FindModelUsingRMSE() throws Exception
        {
    	// Grid search over point 1: x from 10 to 230 in steps of 10 and y from 0 to 1 in steps of
    	// 0.05, which is 23 x 21 candidates, each scored by RMSE.
    	double YMin = 0;
    	double YMax = 1;
    	double YRange = YMax - YMin;
    	double YInc = YRange	/ 20;
    	
    	double CurrentY = YMin;
    	
    	double BestY = YMin;
    	double BestX = 0;
    	double BestRMSE = -1;
    	
    	// Loop through candidate X positions
        for(int x=10; x<240; x+= 10)
	        {
	        for(CurrentY = YMin; CurrentY <= YMax; CurrentY += YInc)
		        {
		        // Set point to this position and try it
		        // If it is lower it becomes the new best
		        SetPoint(1, x, CurrentY);
		        
		        double RMSE = GetRMSE();

		        // BestRMSE of -1 means no candidate has been scored yet, so the first one always
		        // wins.
		        if((BestRMSE == -1)	|| (RMSE < BestRMSE))
		        	{
		        	BestRMSE = RMSE;
		        	BestY = CurrentY;
		        	BestX = x;		        	
		        	}
		        }
	        }
        
        // Set to the winner
        SetPoint(1, BestX, BestY);
        
        // Notifies listeners once, after the winning position is set, so cached values are
        // recomputed for it.
        ModelChanged();
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Figures out the ROC curve.
    // Each histogram bin is mapped by its model value into one of 256 threshold bins,
    // the proportions of occurrences and samples are accumulated there, and the
    // occurrences are then spread over the ROC positions given by the accumulated samples.
    private void ComputeROC() throws Exception 
        { 
        if(ROC == null)
        	{
        	// Both counters are raised for the whole computation so that a ModelChanged() in
        	// another thread waits, and so that model changes triggered while computing are not
        	// passed on to the parent.
        	IncBlockModelChangedCount();
        	++LockComputedValuesCount;
        	try
        	{
	        double[] TheModelArray = GetModelYs(); // Get the computed model

	        if((TheModelArray != null) && (OccurrenceHistogram != null))
		        {
		        double[] OccurrencesOnTheCurve = new double[256]; // Where the occurrence falls in the ROC
		        double[] SamplesOnTheCurve = new double[256]; // Where the samples fall in the ROC
		        
		        // Goes through the bins to see where occurrences and samples fall in model
		        for(int i=0; i<TheModelArray.length; i++)
			        {
			        double ProportionOccurrences = OccurrenceHistogram[i] / OccurrenceTotal;
			        double ProportionSamples = (double)CovariateHistogram[i] / (double)CovariateTotal;
			        double ModelValue = TheModelArray[i];
			        
			        // This is the proportion of the ROC curve bins that we encountered
			        int ThresholdIndex = (int) ((1 - ModelValue) * 255);

			        // Saturate
			        if(ThresholdIndex >= 256) ThresholdIndex = 255;
			        if(ThresholdIndex < 0) ThresholdIndex = 0;
			        
			        OccurrencesOnTheCurve[ThresholdIndex] += ProportionOccurrences; // Accumulate occurrences here
			        SamplesOnTheCurve[ThresholdIndex] += ProportionSamples; // Accumulate samples here
			        }
		        
		        ROC = new double[256];
		        
		        int LastSampleIndex = 0;
		        double ProportionSamples = 0;
		        double ProportionOccurrences = 0;

		        ROC[0] = 0;
		        
		        // We now have where the samples occur on the curve (NewSampleIndex), and the height of the occurrences (NewOccurrences)
		        // We must spread the occurrences out over the 256 positions on the ROC curve to save the ROC
		        for(int i=0; i<256; i++)
			        {
			        double NewOccurrences = OccurrencesOnTheCurve[i];
			        double NewSamples = SamplesOnTheCurve[i];
			        
			        ProportionSamples += NewSamples;
			        
			        // Cumulative sample proportion mapped to an ROC x position; for example a
			        // running proportion of 0.5 gives index 127, since the cast truncates 127.5.
			        int NewSampleIndex = (int)(ProportionSamples * 255);

			        // Determine the difference between the current ROC index and the new one
			        // this will be how many spaces we need to fill
			        int NumSteps = NewSampleIndex - LastSampleIndex;
			        
			        // When the accumulated samples have not moved to a new x position, the
			        // occurrences stack on the same ROC entry instead of being spread.
			        if(NumSteps == 0) // We are continuing from a previous bin
				        {
				        ProportionOccurrences += NewOccurrences;			        
				        ROC[LastSampleIndex] = ProportionOccurrences; // Replace the occurrences
				        }
			        else
				        {
				        // The occurrences of this bin are shared evenly over the x positions it
				        // spans, so the curve rises linearly across them; with 0.2 new occurrences
				        // over 4 steps each step adds 0.05.
				        double Factor = NewOccurrences / NumSteps; // How much to add for each step			        
				        while(LastSampleIndex < NewSampleIndex) // Fill in the steps and add
					        {
					        ProportionOccurrences += Factor;
					        ROC[LastSampleIndex] = ProportionOccurrences;
					        LastSampleIndex++;
					        }
				        }
			        }

		        // The endpoints are forced afterwards because truncation can leave the last
		        // positions unfilled and the first one holding a partial sum.
		        ROC[0] = 0;
		        ROC[255] = 1; // make sure this area doesn't stay 0
		        }

		    }
		    finally
		    {
		    // The decrements must pair with the increments above; both happen inside the null
		    // check so a second call with ROC already built leaves the counts untouched.
		    DecBlockModelChangedCount();	
        	--LockComputedValuesCount;
		    }
        	}
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public Object clone()
    	{
    	STOnePredictorModel TheClone = null;
    	
    	try
    		{
    		// The shallow copy is followed by copying each array so the clone does not share
    		// histograms or the ROC with this model.
    		TheClone = (STOnePredictorModel)(super.clone());
    		
    		// Parent and panel links are cleared so the clone does not send change notifications
    		// to this model's owners.
    		TheClone.TheParent = null;
    		TheClone.TheItem = null;
    		
    		if(OccurrenceHistogram != null) TheClone.OccurrenceHistogram = OccurrenceHistogram.clone();
    		if(CovariateHistogram != null) TheClone.CovariateHistogram = CovariateHistogram.clone();
    	    
    	    if(OccurrenceFrequency != null) TheClone.OccurrenceFrequency = OccurrenceFrequency.clone();
    	    if(CovariateFrequency != null) TheClone.CovariateFrequency = CovariateFrequency.clone();
    	    if(OccurrencesOverCovariateFrequency != null) TheClone.OccurrencesOverCovariateFrequency = OccurrencesOverCovariateFrequency.clone();
    	    if(ROC != null) TheClone.ROC = ROC.clone();
    		}
    	catch(Exception e)
    		{
   			STReport.Error(e);	
    		}
    	
    	return(TheClone);
    	}
    /////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
        {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STOnePredictorModel");
        TheWriter.CloseObject();
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
        {
        super.ReadProperties(ParentNode);
        ParentNode.GetChildNode("STOnePredictorModel");
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Add or modify a property in the base property list
    @Override
    public void GetProperties(STProperties TheProperties) throws Exception {}
    @Override
    public void SetProperties(STProperties TheProperties) throws Exception {} 
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Wait for any computation in progress, reset computed values and notify listeners
    protected void ModelChanged() throws Exception 
        {
        // Blocks until any ROC computation running in another thread has released the lock,
        // polling once a second.
        if(LockComputedValuesCount > 0)
        	{
        	for(; LockComputedValuesCount > 0;) 
	        	{
	        	Thread.sleep(1000);
	        	}

        	int ZZZ = 12;
        	}
        	
        // Reset computed values since the model changed
        RMSE = -1;
        AUC = -1;
        ROC = null;
        LogLikelihoodInitialized = false;
		LogLikelihood = 0;
        
        // Notification is suppressed while the block count is nonzero; TheParent must be set by
        // then or the call fails on null.
        if(BlockModelChangedCount == 0)
        	{
        	TheParent.ModelChanged(this);
        	if(TheItem != null) TheItem.ModelChanged(this);
	        }
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    protected final int GetLockComputedValuesCount()
    	{
    	return(LockComputedValuesCount);
    	}
    /////////////////////////////////////////////////////////////////////////////////////////////
    protected final int GetBlockModelChangedCount()
    	{
    	return(BlockModelChangedCount);
    	}
    /////////////////////////////////////////////////////////////////////////////////////////////
    protected final void IncBlockModelChangedCount()
    	{
    	++BlockModelChangedCount;
    	}
    /////////////////////////////////////////////////////////////////////////////////////////////
    protected final void DecBlockModelChangedCount()
	    {    	
    	--BlockModelChangedCount;
    	}
    /////////////////////////////////////////////////////////////////////////////////////////////
    public int InPoint(STView TheView, STItemGraphXY TheGraph, double RefX, double RefY,
                double Tolerance) throws Exception 
        { 
        return(-1); // Nothing to do
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    // User is moving mouse in, could be over curve do something if it is
    //  returns true if changed, so repaint
    public boolean MouseMoved(STView TheView, STItemGraphXY TheGraph, MouseEvent TheEvent) throws Exception
        {
        return(false);
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    public void Paint(STView TheView, STOnePredictorModelItem TheGraph, boolean PaintControlPoints) throws Exception
        {
        STStyle OldStyle = TheView.GetStyle();

        // Paint the model
        double[] ModelYs = GetModelYs();
        if (ModelYs != null)
	        {
	        // Compute datapoint Xs 
	        double[] ModelXs = new double[ModelYs.length];
	        // X positions spread the model bins evenly from the covariate minimum; with min 0, max
	        // 100 and 256 bins each step is about 0.39.
	        double PredictorRange = CovariateMax - CovariateMin;
	        double PredictorInc = PredictorRange / (ModelYs.length);
	        double CurrentX = CovariateMin;
	        for (int i = 0; i < ModelYs.length; i++)
		        {
		        ModelXs[i] = CurrentX;
		        CurrentX += PredictorInc;
		        }
	
	        double[][] ModelSubgraphPoints = TheGraph.GetSubgraphPointsFromDataPoints(TheView, ModelXs, ModelYs);
	        TheView.DrawRefLines(ModelSubgraphPoints[0], ModelSubgraphPoints[1], null,
	                ModelSubgraphPoints[0].length, false, 0);
	        }

        TheView.SetStyle(OldStyle);
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    public STOnePredictorModel(STHEMI2 NewParent, int NewIndex) throws Exception
        {
        TheParent = NewParent;
        MyIndex = NewIndex;
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    public void SetPanel(STOnePredictorModelItem NewPanel)
        {
        TheItem = NewPanel;
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    public STOnePredictorModelItem GetPanel()
        {
        return(TheItem);
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Builds the covariate and occurrence histograms and frequencies for the given occurrence locations
    public double[][] SetupModel(double[] Xs, double[] Ys, STRaster BiasRaster) throws Exception
        {
        double[][] TestOccurrences = null;
        try 
	        {	        
	        // Get each occurrence matching Covariate image into array
	        TheCovariateRaster = TheParent.Get32BitCovariateRaster(MyIndex);

	        if((TheCovariateRaster != null) && (Xs != null) && (Ys != null))
		        {
		        double[] OccurrenceCovariatePixelValues = new double[Xs.length]; // The covariate values for all occurrences
		        boolean[] HasValues = new boolean[Xs.length]; // Occurrences with data
		        
		        // Get the covariate value at each occurrence
		        for(int i=0; i<Xs.length; i++)
			        {
			        // Occurrences outside the raster keep HasValues false and are left out of the
			        // occurrence histogram.
			        HasValues[i] = false; // Has failed to find actual sample
			        
			        double X = Xs[i];
			        double Y = Ys[i];
			        double[] Pixel = TheCovariateRaster.GetPixelByRef(X, Y);
			        if(Pixel != null)
				        {
				        double PixelValue = Pixel[0];
				        OccurrenceCovariatePixelValues[i] = PixelValue;
				        HasValues[i] = true;
				        }
			        }

		        // Now get statistics 
		        STRasterHistogram TheHistogramProcess = new STRasterHistogram();
		        double[][] MinMaxes = STRasterHistogram.GetBandMinMaxes(TheCovariateRaster, null, true); // Find the absolute min and max
		        double HighestClass = MinMaxes[0][1];
		        // Categorical models use a fixed 0 to 255 range so each integer class maps to its
		        // own bin.
		        if(this instanceof STOnePredictorCategoricalModel)
			        {
			        MinMaxes[0][0] = 0;
			        MinMaxes[0][1] = 255;
			        }
		        
		        CovariateMin = MinMaxes[0][0];
		        CovariateMax = MinMaxes[0][1];

		        TheHistogramProcess.ComputeHistogram(TheCovariateRaster, MinMaxes);
		        
                CovariateHistogram = TheHistogramProcess.GetCounts(0); 
                
                // Find the largest bar
		        CovariateMaxCount = 0; //Reset max
		        CovariateTotal = 0;
                for (int i=0; i<CovariateHistogram.length; i++) 
	                {
	                if(CovariateMaxCount < CovariateHistogram[i]) 
		                CovariateMaxCount = CovariateHistogram[i];
	
	                CovariateTotal += CovariateHistogram[i];
	                }
                
		        // Make our own histogram for the Occurrences
		        if(this instanceof STOnePredictorCategoricalModel)
			        {
			        // Use the natural bins in the categorical data
			        if(CovariateMin != 0)
				    	throw new Exception("Sorry, categorical data must start at 0 for now");
			       
			        // One bin per category value, from 0 to the raster's highest class (at most 255).
			        int NumPoints = (int) (Math.min(HighestClass, CovariateMax) - CovariateMin + 1);
			        OccurrenceHistogram = new double[NumPoints];
			        
			        for (int i=0; i<OccurrenceCovariatePixelValues.length; i++)
				        {
				        if(HasValues[i])
					        {
					        double Value = OccurrenceCovariatePixelValues[i];
					        
					        int Index = (int)Value;

					        // Saturate
					        if(Index >= NumPoints) Index = (NumPoints - 1);
					        if(Index < 0) Index = 0;
					        
					        OccurrenceHistogram[Index]++;
					        }
                        }
			        }
		        else
			        {
			        // fit the data into 256 bins sutible for drawing as a 0-255 image
			        OccurrenceHistogram = new double[256];
			    
			        // Maps the covariate range onto 256 bins; with min 0 and max 128 the factor is
			        // 2, so a value of 10 goes to bin 20. The maximum rounds to 256 and is
			        // saturated to 255.
			        double Factor = 256D / (CovariateMax - CovariateMin); // Turn into 0-255 scale
			        for (int i=0; i<OccurrenceCovariatePixelValues.length; i++)
				        {
				        if(HasValues[i])
					        {
					        double Value = OccurrenceCovariatePixelValues[i];
					        int Index = (int) Math.round((Value - CovariateMin) * Factor);

					        // Saturate
					        if(Index > 255) Index = 255;
					        if(Index < 0) Index = 0;
					        
					        OccurrenceHistogram[Index]++;
					        }
                        }
			        }
		        
		        // With a bias raster, each occurrence bin is divided by the total bias of the
		        // covariate cells in that bin; bins with zero bias are left as they are.
		        if(BiasRaster != null)
			        {
					double[] Bias = new double[256];
					for(int i=0; i<256; i++)
					    Bias[i] = 0;
					
			        double CovariateFactor = 256D / (CovariateMax - CovariateMin); // Turn into 0-255 scale

			        // Loop through raster cells
			        for(int y=0; y<BiasRaster.GetHeightInPixels(); y++)
				        {
				        for(int x=0; x<BiasRaster.GetWidthInPixels(); x++)
					        {
					        // The bias raster is read with the same pixel coordinates as the
					        // covariate raster, so both rasters must share the same grid.
					        double Value = TheCovariateRaster.GetSample(x, y, 0, Double.NaN);
					        double BiasAmount = BiasRaster.GetSample(x, y, 0, Double.NaN);

					        if(!Double.isNaN(Value) && !Double.isNaN(BiasAmount))
						        {
						        int Temp = (int) Math.round((Value - CovariateMin) * CovariateFactor);

								// Saturate
								if(Temp < 0) Temp = 0;
								if(Temp > 255) Temp = 255;
								
								Bias[Temp] += BiasAmount; // Get the total bias at this histogram posisiotn
						        }
					        }
				        }
			        
				    // Divide Occurrence histogram by the bias in each bin
			        for(int i=0; i<OccurrenceHistogram.length; i++)
			            {
				        if(Bias[i] != 0)
					        OccurrenceHistogram[i] = OccurrenceHistogram[i] / Bias[i];
				        }
	                }
		        // Find the largest bar
		        OccurrenceMaxCount = 0; //Reset max
		        OccurrenceTotal = 0; //Reset total
		        for (int i=0; i<OccurrenceHistogram.length; i++) 
		            {
		            if(OccurrenceMaxCount < OccurrenceHistogram[i]) 
			            OccurrenceMaxCount = OccurrenceHistogram[i];
		
		            OccurrenceTotal += OccurrenceHistogram[i];
		            }

		        CovariateFrequency = new double[CovariateHistogram.length];
		        // Both frequency arrays are scaled so their tallest bin is 1; a histogram with all
		        // zero counts would divide by zero here.
		        double Factor = 1D / CovariateMaxCount; 

		        // Scale histogram to ensure highest bin=1
		        for (int i=0; i<CovariateHistogram.length; i++) 
			        {
			        CovariateFrequency[i] = Factor * CovariateHistogram[i];
			        }

		        OccurrenceFrequency = new double[OccurrenceHistogram.length];
		        Factor = 1D / OccurrenceMaxCount; // Scale occurrence histogram 0-1 
		        
		        // Scale histogram to ensure highest bin=1
		        for (int i=0; i<OccurrenceHistogram.length; i++) 
		            {
			        OccurrenceFrequency[i] = Factor * OccurrenceHistogram[i];
	                }
		        
		        OccurrencesOverCovariateFrequency = new double[OccurrenceHistogram.length];

		        // Divide the occurrence histogram by the covariate histogram
		        //   if predictor=occurence then there is no bias
		        //   if predictor>occurrence then something caused less occurence
		        //   if predictor<occurrence then something caused more occurence
		        // Find max
		        double Max = 0;
		        for (int i=0; i<OccurrencesOverCovariateFrequency.length; i++) 
		            {
			        OccurrencesOverCovariateFrequency[i] = 0; // Force to zero
			        if(OccurrenceHistogram[i] != 0) // having ocurrances means you had predictor values
				        {
				        // Any bin with occurrences must also have covariate samples, otherwise the
				        // ratio is undefined and setup is aborted.
				        if(CovariateHistogram[i] == 0) // If you have occurrances you must have predictors
					        throw new Exception("Zero predictors but >0 occurrences, This should not happen");
				        
					    OccurrencesOverCovariateFrequency[i] = (OccurrenceHistogram[i] / CovariateHistogram[i]);
				        if(OccurrencesOverCovariateFrequency[i] > Max) Max = OccurrencesOverCovariateFrequency[i];
				        }
		            }

		        // Make sure max is 1
		        for (int i=0; i<OccurrencesOverCovariateFrequency.length; i++) 
		            {
			        // Normalises the ratio to a peak of 1; if no bin had occurrences Max stays 0
			        // and every entry becomes NaN.
			        OccurrencesOverCovariateFrequency[i] = OccurrencesOverCovariateFrequency[i] / Max;
		            }
		        
		        ModelChanged();
		        }
	        }
        catch(Exception e)
        	{
        	// Errors are reported rather than thrown, so callers see only the null return value.
        	STReport.Error(e);			
        	}
        
        return(TestOccurrences);
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Determines if this model is combined with the other models
    public void SetUseInModel(boolean NewUseInModel)
    	{
    	UseInModel = NewUseInModel;
    	}
    /////////////////////////////////////////////////////////////////////////////////////////////
    public boolean GetUseInModel()
    	{
    	return(UseInModel);
    	}
    /////////////////////////////////////////////////////////////////////////////////////////////
    public int GetNumParameters()
    	{
    	return(0);
    	}
    /////////////////////////////////////////////////////////////////////////////////////////////
    // How many control points are in this graph
    public int GetNumPoints() throws Exception
        {
        return(0);
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Change the number of control points to be this many, only create new points or delete
    public void SetNumPoints(int NewNumPoints) throws Exception
        {
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    protected void SetControlPointValue(STItemGraphXY TheParentGraph, int PointIndex, double DataX, double DataY) throws Exception 
        {
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Insert a new value at this point/extend the size by 1
    public void InsertPoint(int Index) throws Exception 
        { 
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Delete the last value/reduce size by 1
    public void DeletePoint()
	    { 
	    }
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Set the position of a point in this item
    protected void SetPoint(int Index, double X, double Y)  throws Exception 
        { 
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    public double[] GetPoint(int Index)  throws Exception 
        { 
	    return(null);
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    public double[] GetOccurrenceHistogram()
    	{ 
	    return(OccurrenceHistogram); 
    	}
    /////////////////////////////////////////////////////////////////////////////////////////////
    public double GetOccurrenceTotal() 
    	{ 
    	return(OccurrenceTotal);
    	}
    /////////////////////////////////////////////////////////////////////////////////////////////
    public double GetOccurrenceMaxCount()
    	{
    	return(OccurrenceMaxCount);
    	}
    /////////////////////////////////////////////////////////////////////////////////////////////
    public long[] GetPredictorHistogram()
    	{
    	return(CovariateHistogram);
    	}
	/////////////////////////////////////////////////////////////////////////////////////////////
	public double[] GetPredictorFrequency()
		{
		return(CovariateFrequency);
		}
	/////////////////////////////////////////////////////////////////////////////////////////////
	public double[] GetOccurrenceFrequency()
		{
		return(OccurrenceFrequency);
		}
    /////////////////////////////////////////////////////////////////////////////////////////////
    public double[] GetOccurrencesOverCovariateFrequency()
    	{
    	return(OccurrencesOverCovariateFrequency);
    	}
    /////////////////////////////////////////////////////////////////////////////////////////////
    public double[] GetModelYs() throws Exception
        {
        return(null);
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    public void FitModel() throws Exception
        {
        ModelChanged();
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    public void InjectNoiseToControlPoints(STNoiseInjection XSensitivityTesting, STNoiseInjection YSensitivityTesting) throws Exception
     	{
    	}
    /////////////////////////////////////////////////////////////////////////////////////////////
    // AUC is the area under the ROC curve.
    public double GetAUC() throws Exception
        { 
        // The value -1 marks AUC as not yet computed; it stays -1 when no model or histogram
        // exists.
        if(AUC == -1)
        	{
        	ComputeROC();

	        if(ROC != null)
		        {
		        AUC = 0;
		        
		        AUC = 0;
		        for(int i=0; i<256; i++)
			        {
			        AUC += ROC[i];
			        }
		        
		        //  Get area under ROC curve
		        AUC = AUC / 256; // normalize 
		        }
        	}

        return(AUC);
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    public double GetLogLikelyhood() throws Exception
    	{
        if(!LogLikelihoodInitialized)
        	{
        	double[] ModelYs = GetModelYs();
    		// Negative infinity is both the result when no model exists and the marker for the
    		// first term added below.
    		LogLikelihood = Double.NEGATIVE_INFINITY;


    		if((ModelYs != null) && (CovariateHistogram != null))
    			{
    			// Compute model values
    			double Sum = 0;
    			for(int i=0; i<ModelYs.length; i++) Sum += ModelYs[i];
    			
    			double Probability[] = new double[ModelYs.length];
    			
    			double SumCheck = 0;
    		    for(int i = 0; i < Probability.length; i++) 
    			    {
    		        // Model values are normalised into a probability distribution over the bins.
    		        Probability[i] = ModelYs[i] / Sum;
                    SumCheck += CovariateHistogram[i] * Probability[i];
    			    }
    		   
                double SumCovariateHistogram = 0;
                
            	for(int i = 0; i < CovariateHistogram.length; i++) 
    			    {
                    SumCovariateHistogram += (double)CovariateHistogram[i];
    			    }
        		   
                // Average number of covariate samples per bin, used to rescale Foc/Fc
                double AverageCovariateValue = SumCovariateHistogram / CovariateHistogram.length;
            	
    		    // Some bins may have a model value of zero; use the smallest positive value
    		    // instead so the log stays finite
    			for(int i = 0; i < OccurrenceHistogram.length; i++) 
    			    {
    				if(OccurrenceHistogram[i] != 0) 
    					{
    					double PropabilityValue = Probability[i];
    					// A zero probability would make the log negative infinity, so the smallest
    					// positive double is used instead.
    					if(PropabilityValue == 0) PropabilityValue = Double.MIN_VALUE; // Avoid log(0)
    					double NumOccurrences = OccurrenceHistogram[i];
    					
    					// With Foc over Fc, occurrences are divided by the covariate count of
    					// their bin and later multiplied by the average count per bin, so the
    					// total keeps the scale of raw counts.
    					if(UseFocOverFc)
    						NumOccurrences /= (double)CovariateHistogram[i];
    					
    					double LikelyhoodOfOneHistogramEntry = NumOccurrences * Math.log(PropabilityValue);
    					
    					if(UseFocOverFc) LikelyhoodOfOneHistogramEntry = LikelyhoodOfOneHistogramEntry * AverageCovariateValue;
    					
    					if(LogLikelihood == Double.NEGATIVE_INFINITY)
    						LogLikelihood = LikelyhoodOfOneHistogramEntry;
    					else
    						LogLikelihood += LikelyhoodOfOneHistogramEntry;
    					}
    				}
            	
    	        LogLikelihoodInitialized = true;
    	        }
    	        }
    		
    	    return(LogLikelihood);
    	}
    /////////////////////////////////////////////////////////////////////////////////////////////
    public double GetAIC() throws Exception
    	{
        double LogLikelihood = GetLogLikelyhood();
    	int NumParameters = GetNumParameters();
    	// Standard AIC: twice the parameter count minus twice the log likelihood.
    	double AIC = (2 * NumParameters) - (2.0 * LogLikelihood);
    	
    	return(AIC);
    	}
    /////////////////////////////////////////////////////////////////////////////////////////////
    public double[] GetROC() throws Exception
        {
        ComputeROC();

        return(ROC);
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    public double GetCovariateMin()
        {
        return(CovariateMin);
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    public double GetCovariateMax()
        {
        return(CovariateMax);
        }
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Creates a grayscale map of this model's prediction at the given width
    public STRaster CreateMap(int Width) throws Exception
        {
        STRaster OutputRaster = null;
        
		double[] TheModelArray = GetModelYs(); // Get the computed model

		if(TheModelArray != null)
			{
			// Get actual model min and max
			double ModelMin = TheModelArray[0];
			double ModelMax = TheModelArray[0];
			for(int i=0; i<TheModelArray.length; i++)
				{
				if(ModelMin > TheModelArray[i]) ModelMin = TheModelArray[i];
				if(ModelMax < TheModelArray[i]) ModelMax = TheModelArray[i];
				}

			// Get actual predicter min and max
	        double[][] PredictorMinMaxes = STRasterHistogram.GetBandMinMaxes(TheCovariateRaster, null, true); // Find the absolute min and max
	        double PredictorMin = PredictorMinMaxes[0][0];
	        double PredictorMax = PredictorMinMaxes[0][1];
	        
			// The output keeps the covariate aspect ratio; a 2000 by 1000 raster at width 400
			// gives height 200.
			double Factor = (double)TheCovariateRaster.GetHeightInPixels() / TheCovariateRaster.GetWidthInPixels();
			int Height = (int)(Factor * Width);
            
            // Resample to smaller image
        	STRaster ThePredictorDisplay = TheCovariateRaster;
        	ThePredictorDisplay = STSample.Sample(ThePredictorDisplay, null, Width, Height, STSample.METHOD.NEAREST);

            ThePredictorDisplay = STDataType.Convert(ThePredictorDisplay, STRaster.DATA_TYPE.FLOAT32, false);
            
            OutputRaster = new STRaster();        
            OutputRaster.CopyPropertiesButNotData(ThePredictorDisplay);
			OutputRaster.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
			OutputRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
			OutputRaster.Allocate();
			
			float[][] PredictorMatrix = ThePredictorDisplay.GetMatrixOfFloats(); 
            byte[][] PredictorMask = ThePredictorDisplay.GetMaskMatrix();
            byte[][] OutputMatrix = OutputRaster.GetMatrixOfBytes();
            byte[][] OutputMaskMatrix = null;
            if(PredictorMask != null) OutputMaskMatrix = new byte[Height][Width];
            for(int y=0; y<Height; y++)
	            {
	            for(int x=0; x<Width; x++)
	                {
	                if((PredictorMask == null) || (PredictorMask[y][x] != 0)) // If the image has no mask or if this pixel is not masked
	                	{
	                	double Value = PredictorMatrix[y][x];
	                	int Index = 0;

						// Category values index the model directly, while continuous values are
						// scaled to the 256 bin range.
						if(this instanceof STOnePredictorCategoricalModel) 
							{
		                	Index = (int)Value;
							}							
	                	else
							{
		                	Value = (Value - PredictorMin) / (PredictorMax - PredictorMin); // 0 to 1
		                	Index = (int)(Value * 256);
							}

	                	// Saturate
	                	if(Index < 0) Index = 0;
	                	if(Index >= TheModelArray.length) Index = TheModelArray.length-1;
	                	
	                	Value = TheModelArray[Index]; // Get exact prediction
	                	// Model values are stretched so the lowest prediction maps to 0 and the
	                	// highest to 255 after clamping.
	                	Value = ((Value - ModelMin) / (ModelMax - ModelMin)); // normalize to 0-1
	                	Value *= 256;
	                	if(Value < 0) Value = 0;
	                	if(Value > 255) Value = 255;
	                	OutputMatrix[y][x] = (byte)Value;
	                	
	                	// Only pixels valid in the covariate mask are marked valid in the output
	                	// mask.
	                	if(OutputMaskMatrix != null) OutputMaskMatrix[y][x] = -1; // Make this pixel valid for the display
	                	}
	                }
	            }
            
            OutputRaster.SetMaskMatrix(OutputMaskMatrix);
			}
        
    	return(OutputRaster);
    	}
    /////////////////////////////////////////////////////////////////////////////////////////////
 	@Override
 	public void SetParent(STBase NewParent)
		{
		TheParent = (STHEMI2)NewParent;
		}
 	/////////////////////////////////////////////////////////////////////////////////////////////
	public void SetUseFocOverFc(boolean New)
		{
		UseFocOverFc = New;
		}
	/////////////////////////////////////////////////////////////////////////////////////////////
	public boolean GetUseFocOverFc()
		{
		return(UseFocOverFc);
		}

    }
