/*
 * Samples raster values along a polyline and keeps them as an elevation profile, together with the
 * reference coordinates of each sample. Process takes one region from the vector input by
 * FeatureIndex and the raster from the second input, then passes both to Private_Profile.
 * Private_Profile either steps along the lines at a fixed Interval or reads every vertex of each
 * area's first poly. It stores the values in TheProfile and the positions in SampleXs and
 * SampleYs. ProcessEnd charts the profile. Settings persist through JSON and property sets, and
 * the static Profile lets scripts run the sampler on a fresh instance.
 */
package com.ZalviVik.VectorExtensions;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STPanelForItem;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STRasterUtil;
import com.ZalviVik.Vector.STRegion;

import java.awt.event.ActionEvent;

/**
 * A transform with two inputs and no outputs, so its result lives in fields rather than in a new
 * layer.
 */
@STScriptingClass
public class STProfiler extends STTransform
{
    /**
     * Binds the two inputs and the three sampling fields to dialog controls: SetSettingsToUI fills
     * the controls from the fields and GetSettingsFromUI writes them back.
     */
    private class MySettingsPanel extends STControlPanel
    {
        /**
         * Assigned only after the raster listener below is registered; the listener reads it only
         * when it fires.
         */
        private STTextFieldControl IntervalControl = null;
        private STTextFieldControl FeatureIndexControl = null;
        private STCheckBoxControl SampleOnIntervalControl = null;
        private STInputControl TheInputControl1 = null;
        private STInputControl TheInputControl2 = null;

        public void SetSettingsToUI() throws Exception
        {
            TheInputControl1 = AddInputControl("Layer with Polylines:",0);
            FeatureIndexControl = AddTextFieldControl("Polyline Index:",FeatureIndex);
            TheInputControl2 = AddInputControl("Raster with elevations:",1);
            // Default the interval to the pixel width of the chosen raster
            TheInputControl2.AddActionListener(new STActionListener()
            {
                public void ActionPerformed(ActionEvent evt) throws Exception
                {
                    // SetInput runs first so that GetInput(1) returns the layer just picked in the
                    // control rather than the previous one.
                    SetInput(1,TheInputControl2);
                    STLayerRaster TheLayer = (STLayerRaster)GetInput(1);
                    STRaster TheRaster = TheLayer.GetRasterInfo();
                    double PixelRefWidth = TheRaster.GetPixelRefWidth();
                    IntervalControl.SetDouble(PixelRefWidth);
                }
            });
            SampleOnIntervalControl = AddCheckBoxControl("Sample On Interval:",SampleOnInterval);
            IntervalControl = AddTextFieldControl("Interval:",Interval);
            UpdateBounds();
        }
        public void GetSettingsFromUI() throws Exception
        {
            // Inputs are stored in the same order as the controls were added: polylines at 0,
            // raster at 1.
            SetInput(0,TheInputControl1);
            FeatureIndex = FeatureIndexControl.GetInt();
            SetInput(1,TheInputControl2);
            SampleOnInterval = SampleOnIntervalControl.GetSelected();
            Interval = IntervalControl.GetDouble();
        }
    }
    /**
     * Holds one XY graph whose single subgraph is built from whichever X array was set before
     * SetSettingsToUI runs; the double array wins if both are set.
     */
    private class ChartPanel extends STControlPanel
    {
        private STItemGraphXY TheGraph = null;
        private double[] XDoubles = null;
        private long[] XLongs = null;

        public void SetSettingsToUI() throws Exception
        {
            TheGraph = new STItemGraphXY();
            STPanelForItem TheChart = new STPanelForItem();
            TheChart.setBounds(10,10,400,300);
            STPanelForItem TheChartPanel = TheChart;
            TheChartPanel.SetItem(TheGraph);
            add(TheChart);
            int Y = 40;
            MakeSticky(TheChart,STBaseDialog.STICKY.SIZE,STBaseDialog.STICKY.SIZE,5,Y);
            // ProcessEnd only ever calls SetXData with a double array, so this branch is the one
            // taken there.
            if(XDoubles != null)
                TheGraph.InsertSubgraph(0,XDoubles);
            else
                TheGraph.InsertSubgraph(0,XLongs);
            TheChartPanel.repaint();
            UpdateBounds();
        }
        /**
         * Nothing to read back, because the chart is display only.
         */
        public void GetSettingsFromUI() throws Exception
        {
        }
        public void SetXData(double[] New)
        {
            XDoubles = New;
        }
        public void SetXData(long[] New)
        {
            XLongs = New;
        }
    }

    /**
     * The defaults 0, true and 1.0 must match the comparisons in GetProperties, which stores only
     * values that differ from them.
     */
    private int FeatureIndex = 0;
    private boolean SampleOnInterval = true;
    private double Interval = 1.0;
    /**
     * Null until Process has run, and stays null when the chosen region is null.
     */
    private double[] TheProfile = null;
    /**
     * SampleXs and SampleYs run parallel to the profile: entry i is the reference position at
     * which value i was read.
     */
    private double[] SampleXs = null;
    private double[] SampleYs = null;

    /**
     * Returns null for a null region; otherwise returns one first-band value per sample that
     * landed on the raster. It also replaces SampleXs and SampleYs.
     */
    private double[] Private_Profile(STRegion TheRegion,STRaster TheRaster) throws Exception
    {
        double[] Result = null;
        if(TheRegion != null)
        {
            int NumAreas = TheRegion.GetNumAreas();
            
            StartProgress("Computing Profile","");
            try
            {
                int ResultIndex = 0;
                int NumSamples = 0;
                // Interval mode first sums the length of every segment in every poly of every
                // area, so the arrays can be sized before sampling.
                if(SampleOnInterval)
                {
                    double OverallLength = 0;
                    for(int AreaIndex = 0;AreaIndex < NumAreas;AreaIndex++)
                    {
                        int NumPoly = TheRegion.GetNumPolys(AreaIndex);
                        for(int PolyIndex = 0;PolyIndex < NumPoly;PolyIndex++)
                        {
                            double[] Xs = TheRegion.GetCoordinateValuesInPoly(AreaIndex,PolyIndex,0);
                            double[] Ys = TheRegion.GetCoordinateValuesInPoly(AreaIndex,PolyIndex,1);
                            double X1 = Xs[0];
                            double Y1 = Ys[0];
                            for(int i = 1;i < Xs.length;i++)
                            {
                                double X2 = Xs[i];
                                double Y2 = Ys[i];
                                
                                // Squared length; the square root is taken only when it is
                                // non-zero, so repeated vertices add nothing.
                                double SegmentDistance = Math.pow(X2 - X1,2) + Math.pow(Y2 - Y1,2);
                                if(SegmentDistance != 0.0)
                                    OverallLength += Math.sqrt(SegmentDistance);
                                X1 = X2;
                                Y1 = Y2;
                            }
                        }
                    }
                    
                    // Example: a total length of 10.4 with Interval 2 gives round(5.2) = 5 slots,
                    // and 10.6 also gives round(5.3) = 5.
                    NumSamples = (int)Math.round(OverallLength / Interval);
                    Result = new double[NumSamples];
                    SampleXs = new double[NumSamples];
                    SampleYs = new double[NumSamples];
                    
                    for(int AreaIndex = 0;AreaIndex < NumAreas;AreaIndex++)
                    {
                        int NumPoly = TheRegion.GetNumPolys(AreaIndex);
                        for(int PolyIndex = 0;PolyIndex < NumPoly;PolyIndex++)
                        {
                            double[] Xs = TheRegion.GetCoordinateValuesInPoly(AreaIndex,PolyIndex,0);
                            double[] Ys = TheRegion.GetCoordinateValuesInPoly(AreaIndex,PolyIndex,1);
        
                            double X1 = Xs[0];
                            double Y1 = Ys[0];
        
                            // The first vertex is read with GetPixelByRef, not by interpolation,
                            // and is the first sample of the poly.
                            double[] ThePixel = TheRaster.GetPixelByRef(X1,Y1);
                            // The slot check stops a later poly from writing past the array once
                            // earlier polys have used every slot.
                            if((ThePixel != null) && (ResultIndex < NumSamples))
                            {
                                Result[ResultIndex] = ThePixel[0];
                                SampleXs[ResultIndex] = X1;
                                SampleYs[ResultIndex] = Y1;
                                ResultIndex++;
                            }
        
                            // A single-vertex poly contributes only the sample above.
                            if(Xs.length > 1)
                            {
                                int CurrentCoordinateIndex = 1;
                                double X2 = Xs[1];
                                double Y2 = Ys[1];
                                double OffsetOnCurrentSegement = 0.0;
                                double Temp = Math.pow(X2 - X1,2) + Math.pow(Y2 - Y1,2);
                                if(Temp != 0.0)
                                    Temp = Math.sqrt(Temp);
                                // Spacing restarts at the first vertex of each poly; the distance
                                // walked on one poly does not carry into the next.
                                double DistanceToNextInterval = Interval;
        
                                double CurrentSegmentLength = Temp;
        
                                // Example: one segment of length 10 and Interval 2 gives 5 slots.
                                // The vertex fills slot 0 and the offsets 2, 4, 6 and 8 fill slots
                                // 1 to 4, so the end point at 10 is not sampled.
                                for(int i = 1;(i < NumSamples) && (ResultIndex < NumSamples) && (CurrentCoordinateIndex < Xs.length);i++)
                                {
                                    if(NumSamples % 1000 == 0) UpdateProgress("Finding elevations",0,NumSamples,ResultIndex);
        
                                    // Walk forward over segments until the next sample point falls on the current one
                                    while(((OffsetOnCurrentSegement + DistanceToNextInterval) > CurrentSegmentLength) && (CurrentCoordinateIndex < Xs.length))
                                    {
                                        // Example: segments of 3 and 5, with the last sample at
                                        // offset 2 on the first. Then 2 + 2 exceeds 3, the 1 left
                                        // over is subtracted so 1 remains, and the sample lands 1
                                        // into the second segment.
                                        double DistanceLeftOnPreviousSegment = CurrentSegmentLength - OffsetOnCurrentSegement;
                                        DistanceToNextInterval -= DistanceLeftOnPreviousSegment;
                                        OffsetOnCurrentSegement = 0.0;
        
                                        X1 = X2;
                                        Y1 = Y2;
                                        CurrentCoordinateIndex += 1;
                                        // When the vertices run out, the while loop exits on the
                                        // index test, the pending sample is dropped, and the for
                                        // loop ends.
                                        if(CurrentCoordinateIndex < Xs.length)
                                        {
                                            X2 = Xs[CurrentCoordinateIndex];
                                            Y2 = Ys[CurrentCoordinateIndex];
                                            Temp = Math.pow(X2 - X1,2) + Math.pow(Y2 - Y1,2);
        
                                            // A zero-length segment keeps length 0, so for a
                                            // positive Interval the while test holds again and the
                                            // segment is stepped over without sampling.
                                            CurrentSegmentLength = 0.0;
                                            if(Temp != 0.0)
                                                CurrentSegmentLength = Math.sqrt(Temp);
                                        }
                                    }
                                    if(CurrentCoordinateIndex < Xs.length)
                                    {
                                        OffsetOnCurrentSegement += DistanceToNextInterval;
                                        // Linear interpolation by the fraction of the segment
                                        // covered. For example, offset 1 on a segment of length 5
                                        // from (0,0) to (5,0) gives X = 0·4/5 + 5·1/5 = 1.
                                        double X = (X1 * ((CurrentSegmentLength - OffsetOnCurrentSegement) / CurrentSegmentLength)) + (X2 * (OffsetOnCurrentSegement / CurrentSegmentLength));
                                        double Y = (Y1 * ((CurrentSegmentLength - OffsetOnCurrentSegement) / CurrentSegmentLength)) + (Y2 * (OffsetOnCurrentSegement / CurrentSegmentLength));
                                        
                                        ThePixel = STRasterUtil.InterpolatePixelByRef(TheRaster,X,Y);
                                        // A null pixel leaves the slot free, so the next sample
                                        // that does land on the raster takes it.
                                        if(ThePixel != null)
                                        {
                                            Result[ResultIndex] = ThePixel[0];
                                            SampleXs[ResultIndex] = X;
                                            SampleYs[ResultIndex] = Y;
                                            ResultIndex++;
                                        }
                                        // Reset whether or not a pixel was found, so later samples
                                        // stay spaced Interval apart along the line.
                                        DistanceToNextInterval = Interval;
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Vertex mode reads only poly 0 of each area, taking one sample per vertex. It
                    // interpolates at every vertex, including the first, which interval mode reads
                    // with GetPixelByRef.
                    for(int AreaIndex = 0;AreaIndex < NumAreas;AreaIndex++)
                    {
                        double[] Xs = TheRegion.GetCoordinateValuesInPoly(AreaIndex,0,0);
                        NumSamples += Xs.length;
                    }
                    Result = new double[NumSamples];
                    SampleXs = new double[NumSamples];
                    SampleYs = new double[NumSamples];
                    for(int AreaIndex = 0;AreaIndex < NumAreas;AreaIndex++)
                    {
                        double[] Xs = TheRegion.GetCoordinateValuesInPoly(AreaIndex,0,0);
                        double[] Ys = TheRegion.GetCoordinateValuesInPoly(AreaIndex,0,1);
                        for(int i = 0;i < Xs.length;i++)
                        {
                            double[] ThePixel = STRasterUtil.InterpolatePixelByRef(TheRaster,Xs[i],Ys[i]);
                            if(ThePixel != null)
                            {
                                Result[ResultIndex] = ThePixel[0];
                                SampleXs[ResultIndex] = Xs[i];
                                SampleYs[ResultIndex] = Ys[i];
                                ResultIndex++;
                            }
                        }
                    }
                }
                // Trim the arrays to the samples that fell on the raster
                if(ResultIndex < NumSamples)
                {
                    // After trimming, Result, SampleXs and SampleYs all have length ResultIndex.
                    double[] Temp = new double[ResultIndex];
                    for(int i = 0;i < ResultIndex;i++)
                        Temp[i] = Result[i];
                    Result = Temp;

                    Temp = new double[ResultIndex];
                    for(int i = 0;i < ResultIndex;i++)
                        Temp[i] = SampleXs[i];
                    SampleXs = Temp;

                    Temp = new double[ResultIndex];
                    for(int i = 0;i < ResultIndex;i++)
                        Temp[i] = SampleYs[i];
                    SampleYs = Temp;
                }
            }
            finally
            {
                // Runs even if sampling throws, so the progress started above is always ended.
                EndProgress();
            }
        }
        return Result;
    }

    /**
     * Writes the three settings in their own object after the superclass data; ReadProperties
     * reads back the same keys.
     */
    public void WriteProperties(STJSONWriter TheWriter)  throws Exception
    {
        super.WriteProperties(TheWriter);
        
        TheWriter.OpenObject("STProfiler");
            TheWriter.Write("FeatureIndex",FeatureIndex);
            TheWriter.Write("SampleOnInterval",SampleOnInterval);
            TheWriter.Write("Interval",Interval);
		TheWriter.CloseObject();
    }

	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
		super.ReadProperties(ParentNode);

        STJSONReaderNode MyNode = ParentNode.GetChildNode("STProfiler");
		// A missing object or key keeps the current value, so older saved data without these
		// settings still loads.
		if(MyNode != null)
        {
            FeatureIndex = MyNode.Get("FeatureIndex",FeatureIndex);
            SampleOnInterval = MyNode.Get("SampleOnInterval",SampleOnInterval);
            Interval = MyNode.Get("Interval",Interval);
		}
	}
    /**
     * Adds only settings that differ from the field defaults, so a default instance contributes
     * nothing of its own.
     */
    public void GetProperties(STProperties TheSettings) throws Exception
    {
        super.GetProperties(TheSettings);

        if(FeatureIndex != 0)
            TheSettings.Add(STProfiler.class,"FeatureIndex",FeatureIndex);
        if(!SampleOnInterval)
            TheSettings.Add(STProfiler.class,"SampleOnInterval",SampleOnInterval);
        if(Interval != 1.0)
            TheSettings.Add(STProfiler.class,"Interval",Interval);
	}

    /**
     * The current values serve as fallbacks for keys that are absent from TheSettings.
     */
    public void SetProperties(STProperties TheSettings) throws Exception
    {
        super.SetProperties(TheSettings);

        FeatureIndex = TheSettings.Get(STProfiler.class,"FeatureIndex",FeatureIndex);
        SampleOnInterval = TheSettings.Get(STProfiler.class,"SampleOnInterval",SampleOnInterval);
        Interval = TheSettings.Get(STProfiler.class,"Interval",Interval);
    }
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
    }
    public String GetMenuItemText()
    {
        return "Profile...";
    }

    public int GetNumInputs()
    {
        return 2;
    }
    /**
     * Index 0 takes a regions layer and any other index takes a raster layer, matching the two
     * inputs reported above.
     */
    public Class[] GetInputClasses(int Index) throws Exception
    {
        Class[] Result = null;
        if(Index == 0)
            Result = new Class[]{STLayerRegions.class};
        else
            Result = new Class[]{STLayerRaster.class};
        return Result;
    }
    /**
     * No output layers are produced; the result is reached through GetProfile and the chart in
     * ProcessEnd.
     */
    public int GetNumOutputs()
    {
        return 0;
    }
    public String GetDefaultOutputName(int Index) throws Exception
    {
        return "Profile";
    }

    /**
     * FeatureIndex picks the single region to profile. The raster is taken with GetRaster here,
     * while the settings panel uses GetRasterInfo only to read the pixel width.
     */
    public void Process() throws Exception
    {
        STLayerVectors TheInputVectorLayer = (STLayerVectors)GetInput(0);
        STRegion TheInputRegion = TheInputVectorLayer.GetRegion(FeatureIndex);

        STLayerRaster TheInputRasterLayer = (STLayerRaster)GetInput(1);
        STRaster TheInputRaster = TheInputRasterLayer.GetRaster();

        TheProfile = Private_Profile(TheInputRegion,TheInputRaster);
    }
    
    /**
     * Shows the chart only when dialogs are enabled; the title names the polyline input.
     */
    public void ProcessEnd() throws Exception
    {
        if(GetShowDialogs())
        {
            STSettingsDialog TheDialog = new STSettingsDialog(null,false,this,null,false);
            STContent TheInput = GetInput(0);
            TheDialog.setTitle("Maxent results for " + TheInput.GetName());
            ChartPanel ThePanel1 = new ChartPanel();

            TheDialog.AddTabPanel("Profile:",ThePanel1,false);
            // The profile values become the graph's X data and are handed over before the dialog
            // is laid out and shown.
            ThePanel1.SetXData(TheProfile);
            TheDialog.UpdateBounds();
            TheDialog.setVisible(true);
        }
    }

    public STProfiler() throws Exception
    {
        // The name set here is the one a new instance starts with.
        super();
        SetName("Profile");
    }
    public void SetFeatureIndex(int New)
    {
        FeatureIndex = New;
    }
    public int GetFeatureIndex()
    {
        return FeatureIndex;
    }
    public void SetSampleOnInterval(boolean New)
    {
        SampleOnInterval = New;
    }
    public boolean GetSampleOnInterval()
    {
        return SampleOnInterval;
    }
    public void SetInterval(double New)
    {
        Interval = New;
    }
    public double GetInterval()
    {
        return Interval;
    }
    /**
     * Returns the field array itself, not a copy, and null before Process has run.
     */
    public double[] GetProfile()
    {
        return TheProfile;
    }
    
    /**
     * Builds a throwaway instance, so FeatureIndex and any stored inputs play no part. The sample
     * coordinates stay on that instance and only the elevations are returned.
     */
    @STScriptingFunction(ReturnName="Elevations",Parameters="TheGeometry,TheRaster,SampleOnInterval,Interval")
    static public double[] Profile(STRegion TheRegion,STRaster TheRaster,boolean SampleOnInterval,double Interval) throws Exception
	{
        STProfiler TheProcess = new STProfiler();
        TheProcess.Interval = Interval;
        TheProcess.SampleOnInterval = SampleOnInterval;
        return TheProcess.Private_Profile(TheRegion,TheRaster);
    }
}
