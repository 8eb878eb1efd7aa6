/*
 * Lays out one row per covariate of the STMonteCarlo process, each holding two groups (X and Y) of
 * a distribution combo box plus two numeric fields, and copies them back into arrays of
 * STNoiseInjection. SetSettingsToUI switches the panel to absolute positioning and calls
 * SetupPanel, which reads the current noise arrays and the covariate layer names.
 * GetSettingsFromUI later reads the controls at the same indexes, so the covariate count must not
 * change between the two calls. Changing any combo box reruns UpdateEnabled, which enables the two
 * number fields only for distributions that use them.
 */
package com.ZalviVik.MonteCarlo;

import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STStringUtil;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class STMonteCarloSensitivityTestingPanel extends STControlPanel
{
    /**
     * Each array holds at most 1000 rows. SetupPanel fills indexes 0 to NumCovariates-1 and
     * UpdateEnabled stops at the first null combo box, so unused slots are never read. More than
     * 1000 covariates would run past the end of these arrays.
     */
    private JLabel[] Labels = new JLabel[1000];
    private JComboBox[] XDistributions = new JComboBox[1000];
    private JTextField[] XMinimums = new JTextField[1000];
    private JTextField[] XMaximums = new JTextField[1000];
    private JComboBox[] YDistributions = new JComboBox[1000];
    private JTextField[] YMinimums = new JTextField[1000];
    private JTextField[] YMaximums = new JTextField[1000];
    

    /** Updates which items are enabled / disabled */
    private void UpdateEnabled()
    {
        // Both fields are disabled first and re-enabled only for UNIFORM or NORMAL, so NONE and
        // FILE leave them greyed out.
        for(int i=0;(i<XDistributions.length)&&(XDistributions[i]!=null);i++)
        {
            XMinimums[i].setEnabled(false);
            XMaximums[i].setEnabled(false);
            switch((STNoiseInjection.DISTRIBUTION)XDistributions[i].getSelectedItem())
            {
            case UNIFORM:
            case NORMAL:
                XMinimums[i].setEnabled(true);
                XMaximums[i].setEnabled(true);
                break;
            }
        }
        
        for(int i=0;(i<YDistributions.length)&&(YDistributions[i]!=null);i++)
        {
            YMinimums[i].setEnabled(false);
            YMaximums[i].setEnabled(false);
            switch((STNoiseInjection.DISTRIBUTION)YDistributions[i].getSelectedItem())
            {
            case UNIFORM:
            case NORMAL:
                YMinimums[i].setEnabled(true);
                YMaximums[i].setEnabled(true);
                break;
            }
        }
    }
    

    private void SetupPanel() throws Exception
    {
        STMonteCarlo MonteCarlo = (STMonteCarlo) GetObject();
        STNoiseInjection[] XSensitivityTestings = MonteCarlo.GetXSensitivityTestings();
        STNoiseInjection[] YSensitivityTestings = MonteCarlo.GetYSensitivityTestings();
        int NumCovariates = MonteCarlo.GetNumCovariates();
        
        // Rows start 20 pixels down and are 40 apart, so row i sits at y = 20 + 40*i; the fourth
        // covariate (i = 3) is placed at y = 140.
        int YPosition = 20;
        int YSpacing = 40;
        for(int i=0;i<NumCovariates;i++)
        {
            Labels[i] = new JLabel();
            STLayer TheLayer = (STLayer)MonteCarlo.GetCovariateLayer(i);
            String FileName = TheLayer.GetName();
            FileName = STFileUtil.GetFileNameFromPath(FileName, false);
            // Labels number rows from 1, while the arrays index them from 0.
            String Temp = (i+1) + ". " + FileName;
            Labels[i].setText(Temp);
            Labels[i].setName("Label_" + i);
            this.add(Labels[i]);
            Labels[i].setBounds(10, YPosition, 200, 20);
            
            XDistributions[i] = new JComboBox();
            XDistributions[i].setEditable(false);
            // The X combo offers only NONE, NORMAL and UNIFORM, while the Y combo below gets every
            // DISTRIBUTION value, including FILE.
            STNoiseInjection.DISTRIBUTION[] MyDistributionValues = {STNoiseInjection.DISTRIBUTION.NONE, STNoiseInjection.DISTRIBUTION.NORMAL, STNoiseInjection.DISTRIBUTION.UNIFORM};
            SetupComboBox(XDistributions[i], MyDistributionValues, true);
            // When the process already holds settings, the entry at each index must be non-null.
            // GetSettingsFromUI fills every index below NumCovariates, so arrays it produced meet
            // this.
            if (XSensitivityTestings != null)
                XDistributions[i].setSelectedItem(XSensitivityTestings[i].GetDistribution());
            else
                XDistributions[i].setSelectedIndex(0);
            this.add(XDistributions[i]);
            XDistributions[i].setBounds(210, YPosition, 100, 20);
            
            XMinimums[i] = new JTextField();
            // The fields show "0" when the process has no saved settings.
            Temp = "0";
            if (XSensitivityTestings != null)
                Temp = Double.toString(XSensitivityTestings[i].GetParam1());
            XMinimums[i].setText(Temp);
            this.add(XMinimums[i]);
            XMinimums[i].setBounds(320, YPosition, 100, 20);
            
            XMaximums[i] = new JTextField();
            Temp = "0";
            if (XSensitivityTestings != null)
                Temp = Double.toString(XSensitivityTestings[i].GetParam2());
            XMaximums[i].setText(Temp);
            this.add(XMaximums[i]);
            XMaximums[i].setBounds(430, YPosition, 100, 20);
            
            Temp = i + ". ";
            XDistributions[i].addActionListener(new java.awt.event.ActionListener()
            {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    UpdateEnabled();
                }
            }
            );
            
            
            // The Y controls repeat the X column positions shifted 400 pixels right, giving x =
            // 610, 720 and 830.
            int XOffset = 400;
            
            YDistributions[i] = new JComboBox();
            YDistributions[i].setEditable(false);
            SetupComboBox(YDistributions[i], STNoiseInjection.DISTRIBUTION.values(), true);
            if (YSensitivityTestings != null)
                YDistributions[i].setSelectedItem(YSensitivityTestings[i].GetDistribution());
            else
                YDistributions[i].setSelectedIndex(0);
            this.add(YDistributions[i]);
            YDistributions[i].setBounds(XOffset+210, YPosition, 100, 20);
            
            YMinimums[i] = new JTextField();
            Temp = "0";
            if (YSensitivityTestings != null)
                Temp = Double.toString(YSensitivityTestings[i].GetParam1());
            YMinimums[i].setText(Temp);
            this.add(YMinimums[i]);
            YMinimums[i].setBounds(XOffset+320, YPosition, 100, 20);
            
            YMaximums[i] = new JTextField();
            Temp = "0";
            if (YSensitivityTestings != null)
                Temp = Double.toString(YSensitivityTestings[i].GetParam2());
            YMaximums[i].setText(Temp);
            this.add(YMaximums[i]);
            YMaximums[i].setBounds(XOffset+430, YPosition, 100, 20);
            
            Temp = i + ". ";
            YDistributions[i].addActionListener(new java.awt.event.ActionListener()
            {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    UpdateEnabled();
                }
            }
            );
            
            YPosition += YSpacing;
        }
        
        // Runs once after all rows exist so the first enabled state matches the preselected
        // distributions. The listeners were added after those selections, so they only fire on
        // later changes.
        UpdateEnabled();
    }
    

    /** Overrides the SetSettingsToUI method in STControlPanel */
    @Override
    public void SetSettingsToUI() throws Exception
    {
        super.SetSettingsToUI();
        
        this.setBorder(BorderFactory.createEtchedBorder());
        // A null layout is required because every control is placed with setBounds; a layout
        // manager would override those positions.
        this.setLayout(null);
        
        SetupPanel();
    }

    
    /**
     * Rebuilds every STNoiseInjection from the fields. Covariate entries are replaced by new
     * objects; existing occurrence entries are updated in place, so their FilePath is kept.
     */
    @Override
    public void GetSettingsFromUI() throws Exception
    {
        super.GetSettingsFromUI();
        
        STMonteCarlo MonteCarlo = (STMonteCarlo) GetObject();
        STNoiseInjection[] XSensitivityTestings = MonteCarlo.GetXSensitivityTestings();
        STNoiseInjection[] YSensitivityTestings = MonteCarlo.GetYSensitivityTestings();
        int NumCovariates = MonteCarlo.GetNumCovariates();

        // Without saved settings, new arrays sized to the covariate count are created; an existing
        // array is reused and must be at least that long.
        if (XSensitivityTestings == null)
            XSensitivityTestings = new STNoiseInjection[NumCovariates];

        if (YSensitivityTestings == null)
            YSensitivityTestings = new STNoiseInjection[NumCovariates];

        for(int i=0;i<NumCovariates;i++)
        {
            // Every X entry is a fresh object, so the state of the previous one, such as a file
            // path or cached file values, is dropped.
            XSensitivityTestings[i] = new STNoiseInjection();
            // The boxes are not editable, so the selected item is always a distribution value.
            XSensitivityTestings[i].SetDistribution((STNoiseInjection.DISTRIBUTION)XDistributions[i].getSelectedItem());
            XSensitivityTestings[i].SetParam1(STStringUtil.ParseDouble(XMinimums[i].getText(), false));
            XSensitivityTestings[i].SetParam2(STStringUtil.ParseDouble(XMaximums[i].getText(), false));
            
            if (YSensitivityTestings[i] == null)
                YSensitivityTestings[i] = new STNoiseInjection();
            // SetDistribution clears the reused entry's cached file values, so the next FILE
            // injection reads its file again.
            YSensitivityTestings[i].SetDistribution((STNoiseInjection.DISTRIBUTION)YDistributions[i].getSelectedItem());
            YSensitivityTestings[i].SetParam1(STStringUtil.ParseDouble(YMinimums[i].getText(), false));
            YSensitivityTestings[i].SetParam2(STStringUtil.ParseDouble(YMaximums[i].getText(), false));
        }
        
        MonteCarlo.SetXSensitivityTestings(XSensitivityTestings);
        MonteCarlo.SetYSensitivityTestings(YSensitivityTestings);
    }
}
