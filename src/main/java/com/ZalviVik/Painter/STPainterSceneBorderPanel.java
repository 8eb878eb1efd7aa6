/*
 * Swing settings panel that edits an STPainterSceneBorder. SetSettingsToUI copies the object's
 * grid, style, sizing, coordinate-side, coordinate-format and padding values into the controls,
 * and GetSettingsFromUI writes the controls back to the same object. Both fetch that object
 * through GetObject and cast it, so it must be an STPainterSceneBorder before either is called.
 * initComponents builds every control at a fixed position, with text from the Painter resource
 * bundle. NumBlocks is raised while SetSettingsToUI fills the controls, so the combo-box handler
 * can tell changes made by the code from changes made by the user.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Utility.STCoordinateUtil;
import com.ZalviVik.Utility.STStringUtil;

public class STPainterSceneBorderPanel extends STSettingsPanel
{
  /**
   * Counts how many SetSettingsToUI fills are in progress. It is a counter rather than a flag, so
   * nested fills still block. StyleComboBoxActionPerformed acts only when it is zero, so
   * selections made while loading are not treated as user edits.
   */
  private int NumBlocks = 0;


  /**
   * The counter is incremented before the first control is touched and decremented after the last,
   * so every listener fired in between sees a non-zero NumBlocks.
   */
  public void SetSettingsToUI() throws Exception
  { STPainterSceneBorder TheItem = (STPainterSceneBorder)GetObject();
    NumBlocks++;

    PaintGridCheckbox.setSelected(TheItem.GetPaintGrid());
    STStyle.SetStyleToComboBox(STStyles.TYPE.LABEL,StyleComboBox,TheItem.GetStyleSetting());
    // Binds the edit button to StyleComboBox through a StyleSettingsButtonActionListener; a new
    // listener is added on every call of this method.
    CoordinateSytleEditButton.addActionListener(new STSettingsPanel.StyleSettingsButtonActionListener(StyleComboBox));

    AutoSize.setSelected(TheItem.GetAutoSize());
    // Numbers are shown with Double.toString, so a height of 10 appears as "10.0" and 2.5 appears
    // as "2.5".
    RowHeightTextField.setText(Double.toString(TheItem.GetRowSubjectRefHeight()));
    ColumnWidthTextField.setText(Double.toString(TheItem.GetColumnSubjectRefWidth()));
    HasCoordinatesLeft.setSelected(TheItem.GetHasCoordinatesLeft());
    HasCoordinatesRight.setSelected(TheItem.GetHasCoordinatesRight());
    HasCoordinatesTop.setSelected(TheItem.GetHasCoordinatesTop());
    HasCoordinatesBottom.setSelected(TheItem.GetHasCoordinatesBottom());
    SideCoordinatesVertical.setSelected(TheItem.GetSideCoordinatesVertical());
    // The combo index is the enum ordinal, so the two entries built in initComponents must stay in
    // the same order as STCoordinateUtil.FORMAT. An ordinal of 2 or more makes setSelectedIndex
    // throw IllegalArgumentException.
    CoordinateFormatComboBox.setSelectedIndex(TheItem.GetCoordinateFormat().ordinal());
    STStyle.SetStyleToComboBox(STStyles.TYPE.LABEL,CoordinateStyleComboBox,TheItem.GetCoordinateStyleSetting());
    // GridStyleEditButton gets no listener in initComponents, so the listener bound here to
    // CoordinateStyleComboBox is its only action.
    GridStyleEditButton.addActionListener(new STSettingsPanel.StyleSettingsButtonActionListener(CoordinateStyleComboBox));
    BorderPaddingTextField.setText(Double.toString(TheItem.GetBorderPadding()));

    NumBlocks--;
  }


  /**
   * Writes each control back to the object fetched from GetObject, in the same order
   * SetSettingsToUI reads them. Numeric text fields are checked by nothing here beyond
   * STStringUtil.ParseDouble.
   */
  public void GetSettingsFromUI() throws Exception
  { STPainterSceneBorder TheItem = (STPainterSceneBorder)GetObject();

    TheItem.SetPaintGrid(PaintGridCheckbox.isSelected());

    //Get the new Style
    STStyle.USING_STYLE GetUsing = STStyle.GetStyleUsingFromComboBox(STStyles.TYPE.LABEL,StyleComboBox);
    // The item's current style is passed as the third argument. The using-mode read from the combo
    // is then stored together with the resulting style in one SetStyle call.
    STStyle TheStyle = STStyle.GetStyleFromComboBox(STStyles.TYPE.LABEL,StyleComboBox,TheItem.GetStyle());
    TheItem.SetStyle(GetUsing,TheStyle);

    TheItem.SetAutoSize(AutoSize.isSelected());
    TheItem.SetRowSubjectRefHeight(STStringUtil.ParseDouble(RowHeightTextField.getText(),false));
    TheItem.SetColumnSubjectRefWidth(STStringUtil.ParseDouble(ColumnWidthTextField.getText(),false));
    TheItem.SetHasCoordinatesLeft(HasCoordinatesLeft.isSelected());
    TheItem.SetHasCoordinatesRight(HasCoordinatesRight.isSelected());
    TheItem.SetHasCoordinatesTop(HasCoordinatesTop.isSelected());
    TheItem.SetHasCoordinatesBottom(HasCoordinatesBottom.isSelected());
    TheItem.SetSideCoordinatesVertical(SideCoordinatesVertical.isSelected());
    // Reverses the ordinal mapping in SetSettingsToUI. With no selection, getSelectedIndex returns
    // -1 and values()[-1] throws ArrayIndexOutOfBoundsException.
    TheItem.SetCoordinateFormat(STCoordinateUtil.FORMAT.values()[CoordinateFormatComboBox.getSelectedIndex()]);

    // Same two-step read as for StyleComboBox, this time using the item's current coordinate
    // style.
    GetUsing = STStyle.GetStyleUsingFromComboBox(STStyles.TYPE.LABEL,CoordinateStyleComboBox);
    TheStyle = STStyle.GetStyleFromComboBox(STStyles.TYPE.LABEL,CoordinateStyleComboBox,TheItem.GetCoordinateStyle());
    TheItem.SetCoordinateStyle(GetUsing,TheStyle);

    TheItem.SetBorderPadding(STStringUtil.ParseDouble(BorderPaddingTextField.getText(),false));
  }


  

  /**
   * Creates new form STPainterSceneBorderPanel
   */
  public STPainterSceneBorderPanel()
  {
    // Builds the controls but loads no values; they show the bundle's default text until
    // SetSettingsToUI is called.
    initComponents();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    // Controls are created first and configured below, each placed by setBounds at a fixed pixel
    // rectangle. For example, the top, left, right and bottom checkboxes form a cross spanning x
    // 30 to 250 and y 220 to 323.
    HasCoordinatesBottom = new javax.swing.JCheckBox();
    HasCoordinatesLeft = new javax.swing.JCheckBox();
    HasCoordinatesRight = new javax.swing.JCheckBox();
    HasCoordinatesTop = new javax.swing.JCheckBox();
    SideCoordinatesVertical = new javax.swing.JCheckBox();
    jLabel1 = new javax.swing.JLabel();
    jLabel2 = new javax.swing.JLabel();
    jLabel35 = new javax.swing.JLabel();
    StyleComboBox = new javax.swing.JComboBox<>();
    CoordinateSytleEditButton = new javax.swing.JButton();
    PaintGridCheckbox = new javax.swing.JCheckBox();
    jLabel36 = new javax.swing.JLabel();
    CoordinateStyleComboBox = new javax.swing.JComboBox<>();
    GridStyleEditButton = new javax.swing.JButton();
    jLabel3 = new javax.swing.JLabel();
    CoordinateFormatComboBox = new javax.swing.JComboBox<>();
    jLabel37 = new javax.swing.JLabel();
    ColumnWidthTextField = new javax.swing.JTextField();
    jLabel6 = new javax.swing.JLabel();
    AutoSize = new javax.swing.JCheckBox();
    RowHeightTextField = new javax.swing.JTextField();
    jLabel4 = new javax.swing.JLabel();
    jLabel7 = new javax.swing.JLabel();
    BorderPaddingTextField = new javax.swing.JTextField();
    jLabel38 = new javax.swing.JLabel();

    // Every label text comes from this bundle by key. ResourceBundle.getString throws
    // MissingResourceException when a key is absent, so a renamed key needs a matching bundle
    // entry.
    java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/Painter/Bundle"); // NOI18N
    HasCoordinatesBottom.setText(bundle.getString("STPainterSceneBorderPanel.HasCoordinatesBottom.text")); // NOI18N
    add(HasCoordinatesBottom);
    HasCoordinatesBottom.setBounds(90, 300, 110, 23);

    HasCoordinatesLeft.setText(bundle.getString("STPainterSceneBorderPanel.HasCoordinatesLeft.text")); // NOI18N
    add(HasCoordinatesLeft);
    HasCoordinatesLeft.setBounds(30, 260, 100, 23);

    HasCoordinatesRight.setText(bundle.getString("STPainterSceneBorderPanel.HasCoordinatesRight.text")); // NOI18N
    add(HasCoordinatesRight);
    HasCoordinatesRight.setBounds(150, 260, 100, 23);

    HasCoordinatesTop.setText(bundle.getString("STPainterSceneBorderPanel.HasCoordinatesTop.text")); // NOI18N
    add(HasCoordinatesTop);
    HasCoordinatesTop.setBounds(90, 220, 100, 23);

    SideCoordinatesVertical.setText(bundle.getString("STPainterSceneBorderPanel.SideCoordinatesVertical.text")); // NOI18N
    add(SideCoordinatesVertical);
    SideCoordinatesVertical.setBounds(30, 340, 270, 23);

    jLabel1.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
    jLabel1.setText(bundle.getString("STPainterSceneBorderPanel.jLabel1.text")); // NOI18N
    add(jLabel1);
    jLabel1.setBounds(20, 180, 190, 20);

    jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel2.setText(bundle.getString("STPainterSceneBorderPanel.jLabel2.text")); // NOI18N
    add(jLabel2);
    jLabel2.setBounds(280, 140, 130, 20);

    jLabel35.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel35.setText(bundle.getString("STPainterSceneBorderPanel.jLabel35.text")); // NOI18N
    add(jLabel35);
    jLabel35.setBounds(310, 40, 100, 30);

    // Routes selection changes to StyleComboBoxActionPerformed, the one handler that checks
    // NumBlocks.
    StyleComboBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        StyleComboBoxActionPerformed(evt);
      }
    });
    add(StyleComboBox);
    StyleComboBox.setBounds(410, 40, 170, 30);

    // The icon is loaded as a classpath resource, so Edit.png must be present at this path in the
    // built resources.
    CoordinateSytleEditButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Edit.png"))); // NOI18N
    CoordinateSytleEditButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        CoordinateSytleEditButtonActionPerformed(evt);
      }
    });
    add(CoordinateSytleEditButton);
    CoordinateSytleEditButton.setBounds(580, 40, 40, 30);

    PaintGridCheckbox.setText(bundle.getString("STPainterSceneBorderPanel.PaintGridCheckbox.text")); // NOI18N
    add(PaintGridCheckbox);
    PaintGridCheckbox.setBounds(30, 50, 130, 23);

    jLabel36.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel36.setText(bundle.getString("STPainterSceneBorderPanel.jLabel36.text")); // NOI18N
    add(jLabel36);
    jLabel36.setBounds(290, 310, 120, 20);

    CoordinateStyleComboBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        CoordinateStyleComboBoxActionPerformed(evt);
      }
    });
    add(CoordinateStyleComboBox);
    CoordinateStyleComboBox.setBounds(410, 210, 170, 30);

    // Unlike CoordinateSytleEditButton, this button gets no action listener here.
    GridStyleEditButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Edit.png"))); // NOI18N
    add(GridStyleEditButton);
    GridStyleEditButton.setBounds(580, 210, 40, 30);

    jLabel3.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
    jLabel3.setText(bundle.getString("STPainterSceneBorderPanel.jLabel3.text")); // NOI18N
    add(jLabel3);
    jLabel3.setBounds(20, 20, 60, 20);

    // Display strings for the coordinate formats, in the order their indices map to
    // STCoordinateUtil.FORMAT ordinals.
    CoordinateFormatComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Decimal Degrees", "Degrees, Minutes, Seconds" }));
    add(CoordinateFormatComboBox);
    CoordinateFormatComboBox.setBounds(410, 260, 170, 22);

    jLabel37.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel37.setText(bundle.getString("STPainterSceneBorderPanel.jLabel37.text")); // NOI18N
    add(jLabel37);
    jLabel37.setBounds(290, 210, 120, 30);

    ColumnWidthTextField.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        ColumnWidthTextFieldActionPerformed(evt);
      }
    });
    ColumnWidthTextField.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyReleased(java.awt.event.KeyEvent evt) {
        ColumnWidthTextFieldKeyReleased(evt);
      }
    });
    add(ColumnWidthTextField);
    ColumnWidthTextField.setBounds(410, 100, 170, 20);

    jLabel6.setText(bundle.getString("STPainterSceneBorderPanel.jLabel6.text")); // NOI18N
    add(jLabel6);
    jLabel6.setBounds(590, 140, 60, 20);

    AutoSize.setText(bundle.getString("STPainterSceneBorderPanel.AutoSize.text")); // NOI18N
    AutoSize.setName("AutoSize"); // NOI18N
    AutoSize.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        AutoSizeActionPerformed(evt);
      }
    });
    add(AutoSize);
    AutoSize.setBounds(30, 100, 200, 23);

    // This initial bundle text is replaced as soon as SetSettingsToUI runs.
    RowHeightTextField.setText(bundle.getString("STPainterSceneBorderPanel.RowHeightTextField.text")); // NOI18N
    RowHeightTextField.setName("RowHeightTextField"); // NOI18N
    RowHeightTextField.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyReleased(java.awt.event.KeyEvent evt) {
        RowHeightTextFieldKeyReleased(evt);
      }
    });
    add(RowHeightTextField);
    RowHeightTextField.setBounds(410, 140, 170, 20);

    jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel4.setText(bundle.getString("STPainterSceneBorderPanel.jLabel4.text")); // NOI18N
    jLabel4.setName("jLabel4"); // NOI18N
    add(jLabel4);
    jLabel4.setBounds(280, 100, 130, 20);

    jLabel7.setText(bundle.getString("STPainterSceneBorderPanel.jLabel7.text")); // NOI18N
    jLabel7.setName("jLabel7"); // NOI18N
    add(jLabel7);
    jLabel7.setBounds(590, 100, 60, 20);

    BorderPaddingTextField.setText(bundle.getString("STPainterSceneBorderPanel.BorderPaddingTextField.text")); // NOI18N
    BorderPaddingTextField.setName("BorderPaddingTextField"); // NOI18N
    add(BorderPaddingTextField);
    BorderPaddingTextField.setBounds(410, 310, 170, 20);

    jLabel38.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel38.setText(bundle.getString("STPainterSceneBorderPanel.jLabel38.text")); // NOI18N
    jLabel38.setName("jLabel38"); // NOI18N
    add(jLabel38);
    jLabel38.setBounds(290, 260, 120, 20);
  }// </editor-fold>//GEN-END:initComponents

  /**
   * The body guarded by NumBlocks is empty, so a user selection takes effect only when
   * GetSettingsFromUI reads the combo. Exceptions are reported through STReport.Error rather than
   * passed on to Swing.
   */
  private void StyleComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_StyleComboBoxActionPerformed
    try
    { if (NumBlocks == 0)
      {
      }
    }
    catch (Exception e)
    { STReport.Error(e);}
  }//GEN-LAST:event_StyleComboBoxActionPerformed

  /**
   * This handler and the ones that follow, up to AutoSizeActionPerformed, have empty bodies. Edits
   * in those controls take effect only when GetSettingsFromUI reads them.
   */
  private void CoordinateStyleComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CoordinateStyleComboBoxActionPerformed
  }//GEN-LAST:event_CoordinateStyleComboBoxActionPerformed

  private void CoordinateSytleEditButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CoordinateSytleEditButtonActionPerformed
  }//GEN-LAST:event_CoordinateSytleEditButtonActionPerformed

  private void ColumnWidthTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ColumnWidthTextFieldActionPerformed
  }//GEN-LAST:event_ColumnWidthTextFieldActionPerformed

  private void ColumnWidthTextFieldKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_ColumnWidthTextFieldKeyReleased
  }//GEN-LAST:event_ColumnWidthTextFieldKeyReleased

  private void RowHeightTextFieldKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_RowHeightTextFieldKeyReleased
  }//GEN-LAST:event_RowHeightTextFieldKeyReleased

  /**
   * Enables the row height and column width fields when AutoSize becomes selected. Clearing the
   * box leaves their enabled state unchanged.
   */
  private void AutoSizeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_AutoSizeActionPerformed
    if (AutoSize.isSelected())
    { RowHeightTextField.setEnabled(true);
      ColumnWidthTextField.setEnabled(true);
    }
  }//GEN-LAST:event_AutoSizeActionPerformed


  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JCheckBox AutoSize;
  private javax.swing.JTextField BorderPaddingTextField;
  private javax.swing.JTextField ColumnWidthTextField;
  /**
   * Raw JComboBox type. For this combo the code reads only the selected index, never the item.
   */
  private javax.swing.JComboBox CoordinateFormatComboBox;
  private javax.swing.JComboBox CoordinateStyleComboBox;
  private javax.swing.JButton CoordinateSytleEditButton;
  private javax.swing.JButton GridStyleEditButton;
  private javax.swing.JCheckBox HasCoordinatesBottom;
  private javax.swing.JCheckBox HasCoordinatesLeft;
  private javax.swing.JCheckBox HasCoordinatesRight;
  private javax.swing.JCheckBox HasCoordinatesTop;
  private javax.swing.JCheckBox PaintGridCheckbox;
  private javax.swing.JTextField RowHeightTextField;
  private javax.swing.JCheckBox SideCoordinatesVertical;
  private javax.swing.JComboBox StyleComboBox;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JLabel jLabel3;
  private javax.swing.JLabel jLabel35;
  private javax.swing.JLabel jLabel36;
  private javax.swing.JLabel jLabel37;
  private javax.swing.JLabel jLabel38;
  private javax.swing.JLabel jLabel4;
  private javax.swing.JLabel jLabel6;
  private javax.swing.JLabel jLabel7;
  // End of variables declaration//GEN-END:variables
}
