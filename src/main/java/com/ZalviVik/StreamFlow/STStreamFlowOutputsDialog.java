package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextAreaControl;
import com.ZalviVik.Settings.STTextFieldControl;

import java.awt.Frame;

/**
 * Settings dialog for a run's title, notes and continue-file option. It can also start the
 * finish-run task once the settings are accepted.
 */
public class STStreamFlowOutputsDialog extends STSettingsDialog
{
    /**
     * protected class: SetupOutputPanel
     * 
     * This class defines the user interface for the output settings of
     * the run.
     */
    protected class SetupOutputPanel extends STControlPanel
    {
        //private variables        
        private STBrowseControl OutputFilePathControl = null;
        private STTextFieldControl TitleControl = null;
        private STTextAreaControl NotesControl = null;
        private STCheckBoxControl SaveContinueFilesControl = null;

        /**
         * SetSettingsToUI()
         *
         * Set the object settings into the user interface.
         *
         * @throws Exception 
         */
        @Override
        public void SetSettingsToUI() throws Exception
        {
            // The controls are created here each time settings are pushed into the UI, so
            // GetSettingsFromUI must only run after this has.
            STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();
            TitleControl = AddTextFieldControl("Title", TheRun.GetTitle());
            NotesControl = AddTextAreaControl(STTextAreaControl.STYLE.EDIT,
                    "Notes:", TheRun.GetNotes(), 200);
            SaveContinueFilesControl = AddCheckBoxControl("Save Files to Continue Layer",
                    TheRun.GetSaveContinueFiles());
            UpdateBounds();
        }

        /**
         * GetSettingsFromUI()
         *
         * Retrieve the settings from the user interface and into the
         * object.
         *
         * @throws Exception 
         */
        @Override
        public void GetSettingsFromUI() throws Exception
        {
            STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();
            TheRun.SetTitle(TitleControl.GetText());
            TheRun.SetNotes(NotesControl.GetText());
            TheRun.SetSaveContinueFiles(SaveContinueFilesControl.GetSelected());
        }
    }

    //private variables
    private boolean RunFinish = false;

    /**
     * OKPressed()
     *
     * When OK button pressed.
     *
     * @throws Exception 
     */
    @Override
    public void OKPressed() throws Exception
    {
        // The base OK handling runs first so the edited settings are stored on the run before any
        // finish task reads them.
        super.OKPressed();
        // Only set by SetRunFinish; it defaults to false, so pressing OK normally just saves the
        // settings.
        if (RunFinish)
        {
            STStreamFlowRun TheProcess = (STStreamFlowRun)GetObject();
            TheProcess.RunAsThread(STStreamFlowRun.TASK.FINISH_RUN);
        }
    }

    /** Creates new form STStreamFlowOutputsDialog
     * @param parent
     * @param modal
     * @param NewObject
     */
    public STStreamFlowOutputsDialog(Frame parent, boolean modal, STBase NewObject)
    {
        super(parent, modal, NewObject, null, false);
        // The dialog's own Run button is turned off; the finish task can only start through OK
        // with RunFinish set.
        SetRunEnabled(false);
        AddTabPanel("Settings", new SetupOutputPanel(), true);
        setTitle("Output Settings");
        SetHelpURL("SettingsDialogsHelp/STStreamFlowOutputsDialog.html");

        UpdateBounds();
    }

    /**
     * SetRunFinish()
     *
     * Sets whether the finish run code should be run.
     *
     * @param NewRunFinish mode
     */
    public void SetRunFinish(boolean NewRunFinish)
    {
        RunFinish = NewRunFinish;
    }
}
