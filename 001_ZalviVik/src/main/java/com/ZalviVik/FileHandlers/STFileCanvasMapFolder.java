/*
 * Exports a layer as a Canvas Map folder of JSON files. SaveToFile is the entry point: it writes
 * Info.js through SaveInfoToFile and then, for pyramid layers, has the pyramid write its tiles
 * into the same folder path. SaveInfoToFile reuses a single STJSONWriter, opening and closing it
 * once for Info.js, once for each AttributeColumn_i.js and once for each AttributeRow_r.js. Text
 * bound for those files first passes through escapeHTML, which turns quotes and angle brackets
 * into numeric references.
 */
package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.Pyramid.STPyramid;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPyramid;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STFileUtil;

/** 
	*	A class to deal with Canvas Map folders.
	*/

public class STFileCanvasMapFolder extends STFileHandler

  {
    
public static final STFileFormatter CANVAS_MAP_FOLDER_FORMAT =
      
      new STFileFormatter(STFileCanvasMapFolder.class,"Canvas Map Folder",
      
      "",true,true);

/**
 * Shared array returned by GetFileFormats, whatever class is passed in.
 */
private static final STFileFormatter[] FILE_FORMATS = { CANVAS_MAP_FOLDER_FORMAT };
	 
/**
 * Replaces non-ASCII characters and the characters " < > & with numeric character references, e.g.
 * "é" becomes "&#233;" and '<' becomes "&#60;". A null input gives an empty string.
 */
private static String escapeHTML(String s){

    // Stays empty when s is null, so callers never receive null.
    String Result = "";
    
    if (s != null)
    
      {
  
      // Sized to the input length, with a minimum of 16, because unescaped text is copied one
      // character per character.
      StringBuilder out = new StringBuilder(Math.max(16, s.length()));

      for (int i = 0; i < s.length(); i++) 
      
        {

        char c = s.charAt(i);

        // The test works on UTF-16 code units, so a character outside the BMP is written as two
        // separate references. For example, 'a"b' becomes "a&#34;b".
        if (c > 127 || c == '"' || c == '<' || c == '>' || c == '&') 

          {

          out.append("&#");
          out.append((int) c);
          out.append(';');

          }

        else 

          {

          out.append(c);

          }

        }

      Result = out.toString();
      
      }    
     
    return Result;

  }
  
/** 
	*	Returns the classes that could be connected to this object.
  *
  * @return the classes that can be used for input
  * @throws if an internal error occurs
	*/

@Override
  
public Class[] GetInputClasses(

                          int Index

                          ) throws Exception { 

  // Only layers are accepted as input; SaveToFile casts its argument to STLayer.
  return new Class[] { STLayer.class };

  }
   
/** 
	*	Returns the classes that could be connected output from this object.
  *
  * @return the classes that can be for output
  * @throws if an internal error occurs
	*/

@Override
  
public Class[] GetOutputClasses(

                          int Index

                          ) throws Exception { 

  // A null result means this handler produces no connectable output.
  Class[] Result = null;


  return Result;

  }

/** 
	*	Main constructor.
  *
  * @throws if an internal error occurs
	*/
  
public STFileCanvasMapFolder( 

  ) throws Exception {

  super( ); 

  SetName("Canvas Map Folder Handler");

 }

/** 
	*	Returns the file formats this handler supports.
	* @throws if an internal error occurs
	*/

@Override

public STFileFormatter[] GetFileFormats(

                                  Class TheClass

                                  ) throws Exception { 

  return FILE_FORMATS;

  }	
	
/** 
	* @param		TheLayer Layer to save
  *	@throws		if an internal error occurs
	*/

@Override

public void SaveToFile(

	STBase TheLayer

	) throws Exception

	{
    
  try
    
    {

    // EndProgress in the finally block closes this progress session even when a save step throws.
    StartProgress("Saving to CanvasMap folder","");

    UpdateProgress("Saving info",0,2,0);

    // Info.js is written before the tiles, whatever the layer type; a non-STLayer argument fails
    // at this cast.
    SaveInfoToFile((STLayer)(TheLayer));

    if (TheLayer instanceof STLayerPyramid)

      {

      STLayerPyramid TheVectorPyramidLayer = (STLayerPyramid)(TheLayer);

      STPyramid ThePyramid = TheVectorPyramidLayer.GetPyramid();

      UpdateProgress("Saving tiles",0,2,1);
      
      // The pyramid writes its tiles itself, receiving this handler and the folder path.
      ThePyramid.SaveToJSON(this,GetPath());

      }
    
    }
    
  finally
    
    {
    
    EndProgress();    
    
    }

	}

@Override

public void SaveToFile(

                      STSRS TheRefSystem

                      ) throws Exception

  {


  }
  
/** 
	* Writes the info file and the per-column and per-row attribute files.
	* @param		TheContent Content whose info is saved
  *	@throws		if an internal error occurs
	*/

public void SaveInfoToFile(

	STContentBounded TheContent

	) throws Exception

	{

  // The folder path is reused below as the base for the Attributes subfolder.
  String FolderPath = GetPath();
  
  String TheOutputPath = STFileUtil.AppendPaths(FolderPath,"Info.js");
  
  STJSONWriter TheWriter = new STJSONWriter();

  TheWriter.Open(TheOutputPath);
  
  String LayerName = TheContent.GetName();
  
  TheWriter.OpenObject();
  
  TheWriter.WriteStringValueWithQuotes("Title",LayerName);
  
  STBounds TheBounds = TheContent.GetBounds();
  
  TheWriter.OpenObject("Bounds");
  
  TheWriter.Write("XMin",TheBounds.GetXMin());
  
  TheWriter.Write("XMax",TheBounds.GetXMax());
  
  TheWriter.Write("YMin",TheBounds.GetYMin());
  
  TheWriter.Write("YMax",TheBounds.GetYMax());
  
  TheWriter.CloseObject();

  // Pyramid layers add their tiling grid to Info.js: type, original bounds, top zoom level, tile
  // width, and row and column ranges and counts.
  if (TheContent instanceof STLayerPyramid)
      
    {

    STLayerPyramid TheVectorPyramidLayer = (STLayerPyramid)(TheContent);

    STPyramid ThePyramid = TheVectorPyramidLayer.GetPyramid();
  
    TheWriter.WriteStringValueWithQuotes("Type",ThePyramid.GetType().toString());
   
    STBounds TheOriginalBounds = ThePyramid.GetOriginalBounds();
    
    TheWriter.OpenObject("OriginalBounds");

    TheWriter.Write("XMin",TheOriginalBounds.GetXMin());

    TheWriter.Write("XMax",TheOriginalBounds.GetXMax());

    TheWriter.Write("YMin",TheOriginalBounds.GetYMin());

    TheWriter.Write("YMax",TheOriginalBounds.GetYMax());

    TheWriter.CloseObject();
    
    TheWriter.Write("TopZoomLevel",ThePyramid.GetTopZoomLevel());
    
    TheWriter.Write("TileRefWidth",ThePyramid.GetTopZoomLevelTileRefWidth());
    
    TheWriter.Write("MinColumn",ThePyramid.GetMinColumn());
    
    TheWriter.Write("MaxColumn",ThePyramid.GetMaxColumn());
    
    TheWriter.Write("NumColumns",ThePyramid.GetNumColumns());
    
    TheWriter.Write("MinRow",ThePyramid.GetMinRow());
    
    TheWriter.Write("MaxRow",ThePyramid.GetMaxRow());
    
    TheWriter.Write("NumRows",ThePyramid.GetNumRows());

    double[] MinMaxes = ThePyramid.GetOverallMinMaxes();

    // Pixel ranges are written only when the pyramid supplies them, with index 0 as the minimum
    // and index 1 as the maximum.
    if (MinMaxes != null)

      {

      TheWriter.Write("MinPixelValues",MinMaxes[0]);

      TheWriter.Write("MaxPixelValues",MinMaxes[1]);
      
      }

    }
 
  if (TheContent instanceof STLayer)

    {

    STLayer TheLayer = (STLayer)(TheContent);

    STTable TheTable = TheLayer.GetTable();

    // Without a table, Info.js has no AttributeInfo block and no attribute files are written
    // below.
    if (TheTable != null)

      {

      String[] TheHeadings = TheTable.GetHeadings();

      TheWriter.OpenObject("AttributeInfo");

      TheWriter.Write("NumColumns",TheTable.GetNumColumns());

      TheWriter.Write("NumRows",TheTable.GetNumRows());

      TheWriter.OpenArray("Attributes");

      // Headings and columns are matched by index, so column i must correspond to heading i.
      for (int i=0; i< TheHeadings.length;i++)

        {

        String TheHeading = TheHeadings[i];

        TheHeading = escapeHTML(TheHeading);

        TheWriter.OpenObject();

        TheWriter.WriteStringValueWithQuotes("Heading",TheHeading);

        STColumn TheColumn = TheTable.GetColumn(i);

        STColumn.COLUMN_TYPE ColumnType = TheColumn.GetType();

        TheWriter.WriteStringValueWithQuotes("Type",ColumnType.name());

        TheWriter.CloseObject();

        }

      TheWriter.CloseArray();

      TheWriter.CloseObject();

      }  

    }
      
  // Closes the root object opened at the start; the writer is closed before it is reopened for
  // each attribute file.
  TheWriter.CloseObject();

  TheWriter.Close(); 

  if (TheContent instanceof STLayer)

    {

    STLayer TheLayer = (STLayer)(TheContent);

    STTable TheTable = TheLayer.GetTable();

    if (TheTable != null)

      {
      
      // Built by plain concatenation rather than AppendPaths; the subfolder is created before any
      // attribute file is opened.
      String AttributeFolderPath = FolderPath + "\\Attributes\\";

      STFileUtil.MakeSureFilePathExists(AttributeFolderPath);

      String[] TheHeadings = TheTable.GetHeadings();

      for (int i=0; i< TheHeadings.length;i++)

        {

        String TheHeading = TheHeadings[i];

        TheHeading = escapeHTML(TheHeading);

        // One file per column, named by its index. For example, the third column goes to
        // AttributeColumn_2.js.
        TheOutputPath = STFileUtil.AppendPaths(AttributeFolderPath,"AttributeColumn_" + i + ".js");

        TheWriter.Open(TheOutputPath);

        TheWriter.OpenObject();

        TheWriter.WriteStringValueWithQuotes("Heading",TheHeading);

        STColumn TheColumn = TheTable.GetColumn(i);

        STColumn.COLUMN_TYPE ColumnType = TheColumn.GetType();

        TheWriter.WriteStringValueWithQuotes("Type",ColumnType.name());

        String[] TheString = TheColumn.GetStringArray();

        TheWriter.OpenArray("Values");

        // A cell is escaped before it is written, so an embedded quote becomes &#34; and cannot
        // end the JSON string early.
        for (int j=0; j<TheString.length;j++)

          {

          String Text = TheString[j];

          Text = escapeHTML(Text);

          switch (ColumnType)

            {

            // INTEGER and DOUBLE cells are written bare, as JSON numbers, with no quotes.
            case INTEGER:

            case DOUBLE:
              
              TheWriter.WriteStringValueWithoutQuotes(Text);

              break;

            case UNKNOWN:
            case STRING:
            case DATE:
            case BLOB:

              // Backslashes are doubled after escaping, so the text a"b\c is written as
              // "a&#34;b\\c".
              TheWriter.WriteStringValueWithoutQuotes("\"" + Text.replace("\\", "\\\\") + "\"");
              
              break;

            // Any other column type adds nothing to the Values array.
            default:

              break;

            }

          }

        TheWriter.CloseArray();

        TheWriter.CloseObject();

        TheWriter.Close(); 

        }

      // Columns are looked up once here instead of once per cell in the row loop below.
      STColumn[] TheColumns = new STColumn[TheHeadings.length];

      for (int i=0; i< TheHeadings.length;i++)

        {

        TheColumns[i] = TheTable.GetColumn(i);

        }

      // One file per table row. For a table with 3 rows this writes AttributeRow_0.js through
      // AttributeRow_2.js.
      for (int RowIndex=0; RowIndex<TheTable.GetNumRows();RowIndex++)

        {

        TheOutputPath = STFileUtil.AppendPaths(AttributeFolderPath,"AttributeRow_" + RowIndex + ".js");

        TheWriter.Open(TheOutputPath);

        TheWriter.OpenObject();

        // The row index is written as a quoted string, not as a number.
        TheWriter.WriteStringValueWithQuotes("Row",Integer.toString(RowIndex));

        TheWriter.OpenArray("Values");

        for (int ColumnIndex=0; ColumnIndex< TheHeadings.length;ColumnIndex++)

          {

          STColumn TheColumn = TheColumns[ColumnIndex];

          STColumn.COLUMN_TYPE ColumnType = TheColumn.GetType();

          // Each cell is read as a string and then escaped and quoted by the same rules as the
          // column files, so row and column files hold matching text.
          String Text = TheColumn.GetStringCell(RowIndex);

          Text = escapeHTML(Text);

          switch (ColumnType)

            {

            case INTEGER:

            case DOUBLE:
              
              TheWriter.WriteStringValueWithoutQuotes(Text);

              break;

            case UNKNOWN:
            case STRING:
            case DATE:
            case BLOB:

              TheWriter.WriteStringValueWithoutQuotes("\"" + Text.replace("\\", "\\\\") + "\"");

              break;

            default:

              break;

            }

          }

        TheWriter.CloseArray();

        TheWriter.CloseObject();

        // Closed once per row, so each row file is complete before the next one is opened.
        TheWriter.Close();


        }

      }

    }

	}

}
