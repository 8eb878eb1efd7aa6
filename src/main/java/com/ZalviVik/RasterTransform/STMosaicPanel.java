package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Settings.STProcessPanel;

/**
 * Settings panel for STMosaic with input and output path fields and browse buttons.
 */
public class STMosaicPanel extends STProcessPanel {
    private javax.swing.JButton Button_Destin_Browse;
    private javax.swing.JButton Button_Input_0;
    private javax.swing.JTextField Input_0;
    private javax.swing.JTextField Output_0;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;

    /**
     * Shows the process's input and output folders in the fields.
     */
    @Override
    public void SetSettingsToUI( ) throws Exception {
        super.SetSettingsToUI( );
        STMosaic TheProcess = (STMosaic)GetObject( );
        Input_0.setText( TheProcess.TheInputPath );
        Output_0.setText( TheProcess.TheOutputPath );
    }

    /**
     * Hands the input and output folders in the fields to the process.
     */
    @Override
    public void GetSettingsFromUI( ) throws Exception {
        super.GetSettingsFromUI( );
        STMosaic TheProcess = (STMosaic)GetObject( );
        TheProcess.SetInputPath( Input_0.getText( ) );
        TheProcess.SetOutputPath( Output_0.getText( ) );
    }

    /** Creates new form STMosaicPanel */
    public STMosaicPanel( ) {
        initComponents( );
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabel17 = new javax.swing.JLabel();
        Button_Destin_Browse = new javax.swing.JButton();
        Output_0 = new javax.swing.JTextField();
        jLabel18 = new javax.swing.JLabel();
        Button_Input_0 = new javax.swing.JButton();
        Input_0 = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();

        jLabel17.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/RasterTransform/Bundle"); // NOI18N
        jLabel17.setText(bundle.getString("STMosaicPanel.jLabel17.text")); // NOI18N
        add(jLabel17);
        jLabel17.setBounds(20, 180, 140, 20);

        // The icon loads from the classpath; a missing resource gives null and the ImageIcon
        // constructor throws.
        Button_Destin_Browse.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
        Button_Destin_Browse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_Destin_BrowseActionPerformed(evt);
            }
        });
        add(Button_Destin_Browse);
        Button_Destin_Browse.setBounds(490, 170, 40, 30);
        add(Output_0);
        Output_0.setBounds(160, 180, 320, 20);

        jLabel18.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel18.setText(bundle.getString("STMosaicPanel.jLabel18.text")); // NOI18N
        add(jLabel18);
        jLabel18.setBounds(20, 30, 140, 20);

        Button_Input_0.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
        Button_Input_0.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_Input_0ActionPerformed(evt);
            }
        });
        add(Button_Input_0);
        Button_Input_0.setBounds(490, 20, 40, 30);
        add(Input_0);
        Input_0.setBounds(160, 30, 320, 20);

        jLabel1.setText(bundle.getString("STMosaicPanel.jLabel1.text")); // NOI18N
        add(jLabel1);
        jLabel1.setBounds(30, 70, 100, 20);

        jLabel2.setText(bundle.getString("STMosaicPanel.jLabel2.text")); // NOI18N
        add(jLabel2);
        jLabel2.setBounds(490, 110, 90, 20);

        jLabel3.setText(bundle.getString("STMosaicPanel.jLabel3.text")); // NOI18N
        add(jLabel3);
        jLabel3.setBounds(350, 110, 90, 20);

        jLabel4.setText(bundle.getString("STMosaicPanel.jLabel4.text")); // NOI18N
        add(jLabel4);
        jLabel4.setBounds(350, 80, 90, 20);

        jLabel5.setText(bundle.getString("STMosaicPanel.jLabel5.text")); // NOI18N
        add(jLabel5);
        jLabel5.setBounds(490, 80, 90, 20);
    }

    /**
     * Picks the output path in save mode, written into Output_0.
     */
    private void Button_Destin_BrowseActionPerformed(java.awt.event.ActionEvent evt) {
        Browse( Output_0, STIO.MODE.SAVE );
    }

    /**
     * Picks the input path in load mode, written into Input_0.
     */
    private void Button_Input_0ActionPerformed(java.awt.event.ActionEvent evt) {
        Browse( Input_0, STIO.MODE.LOAD );
    }
}
