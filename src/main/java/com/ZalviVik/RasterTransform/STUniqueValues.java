/*
 * Counts how many samples of a raster hold each distinct value, skipping pixels whose mask entry
 * is 0, and leaves the result in two parallel arrays that the getters return. ComputeUniqueValues
 * picks a path by data type. For 8- and 16-bit samples it tallies straight into a count array
 * indexed by the value, then compacts that into value/count pairs in ascending order. For 32-bit
 * integer and floating samples it matches each sample by linear search against the values found so
 * far, keeps them in order of first appearance, and trims the arrays. Every band of every unmasked
 * pixel is counted, and progress is shown per row between a start and an end call.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Raster.STRaster;

import java.util.Arrays;

/**
 * The progress calls used while counting come from the inherited process class, and the results
 * stay in the two fields until the next ComputeUniqueValues call replaces them.
 */
public class STUniqueValues extends STProcess
{
    /**
     * Holds the count for each entry, parallel to UniqueValues once ComputeUniqueValues has
     * finished. During the 8- and 16-bit passes it is instead indexed by the sample value itself.
     * It is null until the first call.
     */
    private int[] UniqueValueCounts = null;
    /**
     * Holds the distinct sample values as doubles whatever the raster type, which keeps every int
     * and float sample exact.
     */
    private double[] UniqueValues = null;

    //----------------------------------------------------------------------------------------------------------------
    public void ComputeUniqueValues(STRaster TheRaster, int MaxValues)
            throws Exception
    //----------------------------------------------------------------------------------------------------------------
    // Calculate the histogram of values in the raster. When done, the UniqueValues[] array holds each distinct
    // value that was found and the UniqueValueCounts[] array holds, in parallel, the number of samples with that
    // value.
    //----------------------------------------------------------------------------------------------------------------
    {
        // Both fields are reset first because the step after the switch takes a null UniqueValues
        // to mean an 8- or 16-bit path ran. Values left over from an earlier call would send it
        // down the trimming branch instead.
        UniqueValueCounts = null;
        UniqueValues = null;

        // The data type decides which matrix getter is called below and how values are binned.
        STRaster.DATA_TYPE DataType = TheRaster.GetDataType();
        int NumBands = TheRaster.GetNumBands();
        int WidthInPixels = TheRaster.GetWidthInPixels();
        int HeightInPixels = TheRaster.GetHeightInPixels();

        //------------------------------------------------------------------------------------------------------------
        // If there is a lot of info this may take a while so jump in the progress window
        //------------------------------------------------------------------------------------------------------------
        try
        {
            StartProgress("Finding the histogram", "");

            // The mask is indexed [y][x] per pixel, not per sample, so a 0 entry drops every band
            // of that pixel. A null mask means every pixel counts.
            byte[][] TheMask = TheRaster.GetMaskMatrix();
            int Index, MaskIndex;
            int y=0, x=0;

            //-----
            try
            //-----
            {
                switch (DataType)
                {
                    //============================================================================================
                    case UINT8:
                    //============================================================================================
                    {
                        //----
                        try
                        //----
                        {
                            byte[][] TheData = TheRaster.GetMatrixOfBytes();

                            // There is one slot per possible byte value. The & 0xFF below turns
                            // signed Java bytes into 0..255, so a stored byte of -1 lands in slot
                            // 255.
                            UniqueValueCounts = new int[256];
                            int Temp = 0;

                            for (y=0; y<HeightInPixels; y++)
                            {
                                // Progress is reported once per row, as y out of HeightInPixels.
                                UpdateProgress("", 0, HeightInPixels, y);
                                for (x=0; x<WidthInPixels; x++)
                                {
                                    Index = y*TheRaster.GetSamplesPerLine() + x*NumBands;
                                    MaskIndex = y*TheRaster.GetWidthInPixels() + x;
                                    if (TheMask != null)
                                    {
                                        if (TheMask[y][x] == 0) continue;
                                    }
                                    // Samples in a row are interleaved by band, so band b of pixel
                                    // x sits at x*NumBands+b. With 3 bands, pixel 2 uses entries
                                    // 6, 7 and 8.
                                    for (int Band=0; Band<NumBands; Band++)
                                    {
                                        try
                                        {
                                            Temp = TheData[y][x*NumBands+Band] & 0xFF;
                                        }
                                        catch (Exception ex)
                                        {
                                            int zzz=12;
                                        }
                                        UniqueValueCounts[Temp]++;
                                    }
                                }
                            }
                        }
                        catch (Exception ex)
                        { throw ex; }
                        break;
                    }


                    //============================================================================================
                    case INT16:
                    case UINT16:
                    //============================================================================================
                    {
                        //----
                        try
                        //----
                        {
                            short[][] TheData = TheRaster.GetMatrixOfShorts();

                            // The 65536 slots cover every 16-bit pattern for both signed and
                            // unsigned samples once they are mapped into 0..65535 below.
                            UniqueValueCounts = new int[65536];
                            int Temp = 0;

                            for (y=0; y<HeightInPixels; y++)
                            {
                                UpdateProgress("", 0, HeightInPixels, y);
                                for (x=0; x<WidthInPixels; x++)
                                {
                                    Index = y*TheRaster.GetSamplesPerLine() + x*NumBands;
                                    MaskIndex = y*TheRaster.GetWidthInPixels() + x;
                                    if (TheMask != null)
                                    {
                                        if (TheMask[y][x] == 0) continue;
                                    }

                                    for (int Band=0; Band<NumBands; Band++)
                                    {
                                        // The short is sign-extended into the int, so both 16-bit
                                        // types start in -32768..32767 before the mapping below.
                                        // For example, INT16 -5 goes to slot 32763.
                                        Temp = TheData[y][x*NumBands+Band];
                                        // The mask makes UINT16 samples 0..65535, so -1 becomes
                                        // 65535. INT16 samples are shifted by 32768 into 0..65535
                                        // and shifted back when the results are compacted.
                                        if (DataType == STRaster.DATA_TYPE.UINT16) Temp = Temp & 0xFFFF;
                                        else Temp = Temp + 32768;
                                        UniqueValueCounts[Temp]++;
                                    }
                                }
                            }
                        }
                        catch (Exception ex)
                        { throw ex; }

                        break;
                    }


                    //============================================================================================
                    case INT32:
                    //============================================================================================
                    {
                        //----
                        try
                        //----
                        {
                            int[][] TheData = TheRaster.GetMatrixOfInts();

                            // Here the arrays are not indexed by value: entry i holds the i-th
                            // distinct value met and its count. Only 65535 distinct values fit
                            // before the check below throws.
                            UniqueValueCounts = new int[65536];
                            UniqueValues = new double[65536];

                            int NumValues = 0;
                            int Temp = 0;

                            for (y=0; y<HeightInPixels; y++)
                            {
                                UpdateProgress("", 0, HeightInPixels, y);

                                for (x=0; x<WidthInPixels; x++)
                                {
                                    Index = y*TheRaster.GetSamplesPerLine() + x*NumBands;
                                    MaskIndex = y*TheRaster.GetWidthInPixels() + x;
                                    if (TheMask != null)
                                    {
                                        if (TheMask[y][x] == 0) continue;
                                    }

                                    for (int Band=0; Band<NumBands; Band++)
                                    {
                                        // Every int converts to a double exactly, so the equality
                                        // test against UniqueValues[i] is exact.
                                        Temp = TheData[y][x*NumBands+Band];

                                        boolean Found = false;

                                        // The search is linear over the values found so far, so
                                        // the cost grows with samples times distinct values. Each
                                        // value is stored once, so at most one entry can match.
                                        for (int i = 0; i < NumValues; i++)
                                        {
                                            if (UniqueValues[i] == Temp)
                                            {
                                                UniqueValueCounts[i]++;
                                                Found = true;
                                                break;
                                            }
                                        }

                                        if (Found == false)
                                        {
                                            // A new value goes into the next free entry with a
                                            // count of 1. This keeps the filled entries contiguous
                                            // from 0 with every count above 0, which the trimming
                                            // step after the switch relies on.
                                            UniqueValues[NumValues] = Temp;
                                            UniqueValueCounts[NumValues]++;
                                            NumValues++;
                                            // This throws as soon as the 65535th distinct value is
                                            // added. The exception passes out through the outer
                                            // catch blocks after EndProgress runs, and the fields
                                            // keep the untrimmed 65536-entry arrays.
                                            if (NumValues == 65535)
                                            {
                                                throw new Exception("Sorry, over 60,000 unique values were found");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            throw ex;
                        }

                        break;
                    }


                    //============================================================================================
                    case FLOAT32:
                    //============================================================================================
                    {
                        //----
                        try
                        //----
                        {
                            float[][] TheData = TheRaster.GetMatrixOfFloats();

                            UniqueValueCounts = new int[65536];
                            UniqueValues = new double[65536];

                            int NumValues = 0;
                            // The sample is kept as a float and widened to double when compared or
                            // stored. Widening is exact, so a float value matches its stored copy.
                            float Temp = 0;

                            for (y=0; y<HeightInPixels; y++)
                            {
                                UpdateProgress("", 0, HeightInPixels, y);

                                for (x=0; x<WidthInPixels; x++)
                                {
                                    Index = y*TheRaster.GetSamplesPerLine() + x*NumBands;
                                    MaskIndex = y*TheRaster.GetWidthInPixels() + x;
                                    if (TheMask != null)
                                    {
                                        if (TheMask[y][x] == 0) continue;
                                    }

                                    for (int Band=0; Band<NumBands; Band++)
                                    {
                                        Temp = TheData[y][x*NumBands+Band];

                                        boolean Found = false;

                                        // Because == treats 0.0 and -0.0 as equal, both zeros are
                                        // counted in one entry, whose stored value is whichever
                                        // zero came first.
                                        for (int i = 0; i < NumValues; i++)
                                        {
                                            // A NaN never equals anything, itself included, so
                                            // NaN samples are matched explicitly and share one
                                            // entry.
                                            if (UniqueValues[i] == Temp || (Double.isNaN(UniqueValues[i]) && Double.isNaN(Temp)))
                                            {
                                                UniqueValueCounts[i]++;
                                                Found = true;
                                                break;
                                            }
                                        }

                                        if (Found == false)
                                        {
                                            UniqueValues[NumValues] = Temp;
                                            UniqueValueCounts[NumValues]++;
                                            NumValues++;
                                            // On this path the arrays are allocated at 65536
                                            // and are trimmed to the NumValues real entries
                                            // once the count is done, so callers only get the
                                            // real ones.
                                            if (NumValues == 65535)
                                            {
                                                throw new Exception("Sorry, over 60,000 unique values were found");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            throw ex;
                        }

                        break;
                    }


                    //============================================================================================
                    case FLOAT64:
                    //============================================================================================
                    {
                        //----
                        try
                        //----
                        {
                            // This uses the same first-appearance search as the FLOAT32 path, on
                            // doubles with no widening.
                            double[][] TheData = TheRaster.GetMatrixOfDoubles();

                            UniqueValueCounts = new int[65536];
                            UniqueValues = new double[65536];

                            int NumValues = 0;
                            double Temp = 0;

                            for (y=0; y<HeightInPixels; y++)
                            {
                                UpdateProgress("", 0, HeightInPixels, y);

                                for (x=0; x<WidthInPixels; x++)
                                {
                                    Index = y*TheRaster.GetSamplesPerLine() + x*NumBands;
                                    MaskIndex = y*TheRaster.GetWidthInPixels() + x;
                                    if (TheMask != null)
                                    {
                                        if (TheMask[y][x] == 0) continue;
                                    }

                                    for (int Band=0; Band<NumBands; Band++)
                                    {
                                        Temp = TheData[y][x*NumBands+Band];

                                        boolean Found = false;

                                        // As with floats, 0.0 and -0.0 share one entry, and NaN
                                        // samples are matched through the explicit isNaN test.
                                        for (int i = 0; i < NumValues; i++)
                                        {
                                            if (UniqueValues[i] == Temp || (Double.isNaN(UniqueValues[i]) && Double.isNaN(Temp)))
                                            {
                                                UniqueValueCounts[i]++;
                                                Found = true;
                                                break;
                                            }
                                        }

                                        if (Found == false)
                                        {
                                            UniqueValues[NumValues] = Temp;
                                            UniqueValueCounts[NumValues]++;
                                            NumValues++;
                                            if (NumValues == 65535)
                                            {
                                                throw new Exception("Sorry, over 60,000 unique values were found");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            throw ex;
                        }

                        break;
                    }
                }

                // For the integer types counts are indexed by value, so compact them into value/count pairs
                if (UniqueValues == null)
                {
                    // The first pass only counts non-zero slots, to size the output arrays. If
                    // slot 1 holds 3, slot 3 holds 5 and all other slots hold 0, NumValues becomes
                    // 2.
                    int NumValues = 0;

                    for (int i = 0; i < UniqueValueCounts.length; i++)
                    {
                        if (UniqueValueCounts[i] > 0)
                        {
                            NumValues++;
                        }
                    }

                    int[] UniqueValueCounts2 = new int[NumValues];
                    UniqueValues = new double[NumValues];

                    // Reset so the second pass can reuse NumValues as the write position in the
                    // new arrays.
                    NumValues = 0;

                    for (int i = 0; i < UniqueValueCounts.length; i++)
                    {
                        if (UniqueValueCounts[i] > 0)
                        {
                            UniqueValueCounts2[NumValues] = UniqueValueCounts[i];
                            // The slot index is the sample value (less 32768 for INT16), so in the
                            // example the results are values {1,3} with counts {3,5}, in ascending order.
                            UniqueValues[NumValues] = (DataType == STRaster.DATA_TYPE.INT16) ? i - 32768 : i;
                            NumValues++;
                        }
                    }

                    // The 256- or 65536-slot array is replaced by the compact one, so from here on
                    // UniqueValueCounts[i] pairs with UniqueValues[i]. A raster with every pixel
                    // masked gives arrays of length 0.
                    UniqueValueCounts = UniqueValueCounts2;
                }
                else
                {
                    // Filled entries run contiguously from 0 with counts of at least 1, so the
                    // first 0 count, or the end of the array, gives the number of distinct values.
                    // For example, counts 4, 1, 0, ... give 2.
                    int NumValues = 0;
                    while (NumValues < UniqueValueCounts.length && UniqueValueCounts[NumValues] > 0) NumValues++;
                    // copyOf returns new arrays of exactly that length and drops the unused tail.
                    // The order stays that of first appearance; these values are not sorted.
                    UniqueValues = Arrays.copyOf(UniqueValues, NumValues);
                    UniqueValueCounts = Arrays.copyOf(UniqueValueCounts, NumValues);
                }
            }
            catch (Exception ex)
            {
                throw ex;
            }
            finally
            {
                // Runs whether the count completes or throws, so the progress window opened above
                // is closed on both paths.
                EndProgress();
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    public int[] GetUniqueValueCounts()
    {
        // Returns the field itself rather than a copy, so edits by the caller change this object's
        // result. It is null before the first ComputeUniqueValues call.
        return UniqueValueCounts;
    }

    public double[] GetUniqueValues()
    {
        // Returns the field itself, indexed the same way as the counts and also not copied.
        return UniqueValues;
    }
}
