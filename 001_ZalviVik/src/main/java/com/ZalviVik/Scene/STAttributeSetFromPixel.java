/*
 * Fills one attribute column of a vector layer's table, in place, from a raster layer; the process
 * has two inputs and no outputs. Process branches on the type of input 0. For a point layer it
 * reads the pixel at each row's X/Y coordinates. For any other vector layer it rasterizes each
 * feature, resamples the source raster onto that feature raster and stores one histogram statistic
 * of it. ColumnIndex, RasterBand and Function drive both branches; they are saved as JSON and as
 * STProperties, and the settings tab edits the column and the function.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Settings.STBoundsControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputColumnControl;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STArrayUtil;

/**
 * The STAttributeSetFromPixel class is a process that sets an attribute column
 * of a vector layer from a raster. For point layers the pixel value at each
 * point is stored; for other vector layers a statistic (mean, minimum,
 * maximum or standard deviation) of the pixels covered by each feature is
 * stored.
 */
public class STAttributeSetFromPixel extends STProcess
  {

  /**
   * Statistic used for non-point features; toString gives the display text, while name() is the
   * value written to and parsed back from saved settings.
   */
  public enum FUNCTION
    {
      MEAN("Mean"), MIN("Minimum"), MAX("Maximum"), STDDEV("Standard Deviation");

    
  private String Name;  
    public String toString()
      {
      return Name;
      }
    
    FUNCTION(String NewName)
      {
      Name = NewName;
      }
    
    
      
    };


  /**
   * Target column in the vector layer's table; -1 is the default and is not written by
   * GetProperties.
   */
  private int ColumnIndex = -1;
  /**
   * Index into each pixel's band array and into the histogram statistics; band 0 is the default.
   */
  private int RasterBand = 0;
  /**
   * Only read by the non-point branch of Process; MEAN is the default and is left out by
   * GetProperties.
   */
  private FUNCTION Function = FUNCTION.MEAN;

  /**
   * Settings tab whose SetSettingsToUI builds the controls from the outer fields, and whose
   * GetSettingsFromUI copies the inputs, column and function back into them.
   */
  private class MySettingsPanel extends STControlPanel
    {

    private STInputControl Input1Control = null;
    private STInputControl Input2Control = null;
    private STComboBoxControl PixelValueSourceControl = null;
    private STInputColumnControl AttributeColumnControl = null;
    private STComboBoxControl AttributeCalcControl = null;
    private STTextFieldControl PixelRefWidthControl = null;
    private STBoundsControl TheBoundsControl = null;
    private STOutputControl OutputControl = null;

    public MySettingsPanel()
      {
      }

    public void SetSettingsToUI() throws Exception
      {

      Input1Control = AddInputControl("Vector Layer:", 0);
      Input2Control = AddInputControl("Raster Layer:", 1);

      // The column list is tied to the vector input control, so the column index refers to that
      // layer's table.
      AttributeColumnControl = AddInputColumnControl(Input1Control, "Attribute:", ColumnIndex);
      PixelValueSourceControl = AddComboBoxControl("Function:", FUNCTION.values(), Function);
      
      UpdateBounds();
      }

    public void GetSettingsFromUI() throws Exception
      {
      SetInput(0, Input1Control);
      SetInput(1, Input2Control);

      ColumnIndex = AttributeColumnControl.GetSelectedIndex();
      // The cast works because the combo box was filled from FUNCTION.values().
      Function = (FUNCTION) PixelValueSourceControl.GetSelectedItem();
      }

    }

  /**
   * Writes this class's values in their own named object after the base properties; ReadProperties
   * looks for the same object name and keys.
   */
  public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
    super.WriteProperties(TheWriter);
    TheWriter.OpenObject("STAttributeSetFromPixel");
    TheWriter.Write("ColumnIndex", ColumnIndex);
    TheWriter.Write("RasterBand", RasterBand);
    TheWriter.Write("Function", Function.name());
    TheWriter.CloseObject();
    }

  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
    super.ReadProperties(ParentNode);
    STJSONReaderNode MyNode = ParentNode.GetChildNode("STAttributeSetFromPixel");
    // With no saved object, the current values stay; a missing key also falls back to the current
    // value.
    if (MyNode != null)
      {
      ColumnIndex = MyNode.Get("ColumnIndex", ColumnIndex);
      RasterBand = MyNode.Get("RasterBand", RasterBand);
      // Enum.valueOf throws IllegalArgumentException if the stored text is not a FUNCTION constant
      // name.
      Function = FUNCTION.valueOf(MyNode.Get("Function", Function.name()));
      }
    }

  /**
   * Only non-default values are added; SetProperties then falls back to the current field values
   * for the keys left out.
   */
  public void GetProperties(STProperties TheSettings) throws Exception
    {
    super.GetProperties(TheSettings);
    if (ColumnIndex != -1)
      TheSettings.Add(STAttributeSetFromPixel.class, "ColumnIndex", ColumnIndex);
    if (RasterBand != 0)
      TheSettings.Add(STAttributeSetFromPixel.class, "RasterBand", RasterBand);
    if (Function != FUNCTION.MEAN)
      TheSettings.Add(STAttributeSetFromPixel.class, "Function", Function.name());
    }

  public void SetProperties(STProperties TheSettings) throws Exception
    {
  
    super.SetProperties(TheSettings);
    ColumnIndex = TheSettings.Get(STAttributeSetFromPixel.class, "ColumnIndex", ColumnIndex);
    RasterBand = TheSettings.Get(STAttributeSetFromPixel.class, "RasterBand", RasterBand);
    Function = FUNCTION.valueOf(TheSettings.Get(STAttributeSetFromPixel.class, "Function", Function.name()));
    
    }

  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
    super.AddSettingsPanels(TheDialog);
    TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
    }

  public int GetNumInputs()
    {
    return 2;
    }

  /**
   * Input 0 accepts region or point layers and input 1 a raster layer; any other index returns
   * null.
   */
  public Class[] GetInputClasses(int Index) throws Exception
    {
    Class[] Result = null;

    switch (Index)
      {
      case 0:
        Result = new Class[]
          {
            STLayerRegions.class, STLayerPoint.class
          };
        break;
      case 1:
        Result = new Class[]
          {
            STLayerRaster.class
          };
        break;
      }

    return Result;
    }

  /**
   * No outputs, because Process writes its results into the table of input 0.
   */
  public int GetNumOutputs()
    {
    return 0;
    }

  public void Process() throws Exception
    {
    STContent TheTargetLayer = GetInput(0);
    STLayerRaster TheRasterLayer = (STLayerRaster) GetInput(1);
    STRaster TheRaster = TheRasterLayer.GetRaster();

    // Point layers are tested first; every other vector layer goes to the per-feature statistic
    // branch.
    if (TheTargetLayer instanceof STLayerPoint)
      {
      STLayerPoint TheLayerPoint = (STLayerPoint) TheTargetLayer;
      STTable TheTable = TheLayerPoint.GetTable();
      int XIndex = TheLayerPoint.GetXIndex();
      int YIndex = TheLayerPoint.GetYIndex();

      STColumn XColumn = TheTable.GetColumn(XIndex);
      STColumn YColumn = TheTable.GetColumn(YIndex);

      StartProgress("Extracting Pixels", "");

      try
        {
        int NumRows = TheTable.GetNumRows();

        for (int Row = 0; Row < NumRows; Row++)
          {
          UpdateProgress("Sampling pixel " + Row + " of " + NumRows, 0, Row, NumRows);

          double RefX = XColumn.GetDoubleCell(Row);
          double RefY = YColumn.GetDoubleCell(Row);

          // Rows where no pixel is returned keep their existing cell value.
          double[] Pixel = TheRaster.GetPixelByRef(RefX, RefY);

          if (Pixel != null)
            {
            double Sample = Pixel[RasterBand];
            TheTable.SetCell(Row, ColumnIndex, Sample);
            }
          }
        }
      finally
        {

        // Progress is closed and table listeners are notified even if sampling throws part way
        // through.
        EndProgress();
        TheTable.fireTableDataChanged();
        }

      }
    else if (TheTargetLayer instanceof STLayerVectors)
      {
      STLayerVectors TheLayer = (STLayerVectors) TheTargetLayer;

      STTable TheTable = TheLayer.GetTable();

      StartProgress("Extracting pixels", "");
      try
        {
        // Feature rasters are made at the source raster's pixel width, so each feature pixel
        // covers about one source pixel.
        double PixelRefWidth = TheRaster.GetPixelRefWidth();
        int NumRows = TheTable.GetNumRows();
        for (int Row = 0; Row < NumRows; Row++)
          {
          UpdateProgress("Sampling raster for feature " + (Row + 1) + " of " + NumRows, 0, Row, NumRows);
          // The try is inside the loop, so one failing feature does not stop the later rows.
          try
            {
            STRaster TheFeatureRaster = TheLayer.GetFeatureRaster(Row, PixelRefWidth);
            // Stays 0 when the feature cannot be rasterized, so such rows get 0 rather than
            // keeping their old value.
            double TheValue1 = 0;

            if (TheFeatureRaster != null)
              {
              STBounds TheBounds = TheFeatureRaster.GetBounds();
              // Nearest-neighbour resampling onto the feature raster's bounds and pixel size gives
              // a raster whose pixels line up with the feature's mask.
              STSample TheResizer = new STSample(TheBounds, TheFeatureRaster.GetWidthInPixels(), TheFeatureRaster.GetHeightInPixels(), STSample.METHOD.NEAREST);
              TheResizer.SetProgressDialog(GetProgressDialog());
              TheResizer.SetProgressDialogEnabled(GetProgressDialogEnabled());
              STRaster OriginalRaster = TheResizer.Sample(TheRaster);

              // The mask is cloned so later changes to the resampled raster's mask leave the
              // feature raster unchanged.
              if (TheFeatureRaster.HasMask())
                OriginalRaster.SetMaskMatrix(STArrayUtil.Clone(TheFeatureRaster.GetMaskMatrix()));

              STRasterHistogram TheHistogram = OriginalRaster.GetHistogram(null);

              switch (Function)
                {
                case MEAN:
                  TheValue1 = TheHistogram.GetMean(RasterBand);
                  break;
                case MIN:
                  TheValue1 = TheHistogram.GetMin(RasterBand);
                  break;
                case MAX:
                  TheValue1 = TheHistogram.GetMax(RasterBand);
                  break;
                case STDDEV:
                  TheValue1 = TheHistogram.GetStdDev(RasterBand);
                  break;
                }
              }

            TheTable.SetCell(Row, ColumnIndex, TheValue1);
            }
          catch (Exception e)
            {
            // Features that cannot be sampled are skipped
            }
          }
        }
      finally
        {
        EndProgress();
        TheTable.fireTableDataChanged();
        }

      }
    }

  /**
   * Sets the display name shown for this process.
   */
  public STAttributeSetFromPixel() throws Exception
    {
    SetName("Set Attribute From Pixels");
    }

  public void SetColumnIndex(int NewColumnIndex)
    {
    ColumnIndex = NewColumnIndex;
    }

  public int GetColumnIndex()
    {
    return ColumnIndex;
    }

  public void SetRasterBand(int NewRasterBand)
    {
    RasterBand = NewRasterBand;
    }

  public int GetRasterBand()
    {
    return RasterBand;
    }

  public void SetFunction(FUNCTION NewFunction)
    {
    Function = NewFunction;
    }

  public FUNCTION GetFunction()
    {
    return Function;
    }

  }
