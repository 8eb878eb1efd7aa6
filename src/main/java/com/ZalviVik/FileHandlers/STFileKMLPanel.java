package com.ZalviVik.FileHandlers;

import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Table.STTable;

/**
 *
 * Settings panel for the saving KML files
 */
public class STFileKMLPanel extends STProcessPanel {

    /**
     * Fills both combo boxes from the first input layer's table, and adds "<None>" first so that
     * combo index 0 maps to column -1.
     */
    @Override
    public void SetSettingsToUI() throws Exception {
        // The base settings are loaded first, before the combos are rebuilt.
        super.SetSettingsToUI();
        // Get the process
        STFileKML TheProcess = (STFileKML) GetObject();
        // Get the first layer
        STLayer TheLayer = (STLayer) TheProcess.GetInput(0);
        // Get the table
        STTable TheTable = TheLayer.GetTable();
        // Empty the name columns
        NameColumn.removeAllItems();
        // The items are cleared before adding, so calling this more than once does not stack up
        // duplicate entries.
        DescriptionColumn.removeAllItems();
        // Add a none option
        NameColumn.addItem("<None>");
        // "<None>" has to stay at position 0 because GetSettingsFromUI subtracts one from the
        // selected index.
        DescriptionColumn.addItem("<None>");
        // Populate the combo boxes
        if (TheTable != null) {
            // Fill in the names
            TheTable.SetComboBoxToColumns(NameColumn, true);
            // Fill in the descriptions
            TheTable.SetComboBoxToColumns(DescriptionColumn, true);
        }
    }

    @Override
    public void GetSettingsFromUI() throws Exception {
        // Reads the chosen columns back into the handler; with no selection, getSelectedIndex is
        // -1, which gives -2, and that still counts as no column because both checks test for >=
        // 0.
        super.GetSettingsFromUI();
        // Get the process
        STFileKML TheProcess = (STFileKML) GetObject();
        // Set the column index from the combo box, the first entry is the none option
        TheProcess.SetNameColumnIndex(NameColumn.getSelectedIndex() - 1);
        // Combo index k maps to table column k-1, assuming SetComboBoxToColumns adds the columns
        // in table order.
        TheProcess.SetDescriptionColumnIndex(DescriptionColumn.getSelectedIndex() - 1);
    }
    /**
     * Creates new form STFileKMLPanel
     */
    public STFileKMLPanel() {
        initComponents();
    }
   

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // The components are placed with absolute bounds, so this panel's layout is expected to be
        // null.
        NameColumn = new javax.swing.JComboBox<String>();
        Label2 = new javax.swing.JLabel();
        Label3 = new javax.swing.JLabel();
        DescriptionColumn = new javax.swing.JComboBox<String>();

        add(NameColumn);
        NameColumn.setBounds(140, 50, 150, 22);

        // Right alignment lines the label up against its combo box.
        Label2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        // The label texts come from the package resource bundle, so the keys below must exist in
        // it or getString throws.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/FileHandlers/Bundle"); // NOI18N
        Label2.setText(bundle.getString("STFileKMLPanel.Label2.text")); // NOI18N
        add(Label2);
        Label2.setBounds(40, 50, 100, 20);

        Label3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        Label3.setText(bundle.getString("STFileKMLPanel.Laben3.text")); // NOI18N
        add(Label3);
        Label3.setBounds(40, 90, 100, 20);

        add(DescriptionColumn);
        DescriptionColumn.setBounds(140, 90, 150, 22);
    }

    // The form components
    private javax.swing.JComboBox DescriptionColumn;
    private javax.swing.JLabel Label2;
    private javax.swing.JLabel Label3;
    private javax.swing.JComboBox NameColumn;
}
