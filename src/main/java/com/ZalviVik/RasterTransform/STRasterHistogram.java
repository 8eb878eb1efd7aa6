/*
 * Builds a 256-bucket histogram and summary statistics for each band of a single raster layer,
 * optionally limited to a reference-space bounding box, and keeps the results on the object
 * instead of producing an output layer. Process clears earlier results and runs
 * ComputeBandMinMaxes to find each band's raw minimum and maximum over unmasked, finite samples.
 * It then runs ComputeHistogram, which maps every sample into a bucket using those extremes. Means
 * and standard deviations are derived lazily from the bucket counts the first time GetMean or
 * GetStdDev asks for them, guarded by the HaveMeans and HaveStdDevs flags. ProcessEnd shows the
 * figures in a dialog, and static helpers reuse the min/max pass for other callers.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;

/**
 * Class for performing a histogram of a raster
 */
public class STRasterHistogram extends STTransformRaster
{
    /**
     * Pixel count, taken over the whole raster, above which the min/max pass opens a progress
     * dialog. For example a 400 x 300 raster (120000 pixels) shows it and a 300 x 300 raster
     * (90000 pixels) does not.
     */
    private static int              NUM_PIXELS_FOR_PROGRESS     = 100000;

    
    /**
     * Panel to show the results of the histogram computation
     */
    public class ResultsStatsPanel extends STControlPanel
    {
        /**
         * Fills the controls with the settings from the process
         * @throws Exception 
         */
        @Override
        public void SetSettingsToUI() throws Exception
        {
            // GetObject must return the histogram process that owns this panel, or the cast
            // throws.
            STRasterHistogram           TheProcess = (STRasterHistogram)GetObject();
            
            // The pixel count is the sum of band 0's bucket counts, so it leaves out masked pixels
            // and, for floating types, NaN or infinite band 0 samples. Mean, deviation, minimum
            // and maximum below are also for band 0 only, and GetMean and GetStdDev build their
            // statistics on first call.
            AddValueControl("Number of Pixels:", TheProcess.GetNumPixels(0));
            // The NaN, infinite and masked totals come from the min/max pass. NaN and infinite are
            // counted per band sample and only for FLOAT32 and FLOAT64 data, while masked is
            // counted once per pixel.
            AddValueControl("Number of NaN Pixels:", TheProcess.GetNumNaN());
            AddValueControl("Number of Inifinite Pixels:", TheProcess.GetNumInitinite());
            AddValueControl("Number of Masked Pixels:", TheProcess.GetNumMasked());
            AddValueControl("Mean:", TheProcess.GetMean(0));
            AddValueControl("Standard Deviation:", TheProcess.GetStdDev(0));
            AddValueControl("Mininum:", TheProcess.GetMin(0));
            AddValueControl("Maximum:", TheProcess.GetMax(0));

            UpdateBounds();
        }
    }

    /**
     * Optional reference-space region, where null means the whole raster. It survives
     * ResetOtherProperties, so a region set through SetBounds applies to every later run, and
     * WriteProperties persists it.
     */
    private STBounds                    TheBounds = null;
    /**
     * Band count of the last histogrammed raster; it sizes every per-band array below.
     */
    private int                         NumBands = 0;
    /**
     * [band][0] is the minimum and [band][1] the maximum. The field is null when nothing has been
     * computed or when no band had a usable sample.
     */
    private double[][]                  BandMinMaxes = null; // Raw values = value from the input
    /**
     * True when the histogram was built from UINT8 data, whose buckets are raw byte values rather
     * than a scaled min..max range; ResetOtherProperties leaves it unchanged.
     */
    private boolean                     FullPixelRange = false;
    /**
     * Bucket count per band, set to 256 by ComputeHistogram.
     */
    private int[]                       NumCounts = null;
    /**
     * Counts[band][bucket] holds how many unmasked, finite samples landed in each bucket.
     */
    private long[][]                    Counts = null;
    /**
     * Lazy-cache flag: ComputeMeans fills Means once and sets it, and ComputeHistogram clears it
     * so a new histogram forces recomputation. HaveStdDevs follows the same pattern.
     */
    private boolean                     HaveMeans = false;
    private double[]                    Means = null;
    private boolean                     HaveStdDevs = false;
    private double[]                    StdDevs = null;
    /**
     * These tallies are filled only by ComputeBandMinMaxes, which zeroes them at its start.
     */
    private long                        NumInfinite = 0, NumNaN = 0, NumMasked = 0;

    /**
     * Initializes the other properties that keep track of pieces of the process
     */
    private void ResetOtherProperties()
    {
        // Clears every result so a rerun cannot mix old counts with new extremes. TheBounds is
        // kept so a region chosen earlier still applies.
        NumBands = 0;
        BandMinMaxes = null;
        NumCounts = null;
        Counts = null;
        HaveMeans = false;
        Means = null;
        HaveStdDevs = false;
        StdDevs = null;
        NumInfinite = 0; NumNaN = 0; NumMasked = 0;
    }
    
    /**
     * Goes through the pixels and computes the minimum and maximum. The minmaxes are stored for each band
     * @param TheRaster The raster to process
     * @param TheBounds The itinial bounds, can be null to do the entire thing
     * @throws Exception 
     */
    private void ComputeBandMinMaxes(STRaster TheRaster, STBounds TheBounds) throws Exception
    {
        // Locals
        STRaster.DATA_TYPE          DataType = TheRaster.GetDataType();
        // The defaults cover the full raster; any bounds replace them inside the try below.
        int                         StartX = 0, EndX = TheRaster.GetWidthInPixels() - 1;
        int                         StartY = 0, EndY = TheRaster.GetHeightInPixels() - 1;
        int                         NumBands = TheRaster.GetNumBands();
        // Records per band whether a first sample has seeded its min and max. The first accepted
        // value then becomes both extremes instead of being compared against the array's 0.0
        // defaults.
        boolean[]                   Initialized = null;
        
        // Initialize
        NumInfinite = 0; NumNaN = 0; NumMasked = 0;

        // Check
        if(TheRaster.GetAllocated())
        {
            // Initialize
            BandMinMaxes = new double[NumBands][2];
            Initialized = new boolean[NumBands];

            // Progress
            boolean ShowProgress = GetProgressDialogEnabled();
            // The dialog needs both the enabled flag and a large enough raster.
            if(ShowProgress)
            {
                // The count uses the full raster size, because the bounds are applied later, so a
                // small region of a large raster still gets a progress dialog. Casting the first
                // factor to long makes the product long, which avoids int overflow for very large
                // rasters.
                long            NumPixels = (long)(EndY - StartY + 1) * (EndX - StartX + 1);
                ShowProgress = (NumPixels > NUM_PIXELS_FOR_PROGRESS);
                if(ShowProgress) StartProgress("Finding the minimum and maximum values", "");
            } // if(ShowProgress)                  

            // Catch Errors
            try
            {
                // Initialize
                if(TheBounds != null)
                {
                    StartX = (int)TheRaster.GetPixelXFromRefX(TheBounds.GetXMin());
                    EndX = (int)TheRaster.GetPixelXFromRefX(TheBounds.GetXMax());
                    // Pixel rows run opposite to reference Y, so the top row comes from the
                    // bounds' YMax and the bottom row from YMin. The truncated pixel indices are
                    // then clamped to the raster size.
                    StartY = (int)TheRaster.GetPixelYFromRefY(TheBounds.GetYMax());
                    EndY = (int)TheRaster.GetPixelYFromRefY(TheBounds.GetYMin());
                    StartX = Math.max(StartX, 0); EndX = Math.min(EndX, TheRaster.GetWidthInPixels() - 1);
                    StartY = Math.max(StartY, 0); EndY = Math.min(EndY, TheRaster.GetHeightInPixels() - 1);
                } // if(TheBounds != null)

                // Locals
                int                     Band, x, y, Index, IncX = 1, IncY = 1;

                // No subsampling in X or Y
                // Get Ready
                for(Band = 0; Band < NumBands; Band ++) Initialized[Band] = false;
                
                // Get the mask
                byte[][]                TheMask = TheRaster.GetMaskMatrix();

                // Process
                switch(TheRaster.GetDataType())
                {
                    // Every data-type case follows the same pattern; only the element type and the
                    // treatment of special values differ.
                    case UINT8:     
                    {
                        // Locals
                        byte[][]        TheData = TheRaster.GetMatrixOfBytes();
                        int             Temp = 0;
                        
                        // GO!
                        for(y = StartY; y <= EndY; y += IncY)
                        {
                            // Progress is reported on rows whose absolute index is a multiple of
                            // 10, as the offset from StartY out of the row count.
                            if(ShowProgress && (y % 10) == 0) UpdateProgress("", 0, EndY - StartY + 1, y - StartY);
                            for(x = StartX; x <= EndX; x += IncX)
                            {
                                // Rows are pixel-interleaved, so the samples of pixel x start at x
                                // * NumBands. For example, with 3 bands pixel 4 uses elements 12,
                                // 13 and 14.
                                Index = x * NumBands;
                                // A masked pixel is counted once, however many bands it has, and
                                // none of its samples reach the extremes.
                                if((TheMask != null) && (TheMask[y][x] == 0)) NumMasked ++;
                                else
                                {
                                    for(Band = 0; Band < NumBands; Band ++)
                                    {
                                        // Masking with 0xff reads the byte as unsigned, so a
                                        // stored -1 becomes 255.
                                        Temp = TheData[y][Index + Band] & 0xff;
                                        if(!Initialized[Band])
                                        {
                                            BandMinMaxes[Band][0] = Temp;
                                            BandMinMaxes[Band][1] = Temp;
                                            Initialized[Band] = true;
                                        } // if(!Initialized[Band])
                                        else
                                        {
                                            if(Temp < BandMinMaxes[Band][0]) BandMinMaxes[Band][0] = (double)Temp;
                                            if(Temp > BandMinMaxes[Band][1]) BandMinMaxes[Band][1] = (double)Temp;
                                        } // else
                                    } // for Band
                                } // else
                            } // x
                        } // y
                    } // case UINT8:

                    break;


                    // INT16 and UINT16 share a short matrix; the unsigned case is rebuilt from the
                    // sign below.
                    case INT16:
                    case UINT16:    
                    {
                        // Locals
                        short[][]       TheData = TheRaster.GetMatrixOfShorts();
                        int             Temp = 0;

                        // GO!
                        for(y = StartY; y <= EndY; y += IncY)
                        {
                            if(ShowProgress && (y % 10) == 0) UpdateProgress("", 0, EndY - StartY + 1, y - StartY);
                            for(x = StartX; x <= EndX; x += IncX)
                            {
                                Index = x * NumBands;
                                if((TheMask != null) && (TheMask[y][x] == 0)) NumMasked ++;
                                else
                                {
                                    for(Band = 0; Band < NumBands; Band ++)
                                    {
                                        Temp = TheData[y][Index + Band];
                                        // A negative short in UINT16 data stands for a value above
                                        // 32767, and adding 65536 restores it. For example, -1
                                        // becomes 65535 and -32768 becomes 32768.
                                        if(DataType == STRaster.DATA_TYPE.UINT16) if(Temp < 0) Temp = (65536 + Temp);
                                        if(!Initialized[Band])
                                        {
                                            BandMinMaxes[Band][0] = Temp;
                                            BandMinMaxes[Band][1] = Temp;
                                            Initialized[Band] = true;
                                        } // if(!Initialized[Band])
                                        else
                                        {
                                            if(Temp < BandMinMaxes[Band][0]) BandMinMaxes[Band][0] = (double)Temp;
                                            if(Temp > BandMinMaxes[Band][1]) BandMinMaxes[Band][1] = (double)Temp;
                                        } // else
                                    } // for Band
                                } // else
                            } // x
                        } // y
                    } // case INT16/UINT16:

                    break;


                    // Integer types cannot hold NaN or infinity, so only the two floating cases
                    // update those tallies.
                    case INT32: 
                    {
                        // Locals
                        int[][]         TheData = TheRaster.GetMatrixOfInts();
                        int             Temp = 0;

                        // GO!
                        for(y = StartY; y <= EndY; y += IncY)
                        {
                            if(ShowProgress && (y % 10) == 0) UpdateProgress("", 0, EndY - StartY + 1, y - StartY);
                            for(x = StartX; x <= EndX; x += IncX)
                            {
                                Index = x * NumBands;
                                if((TheMask != null) && (TheMask[y][x] == 0)) NumMasked ++;
                                else
                                {
                                    for(Band = 0; Band < NumBands; Band ++)
                                    {
                                        Temp = TheData[y][Index + Band];
                                        if(!Initialized[Band])
                                        {
                                            BandMinMaxes[Band][0] = Temp;
                                            BandMinMaxes[Band][1] = Temp;
                                            Initialized[Band] = true;
                                        } // if(!Initialized[Band])
                                        else
                                        {
                                            if(Temp < BandMinMaxes[Band][0]) BandMinMaxes[Band][0] = (double)Temp;
                                            if(Temp > BandMinMaxes[Band][1]) BandMinMaxes[Band][1] = (double)Temp;
                                        } // else
                                    } // for Band
                                } // else
                            } // x
                        } // y
                    } // case INT32:
                    
                    break;


                    case FLOAT32: 
                    {
                        // Locals
                        float[][]        TheData = TheRaster.GetMatrixOfFloats();
                        float            Temp = 0;

                        // GO!
                        for(y = StartY; y <= EndY; y += IncY)
                        {
                            if(ShowProgress && (y % 10) == 0) UpdateProgress("", 0, EndY - StartY + 1, y - StartY);
                            for(x = StartX; x <= EndX; x += IncX)
                            {
                                Index = x * NumBands;
                                if((TheMask != null) && (TheMask[y][x] == 0)) NumMasked ++;
                                else
                                {
                                    for(Band = 0; Band < NumBands; Band ++)
                                    {
                                        Temp = TheData[y][Index + Band];
                                        // Infinite and NaN samples are tallied per band sample and
                                        // kept out of the extremes, so they can never become a
                                        // band's minimum or maximum.
                                        if(Float.isInfinite(Temp)) NumInfinite ++;
                                        else if(Float.isNaN(Temp)) NumNaN ++;
                                        else if(!Initialized[Band])
                                        {
                                            BandMinMaxes[Band][0] = Temp;
                                            BandMinMaxes[Band][1] = Temp;
                                            Initialized[Band] = true;
                                        } // if(!Initialized[Band])
                                        else
                                        {
                                            if(Temp < BandMinMaxes[Band][0]) BandMinMaxes[Band][0] = (double)Temp;
                                            if(Temp > BandMinMaxes[Band][1]) BandMinMaxes[Band][1] = (double)Temp;
                                        } // else
                                    } // for Band
                                } // else
                            } // x
                        } // y
                    } // case FLOAT32:

                    break;


                    // Same handling as FLOAT32, without the widening from float, since the data is
                    // already double.
                    case FLOAT64: 
                    {
                        // Locals
                        double[][]        TheData = TheRaster.GetMatrixOfDoubles();
                        double            Temp = 0;

                        // GO!
                        for(y = StartY; y <= EndY; y += IncY)
                        {
                            if(ShowProgress && (y % 10) == 0) UpdateProgress("", 0, EndY - StartY + 1, y - StartY);
                            for(x = StartX; x <= EndX; x += IncX)
                            {
                                Index = x * NumBands;
                                if((TheMask != null) && (TheMask[y][x] == 0)) NumMasked ++;
                                else
                                {
                                    for(Band = 0; Band < NumBands; Band ++)
                                    {
                                        try {
                                        Temp = TheData[y][Index + Band];
                                        } catch (Exception e) {throw e;}
                                        if(Temp == -9999) {int i = 12;}
                                        // Infinity is tested before NaN, and a sample that passes
                                        // both tests feeds the extremes exactly as in the FLOAT32
                                        // case.
                                        if(Double.isInfinite(Temp)) NumInfinite ++;
                                        else if(Double.isNaN(Temp)) NumNaN ++;
                                        else if(!Initialized[Band])
                                        {
                                            BandMinMaxes[Band][0] = Temp;
                                            BandMinMaxes[Band][1] = Temp;
                                            Initialized[Band] = true;
                                        } // if(!Initialized[Band])
                                        else
                                        {
                                            if(Temp < BandMinMaxes[Band][0]) BandMinMaxes[Band][0] = Temp;
                                            if(Temp > BandMinMaxes[Band][1]) BandMinMaxes[Band][1] = Temp;
                                        } // else
                                    } // for Band
                                } // else
                            } // x
                        } // y
                    } // case FLOAT64:
                    
                    break;
                } // switch(DataType)
            } // try
            finally
            {
                // Closing the progress in finally keeps the dialog from staying open when reading
                // the raster throws.
                if(ShowProgress) EndProgress();
            } // finally
            
            // Final check to see if there was anything initialized
            boolean             HaveData = false;
            // The result is kept if at least one band got a sample, and a band that never did
            // keeps 0.0 for both values. BandMinMaxes becomes null only when no band has any
            // usable sample, which makes ComputeHistogram skip its work.
            for(int i = 0; i < NumBands; i ++) if(Initialized[i]) HaveData = true;
            if(!HaveData) BandMinMaxes = null;
        } // if(TheRaster.GetAllocated())
    } // ComputeBandMinMaxes()
    
    /**
     * Computes the mean from the counts
     */
    private void ComputeMeans()
    {
        // Locals
        int                             NumValues = 0, NumBuckets = 0;
        // Nothing happens when no histogram exists, leaving Means null; once HaveMeans is set,
        // later calls return immediately.
        double                          Min = 0, Max = 0, Range = 0, Sum = 0, Value = 0;
        
        // Check
        if((NumCounts != null) && !HaveMeans)
        {
            // Initialize
            Means = new double[NumBands];
            
            // Loop
            for(int Band = 0; Band < NumBands; Band ++)
            {
                // Sum and count restart for each band.
                Sum = 0; NumValues = 0;
                try{NumBuckets = NumCounts[Band];} catch(Exception e) {int i = 12;}
                // For UINT8 the buckets are raw bytes 0..255, so values are rebuilt from 0..256.
                Min = BandMinMaxes[Band][0];
                Max = BandMinMaxes[Band][1];
                if (FullPixelRange) { Min = 0; Max = 256; }
                // For UINT8 the range is 256, so each bucket step is exactly 1.
                Range = Max - Min;
                for(int i = 0; i < NumBuckets; i ++)
                {
                    // Each bucket is represented by its lower edge, Min + i * Range / NumBuckets.
                    // For UINT8 this is just i. For a band with min 100 and max 612, the step is
                    // 2, so bucket 100 gives 300.
                    Value = ((Range / (double)NumBuckets) * (double)i) + Min;
                    NumValues += (int)Counts[Band][i];
                    Sum += ((double)Counts[Band][i] * Value);
                } // i
                // The mean is the count-weighted average of bucket values, so it sits on the
                // bucket grid. A band with no counted samples gives 0/0, which is NaN for doubles.
                Means[Band] = Sum / (double)NumValues;
            } // Band
            HaveMeans = true;
        } // if(NumCounts != null)
    } // ComputeMeans()
    
    /**
     * Calculates the mean and standard deviation
     */
    private void ComputeStdDevs()
    {
        // Locals
        int                             NumValues = 0, NumBuckets = 0;
        // ComputeMeans runs first because each band's deviation is measured around Means[Band].
        double                          Min = 0, Max = 0, Range = 0, Mean = 0, Sum = 0, Value = 0;
        
        // Check
        ComputeMeans();
        // The extra BandMinMaxes check protects the per-band min/max lookups in the loop.
        if((NumCounts != null) && (BandMinMaxes != null) && !HaveStdDevs)
        {
            // Initialize
            StdDevs = new double[NumBands];
            
            // Loop
            for(int Band = 0; Band < NumBands; Band ++)
            {
                Min = BandMinMaxes[Band][0];
                Max = BandMinMaxes[Band][1];
                // The bucket values are rebuilt exactly as in ComputeMeans, so the deviation uses
                // the same grid as the mean.
                if (FullPixelRange) { Min = 0; Max = 256; }
                Range = Max - Min;
                Sum = 0;
                NumValues = 0;
                NumBuckets = NumCounts[Band];
                Mean = Means[Band];
                for(int i = 0; i < NumBuckets; i ++)
                {
                    Value = ((Range / (double)NumBuckets) * (double)i) + Min;
                    // Each bucket adds its squared distance from the mean once per sample it
                    // holds.
                    Sum += (Math.pow(Value - Mean, 2) * Counts[Band][i]);
                    NumValues += (int)Counts[Band][i];
                } // i
                // Dividing by the total count rather than count minus one gives the population
                // standard deviation. For example, one sample each at values 2 and 4 gives mean 3
                // and deviation 1.
                StdDevs[Band] = Math.sqrt(Sum / (double)NumValues);
            } // Band
            HaveStdDevs = true;
        } // if(NumCounts != null)
    } // ComputeStdDevs()

    
    // Persistance
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        // Super
        super.WriteProperties(TheWriter);
        
        // Header
        TheWriter.OpenObject("STRasterHistogram");
        
        // Properties
        TheWriter.Write("TheBounds", TheBounds);
        // Only the region and band count are written under this object's node; counts and
        // statistics are not part of this JSON.
        TheWriter.Write("NumBands", NumBands);
        
        // Done
        TheWriter.CloseObject();        
    } // WriteProperties()
    
    // Persistance
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        // Super
        super.ReadProperties(ParentNode);
        
        // Get
        STJSONReaderNode            MyNode = ParentNode.GetChildNode("STRasterHistogram");
        // When the child node is absent, both fields keep their current values.
        if(MyNode != null)
        {
            // Reads back the same two keys that WriteProperties writes.
            TheBounds = (STBounds)MyNode.GetObject("TheBounds", TheBounds);
            NumBands = MyNode.Get("NumBands", NumBands);
        } // if(MyNode != null)
    } // ReadProperties()

    /**
     * Gets the properties as ID/Value
     * @param TheSettings The settings for the properties
     * @throws Exception 
     */
    @Override
    public void GetProperties(STProperties TheSettings) throws Exception
    {
        // Super
        super.GetProperties(TheSettings);
        
        // Each result goes under its own key. Per-band arrays are split into keys suffixed with
        // the band index, such as BandMinMaxes_0 and Counts_0, so SetProperties can rebuild them
        // band by band.
        if(NumBands != 0) TheSettings.Add(STRasterHistogram.class, "NumBands", NumBands);
        if(BandMinMaxes != null)
        {
            for(int i = 0; i < NumBands; i ++) TheSettings.Add(STRasterHistogram.class, 
                                                               "BandMinMaxes_" + i, 
                                                               BandMinMaxes[i]);
        } // if(BandMinMaxes != null)
        // Flags are published only when true, and arrays only when they exist.
        if(NumCounts != null) TheSettings.Add(STRasterHistogram.class, "NumCounts", NumCounts);
        if(Counts != null)
        {
            for(int i = 0; i < NumBands; i ++) TheSettings.Add(STRasterHistogram.class, "Counts_" + i, Counts[i]);
        } // if(Counts != null)
        if(HaveMeans) TheSettings.Add(STRasterHistogram.class, "HaveMeans", HaveMeans);
        if(Means != null) TheSettings.Add(STRasterHistogram.class, "Means", Means);
        if(HaveStdDevs) TheSettings.Add(STRasterHistogram.class, "HaveStdDevs", HaveStdDevs);
        if(StdDevs != null) TheSettings.Add(STRasterHistogram.class, "StdDevs", StdDevs);
    } // GetProperties()

    
    // Properties
    /**
     * Gets the properties from the ID/Value
     * @param TheSettings The settings for the properties
     * @throws Exception 
     */
    @Override
    public void SetProperties(STProperties TheSettings) throws Exception
    {
        // Super
        super.SetProperties(TheSettings);
        
        // NumBands and NumCounts are read first because they size the arrays built next.
        NumBands = TheSettings.Get(STRasterHistogram.class, "NumBands", NumBands);
        NumCounts = TheSettings.Get(STRasterHistogram.class, "NumCounts", NumCounts);
        // Without a positive band count and a bucket-count array, the extremes and counts are left
        // as they were.
        if((NumBands > 0) && (NumCounts != null))
        {
            BandMinMaxes = new double[NumBands][2];
            // Counts are restored only when NumCounts is present, and every band is sized
            // from band 0's bucket count.
            Counts = new long[NumBands][NumCounts[0]];
            for(int i = 0; i < NumBands; i ++)
            {
                BandMinMaxes[i] = TheSettings.Get(STRasterHistogram.class, 
                                                  "BandMinMaxes_" + i, 
                                                  BandMinMaxes[i]);
                Counts[i] = TheSettings.Get(STRasterHistogram.class, "Counts_" + i, Counts[i]);
            } // i
        } // if(NumBands > 0)
        // Restoring the cache flags together with the arrays lets GetMean and GetStdDev return the
        // stored values without recomputing them.
        HaveMeans = TheSettings.Get(STRasterHistogram.class, "HaveMeans", HaveMeans);
        Means = TheSettings.Get(STRasterHistogram.class, "Means", Means);
        HaveStdDevs = TheSettings.Get(STRasterHistogram.class, "HaveStdDevs", HaveStdDevs);
        StdDevs = TheSettings.Get(STRasterHistogram.class, "StdDevs", StdDevs);
   } // SetProperties()


    @Override
    public STBase.PHASE GetPhase() {return PHASE.RELEASED;}

    @Override
    public String GetMenuItemText() {return "Histogram...";}

    @Override
    public int GetNumInputs() {return 1;}

    /**
     * No output layer and no change to the input: the results stay in this object's fields for the
     * dialog and the getters.
     */
    @Override
    public int GetNumOutputs() {return 0;}

    @Override
    public boolean GetModifies() {return false;}

    /**
     * Resetting first means BandMinMaxes is null at the check below, so the min/max pass runs on
     * every call that has a raster.
     */
    @Override
    public void Process() throws Exception
    {
        // Initialize
        ResetOtherProperties();
        
        // Get
        STLayerRaster           TheRasterLayer = (STLayerRaster)GetInput(0);
        // A layer without a raster leaves every result cleared.
        STRaster                TheRaster = TheRasterLayer.GetRaster();
        
        // Do Calculate the minmaxes if we don't already have them
        if((BandMinMaxes == null) && (TheRaster != null)) 
            ComputeBandMinMaxes(TheRaster, TheBounds);
        
        // Calculate the Histogram
        if(TheRaster != null) ComputeHistogram(TheRaster, BandMinMaxes);
    } // Process()

    /**
     * Binds the chosen content as the single input before Run drives the processing.
     */
    @Override
    public void MenuItemAction(STContent TheTarget, STContent TheHost) throws Exception
    {
        // Process
        SetInput(0, TheTarget);
        Run();
    } // MenuItemAction()

    /**
     * Results are shown only when dialogs are enabled; otherwise they stay available through the
     * getters.
     */
    @Override
    public void ProcessEnd() throws Exception
    {
        // Display?
        if(GetShowDialogs())
        {
            // Dialog
            STSettingsDialog                TheDialog = new STSettingsDialog(null, false, this, null, false);

            // Get ready
            STContent                       TheInput = GetInput(0);
            // The input's name titles the dialog.
            TheDialog.setTitle("Histogram for " + TheInput.GetName());
            TheDialog.AddTabPanel("Histogram", new STRasterHistogramPanel(), true);
            // The Results tab uses the inner panel, which reads its figures from this object.
            TheDialog.AddTabPanel("Results", new ResultsStatsPanel(), false);

            // Display!
            TheDialog.setVisible(true);
        } // if(GetShowDialogs())
   } // ProcessEnd()

    @Override
    public STTransform.TYPE GetTransformType() 
    {
        return STTransform.TYPE.GENERAL;
    } // GetTransformType()
    
    /**
     * Returns the raw bin value for a bin
     * @param TheRaster The raster being worked with
     * @param TheMinMaxes The minmaxes for the raster
     * @param BinIndex The bin index to be interrogated
     * @param Band The band to be interrogated
     * @return The raw value
     */
    public final double GetBinValue(STRaster TheRaster, double[][] TheMinMaxes,  
                                    int Band, int BinIndex) throws Exception
    {
        // Locals
        double          Result = 0, Offset = 0, Factor = 1;
        
        // Get
        if(TheRaster.GetDataType() == STRaster.DATA_TYPE.UINT8) Result = BinIndex;
        else
        {
            // This inverts the bucket mapping in ComputeHistogram: value = bin / (256 / (max -
            // min)) + min. With min 100 and max 612 the factor is 0.5, so bin 100 gives 300. If
            // min equals max, the factor is infinite and every bin returns min. UINT8 bins are raw
            // byte values, so the index itself is returned.
            Offset = TheMinMaxes[Band][0];
            Factor = (256.0 / (TheMinMaxes[Band][1] - TheMinMaxes[Band][0]));
        
            Result = (((double)BinIndex / Factor) + Offset);
        } // if(TheRaster.GetDataType() == STRaster.DATA_TYPE.UINT8)
        
        // Done
        return(Result);
    } // GetBinValue()
    
    /**
     * Fills Counts from TheMinMaxes and stores them as BandMinMaxes. With null minmaxes nothing is
     * counted, and Counts and NumCounts keep what they held before, which is null after Process's
     * reset.
     */
    public final void ComputeHistogram(STRaster TheRaster, double[][] TheMinMaxes) throws Exception
    {
        // Locals
        STRaster.DATA_TYPE          DataType = TheRaster.GetDataType();
        double[]                    Offsets = null, Factors = null;
        
        // Get
        NumBands = TheRaster.GetNumBands();        
        // A new histogram invalidates the cached means and deviations.
        HaveMeans = false;
        HaveStdDevs = false;
        BandMinMaxes = TheMinMaxes;
        
        // More checks
        if(BandMinMaxes != null)
        {
            // Catch Errors
            try
            {
                // Locals
                int                     Band;

                // Initialize
                Offsets = new double[NumBands];
                Factors = new double[NumBands]; 
                NumCounts = new int[NumBands]; 
                for(Band = 0; Band < NumBands; Band ++)
                {
                    // Every band gets 256 buckets, and the guards below keep the count within
                    // 1..256.
                    NumCounts[Band] = 256;
                    
                    // Offset and Factor
                    if(TheRaster.GetDataType() == STRaster.DATA_TYPE.UINT8)
                    {
                        // Set
                        FullPixelRange = true;
                        // UINT8 samples are used directly as bucket indices, so no offset or scale
                        // is needed.
                        Offsets[Band] = 0;
                        Factors[Band] = 1.0;
                    } 
                    else
                    {
                        // Scaled buckets for every other type; a false FullPixelRange tells
                        // ComputeMeans and ComputeStdDevs to rebuild values from min..max.
                        FullPixelRange = false;
                        // Set it up
                        Offsets[Band] = TheMinMaxes[Band][0];
                        // The factor spreads min..max over 256 steps. With min 100 and max 612 it
                        // is 0.5, so the value 300 maps to round(200 * 0.5) = 100. If min equals
                        // max, the factor is infinite.
                        Factors[Band] = (256.0 / (TheMinMaxes[Band][1] - TheMinMaxes[Band][0]));
                    } // if(TheRaster.GetDataType() == STRaster.DATA_TYPE.UINT8)

                    // Make sure we didn't get confused
                    if(NumCounts[Band] > 256)  NumCounts[Band] = 256;
                    if(NumCounts[Band] <= 0) NumCounts[Band] = 1;
                } // for Band

                // Initialize
                Counts = new long[NumBands][];
                // Each band gets its own bucket array, all starting at zero.
                for(Band = 0; Band < NumBands; Band ++) 
                {
                    Counts[Band] = new long[NumCounts[Band]];
                    for(int i = 0; i < NumCounts[Band]; i ++) 
                        Counts[Band][i] = 0;
                } // for Band

                // Process
                int                     StartX = 0, EndX = TheRaster.GetWidthInPixels() - 1;
                int                     StartY = 0, EndY = TheRaster.GetHeightInPixels() - 1;

                // Initialize
                if(TheBounds != null)
                {
                    // Same reference-to-pixel mapping and clamping as in ComputeBandMinMaxes, so
                    // both passes cover the same pixels.
                    StartX = (int)TheRaster.GetPixelXFromRefX(TheBounds.GetXMin());
                    EndX = (int)TheRaster.GetPixelXFromRefX(TheBounds.GetXMax());
                    StartY = (int)TheRaster.GetPixelYFromRefY(TheBounds.GetYMax());
                    EndY = (int)TheRaster.GetPixelYFromRefY(TheBounds.GetYMin());
                    StartX = Math.max(StartX, 0); EndX = Math.min(EndX, TheRaster.GetWidthInPixels() - 1);
                    StartY = Math.max(StartY, 0); EndY = Math.min(EndY, TheRaster.GetHeightInPixels() - 1);
                } // if(TheBounds != null)

                // Get the mask
                byte[][]                TheMask = TheRaster.GetMaskMatrix();

                // Locals
                int                         x = 0, y = 0;

                // Process
                try
                {
                    // Each case counts only unmasked pixels and uses the same interleaved indexing
                    // as the min/max pass.
                    switch(TheRaster.GetDataType())
                    {
                        case UINT8:     
                        {
                            // Locals
                            byte[][]        TheData = TheRaster.GetMatrixOfBytes();
                            int             Temp = 0, Index = 0;

                            // GO!
                            for(y = StartY; y <= EndY; y ++)
                            {
                                for(x = StartX; x <= EndX; x ++)
                                {
                                    Index = x * NumBands;
                                    // A pixel is counted when there is no mask or its mask byte is
                                    // non-zero. Masked pixels are not tallied here, because only
                                    // ComputeBandMinMaxes keeps NumMasked.
                                    if((TheMask == null) || (TheMask[y][x] != 0))
                                    {
                                        for(Band = 0; Band < NumBands; Band ++)
                                        {
                                            // The unsigned byte is its own bucket index in 0..255,
                                            // so no clamping is needed.
                                            Temp = (TheData[y][Index + Band] & 0xff);
                                            Counts[Band][Temp] ++;
                                        } // for Band
                                    } // if(TheMask[y][x] != 0)
                                } // x
                            } // y
                        } // case UINT8:

                        break;
                        

                        case INT16:
                        case UINT16:    
                        {
                            // Locals
                            short[][]        TheData = TheRaster.GetMatrixOfShorts();
                            int              Temp = 0, Index = 0;

                            // GO!
                            for(y = StartY; y <= EndY; y ++)
                            {
                                // Progress is updated on every row in this case and in the cases
                                // below; the UINT8 case reports none.
                                UpdateProgress("", 0, EndY - StartY + 1, y - StartY);
                                for(x = StartX; x <= EndX; x ++)
                                {
                                    Index = x * NumBands;
                                    if((TheMask == null) || (TheMask[y][x] != 0))
                                    {
                                        for(Band = 0; Band < NumBands; Band ++)
                                        {
                                            int             Value = TheData[y][Index + Band];
                                            if(DataType == STRaster.DATA_TYPE.UINT16) 
                                                if(Value < 0) Value = (65536 + Value);
                                            // The value is shifted by the band minimum, scaled to
                                            // 0..256 and rounded. The band maximum lands on 256
                                            // and is clamped into bucket 255, and so is anything
                                            // above the range. If min equals max, 0 times the
                                            // infinite factor is NaN, Math.round returns 0, and
                                            // every sample goes to bucket 0.
                                            Temp = (int)Math.round((Value - Offsets[Band]) * Factors[Band]);
                                            if(Temp < 0) Temp = 0;
                                            if(Temp > 255) Temp = 255;
                                            Counts[Band][Temp] ++;
                                        } // for Band
                                    } // if(TheMask[y][x] != 0)
                                } // x
                            } // y
                        } // case INT16/UINT16:

                        break;


                        case INT32: 
                        {
                            // Locals
                            int[][]        TheData = TheRaster.GetMatrixOfInts();
                            int              Temp = 0, Index = 0;

                            // GO!
                            for(y = StartY; y <= EndY; y ++)
                            {
                                UpdateProgress("", 0, EndY - StartY + 1, y - StartY);
                                for(x = StartX; x <= EndX; x ++)
                                {
                                    Index = x * NumBands;
                                    if((TheMask == null) || (TheMask[y][x] != 0))
                                    {
                                        for(Band = 0; Band < NumBands; Band ++)
                                        {
                                            // Same shift, scale and clamp to 0..255 as the INT16
                                            // case.
                                            Temp = STBase.Round((TheData[y][Index + Band] - Offsets[Band]) * Factors[Band]);
                                            if(Temp < 0) Temp = 0;
                                            if(Temp > 255) Temp = 255;
                                            Counts[Band][Temp] ++;
                                        } // for Band
                                    } // if(TheMask[y][x] != 0)
                                } // x
                            } // y
                        } // case INT32:

                        break;


                        case FLOAT32: 
                        {
                            // Locals
                            float[][]        TheData = TheRaster.GetMatrixOfFloats();
                            int              Temp = 0, Index = 0;

                            // GO!
                            for(y = StartY; y <= EndY; y ++)
                            {
                                UpdateProgress("", 0, EndY - StartY + 1, y - StartY);
                                for(x = StartX; x <= EndX; x ++)
                                {
                                    Index = x * NumBands;
                                    if((TheMask == null) || (TheMask[y][x] != 0))
                                    {
                                        for(Band = 0; Band < NumBands; Band ++)
                                        {
                                            float TheValue = TheData[y][Index + Band];
                                            // NaN and infinite samples are skipped, as in the
                                            // min/max pass, so they appear in no bucket.
                                            if(!Float.isInfinite(TheValue) && !Float.isNaN(TheValue))
                                            {
                                                Temp = (int)Math.round((TheValue - Offsets[Band]) * Factors[Band]);
                                                if(Temp < 0) Temp = 0;
                                                if(Temp > 255) Temp = 255;
                                                Counts[Band][Temp] ++;
                                            } // if(!Float.isInfinite(TheValue) && ...
                                            
                                        } // for Band
                                    } // if(TheMask[y][x] != 0)
                                } // x
                            } // y
                        } // case FLOAT32:

                        break;
                    

                        case FLOAT64: 
                        {
                            // Locals
                            double[][]      TheData = TheRaster.GetMatrixOfDoubles();
                            int             Temp = 0, Index = 0;

                            // GO!
                            for(y = StartY; y <= EndY; y ++)
                            {
                                UpdateProgress("", 0, EndY - StartY + 1, y - StartY);
                                for(x = StartX; x <= EndX; x ++)
                                {
                                    Index = x * NumBands;
                                    if((TheMask == null) || (TheMask[y][x] != 0))
                                    {
                                        for(Band = 0; Band < NumBands; Band ++)
                                        {
                                            double TheValue = TheData[y][Index + Band];
                                            if(!Double.isInfinite(TheValue) && !Double.isNaN(TheValue))
                                            {
                                                // Same mapping and clamp as FLOAT32, applied to the
                                                // double value.
                                                Temp = (int)Math.round((TheValue - Offsets[Band]) * Factors[Band]);
                                                if(Temp < 0) Temp = 0;
                                                if(Temp > 255) Temp = 255;
                                                Counts[Band][Temp] ++;
                                            } // if(!Double.isInfinite(TheValue) && ...
                                        } // for Band
                                    } // if(TheMask[y][x] != 0)
                                } // x
                            } // y
                        } // case FLOAT64:

                        break;
                    } // switch(DataType)
                } // try
                catch(Exception e) {throw e;}
            } // try
            catch(Exception e) {throw e;}
        } // if(BandMinMaxes != null)
    } // ComputeHistogram()
    
    /**
     * Returns the mean for the collection
     * @param Band The band of interest
     * @return The mean
     */
    public final double GetMean(int Band)
    {
        // Locals
        double              Result = 0;
        
        // Compute?
        if(!HaveMeans) ComputeMeans();
        
        // Return
        if(Means != null) Result = Means[Band];
        // Returns 0 when no histogram exists; a band with no counted samples yields NaN.
        return(Result);
    } // GetMean()
    
    /**
     * Returns the std dev for the collection
     * @param Band The band of interest
     * @return The std dev
     */
    public final double GetStdDev(int Band)
    {
        // Locals
        double              Result = 0;
        
        // Compute?
        if(!HaveStdDevs) ComputeStdDevs();
        
        // Return
        if(StdDevs != null) Result = StdDevs[Band];
        // The deviation is built on demand, after the means; it is 0 when no histogram exists.
        return(Result);
    } // GetStdDev()
    
    /**
     * Returns the pixel counts found
     * @param Band The band of interest
     * @return The counts or null if not calculated
     */
    public final long[] GetCounts(int Band) 
    {
        // Locals
        long[]              Result = null;
        
        // Get
        if(Counts != null) Result = Counts[Band];
        
        // Done
        return(Result);
    } // GetCounts()

    /**
     * Returns the number of pixels processed
     * @param Band The band of interest
     * @return The number
     */
    public final long GetNumPixels(int Band)
    {
        // Locals
        long                    NumPixels = 0;
        
        // Check
        if(Counts != null) for(int i = 0; i < Counts[Band].length; i ++) NumPixels += Counts[Band][i];
        
        // Done
        return(NumPixels);
    } // GetNumPixels()

    /**
     * Returns the minimum value for the histogram
     * @param Band The band of interest
     * @return The min
     */
    public final double GetMin(int Band)
    {
        // Locals
        double              Min = 0;
        
        // Check
        if(BandMinMaxes != null) Min = BandMinMaxes[Band][0];
        // This is the raw minimum from the min/max pass, not a bucket index; it is 0 when nothing
        // has been computed.
        return(Min);
    } // GetMin()
    
    /**
     * Returns the maximum value for the histogram
     * @param Band The band of interest
     * @return The max
     */
    public final double GetMax(int Band)
    {
        // Locals
        double              Max= 0;
        
        // Check
        if(BandMinMaxes != null) Max = BandMinMaxes[Band][1];
        // This is the raw maximum from the min/max pass; it is 0 when nothing has been computed.
        return(Max);
    } // GetMax()
    
    /**
     * Sets the bounds for the histogram
     * @param New The new value 
     */
    public final void SetBounds(STBounds New) {TheBounds = New;}
    
    /**
     * Returns the number of buckets used (the ones with values in them)
     * @param Band The band of interest
     * @return The number of buckets used. Will be 1 or more - never 0 unless a problem
     */
    public final int GetNumBucketsUsed(int Band)
    {
        // Locals
        int             NumValues = 0;
        
        // Process
        for(int i = 0; i < Counts[Band].length; i ++) if(Counts[Band][i] > 0) NumValues ++;
        // Counts must already exist, because the loop reads Counts[Band] directly. A band whose
        // buckets are all empty still reports 1, so the result is never 0.
        if(NumValues == 0) NumValues = 1;
        
        // Done
        return(NumValues);
    } // GetNumBucketsUsed()
    
    /**
     * Returns true if the entire raster's data type range was considered. If not true, then the min and max
     * might not be 0 and 255
     * @return The result
     */
    public final boolean GetFullRange() {return(FullPixelRange);}
    
    /**
     * Gets the min max for the raster
     * @return The min and max for each band, [NumBand][0=min, 1=max]
     */
    public final double[][] GetBandMinMaxes() {return(BandMinMaxes);}
    
    /**
     * These tallies belong to the last ComputeBandMinMaxes run and read 0 after a reset.
     */
    public final long GetNumInitinite() {return(NumInfinite);}
    public final long GetNumNaN() {return(NumNaN);}
    public final long GetNumMasked() {return(NumMasked);}
    
    /**
     * Returns the band minmaxes for the given raster
     * @param TheRaster The raster to use
     * @param TheBounds The bounds to use, can be null to use the entire raster
     * @param ShowProgress True to show the progress dialog if appropriate
     * @return The minmaxes for the bands in the order given [NumBands][0=min,1=max]
     * @throws Exception 
     */
    public static double[][] GetBandMinMaxes(STRaster TheRaster,
                                             STBounds TheBounds,
                                             boolean ShowProgress) throws Exception
    {
        // Locals
        double[][]              TheResult = null;
        
        // Check
        if((TheRaster != null) && TheRaster.GetAllocated())
        {
            // Create a processor
            STRasterHistogram       TheProcess = new STRasterHistogram();
            // A fresh instance keeps this min/max pass apart from any other histogram's state.
            // ShowProgress only enables the dialog, which still needs a raster above the pixel
            // threshold.
            TheProcess.SetProgressDialogEnabled(ShowProgress);
            
            // Calculate
            TheProcess.ComputeBandMinMaxes(TheRaster, TheBounds);
            
            // Get
            TheResult = TheProcess.GetBandMinMaxes();
        } // if(TheRaster.GetAllocated())
        
        // Done
        return(TheResult);
    } // GetBandMinMaxes()

    /**
     * Same as above without the progress dialog.
     */
    public static double[][] GetBandMinMaxes(STRaster TheRaster, STBounds TheBounds) throws Exception
    {
        // Passes false so no progress dialog is shown.
        return(GetBandMinMaxes(TheRaster, TheBounds, false));
    }
    
    /**
     * Merges per-band extremes into one [min, max] across all bands; for example, {{0, 10}, {-5,
     * 4}} gives {-5, 10}. Returns null for null input, and a non-null array must hold at least one
     * band.
     */
    public static double[] GetOverallMinMaxes(double[][] MinMaxes)
    {
        // Locals
        double[]            Result = null;
        
        // Check
        if(MinMaxes != null)
        {
            // Locals
            Result = new double[2];
            
            // Initialize
            Result[0] = MinMaxes[0][0];
            // Band 0 seeds both values, so the loop starts at band 1.
            Result[1] = MinMaxes[0][1];
            
            // Process
            for(int i = 1; i < MinMaxes.length; i ++)
            {
                // Keeps the smallest minimum and the largest maximum seen so far.
                if(Result[0] > MinMaxes[i][0]) Result[0] = MinMaxes[i][0];
                if(Result[1] < MinMaxes[i][1]) Result[1] = MinMaxes[i][1]; 
            } // i
        } // if(MinMaxes != null)
        
        // Done
        return(Result);
    } // GetOverallMinMaxes()
} // Class STRasterHistogram
