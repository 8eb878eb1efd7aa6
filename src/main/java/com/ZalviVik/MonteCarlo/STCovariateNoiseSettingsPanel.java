/*
 * Lays out a tab for covariate noise settings: two column groups, value-based and raster-based,
 * each headed Distribution, Min/Mean and Max/StdDev, above a nested covariates panel that holds
 * the per-covariate rows. Both panels work on the same Monte Carlo object, and reading back is
 * handed straight to the nested panel, so SetSettingsToUI must run before GetSettingsFromUI.
 */
package com.ZalviVik.MonteCarlo;

import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Utility.STGUIUtil;

import javax.swing.JLabel;

public class STCovariateNoiseSettingsPanel extends STControlPanel
{
    private STMonteCarloCovariatesPanel ThePanel = null;

    @Override
    public void SetSettingsToUI() throws Exception
    {
        STMonteCarlo TheMonteCarlo = (STMonteCarlo) GetObject();

        JLabel TheLabel = STGUIUtil.NewLabel(200, 10, 300, 20, "Value-Based Noise Injection");
        add(TheLabel);

        TheLabel = STGUIUtil.NewLabel(600, 10, 300, 20, "Raster-Based Noise Injection");
        add(TheLabel);

        int YPosition = 40;
        int XPosition = 200;
        TheLabel = STGUIUtil.NewLabel(XPosition, YPosition, 100, 20, "Distribution");
        add(TheLabel);
        TheLabel = STGUIUtil.NewLabel(XPosition + 100, YPosition, 100, 20, "Min/Mean");
        add(TheLabel);
        TheLabel = STGUIUtil.NewLabel(XPosition + 230, YPosition, 100, 20, "Max/StdDev");
        add(TheLabel);

        TheLabel = STGUIUtil.NewLabel(XPosition + 340, YPosition, 100, 20, "Distribution");
        add(TheLabel);
        TheLabel = STGUIUtil.NewLabel(XPosition + 550, YPosition, 100, 20, "Min/Mean");
        add(TheLabel);
        TheLabel = STGUIUtil.NewLabel(XPosition + 760, YPosition, 100, 20, "Max/StdDev");
        add(TheLabel);

        int NumCovariates = TheMonteCarlo.GetNumCovariates();
        // Thirty pixels plus forty per covariate row; four covariates give 30 + 160 = 190 pixels.
        int PanelHeight = 30 + NumCovariates*40;

        ThePanel = new STMonteCarloCovariatesPanel();
        ThePanel.SetObject(TheMonteCarlo);

        ThePanel.setBounds(10, 70, 1100, PanelHeight);
        add(ThePanel);
        ThePanel.SetSettingsToUI();
        UpdateBounds();
    }

    @Override
    public void GetSettingsFromUI() throws Exception
    {
        // ThePanel stays null until SetSettingsToUI has built it, so calling this first throws a
        // NullPointerException.
        ThePanel.GetSettingsFromUI();
    }
}
