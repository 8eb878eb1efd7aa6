/*
 * Collects the predictor layers for a Maxent Monte Carlo process and records which of them are
 * categorical. The main dialog has one tab with a predictor list and a button. The button first
 * saves the list, then opens a nested dialog whose panel shows one checkbox per predictor and
 * writes the ticks back to the process. Pressing OK hands over to the process's own settings
 * dialog.
 */
package com.ZalviVik.MonteCarlo;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Settings.STButtonControl;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputListControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextPaneControl;

import java.awt.Frame;
import java.awt.event.ActionEvent;

public class STMaxentCovariateDialog extends STSettingsDialog {

  private class LayerSettingsPanel extends STControlPanel {

    /**
     * Holds NumLayers slots, but only the first NumPredictors are filled and read.
     */
    private STCheckBoxControl TheCategoricalControls[] = null;

    private int NumPredictors = 0;

    @Override
    public void SetSettingsToUI() throws Exception {
      STMonteCarloMaxent TheProcess = (STMonteCarloMaxent) GetObject();

      int NumLayers = TheProcess.GetNumInputs();
      // Counted anew on each fill, as Import fills the panel again
      NumPredictors = 0;

      AddTextPaneControl(STTextPaneControl.STYLE.SECTION_HEADING, "Check the Categorical Layers");

      for (int i = 0; i < NumLayers; i++) {

        // Only non-null inputs are counted, while the checkbox loop takes indexes 0 to
        // NumPredictors - 1, so the two agree when the set inputs come first.
        if (GetInput(i) != null) {
          NumPredictors++;
        }
      }

      if (NumPredictors > 0) {

        boolean[] LayersAreCategorical = TheProcess.GetLayersAreCategorical();

        TheCategoricalControls = new STCheckBoxControl[NumLayers];

        for (int i = 0; i < NumPredictors; i++) {
          boolean Checked = false;

          // A stored array may be shorter than NumPredictors if predictors were added after it was
          // saved. GetSettingsFromUI writes exactly NumPredictors entries.
          if (LayersAreCategorical != null && i < LayersAreCategorical.length) {
            Checked = LayersAreCategorical[i];
          }

          STContent TheLayer = GetInput(i);
          TheCategoricalControls[i] = AddCheckBoxControl(TheLayer.GetName(), Checked);
        }
      }

      UpdateBounds();
    }

    @Override
    public void GetSettingsFromUI() throws Exception {
      STMonteCarloMaxent TheProcess = (STMonteCarloMaxent) GetObject();

      boolean LayersAreCategorical[] = null;

      if (TheCategoricalControls != null) {

        // Exactly NumPredictors entries are written; when no checkboxes were built, null is stored
        // instead.
        LayersAreCategorical = new boolean[NumPredictors];

        for (int i = 0; i < NumPredictors; i++) {
          LayersAreCategorical[i] = TheCategoricalControls[i].GetSelected();
        }
      }

      TheProcess.SetLayersAreCategorical(LayersAreCategorical);
    }
  }

  private class LayersPanel extends STControlPanel {

    private STInputListControl TheInputBox2 = null;
    private STButtonControl TheLayerSettingControl = null;

    @Override
    public void SetSettingsToUI() throws Exception {
      TheInputBox2 = AddInputListControl("Predictors:", 0);
      TheLayerSettingControl = AddButtonControl("", "Layer Settings");
      TheLayerSettingControl.AddActionListener(new STActionListener() {
        @Override
        public void ActionPerformed(ActionEvent evt) throws Exception {
          STMonteCarloMaxent TheProcess = (STMonteCarloMaxent) LayersPanel.this.GetObject();

          // Saves the predictor list first, so the layer panel is built from the list as it stands
          // in this tab.
          LayersPanel.this.GetSettingsFromUI();

          // The nested dialog works on the same process object, so ticks saved there land on it
          // directly.
          STSettingsDialog TheDialog = new STSettingsDialog(null, true, TheProcess, null, false);
          TheDialog.setTitle("Layer Options");
          TheDialog.AddTabPanel("Layer Settings", new LayerSettingsPanel(), true);
          TheDialog.UpdateBounds();
          TheDialog.setVisible(true);
        }
      });

      UpdateBounds();
    }

    @Override
    public void GetSettingsFromUI() throws Exception {
      SetInput(0, TheInputBox2);
    }
  }

  @Override
  public void OKPressed() throws Exception {
    // The base handling runs first; the process then creates its settings dialog, which is shown
    // next.
    super.OKPressed();

    STMonteCarloMaxent TheProcess = (STMonteCarloMaxent) GetObject();

    STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, true, true);
    TheDialog.setVisible(true);
  }

  public STMaxentCovariateDialog(Frame parent, boolean modal, STBase NewObject) {
    super(parent, modal, NewObject, null, false);
    // Run is off in this dialog; the work continues in the dialog opened from OKPressed.
    SetRunEnabled(false);
    AddTabPanel("Predictors", new LayersPanel(), true);
    setTitle("Inputs");
    SetHelpURL("SettingsDialogsHelp/STMaxentCovariateDialog.html");
    UpdateBounds();
  }
}
