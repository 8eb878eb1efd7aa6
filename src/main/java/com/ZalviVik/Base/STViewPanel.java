/*
 * Settings tab for an STView. SetSettingsToUI copies the view's aspect flag, scales, centre
 * reference and background colour into the controls, and GetSettingsFromUI writes them back.
 * Clicking the colour swatch opens a chooser, and the picked colour is held as the swatch's
 * background until it is saved. initComponents builds the controls at fixed pixel positions, with
 * label texts taken from the Base resource bundle.
 */
package com.ZalviVik.Base;

import com.ZalviVik.Utility.STStringUtil;

import java.awt.Color;

import javax.swing.JColorChooser;

  public class STViewPanel extends STSettingsPanel
    {
    @Override
    public void SetSettingsToUI() throws Exception
      {
      // GetObject must return an STView here, or the cast throws ClassCastException.
      STView TheItem = (STView)GetObject();
      MaintainAspect.setSelected(TheItem.GetMaintainAspect());
      ScaleX.setText(Double.toString(TheItem.GetScaleX()));
      ScaleY.setText(Double.toString(TheItem.GetScaleY()));
      CenterRefX.setText(Double.toString(TheItem.GetCenterRefX()));
      CenterRefY.setText(Double.toString(TheItem.GetCenterRefY()));
      // A null colour leaves the swatch unchanged; rebuilding the colour from red, green and blue
      // drops any alpha, so the swatch shows it opaque.
      Color Temp = TheItem.GetBackgroundColor();
      if (Temp != null)
        {
        BackgroundColor2.setBackground(new Color(Temp.getRed(), Temp.getGreen(), Temp.getBlue()));
        }
      }

    @Override
    public void GetSettingsFromUI() throws Exception
      {
      STView TheItem = (STView)GetObject();
      TheItem.SetMaintainAspect(MaintainAspect.isSelected());
      // All four numbers are parsed from text and passed in one call, with centre X and Y before
      // scale X and Y, which is not the scale-first order used when the fields are filled.
      TheItem.SetCenterRefScaled(STStringUtil.ParseDouble(CenterRefX.getText(),false),STStringUtil.ParseDouble(CenterRefY.getText(),false),STStringUtil.ParseDouble(ScaleX.getText(),false),STStringUtil.ParseDouble(ScaleY.getText(),false),true);
      // The swatch's background is the only place the chosen colour is held between the chooser
      // and this save.
      TheItem.SetBackgroundColor(BackgroundColor2.getBackground());
      }
    
 
    /**
     * Creates new form STViewPanel
     */
    public STViewPanel()
      {
      // The controls must exist before SetSettingsToUI or GetSettingsFromUI touch them.
      initComponents();
      }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    // All controls are created first, then placed below with setBounds at fixed x, y, width and
    // height in pixels.
    ScaleX = new javax.swing.JTextField();
    jLabel9 = new javax.swing.JLabel();
    CenterRefX = new javax.swing.JTextField();
    jLabel10 = new javax.swing.JLabel();
    CenterRefY = new javax.swing.JTextField();
    jLabel2 = new javax.swing.JLabel();
    jLabel1 = new javax.swing.JLabel();
    jLabel3 = new javax.swing.JLabel();
    jLabel4 = new javax.swing.JLabel();
    ScaleY = new javax.swing.JTextField();
    jLabel12 = new javax.swing.JLabel();
    jLabel14 = new javax.swing.JLabel();
    jLabel15 = new javax.swing.JLabel();
    MaintainAspect = new javax.swing.JCheckBox();
    BackgroundColor2 = new javax.swing.JPanel();

    add(ScaleX);
    ScaleX.setBounds(120, 80, 140, 20);

    jLabel9.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    // Label texts are looked up in this bundle by key; a missing bundle or key makes
    // ResourceBundle throw MissingResourceException.
    java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/Base/Bundle"); // NOI18N
    jLabel9.setText(bundle.getString("STViewPanel.jLabel9.text")); // NOI18N
    add(jLabel9);
    jLabel9.setBounds(20, 20, 130, 20);
    add(CenterRefX);
    CenterRefX.setBounds(120, 120, 140, 20);

    jLabel10.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel10.setText(bundle.getString("STViewPanel.jLabel10.text")); // NOI18N
    add(jLabel10);
    jLabel10.setBounds(10, 120, 110, 20);
    add(CenterRefY);
    CenterRefY.setBounds(280, 120, 140, 20);
    add(jLabel2);
    jLabel2.setBounds(30, 170, 0, 0);
    add(jLabel1);
    jLabel1.setBounds(290, 110, 0, 20);
    add(jLabel3);
    jLabel3.setBounds(290, 40, 0, 20);
    add(jLabel4);
    jLabel4.setBounds(290, 80, 0, 20);
    add(ScaleY);
    ScaleY.setBounds(280, 80, 140, 20);

    jLabel12.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    jLabel12.setText(bundle.getString("STViewPanel.jLabel12.text")); // NOI18N
    add(jLabel12);
    jLabel12.setBounds(120, 60, 140, 20);

    jLabel14.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel14.setText(bundle.getString("STViewPanel.jLabel14.text")); // NOI18N
    add(jLabel14);
    jLabel14.setBounds(30, 80, 90, 20);

    jLabel15.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    jLabel15.setText(bundle.getString("STViewPanel.jLabel15.text")); // NOI18N
    add(jLabel15);
    jLabel15.setBounds(280, 60, 140, 20);

    MaintainAspect.setText(bundle.getString("STViewPanel.MaintainAspect.text")); // NOI18N
    add(MaintainAspect);
    MaintainAspect.setBounds(20, 160, 380, 23);

    BackgroundColor2.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
    // A click anywhere on the swatch opens the colour chooser.
    BackgroundColor2.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        BackgroundColor2MouseClicked(evt);
      }
    });
    add(BackgroundColor2);
    BackgroundColor2.setBounds(150, 20, 110, 20);
  }// </editor-fold>//GEN-END:initComponents

    private void BackgroundColor2MouseClicked(java.awt.event.MouseEvent evt)//GEN-FIRST:event_BackgroundColor2MouseClicked
      {//GEN-HEADEREND:event_BackgroundColor2MouseClicked
      // The chooser starts from the current swatch colour and returns null on cancel, so
      // cancelling keeps the previous colour.
      Color PenColor = JColorChooser.showDialog(this, "Select a new pen color", BackgroundColor2.getBackground());
      if (PenColor != null)
        {
        BackgroundColor2.setBackground(PenColor);
        }
      }//GEN-LAST:event_BackgroundColor2MouseClicked


    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JPanel BackgroundColor2;
    /**
     * The text fields hold numbers as plain text, which is parsed only when GetSettingsFromUI
     * saves them.
     */
    private javax.swing.JTextField CenterRefX;
    private javax.swing.JTextField CenterRefY;
    private javax.swing.JCheckBox MaintainAspect;
    private javax.swing.JTextField ScaleX;
    private javax.swing.JTextField ScaleY;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel9;
    // End of variables declaration//GEN-END:variables

    }
