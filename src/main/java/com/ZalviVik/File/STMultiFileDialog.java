/*
 * A dialog that asks for a path and whether to search subfolders, with OK and Cancel buttons added
 * by the base dialog. The path can be typed in, or picked with the browse button, which opens
 * STFileChooser and copies its result into the text field. Callers read the choice afterwards
 * through GetFilePath and GetSearchSubfolders, which return the current state of the controls.
 */
package com.ZalviVik.File;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;

import java.util.ResourceBundle;

public class STMultiFileDialog extends STBaseDialog {

	public STMultiFileDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal, null);
		initComponents();
		AddOKCancelButtons(true,true,false);
    }

	/**
	 * Returns the field's text as it stands; nothing here checks that it names an existing path.
	 */
	public String GetFilePath(){
		return TheFilePath.getText();
	}
	
	public boolean GetSearchSubfolders(){
		return SearchSubfolders.isSelected();
	}
	
    private void initComponents() {

        TheFilePath = new javax.swing.JTextField();
        jButton1 = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        SearchSubfolders = new javax.swing.JCheckBox();
        jLabel3 = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // With a null layout, each control is placed by the absolute bounds set just after it is
        // added.
        getContentPane().setLayout(null);
        getContentPane().add(TheFilePath);
        TheFilePath.setBounds(10, 70, 380, 20);

        jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        getContentPane().add(jButton1);
        jButton1.setBounds(400, 60, 50, 30);

        	ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/File/Bundle");
        jLabel1.setText(bundle.getString("STMultiFileDialog.jLabel1.text")); // NOI18N
        jLabel1.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        getContentPane().add(jLabel1);
        jLabel1.setBounds(10, 10, 450, 30);

        SearchSubfolders.setText(bundle.getString("STMultiFileDialog.SearchSubfolders.text")); // NOI18N
        getContentPane().add(SearchSubfolders);
        SearchSubfolders.setBounds(10, 100, 330, 23);

        jLabel3.setText(bundle.getString("STMultiFileDialog.jLabel3.text")); // NOI18N
        getContentPane().add(jLabel3);
        jLabel3.setBounds(10, 50, 300, 20);

        pack();
    }

	 private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
		 try{
             // The chooser runs in SAVE mode with STContent as the class, and the path it returns
             // replaces the field's text; failures are reported through STReport rather than
             // thrown from the listener.
             String FilePath = STFileChooser.GetFilePathUsingClass(null,null,STIO.MODE.SAVE,STContent.class,null);
             TheFilePath.setText(FilePath);
		 }
		 catch(Exception  e){
			 STReport.Error(e);
		 }
	 }

    
    private javax.swing.JCheckBox SearchSubfolders;
    private javax.swing.JTextField TheFilePath;
    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel3;
}
