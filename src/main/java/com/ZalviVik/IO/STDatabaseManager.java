/*
 * Moves layer data between the application and a SQL database over JDBC. In load mode it counts
 * the matching rows, runs either the user's query or a SELECT of every column of the chosen table,
 * builds a table whose column types follow the result metadata, and fills a point or region layer
 * from it. In save mode it takes one input layer and either creates a table and inserts its rows,
 * inserts into an existing table, or sends one UPDATE per row keyed on an ID column. The settings
 * panels write into shared fields (Query, TableName, FieldNames and the column indexes), and
 * Process and the insert, select and update methods read those fields later, so a panel's
 * GetSettingsFromUI has to run before Process. In FieldNames, slot 0 holds the geometry field and
 * slot i+1 holds the database field for table column i.
 */
package com.ZalviVik.IO;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STButtonControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextAreaControl;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Settings.STTextPaneControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Utility.STGUIUtil;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.Utility.STSystemUtil;
import com.ZalviVik.Vector.STRegion;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTWriter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class STDatabaseManager extends STIO
{
	/**
	 * Chooses which save path Process runs and which tab AddSettingsPanels adds; toString returns
	 * the label passed to each constant, so that label is the text shown wherever the constant is
	 * displayed.
	 */
	public static enum ACTION
	{
		CREATE_TABLE("Points (X,Y fields)"), APPEND("Regions (Geometries)"), UPDATE("Raster");
		
		private String Name = "";
		private ACTION(String NewName)
		{
			this.Name = NewName;
		}
		
		@Override
		public String toString()
		{
			return Name;
		}
	};

	/**
	 * Picks the output layer class in GetOutputClasses and which column combo boxes MyLoadPanel
	 * enables; toString gives the combo box text.
	 */
	public static enum LAYER_TYPE
	{
		POINT("Points (X,Y fields)"), VECTOR("Regions (Geometries)");
		
		private String Name = "";
		private LAYER_TYPE(String NewName)
		{
			this.Name = NewName;
		}
		
		@Override
		public String toString()
		{
			return Name;
		}
	};

	/**
	 * Starts as CREATE_TABLE and is changed only through SetAction.
	 */
	private ACTION TheAction = ACTION.CREATE_TABLE;
	
	private String Query = "";
	private LAYER_TYPE LayerType = LAYER_TYPE.POINT;
	/**
	 * ShapeColumn, XColumn and YColumn are zero-based indexes into the result columns, while
	 * IDColumn and ZColumn use -1 for none. GetProperties also treats these defaults as the
	 * unchanged values, so it does not store them.
	 */
	private int ShapeColumn = 1;
	private int IDColumn = -1;
	private int XColumn = 0;
	private int YColumn = 1;
	private int ZColumn = -1;
	/**
	 * Stays null until a panel sets it; when Query is empty it names the table used for the COUNT
	 * and SELECT statements.
	 */
	private String TableName = null;
	/**
	 * Has one more slot than the layer's table has columns: slot 0 is the geometry field and slot
	 * j+1 is the database field for column j. A null slot means the column is skipped on insert or
	 * update.
	 */
	private String[] FieldNames = null;

	/**
	 * This one connection object is shared by every panel and database method; Execute replaces it
	 * through SetDatabaseConnection.
	 */
	private STDatabaseConnection TheDatabaseConnection = new STDatabaseConnection();
	
	private class MyLoadPanel extends STControlPanel
	{
		private STComboBoxControl LayerTypeComboBox = null;
		private STTextAreaControl QueryTextField = null;
		private STComboBoxControl TableComboBox = null;
		private STButtonControl UpdateFieldNamesButton = null;
		private STComboBoxControl IDColumnComboBox = null;
		private STComboBoxControl XColumnComboBox = null;
		private STComboBoxControl YColumnComboBox = null;
		private STComboBoxControl ZColumnComboBox = null;
		private STComboBoxControl ShapeColumnComboBox = null;
		
		/**
		 * X, Y and Z are enabled for point layers and the shape column for region layers. The
		 * table combo is enabled only while the query is empty, because a non-empty query takes
		 * the place of the table on load.
		 */
		private void UpdateEnabled()
		{
			LAYER_TYPE LayerType = (LAYER_TYPE)LayerTypeComboBox.GetSelectedItem();
			switch (LayerType)
			{
				case POINT:
					XColumnComboBox.setEnabled(true);
					YColumnComboBox.setEnabled(true);
					ZColumnComboBox.setEnabled(true);
					ShapeColumnComboBox.setEnabled(false);
					break;
				case VECTOR:
					XColumnComboBox.setEnabled(false);
					YColumnComboBox.setEnabled(false);
					ZColumnComboBox.setEnabled(false);
					ShapeColumnComboBox.setEnabled(true);
					break;
			}
			if (QueryTextField.GetText().equals(""))
			{
				TableComboBox.setEnabled(true);
			}
			else
			{
				TableComboBox.setEnabled(false);
			}
		}
		
		private void UpdateTableNames(boolean ReportErrors)
		{
			try
			{
				// Reads the UI first so TableName holds the current choice, which is selected
				// again after the list is refilled. Table names are always listed through an
				// STPostgreSQL instance on the current connection.
				this.GetSettingsFromUI();
				Connection Result = TheDatabaseConnection.GetConnection();
				STDatabase TheDatabase = new STPostgreSQL();
				String[] TableNames = TheDatabase.GetTableNames(Result);
				
				TableComboBox.AddItems(TableNames, true);
				TableComboBox.SetSelectedItem(TableName);
			}
			catch (Exception e)
			{
				// Callers on tab selection and initial setup pass false, so an unreachable
				// database stays silent; the Update Field Names button passes true.
				if (ReportErrors)
				{
					STReport.Error(e);
				}
			}
		}
		
		/**
		 * Clears all five column combos and refills them from GetFieldNames, which reads only
		 * result metadata. The ID and Z combos get a leading "None" entry, which is why
		 * GetSettingsFromUI subtracts one from their indexes.
		 */
		private void UpdateFieldNames(boolean ReportErrors)
		{
			try
			{
				this.GetSettingsFromUI();
				// Both the panel settings and the connection settings are read before the lookup,
				// so GetFieldNames uses the current Query, TableName and connection.
				TheDatabaseConnection.GetSettingsFromPanel();
				
				IDColumnComboBox.RemoveAllItems();
				XColumnComboBox.RemoveAllItems();
				YColumnComboBox.RemoveAllItems();
				ZColumnComboBox.RemoveAllItems();
				ShapeColumnComboBox.RemoveAllItems();
				
				String[] FieldNames = STDatabaseManager.this.GetFieldNames();
				IDColumnComboBox.AddItem("None");
				ZColumnComboBox.AddItem("None");
				for (int i = 0; i < FieldNames.length; i++)
				{
					String FieldName = FieldNames[i];
					IDColumnComboBox.AddItem(FieldName);
					XColumnComboBox.AddItem(FieldName);
					YColumnComboBox.AddItem(FieldName);
					ZColumnComboBox.AddItem(FieldName);
					ShapeColumnComboBox.AddItem(FieldName);

					// Each name that matches sets the selection, so when several fields match, the
					// last one in column order wins; for example, fields "x" then "lon" leave
					// "lon" selected as the X column.
					if ((FieldName.equalsIgnoreCase("id")) || (FieldName.equalsIgnoreCase("gid")))
					{
						IDColumnComboBox.SetSelectedItem(FieldName);
					}
					
					if ((FieldName.equalsIgnoreCase("Longitude")) 
						|| (FieldName.equalsIgnoreCase("Lon"))
						|| (FieldName.equalsIgnoreCase("Easting"))
						|| (FieldName.equalsIgnoreCase("X")))
					{
						XColumnComboBox.SetSelectedItem(FieldName);
					}
					
					if (FieldName.equalsIgnoreCase("Latitude") 
						|| FieldName.equalsIgnoreCase("Lat")
						|| FieldName.equalsIgnoreCase("Northing")
						|| FieldName.equalsIgnoreCase("Y"))
					{
						YColumnComboBox.SetSelectedItem(FieldName);
					}

					if ((FieldName.equalsIgnoreCase("Elevation")) 
							|| (FieldName.equalsIgnoreCase("Z")))
					{
						ZColumnComboBox.SetSelectedItem(FieldName);
					}
					
					// equalsIgnoreCase catches "GEOM", contains catches names such as "the_geom",
					// and the "st_" prefix test is case-sensitive.
					if (FieldName.equalsIgnoreCase("geom")
							|| FieldName.startsWith("st_")
							|| FieldName.contains("geom"))
					{
						ShapeColumnComboBox.SetSelectedItem(FieldName);
					}
				}
			}
			catch (Exception e)
			{
				if (ReportErrors)
				{
					STReport.Error(e);
				}
			}
		}
		
		/**
		 * When the tab is shown, the connection settings are read again, then tables and fields
		 * are refreshed without error dialogs.
		 */
		@Override
		public void GotSelected() throws Exception
		{
			// Database
			TheDatabaseConnection.GetSettingsFromPanel();

			// Tables
			this.UpdateTableNames(false);
			
			this.UpdateFieldNames(false);
		}
		
		/**
		 * Controls are created top to bottom. The listeners refer to combos created further down,
		 * but they fire only after setup. UpdateTableNames runs last because it calls
		 * GetSettingsFromUI, which reads every combo and so needs them all to exist.
		 */
		@Override
		public void SetSettingsToUI() throws Exception
		{
			// Layer Type
			LayerTypeComboBox = AddComboBoxControl("Layer Type:", LAYER_TYPE.values(), LayerType);
			LayerTypeComboBox.AddActionListener(new STActionListener ()
			{
				@Override
				public void ActionPerformed(ActionEvent evt) throws Exception
				{
					UpdateEnabled();
				}
			});
			
			// Table
			TableComboBox = AddComboBoxControl("Table:", null, null);
			// Choosing another table refreshes the column lists for that table.
			TableComboBox.AddActionListener(new STActionListener ()
			{
				@Override
				public void ActionPerformed(ActionEvent evt) throws Exception
				{
					UpdateFieldNames(false);
				}
			});
			
			// Every insert, removal or change in the query text updates which controls are
			// enabled.
			QueryTextField = AddTextAreaControl(STTextAreaControl.STYLE.EDIT, "Query:", Query, 100);
			QueryTextField.AddActionListener(new DocumentListener ()
			{
				@Override
				public void removeUpdate(DocumentEvent e)
				{
					UpdateEnabled();
				}
				
				@Override
				public void insertUpdate(DocumentEvent e)
				{
					UpdateEnabled();
				}
				
				@Override
				public void changedUpdate(DocumentEvent arg0)
				{
					UpdateEnabled();
				}
			});

			// These index strings are only the first contents of the Shape, X and Y combos, and
			// the stored index picks the selection; the first field refresh replaces them with
			// real field names.
			String[] ColumnIndexes = new String[]{"0", "1", "2", "3", "4", };
			
			UpdateFieldNamesButton = AddButtonControl(null, "Update Field Names");
			UpdateFieldNamesButton.AddActionListener(new STActionListener ()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					try
					{
						UpdateFieldNames(true);
					}
					catch (Exception e)
					{
						STReport.Error(e);
					}
				}
			});

			// ID Column
			IDColumnComboBox = AddComboBoxControl("ID Column:", null, null);

			// Shape Column
			ShapeColumnComboBox = AddComboBoxControl("Shape Column:", ColumnIndexes, ShapeColumn);

			// X Column
			XColumnComboBox = AddComboBoxControl("X Column:", ColumnIndexes, XColumn);

			// Y Column
			YColumnComboBox = AddComboBoxControl("Y Column:", ColumnIndexes, YColumn);

			// Z Column
			ZColumnComboBox = AddComboBoxControl("Z Column:", null, null);

			UpdateTableNames(false);
			UpdateEnabled();
			UpdateBounds();
		}
		
		@Override
		public void GetSettingsFromUI() throws Exception
		{
			LayerType = (LAYER_TYPE)LayerTypeComboBox.GetSelectedItem();
			Query = QueryTextField.GetText();
			TableName = (String)TableComboBox.GetSelectedItem();
			// The "None" entry sits at index 0, so choosing it gives -1 and choosing the first
			// field (index 1) gives column 0.
			IDColumn = IDColumnComboBox.GetSelectedIndex() - 1;
			ShapeColumn = ShapeColumnComboBox.GetSelectedIndex();
			XColumn = XColumnComboBox.GetSelectedIndex();
			YColumn = YColumnComboBox.GetSelectedIndex();
			ZColumn = ZColumnComboBox.GetSelectedIndex() - 1;
		}
	};
	
	/**
	 * Lets the user name each database field of the new table. There is one text field per
	 * attribute column, filled with the column heading, plus a geometry row for region layers.
	 */
	private class CreateTablePanel extends STControlPanel
	{
		private STTextFieldControl TableNameTextField = null;
		private STTextPaneControl FieldMessageControl = null;
		private JScrollPane MessageScrollPane = null;
		private JTextField[] TheFieldNameFields = null;
		
		/**
		 * Puts the label at x=10 and the text field at x=240 on the same row, and stores the field
		 * at RowIndex so GetSettingsFromUI can read it.
		 */
		private void AddColumnToFieldRow(String HeaderName, String FieldName, int Top, int RowIndex, JPanel PainterPanel) throws Exception
		{
			// Label with the attribute column name
			JLabel TheLabel = new JLabel();
			TheLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			TheLabel.setText(HeaderName);
			TheLabel.setBounds(10, Top, 200, 20);
		 	PainterPanel.add(TheLabel);
		 		
		 	TheFieldNameFields[RowIndex] = new JTextField();
		 	TheFieldNameFields[RowIndex].setText(FieldName);
		 	TheFieldNameFields[RowIndex].setBounds(240, Top, 200, 20);
		 	PainterPanel.add(TheFieldNameFields[RowIndex]);
		}
		
		@Override
		public void SetSettingsToUI() throws Exception
		{
			// Name
			TableNameTextField = AddTextFieldControl("Table Name:", TableName, "");
			
			// Header
			FieldMessageControl = AddTextPaneControl(STTextPaneControl.STYLE.MESSAGE, "Edit the names below for each field in the new table or delete the field name to skip columns.  An attribute column named 'id' will automatically be set to the resulting id of the row in the database table.");
			
			{
				JLabel TheLabel = STGUIUtil.NewLabel(10, 140, 200, 20, "Attribute Column");
				this.add(TheLabel);

				TheLabel = STGUIUtil.NewLabel(240, 140, 200, 20, "Database Field");
				this.add(TheLabel);
				
				MessageScrollPane = STGUIUtil.NewScrollPane(10, 160, 200, 400);
				this.add(MessageScrollPane);
				
				JPanel PainterPanel = new JPanel();
				PainterPanel.setLayout(null);
				MessageScrollPane.setViewportView(PainterPanel);
	
				MakeSticky(MessageScrollPane, STBaseDialog.STICKY.SIZE, STBaseDialog.STICKY.SIZE, 10, 2);
				
				// Input 0 is the layer being saved.
				STLayer TheLayer = (STLayer)GetInput(0);
				
				STTable TheTable = TheLayer.GetTable();
				String[] HeaderNames = TheTable.GetHeadings();
				// Slot 0 is the geometry row and is filled only for region layers; otherwise it
				// stays null, FieldNames[0] stays null, and InsertData writes no geometry.
				TheFieldNameFields = new JTextField[HeaderNames.length + 1];
				
				// Rows are 24 pixels apart starting at 10; a region layer with three columns ends
				// at 10 + 4*24 = 106, and that height sizes the inner panel so the scroll pane can
				// scroll.
				int Top = 10;
				if (TheLayer instanceof STLayerRegions)
				{
					this.AddColumnToFieldRow("Regions (Geometries)", "Regions", Top, 0, PainterPanel);
					Top += 24;
				}
				
			 	for (int i = 0; i < HeaderNames.length; i++)
			 	{
			 		this.AddColumnToFieldRow(HeaderNames[i], HeaderNames[i], Top, i + 1, PainterPanel);
			 		Top += 24;
			 	}
			 	
				PainterPanel.setBounds(0, 0, 330, Top);
				PainterPanel.setPreferredSize(new Dimension(330, Top));
				MessageScrollPane.invalidate();
				MessageScrollPane.repaint();
			}
			
		 	this.UpdateBounds();
		}
		
		@Override
		public void GetSettingsFromUI() throws Exception
		{
			// Name
			TableName = TableNameTextField.GetText();

		 	// Blank text becomes null, so that column is skipped; a slot with no row also stays
		 	// null.
		 	FieldNames = new String[TheFieldNameFields.length];
		 	for (int i = 0; i < TheFieldNameFields.length; i++)
		 	{
		 		if (TheFieldNameFields[i] != null)
		 		{
			 		String Name = TheFieldNameFields[i].getText();
			 		if ("".equals(Name)) Name = null;
			 		FieldNames[i] = Name;
		 		}
		 	}
		}
	};

	/**
	 * Maps each attribute column onto an existing database field through combo boxes;
	 * AddSettingsPanels also uses it for the Update tab.
	 */
	private class AppendTablePanel extends STControlPanel
	{
		private STComboBoxControl TableComboBox = null;
		private JComboBox[] TheFieldNameFields = null;
		private JScrollPane MessageScrollPane = null;
		private String[] HeaderNames = null;
		
		private void AddColumnToFieldRow(String HeaderName, int Top, int RowIndex, JPanel PainterPanel) throws Exception
		{
			// Label with the attribute column name
			JLabel TheLabel = new JLabel();
			TheLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			TheLabel.setText(HeaderName);
			TheLabel.setBounds(10, Top, 200, 20);
		 	PainterPanel.add(TheLabel);
		 		
		 	TheFieldNameFields[RowIndex] = new JComboBox<String>();
		 	TheFieldNameFields[RowIndex].setBounds(240, Top, 200, 20);
		 	PainterPanel.add(TheFieldNameFields[RowIndex]);
		}

		/**
		 * Unlike the load panel, this does not read the UI itself; GotSelected and the table
		 * listener call GetSettingsFromUI before it.
		 */
		private void UpdateTableNames(boolean ReportErrors)
		{
			try
			{
				Connection Result = TheDatabaseConnection.GetConnection();
				STDatabase TheDatabase = new STPostgreSQL();
				String[] TableNames = TheDatabase.GetTableNames(Result);
				
				TableComboBox.AddItems(TableNames, true);
				TableComboBox.SetSelectedItem(TableName);
			}
			catch (Exception e)
			{
				if (ReportErrors)
				{
					STReport.Error(e);
				}
			}
		}
		
		/**
		 * Each combo gets a blank first entry, which means skip, followed by the fields. Row 0
		 * preselects a field named "region", and row i preselects the field whose name equals
		 * heading i-1 ignoring case, so heading "Name" selects field "name".
		 */
		private void UpdateFieldNames(boolean ReportErrors)
		{
			try
			{
				String[] LocalFieldNames = STDatabaseManager.this.GetFieldNames();
			 	for (int i = 0; i < TheFieldNameFields.length; i++)
			 	{
			 		if (TheFieldNameFields[i] != null)
			 		{
			 			TheFieldNameFields[i].removeAllItems();
			 			TheFieldNameFields[i].addItem("");
			 			for (int j = 0; j < LocalFieldNames.length; j++)
			 			{
							TheFieldNameFields[i].addItem(LocalFieldNames[j]);
							
							if (i == 0)
							{
								if ((TheFieldNameFields[0] != null) && (LocalFieldNames[j].equalsIgnoreCase("region")))
								{
									TheFieldNameFields[0].setSelectedItem(LocalFieldNames[j]);
								}
							}
							else
							{
								if (LocalFieldNames[j].equalsIgnoreCase(HeaderNames[i - 1]))
								{
									TheFieldNameFields[i].setSelectedItem(LocalFieldNames[j]);
								}
							}
			 			}
			 		}
			 	}
			}
			catch (Exception e)
			{
				if (ReportErrors)
				{
					STReport.Error(e);
				}
			}
		}
		
		@Override
		public void GotSelected() throws Exception
		{
			// Database
			TheDatabaseConnection.GetSettingsFromPanel();

			// Reads the UI before refreshing so TableName is current when the table list is
			// reselected.
			this.GetSettingsFromUI();
			
			// Tables
			this.UpdateTableNames(false);
			
			this.UpdateFieldNames(false);
		}
		
		@Override
		public void SetSettingsToUI() throws Exception
		{
			// Table
			TableComboBox = AddComboBoxControl("Table:", null, null);
			TableComboBox.AddActionListener(new STActionListener ()
			{
				@Override
				public void ActionPerformed(ActionEvent evt) throws Exception
				{
					// A new table choice refreshes the connection and the stored settings, then
					// reloads every row's field list.
					TheDatabaseConnection.GetSettingsFromPanel();

					AppendTablePanel.this.GetSettingsFromUI();
					
					AppendTablePanel.this.UpdateFieldNames(false);
				}
			});

			this.UpdateTableNames(false);

			{
				JLabel TheLabel = STGUIUtil.NewLabel(10, 140, 200, 20, "Attribute Column");
				this.add(TheLabel);

				TheLabel = STGUIUtil.NewLabel(240, 140, 200, 20, "Database Field");
				this.add(TheLabel);
				
				MessageScrollPane = STGUIUtil.NewScrollPane(10, 160, 200, 400);
				this.add(MessageScrollPane);
				
				JPanel PainterPanel = new JPanel();
				PainterPanel.setLayout(null);
				MessageScrollPane.setViewportView(PainterPanel);
	
				MakeSticky(MessageScrollPane, STBaseDialog.STICKY.SIZE, STBaseDialog.STICKY.SIZE, 10, 2);
				
				STLayer TheLayer = (STLayer)GetInput(0);
				STTable TheTable = TheLayer.GetTable();
				HeaderNames = TheTable.GetHeadings();
				TheFieldNameFields = new JComboBox[HeaderNames.length + 1];
				
				int Top = 10;
				if (TheLayer instanceof STLayerRegions)
				{
					this.AddColumnToFieldRow("Regions (Geometries)", Top, 0, PainterPanel);
					Top += 24;
				}
				
			 	for (int i = 0; i < HeaderNames.length; i++)
			 	{
			 		this.AddColumnToFieldRow(HeaderNames[i], Top, i + 1, PainterPanel);
			 		Top += 24;
			 	}
			 	
				PainterPanel.setBounds(0, 0, 330, Top);
				PainterPanel.setPreferredSize(new Dimension(330, Top));
				MessageScrollPane.invalidate();
				MessageScrollPane.repaint();
			}

			// Fills the field combos now that the rows exist.
			this.UpdateFieldNames(false);

		 	this.UpdateBounds();
		}
		
		@Override
		public void GetSettingsFromUI() throws Exception
		{
			// Name
			TableName = (String)TableComboBox.GetSelectedItem();

			// Fields
			if (TheFieldNameFields != null)
			{
			 	// Blank choices become null; a row that maps to a field named "id" sets IDColumn
			 	// to that row's table column, so row 3 choosing "ID" gives IDColumn 2.
			 	FieldNames = new String[TheFieldNameFields.length];
			 	for (int i = 0; i < TheFieldNameFields.length; i++)
			 	{
			 		if (TheFieldNameFields[i] != null)
			 		{
				 		String Name = (String)TheFieldNameFields[i].getSelectedItem();
				 		if ((Name != null) && (Name.equals(""))) Name = null;
				 		FieldNames[i] = Name;
				 		if ("id".equalsIgnoreCase(Name)) IDColumn = i - 1;
			 		}
			 	}
			}
		}
	};
	
	private void SetDatabaseConnection(STDatabaseConnection NewDatabaseConnection)
	{
		this.TheDatabaseConnection = NewDatabaseConnection;
	}
	
	/**
	 * Returns null when there is no connection object or it yields no connection. Only metadata is
	 * read, so no row data is fetched. With a query, everything from the last "limit" onward is
	 * cut and " LIMIT 1" is added, so "SELECT * FROM t LIMIT 50" becomes "SELECT * FROM t  LIMIT
	 * 1".
	 */
	private String[] GetFieldNames() throws Exception
	{
		String[] ColumnNames = null;
		
		if (this.TheDatabaseConnection != null)
		{
			Connection TheConnection = TheDatabaseConnection.GetConnection();
			if (TheConnection != null)
			{
				Statement TheStatement = TheConnection.createStatement();
				String Temp = "";
				if (Query.equals(""))
				{
					Temp = "SELECT * FROM " + TableName;
				}
				else
				{
					// Try to remove the limit
					Temp = Query.toLowerCase();
					// The position is found in the lower-cased copy and then used to cut the
					// original query text.
					int LimitIndex = Temp.lastIndexOf("limit");
					if (LimitIndex != -1)
					{
						Temp = Query.substring(0, LimitIndex);
					}
					else
					{
						Temp = Query;
					}
					
					// Add a very small limit back
					Temp += " LIMIT 1";
				}
				ResultSet TheResultSet = TheStatement.executeQuery(Temp);
				ResultSetMetaData TheMetadata = TheResultSet.getMetaData();
				
				int ColumnCount = TheMetadata.getColumnCount();
				ColumnNames = new String[ColumnCount];
				for (int i = 0; i < ColumnCount; i++)
				{
					ColumnNames[i] = TheMetadata.getColumnName(i + 1);
				}
				// Closing the statement also closes its result set under JDBC rules.
				TheStatement.close();
			}
		}
		
		return ColumnNames;
	}

	/**
	 * The CREATE statement comes from the connection's driver and uses FieldNames, so the panel
	 * settings must already be read.
	 */
	private void CreateDBTable(STLayer TheLayer, String TableName) throws Exception
	{
		STDatabase TheDatabase = TheDatabaseConnection.NewDatabaseDriver();
		String CreateString = TheDatabase.GetCreateTableString(TheLayer, TableName, FieldNames);
	    
		Connection TheConnection = this.TheDatabaseConnection.GetConnection();
		Statement TheStatement = TheConnection.createStatement();
		TheStatement.execute(CreateString);
		TheStatement.close();
	}
	
	/**
	 * Presizes the table to NumRecords rows and adds one column per result column, mapping JDBC
	 * types: NUMERIC with scale above zero, such as numeric(10,2), becomes DOUBLE, while
	 * numeric(10,0) becomes INTEGER. Any other type throws, which stops the whole load. Metadata
	 * indexes are 1-based, hence i + 1.
	 */
	private static STTable SetupTable(ResultSet TheResultSet, int NumRecords) throws Exception
	{
		STTable TheTable = null;
		
		ResultSetMetaData TheMetaData = TheResultSet.getMetaData();
		int NumFields = TheMetaData.getColumnCount();

		TheTable = new STTable();
		TheTable.SetNumRows(NumRecords);
		
		for (int i = 0; i < NumFields; i++)
		{
			String TheName = TheMetaData.getColumnName(i + 1);
			int TheType = TheMetaData.getColumnType(i + 1);
			int ThePrecision = TheMetaData.getPrecision(i + 1);
			int TheDecimalCount = TheMetaData.getScale(i + 1);
			
			STColumn.COLUMN_TYPE ColumnType = null;
			switch (TheType)
			{
				case Types.BIT:
				case Types.TINYINT:
				case Types.SMALLINT:
				case Types.INTEGER:
				case Types.BIGINT:
				case Types.ROWID:
				case Types.BOOLEAN:
					ColumnType = STColumn.COLUMN_TYPE.INTEGER;
					break;
				case Types.FLOAT:
				case Types.REAL:
				case Types.DOUBLE:
					ColumnType = STColumn.COLUMN_TYPE.DOUBLE;
					break;
				case Types.NUMERIC:
					if (TheDecimalCount > 0)
					{
						ColumnType = STColumn.COLUMN_TYPE.DOUBLE;
					}
					else
					{
						ColumnType = STColumn.COLUMN_TYPE.INTEGER;
					}
					break;
				case Types.DECIMAL:
					ColumnType = STColumn.COLUMN_TYPE.DOUBLE;
					break;
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
				case Types.NVARCHAR:
				case Types.NCHAR:
				case Types.LONGNVARCHAR:
					ColumnType = STColumn.COLUMN_TYPE.STRING;
					break;
				case Types.DATE:
					ColumnType = STColumn.COLUMN_TYPE.DATE;
					break;
				case Types.TIMESTAMP:
					ColumnType = STColumn.COLUMN_TYPE.DATE;
					break;
				case Types.BINARY:
				case Types.VARBINARY:
				case Types.OTHER:
				case Types.BLOB:
					ColumnType = STColumn.COLUMN_TYPE.BLOB;
					break;
				default:
					throw new Exception ("Sorry, the SQL type " + TheType + " is not supported");
			}
			
			if (ColumnType != null)
			{
				TheTable.InsertColumn(-1, ColumnType, TheName);
			}
		}
		
		return TheTable;
	}
	
	/**
	 * Only Query is written to JSON, inside a child object named "STDatabaseManager"; the table
	 * name and column indexes are not saved there.
	 */
	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		super.WriteProperties(TheWriter);

		TheWriter.OpenObject("STDatabaseManager");
		
		TheWriter.Write("Query", this.Query);
		
		TheWriter.CloseObject();
	}
	
	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);
		
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STDatabaseManager");
		// If the child object is absent, Query keeps its current value.
		if (MyNode != null)
		{
			this.Query = MyNode.Get("Query", this.Query);
		}
	}
	
	/**
	 * Each column index is stored only when it differs from its default (1, 0, 1 and -1);
	 * SetProperties passes the current values when reading them back.
	 */
	@Override
	public void GetProperties(STProperties TheSettings) throws Exception
	{
		super.GetProperties(TheSettings);
		
		if (this.Query != null)
		{
			TheSettings.Add(STDatabaseManager.class, "Query", this.Query);
		}
		
		if (ShapeColumn != 1)
		{
			TheSettings.Add(STDatabaseManager.class, "ShapeColumn", this.ShapeColumn);
		}
		
		if (XColumn != 0)
		{
			TheSettings.Add(STDatabaseManager.class, "XColumn", this.XColumn);
		}
		
		if (YColumn != 1)
		{
			TheSettings.Add(STDatabaseManager.class, "YColumn", this.YColumn);
		}
		
		if (IDColumn != -1)
		{
			TheSettings.Add(STDatabaseManager.class, "IDColumn", this.IDColumn);
		}
	}
	
	@Override
	public void SetProperties(STProperties TheSettings) throws Exception
	{
		super.SetProperties(TheSettings);

		this.Query = TheSettings.Get(STDatabaseManager.class, "Query", this.Query);
		this.ShapeColumn = TheSettings.Get(STDatabaseManager.class, "ShapeColumn", this.ShapeColumn);
		this.XColumn = TheSettings.Get(STDatabaseManager.class, "XColumn", this.XColumn);
		this.YColumn = TheSettings.Get(STDatabaseManager.class, "YColumn", this.YColumn);
		this.IDColumn = TheSettings.Get(STDatabaseManager.class, "IDColumn", this.IDColumn);
	}
	
	/**
	 * The connection tabs come first, then one tab chosen by mode and action; the UPDATE action
	 * reuses AppendTablePanel under the title "Update Table".
	 */
	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		
		TheDatabaseConnection.AddSettingsPanels(TheDialog);
		
		if (this.GetMode() == STIO.MODE.LOAD)
		{
			TheDialog.AddTabPanel("Query", new MyLoadPanel(), false);
		}
		else
		{
			switch (TheAction)
			{
				case CREATE_TABLE:
					TheDialog.AddTabPanel("Create Table", new CreateTablePanel(), false);
					break;
				case APPEND:
					TheDialog.AddTabPanel("Append to Table", new AppendTablePanel(), false);
					break;
				case UPDATE:
					TheDialog.AddTabPanel("Update Table", new AppendTablePanel(), false);
					break;
			}
		}
	}
	
	/**
	 * Save mode takes the one layer to write; load mode has no inputs.
	 */
	@Override
	public int GetNumInputs()
	{
		int Result = 0;
		if (this.GetMode() == STIO.MODE.SAVE)
		{
			Result = 1;
		}
		
		return Result;
	}
	
	@Override
	public int GetNumOutputs()
	{
		int Result = 0;
		if (this.GetMode() == STIO.MODE.LOAD)
		{
			Result = 1;
		}
		
		return Result;
	}
	
	/**
	 * Index is not used; the class depends only on LayerType.
	 */
	@Override
	public Class[] GetOutputClasses(int Index) throws Exception
	{
		Class[] Result = null;
		
		if (LayerType == LAYER_TYPE.POINT)
		{
			Result = new Class[] {STLayerPoint.class};
		}
		else
		{
			Result = new Class[] {STLayerRegions.class};
		}
		
		return Result;
	}
	
	/**
	 * In load mode nothing happens unless output 0 is an STLayerVectors. In save mode CREATE_TABLE
	 * creates the table and then inserts, APPEND only inserts, and UPDATE changes existing rows.
	 */
	@Override
	public void Process() throws Exception
	{
		if (this.GetMode() == STIO.MODE.LOAD)
		{
			STBase TheOutput = GetOutput(0);
			if (TheOutput instanceof STLayerVectors)
			{
				STLayerVectors TheLayer = (STLayerVectors)TheOutput;
				SelectIntoLayer(TheLayer);
			}
		}
		else
		{
			STLayer TheLayer = (STLayer)GetInput(0);
			STTable TheTable = TheLayer.GetTable();

			switch (this.TheAction)
			{
				case CREATE_TABLE:
					CreateDBTable(TheLayer, TableName);
					InsertData(TheTable, TableName, TheLayer);
					break;
				case APPEND:
					InsertData(TheTable, TableName, TheLayer);
					break;
				case UPDATE:
					UpdateTable(TheLayer);
					break;
			}
		}
	}
	
	public final String GetQuery() {return Query;}
	public final void SetQuery(String New) {Query = New;}
	
	public final void SetAction(ACTION NewAction)
	{
		this.TheAction = NewAction;
	}
	
	/**
	 * The column list and each value list are built in the same FieldNames order, geometry first
	 * and then every column whose slot is not null, so names and values stay paired. One INSERT is
	 * sent per row on a new statement. The geometry slot is used only for region layers, since
	 * only they get a row 0.
	 */
	public final void InsertData(STTable TheTable, String TableName, STLayer TheLayer) throws Exception
	{
		STLayerRegions TheLayerRegions = null;
		if (TheLayer instanceof STLayerRegions)
		{
			TheLayerRegions = (STLayerRegions)TheLayer;
		}
		
		this.StartProgress("Inserting Data", "");
		try
		{
			WKTWriter TheWriter = new WKTWriter();
			
			String ColumnString = "";
		 	for (int i = 0; i < FieldNames.length; i++)
		 	{
		 		if (FieldNames[i] != null)
		 		{
			 		if (!ColumnString.equals(""))
			 		{
			 			ColumnString += ",";
			 		}
			 		ColumnString += FieldNames[i];
		 		}
		 	}
		 	
			int NumRows = TheTable.GetNumRows();
			for (int i = 0; i < NumRows; i++)
			{
				if ((i % 1) == 0)
				{
					this.UpdateProgress("Inserting row " + (i + 1) + " of " + NumRows + " rows", 0, NumRows, i);
				}
				
				String ValueString = "";
				
				// Check if the geometry is to be written
				if (FieldNames[0] != null)
				{
					Geometry TheGeometry = TheLayerRegions.GetGeometry(i);
					String TheWKT = TheWriter.write(TheGeometry);
					ValueString = "'" + TheWKT + "'";
				}
				
				for (int j = 0; j < TheTable.GetNumColumns(); j++)
				{
					if (FieldNames[j + 1] != null)
					{
						STColumn TheColumn = TheTable.GetColumn(j);
						
		 				if (!ValueString.equals(""))
		 				{
		 					ValueString += ",";
		 				}
						String Temp = TheColumn.GetStringCell(i);
						// Empty or null cells become NULL; quotes are doubled, so O'Brien is
						// written as 'O''Brien', and text is cut to 9990 characters.
						if ((Temp == null) || (Temp.equals("")))
						{
							ValueString += "NULL";
						}
						else
						{
							Temp = Temp.replace("'", "''");
							
							if (Temp.length() > 9990)
							{
								Temp = Temp.substring(0, 9990);
							}
							ValueString += "'" + Temp + "'";
						}
					}
				}
				
				ValueString += " \n";
				
				String InsertString = "INSERT INTO " + TableName + " (" + ColumnString + ") "; 
				InsertString += "VALUES (" + ValueString + ");";
				
				Connection TheConnection = this.TheDatabaseConnection.GetConnection();
				Statement TheStatement = TheConnection.createStatement();
				try
				{
					TheStatement.execute(InsertString);
				}
				catch (Exception e)
				{
					throw e;
				}
				TheStatement.close();
			}
		}
		finally
		{
			this.EndProgress();
		}
	}
	
	public final void SelectIntoLayer(STLayerVectors TheLayer) throws Exception
	{
		Statement TheStatement = null;

		double StartTime = STSystemUtil.GetSeconds();
		double Duration_Overall = 0.0;
		double Duration_Count = 0.0;
		double Duration_Query = 0.0;
		double Duration_Fetch = 0.0;
		double Duration_Close = 0.0;
		
		this.StartProgress("Importing Data from the Database", "");
		try
		{
			// Get a connection
			Connection TheConnection = this.TheDatabaseConnection.GetConnection();
			
			boolean HavePointLayer = true;
			if (TheLayer instanceof STLayerRegions)
			{
				HavePointLayer = false;
			}
			
			if (TheConnection != null)
			{
				double StartTime1 = STSystemUtil.GetSeconds();
				
				TheStatement = TheConnection.createStatement();
				
				String CountString = null;
				if (!Query.equals(""))
				{
					// Count the records from the FROM clause of the query
					String LowerQuery = Query.toLowerCase();
					// The count reuses everything from the first "from", so "SELECT a,b FROM t
					// WHERE c>1" becomes "SELECT COUNT(*) FROM t WHERE c>1". If the query has no
					// "from", substring(-1) throws and the load fails.
					int Index = LowerQuery.indexOf("from");
					try
					{
						CountString = "SELECT COUNT(*) " + Query.substring(Index);
					}
					catch (Exception e)
					{
						throw e;
					}
				}
				else
				{
					CountString = "SELECT COUNT(*) FROM " + TableName;
				}
				
				ResultSet TheResultSet = TheStatement.executeQuery(CountString);
				TheResultSet.next();
				int NumRecords = TheResultSet.getInt(1);
				Duration_Count = STSystemUtil.GetSeconds() - StartTime1;
				TheStatement.close();
				
				// See if the query had a limit
				String Temp = Query.toLowerCase();
				int Index = Temp.lastIndexOf("limit");
				if (Index != -1)
				{
					String Temp2 = Temp.substring(Index + 6);
					Temp2 = Temp2.trim();
					int Limit = Integer.parseInt(Temp2);
					if (NumRecords > Limit)
					{
						NumRecords = Limit;
					}
				}

				String QueryString = "";
				if (!Query.equals(""))
				{
					QueryString = Query;
				}
				else
				{
					// Without a query every column is listed, and for region layers the shape
					// column is wrapped in ST_AsText so the geometry arrives as WKT text; columns
					// id, geom, name with ShapeColumn 1 give "SELECT id,ST_AsText(geom),name FROM
					// t".
					String[] TheColumnNames = GetFieldNames();
					String ColumnString = "";
					for (int i = 0; i < TheColumnNames.length; i++)
					{
						if (!ColumnString.equals(""))
						{
							ColumnString +=",";
						}
						if ((HavePointLayer == false) && (i == this.ShapeColumn))
						{
							ColumnString += "ST_AsText(" + TheColumnNames[i] + ")";
						}
						else
						{
							ColumnString += TheColumnNames[i];
						}
					}
					QueryString = "SELECT " + ColumnString + " FROM " + TableName;
				}
				
				StartTime1 = STSystemUtil.GetSeconds();
				TheStatement = TheConnection.createStatement();
				TheResultSet = TheStatement.executeQuery(QueryString);
				Duration_Query = STSystemUtil.GetSeconds() - StartTime1;
				// The table and the feature count are sized from NumRecords before fetching, and
				// RowCount indexes the cells as rows arrive.
				STTable TheTable = STDatabaseManager.SetupTable(TheResultSet, NumRecords);
				TheLayer.SetTable(TheTable);
				TheLayer.SetNumFeatures(NumRecords);
				
				StartTime1 = STSystemUtil.GetSeconds();
				int RowCount = 0;
				while (TheResultSet.next())
				{
					this.UpdateProgress("Querying record " + (RowCount + 1) + " of " + RowCount, 0, NumRecords * NumRecords, RowCount);
					
					for (int i = 0; i < TheTable.GetNumColumns(); i++)
					{
						STColumn TheColumn = TheTable.GetColumn(i);
						// DATE cells are left unset, and BLOB and STRING cells are read as
						// strings.
						switch (TheColumn.GetType())
						{
							case BLOB:
								TheColumn.SetCell(RowCount, TheResultSet.getString(i + 1), true);
								break;
							case DATE:
								break;
							case DOUBLE:
								TheColumn.SetCell(RowCount, Double.valueOf(TheResultSet.getDouble(i + 1)));
								break;
							case INTEGER:
								TheColumn.SetCell(RowCount, TheResultSet.getInt(i + 1));
								break;
							case STRING:
								TheColumn.SetCell(RowCount, TheResultSet.getString(i + 1), true);
								break;
						}
					}
					RowCount++;
				}
				Duration_Fetch = STSystemUtil.GetSeconds() - StartTime1;
				
				StartTime1 = STSystemUtil.GetSeconds();
				Duration_Close = STSystemUtil.GetSeconds() - StartTime1;
				
				// A point layer only records which columns hold X, Y and Z. A region layer parses
				// each row's WKT from ShapeColumn, and a bad geometry is reported but does not
				// stop the loop.
				if (TheLayer instanceof STLayerPoint)
				{
					STLayerPoint ThePointLayer = (STLayerPoint)TheLayer;
					ThePointLayer.SetXIndex(XColumn);
					ThePointLayer.SetYIndex(YColumn);
					ThePointLayer.SetZIndex(this.ZColumn);
				}
				else if (TheLayer instanceof STLayerRegions)
				{
					if (ShapeColumn >= 0)
					{
						STLayerRegions TheRegionLayer = (STLayerRegions)TheLayer;
						for (int i = 0; i < TheTable.GetNumRows(); i++)
						{
							this.UpdateProgress("Converting feature " + (i + 1) + " of " + RowCount, 0, NumRecords * NumRecords, NumRecords + i);
							String TheWKT = TheTable.GetStringCell(i, ShapeColumn);
							
							try
							{
								Geometry TheGeometry = STJTSUtil.GetGeometryFromWKT(TheWKT);
								STRegion TheRegion = TheRegionLayer.GetRegion(i);
								TheRegion.SetRegion(TheGeometry);
							}
							catch (Exception e)
							{
								STReport.Error("Sorry, there was an error with the geometry", e);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			// Progress is ended and the statement is closed whether the load succeeds or throws.
			this.EndProgress();
			
			if (TheStatement != null)
			{
				TheStatement.close();
			}
			TheStatement = null;
		}
		
		Duration_Overall = STSystemUtil.GetSeconds() - StartTime;
	}
	
	
	/**
	 * Sends one UPDATE per row that sets every mapped column except IDColumn, matched on the ID
	 * value: a row with id 7 and a mapped name column gives "UPDATE t SET name='x' WHERE ID=7".
	 * IDColumn must point at a real column; AppendTablePanel sets it when a row maps to "id". The
	 * local Query hides the field of the same name.
	 */
	public void UpdateTable(STLayer TheLayer) throws Exception
	{
		Statement TheStatement = null;
		
		STSystemUtil.GetSeconds();
		
		try
		{
			// Get a connection
			Connection TheConnection = this.TheDatabaseConnection.GetConnection();
				
			if (TheConnection != null)
			{
				// Get the table
				STTable TheTable = TheLayer.GetTable();
				
				double StartTime1 = STSystemUtil.GetSeconds();
				
				TheStatement = TheConnection.createStatement();
				
				int NumRows = TheTable.GetNumRows();
				int NumColumns = TheTable.GetNumColumns();
				
				int RowCount = 0;

				for (int i = 0; i < NumRows; i++)
				{
					long ID = TheTable.GetLongCell(i, IDColumn);
					
					String Query = "";

					for (int j = 0; j < NumColumns; j++)
					{
						if ((j != IDColumn) && (FieldNames[j + 1] != null))
						{
							if (!Query.equals(""))
							{
								Query += ",";
							}
							Query += FieldNames[j + 1] + "='" + TheTable.GetStringCell(i, j).replace("'", "''") + "'";
						}
					}
					
					Query = "UPDATE " + TableName + " SET " + Query + " ";
					Query += "WHERE ID=" + ID;
					
					TheStatement.executeUpdate(Query);
					
					RowCount++;
				}
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (TheStatement != null)
			{
				TheStatement.close();
			}
			TheStatement = null;
		}
	}

	
	
	/**
	 * Runs a load on a fresh manager with the given connection and query; only the steps that
	 * match the class of the passed layer take effect.
	 */
	public static void Execute(STDatabaseConnection TheDatabaseConnection, String Query, STLayerVectors TheLayer) throws Exception
	{
		STDatabaseManager TheProcess = new STDatabaseManager();
		
		TheProcess.SetDatabaseConnection(TheDatabaseConnection);
		TheProcess.SetQuery(Query);
		TheProcess.SelectIntoLayer(TheLayer);
	}
	
	/**
	 * Loads into a plain vector layer, applies the style, and sets the pixel size to the bounds
	 * width divided by WidthInPixels, so a width of 1000 units at 500 pixels gives 2 units per
	 * pixel. The painted raster gets the layer's reference system and is saved only if painting
	 * returned one.
	 */
	public static void ExecuteToFile(STDatabaseConnection TheDatabaseConnection, String Query, STRaster.PIXEL_TYPE PixelType, int WidthInPixels, STStyle TheStyle, String FilePath) throws Exception
	{
		double StartTime = STSystemUtil.GetSeconds();
		double Duration_Overall = 0.0;
		double Duration_RenderToLayer = 0.0;
		double Duration_Paint = 0.0;
		double Duration_Setup = 0.0;
		double Duration_Save = 0.0;
		
		STLayerVectors TheLayer = new STLayerVectors();
		
		double StartTime1 = STSystemUtil.GetSeconds();
		STDatabaseManager.Execute(TheDatabaseConnection, Query, TheLayer);
		Duration_RenderToLayer = STSystemUtil.GetSeconds() - StartTime;

		StartTime1 = STSystemUtil.GetSeconds();
		TheLayer.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
		STBounds TheBounds = TheLayer.GetBounds();
		double PixelRefWidth = TheBounds.GetWidth() / WidthInPixels;
		STRaster TheRaster = STToRaster.Paint(TheLayer, null, PixelRefWidth, PixelType, null, false);

		if (TheRaster != null)
		{
			TheRaster.SetRefSystem(TheLayer.GetRefSystem());
			STFileManager.SaveToFile(FilePath, TheRaster, false, false);
		}
		
		Duration_Overall = STSystemUtil.GetSeconds() - StartTime;
	}
}
