/*
 * Lists the names of the project's documents in a combo box and, when jButton1 is pressed, runs
 * either Print or PageSetup on the chosen document. Which one runs depends on Mode, set through
 * SetMode. The constructor fills the combo from the project's STDocuments content. The click
 * handler fetches that content again and uses the combo's selected index as the content index, so
 * both must still list the documents in the same order. Errors at either step go to STReport.Error
 * instead of propagating. jButton2 only hides the dialog.
 */
package com.ZalviVik.Item;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STDocuments;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STReport;

import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

// Class Definition
///////////////////////////////////////////////////////////////////////////////////////////

// Dialog to pick a document to print or to set up its page
public class STDocumentSelectDialog extends STBaseDialog {
    /**
     * Chooses what jButton1 does with the chosen document.
     */
    public static enum MODE {
        PRINT,
        PAGE_SETUP
    };
    
    /**
     * Defaults to PRINT, so a dialog shown without a SetMode call prints.
     */
    private MODE Mode = MODE.PRINT;
    
    /** Creates new form STDocumentSelectDialog */
    public STDocumentSelectDialog(Frame parent, boolean modal) {
        super(parent, modal, null);
        initComponents();
        // The combo lists the project's documents in their order, which OK picks the document by.
        try {
            // Any exception while reading the documents is reported, and the combo keeps whatever
            // names were added before it.
            STDocuments TheDocuments = (STDocuments)STApp.GetProject().GetFirstContent(STDocuments.class, false);
            for (int i = 0; i < TheDocuments.GetNumContent(); i++) jComboBox1.addItem(TheDocuments.GetContent(i).GetName());
        } catch (Exception e) {
            STReport.Error(e);
        }
        UpdateBounds();
    }
    /**
     * Mode is read only when jButton1 is clicked, so it can be set at any time before then.
     */
    public void SetMode(MODE New) { Mode = New; }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        jComboBox1 = new JComboBox<>();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jButton1 = new JButton();
        jButton2 = new JButton();

        // Closing the window disposes the dialog, whereas jButton2 only hides it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        // With no layout manager, each component is placed by the absolute setBounds call after
        // it.
        getContentPane().setLayout(null);

        jComboBox1.setModel(new DefaultComboBoxModel<>());
        getContentPane().add(jComboBox1);
        jComboBox1.setBounds(120, 50, 270, 22);

        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        // ResourceBundle.getString throws MissingResourceException for an absent key, which would
        // abort the constructor.
        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/Item/Bundle"); // NOI18N
        jLabel1.setText(bundle.getString("STDocumentSelectDialog.jLabel1.text")); // NOI18N
        getContentPane().add(jLabel1);
        jLabel1.setBounds(0, 50, 120, 20);

        jLabel2.setText(bundle.getString("STDocumentSelectDialog.jLabel2.text")); // NOI18N
        getContentPane().add(jLabel2);
        jLabel2.setBounds(10, 20, 360, 20);

        jButton1.setText(bundle.getString("STDocumentSelectDialog.jButton1.text")); // NOI18N
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        getContentPane().add(jButton1);
        jButton1.setBounds(210, 90, 70, 20);

        jButton2.setText(bundle.getString("STDocumentSelectDialog.jButton2.text")); // NOI18N
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        getContentPane().add(jButton2);
        jButton2.setBounds(300, 90, 70, 23);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        // Hides without disposing, so the dialog and its combo can be shown again.
        setVisible(false);
    }//GEN-LAST:event_jButton2ActionPerformed

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        try {
            // getSelectedIndex is -1 when the combo is empty or nothing is selected, and then
            // nothing happens.
            int Index = jComboBox1.getSelectedIndex();
            if (Index >= 0) {
                STDocuments TheDocuments = (STDocuments)STApp.GetProject().GetFirstContent(STDocuments.class, false);
                // The cast fails with a ClassCastException, reported below, if the content at that
                // index is not an STDocument.
                STDocument TheDocument = (STDocument)TheDocuments.GetContent(Index);
                // The dialog stays visible after the action, since only jButton2 hides it.
                switch (Mode) {
                case PRINT:
                    TheDocument.Print();
                    break;
                case PAGE_SETUP:
                    TheDocument.PageSetup();
                    break;
                }
            }
        } catch (Exception e) {
            STReport.Error(e);
        }
    }//GEN-LAST:event_jButton1ActionPerformed

    // Variables declaration//GEN-BEGIN:variables
    private JButton jButton1;
    private JButton jButton2;
    private JComboBox jComboBox1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    // End of variables declaration//GEN-END:variables
}
