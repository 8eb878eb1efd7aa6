package com.ZalviVik.StreamFlow;

import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

import java.awt.Frame;

/**
 * Settings of the model window's main panel: how many map panels it shows, in columns and rows.
 * OK hands the new layout to the stream flow panel, which rebuilds its map panels.
 */
public class STGUISettingsDialog extends STSettingsDialog
{
    /**
     * The columns and rows of map panels in the stream flow panel.
     */
    protected class MainWindowPanel extends STControlPanel
    {
        private STTextFieldControl NumColumnsControl = null;
        private STTextFieldControl NumRowsControl = null;

        @Override
        public void SetSettingsToUI() throws Exception
        {
            // The layout is read from the stream flow panel, so SetStreamFlowPanel must have set
            // that panel before this tab fills its controls.
            int[] ColumnsAndRows = TheStreamFlowPanel.GetNumColumnsAndRows();
            NumColumnsControl = AddTextFieldControl("Map panel columns", ColumnsAndRows[0]);
            NumRowsControl = AddTextFieldControl("Map panel rows", ColumnsAndRows[1]);
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception
        {
            int NumColumns = NumColumnsControl.GetInt();
            int NumRows = NumRowsControl.GetInt();

            // A count of zero or less is refused before anything is handed on, so the panel keeps
            // its old layout when the input is rejected.
            if ((NumColumns < 1) || (NumRows < 1))
            {
                throw new Exception("Sorry, there must be at least one column and one row of map panels");
            }
            TheStreamFlowPanel.SetNumColumnsAndRows(NumColumns, NumRows);
        }
    }

    private STStreamFlowPanel TheStreamFlowPanel = null;
    private STStreamFlowRun TheStreamFlowRun = null;

    public STGUISettingsDialog(Frame parent, boolean modal)
    {
        super(parent, modal, null, null, false);
        setTitle("Main Window Settings");
    }

    /**
     * The panel's tab is added here, once the panel whose layout it edits is known.
     */
    public void SetStreamFlowPanel(STStreamFlowPanel NewStreamFlowPanel)
    {
        TheStreamFlowPanel = NewStreamFlowPanel;
        AddTabPanel("Main Window", new MainWindowPanel(), true);
        UpdateBounds();
    }

    public void SetStreamFlowRun(STStreamFlowRun NewStreamFlowRun)
    {
        TheStreamFlowRun = NewStreamFlowRun;
    }
}
