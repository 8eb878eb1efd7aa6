package com.ZalviVik.File;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STRasterReader;
import com.ZalviVik.Raster.STRasterWriter;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STFileUtil;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.FileOutputStream;

import javax.imageio.ImageTypeSpecifier;

/**
 * Base handler for raster file formats: reads always work through ReadRaster, which subclasses
 * must override; writing is a no-op and tiling reports a single tile covering the whole image.
 */
public class STFileRaster extends STFileHandler implements STRasterReader, STRasterWriter {
  private boolean LoadPortion;
  private STBounds TheBounds;
  private int WidthInPixels;
  private int HeightInPixels;
  private boolean WriteWorldFile;
  private STRaster TheFileRaster;

  /**
   * Only fills in a reference system when the raster has none; any failure while loading it is
   * swallowed so a missing or unreadable reference file never stops the raster load.
   */
  private void LoadRefSystemIntoRaster(STRaster TheRaster) {
    //Check to see if the raster has a reference system
    if (TheRaster.GetRefSystem() == null) {
      // A second attempt is made when the first load returns null; both failures leave the raster
      // without a reference system.
      try {
        //First try to load the reference system from the file
        STSRS TheRefSystem = LoadRefSystemFromFile();
        //Did it work?
        if (TheRefSystem != null) {
          //Yes! Copy the reference system over to the raster
          TheRaster.SetRefSystem(TheRefSystem);
        }
        else {
          //Try loading the reference system once more
          TheRefSystem = LoadRefSystemFromFile();
          //Did it work?
          if (TheRefSystem != null) {
            //Yes! Copy the reference system over to the raster
            TheRaster.SetRefSystem(TheRefSystem);
          }
        }
      }
      catch (Exception ex) {
        //Oh well! The raster is left without a reference system
      }
    }
  }
  
  /**
   * -1 for width and height means "not set"; GetProperties skips them while they hold that value.
   */
  public STFileRaster() {
    LoadPortion = false;
    
    TheBounds = null;
    
    WidthInPixels = -1;
    HeightInPixels = -1;
    
    WriteWorldFile = true;
    
    TheFileRaster = null;
  }
  
  @Override
  public void WriteProperties(STJSONWriter TheWriter) throws Exception {
    super.WriteProperties(TheWriter);
    
    TheWriter.OpenObject("STFileRaster");
    
    TheWriter.Write("WidthInPixels", WidthInPixels);
    TheWriter.Write("HeightInPixels", HeightInPixels);
    
    TheWriter.Write("TheBounds", TheBounds);
    
    TheWriter.CloseObject();
  }
  
  @Override
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
    super.ReadProperties(ParentNode);
    
    STJSONReaderNode MyNode = ParentNode.GetChildNode("STFileRaster");
    if (MyNode != null) {
      WidthInPixels = MyNode.Get("WidthInPixels", WidthInPixels);
      HeightInPixels = MyNode.Get("HeightInPixels", HeightInPixels);
    
      // Bounds are created on demand so reading properties works even when none were set before.
      if (TheBounds == null) {
        TheBounds = new STBounds();
      }
      STJSONReaderNode BoundsNode = MyNode.GetChildNode("TheBounds");
      // The child node is passed on as returned, even when "TheBounds" is absent from the stored
      // data.
      TheBounds.ReadProperties(BoundsNode);
    }
  }
  
  @Override
  public void GetProperties(STProperties TheSettings) throws Exception {
    super.GetProperties(TheSettings);
    
    if (TheBounds != null) {
      TheSettings.Add(STFileRaster.class, "TheBounds", TheBounds);
    }
    
    if (WidthInPixels != -1) {
      TheSettings.Add(STFileRaster.class, "WidthInPixels", WidthInPixels);
    }
    if (HeightInPixels != -1) {
      TheSettings.Add(STFileRaster.class, "HeightInPixels", HeightInPixels);
    }    
  }
    
  @Override
  public void SetProperties(STProperties TheSettings) throws Exception {
    super.SetProperties(TheSettings);
    
    TheBounds = TheSettings.Get(STFileRaster.class, "TheBounds", TheBounds);
    
    WidthInPixels = TheSettings.Get(STFileRaster.class, "WidthInPixels", WidthInPixels);
    HeightInPixels = TheSettings.Get(STFileRaster.class, "HeightInPixels", HeightInPixels);
  }
  
  @Override
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
    super.AddSettingsPanels(TheDialog);
    
    // The portion panel is only offered when loading, since LoadPortion only affects LoadFromFile.
    if (GetMode() == STIO.MODE.LOAD) {
      TheDialog.AddTabPanel("Settings", new STRasterPortionPanel(), true);
    }
  }

  @Override
  public Class[] GetInputClasses(int Index) throws Exception {
    return new Class[] {STLayerRaster.class, STRaster.class};
  }
  
  @Override
  public Class[] GetOutputClasses(int Index) throws Exception {
    return new Class[] {STLayerRaster.class, STRaster.class};
  }
  
  @Override
  public void LoadFromFile(STBase TheContent) throws Exception {
    //Grab the file path
    String FilePath = GetPath();
    
    //Change the name of the container
    TheContent.SetName(STFileUtil.GetFileNameFromPath(FilePath, false));
    
    //Now for what type of content are we supposed to be loading?
    if (TheContent instanceof STLayerRaster) {
      // The old reference system is cleared first so the layer ends up with only what the new
      // raster brings.
      STLayerRaster TheLayerRaster = (STLayerRaster)TheContent;
      
      //Remove the previous reference system
      TheLayerRaster.SetRefSystem(null);
      
      //Now load the raster
      STRaster TheRaster = new STRaster();
      // OpenRasterForReading fills TheFileRaster with the file's info; ReadRasterPortion depends
      // on it being open.
      OpenRasterForReading();
      try {
        //Do we load only a portion?
        if (LoadPortion == true) {
          //Yes!
          ReadRasterPortion(TheRaster, TheBounds, WidthInPixels, HeightInPixels, STSample.METHOD.NEAREST);
        }
        else {
          //No!
          ReadRaster(TheRaster);
        }
      }
      finally {
        // Closing happens even on a failed read so TheFileRaster is always released.
        CloseRasterFromReading();
      }
      
      //Check to see if the raster has a reference system
      LoadRefSystemIntoRaster(TheRaster);
      
      //Update the min/max values in the raster
      TheRaster.GetMinMaxes(true);
    
      //Update the layer with the raster data
      TheLayerRaster.SetRaster(TheRaster);
      
      //Update the data source with this raster
      TheLayerRaster.SetDataSource(this);
      
      //Pick up the reference system from the raster
      TheLayerRaster.SetRefSystem(TheRaster.GetRefSystem());
    }
    else if (TheContent instanceof STRaster) {
      // Plain rasters skip portion loading and the min/max update; they are always read in full.
      LoadRaster((STRaster)TheContent);
    }
    else {
      throw new Exception("Sorry, we cannot load a raster into a " + TheContent.GetClassName() + " object");  
    }
  }
  
  @Override
  public void SaveToFile(STBase TheContent) throws Exception {
    //Do we have a layer raster?
    if (TheContent instanceof STLayerRaster) {
      //Grab the layer
      STLayerRaster TheLayerRaster = (STLayerRaster)TheContent;
      
      //Grab the raster
      STRaster TheRaster = TheLayerRaster.GetRaster();
      
      //Does the layer have a reference system?
      STSRS TheRefSystem = TheLayerRaster.GetRefSystem();
      // A layer without its own reference system falls back to its parent scene's, so the saved
      // raster still carries one where possible.
      if ((TheRefSystem == null) && (TheLayerRaster.GetParent() instanceof STScene)) {
        //No, but its parent is a scene
        STScene TheScene = (STScene)TheLayerRaster.GetParent();
        //Then grab the reference system of the scene
        TheRefSystem = TheScene.GetRefSystem();
      }
      // This overwrites the raster's own reference system, possibly with null.
      TheRaster.SetRefSystem(TheRefSystem);
      
      //Now save the raster
      SaveRasterToFile(TheRaster, true);
    }
    else if (TheContent instanceof STRaster) {
      //Save the raster
      SaveRasterToFile((STRaster)TheContent, true);
    }
    else {
      throw new Exception("Sorry, this version of the software cannot save a '" + TheContent.GetClassName() + "'");
    }
  }
  
  public boolean GetWriteWorldFile() {
    return WriteWorldFile;
  }
    
  public void SetWriteWorldFile(boolean NewWriteWorldFile) {
    WriteWorldFile = NewWriteWorldFile;
  }
  
  /**
   * Reads only the header-style info, then picks up a reference system afterwards because the read
   * may not supply one.
   */
  public void LoadRasterInfo(STRaster TheRaster) throws Exception {
    //Open the raster
    OpenRasterForReading();
    try {
      //Load in the info
      ReadRasterInfo(TheRaster);
    }
    catch (Exception ex) {
      // Rethrown unchanged; the finally block still closes the reader.
      throw ex;
    }
    finally {
      CloseRasterFromReading();
    }
    
    //Check to see if the raster has a reference system
    LoadRefSystemIntoRaster(TheRaster);
  }
  
  public void LoadRaster(STRaster TheRaster) throws Exception {
    //Open the raster
    OpenRasterForReading();
    try {
      //Load the raster
      ReadRaster(TheRaster);
    }
    finally {
      CloseRasterFromReading();
    }
    
    //Check to see if the raster has a reference system
    LoadRefSystemIntoRaster(TheRaster);
  }
  
  /**
   * Order matters: the raster is written and closed before the world file and reference system go
   * out beside it.
   */
  public void SaveRasterToFile(STRaster TheRaster, boolean ShowDialogs) throws Exception {
    OpenRasterForWriting(TheRaster, ShowDialogs);
    try {
      WriteRaster(TheRaster);
    }
    catch (Exception ex) {
      throw ex;
    }
    finally {
      CloseRasterFromWriting();
    }
    
    // SaveWorldFile writes nothing when the raster has no bounds or WriteWorldFile is false.
    SaveWorldFile(TheRaster);
    
    if (TheRaster.GetRefSystem() != null) {
      STSRS TheRefSystem = TheRaster.GetRefSystem();
      // This goes to the handler's SaveToFile(STSRS) overload, which writes the reference
      // system beside the file as a ".prj".
      SaveToFile(TheRefSystem);
    }
  }
  
    @Override
    public String LoadInformationFromFile() throws Exception {
        String Result = super.LoadInformationFromFile();
        
        //Grab the info
        STRaster TheRaster = new STRaster();
        LoadRasterInfo(TheRaster);
        
        //Add the raster info to the current info
        Result += TheRaster.GetInformation();
        
        return Result;
    }

  public boolean SupportsPyramidCreation() {
    return false;
  }
  
  public boolean SupportsReadRasterPortion() {
    return false;
  }
  
  @Override
  public void OpenRasterForReading() throws Exception {
    // A fresh info-only raster; on failure it is reset to null so no half-read state is left
    // behind.
    TheFileRaster = new STRaster();
    try {
      ReadRasterInfo(TheFileRaster);
    }
    catch (Exception ex) {
      TheFileRaster = null;
      throw ex;
    }
  }
  
  @Override
  public void CloseRasterFromReading() throws Exception {
    TheFileRaster = null;
  }
  
  /**
   * The default gets info by reading the whole raster and then freeing its data, so it costs a
   * full read unless a subclass overrides it.
   */
  @Override
  public void ReadRasterInfo(STRaster TheRaster) throws Exception {
    //Open the full raster
    ReadRaster(TheRaster);
    
    //Clear the data
    TheRaster.Deallocate();
  }
  
  @Override
  public void ReadRaster(STRaster TheRaster) throws Exception {
    throw new Exception("Sorry, ReadRaster() must be overriden");
  }
    
  /**
   * The full file raster is read into memory once on first use and reused for later portions until
   * the reader is closed. Requires OpenRasterForReading first, or TheFileRaster is null.
   */
  @Override
  public void ReadRasterPortion(STRaster TheRaster, STBounds TheBounds, int WidthInPixels, int HeightInPixels, STSample.METHOD Type) throws Exception {
    //Has the file raster been loaded?
    if (TheFileRaster.GetAllocated() == false) {
      //No! Load it now
      TheFileRaster.Allocate();
      ReadRaster(TheFileRaster);
    }
    
    //Setup the image dimensions
    TheRaster.SetBounds(TheBounds);
    // The requested bounds and pixel size define the output grid; STSample fills it from the full
    // raster.
    TheRaster.SetWidthInPixels(WidthInPixels);
    TheRaster.SetHeightInPixels(HeightInPixels);
    
    //Pull the portion from the full raster
    STSample.Sample(TheFileRaster, TheRaster, Type);
  }
  
  /**
   * Same lazy full load as ReadRasterPortion; needs the reader to be open.
   */
  @Override
  public double[] GetPixelByRef(double RefX, double RefY) throws Exception {
    //Has the file raster been loaded?
    if (TheFileRaster.GetAllocated() == false) {
      //No! Load it now
      TheFileRaster.Allocate();
      ReadRaster(TheFileRaster);
    }
    
    //Now pull the pixel value from the file raster
    return TheFileRaster.GetPixelByRef(RefX, RefY);
  }
  
  @Override
  public int GetNumSteps() throws Exception {
    return 1;
  }

  @Override
  public int GetNumTileColumns(int Step) throws Exception {
    // The whole file is one tile, so the only valid column and row are 0.
    return 1;
  }

  @Override
  public int GetNumTileRows(int Step) throws Exception {
    return 1;
  }

  @Override
  public int GetTileWidthInPixels() throws Exception {
    // Needs OpenRasterForReading first, since it reads TheFileRaster.
    return TheFileRaster.GetWidthInPixels();
  }

  @Override
  public int GetTileHeightInPixels() throws Exception {
    return TheFileRaster.GetHeightInPixels();
  }
  
  @Override
  public void ReadTileInfo(int Step, int Column, int Row, STRaster TheRaster) throws Exception {
    // The width and height come from the open file raster, which must already be set up.
    ReadRasterInfo(TheRaster);
    TheRaster.SetWidthInPixels(GetTileWidthInPixels());
    TheRaster.SetHeightInPixels(GetTileHeightInPixels());
  }
  
  @Override
  public STRaster ReadTile(int Step, int Column, int Row) throws Exception {
    STRaster TheResult = null;
    
    //Make sure that the column and row are within range
    if ((Column < 0) || (Column >= GetNumTileColumns(Step)) || (Row < 0) || (Row >= GetNumTileRows(Step))) {
      // With one tile per step, any index other than 0 lands here.
      throw new Exception("Sorry, the column and/or row index for the tile is out of bounds");
    }
    
    //Allocate the result
    TheResult = new STRaster();
    
    //Fill the info for the tile
    ReadTileInfo(Step, Column, Row, TheResult);
    
    //Allocate room for the raster to be read
    TheResult.Allocate();
    
    //Now read in the data of the tile    
    ReadRaster(TheResult);
    
    //Send back the results
    return TheResult;
  }
  
  @Override
  public boolean SupportsWriting() {
    return false;
  }

  /**
   * Writing is a no-op here; formats that write override these.
   */
  @Override
  public void OpenRasterForWriting(STRaster TheRaster, boolean ShowDialogs) throws Exception {
  }
  
  @Override
  public void CloseRasterFromWriting() throws Exception {
  }

  @Override
  public void WriteRaster(STRaster TheRaster) throws Exception {
  }

  @Override
  public void SetupToWriteTiles(int NumSteps, int NumTileColumns, int NumTileRows, int TileWidthInPixels, int TileHeightInPixels) throws Exception {
  }
  
  @Override
  public void WriteTile(int Step, int Column, int Row, STRaster TheTile) throws Exception {
    throw new Exception("Sorry, this raster format does not support tiles");
  }
  
  public boolean SupportsReading() {
    return true;
  }
  
  public void SetLoadPortion(boolean New) {
    LoadPortion = New;
  }
  
  public boolean GetLoadPortion() {
    return LoadPortion;
  }
    
  public void SetBounds(STBounds NewBounds) {
    TheBounds = NewBounds;
  }
  
  public STBounds GetBounds() {
    return TheBounds;
  }
  
  public void SetWidthInPixels(int New) {
    WidthInPixels = New;
  }
  
  public int GetWidthInPixels() {
    return WidthInPixels;
  }
  
  public void SetHeightInPixels(int New) {
    HeightInPixels = New;
  }
  
  public int GetHeightInPixels() {
    return HeightInPixels;
  }
  
  public String[] GetWorldFileExtensions() throws Exception {
    String[] WorldFileExtensions = null;
    String Extension = null;
    int Index;
    String TheFilePath;
   
    //Pull the extension off the file path
    TheFilePath = GetPath();
    // With no dot, Index is -1 and the whole path is taken as the extension.
    Index = TheFilePath.lastIndexOf(".");
    Extension = TheFilePath.substring(Index + 1);
    Extension = Extension.toLowerCase();

    WorldFileExtensions = new String[1];
    //PNG files get a second world file extension
    if (Extension.equals("png")) {
      WorldFileExtensions = new String[2];
    }
    //The first and third letters of the extension followed by a "w"
    WorldFileExtensions[0] = Extension.substring(0,1) + Extension.substring(2,3) + "w";
    if (Extension.equals("png")) {
      // PNG also gets the "pgwx" variant, checked after the first.
      WorldFileExtensions[1] = "pgwx";
    }
    
    return WorldFileExtensions;
  }
  
  public boolean LoadWorldFile(STRaster TheRaster) throws Exception {
    String[] WorldFileExtensions = null;
    String[] Lines;
    String Temp = null;
    String TheFilePath;
    boolean Result = false;
    
    //Get the path for the file
    TheFilePath = GetPath();
    
    //Grab the world file extensions
    WorldFileExtensions = GetWorldFileExtensions();
    if (WorldFileExtensions != null) {
      for (int i = 0; i < WorldFileExtensions.length; i++) {
        // Keeps the path up to and including the last dot, then appends the world file extension.
        int Index = TheFilePath.lastIndexOf(".");
        Temp = TheFilePath.substring(0, Index + 1);
        Temp = Temp + WorldFileExtensions[i];

        //Does the file exist?
        if (STFileText.Exists(Temp) == true) {
          //Yes! So we can use it
          Result = true;

          //Now load the contents
          Lines = STFileText.LoadLines(Temp, -1, STFileText.CHARSET.ASCII);
          // Lines 0 and 3 hold pixel width and height; lines 4 and 5 hold the reference origin.
          // Lines 1 and 2 are ignored. For example, 2.0 by a 100-pixel width gives a 200-unit
          // extent.
          double PixelRefWidth = Double.parseDouble(Lines[0]);
          double PixelRefHeight = Double.parseDouble(Lines[3]);
          double RefX = Double.parseDouble(Lines[4]);
          double RefY = Double.parseDouble(Lines[5]);
          // The width and height of the raster must be known before this, or the extent comes out
          // wrong.
          TheRaster.SetBounds(new STBounds(RefX, RefY, PixelRefWidth * TheRaster.GetWidthInPixels(), PixelRefHeight * TheRaster.GetHeightInPixels()));
        }
      }
    }
    
    //Send back the result
    return Result;
  }
  
  public void SaveWorldFile(STRaster TheInfo) throws Exception {
    FileOutputStream TheFileStream = null;
    DataOutputStream TheDataStream = null;
    String[] WorldFileExtensions = null;
    int Index;
    String TheFilePath;
    
    //Grab the path for the raster
    TheFilePath = GetPath();
    
    //Grab the world file extensions
    WorldFileExtensions = GetWorldFileExtensions();
    if (WorldFileExtensions != null) {
      for (int i = 0; i < WorldFileExtensions.length; i++) {
        if ((WorldFileExtensions[i] != null) && (TheInfo.GetBounds() != null) && (WriteWorldFile == true)) {
          //Setup the full path to the file
          Index = TheFilePath.lastIndexOf(".");
          // TheFilePath is reassigned here, so the next extension replaces the one just appended,
          // since the path still ends in a dot plus an extension.
          TheFilePath = TheFilePath.substring(0, Index + 1) + WorldFileExtensions[i];
          
          try {
            //Create the file stream
            TheFileStream = new FileOutputStream(TheFilePath);
            TheDataStream = new DataOutputStream(TheFileStream);

            // Six lines in world file order; the two rotation terms are always written as 0, and
            // lines end in CRLF.
            TheDataStream.writeBytes(Double.toString(TheInfo.GetPixelRefWidth()) + "\r\n");
            TheDataStream.writeBytes("0\r\n");
            TheDataStream.writeBytes("0\r\n");
            TheDataStream.writeBytes(Double.toString(TheInfo.GetPixelRefHeight()) + "\r\n");
            TheDataStream.writeBytes(Double.toString(TheInfo.GetRefX()) + "\r\n");
            TheDataStream.writeBytes(Double.toString(TheInfo.GetRefY()) + "\r\n");
          }
          finally {
            // Both streams are closed; closing the data stream also closes the underlying file
            // stream.
            if (TheDataStream != null) {
              //Close the data stream
              TheDataStream.close();
            }
            if (TheFileStream != null) {
              TheFileStream.close();
            }
          }
        }
      }
    }
  }
  
  public static String GetImageTypeName(ImageTypeSpecifier TheType) {
    String Result = "";
    
    // Types not listed here give an empty string.
    switch (TheType.getBufferedImageType()) {      
      case BufferedImage.TYPE_CUSTOM:
        Result += "A custom image type (TYPE_CUSTOM)";
        break;
        
      case BufferedImage.TYPE_INT_RGB:
        Result += "Represents an image with 8-bit RGB color components packed into integer pixels." +
                  " The image has a DirectColorModel without alpha (TYPE_INT_RGB).";
        break;
      
      case BufferedImage.TYPE_INT_ARGB:
          Result += " Represents an image with 8-bit RGBA color components packed into integer pixels." +
                    " (TYPE_INT_ARGB)";
        break;
      
      case BufferedImage.TYPE_INT_ARGB_PRE:
          Result += "Represents an image with 8-bit RGBA color components packed into integer pixels." +
                    " The image has a DirectColorModel with alpha." +
                    " The color data in this image is considered to be premultiplied with alpha." +
                    "  (TYPE_INT_ARGB_PRE)";
        break;
        
      case BufferedImage.TYPE_INT_BGR:
          Result += "Represents an image with 8-bit RGB color components, corresponding to a Windows- or" +
                    " Solaris- style BGR color model, with the colors Blue, Green, and Red packed into integer" +
                    " pixels. There is no alpha. The image has a DirectColorModel." +
                    "  (TYPE_INT_BGR)";
        break;
        
      case BufferedImage.TYPE_3BYTE_BGR:
          Result += " Represents an image with 8-bit RGB color components, corresponding to a Windows-style" +
                    " BGR color model) with the colors Blue, Green, and Red stored in 3 bytes." +
                    " (TYPE_3BYTE_BGR)";
        break;
        
      case BufferedImage.TYPE_4BYTE_ABGR:
          Result += "Represents an image with 8-bit RGBA color components with the colors Blue, Green, and" +
                    " Red stored in 3 bytes and 1 byte of alpha. (TYPE_4BYTE_ABGR)";
        break;
        
      case BufferedImage.TYPE_4BYTE_ABGR_PRE:
          Result += "Represents an image with 8-bit RGBA color components with the colors Blue, Green, and" +
                    " Red stored in 3 bytes and 1 byte of alpha. (TYPE_4BYTE_ABGR_PRE)";
        break;
        
      case BufferedImage.TYPE_USHORT_565_RGB:
          Result += "Represents an image with 5-6-5 RGB color components (5-bits red, 6-bits green, 5-bits blue)" +
                    " with no alpha. This image has a DirectColorModel." +
                    "  (TYPE_USHORT_565_RGB)";
        break;
        
      case BufferedImage.TYPE_USHORT_555_RGB:
          Result += "Represents an image with 5-5-5 RGB color components (5-bits red, 5-bits green, 5-bits blue)" +
                    " with no alpha. This image has a DirectColorModel." +
                    "  (TYPE_USHORT_555_RGB)";
        break;
        
      case BufferedImage.TYPE_BYTE_GRAY:
          Result += "Represents a unsigned byte grayscale image, non-indexed. This image has a ComponentColorModel" +
                    " with a CS_GRAY (TYPE_BYTE_GRAY)";
        break;
      
      case BufferedImage.TYPE_USHORT_GRAY:
          Result += "Represents an unsigned short grayscale image, non-indexed)." +
                    " This image has a ComponentColorModel with a CS_GRAY ColorSpace." +
                    "  (TYPE_USHORT_GRAY)";
        break;
        
      case BufferedImage.TYPE_BYTE_BINARY:
          Result += "An opaque byte-packed 1, 2, or 4 bit image (TYPE_BYTE_BINARY)";
        break;
        
      case BufferedImage.TYPE_BYTE_INDEXED:
          Result += "An indexed, or palette, image with 256 colors (TYPE_BYTE_INDEXED)";
        break;
    } //end of switch statement
    
    return Result;
  } //end of GetImageTypeName
}
