package com.ZalviVik.Table;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STPreferences;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingEnum;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STDateFormat;
import com.ZalviVik.Utility.STDecimalFormat;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.event.ActionEvent;
import java.util.GregorianCalendar;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

//
// A single typed column of table data (strings, doubles, integers, dates or BLOBs).
//

@STScriptingClass
public class STColumn extends STContent 
{	//
	// Public constants
	//
	@STScriptingEnum
	public static enum COLUMN_TYPE
	{
		UNKNOWN("Column type has not been defined.  Not recommended."),
		STRING("Columns contain text strings"),
		DOUBLE("Columns contain 64-bit floating point values (doubles)"),
		INTEGER("Columns contain 32-bit integer values"),
		DATE("Columns contain dates"),
		BLOB("Columns contain binary large objects");
		
		String Name;
		public String toString() 
		{
			return(Name);
		}
		COLUMN_TYPE(String NewName)
		{
			Name=NewName;
		}
	}
	//
	// Units
	//
	static final String [] FloatUnitTypeNames = {"Length","Area","Volumne","Flow","Height"};
	static final String [] FloatUnitLengthNames = {"Meters","Miles","Kilometers","Feet","Nautical Miles"};
	//
	// Various types of arrays, named by type
	//
	private int NumRows=0;						// Count of rows in this column
	private String Heading=null;				// Column heading
	private COLUMN_TYPE Type=COLUMN_TYPE.STRING;// STRING,DOUBLE,INT,DATE or BLOB
	private String [] Strings=null;				// Used by STRING type
	private double [] Doubles=null;				// Used by DOUBLE type
	private long [] Longs=null;					// Used by INTEGER type
	private GregorianCalendar [] Dates=null;	// Used by DATE type
	private byte [][] BLOBs=null;				// Used by BLOB types
	// 
	// When required, keep a range of values.  Calculated by FindMinMax
	//
	private double [] MinMax=null;
	//
	// Formats used by column
	//
	private STDateFormat TheDateFormatter=STPreferences.GetDefaultDateFormatter();
	private STDecimalFormat TheDecimalFormatter=null;
	//
	// Mechanism for setting column parameters from UI
	//
	public class MyColumnPanel extends STControlPanel 
	{
		private STComboBoxControl TheTypeComboBox=null;
		private STComboBoxControl TheFormatComboBox=null;
		private STTextFieldControl TheNameBox=null;
		private int Position=-1;				// Need a position for using a dialog while creating a new column
		private STTable TheTable=null;			// Need a table for using a dialog while creating a new column
		//
		// Set position
		//
		public void SetPosition(int New)
		{
			Position=New;
		}
		//
		// Set TheTable
		//
		public void SetTable(STTable New)
		{
			TheTable=New;
		}
		//
		// Enable and fill the format box according to the selected type
		//
		private void SetupFormats() 
		{
			switch((COLUMN_TYPE)TheTypeComboBox.GetSelectedItem())
			{
				case UNKNOWN:
					TheFormatComboBox.setEnabled(false);
					break;
				case STRING:
					TheFormatComboBox.setEnabled(false);
					break;
				case DOUBLE:
					TheFormatComboBox.setEnabled(true);
					STDecimalFormat.AddAsItems(TheFormatComboBox.GetComboBox(),true,TheDecimalFormatter);
					break;
				case INTEGER:
					TheFormatComboBox.setEnabled(false);
					break;
				case DATE:
					TheFormatComboBox.setEnabled(true);
					STDateFormat.AddAsItems(TheFormatComboBox.GetComboBox(),true,TheDateFormatter);
					break;
				case BLOB:
					TheFormatComboBox.setEnabled(false);
					break;
			}
		}
		//
		// Load UI from object
		//
		public void SetSettingsToUI() throws Exception
		{
			TheNameBox=AddTextFieldControl("Name:",Heading);
			TheTypeComboBox=AddComboBoxControl("Type:",COLUMN_TYPE.values(),Type);
			// The format box starts with date formats; SetupFormats replaces them with decimal
			// formats when the chosen type is DOUBLE.
			TheFormatComboBox=AddComboBoxControl("Format:",STDateFormat.GetFormats(),TheDateFormatter);
	        SetupFormats();
	        // The format list is rebuilt each time the type selection changes, so it always
	        // matches the selected type.
	        TheTypeComboBox.AddActionListener(new STActionListener() 
	        {
				public void actionPerformed(ActionEvent evt) 
		        {
					SetupFormats();
		        }
			  });
			UpdateBounds();
		}
		//
		// Place UI data into object
		//
		public void  GetSettingsFromUI() throws Exception
		{
			// A column with no parent is a temporary one used only to run this dialog, so the
			// table inserts a real column of the chosen type and name at Position; a non-null
			// TheTable and Position must have been set beforehand.
			if (STColumn.this.GetParent()==null)	// no GetParent means this is a temp column used to create a new column
			{
				TheTable.InsertColumn(Position,(COLUMN_TYPE)TheTypeComboBox.GetSelectedItem(),TheNameBox.GetText());
			}
			else
			{
				try
				{
					SetType((COLUMN_TYPE)TheTypeComboBox.GetSelectedItem(),false);
				}
				catch(Exception E)
				{
					// On a refused type change, the combo box is reset to the current type,
					// relying on the box listing every COLUMN_TYPE value in declaration order as
					// added in SetSettingsToUI.
					TheTypeComboBox.SetSelectedIndex(Type.ordinal());
					throw E;
				}
			}
			// The heading is set in both branches, so for a temporary column it is this temporary
			// object's heading that changes.
			String Text=TheNameBox.GetText();
			SetHeading(Text);
			//
			// Type specific formats
			//
			switch(Type)
			{
				case UNKNOWN:
					break;
				case STRING:
					break;
				case DOUBLE:
					// An entry typed by the user is a plain String rather than a format object, so
					// it is wrapped as a custom format.
					if (TheFormatComboBox.GetSelectedItem() instanceof STDecimalFormat)
					{
						TheDecimalFormatter=(STDecimalFormat)TheFormatComboBox.GetSelectedItem();
					}
					else
					{
						TheDecimalFormatter=new STDecimalFormat("Custom",(String)TheFormatComboBox.GetSelectedItem(),"");
					}
					break;
				case INTEGER:
					break;
				case DATE:
					if (TheFormatComboBox.GetSelectedItem() instanceof STDateFormat)
					{
						TheDateFormatter=(STDateFormat)TheFormatComboBox.GetSelectedItem();
					}
					else
					{
						TheDateFormatter=new STDateFormat("Custom",(String)TheFormatComboBox.GetSelectedItem(),"");
					}
					break;
				case BLOB:
					break;
			}
		}
	}
	//
	// Find max and min values for column.  Stored in MinMax.
	//
	private void FindMinMax() throws Exception
	{
		// The cached range is reused until DataChanged clears it; with no rows MinMax stays null
		// and GetMinMax returns null.
		if (MinMax==null)
		{
			int NumRows=GetNumRows();
			if (NumRows>0)
			{
				// Values come through GetDoubleCell, so unparseable strings count as 0 and DATE or
				// BLOB columns give {0,0}.
				double Min=GetDoubleCell(0);
				double Max=GetDoubleCell(0);
				for(int i=1;i<NumRows;i++)
				{
					if (Min>GetDoubleCell(i)) Min=GetDoubleCell(i);
					if (Max<GetDoubleCell(i)) Max=GetDoubleCell(i);
				}
				MinMax=new double [] {Min,Max};
			}
		}
	}
	//  
	// Called when data changes; drops the cached MinMax so it is recalculated when needed
	//
	private void DataChanged()
	{
		// Every method that changes cell values or row counts should call this, otherwise
		// GetMinMax returns a stale range.
		MinMax=null;
	}
	//
	// Automatically called to make a deep copy of the class
	//
	public Object clone() 
	{
        STColumn TheClone=null;
        try
        {
        	// super.clone copies the array references, so each array is replaced with its own copy
        	// to stop the clone and the original from sharing storage.
        	TheClone=(STColumn) super.clone();
        	TheClone.Strings=null;
        	TheClone.Doubles=null;
        	TheClone.Longs=null;
        	TheClone.Dates=null;
        	TheClone.BLOBs=null;
        	if (Strings!=null) TheClone.Strings=Strings.clone();
        	if (Doubles!=null) TheClone.Doubles=Doubles.clone();
        	if (Longs!=null) TheClone.Longs=Longs.clone();
        	// Only the array is copied, so both columns still point at the same GregorianCalendar
        	// objects.
        	if (Dates!=null) TheClone.Dates=Dates.clone();
        	if (BLOBs!=null) TheClone.BLOBs=STArrayUtil.Clone(BLOBs.clone());
        }
        catch(Exception E)
        {
    		// On failure the error is reported and null is returned instead of throwing.
    		STReport.Error(E);
        }
        return(TheClone);
    }
	//
	// Write parameters that are used to construct this feature
	//
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STColumn");
		TheWriter.Write("NumRows",NumRows);
		TheWriter.Write("Heading",Heading);
		TheWriter.Write("Type",Type);
		if (Strings!=null) TheWriter.Write("Strings",Strings);
		if (Doubles!=null) TheWriter.Write("Doubles",Doubles);
		if (Longs!=null) TheWriter.Write("Longs",Longs);
		if (Dates!=null) TheWriter.Write("Dates",Dates);
		if (BLOBs!=null) TheWriter.Write("BLOBs",BLOBs);
		// The cached range is written and later read back, so a file whose data was edited without
		// also updating MinMax gives a stale range.
		if (MinMax!=null) TheWriter.Write("MinMax",MinMax);
		TheWriter.CloseObject();
	}
	//
	// Read parameters that are used to construct this feature
	//
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode=ParentNode.GetChildNode("STColumn");
		if (MyNode!=null)
		{
			NumRows=MyNode.Get("NumRows",NumRows);
			Heading=MyNode.Get("Heading",Heading);
			// A missing STColumn node leaves every field at its current value.
			Type=(COLUMN_TYPE)MyNode.Get("Type",Type);
			Strings=MyNode.Get("Strings",Strings);
			Doubles=MyNode.Get("Doubles",Doubles);
			Longs=MyNode.Get("Longs",Longs);
			Dates=MyNode.Get("Dates",Dates);
			BLOBs=MyNode.Get("BLOBs",BLOBs);
			MinMax=MyNode.Get("MinMax",MinMax);
		}
	}
	//
	// Get properties - add to entry in TheSettings
	//
	public void GetProperties(STProperties TheSettings) throws Exception
	{
		super.GetProperties(TheSettings);
		//
		// Write stuff
		//
		if (NumRows!=0) TheSettings.Add(STColumn.class,"NumRows",NumRows);
		if (Heading!=null) TheSettings.Add(STColumn.class,"Heading", Heading);
		// STRING is the default type, so it is written only when it differs and is restored by the
		// default in SetProperties.
		if (Type!=COLUMN_TYPE.STRING) TheSettings.Add(STColumn.class,"Type", Type.name());
		if (Strings!=null) TheSettings.Add(STColumn.class,"Strings", Strings,"\t");
		if (Doubles!=null) TheSettings.Add(STColumn.class,"Doubles", Doubles);
		// The key is "Integers", not "Longs", and SetProperties must read the same key.
		if (Longs!=null) TheSettings.Add(STColumn.class,"Integers", Longs);
		if (Dates!=null) TheSettings.Add(STColumn.class,"Dates", Dates);
		// BLOB data cannot go into text settings, so any column holding BLOBs makes saving fail.
		if (BLOBs!=null) throw new Exception("Sorry, blobs cannot be written to a text string without conversion");
	}
	//
	// Set properties from TheSettings
	//
	public void SetProperties(STProperties TheSettings) throws Exception
	{
		super.SetProperties(TheSettings);
    	//
    	// Read stuff
    	//
		NumRows=TheSettings.Get(STColumn.class,"NumRows",NumRows);
		Heading=TheSettings.Get(STColumn.class,"Heading",Heading);	
		// valueOf throws if the stored name is not a COLUMN_TYPE constant.
		Type=COLUMN_TYPE.valueOf(TheSettings.Get(STColumn.class,"Type",Type.name()));	
		Strings=TheSettings.Get(STColumn.class,"Strings", "\t",Strings);
		Doubles=TheSettings.Get(STColumn.class,"Doubles", Doubles);
		Longs=TheSettings.Get(STColumn.class,"Integers", Longs);
		Dates=TheSettings.Get(STColumn.class,"Dates", Dates);
 	}
	//
	// Objects Contained
	//
	public int SetContainedObjectProperties(String ContainedObjectClassName,String ContainerClassName,String ObjectName,String TheString,int IndexStart) throws Exception
	{	
		// A nested STColumn is loaded into a new column whose parent is this one, and the column
		// is not stored anywhere else.
		if (ContainerClassName.equals(STColumn.class.getSimpleName()))
		{
			if (ContainedObjectClassName.equals(STColumn.class.getSimpleName()))
			{
				STColumn TheColumn=new STColumn();
				TheColumn.SetParent(this);
				IndexStart=TheColumn.LoadFromString(TheString,IndexStart);
			}
		}
		else
		{
			IndexStart=super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
		}
		//
		// Return next start - code above cannot know if the derived item returned a value so this will often be the same as IndexStart
		//
		return(IndexStart);
	}
	//
	// Add a UI panel (tabbed presentation)
	//
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Column",new STColumn.MyColumnPanel(),true);
	}
	//
	// Returns TheTable parent of this column
	//
	public STTable GetTable()
	{
		return((STTable)GetParent());
	}
	//
	// Set Type.
	// 1. If this column is protected by the layer that owns the table, the type cannot be changed
	// 2. Else the data is converted to the new type
	//
	public void SetType(COLUMN_TYPE New,boolean ReportErrors) throws Exception
	{
		if (Type!=New)
		{
			STTable TheTable2=GetTable();
			//
			// Changing column type is very disruptive. 
			//
			if (TheTable2!=null && TheTable2.GetParent() instanceof STLayer)
			{
				STLayer TheLayer=(STLayer)TheTable2.GetParent();
				if (TheLayer.ColumnIndexIsProtected(TheTable2.GetIndexFromColumn(this))==true)
				{
					throw new Exception("Sorry, this column is used by the layer cannot be changed");
				}
				else
				{
					SetType_LowLevel(New,ReportErrors);
				}
			}
			else
			{
				SetType_LowLevel(New,ReportErrors);
			}
		}
	}
	//
	// Set Type implementation after layer validation
	//
	public void SetType_LowLevel(COLUMN_TYPE New,boolean ReportErrors) throws Exception
	{
		if (Type!=New)
		{
			// With no rows there is no data to convert, and the arrays for the old type are left
			// as they are.
			if (NumRows==0)
			{
				Type=New;
			}
			else
			{
				// Every row is first captured as text through the old type, because the arrays are
				// cleared before the new type is set and filled.
				String [] TempStrings=new String[NumRows];
				for(int i=0;i<NumRows;i++)
				{
					TempStrings[i]=GetStringCell(i);
				}
				//
				// Clear everything
				//
				Strings=null;
				Doubles=null;
				Longs=null;
				Dates=null;
				BLOBs=null;
				// Type must be assigned after the text capture, since GetStringCell reads the
				// array for the current type.
				Type=New;
				//
				// Fill with type specific approximations
				//
				switch(Type)
				{
					case UNKNOWN:
						break;
					case STRING:
					{
						String [] NewStrings=new String[NumRows];
						for(int i=0;i<NumRows;i++)
						{
							NewStrings[i]=TempStrings[i];
						}
						Strings=NewStrings;
					}
					break;
					case DOUBLE:
					{
						double [] NewDoubles=new double[NumRows];
						for(int i=0;i<NumRows;i++)
						{
							NewDoubles[i]=STStringUtil.ParseDouble(TempStrings[i],ReportErrors);
						}
						Doubles=NewDoubles;
					}
					break;
					case INTEGER:
					{
						long [] NewIntegers=new long[NumRows];
						for(int i=0;i<NumRows;i++)
						{
							NewIntegers[i]=STStringUtil.ParseLong(TempStrings[i],ReportErrors);
						}
						Longs=NewIntegers;
					}
					break;
					case DATE:
					{
						GregorianCalendar [] NewDates=new GregorianCalendar[NumRows];
						for(int i=0;i<NumRows;i++)
						{
							// The column's current date formatter both parses here and formats in
							// GetStringCell, so text written by one is read by the other.
							NewDates[i]=TheDateFormatter.Parse(TempStrings[i],ReportErrors);
						}
						Dates=NewDates;
					}
					break;
					case BLOB:
					{
						// Contents cannot be carried across to BLOB, so every row becomes null.
						BLOBs=new byte [NumRows][];
					}
					break;
				}
				DataChanged();
			}
		}
	}
	//
	// Return column type
	//
	public COLUMN_TYPE GetType()
	{
		return(Type);
	}
	//
	// Report number of rows in column
	//
	public int GetNumRows()
	{
		return(NumRows);
	}
	//
	// Set how many rows should be in the column
	//
	public void SetNumRows(int NewNumRows)
	{
		//
		// Truncate to avoid debris
		//
		if (NumRows>NewNumRows)
		{
			NumRows=NewNumRows;
		}
		//
		// Fill with type specific approximations
		//
		switch(Type)
		{
			case UNKNOWN:
				break;
			case STRING:
				{
				String [] NewStrings=new String[NewNumRows];
				for(int i=0;i<NumRows;i++)
				{
					NewStrings[i]=Strings[i];
				}
				Strings=NewStrings;
				}
				break;
			case DOUBLE:
			{
				double [] NewDoubles=new double[NewNumRows];
				for(int i=0;i<NumRows;i++)
				{
					NewDoubles[i]=Doubles[i];
				}
				Doubles=NewDoubles;
			}
			break;
			case INTEGER:
			{
				long [] NewIntegers=new long[NewNumRows];
				for(int i=0;i<NumRows;i++)
				{
					NewIntegers[i]=Longs[i];
				}
				Longs=NewIntegers;
			}
			break;
			case DATE:
			{
				GregorianCalendar [] NewDates=new GregorianCalendar[NewNumRows];
				for(int i=0;i<NumRows;i++)
				{
					NewDates[i]=Dates[i];
				}
				Dates=NewDates;
			}
			break;
			case BLOB:
			{
				byte [][] NewBLOBs=new byte[NewNumRows][];
				for(int i=0;i<NumRows;i++)	// NewNumRows for bigger, numrows for smaller
				{
					NewBLOBs[i]=BLOBs[i];
				}
				BLOBs=NewBLOBs;
			}
			break;
		}
		DataChanged();
		//
		// Update global
		//
		NumRows=NewNumRows;
	}
	//
	// Set column heading
	//
	public void SetHeading(String NewHeading)
	{
		// Only a real change, including from null to a name, fires the table event; setting the
		// same heading again does nothing.
		if ((Heading==null && NewHeading!=null) || (Heading!=null && Heading.equals(NewHeading)==false))
		{
			Heading=NewHeading;
			//
			//	A change in name usually requires adjustments to the table (e.g to correct for column order changes). 
			//
			if (GetTable()!=null) GetTable().fireTableStructureChanged();
		}
	}
	//
	// Return column heading
	//
	public String GetHeading()
	{
		return(Heading);
	}
	//
	// Delete row
	//
	public void DeleteRow(int Index)
	{
		// An out-of-range Index is ignored without error; the arrays keep their length and the
		// last slot keeps its old value, which is no longer counted.
		if (NumRows>0 && Index>=0 && Index<NumRows)	// Does this row already exist?
		{
			switch(Type)
			{
				case UNKNOWN:
					break;
				case STRING:
					for(int i=Index;i<NumRows-1;i++)
					{
						Strings[i]=Strings[i+1];
					}
					break;
				case DOUBLE:
					for(int i=Index;i<NumRows-1;i++)
					{
						Doubles[i]=Doubles[i+1];
					}
					break;
				case INTEGER:
					for(int i=Index;i<NumRows-1;i++)
					{
						Longs[i]=Longs[i+1];
					}
					break;
				case DATE:
					for(int i=Index;i<NumRows-1;i++)
					{
						Dates[i]=Dates[i+1];
					}
					break;
				case BLOB:
					for(int i=Index;i<NumRows-1;i++)
					{
						BLOBs[i]=BLOBs[i+1];
					}
					break;
			}
			NumRows--;
			DataChanged();
		}
	}
	//
	// Insert row at designated position, use -1 to force augment append
	//
	public void InsertRow(int Index)
	{
		// An Index of -1 becomes the old row count, which after growing is the last row, so the
		// shift loops do nothing and only the new slot is reset.
		if (Index==-1) Index=NumRows;
		// The arrays are grown and NumRows is raised before shifting, so the loops below run over
		// the new count and the last slot receives the previous last row.
		SetNumRows(NumRows+1);
		// An Index past the end skips the shift, but the column has still grown by one row left at
		// the array default.
		if (NumRows>0 && Index>=0 && Index<NumRows)	// Does this row already exist?
		{
			switch(Type)
			{
				case UNKNOWN:
					break;
				case STRING:
					for(int i=NumRows-1;i>Index;i--)
					{
						Strings[i]=Strings[i-1];
					}
					Strings[Index]=null;
					break;
				case DOUBLE:
					for(int i=NumRows-1;i>Index;i--)
					{
						Doubles[i]=Doubles[i-1];
					}
					Doubles[Index]=0.0d;
					break;
				case INTEGER:
					for(int i=NumRows-1;i>Index;i--)
					{
						Longs[i]=Longs[i-1];
					}
					Longs[Index]=0;
					break;
				case DATE:
					for(int i=NumRows-1;i>Index;i--)
					{
						Dates[i]=Dates[i-1];
					}
					Dates[Index]=null;
					break;
				case BLOB:
					for(int i=NumRows-1;i>Index;i--)
					{
						BLOBs[i]=BLOBs[i-1];
					}
					BLOBs[Index]=null;
					break;
			}
			DataChanged();
		}
	}
	//
	// Get column as a string array - must reflect storage type string, create dynamically if you have to
	//
	public String [] GetStringArray()
	{
		// For STRING the stored array itself is returned, not a copy, so writing to it changes the
		// column; other types give a new array.
		String [] Result=Strings;
		if (Result==null)
		{
			switch(Type)
			{
				case UNKNOWN:
					break;
				case STRING:
					break;
				case DOUBLE:
					// Converted arrays use the storage length rather than NumRows, which can be
					// larger after ReadProperties or a direct array set.
					Result=new String[Doubles.length];
					for(int i=0;i<Doubles.length;i++)
					{
						Result[i]=Double.toString(Doubles[i]);
					}
					break;
				case INTEGER:
					Result=new String[Longs.length];
					for(int i=0;i<Longs.length;i++)
					{
						Result[i]=Long.toString(Longs[i]);
					}
					break;
				case DATE:
					Result=new String[Dates.length];
					for(int i=0;i<Dates.length;i++)
					{
						Result[i]=TheDateFormatter.Format(Dates[i]);
					}
					break;
				case BLOB:
					// UNKNOWN, STRING without data and BLOB give null.
					break;
			}
		}
		return(Result);
		
	}
	//
	// Get column as a double array - must reflect storage type double, create dynamically if you have to
	//
	public double [] GetDoubleArray()
	{
		double [] Result=Doubles;
		if (Result==null)
		{
			switch(Type)
			{
				case UNKNOWN:
					break;
				case STRING:
					// A STRING value that cannot be parsed gives 0 in the returned array.
					Result=new double[Strings.length];
					for(int i=0;i<Strings.length;i++)
					{
						try
						{
							Result[i]=STStringUtil.ParseDouble(Strings[i],false);
						}
						catch (Exception e)
						{
							// Unparseable entries are left as 0
						}
					}
					break;
				case DOUBLE:
					break;
				case INTEGER:
					Result=new double[Longs.length];
					for(int i=0;i<Longs.length;i++)
					{
						Result[i]=Longs[i];
					}
					break;
				case DATE:
					break;
				case BLOB:
					break;
			}
		}
		return(Result);
	}
	//
	// Get column as a long array - must reflect storage type long (used in int), create dynamically if you have to
	//
	public long [] GetLongArray()
	{
		long [] Result=Longs;
		if (Result==null)
		{
			switch(Type)
			{
				case UNKNOWN:
					break;
				case STRING:
					Result=new long[Strings.length];
					for(int i=0;i<Strings.length;i++)
					{
						try
						{
							Result[i]=STStringUtil.ParseLong(Strings[i],false);
						}
						catch (Exception e)
						{
							// Unparseable entries are left as 0
						}
					}
					break;
				case DOUBLE:
					Result=new long[Doubles.length];
					for(int i=0;i<Doubles.length;i++)
					{
						// The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
						Result[i]=(long)Doubles[i];
					}
					break;
				case INTEGER:
					break;
				case DATE:
					break;
				case BLOB:
					break;
			}
		}
		return(Result);
	}
	//
	// Get column as a GregorianCalendar array structure
	//
	public GregorianCalendar [] GetDateArray()
	{
		return(Dates);
	}
	//
	// Get column as a BLOB array
	//
	public byte [][] GetBLOBArray()
	{
		return(BLOBs);
	}
	//
	// Set column using an array - must reflect storage type. 
	//
	public void SetDoubleArray(double [] NewDoubles) throws Exception
	{
		if (Type==COLUMN_TYPE.DOUBLE)
		{
			// An array of the wrong type is ignored silently; NumRows is not changed, and the
			// cached range is cleared.
			Doubles=NewDoubles;
			DataChanged();
		}
	}
	//
	// Set column using an array - must reflect storage type.
	//
	public void SetLongArray(long [] NewDoubles) throws Exception
	{
		if (Type==COLUMN_TYPE.INTEGER)
		{
			Longs=NewDoubles;
			DataChanged();
		}
	}
	//
	// Sets the string cell of the column - support casting as appropriate.  
	//
	public void SetCell(int RowIndex,String Value,boolean ReportErrors) throws Exception
	{
		switch(Type)
		{
			case UNKNOWN:
				break;
			case STRING:
				Strings[RowIndex]=Value;
				break;
			case DOUBLE:
				Doubles[RowIndex]=STStringUtil.ParseDouble(Value,ReportErrors);
				break;
			case INTEGER:
				// Text is parsed as an int before it is stored in the long array, so values beyond
				// the 32-bit range cannot be set this way.
				Longs[RowIndex]=STStringUtil.ParseInt(Value,ReportErrors);
				break;
			case DATE:
				Dates[RowIndex]=TheDateFormatter.Parse(Value,ReportErrors);
				break;
			case BLOB:
				break;
		}
		DataChanged();
	}
	//
	// Sets the double cell of the column - support casting as appropriate.  
	//
	public void SetCell(int RowIndex,Double Value) throws Exception
	{
		switch(Type)
		{
			case UNKNOWN:
				break;
			case STRING:
				Strings[RowIndex]=Double.toString(Value);
				break;
			case DOUBLE:
				Doubles[RowIndex]=Value;
				break;
			case INTEGER:
				// Rounds half up, then narrows to int: 2.5 gives 3, -2.5 gives -2.
				Longs[RowIndex]=(int)Math.round(Value);
				break;
			case DATE:
				break;
			case BLOB:
				break;
		}
		DataChanged();
	}
	//
	// Sets the int cell of the column - support casting as appropriate.  
	//
	public void SetCell(int RowIndex,int Value) throws Exception
	{
		switch(Type)
		{
			case UNKNOWN:
				break;
			case STRING:
				Strings[RowIndex]=Integer.toString(Value);
				break;
			case DOUBLE:
				Doubles[RowIndex]=Value;
				break;
			case INTEGER:
				Longs[RowIndex]=Value;
				break;
			case DATE:
				break;
			case BLOB:
				break;
		}
		DataChanged();
	}
	//
	// Sets the GregorianCalendar cell of the column - support casting as appropriate.  
	//
	public void SetCell(int RowIndex,GregorianCalendar Value) throws Exception
	{
		switch(Type)
		{
			case UNKNOWN:
				break;
			case STRING:
				break;
			case DOUBLE:
				break;
			case INTEGER:
				break;
			case DATE:
				Dates[RowIndex]=Value;
				break;
			case BLOB:
				break;
		}
		DataChanged();
	}
	//
	// Get cell contents as a String
	//
	public String GetStringCell(int RowIndex) throws Exception
	{
		// UNKNOWN, BLOB and a null date give an empty string rather than null.
		String Result="";
		switch(Type)
		{
			case UNKNOWN:
				break;
			case STRING:
				Result=Strings[RowIndex];
				break;
			case DOUBLE:
				Result=Double.toString(Doubles[RowIndex]);
				break;
			case INTEGER:
				Result=Long.toString(Longs[RowIndex]);
				break;
			case DATE:
				if (Dates!=null && Dates[RowIndex]!=null)
				{
					GregorianCalendar TheDate=Dates[RowIndex];
					Result=TheDateFormatter.Format(TheDate);
				}
				break;
			case BLOB:
				break;
		}
		return(Result);
	}
	//
	// Get cell contents as a double
	//
	public double GetDoubleCell(int RowIndex) throws Exception
	{
		double Result=0.0d;
		switch(Type)
		{
			case UNKNOWN:
				break;
			case STRING:
				// Unparseable strings give the parser's result with error reporting turned off.
				Result=STStringUtil.ParseDouble(Strings[RowIndex],false);
				break;
			case DOUBLE:
				Result=Doubles[RowIndex];
				break;
			case INTEGER:
				Result=Longs[RowIndex];
				break;
			case DATE:
				break;
			case BLOB:
				break;
		}
		return(Result);
	}
	//
	// Get cell contents as int or long
	//
	public long GetIntegerCell(int RowIndex) throws Exception
	{
		long Result=0;
		switch(Type)
		{
			case UNKNOWN:
				break;
			case STRING:
				break;
			case DOUBLE:
				// Truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
				Result=(long)Doubles[RowIndex];
				break;
			case INTEGER:
				Result=Longs[RowIndex];
				break;
			case DATE:
				break;
			case BLOB:
				break;
		}
		return(Result);
	}
	//
	// Get cell contents as a GregorianCalendar
	//
	public GregorianCalendar GetDateCell(int RowIndex) throws Exception
	{
		GregorianCalendar Result=null;
		switch(Type)
		{
			case UNKNOWN:
				break;
			case STRING:
				break;
			case DOUBLE:
				break;
			case INTEGER:
				break;
			case DATE:
				Result=Dates[RowIndex];
				break;
			case BLOB:
				break;
		}
		return(Result);
	}
	//
	// Get cell as an object
	//
	public Object GetObjectCell(int RowIndex) throws Exception
	{
		Object Result=null;
		switch(Type)
		{
			case UNKNOWN:
				break;
			case STRING:
				Result=Strings[RowIndex];
				break;
			case DOUBLE:
				Result=Doubles[RowIndex];
				break;
			case INTEGER:
				Result=Longs[RowIndex];
				break;
			case DATE:
				// Dates are returned as the GregorianCalendar's toString text, not the column's
				// formatted text or the calendar object itself.
				if (Dates[RowIndex]!=null) Result=Dates[RowIndex].toString();
				break;
			case BLOB:
				break;
		}
		return(Result);
	}
	//
	// Fill in a combo box with all of the entries in this column
	//
	public void Fill(JComboBox TheBox) throws Exception
	{
		for(int i=0;i<NumRows;i++)
		{
			TheBox.addItem(GetStringCell(i));
		}
	}
	//
	// Return the set of distinct items in this column
	//
	public String [] GetDisintct() throws Exception
	{
		// A null STRING cell makes the equals test throw once a later cell reaches the comparison;
		// names are matched exactly and kept in first-seen order.
		String [] Names=new String[NumRows];
		int NumDistinct=0;
		for(int i=0;i<NumRows;i++)
		{
			boolean Found=false;
			String Temp=GetStringCell(i);
			for(int j=0;j<NumDistinct && Found==false;j++)
			{
				if (Names[j].equals(Temp)==true) Found=true;
			}
			if (Found==false)
			{
				Names[NumDistinct++]=Temp;
			}
		}
		String [] Result=new String[NumDistinct];
		for(int i=0;i<NumDistinct;i++)
		{
			Result[i]=Names[i];
		}
		return(Result);
	}
	//
	// Get max and min values for column.  Stored in MinMax.
	//
	public double [] GetMinMax() throws Exception
	{
		if (MinMax==null)
		{
			FindMinMax();
		}
		return(MinMax);
	}
	//
	// Return a map from sorted item to original item
	//
	public int [] GetSortedRowIndexes(boolean SortAscending)
	{
		// Entry k of the result is the original row that comes k-th in sorted order; for UNKNOWN,
		// BLOB or missing data this stays the identity map.
		int [] DataRowIndexes=new int[NumRows];				// Sorted index to table index
		for(int i=0;i<NumRows;i++)
		{
			DataRowIndexes[i]=i;
		}
		switch(GetType())
		{
			case UNKNOWN:
				break;
			case STRING:
				{
					String [] TempStrings=GetStringArray();
					if (TempStrings!=null) 
					{
						// The values are sorted in a copy so the column is not changed; each swap
						// is mirrored in the index map.
						TempStrings=TempStrings.clone();
						boolean Changed=true;
						// This is a bubble sort, so rows with equal values keep their original
						// order, and the passes repeat until one makes no swap.
						while(Changed==true)
						{
							Changed=false;
							if (SortAscending==true)
							{
								for(int i=0;i<NumRows-1;i++)
								{
									// Only a null on the left side is skipped; a null on the right
									// makes compareTo throw.
									if (TempStrings[i]!=null && TempStrings[i].compareTo(TempStrings[i+1])>0)
									{
										String Temp=TempStrings[i];
										TempStrings[i]=TempStrings[i+1];
										TempStrings[i+1]=Temp;
										int Iemp=DataRowIndexes[i];
										DataRowIndexes[i]=DataRowIndexes[i+1];
										DataRowIndexes[i+1]=Iemp;
										Changed=true;
									}
								}
							}
							else
							{
								for(int i=0;i<NumRows-1;i++)
								{
									if (TempStrings[i]!=null && TempStrings[i].compareTo(TempStrings[i+1])<0)
									{
										String Temp=TempStrings[i];
										TempStrings[i]=TempStrings[i+1];
										TempStrings[i+1]=Temp;
										int Iemp=DataRowIndexes[i];
										DataRowIndexes[i]=DataRowIndexes[i+1];
										DataRowIndexes[i+1]=Iemp;
										Changed=true;
									}
								}
							}
						}
					}
				}
				break;
			case DOUBLE:
				{
					double [] TempArray=GetDoubleArray();
					if (TempArray!=null) 
					{
						TempArray=TempArray.clone();
						boolean Changed=true;
						while(Changed==true)
						{
							Changed=false;
							if (SortAscending==true)
							{
								for(int i=0;i<NumRows-1;i++)
								{
									if (TempArray[i]>TempArray[i+1])
									{
										double Temp=TempArray[i];
										TempArray[i]=TempArray[i+1];
										TempArray[i+1]=Temp;
										int Iemp=DataRowIndexes[i];
										DataRowIndexes[i]=DataRowIndexes[i+1];
										DataRowIndexes[i+1]=Iemp;
										Changed=true;
									}
								}
							}
							else
							{
								for(int i=0;i<NumRows-1;i++)
								{
									if (TempArray[i]<TempArray[i+1])
									{
										double Temp=TempArray[i];
										TempArray[i]=TempArray[i+1];
										TempArray[i+1]=Temp;
										int Iemp=DataRowIndexes[i];
										DataRowIndexes[i]=DataRowIndexes[i+1];
										DataRowIndexes[i+1]=Iemp;
										Changed=true;
									}
								}
							}
						}
					}
				}
				break;
			case INTEGER:
				{
					long [] TempArray=GetLongArray();
					if (TempArray!=null) 
					{
						TempArray=TempArray.clone();
						boolean Changed=true;
						while(Changed==true)
						{
							Changed=false;
							if (SortAscending==true)
							{
								for(int i=0;i<NumRows-1;i++)
								{
									if (TempArray[i]>TempArray[i+1])
									{
										long Temp=TempArray[i];
										TempArray[i]=TempArray[i+1];
										TempArray[i+1]=Temp;
										int Iemp=DataRowIndexes[i];
										DataRowIndexes[i]=DataRowIndexes[i+1];
										DataRowIndexes[i+1]=Iemp;
										Changed=true;
									}
								}
							}
							else
							{
								for(int i=0;i<NumRows-1;i++)
								{
									if (TempArray[i]<TempArray[i+1])
									{
										long Temp=TempArray[i];
										TempArray[i]=TempArray[i+1];
										TempArray[i+1]=Temp;
										int Iemp=DataRowIndexes[i];
										DataRowIndexes[i]=DataRowIndexes[i+1];
										DataRowIndexes[i+1]=Iemp;
										Changed=true;
									}
								}
							}
						}
					}
				}
				break;
			case DATE:
				{
					GregorianCalendar [] TempArray=GetDateArray();
					if (TempArray!=null) 
					{
						TempArray=TempArray.clone();
						boolean Changed=true;
						while(Changed==true)
						{
							Changed=false;
							if (SortAscending==true)
							{
								for(int i=0;i<NumRows-1;i++)
								{
									// A null date in the column throws here.
									if (TempArray[i].after(TempArray[i+1])==true)
									{
										GregorianCalendar Temp=TempArray[i];
										TempArray[i]=TempArray[i+1];
										TempArray[i+1]=Temp;
										int Iemp=DataRowIndexes[i];
										DataRowIndexes[i]=DataRowIndexes[i+1];
										DataRowIndexes[i+1]=Iemp;
										Changed=true;
									}
								}
							}
							else
							{
								for(int i=0;i<NumRows-1;i++)
								{
									if (TempArray[i].before(TempArray[i+1])==true)
									{
										GregorianCalendar Temp=TempArray[i];
										TempArray[i]=TempArray[i+1];
										TempArray[i+1]=Temp;
										int Iemp=DataRowIndexes[i];
										DataRowIndexes[i]=DataRowIndexes[i+1];
										DataRowIndexes[i+1]=Iemp;
										Changed=true;
									}
								}
							}
						}
					}
				}
				break;
			case BLOB:
				break;
		}
		return(DataRowIndexes);
	}
	//
	// Sort column using array of sorted indexes
	//
	public void Sort(int [] DataRowIndexes)
	{
		// DataRowIndexes is expected to be the map from GetSortedRowIndexes; rows past its length
		// become null or zero, and the cached range is not cleared.
		switch(GetType())
		{
			case UNKNOWN:
				break;
			case STRING:
			{
				String [] Temp=new String[Strings.length];
				for(int i=0;i<DataRowIndexes.length;i++)
				{
					Temp[i]=Strings[DataRowIndexes[i]];
				}
				Strings=Temp;
			}
			break;
			case DOUBLE:
			{
				double [] Temp=new double[Doubles.length];
				for(int i=0;i<DataRowIndexes.length;i++)
				{
					Temp[i]=Doubles[DataRowIndexes[i]];
				}
				Doubles=Temp;
			}
			break;
			case INTEGER:
			{
				long [] Temp=new long[Longs.length];
				for(int i=0;i<DataRowIndexes.length;i++)
				{
					Temp[i]=Longs[DataRowIndexes[i]];
				}
				Longs=Temp;
			}
			break;
			case DATE:
			{
				GregorianCalendar [] Temp=new GregorianCalendar[Dates.length];
				for(int i=0;i<DataRowIndexes.length;i++)
				{
					Temp[i]=Dates[DataRowIndexes[i]];
				}
				Dates=Temp;
			}
			break;
			case BLOB:
				break;
		}
	}
	//
	// Copy sorted subset of Input into this column
	//
	public void CopySubset(STColumn TheInput,int [] RowIndexes,int NumIndexes) throws Exception
	{
		// This column's arrays must already hold at least NumIndexes rows; the source is read
		// through its converting getters, so for example a STRING source can feed a DOUBLE target.
		switch(Type)
		{
			case UNKNOWN:
				throw(new Exception("Sorry, unsupported column type for this opreation"));
			case STRING:
			{
				String [] Inputs=TheInput.GetStringArray();
				for(int i=0;i<NumIndexes;i++)
				{
					Strings[i]=Inputs[RowIndexes[i]];
				}
			}
			break;
			case DOUBLE:
			{
				double [] Inputs=TheInput.GetDoubleArray();
				for(int i=0;i<NumIndexes;i++)
				{
					Doubles[i]=Inputs[RowIndexes[i]];
				}
			}
			break;
			case INTEGER:
			{
				long [] Inputs=TheInput.GetLongArray();
				for(int i=0;i<NumIndexes;i++)
				{
					Longs[i]=Inputs[RowIndexes[i]];
				}
			}
			break;
			case DATE:
			{
				GregorianCalendar [] Inputs=TheInput.GetDateArray();
				for(int i=0;i<NumIndexes;i++)
				{
					Dates[i]=Inputs[RowIndexes[i]];
				}
			}
			break;
			case BLOB:
				throw(new Exception("Sorry, unsupported column type for this opreation"));
		}
	}
	//
	// Look at column, find typed data for combo box named Column.  Use TheTable.  Return Default if the radio
	// button is not selected or the column index is < 0, else the column data type for the selected item in column. 
	// 
	public static COLUMN_TYPE GetColumnTypeFromComboBox(AbstractButton Radio,JComboBox Column,STTable TheTable,COLUMN_TYPE Default)
	{
		COLUMN_TYPE Type=Default;
		// A null Radio counts as selected; Column's indexes must match TheTable's column order.
		if (Radio==null || Radio.isSelected()==true)
		{
			int SelectedColumnIndex=Column.getSelectedIndex();
			if (SelectedColumnIndex>=0)
			{
				STColumn TheColumn=(STColumn)TheTable.GetColumn(SelectedColumnIndex);
				Type=TheColumn.GetType();
			}
		}
		return(Type);
	}
	//
	// Concatenate a set of enum COLUMN_TYPE into a comma delimited string
	//
	public static String ToString(COLUMN_TYPE [] TheArray)
	{
		// An empty or null array gives null, not an empty string; two types give a result such as
		// "STRING,DOUBLE".
		String Temp=null;
		if (TheArray!=null && TheArray.length>0)
		{
			Temp=TheArray[0].name();
			for(int i=1;i<TheArray.length;i++)
			{
				Temp=Temp+","+TheArray[i].name();
			}
		}
		return(Temp);
	}
		
	//
	// Return an array of unique attribute values returned by applying a column as a string to a layer.  Uses the
	// attribute values corresponding to the features.  If SelectedOnly is true, only extract attribute values from selected
	// objects.
	//
	public static String [] GetUniqueValues(STColumn TheColumn1,STLayerVectors TheLayer,boolean SelectedOnly)
	{
		String [] AttributeValues1=null;
		int NumAttributeValues=0;
		String [] Temp=null;
		//
		// Check table
		//
		if (TheColumn1!=null) 
		{
			//
			// Column must be defined
			//
			String [] Values=TheColumn1.GetStringArray();
			// Temp is sized for the worst case where every value is distinct, and FindInArray
			// searches its unused null slots too, so a null value is treated as already seen and
			// is dropped.
			Temp=new String[Values.length];
			for(int i=0;i<Values.length;i++)
			{
				// Row i of the column is taken to be feature i of the layer for the selection
				// test.
				if (TheLayer==null || SelectedOnly==false || TheLayer.GetSelected(i)==true)
				{
					String Value=Values[i];
					if (STArrayUtil.FindInArray(Temp,Value)==-1)
					{
						Temp[NumAttributeValues]=Value;
						NumAttributeValues++;
					}
				}
			}
		}
		// An empty result is returned as null, not as a zero-length array.
		if (NumAttributeValues!=0)
		{
			AttributeValues1=new String[NumAttributeValues];
			for(int i=0;i<NumAttributeValues;i++)
			{
				AttributeValues1[i]=Temp[i];
			}
		}
		return(AttributeValues1);
	}
	//
	// Return an array of unique attribute values returned by applying a column as a string.
	//
	public static String [] GetUniqueValues(STColumn TheColumn1)
	{
		String [] Result=GetUniqueValues(TheColumn1,null,false);
		return(Result);
	}
}
