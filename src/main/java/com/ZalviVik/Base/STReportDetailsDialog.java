/*
 * Shows one exception in a dialog: its message in the top text area and one line per stack frame
 * in the larger area below, closed with OK. The constructor stores the exception, builds the
 * fixed-position components, then calls UpdateBounds and registers each component with MakeSticky.
 * SetSettingsToUI copies the exception into the text areas. STReportDialog opens it from its
 * Details button.
 */
package com.ZalviVik.Base;

/**
 * The detail dialog for STReport
 */
public class STReportDetailsDialog extends STBaseDialog
{
    /**
     * Null leaves both text areas empty, since SetSettingsToUI skips filling them.
     */
    private Throwable TheException = null;

    @Override
    public void SetSettingsToUI() 
    {
        if (TheException != null)
        {
            MessageTextArea.setText(TheException.getMessage());
            
            String Temp = "";
            
            StackTraceElement[] TheStackTrace = TheException.getStackTrace();
            
            for (int i = 0; i < TheStackTrace.length; i++)
            {
                String ClassName = TheStackTrace[i].getClassName();
                String FileName = TheStackTrace[i].getFileName();
                String MethodName = TheStackTrace[i].getMethodName();
                int LineNumber = TheStackTrace[i].getLineNumber();
                boolean IsNative = TheStackTrace[i].isNativeMethod();
                            
                Temp += ClassName + "." + MethodName + "(" + FileName + ":" + LineNumber +")";
                // Native frames get a marker after the location, and each frame ends with a
                // newline so the area shows one frame per row.
                if (IsNative) Temp += " (Native) ";
                Temp += "\n";
            }
            
            StackTraceTextArea.setText(Temp);
        }        
    }
    
    /** Creates new form STReportDetailsDialog */
    public STReportDetailsDialog(java.awt.Frame parent, boolean modal, Throwable NewException) 
    {
        // The exception is stored before the form is built. The MakeSticky calls must follow
        // initComponents, because the component fields stay null until it assigns them.
        super(parent, modal, null);
        
        // Set the exception
        TheException = NewException;
                
        // Create the dialog
        initComponents();
        
        // Update the bounds
        UpdateBounds();

        // Setup the stickyness of each component resize method
        MakeSticky(MessageScrollPane, STBaseDialog.STICKY.SIZE, STBaseDialog.STICKY.NONE, 16, 200);
        MakeSticky(StackTraceScrollPane, STBaseDialog.STICKY.SIZE, STBaseDialog.STICKY.SIZE, 16, 66);
        MakeSticky(OKButton, STBaseDialog.STICKY.MOVE, STBaseDialog.STICKY.MOVE, 16, 36);
    }

    /** This method is called from within the constructor to
     *  initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        StackTraceScrollPane = new javax.swing.JScrollPane();
        StackTraceTextArea = new javax.swing.JTextArea();
        MessageScrollPane = new javax.swing.JScrollPane();
        MessageTextArea = new javax.swing.JTextArea();
        OKButton = new javax.swing.JButton();

        // Closing from the title bar disposes the dialog, while OK only hides it; for a modal
        // dialog either one returns control to the code that called setVisible(true).
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Error Report Details");
        // With the null layout each component sits at a fixed spot: the message pane spans y 10 to
        // 70, the stack trace pane y 80 to 380, and the OK button starts at y 390.
        getContentPane().setLayout(null);

        // Read-only, so the text can be selected and copied but not changed.
        StackTraceTextArea.setEditable(false);
        StackTraceTextArea.setColumns(20);
        StackTraceTextArea.setRows(5);
        StackTraceScrollPane.setViewportView(StackTraceTextArea);

        getContentPane().add(StackTraceScrollPane);
        StackTraceScrollPane.setBounds(10, 80, 660, 300);

        MessageTextArea.setEditable(false);
        MessageTextArea.setColumns(20);
        MessageTextArea.setRows(5);
        MessageScrollPane.setViewportView(MessageTextArea);

        getContentPane().add(MessageScrollPane);
        MessageScrollPane.setBounds(10, 10, 660, 60);

        OKButton.setText("OK");
        OKButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OKButtonActionPerformed(evt);
            }
        });
        getContentPane().add(OKButton);
        OKButton.setBounds(590, 390, 75, 23);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void OKButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_OKButtonActionPerformed
        // Close the window
        setVisible(false);
    }//GEN-LAST:event_OKButtonActionPerformed
    

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane MessageScrollPane;
    private javax.swing.JTextArea MessageTextArea;
    private javax.swing.JButton OKButton;
    private javax.swing.JScrollPane StackTraceScrollPane;
    private javax.swing.JTextArea StackTraceTextArea;
    // End of variables declaration//GEN-END:variables
}
