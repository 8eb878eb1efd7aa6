package com.ZalviVik.FileHandlers;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;

import ucar.ma2.ArrayFloat;
import ucar.ma2.DataType;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

/**
 * Formats that only load (GPX, DXF, NetCDF), tables (dBase, text) and the ZalviVik (STX) format.
 */
public class STOtherFormatsTest {

    static File Write(String Name, String Text) throws Exception {
        File TheFile = new File(Files.createTempDirectory("formats").toFile(), Name);
        Files.write(TheFile.toPath(), Text.getBytes());
        return TheFile;
    }

    // GPX waypoints load as points (the GPX handler lists no format, so it is used directly)
    @Test
    public void GPX() throws Exception {
        File TheFile = Write("track.gpx", "<?xml version=\"1.0\"?>\n<gpx version=\"1.1\" creator=\"test\">\n"
            + "<wpt lat=\"40.5\" lon=\"-105.25\"><ele>1600.5</ele><name>Camp</name></wpt>\n"
            + "<wpt lat=\"41.5\" lon=\"-104.75\"><ele>1700</ele><name>Lake</name></wpt>\n</gpx>\n");
        STFileGPX TheHandler = new STFileGPX();
        TheHandler.SetPath(TheFile.getPath());
        STLayerPoint TheLayer = new STLayerPoint();
        STFileManager.LoadFromFile(TheHandler, TheLayer, false, false);
        assertEquals(2, TheLayer.GetNumFeatures());
        assertEquals(-104.75, TheLayer.GetPoint(1)[0], 1e-9);
        assertEquals(41.5, TheLayer.GetPoint(1)[1], 1e-9);
        assertEquals(1600.5, TheLayer.GetTable().GetDoubleCell(0, 2), 1e-9);
        assertEquals("Lake", TheLayer.GetTable().GetStringCell(1, 4));
    }

    // DXF lines load as line regions
    @Test
    public void DXF() throws Exception {
        File TheFile = Write("plan.dxf", "0\nSECTION\n2\nENTITIES\n0\nLINE\n8\n0\n10\n1.5\n20\n2.5\n30\n0\n11\n4.0\n21\n6.5\n31\n0\n"
            + "0\nLINE\n8\n0\n10\n0\n20\n0\n30\n0\n11\n3\n21\n4\n31\n0\n0\nENDSEC\n0\nEOF\n");
        STLayerRegions TheLayer = new STLayerRegions();
        STFileManager.LoadFromFile(TheFile.getPath(), TheLayer, false);
        assertEquals(2, TheLayer.GetNumFeatures());
        assertEquals(Math.hypot(2.5, 4.0), TheLayer.GetGeometry(0).getLength(), 1e-9);
        assertEquals(5.0, TheLayer.GetGeometry(1).getLength(), 1e-9);
        assertEquals(6.5, TheLayer.GetGeometry(0).getEnvelopeInternal().getMaxY(), 1e-9);
    }

    // A LINE on a layer named in capitals (group code 8) keeps its coordinates
    @Test
    public void DXFNamedLayer() throws Exception {
        File TheFile = Write("walls.dxf", "0\nSECTION\n2\nENTITIES\n0\nLINE\n8\nWALLS\n10\n1.5\n20\n2.5\n30\n0\n11\n4.0\n21\n6.5\n31\n0\n0\nENDSEC\n0\nEOF\n");
        STLayerRegions TheLayer = new STLayerRegions();
        STFileManager.LoadFromFile(TheFile.getPath(), TheLayer, false);
        assertEquals(1, TheLayer.GetNumFeatures());
        assertEquals(Math.hypot(2.5, 4.0), TheLayer.GetGeometry(0).getLength(), 1e-9);
    }

    // NetCDF: one variable of a file, with its dimensions picked as in the NetCDF settings
    @Test
    public void NetCDF() throws Exception {
        File TheFile = new File(Files.createTempDirectory("netcdf").toFile(), "elev.nc");
        NetcdfFileWriter Writer = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, TheFile.getPath());
        Writer.addDimension(null, "y", 3);
        Writer.addDimension(null, "x", 4);
        Variable Elevation = Writer.addVariable(null, "elevation", DataType.FLOAT, "y x");
        // coordinate variables: rows run from north to south
        Variable Ys = Writer.addVariable(null, "y", DataType.FLOAT, "y");
        Variable Xs = Writer.addVariable(null, "x", DataType.FLOAT, "x");
        Writer.create();
        Writer.write(Ys, ucar.ma2.Array.factory(new float[] { 30, 20, 10 }));
        Writer.write(Xs, ucar.ma2.Array.factory(new float[] { 10, 20, 30, 40 }));
        ArrayFloat.D2 Values = new ArrayFloat.D2(3, 4);
        for (int y = 0; y < 3; y++) for (int x = 0; x < 4; x++) Values.set(y, x, 100 * y + x + 0.25f);
        Writer.write(Elevation, Values);
        Writer.close();

        STFileNetCDF TheHandler = new STFileNetCDF();
        TheHandler.SetPath(TheFile.getPath());
        TheHandler.SetTreePath("Root.Variable.0");
        TheHandler.SetXDimension(1, 0, 1, 4);
        TheHandler.SetYDimension(0, 0, 1, 3);
        STRaster TheRaster = new STRaster();
        STFileManager.LoadFromFile(TheHandler, TheRaster, false, false);
        assertEquals(4, TheRaster.GetWidthInPixels());
        assertEquals(3, TheRaster.GetHeightInPixels());
        assertEquals(203.25, TheRaster.GetSample(3, 2, 0, -1), 1e-6);
        assertEquals(1.25, TheRaster.GetSample(1, 0, 0, -1), 1e-6);
        // the coordinates are cell centres: the bounds run to the cells' edges
        assertEquals(5, TheRaster.GetBounds().GetXMin(), 1e-6);
        assertEquals(35, TheRaster.GetBounds().GetYMax(), 1e-6);
        assertEquals(40, TheRaster.GetBounds().GetWidth(), 1e-6);
        assertEquals(5, TheRaster.GetBounds().GetYMin(), 1e-6);
    }

    // NetCDF: a dimension picked in the file's tree instead of a variable is refused, not read forever
    @Test(timeout = 60000)
    public void NetCDFDimensionPicked() throws Exception {
        File TheFile = new File(Files.createTempDirectory("netcdf").toFile(), "depths.nc");
        NetcdfFileWriter Writer = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, TheFile.getPath());
        Writer.addDimension(null, "x", 4);
        Writer.addVariable(null, "depth", DataType.FLOAT, "x");
        Writer.create();
        Writer.close();

        STFileNetCDF TheHandler = new STFileNetCDF();
        TheHandler.SetPath(TheFile.getPath());
        TheHandler.SetTreePath("Root.Dimension.0");
        try {
            STFileManager.LoadFromFile(TheHandler, new STRaster(), false, false);
            fail("a dimension was read as a raster");
        }
        catch (Exception e) {
            assertTrue(e.toString(), e.toString().contains("select a variable"));
        }
    }

    // Tables: dBase and tab-delimited text round trips
    @Test
    public void Tables() throws Exception {
        for (String Extension : new String[] { "dbf", "txt" }) {
            STTable TheTable = new STTable();
            TheTable.InsertColumn(0, STColumn.COLUMN_TYPE.STRING, "Site");
            TheTable.InsertColumn(1, STColumn.COLUMN_TYPE.INTEGER, "Count");
            TheTable.InsertColumn(2, STColumn.COLUMN_TYPE.DOUBLE, "Depth");
            TheTable.SetNumRows(2);
            for (int i = 0; i < 2; i++) {
                TheTable.SetCell(i, 0, "Well " + i);
                TheTable.SetCell(i, 1, 10 + i);
                TheTable.SetCell(i, 2, Double.valueOf(2.75 * (i + 1)));
            }
            File TheFile = new File(Files.createTempDirectory("table").toFile(), "wells." + Extension);
            STFileManager.SaveToFile(TheFile.getPath(), TheTable, false);
            STTable Loaded = new STTable();
            STFileManager.LoadFromFile(TheFile.getPath(), Loaded, false);
            assertEquals(Extension, 2, Loaded.GetNumRows());
            assertEquals(Extension, "Well 1", Loaded.GetStringCell(1, 0));
            assertEquals(Extension, 11, Loaded.GetDoubleCell(1, 1), 1e-9);
            assertEquals(Extension, 5.5, Loaded.GetDoubleCell(1, 2), 1e-9);
        }
    }

    // A dBase table of 200 rows (a header byte of 128 or more) reads back whole
    @Test
    public void DBaseTableOf200Rows() throws Exception {
        STTable TheTable = new STTable();
        TheTable.InsertColumn(0, STColumn.COLUMN_TYPE.INTEGER, "Count");
        TheTable.SetNumRows(200);
        for (int i = 0; i < 200; i++) TheTable.SetCell(i, 0, i);
        File TheFile = new File(Files.createTempDirectory("table").toFile(), "counts.dbf");
        STFileManager.SaveToFile(TheFile.getPath(), TheTable, false);
        STTable Loaded = new STTable();
        STFileManager.LoadFromFile(TheFile.getPath(), Loaded, false);
        assertEquals(200, Loaded.GetNumRows());
        assertEquals(199, Loaded.GetDoubleCell(199, 0), 1e-9);
    }

    // A dBase table from another program with a text field 253 wide reads the fields after it in
    // place
    @Test
    public void DBaseTableWithA253WideField() throws Exception {
        // dBase III bytes as another program writes them: NOTE C 253, DEPTH N 10.2, SITE C 12
        String[] Names = { "NOTE", "DEPTH", "SITE" };
        char[] Types = { 'C', 'N', 'C' };
        int[] Lengths = { 253, 10, 12 };
        java.nio.ByteBuffer Header = java.nio.ByteBuffer.allocate(32 + 32 * 3 + 1).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        Header.put((byte)3).put((byte)124).put((byte)1).put((byte)1).putInt(1);
        Header.putShort((short)(32 + 32 * 3 + 1)).putShort((short)(1 + 253 + 10 + 12));
        for (int i = 0; i < 3; i++) {
            Header.position(32 + 32 * i);
            Header.put(Names[i].getBytes());
            Header.position(32 + 32 * i + 11);
            Header.put((byte)Types[i]);
            Header.position(32 + 32 * i + 16);
            Header.put((byte)Lengths[i]).put((byte)(i == 1 ? 2 : 0));
        }
        Header.position(32 + 32 * 3);
        Header.put((byte)0x0D);
        java.io.ByteArrayOutputStream Bytes = new java.io.ByteArrayOutputStream();
        Bytes.write(Header.array());
        Bytes.write(String.format(" %-253s%10s%-12s", "Sandy loam over gravel", "12.50", "Well A").getBytes());
        Bytes.write(0x1A);
        File TheFile = new File(Files.createTempDirectory("table").toFile(), "notes.dbf");
        Files.write(TheFile.toPath(), Bytes.toByteArray());
        STTable Loaded = new STTable();
        STFileManager.LoadFromFile(TheFile.getPath(), Loaded, false);
        assertEquals("Sandy loam over gravel", Loaded.GetStringCell(0, 0));
        assertEquals(12.5, Loaded.GetDoubleCell(0, 1), 1e-9);
        assertEquals("Well A", Loaded.GetStringCell(0, 2));
    }

    // A dBase table keeps a name with an accent
    @Test
    public void DBaseTableKeepsAccents() throws Exception {
        STTable TheTable = new STTable();
        TheTable.InsertColumn(0, STColumn.COLUMN_TYPE.STRING, "City");
        TheTable.SetNumRows(1);
        TheTable.SetCell(0, 0, "S\u00e3o Paulo");
        File TheFile = new File(Files.createTempDirectory("table").toFile(), "cities.dbf");
        STFileManager.SaveToFile(TheFile.getPath(), TheTable, false);
        STTable Loaded = new STTable();
        STFileManager.LoadFromFile(TheFile.getPath(), Loaded, false);
        assertEquals("S\u00e3o Paulo", Loaded.GetStringCell(0, 0));
    }

    // A text table with headings loaded from a start row (Subset tab) starts at that data row and
    // holds the rows from there on, with no empty ones
    @Test
    public void TextTableFromStartRow() throws Exception {
        com.ZalviVik.File.STFileText TheHandler = new com.ZalviVik.File.STFileText();
        TheHandler.SetPath(Write("wells.txt", "Site\tDepth\nA\t1\nB\t2\nC\t3\n").getPath());
        TheHandler.SetStartRow(1);
        STTable Loaded = new STTable();
        STFileManager.LoadFromFile(TheHandler, Loaded, false, false);
        assertEquals("Site", Loaded.GetHeading(0));
        assertEquals(2, Loaded.GetNumRows());
        assertEquals("B", Loaded.GetStringCell(0, 0));
        assertEquals("C", Loaded.GetStringCell(1, 0));
    }

    // A text table loaded with the Pipe delimiter splits its lines at the pipes, headings too
    @Test
    public void TextTablePipeDelimited() throws Exception {
        com.ZalviVik.File.STFileText TheHandler = new com.ZalviVik.File.STFileText();
        TheHandler.SetPath(Write("wells.txt", "Site|Depth\nWell A|12.5\nWell B|3.25\n").getPath());
        TheHandler.SetDelimiter(com.ZalviVik.File.STFileText.DELIMITER.PIPE);
        assertArrayEquals(new String[] { "Site", "Depth" }, TheHandler.LoadHeadersFromFile(true));
        STTable Loaded = new STTable();
        STFileManager.LoadFromFile(TheHandler, Loaded, false, false);
        assertEquals(2, Loaded.GetNumColumns());
        assertEquals("Well B", Loaded.GetStringCell(1, 0));
        assertEquals(3.25, Loaded.GetDoubleCell(1, 1), 1e-9);
    }

    // A text table's Subset tab read back when it showed no headings (the table is not being
    // loaded) stores that no column is left out, instead of failing
    @Test
    public void TableSubsetWithoutHeadings() throws Exception {
        com.ZalviVik.File.STFileText TheHandler = new com.ZalviVik.File.STFileText();
        TheHandler.SetMode(com.ZalviVik.Base.STIO.MODE.SAVE);
        com.ZalviVik.File.STFileTablePanel ThePanel = new com.ZalviVik.File.STFileTablePanel();
        ThePanel.SetObject(TheHandler);
        ThePanel.SetSettingsToUI();
        ThePanel.GetSettingsFromUI();
        assertNull(TheHandler.GetColumnsToInclude());
    }

    // The Subset tab's rebuild button lists each of the file's columns once, with no rows left
    // from before
    @Test
    public void TableSubsetRebuildListsEachColumnOnce() throws Exception {
        com.ZalviVik.File.STFileText TheHandler = new com.ZalviVik.File.STFileText();
        TheHandler.SetPath(Write("wells.txt", "Site\tDepth\tYield\nA\t1\t2\n").getPath());
        com.ZalviVik.File.STFileTablePanel ThePanel = new com.ZalviVik.File.STFileTablePanel();
        ThePanel.SetObject(TheHandler);
        ThePanel.SetSettingsToUI();
        com.ZalviVik.VectorTransform.TestLayers.Find(ThePanel, javax.swing.JButton.class).get(0).doClick();
        // Load Subset and one box for each of the three columns
        assertEquals(4, com.ZalviVik.VectorTransform.TestLayers.Find(ThePanel, javax.swing.JCheckBox.class).size());
    }

    // The ZalviVik format keeps any object, here a spatial reference system
    @Test
    public void STX() throws Exception {
        File TheFile = new File(Files.createTempDirectory("stx").toFile(), "utm.stx");
        STFileManager.SaveToFile(TheFile.getPath(), STSRS.NewEPSG(26913), false);
        STSRS Loaded = new STSRS();
        STFileManager.LoadFromFile(TheFile.getPath(), Loaded, false);
        assertEquals(26913, Loaded.GetEPSGCode());
    }

    // The settings dialog's Export and Import write and read an object as JSON (.js, the
    // default of their file chooser); a raster layer keeps its samples
    @Test
    public void ExportAndImportRasterLayerAsJSON() throws Exception {
        STLayerRaster TheLayer = new STLayerRaster();
        TheLayer.SetRaster(STRasterFormatsTest.MakeRaster(STRaster.DATA_TYPE.FLOAT32, 1));
        File TheFile = new File(Files.createTempDirectory("js").toFile(), "elevation.js");
        TheLayer.SaveToSTX(TheFile.getPath());
        STLayerRaster Loaded = new STLayerRaster();
        Loaded.LoadFromSTXFile(TheFile.getPath());
        assertEquals(12.5, Loaded.GetRaster().GetSample(2, 1, 0, -1), 1e-6);
    }
}
