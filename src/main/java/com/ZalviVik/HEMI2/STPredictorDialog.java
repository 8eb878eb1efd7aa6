package com.ZalviVik.HEMI2;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputListControl;
import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Frame;

/**
 * First step of the HEMI 2 wizard: the user picks the predictor rasters (the process inputs) from
 * the input host. OK stores them and opens the HEMI 2 model window (STHEMI2Dialog) on the process;
 * when the dialog was opened from a model window (SetDialog), that window is replaced by a new one
 * built on the new predictors.
 */
public class STPredictorDialog extends STSettingsDialog {

  private STHEMI2Dialog TheDialog = null;

  private class PredictorsPanel extends STControlPanel {

    private STInputListControl TheInputBox = null;

    @Override
    public void SetSettingsToUI() throws Exception {
      TheInputBox = AddInputListControl("Predictors:", 0);
      UpdateBounds();
    }

    @Override
    public void GetSettingsFromUI() throws Exception {
      // The chosen rasters become input 0 of the process.
      SetInput(0, TheInputBox);
    }
  }

  @Override
  public void OKPressed() throws Exception {
    // The base handling runs first, so the new predictors are stored before the model window is
    // built on them.
    super.OKPressed();

    STHEMI2 TheProcess = (STHEMI2) GetObject();

    // A window opened from SetDialog was built on the old predictors, so it is closed and
    // replaced.
    if (TheDialog != null) {
      TheDialog.setVisible(false);
      TheDialog.dispose();
    }

    STHEMI2Dialog TheNewDialog = new STHEMI2Dialog(null, false, TheProcess);
    TheNewDialog.setVisible(true);
  }

  public void SetDialog(STHEMI2Dialog NewDialog) {
    TheDialog = NewDialog;
  }

  public STPredictorDialog(Frame parent, boolean modal, STBase NewObject) {
    super(parent, modal, NewObject, null, false);
    // Running is disabled because this step only picks the inputs.
    SetRunEnabled(false);
    AddTabPanel("Predictors", new PredictorsPanel(), true);
    setTitle("HEMI 2 Predictors");
    UpdateBounds();
  }
}
