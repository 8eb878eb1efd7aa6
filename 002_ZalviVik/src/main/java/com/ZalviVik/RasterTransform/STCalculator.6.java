package com.ZalviVik.RasterTransform;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRasterCombiner;

/**
 * Exposed to scripting. Each operation walks every sample of the operand and, except
 * ProcessSetToValue, writes into a newly allocated raster, so the input is left unchanged.
 */
@STScriptingClass
public class STCalculator extends STTransformRasterCombiner
{

      // integer data types accepted by the bitwise operations
   private STRaster.DATA_TYPE [] IntDataTypes =
           { STRaster.DATA_TYPE.UINT8, STRaster.DATA_TYPE.UINT16, STRaster.DATA_TYPE.INT16, STRaster.DATA_TYPE.INT32 };

   /**
    * When false, the UINT8 bitwise results are clamped to 0..255 before being stored instead of
    * keeping only their low 8 bits. The 16- and 32-bit paths do not read this flag.
    */
   private boolean AllowRollover = false;   // do not allow the max value of a pixel to roll over.


   /**
    * Produces a mask raster of the operand's own data type: 1 where the sample is less than or
    * equal to Value, otherwise 0. Data types not listed in the switch leave the freshly allocated
    * output untouched.
    */
   private STRaster ProcessLessThanOrEqual(STRaster Operand, double Value) throws Exception
      {
      STRaster TheOutput = new STRaster();

      int HeightInPixels = Operand.GetHeightInPixels();
      int SamplesPerLine = Operand.GetSamplesPerLine();

      TheOutput.CopyPropertiesButNotData(Operand);
      TheOutput.Allocate();

      switch ( Operand.GetDataType() )
         {
         case UINT8:
            byte [][] Matrix1 = Operand.GetMatrixOfBytes();
            byte [][] DestinMatrix = TheOutput.GetMatrixOfBytes();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  {
                  // Java bytes are signed, so the mask is required for the comparison. The stored
                  // bits 0xC8 read as -56 without it and as 200 with it.
                  int Temp1 = ((int) Matrix1[y][x]) & 0xff;  // get value as unsigned integer
                  int Destin = 0;
                  if ( Temp1 <= Value )
                     Destin = 1;
                  DestinMatrix[y][x] = (byte) Destin;
                  }
            break;

         case INT16:
         case UINT16:
            short [][] Matrix2 = Operand.GetMatrixOfShorts();
            short [][] DestinMatrix2 = TheOutput.GetMatrixOfShorts();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  {
                  // The short is compared as a signed value, for UINT16 as well as INT16.
                  if ( (int) Matrix2[y][x] <= Value ) DestinMatrix2[y][x] = 1;
                  else DestinMatrix2[y][x] = 0;
                  }
            break;

         case INT32:
            int [][] Matrix3 = Operand.GetMatrixOfInts();
            int [][] DestinMatrix3 = TheOutput.GetMatrixOfInts();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  {
                  if ( (int) Matrix3[y][x] <= Value ) DestinMatrix3[y][x] = 1;
                  else DestinMatrix3[y][x] = 0;
                  }
            break;

         case FLOAT32:
            float [][] Matrix4 = Operand.GetMatrixOfFloats();
            float [][] DestinMatrix4 = TheOutput.GetMatrixOfFloats();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  {
                  if ( (double) Matrix4[y][x] <= Value ) DestinMatrix4[y][x] = 1;
                  else DestinMatrix4[y][x] = 0;
                  }
            break;

         case FLOAT64:
            double [][] Matrix5 = Operand.GetMatrixOfDoubles();
            double [][] DestinMatrix5 = TheOutput.GetMatrixOfDoubles();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  {
                  if ( (double) Matrix5[y][x] <= Value ) DestinMatrix5[y][x] = 1;
                  else DestinMatrix5[y][x] = 0;
                  }
            break;
         }
      return TheOutput;
      }


   /**
    * ANDs every sample with Value. Non-integer inputs are first replaced by the closest integer
    * type from IntDataTypes, and the output takes that converted type.
    */
   private STRaster ProcessAnd(STRaster Operand, int Value) throws Exception
      {
      STRaster TheOutput = new STRaster();


         // these operations only operate on integer operands, so the input is converted to
         // the closest matching integer type.

      Operand = GetMatchingInputRaster(Operand, IntDataTypes, true);

      int HeightInPixels = Operand.GetHeightInPixels();
      int SamplesPerLine = Operand.GetSamplesPerLine();

      TheOutput.CopyPropertiesButNotData(Operand);
      TheOutput.Allocate();

      switch ( Operand.GetDataType() )
         {
         case UINT8:
            byte [][] Matrix1 = Operand.GetMatrixOfBytes();
            byte [][] DestinMatrix = TheOutput.GetMatrixOfBytes();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  {
                  int Temp1 = ((int) Matrix1[y][x]) & 0xff;
                  // Temp1 is 0..255, so with any Value, even -1, the result stays within 0..255.
                  // The clamp below only matters for the OR and XOR variants.
                  int Destin = Temp1 & Value;           // perform 'and' operation
                  if ( !AllowRollover )               // don't allow pixel value to roll over
                     {
                     if ( Destin < 0) Destin = 0;      // should never happen in unsigned byte...
                     if ( Destin > 255 ) Destin = 255;
                     }
                  DestinMatrix[y][x] = (byte) Destin;
                  }
            break;

         case INT16:
         case UINT16:
            short [][] Matrix2 = Operand.GetMatrixOfShorts();
            short [][] DestinMatrix2 = TheOutput.GetMatrixOfShorts();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  {
                  short Temp = (short) Matrix2[y][x];   // keep negative numbers
                  // The short is sign-extended to int before the AND, and the cast keeps the low
                  // 16 bits. For example, -2 & 0xFF gives 254.
                  int Destin = (short) (Temp & Value);
                  if ( Destin < -32767 ) Destin = -32767;
                  if ( Destin > 32767 ) Destin = 32767;
                  DestinMatrix2[y][x] = (short) Destin;
                  }
            break;

         case INT32:
            int [][] Matrix3 = Operand.GetMatrixOfInts();
            int [][] DestinMatrix3 = TheOutput.GetMatrixOfInts();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  DestinMatrix3[y][x] = Matrix3[y][x] & Value;
            break;
         }
      return TheOutput;
      }



   /**
    * ORs every sample with Value after the same integer conversion as ProcessAnd.
    */
   private STRaster ProcessOr(STRaster Operand, int Value) throws Exception
      {
      STRaster TheOutput = new STRaster();

         // these operations only operate on integer operands, so the input is converted to
         // the closest matching integer type.

      Operand = GetMatchingInputRaster(Operand, IntDataTypes, true);

      int HeightInPixels = Operand.GetHeightInPixels();
      int SamplesPerLine = Operand.GetSamplesPerLine();

      TheOutput.CopyPropertiesButNotData(Operand);
      TheOutput.Allocate();

      switch ( Operand.GetDataType() )
         {
         case UINT8:
            byte [][] Matrix1 = Operand.GetMatrixOfBytes();
            byte [][] DestinMatrix = TheOutput.GetMatrixOfBytes();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  {
                  int Temp1 = ((int) Matrix1[y][x]) & 0xff;
                  // A Value above 255 can push the result out of byte range. For example, 3 | 256
                  // = 259, which the clamp below turns into 255 rather than 3.
                  int Destin = Temp1 | Value;         // perform 'or' operation
                  if ( !AllowRollover )
                     {
                     if ( Destin < 0) Destin = 0;      // should never happen in unsigned byte...
                     // A negative Value makes the OR negative, and this clamps it to 0. For
                     // example, 5 | -8 = -3, which becomes 0.
                     if ( Destin > 255 ) Destin = 255;
                     }
                  DestinMatrix[y][x] = (byte) Destin;
                  }
            break;

         case INT16:
         case UINT16:
            short [][] Matrix2 = Operand.GetMatrixOfShorts();
            short [][] DestinMatrix2 = TheOutput.GetMatrixOfShorts();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  {
                  // Matrix2[y][x] is sign-extended before the OR, and the cast keeps the low 16
                  // bits of the result.
                  int Destin = (short) (Matrix2[y][x] | Value);
                  if ( Destin < -32767 ) Destin = -32767;
                  if ( Destin > 32767 ) Destin = 32767;
                  DestinMatrix2[y][x] = (short) Destin;
                  }
            break;

         case INT32:
            int [][] Matrix3 = Operand.GetMatrixOfInts();
            int [][] DestinMatrix3 = TheOutput.GetMatrixOfInts();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  DestinMatrix3[y][x] = Matrix3[y][x] | Value;
            break;
         }
      return TheOutput;
      }



   /**
    * XORs every sample with Value after the same integer conversion as ProcessAnd.
    */
   private STRaster ProcessXor(STRaster Operand, int Value) throws Exception
      {
      STRaster TheOutput = new STRaster();

         // these operations only operate on integer operands, so the input is converted to
         // the closest matching integer type.

      Operand = GetMatchingInputRaster(Operand, IntDataTypes, true);

      int HeightInPixels = Operand.GetHeightInPixels();
      int SamplesPerLine = Operand.GetSamplesPerLine();

      TheOutput.CopyPropertiesButNotData(Operand);
      TheOutput.Allocate();

      switch ( Operand.GetDataType() )
         {
         case UINT8:
            byte [][] Matrix1 = Operand.GetMatrixOfBytes();
            byte [][] DestinMatrix = TheOutput.GetMatrixOfBytes();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  {
                  int Temp1 = ((int) Matrix1[y][x]) & 0xff;
                  // A negative Value or one above 255 can leave the 0..255 range. For example, 10
                  // ^ -1 = -11, which is clamped to 0, and 10 ^ 256 = 266, which is clamped to
                  // 255.
                  int Destin = Temp1 ^ Value;            // perform 'xor' operation
                  if ( !AllowRollover )
                     {
                     if ( Destin < 0) Destin = 0;      // should never happen in unsigned byte...
                     if ( Destin > 255 ) Destin = 255;
                     }
                  DestinMatrix[y][x] = (byte) Destin;
                  }
            break;

         case INT16:
         case UINT16:
            short [][] Matrix2 = Operand.GetMatrixOfShorts();
            short [][] DestinMatrix2 = TheOutput.GetMatrixOfShorts();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  {
                  short Temp = (short) Matrix2[y][x];   // keep negative numbers
                  // The cast back to short keeps only the low 16 bits of the XOR.
                  int Destin = (short) (Temp ^ Value);
                  if ( Destin < -32767 ) Destin = -32767;
                  if ( Destin > 32767 ) Destin = 32767;
                  DestinMatrix2[y][x] = (short) Destin;
                  }
            break;

         case INT32:
            int [][] Matrix3 = Operand.GetMatrixOfInts();
            int [][] DestinMatrix3 = TheOutput.GetMatrixOfInts();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  DestinMatrix3[y][x] = Matrix3[y][x] ^ Value;
            break;
         }
      return TheOutput;
      }



   /**
    * Unlike the other operations, this overwrites TheRaster in place and returns the same object.
    */
   private STRaster ProcessSetToValue(STRaster TheRaster, double Value) throws Exception
      {
      int HeightInPixels = TheRaster.GetHeightInPixels();
      int SamplesPerLine = TheRaster.GetSamplesPerLine();

      switch ( TheRaster.GetDataType() )
         {
         case UINT8:
            // Value is rounded to the nearest integer and then only its low 8 bits are kept. For
            // example, 255.6 rounds to 256, which is stored as 0.
            byte ByteValue = (byte) (int) Math.round(Value);
            byte [][] TheData = TheRaster.GetMatrixOfBytes();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  TheData[y][x] = ByteValue;
            break;

         case INT16:
         case UINT16:
            // Value is rounded, then only its low 16 bits are kept.
            short ByteValue2 = (short) (int) Math.round(Value);
            short [][] TheData2 = TheRaster.GetMatrixOfShorts();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  TheData2[y][x] = ByteValue2;
            break;

         case INT32:
            int ByteValue3 = (int) Math.round(Value);
            int [][] TheData3 = TheRaster.GetMatrixOfInts();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  TheData3[y][x] = ByteValue3;
            break;

         case FLOAT32:
            // Math.round(double) returns a long, so the FLOAT32 fill also loses its fraction: 2.6
            // is stored as 3.0.
            float ByteValue4 = Math.round(Value);
            float [][] TheData4 = TheRaster.GetMatrixOfFloats();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  TheData4[y][x] = ByteValue4;
            break;

         case FLOAT64:
            double [][] TheData5 = TheRaster.GetMatrixOfDoubles();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  TheData5[y][x] = Value;
            break;
         }
      return TheRaster;
      }


   /**
    * Returns an INT32 raster holding the ceiling of each float or double sample. Integer inputs
    * are rejected with an exception before anything is allocated.
    */
   private STRaster ProcessCeiling(STRaster Operand) throws Exception
      {
      STRaster TheOutput = new STRaster();

      int HeightInPixels = Operand.GetHeightInPixels();
      int SamplesPerLine = Operand.GetSamplesPerLine();

      switch ( Operand.GetDataType() )
         {
         case UINT8:
         case INT16:
         case UINT16:
         case INT32:
            throw new Exception("Sorry, the ceiling() function only operates on floating point (float and double) rasters");
         }

         // create an integer Raster for output values.  The ceiling function converts float to integer

      TheOutput.CopyPropertiesButNotData(Operand);
      // The type is changed after copying the properties, so the output keeps the operand's
      // dimensions but is allocated as ints.
      TheOutput.SetDataType(STRaster.DATA_TYPE.INT32);
      TheOutput.Allocate();


      switch ( Operand.GetDataType() )
         {
         case FLOAT32:
            float [][] Matrix1 = Operand.GetMatrixOfFloats();
            int [][] DestinMatrix = TheOutput.GetMatrixOfInts();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                   DestinMatrix[y][x] = (int) Math.ceil(Matrix1[y][x]);
            break;

          case FLOAT64:
             double [][] Matrix2 = Operand.GetMatrixOfDoubles();
             int [][] DestinMatrix2 = TheOutput.GetMatrixOfInts();
             for ( int y = 0; y < HeightInPixels; y++ )
                for ( int x = 0; x < SamplesPerLine; x++ )
                   DestinMatrix2[y][x] = (int) Math.ceil(Matrix2[y][x]);
             break;
         }
      return TheOutput;
      }


   /**
    * Same structure as ProcessCeiling, but rounding toward negative infinity. For example,
    * floor(-2.1) = -3.
    */
   private STRaster ProcessFloor(STRaster Operand) throws Exception
      {
      STRaster TheOutput = new STRaster();

      int HeightInPixels = Operand.GetHeightInPixels();
      int SamplesPerLine = Operand.GetSamplesPerLine();

      switch ( Operand.GetDataType() )
         {
         case UINT8:
         case INT16:
         case UINT16:
         case INT32:
            throw new Exception("Sorry, the floor() function only operates on floating point (float and double) rasters");
         }

         // create an integer Raster for output values.  The floor function converts float to integer

      TheOutput.CopyPropertiesButNotData(Operand);
      TheOutput.SetDataType(STRaster.DATA_TYPE.INT32);
      TheOutput.Allocate();


      switch ( Operand.GetDataType() )
         {
         case FLOAT32:
            float [][] Matrix1 = Operand.GetMatrixOfFloats();
            int [][] DestinMatrix = TheOutput.GetMatrixOfInts();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                   DestinMatrix[y][x] = (int) Math.floor(Matrix1[y][x]);
            break;

          case FLOAT64:
             double [][] Matrix2 = Operand.GetMatrixOfDoubles();
             int [][] DestinMatrix2 = TheOutput.GetMatrixOfInts();
             for ( int y = 0; y < HeightInPixels; y++ )
                for ( int x = 0; x < SamplesPerLine; x++ )
                   DestinMatrix2[y][x] =  (int) Math.floor(Matrix2[y][x]);
             break;
         }
      return TheOutput;
      }


   /**
    * Same structure as ProcessCeiling, using Math.round. Halves round up, so 2.5 gives 3 and -2.5
    * gives -2.
    */
   private STRaster ProcessRound(STRaster Operand) throws Exception
      {
      STRaster TheOutput = new STRaster();

      int HeightInPixels = Operand.GetHeightInPixels();
      int SamplesPerLine = Operand.GetSamplesPerLine();

      switch ( Operand.GetDataType() )
         {
         case UINT8:
         case INT16:
         case UINT16:
         case INT32:
            throw new Exception("Sorry, the round() function only operates on floating point (float and double) rasters");
         }

         // create an integer Raster for output values.  The round function converts float to integer

      TheOutput.CopyPropertiesButNotData(Operand);
      TheOutput.SetDataType(STRaster.DATA_TYPE.INT32);
      TheOutput.Allocate();


      switch ( Operand.GetDataType() )
         {
         case FLOAT32:
            float [][] Matrix1 = Operand.GetMatrixOfFloats();
            int [][] DestinMatrix = TheOutput.GetMatrixOfInts();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                   DestinMatrix[y][x] = (int) Math.round(Matrix1[y][x]);
            break;

          case FLOAT64:
             double [][] Matrix2 = Operand.GetMatrixOfDoubles();
             int [][] DestinMatrix2 = TheOutput.GetMatrixOfInts();
             for ( int y = 0; y < HeightInPixels; y++ )
                for ( int x = 0; x < SamplesPerLine; x++ )
                   DestinMatrix2[y][x] =  (int) Math.round(Matrix2[y][x]);
             break;
         }
      return TheOutput;
      }



   /**
    * Caps every sample at Value, keeping the smaller of the two. The output has the operand's
    * type, and Value is truncated, not rounded, when stored into an integer type.
    */
   private STRaster ProcessMin(STRaster Operand, double Value) throws Exception
      {
      STRaster TheOutput = new STRaster();

      int HeightInPixels = Operand.GetHeightInPixels();
      int SamplesPerLine = Operand.GetSamplesPerLine();

      TheOutput.CopyPropertiesButNotData(Operand);
      TheOutput.Allocate();

      switch ( Operand.GetDataType() )
         {
         case UINT8:
            byte [][] Matrix1 = Operand.GetMatrixOfBytes();
            byte [][] DestinMatrix = TheOutput.GetMatrixOfBytes();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  {
                  // The sample is compared as unsigned, 0..255, against Value.
                  int Destin = ((int) Matrix1[y][x]) & 0xff;
                  // For example, Value = 200.7 becomes 200. The byte cast makes it -56, and the
                  // byte store on the next line writes the same bits as 200.
                  if ( Value < Destin ) Destin = (byte) (int) Value;
                  DestinMatrix[y][x] = (byte) Destin;
                  }
            break;

         case INT16:
         case UINT16:
            short [][] Matrix2 = Operand.GetMatrixOfShorts();
            short [][] DestinMatrix2 = TheOutput.GetMatrixOfShorts();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  {
                  short Destin = Matrix2[y][x];
                  // The short is compared as signed. Value is truncated to int, then only its low
                  // 16 bits are kept.
                  if ( Value < Destin ) Destin = (short) (int) Value;
                  DestinMatrix2[y][x] = Destin;
                  }
            break;

         case INT32:
            int [][] Matrix3 = Operand.GetMatrixOfInts();
            int [][] DestinMatrix3 = TheOutput.GetMatrixOfInts();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  {
                  int Destin = Matrix3[y][x];
                  // (int) on a double truncates toward zero and saturates outside the int range.
                  if ( Value < Destin ) Destin = (int) Value;
                  DestinMatrix3[y][x] = (int) Destin;
                  }
            break;

         case FLOAT32:
            float [][] Matrix4 = Operand.GetMatrixOfFloats();
            float [][] DestinMatrix4 = TheOutput.GetMatrixOfFloats();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  {
                  float Destin = Matrix4[y][x];
                  if ( Value < Destin ) Destin = (float) Value;
                  DestinMatrix4[y][x] = (float) Destin;
                  }
            break;

           case FLOAT64:
              double [][] Matrix5 = Operand.GetMatrixOfDoubles();
              double [][] DestinMatrix5 = TheOutput.GetMatrixOfDoubles();
              for ( int y = 0; y < HeightInPixels; y++ )
                 for ( int x = 0; x < SamplesPerLine; x++ )
                    {
                    double Destin = Matrix5[y][x];
                    if ( Value < Destin ) Destin = (double) Value;
                    DestinMatrix5[y][x] = Destin;
                    }
              break;
         }
      return TheOutput;
      }


}
