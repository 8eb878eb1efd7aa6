/*
 * Builds a receiver operating curve and its area from a model raster and a set of occurrence
 * points. FindHistograms bins every raster cell and the raster value at each point into matching
 * histograms. ComputeAUC drops empty levels, sums counts from the highest level down, turns them
 * into proportions of the totals and adds up trapezoids. The getters recompute while AUC is still
 * 0.0, and Set lets a caller supply histograms in place of Find. Paint and GetYs read the
 * proportion arrays, so a computation must have run first.
 */
package com.ZalviVik.Modeling;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Color;
import java.awt.Graphics;

public class STROC extends STTransformPoint
	{
	/**
	 * Counts per histogram bin: raster cells in the first array, occurrence points in the second.
	 */
	private long[] SampleAreaInModelHistogram=null;
	private long[] OccurrencesInModelHistogram=null;

	private int TotalSampleAreaOverall=0;
	private int TotalOccurrenceOverall=0;

	/**
	 * Indexed by compacted level; entry i is the fraction of points or cells at level i or above.
	 */
	private double[] ProportionOccurrencesInModel=null;
	private double[] ProportionSampleAreaInModel=null;

	/**
	 * 0.0 also means not yet computed, which is the signal the getters test.
	 */
	private double AUC=0.0;

	private void FindHistograms (double[] Xs,double[] Ys,STRaster TheModelRaster) throws Exception
		{
		TotalSampleAreaOverall=0;
		TotalOccurrenceOverall=0;

		SampleAreaInModelHistogram=null;
		OccurrencesInModelHistogram=null;

		STRasterHistogram TheModelHistogram=new STRasterHistogram();
		// If no min/max comes back, both histograms stay null and ComputeAUC does nothing.
		double[][] TheMinMaxes=STRasterHistogram.GetBandMinMaxes(TheModelRaster,null);
		if (TheMinMaxes!=null)
			{
			SampleAreaInModelHistogram=new long[256];
			OccurrencesInModelHistogram=new long[256];

			double Min=TheMinMaxes[0][0];
			double Max=TheMinMaxes[0][1];
			double Range=Max-Min;

			TheModelHistogram.ComputeHistogram(TheModelRaster,TheMinMaxes);
			SampleAreaInModelHistogram=TheModelHistogram.GetCounts(0);

			int HistogramLength=SampleAreaInModelHistogram.length;
			OccurrencesInModelHistogram=new long[HistogramLength];
			for (int i=0;i<Xs.length;i++)		// For each occurrence point
				{
				// Points for which GetPixelByRef returns null are not counted in any bin or total.
				double[] ThePixel=TheModelRaster.GetPixelByRef(Xs[i],Ys[i]);
				if (ThePixel!=null)
					{
					double Value=ThePixel[0];
					// Points fall into the bins of the raster histogram. For Min 0 and Max 10, a
					// value of 5 gives bin 128. A raster with Max equal to Min gives a Range of 0,
					// so the division yields NaN or infinity, and the clamps below decide the bin.
					int Index=(int)Math.round((Value-Min)/Range*256.0);
					// A value equal to Max scales to 256 and is clamped into the last bin, 255,
					// when the histogram has 256 bins.
					if (Index<0)
						Index=0;
					if (Index>=HistogramLength)
						Index=HistogramLength-1;
					OccurrencesInModelHistogram[Index]++;
					}
				}
			for (int i=0;i<HistogramLength;i++)
				{
				// The totals are sums over the bins, so the occurrence total counts only points
				// that hit a pixel.
				TotalSampleAreaOverall+=SampleAreaInModelHistogram[i];
				TotalOccurrenceOverall+=OccurrencesInModelHistogram[i];
				}
			}
		}
	private double ComputeAUC () throws Exception
		{
		if (SampleAreaInModelHistogram!=null)
			{
			int NumLevels=0;
			// Scans a fixed 256 bins, so both histograms, including those passed to Set, must hold
			// at least 256 entries.
			for (int i=0;i<256;i++)
				if (OccurrencesInModelHistogram[i]!=0 || SampleAreaInModelHistogram[i]!=0)
					NumLevels++;

			int Count=0;
			long[] OccurrencesInModel=new long[NumLevels];
			long[] SampleAreaInModel=new long[NumLevels];
			for (int i=0;i<256;i++)
				if (OccurrencesInModelHistogram[i]!=0 || SampleAreaInModelHistogram[i]!=0)
					{
					OccurrencesInModel[Count]=OccurrencesInModelHistogram[i];
					SampleAreaInModel[Count]=SampleAreaInModelHistogram[i];
					Count++;
					}

			// Afterwards entry i counts everything at level i or above. For example, occurrences
			// [2,1,3] become [6,4,3].
			for (int i=Count-1;i>0;i--)			// accumulate from the top level down
				{
				OccurrencesInModel[i-1]+=OccurrencesInModel[i];
				SampleAreaInModel[i-1]+=SampleAreaInModel[i];
				}

			ProportionOccurrencesInModel=new double[NumLevels];
			ProportionSampleAreaInModel=new double[NumLevels];
			for (int i=0;i<Count;i++)
				{
				// A zero total makes these divisions 0/0, which gives NaN proportions.
				ProportionOccurrencesInModel[i]=(double)OccurrencesInModel[i]/TotalOccurrenceOverall;
				ProportionSampleAreaInModel[i]=(double)SampleAreaInModel[i]/TotalSampleAreaOverall;
				}

			double LastX=0.0;
			double LastY=0.0;
			AUC=0.0;
			// Walks from the highest threshold toward level 0 and adds trapezoids. The points
			// (0.2,0.6) and then (1,1), starting from (0,0), give 0.2*0.3 + 0.8*0.8 = 0.70.
			for (int i=Count-1;i>=0;i--)
				{
				double X=ProportionSampleAreaInModel[i];
				double Y=ProportionOccurrencesInModel[i];
				double SectionWidth=Math.abs(X-LastX);
				double SectionHeight=Math.abs((LastY+Y)/2.0);
				double SectionArea=SectionWidth*SectionHeight;
				AUC+=SectionArea;
				LastX=X;
				LastY=Y;
				}
			Dump();
			}
		return AUC;
		}

	// ----------------------------------------
	// Overrides
	// ----------------------------------------
	public STBase.PHASE GetPhase ()
		{
		return STBase.PHASE.INVESTIGATION;
		}
	public void AddSettingsPanels (STSettingsDialog TheDialog) throws Exception
		{
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings",new STROCPanel(),true);
		}
	public int GetNumInputs ()
		{
		// Slot 0 takes the occurrence points and slot 1 the model raster; other indexes get null
		// classes.
		return 2;
		}
	public Class[] GetInputClasses (int Index) throws Exception
		{
		Class[] TheClasses=null;
		switch (Index)
			{
			case 0:
				TheClasses=new Class[] {STLayerPoint.class};
				break;
			case 1:
				TheClasses=new Class[] {STLayerRaster.class};
				break;
			}
		return TheClasses;
		}
	public int GetNumOutputs ()
		{
		// Results stay in the fields, to be read through the getters, Paint and GetYs.
		return 0;
		}
	public void Process () throws Exception
		{
		STLayerPoint ThePointLayer=(STLayerPoint)GetInput(0);
		STLayerRaster TheRasterLayer=(STLayerRaster)GetInput(1);

		STRaster TheRaster=TheRasterLayer.GetRaster();
		
		Find(ThePointLayer.GetXs(),ThePointLayer.GetYs(),TheRaster);
		}
	public String GetMenuItemText ()
		{
		return "Receiver Operator Curve...";
		}

	// ----------------------------------------
	// New Methods
	// ----------------------------------------
	public void Set (long[] NewSampleAreaInModelHistogram,int NewTotalSampleAreaOverall,long[] NewOccurrencesInModelHistogram,int NewTotalOccurrenceOverall)
		{
		SampleAreaInModelHistogram=NewSampleAreaInModelHistogram;
		TotalSampleAreaOverall=NewTotalSampleAreaOverall;
		OccurrencesInModelHistogram=NewOccurrencesInModelHistogram;
		TotalOccurrenceOverall=NewTotalOccurrenceOverall;
		AUC=0.0;
		}
	public void Find (double[] Xs,double[] Ys,STRaster TheRaster) throws Exception
		{
		FindHistograms(Xs,Ys,TheRaster);
		ComputeAUC();
		Dump();
		}
	public int GetTotalSampleAreaOverall () throws Exception
		{
		// A computed AUC of exactly 0.0 makes each getter call ComputeAUC again.
		if (AUC==0.0)
			ComputeAUC();
		return TotalSampleAreaOverall;
		}
	public int GetTotalOccurrenceOverall () throws Exception
		{
		if (AUC==0.0)
			ComputeAUC();
		return TotalOccurrenceOverall;
		}
	public double[] GetProportionOccurrencesInModel () throws Exception
		{
		if (AUC==0.0)
			ComputeAUC();
		return ProportionOccurrencesInModel;
		}
	public double[] GetProportionSampleAreaInModel () throws Exception
		{
		if (AUC==0.0)
			ComputeAUC();
		return ProportionSampleAreaInModel;
		}
	public double GetAUC () throws Exception
		{
		if (AUC==0.0)
			ComputeAUC();
		return AUC;
		}
	public void Paint (Graphics TheGraphics,int X,int Y,int Width,int Height)
		{
		if (ProportionOccurrencesInModel!=null)
			{
			TheGraphics.setColor(Color.BLACK);

			int LastX=0;
			int LastY=0;

			TheGraphics.setColor(Color.BLACK);
			// Draws a polyline from the bottom-left corner, flipping y so that higher proportions
			// sit higher. With Height 200, a proportion of 0.5 is drawn 100 pixels from the top.
			for (int i=ProportionSampleAreaInModel.length-1;i>=0;i--)
				{
				int x=(int)(ProportionSampleAreaInModel[i]*Width);
				int y=(int)(ProportionOccurrencesInModel[i]*Height);
				TheGraphics.drawLine(LastX,Height-LastY,x,Height-y);
				LastX=x;
				LastY=y;
				}

			}
		}
	/**
	 * Resamples the curve into 256 slots, indexed by sample-area proportion times 256. Slots above
	 * the first point stay 1.0, and slots between points are interpolated linearly. ComputeAUC
	 * must have filled the proportion arrays first.
	 */
	public double[] GetYs ()
		{
		double[] Ys=new double[256];
		int SourceIndex=0;
		int DestinIndex=255;
		for (int i=0;i<256;i++)
			Ys[i]=1.0;
		// Skips entries whose occurrence proportion is exactly 1.0, then steps back one so the
		// last such entry starts the interpolation. For [1.0,1.0,0.7] the scan stops at 2 and
		// starts from 1.
		while (SourceIndex<ProportionSampleAreaInModel.length && ProportionOccurrencesInModel[SourceIndex]==1.0)
			SourceIndex++;
		if (SourceIndex>0)
			SourceIndex--;
		int LastDestinIndex=(int)(ProportionSampleAreaInModel[SourceIndex]*256);
		if (LastDestinIndex<0)
			LastDestinIndex=0;
		if (LastDestinIndex>255)
			LastDestinIndex=255;
		double LastDestinValue=1.0;
		for (int i=SourceIndex;i<ProportionSampleAreaInModel.length;i++)
			{
			DestinIndex=(int)(ProportionSampleAreaInModel[i]*256.0);
			if (DestinIndex<0)
				DestinIndex=0;
			if (DestinIndex>255)
				DestinIndex=255;
			double DestinValue=ProportionOccurrencesInModel[i];
			double Range=LastDestinIndex-DestinIndex;
			for (int j=LastDestinIndex;j>DestinIndex;j--)
				{
				double Progress=j-DestinIndex;
				double Factor=Progress/Range;
				// Factor falls from 1 at LastDestinIndex toward 0 at DestinIndex. From slot 200 at
				// 1.0 to slot 100 at 0.6, slot 150 gets 0.8.
				double Value=((LastDestinValue-DestinValue)*Factor)+DestinValue;
				Ys[j]=Value;
				}
			LastDestinIndex=DestinIndex;
			LastDestinValue=DestinValue;
			}
		// Zeroes the last point's slot and every slot below it.
		while (LastDestinIndex>=0)
			Ys[LastDestinIndex--]=0.0;
		return Ys;
		}
	public void Dump () throws Exception
		{
		}
	}
