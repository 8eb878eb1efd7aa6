/*
 * Reads and writes IDRISI rasters, which are stored as two files sharing one base name: a text
 * .rdc header of "name : value" lines and an .rst file of raw pixel values. ReadRasterInfo parses
 * the .rdc into sizes, data type, bounds and the no-data setting. ReadRaster calls it on a scratch
 * raster, then hands the .rst path and those sizes to the inherited BIP reader, which fills the
 * caller's raster. SaveRasterToFile writes the .rdc first and the .rst second, laying out the
 * header so the same parser can read it back.
 */
package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.File.STFileBinary;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STFileUtil;

import java.io.DataOutputStream;
import java.io.FileOutputStream;

/**
 * A file handler that loads and saves IDRISI rasters.
 * The files are made up of two parts: an .rst file and an .rdc file.
 */
public class STFileIDRISI extends STFileBinary

{
    private static STFileFormatter[] TheFileFormats =
    {
        new STFileFormatter(STFileIDRISI.class, "IDRISI", "rst", true, true)
    };
    //######################################################
    //# OVERRIDDEN METHODS
    //######################################################
    //=============================================================================
    // MARK: -
    //=============================================================================
    public STFileFormatter[] GetFileFormats(Class TheClass) throws Exception
    {
        return TheFileFormats;
    }
    // Found by its extension, as the other handlers are, not by the .hdr header that the binary
    // handler looks for
    public STFileFormatter GetFileFormatForPath(String FilePath, STIO.MODE TheMode) throws Exception
    {
        // Matches the path's extension against the formatter's extension list, so "scene.rst"
        // returns the IDRISI formatter and a path whose extension is not in that list gets null.
        return (STArrayUtil.FindInArray(TheFileFormats[0].GetExtensions(), STFileUtil.GetFileExtension(FilePath)) != -1) ? TheFileFormats[0] : null;
    }
    //=============================================================================
    /**
     * ReadRaster Method
     * This reads the raster data from the member var file path
     */
    public void ReadRaster(STRaster TheRaster) throws Exception
    {
        // The header goes into this separate raster so its sizes and bounds describe the file,
        // while TheRaster stays the target that the portion reader fills.
        STRaster TheFileRaster = new STRaster();

        if (TheRaster == null)
            throw(new Exception("Sorry, the raster must be allocated"));

        StartProgress("Reading file", "Reading file");
        try
        {
            ReadRasterInfo(TheFileRaster);
            // The path must contain a '.', or substring gets -1 and throws; the text after the
            // last dot is replaced, so "a.rdc" and "a.rst" both lead to "a.rst".
            int Index = GetPath().lastIndexOf(".");
            String TheRSTPath = GetPath().substring(0, Index);
            TheRSTPath = TheRSTPath + ".rst";

            // -1 for both sizes passes no pixel-size constraint to the reader; the portion is the
            // whole file, starting at pixel 0, 0.
            ReadRasterPortionFromBIP(TheRSTPath, TheFileRaster, TheRaster, new STBounds(0, 0, TheFileRaster.GetRefWidth(), TheFileRaster.GetRefHeight()), -1, -1);
        }
        catch (Exception e)
        {
            throw(e);
        }
        finally
        {
            // Runs even when reading fails, so each StartProgress is matched.
            EndProgress();
        }
    }
    //=============================================================================
    /**
     * ReadRasterInfo Method
     * This reads raster information from the member var file path
     * without actually reading the raster data
     */
    public void ReadRasterInfo(STRaster TheInfo) throws Exception
    {
        // Stays 1 when the header has no resolution line, so each pixel then spans one reference
        // unit.
        double PixelRefWidth = 1;

        if (TheInfo == null)
            TheInfo = new STRaster();

        STBounds TheBounds = new STBounds();

        //first parse the RDC file
            int Index = GetPath().lastIndexOf(".");
            String TheRDCPath = GetPath().substring(0, Index);
            TheRDCPath = TheRDCPath + ".rdc";

            String[] Lines = STFileText.LoadLines(TheRDCPath, 100, com.ZalviVik.File.STFileText.CHARSET.ASCII);
            for (int i = 0; i < Lines.length; i++)
            {
                // A null entry ends the parse, so no line after the first null is looked at.
                if (Lines[i] == null) break;

                String Line = Lines[i];
                // Each line must be at least 14 characters long. The name comes from the first 12
                // characters and the value from character 14 on, which skips the ": " that
                // SaveRasterToFile writes at 12 and 13; trim then strips the padding.
                String Name = Line.substring(0, 12);
                String Value = Line.substring(14);

                Name = Name.trim();
                Value = Value.trim();

                //get the data type
                if (Name.equals("data type"))
                {
                    // Only "byte", "integer" and "real" are recognised, mapping to UINT8, INT16
                    // and FLOAT32; any other value leaves the data type as it was. This name match
                    // is case-sensitive, while columns and rows use equalsIgnoreCase.
                    if (Value.equals("byte"))
                        TheInfo.SetDataType(STRaster.DATA_TYPE.UINT8);
                    if (Value.equals("integer"))
                        TheInfo.SetDataType(STRaster.DATA_TYPE.INT16);
                    if (Value.equals("real"))
                        TheInfo.SetDataType(STRaster.DATA_TYPE.FLOAT32);
                }
                else if (Name.equalsIgnoreCase("columns"))
                TheInfo.SetWidthInPixels(Integer.parseInt(Value));
                else if (Name.equalsIgnoreCase("rows"))
                TheInfo.SetHeightInPixels(Integer.parseInt(Value));
                //the bounds
                else if (Name.equals("min. X"))
                TheBounds.SetXMin(Double.parseDouble(Value));
                else if (Name.equals("resolution"))
                PixelRefWidth = Double.parseDouble(Value);
                else if (Name.equals("max. Y"))
                TheBounds.SetYMax(Double.parseDouble(Value));
                //the no data value
                else if (Name.equals("flag value"))
                {
                    // No-data is turned on only for a non-empty value other than "none". A value
                    // such as "-9999" becomes the no-data value, and a value that is not a number
                    // makes parseDouble throw.
                    if (Value.equals("") == false && Value.length() > 0 && Value.equals("none") == false)
                    {
                        SetUseNoDataValue(true);
                        SetNoDataValue(Double.parseDouble(Value));
                    }
                }
            }

            //calc the max X and min Y
            double RefWidth = PixelRefWidth * TheInfo.GetWidthInPixels();
            // The header's max. X and min. Y lines are not read; the extent comes from the single
            // resolution value. The height is negative because rows run down from max. Y, so
            // resolution 0.5 with 200 columns and 100 rows gives a width of 100 and a height of
            // -50.
            double RefHeight = -PixelRefWidth * TheInfo.GetHeightInPixels();

            TheBounds.SetWidth(RefWidth);
            TheBounds.SetHeight(RefHeight);

            TheInfo.SetBounds(TheBounds);
    }
    //=============================================================================
    //=============================================================================
    // MARK: -
    //=============================================================================
    //=============================================================================
    /**
     * SaveRasterToFile Method
     * This actually saves the raster data
     */
    public void SaveRasterToFile(STRaster TheRaster, boolean ShowDialogs) throws Exception
    {
        FileOutputStream TheFileStream = null;
        DataOutputStream TheDataStream = null;

        // Multi-band rasters and the three listed types are rejected here, before any file is
        // created.
        if (TheRaster.GetNumBands() > 1)
            throw(new Exception("Sorry, IDRISI only supports gray (1-band) rasters"));

        if (TheRaster.GetDataType() == STRaster.DATA_TYPE.FLOAT64 ||
                TheRaster.GetDataType() == STRaster.DATA_TYPE.INT32 ||
                TheRaster.GetDataType() == STRaster.DATA_TYPE.UINT16)
            throw(new Exception("Sorry, IDRISI only supports byte (8-bit), signed integer (16-bit), and floating point (32-bit) rasters"));

        StartProgress("Saving to an IDRISI file", "Saving to an IDRISI file");
        try
        {
            String TheFilePath = GetPath();

            //########################################
            //# Get the relavant stuff
            //########################################
            double RefX = TheRaster.GetRefX();
            // RefBottom is written as min. Y and RefY as max. Y. With a RefY of 10 and the
            // negative height of -50 that the reader produces, min. Y becomes -40.
            double RefY = TheRaster.GetRefY();
            double RefRight = TheRaster.GetRefX() + TheRaster.GetRefWidth();
            double RefBottom = TheRaster.GetRefY() + TheRaster.GetRefHeight();
            // Derived from the width alone, e.g. 100 reference units over 200 pixels gives 0.5. It
            // is written as the single resolution value that the reader uses for both axes.
            double CellSize = TheRaster.GetRefWidth() / TheRaster.GetWidthInPixels();
            String Title = "Untitled";
            String FileType = "binary";
            String TheDataType = "";
            switch (TheRaster.GetDataType())
            {
                case UINT8:     TheDataType = "byte";       break;
                case INT16:     TheDataType = "integer";    break;
                case FLOAT32:   TheDataType = "real";       break;
            }
            String RefSystemName = "latlong";
            String RefUnits = "deg";
            String PositionError = "unspecified";
            String ValueUnits = "unspecified";
            String ValueError = "unspecified";
            // No flag value: "none", as ReadRasterInfo expects
            String NoDataValue = "none";
            String NoDataMeaning = "missing data";
            // Row 0 holds the single band's minimum and maximum, which are written both as the
            // value range and as the display range.
            double[][] MinMaxes = TheRaster.GetMinMaxes();
            int Location;

            //########################################
            //# Write the RDC file
            //########################################
                int Index = TheFilePath.lastIndexOf(".");
                String TheRDCPath = TheFilePath.substring(0, Index);
                TheRDCPath = TheRDCPath + ".rdc";

            TheFileStream = new FileOutputStream(TheRDCPath);
            TheDataStream = new DataOutputStream(TheFileStream);

            // Each name is padded to 12 characters before ": ", so values start at character 14,
            // the offset ReadRasterInfo reads from; any added line must keep that padding to be
            // parsed back.
            TheDataStream.writeBytes("file format : Idrisi Raster A.1\r\n");
            TheDataStream.writeBytes("file title  : " + Title + "\r\n");
            TheDataStream.writeBytes("data type   : " + TheDataType + "\r\n");
            TheDataStream.writeBytes("file type   : " + FileType + "\r\n");
            TheDataStream.writeBytes("columns     : " + TheRaster.GetWidthInPixels() + "\r\n");
            TheDataStream.writeBytes("rows        : " + TheRaster.GetHeightInPixels() + "\r\n");
            TheDataStream.writeBytes("ref. system : " + RefSystemName + "\r\n");
            TheDataStream.writeBytes("ref. units  : " + RefUnits + "\r\n");
            TheDataStream.writeBytes("unit dist.  : " + 1 + "\r\n");
            TheDataStream.writeBytes("min. X      : " + RefX + "\r\n");
            TheDataStream.writeBytes("max. X      : " + RefRight + "\r\n");
            TheDataStream.writeBytes("min. Y      : " + RefBottom + "\r\n");
            TheDataStream.writeBytes("max. Y      : " + RefY + "\r\n");
            TheDataStream.writeBytes("pos'n error : " + PositionError + "\r\n");
            TheDataStream.writeBytes("resolution  : " + CellSize + "\r\n");
            TheDataStream.writeBytes("min. value  : " + MinMaxes[0][0] + "\r\n");
            TheDataStream.writeBytes("max. value  : " + MinMaxes[0][1] + "\r\n");
            TheDataStream.writeBytes("display min : " + MinMaxes[0][0] + "\r\n");
            TheDataStream.writeBytes("display max : " + MinMaxes[0][1] + "\r\n");
            TheDataStream.writeBytes("value units : " + ValueUnits + "\r\n");
            TheDataStream.writeBytes("value error : " + ValueError + "\r\n");
            // "none" makes ReadRasterInfo leave no-data off when this file is read back.
            TheDataStream.writeBytes("flag value  : " + NoDataValue + "\r\n");
            TheDataStream.writeBytes("flag def'n  : " + NoDataMeaning + "\r\n");
            TheDataStream.writeBytes("legend cats : " + 0 + "\r\n");

            // The header is closed before the same two variables are reused for the .rst stream.
            TheFileStream.close();
            TheDataStream.close();

            //########################################
            //# Write the file data
            //########################################
                Index = TheFilePath.lastIndexOf(".");
                String TheRSTPath = TheFilePath.substring(0, Index);
                TheRSTPath = TheRSTPath + ".rst";

            TheFileStream = new FileOutputStream(TheRSTPath);
            TheDataStream = new DataOutputStream(TheFileStream);

            byte[] TheBuffer;

            switch (TheRaster.GetDataType())
            {
                // Bytes are flattened by Get1DFrom2D and written as they are, one byte per pixel.
                case UINT8:		byte[][] TheMatrix = TheRaster.GetMatrixOfBytes();
                                        TheBuffer = STArrayUtil.Get1DFrom2D(TheMatrix);
                                        TheDataStream.write(TheBuffer);
                                        break;
                case INT16:case UINT16: short[][] TheMatrix2 = TheRaster.GetMatrixOfShorts();
                                        short[] TheBuffer2 = STArrayUtil.Get1DFrom2D(TheMatrix2);
                                        //shorts are written low byte first
                                        TheBuffer = new byte[TheBuffer2.length * 2];
                                        Location = 0;
                                        for (int i = 0; i < TheBuffer2.length; i++)
                                        {
                                             // The cast keeps the low 8 bits and the shift gives
                                             // the high ones, so 0x1234 is stored as 0x34 then
                                             // 0x12, and -2 (0xFFFE) as 0xFE then 0xFF.
                                             TheBuffer[Location++] = (byte)(TheBuffer2[i]);
                                             TheBuffer[Location++] = (byte)(TheBuffer2[i] >> 8);
                                        }
                                        TheDataStream.write(TheBuffer, 0, TheBuffer.length);
                                        break;
                // This throw comes after the .rdc has been written, so the header stays on disk.
                case FLOAT32:        throw(new Exception("Sorry, 32-bit float not yet supported for IDRISI"));
            }
            // The .rdc file already carries the georeferencing, so no separate world file is
            // written; the base binary handler is not called, as it would rewrite the .rst in its own layout.
            SetWriteWorldFile(false);
        }
        catch (Exception e)
        {
            // Any failure inside the try, including the float case above, reaches the caller as
            // this one general message.
            throw(new Exception("Sorry, there was a problem writing the file"));
        }
        finally
        {
            // Closes whichever streams were last opened, so a failure while writing either file
            // still releases it.
            if (TheFileStream != null)
                TheFileStream.close();
            if (TheDataStream != null)
                TheDataStream.close();
            EndProgress();
        }
    }
    //######################################################
    //# CONSTRUCTORS
    //######################################################
    //=============================================================================
    // MARK: -
    //=============================================================================
    /**
     * MARK:Constructor
     * Empty constructor
     */
    public STFileIDRISI() throws Exception
    {
        super();

        //set the name, this is useful in debugging
        SetName("IDRISI File Handler");
    }
}
