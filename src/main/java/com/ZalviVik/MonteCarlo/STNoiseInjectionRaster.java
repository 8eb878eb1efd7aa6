/*
 * A variant of STNoiseInjection whose two parameters come from rasters sampled cell by cell
 * instead of constants. Raster1 supplies the mean or minimum, and Raster2 the standard deviation
 * or maximum. Only NORMAL and UNIFORM change anything: for NONE and FILE the raster comes back
 * unchanged and the summary reads "None". It works only on rasters, so the single-value
 * InjectNoise always throws, and its own methods never read the inherited Param1, Param2 or
 * FilePath.
 */
package com.ZalviVik.MonteCarlo;

import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterExtension.STRasterValueRandomizer;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STMathUtil;

public class STNoiseInjectionRaster extends STNoiseInjection
{
    /**
     * Either raster may be null; GetValue then falls back to 0.0 for the offset or minimum and 1.0
     * for the factor or maximum.
     */
    private STRaster Raster1 = null;
    private STRaster Raster2 = null;
    

    @Override
    public String GetNoiseInjectionString()
    {
        String RasterNoise = "None";
        if (this.GetDistribution() != STNoiseInjection.DISTRIBUTION.NONE)
        {
            String RasterName1 = "None";
            if (Raster1 != null)
                RasterName1 = STFileUtil.GetFileNameFromPath(Raster1.GetName(),true);

            String RasterName2 = "None";
            if (Raster2 != null)
                RasterName2 = STFileUtil.GetFileNameFromPath(Raster2.GetName(),true);

            switch(this.GetDistribution())
            {
            case NORMAL:
                RasterNoise = "Raster Normal(mean=" + RasterName1 + ", std dev=" + RasterName2 + ")";
                break;

            case UNIFORM:
                RasterNoise = "Raster Uniform(min=" + RasterName1 + ", max=" + RasterName2 + ")";
                break;
            }
        }
        
        return RasterNoise;
    }
    
    
    @Override
    public double InjectNoise(double Value) throws Exception
    {
        throw new Exception("Sorry, this object is for injecting noise into rasters");
    }
    
    
    @Override
    public STRaster InjectNoise(STRaster TheCovariateRaster) throws Exception
    {
        STRasterValueRandomizer.DISTRIBUTION TheDistribution = null;
        
        switch(this.GetDistribution())
        {
        case NORMAL:
            TheDistribution = STRasterValueRandomizer.DISTRIBUTION.NORMAL;
            TheCovariateRaster = STRasterValueRandomizer.AddNoise(TheDistribution, TheCovariateRaster, Raster1, Raster2);
            break;

        case UNIFORM:
            TheDistribution = STRasterValueRandomizer.DISTRIBUTION.UNIFORM;
            TheCovariateRaster = STRasterValueRandomizer.AddNoise(TheDistribution, TheCovariateRaster, Raster1, Raster2);
            break;
        }
        
        return TheCovariateRaster;
    }
    

    public void SetRaster1(STRaster New)
    {
        Raster1 = New;
    }
    

    public STRaster GetRaster1()
    {
        return Raster1;
    }

    
    public void SetRaster2(STRaster New)
    {
        Raster2 = New;
    }
    

    public STRaster GetRaster2()
    {
        return Raster2;
    }
    
    
    /**
     * Adds noise for one cell by sampling band 0 of each raster at (X, Y). For NORMAL, Raster1 =
     * 2, Raster2 = 0.5 and a draw of -1 give value + 2 - 0.5 = value + 1.5. For UNIFORM, min 1,
     * max 3 and Math.random() = 0.5 give value + 2. Any other distribution returns the value
     * unchanged.
     */
    public double GetValue(double Value,int X,int Y) throws Exception
    {
        switch(this.GetDistribution())
        {
        case NORMAL:
            double Offset = 0.0;
            double Factor = 1.0;
            if (Raster1 != null)
                Offset = Raster1.GetSample(X, Y, 0, 0.0);
            if (Raster2 != null)
                Factor = Raster2.GetSample(X, Y, 0, 1.0);
            Value = Value + (Offset + Factor * STMathUtil.NormalRandom());
            break;

        case UNIFORM:
            double Min = 0.0;
            double Max = 1.0;
            if (Raster1 != null)
                Min = Raster1.GetSample(X, Y, 0, 0.0);
            if (Raster2 != null)
                Max = Raster2.GetSample(X, Y, 0, 1.0);
            double Range = Max - Min;

            Value = Value + (Min + Math.random()*Range);
            break;
        }
        
        return Value;
    }
}
