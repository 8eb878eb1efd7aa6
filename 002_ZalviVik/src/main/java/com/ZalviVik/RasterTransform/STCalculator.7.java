package com.ZalviVik.RasterTransform;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRasterCombiner;

@STScriptingClass
public class STCalculator extends STTransformRasterCombiner {
    /**
     * Clamps every sample from below so that no output sample is less than Value; each sample
     * becomes the larger of itself and Value. A NaN Value never compares greater, so with NaN
     * every sample is copied unchanged.
     */
    private STRaster ProcessMax(STRaster Operand, double Value) throws Exception{
            STRaster TheOutput = new STRaster();

            int HeightInPixels = Operand.GetHeightInPixels();
            int SamplesPerLine = Operand.GetSamplesPerLine();

            // Output takes the operand's size and data type, so each case below writes the same
            // matrix type it reads.
            TheOutput.CopyPropertiesButNotData(Operand);

            // Allocate must follow CopyPropertiesButNotData, since the matrices it creates depend
            // on the copied dimensions and type.
            TheOutput.Allocate();

            // Only the listed data types are written; for any other type the output is returned
            // with whatever Allocate left in it.
            switch (Operand.GetDataType()) {
                case INT32:
                {
                    int TheInputMatrix[][] = Operand.GetMatrixOfInts();
                    int TheOutputMatrix[][] = TheOutput.GetMatrixOfInts();
                    int Destin;

                    for (int y = 0; y < HeightInPixels; y++) {
                        for (int x = 0; x < SamplesPerLine; x++) {
                            Destin = TheInputMatrix[y][x];

                            // The comparison is made in double precision before Value is narrowed
                            // to int.
                            if (Value > Destin)
                                Destin = (int) Value;

                            TheOutputMatrix[y][x] = Destin;
                        }
                    }

                }
                break;

                case FLOAT32:
                {
                    float TheInputMatrix[][] = Operand.GetMatrixOfFloats();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();
                    float Destin;

                    for (int y = 0; y < HeightInPixels; y++) {
                        for (int x = 0; x < SamplesPerLine; x++) {
                            Destin = TheInputMatrix[y][x];

                            // As in the int case, the comparison is made in double precision
                            // before narrowing.
                            if (Value > Destin)
                                Destin = (float) Value;

                            TheOutputMatrix[y][x] = Destin;
                        }
                    }
                }
                break;

                case FLOAT64:
                {
                    double TheInputMatrix[][] = Operand.GetMatrixOfDoubles();
                    double TheOutputMatrix[][] = TheOutput.GetMatrixOfDoubles();
                    double Destin;

                    for (int y = 0; y < HeightInPixels; y++) {
                        for (int x = 0; x < SamplesPerLine; x++) {
                            Destin = TheInputMatrix[y][x];

                            if (Value > Destin)
                                Destin = Value;

                            TheOutputMatrix[y][x] = Destin;
                        }
                    }
                }
                break;

                case UINT8:
                {
                    byte TheInputMatrix[][] = Operand.GetMatrixOfBytes();
                    byte TheOutputMatrix[][] = TheOutput.GetMatrixOfBytes();
                    int Destin;

                    for (int y = 0; y < HeightInPixels; y++) {
                        for (int x = 0; x < SamplesPerLine; x++) {
                            // Masking with 0xFF reads the byte as 0 to 255 instead of Java's
                            // signed -128 to 127. For example, the byte -1 becomes 255.
                            Destin = TheInputMatrix[y][x] & 0xFF;

                            // The comparison uses the unsigned 0 to 255 reading from the line
                            // above.
                            if (Value > Destin)
                                Destin = (byte) Value;

                            // Narrowing back to byte keeps the low 8 bits, which is the same 0 to
                            // 255 pattern that was read.
                            TheOutputMatrix[y][x] = (byte) Destin;
                        }
                    }
                }
                break;

                // INT16 and UINT16 share this branch and read samples through Java's signed short.
                case INT16:
                case UINT16:
                {
                    short TheInputMatrix[][] = Operand.GetMatrixOfShorts();
                    short TheOutputMatrix[][] = TheOutput.GetMatrixOfShorts();
                    short Destin;

                    for (int y = 0; y < HeightInPixels; y++) {
                        for (int x = 0; x < SamplesPerLine; x++) {
                            // Samples are read without a mask, so a stored pattern at or above
                            // 0x8000 compares as a negative number.
                            Destin = TheInputMatrix[y][x];

                            if (Value > Destin)
                                Destin = (short) Value;

                            TheOutputMatrix[y][x] = Destin;
                        }
                    }
                }
                break;
            }

            return TheOutput;
        }

        /**
         * Replaces each sample with e raised to that sample. Large inputs overflow to Infinity;
         * for example, exp(89) is already beyond the float range.
         */
        private STRaster ProcessExp(STRaster TheInput) throws Exception {
            // We always outputs a float given that we take the exp of a value
            TheInput = GetMatchingInputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32, false);
            // The output is made as FLOAT32; the FLOAT64 case below writes it as doubles.
            STRaster TheOutput = GetMatchingOutputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32);

            int HeightInPixels = TheInput.GetHeightInPixels();
            int SamplesPerLine = TheInput.GetSamplesPerLine();

            // The switch is on the raster returned by GetMatchingInputRaster, not on the caller's
            // original raster.
            switch (TheInput.GetDataType())
            {
                case INT32:
                {
                    int TheInputMatrix[][] = TheInput.GetMatrixOfInts();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            TheOutputMatrix[y][x] = (float)Math.exp(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;

                case FLOAT32:
                {
                    float TheInputMatrix[][] = TheInput.GetMatrixOfFloats();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            TheOutputMatrix[y][x] = (float)Math.exp(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;

                case FLOAT64:
                {
                    double TheInputMatrix[][] = TheInput.GetMatrixOfDoubles();
                    double TheOutputMatrix[][] = TheOutput.GetMatrixOfDoubles();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            TheOutputMatrix[y][x] = Math.exp(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;

                case UINT8:
                {
                    byte TheInputMatrix[][] = TheInput.GetMatrixOfBytes();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();

                    int Temp;

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            // Masking makes the exponent 0 to 255. Most of that range overflows
                            // float: exp(100) and above become Infinity.
                            Temp = TheInputMatrix[y][x] & 0xFF;

                            TheOutputMatrix[y][x] = (float)Math.exp(Temp);
                        }
                    }
                }
                break;

                case INT16:
                case UINT16:
                {
                    short TheInputMatrix[][] = TheInput.GetMatrixOfShorts();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            // Short samples are used as signed values, so a stored 0xFFFF gives
                            // exp(-1).
                            TheOutputMatrix[y][x] = (float)Math.exp(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;
            }

            return TheOutput;
        }

        /**
         * Replaces each sample with its natural log. A zero sample gives -Infinity and a negative
         * sample gives NaN; neither throws.
         */
        private STRaster ProcessLog(STRaster TheInput) throws Exception
        {
            // Always output a float given that we take the log of the value
            TheInput = GetMatchingInputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32, false);
            // The output is made as FLOAT32; the FLOAT64 case below writes it as doubles.
            STRaster TheOutput = GetMatchingOutputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32);

            int HeightInPixels = TheInput.GetHeightInPixels();
            int SamplesPerLine = TheInput.GetSamplesPerLine();

            // The switch is on the raster returned by GetMatchingInputRaster, not on the caller's
            // original raster.
            switch (TheInput.GetDataType())
            {
                case INT32:
                {
                    int TheInputMatrix[][] = TheInput.GetMatrixOfInts();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            TheOutputMatrix[y][x] = (float)Math.log(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;

                case FLOAT32:
                {
                    float TheInputMatrix[][] = TheInput.GetMatrixOfFloats();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            TheOutputMatrix[y][x] = (float)Math.log( TheInputMatrix[y][x]);
                        }
                    }
                 }
                break;

                case FLOAT64:
                {
                    double TheInputMatrix[][] = TheInput.GetMatrixOfDoubles();
                    double TheOutputMatrix[][] = TheOutput.GetMatrixOfDoubles();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            TheOutputMatrix[y][x] = Math.log(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;

                case UINT8:
                {
                    byte TheInputMatrix[][] = TheInput.GetMatrixOfBytes();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();
                    int Temp;

                    for (int y = 0; y < HeightInPixels; y++) {
                        for (int x = 0; x < SamplesPerLine; x++) {
                            // Masking keeps byte samples non-negative, so the result here is never
                            // NaN; a 0 sample still gives -Infinity.
                            Temp = TheInputMatrix[y][x] & 0xFF;

                            TheOutputMatrix[y][x] = (float)Math.log(Temp);
                        }
                    }
                }
                break;

                case INT16:
                case UINT16:
                {
                    short TheInputMatrix[][] = TheInput.GetMatrixOfShorts();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();

                    for (int y = 0; y < HeightInPixels; y++) {
                        for (int x = 0; x < SamplesPerLine; x++) {
                            // Short samples are read as signed, so patterns at or above 0x8000 are
                            // negative and give NaN.
                            TheOutputMatrix[y][x] = (float)Math.log(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;
            }

            return TheOutput;
        }

        /**
         * Replaces each sample with its arctangent in radians. The result always lies between
         * -pi/2 and pi/2, so it never overflows.
         */
        private STRaster ProcessArcTan(STRaster TheInput) throws Exception
        {
            // Always output a float given that we take the arctan of the value
            TheInput = GetMatchingInputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32, false);
            // The output is made as FLOAT32; the FLOAT64 case below writes it as doubles.
            STRaster TheOutput = GetMatchingOutputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32);

            int HeightInPixels = TheInput.GetHeightInPixels();
            int SamplesPerLine = TheInput.GetSamplesPerLine();

            // The switch is on the raster returned by GetMatchingInputRaster, not on the caller's
            // original raster.
            switch (TheInput.GetDataType())
            {
                case INT32:
                {
                    int TheInputMatrix[][] = TheInput.GetMatrixOfInts();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            TheOutputMatrix[y][x] = (float)Math.atan(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;

                case FLOAT32:
                {
                    float TheInputMatrix[][] = TheInput.GetMatrixOfFloats();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            TheOutputMatrix[y][x] = (float)Math.atan(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;

                case FLOAT64:
                {
                    double TheInputMatrix[][] = TheInput.GetMatrixOfDoubles();
                    double TheOutputMatrix[][] = TheOutput.GetMatrixOfDoubles();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            TheOutputMatrix[y][x] = Math.atan(TheInputMatrix[y][x]);

                        }
                    }
                }
                break;

                case UINT8:
                {
                    byte TheInputMatrix[][] = TheInput.GetMatrixOfBytes();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();
                    int Temp;

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            // Masking gives 0 to 255, so every result here lies in [0, pi/2).
                            Temp = TheInputMatrix[y][x] & 0xFF;

                            TheOutputMatrix[y][x] = (float)Math.atan(Temp);
                        }
                    }
                }
                break;

                case INT16:
                case UINT16:
                {
                    short TheInputMatrix[][] = TheInput.GetMatrixOfShorts();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            // Short samples are read as signed, so a stored 0xFFFF gives atan(-1),
                            // which is -pi/4.
                            TheOutputMatrix[y][x] = (float)Math.atan(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;
            }

            return TheOutput;
        }

        /**
         * Replaces each sample with its arccosine in radians, from 0 to pi. Any sample outside
         * [-1, 1] gives NaN.
         */
        private STRaster ProcessArcCos(STRaster TheInput) throws Exception
        {
            // Always output a float given that we take the arccos of the value
            TheInput = GetMatchingInputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32, false);
            // The output is made as FLOAT32; the FLOAT64 case below writes it as doubles.
            STRaster TheOutput = GetMatchingOutputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32);

            int HeightInPixels = TheInput.GetHeightInPixels();
            int SamplesPerLine = TheInput.GetSamplesPerLine();

            // The switch is on the raster returned by GetMatchingInputRaster, not on the caller's
            // original raster.
            switch (TheInput.GetDataType())
            {
                case INT32:
                {
                    int TheInputMatrix[][] = TheInput.GetMatrixOfInts();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            // Only the integers -1, 0 and 1 give a number here: pi, pi/2 and 0.
                            // All other integers give NaN.
                            TheOutputMatrix[y][x] = (float)Math.acos(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;

                case FLOAT32:
                {
                    float TheInputMatrix[][] = TheInput.GetMatrixOfFloats();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            TheOutputMatrix[y][x] = (float)Math.acos(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;

                case FLOAT64:
                {
                    double TheInputMatrix[][] = TheInput.GetMatrixOfDoubles();
                    double TheOutputMatrix[][] = TheOutput.GetMatrixOfDoubles();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            TheOutputMatrix[y][x] = Math.acos(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;

                case UINT8:
                {
                    byte TheInputMatrix[][] = TheInput.GetMatrixOfBytes();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();
                    int Temp;

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            // Masking gives 0 to 255, so only the samples 0 and 1 give a number,
                            // pi/2 and 0. All others give NaN.
                            Temp = TheInputMatrix[y][x] & 0xFF;

                            TheOutputMatrix[y][x] = (float)Math.acos(Temp);
                        }
                    }
                }
                break;

                case INT16:
                case UINT16:
                {
                    short TheInputMatrix[][] = TheInput.GetMatrixOfShorts();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            // Short samples are read as signed, so a stored 0xFFFF is -1 and gives
                            // pi.
                            TheOutputMatrix[y][x] = (float)Math.acos(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;
            }

            return TheOutput;
        }

        /**
         * Replaces each sample with its arcsine in radians, from -pi/2 to pi/2. Any sample outside
         * [-1, 1] gives NaN.
         */
        private STRaster ProcessArcSin(STRaster TheInput) throws Exception
        {
            // Always output a float given that we take the arcsin of the value
            TheInput = GetMatchingInputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32, false);
            // The output is made as FLOAT32; the FLOAT64 case below writes it as doubles.
            STRaster TheOutput = GetMatchingOutputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32);

            int HeightInPixels = TheInput.GetHeightInPixels();
            int SamplesPerLine = TheInput.GetSamplesPerLine();

            // The switch is on the raster returned by GetMatchingInputRaster, not on the caller's
            // original raster.
            switch (TheInput.GetDataType())
            {
                case INT32:
                {
                    int TheInputMatrix[][] = TheInput.GetMatrixOfInts();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            // Only the integers -1, 0 and 1 give a number here. All other integers
                            // give NaN.
                            TheOutputMatrix[y][x] = (float)Math.asin(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;

                case FLOAT32:
                {
                    float TheInputMatrix[][] = TheInput.GetMatrixOfFloats();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            TheOutputMatrix[y][x] = (float)Math.asin(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;

                case FLOAT64:
                {
                    double TheInputMatrix[][] = TheInput.GetMatrixOfDoubles();
                    double TheOutputMatrix[][] = TheOutput.GetMatrixOfDoubles();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            TheOutputMatrix[y][x] = Math.asin(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;

                case UINT8:
                {
                    byte TheInputMatrix[][] = TheInput.GetMatrixOfBytes();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();
                    int Temp;

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            // Masking gives 0 to 255, so only the samples 0 and 1 give a number, 0
                            // and pi/2. All others give NaN.
                            Temp = TheInputMatrix[y][x] & 0xFF;

                            TheOutputMatrix[y][x] = (float)Math.asin(Temp);
                        }
                    }
                }
                break;

                case INT16:
                case UINT16:
                {
                    short TheInputMatrix[][] = TheInput.GetMatrixOfShorts();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            // Short samples are read as signed, so a stored 0xFFFF is -1 and gives
                            // -pi/2.
                            TheOutputMatrix[y][x] = (float)Math.asin(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;
            }

            return TheOutput;
        }

        /**
         * Replaces each sample with its tangent, taken in radians. The result is unbounded and
         * swings sign as samples cross odd multiples of pi/2.
         */
        private STRaster ProcessTan(STRaster TheInput) throws Exception
        {
            // Always output a float given that we take the tan of the value
            TheInput = GetMatchingInputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32, false);
            // The output is made as FLOAT32; the FLOAT64 case below writes it as doubles.
            STRaster TheOutput = GetMatchingOutputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32);

            int HeightInPixels = TheInput.GetHeightInPixels();
            int SamplesPerLine = TheInput.GetSamplesPerLine();

            // The switch is on the raster returned by GetMatchingInputRaster, not on the caller's
            // original raster.
            switch (TheInput.GetDataType())
            {
                case INT32:
                {
                    int TheInputMatrix[][] = TheInput.GetMatrixOfInts();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            // Integer samples are used as radians, not degrees. For example, the
                            // sample 1 gives about 1.557.
                            TheOutputMatrix[y][x] = (float)Math.tan(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;

                case FLOAT32:
                {
                    float TheInputMatrix[][] = TheInput.GetMatrixOfFloats();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            // Near odd multiples of pi/2 the tangent becomes very large. Narrowing
                            // to float can then lose precision, or overflow to Infinity once it
                            // passes the float range.
                            TheOutputMatrix[y][x] = (float)Math.tan(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;

                case FLOAT64:
                {
                    double TheInputMatrix[][] = TheInput.GetMatrixOfDoubles();
                    double TheOutputMatrix[][] = TheOutput.GetMatrixOfDoubles();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            TheOutputMatrix[y][x] = Math.tan(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;

                case UINT8:
                {
                    byte TheInputMatrix[][] = TheInput.GetMatrixOfBytes();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();
                    int Temp;

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            // Masking makes the angle 0 to 255 radians.
                            Temp = TheInputMatrix[y][x] & 0xFF;

                            TheOutputMatrix[y][x] = (float)Math.tan(Temp);
                        }
                    }
                }
                break;

                case INT16:
                case UINT16:
                {
                    short TheInputMatrix[][] = TheInput.GetMatrixOfShorts();
                    float TheOutputMatrix[][] = TheOutput.GetMatrixOfFloats();

                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        for (int x = 0; x < SamplesPerLine; x++)
                        {
                            // Short samples are read as signed, so a stored 0xFFFF is -1 radian
                            // and gives about -1.557.
                            TheOutputMatrix[y][x] = (float)Math.tan(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;
            }

            return TheOutput;
    }
}
