package com.ZalviVik.FileHandlers;

import com.ZalviVik.Settings.STProcessPanel;

public class STFileTIFFCommentPanel extends STProcessPanel {
    
    @Override
    public void SetSettingsToUI() throws Exception {
        super.SetSettingsToUI();
        
        // The cast throws ClassCastException if the panel's object is of another type, and the
        // getter calls below need GetObject() to return a non-null object.
        STFileTIFF TheProcess = (STFileTIFF)GetObject();
        
        // Any of these getters may return null, and setText(null) just empties the field, so an
        // unset value round-trips as a blank field and then back to null.
        Software.setText(TheProcess.GetSoftware());
        Artist.setText(TheProcess.GetArtist());
        Description.setText(TheProcess.GetDescription());
        CreationDateTime.setText(TheProcess.GetCreationDateTime());
        Copyright.setText(TheProcess.GetCopyright());
    }
    
    @Override
    public void GetSettingsFromUI() throws Exception {
        super.GetSettingsFromUI();
        
        STFileTIFF TheProcess = (STFileTIFF)GetObject();
        
        // Only an exactly empty string becomes null; the comparison is not trimmed, so a field
        // holding only spaces is stored as those spaces rather than as null.
        if (Software.getText().equals("")) {
            TheProcess.SetSoftware(null);
        } else {
            TheProcess.SetSoftware(Software.getText());
        }
        if (Artist.getText().equals("")) {
            TheProcess.SetArtist(null);
        } else {
            TheProcess.SetArtist(Artist.getText());
        }
        if (Description.getText().equals("")) {
            TheProcess.SetDescription(null);
        } else {
            TheProcess.SetDescription(Description.getText());
        }
        if (CreationDateTime.getText().equals("")) {
            TheProcess.SetCreationDateTime(null);
        } else {
            TheProcess.SetCreationDateTime(CreationDateTime.getText());
        }
        if (Copyright.getText().equals("")) {
            TheProcess.SetCopyright(null);
        } else {
            TheProcess.SetCopyright(Copyright.getText());
        }
    }

    /**
     * Creates new form STFileTIFFCommentPanel
     */
    public STFileTIFFCommentPanel() {
        // initComponents must run here, before SetSettingsToUI or GetSettingsFromUI can be called,
        // since both dereference the text fields it creates.
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel6 = new javax.swing.JLabel();
        Description = new javax.swing.JTextField();
        jLabel7 = new javax.swing.JLabel();
        Artist = new javax.swing.JTextField();
        jLabel8 = new javax.swing.JLabel();
        Copyright = new javax.swing.JTextField();
        jLabel9 = new javax.swing.JLabel();
        Software = new javax.swing.JTextField();
        jLabel10 = new javax.swing.JLabel();
        CreationDateTime = new javax.swing.JTextField();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextPane2 = new javax.swing.JTextPane();

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/FileHandlers/Bundle"); // NOI18N
        jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel6.setText(bundle.getString("STFileTIFFCommentPanel.jLabel6.text")); // NOI18N
        add(jLabel6);
        jLabel6.setBounds(20, 100, 120, 20);
        add(Description);
        Description.setBounds(140, 100, 440, 20);

        jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel7.setText(bundle.getString("STFileTIFFCommentPanel.jLabel7.text")); // NOI18N
        add(jLabel7);
        jLabel7.setBounds(20, 60, 120, 20);
        add(Artist);
        Artist.setBounds(140, 60, 440, 20);

        jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel8.setText(bundle.getString("STFileTIFFCommentPanel.jLabel8.text")); // NOI18N
        add(jLabel8);
        jLabel8.setBounds(20, 140, 120, 20);
        add(Copyright);
        Copyright.setBounds(140, 140, 440, 20);

        jLabel9.setText(bundle.getString("STFileTIFFCommentPanel.jLabel9.text")); // NOI18N
        add(jLabel9);
        jLabel9.setBounds(90, 20, 50, 20);
        add(Software);
        Software.setBounds(140, 20, 440, 20);

        jLabel10.setText(bundle.getString("STFileTIFFCommentPanel.jLabel10.text")); // NOI18N
        add(jLabel10);
        jLabel10.setBounds(20, 180, 120, 20);
        add(CreationDateTime);
        CreationDateTime.setBounds(140, 180, 440, 20);

        // The text pane only displays a note from the bundle: it is non-editable, disabled,
        // unfocusable and transparent, and its scroll pane sits under the last row at y=220.
        jTextPane2.setEditable(false);
        jTextPane2.setBorder(null);
        jTextPane2.setText(bundle.getString("STFileTIFFCommentPanel.jTextPane2.text")); // NOI18N
        jTextPane2.setEnabled(false);
        jTextPane2.setFocusCycleRoot(false);
        jTextPane2.setFocusable(false);
        jTextPane2.setOpaque(false);
        jTextPane2.setRequestFocusEnabled(false);
        jScrollPane2.setViewportView(jTextPane2);

        add(jScrollPane2);
        jScrollPane2.setBounds(10, 220, 590, 20);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JTextField Artist;
    private javax.swing.JTextField CreationDateTime;
    private javax.swing.JTextField Copyright;
    private javax.swing.JTextField Description;
    private javax.swing.JTextField Software;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTextPane jTextPane2;
    // End of variables declaration//GEN-END:variables
}
