/*
 * Holds a georeferenced image as typed sample matrices and converts it to and from Java2D images,
 * property stores and map coordinates. Samples live in one of five arrays with one row per image
 * line, chosen by the data type, with the bands of each pixel stored side by side, plus an
 * optional one-byte-per-pixel mask and an optional palette. Width, height, band count and data
 * type can only be changed while the raster is unallocated; Allocate, the matrix setters or the
 * image and buffer import paths then fill the data and set the Allocated flag. The data setters
 * call RasterChanged, which drops the cached histogram, min/max values and drawing image and asks
 * a parent STItem to repaint. Drawing goes through GetDrawingRasterWithPalette, which builds a
 * stretched 8-bit, palette or alpha raster, and then GetBufferedImage, which wraps the flattened
 * samples in a pixel-interleaved sample model.
 */
package com.ZalviVik.Raster;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingConstructor;
import com.ZalviVik.Base.STScriptingEnum;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Exception.STSetMatrixException;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.RasterTransform.STBandCopier;
import com.ZalviVik.RasterTransform.STCalculator;
import com.ZalviVik.RasterTransform.STClassifier;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STHTMLUtil;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.awt.Point;
import java.awt.color.ColorSpace;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BandedSampleModel;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferDouble;
import java.awt.image.DataBufferFloat;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

/**
 * Bounds, name and reference system come from STContentBounded. The pixel-to-reference conversions
 * divide the bounds evenly among WidthInPixels by HeightInPixels pixels, and the pixel data lives
 * in the typed matrices declared further down.
 */
@STScriptingClass
public class STRaster extends STContentBounded
{
    /**
     * How the bands of a pixel are read. SetPixelType ties each kind to a band count: GRAY gets 1,
     * RGB gets 3, ARGB gets 4 and PALETTE gets 1, while N_BAND keeps whatever count is already
     * set. TakeRenderedImage chooses one from the band count of an imported image.
     */
    @STScriptingEnum
    public enum PIXEL_TYPE
    {
        GRAY("Gray"),
        RGB("RGB"),
        ARGB("ARGB"),
        PALETTE("Palette"),
        N_BAND("N-Band");

        private String Name = "";

        PIXEL_TYPE(String NewName)
        {
            Name = NewName;
        }

        /**
         * Returns the display name given to the constant, for example "N-Band" for N_BAND.
         * GetInformation and STRaster.toString print this text, while GetProperties and
         * SetProperties store name() instead, so renaming a display string does not break saved
         * settings.
         */
        @Override
        public String toString()
        {
            return Name;
        }
    }

    /**
     * Maps to DataBuffer types
     */
    @STScriptingEnum
    public enum DATA_TYPE
    {
        /**
         * Each constant pairs a readable label with the java.awt.image.DataBuffer type code that
         * NewSampleModel and the ComponentColorModel constructors receive. INT16 and UINT16 both
         * store their samples in MatrixOfShorts. They differ only in whether a DataBufferShort or
         * a DataBufferUShort wraps those samples.
         */
        UINT8("Unsigned Byte (8-bit integer)", DataBuffer.TYPE_BYTE),
        UINT16("Unsigned Short (16-bit integer)", DataBuffer.TYPE_USHORT),
        INT16("Signed Short (16-bit integer)", DataBuffer.TYPE_SHORT),
        INT32("Signed Int (32-bit integer)", DataBuffer.TYPE_INT),
        FLOAT32("Float (32-bit floating-point)", DataBuffer.TYPE_FLOAT),
        FLOAT64("Double (64-bit floating-point)", DataBuffer.TYPE_DOUBLE);

        private String Name = "";
        /**
         * The DataBuffer type code for this constant. GetBufferedImage and GetWritableRaster read
         * it directly when they build sample and color models.
         */
        private int DataBufferType = 0;

        DATA_TYPE(String NewName, int NewDataBufferType)
        {
            Name = NewName;
            DataBufferType = NewDataBufferType;
        }

        @Override
        public String toString()
        {
            return Name;
        }

        /**
         * Reverse of the DataBufferType pairing, used by TakeRenderedImage on the sample model of
         * an imported image. Any code outside the six listed, such as DataBuffer.TYPE_UNDEFINED,
         * falls through to the UINT8 default rather than throwing.
         */
        static public DATA_TYPE GetDataTypeFromDataBufferType(int DataBufferType)
        {
            DATA_TYPE Result = UINT8;
            switch (DataBufferType)
            {
                case DataBuffer.TYPE_BYTE:
                    Result = UINT8;
                    break;

                case DataBuffer.TYPE_USHORT:
                    Result = UINT16;
                    break;

                case DataBuffer.TYPE_SHORT:
                    Result = INT16;
                    break;

                case DataBuffer.TYPE_INT:
                    Result = INT32;
                    break;

                case DataBuffer.TYPE_FLOAT:
                    Result = FLOAT32;
                    break;

                case DataBuffer.TYPE_DOUBLE:
                    Result = FLOAT64;
                    break;

                default:
                    break;
            }

            return Result;
        }

        /**
         * Joins the display names with ", ", for example {UINT8, FLOAT32} gives "Unsigned Byte
         * (8-bit integer), Float (32-bit floating-point)". An empty array gives an empty string,
         * and a null array throws a NullPointerException when its length is read.
         */
        public static String GetDataTypeString(DATA_TYPE[] TheDataTypes)
        {
            String TypeString = "";

            for (int j=0; j<TheDataTypes.length; j++)
            {
                if (j != 0)
                    TypeString += ", ";

                TypeString += TheDataTypes[j].toString();
            }

            return TypeString;
        }
    }

    /**
     * Class-wide count of STRaster instances. Each constructor increments it and Deallocate
     * decrements it.
     */
    private static int NumRasters = 0;

    /**
     * A new raster is 360 by 180 single-band unsigned bytes until the setters or an import change
     * these values. The matrices stay null until Allocate runs.
     */
    private int    WidthInPixels = 360;
    private int    HeightInPixels = 180;
    /**
     * Selects which one of the five matrices holds the data. The GetMatrixOf and SetMatrixOf
     * accessors throw when they are asked for a matrix that does not match this type.
     */
    private DATA_TYPE   TheDataType = DATA_TYPE.UINT8;
    private PIXEL_TYPE  PixelType = PIXEL_TYPE.GRAY;
    /**
     * Samples per pixel. Each matrix row holds WidthInPixels × NumBands values, and band b of
     * pixel x sits at column x × NumBands + b.
     */
    private int    NumBands = 1;

    /**
     * Guards the shape: SetWidthInPixels, SetHeightInPixels, SetDataType, SetNumBands and
     * CopyPropertiesButNotData throw while it is true. Allocate, TakeDataBuffer, the copy helpers
     * and every non-null SetMatrixOf or SetMaskMatrix call set it.
     */
    private boolean Allocated = false;

    /**
     * Data matrices indexed [line][sample], HeightInPixels rows of GetWidthInSamples() values
     * each. Only the matrix that matches TheDataType is meant to be in use, and INT16 and UINT16
     * share MatrixOfShorts.
     */
    private byte[][] MatrixOfBytes = null;
    private short[][] MatrixOfShorts = null;
    private int[][] MatrixOfInts = null;
    private float[][] MatrixOfFloats = null;
    private double[][] MatrixOfDoubles = null;
    private byte[][] MaskMatrix = null;             // 0 = Don't use, not 0 = use

    /**
     * Color table for PALETTE rasters. SetPalette stores the reference without copying it,
     * CopyPropertiesButNotData clones it, and setting the pixel type to GRAY, RGB, ARGB or N_BAND
     * drops it.
     */
    private STPalette ThePalette = null;
    /**
     * Palette entry treated as transparent, -1 when none. GetDrawingRasterWithPalette sets it to 0
     * on the gray or RGB raster it expands from a palette, and this class only stores it for
     * callers.
     */
    private int     ThePaletteTransparentIndex = -1;
    /**
     * Last image built by GetDrawingImage. DisplayChanged, and so every RasterChanged, sets it
     * back to null.
     */
    private BufferedImage DrawingImage = null;
    /**
     * Lazily built caches for GetHistogram and GetMinMaxes. RasterChanged clears both so that they
     * are recomputed after the data changes.
     */
    private STRasterHistogram TheHistogram = null;
    private double[][] MinMaxes = null;

    /**
     * Drops the references to all five data matrices but leaves the mask, palette and Allocated
     * flag alone. Deallocate and clone clear those separately.
     */
    private void ClearBuffers() throws Exception
    {
        long
            Temp = 0;

        if (GetNumSamples() > 10000000L)
        {
            Temp = Runtime.getRuntime().freeMemory();
        }
        MatrixOfBytes = null;
        MatrixOfShorts = null;
        MatrixOfInts = null;
        MatrixOfFloats = null;
        MatrixOfDoubles = null;

        // The memory monitor is refreshed only for rasters over one million samples, for example
        // 1000 × 1000 × 2 bands.
        if (GetNumSamples() > 1000000L)
        {
            STApp.UpdateMemoryMonitor();
        }
    }

    /**
     * Wraps the current matrix in a java.awt.image.DataBuffer of the matching type holding
     * GetNumSamples() elements. The matrix is flattened with STArrayUtil.Get1DFrom2D, and the
     * sample model paired with it reads those values as rows of WidthInPixels × NumBands samples.
     * GetBufferedImage, GetWritableRaster and the alpha path of TakeRenderedImage use this buffer.
     */
    private DataBuffer NewDataBuffer() throws Exception
    {
        DataBuffer
            TheDataBuffer = null;
        byte[][]
            TheMatrix = null;
        byte[]
            TheBuffer = null;
        long NumSamples = GetNumSamples();

        // A DataBuffer is indexed by int, so the sample count must fit in Integer.MAX_VALUE
        // (2147483647). For example, 30000 × 30000 pixels × 3 bands is 2.7 billion samples and is
        // rejected here.
        if (NumSamples > Integer.MAX_VALUE)
            throw new Exception("Sorry, the image is larger than 2 gig and cannot be allocated");

        switch (TheDataType)
        {
            case UINT8:
            {
                TheMatrix = GetMatrixOfBytes();
                TheBuffer = STArrayUtil.Get1DFrom2D(TheMatrix);

                TheDataBuffer = new DataBufferByte(TheBuffer, (int) NumSamples);
                break;
            }

            // INT16 is wrapped as a signed DataBufferShort, which tells Java2D to read the values
            // as signed.
            case INT16:
            {
                short[][] TheMatrix2 = GetMatrixOfShorts();
                short[] TheBuffer2 = STArrayUtil.Get1DFrom2D(TheMatrix2);

                TheDataBuffer = new DataBufferShort(TheBuffer2, (int) NumSamples);
                break;
            }

            // UINT16 uses the same short matrix as INT16, but a DataBufferUShort makes Java2D read
            // the 16 bits as unsigned 0..65535.
            case UINT16:
            {
                short[][] TheMatrix2 = GetMatrixOfShorts();
                short[] TheBuffer2 = STArrayUtil.Get1DFrom2D(TheMatrix2);

                TheDataBuffer = new DataBufferUShort(TheBuffer2, (int) NumSamples);
                break;
            }

            case INT32:
            {
                int[][] TheMatrix2 = GetMatrixOfInts();
                int[] TheBuffer2 = STArrayUtil.Get1DFrom2D(TheMatrix2);

                TheDataBuffer = new DataBufferInt(TheBuffer2, (int) NumSamples);
                break;
            }

            case FLOAT32:
            {
                float[][] TheMatrix2 = GetMatrixOfFloats();
                float[] TheBuffer2 = STArrayUtil.Get1DFrom2D(TheMatrix2);

                TheDataBuffer = new DataBufferFloat(TheBuffer2, (int) NumSamples);
                break;
            }

            case FLOAT64:
            {
                double[][] TheMatrix2 = GetMatrixOfDoubles();
                double[] TheBuffer2 = STArrayUtil.Get1DFrom2D(TheMatrix2);

                TheDataBuffer = new DataBufferDouble(TheBuffer2, (int) NumSamples);
                break;
            }

            default:
                throw new Exception("Sorry, unknown data type");
        }

        return TheDataBuffer;
    }

    /**
     * Takes a Java2D buffer as the raster's data and reshapes it into the matrix through the
     * private SetBufferOf helpers. Those helpers use GetWidthInSamples() and HeightInPixels, so
     * the width, height, band count and data type must already describe the buffer before this is
     * called.
     */
    private void TakeDataBuffer(DataBuffer TheBuffer) throws Exception
    {
        DataBufferByte
            TheBufferByte = null;
        DataBufferUShort
            TheBufferUShort = null;
        DataBufferShort
            TheBufferShort = null;
        DataBufferInt
            TheBufferInt = null;
        DataBufferFloat
            TheBufferFloat = null;
        DataBufferDouble
            TheBufferDouble = null;

        // The switch follows the buffer's own type, not TheDataType. If the two disagree, the
        // SetMatrixOf setter that is reached throws its data-type exception.
        int DataBufferType = TheBuffer.getDataType();

        switch (DataBufferType)
        {
            case DataBuffer.TYPE_BYTE:
                TheBufferByte = (DataBufferByte) TheBuffer;
                SetBufferOfBytes(TheBufferByte.getData());
                break;

            case DataBuffer.TYPE_USHORT:
                TheBufferUShort = (DataBufferUShort) TheBuffer;
                SetBufferOfShorts(TheBufferUShort.getData());
                break;

            case DataBuffer.TYPE_SHORT:
                TheBufferShort = (DataBufferShort) TheBuffer;
                SetBufferOfShorts(TheBufferShort.getData());
                break;

            case DataBuffer.TYPE_INT:
                TheBufferInt = (DataBufferInt) TheBuffer;
                SetBufferOfInts(TheBufferInt.getData());
                break;

            case DataBuffer.TYPE_FLOAT:
                TheBufferFloat = (DataBufferFloat) TheBuffer;
                SetBufferOfFloats(TheBufferFloat.getData());
                break;

            case DataBuffer.TYPE_DOUBLE:
                TheBufferDouble = (DataBufferDouble) TheBuffer;
                SetBufferOfDoubles(TheBufferDouble.getData());
                break;

            default:
                throw new Exception("Sorry, unknown data type");
        }

        // Marks the data present and clears the caches, even when a SetMatrixOf setter has already
        // done so.
        Allocated = true;
        RasterChanged();
    }

    /**
     * Imports from packed sample models, where several samples share one array element.
     * Raster.getSample unpacks each pixel and band, so the buffer layout and the scan-line stride
     * do not need to be decoded here. It requires width, height, bands and data type to be set
     * already, because Allocate sizes the matrix from them.
     */
    private void CopyFromPackedPixels(Raster TheRaster, int ScanLineStride) throws Exception
    {
        DataBuffer
            TheBuffer = null;
        DataBufferByte
            TheBufferByte = null;
        DataBufferUShort
            TheBufferUShort = null;
        DataBufferShort
            TheBufferShort = null;
        DataBufferInt
            TheBufferInt = null;

        TheBuffer = TheRaster.getDataBuffer();

        // Allocate builds a fresh matrix of the right shape before the loops fill it, so any
        // earlier matrix reference of the same type is replaced.
        Allocate();

        switch (TheDataType)
        {
            case UINT8:
            {
                GetMatrixOfBytes();
                TheBufferByte = (DataBufferByte) TheBuffer;
                TheBufferByte.getData();
                // Samples are written band-interleaved: for a 3-band raster, pixel x = 2 fills
                // columns 6, 7 and 8 of its row.
                for (int y=0; y<HeightInPixels; y++)
                    for (int x=0; x<WidthInPixels; x++)
                        for (int Band=0; Band<NumBands; Band++)
                            MatrixOfBytes[y][x * NumBands + Band] = (byte) TheRaster.getSample(x, y, Band);
                break;
            }

            case INT16:
            {
                GetMatrixOfShorts();
                TheBufferShort = (DataBufferShort) TheBuffer;
                TheBufferShort.getData();
                for (int y=0; y<HeightInPixels; y++)
                    for (int x=0; x<WidthInPixels; x++)
                        for (int Band=0; Band<NumBands; Band++)
                            MatrixOfShorts[y][x * NumBands + Band] = (short) TheRaster.getSample(x, y, Band);
                break;
            }

            case UINT16:
            {
                GetMatrixOfShorts();
                TheBufferUShort = (DataBufferUShort) TheBuffer;
                TheBufferUShort.getData();
                for (int y=0; y<HeightInPixels; y++)
                    for (int x=0; x<WidthInPixels; x++)
                        for (int Band=0; Band<NumBands; Band++)
                            MatrixOfShorts[y][x * NumBands + Band] = (short) TheRaster.getSample(x, y, Band);
                break;
            }

            case INT32:
            {
                GetMatrixOfInts();
                TheBufferInt = (DataBufferInt) TheBuffer;
                TheBufferInt.getData();
                try
                {
                    for (int y=0; y<HeightInPixels; y++)
                        for (int x=0; x<WidthInPixels; x++)
                            for (int Band=0; Band<NumBands; Band++)
                                MatrixOfInts[y][x * NumBands + Band] = (short) TheRaster.getSample(x, y, Band);
                }
                catch (Exception TheError)
                {
                    int w = 12;
                }
                break;
            }

            // Packed sample models hold integer samples, so a floating-point data type is not
            // expected on this path.
            case FLOAT32:
                throw new Exception("Should never happen");

            case FLOAT64:
                throw new Exception("Should never happen");

            default:
                throw new Exception("Sorry, unknown data type");
        }

        Allocated = true;
        RasterChanged();
    }

    /**
     * Copies from a pixel-interleaved buffer whose rows may be longer than the pixel data. Each
     * row starts at y × ScanLineStride and only NumBands × WidthInPixels samples are taken from
     * it, so any padding at the end of a row is dropped. The matrix is allocated here from the
     * current shape fields.
     */
    private void CopyDataAndRemovePadFromRenderedImage(Raster TheRaster, int ScanLineStride) throws Exception
    {
        DataBuffer
            TheBuffer = null;
        DataBufferByte
            TheBufferByte = null;
        DataBufferUShort
            TheBufferUShort = null;
        DataBufferShort
            TheBufferShort = null;
        DataBufferInt
            TheBufferInt = null;
        DataBufferFloat
            TheBufferFloat = null;
        DataBufferDouble
            TheBufferDouble = null;
        byte[]
            SourceBytes = null;
        short[]
            SourceShorts = null;
        int[]
            SourceInts = null;
        float[]
            SourceFloats = null;
        double[]
            SourceDoubles = null;

        TheBuffer = TheRaster.getDataBuffer();

        // Samples that belong to one output row. For example, 100 RGB pixels give 300.
        int DestinWidthInSamples = NumBands * WidthInPixels;

        Allocate();

        int SourceIndex;

        switch (TheDataType)
        {
            case UINT8:
            {
                GetMatrixOfBytes();
                TheBufferByte = (DataBufferByte) TheBuffer;
                SourceBytes = TheBufferByte.getData();

                for (int y=0; y<HeightInPixels; y++)
                {
                    // Row y starts at y × ScanLineStride in the source. With a stride of 304 and
                    // 300 samples per row, the last four source elements of each row are skipped.
                    SourceIndex = y * ScanLineStride;
                    for (int x=0; x<DestinWidthInSamples; x++)
                    {
                        MatrixOfBytes[y][x] = SourceBytes[SourceIndex++];
                    }
                }
                break;
            }

            case INT16:
            {
                GetMatrixOfShorts();
                TheBufferShort = (DataBufferShort) TheBuffer;
                SourceShorts = TheBufferShort.getData();

                for (int y=0; y<HeightInPixels; y++)
                {
                    SourceIndex = y * ScanLineStride;
                    for (int x=0; x<DestinWidthInSamples; x++)
                    {
                        MatrixOfShorts[y][x] = SourceShorts[SourceIndex++];
                    }
                }
                break;
            }

            case UINT16:
            {
                GetMatrixOfShorts();
                TheBufferUShort = (DataBufferUShort) TheBuffer;
                SourceShorts = TheBufferUShort.getData();

                for (int y=0; y<HeightInPixels; y++)
                {
                    SourceIndex = y * ScanLineStride;
                    for (int x=0; x<DestinWidthInSamples; x++)
                    {
                        MatrixOfShorts[y][x] = SourceShorts[SourceIndex++];
                    }
                }
                break;
            }

            case INT32:
            {
                GetMatrixOfInts();
                TheBufferInt = (DataBufferInt) TheBuffer;
                SourceInts = TheBufferInt.getData();
                try
                {
                    for (int y=0; y<HeightInPixels; y++)
                    {
                        SourceIndex = y * ScanLineStride;
                        for (int x=0; x<DestinWidthInSamples; x++)
                        {
                            MatrixOfInts[y][x] = SourceInts[SourceIndex++];
                        }
                    }
                }
                catch (Exception TheError)
                {
                    int w = 12;
                }
                break;
            }

            case FLOAT32:
            {
                GetMatrixOfFloats();
                TheBufferFloat = (DataBufferFloat) TheBuffer;
                SourceFloats = TheBufferFloat.getData();

                for (int y=0; y<HeightInPixels; y++)
                {
                    SourceIndex = y * ScanLineStride;
                    for (int x=0; x<DestinWidthInSamples; x++)
                    {
                        MatrixOfFloats[y][x] = SourceFloats[SourceIndex++];
                    }
                }
                break;
            }

            case FLOAT64:
            {
                GetMatrixOfDoubles();
                TheBufferDouble = (DataBufferDouble) TheBuffer;
                SourceDoubles = TheBufferDouble.getData();

                for (int y=0; y<HeightInPixels; y++)
                {
                    SourceIndex = y * ScanLineStride;
                    for (int x=0; x<DestinWidthInSamples; x++)
                    {
                        MatrixOfDoubles[y][x] = SourceDoubles[SourceIndex++];
                    }
                }
                break;
            }

            default:
                throw new Exception("Sorry, unknown data type");
        }

        Allocated = true;
        RasterChanged();
    }

    /**
     * Deep copy. Object.clone copies every field, including the matrix and mask references, so the
     * copy is first marked unallocated and its matrix references are cleared. This lets
     * CopyPropertiesButNotData accept it and keeps the copy from sharing arrays with this raster.
     */
    public Object clone()
    {
        STRaster
            Result = null;

        try
        {
            // If this call throws, Result stays null and the catch below only reports the error,
            // so null is returned.
            Result = (STRaster) super.clone();
            Result.Allocated = false;
            Result.ClearBuffers();
            // This also sets the copy's mask, histogram and min/max caches to null and gives it a
            // cloned palette, bounds and reference system.
            Result.CopyPropertiesButNotData(this);
            // The data and mask are duplicated only when this raster holds data. Otherwise the
            // copy keeps the same shape with nothing allocated.
            if (Allocated == true)
            {
                if (MaskMatrix != null)
                    Result.SetMaskMatrix(STArrayUtil.Clone(MaskMatrix));

                // Only the matrix that matches the data type is cloned. The SetMatrixOf setters
                // then mark the copy allocated and clear its caches.
                switch (Result.TheDataType)
                {
                    case UINT8:
                        if (MatrixOfBytes != null)
                            Result.SetMatrixOfBytes(STArrayUtil.Clone(MatrixOfBytes));
                        break;

                    case INT16:
                    case UINT16:
                        if (MatrixOfShorts != null)
                            Result.SetMatrixOfShorts(STArrayUtil.Clone(MatrixOfShorts));
                        break;

                    case INT32:
                        if (MatrixOfInts != null)
                            Result.SetMatrixOfInts(STArrayUtil.Clone(MatrixOfInts));
                        break;

                    case FLOAT32:
                        if (MatrixOfFloats != null)
                            Result.SetMatrixOfFloats(STArrayUtil.Clone(MatrixOfFloats));
                        break;

                    case FLOAT64:
                        if (MatrixOfDoubles != null)
                            Result.SetMatrixOfDoubles(STArrayUtil.Clone(MatrixOfDoubles));
                        break;

                    default:
                        break;
                }

                // This is set even when the matching matrix was null and nothing was copied.
                Result.Allocated = true;
            }
        }
        catch (Exception TheError)
        {
            // Errors are reported rather than thrown, so callers receive whatever was built before
            // the failure.
            STReport.Error(TheError);
        }

        return Result;
    }

    /**
     * Single-line summary, for example "STRaster: PixelType=RGB DataType=Unsigned Byte (8-bit
     * integer) WidthInPixels=360 HeightInPixels=180 NumBands=3".
     */
    public String toString()
    {
        String
            Result = "STRaster:";

        Result += " PixelType=" + PixelType.toString();
        Result += " DataType=" + TheDataType.toString();
        Result += " WidthInPixels=" + WidthInPixels;
        Result += " HeightInPixels=" + HeightInPixels;
        Result += " NumBands=" + NumBands;


        return Result;
    }

    /**
     * Releases the data, mask, palette and all caches while keeping width, height, bands and data
     * type. Afterwards the shape setters and CopyPropertiesButNotData may be used again.
     */
    public void Deallocate() throws Exception
    {
        // Paired with the increment in each constructor.
        NumRasters--;
        ClearBuffers();
        ClearMask();
        Allocated = false;
        RasterChanged();
        // The palette is cleared after RasterChanged, so a PALETTE raster comes out of this call
        // still typed PALETTE but with no palette until SetPalette is called again.
        ThePalette = null;
        DrawingImage = null;
        TheHistogram = null;
        MinMaxes = null;
    }

    /**
     * Writes the shape, data type, pixel type and palette into a JSON object named "STRaster",
     * after the superclass properties. The sample matrix and mask are added only while the raster
     * is allocated, and only the matrix that matches the data type is written.
     */
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject(STRaster.class.getSimpleName());
        TheWriter.Write("WidthInPixels", WidthInPixels);
        TheWriter.Write("HeightInPixels", HeightInPixels);
        TheWriter.Write("TheDataType", TheDataType);
        TheWriter.Write("PixelType", PixelType);
        TheWriter.Write("NumBands", NumBands);
        TheWriter.Write("ThePalette", ThePalette);

        // An unallocated raster writes no "Allocated" key, so ReadProperties then keeps its
        // current flag.
        if (Allocated == true)
        {
            if (Allocated == true)
                TheWriter.Write("Allocated", Allocated);

            switch (TheDataType)
            {
                case UINT8:
                    TheWriter.Write("MatrixOfBytes", GetMatrixOfBytes());
                    break;

                case INT16:
                case UINT16:
                    TheWriter.Write("MatrixOfShorts", GetMatrixOfShorts());
                    break;

                case INT32:
                    TheWriter.Write("MatrixOfInts", GetMatrixOfInts());
                    break;

                case FLOAT32:
                    TheWriter.Write("MatrixOfFloats", GetMatrixOfFloats());
                    break;

                case FLOAT64:
                    TheWriter.Write("MatrixOfDoubles", GetMatrixOfDoubles());
                    break;

                default:
                    break;
            }

            // The mask is saved as "TheMask", the same key ReadProperties and the flat property
            // path use.
            if (MaskMatrix != null)
                TheWriter.Write("TheMask", MaskMatrix);
        }

        TheWriter.CloseObject();
    }

    /**
     * Reverse of WriteProperties: each value falls back to the current field when its key is
     * missing. Fields are assigned directly, so the allocation guards on the setters are not
     * applied and caches are not cleared here.
     */
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode(STRaster.class.getSimpleName());
        if (MyNode != null)
        {
            WidthInPixels = MyNode.Get("WidthInPixels", WidthInPixels);
            HeightInPixels = MyNode.Get("HeightInPixels", HeightInPixels);
            TheDataType = (DATA_TYPE) MyNode.Get("TheDataType", TheDataType);
            PixelType = (PIXEL_TYPE) MyNode.Get("PixelType", PixelType);
            NumBands = MyNode.Get("NumBands", NumBands);
            ThePalette = (STPalette) MyNode.GetObject("ThePalette", ThePalette);
            // The saved flag is restored before the matrix is read, so a raster saved without data
            // stays unallocated.
            Allocated = MyNode.Get("Allocated", Allocated);

            switch (TheDataType)
            {
                case UINT8:
                    MatrixOfBytes = MyNode.Get("MatrixOfBytes", MatrixOfBytes);
                    break;

                case INT16:
                case UINT16:
                    MatrixOfShorts = MyNode.Get("MatrixOfShorts", MatrixOfShorts);
                    break;

                case INT32:
                    MatrixOfInts = MyNode.Get("MatrixOfInts", MatrixOfInts);
                    break;

                case FLOAT32:
                    MatrixOfFloats = MyNode.Get("MatrixOfFloats", MatrixOfFloats);
                    break;

                case FLOAT64:
                    MatrixOfDoubles = MyNode.Get("MatrixOfDoubles", MatrixOfDoubles);
                    break;

                default:
                    break;
            }

            // Read regardless of the Allocated flag, because WriteProperties only writes the key
            // when data was present.
            MaskMatrix = MyNode.Get("TheMask", MaskMatrix);
        }
    }

    /**
     * Flat key/value version of WriteProperties. Matrices and the mask are flattened to
     * one-dimensional arrays, and SetProperties rebuilds them using the stored width, height and
     * band count.
     */
    public void GetProperties(STProperties TheSettings) throws Exception
    {
        super.GetProperties(TheSettings);

        // The -1 checks never match the values the setters allow, since they reject negatives.
        // Width, height and band count are therefore always written.
        if (WidthInPixels != -1)
            TheSettings.Add(STRaster.class, "WidthInPixels", WidthInPixels);

        if (HeightInPixels != -1)
            TheSettings.Add(STRaster.class, "HeightInPixels", HeightInPixels);

        if (TheDataType != null)
            TheSettings.Add(STRaster.class, "TheDataType", TheDataType.toString());

        // GRAY is the default pixel type and is not written. SetProperties then keeps the pixel
        // type the raster already has.
        if (PixelType != PIXEL_TYPE.GRAY)
            TheSettings.Add(STRaster.class, "PixelType", PixelType.name());

        if (NumBands != -1)
            TheSettings.Add(STRaster.class, "NumBands", NumBands);

        // Sample data is added only for an allocated raster, under a key named after the data
        // type.
        if (Allocated == true)
        {
            if (Allocated == true)
                TheSettings.Add(STRaster.class, "Allocated", Allocated);

            switch (TheDataType)
            {
                case UINT8:
                    TheSettings.Add(STRaster.class, "TheBufferOfBytes", STArrayUtil.Get1DFrom2D(GetMatrixOfBytes()));
                    break;

                case INT16:
                case UINT16:
                    TheSettings.Add(STRaster.class, "TheBufferOfShorts", STArrayUtil.Get1DFrom2D(GetMatrixOfShorts()));
                    break;

                case INT32:
                    TheSettings.Add(STRaster.class, "TheBufferOfInts", STArrayUtil.Get1DFrom2D(GetMatrixOfInts()));
                    break;

                case FLOAT32:
                    TheSettings.Add(STRaster.class, "TheBufferOfFloats", STArrayUtil.Get1DFrom2D(GetMatrixOfFloats()));
                    break;

                case FLOAT64:
                    TheSettings.Add(STRaster.class, "TheBufferOfDoubles", STArrayUtil.Get1DFrom2D(GetMatrixOfDoubles()));
                    break;

                default:
                    break;
            }

            if (MaskMatrix != null)
                TheSettings.Add(STRaster.class, "TheMask", STArrayUtil.Get1DFrom2D(MaskMatrix));
        }
    }

    /**
     * Appends the palette as a nested object after the superclass's contained objects.
     * SetContainedObjectProperties reads it back when the container is STRaster.
     */
    public String GetContainedObjectsProperties(int TheLevel) throws Exception
    {
        String TheContent = "";

        TheContent = super.GetContainedObjectsProperties(TheLevel);

        if (ThePalette != null)
        {
            TheContent = ThePalette.WriteToSTX(STRaster.class, TheContent, TheLevel);
        }

        return TheContent;
    }

    /**
     * Restores the flat properties written by GetProperties. The shape fields are assigned before
     * the buffers are reshaped, because SetBufferOf reads GetWidthInSamples() and HeightInPixels.
     */
    public void SetProperties(STProperties TheSettings) throws Exception
    {
        super.SetProperties(TheSettings);
        WidthInPixels = TheSettings.Get(STRaster.class, "WidthInPixels", WidthInPixels);
        HeightInPixels = TheSettings.Get(STRaster.class, "HeightInPixels", HeightInPixels);
        TheDataType = (DATA_TYPE) TheSettings.Get(STRaster.class, "TheDataType", TheDataType);
        // Uses valueOf on the stored enum name, not on the display text that toString returns.
        PixelType = PIXEL_TYPE.valueOf(TheSettings.Get(STRaster.class, "PixelType", PixelType.name()));
        NumBands = TheSettings.Get(STRaster.class, "NumBands", NumBands);
        Allocated = TheSettings.Get(STRaster.class, "Allocated", Allocated);
        // The sample buffer is read only when the stored flag says data was saved, and the
        // SetBufferOf helper rebuilds the matrix with GetWidthInSamples() values per row.
        if (Allocated == true)
        {
            switch (TheDataType)
            {
                case UINT8:
                    SetBufferOfBytes(TheSettings.Get(STRaster.class, "TheBufferOfBytes", STArrayUtil.Get1DFrom2D(GetMatrixOfBytes())));
                    break;

                case INT16:
                case UINT16:
                    SetBufferOfShorts(TheSettings.Get(STRaster.class, "TheBufferOfShorts", STArrayUtil.Get1DFrom2D(GetMatrixOfShorts())));
                    break;

                case INT32:
                    SetBufferOfInts(TheSettings.Get(STRaster.class, "TheBufferOfInts", STArrayUtil.Get1DFrom2D(GetMatrixOfInts())));
                    break;

                case FLOAT32:
                    SetBufferOfFloats(TheSettings.Get(STRaster.class, "TheBufferOfFloats", STArrayUtil.Get1DFrom2D(GetMatrixOfFloats())));
                    break;

                case FLOAT64:
                    SetBufferOfDoubles(TheSettings.Get(STRaster.class, "TheBufferOfDoubles", STArrayUtil.Get1DFrom2D(GetMatrixOfDoubles())));
                    break;

                default:
                    break;
            }
        }

        // With no stored mask, the raster is left without one.
        byte[] MaskBuffer = TheSettings.Get(STRaster.class, "TheMask", (byte[]) null);
        // The mask is reshaped as HeightInPixels by WidthInPixels, as other paths size it.
        SetMaskMatrix(MaskBuffer == null ? null : STArrayUtil.Get2DFrom1D(MaskBuffer, GetWidthInPixels(), HeightInPixels));
    }

    /**
     * Rebuilds a palette nested under an STRaster container. A fresh STPalette parses the text
     * from IndexStart and returns the index after it, which is passed back so the caller can
     * continue parsing. Other containers are passed to the superclass, and any other object inside
     * an STRaster container leaves the index unchanged.
     */
    public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart) throws Exception
    {
        STPalette
            TempPalette = null;

        if (ContainerClassName.equals(STRaster.class.getSimpleName()) == true)
        {
            if (ContainedObjectClassName.equals(STPalette.class.getSimpleName()) == true)
            {
                ThePalette = new STPalette();
                TempPalette = ThePalette;
                IndexStart = TempPalette.LoadFromString(TheString, IndexStart);
            }
        }
        else
        {
            IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
        }

        return IndexStart;
    }

    /**
     * Writes two flavors into the caller's array at FlavorIndex and returns the next free index.
     * The array must have at least two free slots from FlavorIndex onward, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public int GetAdditionalDataFlavors(DataFlavor[] TheDataFlavors, int FlavorIndex)
    {
        TheDataFlavors[FlavorIndex++] = DataFlavor.javaFileListFlavor;
        TheDataFlavors[FlavorIndex++] = DataFlavor.imageFlavor;

        return FlavorIndex;
    }

    /**
     * Builds an HTML table of the raster's properties for display. The pixel dimensions come from
     * GetPixelRefWidth and GetPixelRefHeight, so a raster without bounds shows 1.0, -1.0.
     */
    public String GetInformation() throws Exception
    {
        String
            Temp = "<b>Raster</b><br>\n";

        Temp += STHTMLUtil.TableStart();
        Temp += "<tr><td>Pixel Type</td><td>" + GetPixelType().toString() + "</td></tr>\n";
        Temp += "<tr><td>Width</td><td>" + WidthInPixels + " (pixels)<br>\n";
        Temp += "<tr><td>Height</td><td>" + HeightInPixels + " (pixels)<br>\n";
        Temp += "<tr><td>Size</td><td>" + GetSizeInBytes() + " (bytes)<br>\n";
        Temp += "<tr><td>Pixel Dimensions</td><td>" + GetPixelRefWidth() + ", " + GetPixelRefHeight() + " (map units)<br>\n";
        Temp += "<tr><td>Data Type</td><td>" + GetDataType().Name + "<br>\n";
        Temp += "<tr><td>Number of Bands</td><td>" + NumBands + "<br>\n";
        Temp += "<tr><td>Has Mask</td><td>";
        if (HasMask())
            Temp += "Yes";
        else
            Temp += "No";
        Temp += "</td></tr>\n";
        Temp += "<tr><td>Has Palette</td><td>";
        if (GetPalette() != null)
            Temp += "Yes";
        else
            Temp += "No";
        Temp += "</td></tr>\n";
        Temp += STHTMLUtil.TableEnd();

        return Temp;
    }

    public void SetBoundsDirty() throws Exception
    {
        int j = 12;
    }

    /**
     * A bounds change alters only where the raster is drawn, so DisplayChanged is called instead
     * of RasterChanged and the histogram and min/max caches survive.
     */
    public void SetBounds(STBounds New) throws Exception
    {
        super.SetBounds(New);
        DisplayChanged();
    }

    /**
     * Bounds here are only set explicitly through SetBounds, and this override leaves them
     * untouched.
     */
    protected void UpdateBounds() throws Exception
    {
    }

    /**
     * Without bounds the superclass reports 0. The pixel width is used instead so that the pixel
     * and reference conversions stay one-to-one and never divide by zero.
     */
    public double GetRefWidth()
    {
        double
            RefWidth = super.GetRefWidth();

        if (RefWidth == 0.0D)
            RefWidth = WidthInPixels;

        return RefWidth;
    }

    /**
     * Same fallback as GetRefWidth: with no bounds, the reference height equals HeightInPixels.
     */
    public double GetRefHeight()
    {
        double
            RefHeight = super.GetRefHeight();

        if (RefHeight == 0.0D)
            RefHeight = HeightInPixels;

        return RefHeight;
    }

    /**
     * Scripting constructor that leaves the 360 × 180 single-band UINT8 defaults in place, with
     * nothing allocated.
     */
    @STScriptingConstructor(Parameters = "")
    public STRaster()
    {
        NumRasters++;
    }

    /**
     * The setters are called while the raster is still unallocated, so their guards pass. Negative
     * sizes or band counts throw, and no data is allocated until Allocate is called.
     */
    public STRaster(DATA_TYPE NewDataType, int NewWidthInPixels, int NewHeightInPixels, int NewNumBands) throws Exception
    {
        NumRasters++;
        SetDataType(NewDataType);
        SetWidthInPixels(NewWidthInPixels);
        SetHeightInPixels(NewHeightInPixels);
        SetNumBands(NewNumBands);
    }

    /**
     * Copies the shape, bounds, reference system and palette from Source. Allocate is needed
     * before CopyData, because CopyData throws unless both rasters are allocated.
     */
    public STRaster(STRaster Source, boolean Allocate, boolean CopyData) throws Exception
    {
        NumRasters++;
        CopyPropertiesButNotData(Source);
        if (Allocate == true)
            Allocate();
        if (CopyData == true)
            CopyData(Source);
    }

    /**
     * Copy the raster properties (not the data)
     */
    @STScriptingFunction(ReturnName = "", Parameters = "TheInput")
    public void CopyPropertiesButNotData(STRaster TheInput) throws Exception
    {
        // The shape fields are overwritten directly, so the existing matrices would no longer
        // match them. Allocated rasters are therefore refused.
        if (Allocated == false)
        {
            if (TheInput.GetBounds() != null)
                SetBounds((STBounds) TheInput.GetBounds().clone());
            else
                SetBounds(null);
            SetName(TheInput.GetName());
            if (TheInput.GetRefSystem() != null)
                SetRefSystem((STSRS) TheInput.GetRefSystem().clone());
            WidthInPixels = TheInput.WidthInPixels;
            HeightInPixels = TheInput.HeightInPixels;
            TheDataType = TheInput.TheDataType;
            PixelType = TheInput.PixelType;
            NumBands = TheInput.NumBands;
            // The mask and caches belong to the old data and are dropped. CopyData copies a mask
            // along with the samples.
            MaskMatrix = null;
            TheHistogram = null;
            MinMaxes = null;
            ThePalette = null;
            if (TheInput.ThePalette != null)
                ThePalette = (STPalette) TheInput.ThePalette.clone();
            // A PALETTE source without a palette leaves this raster as GRAY and throws after the
            // other fields have been copied.
            if (PixelType == PIXEL_TYPE.PALETTE)
            {
                if (ThePalette == null)
                {
                    PixelType = PIXEL_TYPE.GRAY;
                    throw new Exception("Sorry, a palette raster must have a palette");
                }
            }
        }
        else
        {
            throw new Exception("Sorry, the raster info cannot be copied while the data is allocated");
        }
    }

    /**
     * Copies samples into this raster's existing matrix. Both rasters must be allocated and must
     * match in pixel type, data type, width, height and band count. If the input has no mask, this
     * raster keeps whatever mask it already had.
     */
    @STScriptingFunction(ReturnName = "", Parameters = "TheInput")
    public void CopyData(STRaster TheInput) throws Exception
    {
        if (Allocated == true && TheInput.Allocated == true)
        {
            if (PixelType == TheInput.PixelType &&
                TheDataType == TheInput.TheDataType &&
                HeightInPixels == TheInput.HeightInPixels &&
                WidthInPixels == TheInput.WidthInPixels &&
                NumBands == TheInput.NumBands)
            {
                // Per-row sample count, for example 300 for 100 RGB pixels. It is the same for
                // both rasters because their shapes were just checked.
                int SamplesPerLine = TheInput.GetSamplesPerLine();

                switch (TheDataType)
                {
                    case UINT8:
                    {
                        // These getter calls only confirm that the data type matches; the loop
                        // then reads the fields directly.
                        GetMatrixOfBytes();
                        TheInput.GetMatrixOfBytes();
                        for (int y=0; y<HeightInPixels; y++)
                            for (int x=0; x<SamplesPerLine; x++)
                                MatrixOfBytes[y][x] = TheInput.MatrixOfBytes[y][x];
                        break;
                    }

                    case INT16:
                    case UINT16:
                    {
                        GetMatrixOfShorts();
                        TheInput.GetMatrixOfShorts();
                        for (int y=0; y<HeightInPixels; y++)
                            for (int x=0; x<SamplesPerLine; x++)
                                MatrixOfShorts[y][x] = TheInput.MatrixOfShorts[y][x];
                        break;
                    }

                    case INT32:
                    {
                        GetMatrixOfInts();
                        TheInput.GetMatrixOfInts();
                        for (int y=0; y<HeightInPixels; y++)
                            for (int x=0; x<SamplesPerLine; x++)
                                MatrixOfInts[y][x] = TheInput.MatrixOfInts[y][x];
                        break;
                    }

                    case FLOAT32:
                    {
                        GetMatrixOfFloats();
                        TheInput.GetMatrixOfFloats();
                        for (int y=0; y<HeightInPixels; y++)
                            for (int x=0; x<SamplesPerLine; x++)
                                MatrixOfFloats[y][x] = TheInput.MatrixOfFloats[y][x];
                        break;
                    }

                    case FLOAT64:
                    {
                        GetMatrixOfDoubles();
                        TheInput.GetMatrixOfDoubles();
                        for (int y=0; y<HeightInPixels; y++)
                            for (int x=0; x<SamplesPerLine; x++)
                                MatrixOfDoubles[y][x] = TheInput.MatrixOfDoubles[y][x];
                        break;
                    }

                    default:
                        throw new Exception("Sorry, unknown data type");
                }

                // The mask is cloned so that later edits to either raster's mask do not affect the
                // other.
                if (TheInput.HasMask() == true)
                    SetMaskMatrix(STArrayUtil.Clone(TheInput.GetMaskMatrix()));
            }
            else
            {
                throw new Exception("Sorry, the input and output rasters must have the same size and type.");
            }
        }
        else
        {
            throw new Exception("Sorry, the input and output rasters must be allocated");
        }
    }

    /**
     * Full copy in three steps. CopyPropertiesButNotData first (it throws if this raster is
     * already allocated), then Allocate to size the matrix, then CopyData to fill it.
     */
    @STScriptingFunction(ReturnName = "", Parameters = "TheInput")
    public void Copy(STRaster TheInput) throws Exception
    {
        CopyPropertiesButNotData(TheInput);
        Allocate();
        CopyData(TheInput);
    }

    /**
     * Call this after any change to sample or mask values: it drops the histogram and min/max
     * caches, which are rebuilt on demand, and then DisplayChanged.
     */
    final public void RasterChanged() throws Exception
    {
        TheHistogram = null;
        MinMaxes = null;
        DisplayChanged();
    }

    /**
     * Drops the cached drawing image and repaints the parent's views when the parent is an STItem.
     * Other parents are left alone.
     */
    final public void DisplayChanged() throws Exception
    {
        DrawingImage = null;
        if (GetParent() != null && GetParent() instanceof STItem)
        {
            STItem
                TheParent = (STItem) GetParent();

            TheParent.RepaintViews();
        }
    }

    /**
     * Samples the color ramp into a 256-entry byte palette, then delegates. With a null ramp, a
     * null palette is passed on and no palette is applied.
     */
    @STScriptingFunction(ReturnName = "TheOutput", Parameters = "StretchFlag,StretchMin,StretchMax,TheColorRamp,Transparency")
    final public STRaster GetDrawingRaster(boolean StretchFlag, double StretchMin, double StretchMax, STColorRamp TheColorRamp, int Transparency) throws Exception
    {
        byte[][]
            TheData;
        STPalette
            TempPalette = null;
        STRaster
            TheRaster;

        if (TheColorRamp != null)
        {
            // Asks for 256 entries over 0..255, one for each possible 8-bit index value.
            TheData = TheColorRamp.GetBytePalette(0.0D, 255.0D, 256);
            TempPalette = new STPalette(TheData);
        }
        TheRaster = GetDrawingRasterWithPalette(StretchFlag, StretchMin, StretchMax, TempPalette, Transparency);

        return TheRaster;
    }

    /**
     * Produces an 8-bit raster ready for drawing. It stretches the values, converts them to UINT8,
     * applies the given palette, expands a palette to gray or RGB when transparency is needed, and
     * turns a mask or transparency level into an alpha band. Transparency runs from 0 to 255,
     * where 255 means opaque. Each transform step returns a new raster, but while no step has run,
     * Temp is still this raster.
     */
    @STScriptingFunction(ReturnName = "TheOutput", Parameters = "StretchFlag,StretchMin,StretchMax,TheColorRamp,Transparency")
    final public STRaster GetDrawingRasterWithPalette(boolean StretchFlag, double StretchMin, double StretchMax, STPalette NewPalette, int Transparency) throws Exception
    {
        // Temp stays this raster when it is unallocated or already UINT8 with no stretch, palette
        // or transparency to apply, so callers may get this raster back.
        STRaster
            Temp = this;

        if (Allocated == true)
        {
            // Check for stretch
            if (StretchFlag == true && ThePalette == null)
            {
                // Maps StretchMin..StretchMax onto 0..255. For example, StretchMin 100 and
                // StretchMax 300 give a factor of 1.275, so 100 becomes 0, 200 becomes 127.5 and
                // 300 becomes 255. Equal min and max make the factor infinite.
                double
                    Factor = 255.0D/(StretchMax - StretchMin);

                if (StretchMin != 0.0D)
                    Temp = STCalculator.Subtract(Temp, StretchMin);

                if (Factor != 1.0D)
                    Temp = STCalculator.Multiply(Temp, Factor);

                // STClassifier is applied with thresholds 0 and 256 only when the data is not
                // already bytes.
                if (Temp.GetDataType() != DATA_TYPE.UINT8)
                {
                    Temp = STClassifier.Classify(Temp, 0.0D, true, -1.0D, false, 0.0D, false);
                    Temp = STClassifier.Classify(Temp, 256.0D, false, 0.0D, true, 255.0D, false);
                }
            }

            // Check for proper data type
            if (Temp.GetDataType() != DATA_TYPE.UINT8)
            {
                // Everything below works on bytes, so any other data type is converted here.
                Temp = STDataType.Convert(Temp, DATA_TYPE.UINT8, false);
            }

            // Check for color ramp
            if (ThePalette == null && NewPalette != null)
            {
                // When Temp is still this raster, the palette and PALETTE pixel type are set on
                // this raster itself. SetPalette throws here unless Temp has a single band.
                Temp.SetPalette(NewPalette);
                Temp.SetPixelType(PIXEL_TYPE.PALETTE);
            }

            // Check for palette and transparency
            if (Temp.GetPixelType() == PIXEL_TYPE.PALETTE && (HasMask() == true || Transparency != 255))
            {
                // Palette indices cannot carry an alpha value, so the palette colors are written
                // into a real gray or RGB raster that the mask steps below can turn into an alpha
                // band.
                STRaster
                    TempRaster = new STRaster();

                TempRaster.CopyPropertiesButNotData(Temp);

                // Check number of bands in palette
                int[]
                    SourceBands = {0, 1, 2};

                // Convert palette raster to grey-scale or RGB raster
                switch (Temp.GetPalette().GetNumBands())
                {
                    // A one-band palette is treated as gray levels, and the source band list is
                    // reduced to {0}.
                    case 1:
                        TempRaster.SetPixelType(PIXEL_TYPE.GRAY);
                        SourceBands = new int[]{0};
                        break;

                    case 3:
                        TempRaster.SetPixelType(PIXEL_TYPE.RGB);
                        break;

                    default:
                        throw new Exception("Sorry, unsupported number of bands i the palette");
                }
                // The expanded raster was copied with the palette raster's shape and its pixel
                // type then changed, so it is unallocated until this Allocate call.
                TempRaster.Allocate();

                // Copy the palette colors into the new raster
                STBandCopier.CopyBandsFromPaletteRaster(Temp, TempRaster, SourceBands);

                Temp = TempRaster;
                // The new raster is no longer PALETTE, so the mask step below runs on it.
                Temp.SetPaletteTransparentIndex(0);
            }

            // Check for Mask
            if (Temp.GetPixelType() != PIXEL_TYPE.PALETTE)
            {
                // A mask at full opacity is attached to Temp as it is and converted to an alpha
                // band. The mask tested is always this raster's own mask, not Temp's.
                if (HasMask() == true && Transparency == 255)
                {
                    try
                    {
                        Temp.SetMaskMatrix(GetMaskMatrix());
                    }
                    catch (Exception TheError)
                    {
                        throw TheError;
                    }

                    // ConvertMaskedRasterToAlpha builds the alpha band from the mask, and the
                    // result replaces Temp.
                    Temp = STBandCopier.ConvertMaskedRasterToAlpha(Temp);
                }
                else if (HasMask() == true)
                {
                    // A mask with partial opacity is scaled as mask × Transparency / 255. For
                    // example, a mask value of 255 with Transparency 128 becomes 128. The mask is
                    // converted to int first so that the product, up to 65025, does not wrap
                    // around in a byte.
                    STRaster
                        TempMaskRaster = GetMaskAsRaster(true);

                    TempMaskRaster = STDataType.ConvertToInt(TempMaskRaster);
                    TempMaskRaster = STCalculator.Multiply(TempMaskRaster, Transparency);
                    TempMaskRaster = STCalculator.Divide(TempMaskRaster, 255.0);
                    TempMaskRaster = STDataType.ConvertToByte(TempMaskRaster, false);

                    Temp.SetMaskMatrix(TempMaskRaster.GetMatrixOfBytes());

                    Temp = STBandCopier.ConvertMaskedRasterToAlpha(Temp);
                }
                else if (Transparency != 255)
                {
                    // With no mask and a transparency below 255, a mask with every pixel at 255 is
                    // built and scaled the same way, giving a uniform alpha of Transparency.
                    byte[]
                        TheMask;
                    STRaster
                        TempMaskRaster = new STRaster();

                    // Create new mask raster
                    TheMask = new byte[GetWidthInPixels() * GetHeightInPixels()];
                    // Fills with 255 so that, after scaling, each pixel equals Transparency
                    // exactly, for example 255 × 64 / 255 = 64.
                    for (int i=0; i<TheMask.length; i++)
                        TheMask[i] = (byte) 255;
                    TempMaskRaster.CopyPropertiesButNotData(this);
                    TempMaskRaster.SetNumBands(1);
                    TempMaskRaster.SetPixelType(PIXEL_TYPE.GRAY);
                    TempMaskRaster.ClearMask();
                    TempMaskRaster.SetDataType(DATA_TYPE.UINT8);
                    TempMaskRaster.SetBufferOfBytes(TheMask);

                    // Transform the mask
                    TempMaskRaster = STDataType.ConvertToInt(TempMaskRaster);
                    TempMaskRaster = STCalculator.Multiply(TempMaskRaster, Transparency);
                    TempMaskRaster = STCalculator.Divide(TempMaskRaster, 255.0);
                    TempMaskRaster = STDataType.ConvertToByte(TempMaskRaster, false);

                    // Set the mask in the source raster
                    Temp.SetMaskMatrix(TempMaskRaster.GetMatrixOfBytes());

                    // Create alpha channel based temp raster
                    Temp = STBandCopier.ConvertMaskedRasterToAlpha(Temp);
                }
            }
        }

        // Returns either this raster or a new drawing raster. Callers should not change it without
        // knowing which one they have.
        return Temp;
    }

    /**
     * Builds the drawing raster, optionally rescales it, and stores the resulting BufferedImage in
     * DrawingImage. When no image can be built, the previously cached image, which may be null, is
     * returned.
     */
    final public BufferedImage GetDrawingImage(boolean StretchFlag, double StretchMin, double StretchMax, STColorRamp TheColorRamp, int Transparency, double XScale, double YScale) throws Exception
    {
        STRaster
            Temp;

        Temp = GetDrawingRaster(StretchFlag, StretchMin, StretchMax, TheColorRamp, Transparency);

        if (Temp != null)
        {
            if (XScale != 1.0 || YScale != 1.0)
            {
                // STSample.Scale takes percentages, so a scale of 0.5 is passed as 50.0.
                // Nearest-neighbour sampling keeps palette indices and mask values exact.
                Temp = STSample.Scale(Temp, XScale * 100.0, YScale * 100.0, STSample.METHOD.NEAREST);
            }

            if (Temp != null)
            {
                // AllowBGR is false, so 3- and 4-band byte rasters are wrapped in an sRGB
                // component model instead of BGR image types.
                DrawingImage = Temp.GetBufferedImage(false);
            }
        }

        return DrawingImage;
    }

    @STScriptingFunction(ReturnName = "WidthInPixels", Parameters = "")
    public int GetWidthInPixels()
    {
        return WidthInPixels;
    }

    /**
     * Number of matrix columns per line, for example 360 pixels × 3 bands = 1080. The int product
     * can overflow for very wide many-band rasters.
     */
    public int GetWidthInSamples()
    {
        return WidthInPixels * NumBands;
    }

    /**
     * Width may only change while nothing is allocated, since the matrices are sized from it. Zero
     * is accepted here, but NewSampleModel later refuses a zero width.
     */
    @STScriptingFunction(ReturnName = "", Parameters = "NewWidth")
    public void SetWidthInPixels(int NewWidth) throws Exception
    {
        if (Allocated == false)
        {
            if (NewWidth < 0)
                throw new Exception("Sorry, the width of a raster cannot be set to " + NewWidth);
            else
                WidthInPixels = NewWidth;
        }
        else
        {
            throw new Exception("Sorry, please use the data type process to change the data type of an allocated raster");
        }
    }

    @STScriptingFunction(ReturnName = "HeightInPixels", Parameters = "")
    public int GetHeightInPixels()
    {
        return HeightInPixels;
    }

    @STScriptingFunction(ReturnName = "",  Parameters = "NewHeight")
    public void SetHeightInPixels(int NewHeight) throws Exception
    {
        if (Allocated == false)
        {
            if (NewHeight < 0)
                throw new Exception("Sorry, the height of a raster cannot be set to " + NewHeight);
            else
                HeightInPixels = NewHeight;
        }
        else
        {
            throw new Exception("Sorry, please use the data type process to change the data type of an allocated raster");
        }
    }

    @STScriptingFunction(ReturnName = "TheDataType", Parameters = "")
    final public DATA_TYPE GetDataType()
    {
        return TheDataType;
    }

    /**
     * The matrix in use depends on the data type, so it can only change while unallocated.
     */
    @STScriptingFunction(ReturnName = "", Parameters = "TheDataType")
    final public void SetDataType(DATA_TYPE NewDataType) throws Exception
    {
        if (Allocated == false)
        {
            TheDataType = NewDataType;
        }
        else
        {
            throw new Exception("Sorry, please use the data type process to change the data type of an allocated raster");
        }
    }

    final public PIXEL_TYPE GetPixelType()
    {
        return PixelType;
    }

    /**
     * Changing the pixel type also sets the matching band count, which throws if the raster is
     * allocated and the count would change. Setting the same type again does nothing.
     */
    final public void SetPixelType(PIXEL_TYPE New) throws Exception
    {
        if (PixelType != New)
        {
            PixelType = New;
            switch (PixelType)
            {
                case GRAY:
                    SetNumBands(1);
                    ThePalette = null;
                    break;

                case RGB:
                    SetNumBands(3);
                    ThePalette = null;
                    break;

                case ARGB:
                    SetNumBands(4);
                    ThePalette = null;
                    break;

                // PALETTE requires a palette set beforehand. SetPalette is the usual way in,
                // because it sets both the palette and the pixel type.
                case PALETTE:
                    if (ThePalette == null)
                        throw new Exception("Sorry, a palette raster must have a palette.  Use SetPalette() to convert the raster to a palette raster.");
                    SetNumBands(1);
                    break;

                // N_BAND keeps the current band count but drops any palette.
                case N_BAND:
                    ThePalette = null;
                    break;

                default:
                    break;
            }
        }
    }

    @STScriptingFunction(ReturnName = "NumBands", Parameters = "")
    final public int GetNumBands()
    {
        return NumBands;
    }

    /**
     * Setting the current value again succeeds even on an allocated raster. Any real change needs
     * an unallocated raster and a count of zero or more.
     */
    @STScriptingFunction(ReturnName = "", Parameters = "NumBands")
    final public void SetNumBands(int New) throws Exception
    {
        if (NumBands != New)
        {
            if (Allocated == true)
            {
                throw new Exception("Sorry, please use the data type process to change the data type of an allocated raster");
            }
            else if (New < 0)
            {
                throw new Exception("Sorry, the number of bands of a raster cannot be set to " + New);
            }
            else
            {
                NumBands = New;
            }
        }
    }

    /**
     * Return TRUE if the raster is an Integer type (not float or double)
     */
    final public boolean IsInteger()
    {
        boolean
            Result = true;

        if (TheDataType == DATA_TYPE.FLOAT32 || TheDataType == DATA_TYPE.FLOAT64)
            Result = false;

        return Result;
    }

    /**
     * Gives every pixel the same mask value, truncated to a byte, for example 256 becomes 0. A
     * mask of HeightInPixels × WidthInPixels is created first if none exists.
     */
    final public void SetupMask(int Value) throws Exception
    {
        byte
            Temp = (byte) Value;

        if (HasMask() == false)
            MaskMatrix = new byte[HeightInPixels][WidthInPixels];

        for (int y=0; y<HeightInPixels; y++)
            for (int x=0; x<WidthInPixels; x++)
                MaskMatrix[y][x] = Temp;

        RasterChanged();
    }

    final public boolean HasMask()
    {
        boolean
            Result = false;

        if (MaskMatrix != null)
            Result = true;

        return Result;
    }

    /**
     * Unlike the mask setters, this does not call RasterChanged, so cached histograms and images
     * still reflect the old mask.
     */
    final public void ClearMask()
    {
        MaskMatrix = null;
    }

    /**
     * Return the mask as an 8-bit grey-scale raster, or null if there is no mask
     */
    @STScriptingFunction(ReturnName = "", Parameters = "")
    final public STRaster GetMaskAsRaster() throws Exception
    {
        return GetMaskAsRaster(true);
    }

    /**
     * Wraps the mask in a single-band UINT8 GRAY raster with this raster's bounds, name and
     * reference system. With CloneFlag false, the new raster shares this mask array, so edits to
     * either one show in both. Returns null when there is no mask.
     */
    final public STRaster GetMaskAsRaster(boolean CloneFlag) throws Exception
    {
        STRaster
            MaskRaster = null;

        if (HasMask() == true)
        {
            byte[][]
                Temp = GetMaskMatrix();

            if (CloneFlag == true)
                Temp = STArrayUtil.Clone(Temp);
            MaskRaster = new STRaster();
            // The raster is copied with the mask's shape while still unallocated, then reduced to
            // one GRAY band before SetMatrixOfBytes marks it allocated.
            MaskRaster.CopyPropertiesButNotData(this);
            MaskRaster.SetNumBands(1);
            MaskRaster.SetPixelType(PIXEL_TYPE.GRAY);
            MaskRaster.ClearMask();
            MaskRaster.SetDataType(DATA_TYPE.UINT8);
            MaskRaster.SetMatrixOfBytes(Temp);
        }

        return MaskRaster;
    }

    /**
     * Writes one mask value. If the mask is missing or the coordinates are out of range, the
     * resulting runtime exception is rethrown only when ReportErrors is set and is silently
     * ignored otherwise.
     */
    final public void SetPixelMask(int PixelX, int PixelY, int Value, boolean ReportErrors) throws Exception
    {
        try
        {
            GetMaskMatrix();
            MaskMatrix[PixelY][PixelX] = (byte) Value;
        }
        catch (Exception TheError)
        {
            if (ReportErrors)
            {
                throw TheError;
            }
        }
    }

    @STScriptingFunction(ReturnName = "ThePalette", Parameters = "")
    final public STPalette GetPalette()
    {
        return ThePalette;
    }

    // NOTE that New palette IS NOT COPIED so owner must be aware of its presence
    @STScriptingFunction(ReturnName = "", Parameters = "ThePalette")
    final public void SetPalette(STPalette New) throws Exception
    {
        // Passing the current palette again does nothing. Any other palette requires an integer
        // data type and a single band.
        if (New != ThePalette)
        {
            if (New == null)
                throw new Exception("Sorry, a palette is required for a palette raster.  To change a raster to a different pixel type, use SetPixelType().");

            if (GetDataType() == DATA_TYPE.FLOAT32 || GetDataType() == DATA_TYPE.FLOAT64)
                throw new Exception("Sorry, a palette raster must have integer pixels.  Use the Data Type transform to change the type to an interger.");

            if (GetNumBands() != 1)
                throw new Exception("Sorry, raster can only have 1 band of data.");

            // Setting a palette always makes the raster a PALETTE raster, whatever its previous
            // pixel type.
            if (New != null)
                PixelType = STRaster.PIXEL_TYPE.PALETTE;
            ThePalette = New;
            RasterChanged();
        }

        return;
    }

    /**
     * Stored as given with no range check against the palette size.
     */
    final public void SetPaletteTransparentIndex(int New)
    {
        ThePaletteTransparentIndex = New;
    }

    final public int GetPaletteTransparentIndex()
    {
        return ThePaletteTransparentIndex;
    }

    /**
     * Computed in long arithmetic: 40000 × 40000 pixels × 3 bytes is 4.8 billion, which would
     * overflow an int.
     */
    @STScriptingFunction(ReturnName = "Size", Parameters = "")
    final public long GetSizeInBytes() throws Exception
    {
        long
            SizeInBytes = (long) WidthInPixels * (long) HeightInPixels * (long) GetBytesPerPixel();

        return SizeInBytes;
    }

    /**
     * Width × height × bands as a long. NewDataBuffer and CheckGetBuffer compare it with
     * Integer.MAX_VALUE before building a one-dimensional buffer.
     */
    final public long GetNumSamples() throws Exception
    {
        long
            NumSamples = (long) WidthInPixels * (long) HeightInPixels * (long) NumBands;

        return NumSamples;
    }

    final public long GetNumPixels() throws Exception
    {
        long
            NumPixels = (long) WidthInPixels * (long) HeightInPixels;

        return NumPixels;
    }

    /**
     * Computed as a long but returned as an int, which is the same value as GetWidthInSamples.
     */
    final public int GetSamplesPerLine()
    {
        long
            SamplesPerLine = (long) WidthInPixels * (long) NumBands;

        return (int) SamplesPerLine;
    }

    final public int GetBytesPerPixel()
    {
        int
            BytesPerPixel = GetBytesPerSample() * NumBands;

        return BytesPerPixel;
    }

    /**
     * Java2D sizes per data type: 1, 2, 4, 4 and 8 bytes. GetBufferedImage multiplies this by 8 to
     * get the bits per sample for its color models.
     */
    final public int GetBytesPerSample()
    {
        int
            BytesPerSample = 1;

        switch (TheDataType)
        {
            case UINT8:
                BytesPerSample = 1;
                break;

            case INT16:
            case UINT16:
                BytesPerSample = 2;
                break;

            case INT32:
                BytesPerSample = 4;
                break;

            case FLOAT32:
                BytesPerSample = 4;
                break;

            case FLOAT64:
                BytesPerSample = 8;
                break;

            default:
                break;
        }

        return BytesPerSample;
    }

    /**
     * Reference units per pixel across, for example bounds 360 wide over 720 pixels gives 0.5.
     * Without bounds it is 1.0, which matches the pixel-sized fallback in GetRefWidth.
     */
    final public double GetPixelRefWidth() throws Exception
    {
        double Result = 1.0D;

        if (GetBounds() != null)
            Result = GetBounds().GetWidth()/WidthInPixels;

        return Result;
    }

    /**
     * Bounds height divided by the line count. Without bounds this returns -1.0, unlike the 1.0
     * that GetPixelRefWidth returns.
     */
    final public double GetPixelRefHeight() throws Exception
    {
        double
            Result = -1.0D;

        if (GetBounds() != null)
            Result = GetBounds().GetHeight()/HeightInPixels;

        return Result;
    }

    /**
     * Converts a reference X to a fractional pixel column whose integer values fall on pixel
     * centres. The half-pixel offset is removed before scaling. For example, with the left edge at
     * 0, a width of 360 units and 360 pixels, RefX 10.5 gives (10.5 − 0.5) / 360 × 360 = 10.
     */
    @STScriptingFunction(ReturnName = "PixelX", Parameters = "RefX")
    final public double GetPixelXFromRefX(double RefX) throws Exception
    {
        double
            RefInRaster = RefX - GetRefX(),
            PixelX = ((RefInRaster - GetPixelRefWidth()/2.0D)/GetRefWidth()) * (double) WidthInPixels;

        return PixelX;
    }

    /**
     * Same mapping as GetPixelXFromRefX along Y, using the reference Y origin from the superclass
     * and the signed pixel height from GetPixelRefHeight.
     */
    @STScriptingFunction(ReturnName = "PixelY", Parameters = "RefY")
    final public double GetPixelYFromRefY(double RefY) throws Exception
    {
        double
            RefInRaster = RefY - GetRefY(),
            PixelY = ((RefInRaster - GetPixelRefHeight()/2.0D)/GetRefHeight()) * HeightInPixels;

        return PixelY;
    }

    /**
     * Only scales a length, so no origin or half-pixel offset applies: 90 units on a 360-unit,
     * 720-pixel raster is 180 pixels.
     */
    @STScriptingFunction(ReturnName = "PixelWidth", Parameters = "RefWidth")
    final public double GetPixelWidthFromRefWidth(double RefWidth)
    {
        double
            PixelWidth = (RefWidth/GetRefWidth()) * (double) WidthInPixels;

        return PixelWidth;
    }

    @STScriptingFunction(ReturnName = "PixelHeight", Parameters = "RefHeight")
    public double GetPixelHeightFromRefHeight(double RefHeight)
    {
        double
            PixelHeight = (RefHeight/GetRefHeight()) * (double) HeightInPixels;

        return PixelHeight;
    }

    /**
     * Inverse of GetPixelXFromRefX: pixel 10 on a 360-unit, 360-pixel raster starting at 0 gives
     * 10 + 0.5 = 10.5, the centre of that pixel.
     */
    @STScriptingFunction(ReturnName = "RefX", Parameters = "PixelX")
    final public double GetRefXFromPixelX(double PixelX) throws Exception
    {
        double
            RefInRaster = ((PixelX/(double) WidthInPixels)*GetRefWidth()) + (GetPixelRefWidth()/2.0D),
            RefX = RefInRaster + GetRefX();

        return RefX;
    }

    /**
     * Inverse of GetPixelYFromRefY, with the half pixel added back using the signed pixel height.
     */
    @STScriptingFunction(ReturnName = "RefY", Parameters = "PixelY")
    final public double GetRefYFromPixelY(double PixelY) throws Exception
    {
        double
            RefInRaster = ((PixelY/(double) HeightInPixels)*GetRefHeight()) + (GetPixelRefHeight()/2.0D),
            RefY = RefInRaster + GetRefY();

        return RefY;
    }

    /**
     * Length conversion without origin, for example 180 pixels on a 720-pixel, 360-unit raster is
     * 90 units.
     */
    @STScriptingFunction(ReturnName = "RefWidth", Parameters = "PixelWidth")
    final public double GetRefWidthFromPixelWidth(double PixelWidth)
    {
        double
            RefWidth = (PixelWidth/(double) WidthInPixels)*GetRefWidth();

        return RefWidth;
    }

    @STScriptingFunction(ReturnName = "RefHeight", Parameters = "PixelHeight")
    final public double GetRefHeightFromPixelHeight(double PixelHeight)
    {
        double
            RefHeight = (PixelHeight/(double) HeightInPixels)*GetRefHeight();

        return RefHeight;
    }

    final public boolean GetAllocated()
    {
        return Allocated;
    }

    /**
     * Creates a zeroed matrix of HeightInPixels rows by GetWidthInSamples() columns for the
     * current data type and marks the raster allocated. Matrices of the other types are not
     * released here. Running out of memory is turned into an ordinary Exception, so callers that
     * catch Exception see it.
     */
    final public void Allocate() throws Exception
    {
        long
            Temp = 0;

        if (GetNumSamples() > 10000000L)
        {
            Temp = Runtime.getRuntime().freeMemory();
        }
        try
        {
            // Float types are refused for PALETTE rasters, because palette indices must be
            // integers.
            switch (TheDataType)
            {
                case UINT8:
                    MatrixOfBytes = new byte[HeightInPixels][GetWidthInSamples()];
                    break;

                case INT16:
                case UINT16:
                    MatrixOfShorts = new short[HeightInPixels][GetWidthInSamples()];
                    break;

                case INT32:
                    MatrixOfInts = new int[HeightInPixels][GetWidthInSamples()];
                    break;

                case FLOAT32:
                    if (PixelType == PIXEL_TYPE.PALETTE)
                        throw new Exception("Sorry, only integer rasters can have palettes");
                    MatrixOfFloats = new float[HeightInPixels][GetWidthInSamples()];
                    break;

                case FLOAT64:
                    if (PixelType == PIXEL_TYPE.PALETTE)
                        throw new Exception("Sorry, only integer rasters can have palettes");
                    MatrixOfDoubles = new double[HeightInPixels][GetWidthInSamples()];
                    break;

                default:
                    throw new Exception("Sorry, unknown data type");
            }

            // Reached only after the matrix was created, so a failed allocation leaves the flag
            // unchanged.
            Allocated = true;
        }
        catch (java.lang.OutOfMemoryError TheErrorT)
        {
            // The OutOfMemoryError is replaced, so the caller sees an Exception with a readable
            // message instead of an Error.
            throw new Exception("Sorry, there is not enough memory to create this raster");
        }

        if (GetNumSamples() > 10000000L)
        {
            Temp = Runtime.getRuntime().freeMemory();
            STApp.UpdateMemoryMonitor();
        }
    }

    /**
     * Throws when the samples would not fit in one Java array, using the same Integer.MAX_VALUE
     * limit as NewDataBuffer.
     */
    final public void CheckGetBuffer() throws Exception
    {
        long
            NumSamples = GetNumSamples();

        if (NumSamples > Integer.MAX_VALUE)
            throw new Exception("Sorry, the image is too large to allocate in a one-dimensional array");
    }

    /**
     * Returns the live matrix, not a copy, so writes through it change the raster without clearing
     * caches. Callers should follow such writes with RasterChanged. The result is null before
     * allocation.
     */
    final public byte[][] GetMatrixOfBytes() throws Exception
    {
        if (TheDataType != DATA_TYPE.UINT8)
            throw new Exception("Sorry, the data type is not set to bytes");

        return MatrixOfBytes;
    }
    final public short[][] GetMatrixOfShorts() throws Exception
    {
        if (TheDataType != DATA_TYPE.UINT16 && TheDataType != DATA_TYPE.INT16)
            throw new Exception("Sorry, the data type is not set to 16-bit integer");

        return MatrixOfShorts;
    }
    final public int[][] GetMatrixOfInts() throws Exception
    {
        if (TheDataType != DATA_TYPE.INT32)
            throw new Exception("Sorry, the data type is not set to 32-bit integer");

        return MatrixOfInts;
    }
    final public float[][] GetMatrixOfFloats() throws Exception
    {
        if (TheDataType != DATA_TYPE.FLOAT32)
            throw new Exception("Sorry, the data type is not set to 32-bit floating point");

        return MatrixOfFloats;
    }
    final public double[][] GetMatrixOfDoubles() throws Exception
    {
        if (TheDataType != DATA_TYPE.FLOAT64)
            throw new Exception("Sorry, the data type is not set to 64-bit floating point");

        return MatrixOfDoubles;
    }
    final public byte[][] GetMaskMatrix()
    {
        return MaskMatrix;
    }

    /**
     * Reshapes a flat buffer into HeightInPixels rows of GetWidthInSamples() values, so the shape
     * fields must already match the buffer.
     */
    private void SetBufferOfBytes(byte[] New) throws Exception
    {
        byte[][] NewMatrix = STArrayUtil.Get2DFrom1D(New, GetWidthInSamples(), HeightInPixels);
        SetMatrixOfBytes(NewMatrix);
    }

    private void SetBufferOfShorts(short[] New) throws Exception
    {
        short[][] NewMatrix = STArrayUtil.Get2DFrom1D(New, GetWidthInSamples(), HeightInPixels);
        SetMatrixOfShorts(NewMatrix);
    }

    private void SetBufferOfInts(int[] New) throws Exception
    {
        int[][] NewMatrix = STArrayUtil.Get2DFrom1D(New, GetWidthInSamples(), HeightInPixels);
        SetMatrixOfInts(NewMatrix);
    }

    private void SetBufferOfFloats(float[] New) throws Exception
    {
        float[][] NewMatrix = STArrayUtil.Get2DFrom1D(New, GetWidthInSamples(), HeightInPixels);
        SetMatrixOfFloats(NewMatrix);
    }

    private void SetBufferOfDoubles(double[] New) throws Exception
    {
        double[][] NewMatrix = STArrayUtil.Get2DFrom1D(New, GetWidthInSamples(), HeightInPixels);
        SetMatrixOfDoubles(NewMatrix);
    }

    /**
     * Stores the array by reference. A non-null matrix marks the raster allocated and clears
     * caches, while null only drops the reference and leaves Allocated as it was.
     */
    final public void SetMatrixOfBytes(byte[][] New) throws Exception
    {
        if (TheDataType != DATA_TYPE.UINT8)
            throw new Exception("Sorry, the data type is not set to 8-bit integer");
        MatrixOfBytes = New;

        if (New != null)
        {
            RasterChanged();
            Allocated = true;
        }
    }
    final public void SetMatrixOfShorts(short[][] New) throws Exception
    {
        if (TheDataType != DATA_TYPE.UINT16 && TheDataType != DATA_TYPE.INT16)
            throw new Exception("Sorry, the data type is not set to 16-bit integer");
        MatrixOfShorts = New;

        if (New != null)
        {
            RasterChanged();
            Allocated = true;
        }
    }
    final public void SetMatrixOfInts(int[][] New) throws Exception
    {
        if (TheDataType != DATA_TYPE.INT32)
            throw new Exception("Sorry, the data type is not set to 32-bit integer");
        MatrixOfInts = New;

        if (New != null)
        {
            RasterChanged();
            Allocated = true;
        }
    }
    final public void SetMatrixOfFloats(float[][] New) throws Exception
    {
        if (TheDataType != DATA_TYPE.FLOAT32)
            throw new Exception("Sorry, the data type is not set to 32-bit floating point");
        MatrixOfFloats = New;

        if (New != null)
        {
            RasterChanged();
            Allocated = true;
        }
    }
    /**
     * The only matrix setter that checks dimensions: the row count must equal HeightInPixels and
     * the first row's length must equal GetSamplesPerLine().
     */
    final public void SetMatrixOfDoubles(double[][] New) throws Exception
    {
        if (TheDataType != DATA_TYPE.FLOAT64)
            throw new Exception("Sorry, the data type is not set to 64-bit floating point");
        MatrixOfDoubles = New;

        if (New != null)
        {
            if (New.length != HeightInPixels || New[0].length != GetSamplesPerLine())
                throw new STSetMatrixException();
            RasterChanged();
            Allocated = true;
        }
    }
    /**
     * Only the mask's row count is checked against the height, not the row lengths. A non-null
     * mask also marks the raster allocated.
     */
    final public void SetMaskMatrix(byte[][] New) throws Exception
    {
        if (New != null  && New.length != GetHeightInPixels())
            throw new Exception("Sorry, the size of the mask does not match the number of pixels in the raster.");
        MaskMatrix = New;

        if (New != null)
        {
            RasterChanged();
            Allocated = true;
        }
    }

    /**
     * Convert the raster to a BufferedImage
     */
    final public BufferedImage GetBufferedImage(boolean AllowBGR) throws Exception
    {
        BufferedImage
            TheImage = GetBufferedImage(AllowBGR, true);

        return TheImage;
    }

    /**
     * Convert the raster to a BufferedImage
     * With AllowAlpha set, a mask is turned into an alpha band.
     */
    final public BufferedImage GetBufferedImage(boolean AllowBGR, boolean AllowAlpha) throws Exception
    {
        ColorModel
            TheColorModel = null;
        BufferedImage
            TheImage = null;
        DataBuffer
            TheDataBuffer = null;
        WritableRaster
            TheWritableRaster = null;
        SampleModel
            TheSampleModel = null;
        // Bits per sample for the color models: 8 for bytes, 16 for shorts, 32 for ints and
        // floats, 64 for doubles.
        int
            BitsPerSample = GetBytesPerSample() * 8;

        byte[][]
            ThePaletteData;

        // Check for mask
        if (HasMask() == true && AllowAlpha == true)
        {
            // The mask becomes an extra alpha band in a new raster, which is then converted with
            // AllowAlpha false so that this branch is not taken again.
            STRaster
                TheRaster = STBandCopier.ConvertMaskedRasterToAlpha(this);

            TheImage = TheRaster.GetBufferedImage(AllowBGR, false);
        }
        else
        {
            // Create the data buffer
            TheDataBuffer = NewDataBuffer();

            // Create sample model
            TheSampleModel = NewSampleModel(this.TheDataType.DataBufferType, WidthInPixels, HeightInPixels, NumBands);

            if (TheSampleModel != null && TheDataBuffer != null)
            {
                // The writable raster reads the flattened buffer through a pixel-interleaved
                // sample model with band offsets 0..NumBands−1.
                TheWritableRaster = WritableRaster.createWritableRaster(TheSampleModel, TheDataBuffer, new Point(0, 0));

                switch (NumBands)
                {
                    case 1:
                    {
                        // Check for palette
                        if (PixelType == PIXEL_TYPE.PALETTE)
                        {
                            if (ThePalette != null)
                            {
                                // IndexColorModel needs 8-bit indices here, so palettes over
                                // 16-bit data are refused.
                                if (BitsPerSample == 8)
                                {
                                    ThePaletteData = ThePalette.GetData();
                                    int
                                        NumEntries = ThePaletteData[0].length;
                                    IndexColorModel
                                        TheIndexColorModel = null;

                                    // A one-row palette is used as gray, with its single row
                                    // passed for red, green and blue. Otherwise rows 0, 1 and 2
                                    // give the red, green and blue entries.
                                    if (ThePaletteData.length == 1)
                                        TheIndexColorModel = new IndexColorModel(8, NumEntries, ThePaletteData[0], ThePaletteData[0], ThePaletteData[0]);
                                    else
                                        TheIndexColorModel = new IndexColorModel(8, NumEntries, ThePaletteData[0], ThePaletteData[1], ThePaletteData[2]);

                                    // The indexed image has its own raster, and setData copies the
                                    // samples into it.
                                    TheImage = new BufferedImage(WidthInPixels, HeightInPixels, BufferedImage.TYPE_BYTE_INDEXED, TheIndexColorModel);
                                    TheImage.setData(TheWritableRaster);
                                }
                                else
                                    throw new Exception("STRaster.GetBufferedImage() non-8-bit palette");
                            }
                            else
                            {
                                throw new Exception("Sorry, the raster must have a palette before calling Raster.GetBufferedImage()");
                            }
                        }
                        else
                        {
                            // Single grey band
                            int[] bits = {BitsPerSample};
                            // A single band is gray with no alpha, with the bit depth and
                            // DataBuffer type taken from the data type.
                            TheColorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), bits, false, false, ColorModel.OPAQUE, TheDataType.DataBufferType);
                            TheImage = new BufferedImage(TheColorModel, TheWritableRaster, false, null);
                        }

                        break;
                    }

                    case 2:
                    {
                        // Two bands
                        int[] bits = {BitsPerSample, BitsPerSample};
                        // Two bands are read as gray plus alpha, matching what TakeRenderedImage
                        // turns a 2-band image into.
                        TheColorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), bits, true, false, ColorModel.TRANSLUCENT, TheDataType.DataBufferType);
                        TheImage = new BufferedImage(TheColorModel, TheWritableRaster, false, null);

                        break;
                    }

                    case 3:
                    {
                        // Three bands
                        if (BitsPerSample == 8 && AllowBGR == true)
                        {
                            // With byte data and AllowBGR, a standard TYPE_3BYTE_BGR image is
                            // created and setData copies the samples into it band by band.
                            TheImage = new BufferedImage(WidthInPixels, HeightInPixels, BufferedImage.TYPE_3BYTE_BGR);
                            TheImage.setData(TheWritableRaster);
                        }
                        else
                        {
                            // Otherwise the buffer is wrapped directly with an sRGB component
                            // model, without copying, in the raster's own band order.
                            int[] bits = {BitsPerSample, BitsPerSample, BitsPerSample};
                            TheColorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), bits, false, false, ColorModel.OPAQUE, TheDataType.DataBufferType);
                            TheImage = new BufferedImage(TheColorModel, TheWritableRaster, false, null);
                        }
                        break;
                    }

                    case 4:
                    {
                        // Four bands (RGBA)
                        if (BitsPerSample == 8 && AllowBGR == true)
                        {
                            TheImage = new BufferedImage(WidthInPixels, HeightInPixels, BufferedImage.TYPE_4BYTE_ABGR);
                            TheImage.setData(TheWritableRaster);
                        }
                        else
                        {
                            int[] bits = {BitsPerSample, BitsPerSample, BitsPerSample, BitsPerSample};
                            TheColorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), bits, true, false, ColorModel.TRANSLUCENT, TheDataType.DataBufferType);
                            TheImage = new BufferedImage(TheColorModel, TheWritableRaster, false, null);
                        }
                        break;
                    }

                    // Rasters with more than four bands return a null image.
                    default:
                        break;
                }
            }
        }

        return TheImage;
    }

    /**
     * Extract the data from a BufferedImage (or other RenderedImage)
     * This should not create pad space in the created rasters
     */
    final public void TakeRenderedImage(RenderedImage TheImage) throws Exception
    {
        ColorModel
            TheColorModel = null;
        // Pixel data, size and sample layout are all read from this Raster.
        Raster
            TheImageRaster = TheImage.getData();
        SampleModel
            TheSampleModel;

        // Get the color model
        TheColorModel = TheImage.getColorModel();
        // Reads the data type, size and bands from the image, then takes the samples directly when
        // rows are unpadded and copies them otherwise. BGR images are reordered to RGB, and an
        // alpha band is turned into a mask.
        TheColorModel.hasAlpha();
        TheColorModel.getTransparency();
        TheColorModel.getColorSpace();

        // Get the sample model
        TheSampleModel = TheImage.getSampleModel();

        // Deallocate existing data
        Deallocate();

        // Set class fields
        TheDataType = DATA_TYPE.GetDataTypeFromDataBufferType(TheSampleModel.getDataType());
        // Deallocate runs first, so these fields are assigned without the allocation guards and
        // any previous palette is gone.
        WidthInPixels = TheImageRaster.getWidth();
        HeightInPixels = TheImageRaster.getHeight();
        int TempNumBands = TheSampleModel.getNumBands();
        switch (TempNumBands)
        {
            case 1:
                // A single band with several color components is read as an IndexColorModel. Its
                // red, green and blue tables are copied into a 3 × 256 palette and the raster
                // becomes PALETTE.
                if (TheColorModel.getNumComponents() > 1)
                {
                    IndexColorModel
                        TheIndexedModel = (IndexColorModel) TheColorModel;
                    byte[][]
                        ThePaletteData;

                    if (ThePalette == null)
                    {
                        ThePalette = new STPalette();
                        // A new palette has 256 entries per channel. IndexColorModel fills only as
                        // many entries as its map size, and the rest stay zero.
                        ThePalette.SetData(new byte[3][256]);
                    }
                    ThePaletteData = ThePalette.GetData();
                    TheIndexedModel.getReds(ThePaletteData[0]);
                    TheIndexedModel.getGreens(ThePaletteData[1]);
                    TheIndexedModel.getBlues(ThePaletteData[2]);
                    PixelType = PIXEL_TYPE.PALETTE;
                    NumBands = 1;
                }
                else
                {
                    PixelType = PIXEL_TYPE.GRAY;
                    NumBands = 1;
                }
                break;

            // Two bands are stored as N_BAND for now. The alpha step at the end turns them into
            // GRAY plus a mask.
            case 2:
                PixelType = PIXEL_TYPE.N_BAND;
                NumBands = 2;
                break;

            case 3:
                PixelType = PIXEL_TYPE.RGB;
                NumBands = 3;
                break;

            case 4:
                PixelType = PIXEL_TYPE.ARGB;
                NumBands = 4;
                break;

            // Five or more bands keep their count as N_BAND.
            default:
                PixelType = PIXEL_TYPE.N_BAND;
                NumBands = TempNumBands;
                break;
        }

        // Extract the data from the image raster
        int ScanLineStride = WidthInPixels*NumBands;
        // The defaults assume rows with no padding. The sample model checks below replace them
        // with the image's real strides.
        int PixelStride = NumBands;
        // PixelInterleavedSampleModel is a subclass of ComponentSampleModel, so interleaved images
        // are handled by this first branch.
        if (TheSampleModel instanceof ComponentSampleModel)
        {
            ComponentSampleModel
                Model2 = (ComponentSampleModel) TheSampleModel;

            ScanLineStride = Model2.getScanlineStride();
            PixelStride = Model2.getPixelStride();
        }
        else if (TheSampleModel instanceof PixelInterleavedSampleModel)
        {
            PixelInterleavedSampleModel
                Model2 = (PixelInterleavedSampleModel) TheSampleModel;

            ScanLineStride = Model2.getScanlineStride();
            PixelStride = Model2.getPixelStride();
        }
        else if (TheSampleModel instanceof SinglePixelPackedSampleModel)
        {
            // Packed models are copied immediately with getSample, which sets Allocated. The
            // direct buffer take below is then skipped.
            SinglePixelPackedSampleModel
                Model2 = (SinglePixelPackedSampleModel) TheSampleModel;
            ScanLineStride = Model2.getScanlineStride();

            CopyFromPackedPixels(TheImageRaster, ScanLineStride);
        }
        else if (TheSampleModel instanceof MultiPixelPackedSampleModel)
        {
            MultiPixelPackedSampleModel
                Model2 = (MultiPixelPackedSampleModel) TheSampleModel;

            ScanLineStride = Model2.getScanlineStride();

            CopyFromPackedPixels(TheImageRaster, ScanLineStride);
        }
        else if (TheSampleModel instanceof BandedSampleModel)
        {
            // Banded layouts are not imported and end the call with an exception, after the old
            // data has already been released.
            throw new Exception("Sorry, need to add support for BandedSampleModel (dev)");
        }
        else
        {
            throw new Exception("Sorry, unknown raster format");
        }

        // Each pixel's samples must sit side by side. Any gap between pixels stops the import
        // here, after the raster has been deallocated.
        if (PixelStride != NumBands)
            throw new Exception("Whoops, pixels have been padded!");

        // Skipped when the packed-pixel copy has already filled the raster.
        if (Allocated == false)
        {
            // For byte data, bytes per pixel equals bands, so an RGB image 100 pixels wide with a
            // stride of 300 is taken as it is. A stride of 304 instead goes through the
            // padding-removing copy.
            if (ScanLineStride == (long) (WidthInPixels) * GetBytesPerPixel())
                TakeDataBuffer(TheImageRaster.getDataBuffer());
            else
                CopyDataAndRemovePadFromRenderedImage(TheImageRaster, ScanLineStride);
        }

        // Reorder the channels of BGR and ABGR images
        if (TheImage instanceof BufferedImage)
        {
            BufferedImage
                TheBufferedImage = (BufferedImage) TheImage;

            // ABGR buffers store alpha, blue, green, red per pixel. Copying bands {3, 2, 1, 0}
            // reverses that order in a temporary raster, whose matrix then replaces this one.
            if (TheBufferedImage.getType() == BufferedImage.TYPE_4BYTE_ABGR || TheBufferedImage.getType() == BufferedImage.TYPE_4BYTE_ABGR_PRE)
            {
                STRaster
                    TempRaster = new STRaster();

                TempRaster.CopyPropertiesButNotData(this);
                TempRaster.Allocate();
                // The temporary raster has the same shape, so CopyBands can write into it.
                STBandCopier.CopyBands(this, TempRaster, new int[] {3, 2, 1, 0});
                SetMatrixOfBytes(TempRaster.GetMatrixOfBytes());
            }
            else if (TheBufferedImage.getType() == BufferedImage.TYPE_3BYTE_BGR)
            {
                STRaster
                    TempRaster = new STRaster();

                TempRaster.CopyPropertiesButNotData(this);
                TempRaster.Allocate();
                // BGR buffers store blue, green, red per pixel, and copying bands {2, 1, 0}
                // reverses them to red, green, blue.
                STBandCopier.CopyBands(this, TempRaster, new int[] {2, 1, 0});
                SetMatrixOfBytes(TempRaster.GetMatrixOfBytes());
            }
        }

        // An image with two or four bands may carry alpha. If the extractor returns a different
        // raster, the alpha has become a mask and this raster is rebuilt from it with one band
        // fewer.
        if (NumBands == 2 || NumBands == 4)
        {
            STRaster
                TheRaster = STBandCopier.ExtractMaskedRasterFromAlpha(this);

            if (TheRaster != this)
            {
                // Deallocate comes first because SetNumBands refuses to change an allocated
                // raster. The band count must drop before TakeDataBuffer reshapes the incoming
                // buffer.
                Deallocate();
                SetNumBands(NumBands - 1);
                // NewDataBuffer flattens the extracted raster's matrix, and TakeDataBuffer
                // reshapes it here using the reduced band count.
                TakeDataBuffer(TheRaster.NewDataBuffer());
                if (PixelType == PIXEL_TYPE.ARGB)
                    PixelType = PIXEL_TYPE.RGB;
                else if (NumBands == 2 && PixelType == PIXEL_TYPE.N_BAND)
                    PixelType = PIXEL_TYPE.GRAY;
                // The extracted mask is set after the data, so the height check in SetMaskMatrix
                // runs on the restored shape.
                SetMaskMatrix(TheRaster.GetMaskMatrix());
            }
        }

        // If raster has no bounds, then set some estimated bounds
        if (Allocated == true && GetBounds() == null)
        {
            // Images carry no georeference, so an unbounded raster gets bounds the size of its
            // pixel grid, with the height passed as negative.
            SetBounds(new STBounds(0.0, 0.0, WidthInPixels, -HeightInPixels));
        }

        RasterChanged();
    }

    /**
     * Returns a Java2D view built from NewDataBuffer and a pixel-interleaved sample model.
     * SetSample on palette rasters writes through it and then takes its buffer back.
     */
    final public WritableRaster GetWritableRaster() throws Exception
    {
        DataBuffer
            TheDataBuffer = NewDataBuffer();
        SampleModel
            TheSampleModel = NewSampleModel(TheDataType.DataBufferType, WidthInPixels, HeightInPixels, NumBands);
        WritableRaster
            TheRaster = WritableRaster.createWritableRaster(TheSampleModel, TheDataBuffer, new Point(0,0));

        return TheRaster;
    }

    @STScriptingFunction(ReturnName = "MinMaxes", Parameters = "")
    final public double[][] GetMinMaxes() throws Exception
    {
        if (MinMaxes == null)
        {
            // Computed once per data change and kept until RasterChanged clears it. Each element
            // holds {min, max} for one band.
            MinMaxes = STRasterHistogram.GetBandMinMaxes(this, null);
        }

        return MinMaxes;
    }

    /**
     * Builds the histogram on first use from the cached min/max values, reporting progress through
     * the process's dialog when one is given, and keeps it until RasterChanged clears it.
     */
    final public STRasterHistogram GetHistogram(STProcess TheProcess) throws Exception
    {
        if (TheHistogram == null)
        {
            TheHistogram = new STRasterHistogram();

            if (TheProcess != null)
            {
                TheHistogram.SetProgressDialog(TheProcess.GetProgressDialog());
                TheHistogram.SetProgressDialogEnabled(TheProcess.GetProgressDialogEnabled());
            }

            TheHistogram.ComputeHistogram(this, GetMinMaxes());
        }

        return TheHistogram;
    }

    /**
     * Sets the histogram cache directly. The next data change clears it again.
     */
    final public void SetHistogram(STRasterHistogram New)
    {
        TheHistogram = New;
    }

    /**
     * Returns all bands of one pixel as doubles. Null is returned when the pixel lies outside the
     * raster or the mask marks it as unused (0).
     */
    @STScriptingFunction(ReturnName = "ThePixel", Parameters = "PixelX,PixelY")
    final public double[] GetPixelByPixelCoordinates(int PixelX, int PixelY) throws Exception
    {
        double[]
            Result = null;
        boolean
            FoundIt = false;

        if (PixelX >= 0 && PixelX < WidthInPixels &&
            PixelY >= 0 && PixelY < HeightInPixels)
        {
            try
            {
                // Check mask
                if (MaskMatrix != null)
                {
                    // Any non-zero mask byte counts as used, including negative bytes such as
                    // 0xFF.
                    if (MaskMatrix[PixelY][PixelX] != 0)
                        FoundIt = true;
                }
                else
                {
                    FoundIt = true;
                }

                if (FoundIt)
                {
                    // Create result array
                    Result = new double[NumBands];

                    // Bands sit side by side, so pixel 5 of a 3-band raster starts at column 15.
                    int
                        Value = 0,
                        SampleIndex = PixelX*NumBands;

                    switch (GetDataType())
                    {
                        case UINT8:
                            for (int i=0; i<NumBands; i++)
                            {
                                // Masked with 0xff so that bytes above 127 read as 128..255
                                // instead of negative numbers.
                                Value = (int) (MatrixOfBytes[PixelY][SampleIndex + i] & 0xff);
                                Result[i] = (double) Value;
                            }
                            break;

                        case INT16:
                        case UINT16:
                            for (int i=0; i<NumBands; i++)
                                Result[i] = (double) MatrixOfShorts[PixelY][SampleIndex + i];
                            break;

                        case INT32:
                            for (int i=0; i<NumBands; i++)
                                Result[i] = (double) MatrixOfInts[PixelY][SampleIndex + i];
                            break;

                        case FLOAT32:
                            for (int i=0; i<NumBands; i++)
                                Result[i] = (double) MatrixOfFloats[PixelY][SampleIndex + i];
                            break;

                        case FLOAT64:
                            for (int i=0; i<NumBands; i++)
                                Result[i] = MatrixOfDoubles[PixelY][SampleIndex + i];
                            break;

                        default:
                            break;
                    }
                }
            }
            catch (Exception TheError)
            {
                throw TheError;
            }
        }

        return Result;
    }

    /**
     * Finds the pixel whose centre is nearest to the reference point and returns its bands. Null
     * is returned outside the raster or under the mask, and an error is thrown when the raster has
     * no bounds.
     */
    @STScriptingFunction(ReturnName = "ThePixel", Parameters = "RefX,RefY")
    final public double[] GetPixelByRef(double RefX, double RefY) throws Exception
    {
        double[]
            Result = null;

        try
        {
            STBounds
                TheBounds = GetBounds();
            if (TheBounds == null)
                throw new Exception("Bounds not set");

            // Rounding the fractional pixel position picks the nearest pixel. With 1-unit pixels
            // starting at 0, RefX 10.9 gives 10.4, which rounds to pixel 10.
            int
                PixelX = STBase.Round(GetPixelXFromRefX(RefX)),
                PixelY = STBase.Round(GetPixelYFromRefY(RefY));

            if (PixelX >= 0 && PixelX < WidthInPixels &&
                PixelY >= 0 && PixelY < HeightInPixels)
            {
                Result = GetPixelByPixelCoordinates(PixelX, PixelY);
            }
        }
        catch (Exception TheError)
        {
            String
                Temp = TheError.toString();

            // An exception with exactly this text is ignored and null is returned. Any other
            // error, including the missing-bounds error, is rethrown wrapped in a new Exception.
            if (Temp.equals("java.lang.ArrayIndexOutOfBoundsException: Coordinate out of bounds!") == false)
            {
                throw new Exception(TheError);
            }
        }

        return Result;
    }

    /**
     * Set the pixel at a reference location from the red, green and blue of a color
     */
    final public void SetPixelByRefCoordinates(double RefX, double RefY, Color TheColor) throws Exception
    {
        // A palette raster needs the nearest palette index, so the color overload of SetPixel is
        // used. Every other raster gets red, green and blue as a three-value pixel.
        if (PixelType == PIXEL_TYPE.PALETTE)
        {
            SetPixel(STBase.Round(GetPixelXFromRefX(RefX)), STBase.Round(GetPixelYFromRefY(RefY)), TheColor);
        }
        else
        {
            double[]
                Pixel = new double[] {(double) TheColor.getRed(), (double) TheColor.getGreen(), (double) TheColor.getBlue()};
            SetPixelByRefCoordinates(RefX, RefY, Pixel);
        }
    }

    /**
     * Writes the pixel nearest to the reference point. Points that round outside the raster are
     * ignored, as in SetPixel.
     */
    @STScriptingFunction(ReturnName = "", Parameters = "RefX,RefY,ThePixel")
    final public void SetPixelByRefCoordinates(double RefX, double RefY, double[] Pixel) throws Exception
    {
        int
            PixelX = STBase.Round(GetPixelXFromRefX(RefX)),
            PixelY = STBase.Round(GetPixelYFromRefY(RefY));

        SetPixel(PixelX, PixelY, Pixel);
    }

    /**
     * Writes one value per band, casting each to the data type. For bytes, (byte)(int) keeps the
     * low 8 bits, so 300 is stored as 44. Coordinates outside the raster and a null pixel are
     * ignored without error, and Pixel must hold at least NumBands values.
     */
    @STScriptingFunction(ReturnName = "", Parameters = "PixelX,PixelY,ThePixel")
    final public void SetPixel(int PixelX, int PixelY, double[] Pixel) throws Exception
    {
        if (PixelType == PIXEL_TYPE.PALETTE)
            throw new Exception("Sorry, you'll need pass in a color for SetPixel() with palette rasters");

        // Writes outside the raster are dropped silently rather than raising an error.
        if (PixelX >= 0 && PixelX < WidthInPixels &&
            PixelY >= 0 && PixelY < HeightInPixels)
        {
            if (Pixel != null)
            {
                try
                {
                    // Mark the pixel as used in the mask
                    byte[][]
                        TheMaskMatrix = GetMaskMatrix();
                    // If a mask exists, the written pixel becomes used (0xFF), so later reads
                    // return it.
                    if (TheMaskMatrix != null)
                        TheMaskMatrix[PixelY][PixelX] = (byte) 0xFF;

                    switch (GetDataType())
                    {
                        case UINT8:
                        {
                            byte[][] TheData = GetMatrixOfBytes();
                            for (int i=0; i<NumBands; i++)
                                TheData[PixelY][PixelX*NumBands + i] = (byte) (int) Pixel[i];
                            break;
                        }

                        case INT16:
                        case UINT16:
                        {
                            short[][] TheData = GetMatrixOfShorts();
                            for (int i=0; i<NumBands; i++)
                            {
                                try
                                {
                                    TheData[PixelY][PixelX*NumBands + i] = (short) (int) Pixel[i];
                                }
                                catch (Exception TheError)
                                {
                                    int w = 12;
                                }
                            }
                            break;
                        }

                        case INT32:
                        {
                            int[][] TheData = GetMatrixOfInts();
                            for (int i=0; i<NumBands; i++)
                                TheData[PixelY][PixelX*NumBands + i] = (int) Pixel[i];
                            break;
                        }

                        case FLOAT32:
                        {
                            float[][] TheData = GetMatrixOfFloats();
                            for (int i=0; i<NumBands; i++)
                                TheData[PixelY][PixelX*NumBands + i] = (float) Pixel[i];
                            break;
                        }

                        case FLOAT64:
                        {
                            double[][] TheData = GetMatrixOfDoubles();
                            for (int i=0; i<NumBands; i++)
                                TheData[PixelY][PixelX*NumBands + i] = Pixel[i];
                            break;
                        }

                        default:
                            break;
                    }

                    // Called once per pixel, so a loop of SetPixel calls rebuilds the caches only
                    // when they are next read.
                    RasterChanged();
                }
                catch (Exception TheError)
                {
                    throw TheError;
                }
            }
        }
    }

    /**
     * Set a pixel from a color. 3-band rasters take red, green and blue,
     * palette rasters take the closest palette entry and other rasters
     * take (R + G + B)/3 in every band.
     */
    final public void SetPixel(int PixelX, int PixelY, Color TheColor) throws Exception
    {
        // Chooses how the color is stored from the band count first, then the pixel type. Each
        // band is written through SetSample, which ignores coordinates outside the raster.
        int
            Red = TheColor.getRed(),
            Green = TheColor.getGreen(),
            Blue = TheColor.getBlue();

        // Any 3-band raster takes the color channels directly, whatever its pixel type.
        if (NumBands == 3)
        {
            SetSample(PixelX, PixelY, 0, Red);
            SetSample(PixelX, PixelY, 1, Green);
            SetSample(PixelX, PixelY, 2, Blue);
        }
        else if (PixelType == PIXEL_TYPE.PALETTE)
        {
            int
                BestMatch = -1,
                Closest = -1;
            byte[][]
                ThePaletteData = ThePalette.GetData();

            // Finds the palette entry with the smallest sum of absolute channel differences. For
            // entries (0,0,0) and (255,0,0), the color (200,30,30) scores 260 and 115, so index 1
            // is chosen. A one-row palette compares its gray value with each channel.
            for (int i=0; i<ThePaletteData[0].length; i++)
            {
                int
                    Distance = 0;

                if (ThePaletteData.length == 1)
                    Distance = Math.abs((ThePaletteData[0][i] & 0xff) - Red) + Math.abs((ThePaletteData[0][i] & 0xff) - Green) + Math.abs((ThePaletteData[0][i] & 0xff) - Blue);
                else
                    Distance = Math.abs((ThePaletteData[0][i] & 0xff) - Red) + Math.abs((ThePaletteData[1][i] & 0xff) - Green) + Math.abs((ThePaletteData[2][i] & 0xff) - Blue);

                // A strict less-than keeps the first of several equally close entries.
                if (BestMatch == -1 || Distance < Closest)
                {
                    BestMatch = i;
                    Closest = Distance;
                }
            }
            SetSample(PixelX, PixelY, 0, BestMatch);
        }
        else
        {
            // Integer division truncates, so (10, 20, 31) gives 61 / 3 = 20, which is written to
            // every band.
            int
                Value = (Red + Green + Blue) / 3;

            for (int i=0; i<NumBands; i++)
                SetSample(PixelX, PixelY, i, Value);
        }
    }

    /**
     * Returns Default when the pixel is outside the raster or masked out. A Band outside
     * 0..NumBands−1 throws an ArrayIndexOutOfBoundsException.
     */
    @STScriptingFunction(ReturnName = "ThePixel", Parameters = "PixelX,PixelY,Band,Default")
    final public double GetSample(int PixelX, int PixelY, int Band, double Default) throws Exception
    {
        double
            Value = Default;

        double[]
            Result = GetPixelByPixelCoordinates(PixelX, PixelY);

        if (Result != null)
            Value = Result[Band];

        return Value;
    }

    /**
     * Rounds the reference point to the nearest pixel, as GetPixelByRef does, but returns Default
     * instead of throwing when the point is outside, and does not require bounds.
     */
    @STScriptingFunction(ReturnName = "ThePixel", Parameters = "RefX,RefY,Band,Default")
    final public double GetSampleByRef(double RefX, double RefY, int Band, double Default) throws Exception
    {
        int
            PixelX = STBase.Round(GetPixelXFromRefX(RefX)),
            PixelY = STBase.Round(GetPixelYFromRefY(RefY));

        double
            Value = GetSample(PixelX, PixelY, Band, Default);

        return Value;
    }

    /**
     * Writes one band of one pixel and marks it used in the mask. Coordinates outside the raster
     * are ignored, while a bad Band index throws from the array access.
     */
    @STScriptingFunction(ReturnName = "", Parameters = "RefX,RefY,Band,Value")
    final public void SetSample(int PixelX, int PixelY, int Band, double Value) throws Exception
    {
        if (PixelX >= 0 && PixelX < WidthInPixels &&
            PixelY >= 0 && PixelY < HeightInPixels)
        {
            // For palette rasters, the sample is written into a WritableRaster built from the
            // current data, and that raster's buffer is then taken back as the matrix.
            if (PixelType == PIXEL_TYPE.PALETTE)
            {
                WritableRaster
                    TheRaster = GetWritableRaster();

                if (TheRaster != null)
                {
                    // The palette path writes into a Java2D raster built from the current data,
                    // then takes its buffer back as the matrix. TakeDataBuffer marks the raster
                    // allocated and clears caches, but the mask is not updated on this path.
                    TheRaster.setSample(PixelX, PixelY, Band, Value);

                    TakeDataBuffer(TheRaster.getDataBuffer());
                }
            }
            else
            {
                try
                {
                    // Mark the pixel as used in the mask
                    byte[][]
                        TheMaskMatrix = GetMaskMatrix();
                    // Marks the pixel as used so that GetPixelByPixelCoordinates returns the new
                    // value.
                    if (TheMaskMatrix != null)
                        TheMaskMatrix[PixelY][PixelX] = (byte) 0xFF;

                    switch (GetDataType())
                    {
                        case UINT8:
                        {
                            byte[][] TheData = GetMatrixOfBytes();
                            TheData[PixelY][PixelX*NumBands + Band] = (byte) (int) Value;
                            break;
                        }

                        case INT16:
                        case UINT16:
                        {
                            short[][] TheData = GetMatrixOfShorts();
                            TheData[PixelY][PixelX*NumBands + Band] = (short) (int) Value;
                            break;
                        }

                        case INT32:
                        {
                            int[][] TheData = GetMatrixOfInts();
                            TheData[PixelY][PixelX*NumBands + Band] = (int) Value;
                            break;
                        }

                        case FLOAT32:
                        {
                            float[][] TheData = GetMatrixOfFloats();
                            TheData[PixelY][PixelX*NumBands + Band] = (float) Value;
                            break;
                        }

                        case FLOAT64:
                        {
                            double[][] TheData = GetMatrixOfDoubles();
                            TheData[PixelY][PixelX*NumBands + Band] = Value;
                            break;
                        }

                        default:
                            break;
                    }

                    RasterChanged();
                }
                catch (Exception TheError)
                {
                    throw TheError;
                }
            }
        }
    }

    /**
     * Same nearest-pixel rounding as GetSampleByRef, followed by SetSample.
     */
    @STScriptingFunction(ReturnName = "", Parameters = "RefX,RefY,Band,Value")
    final public void SetSampleByRef(double RefX, double RefY, int Band, double Value) throws Exception
    {
        int
            PixelX = STBase.Round(GetPixelXFromRefX(RefX)),
            PixelY = STBase.Round(GetPixelYFromRefY(RefY));

        SetSample(PixelX, PixelY, Band, Value);
    }

    /**
     * Linearly maps band 0's range onto 1..255 as a new UINT8 raster, using band 0's limits for
     * every band. For example, min 10 and max 137 give a factor of 254 / 127 = 2, so 10 becomes 1
     * and 137 becomes 2 × 127 + 1 = 255.
     */
    @STScriptingFunction(ReturnName = "TheRaster", Parameters = "")
    final public STRaster GetStretchedTo255() throws Exception
    {
        STRaster
            Result = null;
        double[][]
            MinMax = GetMinMaxes();
        // A band whose minimum equals its maximum makes this division by zero give an infinite
        // factor.
        double
            Factor = 254.0 / (MinMax[0][1] - MinMax[0][0]);

        Result = STCalculator.Subtract(this, MinMax[0][0]);
        Result = STCalculator.Multiply(Result, Factor);
        Result = STCalculator.Add(Result, 1.0);
        Result = STDataType.Convert(Result, DATA_TYPE.UINT8, false);

        return Result;
    }

    /**
     * STFileManager is constructed once before its static save method is called. ShowDialogs is
     * passed on unchanged.
     */
    final public void SaveRasterToFile(String TheFilePath, boolean ShowDialogs) throws Exception
    {
        new STFileManager();

        STFileManager.SaveToFile(TheFilePath, this, ShowDialogs);
    }

    /**
     * Describes the pixel under the top-left corner (XMin, YMax) of the given bounds as HTML. The
     * result is empty when no pixel value is found there.
     */
    final public String GetInfo(STBounds TheBounds) throws Exception
    {
        String
            Info = "";
        double[]
            ThePixel;
        double
            RefX,
            RefY;
        long
            PixelX,
            PixelY;

        // The pixel coordinates shown are rounded with Math.round, while GetPixelByRef rounds with
        // STBase.Round.
        RefX = TheBounds.GetXMin();
        RefY = TheBounds.GetYMax();
        PixelX = Math.round(GetPixelXFromRefX(RefX));
        PixelY = Math.round(GetPixelYFromRefY(RefY));
        ThePixel = GetPixelByRef(RefX, RefY);
        if (ThePixel != null)
        {
            Info += "Pixel-based Coordinate (x,y): " + PixelX + "," + PixelY + "<br>\n";
            Info += "Pixel Values: ";
            for (int j=0; j<ThePixel.length; j++)
            {
                if (j != 0)
                    Info += ", ";
                Info += ThePixel[j];
            }
            Info += "<br>\n";
        }

        return Info;
    }

    /**
     * Builds the layout shared by GetBufferedImage and GetWritableRaster. Pixel stride is
     * NumBands, scan-line stride is WidthInPixels × NumBands, and band offsets are 0..NumBands−1,
     * so a 3-band raster 100 wide has offsets {0, 1, 2} and rows of 300 samples.
     */
    public static SampleModel NewSampleModel(int TheDataType, int WidthInPixels, int HeightInPixels, int NumBands) throws Exception
    {
        SampleModel
            TheSampleModel = null;
        int
            TheBandOffsets[];

        // Zero or negative sizes are refused, so an empty raster cannot become a Java2D image.
        if (WidthInPixels > 0 && HeightInPixels > 0)
        {
            // Set up band offsets
            TheBandOffsets = new int[NumBands];
            // Consecutive offsets put each band next to the previous one within a pixel, matching
            // the matrix layout.
            for (int i=0; i<NumBands; i++)
                TheBandOffsets[i] = i;

            // Create sample model
            TheSampleModel = new PixelInterleavedSampleModel(TheDataType, WidthInPixels, HeightInPixels, NumBands, WidthInPixels*NumBands, TheBandOffsets);
        }
        else
        {
            throw new Exception("Sorry, the width and height of the raster must be greater than 0");
        }

        return TheSampleModel;
    }

    /**
     * Combines per-band ranges into one: {{0, 10}, {-5, 7}} gives {-5, 10}. A null input gives
     * null, and an empty array throws when element 0 is read.
     */
    static public double[] GetOverallMinMaxes(double[][] MinMaxes) // Each band MinMaxes={Min, Max}
    {
        double[]
            Result = null;   // Will be {Min,Max}

        if (MinMaxes != null)
        {
            Result = new double[2];
            Result[0] = MinMaxes[0][0];
            Result[1] = MinMaxes[0][1];
            // Starts from band 0 and widens the range with each later band.
            for (int i=1; i<MinMaxes.length; i++)
            {
                if (MinMaxes[i][0] < Result[0])
                    Result[0] = MinMaxes[i][0];
                if (MinMaxes[i][1] > Result[1])
                    Result[1] = MinMaxes[i][1];
            }
        }

        return Result;
    }

    ////////////////////////////////////////////////////////////////////////////////
    //  Main is used for testing new features
    ////////////////////////////////////////////////////////////////////////////////
    public static void main(String args[])
    {
        // Standalone check of the JVM, separate from the raster code.
        System.out.println("Hello world");

        Runtime TheRunTime = Runtime.getRuntime();
        int i = 12;

        TheRunTime.freeMemory();
        TheRunTime.totalMemory();
        TheRunTime.maxMemory();

        // Runs through -2.0 to 1.9 in steps of 0.1, printing Math.rint (round half to even) next
        // to Math.round (round half up).
        for (i=-20; i<20; i++)
        {
            double Value = ((double) i)/10.0;

            // The two differ at some halves. At 0.5, rint gives 0.0 and round gives 1, so this
            // line prints.
            if (Math.rint(Value) != Math.round(Value))
                System.out.println("WHoops! Value=" + Value + "Math.rint(Value)=" + Math.rint(Value) + " (int)Math.round(Value)=" + Math.round(Value));
            System.out.println("Value=" + Value + " int=" + Math.rint(Value));
        }

        // Creating a raster here also increments the instance counter.
        new STRaster();

        // Test for and do some measurements
        try
        {
            // Timing test for 200 million one-element arrays: 100000 × 2000 byte arrays first,
            // then the same number of double arrays.
            final int
                FIRST_DIM = 100000,
                SECOND_DIM = 2000;
            double
                StartTime = STSystemUtil.GetSeconds(),
                Duration_Setup,
                Duration_ByteLineArray;

            byte[][][]
                TheSampleArray = null;

            // Test speed and memory of byte array
            TheSampleArray = new byte[FIRST_DIM][][];
            // Each sample gets its own small array, so this measures per-object allocation cost as
            // well as the array memory.
            for (i=0; i<FIRST_DIM; i++)
            {
                TheSampleArray[i] = new byte[SECOND_DIM][];
                for (int j=0; j<SECOND_DIM; j++)
                    TheSampleArray[i][j] = new byte[1];
            }
            Duration_Setup = STSystemUtil.GetSeconds() - StartTime;

            StartTime = STSystemUtil.GetSeconds();
            // Times writing a constant into every sample, then a second loop times reading and
            // writing each one back.
            for (i=0; i<FIRST_DIM; i++)
            {
                for (int j=0; j<SECOND_DIM; j++)
                {
                    TheSampleArray[i][j][0] = 12;
                }
            }
            Duration_ByteLineArray = STSystemUtil.GetSeconds() - StartTime;

            StartTime = STSystemUtil.GetSeconds();
            for (i=0; i<FIRST_DIM; i++)
            {
                for (int j=0; j<SECOND_DIM; j++)
                {
                    TheSampleArray[i][j][0] = TheSampleArray[i][j][0];
                }
            }
            Duration_ByteLineArray = STSystemUtil.GetSeconds() - StartTime;

            TheSampleArray = null;
            // The byte arrays are released and a collection is requested before the double arrays
            // are created.
            System.gc();

            // Test speed and memory of double array
            StartTime = STSystemUtil.GetSeconds();

            double[][][]
                TheDoubleSampleArray = new double[FIRST_DIM][][];

            for (i=0; i<FIRST_DIM; i++)
            {
                TheDoubleSampleArray[i] = new double[SECOND_DIM][];
                for (int j=0; j<SECOND_DIM; j++)
                {
                    TheDoubleSampleArray[i][j] = new double[1];
                }
            }
            Duration_Setup = STSystemUtil.GetSeconds() - StartTime;

            StartTime = STSystemUtil.GetSeconds();
            for (i=0; i<FIRST_DIM; i++)
            {
                for (int j=0; j<SECOND_DIM; j++)
                {
                    TheDoubleSampleArray[i][j][0] = 12.0;
                }
            }
            Duration_ByteLineArray = STSystemUtil.GetSeconds() - StartTime;

            StartTime = STSystemUtil.GetSeconds();
            for (i=0; i<FIRST_DIM; i++)
            {
                for (int j=0; j<SECOND_DIM; j++)
                {
                    TheDoubleSampleArray[i][j][0] = TheDoubleSampleArray[i][j][0];
                }
            }
            Duration_ByteLineArray = STSystemUtil.GetSeconds() - StartTime;

            TheDoubleSampleArray = null;
            System.gc();
        }
        catch (Exception TheError)
        {
            STReport.Error(TheError);
        }

        // Exits the JVM directly, which also stops any other threads that are still running.
        System.exit(0);
    }
}
