/*
 * Reads and writes raster images as raw band-interleaved-by-pixel sample files, each paired with a
 * text header of keyword and value lines and, optionally, a mask file that holds one byte per
 * pixel under the same base name. Loading parses the header into a raster's size, band count, data
 * type and bounds, and stores the byte order, layout and no-data settings in instance fields. It
 * then decodes the samples, either the whole file through streams or a portion through
 * memory-mapped rows with nearest-sample subsampling, and builds the mask from the no-data value
 * or reads it from the mask file. Saving writes the header, then every row in the chosen byte
 * order with the no-data value where the mask is zero, then the mask as an 8-bit raster by calling
 * itself again. Streams, the scratch buffer, dimensions, layout, byte order and mask are shared
 * fields, so the header must be read before the data, and overlapping calls on one instance would
 * interfere through them.
 */
package com.ZalviVik.File;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STSystemUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * This class reads and writes raw binary raster files.
 * <br>Metadata about the file is stored in a header file with the same name except with hdr for the file extension
 * E.g. a data file named data.bip will have a header named data.hdr
 * <br>BIP = for each row, and within each row, for each column, 
 *        each band is stored in order.  E.g. Red, Green, Blue, Red, Green, Blue, etc
 * <br>BIL and BSQ layouts are recognized in headers, but only BIP is read and written.
 * <p>
 * A data raster and an associated mask raster are saved as follows
 * <br>foo.bip and foo.msk
 */
public class STFileBinary extends STFileRaster
{
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // types
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Layout types for multiband files    <ul>
     * <li>BIL = Band Interleaved by Line
     * <li>BSQ = Band Sequential
     * <li>BIP = Band Interleaved by Pixel, each pixel, RGB are next to each other, i.e. RGB, RGB, etc
     */
    public enum LAYOUT 
    {
        BIP("BIP"),
        BIL("BIL"),
        BSQ("BSQ");
        
        /**
         * Stores the token that WriteHeader puts after the LAYOUT keyword;
         * ReadRasterInfoFromHeader compares header values against the same literal strings rather
         * than against this field.
         */
        LAYOUT(String NewName) {Name = NewName;}
        
        /**
         * Package-private so WriteHeader can read it directly as Layout.Name when it builds the
         * LAYOUT line.
         */
        String Name = "";
    }
    
    /**
     * This determines if the header pixel type is signed or unsigned
     */
    public enum PIXELTYPE 
    {
        /**
         * Default pixel type while a header is parsed when no PIXELTYPE line is present; with
         * NBITS 16 it yields UINT16, and with NBITS 32 it yields INT32, the same as SIGNEDINT.
         */
        UNSIGNEDINT,
        /**
         * Changes the result only at 16 bits, where it selects INT16 instead of UINT16; at 32 bits
         * the result is INT32 either way.
         */
        SIGNEDINT,
        /**
         * Selects FLOAT32 when NBITS is 32; at 64 bits the data type is FLOAT64 whatever the pixel
         * type is.
         */
        FLOATINGPOINT;
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // local static
    ////////////////////////////////////////////////////////////////////////////////////////////////


    private static STFileFormatter[] TheFileFormats =
    {
    	/**
    	 * Binary Interleaved by Pixels (BIP)
    	 */
        new STFileFormatter
        (
            STFileBinary.class,
            "Binary Interleaved by Pixel",
            "bip",
            true,
            true
        )
    };

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // local
    ////////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * If TRUE, samples equal to NoDataValue are treated as no data.
     */
    private boolean                 UseNoDataValue          = false;
    /**
     * Sample value that marks a pixel without data; it is narrowed to the raster's type before
     * each comparison or write, so for UINT8 the value 255.0 becomes byte -1, which matches stored
     * 0xFF samples. A header's NODATA or NODATA_VALUE line overwrites it.
     */
    private double                  NoDataValue             = -9999.0;
    /**
     * When true and the raster has a mask, WriteRasterToBIP also writes a .msk file, and the
     * progress bar is split so that the data rows fill only its first half.
     */
    private boolean                 MaskFile                = true;
    /**
     * When true, SaveRasterToFile saves the raster's reference system after the data file, but
     * only if the raster has one.
     */
    private boolean				    WritePRJFile			= true;
    /**
     * Set from the extension by ReadRasterInfoFromHeader and WriteHeader, and from a LAYOUT header
     * line; an extension that is not bil, bip or bsq leaves the previous value, starting at BIL.
     * ReadRaster and SaveRasterToFile consult it only when the extension is not "bip".
     */
    private LAYOUT                  Layout                  = LAYOUT.BIL;
    /**
     * Holds the SKIPBYTES header value; the reads in this class begin at byte zero of the data
     * file.
     */
    private int                     HeaderLength            = 0;
    /**
     * Holds the TOTALROWBYTES header value and stays -1 until a header supplies one; the portion
     * reader instead computes the row stride as width times bytes per pixel.
     */
    private int                     TotalRowBytes           = -1;
    /**
     * Little-endian unless a header's BYTEORDER value is M or MSBFIRST; every Read and Write
     * helper and every memory-mapped row uses this order to decode or encode multi-byte samples.
     */
    private ByteOrder               TheByteOrder            = ByteOrder.LITTLE_ENDIAN;
    /**
     * Opened by InitializeForReading; the portion reader also maps rows through this stream's
     * channel, so it must stay open until every row has been read.
     */
    private FileInputStream         TheInputStream;
    private FileOutputStream        TheOutputStream;
    /**
     * Wraps TheInputStream for the sequential reads of the Read helpers and of the 8-bit paths.
     */
    private DataInputStream         TheDataInputStream;
    /**
     * Wraps TheOutputStream; each Write helper writes its encoded row through it.
     */
    private DataOutputStream        TheDataOutputStream;
    /**
     * Scratch byte buffer shared by every Read and Write helper; it is replaced only when a
     * request needs more bytes than it holds, so it never shrinks and can be longer than the
     * current request.
     */
    private byte[]                  TheByteBuffer;
    private int                     NumBands;
    /**
     * Byte length of one pixel as the raster reports it; width times this value is the row length
     * in bytes that the header and the portion reader use.
     */
    private int                     BytesPerPixel;
    private int                     WidthInPixels;
    /**
     * Row length in bytes, e.g. 100 pixels at 6 bytes each give 600.
     */
    private int                     WidthInBytes;
    private int                     HeightInPixels;
    /**
     * Samples in one row, e.g. 100 pixels with 3 bands give 300; the write loops size their line
     * buffers with it.
     */
    private int                     WidthInSamples;
    /**
     * Total sample count passed to the Read helpers for a whole-file read, e.g. 100 wide, 50 high
     * and 3 bands give 15000.
     */
    private int                     LengthInSamples;
    /**
     * Data type copied from the raster, which the 16-bit portion path checks to tell INT16 from
     * UINT16.
     */
    private STRaster.DATA_TYPE      DataType;
    // mask used while reading and writing
    private byte[][]                TheMask;      
    // progress dialog state
    private int ProgressOffset;
    /**
     * Total number of steps on the progress bar; it doubles to twice the height when a mask pass
     * follows or is running, so data rows fill the first half and mask rows, offset by the height,
     * the second.
     */
    private int ProgressWidth;
    /**
     * Either "raster" or "mask", inserted into each per-row progress message.
     */
    private String TypeString;
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // local - functions
    ////////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * Reads short values from the input stream using the current byte order.
     */
    private void ReadShortValues(int NumValuesToSkip, int NumValues, short[] TheShortBuffer) throws Exception
    {
        // Decodes NumValues 16-bit samples from the stream into TheShortBuffer, e.g. little-endian
        // bytes 0x34, 0x12 give 0x1234 = 4660, while big-endian order gives 0x3412 = 13330.
        int ByteIndex = 0;
        int Temp = 0;
        // Two bytes per sample, e.g. 10 values need 20 bytes.
        int NumBytes = NumValues * 2;
        
        // Reuses the shared scratch buffer and allocates a larger one only when this request would
        // not fit.
        if (TheByteBuffer == null || TheByteBuffer.length < NumBytes) TheByteBuffer = new byte[NumBytes];
        
        // Every caller in this class passes 0, so no skip happens on those paths.
        if (NumValuesToSkip != 0) TheDataInputStream.skip(NumValuesToSkip * 4);
        
        // Pulls the raw bytes for the request into the scratch buffer with a single read call.
        TheDataInputStream.read(TheByteBuffer);
        
        if (TheByteOrder == ByteOrder.LITTLE_ENDIAN)
        {
            for (int j = 0; j < NumValues; j++)
            {
                ByteIndex = j * 2;
                
                // The & 0xff stops sign extension: without it a low byte 0xF0 would widen to
                // 0xFFFFFFF0 and overwrite the high byte's bits.
                Temp = (TheByteBuffer[ByteIndex + 0] & 0xff) | ((TheByteBuffer[ByteIndex + 1] & 0xff) << 8);
                
                // The cast keeps the low 16 bits, so 0xFFFF becomes -1; UINT16 rasters keep the
                // same bit pattern in their short matrix, which is why both types share this
                // reader.
                TheShortBuffer[j] = (short) Temp;
            }
        }
        else
        {
            for (int j = 0; j < NumValues; j++)
            {
                ByteIndex = j * 2;

                // Big-endian puts the high byte first, e.g. bytes 0x01, 0x02 give 258.
                Temp = ((TheByteBuffer[ByteIndex + 0] & 0xff) << 8) | (TheByteBuffer[ByteIndex + 1] & 0xff);
                
                TheShortBuffer[j] = (short) Temp;
            }
        }
    }
    
    /**
     * Reads int values from the input stream using the current byte order.
     */
    private void ReadIntValues(int NumValuesToSkip, int NumValues, int[] TheIntBuffer) throws Exception
    {
        // Decodes NumValues 32-bit integers, e.g. little-endian bytes 01 00 00 00 give 1, while
        // the same bytes read big-endian give 16777216.
        int ByteIndex = 0;
        int Temp = 0;
        int NumBytes = NumValues * 4;
                
        if (TheByteBuffer == null || TheByteBuffer.length < NumBytes) TheByteBuffer = new byte[NumBytes];
        
        if (NumValuesToSkip != 0) TheDataInputStream.skip(NumValuesToSkip * 4);
        
        TheDataInputStream.read(TheByteBuffer);
        
        if (TheByteOrder == ByteOrder.LITTLE_ENDIAN)
        {
            for (int j = 0; j < NumValues; j++)
            {
                ByteIndex = j * 4;
                
                // Shifting the top byte left by 24 places its high bit in the int's sign bit, so
                // negative values come out correct without separate sign handling.
                Temp =
                (
                     (TheByteBuffer[ByteIndex + 0] & 0xff) | 
                    ((TheByteBuffer[ByteIndex + 1] & 0xff) << 8) |
                    ((TheByteBuffer[ByteIndex + 2] & 0xff) << 16)|
                    ((TheByteBuffer[ByteIndex + 3] & 0xff) << 24)
                );
                
                TheIntBuffer[j] = Temp;
            }
        }
        else
        {
            for (int j = 0; j < NumValues; j++)
            {
                ByteIndex = j * 4;

                Temp =
                (
                    ((TheByteBuffer[ByteIndex + 0] & 0xff) << 24) |
                    ((TheByteBuffer[ByteIndex + 1] & 0xff) << 16) |
                    ((TheByteBuffer[ByteIndex + 2] & 0xff) << 8)  |
                     (TheByteBuffer[ByteIndex + 3] & 0xff)
                );
                
                // Stores the assembled value unchanged, since the int matrix holds signed 32-bit
                // samples directly.
                TheIntBuffer[j] = Temp;
            }
        }
    }
    
    /**
     * Reads float values from the input stream using the current byte order.
     */
    private void ReadFloatValues(int NumValuesToSkip, int NumValues, float[] TheFloatBuffer) throws Exception
    {
        // Builds each 32-bit pattern in the same way as ReadIntValues and then reinterprets it as
        // a float.
        int ByteIndex = 0;
        int Temp = 0;
        int NumBytes = NumValues * 4;
        
        if (TheByteBuffer == null || TheByteBuffer.length < NumBytes) TheByteBuffer = new byte[NumBytes];
        
        if (NumValuesToSkip != 0) TheDataInputStream.skip(NumValuesToSkip * 4);
        
        TheDataInputStream.read(TheByteBuffer);
        
        if (TheByteOrder == ByteOrder.LITTLE_ENDIAN)
        {
            for (int j = 0; j < NumValues; j++)
            {
                ByteIndex = j * 4;
                
                Temp = (TheByteBuffer[ByteIndex + 0] & 0xff) | ((TheByteBuffer[ByteIndex + 1] & 0xff) << 8) |
                ((TheByteBuffer[ByteIndex + 2] & 0xff) << 16) | ((TheByteBuffer[ByteIndex + 3] & 0xff) << 24);
                
                // Reinterprets the bits as IEEE 754, e.g. 0x3F800000, stored little-endian as 00
                // 00 80 3F, gives 1.0f.
                TheFloatBuffer[j] = Float.intBitsToFloat(Temp);
            }
        }
        else
        {
            for (int j = 0; j < NumValues; j++)
            {
                ByteIndex = j * 4;

                Temp = ((TheByteBuffer[ByteIndex + 0] & 0xff) << 24) | ((TheByteBuffer[ByteIndex + 1] & 0xff) << 16) |
                ((TheByteBuffer[ByteIndex + 2] & 0xff) << 8)  | (TheByteBuffer[ByteIndex + 3] & 0xff);
                
                TheFloatBuffer[j] = Float.intBitsToFloat(Temp);
            }
        }
    }
    
    /**
     * Reads double values from the input stream using the current byte order.
     */
    private void ReadDoubleValues(int NumValuesToSkip, int NumValues, double[] TheDoubleBuffer) throws Exception
    {
        // Decodes NumValues 64-bit doubles by assembling eight bytes into a long and
        // reinterpreting it, e.g. 0x3FF0000000000000 gives 1.0.
        int ByteIndex = 0;
        long Temp = 0;
        int NumBytes = NumValues * 8;
        
        if (TheByteBuffer == null || TheByteBuffer.length < NumBytes) TheByteBuffer = new byte[NumBytes];
        
        // Unlike the other readers this skips unconditionally, using 8 bytes per skipped value;
        // skip(0) moves nothing.
        TheDataInputStream.skip(NumValuesToSkip * 8);
        
        TheDataInputStream.read(TheByteBuffer);
        
        if (TheByteOrder == ByteOrder.LITTLE_ENDIAN)
        {
            for (int j = 0; j < NumValues; j++)
            {
                ByteIndex = j * 8;
                
                // Each byte is cast to long before its shift, because Java keeps only the low five
                // bits of an int shift distance, so shifting an int by 32 through 56 would put
                // bytes 4 to 7 in the wrong place; the uncast first term is a non-negative int, so
                // widening it adds no sign bits.
                Temp = (              TheByteBuffer[ByteIndex + 0] & 0xff)       | ((long) (TheByteBuffer[ByteIndex + 1] & 0xff) << 8) |
                                     ((long) (TheByteBuffer[ByteIndex + 2] & 0xff) << 16) | ((long) (TheByteBuffer[ByteIndex + 3] & 0xff) << 24) |
                                     ((long) (TheByteBuffer[ByteIndex + 4] & 0xff) << 32) | ((long) (TheByteBuffer[ByteIndex + 5] & 0xff) << 40) |
                                     ((long) (TheByteBuffer[ByteIndex + 6] & 0xff) << 48) | ((long) (TheByteBuffer[ByteIndex + 7] & 0xff) << 56) ;

                
                // Reinterprets the 64 assembled bits as a double.
                TheDoubleBuffer[j] = Double.longBitsToDouble(Temp);
            }
        }
        else
        {
            for (int j = 0; j < NumValues; j++)
            {
                ByteIndex = j * 8;

                // The last term is a non-negative int after & 0xff, so its widening to long in the
                // OR adds no sign bits.
                Temp = (((long) TheByteBuffer[ByteIndex + 0] & 0xff) << 56) | (((long) TheByteBuffer[ByteIndex + 1] & 0xff) << 48) |
                       (((long) TheByteBuffer[ByteIndex + 2] & 0xff) << 40) | (((long) TheByteBuffer[ByteIndex + 3] & 0xff) << 32) |
                       (((long) TheByteBuffer[ByteIndex + 4] & 0xff) << 24) | (((long) TheByteBuffer[ByteIndex + 5] & 0xff) << 16) |
                       (((long) TheByteBuffer[ByteIndex + 6] & 0xff) << 8 ) | (TheByteBuffer[ByteIndex + 7] & 0xff);
                
                TheDoubleBuffer[j] = Double.longBitsToDouble(Temp);
            }
        }
    }
    
    /**
     * Writes short values to the output stream using the current byte order.
     */
    private void WriteShortBuffer(short[] TheRasterBuffer, int Start, int NumValues) throws Exception
    {
        // Encodes NumValues shorts starting at Start into the scratch buffer and writes exactly
        // NumBytes, so a larger scratch buffer left by an earlier call adds nothing to the file;
        // e.g. -2 (0xFFFE) is written FE FF little-endian.
        int Temp = 0;
        int NumBytes = NumValues * 2;
        int OutputIndex;
        
        if (TheByteBuffer == null || TheByteBuffer.length < NumBytes) TheByteBuffer = new byte[NumBytes];
        
        OutputIndex = 0;
        
        if (TheByteOrder == ByteOrder.LITTLE_ENDIAN)
        {
            for (int j = 0; j < NumValues; j++)
            {
                // The short is sign-extended to int, but each byte below is masked with 0xff, so
                // the extra high bits never reach the output.
                Temp = TheRasterBuffer[Start + j];
                
                TheByteBuffer [OutputIndex++] = (byte) ((Temp >> 0) & 0xff);
                TheByteBuffer [OutputIndex++] = (byte) ((Temp >> 8) & 0xff);
            }
        }
        else
        {
            for (int j = 0; j < NumValues; j++)
            {
                Temp = TheRasterBuffer[Start + j];

                TheByteBuffer [OutputIndex++] = (byte) ((Temp >> 8) & 0xff);
                TheByteBuffer [OutputIndex++] = (byte) (Temp & 0xff);
            }
        }
        
        // Writes only the bytes filled for this request, not the whole scratch buffer.
        TheDataOutputStream.write(TheByteBuffer, 0, NumBytes);
    }
    
    /**
     * Writes int values to the output stream using the current byte order.
     */
    private void WriteIntBuffer(int[] TheRasterBuffer, int Start, int NumValues) throws Exception
    {
        // Encodes NumValues ints from Start, e.g. 258 (0x102) becomes 02 01 00 00 little-endian or
        // 00 00 01 02 big-endian.
        int Temp = 0;
        int NumBytes = NumValues * 4;
        int OutputIndex;
        
        if (TheByteBuffer == null || TheByteBuffer.length < NumBytes) TheByteBuffer = new byte[NumBytes];
        
        OutputIndex = 0;
        
        if (TheByteOrder == ByteOrder.LITTLE_ENDIAN)
        {
            for (int j = 0; j < NumValues; j++)
            {
                Temp = TheRasterBuffer[Start + j];
                
                TheByteBuffer [OutputIndex++] = (byte) ((Temp >>  0) & 0xff);
                TheByteBuffer [OutputIndex++] = (byte) ((Temp >>  8) & 0xff);
                TheByteBuffer [OutputIndex++] = (byte) ((Temp >> 16) & 0xff);
                TheByteBuffer [OutputIndex++] = (byte) ((Temp >> 24) & 0xff);
            }
        }
        else
        {
            for (int j = 0; j < NumValues; j++)
            {
                Temp = TheRasterBuffer[Start + j];
                
                TheByteBuffer [OutputIndex++] = (byte) ((Temp >> 24) & 0xff);
                TheByteBuffer [OutputIndex++] = (byte) ((Temp >> 16) & 0xff);
                TheByteBuffer [OutputIndex++] = (byte) ((Temp >>  8) & 0xff);
                TheByteBuffer [OutputIndex++] = (byte) (Temp & 0xff);
            }
        }
        
        // Sends exactly four bytes per value to the data stream.
        TheDataOutputStream.write(TheByteBuffer, 0, NumBytes);
    }
    
    /**
     * Writes float values to the output stream using the current byte order.
     */
    private void WriteFloatBuffer(float[] TheRasterBuffer, int Start, int NumValues) throws Exception
    {
        // Converts each float to its IEEE 754 bit pattern and writes it like an int, e.g. 1.0f
        // becomes 0x3F800000, written 00 00 80 3F little-endian.
        int Temp = 0;
        int NumBytes = NumValues * 4;
        int OutputIndex;
        
        if (TheByteBuffer == null || TheByteBuffer.length < NumBytes) TheByteBuffer = new byte[NumBytes];
        
        OutputIndex = 0;
        
        if (TheByteOrder == ByteOrder.LITTLE_ENDIAN)
        {
            for (int j = 0; j < NumValues; j++)
            {
                // floatToIntBits maps every NaN to one canonical pattern, so the NaN payloads in
                // the raster are not kept in the file.
                Temp = Float.floatToIntBits(TheRasterBuffer[Start + j]);
                
                TheByteBuffer [OutputIndex++] = (byte) ((Temp >>  0) & 0xff);
                TheByteBuffer [OutputIndex++] = (byte) ((Temp >>  8) & 0xff);
                TheByteBuffer [OutputIndex++] = (byte) ((Temp >> 16) & 0xff);
                TheByteBuffer [OutputIndex++] = (byte) ((Temp >> 24) & 0xff);
            }
        }
        else
        {
            for (int j = 0; j < NumValues; j++)
            {
                Temp = Float.floatToIntBits(TheRasterBuffer[Start + j]);
                
                TheByteBuffer[OutputIndex++] = (byte) ((Temp >> 24) & 0xff);
                TheByteBuffer [OutputIndex++] = (byte) ((Temp >> 16) & 0xff);
                TheByteBuffer [OutputIndex++] = (byte) ((Temp  >> 8) & 0xff);
                TheByteBuffer [OutputIndex++] = (byte)  (Temp  & 0xff);
            }
        }
        
        TheDataOutputStream.write(TheByteBuffer, 0, NumBytes);
    }
    
    /**
     * Writes double values to the output stream using the current byte order.
     */
    private void WriteDoubleBuffer(double[] TheRasterBuffer, int Start, int NumValues) throws Exception
    {
        // Temp is a long, so every shift up to 56 bits is valid here.
        long Temp = 0;
        int NumBytes = NumValues * 8;
        int OutputIndex;
        
        if (TheByteBuffer == null || TheByteBuffer.length < NumBytes) TheByteBuffer = new byte[NumBytes];
        
        OutputIndex = 0;
        
        if (TheByteOrder == ByteOrder.LITTLE_ENDIAN)
        {
            for (int j = 0; j < NumValues; j++)
            {
                // doubleToLongBits also maps every NaN to a single canonical pattern.
                Temp = Double.doubleToLongBits(TheRasterBuffer[Start + j]);
                
                TheByteBuffer[OutputIndex++] = (byte) ((Temp >>  0) & 0xff);
                TheByteBuffer[OutputIndex++] = (byte) ((Temp >>  8) & 0xff);
                TheByteBuffer[OutputIndex++] = (byte) ((Temp >> 16) & 0xff);
                TheByteBuffer[OutputIndex++] = (byte) ((Temp >> 24) & 0xff);
                TheByteBuffer[OutputIndex++] = (byte) ((Temp >> 32) & 0xff);
                TheByteBuffer[OutputIndex++] = (byte) ((Temp >> 40) & 0xff);
                TheByteBuffer[OutputIndex++] = (byte) ((Temp >> 48) & 0xff);
                TheByteBuffer[OutputIndex++] = (byte) ((Temp >> 56) & 0xff);
            }
        }
        else
        {
            for (int j = 0; j < NumValues; j++)
            {
                Temp = Double.doubleToLongBits(TheRasterBuffer[Start + j]);
                
                TheByteBuffer[OutputIndex++] = (byte) ((Temp >> 56) & 0xff);
                TheByteBuffer[OutputIndex++] = (byte) ((Temp >> 48) & 0xff);
                TheByteBuffer[OutputIndex++] = (byte) ((Temp >> 40) & 0xff);
                TheByteBuffer[OutputIndex++] = (byte) ((Temp >> 32) & 0xff);
                TheByteBuffer[OutputIndex++] = (byte) ((Temp >> 24) & 0xff);
                TheByteBuffer[OutputIndex++] = (byte) ((Temp >> 16) & 0xff);
                TheByteBuffer[OutputIndex++] = (byte) ((Temp >>  8) & 0xff);
                TheByteBuffer [OutputIndex++] = (byte) (Temp  & 0xff);
            }
        }
        
        TheDataOutputStream.write(TheByteBuffer, 0, NumBytes);
    }
    
    /**
     * This is used to setup the mask from the no data value just after reading in byte values from a BIP file.
     * <br>The mask has one byte per pixel, first row first.  
     * A 0 corresponds to no data and any non-zero is data.
     */
    private void SetupBIPMaskFromNoDataBytes(STRaster TheRaster) throws Exception
    {
        // Builds a new mask in which a pixel is data (-1) when any of its bands differs from the
        // no-data value, and stays 0 only when all its bands equal it; e.g. with no-data 0, the
        // RGB samples (0, 0, 5) count as data. It does nothing when UseNoDataValue is false.
        if (UseNoDataValue)
        {
            int x;
            int y;
            int j;
            byte ByteNoDatavalue;
            byte[][] TheMaskMatrix;
            byte[][]TheOutputBuffer;
            int TheHeightInPixels = TheRaster.GetHeightInPixels();
            int TheWidthInPixels = TheRaster.GetWidthInPixels();
            int TheNumBands = TheRaster.GetNumBands();
            
            TheRaster.CheckGetBuffer();
            
            // A new byte matrix is zero-filled, so every pixel starts as no data until a band
            // proves otherwise.
            TheMaskMatrix = new byte[TheHeightInPixels][TheWidthInPixels];
            
            TheOutputBuffer = TheRaster.GetMatrixOfBytes();
            
            // Narrowing the double wraps values outside -128..127, e.g. 255.0 becomes -1, which
            // matches a stored 0xFF; Check limits UINT8 no-data values to 0..255 for this reason.
            ByteNoDatavalue = (byte) NoDataValue;
            
            for (y = 0; y < TheHeightInPixels; y++)
            {
                for (x = 0; x < TheWidthInPixels; x++)
                {
                    for (j = 0; j < TheNumBands; j++)
                    {
                        // Each row holds width times bands samples in BIP order, so band j of
                        // pixel x sits at x*bands+j, e.g. band 1 of pixel 2 in an RGB row is index
                        // 7.
                        if (TheOutputBuffer[y][x * TheNumBands + j] != ByteNoDatavalue)
                        {
                            // data
                            TheMaskMatrix[y][x] =  -1;
                        }
                    }
                }
            }
            
            // Replaces any mask the raster had with the one built here.
            TheRaster.SetMaskMatrix(TheMaskMatrix);
        }
    }
    
    /**
     * This is used to setup the mask from the no data value just after reading in short values from a BIP file.
     * <br>The mask has one byte per pixel, first row first.  
     * A 0 corresponds to no data and any non-zero is data.
     */
    private void SetupBIPMaskFromNoDataShorts(STRaster TheRaster) throws Exception
    {
        // Same rule as for bytes, comparing 16-bit samples; it serves both INT16 and UINT16
        // rasters.
        if (UseNoDataValue)
        {
            int x;
            int y;
            int j;
            short ShortNoDatavalue;
            short[][]TheOutputBuffer;
            byte[][] TheMaskMatrix;
            int TheHeightInPixels = TheRaster.GetHeightInPixels();
            int TheWidthInPixels = TheRaster.GetWidthInPixels();
            int TheNumBands = TheRaster.GetNumBands();
            
            TheRaster.CheckGetBuffer();
            
            TheMaskMatrix = new byte[TheHeightInPixels][TheWidthInPixels];
            
            TheOutputBuffer = TheRaster.GetMatrixOfShorts();
            
            // The narrowing cast matches UINT16 bit patterns as well, e.g. 65535.0 becomes -1,
            // which equals a stored 0xFFFF.
            ShortNoDatavalue = (short) NoDataValue;
            
            for (y = 0; y < TheHeightInPixels; y++)
            {
                for (x = 0; x < TheWidthInPixels; x++)
                {
                    for (j = 0; j < TheNumBands; j++)
                    {
                        if (TheOutputBuffer[y][x * TheNumBands + j] != ShortNoDatavalue)
                        {
                            // data
                            TheMaskMatrix[y][x] =  -1;
                        }
                    }
                }
            }
            
            TheRaster.SetMaskMatrix(TheMaskMatrix);
        }
    }
    
    /**
     * This is used to setup the mask from the no data value just after reading in int values from a BIP file.
     * <br>The mask has one byte per pixel, first row first.  
     * A 0 corresponds to no data and any non-zero is data.
     */
    private void SetupBIPMaskFromNoDataInts(STRaster TheRaster) throws Exception
    {
        // Same rule as for bytes, comparing 32-bit integer samples.
        if (UseNoDataValue)
        {
            int x;
            int y;
            int j;
            int IntNoDatavalue;
            byte[][] TheMaskMatrix;
            int[][]TheOutputBuffer;
            int TheHeightInPixels = TheRaster.GetHeightInPixels();
            int TheWidthInPixels = TheRaster.GetWidthInPixels();
            int TheNumBands = TheRaster.GetNumBands();
            
            TheRaster.CheckGetBuffer();
            
            TheMaskMatrix = new byte[TheHeightInPixels][TheWidthInPixels];
            
            TheOutputBuffer = TheRaster.GetMatrixOfInts();
            
            // The cast drops any fraction, e.g. -9999.5 becomes -9999 before the comparison.
            IntNoDatavalue = (int) NoDataValue;
            
            for (y = 0; y < TheHeightInPixels; y++)
            {
                for (x = 0; x < TheWidthInPixels; x++)
                {
                    for (j = 0; j < TheNumBands; j++)
                    {
                        if (TheOutputBuffer[y][x * TheNumBands + j] != IntNoDatavalue)
                        {
                            // data
                            TheMaskMatrix[y][x] =  -1;
                        }
                    }
                }
            }
            
            TheRaster.SetMaskMatrix(TheMaskMatrix);
        }
    }
    
    /**
     * This is used to setup the mask from the no data value just after reading in floats from a BIP file.
     * <br>The mask has one byte per pixel, first row first.  
     * A 0 corresponds to no data and any non-zero is data.
     */
    private void SetupBIPMaskFromNoDataFloats(STRaster TheRaster) throws Exception
    {
        // Same rule as for bytes, comparing float samples.
        if (UseNoDataValue)
        {
            int x;
            int y;
            int j;
            float FloatNoDatavalue;
            byte[][] TheMaskMatrix;
            float[][] TheOutputBuffer;
            int TheHeightInPixels = TheRaster.GetHeightInPixels();
            int TheWidthInPixels = TheRaster.GetWidthInPixels();
            int TheNumBands = TheRaster.GetNumBands();
            
            TheRaster.CheckGetBuffer();
            
            TheMaskMatrix = new byte[TheHeightInPixels][TheWidthInPixels];
            
            TheOutputBuffer = TheRaster.GetMatrixOfFloats();
            
            // The value is rounded to float precision before the comparison; a NaN no-data value
            // never compares equal, so every pixel would be marked as data.
            FloatNoDatavalue = (float) NoDataValue;
            
            for (y = 0; y < TheHeightInPixels; y++)
            {
                for (x = 0; x < TheWidthInPixels; x++)
                {
                    for (j = 0; j < TheNumBands; j++)
                    {
                        if (TheOutputBuffer[y][x * TheNumBands + j] != FloatNoDatavalue)
                        {
                            // data
                            TheMaskMatrix[y][x] =  -1;
                        }
                    }
                }
            }
            
            TheRaster.SetMaskMatrix(TheMaskMatrix);
        }
    }
    
    /**
     * This is used to setup the mask from the no data value just after reading in doubles from a BIP file.
     * <br>The mask has one byte per pixel, first row first.  
     * A 0 corresponds to no data and any non-zero is data.
     */
    private void SetupBIPMaskFromNoDataDoubles(STRaster TheRaster) throws Exception
    {
        // Same rule as for bytes, comparing doubles directly with NoDataValue without a cast.
        if (UseNoDataValue)
        {
            int x;
            int y;
            int j;
            byte[][] TheMaskMatrix;
            double[][] TheOutputBuffer;
            int TheHeightInPixels = TheRaster.GetHeightInPixels();
            int TheWidthInPixels = TheRaster.GetWidthInPixels();
            int TheNumBands = TheRaster.GetNumBands();

            TheRaster.CheckGetBuffer();
            
            TheMaskMatrix = new byte[TheHeightInPixels][TheWidthInPixels];
            
            TheOutputBuffer = TheRaster.GetMatrixOfDoubles();
                        
            for (y = 0; y < TheHeightInPixels; y++)
            {
                for (x = 0; x < TheWidthInPixels; x++)
                {
                    for (j = 0; j < TheNumBands; j++)
                    {
                        if (TheOutputBuffer[y][x * TheNumBands + j] != NoDataValue)
                        {
                            // data
                            TheMaskMatrix[y][x] =  -1;
                        }
                    }
                }
            }
            
            TheRaster.SetMaskMatrix(TheMaskMatrix);
        }
    }
    
    /**
     * This is used during loading and writing
     */
    private void InitializeRasterProperties(STRaster TheRaster, STIO.MODE TheMode) throws Exception
    {
        // Copies the raster's dimensions into the shared fields that the write loops and the Read
        // helpers use; when loading, the raster must already hold the header's sizes, because the
        // counts below come from them.
        NumBands            = TheRaster.GetNumBands();
        BytesPerPixel       = TheRaster.GetBytesPerPixel();
        WidthInPixels       = TheRaster.GetWidthInPixels();
        HeightInPixels      = TheRaster.GetHeightInPixels();
        WidthInSamples      = WidthInPixels * NumBands;
        // Row length in bytes; the header's row-byte fields use the same product.
        WidthInBytes        = WidthInPixels * (TheRaster.GetBytesPerPixel());
        // Element count for whole-file reads, e.g. 200 x 100 x 1 gives 20000.
        LengthInSamples     = WidthInPixels * HeightInPixels * NumBands;
        DataType            = TheRaster.GetDataType();
        
        if (TheMode == STIO.MODE.LOAD)
        {       
            // Loading allocates the raster's matrices at the header's size before any samples are
            // decoded.
            TheRaster.Allocate();
            
            // The field starts empty on every load; ReadRasterFromBIP builds the raster's mask
            // through the SetupBIPMaskFromNoData methods rather than through this field.
            TheMask             = null;
            
            if (UseNoDataValue)
            {
                TheMask             = new byte[HeightInPixels][WidthInPixels];
            } 
        }
        else
        {
            // When saving, the raster's own mask, which may be null, decides where
            // WriteRasterToBIP substitutes the no-data value and whether the progress bar is
            // split.
            TheMask = TheRaster.GetMaskMatrix();
        }
    }
    
    /**
     * This is called before reading data
     */
    private void InitializeForReading(String FilePath) throws Exception
    {
        // Opens fresh streams over the path, overwriting the fields; every use must be followed by
        // FinalizeFromReading or an explicit close so the file handle is released.
        TheInputStream = new FileInputStream(FilePath);
        TheDataInputStream = new DataInputStream(TheInputStream);
    }
    
    /**
     * This is called after reading data
     */
    private void FinalizeFromReading() throws Exception
    {
        // Closes the wrapper first and then the file stream, setting each field to null so that
        // calling this twice does nothing the second time.
        try
        {
            if (TheDataInputStream != null) 
            {
                TheDataInputStream.close();
                
                TheDataInputStream = null;
            }
            
            if (TheInputStream != null)
            {
                TheInputStream.close();
                
                TheInputStream = null;
            }
            
            // Drops the mask reference so that the next load or save starts without it.
            TheMask = null;
        }
        catch (Exception e)
        {
            // Rethrows the exception unchanged.
            throw e;
        }
    }
    
    /**
     * This is called before writing data
     */
    private void InitializeForWriting(String FilePath) throws Exception
    {
        TheOutputStream = new FileOutputStream(FilePath);
        TheDataOutputStream = new DataOutputStream(TheOutputStream);
    }
    
    /**
     * This is called after writing data
     */
    private void FinalizeFromWriting() throws Exception
    {
        // Flushes and closes both output streams, each only when it is still open, and then sets
        // them to null.
        if (TheOutputStream != null) 
        {
            TheOutputStream.flush();
            
            TheOutputStream.close();
            
            TheOutputStream = null;
        }
        
        if (TheDataOutputStream != null) 
        {
            TheDataOutputStream.flush();

            TheDataOutputStream.close();
            
            TheDataOutputStream = null;
        }
    }
    
    /**
     * This is called during writing
     */
    private void InitializeProgressProperties(String FilePath)
    {
        // Takes the last three characters as the extension, so "a.msk" gives "msk"; the match is
        // case-sensitive and a path shorter than three characters would throw.
        String Extension = FilePath.substring(FilePath.length() - 3);
        
        ProgressOffset = 0;
        // A data file with no mask pass uses the whole bar, one step per row.
        ProgressWidth = HeightInPixels;
        TypeString = "raster";
        
        // A mask pass uses the second half of the bar, e.g. with 500 rows, mask row 10 is reported
        // as step 510 of 1000.
        if (Extension.equals("msk"))
        {
            ProgressOffset = HeightInPixels;
            ProgressWidth = HeightInPixels * 2;
            TypeString = "mask";
        }
        else
        if (MaskFile && TheMask != null)
        {
            // A data pass that a mask pass will follow fills only the first half; TheMask must
            // already have been set by InitializeRasterProperties for this check.
            ProgressWidth = HeightInPixels * 2;
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // local - GUI
    ////////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * This is used to add panels to a setting dialog like file IO save dialog.
     */
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        // The base panels come first; the binary settings tab is added only when the dialog is for
        // saving.
        super.AddSettingsPanels(TheDialog);

        if (GetMode() == STIO.MODE.SAVE)
        {
            TheDialog.AddTabPanel("Settings", new STFileBinaryPanel(), true);
        }
    }
    
    /**
     * This gets the available file formats.
     * <p>
     * @return Available file formats for loading or saving
     */
    @Override 
    public STFileFormatter[] GetFileFormats(Class TheClass) throws Exception
    {
        // The same one-entry array is returned whatever class is passed.
        return TheFileFormats;
    }
    
    /**
     * This is called by the file IO menu to find the appropriate File IO handler.
     */
    @Override 
    public STFileFormatter GetFileFormatForPath(String FilePath, STIO.MODE TheMode) throws Exception
    {
        // When loading, this claims the path only when its header exists and declares or implies
        // the BIP layout; parsing the header also updates the Layout, byte order and no-data
        // fields of this instance.
        STFileFormatter Result = null;
        String Temp;
        STRaster TheInfo = new STRaster();
        
        if (TheMode == STIO.MODE.LOAD) 
        {
            Temp = GetHeaderFilePath(FilePath);

            File TheFile = new File(Temp);
            
            if (TheFile.exists())
            {
                // The parsed size is thrown away, but a malformed header makes this throw, and the
                // exception propagates to the caller.
                ReadRasterInfoFromHeader(TheInfo, FilePath);
                
                if (Layout == LAYOUT.BIP)
                {
                    Result = TheFileFormats[0];
                }
            }
        }
        else
        {
            // Saving uses the base class's choice, which is based on the path alone.
            Result = super.GetFileFormatForPath(FilePath, TheMode);
        }
        
        return Result;
    }
    
    /**
     * This IO object has a save dialog.
     */
    @Override
    public boolean HasSaveDialog()
    {
        return true;
    }
    
    /**
     * This IO object can read.
     */
    @Override
    public boolean SupportsReading()
    {
        return true;
    }
    
    /**
     * Do not need to do anything special to open this raster for reading.
     */
    @Override
    public void OpenRasterForReading() throws Exception 
    {
    }
    
    /**
     * Do not need to do anything special to close this raster for reading.
     */
    @Override
    public void CloseRasterFromReading() throws Exception 
    {
    }

    /**
     * Reads a portion of the saved data
     */
    @Override
    public void ReadRasterPortion(STRaster TheRaster, STBounds TheBounds, int WidthInPixels, int HeightInPixels, STSample.METHOD Type) throws Exception
    {
        // The file's full properties are read into a separate raster so that the requested bounds
        // can be compared with the whole image.
        STRaster TheFileRaster = new STRaster();
        
        // the file properties are needed to compare the bounds with the file
        ReadRasterInfo(TheFileRaster);
        
        // Reads from the instance's data path, not from a path passed by the caller.
        ReadRasterPortionFromBIP(GetPath(), TheFileRaster, TheRaster, TheBounds, WidthInPixels, HeightInPixels);
    }
    
    /**
     * Nothing to do when closing after writing
     */
    @Override
    public void CloseRasterFromWriting() throws Exception 
    {
    }
    
    /**
     * Tile writing is not implemented
     */
    @Override
    public void WriteTile(int Step, int Column, int Row, STRaster TheTile) throws Exception
    {
        // Tiled writes always fail with this exception.
        throw new Exception("Sorry, this is not implemented");
    }
    
    /**
     * This IO object does support writing pyramids.
     */
    @Override
    public boolean SupportsPyramidCreation()
    {
        return true;
    }

    /**
     * This IO object does support reading portions of a file.
     */
    @Override
    public boolean SupportsReadRasterPortion()
    {
        return true;
    }
    
    /**
     * This reads raster info but not the actual data
     */
    @Override
    public void ReadRasterInfo(STRaster TheInfo) throws Exception
    {
        // The header path is derived from the data path by replacing the extension with hdr.
        String TheFilePath = GetPath();
        String Temp = GetHeaderFilePath(TheFilePath);

        File TheFile = new File(Temp);
        
        // Without a header TheInfo is left unchanged and no exception is raised; ReadRaster throws
        // in the same case.
        if (TheFile.exists())
        {
            ReadRasterInfoFromHeader(TheInfo, TheFilePath);
        }
    }
    
    /**
     * This reads raster data.  ReadRasterInfo() is called first
     */
    @Override
    public void ReadRaster(STRaster TheRaster) throws Exception
    {
        // Reads the header into the raster and then decodes the samples; it fails when the header
        // is missing or the layout is not BIP.
        String TheFilePath = GetPath();
        String Temp = GetHeaderFilePath(TheFilePath);

        File TheFile = new File(Temp);
        
        if (TheFile.exists())
        {
            String Extension = STFileUtil.GetFileExtension(TheFilePath);
            
            // Fills TheRaster's size, type and bounds, which the decoding below needs to allocate
            // the matrices.
            ReadRasterInfo(TheRaster);

            // The comparison with "bip" is exact; any other extension goes by the layout, so
            // "data.dat" whose header has LAYOUT BIP is still read, while "data.bil" without a
            // LAYOUT line throws.
            if (Extension.equals("bip"))
            {
                ReadRasterFromBIP(GetPath(), TheRaster);
            }
            else
            {
                switch (Layout)
                {
                    case BIP:
                        ReadRasterFromBIP(GetPath(), TheRaster);
                        break;
                    default:
                        throw new Exception("Sorry, unsupported file layout");
                }
            }
        }
        else
        {
            throw new Exception("Sorry, could not find the header file (hdr) for the file '" + TheFilePath + "'");
        }
    }
    
    /**
     * This saves a raster to a file.
     */
     @Override
    public void SaveRasterToFile(STRaster TheRaster, boolean ShowDialogs) throws Exception
    {
        // Writes the header first, so the header file exists even when the layout check below
        // throws.
        String TheFilePath = GetPath();
        
        WriteHeader(TheRaster, TheFilePath);
         
        String Extension = STFileUtil.GetFileExtension(TheFilePath);
        
        // A "bip" extension always writes BIP data.
        if (Extension.equals("bip"))
        {
            WriteRasterToBIP(TheFilePath, TheRaster);
        }
        else
        {
            // Here Layout holds what WriteHeader set from a bil or bsq extension, or for any other
            // extension its earlier value, which may be BIP from an earlier header read; every
            // layout other than BIP throws.
            switch (Layout)
            {
                case BIP:
                    WriteRasterToBIP(TheFilePath, TheRaster);
                    break;
                default:
                    throw new Exception("Sorry, unsupported file layout");
            }
        }
        
        // The reference system is saved only after the data file is written.
        if (WritePRJFile && TheRaster.GetRefSystem() != null)
        {
            SaveToFile(TheRaster.GetRefSystem());
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    
    public STFileBinary() throws Exception
    {
        // Sets the display name that the file IO menu shows for this handler.
        SetName("Fast Binary (BIP) File Handler");
    }
    
    public void SetMaskFile(boolean New)
    {
        // Also changes how the progress bar is split during the data pass.
        MaskFile = New;
    }
    public boolean GetMaskFile()
    {
        return MaskFile;
    }
    
    public void SetWritePRJFile(boolean New)
    {
    	// Read by SaveRasterToFile after the data file has been written.
    	WritePRJFile = New;
    }
    public boolean GetWritePRJFile()
    {
    	return WritePRJFile;
    }
    
    public void SetUseNoDataValue(boolean New)
    {
        // ReadRasterInfoFromHeader overwrites this whenever the header has a NODATA or
        // NODATA_VALUE line, turning it on for a value and off for an empty one.
        UseNoDataValue = New;
    }
    public boolean GetUseNoDataValue()
    {
        return UseNoDataValue;
    }
    
    public void SetNoDataValue(double New)
    {
        // Also overwritten by header parsing whenever the header has a NODATA line with a value.
        NoDataValue = New;
    }
    public double GetNoDataValue()
    {
        return NoDataValue;
    }
    
    /**
     * This checks that the no data value fits the raster's data type.
     */
    public void Check() throws Exception
    {
        // The first input may be a raster or a raster layer; for any other content no check is
        // made.
        STContent TheContent = GetInput(0);
        STRaster TheRaster = null;
        
        if (TheContent instanceof STRaster)
        {
            TheRaster = (STRaster) TheContent;
        }
        else
        if (TheContent instanceof STLayerRaster)
        {
            STLayerRaster TheLayer = (STLayerRaster) TheContent;
            
            TheRaster = TheLayer.GetRaster();
        }
        
        if (TheRaster != null)
        {
            // Only UINT8, INT16 and UINT16 are range-checked; other data types accept any no-data
            // value.
            switch (TheRaster.GetDataType())
            {
                case UINT8:
                    // E.g. a no-data value of 300 on a byte raster throws when UseNoDataValue is
                    // on, but passes when it is off, since the value is then never used.
                    if (UseNoDataValue && (NoDataValue < 0 || NoDataValue > 255))
                    {
                        throw new Exception("Sorry, to no data value for byte rasters must be between 0 and 255");
                    }
                    break;
                case INT16:
                    // E.g. a no-data value of -40000 on an INT16 raster throws, because it would
                    // wrap when narrowed to short.
                    if (UseNoDataValue && (NoDataValue < -32767 || NoDataValue > 32767))
                    {
                        throw new Exception("Sorry, to no data value for short rasters must be between -32767 and 32767");
                    }
                    break;
                case UINT16:
                    if (UseNoDataValue && (NoDataValue < 0 || NoDataValue > 64535))
                    {
                        throw new Exception("Sorry, to no data value for byte rasters must be between 0 and 64535");
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * This reads the header file and fills in TheInfo.
     * <p>
     * @param   TheFilePath data (not header) file path
     */
    private void ReadRasterInfoFromHeader(STRaster TheInfo, String TheFilePath) throws Exception
    {
        // Parses the header into TheInfo and into instance fields; when a keyword is repeated, the
        // later line wins.
        String Extension;
        String Line, Temp;
        String Name;
        String Value;
        StringTokenizer TheTokenizer;
        String[] Lines;
        STBounds TheBounds;
        // Pixel size defaults to 1 and origin to 0 when the header gives neither, so the bounds
        // then equal the pixel grid.
        double PixelRefWidth     = 1.0;
        double PixelRefHeight    = 1.0;
        double RefLeft           = 0.0;
        double RefTop            = 0.0;
        double RefSouth          = 0.0;
        double RefRight          = 0.0;
        int NumBits              = 0;
        PIXELTYPE PixelType      = PIXELTYPE.UNSIGNEDINT;
        
        // get the layout type from the extension;
        Extension = STFileUtil.GetFileExtension(TheFilePath);
        // Lowercased so that "DATA.BIP" also selects BIP; any other extension leaves Layout as it
        // was.
        Extension = Extension.toLowerCase();
        
        if (Extension.equals("bil"))
        {
            Layout = LAYOUT.BIL;
        }
        else
        if (Extension.equals("bip"))
        {
            Layout = LAYOUT.BIP;
        }
        else
        if (Extension.equals("bsq"))
        {
            Layout = LAYOUT.BSQ;
        }
        
        // A null argument is replaced by a local raster, so only the instance fields keep the
        // results.
        if (TheInfo == null) TheInfo = new STRaster();
        
        // Gray by default; it is switched to RGB after the loop when the header declares exactly 3
        // bands.
        TheInfo.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
        
        TheBounds = new STBounds();
        
        Temp = GetHeaderFilePath(TheFilePath);
        
        // Every line of the header is loaded as ASCII text.
        Lines = STFileText.LoadLines(Temp, -1, STFileText.CHARSET.ASCII);
        
        for (int i = 0; i < Lines.length; i++)
        {
            Line = Lines[i];
            
            // Tokens are split on spaces only, so runs of spaces act as one separator, but a tab
            // is not a separator: "NROWS\t100" forms a single token and matches no keyword.
            TheTokenizer = new StringTokenizer(Line, " ");
            
            if (TheTokenizer.hasMoreTokens())
            {
                Name = TheTokenizer.nextToken();
                Name.trim();
                // A keyword with no value leaves Value empty, which is how the NODATA line that
                // WriteHeader writes for an unused no-data value turns UseNoDataValue off.
                Value = "";

                if (TheTokenizer.hasMoreTokens())
                {
                    Value = TheTokenizer.nextToken();
                    Value.trim();
                    
                    // Values are uppercased so that they compare case-insensitively, e.g.
                    // "msbfirst" still selects big-endian.
                    if (Value != null) Value = Value.toUpperCase();
                }
                
                if (Name == null)
                {
                    // skip the line
                }
                else
                {
                    // Keywords are matched case-insensitively after this line.
                    Name = Name.toUpperCase();
                    
                    // A LAYOUT line overrides the layout taken from the extension; an unknown
                    // value throws and stops the parse.
                    if (Name.equals("LAYOUT"))
                    {
                        // the header layout overrides the extension
                        if (Value.equals("BIL"))  
                        {
                            Layout = LAYOUT.BIL;
                        }
                        else
                        if (Value.equals("BIP"))  
                        {
                            Layout = LAYOUT.BIP;
                        }
                        else
                        if (Value.equals("BSQ"))  
                        {
                            Layout = LAYOUT.BSQ;
                        }
                        else
                        {
                            throw new Exception("Sorry, unsupported layout type " + Value);
                        }
                    }
                    else
                    if (Name.equals("BYTEORDER"))
                    {
                        // default to little
                        TheByteOrder = ByteOrder.LITTLE_ENDIAN;
                        
                        if (Value.equals("M") || Value.equals("MSBFIRST"))  TheByteOrder = ByteOrder.BIG_ENDIAN;
                    }
                    else
                    if (Name.equals("NROWS"))
                    {
                        // parseInt throws on a missing or non-numeric value, which aborts the
                        // whole header read.
                        TheInfo.SetHeightInPixels(Integer.parseInt(Value));
                    }
                    else
                    if (Name.equals("NCOLS"))
                    {
                        TheInfo.SetWidthInPixels(Integer.parseInt(Value));
                    }
                    else
                    if (Name.equals("NBANDS"))
                    {
                        TheInfo.SetNumBands(Integer.parseInt(Value));
                    }
                    else
                    if (Name.equals("NBITS"))
                    {
                        // Kept in a local and applied after the loop, so the order of the NBITS
                        // and PIXELTYPE lines does not matter.
                        NumBits = Integer.parseInt(Value);
                    }
                    else
                    if (Name.equals("PIXELTYPE"))
                    {
                        // An unrecognized PIXELTYPE value leaves the pixel type as it was.
                        if (Value.equals("SIGNEDINT"))
                        {
                            PixelType = PIXELTYPE.SIGNEDINT;
                        }
                        else
                        if (Value.equals("FLOATINGPOINT"))
                        {
                            PixelType = PIXELTYPE.FLOATINGPOINT;
                        }
                        else
                        if (Value.equals("FLOAT"))
                        {
                            PixelType = PIXELTYPE.FLOATINGPOINT;
                        }
                    }
                    else
                    if (Name.equals("NODATA") || Name.equals("NODATA_VALUE"))
                    {
                        if (!Value.equals(""))
                        {
                            UseNoDataValue = true;
                            // A value that is not a number throws here and aborts the read.
                            NoDataValue = Double.parseDouble(Value);
                        }
                        else
                        {
                            UseNoDataValue = false;
                        }
                    }
                    else
                    if (Name.equals("ULXMAP"))
                    {
                        // Left edge of the image; a later XLLCENTER line overwrites it.
                        RefLeft = Double.parseDouble(Value);
                    }
                    else
                    if (Name.equals("ULYMAP"))
                    {
                        RefTop = Double.parseDouble(Value);
                    }
                    else
                    if (Name.equals("XDIM"))
                    {
                        PixelRefWidth = Double.parseDouble(Value);
                    }
                    else
                    if (Name.equals("YDIM"))
                    {
                        // Negated so that a north-up file gets a negative pixel height, e.g. YDIM
                        // 30 gives -30; WriteHeader negates it again when writing.
                        PixelRefHeight = -Double.parseDouble(Value);
                    }
                    else
                    if (Name.equals("SKIPBYTES"))
                    {
                        // Stored in HeaderLength.
                        HeaderLength = Integer.parseInt(Value);
                    }
                    else
                    if (Name.equals("TOTALROWBYTES"))
                    {
                        // Stored in TotalRowBytes.
                        TotalRowBytes = Integer.parseInt(Value);
                    }
                    else
                    if (Name.equals("PROJECTION") || Name.equals("DATUM"))
                    {
                        // skip
                    }
                    else
                    if (Name.equals("CELLSIZE"))
                    {
                        // A square cell, e.g. CELLSIZE 25 gives a width of 25 and a height of -25.
                        PixelRefWidth = Double.parseDouble(Value);
                        PixelRefHeight = -PixelRefWidth;
                    }
                    else
                    if (Name.equals("XLLCENTER"))
                    {
                        RefLeft = Double.parseDouble(Value);
                    }
                    else
                    if (Name.equals("YLLCENTER"))
                    {
                        // Used only when no nonzero ULYMAP value is given, to derive the top edge.
                        RefSouth = Double.parseDouble(Value);
                    }
                    else
                    if (Name.equals("NUMBERTYPE"))
                    {
                        if (Value.equals("4_BYTE_FLOAT"))
                        {
                            TheInfo.SetDataType(STRaster.DATA_TYPE.FLOAT32);
                        }
                        else
                        if (Value.equals("2_BYTE_INTEGER"))
                        {
                            TheInfo.SetDataType(STRaster.DATA_TYPE.INT16);
                        }
                        
                        // update layout if necessary
                        Layout = LAYOUT.BSQ;
                        Layout = LAYOUT.BIP;
                        throw new Exception("this needs to be checked");
                    }
                }
            }
        }// for each line in the header file
        
        // override the value above based on number for bits
        switch (NumBits)
        {
            // 8 bits always give UINT8, whatever the pixel type; an NBITS value missing or other
            // than 8, 16, 32 or 64 leaves TheInfo's data type unchanged.
            case 8: TheInfo.SetDataType(STRaster.DATA_TYPE.UINT8); break;
            case 16: 
            {
                // 16 bits give INT16 only with SIGNEDINT and UINT16 otherwise.
                if (PixelType == PIXELTYPE.SIGNEDINT)
                {
                    TheInfo.SetDataType(STRaster.DATA_TYPE.INT16);
                }
                else
                {
                    TheInfo.SetDataType(STRaster.DATA_TYPE.UINT16);
                }
                break;
            }
            case 32:
            {
                // 32 bits give FLOAT32 only with a floating-point type; signed and unsigned
                // integers both give INT32.
                if (PixelType == PIXELTYPE.FLOATINGPOINT)
                {
                    TheInfo.SetDataType(STRaster.DATA_TYPE.FLOAT32);
                }
                else
                {
                    TheInfo.SetDataType(STRaster.DATA_TYPE.INT32);
                }
                break;
            }
            case 64:
            {
                // only 64 bit floats are supported
                TheInfo.SetDataType(STRaster.DATA_TYPE.FLOAT64);
                break;
            }
        }
        
        // Exactly three bands are shown as RGB; one, two or four bands stay gray.
        if (TheInfo.GetNumBands() == 3) TheInfo.SetPixelType(STRaster.PIXEL_TYPE.RGB);
        
        // With no top edge, the top is derived from the bottom edge, e.g. RefSouth 1000, pixel
        // height -10 and 50 rows give 1000 - (-10 * 50) = 1500.
        if (RefTop == 0)
        {
            RefTop = RefSouth - PixelRefHeight * TheInfo.GetHeightInPixels();
        }
        
        // The bounds are anchored at the left and top edges.
        TheBounds.PositionXMin(RefLeft);
        TheBounds.PositionYMax(RefTop);
        // E.g. 100 columns at 30 units give a width of 3000.
        TheBounds.SetWidth(PixelRefWidth * TheInfo.GetWidthInPixels());
        // The height comes out negative for north-up data, e.g. 50 rows at -30 give -1500.
        TheBounds.SetHeight(PixelRefHeight * TheInfo.GetHeightInPixels());
        TheInfo.SetBounds(TheBounds);
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // layout and workflow
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * This saves a header file.<br> The hdr file is saved in the same folder as the
     * file using the base name of the file with a hdr extension.
     */
    private void WriteHeader(STRaster TheRaster, String TheFilePath) throws Exception
    {
        // Writes the header that ReadRasterInfoFromHeader reads back.
        String TheHDRPath;
        String[] Lines;
        String Extension;
        String NoData;
        String PixelType;
        double PixelRefWidth;
        double PixelRefHeight;
        double RefX;
        double RefY;
        int LineIndex;
        int NumBits  = 8;
        // The fourteen fixed keyword lines; signed and floating-point types add a PIXELTYPE line,
        // so the array is sized exactly and every slot is filled.
        int NumLines = 14;// this is the minimum number of lines in the header
        
        // get the layout type from the extension;
        Extension = STFileUtil.GetFileExtension(TheFilePath);
        // Lowercased so that the layout follows the extension whatever its case; other extensions
        // keep the current Layout, which is then written into the LAYOUT line.
        Extension = Extension.toLowerCase();

        if (Extension.equals("bip"))
        {
            Layout = LAYOUT.BIP;
        }
        else
        if (Extension.equals("bsq"))
        {
            Layout = LAYOUT.BSQ;
        }
        else
        if (Extension.equals("bil"))
        {
            Layout = LAYOUT.BIL;
        }
        
        TheHDRPath = STFileUtil.GetFileNameFromPath(TheFilePath, false);
        
        // Folder plus base name plus ".hdr", e.g. /a/b/foo.bip gives /a/b/foo.hdr, the same file
        // that GetHeaderFilePath finds when reading.
        TheHDRPath = STFileUtil.GetFolderPathFromPath(TheFilePath) + TheHDRPath + ".hdr";

        NoData = "";

        if (UseNoDataValue)
        {
            // E.g. -9999.0 is written as "-9999.0" and parsed back with Double.parseDouble; when
            // no-data is off, the NODATA line has no value, and reading it turns no-data off.
            NoData = Double.toString(NoDataValue);
        }
        
        // write the pixel type if necessary
        PixelType = null;
        
        // get the number of bits
        switch (TheRaster.GetDataType())
        {
            // Unsigned types write no PIXELTYPE line, so reading falls back to the unsigned
            // default: UINT8 at 8 bits and UINT16 at 16.
            case UINT8: NumBits = 8; break;
            case UINT16:
            {
                NumBits = 16;
                break;
            }
            case INT16:
            {
                NumBits = 16;
                // INT16 needs SIGNEDINT, because without it 16 bits read back as UINT16.
                PixelType = "SIGNEDINT";
                
                NumLines++;
                
                break;
            }
            case FLOAT32:
            {
                NumBits = 32;
                PixelType = "FLOATINGPOINT";
                
                NumLines++;
                
                break;
            }
            case INT32:
            {
                NumBits = 32;
                // INT32 reads back as INT32 with or without this line, since 32-bit integers map
                // to INT32 either way.
                PixelType = "SIGNEDINT";
                
                NumLines++;
                
                break;
            }
            case FLOAT64:
            {
                NumBits = 64;
                PixelType = "FLOATINGPOINT";
                
                NumLines++;
                
                break;
            }
        }
        
        // The size must match the number of lines written below, or the last slots would stay null
        // or the index would overrun.
        Lines = new String[NumLines];
        
        PixelRefWidth = TheRaster.GetPixelRefWidth();
        PixelRefHeight = TheRaster.GetPixelRefHeight();
        RefX = TheRaster.GetRefX();
        RefY = TheRaster.GetRefY();

        LineIndex = 0;

        // Byte order marker I; the reader treats every value except M and MSBFIRST as
        // little-endian.
        Lines[LineIndex++] = String.format("BYTEORDER     I");
        // The layout token is joined to the format string before formatting; the tokens contain no
        // format specifiers.
        Lines[LineIndex++] = String.format("LAYOUT        " + Layout.Name);
        Lines[LineIndex++] = String.format("NROWS         %d",TheRaster.GetHeightInPixels());
        Lines[LineIndex++] = String.format("NCOLS         %d",TheRaster.GetWidthInPixels());
        Lines[LineIndex++] = String.format("NBANDS        %d",TheRaster.GetNumBands());
        Lines[LineIndex++] = String.format("NBITS         %d",NumBits);
        if (PixelType != null)
            Lines[LineIndex++] = String.format("PIXELTYPE         %s",PixelType);
        // BIP rows are contiguous, so the band row length and the total row length are the same
        // product, e.g. 100 pixels at 6 bytes give 600, with a band gap of 0.
        Lines[LineIndex++] = String.format("BANDROWBYTES  %d", TheRaster.GetWidthInPixels() * TheRaster.GetBytesPerPixel());
        Lines[LineIndex++] = String.format("TOTALROWBYTES %d", TheRaster.GetWidthInPixels() * TheRaster.GetBytesPerPixel());
        Lines[LineIndex++] = String.format("BANDGAPBYTES  %d", 0);
        Lines[LineIndex++] = String.format("NODATA        %s", NoData);
        // Locale.ROOT keeps a dot as the decimal separator so that parseDouble can read it back;
        // %f gives six decimals, e.g. 12.5 becomes 12.500000, so finer precision is lost.
        Lines[LineIndex++] = String.format(Locale.ROOT, "ULXMAP        %f", RefX);
        Lines[LineIndex++] = String.format(Locale.ROOT, "ULYMAP        %f", RefY);
        Lines[LineIndex++] = String.format(Locale.ROOT, "XDIM          %f", PixelRefWidth);
        // Written positive by negating the usually negative pixel height; the reader negates it
        // back.
        Lines[LineIndex++] = String.format(Locale.ROOT, "YDIM          %f", -PixelRefHeight);

        // The header is written before any sample data.
        STFileText.SaveLines(TheHDRPath, Lines);
    }
    
    /**
     * This loads a whole raster from a BIP file, and its mask file if there is one.
     */
    private void ReadRasterFromBIP(String FilePath, STRaster TheFileRaster) throws Exception
    {
        // Decodes every sample of the data file into TheFileRaster, whose size and type must
        // already come from the header, and then applies a mask file when one exists.
        STRaster TheMaskRaster;
        String MaskPath;
        
        // Load mode copies the raster's dimensions and allocates its matrices.
        InitializeRasterProperties(TheFileRaster, STIO.MODE.LOAD);
        
        try
        {
            // we need to allocate now for the next line
            TheFileRaster.Allocate();
            
            // Opens the data file; a missing file raises FileNotFoundException here, which the
            // catch below turns into a message.
            InitializeForReading(FilePath);
               
            switch (TheFileRaster.GetDataType())
            {
                case UINT8:
                {
                    // Bytes need no byte-order decoding, so the whole sample block is read
                    // directly into the flat buffer.
                    byte[][] TheMatrix = TheFileRaster.GetMatrixOfBytes();
                    // needs to be made 1D for performance
                    byte[] TheOutputBuffer = STArrayUtil.Get1DFrom2D(TheMatrix);
                    
                    // A single read call is expected to fill the whole buffer of width times
                    // height times bands bytes.
                    TheDataInputStream.read(TheOutputBuffer);
                    // The buffer is a copy of the matrix, so the values are put back into the raster
                    TheFileRaster.SetMatrixOfBytes(STArrayUtil.Get2DFrom1D(TheOutputBuffer, TheMatrix[0].length, TheMatrix.length));
                    
                    // When no-data is in use, the mask is built from the no-data value after the
                    // samples are in place.
                    if (UseNoDataValue)
                    {
                        SetupBIPMaskFromNoDataBytes(TheFileRaster);
                    }
                    
                    break;
                }
                case INT16:
                // INT16 and UINT16 share one bit-level decoder, since both are stored as 16-bit
                // patterns.
                case UINT16:
                {
                    short[][] TheMatrix = TheFileRaster.GetMatrixOfShorts();
                    // needs to be made 1D for performance
                    short[] TheOutputBuffer = STArrayUtil.Get1DFrom2D(TheMatrix);
                    
                    // Decodes all samples in one call, e.g. 15000 shorts read as 30000 bytes.
                    ReadShortValues(0, LengthInSamples, TheOutputBuffer);
                    // Rebuilds the matrix from the flat buffer using the row length in samples and
                    // the row count of the allocated matrix.
                    TheFileRaster.SetMatrixOfShorts(STArrayUtil.Get2DFrom1D(TheOutputBuffer, TheMatrix[0].length, TheMatrix.length));
                    
                    if (UseNoDataValue)
                    {
                        SetupBIPMaskFromNoDataShorts(TheFileRaster);
                    }
                    
                    break;
                }
                case INT32:
                {
                    int[][] TheMatrix = TheFileRaster.GetMatrixOfInts();
                    // needs to be made 1D for performance
                    int[] TheOutputBuffer = STArrayUtil.Get1DFrom2D(TheMatrix);
                    
                    // Decodes every 32-bit sample in one call.
                    ReadIntValues(0, LengthInSamples, TheOutputBuffer);
                    TheFileRaster.SetMatrixOfInts(STArrayUtil.Get2DFrom1D(TheOutputBuffer, TheMatrix[0].length, TheMatrix.length));

                    if (UseNoDataValue)
                    {
                        SetupBIPMaskFromNoDataInts(TheFileRaster);
                    }
                    
                    break;
                }
                case FLOAT32:
                {
                    float[][] TheMatrix = TheFileRaster.GetMatrixOfFloats();
                    // needs to be made 1D for performance
                    float[] TheOutputBuffer = STArrayUtil.Get1DFrom2D(TheMatrix);
                    
                    // Decodes every float sample in one call.
                    ReadFloatValues(0, LengthInSamples, TheOutputBuffer);
                    TheFileRaster.SetMatrixOfFloats(STArrayUtil.Get2DFrom1D(TheOutputBuffer, TheMatrix[0].length, TheMatrix.length));

                    if (UseNoDataValue)
                    {
                        SetupBIPMaskFromNoDataFloats(TheFileRaster);
                    }
                    break;
                }
                case FLOAT64:
                {
                    double[][] TheMatrix = TheFileRaster.GetMatrixOfDoubles();
                    // needs to be made 1D for performance
                    double[] TheOutputBuffer = STArrayUtil.Get1DFrom2D(TheMatrix);
                    
                    // Decodes every double sample in one call; ReadDoubleValues skips 0 bytes
                    // first.
                    ReadDoubleValues(0, LengthInSamples, TheOutputBuffer);
                    TheFileRaster.SetMatrixOfDoubles(STArrayUtil.Get2DFrom1D(TheOutputBuffer, TheMatrix[0].length, TheMatrix.length));

                    if (UseNoDataValue)
                    {
                        SetupBIPMaskFromNoDataDoubles(TheFileRaster);
                    }
                    break;
                }
            }
        }
        catch (FileNotFoundException e)
        {
            // Only opening the file can raise this; the message names the missing data path.
            throw new Exception("Sorry, the file '" + FilePath + "' was not found");
        }
        finally
        {
            // Closes the streams and clears TheMask even when decoding fails.
            FinalizeFromReading();
        }
        
        String Extension = STFileUtil.GetFileExtension(FilePath);
        
        // A mask file is not searched for while a .msk itself is being read, which ends the
        // recursion after one level.
        if (!Extension.equals("msk"))
        {
            // see if there's a mask file
            MaskPath = STFileUtil.GetFilePathWithoutExtension(FilePath) + ".msk";

            // The mask file sits beside the data file, e.g. foo.bip pairs with foo.msk.
            File TheFile = new File(MaskPath);
            
            if (TheFile.exists())
            {
                // The mask raster takes the data raster's size and bounds but is forced to UINT8,
                // so the recursive read decodes one byte per sample; no separate header is read
                // for it.
                TheMaskRaster = new STRaster();

                TheMaskRaster.CopyPropertiesButNotData(TheFileRaster);

                TheMaskRaster.SetDataType(STRaster.DATA_TYPE.UINT8);

                // The recursion reuses the shared stream and dimension fields, which is why it
                // runs only after the data read has closed its streams.
                ReadRasterFromBIP(MaskPath, TheMaskRaster);

                // The file mask replaces any mask built from the no-data value above.
                TheFileRaster.SetMaskMatrix(TheMaskRaster.GetMatrixOfBytes());
            }
        }
    }
    
    /**
     * This reads a portion of a BIP file, resampled to the requested size if necessary,
     * and its mask file if there is one.
     */
    protected void ReadRasterPortionFromBIP(String FilePath, STRaster TheFileRaster, STRaster TheOutput, 
                                          STBounds TheBounds, int WidthInPixels, int HeightInPixels) throws Exception
    {
        int SourceSampleIndex = 0;
        int DestinSampleIndex = 0;
        int FileWidthInBytes = 0;
        int FileWidthInPixels;
        int FileHeightInPixels;
        int OriginalWidthInPixels;
        int OriginalHeightInPixels;
        int OriginalWidthToReadInBytes;
        int OffsetToStartByte;
        int OffsetToNextLine;
        // The bounds' left and top are rounded and used as the starting column and row in the
        // file.
        int XStart              = STBase.Round(TheBounds.GetXMin());
        int YStart              = STBase.Round(TheBounds.GetYMax());
        int x;
        int y;
        int i;
        int DestinLineIndex = 0;
        int Value;
        // Ratio of file extent to requested extent; the destination column x reads source column
        // (int)(x * XRate), e.g. XRate 2 takes every second column.
        double XRate    = TheFileRaster.GetRefWidth() / TheBounds.GetWidth();// if < 1, original > new
        double YRate    = TheFileRaster.GetRefHeight() / TheBounds.GetHeight();
        double OriginalPixelRefWidth;
        double OriginalPixelRefHeight;
        float FloatValue;
        float FloatNoDataValue;
        double DoubleValue;
        double NewRefX;
        double NewRefY;
        double NewRefWidth;
        double NewRefHeight;
        // for progress
        String Message = "Reading data line ";
        String Title = "Reading data from BIP Format";
        
        // A request for the whole file at full resolution without no-data is read by the
        // whole-file reader, which also picks up a mask file; with no-data on, the row-by-row path
        // runs even for the whole file.
        if (XStart == 0 &&  YStart == 0 && XRate == 1 && YRate == 1 && 
           (WidthInPixels == -1 || WidthInPixels == TheFileRaster.GetWidthInPixels()) && 
           (HeightInPixels == -1 || HeightInPixels == TheFileRaster.GetHeightInPixels()) && 
           !UseNoDataValue)
        {
            // the whole file at full resolution is read directly
            TheOutput.CopyPropertiesButNotData(TheFileRaster);

            ReadRasterFromBIP(FilePath, TheOutput);
        }
        else
        {   
            // for progress
            String Extension = STFileUtil.GetFileExtension(FilePath);
        
            // The exact, case-sensitive "msk" extension switches the progress message and stops
            // the recursive mask lookup below.
            if (Extension.equals("msk"))
            {
                Message = "Reading mask line ";
            }
            
            // Every exit from the block below ends the progress through the outer finally.
            StartProgress(Title, "");
            
            double StartTime = STSystemUtil.GetSeconds();
            
            try
            {
                try 
                {
                    // These assignments overwrite the shared fields, which a later recursive mask
                    // read overwrites again.
                    NumBands            = TheFileRaster.GetNumBands();
                    BytesPerPixel       = TheFileRaster.GetBytesPerPixel();
                    FileWidthInPixels   = TheFileRaster.GetWidthInPixels();
                    FileHeightInPixels  = TheFileRaster.GetHeightInPixels();
                    FileWidthInBytes    = FileWidthInPixels * BytesPerPixel;

                    // these are the pixel lengths of the new image.
                    if (WidthInPixels == -1)
                    {
                        // A width of -1 means derive it from the file, scaled only when the rate
                        // is not 1, e.g. 1000 pixels at XRate 3 give ceil(333.33) = 334.
                        WidthInPixels = TheFileRaster.GetWidthInPixels();

                        if (XRate != 1)// only scale if we have to
                        {
                            WidthInPixels = (int) Math.ceil(WidthInPixels / XRate);
                        }
                    }
                    
                    // The height is derived in the same way, e.g. 600 rows at YRate 2 give 300.
                    if (HeightInPixels == -1)
                    {
                        HeightInPixels = TheFileRaster.GetHeightInPixels();
                        
                        if (YRate != 1)
                        {
                            HeightInPixels = (int) Math.ceil(TheFileRaster.GetHeightInPixels() / YRate);
                        }
                    }
                    
                    // Negative starts are clamped to 0, and a start at or past the file edge
                    // throws, e.g. XStart -5 becomes 0.
                    if (XStart != 0 || YStart != 0)
                    {
                        if (XStart < 0) XStart = 0;
                        if (YStart < 0) YStart = 0;
                        if (XStart >= FileWidthInPixels)   throw new Exception("Sorry, the x start is beyond the original image");
                        if (YStart >= FileHeightInPixels)  throw new Exception("Sorry, the y start is beyond the original image");
                    }
                    
                    // limit the file pixels to read to what is in the file
                    OriginalWidthInPixels = (int) Math.ceil(WidthInPixels * XRate);// this is the number of actual pixels on disk for 1 line

                    // A request that runs past the file edge is clipped, and the destination width
                    // shrinks with it, e.g. file width 1000, XStart 900, width 200 at rate 1 gives
                    // 100 source pixels and a width of 100.
                    if (OriginalWidthInPixels > FileWidthInPixels - XStart)
                    {
                        OriginalWidthInPixels = FileWidthInPixels - XStart;

                        WidthInPixels = (int) (OriginalWidthInPixels / XRate);
                    }

                    // Source rows needed for the destination height, clipped against the rows left
                    // below YStart in the same way as the width.
                    OriginalHeightInPixels = (int) Math.ceil(HeightInPixels * YRate);

                    if (OriginalHeightInPixels > FileHeightInPixels - YStart)
                    {
                        OriginalHeightInPixels = FileHeightInPixels - YStart;

                        HeightInPixels = (int) (OriginalHeightInPixels / YRate);
                    }
                    
                    // Clipping or a large rate can reduce the size to zero, which ends the read
                    // with an exception.
                    if (WidthInPixels < 1)         throw new Exception("Sorry, the width is less than or equal to 0");
                    if (HeightInPixels < 1)        throw new Exception("Sorry, the height is less than or equal to 0");
                    
                    STBounds TheOriginalBounds = TheFileRaster.GetBounds();
                    OriginalPixelRefWidth = TheFileRaster.GetPixelRefWidth();
                    OriginalPixelRefHeight = TheFileRaster.GetPixelRefHeight();
                    STBounds TheNewBounds = new STBounds();
                    // Moves the origin by the skipped pixels; with a negative pixel height,
                    // skipping rows moves down, e.g. top 5000, YStart 10 and height -30 give 4700.
                    NewRefX = TheOriginalBounds.GetXMin() + XStart * OriginalPixelRefWidth;
                    NewRefY = TheOriginalBounds.GetYMax() + YStart * OriginalPixelRefHeight;
                    // The new extent is the destination pixel count times the rate times the
                    // source pixel size, so it covers exactly the source pixels that are sampled.
                    NewRefWidth = WidthInPixels * XRate * OriginalPixelRefWidth;
                    NewRefHeight = HeightInPixels * YRate * OriginalPixelRefHeight; 
                    
                    TheNewBounds.SetXMin(NewRefX);
                    TheNewBounds.SetYMax(NewRefY);
                    TheNewBounds.SetWidth(NewRefWidth);
                    TheNewBounds.SetHeight(NewRefHeight);
                    // Copies the file's type and bands, then overrides the bounds and size so that
                    // Allocate sizes the output to the destination.
                    TheOutput.CopyPropertiesButNotData(TheFileRaster);
                    TheOutput.SetBounds(TheNewBounds);
                    TheOutput.SetWidthInPixels(WidthInPixels);
                    TheOutput.SetHeightInPixels(HeightInPixels);
                    
                    // A zero-filled mask means no data; pixels are marked -1 as soon as one of
                    // their bands differs from the no-data value.
                    if (UseNoDataValue) TheMask = new byte[HeightInPixels][WidthInPixels];

                    TheOutput.Allocate();

                    DestinLineIndex = 0;
                    
                    long Offset = 0;
                    boolean HaveData = false;
                    MappedByteBuffer TheFileBuffer = null;

                    // bytes to skip before and after the part of each line that is read
                    OffsetToStartByte = XStart * BytesPerPixel;
                    // Bytes of one row span that are actually read, starting at OffsetToStartByte.
                    OriginalWidthToReadInBytes = (OriginalWidthInPixels) * BytesPerPixel;
                    // Bytes left in a row after the span, e.g. 2000-byte rows, a 200-byte start
                    // and a 1000-byte span leave 800.
                    OffsetToNextLine = FileWidthInBytes - OffsetToStartByte - OriginalWidthToReadInBytes;
                    
                    InitializeForReading(FilePath);
                    
                    switch (TheOutput.GetDataType())
                    {
                        // Bytes are read sequentially with skips, while the wider types below map
                        // each row of the file into memory.
                        case UINT8:
                        {
                            byte[][]TheOutputBuffer = TheOutput.GetMatrixOfBytes();
                            int SourceLineIndex = 0;
                            byte[] TempBuffer = null;

                            // read only the needed part of each line
                            TempBuffer = new byte[(int) Math.ceil(OriginalWidthToReadInBytes)];

                            // Skips the whole rows above the starting row.
                            TheDataInputStream.skip(FileWidthInBytes * YStart);

                            for (y = 0; y < HeightInPixels; y++)
                            {
                                if (y % 100 == 0) UpdateProgress(Message + y + " of " + HeightInPixels, 0, HeightInPixels, y);
                                
                                if (YRate != 1)
                                {
                                    // The source row for destination row y is (int)(YRate * y),
                                    // e.g. YRate 2 and y 3 give row 6, and the rows in between are
                                    // skipped.
                                    int DesiredSourceLineIndex = (int) (YRate * y);
                                    int Delta = DesiredSourceLineIndex - SourceLineIndex;
                                    
                                    if (Delta > 0) 
                                    {
                                        TheDataInputStream.skip(FileWidthInBytes * Delta);
                                        
                                        SourceLineIndex = SourceLineIndex + Delta;
                                    }
                                }
                                
                                // Skips the columns to the left of the requested span.
                                if (XStart > 0) TheDataInputStream.skip(OffsetToStartByte);
                                
                                DestinLineIndex = y * TheOutput.GetSamplesPerLine();

                                // Reads only the requested span of this row into the temporary
                                // buffer.
                                TheDataInputStream.read(TempBuffer, 0, TempBuffer.length);
                                
                                for (x = 0; x < WidthInPixels; x++)
                                {
                                    // The index is relative to the span, which already starts at
                                    // XStart, e.g. x 5, XRate 2 and 3 bands give 30.
                                    SourceSampleIndex = (int) (x * XRate) * NumBands;
                                    DestinSampleIndex = x * NumBands;
                                    
                                    for (i = 0; i < NumBands; i++)
                                    {
                                        TheOutputBuffer[y][DestinSampleIndex + i] = TempBuffer[SourceSampleIndex++];
                                    }
                                }
                                
                                // Skips the rest of the row so that the stream is positioned at
                                // the start of the next one.
                                if (OffsetToNextLine != 0) TheDataInputStream.skip(OffsetToNextLine);
                                
                                // Counts the row just consumed, so that the next Delta covers only
                                // rows not yet read.
                                SourceLineIndex++;
                            }
                            
                            // The mask is built over the whole output and then put back in
                            // TheMask, because SetMaskMatrix after the switch installs that field.
                            if (UseNoDataValue)
                            {
                                SetupBIPMaskFromNoDataBytes(TheOutput);
                                TheMask = TheOutput.GetMaskMatrix();
                            }
                            
                            break;
                        }
                        case UINT16:
                        case INT16:
                        {
                            short[][] TheOutputBuffer = TheOutput.GetMatrixOfShorts();
                            // Compared with each sample after it is widened to int.
                            int IntNoDataValue = (int) NoDataValue;
                            
                            for (y = 0; y < HeightInPixels; y++)
                            {
                                if (y % 100 == 0)    UpdateProgress(Message + y + " of " + HeightInPixels, 0, HeightInPixels, y);

                                // Byte offset of the file row, e.g. 2000-byte rows with YStart 10
                                // and y 0 give 20000.
                                Offset = FileWidthInBytes * (y + YStart);
                                
                                // Maps one whole row read-only and applies the header's byte
                                // order, so that getShort decodes the samples correctly.
                                TheFileBuffer = TheInputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, Offset, FileWidthInBytes);
                                TheFileBuffer = (MappedByteBuffer) TheFileBuffer.order(TheByteOrder);
                                
                                DestinLineIndex = y * TheOutput.GetSamplesPerLine();
                                
                                for (x = 0; x < WidthInPixels; x++)
                                {
                                    // The mapped buffer covers the whole row, so XStart is added
                                    // here, e.g. x 5, XRate 2, XStart 100 and 3 bands give (10 +
                                    // 100) * 3 = 330, byte 660.
                                    SourceSampleIndex = (int) ((x * XRate + XStart) * NumBands);
                                    DestinSampleIndex = x * NumBands;
                                    
                                    HaveData = false;
                                    
                                    for (i = 0; i < NumBands; i++)
                                    {
                                        // The index is in bytes, two per sample; getShort returns
                                        // a signed value, widened to int.
                                        Value = TheFileBuffer.getShort(SourceSampleIndex * 2);
                                        
                                        // convert to a signed value for INT16
                                        if (DataType == STRaster.DATA_TYPE.INT16 && Value > 32767) Value = Value - 65536;
                                        
                                        if (TheMask != null)
                                        {
                                            if (Value != IntNoDataValue) HaveData = true;
                                        }
                                        
                                        TheOutputBuffer[y][DestinSampleIndex + i] = (short) Value;
                                        
                                        SourceSampleIndex++;
                                    }
                                    
                                    // A pixel counts as data when any of its bands differs from
                                    // the no-data value.
                                    if (TheMask != null && HaveData) TheMask[y][x] =  -1;
                                }
                            }
                            
                            break;
                        }
                        case INT32:
                        {
                            int[][] TheOutputBuffer = TheOutput.GetMatrixOfInts();                            
                            int IntNoDataValue = (int) NoDataValue;
                            
                            for (y = 0; y < HeightInPixels; y++)
                            {
                                if (y % 100 == 0)    UpdateProgress(Message + y + " of " + HeightInPixels, 0, HeightInPixels, y);
                                
                                Offset = FileWidthInBytes * (y + YStart);
                                
                                // Each 32-bit row is mapped in the same way as the 16-bit rows,
                                // with four bytes per sample.
                                TheFileBuffer = TheInputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, Offset, FileWidthInBytes);
                                TheFileBuffer = (MappedByteBuffer) TheFileBuffer.order(TheByteOrder);
                                
                                DestinLineIndex = y * TheOutput.GetSamplesPerLine();
                                
                                for (x = 0; x < WidthInPixels; x++)
                                {
                                    SourceSampleIndex = (int) ((x * XRate + XStart) * NumBands);
                                    DestinSampleIndex = x * NumBands;

                                    HaveData = false;
                                    
                                    for (i = 0; i < NumBands; i++)
                                    {
                                        // Byte index is the sample index times 4.
                                        Value = TheFileBuffer.getInt(SourceSampleIndex * 4);
                                        
                                        TheOutputBuffer[y][DestinSampleIndex + i] = Value;
                                        
                                        SourceSampleIndex++;
                                        
                                        if (TheMask != null)
                                        {
                                            if (Value != IntNoDataValue) HaveData = true;
                                        }
                                    }
                                    
                                    if (TheMask != null && HaveData) TheMask[y][x] =  -1;
                                }
                            }
                            
                            break;
                        }
                        case FLOAT32:
                        {
                            float[][] TheOutputBuffer = TheOutput.GetMatrixOfFloats();
                            FloatValue = 0;
                            // Rounded to float so that the comparison uses the same precision as
                            // the samples.
                            FloatNoDataValue = (float) NoDataValue;
                            
                            for (y = 0; y < HeightInPixels; y++)
                            {
                                if (y % 100 == 0)    UpdateProgress(Message + y + " of " + HeightInPixels, 0, HeightInPixels, y);
                                
                                Offset = FileWidthInBytes * (y + YStart);
                                
                                TheFileBuffer = TheInputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, Offset, FileWidthInBytes);
                                TheFileBuffer = (MappedByteBuffer) TheFileBuffer.order(TheByteOrder);
                                
                                DestinLineIndex = y * TheOutput.GetSamplesPerLine();
                                
                                for (x = 0; x < WidthInPixels; x++)
                                {
                                    SourceSampleIndex = (int) ((x * XRate + XStart) * NumBands);
                                    DestinSampleIndex = x * NumBands;
                                    
                                    HaveData = false;
                                    for (i = 0; i < NumBands; i++)
                                    {
                                        // Byte index is the sample index times 4, decoded in the
                                        // header's byte order.
                                        FloatValue = TheFileBuffer.getFloat(SourceSampleIndex * 4);
                                        TheOutputBuffer[y][DestinSampleIndex + i] = FloatValue;
                                        
                                        SourceSampleIndex++;
                                        
                                        if (TheMask != null)
                                        {
                                            if (FloatNoDataValue != FloatValue) HaveData = true;
                                        }
                                    }
                                    
                                    if (TheMask != null && HaveData) TheMask[y][x] =  -1;// we have data
                                }
                            }
                            
                            break;
                        }
                        case FLOAT64:
                        {
                            double[][] TheOutputBuffer = TheOutput.GetMatrixOfDoubles();                            
                            DoubleValue = 0;
                            
                            for (y = 0; y < HeightInPixels; y++)
                            {
                                if (y % 100 == 0)    UpdateProgress(Message + y + " of " + HeightInPixels, 0, HeightInPixels, y);
                                
                                Offset = FileWidthInBytes * (y + YStart);
                                
                                // Each row of doubles is mapped with eight bytes per sample.
                                TheFileBuffer = TheInputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, Offset, FileWidthInBytes);
                                TheFileBuffer = (MappedByteBuffer) TheFileBuffer.order(TheByteOrder);
                                
                                DestinLineIndex = y * TheOutput.GetSamplesPerLine();
                                
                                for (x = 0; x < WidthInPixels; x++)
                                {
                                    SourceSampleIndex = (int) ((x * XRate + XStart) * NumBands);
                                    DestinSampleIndex = x * NumBands;
                                    
                                    HaveData = false;
                                    for (i = 0; i < NumBands; i++)
                                    {
                                        // Byte index is the sample index times 8.
                                        DoubleValue = TheFileBuffer.getDouble(SourceSampleIndex * 8);
                                        TheOutputBuffer[y][DestinSampleIndex + i] = DoubleValue;
                                        SourceSampleIndex++;
                                        
                                        if (TheMask != null)
                                        {
                                            // Compared with the double no-data value directly,
                                            // without narrowing.
                                            if (DoubleValue != NoDataValue) HaveData = true;
                                        }
                                    }
                                    
                                    if (TheMask != null && HaveData) TheMask[y][x] =  -1;
                                }
                            }
                            break;
                        }
                    } 
     
                    // Installs the mask, or null when no-data is not in use, replacing any mask
                    // the output had.
                    TheOutput.SetMaskMatrix(TheMask);
                }
                catch (FileNotFoundException e)
                {
                    throw new Exception("Sorry, the file '" + FilePath + "' was not found");
                }
                finally
                {
                    try
                    {
                        // Closes the file stream even when a row fails to map or decode.
                        if (TheInputStream != null) TheInputStream.close();

                        TheInputStream = null;
                    }
                    catch (Exception e)
                    {
                        throw e;
                    }
                }
                
                // A data file's mask is read for the same region, so that it lines up with the
                // data.
                if (!Extension.equals("msk"))
                {
                    // see if there's a mask file
                    String MaskPath = STFileUtil.GetFilePathWithoutExtension(FilePath) + ".msk";
                    
                    File TheFile = new File(MaskPath);
                    
                    if (TheFile.exists())
                    {
                        STRaster TheMaskRaster = new STRaster();
                        STRaster TheMaskInfoRaster = new STRaster();
                        
                        // The mask raster takes the clipped output's properties but is forced to
                        // UINT8, one byte per sample.
                        TheMaskInfoRaster.CopyPropertiesButNotData(TheOutput);
                        
                        TheMaskInfoRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
                        
                        // Passes the computed destination size so that the mask matches the data's
                        // size.
                        ReadRasterPortionFromBIP(MaskPath, TheMaskInfoRaster, TheMaskRaster, TheBounds, WidthInPixels, HeightInPixels);

                        // Cloned so that the output's mask does not share storage with the
                        // temporary raster.
                        TheOutput.SetMaskMatrix( STArrayUtil.Clone(TheMaskRaster.GetMatrixOfBytes()) );
                    }
                }
            }
            finally
            {
                // Ends the progress even when reading fails.
                EndProgress();
            }
            
            double ElapsedSeconds = STSystemUtil.GetSeconds() - StartTime;
        }
    }
    
    /**
     * This method writes a raster to a BIP file, and its mask to a mask file if there is one.
     */
    private void WriteRasterToBIP(String FilePath, STRaster TheRaster) throws Exception
    {
        // Writes every row in BIP order through the shared output streams and then writes the mask
        // to a .msk file by calling itself again.
        String ProgressTitle = "Saving to BIP file";
        String MaskPath;
       
        StartProgress(ProgressTitle, "");
        
        try 
        {
            // Save mode takes the dimensions and the raster's mask, which must be set before the
            // progress and the substitution below use them.
            InitializeRasterProperties(TheRaster, STIO.MODE.SAVE);

            // Depends on TheMask and HeightInPixels from the line above.
            InitializeProgressProperties(FilePath);

            // Creates the data file, or truncates it if it exists.
            InitializeForWriting(FilePath);

            switch (TheRaster.GetDataType())  
            {
                case UINT8:
                {
                    int RasterBufferIndex = 0;
                    int MaskIndex = 0;
                    int LineIndex = 0;
                    byte[][] TheRasterBuffer = TheRaster.GetMatrixOfBytes();
                    byte[] LineBuffer = null;
                    byte ByteNoDataValue = (byte) NoDataValue;
                    
                    // allocate the line buffer for the size of one row
                    LineBuffer = new byte[WidthInSamples];
                    
                    // One progress update and one write per row.
                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        // The step is the row plus ProgressOffset, so a mask pass reports in the
                        // second half of the bar.
                        UpdateProgress("Writing " + TypeString + " line " + y + " of " + HeightInPixels, 0, ProgressWidth, ProgressOffset + y);
                        
                        RasterBufferIndex = y * WidthInSamples;
                        MaskIndex = y * WidthInPixels;
                        LineIndex = 0;
                        
                        // copy the data to the line buffer
                        for (int x = 0; x < WidthInPixels; x++)
                        {
                            // samples stored in order RGBRGB etc.
                            for (int Band = 0; Band < NumBands; Band++)
                            {
                                // A pixel whose mask byte is 0 gets the no-data value in every
                                // band, whether or not UseNoDataValue is set.
                                if (TheMask != null && TheMask[y][x] == 0)
                                {
                                    // no data
                                    LineBuffer[LineIndex] = ByteNoDataValue;
                                }
                                else
                                {
                                    // data
                                    LineBuffer[LineIndex] = TheRasterBuffer[y][x * NumBands + Band];
                                }

                                RasterBufferIndex++;
                                MaskIndex++;
                                LineIndex++;
                            }
                        }

                        // Bytes are written as they are, since byte order does not apply.
                        TheDataOutputStream.write(LineBuffer);
                    }
                    
                    break;
                }
                case UINT16:
                case INT16:
                {
                    int RasterBufferIndex = 0;
                    int MaskIndex = 0;
                    int LineIndex = 0;
                    short[][] TheRasterBuffer = TheRaster.GetMatrixOfShorts();
                    short[] LineBuffer = null;
                    // Narrowed to short before it is written, with the same wrap as the 16-bit
                    // mask setup.
                    short ShortNoDataValue = (short) NoDataValue;
                    
                    // allocate the line buffer for the size of one row
                    LineBuffer = new short[WidthInSamples];
                    
                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        UpdateProgress("Writing " + TypeString + " line " + y + " of " + HeightInPixels, 0, ProgressWidth, ProgressOffset + y);
                        
                        RasterBufferIndex = y * WidthInSamples;
                        MaskIndex = y * WidthInPixels;
                        LineIndex = 0;
                        
                        // copy the data to the line buffer
                        for (int x = 0; x < WidthInPixels; x++)
                        {
                            // samples stored in order RGBRGB etc.
                            for (int Band = 0; Band < NumBands; Band++)
                            {
                                if (TheMask != null && TheMask[y][x] == 0)
                                {
                                    // no data
                                    LineBuffer[LineIndex] = ShortNoDataValue;
                                }
                                else
                                {
                                    // data
                                    LineBuffer[LineIndex] = TheRasterBuffer[y][x * NumBands + Band];
                                }

                                RasterBufferIndex++;
                                MaskIndex++;
                                LineIndex++;
                            }
                        }
                        
                        // Encodes the row in the current byte order and writes it.
                        WriteShortBuffer(LineBuffer, 0, LineBuffer.length);
                    }

                    break;
                }
                case INT32:
                {
                    int RasterBufferIndex = 0;
                    int MaskIndex = 0;
                    int LineIndex = 0;
                    int[][] TheRasterBuffer = TheRaster.GetMatrixOfInts();
                    int[] LineBuffer = null;
                    int IntNoDataValue = (int) NoDataValue;
                    
                    LineBuffer = new int[WidthInSamples];
                    
                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        UpdateProgress("Writing " + TypeString + " line " + y + " of " + HeightInPixels, 0, ProgressWidth, ProgressOffset + y);
                        
                        RasterBufferIndex = y * WidthInSamples;
                        MaskIndex = y * WidthInPixels;
                        LineIndex = 0;
                        
                        // copy the data to the line buffer
                        for (int x = 0; x < WidthInPixels; x++)
                        {
                            // samples stored in order RGBRGB etc.
                            for (int Band = 0; Band < NumBands; Band++)
                            {
                                if (TheMask != null && TheMask[y][x] == 0)
                                {
                                    // no data
                                    LineBuffer[LineIndex] = IntNoDataValue;
                                }
                                else
                                {
                                    // data
                                    LineBuffer[LineIndex] = TheRasterBuffer[y][x * NumBands + Band];
                                }

                                RasterBufferIndex++;
                                MaskIndex++;
                                LineIndex++;
                            }
                        }
                        
                        // Encodes the row of ints in the current byte order and writes it.
                        WriteIntBuffer(LineBuffer, 0, LineBuffer.length);
                    }
                    
                    break;
                }
                case FLOAT32:
                {
                    int RasterBufferIndex = 0;
                    int MaskIndex = 0;
                    int LineIndex = 0;
                    float[] LineBuffer = null;
                    float[][] TheRasterBuffer = TheRaster.GetMatrixOfFloats();
                    float FloatNoDataValue = (float) NoDataValue;
                    
                    // allocate the line buffer for the size of one row
                    LineBuffer = new float[WidthInSamples];
                    
                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        UpdateProgress("Writing " + TypeString + " line " + y + " of " + HeightInPixels, 0, ProgressWidth, ProgressOffset + y);
                        
                        RasterBufferIndex = y * WidthInSamples;
                        MaskIndex = y * WidthInPixels;
                        LineIndex = 0;
                        
                        // copy the data to the line buffer
                        for (int x = 0; x < WidthInPixels; x++)
                        {
                            // samples stored in order RGBRGB etc.
                            for (int Band = 0; Band < NumBands; Band++)
                            {
                                if (TheMask != null && TheMask[y][x] == 0)
                                {
                                    // no data
                                    LineBuffer[LineIndex] = FloatNoDataValue;
                                }
                                else
                                {
                                    // data
                                    LineBuffer[LineIndex] = TheRasterBuffer[y][x * NumBands + Band];
                                }

                                RasterBufferIndex++;
                                MaskIndex++;
                                LineIndex++;
                            }
                        }
                        
                        // Encodes the row of floats as IEEE 754 bits and writes it.
                        WriteFloatBuffer(LineBuffer, 0, LineBuffer.length);
                    }
                    
                    break;
                }
                case FLOAT64:
                {
                    int RasterBufferIndex = 0;
                    int MaskIndex = 0;
                    int LineIndex = 0;
                    double[] LineBuffer = null;
                    double[][] TheRasterBuffer = TheRaster.GetMatrixOfDoubles();
                    double DoubleNoDataValue = NoDataValue;
                    
                    // allocate the line buffer for the size of one row
                    LineBuffer = new double[WidthInSamples];
                    
                    for (int y = 0; y < HeightInPixels; y++)
                    {
                        UpdateProgress("Writing " + TypeString + " line " + y + " of " + HeightInPixels, 0, ProgressWidth, ProgressOffset + y);

                        RasterBufferIndex = y * WidthInSamples;
                        MaskIndex = y * WidthInPixels;
                        LineIndex = 0;

                        // copy the data to the line buffer
                        for (int x = 0; x < WidthInPixels; x++)
                        {
                            // samples stored in order RGBRGB etc.
                            for (int Band = 0; Band < NumBands; Band++)
                            {
                                if (TheMask != null && TheMask[y][x] == 0)
                                {
                                    // no data
                                    LineBuffer[LineIndex] = DoubleNoDataValue;
                                }
                                else
                                {
                                    // data
                                    LineBuffer[LineIndex] = TheRasterBuffer[y][x * NumBands + Band];
                                }

                                RasterBufferIndex++;
                                MaskIndex++;
                                LineIndex++;
                            }
                        }
                        
                        // Encodes the row of doubles as IEEE 754 bits and writes it.
                        WriteDoubleBuffer(LineBuffer, 0, LineBuffer.length);
                    }
                    
                    break;
                }
            }
            
            // Fills the bar before the streams are closed.
            UpdateProgress("Finalizing the write", 0, 100, 100);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            try
            {
                // The progress ends before the streams are closed, and both run even when writing
                // fails.
                EndProgress();
                
                FinalizeFromWriting();
            }
            catch (Exception e)
            {
                throw e;
            }
        }
        
        // The mask is written only after the data file has been closed, because the recursive call
        // reuses the shared stream fields.
        if (MaskFile && TheRaster.HasMask())
        {
            // get the mask raster as an unscaled 8 bit raster
            STRaster TheMask = TheRaster.GetMaskAsRaster(false);
            
            // The mask file takes the data file's base name, e.g. foo.bip gives foo.msk; no header
            // is written for it, and loading reads it with the data raster's properties as UINT8.
            MaskPath = STFileUtil.GetFilePathWithoutExtension(FilePath) + ".msk";
            
            WriteRasterToBIP(MaskPath, TheMask);
        }
    }
    
    /**
     * This returns the header file path for a data file path, or an empty string if the path has no extension
     */
    private String GetHeaderFilePath(String TheFilePath)
    {
        // Replaces everything after the last dot with hdr, e.g. /a/foo.bip gives /a/foo.hdr; a dot
        // in a folder name with an extensionless file, such as /x.y/foo, gives /x.hdr.
        String Temp = "";
        
        int Index = TheFilePath.lastIndexOf(".");
        
        // look for the '.'
        if (Index != -1)
        {
            // replace the file 'extension' with hdr
            Temp = TheFilePath.substring(0, Index);
            
            Temp = Temp + ".hdr";
        }
        
        return Temp;
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // old raster
    ////////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * This loads a whole raster from a BIP file
     */
    public static STRaster LoadFromBIP(String FilePath) throws Exception
    {
        // Loads a raster from a path without needing an existing instance.
        STFileBinary TheFile = new STFileBinary();
        TheFile.SetPath(FilePath);
        
        TheFile.OpenRasterForReading();

        STRaster TheRaster = new STRaster();
        // Fills the size, type and bounds from the header; without a header the raster is left
        // unset.
        TheFile.ReadRasterInfo(TheRaster);// read raster info
        
        // Calls the BIP reader directly, so the extension and layout checks of ReadRaster are
        // skipped.
        TheFile.ReadRasterFromBIP(FilePath, TheRaster);// read raster
        
        TheFile.CloseRasterFromReading();

        return TheRaster;
    }
}
