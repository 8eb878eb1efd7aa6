package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Exception.STExceptionUserCanceled;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileRaster;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Settings.STSettingsDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class STRRaster extends STFileRaster
    {
    ////// CONSTANTS
    //
    // File formats
    private static STFileFormatter[] TheFileFormats =
        {
        new STFileFormatter(STRRaster.class, "R Raster", "txt", true, true)
        };


    ////// MEMBERS
    //
    // This optional setting lets the user specify the data format
    private STRaster.DATA_TYPE DataType = STRaster.DATA_TYPE.FLOAT32;

    // Should we write a projection file?
    private boolean WritePRJFile = true;


    // Members for the reader
    private String[] Lines = null;
    private double[] Latitudes = null;
    private double[] Longitudes = null;


    @Override public void WriteProperties(STJSONWriter TheWriter) throws Exception
        {
        // Let the base class write its stuff
        super.WriteProperties(TheWriter);

        // Open an object for us
        TheWriter.OpenObject("STRRaster");

        // Write our settings and the reader state
        TheWriter.Write("DataType", DataType);
        TheWriter.Write("WritePRJFile", WritePRJFile);

        TheWriter.Write("Lines", Lines);
        TheWriter.Write("Latitudes", Latitudes);
        TheWriter.Write("Longitudes", Longitudes);

        // Close the object
        TheWriter.CloseObject();
        }


    @Override public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
        {
        // Let's read the base class
        super.ReadProperties(ParentNode);

        // Look for this class' object
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STRRaster");

        // Did non-null node come back?
        if(MyNode != null)
            {
            // We have a node, start reading our properties
            DataType = (STRaster.DATA_TYPE)MyNode.Get("DataType", DataType);
            WritePRJFile = MyNode.Get("WritePRJFile", WritePRJFile);

            Lines = MyNode.Get("Lines", Lines);
            Latitudes = MyNode.Get("Latitudes", Latitudes);
            Longitudes = MyNode.Get("Longitudes", Longitudes);
            }
        }


    @Override public void GetProperties(STProperties TheSettings) throws Exception
        {
        // Let the base class do its stuff
        super.GetProperties(TheSettings);

        // We only store the DataType
        if(DataType != STRaster.DATA_TYPE.FLOAT32)
            {
            // We checked for a non-default value

            TheSettings.Add(STRRaster.class, "DataType", DataType);
            }
        }


    @Override public void SetProperties(STProperties TheSettings) throws Exception
        {
        // Let the base class do its stuff
        super.SetProperties(TheSettings);

        // We only have the DataType
        DataType =(STRaster.DATA_TYPE)TheSettings.Get(STRRaster.class, "DataType", DataType);
        }


    @Override public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
        {
        // Use the panels from the base class
        super.AddSettingsPanels(TheDialog);
        }


    @Override public STFileFormatter[] GetFileFormats(Class TheClass) throws Exception
        {
        return TheFileFormats;
        }


    @Override public boolean HasLoadDialog()
        {
        return true;
        }


    @Override public void ReadRasterInfo(STRaster TheInfo) throws Exception
        {
        // Does the caller need a new raster allocated?
        if(TheInfo == null)
            TheInfo = new STRaster();

        // We get to determine
        // 1- the pixel size
        // 2- left upper X
        // 3- Left upper Y
        // 4- Width in pixels
        // 5- Height in pixels
        // 6- The data type
        //
        int NumLatitudes;
        int NumLongitudes;
        double MinLatInterval;
        double MinLonInterval;
        double Interval;
        int i;


        // Load all the lines
        Lines = STFileText.LoadLines(GetPath(), 1000000, STFileText.CHARSET.ASCII);

        //
        // Get the latitudes from the header row
        //

        // Let's count the number of Latitudes
        String TheHeader = Lines[0];

        // Columns are split on single tabs only, so a space-separated header yields one heading
        // and NumLatitudes of zero; later code indexes Latitudes[1] and needs at least two
        // latitude columns.
        String[] Headings = TheHeader.split("\t");
        NumLatitudes = Headings.length - 1;
        Latitudes = new double[NumLatitudes];

        // Let's count the Longitudes while we're at it
        // because we get to declare the array at the same time
        NumLongitudes = 0;
        // Counting stops at the first null entry, which is taken as the end of the loaded lines;
        // any rows after a null line are ignored.
        for(i = 1; i < Lines.length; i++)
            {
            if(Lines[i] == null)
                break;
            NumLongitudes++;
            }
        Longitudes = new double[NumLongitudes];

        // Latitutes are in the header
        String Temp = "", Token;
        for(i = 1; i < Headings.length; i++)
            {
            // The latitude values are in the header row
            Token = Headings[i];

            // Get rid of white space
            Temp = Token.trim();

            // Get rid of the quotes
            Temp = Temp.substring(1, Temp.length() - 1);

            // Add this latitude to the array
            Latitudes[i - 1] = Float.parseFloat(Temp);
            }

        // Longitudes are the first element in each line
        for(i = 1; i <= NumLongitudes; i++)
            {
            // Let's get the Longitude value
            Token = Lines[i];
            String[] Tokens = Token.split("\t");
            Temp = Tokens[0];

            // Get rid of white space
            Temp = Temp.trim();

            // Get rid of the quotes
            Temp = Temp.substring(1, Temp.length() - 1);

            // Add this longitude to the array
            Longitudes[i - 1] = Float.parseFloat(Temp);
            }

        // Now we can find the smallest interval between values
        // A more clever user may be able to make assumptions about the
        // size of the interval, but we'll be paranoid TODO: Add an option to OVERRIDE this search
        // for the minimum interval
        MinLonInterval = Math.abs(Longitudes[1] - Longitudes[0]);
        // The scan starts at index 2 because the first interval seeds the minimum, so at least two
        // longitude rows are required or Longitudes[1] throws.
        for(i = 2; i < NumLongitudes; i++)
            {
            Interval = Math.abs(Longitudes[i] - Longitudes[i - 1]);
            if(Interval < MinLonInterval)
                MinLonInterval = Interval;
            }

        // Same with Latitudes
        MinLatInterval = Math.abs(Latitudes[1] - Latitudes[0]);
        // The latitudes need the same seeding, which needs at least two latitude columns in the
        // header.
        for(i = 2; i < NumLatitudes; i++)
            {
            Interval = Math.abs(Latitudes[i] - Latitudes[i - 1]);
            if(Interval < MinLatInterval)
                MinLatInterval = Interval;
            }

        // The intervals must be usable as pixel sizes
        if(!(MinLonInterval > 0.0) || !(MinLatInterval > 0.0) || Double.isInfinite(MinLonInterval) || Double.isInfinite(MinLatInterval))
            throw(new Exception("Sorry, the latitudes and longitudes in the file must be distinct numbers"));

        // Armed with this information, we can create a reference rect
        // to help us get the pixel dimensions
        double RefLeft = Longitudes[0] - (MinLonInterval / 2.0);
        // The reference rectangle extends half an interval past the outermost centers, so each
        // value sits at a pixel center. For example, longitudes 10, 11, 12 with interval 1 give
        // left 9.5, right 12.5 and width 3.
        double RefRight = Longitudes[Longitudes.length - 1] + (MinLonInterval / 2.0); // zero-based array
        // The top uses the last latitude, so the header is expected to list latitudes in ascending
        // order, smallest first.
        double RefTop = Latitudes[Latitudes.length - 1] + (MinLatInterval / 2.0); // zero-based array
        double RefBottom = Latitudes[0] - (MinLatInterval / 2.0);

        // We can compute the width and height
        double RefWidth = RefRight - RefLeft;
        // RefHeight is bottom minus top, so it comes out negative whenever latitudes ascend; the
        // pixel-height sign convention below depends on that.
        double RefHeight = RefBottom - RefTop;

        // The dimensions must fit in the raster
        double WidthCount = RefWidth / MinLonInterval;
        // HeightCount is negated so it compares against a positive range. For example, latitudes
        // 0, 1, 2 with interval 1 give RefHeight -3 and HeightCount 3.
        double HeightCount = -(RefHeight / MinLatInterval);
        // The comparisons are written negated so that a NaN count also fails and raises the error
        // instead of slipping through.
        if(!(WidthCount >= 1.0) || !(WidthCount <= Integer.MAX_VALUE) || !(HeightCount >= 1.0) || !(HeightCount <= Integer.MAX_VALUE))
            throw(new Exception("Sorry, the raster dimensions in the file are not valid"));

        // Dimensions of the array are a little easier
        int WidthInPixels = (int)(RefWidth / MinLonInterval);
        // The sign is flipped after the int cast. Truncation toward zero keeps this equal to
        // truncating the positive count.
        int HeightInPixels = -(int)(RefHeight / MinLatInterval); // RefHeight is negative, so flip the sign

        // We have enough info here to finish
        TheInfo.SetDataType(DataType);
        TheInfo.SetWidthInPixels(WidthInPixels);
        TheInfo.SetHeightInPixels(HeightInPixels);
        STBounds TheBounds = new STBounds();
        TheBounds.PositionXMin(RefLeft);
        TheBounds.SetWidth(RefWidth);
        TheBounds.PositionYMax(RefTop);
        // The height is stored as the negative RefHeight, and ReadRaster relies on the resulting
        // pixel height being negative.
        TheBounds.SetHeight(RefHeight);
        TheInfo.SetBounds(TheBounds);
        }


    @Override public void ReadRaster(STRaster TheRaster) throws Exception
        {
        // Make sure they allocated the object
        if(TheRaster == null)
            throw(new Exception("Sorry, the raster must be allocated"));

        // The finally block always closes the progress display, even if parsing throws partway
        // through.
        try
            {
            StartProgress("Reading file", "Loading the lines");
            UpdateProgress("Loading raster information", 0, 3, 0);

            // First get the raster information
            // This also loads the lines, latitudes and longitudes
            ReadRasterInfo(TheRaster);

            // We have the reference point and the pixel size here
            STBounds TheBounds = TheRaster.GetBounds();
            // These reference values are derived from the bounds set in ReadRasterInfo, so the X
            // and Y index math below is consistent with that rectangle.
            double RefLeft = TheBounds.GetXMin();
            double RefPixelWidth = TheRaster.GetPixelRefWidth();
            double RefBottom = TheBounds.GetYMin();
            double RefPixelHeight = TheRaster.GetPixelRefHeight();

            UpdateProgress("Reading the lines from the file", 0, 3, 1);

            // Allocate the raster and set a convenience pointer
            TheRaster.Allocate();
            float[][] TheBuffer = TheRaster.GetMatrixOfFloats();

            // Let's allocate a mask
            int WidthInPixels = TheRaster.GetWidthInPixels();
            int HeightInPixels = TheRaster.GetHeightInPixels();
            // Every mask cell starts at zero, meaning no data; only cells that receive a parsed
            // value are set to -1.
            byte[][] TheMask = new byte[HeightInPixels][WidthInPixels];

            // Longitudes and latitudes now control the loop
            double Longitude;
            double Latitude;
            int X, Y, i, j;
            // Each data row holds one longitude, so a row maps to a column X in the raster. The
            // file is stored transposed relative to the buffer.
            for(i = 0; i < Longitudes.length; i++)
                {
                // We now have the longitude for this iteration
                Longitude = Longitudes[i];

                // Compute the X index
                double Temp2 =(Longitude - RefLeft) / RefPixelWidth;
                // The cast truncates toward zero. A longitude at its own pixel center gives a
                // fraction like 0.5, so it truncates to the intended column.
                X = (int)(Temp2);
                // This clamp keeps a rounding overshoot at the right edge inside the buffer.
                if(X >= WidthInPixels)
                    {
                    // This assignment only gives a place to stop in a debugger and has no effect.
                    j = 12; // Breakpoint
                    X = WidthInPixels - 1; // Can't exceed max legal size
                    }
                if(X < 0)
                    X = 0; // Can't go below the first column

                // Get the row of data at this longitude
                String TheLine = Lines[i + 1];
                // Each row must have at least as many tab-separated tokens as there are latitudes
                // plus one, or the lookup below throws ArrayIndexOutOfBoundsException.
                String[] Tokens = TheLine.split("\t");

                // Now loop through the latitudes
                String Temp;
                for(int LatIndex = 0; LatIndex < Latitudes.length; LatIndex++)
                    {
                    // We have these indices we can use to compute X and Y
                    Latitude = Latitudes[LatIndex];

                    // Get the element at this lat index
                    Temp = Tokens[LatIndex + 1];

                    // Get rid of white space
                    Temp = Temp.trim();

                    // Compute the y from refbtm and current latitude
                    // Remember that pixel height is smaller than 0.
                    float Value = 0;
                    // RefPixelHeight is negative, so this subtraction gives a non-negative row
                    // count measured up from the bottom.
                    Temp2 =(RefBottom - Latitude) / RefPixelHeight;
                    Y = (int)(Temp2);
                    if(Y >= HeightInPixels)
                        {
                        j = 12;
                        Y = HeightInPixels - 1;
                        }
                    if(Y < 0)
                        Y = 0;
                    // The count from the bottom is flipped so that row 0 of the buffer is the top
                    // edge, the northmost latitude.
                    Y = HeightInPixels - 1 - Y;

                    // This value belongs in TheBuffer[Y][X]
                    // NA marks a missing value, which stays masked out
                    if(!Temp.equals("NA"))
                        {
                        Value = Float.parseFloat(Temp);
                        TheBuffer[Y][X] = Value;
                        // Duplicate coordinates that land on the same cell overwrite each other,
                        // so the last value read wins.
                        TheMask[Y][X] = -1;
                        }
                    }
                }

            // The mask is attached only after the whole file has been parsed, so a parse failure
            // leaves the raster without it.
            TheRaster.SetMaskMatrix(TheMask);
            }
        finally
            {
            EndProgress();
            }
        }


    @Override public void SaveRasterToFile(STRaster TheRaster, boolean ShowDialogs) throws Exception
        {
        String Temp = "";
        FileWriter TheFileWriter = null;
        BufferedWriter TheBufferedWriter = null;

        // This quick and dirty handler supports only single-band rasters
        if(TheRaster.GetNumBands() != 1)
            throw(new Exception("Sorry, only 1-band rasters are supported.  Please use 'Extract Band' to remove the band you'd like to save"));

        // Let's open the file
        try
            {
            // FileWriter truncates any existing file at this path before anything is written.
            TheFileWriter = new FileWriter(new File(GetPath()));
            TheBufferedWriter = new BufferedWriter(TheFileWriter);

            // First let's transfer the header information
            // Note that the header has a different format from WorldFiles
            // so we currently won't write a world file
            double RefX = TheRaster.GetRefX();
            // RefHeight is negative, so adding it moves from the top edge down to the lower-left
            // corner.
            double RefBottom = TheRaster.GetRefY() + TheRaster.GetRefHeight(); // Note to get the bottom, we add (not subtract because it's already negative)
            // The cell size is the pixel width, taken from the width. For example, a reference
            // width of 100 over 50 pixels gives a cell size of 2.
            double CellSize = TheRaster.GetRefWidth() / TheRaster.GetWidthInPixels();
            int WidthInPixels = TheRaster.GetWidthInPixels();
            int HeightInPixels = TheRaster.GetHeightInPixels();

            // Start printing
            // The header row follows R's tab-separated table: the quoted latitudes of the pixel
            // centers, from the bottom row up, and each line below holds one column of pixels
            // from the bottom up after its quoted longitude. Masked cells are written as NA.
            TheBufferedWriter.write("\"\"");
            for(int y = HeightInPixels - 1; y >= 0; y--)
                TheBufferedWriter.write("\t\"" + (TheRaster.GetRefY() + (y + 0.5) * TheRaster.GetPixelRefHeight()) + "\"");
            TheBufferedWriter.write("\r\n");

            // A mask value of 0 marks a cell without data
            byte[][] TheMask = TheRaster.GetMaskMatrix();

            // Prepare to shove elements in from the whole buffer
            String Token = "";
            char[] TokenArray = null;
            // One row's text must fit in this buffer of one million characters. Wide rows of long
            // float text overflow it and throw, and the error is rethrown as a generic write
            // failure.
            char[] OutputArray = new char[1000000];

            // I'll go per row and then write the entire row
            int TokenLength = 0;
            int Length = 0;
            StartProgress("Saving to an ASCII file", "Saving to an ASCII file");

            // Write matrix data based on the raster's data type
            switch(TheRaster.GetDataType())
                {
                // The & 0xFF mask reads each byte as unsigned, giving values from 0 to 255 instead
                // of -128 to 127.
                case UINT8 :
                    {
                    int Value = 0;
                    byte[][] TheByteBuffer = TheRaster.GetMatrixOfBytes();

                    // Start with the byte buffer
                    for(int x = 0; x < WidthInPixels; x++)
                        {
                        // Approximate progress, not too important to be accurate here
                        UpdateProgress("Writing " +(x + 1) + " lines of " + WidthInPixels, 0, WidthInPixels, x);

                        // Print all the elements in this line
                        TheBufferedWriter.write("\"" + (RefX + (x + 0.5) * CellSize) + "\"");
                        for(int y = HeightInPixels - 1; y >= 0; y--)
                            {
                            // We'll handle the byteness here
                            Value = TheByteBuffer[y][x] & 0xFF;
                            Token = "\t" + Integer.toString(Value);
                            if((TheMask != null) && (TheMask[y][x] == 0))
                                Token = "\tNA";
                            // Convert the string to a chararray so we can copy it all at once
                            TokenArray = Token.toCharArray();
                            TokenLength = TokenArray.length;
                            for(int i = 0; i < TokenLength; i++)
                                OutputArray[Length++] = TokenArray[i];
                            }

                        // Write this line
                        TheBufferedWriter.write(OutputArray, 0, Length);

                        // Close the current line
                        TheBufferedWriter.write("\r\n");

                        // Start over
                        Length = 0;
                        }
                    break;
                    }
                // UINT16 shares this branch, and its values are read as unsigned when
                // printed.
                case INT16 :
                case UINT16 :
                    {
                    short Value = 0;
                    short[][] TheShortBuffer = TheRaster.GetMatrixOfShorts();

                    // Consider optimizing by writing straight to the file
                    // instead of copying to a temp char array
                    double StartTime = System.nanoTime();

                    // Go through the short buffer
                    for(int x = 0; x < WidthInPixels; x++)
                        {
                        // Approximate progress, not too important to be accurate here
                        UpdateProgress("Writing " +(x + 1) + " lines of " + WidthInPixels, 0, WidthInPixels, x);
                        // Index is computed but never read.
                        int Index = x * TheRaster.GetSamplesPerLine();

                        // Print all the elements in this line
                        TheBufferedWriter.write("\"" + (RefX + (x + 0.5) * CellSize) + "\"");
                        for(int y = HeightInPixels - 1; y >= 0; y--)
                            {
                            Value = TheShortBuffer[y][x];

                            // We convert the value to a string...
                            Token = "\t" + Integer.toString(TheRaster.GetDataType() == STRaster.DATA_TYPE.UINT16 ? Value & 0xFFFF : Value);
                            if((TheMask != null) && (TheMask[y][x] == 0))
                                Token = "\tNA";

                            // Convert the string to a chararray so we can copy it all at once
                            TokenArray = Token.toCharArray();
                            TokenLength = TokenArray.length;
                            for(int i = 0; i < TokenLength; i++)
                                OutputArray[Length++] = TokenArray[i];
                            }

                        // Write this line
                        TheBufferedWriter.write(OutputArray, 0, Length);

                        // Close the current line
                        TheBufferedWriter.write("\r\n");

                        // Start over
                        Length = 0;
                        }

                    // Diagnostic
                    double Duration = System.nanoTime() - StartTime;
                    break;
                    }
                case INT32 :
                    {
                    // Build the contents
                    int[][] TheIntBuffer = TheRaster.GetMatrixOfInts();

                    for(int x = 0; x < WidthInPixels; x++)
                        {
                        // Approximate progress, not too important to be accurate here
                        UpdateProgress("Writing " +(x + 1) + " lines of " + WidthInPixels, 0, WidthInPixels, x);
                        Temp = "";

                        // Get the index into the buffer
                        int Index = x * TheRaster.GetSamplesPerLine();

                        // Print all the elements in this line
                        TheBufferedWriter.write("\"" + (RefX + (x + 0.5) * CellSize) + "\"");
                        for(int y = HeightInPixels - 1; y >= 0; y--)
                            {
                            // We'll handle the int32'ness here
                            int Value = TheIntBuffer[y][x];

                            // Build the string for this value
                            Token = "\t" + Integer.toString(Value);
                            if((TheMask != null) && (TheMask[y][x] == 0))
                                Token = "\tNA";

                            // Convert the string to a chararray so we can copy it all at once
                            TokenArray = Token.toCharArray();
                            TokenLength = TokenArray.length;
                            for(int i = 0; i < TokenLength; i++)
                                OutputArray[Length++] = TokenArray[i];
                            }

                        // Write this line
                        TheBufferedWriter.write(OutputArray, 0, Length);

                        // Close the current line
                        TheBufferedWriter.write("\r\n");

                        // Start over
                        Length = 0;
                        }
                    break;
                    }
                case FLOAT32 :
                    {
                    // Build the contents
                    float[][] TheFloatBuffer = TheRaster.GetMatrixOfFloats();

                    for(int x = 0; x < WidthInPixels; x++)
                        {
                        // Approximate progress, not too important to be accurate here
                        UpdateProgress("Writing the raster to the file", 0, WidthInPixels, x);
                        Temp = "";

                        // Get the index into the buffer
                        int Index = x * TheRaster.GetSamplesPerLine();

                        // Print all the elements in this line
                        TheBufferedWriter.write("\"" + (RefX + (x + 0.5) * CellSize) + "\"");
                        for(int y = HeightInPixels - 1; y >= 0; y--)
                            {
                            // We'll handle the float'ness here
                            float Value = TheFloatBuffer[y][x];

                            // Build the string for this value
                            Token = "\t" + Float.toString(Value);
                            if((TheMask != null) && (TheMask[y][x] == 0))
                                Token = "\tNA";

                            // Convert the string to a chararray so we can copy it all at once
                            TokenArray = Token.toCharArray();
                            TokenLength = TokenArray.length;
                            for(int i = 0; i < TokenLength; i++)
                                OutputArray[Length++] = TokenArray[i];
                            }

                        // Write this line
                        TheBufferedWriter.write(OutputArray, 0, Length);

                        // Close the current line
                        TheBufferedWriter.write("\r\n");

                        // Start over
                        Length = 0;
                        }
                    break;
                    }
                case FLOAT64 :
                    {
                    // Build the contents
                    double[][] TheDoubleBuffer = TheRaster.GetMatrixOfDoubles();

                    for(int x = 0; x < WidthInPixels; x++)
                        {
                        // Approximate progress, not too important to be accurate here
                        UpdateProgress("Writing " +(x + 1) + " lines of " + WidthInPixels, 0, WidthInPixels, x);
                        Temp = "";

                        // Get the index into the buffer
                        int Index = x * TheRaster.GetSamplesPerLine();

                        // Print all the elements in this line
                        TheBufferedWriter.write("\"" + (RefX + (x + 0.5) * CellSize) + "\"");
                        for(int y = HeightInPixels - 1; y >= 0; y--)
                            {
                            // We'll handle the double'ness here
                            double Value = TheDoubleBuffer[y][x];

                            // Build the string for this value
                            Token = "\t" + Double.toString(Value);
                            if((TheMask != null) && (TheMask[y][x] == 0))
                                Token = "\tNA";

                            // Convert the string to a chararray so we can copy it all at once
                            TokenArray = Token.toCharArray();
                            TokenLength = TokenArray.length;
                            for(int i = 0; i < TokenLength; i++)
                                OutputArray[Length++] = TokenArray[i];
                            }

                        // Write this line
                        TheBufferedWriter.write(OutputArray, 0, Length);

                        // Close the current line
                        TheBufferedWriter.write("\r\n");

                        // Start over
                        Length = 0;
                        }
                    break;
                    }
                default :
                    // Other data types write only the header and no cell rows.
                    break;
                } // end of switch on data type

            // Disable the worldfile for the base class
            SetWriteWorldFile(false);

            // Let the parent class write the file as well
            super.SaveRasterToFile(TheRaster, false);
            }
        catch(Exception e)
            {
            // Was this a cancellation?
            if(!(e instanceof STExceptionUserCanceled))
                // It was a real error
                throw(new Exception("Sorry, there was a problem writing the file"));
            }

        // Close everything
        finally
            {
            // The buffered writer is closed first so it flushes its contents into the FileWriter
            // before that writer closes.
            if(TheBufferedWriter != null) TheBufferedWriter.close();
            if(TheFileWriter != null) TheFileWriter.close();
            EndProgress();
            };

        // Should we write a .prj file?
        if(WritePRJFile && TheRaster.GetRefSystem() != null)
            {
            SaveToFile(TheRaster.GetRefSystem());
            }
        }


    ////// CONSTRUCTOR
    //
    public STRRaster() throws Exception
        {
        // Initialize your members here
        SetName("R Raster File Handler");
        }


    ////// METHODS
    //
    public STRaster.DATA_TYPE GetDataType()
        {
        return DataType;
        }


    public void SetDataType(STRaster.DATA_TYPE New)
        {
        DataType = New;
        }


    public void SetWritePRJFile(boolean New)
        {
        WritePRJFile = New;
        }


    public boolean GetWritePRJFile()
        {
        return WritePRJFile;
        }
    }
