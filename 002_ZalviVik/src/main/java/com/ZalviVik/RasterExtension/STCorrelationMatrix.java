/*
 * Computes a matrix of pairwise correlation coefficients, either Pearson's or Spearman's, between
 * raster layers picked in a settings list, then shows it in a results dialog that can export it to
 * CSV. The settings panel fills the shared TheRasters and TheType fields. ProcessTile then builds
 * TheCoefficients from them, and ProcessEnd opens panels that read both arrays. Settings must
 * therefore be read before processing, and processing must finish before the dialog is built. No
 * output layer is produced.
 */
package com.ZalviVik.RasterExtension;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProcessDataComboBoxItem;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRasterCombiner;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STButtonControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STInputListControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STGUIUtil;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;

public class STCorrelationMatrix extends STTransformRasterCombiner
{
  public enum CORRELATION_TYPE {PEARSONS, SPEARMANS};
  private int WidthOfMatrix = 100;
  private CORRELATION_TYPE TheType = CORRELATION_TYPE.PEARSONS;
  /**
   * Holds the raster chosen at each position of the covariate list. GetSettingsFromUI fills it,
   * and processing, the results grid and the CSV writer all read it.
   */
  private STRaster[] TheRasters = null;
  /**
   * Square n by n matrix over TheRasters. Only entries with i less than j are computed; the
   * diagonal and lower half keep the default 0.
   */
  private double[][] TheCoefficients = null;

  private class MySettingsPanel extends STProcessPanel
  {
    private STComboBoxControl CorrelationTypeControl = null;
    private STInputListControl PredictorControl = null;

    @Override
    public void SetSettingsToUI() throws Exception
    {
      PredictorControl = AddInputListControl("Covariate Layers:", 0, STCorrelationMatrix.this);
      CorrelationTypeControl = AddComboBoxControl("CorrelationType:", CORRELATION_TYPE.values(), TheType);
      UpdateBounds();
    }

    @Override
    public void GetSettingsFromUI() throws Exception
    {
      JList   TheList = PredictorControl.GetList();
      ListModel TheModel = TheList.getModel();
      // The array length matches the list size, so an item that is neither a layer raster nor
      // wraps one leaves a null at its position.
      TheRasters = new STRaster[TheModel.getSize()];
      for(int i=0;i<TheModel.getSize();i++)
      {
        Object  TheObject = TheModel.getElementAt(i);
        // Combo items wrap their content, so unwrapping first lets both wrapped and bare layers
        // reach the raster check.
        if(TheObject instanceof STProcessDataComboBoxItem)
        {
          STProcessDataComboBoxItem   ProcessDataItem = (STProcessDataComboBoxItem) TheObject;
          TheObject = ProcessDataItem.GetContent();
        }
        if(TheObject instanceof STLayerRaster)
        {
          STLayerRaster TheLayer = (STLayerRaster) TheObject;
          TheRasters[i] = TheLayer.GetRaster();
        }
      }
      // The cast holds because the combo box was filled from CORRELATION_TYPE.values().
      TheType = (CORRELATION_TYPE) CorrelationTypeControl.GetSelectedItem();
    }
  }

  private class CorrelationPanel extends STProcessPanel
  {
    private void SetupColorRamp() throws Exception
    {
    }

    @Override
    public void SetSettingsToUI() throws Exception
    {
      UpdateBounds();
    }

    @Override
    public void GetSettingsFromUI() throws Exception
    {
    }
  }

  private class ResultsPanel extends STProcessPanel
  {
    @Override
    public void SetSettingsToUI() throws Exception
    {
      // Column headers run across from x=150 in 140-pixel steps and row headers run down from y=40
      // in 30-pixel steps. With three rasters, the third column header sits at x=150+2*140=430.
      for(int i=0;i<TheRasters.length;i++)
      {
        // The cast assumes each raster's parent is its layer, which is used here only for its
        // name.
        STLayerRaster TheLayer = (STLayerRaster) TheRasters[i].GetParent();
        JLabel  TheLabel = STGUIUtil.NewLabel(150+i*140,10,140,20,TheLayer.GetName());
        add(TheLabel);
      }
      for(int i=0;i<TheRasters.length;i++)
      {
        STLayerRaster TheLayer = (STLayerRaster) TheRasters[i].GetParent();
        JLabel  TheLabel = STGUIUtil.NewLabel(10,40+i*30,140,20,TheLayer.GetName());
        add(TheLabel);
      }
      for(int i=0;i<TheRasters.length;i++)
      {
        for(int j=0;j<TheRasters.length;j++)
        {
          // Coefficient [i][j] is placed in column i and row j. The computed upper-half values
          // therefore show below the grid's diagonal; for example, [0][2] lands in column 0, row
          // 2.
          String  Temp = STStringUtil.FormatDouble(TheCoefficients[i][j],6);
          JLabel  TheLabel = STGUIUtil.NewLabel(150+i*140,40+j*30,100,20,Temp);
          add(TheLabel);
        }
      }
      UpdateBounds();
    }

    @Override
    public void GetSettingsFromUI() throws Exception
    {
    }
  }

  private class OutputPanel extends STProcessPanel
  {
    private STButtonControl OutputControl = null;

    @Override
    public void SetSettingsToUI() throws Exception
    {
      OutputControl = AddButtonControl("Output");
      OutputControl.AddActionListener(new STActionListener()
      {
        @Override
        public void ActionPerformed(ActionEvent evt) throws Exception
        {
          // A null path means no file was chosen, so nothing is written.
          String  TheFilePath = STFileChooser.GetFilePath("", STFileText.CSV, STIO.MODE.SAVE, new STFileFormatter[]{STFileText.CSV}, "File for matrix");
          if(TheFilePath!=null)
          {
            // One header line plus one line per raster.
            String[]  Lines = new String[TheRasters.length+1];
            // The header starts with an empty corner cell, so for layers A, B and C the loop
            // yields ",A,B,C".
            String  Temp = ",";
            for(int i=0;i<TheRasters.length;i++)
            {
              STLayerRaster TheLayer = (STLayerRaster) TheRasters[i].GetParent();
              if(i!=0) Temp+=",";
              Temp += TheLayer.GetName();
            }
            Lines[0] = Temp;
            // Each row is the layer name followed by that row of the matrix, so row A reads
            // "A,[0][0],[0][1],[0][2]", each value passed through FormatDouble with 6.
            for(int i=0;i<TheRasters.length;i++)
            {
              Temp = "";
              STLayerRaster TheLayer = (STLayerRaster) TheRasters[i].GetParent();
              Temp += TheLayer.GetName();
              for(int j=0;j<TheRasters.length;j++)
              {
                Temp +=",";
                Temp += STStringUtil.FormatDouble(TheCoefficients[i][j],6);
              }
              Lines[i+1] = Temp;
            }
            STFileText.SaveLines(TheFilePath, Lines);
          }
        }
      });
      UpdateBounds();
    }
  }

  @Override
  public STBase.PHASE GetPhase()
  {
    return STBase.PHASE.BETA;
  }

  @Override
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
  {
    super.AddSettingsPanels(TheDialog);
    TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
  }

  @Override
  public String GetMenuItemText()
  {
    return "Correlation Matrix...";
  }

  @Override
  public int GetNumInputs()
  {
    // Two inputs are declared, but the rasters actually used come from the settings list, not from
    // Inputs.
    return 2;
  }
  @Override
  public int GetNumOutputs()
  {
    // With zero outputs, the result lives only in TheCoefficients and the results dialog.
    return 0;
  }

  @Override
  public String GetDefaultOutputName(int Index) throws Exception
  {
    return "Correlation Matrix";
  }

  @Override
  public void ProcessTile(int Cycle, STContent[] Inputs, STContent[] TheOutputs) throws Exception
  {
    // The matrix is allocated fresh from the current raster list, so its size matches the latest
    // settings.
    TheCoefficients = new double[TheRasters.length][TheRasters.length];
    try
    {
      StartProgress("Creating matrix","");
      int NumElements = TheRasters.length * (TheRasters.length-1);
      for(int i=0;i<TheRasters.length;i++)
      {
        // Starting j at i+1 skips self-pairs and visits each unordered pair once; for three
        // rasters the pairs are (0,1), (0,2) and (1,2).
        for(int j=i+1;j<TheRasters.length;j++)
        {
          UpdateProgress("Computing element " + (i*j+1) + " of " + NumElements,0,NumElements,i*j);
          double    TheCoefficient = 0;
          // Any type other than SPEARMANS, including the default PEARSONS, takes the Pearson
          // branch.
          if(TheType==CORRELATION_TYPE.SPEARMANS)
          {
            STSpearmans TheSpearmans = new STSpearmans();
            TheCoefficient = TheSpearmans.GetCoefficient(TheRasters[i], TheRasters[j]);
          }
          else
          {
            STPearsons TheCorrelationTest = new STPearsons();
            TheCoefficient = TheCorrelationTest.GetPearsonsProductMomentCoefficient(TheRasters[i], TheRasters[j]);
          }

          TheCoefficients[i][j] = TheCoefficient;
        }
      }
    }
    finally
    {
      // The finally block closes the progress display even if a coefficient computation throws.
      EndProgress();
    }
  }

  @Override
  public void ProcessEnd() throws Exception
  {
    // Without dialogs, the computed matrix stays in TheCoefficients and is neither shown nor
    // exported.
    if(GetShowDialogs())
    {
      STSettingsDialog    TheDialog = new STSettingsDialog(null,false,this, null, false);
      TheDialog.setTitle("Correlation matrix");
      TheDialog.AddTabPanel("Results", new ResultsPanel(), true);
      TheDialog.AddTabPanel("Output", new OutputPanel(), true);
      TheDialog.UpdateBounds();
      TheDialog.setVisible(true);
    }
  }

  @Override
  public STTransform.TYPE GetTransformType()
  {
    return STTransform.TYPE.STATISTICS;
  }

  public STCorrelationMatrix() throws Exception
  {
    SetName("Correlation Matrix");
  }
}
