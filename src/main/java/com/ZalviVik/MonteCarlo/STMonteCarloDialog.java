package com.ZalviVik.MonteCarlo;

import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Frame;

import javax.swing.JScrollPane;

public class STMonteCarloDialog extends STSettingsDialog {

    public STMonteCarloDialog(Frame parent, boolean modal,
            STMonteCarloHEMI NewProcess) {
        // The dialog edits the given process. Tab order follows the order of the AddTabPanel calls
        // below.
        super(parent, modal, NewProcess, null, true);

        // Setup the overall settings panel.
        STMonteCarloPanel OverallSettingsPanel = new STMonteCarloPanel();
        OverallSettingsPanel.setName("Overall");
        AddTabPanel("Overall", OverallSettingsPanel, true);

        // Setup the occurrence noise injection panel.
        AddTabPanel("Occurrence Noise Injection",
                new STOccurrenceNoiseInjectionSettingsPanel(), false);

        // Setup the covariate noise panel inside a scroll pane.
        JScrollPane ThePanel = new JScrollPane();
        // The covariate panel has a null layout with absolute positions and no preferred size of
        // its own, so it is placed in a scroll pane.
        ThePanel.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        STCovariateNoiseSettingsPanel StdDevPanel = new STCovariateNoiseSettingsPanel();
        ThePanel.setViewportView(StdDevPanel);
        AddTabPanel("Covariate Noise Injection", ThePanel, false);

        AddTabPanel("Sensitivity Testing",
                new STSensitivityTestingSettingsPanel(), false);

        AddTabPanel("Validation",
                new STMonteCarloValidationSettingsPanel(), false);

        // Set the title and compute the bounds of the dialog.
        this.setTitle("Monte Carlo Settings");
        // Called last so the bounds account for every tab that has been added.
        UpdateBounds();
    }
}
