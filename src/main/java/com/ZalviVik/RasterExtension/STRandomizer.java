/*
 * Writes one fixed value into randomly chosen pixels of band 0 of a raster, modifying the input
 * layer in place rather than producing an output. Two fields, NumPixels and Value, hold the
 * settings. They are filled from the dialog panel, saved and restored through both the JSON
 * writer/reader and the STProperties store, and read by the pixel loop. Process takes input 0 as a
 * raster layer, runs the loop under a progress display, then closes the progress and marks the
 * layer changed. A static scripting function builds a temporary instance and runs the same loop
 * directly on a bare raster.
 */
package com.ZalviVik.RasterExtension;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

@STScriptingClass

/*! \brief Sets a number of pixels to a given value
 * 
 */
public class STRandomizer extends STTransformRaster
{
  //------------------------Editable Properties are below here--------------------------//
  
  private int NumPixels = 1;  
  /**
   * Written as a double into every chosen pixel.
   */
  private double Value = 1;
  
  //------------------------Settings Panel--------------------------//
  
  private class MySettingsPanel extends STControlPanel
  {
    private STComboBoxControl TypeControl = null;
    private STComboBoxControl DistributionControl = null;
    private STTextFieldControl NumPixelsTextField = null;
    private STTextFieldControl ValueTextField = null;
    private STTextFieldControl MinValueTextField = null;
    private STTextFieldControl MaxValueTextField = null;
    private STTextFieldControl StdDevControl = null;
    private STTextFieldControl MeanControl = null;
    private STInputControl TheInputBox = null;
     
    @Override
    public void SetSettingsToUI() throws Exception
    {
      // Creates the controls and loads them from the fields. GetSettingsFromUI reads these same
      // references back, so this must run first or they are still null.
      TheInputBox = this.AddInputControl("Input:", 0);
      NumPixelsTextField = this.AddTextFieldControl("Number of Pixels to Place:", NumPixels, null);
      ValueTextField = this.AddTextFieldControl("Value:", Value, null);
      UpdateBounds();
    }
    
    @Override
    public void GetSettingsFromUI() throws Exception
    {
      SetInput(0, TheInputBox);
      // Parses the typed text into the fields, overwriting any earlier values.
      NumPixels = NumPixelsTextField.GetInt();
      Value = ValueTextField.GetDouble();
    }
  } 
  
  //------------------------Processing and Property Functions are below here--------------------------//
  
  //sets NumPixels randomly chosen pixels of band 0 to Value
  private void AddRandomPixels(STRaster TheRaster) throws Exception
  {
    // Each draw picks its position independently, so one pixel can be hit more than once, and
    // fewer than NumPixels distinct pixels may change.
    for (int i=0;i<NumPixels;i++)
    {
      // Reports only every thousandth iteration to keep progress calls cheap; for NumPixels 2500
      // updates happen at i = 0, 1000 and 2000.
      if (i%1000 == 0)
        UpdateProgress("Writing random pixels", 0, NumPixels, i);
      
      // Math.random is in [0,1), so truncation gives 0 to width-1; for width 100, 0.999*100 = 99.9
      // becomes 99.
      int X = (int)(Math.random()*TheRaster.GetWidthInPixels());
      int Y = (int)(Math.random()*TheRaster.GetHeightInPixels());
      TheRaster.SetSample(X, Y, 0, Value);
    }

  }   
  
  
  public STBase.PHASE GetPhase()
  {
    return(STBase.PHASE.BETA);
  }  
 
  @Override
  public void WriteProperties(STJSONWriter TheWriter) throws Exception
  {
    super.WriteProperties(TheWriter);
    TheWriter.OpenObject("STRandomizer");
    TheWriter.Write("NumPixels", NumPixels);
    TheWriter.Write("Value", Value);
    TheWriter.CloseObject();
  } 

  @Override
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
  {
    super.ReadProperties(ParentNode);
    STJSONReaderNode MyNode = ParentNode.GetChildNode("STRandomizer");
    if (MyNode != null)
    {
        // The current field values are passed as defaults, so a key missing from the node leaves
        // that setting unchanged.
        NumPixels = MyNode.Get("NumPixels", NumPixels);
        Value = MyNode.Get("Value", Value);
    }
  }  

  //this saves the settings
  @Override
  public void GetProperties(STProperties TheSettings) throws Exception
  {
    super.GetProperties(TheSettings);
    // Only values that differ from the initial 1 and 1.0 are stored.
    if (NumPixels != 1)
      TheSettings.Add(STRandomizer.class, "NumPixels", NumPixels);
    if (Value != 1.0)
        TheSettings.Add(STRandomizer.class, "Value", Value);
  }
    
  //this loads the settings
  @Override
  public void SetProperties(STProperties TheSettings) throws Exception
  {
    super.SetProperties(TheSettings);
    // The current field is passed as the fallback for a key that is absent.
    NumPixels = TheSettings.Get(STRandomizer.class, "NumPixels", NumPixels);
    Value = TheSettings.Get(STRandomizer.class, "Value", Value);
  }  
  
  //this shows the properties to the user.
  @Override
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception 
  {
    super.AddSettingsPanels(TheDialog);
    
    //this can be a raw STControlPanel, or a special subclass depending on what you want.
    TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
  }    
  
  @Override
  public int GetNumInputs()
  {
    return(1);
  }  
  @Override
  public int GetNumOutputs()
  {
    return(0);
  }
  
  @Override
  public boolean GetInPlace() //operate on input? Or copy?
  {
    // Pixels are written straight into the input layer's raster, which is why there are zero
    // outputs.
    return(true);
  }
  
  @Override
  public void Process() throws Exception
  {
     // Input 0 must be an STLayerRaster, or the cast throws ClassCastException.
     STLayerRaster TheLayer = (STLayerRaster)GetInput(0);
     STRaster TheRaster = TheLayer.GetRaster();
     StartProgress("Writing random pixels" ,"hi");
     try
     {
       AddRandomPixels(TheRaster);
     }
     catch (Exception e)
     {
       throw e;
     }
     finally
     {
        // Runs even when the loop throws, so progress is closed and any partial writes are still
        // reported through DataChanged.
        EndProgress();
        TheLayer.DataChanged();
     }
  }   
  
  public String GetMenuItemText()    
  {    
    return("Add Random Pixels...");       
  }    
  
  //TODO you might want to change this so that your class appears in a different category
  //you can make a new top-level category by returning anything else here.
  @Override
  public STTransform.TYPE GetTransformType()
  {
    return(STTransform.TYPE.STATISTICS);
  }
      
  public STRandomizer() throws Exception 
  {
    SetName("Randomize");
  }
  
  public void SetNumPixels(int New)
  {
     NumPixels = New;
  }
  
  public int GetNumPixels()
  {
    return(NumPixels);
  }
  
  public void SetValue(double New)
  {
     Value = New;
  }
  
  public double GetValue()
  {
    return(Value);
  }

  @STScriptingFunction(ReturnName = "", Parameters = "TheInput,NumPixels,Value")
  static public void AddRandomPoints(STRaster TheInput, int NumPixels, double Value) throws Exception
  { 
    // The temporary instance only carries the two settings. The loop then runs on the given raster
    // without a layer, so no DataChanged notification is sent.
    STRandomizer TheProcess = new STRandomizer();
    TheProcess.SetNumPixels(NumPixels);
    TheProcess.SetValue(Value);
    TheProcess.AddRandomPixels(TheInput);
  }    
}
