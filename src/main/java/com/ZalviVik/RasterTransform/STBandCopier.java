package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
  <P>
  This transform creates either a new raster with the band order re-arranged 
  according to the process's settings, or it writes the re-arranged data into
  an existing raster. In addition to changing the band order, this process also 
  allows for changing the number of bands. For example, if the number of bands 
  is greater than the number of bands in the input, this process will return a 
  new raster with more bands. Alternatively, if the number of bands is less than 
  the number of bands in the input, the raster that is returned will have fewer 
  bands. And in the case that the number of bands in the input is equal to the 
  number in the output, then the function will simply return a raster that has 
  the destination bands in the order specified by the caller.
  </P>
  
  <P>
  Using the transform object directly, one calls 'SetNumBands()' to set the 
  number of bands in the output. Then one calls 'SetSourceBand()' for every band 
  in the output raster. The source band indexes range from 0 'n - 1'. Band index 0 
  specifies the Red band, or if this is a gray scale input, then the gray band. 
  If the recipe calls for the Alpha band, it is indicated by specifying the 
  index -1.
  </P>
  
  <P>If you'd like to copy the bands using a script or process you've written 
  manually, then call the static function 'CopyBands()'. This function takes 
  the input raster, the output raster, and an array of the source bands as parameters.
  </P>
  
  @nsI3D_Process_Category Processing
  @nsI3D_Process_Name Band Mapper
*/
@STScriptingClass
public class STBandCopier extends STTransformRaster {
  
  private boolean InsertIntoExisting = true;
  private int NumBands = 0;
  private int [] SourceBands = null;  // 0 - n, n = -1 == Alpha
  private boolean CopyMask = true;

  private void CopyBands (STRaster TheInput, STRaster TheOutput) throws Exception {
    switch (TheInput.GetDataType ()) {
      case UINT8:
        byte [][] SourceMatrix = TheInput.GetMatrixOfBytes ();
        byte [][] SourceMask = TheInput.GetMaskMatrix ();
        byte [][] DestinMatrix = TheOutput.GetMatrixOfBytes ();
        for (int y = 0; y < TheInput.GetHeightInPixels (); y++) {
          for (int x = 0; x < TheInput.GetWidthInPixels (); x++) {
            // Pixels are interleaved within each row, so pixel x starts at x * band count. With 3
            // input bands, pixel 5 starts at offset 15, and source band 2 is read from offset 17.
            int SourcePixelIndex = x * TheInput.GetNumBands ();
            // The mask holds one byte per pixel rather than one per band, so its index is x
            // itself.
            int SourcePixelMaskIndex = x;
            int DestinPixelIndex = x * TheOutput.GetNumBands ();
            // The loop runs over this object's NumBands, not the output raster's band count. The
            // output needs at least NumBands bands, and every non-negative source band must be
            // below the input's band count, or the array access throws.
            for (int i = 0; i < NumBands; i++) {
              int SourceBand = SourceBands [i];
              // Codes below -1 match neither branch, so that destination band is left as it was.
              // In a freshly allocated raster it keeps its initial value.
              if (SourceBand >= 0) {
                int Temp;
                try {
                  Temp = SourceMatrix [y][SourcePixelIndex + SourceBand] & 0xFF;
                } catch (Exception e) {
                  throw e;
                }
                DestinMatrix [y][DestinPixelIndex + i] = (byte)Temp;
              } else if (SourceBand == -1) { // we need to set the destination Alpha channel to be equal to the mask
                // The mask is read here without a null check, so a -1 entry needs an input that
                // has a mask matrix.
                int Temp = SourceMask [y][SourcePixelMaskIndex] & 0xFF;
                DestinMatrix [y][DestinPixelIndex + i] = (byte)Temp;
              }
            }
          }
        }
        break;
      case INT16:
      case UINT16:
        short [][] ShortSourceMatrix = TheInput.GetMatrixOfShorts ();
        SourceMask = TheInput.GetMaskMatrix ();
        short [][] ShortDestinMatrix = TheOutput.GetMatrixOfShorts ();
        for (int y = 0; y < TheInput.GetHeightInPixels (); y++) {
          for (int x = 0; x < TheInput.GetWidthInPixels (); x++) {
            int SourcePixelIndex = x * TheInput.GetNumBands ();
            int SourcePixelMaskIndex = x;
            int DestinPixelIndex = x * TheOutput.GetNumBands ();
            for (int i = 0; i < NumBands; i++) {
              int SourceBand = SourceBands [i];
              if (SourceBand >= 0) {
                short Temp = ShortSourceMatrix [y][SourcePixelIndex + SourceBand];
                ShortDestinMatrix [y][DestinPixelIndex + i] = Temp;
              } else if (SourceBand == -1) { // we need to set the destination Alpha channel to be equal to the mask
                // The mask is stored as signed bytes. Masking with 0xFF elsewhere, or adding 256
                // here, maps a stored -1 to 255 so opaque stays at the top of the range.
                short Temp = (short)SourceMask [y][SourcePixelMaskIndex];
                if (Temp < 0) Temp += 256; // in Java, negative numbers are used when they're really outside the pixel range
                ShortDestinMatrix [y][DestinPixelIndex + i] = Temp;
              }
            }
          }
        }
        break;
      case INT32:
        int [][] IntSourceMatrix = TheInput.GetMatrixOfInts ();
        SourceMask = TheInput.GetMaskMatrix ();
        int [][] IntDestinMatrix = TheOutput.GetMatrixOfInts ();
        for (int y = 0; y < TheInput.GetHeightInPixels (); y++) {
          for (int x = 0; x < TheInput.GetWidthInPixels (); x++) {
            int SourcePixelIndex = x * TheInput.GetNumBands ();
            int SourcePixelMaskIndex = x;
            int DestinPixelIndex = x * TheOutput.GetNumBands ();
            for (int i = 0; i < NumBands; i++) {
              int SourceBand = SourceBands [i];
              if (SourceBand >= 0) {
                int Temp = IntSourceMatrix [y][SourcePixelIndex + SourceBand];
                IntDestinMatrix [y][DestinPixelIndex + i] = Temp;
              } else if (SourceBand == -1) { // we need to set the destination Alpha channel to be equal to the mask
                // The mask value is widened unsigned, giving 0 to 255. It is not rescaled to the
                // integer range.
                int Temp = SourceMask [y][SourcePixelMaskIndex] & 0xFF;
                IntDestinMatrix [y][DestinPixelIndex + i] = Temp;
              }
            }
          }
        }
        break;
      case FLOAT32:
        float [][] FloatSourceMatrix = TheInput.GetMatrixOfFloats ();
        SourceMask = TheInput.GetMaskMatrix ();
        float [][] FloatDestinMatrix = TheOutput.GetMatrixOfFloats ();
        for (int y = 0; y < TheInput.GetHeightInPixels (); y++) {
          for (int x = 0; x < TheInput.GetWidthInPixels (); x++) {
            int SourcePixelIndex = x * TheInput.GetNumBands ();
            int SourcePixelMaskIndex = x;
            int DestinPixelIndex = x * TheOutput.GetNumBands ();
            for (int i = 0; i < NumBands; i++) {
              int SourceBand = SourceBands [i];
              if (SourceBand >= 0) {
                float Temp = FloatSourceMatrix [y][SourcePixelIndex + SourceBand];
                FloatDestinMatrix [y][DestinPixelIndex + i] = Temp;
              } else if (SourceBand == -1) { // we need to set the destination Alpha channel to be equal to the mask
                // Alpha in float rasters also lands in 0 to 255, not 0 to 1.
                float Temp = SourceMask [y][SourcePixelMaskIndex] & 0xFF;
                FloatDestinMatrix [y][DestinPixelIndex + i] = Temp;
              }
            }
          }
        }
        break;
      case FLOAT64:
        double [][] DoubleSourceMatrix = TheInput.GetMatrixOfDoubles ();
        SourceMask = TheInput.GetMaskMatrix ();
        double [][] DoubleDestinMatrix = TheOutput.GetMatrixOfDoubles ();
        for (int y = 0; y < TheInput.GetHeightInPixels (); y++) {
          for (int x = 0; x < TheInput.GetWidthInPixels (); x++) {
            int SourcePixelIndex = x * TheInput.GetNumBands ();
            int SourcePixelMaskIndex = x;
            int DestinPixelIndex = x * TheOutput.GetNumBands ();
            for (int i = 0; i < NumBands; i++) {
              int SourceBand = SourceBands [i];
              if (SourceBand >= 0) {
                double Temp = DoubleSourceMatrix [y][SourcePixelIndex + SourceBand];
                DoubleDestinMatrix [y][DestinPixelIndex + i] = Temp;
              } else if (SourceBand == -1) { // we need to set the destination Alpha channel to be equal to the mask
                double Temp = SourceMask [y][SourcePixelMaskIndex] & 0xFF;
                DoubleDestinMatrix [y][DestinPixelIndex + i] = Temp;
              }
            }
          }
        }
        break;
      // Any other data type leaves the output untouched without reporting an error.
      default:
        break;
    }
  }
  
  /**
   * This routes to the right copy routine. A one-band raster with a palette is expanded through
   * the palette, and every other raster has its samples copied directly.
   */
  private void Private_CopyBands(STRaster TheInput, STRaster TheOutput) throws Exception {
    // Both conditions must hold. A multi-band raster that still carries a palette goes down the
    // direct path.
    if ((TheInput.GetPalette() != null) && (TheInput.GetNumBands() == 1)) { // input must be a palette image being exploded into a new raster with bands
      CopyBandsFromPaletteRaster(TheInput, TheOutput, SourceBands);
    } else { // all other file formats with 0 or more bands
      CopyBands(TheInput, TheOutput);
    }
  }

  /**
   * This builds a new raster with NumBands bands and the input's other properties, then fills it
   * from SourceBands. The input is never modified.
   */
  private STRaster Private_ExtractBands(STRaster TheInput) throws Exception {
    STRaster TheOutput = new STRaster();
    TheOutput.CopyPropertiesButNotData(TheInput);
    if (TheInput.GetPalette() != null) {
      // we're going to copy the palette into the raster so we need to lock the data type to byte
      // this averts errors where someone tries to put float pixels into a float raster when the
      // input is an indexed file format and the output is a float raster with N bands
      TheOutput.SetDataType(STRaster.DATA_TYPE.UINT8);
    }
    // The band count must be set before Allocate, because the allocation size depends on it.
    TheOutput.SetNumBands(NumBands);
    // The pixel type follows only the band count, whatever the source order. A 1-band output is
    // gray, a 3-band output is RGB, and everything else is N_BAND, including 4 bands.
    switch (NumBands) {
      case 1:
        if (TheInput.GetPixelType() == STRaster.PIXEL_TYPE.PALETTE)
          TheOutput.SetPixelType(STRaster.PIXEL_TYPE.GRAY); // copy the palette into the new raster
        else
          TheOutput.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
        break;
      case 3:
        TheOutput.SetPixelType(STRaster.PIXEL_TYPE.RGB);
        break;
      default:
        TheOutput.SetPixelType(STRaster.PIXEL_TYPE.N_BAND);
        break;
    }
    TheOutput.Allocate();
    // The mask is cloned rather than shared, so later edits to the output mask cannot reach the
    // input. When CopyMask is false, or the input has no mask, the output gets none from here.
    byte [][] TheMask = TheInput.GetMaskMatrix();
    // #### - All read only rasters should set the output mask to be the same matrix because everything is read only
    if ((TheMask != null) && (CopyMask == true)) {
      TheMask = STArrayUtil.Clone(TheMask);
      TheOutput.SetMaskMatrix(TheMask);
    }
    // The copy runs after Allocate and after the mask is set, because the copy routines write into
    // the allocated matrices.
    Private_CopyBands(TheInput, TheOutput);
    return TheOutput;
  }
  
  @Override
  public void WriteProperties (STJSONWriter TheWriter) throws Exception {
    super.WriteProperties(TheWriter);
    TheWriter.OpenObject("STBandCopier");
    // NumBands and SourceBands are written here. The insert flag is not; the menu entry sets it.
    TheWriter.Write("NumBands", NumBands);
    TheWriter.Write("SourceBands", SourceBands);
    TheWriter.CloseObject();
  }
  
  @Override
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
    super.ReadProperties(ParentNode);
    STJSONReaderNode MyNode = ParentNode.GetChildNode("STBandCopier");
    if (MyNode != null) {
      // SetNumBands resizes SourceBands to match, so the stored bands must be read after it.
      SetNumBands(MyNode.Get("NumBands", NumBands));
      SourceBands = MyNode.Get("SourceBands", SourceBands);
    }
  }
  
  @Override
  public void GetProperties(STProperties TheSettings) throws Exception {
    super.GetProperties(TheSettings);
    TheSettings.Add(STBandCopier.class, "NumBands", NumBands);
    // we convert the array of bands into a comma delimited string so that the setting file window shows it as a small editable string we
    // can use for direct editing, and that doesn't invalidate the list each time the number of bands changes - a fixed string size in the list
    if (SourceBands != null) {
      // Indexing element 0 fails on an empty array. With NumBands 3 and bands {2,1,0}, this
      // produces the string "2,1,0".
      String Temp = Integer.toString(SourceBands[0]);
      for (int i = 1; i < NumBands; i++) {
        Temp += "," + SourceBands[i];
      }
      TheSettings.Add(STBandCopier.class, "SourceBands", Temp);
    }
  }

  @Override
  public void SetProperties (STProperties TheSettings) throws Exception {
    super.SetProperties(TheSettings);
    // SetNumBands replaces SourceBands with a new array of zeros, so the parsed values below must
    // follow it.
    SetNumBands(TheSettings.Get(STBandCopier.class, "NumBands", NumBands));
    if (NumBands > 0) {
      // When the entry is absent the default is an empty string, not null. Splitting it yields one
      // empty token, which Integer.parseInt rejects.
      String Temp = TheSettings.Get(STBandCopier.class, "SourceBands", "");
      if (Temp != null) {
        String [] TempSourceBands = Temp.split(",");
        // The string needs at least NumBands comma-separated integers. A shorter list throws an
        // index exception partway through, leaving the earlier bands already set.
        for (int i = 0; i < NumBands; i++) {
          SourceBands[i] = Integer.parseInt(TempSourceBands[i]);
        }
      }
    }
  }
  
  @Override
  public STBase.PHASE GetPhase () {
    return STBase.PHASE.BETA;
  }

  @Override
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
    super.AddSettingsPanels(TheDialog);
    // InsertIntoExisting is set by the menu listener before the dialog opens, so the panel chosen
    // here matches the menu entry that was picked.
    if (InsertIntoExisting == true)
      TheDialog.AddTabPanel("Settings", new STBandCopierInsertPanel(), true);
    else
      TheDialog.AddTabPanel("Settings", new STBandCopierPanel(), true);
  }
  
  /**
   * Each menu entry gets its own listener with its own mode flag. Clicking one switches the shared
   * transform into that mode before its dialog opens.
   */
  class MyActionListener implements ActionListener {

    STContent TheTarget = null;
    String Title = "";
    boolean InsertIntoExisting = false;
    
    @Override
    public void actionPerformed(ActionEvent evt) {
      try {
        SetInsertIntoExisting(InsertIntoExisting);
        STContent.OpenProcessDialog(STBandCopier.this, TheTarget, TheTarget.GetParent(), Title, true);
      } catch (Exception e) {
        STReport.Error(e);
      }
    }
    public MyActionListener(STContent New, String NewTitle, boolean NewInsertIntoExisting) {
      TheTarget = New;
      Title = NewTitle;
      InsertIntoExisting = NewInsertIntoExisting;
      // Reinitialize runs on the enclosing transform when each listener is built, so building the
      // menu resets that transform.
      Reinitialize();
    }
  }
  
  @Override
  public void AddMenuItems(Container TransformMenu, STContent TheTarget, STContent TheHost) {
    MyActionListener TheListener = null;
    TheListener = new MyActionListener(TheTarget, "Copy Bands to New Raster", false);
    STSystemUtil.AddMenuItem(TransformMenu, "", "Copy Bands to New Raster...", TheListener);
    TheListener = new MyActionListener(TheTarget, "Copy Bands to Existing Raster", true);
    STSystemUtil.AddMenuItem(TransformMenu, "", "Copy Bands to Existing Raster...", TheListener);
  }
  
  /**
   * In insert mode, input 1 is the raster that gets written into, so two inputs are needed.
   */
  @Override
  public int GetNumInputs() {
    int Result = 1;
    if (InsertIntoExisting == true)
      Result = 2; 
    return Result;
  }
  
    @Override
  public int GetNumOutputs() {
    int Result = 1;
    // Insert mode writes into input 1 in place, so no output layer is produced.
    if (InsertIntoExisting == true)
      Result = 0; // we just write into one of the input raster's bands
    return Result;
  }
  
  @Override
  public String GetDefaultOutputName(int Index) throws Exception {
    return("Mapped Bands");
  }
  
  @Override
  public void Process() throws Exception {
    STLayerRaster TheInputLayer = (STLayerRaster)GetInput(0);
    STRaster TheInput = TheInputLayer.GetRaster();
    STRaster TheOutput = null;
    if (InsertIntoExisting == true) {
      STLayerRaster TheLayer = (STLayerRaster)GetInput(1);
      TheOutput = TheLayer.GetRaster();
      // Only the band count is checked. Width, height and data type are assumed to match the
      // input, and the direct copy reads the output matrix using the input's data type.
      if (NumBands != TheOutput.GetNumBands()) {
        throw new Exception("Sorry, the number of bands specified and the number of bands in the raster they are being inserted into must match");
      }
      Private_CopyBands(TheInput, TheOutput);
    } else {
      STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0);
      TheOutput = Private_ExtractBands(TheInput);
      TheOutputLayer.SetRaster(TheOutput);
    }
  }
  
  @Override
  public STTransform.TYPE GetTransformType() {
    return STTransform.TYPE.GENERAL;
  }
  
  public STBandCopier() throws Exception {
    SetName("Band Map");
    // One band is set here so that SourceBands is never null after construction. Its single entry
    // defaults to source band 0.
    SetNumBands(1);
  }
  
  public void SetInsertIntoExisting(boolean New) {
    InsertIntoExisting = New;
  }

  public boolean GetInsertIntoExisting() {
    return InsertIntoExisting;
  }

  public void SetNumBands(int New) {
    NumBands = New;
    // Any earlier band mapping is discarded, and every entry resets to 0. SourceBand calls must
    // come after this.
    SourceBands = new int[NumBands];
  }

  public int GetNumBands() {
    return NumBands;
  }
  
  public void SetSourceBand(int Index, int Band) {
    // No bounds check is made here. An Index of NumBands or above throws.
    SourceBands[Index] = Band;
  }

  public int GetSourceBand(int Index) {
    int SourceBand = 0;
    // Out-of-range indices return 0 instead of throwing. Negative indices still throw.
    if (Index < NumBands) {
      SourceBand = SourceBands[Index];
    }
    return SourceBand;
  }
  
  public void SetCopyMask (boolean New) {
    CopyMask = New;
  }
  
  public boolean GetCopyMask () {
    return CopyMask;
  }
  
  /**
    Copies bands out of a palette raster into a destination. This raster can be a gray, ARGB,
    or palette raster. Typically this function is called from "Private_CopyBands()". But you
    can call it as well if you'd like to copy the bands yourself.
    @nsI3D_Method_Parameter TheInput - something like a paletted GIF, BMP, or PNG. In this case, the raster must have one band.
    @nsI3D_Method_Parameter TheOutput - a raster that is byte encoded so that it may receive the color variations in the palette
    @nsI3D_Method_Parameter SourceBands - one or more entries in an array between '0' and 'n - 1' with the band order
  */
  public static void CopyBandsFromPaletteRaster(STRaster TheInput, STRaster TheOutput, int [] SourceBands) throws Exception {
    STPalette ThePalette = TheInput.GetPalette();
    if (ThePalette == null)
      throw new Exception("Sorry, this function requires a palette image as the input. Please call 'MapBands()' for this raster.");
    if (TheInput.GetNumBands() != 1)
      throw new Exception("Sorry, palette rasters can only be copied when they have one band.");
    if (TheOutput.GetDataType() != STRaster.DATA_TYPE.UINT8)
      throw new Exception("Sorry, this function requires a raster with the 'byte' data type for the output raster. Please use the 'Data Type' process to convert the destination to a byte raster.");
    // The number of output bands comes from the array length. The output raster needs at least
    // that many bands.
    int NumBands = SourceBands.length;
    int WidthInPixels = TheInput.GetWidthInPixels();
    int HeightInPixels = TheInput.GetHeightInPixels();
    // The guard above checks only the output's type. An input that is not UINT8 falls into the
    // default branch and copies nothing.
    switch (TheInput.GetDataType()) {
      case UINT8:
        byte [][] SourceMatrix = TheInput.GetMatrixOfBytes ();
        byte [][] SourceMask = TheInput.GetMaskMatrix ();
        byte [][] DestinMatrix = TheOutput.GetMatrixOfBytes ();
        for (int y = 0; y < HeightInPixels; y++) {
          for (int x = 0; x < WidthInPixels; x++) {
            int SourcePixelIndex = x * TheInput.GetNumBands();
            int SourcePixelMaskIndex = x;
            int DestinPixelIndex = x * TheOutput.GetNumBands();
            for (int i = 0; i < NumBands; i++) {
              int SourceBand = SourceBands [i];
              if (SourceBand >= 0) {
                // The input has one band, so the pixel's palette index sits at x, read unsigned in
                // the range 0 to 255.
                int Temp = SourceMatrix [y][SourcePixelIndex] & 0x00FF; // grab the palette index from the input
                try {
                  // A one-band palette maps every requested colour band to the same gray value.
                  // Otherwise SourceBand selects the palette's colour band.
                  if (ThePalette.GetNumBands() == 1)
                    Temp = ThePalette.Get(0, Temp);
                  else
                    Temp = ThePalette.Get(SourceBand, Temp);
                } catch (Exception e) {
                  throw e;
                }
                DestinMatrix [y][DestinPixelIndex + i] = (byte)Temp;
              } else if (SourceBand == -1) { // set the alpha band
                try {
                  // The mask byte is copied unchanged, and there is no null check on the mask.
                  int Temp = SourceMask [y][SourcePixelMaskIndex];
                  DestinMatrix [y][DestinPixelIndex + i] = (byte)Temp;
                } catch (Exception e) {
                  throw e;
                }
              }
            }
          }
        }
        break;
      default:
        break;
    }
  }
  
  /**
    Copies bands into an existing raster. The number of bands in this raster's input and output must match.
    This, by the way, is not the case for extracting bands from a raster.
    */
  public static void CopyBands(STRaster TheInput, STRaster TheOutput, int [] SourceBands) throws Exception {
    // A throwaway instance carries the mapping, so calling this static method leaves no shared
    // state behind.
    STBandCopier TheProcess = new STBandCopier();
    TheProcess.InsertIntoExisting = true;
    TheProcess.NumBands = SourceBands.length;
    TheProcess.SourceBands = SourceBands;
    TheProcess.Private_CopyBands(TheInput, TheOutput);
  }
  
  @STScriptingFunction(ReturnName="NewRaster",Parameters="TheRaster,SourceBands")
  public static STRaster ExtractBands(STRaster TheInput, int [] SourceBands) throws Exception {
    STBandCopier TheProcess = new STBandCopier();
    TheProcess.InsertIntoExisting = false;
    TheProcess.NumBands = SourceBands.length;
    TheProcess.SourceBands = SourceBands;
    return TheProcess.Private_ExtractBands(TheInput);
  }

  public static STRaster ExtractBand(STRaster TheInput, int TheBand) throws Exception {
    return ExtractBands(TheInput, new int[]{TheBand});
  }
  
  public static void FlipRGB(STRaster TheInput, STRaster TheOutput) throws Exception {
    // Bands 0 and 2 are swapped, which turns RGB into BGR and back. This needs at least 3 bands on
    // both sides.
    CopyBands(TheInput, TheOutput, new int[] {2, 1, 0});
  }
  
  /**
    Given a raster with 1 or 3 bands plus an alpha mask, this function will return a raster that 
    contains the '1' or '3' bands combined with the first band from the VESCImage's mask. The
    return value then has 2 or 4 bands. This image may be subsequently saved to a file containing
    transparency like a TIFF or PNG while the original image might be saved into a JPEG or 
    some other non transparent file format. The raster returned has a mask that contains all
    non-opaque pixels (you might want to null it out).
    Bugs: Save palette files as 4 band ARGB, rather than another transparent palette image
  */
  public static STRaster ConvertMaskedRasterToAlpha(STRaster TheInput) throws Exception {
    // Without a mask, the input itself is returned rather than a copy.
    STRaster TheOutput = TheInput;
    if (TheInput.HasMask() == true) {
      TheOutput = new STRaster();
      STBandCopier BandMapper = new STBandCopier();
      // The palette branch comes first, because a palette raster also has one band and would
      // otherwise match the next branch.
      if (TheInput.GetPixelType() == STRaster.PIXEL_TYPE.PALETTE) { // copy and add an alpha channel
        TheOutput.CopyPropertiesButNotData(TheInput);
        TheOutput.SetPixelType(STRaster.PIXEL_TYPE.ARGB);
        TheOutput.SetNumBands(4);
        TheOutput.Allocate();
        BandMapper.SetNumBands(4);
        BandMapper.SetSourceBand(0, 0);   // 0 Red
        BandMapper.SetSourceBand(1, 1);   // 1 Green
        BandMapper.SetSourceBand(2, 2);   // 2 Blue
        BandMapper.SetSourceBand(3, -1);  // 3 Alpha
      } else if (TheInput.GetNumBands() == 1) { // copy and add an alpha channel
        TheOutput.CopyPropertiesButNotData(TheInput);
        TheOutput.SetPixelType(STRaster.PIXEL_TYPE.N_BAND);
        TheOutput.SetNumBands(2);
        TheOutput.Allocate();
        BandMapper.SetNumBands(2);
        BandMapper.SetSourceBand(0, 0);   // 0 Red
        BandMapper.SetSourceBand(1, -1);  // 1 Alpha
      } else if (TheInput.GetNumBands() == 2) { // make G = LA
        TheOutput.CopyPropertiesButNotData(TheInput);
        TheOutput.SetPixelType(STRaster.PIXEL_TYPE.N_BAND);
        TheOutput.SetNumBands(4);
        TheOutput.Allocate();
        BandMapper.SetNumBands(4);
        BandMapper.SetSourceBand(0, 0); // 0 Red
        BandMapper.SetSourceBand(1, 0); // 1 Green
        // Gray-alpha input repeats band 0 into the three colour bands, followed by the mask as alpha.
        BandMapper.SetSourceBand(2, 0); // 2 Blue
        BandMapper.SetSourceBand(3, -1); // 3 Alpha
      } else if (TheInput.GetNumBands() == 3) { // copy and add an alpha channel
        TheOutput.CopyPropertiesButNotData(TheInput);
        TheOutput.SetPixelType(STRaster.PIXEL_TYPE.ARGB);
        TheOutput.SetNumBands(4);
        TheOutput.Allocate();
        BandMapper.SetNumBands(4);
        BandMapper.SetSourceBand(0, 0);   // 0 Red
        BandMapper.SetSourceBand(1, 1);   // 1 Green
        BandMapper.SetSourceBand(2, 2);   // 2 Blue
        BandMapper.SetSourceBand(3, -1);  // 3 Alpha
      } else if (TheInput.GetNumBands() == 4) { // copy and replace the alpha channel with the mask
        TheOutput.CopyPropertiesButNotData(TheInput);
        TheOutput.SetPixelType(STRaster.PIXEL_TYPE.ARGB);
        TheOutput.SetNumBands(4);
        TheOutput.Allocate();
        BandMapper.SetNumBands(4);
        BandMapper.SetSourceBand(0, 0);   // 0 Red
        BandMapper.SetSourceBand(1, 1);   // 1 Green
        BandMapper.SetSourceBand(2, 2);   // 2 Blue
        BandMapper.SetSourceBand(3, -1);  // 3 Alpha
      } else {
        TheOutput.CopyPropertiesButNotData(TheInput);
        TheOutput.SetPixelType(STRaster.PIXEL_TYPE.N_BAND);
        TheOutput.SetNumBands(4);
        TheOutput.Allocate();
        BandMapper.SetNumBands(4);
        BandMapper.SetSourceBand(0, 0);   // 0 First Band
        BandMapper.SetSourceBand(1, 1);   // 1 Second Band
        BandMapper.SetSourceBand(2, 2);   // 2 Third Band
        BandMapper.SetSourceBand(3, -1);  // 3 Alpha
      }
      // The band count set on each Allocate call must equal the BandMapper count, so that pixel
      // offsets agree.
      BandMapper.Private_CopyBands(TheInput, TheOutput);
    }
    return TheOutput;
  }

  /**
    Given a raster with 2 or 4 bands, this function will strip off the last band
    of the raster. If there are 4 bands at the start, then the 3 bands 0 - 2 
    (with Red, Green, and Blue or just the gray where there are only 2) will be copied 
    into the VESCImage, and then the last band (alpha) will be copied over the mask 
    there. If there are only 2 bands, then the first one will be copied into the 
    VEImage, and the second will be moved over to the mask.
  */
  public static STRaster ExtractMaskedRasterFromAlpha(STRaster TheInput) throws Exception {
    // The palette branch changes the input raster in place and returns that same object.
    STRaster TheOutput = TheInput;
    // In the case of palette images, there's a special extra case. These images might not 
    // have an alpha band, but instead, they could have an index set aside at #0 for transparency.
    // So for palettized sources like PNG or GIF, the mask is set from the pixels that use index 0.
    if (TheInput.GetPixelType() == STRaster.PIXEL_TYPE.PALETTE) { // build the mask from palette index 0
      // STCalculator.Equal produces a raster whose bytes are used directly as the mask matrix, so
      // its layout must be one byte per pixel.
      STRaster TheMaskRaster = STCalculator.Equal(TheInput, 0.0); // the mask is TRUE where pixels are zero
      TheOutput.SetMaskMatrix(TheMaskRaster.GetMatrixOfBytes()); // set the resulting mask in the image's output
    } else if ((TheInput.GetNumBands() == 2) || (TheInput.GetNumBands() == 4)) {
      STBandCopier BandMapper = new STBandCopier();
      if (TheInput.GetNumBands() == 2) { // copy and strip the alpha channel
        TheOutput = new STRaster();
        TheOutput.CopyPropertiesButNotData(TheInput);
        TheOutput.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
        TheOutput.SetNumBands(1);
        TheOutput.Allocate();
        BandMapper.SetNumBands(1);
        BandMapper.SetSourceBand(0, 0);   // 0 Red
      } else if (TheInput.GetNumBands() == 4) { // copy and strip the alpha channel
        TheOutput = new STRaster();
        TheOutput.CopyPropertiesButNotData(TheInput);
        TheOutput.SetPixelType(STRaster.PIXEL_TYPE.RGB);
        TheOutput.SetNumBands(3);
        TheOutput.Allocate();
        BandMapper.SetNumBands(3);
        BandMapper.SetSourceBand(0, 0);   // 0 Red
        BandMapper.SetSourceBand(1, 1);   // 1 Green
        BandMapper.SetSourceBand(2, 2);   // 2 Blue
      }
      // This calls the private instance copy, so it honours the mapping set just above. Palette
      // rasters were handled earlier and never reach this point.
      BandMapper.CopyBands(TheInput, TheOutput);
      // now grab the mask plane
      STRaster TheMaskRaster = new STRaster();
      TheMaskRaster.CopyPropertiesButNotData(TheInput);
      TheMaskRaster.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
      TheMaskRaster.SetNumBands(1);
      TheMaskRaster.Allocate();
      // The same mapper is reused: SetNumBands resets its band array before the last band is
      // mapped into the mask plane.
      BandMapper.SetNumBands(1);
      BandMapper.SetSourceBand(0, TheInput.GetNumBands() - 1);   // 0 Alpha
      BandMapper.CopyBands(TheInput, TheMaskRaster);
      // The mask is read as bytes. This relies on the input data type being UINT8, or the byte
      // matrix would not hold the copied values.
      byte [][] TheMask = TheMaskRaster.GetMatrixOfBytes();
      TheOutput.SetMaskMatrix(TheMask);
    }
    return TheOutput;
  }

  /**
    Given a raster with 1 - n bands, this function produces a RGB raster from the input. 
    If there is only one band and the band contains no palette, then each of the channels will get the
    same value. If the raster has a palette, then it is expanded into the output and so on.
    @nsI3D_Method_Parameter TheRaster - 1, 2, 3, 4 or n band raster to convert into RGB
    @nsI3D_Method_Return - New RGB raster or the original 'TheRaster' passed in
  */
  @STScriptingFunction(ReturnName="RGBRaster",Parameters="TheRaster")
  public static STRaster ConvertToRGB (STRaster TheRaster) throws Exception {
    // One-band, palette rasters are expanded through the palette. Plain gray is repeated into all
    // three channels.
    if (TheRaster.GetNumBands () == 1) { // gray
      if (TheRaster.GetPalette() != null) { // convert palette
        TheRaster = STBandCopier.ExtractBands(TheRaster, new int [] {0, 1, 2});
      } else { // replicate gray to RGB
        TheRaster = STBandCopier.ExtractBands(TheRaster, new int [] {0, 0, 0});
      }
    } else if (TheRaster.GetNumBands () == 2) { // grey alpha
      TheRaster = STBandCopier.ExtractBands(TheRaster, new int [] {0, 0, 0});
    } else if (TheRaster.GetNumBands () > 3) { // RGBA, RGBZ, etc.
      TheRaster = STBandCopier.ExtractBands(TheRaster, new int [] {0, 1, 2});
    }
    return TheRaster;
  }
}
