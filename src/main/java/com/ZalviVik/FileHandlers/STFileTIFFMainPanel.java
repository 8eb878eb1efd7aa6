/*
 * Binds the main TIFF output options of an STFileTIFF object to Swing controls: a mask check box,
 * a three-way compression choice, and check boxes for GeoTIFF tie-point tags, GeoTIFF
 * reference-system tags and a world file. SetSettingsToUI reads the object into the controls, and
 * GetSettingsFromUI writes the controls back. Each of them runs after the superclass call and
 * casts GetObject() to STFileTIFF. The combo index and the stored TIFF compression code are
 * translated in both directions: index 0 to code 1, index 1 to code 5, index 2 to code 7.
 * initComponents creates the controls with fixed pixel bounds and text from the FileHandlers
 * resource bundle.
 */
package com.ZalviVik.FileHandlers;

import com.ZalviVik.Settings.STProcessPanel;

public class STFileTIFFMainPanel extends STProcessPanel {
    
        /**
         * The booleans copy straight across; only compression needs a translation between the
         * stored code and the list position.
         */
        @Override
    public void SetSettingsToUI() throws Exception {
        super.SetSettingsToUI();
        
        STFileTIFF TheProcess = (STFileTIFF)GetObject();
        
        UseMaskCheckBox.setSelected(TheProcess.GetIncludeMask());

        // TIFF compression codes: 1 = none, 5 = LZW, 7 = JPEG
        int CompressionType1 = TheProcess.GetCompressionType();
        // These are three independent checks. A code other than 1, 5 or 7 matches none of them, so
        // the combo keeps whatever it already showed, which on a fresh panel is the first item,
        // selected by its DefaultComboBoxModel.
        if (CompressionType1 == 1) {
            CompressionType.setSelectedIndex(0);
        }
        if (CompressionType1 == 5) {
            CompressionType.setSelectedIndex(1);
        }
        if (CompressionType1 == 7) {
            CompressionType.setSelectedIndex(2);
        }

        GeoTIFFTiePoints.setSelected(TheProcess.GetWriteGeoTIFFTiePointTags());
        GeoTIFFReferenceSystemTags.setSelected(TheProcess.GetWriteGeoTIFFReferenceSystemTags());
        WorldFile.setSelected(TheProcess.GetWriteWorldFile());        
    }
    
    @Override
    public void GetSettingsFromUI() throws Exception {
        super.GetSettingsFromUI();
        
        STFileTIFF TheProcess = (STFileTIFF)GetObject();
        
        TheProcess.SetIncludeMask(UseMaskCheckBox.isSelected());
        
        // Any index other than 1 or 2 stores code 1: index 0, the blank fourth item at index 3,
        // and -1 when nothing is selected. For example, choosing the LZW item (index 1) stores 5,
        // and reading 5 back selects index 1 again.
        if (CompressionType.getSelectedIndex() == 1) {
            TheProcess.SetCompressionType(5);
        } else if (CompressionType.getSelectedIndex() == 2) {
            TheProcess.SetCompressionType(7);
        } else {
            TheProcess.SetCompressionType(1);
        }
        
        // Each check box state is stored as it is; none of these three options is checked against
        // another here.
        TheProcess.SetWriteGeoTIFFTiePointTags(GeoTIFFTiePoints.isSelected());
        TheProcess.SetWriteGeoTIFFReferenceSystemTags(GeoTIFFReferenceSystemTags.isSelected());
        TheProcess.SetWriteWorldFile(WorldFile.isSelected());
    }

    /**
     * Creates new form STFileTIFFMainPanel
     */
    public STFileTIFFMainPanel() {
        // initComponents must run before either settings method, because both of them use the
        // controls it creates.
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        CompressionType = new javax.swing.JComboBox<>();
        jLabel1 = new javax.swing.JLabel();
        UseMaskCheckBox = new javax.swing.JCheckBox();
        GeoTIFFTiePoints = new javax.swing.JCheckBox();
        WorldFile = new javax.swing.JCheckBox();
        jLabel11 = new javax.swing.JLabel();
        GeoTIFFReferenceSystemTags = new javax.swing.JCheckBox();
        jLabel13 = new javax.swing.JLabel();
        jLabel14 = new javax.swing.JLabel();
        jLabel16 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextPane1 = new javax.swing.JTextPane();

        // The index mapping depends on this item order, so inserting or reordering entries changes
        // which code is saved. The fourth entry, a single space, has no code of its own and is
        // saved as 1.
        CompressionType.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "None: best for complicated maps", "LZW: best for maps with many areas with solid colors", "JPEG: best for photographic images", " " }));
        add(CompressionType);
        CompressionType.setBounds(320, 150, 250, 22);

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/FileHandlers/Bundle"); // NOI18N
        jLabel1.setText(bundle.getString("STFileTIFFMainPanel.jLabel1.text")); // NOI18N
        add(jLabel1);
        jLabel1.setBounds(280, 150, 30, 20);

        UseMaskCheckBox.setText(bundle.getString("STFileTIFFMainPanel.UseMaskCheckBox.text")); // NOI18N
        add(UseMaskCheckBox);
        UseMaskCheckBox.setBounds(270, 50, 140, 23);

        GeoTIFFTiePoints.setText(bundle.getString("STFileTIFFMainPanel.GeoTIFFTiePoints.text")); // NOI18N
        add(GeoTIFFTiePoints);
        GeoTIFFTiePoints.setBounds(40, 80, 190, 23);

        WorldFile.setText(bundle.getString("STFileTIFFMainPanel.WorldFile.text")); // NOI18N
        add(WorldFile);
        WorldFile.setBounds(40, 50, 150, 23);

        jLabel11.setText(bundle.getString("STFileTIFFMainPanel.jLabel11.text")); // NOI18N
        add(jLabel11);
        jLabel11.setBounds(250, 120, 150, 20);

        GeoTIFFReferenceSystemTags.setText(bundle.getString("STFileTIFFMainPanel.GeoTIFFReferenceSystemTags.text")); // NOI18N
        add(GeoTIFFReferenceSystemTags);
        GeoTIFFReferenceSystemTags.setBounds(40, 150, 190, 23);

        jLabel13.setText(bundle.getString("STFileTIFFMainPanel.jLabel13.text")); // NOI18N
        add(jLabel13);
        jLabel13.setBounds(20, 120, 150, 20);

        jLabel14.setText(bundle.getString("STFileTIFFMainPanel.jLabel14.text")); // NOI18N
        add(jLabel14);
        jLabel14.setBounds(260, 20, 150, 20);

        jLabel16.setText(bundle.getString("STFileTIFFMainPanel.jLabel16.text")); // NOI18N
        add(jLabel16);
        jLabel16.setBounds(20, 20, 150, 20);

        // The pane only shows a bundle note: it is non-editable, disabled, unfocusable and
        // transparent, and it sits in a scroll pane at the bottom of the panel, at y=210.
        jTextPane1.setEditable(false);
        jTextPane1.setBorder(null);
        jTextPane1.setText(bundle.getString("STFileTIFFMainPanel.jTextPane1.text")); // NOI18N
        jTextPane1.setEnabled(false);
        jTextPane1.setFocusCycleRoot(false);
        jTextPane1.setFocusable(false);
        jTextPane1.setOpaque(false);
        jTextPane1.setRequestFocusEnabled(false);
        jScrollPane1.setViewportView(jTextPane1);

        add(jScrollPane1);
        jScrollPane1.setBounds(10, 210, 590, 40);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JComboBox CompressionType;
    private javax.swing.JCheckBox GeoTIFFReferenceSystemTags;
    private javax.swing.JCheckBox GeoTIFFTiePoints;
    private javax.swing.JCheckBox UseMaskCheckBox;
    private javax.swing.JCheckBox WorldFile;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextPane jTextPane1;
    // End of variables declaration//GEN-END:variables
}
