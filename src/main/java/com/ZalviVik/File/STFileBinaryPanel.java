/*
 * Provides the Swing settings panel for an STFileBinary process and moves its options between the
 * process object and the controls. SetSettingsToUI copies the mask-file, PRJ and no-data flags
 * into check boxes. It also formats the stored no-data value to suit the data type of the first
 * input raster layer. GetSettingsFromUI does the reverse, parsing the text field back to a double
 * before calling Check on the process. initComponents builds the controls with absolute positions
 * and labels them from a resource bundle.
 */
package com.ZalviVik.File;

import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Utility.STStringUtil;

public class STFileBinaryPanel extends STProcessPanel
{

    /**
     * Calls the base class first so its shared fields are filled before the binary-specific ones.
     * The cast requires the panel's bound object to be an STFileBinary, otherwise a
     * ClassCastException is thrown.
     */
    public void SetSettingsToUI() throws Exception
    {
        super.SetSettingsToUI();
        STFileBinary TheProcess = (STFileBinary) GetObject();
        MaskFileCheckBox.setSelected(TheProcess.GetMaskFile());
        WritePRJFileCheckBox2.setSelected(TheProcess.GetWritePRJFile());
        UseNoDataValueCheckBox.setSelected(TheProcess.GetUseNoDataValue());

        // When the first input is absent or is not a raster layer, the no-data text field keeps
        // whatever text it already held.
        if ((TheProcess.GetInput(0) != null) && (TheProcess.GetInput(0) instanceof STLayerRaster))
        {
            STLayerRaster TheLayer = (STLayerRaster) TheProcess.GetInput(0);
            STRaster.DATA_TYPE DataType = TheLayer.GetDataType();
            double NoDataValue = TheProcess.GetNoDataValue();
            // "0" is what remains for any data type that no case below handles, since the default
            // branch sets nothing.
            String NoDataString = "0";
            switch (DataType)
            {
                case UINT8:
                    // For UINT8 the accepted range is 0 to 255. Anything outside it shows
                    // "0".
                    if ((NoDataValue < 0) || (NoDataValue > 255))
                    {
                        NoDataString = "0";
                    } else
                    {
                        // The int cast drops the fraction toward zero, so a stored 12.7 is shown
                        // as "12".
                        NoDataString = Integer.toString((int) NoDataValue);
                    }
                    break;
                // Same rule with the 16-bit unsigned range, for example 70000 is out of range and
                // shows "0".
                case UINT16:
                    if ((NoDataValue < 0) || (NoDataValue > 65535))
                    {
                        NoDataString = "0";
                    } else
                    {
                        NoDataString = Integer.toString((int) NoDataValue);
                    }
                    break;
                // The signed integer types fall back to "-9999" rather than "0" when the value is
                // out of range. For example, 40000 shows "-9999".
                case INT16:
                    if ((NoDataValue < -32768) || (NoDataValue > 32767))
                    {
                        NoDataString = "-9999";
                    } else
                    {
                        NoDataString = Integer.toString((int) NoDataValue);
                    }
                    break;
                // The bounds are compared as doubles, so any value inside the int range survives
                // the later cast without wrapping.
                case INT32:
                    if ((NoDataValue < -2147483648) || (NoDataValue > 2147483647))
                    {
                        NoDataString = "-9999";
                    } else
                    {
                        NoDataString = Integer.toString((int) NoDataValue);
                    }
                    break;
                // A value beyond float range, such as 1e39, shows "-9999". NaN fails both
                // comparisons, so it passes through and is shown as "NaN".
                case FLOAT32:
                    if ((NoDataValue < -Float.MAX_VALUE) || (NoDataValue > Float.MAX_VALUE))
                    {
                        NoDataString = "-9999";
                    } else
                    {
                        NoDataString = Float.toString((float) NoDataValue);
                    }
                    break;
                // Only infinities fall outside this range, and NaN again reaches the else branch.
                case FLOAT64:
                    if ((NoDataValue < -Double.MAX_VALUE) || (NoDataValue > Double.MAX_VALUE))
                    {
                        NoDataString = "-9999";
                    } else
                    {
                        NoDataString = Double.toString(NoDataValue);
                    }
                    break;
                default:
            }
            NoDataValueFieldText.setText(NoDataString);
        }
    }

    /**
     * Each setter runs before Check, so Check sees all of the new values together. Any exception
     * raised by parsing or by Check propagates to the caller.
     */
    public void GetSettingsFromUI() throws Exception
    {
        super.GetSettingsFromUI();
        STFileBinary TheProcess = (STFileBinary) GetObject();
        TheProcess.SetMaskFile(MaskFileCheckBox.isSelected());
        TheProcess.SetWritePRJFile(WritePRJFileCheckBox2.isSelected());
        TheProcess.SetUseNoDataValue(UseNoDataValueCheckBox.isSelected());
        // The no-data value is stored even when the use-no-data box is unticked. The text is
        // parsed by STStringUtil.ParseDouble with its second argument set to false.
        TheProcess.SetNoDataValue(STStringUtil.ParseDouble(NoDataValueFieldText.getText(), false));
        TheProcess.Check();
    }
    
    /**
     * The controls must exist before SetSettingsToUI or GetSettingsFromUI touch them, so the
     * constructor builds them at once.
     */
    public STFileBinaryPanel()
    {
        initComponents();
    }

    /**
     * Inner panels use a null layout, so each child appears only where its setBounds call places
     * it.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        WritePRJFileCheckBox1 = new javax.swing.JCheckBox();
        jLabel2 = new javax.swing.JLabel();
        NoDataValueFieldText = new javax.swing.JTextField();
        UseNoDataValueCheckBox = new javax.swing.JCheckBox();
        MaskFileCheckBox = new javax.swing.JCheckBox();
        jPanel3 = new javax.swing.JPanel();
        WritePRJFileCheckBox2 = new javax.swing.JCheckBox();
        jLabel3 = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();
        WritePRJFileCheckBox3 = new javax.swing.JCheckBox();
        jLabel4 = new javax.swing.JLabel();

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel1.setLayout(null);

        // All visible texts come from this bundle, and a missing key throws
        // MissingResourceException while the panel is being built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/File/Bundle");
        jLabel1.setText(bundle.getString("STFileBinaryPanel.jLabel1.text"));
        jPanel1.add(jLabel1);
        jLabel1.setBounds(10, 10, 230, 20);

        jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel2.setLayout(null);

        jPanel2.add(WritePRJFileCheckBox1);
        WritePRJFileCheckBox1.setBounds(30, 40, 290, 21);

        jPanel2.add(jLabel2);
        jLabel2.setBounds(10, 10, 230, 20);

        jPanel1.add(jPanel2);
        jPanel2.setBounds(30, 190, 400, 130);

        jPanel1.add(NoDataValueFieldText);
        NoDataValueFieldText.setBounds(170, 30, 130, 20);

        UseNoDataValueCheckBox.setText(bundle.getString("STFileBinaryPanel.UseNoDataValueCheckBox.text"));
        jPanel1.add(UseNoDataValueCheckBox);
        UseNoDataValueCheckBox.setBounds(20, 30, 140, 23);

        MaskFileCheckBox.setText(bundle.getString("STFileBinaryPanel.MaskFileCheckBox.text"));
        jPanel1.add(MaskFileCheckBox);
        MaskFileCheckBox.setBounds(20, 60, 230, 23);

        // The first group sits at (20,20), and the PRJ group below is placed at (20,160), each 400
        // by 130.
        add(jPanel1);
        jPanel1.setBounds(20, 20, 400, 130);

        jPanel3.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel3.setLayout(null);

        WritePRJFileCheckBox2.setText(bundle.getString("STFileBinaryPanel.WritePRJFileCheckBox2.text"));
        jPanel3.add(WritePRJFileCheckBox2);
        WritePRJFileCheckBox2.setBounds(20, 40, 290, 23);

        jLabel3.setText(bundle.getString("STFileBinaryPanel.jLabel3.text"));
        jPanel3.add(jLabel3);
        jLabel3.setBounds(10, 10, 230, 20);

        jPanel4.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel4.setLayout(null);

        jPanel4.add(WritePRJFileCheckBox3);
        WritePRJFileCheckBox3.setBounds(30, 40, 290, 21);

        jPanel4.add(jLabel4);
        jLabel4.setBounds(10, 10, 230, 20);

        jPanel3.add(jPanel4);
        jPanel4.setBounds(30, 190, 400, 130);

        add(jPanel3);
        jPanel3.setBounds(20, 160, 400, 130);

    }//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox MaskFileCheckBox;
    /**
     * Holds the no-data value as text, formatted by SetSettingsToUI and parsed back by
     * GetSettingsFromUI.
     */
    private javax.swing.JTextField NoDataValueFieldText;
    private javax.swing.JCheckBox UseNoDataValueCheckBox;
    private javax.swing.JCheckBox WritePRJFileCheckBox1;
    /**
     * This is the check box bound to the process's WritePRJFile setting.
     */
    private javax.swing.JCheckBox WritePRJFileCheckBox2;
    private javax.swing.JCheckBox WritePRJFileCheckBox3;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    // End of variables declaration//GEN-END:variables

}
