package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.Utility.STStringUtil;
import com.ZalviVik.Utility.STXMLParser;
import com.ZalviVik.Vector.STRegion;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.io.BufferedWriter;
import java.io.FileWriter;

// The component handles loading and saving to KML
public class STFileKML extends STFileHandler {

    // Return information about the files handled by this handler
    private static STFileFormatter[] TheFileFormats = {
        new STFileFormatter(STFileKML.class, "Keyhole Markup Language", "kml", true, true),
    };
    
    // The column for names in associated tables
    private int NameColumnIndex = -1;
    
    // The description column
    private int DescriptionColumnIndex = -1;

    // This routine gets the content from the kml place mark
    private void GetContentFromPlaceMark (STXMLParser TheParser, STLayer TheLayer, int DescriptionIndex) throws Exception {
        // The temp variable
        String Temp = null;
        // Create a new row
        int Row = TheLayer.InsertRow(-1);
        // Get the table
        STTable TheTable = TheLayer.GetTable();
        // Get each sub tag
        while (TheParser.HasContentInTag()) {
            // Get the next tag name
            String TagName = TheParser.GetNextTagName();
            // It's the name ...
            if (TagName.equals("name")) {                // Get the name content
                // Only placemarks opened by the caller's loop reach here, so one row is added per
                // placemark even when it carries no name, description or point.
                String Content = TheParser.GetContent();
                // Save it?
                if (TheTable != null && NameColumnIndex >= 0) 
                    TheTable.SetCell(Row,NameColumnIndex, Content);
            // Description?
            } else if (TagName.equals("description")) {
                   // Get the description content
                String Content = TheParser.GetContent();
                // Save it?
                if (TheTable != null && DescriptionIndex >= 0) 
                    TheTable.SetCell(Row,DescriptionIndex, Content);
            // Is it a point?
            } else if (TagName.contains("Point")) {
                // Loop through the tags
                while (TheParser.HasContentInTag()) {
                    // Get the next tag name
                    TagName = TheParser.GetNextTagName();
                    // Coordinates?
                    if (TagName.equals("coordinates")) {
                        // Get the content
                        String Content = TheParser.GetContent();
                        // Separate the coordinates
                        String[] Tokens = Content.split(",");
                        // Get the coordinate values 
                        double Longitude = STStringUtil.ParseDouble(Tokens[0],false);
                        // KML writes "longitude,latitude[,altitude]", so token 0 is x and token 1
                        // is y; a third altitude token is ignored, and fewer than two tokens
                        // throws an index exception.
                        double Latitude = STStringUtil.ParseDouble(Tokens[1],false);
                        // Create a new point
                        Geometry ThePoint = STJTSUtil.NewPoint(Longitude, Latitude);
                        // Get the geometry
                        if (TheLayer instanceof STLayerVectors) {
                            // Get the layer properly
                            STLayerVectors TheLayerGeometry = (STLayerVectors) TheLayer;
                            // Set the value
                            TheLayerGeometry.SetGeometry(Row, ThePoint);
                        }
                    }
                    // Jump past the end point tag
                    TheParser.JumpPastEndTag();
                }
            // Is it a polygon?
            } else if (TagName.equals("Polygon")) {
                // Loop through the tags
                while (TheParser.HasContentInTag()) {
                    // The outer boundary holds one linear ring (inner boundaries are passed over)
                    if (TheParser.GetNextTagName().equals("outerBoundaryIs") && TheParser.GetNextTagName().equals("LinearRing")) {
                        // Loop through the ring's tags
                        while (TheParser.HasContentInTag()) {
                            // Coordinates?
                            if (TheParser.GetNextTagName().equals("coordinates")) {
                                // "longitude,latitude[,altitude]" tuples separated by white space
                                String[] Tuples = TheParser.GetContent().split("\\s+");
                                double[] Xs = new double[Tuples.length];
                                double[] Ys = new double[Tuples.length];
                                for (int i=0; i<Tuples.length; i++) {
                                    Xs[i] = STStringUtil.ParseDouble(Tuples[i].split(",")[0],false);
                                    Ys[i] = STStringUtil.ParseDouble(Tuples[i].split(",")[1],false);
                                }
                                // The ring's last tuple repeats its first, which NewPolygon adds itself
                                if (TheLayer instanceof STLayerVectors) ((STLayerVectors) TheLayer).SetGeometry(Row, STJTSUtil.NewPolygon(Xs, Ys, 0, Tuples.length-1));
                            }
                            // Jump past the end coordinates tag
                            TheParser.JumpPastEndTag();
                        }
                        // Jump past the end ring tag
                        TheParser.JumpPastEndTag();
                    }
                    // Jump past the end boundary tag
                    TheParser.JumpPastEndTag();
                }
            }
            // Jump to the end tag
            TheParser.JumpPastEndTag();
        }
    }
    
    // This routine loads the placemarks from a KML string
    private void LoadFromKMLString (String TheString, STLayerVectors TheLayer, int DescriptionIndex) throws Exception {
                // Create a new xml parser
        STXMLParser TheParser = new STXMLParser(TheString);
        // Skip the first tag
        TheParser.SkipFirstTag();
        // Get the next tag
        String TagName = TheParser.GetNextTagName();
        // It has to be a kml tag
        if (TagName.equals("kml")) {
            // The document tag
            TagName = TheParser.GetNextTagName();
            // The next tag has to be documents
            if (TagName.equals("Document")) {    
                // Loop through the tags
                while (TheParser.HasContentInTag()) {
                    // Get the next tag
                    TagName = TheParser.GetNextTagName();
                    // Placemark directly in the document
                    if (TagName.equals("Placemark")) GetContentFromPlaceMark (TheParser, TheLayer, DescriptionIndex);
                    // Folders can hold placemarks too
                    else if (TagName.equals("Folder")) {
                        // Loop through the subtags
                        while (TheParser.HasContentInTag()) {
                            // Get the next tag
                            TagName = TheParser.GetNextTagName();
                            // Get the content
                            if (TagName.equals("Placemark")) GetContentFromPlaceMark (TheParser, TheLayer, DescriptionIndex);
                            // Jump past the end tag
                            TheParser.JumpPastEndTag();
                        }
                    }
                    // Jump to the end of the end tag
                    TheParser.JumpPastEndTag();
                }
            // Or a single placemark tag
            } else if (TagName.equals("Placemark")) {    
                // Get the content
                GetContentFromPlaceMark (TheParser, TheLayer, DescriptionIndex);
            }
            // Jump to the end of the end tag
            TheParser.JumpPastEndTag();
        // Need the kml tag
        } else throw new Exception ("Sorry, this file does not have a kml tag as the first tag");
    }
    
    // Load from a KML file
    public void LoadFromKMLFile (String TheFilePath, STLayerVectors TheLayer, int DescriptionIndex) throws Exception {
        // Get the extension
        String Extension = STFileUtil.GetFileExtension(TheFilePath);
        // Is it an kml file?
        if (!Extension.equals("kml")) throw new Exception ("Sorry, we can only load from files with an 'kml' (Keyhole Markup Language) format");
        // Load all the text as a string
        String Text = STFileText.LoadString(TheFilePath, STFileText.CHARSET.ASCII);
        // Load it
        LoadFromKMLString(Text, TheLayer, DescriptionIndex);
    }   

    // Set up the extra panels for the save panel
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        // Add the settings from super
        super.AddSettingsPanels(TheDialog);
        // Save mode?
        if (GetMode() == STIO.MODE.SAVE) TheDialog.AddTabPanel("Settings", new STFileKMLPanel(),true);
    }

    // Return the input classes for this file handler
    @Override
    public Class [] GetInputClasses(int Index) throws Exception {
        // Both layer kinds can be saved; point layers take the separate branch in SaveToFile that
        // writes Point elements.
        Class [] Result = {STLayerVectors.class, STLayerPoint.class };
        return Result;
    }

    // Return the output classes for this file handler and input index
    @Override
    public Class [] GetOutputClasses(int Index) throws Exception {
        // Loading always fills the layer passed to LoadFromFile; these are the classes offered as
        // load targets.
        Class [] Result = null;
        Result = new Class [] { STLayerRegions.class, STLayerPoint.class };
        return Result;
    }
    
    // Return information about the file formats handled by this file handler
    @Override
    public STFileFormatter[] GetFileFormats(Class TheClass) throws Exception {
        return TheFileFormats;
    }

    // Saving files does have a dialog
    @Override
    public boolean HasSaveDialog () {
        return true;
    }

    // Return some information about a file
    @Override
    public String LoadInformationFromFile() throws Exception {
        // Resulting information
        String Result = "";
        // Return the result
        return Result;
    }

    // Load from actual file
    @Override
    public void LoadFromFile(STBase TheContent) throws Exception {
        // Get the file path
        String TheFilePath = GetPath();
        // Start with open
        StartProgress ("Loading the file", "");
        // Protect against errors
        try {
            // Vector layers
            if (TheContent instanceof STLayerVectors) {
                // Setting up
                UpdateProgress("Setting up to read",0,4,0);
                // Get the layer as something we understand
                STLayerVectors TheLayer = (STLayerVectors) TheContent;
                // Create a new table for the layer
                STTable TheTable = new STTable();
                // Add the name and description columns
                int NameIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.STRING, "Name");
                // The description index goes only to the loader as a parameter, while the name
                // index is kept in the field, because GetContentFromPlaceMark reads the name
                // column from NameColumnIndex.
                int DescriptionIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.STRING, "Description");
                // Set the table
                TheLayer.SetTable(TheTable);
                // Save it in this process component
                SetNameColumnIndex(NameIndex);
                // Load if from the file
                LoadFromKMLFile(TheFilePath, TheLayer, DescriptionIndex);
                // A regions layer without placemark points holds polygonal areas
                if ((TheLayer instanceof STLayerRegions) && (((STLayerRegions) TheLayer).GetRegionType() == null)) ((STLayerRegions) TheLayer).SetRegionType(STRegion.TYPE.ELEMENTS);
            }             
        } finally {
            // The progress display is closed even when parsing or the extension check throws.
            EndProgress();
        }
    }

    // Save the layer to a file
    @Override
    public void SaveToFile(STBase TheContent) throws Exception {
        // Get the file path
        String TheFilePath = GetPath();
        // Start with open
        StartProgress ("Saving the file", "");
        // Protect against errors
        try {
            // Is the content a layer?
            if (!(TheContent instanceof STLayer)) throw new Exception ("Sorry, only vector layers are supported currently");
            // Get it as a layer
            STLayer TheLayer = (STLayer) TheContent;
            // Get the table
            STTable TheTable = TheLayer.GetTable();
            // Define the names and description arrays
            String[] TheNames = null;
            // Both arrays stay null when no column was chosen in the settings panel (index -1),
            // and the matching tag is then left out for every feature.
            String[] TheDescriptions = null;
            // Get the names and descriptions?
            if (NameColumnIndex >= 0 && TheTable != null) {
                // Get the name column
                STColumn TheNameColumn = TheTable.GetColumn(NameColumnIndex);
                // Get the array from it
                TheNames = TheNameColumn.GetStringArray();
            }
            // Get the descriptions
            if (DescriptionColumnIndex >= 0 && TheTable != null) {
                // Get the column
                STColumn TheColumn = TheTable.GetColumn(DescriptionColumnIndex);
                // Get the values
                TheDescriptions = TheColumn.GetStringArray();
            }
            // Get the number of features
            int NumFeatures = TheLayer.GetNumFeatures();
            // Open the file for writing
            FileWriter TheFileWriter = new FileWriter (TheFilePath);
            // Get the output stream
            BufferedWriter TheBufferedWriter = new BufferedWriter (TheFileWriter);
            // Write out the stuff
            TheBufferedWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            // The namespace string has to match the KML 2.2 schema exactly or readers may not
            // treat the file as KML.
            TheBufferedWriter.write("<kml xmlns='http://www.opengis.net/kml/2.2'>\n");
            TheBufferedWriter.write(" <Document>\n");
            // Points layer?
            if (TheContent instanceof STLayerPoint) {
                // Get the layer better
                STLayerPoint ThePointLayer = (STLayerPoint) TheContent;
                // Loop through the features
                for (int FeatureIndex=0; FeatureIndex<NumFeatures; FeatureIndex++) {
                    // Update the progress
                    UpdateProgress ("Writing feature "+FeatureIndex+" of "+NumFeatures, 0, NumFeatures, FeatureIndex);
                    // Write the placemark start
                    TheBufferedWriter.write("  <Placemark>\n");
                    // Save the name?
                    if (TheNames != null && TheNames[FeatureIndex] != null) TheBufferedWriter.write ("   <name>"+Escape(TheNames[FeatureIndex])+"</name>\n");
                    // Save the description
                    if (TheDescriptions != null && TheDescriptions[FeatureIndex] != null) TheBufferedWriter.write ("   <description>"+Escape(TheDescriptions[FeatureIndex])+"</description>\n");
                    // Get the coordinate
                    Coordinate TheCoordinate = ThePointLayer.GetCoordinate(FeatureIndex);
                    // Start the point
                    TheBufferedWriter.write ("   <Point>\n");
                    // Coordinates entry
                    TheBufferedWriter.write ("    <coordinates>"+TheCoordinate.x+","+TheCoordinate.y+",0</coordinates>\n");
                    // Done with this point
                    TheBufferedWriter.write ("   </Point>\n");
                    // Placemark end
                    TheBufferedWriter.write("  </Placemark>\n");
                }
            // Any other vector layer
            } else if (TheContent instanceof STLayerVectors) {
                // Setting up
                UpdateProgress("Setting up to read",0,4,0);
                // Get the layer as something we understand
                STLayerVectors TheLayerGeometry = (STLayerVectors) TheContent;
                // Loop through the features
                for (int FeatureIndex=0; FeatureIndex<NumFeatures; FeatureIndex++) {
                    // Update the progress
                    UpdateProgress ("Writing feature "+FeatureIndex+" of "+NumFeatures, 0, NumFeatures, FeatureIndex);
                    // Write the placemark start
                    TheBufferedWriter.write("  <Placemark>\n");
                    // Save the name?
                    if (TheNames != null && TheNames[FeatureIndex] != null) TheBufferedWriter.write ("   <name>"+Escape(TheNames[FeatureIndex])+"</name>\n");
                    // Save the description
                    if (TheDescriptions != null && TheDescriptions[FeatureIndex] != null) TheBufferedWriter.write ("   <description>"+Escape(TheDescriptions[FeatureIndex])+"</description>\n");
                    // Get the region
                    STRegion TheRegion = TheLayerGeometry.GetRegion(FeatureIndex);
                    // Need a generic one
                    if (TheRegion.GetType() != STRegion.TYPE.ELEMENTS) throw new Exception ("Sorry, we need to add support for other region types to STFileKML");
                    // Get the number of areas
                    int NumAreas = TheRegion.GetNumAreas();
                    // Loop through the areas
                    for (int i=0; i<NumAreas; i++) {
                        // Start the polygon
                        TheBufferedWriter.write ("   <Polygon>\n");
                        // Relative to the ground
                        TheBufferedWriter.write ("    <altitudeMode>relativeToGround</altitudeMode>\n");
                        // The coordinates
                        TheBufferedWriter.write ("    <outerBoundaryIs>\n");
                        // Each area is written as a single outer ring; only ring 0 of area i is
                        // read below, so any inner rings are not saved.
                        TheBufferedWriter.write ("     <LinearRing>\n");
                        TheBufferedWriter.write ("      <coordinates>\n");
                        // Get the coordinates
                        double [] Xs = TheRegion.GetCoordinateValuesInPoly(i, 0, 0);
                        // The last argument picks the axis, 0 for x and 1 for y; the two arrays
                        // are read as parallel arrays of the same length.
                        double [] Ys = TheRegion.GetCoordinateValuesInPoly(i, 0, 1);
                        // Loop through the coordinates
                        for (int j=0; j<Xs.length; j++) {
                            // Target the WGS84 system?
                            if (Xs[j] > 1000 || Ys[j] > 1000) throw new Exception ("Sorry, KML only supports data in WGS 84, Geographic spatial reference");
                            // Write the coordinate
                            TheBufferedWriter.write ("    "+Xs[j]+","+Ys[j]+",0\n");
                        }
                        // Close out the coordinates
                        TheBufferedWriter.write ("      </coordinates>\n");
                        TheBufferedWriter.write ("     </LinearRing>\n");
                        TheBufferedWriter.write ("    </outerBoundaryIs>\n");
                        // Polygon end
                        TheBufferedWriter.write ("   </Polygon>\n");
                    }
                    // Placemark end
                    TheBufferedWriter.write("  </Placemark>\n");
                }
            }
            // These closing tags are reached only when no feature threw; a throw before the close
            // calls leaves the writers open and the file partial.
            TheBufferedWriter.write(" </Document>\n");
            TheBufferedWriter.write("</kml>\n");
            // Close the streams
            TheBufferedWriter.close();
            // Closing the BufferedWriter already flushes and closes the FileWriter it wraps, so
            // the second close does nothing more.
            TheFileWriter.close();
        } finally {
            EndProgress();
        }
    }

    // Constructor
    public STFileKML () throws Exception {
        // This name is the one shown for the handler.
        SetName("KML File Handler");
    }

    // The text with the XML special characters written as entities, the ampersand first
    private static String Escape (String Text) {
        return Text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // The column index accessors
    public void SetNameColumnIndex (int New) {NameColumnIndex = New;}
    /**
     * -1 means no name column, and neither the loader nor the saver uses the column then.
     */
    public int GetNameColumnIndex () {return NameColumnIndex;}
    /**
     * Set from the panel as the combo index minus one, so -1 means "<None>".
     */
    public void SetDescriptionColumnIndex (int New) {DescriptionColumnIndex = New;}
    public int GetDescriptionColumnIndex () {return DescriptionColumnIndex;}
}
