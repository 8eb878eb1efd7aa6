/*
 * Builds the inputs dialog for the stream flow process. Its single tab lets the user pick the
 * elevation and stream point inputs and browse for a soil layer info file, and it writes those
 * choices back to the process. The inner panel reaches the process through the enclosing dialog,
 * so its casts assume the dialog was built for an STStreamFlowRun. When OK is pressed and no
 * stream flow dialog has been attached through SetDialog, a new one is created and shown for the
 * same process.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Frame;

/**
 * Setup dialog for the stream flow process, this dialog allows you to set the inputs and the soil layer info file path for the stream flow process.
 */
public class STSetupDialog extends STSettingsDialog
{
    // Variables
    private STStreamFlowDialog TheDialog = null;

    // Functions
    // Inputs setting panel
    private class InputsSettingPanel extends STControlPanel
    {
        // Variables
        private STInputControl ElevationControl = null;
        private STBrowseControl SoilLayerInfoFilePathControl = null;
        private STInputControl PourPointControl = null;

        // Functions
        public void SetSettingsToUI() throws Exception
        {
            STStreamFlowRun TheProcess = (STStreamFlowRun) STSetupDialog.this.GetProcess();
            // Input slots 0 and 1 are positional, and GetSettingsFromUI writes back to the same
            // indices, so the order of these two calls must match the SetInput calls there.
            ElevationControl = AddInputControl("Elevations:", 0);
            PourPointControl = AddInputControl("Stream Points:", 1);
            SoilLayerInfoFilePathControl = AddBrowseControl("Soil Layer Info File Path:", TheProcess.GetSoilLayerInfoFilePath(), STIO.MODE.LOAD);
            UpdateBounds();
        }

        public void GetSettingsFromUI() throws Exception
        {
            STStreamFlowRun TheProcess = (STStreamFlowRun) STSetupDialog.this.GetProcess();
            SetInput(0, ElevationControl);
            SetInput(1, PourPointControl);
            TheProcess.SetSoilLayerInfoFilePath(SoilLayerInfoFilePathControl.GetText());
        }
    }

    public STSetupDialog(Frame parent, boolean modal, STBase NewObject)
    {
        super(parent, modal, NewObject, null, false);
        SetRunEnabled(false);

        // Add our panel here
        AddTabPanel("Settings", new InputsSettingPanel(), true);
        setTitle("Inputs");

        SetHelpURL("SettingsDialogsHelp/STInputsAndOutputsDialog.html");

        UpdateBounds();
    }

    public void SetDialog(STStreamFlowDialog NewDialog)
    {
        TheDialog = NewDialog;
    }

    @Override
    public void OKPressed() throws Exception
    {
        super.OKPressed();
        // A null TheDialog means no caller attached one, so a non-modal dialog with no parent
        // frame is opened. Once it is set, later OK presses open nothing new.
        if (TheDialog == null)
        {
            STStreamFlowRun TheProcess = (STStreamFlowRun) GetObject();
            TheDialog = new STStreamFlowDialog(null, false, TheProcess);
            TheDialog.setVisible(true);
        }
    }
}
