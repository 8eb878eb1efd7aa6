/*
 * Converts a raster to and from a JSON text made of NumBands, WidthInPixels, HeightInPixels, a
 * Bounds object, optional overall min/max values, a "Data" array of row arrays and an optional
 * "Mask" array of row arrays. Saving goes through SaveRasterToFile, which opens an STJSONWriter,
 * wraps the public static WriterRaster output in one root object and can then save the reference
 * system alongside. Loading does not parse JSON; ReadRasterInfo finds header values with plain
 * string searches, and ReadRaster scans the full text row by row between square brackets into a
 * FLOAT32 matrix. The WritePRJFile flag is the only state of its own, and it persists through
 * WriteProperties and ReadProperties.
 */
package com.ZalviVik.FileHandlers;

import com.ZalviVik.App.STProgressDialog;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Exception.STExceptionUserCanceled;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileRaster;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STSettingsDialog;

public class STFileJSONRaster extends STFileRaster {
    
    /**
     * One shared formatter list returned for every class asked about; GetFileFormatForPath also
     * hands back its first entry once a probe read succeeds.
     */
    private static STFileFormatter[] TheFileFormats = new STFileFormatter[] {
        new STFileFormatter(STFileJSONRaster.class, "GeoJSON Raster", "js", true, true)
    };
    
    /**
     * Defaults to true, so a save also writes the raster's reference system whenever the raster
     * has one.
     */
    private boolean WritePRJFile = true;
    
    /**
     * Writes the pixel rows as a "Data" array of inner arrays, one per matrix row, choosing the
     * matrix getter from the raster's data type; any data type not matched by a case leaves the
     * Data array empty.
     */
    private static void WriteRasterToJSON(STJSONWriter TheWriter, STRaster TheRaster, 
            STProgressDialog TheProgressDialog) throws Exception {
        TheWriter.OpenArray("Data");
        // Raises the progress level so the per-line messages nest under the caller's progress; the
        // matching decrement comes after the outer array is closed.
        TheProgressDialog.IncrementLevel();
        switch (TheRaster.GetDataType()) {
            case UINT8: {
                byte[][] TheData = TheRaster.GetMatrixOfBytes();
                for (int y = 0; y < TheData.length; y++) {
                    TheProgressDialog.SetMessage("Writing " + (y + 1) + " of " + TheData.length + " lines to JSON file.");
                    TheWriter.OpenArray();
                    for (int x = 0; x < TheData[y].length; x++) {
                        // Java bytes are signed, so & 0xFF restores the stored 0 to 255 value,
                        // e.g. a byte holding -56 is written as 200.
                        TheWriter.WriteStringValueWithoutQuotes(Integer.toString(TheData[y][x] & 0xFF));
                    }
                    TheWriter.CloseArray();
                }
                break;
            }
            case UINT16:
            case INT16: {
                short[][] TheData = TheRaster.GetMatrixOfShorts();
                for (int y = 0; y < TheData.length; y++) {
                    TheProgressDialog.SetMessage("Writing " + (y + 1) + " of " + TheData.length + " lines to JSON file.");
                    TheWriter.OpenArray();
                    for (int x = 0; x < TheData[y].length; x++) {
                        // UINT16 shares the short path, so its values are read with & 0xFFFF as
                        // unsigned 0 to 65535.
                        TheWriter.WriteStringValueWithoutQuotes(Integer.toString(TheRaster.GetDataType() == STRaster.DATA_TYPE.UINT16 ? (TheData[y][x] & 0xFFFF) : TheData[y][x]));
                    }
                    TheWriter.CloseArray();
                }
                break;
            }
            case INT32: {
                int[][] TheData = TheRaster.GetMatrixOfInts();
                for (int y = 0; y < TheData.length; y++) {
                    TheProgressDialog.SetMessage("Writing " + (y + 1) + " of " + TheData.length + " lines to JSON file.");
                    TheWriter.OpenArray();
                    for (int x = 0; x < TheData[y].length; x++) {
                        TheWriter.WriteStringValueWithoutQuotes(Integer.toString(TheData[y][x]));
                    }
                    TheWriter.CloseArray();
                }
                break;
            }
            case FLOAT32: {
                float[][] TheData = TheRaster.GetMatrixOfFloats();
                for (int y = 0; y < TheData.length; y++) {
                    TheProgressDialog.SetMessage("Writing " + (y + 1) + " of " + TheData.length + " lines to JSON file.");
                    TheWriter.OpenArray();
                    // Float rows are joined into one comma-separated string and written as a
                    // single unquoted value, instead of one write per pixel; e.g. a row 1.5f, 2.0f
                    // becomes "1.5,2.0".
                    String Temp = "";
                    for (int x = 0; x < TheData[y].length; x++) {
                        if (x != 0)
                            Temp += ",";
                        Temp += TheData[y][x];
                    }
                    TheWriter.WriteStringValueWithoutQuotes(Temp);
                    TheWriter.CloseArray();
                }
                break;
            }
            case FLOAT64: {
                double[][] TheData = TheRaster.GetMatrixOfDoubles();
                for (int y = 0; y < TheData.length; y++) {
                    TheProgressDialog.SetMessage("Writing " + (y + 1) + " of " + TheData.length + " lines to JSON file.");
                    TheWriter.OpenArray();
                    for (int x = 0; x < TheData[y].length; x++) {
                        TheWriter.WriteStringValueWithoutQuotes(Double.toString(TheData[y][x]));
                    }
                    TheWriter.CloseArray();
                }
                break;
            }
        }
        // Closes the outer Data array that was opened before the switch, so the object stays
        // balanced even when no case matched.
        TheWriter.CloseArray();
        TheProgressDialog.DecrementLevel();
    }
    
    /**
     * Writes the mask as a "Mask" array of row arrays only when the raster has a mask matrix; with
     * no mask the key is left out, and ReadRaster then skips mask loading.
     */
    private static void WriteRasterMaskToJSON(STJSONWriter TheWriter, STRaster TheRaster, 
            STProgressDialog TheProgressDialog) throws Exception {
        if (TheRaster.GetMaskMatrix() != null) {
            TheWriter.OpenArray("Mask");
            byte[][] TheData = TheRaster.GetMaskMatrix();
            TheProgressDialog.IncrementLevel();
            for (int y = 0; y < TheData.length; y++) {
                TheProgressDialog.SetMessage("Writing " + (y + 1) + " of " + TheData.length + " lines to JSON file.");
                TheWriter.OpenArray();
                for (int x = 0; x < TheData[y].length; x++) {
                    // Mask bytes are written unsigned, so 255 stored as -1 comes out as 255;
                    // ReadRaster casts it back to the same byte.
                    TheWriter.WriteStringValueWithoutQuotes(Integer.toString(TheData[y][x] & 0xFF));
                }
                TheWriter.CloseArray();
            }
            TheWriter.CloseArray();
            TheProgressDialog.DecrementLevel();
        }
    }
    
    /**
     * Nests this class's setting under its own "STFileJSONRaster" object after the inherited
     * properties, which is the node ReadProperties looks for.
     */
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STFileJSONRaster");
        TheWriter.Write("WritePRJFile", WritePRJFile);
        TheWriter.CloseObject();
    }
    
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STFileJSONRaster");
        // A missing node, or a missing key inside it, keeps the current WritePRJFile value,
        // because that value is passed as the default.
        if (MyNode != null) {
            WritePRJFile = MyNode.Get("WritePRJFile", WritePRJFile);
        }
    }
    
    public void GetProperties(STProperties TheSettings) throws Exception {
        super.GetProperties(TheSettings);
    }
    
    public void SetProperties(STProperties TheSettings) throws Exception {
        super.SetProperties(TheSettings);
    }
    
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);
        if (GetMode() == STIO.MODE.LOAD) {
            
        } else {
            
        }
    }
    
    /**
     * The Index argument is ignored; both a raster layer and a bare raster are accepted for any
     * index.
     */
    public Class[] GetInputClasses(int Index) throws Exception {
        return new Class[] {
            STLayerRaster.class,
            STRaster.class
        };
    }
    
    public Class[] GetOutputClasses(int Index) throws Exception {
        return new Class[] {
            STLayerRaster.class,
            STRaster.class
        };
    }
    
    /**
     * The class argument is ignored and the same one-entry list is returned.
     */
    public STFileFormatter[] GetFileFormats(Class TheClass) throws Exception {
        return TheFileFormats;
    }
    
    public STFileFormatter GetFileFormatForPath(String FilePath, STIO.MODE TheMode) throws Exception {
        STFileFormatter Result = super.GetFileFormatForPath(FilePath, TheMode);
        if (Result != null) {
            try {
                // After the inherited path check passes, the file is opened and closed as a probe;
                // any exception from either call makes this handler decline the path by returning
                // null.
                OpenRasterForReading();
                CloseRasterFromReading();
                Result = TheFileFormats[0];
            } catch (Exception e) {
                Result = null;
            }
        }
        return Result;
    }
    
    public boolean HasLoadDialog() {
        return true;
    }
    
    public boolean HasSaveDialog() {
        return true;
    }
    
    /**
     * Reads the text after the first colon following the first occurrence of Key, up to whichever
     * of the next comma or closing brace comes first. For instance, in "XMin":12.5,"XMax":20} the
     * key XMin yields "12.5" and XMax yields "20" because the brace comes before any later comma.
     */
    private double GetDouble(String TheContent, String Key) {
        int Index = TheContent.indexOf(Key);
        int StartIndex = TheContent.indexOf(":", Index) + 1;
        int EndIndex = TheContent.indexOf(",", StartIndex);
        int EndIndex1 = TheContent.indexOf("}", StartIndex);
        if (EndIndex1 < EndIndex)
            EndIndex = EndIndex1;
        String TheValue = TheContent.substring(StartIndex,EndIndex);
        return Double.parseDouble(TheValue);
    }
    
    /**
     * Same search as GetDouble, but Integer.parseInt accepts no surrounding spaces, so the value
     * must sit directly between the colon and the delimiter.
     */
    private int GetInt(String TheContent, String Key) {
        int Index = TheContent.indexOf(Key);
        int StartIndex = TheContent.indexOf(":", Index) + 1;
        int EndIndex = TheContent.indexOf(",", StartIndex);
        int EndIndex1 = TheContent.indexOf("}", StartIndex);
        if (EndIndex1 < EndIndex)
            EndIndex = EndIndex1;
        String TheValue = TheContent.substring(StartIndex,EndIndex);
        return Integer.parseInt(TheValue);
    }
    
    /**
     * Fills in only the raster's description, allocating no pixels; ReadRaster calls this first
     * and relies on the width and height set here.
     */
    public void ReadRasterInfo(STRaster TheInfo) throws Exception {
        try {
            String FilePath = GetPath();
            String TheContent = STFileText.LoadString(FilePath,STFileText.CHARSET.ASCII,3);
            // WriterRaster never writes a "type" key, so text containing "type": is refused here
            // as a different GeoJSON file.
            if (TheContent.contains("\"type\":")) { //might be a GeoJSON file
                throw new Exception("Sorry, this is a GeoJSON file and not a JSONRaster file");
            }
            TheContent = STFileText.LoadString(FilePath,STFileText.CHARSET.ASCII,13);
            int NumBands = GetInt(TheContent, "NumBands");
            int WidthInPixels = GetInt(TheContent, "WidthInPixels");
            int HeightInPixels = GetInt(TheContent, "HeightInPixels");
            double XMin = GetDouble(TheContent, "XMin");
            double YMin = GetDouble(TheContent, "YMin");
            double XMax = GetDouble(TheContent, "XMax");
            double YMax = GetDouble(TheContent, "YMax");
            if ((WidthInPixels < 0) || (HeightInPixels < 0))
                throw new Exception("Sorry, the raster dimensions are invalid");
    
            TheInfo.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
            // The pixel type and data type are fixed to GRAY and FLOAT32 whatever type the file
            // was saved from, because ReadRaster parses every value as a float.
            TheInfo.SetDataType(STRaster.DATA_TYPE.FLOAT32);
            TheInfo.SetNumBands(NumBands);

            TheInfo.SetWidthInPixels(WidthInPixels);
            TheInfo.SetHeightInPixels(HeightInPixels);
            // Passes the top-left corner (XMin, YMax) with extents XMax - XMin and YMin - YMax;
            // with XMin 0, XMax 100, YMin 0, YMax 50 this gives (0, 50, 100, -50).
            STBounds TheBounds = new STBounds(XMin,YMax,XMax - XMin,YMin - YMax);
            TheInfo.SetBounds(TheBounds);
            
        } catch (Exception e) {
            // Any failure except a user cancel becomes one generic error; a cancel is swallowed,
            // so the method returns normally with the info possibly only partly set.
            if (!(e instanceof STExceptionUserCanceled)) {
                throw new Exception("Sorry, there was a problem reading the file");
            }
        } finally {
        }
    }
    
    public void ReadRaster(STRaster TheRaster) throws Exception {
        if (TheRaster == null)
            throw new Exception("Sorry, the raster must be allocated");
        try {
            StartProgress("Reading file","Loading the lines");
            int CurrentLevel = 0;
            UpdateProgress("Loading raster information",0,3,CurrentLevel++);
            ReadRasterInfo(TheRaster);
            UpdateProgress("Reading the lines from the file",0,3,CurrentLevel++);
            String FilePath = GetPath();
            String TheContent = STFileText.LoadString(FilePath,STFileText.CHARSET.ASCII);
            // The product is taken in long, since for example 100000 x 100000 pixels is 10 billion
            // and would overflow an int.
            long NumPixels = (long)TheRaster.GetWidthInPixels() * (long)TheRaster.GetHeightInPixels();
            // Each pixel needs at least one character of text, so a file shorter than width times
            // height cannot hold the data and is rejected before any allocation.
            if ((TheRaster.GetWidthInPixels() < 0) || (TheRaster.GetHeightInPixels() < 0) || (NumPixels > TheContent.length()))
                throw new Exception("Sorry, there was a problem reading the file");
            
            TheRaster.Allocate();
            float[][] TheMatrix = TheRaster.GetMatrixOfFloats();
            int StartIndex = TheContent.indexOf("Data");
            // Moves a fixed 8 characters past the start of the Data key, depending on the writer's
            // layout, before searching for the opening bracket of the first row.
            StartIndex += 8;
            int HeightInPixels = TheRaster.GetHeightInPixels();
            for (int y = 0; y < HeightInPixels; y++) {
                UpdateProgress("Reading line " + (y+1) + " of " + HeightInPixels + " lines",0,HeightInPixels,y);
                StartIndex = TheContent.indexOf("[",StartIndex);
                int EndIndex = TheContent.indexOf("]",StartIndex);
                // A row is everything between the next "[" and the following "]"; setting
                // StartIndex to that "]" makes the next search start after this row.
                String TheData = TheContent.substring(StartIndex + 1,EndIndex);
                String[] Tokens = TheData.split(",");
                for (int x = 0; x < TheRaster.GetWidthInPixels(); x++) {
                    // Tokens beyond the width are ignored, while a row with fewer tokens than the
                    // width throws ArrayIndexOutOfBoundsException and ends the read.
                    TheMatrix[y][x] = Float.parseFloat(Tokens[x]);
                    if (TheMatrix[y][x] != 0)
                        CurrentLevel++;
                }
                StartIndex = EndIndex;
            }
                
            // The mask is optional: it is read only if the text contains "Mask", using the same
            // bracket scan with a fixed 8-character skip past the key.
            StartIndex = TheContent.indexOf("Mask");
            if (StartIndex != -1) {
                byte[][] TheMask = new byte[TheRaster.GetHeightInPixels()][TheRaster.GetWidthInPixels()];
                StartIndex += 8;
                for (int y = 0; y < TheRaster.GetHeightInPixels(); y++) {
                    UpdateProgress("Reading line " + (y+1) + " of " + HeightInPixels + " lines",0,HeightInPixels,y);
                    StartIndex = TheContent.indexOf("[",StartIndex);
                    int EndIndex = TheContent.indexOf("]",StartIndex);
                    String TheData = TheContent.substring(StartIndex + 1,EndIndex);
                    String[] Tokens = TheData.split(",");
                    for (int x = 0; x < TheRaster.GetWidthInPixels(); x++) {
                        int TheValue = Integer.parseInt(Tokens[x]);
                        // The int is narrowed to a byte, so 255 is stored as -1, matching the
                        // unsigned write in WriteRasterMaskToJSON.
                        TheMask[y][x] = (byte)TheValue;
                        if (TheMask[y][x] != 0)
                            CurrentLevel++;
                    }
                    StartIndex = EndIndex;
                }
                TheRaster.SetMaskMatrix(TheMask);
            }
            // Runs only after both the pixels and the mask have been filled in, so the displayed
            // state includes the mask.
            TheRaster.DisplayChanged();
        } finally {
            // Ends the progress started above even when parsing throws.
            EndProgress();
        }
    }
    
    /**
     * A failure other than a user cancel is rethrown as one generic error. The writer is closed
     * and progress ended in every case. The reference system is written after the finally block,
     * so that also happens after a cancel.
     */
    public void SaveRasterToFile(STRaster TheRaster, boolean ShowDialogs) throws Exception {
        STJSONWriter TheWriter = new STJSONWriter();
        try {
            // The writing reports to the progress dialog that this starts (ended in the finally)
            StartProgress("Saving the file", "");
            String FilePath = GetPath();
            TheWriter.Open(FilePath);
            // The root object wraps every key that WriterRaster writes, and it is closed before
            // the writer itself is closed in the finally block.
            TheWriter.OpenObject();
            STProgressDialog TheProgressDialog = GetProgressDialog();
            WriterRaster(TheWriter,TheRaster,TheProgressDialog);
            TheWriter.CloseObject();
        } catch (Exception e) {
            if (!(e instanceof STExceptionUserCanceled)) {
                throw new Exception("Sorry, there was a problem writing the file");
            }
        } finally {
            TheWriter.Close();
            EndProgress();
        }
        // Only done when the flag is set and the raster has a reference system; that system is
        // passed to the inherited SaveToFile.
        if (WritePRJFile && (TheRaster.GetRefSystem() != null)) {
            SaveToFile(TheRaster.GetRefSystem());
        }
    }
    
    public STFileJSONRaster() throws Exception {
        SetName("GeoJSON Raster File Handler");
    }
    
    public void SetWritePRJFile(boolean New) {
        WritePRJFile = New;
    }
    
    public boolean GetWritePRJFile() {
        return WritePRJFile;
    }
    
    /**
     * Writes the header keys that ReadRasterInfo searches for, then the pixel rows and the
     * optional mask, into an object the caller has already opened.
     */
    public static void WriterRaster(STJSONWriter TheWriter, STRaster TheRaster, STProgressDialog TheProgressDialog) throws Exception {
        TheWriter.Write("NumBands",TheRaster.GetNumBands());
        TheWriter.Write("WidthInPixels",TheRaster.GetWidthInPixels());
        TheWriter.Write("HeightInPixels",TheRaster.GetHeightInPixels());
        STBounds TheBounds = TheRaster.GetBounds();
        TheWriter.OpenObject("Bounds");
        TheWriter.Write("XMin",TheBounds.GetXMin());
        TheWriter.Write("XMax",TheBounds.GetXMax());
        TheWriter.Write("YMin",TheBounds.GetYMin());
        TheWriter.Write("YMax",TheBounds.GetYMax());
        TheWriter.CloseObject();
        double[][] MinMaxes = TheRaster.GetMinMaxes();
        double[] MinMax = STRasterHistogram.GetOverallMinMaxes(MinMaxes);
        // The per-band min/max pairs are reduced to one overall pair; when that gives null both
        // keys are left out, and nothing in this class reads them back.
        if (MinMax != null) {
            TheWriter.Write("MinPixelValues",MinMax[0]);
            TheWriter.Write("MaxPixelValues",MinMax[1]);
        }
        // Data must come before Mask, since ReadRaster scans rows forward from each key in that
        // order.
        WriteRasterToJSON(TheWriter,TheRaster,TheProgressDialog);
        WriteRasterMaskToJSON(TheWriter,TheRaster,TheProgressDialog);
    }
}
