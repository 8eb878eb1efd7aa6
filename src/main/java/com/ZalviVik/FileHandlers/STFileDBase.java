/*
 * Reads and writes dBase (dbf) attribute tables for STTable and STLayer content. Writing hands a
 * header and one value array per row to the GeoTools DbaseFileHeader and DbaseFileWriter, choosing
 * each field's type and width from the matching STColumn. Reading is parsed by hand: LoadHeader
 * decodes the 32-byte main header and the 32-byte field descriptors into instance fields.
 * LoadTable, LoadHeadersFromFile, LoadInformationFromFile and the field getters all read that
 * shared state, so LoadHeader must run first. The static helpers each build a new handler, so
 * their parsed header never touches the caller's instance.
 */
package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STFileUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.geotools.data.shapefile.dbf.DbaseFileWriter;

/**
 * One instance holds the header of the last file passed to LoadHeader, so using the same instance
 * for another file overwrites every header field and the field list.
 */
public class STFileDBase extends STFileHandler{
    /**
     * The single format entry, returned by GetFileFormats whatever class is asked for.
     */
    private static STFileFormatter[] TheFileFormats = {   new STFileFormatter(STFileDBase.class, "dBase", "dbf", true, true) };
    /**
     * Cap on the field descriptors LoadHeader reads; TheFields is allocated at this size on every
     * parse, and descriptors beyond this count are not read.
     */
    final private int MAX_FIELDS = 1000;
    /**
     * Header values set by LoadHeader from the first 32 bytes, each already converted to 0–255;
     * they stay 0 until a header has been parsed.
     */
    private int Version = 0;
    private int LastUpdateYear = 0;
    private int LastUpdateMonth = 0;
    private int LastUpdateDay = 0;
    /**
     * Little-endian count from header bytes 4–7; LoadTable uses it both for the table's row count
     * and for the record loop.
     */
    private int NumRecords = 0;
    /**
     * Bytes 8–9, little-endian; LoadTable skips exactly this many bytes to reach the first record.
     */
    private int HeaderLength = 0;
    /**
     * Bytes 10–11, little-endian; this length includes the deletion flag byte at the start of each
     * record.
     */
    private int RecordLength = 0;
    private int IncompleteTranslation = 0;
    private int Encryption = 0;    
    private int MDXFlag = 0;  
    private int LanguageDriverID = 0;

    /**
     * One decoded 32-byte field descriptor; Name starts empty because LoadHeader builds it by
     * appending one character per byte.
     */
    private class Field{
        String Name = "";
        char Type = 0;
        int DataAddress = 0;
        /**
         * Read from a single unsigned byte, so it ranges from 0 to 255.
         */
        int Length = 0;
        int DecimalCount = 0;            
        int WorkAreaID = 0;
        int FlagForSetFields = 0;        
        int IndexFieldFlag = 0;
    }
    /**
     * MAX_FIELDS slots of which only the first NumFields are filled by LoadHeader; the remaining
     * slots stay null.
     */
    private Field[] TheFields = null;        
    private int NumFields = 0;
    
    /**
     * Maps a dBase type letter to a description used only by LoadInformationFromFile; a letter not
     * listed returns null.
     */
    private String GetTypeString(char Type){
        String Result = null;
        switch (Type){
            case 'C': Result = "Character String";
                break;
            case 'D': Result = "Date (YYMMDD format with the year being 1900+YY)";
                break;
            case 'N': Result = "Numeric (integer if Decimal Count=0, Floating point otherwise)";
                break;
            case 'L': Result = "Logical (boolean), not typically used with Shapefiles";
                break;
            case 'M': Result = "Memo, not typically used with Shapefiles";
                break;
            case '@': Result = "Time stamp, not typically used with Shapefiles";
                break;
            case 'I': Result = "Integer, not typically used with Shapefiles";
                break;
            case '+': Result = "Autoincrement, not typically used with Shapefiles";
                break;
            case 'F': Result = "Floating point, not typically used with Shapefiles";
                break;
            case 'B': Result = "Binary, not typically used with Shapefiles";
                break;
            case 'G': Result = "General, not typically used with Shapefiles";
                break;
            case 'P': Result = "Picture, not typically used with Shapefiles";
                break;
            case 'Y': Result = "Currency, not typically used with Shapefiles";
                break;
            case 'T': Result = "Date time, not typically used with Shapefiles";
                break;
            case 'O': Result = "Double, not typically used with Shapefiles";
                break;
            case 'X': Result = "Variant for compatiblity with SQL, not typically used with Shapefiles";
                break;
            case 'V': Result = "Variable field, not typically used with Shapefiles";
                break;
        }
        return Result;
    }
    /// <summary>
    /// Save an STTable to a DBF file.  The columns at XIndex, YIndex and ZIndex are left out of the DBF.
    ///  
    /// <param name="TheFilePath">The fully qualified path</param>
    ///  
    /// <retval>None</retval> 
    /// <exception cref = "Exception" />
    /// </summary>
    public void SaveTable(String TheFilePath, STTable TheTable, int XIndex, int YIndex, int ZIndex, boolean ArcGISCompatible) throws Exception{
        FileOutputStream TheFileOutputStream = null;
        FileChannel TheFileChannel = null;
        DbaseFileWriter TheFileWriter = null;
        // EndProgress in the finally block balances this even when a write throws.
        StartProgress("Writing Shapefile Table", "");
        try{
            int j = 0;
            // The output file always takes the input's base name with a .dbf extension; a path
            // with no dot gives -1 here and substring throws before anything is written.
            int Index = TheFilePath.lastIndexOf(".");
            String PathWithoutExtension = TheFilePath.substring(0, Index);
            // A null table writes no file, though progress still starts and ends.
            if (TheTable != null){
                int NumColumns = TheTable.GetNumColumns();
                DbaseFileHeader TheHeader = new DbaseFileHeader();
                // One dbf record per table row, with no filtering of rows.
                TheHeader.setNumRecords(TheTable.GetNumRows()); 
                int Name_Length = 10; // Maximum field name length
                // Indexed by source column rather than by output field, so the row loop can look
                // widths up with ColumnIndex; skipped X, Y and Z columns keep width 0.
                int[] FieldLengths = new int[TheTable.GetNumColumns()];
                int NumFields = 0;
                for (int ColumnIndex=0;ColumnIndex<NumColumns;ColumnIndex++){
                    // Columns at XIndex, YIndex or ZIndex are dropped; passing -1 for all three
                    // keeps every column because -1 never matches an index.
                    if (ColumnIndex != XIndex && ColumnIndex != YIndex && ColumnIndex != ZIndex){
                        STColumn TheColumn = TheTable.GetColumn(ColumnIndex);
                        String Name = TheColumn.GetHeading();
                        // dBase names hold at most 10 characters, so a heading "PopulationDensity"
                        // becomes "Population"; two headings with the same first 10 characters
                        // yield duplicate names.
                        if (Name.length() > Name_Length)
                            Name = Name.substring(0, Name_Length);
                        if (ArcGISCompatible)
                            Name = Name.replace(' ', '_');  // No spaces in the field names for ArcGIS
                        // Column types not matched by the switch keep these defaults: a
                        // 100-character text field with no decimals.
                        char FieldType = 'C';
                        int FieldLength = 100;
                        int DecimalCount = 0;
                        switch (TheColumn.GetType()){
                            // Integers become numeric fields 16 characters wide with no decimal
                            // places.
                            case INTEGER: FieldType = 'N';
                                          FieldLength = 16;
                                break;
                            // Doubles become numeric fields 33 characters wide with 16 digits
                            // after the point.
                            case DOUBLE: FieldType = 'N';
                                         FieldLength = 33;
                                         DecimalCount = 16;
                                break;
                            case STRING:
                                String[] TheArray = TheColumn.GetStringArray();
                                FieldLength = 5; // 5 is minimum length 
                                for (j=0;j<TheArray.length;j++){
                                    if (TheArray[j] != null && TheArray[j].length() > FieldLength)
                                        FieldLength = TheArray[j].length();
                                }
                                // The longest value is doubled and then capped: a longest value of
                                // 30 gives 60, one of 3 is raised to 5 and gives 10, and one of
                                // 150 gives 300, which is cut to 200.
                                FieldLength *= 2;
                                if (FieldLength > 200) // Maximum at 200
                                    FieldLength = 200;
                                FieldType = 'C';
                                break;
                            // Dates take the fixed 8-character dBase date width.
                            case DATE: FieldType = 'D';
                                       FieldLength = 8;
                                break;
                        }
                        FieldLengths[ColumnIndex] = FieldLength;
                        TheHeader.addColumn(Name, FieldType, FieldLength, DecimalCount);
                        NumFields++;
                    }
                }
                // The file is opened only after all columns are defined, since the writer is built
                // from the finished header.
                TheFileOutputStream = new FileOutputStream(PathWithoutExtension + ".dbf");
                TheFileChannel = TheFileOutputStream.getChannel();
                TheFileWriter = new DbaseFileWriter(TheHeader, TheFileChannel);
                // One array reused for every row; it is filled in header field order and must hold
                // exactly NumFields values for the writer.
                Object fields[] = new Object[NumFields];
                for (int RowIndex=0;RowIndex<TheTable.GetNumRows();RowIndex++){  
                    // Reported for every row, with the row index as the current position out of
                    // the row count.
                    UpdateProgress("Writing DBF Row " + RowIndex, 0, TheTable.GetNumRows(), RowIndex);
                    int FieldIndex = 0;
                    try{
                        for (int ColumnIndex=0;ColumnIndex<NumColumns;ColumnIndex++){
                            if (ColumnIndex != XIndex && ColumnIndex != YIndex && ColumnIndex != ZIndex){
                                STColumn TheColumn = TheTable.GetColumn(ColumnIndex);
                                // The generic cell value is the fallback for column types the
                                // switch does not cover; covered types overwrite it with a value
                                // of the matching Java type.
                                fields[FieldIndex] = TheColumn.GetObjectCell(RowIndex);
                                switch (TheColumn.GetType()){
                                    case INTEGER: fields[FieldIndex] = TheTable.GetLongCell(RowIndex, ColumnIndex);
                                        break;
                                    case DOUBLE: fields[FieldIndex] = TheTable.GetDoubleCell(RowIndex, ColumnIndex).doubleValue();
                                        break;
                                    case STRING:
                                        String Temp = TheTable.GetStringCell(RowIndex, ColumnIndex);    
                                        // A null string is written as empty; a longer string is
                                        // cut to the width chosen above, so a 250-character value
                                        // in a 200-wide field keeps its first 200 characters.
                                        if (Temp == null){
                                            Temp = "";
                                        }else{
                                            if (Temp.length() > FieldLengths[ColumnIndex]) // Truncate to the field length
                                                Temp = Temp.substring(0, FieldLengths[ColumnIndex]);
                                        }
                                        fields[FieldIndex] = Temp;
                                        break;
                                    case DATE: fields[FieldIndex] = TheTable.GetDateCell(RowIndex, ColumnIndex);
                                        break;
                                }
                                // Advances only for kept columns, so array positions stay aligned
                                // with the header's fields.
                                FieldIndex++;
                            }
                        }
                        TheFileWriter.write(fields);
                    }catch(Exception e){
                        throw e;
                    }
                }
            }
        } finally{
            if (TheFileWriter != null)
                TheFileWriter.close();
            if (TheFileChannel != null)
                TheFileChannel.close();
            EndProgress();
        }
    }   
    /**
     * The same pair for any Index: this handler can fill either a layer or a bare table.
     */
    @Override
    public Class[] GetOutputClasses(int Index) throws Exception{
        return new Class[] { STLayer.class, STTable.class };
    }
    @Override
    public STFileFormatter[] GetFileFormats(Class TheClass) throws Exception{
        return TheFileFormats;
    }
    /**
     * Content that is neither an STLayer nor an STTable is left unchanged, without error. No
     * process is passed to LoadTable, so loading this way reports no progress.
     */
    @Override
    public void LoadFromFile(STBase TheContent) throws Exception{
        if (TheContent instanceof STLayer){
            STLayer TheLayer = (STLayer)TheContent;
            // A layer without a table gets a new empty one first, so LoadTable has a table to
            // insert columns into.
            if (TheLayer.GetTable() == null)
                TheLayer.SetTable(new STTable());
            LoadTable(GetPath(), TheLayer.GetTable(), null);           
        }else if (TheContent instanceof STTable){
            LoadTable(GetPath(), (STTable)TheContent, null);
        }
    }    
    /// <summary>
    /// Save the contents to a path.  TheContent can be a STLayer or STTable  
    /// <param name="TheContent">The STLayer or STTable to save</param>
    ///  
    /// <retval>None</retval> 
    /// <exception cref = "Exception" />
    /// </summary>
    @Override    
    public void SaveToFile(STBase TheContent) throws Exception{
        String TheFilePath = GetPath();
        try{
            // Both branches write every column with ArcGIS compatibility off, so spaces in
            // headings stay in the field names; a layer whose table is null produces no file.
            if (TheContent instanceof STLayer){
                STLayer TheLayer = (STLayer)TheContent;
                int Index = TheFilePath.lastIndexOf(".");
                String PathWithoutExtension = TheFilePath.substring(0, Index);
                // Note that some fake columns are passed in for x, y, and z since we don't want to make 
                // this save function aware of the vector that may be on the layer
                SaveTable(TheFilePath,TheLayer.GetTable(),-1,-1,-1,false);    
            }else if (TheContent instanceof STTable){
                SaveTable(GetPath(), (STTable)TheContent,-1,-1,-1,false);
            }
        }catch(Exception e){
            throw e;
        }           
    }   
    /**
     * IgnoreColumnsToInclude has no effect here; the names come straight from the parsed
     * descriptors in file order, and a file with no fields gives an empty array.
     */
    @Override
    public String[] LoadHeadersFromFile(boolean IgnoreColumnsToInclude) throws Exception{
        String[] Result = null;
        LoadHeader(GetPath());
        if (TheFields != null){
            Result = new String[NumFields];
            for (int i=0;i<NumFields;i++)
                Result[i] = TheFields[i].Name;
        }
        return Result;
    }
    @Override
    public String LoadInformationFromFile() throws Exception{
        String Result = "";
        LoadHeader(GetPath());
        Result += "<b>DBase File (dbf)</b><br>";
        Result += "DBase are a flat-file database file that was popular in the 80's.  These files are typically used with Shapefiles and contain the attributes for each feature in each row of the file.<br>";
        Result += "Version: " + Version + "<br>";
        Result += "Date of Last Update: " + LastUpdateMonth + "/" + LastUpdateDay + "/" + LastUpdateYear + "<br>"; 
        Result += "Header Length: " + HeaderLength + "<br>";
        Result += "Record Length: " + RecordLength + "<br>";
        Result += "Incomplete Translation: " + IncompleteTranslation + "<br>";
        Result += "Encryption: " + Encryption + "<br>";
        Result += "MDXFlag: " + MDXFlag + "<br>";
        Result += "LanguageDriverID: " + LanguageDriverID + "<br>";
        Result += "</br>";
        Result += "<b>Number of Fields: " + NumFields + "</b></br>";
        Result += "<table border='1'>";
        Result += "<tr>";
        Result += "<th>Field Name</th>";
        Result += "<th>Type</th>";
        Result += "<th>Data Address</th>";
        Result += "<th>Length</th>";
        Result += "<th>Decimal Count</th>";            
        Result += "<th>Work Area ID</th>";
        Result += "<th>Flag For Set Fields</th>";   
        Result += "<th>Index Field Flag</th>";
        Result += "</tr>";
        // One row per parsed descriptor; a type letter GetTypeString does not know shows with
        // "(null)" after it, because string concatenation prints a null reference as "null".
        for (int i=0;i<NumFields;i++){
            String TypeString = GetTypeString(TheFields[i].Type);
            Result += "<tr>";
            Result += "<td>" + TheFields[i].Name + "</td>";
            Result += "<td>" + TheFields[i].Type + " (" + TypeString + ")</td>";
            Result += "<td>" + TheFields[i].DataAddress + "</td>";
            Result += "<td>" + TheFields[i].Length + "</td>";
            Result += "<td>" + TheFields[i].DecimalCount + "</td>";
            Result += "<td>" + TheFields[i].WorkAreaID + "</td>";
            Result += "<td>" + TheFields[i].FlagForSetFields + "</td>";
            Result += "<td>" + TheFields[i].IndexFieldFlag + "</td>";
            Result += "</tr>";
        }
        Result += "</table>";
        return Result;
    }    
    /**
     * Replaces all header state on this instance with the values from TheFilePath. Only the
     * extension is checked before reading, and case is ignored, so "DATA.DBF" is accepted while
     * "data.txt" throws before the file is opened.
     */
    public void LoadHeader(String TheFilePath) throws Exception{
        DataInputStream TheDataStream = null;
        BufferedReader TheReader = null;
        InputStream TheInputStream = null;
        try{
            String Extension = STFileUtil.GetFileExtension(TheFilePath);
            Extension = Extension.toLowerCase();
            if (Extension.equals("dbf") == false)
                throw new Exception("Sorry, the file '" + TheFilePath + "' is not a DBase (dbf) file");
            STIO TheIO = new STIO();
            TheIO.SetPath(TheFilePath);
            TheInputStream = TheIO.GetInputStream();
            TheDataStream = new DataInputStream(TheInputStream);
            TheReader = new BufferedReader(new InputStreamReader(TheDataStream));
            // The fixed 32-byte main header, read in one call.
            byte[] HeaderBytes = new byte[32];
            TheInputStream.read(HeaderBytes);
            int HeaderInts[] = new int[32];
            // Java bytes are signed, so stored values above 127 come back negative; adding 256
            // restores the unsigned value, so -56 becomes 200.
            for (int i=0;i<32;i++){
                HeaderInts[i] = HeaderBytes[i];
                if (HeaderInts[i] < 0)
                    HeaderInts[i] = 256 + HeaderInts[i];
            }
            Version =                   HeaderInts[0];
            // Byte 1 counts years from 1900.
            LastUpdateYear =        1900 + HeaderInts[1];
            LastUpdateMonth =           HeaderInts[2];
            LastUpdateDay =             HeaderInts[3];
            // Little-endian: bytes 16, 39, 0, 0 give 16 + 39*256 = 10000 records.
            NumRecords =                HeaderInts[4] + (HeaderInts[5] << 8) + (HeaderInts[6] << 16) + (HeaderInts[7] << 24);
            HeaderLength =              HeaderInts[8] + (HeaderInts[9] << 8);
            RecordLength =              HeaderInts[10] + (HeaderInts[11] << 8);
            IncompleteTranslation =     HeaderInts[14];
            Encryption =                HeaderInts[15];
            MDXFlag =                   HeaderInts[28];
            LanguageDriverID =          HeaderInts[29];
            // A new array on every call, so descriptors from an earlier file are discarded.
            TheFields = new Field[MAX_FIELDS];
            byte[] FieldBytes = new byte[32];
            int FieldInts[] = new int[32];
            NumFields = 0;
            boolean FoundField = true;
            // Field descriptors follow until the 0x0D terminator
            while (FoundField == true && NumFields < MAX_FIELDS){
               TheInputStream.read(FieldBytes);
               for (int j=0;j<32;j++){
                  FieldInts[j] = FieldBytes[j];
                  if (FieldInts[j] < 0)
                      FieldInts[j] = 256 + FieldInts[j];
               }
               // Only the block's first byte is tested for the 0x0D terminator.
               if (FieldInts[0] == 0x0D){
                    FoundField = false;
               }else{
                    TheFields[NumFields] = new Field();
                    // The name occupies at most 11 bytes and ends at the first zero byte; each
                    // byte becomes a char with the same 0–255 value.
                    for (int j=0;j<11;j++){
                        if (FieldInts[j] == 0)
                            break;
                        TheFields[NumFields].Name += (char)FieldInts[j];
                    }
                    // Descriptor offsets: 11 type letter, 12–15 little-endian data address, 16
                    // length, 17 decimal count, 20 work area, 23 set-fields flag, 31 index flag.
                    TheFields[NumFields].Type =                 (char)FieldInts[11];
                    TheFields[NumFields].DataAddress =          FieldInts[12] + (FieldInts[13] << 8) + (FieldInts[14] << 16) + (FieldInts[15] << 24);
                    TheFields[NumFields].Length =               FieldInts[16];
                    TheFields[NumFields].DecimalCount =         FieldInts[17];            
                    TheFields[NumFields].WorkAreaID =           FieldInts[20];
                    TheFields[NumFields].FlagForSetFields =     FieldInts[23]; 
                    TheFields[NumFields].IndexFieldFlag =       FieldInts[31];
                    NumFields++;
               }
            }      
            // These are the values on a row.
            byte[] ValueBytes = new byte[RecordLength];
            int ValueInts[] = new int[RecordLength];
            String ValueString = "";
            TheInputStream.read(ValueBytes);
            for (int i=0;i<RecordLength;i++){
                ValueInts[i] = ValueBytes[i];
                if (ValueInts[i] < 0)
                    ValueInts[i] = 256 + ValueInts[i];
                ValueString += (char)ValueInts[i];
            } 
        } catch (Exception e){
            throw e;
        }finally{
            // Every stream opened above is closed on both success and failure, each guarded
            // against never having been created.
            if (TheReader != null)
                TheReader.close();
            if (TheDataStream != null)
                TheDataStream.close();
            if (TheInputStream != null)
                TheInputStream.close();            
        }
    }
    public int GetNumRecords(){
        return NumRecords;
    }
    public int GetNumFields(){
        return NumFields;
    }
    /**
     * Returns 0 when no header has been parsed yet.
     */
    public char GetFieldType(int Index){
        char Result = 0;
        if (TheFields != null && Index < TheFields.length)
            Result = TheFields[Index].Type;
        return Result;
    }
    /**
     * Returns null when no header has been parsed yet.
     */
    public Field GetField(int Index){
        Field Result = null;
        if (TheFields != null && Index < TheFields.length)
            Result = TheFields[Index];
        return Result;
    }
   /// <summary>
    /// Loads the attribute information for a vector file
    ///  
    /// <param name="TheFilePath">Fully qualified file path to the file.</param>
    /// <param name="TheAttributes">STTable that gets loaded with the attributes.</param>
    /// <param name="TheProcess">STProcess object that can be notified about something</param>
    ///  
    /// <retval>None</retval> 
    /// <exception cref = "Exception" />
    /// </summary>    
    public void LoadTable(String TheFilePath, STTable TheAttributes, STProcess TheProcess) throws Exception{
        DataInputStream TheDataStream = null;
        BufferedReader TheReader = null;
        InputStream TheInputStream = null;
        // Progress is optional; every use of TheProcess is null-checked.
        if (TheProcess != null)
            TheProcess.StartProgress("Loading attributes", "");
        try{
            // Read the binary data using this function
            LoadHeader(TheFilePath);
            // Kept per field so the record loop can pick out date fields without asking the table.
            STColumn.COLUMN_TYPE[] ColumnTypes = new STColumn.COLUMN_TYPE[NumFields];
            for (int i=0;i<NumFields;i++){
                char FieldType = TheFields[i].Type;
                int FieldLength = TheFields[i].Length;
                int DecimalCount = TheFields[i].DecimalCount;
                String Name = TheFields[i].Name;
                // Type letters other than C, D and N load as text, so a logical 'L' field becomes
                // a STRING column.
                STColumn.COLUMN_TYPE ColumnType = STColumn.COLUMN_TYPE.STRING;
                switch (FieldType) {
                    case 'C': ColumnType = STColumn.COLUMN_TYPE.STRING;
                        break;
                    case 'D': ColumnType = STColumn.COLUMN_TYPE.DATE;
                        break;
                    case 'N':
                        // An 'N' field with decimal count 0 becomes INTEGER and any other becomes
                        // DOUBLE, which matches the 16-wide and 33-wide numeric fields SaveTable
                        // writes.
                        if (DecimalCount == 0)
                            ColumnType = STColumn.COLUMN_TYPE.INTEGER;
                        else
                            ColumnType = STColumn.COLUMN_TYPE.DOUBLE;
                        break;
                }
                // Field i is inserted at column i, so the record loop can write field j straight
                // into column j.
                TheAttributes.InsertColumn(i, ColumnType, Name);
                ColumnTypes[i] = ColumnType;
            }
            TheAttributes.SetNumRows(NumRecords);            
            // Continue the reading
            STIO TheIO = new STIO();
            TheIO.SetPath(TheFilePath);
            // A second stream is needed because LoadHeader closed its own; skipping HeaderLength
            // bytes places it at the first record.
            TheInputStream = TheIO.GetInputStream();
            TheDataStream = new DataInputStream(TheInputStream);
            TheReader = new BufferedReader(new InputStreamReader(TheDataStream));
            byte[] HeaderBytes = new byte[HeaderLength];
            TheInputStream.read(HeaderBytes);    
           // Sometimes a few more bytes are stored on the record to hold all of the data.  Not sure why.  But we
           // have to account for it and increase the size of the buffer that holds the record data because nothing
           // is specified in the header.
            int SumFieldLengths = 0;
            for (int i=0;i<NumFields;i++){
                 int Length = TheFields[i].Length;
                 SumFieldLengths += Length;
            }        
            // The record length includes the deletion flag byte that starts each record
            int BufferSize = RecordLength;
            // With RecordLength 50 and fields of 20 and 30 bytes, 51 bytes are needed, so the
            // buffer grows to 51; a RecordLength that already covers the fields is used as is.
            int RequiredRecordLength = SumFieldLengths + 1;
            if (RequiredRecordLength > BufferSize)
                BufferSize = RequiredRecordLength;
            byte[] Record = new byte[BufferSize]; 
            String FieldString = "";
            for (int i=0;i<NumRecords;i++){
                // Progress is reported on every tenth record, with a 1-based record number in the
                // message.
                if (i % 10 == 0){
                    if (TheProcess != null)
                        TheProcess.UpdateProgress("Loading attributes for feature " + (i+1) + " of " + NumRecords, 0, NumRecords, i);
                }
                // Reads one buffer's worth of bytes per record.
                TheInputStream.read(Record);  
                if (i==0 &&  Record[0] == 0x0D){ // Oops!  didn't read correctly.  There's an extra byte in here some where.
                    // Shifts the buffer one byte left to drop the stray terminator and reads one
                    // more byte to fill the last slot; this is only done for the first record.
                    for (int j=0;j<Record.length - 1;j++)
                        Record[j] = Record[j + 1];
                    Record[Record.length - 1] = (byte)TheInputStream.read();
                }
                // Byte 0 is the deletion flag, so field data begins at byte 1.
                int Index = 1;
                for (int j=0;j<NumFields;j++){
                    FieldString = "";
                    int Length = TheFields[j].Length;
                    for (int k=0;k<Length;k++){
                        // Stops a field early if the summed field lengths run past the buffer.
                        if (Index >= Record.length)
                             break;
                        // Masking with 0xFF keeps bytes above 127 as chars 128–255 instead of
                        // negative values.
                        FieldString += (char)(Record[Index++] & 0xFF);
                    }
                    // Padding spaces are removed, so an all-blank field becomes an empty string.
                    FieldString = FieldString.trim();
                    // Empty date fields skip the date handling and are stored as empty strings.
                    if (ColumnTypes[j] == STColumn.COLUMN_TYPE.DATE && FieldString.equals("") == false){
                        // This is a date stored as yyyymmdd
                        try{
                            if (FieldString.length() >= 4){
                                String YearString = FieldString.substring(0, 4);
                                FieldString = YearString;
                            }
                            if (FieldString.length() >= 6){
                                String MonthString = FieldString.substring(4, 6);
                                int TheMonth = Integer.parseInt(MonthString) - 1;  // 0 is Jan in Java
                                FieldString += "-" + TheMonth;
                            }
                            if (FieldString.length() >= 7){
                                String DayString = FieldString.substring(6);
                                FieldString += "-" + DayString;
                            }
                            
                        }catch(Exception e){
                            // A failed parse is reported, and the field keeps the text built so
                            // far; loading goes on with the next field.
                            STReport.Error(e);
                        }
                    }
                    // Each value is handed to the table as a String, whatever the column type.
                    TheAttributes.SetCell(i, j, FieldString);
                }
            }
        } finally{
            // Progress is ended and the streams are closed even when reading throws.
            if (TheProcess != null)
                TheProcess.EndProgress();
            if (TheReader != null)
                TheReader.close();
            if (TheDataStream != null)
                TheDataStream.close();
            if (TheInputStream != null)
                TheInputStream.close();
        }
    }    
    public STFileDBase() throws Exception{
        // Only the display name is set; no file is touched until a load or save call.
        SetName("DBase File Handler");
    }
    /// <summary>
    /// Use this function to load the attribute table (the dbf file next to TheFilePath) onto a layer.
    ///  
    /// <param name="TheFilePath">Fully qualified file path to the file.</param>
    /// <param name="TheLayer">STLayer that gets loaded with the attributes.</param>
    /// <param name="NumShapes">Not used.</param>
    /// <param name="TheProcess">STProcess object that can be notified about something</param>
    ///  
    /// <retval>None</retval> 
    /// <exception cref = "Exception" />
    /// </summary>
    public static void ReadTable(String TheFilePath, STLayer TheLayer, int NumShapes, STProcess TheProcess) throws Exception{
        try{
            // The extension is replaced with .dbf, so the table is read from the file that shares
            // TheFilePath's base name.
            String FilePathWithoutExtension = STFileUtil.GetFilePathWithoutExtension(TheFilePath);
            // A new handler keeps this static call's parsed header separate from any other
            // instance.
            STFileDBase TheDBReader = new STFileDBase();
            if (TheLayer.GetTable() == null)
                TheLayer.SetTable(new STTable());
            TheDBReader.LoadTable(FilePathWithoutExtension + ".dbf", TheLayer.GetTable(), TheProcess);  
        }catch(Exception e){
            throw e;
        } finally{
            if (TheProcess != null)
                TheProcess.EndProgress();
        }
    }
    /**
     * Each call parses the header on a new handler, so repeated calls reread the file.
     */
    public static int GetNumFields(String TheFilePath) throws Exception{
        int Result = 0;
        STFileDBase TheHandler = new STFileDBase();
        TheHandler.LoadHeader(TheFilePath);
        Result = TheHandler.GetNumFields();
        return Result;
    }    
    /**
     * Returns one type letter per parsed field, in descriptor order, using a new handler on every
     * call.
     */
    public static char[] GetFieldTypes(String TheFilePath) throws Exception{
        int i = 0;
        char[] Result = null;
        STFileDBase TheHandler = new STFileDBase();
        TheHandler.LoadHeader(TheFilePath);
        int NumFields = TheHandler.GetNumFields();
        Result = new char[NumFields];
        for (i=0;i<NumFields;i++)
            Result[i] = TheHandler.GetField(i).Type;
        return Result;
    }
    /**
     * Returns one name per parsed field, in descriptor order; like the other static helpers, it
     * rereads the header on every call.
     */
    public static String[] GetFieldNames(String TheFilePath) throws Exception{
        int i = 0;
        String[] Result = null;
        STFileDBase TheHandler = new STFileDBase();
        TheHandler.LoadHeader(TheFilePath);
        int NumFields = TheHandler.GetNumFields();
        Result = new String[NumFields];
        for (i=0;i<NumFields;i++)
            Result[i] = TheHandler.GetField(i).Name;
        return Result;
    }    
}
