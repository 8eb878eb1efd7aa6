package com.ZalviVik.RasterTransform;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRasterCombiner;

/**
 * The members shown here apply a per-pixel divide, equal, not-equal, greater-than,
 * less-than and greater-than-or-equal operation between a raster and a constant value,
 * producing a new raster of the same data type.
 */
@STScriptingClass
public class STCalculator extends STTransformRasterCombiner {

    /**
     * When false, UINT8 division results are clamped to 0..255 before narrowing. When true, only
     * the low 8 bits are kept, so 400 is stored as 144.
     */
    private boolean AllowRollover = false;

    //========================================================================

    private STRaster ProcessDivide(STRaster Operand, double Value) throws Exception {
        STRaster TheOutput = new STRaster();
        int HeightInPixels = Operand.GetHeightInPixels();
        int SamplesPerLine = Operand.GetSamplesPerLine();
        // Properties must be copied before Allocate so the new matrix gets the operand's size and
        // data type.
        TheOutput.CopyPropertiesButNotData(Operand);
        TheOutput.Allocate();
        // There is no default branch, so data types not listed here write no samples into the
        // output.
        switch (Operand.GetDataType()) {
            case INT32: {
                int[][] Matrix1 = Operand.GetMatrixOfInts();
                int[][] DestinMatrix = TheOutput.GetMatrixOfInts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // Math.round rounds halves upward, so 5 / 2.0 = 2.5 becomes 3 and -5 / 2.0
                        // = -2.5 becomes -2. A NaN quotient (0 / 0.0) rounds to 0.
                        DestinMatrix[y][x] = (int) Math.round(Matrix1[y][x] / Value);
                    }
                }
            } break;
            case FLOAT32: {
                float[][] Matrix1 = Operand.GetMatrixOfFloats();
                float[][] DestinMatrix = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // The quotient is computed in double and only then narrowed to float.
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
                        // Java bytes are signed, so the mask reads the sample as 0..255. A stored
                        // -1 becomes 255.
                        int Temp1 = Matrix1[y][x] & 0xff;
                        // Only a Value with magnitude below 1 can push the result above 255, for
                        // example 200 / 0.5 = 400. A negative Value gives a negative result, for
                        // example 200 / -1 = -200.
                        int Destin = (int) Math.round(Temp1 / Value);
                        if (!AllowRollover) {
                            if (Destin < 0) {Destin = 0;}
                            if (Destin > 255) {Destin = 255;}
                        }
                        // Without clamping, the narrowing keeps the low 8 bits, so -200 is stored
                        // as 56.
                        DestinMatrix[y][x] = (byte) Destin;
                    }
                }
            } break;
            case INT16:
            // Both 16-bit types are read from the same signed short matrix.
            case UINT16: {
                short[][] Matrix1 = Operand.GetMatrixOfShorts();
                short[][] DestinMatrix = TheOutput.GetMatrixOfShorts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // The rounded result is narrowed to short before the range checks that
                        // follow.
                        int Destin = (short) Math.round(Matrix1[y][x] / Value);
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
                        // The int is widened exactly to double, so a non-integral Value such as
                        // 3.5 never matches.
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
                        // The float is widened exactly to double before the test, so 0.1f does not
                        // equal 0.1. A Value meant to match a float sample must itself be
                        // representable as a float.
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
                        // The mask makes the comparison use 0..255, so a stored byte of -1 matches
                        // a Value of 255.
                        int Temp1 = Matrix1[y][x] & 0xff;
                        int Destin = 0;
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
                        // Samples are compared with their signed short values.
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
                        // As in ProcessEqual, the float sample is widened to double, so 0.1f
                        // differs from 0.1 and yields 1.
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
                        // Unlike the other branches, Value is truncated toward zero first, so 3.7
                        // is compared as 3. A sample of 3 then gives 0.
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
                        // Samples are compared with their signed short values.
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
                        // The float sample is widened to double before the test, which is exact.
                        // The comparison itself is done at double precision.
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
                        // The mask makes the comparison use 0..255, so a stored byte of -1 counts
                        // as 255 and is greater than a Value of 200.
                        int Temp1 = Matrix1[y][x] & 0xff;
                        int Destin = 0;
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
                        // Samples are compared with their signed short values.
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
                        // The mask makes the comparison use 0..255, so every sample is below a
                        // Value of 256 and none is below 0.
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
                        // Samples are compared with their signed short values.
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
                        // The float sample is widened exactly to double. A float 0.1f is slightly
                        // above the double 0.1, so it passes this test against 0.1.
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
                        // The mask makes the comparison use 0..255, so every sample passes when
                        // Value is 0 or below.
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
                        // Samples are compared with their signed short values.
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

}
