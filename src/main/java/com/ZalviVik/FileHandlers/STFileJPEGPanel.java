/*
 * A Swing panel that edits an STFileJPEG's quality with a slider. SetSettingsToUI copies the
 * handler's 0-1 value into the slider as 0-100, and GetSettingsFromUI copies the slider value back
 * divided by 100. Both methods call the parent method first and cast GetObject() to STFileJPEG, so
 * the panel must be bound to a JPEG handler.
 */
package com.ZalviVik.FileHandlers;

import com.ZalviVik.Settings.STProcessPanel;

import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JSlider;

/**
 * Settings panel for STFileJPEG class.
 */
public class STFileJPEGPanel extends STProcessPanel

{
    /**
     * SetSettingsToUI Method
     * Sets member vars to UI.
     */
    public void SetSettingsToUI() throws Exception
    {
            super.SetSettingsToUI();//do this FIRST

            STFileJPEG TheProcess = (STFileJPEG)GetObject();

            // Multiplying by 100 and truncating turns 0.5 into 50 and 0.555 into 55.
            Quality.setValue((int)(TheProcess.GetQuality()*100));
    }
    /**
     * GetSettingsFromUI Method
     * Gets member vars from UI.
     */
    public void GetSettingsFromUI() throws Exception
    {
            super.GetSettingsFromUI();//do this FIRST

            STFileJPEG TheProcess = (STFileJPEG)GetObject();

            // Dividing by 100f keeps the fraction, so 73 becomes 0.73; integer division would give
            // 0.
            TheProcess.SetQuality(Quality.getValue()/100f);
    }

    /**
     * STFileJPEGPanel Method
     * Constructor.
     */
    public STFileJPEGPanel()
    {
        initComponents();
    }
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jLabel1 = new javax.swing.JLabel();
        // A default JSlider runs from 0 to 100, the range that both conversions assume.
        Quality = new javax.swing.JSlider();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/FileHandlers/Bundle");
        jLabel1.setText(bundle.getString("STFileJPEGPanel.jLabel1.text"));
        add(jLabel1);
        jLabel1.setBounds(50, 70, 120, 20);

        add(Quality);
        Quality.setBounds(180, 70, 370, 24);

        jLabel2.setText(bundle.getString("STFileJPEGPanel.jLabel2.text"));
        add(jLabel2);
        jLabel2.setBounds(410, 100, 160, 20);

        jLabel3.setText(bundle.getString("STFileJPEGPanel.jLabel3.text"));
        add(jLabel3);
        jLabel3.setBounds(170, 100, 160, 20);
    }//GEN-END:initComponents
    //=============================================================================
    // MARK: -
    //=============================================================================
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JSlider Quality;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    // End of variables declaration//GEN-END:variables
}
