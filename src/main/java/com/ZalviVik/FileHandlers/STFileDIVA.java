/*
 * Reads and writes a raster as two files that share a base path: a text .grd header, made of
 * bracketed sections holding Key=Value lines, and a raw .gri pixel file. ReadRaster first has
 * ReadRasterInfo parse the [GeoReference] and [Data] sections into a scratch raster. It then hands
 * the .gri to the inherited BIP reader, using the size found there. LoadRefSystemFromFile reads
 * the same header to build a reference system from its projection, datum and map units.
 * SaveRasterToFile writes and closes the header before it writes the pixel matrix to the .gri,
 * either as single bytes or as shorts with the low byte first.
 */
package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.File.STFileBinary;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.SRS.STGCS;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STStringUtil;

import java.io.DataOutputStream;
import java.io.FileOutputStream;

// saving Diva files
//GRD: ascii file format -readable by a text editor
//GRI: binary file format of the data described by the grd file

public class STFileDIVA extends STFileBinary
{
  //-----------------------------------------------------------------------------------
  //Definitions
  //-----------------------------------------------------------------------------------
  private static STFileFormatter[] TheFileFormats = new STFileFormatter[]{new STFileFormatter(STFileDIVA.class,"DIVA",new String[]{"gri","grd"},true,true)};

  //-----------------------------------------------------------------------------------
  //Utility Methods
  //-----------------------------------------------------------------------------------
  public STFileFormatter[] GetFileFormats(Class TheClass) throws Exception
  {
    // The same single-entry array is returned whatever class is asked about.
    return TheFileFormats;
  }
  // Found by its extension, as the other handlers are, not by the .hdr header that the binary
  // handler looks for
  public STFileFormatter GetFileFormatForPath(String FilePath, STIO.MODE TheMode) throws Exception
  {
    // FindInArray gives -1 when the extension is not in the list, so a path ending in gri or grd
    // gets the one DIVA formatter and any other path gets null.
    return (STArrayUtil.FindInArray(TheFileFormats[0].GetExtensions(), STFileUtil.GetFileExtension(FilePath)) != -1) ? TheFileFormats[0] : null;
  }
  /**
   * TheRaster receives the pixels, while TheFileRaster only carries the size and type parsed from
   * the header into the BIP read.
   */
  public void ReadRaster(STRaster TheRaster) throws Exception
  {
    // The header values read into the file raster drive the portion read, so the info must be
    // parsed first.
    STRaster TheFileRaster = new STRaster();
    // The data always comes from the .gri file, whichever of .gri or .grd was picked
    String TheFilePath = STFileUtil.GetFilePathWithoutExtension(GetPath()) + ".gri";
    // ReadRasterInfo rebuilds its own .grd path from GetPath(), so picking either the .gri or the
    // .grd leads to the same header.
    ReadRasterInfo(TheFileRaster);
    // The two -1 arguments are passed as they stand to the BIP reader; the whole file, from
    // pixel 0, 0, is requested.
    ReadRasterPortionFromBIP(TheFilePath,TheFileRaster,TheRaster,new STBounds(0,0,TheFileRaster.GetRefWidth(),TheFileRaster.GetRefHeight()),-1,-1);
  }
  /**
   * Makes two passes over the header lines. The first finds [GeoReference] and sets the width,
   * height and bounds on TheRaster. The second starts again from the top, finds [Data] and sets
   * the data type on TheRaster and the no-data value on this handler. Keys that are not recognised
   * are ignored.
   */
  public void ReadRasterInfo(STRaster TheRaster) throws Exception
  {
    String TheFilePath = GetPath();
    int Index;
    STBounds TheBounds = new STBounds();
    double MinX = 0;
    double MaxX = 0;
    double MinY = 0;
    double MaxY = 0;
    String[] Lines;

    // The path must contain a dot, or substring(0,-1) throws; everything from the last dot onward
    // is replaced by .grd below.
    Index = TheFilePath.lastIndexOf(".");
    String PathWithoutExtention = TheFilePath.substring(0,Index);

    // A null entry in Lines is treated as the end of the file by every scan below.
    Lines = STFileText.LoadLines(PathWithoutExtention + ".grd",1000,STFileText.CHARSET.ASCII);

    //------------------------------------------------------------------------------------
    //Handle georeference section
    //------------------------------------------------------------------------------------
    for (Index = 0;Index < Lines.length;Index++)
    {
      // If no line holds the tag and no null entry is met, Index ends at Lines.length and the
      // parse loop below reads nothing.
      if ((Lines[Index] == null) || (Lines[Index].indexOf("[GeoReference]") != -1))
        break;
    }
    if (Index != -1)
    {
      //--------------------------------------------------------------------------------
      //Parse info
      //--------------------------------------------------------------------------------
      for (Index++;Index < Lines.length;Index++)
      {
        // Any line holding "[" is taken as the start of the next section, so parsing of this one
        // stops there.
        if ((Lines[Index] == null) || (Lines[Index].indexOf("[") != -1))
          break;
        // Lines whose split does not give exactly two parts are skipped. For example, "MinX=1=2"
        // gives three parts, and "Columns=" gives one, because split drops trailing empty strings.
        String[] Temp = Lines[Index].split("=");
        if (Temp.length == 2)
        {
          // Only the case is folded here, so "Columns" and "COLUMNS" both match "columns".
          String Name = Temp[0].toLowerCase();
          String Value = Temp[1].toLowerCase();

          // Columns and Rows go straight to the raster as its pixel size, while the four extent
          // values are only collected and are applied after the loop.
          if (Name.equals("columns"))
            TheRaster.SetWidthInPixels(STStringUtil.ParseInt(Value,false));
          else if (Name.equals("rows"))
            TheRaster.SetHeightInPixels(STStringUtil.ParseInt(Value,false));
          else if (Name.equals("minx"))
            MinX = STStringUtil.ParseDouble(Value,false);
          else if (Name.equals("maxx"))
            MaxX = STStringUtil.ParseDouble(Value,false);
          else if (Name.equals("miny"))
            MinY = STStringUtil.ParseDouble(Value,false);
          else if (Name.equals("maxy"))
            MaxY = STStringUtil.ParseDouble(Value,false);
        }
      }
      //--------------------------------------------------------------------------------
      //Finish it off
      //--------------------------------------------------------------------------------
      TheBounds.PositionXMin(MinX);
      // Any of MinX, MaxX, MinY or MaxY that the section lacks stays at 0 and is still applied to
      // the bounds.
      TheBounds.PositionYMax(MaxY);
      TheBounds.SetXMax(MaxX);
      TheBounds.SetYMin(MinY);

      TheRaster.SetBounds(TheBounds);
    }

    //------------------------------------------------------------------------------------
    //Handle data section
    //------------------------------------------------------------------------------------
    for (Index = 0;Index < Lines.length;Index++)
    {
      if ((Lines[Index] == null) || (Lines[Index].indexOf("[Data]") != -1))
        break;
    }
    if (Index != -1)
    {
      //--------------------------------------------------------------------------------
      //Parse info
      //--------------------------------------------------------------------------------
      for (Index++;Index < Lines.length;Index++)
      {
        if ((Lines[Index] == null) || (Lines[Index].indexOf("[") != -1))
          break;
        String[] Temp = Lines[Index].split("=");
        if (Temp.length == 2)
        {
          // Both sides are trimmed in this section, so "NoDataValue = -9999" still matches.
          String Name = Temp[0].trim().toLowerCase();
          String Value = Temp[1].trim().toLowerCase();

          if (Name.equals("nodatavalue"))
          {
            // The no-data setting is kept on the handler, not on TheRaster, and SaveRasterToFile
            // later writes it from this same handler.
            SetUseNoDataValue(true);
            // The value is parsed as an int.
            SetNoDataValue(STStringUtil.ParseInt(Value,false));
          }
          else if (Name.equals("datatype"))
          {
            // Only byte, short, unsigned short and integer set a type; float, double or anything
            // else leaves the raster type as it was.
            if (Value.equals("byte"))
              TheRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
            else if (Value.equals("short"))
              TheRaster.SetDataType(STRaster.DATA_TYPE.INT16);
            else if (Value.equals("unsignedshort"))
              TheRaster.SetDataType(STRaster.DATA_TYPE.UINT16);
            else if (Value.equals("integer"))
              TheRaster.SetDataType(STRaster.DATA_TYPE.INT32);
          }
        }
      }
    }
  }
  /**
   * Returns null when the header has no projection, datum or mapunits key. Otherwise it creates
   * one STSRS the first time any of these is recognised. Keys are applied in file order, so with
   * Datum=NAD27 followed by Projection=GEOGRAPHIC the result ends as WGS 84, because the
   * projection line also sets that GCS. Any value not listed below throws.
   */
  public STSRS LoadRefSystemFromFile() throws Exception
  {
    STSRS Result = null;
    String TheFilePath = GetPath();
    int Index;
    String[] Lines;

    Index = TheFilePath.lastIndexOf(".");
    String PathWithoutExtention = TheFilePath.substring(0,Index);

    // The header is loaded again here rather than shared with ReadRasterInfo, so the two methods
    // can be called in either order.
    Lines = STFileText.LoadLines(PathWithoutExtention + ".grd",1000,STFileText.CHARSET.ASCII);

    //------------------------------------------------------------------------------------
    //Handle georeference section
    //------------------------------------------------------------------------------------
    for (Index = 0;Index < Lines.length;Index++)
    {
      if ((Lines[Index] == null) || (Lines[Index].indexOf("[GeoReference]") != -1))
        break;
    }
    if (Index != -1)
    {
      //--------------------------------------------------------------------------------
      //Parse info
      //--------------------------------------------------------------------------------
      for (Index++;Index < Lines.length;Index++)
      {
        if ((Lines[Index] == null) || (Lines[Index].indexOf("[") != -1))
          break;
        String[] Temp = Lines[Index].split("=");
        if (Temp.length == 2)
        {
          // Trimming and lowercasing let "Datum = WGS84" match "wgs84".
          String Name = Temp[0].trim();
          String Value = Temp[1].trim();
          Name = Name.toLowerCase();
          Value = Value.toLowerCase();

          // A header that SaveRasterToFile wrote for a raster with no reference system holds
          // Projection=OTHER, and reading that back reaches the throw below.
          if (Name.equals("projection"))
          {
            if (Value.equals("geographic"))
            {
              if (Result == null)
                Result = new STSRS();
              Result.SetGCS(STGCS.WGS_84);
            }
            else
              throw new Exception("need to add support for projection " + Value + " in Diva file io");
          }
          else if (Name.equals("datum"))
          {
            // Each of these four values maps to a single GCS, and the last datum line that is read
            // wins.
            if (Value.equals("wgs84"))
            {
              if (Result == null)
                Result = new STSRS();
              Result.SetGCS(STGCS.WGS_84);
            }
            else if (Value.equals("wgs72"))
            {
              if (Result == null)
                Result = new STSRS();
              Result.SetGCS(STGCS.WGS_72);
            }
            else if (Value.equals("nad27"))
            {
              if (Result == null)
                Result = new STSRS();
              Result.SetGCS(STGCS.NAD27);
            }
            else if (Value.equals("nad83"))
            {
              if (Result == null)
                Result = new STSRS();
              Result.SetGCS(STGCS.NAD83);
            }
            else
              throw new Exception("need to add support for datum " + Value + " in Diva file io");
          }
          else if (Name.equals("mapunits"))
          {
            // Degrees only makes sure a reference system exists; it sets nothing on it.
            if (Value.equals("degrees"))
            {
              if (Result == null)
                Result = new STSRS();
            }
            else
              throw new Exception("need to add support for units " + Value + " in Diva file io");
          }
        }
      }
    }
    return Result;
  }
  /**
   * The header is written and closed before the .gri is opened. A type with no case in the second
   * switch therefore throws only after a complete .grd and an empty .gri are on disk.
   */
  public void SaveRasterToFile(STRaster TheRaster,boolean ShowDialogs) throws Exception
  {
    //Write out a grd header file and a gri data file
    String TheFilePath = GetPath();
    int Index;
    FileOutputStream TheFileStream = null;
    DataOutputStream TheDataStream = null;

    // The finally block ends the progress on both success and failure.
    StartProgress("Saving the file","");
    try
    {
      if (TheRaster.HasMask())
      {
      }

      //------------------------------------------------------------------------------------
      //Start saving in diva format
      //------------------------------------------------------------------------------------
      Index = TheFilePath.lastIndexOf(".");
      String PathWithoutExtention = TheFilePath.substring(0,Index);
      // FileOutputStream replaces any existing file of that name.
      TheFileStream = new FileOutputStream(PathWithoutExtention + ".grd");
      TheDataStream = new DataOutputStream(TheFileStream);

      String FileName = PathWithoutExtention;
      Index = PathWithoutExtention.lastIndexOf("/");
      if (Index == -1)
        Index = PathWithoutExtention.lastIndexOf("\\");
      if (Index != -1)
        FileName = PathWithoutExtention.substring(Index);

      //------------------------------------------------------------------------------------
      //General section
      //------------------------------------------------------------------------------------
      TheDataStream.writeBytes("[General]\r\n");
      TheDataStream.writeBytes("Creator=BlueSpray\r\n");
      // The title is the full path without its extension, not just the file name.
      TheDataStream.writeBytes("Title=" + PathWithoutExtention +"\r\n");
      TheDataStream.writeBytes("Created=20070315\r\n");
      TheDataStream.writeBytes("\r\n");

      //------------------------------------------------------------------------------------
      //Georeference section
      //------------------------------------------------------------------------------------
      TheDataStream.writeBytes("[GeoReference]\r\n");
      TheDataStream.writeBytes("Creator=BlueSpray\r\n");

      String Projection = "OTHER";
      String Units = "Unknown";
      String Datum = "Unknown";

      // With no reference system, Projection stays OTHER and both Units and Datum stay Unknown. A
      // system that has no projection system is written as GEOGRAPHIC in Degrees. A GCS that is
      // not one of the four below leaves Datum as Unknown.
      STSRS TheRefSystem = TheRaster.GetRefSystem();
      if (TheRefSystem != null)
      {
        if (TheRefSystem.GetProjectionSystem() == null)
        {
          Units = "Degrees";
          Projection = "GEOGRAPHIC";
        }
        if (TheRefSystem.GetGCS().equals(STGCS.NAD27))
          Datum = "NAD27";
        if (TheRefSystem.GetGCS().equals(STGCS.NAD83))
          Datum = "NAD83";
        if (TheRefSystem.GetGCS().equals(STGCS.WGS_72))
          Datum = "WGS72";
        if (TheRefSystem.GetGCS().equals(STGCS.WGS_84))
          Datum = "WGS84";
      }
      TheDataStream.writeBytes("Projection=" + Projection + "\r\n");
      TheDataStream.writeBytes("Datum=" + Datum + "\r\n");
      TheDataStream.writeBytes("Mapunits=" + Units + "\r\n");
      // Together, Columns and Rows are the only description of the .gri layout, which holds raw
      // pixels with no header of its own.
      TheDataStream.writeBytes("Columns=" + TheRaster.GetWidthInPixels() + "\r\n");
      TheDataStream.writeBytes("Rows=" + TheRaster.GetHeightInPixels() + "\r\n");

      STBounds TheBounds = TheRaster.GetBounds();
      if (TheBounds != null)
      {
        TheDataStream.writeBytes("MinX=" + TheBounds.GetXMin() + "\r\n");
        TheDataStream.writeBytes("MaxX=" + TheBounds.GetXMax() + "\r\n");
        TheDataStream.writeBytes("MinY=" + TheBounds.GetYMin() + "\r\n");
        TheDataStream.writeBytes("MaxY=" + TheBounds.GetYMax() + "\r\n");

        // The cell width is the bounds width over the column count; for example, a width of 100
        // over 50 columns gives 2.
        TheDataStream.writeBytes("ResolutionX=" + (TheBounds.GetWidth() / TheRaster.GetWidthInPixels()) + "\r\n");
        // The height is negated, so a height of 50 over 25 rows is written as -2.
        TheDataStream.writeBytes("ResolutionY=" + (-TheBounds.GetHeight() / TheRaster.GetHeightInPixels()) + "\r\n");
      }
      TheDataStream.writeBytes("\r\n");

      //------------------------------------------------------------------------------------
      //Data section
      //------------------------------------------------------------------------------------
      TheDataStream.writeBytes("[Data]\r\n");

      // Only the first row of the returned array is used, with element 0 written as the minimum
      // and element 1 as the maximum.
      double[][] MinMax = TheRaster.GetMinMaxes();
      TheDataStream.writeBytes("MinValue=" + MinMax[0][0] + "\r\n");
      TheDataStream.writeBytes("MaxValue=" + MinMax[0][1] + "\r\n");

      // The line is written only when the handler's flag is set, for example after ReadRasterInfo
      // found a NoDataValue.
      if (GetUseNoDataValue())
        TheDataStream.writeBytes("NoDataValue=" + GetNoDataValue() + "\r\n");

      String Temp = "Unknown";
      switch (TheRaster.GetDataType())
      {
        case UINT8 : Temp = "BYTE";break;
        case FLOAT64 : Temp = "DOUBLE";break;
        case FLOAT32 : Temp = "FLOAT";break;
        case INT32 : Temp = "INTEGER";break;
        // Unsigned shorts have a label of their own, so values over 32767 read back as they were.
        case INT16 : Temp = "SHORT";break;
        case UINT16 : Temp = "UNSIGNEDSHORT";break;
        default : break;
      }
      // Types with no case above are written as DataType=Unknown, which ReadRasterInfo matches
      // against none of its labels.
      TheDataStream.writeBytes("DataType=" + Temp + "\r\n");
      TheDataStream.writeBytes("\r\n");
      // The header streams are closed here because the same two variables are reused for the .gri,
      // and the finally block can only close the pair they last hold.
      TheDataStream.close();
      TheFileStream.close();

      //------------------------------------------------------------------------------------
      //Save binary indexed file
      //------------------------------------------------------------------------------------
      TheFileStream = new FileOutputStream(PathWithoutExtention + ".gri");
      TheDataStream = new DataOutputStream(TheFileStream);

      // Only UINT8, INT16 and UINT16 have a case. Every other type, including both float types
      // that the header can name, reaches the default and throws.
      switch (TheRaster.GetDataType())
      {
        case UINT8: //Single byte
        {
          // The byte matrix is flattened into one array and written as it is, one byte per pixel.
          byte[][] TheMatrix = TheRaster.GetMatrixOfBytes();
          byte[] TheBuffer = STArrayUtil.Get1DFrom2D(TheMatrix);
          TheDataStream.write(TheBuffer,0,TheBuffer.length);
          break;
        }
        case INT16 : //short int
        case UINT16 : //unsigned short int
        {
          short[][] TheMatrix = TheRaster.GetMatrixOfShorts();
          short[] TheBuffer = STArrayUtil.Get1DFrom2D(TheMatrix);
          // Two bytes are written for each short, so 100 shorts become 200 bytes.
          byte[] TheBuffer2 = new byte[TheBuffer.length*2];
          Index = 0;
          //write the shorts low byte first
          for (int i = 0;i < TheBuffer.length;i++)
          {
            // The cast keeps the low 8 bits and the shift then gives the high byte, so 0x1234 is
            // written as 0x34 then 0x12. An unsigned 65535, held as the short -1, becomes 0xFF
            // 0xFF.
            TheBuffer2[Index++] = (byte)(TheBuffer[i]);
            TheBuffer2[Index++] = (byte)(TheBuffer[i] >> 8);
          }
          TheDataStream.write(TheBuffer2,0,TheBuffer2.length);
          break;
        }
        default:throw new Exception("Sorry, this datatype is not yet supported by the GRD/GRI file plugin");
      }
    }
    finally
    {
      // This also runs after a throw, closing whichever pair of streams the variables hold at that
      // point.
      EndProgress();
      if (TheDataStream != null)
      {
        TheDataStream.close();

      }TheDataStream = null;
      if (TheFileStream != null)
      {
        TheFileStream.close();
      }TheFileStream = null;
    }
  }

  //-----------------------------------------------------------------------------------
  //Constructor
  //-----------------------------------------------------------------------------------
  public STFileDIVA() throws Exception
  {
    //------------------------------------------------------------------------------------
    //Set my name
    //------------------------------------------------------------------------------------
    SetName("DIVA File Handler");
  }
}
