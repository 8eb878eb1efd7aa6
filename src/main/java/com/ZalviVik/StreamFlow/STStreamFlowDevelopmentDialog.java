package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Frame;

/**
 * Development settings of a run: which of the model's operations (precipitation, infiltration,
 * flows, ET, ...) each cycle applies, and whether values are shown to the user in English units.
 * OK stores them on the run; the dialog does not start a run itself.
 */
public class STStreamFlowDevelopmentDialog extends STSettingsDialog
{
    /**
     * One check box per STStreamFlowRun.OPERATION.
     */
    protected class OperationsPanel extends STControlPanel
    {
        private STCheckBoxControl[] OperationControls = null;
        private STCheckBoxControl ShowUserEnglishUnitsControl = null;

        @Override
        public void SetSettingsToUI() throws Exception
        {
            STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();
            // Flags are read by position: entry i belongs to OPERATION.values()[i], so the run's
            // array must hold at least one flag for each operation in the enum.
            boolean[] AppliedOperations = TheRun.GetOperations();

            STStreamFlowRun.OPERATION[] TheOperations = STStreamFlowRun.OPERATION.values();
            OperationControls = new STCheckBoxControl[TheOperations.length];
            for (int i = 0; i < TheOperations.length; i++)
            {
                OperationControls[i] = AddCheckBoxControl(TheOperations[i].Name, AppliedOperations[i]);
            }
            ShowUserEnglishUnitsControl = AddCheckBoxControl("Show English units", TheRun.GetShowUserEnglishUnits());
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception
        {
            STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();

            // The length comes from the controls built in SetSettingsToUI, which must have run
            // first. SetOperations then receives one flag per operation, in enum order.
            boolean[] AppliedOperations = new boolean[OperationControls.length];
            for (int i = 0; i < OperationControls.length; i++)
            {
                AppliedOperations[i] = OperationControls[i].GetSelected();
            }
            TheRun.SetOperations(AppliedOperations);
            TheRun.SetShowUserEnglishUnits(ShowUserEnglishUnitsControl.GetSelected());
        }
    }

    public STStreamFlowDevelopmentDialog(Frame parent, boolean modal, STBase NewObject)
    {
        super(parent, modal, NewObject, null, false);
        SetRunEnabled(false);
        AddTabPanel("Operations", new OperationsPanel(), true);
        setTitle("Development Settings");
        UpdateBounds();
    }
}
