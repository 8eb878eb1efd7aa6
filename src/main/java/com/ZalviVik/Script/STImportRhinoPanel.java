/*
 * Settings tab for a JavaScript process that shows one check box per core package and stores the
 * checked names as the script's import list. SetSettingsToUI fills ImportPanel with check boxes
 * and checks each one whose name is already in the list. GetSettingsFromUI reads those boxes back
 * in panel order.
 */
package com.ZalviVik.Script;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Utility.STArrayUtil;

import java.util.ResourceBundle;

import javax.swing.JCheckBox;

/**
 * This is used to specify the packages that will be imported in the script.
 */

public class STImportRhinoPanel extends STProcessPanel {


    /** Adds a check box for each core package and selects the ones already included. */
    public void SetSettingsToUI() throws Exception {
        super.SetSettingsToUI();
        this.GetParentSettingsDialog().SetOKRunsProcess( false );
        STRhinoScript TheProcess = (STRhinoScript) this.GetObject();
        int i;
        JCheckBox TheCheckBox;
        String PackagesToInclude[] = TheProcess.GetPackagesToInclude();
        String[] CorePackages = STRhinoScript.CorePackages;
        
        for( i=0; i<CorePackages.length; i++ ) {
            TheCheckBox = new JCheckBox();
            TheCheckBox.setText( CorePackages[i] );
            // FindInArray gives -1 when the name is absent, so a box starts checked only when its
            // exact package name is already in the list.
            if( STArrayUtil.FindInArray( PackagesToInclude, CorePackages[i] ) != -1 ) {
                TheCheckBox.setSelected( true );
            }
            // ImportPanel has no layout manager, so each box is placed by hand 20 pixels below the
            // one before it; the box at index 3 sits at y=70.
            TheCheckBox.setBounds( 10, 10+20*i, 200, 20 );
            ImportPanel.add( TheCheckBox );
        }
    } // end SetSettingsToUI
    
    public void GetSettingsFromUI() throws Exception {
        super.GetSettingsFromUI();
        int i;
        STRhinoScript TheProcess = (STRhinoScript) this.GetObject();
        JCheckBox TheCheckBox;
        String PackageName;
        
        this.MakeSticky( ImportPanel, STBaseDialog.STICKY.SIZE, STBaseDialog.STICKY.SIZE, 10, 10 );
        int NumPackages = 0;
        // ImportPanel holds only the check boxes added in SetSettingsToUI, so the cast below
        // holds.
        int NumCheckBoxes = ImportPanel.getComponentCount();
        for( i=0; i<NumCheckBoxes; i++ ) {
            TheCheckBox = (JCheckBox) ImportPanel.getComponent(i);
            if( TheCheckBox.isSelected() ) NumPackages++;
        }
        int PackageIndex = 0;
        String[] PackagesToImport = null;
        // The selected boxes are counted first so the array fits exactly. With none checked the
        // list stays null, and DebugScript then adds no import lines and no line offset.
        if( NumPackages > 0 ) {
            PackagesToImport = new String[NumPackages];
            for( i=0; i<NumCheckBoxes; i++ ) {
                TheCheckBox = (JCheckBox) ImportPanel.getComponent(i);
                if( TheCheckBox.isSelected() ) {
                    PackageName = TheCheckBox.getText();
                    // Names keep the order of the boxes, which is the order of CorePackages.
                    PackagesToImport[PackageIndex++] = PackageName;
                }
            }
        }
        TheProcess.SetPackagesToInclude( PackagesToImport );
    }// end GetSettingsFromUI
    
    
    /** Creates new form STImportRhinoPanel */
    public STImportRhinoPanel() {
        initComponents();
    }
    
    private void initComponents() {
        // <editor-fold defaultstate="collapsed">                          
        ImportPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();

        ImportPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        // With no layout manager, the setBounds calls decide where the check boxes sit.
        ImportPanel.setLayout(null);
        add(ImportPanel);
        ImportPanel.setBounds(10, 30, 540, 360);

        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/Script/Bundle"); // NOI18N
        jLabel1.setText(bundle.getString("STImportRhinoPanel.jLabel1.text")); // NOI18N
        add(jLabel1);
        jLabel1.setBounds(10, 10, 140, 20);
    }// </editor-fold>//GEN-END:initComponents
    
    //GEN-BEGIN:variables
    // Variables declaration - do not modify
    private javax.swing.JPanel ImportPanel;
    private javax.swing.JLabel jLabel1;
    // End of variables declaration//GEN-END:variables

}
