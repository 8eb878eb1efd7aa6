package com.ZalviVik.FileHandlers;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileSelection;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.vividsolutions.jts.io.WKTReader;

/**
 * Round trips of vector layers (points, polygons) and their attributes through the file formats,
 * and the HTML image map written with an exported image.
 */
public class STVectorFormatsTest {

    static final String[] Names = { "Alpha", "Beta", "Gamma" };

    static void AddTable(STLayer TheLayer) throws Exception {
        STTable TheTable = TheLayer.GetTable();
        TheTable.InsertColumn(0, STColumn.COLUMN_TYPE.STRING, "Name");
        TheTable.InsertColumn(1, STColumn.COLUMN_TYPE.DOUBLE, "Value");
        for (int i = 0; i < 3; i++) {
            TheTable.SetCell(i, 0, Names[i]);
            TheTable.SetCell(i, 1, Double.valueOf(1.25 * (i + 1)));
        }
    }

    static STLayerPoint MakePoints() throws Exception {
        STLayerPoint TheLayer = new STLayerPoint();
        TheLayer.SetNumFeatures(3);
        for (int i = 0; i < 3; i++) TheLayer.SetPoint(i, -105.5 + i, 40.25 + i);
        AddTable(TheLayer);
        return TheLayer;
    }

    static STLayerRegions MakePolygons() throws Exception {
        STLayerRegions TheLayer = new STLayerRegions();
        TheLayer.SetNumFeatures(3);
        for (int i = 0; i < 3; i++)
            TheLayer.SetGeometry(i, new WKTReader().read("POLYGON((" + i + " 0, " + (i + 1) + " 0, " + (i + 1) + " 1, " + i + " 0))"));
        AddTable(TheLayer);
        return TheLayer;
    }

    // Saves and loads with the file manager; with a handler class, in that handler's format, as chosen in the file chooser
    static <T extends STLayer> T RoundTrip(String Extension, STLayer TheLayer, T Loaded, Class Handler) throws Exception {
        File TheFile = File.createTempFile("vector", "." + Extension);
        TheFile.delete();
        if (Handler == STFileKML.class) {
            // KML holds a name and a description, picked from the table in the save settings
            STFileKML TheHandler = (STFileKML)STFileManager.GetFileHandler(com.ZalviVik.Base.STIO.MODE.SAVE, TheFile.getPath(), TheLayer.getClass());
            TheHandler.SetNameColumnIndex(0);
            TheHandler.SetDescriptionColumnIndex(1);
            STFileManager.SaveToFile(TheHandler, TheLayer, false, false);
            STFileManager.LoadFromFile(TheFile.getPath(), Loaded, false);
        }
        else if (Handler == null) {
            STFileManager.SaveToFile(TheFile.getPath(), TheLayer, false);
            STFileManager.LoadFromFile(TheFile.getPath(), Loaded, false);
        }
        else {
            STFileFormatter TheFormat = ((STFileHandler)Handler.newInstance()).GetFileFormats(null)[0];
            STFileManager.SaveToFile(new STFileSelection(TheFile.getPath(), TheFormat).GetFileHandler(), TheLayer, false, false);
            STFileManager.LoadFromFile(new STFileSelection(TheFile.getPath(), TheFormat).GetFileHandler(), Loaded, false, false);
        }
        assertEquals(Extension, 3, Loaded.GetNumFeatures());
        STTable TheTable = Loaded.GetTable();
        int NameColumn = -1, ValueColumn = -1;
        for (int i = 0; i < TheTable.GetNumColumns(); i++) {
            if (TheTable.GetHeading(i).equalsIgnoreCase("Name")) NameColumn = i;
            if (TheTable.GetHeading(i).equalsIgnoreCase(Handler == STFileKML.class ? "Description" : "Value")) ValueColumn = i;
        }
        for (int i = 0; i < 3; i++) {
            assertEquals(Extension, Names[i], TheTable.GetStringCell(i, NameColumn));
            assertEquals(Extension, 1.25 * (i + 1), TheTable.GetDoubleCell(i, ValueColumn), 1e-9);
        }
        return Loaded;
    }

    @Test
    public void PointFormats() throws Exception {
        for (String Extension : new String[] { "geojson", "csv" }) {
            // the X and Y columns of a text table are set on the layer, as in its settings
            STLayerPoint Loaded = new STLayerPoint();
            Loaded.SetXIndex(2);
            Loaded.SetYIndex(3);
            RoundTrip(Extension, MakePoints(), Loaded, null);
            for (int i = 0; i < 3; i++) {
                assertEquals(Extension, -105.5 + i, Loaded.GetPoint(i)[0], 1e-9);
                assertEquals(Extension, 40.25 + i, Loaded.GetPoint(i)[1], 1e-9);
            }
        }
        // KML placemarks load as point geometries of a vector layer
        STLayerRegions FromKML = RoundTrip("kml", MakePoints(), new STLayerRegions(), STFileKML.class);
        assertEquals(-104.5, FromKML.GetGeometry(1).getCoordinate().x, 1e-9);
        assertEquals(41.25, FromKML.GetGeometry(1).getCoordinate().y, 1e-9);
        STLayerPoint Loaded = RoundTrip("shp", MakePoints(), new STLayerPoint(), STShapefile.class);
        assertEquals(-103.5, Loaded.GetPoint(2)[0], 1e-9);
    }

    @Test
    public void PolygonFormats() throws Exception {
        STLayerRegions FromGeoJSON = RoundTrip("geojson", MakePolygons(), new STLayerRegions(), null);
        assertEquals(0.5, FromGeoJSON.GetGeometry(1).getArea(), 1e-9);
        assertEquals(1.0, FromGeoJSON.GetGeometry(0).getEnvelopeInternal().getMaxX(), 1e-9);
        STLayerRegions Loaded = RoundTrip("shp", MakePolygons(), new STLayerRegions(), STShapefile.class);
        assertEquals(0.5, Loaded.GetGeometry(2).getArea(), 1e-9);
    }

    // A KML of polygon placemarks loads as a polygon layer that exports like any other
    @Test
    public void KMLPolygonsExport() throws Exception {
        File TheFile = File.createTempFile("polygons", ".kml");
        STFileKML TheHandler = (STFileKML)STFileManager.GetFileHandler(com.ZalviVik.Base.STIO.MODE.SAVE, TheFile.getPath(), STLayerRegions.class);
        TheHandler.SetNameColumnIndex(0);
        STFileManager.SaveToFile(TheHandler, MakePolygons(), false, false);
        STLayerRegions FromKML = new STLayerRegions();
        STFileManager.LoadFromFile(TheFile.getPath(), FromKML, false);
        assertEquals(com.ZalviVik.Vector.STRegion.TYPE.ELEMENTS, FromKML.GetRegionType());
        File Exported = File.createTempFile("fromkml", ".geojson");
        STFileManager.SaveToFile(Exported.getPath(), FromKML, false);
        STLayerRegions FromGeoJSON = new STLayerRegions();
        STFileManager.LoadFromFile(Exported.getPath(), FromGeoJSON, false);
        assertEquals(3, FromGeoJSON.GetNumFeatures());
        for (int i = 0; i < 3; i++) assertTrue(MakePolygons().GetGeometry(i).equalsTopo(FromGeoJSON.GetGeometry(i)));
    }

    // A name with an ampersand and angle brackets saves as KML that an XML reader reads back
    @Test
    public void KMLNamesWithXMLCharacters() throws Exception {
        File TheFile = File.createTempFile("names", ".kml");
        STLayerPoint TheLayer = MakePoints();
        TheLayer.GetTable().SetCell(0, 0, "Fish & Chips <Bar>");
        STFileKML TheHandler = (STFileKML)STFileManager.GetFileHandler(com.ZalviVik.Base.STIO.MODE.SAVE, TheFile.getPath(), STLayerPoint.class);
        TheHandler.SetNameColumnIndex(0);
        STFileManager.SaveToFile(TheHandler, TheLayer, false, false);
        org.w3c.dom.Document TheDocument = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(TheFile);
        assertEquals("Fish & Chips <Bar>", TheDocument.getElementsByTagName("name").item(0).getTextContent());
    }

    // Export To File in the program's own .js format (SaveToSTX), read back as the settings
    // dialog's Import does (LoadFromSTXFile)
    @Test
    public void OwnJSFormat() throws Exception {
        File TheFile = File.createTempFile("polygons", ".js");
        MakePolygons().SaveToSTX(TheFile.getPath());
        STLayerRegions Loaded = new STLayerRegions();
        Loaded.LoadFromSTXFile(TheFile.getPath());
        assertEquals(3, Loaded.GetNumFeatures());
        for (int i = 0; i < 3; i++) {
            assertEquals(Names[i], Loaded.GetTable().GetStringCell(i, 0));
            assertEquals(1.25 * (i + 1), Loaded.GetTable().GetDoubleCell(i, 1), 1e-9);
            assertTrue(MakePolygons().GetGeometry(i).equalsTopo(Loaded.GetGeometry(i)));
        }
        assertEquals(3, Loaded.GetBounds().GetWidth(), 1e-9);
    }

    // A bare file name saves into the working folder, with no folder to make first
    @Test
    public void OwnJSFormatSavesToABareFileName() throws Exception {
        File TheFile = new File("polygons" + System.nanoTime() + ".js");
        try {
            MakePolygons().SaveToSTX(TheFile.getName());
            STLayerRegions Loaded = new STLayerRegions();
            Loaded.LoadFromSTXFile(TheFile.getName());
            assertEquals(3, Loaded.GetNumFeatures());
        } finally {
            TheFile.delete();
        }
    }

    // A place name with accents is written to the .js file as UTF-8
    @Test
    public void OwnJSFormatWritesAccentedNamesAsUTF8() throws Exception {
        STLayerRegions TheLayer = MakePolygons();
        TheLayer.GetTable().SetCell(1, 0, "S\u00e3o Paulo");
        File TheFile = File.createTempFile("polygons", ".js");
        TheLayer.SaveToSTX(TheFile.getPath());
        String Text = new String(java.nio.file.Files.readAllBytes(TheFile.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(Text, Text.contains("S\u00e3o Paulo"));
    }

    // A date column saved in the .stx settings form reads back day by day
    @Test
    public void STXFormatKeepsADateColumn() throws Exception {
        STLayerPoint TheLayer = MakePoints();
        int When = TheLayer.GetTable().InsertColumn(-1, STColumn.COLUMN_TYPE.DATE, "When");
        for (int i = 0; i < 3; i++) TheLayer.GetTable().SetCell(i, When, new java.util.GregorianCalendar(2020, 0, 10 + i));
        File TheFile = File.createTempFile("points", ".stx");
        TheLayer.SaveToSTX(TheFile.getPath());
        STLayerPoint Loaded = new STLayerPoint();
        Loaded.LoadFromSTXFile(TheFile.getPath());
        for (int i = 0; i < 3; i++)
            assertEquals(10 + i, Loaded.GetTable().GetDateCell(i, When).get(java.util.Calendar.DAY_OF_MONTH));
    }

    // A shapefile saved or opened by its extension (Scene > New Layer > From File...) goes to the
    // OGR handler, the first whose formats hold .shp
    @Test
    public void ShapefileByExtension() throws Exception {
        File TheFile = File.createTempFile("points", ".shp");
        STFileManager.SaveToFile(TheFile.getPath(), MakePoints(), false);
        assertTrue(STFileManager.GetFileHandler(com.ZalviVik.Base.STIO.MODE.LOAD, TheFile.getPath(), STLayer.class) instanceof STFileOGR);
        // saved again onto the same file, with a column of integers, it holds the layer once
        STLayerPoint Counted = MakePoints();
        Counted.GetTable().InsertColumn(2, STColumn.COLUMN_TYPE.INTEGER, "Count");
        for (int i = 0; i < 3; i++) Counted.GetTable().SetCell(i, 2, Integer.valueOf(-5 * i));
        STFileManager.SaveToFile(TheFile.getPath(), Counted, false);
        STLayerPoint Again = new STLayerPoint();
        STFileManager.LoadFromFile(TheFile.getPath(), Again, false);
        assertEquals(3, Again.GetNumFeatures());
        assertEquals(STColumn.COLUMN_TYPE.INTEGER, Again.GetTable().GetColumn(2).GetType());
        assertEquals(-10, Again.GetTable().GetLongCell(2, 2));
        STLayerPoint Points = RoundTrip("shp", MakePoints(), new STLayerPoint(), null);
        assertEquals(-103.5, Points.GetPoint(2)[0], 1e-9);
        assertEquals(42.25, Points.GetPoint(2)[1], 1e-9);
        // a polygon with a hole, a multi-polygon and a triangle
        String[] WKT = { "POLYGON((0 0, 4 0, 4 4, 0 4, 0 0), (1 1, 2 1, 2 2, 1 2, 1 1))",
            "MULTIPOLYGON(((5 0, 6 0, 6 1, 5 0)), ((7 0, 8 0, 8 1, 7 0)))", "POLYGON((0 0, 1 0, 1 1, 0 0))" };
        STLayerRegions Polygons = new STLayerRegions();
        Polygons.SetNumFeatures(3);
        for (int i = 0; i < 3; i++) Polygons.SetGeometry(i, new WKTReader().read(WKT[i]));
        AddTable(Polygons);
        STLayerRegions Loaded = RoundTrip("shp", Polygons, new STLayerRegions(), null);
        for (int i = 0; i < 3; i++) assertTrue(WKT[i], new WKTReader().read(WKT[i]).equalsTopo(Loaded.GetGeometry(i)));
        assertEquals(15, Loaded.GetGeometry(0).getArea(), 1e-9);
        assertEquals(2, Loaded.GetGeometry(1).getNumGeometries());
    }

    // Writes a shapefile of one record of the given shape type (a Z or an M type), from its parts'
    // points (x, y and z or m), with a .dbf beside it, and opens it as a Shapefile
    static STLayerRegions LoadShapefile(int ShapeType, double[][][] Parts) throws Exception {
        File TheFile = File.createTempFile("shapes", ".shp");
        int NumPoints = 0;
        for (double[][] Part : Parts) NumPoints += Part.length;
        int Length = 60 + 4 * Parts.length + 24 * NumPoints;
        java.nio.ByteBuffer Shp = java.nio.ByteBuffer.allocate(108 + Length).putInt(9994).putInt(24, 54 + Length / 2);
        Shp.order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, ShapeType).order(java.nio.ByteOrder.BIG_ENDIAN);
        Shp.putInt(100, 1).putInt(104, Length / 2).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(108, ShapeType).position(144);
        Shp.putInt(Parts.length).putInt(NumPoints);
        for (int i = 0, First = 0; i < Parts.length; First += Parts[i++].length) Shp.putInt(First);
        for (double[][] Part : Parts) for (double[] Point : Part) Shp.putDouble(Point[0]).putDouble(Point[1]);
        Shp.putDouble(0).putDouble(0);
        for (double[][] Part : Parts) for (double[] Point : Part) Shp.putDouble(Point[2]);
        java.nio.file.Files.write(TheFile.toPath(), Shp.array());
        STTable TheTable = new STTable();
        TheTable.InsertColumn(0, STColumn.COLUMN_TYPE.STRING, "Name");
        TheTable.SetNumRows(1);
        new STFileDBase().SaveTable(TheFile.getPath(), TheTable, -1, -1, -1, false);
        STShapefile TheHandler = new STShapefile();
        TheHandler.SetPath(TheFile.getPath());
        STLayerRegions Loaded = new STLayerRegions();
        STFileManager.LoadFromFile(TheHandler, Loaded, false, false);
        return Loaded;
    }

    // A PolyLineZ shapefile of two parts keeps each part's Z values
    @Test
    public void ShapefileLineZ() throws Exception {
        STLayerRegions Loaded = LoadShapefile(13, new double[][][] { { { 0, 0, 10 }, { 1, 0, 11 } }, { { 2, 0, 12 }, { 3, 0, 13 } } });
        assertEquals(3, Loaded.GetRegion(0).GetNumDimensions());
        assertEquals(13, Loaded.GetRegion(0).GetCoordinateValuesInPoly(1, 0, 2)[1], 1e-9);
    }

    // A line layer with Z values saved as a Shapefile reads back with each part's Z values
    @Test
    public void ShapefileLineZSaved() throws Exception {
        STLayerRegions TheLayer = LoadShapefile(13, new double[][][] { { { 0, 0, 10 }, { 1, 0, 11 } }, { { 2, 0, 12 }, { 3, 0, 13 } } });
        STShapefile TheHandler = new STShapefile();
        TheHandler.SetPath(File.createTempFile("saved", ".shp").getPath());
        STFileManager.SaveToFile(TheHandler, TheLayer, false, false);
        STLayerRegions Loaded = new STLayerRegions();
        STFileManager.LoadFromFile(TheHandler, Loaded, false, false);
        assertEquals(13, Loaded.GetRegion(0).GetCoordinateValuesInPoly(1, 0, 2)[1], 1e-9);
    }

    // A PolygonM shapefile loads as polygons
    @Test
    public void ShapefilePolygonM() throws Exception {
        STLayerRegions Loaded = LoadShapefile(25, new double[][][] { { { 0, 0, 1 }, { 0, 1, 2 }, { 1, 1, 3 }, { 0, 0, 1 } } });
        assertEquals(com.ZalviVik.Vector.STRegion.TYPE.ELEMENTS, Loaded.GetRegionType());
    }

    // A layer of multi-points opened from a GeoJSON file and saved as a shapefile keeps its points
    @Test
    public void MultiPointsToShapefile() throws Exception {
        File In = File.createTempFile("stops", ".geojson");
        java.nio.file.Files.write(In.toPath(), ("{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"properties\":{\"Name\":\"Alpha\"},"
            + "\"geometry\":{\"type\":\"MultiPoint\",\"coordinates\":[[-105.5,40.25],[-104.5,41.25]]}}]}").getBytes());
        STLayerRegions Stops = new STLayerRegions();
        STFileManager.LoadFromFile(In.getPath(), Stops, false);
        File Out = File.createTempFile("stops", ".shp");
        STFileManager.SaveToFile(Out.getPath(), Stops, false);
        STLayerRegions Loaded = new STLayerRegions();
        STFileManager.LoadFromFile(Out.getPath(), Loaded, false);
        assertEquals(1, Loaded.GetNumFeatures());
        assertTrue(new WKTReader().read("MULTIPOINT((-105.5 40.25), (-104.5 41.25))").equalsTopo(Loaded.GetGeometry(0)));
    }

    // Multi-points whose last feature holds a single point, saved as a Shapefile as chosen in the
    // file chooser, read back as the same points
    @Test
    public void MultiPointsEndingInAPointToShapefile() throws Exception {
        File In = File.createTempFile("stops", ".geojson");
        java.nio.file.Files.write(In.toPath(), ("{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"properties\":{\"Name\":\"Alpha\"},"
            + "\"geometry\":{\"type\":\"MultiPoint\",\"coordinates\":[[-105.5,40.25],[-104.5,41.25]]}},{\"type\":\"Feature\",\"properties\":{\"Name\":\"Beta\"},"
            + "\"geometry\":{\"type\":\"MultiPoint\",\"coordinates\":[[-103.5,42.25]]}}]}").getBytes());
        STLayerRegions Stops = new STLayerRegions();
        STFileManager.LoadFromFile(In.getPath(), Stops, false);
        File Out = File.createTempFile("stops", ".shp");
        STFileFormatter TheFormat = new STShapefile().GetFileFormats(null)[0];
        STFileManager.SaveToFile(new STFileSelection(Out.getPath(), TheFormat).GetFileHandler(), Stops, false, false);
        STLayerRegions Loaded = new STLayerRegions();
        STFileManager.LoadFromFile(new STFileSelection(Out.getPath(), TheFormat).GetFileHandler(), Loaded, false, false);
        assertEquals(2, Loaded.GetNumFeatures());
        assertTrue(Loaded.GetGeometry(0).toText(), new WKTReader().read("MULTIPOINT((-105.5 40.25), (-104.5 41.25))").equalsTopo(Loaded.GetGeometry(0)));
        assertTrue(Loaded.GetGeometry(1).toText(), new WKTReader().read("POINT(-103.5 42.25)").equalsTopo(Loaded.GetGeometry(1)));
    }

    // Export To File lists the HTML image map among the formats for a polygon layer
    @Test
    public void HTMLImageMapOffered() throws Exception {
        String Names = "";
        for (STFileFormatter TheFormat : STFileManager.GetFileFormatters(STLayerRegions.class, com.ZalviVik.Base.STIO.MODE.SAVE, false))
            Names += TheFormat.GetName() + ",";
        assertTrue(Names, Names.contains("HTML Image Map,"));
    }

    // HTML image map: written beside the image by Export As Raster, with the settings of its Image Map tab
    @Test
    public void HTMLImageMap() throws Exception {
        File TheFile = File.createTempFile("map", ".png");
        STLayerRegions TheLayer = MakePolygons();
        TheLayer.GetTable().InsertColumn(2, STColumn.COLUMN_TYPE.STRING, "Link");
        for (int i = 0; i < 3; i++) TheLayer.GetTable().SetCell(i, 2, "page" + i + ".html?a=1&b=2");
        com.ZalviVik.Transform.STExportAsRaster TheProcess = new com.ZalviVik.Transform.STExportAsRaster();
        TheProcess.SetBounds(new com.ZalviVik.Base.STBounds(0, 1, 3, -1));
        TheProcess.SetWidthInPixels(300);
        TheProcess.SetHeightInPixels(100);
        TheProcess.SetInput(0, TheLayer);
        TheProcess.SetOutputToFile(0, new STFileSelection(TheFile.getPath(), null));
        for (Object[] Setting : new Object[][] { { "OutputImageMap", true }, { "ImageMapLayer", TheLayer },
                { "ImageMapLinkColumnIndex", 2 }, { "ImageMapTitleColumnIndex", 0 } }) {
            java.lang.reflect.Field TheField = TheProcess.getClass().getDeclaredField((String)Setting[0]);
            TheField.setAccessible(true);
            TheField.set(TheProcess, Setting[1]);
        }
        TheProcess.Run(false);
        String HTML = new String(java.nio.file.Files.readAllBytes(new File(TheFile.getPath().replace(".png", ".html")).toPath()));
        assertTrue(HTML, HTML.contains("<img src=\"" + TheFile.getName() + "\" width=\"300\" height=\"100\" usemap=\"#ImageMap\">"));
        assertTrue(HTML, HTML.contains("<map name=\"ImageMap\">"));
        // the triangle (1 0, 2 1, 2 0) in pixels of the 300 by 100 image
        assertTrue(HTML, HTML.contains("coords=\"100,100,200,0,200,100,100,100\" href=\"page1.html?a=1&amp;b=2\" title=\"Beta\"/>"));
        assertEquals(3, HTML.split("<area").length - 1);
    }
}
