/*
 * Appends a chosen number of randomly placed points to an existing point layer, changing it in
 * place. Each coordinate is a NormalRandom draw scaled by a standard deviation and shifted to a
 * center. The count, center and deviation come from the settings panel. Only the count is also
 * saved and restored through JSON and STProperties.
 */
package com.ZalviVik.PointTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STMathUtil;

public class STCreatePointsFromRandomDistribution extends STTransformPoint {

  private int NumFeatures = 1;
  /**
   * CenterX and CenterY start at 0.0 and can be changed only through the settings panel.
   */
  private double CenterX;
  private double CenterY;
  /**
   * Scales each NormalRandom draw; it is not saved by any of the property methods, so after
   * reloading it returns to 1.
   */
  private double StandardDeviation = 1;

  private class MySettingsPanel extends STControlPanel {
    private STInputControl TheInputBox = null;
    private STTextFieldControl CenterXTextField = null;
    private STTextFieldControl CenterYTextField = null;
    private STTextFieldControl NumFeaturesTextField = null;
    private STTextFieldControl StandardDeviationTextField = null;

    @Override
    public void SetSettingsToUI() throws Exception {
      TheInputBox = AddInputControl("Input:", 0);
      NumFeaturesTextField = AddTextFieldControl("Number of Features:", NumFeatures);
      CenterXTextField = AddTextFieldControl("CenterX:", CenterX);
      CenterYTextField = AddTextFieldControl("CenterY:", CenterY);
      StandardDeviationTextField = AddTextFieldControl("StandardDeviation:", StandardDeviation);
      UpdateBounds();
    }

    @Override
    public void GetSettingsFromUI() throws Exception {
      SetInput(0, TheInputBox);
      NumFeatures = NumFeaturesTextField.GetInt();
      CenterX = CenterXTextField.GetDouble();
      CenterY = CenterYTextField.GetDouble();
      StandardDeviation = StandardDeviationTextField.GetDouble();
    }

  }

  @Override
  public STBase.PHASE GetPhase() {
    return STBase.PHASE.BETA;
  }

  @Override
  public void WriteProperties(STJSONWriter TheWriter) throws Exception {
    super.WriteProperties(TheWriter);
    // Only NumFeatures is written, so CenterX, CenterY and StandardDeviation are not restored by
    // ReadProperties.
    TheWriter.OpenObject("STCreatePointsFromRandomDistribution");
    TheWriter.Write("NumFeatures", NumFeatures);
    TheWriter.CloseObject();
  }

  @Override
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
    super.ReadProperties(ParentNode);
    STJSONReaderNode MyNode = ParentNode.GetChildNode("STCreatePointsFromRandomDistribution");
    if (MyNode != null) {
      NumFeatures = MyNode.Get("NumFeatures", NumFeatures);
    }
  }

  @Override
  public void GetProperties(STProperties TheSettings) throws Exception {
    super.GetProperties(TheSettings);
    // A count of 1 is the default and is left out of the properties.
    if (NumFeatures != 1) {
      TheSettings.Add(STCreatePointsFromRandomDistribution.class, "NumFeatures", NumFeatures);
    }
  }

  @Override
  public void SetProperties(STProperties TheSettings) throws Exception {
    super.SetProperties(TheSettings);
    NumFeatures = TheSettings.Get(STCreatePointsFromRandomDistribution.class, "NumFeatures", NumFeatures);
  }

  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
    super.AddSettingsPanels(TheDialog);
    TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
  }

  public int GetNumInputs() {
    return 1;
  }

  public int GetNumOutputs() {
    return 0;
  }

  public boolean GetInPlace() {
    return true;
  }

  public Class[] GetInputClasses(int Index) throws Exception {
    return new Class[]{STLayerPoint.class};
  }

  public void Process(STContent[] Inputs, STContent[] Outputs) throws Exception {
    STLayerPoint TheLayer = (STLayerPoint) Inputs[0];
    try {
      StartProgress("Adding random points", "hi");
      int StartNewFeatures = TheLayer.GetNumFeatures();
      // The layer grows by NumFeatures at once, and the new points fill indices from the old
      // feature count upward.
      TheLayer.SetNumFeatures(StartNewFeatures + NumFeatures);
      for (int i = 0; i < NumFeatures; i++) {
        // Progress is reported at i = 0, 1000, 2000 and so on, not for every point.
        if ((i % 1000) == 0) {
          UpdateProgress("Adding random points", 0, NumFeatures, i);
        }
        // X and Y take separate draws, so with a draw of 1.5, StandardDeviation 2 and CenterX 10,
        // X is 1.5*2+10 = 13 whatever Y turns out to be.
        double X = STMathUtil.NormalRandom() * StandardDeviation + CenterX;
        double Y = STMathUtil.NormalRandom() * StandardDeviation + CenterY;
        TheLayer.SetPoint(StartNewFeatures + i, X, Y);
      }
    }
    finally {
      EndProgress();
    }
  }

  public String GetMenuItemText() {
    return "Add points from normal distribution...";
  }

  /**
   * Filed under the statistics transform type, unlike the grid transform, which does not override
   * this.
   */
  public STTransform.TYPE GetTransformType() {
    return STTransform.TYPE.STATISTICS;
  }
}
