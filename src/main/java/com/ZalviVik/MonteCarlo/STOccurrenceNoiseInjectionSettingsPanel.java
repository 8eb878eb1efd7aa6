/*
 * Edits the Monte Carlo object's occurrence coordinate noise injection with four controls: a
 * distribution selector, two numeric fields and a file chooser. SetSettingsToUI builds the
 * controls from the stored settings and hooks the selector to UpdateEnabled. UpdateEnabled shows,
 * hides and relabels the other controls to suit the chosen distribution, and GetSettingsFromUI
 * copies all four values back. SetSettingsToUI must run first, because the control fields stay
 * null until then.
 */
package com.ZalviVik.MonteCarlo;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STTextFieldControl;

import java.awt.event.ActionEvent;

//********************************************************************************************************************
//********************************************************************************************************************
public class STOccurrenceNoiseInjectionSettingsPanel extends STControlPanel
{
  /**
   * SetSettingsToUI creates these controls, and both UpdateEnabled and GetSettingsFromUI read
   * them.
   */
  private STComboBoxControl DistributionControl = null;
  private STTextFieldControl MeanControl = null;
  private STTextFieldControl StdDevControl = null;
  private STBrowseControl FilePathControl = null;

  //********************************************************************************************************************
  private void UpdateEnabled()
  {
    STNoiseInjection.DISTRIBUTION TheDistribution = (STNoiseInjection.DISTRIBUTION)DistributionControl.GetSelectedItem();
 
    // The two text fields are shared across distributions. Param1 is shown as the minimum for
    // UNIFORM and as the mean for NORMAL, and Param2 as the maximum or the standard deviation.
    // FILE uses only the file path, and NONE shows nothing.
    switch (TheDistribution)
    {
      case NONE:
        MeanControl.setVisible(false);
        StdDevControl.setVisible(false);
        // Labels are cleared as well as hidden, so no caption from the previously chosen
        // distribution stays on a hidden field.
        MeanControl.SetLabelText("");
        StdDevControl.SetLabelText("");
        FilePathControl.setVisible(false);
        break;
      case UNIFORM:
        MeanControl.setVisible(true);
        StdDevControl.setVisible(true);
        MeanControl.SetLabelText("Minimum Value:");
        StdDevControl.SetLabelText("Maximum Value:");
        FilePathControl.setVisible(false);
        break;
      case NORMAL:
        MeanControl.setVisible(true);
        StdDevControl.setVisible(true);
        MeanControl.SetLabelText("Mean:");
        StdDevControl.SetLabelText("Standard Deviation:");
        FilePathControl.setVisible(false);
        break;
      case FILE:
        MeanControl.setVisible(false);
        StdDevControl.setVisible(false);
        MeanControl.SetLabelText("");
        StdDevControl.SetLabelText("");
        FilePathControl.setVisible(true);
        break;
    }
  }

  //********************************************************************************************************************
  public void SetSettingsToUI() throws Exception
  {
    STMonteCarlo TheMonteCarlo = (STMonteCarlo)GetObject();

    STNoiseInjection TheOccurrenceCoordinateNoiseInjection = TheMonteCarlo.GetOccurrenceCoordinateNoiseInjection();

    // The combo box lists every DISTRIBUTION value and starts on the stored one.
    DistributionControl = AddComboBoxControl("Distribution:", STNoiseInjection.DISTRIBUTION.values(), TheOccurrenceCoordinateNoiseInjection.GetDistribution());
    MeanControl = AddTextFieldControl("Mean:", TheOccurrenceCoordinateNoiseInjection.GetParam1(), null);
    StdDevControl = AddTextFieldControl("Standard Deviation:", TheOccurrenceCoordinateNoiseInjection.GetParam2(), null);
    FilePathControl = AddBrowseControl("File:", TheOccurrenceCoordinateNoiseInjection.GetFilePath(), STIO.MODE.LOAD);

    // Running UpdateEnabled on each selection change keeps visibility and labels in step with the
    // chosen distribution.
    DistributionControl.AddActionListener(new STActionListener()
    {
      public void ActionPerformed(ActionEvent evt) throws Exception
      {
        UpdateEnabled();
      }
    });

    // This direct call makes the first layout match the stored distribution before any selection
    // event, and UpdateBounds runs only after visibility is settled.
    UpdateEnabled();


    UpdateBounds();
  }

  //********************************************************************************************************************
  public void GetSettingsFromUI() throws Exception
  {
    STMonteCarlo TheMonteCarlo = (STMonteCarlo)GetObject();

    STNoiseInjection.DISTRIBUTION TheDistribution = (STNoiseInjection.DISTRIBUTION)DistributionControl.GetSelectedItem();

    STNoiseInjection TheOccurrenceCoordinateNoiseInjection = TheMonteCarlo.GetOccurrenceCoordinateNoiseInjection();
    // Both parameters and the file path are written whatever the distribution, so values left in
    // hidden fields are kept as well.
    TheOccurrenceCoordinateNoiseInjection.SetDistribution(TheDistribution);      
    TheOccurrenceCoordinateNoiseInjection.SetParam1(MeanControl.GetDouble());
    TheOccurrenceCoordinateNoiseInjection.SetParam2(StdDevControl.GetDouble());
    TheOccurrenceCoordinateNoiseInjection.SetFilePath(FilePathControl.GetText());
  }
}
