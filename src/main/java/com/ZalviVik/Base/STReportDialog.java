/*
 * Shows a report message beside an icon picked by STReport.TYPE, with OK to close and a Details
 * button that opens STReportDetailsDialog for the attached exception. The constructor stores the
 * message, exception and type, builds the fixed-position form, swaps in the icon for the type,
 * then calls UpdateBounds and MakeSticky. SetSettingsToUI puts the message into the text area and
 * hides Details when there is no exception to show. STReport.Error creates it with a null parent,
 * as modal and with TYPE.ERROR.
 */
package com.ZalviVik.Base;

import javax.swing.ImageIcon;

/**
 * A small dialog to report the STReport
 */
public class STReportDialog extends STBaseDialog 
{
    private Throwable TheException = null;
    private String TheMessage = null;
    /**
     * Overwritten by the constructor before use; it picks the icon in the switch.
     */
    private STReport.TYPE TheType = STReport.TYPE.ERROR;
        
    @Override
    public void SetSettingsToUI() 
    {
        if (TheMessage != null) MessageTextArea.setText(TheMessage);
        // With no exception the details dialog would have nothing to list, so the button is
        // hidden; a dialog raised through STReport.Error(String) always lands in this case.
        if (TheException == null) DetailsButton.setVisible(false);
    }
    
    /** Creates new form STReportDialog */
    public STReportDialog(java.awt.Frame parent, boolean modal, String NewMessage, Throwable NewException, STReport.TYPE NewType) 
    {
        super(parent, modal, null);        
        
        // Set the exception and message
        TheException = NewException;
        // Stored before initComponents so that the icon switch and the Details handler read the
        // values given here.
        TheMessage = NewMessage;
        TheType = NewType;
        
        // Create the GUI
        initComponents();
        
        // Set the image
        switch (TheType)
        {
            // Runs after initComponents because that method first sets the information icon; this
            // switch replaces it, so for example a WARNING report shows the warning image.
            case ERROR:IconPanel.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Report_Error.png"))); break;
            case WARNING:IconPanel.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Report_Warning.png"))); break;
            case INFORMATION:IconPanel.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Report_Information.png"))); break;
        }
        
        // Update the bounds
        UpdateBounds();

        // Setup the stickyness of each component resize method
        MakeSticky(MessageScrollPane, STBaseDialog.STICKY.SIZE, STBaseDialog.STICKY.SIZE, 16, 76);
        MakeSticky(DetailsButton, STBaseDialog.STICKY.NONE, STBaseDialog.STICKY.MOVE, 16, 36);
        MakeSticky(OKButton, STBaseDialog.STICKY.MOVE, STBaseDialog.STICKY.MOVE, 16, 36);
    }

    /** This method is called from within the constructor to
     *  initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        DetailsButton = new javax.swing.JButton();
        OKButton = new javax.swing.JButton();
        MessageScrollPane = new javax.swing.JScrollPane();
        MessageTextArea = new javax.swing.JTextArea();
        IconPanel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Error Report");
        getContentPane().setLayout(null);

        DetailsButton.setText("Details");
        DetailsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                DetailsButtonActionPerformed(evt);
            }
        });
        getContentPane().add(DetailsButton);
        DetailsButton.setBounds(10, 150, 110, 30);

        OKButton.setText("OK");
        OKButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OKButtonActionPerformed(evt);
            }
        });
        getContentPane().add(OKButton);
        OKButton.setBounds(475, 150, 100, 30);

        MessageTextArea.setEditable(false);
        MessageTextArea.setColumns(20);
        // Line and word wrap keep long messages inside the 520-pixel-wide pane, so only vertical
        // scrolling is needed.
        MessageTextArea.setLineWrap(true);
        MessageTextArea.setRows(5);
        MessageTextArea.setWrapStyleWord(true);
        MessageScrollPane.setViewportView(MessageTextArea);

        getContentPane().add(MessageScrollPane);
        MessageScrollPane.setBounds(60, 10, 520, 130);

        // The icon spans x 10 to 50 and the message pane starts at x 60, so the two never overlap;
        // the information image set here is only a starting value.
        IconPanel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Report_Information.png")));
        getContentPane().add(IconPanel);
        IconPanel.setBounds(10, 10, 40, 40);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Hiding rather than disposing returns control to the caller waiting in setVisible(true),
     * since STReport opens this dialog as modal.
     */
    private void OKButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_OKButtonActionPerformed
        // Close the window
        setVisible(false);
    }//GEN-LAST:event_OKButtonActionPerformed

    private void DetailsButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_DetailsButtonActionPerformed
        // Show the report details
        STReportDetailsDialog TheDialog = new STReportDetailsDialog(null, true, TheException);
        TheDialog.setVisible(true);
    }//GEN-LAST:event_DetailsButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton DetailsButton;
    private javax.swing.JLabel IconPanel;
    private javax.swing.JScrollPane MessageScrollPane;
    private javax.swing.JTextArea MessageTextArea;
    private javax.swing.JButton OKButton;
    // End of variables declaration//GEN-END:variables
}
