/*
 * Describes one noise source, either a distribution with two parameters or a CSV file path. It
 * adds random noise drawn from that source to a single value or, through STRasterValueRandomizer,
 * to a whole raster. For FILE the values are read on first use, cached, and then handed out in a
 * cycle from a random start; SetDistribution clears that cache. GetNoiseInjectionString gives a
 * readable summary of the setting.
 */
package com.ZalviVik.MonteCarlo;

import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterExtension.STRasterValueRandomizer;
import com.ZalviVik.Utility.STMathUtil;
import com.ZalviVik.Utility.STStringUtil;

public class STNoiseInjection
{
    /**
     * toString returns the display name, which is the text a Swing combo box shows for each value
     * in the settings panels.
     */
    public enum DISTRIBUTION
    {
                                // Param1           Param2
        NONE("None"),
        NORMAL("Normal"),       // mean             standard deviation
        UNIFORM("Uniform"),     // min              max
        FILE("File-Based");     // uses FilePath (CSV file) instead
        
        private String Name;

        
        @Override
        public String toString()
        {
            return Name;
        }
        

        private DISTRIBUTION(String NewName)
        {
            Name = NewName;
        }
    };
    
    
    private DISTRIBUTION TheDistribution = DISTRIBUTION.NONE;
    private double Param1 = 0.0;
    /**
     * With these defaults, NORMAL draws from mean 0 and standard deviation 1, and UNIFORM draws
     * from [0, 1).
     */
    private double Param2 = 1.0;
    private String FilePath;
    
    
    /**
     * These hold the cached file values for FILE and the index of the next one to use. Only
     * SetDistribution clears the cache, so changing FilePath alone does not reload it.
     */
    private double[] Values = null;
    private int SeedIndex = 0;

    
    public void SetDistribution(DISTRIBUTION New)
    {
        TheDistribution = New;
        
        this.Values = null;
    }
    
    
    public DISTRIBUTION GetDistribution()
    {
        return TheDistribution;
    }
    
    
    public void SetParam1(double New)
    {
        Param1 = New;
    }
    
    
    public double GetParam1()
    {
        return Param1;
    }
    
    
    public void SetParam2(double New)
    {
        Param2 = New;
    }
    
    
    public double GetParam2()
    {
        return Param2;
    }
    
    
    public void SetFilePath(String New)
    {
        FilePath = New;
    }
    
    
    public String GetFilePath()
    {
        return FilePath;
    }
    
    
    public String GetNoiseInjectionString()
    {
        String TheOccurrenceNoiseInjection = "None";
        switch(TheDistribution)
        {
        case NORMAL:
            // For example, NORMAL with 0.0 and 2.0 gives "Normal(mean=0.0, std dev=2.0)"; NONE
            // keeps "None".
            TheOccurrenceNoiseInjection = "Normal(mean=" + Param1 + ", std dev=" + Param2 + ")";
            break;

        case UNIFORM:
            TheOccurrenceNoiseInjection = "Uniform(min=" + Param1 + ", max=" + Param2 + ")";
            break;

        case FILE:
            TheOccurrenceNoiseInjection = "File(path=" + FilePath + ")";
            break;
        }
        
        return TheOccurrenceNoiseInjection;
    }
    
    
    public double InjectNoise(double Value) throws Exception
    {
        double Random = 0.0;
        
        switch(TheDistribution)
        {
        case NONE: break;
        
        case NORMAL:
            // The noise is added to the value, not substituted for it: mean 0, std dev 0.5 and a
            // standard normal draw of 1.2 add 0.6.
            Random = Param1 + STMathUtil.NormalRandom() * Param2;
            Value += Random;
            break;

        case UNIFORM:
            // This draws from [Param1, Param2): min -2, max 2 and Math.random() = 0.25 give -2 +
            // 0.25*4 = -1.
            Random = Param1 + Math.random()*(Param2-Param1);
            Value += Random;
            break;
            
        case FILE:
            if (Values == null)
            {
                // skip the header line; the value is in the second column
                String[] Lines = STFileText.LoadLines(FilePath,10000000,STFileText.CHARSET.ASCII);
                double[] Temp = new double[Lines.length];
                int NumValues = 0;
                // Starting at 1 skips the header, and the loop stops at the first null line. Each
                // data line needs a second comma-separated column, or Tokens[1] throws.
                for(int i=1;(i<Lines.length)&&(Lines[i]!=null);i++)
                {
                    String[] Tokens = Lines[i].split(",");
                    String TempRandom = Tokens[1];
                    Random = STStringUtil.ParseDouble(TempRandom, false);
                    Temp[NumValues++] = Random;
                }
                // The values are copied into an array sized to exactly the number parsed.
                Values = new double[NumValues];
                System.arraycopy(Temp, 0, Values, 0, NumValues);
                
                // The cycle starts at a random index: with 5 values and Math.random() = 0.93, the
                // start is floor(4.65) = 4. The clamp keeps the index below the count.
                SeedIndex = (int)(Math.random() * (double)NumValues);
                if (SeedIndex >= NumValues)
                    SeedIndex = NumValues - 1;
            }
            
            if (Values != null)
            {
                Random = Values[SeedIndex];
                
                // The index advances and wraps, so after index 4 of 5 the next call reads index 0.
                SeedIndex++;
                if (SeedIndex >= Values.length)
                    SeedIndex = 0;

                Value += Random;
            }
            else throw new Exception("Sorry, the values are not initialized");
            break;
        }
        
        return Value;
    }
    
    
    public STRaster InjectNoise(STRaster TheCovariateRaster) throws Exception
    {
        // NONE returns the same raster object that was passed in.
        STRaster TheOutput = TheCovariateRaster;
        
        switch(TheDistribution)
        {
        case NONE: break;
        
        case NORMAL:
            TheOutput = STRasterValueRandomizer.AddNormallyDistributedNoise(TheCovariateRaster, Param1, Param2);
            break;

        case UNIFORM:
            TheOutput = STRasterValueRandomizer.AddUniformlyDistributedNoise(TheCovariateRaster, Param1, Param2);
            break;
            
        case FILE:
            // FILE passes this whole object to the randomizer instead of two numeric parameters.
            TheOutput = STRasterValueRandomizer.AddFileBasedNoise(TheCovariateRaster, this);
            break;
        }
        
        return TheOutput;
    }
    
}
