/*
 * Settings panel for choosing which data columns feed a point layer's X, Y and Z values.
 * SetSettingsToUI fills three combo boxes with a leading "<None>" entry, then the columns of the
 * layer's table, or, when there is no table, the headings read from its file handler. It then
 * guesses any unassigned index from the heading names and selects the stored indexes.
 * GetSettingsFromUI writes the selections back, so a combo position is always the column index
 * plus one and -1 means no column. Both buttons save the current choices before rebuilding the
 * lists.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileTable;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STGUIUtil;

/**
 * Panel to assign columns to x,y,z data values
 */
public class STLayerPointTextPanel extends STSettingsPanel {

    boolean ReloadEnabled = false;

    @Override
    public void SetSettingsToUI() throws Exception {
	// Fill in combo box with header items

	STLayerPoint TheItem = (STLayerPoint) GetObject();
	// The data source may be null or some other STIO, in which case no headings are read from a
	// file.
	STIO TheDataSource = TheItem.GetDataSource();

	String[] Headings = null;
	int NumColumns = 0;
	STTable TheTable = TheItem.GetTable();

	// This loads the headers from the file even if we don't have a table
	// open
	if (TheDataSource != null && TheDataSource instanceof STFileHandler) {
	    STFileHandler TheFile = (STFileHandler) TheDataSource;
	    Headings = TheFile.LoadHeadersFromFile(false);
	}

	// Clearing first matters because the buttons call this method again; otherwise every reload
	// would append duplicate entries.
	XColumn.removeAllItems();
	YColumn.removeAllItems();
	ZColumn.removeAllItems();

	// "<None>" occupies position 0 and shifts every column by one, which is why indexes are
	// converted with +1 and -1 below.
	XColumn.addItem("<None>");
	YColumn.addItem("<None>");
	ZColumn.addItem("<None>");

	// The table takes precedence: file headings are used only when the layer has no table.
	if (TheTable != null) {
	    TheTable.SetComboBoxToColumns(XColumn, true);
	    TheTable.SetComboBoxToColumns(YColumn, true);
	    TheTable.SetComboBoxToColumns(ZColumn, true);
	    NumColumns = TheTable.GetNumColumns();
	} else if (Headings != null) {
	    // Just copy the headings in
	    for (int i = 0; i < Headings.length; i++) {
		XColumn.addItem(Headings[i]);
		YColumn.addItem(Headings[i]);
		ZColumn.addItem(Headings[i]);
	    }
	    NumColumns = Headings.length;
	}

	// Don't do any looking if we've already assigned a value to the object
	if (TheItem.GetXIndex() < 0) {
	    // Look for a matching header to set the index from
	    for (int i = 0; i < NumColumns + 1; i++) {
		// Position 0 is "<None>" and positions 1 to NumColumns are the columns, so position i maps
		// to index i - 1. Later matches overwrite earlier ones, so the last matching heading wins.
		// For headings ["Name", "X", "Y"], if only "X" passes the check, it matches at i = 2 and
		// sets the index to 1.
		String Temp = (String) XColumn.getItemAt(i);
		if (STLayerPoint.IsPossibleXIndex(Temp)) {
		    TheItem.SetXIndex(i - 1);
		}
	    }
	}

	// This loop goes one position past the last entry, where getItemAt returns null; the null
	// check keeps toLowerCase from failing there. Y headings are lowercased before the test.
	if (TheItem.GetYIndex() < 0) {

	    for (int i = 0; i <= NumColumns + 1; i++) {
		String Temp = (String) YColumn.getItemAt(i);
		if (Temp != null) {
		    Temp = Temp.toLowerCase();
		}
		if (STLayerPoint.IsPossibleYIndex(Temp)) {
		    TheItem.SetYIndex(i - 1);
		}
	    }
	}

	if (TheItem.GetZIndex() < 0) {
	    for (int i = 0; i < NumColumns + 1; i++) {
		String Temp = (String) ZColumn.getItemAt(i);
		if (STLayerPoint.IsPossibleZIndex(Temp)) {
		    TheItem.SetZIndex(i - 1);
		}
	    }
	}

	// Add 1 to index to compensate for <None>
	STGUIUtil.SetValidIndexToComboBox(XColumn, TheItem.GetXIndex() + 1);
	STGUIUtil.SetValidIndexToComboBox(YColumn, TheItem.GetYIndex() + 1);
	STGUIUtil.SetValidIndexToComboBox(ZColumn, TheItem.GetZIndex() + 1);

    }

    @Override
    public void GetSettingsFromUI() throws Exception {
	// Choosing "<None>" (position 0) stores -1, so the next SetSettingsToUI guesses that axis from
	// the headings again.
	STLayerPoint TheItem = (STLayerPoint) GetObject();
	// Compensate for <None>
	TheItem.SetXIndex(XColumn.getSelectedIndex() - 1);
	TheItem.SetYIndex(YColumn.getSelectedIndex() - 1);
	TheItem.SetZIndex(ZColumn.getSelectedIndex() - 1);
    }

    public STLayerPointTextPanel() {
	initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
	// Components are placed at fixed pixel bounds, and their texts come from the resource bundle;
	// getString throws MissingResourceException if a key is absent.
	buttonGroup1 = new javax.swing.ButtonGroup();
	XColumn = new javax.swing.JComboBox();
	Label2 = new javax.swing.JLabel();
	Label3 = new javax.swing.JLabel();
	jLabel26 = new javax.swing.JLabel();
	YColumn = new javax.swing.JComboBox();
	ZColumn = new javax.swing.JComboBox();
	LoadHeaders = new javax.swing.JButton();
	FileTableButton = new javax.swing.JButton();

	add(XColumn);
	XColumn.setBounds(230, 70, 150, 22);

	Label2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
	java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/Scene/Bundle");
	Label2.setText(bundle.getString("STLayerPointTextPanel.Label2.text"));
	add(Label2);
	Label2.setBounds(130, 70, 100, 20);

	Label3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
	Label3.setText(bundle.getString("STLayerPointTextPanel.Laben3.text"));
	add(Label3);
	Label3.setBounds(130, 110, 100, 20);

	jLabel26.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
	jLabel26.setText(bundle.getString("STLayerPointTextPanel.jLabel26.text"));
	add(jLabel26);
	jLabel26.setBounds(120, 150, 110, 20);

	add(YColumn);
	YColumn.setBounds(230, 110, 150, 22);

	add(ZColumn);
	ZColumn.setBounds(230, 150, 150, 22);

	LoadHeaders.setText(bundle.getString("STLayerPointTextPanel.LoadHeaders.text"));
	LoadHeaders.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		LoadHeadersActionPerformed(evt);
	    }
	});
	add(LoadHeaders);
	LoadHeaders.setBounds(220, 30, 150, 23);

	FileTableButton.setText(bundle.getString("STLayerPointTextPanel.FileTableButton.text"));
	FileTableButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		FileTableButtonActionPerformed(evt);
	    }
	});
	add(FileTableButton);
	FileTableButton.setBounds(220, 210, 150, 20);

    }

    /**
     * Saving the selections first means the chosen indexes are non-negative on reload, so they
     * survive the rebuild instead of being guessed again. Any failure is reported, not thrown.
     */
    private void LoadHeadersActionPerformed(java.awt.event.ActionEvent evt) {
	try {
	    GetSettingsFromUI();
	    SetSettingsToUI();
	} catch (Exception e) {
	    STReport.Error(e);
	}
    }

    /**
     * The data source is cast to STFileTable, so any other source fails here and is reported.
     * After the dialog is shown, the layer reloads from its source and the lists are rebuilt with
     * the indexes saved just before.
     */
    private void FileTableButtonActionPerformed(java.awt.event.ActionEvent evt) {
	try {
	    GetSettingsFromUI();
	    STLayerPoint TheItem = (STLayerPoint) GetObject();
	    STFileTable TheFileTable = (STFileTable) TheItem.GetDataSource();
	    STSettingsDialog TheDialog = TheFileTable.NewSettingsDialog(null, true, false);
	    TheDialog.setVisible(true);
	    TheItem.LoadFromSource(new STProcess());
	    SetSettingsToUI();
	} catch (Exception e) {
	    STReport.Error(e);
	}

    }

    // Variables declaration
    private javax.swing.ButtonGroup buttonGroup1;
    /**
     * Selected position is the column index plus one.
     */
    private javax.swing.JComboBox XColumn;
    private javax.swing.JLabel Label2;
    private javax.swing.JLabel Label3;
    private javax.swing.JLabel jLabel26;
    private javax.swing.JComboBox YColumn;
    private javax.swing.JComboBox ZColumn;
    private javax.swing.JButton LoadHeaders;
    private javax.swing.JButton FileTableButton;
    // End of variables declaration

}
