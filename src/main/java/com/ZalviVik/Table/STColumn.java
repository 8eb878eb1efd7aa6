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

// Column can have heading, can be named
@STScriptingClass() 
/**
 * A column of data within an {@link STTable table}.
 * <P>The STColumn is one of the core classes.  A column of data has an assigned {@link COLUMN_TYPE type}, and 
 * each column is managed by, and belongs to an {@link STTable}, so most operations 
 * on an STColumn are done in the context of a {@link STTable} of which the column
 * is a member.   
 *  
 */
public class STColumn extends STContent
   {
   @STScriptingEnum()
   /**
    * Possible types of STColumn 
    * 
    */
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
         this.Name = NewName;
         }
      };
      
   /**
    * These name lists are package-visible constants; their order is relied on by any code that
    * indexes into them.
    */
   static final String[] FloatUnitTypeNames = { "Length", "Area", "Volumne", "Flow", "Height" };
   static final String[] FloatUnitLengthNames = { "Meters", "Miles", "Kilometers", "Feet", "Nautical Miles" };

   private int NumRows = 0;
   private String Heading = null;
   private COLUMN_TYPE Type = COLUMN_TYPE.STRING;
   private String[] Strings = null;
   private double[] Doubles = null;
   private long[] Longs = null;
   private GregorianCalendar[] Dates = null;
   private byte[][] BLOBs = null;
   private double[] MinMax = null;
   private STDateFormat TheDateFormatter = STPreferences.GetDefaultDateFormatter();
   private STDecimalFormat TheDecimalFormatter = null;
  
   /** 
    *  A control panel containing all user interface controls for an STColumn.
    * <P>This is added to a settings dialog by the {@link STColumn#AddSettingsPanels} method.
    *
    */
   public class MyColumnPanel extends STControlPanel
      {
      /**
       * The controls are created in SetSettingsToUI, so GetSettingsFromUI must run after it.
       */
      private STComboBoxControl TheTypeComboBox = null;
      private STComboBoxControl TheFormatComboBox = null;
      private STTextFieldControl TheNameBox = null;
      private int Position = -1;
      private STTable TheTable = null;
  
      /**
       * Only DOUBLE and DATE columns have a format choice. For the other types the list is
       * disabled but keeps its previous items.
       */
      private void SetupFormats()
         {
         switch ((COLUMN_TYPE) (TheTypeComboBox.GetSelectedItem()))
            {
            case UNKNOWN:
               {
               TheFormatComboBox.setEnabled(false);
               break;
               }
            case STRING:
               {
               TheFormatComboBox.setEnabled(false);
               break;
               }
            case DOUBLE:
               {
               TheFormatComboBox.setEnabled(true);
               STDecimalFormat.AddAsItems(TheFormatComboBox.GetComboBox(), true, TheDecimalFormatter);
               break;
               }
            case INTEGER:
               {
               TheFormatComboBox.setEnabled(false);
               break;
               }
            case DATE:
               {
               TheFormatComboBox.setEnabled(true);
               STDateFormat.AddAsItems(TheFormatComboBox.GetComboBox(), true, TheDateFormatter);
               break;
               }
            case BLOB:
               {
               TheFormatComboBox.setEnabled(false);
               break;
               }
            }        
         }
      
      public void SetSettingsToUI() throws Exception
         {
         TheNameBox = AddTextFieldControl("Name:", Heading);
         TheTypeComboBox = AddComboBoxControl("Type:", (Object[]) COLUMN_TYPE.values(), Type);
         // The list starts with date formats; SetupFormats refills it for DOUBLE columns and
         // disables it for types that have no format.
         TheFormatComboBox = AddComboBoxControl("Format:", STDateFormat.GetFormats(), TheDateFormatter);
         SetupFormats();

         // The type selector is listened to so that the format choices track the selected type
         // before the settings are applied.
         TheTypeComboBox.AddActionListener(new STActionListener()
            {
            public void actionPerformed(ActionEvent evt)
               {
               SetupFormats();
               }
            });
         
         UpdateBounds();
         }

      public void GetSettingsFromUI() throws Exception
         {
         // A column with no parent is a template for a new column. In that case a column is
         // inserted into TheTable at Position, which must both have been set beforehand. A column
         // that has a parent changes its own type instead.
         if (STColumn.this.GetParent() == null)
            {
            TheTable.InsertColumn(Position, (COLUMN_TYPE) (TheTypeComboBox.GetSelectedItem()), TheNameBox.GetText());
            }
         else
            {
            try
               {
               STColumn.this.SetType((COLUMN_TYPE) (TheTypeComboBox.GetSelectedItem()), false);
               }
            catch (Exception e)
               {
               TheTypeComboBox.SetSelectedIndex(Type.ordinal());
               throw (e);
               }
            }
         
         String Text = TheNameBox.GetText();
         STColumn.this.SetHeading(Text);
            
         // This switch reads the Type after the change. For a newly inserted column that is this
         // template's own Type, not the inserted column's, and the formatter is stored on this
         // object.
         switch (Type)
            {
            case DOUBLE:
               {
               if (TheFormatComboBox.GetSelectedItem() instanceof STDecimalFormat)
                  {
                  TheDecimalFormatter = (STDecimalFormat) (TheFormatComboBox.GetSelectedItem());
                  }
               else
                  {
                  // A selection that is not a known format object is taken as typed pattern text
                  // and wrapped as a "Custom" format.
                  TheDecimalFormatter = new STDecimalFormat("Custom", (String) TheFormatComboBox.GetSelectedItem(), "");
                  }
               break;
               }
            case DATE:
               {
               if (TheFormatComboBox.GetSelectedItem() instanceof STDateFormat)
                  {
                  TheDateFormatter = (STDateFormat) (TheFormatComboBox.GetSelectedItem());
                  }
               else
                  {
                  TheDateFormatter = new STDateFormat("Custom", (String) TheFormatComboBox.GetSelectedItem(), "");
                  }
               break;
               }
            }
         }
     
      /**
       * Set the position where a newly created column should be added to table.
       * <P>This can be used if a user interface control is being used to create a new column, in which case the current column
       * position in the table needs to be stored for later use in the column creation process.   
       * @param New The index of the position where a newly created column should be added to {@link #TheTable table}
       * 
       */  
      public void SetPosition(int New)
         {
         this.Position = New;
         }
      
      /**
       * Sets the reference to the {@link STTable table} containing the column.
       * <P>This can be used if a user interface control is being used to create a new column, in which case the current table  
       * needs to be stored for later use in the column creation process.   
       * @param New A reference to the {@link STTable table} containing this column
       * 
       */  
      public void SetTable(STTable New)
         {
         this.TheTable = New;
         }
      };

   private void FindMinMax() throws Exception
      {
      // The result is cached until DataChanged clears it. An empty column leaves MinMax null, so
      // GetMinMax returns null rather than an array.
      if (MinMax == null)
         {
         int NumRows = GetNumRows();
         if (NumRows > 0)
            {
            // Values come from GetDoubleCell, so STRING cells are parsed and DATE or BLOB cells
            // count as 0.0. The range of those columns is therefore [0,0].
            double Min = GetDoubleCell(0);
            double Max = GetDoubleCell(0);
            for (int i = 1; i < NumRows; i++)
               {
               if (Min > GetDoubleCell(i))
                  {
                  Min = GetDoubleCell(i);
                  }
               if (Max < GetDoubleCell(i))
                  {
                  Max = GetDoubleCell(i);
                  }
               }
            MinMax = new double[] { Min, Max };
            }
         }
      }
      
   /**
    * Every mutator must call this so that a later GetMinMax recomputes. SetDoubleArray and
    * SetLongArray call it when they replace data.
    */
   private void DataChanged()
      {
      this.MinMax = null;
      }
      
   /**
    * Creates a clone of an {@link STColumn}.
    * <P>Note that no clone is created of the parent {@link STTable table}. 
    * @return clone of {@link STColumn}
    * 
    */
   public Object clone()
      {
      STColumn TheClone = null;

      try
         {
         // Each data array is cloned so the copy's edits do not reach the source. Dates are a
         // shallow clone, so both columns share the same GregorianCalendar objects.
         TheClone = (STColumn) super.clone();
         TheClone.Strings = null;
         TheClone.Doubles = null;
         TheClone.Longs = null;
         TheClone.Dates = null;
         TheClone.BLOBs = null;

         if (this.Strings != null)
            {
            TheClone.Strings = this.Strings.clone();
            }
         if (this.Doubles != null)
            {
            TheClone.Doubles = this.Doubles.clone();
            }
         if (this.Longs != null)
            {
            TheClone.Longs = this.Longs.clone();
            }
         if (this.Dates != null)
            {
            TheClone.Dates = this.Dates.clone();
            }
         if (this.BLOBs != null)
            {
            // BLOBs get a deep copy through STArrayUtil, on top of the outer clone.
            TheClone.BLOBs = STArrayUtil.Clone(this.BLOBs.clone());
            }
         }
      catch (Exception e)
         {
         STReport.Error(e);
         }

      return (TheClone);
      }

   /**
    * Writes an {@link STColumn} to an {@link STJSONWriter stream}.
    * @param TheWriter The {@link STJSONWriter stream} where data will be written
    * 
    */
   public void WriteProperties(STJSONWriter TheWriter) throws Exception
      {
      super.WriteProperties(TheWriter);
      TheWriter.OpenObject("STColumn");
      TheWriter.Write("NumRows", this.NumRows);
      TheWriter.Write("Heading", this.Heading);
      TheWriter.Write("Type", this.Type);

      if (this.Strings != null)
         {
         TheWriter.Write("Strings", this.Strings);
         }

      if (this.Doubles != null)
         {
         TheWriter.Write("Doubles", this.Doubles);
         }

      if (this.Longs != null)
         {
         TheWriter.Write("Longs", this.Longs);
         }

      if (this.Dates != null)
         {
         TheWriter.Write("Dates", this.Dates);
         }

      if (this.BLOBs != null)
         {
         TheWriter.Write("BLOBs", this.BLOBs);
         }

      // The cached range is written too, so a reader can restore it without rescanning. It must
      // then match the data it was saved with.
      if (this.MinMax != null)
         {
         TheWriter.Write("MinMax", this.MinMax);
         }

      TheWriter.CloseObject();
      }

   /**
    * Reads properties of an {@link STColumn} from a {@link STJSONReaderNode}.
    * @param ParentNode The {@link STJSONReaderNode node} where the object should be read from
    * 
    */
   public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
      {
      super.ReadProperties(ParentNode);
      STJSONReaderNode MyNode = ParentNode.GetChildNode("STColumn");

      // When there is no STColumn node, every field keeps its current value.
      if (MyNode != null)
         {
         this.NumRows = MyNode.Get("NumRows", this.NumRows);
         this.Heading = MyNode.Get("Heading", this.Heading);
         this.Type = (COLUMN_TYPE) (MyNode.Get("Type", this.Type));
         this.Strings = MyNode.Get("Strings", this.Strings);
         this.Doubles = MyNode.Get("Doubles", this.Doubles);
         this.Longs = MyNode.Get("Longs", this.Longs);
         this.Dates = MyNode.Get("Dates", this.Dates);
         this.BLOBs = MyNode.Get("BLOBs", this.BLOBs);
         this.MinMax = MyNode.Get("MinMax", this.MinMax);
         }
      }
   
   /**
    * Writes the properties of an {@link STColumn} to a {@link STProperties settings} definition.
    * <P>Note that the contents of the column is converted to text, with the limitation that if the internal 
    * data is a blob, this method will throw an error.
    * @param TheSettings The {@link STProperties settings} definition where this objects settings should be written
    * 
    */
   public void GetProperties(STProperties TheSettings) throws Exception
      {
      super.GetProperties(TheSettings);
      if (this.NumRows != 0)
         {
         TheSettings.Add(STColumn.class, "NumRows", this.NumRows);
         }
      if (this.Heading != null)
         {
         TheSettings.Add(STColumn.class, "Heading", this.Heading);
         }
      // STRING is the default type, so it is omitted. SetProperties restores it from the current
      // Type, which is STRING only on a newly created column.
      if (this.Type != COLUMN_TYPE.STRING)
         {
         TheSettings.Add(STColumn.class, "Type", this.Type.name());
         }     
      if (this.Strings != null)
         {
         TheSettings.Add(STColumn.class, "Strings", this.Strings, "\t");
         }
      if (this.Doubles != null)
         {
         TheSettings.Add(STColumn.class, "Doubles", this.Doubles);
         }
      // Long values are stored under the key "Integers"; SetProperties must read the same key.
      if (this.Longs != null)
         {
         TheSettings.Add(STColumn.class, "Integers", this.Longs);
         }
      if (this.Dates != null)
         {
         TheSettings.Add(STColumn.class, "Dates", this.Dates);
         }
      // The error is raised after the other properties have been added, so TheSettings is already
      // partly filled when a BLOB column throws.
      if (this.BLOBs != null)
         {
         throw(new Exception("Sorry, blobs cannot be written to a text string without conversion"));
         }
      }
        
   /**
    * Sets the properties of an {@link STColumn} from a {@link STProperties settings} definition.
    * <P>Note that this implementation does not allow for deserializing blobs (binary large objects) from text.
    * @param TheSettings The {@link STProperties settings} definition where this objects settings should be read
    * 
    */
   public void SetProperties(STProperties TheSettings) throws Exception
      {
      super.SetProperties(TheSettings);
      this.NumRows = TheSettings.Get(STColumn.class, "NumRows", this.NumRows);
      this.Heading = TheSettings.Get(STColumn.class, "Heading", this.Heading);
      // valueOf needs the enum constant name, which is what GetProperties writes with name(), not
      // the descriptive toString text.
      this.Type = COLUMN_TYPE.valueOf(TheSettings.Get(STColumn.class, "Type", this.Type.name()));
      this.Strings = TheSettings.Get(STColumn.class, "Strings", "\t", this.Strings);
      this.Doubles = TheSettings.Get(STColumn.class, "Doubles", this.Doubles);
      this.Longs = TheSettings.Get(STColumn.class, "Integers", this.Longs);
      this.Dates = TheSettings.Get(STColumn.class, "Dates", this.Dates);
      // Blobs not supported
      }

    /**
    * Create an object, and set its properties.
    * <P>If ContainerClassName is STColumn and ContainedObjectClassName is STColumn, a new column is created with this 
    * column as its parent and loaded from TheString; other container classes are passed on to the superclass.       
    * @param ContainedObjectClassName Class of object contained by the object  
    * @param ContainerClassName The class name of the object who's settings are being read
    * @param ObjectName The name of the STObject that should be deserialized
    * @param TheString The string from which this object's properties should be read   
    * @param IndexStart The start index of the object data within the TheString string 
    * @return The end index of the object data within the TheString string
    * 
    */
   public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart) throws Exception
      {
      // For a container of class STColumn whose contained class is something else, IndexStart is
      // returned unchanged.
      if (ContainerClassName.equals(STColumn.class.getSimpleName()))
         {
         // A nested STColumn is parsed under a new column whose parent is this column. The new
         // column is not kept, so this only advances IndexStart.
         if (ContainedObjectClassName.equals(STColumn.class.getSimpleName()))
            {
            STColumn TheColumn = new STColumn();
            TheColumn.SetParent(this);
            IndexStart = TheColumn.LoadFromString(TheString, IndexStart);
            }
         }
      else
         {
         IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
         }

      return (IndexStart);
      }

   /**
    * Add controls for {@link STColumn} parameters to an {@link com.ZalviVik.Settings.STSettingsDialog}.
    * @param TheDialog The {@link com.ZalviVik.Settings.STSettingsDialog} where the controls should be added 
    * 
    */
   public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
      {
      super.AddSettingsPanels(TheDialog);
      TheDialog.AddTabPanel("Column", new MyColumnPanel(), true);
      }

   /**
    * Returns a reference to the parent {@link STTable table}
    * @return reference to the parent {@link STTable table}
    * 
    */
   public STTable GetTable()
      {
      // The cast assumes the parent is an STTable; any other parent type throws
      // ClassCastException.
      return ((STTable) this.GetParent());
      }

   /**
    * Changes the {@link COLUMN_TYPE type} of the column.
    * <P>Throws an exception if the column is protected by the {@link STLayer layer} that owns the parent table.
    * @param New New {@link COLUMN_TYPE}
    * @param ReportErrors Passed on to {@link #SetType_LowLevel}
    * 
    */
   public void SetType(COLUMN_TYPE New, boolean ReportErrors) throws Exception
      {
      // Setting the same type is a no-op, so the protection check only applies when the type
      // actually changes.
      if (this.Type != New)
         {
         STTable TheTable2 = GetTable();
         // Only tables owned by an STLayer are checked; columns with no table, or whose table has
         // some other parent, are converted without any check.
         if ((TheTable2 != null) && TheTable2.GetParent() instanceof STLayer)
            {
            STLayer TheLayer = (STLayer) (TheTable2.GetParent());
            if (TheLayer.ColumnIndexIsProtected(TheTable2.GetIndexFromColumn(this)))
               {
               throw (new Exception("Sorry, this column is used by the layer cannot be changed"));
               }
            SetType_LowLevel(New, ReportErrors);
            }
         else
            {
            SetType_LowLevel(New, ReportErrors);
            }
         }
      }

   /**
    * Changes the {@link COLUMN_TYPE type} of an existing {@link STColumn} without checking validity.
    * <P>If there are any entries in the column, these are converted to the new type via their string form.  
    * After running this, {@link #GetType()}()==New, regardless of the value of ReportErrors.
    * @param New New {@link COLUMN_TYPE}
    * @param ReportErrors Passed to the parsers; determines how poorly formated input data is dealt with.
    * 
    */
   public void SetType_LowLevel(COLUMN_TYPE New, boolean ReportErrors) throws Exception
      {
      if (this.Type != New)
         {
         // An empty column just takes the new type. It is given no array, so the array for the new
         // type stays null until the row count is set.
         if (NumRows == 0)
            {
            this.Type = New;
            }
         else
            {
            // Make a temporary copy of the data
            String[] TempStrings = new String[this.NumRows];
            for (int i = 0; i < this.NumRows; i++)
               {
               TempStrings[i] = this.GetStringCell(i);
               }

            // Clear existing data
            this.Strings = null;
            this.Doubles = null;
            this.Longs = null;
            this.Dates = null;
            this.BLOBs = null;

            // Type is changed before parsing. If a parser throws part way through, the column is
            // left with the new type and no data array.
            this.Type = New;

            switch (this.Type)
               {
               case STRING:
                  {
                  String[] NewStrings = new String[this.NumRows];
                  for (int i = 0; i < this.NumRows; i++)
                     {
                     NewStrings[i] = TempStrings[i];
                     }
                  this.Strings = NewStrings;
                  break;
                  }
               case DOUBLE:
                  {
                  double[] NewDoubles = new double[this.NumRows];
                  for (int i = 0; i < this.NumRows; i++)
                     {
                     // With ReportErrors false, how bad text is handled depends on STStringUtil. A
                     // BLOB column converts from "" in every row.
                     NewDoubles[i] = STStringUtil.ParseDouble(TempStrings[i], ReportErrors);
                     }
                  this.Doubles = NewDoubles;
                  break;
                  }
               case INTEGER:
                  {
                  long[] NewIntegers = new long[this.NumRows];
                  for (int i = 0; i < this.NumRows; i++)
                     {
                     NewIntegers[i] = STStringUtil.ParseLong(TempStrings[i], ReportErrors);
                     }
                  this.Longs = NewIntegers;
                  break;
                  }
               case DATE:
                  {
                  GregorianCalendar[] NewDates = new GregorianCalendar[this.NumRows];
                  for (int i = 0; i < this.NumRows; i++)
                     {
                     NewDates[i] = this.TheDateFormatter.Parse(TempStrings[i], ReportErrors);
                     }
                  this.Dates = NewDates;
                  break;
                  }
               case BLOB:
                  {
                  // A new BLOB column gets NumRows null entries; none of the former values carry
                  // over.
                  this.BLOBs = new byte[this.NumRows][];
                  break; // Blobs just go to null
                  }
               }

            DataChanged();
            }
         }
      }

   /**
    * Returns the {@link COLUMN_TYPE type} of the {@link STColumn}.
    * @return {@link COLUMN_TYPE}
    * 
    */
   public COLUMN_TYPE GetType()
      {
      return (this.Type);
      }

   /**
    * Returns the format that the column's date cells are shown and parsed in.
    */
   public STDateFormat GetDateFormatter()
      {
      return (this.TheDateFormatter);
      }

   /**
    * Returns the number of rows in the {@link STColumn}.
    * @return number of rows in the {@link STColumn}
    * 
    */
   public int GetNumRows()
      {
      return (NumRows);
      }

   /**
    * Set the number of rows in the {@link STColumn}. 
    * <P>Note that this corresponds to the number of entries in the actual column, not the number of rows in the table.  
    * @param NewNumRows Desired number of rows in the {@link STColumn} 
    * 
    */
   public void SetNumRows(int NewNumRows)
      {
      // Lowering NumRows first bounds the copy loops to the new length, so shrinking never writes
      // past the end of the new array. When growing, NumRows stays at the old count so only
      // existing entries are copied.
      if (this.NumRows > NewNumRows)
         {
         this.NumRows = NewNumRows;
         }
      switch (this.Type)
         {
         case STRING:
            {
            // Strings must be non-null when the type is STRING; otherwise the copy loop throws
            // once NumRows is greater than zero. UNKNOWN columns fall through every case and keep
            // their arrays untouched.
            String[] NewStrings = new String[NewNumRows];
            for (int i = 0; i < this.NumRows; i++)
               {
               NewStrings[i] = this.Strings[i];
               }
            this.Strings = NewStrings;
            break;
            }
         case DOUBLE:
            {
            double[] NewDoubles = new double[NewNumRows];
            for (int i = 0; i < this.NumRows; i++)
               {
               NewDoubles[i] = this.Doubles[i];
               }
            this.Doubles = NewDoubles;
            break;
            }
         case INTEGER:
            {
            long[] NewIntegers = new long[NewNumRows];
            for (int i = 0; i < this.NumRows; i++)
               {
               NewIntegers[i] = this.Longs[i];
               }
            this.Longs = NewIntegers;
            break;
            }
         case DATE:
            {
            GregorianCalendar[] NewDates = new GregorianCalendar[NewNumRows];
            for (int i = 0; i < this.NumRows; i++)
               {
               NewDates[i] = this.Dates[i];
               }
            this.Dates = NewDates;
            break;
            }
         case BLOB:
            {
            byte[][] NewBLOBs = new byte[NewNumRows][];
            for (int i = 0; i < NumRows; i++)
               {
               NewBLOBs[i] = this.BLOBs[i];
               }
            this.BLOBs = NewBLOBs;
            break;
            }
         }
      DataChanged();
      // NumRows is assigned only after every array has been rebuilt, so the copy loops above read
      // the old count. When shrinking, NumRows was already cut to the new size, which keeps those
      // loops inside the smaller array. Example: growing from 3 to 5 copies 3 entries and leaves 2
      // defaults; shrinking from 5 to 2 copies 2.
      NumRows = NewNumRows;
      }

   /**
    * Sets the heading of an STColumn.
    * @param NewHeading New name for the {@link STColumn}
    * 
    */
   public void SetHeading(String NewHeading)
      {
      // The heading counts as changed when moving from null to a value or when the text differs.
      // Setting null over a value is skipped, because equals(null) is false only when a value is
      // present. Listeners are told only on a real change.
      if (((this.Heading == null) && (NewHeading != null)) || ((this.Heading != null) && !this.Heading.equals(NewHeading)))
         {
         this.Heading = NewHeading;
         if (GetTable() != null)
            {
            GetTable().fireTableStructureChanged();
            }
         }
      }

   /**
    * Return the heading of an {@link STColumn}.
    * @return Heading of {@link STColumn}
    * 
    */
   public String GetHeading()
      {
      return (this.Heading);
      }

   /**
    * Delete a row from an {@link STColumn}.
    * @param Index Index of row to be deleted 
    * 
    */
   public void DeleteRow(int Index)
      {
      // An out-of-range Index, or an empty column, leaves the column unchanged and does not clear
      // the cached range.
      if (NumRows > 0)
         {
         if ((Index >= 0) && (Index < NumRows))
            {
            switch (this.Type)
               {
               case STRING:
                  {
                  // Entries after Index move down by one. The last slot keeps a stale duplicate,
                  // but it lies past the new NumRows, so readers that stay within NumRows never
                  // see it.
                  for (int i = Index; i < (NumRows - 1); i++)
                     {
                     Strings[i] = Strings[i + 1];
                     }
                  break;
                  }
               case DOUBLE:
                  {
                  for (int i = Index; i < (NumRows - 1); i++)
                     {
                     Doubles[i] = Doubles[i + 1];
                     }
                  break;
                  }
               case INTEGER:
                  {
                  for (int i = Index; i < (NumRows - 1); i++)
                     {
                     Longs[i] = Longs[i + 1];
                     }
                  break;
                  }
               case DATE:
                  {
                  for (int i = Index; i < (NumRows - 1); i++)
                     {
                     Dates[i] = Dates[i + 1];
                     }
                  break;
                  }
               case BLOB:
                  {
                  for (int i = Index; i < (NumRows - 1); i++)
                     {
                     BLOBs[i] = BLOBs[i + 1];
                     }
                  break;
                  }
               }
            NumRows--;
            DataChanged();
            }
         }
      }

   /**
    * Inserts an empty row into an {@link STColumn} 
    * <P>For string, double, date and int columns, this sets the value of the inserted row to the default value for the type 
    * (e.g. 0 for numerical or null for a string).  If the row is a blob (binary large object), this is set to null.
    * @param Index Index where new row should be inserted (previous entry at this index will now be Index+1), or -1 to append
    * 
    */
   public void InsertRow(int Index)
      {
      // -1 means append, which puts the new slot at the old row count. Growing the column already
      // leaves that slot at its default (null or 0), and the shift loops do nothing.
      if (Index == -1)
         {
         Index = NumRows;
         }
      // The array is grown by one before the shift, so the loops below can move entries up to
      // index NumRows-1 without running past the end.
      SetNumRows(this.NumRows + 1);

      if (NumRows > 0)
         {
         // NumRows has already been incremented, so an Index equal to the old count still passes
         // this check. An Index outside 0..NumRows-1 leaves the column one row longer, with the
         // new default value at the end.
         if ((Index >= 0) && (Index < NumRows))
            {
            switch (this.Type)
               {
               case STRING:
                  {
                  // The shift runs from the top down so that each entry is copied before it is
                  // overwritten. Example: with rows a,b,c and Index 1 the result is a,null,b,c.
                  for (int i = NumRows - 1; i > Index; i--)
                     {
                     Strings[i] = Strings[i - 1];
                     }
                  Strings[Index] = null;
                  break;
                  }
               case DOUBLE:
                  {
                  for (int i = NumRows - 1; i > Index; i--)
                     {
                     Doubles[i] = Doubles[i - 1];
                     }
                  Doubles[Index] = 0;
                  break;
                  }
               case INTEGER:
                  {
                  for (int i = NumRows - 1; i > Index; i--)
                     {
                     Longs[i] = Longs[i - 1];
                     }
                  Longs[Index] = 0;
                  break;
                  }
               case DATE:
                  {
                  for (int i = NumRows - 1; i > Index; i--)
                     {
                     Dates[i] = Dates[i - 1];
                     }
                  Dates[Index] = null;
                  break;
                  }
               case BLOB:
                  {
                  for (int i = NumRows - 1; i > Index; i--)
                     {
                     BLOBs[i] = BLOBs[i - 1];
                     }
                  BLOBs[Index] = null;
                  break;
                  }
               }
            DataChanged();
            }
         }
      }

   /**
    * Returns column as an array of Strings.
    * <P>The specific operation depends on {@link COLUMN_TYPE}:</P>
    * <UL>
    * <LI>STRING - Returns Strings</LI>
    * <LI>DOUBLE - Returns new array of Strings, where each value is converted via Double.toString(Doubles[i])</LI>
    * <LI>INTEGER - Returns new array of Strings, where each value is converted via Long.toString(Longs[i])</LI>
    * <LI>DATE - Returns a new array of Strings, where each entry is formatted based on the column's associated {@link com.ZalviVik.Utility.STDateFormat}.</LI>
    * <LI>BLOB - Returns null.</LI>
    * </UL>
    * @return Column as an array of Strings.
    * 
    */
   public String[] GetStringArray()
      {
      // For STRING columns this returns the live internal array, not a copy, so writes to it
      // change the column. Other types build a new array sized from the backing array, which can
      // be longer than NumRows. UNKNOWN and BLOB give null.
      String[] Result = Strings;
      if (Result == null)
         {
         switch (this.Type)
            {
            case DOUBLE:
               {
               Result = new String[Doubles.length];
               // A null Doubles array here throws NullPointerException, for example for a DOUBLE
               // column with no rows that has never been given an array.
               for (int i = 0; i < Doubles.length; i++)
                  {
                  Result[i] = Double.toString(Doubles[i]);
                  }
               break;
               }
            case INTEGER:
               {
               Result = new String[Longs.length];
               for (int i = 0; i < Longs.length; i++)
                  {
                  Result[i] = Long.toString(Longs[i]);
                  }
               break;
               }
            case DATE:
               {
               Result = new String[Dates.length];
               for (int i = 0; i < Dates.length; i++)
                  {
                  // Null dates are passed straight to the formatter.
                  Result[i] = this.TheDateFormatter.Format(Dates[i]);
                  }
               break;
               }
            case BLOB:
               {
               break;
               }
            }
         }
      return (Result);
      }

   /**
    * Returns column as an array of double values.
    * <P>The specific operation depends on {@link COLUMN_TYPE}:</P>
    * <UL>
    * <LI>STRING - Parses all of the Strings to create double values using {@link STStringUtil#ParseDouble}</LI>
    * <LI>DOUBLE - Returns Doubles</LI>
    * <LI>INTEGER - Creates a new array where double[i] = (double) (Longs[i]). </LI>
    * <LI>DATE - Returns null.</LI>
    * <LI>BLOB - Returns null.</LI>
    * </UL>
    * @return Column as an array of double values.
    * 
    */
   public double[] GetDoubleArray()
      {
      // DOUBLE columns return the internal array itself. DATE, BLOB and UNKNOWN give null.
      double[] Result = Doubles;
      if (Result == null)
         {
         switch (this.Type)
            {
            case STRING:
               {
               Result = new double[Strings.length];
               for (int i = 0; i < Strings.length; i++)
                  {
                  try
                     {
                     // Unparseable text is swallowed and stays 0.0, so bad cells cannot be told
                     // apart from real zeros.
                     Result[i] = STStringUtil.ParseDouble(Strings[i], false);
                     }
                  catch (Exception e)
                     {
                     } // If there is an error, leave double at 0
                  }
               break;
               }
            case INTEGER:
               {
               Result = new double[Longs.length];
               for (int i = 0; i < Longs.length; i++)
                  {
                  Result[i] = (double) (Longs[i]);
                  }
               break;
               }
            }
         }
      return (Result);
      }

   /**
    * Returns column as an array of long values.
    * <P>The specific operation depends on {@link COLUMN_TYPE}:</P>
    * <UL>
    * <LI>STRING - Parses all of the Strings to create long values using {@link STStringUtil#ParseLong}</LI>
    * <LI>DOUBLE - Create a new array where long[i] = (long) (Doubles[i]).</LI>
    * <LI>INTEGER - Returns Longs. </LI>
    * <LI>DATE - Returns null.</LI>
    * <LI>BLOB - Returns null.</LI>
    * </UL>
    * @return Column as an array of long values.
    * 
    */
   public long[] GetLongArray()
      {
      long[] Result = Longs;
      if (Result == null)
         {
         switch (this.Type)
            {
            case STRING:
               {
               Result = new long[Strings.length];
               for (int i = 0; i < Strings.length; i++)
                  {
                  try
                     {
                     Result[i] = STStringUtil.ParseLong(Strings[i], false);
                     }
                  catch (Exception e)
                     {
                     } // If there is an error, leave Long at 0
                  }
               break;
               }
            case DOUBLE:
               {
               Result = new long[Doubles.length];
               for (int i = 0; i < Doubles.length; i++)
                  {
                  // The cast truncates toward zero, for example 2.9 gives 2 and -2.9 gives -2.
                  Result[i] = (long) (Doubles[i]);
                  }
               break;
               }
            }
         }
      return (Result);
      }

   /**
    * Returns the column as an array of dates.
    * @return Column as an array of dates.
    * 
    */
   public GregorianCalendar[] GetDateArray()
      {
      return (Dates);
      }

    /**
    * Returns the column as an array of Binary Large Objects.
    * @return Column as an array of blobs.
    * 
    */
   public byte[][] GetBLOBArray()
      {
      return (BLOBs);
      }

    // Replaces the values only if the column holds doubles
    public void SetDoubleArray(double[] NewDoubles) throws Exception
      {
      if (Type == COLUMN_TYPE.DOUBLE)
         {
         // For any other type the call silently does nothing. The array is used by reference and
         // its length is not checked against NumRows; the cached range is cleared.
         Doubles = NewDoubles;
         DataChanged();
         }
      }

   // Replaces the values only if the column holds integers
   public void SetLongArray(long[] NewDoubles) throws Exception
      {
      if (Type == COLUMN_TYPE.INTEGER)
         {
         Longs = NewDoubles;
         DataChanged();
         }
      }

   /**
    * Sets a cell value within an STTable. 
    * <P>The specific operation depends on {@link COLUMN_TYPE}:</P>
    * <UL>
    * <LI>STRING - Replace the String array element [RowIndex] with Value.</LI>
    * <LI>DOUBLE - If Value can be parsed as a double, replace the double array element[RowIndex].</LI>
    * <LI>INTEGER - If Value can be parsed as an integer, replace the integer array element [RowIndex].</LI>
    * <LI>DATE - If Value can be parsed as a date , replace the date array element [RowIndex]. The format used for parsing uses this column's date formatter ({@link #TheDateFormatter})</LI>
    * <LI>BLOB - Does nothing.</LI>
    * </UL>
    * 
    * @param RowIndex Index of the row corresponding to the column entry being modifier.  
    *        The internal data array must be large enough, or a {@link Exception} error will be thrown.
    * @param Value String to be added to array
    * @param ReportErrors Passed to the parsers; determines how a Value that can't be parsed to a double, 
    *        integer or date is dealt with. 
    * 
    */
   public void SetCell(int RowIndex, String Value, boolean ReportErrors) throws Exception
      {
      // BLOB and UNKNOWN columns fall through unchanged, but the cached range is still cleared.
      switch (this.Type)
         {
         case STRING:
            {
            Strings[RowIndex] = Value;
            break;
            }
         case DOUBLE:
            {
            Doubles[RowIndex] = STStringUtil.ParseDouble(Value, ReportErrors);
            break;
            }
         case INTEGER:
            {
            // Parsing goes through ParseInt, so only int-sized values can be entered through text,
            // although storage is long.
            Longs[RowIndex] = STStringUtil.ParseInt(Value, ReportErrors);
            break;
            }
         case DATE:
            {
            Dates[RowIndex] = this.TheDateFormatter.Parse(Value, ReportErrors);
            break;
            }
         }
      DataChanged();
      }

   /**
    * Sets a cell value within an STTable. 
    * <P>The specific operation depends on {@link COLUMN_TYPE}:</P>
    * <UL>
    * <LI>STRING - Converts the double to a String and puts it in the String[RowIndex] element. </LI>
    * <LI>DOUBLE - Stores Value.</LI>
    * <LI>INTEGER - Rounds the double to the nearest Integer.</LI>
    * <LI>DATE - Does nothing.  Does not produce an error.</LI>
    * <LI>BLOB - Does nothing.  Does not produce an error.</LI>
    * </UL>
    * @param RowIndex Index of the row corresponding to the column entry being modifier.  
    *        The internal data array must be large enough, or a {@link Exception} error will be thrown.
    * @param Value The double value that will be added to the cell
    * 
    */
   public void SetCell(int RowIndex, Double Value) throws Exception
      {
      switch (this.Type)
         {
         case STRING:
            {
            Strings[RowIndex] = Double.toString(Value.doubleValue());
            break;
            }
         case DOUBLE:
            {
            Doubles[RowIndex] = Value.doubleValue();
            break;
            }
         case INTEGER:
            {
            // The value is rounded and then cast to int, so results beyond the int range wrap
            // before being stored as long. Example: 2.5 gives 3. A null Value throws
            // NullPointerException.
            Longs[RowIndex] = (int) (Math.round(Value.doubleValue()));
            break;
            }
         }
      DataChanged();
      }

   /**
    * Sets a cell value within an STTable. 
    * <P>The specific operation depends on {@link COLUMN_TYPE}:</P>
    * <UL>
    * <LI>STRING - Converts the integer to a String and puts it in the String[RowIndex] element. </LI>
    * <LI>DOUBLE - Casts the integer to a double and stores it.</LI>
    * <LI>INTEGER - Stores Value.</LI>
    * <LI>DATE - Does nothing.  Does not produce an error.</LI>
    * <LI>BLOB - Does nothing.  Does not produce an error.</LI>
    * </UL>
    * @param RowIndex Index of the row corresponding to the column entry being modifier.  
    *        The internal data array must be large enough, or a {@link Exception} error will be thrown.
    * @param Value The int value that will be added to the cell
    * 
    */
   public void SetCell(int RowIndex, int Value) throws Exception
      {
      switch (this.Type)
         {
         case STRING:
            {
            Strings[RowIndex] = Integer.toString(Value);
            break;
            }
         case DOUBLE:
            {
            Doubles[RowIndex] = (double) (Value);
            break;
            }
         case INTEGER:
            {
            Longs[RowIndex] = Value;
            break;
            }
         }
      DataChanged();
      }

   /**
    * Sets a cell value within an STTable. 
    * <P>Only DATE columns are changed, where Dates[RowIndex] is set to a reference to Value.  
    * For other types this does nothing and does not produce an error.</P>
    * @param RowIndex Index of the row corresponding to the column entry being modifier.  
    *        The internal data array must be large enough, or a {@link Exception} error will be thrown.
    * @param Value The date value that will be added to the cell
    * 
    */
   public void SetCell(int RowIndex, GregorianCalendar Value) throws Exception
      {
      // Only DATE columns store the calendar, and they store the reference, not a copy, so later
      // edits to Value show through.
      switch (this.Type)
         {
         case STRING:
            {
            break;
            }
         case DOUBLE:
            {
            break;
            }
         case INTEGER:
            {
            break;
            }
         case DATE:
            {
            Dates[RowIndex] = Value;
            break;
            }
         }
      DataChanged();
      }

   /**
    * Returns a string representation of the value stored at a specified index in an STTable. 
    * <P>The specific operation depends on {@link COLUMN_TYPE}:</P>
    * <UL>
    * <LI>STRING - Result = Strings[RowIndex]. </LI>
    * <LI>DOUBLE - Formats the double at Doubles[RowIndex] as a string using the default 
    * {@link java.lang.Double#toString Double.toString} function.</LI>
    * <LI>INTEGER - Formats the value at Longs[RowIndex] as a string using the default 
    * java String formatting algorithm (i.e. no comma placement).</LI>
    * <LI>DATE - Formats the date at Dates[RowIndex] as a string using the object's TheDateFormatter.</LI>
    * <LI>BLOB - Returns an empty String ("").  Does not produce an error.</LI>
    * </UL>
    * @param RowIndex Index of internal data array (Strings, Doubles, Longs, Dates or BLOBs, depending on type).
    *        The internal data array must be large enough, or a {@link Exception} error will be thrown.
    * @return The String version of the value at the specified index
    * 
    */
   public String GetStringCell(int RowIndex) throws Exception
      {
      String Result = "";

      switch (this.Type)
         {
         case STRING:
            {
            // A null string cell is returned as null, not "".
            Result = Strings[RowIndex];
            break;
            }
         case DOUBLE:
            {
            Result = Double.toString(Doubles[RowIndex]);
            break;
            }
         case INTEGER:
            {
            Result = Long.toString(Longs[RowIndex]);
            break;
            }
         case DATE:
            {
            // DATE is the only type that guards against a null array or a null cell, and returns
            // "" in those cases, as BLOB does.
            if ((Dates != null) && (Dates[RowIndex] != null))
               {
               GregorianCalendar TheDate = Dates[RowIndex];
               Result = this.TheDateFormatter.Format(TheDate);
               }
            break;
            }
         }

      return (Result);
      }

   /**
    * Returns the double value stored at a specified index in an STTable. 
    * <P>The specific operation depends on {@link COLUMN_TYPE}:</P>
    * <UL>
    * <LI>STRING - returns the double {@link com.ZalviVik.Utility.STStringUtil#ParseDouble parsed} 
    * from Strings[RowIndex]. </LI>
    * <LI>DOUBLE - Returns Doubles[RowIndex].</LI>
    * <LI>INTEGER - returns the double cast of Longs[RowIndex].</LI>
    * <LI>DATE - Returns 0.0.  Does not produce an error.</LI>
    * <LI>BLOB - Returns 0.0.  Does not produce an error.</LI>
    * </UL>
    * @param RowIndex Index of internal data array (Strings, Doubles, Longs, Dates or BLOBs, depending on type).
    *        The internal data array must be large enough, or a {@link Exception} error will be thrown.
    * @return The double value at the specified index
    * 
    */
   public double GetDoubleCell(int RowIndex) throws Exception
      {
      double Result = 0;

      switch (this.Type)
         {
         case STRING:
            {
            // Parse errors are not reported here; what a bad string yields depends on
            // STStringUtil.
            Result = STStringUtil.ParseDouble(Strings[RowIndex], false);
            break;
            }
         case DOUBLE:
            {
            Result = Doubles[RowIndex];
            break;
            }
         case INTEGER:
            {
            Result = (double) (Longs[RowIndex]);
            break;
            }
         }

      return (Result);
      }

   /**
    * Returns the integer value stored at a specified index in an STTable. 
    * <P>The specific operation depends on {@link COLUMN_TYPE}:</P>
    * <UL>
    * <LI>STRING - Returns 0.  Does not produce an error.</LI>
    * <LI>DOUBLE - Returns Doubles[RowIndex] plus one, truncated to a long.</LI>
    * <LI>INTEGER - Returns Longs[RowIndex].</LI>
    * <LI>DATE - Returns 0.  Does not produce an error.</LI>
    * <LI>BLOB - Returns 0.  Does not produce an error.</LI>
    * </UL>
    * @param RowIndex Index of internal data array (Strings, Doubles, Longs, Dates or BLOBs, depending on type).
    *        The internal data array must be large enough, or a {@link Exception} error will be thrown.
    * @return The long value at the specified index
    * 
    */
   public long GetIntegerCell(int RowIndex) throws Exception
      {
      long Result = 0;

      switch (this.Type)
         {
         case DOUBLE:
            {
            // The cast truncates toward zero, so a stored 2.9 gives 2 and -2.9 gives -2, as in
            // GetLongArray. STRING, DATE and BLOB columns always give 0.
            Result = (long) (Doubles[RowIndex]);
            break;
            }
         case INTEGER:
            {
            Result = Longs[RowIndex];
            break;
            }
         }

      return (Result);
      }

   /**
    * Returns the date value stored at a specified index in an STTable. 
    * <P>The specific operation depends on {@link COLUMN_TYPE}:</P>
    * <UL>
    * <LI>STRING - Null.  Does not produce an error.</LI>
    * <LI>DOUBLE - Null.  Does not produce an error.</LI>
    * <LI>INTEGER - Null.  Does not produce an error.</LI>
    * <LI>DATE - A reference to the position in Dates array corresponding to RowIndex.</LI>
    * <LI>BLOB - Null.  Does not produce an error.</LI>
    * </UL>
    * @param RowIndex Index of internal data array (Strings, Doubles, Longs, Dates or BLOBs, depending on type).
    *        The internal data array must be large enough, or a {@link Exception} error will be thrown.
    * @return The GregorianCalendar value at the specified index
    * 
    */
   public GregorianCalendar GetDateCell(int RowIndex) throws Exception
      {
      GregorianCalendar Result = null;

      switch (this.Type)
         {
         case STRING:
            {
            break;
            }
         case DOUBLE:
            {
            break;
            }
         case INTEGER:
            {
            break;
            }
         case DATE:
            {
            Result = Dates[RowIndex];
            break;
            }
         }

      return (Result);
      }

   /**
    * Returns an Object.
    * <P>The specific operation depends on {@link COLUMN_TYPE}:</P>
    * <UL>
    * <LI>STRING - A Java String object directly from the STColumn String array. </LI>
    * <LI>DOUBLE - Creates a new Java Double object from the STColumn double array.</LI>
    * <LI>INTEGER - Creates a new Java Long object from the STColumn long array.</LI>
    * <LI>DATE - Either null or date.toString() from STColumn Date.</LI>
    * <LI>BLOB - Always returns null.  Does not produce an error.</LI>
    * </UL>
    * @param RowIndex Index of internal data array (Strings, Doubles, Longs, Dates or BLOBs, depending on type).
    *        The internal data array must be large enough, or a {@link Exception} error will be thrown.
    * @return The Object value at the specified index
    * 
    */
   public Object GetObjectCell(int RowIndex) throws Exception
      {
      Object Result = null;

      switch (this.Type)
         {
         case STRING:
            {
            Result = Strings[RowIndex];
            break;
            }
         case DOUBLE:
            {
            // New Double and Long wrappers are created on each call.
            Result = new Double(Doubles[RowIndex]);
            break;
            }
         case INTEGER:
            {
            Result = new Long(Longs[RowIndex]);
            break;
            }
         case DATE:
            {
            // Dates come back as the calendar's toString text, not as the column's formatted value
            // and not as a date object.
            if (Dates[RowIndex] != null)
               {
               Result = Dates[RowIndex].toString();
               }
            break;
            }
         }

      return (Result);
      }

   /**
    * Adds all of the values stored in the column to a combo box as Java Strings. 
    * @param TheBox A JComboBox where all of the column String values are to be added
    * 
    */
   public void Fill(JComboBox TheBox) throws Exception
      {
      for (int i = 0; i < NumRows; i++)
         {
         TheBox.addItem(GetStringCell(i));
         }
      }

   /**
    * Returns the distinct values stored in the column.
    * @return An array of Strings containing the distinct values in the column. 
    * @throws Exception
    */
   public String[] GetDisintct() throws Exception
      {
      // The distinct values keep their first-seen order. This is O(n²) in the row count.
      String[] Names = new String[NumRows];
      int NumDistinct = 0;

      for (int i = 0; i < NumRows; i++)
         {
         boolean Found = false;
         String Temp = GetStringCell(i);
         for (int j = 0; (j < NumDistinct) && !Found; j++)
            {
            // A null first cell (STRING or DATE) makes equals throw when a later row is compared
            // against it.
            if (Names[j].equals(Temp))
               {
               Found = true;
               }
            }
         if (!Found)
            {
            Names[NumDistinct++] = Temp;
            }
         }

      String[] Result = new String[NumDistinct];
      for (int i = 0; i < NumDistinct; i++)
         {
         Result[i] = Names[i];
         }

      return (Result);
      }

   /**
    * Returns the range (min max) of values in an STColumn.
    * @return An array of two double values containing the minimum and maximum values in the STColumn. 
    * @throws Exception
    */
   public double[] GetMinMax() throws Exception
      {
      // FindMinMax can leave MinMax null for an empty column, so callers must handle a null
      // result.
      if (MinMax == null)
         {
         FindMinMax();
         }
      return (MinMax);
      }

   /**
    * Returns the row indexes representing a sorted column.
    * <P>For example, if an STColumn contained 3, 5, 4, 2 the function would return &lt; 3, 0, 2, 1 &gt; when sorting ascending, 
    * which represent the positions of the entries in a sorted array (2, 3, 4, and 5).
    * @param SortAscending
    * @return An array of row indexes, each corresponding to a sorted value.
    * 
    */
   public int[] GetSortedRowIndexes(boolean SortAscending)
      {
      int[] DataRowIndexes = new int[NumRows];

      for (int i = 0; i < NumRows; i++)
         {
         DataRowIndexes[i] = i;
         }

      // UNKNOWN and BLOB columns return the identity order 0..NumRows-1.
      switch (GetType())
         {
         case STRING:
            {
            // For STRING columns GetStringArray hands back the live array, so it is cloned here so
            // that the column itself is not reordered.
            String[] TempStrings = GetStringArray();

            if (TempStrings != null)
               {
               TempStrings = TempStrings.clone();
               boolean Changed = true;
               // A bubble sort that keeps DataRowIndexes in step with the values. It is stable,
               // since equal values are never swapped, and it costs O(n²). Example: 3,5,4,2
               // ascending gives 3,0,2,1.
               while (Changed)
                  {
                  Changed = false;
                  if (SortAscending)
                     {
                     for (int i = 0; i < (NumRows - 1); i++)
                        {
                        // Only a null on the left side is skipped. A null on the right side is
                        // passed to compareTo, so a non-null followed by a null throws
                        // NullPointerException.
                        if ((TempStrings[i] != null) && (TempStrings[i].compareTo(TempStrings[i + 1]) > 0))
                           {
                           String Temp = TempStrings[i];
                           TempStrings[i] = TempStrings[i + 1];
                           TempStrings[i + 1] = Temp;
                           int Iemp = DataRowIndexes[i];
                           DataRowIndexes[i] = DataRowIndexes[i + 1];
                           DataRowIndexes[i + 1] = Iemp;
                           Changed = true;
                           }
                        }
                     }
                  else
                     {
                     for (int i = 0; i < (NumRows - 1); i++)
                        {
                        if ((TempStrings[i] != null) && (TempStrings[i].compareTo(TempStrings[i + 1]) < 0))
                           {
                           String Temp = TempStrings[i];
                           TempStrings[i] = TempStrings[i + 1];
                           TempStrings[i + 1] = Temp;
                           int Iemp = DataRowIndexes[i];
                           DataRowIndexes[i] = DataRowIndexes[i + 1];
                           DataRowIndexes[i + 1] = Iemp;
                           Changed = true;
                           }
                        }
                     }
                  }
               }
            break;
            }

         case DOUBLE:
            {
            double[] TempArray = GetDoubleArray();
            if (TempArray != null)
               {
               TempArray = TempArray.clone();
               boolean Changed = true;
               while (Changed)
                  {
                  Changed = false;
                  if (SortAscending)
                     {
                     for (int i = 0; i < (NumRows - 1); i++)
                        {
                        if (TempArray[i] > TempArray[i + 1])
                           {
                           double Temp = TempArray[i];
                           TempArray[i] = TempArray[i + 1];
                           TempArray[i + 1] = Temp;
                           int Iemp = DataRowIndexes[i];
                           DataRowIndexes[i] = DataRowIndexes[i + 1];
                           DataRowIndexes[i + 1] = Iemp;
                           Changed = true;
                           }
                        }
                     }
                  else
                     {
                     for (int i = 0; i < (NumRows - 1); i++)
                        {
                        if (TempArray[i] < TempArray[i + 1])
                           {
                           double Temp = TempArray[i];
                           TempArray[i] = TempArray[i + 1];
                           TempArray[i + 1] = Temp;
                           int Iemp = DataRowIndexes[i];
                           DataRowIndexes[i] = DataRowIndexes[i + 1];
                           DataRowIndexes[i + 1] = Iemp;
                           Changed = true;
                           }
                        }
                     }
                  }
               }
            break;
            }

         case INTEGER:
            {
            long[] TempArray = GetLongArray();
            if (TempArray != null)
               {
               TempArray = TempArray.clone();
               boolean Changed = true;
               while (Changed)
                  {
                  Changed = false;
                  if (SortAscending)
                     {
                     for (int i = 0; i < (NumRows - 1); i++)
                        {
                        if (TempArray[i] > TempArray[i + 1])
                           {
                           long Temp = TempArray[i];
                           TempArray[i] = TempArray[i + 1];
                           TempArray[i + 1] = Temp;
                           int Iemp = DataRowIndexes[i];
                           DataRowIndexes[i] = DataRowIndexes[i + 1];
                           DataRowIndexes[i + 1] = Iemp;
                           Changed = true;
                           }
                        }
                     }
                  else
                     {
                     for (int i = 0; i < (NumRows - 1); i++)
                        {
                        if (TempArray[i] < TempArray[i + 1])
                           {
                           long Temp = TempArray[i];
                           TempArray[i] = TempArray[i + 1];
                           TempArray[i + 1] = Temp;
                           int Iemp = DataRowIndexes[i];
                           DataRowIndexes[i] = DataRowIndexes[i + 1];
                           DataRowIndexes[i + 1] = Iemp;
                           Changed = true;
                           }
                        }
                     }
                  }
               }
            break;
            }

         case DATE:
            {
            GregorianCalendar[] TempArray = GetDateArray();
            if (TempArray != null)
               {
               TempArray = (TempArray).clone();
               boolean Changed = true;
               while (Changed)
                  {
                  Changed = false;
                  if (SortAscending)
                     {
                     for (int i = 0; i < (NumRows - 1); i++)
                        {
                        // Null dates throw NullPointerException here. The loop bound is NumRows,
                        // not the array length.
                        if (TempArray[i].after(TempArray[i + 1]))
                           {
                           GregorianCalendar Temp = TempArray[i];
                           TempArray[i] = TempArray[i + 1];
                           TempArray[i + 1] = Temp;
                           int Iemp = DataRowIndexes[i];
                           DataRowIndexes[i] = DataRowIndexes[i + 1];
                           DataRowIndexes[i + 1] = Iemp;
                           Changed = true;
                           }
                        }
                     }
                  else
                     {
                     for (int i = 0; i < (NumRows - 1); i++)
                        {
                        if (TempArray[i].before(TempArray[i + 1]))
                           {
                           GregorianCalendar Temp = TempArray[i];
                           TempArray[i] = TempArray[i + 1];
                           TempArray[i + 1] = Temp;
                           int Iemp = DataRowIndexes[i];
                           DataRowIndexes[i] = DataRowIndexes[i + 1];
                           DataRowIndexes[i + 1] = Iemp;
                           Changed = true;
                           }
                        }
                     }
                  }
               }
            break;
            }
         }
         
      return (DataRowIndexes);
      }

   /**
    * Reorder an STColumn according to a pre-determined sort order.
    * <P>The internal arrays (Strings, Doubles, Longs, or Dates) will have the same 
    * values, but reordered according to the row indexes specified int DataRowIndexes.
    * @param DataRowIndexes An array of integer row indexes corresponding to a predetermined sort order.
    * 
    */
   public void Sort(int[] DataRowIndexes)
      {
      switch (GetType())
         {
         case STRING:
            {
            String[] Temp = new String[this.Strings.length];
            // Position i receives the old value at DataRowIndexes[i]. The indexes must form a
            // permutation; slots past DataRowIndexes.length become defaults. BLOB columns are not
            // reordered, and the cached range is kept, which stays valid because reordering does
            // not change it.
            for (int i = 0; i < DataRowIndexes.length; i++)
               {
               Temp[i] = Strings[DataRowIndexes[i]];
               }
            this.Strings = Temp;
            break;
            }
         case DOUBLE:
            {
            double[] Temp = new double[this.Doubles.length];
            for (int i = 0; i < DataRowIndexes.length; i++)
               {
               Temp[i] = Doubles[DataRowIndexes[i]];
               }
            this.Doubles = Temp;
            break;
            }
         case INTEGER:
            {
            long[] Temp = new long[this.Longs.length];
            for (int i = 0; i < DataRowIndexes.length; i++)
               {
               Temp[i] = Longs[DataRowIndexes[i]];
               }
            this.Longs = Temp;
            break;
            }
         case DATE:
            {
            GregorianCalendar[] Temp = new GregorianCalendar[this.Dates.length];
            for (int i = 0; i < DataRowIndexes.length; i++)
               {
               Temp[i] = Dates[DataRowIndexes[i]];
               }
            this.Dates = Temp;
            break;
            }
         }
         
      }

   /**
    * Fill this column with a subset of another column.
    * <P>The internal array that corresponds to the {@link COLUMN_TYPE} of this column will have a subset of 
    * the values in TheInput, namely values corresponding to RowIndexes array. 
    * @param TheInput {@link STColumn} containing the whole set of values.
    * @param RowIndexes An array of integer row indexes corresponding to the subset of values that should be copied to this column.
    * @param NumIndexes Number of entries of RowIndexes to copy
    * @throws Exception
    */
   public void CopySubset(STColumn TheInput, int[] RowIndexes, int NumIndexes) throws Exception
      {
      // This column's arrays must already hold at least NumIndexes entries, since nothing is
      // resized. TheInput must supply a matching array: a mismatched type can yield null Inputs
      // and a NullPointerException.
      switch (this.Type)
         {                  
         case STRING:
            {
            String[] Inputs = TheInput.GetStringArray();

            for (int i = 0; i < NumIndexes; i++)
               {
               // The cached range is not cleared after the copy.
               this.Strings[i] = Inputs[RowIndexes[i]];
               }
            break;
            }

         case DOUBLE:
            {
            double[] Inputs = TheInput.GetDoubleArray();

            for (int i = 0; i < NumIndexes; i++)
               {
               this.Doubles[i] = Inputs[RowIndexes[i]];
               }
            break;
            }

         case INTEGER:
            {
            long[] Inputs = TheInput.GetLongArray();

            for (int i = 0; i < NumIndexes; i++)
               {
               this.Longs[i] = Inputs[RowIndexes[i]];
               }
            break;
            }

         case DATE:
            {
            GregorianCalendar[] Inputs = TheInput.GetDateArray();

            for (int i = 0; i < NumIndexes; i++)
               {
               this.Dates[i] = Inputs[RowIndexes[i]];
               }
            break;
            }

         default:
            {
            throw (new Exception("Sorry, unsupported column type for this opreation"));
            }
         }
      }

   public static COLUMN_TYPE GetColumnTypeFromComboBox(AbstractButton Radio, JComboBox Column, 
   STTable TheTable, STColumn.COLUMN_TYPE Default)
      {
      STColumn.COLUMN_TYPE Type = Default;
      // A null Radio counts as selected. With no selection, or an unselected radio, Default is
      // returned.
      if ((Radio == null) || Radio.isSelected())
         {
         int SelectedColumnIndex = Column.getSelectedIndex();
         if (SelectedColumnIndex >= 0)
            {
            STColumn TheColumn = TheTable.GetColumn(SelectedColumnIndex);
            Type = TheColumn.GetType();
            }
         }
      return (Type);
      }

   /**
    * Return a comma-delimted string representation of an array of {@link COLUMN_TYPE}s.
    * @param TheArray Array of {@link COLUMN_TYPE}s.
    * @return Column type names delimited with a comma
    * 
    */
   public static String ToString(STColumn.COLUMN_TYPE[] TheArray)
      {
      String Temp = null;

      // A null or empty array gives null, not "". Example: {STRING,DATE} gives "STRING,DATE".
      if ((TheArray != null) && (TheArray.length > 0))
         {
         Temp = TheArray[0].name();
         for (int i = 1; i < TheArray.length; i++)
            {
            Temp += "," + TheArray[i].name();
            }
         }

      return (Temp);
      }
   
   /**
    * Values follow first-seen order. The optional layer filter applies only when SelectedOnly is
    * true.
    */
   public static String[] GetUniqueValues(STColumn TheColumn1, STLayerVectors TheLayer, boolean SelectedOnly)
      {
      int NumAttributeValues = 0;
      
      String[] Temp = null;
      if (TheColumn1!= null)
         {
         String[] Values = TheColumn1.GetStringArray();
         Temp = new String[Values.length];
         
         for (int i = 0; i < Values.length; i++)
            {
            // Rows are filtered by their index in the layer, so column rows and layer features
            // must line up by position.
            if ((TheLayer == null) || !SelectedOnly || TheLayer.GetSelected(i))
               {
               String Value = Values[i];
               // The search runs over the whole Temp array, including unfilled null slots. A null
               // Value therefore counts as already present and is never collected.
               if (STArrayUtil.FindInArray(Temp, Value) == -1)
                  {
                  Temp[NumAttributeValues] = Value;
                  NumAttributeValues++;
                  }
               }
            }
         }
         
      String[] AttributeValues1 = null;
      // When nothing is collected, the result is null rather than an empty array, including for a
      // null column.
      if (NumAttributeValues != 0)
         {
         AttributeValues1 = new String[NumAttributeValues];
         for (int i = 0; i < NumAttributeValues; i++)
            {
            AttributeValues1[i] = Temp[i]; 
            }
         }
      
      return (AttributeValues1);
      }
   
   public static String[] GetUniqueValues(STColumn TheColumn1)
      {
      return (GetUniqueValues(TheColumn1, null, false));
      }
   }
