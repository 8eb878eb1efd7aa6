/*
 * Pairs one control point of a predictor's model with a one-tab settings panel. The inner panel
 * reads that point's two coordinates into text fields, then writes both back to the model in one
 * SetPoint call.
 */
package com.ZalviVik.HEMI2;

import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

import java.awt.Frame;

/**
 * Edits the position (predictor value X, model value Y) of one control point of a predictor's
 * Bezier model; OK moves the point.
 */
public class STPointDialog extends STSettingsDialog {

  private STOnePredictorModel TheModel = null;
  private int PointIndex = -1;

  private class PointPanel extends STControlPanel {

    private STTextFieldControl XControl = null;
    private STTextFieldControl YControl = null;

    @Override
    public void SetSettingsToUI() throws Exception {
      double[] ThePoint = TheModel.GetPoint(PointIndex);
      XControl = AddTextFieldControl("X:", ThePoint[0]);
      YControl = AddTextFieldControl("Y:", ThePoint[1]);
      UpdateBounds();
    }

    @Override
    public void GetSettingsFromUI() throws Exception {
      TheModel.SetPoint(PointIndex, XControl.GetDouble(), YControl.GetDouble());
    }
  }

  public STPointDialog(Frame parent, STOnePredictorModel NewModel, int NewPointIndex) {
    // Passed as modal with no settings object, so the panel works on the model held here rather
    // than through GetObject.
    super(parent, true, null, null, false);
    TheModel = NewModel;
    PointIndex = NewPointIndex;
    // The model and index are stored above before the panel is added, so they are in place
    // whenever the panel fills its fields.
    AddTabPanel("Point", new PointPanel(), true);
    setTitle("Point " + NewPointIndex);
    UpdateBounds();
  }
}
