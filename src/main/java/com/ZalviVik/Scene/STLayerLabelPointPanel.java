/*
 * Swing form that shows and edits the placement, label column and style of point labels for the
 * layer object the panel is given. SetSettingsToUI copies the layer's stored position, draw flag,
 * label column index and label style into the check boxes and combo boxes, and GetSettingsFromUI
 * copies them back the other way. The eight position check boxes surround an empty framed square
 * that stands for the point, and each one's handler leaves only the clicked box ticked. The
 * NumBlocks counter is shared by both transfer methods and the style combo handler, so one
 * transfer cannot start another while it runs. Choosing a style writes the whole form back to the
 * layer at once.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Table.STTable;

/**
 * 
 ** Settings panel for STLayerLabelPoints
 * 
 */
public class STLayerLabelPointPanel extends com.ZalviVik.Base.STSettingsPanel {

    //------------------------------------------------------------------------------
    // -Standard Instancdata
    //------------------------------------------------------------------------------
    private int NumBlocks = 0;
    private boolean ReloadEnabled = false;

    //------------------------------------------------------------------------------
    // -Internal settings
    //------------------------------------------------------------------------------
    private void ClearPositions() {
        // Unticks all eight position boxes; each position handler calls this first and then
        // reticks its own box, so the boxes act like a radio group. Example: with Top ticked,
        // clicking Left leaves only Left ticked, and clicking the already ticked Left unticks it
        // before its handler ticks it again, so it stays selected.
        CheckBox_TopLeft.setSelected(false);
        CheckBox_Top.setSelected(false);
        CheckBox_TopRight.setSelected(false);
        CheckBox_Right.setSelected(false);
        CheckBox_BottomRight.setSelected(false);
        CheckBox_Bottom.setSelected(false);
        CheckBox_BottomLeft.setSelected(false);
        CheckBox_Left.setSelected(false);
    }

    /**
     * The column choice is editable only while LabelFeatures is ticked; this runs from that check
     * box's click handler.
     */
    private void SetupLabels() {
        if (LabelFeatures.isSelected()) {
            Column.setEnabled(true);
        } else {
            Column.setEnabled(false);
        }
    }

    @Override
    public void SetSettingsToUI() throws Exception {
        // NumBlocks is 0 when idle and 1 while a transfer runs, so a nested call skips its work.
        // For example, if filling the style combo below fires its action event, the handler sees 1
        // and does not write a half-filled form back to the layer.
        if (NumBlocks == 0) {
            NumBlocks++;

            // The panel's object must be an STLayerLabelPoints; any other type makes this cast
            // throw.
            STLayerLabelPoints TheLayerLabels = (STLayerLabelPoints) GetObject();
            ReloadEnabled = false;

            // This switch only ticks the box for the stored position and unticks none, and a
            // position with no case below ticks nothing.
            switch (TheLayerLabels.GetLabelPosition()) {
                case TOP:
                    CheckBox_Top.setSelected(true);
                    break;

                case TOP_RIGHT:
                    CheckBox_TopRight.setSelected(true);
                    break;

                case RIGHT:
                    CheckBox_Right.setSelected(true);
                    break;

                case BOTTOM_RIGHT:
                    CheckBox_BottomRight.setSelected(true);
                    break;

                case BOTTOM:
                    CheckBox_Bottom.setSelected(true);
                    break;

                case BOTTOM_LEFT:
                    CheckBox_BottomLeft.setSelected(true);
                    break;

                case LEFT:
                    CheckBox_Left.setSelected(true);
                    break;

                case TOP_LEFT:
                    CheckBox_TopLeft.setSelected(true);
                    break;

            }

            LabelFeatures.setSelected(TheLayerLabels.GetDrawLabels());
            // Column names come from the associated layer's table; with no layer or no table the
            // column combo is neither filled nor selected.
            STLayer TheLayer = TheLayerLabels.GetAssociatedLayer();
            if (TheLayer != null) {
                STTable TheTable = TheLayer.GetTable();

                if (TheTable != null) {
                    TheTable.SetComboBoxToColumns(Column, false);
                    // Index -1 means no label column is stored. The upper bound check skips a
                    // stored index the refilled combo no longer holds, for example index 5 against
                    // a table of 4 columns, since setSelectedIndex would throw for it.
                    if (TheLayerLabels.GetLabelIndex() != -1 && TheLayerLabels.GetLabelIndex() < Column.getItemCount()) {
                        Column.setSelectedIndex(TheLayerLabels.GetLabelIndex());
                    }
                }
            }

            // Fills the label style combo and selects the layer's current style setting; the edit
            // button is then tied to that same combo.
            STStyle.SetStyleToComboBox(STStyles.TYPE.LABEL, TheStyle2, TheLayerLabels.GetStyleSetting());
            // The listener from an earlier call is replaced, so one press opens the style settings once.
            SetStyleSettingsButton(PanelLabels_Edit, TheStyle2);

            ReloadEnabled = true;

            NumBlocks--;
        }
    }

    @Override
    public void GetSettingsFromUI() throws Exception {
        // This uses the same guard as SetSettingsToUI: when the style combo handler calls in while
        // nothing else runs, NumBlocks goes from 0 to 1 and back to 0.
        if (NumBlocks == 0) {
            NumBlocks++;

            STLayerLabelPoints TheLayerLabels = (STLayerLabelPoints) GetObject();
            ReloadEnabled = false;

            // The first ticked box in this order wins, so if both Top and Left were ticked the
            // position becomes TOP; with no box ticked the stored position is kept. Each
            // SetLabelPosition call also repaints the views and resets the labels.
            if (CheckBox_Top.isSelected()) {
                TheLayerLabels.SetLabelPosition(STLayerLabels.POSITION.TOP);
            } else if (CheckBox_TopRight.isSelected()) {
                TheLayerLabels.SetLabelPosition(STLayerLabels.POSITION.TOP_RIGHT);
            } else if (CheckBox_Right.isSelected()) {
                TheLayerLabels.SetLabelPosition(STLayerLabels.POSITION.RIGHT);
            } else if (CheckBox_BottomRight.isSelected()) {
                TheLayerLabels.SetLabelPosition(STLayerLabels.POSITION.BOTTOM_RIGHT);
            } else if (CheckBox_Bottom.isSelected()) {
                TheLayerLabels.SetLabelPosition(STLayerLabels.POSITION.BOTTOM);
            } else if (CheckBox_BottomLeft.isSelected()) {
                TheLayerLabels.SetLabelPosition(STLayerLabels.POSITION.BOTTOM_LEFT);
            } else if (CheckBox_Left.isSelected()) {
                TheLayerLabels.SetLabelPosition(STLayerLabels.POSITION.LEFT);
            } else if (CheckBox_TopLeft.isSelected()) {
                TheLayerLabels.SetLabelPosition(STLayerLabels.POSITION.TOP_LEFT);
            }

            // The combo yields both how the style is used and the style itself, and SetStyle
            // receives them together; the layer's current style is passed to the lookup as well.
            STStyle.USING_STYLE GetUsing = STStyle.GetStyleUsingFromComboBox(STStyles.TYPE.LABEL, TheStyle2);
            STStyle TheStyle = STStyle.GetStyleFromComboBox(STStyles.TYPE.LABEL, TheStyle2, TheLayerLabels.GetStyle());
            TheLayerLabels.SetStyle(GetUsing, TheStyle);

            // The draw flag and column index are written after the style whatever their state,
            // even when the column combo is disabled.
            TheLayerLabels.SetDrawLabels(LabelFeatures.isSelected());
            // getSelectedIndex gives -1 when the combo has no selection, and that -1 is stored as
            // the label index, the same value SetSettingsToUI reads as no column.
            TheLayerLabels.SetLabelIndex(Column.getSelectedIndex());

            NumBlocks--;
        }
    }

    //------------------------------------------------------------------------------
    // -Constructor
    //------------------------------------------------------------------------------
    public STLayerLabelPointPanel() {

        // This only builds the controls; none of the layer's values appear until SetSettingsToUI
        // runs with the panel's object set.
        initComponents();
    }

    /**
     * 
     ** This method is called from within the constructor to initialize the
     * form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        LabelFeatures = new javax.swing.JCheckBox();
        Column = new javax.swing.JComboBox<>();
        jLabel11 = new javax.swing.JLabel();
        jLabel35 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        CheckBox_Right = new javax.swing.JCheckBox();
        CheckBox_TopRight = new javax.swing.JCheckBox();
        CheckBox_TopLeft = new javax.swing.JCheckBox();
        CheckBox_Top = new javax.swing.JCheckBox();
        CheckBox_BottomRight = new javax.swing.JCheckBox();
        CheckBox_Bottom = new javax.swing.JCheckBox();
        CheckBox_BottomLeft = new javax.swing.JCheckBox();
        CheckBox_Left = new javax.swing.JCheckBox();
        jLabel1 = new javax.swing.JLabel();
        PanelLabels_Edit = new javax.swing.JButton();
        TheStyle2 = new javax.swing.JComboBox<>();

        // With a null layout every control below is placed by its setBounds pixel rectangle, so
        // moving one means editing those numbers.
        setLayout(null);

        // All captions come from this bundle; a missing key makes getString throw a
        // MissingResourceException while the panel is built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/Painter/Bundle"); // NOI18N
        LabelFeatures.setText(bundle.getString("STPainterLabelPointPanel.LabelFeatures.text")); // NOI18N
        LabelFeatures.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                LabelFeaturesActionPerformed(evt);
            }
        });
        add(LabelFeatures);
        LabelFeatures.setBounds(20, 10, 120, 23);
        add(Column);
        Column.setBounds(70, 50, 150, 22);

        jLabel11.setText(bundle.getString("STPainterLabelPointPanel.jLabel11.text")); // NOI18N
        add(jLabel11);
        jLabel11.setBounds(20, 50, 50, 20);

        jLabel35.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel35.setText(bundle.getString("STPainterLabelPointPanel.jLabel35.text")); // NOI18N
        add(jLabel35);
        jLabel35.setBounds(270, 50, 50, 30);

        // This empty framed square, x 110 to 150 and y 180 to 220, stands for the point; the eight
        // boxes sit around it, for example Top at (120,150) above, Bottom at (120,230) below, Left
        // at (80,190) and Right at (160,190).
        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 36, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 36, Short.MAX_VALUE)
        );

        add(jPanel1);
        jPanel1.setBounds(110, 180, 40, 40);

        CheckBox_Right.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CheckBox_RightActionPerformed(evt);
            }
        });
        add(CheckBox_Right);
        CheckBox_Right.setBounds(160, 190, 21, 21);

        CheckBox_TopRight.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CheckBox_TopRightActionPerformed(evt);
            }
        });
        add(CheckBox_TopRight);
        CheckBox_TopRight.setBounds(150, 160, 21, 21);

        CheckBox_TopLeft.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CheckBox_TopLeftActionPerformed(evt);
            }
        });
        add(CheckBox_TopLeft);
        CheckBox_TopLeft.setBounds(90, 160, 21, 21);

        CheckBox_Top.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CheckBox_TopActionPerformed(evt);
            }
        });
        add(CheckBox_Top);
        CheckBox_Top.setBounds(120, 150, 21, 21);

        CheckBox_BottomRight.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CheckBox_BottomRightActionPerformed(evt);
            }
        });
        add(CheckBox_BottomRight);
        CheckBox_BottomRight.setBounds(150, 220, 21, 21);

        CheckBox_Bottom.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CheckBox_BottomActionPerformed(evt);
            }
        });
        add(CheckBox_Bottom);
        CheckBox_Bottom.setBounds(120, 230, 21, 21);

        CheckBox_BottomLeft.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CheckBox_BottomLeftActionPerformed(evt);
            }
        });
        add(CheckBox_BottomLeft);
        CheckBox_BottomLeft.setBounds(90, 220, 21, 21);

        CheckBox_Left.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CheckBox_LeftActionPerformed(evt);
            }
        });
        add(CheckBox_Left);
        CheckBox_Left.setBounds(80, 190, 21, 21);

        jLabel1.setText(bundle.getString("STPainterLabelPointPanel.jLabel1.text")); // NOI18N
        add(jLabel1);
        jLabel1.setBounds(30, 140, 60, 20);

        // The edit icon is loaded from the class path at this resource path; the button gets its
        // action later, in SetSettingsToUI.
        PanelLabels_Edit.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Edit.png"))); // NOI18N
        add(PanelLabels_Edit);
        PanelLabels_Edit.setBounds(500, 50, 40, 30);

        TheStyle2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                TheStyle2ActionPerformed(evt);
            }
        });
        add(TheStyle2);
        TheStyle2.setBounds(320, 50, 160, 30);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs only on user clicks on LabelFeatures and switches whether the column can be chosen.
     */
    private void LabelFeaturesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_LabelFeaturesActionPerformed
        SetupLabels();
    }//GEN-LAST:event_LabelFeaturesActionPerformed

    /**
     * This and the seven handlers after it clear all boxes and tick their own. The new position
     * reaches the layer only on the next GetSettingsFromUI call, for example when a style is
     * picked.
     */
    private void CheckBox_RightActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CheckBox_RightActionPerformed
        ClearPositions();
        CheckBox_Right.setSelected(true);
    }//GEN-LAST:event_CheckBox_RightActionPerformed

    private void CheckBox_TopRightActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CheckBox_TopRightActionPerformed
        ClearPositions();
        CheckBox_TopRight.setSelected(true);
    }//GEN-LAST:event_CheckBox_TopRightActionPerformed

    private void CheckBox_TopLeftActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CheckBox_TopLeftActionPerformed
        ClearPositions();
        CheckBox_TopLeft.setSelected(true);
    }//GEN-LAST:event_CheckBox_TopLeftActionPerformed

    private void CheckBox_TopActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CheckBox_TopActionPerformed
        ClearPositions();
        CheckBox_Top.setSelected(true);
    }//GEN-LAST:event_CheckBox_TopActionPerformed

    private void CheckBox_BottomRightActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CheckBox_BottomRightActionPerformed
        ClearPositions();
        CheckBox_BottomRight.setSelected(true);
    }//GEN-LAST:event_CheckBox_BottomRightActionPerformed

    private void CheckBox_BottomActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CheckBox_BottomActionPerformed
        ClearPositions();
        CheckBox_Bottom.setSelected(true);
    }//GEN-LAST:event_CheckBox_BottomActionPerformed

    private void CheckBox_BottomLeftActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CheckBox_BottomLeftActionPerformed
        ClearPositions();
        CheckBox_BottomLeft.setSelected(true);
    }//GEN-LAST:event_CheckBox_BottomLeftActionPerformed

    private void CheckBox_LeftActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CheckBox_LeftActionPerformed
        ClearPositions();
        CheckBox_Left.setSelected(true);
    }//GEN-LAST:event_CheckBox_LeftActionPerformed

    /**
     * Selecting a style pushes the whole form, not only the style, into the layer at once. The
     * NumBlocks check skips this while a transfer runs, and because a Swing listener cannot throw
     * the checked Exception, failures are passed to STReport.Error.
     */
    private void TheStyle2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_TheStyle2ActionPerformed
        try {
            if (NumBlocks == 0) {
                GetSettingsFromUI();
            }

        } catch (Exception e) {
            STReport.Error(e);
        }

    }//GEN-LAST:event_TheStyle2ActionPerformed

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JCheckBox CheckBox_Bottom;
    private javax.swing.JCheckBox CheckBox_BottomLeft;
    private javax.swing.JCheckBox CheckBox_BottomRight;
    private javax.swing.JCheckBox CheckBox_Left;
    private javax.swing.JCheckBox CheckBox_Right;
    private javax.swing.JCheckBox CheckBox_Top;
    private javax.swing.JCheckBox CheckBox_TopLeft;
    private javax.swing.JCheckBox CheckBox_TopRight;
    /**
     * Lists the associated table's columns; its selected index is the stored label column index.
     */
    private javax.swing.JComboBox Column;
    private javax.swing.JCheckBox LabelFeatures;
    private javax.swing.JButton PanelLabels_Edit;
    /**
     * Holds the label style choices; changing its selection triggers a full write back through
     * TheStyle2ActionPerformed.
     */
    private javax.swing.JComboBox TheStyle2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel35;
    private javax.swing.JPanel jPanel1;
    // End of variables declaration//GEN-END:variables

}
