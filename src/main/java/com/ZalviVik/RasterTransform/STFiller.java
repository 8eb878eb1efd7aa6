/*
 * Fills the samples of a raster with generated patterns: a constant, a product of two sine waves,
 * a 20-pixel grid, an HSB colour pane, or a linear gradient in one of four directions. The fill
 * type and the min/max values live in three fields, set from the settings panel or the scripting
 * setters. ProcessTile passes them to the dispatching ProcessFill, which calls one pattern method.
 * Each pattern method gets the matrix that matches the raster's data type, writes sample [y][x *
 * NumBands + band], and ends with RasterChanged. The static Fill overloads build a temporary
 * instance with the progress dialog disabled, so scripts can fill a raster directly.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingEnum;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

import java.awt.Color;

/**
 * A transform with one input and zero outputs: ProcessTile writes the pattern straight into the
 * input raster's matrices instead of producing a new raster.
 */
@STScriptingClass
public class STFiller extends STTransformRaster {

  /**
   * The available fill patterns. FILL_NONE has no case in the dispatcher, so choosing it leaves
   * the raster untouched and does not call RasterChanged.
   */
  @STScriptingEnum
  public enum FILL_TYPE {
     FILL_NONE                        ("None")
	,FILL_SINGLE_VALUE                ("Single Value")
	,FILL_SINE                        ("Sine Wave")
    ,FILL_GRID                        ("Grid")
    ,FILL_COLOR_PANE_TEST             ("Color Pane Test (RGB only)")
    ,FILL_TOP_TO_BOTTOM               ("Top to Bottom")
    ,FILL_BOTTOM_TO_TOP               ("Bottom to Top")
    ,FILL_LEFT_TO_RIGHT               ("Left to Right")
    ,FILL_RIGHT_TO_LEFT               ("Right to Left")
    ;

    /**
     * Label given by the constructor. toString returns it, so the enum prints as "Sine Wave"
     * rather than FILL_SINE.
     */
    String Name;

    public String toString() {
        return Name;
    }

    FILL_TYPE(String NewName) {
        Name = NewName;
    }
  }

  /**
   * Starts as FILL_NONE, so an unconfigured transform writes nothing.
   */
  private FILL_TYPE                   TheFillType                       = FILL_TYPE.FILL_NONE;
  /**
   * Used as the constant for Single Value and as the line value for Grid, and as the start of the
   * sine and gradient ranges.
   */
  private double                      MinFillValue                      = 0.0;
  /**
   * Used only by the sine and gradient fills; Single Value, Grid and Color Pane ignore it.
   */
  private double                      MaxFillValue                      = 255.0;

  /**
   * Settings tab that copies the three fields into controls and copies the edited values back.
   */
  private class MySettingsPanel extends STControlPanel {

    private STComboBoxControl FillTypeComboBox = null;
    private STTextFieldControl MinTextField   = null;
    private STTextFieldControl MaxTextField   = null;
    private STInputControl TheInputBox         = null;

    @Override
    public void SetSettingsToUI() throws Exception {
    	// Input slot 0 is the only slot, since GetNumInputs returns 1.
    	TheInputBox                = AddInputControl    ("Input:",              0                                                 );
	FillTypeComboBox = AddComboBoxControl ("New Data Type:",      FILL_TYPE.values(), TheFillType           );
	MinTextField     = AddTextFieldControl("Minimum Value:",      MinFillValue                                      );
	MaxTextField     = AddTextFieldControl("Maximum Value:",      MaxFillValue                                      );

      UpdateBounds();
    }

    @Override
    public void GetSettingsFromUI() throws Exception {
      // Binds the raster chosen in the input control to input slot 0 before the fill parameters
      // are read.
      SetInput(0,               TheInputBox       );
      TheFillType = (FILL_TYPE)FillTypeComboBox.GetSelectedItem();
      MinFillValue = MinTextField.GetDouble          ();
      MaxFillValue = MaxTextField.GetDouble          ();
    }
  }

  // Utility methods

  private void ProcessFill(STRaster TheRaster, FILL_TYPE FillType, double MinFillValue, double MaxFillValue) throws Exception {
    // Sends the fill type to its pattern method. For example, Bottom to Top with min 0 and max 255
    // calls the top-to-bottom fill as (255, 0), so row 0 gets 255 and the values fall going down.
    switch (FillType) {
      case FILL_SINGLE_VALUE: {
        // Single Value uses only the minimum; the maximum is passed in but never read here.
        ProcessFill(TheRaster, MinFillValue);
        break;
      }
      case FILL_SINE: {
        ProcessFillWithSine(TheRaster, MinFillValue, MaxFillValue);
        break;
      }
      case FILL_GRID: {
        // Grid draws its lines with the minimum value; the maximum is ignored.
        ProcessFillWithGrid(TheRaster, MinFillValue);
        break;
      }
      case FILL_COLOR_PANE_TEST: {
        // The colour pane computes its own RGB values, so neither min nor max is used.
        ProcessFillWithColorPaneTest(TheRaster);
        break;
      }
      case FILL_TOP_TO_BOTTOM: {
        ProcessFillTopToBottom(TheRaster, MinFillValue, MaxFillValue);
        break;
      }
      case FILL_BOTTOM_TO_TOP: {
        // Same gradient with the end values swapped
        ProcessFillTopToBottom(TheRaster, MaxFillValue, MinFillValue);
        break;
      }
      case FILL_LEFT_TO_RIGHT: {
        ProcessFillLeftToRight(TheRaster, MinFillValue, MaxFillValue);
        break;
      }
      case FILL_RIGHT_TO_LEFT: {
        // Same swap as Bottom to Top: the left-to-right gradient with its end values reversed, so
        // column 0 gets the maximum.
        ProcessFillLeftToRight(TheRaster, MaxFillValue, MinFillValue);
        break;
      }
    }
  }

  /**
   * Writes one value into every sample of every row. Integer types narrow without clamping, so 300
   * into UINT8 becomes (byte)300, which is 44.
   */
  private void ProcessFill(STRaster TheRaster, double FillValue) throws Exception {
    TheRaster.GetNumSamples();
    byte [][]      TheByteMatrix = null;
    short[][]      TheShortMatrix = null;
    int   [][]     TheIntMatrix = null;
    float [][]     TheFloatMatrix = null;
    double[][]     TheDoubleMatrix = null;
    int y;
    int x;
    int HeightInPixels = TheRaster.GetHeightInPixels();
    // The inner loops run over the width in samples, not pixels, so each row is written sample by
    // sample with no regard to bands.
    int WidthInSamples = TheRaster.GetWidthInSamples();

    // A data type without a case here writes nothing but still reaches RasterChanged.
    switch (TheRaster.GetDataType()) {
      case UINT8: {
        TheByteMatrix = TheRaster.GetMatrixOfBytes();
        for (y = 0; y < HeightInPixels; y++) {
          for (x = 0; x < WidthInSamples; x++) {
            // Math.round rounds half up, so 2.5 stores 3 and -2.5 stores -2.
            TheByteMatrix[y][x] = (byte) Math.round(FillValue); 
          }
        }          
        break;
      }
      case INT16: case UINT16: {
        TheShortMatrix = TheRaster.GetMatrixOfShorts();
        for (y = 0; y < HeightInPixels; y++) {
          for (x = 0; x < WidthInSamples; x++) {
            TheShortMatrix[y][x] = (short) Math.round(FillValue);
          }
        }          
        break;
      }
      case INT32: {
        TheIntMatrix = TheRaster.GetMatrixOfInts();
        for (y = 0; y < HeightInPixels; y++) {
          for (x = 0; x < WidthInSamples; x++) {
            // Unlike the rounding cases, INT32 truncates toward zero: 2.7 stores 2 and -2.7 stores
            // -2.
            TheIntMatrix[y][x] = (int) FillValue;
          }
        }          
        break;
      }
      case FLOAT32: {
        TheFloatMatrix = TheRaster.GetMatrixOfFloats();
        for (y = 0; y < HeightInPixels; y++) {
          for (x = 0; x < WidthInSamples; x++) {
            TheFloatMatrix[y][x] = (float) FillValue;
          }
        }          
        break;
      }
      case FLOAT64: {
        TheDoubleMatrix = TheRaster.GetMatrixOfDoubles();
        for (y = 0; y < HeightInPixels; y++) {
          for (x = 0; x < WidthInSamples; x++) {
            TheDoubleMatrix[y][x] = FillValue;
          }
        }          
        break;
      }
    }

    // Every fill method ends with this call once all samples are written.
    TheRaster.RasterChanged();
  }

  /**
   * Gives each band its own constant, repeating FillValues[0..NumBands-1] across every pixel. For
   * example, {255, 0, 0} on a 3-band row writes 255,0,0,255,0,0,… FillValues needs at least
   * NumBands entries, or indexing throws ArrayIndexOutOfBoundsException. Extra entries are
   * ignored. All casts truncate, so 1.9 stores 1.
   */
  private void ProcessFill(STRaster TheRaster, double[] FillValues) throws Exception {
    byte [][] TheByteMatrix = null;
    short[][] TheShortMatrix = null;
    int   [][] TheIntMatrix = null;
    float [][] TheFloatMatrix = null;
    double[][] TheDoubleMatrix = null;
    int x;
    int y;
    int Band;
    int WidthInPixels = TheRaster.GetWidthInPixels();
    int HeightInPixels = TheRaster.GetHeightInPixels();
    int SamplesPerLine = WidthInPixels * TheRaster.GetNumBands();
    int NumBands = TheRaster.GetNumBands();
    int SampleIndex = 0;

    // Each matrix row holds one line, so the sample index restarts at every row
    switch (TheRaster.GetDataType()) {
      case UINT8: {
        TheByteMatrix = TheRaster.GetMatrixOfBytes();
        for (y = 0; y < HeightInPixels; y++) {
          SampleIndex = 0;
          for (x = 0; x < WidthInPixels; x++) {
            for (Band = 0; Band < NumBands; Band++) {
              // A band value of 200.0 becomes byte -56, whose unsigned reading is 200.
              TheByteMatrix[y][SampleIndex] = (byte)FillValues[Band];
              SampleIndex++;
            }
          }
        }
        break;
      }
      case INT16: case UINT16: {
        TheShortMatrix = TheRaster.GetMatrixOfShorts();
        for (y = 0; y < HeightInPixels; y++) {
          SampleIndex = 0;
          for (x = 0; x < WidthInPixels; x++) {
            for (Band = 0; Band < NumBands; Band++) {
              TheShortMatrix[y][SampleIndex] = (short)FillValues[Band];
              SampleIndex++;
            }
          }
        }
        break;
      }
      case INT32: {
        TheIntMatrix = TheRaster.GetMatrixOfInts();
        for (y = 0; y < HeightInPixels; y++) {
          SampleIndex = 0;
          for (x = 0; x < WidthInPixels; x++) {
            for (Band = 0; Band < NumBands; Band++) {
              TheIntMatrix[y][SampleIndex] = (int)FillValues[Band];
              SampleIndex++;
            }
          }
        }
        break;
      }
      case FLOAT32: {
        TheFloatMatrix = TheRaster.GetMatrixOfFloats();
        for (y = 0; y < HeightInPixels; y++) {
          SampleIndex = 0;
          for (x = 0; x < WidthInPixels; x++) {
            for (Band = 0; Band < NumBands; Band++) {
              TheFloatMatrix[y][SampleIndex] = (float)FillValues[Band];
              SampleIndex++;
            }
          }
        }
        break;
      }
      case FLOAT64: {
        TheDoubleMatrix = TheRaster.GetMatrixOfDoubles();
        for (y = 0; y < HeightInPixels; y++) {
          SampleIndex = 0;
          for (x = 0; x < WidthInPixels; x++) {
            for (Band = 0; Band < NumBands; Band++) {
              TheDoubleMatrix[y][SampleIndex] = FillValues[Band];
              SampleIndex++;
            }
          }
        }
        break;
      }
    }

    TheRaster.RasterChanged();
  }

  /**
   * Writes sin(x/20) * sin(y/20), scaled into [MinValue, MaxValue], with the same value in every
   * band of a pixel. Each sine repeats every 2π * 20, about 126 pixels, so the pattern is a
   * checkerboard of soft peaks and troughs.
   */
  private void ProcessFillWithSine(STRaster TheRaster, double MinValue, double MaxValue) throws Exception {
    int x;
    int y;
    double   XValue = 0.0;
    double   YValue = 0.0;
    double   Value = 0.0;
    double   Range = MaxValue - MinValue;
    int      SampleIndex;
    int      WidthPixels = TheRaster.GetWidthInPixels();
    int      HeightPixels = TheRaster.GetHeightInPixels();
    int      NumBands = TheRaster.GetNumBands();

    byte Temp;
    byte[][] TheByteMatrix = null;
    short[][] TheShortMatrix = null;
    int   [][] TheIntMatrix = null;
    float [][] TheFloatMatrix = null;
    double[][] TheDoubleMatrix = null;
    int i;

    // The matching matrix is fetched once here. Only that one is non-null, and the inner switch on
    // the same data type reads only it.
    switch (TheRaster.GetDataType()) {
      case UINT8: {
        TheByteMatrix = TheRaster.GetMatrixOfBytes();
        break;
      }
      case INT16: case UINT16: {
        TheShortMatrix = TheRaster.GetMatrixOfShorts();
        break;
      }
      case INT32: {
        TheIntMatrix = TheRaster.GetMatrixOfInts();
        break;
      }
      case FLOAT32: {
        TheFloatMatrix = TheRaster.GetMatrixOfFloats();
        break;
      }
      case FLOAT64: {
        TheDoubleMatrix = TheRaster.GetMatrixOfDoubles();
        break;
      }
    }

    // Progress is reported once per row. EndProgress in the finally block runs even when a write
    // throws.
    StartProgress("Filling the raster", "");
    try {
      for (y = 0; y < HeightPixels; y++) {
        UpdateProgress("Filling", 0, HeightPixels, y);
        YValue = Math.sin(((double)(y))/20.0);
        for (x = 0; x < WidthPixels; x++) {
          XValue = Math.sin(((double)(x))/ 20.0);
          // Scale the product of the two sines from [-1, 1] into [MinValue, MaxValue]
          Value = XValue * YValue;
          Value = (Value / 2.0) + 0.5;
          // Worked values with min 0 and max 255: a product of 1 maps to 1.0 and then 255, a
          // product of -1 maps to 0 and then 0, and x = 0 gives 0.5 and then 127.5.
          Value = Value * Range + MinValue;
          SampleIndex = x * NumBands;
          switch (TheRaster.GetDataType()) {
            case UINT8: {
              // UINT8 clamps anything above 255 to 255 and anything below 0 to 0. In-range values
              // go through (byte)Value, which truncates, so 127.5 stores 127. A stored 255 is byte
              // -1, which reads back as 255 unsigned.
              Temp = (byte) Math.round(Value);
              if (Value > 255) {
                Temp = (byte) 255;
              }
              else if (Value < 0) {
                Temp = (byte) 00;
              }
              else {
                Temp = (byte)Value;
              }
              for (i = 0; i < NumBands; i++) {
                TheByteMatrix[y][SampleIndex + i] = Temp;
              }
              break;
            }
            case INT16: case UINT16: {
              // Short and int targets round to nearest without clamping, so values outside the
              // type's range wrap when narrowed.
              for (i = 0; i < NumBands; i++) {
                TheShortMatrix[y][SampleIndex + i] = (short) Math.round(Value);
              }
              break;
            }
            case INT32: {
              for (i = 0; i < NumBands; i++) {
                TheIntMatrix[y][SampleIndex + i] = (int) Math.round(Value);
              }
              break;
            }
            case FLOAT32: {
              for (i = 0; i < NumBands; i++) {
                TheFloatMatrix[y][SampleIndex + i] = (float) Value;
              }
              break;
            }
            case FLOAT64: {
              for (i = 0; i < NumBands; i++) {
                TheDoubleMatrix[y][SampleIndex + i] = Value;
              }
              break;
            }
          }
        }
      }
      TheRaster.RasterChanged();
    }
    catch (Exception e) {
      throw e;
    }
    finally {     
      EndProgress();
    }
  }

  /**
   * Draws lines of FillValue every 20 pixels and leaves every other sample unchanged, so the grid
   * sits on top of the existing data. Horizontal lines go on rows 0, 20, …, (NumRows - 1) * 20,
   * and vertical lines on pixel columns 0, 20, … in the same way.
   */
  private void ProcessFillWithGrid(STRaster TheRaster, double FillValue) throws Exception {
    int      x;
    int      y;
    int      WidthPixels = TheRaster.GetWidthInPixels();
    int      HeightPixels = TheRaster.GetHeightInPixels();
    int      NumBands = TheRaster.GetNumBands();
    int      SampleIndex;
    int      RowHeight = 20;
    int      ColumnWidth = 20;
    // Integer division drops partial cells. A height of 95 gives 4 lines, at rows 0, 20, 40 and
    // 60, and a raster smaller than 20 pixels gets no lines in that direction.
    int      NumRows = HeightPixels / RowHeight;
    int      NumColumns = WidthPixels / ColumnWidth;

    byte [][] TheByteMatrix = null;
    short[][] TheShortMatrix = null;
    int   [][] TheIntMatrix = null;
    float [][] TheFloatMatrix = null;
    double[][] TheDoubleMatrix = null;
    int       i;

    switch (TheRaster.GetDataType()) {
      case UINT8: {
        TheByteMatrix = TheRaster.GetMatrixOfBytes();
        break;
      }
      case INT16: case UINT16: {
        TheShortMatrix = TheRaster.GetMatrixOfShorts();
        break;
      }
      case INT32: {
        TheIntMatrix = TheRaster.GetMatrixOfInts();
        break;
      }
      case FLOAT32: {
        TheFloatMatrix = TheRaster.GetMatrixOfFloats();
        break;
      }
      case FLOAT64: {
        TheDoubleMatrix = TheRaster.GetMatrixOfDoubles();
        break;
      }
    }

    StartProgress("Filling the raster", "");
    try {
      // Horizontal grid lines
      for (y = 0; y < NumRows; y++) {
        // The progress range covers both passes: the horizontal pass reports 0 to NumRows - 1, and
        // the vertical pass continues from NumRows.
        UpdateProgress("Filling", 0, NumRows + NumColumns, y);
        for (x = 0; x < WidthPixels; x++) {
          SampleIndex = x * NumBands;
          switch (TheRaster.GetDataType()) {
            case UINT8: {
              for (i = 0; i < NumBands; i++) {
                // Each horizontal line covers every band of every pixel in row y * RowHeight.
                TheByteMatrix[y * RowHeight][SampleIndex + i] = (byte) Math.round(FillValue);
              }
              break;
            }
            case INT16: case UINT16: {
              for (i = 0; i < NumBands; i++) {
                TheShortMatrix[y * RowHeight][SampleIndex + i] = (short) Math.round(FillValue);
              }
              break;
            }
            case INT32: {
              for (i = 0; i < NumBands; i++) {
                TheIntMatrix[y * RowHeight][SampleIndex + i] = (int) Math.round(FillValue);
              }
              break;
            }
            case FLOAT32: {
              for (i = 0; i < NumBands; i++) {
                TheFloatMatrix[y * RowHeight][SampleIndex + i] = (float) FillValue;
              }
              break;
            }
            case FLOAT64: {
              for (i = 0; i < NumBands; i++) {
                TheDoubleMatrix[y * RowHeight][SampleIndex + i] = FillValue;
              }
              break;
            }
          }
        }
      }
      // Vertical grid lines
      for (x = 0; x < NumColumns; x++) {
        UpdateProgress("Filling", 0, NumRows + NumColumns, NumRows + x);
        // The first sample of pixel column x * 20. For example, x = 2 with 3 bands gives sample
        // 120. The band loop below then fills samples 120 to 122 on every row.
        SampleIndex = x * ColumnWidth * NumBands;
        for (y = 0; y < HeightPixels; y++) {
          switch (TheRaster.GetDataType()) {
            case UINT8: {
              for (i = 0; i < NumBands; i++) {
                TheByteMatrix[y][SampleIndex + i] = (byte) Math.round(FillValue);
              }
              break;
            }
            case INT16: case UINT16: {
              for (i = 0; i < NumBands; i++) {
                TheShortMatrix[y][SampleIndex + i] = (short) Math.round(FillValue);
              }
              break;
            }
            case INT32: {
              for (i = 0; i < NumBands; i++) {
                TheIntMatrix[y][SampleIndex + i] = (int) Math.round(FillValue);
              }
              break;
            }
            case FLOAT32: {
              for (i = 0; i < NumBands; i++) {
                TheFloatMatrix[y][SampleIndex + i] = (float) FillValue;
              }
              break;
            }
            case FLOAT64: {
              for (i = 0; i < NumBands; i++) {
                TheDoubleMatrix[y][SampleIndex + i] = FillValue;
              }
              break;
            }
          }
        }
      }
      TheRaster.RasterChanged();
    }
    catch (Exception e) {
      throw e;
    }
    finally {     
      EndProgress();
    }
  }

  /**
   * Builds a test pane in HSB space: hue runs from 0 toward 1 across the columns, saturation from
   * 0 toward 1 down the rows, and brightness is fixed at 1. Row 0 has zero saturation, so it is
   * all white (255, 255, 255). At hue 0 and saturation 0.5, getHSBColor gives (255, 128, 128).
   */
  private void ProcessFillWithColorPaneTest(STRaster TheRaster) throws Exception {
    int Index = 0;
    int x;
    int y;
    int Red;
    int Blue;
    int Green;
    int SampleIndex;    
    int RowIndex;
    int WidthPixels = TheRaster.GetWidthInPixels();
    int NumBands = TheRaster.GetNumBands();
    int HeightPixels = TheRaster.GetHeightInPixels();

    byte[][] TheByteMatrix = null;
    short[][] TheShortMatrix = null;
    int   [][] TheIntMatrix = null;
    float [][] TheFloatMatrix = null;
    double[][] TheDoubleMatrix = null;
    float hue;
    float saturation;
    float value;
    Color TheColor;

    switch (TheRaster.GetDataType()) {
      case UINT8: {
        TheByteMatrix = TheRaster.GetMatrixOfBytes();
        break;
      }
      case INT16: case UINT16: {
        TheShortMatrix = TheRaster.GetMatrixOfShorts();
        break;
      }
      case INT32: {
        TheIntMatrix = TheRaster.GetMatrixOfInts();
        break;
      }
      case FLOAT32: {
        TheFloatMatrix = TheRaster.GetMatrixOfFloats();
        break;
      }
      case FLOAT64: {
        TheDoubleMatrix = TheRaster.GetMatrixOfDoubles();
        break;
      }
    }

    StartProgress("Filling the raster", "");
    try {
      // The 3-band check comes after StartProgress and inside the try, so EndProgress still runs
      // when it throws. No sample is written before the check.
      if (TheRaster.GetNumBands() != 3) {
        throw new Exception("Sorry, the color pane test is only valid for RGB (3 band) rasters");
      }

      // Hue varies across the columns, saturation down the rows, at full brightness
      value = 1.0f;
      for (y = 0; y < HeightPixels; y++) {
        UpdateProgress("Filling", 0, HeightPixels, y);
        RowIndex = y * WidthPixels * NumBands;
        for (x = 0; x < WidthPixels; x++) {
          // Dividing by the full width means hue never reaches 1. For example, with width 4 the
          // hues are 0, 0.25, 0.5 and 0.75.
          hue = (float) x / (float) WidthPixels;
          saturation = (float) y / (float) HeightPixels;  
          // getHSBColor returns components from 0 to 255. They are written in band order red,
          // green, blue, even though they were read red, blue, green.
          TheColor = Color.getHSBColor(hue, saturation, value);
          Red = TheColor.getRed();
          Blue = TheColor.getBlue();
          Green = TheColor.getGreen();
          SampleIndex = x * NumBands;
          switch (TheRaster.GetDataType()) {
            case UINT8: {
              // Components above 127 become negative bytes but read back as 0 to 255 unsigned.
              TheByteMatrix[y][SampleIndex + 0] = (byte) Red;
              TheByteMatrix[y][SampleIndex + 1] = (byte) Green;
              TheByteMatrix[y][SampleIndex + 2] = (byte) Blue;
              break;
            }
            case INT16: case UINT16: {
              TheShortMatrix[y][SampleIndex + 0] = (short) Red;
              TheShortMatrix[y][SampleIndex + 1] = (short) Green;
              TheShortMatrix[y][SampleIndex + 2] = (short) Blue;
              break;
            }
            case INT32: {
              TheIntMatrix[y][SampleIndex + 0] = Red;
              TheIntMatrix[y][SampleIndex + 1] = Green;
              TheIntMatrix[y][SampleIndex + 2] = Blue;
              break;
            }
            case FLOAT32: {
              TheFloatMatrix[y][SampleIndex + 0] = (float) Red;
              TheFloatMatrix[y][SampleIndex + 1] = (float) Green;
              TheFloatMatrix[y][SampleIndex + 2] = (float) Blue;
              break;
            }
            case FLOAT64: {
              TheDoubleMatrix[y][SampleIndex + 0] = Red;
              TheDoubleMatrix[y][SampleIndex + 1] = Green;
              TheDoubleMatrix[y][SampleIndex + 2] = Blue;
              break;
            }
          }
        }
      }
      TheRaster.RasterChanged();
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      EndProgress();
    }
  }

  /**
   * Linear ramp down the rows, with the same value in every pixel and band of a row. The step is
   * (max - min) / height, so the last row gets min + (max - min)(H - 1)/H, not max.
   */
  private void ProcessFillTopToBottom(STRaster TheRaster, double MinFillValue, double MaxFillValue) throws Exception {
    int      Index = 0;
    int      x;
    int      y;
    int      SampleIndex;    
    int      RowIndex;
    double   Value = 0.0;
    int      WidthPixels = TheRaster.GetWidthInPixels();
    int      NumBands = TheRaster.GetNumBands();
    int      HeightPixels = TheRaster.GetHeightInPixels();

    StartProgress("Filling the raster", "");
    try {
      for (y = 0; y < HeightPixels; y++) {
        UpdateProgress("Filling", 0, HeightPixels, y);
        // With H = 4, min 0 and max 255, the rows get 0, 63.75, 127.5 and 191.25. UINT8 stores 0,
        // 63, 127 and 191 after truncation.
        Value = MinFillValue + (((MaxFillValue - MinFillValue) / (double) HeightPixels) * y);
        RowIndex = y * WidthPixels * NumBands;
        for (x = 0; x < WidthPixels; x++) {

          SampleIndex = x * NumBands;
          switch (TheRaster.GetDataType()) {
            case UINT8: {
              byte[][] TheByteMatrix = TheRaster.GetMatrixOfBytes();
              byte Temp = (byte) Math.round(Value);
              // Clamped to 0 to 255 before the byte cast; in-range values are truncated, the same
              // as in the sine fill.
              if (Value > 255) {
                Temp = (byte) 255;
              }
              else if (Value < 0) {
                Temp = (byte) 00;
              }
              else {
                Temp = (byte)Value;
              }
              for (int i = 0; i < NumBands; i++) {
                TheByteMatrix[y][SampleIndex + i] = Temp;
              }
              break;
            }
            case INT16: case UINT16: {
              short[][] TheShortMatrix = TheRaster.GetMatrixOfShorts();
              for (int i = 0; i < NumBands; i++) {
                TheShortMatrix[y][SampleIndex + i] = (short) Math.round(Value);
              }
              break;
            }
            case INT32: {
              int   [][] TheIntMatrix = TheRaster.GetMatrixOfInts();
              for (int i = 0; i < NumBands; i++) {
                TheIntMatrix[y][SampleIndex + i] = (int) Math.round(Value);
              }
              break;
            }
            case FLOAT32: {
              float [][] TheFloatMatrix = TheRaster.GetMatrixOfFloats();
              for (int i = 0; i < NumBands; i++) {
                TheFloatMatrix[y][SampleIndex + i] = (float) Value;
              }
              break;
            }
            case FLOAT64: {
              double[][] TheDoubleMatrix = TheRaster.GetMatrixOfDoubles();
              for (int i = 0; i < NumBands; i++) {
                TheDoubleMatrix[y][SampleIndex + i] = Value;
              }
              break;
            }
          }
        }
      }
      TheRaster.RasterChanged();
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      EndProgress();
    }
  }

  /**
   * Horizontal counterpart of the top-to-bottom ramp: the value depends only on x, and the last
   * column stops one step short of max.
   */
  private void ProcessFillLeftToRight(STRaster TheRaster, double MinFillValue, double MaxFillValue) throws Exception {
    int Index = 0;
    int x;
    int y;
    int NumBands;
    int SampleIndex;    
    int RowIndex;
    double Value = 0.0;
    int WidthPixels = TheRaster.GetWidthInPixels();
    int HeightPixels;
    byte Temp;
    byte[][] TheByteMatrix = null;
    short[][] TheShortMatrix = null;
    int   [][] TheIntMatrix = null;
    float [][] TheFloatMatrix = null;
    double[][] TheDoubleMatrix = null;
    int i;

    NumBands = TheRaster.GetNumBands();
    HeightPixels = TheRaster.GetHeightInPixels();

    switch (TheRaster.GetDataType()) {
      case UINT8: {
        TheByteMatrix = TheRaster.GetMatrixOfBytes();
        break;
      }
      case INT16: case UINT16: {
        TheShortMatrix = TheRaster.GetMatrixOfShorts();
        break;
      }
      case INT32: {
        TheIntMatrix = TheRaster.GetMatrixOfInts();
        break;
      }
      case FLOAT32: {
        TheFloatMatrix = TheRaster.GetMatrixOfFloats();
        break;
      }
      case FLOAT64: {
        TheDoubleMatrix = TheRaster.GetMatrixOfDoubles();
        break;
      }
    }

    StartProgress("Filling the raster", "");
    try {
      for (y = 0; y < HeightPixels; y++) {
        UpdateProgress("Filling", 0, HeightPixels, y);
        RowIndex = y * WidthPixels * NumBands;
        for (x = 0; x < WidthPixels; x++) {
          // For Right to Left with W = 4 (min 255, max 0 after the swap), the columns get 255,
          // 191.25, 127.5 and 63.75.
          Value = MinFillValue + (((MaxFillValue - MinFillValue) / (double) WidthPixels) * x);
          SampleIndex = x * NumBands;
          switch (TheRaster.GetDataType()) {
            case UINT8: {
              Temp = (byte) Math.round(Value);
              if (Value > 255) {
                Temp = (byte) 255;
              }
              else if (Value < 0) {
                Temp = (byte) 00;
              }
              else {
                Temp = (byte)Value;
              }
              for (i = 0; i < NumBands; i++) {
                TheByteMatrix[y][SampleIndex + i] = Temp;
              }
              break;
            }
            case INT16: case UINT16: {
              for (i = 0; i < NumBands; i++) {
                TheShortMatrix[y][SampleIndex + i] = (short) Math.round(Value);
              }
              break;
            }
            case INT32: {
              for (i = 0; i < NumBands; i++) {
                TheIntMatrix[y][SampleIndex + i] = (int) Math.round(Value);
              }
              break;
            }
            case FLOAT32: {
              for (i = 0; i < NumBands; i++) {
                TheFloatMatrix[y][SampleIndex + i] = (float) Value;
              }
              break;
            }
            case FLOAT64: {
              for (i = 0; i < NumBands; i++) {
                TheDoubleMatrix[y][SampleIndex + i] = Value;
              }
              break;
            }
          }
        }
      }
      TheRaster.RasterChanged();
    }
    catch (Exception e) {
      throw e;
    }
    finally {     
      EndProgress();
    }
  }

  public STBase.PHASE GetPhase() {
    return(STBase.PHASE.RELEASED);
  }

  /**
   * Adds the base class's tabs first, then a fresh Settings panel on every call.
   */
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
    super.AddSettingsPanels(TheDialog);
    TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
  }

  public int GetNumInputs() {
    return(1);
  }

  public String GetMenuItemText() {
    return("Fill...");
  }

  /**
   * Zero outputs because the pattern is written into the input raster itself.
   */
  public int GetNumOutputs() {
    return(0);
  }

  /**
   * Cycle is not used, and the whole Input raster is filled on each call with the current field
   * values.
   */
  public void ProcessTile(int Cycle, STRaster Input) throws Exception {
    ProcessFill(Input, TheFillType, MinFillValue, MaxFillValue);
  }

  public STTransform.TYPE GetTransformType() {
    return(STTransform.TYPE.GENERAL);
  }

  /**
   * Sets the display name "Fill". The fields keep their defaults: FILL_NONE, 0 and 255.
   */
  public STFiller() throws Exception {
    SetName("Fill");
  }

  // Scripting methods

  public void SetType(FILL_TYPE New) {
      // No check against min and max; any constant, including null, is stored. A null here would
      // make the switch in the dispatcher throw a NullPointerException.
      TheFillType = New;
  }

   public FILL_TYPE GetType() {
      return(TheFillType);
  }

  public void SetMinValue(double New) {
      // min need not be below max. A larger min simply makes the sine and gradient fills run the
      // other way.
      MinFillValue = New;
  }

  public double GetMinValue() {
      return(MinFillValue);
  }

  public void SetMaxValue(double New) {
      MaxFillValue = New;
  }

  public double GetMaxValue() {
      return(MaxFillValue);
  }

  @STScriptingFunction(ReturnName = "", Parameters = "TheRaster,FillType,MinFillValue")
  public static void Fill(STRaster TheRaster, FILL_TYPE FillType, double MinFillValue, double MaxFillValue) throws Exception {
    // A fresh instance leaves no scripted call touching another transform's fields. The arguments
    // go straight to the dispatcher instead of through the settings fields.
    STFiller TheProcess = new STFiller();

    // The pattern methods still call StartProgress and UpdateProgress; this only turns off the
    // progress dialog for the call.
    TheProcess.SetProgressDialogEnabled(false);
    TheProcess.ProcessFill(TheRaster, FillType, MinFillValue, MaxFillValue);
  }

  @STScriptingFunction(ReturnName = "", Parameters = "TheRaster,Value")
  public static void Fill(STRaster TheRaster, double Value) throws Exception {
    // Single-value fill: the value is passed as both min and max, but only the min slot is read.
    Fill(TheRaster, FILL_TYPE.FILL_SINGLE_VALUE, Value, Value);
  }

  @STScriptingFunction(ReturnName = "", Parameters = "TheRaster,FillType,MinFillValue")
  public static void Fill(STRaster TheRaster, double[] Values) throws Exception {
    // Per-band fill for scripts; the array must have at least as many entries as the raster has
    // bands.
    STFiller TheProcess = new STFiller();

    TheProcess.SetProgressDialogEnabled(false);
    TheProcess.ProcessFill(TheRaster, Values);
  }

  /**
   * Demonstrates Math.round's half-up rule for values stepped by 0.1 from -2.0 to 2.0: 0.5 rounds
   * to 1 and -0.5 rounds to 0. Because the 0.1 steps accumulate, the printed i values are slightly
   * inexact.
   */
  public static void main(String[] args) {
    double i;
    int Temp;

    for (i = -2.0; i <= 2.0; i += 0.1) {
      Temp = (int) Math.round(i);
      System.out.println(i + ": " + Temp);
    }

    System.exit(0);
  }
}
