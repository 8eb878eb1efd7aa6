package com.ZalviVik.RasterTransform;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRasterCombiner;

@STScriptingClass

public class STCalculator extends STTransformRasterCombiner {
    /**
     * These are the integer types the bitwise operations convert their inputs to. The float types
     * are not listed, so float data is never used directly for &, | or ^.
     */
    private STRaster.DATA_TYPE          IntDataTypes[] = {STRaster.DATA_TYPE.UINT8,     STRaster.DATA_TYPE.UINT16,
                                                          STRaster.DATA_TYPE.INT16,     STRaster.DATA_TYPE.INT32};
    /**
     * Only the UINT8 branches of AND, OR and XOR check this flag. When it is false, their results
     * are held to 0..255.
     */
    private boolean                     AllowRollover = false;

    /**
     * Writes 1 where the Operand1 sample is less than or equal to the Operand2 sample and 0
     * elsewhere. The result keeps Operand1's data type, size and other properties. Operand2 is
     * read with Operand1's type and bounds, so it must have the same type and at least as many
     * rows and samples per line.
     */
    private STRaster ProcessLessThanOrEqual(STRaster Operand1, STRaster Operand2) throws Exception {
        int                             HeightInPixels = Operand1.GetHeightInPixels();
        int                             SamplesPerLine = Operand1.GetSamplesPerLine();
        STRaster                        TheOutput = new STRaster();

        // Properties must be copied before Allocate so the buffer gets Operand1's type and size.
        // The matrix fetched further down then matches the case being run.
        TheOutput.CopyPropertiesButNotData(Operand1);
        TheOutput.Allocate();
        // Only the types listed as cases are handled. For any other type the freshly allocated
        // output is returned without being written.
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
                        // A NaN on either side makes <= false, so that pixel becomes 0.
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
                        // Java bytes are signed, so the mask gives the unsigned value before
                        // comparing. For example, stored byte -56 becomes 200, and 200 <= 100 is
                        // correctly false; comparing the raw bytes (-56 <= 100) would give 1.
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
                        // Both INT16 and UINT16 land here and are compared as Java's signed
                        // shorts.
                        if (Matrix1s[y][x] <= Matrix2s[y][x]) DestinMatrixs[y][x] = 1;
                        else DestinMatrixs[y][x] = 0;
                    }
                }
                break;
        }
        // Called once after all samples are written, so anything relying on the raster sees the
        // finished result.
        TheOutput.RasterChanged();
        return TheOutput;
    }

    /**
     * Bitwise AND of two rasters. Both operands are first brought to one of the integer types in
     * IntDataTypes, since bit operations have no meaning on float data.
     */
    private STRaster ProcessAnd(STRaster Operand1, STRaster Operand2) throws Exception {
        STRaster                TheOutput = new STRaster();
        // The height and width are read from Operand1 before the conversion below and then used as
        // loop bounds on the converted rasters. The conversion therefore has to keep the raster
        // size unchanged.
        int                     HeightInPixels = Operand1.GetHeightInPixels();
        int                     SamplesPerLine = Operand1.GetSamplesPerLine();

        Operand1 = GetMatchingInputRaster(Operand1, IntDataTypes, true);
        Operand2 = GetMatchingInputRaster(Operand2, IntDataTypes, true);
        // Properties come from the converted Operand1, so the output uses the integer type chosen
        // by the conversion and not the original type.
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
                        // The mask widens each byte to its 0..255 value so that the int result of
                        // & stays in that range before it is cast back to a byte.
                        Temp1 = Matrix1u[y][x] & 0xFF;
                        Temp2 = Matrix2u[y][x] & 0xFF;
                        Destin = Temp1 & Temp2;
                        // AllowRollover is false unless it is changed elsewhere. When it is false,
                        // the result is held to 0..255 before the narrowing cast.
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
                        // The & on two shorts is done in int after sign extension. The result is
                        // then held to -32767..32767 before it is cast back to short.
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
     * Bitwise OR, with the same conversion to an integer type and the same size rules as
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
                        // Masking keeps each operand in 0..255. For example, bytes -16 and 15
                        // become 240 | 15, which is 255.
                        Temp1 = Matrix1u[y][x] & 0xFF;
                        Temp2 = Matrix2u[y][x] & 0xFF;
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
                        // Both shorts are sign-extended to int before the OR, and the result is
                        // held to -32767..32767 before the cast.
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
     * Bitwise XOR, with the same conversion to an integer type and the same size rules as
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
                        // For example, 200 ^ 100 gives 172, so the unsigned values always give a
                        // result in 0..255.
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
                        // XOR of the sign-extended shorts. The result is held to -32767..32767 and
                        // then cast back to short.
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
     * Bitwise NOT. Unlike the other operations, no new output raster is allocated. The result is
     * written into the raster returned by GetMatchingInputRaster, and that same raster is
     * returned.
     */
    private STRaster ProcessNot(STRaster TheRaster) throws Exception {
        // The size is taken before conversion, so the converted raster must have the same
        // dimensions.
        int                     HeightInPixels = TheRaster.GetHeightInPixels();
        int                     SamplesPerLine = TheRaster.GetSamplesPerLine();

        TheRaster = GetMatchingInputRaster(TheRaster, IntDataTypes, true);
        switch (TheRaster.GetDataType()) {
            case INT32:
                int[][]                 TheData;

                TheData = TheRaster.GetMatrixOfInts();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        TheData[y][x] = ~TheData[y][x];
                    }
                }
                break;
            case UINT8:
                byte[][]            TheDatau;

                TheDatau = TheRaster.GetMatrixOfBytes();
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < SamplesPerLine; x++) {
                        // The ~ is applied to the byte after it is promoted to int, and the cast
                        // keeps the low 8 bits. For example, 15 (0x0F) becomes 240 (0xF0) when
                        // read as unsigned.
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
                        // After the cast to short, the low 16 bits are kept. For example, 0
                        // becomes -1, which is 65535 when read as UINT16.
                        TheDatas[y][x] = (short) ~TheDatas[y][x];
                    }
                }
                break;
        }

        TheRaster.RasterChanged();
        return TheRaster;
    }

    /**
     * Takes the per-pixel minimum of the two operands. The result has Operand1's type and
     * properties. Unlike the bitwise operations, there is no type conversion here, so Operand2
     * must already match Operand1's type and be at least as large.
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
                        // Operand1's value is kept when both are equal. With floats, a NaN in
                        // Operand2 fails the < test, so Operand1's value is kept; a NaN in
                        // Operand1 stays NaN.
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
                        // The values are compared unsigned. For example, bytes -56 and 100 give a
                        // minimum of 100 rather than 200, and the cast back to byte cannot lose
                        // anything because the result is one of the inputs.
                        Temp1 = Matrix1b[y][x] & 0xFF;
                        Temp2 = Matrix2b[y][x] & 0xFF;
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
                        // INT16 and UINT16 share this branch, and the comparison is done on signed
                        // short values.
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
     * Takes the per-pixel maximum. The type, size and property rules are the same as in
     * ProcessMin.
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
                        // On a tie, Operand1's value is kept. A NaN in Operand2 is ignored, while
                        // a NaN in Operand1 is passed through.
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
                        // The comparison is unsigned. For example, bytes -56 and 100 give a
                        // maximum of 200, which is stored back as byte -56.
                        Temp1 = Matrix1b[y][x] & 0xFF;
                        Temp2 = Matrix2b[y][x] & 0xFF;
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
                        // INT16 and UINT16 are both compared as signed shorts here.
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
}
