/*
 * Swing form that edits an STPainterLabel obtained from GetObject(): whether labels are drawn, the
 * table column that supplies them, minimum and maximum reference font sizes, the label style,
 * vertical and horizontal placement permissions and four debugging flags. SetSettingsToUI copies
 * painter values into the widgets and GetSettingsFromUI copies them back. Both are wrapped in the
 * NumBlocks counter, so widget events fired during one copy do not start a second copy. Picking a
 * style in TheStyle2 immediately triggers GetSettingsFromUI, while the label checkbox only toggles
 * whether the column combobox is enabled. The constructor runs initComponents, which creates the
 * widgets and places them at fixed pixel bounds.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class STPainterLabelPanel extends com.ZalviVik.Base.STSettingsPanel {  //Panel
    /**
     * Reentrancy counter that is nonzero while SetSettingsToUI or GetSettingsFromUI runs. Both
     * methods and the style combobox handler do nothing while it is nonzero, so an action event
     * that TheStyle2 fires while the widgets are being filled cannot write half-loaded values back
     * to the painter.
     */
    private int NumBlocks = 0;

    /**
     * Keeps the column chooser usable only while label drawing is checked. It is called after the
     * checkbox is loaded and from the checkbox's action handler, so both paths agree.
     */
    private void SetupLabels() {
        //====================================================================
        // If checking for labels, enable the column combobox
        //====================================================================
        if (LabelFeatures.isSelected()) {
            Column.setEnabled(true);
        } else {
            Column.setEnabled(false);
        }
    }

    /**
     * Fills Column with the layer's table columns and selects the painter's stored label index.
     * The layer is the painter's parent, or the panel's output host when the parent is null. When
     * the layer has no table, nothing is added and nothing is selected.
     */
    private void SetupColumnPopups() throws Exception {
        //====================================================================
        // Add columns to the column ComboBox
        //====================================================================
        //------------------------------------------------------
        STPainterLabel ThePainter = (STPainterLabel) GetObject();
        STLayer TheLayer = (STLayer) ThePainter.GetParent();
        if (TheLayer == null)
            TheLayer = (STLayer) GetOutputHost();

        if ((ThePainter != null) && (TheLayer.GetTable() != null)) {
            //------------------------------------------------------
            TheLayer.AddColumnsToComboBox(Column);
            //------------------------------------------------------
            if (Column.getItemCount() > 0) {
                // Clamps a stale index to the last table column and writes it back to the painter.
                // For example, a stored index of 7 with 5 columns becomes 4 before it is selected.
                if (ThePainter.GetLabelIndex() >= TheLayer.GetTable().GetNumColumns())
                    ThePainter.SetLabelIndex(TheLayer.GetTable().GetNumColumns() - 1);
                Column.setSelectedIndex(ThePainter.GetLabelIndex());
            }
        }
    }

    /**
     * Loads painter state into the widgets. It returns without doing anything when a load or save
     * is already under way.
     */
    public void SetSettingsToUI() throws Exception {
        //--------------------------------------------------------------------
        // Put PAINTER data into GUI
        //--------------------------------------------------------------------
        STPainterLabel ThePainter = (STPainterLabel) GetObject();

        // Entering the guarded block raises NumBlocks to 1, which silences
        // TheStyle2ActionPerformed for the rest of the load.
        if (NumBlocks == 0) {                   //<==========//
            NumBlocks++;                            //         //
            try {
            //------------------------------------------------------
            LabelFeatures.setSelected(ThePainter.GetDrawLabels());
            // Runs right after setting the checkbox because setSelected does not fire
            // ActionListeners. Without this call, Column's enabled state would not match the
            // loaded flag.
            SetupLabels();
            //------------------------------------------------------
            MinFontSize.setText(Double.toString(ThePainter.GetMinRefFontSize()));
            MaxFontSize.setText(Double.toString(ThePainter.GetMaxRefFontSize()));
            //------------------------------------------------------
            SetupColumnPopups();
            //======================================================
            STStyle.SetStyleToComboBox(STStyles.TYPE.LABEL, TheStyle2, ThePainter.GetStyleSetting());
            // The listener from an earlier load is replaced on each load. The button opens
            // the style settings for the style chosen in TheStyle2.
            SetStyleSettingsButton(Edit, TheStyle2);
            //------------------------------------------------------
            AllowVertical.setSelected(ThePainter.GetAllowVertical());
            AllowHorizontal.setSelected(ThePainter.GetAllowHorizontal());
            //------------------------------------------------------
            Debugging1.setSelected(ThePainter.GetDebuggingFlag(0));
            // Debugging1 to Debugging4 map to flag indices 0 to 3, the same mapping
            // GetSettingsFromUI uses.
            Debugging2.setSelected(ThePainter.GetDebuggingFlag(1));
            Debugging3.setSelected(ThePainter.GetDebuggingFlag(2));
            Debugging4.setSelected(ThePainter.GetDebuggingFlag(3));
            //------------------------------------------------------
            } finally {
            // The finally block returns the counter to zero even when a step throws. Without it,
            // every later load, save and style change would be skipped.
            NumBlocks--;                            //         //
            }
        }                                       //<==========//
    }

    /**
     * Writes widget values back into the painter: the style first, then the label, font, placement
     * and debugging settings.
     */
    public void GetSettingsFromUI() throws Exception {
        //--------------------------------------------------------------------
        // Get PAINTER data from GUI
        //--------------------------------------------------------------------
        STPainterLabel ThePainter = (STPainterLabel) GetObject();

        if (NumBlocks == 0) {                   //<==========//
            NumBlocks++;                            //         //
            try {
            //======================================================
            STStyle.USING_STYLE GetUsing = STStyle.GetStyleUsingFromComboBox(STStyles.TYPE.LABEL, TheStyle2);

            STStyle TheStyle = STStyle.GetStyleFromComboBox(STStyles.TYPE.LABEL,
                    TheStyle2, ThePainter.GetStyle());

            ThePainter.SetStyle(GetUsing, TheStyle);

            //------------------------------------------------------
            ThePainter.SetDrawLabels(LabelFeatures.isSelected());
            // getSelectedIndex returns -1 when Column has no selection, for example when the layer
            // had no table and nothing was added. That value is stored as it is.
            ThePainter.SetLabelIndex(Column.getSelectedIndex());
            // The font texts are parsed after SetDrawLabels and SetLabelIndex have run, so if
            // ParseDouble throws, those earlier setters are already applied to the painter.
            ThePainter.SetMinRefFontSize(
                    STStringUtil.ParseDouble(MinFontSize.getText(), false));
            ThePainter.SetMaxRefFontSize(
                    STStringUtil.ParseDouble(MaxFontSize.getText(), false));
            //------------------------------------------------------
            ThePainter.SetAllowVertical(AllowVertical.isSelected());
            ThePainter.SetAllowHorizontal(AllowHorizontal.isSelected());
            //------------------------------------------------------
            ThePainter.SetDebuggingFlag(0, Debugging1.isSelected());
            ThePainter.SetDebuggingFlag(1, Debugging2.isSelected());
            ThePainter.SetDebuggingFlag(2, Debugging3.isSelected());
            ThePainter.SetDebuggingFlag(3, Debugging4.isSelected());
            //------------------------------------------------------
            } finally {
            // Releases the guard in finally, for the same reason as in SetSettingsToUI.
            NumBlocks--;                            //         //
            }
        }                                       //<==========//
    }

    /**
     * Builds the widgets only; they show painter values once SetSettingsToUI is called.
     */
    public STPainterLabelPanel() {
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every widget is created first, then each one receives its bundle text, listener and
        // fixed bounds (x, y, width, height).
        LabelFeatures = new JCheckBox();
        Column = new JComboBox();
        jLabel11 = new JLabel();
        Edit = new JButton();
        TheStyle2 = new JComboBox();
        jLabel36 = new JLabel();
        jLabel1 = new JLabel();
        MinFontSize = new JTextField();
        jLabel2 = new JLabel();
        MaxFontSize = new JTextField();
        TextOrientation = new JComboBox();
        jLabel3 = new JLabel();
        TextOrientation1 = new JComboBox();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        TextOrientation2 = new JComboBox();
        jLabel6 = new JLabel();
        Debugging4 = new JCheckBox();
        Debugging1 = new JCheckBox();
        Debugging2 = new JCheckBox();
        Debugging3 = new JCheckBox();
        jLabel7 = new JLabel();
        AllowHorizontal = new JCheckBox();
        AllowVertical = new JCheckBox();

        // All visible texts come from this bundle. getBundle throws MissingResourceException when
        // the bundle is absent, and getString throws the same for a missing key.
        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/Painter/Bundle");
        LabelFeatures.setText(bundle.getString("STPainterLabelPanel.LabelFeatures.text")); // NOI18N
        // Checkbox clicks go through LabelFeaturesActionPerformed to SetupLabels, which enables or
        // disables Column.
        LabelFeatures.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                LabelFeaturesActionPerformed(evt);
            }
        });
        add(LabelFeatures);
        LabelFeatures.setBounds(20, 10, 100, 23);

        add(Column);
        Column.setBounds(120, 50, 150, 22);

        jLabel11.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel11.setText(bundle.getString("STPainterLabelPanel.jLabel11.text")); // NOI18N
        add(jLabel11);
        jLabel11.setBounds(60, 50, 60, 20);

        // The button icon is loaded from the classpath. No listener is attached here;
        // SetSettingsToUI attaches it.
        Edit.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
        add(Edit);
        Edit.setBounds(550, 40, 50, 30);

        // A change of style in this combobox saves every setting at once through
        // TheStyle2ActionPerformed.
        TheStyle2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                TheStyle2ActionPerformed(evt);
            }
        });
        add(TheStyle2);
        TheStyle2.setBounds(370, 40, 170, 30);

        jLabel36.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel36.setText(bundle.getString("STPainterLabelPanel.jLabel36.text")); // NOI18N
        add(jLabel36);
        jLabel36.setBounds(320, 40, 50, 30);

        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText(bundle.getString("STPainterLabelPanel.jLabel1.text")); // NOI18N
        add(jLabel1);
        jLabel1.setBounds(20, 100, 110, 20);

        add(MinFontSize);
        MinFontSize.setBounds(130, 100, 140, 20);

        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setText(bundle.getString("STPainterLabelPanel.jLabel2.text")); // NOI18N
        add(jLabel2);
        jLabel2.setBounds(20, 130, 110, 20);

        add(MaxFontSize);
        MaxFontSize.setBounds(130, 130, 140, 20);

        TextOrientation.setModel(new DefaultComboBoxModel(new String[]{"2", "3", "4", "5", "6", "7", "8", "9", "10"}));
        add(TextOrientation);
        TextOrientation.setBounds(520, 160, 160, 22);

        jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel3.setText(bundle.getString("STPainterLabelPanel.jLabel3.text")); // NOI18N
        add(jLabel3);
        jLabel3.setBounds(360, 160, 160, 20);

        TextOrientation1.setModel(new DefaultComboBoxModel(new String[]{"Automatic", "Horizontal", "Vertical"}));
        add(TextOrientation1);
        TextOrientation1.setBounds(520, 100, 160, 22);

        jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel4.setText(bundle.getString("STPainterLabelPanel.jLabel4.text")); // NOI18N
        add(jLabel4);
        jLabel4.setBounds(400, 100, 120, 20);

        jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel5.setText(bundle.getString("STPainterLabelPanel.jLabel5.text")); // NOI18N
        add(jLabel5);
        jLabel5.setBounds(360, 130, 160, 20);

        TextOrientation2.setModel(new DefaultComboBoxModel(new String[]{"Automatic", "Horizontal", "Vertical", "None (user edited)"}));
        add(TextOrientation2);
        TextOrientation2.setBounds(520, 130, 160, 22);

        jLabel6.setText(bundle.getString("STPainterLabelPanel.jLabel6.text")); // NOI18N
        add(jLabel6);
        jLabel6.setBounds(50, 240, 140, 20);

        Debugging4.setText(bundle.getString("STPainterLabelPanel.Debugging4.text")); // NOI18N
        add(Debugging4);
        Debugging4.setBounds(330, 300, 230, 23);

        Debugging1.setText(bundle.getString("STPainterLabelPanel.Debugging1.text")); // NOI18N
        add(Debugging1);
        Debugging1.setBounds(80, 270, 230, 23);

        Debugging2.setText(bundle.getString("STPainterLabelPanel.Debugging2.text")); // NOI18N
        add(Debugging2);
        Debugging2.setBounds(80, 300, 230, 23);

        Debugging3.setText(bundle.getString("STPainterLabelPanel.Debugging3.text")); // NOI18N
        add(Debugging3);
        Debugging3.setBounds(330, 270, 230, 23);
        add(jLabel7);
        jLabel7.setBounds(270, 100, 90, 20);

        AllowHorizontal.setText(bundle.getString("STPainterLabelPanel.AllowHorizontal.text")); // NOI18N
        add(AllowHorizontal);
        AllowHorizontal.setBounds(40, 170, 230, 23);

        AllowVertical.setText(bundle.getString("STPainterLabelPanel.AllowVertical.text")); // NOI18N
        add(AllowVertical);
        AllowVertical.setBounds(40, 200, 190, 23);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Fires only on user clicks, because setSelected in SetSettingsToUI does not fire it; that is
     * why SetupLabels is also called during loading.
     */
    private void LabelFeaturesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_LabelFeaturesActionPerformed
        SetupLabels();
    }//GEN-LAST:event_LabelFeaturesActionPerformed

    /**
     * Saves all settings when the style selection changes, so the painter picks up the new style
     * without a separate save step.
     */
    private void TheStyle2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_TheStyle2ActionPerformed
        try {
            // Skips the save while a load or save holds the guard. Otherwise the combobox update
            // made by SetStyleToComboBox could copy widgets that are not yet filled back into the
            // painter.
            if (NumBlocks == 0) {
                GetSettingsFromUI();
            }
        } catch (Exception e) {
            // Errors are reported here instead of rethrown, because actionPerformed cannot throw
            // checked exceptions.
            STReport.Error(e);
        }
    }//GEN-LAST:event_TheStyle2ActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox AllowHorizontal;
    private JCheckBox AllowVertical;
    /**
     * Lists the table columns; its selected index is stored as the painter's label index.
     */
    private JComboBox Column;
    private JCheckBox Debugging1;
    private JCheckBox Debugging2;
    private JCheckBox Debugging3;
    private JCheckBox Debugging4;
    /**
     * Gets its listener only in SetSettingsToUI; initComponents attaches none.
     */
    private JButton Edit;
    /**
     * Mirrors the painter's draw-labels flag and controls whether Column is enabled.
     */
    private JCheckBox LabelFeatures;
    private JTextField MaxFontSize;
    /**
     * Free text parsed as a double in GetSettingsFromUI. It is paired with MaxFontSize and neither
     * field is checked against the other.
     */
    private JTextField MinFontSize;
    private JComboBox TextOrientation;
    private JComboBox TextOrientation1;
    private JComboBox TextOrientation2;
    /**
     * Label style chooser. It is filled by STStyle.SetStyleToComboBox and read back with the LABEL
     * style type.
     */
    private JComboBox TheStyle2;
    private JLabel jLabel1;
    private JLabel jLabel11;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel36;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    // End of variables declaration//GEN-END:variables
}
