/*
 * Lets a user edit a layer's metadata as a two-column Name/Value table. SetSettingsToUI copies the
 * layer's entries into the table model, the Add and Remove buttons change its rows, and
 * GetSettingsFromUI commits any open edit and rewrites the layer's metadata from the rows.
 */
package com.ZalviVik.Metadata;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Scene.STLayer;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Edits the metadata entries of a layer as a table of names and values.
 */
public class STMetadataPanel2 extends STSettingsPanel
	{
	/**
	 * Starts with no rows; the table, both button listeners and the load/save methods all share
	 * this model.
	 */
	private DefaultTableModel TheModel= new DefaultTableModel(new Object[]{"Name","Value"},0);
	private JTable TheTable= new JTable(TheModel);
	private JScrollPane TheScrollPane= new JScrollPane(TheTable);
	private JButton AddButton= new JButton("Add");
	private JButton RemoveButton= new JButton("Remove");

	public STMetadataPanel2()
		{
		setLayout(null);
		add(TheScrollPane);
		TheScrollPane.setBounds(10,10,460,260);
		add(AddButton);
		AddButton.setBounds(10,280,90,25);
		add(RemoveButton);
		RemoveButton.setBounds(110,280,90,25);
		MakeSticky(TheScrollPane,STBaseDialog.STICKY.SIZE,STBaseDialog.STICKY.SIZE,10,45);
		AddButton.addActionListener(new java.awt.event.ActionListener()
			{
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				TheModel.addRow(new Object[]{"",""});
				}
			});
		RemoveButton.addActionListener(new java.awt.event.ActionListener()
			{
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				int Row= TheTable.getSelectedRow();
				// getSelectedRow gives -1 with no selection, so nothing is removed then; with
				// several rows selected only the first goes.
				if (Row != -1) TheModel.removeRow(Row);
				}
			});
		}

	public JTable GetTable()
		{
		return TheTable;
		}

	public void SetSettingsToUI() throws Exception
		{
		STMetadata TheMetadata= ((STLayer)GetObject()).GetMetadata();
		// Clears earlier rows so that reloading does not add the entries twice.
		TheModel.setRowCount(0);
		for (int i= 0; i < TheMetadata.GetNumEntries(); i++)
			{
			TheModel.addRow(new Object[]{TheMetadata.GetEntryName(i),TheMetadata.GetEntryValue(i)});
			}
		}

	/**
	 * Rows with an empty name are dropped
	 */
	public void GetSettingsFromUI() throws Exception
		{
		// An unfinished cell edit is not yet in the model, so it is stopped first or its text
		// would be lost.
		if (TheTable.isEditing()) TheTable.getCellEditor().stopCellEditing();
		STMetadata TheMetadata= ((STLayer)GetObject()).GetMetadata();
		// Clearing first makes rows removed in the table disappear from the metadata.
		TheMetadata.RemoveAllEntries();
		for (int i= 0; i < TheModel.getRowCount(); i++)
			{
			// Only the name is trimmed, so "  " is dropped while a value keeps its spaces.
			String Name= String.valueOf(TheModel.getValueAt(i,0)).trim();
			if (Name.length() > 0) TheMetadata.SetEntry(Name,String.valueOf(TheModel.getValueAt(i,1)));
			}
		}
	}
