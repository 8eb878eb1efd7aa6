/*
 * Stores a table as an array of STColumn objects that share one row count, and presents it to
 * Swing as a TableModel with an extra leading column that shows row numbers. Row, selection and
 * deletion requests go to the parent when it is an STLayer; otherwise the matching _LowLevel
 * methods here run directly. The selection lives in TheSelectedRows only while no STTableFrame is
 * attached; after SetTablePanel attaches one, the frame holds it. NumUpdateBlocks guards against
 * re-entry: each guarded method does nothing while another guarded call on this table is still
 * running. The table is saved either as JSON or as a properties string, and for the string form
 * SetProperties must run before SetContainedObjectProperties so the column slots exist.
 */
package com.ZalviVik.Table;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileSelection;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STStringUtil;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

@STScriptingClass
public class STTable extends STContent implements TableModel, TableModelListener
	{	
	/**
	 * Column count used by every loop here. InsertColumn and DeleteColumn keep it equal to
	 * Columns.length, while ReadProperties reads it from the stored value separately from the
	 * array length.
	 */
	private int NumColumns=0;							
	/**
	 * Row count shared by all columns. SetNumRows pushes it into each column, and InsertColumn
	 * sizes each new column to it.
	 */
	private int NumRows=0;							
	private STColumn[] Columns=null;							

	//Related to graph and table Settings
	private int SortColumnIndex=-1;
	private boolean SortAscending=true;
	/**
	 * Maps a displayed row to a data row, and null means the two are the same. Only
	 * SetSortToSelected builds it; getValueAt, setValueAt and GetSelectedRows translate through
	 * it, and DeleteRow_LowLevel keeps it in step.
	 */
	private int[] DataRowIndexes=null;
	
	/**
	 * super.clone gives a shallow copy, so the frame, listener list, selection and columns would
	 * be shared. Each one is reset or copied below. Any exception is reported and whatever
	 * TheClone holds at that point is returned, which is null if super.clone itself failed.
	 */
	@Override
	public Object clone()
		{
		STTable TheClone=null;
		
		try
			{
			//Create a new Stable
			TheClone=(STTable)super.clone();
			
			//Clean up pointers etc
			TheClone.TheTableFrame=null;
			// Copies the selection array so that changing the selection in one table does not
			// change the other.
			if (TheSelectedRows!=null)
				TheClone.TheSelectedRows=TheSelectedRows.clone();				
			// Resets the guard so the clone's guarded methods are not skipped because of a call
			// that was running on the original.
			TheClone.NumUpdateBlocks=0;
			// A fresh list keeps the original's listeners, such as its frame, from receiving the
			// clone's events.
			TheClone.TheListenerList=new EventListenerList();

			TheClone.NumColumns=NumColumns;
			
			//Copy columns	
			STColumn TheInputColumn=null;
			STColumn TheOutputColumn=null;
			
			TheClone.Columns=new STColumn[NumColumns];
			for (int i=0; i<NumColumns; i++)
				{
				TheInputColumn=GetColumn(i);
				// Each column is cloned and given the clone as its parent, so edits through the
				// clone stay away from the original's columns.
				TheOutputColumn=(STColumn)TheInputColumn.clone();
				TheOutputColumn.SetParent(TheClone);
				TheClone.Columns[i]=TheOutputColumn;
				}
			
			fireTableStructureChanged();
			}
		catch (Exception e)
			{
			STReport.Error(e);
			}
		
		return TheClone;
		}

	/**
	 * Writes an "STTable" object that holds both counts and a "Columns" array. Null slots are
	 * skipped, so the array read back can be shorter than the stored NumColumns.
	 */
	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
		{
		super.WriteProperties(TheWriter);
		
		TheWriter.OpenObject("STTable");
		
		TheWriter.Write("NumColumns", NumColumns);
		TheWriter.Write("NumRows", NumRows);
		TheWriter.OpenArray("Columns");
		for (int i=0; (Columns!=null) && (i<Columns.length); i++)
			{
			if (Columns[i] != null)
				TheWriter.Write(null, Columns[i]);
			}
		TheWriter.CloseArray();
		
		TheWriter.CloseObject();
		}
	
	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
		 {
		 super.ReadProperties(ParentNode);

		 // When there is no "STTable" child, the counts and columns are left as they were.
		 STJSONReaderNode MyNode=ParentNode.GetChildNode("STTable");
		 if (MyNode!=null)
			 {
			 NumColumns=MyNode.Get("NumColumns", NumColumns);			 
			 NumRows=MyNode.Get("NumRows", NumRows);

			 // The array node is used directly, so a stored "STTable" object needs a "Columns"
			 // child. The column array is sized from that node's entry count, not from NumColumns.
			 STJSONReaderNode TheAreasArray=MyNode.GetChildNode("Columns");
			 int NumAreas=TheAreasArray.GetNumContent();
			 Columns=new STColumn[NumAreas];
			 STJSONReaderNode TheArrayEntry=null;
			 for (int i=0; i<NumAreas; i++)
				 {
				 TheArrayEntry=TheAreasArray.GetChildNode(i);
				 Columns[i]=new STColumn();
				 // The parent is set before ReadProperties so the column is already attached to
				 // this table while it reads.
				 Columns[i].SetParent(this);
				 Columns[i].ReadProperties(TheArrayEntry);
				 }
			 }
		 }

	@Override
	public void GetProperties(STProperties TheSettings) throws Exception
		{
		super.GetProperties(TheSettings);
		
		// Zero counts are left out. SetProperties then falls back to the current values for any
		// missing key.
		if (NumColumns!=0)
			TheSettings.Add(STTable.class, "NumColumns", NumColumns);			
		if (NumRows!=0)
			TheSettings.Add(STTable.class, "NumRows", NumRows);			
		}
	
	@Override
	public String GetContainedObjectsProperties(int TheLevel) throws Exception
		{
		String TheContent="";
		
		TheContent=super.GetContainedObjectsProperties(TheLevel);
		// Each non-null column appends its own text after the superclass content, in column order,
		// and SetContainedObjectProperties fills the slots back in that order.
		for (int i=0; i<NumColumns; i++)
			{
			STColumn TheColumn=Columns[i];
			if (TheColumn!=null)
				TheContent=TheColumn.WriteToSTX(STTable.class, TheContent, TheLevel);
			}

		return TheContent;
		}
	
	@Override
	public void SetProperties(STProperties TheSettings) throws Exception
		{
		super.SetProperties(TheSettings);
		
		NumColumns=TheSettings.Get(STTable.class, "NumColumns", NumColumns);			
		NumRows=TheSettings.Get(STTable.class, "NumRows", NumRows);			
		
		// Allocates NumColumns empty slots and drops any existing columns; the column entries that
		// follow are placed into these slots.
		Columns=new STColumn[NumColumns];
		}
	
	@Override
	public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart) throws Exception
		{
		//Look for things that the table might contain
		if (ContainerClassName.equals(STTable.class.getSimpleName()) )
			{
			// An STTable entry for any class other than STColumn is ignored, and IndexStart comes
			// back unchanged.
			if (ContainedObjectClassName.equals(STColumn.class.getSimpleName()))
				{
				STColumn TheColumn=new STColumn();
				TheColumn.SetParent(this);
				
				//Find the empty slot
				int ColumnIndex=0;
				// Takes the first empty slot, so columns return in the order they were written.
				// More column entries than slots makes this scan run past the array end and throw.
				while (Columns[ColumnIndex]!=null)
					ColumnIndex++;
				Columns[ColumnIndex]=TheColumn;
				
				//Read the properties
				IndexStart=TheColumn.LoadFromString(TheString, IndexStart);
				}
			}
		else
			IndexStart=super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
		
		return IndexStart;
		}
	
	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
		{
		super.AddSettingsPanels(TheDialog);
		
		// The "Table" tab is added after the superclass panels.
		TheDialog.AddTabPanel("Table", new STTablePanel(this), true);
		}
	
	@Override
	protected void AddMenuItems(Container ThePopupMenu) throws Exception
		{		
		// SetVisible toggles the frame's visibility whatever flag it gets, so this item also hides
		// a frame that is already open.
		STSystemUtil.AddMenuItem(ThePopupMenu, "","Visible" , new ActionListener() 
			{
			@Override
			public void actionPerformed(ActionEvent evt)
				{
				try 
					{
					SetVisible(true);
					}
				catch (Exception e)
					{
					STReport.Error(e);
					}
				}
			});		
		ThePopupMenu.add(new STMenuItemSettings());		
		// Export asks for a file and writes the table as tab-delimited text; the superclass items
		// are added after these.
		STSystemUtil.AddMenuItem(ThePopupMenu, "","Export..." , new ActionListener() 
			{
			@Override
			public void actionPerformed(ActionEvent evt)
				{
				try 
					{
					Export();
					}
				catch (Exception e)
					{
					STReport.Error(e);
					}
				}
			});		
		super.AddMenuItems(ThePopupMenu);		
		}
	
	@Override
	public boolean AllowContent(Class TheContent)
		{
		// Every class is refused. STColumn classes also get an error message, because columns are
		// added with InsertColumn.
		boolean Allow=false;
		
		//No content is allowed; columns get an explicit error
		if ( STColumn.class.isAssignableFrom(TheContent))
			{
			STReport.Error("Sorry, clumns are not inserted into the table as content");
			Allow=false;
			}
		
		return Allow;
		}
	
	@Override
	public void SetProjectDirty(boolean Dirty) throws Exception
		{
		super.SetProjectDirty(Dirty);
		
		// The parent's bounds are marked dirty and the frame repainted inside the guard. While
		// another guarded call is running, only the superclass step happens.
		if (NumUpdateBlocks==0)			{
				NumUpdateBlocks++;
				
				//Inform our parent
				if ((GetParent()!=null) && (GetParent() instanceof STContentBounded))
					{
					STContentBounded TheLayer=(STContentBounded)GetParent();				
					if (TheLayer!=null)
						TheLayer.SetBoundsDirty();
					}
				//If the table is visible then repaint
				if (TheTableFrame!=null)
					TheTableFrame.repaint();
				
				NumUpdateBlocks--;
				}
			}

	//Table model required functionality. 
	protected EventListenerList TheListenerList=new EventListenerList();

	@Override
	public void addTableModelListener(TableModelListener TheListener)
		{
		// EventListenerList stores class and listener pairs, which is why fireTableChanged walks
		// the list two entries at a time.
		TheListenerList.add(TableModelListener.class, TheListener);
		}
	
	@Override
	public void removeTableModelListener(TableModelListener TheListener)
		{
		TheListenerList.remove(TableModelListener.class, TheListener);
		}
	
	@Override
	public Class getColumnClass(int c)
		{
		String Temp="";
		return Temp.getClass();
		}
	
	@Override
	public int getColumnCount()
		{
		// One more than the data columns, because model column 0 shows the row number.
		return NumColumns+1;
		}
	
	@Override
	public String getColumnName(int col)
		{
		// Model column 0 is "Row", and model column n shows the heading of Columns[n-1]. A null
		// slot also shows "Row".
		String Result="Row";

		if (col>0)
			{
			STColumn TheColumn=Columns[col-1];
			if (TheColumn!=null)
				Result=TheColumn.GetHeading();			 
			}
		
		return Result;
		}
	
	@Override
	public int getRowCount()
		{
		return NumRows;
		}
	
	@Override
	public Object getValueAt(int row, int col)
		{
		Object Result=null;		
		
		try
			{			
			//If there is a sorting order then interpret the index appropriately
			if (DataRowIndexes!=null)
				row=DataRowIndexes[row];

			if ((col>0) && (col-1<Columns.length))
				{
				STColumn TheColumn=Columns[col-1];
				if (TheColumn!=null)
					Result=(Object)TheColumn.GetStringCell(row);
				}
			else
				Result=(Object)new String(Integer.toString(row));
			}
		catch (Exception e)
			{
			// A bad row index ends up here, and the cell shows null.
			STReport.Error(e);
			}
		
		return Result;
		}
	
	@Override
	public void setValueAt(Object value, int row, int col)
		{
		try
			{
			//If there is a sorting order then interpret the index appropriately
			if (DataRowIndexes!=null)
				row=DataRowIndexes[row];

			// Edits to column 0 are dropped. Other values go through SetCell as strings with the
			// translated data row and the data column index, and SetCell fires the cell-updated
			// event.
			if (col>0) SetCell(row, col-1, value.toString());		}
		catch(Exception e)
			{
			STReport.Error(e);
			}
		}
	
	@Override
	public boolean isCellEditable(int row, int col)
		{
		boolean Result=false;
		
		// Only data columns are editable; the row-number column is read-only.
		if (col>0)
			Result=true;

		return Result;
		}
	
	@Override
	public void tableChanged(TableModelEvent TheEvent) 
		{
		try
			{
			// Any change reported by a model this table listens to marks the project dirty.
			SetProjectDirty(true);
			}
		catch (Exception e)
			{
			STReport.Error(e);
			}
		}
	
	public void fireTableChanged(TableModelEvent e) 
		{
		// The listener array alternates class and listener, so each pair starts at an even index.
		// Walking from length-2 down notifies the most recently added listener first.
		Object[] TheListenerArray=TheListenerList.getListenerList();
		
		// Guaranteed to return a non-null array
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i=TheListenerArray.length-2; i>=0; i-=2)
			{
			if (TheListenerArray[i] == TableModelListener.class)
		        {
		        ((TableModelListener)TheListenerArray[i+1]).tableChanged(e);
		         }
			}
    }
	
	public void fireTableDataChanged() 
		{
        fireTableChanged(new TableModelEvent(this));
		}
	
	public void fireTableCellUpdated(int row, int column) 
		{
        fireTableChanged(new TableModelEvent(this, row, row, column));
		}
	
	public void fireTableStructureChanged() 
		{
        // HEADER_ROW tells a JTable that the structure changed, so it rebuilds its columns and
        // headings.
        fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
		}
	
	
	
	
	public STTable() throws Exception
		 {
		 // This default name is also the default file name offered by Export.
		 SetName("Table");
		 }


	/**
	 * Window that shows this table. While it is set, the frame holds the selection and
	 * TheSelectedRows is not used by GetSelectedRows.
	 */
	private STTableFrame TheTableFrame=null;	
	/**
	 * Selection kept while no frame is attached; SetTablePanel moves it between this field and the
	 * frame.
	 */
	private int[] TheSelectedRows=null;
	/**
	 * Guard depth. Guarded methods raise it on entry and lower it on exit, and skip their work
	 * when it is not zero. The pairs are not wrapped in try/finally, so an exception thrown
	 * between them leaves it raised and later guarded calls are skipped.
	 */
	private int NumUpdateBlocks=0;
	public void SetTablePanel(STTableFrame New) throws Exception
		{
		// Hands the selection over. The old frame's rows are pulled into TheSelectedRows and
		// cleared there, then the new frame receives them and the local copy is nulled, so only
		// one place holds the selection. Passing null detaches the frame and keeps the selection
		// here.
		if (NumUpdateBlocks==0)
			{
			NumUpdateBlocks++;
			
			//If there is a table panel already then get the selected rows from it and clear it there
			if (TheTableFrame!=null)
				{
				TheSelectedRows=TheTableFrame.GetSelectedRows();
				TheTableFrame.SetSelectedRows(null);
				}
			
			TheTableFrame=New;
			
			//If there is a table panel then set its content from here
			if (TheTableFrame!=null)
				{
				TheTableFrame.SetSelectedRows(TheSelectedRows);
				TheSelectedRows=null;
				}
			
			NumUpdateBlocks--;
			}
		}
	public STTableFrame GetTablePanel() {return TheTableFrame;}

	public void SetVisible(boolean Flag) throws Exception
		{
		// Creates a frame when none is attached. The Flag argument is not used, and the call
		// always flips the frame's visibility.
		STTableFrame TheAttributeWindow=GetTablePanel();
		if (TheAttributeWindow==null)
			TheAttributeWindow=new STTableFrame(this);
		if (TheAttributeWindow.isVisible())
			TheAttributeWindow.setVisible(false);
		else
			TheAttributeWindow.setVisible(true);
		}

	
	public void SetComboBoxToColumns(JComboBox TheComboBox, boolean Append)
		{
		// Without Append the box is cleared first. One item is added per column, and the column
		// index is used when the column's own heading is null; an empty slot shows "<None>".
		if (!Append) TheComboBox.removeAllItems();
		
		//Insert all the columns
		for (int i=0; i<GetNumColumns(); i++)
			{
				{
				String Temp=GetHeading(i);
				if (Temp==null) Temp=Integer.toString(i);
				TheComboBox.addItem(new String(Temp));
				}
			}
		}

	private void AddRowToSelection(int SelectedRow)
		{
		// Grows the array by one without a duplicate check, so callers test IsRowSelected first.
		// TheSelectedRows must not be null.
		int[] Temp=new int[TheSelectedRows.length+1];
		
		for (int i=0; i<TheSelectedRows.length; i++)
			Temp[i]=TheSelectedRows[i];
		
		//Add the new entry
		Temp[Temp.length-1]=SelectedRow;
		
		TheSelectedRows=Temp;
		}
	
	private void RemoveRowFromSelection(int SelectedRow)
		{
		// Shrinks the array by one, so the row must appear exactly once; callers make sure of that
		// with IsRowSelected. If the row is missing, the copy overflows the smaller array and
		// throws.
		int[] Temp=new int[TheSelectedRows.length-1];
		
		int Index=0;
		for (int i=0; i<TheSelectedRows.length; i++)
			{
			if (TheSelectedRows[i]!=SelectedRow)
				Temp[Index++]=TheSelectedRows[i];
			}
		
		TheSelectedRows=Temp;
		}
	
	private boolean IsRowSelected(int RowIndex)
		{
		boolean Result=false;
		
		// Linear scan that keeps going after a match.
		for (int i=0; i<TheSelectedRows.length; i++)
			if (TheSelectedRows[i]==RowIndex)
				Result=true;
		
		return Result;
		}
	
	public void SetSelectedRow_LowLevel(int SelectedRow, boolean Toggle, boolean Extend) throws Exception
		{
		// With a frame attached, the frame handles the request. Otherwise an empty selection or a
		// plain click gives a single row, and Toggle alone flips one row. For example, {2,5}
		// toggled on 5 gives {2}, and toggled on 7 gives {2,7}. Any combination with Extend
		// throws.
		if (NumUpdateBlocks==0)
			{
			NumUpdateBlocks++;
			
			//If a table is present, let it handle the selection
			if (TheTableFrame!=null)
				TheTableFrame.SetSelectedRow(SelectedRow, Toggle, Extend);
			else if (TheSelectedRows==null)
				{
				TheSelectedRows=new int[1];
				TheSelectedRows[0]=SelectedRow;
				}
			else if (!Toggle && !Extend)
				{
				TheSelectedRows=new int[1];
				TheSelectedRows[0]=SelectedRow;
				}
			else if (Toggle && !Extend)
				{
				if (IsRowSelected(SelectedRow))
					RemoveRowFromSelection(SelectedRow);
				else
					AddRowToSelection(SelectedRow);
				}
			else if (!Toggle && Extend)
				{
				// Lowered before throwing so the guard does not stay raised.
				NumUpdateBlocks--;
				throw new Exception("Sorry, Toggle==false and Extend==true is not yet supported");
				}
			else if (Toggle && Extend)
				{
				NumUpdateBlocks--;
				throw new Exception("Sorry, Toggle==true and Extend==true is not supported");
				}

			NumUpdateBlocks--;
			}
		}

	public void UnselectContents_LowLevel() throws Exception
		{
		if (NumUpdateBlocks==0)
			{
			NumUpdateBlocks++;
			
			// The local selection is cleared in both cases, and an attached frame is also told to
			// clear its own.
			TheSelectedRows=null;

			//If a table is present, let it know
			if (TheTableFrame!=null)
				TheTableFrame.UnselectContents();
			else
				TheSelectedRows=null;

			NumUpdateBlocks--;
			}
		}

	private boolean DeleteSelected_LowLevel() throws Exception
		{
		boolean Used=false;
		// Selected rows are data rows. Deletion runs on a sorted copy from the highest row down,
		// so lower indexes stay valid. For {1,4}, deleting row 1 first would move old row 4 to row
		// 3.
		int[] SelectedRows=GetSelectedRows();
		int Index=0;
		if (SelectedRows!=null)
			{
			SelectedRows=SelectedRows.clone();
			Arrays.sort(SelectedRows);
			// Rows are deleted from the highest index back to the lowest, using a sorted copy
			// captured before deletion began.
			for (int i=SelectedRows.length-1; i>=0; i--)
				{
				Used=true;
				Index=SelectedRows[i];
				DeleteRow_LowLevel(Index);
				// Clears the selection after the first deletion. The remaining indexes come from
				// the copy, so the loop still finishes. The method returns true when at least one
				// row was selected.
				SetSelectedRows(null);
				}
			}
		
		return Used;
		}
	
	public void CopySelected_LowLevel(STTable TheInput) throws Exception
		{	
		int[] SelectedRows=TheInput.GetSelectedRows();
		
		STColumn TheInputColumn=null;
		STColumn TheOutputColumn=null;
		
		if (SelectedRows!=null)
			{
			// Rows are sized before any column is added, so InsertColumn makes each new column
			// this long. GetColumn(i) finds the column just appended only if this table had no
			// columns beforehand.
			SetNumRows(SelectedRows.length);
			
			for (int i=0; i<TheInput.GetNumColumns(); i++)
				{
				TheInputColumn=TheInput.GetColumn(i);
				InsertColumn(-1, TheInputColumn.GetType(), TheInputColumn.GetHeading());				
				TheOutputColumn=GetColumn(i);
				
				String Temp;
				for (int j=0; j<SelectedRows.length; j++)
					{
					// Output row j takes the input's j-th selected data row, in selection order.
					// Values move as strings and are converted by the new column's type.
					Temp=TheInputColumn.GetStringCell(SelectedRows[j]);
					TheOutputColumn.SetCell(j, Temp, false);
					}
				}
			}
		}
	
	public void Copy_LowLevel(STTable TheInput) throws Exception
		{	
		STColumn TheInputColumn=null;
		STColumn TheOutputColumn=null;
		
		// Same as CopySelected_LowLevel but for every row. It also assumes this table has no
		// columns yet, because output column i is read back by position.
		int NumRows=TheInput.GetNumRows();
		
		SetNumRows(NumRows);
		
		for (int i=0; i<TheInput.GetNumColumns(); i++)
			{
			TheInputColumn=TheInput.GetColumn(i);
			InsertColumn(-1, TheInputColumn.GetType(), TheInputColumn.GetHeading());				
			TheOutputColumn=GetColumn(i);
			
			String Temp;
			for (int j=0; j<NumRows; j++)
				{
				Temp=TheInputColumn.GetStringCell(j);
				TheOutputColumn.SetCell(j, Temp, false);
				}
			}
		}
	
	public void DeleteRow_LowLevel(int Row) throws Exception
		{
		STColumn TheColumn=null;
		
		//Perform a test
		if ((NumRows>0) && (Row>=0) && (Row<NumRows))
				{
				for (int i=0; i<NumColumns; i++)
					{
					TheColumn=Columns[i];
					if (TheColumn!=null)
						TheColumn.DeleteRow(Row);
					}
				
				NumRows--;				
				
				if (DataRowIndexes!=null)
					{
					// Removes the entry for the deleted row and shifts higher data rows down by
					// one. For example, {3,0,1,2} with row 1 deleted becomes {2,0,1}.
					int[] NewIndexes=new int[NumRows];
					int Index=0;
					for (int i=0; i<DataRowIndexes.length; i++)
						if (DataRowIndexes[i]!=Row)
							NewIndexes[Index++]=(DataRowIndexes[i]>Row)?DataRowIndexes[i]-1:DataRowIndexes[i];
					DataRowIndexes=NewIndexes;
					}
				
				if (TheTableFrame!=null)
					{
					// The frame is updated inside the guard, so selection calls that come back to
					// this table during the update are skipped.
					NumUpdateBlocks++;
					TheTableFrame.UnselectContents();
					fireTableStructureChanged();
					NumUpdateBlocks--;
					}
				}
		}
	
	public int InsertRow_LowLevel(int Row) throws Exception
		{
		STColumn TheColumn=null;
		
		//Perfrom a test
		if (Row==-1) Row=NumRows;
		NumRows++;
		
		if ((NumRows>0) && (Row>=0) && (Row<NumRows))
				{
				for (int i=0; i<NumColumns; i++)
					{
					TheColumn=Columns[i];
					if (TheColumn!=null)
						TheColumn.InsertRow(Row);
					}
						
				if (TheTableFrame!=null)
					{
					TheTableFrame.UnselectContents();
					fireTableStructureChanged();
					}
				}
		
		// Returns the index actually used, which differs from the argument when -1 was passed.
		return Row;
		}
	
	public boolean[] GetRowsSelected()
		{
		// One flag per data row, or null when nothing is selected. A selected index outside the
		// row range is skipped by the catch.
		boolean[] Result=null;
		
		int[] SelectedRows=GetSelectedRows();
		
		if ((SelectedRows!=null) && (SelectedRows.length>0))
			{
			//Build an array of rows selected and not selected			
			int NumRows=GetNumRows();
			Result=new boolean[NumRows];
			
			for (int i=0; i<SelectedRows.length; i++)
				try	{
					Result[ SelectedRows[i] ]=true;
					}
				catch (Exception e)
					{
					int ijk=12;
					}
		
			}

		return Result;
		}
		
	public int GetNumSelectedRows()
		{
		int Result=0;
		int[] SelectedRows=GetSelectedRows();
		if (SelectedRows!=null)
			Result=SelectedRows.length;
		
		return Result;
		}
	
	public int[] GetSelectedRows() 
		{
		// The frame's selection is used when a frame is attached. Either source is translated
		// through DataRowIndexes into data rows on a copy, so the source array is left unchanged.
		// For example, displayed row 0 with {3,0,1,2} gives 3.
		int[] Result=TheSelectedRows;
		
		//Use the table if it has been instantiated
		if (TheTableFrame!=null)
			Result=TheTableFrame.GetSelectedRows();
		
		//If a view has been setup then we need to translate the values
		if ((DataRowIndexes!=null) && (Result!=null))
			{
			//Clone the entry
			Result=Result.clone();
			
			//Go through each instance and do the swap
			for (int i=0; i<Result.length; i++)
				Result[i]=DataRowIndexes[Result[i]];
			}
		
		return Result;
		}
	
	public int GetIndexFromColumn(STColumn TheColumn)
		{
		int Index=-1;
		// Matches by identity rather than equals and returns -1 when the column is not in this
		// table.
		for (int i=0; i<NumColumns; i++)
			if (GetColumn(i)==TheColumn)
				Index=i;
		
		return Index;
		}
	
	//Get the content of the row at Row index
	public String[] GetRow(int Index) throws Exception
		{
		String[] Result=null;
		
		// Returns null for a table without columns. Index is a data row and is not translated.
		if (GetNumColumns()>0)
			{
			Result=new String[GetNumColumns()];
			
			for (int i=0; i<GetNumColumns(); i++)
				Result[i]=GetStringCell(Index, i);
			}
		
		return Result;
		}
	
	//Copy the column headings and types from one table to another
	public void CopyColumnStructure(STTable Input) throws Exception
		{
		STColumn TheInputColumn=null;
		
		if (Input!=null)
			{
			// Appends columns with the same types and headings but copies no cells; new columns
			// are sized to this table's own row count.
			for (int i=0; i<Input.GetNumColumns(); i++)
				{
				TheInputColumn=Input.GetColumn(i);
				InsertColumn(-1, TheInputColumn.GetType(), TheInputColumn.GetHeading());				
				}
			}
		}

	//Set the content of the row at Row index
	public void SetRow(int Index, String[] Row) throws Exception
		{
		// Row needs at least NumColumns entries, and each cell fires its own update event.
		if (NumColumns>0)
			{
			for (int i=0; i<NumColumns; i++)
				SetCell(Index,i,Row[i]);
			}
		}

	public void SetSelectedRows(int[] NewSelectedRows) throws Exception
		{
		if (NumUpdateBlocks==0)
			{
			NumUpdateBlocks++;
			
			// Stored both locally and in an attached frame, so GetSelectedRows reads the frame's
			// copy.
			TheSelectedRows=NewSelectedRows;
			
			//If a table is present, let it know
			if (TheTableFrame!=null)
				TheTableFrame.SetSelectedRows(TheSelectedRows);						
			else
				TheSelectedRows=NewSelectedRows;
			
			//Pass the selection on to the parent layer
			if ((NewSelectedRows!=null) && (GetParent()!=null) && (GetParent() instanceof STContentBounded))
				{
				STContentBounded TheContentBounded=(STContentBounded)GetParent();
				if (TheContentBounded!=null)
					{
					if ((TheContentBounded!=null) && (TheContentBounded instanceof STLayerVectors))
						{
						STLayerVectors TheLayerVectors=(STLayerVectors)TheContentBounded;
						TheLayerVectors.SetSelectedRowsFromTable(TheSelectedRows);
						}
					TheContentBounded.SetBoundsDirty();
					}
				}

			NumUpdateBlocks--;
			}
		}
	
	public void GuessColumnTypes(STColumn.COLUMN_TYPE[] TheColumnDataTypes) throws Exception
		{
		STColumn TheColumn=null;
		
		for (int i=0; i<GetNumColumns(); i++)
			{			
			TheColumn=GetColumn(i);
			
			// Only columns with no hint or an UNKNOWN hint are tested. A non-null hint array needs
			// an entry for every column.
			if ((TheColumnDataTypes==null) || (TheColumnDataTypes[i]==STColumn.COLUMN_TYPE.UNKNOWN))
				{
				String[] TheStrings=TheColumn.GetStringArray();

				//Test for integer
				boolean IsInteger=true;
				// INTEGER needs every string to round-trip exactly: "42" passes, while "042" and
				// "4.0" fail. A table with no rows passes, so every column is set to INTEGER.
				for (int j=0; (j<NumRows) && (IsInteger); j++)
					{
					int Temp=STStringUtil.ParseInt(TheStrings[j], false);
					if (!Integer.toString(Temp).equals(TheStrings[j]))
						IsInteger=false;
					}
				if (IsInteger)
					{
					//Force the new type to be set.
					TheColumn.SetType(STColumn.COLUMN_TYPE.INTEGER, false);
					}
				else
					{
					//Test for doubles
					boolean IsDouble=true;
					// DOUBLE also needs an exact round-trip through Double.toString: "4.5" and
					// "4.0" pass, while "4" fails because it formats back as "4.0". A column that
					// fails both tests keeps its type.
					for (int j=0; (j<NumRows) && (IsDouble); j++)
						{
						Double Temp=STStringUtil.ParseDouble(TheStrings[j], false);
						if (!Double.toString(Temp).equals(TheStrings[j]))
							IsDouble=false;
						}
					if (IsDouble)
						{
						//Force the new type to be set.
						TheColumn.SetType(STColumn.COLUMN_TYPE.DOUBLE, false);
						}				
					}
				}
			}
		}

	
	//Now for the external functions
	@STScriptingFunction(ReturnName="",Parameters="RowIndex")	public void DeleteRow(int Row) throws Exception
		{
		// With an STLayer parent the whole deletion goes to the layer and nothing more happens
		// here. Without one the row is deleted directly and the project marked dirty.
		STLayer TheLayer=(GetParent() instanceof STLayer)?(STLayer)GetParent():null;
		if (TheLayer!=null)
			TheLayer.DeleteRow(Row);
		else
			{
			DeleteRow_LowLevel(Row);
			SetProjectDirty(true);
			}
		}
	
	@STScriptingFunction(ReturnName="RowIndex",Parameters="RowIndex")	public int InsertRow(int Row) throws Exception
		{
		// Same split as DeleteRow; the returned index comes from whichever path ran.
		STLayer TheLayer=(GetParent() instanceof STLayer)?(STLayer)GetParent():null;
		if (TheLayer!=null)
			Row=TheLayer.InsertRow(Row);
		else
			{
			Row=InsertRow_LowLevel(Row);			
			SetProjectDirty(true);
			}
				
		return Row;
		}
		
	@STScriptingFunction(ReturnName="NumColumns",Parameters="")	public int GetNumColumns() 
		{
		return NumColumns;
		}
	
	@STScriptingFunction(ReturnName="NumRows",Parameters="")	public int GetNumRows() 
		{
		return NumRows;
		}
	
	@STScriptingFunction(ReturnName="",Parameters="NumRows")	public void SetNumRows(int NewNumRows) throws Exception
		{
		// Every column is resized to the new count. Nothing happens and no event fires when the
		// count is unchanged.
		STColumn TheColumn=null;
				
		if (NumRows!=NewNumRows)
			{
			NumRows = NewNumRows;
			
			for (int i=0; i<NumColumns; i++)
				{
				TheColumn=Columns[i];
				if (TheColumn!=null)
					TheColumn.SetNumRows(NumRows);
				}
			
			fireTableDataChanged();
			}
		}
	
	
	
	@STScriptingFunction(ReturnName="Heading",Parameters="ColumnIndex")	public String GetHeading(int ColumnIndex) 
		{
		// An empty slot gives "<None>", while an index outside the array throws.
		String Result="<None>";
		
		STColumn TheColumn=Columns[ColumnIndex];
		if (TheColumn!=null)
			Result=TheColumn.GetHeading();			
		
		return Result;
		}
	
	@STScriptingFunction(ReturnName="",Parameters="ColumnIndex")	public void SetHeading(int ColumnIndex, String Name) throws Exception
		{
		// Throws for an empty slot. The structure-changed event is needed because the heading
		// appears in the JTable header.
		STColumn TheColumn=Columns[ColumnIndex];
		if (TheColumn!=null)
			{
			TheColumn.SetHeading(Name);
			fireTableStructureChanged();
			}
		else
			throw(new Exception("Sorry, the column does not exist"));	
		}
	
	public String[] GetHeadings() 
		{
		String[] FieldNames = new String[NumColumns];
		for (int i=0; i<NumColumns; i++)
			FieldNames[i]=GetHeading(i);
		
		return FieldNames;
		}
	
	
	@STScriptingFunction(ReturnName="ColumnIndex",Parameters="ColumnIndex,Type,Heading")	public int InsertColumn(int Index, STColumn.COLUMN_TYPE Type, String Heading) throws Exception
		{
		// The column is fully set up, with its type, parent, heading and row count, before it
		// enters the array.
		STColumn TheColumn=new STColumn();
		TheColumn.SetType(Type,true);
		TheColumn.SetParent(this);
		TheColumn.SetHeading(Heading);
		TheColumn.SetNumRows(NumRows);
	
		// -1 or any index past the end appends. The layer is not told about appends, because no
		// existing column index moves.
		if ((Index==-1) || (Index>=NumColumns))
			{
			Index=NumColumns;
			
			//Create a new array of columns
			STColumn[] NewColumns = new STColumn[NumColumns+1];
			
			for (int i=0; i<NumColumns; i++)
				NewColumns[i]=Columns[i];		
			NewColumns[Index] = TheColumn;	
			Columns=NewColumns;
			}
		else
			{
			// Other negative indexes insert at the front. For example, with 3 columns and Index 1,
			// old columns 1 and 2 move to 2 and 3.
			if (Index<0) Index=0;
			
			STColumn[] NewColumns = new STColumn[NumColumns+1];
			
			for (int i=0; i<Index; i++)
				NewColumns[i]=Columns[i];		
			for (int i=Index; i<NumColumns; i++)
				NewColumns[i+1]=Columns[i];		
			NewColumns[Index] = TheColumn;
			Columns=NewColumns;
			
			//If in a layer then inform it too
			if ((GetParent()!=null) && (GetParent() instanceof STLayer))
				{
				STLayer TheLayer=(STLayer)GetParent();
				TheLayer.ColumnInserted(Index);
				}
			}

		NumColumns++;
		fireTableStructureChanged();
		
		return Index;
		}
	
	@STScriptingFunction(ReturnName="",Parameters="ColumnIndex")	public void DeleteColumn(int Index) throws Exception
		{
		//Delete a colum based upon the index
		if (Index<NumColumns) 
			{
			STLayer TheLayer=null;
			//If an attached layer then use it to test for protected column
			if ((GetParent()!=null) && (GetParent() instanceof STLayer))
				{
				TheLayer=(STLayer)GetParent();
				if (TheLayer.ColumnIndexIsProtected(Index))
					throw (new Exception("Sorry, the column is used by the layer"));
				}
			
			STColumn[] NewColumns=null;
			if (NumColumns>0)
				{
				//Create a new array of columns
				NewColumns = new STColumn[NumColumns-1];
				
				for (int i=0; i<Index; i++)
					NewColumns[i]=Columns[i];		
				for (int i=Index+1; i<NumColumns; i++)
					NewColumns[i-1]=Columns[i];	
				}
			Columns=NewColumns;

			NumColumns--;
			
			//If in a layer then inform it too
			if (TheLayer!=null)
				TheLayer.ColumnDeleted(Index);
			
			fireTableStructureChanged();
			}
		}
	
	@STScriptingFunction(ReturnName="TheColumn",Parameters="ColumnIndex")	public STColumn GetColumn(int Index)
		{
		STColumn TheColumn=null;
		
		// Returns null outside 0..NumColumns-1, so SetCell and the Get…Cell methods throw a
		// NullPointerException for a bad column index.
		if ((Index>=0) && (Index<NumColumns)) TheColumn=Columns[Index];
		
		return TheColumn;
		}
	
	@STScriptingFunction(ReturnName="TheIndex",Parameters="Heading")	public int GetColumnIndexByName(String Heading)
		{
		int TheIndex=-1;
		
		// Stops at the first matching heading and returns -1 when none matches.
		for (int i=0; (i<NumColumns) && (TheIndex==-1); i++)
			if (Columns[i].GetHeading().equals(Heading))
				TheIndex=i;
		
		return TheIndex;
		}

	@STScriptingFunction(ReturnName="",Parameters="ColumnIndex,NewType")	public void SetColumnType(int Index, STColumn.COLUMN_TYPE New) throws Exception
		{			
		STLayer TheLayer=null;
		//Get the column
		STColumn TheColumn=Columns[Index];
		//Set the type
		if (TheColumn.GetType()!=New)
			{
			if ((GetParent()!=null) && (GetParent() instanceof STLayer))
				{
				TheLayer=(STLayer)GetParent();				
				if (TheLayer.ColumnIndexIsProtected(Index))
					throw(new Exception("Sorry, the column is used by the layer"));
				}
			
			TheColumn.SetType(New, false);
			
			//Tell everyone that the world is changing around us			
			fireTableDataChanged();
			}
		}

	/**
	 * Row and column are data indexes with no DataRowIndexes translation, and the event carries
	 * those same indexes.
	 */
	@STScriptingFunction(ReturnName="",Parameters="RowIndex,ColumnIndex,Value")	public void SetCell(int RowIndex, int ColumnIndex, String Value) throws Exception
		{
		//Assumnes a valid range and also a correct type for the VAlue based upon the column type
		
		//Set the cell in its column
		GetColumn(ColumnIndex).SetCell(RowIndex, Value, false);
		
		//Tell everyone that the world is changing around us
		fireTableCellUpdated(RowIndex, ColumnIndex);
		}
	
	@STScriptingFunction(ReturnName="",Parameters="RowIndex,ColumnIndex,Value")	public void SetCell(int RowIndex, int ColumnIndex, Double Value) throws Exception
		{
		//Set the cell in its column
		GetColumn(ColumnIndex).SetCell(RowIndex, Value);
		
		//Tell everyone that the world is changing around us
		fireTableCellUpdated(RowIndex, ColumnIndex);
		}
	
	@STScriptingFunction(ReturnName="",Parameters="RowIndex,ColumnIndex,Value")	public void SetCell(int RowIndex, int ColumnIndex, int Value) throws Exception
		{
		//Set the cell in its column
		GetColumn(ColumnIndex).SetCell(RowIndex, Value);
		
		//Tell everyone that the world is changing around us
		fireTableCellUpdated(RowIndex, ColumnIndex);
		}
	
	@STScriptingFunction(ReturnName="",Parameters="RowIndex,ColumnIndex,Value")	public void SetCell(int RowIndex, int ColumnIndex, GregorianCalendar Value) throws Exception
		{
		//Set the cell in its column
		GetColumn(ColumnIndex).SetCell(RowIndex, Value);
		
		//Tell everyone that the world is changing around us
		fireTableCellUpdated(RowIndex, ColumnIndex);
		}
	
	@STScriptingFunction(ReturnName="Value",Parameters="RowIndex,ColumnIndex")	public String GetStringCell(int RowIndex, int ColumnIndex) throws Exception
		{
		return GetColumn(ColumnIndex).GetStringCell(RowIndex);
		}
	
	@STScriptingFunction(ReturnName="Value",Parameters="RowIndex,ColumnIndex")	public Double GetDoubleCell(int RowIndex, int ColumnIndex) throws Exception
		{
		return GetColumn(ColumnIndex).GetDoubleCell(RowIndex);
		}
	
	@STScriptingFunction(ReturnName="Value",Parameters="RowIndex,ColumnIndex")	public long GetLongCell(int RowIndex, int ColumnIndex) throws Exception
		{
		// The column's integer value is widened to long.
		return GetColumn(ColumnIndex).GetIntegerCell(RowIndex);
		}
	
	@STScriptingFunction(ReturnName="Value",Parameters="RowIndex,ColumnIndex")	public GregorianCalendar GetDateCell(int RowIndex, int ColumnIndex) throws Exception
		{
		return GetColumn(ColumnIndex).GetDateCell(RowIndex);
		}
	
	@STScriptingFunction(ReturnName="Value",Parameters="RowIndex,ColumnIndex")	public Object GetObjectCell(int RowIndex, int ColumnIndex) throws Exception
		{
		return GetColumn(ColumnIndex).GetObjectCell(RowIndex);
		}

	//Graph and table related stuff
	@STScriptingFunction(ReturnName="",Parameters="NewAscending")	public void SetSort(int ColumnIndex, boolean NewAscending) throws Exception
		{
		// Sorts the cells themselves: every column, and the cells of a vector-layer parent, are
		// reordered by the same order taken from the sort column, so a row stays aligned across
		// all of them. DataRowIndexes is not touched. A negative index only records the settings
		// and fires the event.
		STColumn TheColumn=null;
		SortColumnIndex=ColumnIndex;
		SortAscending=NewAscending;

		//Get the sorted order of rows for this column
		int[] DataRowIndexes2=null;
		if (ColumnIndex>=0)
			{
			TheColumn=GetColumn(ColumnIndex);
			if (TheColumn!=null)
				{
				DataRowIndexes2=TheColumn.GetSortedRowIndexes(NewAscending);

				//Re-order the internal rows of all the columns
				for (int i=0; i<NumColumns; i++)
					Columns[i].Sort(DataRowIndexes2);
				
				//Re-order the data rows in a vector layer
				STLayer TheLayer=(GetParent() instanceof STLayer)?(STLayer)GetParent():null;
				if (TheLayer instanceof STLayerVectors)
					{
					STLayerVectors TheLayerVectors=(STLayerVectors)TheLayer;;
					TheLayerVectors.Sort(DataRowIndexes2);
					}
				}
			}
		
		fireTableDataChanged();
		}

	@STScriptingFunction(ReturnName="",Parameters="")	public void SetSortToSelected() 
		{
		// DataRowIndexes is cleared first, so GetSelectedRows returns data rows without
		// translation. The view then lists the selected rows in ascending order, followed by the
		// others in their original order. For example, 5 rows with {3,1} selected give
		// {1,3,0,2,4}.
		SortColumnIndex=-1;
		DataRowIndexes=null;
		
		int[] SelectedRows=GetSelectedRows();
		if ((SelectedRows!=null) && (SelectedRows.length>0))
			{
			Arrays.sort(SelectedRows);
			
			//Build a new array of rows for sorting
			int NumRows=GetNumRows();
			boolean[] RowsSelected=GetRowsSelected();
			DataRowIndexes=new int[NumRows];
			int Index=0;
			for (int i=0; i<SelectedRows.length; i++)
				DataRowIndexes[Index++]=SelectedRows[i];

			//Add the entries which are not selected to the end
			for (int i=0; i<NumRows; i++)
				if (!RowsSelected[i])
					DataRowIndexes[Index++]=i;

			}
		
		fireTableDataChanged();
		}
	
	public void Export() throws Exception
		{
		// The table name is the default file name, with ".txt" added when it has no dot. When the
		// chooser gives no selection, nothing is written.
		String FileName=GetName();
		if (!FileName.contains("."))
			FileName=FileName+".txt";
		STFileSelection TheSelection=STFileChooser.GetFileSelectionUsingClass(new STFileSelection(FileName, STFileText.TAB_DELIMITED), STIO.MODE.SAVE, STTable.class, null);
		if (TheSelection!=null)
			{
			STFileHandler TheFileHandler=TheSelection.GetFileHandler();
			STFileManager.SaveToFile(TheFileHandler, this, true, true); 		
			}
		}

	@Override
	public void UnselectContents() throws Exception
		{
		//Let the parent handle it if there is one
		STContent TheParent=GetParent();
		if (TheParent!=null)
			TheParent.UnselectContents();
		else
			UnselectContents_LowLevel();
		}

	public void SetSelectedRow(int New, boolean Toggle, boolean Extend) throws Exception
		{
		// A layer parent takes the request; otherwise the guarded low-level version runs.
		STLayer TheLayer=(GetParent() instanceof STLayer)?(STLayer)GetParent():null;
		if (TheLayer!=null)
			TheLayer.SetSelectedRow(New, Toggle, Extend);
		else
			SetSelectedRow_LowLevel(New, Toggle, Extend);
		}

	public void InvertSelection() throws Exception
		{
		// With nothing selected, each row is toggled on one at a time. Otherwise a snapshot of the
		// flags is walked and each row is toggled with Toggle set.
		boolean[] TheSelected=GetRowsSelected();
		if (TheSelected==null)
			{
			//Nothing selected so select every row
			int NumRows=GetNumRows();
			for (int i=0; i<NumRows; i++)
				SetSelectedRow(i, true, false);
			}
		else
			{
			//Toggle every row
			TheSelected=TheSelected.clone();
			for (int i=0; i<TheSelected.length; i++)
				{
				if (!TheSelected[i])
					SetSelectedRow(i, true, false);
				else
					SetSelectedRow(i, true, false);
				}
			}
		}

	@Override
	public boolean DeleteSelection() throws Exception
		{
		boolean Used=false;
		// A layer parent handles the deletion and its result is returned; otherwise the low-level
		// version runs and returns whether any row was selected.
		STLayer TheLayer=(GetParent() instanceof STLayer)?(STLayer)GetParent():null;
		if (TheLayer!=null)
			Used=TheLayer.DeleteSelection();
		else
			Used=DeleteSelected_LowLevel();
		
		return Used;
		}
	
	public void CopyRow(STTable Source, int SourceIndex, int MyIndex) throws Exception
		{
		// Columns are matched by position, so Source needs at least as many columns as this table.
		// Values move as strings and are converted by each output column.
		for (int i=0; i<GetNumColumns(); i++)
			{
			STColumn TheSourceColumn=Source.GetColumn(i);			
			STColumn TheOutputColumn=GetColumn(i);			
			
			String Temp=TheSourceColumn.GetStringCell(SourceIndex);
			TheOutputColumn.SetCell(MyIndex, Temp, false);
			}
		}



	}
