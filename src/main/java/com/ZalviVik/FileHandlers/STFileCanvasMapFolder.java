/*
 * Writes a layer out as a folder of JavaScript/JSON files. SaveToFile reports progress, calls
 * SaveInfoToFile, and, for pyramid layers, lets the pyramid write its own tiles into the same
 * folder. SaveInfoToFile first writes Info.js, which holds the title, bounds, pyramid grid
 * parameters and attribute schema. It then writes one file per attribute column and one file per
 * table row under Attributes/. A single STJSONWriter is reused throughout: each file is opened,
 * filled and closed before the next one is opened.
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

public class STFileCanvasMapFolder extends STFileHandler
{
    /**
     * The only format this handler reports; GetFileFormats returns it whatever class is asked
     * about.
     */
    public final static STFileFormatter CANVAS_MAP_FOLDER_FORMAT = new STFileFormatter(STFileCanvasMapFolder.class,
            "Canvas Map Folder",
            "", true, true);

    private final static STFileFormatter[] FILE_FORMATS =
    {
        CANVAS_MAP_FOLDER_FORMAT
    };

    // Replaces non-ASCII characters and '"', '<', '>', '&' with numeric character references
    private static String escapeHTML(String s) {
        String Result = "";
        if (s != null) {
            final StringBuilder out = new StringBuilder(Math.max(16, s.length()));
            for (int i = 0; i < s.length(); i++) {
                final char c = s.charAt(i);
                // Escaping the double quote lets a value be wrapped in quotes later without ending
                // the JSON string early. Characters above 127 become their UTF-16 code unit, e.g.
                // "é" becomes "&#233;"; each half of a surrogate pair is escaped on its own.
                if (c > 127 || c == '"' || c == '<' || c == '>' || c == '&') {
                    out.append("&#");
                    out.append((int) c);
                    out.append(';');
                } else {
                    out.append(c);
                }
            }
            Result = out.toString();
        }
        return Result;
    }

    @Override
    public Class[] GetInputClasses(int Index) throws Exception
    {
        // Only STLayer is listed as input, which matches the cast in SaveToFile.
        return new Class[]
        {
            STLayer.class
        };
    }

    @Override
    public Class[] GetOutputClasses(int Index) throws Exception
    {
        // No output classes are listed, so this handler only exports.
        return null;
    }

    public STFileCanvasMapFolder() throws Exception
    {
        SetName("Canvas Map Folder Handler");
    }

    @Override
    public STFileFormatter[] GetFileFormats(Class TheClass) throws Exception
    {
        return FILE_FORMATS;

    }

    @Override
    public void SaveToFile(STBase TheLayer) throws Exception
    {
        try
        {
            StartProgress("Saving to CanvasMap folder", "");
            UpdateProgress("Saving info", 0, 2, 0);
            // Info is written before tiles. A non-STLayer argument fails this cast after
            // StartProgress has run, and the finally block still ends the progress.
            SaveInfoToFile((STLayer) TheLayer);

            if (TheLayer instanceof STLayerPyramid)
            {
                STLayerPyramid TheVectorPyramidLayer = (STLayerPyramid) TheLayer;
                STPyramid ThePyramid = TheVectorPyramidLayer.GetPyramid();
                // Progress is reported as step 0 of 2 for the info file, then step 1 of 2 here for
                // the tiles.
                UpdateProgress("Saving tiles", 0, 2, 1);
                // The pyramid writes its tiles itself and is given this handler and the folder
                // path.
                ThePyramid.SaveToJSON(this, GetPath());
            }
        }
        finally
        {
            EndProgress();
        }
    }

    @Override
    public void SaveToFile(STSRS TheRefSystem) throws Exception
    {
    }

    public void SaveInfoToFile(STContentBounded TheContent) throws Exception
    {
        String FolderPath = GetPath();
        String TheOutputPath = STFileUtil.AppendPaths(FolderPath, "Info.js");

        STJSONWriter TheWriter = new STJSONWriter();
        // The writer must be closed at the end of Info.js before it is reopened for the attribute
        // files below.
        TheWriter.Open(TheOutputPath);

        String LayerName = TheContent.GetName();
        TheWriter.OpenObject();
        // The title is written as the raw name, unlike headings, which go through escapeHTML.
        TheWriter.WriteStringValueWithQuotes("Title", LayerName);
        STBounds TheBounds = TheContent.GetBounds();
        TheWriter.OpenObject("Bounds");
        TheWriter.Write("XMin", TheBounds.GetXMin());
        TheWriter.Write("XMax", TheBounds.GetXMax());
        TheWriter.Write("YMin", TheBounds.GetYMin());
        TheWriter.Write("YMax", TheBounds.GetYMax());
        TheWriter.CloseObject();

        if (TheContent instanceof STLayerPyramid)
        {
            STLayerPyramid TheVectorPyramidLayer = (STLayerPyramid) TheContent;
            STPyramid ThePyramid = TheVectorPyramidLayer.GetPyramid();

            TheWriter.WriteStringValueWithQuotes("Type", ThePyramid.GetType().toString());
            // OriginalBounds is written next to Bounds, so the file carries both the layer's
            // bounds and the pyramid's own.
            STBounds TheOriginalBounds = ThePyramid.GetOriginalBounds();
            TheWriter.OpenObject("OriginalBounds");
            TheWriter.Write("XMin", TheOriginalBounds.GetXMin());
            TheWriter.Write("XMax", TheOriginalBounds.GetXMax());
            TheWriter.Write("YMin", TheOriginalBounds.GetYMin());
            TheWriter.Write("YMax", TheOriginalBounds.GetYMax());
            TheWriter.CloseObject();

            // These values let a reader rebuild the tile grid without scanning the tiles: the top
            // zoom level, its tile width, and the column and row ranges with their counts.
            TheWriter.Write("TopZoomLevel", ThePyramid.GetTopZoomLevel());
            TheWriter.Write("TileRefWidth", ThePyramid.GetTopZoomLevelTileRefWidth());
            TheWriter.Write("MinColumn", ThePyramid.GetMinColumn());
            TheWriter.Write("MaxColumn", ThePyramid.GetMaxColumn());
            TheWriter.Write("NumColumns", ThePyramid.GetNumColumns());
            TheWriter.Write("MinRow", ThePyramid.GetMinRow());
            TheWriter.Write("MaxRow", ThePyramid.GetMaxRow());
            TheWriter.Write("NumRows", ThePyramid.GetNumRows());
            TheWriter.Write("NumRows", ThePyramid.GetNumRows());
            boolean CreateAllTiles = ThePyramid.GetCreateAllTiles();
            TheWriter.Write("CreateAllTiles", CreateAllTiles);

            double[] MinMaxes = ThePyramid.GetOverallMinMaxes();
            // Pixel ranges are written only when the pyramid has them; element 0 is taken as the
            // minimum and element 1 as the maximum.
            if (MinMaxes != null)
            {
                TheWriter.Write("MinPixelValues", MinMaxes[0]);
                TheWriter.Write("MaxPixelValues", MinMaxes[1]);
            }
        }

        if (TheContent instanceof STLayer)
        {
            STLayer TheLayer = (STLayer) TheContent;
            STTable TheTable = TheLayer.GetTable();

            // A layer without a table gets no AttributeInfo and no Attributes folder.
            if (TheTable != null)
            {
                String TheHeadings[] = TheTable.GetHeadings();

                TheWriter.OpenObject("AttributeInfo");
                TheWriter.Write("NumColumns", TheTable.GetNumColumns());
                TheWriter.Write("NumRows", TheTable.GetNumRows());
                TheWriter.OpenArray("Attributes");

                // Heading i is paired with GetColumn(i), so headings and columns must be in the
                // same order.
                for (int i = 0; i < TheHeadings.length; i++)
                {
                    String TheHeading = TheHeadings[i];
                    TheHeading = escapeHTML(TheHeading);
                    TheWriter.OpenObject();
                    TheWriter.WriteStringValueWithQuotes("Heading", TheHeading);

                    STColumn TheColumn = TheTable.GetColumn(i);
                    STColumn.COLUMN_TYPE ColumnType = TheColumn.GetType();
                    TheWriter.WriteStringValueWithQuotes("Type", ColumnType.name());

                    TheWriter.CloseObject();
                }

                TheWriter.CloseArray();
                TheWriter.CloseObject();
            }
        }

        // This closes the root object opened for Info.js, after the optional pyramid and attribute
        // sections.
        TheWriter.CloseObject();

        TheWriter.Close();

        if (TheContent instanceof STLayer)
        {
            STLayer TheLayer = (STLayer) TheContent;
            STTable TheTable = TheLayer.GetTable();

            if (TheTable != null)
            {
                // The folder is created before any column or row file is opened in it.
                String AttributeFolderPath = FolderPath + "/Attributes/";
                STFileUtil.MakeSureFilePathExists(AttributeFolderPath);
                String TheHeadings[] = TheTable.GetHeadings();

                for (int i = 0; i < TheHeadings.length; i++)
                {
                    String TheHeading = TheHeadings[i];
                    TheHeading = escapeHTML(TheHeading);
                    // Each column goes to its own file named by its zero-based index; for example,
                    // the third column goes to AttributeColumn_2.js.
                    TheOutputPath = STFileUtil.AppendPaths(AttributeFolderPath, "AttributeColumn_" + i + ".js");
                    TheWriter.Open(TheOutputPath);

                    TheWriter.OpenObject();
                    TheWriter.WriteStringValueWithQuotes("Heading", TheHeading);

                    STColumn TheColumn = TheTable.GetColumn(i);
                    STColumn.COLUMN_TYPE ColumnType = TheColumn.GetType();
                    TheWriter.WriteStringValueWithQuotes("Type", ColumnType.name());

                    String TheString[] = TheColumn.GetStringArray();

                    TheWriter.OpenArray("Values");

                    // Values are written in the column's own array order, so index j here lines up
                    // with row j in the row files.
                    for (int j = 0; j < TheString.length; j++)
                    {
                        String Text = TheString[j];
                        Text = escapeHTML(Text);
                        switch (ColumnType)
                        {
                            case DOUBLE:
                            case INTEGER:
                                // Numeric cells are written bare, so their string form is emitted
                                // as a JSON number.
                                TheWriter.WriteStringValueWithoutQuotes(Text);
                                break;
                            case STRING:
                            case BLOB:
                            case DATE:
                            case UNKNOWN:
                                // Text cells are quoted by hand. escapeHTML has already turned
                                // quotes into references, so only backslashes need doubling; for
                                // example, a\b is written as "a\\b". A null cell becomes ""
                                // because escapeHTML returns an empty string for null.
                                TheWriter.WriteStringValueWithoutQuotes("\"" + Text.replace("\\", "\\\\") + "\"");
                                break;
                        }
                    }

                    TheWriter.CloseArray();
                    TheWriter.CloseObject();
                    TheWriter.Close();
                }

                // The columns are fetched once here rather than once per cell in the row loop
                // below.
                STColumn TheColumns[] = new STColumn[TheHeadings.length];

                for (int i = 0; i < TheHeadings.length; i++)
                    TheColumns[i] = TheTable.GetColumn(i);

                // Each table row gets its own file; for example, row 3 goes to AttributeRow_3.js
                // with "Row": "3".
                for (int RowIndex = 0; RowIndex < TheTable.GetNumRows(); RowIndex++)
                {
                    TheOutputPath = STFileUtil.AppendPaths(AttributeFolderPath, "AttributeRow_" + RowIndex + ".js");
                    TheWriter.Open(TheOutputPath);

                    TheWriter.OpenObject();
                    TheWriter.WriteStringValueWithQuotes("Row", Integer.toString(RowIndex));

                    TheWriter.OpenArray("Values");

                    // Values follow heading order, so position k in a row file matches attribute k
                    // in Info.js.
                    for (int ColumnIndex = 0; ColumnIndex < TheHeadings.length; ColumnIndex++)
                    {
                        STColumn TheColumn = TheColumns[ColumnIndex];
                        STColumn.COLUMN_TYPE ColumnType = TheColumn.GetType();
                        String Text = TheColumn.GetStringCell(RowIndex);
                        Text = escapeHTML(Text);
                        switch (ColumnType)
                        {
                            case DOUBLE:
                            case INTEGER:
                                TheWriter.WriteStringValueWithoutQuotes(Text);
                                break;
                            case STRING:
                            case BLOB:
                            case DATE:
                            case UNKNOWN:
                                // This uses the same quoting rule as the column files, so a cell
                                // looks the same in both views.
                                TheWriter.WriteStringValueWithoutQuotes("\"" + Text.replace("\\", "\\\\") + "\"");
                                break;
                        }
                    }

                    TheWriter.CloseArray();
                    TheWriter.CloseObject();
                    TheWriter.Close();
                }
            }
        }
    }
}
