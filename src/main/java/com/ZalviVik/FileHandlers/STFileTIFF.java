package com.ZalviVik.FileHandlers;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileRaster;
import com.ZalviVik.File.STReadFileProgressListener;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STStringUtil;
import com.sun.media.imageio.plugins.tiff.BaselineTIFFTagSet;
import com.sun.media.imageio.plugins.tiff.EXIFParentTIFFTagSet;
import com.sun.media.imageio.plugins.tiff.EXIFTIFFTagSet;
import com.sun.media.imageio.plugins.tiff.FaxTIFFTagSet;
import com.sun.media.imageio.plugins.tiff.GeoTIFFTagSet;
import com.sun.media.imageio.plugins.tiff.TIFFTag;
import com.sun.media.imageio.plugins.tiff.TIFFTagSet;
import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.SeekableOutputStream;
import com.sun.media.jai.codec.TIFFDirectory;
import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;

import java.awt.image.BufferedImage;
import java.awt.image.SampleModel;
import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.FileImageInputStream;
import javax.swing.JOptionPane;

/******************************************************************************
* Class: STFileTIFF
* Description: Handles reading and writing of GeoTIFF files
******************************************************************************/
public class STFileTIFF extends STFileRaster
{
   // File formats the handler supports
   /**
   * Constant for Tagged Image File Format
   */
   public final static STFileFormatter TIFF = new STFileFormatter(com.ZalviVik.FileHandlers.STFileTIFF.class, "Tagged Image File Format (TIFF)", new String [] {"tif", "tiff"}, true, true);
   /**
    * The single format covers both the .tif and .tiff extensions.
    */
   private static STFileFormatter[] TheFileFormats = {TIFF};
   
   // Resolution values
   /**
   * Resolution units for the output file
   */
   public enum RESOLUTION
   {
      NONE,
      INCH,
      CENTIMETER
   };
   
   // Tag Values
   // GDAL stores the no data value in this private tag
   private final int KEY_GDAL_NO_DATA = 42113;
   private final int KEY_COMPRESSION = 259;
   private final int KEY_PHOTOMETRIC_INTERPRETATION = 262;
   
   // Data values
   private static final String[] PhotometricInterpretationStrings = 
   {
      "WhiteIsZero",  //0
      "BlackIsZero",  //1
      "RGB",    //2
      "RGB Palette",  //3
      "Transparency mask",   //4
      "CMYK",    //5
      "YCbCr",   //6
      "Unknown", //7
      "CIELab"   //8
   };
   
   /**
    * Indexed by TIFF compression code. Code 0 has no name, and codes outside 0..7 are not labeled
    * except for 32773.
    */
   private static final String[] CompressionStrings = 
   {
      "",          //0
      "Uncompressed",    //1
      "CCITT 1D",   //2
      "Group 3 Fax",    //3
      "Group 4 Fax",    //4
      "LZW",    //5
      "JPEG",      //6
      "PackBits"        //7
   };
   
   // Our values for the output files
   private boolean IncludeMask = true;
   /**
    * 1 is the TIFF code for no compression and is the default.
    */
   private int CompressionType = TIFFEncodeParam.COMPRESSION_NONE;
   private String Software = null;           // "ZalviVik software"
   private String Artist = null;             // "The user name"
   private String Description = null;        // e.g. Source
   /**
    * Written unchanged into the DateTime tag (306), so the caller must supply the EXIF layout.
    */
   private String CreationDateTime = null;   // In exif format "YYYY:MM:DD HH:MM:SS"
   private String Copyright = null;          // e.g. The organization
   private RESOLUTION ResolutionUnit = RESOLUTION.NONE;
   /**
    * -1 means unset; no resolution tag is written for that axis.
    */
   private double ResolutionX = -1; // Double Value
   private double ResolutionY = -1; // Double Value
   /**
    * These two flags control separately whether georeferencing tags are written; the world file
    * has its own option.
    */
   private boolean WriteGeoTIFFTiePointTags = true;
   private boolean WriteGeoTIFFReferenceSystemTags = true;

   /**
   * Method for getting a string value for a field in a TIFF Tag.  The string value will be
   * converted to the appropriate value for the TIFF tag type
   * @param TheTag The tag to get the string value of
   * @param Index The index into the value list of the tag
   * @return A string representation of the value for the field in the tag
   */
   private String GetTagValueAsString(TIFFField TheTag, int Index)
   {
      // Returns an empty string for UNDEFINED or any unlisted type. ASCII values are trimmed.
      String TagValue = "";
      switch (TheTag.getType())
      {
         case TIFFField.TIFF_BYTE:
         {
            TagValue = Integer.toString(TheTag.getAsInt(Index));
            break;
         }
         case TIFFField.TIFF_ASCII:
         {
            TagValue = TheTag.getAsString(Index);
            TagValue = TagValue.trim();
            break;
         }
         case TIFFField.TIFF_SHORT:
         {
            TagValue = Integer.toString(TheTag.getAsInt(Index));
            break;
         }
         case TIFFField.TIFF_LONG:
         {
            TagValue = Long.toString(TheTag.getAsLong(Index));
            break;
         }
         case TIFFField.TIFF_RATIONAL:
         {
            TagValue = Double.toString(TheTag.getAsDouble(Index));
            break;
         }
         case TIFFField.TIFF_SBYTE:
         {
            TagValue = Integer.toString(TheTag.getAsInt(Index));
            break;
         }
         case TIFFField.TIFF_SSHORT:
         {
            TagValue = Integer.toString(TheTag.getAsInt(Index));
            break;
         }
         case TIFFField.TIFF_SLONG:
         {
            TagValue = Long.toString(TheTag.getAsLong(Index));
            break;
         }
         case TIFFField.TIFF_SRATIONAL:
         {
            TagValue = Double.toString(TheTag.getAsDouble(Index));
            break;
         }
         case TIFFField.TIFF_FLOAT:
         {
            TagValue = Double.toString(TheTag.getAsDouble(Index));
            break;
         }
         case TIFFField.TIFF_DOUBLE:
         {
            TagValue = Double.toString(TheTag.getAsDouble(Index));
            break;
         }
      }
      
      return TagValue;
   }
   
   /**
   * Method for getting a human readable file for the type ID number of a tag
   * @param Type The ID number of the tag to get the name of
   * @param Default The default name of the tag
   * @return The name of the tag for the given ID
   */
   private String GetTagTypeName(int Type, String Default)
   {
      String Result = Default;
      switch (Type)
      {
         case TIFFField.TIFF_BYTE:
         {
            Result = "TIFF_BYTE";
            break;
         }
         case TIFFField.TIFF_ASCII:
         {
            Result = "TIFF_ASCII";
            break;
         }
         case TIFFField.TIFF_SHORT:
         {
            Result = "TIFF_SHORT";
            break;
         }
         case TIFFField.TIFF_LONG:
         {
            Result = "TIFF_LONG";
            break;
         }
         case TIFFField.TIFF_RATIONAL:
         {
            Result = "TIFF_RATIONAL";
            break;
         }
         case TIFFField.TIFF_SBYTE:
         {
            Result = "TIFF_SBYTE";
            break;
         }
         case TIFFField.TIFF_UNDEFINED:
         {
            Result = "TIFF_UNDEFINED";
            break;
         }
         case TIFFField.TIFF_SSHORT:
         {
            Result = "TIFF_SSHORT";
            break;
         }
         case TIFFField.TIFF_SLONG:
         {
            Result = "TIFF_SLONG";
            break;
         }
         case TIFFField.TIFF_SRATIONAL:
         {
            Result = "TIFF_SRATIONAL";
            break;
         }
         case TIFFField.TIFF_FLOAT:
         {
            Result = "TIFF_FLOAT";
            break;
         }
         case TIFFField.TIFF_DOUBLE:
         {
            Result = "TIFF_DOUBLE";
            break;
         }
      }

      return Result;
   }

   /**
   * Method for getting a TIFF Tag with a given ID number. Recoves tags from the following standards: Baseline TIFF, GeoTIFF,
   * EXIF parent, EXIF and Fax
   * @param Tag The ID number of the tag to get
   * @return The tag if found and null if not found
   */
   private TIFFTag GetTag(int Tag)
   {
      // Searches the tag sets in fixed order and returns the first match, or null if none has the
      // ID.
      TIFFTag Result = null;
      
      Result = GetTagSet(BaselineTIFFTagSet.getInstance(), Tag);
      if (Result == null)
      {
         Result = GetTagSet(GeoTIFFTagSet.getInstance(), Tag);
         if (Result == null)
         {
            Result = GetTagSet(EXIFParentTIFFTagSet.getInstance(), Tag);
            if (Result == null)
            {
               Result = GetTagSet(EXIFTIFFTagSet.getInstance(), Tag);
               if (Result == null)
               {
                  Result = GetTagSet(FaxTIFFTagSet.getInstance(), Tag);
               }
            }
         }
      }
      
      return Result;
   }
   
   /**
   * Method for getting a tag from a TIFFTagSet
   * @param TheSet The tag set to search
   * @param Tag The ID number of the tag to get
   * @return The tag if found and null if not found
   */
   private TIFFTag GetTagSet(TIFFTagSet TheSet, int Tag)
   {
      TIFFTag Result = null;
      Result = TheSet.getTag(Tag);
      return Result;
   }
   
   /**
   * Method for creating a TIFF Rational field with a given ID number and value
   * @param Tag The ID number of the field
   * @param Value The value of the field
   * @return A new TIFF Rational field with the given tag number and value
   */
   private TIFFField NewTIFFRational(int Tag, double Value)
   {
      long Numerator = 0;
      long Denominator = 1;
      TIFFField TheField = null;
      
      // Whole numbers are stored as N/1. Any other value is truncated to thousandths over 1000, so
      // 72.5 becomes 72500/1000 and 0.0004 becomes 0/1000. The (int) cast limits the whole-number
      // test to the int range.
      if (Value == (int)Value)
      {
         Numerator = (long)(Value * 1);
         Denominator = 1;
      }
      else
      {
         Numerator = (long)(Value * 1000);
         Denominator = 1000;
      }
      long[][] Value2 = {{Numerator, Denominator}};
      TheField = new TIFFField(Tag, TIFFField.TIFF_RATIONAL, 1, Value2);

      return TheField;
   }
   
   /**
   * Method for creating a TIFF Short field with a given ID number and value
   * @param Tag The ID number of the field
   * @param Value The value of the field
   * @return A new TIFF Short field with the given tag number and value
   */
   public static TIFFField NewTIFFShort(int Tag, int Value)
   {
      // TIFF SHORT values are unsigned 16-bit, carried as Java char. Values outside 0..65535 wrap,
      // so 65536 becomes 0 and -1 becomes 65535.
      char Value2 = (char)Value;
      TIFFField TheField = null;
      char[] Value3 = {Value2};
      TheField = new TIFFField(Tag, TIFFField.TIFF_SHORT, 1, Value3);

      return TheField;
   }
   
   /**
   * Method for creating a TIFF String field with a given ID number and value
   * @param Tag The ID number of the field
   * @param Value The value of the field
   * @return A new TIFF String field with the given tag number and value
   */
   private TIFFField NewTIFFString(int Tag, String Value)
   {
      TIFFField TheField = null;
      // A NUL terminator is appended because TIFF ASCII values end in NUL. A null Value is written
      // as the text "null".
      String[] Value3 = {Value + "\0"};
      TheField = new TIFFField(Tag, TIFFField.TIFF_ASCII, 1, Value3);

      return TheField;
   }
   
   /**
   * Method for adding the TIFF settings panels to the settings dialog
   * @param TheDialog The settings dialog to add the tabs to
   */
   @Override
   public void AddSettingsPanels(STSettingsDialog TheDialog)
      throws Exception
   {
      super.AddSettingsPanels(TheDialog);
      
      // The TIFF option panels are added only when saving. Reading uses just the base panels.
      if (GetMode() == STIO.MODE.SAVE)
      {
         TheDialog.AddTabPanel("Main", new STFileTIFFMainPanel(), true);
         TheDialog.AddTabPanel("Resolution", new STFileTIFFResolutionPanel(), false);
         TheDialog.AddTabPanel("Comments", new STFileTIFFCommentPanel(), false);         
      }
   }
   
   /**
   * Method for getting the array of file formats supported by this handler
   * @param TheClass The class to get the file formats for
   * @return The array of file formats supported by this handler
   */   
   @Override
   public STFileFormatter[] GetFileFormats(Class TheClass)
      throws Exception
   {
      return TheFileFormats;
   }
   
   /**
   * Method for determination if the file type has a save dialog
   * @return true if the file type supports a save dialog and false if it does not
   */
   @Override
   public boolean HasSaveDialog()
   {
      return true;
   }
   
   /**
   * Method for reading the size, number of bands, data type and reference information of the raster without its data
   * @param TheRaster The raster to fill the information into
   */
   @Override
   public void ReadRasterInfo(STRaster TheRaster)
      throws Exception
   {
      File TheFile = new File(GetPath());
      // next() throws NoSuchElementException when no TIFF reader is registered, so the null checks
      // after it only guard against a null element.
      ImageReader TheReader = ImageIO.getImageReadersByFormatName("tif").next();
      if (TheReader != null)
      {
         try
         {
            FileImageInputStream TheSteam = new FileImageInputStream(TheFile);
            TheReader.setInput(TheSteam);
            
            // Passing true forces a full scan of the file so that the image count is exact. A
            // count above 1 is taken to mean the file carries a mask.
            int NumImages = TheReader.getNumImages(true);
            int Width = TheReader.getWidth(0);
            int Height = TheReader.getHeight(0);
            // The raw image type is tried first and the first entry of getImageTypes is the
            // fallback. The tag-based path below runs only when neither gives a sample model.
            ImageTypeSpecifier TheTypeSpecified = TheReader.getRawImageType(0);
            SampleModel TheSampleModel = null;
            int NumBands = 1;
            STRaster.DATA_TYPE DataType = STRaster.DATA_TYPE.UINT8;
            boolean FoundInfo = false;
            
            if (TheTypeSpecified != null)
            {
               TheSampleModel = TheTypeSpecified.getSampleModel();
               NumBands = TheSampleModel.getNumBands();
               DataType = STRaster.DATA_TYPE.GetDataTypeFromDataBufferType(TheSampleModel.getDataType());
               FoundInfo = true;
            }
            else
            {
               Iterator TheIterator = TheReader.getImageTypes(0);
               if (TheIterator.hasNext())
               {
                  ImageTypeSpecifier TheSpecifier = (ImageTypeSpecifier)TheIterator.next();
                  if (TheSpecifier != null)
                  {
                     NumBands = TheSpecifier.getNumBands();
                     TheSampleModel = TheSpecifier.getSampleModel();
                     DataType = STRaster.DATA_TYPE.GetDataTypeFromDataBufferType(TheSampleModel.getDataType());
                     FoundInfo = true;
                  }
               }
            }
            
            // Open the file so we can read in the tag information
            FileSeekableStream TheSeekableStream = new FileSeekableStream(TheFile);
            TIFFDirectory TheTIFFDirectory = new TIFFDirectory(TheSeekableStream, 0);
            if (!FoundInfo)
            {
               // Get the information from the tags (SamplesPerPixel, SampleFormat and BitsPerSample)
               int SampleFormat = BaselineTIFFTagSet.SAMPLE_FORMAT_UNSIGNED_INTEGER;
               int BitsPerSample = 8;
               if (TheTIFFDirectory.isTagPresent(BaselineTIFFTagSet.TAG_SAMPLES_PER_PIXEL))
                  NumBands = (int)TheTIFFDirectory.getFieldAsLong(BaselineTIFFTagSet.TAG_SAMPLES_PER_PIXEL);

               if (TheTIFFDirectory.isTagPresent(BaselineTIFFTagSet.TAG_SAMPLE_FORMAT))
                  SampleFormat = (int)TheTIFFDirectory.getFieldAsLong(BaselineTIFFTagSet.TAG_SAMPLE_FORMAT);
               
               if (TheTIFFDirectory.isTagPresent(BaselineTIFFTagSet.TAG_BITS_PER_SAMPLE))
                  BitsPerSample = (int)TheTIFFDirectory.getFieldAsLong(BaselineTIFFTagSet.TAG_BITS_PER_SAMPLE);
               
               // Match DataType with SampleFormat and BitsPerSample
               switch (SampleFormat)
               {
                  case BaselineTIFFTagSet.SAMPLE_FORMAT_UNSIGNED_INTEGER:
                  {
                     switch (BitsPerSample)
                     {
                        case 8:
                           DataType = STRaster.DATA_TYPE.UINT8;
                           break;
                        case 16:
                           DataType = STRaster.DATA_TYPE.UINT16;
                           break;
                        default:
                           throw new Exception("Sorry, we do not support unsigned integer data other than 8 and 16 bit");
                     }
                     
                     break;
                  }
                  case BaselineTIFFTagSet.SAMPLE_FORMAT_FLOATING_POINT:
                  {
                     switch (BitsPerSample)
                     {
                        case 32:
                           DataType = STRaster.DATA_TYPE.FLOAT32;
                           break;
                        case 64:
                        default:
                           throw new Exception("Sorry, we do not support floating point data other than 32 and 64 bit");
                     }
                  
                     break;
                  }
                  case BaselineTIFFTagSet.SAMPLE_FORMAT_SIGNED_INTEGER:
                  {
                     switch (BitsPerSample)
                     {
                        case 16:
                           DataType = STRaster.DATA_TYPE.INT16;
                           break;
                        case 32:
                           DataType = STRaster.DATA_TYPE.INT32;
                           break;
                        default:
                           throw new Exception("Sorry, we do not support signed integer data other than 16 and 32 bit");
                     }

                     break;
                  }
                  case 6:
                  {
                     throw new Exception("Sorry, we do not support complex data");
                  }
                  case 5:
                  {
                     throw new Exception("Sorry, we do not support complex data");
                  }
                  default:
                  {
                     throw new Exception("Sorry, unknown TIFF Sample Format Value of " + SampleFormat);
                  }
               }               
            }
            TheRaster.SetWidthInPixels(Width);
            TheRaster.SetHeightInPixels(Height);
            TheRaster.SetNumBands(NumBands);
            TheRaster.SetDataType(DataType);
                     
            if (NumImages > 1)
            {
               // The mask matrix is allocated only to mark that a mask exists; its contents stay
               // zero here, and ReadRaster fills it.
               TheRaster.SetMaskMatrix(new byte[Height][Width]);
            }
            
            // Now see if it is a GeoTIFF
            STGeoTIFF TheGeoTIFF = new STGeoTIFF();
            // Bounds come from the first directory only. Directory 0 is always the main image.
            TheGeoTIFF.SetBoundsFromDirectory(TheRaster, TheTIFFDirectory);
            // and, as ReadRaster does, from a world file when there is one
            LoadWorldFile(TheRaster);
               
            // Now see if we have a reference system info
            STSRS TheRefSystem = LoadRefSystemFromFile();
            if (TheRefSystem != null)
               TheRaster.SetRefSystem(TheRefSystem);
         }
         finally
         {
            // Clean up
            if (TheReader != null)
            {
               // dispose() releases the reader but does not close the input streams opened above.
               TheReader.dispose();
               TheReader = null;
            }
         }
      }
   }
   
   /**
   * Method for loading a ZalviVik raster object (STRaster) from a file
   * @param TheRaster The raster to fill the data into
   */
   @Override
   public void ReadRaster(STRaster TheRaster)
      throws Exception
   {
      // Cache Values
      String TheFilePath = GetPath();
      BufferedImage TheImage = null;         
      ImageReader TheReader = null;

      StartProgress("Loading from a TIFF file", "");
      try
      {
         File TheFile = new File(TheFilePath);
         
         TheReader = ImageIO.getImageReadersByFormatName("tif").next();
         if (TheReader == null) throw new Exception("Sorry, could not find the TIFF plugin for java.  Please install the Java Imaging IO extension");
         
         FileImageInputStream TheSteam = new FileImageInputStream(TheFile);
         TheReader.setInput(TheSteam);
         
         int NumImages = TheReader.getNumImages(true);
         // 100 steps come from the reader listener and 4 from the fixed stages after it.
         int MaxProgress = 104;
         if (NumImages > 1)
            MaxProgress += 50;
         
         STReadFileProgressListener MyProgressListener = new STReadFileProgressListener(this, "Read ", "% of the data", 0, MaxProgress, 1);
         TheReader.addIIOReadProgressListener(MyProgressListener);
                  
         UpdateProgress("Reading the image", 0, MaxProgress, 1);
         TheImage = TheReader.read(0);

         if (TheImage != null)
         {
            UpdateProgress("Converting the data", 0, MaxProgress, 101);
            // The raster takes its size, bands and data from the decoded image before the
            // georeferencing is applied.
            TheRaster.TakeRenderedImage(TheImage);
            
            UpdateProgress("Reading reference information", 0, MaxProgress, 102);
            FileSeekableStream TheSeekableStream = new FileSeekableStream(TheFile);
            // Tags are read separately through JAI because the ImageIO reader is used only for
            // pixel data.
            TIFFDirectory TheTIFFDirectory = new TIFFDirectory(TheSeekableStream, 0);

            // Get the bounds from the directory
            STGeoTIFF TheGeoTIFF = new STGeoTIFF();
            TheGeoTIFF.SetBoundsFromDirectory(TheRaster, TheTIFFDirectory);
            
            
            // Remove the no data value
            boolean HaveNoData = false;
            // NoDataValue is used only inside the tag branch, and HaveNoData is set but never read
            // afterwards.
            double NoDataValue = 0f;
            // Check the GDAL no data value
            TIFFField NoDataField = TheTIFFDirectory.getField(KEY_GDAL_NO_DATA);
            if (NoDataField != null)
            {
               HaveNoData = true;
               // The value for this tag is stored as ASCII
               // GDAL writes it as a null terminated string
               String Temp = NoDataField.getAsString(0);
               // The text may end in NUL, as GDAL writes it; the parse is left to STStringUtil.
               NoDataValue = STStringUtil.ParseDouble(Temp, false);

               // NotEqual marks valid pixels. Multiplying by 255 and converting to bytes gives a 0
               // or 255 mask, which matches the byte mask format.
               STRaster TheMask = com.ZalviVik.RasterTransform.STCalculator.NotEqual(TheRaster, NoDataValue);

               // Convert the image to a byte image
               TheMask = com.ZalviVik.RasterTransform.STCalculator.Multiply(TheMask, 255.0);
               TheMask = com.ZalviVik.RasterTransform.STDataType.ConvertToByte(TheMask, false);
               // The mask has one band per image band, and only band 0 decides validity. A pixel
               // equal to no-data only in another band is still kept.
               if (TheMask.GetNumBands() > 1)
               {
                  // Since it has more than 1 band, just take the first one
                  STRaster TheMask2 = new STRaster();
                  TheMask2.CopyPropertiesButNotData(TheMask);
                  TheMask2.SetNumBands(1);
                  // A one-band copy with the same size receives band 0, and that becomes the mask.
                  TheMask2.Allocate();
                  com.ZalviVik.RasterTransform.STBandCopier.CopyBands(TheMask, TheMask2, new int[]{0});
                  TheRaster.SetMaskMatrix(TheMask2.GetMatrixOfBytes());
               }
               else
               {
                  TheRaster.SetMaskMatrix(TheMask.GetMatrixOfBytes());
               }
            }
            
            // See if we have a mask
            if (NumImages > 1)
            {
               UpdateProgress("Reading the image mask", 0, MaxProgress, 103);
               // Progress 0..100 covers the main image and 101..103 the steps after it. The mask
               // read is offset to start at 103, which is why MaxProgress grows by 50 when a mask
               // exists.
               MyProgressListener.SetProgressOffset(103);
               MyProgressListener.SetMessage("Reading ", "% of the mask");
               
               TheImage = TheReader.read(1);
               STRaster MaskRaster = new STRaster();
               MaskRaster.TakeRenderedImage(TheImage);
               
               // The mask image is applied only when it converts to a byte matrix. Otherwise the
               // no-data mask, if any, is kept.
               if (MaskRaster.GetMatrixOfBytes() != null)
               {
                  TheRaster.SetMaskMatrix(MaskRaster.GetMatrixOfBytes());
               }
            }
         }
         
         // TheImage is still non-null after the mask read, so the world file is loaded only when
         // the main image was read. A world file, when present, may override the bounds taken from
         // the GeoTIFF tags.
         if (TheImage != null)
         {
            // Now check to see if there is a world file
            LoadWorldFile(TheRaster);
         }
      }
      finally
      {
         // Clean up
         EndProgress();
         if (TheReader != null)
         {
            TheReader.dispose();
            TheReader = null;
         }
      }
   }
 
   /**
   * Method for saving a ZalviVik raster object (STRaster) to a file
   * @param TheRaster The raster to save to a file
   */
   @Override
   public void SaveRasterToFile(STRaster TheRaster, boolean ShowDialogs)
      throws Exception
   {
      String TheFilePath = GetPath();
      
      // The TIFF libraries do not support double files
      if (TheRaster.GetDataType() == STRaster.DATA_TYPE.FLOAT64)
      {
         int Status = JOptionPane.YES_OPTION;
         if (STApp.GetShowDialogs())
         {
            Status = JOptionPane.showConfirmDialog(null, "Sorry, but the TIFF library does not support 64-bit TIFF images.  Would you like to convert the image to 32-bit floating point and then save it?", "Convert to 32-bit floating point?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
         }
         
         if (Status == JOptionPane.YES_OPTION)
         {
            // Reassigns only the local reference, so the caller's raster keeps its original data
            // type.
            TheRaster = com.ZalviVik.RasterTransform.STDataType.ConvertToFloat(TheRaster);
         }
      }
      
      // Reached with FLOAT64 only when the user declined conversion; in that case the method
      // returns silently.
      if (TheRaster.GetDataType() != STRaster.DATA_TYPE.FLOAT64)
      {
         StartProgress("Saving the file", "");
         OutputStream TheOutputStream = null;
         ImageEncoder TheEncoder = null;
         RandomAccessFile TheRandomFile = null;
         try
         {
            UpdateProgress("Setting up the file", 0, 4, 1);
            
            File TheFile = new File(TheFilePath);
            
            TIFFEncodeParam tiffEncodeParam = new TIFFEncodeParam();
            
            // Fixed-size scratch array that is filled from index 0. Only the first NumExtraFields
            // entries are passed to the encoder, so 1000 is the upper limit on extra tags per
            // file.
            TIFFField[] TempFields = new TIFFField[1000];
            int NumExtraFields = 0;
            
            // Artist, Copyright, Software, ImageDescription, DateTime and resolution tags
            if (Artist != null)
               TempFields[NumExtraFields++] = NewTIFFString(BaselineTIFFTagSet.TAG_ARTIST, Artist);
            if (Copyright != null)
               TempFields[NumExtraFields++] = NewTIFFString(BaselineTIFFTagSet.TAG_COPYRIGHT, Copyright);
            if (Software != null)
               TempFields[NumExtraFields++] = NewTIFFString(BaselineTIFFTagSet.TAG_SOFTWARE, Software);
            if (Description != null)
               TempFields[NumExtraFields++] = NewTIFFString(BaselineTIFFTagSet.TAG_IMAGE_DESCRIPTION, Description);
            if (CreationDateTime != null)
               TempFields[NumExtraFields++] = NewTIFFString(BaselineTIFFTagSet.TAG_DATE_TIME, CreationDateTime);
            // TIFF resolution units start at 1 (none), 2 (inch), 3 (centimeter)
            if (ResolutionUnit != RESOLUTION.NONE)
               TempFields[NumExtraFields++] = NewTIFFShort(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT, ResolutionUnit.ordinal() + 1);
            // -1 marks an unset resolution, so a resolution of exactly -1 is never written.
            if (ResolutionX != -1)
               TempFields[NumExtraFields++] = NewTIFFRational(BaselineTIFFTagSet.TAG_X_RESOLUTION, ResolutionX);
            if (ResolutionY != -1)
               TempFields[NumExtraFields++] = NewTIFFRational(BaselineTIFFTagSet.TAG_Y_RESOLUTION, ResolutionY);
            
            // Save out the reference info if we have it
            // Check the bounds
            if (TheRaster.GetBounds() != null && WriteGeoTIFFTiePointTags)
            {
               // Use the tie point and pixel scale tags
               STBounds TheBounds = TheRaster.GetBounds();

               double RefX = TheBounds.GetXMin();
               double RefY = TheBounds.GetYMax();
               // Pixel width is the bounds width divided by the column count. For example, 1000
               // map units over 500 columns gives 2.0.
               double RefPixelWidth = TheBounds.GetWidth() / (double)TheRaster.GetWidthInPixels();
               // Pixel height is negated because raster rows run downward from YMax while map Y
               // grows upward. For example, a height of 500 over 250 rows gives -2.0.
               double RefPixelHeight = -TheBounds.GetHeight() / (double)TheRaster.GetHeightInPixels();
               
               // ModelTiepoint tag (33922): raster point (0,0,0) is tied to the model point (XMin,
               // YMax, 0), which is the upper-left corner of the bounds.
               TempFields[NumExtraFields++] = new TIFFField(GeoTIFFTagSet.TAG_MODEL_TIE_POINT, TIFFTag.TIFF_DOUBLE, 6, new double[]{0, 0, 0, RefX, RefY, 0});
               // ModelPixelScale tag (33550): the size of one pixel in X, Y and Z, with Z left as
               // 0.
               TempFields[NumExtraFields++] = new TIFFField(GeoTIFFTagSet.TAG_MODEL_PIXEL_SCALE, TIFFTag.TIFF_DOUBLE, 3, new double[]{RefPixelWidth, RefPixelHeight, 0});
            }
            
            STSRS TheRefSystem = TheRaster.GetRefSystem();
            if (TheRefSystem != null && WriteGeoTIFFReferenceSystemTags)
            {
               STGeoTIFF TheGeoTIFF = new STGeoTIFF();
               // The GeoTIFF key tags are appended after the fields already in TempFields, and the
               // new count is returned. NumExtraFields must be reassigned from that result, or
               // those tags are dropped when the array is trimmed below.
               NumExtraFields = TheGeoTIFF.GetGeoTIFFTags(TempFields, NumExtraFields, TheRefSystem);
            }
            
            if (NumExtraFields > 0)
            {
               TIFFField[] ExtraFields = new TIFFField[NumExtraFields];
               for (int i = 0; i < NumExtraFields; i++)
                  ExtraFields[i] = TempFields[i];
               
               tiffEncodeParam.setExtraFields(ExtraFields);
            }
            // The value is passed straight to TIFFEncodeParam, so it must be one of that class's
            // compression constants.
            tiffEncodeParam.setCompression(CompressionType);
            
            try
            {
               // Opened in "rw" mode, which creates the file when it is missing. Any failure to
               // open is reported with a single generic message.
               TheRandomFile = new RandomAccessFile(TheFile, "rw");
            }
            catch (Exception ex)
            {
               throw new Exception("Sorry, could not create the file, please select a folder that you have write permissions for and make sure the file does not already exisst and is locked.");
            }
            TheOutputStream = new SeekableOutputStream(TheRandomFile);
            TheEncoder = ImageCodec.createImageEncoder("tiff", TheOutputStream, tiffEncodeParam);

            // Save the mask if we have one
            STRaster TheMask = TheRaster.GetMaskAsRaster(false);
            // The mask is written as a second image in the same file. ReadRasterInfo and
            // ReadRaster treat any file with more than one image as having a mask in image 1.
            if (IncludeMask && TheMask != null)
            {
               UpdateProgress("Writing the image mask", 0, 4, 2);
               BufferedImage TheMaskImage = TheMask.GetBufferedImage(true);
               List<BufferedImage> list = new ArrayList<BufferedImage>();
               list.add(TheMaskImage);
               // Extra images must be set before encode() is called, because the encoder reads
               // them from the param during the call.
               tiffEncodeParam.setExtraImages(list.iterator());
            }
            
            UpdateProgress("Writing the main image", 0, 4, 3);
            // The main image is encoded last, after all tags and the extra mask image have been
            // placed on the param.
            BufferedImage TheBufferedImage = TheRaster.GetBufferedImage(true, false);
            TheEncoder.encode(TheBufferedImage);
            
            // The world file is written only when the raster has bounds and the world-file option
            // is on, independent of the GeoTIFF tag flags.
            if (TheRaster.GetBounds() != null && (GetWriteWorldFile()))
            {
               UpdateProgress("Saving the world file", 0, 4, 4);
               SaveWorldFile(TheRaster);
            }
         }
         catch (Exception ex)
         {
            // Re throw the exception
            throw ex;
         }
         finally
         {
            // Clean up
            EndProgress();
            try
            {
               if (TheOutputStream != null)
               {
                  TheOutputStream.flush();
                  TheOutputStream.close();
                  TheOutputStream = null;
               }
            }
            catch (Exception ex)
            {
               // Just re throw the exception
               throw ex;
            }
            try
            {
               // The random access file is closed after the stream that wraps it has flushed it. An
               // exception thrown here escapes the finally block and skips the remaining cleanup.
               if (TheRandomFile != null)
               {
                  TheRandomFile.close();
                  TheRandomFile = null;
               }
            }
            catch (Exception ex)
            {
               // Just re throw the exception
               throw ex;
            }
            TheOutputStream = null;
            // Requests a collection after large image buffers are released. The JVM may ignore the
            // request.
            System.gc();
         }
      }
   }

   /**
   * Method for building a piece of HTML that describes the tags of a directory in a TIFF file
   * @param TheTIFFDirectory The TIFF directory to describe
   * @return HTML containing a table with a row for each tag in the directory followed by the GeoTIFF information
   */
   String LoadDirectory(TIFFDirectory TheTIFFDirectory)
      throws Exception
   {
      String Result = "";
      
      Result += "<br>";
      Result += "<b>TIFF Tags:</b><br>";
      Result += "<table border='1' width='100%'>\n";
      Result += " <tr>\n";
      Result += " <th>Tag</th>\n";
      Result += " <th>Type</th>\n";
      // Header text is kept as-is; this column shows each field's value count.
      Result += " <th>Count/</th>\n";
      Result += " <th>Value</th>\n";
      Result += " <th>Description</th>\n";
      Result += " </tr>\n";
      
      // The returned count is not used; the fields array below gives the length.
      TheTIFFDirectory.getNumEntries();
      TIFFField[] TheFields = TheTIFFDirectory.getFields();
      
      for (int i = 0; i < TheFields.length; i++)
      {
         UpdateProgress("Reading tag " + i + " of " + TheFields.length, 0, TheFields.length, i);
         
         TIFFField TheField = TheFields[i];

         String TagName = "User defined (" + Integer.toString(TheField.getTag()) + ")";
         String Description = "&nbsp;";
         // The tag name is looked up in Baseline, GeoTIFF, EXIF parent, EXIF and Fax order, and
         // the first match wins.
         TIFFTag TheArray = GetTag(TheField.getTag());
         
         if (TheArray != null)
         {
            TagName = TheArray.getName() + " (" + TheField.getTag() + ")";
         }
         else if (TheField.getTag() == KEY_GDAL_NO_DATA)
         {
            TagName = "User defined (May be GDAL NO DATA)  (" + TheField.getTag() + ")";
         }
         
         String TagTypeName = GetTagTypeName(TheField.getType(), "&nbsp;");
         String TagValue = "";
         
         // The Photometric and Compression values are also read as an int for the lookups
         // below, and their names are appended only for indexes inside their tables.
         for (int j = 0; j < TheField.getCount(); j++)
         {
            String ValueString = GetTagValueAsString(TheField, j);
            int IntValue = (TheField.getTag() == KEY_PHOTOMETRIC_INTERPRETATION || TheField.getTag() == KEY_COMPRESSION) ? TheField.getAsInt(j) : -1;
            
            if (TheField.getTag() == KEY_PHOTOMETRIC_INTERPRETATION)
            {
               if (IntValue >= 0 && IntValue < PhotometricInterpretationStrings.length)
                  ValueString += " " + PhotometricInterpretationStrings[IntValue];
            }
            else if (TheField.getTag() == KEY_COMPRESSION)
            {
               // PackBits uses the code 32773, which is outside CompressionStrings, so it is
               // checked first. Index 7 in the table is also labeled PackBits.
               if (IntValue == 32773)
                  ValueString += " PackBits";
               else if (IntValue >= 0 && IntValue < CompressionStrings.length)
                  ValueString += " " + CompressionStrings[IntValue];
            }
         
            if (j != 0)
               TagValue += ", ";
            TagValue += ValueString;
         }
         
         Result += " <tr>\n";
         Result += " <td>" + TagName + "</td>\n";
         Result += " <td>" + TagTypeName + "</td>\n";
         Result += " <td>" + TheField.getCount() + "</td>\n";
         Result += " <td>" + TagValue + "</td>\n";
         Result += " <td>" + Description + "</td>\n";
         Result += " </tr>\n";
      }
      Result += "</table>\n";
      Result += "<br>\n";
      Result += "<br>\n";

      // A directory without GeoTIFF keys makes GetInfo throw. That is reported as "None" rather
      // than failing the whole report.
      try
      {
         STGeoTIFF TheGeoTIFF = new STGeoTIFF();
         Result += TheGeoTIFF.GetInfo(TheTIFFDirectory);
      }
      catch (Exception ex)
      {
         Result += "<b>GeoTIFF Tags:</b> None<br>\n";
      }
      
      return Result;
   }

   /**
   * Method for getting information about the file as a string that can be presented to the user
   * @return Informational text about the file in some type of formatting that can be presented to the user
   */
   @Override
   public String LoadInformationFromFile()
      throws Exception
   {
      String Result = "";
      StartProgress("Loading information from the file", "");
      try
      {
         UpdateProgress("Reading the header", 0, 1, 0);
                  
         File TheFile = new File(GetPath());
         
         ImageReader TheReader = ImageIO.getImageReadersByFormatName("tif").next();
         if (TheReader == null) throw new Exception("Sorry, could not find the TIFF plugin for java.  Please install the Java Imaging IO extension");
         FileImageInputStream TheSteam = new FileImageInputStream(TheFile);
         TheReader.setInput(TheSteam);
         
         int NumImages = TheReader.getNumImages(true);

         Result += "<b>File Type:</b> Tagged Image File Format (TIFF)<br>";
         Result += "<br>";
         Result += "Number of Images: " + NumImages + "<br>";
         Result += "<br>";
         
         FileSeekableStream TheSeekableStream = new FileSeekableStream(TheFile);
         // Each image index i maps to TIFF directory i, and every directory is described with its
         // own tag table.
         for (int i = 0; i < NumImages; i++)
         {
            Result += "Image Number: " + i + "<br>";
            TIFFDirectory TheTIFFDirectory = new TIFFDirectory(TheSeekableStream, i);
            Result += LoadDirectory(TheTIFFDirectory);
         }
      }
      finally
      {
         EndProgress();
      }
      
      return Result;
   }

   /**
   * Method for loading a ZalviVik reference system (STSRS) from a file
   * @return the reference system from the file or null if the file does not have a reference system
   */
   @Override
   public STSRS LoadRefSystemFromFile()
      throws Exception
   {
      STSRS Result = null;
      File TheFile = new File(GetPath());
      // The reader is used only to confirm that the TIFF plugin is installed; the tags are read
      // through JAI.
      ImageReader TheReader = ImageIO.getImageReadersByFormatName("tif").next();
      if (TheReader != null)
      {
         FileSeekableStream TheSeekableStream = new FileSeekableStream(TheFile);
         TIFFDirectory TheTIFFDirectory = new TIFFDirectory(TheSeekableStream, 0);
         
         // See if it is a GeoTIFF
         STGeoTIFF TheGeoTIFF = new STGeoTIFF();
         // GeoTIFF keys in directory 0 take priority. The superclass lookup is used only when none
         // are found.
         Result = TheGeoTIFF.GetReference(TheTIFFDirectory);
         if (Result == null)
            Result = super.LoadRefSystemFromFile();
      }
      else
      {
         throw new Exception("Sorry, could not find the TIFF plugin for java.  Please install the Java Imaging IO extension");
      }
      return Result;
   }

   /**
   * Constructor for the TIFF file handler
   */
   public STFileTIFF()
      throws Exception
   {
      // Sets the display name used for this handler.
      SetName("TIFF File Handler");
   }
   
   /**
   * Method for determining if the file should include the mask in a TIFF file
   * @return true if the file should include the mask in the TIFF file and false if it should not
   */
   public boolean GetIncludeMask()
   {
      return IncludeMask;
   }

   /**
   * Method for setting whether the TIFF file should include the mask
   * @param NewIncludeMask Set to true if the TIFF file should include the mask and false if not
   */
   public void SetIncludeMask(boolean NewIncludeMask)
   {
      IncludeMask = NewIncludeMask;
   }
   
   /**
   * Method for getting the compression type for a TIFF file
   * @return The TIFF compression type as defined in com.sun.media.jai.codec.TIFFEncodeParam
   */
   public int GetCompressionType()
   {
      return CompressionType;
   }
   
   /**
   * Method for setting the compression type for a TIFF file
   * @param NewCompressionType The TIFF compression type as defined in com.sun.media.jai.codec.TIFFEncodeParam
   */
   public void SetCompressionType(int NewCompressionType)
   {
      CompressionType = NewCompressionType;
   }
   
   /**
   * Method for getting the software value out of a file formatter
   * @return The software value
   */
   public String GetSoftware()
   {
      return Software;
   }

   /**
   * Method for setting the software value in a file formatter
   * @param NewSoftware The software value
   */
   public void SetSoftware(String NewSoftware)
   {
      Software = NewSoftware;
   }

   /**
   * Method for getting the artist value out of a file formatter
   * @return The artist value
   */
   public String GetArtist()
   {
      return Artist;
   }

   /**
   * Method for setting the artist value in a file formatter
   * @param NewArtist The artist value
   */
   public void SetArtist(String NewArtist)
   {
      Artist = NewArtist;
   }

   /**
   * Method for getting the description value out of a file formatter
   * @return The description value
   */
   public String GetDescription()
   {
      return Description;
   }

   /**
   * Method for setting the description value in a file formatter
   * @param NewDescription The description value
   */
   public void SetDescription(String NewDescription)
   {
      Description = NewDescription;
   }

   /**
   * Method for getting the creation date time value out of a file formatter
   * @return The creation date time value
   */
   public String GetCreationDateTime()
   {
      return CreationDateTime;
   }

   /**
   * Method for setting the creation date time value in a file formatter
   * @param NewCreationDateTime The creation date time value
   */
   public void SetCreationDateTime(String NewCreationDateTime)
   {
      CreationDateTime = NewCreationDateTime;
   }
   
   /**
   * Method for getting the copyright value out of a file formatter
   * @return The copyright value
   */
   public String GetCopyright()
   {
      return Copyright;
   }

   /**
   * Method for setting the copyright value in a file formatter
   * @param NewCopyright The copyright value
   */
   public void SetCopyright(String NewCopyright)
   {
      Copyright = NewCopyright;
   }
   
   /**
   * Method for getting the resolution unit value out of a file formatter
   * @return The resolution unit value
   */
   public RESOLUTION GetResolutionUnit()
   {
      return ResolutionUnit;
   }

   /**
   * Method for setting the resolution unit value in a file formatter
   * @param NewResolutionUnit The resolution unit value
   */
   public void SetResolutionUnit(RESOLUTION NewResolutionUnit)
   {
      ResolutionUnit = NewResolutionUnit;
   }
   
   /**
   * Method for getting the resolution X value out of a file formatter
   * @return The resolution X value
   */
   public double GetResolutionX()
   {
      return ResolutionX;
   }

   /**
   * Method for setting the resolution X value in a file formatter
   * @param NewResolutionX The resolution X value
   */
   public void SetResolutionX(double NewResolutionX)
   {
      ResolutionX = NewResolutionX;
   }
   
   /**
   * Method for getting the resolution y value out of a file formatter
   * @return The resolution y value
   */
   public double GetResolutionY()
   {
      return ResolutionY;
   }

   /**
   * Method for setting the resolution y value in a file formatter
   * @param NewResolutionY The resolution y value
   */
   public void SetResolutionY(double NewResolutionY)
   {
      ResolutionY = NewResolutionY;
   }
   
   /**
    * Whether the tie point and pixel scale tags are written on save.
    */
   public boolean GetWriteGeoTIFFTiePointTags()
   {
      return WriteGeoTIFFTiePointTags;
   }
   
   public void SetWriteGeoTIFFTiePointTags(boolean NewWriteGeoTIFFTiePointTags)
   {
      WriteGeoTIFFTiePointTags = NewWriteGeoTIFFTiePointTags;
   }
   
   /**
    * Whether the GeoTIFF reference-system keys are written on save.
    */
   public boolean GetWriteGeoTIFFReferenceSystemTags()
   {
      return WriteGeoTIFFReferenceSystemTags;
   }
   
   public void SetWriteGeoTIFFReferenceSystemTags(boolean NewWriteGeoTIFFReferenceSystemTags)
   {
      WriteGeoTIFFReferenceSystemTags = NewWriteGeoTIFFReferenceSystemTags;
   }
}
