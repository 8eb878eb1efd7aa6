/*
 * Shows the Monte Carlo sensitivity testing settings as a row of column labels above a nested
 * STMonteCarloSensitivityTestingPanel, which does the actual editing. SetSettingsToUI and
 * GetSettingsFromUI both pass straight through to that nested panel. SetSettingsToUI must
 * therefore run before GetSettingsFromUI.
 */
package com.ZalviVik.MonteCarlo;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Utility.STGUIUtil;

import javax.swing.JLabel;

//********************************************************************************************************************
public class STSensitivityTestingSettingsPanel extends STControlPanel
{
  private STMonteCarloSensitivityTestingPanel ThePanel = null;

  //********************************************************************************************************************
  public void SetSettingsToUI() throws Exception
  {
    STMonteCarlo TheMonteCarlo = (STMonteCarlo)GetObject();
    JLabel TheLabel = null;
    int YPosition = 20;
    int XPosition = 200;
    // There are two label groups, one per direction, starting at x 200 and x 500. Each group
    // places Distribution, Min/Mean and Max/StdDev at offsets 0, 100 and 230, at y 44, under the
    // direction titles at y 20.
    TheLabel = STGUIUtil.NewLabel(XPosition + 100, YPosition, 100, 20, "Horizontal Direction");
    add(TheLabel);
    TheLabel = STGUIUtil.NewLabel(XPosition + 400, YPosition, 100, 20, "Vertical Direction");
    add(TheLabel);
    YPosition = 44;
    XPosition = 200;
    TheLabel = STGUIUtil.NewLabel(XPosition, YPosition, 100, 20, "Distribution");
    add(TheLabel);
    TheLabel = STGUIUtil.NewLabel(XPosition + 100, YPosition, 100, 20, "Min/Mean");
    add(TheLabel);
    TheLabel = STGUIUtil.NewLabel(XPosition + 230, YPosition, 100, 20, "Max/StdDev");
    add(TheLabel);
    XPosition = 500;
    TheLabel = STGUIUtil.NewLabel(XPosition, YPosition, 100, 20, "Distribution");
    add(TheLabel);
    TheLabel = STGUIUtil.NewLabel(XPosition + 100, YPosition, 100, 20, "Min/Mean");
    add(TheLabel);
    TheLabel = STGUIUtil.NewLabel(XPosition + 230, YPosition, 100, 20, "Max/StdDev");
    add(TheLabel);
    
    ThePanel = new STMonteCarloSensitivityTestingPanel();
    // The object is set before the nested panel's SetSettingsToUI runs, so that panel already has
    // the Monte Carlo object at that point.
    ThePanel.SetObject(TheMonteCarlo);
    ThePanel.setBounds(10, 70, 700, 400);
    add(ThePanel);
    ThePanel.SetSettingsToUI();

    MakeSticky(ThePanel, STBaseDialog.STICKY.SIZE, STBaseDialog.STICKY.SIZE, 10, 10);
 
    UpdateBounds();
  }

  //********************************************************************************************************************
  public void GetSettingsFromUI() throws Exception
  {
    // ThePanel exists only after SetSettingsToUI has built it.
    ThePanel.GetSettingsFromUI(); 
  }
}
