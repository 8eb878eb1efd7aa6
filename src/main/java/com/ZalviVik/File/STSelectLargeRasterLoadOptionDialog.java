/*
 * Shows a dialog that asks how a large raster should be loaded: a portion, a pyramid, or the whole
 * raster. The constructor puts the formatted raster size into the prompt. It enables the portion
 * and pyramid choices only when the given STFileRaster reports support for them, and resets the
 * choice to ENTIRE. Each radio-button handler records its choice in a static field and clears the
 * other two buttons, and callers read the result through GetSelectedType. The choice and the
 * raster are static, so every instance shares them and they reflect whichever dialog was last
 * built or clicked.
 */
package com.ZalviVik.File;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Utility.STStringUtil;

import java.util.ResourceBundle;

public class STSelectLargeRasterLoadOptionDialog extends STBaseDialog
{
    /**
     * Load choices; ENTIRE is the default and the only one whose button is never disabled.
     */
    public static enum SELECT
    {
        PORTION,
        PYRAMID,
        ENTIRE;
    }
    
   /**
    * Static, so every instance shares it; the constructor resets it to ENTIRE so a new dialog does
    * not inherit an earlier choice.
    */
   private static SELECT SelectedType=SELECT.ENTIRE;
   /**
    * Also static, so building a second dialog replaces the raster the first one refers to.
    */
   private static STFileRaster TheFileRaster=null;
    
    public STSelectLargeRasterLoadOptionDialog(java.awt.Frame parent, boolean modal, STFileRaster New,long RasterSize) 
    {
        super(parent, modal, null);
        // New must not be null, because it is dereferenced below to check its capabilities.
        TheFileRaster=New;
        
        // Must run before the label text and enabled states are set, because the components are
        // created there; the bundle text it puts on the label is replaced just below.
        initComponents();
        
        Label.setText("This raster contains "+STStringUtil.GetKString(RasterSize)+" of data.  Would you like to:");
        
        
        // Both options start disabled and are turned on only for the capabilities the raster
        // reports, so an unsupported load mode cannot be picked.
        SelectPortion.setEnabled(false);
        SelectPyramid.setEnabled(false);
        
        if (TheFileRaster.SupportsReadRasterPortion())
        {
            SelectPortion.setEnabled(true);
        }
        if (TheFileRaster.SupportsPyramidCreation())
        {
            SelectPyramid.setEnabled(true);
        }
        SelectedType=SELECT.ENTIRE;
        
        AddOKCancelButtons(true,true,true);
        UpdateBounds();
    }
    
   /**
    * Returns the static choice, so read it after the dialog closes; if no button was clicked it is
    * still ENTIRE.
    */
   public SELECT GetSelectedType()
   {
      return SelectedType;
   }
    
    @SuppressWarnings("unchecked")
    private void initComponents() 
    {

        // The buttons are never added to this group, so the action handlers below keep the
        // selection exclusive themselves.
        buttonGroup1 = new javax.swing.ButtonGroup();
        SelectPortion = new javax.swing.JRadioButton();
        SelectPyramid = new javax.swing.JRadioButton();
        Label = new javax.swing.JLabel();
        SelectEntire = new javax.swing.JRadioButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // With a null layout, each component is placed by the absolute setBounds call that follows
        // it.
        getContentPane().setLayout(null);

        {
            ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/File/Bundle");
            SelectPortion.setText(bundle.getString("STSelectLargeRasterLoadOptionDialog.SelectPortion.text"));
        }
        SelectPortion.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SelectPortionActionPerformed(evt);
            }
        });
        getContentPane().add(SelectPortion);
        SelectPortion.setBounds(60, 50, 230, 23);

        {
            ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/File/Bundle");
            SelectPyramid.setText(bundle.getString("STSelectLargeRasterLoadOptionDialog.SelectPyramid.text"));
        }
        SelectPyramid.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SelectPyramidActionPerformed(evt);
            }
        });
        getContentPane().add(SelectPyramid);
        SelectPyramid.setBounds(60, 80, 240, 23);

        {
            ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/File/Bundle");
            Label.setText(bundle.getString("STSelectLargeRasterLoadOptionDialog.Label.text"));
        }
        getContentPane().add(Label);
        Label.setBounds(20, 10, 380, 20);

        // Pre-selected to match the ENTIRE default held in SelectedType.
        SelectEntire.setSelected(true);
        {
            ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/File/Bundle");
            SelectEntire.setText(bundle.getString("STSelectLargeRasterLoadOptionDialog.SelectEntire.text"));
        }
        SelectEntire.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SelectEntireActionPerformed(evt);
            }
        });
        getContentPane().add(SelectEntire);
        SelectEntire.setBounds(60, 110, 240, 23);

        pack();
    }

    /**
     * Clears the other two buttons by hand, because no ButtonGroup links them, then records the
     * choice; the other two handlers follow the same pattern.
     */
    private void SelectPortionActionPerformed(java.awt.event.ActionEvent evt) 
    {
        SelectPyramid.setSelected(false);
        SelectEntire.setSelected(false);
        
        SelectedType=SELECT.PORTION;
    }

    private void SelectPyramidActionPerformed(java.awt.event.ActionEvent evt) 
    {
        SelectPortion.setSelected(false);
        SelectEntire.setSelected(false);
        
        SelectedType=SELECT.PYRAMID;
    }

    private void SelectEntireActionPerformed(java.awt.event.ActionEvent evt) 
    {
        SelectPortion.setSelected(false);
        SelectPyramid.setSelected(false);
        
        SelectedType=SELECT.ENTIRE;
    }

    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JLabel Label;
    private javax.swing.JRadioButton SelectEntire;
    private javax.swing.JRadioButton SelectPortion;
    private javax.swing.JRadioButton SelectPyramid;

}
