/*
 * Edits the settings of a painter that draws a text label beside each point: where the label sits,
 * whether labels are drawn, which table column supplies the text and which label style is used.
 * SetSettingsToUI copies the painter's values into the widgets, and GetSettingsFromUI writes them
 * back to the object returned by GetObject, which must be an STPainterLabel. Both share the
 * counter NumBlocks with the style combo's listener, so widget events fired while one of them is
 * running cannot start another load or save. The eight position check boxes act as one exclusive
 * choice, which their own click handlers keep rather than a button group.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.Base.STReport;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Table.STTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The widgets are fields created once by initComponents in the constructor; the edited object and
 * the output host come from the STSettingsPanel base class.
 */
public class STPainterLabelPointPanel extends com.ZalviVik.Base.STSettingsPanel {

    //called when data must be loaded into the GUI that was recently created
    public void SetSettingsToUI() throws Exception {
        // A nonzero count means a load or save is already running on this panel, so a nested call
        // returns at once and changes nothing, for example one set off by the combo events fired
        // below.
        if (NumBlocks!=0) return;
        NumBlocks++;
        try {

        // The cast throws ClassCastException if the edited object is some other painter; the
        // finally block still lowers the count.
        STPainterLabel ThePainter = (STPainterLabel)GetObject();
        ReloadEnabled=false;

        //populate position selection
        switch(ThePainter.GetLabelPosition()) {
            case TOP: CheckBox_Top.setSelected(true); break;
            case TOP_RIGHT: CheckBox_TopRight.setSelected(true); break;
            case RIGHT: CheckBox_Right.setSelected(true); break;
            case BOTTOM_RIGHT: CheckBox_BottomRight.setSelected(true); break;
            case BOTTOM: CheckBox_Bottom.setSelected(true); break;
            case BOTTOM_LEFT: CheckBox_BottomLeft.setSelected(true); break;
            case LEFT: CheckBox_Left.setSelected(true); break;
            case TOP_LEFT: CheckBox_TopLeft.setSelected(true); break;
        }

        // The enabled state of Column is not touched here; SetupLabels runs only when the user
        // clicks this box.
        LabelFeatures.setSelected(ThePainter.GetDrawLabels());

        // The painter's parent is taken as its layer, with the output host used when it has none;
        // if both are null, the next line throws NullPointerException.
        STLayer TheLayer = (STLayer) ThePainter.GetParent();
        if (TheLayer==null) TheLayer=(STLayer)GetOutputHost();
        STTable TheTable = TheLayer.GetTable();
        // With no table, the column combo is left unpopulated, and the stored label index is then
        // not shown.
        if (TheTable!=null) {
            TheTable.SetComboBoxToColumns(Column, false);
        }
        // The style combo is filled before the edit button gets its listener, so the listener is
        // bound to a populated combo. The listener from an earlier load is replaced.
        STStyle.SetStyleToComboBox(STStyles.TYPE.LABEL, TheStyle2, ThePainter.GetStyleSetting());
        SetStyleSettingsButton(PanelLabels_Edit, TheStyle2);
        // The stored index is a position in the combo, not a column name. With 5 columns, a stored
        // 2 selects the third entry, while a stored 5 with only 3 columns, or a stored -1, leaves
        // the combo as the fill left it.
        if (ThePainter.GetLabelIndex()!=-1 && ThePainter.GetLabelIndex()<Column.getItemCount()) Column.setSelectedIndex(ThePainter.GetLabelIndex());

        // ReloadEnabled is false for the length of a load and becomes true only when the load
        // finishes without an exception.
        ReloadEnabled=true;

        } finally {
        // Must run on every path out of the method, or the panel stays blocked for all later loads
        // and saves. The finally block also runs it when an exception is thrown above.
        NumBlocks--;
        }
    }

    //called to pull the data from the GUI into the object
    public void GetSettingsFromUI() throws Exception {
        // This is the same guard as in the load: a save requested while a load or another save is
        // running is dropped, not queued.
        if (NumBlocks!=0) return;
        NumBlocks++;

        STPainterLabel ThePainter = (STPainterLabel)GetObject();
        ReloadEnabled=false;

        //save position
        if (CheckBox_Top.isSelected()) ThePainter.SetLabelPosition(STPainterLabel.POSITION.TOP);
        else if (CheckBox_TopRight.isSelected()) ThePainter.SetLabelPosition(STPainterLabel.POSITION.TOP_RIGHT);
        else if (CheckBox_Right.isSelected()) ThePainter.SetLabelPosition(STPainterLabel.POSITION.RIGHT);
        else if (CheckBox_BottomRight.isSelected()) ThePainter.SetLabelPosition(STPainterLabel.POSITION.BOTTOM_RIGHT);
        else if (CheckBox_Bottom.isSelected()) ThePainter.SetLabelPosition(STPainterLabel.POSITION.BOTTOM);
        else if (CheckBox_BottomLeft.isSelected()) ThePainter.SetLabelPosition(STPainterLabel.POSITION.BOTTOM_LEFT);
        else if (CheckBox_Left.isSelected()) ThePainter.SetLabelPosition(STPainterLabel.POSITION.LEFT);
        else if (CheckBox_TopLeft.isSelected()) ThePainter.SetLabelPosition(STPainterLabel.POSITION.TOP_LEFT);

        // The combo yields two parts, how the style is used and the style itself, and both go to
        // the painter together in one SetStyle call.
        STStyle.USING_STYLE GetUsing = STStyle.GetStyleUsingFromComboBox(STStyles.TYPE.LABEL, TheStyle2);
        STStyle TheStyle = STStyle.GetStyleFromComboBox(STStyles.TYPE.LABEL, TheStyle2, ThePainter.GetStyle());
        ThePainter.SetStyle(GetUsing, TheStyle);

        ThePainter.SetDrawLabels(LabelFeatures.isSelected());
        // The combo's selected position is saved as the index. With no table the combo is empty,
        // getSelectedIndex gives -1, and -1 is the value the load treats as no column.
        ThePainter.SetLabelIndex(Column.getSelectedIndex());

        NumBlocks--;
    }




    /**
     * This nesting counter is shared by the load, the save and the style listener, and 0 means
     * idle. Each increment must be matched by a decrement, or every later load and save returns
     * without doing anything.
     */
    private int NumBlocks = 0;
    private boolean ReloadEnabled = false;

    /**
     * Each position handler calls this before checking its own box, which leaves exactly one of
     * the eight selected.
     */
    private void ClearPositions()
    {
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
     * The column chooser is usable only while label drawing is ticked.
     */
    private void SetupLabels()
    {
        if (LabelFeatures.isSelected())
        {
            Column.setEnabled(true);
        }
        else
        {
            Column.setEnabled(false);
        }
    }

    /** Creates new form STPainterLabelPointPanel */
    public STPainterLabelPointPanel() {
        // This only builds and places the widgets; they show none of the painter's values until
        // SetSettingsToUI is called.
        initComponents();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        LabelFeatures = new JCheckBox();
        Column = new JComboBox<>();
        jLabel11 = new JLabel();
        jLabel35 = new JLabel();
        jPanel1 = new JPanel();
        CheckBox_Right = new JCheckBox();
        CheckBox_TopRight = new JCheckBox();
        CheckBox_TopLeft = new JCheckBox();
        CheckBox_Top = new JCheckBox();
        CheckBox_BottomRight = new JCheckBox();
        CheckBox_Bottom = new JCheckBox();
        CheckBox_BottomLeft = new JCheckBox();
        CheckBox_Left = new JCheckBox();
        jLabel1 = new JLabel();
        PanelLabels_Edit = new JButton();
        TheStyle2 = new JComboBox<>();

        // All visible texts come from this bundle; a missing key makes getString throw
        // MissingResourceException, and the panel cannot be built.
        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/Painter/Bundle"); // NOI18N
        LabelFeatures.setText(bundle.getString("STPainterLabelPointPanel.LabelFeatures.text")); // NOI18N
        LabelFeatures.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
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

        jLabel35.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel35.setText(bundle.getString("STPainterLabelPointPanel.jLabel35.text")); // NOI18N
        add(jLabel35);
        jLabel35.setBounds(270, 50, 50, 30);

        // jPanel1 is an empty etched 40 by 40 square at (110, 180) that stands for the labelled
        // point. The eight position boxes are placed around it: Top at (120, 150) lies above it
        // and Right at (160, 190) lies to its right.
        jPanel1.setBorder(BorderFactory.createEtchedBorder());

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The inner layout holds only a gap that prefers 36 pixels and may grow, which leaves room
        // for the etched border inside the 40 pixel bounds.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 36, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 36, Short.MAX_VALUE)
        );

        add(jPanel1);
        jPanel1.setBounds(110, 180, 40, 40);

        // Each position box forwards to a handler of matching name, and the handlers differ only
        // in which box they leave checked.
        CheckBox_Right.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                CheckBox_RightActionPerformed(evt);
            }
        });
        add(CheckBox_Right);
        CheckBox_Right.setBounds(160, 190, 21, 21);

        CheckBox_TopRight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                CheckBox_TopRightActionPerformed(evt);
            }
        });
        add(CheckBox_TopRight);
        CheckBox_TopRight.setBounds(150, 160, 21, 21);

        CheckBox_TopLeft.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                CheckBox_TopLeftActionPerformed(evt);
            }
        });
        add(CheckBox_TopLeft);
        CheckBox_TopLeft.setBounds(90, 160, 21, 21);

        CheckBox_Top.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                CheckBox_TopActionPerformed(evt);
            }
        });
        add(CheckBox_Top);
        CheckBox_Top.setBounds(120, 150, 21, 21);

        CheckBox_BottomRight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                CheckBox_BottomRightActionPerformed(evt);
            }
        });
        add(CheckBox_BottomRight);
        CheckBox_BottomRight.setBounds(150, 220, 21, 21);

        CheckBox_Bottom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                CheckBox_BottomActionPerformed(evt);
            }
        });
        add(CheckBox_Bottom);
        CheckBox_Bottom.setBounds(120, 230, 21, 21);

        CheckBox_BottomLeft.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                CheckBox_BottomLeftActionPerformed(evt);
            }
        });
        add(CheckBox_BottomLeft);
        CheckBox_BottomLeft.setBounds(90, 220, 21, 21);

        CheckBox_Left.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                CheckBox_LeftActionPerformed(evt);
            }
        });
        add(CheckBox_Left);
        CheckBox_Left.setBounds(80, 190, 21, 21);

        jLabel1.setText(bundle.getString("STPainterLabelPointPanel.jLabel1.text")); // NOI18N
        add(jLabel1);
        jLabel1.setBounds(30, 140, 60, 20);

        // The edit icon is loaded from the class path at this absolute resource path. The button
        // gets its action only later, through SetStyleSettingsButton during a load.
        PanelLabels_Edit.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Edit.png"))); // NOI18N
        add(PanelLabels_Edit);
        PanelLabels_Edit.setBounds(500, 50, 40, 30);

        // Picking a style saves the whole panel at once, whereas position and column changes are
        // written only by a later save.
        TheStyle2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                TheStyle2ActionPerformed(evt);
            }
        });
        add(TheStyle2);
        TheStyle2.setBounds(320, 50, 160, 30);
    }// </editor-fold>

    private void LabelFeaturesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_LabelFeaturesActionPerformed
        SetupLabels();
    }//GEN-LAST:event_LabelFeaturesActionPerformed

    /**
     * A click on Right first toggles it, then this handler clears all eight boxes and checks
     * Right. A click on an already checked box therefore leaves it checked instead of clearing the
     * only choice.
     */
    private void CheckBox_RightActionPerformed(ActionEvent evt) {//GEN-FIRST:event_CheckBox_RightActionPerformed
        ClearPositions();
        CheckBox_Right.setSelected(true);
    }//GEN-LAST:event_CheckBox_RightActionPerformed

    private void CheckBox_TopRightActionPerformed(ActionEvent evt) {//GEN-FIRST:event_CheckBox_TopRightActionPerformed
        ClearPositions();
        CheckBox_TopRight.setSelected(true);
    }//GEN-LAST:event_CheckBox_TopRightActionPerformed

    private void CheckBox_TopLeftActionPerformed(ActionEvent evt) {//GEN-FIRST:event_CheckBox_TopLeftActionPerformed
        ClearPositions();
        CheckBox_TopLeft.setSelected(true);
    }//GEN-LAST:event_CheckBox_TopLeftActionPerformed

    private void CheckBox_TopActionPerformed(ActionEvent evt) {//GEN-FIRST:event_CheckBox_TopActionPerformed
        ClearPositions();
        CheckBox_Top.setSelected(true);
    }//GEN-LAST:event_CheckBox_TopActionPerformed

    private void CheckBox_BottomRightActionPerformed(ActionEvent evt) {//GEN-FIRST:event_CheckBox_BottomRightActionPerformed
        ClearPositions();
        CheckBox_BottomRight.setSelected(true);
    }//GEN-LAST:event_CheckBox_BottomRightActionPerformed

    private void CheckBox_BottomActionPerformed(ActionEvent evt) {//GEN-FIRST:event_CheckBox_BottomActionPerformed
        ClearPositions();
        CheckBox_Bottom.setSelected(true);
    }//GEN-LAST:event_CheckBox_BottomActionPerformed

    private void CheckBox_BottomLeftActionPerformed(ActionEvent evt) {//GEN-FIRST:event_CheckBox_BottomLeftActionPerformed
        ClearPositions();
        CheckBox_BottomLeft.setSelected(true);
    }//GEN-LAST:event_CheckBox_BottomLeftActionPerformed

    private void CheckBox_LeftActionPerformed(ActionEvent evt) {//GEN-FIRST:event_CheckBox_LeftActionPerformed
        ClearPositions();
        CheckBox_Left.setSelected(true);
    }//GEN-LAST:event_CheckBox_LeftActionPerformed

    private void TheStyle2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_TheStyle2ActionPerformed
        try {
            // Filling the combo during SetSettingsToUI fires this listener while NumBlocks is 1,
            // so this check skips a save that would write half-loaded widgets back to the painter.
            if (NumBlocks==0) {
                GetSettingsFromUI();
            }
        } catch(Exception e) {
            // An action listener cannot throw checked exceptions, so a failed save is handed to
            // STReport.Error instead of propagating.
            STReport.Error(e);
        }
    }//GEN-LAST:event_TheStyle2ActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox CheckBox_Bottom;
    private JCheckBox CheckBox_BottomLeft;
    private JCheckBox CheckBox_BottomRight;
    private JCheckBox CheckBox_Left;
    private JCheckBox CheckBox_Right;
    private JCheckBox CheckBox_Top;
    private JCheckBox CheckBox_TopLeft;
    private JCheckBox CheckBox_TopRight;
    /**
     * Column holds the table's columns, and its selected position is the painter's label index.
     */
    private JComboBox Column;
    private JCheckBox LabelFeatures;
    private JButton PanelLabels_Edit;
    /**
     * TheStyle2 holds the label styles and also carries how the chosen style is used.
     */
    private JComboBox TheStyle2;
    private JLabel jLabel1;
    private JLabel jLabel11;
    private JLabel jLabel35;
    private JPanel jPanel1;
    // End of variables declaration//GEN-END:variables

}
