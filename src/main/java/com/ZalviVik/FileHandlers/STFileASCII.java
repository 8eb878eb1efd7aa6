/*
 * Reads and writes rasters in the ASCII GRID text format: a six-line header of name/value pairs
 * (ncols, nrows, xllcorner, yllcorner, cellsize, NODATA_value), then one text line of samples per
 * raster row. ReadRaster first calls ReadRasterInfo to turn the header into pixel size, bounds and
 * no-data settings. It then loads the header plus one line per row, allocates the raster in the
 * handler's chosen data type, and passes the lines to ConvertLines, which parses the tokens for
 * that type and builds the validity mask. SaveRasterToFile goes the other way: it writes the
 * header and rows from the typed buffers, hands over to the superclass, and may write a .prj file.
 * The DataType, UseNoDataValue and NoDataValue fields are shared by both directions, and
 * ReadRasterInfo overwrites the last two from each header it parses.
 */
package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Exception.STExceptionUserCanceled;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileRaster;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STStringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.StringTokenizer;

/**
   <p>The ASCII file class reads and writes <i>STRaster</i> objects from and to ASCII GRID files.</p>
**/
   public class STFileASCII extends STFileRaster
{
   /**
    * Kept static, so every instance reports this same single entry; the two boolean flags are
    * passed to STFileFormatter as given.
    */
   private static STFileFormatter[] TheFileFormats = new STFileFormatter[] 
   { 
      new STFileFormatter(STFileASCII.class, "ASCII GRID", "asc", true, true),
   };
   
   /**
    * The text holds no sample type, so this decides the buffer type allocated on load; FLOAT32 is
    * the default, which is why GetProperties stores only other values.
    */
   private STRaster.DATA_TYPE DataType = STRaster.DATA_TYPE.FLOAT32;
   /**
    * Controls whether a mask is built on load and whether masked pixels are written as NoDataValue
    * on save; ReadRasterInfo sets it to true only when the header has a NODATA_value line.
    */
   private boolean UseNoDataValue = true;
   /**
    * On read, it is narrowed to the raster's type before comparison; on save, masked samples get
    * the same narrowing.
    */
   private double NoDataValue = -9999;
   private boolean WritePRJFile = true;
      // If true, a .prj file is written if there is a reference system
      

   private void ConvertLines(STRaster TheRaster, String[] Lines) throws Exception
   {
      // The six header lines come first, so text line y fills raster row y - 6.
      int Offset = 6;
      
      try
      {
         StartProgress("Reading file", "Converting lines");
         
         // MaskMatrix stays null when the header had no NODATA_value, and that turns off every
         // mask test below.
         byte[][] MaskMatrix = null;
         if (UseNoDataValue == true)
         {
            // Each loop below marks a pixel -1 as soon as any of its band samples differs from the
            // no-data value; SaveRasterToFile treats a mask cell of 0 as no data.
            TheRaster.SetupMask(0);
            MaskMatrix = TheRaster.GetMaskMatrix();
         }

         String Line = null;
         int SampleIndex = 0;
         String Token = null;
         int TheWidthInPixels = TheRaster.GetWidthInPixels();
         int NumBands = TheRaster.GetNumBands();
         switch (TheRaster.GetDataType())
         {
            case UINT8: 
               // Byte rows are split on spaces only, without the tab cleanup used by the other
               // types; StringTokenizer skips runs of spaces, but text separated by tabs stays in
               // one token.
               byte[][] TheByteBuffer = TheRaster.GetMatrixOfBytes(); 
               int IntNoDataValue = (int)NoDataValue;
               int Temp = 0;
               for (int y = Offset; y < Lines.length; y++)
               {
                  UpdateProgress("Converting text to 8-bit integers", 0, Lines.length, y);
                  
                  Line = Lines[y];
                  if (Line == null) throw new Exception("Sorry, the file is too short");
                  SampleIndex = 0;
                  StringTokenizer TheTokenizer = new StringTokenizer(Line, " ");
                  // SampleIndex walks the interleaved row, with the band samples of one pixel side
                  // by side, so with 3 bands pixel x fills columns 3x to 3x+2; a pixel or band
                  // with no token left is not written.
                  for (int x = 0; x < TheWidthInPixels; x++)
                  {
                     if (TheTokenizer.hasMoreTokens())
                     {
                        for (int Band = 0; Band < NumBands; Band++)
                        {
                           if (TheTokenizer.hasMoreTokens())
                           {
                              Token = TheTokenizer.nextToken();
                              Temp = STStringUtil.ParseInt(Token, false);
                              // The no-data test uses the parsed int before it is narrowed, so 255
                              // is stored as byte -1 but matches only a no-data value of exactly
                              // 255, and -9999 matches -9999.
                              TheByteBuffer[y - Offset][SampleIndex] = (byte)Temp;
                              if ((MaskMatrix != null) && (Temp != IntNoDataValue)) MaskMatrix[y - Offset][x] = -1;
                              SampleIndex++;
                           } // If there is band data
                        } // For each band
                     } // If there is pixel data
                  } // For each pixel
               } // For each line   
               break; 

            case INT16: case UINT16:
               short[][] TheShortBuffer = TheRaster.GetMatrixOfShorts(); 
               // Both sides of the test are shorts, so a NODATA_value of 65535 becomes -1 and
               // matches a UINT16 sample read as 65535.
               short ShortNoDataValue = (short)(int)NoDataValue;
               short Value = 0;
               for (int y = Offset; y < Lines.length; y++)
               {
                  UpdateProgress("Converting text to 16-bit integers", 0, Lines.length, y);
                  
                  Line = Lines[y];
                  if (Line == null) throw new Exception("Sorry, the file is too short");
                  // Tabs become spaces and, after trimming, runs of spaces collapse to one, so
                  // split yields no empty tokens between samples.
                  Line = Line.replaceAll("\t", " ");
                  Line = Line.trim().replaceAll(" +", " ");
                  SampleIndex = 0;
                  String[] Tokens = Line.split(" ");
                  int NumTokens = Tokens.length;
                  // The loops stop at whichever runs out first, the pixels of the row or its
                  // tokens, so a short line leaves the rest of the row as it was and extra tokens
                  // are ignored.
                  for (int x = 0; (x < TheWidthInPixels) && (SampleIndex < NumTokens); x++)
                  {
                     for (int Band = 0; (Band < NumBands) && (SampleIndex < NumTokens); Band++)
                     {
                        Token = Tokens[SampleIndex];
                        Token = Token.trim();
                        // UINT16 text is parsed as an int and narrowed, so 0 to 65535 are kept as
                        // the bit pattern of a short; INT16 text is parsed as a short directly.
                        Value = (TheRaster.GetDataType() == STRaster.DATA_TYPE.UINT16) ? (short)STStringUtil.ParseInt(Token, false) : STStringUtil.ParseShort(Token, false);
                        TheShortBuffer[y - Offset][SampleIndex] = Value;
                        if ((MaskMatrix != null) && (Value != ShortNoDataValue)) MaskMatrix[y - Offset][x] = -1;
                        SampleIndex++;
                     } // For each band
                  } // For each pixel
               } // For each line   
               break; 
               
            case INT32:
               int[][] TheIntBuffer = TheRaster.GetMatrixOfInts(); 
               // Reuses the local declared in the UINT8 case, since all cases share the switch's
               // scope.
               IntNoDataValue = (int)NoDataValue;
               int IntValue = 0;
               for (int y = Offset; y < Lines.length; y++)
               {
                  UpdateProgress("Converting text to 32-bit integers", 0, Lines.length, y);
                  
                  Line = Lines[y];
                  if (Line == null) throw new Exception("Sorry, the file is too short");
                  Line = Line.replaceAll("\t", " ");
                  Line = Line.trim().replaceAll(" +", " ");
                  SampleIndex = 0;
                  String[] Tokens = Line.split(" ");
                  int NumTokens = Tokens.length;
                  for (int x = 0; (x < TheWidthInPixels) && (SampleIndex < NumTokens); x++)
                  {
                     for (int Band = 0; (Band < NumBands) && (SampleIndex < NumTokens); Band++)
                     {
                        Token = Tokens[SampleIndex];
                        Token = Token.trim();
                        IntValue = STStringUtil.ParseInt(Token, false);
                        TheIntBuffer[y - Offset][SampleIndex] = IntValue;
                        if ((MaskMatrix != null) && (IntValue != IntNoDataValue)) MaskMatrix[y - Offset][x] = -1;
                        SampleIndex++;
                     } // For each band
                  } // For each pixel
               } // For each line   
               break; 
               
            case FLOAT32:
               float[][] TheFloatBuffer = TheRaster.GetMatrixOfFloats(); 
               // No-data is narrowed to float before the comparison, so it matches a sample parsed
               // from the same text; only exact equality counts.
               float FloatNoDataValue = (float)NoDataValue;
               float FloatValue = 0;
               for (int y = Offset; y < Lines.length; y++)
               {
                  UpdateProgress("Converting text to 32-bit floating point values", 0, Lines.length, y);
                  
                  Line = Lines[y];
                  if (Line == null) throw new Exception("Sorry, the file is too short");
                  Line = Line.replaceAll("\t", " ");
                  Line = Line.trim().replaceAll(" +", " ");
                  SampleIndex = 0;
                  String[] Tokens = Line.split(" ");
                  int NumTokens = Tokens.length;
                  for (int x = 0; (x < TheWidthInPixels) && (SampleIndex < NumTokens); x++)
                  {
                     for (int Band = 0; (Band < NumBands) && (SampleIndex < NumTokens); Band++)
                     {
                        Token = Tokens[SampleIndex];
                        Token = Token.trim();
                        FloatValue = STStringUtil.ParseFloat(Token, false);
                        TheFloatBuffer[y - Offset][SampleIndex] = FloatValue;
                        if ((MaskMatrix != null) && (FloatValue != FloatNoDataValue)) MaskMatrix[y - Offset][x] = -1;
                        SampleIndex++;
                     } // For each band
                  } // For each pixel
               } // For each line   
               break; 
               
            case FLOAT64:
               double[][] TheDoubleBuffer = TheRaster.GetMatrixOfDoubles();
               double DoubleValue = 0;
               for (int y = Offset; y < Lines.length; y++)
               {
                  UpdateProgress("Converting text to 64-bit floating point values", 0, Lines.length, y);
                  
                  Line = Lines[y];
                  if (Line == null) throw new Exception("Sorry, the file is too short");
                  Line = Line.replaceAll("\t", " ");
                  Line = Line.trim().replaceAll(" +", " ");
                  SampleIndex = 0;
                  String[] Tokens = Line.split(" ");
                  int NumTokens = Tokens.length;
                  for (int x = 0; (x < TheWidthInPixels) && (SampleIndex < NumTokens); x++)
                  {
                     for (int Band = 0; (Band < NumBands) && (SampleIndex < NumTokens); Band++)
                     {
                        Token = Tokens[SampleIndex];
                        Token = Token.trim();
                        DoubleValue = STStringUtil.ParseDouble(Token, false);
                        TheDoubleBuffer[y - Offset][SampleIndex] = DoubleValue;
                        // The double case compares against NoDataValue exactly as it was parsed
                        // from the header, without a cast.
                        if ((MaskMatrix != null) && (DoubleValue != NoDataValue)) MaskMatrix[y - Offset][x] = -1;
                        SampleIndex++;
                     } // For each band
                  } // For each pixel
               } // For each line
               break; 
         } // Switch data type
      } // Try
      finally
      {
         // Runs even when parsing throws, so the progress opened above is always closed.
         EndProgress();
      } // Finally
   } // Helper function to convert lines of text into a raster

   /**
    * Writes DataType, NoDataValue and WritePRJFile under a child object named STFileASCII, after
    * the superclass properties; UseNoDataValue is not written.
    */
   public void WriteProperties(STJSONWriter TheWriter) throws Exception
   {
      super.WriteProperties(TheWriter);
      
      TheWriter.OpenObject("STFileASCII");
      TheWriter.Write("DataType", DataType);
      TheWriter.Write("NoDataValue", NoDataValue);
      TheWriter.Write("WritePRJFile", WritePRJFile);
      TheWriter.CloseObject();
   } // WriteProperties

   public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
   {
      super.ReadProperties(ParentNode);
   
      // A missing STFileASCII node leaves all three fields as they were, and each Get falls back
      // to the field's current value.
      STJSONReaderNode MyNode = ParentNode.GetChildNode("STFileASCII");
      if (MyNode != null)
      {
         DataType = (STRaster.DATA_TYPE)MyNode.Get("DataType", DataType);
         NoDataValue = MyNode.Get("NoDataValue", NoDataValue);
         WritePRJFile = MyNode.Get("WritePRJFile", WritePRJFile);
      } // If we found the STFileASCII node
   } // ReadProperties   

   public void GetProperties(STProperties TheSettings) throws Exception
   {
      super.GetProperties(TheSettings);

      // DataType is added only when it differs from the FLOAT32 default.
      if (DataType != STRaster.DATA_TYPE.FLOAT32) TheSettings.Add(STFileASCII.class, "DataType", DataType);
   } // GetProperties
      
   public void SetProperties(STProperties TheSettings) throws Exception
   {
      super.SetProperties(TheSettings);
      
      // The current DataType is the fallback when the settings hold no entry for it.
      DataType = (STRaster.DATA_TYPE)TheSettings.Get(STFileASCII.class, "DataType", DataType);
   } // SetProperties
            
   public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
   {
      super.AddSettingsPanels(TheDialog);
      
      // The Settings tab is always added; the Source tab only in LOAD mode.
      TheDialog.AddTabPanel("Settings", new STFileASCIIPanel(), true);
      if (GetMode() == STIO.MODE.LOAD)
      {
         TheDialog.AddTabPanel("Source", new STFileASCIILoadPanel(), true);
      } // If we are loading
   } // AddSettingsPanels

   public STFileFormatter[] GetFileFormats(Class TheClass) throws Exception
   {
      // The class argument is not used; every call returns the same static array.
      return TheFileFormats;
   } // GetFileFormats

   /**
    * Both loading and saving offer a dialog, whose tabs come from AddSettingsPanels.
    */
   public boolean HasLoadDialog()
   {
      return true;
   } // HasLoadDialog
      
   public boolean HasSaveDialog()
   {
      return true;
   } // HasSaveDialog

   public void ReadRasterInfo(STRaster TheInfo) throws Exception
   {
      // Defaults used when a header line is absent: bottom edge 0 and a cell size of 1.
      double RefBottom = 0;
      double PixelRefWidth = 1;

      if (TheInfo == null) TheInfo = new STRaster();
      // The no-data settings are reset before parsing, so values set earlier through
      // SetUseNoDataValue or SetNoDataValue are replaced by this header, and a header without
      // NODATA_value turns the mask off.
      UseNoDataValue = false;
      NoDataValue = 0;
      STBounds TheBounds = new STBounds();
      // Only the six header lines are loaded here; each must hold a name token followed by a value
      // token.
      String[] Lines = STFileText.LoadLines(GetPath(), 6, STFileText.CHARSET.ASCII);
      String Line;
      for (int i = 0; i <= 5; i++)
      {
         Line = Lines[i];
         // Tabs become spaces and double spaces are halved; the tokenizer then takes the first two
         // tokens as name and value.
         Line = Line.replaceAll("\t", " ");
         Line = Line.replaceAll("  ", " ");
         StringTokenizer TheTokenizer = new StringTokenizer(Line, " ");
         String Name = TheTokenizer.nextToken();
         String Value = TheTokenizer.nextToken();
         // Names match case-insensitively and in any order among the six lines; unknown names are
         // ignored.
         if (Name.equalsIgnoreCase("ncols")) TheInfo.SetWidthInPixels(Integer.parseInt(Value));
         else if (Name.equalsIgnoreCase("nrows")) TheInfo.SetHeightInPixels(Integer.parseInt(Value));
         else if (Name.equalsIgnoreCase("cellsize")) PixelRefWidth = Double.parseDouble(Value);
         else if (Name.equalsIgnoreCase("xllcorner")) TheBounds.SetXMin(Double.parseDouble(Value));
         else if (Name.equalsIgnoreCase("yllcorner")) RefBottom = Double.parseDouble(Value);
         else if (Name.equalsIgnoreCase("NODATA_value"))
         {
            UseNoDataValue = true;
            NoDataValue = Double.parseDouble(Value);
         } // If this line defines the no data value
      }
      // Example: ncols 4, nrows 3, cellsize 10 and yllcorner 200 give RefWidth 40, RefHeight -30
      // and RefY 230, the top edge.
      double RefWidth = PixelRefWidth * TheInfo.GetWidthInPixels();
      // Height is stored negative, so the bounds run downward from YMax; one cell size serves both
      // axes.
      double RefHeight = -PixelRefWidth * TheInfo.GetHeightInPixels();
      // Subtracting the negative height moves from the bottom edge up to the top edge.
      double RefY = RefBottom - RefHeight;
      
      TheBounds.SetYMax(RefY);
      TheBounds.SetWidth(RefWidth);
      TheBounds.SetHeight(RefHeight);
      TheInfo.SetBounds(TheBounds);
   } // ReadRasterInfo

   public void ReadRaster(STRaster TheRaster) throws Exception
   {
      // The caller must pass an existing raster; its size and type are set below.
      if (TheRaster == null) throw new Exception("Sorry, the raster must be allocated");
      
      try
      {
         StartProgress("Reading file", "Loading the lines");
         
         UpdateProgress("Loading raster information", 0, 3, 0);
         // The header has to be read first: it sets the height that decides how many lines to
         // load, and the no-data settings ConvertLines relies on.
         ReadRasterInfo(TheRaster);

         UpdateProgress("Reading the lines from the file", 0, 3, 1);
         int Offset = 6;
         // With nrows 3 this loads 9 lines, six of header and three of samples.
         int NumLines = Offset + TheRaster.GetHeightInPixels();
         String[] Lines = STFileText.LoadLines(GetPath(), NumLines, STFileText.CHARSET.ASCII);

         // The type comes from this handler's DataType, not from the file, and must be set before
         // Allocate so that the matching buffer exists for ConvertLines to fill.
         TheRaster.SetDataType(DataType);
         TheRaster.Allocate();

         UpdateProgress("Converting the lines from text", 0, 3, 2);
         ConvertLines(TheRaster, Lines);
      } // Try
      finally
      {
         EndProgress();
      } // Finally
   } // ReadRaster

   public void SaveRasterToFile(STRaster TheRaster, boolean ShowDialogs) throws Exception
   {
      FileWriter TheFileWriter = null;
      BufferedWriter TheBufferedWriter = null;
      
      try
      {
         TheFileWriter = new FileWriter(new File(GetPath()));
         TheBufferedWriter = new BufferedWriter(TheFileWriter);
         
         double RefX = TheRaster.GetRefX();
         // RefHeight is negative in the convention ReadRasterInfo uses, so adding it to the top
         // edge gives the bottom: RefY 230 with height -30 writes yllcorner 200.
         double RefBottom = TheRaster.GetRefY() + TheRaster.GetRefHeight();
         // Only the horizontal pixel size is written; for example, RefWidth 40 over 4 pixels gives
         // cellsize 10.
         double CellSize = TheRaster.GetRefWidth() / TheRaster.GetWidthInPixels();
         
         int WidthInPixels = TheRaster.GetWidthInPixels();
         int HeightInPixels = TheRaster.GetHeightInPixels();
         int NumBands = TheRaster.GetNumBands();

         // Header lines end in CRLF; the padded names read back as separate name and value tokens
         // in ReadRasterInfo.
         TheBufferedWriter.write("ncols         " + WidthInPixels + "\r\n");
         TheBufferedWriter.write("nrows         " + HeightInPixels + "\r\n");
         TheBufferedWriter.write("xllcorner     " + RefX + "\r\n");
         TheBufferedWriter.write("yllcorner     " + RefBottom + "\r\n");
         TheBufferedWriter.write("cellsize      " + CellSize + "\r\n");
         // For UINT8 the header shows no-data as the byte it becomes when written, so -9999
         // appears as 241, the same text the masked samples get.
         double HeaderNoDataValue = (TheRaster.GetDataType() == STRaster.DATA_TYPE.UINT8) ? ((int)NoDataValue & 0xFF) : NoDataValue;
         // Whole values print without a fraction, such as -9999 rather than -9999.0; other values
         // use Double.toString.
         TheBufferedWriter.write("NODATA_value  " + ((HeaderNoDataValue == (long)HeaderNoDataValue) ? Long.toString((long)HeaderNoDataValue) : Double.toString(HeaderNoDataValue)) + "\r\n");

         String Token = "";
         char[] TokenArray = null;
         // One row's text, all bands included, is built here before a single write and must fit in
         // these 1,000,000 characters.
         char[] OutputArray = new char[1000000];
         int TokenLength = 0;
         int Length = 0; 
         byte[][] TheMask = null;
         
         // TheMask stays null when UseNoDataValue is off, and then every sample is written as
         // stored; otherwise a mask cell of 0 writes the no-data value for all bands of that
         // pixel.
         if (UseNoDataValue == true) TheMask = TheRaster.GetMaskMatrix();
         
         StartProgress("Saving to an ASCII file", "Saving to an ASCII file");
         switch (TheRaster.GetDataType())
         {
            case UINT8: 
               int Value = 0;
               byte[][] TheByteBuffer = TheRaster.GetMatrixOfBytes();
               for (int y = 0; y < HeightInPixels; y++)
               {
                  UpdateProgress("Writing " + (y + 1) + " lines of " + HeightInPixels, 0, HeightInPixels, y);
                  int SampleIndex = 0;
                  for (int x = 0; x < WidthInPixels; x++)
                  {
                     for (int Band = 0; Band < NumBands; Band++)
                     {
                        if ((TheMask != null) && (TheMask[y][x] == 0)) Value = (int)NoDataValue & 0xFF;
                        else Value = TheByteBuffer[y][SampleIndex] & 0xFF;
                        SampleIndex++;
                        // Every sample, the last on the row included, is followed by a space.
                        Token = Integer.toString(Value) + " ";
                        TokenArray = Token.toCharArray();
                        TokenLength = TokenArray.length;
                        for (int i = 0; i < TokenLength; i++) OutputArray[Length++] = TokenArray[i];
                     }   
                  }   

                  // The row goes out in one write followed by CRLF, and Length is reset so the
                  // next row starts at the front of the buffer.
                  TheBufferedWriter.write(OutputArray, 0, Length);
                  TheBufferedWriter.write("\r\n");
                  Length = 0;
               }   
               break; 

            case INT16: case UINT16:
               int Value16 = 0;
               short[][] TheShortBuffer = TheRaster.GetMatrixOfShorts();
               double StartTime = System.nanoTime();
               for (int y = 0; y < HeightInPixels; y++)
               {
                  UpdateProgress("Writing " + (y + 1) + " lines of " + HeightInPixels, 0, HeightInPixels, y);
                  int SampleIndex = 0;
                  for (int x = 0; x < WidthInPixels; x++)
                  {
                     for (int Band = 0; Band < NumBands; Band++)
                     {
                        // Masked 16-bit samples print the no-data value narrowed to a signed
                        // short.
                        if ((TheMask != null) && (TheMask[y][x] == 0)) Value16 = (short)(int)NoDataValue;
                        else Value16 = (TheRaster.GetDataType() == STRaster.DATA_TYPE.UINT16) ? (TheShortBuffer[y][SampleIndex] & 0xFFFF) : TheShortBuffer[y][SampleIndex];
                        SampleIndex++;
                        Token = Integer.toString(Value16) + " ";
                        TokenArray = Token.toCharArray();
                        TokenLength = TokenArray.length;
                        for (int i = 0; i < TokenLength; i++) OutputArray[Length++] = TokenArray[i];
                     }   
                  }   

                  TheBufferedWriter.write(OutputArray, 0, Length);
                  TheBufferedWriter.write("\r\n");
                  Length = 0;
               }   
               break; 

            case INT32:
               int Value32 = 0;
               int[][] TheIntBuffer = TheRaster.GetMatrixOfInts();
               for (int y = 0; y < HeightInPixels; y++)
               {
                  UpdateProgress("Writing " + (y + 1) + " lines of " + HeightInPixels, 0, HeightInPixels, y);
                  int SampleIndex = 0;
                  for (int x = 0; x < WidthInPixels; x++)
                  {
                     for (int Band = 0; Band < NumBands; Band++)
                     {
                        if ((TheMask != null) && (TheMask[y][x] == 0)) Value32 = (int)NoDataValue;
                        else Value32 = TheIntBuffer[y][SampleIndex];
                        SampleIndex++;
                        Token = Integer.toString(Value32) + " ";
                        TokenArray = Token.toCharArray();
                        TokenLength = TokenArray.length;
                        for (int i = 0; i < TokenLength; i++) OutputArray[Length++] = TokenArray[i];
                     }   
                  }   

                  TheBufferedWriter.write(OutputArray, 0, Length);
                  TheBufferedWriter.write("\r\n");
                  Length = 0;
               }   
               break; 

            case FLOAT32:
               float ValueF = 0;
               float[][] TheFloatBuffer = TheRaster.GetMatrixOfFloats();
               for (int y = 0; y < HeightInPixels; y++)
               {
                  UpdateProgress("Writing the raster to the file", 0, HeightInPixels, y);
                  int SampleIndex = 0;
                  for (int x = 0; x < WidthInPixels; x++)
                  {
                     for (int Band = 0; Band < NumBands; Band++)
                     {
                        if ((TheMask != null) && (TheMask[y][x] == 0)) ValueF = (float)NoDataValue;
                        else ValueF = TheFloatBuffer[y][SampleIndex];
                        SampleIndex++;
                        // Float.toString gives digits that single out this float, so parsing the
                        // text back as a float yields the same value.
                        Token = Float.toString(ValueF) + " ";
                        TokenArray = Token.toCharArray();
                        TokenLength = TokenArray.length;
                        for (int i = 0; i < TokenLength; i++) OutputArray[Length++] = TokenArray[i];
                     }   
                  }   
                  
                  TheBufferedWriter.write(OutputArray, 0, Length);
                  TheBufferedWriter.write("\r\n");
                  Length = 0;
               }   
               break; 

            case FLOAT64:
               double ValueD = 0;
               double[][] TheDoubleBuffer = TheRaster.GetMatrixOfDoubles();
               for (int y = 0; y < HeightInPixels; y++)
               {
                  UpdateProgress("Writing " + (y + 1) + " lines of " + HeightInPixels, 0, HeightInPixels, y);
                  int SampleIndex = 0;
                  for (int x = 0; x < WidthInPixels; x++)
                  {
                     for (int Band = 0; Band < NumBands; Band++)
                     {
                        if ((TheMask != null) && (TheMask[y][x] == 0)) ValueD = NoDataValue;
                        else ValueD = TheDoubleBuffer[y][SampleIndex];
                        SampleIndex++;
                        Token = Double.toString(ValueD) + " ";
                        TokenArray = Token.toCharArray();
                        TokenLength = TokenArray.length;
                        for (int i = 0; i < TokenLength; i++) OutputArray[Length++] = TokenArray[i];
                     }   
                  }   
                  
                  TheBufferedWriter.write(OutputArray, 0, Length);
                  TheBufferedWriter.write("\r\n");
                  Length = 0;
               }   
               break; 
         }   
         
         // The world file is switched off before handing over to the superclass, because the
         // header already carries the position and cell size.
         SetWriteWorldFile(false);
         super.SaveRasterToFile(TheRaster, false);
      } // Try
      
      catch (Exception e)
      {
         // Any failure other than a user cancel is replaced by a general message; a cancel is
         // swallowed, so the method returns normally and the .prj step below still runs.
         if (!(e instanceof STExceptionUserCanceled)) throw new Exception("Sorry, there was a problem writing the file");
      } // If there was a real error
      
      finally
      {
         // Closing the buffered writer flushes the last row into the file writer.
         if (TheBufferedWriter != null) TheBufferedWriter.close();
         if (TheFileWriter != null) TheFileWriter.close();
         EndProgress();
      } // Finally
   
      // The .prj file is written after the grid file is closed, and only when enabled and the
      // raster has a reference system.
      if ((WritePRJFile == true) && (TheRaster.GetRefSystem() != null)) 
      {
         SaveToFile(TheRaster.GetRefSystem());
      } // If the .prj file should be saved
   } // SaveRasterToFile

   public STFileASCII() throws Exception
   {
      // Only the name is set; all other settings keep their field defaults.
      SetName("Raster ASCII File Handler");
   } // Constructor

   public STRaster.DATA_TYPE GetDataType()
   {
      return DataType;
   } // GetDataType
   
   /**
    * Takes effect on the next ReadRaster, where it chooses the type of the allocated buffers.
    */
   public void SetDataType(STRaster.DATA_TYPE New)
   {
      DataType = New;
   } // SetDataType
   
   public void SetWritePRJFile(boolean New)
   {
      WritePRJFile = New;
   } // SetWritePRJFile
   
   public boolean GetWritePRJFile()
   {
      return WritePRJFile;
   } // GetWritePRJFile
   
   public void SetUseNoDataValue(boolean New)
   {
      // ReadRasterInfo overwrites this from each header, so a value set here governs saving or
      // lasts only until the next read.
      UseNoDataValue = New;
   } // SetUseNoDataValue
   
   public boolean GetUseNoDataValue()
   {
      return UseNoDataValue;
   } // GetUseNoDataValue
   
   public void SetNoDataValue(double New)
   {
      // Also overwritten by ReadRasterInfo; on save it is narrowed to the raster's type for masked
      // samples.
      NoDataValue = New;
   } // SetNoDataValue

   public double GetNoDataValue()
   {
      return NoDataValue;
   } // GetNoDataValue

} // STFileASCII class
