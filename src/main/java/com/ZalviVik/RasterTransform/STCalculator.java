/*
 * Computes per-pixel arithmetic, comparison, bitwise, rounding, min/max, exponential, logarithmic
 * and trigonometric results on rasters, either between two rasters or between a raster and a
 * constant. Three ProcessCompute overloads act as dispatchers. Each one maps a FUNCTION value to a
 * private Process helper; the helper switches on the data type and loops over rows and samples,
 * and the dispatcher then carries the input mask onto the result. ProcessTile drives them from the
 * transform pipeline using TheFunction, TheValue and an optional second input. The static Compute
 * helpers and scripting wrappers build a fresh calculator for each call.
 */
package com.ZalviVik.RasterTransform;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRasterCombiner;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STArrayUtil;

/**
 * The matching, checking and pipeline calls used throughout (GetMatchingInputRaster,
 * GetMatchingInputRasters, GetMatchingOutputRaster, RastersMatch, SetInput, SetOutput, Process)
 * are not defined here; they are inherited from STTransformRasterCombiner or its ancestors. The
 * instance fields below configure one calculator. The static helpers create a new calculator per
 * call, so in those calls every setting starts at its field default.
 */
@STScriptingClass
public class STCalculator extends STTransformRasterCombiner {
    /**
     * Selects the operation. ABSOLUTE_VALUE, NOT, CEILING, FLOOR, ROUND, EXPONENTIAL, NATURAL_LOG
     * and the six trig members work on one raster and ignore any operand. E and PI fill the raster
     * with that constant, and SET_TO_VALUE fills it with TheValue. NONE has no case in any
     * dispatcher: the raster-and-value form throws for it, and the value-first and two-raster
     * forms reach their default branch with no result.
     */
    public static enum FUNCTION {
        NONE, ABSOLUTE_VALUE, ADD, DIVIDE, MULTIPLY, SUBTRACT, POWER, EQUAL, NOT_EQUAL, GREATER_THAN, 
        LESS_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN_OR_EQUAL, E, PI, SET_TO_VALUE, CEILING, FLOOR, 
        ROUND, MIN, MAX, EXPONENTIAL, NATURAL_LOG, ARC_COSINE, ARC_SINE, ARC_TANGENT, COSINE, SINE, 
        TANGENT, AND, NOT, OR, XOR };
    private STRaster.DATA_TYPE[] FloatDataTypes = {STRaster.DATA_TYPE.FLOAT32, STRaster.DATA_TYPE.FLOAT64};
    /**
     * Integer types that the four bitwise helpers pass to GetMatchingInputRaster. Their switches
     * have cases for UINT8, INT16, UINT16 and INT32 only, so a floating raster coming back from
     * the matching call would have no branch and get no pixels written.
     */
    private STRaster.DATA_TYPE[] IntDataTypes = {STRaster.DATA_TYPE.UINT8, STRaster.DATA_TYPE.UINT16,
            STRaster.DATA_TYPE.INT16, STRaster.DATA_TYPE.INT32};
    /**
     * Types that ProcessAbsolute passes to GetMatchingInputRaster. Its switch has cases for
     * exactly these three types, so a UINT8, INT16 or UINT16 raster coming back from the matching
     * call is returned with its samples untouched.
     */
    private STRaster.DATA_TYPE[] SignedDataTypes = {STRaster.DATA_TYPE.INT32, STRaster.DATA_TYPE.FLOAT32,
            STRaster.DATA_TYPE.FLOAT64};
    /**
     * The operation ProcessTile applies. WriteProperties and ReadProperties persist it under its
     * enum name, and GetProperties reports it only when it differs from the NONE default.
     */
    private FUNCTION TheFunction = FUNCTION.NONE;
    /**
     * When true, GetNumInputs asks for two inputs; when false, for one. ProcessTile does not read
     * it. It takes the constant path whenever the second input slot is missing or null, whatever
     * this flag says.
     */
    private boolean UseLayer = true;

    /**
     * The constant operand ProcessTile uses when there is no second raster. The bitwise functions
     * round it with Math.round first, so 2.5 becomes 3 and -2.5 becomes -2. The comparison and
     * arithmetic helpers use it as a double without rounding.
     */
    private double TheValue = 0.0;
    /**
     * Only the UINT8 branches of the add, subtract, multiply, divide, power and bitwise helpers
     * read this flag. When false, an out-of-range result is clamped to 0..255. When true, the int
     * is cast straight to byte and keeps its low eight bits, so 300 is stored as 44. Short results
     * are clamped to -32767..32767 in either case, and INT32 and float results are not clamped by
     * these helpers.
     */
    private boolean AllowRollover = false;    

    /**
     * Replaces each sample by its absolute value in place. It works on the raster returned by
     * GetMatchingInputRaster and returns that same raster rather than allocating an output. Height
     * and width are read from the raster as passed in, before the matching call, so the loops
     * assume the matched raster keeps that size.
     */
    private STRaster ProcessAbsolute (STRaster TheRaster) throws Exception {
        int HeightInPixels = TheRaster.GetHeightInPixels ();
        int SamplesPerLine = TheRaster.GetSamplesPerLine ();

        STRaster.DATA_TYPE DataType;
        
        // The returned raster replaces the local reference, so the loops, RasterChanged and the
        // return value all use it rather than the caller's object.
        TheRaster = GetMatchingInputRaster (TheRaster, SignedDataTypes, true);
        DataType = TheRaster.GetDataType ();

        // Only INT32, FLOAT32 and FLOAT64 have branches, matching SignedDataTypes. For any other
        // type the loops are skipped and the raster goes back with only RasterChanged applied.
        switch (DataType) {
            case INT32: {
                int[][] TheData;
                TheData = TheRaster.GetMatrixOfInts ();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // Math.abs(Integer.MIN_VALUE) is still Integer.MIN_VALUE because its
                        // positive counterpart does not fit in an int, so that one sample value
                        // stays negative. Every other int maps to its magnitude, e.g. -7 gives 7.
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
                        TheData[y][x] = Math.abs (TheData[y][x]);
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
        // Signals the change once all samples are written. The two-raster helpers, ProcessAbsolute
        // and ProcessNot end with this call; the raster-and-value helpers further down return
        // without it.
        TheRaster.RasterChanged ();

        return TheRaster;
    }
    /**
     * Adds two rasters sample by sample into a new raster built from Operand1's properties. It
     * reads Operand2's matrix with the getter picked by Operand1's type and loops over Operand1's
     * height and width. It therefore depends on the matching and RastersMatch steps that the
     * two-raster ProcessCompute runs before calling it.
     */
    private STRaster ProcessAdd (STRaster Operand1, STRaster Operand2) throws Exception {
        int HeightInPixels = Operand1.GetHeightInPixels ();
        int SamplesPerLine = Operand1.GetSamplesPerLine ();

        STRaster TheOutput = new STRaster ();
        // Properties are copied before Allocate. Each new STRaster output in this code is built in
        // the same copy-then-Allocate order; ProcessCeiling, ProcessFloor and ProcessRound put
        // SetDataType between the two.
        TheOutput.CopyPropertiesButNotData (Operand1);
        TheOutput.Allocate ();

        // Operand1's type picks the branch. A type outside the listed cases writes nothing into
        // the allocated output, which is still returned.
        switch (Operand1.GetDataType ()) {
            case INT32: {
                int[][] Matrix1, Matrix2, DestinMatrix;
                Matrix1 = Operand1.GetMatrixOfInts ();
                Matrix2 = Operand2.GetMatrixOfInts ();
                DestinMatrix = TheOutput.GetMatrixOfInts ();

                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // Plain int addition: a sum past Integer.MAX_VALUE wraps to a large
                        // negative number, with no clamp and no exception, e.g. 2147483647 + 1
                        // gives -2147483648.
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
                        // Masking with 0xff reads the signed Java byte as 0..255. A stored byte of
                        // -56 becomes 200, so 200 + 100 is computed as 300 rather than as -56 +
                        // 100 = 44.
                        Temp1 = Matrix1[y][x] & 0xff;
                        Temp2 = Matrix2[y][x] & 0xff;
                        Destin = Temp1 + Temp2;
                        // With AllowRollover false, 300 is clamped to 255; with it true, the cast
                        // below keeps the low eight bits and stores 44. The below-zero test cannot
                        // fire for a sum of two 0..255 values; the subtract branch is where it
                        // matters.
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
            // INT16 and UINT16 share one branch. Both are read as Java shorts and added as ints,
            // so a sum such as 30000 + 10000 = 40000 is held exactly before it is range-tested.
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
                        // This clamp is applied whatever AllowRollover says. Its lower bound is
                        // -32767, so this branch never writes -32768: -20000 + -20000 = -40000 is
                        // stored as -32767.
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
    /**
     * Subtracts Operand2 from Operand1 sample by sample into a new raster with Operand1's
     * properties. The operand order matters, and the type and size assumptions of ProcessAdd apply
     * here too.
     */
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
                        // Int subtraction wraps on overflow as well, e.g. Integer.MIN_VALUE - 1
                        // becomes Integer.MAX_VALUE.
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
                        // The difference of two 0..255 values lies in -255..255. 10 - 20 = -10 is
                        // clamped to 0, or with AllowRollover it is stored as the byte pattern of
                        // -10, which reads back as 246.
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
                        // As ints, short differences span -65535..65535. 10000 - (-30000) = 40000
                        // is clamped to 32767, and the clamp is applied even when AllowRollover is
                        // set.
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
    /**
     * Multiplies two rasters sample by sample into a new raster built from Operand1. Like
     * ProcessAdd, it relies on ProcessCompute having matched the types and sizes first.
     */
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
                        // Int products wrap silently on overflow: 65536 * 65536 gives 0, because
                        // the true product 2^32 has no bits in the low 32.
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
                        // Two 0..255 values multiply to at most 65025. 16 * 20 = 320 is clamped to
                        // 255, or with AllowRollover stored as 320 - 256 = 64.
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
                        // The int product of two shorts is at most 2^30 in magnitude, so it cannot
                        // overflow before the clamp; 200 * 200 = 40000 becomes 32767.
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
    /**
     * Divides Operand1 by Operand2 sample by sample. The integer branches use Java integer
     * division, which truncates toward zero (7 / 2 = 3, -7 / 2 = -3) and throws
     * ArithmeticException on a zero divisor. The float branches follow IEEE rules, so x / 0 gives
     * an infinity and 0 / 0 gives NaN.
     */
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
                        // A zero sample in Operand2 throws ArithmeticException here, and the
                        // exception leaves the method. The quotient of two 0..255 values stays
                        // within 0..255, so neither clamp changes it.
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
                        // The only short quotient outside the short range is -32768 / -1 = 32768,
                        // which the clamp turns into 32767.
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
    /**
     * Raises each Operand1 sample to the power of the matching Operand2 sample. Math.pow works in
     * doubles, and the integer branches cast the result back, truncating toward zero instead of
     * rounding.
     */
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
                        // The cast from double to int truncates and saturates. 2^-1 = 0.5 becomes
                        // 0, and 2^40 becomes Integer.MAX_VALUE rather than wrapping.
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
                        // The float samples are widened to double for Math.pow and narrowed back,
                        // so a result beyond the float range is stored as infinity.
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
                        // 3^6 = 729 is clamped to 255, or stored as 729 mod 256 = 217 with
                        // AllowRollover. Math.pow(0, 0) is 1, so two zero samples give 1.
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
                        // A short raised to a short can be huge. The int cast saturates at
                        // Integer.MAX_VALUE or MIN_VALUE, and the clamp then brings the result to
                        // ±32767, so 10^5 is stored as 32767.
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
/*
 * Private helpers that compare two rasters pixel by pixel (equal, not equal, greater than,
 * less than, greater than or equal) and write a 0/1 result raster for each supported data type.
 */
	private STRaster ProcessEqual(STRaster Operand1, STRaster Operand2) throws Exception {
		// Writes 1 where the two samples are equal and 0 elsewhere. The output keeps Operand1's
		// data type, so the flags are bytes, shorts, ints, floats or doubles like the input.
		// Operand2 is read with the same getter, so it must already have been matched to that
		// type.
		int HeightInPixels = Operand1.GetHeightInPixels();
		int SamplesPerLine = Operand1.GetSamplesPerLine();

		STRaster TheOutput = new STRaster();
		TheOutput.CopyPropertiesButNotData(Operand1);
		TheOutput.Allocate();

		switch (Operand1.GetDataType()) {
		case UINT8: {
			byte[][] Matrix1 = Operand1.GetMatrixOfBytes();
			byte[][] Matrix2 = Operand2.GetMatrixOfBytes();
			byte[][] DestinMatrix = TheOutput.GetMatrixOfBytes();
			int Temp1;
			int Temp2;
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					// Both bytes are read as 0..255. For equality this masking does not change the
					// answer, but for the ordered comparisons in the following helpers it does.
					Temp1 = Matrix1[y][x] & 0xFF;
					Temp2 = Matrix2[y][x] & 0xFF;
					if (Temp1 == Temp2) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case INT32: {
			int[][] Matrix1 = Operand1.GetMatrixOfInts();
			int[][] Matrix2 = Operand2.GetMatrixOfInts();
			int[][] DestinMatrix = TheOutput.GetMatrixOfInts();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] == Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case FLOAT32: {
			float[][] Matrix1 = Operand1.GetMatrixOfFloats();
			float[][] Matrix2 = Operand2.GetMatrixOfFloats();
			float[][] DestinMatrix = TheOutput.GetMatrixOfFloats();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					// Float equality is exact. NaN equals nothing, not even itself, so a NaN
					// sample gives 0 here and 1 in ProcessNotEqual, while 0.0f and -0.0f compare
					// equal.
					if (Matrix1[y][x] == Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case FLOAT64: {
			double[][] Matrix1 = Operand1.GetMatrixOfDoubles();
			double[][] Matrix2 = Operand2.GetMatrixOfDoubles();
			double[][] DestinMatrix = TheOutput.GetMatrixOfDoubles();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] == Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case INT16:
		case UINT16: {
			short[][] Matrix1 = Operand1.GetMatrixOfShorts();
			short[][] Matrix2 = Operand2.GetMatrixOfShorts();
			short[][] DestinMatrix = TheOutput.GetMatrixOfShorts();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] == Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		}
		TheOutput.RasterChanged();
		return TheOutput;
	}

	/**
	 * Writes 1 where the two samples differ and 0 where they match, into an output of Operand1's
	 * type; it is the exact complement of ProcessEqual for every sample, NaN included.
	 */
	private STRaster ProcessNotEqual(STRaster Operand1, STRaster Operand2) throws Exception {
		int HeightInPixels = Operand1.GetHeightInPixels();
		int SamplesPerLine = Operand1.GetSamplesPerLine();

		STRaster TheOutput = new STRaster();
		TheOutput.CopyPropertiesButNotData(Operand1);
		TheOutput.Allocate();

		switch (Operand1.GetDataType()) {
		case UINT8: {
			byte[][] Matrix1 = Operand1.GetMatrixOfBytes();
			byte[][] Matrix2 = Operand2.GetMatrixOfBytes();
			byte[][] DestinMatrix = TheOutput.GetMatrixOfBytes();
			int Temp1;
			int Temp2;
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					Temp1 = Matrix1[y][x] & 0xFF;
					Temp2 = Matrix2[y][x] & 0xFF;
					if (Temp1 != Temp2) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case INT32: {
			int[][] Matrix1 = Operand1.GetMatrixOfInts();
			int[][] Matrix2 = Operand2.GetMatrixOfInts();
			int[][] DestinMatrix = TheOutput.GetMatrixOfInts();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] != Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case FLOAT32: {
			float[][] Matrix1 = Operand1.GetMatrixOfFloats();
			float[][] Matrix2 = Operand2.GetMatrixOfFloats();
			float[][] DestinMatrix = TheOutput.GetMatrixOfFloats();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] != Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case FLOAT64: {
			double[][] Matrix1 = Operand1.GetMatrixOfDoubles();
			double[][] Matrix2 = Operand2.GetMatrixOfDoubles();
			double[][] DestinMatrix = TheOutput.GetMatrixOfDoubles();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] != Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case INT16:
		case UINT16: {
			short[][] Matrix1 = Operand1.GetMatrixOfShorts();
			short[][] Matrix2 = Operand2.GetMatrixOfShorts();
			short[][] DestinMatrix = TheOutput.GetMatrixOfShorts();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] != Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		}
		TheOutput.RasterChanged();
		return TheOutput;
	}

	/**
	 * Writes 1 where the Operand1 sample is strictly greater than the Operand2 sample, and 0
	 * otherwise. Any ordered comparison with NaN is false, so NaN samples give 0 here and in the
	 * other ordered comparisons.
	 */
	private STRaster ProcessGreaterThan(STRaster Operand1, STRaster Operand2) throws Exception {
		int HeightInPixels = Operand1.GetHeightInPixels();
		int SamplesPerLine = Operand1.GetSamplesPerLine();

		STRaster TheOutput = new STRaster();
		TheOutput.CopyPropertiesButNotData(Operand1);
		TheOutput.Allocate();

		switch (Operand1.GetDataType()) {
		case UINT8: {
			byte[][] Matrix1 = Operand1.GetMatrixOfBytes();
			byte[][] Matrix2 = Operand2.GetMatrixOfBytes();
			byte[][] DestinMatrix = TheOutput.GetMatrixOfBytes();
			int Temp1;
			int Temp2;
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					// Without the 0xFF mask, 200 stored as the byte -56 would compare as less than
					// 100. With the mask, 200 > 100 gives 1.
					Temp1 = Matrix1[y][x] & 0xFF;
					Temp2 = Matrix2[y][x] & 0xFF;
					if (Temp1 > Temp2) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case INT32: {
			int[][] Matrix1 = Operand1.GetMatrixOfInts();
			int[][] Matrix2 = Operand2.GetMatrixOfInts();
			int[][] DestinMatrix = TheOutput.GetMatrixOfInts();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] > Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case FLOAT32: {
			float[][] Matrix1 = Operand1.GetMatrixOfFloats();
			float[][] Matrix2 = Operand2.GetMatrixOfFloats();
			float[][] DestinMatrix = TheOutput.GetMatrixOfFloats();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] > Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case FLOAT64: {
			double[][] Matrix1 = Operand1.GetMatrixOfDoubles();
			double[][] Matrix2 = Operand2.GetMatrixOfDoubles();
			double[][] DestinMatrix = TheOutput.GetMatrixOfDoubles();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] > Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case INT16:
		case UINT16: {
			short[][] Matrix1 = Operand1.GetMatrixOfShorts();
			short[][] Matrix2 = Operand2.GetMatrixOfShorts();
			short[][] DestinMatrix = TheOutput.GetMatrixOfShorts();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] > Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		}
		TheOutput.RasterChanged();
		return TheOutput;
	}

	/**
	 * Writes 1 where the Operand1 sample is strictly less than the Operand2 sample. Equal samples
	 * give 0, which is the difference from ProcessLessThanOrEqual.
	 */
	private STRaster ProcessLessThan(STRaster Operand1, STRaster Operand2) throws Exception {
		int HeightInPixels = Operand1.GetHeightInPixels();
		int SamplesPerLine = Operand1.GetSamplesPerLine();

		STRaster TheOutput = new STRaster();
		TheOutput.CopyPropertiesButNotData(Operand1);
		TheOutput.Allocate();

		switch (Operand1.GetDataType()) {
		case UINT8: {
			byte[][] Matrix1 = Operand1.GetMatrixOfBytes();
			byte[][] Matrix2 = Operand2.GetMatrixOfBytes();
			byte[][] DestinMatrix = TheOutput.GetMatrixOfBytes();
			int Temp1;
			int Temp2;
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					Temp1 = Matrix1[y][x] & 0xFF;
					Temp2 = Matrix2[y][x] & 0xFF;
					if (Temp1 < Temp2) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case INT32: {
			int[][] Matrix1 = Operand1.GetMatrixOfInts();
			int[][] Matrix2 = Operand2.GetMatrixOfInts();
			int[][] DestinMatrix = TheOutput.GetMatrixOfInts();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] < Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case FLOAT32: {
			float[][] Matrix1 = Operand1.GetMatrixOfFloats();
			float[][] Matrix2 = Operand2.GetMatrixOfFloats();
			float[][] DestinMatrix = TheOutput.GetMatrixOfFloats();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] < Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case FLOAT64: {
			double[][] Matrix1 = Operand1.GetMatrixOfDoubles();
			double[][] Matrix2 = Operand2.GetMatrixOfDoubles();
			double[][] DestinMatrix = TheOutput.GetMatrixOfDoubles();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] < Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case INT16:
		case UINT16: {
			short[][] Matrix1 = Operand1.GetMatrixOfShorts();
			short[][] Matrix2 = Operand2.GetMatrixOfShorts();
			short[][] DestinMatrix = TheOutput.GetMatrixOfShorts();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] < Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		}
		TheOutput.RasterChanged();
		return TheOutput;
	}

	/**
	 * Writes 1 where the Operand1 sample is greater than or equal to the Operand2 sample. Because
	 * NaN compares false, two NaN samples give 0 here even though they are the same value.
	 */
	private STRaster ProcessGreaterThanOrEqual(STRaster Operand1, STRaster Operand2) throws Exception {
		int HeightInPixels = Operand1.GetHeightInPixels();
		int SamplesPerLine = Operand1.GetSamplesPerLine();

		STRaster TheOutput = new STRaster();
		TheOutput.CopyPropertiesButNotData(Operand1);
		TheOutput.Allocate();

		switch (Operand1.GetDataType()) {
		case UINT8: {
			byte[][] Matrix1 = Operand1.GetMatrixOfBytes();
			byte[][] Matrix2 = Operand2.GetMatrixOfBytes();
			byte[][] DestinMatrix = TheOutput.GetMatrixOfBytes();
			int Temp1;
			int Temp2;
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					Temp1 = Matrix1[y][x] & 0xFF;
					Temp2 = Matrix2[y][x] & 0xFF;
					if (Temp1 >= Temp2) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case INT32: {
			int[][] Matrix1 = Operand1.GetMatrixOfInts();
			int[][] Matrix2 = Operand2.GetMatrixOfInts();
			int[][] DestinMatrix = TheOutput.GetMatrixOfInts();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] >= Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case FLOAT32: {
			float[][] Matrix1 = Operand1.GetMatrixOfFloats();
			float[][] Matrix2 = Operand2.GetMatrixOfFloats();
			float[][] DestinMatrix = TheOutput.GetMatrixOfFloats();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] >= Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case FLOAT64: {
			double[][] Matrix1 = Operand1.GetMatrixOfDoubles();
			double[][] Matrix2 = Operand2.GetMatrixOfDoubles();
			double[][] DestinMatrix = TheOutput.GetMatrixOfDoubles();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] >= Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case INT16:
		case UINT16: {
			short[][] Matrix1 = Operand1.GetMatrixOfShorts();
			short[][] Matrix2 = Operand2.GetMatrixOfShorts();
			short[][] DestinMatrix = TheOutput.GetMatrixOfShorts();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] >= Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		}
		TheOutput.RasterChanged();
		return TheOutput;
	}

    /**
     * Writes 1 where the Operand1 sample is less than or equal to the Operand2 sample, and 0
     * otherwise. The switch cases have no braces, so all locals share one scope. That is why each
     * branch declares its matrices under a different suffix (f, lf, b, s).
     */
    private STRaster ProcessLessThanOrEqual(STRaster Operand1, STRaster Operand2) throws Exception {
        int                             HeightInPixels = Operand1.GetHeightInPixels();
        int                             SamplesPerLine = Operand1.GetSamplesPerLine();
        STRaster                        TheOutput = new STRaster();

        TheOutput.CopyPropertiesButNotData(Operand1);
        TheOutput.Allocate();
        switch (Operand1.GetDataType()) {
            case INT32:
                int[][]                 Matrix1;
                int[][]                 Matrix2;
                int[][]                 DestinMatrix;

                Matrix1 = Operand1.GetMatrixOfInts();
                Matrix2 = Operand2.GetMatrixOfInts();
                DestinMatrix = TheOutput.GetMatrixOfInts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x=0; x < SamplesPerLine; x++) {
                        if (Matrix1[y][x] <= Matrix2[y][x]) DestinMatrix[y][x] = 1;
                        else DestinMatrix[y][x] = 0;
                    }
                }
                break;
            case FLOAT32:
                float[][]               Matrix1f;
                float[][]               Matrix2f;
                float[][]               DestinMatrixf;

                Matrix1f = Operand1.GetMatrixOfFloats();
                Matrix2f = Operand2.GetMatrixOfFloats();
                DestinMatrixf = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        if (Matrix1f[y][x] <= Matrix2f[y][x]) DestinMatrixf[y][x] = 1;
                        else DestinMatrixf[y][x] = 0;
                    }
                }
                break;
            case FLOAT64:
                double[][]              Matrix1lf;
                double[][]              Matrix2lf;
                double[][]              DestinMatrixlf;

                Matrix1lf = Operand1.GetMatrixOfDoubles();
                Matrix2lf = Operand2.GetMatrixOfDoubles();
                DestinMatrixlf = TheOutput.GetMatrixOfDoubles();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        if (Matrix1lf[y][x] <= Matrix2lf[y][x]) DestinMatrixlf[y][x] = 1;
                        else DestinMatrixlf[y][x] = 0;
                    }
                }
                break;
            case UINT8:
                byte                    Matrix1b[][];
                byte                    Matrix2b[][];
                byte                    DestinMatrixb[][];
                int                     Temp1;
                int                     Temp2;

                Matrix1b = Operand1.GetMatrixOfBytes();
                Matrix2b = Operand2.GetMatrixOfBytes();
                DestinMatrixb = TheOutput.GetMatrixOfBytes();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x=0; x < SamplesPerLine; x++) {
                        // Both samples are read unsigned, so 0 <= 255 gives 1 even though 255 is
                        // stored as the byte -1.
                        Temp1 = Matrix1b[y][x] & 0xFF;
                        Temp2 = Matrix2b[y][x] & 0xFF;
                        if (Temp1 <= Temp2) DestinMatrixb[y][x] = 1;
                        else DestinMatrixb[y][x] = 0;
                    }
                }
                break;
            case INT16:
            case UINT16:
                short                   Matrix1s[][];
                short                   Matrix2s[][];
                short                   DestinMatrixs[][];

                Matrix1s = Operand1.GetMatrixOfShorts();
                Matrix2s = Operand2.GetMatrixOfShorts();
                DestinMatrixs = TheOutput.GetMatrixOfShorts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x=0; x < SamplesPerLine; x++) {
                        if (Matrix1s[y][x] <= Matrix2s[y][x]) DestinMatrixs[y][x] = 1;
                        else DestinMatrixs[y][x] = 0;
                    }
                }
                break;
        }
        TheOutput.RasterChanged();
        return TheOutput;
    }

    /**
     * Bitwise AND of two rasters. Height and width are taken before each operand goes through
     * GetMatchingInputRaster with IntDataTypes. The output copies the matched Operand1, so its
     * type follows that raster rather than the caller's.
     */
    private STRaster ProcessAnd(STRaster Operand1, STRaster Operand2) throws Exception {
        STRaster                TheOutput = new STRaster();
        int                     HeightInPixels = Operand1.GetHeightInPixels();
        int                     SamplesPerLine = Operand1.GetSamplesPerLine();

        // Each operand is matched separately, and the reassignments mean that the matrices read
        // below come from the matched rasters.
        Operand1 = GetMatchingInputRaster(Operand1, IntDataTypes, true);
        Operand2 = GetMatchingInputRaster(Operand2, IntDataTypes, true);
        TheOutput.CopyPropertiesButNotData(Operand1);
        TheOutput.Allocate();
        switch (Operand1.GetDataType()) {
            case INT32:
                int[][]                 Matrix1;
                int[][]                 Matrix2;
                int[][]                 DestinMatrix;

                Matrix1 = Operand1.GetMatrixOfInts();
                Matrix2 = Operand2.GetMatrixOfInts();
                DestinMatrix = TheOutput.GetMatrixOfInts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // Example: 12 & 10 = 8, i.e. binary 1100 & 1010 = 1000.
                        DestinMatrix[y][x] = Matrix1[y][x] & Matrix2[y][x];
                    }
                }
                break;
            case UINT8:
                byte[][]            Matrix1u;
                byte[][]            Matrix2u;
                byte[][]            DestinMatrixu;
                int                 Temp1, Temp2;
                int                 Destin;

                Matrix1u = Operand1.GetMatrixOfBytes();
                Matrix2u = Operand2.GetMatrixOfBytes();
                DestinMatrixu = TheOutput.GetMatrixOfBytes();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        Temp1 = Matrix1u[y][x] & 0xFF;
                        Temp2 = Matrix2u[y][x] & 0xFF;
                        // The AND of two 0..255 values is itself within 0..255, so the rollover
                        // clamp never changes it.
                        Destin = Temp1 & Temp2;
                        if (!AllowRollover) {
                            if (Destin < 0) Destin = 0;
                            if (Destin > 255) Destin = 255;
                        }
                        DestinMatrixu[y][x] = (byte) Destin;
                    }
                }
                break;
            case INT16:
            case UINT16:
                short[][]           Matrix1s;
                short[][]           Matrix2s;
                short[][]           DestinMatrixs;

                Matrix1s = Operand1.GetMatrixOfShorts();
                Matrix2s = Operand2.GetMatrixOfShorts();
                DestinMatrixs = TheOutput.GetMatrixOfShorts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // Destin was declared in the UINT8 case. Switch cases without braces share
                        // one scope, so this branch reuses it and assigns it before reading. Two
                        // shorts AND to a value in -32768..32767, and the clamp alters only
                        // -32768, turning it into -32767.
                        Destin = Matrix1s[y][x] & Matrix2s[y][x];
                        if (Destin < -32767) Destin = -32767;
                        if (Destin > 32767) Destin = 32767;
                        DestinMatrixs[y][x] = (short) Destin;
                    }
                }
                break;
        }

        TheOutput.RasterChanged();
        return TheOutput;
    }

    /**
     * Bitwise OR of two rasters. It follows the same matching, sizing and output-type rules as
     * ProcessAnd.
     */
    private STRaster ProcessOr(STRaster Operand1, STRaster Operand2) throws Exception {
        STRaster                TheOutput = new STRaster();
        int                     HeightInPixels = Operand1.GetHeightInPixels();
        int                     SamplesPerLine = Operand1.GetSamplesPerLine();

        Operand1 = GetMatchingInputRaster(Operand1, IntDataTypes, true);
        Operand2 = GetMatchingInputRaster(Operand2, IntDataTypes, true);
        TheOutput.CopyPropertiesButNotData(Operand1);
        TheOutput.Allocate();
        switch (Operand1.GetDataType()) {
            case INT32:
                int[][]                 Matrix1;
                int[][]                 Matrix2;
                int[][]                 DestinMatrix;

                Matrix1 = Operand1.GetMatrixOfInts();
                Matrix2 = Operand2.GetMatrixOfInts();
                DestinMatrix = TheOutput.GetMatrixOfInts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // Example: 12 | 10 = 14, i.e. binary 1100 | 1010 = 1110.
                        DestinMatrix[y][x] = Matrix1[y][x] | Matrix2[y][x];
                    }
                }
                break;
            case UINT8:
                byte[][]            Matrix1u;
                byte[][]            Matrix2u;
                byte[][]            DestinMatrixu;
                int                 Temp1, Temp2;
                int                 Destin;

                Matrix1u = Operand1.GetMatrixOfBytes();
                Matrix2u = Operand2.GetMatrixOfBytes();
                DestinMatrixu = TheOutput.GetMatrixOfBytes();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        Temp1 = Matrix1u[y][x] & 0xFF;
                        Temp2 = Matrix2u[y][x] & 0xFF;
                        // The OR of two 0..255 values stays within 0..255, so the clamp never
                        // alters it.
                        Destin = Temp1 | Temp2;
                        if (!AllowRollover) {
                            if (Destin < 0) Destin = 0;
                            if (Destin > 255) Destin = 255;
                        }
                        DestinMatrixu[y][x] = (byte) Destin;
                    }
                }
                break;
            case INT16:
            case UINT16:
                short[][]           Matrix1s;
                short[][]           Matrix2s;
                short[][]           DestinMatrixs;

                Matrix1s = Operand1.GetMatrixOfShorts();
                Matrix2s = Operand2.GetMatrixOfShorts();
                DestinMatrixs = TheOutput.GetMatrixOfShorts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // The short operands are sign-extended before the OR, and the result still
                        // fits a short. A result of -32768 becomes -32767 through the clamp.
                        Destin = Matrix1s[y][x] | Matrix2s[y][x];
                        if (Destin < -32767) Destin = -32767;
                        if (Destin > 32767) Destin = 32767;
                        DestinMatrixs[y][x] = (short) Destin;
                    }
                }
                break;
        }

        TheOutput.RasterChanged();
        return TheOutput;
    }

    /**
     * Bitwise XOR of two rasters. It follows the same matching, sizing and output-type rules as
     * ProcessAnd.
     */
    private STRaster ProcessXor(STRaster Operand1, STRaster Operand2) throws Exception {
        STRaster                TheOutput = new STRaster();
        int                     HeightInPixels = Operand1.GetHeightInPixels();
        int                     SamplesPerLine = Operand1.GetSamplesPerLine();

        Operand1 = GetMatchingInputRaster(Operand1, IntDataTypes, true);
        Operand2 = GetMatchingInputRaster(Operand2, IntDataTypes, true);
        TheOutput.CopyPropertiesButNotData(Operand1);
        TheOutput.Allocate();
        switch (Operand1.GetDataType()) {
            case INT32:
                int[][]                 Matrix1;
                int[][]                 Matrix2;
                int[][]                 DestinMatrix;

                Matrix1 = Operand1.GetMatrixOfInts();
                Matrix2 = Operand2.GetMatrixOfInts();
                DestinMatrix = TheOutput.GetMatrixOfInts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // Example: 12 ^ 10 = 6, i.e. binary 1100 ^ 1010 = 0110. A sample XORed
                        // with an equal sample gives 0.
                        DestinMatrix[y][x] = Matrix1[y][x] ^ Matrix2[y][x];
                    }
                }
                break;
            case UINT8:
                byte[][]            Matrix1u;
                byte[][]            Matrix2u;
                byte[][]            DestinMatrixu;
                int                 Temp1, Temp2;
                int                 Destin;

                Matrix1u = Operand1.GetMatrixOfBytes();
                Matrix2u = Operand2.GetMatrixOfBytes();
                DestinMatrixu = TheOutput.GetMatrixOfBytes();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        Temp1 = Matrix1u[y][x] & 0xFF;
                        Temp2 = Matrix2u[y][x] & 0xFF;
                        // The XOR of two 0..255 values is also within 0..255, so this clamp leaves
                        // it as it is.
                        Destin = Temp1 ^ Temp2;
                        if (!AllowRollover) {
                            if (Destin < 0) Destin = 0;
                            if (Destin > 255) Destin = 255;
                        }
                        DestinMatrixu[y][x] = (byte) Destin;
                    }
                }
                break;
            case INT16:
            case UINT16:
                short[][]           Matrix1s;
                short[][]           Matrix2s;
                short[][]           DestinMatrixs;

                Matrix1s = Operand1.GetMatrixOfShorts();
                Matrix2s = Operand2.GetMatrixOfShorts();
                DestinMatrixs = TheOutput.GetMatrixOfShorts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        Destin = Matrix1s[y][x] ^ Matrix2s[y][x];
                        if (Destin < -32767) Destin = -32767;
                        if (Destin > 32767) Destin = 32767;
                        DestinMatrixs[y][x] = (short) Destin;
                    }
                }
                break;
        }

        TheOutput.RasterChanged();
        return TheOutput;
    }

    /**
     * Flips the bits of each sample in place in the raster returned by GetMatchingInputRaster with
     * IntDataTypes, and returns that raster. No separate output is allocated and no second operand
     * is read.
     */
    private STRaster ProcessNot(STRaster TheRaster) throws Exception {
        int                     HeightInPixels = TheRaster.GetHeightInPixels();
        int                     SamplesPerLine = TheRaster.GetSamplesPerLine();

        // The raster is replaced by the matched one before its matrices are fetched, so the
        // flipped bits land in the matched raster.
        TheRaster = GetMatchingInputRaster(TheRaster, IntDataTypes, true);
        switch (TheRaster.GetDataType()) {
            case INT32:
                int[][]                 TheData;

                TheData = TheRaster.GetMatrixOfInts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // For ints, ~v equals -v - 1, so 5 becomes -6 and 0 becomes -1.
                        TheData[y][x] = ~TheData[y][x];
                    }
                }
                break;
            case UINT8:
                byte[][]            TheDatau;

                TheDatau = TheRaster.GetMatrixOfBytes();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // The byte is promoted to int, complemented and cast back. 15 (0x0F) gives
                        // 0xF0, which reads as 240 unsigned, so for each UINT8 value v the result
                        // is 255 - v.
                        TheDatau[y][x] = (byte) ~TheDatau[y][x];
                    }
                }
                break;
            case INT16:
            case UINT16:
                short[][]         TheDatas;

                TheDatas = TheRaster.GetMatrixOfShorts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // The short complement follows the int rule, -v - 1, so 100 becomes -101.
                        // The cast back keeps the low 16 bits.
                        TheDatas[y][x] = (short) ~TheDatas[y][x];
                    }
                }
                break;
        }

        TheRaster.RasterChanged();
        return TheRaster;
    }

    /**
     * Keeps the smaller of the two samples at each position, in a new raster of Operand1's type.
     * Operand1's sample is the starting candidate, and Operand2's replaces it only when strictly
     * smaller. With floats, a NaN in Operand2 is therefore ignored while a NaN in Operand1 is
     * kept.
     */
    private STRaster ProcessMin(STRaster Operand1, STRaster Operand2) throws Exception {
        int                            HeightInPixels = Operand1.GetHeightInPixels();
        int                            SamplesPerLine = Operand1.GetSamplesPerLine();
        STRaster                       TheOutput = new STRaster();

        TheOutput.CopyPropertiesButNotData(Operand1);
        TheOutput.Allocate();
        switch (Operand1.GetDataType()) {
            case INT32:
                int[][]             Matrix1;
                int[][]             Matrix2;
                int[][]             DestinMatrix;
                int                 Destin;

                Matrix1 = Operand1.GetMatrixOfInts();
                Matrix2 = Operand2.GetMatrixOfInts();
                DestinMatrix = TheOutput.GetMatrixOfInts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        Destin = Matrix1[y][x];
                        if (Matrix2[y][x] < Destin) Destin = Matrix2[y][x];
                        DestinMatrix[y][x] = Destin;
                    }
                }
                break;
            case FLOAT32:
                float[][]           Matrix1f;
                float[][]           Matrix2f;
                float[][]           DestinMatrixf;
                float               Destinf;

                Matrix1f = Operand1.GetMatrixOfFloats();
                Matrix2f = Operand2.GetMatrixOfFloats();
                DestinMatrixf = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        Destinf = Matrix1f[y][x];
                        if (Matrix2f[y][x] < Destinf) Destinf = Matrix2f[y][x];
                        DestinMatrixf[y][x] = Destinf;
                    }
                }
                break;
            case FLOAT64:
                double[][]          Matrix1lf;
                double[][]          Matrix2lf;
                double[][]          DestinMatrixlf;
                double              Destinlf;

                Matrix1lf = Operand1.GetMatrixOfDoubles();
                Matrix2lf = Operand2.GetMatrixOfDoubles();
                DestinMatrixlf = TheOutput.GetMatrixOfDoubles();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        Destinlf = Matrix1lf[y][x];
                        if (Matrix2lf[y][x] < Destinlf) Destinlf = Matrix2lf[y][x];
                        DestinMatrixlf[y][x] = Destinlf;
                    }
                }
                break;
            case UINT8:
                byte[][]            Matrix1b;
                byte[][]            Matrix2b;
                byte[][]            DestinMatrixb;
                int                 Temp1, Temp2;

                Matrix1b = Operand1.GetMatrixOfBytes();
                Matrix2b = Operand2.GetMatrixOfBytes();
                DestinMatrixb = TheOutput.GetMatrixOfBytes();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        Temp1 = Matrix1b[y][x] & 0xFF;
                        Temp2 = Matrix2b[y][x] & 0xFF;
                        // Destin is the int declared in the INT32 case and shared through the
                        // brace-less switch scope. The comparison is on unsigned values, so
                        // min(200, 100) gives 100; comparing the raw bytes would have picked -56,
                        // i.e. 200.
                        Destin = Temp1;
                        if (Temp2 < Destin) Destin = Temp2;
                        DestinMatrixb[y][x] = (byte) Destin;
                    }
                }
                break;
            case INT16:
            case UINT16:
                short[][]           Matrix1s;
                short[][]           Matrix2s;
                short[][]           DestinMatrixs;

                Matrix1s = Operand1.GetMatrixOfShorts();
                Matrix2s = Operand2.GetMatrixOfShorts();
                DestinMatrixs = TheOutput.GetMatrixOfShorts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // The short widens into the shared int Destin and narrows back on store
                        // without loss, since it always holds one of the two short inputs.
                        Destin = Matrix1s[y][x];
                        if (Matrix2s[y][x] < Destin) Destin = Matrix2s[y][x];
                        DestinMatrixs[y][x] = (short) Destin;
                    }
                }
                break;
        }
        TheOutput.RasterChanged();
        return TheOutput;
    }

    /**
     * Keeps the larger of the two samples, mirroring ProcessMin. Operand1's sample is kept unless
     * Operand2's is strictly greater, so ties and NaN in Operand2 leave Operand1's value.
     */
    private STRaster ProcessMax(STRaster Operand1, STRaster Operand2) throws Exception {
        int                             HeightInPixels = Operand1.GetHeightInPixels();
        int                             SamplesPerLine = Operand1.GetSamplesPerLine();
        STRaster                        TheOutput = new STRaster();

        TheOutput.CopyPropertiesButNotData(Operand1);
        TheOutput.Allocate();
        switch (Operand1.GetDataType()) {
            case INT32:
                int[][]                 Matrix1;
                int[][]                 Matrix2;
                int[][]                 DestinMatrix;
                int                     Destin;

                Matrix1 = Operand1.GetMatrixOfInts();
                Matrix2 = Operand2.GetMatrixOfInts();
                DestinMatrix = TheOutput.GetMatrixOfInts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        Destin = Matrix1[y][x];
                        if (Matrix2[y][x] > Destin) Destin = Matrix2[y][x];
                        DestinMatrix[y][x] = Destin;
                    }
                }
                break;
            case FLOAT32:
                float[][]           Matrix1f;
                float[][]           Matrix2f;
                float[][]           DestinMatrixf;
                float               Destinf;

                Matrix1f = Operand1.GetMatrixOfFloats();
                Matrix2f = Operand2.GetMatrixOfFloats();
                DestinMatrixf = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        Destinf = Matrix1f[y][x];
                        if (Matrix2f[y][x] > Destinf) Destinf = Matrix2f[y][x];
                        DestinMatrixf[y][x] = Destinf;
                    }
                }
                break;
            case FLOAT64:
                double[][]          Matrix1lf;
                double[][]          Matrix2lf;
                double[][]          DestinMatrixlf;
                double              Destinlf;

                Matrix1lf = Operand1.GetMatrixOfDoubles();
                Matrix2lf = Operand2.GetMatrixOfDoubles();
                DestinMatrixlf = TheOutput.GetMatrixOfDoubles();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        Destinlf = Matrix1lf[y][x];
                        if (Matrix2lf[y][x] > Destinlf) Destinlf = Matrix2lf[y][x];
                        DestinMatrixlf[y][x] = Destinlf;
                    }
                }
                break;
            case UINT8:
                byte[][]            Matrix1b;
                byte[][]            Matrix2b;
                byte[][]            DestinMatrixb;
                int                 Temp1, Temp2;

                Matrix1b = Operand1.GetMatrixOfBytes();
                Matrix2b = Operand2.GetMatrixOfBytes();
                DestinMatrixb = TheOutput.GetMatrixOfBytes();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        Temp1 = Matrix1b[y][x] & 0xFF;
                        Temp2 = Matrix2b[y][x] & 0xFF;
                        // The comparison is unsigned: max(200, 100) is 200, whereas comparing the
                        // raw bytes would choose 100 because 200 is stored as -56.
                        Destin = Temp1;
                        if (Temp2 > Destin) Destin = Temp2;
                        DestinMatrixb[y][x] = (byte) Destin;
                    }
                }
                break;
            case INT16:
            case UINT16:
                short[][]           Matrix1s;
                short[][]           Matrix2s;
                short[][]           DestinMatrixs;

                Matrix1s = Operand1.GetMatrixOfShorts();
                Matrix2s = Operand2.GetMatrixOfShorts();
                DestinMatrixs = TheOutput.GetMatrixOfShorts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        Destin = Matrix1s[y][x];
                        if (Matrix2s[y][x] > Destin) Destin = Matrix2s[y][x];
                        DestinMatrixs[y][x] = (short) Destin;
                    }
                }
                break;
        }
        TheOutput.RasterChanged();
        return TheOutput;
    }

	/**
	 * Applies TheFunction between Operand1 and the constant TheValue, or applies a unary function
	 * to Operand1 alone. Most branches return a new raster from a raster-and-value helper.
	 * ABSOLUTE_VALUE and NOT return the raster produced by GetMatchingInputRaster, and E, PI and
	 * SET_TO_VALUE return Operand1 itself after filling it. After the switch, if the result has no
	 * mask but Operand1 has one, the result gets STArrayUtil.Clone of Operand1's mask matrix.
	 */
	public STRaster ProcessCompute(STRaster Operand1,
							FUNCTION TheFunction,
							double TheValue)
							throws Exception
		{
		STRaster
			TheOutput;

		TheOutput = null;

		switch (TheFunction)
			{
			case ADD:
				TheOutput = ProcessAdd(Operand1, TheValue);
				break;

			case SUBTRACT:
				TheOutput = ProcessSubtract(Operand1, TheValue);
				break;

			case POWER:
				TheOutput = ProcessPower(Operand1, TheValue);
				break;

			case MULTIPLY:
				TheOutput = ProcessMultiply(Operand1, TheValue);
				break;

			case DIVIDE:
				TheOutput = ProcessDivide(Operand1, TheValue);
				break;

			case AND:
				// The bitwise helpers take an int, so TheValue is rounded first: 2.5 becomes 3 and
				// 2.4 becomes 2. Math.round returns a long, and the cast keeps its low 32 bits.
				TheOutput = ProcessAnd(Operand1, (int)  Math.round(TheValue));
				break;

			case OR:
				TheOutput = ProcessOr(Operand1, (int)  Math.round(TheValue));
				break;

			case XOR:
				TheOutput = ProcessXor(Operand1, (int)  Math.round(TheValue));
				break;

			// NOT ignores TheValue and flips bits inside the matched raster, so the result can be
			// the very object the caller passed in.
			case NOT:
				TheOutput = ProcessNot(Operand1);
				break;

			case ABSOLUTE_VALUE:
				TheOutput = ProcessAbsolute(Operand1);
				break;

			case LESS_THAN:
				// The comparison helpers write 1/0 in Operand1's data type. Operand1 stays on the
				// left, so LESS_THAN here means raster < TheValue.
				TheOutput = ProcessLessThan(Operand1, TheValue);
				break;

			case LESS_THAN_OR_EQUAL:
				TheOutput = ProcessLessThanOrEqual(Operand1, TheValue);
				break;

			case GREATER_THAN:
				TheOutput = ProcessGreaterThan(Operand1, TheValue);
				break;

			case GREATER_THAN_OR_EQUAL:
				TheOutput = ProcessGreaterThanOrEqual(Operand1, TheValue);
				break;

			case EQUAL:
				TheOutput = ProcessEqual(Operand1, TheValue);
				break;

			case NOT_EQUAL:
				TheOutput = ProcessNotEqual(Operand1, TheValue);
				break;

			case MAX:
				TheOutput = ProcessMax(Operand1, TheValue);
				break;

			case MIN:
				TheOutput = ProcessMin(Operand1, TheValue);
				break;

			// ROUND, CEILING and FLOOR throw for integer rasters and return a new INT32 raster for
			// float ones. TheValue is not used.
			case ROUND:
				TheOutput = ProcessRound(Operand1);
				break;

			case CEILING:
				TheOutput = ProcessCeiling(Operand1);
				break;

			case FLOOR:
				TheOutput = ProcessFloor(Operand1);
				break;

			// The trig helpers pass samples to Math.sin and its relatives, which take radians.
			// TheValue is not used by any of them.
			case SINE:
				TheOutput = ProcessSin(Operand1);
				break;

			case COSINE:
				TheOutput = ProcessCos(Operand1);
				break;

			case TANGENT:
				TheOutput = ProcessTan(Operand1);
				break;

			case ARC_COSINE:
				TheOutput = ProcessArcCos(Operand1);
				break;

			case ARC_SINE:
				TheOutput = ProcessArcSin(Operand1);
				break;

			case ARC_TANGENT:
				TheOutput = ProcessArcTan(Operand1);
				break;

			// E and PI reuse the fill helper with the Math constant. An integer raster therefore
			// receives the rounded constant, which is 3 for both PI and E, while float rasters
			// keep the fraction.
			case PI:
				TheOutput = ProcessSetToValue(Operand1, Math.PI);
				break;

			case E:
				TheOutput = ProcessSetToValue(Operand1, Math.E);
				break;

			case SET_TO_VALUE:
				TheOutput = ProcessSetToValue(Operand1, TheValue);
				break;

			case EXPONENTIAL:
				TheOutput = ProcessExp(Operand1);
				break;

			case NATURAL_LOG:
				TheOutput = ProcessLog(Operand1);
				break;

			// NONE lands here, and the exception is raised before the mask step runs.
			default:
				throw new Exception("Sorry, unknown operator");
			}

		//does the original image have a mask but not the output?
		if (TheOutput != null
				&& !TheOutput.HasMask()
				&& Operand1.HasMask())
			TheOutput.SetMaskMatrix(STArrayUtil.Clone(Operand1.GetMaskMatrix()));

		return TheOutput;
		}

	// the value is the left operand; unsupported functions give null
	public STRaster ProcessCompute(double TheValue,
								FUNCTION TheFunction,
								STRaster Operand1)
								throws Exception
		{
		// Handles value OP raster for functions whose result depends on operand order, rewriting
		// each into raster-first helper calls. After the switch, if there is a result and Operand1
		// has a mask, the result's mask is set to STArrayUtil.Clone of Operand1's mask, even when
		// the result already has one. For the delegated cases this repeats the mask step that the
		// raster-first ProcessCompute has already applied.
		STRaster
			TheOutput;

		TheOutput = null;

		// The functions that depend on operand order, plus MIN and MAX, are handled here. The
		// order-independent functions use the raster-first form. Every other function falls to
		// the default and leaves the result null.
		switch (TheFunction)
			{
			case DIVIDE: // val / raster
				// value / raster is computed as (raster ^ -1) * value. With value 10 and a FLOAT32
				// sample of 4, the power step gives 0.25 and the multiply gives 2.5. The
				// intermediate raster keeps Operand1's data type.
				TheOutput = ProcessPower(Operand1, -1.0);
				TheOutput = ProcessMultiply(TheOutput, TheValue);
				break;

			case SUBTRACT: // val - raster
				//equal to adding val + (-1 * raster)
				TheOutput = ProcessMultiply(Operand1, -1.0);
				// value - raster is computed as value + (-1 * raster). The negation runs first, so
				// with value 10 and sample 3 the intermediate holds -3 and the add yields 7.
				TheOutput = ProcessAdd(TheOutput, TheValue);
				break;

			case POWER: //val^raster
				// Uses the overload that keeps Value as the base. With 2 and samples 0, 1 and 3,
				// the results are 1, 2 and 8.
				TheOutput = ProcessPower(TheValue, Operand1);
				break;

			case GREATER_THAN: // val > raster is raster < val
				// The comparison is flipped instead of the operands, since value > raster holds
				// exactly where raster < value. With value 5 and samples 4, 5 and 6, the results
				// are 1, 0 and 0.
				TheOutput = ProcessLessThan(Operand1, TheValue);
				break;

			case LESS_THAN:
				// value < raster becomes raster > value. With value 5 and samples 4, 5 and 6, the
				// results are 0, 0 and 1.
				TheOutput = ProcessGreaterThan(Operand1, TheValue);
				break;

			case GREATER_THAN_OR_EQUAL:
				// value >= raster becomes raster <= value, so an equal sample gives 1.
				TheOutput = ProcessLessThanOrEqual(Operand1, TheValue);
				break;

			case LESS_THAN_OR_EQUAL:
				// value <= raster becomes raster >= value; value 5 and sample 5 give 1, sample 4
				// gives 0.
				TheOutput = ProcessGreaterThanOrEqual(Operand1, TheValue);
				break;

			case MIN:
				// MIN and MAX give the same answer in either order, so the raster-first helpers
				// are used unchanged.
				TheOutput = ProcessMin(Operand1, TheValue);
				break;

			case MAX:
				TheOutput = ProcessMax(Operand1, TheValue);
				break;

			case ADD:
			case MULTIPLY:
			case EQUAL:
			case NOT_EQUAL:
			case AND:
			case OR:
			case XOR:
				// These functions give the same answer whichever side the value is on, so the
				// raster-first dispatcher is reused, including its own mask step.
				TheOutput = ProcessCompute(Operand1, TheFunction, TheValue);
				break;

			// Unary functions, E, PI, SET_TO_VALUE and NONE end here with no result and no
			// exception. The null then passes through the mask check untouched.
			default:
				break;
			}

		//does the original image have a mask?
		if (TheOutput != null
				&& Operand1.HasMask())
			TheOutput.SetMaskMatrix(STArrayUtil.Clone(Operand1.GetMaskMatrix()));

		return TheOutput;
		}

	/**
	 * Adds a constant to each sample, writing into a new raster of the input's type. The integer
	 * branches round the double sum with Math.round, where halves go up (2.5 gives 3, -2.5 gives
	 * -2), before any clamp. The float branches add directly.
	 */
	private STRaster ProcessAdd(STRaster Operand, double Value)
						throws Exception
		{
		STRaster
			TheOutput;
		int y,
			x,
			HeightInPixels,
			SamplesPerLine;
		byte[][]
			DestinMatrix,
			Matrix1;
		short[][]
			DestinMatrix1,
			Matrix1Shorts;
		int[][]
			DestinMatrix2,
			Matrix1Int;
		float[][]
			DestinMatrix4,
			Matrix1Float;
		double[][]
			DestinMatrix5,
			Matrix1Double;
		int
			Temp1,
			Temp2;

		TheOutput = new STRaster();

		HeightInPixels= Operand.GetHeightInPixels();
		SamplesPerLine = Operand.GetSamplesPerLine();

		TheOutput.CopyPropertiesButNotData(Operand);
		TheOutput.Allocate();

		switch (Operand.GetDataType())
			{
			case UINT8:
				Matrix1 = Operand.GetMatrixOfBytes();
				DestinMatrix = TheOutput.GetMatrixOfBytes();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						Temp1 = ((int) Matrix1[y][x] & 0xFF);
						// Example: a sample of 250 plus 10.4 is 260.4, which rounds to 260 and is
						// then clamped to 255, or with AllowRollover stored as 4.
						Temp2 = (int) Math.round(Temp1 + Value);

						// A negative Value can push the sum below zero. 5 + -10.2 rounds to -5,
						// which clamps to 0, or with rollover is stored as 251.
						if (!AllowRollover)
							{
							if (Temp2 < 0)
								Temp2 = 0;

							if (Temp2 > 255)
								Temp2 = 255;
							}

						DestinMatrix[y][x] = (byte) Temp2;
						}
					}
				break;

			case UINT16:
			case INT16:
				Matrix1Shorts = Operand.GetMatrixOfShorts();
				DestinMatrix1 = TheOutput.GetMatrixOfShorts();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						Temp2 = (int) Matrix1Shorts[y][x];
						// Shorts are widened to int so the rounded sum can be range-tested before
						// narrowing. 32000 + 1000 = 33000 is stored as 32767.
						Temp1 = (int)(Math.round(Temp2 + Value));

						if (Temp1 < -32767)
							Temp1 = -32767;

						if (Temp1 > 32767)
							Temp1 = 32767;

						DestinMatrix1[y][x] = (short) Temp1;
						}
					}
				break;

			case INT32:
				Matrix1Int = Operand.GetMatrixOfInts();
				DestinMatrix2 = TheOutput.GetMatrixOfInts();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						// Math.round of a double returns a long, and the cast to int keeps its low
						// 32 bits, so a sum outside the int range wraps instead of saturating.
						DestinMatrix2[y][x] = (int) Math.round((Matrix1Int[y][x] + Value));
						}
					}
				break;

			case FLOAT32:
				Matrix1Float = Operand.GetMatrixOfFloats();
				DestinMatrix4 = TheOutput.GetMatrixOfFloats();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						// The sum is computed in double and narrowed to float. The float paths
						// never round to whole numbers, so 1.5f + 0.25 stays 1.75f.
						DestinMatrix4[y][x] = (float) (Matrix1Float[y][x] + Value);
						}
					}
				break;

			case FLOAT64:
				Matrix1Double = Operand.GetMatrixOfDoubles();
				DestinMatrix5 = TheOutput.GetMatrixOfDoubles();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix5[y][x] = Matrix1Double[y][x] + Value;
						}
					}
				break;
			}

		return(TheOutput);
		}

	/**
	 * Subtracts a constant from each sample, mirroring the constant add: the integer paths round
	 * with Math.round and clamp, and the float paths subtract directly. 10 - 0.5 = 9.5 rounds to
	 * 10, because Math.round rounds halves upward.
	 */
	private STRaster ProcessSubtract(STRaster Operand, double Value)
		throws Exception
		{
		STRaster
			TheOutput;
		int y,
			x,
			HeightInPixels,
			SamplesPerLine;
		byte[][]
			DestinMatrix,
			Matrix1;
		short[][]
			DestinMatrix1,
			Matrix1Shorts;
		int[][]
			DestinMatrix2,
			Matrix1Int;
		float[][]
			DestinMatrix4,
			Matrix1Float;
		double[][]
			DestinMatrix5,
			Matrix1Double;
		int
			Temp1,
			Temp2;

		TheOutput = new STRaster();

		HeightInPixels= Operand.GetHeightInPixels();
		SamplesPerLine = Operand.GetSamplesPerLine();

		TheOutput.CopyPropertiesButNotData(Operand);
		TheOutput.Allocate();

		switch (Operand.GetDataType())
			{
			case UINT8:
				Matrix1 = Operand.GetMatrixOfBytes();
				DestinMatrix = TheOutput.GetMatrixOfBytes();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						Temp1 = ((int) Matrix1[y][x] & 0xFF);
						// A UINT8 sample of 3 minus 5 gives -2, which is clamped to 0, or stored
						// as 254 with AllowRollover.
						Temp2 = (int) Math.round(Temp1 - Value);

						if (!AllowRollover)
							{
							if (Temp2 < 0)
								Temp2 = 0;

							if (Temp2 > 255)
								Temp2 = 255;
							}

						DestinMatrix[y][x] = (byte) Temp2;

						}
					}
				break;

			case UINT16:
			case INT16:
				Matrix1Shorts = Operand.GetMatrixOfShorts();
				DestinMatrix1 = TheOutput.GetMatrixOfShorts();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						Temp2 = (int) Matrix1Shorts[y][x];
						// -32000 - 1000 = -33000 is clamped to -32767, whatever AllowRollover
						// says.
						Temp1 = (int) Math.round(Temp2 - Value);

						if (Temp1 < -32767)
							Temp1 = -32767;

						if (Temp1 > 32767)
							Temp1 = 32767;

						DestinMatrix1[y][x] = (short) Temp1;
						}
					}
				break;

			case INT32:
				Matrix1Int = Operand.GetMatrixOfInts();
				DestinMatrix2 = TheOutput.GetMatrixOfInts();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						// The result is rounded as a long and narrowed to int, as in the constant
						// add, so it wraps outside the int range.
						DestinMatrix2[y][x] = (int) Math.round((Matrix1Int[y][x] - Value));
						}
					}
				break;

			case FLOAT32:
				Matrix1Float = Operand.GetMatrixOfFloats();
				DestinMatrix4 = TheOutput.GetMatrixOfFloats();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix4[y][x] = (float) (Matrix1Float[y][x] - Value);
						}
					}
				break;

			case FLOAT64:
				Matrix1Double = Operand.GetMatrixOfDoubles();
				DestinMatrix5 = TheOutput.GetMatrixOfDoubles();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix5[y][x] = Matrix1Double[y][x] - Value;
						}
					}
				break;
			}

		return(TheOutput);
		}

	/**
	 * Raises each sample to the constant Value with Math.pow. The integer paths truncate the
	 * double result toward zero with an int cast, unlike the add, subtract and multiply helpers,
	 * which round.
	 */
	private STRaster ProcessPower(STRaster Operand, double Value)
		throws Exception
		{
		STRaster
			TheOutput;
		int y,
			x,
			HeightInPixels,
			SamplesPerLine;
		byte[][]
			DestinMatrix,
			Matrix1;
		short[][]
			DestinMatrix1,
			Matrix1Shorts;
		int[][]
			DestinMatrix2,
			Matrix1Int;
		float[][]
			DestinMatrix4,
			Matrix1Float;
		double[][]
			DestinMatrix5,
			Matrix1Double;
		int
			Temp1,
			Temp2;

		TheOutput = new STRaster();

		HeightInPixels= Operand.GetHeightInPixels();
		SamplesPerLine = Operand.GetSamplesPerLine();

		TheOutput.CopyPropertiesButNotData(Operand);
		TheOutput.Allocate();

		switch (Operand.GetDataType())
			{
			case UINT8:
				Matrix1 = Operand.GetMatrixOfBytes();
				DestinMatrix = TheOutput.GetMatrixOfBytes();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						Temp1 = ((int) Matrix1[y][x] & 0xFF);
						// 10^0.5 = 3.162 is truncated to 3. 16^2 = 256 is clamped to 255, or
						// stored as 0 with AllowRollover. 0 raised to a negative Value is
						// infinity, which the cast turns into Integer.MAX_VALUE and the clamp into
						// 255.
						Temp2 = (int) (Math.pow(Temp1, Value));

						if (!AllowRollover)
							{
							if (Temp2 < 0)
								Temp2 = 0;

							if (Temp2 > 255)
								Temp2 = 255;
							}

						DestinMatrix[y][x] = (byte) Temp2;


						}
					}
				break;

			case UINT16:
			case INT16:
				Matrix1Shorts = Operand.GetMatrixOfShorts();
				DestinMatrix1 = TheOutput.GetMatrixOfShorts();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						Temp2 = (int) Matrix1Shorts[y][x];
						// Math.pow of a negative short to a fractional Value is NaN, and the int
						// cast turns NaN into 0, so (-8)^0.5 stores 0.
						Temp1 = (int) Math.pow(Temp2, Value);

						if (Temp1 < -32767)
							Temp1 = -32767;

						if (Temp1 > 32767)
							Temp1 = 32767;

						DestinMatrix1[y][x] = (short) Temp1;
						}
					}
				break;

			case INT32:
				Matrix1Int = Operand.GetMatrixOfInts();
				DestinMatrix2 = TheOutput.GetMatrixOfInts();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						// This path has no clamp. The int cast saturates, so 50000^2 is stored as
						// Integer.MAX_VALUE.
						DestinMatrix2[y][x] = (int) (Math.pow(Matrix1Int[y][x], Value));
						}
					}
				break;

			case FLOAT32:
				Matrix1Float = Operand.GetMatrixOfFloats();
				DestinMatrix4 = TheOutput.GetMatrixOfFloats();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix4[y][x] = (float) (Math.pow(Matrix1Float[y][x], Value));
						}
					}
				break;

			case FLOAT64:
				Matrix1Double = Operand.GetMatrixOfDoubles();
				DestinMatrix5 = TheOutput.GetMatrixOfDoubles();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix5[y][x] = Math.pow(Matrix1Double[y][x], Value);
						}
					}
				break;
			}

		return(TheOutput);
		}


	/**
	 * Uses the constant as the base and each sample as the exponent, which is the order value ^
	 * raster needs in the value-first ProcessCompute. The integer paths truncate with an int cast,
	 * like the raster-first power helper.
	 */
	private STRaster ProcessPower(double Value, STRaster Operand)
		throws Exception
		{
		STRaster
			TheOutput;
		int y,
			x,
			HeightInPixels,
			SamplesPerLine;
		byte[][]
			DestinMatrix,
			Matrix1;
		short[][]
			DestinMatrix1,
			Matrix1Shorts;
		int[][]
			DestinMatrix2,
			Matrix1Int;
		float[][]
			DestinMatrix4,
			Matrix1Float;
		double[][]
			DestinMatrix5,
			Matrix1Double;
		int
			Temp1,
			Temp2;

		TheOutput = new STRaster();

		HeightInPixels= Operand.GetHeightInPixels();
		SamplesPerLine = Operand.GetSamplesPerLine();

		TheOutput.CopyPropertiesButNotData(Operand);
		TheOutput.Allocate();

		switch (Operand.GetDataType())
			{
			case UINT8:
				Matrix1 = Operand.GetMatrixOfBytes();
				DestinMatrix = TheOutput.GetMatrixOfBytes();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						Temp1 = ((int) Matrix1[y][x] & 0xFF);
						// 2^7 = 128 fits a UINT8. 2^8 = 256 is clamped to 255, or stored as 0 with
						// rollover. A Value of 0.5 gives 0.5^pixel, which truncates to 0 for each
						// sample of 1 or more.
						Temp2 = (int) (Math.pow(Value, Temp1));

						if (!AllowRollover)
							{
							if (Temp2 < 0)
								Temp2 = 0;

							if (Temp2 > 255)
								Temp2 = 255;
							}

						DestinMatrix[y][x] = (byte) Temp2;


						}
					}
				break;

			case UINT16:
			case INT16:
				Matrix1Shorts = Operand.GetMatrixOfShorts();
				DestinMatrix1 = TheOutput.GetMatrixOfShorts();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						Temp2 = (int) Matrix1Shorts[y][x];
						// 2^15 = 32768 is clamped to 32767. When |Value| is above 1, negative
						// exponents give fractions smaller than 1 in magnitude, and these truncate
						// to 0.
						Temp1 = (int) Math.pow(Value, Temp2);

						if (Temp1 < -32767)
							Temp1 = -32767;

						if (Temp1 > 32767)
							Temp1 = 32767;

						DestinMatrix1[y][x] = (short) Temp1;
						}
					}
				break;

			case INT32:
				Matrix1Int = Operand.GetMatrixOfInts();
				DestinMatrix2 = TheOutput.GetMatrixOfInts();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix2[y][x] = (int) (Math.pow(Value, Matrix1Int[y][x]));
						}
					}
				break;

			case FLOAT32:
				Matrix1Float = Operand.GetMatrixOfFloats();
				DestinMatrix4 = TheOutput.GetMatrixOfFloats();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix4[y][x] = (float) (Math.pow(Value, Matrix1Float[y][x]));
						}
					}
				break;

			case FLOAT64:
				Matrix1Double = Operand.GetMatrixOfDoubles();
				DestinMatrix5 = TheOutput.GetMatrixOfDoubles();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix5[y][x] = Math.pow(Value, Matrix1Double[y][x]);
						}
					}
				break;
			}

		return(TheOutput);
		}

	/**
	 * Scales each sample by the constant. The INT32, short and UINT8 paths round the product with
	 * Math.round, while the float paths keep the double product narrowed to the raster's type. The
	 * value-first ProcessCompute also calls this with -1.0 to negate a raster.
	 */
	private STRaster ProcessMultiply(STRaster Operand, double Value)
		throws Exception
		{
		STRaster
			TheOutput;
		int y,
			x,
			HeightInPixels,
			SamplesPerLine;
		int[][]
			SourceMatrix,
			DestinMatrix2;
		float[][]
			SourceMatrix2,
			DestinMatrix4;
		short[][]
			SourceMatrix3,
			DestinMatrix1;
		byte[][]
			DestinMatrix,
			Matrix1;
		double[][]
			DestinMatrix3,
			Matrix1Double;
		int
			Temp1,
			Temp2;

		TheOutput = new STRaster();

		HeightInPixels= Operand.GetHeightInPixels();
		SamplesPerLine = Operand.GetSamplesPerLine();

		TheOutput.CopyPropertiesButNotData(Operand);
		TheOutput.Allocate();

		switch (Operand.GetDataType())
			{
			case INT32:
				SourceMatrix = Operand.GetMatrixOfInts();
				DestinMatrix2 = TheOutput.GetMatrixOfInts();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						// Example: 7 * 0.5 = 3.5 rounds to 4. The long from Math.round is narrowed
						// to int.
						DestinMatrix2[y][x] = (int) Math.round((SourceMatrix[y][x] * Value));
						}
					}
				break;

			case FLOAT32:
				SourceMatrix2 = Operand.GetMatrixOfFloats();
				DestinMatrix4 = TheOutput.GetMatrixOfFloats();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix4[y][x] = (float) (SourceMatrix2[y][x] * Value);
						}
					}
				break;

			case INT16:
			case UINT16:
				SourceMatrix3 = Operand.GetMatrixOfShorts();
				DestinMatrix1 = TheOutput.GetMatrixOfShorts();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						Temp1 = (SourceMatrix3[y][x]);
						// Temp1 first holds the widened short and is then overwritten with the
						// rounded product, so one variable serves both roles. -300 * 200 = -60000
						// is clamped to -32767.
						Temp1 = (int) (Math.round(Temp1 * Value));

						if (Temp1 < -32767)
							Temp1 = -32767;

						if (Temp1 > 32767)
							Temp1 = 32767;

						DestinMatrix1[y][x] = (short) Temp1;
						}
					}
				break;

			case UINT8:
				Matrix1 = Operand.GetMatrixOfBytes();
				DestinMatrix = TheOutput.GetMatrixOfBytes();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						Temp1 = ((int) Matrix1[y][x] & 0xFF);
						// 120 * 2.5 = 300 is clamped to 255. A Value of -1.0 turns 5 into -5,
						// which is clamped to 0, or stored as 251 with rollover.
						Temp2 = (int) Math.round(Temp1 * Value);

						if (!AllowRollover)
							{
							if (Temp2 < 0)
								Temp2 = 0;

							if (Temp2 > 255)
								Temp2 = 255;
							}

						DestinMatrix[y][x] = (byte) Temp2;
						}
					}
				break;

			case FLOAT64:
				Matrix1Double = Operand.GetMatrixOfDoubles();
				DestinMatrix3 = TheOutput.GetMatrixOfDoubles();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix3[y][x] = Matrix1Double[y][x] * Value;
						}
					}
				break;
			}

		return(TheOutput);
		}



/**
 * The members shown here apply a per-pixel divide, equal, not-equal, greater-than,
 * less-than and greater-than-or-equal operation between a raster and a constant value,
 * producing a new raster of the same data type.
 */

    //========================================================================

    private STRaster ProcessDivide(STRaster Operand, double Value) throws Exception {
        // Divides each sample by the constant using double arithmetic, so a zero Value raises no
        // ArithmeticException on any path. The integer paths round the quotient with Math.round,
        // and the float paths narrow it.
        STRaster TheOutput = new STRaster();
        int HeightInPixels = Operand.GetHeightInPixels();
        int SamplesPerLine = Operand.GetSamplesPerLine();
        TheOutput.CopyPropertiesButNotData(Operand);
        TheOutput.Allocate();
        switch (Operand.GetDataType()) {
            case INT32: {
                int[][] Matrix1 = Operand.GetMatrixOfInts();
                int[][] DestinMatrix = TheOutput.GetMatrixOfInts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // 7 / 2.0 = 3.5 rounds to 4, and -7 / 2.0 = -3.5 rounds to -3, since
                        // Math.round rounds halves toward positive infinity.
                        DestinMatrix[y][x] = (int) Math.round(Matrix1[y][x] / Value);
                    }
                }
            } break;
            case FLOAT32: {
                float[][] Matrix1 = Operand.GetMatrixOfFloats();
                float[][] DestinMatrix = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        DestinMatrix[y][x] = (float) (Matrix1[y][x] / Value);
                    }
                }
            } break;
            case FLOAT64: {
                double[][] Matrix1 = Operand.GetMatrixOfDoubles();
                double[][] DestinMatrix = TheOutput.GetMatrixOfDoubles();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        DestinMatrix[y][x] = Matrix1[y][x] / Value;
                    }
                }
            } break;
            case UINT8: {
                byte[][] Matrix1 = Operand.GetMatrixOfBytes();
                byte[][] DestinMatrix = TheOutput.GetMatrixOfBytes();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        int Temp1 = Matrix1[y][x] & 0xff;
                        // 200 / 0.5 = 400 is clamped to 255, or with rollover becomes 144, i.e.
                        // 400 - 256.
                        int Destin = (int) Math.round(Temp1 / Value);
                        if (!AllowRollover) {
                            if (Destin < 0) {Destin = 0;}
                            if (Destin > 255) {Destin = 255;}
                        }
                        DestinMatrix[y][x] = (byte) Destin;
                    }
                }
            } break;
            case INT16:
            case UINT16: {
                short[][] Matrix1 = Operand.GetMatrixOfShorts();
                short[][] DestinMatrix = TheOutput.GetMatrixOfShorts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // The rounded result is held as an int for the range checks that
                        // follow.
                        int Destin = (int) Math.round(Matrix1[y][x] / Value);
                        if (Destin < -32767) {Destin = -32767;}
                        if (Destin > 32767) {Destin = 32767;}
                        DestinMatrix[y][x] = (short) Destin;
                    }
                }
            } break;
        }
        return TheOutput;
    }

    //========================================================================

    private STRaster ProcessEqual(STRaster Operand, double Value) throws Exception {
        // Writes 1 where a sample equals the constant and 0 otherwise, in the input's data type.
        // Integer samples are widened to double for the test, so a fractional Value such as 3.5
        // matches no integer sample.
        STRaster TheOutput = new STRaster();
        int HeightInPixels = Operand.GetHeightInPixels();
        int SamplesPerLine = Operand.GetSamplesPerLine();
        TheOutput.CopyPropertiesButNotData(Operand);
        TheOutput.Allocate();
        switch (Operand.GetDataType()) {
            case INT32: {
                int[][] Matrix1 = Operand.GetMatrixOfInts();
                int[][] DestinMatrix = TheOutput.GetMatrixOfInts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        if (Matrix1[y][x] == Value) {
                            DestinMatrix[y][x] = 1;
                        } else {
                            DestinMatrix[y][x] = 0;
                        }
                    }
                }
            } break;
            case FLOAT32: {
                float[][] Matrix1 = Operand.GetMatrixOfFloats();
                float[][] DestinMatrix = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // The float is widened exactly to double, so a Value such as 0.1 matches
                        // no FLOAT32 sample: 0.1f widened is 0.10000000149..., not the double 0.1.
                        if (Matrix1[y][x] == Value) {
                            DestinMatrix[y][x] = 1.0f;
                        } else {
                            DestinMatrix[y][x] = 0.0f;
                        }
                    }
                }
            } break;
            case FLOAT64: {
                double[][] Matrix1 = Operand.GetMatrixOfDoubles();
                double[][] DestinMatrix = TheOutput.GetMatrixOfDoubles();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        if (Matrix1[y][x] == Value) {
                            DestinMatrix[y][x] = 1.0;
                        } else {
                            DestinMatrix[y][x] = 0.0;
                        }
                    }
                }
            } break;
            case UINT8: {
                byte[][] Matrix1 = Operand.GetMatrixOfBytes();
                byte[][] DestinMatrix = TheOutput.GetMatrixOfBytes();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        int Temp1 = Matrix1[y][x] & 0xff;
                        int Destin = 0;
                        // Temp1 is the unsigned 0..255 value, so Value 200 matches the byte stored
                        // as -56.
                        if (Temp1 == Value) {
                            Destin = 1;
                        }
                        DestinMatrix[y][x] = (byte) Destin;
                    }
                }
            } break;
            case INT16:
            case UINT16: {
                short[][] Matrix1 = Operand.GetMatrixOfShorts();
                short[][] DestinMatrix = TheOutput.GetMatrixOfShorts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        if (Matrix1[y][x] == Value) {
                            DestinMatrix[y][x] = 1;
                        } else {
                            DestinMatrix[y][x] = 0;
                        }
                    }
                }
            } break;
        }
        return TheOutput;
    }

    //========================================================================

    private STRaster ProcessNotEqual(STRaster Operand, double Value) throws Exception {
        // Writes 1 where a sample differs from the constant and 0 otherwise, in the input's data
        // type. NaN float samples differ from any Value and give 1.
        STRaster TheOutput = new STRaster();
        int HeightInPixels = Operand.GetHeightInPixels();
        int SamplesPerLine = Operand.GetSamplesPerLine();
        TheOutput.CopyPropertiesButNotData(Operand);
        TheOutput.Allocate();
        switch (Operand.GetDataType()) {
            case INT32: {
                int[][] Matrix1 = Operand.GetMatrixOfInts();
                int[][] DestinMatrix = TheOutput.GetMatrixOfInts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        if (Matrix1[y][x] != Value) {
                            DestinMatrix[y][x] = 1;
                        } else {
                            DestinMatrix[y][x] = 0;
                        }
                    }
                }
            } break;
            case FLOAT32: {
                float[][] Matrix1 = Operand.GetMatrixOfFloats();
                float[][] DestinMatrix = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        if (Matrix1[y][x] != Value) {
                            DestinMatrix[y][x] = 1.0f;
                        } else {
                            DestinMatrix[y][x] = 0.0f;
                        }
                    }
                }
            } break;
            case FLOAT64: {
                double[][] Matrix1 = Operand.GetMatrixOfDoubles();
                double[][] DestinMatrix = TheOutput.GetMatrixOfDoubles();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        if (Matrix1[y][x] != Value) {
                            DestinMatrix[y][x] = 1.0;
                        } else {
                            DestinMatrix[y][x] = 0.0;
                        }
                    }
                }
            } break;
            case UINT8: {
                byte[][] Matrix1 = Operand.GetMatrixOfBytes();
                byte[][] DestinMatrix = TheOutput.GetMatrixOfBytes();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        int Temp1 = Matrix1[y][x] & 0xff;
                        int Destin = 0;
                        // Value is cast to int first, which truncates toward zero. With Value 5.7,
                        // a sample of 5 counts as equal and gets 0; with -0.5, a sample of 0
                        // counts as equal.
                        if (Temp1 != (int) Value) {
                            Destin = 1;
                        }
                        DestinMatrix[y][x] = (byte) Destin;
                    }
                }
            } break;
            case INT16:
            case UINT16: {
                short[][] Matrix1 = Operand.GetMatrixOfShorts();
                short[][] DestinMatrix = TheOutput.GetMatrixOfShorts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        if (Matrix1[y][x] != Value) {
                            DestinMatrix[y][x] = 1;
                        } else {
                            DestinMatrix[y][x] = 0;
                        }
                    }
                }
            } break;
        }
        return TheOutput;
    }

    //========================================================================

    private STRaster ProcessGreaterThan(STRaster Operand, double Value) throws Exception {
        // Writes 1 where a sample is strictly greater than the constant. Integer samples widen to
        // double, so Value 2.5 marks 3 and above. The value-first ProcessCompute calls this to
        // evaluate value < raster.
        STRaster TheOutput = new STRaster();
        int HeightInPixels = Operand.GetHeightInPixels();
        int SamplesPerLine = Operand.GetSamplesPerLine();
        TheOutput.CopyPropertiesButNotData(Operand);
        TheOutput.Allocate();
        switch (Operand.GetDataType()) {
            case INT32: {
                int[][] Matrix1 = Operand.GetMatrixOfInts();
                int[][] DestinMatrix = TheOutput.GetMatrixOfInts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        if (Matrix1[y][x] > Value) {
                            DestinMatrix[y][x] = 1;
                        } else {
                            DestinMatrix[y][x] = 0;
                        }
                    }
                }
            } break;
            case FLOAT32: {
                float[][] Matrix1 = Operand.GetMatrixOfFloats();
                float[][] DestinMatrix = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        if (Matrix1[y][x] > Value) {
                            DestinMatrix[y][x] = 1.0f;
                        } else {
                            DestinMatrix[y][x] = 0.0f;
                        }
                    }
                }
            } break;
            case FLOAT64: {
                double[][] Matrix1 = Operand.GetMatrixOfDoubles();
                double[][] DestinMatrix = TheOutput.GetMatrixOfDoubles();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        if (Matrix1[y][x] > Value) {
                            DestinMatrix[y][x] = 1.0;
                        } else {
                            DestinMatrix[y][x] = 0.0;
                        }
                    }
                }
            } break;
            case UINT8: {
                byte[][] Matrix1 = Operand.GetMatrixOfBytes();
                byte[][] DestinMatrix = TheOutput.GetMatrixOfBytes();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        int Temp1 = Matrix1[y][x] & 0xff;
                        int Destin = 0;
                        // The sample is read unsigned: with Value 100, a stored 200 (the byte -56)
                        // gives 1.
                        if (Temp1 > Value) {
                            Destin = 1;
                        }
                        DestinMatrix[y][x] = (byte) Destin;
                    }
                }
            } break;
            case INT16:
            case UINT16: {
                short[][] Matrix1 = Operand.GetMatrixOfShorts();
                short[][] DestinMatrix = TheOutput.GetMatrixOfShorts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        if (Matrix1[y][x] > Value) {
                            DestinMatrix[y][x] = 1;
                        } else {
                            DestinMatrix[y][x] = 0;
                        }
                    }
                }
            } break;
        }
        return TheOutput;
    }

    //========================================================================

    private STRaster ProcessLessThan(STRaster Operand, double Value) throws Exception {
        // Writes 1 where a sample is strictly less than the constant; the value-first
        // ProcessCompute calls this for value > raster. A negative Value gives 0 for each UINT8
        // sample, since unsigned reads are never below zero.
        STRaster TheOutput = new STRaster();
        int HeightInPixels = Operand.GetHeightInPixels();
        int SamplesPerLine = Operand.GetSamplesPerLine();
        TheOutput.CopyPropertiesButNotData(Operand);
        TheOutput.Allocate();
        switch (Operand.GetDataType()) {
            case INT32: {
                int[][] Matrix1 = Operand.GetMatrixOfInts();
                int[][] DestinMatrix = TheOutput.GetMatrixOfInts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        if (Matrix1[y][x] < Value) {
                            DestinMatrix[y][x] = 1;
                        } else {
                            DestinMatrix[y][x] = 0;
                        }
                    }
                }
            } break;
            case FLOAT32: {
                float[][] Matrix1 = Operand.GetMatrixOfFloats();
                float[][] DestinMatrix = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        if (Matrix1[y][x] < Value) {
                            DestinMatrix[y][x] = 1.0f;
                        } else {
                            DestinMatrix[y][x] = 0.0f;
                        }
                    }
                }
            } break;
            case FLOAT64: {
                double[][] Matrix1 = Operand.GetMatrixOfDoubles();
                double[][] DestinMatrix = TheOutput.GetMatrixOfDoubles();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        if (Matrix1[y][x] < Value) {
                            DestinMatrix[y][x] = 1.0;
                        } else {
                            DestinMatrix[y][x] = 0.0;
                        }
                    }
                }
            } break;
            case UINT8: {
                byte[][] Matrix1 = Operand.GetMatrixOfBytes();
                byte[][] DestinMatrix = TheOutput.GetMatrixOfBytes();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        int Temp1 = Matrix1[y][x] & 0xff;
                        int Destin = 0;
                        if (Temp1 < Value) {
                            Destin = 1;
                        }
                        DestinMatrix[y][x] = (byte) Destin;
                    }
                }
            } break;
            case INT16:
            case UINT16: {
                short[][] Matrix1 = Operand.GetMatrixOfShorts();
                short[][] DestinMatrix = TheOutput.GetMatrixOfShorts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        if (Matrix1[y][x] < Value) {
                            DestinMatrix[y][x] = 1;
                        } else {
                            DestinMatrix[y][x] = 0;
                        }
                    }
                }
            } break;
        }
        return TheOutput;
    }

    //========================================================================

    private STRaster ProcessGreaterThanOrEqual(STRaster Operand, double Value) throws Exception {
        // Writes 1 where a sample is at least the constant; the value-first ProcessCompute calls
        // this for value <= raster. Value 3 with samples 2, 3 and 4 gives 0, 1 and 1.
        STRaster TheOutput = new STRaster();
        int HeightInPixels = Operand.GetHeightInPixels();
        int SamplesPerLine = Operand.GetSamplesPerLine();
        TheOutput.CopyPropertiesButNotData(Operand);
        TheOutput.Allocate();
        switch (Operand.GetDataType()) {
            case INT32: {
                int[][] Matrix1 = Operand.GetMatrixOfInts();
                int[][] DestinMatrix = TheOutput.GetMatrixOfInts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        if (Matrix1[y][x] >= Value) {
                            DestinMatrix[y][x] = 1;
                        } else {
                            DestinMatrix[y][x] = 0;
                        }
                    }
                }
            } break;
            case FLOAT32: {
                float[][] Matrix1 = Operand.GetMatrixOfFloats();
                float[][] DestinMatrix = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        if (Matrix1[y][x] >= Value) {
                            DestinMatrix[y][x] = 1.0f;
                        } else {
                            DestinMatrix[y][x] = 0.0f;
                        }
                    }
                }
            } break;
            case FLOAT64: {
                double[][] Matrix1 = Operand.GetMatrixOfDoubles();
                double[][] DestinMatrix = TheOutput.GetMatrixOfDoubles();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        if (Matrix1[y][x] >= Value) {
                            DestinMatrix[y][x] = 1.0;
                        } else {
                            DestinMatrix[y][x] = 0.0;
                        }
                    }
                }
            } break;
            case UINT8: {
                byte[][] Matrix1 = Operand.GetMatrixOfBytes();
                byte[][] DestinMatrix = TheOutput.GetMatrixOfBytes();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        int Temp1 = Matrix1[y][x] & 0xff;
                        int Destin = 0;
                        if (Temp1 >= Value) {
                            Destin = 1;
                        }
                        DestinMatrix[y][x] = (byte) Destin;
                    }
                }
            } break;
            case INT16:
            case UINT16: {
                short[][] Matrix1 = Operand.GetMatrixOfShorts();
                short[][] DestinMatrix = TheOutput.GetMatrixOfShorts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        if (Matrix1[y][x] >= Value) {
                            DestinMatrix[y][x] = 1;
                        } else {
                            DestinMatrix[y][x] = 0;
                        }
                    }
                }
            } break;
        }
        return TheOutput;
    }

    //========================================================================



   private STRaster ProcessLessThanOrEqual(STRaster Operand, double Value) throws Exception
      {
      // Writes 1 where a sample is at most the constant; the value-first ProcessCompute calls this
      // for value >= raster. Value 3 with samples 2, 3 and 4 gives 1, 1 and 0.
      STRaster TheOutput = new STRaster();

      int HeightInPixels = Operand.GetHeightInPixels();
      int SamplesPerLine = Operand.GetSamplesPerLine();

      TheOutput.CopyPropertiesButNotData(Operand);
      TheOutput.Allocate();

      // The cases have no braces, so each branch uses its own numbered matrix names to avoid
      // clashing in the shared switch scope.
      switch ( Operand.GetDataType() )
         {
         case UINT8:
            byte [][] Matrix1 = Operand.GetMatrixOfBytes();
            byte [][] DestinMatrix = TheOutput.GetMatrixOfBytes();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  {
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
                  if ( Matrix3[y][x] <= Value ) DestinMatrix3[y][x] = 1;
                  else DestinMatrix3[y][x] = 0;
                  }
            break;

         case FLOAT32:
            float [][] Matrix4 = Operand.GetMatrixOfFloats();
            float [][] DestinMatrix4 = TheOutput.GetMatrixOfFloats();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  {
                  // The explicit cast is the widening Java applies anyway when a float is compared
                  // with a double. 2.5f <= 2.5 holds because 2.5 is exact in both types.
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
                  if ( Matrix5[y][x] <= Value ) DestinMatrix5[y][x] = 1;
                  else DestinMatrix5[y][x] = 0;
                  }
            break;
         }
      return TheOutput;
      }


   /**
    * Bitwise AND with an int constant. The operand goes through GetMatchingInputRaster with
    * IntDataTypes before its size is read, so the height, the width and the output's properties
    * all come from the matched raster.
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
                  // Example: 12 & 10 = 8. A negative Value such as -1 has every bit set, so 200 &
                  // -1 keeps the sample as 200.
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
                  // Temp & Value promotes the short to int with sign extension, and the cast back
                  // to short keeps the low 16 bits. So -1 & 255 gives 255, and -1 & -256 gives
                  // -256.
                  short Temp = Matrix2[y][x];   // keep negative numbers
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
    * Bitwise OR with an int constant, using the matched raster in the same way as the constant
    * AND.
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
                  // 12 | 3 = 15. A Value above 255 can push the result past 255: 1 | 256 = 257 is
                  // clamped to 255, or stored as 1 with rollover. A negative Value makes the
                  // result negative, and the clamp turns it into 0.
                  int Destin = Temp1 | Value;         // perform 'or' operation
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
                  // The int OR is narrowed to short before the clamp, so the range tests see a
                  // value already within -32768..32767, and only -32768 changes.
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
    * Bitwise XOR with an int constant, using the matched raster in the same way as the constant
    * AND.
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
                  // 12 ^ 10 = 6. With Value 255, each UINT8 sample v becomes 255 - v, which is the
                  // same result NOT gives for this type.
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
                  short Temp = Matrix2[y][x];   // keep negative numbers
                  // The cast back to short before the clamp keeps the low 16 bits of the
                  // sign-extended XOR, so 5 ^ -1 = -6.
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
    * Overwrites each sample of TheRaster with one value and returns TheRaster itself; unlike the
    * other constant helpers, it allocates no output. Integer types receive the rounded value, cast
    * without any clamp, and float types receive the value as given.
    */
   private STRaster ProcessSetToValue(STRaster TheRaster, double Value) throws Exception
      {
      int HeightInPixels = TheRaster.GetHeightInPixels();
      int SamplesPerLine = TheRaster.GetSamplesPerLine();

      switch ( TheRaster.GetDataType() )
         {
         case UINT8:
            // Math.round gives 3 for 2.6. The casts then keep the low eight bits with no check
            // against 0..255, so 300 is stored as 44 and -1 as 255.
            byte ByteValue = (byte) (int) Math.round(Value);
            byte [][] TheData = TheRaster.GetMatrixOfBytes();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  TheData[y][x] = ByteValue;
            break;

         case INT16:
         case UINT16:
            // The same rounding is applied, then the low 16 bits are kept, so 40000 is stored as
            // -25536.
            short ByteValue2 = (short) (int) Math.round(Value);
            short [][] TheData2 = TheRaster.GetMatrixOfShorts();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  TheData2[y][x] = ByteValue2;
            break;

         case INT32:
            // Math.round returns a long, and the cast keeps its low 32 bits.
            int ByteValue3 = (int) Math.round(Value);
            int [][] TheData3 = TheRaster.GetMatrixOfInts();
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                  TheData3[y][x] = ByteValue3;
            break;

         case FLOAT32:
            // The FLOAT32 fill keeps the fraction: 2.6 is stored as 2.6f.
            float ByteValue4 = (float) Value;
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
    * Rounds each float sample up to the next whole number, into a new INT32 raster. Examples: 2.1
    * gives 3, -2.1 gives -2, and 5.0 stays 5.
    */
   private STRaster ProcessCeiling(STRaster Operand) throws Exception
      {
      STRaster TheOutput = new STRaster();

      int HeightInPixels = Operand.GetHeightInPixels();
      int SamplesPerLine = Operand.GetSamplesPerLine();

      // This first switch only rejects integer types, throwing before anything is allocated.
      // Floating types have no case here and continue.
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
      // The data type is set between the property copy and Allocate, and both branches below write
      // through the int matrix getter.
      TheOutput.SetDataType(STRaster.DATA_TYPE.INT32);
      TheOutput.Allocate();


      // Any type that the first switch did not reject reaches this point, but only FLOAT32 and
      // FLOAT64 have branches.
      switch ( Operand.GetDataType() )
         {
         case FLOAT32:
            // Math.ceil returns a double. The int cast saturates, so values beyond the int range
            // become Integer.MAX_VALUE or MIN_VALUE, and NaN becomes 0.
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
    * Rounds each float sample down into a new INT32 raster, and throws for integer rasters before
    * allocating. Examples: 2.9 gives 2, and -2.1 gives -3, because floor moves toward negative
    * infinity rather than toward zero.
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
            // The int cast of Math.floor saturates outside the int range and turns NaN into 0, as
            // in the ceiling helper.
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
    * Rounds each float sample to the nearest whole number into a new INT32 raster, and throws for
    * integer rasters. Halves go upward: 2.5 gives 3, and -2.5 gives -2.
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
            // Math.round(float) already returns an int, so no cast is needed. It saturates at the
            // int limits and maps NaN to 0.
            for ( int y = 0; y < HeightInPixels; y++ )
               for ( int x = 0; x < SamplesPerLine; x++ )
                   DestinMatrix[y][x] = Math.round(Matrix1[y][x]);
            break;

          case FLOAT64:
             // Math.round(double) returns a long, and the cast to int keeps its low 32 bits.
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
    * Caps each sample at the constant. A sample above Value is replaced by Value cast to the
    * raster's type, and the others pass through. Value 100 with UINT8 samples 50 and 200 gives 50
    * and 100.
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
                  int Destin = ((int) Matrix1[y][x]) & 0xff;
                  // The replacement is cast to byte and widened back into the int, so Value 200
                  // leaves -56 in Destin, and the byte store restores 200. A fractional Value is
                  // truncated, so 99.9 becomes 99.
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
                  // Value is truncated to int and narrowed to short only when it is below the
                  // sample. For example, Value 10.7 with a sample of 20 stores 10.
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
                  if ( Value < Destin ) Destin = (int) Value;
                  DestinMatrix3[y][x] = Destin;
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
                  DestinMatrix4[y][x] = Destin;
                  }
            break;

           case FLOAT64:
              double [][] Matrix5 = Operand.GetMatrixOfDoubles();
              double [][] DestinMatrix5 = TheOutput.GetMatrixOfDoubles();
              for ( int y = 0; y < HeightInPixels; y++ )
                 for ( int x = 0; x < SamplesPerLine; x++ )
                    {
                    double Destin = Matrix5[y][x];
                    if ( Value < Destin ) Destin = Value;
                    DestinMatrix5[y][x] = Destin;
                    }
              break;
         }
      return TheOutput;
      }


    /**
     * Raises each sample to at least the constant. A sample below Value is replaced by Value cast
     * to the raster's type. Value 100 with UINT8 samples 50 and 200 gives 100 and 200. A NaN Value
     * makes each comparison false, so each sample passes through unchanged.
     */
    private STRaster ProcessMax(STRaster Operand, double Value) throws Exception{
            STRaster TheOutput = new STRaster();

            int HeightInPixels = Operand.GetHeightInPixels();
            int SamplesPerLine = Operand.GetSamplesPerLine();

            TheOutput.CopyPropertiesButNotData(Operand);

            TheOutput.Allocate();

            switch (Operand.GetDataType()) {
                case INT32:
                {
                    int TheInputMatrix[][] = Operand.GetMatrixOfInts();
                    int TheOutputMatrix[][] = TheOutput.GetMatrixOfInts();
                    int Destin;

                    for (int y = 0; y < HeightInPixels; y++) {
                        for (int x = 0; x < SamplesPerLine; x++) {
                            Destin = TheInputMatrix[y][x];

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
                            Destin = TheInputMatrix[y][x] & 0xFF;

                            // (byte) Value narrows the double through int, so Value 150 becomes
                            // -106, and storing that byte reads back as 150. The replacement
                            // happens only when the unsigned sample is below Value.
                            if (Value > Destin)
                                Destin = (byte) Value;

                            TheOutputMatrix[y][x] = (byte) Destin;
                        }
                    }
                }
                break;

                case INT16:
                case UINT16:
                {
                    short TheInputMatrix[][] = Operand.GetMatrixOfShorts();
                    short TheOutputMatrix[][] = TheOutput.GetMatrixOfShorts();
                    short Destin;

                    for (int y = 0; y < HeightInPixels; y++) {
                        for (int x = 0; x < SamplesPerLine; x++) {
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
         * Raises e to the power of each sample with Math.exp. The input first passes through
         * GetMatchingInputRaster with FLOAT32, and the output comes from GetMatchingOutputRaster.
         * Each listed input type writes floats into the output, except FLOAT64, which writes
         * doubles.
         */
        private STRaster ProcessExp(STRaster TheInput) throws Exception {
            // We always outputs a float given that we take the exp of a value
            TheInput = GetMatchingInputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32, false);
            // The output is requested with FLOAT32 as its target type; the branches below read it
            // as floats, or as doubles when the input is FLOAT64.
            STRaster TheOutput = GetMatchingOutputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32);

            int HeightInPixels = TheInput.GetHeightInPixels();
            int SamplesPerLine = TheInput.GetSamplesPerLine();

            // The switch uses the matched input's type, which may differ from the type of the
            // raster the caller passed.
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
                            Temp = TheInputMatrix[y][x] & 0xFF;

                            // exp grows fast. e^88 is about 1.65e38 and fits a float, but e^89
                            // exceeds the float maximum of about 3.4e38 and becomes infinity, so
                            // UINT8 samples from 89 to 255 all map to infinity.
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
                            TheOutputMatrix[y][x] = (float)Math.exp(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;
            }

            return TheOutput;
        }

        /**
         * Takes the natural logarithm of each sample, with the same input matching and output
         * layout as ProcessExp. Math.log returns negative infinity for 0 and NaN for negative
         * samples; for example, ln(1) = 0 and ln(e) = 1.
         */
        private STRaster ProcessLog(STRaster TheInput) throws Exception
        {
            // Always output a float given that we take the log of the value
            TheInput = GetMatchingInputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32, false);
            STRaster TheOutput = GetMatchingOutputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32);

            int HeightInPixels = TheInput.GetHeightInPixels();
            int SamplesPerLine = TheInput.GetSamplesPerLine();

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
                            Temp = TheInputMatrix[y][x] & 0xFF;

                            // A UINT8 sample of 0 yields negative infinity, and 255 yields about
                            // 5.54.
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
                            TheOutputMatrix[y][x] = (float)Math.log(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;
            }

            return TheOutput;
        }

        /**
         * Takes the arctangent of each sample, in radians within -π/2..π/2, with the same matching
         * and output layout as ProcessExp. Large samples approach π/2: atan(1) is about 0.785, and
         * atan(255) is about 1.567.
         */
        private STRaster ProcessArcTan(STRaster TheInput) throws Exception
        {
            // Always output a float given that we take the arctan of the value
            TheInput = GetMatchingInputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32, false);
            STRaster TheOutput = GetMatchingOutputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32);

            int HeightInPixels = TheInput.GetHeightInPixels();
            int SamplesPerLine = TheInput.GetSamplesPerLine();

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
                            TheOutputMatrix[y][x] = (float)Math.atan(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;
            }

            return TheOutput;
        }

        /**
         * Takes the arccosine of each sample, in radians within 0..π. Math.acos is defined only
         * for -1..1 and returns NaN outside that range, so on integer rasters only -1, 0 and 1
         * produce numbers: π, π/2 and 0.
         */
        private STRaster ProcessArcCos(STRaster TheInput) throws Exception
        {
            // Always output a float given that we take the arccos of the value
            TheInput = GetMatchingInputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32, false);
            STRaster TheOutput = GetMatchingOutputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32);

            int HeightInPixels = TheInput.GetHeightInPixels();
            int SamplesPerLine = TheInput.GetSamplesPerLine();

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
                            Temp = TheInputMatrix[y][x] & 0xFF;

                            // Only the UINT8 samples 0 and 1 are in range, giving π/2 and 0;
                            // samples 2 through 255 give NaN.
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
                            TheOutputMatrix[y][x] = (float)Math.acos(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;
            }

            return TheOutput;
        }

        /**
         * Takes the arcsine of each sample, in radians within -π/2..π/2. As with ProcessArcCos,
         * samples outside -1..1 give NaN, so integer rasters yield numbers only for -1, 0 and 1,
         * i.e. -π/2, 0 and π/2.
         */
        private STRaster ProcessArcSin(STRaster TheInput) throws Exception
        {
            // Always output a float given that we take the arcsin of the value
            TheInput = GetMatchingInputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32, false);
            STRaster TheOutput = GetMatchingOutputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32);

            int HeightInPixels = TheInput.GetHeightInPixels();
            int SamplesPerLine = TheInput.GetSamplesPerLine();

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
                            TheOutputMatrix[y][x] = (float)Math.asin(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;
            }

            return TheOutput;
        }

        /**
         * Takes the tangent of each sample read as radians, with the same matching and output
         * layout as ProcessExp. Integer samples never land exactly on an odd multiple of π/2, so
         * results are finite but can be large: tan(11) is about -225.95.
         */
        private STRaster ProcessTan(STRaster TheInput) throws Exception
        {
            // Always output a float given that we take the tan of the value
            TheInput = GetMatchingInputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32, false);
            STRaster TheOutput = GetMatchingOutputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32);

            int HeightInPixels = TheInput.GetHeightInPixels();
            int SamplesPerLine = TheInput.GetSamplesPerLine();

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
                            TheOutputMatrix[y][x] = (float)Math.tan(TheInputMatrix[y][x]);
                        }
                    }
                }
                break;
            }

            return TheOutput;
    }

        /**
         Does a sine transform
         @param TheInput the input to the transform
         @return the output of the transform
         @exception Exception on error
         */
        private STRaster ProcessSin(STRaster TheInput) throws Exception
        {
        // convert the input raster to matching type
        TheInput = GetMatchingInputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32, false);

        // create output similar to input
        STRaster TheOutput = GetMatchingOutputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32);

        // Sine of each sample read as radians. Results stay within -1..1, so sin(0) = 0 and a
        // UINT8 sample of 3 gives about 0.141. The FLOAT64 branch is the only one that writes
        // doubles.
        int HeightInPixels = TheInput.GetHeightInPixels();
        int SamplesPerLine = TheInput.GetSamplesPerLine();

        // now loop over the input and turn it into the output
            switch (TheInput.GetDataType())
            {
            // The byte is read unsigned, as in the other unary helpers, so 255 is passed to
            // Math.sin as 255, not -1.
            case UINT8:
                byte[][] MatrixOfBytes = TheInput.GetMatrixOfBytes();
                float[][] AsFloatOfBytes = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++)
                    {
                    for (int x = 0; x < SamplesPerLine; x++)
                        {
                        int Temp = MatrixOfBytes[y][x] & 0xff;
                        AsFloatOfBytes[y][x] = (float)Math.sin(Temp);
                        }
                    }
                break;
            case INT16:
            case UINT16:
                short[][] MatrixOfSHorts = TheInput.GetMatrixOfShorts();
                float[][] AsFloatOfShorts = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++)
                    {
                    for (int x = 0; x < SamplesPerLine; x++)
                        {
                        AsFloatOfShorts[y][x] = (float)Math.sin(MatrixOfSHorts[y][x]);
                        }
                    }
                break;
            case INT32:
                int[][] MatrixOfInts = TheInput.GetMatrixOfInts();
                float[][] AsFloatOfInts = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++)
                    {
                    for (int x = 0; x < SamplesPerLine; x++)
                        {
                        AsFloatOfInts[y][x] = (float)Math.sin(MatrixOfInts[y][x]);
                        }
                    }
                break;
            case FLOAT32:
                float[][] MatrixOfFloats = TheInput.GetMatrixOfFloats();
                float[][] AsFloatOfFloats = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++)
                    {
                    for (int x = 0; x < SamplesPerLine; x++)
                        {
                        AsFloatOfFloats[y][x] = (float)Math.sin(MatrixOfFloats[y][x]);
                        }
                    }
                break;
            case FLOAT64:
                double[][] MatrixOfDoubles = TheInput.GetMatrixOfDoubles();
                double[][] AsDoublesOfFloats = TheOutput.GetMatrixOfDoubles();
                for (int y = 0; y < HeightInPixels; y++)
                    {
                    for (int x = 0; x < SamplesPerLine; x++)
                        {
                        AsDoublesOfFloats[y][x] = Math.sin(MatrixOfDoubles[y][x]);
                        }
                    }
                break;
            // A type outside the five listed leaves the output unwritten, just as it came from
            // GetMatchingOutputRaster.
            default:
                break;
            }

        // return the output raster
        return(TheOutput);
        }

        /**
         Does a cosine transform
         @param TheInput the input to the transform
         @return the output of the transform
         @exception Exception on error
         */
        private STRaster ProcessCos(STRaster TheInput) throws Exception
        {
        // convert the input raster to matching type
        TheInput = GetMatchingInputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32, false);

        // create output similar to input
        STRaster TheOutput = GetMatchingOutputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32);

        // Cosine of each sample read as radians, with the same matching and branches as
        // ProcessSin. cos(0) = 1, and a UINT8 sample of 3 gives about -0.990.
        int HeightInPixels = TheInput.GetHeightInPixels();
        int SamplesPerLine = TheInput.GetSamplesPerLine();

        // now loop over the input and turn it into the output
            switch (TheInput.GetDataType())
            {
            case UINT8:
                byte[][] MatrixOfBytes = TheInput.GetMatrixOfBytes();
                float[][] AsFloatOfBytes = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++)
                    {
                    for (int x = 0; x < SamplesPerLine; x++)
                        {
                        int Temp = MatrixOfBytes[y][x] & 0xff;
                        AsFloatOfBytes[y][x] = (float)Math.cos(Temp);
                        }
                    }
                break;
            case INT16:
            case UINT16:
                short[][] MatrixOfSHorts = TheInput.GetMatrixOfShorts();
                float[][] AsFloatOfShorts = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++)
                    {
                    for (int x = 0; x < SamplesPerLine; x++)
                        {
                        AsFloatOfShorts[y][x] = (float)Math.cos(MatrixOfSHorts[y][x]);
                        }
                    }
                break;
            case INT32:
                int[][] MatrixOfInts = TheInput.GetMatrixOfInts();
                float[][] AsFloatOfInts = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++)
                    {
                    for (int x = 0; x < SamplesPerLine; x++)
                        {
                        AsFloatOfInts[y][x] = (float)Math.cos(MatrixOfInts[y][x]);
                        }
                    }
                break;
            case FLOAT32:
                float[][] MatrixOfFloats = TheInput.GetMatrixOfFloats();
                float[][] AsFloatOfFloats = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++)
                    {
                    for (int x = 0; x < SamplesPerLine; x++)
                        {
                        AsFloatOfFloats[y][x] = (float)Math.cos(MatrixOfFloats[y][x]);
                        }
                    }
                break;
            case FLOAT64:
                double[][] MatrixOfDoubles = TheInput.GetMatrixOfDoubles();
                double[][] AsDoublesOfFloats = TheOutput.GetMatrixOfDoubles();
                for (int y = 0; y < HeightInPixels; y++)
                    {
                    for (int x = 0; x < SamplesPerLine; x++)
                        {
                        AsDoublesOfFloats[y][x] = Math.cos(MatrixOfDoubles[y][x]);
                        }
                    }
                break;
            default:
                break;
            }

        // return the output raster
        return(TheOutput);
        }

      /**
       * Writes the base-class properties first, then a nested STCalculator object holding the four
       * settings. ReadProperties expects this same object name and these same key names.
       */
      @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
        {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STCalculator");
        TheWriter.Write("TheFunction", TheFunction);
        TheWriter.Write("UseLayer", UseLayer);
        TheWriter.Write("TheValue", TheValue);
        TheWriter.Write("AllowRollover", AllowRollover);
        TheWriter.CloseObject();
        }

      /**
       * Reads the base-class properties, then the STCalculator child node if there is one; when it
       * is missing, each field keeps its current value. Each Get passes the current value as the
       * fallback for an absent key.
       */
      @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
        {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STCalculator");
        if (MyNode != null)
            {
            // FUNCTION.valueOf throws IllegalArgumentException for a name that is not an enum
            // member, so an unknown stored name aborts the read at this field, and the later
            // fields are not read.
            TheFunction = FUNCTION.valueOf(MyNode.Get("TheFunction", TheFunction.name()));
            UseLayer = MyNode.Get("UseLayer", UseLayer);
            TheValue = MyNode.Get("TheValue", TheValue);
            AllowRollover = MyNode.Get("AllowRollover", AllowRollover);
            }
        }

      /**
       * Adds each setting only when it differs from its field default (NONE, true, 0.0, false), so
       * an unchanged calculator contributes nothing beyond the base class.
       */
      @Override
    public void GetProperties(STProperties TheSettings) throws Exception
        {
        super.GetProperties(TheSettings);
        if (TheFunction != FUNCTION.NONE)
            TheSettings.Add(STCalculator.class, "TheFunction", TheFunction.name());
        if (!UseLayer)
            TheSettings.Add(STCalculator.class, "UseLayer", UseLayer);
        if (TheValue != 0.0)
            TheSettings.Add(STCalculator.class, "TheValue", TheValue);
        if (AllowRollover)
            TheSettings.Add(STCalculator.class, "AllowRollover", AllowRollover);
        }

      /**
       * Reads each setting with the current value as the fallback, so keys that GetProperties left
       * out keep the field as it is. The function name goes through FUNCTION.valueOf, and an
       * unknown name throws.
       */
      @Override
    public void SetProperties(STProperties TheSettings) throws Exception
        {
        super.SetProperties(TheSettings);
        TheFunction = FUNCTION.valueOf(TheSettings.Get(STCalculator.class, "TheFunction", TheFunction.name()));
        UseLayer = TheSettings.Get(STCalculator.class, "UseLayer", UseLayer);
        TheValue = TheSettings.Get(STCalculator.class, "TheValue", TheValue);
        AllowRollover = TheSettings.Get(STCalculator.class, "AllowRollover", AllowRollover);
        }

      @Override
    public STBase.PHASE GetPhase()
        {
        return STBase.PHASE.BETA;
        }

    /**
     * Adds no calculator-specific panel; only the base-class panels appear.
     */
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
        {
        super.AddSettingsPanels(TheDialog);
        }

    @Override
    public String GetMenuItemText()
        {
        return "Calculate...";
        }

    /**
     * Driven by UseLayer: two inputs when a second raster is the operand, and one when TheValue is
     * used.
     */
    @Override
    public int GetNumInputs()
        {
        int Result = 2;
        if (!UseLayer)
            Result = 1;
        return (Result);
        }

    @Override
    public int GetNumOutputs()
        {
        return (1);
        }

    /**
     * Returns the same name for any Index, while GetNumOutputs declares a single output.
     */
    @Override
    public String GetDefaultOutputName(int Index) throws Exception
        {
        return ("Math");
        }

    @Override
    public STTransform.TYPE GetTransformType()
        {
        return (STTransform.TYPE.GENERAL);
        }

    /**
     * Processes one tile. Inputs[0] is cast to STRaster and combined with either TheValue or the
     * second input, and ProcessCompute's result is stored in Outputs[0]. The Cycle argument is not
     * read.
     */
    @Override
    public void ProcessTile(int Cycle, STContent[] Inputs, STContent[] Outputs) throws Exception
        {
        STRaster Input0 = (STRaster)Inputs[0];
        // A single-element array or a null second slot selects the constant path, so with UseLayer
        // true but no second input the tile still runs against TheValue.
        if ((Inputs.length == 1) || (Inputs[1] == null))
            Outputs[0] = ProcessCompute(Input0, TheFunction, TheValue);
        else
            {
            STRaster Input1 = (STRaster)Inputs[1];
            Outputs[0] = ProcessCompute(Input0, TheFunction, Input1);
            }
        }

    /**
     Sets the function that will be executed on the data
     @param New the new value
     */
    public void SetFunction(FUNCTION New)
        {
        // Stored as given. NONE is accepted here; it then makes the constant path throw and the
        // two-raster path produce no output.
        TheFunction = New;
        }

    /**
     Returns the function that will be executed on the data
     @return the value
     */
    public FUNCTION GetFunction()
        {
        return(TheFunction);
        }

    /**
     Sets the value to use with the function
     @param New the new value
     */
    public void SetValue(double New)
        {
        // Used only on the constant path, i.e. when no second raster is supplied.
        TheValue = New;
        }

    /**
     Returns the value to use with the function
     @return the value
     */
    public double GetValue()
        {
        return(TheValue);
        }

    /**
     Specifies if a second layer is used with the function instead of the value
     @param New the new value
     */
    public void SetUseLayer(boolean New)
        {
        // GetNumInputs reads this flag on each call; ProcessTile does not consult it.
        UseLayer = New;
        }

    /**
     Returns if a second layer is used with the function instead of the value
     @return the data
     */
    public boolean GetUseLayer()
        {
        return(UseLayer);
        }

    /**
     Sets if rollover should be allowed to avoid truncating results
     @param New the new value
     */
    public void SetAllowRollover(boolean New)
        {
        // Affects only UINT8 results of the arithmetic and bitwise helpers; short results stay
        // clamped either way.
        AllowRollover = New;
        }

    /**
     Returns if rollover should be allowed to avoid truncating results
     @return the data
     */
    public boolean GetAllowRollover()
        {
        return(AllowRollover);
        }

    /**
        Does and arithmentic function on two rasters
     @param Operand1 the first input
     @param TheFunction the function to use
     @param Operand2 the operand
     @return the new raster
     @exception Exception on error
     */
    public STRaster ProcessCompute(STRaster Operand1, FUNCTION TheFunction, STRaster Operand2) throws Exception
        {
        // Combines two rasters. Both pass through GetMatchingInputRasters and RastersMatch before
        // the switch, which lets each two-raster helper read Operand2 with Operand1's getter and
        // loop over Operand1's size. Unary and constant functions throw. Afterwards the masks are
        // merged: a lone mask is copied, and two masks are multiplied together.
        STRaster TheOutput = null;

        // get perfectly matching rasters
        STRaster[] TheInputs = {Operand1, Operand2};
        // The matched rasters replace both parameters, so every later step, including the mask
        // merge, works on them rather than on the caller's objects.
        TheInputs = GetMatchingInputRasters(TheInputs, null, false, true);
        Operand1 = TheInputs[0];
        Operand2 = TheInputs[1];

        // make sure the rasters match
        RastersMatch(Operand1, Operand2);

        // Unary and constant functions throw here; NONE falls to the default and leaves TheOutput
        // null.
        switch (TheFunction)
            {
            // ABSOLUTE_VALUE and NOT work on one raster, so they are refused when two rasters are
            // given.
            case ABSOLUTE_VALUE:
                throw new Exception("Sorry, E is not a raster to raster function");
            case ADD:
                TheOutput = ProcessAdd(Operand1, Operand2);
                break;
            case DIVIDE:
                TheOutput = ProcessDivide(Operand1, Operand2);
                break;
            case MULTIPLY:
                TheOutput = ProcessMultiply(Operand1, Operand2);
                break;
            case SUBTRACT:
                TheOutput = ProcessSubtract(Operand1, Operand2);
                break;
            case POWER:
                TheOutput = ProcessPower(Operand1, Operand2);
                break;
            case EQUAL:
                TheOutput = ProcessEqual(Operand1, Operand2);
                break;
            case NOT_EQUAL:
                TheOutput = ProcessNotEqual(Operand1, Operand2);
                break;
            case GREATER_THAN:
                TheOutput = ProcessGreaterThan(Operand1, Operand2);
                break;
            case LESS_THAN:
                TheOutput = ProcessLessThan(Operand1, Operand2);
                break;
            case GREATER_THAN_OR_EQUAL:
                TheOutput = ProcessGreaterThanOrEqual(Operand1, Operand2);
                break;
            case LESS_THAN_OR_EQUAL:
                TheOutput = ProcessLessThanOrEqual(Operand1, Operand2);
                break;
            // E, PI and SET_TO_VALUE fill a single raster, so a second raster has no role for
            // them.
            case E:
                throw new Exception("Sorry, E is not a raster to raster function");
            case PI:
                throw new Exception("Sorry, PI is not a raster to raster function");
            case SET_TO_VALUE:
                throw new Exception("Sorry, SetToValue is not a raster to raster function");
            case CEILING:
                throw new Exception("Sorry, CEILING is not a raster to raster function");
            case FLOOR:
                throw new Exception("Sorry, FLOOR is not a raster to raster function");
            case ROUND:
                throw new Exception("Sorry, ROUND is not a raster to raster function");
            // MIN and MAX keep the smaller or the larger sample of the two matched rasters.
            case MIN:
                TheOutput = ProcessMin(Operand1, Operand2);
                break;
            case MAX:
                TheOutput = ProcessMax(Operand1, Operand2);
                break;
            case EXPONENTIAL:
                throw new Exception("Sorry, EXPONENTIAL is not a raster to raster function");
            case NATURAL_LOG:
                throw new Exception("Sorry, NATURAL_LOG is not a raster to raster function");
            // The six trig functions are unary and are refused together.
            case ARC_COSINE:
            case ARC_SINE:
            case ARC_TANGENT:
            case COSINE:
            case SINE:
            case TANGENT:
                throw new Exception("Sorry, the trig functions are not a raster to raster functions");
            case AND:
                TheOutput = ProcessAnd(Operand1, Operand2);
                break;
            case NOT:
                throw new Exception("Sorry, E is not a raster to raster function");
            case OR:
                TheOutput = ProcessOr(Operand1, Operand2);
                break;
            case XOR:
                TheOutput = ProcessXor(Operand1, Operand2);
                break;
            default:
                break;
            }

        // if needed, copy the mask
        if (Operand1.HasMask() || Operand2.HasMask())
            {
            // When only one operand is masked, the result receives STArrayUtil.Clone of that
            // operand's mask matrix.
            if (!Operand1.HasMask())
                TheOutput.SetMaskMatrix(STArrayUtil.Clone(Operand2.GetMaskMatrix()));
            else if (!Operand2.HasMask())
                TheOutput.SetMaskMatrix(STArrayUtil.Clone(Operand1.GetMaskMatrix()));
            else
                {
                // When both are masked, the masks are combined as rasters: their product is
                // divided by 255 and converted to bytes. Mask values 255 and 128 give 255 * 128 /
                // 255 = 128. Values 200 and 100 give 20000 / 255 = 78.4, which the constant divide
                // rounds to 78 when the product raster has an integer type.
                STRaster TheMask1 = Operand1.GetMaskAsRaster(false);
                STRaster TheMask2 = Operand2.GetMaskAsRaster(false);
                TheMask1 = STDataType.ConvertToInt(TheMask1);
                // Multiply and Divide are the static helpers below, and each runs on a fresh
                // calculator, so this merge uses default settings rather than this calculator's
                // AllowRollover.
                STRaster TheOutputMask = Multiply(TheMask1, TheMask2);
                TheOutputMask = Divide(TheOutputMask, 255.0);
                TheOutputMask = STDataType.ConvertToByte(TheOutputMask, false);
                TheOutput.SetMaskMatrix(TheOutputMask.GetMatrixOfBytes());
                }
            }

        // return the result
        return(TheOutput);
        }

    /**
     Does and arithmentic function on two rasters
     @param TheInput1 the first input
     @param TheFunction the function to use
     @param TheInput2 the operand
     @return the new raster
     @exception Exception on error
     */
    public static STRaster Compute(STRaster TheInput1, FUNCTION TheFunction, STRaster TheInput2) throws Exception
        {
        // create me and do it
        STCalculator TheProcess = new STCalculator();
        // A new calculator per call means AllowRollover is false here, so UINT8 results reached
        // through the static helpers are clamped.
        return(TheProcess.ProcessCompute(TheInput1, TheFunction, TheInput2));
        }

    /**
     Adds the two rasters together
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster Add(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        // Each two-raster scripting wrapper below passes its FUNCTION to Compute, leaving type
        // matching and mask merging to the two-raster ProcessCompute.
        return(Compute(TheInput1, FUNCTION.ADD, TheInput2));
        }

    /**
     Subtracts the two rasters
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster Subtract(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        // TheInput1 minus TheInput2. The order follows the parameters, so swapping them negates
        // the float results.
        return(Compute(TheInput1, FUNCTION.SUBTRACT, TheInput2));
        }

    /**
     Divides two rasters
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster Divide(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        // Integer rasters divide with truncation and throw ArithmeticException on a zero sample in
        // TheInput2; float rasters give infinities or NaN instead.
        return(Compute(TheInput1, FUNCTION.DIVIDE, TheInput2));
        }

    /**
     Multiplies two rasters
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster Multiply(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        // The product is computed in the matched data type; UINT8 products clamp at 255.
        return(Compute(TheInput1, FUNCTION.MULTIPLY, TheInput2));
        }

    /**
     Raises one raster to the power of the other
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster Power(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        // TheInput1 supplies the base and TheInput2 the exponent.
        return(Compute(TheInput1, FUNCTION.POWER, TheInput2));
        }

    /**
     Checks if two rasters are equal
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster Equal(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        // The result holds 1 and 0 in the matched data type.
        return(Compute(TheInput1, FUNCTION.EQUAL, TheInput2));
        }

    /**
     Checks if two rasters are not equal
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster NotEqual(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        return(Compute(TheInput1, FUNCTION.NOT_EQUAL, TheInput2));
        }

    /**
     Checks if the first raster is greater than the second
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster GreaterThan(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        // Writes 1 where TheInput1's sample exceeds TheInput2's.
        return(Compute(TheInput1, FUNCTION.GREATER_THAN, TheInput2));
        }

    /**
     Checks if the first raster is less than the second
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster LessThan(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        return(Compute(TheInput1, FUNCTION.LESS_THAN, TheInput2));
        }

    /**
     Checks if the first raster is greater than or equal to the second
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster GreaterThanOrEqual(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        return(Compute(TheInput1, FUNCTION.GREATER_THAN_OR_EQUAL, TheInput2));
        }

    /**
     Checks if the first raster is less than or equal to the second
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster LessThanOrEqual(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        return(Compute(TheInput1, FUNCTION.LESS_THAN_OR_EQUAL, TheInput2));
        }

    /**
     Checks if the rasters are both greater than 0
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster And(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        // Computes the bitwise AND of the matched integer samples: 12 and 10 give 8, and 1 and 2
        // give 0.
        return(Compute(TheInput1, FUNCTION.AND, TheInput2));
        }

    /**
     Checks if at least one of the rasters are greater than 0
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster Or(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        // Computes the bitwise OR of the matched integer samples: 1 and 2 give 3.
        return(Compute(TheInput1, FUNCTION.OR, TheInput2));
        }

    /**
     Checks if only one of the rasters is greater than 0
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster Xor(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        // Computes the bitwise XOR of the matched integer samples: 3 and 1 give 2.
        return(Compute(TheInput1, FUNCTION.XOR, TheInput2));
        }

    /**
     Keeps the smallest value from each raster
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster Min(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        // Float NaN in TheInput2 is ignored, while NaN in TheInput1 is kept, following the
        // comparison order in ProcessMin.
        return(Compute(TheInput1, FUNCTION.MIN, TheInput2));
        }

    /**
     Keeps the largest value from each raster
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster Max(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        return(Compute(TheInput1, FUNCTION.MAX, TheInput2));
        }

    /**
        Does an arithmetic function on a raster and a value
     @param Operand1 the raster
     @param TheFunction the function to use
     @param TheValue the value
     @return the new raster
     @exception Exception on error
     */
    public static STRaster Compute(STRaster Operand1, FUNCTION TheFunction, double TheValue) throws Exception
        {
        // create me and do it
        STCalculator TheProcess = new STCalculator();
        // Routes to the raster-and-value dispatcher on a fresh calculator; this dispatcher throws
        // for functions it does not handle.
        return(TheProcess.ProcessCompute(Operand1, TheFunction, TheValue));
        }

    /**
     Does an arithmetic function on a value and a raster
     @param TheValue the value
     @param TheFunction the function to use
     @param Operand1 the raster
     @return the new raster
     @exception Exception on error
     */
    public static STRaster Compute(double TheValue, FUNCTION TheFunction, STRaster Operand1) throws Exception
        {
        // create me and do it
        STCalculator TheProcess = new STCalculator();
        // Routes to the value-first dispatcher, which returns null rather than throwing for
        // functions it has no case for.
        return(TheProcess.ProcessCompute(TheValue, TheFunction, Operand1));
        }

    /**
     Converts the negatives to positives
     @param TheInput1 the first input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,Value")
    static public STRaster Absolute(STRaster TheInput1) throws Exception
        {
        // ABSOLUTE_VALUE ignores the 0.0 operand.
        return(Compute(TheInput1, FUNCTION.ABSOLUTE_VALUE, 0.0));
        }

    /**
     Adds the value to the raster
     @param TheInput1 the first input
     @param Value the value
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,Value")
    static public STRaster Add(STRaster TheInput1, double Value) throws Exception
        {
        // Value is added with rounding on integer rasters, e.g. a UINT8 sample of 10 plus 0.5
        // gives 11.
        return(Compute(TheInput1, FUNCTION.ADD, Value));
        }


	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster Subtract(STRaster TheInput1,double Value) throws Exception {
		// Raster minus Value, using the constant subtract helper.
		return Compute(TheInput1,FUNCTION.SUBTRACT,Value);
	}
	@STScriptingFunction(ReturnName="TheResult",Parameters="Value,TheInput1")
	public static STRaster Subtract(double Value,STRaster TheInput1) throws Exception {
		// Value minus raster goes through the value-first form, which negates the raster and then
		// adds Value.
		return Compute(Value,FUNCTION.SUBTRACT,TheInput1);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="Value,TheInput1")
	public static STRaster Divide(double Value,STRaster TheInput1) throws Exception {
		// Value divided by raster goes through the value-first form, as the reciprocal raster
		// scaled by Value.
		return Compute(Value,FUNCTION.DIVIDE,TheInput1);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster Divide(STRaster TheInput1,double Value) throws Exception {
		// Raster divided by Value uses double arithmetic, so a zero Value raises no
		// ArithmeticException.
		return Compute(TheInput1,FUNCTION.DIVIDE,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="Value,TheInput1")
	public static STRaster Multiply(double Value,STRaster TheInput1) throws Exception {
		// Multiplication is commutative, so the raster-first form is used even though the value
		// comes first.
		return Compute(TheInput1,FUNCTION.MULTIPLY,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster Multiply(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.MULTIPLY,Value);
	}
	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster Power(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.POWER,Value);
	}
	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster Power(double Value,STRaster TheInput1) throws Exception {
		// Value ^ raster: Value is the base and each sample the exponent.
		return Compute(Value,FUNCTION.POWER,TheInput1);
	}
	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster Equal(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.EQUAL,Value);
	}
	@STScriptingFunction(ReturnName="TheResult",Parameters="Value,TheInput1")
	public static STRaster Equal(double Value,STRaster TheInput1) throws Exception {
		// Equality is symmetric, so the arguments are reordered into the raster-first form.
		return Compute(TheInput1,FUNCTION.EQUAL,Value);
	}
	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster NotEqual(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.NOT_EQUAL,Value);
	}
	@STScriptingFunction(ReturnName="TheResult",Parameters="Value,TheInput1")
	public static STRaster NotEqual(double Value,STRaster TheInput1) throws Exception {
		// Inequality is symmetric as well, so the raster goes first.
		return Compute(TheInput1,FUNCTION.NOT_EQUAL,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster GreaterThan(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.GREATER_THAN,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="Value,TheInput1")
	public static STRaster GreaterThan(double Value,STRaster TheInput1) throws Exception {
		// Value > raster is evaluated in the value-first form as raster < Value.
		return Compute(Value,FUNCTION.GREATER_THAN,TheInput1);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster LessThan(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.LESS_THAN,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="Value,TheInput1")
	public static STRaster LessThan(double Value,STRaster TheInput1) throws Exception {
		// Value < raster is evaluated in the value-first form as raster > Value.
		return Compute(Value,FUNCTION.LESS_THAN,TheInput1);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster GreaterThanOrEqual(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.GREATER_THAN_OR_EQUAL,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="Value,TheInput1")
	public static STRaster GreaterThanOrEqual(double Value,STRaster TheInput1) throws Exception {
		return Compute(Value,FUNCTION.GREATER_THAN_OR_EQUAL,TheInput1);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster LessThanOrEqual(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.LESS_THAN_OR_EQUAL,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="Value,TheInput1")
	public static STRaster LessThanOrEqual(double Value,STRaster TheInput1) throws Exception {
		return Compute(Value,FUNCTION.LESS_THAN_OR_EQUAL,TheInput1);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster And(STRaster TheInput1,double Value) throws Exception {
		// The raster-first dispatcher rounds Value to the nearest int before the AND.
		return Compute(TheInput1,FUNCTION.AND,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster Or(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.OR,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster Xor(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.XOR,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster E(STRaster TheInput1) throws Exception {
		// Fills the input with e; the 0 operand is ignored, and the raster returned is the input
		// object itself.
		return Compute(TheInput1,FUNCTION.E,0);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster PI(STRaster TheInput1) throws Exception {
		// Fills the input with π, rounded to 3 on integer rasters; the raster returned is the
		// input object itself.
		return Compute(TheInput1,FUNCTION.PI,0);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster SetToValue(STRaster TheInput1,double Value) throws Exception {
		// Integer rasters receive the rounded value with no clamp, so 300 on UINT8 is stored as
		// 44.
		return Compute(TheInput1,FUNCTION.SET_TO_VALUE,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster Ceiling(STRaster TheInput1) throws Exception {
		// Throws for integer rasters and returns a new INT32 raster for float ones.
		return Compute(TheInput1,FUNCTION.CEILING,0);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster Floor(STRaster TheInput1) throws Exception {
		return Compute(TheInput1,FUNCTION.FLOOR,0);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster Round(STRaster TheInput1) throws Exception {
		return Compute(TheInput1,FUNCTION.ROUND,0);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster Exp(STRaster TheInput1) throws Exception {
		// The result is floating-point whatever the input type; see ProcessExp for when values
		// overflow to infinity.
		return Compute(TheInput1,FUNCTION.EXPONENTIAL,0);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster Log(STRaster TheInput1) throws Exception {
		// Zero samples give negative infinity and negative samples give NaN.
		return Compute(TheInput1,FUNCTION.NATURAL_LOG,0);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster Min(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.MIN,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster Min(double Value,STRaster TheInput1) throws Exception {
		// MIN is symmetric, so the raster goes first.
		return Compute(TheInput1,FUNCTION.MIN,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="Value,TheInput1")
	public static STRaster Max(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.MAX,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="Value,TheInput1")
	public static STRaster Max(double Value,STRaster TheInput1) throws Exception {
		// MAX is symmetric, so the raster goes first.
		return Compute(TheInput1,FUNCTION.MAX,Value);
	}
	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster ArcCos(STRaster TheInput1) throws Exception {
		// Only samples within -1..1 give numbers; the others give NaN.
		return Compute(TheInput1,FUNCTION.ARC_COSINE,0);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster ArcSin(STRaster TheInput1) throws Exception {
		return Compute(TheInput1,FUNCTION.ARC_SINE,0);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster ArcTan(STRaster TheInput1) throws Exception {
		return Compute(TheInput1,FUNCTION.ARC_TANGENT,0);
	}
	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster Cos(STRaster TheInput1) throws Exception {
		return Compute(TheInput1,FUNCTION.COSINE,0);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster Sin(STRaster TheInput1) throws Exception {
		return Compute(TheInput1,FUNCTION.SINE,0);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster Tan(STRaster TheInput1) throws Exception {
		// Samples are read as radians.
		return Compute(TheInput1,FUNCTION.TANGENT,0);
	}

	/**
	 * Runs the calculator through the inherited SetInput, SetOutput and Process pipeline with a
	 * constant operand, instead of calling ProcessCompute directly. Only input 0 is set, UseLayer
	 * keeps its default of true, and the progress dialog is switched off.
	 */
	public static void Compute(STRaster TheInput1,FUNCTION TheFunction,double Value,STRaster TheOutput) throws Exception {
		STCalculator TheProcess=new STCalculator();
		// All settings are applied before Process is called.
		TheProcess.SetInput(0,TheInput1);
		TheProcess.SetOutput(0,TheOutput);
		TheProcess.SetValue(Value);
		TheProcess.SetFunction(TheFunction);
		TheProcess.SetProgressDialogEnabled(false);
		TheProcess.Process();
	}


	/**
	 * Two-raster form of the pipeline run. Unlike the constant form, it leaves the progress dialog
	 * setting at its default and does not set TheValue.
	 */
	public static void Compute(STRaster TheInput1,FUNCTION TheFunction,STRaster TheInput2,STRaster TheOutput)throws Exception {
		STCalculator TheProcess=new STCalculator();
		TheProcess.SetInput(0,TheInput1);
		TheProcess.SetInput(1,TheInput2);
		TheProcess.SetOutput(0,TheOutput);
		TheProcess.SetFunction(TheFunction);
		TheProcess.Process();
	}

	/**
	 * This is an overloaded method...one of the operands must be a raster.  Thus, you may use any combination of rasterlayers,
	 * rasters, strings pointing to rasters, and numbers.  The output will be returned as a raster
	 * from the method.
	 * 
	 * @param Input1		The first operand in the expression
	 * @param TheFunction	The operator for the expression
	 * @param Input2		The second operand for the expression
	 * @return				The output to the calculation
	 * @throws Exception
	 */
	public static STRaster Compute(Object Input1,FUNCTION TheFunction, Object Input2) throws Exception {
		// Resolves each operand: a String is loaded from that path, a layer yields its raster, a
		// raster is used directly, and anything else is parsed as a double from its toString. The
		// dispatcher is then chosen by which operands turned out to be rasters.
		STRaster Input1Raster=null;
		STRaster Input2Raster=null;
		STRaster OutputRaster=null;
		// Holds whichever operand was numeric; it stays 0 when both operands are rasters and is
		// then not used.
		double Value=0;

		// The String check comes first, so a numeric string such as "3" is treated as a file path,
		// not as a number.
		if(Input1 instanceof String) {
			Input1Raster=new STRaster();
			STFileManager.LoadFromFile((String)Input1,Input1Raster);
		} else if(Input1 instanceof STLayerRaster) {
			STLayerRaster TheLayer=(STLayerRaster)Input1;
			Input1Raster=TheLayer.GetRaster();
		} else if(Input1 instanceof STRaster) {
			Input1Raster=(STRaster)Input1;
		} else {
			// Double.parseDouble throws NumberFormatException for text that is not a number, so an
			// Integer 12 becomes 12.0 but a Boolean fails here.
			String Temp=Input1.toString();
			Value=Double.parseDouble(Temp);
		}

		if(Input2 instanceof String) {
			Input2Raster=new STRaster();
			STFileManager.LoadFromFile((String)Input2,Input2Raster);
		} else if(Input2 instanceof STLayerRaster) {
			STLayerRaster TheLayer=(STLayerRaster)Input2;
			Input2Raster=TheLayer.GetRaster();
		} else if(Input2 instanceof STRaster) {
			Input2Raster=(STRaster)Input2;
		} else {
			String Temp=Input2.toString();
			// If both operands are numbers, this second parse overwrites Value, and the check
			// below then throws because neither operand is a raster.
			Value=Double.parseDouble(Temp);
		}
		// At least one operand must resolve to a raster; two numbers cannot form a raster result.
		if(Input1Raster==null&&Input2Raster==null) {
			throw new Exception("Sorry, one of the operands to the calculator must be a raster");
		}
		if(Input1Raster!=null&&Input2Raster==null) {
			// Raster then number: the raster-first dispatcher.
			OutputRaster=Compute(Input1Raster,TheFunction,Value);
		} else if(Input1Raster==null&&Input2Raster!=null) {
			// Number then raster: the value-first dispatcher, which returns null for functions it
			// does not handle.
			OutputRaster=Compute(Value,TheFunction,Input2Raster);
		} else {
			// Two rasters: the two-raster dispatcher, which matches the inputs and merges their
			// masks.
			OutputRaster=Compute(Input1Raster,TheFunction,Input2Raster);
		}
		return(OutputRaster);
	}

	public static void Compute(Object Input1,FUNCTION TheFunction, Object Input2,String OutPath) throws Exception {
		// The operands are resolved and computed by the Object form, then the result is written to
		// OutPath with STFileManager.
		STRaster TheRaster=Compute(Input1,TheFunction,Input2);
		STFileManager.SaveToFile(OutPath,TheRaster);
	}

	/**
	 * Calls the Object-based Compute overloads with empty rasters, empty paths, layers and a
	 * number. All four calls share one try block, so the first exception skips the remaining calls
	 * and is passed to STReport.Error. The process then exits with status 0 whether or not an
	 * exception occurred.
	 */
	public static void main(String args[]) {

		try {
			Compute(new STRaster(),FUNCTION.ADD,new STRaster(),"");
			Compute("",FUNCTION.ADD,"","");
			Compute(new STLayerRaster(),FUNCTION.ADD,new STLayerRaster(),"");
			// The Integer operand takes the toString-and-parse path, so 12 becomes the constant
			// 12.0 and the value-first dispatcher is used.
			Compute(Integer.valueOf(12),FUNCTION.ADD,new STLayerRaster(),"");
		} catch(Exception e) {
			STReport.Error(e);
		}
		System.exit(0);

	}

}
