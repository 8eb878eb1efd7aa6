/*
 * Shows the application's About dialog, with the logo on the left and text from the package
 * resource bundle on the right, plus a "show on launch" check box and a close button. The
 * constructor builds the widgets, then loads the check box state from the application preferences.
 * Pressing the button writes that state back and closes the dialog, so the preference changes only
 * through the button.
 */
package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STPreferences;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STReport;

import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class STBlueSprayAboutBox extends STBaseDialog {

    /**
     * Starts from the preference read in the constructor, and its state is stored only when the
     * close button is pressed.
     */
    private JCheckBox ShowDialog;
    private JButton jButton1;
    private JLabel jLabel1;

    public STBlueSprayAboutBox(Frame parent) throws Exception {
        // initComponents must run before the default button and the check box are set, because
        // both fields are created there.
        super(parent,true,null);     
	initComponents();
	
	UpdateBounds();
        
        // Enter presses the close button, which also saves the check box state.
        getRootPane().setDefaultButton(jButton1);
	
	ShowDialog.setSelected(STApp.GetPreferences().GetShowAboutOnLaunch());
    }

    private void initComponents() {
        JLabel appTitleLabel = new javax.swing.JLabel();
        JLabel versionLabel = new javax.swing.JLabel();
        JLabel appVersionLabel = new javax.swing.JLabel();
        JLabel appVendorLabel = new javax.swing.JLabel();
        JLabel appDescLabel = new javax.swing.JLabel();
        JLabel versionLabel1 = new javax.swing.JLabel();
        ShowDialog = new javax.swing.JCheckBox();
        jLabel1 = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setModal(true);
        setResizable(false);
        // With a null layout, each component is placed by the absolute setBounds calls below: the
        // logo spans x 0 to 230 and the text starts at x 240.
        getContentPane().setLayout(null);

        getContentPane().add(appTitleLabel);
        // This label has zero width and height, so it takes no visible space.
        appTitleLabel.setBounds(240, 10, 0, 0);

        // getBundle throws MissingResourceException if the bundle cannot be found, and getString
        // does the same for a missing key, so every text key below must exist in the bundle.
        ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/BlueSpray/Bundle");
        versionLabel.setText(bundle.getString("STBlueSprayAboutBox.versionLabel.text")); // NOI18N
        getContentPane().add(versionLabel);
        versionLabel.setBounds(240, 180, 110, 20);

        appVersionLabel.setText(bundle.getString("STBlueSprayAboutBox.appVersionLabel.text")); // NOI18N
        getContentPane().add(appVersionLabel);
        appVersionLabel.setBounds(360, 150, 170, 20);

        appVendorLabel.setText(bundle.getString("STBlueSprayAboutBox.appVendorLabel.text")); // NOI18N
        getContentPane().add(appVendorLabel);
        appVendorLabel.setBounds(360, 180, 220, 50);

        appDescLabel.setText(bundle.getString("STBlueSprayAboutBox.appDescLabel.text")); // NOI18N
        appDescLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        getContentPane().add(appDescLabel);
        appDescLabel.setBounds(240, 40, 310, 100);

        versionLabel1.setText(bundle.getString("STBlueSprayAboutBox.versionLabel1.text")); // NOI18N
        getContentPane().add(versionLabel1);
        versionLabel1.setBounds(240, 150, 110, 20);

        ShowDialog.setText(bundle.getString("STBlueSprayAboutBox.ShowDialog.text")); // NOI18N
        getContentPane().add(ShowDialog);
        ShowDialog.setBounds(250, 240, 190, 20);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        
        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/BlueSpray/resources/MediumLogo.png"))); // NOI18N
        jLabel1.setAlignmentY(0.0F);
        jLabel1.setName("jLabel1"); // NOI18N
        getContentPane().add(jLabel1);
        jLabel1.setBounds(0, 0, 230, 260);

        jButton1.setText(bundle.getString("STBlueSprayAboutBox.jButton1.text")); // NOI18N
        
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        
        getContentPane().add(jButton1);
        jButton1.setBounds(445, 240, 60, 20);

        pack();

    }

    /**
     * The preference is saved before the dialog is disposed; if the preferences call throws, the
     * error is reported and the dialog stays open.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            
            STPreferences ThePreferences = STApp.GetPreferences();
            ThePreferences.SetShowAboutOnLaunch(ShowDialog.isSelected());
            
            dispose();
            
        } catch (Exception e) {
            STReport.Error(e);
        }
    }

}
