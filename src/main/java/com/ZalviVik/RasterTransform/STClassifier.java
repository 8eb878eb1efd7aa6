/*
 * Classifies each pixel of a raster against a list of ranges, then either masks matching pixels or
 * overwrites their band values. Per-range, per-band tables hold the bounds, the infinity and NaN
 * flags, the replacement values and a mask flag. SetNumRanges sizes these tables and the setters
 * fill them. Classify copies the input and its mask, turns each pixel into doubles, and asks
 * FindSelectedRange for the one range that all bands agree on. The transform framework reaches
 * this through ProcessTile, and static helpers build a one-range classifier for common cases.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STArrayUtil;

/**
 * Range and replacement tables are indexed [range][band] with room for MAX_SAMPLES bands, so a
 * pixel with more bands than that would index past the end of these arrays.
 */
@STScriptingClass
public class STClassifier extends STTransformRaster
{
   /**
    * Band capacity of every per-range table; the whole-range setters fill all MAX_SAMPLES slots
    * whatever the raster's band count.
    */
   private final static int MAX_SAMPLES = 10;
   /**
    * SetNumRanges sizes every table to this count.
    */
   private int NumRanges = 1;
   /**
    * Picks the matching rule in FindSelectedRange: true tests each band against an inclusive
    * interval; false tests for an exact value, NaN or infinity.
    */
   private boolean UseRanges = true;
   
   // Ranges to classify
   private boolean[][] IsNegativeInfinities = null;
   /**
    * Read only in exact-match mode, where a set flag matches NaN samples.
    */
   private boolean[][] IsNaN = null;
   /**
    * Lower bound in range mode; the exact value to match in exact-match mode.
    */
   private double  [][] MinValues = null;
   /**
    * In range mode a set flag means the range has no upper bound, and MaxValues is then ignored
    * for that band.
    */
   private boolean[][] IsInfinities = null;
   /**
    * Inclusive upper bound, read only in range mode when the upper bound is not open.
    */
   private double  [][] MaxValues = null;
   
   // What the new pixel will be set to
   private boolean[]   NewIsMask = null;
   /**
    * NewIsMask[r] true masks a pixel that matches range r (mask byte 0); otherwise
    * NewValues[r][band] is written into each band, rounded for integer rasters.
    */
   private double  [][] NewValues = null;

   /**
    * Writes all MAX_SAMPLES entries, so the array must be at least that long; the whole-range
    * setters use this to give every band the same setting.
    */
   private static void SetBooleanValues(boolean[] TheArray, boolean New)
   {
      for(int i=0; i<MAX_SAMPLES; i++)
         TheArray[i] = New;
   }

   /**
    * Same as SetBooleanValues, for the double tables.
    */
   private static void SetDoubleValues(double[] TheArray, double New)
   {
      for(int i=0; i<MAX_SAMPLES; i++)
         TheArray[i] = New;
   }

   @Override
   public void WriteProperties(STJSONWriter TheWriter) throws Exception
   {
      super.WriteProperties(TheWriter);
      // Only the range count is stored; ReadProperties passes it to SetNumRanges, which rebuilds
      // every table with default ranges.
      TheWriter.OpenObject("STClassifier");
      {
         TheWriter.Write("NumRanges", NumRanges);
      }
      TheWriter.CloseObject();
   }   
   
   @Override
   public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
   {
      super.ReadProperties(ParentNode);
      STJSONReaderNode MyNode = ParentNode.GetChildNode("STClassifier");
      if( MyNode != null )
      {
         // The current count is the fallback when the key is absent; SetNumRanges then resets all
         // range tables to defaults.
         SetNumRanges(MyNode.Get("NumRanges", NumRanges));
      }
   }

   @Override
   public void GetProperties(STProperties TheSettings) throws Exception 
   {
      super.GetProperties(TheSettings);
      // A count of 1 is the default, so it is added only when different.
      if( NumRanges != 1 )
      {
         TheSettings.Add(STClassifier.class, "NumRanges", NumRanges);
      }
   }

   @Override
   public void SetProperties(STProperties TheSettings) throws Exception
   {
      super.SetProperties(TheSettings);
      NumRanges = TheSettings.Get(STClassifier.class,"NumRanges", NumRanges);
      throw new Exception("tdk - need to add saving and loading of multile sample values");
   }

   @Override
   public STBase.PHASE GetPhase() 
   {
      return STBase.PHASE.RELEASED;
   }
   
   @Override
   public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
   {
      super.AddSettingsPanels(TheDialog); 
      TheDialog.AddTabPanel("Settings", new STClassifierPanel(), true);
   }

   /**
    * One raster in and one raster out; ProcessTile reads Inputs[0] and fills Outputs[0] only.
    */
   @Override
   public int GetNumInputs()
   {
      return 1;
   }

   @Override
   public String GetMenuItemText()
   {
      return "Classify...";
   }

   @Override
   public int GetNumOutputs()
   {
      return 1;
   }

   @Override
   public String GetDefaultOutputName(int Index) throws Exception
   {
      return "Classified";
   }

   @Override
   public void ProcessTile(int Cycle, STContent[] Inputs, STContent[] Outputs) throws Exception
   {
      // The input must be a raster or the cast throws; the output slot gets a new raster from
      // Classify, so the input is not modified.
      STRaster Input0 = (STRaster)Inputs[0];
      
      Outputs[0] = Classify(Input0);
   }
   
   @Override
   public STTransform.TYPE GetTransformType()
   {
      return STTransform.TYPE.GENERAL;
   }
   
   public STClassifier() throws Exception
   {
      // SetNumRanges(1) leaves one range with both ends open and masking on, so a fresh classifier
      // in range mode masks every pixel.
      this.SetName("Classifier");
      SetNumRanges(1);
   }
   
   public final void SetNumRanges(int New)
   {
      // Reallocates all tables, so any range settings made before this call are lost; call it
      // before the per-range setters. Each range is reset to open bounds, no NaN match, zero
      // values and masking on. A count of 0 gives empty tables, and FindSelectedRange then returns
      // -1 for every pixel.
      this.NumRanges = New;
      IsNaN              = new boolean[NumRanges][MAX_SAMPLES];
      IsNegativeInfinities = new boolean[NumRanges][MAX_SAMPLES];
      MinValues          = new double [NumRanges][MAX_SAMPLES];
      IsInfinities         = new boolean[NumRanges][MAX_SAMPLES];
      MaxValues          = new double [NumRanges][MAX_SAMPLES];
      NewIsMask          = new boolean[NumRanges];
      NewValues          = new double [NumRanges][MAX_SAMPLES];
      
      for(int i=0; i<NumRanges; i++)
      {
         NewIsMask[i] = true;
         for(int j=0; j<MAX_SAMPLES; j++)
         {
            IsNaN[i][j]       = false;
            IsNegativeInfinities[i][j] = true;
            MinValues[i][j]   = 0;
            IsInfinities[i][j]  = true;
            MaxValues[i][j]   = 0;
            NewValues[i][j]   = 0;
         }
      }
   }
   
   public final int GetNumRanges()
   {
      return NumRanges;
   }   
   
   /**
    * Applies one setting to every band of range Index and clears its NaN flag. The fourth argument
    * is stored in IsInfinities.
    */
   public final void Set(int Index, boolean MinIsNegativeInfinity, double MinValue, boolean MaxIsNegativeInfinity,
           double MaxValue, boolean New, double NewValue)
   {
      SetBooleanValues( IsNaN[Index], false );
      SetBooleanValues( IsNegativeInfinities[Index], MinIsNegativeInfinity );
      SetDoubleValues( MinValues[Index], MinValue );
      SetBooleanValues( IsInfinities[Index], MaxIsNegativeInfinity );
      SetDoubleValues( MaxValues[Index], MaxValue );
      SetDoubleValues( NewValues[Index], NewValue );
      NewIsMask[Index] = New;
   }
   
   /**
    * Whole-range setters write the same value into all MAX_SAMPLES band slots of the range; the
    * overloads taking a BandIndex change one band only.
    */
   public final void SetIsNaN(int RangeIndex, boolean New)
   {
      SetBooleanValues( IsNaN[RangeIndex], New );
   }
   
   public final void SetMinValue(int RangeIndex, double New)
   {
      SetDoubleValues( MinValues[RangeIndex], New );
   }
   
   public final void SetIsNegativeInfinity(int RangeIndex, boolean New)
   {
      SetBooleanValues( IsNegativeInfinities[RangeIndex], New );  
   }
   
   public final void SetMaxValue(int RangeIndex, double New)
   {
      SetDoubleValues( MaxValues[RangeIndex], New );
   }
   
   public final void SetIsInfinity(int RangeIndex, boolean New)
   {
      SetBooleanValues( IsInfinities[RangeIndex], New );
   }
   
   public final void SetNewValue(int RangeIndex, double New)
   {
      SetDoubleValues( NewValues[RangeIndex], New );
   }
   
   /**
    * Per-band accessors, used when bands of one range need different settings; an index outside
    * the tables throws ArrayIndexOutOfBoundsException.
    */
   public final void SetIsNaN(int RangeIndex, int BandIndex, boolean New)
   {
      IsNaN[RangeIndex][BandIndex] = New;
   }
   
   public final boolean GetIsNaN(int RangeIndex, int BandIndex)
   {
      return IsNaN[RangeIndex][BandIndex];
   }
   
   public final void SetMinValue(int RangeIndex, int BandIndex, double MinValue)
   {
      MinValues[RangeIndex][BandIndex] = MinValue;
   }
   
   public final double GetMinValue(int RangeIndex, int BandIndex)
   {
      return MinValues[RangeIndex][BandIndex];
   }
   
   public final void SetIsNegativeInfinity(int RangeIndex, int BandIndex, boolean New)
   {
      IsNegativeInfinities[RangeIndex][BandIndex] = New;      
   }
   
   public final boolean GetIsNegativeInfinity(int RangeIndex, int BandIndex)
   {
      return IsNegativeInfinities[RangeIndex][BandIndex];
   }
   
   public final void SetMaxValue(int RangeIndex, int BandIndex, double MaxValue)
   {
      MaxValues[RangeIndex][BandIndex] = MaxValue;
   }
   
   public final double GetMaxValue(int RangeIndex, int BandIndex)
   {
      return MaxValues[RangeIndex][BandIndex];
   }
   
   public final void SetIsInfinity(int RangeIndex, int BandIndex, boolean New)
   {
      IsInfinities[RangeIndex][BandIndex] = New;
   }
   
   public final boolean GetIsInfinity(int RangeIndex, int BandIndex)
   {
      return IsInfinities[RangeIndex][BandIndex];
   }
   
   public final void SetNewValue(int RangeIndex, int BandIndex, double NewValue)
   {
      NewValues[RangeIndex][BandIndex] = NewValue;
   }
   
   public final double GetNewValue(int RangeIndex, int BandIndex)
   {
      return NewValues[RangeIndex][BandIndex];
   }

   /**
    * The mask choice applies to the whole range, not per band.
    */
   public final void SetNewValueIsMask(int RangeIndex, boolean New)
   {
      NewIsMask[RangeIndex] = New;
   }
   
   public final boolean GetNewValueIsMask(int RangeIndex)
   {
      return NewIsMask[RangeIndex];
   }

   /**
    * Switches the matching rule for all ranges at once.
    */
   public final void SetUseRanges(boolean New)
   {
      UseRanges = New;
   }
   
   public final boolean GetUseRanges()
   {
      return UseRanges;
   }   

   /**
    * Returns the range that matches every band of the pixel, or -1. For each band the ranges are
    * tried in index order and the first match is kept, so overlapping ranges resolve to the lower
    * index. Example in range mode with range 0 = [0,10] and range 1 = [11,20]: pixel (5,7) gives 0
    * for both bands and returns 0; pixel (5,15) gives 0, then 1, and returns -1. A pixel with no
    * bands returns -1.
    */
   private int FindSelectedRange(double[] InputPixel)
   {
      int ResultRangeIndex, SelectedRangeIndex;
      boolean Done;
      int Band;
      double Value;
      
      // initially the result range is -1 - no ranges match. If no range matches
      // a band then set the result to -1 and exit the loop. The range matched
      // by the first band becomes the result; if a later band matches a
      // different range then set the result to -1 and exit the loop.
      ResultRangeIndex = -1;  
      // Bounds are inclusive. A NaN sample fails every comparison, so it matches only a range with
      // both ends open; IsNaN is not read in this mode.
      if( UseRanges )
      {
         Done = false;
         for(Band=0; Band<InputPixel.length && Done==false; Band++)
         {
            Value = InputPixel[Band]; 
            SelectedRangeIndex = -1;
            for(int j=0; j<NumRanges && SelectedRangeIndex==-1; j++)
            {               
               if( IsNegativeInfinities[j][Band] )
               {
                  if( IsInfinities[j][Band] )
                  {
                     SelectedRangeIndex = j;
                  }
                  else
                  {
                     if( Value <= MaxValues[j][Band] )
                     {
                        SelectedRangeIndex = j;
                     }
                  }
               }
               else
               {
                  if( Value >= MinValues[j][Band] )
                  { 
                     if( IsInfinities[j][Band] )
                     {
                        SelectedRangeIndex = j;
                     }
                     else
                     {
                        if( Value <= MaxValues[j][Band] )
                        {
                           SelectedRangeIndex = j;
                        }
                     }
                  }
               }
            }

            // One band with no matching range ends the search for the whole pixel.
            if( SelectedRangeIndex == -1 )
            {
               Done = true;
               ResultRangeIndex = -1;
            }
            else
            {
               // Band 0 fixes the candidate range, and every later band must select the same
               // index.
               if( Band == 0 )  // 0 is the first band
               {
                  ResultRangeIndex = SelectedRangeIndex;
               }
               else
               {
                  if( ResultRangeIndex != SelectedRangeIndex )
                  {
                     Done = true;
                     ResultRangeIndex = -1;
                  }
               }
            }
         }
      }
      else
      {
         // For each range the checks run in a fixed order: lower-infinity flag, upper-infinity
         // flag, NaN flag, then equality with MinValues. The first flag that is set decides the
         // test, so a range with an infinity flag set never reaches its NaN or value test.
         Done = false;
         for(Band=0; Band<InputPixel.length && Done==false; Band++)
         {
            Value = InputPixel[Band]; 
            SelectedRangeIndex = -1;
            for(int j=0; j<NumRanges && SelectedRangeIndex==-1; j++)
            {
               if( IsNegativeInfinities[j][Band] )
               {
                  if( Double.isInfinite(-Value) )
                  {
                     SelectedRangeIndex = j;
                  }
               }
               else
                  if( IsInfinities[j][Band] )
                  {
                     if( Double.isInfinite(Value) )
                     {
                        SelectedRangeIndex = j;
                     }
                  }
                  else
                  {
                     if( IsNaN[j][Band] )
                     {
                        if( Double.isNaN(Value) )
                        {
                           SelectedRangeIndex = j;
                        }
                     }
                     else
                     {
                        // Plain == comparison: a NaN sample never matches here, and 0.0 equals
                        // -0.0.
                        if( Value == MinValues[j][Band] )
                        {
                           SelectedRangeIndex = j;
                        }
                     }
                  }
            }

            // Same agreement rule across bands as in range mode.
            if( SelectedRangeIndex == -1 )
            {
               Done = true;
               ResultRangeIndex = -1;
            }
            else
            {
               if( Band == 0 )  // 0 is the first band
               {
                  ResultRangeIndex = SelectedRangeIndex;
               }
               else
               {
                  if( ResultRangeIndex != SelectedRangeIndex )
                  {
                     Done = true;
                     ResultRangeIndex = -1;
                  }
               }
            }
         }         
      }
      
      return ResultRangeIndex;
   }
   
   /**
    * Returns a copy of the input in which only matching pixels change: pixels of a masked range
    * get mask byte 0, the others get the range's replacement values. Unmatched pixels keep their
    * copied data and mask entry.
    */
   public final STRaster Classify(STRaster TheInput) throws Exception
   {
      STRaster TheOutput;
      double[] InputPixel;
      
      TheOutput = new STRaster();
      
      // EndProgress runs in the finally block, so the progress report closes even when
      // classification throws.
      StartProgress("Classifiing the raster","");
      try
      {
         // The output takes the input's properties and a full copy of its data before any pixel is
         // changed.
         TheOutput.CopyPropertiesButNotData(TheInput);
         TheOutput.Allocate();
         TheOutput.CopyData(TheInput);
         byte[][] TheMask = TheInput.GetMaskMatrix();
         if ( TheMask != null )
         {
            // Cloned so that writing 0 entries does not change the input raster's mask.
            TheMask = STArrayUtil.Clone(TheMask);
         }
         else
         {
            // no input mask: start with every pixel unmasked
            TheOutput.CheckGetBuffer();
            // One mask byte per pixel; this method writes 0 to mark a pixel as masked.
            TheMask = new byte[TheOutput.GetHeightInPixels()][TheOutput.GetSamplesPerLine()];
            for(int y=0; y<TheMask.length; y++)
               for(int x=0; x<TheMask[0].length; x++)
                  TheMask[y][x] = -1;
         }
         
         int WidthInPixels  = TheInput.GetWidthInPixels();
         int HeightInPixels = TheInput.GetHeightInPixels();
         int NumBands       = TheInput.GetNumBands();
         int SelectedRange;
     
         // One reused buffer holds the current pixel's bands as doubles, so every data type shares
         // FindSelectedRange.
         InputPixel = new double[NumBands];
         
         switch( TheInput.GetDataType() )
         {
            // A data type without a case keeps the unchanged copied data, but the output still
            // gets the mask set after the switch.
            default:
               break;
            case UINT8:
               {
                  // Samples are interleaved per line: band b of pixel x is at index x*NumBands+b.
                  byte[][] Buffer1    = TheInput.GetMatrixOfBytes();
                  byte[][] DestinBuffer = TheOutput.GetMatrixOfBytes();

                  for(int y=0; y<HeightInPixels; y++)
                  {
                     UpdateProgress("Classified " + y + " lines of " + HeightInPixels, 0, HeightInPixels, y);
                     
                     for(int x=0; x<WidthInPixels; x++)
                     {
                        for(int Band=0; Band<NumBands; Band++)
                        {
                           // & 0xff reads the signed byte as unsigned, e.g. stored -1 becomes 255,
                           // so bounds are compared on the 0..255 scale.
                           InputPixel[Band] = Buffer1[y][x*NumBands+Band] & 0xff;
                        }

                        SelectedRange = FindSelectedRange(InputPixel);
                        if( SelectedRange != -1 )
                        {
                           if(NewIsMask[SelectedRange])
                           {
                              TheMask[y][x] = 0;
                           }
                           else
                           {
                              for(int Band=0; Band<NumBands; Band++)
                              {
                                 try
                                 {
                                    // The replacement is rounded, then the byte cast keeps the low
                                    // 8 bits: 255.6 rounds to 256 and is stored as 0.
                                    int NewValue = (int)Math.round(NewValues[SelectedRange][Band]);
                                    DestinBuffer[y][x*NumBands+Band] = (byte)NewValue;
                                 }
                                 catch(Exception e)
                                 {
                                    throw e;
                                 }
                              }
                           }
                        }
                     }
                  }//( y=0; y<HeightInPixels; y++ )
               }         
               break;
            case INT16:
            case UINT16:
               {
                  // UINT16 samples are held in signed shorts and are converted back to unsigned values
                  STRaster.DATA_TYPE TheDataType = TheInput.GetDataType();
                  short[][] Buffer1    = TheInput.GetMatrixOfShorts();
                  short[][] DestinBuffer = TheOutput.GetMatrixOfShorts();

                  for(int y=0; y<HeightInPixels; y++)
                  {
                     UpdateProgress("Classified " + y + " lines of " + HeightInPixels, 0, HeightInPixels, y);
                     
                     for(int x=0; x<WidthInPixels; x++)
                     {
                        for(int Band=0; Band<NumBands; Band++)
                        {
                           // this converts a negative short of a UINT16 raster to its unsigned value
                           InputPixel[Band] = Buffer1[y][x*NumBands+Band];
                           // Example: a stored short of -1 in a UINT16 raster becomes 65536 + (-1)
                           // = 65535, while an INT16 raster keeps -1.
                           if( Double.compare(InputPixel[Band], 0) < 0 &&
                                   TheDataType == STRaster.DATA_TYPE.UINT16 )
                           {
                              int UnsignedValue = (int)((double)65536+InputPixel[Band]);
                              InputPixel[Band] = UnsignedValue;
                           }
                        }

                        SelectedRange = FindSelectedRange(InputPixel);
                        if( SelectedRange != -1 )
                        {
                           if(NewIsMask[SelectedRange])
                           {
                              TheMask[y][x] = 0;
                           }
                           else
                           {
                              for(int Band=0; Band<NumBands; Band++)
                              {
                                 int NewValue = (int)Math.round(NewValues[SelectedRange][Band]);
                                 // The short cast keeps the low 16 bits, so 65535 written to a
                                 // UINT16 raster is stored as -1, and the loop above reads it back
                                 // as 65535.
                                 DestinBuffer[y][x*NumBands+Band] = (short)NewValue;
                              }
                           }
                        }
                     }
                  }//( y=0; y<HeightInPixels; y++ )
               }
               break;
            case INT32:
               {
                  int[][] Buffer1    = TheInput.GetMatrixOfInts();
                  int[][] DestinBuffer = TheOutput.GetMatrixOfInts();

                  for(int y=0; y<HeightInPixels; y++)
                  {
                     UpdateProgress("Classified " + y + " lines of " + HeightInPixels, 0, HeightInPixels, y);
                     
                     for(int x=0; x<WidthInPixels; x++)
                     {
                        for(int Band=0; Band<NumBands; Band++)
                        {
                           InputPixel[Band] = Buffer1[y][x*NumBands+Band];
                        }

                        SelectedRange = FindSelectedRange(InputPixel);
                        if( SelectedRange != -1 )
                        {
                           if(NewIsMask[SelectedRange])
                           {
                              TheMask[y][x] = 0;
                           }
                           else
                           {
                              for(int Band=0; Band<NumBands; Band++)
                              {
                                 // The replacement is rounded to the nearest integer before it is
                                 // stored.
                                 int NewValue = (int)Math.round(NewValues[SelectedRange][Band]);
                                 DestinBuffer[y][x*NumBands+Band] = NewValue;
                              }
                           }
                        }
                     }
                  }//( y=0; y<HeightInPixels; y++ )
               }
               break;
            case FLOAT32:
               {
                  float[][] Buffer1    = TheInput.GetMatrixOfFloats();
                  float[][] DestinBuffer = TheOutput.GetMatrixOfFloats();

                  for(int y=0; y<HeightInPixels; y++)
                  {
                     UpdateProgress("Classified " + y + " lines of " + HeightInPixels, 0, HeightInPixels, y);
                     
                     for(int x=0; x<WidthInPixels; x++)
                     {
                        for(int Band=0; Band<NumBands; Band++)
                        {
                           InputPixel[Band] = Buffer1[y][x*NumBands+Band];
                        }

                        SelectedRange = FindSelectedRange(InputPixel);
                        if( SelectedRange != -1 )
                        {
                           if(NewIsMask[SelectedRange])
                           {
                              TheMask[y][x] = 0;
                           }
                           else
                           {
                              for(int Band=0; Band<NumBands; Band++)
                              {
                                 // Narrowed to float with no rounding to an integer.
                                 float NewValue = (float)NewValues[SelectedRange][Band];
                                 DestinBuffer[y][x*NumBands+Band] = NewValue;
                              }
                           }
                        }
                     }
                  }//( y=0; y<HeightInPixels; y++ )
               }
               break;
            case FLOAT64:
               {
                  double[][] Buffer1    = TheInput.GetMatrixOfDoubles();
                  double[][] DestinBuffer = TheOutput.GetMatrixOfDoubles();

                  for(int y=0; y<HeightInPixels; y++)
                  {
                     UpdateProgress("Classified " + y + " lines of " + HeightInPixels, 0, HeightInPixels, y);
                     
                     for(int x=0; x<WidthInPixels; x++)
                     {
                        for(int Band=0; Band<NumBands; Band++)
                        {
                           InputPixel[Band] = Buffer1[y][x*NumBands+Band];
                        }

                        SelectedRange = FindSelectedRange(InputPixel);
                        if( SelectedRange != -1 )
                        {
                           if(NewIsMask[SelectedRange])
                           {
                              TheMask[y][x] = 0;
                           }
                           else
                           {
                              for(int Band=0; Band<NumBands; Band++)
                              {
                                 // Stored at full double precision.
                                 double NewValue = NewValues[SelectedRange][Band];
                                 DestinBuffer[y][x*NumBands+Band] = NewValue;
                              }
                           }
                        }
                     }
                  }//( y=0; y<HeightInPixels; y++ )
               }
               break;
         }
         // The mask is attached once after the loop, so ranges with masking on mark pixels only in
         // the output.
         TheOutput.SetMaskMatrix(TheMask);
      }
      finally
      {
         EndProgress();
      }
      
      return TheOutput;
   }
   
      /**
       * Uses exact-match mode with range 0 flagged for NaN. The infinity flags of range 0 are
       * cleared, because they are checked before the NaN flag.
       */
      public static STRaster ClassifyNaNToNewValue(STRaster Input, double NewValue) 
              throws Exception
      {
      STClassifier TheClassifier;
      STRaster TheOutput;
      
      // The constructor's single range is range 0. Exact-match mode is needed because range mode
      // never reads the NaN flag.
      TheClassifier = new STClassifier();
      TheClassifier.SetUseRanges(false);
      TheClassifier.SetIsNegativeInfinity(0, false);
      TheClassifier.SetIsInfinity(0, false);
      TheClassifier.SetIsNaN(0, true);
      // SetNewValue fills every band. Because all bands must match range 0, a pixel is changed
      // only when all of its bands are NaN.
      TheClassifier.SetNewValue(0, NewValue);
      TheClassifier.SetNewValueIsMask(0, false);
      // The static helpers run without a progress dialog.
      TheClassifier.SetProgressDialogEnabled(false);
      
      TheOutput = TheClassifier.Classify(Input);
      
      return TheOutput;
   }

   @STScriptingFunction(ReturnName = "", Parameters = "Input,MinValue,MaxValue,NewValue")      
   public static STRaster Classify(STRaster Input, double MinValue, double MaxValue, 
           double NewValue) throws Exception
   {
      STRaster TheOutput;
      
      // Both bounds are closed and the replacement is written rather than masked. A pixel changes
      // only when every band lies in [MinValue, MaxValue]; with 0..10, pixel (3,12) is left alone.
      TheOutput = Classify(Input, MinValue, false, MaxValue, false, NewValue, false);
      
      return TheOutput;
   }
   
   @STScriptingFunction(ReturnName = "", Parameters = "Input,MinValue,MinIsNegativeInfinity,MaxValue,MaxIsInfinity,NewValue,NewValueIsMask")      
   public static STRaster MaskValue(STRaster Input, double TheValue) throws Exception
   {
      // Equal bounds in range mode give an inclusive interval of one value, so a pixel is masked
      // only when every band equals TheValue.
      return Classify(Input, TheValue, false, TheValue, false, 0, true);
   }
   
   public static STRaster Classify(STRaster Input, double MinValue, boolean MinIsNegativeInfinity, 
           double MaxValue, boolean MaxIsInfinity, double NewValue, boolean NewValueIsMask)
           throws Exception
   {
      STClassifier TheClassifier;
      STRaster TheOutput;
      
      TheClassifier = new STClassifier();
      // Resets to one default range before the bounds are set. UseRanges keeps its default of
      // true, so the bounds are interval tests.
      TheClassifier.SetNumRanges(1);
      TheClassifier.SetIsNaN(0, false);
      TheClassifier.SetMinValue(0, MinValue);
      // A set infinity flag overrides the numeric bound on its side; with MinIsNegativeInfinity
      // true, MinValue is never compared.
      TheClassifier.SetIsNegativeInfinity(0, MinIsNegativeInfinity);
      TheClassifier.SetMaxValue(0, MaxValue);
      TheClassifier.SetIsInfinity(0, MaxIsInfinity);
      TheClassifier.SetNewValue(0, NewValue);
      TheClassifier.SetNewValueIsMask(0, NewValueIsMask);
      TheClassifier.SetProgressDialogEnabled(false);
      
      TheOutput = TheClassifier.Classify(Input);
      
      return TheOutput;
   }
}
