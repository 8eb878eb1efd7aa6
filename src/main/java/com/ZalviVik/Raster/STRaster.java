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
import java.awt.Transparency;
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

@STScriptingClass
public class STRaster extends STContentBounded
{
  /* Pixel types are the color types of a STRaster.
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
    
    public String toString()
    {
      return Name;
    }
  }

  /* Data types specify the type of underlying storage in a STRaster.
   */
  @STScriptingEnum
  public enum DATA_TYPE
  {
    UINT8("Unsigned Byte (8-bit integer)",DataBuffer.TYPE_BYTE),  
    UINT16("Unsigned Short (16-bit integer)",DataBuffer.TYPE_USHORT),
    INT16("Signed Short (16-bit integer)",DataBuffer.TYPE_SHORT),
    INT32("Signed Int (32-bit integer)",DataBuffer.TYPE_INT),
    FLOAT32("Float (32-bit floating-point)",DataBuffer.TYPE_FLOAT),
    FLOAT64("Double (64-bit floating-point)",DataBuffer.TYPE_DOUBLE);

    private String Name = "";
    private int DataBufferType = 0;
    
    DATA_TYPE(String NewName, int NewDataBufferType)
    {
      Name = NewName;
      DataBufferType = NewDataBufferType;
    }
    
    public String toString()
    {
      return Name;
    }
    
    /**
     * Unlisted DataBuffer types fall back to UINT8.
     */
    public static DATA_TYPE GetDataTypeFromDataBufferType(int DataBufferType)
    {
      DATA_TYPE Result = UINT8;
      
      switch(DataBufferType)
      {
        case DataBuffer.TYPE_BYTE:
        {
          Result = UINT8;
          break;
        }
        case DataBuffer.TYPE_USHORT:
        {
          Result = UINT16;
          break;
        }
        case DataBuffer.TYPE_SHORT:
        {
          Result = INT16;
          break;
        }
        case DataBuffer.TYPE_INT:
        {
          Result = INT32;
          break;
        }
        case DataBuffer.TYPE_FLOAT:
        {
          Result = FLOAT32;
          break;
        }
        case DataBuffer.TYPE_DOUBLE:
        {
          Result = FLOAT64;
          break;
        }
      }
      
      return Result;
    }
    
    /**
     * The names are joined with ", ". An empty array gives "".
     */
    public static String GetDataTypeString(DATA_TYPE[] TheDataTypes)
    {
      String TypeString = "";
      int j;
      
      for (j = 0; j < TheDataTypes.length; j++)
      {
        if (j != 0)
          TypeString += ", ";
        TypeString += TheDataTypes[j].toString();
      } 
      
      return TypeString;
    }
    
  }
  
  
  //! Static variable that counts the rasters created (decremented on deallocation).
  private static int NumRasters = 0;

  //! The number of pixels in the horizontal direction.
  /*! There is only one width stored in an STRaster -- additional samples 
   *  due to color bands are lumped with the width in pixels (which we call 
   *  the samples per line).
   */
  private int WidthInPixels = 360;
  //! The number of pixels in the vertical direction.
  /*! There is only one height stored in an STRaster -- additional samples 
   *  due to color bands are lumped with the width in pixels (which we call 
   *  the samples per line).
   */
  private int HeightInPixels = 180;
  
  private DATA_TYPE TheDataType = DATA_TYPE.UINT8;
  
  //! The pixel type of this raster.
  /*! This does not always mean a specific number of bands, e.g. PIXEL_TYPE.N_BAND.
   */
  private PIXEL_TYPE PixelType = PIXEL_TYPE.GRAY;
  
  //! The number of bands of this raster.
  private int NumBands = 1;
  
  //! Whether or not the data for this raster is allocated.
  private boolean Allocated = false;

  //! The color samples for the pixels (0-255).
  private byte[][] MatrixOfBytes = null;
  private short[][] MatrixOfShorts = null;  
  private int[][] MatrixOfInts = null;
  private float[][] MatrixOfFloats = null;
  private double[][] MatrixOfDoubles = null;
  
  //! The mask for the raster (8 bit, black=0 is masked).
  /*! This mask is defined in pixels, just like the color bytes.
   */
  private byte[][] MaskMatrix = null;

  //! An array of colors (segregated per color component) that interprets the codes of the color bytes.
  /*! This is NULL until a palette is set. */
  private STPalette ThePalette = null;
  private int ThePaletteTransparentIndex = -1;
  
  //! An image that represents this raster
  private BufferedImage DrawingImage = null;
 
  //! The raster's histogram.
  private STRasterHistogram TheHistogram = null;
  //! The min & max for each band
  private double[][] MinMaxes = null;   
  

  //! Clears the color and pixel buffers.
  private void ClearBuffers() throws Exception
  {
    long Temp = 0;
    
    // Free memory is sampled only for rasters above ten million samples.
    if (GetNumSamples() > 10*1000*1000)
      Temp = Runtime.getRuntime().freeMemory();

    MatrixOfBytes = null;
    MatrixOfShorts = null;
    MatrixOfInts = null;
    MatrixOfFloats = null;
    MatrixOfDoubles = null;

    //Only update the memory monitor for large images
    if (GetNumSamples() > 1000*1000)
    {
      STApp.UpdateMemoryMonitor();      
    }
  }


  //! Creates a new DataBuffer for rendering.
  /*! Throws an exception if the image is too large or the data type is unknown. */
  private DataBuffer NewDataBuffer() throws Exception
  {
  	DataBuffer TheDataBuffer = null;
    byte[][] TheMatrix;
    byte[] TheBuffer;
    short[][] TheMatrix2;
    short[] TheBuffer2;
    int[][] TheMatrix3;
    int[] TheBuffer3;
    float[][] TheMatrix4;
    float[] TheBuffer4;
    double[][] TheMatrix5;
    double[] TheBuffer5;
    long NumSamples = GetNumSamples();
    
    // DataBuffer sizes and indices are int. A raster with more samples than Integer.MAX_VALUE
    // cannot be wrapped in a single buffer.
    if (NumSamples > Integer.MAX_VALUE)
      throw new Exception("Sorry, the image is larger than 2 gig and cannot be allocated");
    
    switch(TheDataType)
    {
      case UINT8:
      {
        TheMatrix = GetMatrixOfBytes(); 
        // The rows of the matrix are flattened in row order into one buffer. That buffer backs the
        // image, with the layout given by NewSampleModel.
        TheBuffer = STArrayUtil.Get1DFrom2D(TheMatrix);
        TheDataBuffer = new DataBufferByte(TheBuffer,(int) NumSamples);
        break;
      }     
      case UINT16:
      {
        TheMatrix2 = GetMatrixOfShorts(); 
        TheBuffer2 = STArrayUtil.Get1DFrom2D(TheMatrix2);
        TheDataBuffer = new DataBufferUShort(TheBuffer2,(int) NumSamples);
        break;
      } 
      case INT16:
      {
        TheMatrix2 = GetMatrixOfShorts(); 
        TheBuffer2 = STArrayUtil.Get1DFrom2D(TheMatrix2);
        TheDataBuffer = new DataBufferShort(TheBuffer2,(int) NumSamples);
        break;
      } 
      case INT32:
      {
        TheMatrix3 = GetMatrixOfInts(); 
        TheBuffer3 = STArrayUtil.Get1DFrom2D(TheMatrix3);
        TheDataBuffer = new DataBufferInt(TheBuffer3,(int) NumSamples);
        break;
      } 
      case FLOAT32:
      {
        TheMatrix4 = GetMatrixOfFloats(); 
        TheBuffer4 = STArrayUtil.Get1DFrom2D(TheMatrix4);
        TheDataBuffer = new DataBufferFloat(TheBuffer4,(int) NumSamples);
        break;
      } 
      case FLOAT64:
      {
        TheMatrix5 = GetMatrixOfDoubles(); 
        TheBuffer5 = STArrayUtil.Get1DFrom2D(TheMatrix5);
        TheDataBuffer = new DataBufferDouble(TheBuffer5,(int) NumSamples);
        break;
      } 
      default:
      {
        throw new Exception("Sorry, unknown data type");
      }
    }
    
    return(TheDataBuffer);
  }
  
  //! Takes a new databuffer to save memory.
  private void TakeDataBuffer(DataBuffer TheBuffer) throws Exception
  {
    DataBufferByte TheBufferByte;
    DataBufferUShort TheBufferUShort;
    DataBufferShort TheBufferShort;
    DataBufferInt TheBufferInt;
    DataBufferFloat TheBufferFloat;
    DataBufferDouble TheBufferDouble;
    
    switch(TheBuffer.getDataType())
    {
      case DataBuffer.TYPE_BYTE:
      {
        TheBufferByte = (DataBufferByte) TheBuffer;
        // The flat buffer is cut into rows using the current width in samples and the current
        // height. These must already describe the buffer before this is called.
        SetBufferOfBytes(TheBufferByte.getData());
        break;
      }     
      case DataBuffer.TYPE_USHORT:
      {
        TheBufferUShort = (DataBufferUShort) TheBuffer;
        SetBufferOfShorts(TheBufferUShort.getData());
        break;
      } 
      case DataBuffer.TYPE_SHORT:
      {
        TheBufferShort = (DataBufferShort) TheBuffer;
        SetBufferOfShorts(TheBufferShort.getData());
        break;
      } 
      case DataBuffer.TYPE_INT:
      {
        TheBufferInt = (DataBufferInt) TheBuffer;
        SetBufferOfInts(TheBufferInt.getData());
        break;
      } 
      case  DataBuffer.TYPE_FLOAT:
      {
        TheBufferFloat = (DataBufferFloat) TheBuffer;
        SetBufferOfFloats(TheBufferFloat.getData());
        break;
      } 
      case DataBuffer.TYPE_DOUBLE:
      {
        TheBufferDouble = (DataBufferDouble) TheBuffer;
        SetBufferOfDoubles(TheBufferDouble.getData());
        break;
      } 
      default:
      {
        throw new Exception("Sorry, unknown data type");
      }
    }

    // Every case that does not throw ends with the data in place. The caches are then invalidated.
    Allocated = true;
    RasterChanged();
  }
  
  //! Copies samples pixel by pixel from a raster with packed pixels.
  /*! Each band of each pixel is read from the raster and stored interleaved
   * in the matrix of this STRaster.
   */
  private void CopyFromPackedPixels(Raster TheRaster, int ScanLineStride) throws Exception
  {
    DataBuffer TheBuffer;
    
  	TheBuffer = TheRaster.getDataBuffer();
    
    // The matrix is allocated before the loops from the width, height, bands and type already set
    // by TakeRenderedImage.
    Allocate();
    
    switch(TheDataType)
    {
      case UINT8:
      {
        byte[][] TheMatrix = GetMatrixOfBytes(); 
        DataBufferByte TheBufferByte;
        byte[] TheBuffer2;
        
        TheBufferByte = (DataBufferByte) TheBuffer;
        TheBuffer2 = TheBufferByte.getData();
        
        for (int y = 0; y < HeightInPixels; y++)
        {
          for (int x = 0; x < WidthInPixels; x++)
          {
            for(int Band = 0; Band < NumBands; Band++)
            {
              // The samples are stored interleaved: band b of pixel x lands at x*NumBands+b. For
              // example, in RGB, pixel 2 band 1 is at index 7. getSample unpacks each band,
              // whatever the packing of the source.
              MatrixOfBytes[y][x * NumBands + Band] = (byte) TheRaster.getSample(x,y,Band);
            }
          }
        }
        break;
      }     
      case UINT16:
      {
        short[][] TheMatrix = GetMatrixOfShorts(); 
        DataBufferUShort TheBufferUShort;
        short[] TheBuffer2;
        
        TheBufferUShort = (DataBufferUShort) TheBuffer;
        TheBuffer2 = TheBufferUShort.getData();
        
        for (int y = 0; y < HeightInPixels; y++)
        {
          for (int x = 0; x < WidthInPixels; x++)
          {
            for(int Band = 0; Band < NumBands; Band++)
            {
              MatrixOfShorts[y][x * NumBands + Band] = (short) TheRaster.getSample(x,y,Band);
            }
          }
        }
        break;
      } 
      case INT16:
      {
        short[][] TheMatrix = GetMatrixOfShorts(); 
        DataBufferShort TheBufferShort;
        short[] TheBuffer2;
        
        TheBufferShort = (DataBufferShort) TheBuffer;
        TheBuffer2 = TheBufferShort.getData();
        
        for (int y = 0; y < HeightInPixels; y++)
        {
          for (int x = 0; x < WidthInPixels; x++)
          {
            for(int Band = 0; Band < NumBands; Band++)
            {
              MatrixOfShorts[y][x * NumBands + Band] = (short) TheRaster.getSample(x,y,Band);
            }
          }
        }
        break;
      } 
      case INT32:
      {
        int[][] TheMatrix = GetMatrixOfInts(); 
        DataBufferInt TheBufferInt;
        int[] TheBuffer2;
        
        TheBufferInt = (DataBufferInt) TheBuffer;
        TheBuffer2 = TheBufferInt.getData();
        
        try
        {
          for (int y = 0; y < HeightInPixels; y++)
          {
            for (int x = 0; x < WidthInPixels; x++)
            {
              for(int Band = 0; Band < NumBands; Band++)
              {      
                MatrixOfInts[y][x * NumBands + Band] = (short)TheRaster.getSample(x, y, Band);
              }
            }
          }
        }
        catch (Exception e)
        {
          int i = 12;
        }
        break;
      } 
      case FLOAT32:
      {
        throw new Exception("Should never happen");
      } 
      case FLOAT64:
      {
        throw new Exception("Should never happen");
      } 
      default:
      {
        throw new Exception("Sorry, unknown data type");
      }
    }
    
    Allocated = true;
    RasterChanged();
  }

 //! Copies samples (removing pad samples at the end of each line) from the data buffer of a rendered image.
  /*! Each line of the source buffer starts at a multiple of ScanLineStride and is
   * copied into the matrix of this STRaster.
   */
  private void CopyDataAndRemovePadFromRenderedImage(Raster TheRaster, int ScanLineStride) throws Exception
  {
    DataBuffer TheBuffer;
  	int DestinWidthInSamples = NumBands * WidthInPixels;
    
  	TheBuffer = TheRaster.getDataBuffer();
    Allocate();
    
    switch(TheDataType)
    {
      case UINT8:
      {
        byte[][] TheMatrix = GetMatrixOfBytes(); 
        DataBufferByte TheBufferByte;
        byte[] SourceBytes;
        int SourceIndex;
        
        TheBufferByte = (DataBufferByte) TheBuffer;
        SourceBytes = TheBufferByte.getData();
        
        for(int y = 0; y < HeightInPixels;y++)                                         
        {                                                              
          // Each source line starts at a multiple of the stride, and only the first NumBands*Width
          // samples are copied. For example, an RGB width of 3 with a stride of 12 copies 9
          // samples and skips 3 per line.
          SourceIndex = y * ScanLineStride;                                                  
          for(int x = 0; x < DestinWidthInSamples; x++)                                                  
          {                                                                          
            MatrixOfBytes[y][x] = SourceBytes[SourceIndex++];                                      
          }
        }
        break;
      }     
      case UINT16:
      {
        short[][] TheMatrix = GetMatrixOfShorts(); 
        DataBufferUShort TheBufferUShort;
        short[] SourceBytes;
        int SourceIndex;
        
        TheBufferUShort = (DataBufferUShort) TheBuffer;
        SourceBytes = TheBufferUShort.getData();
        
        for(int y = 0; y < HeightInPixels;y++)                                         
        {                                                              
          SourceIndex = y * ScanLineStride;                                                  
          for(int x = 0; x < DestinWidthInSamples; x++)                                                  
          {                                                                          
            MatrixOfShorts[y][x] = SourceBytes[SourceIndex++];                                      
          }
        }
        break;
      } 
      case INT16:
      {
        short[][] TheMatrix = GetMatrixOfShorts(); 
        DataBufferShort TheBufferShort;
        short[] SourceBytes;
        int SourceIndex;
        
        TheBufferShort = (DataBufferShort) TheBuffer;
        SourceBytes = TheBufferShort.getData();
        
        for(int y = 0; y < HeightInPixels;y++)                                         
        {                                                              
          SourceIndex = y * ScanLineStride;                                                  
          for(int x = 0; x < DestinWidthInSamples; x++)                                                  
          {                                                                          
            MatrixOfShorts[y][x] = SourceBytes[SourceIndex++];                                      
          }
        }
        break;
      } 
      case INT32:
      {
        int[][] TheMatrix = GetMatrixOfInts(); 
        DataBufferInt TheBufferInt;
        int[] SourceBytes;
        int SourceIndex;
        
        TheBufferInt = (DataBufferInt) TheBuffer;
        SourceBytes = TheBufferInt.getData();
        
        try
        {
          for(int y = 0; y < HeightInPixels;y++)                                         
          {                                                              
            SourceIndex = y * ScanLineStride;                                                  
            for(int x = 0; x < DestinWidthInSamples; x++)                                                  
            {                                                                          
              MatrixOfInts[y][x] = SourceBytes[SourceIndex++];                                      
            }
          }
        }
        catch (Exception e)
        {
          int i = 12;
        }
        break;
      } 
      case FLOAT32:
      {
        float[][] TheMatrix = GetMatrixOfFloats(); 
        DataBufferFloat TheBufferFloat;
        float[] SourceBytes;
        int SourceIndex;
        
        TheBufferFloat = (DataBufferFloat) TheBuffer;
        SourceBytes = TheBufferFloat.getData();
        
        for(int y = 0; y < HeightInPixels;y++)                                         
        {                                                              
          SourceIndex = y * ScanLineStride;                                                  
          for(int x = 0; x < DestinWidthInSamples; x++)                                                  
          {                                                                          
            MatrixOfFloats[y][x] = SourceBytes[SourceIndex++];                                      
          }
        }
        break;
      } 
      case FLOAT64:
      {
        double[][] TheMatrix = GetMatrixOfDoubles(); 
        DataBufferDouble TheBufferDouble;
        double[] SourceBytes;
        int SourceIndex;
        
        TheBufferDouble = (DataBufferDouble) TheBuffer;
        SourceBytes = TheBufferDouble.getData();
        
        for(int y = 0; y < HeightInPixels;y++)                                         
        {                                                              
          SourceIndex = y * ScanLineStride;                                                  
          for(int x = 0; x < DestinWidthInSamples; x++)                                                  
          {                                                                          
            MatrixOfDoubles[y][x] = SourceBytes[SourceIndex++];                                      
          }
        }
        break;
      } 
      default:
      {
        throw new Exception("Sorry, unknown data type");
      }
    }
    
    Allocated = true;
    RasterChanged();
  }
  
  /** @name Application Methods.
 	*  These methods of an object can be called by an application in order to handle the object.
 	*/
  //@{  
  
  //! Returns a clone of this object.
  public Object clone()
  {
    STRaster Result = null;
    
    try
    {
      Result = (STRaster) super.clone();    

      // super.clone shares the matrix arrays with this raster. The copy is therefore marked
      // unallocated and its references are dropped, because CopyPropertiesButNotData throws on an
      // allocated raster. Only after that are fresh copies of the data and mask attached.
      Result.Allocated = false;
      Result.ClearBuffers();
      
      Result.CopyPropertiesButNotData(this);

      if (Allocated)
      {      
        if (MaskMatrix != null)
          Result.SetMaskMatrix(STArrayUtil.Clone(MaskMatrix));
           
        // Only the matrix that matches the data type is cloned. The other matrices stay null on
        // the copy.
        switch(Result.TheDataType)
        {
          case UINT8:
          {
            if (MatrixOfBytes != null)
              Result.SetMatrixOfBytes(STArrayUtil.Clone(MatrixOfBytes));
            break;
          }     
          case UINT16:
          case INT16:
          {
            if (MatrixOfShorts != null)
              Result.SetMatrixOfShorts(STArrayUtil.Clone(MatrixOfShorts));
            break;
          } 
          case INT32:
          {
            if (MatrixOfInts != null)
              Result.SetMatrixOfInts(STArrayUtil.Clone(MatrixOfInts));
            break;
          } 
          case FLOAT32:
          {
            if (MatrixOfFloats != null)
              Result.SetMatrixOfFloats(STArrayUtil.Clone(MatrixOfFloats));
            break;
          } 
          case FLOAT64:
          {
            if (MatrixOfDoubles != null)
              Result.SetMatrixOfDoubles(STArrayUtil.Clone(MatrixOfDoubles));
            break;
          } 
          default:
          {
            throw new Exception("Sorry, unknown data type");
          }
        }

        Result.Allocated = true;
      }      
    } 
    catch (Exception e)
    {
      // On any failure the error is reported, and the copy is returned in whatever state it
      // reached, or null if super.clone failed.
      STReport.Error(e);
    }

    return(Result);
  }
  
  public String toString()
  {
    String Result = "STRaster:";
    
    Result += " PixelType=" + PixelType.toString();
    Result += " DataType=" + TheDataType.toString();
    Result += " WidthInPixels=" + WidthInPixels;
    Result += " HeightInPixels=" + HeightInPixels;
    Result += " NumBands=" + NumBands;
 
    return(Result);
  }
  
  public void Deallocate() throws Exception 
  { 
    // NumRasters counts live rasters. Every constructor increments it and every Deallocate
    // decrements it, so calling Deallocate twice counts one raster twice.
    NumRasters--;
    ClearBuffers(); 
    ClearMask();       
    Allocated = false;

    RasterChanged();
    // These are cleared after RasterChanged, so the histogram, min/maxes and drawing image also
    // end up null.
    ThePalette = null;
    DrawingImage = null;
    TheHistogram = null;
    MinMaxes = null;
  }
  
  public void WriteProperties(STJSONWriter TheWriter) throws Exception
  {
    super.WriteProperties(TheWriter);
    
    TheWriter.OpenObject("STRaster");
    
    TheWriter.Write("WidthInPixels",WidthInPixels);
    TheWriter.Write("HeightInPixels",HeightInPixels);
    TheWriter.Write("TheDataType",TheDataType);
    TheWriter.Write("PixelType",PixelType);
    TheWriter.Write("NumBands",NumBands);
    TheWriter.Write("ThePalette",ThePalette);
 
    // The sample matrix and mask are written only for allocated rasters. Only the matrix of the
    // current data type is written.
    if (Allocated)
    {
      if (Allocated)
        TheWriter.Write("Allocated",Allocated); 
      
      switch(TheDataType)
      {
        case UINT8:
        {
          TheWriter.Write("MatrixOfBytes",GetMatrixOfBytes());
          break;
        }
        case UINT16:
        case INT16:
        {
          TheWriter.Write("MatrixOfShorts",GetMatrixOfShorts());
          break;
        }
        case INT32:
        {
          TheWriter.Write("MatrixOfInts",GetMatrixOfInts());
          break;
        }
        case FLOAT32:
        {
          TheWriter.Write("MatrixOfFloats",GetMatrixOfFloats());
          break;
        }
        case FLOAT64:
        {
          TheWriter.Write("MatrixOfDoubles",GetMatrixOfDoubles());
          break;
        }
      }
      
      if (MaskMatrix != null)
        TheWriter.Write("TheMask",MaskMatrix);
      
    }
  
    TheWriter.CloseObject();
  }
  
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
  {
    super.ReadProperties(ParentNode);
    
    STJSONReaderNode MyNode;
    
    MyNode = ParentNode.GetChildNode("STRaster");
    
    if (MyNode != null)
    {
      WidthInPixels = MyNode.Get("WidthInPixels",WidthInPixels);
      HeightInPixels = MyNode.Get("HeightInPixels",HeightInPixels);
      TheDataType = (DATA_TYPE)MyNode.Get("TheDataType",TheDataType);
      PixelType = (PIXEL_TYPE)MyNode.Get("PixelType",PixelType);
      NumBands = MyNode.Get("NumBands",NumBands);
      ThePalette = (STPalette)MyNode.GetObject("ThePalette",ThePalette);
      
      // Allocated is read before the matrices, so it reflects the stored flag, not whether a
      // matrix was found.
      Allocated = MyNode.Get("Allocated",Allocated);
      
      switch(TheDataType)
      {
        case UINT8:
        {
          MatrixOfBytes = MyNode.Get("MatrixOfBytes",MatrixOfBytes);
          break;
        }
        case UINT16:
        case INT16:
        {
          MatrixOfShorts = MyNode.Get("MatrixOfShorts",MatrixOfShorts);
          break;
        }
        case INT32:
        {
          MatrixOfInts = MyNode.Get("MatrixOfInts",MatrixOfInts);
          break;
        }
        case FLOAT32:
        {
          MatrixOfFloats = MyNode.Get("MatrixOfFloats",MatrixOfFloats);
          break;
        }
        case FLOAT64:
        {
          MatrixOfDoubles = MyNode.Get("MatrixOfDoubles",MatrixOfDoubles);
          break;
        }
      }
    
      MaskMatrix = MyNode.Get("TheMask",MaskMatrix);    
      
    }

  }
    
  //! Saves properties to a properties object.
  public void GetProperties(STProperties TheSettings) throws Exception
  {
    super.GetProperties(TheSettings);
    
    if (WidthInPixels != -1)
      TheSettings.Add(STRaster.class,"WidthInPixels",WidthInPixels);
    if (HeightInPixels != -1)
      TheSettings.Add(STRaster.class,"HeightInPixels",HeightInPixels);
    if (TheDataType != null)
      TheSettings.Add(STRaster.class,"TheDataType",TheDataType.toString());
    if (PixelType != PIXEL_TYPE.GRAY)
      TheSettings.Add(STRaster.class,"PixelType",PixelType.name());    
    if (NumBands != -1)
      TheSettings.Add(STRaster.class,"NumBands",NumBands);
 
    if (Allocated)
    {
      if (Allocated)
        TheSettings.Add(STRaster.class,"Allocated",Allocated);
      
      switch(TheDataType)
      {
        case UINT8:
        {
          TheSettings.Add(STRaster.class,"TheBufferOfBytes",STArrayUtil.Get1DFrom2D(GetMatrixOfBytes()));
          break;
        }
        case UINT16:
        case INT16:
        {
          TheSettings.Add(STRaster.class,"TheBufferOfShorts",STArrayUtil.Get1DFrom2D(GetMatrixOfShorts()));
          break;
        }
        case INT32:
        {
          TheSettings.Add(STRaster.class,"TheBufferOfInts",STArrayUtil.Get1DFrom2D(GetMatrixOfInts()));
          break;
        }
        case FLOAT32:
        {
          TheSettings.Add(STRaster.class,"TheBufferOfFloats",STArrayUtil.Get1DFrom2D(GetMatrixOfFloats()));
          break;
        }
        case FLOAT64:
        {
          TheSettings.Add(STRaster.class,"TheBufferOfDoubles",STArrayUtil.Get1DFrom2D(GetMatrixOfDoubles()));
          break;
        }
      }
      
      if (MaskMatrix != null)
        TheSettings.Add(STRaster.class,"TheMask",STArrayUtil.Get1DFrom2D(MaskMatrix));
    }
  }
  
  public String GetContainedObjectsProperties(int TheLevel) throws Exception
  {
    String TheContent = "";
    
    TheContent = super.GetContainedObjectsProperties(TheLevel);
    
    if (ThePalette != null)
      TheContent = ThePalette.WriteToSTX(STRaster.class,TheContent,TheLevel); 
    
    return(TheContent);
  }
  
  //! Sets properties from properties object.
  public void SetProperties(STProperties TheSettings) throws Exception
  {
    super.SetProperties(TheSettings);

    WidthInPixels = TheSettings.Get(STRaster.class,"WidthInPixels",WidthInPixels);
    HeightInPixels = TheSettings.Get(STRaster.class,"HeightInPixels",HeightInPixels);
    TheDataType = (DATA_TYPE)TheSettings.Get(STRaster.class,"TheDataType",TheDataType);
    // The pixel type is stored by its enum name and read back with valueOf. GetProperties omits
    // GRAY, so reading leaves the current type when the key is absent.
    PixelType = PIXEL_TYPE.valueOf(TheSettings.Get(STRaster.class,"PixelType",PixelType.name()));
    NumBands = TheSettings.Get(STRaster.class,"NumBands",NumBands);
    
    Allocated = TheSettings.Get(STRaster.class,"Allocated",Allocated);
    
    if (Allocated)
    {
      switch(TheDataType)
      {
        case UINT8:
        {
          // The stored flat buffer is cut into rows using the width, height and bands read just
          // above. Those must therefore be restored first.
          SetBufferOfBytes(TheSettings.Get(STRaster.class,"TheBufferOfBytes",STArrayUtil.Get1DFrom2D(GetMatrixOfBytes())));
          break;
        }
        case UINT16:
        case INT16:
        {
          SetBufferOfShorts(TheSettings.Get(STRaster.class,"TheBufferOfShorts",STArrayUtil.Get1DFrom2D(GetMatrixOfShorts())));
          break;
        }
        case INT32:
        {
          SetBufferOfInts(TheSettings.Get(STRaster.class,"TheBufferOfInts",STArrayUtil.Get1DFrom2D(GetMatrixOfInts())));
          break;
        }
        case FLOAT32:
        {
          SetBufferOfFloats(TheSettings.Get(STRaster.class,"TheBufferOfFloats",STArrayUtil.Get1DFrom2D(GetMatrixOfFloats())));
          break;
        }
        case FLOAT64:
        {
          SetBufferOfDoubles(TheSettings.Get(STRaster.class,"TheBufferOfDoubles",STArrayUtil.Get1DFrom2D(GetMatrixOfDoubles())));
          break;      
        }
      }
      
    }
    
    byte[] MaskBuffer = TheSettings.Get(STRaster.class,"TheMask",(byte[])null);
    // The mask buffer is reshaped here into rows as wide as the width in pixels.
    SetMaskMatrix(MaskBuffer == null ? null : STArrayUtil.Get2DFrom1D(MaskBuffer,GetWidthInPixels(),HeightInPixels));
  }

  public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart) throws Exception 
  {
    if (ContainerClassName.equals(STRaster.class.getSimpleName()))
    {
      if (ContainedObjectClassName.equals(STPalette.class.getSimpleName()))
      {
        ThePalette = new STPalette();
        // The palette loader returns the index where parsing stopped, and that is passed back to
        // the caller.
        IndexStart = ThePalette.LoadFromString(TheString, IndexStart);
      }
    }
    else
    {
      IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
    }
    
    return(IndexStart);
  }
  
  //! Manages copy and paste.
  public int GetAdditionalDataFlavors(DataFlavor[] TheDataFlavors, int FlavorIndex)
  {
    // The caller's array needs two free slots from FlavorIndex onward. The returned value is the
    // next free index.
    TheDataFlavors[FlavorIndex++] = DataFlavor.javaFileListFlavor;
    TheDataFlavors[FlavorIndex++] = DataFlavor.imageFlavor;
    
    return(FlavorIndex);
  }
  
  //@}
  
  /** @name Information Methods.
 	* These methods return information for display in the UI.
 	*/
  //@{
  //! Gets a short summary of this raster.
  public String GetInformation() throws Exception 
  { 
    String Temp = "<b>Raster</b><br>\n";
    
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

    return(Temp);
  }
  
  //@}
  
  
  //! Specifies that the bounds of the raster has changed / is unknown; does nothing for rasters.
  public void SetBoundsDirty() throws Exception
  {
    int j = 12;
  }
    
  //! Sets the content's bounds.
  public void SetBounds(STBounds New) throws Exception
  {             
    super.SetBounds(New);

    DisplayChanged();
  }

  //! Bounds are not recomputed for rasters.
  protected void UpdateBounds() throws Exception
  {
  }
  
  //! Returns the reference width.
  public double GetRefWidth()
  {
    double RefWidth = super.GetRefWidth();
    
    // Zero reference width means no extent is known, so one map unit per pixel is used. This keeps
    // the pixel/reference conversions from dividing by zero.
    if (RefWidth == 0.0)
      RefWidth = WidthInPixels;
    
    return(RefWidth);
  }

  //! Returns the reference height.
  public double GetRefHeight()
  {
    double RefHeight = super.GetRefHeight();
    
    // Zero reference height falls back to the pixel height, as the width does above.
    if (RefHeight == 0.0)
      RefHeight = HeightInPixels;
    
    return(RefHeight);
  }
    
  /** @name Constructors.
 	*  An STRaster can be constructed in a variety of ways.
 	*/
  //@{  

  //! Constructor.
  @STScriptingConstructor(Parameters="")
  public STRaster()
  {
    NumRasters++;
  }

  //! Constructor.
  public STRaster(DATA_TYPE NewDataType, int NewWidthInPixels, int NewHeightInPixels, int NewNumBands) throws Exception
  {
    NumRasters++;
    
    // The type and sizes are set while the raster is unallocated, because the setters refuse
    // changes afterwards.
    SetDataType(NewDataType);
    SetWidthInPixels(NewWidthInPixels);
    SetHeightInPixels(NewHeightInPixels);
    SetNumBands(NewNumBands);
  }

 //! Constructor that copies as much as possible from another raster.
  public STRaster(STRaster Source, boolean Allocate, boolean CopyData)  throws Exception
  {
    NumRasters++;
    
    // The properties must be copied before Allocate, because Allocate sizes the matrix from them.
    CopyPropertiesButNotData(Source);

    if (Allocate)
      Allocate();

    if (CopyData)
      CopyData(Source);
  }
  
  //! Copies all properties from TheInput except the data.
  /*! The bounds, SRS and palette are cloned. */
  @STScriptingFunction(ReturnName="",Parameters="TheInput")
  public void CopyPropertiesButNotData(STRaster TheInput) throws Exception
  {
    // Size, type, bands and the palette can only be copied onto an unallocated raster, because an
    // allocated raster would no longer match its own matrix. The bounds, reference system and
    // palette are cloned, so later changes to them do not reach TheInput. The mask, histogram and
    // min/maxes are reset.
    if (!Allocated)
    {
      if (TheInput.GetBounds() != null)
        SetBounds((STBounds)TheInput.GetBounds().clone());
      else
        SetBounds(null);
      SetName(TheInput.GetName());
      if(TheInput.GetRefSystem() != null)
    	  SetRefSystem((STSRS)(TheInput.GetRefSystem().clone()));

      WidthInPixels = TheInput.WidthInPixels;
      HeightInPixels = TheInput.HeightInPixels;
      TheDataType = TheInput.TheDataType;
      PixelType = TheInput.PixelType;
      NumBands = TheInput.NumBands;
      MaskMatrix = null;
      TheHistogram = null;
      MinMaxes = null;
      ThePalette = null;   
      if (TheInput.ThePalette != null)
        ThePalette = (STPalette)TheInput.ThePalette.clone();
      
      // A palette pixel type without a palette is reverted to GRAY before the exception, so this
      // raster is not left in the PALETTE state.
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

  //! Copies the data (and mask) from TheInput, which must have the same size and type.
  @STScriptingFunction(ReturnName="",Parameters="TheInput")
  public void CopyData(STRaster TheInput) throws Exception
  {
    // Both rasters must already be allocated and must match in pixel type, data type, width,
    // height and bands. The samples are then copied element by element into the existing matrix of
    // this raster. The mask is cloned only when TheInput has one; an existing mask here is kept
    // otherwise.
    if (Allocated && TheInput.Allocated)
    {
      if ((PixelType == TheInput.PixelType) &&
          (TheDataType == TheInput.TheDataType) &&
          (HeightInPixels == TheInput.HeightInPixels) &&
          (WidthInPixels == TheInput.WidthInPixels) &&
          (NumBands == TheInput.NumBands))  
      {
        int x, y;
        int SamplesPerLine = TheInput.GetSamplesPerLine();
    
        switch(TheDataType)
        {
          case UINT8:
          {
            byte[][] TheMatrix = GetMatrixOfBytes(); 
            byte[][] TheMatrix2 = TheInput.GetMatrixOfBytes(); 
           
            for (y = 0; y < HeightInPixels; y++)
            {
              for (x = 0; x < SamplesPerLine; x++)
                MatrixOfBytes[y][x] = TheInput.MatrixOfBytes[y][x];
            }
        break;
          }     
          case UINT16:
          case INT16:
          {
            short[][] TheMatrix = GetMatrixOfShorts(); 
            short[][] TheMatrix2 = TheInput.GetMatrixOfShorts(); 
            
            for (y = 0; y < HeightInPixels; y++)
            {
              for (x = 0; x < SamplesPerLine; x++)
                MatrixOfShorts[y][x] = TheInput.MatrixOfShorts[y][x];
            } 
            break;
          }     
          case INT32:
          {
            int[][] TheMatrix = GetMatrixOfInts(); 
            int[][] TheMatrix2 = TheInput.GetMatrixOfInts(); 
            
            for (y = 0; y < HeightInPixels; y++)
            {
              for (x = 0; x < SamplesPerLine; x++)
                MatrixOfInts[y][x] = TheInput.MatrixOfInts[y][x];
            } 
            break;
          }     
          case FLOAT32:
          {
            float[][] TheMatrix = GetMatrixOfFloats(); 
            float[][] TheMatrix2 = TheInput.GetMatrixOfFloats(); 
            
            for (y = 0; y < HeightInPixels; y++)
            {
              for (x = 0; x < SamplesPerLine; x++)
                MatrixOfFloats[y][x] = TheInput.MatrixOfFloats[y][x];
            } 
            break;
          }     
          case FLOAT64:
          {
            double[][] TheMatrix = GetMatrixOfDoubles(); 
            double[][] TheMatrix2 = TheInput.GetMatrixOfDoubles(); 
            
            for (y = 0; y < HeightInPixels; y++)
            {
              for (x = 0; x < SamplesPerLine; x++)
                MatrixOfDoubles[y][x] = TheInput.MatrixOfDoubles[y][x];
            }  
            break;
          } 
          default:
          {
            throw new Exception("Sorry, unknown data type");
          }
        }
        
        if (TheInput.HasMask())
          this.SetMaskMatrix(STArrayUtil.Clone(TheInput.GetMaskMatrix()));         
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

  //! Copies all properties from TheInput, allocates the data and copies the data.
  @STScriptingFunction(ReturnName="",Parameters="TheInput")
  public void Copy(STRaster TheInput) throws Exception
  {
    CopyPropertiesButNotData(TheInput);
    Allocate();
    CopyData(TheInput);
  }
  
  //! Should be called after changing the data so that the histogram and min maxes can be recreated.
  public final void RasterChanged() throws Exception
  {
    // Any change to the samples invalidates the cached histogram and min/maxes. The drawing image
    // is also reset, through DisplayChanged.
    TheHistogram = null;
    MinMaxes = null;
    
    DisplayChanged();
  }

  //! Should be called after changing the data so that the drawing image can be recreated.
  public final void DisplayChanged() throws Exception
  {
    DrawingImage = null;
    
    // Only a parent of type STItem is asked to repaint its views.
    if (GetParent() != null && GetParent() instanceof STItem)
    {
      STItem TheParent = (STItem)GetParent();
      TheParent.RepaintViews();
    } 
  }

  //! Returns a raster to be drawn with the specified stretch and color ramp.
  /*! If \a TheColorRamp is not null, it is converted to a 256 entry palette. */ 
  @STScriptingFunction(ReturnName="TheOutput",Parameters="StretchFlag,StretchMin,StretchMax,TheColorRamp,Transparency")
  public final STRaster GetDrawingRaster(boolean StretchFlag,double StretchMin,double StretchMax,STColorRamp TheColorRamp,int Transparency) throws Exception
  {
    STPalette TempPalette = null;
    
    if (TheColorRamp != null) 
    {
      // The colour ramp is sampled into a 256-entry palette over 0..255, one entry per possible
      // value of the 8-bit drawing raster.
      byte[][] TheData = TheColorRamp.GetBytePalette(0.0,255.0,256);
      TempPalette = new STPalette(TheData);
    }

    STRaster TheRaster = GetDrawingRasterWithPalette(StretchFlag,StretchMin,StretchMax,TempPalette,Transparency);
    
    return(TheRaster);
  }

  //! Returns a raster to be drawn with the specified stretch and palette.
  /*! \a NewPalette is applied as a color map if this raster has no palette. */ 
  @STScriptingFunction(ReturnName="TheOutput",Parameters="StretchFlag,StretchMin,StretchMax,TheColorRamp,Transparency")
  public final STRaster GetDrawingRasterWithPalette(boolean StretchFlag,double StretchMin,double StretchMax,STPalette NewPalette,int Transparency) throws Exception
  {
    STRaster Temp = this;
    
    if (Allocated)
    {
      //If no palette was set for the raster, then try to stretch it.
      if (StretchFlag && (ThePalette == null))
      {
        // The stretch maps StretchMin..StretchMax onto 0..255. For example, Min 100 and Max 1100
        // give a factor of 0.255, so 600 becomes 127.5. Min 0 and Max 255 give a factor of 1, and
        // both arithmetic steps are skipped.
        double Factor = 255.0 / (StretchMax - StretchMin);

        if (StretchMin != 0.0)
          Temp = STCalculator.Subtract(Temp,StretchMin);                

        if (Factor != 1.0)
          Temp = STCalculator.Multiply(Temp,Factor);        

        //The stretched raster will be integer even if this one is floating point.
        if (Temp.GetDataType() != DATA_TYPE.UINT8)
        {
          //Anything above 255 becomes equal to 255 (and makes sure anything less than 1.0 becomes 0).  (Otherwise, -1.0-+0.999 would incorrectly be classified as 0.)
          Temp = STClassifier.Classify(Temp,0,true,-1,false,0,false); 
          Temp = STClassifier.Classify(Temp,256,false,0,true,255,false); 
        }             
      }
      
      // Every drawing raster is 8-bit from this point on. This holds whether or not it was
      // stretched.
      if (Temp.GetDataType() != DATA_TYPE.UINT8)
        Temp = STDataType.Convert(Temp,DATA_TYPE.UINT8,false);
      
      // The palette passed in is used only when this raster has none of its own. It is attached to
      // the working copy, not to this raster.
      if (ThePalette == null && NewPalette != null)
      {
        Temp.SetPalette(NewPalette);
        Temp.SetPixelType(PIXEL_TYPE.PALETTE);
      }
                
      //Palettes only support a mask, and what if there is a mask and a transparency value?
      if (Temp.GetPixelType() == PIXEL_TYPE.PALETTE && (HasMask() || Transparency != 255))
      {
        STRaster TempRaster = new STRaster();
        TempRaster.CopyPropertiesButNotData(Temp);
        int[] SourceBands = {0,1,2};
        
        // Only palettes with 1 or 3 bands can be expanded. The band list chooses which palette
        // rows are copied.
        switch(Temp.GetPalette().GetNumBands())
        {
          case 1:
          {
            TempRaster.SetPixelType(PIXEL_TYPE.GRAY);
            SourceBands = new int[]{0};
            break;
          }
          case 3:
          {
            TempRaster.SetPixelType(PIXEL_TYPE.RGB);
            break;
          }
          default:
            //The palette should have already been checked when it was added to the raster.
          throw new Exception("Sorry, unsupported number of bands i the palette");
        }

        TempRaster.Allocate();
        STBandCopier.CopyBandsFromPaletteRaster(Temp,TempRaster,SourceBands);

        Temp = TempRaster;        
      
        Temp.SetPaletteTransparentIndex(0); 
      }
      
      
      if (Temp.GetPixelType() != PIXEL_TYPE.PALETTE)
      {
        // With full opacity (Transparency 255), the mask itself becomes the alpha band.
        if (HasMask() && Transparency == 255)
        {
          try
          {
            Temp.SetMaskMatrix(GetMaskMatrix());        
          } 
          catch (Exception e)
          {
            throw e;
          }
          Temp = STBandCopier.ConvertMaskedRasterToAlpha(Temp);
        }
        else if (HasMask())
        {          
          // The mask is scaled by Transparency/255 in integer form, so the product does not wrap
          // as a byte would. For example, mask 255 at Transparency 128 gives 255*128/255 = 128.
          STRaster TempMaskRaster = GetMaskAsRaster(true);
          TempMaskRaster = STDataType.ConvertToInt(TempMaskRaster);
          TempMaskRaster = STCalculator.Multiply(TempMaskRaster,Transparency);
          TempMaskRaster = STCalculator.Divide(TempMaskRaster,255.0);          
          TempMaskRaster = STDataType.ConvertToByte(TempMaskRaster,false);
          Temp.SetMaskMatrix(TempMaskRaster.GetMatrixOfBytes());
          Temp = STBandCopier.ConvertMaskedRasterToAlpha(Temp);
        }      
        else if (Transparency != 255)
        {
          // Without a mask, a fully opaque mask of 0xFF is built and scaled the same way. This
          // makes every pixel share the alpha Transparency; for example, 64 yields 64.
          byte[] TheMask = new byte[GetWidthInPixels() * GetHeightInPixels()];
          
          for (int i = 0; i < TheMask.length; i++)
            TheMask[i] = (byte) 0xFF;
            
          STRaster TempMaskRaster = new STRaster();
          TempMaskRaster.CopyPropertiesButNotData(this);
          TempMaskRaster.SetNumBands(1);
          TempMaskRaster.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
          TempMaskRaster.ClearMask();
          TempMaskRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
          TempMaskRaster.SetBufferOfBytes(TheMask);
          TempMaskRaster = STDataType.ConvertToInt(TempMaskRaster);
          TempMaskRaster = STCalculator.Multiply(TempMaskRaster,Transparency);
          TempMaskRaster = STCalculator.Divide(TempMaskRaster,255.0);          
          TempMaskRaster = STDataType.ConvertToByte(TempMaskRaster,false);
          Temp.SetMaskMatrix(TempMaskRaster.GetMatrixOfBytes());
          Temp = STBandCopier.ConvertMaskedRasterToAlpha(Temp);
        }
      }
    }
    
    return(Temp);
  }
  
  //! Returns a buffered image to be drawn with the specified stretch.
  public final BufferedImage GetDrawingImage(boolean StretchFlag,double StretchMin,double StretchMax,STColorRamp TheColorRamp,int Transparency,double XScale,double YScale) throws Exception
  {
    STRaster Temp = GetDrawingRaster(StretchFlag,StretchMin,StretchMax,TheColorRamp,Transparency);
    
    if (Temp != null)
    { 
      // STSample.Scale takes percentages, so a scale of 0.5 is passed as 50.
      if (XScale != 1.0 || YScale != 1.0)
        Temp = STSample.Scale(Temp,XScale*100,YScale*100,STSample.METHOD.NEAREST);
        
      if (Temp != null)
        DrawingImage = Temp.GetBufferedImage(false);
    }

    return(DrawingImage);
  }
  //@}
  
  

  /** @name Property Methods.
 	*  These methods get and set the properties of this content.
 	*/
  //@{
  /*! \name Sample Property Methods.
   */
  //@{
  //! Returns the width of this raster in pixels.
  @STScriptingFunction(ReturnName="WidthInPixels",Parameters="")
  public int GetWidthInPixels()
  {
    return(WidthInPixels);
  }

  //! Returns the width of this raster in samples.
  public int GetWidthInSamples()
  {
    return(WidthInPixels * NumBands);
  }

  //! Sets the width of this sample in pixels.
  /*! In order to change the size of the data buffer of the raster use 
   *  Allocate() or Deallocate functions. */
  @STScriptingFunction(ReturnName="",Parameters="NewWidth")
  public void SetWidthInPixels(int NewWidth) throws Exception
  {
    if (!Allocated)
    {
      if (NewWidth >= 0)
      {
        WidthInPixels = NewWidth;
      }
      else
      {
        throw new Exception("Sorry, the width of a raster cannot be set to " + NewWidth);
      }
    }
    else
    {
      throw new Exception("Sorry, please use the data type process to change the data type of an allocated raster");
    } 
  }

  //! Returns the height of this raster in pixels.
  @STScriptingFunction(ReturnName="HeightInPixels",Parameters="")
  public int GetHeightInPixels()
  {
    return(HeightInPixels);
  }

  //! Sets the height of this sample in pixels.
  /*! In order to change the size of the data buffer of the raster use 
   *  Allocate() or Deallocate functions. */
  @STScriptingFunction(ReturnName="",Parameters="NewHeight")
  public void SetHeightInPixels(int NewHeight) throws Exception
  {
    if (!Allocated)
    {
      if (NewHeight >= 0)
      {
        HeightInPixels = NewHeight;
      }
      else
      {
        throw new Exception("Sorry, the height of a raster cannot be set to " + NewHeight);
      }
    }
    else
    {
      throw new Exception("Sorry, please use the data type process to change the data type of an allocated raster");
    }
  }
  
  //! Gets this content's data type.
  @STScriptingFunction(ReturnName="TheDataType",Parameters="")
  public final DATA_TYPE GetDataType()
  {
    return(TheDataType);
  }

  //! Sets this content's data type.
  @STScriptingFunction(ReturnName="",Parameters="TheDataType")
  public final void SetDataType(DATA_TYPE NewDataType) throws Exception
  {
    if (!Allocated)
    {
      TheDataType = NewDataType;
    }
    else
    {
      throw new Exception("Sorry, please use the data type process to change the data type of an allocated raster");
    }
  }

  //! Gets this raster content's pixel color model.
  public final PIXEL_TYPE GetPixelType()
  {
    return(PixelType);
  }

  //! Sets this raster's pixel type.
  public final void SetPixelType(PIXEL_TYPE New) throws Exception
  {
    // Each pixel type fixes its band count, except N_BAND. The count can only change while the
    // raster is unallocated, so the call fails on an allocated raster whose count would differ.
    // Every type except PALETTE drops the palette.
    if (PixelType != New)
    {
      PixelType = New;
      
      switch(PixelType)
      {
        case GRAY:
        {
          SetNumBands(1);
          ThePalette = null;  //Only allow palettes to be linked to the palette type.
          break;
        }
        case RGB:
        {
          SetNumBands(3);
          ThePalette = null;  //Only allow palettes to be linked to the palette type.
          break;
        }
        case ARGB:
        {
          SetNumBands(4);
          ThePalette = null;  //Only allow palettes to be linked to the palette type.
          break;
        }
        case PALETTE:
        {
          // PALETTE is refused until a palette exists, because SetPalette is what attaches one.
          if (ThePalette == null) //Palette should be set using SetPalette() if necessary.
            throw new Exception("Sorry, a palette raster must have a palette.  Use SetPalette() to convert the raster to a palette raster.");
          
          SetNumBands(1);
          
          break;
        }      
        case N_BAND:
        {
          ThePalette = null;  //Only allow palettes to be linked to the palette type.
          break;
        } 
      }
    }
  }

  //! Gets the number of channels (or bands) for this raster.
  @STScriptingFunction(ReturnName="NumBands",Parameters="")
  public final int GetNumBands()
  {
    return(NumBands);
  }
  
  //! Sets the number of channels (or bands) for this raster.
  /*! This should only be set while the raster is not allocated. */
  @STScriptingFunction(ReturnName="",Parameters="NumBands")
  public final void SetNumBands(int New) throws Exception
  { 
    // Setting the same count is allowed even while allocated, because nothing changes.
    if (NumBands != New)
    {
      if (!Allocated)
      {
        if (New >= 0)
        {
          NumBands = New;
        }
        else
        {
          throw new Exception("Sorry, the number of bands of a raster cannot be set to " + New);
        }
      }
      else
      {
        throw new Exception("Sorry, please use the data type process to change the data type of an allocated raster");
      }
    }
  }
  
  //! Gets a boolean indicating whether the raster is interger or floating.
  public final boolean IsInteger()
  {
    boolean Result = true;
    
    if (TheDataType == DATA_TYPE.FLOAT32 || TheDataType == DATA_TYPE.FLOAT64)
      Result = false;
    
    return(Result);
  }
  
  //! Sets up the raster mask (8 bit, value of 0 is masked).
  public final void SetupMask(int Value) throws Exception
  { 
    // The value is cast to a byte, so 255 is stored as -1. That is still nonzero, which means
    // unmasked. The mask is sized in pixels, Height x Width, and it is not multiplied by the band
    // count.
    byte Temp = (byte)Value;
    if (!HasMask())
      MaskMatrix = new byte[HeightInPixels][WidthInPixels];
    
    for(int y = 0; y < HeightInPixels; y++)
    {
      for(int x = 0; x < WidthInPixels; x++)
      {
        MaskMatrix[y][x] = Temp;
      }
    }
    
    RasterChanged();
  }

  //! Gets a boolean indicating whether or not the raster uses a mask.
  public final boolean HasMask()
  {
    boolean Result = false;
    
    if (MaskMatrix != null)
      Result = true;
    
    return(Result);
  }

  //! Clears the raster mask so that it is not used anymore.
  public final void ClearMask()
  { 
    MaskMatrix = null;
  }

  //! Gets the mask from this raster as a one-band gray scale raster.
  @STScriptingFunction(ReturnName="",Parameters="")
  public final STRaster GetMaskAsRaster() throws Exception
  { 
    return(GetMaskAsRaster(true));
  }
  
  //! Gets the mask from this raster as a one-band gray scale raster.
  public final STRaster GetMaskAsRaster(boolean CloneFlag) throws Exception
  { 
    STRaster MaskRaster = null;
    
    if (HasMask())
    {
      byte[][] Temp = GetMaskMatrix();
      
      // With CloneFlag false, the mask raster shares its array with this raster's mask. Changes to
      // one then show in the other.
      if (CloneFlag)
        Temp = STArrayUtil.Clone(Temp);

      MaskRaster = new STRaster();
      
      MaskRaster.CopyPropertiesButNotData(this);
      MaskRaster.SetNumBands(1);
      MaskRaster.SetPixelType(PIXEL_TYPE.GRAY);
      MaskRaster.ClearMask();
      MaskRaster.SetDataType(DATA_TYPE.UINT8);
      MaskRaster.SetMatrixOfBytes(Temp);
    }
    
    return(MaskRaster);
  }
  
  //! Sets a pixel of the mask.
  public final void SetPixelMask(int PixelX, int PixelY, int Value, boolean ReportErrors) throws Exception
  { 
    try
    {
      GetMaskMatrix();
      MaskMatrix[PixelY][PixelX] = (byte) Value;
    }
    catch (Exception e)
    {
      if (ReportErrors)
        throw e;
    }
  }
  
  //! Gets the color palette for this raster.
  @STScriptingFunction(ReturnName="ThePalette",Parameters="")
  public final STPalette GetPalette()
  {
    return(ThePalette);
  }

  //! Sets the palette for this raster.
  @STScriptingFunction(ReturnName="",Parameters="ThePalette")
  public final void SetPalette(STPalette New) throws Exception
  {
    // A palette is accepted only on integer rasters with one band. Setting a palette also switches
    // the pixel type to PALETTE. null is refused, and SetPixelType is the way to leave the palette
    // type.
    if (New != ThePalette)
    {
      if (New == null)
        throw new Exception("Sorry, a palette is required for a palette raster.  To change a raster to a different pixel type, use SetPixelType().");
      
      if (GetDataType() == DATA_TYPE.FLOAT32 || GetDataType() == DATA_TYPE.FLOAT64)
        throw new Exception("Sorry, a palette raster must have integer pixels.  Use the Data Type transform to change the type to an interger.");

      if (GetNumBands() != 1)
        throw new Exception("Sorry, raster can only have 1 band of data.");
      
      if (New != null)
        PixelType = PIXEL_TYPE.PALETTE;
  
      ThePalette = New;
    
      RasterChanged();
    }
  }

  public final void SetPaletteTransparentIndex(int New)
  {
    ThePaletteTransparentIndex = New;
  }
  
  public final int GetPaletteTransparentIndex()
  {
    return(ThePaletteTransparentIndex);
  }  
 
  //! Gets the size in bytes.
  @STScriptingFunction(ReturnName="Size",Parameters="")
  public final long GetSizeInBytes() throws Exception
  {
    // The long cast keeps the product from overflowing int. For example, 50000 x 50000 x 4 bytes =
    // 10,000,000,000.
    long SizeInBytes = (long) WidthInPixels * HeightInPixels * GetBytesPerPixel();
    
    return SizeInBytes;
  }
  
  //! Gets the total number of samples for the raster.
  public final long GetNumSamples() throws Exception
  {
    // The long arithmetic is used for the same reason. Callers compare this total with the int
    // limits on buffers.
    long NumSamples = (long) WidthInPixels * HeightInPixels * NumBands;
    
    return(NumSamples);
  }
  
  //! Gets the total number of pixels for the raster.
  public final long GetNumPixels() throws Exception
  {
    long NumPixels = (long) WidthInPixels * HeightInPixels;
    
    return(NumPixels);
  }
  
  //! Gets the number samples in one line, i.e., along the x-direction, of the raster.
  public final int GetSamplesPerLine()
  {
    return(WidthInPixels * NumBands);
  }
  
  //! Gets the number of bytes per pixel.
  public final int GetBytesPerPixel()
  {
    return(GetBytesPerSample() * NumBands);
  }
  
  //! Gets the number of bytes per sample.
  public final int GetBytesPerSample()
  {
    int BytesPerSample = 1;
    
    switch(TheDataType)
    {
      case UINT8:
      {
        BytesPerSample = 1;
        break;
      }     
      case UINT16:
      case INT16:
      {
        BytesPerSample = 2;  
        break;
      }     
      case INT32:
      {
      	BytesPerSample = 4;  
        break;
      }     
      case FLOAT32:
      {
      	BytesPerSample = 4;  
        break;
      }     
      case FLOAT64:
      {
      	BytesPerSample = 8;  
        break;
      }
    }
    
    return(BytesPerSample);
  } 
  
  //! Gets the pixel size in the geographic x-direction.
  public final double GetPixelRefWidth() throws Exception
  {
    double Result = 1;

    if (GetBounds() != null)
    {
      Result = GetBounds().GetWidth() / WidthInPixels;
    }
    
    return(Result);
  } 
  
  //! Gets the pixel size in the geographic y-direction.
  public final double GetPixelRefHeight() throws Exception
  {
    // Without bounds, the pixel height defaults to -1 while the pixel width defaults to 1. This
    // matches a y axis that falls as the row index grows.
    double Result = -1;
    
    if (GetBounds() != null)
    {
      Result = GetBounds().GetHeight() / HeightInPixels;
    }

    return(Result);
  }

  //! Gets the geographic to pixel-based X conversion.
  @STScriptingFunction(ReturnName="PixelX",Parameters="RefX")
  public final double GetPixelXFromRefX(double RefX) throws Exception
  {
    double RefInRaster = RefX - GetRefX();          
    // Half a pixel is subtracted, so a reference coordinate at a pixel centre maps to a whole
    // pixel index. For example, bounds 0..360 over 360 pixels give a pixel width of 1, and RefX
    // 10.5 maps to (10.5-0.5)/360*360 = 10.
    double PixelX = (RefInRaster - GetPixelRefWidth()/2.0) / GetRefWidth() * WidthInPixels;

    return(PixelX);
  }

  //! Gets the geographic to pixel-based Y conversion.
  @STScriptingFunction(ReturnName="PixelY",Parameters="RefY")
  public final double GetPixelYFromRefY(double RefY) throws Exception
  {
    double RefInRaster = RefY - GetRefY();          
    double PixelY = (RefInRaster - GetPixelRefHeight()/2.0) / GetRefHeight() * HeightInPixels;

    return(PixelY);
  }

  //! Gets the geographic to pixel-based width conversion.
  @STScriptingFunction(ReturnName="PixelWidth",Parameters="RefWidth")
  public final double GetPixelWidthFromRefWidth(double RefWidth)
  {              
    double PixelWidth = RefWidth / GetRefWidth() * WidthInPixels;

    return(PixelWidth);
  }

  //! Gets the geographic to pixel-based height conversion.
  @STScriptingFunction(ReturnName="PixelHeight",Parameters="RefHeight")
  public double GetPixelHeightFromRefHeight(double RefHeight)
  {
    double PixelHeight = RefHeight / GetRefHeight() * HeightInPixels;

    return(PixelHeight);
  }  
  
  //! Gets the pixel-based to geographic X conversion.
  @STScriptingFunction(ReturnName="RefX",Parameters="PixelX")
  public final double GetRefXFromPixelX(double PixelX) throws Exception
  {
    // This is the inverse of GetPixelXFromRefX. Pixel 10 maps back to 10/360*360 + 0.5 = 10.5, the
    // centre of that pixel.
    double RefInRaster = PixelX / WidthInPixels * GetRefWidth() + GetPixelRefWidth()/2.0;
    double RefX = RefInRaster + GetRefX();
    
    return(RefX);
  }
  
  //! Gets the pixel-based to geographic Y conversion.
  @STScriptingFunction(ReturnName="RefY",Parameters="PixelY")
  public final double GetRefYFromPixelY(double PixelY) throws Exception
  {
    // This is the inverse of GetPixelYFromRefY. With a negative reference height, higher pixel
    // rows map to lower reference y.
    double RefInRaster = PixelY / HeightInPixels * GetRefHeight() + GetPixelRefHeight()/2.0;
    double RefY = RefInRaster + GetRefY();
    
    return(RefY);  
  }
  
  //! Gets the pixel-based to geographic width conversion.
  @STScriptingFunction(ReturnName="RefWidth",Parameters="PixelWidth")
  public final double GetRefWidthFromPixelWidth(double PixelWidth)
  {
    double RefWidth = PixelWidth / WidthInPixels * GetRefWidth();
    
    return(RefWidth);  
  }
  
  //! Gets the pixel-based to geographic height conversion.
  @STScriptingFunction(ReturnName="RefHeight",Parameters="PixelHeight")
  public final double GetRefHeightFromPixelHeight(double PixelHeight)
  {
    double RefHeight = PixelHeight / HeightInPixels * GetRefHeight();
    
    return(RefHeight);  
  }
  
  //@}
  
  /*! \name Memory Property Methods.
   * These methods relate to the memory allocation of this raster.
   */
  //@{
  //! Gets a boolean determining whether or not the color bytes have been allocated.
  public final boolean GetAllocated()
  {
    return Allocated;
  }
  
  //! Allocates the matrix for the data type of this raster.
  /*! \exception Exception Thrown if there is not enough memory to allocate.
   */
  public final void Allocate() throws Exception 
  {
    long Temp = 0;
    
    // Large rasters, above ten million samples, sample free memory around allocation and refresh
    // the monitor afterwards.
    if (GetNumSamples() > 10*1000*1000)
      Temp = Runtime.getRuntime().freeMemory();
    
    try
    {
      switch(TheDataType)
      {
        case UINT8:
        {
          MatrixOfBytes = new byte[HeightInPixels][GetWidthInSamples()]; 
          break;
        }     
        case UINT16:
        case INT16:
        {
          MatrixOfShorts = new short[HeightInPixels][GetWidthInSamples()]; 
          break;
        } 
        case INT32:
        {
          MatrixOfInts = new int[HeightInPixels][GetWidthInSamples()]; 
          break;
        } 
        case FLOAT32:
        {
          // A raster with floating-point samples cannot hold a palette, so allocation is refused
          // for that combination.
          if (PixelType == PIXEL_TYPE.PALETTE)
            throw new Exception("Sorry, only integer rasters can have palettes");
          MatrixOfFloats = new float[HeightInPixels][GetWidthInSamples()]; 
          break;
        } 
        case FLOAT64:
        {
          if (PixelType == PIXEL_TYPE.PALETTE)
            throw new Exception("Sorry, only integer rasters can have palettes");
          MatrixOfDoubles = new double[HeightInPixels][GetWidthInSamples()]; 
          break;
        } 
        default:
        {
          throw new Exception("Sorry, unknown data type");
        }
      }      
      
      Allocated = true;
    }
    catch (OutOfMemoryError e)
    {
      throw new Exception("Sorry, there is not enough memory to create this raster");
    }
     
    //Only update the memory monitor for large images
    if (GetNumSamples() > 10*1000*1000)
    {    
      Temp = Runtime.getRuntime().freeMemory();
      STApp.UpdateMemoryMonitor();
    }
  }
  
  //! Checks that there are not too many samples to use contiguous memory.
  /*! Throws an exception when there are too many. */
  public final void CheckGetBuffer() throws Exception
  {
    long NumSamples = GetNumSamples();
    
    // Integer.MAX_VALUE is the most elements a Java array can index.
    if (NumSamples > Integer.MAX_VALUE)
      throw new Exception("Sorry, the image is too large to allocate in a one-dimensional array");
  }
  
  //! Gets the 2-dimensional matrix array of color bytes.
  public final byte[][] GetMatrixOfBytes() throws Exception
  {
    if (TheDataType != DATA_TYPE.UINT8)
      throw new Exception("Sorry, the data type is not set to bytes");
    
    return(MatrixOfBytes);
  }

  //! Gets the 2-dimensional matrix array of 16-bit integers.
  public final short[][] GetMatrixOfShorts() throws Exception    
  {
    if (TheDataType != DATA_TYPE.UINT16 && TheDataType != DATA_TYPE.INT16)
      throw new Exception("Sorry, the data type is not set to 16-bit integer");
    
    return(MatrixOfShorts);
  }  

  //! Gets the 2-dimensional matrix array of 32-bit integers.
  public final int[][] GetMatrixOfInts() throws Exception    
  {
    if (TheDataType != DATA_TYPE.INT32)
      throw new Exception("Sorry, the data type is not set to 32-bit integer");
    
    return(MatrixOfInts);
  } 
   
  //! Gets the 2-dimensional matrix array of 32-bit floating point values.
  public final float[][] GetMatrixOfFloats() throws Exception    
  {
    if (TheDataType != DATA_TYPE.FLOAT32)
      throw new Exception("Sorry, the data type is not set to 32-bit floating point");
    
    return(MatrixOfFloats);
  }

  //! Gets the 2-dimensional matrix array of 64-bit floating point values.
  public final double[][] GetMatrixOfDoubles() throws Exception    
  {
    if (TheDataType != DATA_TYPE.FLOAT64)
      throw new Exception("Sorry, the data type is not set to 64-bit floating point");
    
    return(MatrixOfDoubles);
  }

  //! Gets the mask for this raster.
  public final byte[][] GetMaskMatrix()
  {
    return MaskMatrix;
  }

  /** \internal Reshapes a 1-dimensional buffer into the matrix of bytes. */
  private void SetBufferOfBytes(byte[] New) throws Exception
  {
    SetMatrixOfBytes(STArrayUtil.Get2DFrom1D(New,GetWidthInSamples(),HeightInPixels));
  }
  
   /** \internal Reshapes a 1-dimensional buffer into the matrix of shorts. */
  private void SetBufferOfShorts(short[] New) throws Exception
  {
    SetMatrixOfShorts(STArrayUtil.Get2DFrom1D(New,GetWidthInSamples(),HeightInPixels));
  }
  
  /** \internal */
  private void SetBufferOfInts(int[] New) throws Exception
  {
    SetMatrixOfInts(STArrayUtil.Get2DFrom1D(New,GetWidthInSamples(),HeightInPixels));
  }
  
  /** \internal */
  private void SetBufferOfFloats(float[] New) throws Exception
  {
    SetMatrixOfFloats(STArrayUtil.Get2DFrom1D(New,GetWidthInSamples(),HeightInPixels));
  }

  /** \internal */
  private void SetBufferOfDoubles(double[] New) throws Exception
  {
    SetMatrixOfDoubles(STArrayUtil.Get2DFrom1D(New,GetWidthInSamples(),HeightInPixels));
  }

  //! Sets the matrix of 8-bit samples.
  public final void SetMatrixOfBytes(byte[][] New) throws Exception
  {
    if (TheDataType != DATA_TYPE.UINT8)
      throw new Exception("Sorry, the data type is not set to 8-bit integer");
    
    MatrixOfBytes = New;
    
    // The Allocated flag follows the matrix: a null matrix marks the raster unallocated. The
    // caches are reset in either case.
    if (New != null)
      Allocated = true;
    else
      Allocated = false;
   
    RasterChanged();
  }
  
  //! Sets the matrix of 16-bit samples.
  public final void SetMatrixOfShorts(short[][] New) throws Exception
  {
    if (TheDataType != DATA_TYPE.UINT16 && TheDataType != DATA_TYPE.INT16)
      throw new Exception("Sorry, the data type is not set to 16-bit integer");
    
    MatrixOfShorts = New;
    
    if (New != null)
      Allocated = true;
    else
      Allocated = false;
   
    RasterChanged();
  }

  //! Sets the matrix of 32-bit samples.
  public final void SetMatrixOfInts(int[][] New) throws Exception
  {
    if (TheDataType != DATA_TYPE.INT32)
      throw new Exception("Sorry, the data type is not set to 32-bit integer");
    
    MatrixOfInts = New;
    
    if (New != null)
      Allocated = true;
    else
      Allocated = false;
   
    RasterChanged();
  }

  //! Sets the matrix of 32-bit floating point values.
  public final void SetMatrixOfFloats(float[][] New) throws Exception
  {
    if (TheDataType != DATA_TYPE.FLOAT32)
      throw new Exception("Sorry, the data type is not set to 32-bit floating point");
    
    MatrixOfFloats = New;
    
    if (New != null)
      Allocated = true;
    else
      Allocated = false;
   
    RasterChanged();
  } 

  //! Sets the matrix of 64-bit floating point values.
  public final void SetMatrixOfDoubles(double[][] New) throws Exception
  { 
    if (TheDataType != DATA_TYPE.FLOAT64)
      throw new Exception("Sorry, the data type is not set to 64-bit floating point");
    
    MatrixOfDoubles = New;
    
    // For doubles, the matrix must match the height and the samples per line. Note that the matrix
    // is assigned before this check.
    if (New != null)
    {
      if (New.length != HeightInPixels || New[0].length != GetSamplesPerLine())
      { 
        throw new STSetMatrixException();
      }
      
      Allocated = true;
    }
    else
      Allocated = false;
   
    RasterChanged();
  }
  
  //! Sets the matrix for the mask.
  public final void SetMaskMatrix(byte[][] New) throws Exception 
  {
    // Only the row count is checked against the height in pixels.
    if (New != null)
    {
      if (New.length != GetHeightInPixels())
        throw new Exception("Sorry, the size of the mask does not match the number of pixels in the raster.");

    }
    
    MaskMatrix = New;
    
    if (New != null)
      RasterChanged();
    
    RasterChanged();
  }
  //@}
  
  /*! \name Buffered Image Methods.
   * These methods get and take buffered images for use when rendering or importing / exporting.
   */
  //@{
  //! Creates a BufferedImage that represents this raster.
  /*! \exception Exception Thrown if there is a problem getting the buffered image.
   * \return The created BufferedImage object if successful, NULL otherwise.
   */
  public final BufferedImage GetBufferedImage(boolean AllowBGR) throws Exception
  {
    BufferedImage TheImage = GetBufferedImage(AllowBGR,true);
    
    return TheImage;
  }
  
  //! Creates a BufferedImage that represents this raster.
  /*! \exception Exception Thrown if there is a problem getting the buffered image.
   * \return The created BufferedImage object if successful, NULL otherwise.
   */
  public final BufferedImage GetBufferedImage(boolean AllowBGR, boolean AllowAlpha) throws Exception
  { 
    ColorModel TheColorModel = null;
    BufferedImage TheImage = null;
    int[] bits;
    
    int BitsPerSample = GetBytesPerSample() * 8;
    
	  DataBuffer TheDataBuffer;
    
    //If this is a masked raster, then convert it to a raster with an alpha channel instead.   
    if (HasMask() && AllowAlpha)
    {
      STRaster TheRaster = STBandCopier.ConvertMaskedRasterToAlpha(this);           
      TheImage = TheRaster.GetBufferedImage(AllowBGR, false); 
    }
    else
    {
	    TheDataBuffer = NewDataBuffer();          

      //Create a sample model that mimics the data type and samples.
      SampleModel TheSampleModel = NewSampleModel(TheDataType.DataBufferType, WidthInPixels, HeightInPixels, NumBands);

      if (TheSampleModel != null && TheDataBuffer != null)
      {
        //Create a raster configured by the specified sample and data buffer models.
        WritableRaster TheWritableRaster = WritableRaster.createWritableRaster(TheSampleModel,TheDataBuffer,new Point(0,0));

  			switch(NumBands)
  			{   			
  			  case 1:
          {
            if (PixelType == PIXEL_TYPE.PALETTE)
            {
              if (ThePalette != null)
             	{
                //Only 8-bit palettes are supported so far.
                if (BitsPerSample == 8)
                {
                  byte[][] ThePaletteData = ThePalette.GetData();
                  int NumEntries = ThePaletteData[0].length;
                  IndexColorModel TheIndexColorModel = null;
                  
                  //A grayscale array will only have one band of data.
                  if (ThePaletteData.length == 1)
                  {
                    // A one-row palette is gray, so the same row serves as red, green and blue.
                    TheIndexColorModel = new IndexColorModel(8, NumEntries, ThePaletteData[0], ThePaletteData[0], ThePaletteData[0]);
                  }
                  else
                  {
                    TheIndexColorModel = new IndexColorModel(8, NumEntries, ThePaletteData[0], ThePaletteData[1], ThePaletteData[2]);
                  }
                  
                  TheImage = new BufferedImage(WidthInPixels,HeightInPixels,BufferedImage.TYPE_BYTE_INDEXED,TheIndexColorModel);
                  TheImage.setData(TheWritableRaster);
                }
                else
                {
                  throw new Exception("STRaster.GetBufferedImage() non-8-bit palette");
                }
               }
               else
               {
                 throw new Exception("Sorry, the raster must have a palette before calling Raster.GetBufferedImage()");
               }
            }
            else
            {
              bits = new int[] {BitsPerSample};   
              
              TheColorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), bits, false, false, Transparency.OPAQUE,TheDataType.DataBufferType);
              
              TheImage = new BufferedImage(TheColorModel,TheWritableRaster,false,null);
            }
            
            break;
          }
  			  case 2:
          {
            bits = new int[] {BitsPerSample,BitsPerSample};      
            // Two bands are shown as gray with alpha, the second band being alpha.
            TheColorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), bits, true, false, Transparency.TRANSLUCENT,TheDataType.DataBufferType);
            TheImage = new BufferedImage(TheColorModel,TheWritableRaster,false,null);
            break;
          }    
  			  case 3:
          {
            // The BGR image type is used only for 8-bit samples. setData copies by band, so band 0
            // still lands in red.
            if (BitsPerSample == 8 && AllowBGR)
            {
              TheImage = new BufferedImage(WidthInPixels,HeightInPixels,BufferedImage.TYPE_3BYTE_BGR);
              TheImage.setData(TheWritableRaster);
            }
            else
            {
              bits = new int[] {BitsPerSample,BitsPerSample,BitsPerSample};   
              
              TheColorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), bits, false, false, Transparency.OPAQUE,TheDataType.DataBufferType);
              
              TheImage = new BufferedImage(TheColorModel,TheWritableRaster,false,null);
            }
            break;
          }        
  			  case 4:
          {
            if (BitsPerSample == 8 && AllowBGR)
            {
              TheImage = new BufferedImage(WidthInPixels,HeightInPixels,BufferedImage.TYPE_4BYTE_ABGR);
              TheImage.setData(TheWritableRaster);
            }
            else
            {
              bits = new int[] {BitsPerSample,BitsPerSample,BitsPerSample,BitsPerSample};    
              
              TheColorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), bits, true, false, Transparency.TRANSLUCENT,TheDataType.DataBufferType);
              TheImage = new BufferedImage(TheColorModel,TheWritableRaster,false,null);
            }
            break;
          } 
  			  // Band counts above 4 produce no image, and null is returned.
  			  default:
          {
            break;
          }
        }
      }
    }
    
    return TheImage;
  }

  
  //! Takes the buffer and builds the color bands from the image.
  public final void TakeRenderedImage(RenderedImage TheImage) throws Exception 
  {          
    ColorModel TheColorModel = null;
    
    Raster TheImageRaster = TheImage.getData();
        
    TheColorModel = TheImage.getColorModel();
    
    boolean hasAlpha = TheColorModel.hasAlpha();
    
    int transparency = TheColorModel.getTransparency();
    
    ColorSpace TheColorSpace = TheColorModel.getColorSpace();
   
    SampleModel TheSampleModel = TheImage.getSampleModel();
    
    // Deallocate must come before width, height, type and bands are reassigned. It also decrements
    // NumRasters and drops the palette, the cached image, the histogram and the min/maxes.
    Deallocate();
    
    TheDataType = DATA_TYPE.GetDataTypeFromDataBufferType(TheSampleModel.getDataType());
    
    WidthInPixels = TheImageRaster.getWidth();

    HeightInPixels = TheImageRaster.getHeight();
    
	  int TempNumBands = TheSampleModel.getNumBands();
    
    switch(TempNumBands)
    {
      case 1:
      {
        // A single band with a colour model of several components is treated as indexed colour.
        // The red, green and blue tables of the model are copied into a 3x256 palette.
        if (TheColorModel.getNumComponents() > 1)
        {
          IndexColorModel TheIndexedModel = (IndexColorModel) TheColorModel;
          
          if (ThePalette == null)
          {
            ThePalette = new STPalette();
            // Each palette row has 256 entries, one per value of an 8-bit index.
            ThePalette.SetData(new byte[3][256]);
          }
          
          byte[][] ThePaletteData = ThePalette.GetData();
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
      }
      case 2:
      {
        PixelType = PIXEL_TYPE.N_BAND;
        NumBands = 2;
        break;
      }
      case 3:
      {
        PixelType = PIXEL_TYPE.RGB;
        NumBands = 3;
        break;
      }
      case 4:
      {
        PixelType = PIXEL_TYPE.ARGB;
        NumBands = 4;
        break;
      }
      default:
      {
        PixelType = PIXEL_TYPE.N_BAND;
        NumBands = TempNumBands;
        break;
      }
    }
    
    //Get the pixel stride.  If it matches the samples per line, then we can just take the image data for this raster instead of making a copy.
    //Values from below are just defaults in case not redefined.
    int ScanLineStride = WidthInPixels * NumBands;
    int PixelStride = NumBands;
    
    if (TheSampleModel instanceof ComponentSampleModel)
    {
      ComponentSampleModel Model2 = (ComponentSampleModel)TheSampleModel;
      
      ScanLineStride = Model2.getScanlineStride();
      PixelStride = Model2.getPixelStride();
    }
    else if (TheSampleModel instanceof PixelInterleavedSampleModel)
    {
      PixelInterleavedSampleModel Model2 = (PixelInterleavedSampleModel)TheSampleModel;
      
      ScanLineStride = Model2.getScanlineStride();
      PixelStride = Model2.getPixelStride();
    }
    else if (TheSampleModel instanceof SinglePixelPackedSampleModel)
    {
      SinglePixelPackedSampleModel Model2 = (SinglePixelPackedSampleModel)TheSampleModel;
      
      ScanLineStride = Model2.getScanlineStride();
      CopyFromPackedPixels(TheImageRaster,ScanLineStride);
    }
    else if (TheSampleModel instanceof MultiPixelPackedSampleModel)
    {
      MultiPixelPackedSampleModel Model2 = (MultiPixelPackedSampleModel)TheSampleModel;
      
      ScanLineStride = Model2.getScanlineStride();
      CopyFromPackedPixels(TheImageRaster,ScanLineStride);
    }   
    else if (TheSampleModel instanceof BandedSampleModel)
    {
      throw new Exception("Sorry, need to add support for BandedSampleModel (abc)"); 
    }
    else
    {
      throw new Exception("Sorry, unknown raster format"); 
    }

    // The copy routines assume the samples of a pixel lie next to each other with nothing between
    // them. A pixel stride larger than the band count cannot be handled, so the import stops here.
    if (PixelStride != NumBands)
      throw new Exception("Whoops, pixels have been padded!"); 

    //Taking the data is faster (and the only way of importing in some cases), but prevents one from using a raster's memory pool to reuse and prevent memory fragmentation.
    if (!Allocated)
    {
      // The image buffer is adopted without a copy only when a source line holds exactly the
      // samples of one line with no padding. Otherwise each line is copied and the trailing pad
      // samples are dropped. This check runs after the band count is known, because the bytes per
      // pixel depend on NumBands and TheDataType.
      if (ScanLineStride == (long)WidthInPixels * GetBytesPerPixel())
      {
        TakeDataBuffer(TheImageRaster.getDataBuffer());
      }
      else
      {
        CopyDataAndRemovePadFromRenderedImage(TheImageRaster,ScanLineStride);
      }
    }
    
    //If this is a buffered image, then reorder the bands when necessary to be in RGB order.
    if (TheImage instanceof BufferedImage)
    {
      BufferedImage TheBufferedImage = (BufferedImage)TheImage;
      
      // The ABGR image types store their samples alpha first. Copying bands in the order {3,2,1,0}
      // puts them in the band order this raster uses for RGB with alpha.
      if (TheBufferedImage.getType() == BufferedImage.TYPE_4BYTE_ABGR || TheBufferedImage.getType() == BufferedImage.TYPE_4BYTE_ABGR_PRE)
      {
        STRaster TempRaster = new STRaster();
        TempRaster.CopyPropertiesButNotData(this);
        TempRaster.Allocate();
        STBandCopier.CopyBands(this,TempRaster,new int[] {3,2,1,0});
        
        this.SetMatrixOfBytes(TempRaster.GetMatrixOfBytes());
      } 
      else if (TheBufferedImage.getType() == BufferedImage.TYPE_3BYTE_BGR)
      {
        STRaster TempRaster = new STRaster();
        TempRaster.CopyPropertiesButNotData(this);
        TempRaster.Allocate();
        STBandCopier.CopyBands(this,TempRaster,new int[] {2,1,0});
        
        this.SetMatrixOfBytes(TempRaster.GetMatrixOfBytes());
      } 
    }

    
    //If the number of bands is 2 or 4, then this is a masked raster.
    if (NumBands == 2 || NumBands == 4)
    {
      // A 2- or 4-band image is taken to carry alpha in its last band. That band becomes the mask,
      // and the raster keeps the remaining 1 or 3 bands.
      STRaster TheRaster2 = STBandCopier.ExtractMaskedRasterFromAlpha(this);

      if (TheRaster2 != this)
      {
        //Save the new raster color data matrices to this raster
        this.Deallocate();
        // The band count can only change while the raster is unallocated, so Deallocate must come
        // first. The reduced count then sets the shape that TakeDataBuffer uses to cut the flat
        // buffer into rows.
        this.SetNumBands(this.NumBands-1);
        this.TakeDataBuffer(TheRaster2.NewDataBuffer());

        if (this.PixelType == PIXEL_TYPE.ARGB)
          this.PixelType = PIXEL_TYPE.RGB;
        else if (this.NumBands == 2 && this.PixelType == PIXEL_TYPE.N_BAND)
          this.PixelType = PIXEL_TYPE.GRAY;
        
        SetMaskMatrix(TheRaster2.GetMaskMatrix());
      }      
    }
    
    if (Allocated && GetBounds() == null)
    {
      // An imported raster without bounds gets one map unit per pixel, with y falling downward.
      // For example, 360x180 pixels give bounds (0,0,360,-180).
      SetBounds(new STBounds(0,0,WidthInPixels,-HeightInPixels));
    } 

    RasterChanged();
  }
  //@}

  /*! \name Java2D Methods.
   * These methods are used for translating to Java2D objects, but should be avoided whenever possible.
   */
  //@{
  //! Creates a WritableRaster from this raster's buffer.
  /*! \exception Exception Thrown if there is a problem creating the raster.
   * \return The created raster.
   */
  public final WritableRaster GetWritableRaster() throws Exception 
  {
    DataBuffer TheDataBuffer = NewDataBuffer();

    //Create a sample model that mimics the data type and samples.
    SampleModel TheSampleModel = NewSampleModel(TheDataType.DataBufferType,WidthInPixels,HeightInPixels, NumBands);
    
    //Create a raster configured by the specified sample and data buffer models.
    WritableRaster TheRaster = WritableRaster.createWritableRaster(TheSampleModel,TheDataBuffer,new Point(0,0));
    
    return(TheRaster);
  } 
  //@}
  
  //@}
  
  /** @name Histogram & Pixel Info Methods.
   *  These methods get and set the properties of this content and are used by the application as well.
   */
  //@{
  //! Gets the minimum to maximum data values for each band.
  /*! The values are cached until RasterChanged() is called.
      \param ShowProgress Whether or not to show the progress dialog.
   * \return Array of doubles of form array[band#][0 for min, 1 for max].
   */
  @STScriptingFunction(ReturnName="MinMaxes",Parameters="")
  public final double[][] GetMinMaxes(boolean ShowProgress) throws Exception
  {
    // The result is cached until RasterChanged clears it. Callers share the returned array.
    if (MinMaxes == null)
      MinMaxes = STRasterHistogram.GetBandMinMaxes(this,null,ShowProgress);
    
    return(MinMaxes);
  }
 
  //! Gets the minimum to maximum data values for each band.
  /*! The values are cached until RasterChanged() is called.
    * \return Array of doubles of form array[band#][0 for min, 1 for max].    
   */
  public final double[][] GetMinMaxes() throws Exception
  {
    return GetMinMaxes(false);
  }

  //! Gets the histogram of this raster.
  /*! The histogram is cached until RasterChanged() or SetHistogram() is called.
      \param TheProcess Optional process whose progress dialog is used.
   */
  public final STRasterHistogram GetHistogram(STProcess TheProcess) throws Exception
  {    
    if (TheHistogram == null)
    {
      TheHistogram = new STRasterHistogram();
      
      if (TheProcess != null)
      {
        TheHistogram.SetProgressDialog(TheProcess.GetProgressDialog());
        TheHistogram.SetProgressDialogEnabled(TheProcess.GetProgressDialogEnabled());
      }
      
      //Uses the raster's min/maxes for the histogram.
      TheHistogram.ComputeHistogram(this,GetMinMaxes());
    }
    
    return(TheHistogram);
  }
 
  //! Sets the histogram of this raster.
  /*! You should call RasterChanged() or SetHistogram() whenever you change the samples or data type of this raster.
   */
  public final void SetHistogram(STRasterHistogram New)
  {
    TheHistogram = New;
  }
 
  @STScriptingFunction(ReturnName="ThePixel",Parameters="PixelX,PixelY")
  public final double[] GetPixelByPixelCoordinates(int PixelX,int PixelY) throws Exception
  {
    double[] Result = null;
    
    // This check is necessary in some instances.
    if (PixelX >= 0 && PixelX < WidthInPixels &&
        PixelY >= 0 && PixelY < HeightInPixels)
    {
      try
      {
        // A pixel whose mask value is 0 counts as having no data, and null is returned.
        if (MaskMatrix == null || MaskMatrix[PixelY][PixelX] != 0)
        {
          Result = new double[NumBands];
  
          int i, SampleIndex;
        
          SampleIndex = PixelX * NumBands;
        
          switch(GetDataType())
          {
            case UINT8:
            { 
              int Value = 0;
              
              for (i = 0; i < NumBands; i++)
              {
                // The byte is masked with 0xFF, so samples read as 0..255 rather than -128..127.
                Value = (MatrixOfBytes[PixelY][SampleIndex + i] & 0xFF);
                Result[i] = Value;
              }
        
              break;
            }       
            case UINT16:
            case INT16:
            {
              for (i = 0; i < NumBands; i++)
                Result[i] = MatrixOfShorts[PixelY][SampleIndex + i];
        
              break;
            }

            case INT32:
            {
              for (i = 0; i < NumBands; i++)
                Result[i] = MatrixOfInts[PixelY][SampleIndex + i];

              break;
            }

            case FLOAT32:
            {
              for (i = 0; i < NumBands; i++)
                Result[i] = MatrixOfFloats[PixelY][SampleIndex + i];

              break;
            }

            case FLOAT64:
            {
              for (i = 0; i < NumBands; i++)
                Result[i] = MatrixOfDoubles[PixelY][SampleIndex + i];

              break;
            }
          }  
        }
      }
      catch(Exception e)
      {
        throw e;
      }
    }

    return(Result);
  }
 
  @STScriptingFunction(ReturnName="ThePixel",Parameters="RefX,RefY")
  public final double[] GetPixelByRef(double RefX, double RefY) throws Exception
  {
    double[] Result = null;
    
    try
    {
      STBounds TheBounds = GetBounds();
      if (TheBounds == null)
        throw new Exception("Bounds not set");
      int PixelX = STBase.Round(GetPixelXFromRefX(RefX));
      int PixelY = STBase.Round(GetPixelYFromRefY(RefY));
      // This check is necessary in some instances.
      if (PixelX >= 0 && PixelX < WidthInPixels &&
          PixelY >= 0 && PixelY < HeightInPixels)
      {      
        Result = GetPixelByPixelCoordinates(PixelX,PixelY);
      }
    }
    catch (Exception e)
    {
      String Temp = e.toString();
      // A pixel outside the image is reported as null rather than as an error. Every other
      // exception is rethrown, wrapped.
      if (!Temp.equals("java.lang.ArrayIndexOutOfBoundsException: Coordinate out of bounds!"))
      {      
        throw new Exception(e);
      }      
    }
    
    return(Result);
  }
  
  public final void SetPixelByRefCoordinates(double RefX,double RefY, Color TheColor) throws Exception
  {
    if (PixelType == PIXEL_TYPE.PALETTE)
    {
      SetPixel(STBase.Round(GetPixelXFromRefX(RefX)),STBase.Round(GetPixelYFromRefY(RefY)),TheColor);
    }
    else
    {
      double[] Pixel = {TheColor.getRed(),TheColor.getGreen(),TheColor.getBlue()};
      SetPixelByRefCoordinates(RefX,RefY,Pixel);
    }
  }
	  
  @STScriptingFunction(ReturnName="",Parameters="RefX,RefY,ThePixel")
  public final void SetPixelByRefCoordinates(double RefX, double RefY, double[] Pixel) throws Exception
  {
    int PixelX = STBase.Round(GetPixelXFromRefX(RefX));
    int PixelY = STBase.Round(GetPixelYFromRefY(RefY));
    
    SetPixel(PixelX,PixelY,Pixel);
  } 
	
  @STScriptingFunction(ReturnName="",Parameters="PixelX,PixelY,ThePixel")
  public final void SetPixel(int PixelX, int PixelY, double[] Pixel) throws Exception
  { 
    // Palette rasters accept only a Color, which is matched against the palette. Raw band values
    // are rejected.
    if (PixelType == PIXEL_TYPE.PALETTE)
      throw new Exception("Sorry, you'll need pass in a color for SetPixel() with palette rasters");
    
    // This check is necessary in some instances.
    if (PixelX >= 0 && PixelX < WidthInPixels &&
        PixelY >= 0 && PixelY < HeightInPixels &&
        Pixel != null)
    {
      try
      {
        byte[][] TheMaskMatrix = GetMaskMatrix();
        
        if (TheMaskMatrix != null)
        {
          // Writing a pixel makes it visible again by setting its mask value to 0xFF.
          TheMaskMatrix[PixelY][PixelX] = (byte)(0xFF);
        }
    
        int i, SampleIndex;
    
        SampleIndex = PixelX * NumBands;
    
        switch(GetDataType())
        {
          case UINT8:
          {          
            byte[][] TheData = GetMatrixOfBytes();
  
            for (i = 0; i < NumBands; i++)
              TheData[PixelY][SampleIndex + i] = (byte)Pixel[i];   

            break;
          }       
          case UINT16:
          case INT16:
          {
            short[][] TheData = GetMatrixOfShorts();
  
            for (i = 0; i < NumBands; i++)
            {
              try
              {
                TheData[PixelY][SampleIndex + i] = (short) Pixel[i];
              }
              catch (Exception e)
              {
                int j = 12;
              }
            }      

            break;
          }

          case INT32:
          {
            int[][] TheData = GetMatrixOfInts();
            
            for (i = 0; i < NumBands; i++)
              TheData[PixelY][SampleIndex + i] = (int) Pixel[i];

            break;
          }

          case FLOAT32:
          {
            float[][] TheData = GetMatrixOfFloats();
            
            for (i = 0; i < NumBands; i++)
              TheData[PixelY][SampleIndex + i] = (float) Pixel[i];

            break;
          }

          case FLOAT64:
          {
            double[][] TheData = GetMatrixOfDoubles();
            
            for (i = 0; i < NumBands; i++)
              TheData[PixelY][SampleIndex + i] = Pixel[i];

            break;
          }
        }    

        RasterChanged();
      }
      catch(Exception e)
      {
        throw e;
      }
    }
  }
  
  public final void SetPixel(int PixelX, int PixelY, Color TheColor) throws Exception
  { 
    int Red = TheColor.getRed();
    int Green = TheColor.getGreen();
    int Blue = TheColor.getBlue();
    int BestMatch, Closest, Distance, Value;

    // Any 3-band raster takes the colour channel by channel, whatever its pixel type.
    if (NumBands == 3)
    {
      SetSample(PixelX,PixelY,0,Red);
      SetSample(PixelX,PixelY,1,Green);
      SetSample(PixelX,PixelY,2,Blue);
    }
    else
    {
      if (PixelType == PIXEL_TYPE.PALETTE)
      {
        BestMatch = -1;
        Closest = -1;
        byte[][] ThePaletteData = ThePalette.GetData();
        // This finds the palette entry nearest to the colour by the sum of absolute channel
        // differences. Ties keep the earliest entry. For example, colour (10,20,30) against entry
        // (12,18,30) gives a distance of 4. An empty palette leaves BestMatch at -1.
        int NumEntries = ThePaletteData.length > 0 ? ThePaletteData[0].length : 0;
        
        //Find the palette entry closest to the color.
        for (int i = 0; i < NumEntries; i++)
        {
          Distance = 0;

          if (ThePaletteData.length == 1)
          {
            Distance = Math.abs((ThePaletteData[0][i] & 0xFF) - Red) + 
                               Math.abs((ThePaletteData[0][i] & 0xFF) - Green) + 
                               Math.abs((ThePaletteData[0][i] & 0xFF) - Blue);
          }
          else
          {
            Distance = Math.abs((ThePaletteData[0][i] & 0xFF) - Red) + 
                               Math.abs((ThePaletteData[1][i] & 0xFF) - Green) + 
                               Math.abs((ThePaletteData[2][i] & 0xFF) - Blue);
          }

          if (BestMatch == -1 || Distance < Closest)
          {
            BestMatch = i;
            Closest = Distance;
          }
        }
        
        SetSample(PixelX,PixelY,0,BestMatch);
      }
      else
      {
         // Non-palette rasters that are not 3-band get the mean of the channels in every band. For
         // example, (255,0,0) becomes 85.
         Value = (Red + Green + Blue) / 3;
         
         for (int i = 0; i < NumBands; i++)
          SetSample(PixelX,PixelY,i,Value);
      }
    }
  }
  
  @STScriptingFunction(ReturnName="ThePixel",Parameters="PixelX,PixelY,Band,Default")
  public final double GetSample(int PixelX, int PixelY, int Band, double Default) throws Exception
  {
    double Value = Default;
    
      double[] Result = GetPixelByPixelCoordinates(PixelX,PixelY);
      // Out of range or masked pixels yield Default. Band must be below NumBands, or the lookup
      // throws.
      if (Result != null)
        Value = Result[Band];
    
    return(Value);
  }  

  
  @STScriptingFunction(ReturnName="ThePixel",Parameters="RefX,RefY,Band,Default")
  public final double GetSampleByRef(double RefX, double RefY, int Band, double Default) throws Exception
  {
    int PixelX = STBase.Round(GetPixelXFromRefX(RefX));
    int PixelY = STBase.Round(GetPixelYFromRefY(RefY));
    return(GetSample(PixelX,PixelY,Band,Default));
  } 
  
  @STScriptingFunction(ReturnName="",Parameters="RefX,RefY,Band,Value")
  public final void SetSample(int PixelX, int PixelY, int Band, double Value) throws Exception
  { 
    if (PixelX >= 0 && PixelX < WidthInPixels &&
        PixelY >= 0 && PixelY < HeightInPixels)
    {
      if (PixelType == PIXEL_TYPE.PALETTE)
      {
        // Palette rasters are written through a Java2D raster built over a new data buffer from
        // the matrix, and that buffer is then taken back as the matrix.
        WritableRaster TheRaster = GetWritableRaster();
        
        if (TheRaster != null)
        {
          TheRaster.setSample(PixelX,PixelY,Band,Value);
          TakeDataBuffer(TheRaster.getDataBuffer());
        }
      }
      else
      {
        try
        {
          byte[][] TheMaskMatrix = GetMaskMatrix();
          
          if (TheMaskMatrix != null)
          {
            // A written sample likewise sets the mask of its pixel to visible.
            TheMaskMatrix[PixelY][PixelX] = (byte)(0xFF);
          }
          
          switch(GetDataType())
          {
            case UINT8:
            {
              byte[][] TheData = GetMatrixOfBytes();
              TheData[PixelY][PixelX * NumBands + Band] = (byte)Value;   
              break;
            }       
            case UINT16:
            case INT16:
            {
              short[][] TheData = GetMatrixOfShorts();
              TheData[PixelY][PixelX * NumBands + Band] = (short) Value;   
              break;
            }

            case INT32:
            {
              int[][] TheData = GetMatrixOfInts();
              TheData[PixelY][PixelX * NumBands + Band] = (int) Value;   
              break;
            }

            case FLOAT32:
            {
              float[][] TheData = GetMatrixOfFloats();
              TheData[PixelY][PixelX * NumBands + Band] = (float) Value;   
              break;
            }

            case FLOAT64:
            {
              double[][] TheData = GetMatrixOfDoubles();
              TheData[PixelY][PixelX * NumBands + Band] = Value;   
              break;
            }
          }   
        
          RasterChanged();
        }
        catch(Exception e)
        {
          throw e;
        }
      }
    }
  }

  
  @STScriptingFunction(ReturnName="",Parameters="RefX,RefY,Band,Value")
  public final void SetSampleByRef(double RefX, double RefY, int Band, double Value) throws Exception
  {
    int PixelX = STBase.Round(GetPixelXFromRefX(RefX));
    int PixelY = STBase.Round(GetPixelYFromRefY(RefY));
    SetSample(PixelX,PixelY,Band,Value);
  } 
  
  @STScriptingFunction(ReturnName="TheRaster",Parameters="")
  public final STRaster GetStretchedTo255() throws Exception
  {
    STRaster Result = null;
    
    double[][] MinMax = GetMinMaxes();

    // Band 0 is mapped from min..max onto 1..255. For example, min 10 and max 264 give a factor of
    // 1, so 10 becomes 1 and 264 becomes 255. Only band 0's range is used, even for several bands.
    double Factor = 254.0 / (MinMax[0][1] - MinMax[0][0]);  
    
    Result = STCalculator.Subtract(this,MinMax[0][0]);
    Result = STCalculator.Multiply(Result,Factor);
    Result = STCalculator.Add(Result,1.0);
    Result = STDataType.Convert(Result,DATA_TYPE.UINT8,false);
    
    return(Result);
  }
  
  public final void SaveRasterToFile(String TheFilePath,boolean ShowDialogs) throws Exception 
  {
    new STFileManager();
    STFileManager.SaveToFile(TheFilePath,this,ShowDialogs);

  }
  
  public final String GetInfo(STBounds TheBounds) throws Exception
  {
    String Info = "";
    double RefX, RefY;
    long PixelX,PixelY;
    double[] ThePixel;
    
    //Just running GetKey and GetSampleByRef does an async that isn't called for this particular case, so I'll do it the slow way manually.

    RefX = TheBounds.GetXMin();
    RefY = TheBounds.GetYMax();
    
    PixelX = Math.round(GetPixelXFromRefX(RefX));
    // The shown pixel coordinate is rounded with Math.round. GetPixelByRef rounds with
    // STBase.Round.
    PixelY = Math.round(GetPixelYFromRefY(RefY));

    {
      ThePixel = GetPixelByRef(RefX,RefY);
      if (ThePixel != null)
      {
        Info += "Pixel-based Coordinate (x,y): " + PixelX + "," + PixelY + "<br>\n";
        Info += "Pixel Values: ";
        for (int j = 0; j < ThePixel.length; j++)
        {
          if (j != 0)
            Info += ", ";
          Info += ThePixel[j];
        }
        Info += "<br>\n";
      }
    }
    
    return(Info);
  }
  //@}

  /** @name Static Methods.
   *  These methods take no object for input but still handle objects.
   */
  //@{
  //! Creates a new sample model for an image with the specified properties.
  /*! This method throws an exception if the width and height properties are not greater than 0
   *  since the returned sample is unusable and generates further exceptions when used.
   */
  public static SampleModel NewSampleModel(int TheDataType, int WidthInPixels, int HeightInPixels, int NumBands) throws Exception
  {
    SampleModel TheSampleModel = null;
    
    // A zero width or height would yield an unusable sample model, so it is rejected here instead.
    if (WidthInPixels > 0 && HeightInPixels > 0)
    {
      int[] TheBandOffsets = new int[NumBands];
      
      //Defines the order in terms of the zero-based band.  We'll just do them in order.  
      for (int i = 0; i < NumBands; i++)
      {
        TheBandOffsets[i] = i;
      }
      
      // Interleaved layout: the stride between lines is Width*NumBands samples, and the band
      // offsets are 0..NumBands-1. This matches the rows of the matrices. For example, RGB width 4
      // gives a stride of 12 and offsets 0,1,2.
      TheSampleModel = new PixelInterleavedSampleModel(TheDataType,WidthInPixels,HeightInPixels,NumBands,WidthInPixels * NumBands,TheBandOffsets);
    }
    else
    {
      throw new Exception("Sorry, the width and height of the raster must be greater than 0");
    }
    
    return(TheSampleModel);
  }

  //! Gets the overall min and max from an array of min and maxes.
  /*! If the input is null, this function will return a null array.
   */
  public static double[] GetOverallMinMaxes(double[][] MinMaxes)
  {
    double[] Result = null;

    if (MinMaxes != null)
    {
      Result = new double[2];
    
      // The result starts from band 0, so at least one band is required. A null input gives null.
      Result[0] = MinMaxes[0][0];
      Result[1] = MinMaxes[0][1];
    
      for (int i = 1; i < MinMaxes.length; i++)
      {
        if (MinMaxes[i][0] < Result[0])
          Result[0] = MinMaxes[i][0];

        if (MinMaxes[i][1] > Result[1])
          Result[1] = MinMaxes[i][1];
      }
    }
    
    return(Result);
  }  
  //@}

  
  //! Test function that times access to nested arrays of bytes and doubles.
  public static void main(String args[])
  {
    System.out.println("Hello world");
    Runtime TheRunTime = Runtime.getRuntime();
    
    long Total = TheRunTime.freeMemory();
    Total = TheRunTime.totalMemory();
    Total = TheRunTime.maxMemory();
    int i = 0;
    double j = 0;
    
    for(i = -20; i < 20; i++)
    {
      j = (double) i / 10.0;
      
      // Math.rint rounds halves to even, while Math.round rounds halves up. For example, 0.5 gives
      // 0.0 versus 1, and -1.5 gives -2.0 versus -1.
      if (Math.rint(j) != Math.round(j))
        System.out.println("WHoops! Value=" + j + "Math.rint(Value)=" + Math.rint(j) + " (int)Math.round(Value)=" + Math.round(j));
      
      System.out.println("Value=" + j + " int=" + Math.rint(j));
    }
    
    STRaster TheRaster = new STRaster();
    
    try
    {
      int FIRST_DIM = 100000;
      int SECOND_DIM = 2000;
      
      double StartTime;
      
      double Duration_Setup,Duration_ByteLineArray;
      
      StartTime = STSystemUtil.GetSeconds();
      
      // Each sample sits in its own one-element array, to time nested array access. That is 100000
      // x 2000 = 200,000,000 small arrays.
      byte[][][] TheSampleArray = new byte[FIRST_DIM][][];

      for (int p = 0; p < FIRST_DIM; p++)
      {
        TheSampleArray[p] = new byte[SECOND_DIM][];
        
        for(int s = 0; s < SECOND_DIM; s++)
        {
          TheSampleArray[p][s] = new byte[1];
        }
      }
      
      Duration_Setup = STSystemUtil.GetSeconds() - StartTime;
      StartTime = STSystemUtil.GetSeconds();
      
      for (int p = 0; p < FIRST_DIM; p++)
      {
        for(int s = 0; s < SECOND_DIM; s++)
        {
          TheSampleArray[p][s][0] = (byte)12;
        }
      }

      Duration_ByteLineArray = STSystemUtil.GetSeconds() - StartTime;
      StartTime = STSystemUtil.GetSeconds();
      
      for (int p = 0; p < FIRST_DIM; p++)
      {
        for(int s = 0; s < SECOND_DIM; s++)
        {
          TheSampleArray[p][s][0] = TheSampleArray[p][s][0];
        }
      }

      Duration_ByteLineArray = STSystemUtil.GetSeconds() - StartTime;  
      TheSampleArray = null;
      System.gc();
      
      StartTime = STSystemUtil.GetSeconds();
      
      double[][][] TheDoubleSampleArray = new double[FIRST_DIM][][];

      for (int p = 0; p < FIRST_DIM; p++)
      {
        TheDoubleSampleArray[p] = new double[SECOND_DIM][];
        
        for(int s = 0; s < SECOND_DIM; s++)
        {
          TheDoubleSampleArray[p][s] = new double[1];
        }
      }
      
      Duration_Setup = STSystemUtil.GetSeconds() - StartTime;
      StartTime = STSystemUtil.GetSeconds();
      
      for (int p = 0; p < FIRST_DIM; p++)
      {
        for(int s = 0; s < SECOND_DIM; s++)
        {
          TheDoubleSampleArray[p][s][0] = 12;
        }
      }
      
      Duration_ByteLineArray = STSystemUtil.GetSeconds() - StartTime;
      StartTime = STSystemUtil.GetSeconds();
      
      for (int p = 0; p < FIRST_DIM; p++)
      {
        for(int s = 0; s < SECOND_DIM; s++)
        {
          TheDoubleSampleArray[p][s][0] = TheDoubleSampleArray[p][s][0];
        }
      }

      Duration_ByteLineArray = STSystemUtil.GetSeconds() - StartTime;  
      TheDoubleSampleArray = null;
      System.gc();
    }
    catch (Exception e)
    {
      STReport.Error(e);
    }
    System.exit(0);

  }

  
}
