package com.ZalviVik.RasterTransform;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRasterCombiner;

@STScriptingClass
public class STCalculator extends STTransformRasterCombiner {
    public static enum FUNCTION {
        NONE, ABSOLUTE_VALUE, ADD, DIVIDE, MULTIPLY, SUBTRACT, POWER, EQUAL, NOT_EQUAL, GREATER_THAN, 
        LESS_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN_OR_EQUAL, E, PI, SET_TO_VALUE, CEILING, FLOOR, 
        ROUND, MIN, MAX, EXPONENTIAL, NATURAL_LOG, ARC_COSINE, ARC_SINE, ARC_TANGENT, COSINE, SINE, 
        TANGENT, AND, NOT, OR, XOR };
    /**
     * These type groups are passed to GetMatchingInputRaster to pick the form a raster is
     * converted to before an operation.
     */
    private STRaster.DATA_TYPE[] FloatDataTypes = {STRaster.DATA_TYPE.FLOAT32, STRaster.DATA_TYPE.FLOAT64};
    private STRaster.DATA_TYPE[] IntDataTypes = {STRaster.DATA_TYPE.UINT8, STRaster.DATA_TYPE.UINT16,
            STRaster.DATA_TYPE.INT16, STRaster.DATA_TYPE.INT32};
    private STRaster.DATA_TYPE[] SignedDataTypes = {STRaster.DATA_TYPE.INT32, STRaster.DATA_TYPE.FLOAT32,
            STRaster.DATA_TYPE.FLOAT64};
    /**
     * This is the operation to apply. NONE is the initial value until a function is chosen.
     */
    private FUNCTION TheFunction = FUNCTION.NONE;
    private boolean UseLayer = true;

    private double TheValue = 0.0;
    /**
     * This applies only to UINT8 results. When false they are clamped to 0..255, and when true
     * they wrap modulo 256. The 16-bit paths always clamp.
     */
    private boolean AllowRollover = false;    

    private STRaster ProcessAbsolute (STRaster TheRaster) throws Exception {
        int HeightInPixels = TheRaster.GetHeightInPixels ();
        int SamplesPerLine = TheRaster.GetSamplesPerLine ();

        STRaster.DATA_TYPE DataType;
        
        // The raster is first converted to a signed type, so UINT8 and UINT16 never reach the
        // switch and only the three signed cases are needed.
        TheRaster = GetMatchingInputRaster (TheRaster, SignedDataTypes, true);
        DataType = TheRaster.GetDataType ();

        switch (DataType) {
            case INT32: {
                int[][] TheData;
                TheData = TheRaster.GetMatrixOfInts ();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // Math.abs(Integer.MIN_VALUE) returns Integer.MIN_VALUE itself, so that
                        // one value stays negative.
                        TheData[y][x] = Math.abs (TheData[y][x]);
                    }
                }
                break;
            }
            case FLOAT32: {
                float[][] TheData;
                TheData = TheRaster.GetMatrixOfFloats ();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        TheData[y][x] = (float) Math.abs (TheData[y][x]);
                    }
                }
                break;
            }
            case FLOAT64: {
                double[][] TheData;
                TheData = TheRaster.GetMatrixOfDoubles ();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        TheData[y][x] = Math.abs (TheData[y][x]);
                    }
                }
                break;
            }
        }       // end of switch (<band_data_type>)
        // The data is changed in place through the matrix reference. Calling this afterward tells
        // the raster its contents changed.
        TheRaster.RasterChanged ();

        return TheRaster;
    }
    private STRaster ProcessAdd (STRaster Operand1, STRaster Operand2) throws Exception {
        int HeightInPixels = Operand1.GetHeightInPixels ();
        int SamplesPerLine = Operand1.GetSamplesPerLine ();

        // Each binary operation writes to a fresh raster with Operand1's properties. Its inputs
        // are left unmodified, unlike ProcessAbsolute, which writes in place.
        STRaster TheOutput = new STRaster ();
        TheOutput.CopyPropertiesButNotData (Operand1);
        TheOutput.Allocate ();

        // Only Operand1's type selects the branch. Operand2 is read with the same accessor, so it
        // must hold the same type and at least the same dimensions, or the matrix reads fail. Any
        // type not listed leaves the output allocated but unfilled.
        switch (Operand1.GetDataType ()) {
            case INT32: {
                int[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfInts ();
                Matrix2 = Operand2.GetMatrixOfInts ();
                DestinMatrix = TheOutput.GetMatrixOfInts ();

                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // Int addition wraps silently on overflow, and this type has no clamp and
                        // ignores AllowRollover.
                        DestinMatrix[y][x] = Matrix1[y][x] + Matrix2[y][x];
                    }
                }
                break;
            }
            case FLOAT32: {
                float[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfFloats ();
                Matrix2 = Operand2.GetMatrixOfFloats ();
                DestinMatrix = TheOutput.GetMatrixOfFloats ();

                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        DestinMatrix[y][x] =  Matrix1[y][x] + Matrix2[y][x];
                    }
                }
                break;
            }
            case FLOAT64: {
                double[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfDoubles ();
                Matrix2 = Operand2.GetMatrixOfDoubles ();
                DestinMatrix = TheOutput.GetMatrixOfDoubles ();

                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        DestinMatrix[y][x] =  Matrix1[y][x] + Matrix2[y][x];
                    }
                }
                break;
            }
            case UINT8: {
                int Temp1, Temp2, Destin;
                byte[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfBytes ();
                Matrix2 = Operand2.GetMatrixOfBytes ();
                DestinMatrix = TheOutput.GetMatrixOfBytes ();
                
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // Masking with 0xff reads the byte as 0..255. Without it, Java's signed
                        // byte would make 200 read as -56.
                        Temp1 = Matrix1[y][x] & 0xff;
                        Temp2 = Matrix2[y][x] & 0xff;
                        // With AllowRollover false the result saturates, so 200 + 100 stores 255.
                        // With it true the byte cast wraps, so 200 + 100 stores 44.
                        Destin = Temp1 + Temp2;
                        if (!AllowRollover) {
                            if (Destin < 0) {
                                Destin = 0;
                            }
                            if (Destin > 255) {
                                Destin = 255;
                            }
                        }
                        DestinMatrix[y][x] = (byte)Destin;
                    }
                }
                break;
            }
            case INT16:
            case UINT16: {
                int Destin;
                short[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfShorts ();
                Matrix2 = Operand2.GetMatrixOfShorts ();
                DestinMatrix = TheOutput.GetMatrixOfShorts ();
                
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        Destin = Matrix1[y][x] + Matrix2[y][x];
                        // Two signed shorts sum to at most 65534 and at least -65536, so the int
                        // sum never overflows before clamping. UINT16 samples are read signed
                        // here, so 40000 arrives as -25536.
                        if (Destin < -32767) {
                            // The floor is -32767 rather than Short.MIN_VALUE, so -32768 is never
                            // produced by this path even when both inputs are -32768.
                            Destin = -32767;
                        }
                        if (Destin > 32767) {
                            Destin = 32767;
                        }
                        DestinMatrix[y][x] = (short)Destin;
                    }
                }
                break;
            }
        }       // end of switch (<band_data_type>)
        TheOutput.RasterChanged ();

        return TheOutput;
    }        
    private STRaster ProcessSubtract (STRaster Operand1, STRaster Operand2) throws Exception {
        STRaster TheOutput = new STRaster ();

        int HeightInPixels = Operand1.GetHeightInPixels ();
        int SamplesPerLine = Operand1.GetSamplesPerLine ();

        TheOutput.CopyPropertiesButNotData (Operand1);
        TheOutput.Allocate ();

        switch (Operand1.GetDataType ()) {
            case INT32: {
                int[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfInts ();
                Matrix2 = Operand2.GetMatrixOfInts ();
                DestinMatrix = TheOutput.GetMatrixOfInts ();

                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        DestinMatrix[y][x] = Matrix1[y][x] - Matrix2[y][x];
                    }
                }
                break;
            }
            case FLOAT32: {
                float[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfFloats ();
                Matrix2 = Operand2.GetMatrixOfFloats ();
                DestinMatrix = TheOutput.GetMatrixOfFloats ();

                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        DestinMatrix[y][x] =  Matrix1[y][x] - Matrix2[y][x];
                    }
                }
                break;
            }
            case FLOAT64: {
                double[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfDoubles ();
                Matrix2 = Operand2.GetMatrixOfDoubles ();
                DestinMatrix = TheOutput.GetMatrixOfDoubles ();

                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        DestinMatrix[y][x] =  Matrix1[y][x] - Matrix2[y][x];
                    }
                }
                break;
            }
            case UINT8: {
                int Temp1, Temp2, Destin;
                byte[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfBytes ();
                Matrix2 = Operand2.GetMatrixOfBytes ();
                DestinMatrix = TheOutput.GetMatrixOfBytes ();
                
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        Temp1 = Matrix1[y][x] & 0xff;
                        Temp2 = Matrix2[y][x] & 0xff;
                        // A negative difference only occurs here, so the lower clamp matters for
                        // subtraction. For example, 10 - 20 stores 0, or 246 when rollover is
                        // allowed.
                        Destin = Temp1 - Temp2;
                        if (!AllowRollover) {
                            if (Destin < 0) {
                                Destin = 0;
                            }
                            if (Destin > 255) {
                                Destin = 255;
                            }
                        }
                        DestinMatrix[y][x] = (byte)Destin;
                    }
                }
                break;
            }
            case INT16:
            case UINT16: {
                int Destin;
                short[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfShorts ();
                Matrix2 = Operand2.GetMatrixOfShorts ();
                DestinMatrix = TheOutput.GetMatrixOfShorts ();

                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        Destin = Matrix1[y][x] - Matrix2[y][x];
                        if (Destin < -32767) {
                            Destin = -32767;
                        }
                        if (Destin > 32767) {
                            Destin = 32767;
                        }
                        DestinMatrix[y][x] = (short)Destin;
                    }
                }
                break;
            }
        }       // end of switch (<operand_1_data_type>)
        TheOutput.RasterChanged ();

        return TheOutput;
    }        
    private STRaster ProcessMultiply (STRaster Operand1, STRaster Operand2) throws Exception {
        STRaster TheOutput = new STRaster ();

        int HeightInPixels = Operand1.GetHeightInPixels ();
        int SamplesPerLine = Operand1.GetSamplesPerLine ();

        TheOutput.CopyPropertiesButNotData (Operand1);
        TheOutput.Allocate ();

        switch (Operand1.GetDataType ()) {
            case INT32: {
                int[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfInts ();
                Matrix2 = Operand2.GetMatrixOfInts ();
                DestinMatrix = TheOutput.GetMatrixOfInts ();

                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        DestinMatrix[y][x] = Matrix1[y][x] * Matrix2[y][x];
                    }
                }
                break;
            }
            case FLOAT32: {
                float[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfFloats ();
                Matrix2 = Operand2.GetMatrixOfFloats ();
                DestinMatrix = TheOutput.GetMatrixOfFloats ();

                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        DestinMatrix[y][x] =  Matrix1[y][x] * Matrix2[y][x];
                    }
                }
                break;
            }
            case FLOAT64: {
                double[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfDoubles ();
                Matrix2 = Operand2.GetMatrixOfDoubles ();
                DestinMatrix = TheOutput.GetMatrixOfDoubles ();

                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        DestinMatrix[y][x] =  Matrix1[y][x] * Matrix2[y][x];
                    }
                }
                break;
            }
            case UINT8: {
                int Temp1, Temp2, Destin;
                byte[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfBytes ();
                Matrix2 = Operand2.GetMatrixOfBytes ();
                DestinMatrix = TheOutput.GetMatrixOfBytes ();
                
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        Temp1 = Matrix1[y][x] & 0xff;
                        Temp2 = Matrix2[y][x] & 0xff;
                        // The product of two unsigned bytes is at most 255 * 255 = 65025, which
                        // fits an int. With rollover the byte cast keeps only the low 8 bits, so
                        // 16 * 16 = 256 stores 0.
                        Destin = Temp1 * Temp2;
                        if (!AllowRollover) {
                            if (Destin < 0) {
                                Destin = 0;
                            }
                            if (Destin > 255) {
                                Destin = 255;
                            }
                        }
                        DestinMatrix[y][x] = (byte)Destin;
                    }
                }
                break;
            }
            case INT16:
            case UINT16: {
                int Destin;
                short[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfShorts ();
                Matrix2 = Operand2.GetMatrixOfShorts ();
                DestinMatrix = TheOutput.GetMatrixOfShorts ();
                
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // Two shorts multiply to at most 32768 * 32768 = 1073741824, which still
                        // fits an int, so the clamp sees the true product. For example, 200 * 200
                        // = 40000 clamps to 32767.
                        Destin = Matrix1[y][x] * Matrix2[y][x];
                        if (Destin < -32767) {
                            Destin = -32767;
                        }
                        if (Destin > 32767) {
                            Destin = 32767;
                        }
                        DestinMatrix[y][x] = (short)Destin;
                    }
                }
                break;
            }
        }       // end of switch (<band_data_type>)
        TheOutput.RasterChanged ();

        return TheOutput;
    }        
    private STRaster ProcessDivide (STRaster Operand1, STRaster Operand2) throws Exception {
        STRaster TheOutput = new STRaster ();

        int HeightInPixels = Operand1.GetHeightInPixels ();
        int SamplesPerLine = Operand1.GetSamplesPerLine ();

        TheOutput.CopyPropertiesButNotData (Operand1);
        TheOutput.Allocate ();

        switch (Operand1.GetDataType ()) {
            case INT32: {
                int[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfInts ();
                Matrix2 = Operand2.GetMatrixOfInts ();
                DestinMatrix = TheOutput.GetMatrixOfInts ();

                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // A zero divisor throws ArithmeticException. Integer.MIN_VALUE / -1 wraps
                        // back to Integer.MIN_VALUE without any error.
                        DestinMatrix[y][x] = Matrix1[y][x] / Matrix2[y][x];
                    }
                }
                break;
            }
            case FLOAT32: {
                float[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfFloats ();
                Matrix2 = Operand2.GetMatrixOfFloats ();
                DestinMatrix = TheOutput.GetMatrixOfFloats ();

                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // Float division by zero does not throw. It yields an infinity, or NaN for
                        // 0 / 0, and that value is stored in the pixel.
                        DestinMatrix[y][x] =  Matrix1[y][x] / Matrix2[y][x];
                    }
                }
                break;
            }
            case FLOAT64: {
                double[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfDoubles ();
                Matrix2 = Operand2.GetMatrixOfDoubles ();
                DestinMatrix = TheOutput.GetMatrixOfDoubles ();

                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        DestinMatrix[y][x] =  Matrix1[y][x] / Matrix2[y][x];
                    }
                }
                break;
            }
            case UINT8: {
                int Temp1, Temp2, Destin;
                byte[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfBytes ();
                Matrix2 = Operand2.GetMatrixOfBytes ();
                DestinMatrix = TheOutput.GetMatrixOfBytes ();
                
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        Temp1 = Matrix1[y][x] & 0xff;
                        Temp2 = Matrix2[y][x] & 0xff;
                        // A zero in the second raster throws ArithmeticException here whether or
                        // not rollover is allowed.
                        Destin = Temp1 / Temp2;
                        if (!AllowRollover) {
                            if (Destin < 0) {
                                Destin = 0;
                            }
                            if (Destin > 255) {
                                Destin = 255;
                            }
                        }
                        DestinMatrix[y][x] = (byte)Destin;
                    }
                }
                break;
            }
            case INT16:
            case UINT16: {
                int Destin;
                short[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfShorts ();
                Matrix2 = Operand2.GetMatrixOfShorts ();
                DestinMatrix = TheOutput.GetMatrixOfShorts ();
                
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // An integer division by a zero sample throws ArithmeticException and
                        // aborts the whole raster. The only quotient outside the clamp range is
                        // -32768 / -1 = 32768, which becomes 32767.
                        Destin = Matrix1[y][x] / Matrix2[y][x];
                        if (Destin < -32767) {
                            Destin = -32767;
                        }
                        if (Destin > 32767) {
                            Destin = 32767;
                        }
                        DestinMatrix[y][x] = (short)Destin;
                    }
                }
                break;
            }
        }       // end of switch (<band_data_type>)
        TheOutput.RasterChanged ();

        return TheOutput;
    }        
    private STRaster ProcessPower (STRaster Operand1, STRaster Operand2) throws Exception {
        STRaster TheOutput = new STRaster ();

        int HeightInPixels = Operand1.GetHeightInPixels ();
        int SamplesPerLine = Operand1.GetSamplesPerLine ();

        TheOutput.CopyPropertiesButNotData (Operand1);
        TheOutput.Allocate ();

        switch (Operand1.GetDataType ()) {
            case INT32: {
                int[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfInts ();
                Matrix2 = Operand2.GetMatrixOfInts ();
                DestinMatrix = TheOutput.GetMatrixOfInts ();

                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // The double result is truncated toward zero and saturates at the int
                        // range rather than wrapping. Both 2^40 and 10^10 store Integer.MAX_VALUE.
                        DestinMatrix[y][x] = (int)Math.pow (Matrix1[y][x], Matrix2[y][x]);
                    }
                }
                break;
            }
            case FLOAT32: {
                float[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfFloats ();
                Matrix2 = Operand2.GetMatrixOfFloats ();
                DestinMatrix = TheOutput.GetMatrixOfFloats ();

                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        DestinMatrix[y][x] =  (float)Math.pow (Matrix1[y][x], Matrix2[y][x]);
                    }
                }
                break;
            }
            case FLOAT64: {
                double[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfDoubles ();
                Matrix2 = Operand2.GetMatrixOfDoubles ();
                DestinMatrix = TheOutput.GetMatrixOfDoubles ();

                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        DestinMatrix[y][x] =  Math.pow (Matrix1[y][x], Matrix2[y][x]);
                    }
                }
                break;
            }
            case UINT8: {
                int Temp1, Temp2, Destin;
                byte[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfBytes ();
                Matrix2 = Operand2.GetMatrixOfBytes ();
                DestinMatrix = TheOutput.GetMatrixOfBytes ();
                
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        Temp1 = Matrix1[y][x] & 0xff;
                        Temp2 = Matrix2[y][x] & 0xff;
                        // The (int) cast of a large double saturates at Integer.MAX_VALUE, for
                        // example 255^255, so without rollover the clamp still gives 255. With
                        // rollover the low byte of MAX_VALUE is stored, which is 255. 0^0 is 1.
                        Destin = (int)Math.pow (Temp1, Temp2);
                        if (!AllowRollover) {
                            if (Destin < 0) {
                                Destin = 0;
                            }
                            if (Destin > 255) {
                                Destin = 255;
                            }
                        }
                        DestinMatrix[y][x] = (byte)Destin;
                    }
                }
                break;
            }
            case INT16:
            case UINT16: {
                int Destin;
                short[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfShorts ();
                Matrix2 = Operand2.GetMatrixOfShorts ();
                DestinMatrix = TheOutput.GetMatrixOfShorts ();
                
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // A negative base with a fractional result cannot occur, since exponents
                        // are integral. A negative exponent gives a fraction that truncates to 0,
                        // so 2^-1 stores 0.
                        Destin = (int)Math.pow (Matrix1[y][x], Matrix2[y][x]);
                        if (Destin < -32767) {
                            Destin = -32767;
                        }
                        if (Destin > 32767) {
                            Destin = 32767;
                        }
                        DestinMatrix[y][x] = (short)Destin;
                    }
                }
                break;
            }
        }       // end of switch (<band_data_type>)
        TheOutput.RasterChanged ();

        return TheOutput;
    }        
}
