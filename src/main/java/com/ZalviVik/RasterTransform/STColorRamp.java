package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STBezierUtil;

import java.awt.Container;
import java.awt.Image;

//
// A ColorRamp maps values of a digital number or a gray level into some corresponding color, to enhance its visibility
//
@STScriptingClass
public class STColorRamp extends STTransformRaster
{
  
  //
  // The type of color ramp
  //
  public enum COLOR_RAMP_TYPE
  {
    RGB("RGB"),
    GRAY("GRAY");

    private COLOR_RAMP_TYPE(String NewName)
    {
      Name = NewName;
    }

    public String GetName()
    {
      return Name;
    }
    private String Name = "";
  }
  
  //
  // The odd thing with a color ramp is that it also has an input raster
  // That is because we want to be able to see the color ramp visually
  // 
  
  // TYPE is RGB or Gray
  private COLOR_RAMP_TYPE Type = COLOR_RAMP_TYPE.RGB;

  //
  // The Xs and Ys for the control points. If there are 3 bands, the first array is for Red, the second for Green and the third for Blue
  // Otherwise, the first array is for Gray
  //
  private int NumControlPoints = 0;
  private double ControlXs[][];
  private double ControlYs[][];
  
  //
  // These are not actually part of the color ramp, but they are needed whenever the ColorRamp operation is used
  //
  private int PaletteWidth = 256;
  private double OutputMinValue = 0;
  private double OutputMaxValue = 255;
  private double MinInputValue = Double.NaN;
  private double MaxInputValue = Double.NaN;
  private STRaster.PIXEL_TYPE PixelType = STRaster.PIXEL_TYPE.PALETTE;
  private STRaster.DATA_TYPE DataType = STRaster.DATA_TYPE.UINT8;
  
  
  //
  // THe Curvature amount are used to make the curve anywhere from sharply pointed to very curved
  //
  private double CurvatureAmount = 0.333;
  
  // The tree icon pic
  private Image TheIcon = null;

  //
  // The number of segments to use for each pair of control points
  //
  private static final int NUM_SEGMENTS = 20;
  
  // 
  // These values are the X and the Y values for the entire color ramp. We will have a series of these for each band. We go through the effort to remember these because
  // they can take a bit to compute
  //
  double CurveXs[][] = null;
  double CurveYs[][] = null;
  int NumCurvePoints = 0;
  
  //
  // Call this function whenever a change has been made that means that the CurveXs and CurveYs are stale
  //
  private void Reset()
  {
    CurveXs = null;
    CurveYs = null;
    NumCurvePoints = 0;
  }
  
  
  //
  // All of our instance variables for the ColorRamp are kept in the STP file under STColorRamp
  //
  public void SetProperties(STProperties TheSettings) throws Exception
  {
    super.SetProperties(TheSettings);
        
    // Type is read first, because SetNumPoints and GetNumBands size the arrays from it.
    Type = (COLOR_RAMP_TYPE) TheSettings.Get(STColorRamp.class, "Type", Type);
    SetNumPoints(TheSettings.Get(STColorRamp.class, "NumPoints", NumControlPoints));
    int NumBands = GetNumBands();
    for (int Band = 0; Band < NumBands; Band++)
    {
      // Per-band keys such as X0s and Y0s are read after SetNumPoints, so the arrays exist and
      // have the right band count. The stored value replaces the default spread when present.
      ControlXs[Band] = TheSettings.Get(STColorRamp.class, "X" + Band + "s", ControlXs[Band]);
      ControlYs[Band] = TheSettings.Get(STColorRamp.class, "Y" + Band + "s", ControlYs[Band]);
    }

    Reset();
  }
  
  
  //
  // All of our instance variables for the ColorRamp are kept in the JSON/STP file under STColorRamp
  //
  public void WriteProperties(STJSONWriter TheWriter) throws Exception
  {
    super.WriteProperties(TheWriter);

    TheWriter.OpenObject("STColorRamp");
    TheWriter.Write("Type", Type);
    TheWriter.Write("NumPoints", NumControlPoints);
    // Points are written as whole ControlXs and ControlYs arrays, while SetProperties reads
    // per-band X and Y keys.
    TheWriter.Write("ControlXs", ControlXs);
    TheWriter.Write("ControlYs", ControlYs);
    TheWriter.Write("CurvatureAmount", CurvatureAmount);
    TheWriter.Write("PaletteWidth", PaletteWidth);
    TheWriter.Write("OutputMinValue", OutputMinValue);
    TheWriter.Write("OutputMaxValue", OutputMaxValue);
    TheWriter.Write("MinInputValue", MinInputValue);
    TheWriter.Write("MaxInputValue", MaxInputValue);
    TheWriter.Write("PixelType", PixelType);
    TheWriter.Write("DataType", DataType);
    TheWriter.CloseObject();
  }

  //
  // All of our instance variables for the ColorRamp are kept in the JSON/STP file under STColorRamp
  //
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
  {
    super.ReadProperties(ParentNode);

    STJSONReaderNode MyNode = ParentNode.GetChildNode("STColorRamp");
    if (MyNode != null)
    {
      Type = (COLOR_RAMP_TYPE) MyNode.Get("Type", Type);
      // These values are assigned directly without calling Reset, so curves already computed stay
      // cached until something else resets them.
      NumControlPoints = MyNode.Get("NumPoints", NumControlPoints);
      ControlXs = MyNode.Get("ControlXs", ControlXs);
      ControlYs = MyNode.Get("ControlYs", ControlYs);
      CurvatureAmount = MyNode.Get("CurvatureAmount", CurvatureAmount);
      PaletteWidth = MyNode.Get("PaletteWidth", PaletteWidth);
      OutputMinValue = MyNode.Get("OutputMinValue", OutputMinValue);
      OutputMaxValue = MyNode.Get("OutputMaxValue", OutputMaxValue);
      MinInputValue = MyNode.Get("MinInputValue", MinInputValue);
      MaxInputValue = MyNode.Get("MaxInputValue", MaxInputValue);
      PixelType = (STRaster.PIXEL_TYPE) MyNode.Get("PixelType", PixelType);
      DataType = (STRaster.DATA_TYPE) MyNode.Get("DataType", DataType);
    }
  }
    
  
  //
  // This is a RELEASED phase operation
  //
  public STBase.PHASE GetPhase(){return STBase.PHASE.RELEASED;}


  
  //
  // In addition to the norm for the STContent, we offer the ability to export a color ramp
  //
  protected void AddMenuItems(Container ThePopupMenu) throws Exception
  {
    ThePopupMenu.add(new STContent.STMenuItemSettings());
    ThePopupMenu.add(new STContent.STMenuItemExportToFile());

    super.AddMenuItems(ThePopupMenu);
  }

  
  
  //
  // When settings are asked for, we either put up our EDIT panel or our TRANSFORM panel, depending upon whether OK runs the process
  //
  public void AddSettingsPanels(STSettingsDialog TheDialog, boolean OKRunsProcess) throws Exception
  {
    super.AddSettingsPanels(TheDialog, OKRunsProcess);

    // When OK runs the process, the transform panel is shown. Otherwise the edit panel is shown,
    // so the ramp can be edited without running it.
    if (OKRunsProcess) TheDialog.AddTabPanel("Settings", new STColorRampTransformPanel(), true);
    else TheDialog.AddTabPanel("Settings", new STColorRampEditPanel(), true);
  }

  
  //
  // The tree icon is an image
  //
  public Image GetTreeIcon(int HeightInPixels) throws Exception
  {
    if (TheIcon == null)
    {
      // The icon is a top-to-bottom gray gradient from 0 to 255, drawn through this ramp and
      // cached until ResetTreeIcon.
      STRaster TheRaster = GetRaster(STFiller.FILL_TYPE.FILL_TOP_TO_BOTTOM, TREE_ICON_WIDTH, HeightInPixels);
      TheIcon = TheRaster.GetDrawingImage(false, 0.0, 255.0, this, 255, 1.0, 1.0);
    }
    return TheIcon;
  }

  
  //
  // When the icon needs to be reset
  //
  protected void ResetTreeIcon(){TheIcon = null; super.ResetTreeIcon();}

  
  
  //
  // A color ramp requires a raster
  //
  public int GetNumInputs()
  {
    return 1;
  }

  
  //
  // A color ramp has a fixed menu item
  //
  public String GetMenuItemText()
  {
    return "Color Ramp...";
  }
  
  //
  // A color ramp a single raster
  //
  public int GetNumOutputs() {return 1;}
  public String GetDefaultOutputName(int Index) throws Exception {return "Color Ramped";}


  //
  // Apply the color ramp to the input raster and store the result in the output layer
  //
  public void Process() throws Exception
  {
    STLayerRaster TheInputLayer = (STLayerRaster) GetInput(0);
    STLayerRaster TheOutputLayer = (STLayerRaster) GetOutput(0);
    if ((TheInputLayer != null) && (TheOutputLayer != null))
    {
      STRaster TheInputRaster = TheInputLayer.GetRaster();
      // Only one-band rasters are accepted, because the ramp maps a single value per pixel to a
      // color.
      if (TheInputRaster.GetNumBands() != 1) throw new Exception("Sorry, rasters for color maps need to contain just 1 band. Please use the 'Band Map' process to conver this raster to just 1 band.");

      // The input raster is cloned so that the palette path, which writes onto its argument,
      // leaves the input layer's raster unchanged.
      STRaster TheOutputRaster = (STRaster) TheInputRaster.clone();
      TheOutputRaster = ColorRamp(TheOutputRaster);
      TheOutputLayer.SetRaster(TheOutputRaster);
    }
  }

  
  public STTransform.TYPE GetTransformType(){return STTransform.TYPE.GENERAL;}


  
  
  //
  // Get a gray gradient raster for making icons
  //
  public final STRaster GetRaster(STFiller.FILL_TYPE FillType, int WidthInPixels, int HeightInPixels) throws Exception
  {
    STRaster TheRaster = new STRaster();

    TheRaster.SetWidthInPixels(WidthInPixels);
    TheRaster.SetHeightInPixels(HeightInPixels);
    TheRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
    TheRaster.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
    TheRaster.Allocate();
    STFiller.Fill(TheRaster, FillType, 0, 255);

    return TheRaster;
  }



  //
  // Copy the structure from another color ramp
  //
  public final void CopyProperties(STColorRamp OtherMap)
  {
    Type = OtherMap.Type;
    NumControlPoints = OtherMap.NumControlPoints;
    ControlXs = STArrayUtil.Clone(OtherMap.ControlXs);
    ControlYs = STArrayUtil.Clone(OtherMap.ControlYs);
    Reset();
  }

  
  //
  // Our constructor
  //
  public STColorRamp() throws Exception
  {
    super();

    SetName("Color Ramp");

    // Start out with a 5-point color ramp
    SetNumPoints(5);
  }


  //
  // Set the color ramp type - RGB or Gray
  //
  public final void SetType(COLOR_RAMP_TYPE New)
  {
    Type = New;
    int NumBands = GetNumBands();
    if ((ControlXs != null) && (ControlXs.length != NumBands))
    {
      double NewXs[][] = new double[NumBands][];
      double NewYs[][] = new double[NumBands][];
      for (int Band = 0; Band < NumBands; Band++)
      {
        NewXs[Band] = ControlXs[0].clone();
        NewYs[Band] = ControlYs[0].clone();
      }
      ControlXs = NewXs;
      ControlYs = NewYs;
    }
    Reset();
    ResetTreeIcon();
  }

  
  //
  // Get the color ramp type
  //
  public final COLOR_RAMP_TYPE GetType(){return Type;}

  
  //
  // Set the number of control points. They are evenly spaced, with the Xs and the Ys both increasing from 0 to 1
  //
  public final void SetNumPoints(int New)
  {
    // Arrays are rebuilt, and any edited points are lost, only when the count changes. The tree
    // icon is reset in either case.
    if (New != NumControlPoints)
    {
      int NumBands = GetNumBands();
      
      //
      // Set the number 
      //
      NumControlPoints = New;
      // The arrays are sized from the current Type, so SetType should come before SetNumPoints.
      // Otherwise the band count can disagree with GetNumBands.
      ControlXs = new double[NumBands][NumControlPoints];
      ControlYs = new double[NumBands][NumControlPoints];

      //
      // Distribute them 
      //
      for (int i=0; i<NumControlPoints; i++)
      {
        // Control points are spread evenly on the diagonal, so new points give an identity ramp.
        // With 5 points, X and Y are 0, .25, .5, .75, 1. A value of 1 divides by zero, giving NaN.
        ControlXs[0][i] = ((double) i) / ((double) (NumControlPoints-1));
        ControlYs[0][i] = ((double) i) / ((double) (NumControlPoints-1));
        if (NumBands == 3)
        {
          ControlXs[1][i] = ((double) i) / ((double) (NumControlPoints-1));
          ControlYs[1][i] = ((double) i) / ((double) (NumControlPoints-1));
          ControlXs[2][i] = ((double) i) / ((double) (NumControlPoints-1));
          ControlYs[2][i] = ((double) i) / ((double) (NumControlPoints-1));
        }
      }
      Reset();
    }
    ResetTreeIcon();
  }

  
  //
  // How many points in the curve/line
  //
  public final int GetNumControlPoints(){return NumControlPoints;}

  //
  // Get the x points defining the shape of the curve/line 
  //
  public final double[][] GetControlXs(){return ControlXs;}

  
  //
  // Get the y points defining the shape of the curve/line 
  //
  public final double[][] GetControlYs(){return ControlYs;}
  
  
  //
  // How much to curve the pieces to either side of a control point 
  //
  public final void SetCurvatureAmount(double NewCurvatureAmount)
  {
    CurvatureAmount = NewCurvatureAmount;
    Reset();
  }
  
  
  //
  // Get the curvature amount
  //
  public final double GetCurvatureAmount(){return CurvatureAmount;}

  
  //
  // Set the location of a control point (Index) for a particular band 
  //
  public final void SetPoint(int Band, int Index, double NewX, double NewY) throws Exception
  {
    int NumBands = GetNumBands();
    
    if ((Band < 0) || (Band >= NumBands)) throw new Exception("Sorry, the Band is out of bounds");
    if ((Index < 0) || (Index >= NumControlPoints)) throw new Exception("Sorry, the Index is out of bounds");
    
    ControlXs[Band][Index] = NewX;
    ControlYs[Band][Index] = NewY;
    
    Reset();
    ResetTreeIcon();
  }

  
  //
  // How many bands for the color ramp (1 or 3)
  //
  public final int GetNumBands()
  {
    int NumBands = 1;
    if (GetType() == COLOR_RAMP_TYPE.RGB) NumBands = 3;
    
    return NumBands;
  }
  

  //
  // The min input value needs to be a double; this is for scripting
  //
  @STScriptingFunction(ReturnName = "", Parameters = "NewMinInputValue")
  public final void SetMinInputValue(double NewMinInputValue){MinInputValue = NewMinInputValue;}


  //
  // The max input value needs to be a double; this is for scripting
  //
  @STScriptingFunction(ReturnName = "", Parameters = "NewMaxInputValue")
  public final void SetMaxInputValue(double NewMaxInputValue){MaxInputValue = NewMaxInputValue;}

  
  //
  // These are the settings for the output from the color ramp; these are not a part of the CR but of the process. We would not need them if we were stretching
  //
  public final void SetOutput(double NewMinValue, double NewMaxValue, int NewWidth, STRaster.DATA_TYPE NewDataType, STRaster.PIXEL_TYPE NewPixelType)
  {
    OutputMinValue = NewMinValue;
    OutputMaxValue = NewMaxValue;
    PaletteWidth = NewWidth;
    DataType = NewDataType;
    PixelType = NewPixelType;
  }
  
  //
  // These are the settings for the output from the color ramp; these are not a part of the CR but of the process. We would not need them if we were stretching
  //
  public final void SetOutputMinMax(double NewMinValue, double NewMaxValue)
  {
    OutputMinValue = NewMinValue;
    OutputMaxValue = NewMaxValue;
  }
  
  
  //
  // Reverse the color ramp
  //
  public void Reverse()
  {
    if (ControlXs != null)
    {
      // Every band is assumed to hold the same number of points as band 0.
      int NumValues = ControlXs[0].length;
      for (int Band=0; Band < ControlXs.length; Band++)
      {
        double NewXs[] = new double[NumValues], NewYs[] = new double[NumValues];
        for (int Index=0; Index < NumValues; Index++)
        {
          // Mirroring maps each X to 1-X and reverses the order so the Xs still increase. For
          // example, Xs 0, .3, 1 become 0, .7, 1, with the Ys reversed as well.
          NewXs[Index] = 1 - ControlXs[Band][NumValues - Index - 1];
          NewYs[Index] = ControlYs[Band][NumValues - Index - 1];
        }
        ControlXs[Band] = NewXs;
        ControlYs[Band] = NewYs;
      }
      Reset();
    }
  }

  
  
  //
  // Get a palette that is a matrix of values, the first dimension being the color band and the second the size of the palette
  // This will be a set of values ranging from MinValue to MaxValue - for use with 16-bit rasters 
  //
  public final double[][] GetDoublePalette(double MinValue, double MaxValue, int NumPaletteEntries)
  {
    int NumBands = GetNumBands();
    double Colors[][] = new double[NumBands][NumPaletteEntries];
    
    // Calling GetNumCurvePoints is what fills CurveXs and CurveYs. It must come before the two
    // reads that follow, or they would see null after a Reset.
    int NumControlPoints2 = GetNumCurvePoints();
    double ControlXs[][] = CurveXs;
    double ControlYs[][] = CurveYs;

    for (int Band = 0; Band < NumBands; Band++)
    {
      int CurrentControlPoint = 0;
      // The curve arrays are read here, not the control arrays. The local names hide the fields,
      // so ControlXs below means CurveXs.
      double Value = ControlYs[Band][CurrentControlPoint];
      double DY = 0.0;

      // First, compute the colors that make up the curve
      for (int EntryIndex = 0; EntryIndex < NumPaletteEntries; EntryIndex++)
      {
        // Find the pair of control points that encloses this point
        double Position = ((double) EntryIndex) / ((double) NumPaletteEntries);
        while ((CurrentControlPoint < (NumControlPoints2 - 1)) && (Position > ControlXs[Band][CurrentControlPoint])) CurrentControlPoint++;

        //
        // Now, we are at the point where the next value we need to assign to a color is bracketed by two control points
        //
        if (Position == ControlXs[Band][CurrentControlPoint])
        {
          Value = ControlYs[Band][CurrentControlPoint];
        } else
        {
          // Since we can't start interpolating until we are past the first control point, we use its value until then
          if (CurrentControlPoint == 0)
          {
            Value = ControlYs[Band][CurrentControlPoint];
          } else
          {
            // We are past the first control point, so we need to start interpolating
            double DeltaX = ControlXs[Band][CurrentControlPoint] - ControlXs[Band][CurrentControlPoint - 1];
            double DeltaY = ControlYs[Band][CurrentControlPoint] - ControlYs[Band][CurrentControlPoint - 1];
            double Slope = DeltaY / DeltaX;
            double RelativePosition = Position - ControlXs[Band][CurrentControlPoint - 1];
            double RelativeDY = Slope * RelativePosition;
            Value = ControlYs[Band][CurrentControlPoint - 1] + RelativeDY;
          }
        }

        // 
        // The ColorRamp is always done from 0 to 1, so now we need to scale the color ramp from the min and max
        //
        double ScaledValue = (Value * (MaxValue - MinValue)) + MinValue;
        if (ScaledValue < MinValue) {ScaledValue = MinValue;}
        if (ScaledValue > MaxValue) {ScaledValue = MaxValue;}

        Colors[Band][EntryIndex] = ScaledValue;

        // Increment to the next entry
        Value += DY;
      }
    }
    return Colors;
  }  
  
  
  
  //
  // Get a Palette that contains a bitmap of a color map scaled according to min and max values - may be used for 16-bit rasters or 8-bit rasters
  //
  public final int[][] GetIntPalette(int MinValue, int MaxValue, int NumPaletteEntries)
  {
    int NumBands = GetNumBands();
    int Colors[][] = new int[NumBands][NumPaletteEntries];
    double ThePalette[][] = GetDoublePalette(MinValue, MaxValue, NumPaletteEntries);
    
    for (int Band = 0; Band < NumBands; Band++)
    {
      for (int EntryIndex = 0; EntryIndex < NumPaletteEntries; EntryIndex++)
      {
        Colors[Band][EntryIndex] = (int) Math.round(ThePalette[Band][EntryIndex]);
      }
    }
    return Colors;
  }
  
  
  
  
  //
  // Get a Bitmap for the color map 
  //
  public final byte[][] GetBytePalette(double MinValue, double MaxValue, int NumPaletteEntries)
  {
    // The min and max are truncated to int before the palette is built, and each entry is narrowed
    // to a byte. Values from 128 to 255 therefore become negative Java bytes that keep the same
    // unsigned bit pattern.
    int Palette[][] = GetIntPalette((int) MinValue, (int) MaxValue, NumPaletteEntries);
    int NumBands = GetNumBands();
    byte BytePalette[][] = new byte[NumBands][NumPaletteEntries];

    for (int Band = 0; Band < NumBands; Band++)
    {
      for (int i = 0; i < NumPaletteEntries; i++)
      {
      BytePalette[Band][i] = (byte) Palette[Band][i];
      }
    }

    // This STPalette is built and then dropped; only the byte arrays are returned.
    STPalette ThePalette = new STPalette();
    ThePalette.SetData(BytePalette);

    return BytePalette;
  }
  

  
  //
  //  Apply the colors to a raster - the color ramp's min and max should reflect 
  // the min and max of the data in the raster (MinValue and MaxValue)
  //
  public STRaster ColorRamp(STRaster TheInput) throws Exception
  {
    STRaster TheOutput = null;
    if (PixelType == STRaster.PIXEL_TYPE.PALETTE)
    {
      // The palette path accepts only a UINT8 output with a single input band, because the palette
      // is indexed by one byte per pixel.
      if ((DataType != STRaster.DATA_TYPE.UINT8) || (TheInput.GetNumBands() != 1)) throw new Exception("Sorry, we can only apply palettes to 8-bit grayscale rasters at this time");
             
      byte ThePaletteData[][] = GetBytePalette(OutputMinValue, OutputMaxValue, PaletteWidth);
      
      //
      // If the input is raster actually needs to be byte, we must convert the data type to a byte raster
      //
      if (TheInput.GetDataType() != STRaster.DATA_TYPE.UINT8)
      {
        double MinInputTemp = MinInputValue;
        double MaxInputTemp = MaxInputValue;
        
        //
        // If either the MinInputValue or MaxInputValue are not set, then we will get the Min/Max values from the raster and go across all bands
        //
        if (Double.isNaN(MinInputValue) || Double.isNaN(MaxInputValue))
        {
          double MinMaxes[][] = TheInput.GetMinMaxes();
          double OverallMinMax[] = STRasterHistogram.GetOverallMinMaxes(MinMaxes);
          if (OverallMinMax != null)
          {
            if (Double.isNaN(MinInputValue)) MinInputTemp = OverallMinMax[0];
            if (Double.isNaN(MaxInputValue)) MaxInputTemp = OverallMinMax[1];
          }
        }

        //
        // If we have a min & max for the raster, we perform the stretch into a temporary byte raster
        //
        if (!Double.isNaN(MinInputTemp))
        {
          // Set up the parameters for the stretch; min you simply subtract and the max requires dividing
          double Factor = 255.0 / (MaxInputTemp - MinInputTemp);

          // Actually do the math
          TheInput = STCalculator.Subtract(TheInput, MinInputTemp);
          TheInput = STCalculator.Multiply(TheInput, Factor);
          TheInput = STDataType.ConvertToByte(TheInput, false);
        } else
        {
          // With no usable minimum there is nothing to stretch, so the method returns null for a
          // non-byte input.
          TheInput = null;
        }
      }

      STPalette ThePalette = new STPalette();
      ThePalette.SetData(ThePaletteData);

      if (TheInput != null)
      {
        // The palette is attached to the input raster object itself. When this method is called
        // from Process, that object is the clone.
        TheInput.SetPalette(ThePalette);
        TheInput.RasterChanged();
        TheOutput = TheInput;
      }
    } else
    {
      // Get the min and max values from the raster
      double TheMinMaxes[][] = TheInput.GetMinMaxes();
      // Only band 0's min and max set the input range. If min equals max, InputRange is zero and
      // the index becomes NaN or infinite.
      double InputMinValue = TheMinMaxes[0][0];
      double InputMaxValue = TheMinMaxes[0][1];
      double InputRange = InputMaxValue - InputMinValue;

      // Get the palette as doubles
      double ThePaletteData[][] = GetDoublePalette(OutputMinValue, OutputMaxValue, PaletteWidth);
      
      // This check can never fire, because this branch is only entered when PixelType is not
      // PALETTE.
      if (PixelType == STRaster.PIXEL_TYPE.PALETTE) throw new Exception("Sorry, you cannot create a palette raster that is not 8-bit");
      
      TheOutput = new STRaster();
      TheOutput.CopyPropertiesButNotData(TheInput);
      TheOutput.SetDataType(DataType);
      TheOutput.SetPixelType(PixelType);
      TheOutput.Allocate();
      if (TheInput.HasMask())
      {
        TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheInput.GetMaskMatrix()));
      }

      //
      // Get the dimensions we are dealing with - hey, they have to all be the same - we should just error if they are not!
      //
      int WidthInPixels = TheOutput.GetWidthInPixels();
      int HeightInPixels = TheOutput.GetHeightInPixels();
      int NumOutputBands = TheOutput.GetNumBands();
      int NumInputBands = TheInput.GetNumBands();
      
      byte[][] TheInputMask = TheInput.GetMaskMatrix();
      
      //
      // Walk through the pixels one by one
      //
      for (int y=0; y < HeightInPixels; y++)
        for (int x=0; x < WidthInPixels; x++)
        {
          // Pixels whose mask value is 0 are skipped and keep whatever Allocate left in the
          // output.
          if ((TheInputMask == null) || (TheInputMask[y][x] != 0))
          {
            //
            // Go through the bands
            //
            for (int OutputBand=0; OutputBand < NumOutputBands; OutputBand++)
            {
              // A single-band input feeds every output band. Otherwise output band k reads input
              // band k.
              int InputBand = 0;
              if (NumInputBands > 1) InputBand = OutputBand;
              
              //
              // Get the input value at that pixel (this is the index of where we should index into the palette)
              //
              double InputValue = TheInput.GetSample(x,y,InputBand,-1);
              double OutputValue = 0;
              
              //
              // Map that raster value into the appropriate entry within the palett
              //
              double Index = ((InputValue - InputMinValue) / InputRange) * PaletteWidth;
              // Clamping to PaletteWidth-1 keeps Index2 = Index1+1 inside the palette whenever
              // Index has a fractional part.
              if (Index <= 0) Index = 0;
              else if (Index >= PaletteWidth-1) Index = PaletteWidth-1;

                //
                // If the index if an exact match to a palette entry, we store that value - otherwise we bilinearly interpolate with adjacent values
                //
                if (Index % 1.0 == 0)
                {
                  // Here, the index is an integer and directly corresponds to a palette entry
                  int PaletteBand = 0;
                  // A GRAY ramp has one palette band, which is reused for every output band.
                  if (ThePaletteData.length > 1) PaletteBand = OutputBand;
                  OutputValue = (float) ThePaletteData[PaletteBand][(int) Index];
                } else
                {
                  // Here, the index does not match to an exact palette value - we must interpolate between 2 of them
                  // get the pixel values corresponding to each index
                  int Index1 = (int) Math.floor(Index);
                  int Index2 = Index1 + 1;
                  double Factor = Index - Index1;

                  int PaletteBand = 0;
                  if (ThePaletteData.length > 1) PaletteBand = OutputBand;
                  double Value1 = ThePaletteData[PaletteBand][Index1];
                  double Value2 = ThePaletteData[PaletteBand][Index2];
                  OutputValue = (Value1 * (1 - Factor)) + (Value2 * Factor);
                }

              //
              // Now we store the value
              //
              TheOutput.SetSample(x,y,OutputBand, OutputValue);
            }
          }
        }
      }

    return TheOutput;
  }
  
  
  //
  // Compute the bezier curve points through the control points for each band; they are kept until the next Reset
  //
  private void ComputeCurvePoints()
  {
    // The curves are computed once and kept until Reset clears CurveXs. Every setter that changes
    // points, count, type or curvature must call Reset.
    if (CurveXs == null)
    {
      int NumBands = GetNumBands();
      CurveXs = new double[NumBands][];
      CurveYs = new double[NumBands][];
      for (int Band = NumBands - 1; Band >= 0; Band--)
      {
        // Handle the special case of only 2 control points
        if (NumControlPoints == 2)
        {
          CurveXs[Band] = new double[2];
          CurveYs[Band] = new double[2];

          CurveXs[Band][0] = ControlXs[Band][0];
          CurveYs[Band][0] = ControlYs[Band][0];
          CurveXs[Band][1] = ControlXs[Band][1];
          CurveYs[Band][1] = ControlYs[Band][1];
          // NumCurvePoints is shared by all bands, so the value left by the last band processed,
          // band 0, is what callers see. The counts therefore have to come out the same for every
          // band.
          NumCurvePoints = 2;
        } else
        {
          //
          // We add at most NUM_SEGMENTS per each pair of points, so allocate that many per control point
          //
          CurveXs[Band] = new double[NUM_SEGMENTS * NumControlPoints + 1];
          CurveYs[Band] = new double[NUM_SEGMENTS * NumControlPoints + 1];
          NumCurvePoints = 0;

          //
          // So, we need a slope and Y intercept line from a point to the next and previous one - these are roughly tangent to the curve for each point
          //
          double Slopes[] = new double[NumControlPoints - 2];

          //
          // We leave the end points slopeless, but for all the others, we computer their slope by taking the line that connects the points
          // before and after it and see where it is from the point in question
          //
          for (int i = 0; i < NumControlPoints - 2; i++)
          {
            double X0, Y0, X1, Y1, X2, Y2, Slope;
            // Compute slope and midpoint on the left
            X0 = ControlXs[Band][i];
            Y0 = ControlYs[Band][i];
            X1 = ControlXs[Band][i + 1];
            Y1 = ControlYs[Band][i + 1];
            X2 = ControlXs[Band][i + 2];
            Y2 = ControlYs[Band][i + 2];
            // An interior point's tangent is parallel to the chord between its neighbours. Points
            // (0,0), (.5,.2) and (1,1) give slope 1.0 at the middle point.
            Slope = (Y2 - Y0) / (X2 - X0);
            double B = Y1 - (Slope * X1);
            double X = X1 - ((X1 - X0) * CurvatureAmount);
            double Y = (Slope * X) + B;

            // Handle the case of going near or past the left margin
            if (Y < 0.0)
            {
              Y = 0.0;
              Slope = (Y - Y1) / (X - X1);
            } else if (Y > 1.0)
            {
              Y = 1.0;
              Slope = (Y - Y1) / (X - X1);
            }
            B = Y1 - (Slope * X1);

            // The right-hand handle is checked against the slope that may already have been bent
            // on the left, so both handles share a single slope.
            X = X1 + ((X2 - X1) * CurvatureAmount);
            Y = (Slope * X) + B;

            if (Y < 0.0)
            {
              Y = 0.0;
              Slope = (Y - Y1) / (X - X1);
            } else if (Y > 1.0)
            {
              Y = 1.0;
              Slope = (Y - Y1) / (X - X1);
            }

            Slopes[i] = Slope;
          }

          //
          // Here, for the first point we just offset it horizontally by the curvature amount of the way to the next control point
          //
          double X0, X1, X2, Y0, Y1, Y2, S0, B0, XOffset;
          X0 = ControlXs[Band][0];
          Y0 = ControlYs[Band][0];
          X2 = ControlXs[Band][1];
          Y2 = ControlYs[Band][1];
          S0 = Slopes[0];
          B0 = Y2 - (S0 * X2);

          // From the end point, the previous control point, offset it to the left by the curvature amount
          XOffset = (X2 - X0) * CurvatureAmount;
          X1 = X2 - XOffset;
          Y1 = (S0 * X1) + B0;

          //
          // Now we have a 3-point bezier to create from P0 (X0,Y0) to P1(X1,Y1) to P2(X2,Y2)
          //
          NumCurvePoints = STBezierUtil.GetThreePointBezier(NUM_SEGMENTS, X0, Y0, X1, Y1, X2, Y2, CurveXs[Band], CurveYs[Band], NumCurvePoints);

          // Remember to add on the end point, since the bezier does not add the last point
          CurveXs[Band][NumCurvePoints] = X2;
          CurveYs[Band][NumCurvePoints] = Y2;
          NumCurvePoints++;

          //
          // For the middle control points, we create a series of four-point beziers
          //
          double X3, Y3, S3, B3;
          for (int i = 1; i < NumControlPoints - 2; i++)
          {
            //
            // Get the points and slopes we will need
            //
            X0 = ControlXs[Band][i];
            Y0 = ControlYs[Band][i];
            X3 = ControlXs[Band][i + 1];
            Y3 = ControlYs[Band][i + 1];
            S0 = Slopes[i - 1];
            B0 = Y0 - (S0 * X0);
            S3 = Slopes[i];
            B3 = Y3 - (S3 * X3);
            //
            // From the start point, offset it to the right by and down the slope line
            //
            XOffset = (X3 - X0) * CurvatureAmount;
            X1 = X0 + XOffset;
            X2 = X3 - XOffset;
            Y1 = (S0 * X1) + B0;
            Y2 = (S3 * X2) + B3;
            //
            // Now we have a 4-point bezier to create from P0 (X0,Y0), P1(X1,Y1), P2(X2,Y2) to P3(X3,Y3)
            //
            NumCurvePoints = STBezierUtil.GetFourPointBezier(NUM_SEGMENTS / 2, X0, Y0, X1, Y1, X2, Y2, X3, Y3, CurveXs[Band], CurveYs[Band], NumCurvePoints);

            // Remember to add on the end point, since the bezier does not add the last point
            CurveXs[Band][NumCurvePoints] = X3;
            CurveYs[Band][NumCurvePoints] = Y3;
            NumCurvePoints++;
          }

          //
          // For the last one, we just offset the point to the right by our XOffset value based on the last computed slope
          // 
          X0 = ControlXs[Band][NumControlPoints - 2];
          Y0 = ControlYs[Band][NumControlPoints - 2];
          X2 = ControlXs[Band][NumControlPoints - 1];
          Y2 = ControlYs[Band][NumControlPoints - 1];
          // The last segment reuses the slope of the last interior point, with its handle placed
          // to the right of that point.
          S0 = Slopes[Slopes.length - 1];
          B0 = Y0 - (S0 * X0);

          // From the 2nd to the last control point, offset it to the right 
          XOffset = (X2 - X0) * CurvatureAmount;
          X1 = X0 + XOffset;
          Y1 = (S0 * X1) + B0;

          NumCurvePoints = STBezierUtil.GetThreePointBezier(NUM_SEGMENTS / 2, X0, Y0, X1, Y1, X2, Y2, CurveXs[Band], CurveYs[Band], NumCurvePoints);
          // Remember to add on the end point, since the bezier does not add the last point
          CurveXs[Band][NumCurvePoints] = X2;
          CurveYs[Band][NumCurvePoints] = Y2;
          NumCurvePoints++;
        }
      }
    }
  }
  
  
  
  public int GetNumCurvePoints(){ComputeCurvePoints(); return NumCurvePoints;}
  public double[][] GetCurveXs(){ComputeCurvePoints(); return CurveXs;}
  public double[][] GetCurveYs(){ComputeCurvePoints(); return CurveYs;}



  //
  //
  // Functions to map Palettes to rasters or rasters to rasters
  //
  //

  //
  // Get a color  transformed raster (RGB) from a gray raster+palette
  //
  public static STRaster GetRGB(STRaster TheInput, byte[][]ThePalette, boolean SwapRedBlue) throws Exception
  {
    // Get the dimensions we are dealing with
    int WidthInPixels = TheInput.GetWidthInPixels();
    int HeightInPixels = TheInput.GetHeightInPixels();
    
    STRaster TheOutput = new STRaster();
    TheOutput.CopyPropertiesButNotData(TheInput);
    TheOutput.SetPixelType(STRaster.PIXEL_TYPE.RGB);
    TheOutput.SetNumBands(3);
    TheOutput.Allocate();
    
    byte TheOutputBuffer[][] = TheOutput.GetMatrixOfBytes();
    byte TheInputBuffer[][] = TheInput.GetMatrixOfBytes();
    
    //
    // Walk through all the pixels one by one and translate their values
    //
    for (int y = 0; y < HeightInPixels; y++)
    {
      int SourceIndex = 0;
      int DestinIndex = 0;
      
      for (int x=0; x < WidthInPixels; x++)
      {
        // Masking with 0xFF turns the signed byte into an index from 0 to 255. Without it, values
        // of 128 and above would be negative indices.
        int Index = (int) TheInputBuffer[y][SourceIndex] & 0xFF;

        // Store the RGB values from the palette linearly
        if (SwapRedBlue)
        {
          // If we should swap the red and the blue values...
          TheOutputBuffer[y][DestinIndex++] = ThePalette[2][Index];
          TheOutputBuffer[y][DestinIndex++] = ThePalette[1][Index];
          TheOutputBuffer[y][DestinIndex++] = ThePalette[0][Index];
        } else
        {
          // Normal RGB ordering here
          TheOutputBuffer[y][DestinIndex++] = ThePalette[0][Index];
          TheOutputBuffer[y][DestinIndex++] = ThePalette[1][Index];
          TheOutputBuffer[y][DestinIndex++] = ThePalette[2][Index];
        }

        // We already dealt with destin index during writing, so increment the source
        SourceIndex++;
      }
    }
    
    return TheOutput;
  }
  

  //
  // Return a standard color ramp from the application's STSettings/ColorRamps folder
  //
  public static STColorRamp GetStandardColorRamp(String FileName) throws Exception
  {
    // Standard ramps are found relative to the working directory, not relative to the program's
    // location.
    String Temp = System.getProperty("user.dir");
    
    STColorRamp TheColorRamp = new STColorRamp();
    TheColorRamp.LoadFromSTXFile(Temp + "/STSettings/ColorRamps/" + FileName);
    
    return TheColorRamp;
  }
  

  
  //
  // Return a standard palette as a byte[][] from the application's STSettings/ColorRamps folder, first band is red, second is green, third is blue
  //
  public static byte[][] GetBytePaletteFromStandardFile(String FileName) throws Exception
  {
    byte ThePalette[][] = null;
    String Temp = System.getProperty("user.dir");
    
    STColorRamp TheColorRamp = new STColorRamp();
    TheColorRamp.LoadFromSTXFile(Temp + "/STSettings/ColorRamps/" + FileName);
    // The palette spans 0 to 255 with 256 entries, one for each 8-bit gray level.
    ThePalette = TheColorRamp.GetBytePalette(0,255,256);
    
    return ThePalette;
  }

  
  //
  // This is the color ramp process for scripting. You must supply a color ramp (you can use GetStandardColorRamp and modify it afterwards if you want)
  //
  @STScriptingFunction(ReturnName = "OutputRaster", Parameters = "InputFile,ColorRamp")
  public static STRaster ColorRamp(STRaster TheInput, STColorRamp TheColorRamp) throws Exception
  {
    return TheColorRamp.ColorRamp(TheInput);
  }

    
  public static void main(String args[])
  {
  }
}
