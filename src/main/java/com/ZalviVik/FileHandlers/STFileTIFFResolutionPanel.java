/*
 * Edits the resolution unit and the horizontal and vertical resolution of an STFileTIFF object.
 * The unit combo is offset by one from the RESOLUTION enum: combo index i stands for
 * RESOLUTION.values()[i+1], so the enum's first constant has no item. A resolution of -1 means
 * unset and shows as an empty field. A field that is blank after trimming stores -1, and any other
 * text is parsed with STStringUtil.ParseDouble. Both settings methods call the superclass version
 * first and cast GetObject() to STFileTIFF.
 */
package com.ZalviVik.FileHandlers;

import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Utility.STStringUtil;

public class STFileTIFFResolutionPanel extends STProcessPanel {
    
    @Override
    public void SetSettingsToUI() throws Exception {
        super.SetSettingsToUI();
        
        STFileTIFF TheProcess = (STFileTIFF)GetObject();
        
        // ordinal()-1 maps the second enum constant to item 0. If the object holds the first
        // constant, the index is -1, which JComboBox accepts by clearing the selection.
        ResolutionUnits.setSelectedIndex(TheProcess.GetResolutionUnit().ordinal()-1);
        // The test is an exact comparison with -1; any other value, including 0, is shown through
        // Double.toString, for example 300 as "300.0".
        if (TheProcess.GetResolutionX() == -1) {
            ResolutionX.setText("");
        } else {
            ResolutionX.setText(Double.toString(TheProcess.GetResolutionX()));
        }
        if (TheProcess.GetResolutionY() == -1) {
            ResolutionY.setText("");
        } else {
            ResolutionY.setText(Double.toString(TheProcess.GetResolutionY()));
        }
    }

    @Override
    public void GetSettingsFromUI() throws Exception {
        super.GetSettingsFromUI();
        
        STFileTIFF TheProcess = (STFileTIFF)GetObject();
        // The try covers the three setters in order. If parsing Y throws, the unit and X are
        // already written, and the exception ends here without reaching the caller.
        try {
            // With no selection, getSelectedIndex returns -1, so values()[0], the constant without
            // an item, is stored. Selecting Inches (index 1) stores values()[2].
            TheProcess.SetResolutionUnit(STFileTIFF.RESOLUTION.values()[ResolutionUnits.getSelectedIndex()+1]);
            // Only this emptiness check trims; ParseDouble receives the untrimmed field text.
            if (ResolutionX.getText().trim().equals("")) {
                TheProcess.SetResolutionX(-1);
            } else {
                TheProcess.SetResolutionX(STStringUtil.ParseDouble(ResolutionX.getText(),false));
            }
            if (ResolutionY.getText().trim().equals("")) {
                TheProcess.SetResolutionY(-1);
            } else {
                TheProcess.SetResolutionY(STStringUtil.ParseDouble(ResolutionY.getText(),false));
            }
        } catch (Exception exc) {
            
        }
    }
    
    /**
     * Creates new form STFileTIFFResolutionPanel
     */
    public STFileTIFFResolutionPanel() {
        // initComponents must run before the settings methods, which use the combo and text fields
        // it creates.
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        ResolutionUnits = new javax.swing.JComboBox<>();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        ResolutionY = new javax.swing.JTextField();
        ResolutionX = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        jLabel15 = new javax.swing.JLabel();

        // These three items must stay in the same order as the enum constants after the first one,
        // or the offset of one will map to the wrong unit.
        ResolutionUnits.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "None", "Inches", "Centimeters" }));
        add(ResolutionUnits);
        ResolutionUnits.setBounds(150, 60, 160, 22);

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/FileHandlers/Bundle"); // NOI18N
        jLabel2.setText(bundle.getString("STFileTIFFResolutionPanel.jLabel2.text")); // NOI18N
        add(jLabel2);
        jLabel2.setBounds(60, 60, 90, 20);

        jLabel3.setText(bundle.getString("STFileTIFFResolutionPanel.jLabel3.text")); // NOI18N
        add(jLabel3);
        jLabel3.setBounds(40, 100, 110, 20);

        jLabel4.setText(bundle.getString("STFileTIFFResolutionPanel.jLabel4.text")); // NOI18N
        add(jLabel4);
        jLabel4.setBounds(20, 20, 300, 20);
        add(ResolutionY);
        ResolutionY.setBounds(150, 140, 160, 20);
        add(ResolutionX);
        ResolutionX.setBounds(150, 100, 160, 20);

        jLabel5.setText(bundle.getString("STFileTIFFResolutionPanel.jLabel5.text")); // NOI18N
        add(jLabel5);
        jLabel5.setBounds(50, 140, 100, 20);

        jLabel15.setText(bundle.getString("STFileTIFFResolutionPanel.jLabel15.text")); // NOI18N
        add(jLabel15);
        jLabel15.setBounds(20, 200, 480, 20);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JComboBox ResolutionUnits;
    private javax.swing.JTextField ResolutionX;
    private javax.swing.JTextField ResolutionY;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    // End of variables declaration//GEN-END:variables
}
