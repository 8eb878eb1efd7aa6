/*
 * Crops a region layer to a rectangle. Process turns TheBounds into one four-corner region and
 * intersects the input layer with it through STOverlayLayers, writing the result into the output
 * layer. TheBounds is the only state the class keeps. It is set from the settings panel, from
 * saved JSON or property sets, or directly by the static Crop helper. It must be assigned before
 * Process runs, because Process reads it without a check.
 */
package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STBoundsControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;

@STScriptingClass
public class STVectorCrop extends STTransform
{

  /**
   * Crop rectangle in layer coordinates. It starts null, so a transform built without settings,
   * saved properties or the Crop helper has no rectangle to cut with.
   */
  private STBounds TheBounds = null;

  /**
   * Settings tab. SetSettingsToUI creates the controls and fills the bounds control from
   * TheBounds, and GetSettingsFromUI reads them back, so it relies on SetSettingsToUI having run
   * first.
   */
  private class MySettingsPanel extends STControlPanel
  {

    private STInputControl InputControl = null;
    private STBoundsControl BoundsControl = null;
    private STOutputControl OutputControl = null;

    @Override
    public void SetSettingsToUI() throws Exception
    {
      InputControl = AddInputControl("Input:", 0);
      BoundsControl = AddBoundsControl("Bounds:", TheBounds, true, true, true);
      OutputControl = AddOutputControl("Output:", 0);
      UpdateBounds();
    }

    @Override
    public void GetSettingsFromUI() throws Exception
    {
      SetInput(0, InputControl);
      TheBounds = BoundsControl.GetRefBounds();
      SetOutput(0, OutputControl);
    }
  }

  @Override
  public void WriteProperties(STJSONWriter TheWriter) throws Exception
  {
    super.WriteProperties(TheWriter);
    // This class's own fields are nested under an STVectorCrop object after the base class
    // properties, and ReadProperties looks up the same child name.
    TheWriter.OpenObject("STVectorCrop");
    TheWriter.WriteObject("TheBounds", TheBounds);
    TheWriter.CloseObject();
  }

  @Override
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
  {
    super.ReadProperties(ParentNode);
    STJSONReaderNode MyNode = ParentNode.GetChildNode("STVectorCrop");
    // Data without this node leaves TheBounds unchanged rather than clearing it.
    if (MyNode != null)
    {
      TheBounds = (STBounds) MyNode.GetObject("TheBounds", TheBounds);
    }
  }

  @Override
  public void GetProperties(STProperties TheSettings) throws Exception
  {
    super.GetProperties(TheSettings);
    TheSettings.Add(STVectorCrop.class, "TheBounds", TheBounds);
  }

  @Override
  public void SetProperties(STProperties TheSettings) throws Exception
  {
    super.SetProperties(TheSettings);
    TheBounds = TheSettings.Get(STVectorCrop.class, "TheBounds", TheBounds);
  }

  @Override
  public PHASE GetPhase()
  {
    return PHASE.RELEASED;
  }

  @Override
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
  {
    super.AddSettingsPanels(TheDialog);
    TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
  }

  @Override
  public int GetNumInputs()
  {
    return 1;
  }

  @Override
  public Class[] GetInputClasses(int Index) throws Exception
  {
    return new Class[]
            {
              STLayerRegions.class
            };
  }

  @Override
  public int GetNumOutputs()
  {
    return 1;
  }

  @Override
  public Class[] GetOutputClasses(int Index) throws Exception
  {
    return new Class[]
            {
              STLayerRegions.class
            };
  }

  @Override
  public String GetDefaultOutputName(int Index) throws Exception
  {
    return "Cropped";
  }

  @Override
  public void Process() throws Exception
  {
    STLayerVectors TheInput = (STLayerVectors) GetInput(0);
    STLayerVectors TheOutput = (STLayerVectors) GetOutput(0);
    // Only region layers are cropped; Process does nothing for other vector layer types.
    if (TheInput instanceof STLayerRegions)
    {
      // Build a single rectangular region from the bounds and intersect the input with it
      STLayerRegions TheBoundsLayer = new STLayerRegions();
      TheBoundsLayer.SetNumFeatures(1);
      double Left = TheBounds.GetXMin();
      double Right = TheBounds.GetXMax();
      // Top is the larger Y, so the corners run top-left, top-right, bottom-right, bottom-left;
      // for example, X 0..10 and Y 0..5 give (0,5), (10,5), (10,0), (0,0).
      double Top = TheBounds.GetYMax();
      double Bottom = TheBounds.GetYMin();
      double CropXs[] =
      {
        Left, Right, Right, Left
      };
      double CropYs[] =
      {
        Top, Top, Bottom, Bottom
      };
      // The two rows hold the X and Y values of the same four corners, passed with a point count
      // of 4.
      STRegions Cropped = new STRegions(new double[][]
              {
                CropXs, CropYs
              }, 4, STRegion.TYPE.ELEMENTS);
      TheBoundsLayer.SetRegions(Cropped);
      STOverlayLayers.Operate(TheInput, -1, false, TheBoundsLayer, -1, false, STOverlayLayers.OVERLAY_OPERATION.INTERSECTION, TheOutput);
    }
  }

  @Override
  public String GetMenuItemText()
  {
    return "Crop...";
  }

  @Override
  public TYPE GetTransformType()
  {
    return TYPE.GENERAL;
  }

  /**
   * Scripting entry point that runs a fresh transform on the caller's layers without any settings
   * dialog, using them directly as input and output.
   */
  @STScriptingFunction(ReturnName = "", Parameters = "TheInputLayer,TheOutputLayer,TheBounds")
  public static void Crop(STLayerVectors TheInputLayer, STLayerVectors TheOutputLayer, STBounds TheBounds) throws Exception
  {
    STVectorCrop TheProcess = new STVectorCrop();
    TheProcess.SetInput(0, TheInputLayer);
    TheProcess.SetOutput(0, TheOutputLayer);
    TheProcess.TheBounds = TheBounds;
    TheProcess.Process();
  }

}
