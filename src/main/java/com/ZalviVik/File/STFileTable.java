/*
 * Holds the subset-on-load choices for a table file: a start row, a row count, a per-column
 * include flag and a per-column data type. It carries them through the inherited property
 * routines. WriteProperties and ReadProperties store them as a JSON object named after this class.
 * GetProperties and SetProperties copy them to and from an STProperties store keyed by this class.
 * A row value of -1 or a null array means the choice is not set, and GetProperties leaves such
 * values out. In LOAD mode AddSettingsPanels adds an STFileTablePanel tab, which edits these
 * fields through the getters and setters.
 */
package com.ZalviVik.File;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STColumn;

/**
 * Some 'file' types are actually tables that can support a subset-on-load
 * feature.
 *
 */
public class STFileTable extends STFileHandler{
	
	/**
	 * -1 means no start row was chosen; STFileTablePanel ticks its subset box when this or NumRows
	 * differs from -1.
	 */
	private int StartRow = -1;
	private int NumRows = -1;
	/**
	 * One flag per column, in file order; null keeps every column, which is what STFileTablePanel
	 * stores when all boxes are ticked.
	 */
	private boolean[] ColumnsToInclude = null;
	/**
	 * One type per column, in file order; STFileTablePanel stores null here when every column is
	 * left as UNKNOWN.
	 */
	private STColumn.COLUMN_TYPE[] ColumnDataTypes = null;
	
	public STFileTable(){
	}

	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception {
		super.WriteProperties(TheWriter);
		// The superclass writes its own properties first; this class's fields go into a child
		// object named by the simple class name, which ReadProperties looks up under the same
		// name.
		TheWriter.OpenObject(STFileTable.class.getSimpleName());
		
		TheWriter.Write("StartRow",StartRow);
		TheWriter.Write("NumRows",NumRows);
		TheWriter.Write("ColumnsToInclude", ColumnsToInclude);
		
		if (ColumnDataTypes != null){
			TheWriter.OpenArray("ColumnDataTypes");
			for (int i = 0; i < ColumnDataTypes.length;i++){
				// Null entries are not written, so the array holds only the types that are set.
				if (ColumnDataTypes[i] != null){
					TheWriter.Write("",ColumnDataTypes[i]);
				}
			}
			TheWriter.CloseArray();
		}
		
		TheWriter.CloseObject();
	}

	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode = ParentNode.GetChildNode(STFileTable.class.getSimpleName());
		if (MyNode != null){
			// The current field value is passed as the fallback for each key, and the whole block
			// is skipped when the child object is absent.
			StartRow = MyNode.Get("StartRow", StartRow);
			NumRows = MyNode.Get("NumRows", NumRows);
			ColumnsToInclude = MyNode.Get("ColumnsToInclude", ColumnsToInclude);
			
			STJSONReaderNode	TheAreasArray = MyNode.GetChildNode("ColumnDataTypes");
			if (TheAreasArray != null){
				int NumAreas = TheAreasArray.GetNumContent();
				ColumnDataTypes = new STColumn.COLUMN_TYPE[NumAreas];
				for (int i = 0;i < NumAreas;i++){
					STJSONReaderNode TheArrayEntry = TheAreasArray.GetChildNode(i);
					String Temp = TheArrayEntry.ScalarValue;
					// Each entry's scalar text has to be an exact COLUMN_TYPE constant name;
					// Enum.valueOf throws IllegalArgumentException otherwise, and that leaves this
					// method.
					ColumnDataTypes[i] = STColumn.COLUMN_TYPE.valueOf(Temp);
				}
			}
		}
	}
	
	@Override
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);
		if (StartRow != -1){
			TheSettings.Add(STFileTable.class,"StartRow",StartRow);
		}
		if (NumRows != -1){
			TheSettings.Add(STFileTable.class,"NumRows",NumRows);
		}
		if (ColumnsToInclude != null){
			TheSettings.Add(STFileTable.class,"ColumnsToInclude",ColumnsToInclude);
		}
		if (ColumnDataTypes != null){
			TheSettings.Add(STFileTable.class,"ColumnDataTypes",ColumnDataTypes);
		}
	}

	@Override
	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);
		StartRow = TheSettings.Get(STFileTable.class,"StartRow",StartRow);
		NumRows = TheSettings.Get(STFileTable.class,"NumRows",NumRows);
		ColumnsToInclude = TheSettings.GetBooleanArray(STFileTable.class,"ColumnsToInclude",ColumnsToInclude);
		ColumnDataTypes = TheSettings.Get(STFileTable.class,"ColumnDataTypes",ColumnDataTypes);
	}
	
	
	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		super.AddSettingsPanels(TheDialog);
		// The subset tab is added only in LOAD mode, because the panel reads the file's headers to
		// build its column rows.
		if (GetMode() == STIO.MODE.LOAD){
			TheDialog.AddTabPanel("Subset", new STFileTablePanel(), true);
		}
	}



	public void SetStartRow(int New){
		StartRow = New;
	}

	public int GetStartRow(){
		return StartRow;
	}

	public void SetNumRows(int New){
		NumRows = New;
	}

	public int GetNumRows(){
		return NumRows;
	}

	public void SetColumnsToInclude(boolean[] New){
		ColumnsToInclude = New;
	}

	public boolean[] GetColumnsToInclude(){
		return ColumnsToInclude;
	}

	public void SetColumnDataTypes(STColumn.COLUMN_TYPE[] New){
		ColumnDataTypes = New;
	}

	public STColumn.COLUMN_TYPE[] GetColumnDataTypes(){
		return ColumnDataTypes;
	}

}
