package com.ZalviVik.StreamFlowSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STContentTree;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Modeling.TestDialogs;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.TestRasters;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.StreamFlow.STSoilType;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.vividsolutions.jts.io.WKTReader;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * SSURGO soil data ("SSURGO Soil Layers..." on a polygon layer): the Files tab takes the soil
 * polygons, a template raster and the SSURGO query results; OK opens the edit dialog, whose
 * Depths tab splits the deepest horizon into layers and shows each map unit's horizons (a click
 * on one shows its information), and whose Soil Types tab finds each layer's dominant soil type
 * and writes the soil rasters.
 */
public class STSSURGOTest {

    /** A query results row: map unit, component, horizon depths in cm, KSat in micrometres/s, texture class. */
    private static String Row(String MapUnit, String Component, int Percent, String Horizon, int Top, int Bottom, double KSat, String Class) {
        return String.join(",", MapUnit, "Sym" + MapUnit, "Unit " + MapUnit, "Consociation", "100", Component, Integer.toString(Percent),
            "Comp" + Component, Component + Horizon, Horizon, "x", "x", Double.toString(KSat), Integer.toString(Top), Integer.toString(Bottom),
            "t" + Horizon, Class.substring(0, 1), Class, "Yes", Class, "0");
    }

    /** The soil type with a colour, as saved from its settings and loaded again. */
    private static STSoilType Colored(STSoilType TheType, File Folder) throws Exception {
        File Saved = new File(Folder, TheType.GetName() + ".js");
        TheType.SaveToSTX(Saved.getPath());
        String Text = new String(Files.readAllBytes(Saved.toPath()));
        Files.write(Saved.toPath(), Text.replaceAll("\"TheColor\"\\s*:\\s*\"?null\"?", "\"TheColor\":\"rgba(200,150,100,255)\"").getBytes());
        STSoilType Result = new STSoilType();
        Result.LoadFromSTXFile(Saved.getPath());
        return Result;
    }

    /**
     * Fills the Files tab of SSURGO Soil Layers on the polygons and a 4x2 template raster with
     * query results of the given rows, and the output Folder, and presses OK: the edit dialog
     * that opens
     */
    private static STSSURGOEditDialog OpenEditDialog(STSSUROSoilLayers TheProcess, STLayerRegions Polygons, File Folder, String... Rows) throws Exception {
        String Query = new File(Folder, "query.csv").getPath();
        Files.write(new File(Query).toPath(), String.join("\n", "mukey,musym,muname,mukind,muacres,cokey,comppct_r,compname,chkey,hzname,a,b,ksat_r,hzdept_r,hzdepb_r,chtgkey,texture,texdesc,rvindicator,texcl,fragvol_r",
            String.join("\n", Rows)).getBytes());

        TheProcess.SetInput(0, Polygons);
        TheProcess.SetInput(1, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[2][4])));
        STSettingsDialog Files = TheProcess.NewSettingsDialog(null, false, true);
        TestDialogs.Show(Files);
        List<STBrowseControl> Paths = TestDialogs.Find(Files, STBrowseControl.class);
        Paths.get(0).SetText(Query);
        Paths.get(1).SetText(Folder.getPath());
        SwingUtilities.invokeAndWait(() -> { try { Files.OKPressed(); } catch (Exception e) { throw new RuntimeException(e); } });

        STSSURGOEditDialog Edit = null;
        for (Window W : Window.getWindows()) if (W instanceof STSSURGOEditDialog && W.isShowing()) Edit = (STSSURGOEditDialog)W;
        return Edit;
    }

    @Test
    public void EditAndInspectMapUnits() throws Exception {
        STReport.SetCommandLineOutput(true);
        STProcess.SetGlobalAsynchronous(false);
        STApp.Initialize(new STContentTree(), STApp.TYPE.APPLICATION);
        STApp.NewProject(true);
        File Folder = Files.createTempDirectory("ssurgo").toFile();
        STApp.GetProject().GetSoilTypes().InsertContentAtEnd(Colored(new STSoilType("Loam", 1, 0.5, 0.45, 0.1, 0.3, 5.4, 11.1), Folder), false);
        STApp.GetProject().GetSoilTypes().InsertContentAtEnd(Colored(new STSoilType("Sand", 2, 5, 0.4, 0.05, 0.1, 4, 12), Folder), false);
        STApp.GetProject().GetSoilTypes().InsertContentAtEnd(Colored(new STSoilType("Bedrock", 3, 0.001, 0.01, 0, 0, 1, 1), Folder), false);

        // map unit 100 (left half) is loam over sand; 200 (right half) is not in the query results
        STLayerRegions Polygons = new STLayerRegions();
        Polygons.SetNumFeatures(2);
        Polygons.SetGeometry(0, new WKTReader().read("POLYGON((0 0, 2 0, 2 2, 0 2, 0 0))"));
        Polygons.SetGeometry(1, new WKTReader().read("POLYGON((2 0, 4 0, 4 2, 2 2, 2 0))"));
        STTable Attributes = new STTable();
        Attributes.InsertColumn(0, STColumn.COLUMN_TYPE.STRING, "MUKEY");
        Attributes.InsertColumn(1, STColumn.COLUMN_TYPE.STRING, "Name");
        Attributes.SetNumRows(2);
        Attributes.SetCell(0, 0, "100");
        Attributes.SetCell(1, 0, "200");
        Attributes.SetCell(0, 1, "100_null");
        Attributes.SetCell(1, 1, "200_null");
        Polygons.SetTable(Attributes);
        STSSUROSoilLayers TheProcess = new STSSUROSoilLayers();
        STSSURGOEditDialog Edit = OpenEditDialog(TheProcess, Polygons, Folder,
            Row("100", "1001", 100, "A", 0, 50, 10, "Loam"), Row("100", "1001", 100, "C", 50, 100, 50, "Sand"));
        assertNotNull(Edit);
        try {
            // the map units: 100 from the query results, 200 as bedrock
            assertEquals(2, TheProcess.GetNumMapUnits());
            STSSUROSoilLayers.MapUnit[] Units = TheProcess.GetMapUnits();
            assertEquals("Sym100", Units[0].MapUnitSymbol);
            assertEquals(2, Units[0].TheComponents[0].NumHorizons);
            assertEquals("Bedrock", Units[1].Name);

            // Depths: the 1 m deepest horizon in four layers
            STSSURGOSoilDepthPanel Depths = TestDialogs.Find(Edit, STSSURGOSoilDepthPanel.class).get(0);
            List<JTextField> Fields = TestDialogs.Find(Depths, JTextField.class);
            for (int i = 0; i < 4; i++) assertEquals(0.25 * (i + 1), Double.parseDouble(Fields.get(i).getText()), 1e-9);

            // a click on the top horizon of map unit 100 shows its information
            STSSURGOMapUnitPanel Horizons = TestDialogs.Find(Depths, STSSURGOMapUnitPanel.class).get(0);
            SwingUtilities.invokeAndWait(() -> Horizons.paint(new BufferedImage(Math.max(1, Horizons.getWidth()), Math.max(1, Horizons.getHeight()), BufferedImage.TYPE_INT_RGB).getGraphics()));
            Rectangle Top = Units[0].TheComponents[0].Horizons[0].DrawnRect;
            SwingUtilities.invokeAndWait(() -> Horizons.dispatchEvent(new MouseEvent(Horizons, MouseEvent.MOUSE_PRESSED, 0, 0,
                (int)Top.getCenterX(), (int)Top.getCenterY(), 1, false, MouseEvent.BUTTON1)));
            STSSURGOInfoDialog Info = null;
            for (Window W : Window.getWindows()) if (W instanceof STSSURGOInfoDialog && W.isShowing()) Info = (STSSURGOInfoDialog)W;
            assertNotNull(Info);
            String Text = TestDialogs.Find(Info, JTextArea.class).get(0).getText();
            final Window InfoDone = Info;
            SwingUtilities.invokeAndWait(() -> InfoDone.dispose());
            for (String Line : new String[]{"Map Unit Key: 100", "Component Percent: 100.0", "Texture Class: loam", "Top Depth (m): 0.0",
                "Bottom Depth (m): 0.5", "KSat: " + (10 / 1e6 * 86400)})
                assertTrue(Line + " in " + Text, Text.contains(Line + "\n"));

            // Soil Types: Calculate All finds loam in the top two layers, sand below, bedrock for 200
            STSSUROSoilTexturePanel Types = TestDialogs.Find(Edit, STSSUROSoilTexturePanel.class).get(0);
            for (JButton B : TestDialogs.Find(Types, JButton.class)) if ("Calculate All".equals(B.getText())) SwingUtilities.invokeAndWait(() -> B.doClick());
            String[] Expected = {"Loam", "Loam", "Sand", "Sand"};
            for (int i = 0; i < 4; i++) {
                assertEquals(Expected[i], Units[0].DominantSoilTypes[i].GetName());
                assertEquals("Bedrock", Units[1].DominantSoilTypes[i].GetName());
            }
            // the map unit's soil type controls show them
            List<JComboBox> Combos = TestDialogs.Find(Types, JComboBox.class);
            assertEquals("Sand", ((STSoilType)Combos.get(3).getSelectedItem()).GetName());
            assertTrue(new File(Folder, "SSURGOResults.json").exists());

            // Create Rasters: one soil type raster per layer over the template's cells
            for (JButton B : TestDialogs.Find(Types, JButton.class)) if ("Create Rasters".equals(B.getText())) SwingUtilities.invokeAndWait(() -> B.doClick());
            STRaster Layer3 = new STRaster();
            STFileManager.LoadFromFile(new File(Folder, "SoilLayer_SoilType3.tif").getPath(), Layer3, false);
            assertArrayEquals(new double[]{2, 2, 3, 3}, TestRasters.Values(Layer3)[0], 0);
            assertTrue(new File(Folder, "SoilLayers_Info.js").exists());
        } finally {
            final Window Done = Edit;
            SwingUtilities.invokeAndWait(() -> Done.dispose());
        }
    }

    // A new project with loam and bedrock soil types, their colours in the folder it returns
    private static File LoamAndBedrockProject(String Prefix) throws Exception {
        STReport.SetCommandLineOutput(true);
        STProcess.SetGlobalAsynchronous(false);
        STApp.Initialize(new STContentTree(), STApp.TYPE.APPLICATION);
        STApp.NewProject(true);
        File Folder = Files.createTempDirectory(Prefix).toFile();
        STApp.GetProject().GetSoilTypes().InsertContentAtEnd(Colored(new STSoilType("Loam", 1, 0.5, 0.45, 0.1, 0.3, 5.4, 11.1), Folder), false);
        STApp.GetProject().GetSoilTypes().InsertContentAtEnd(Colored(new STSoilType("Bedrock", 3, 0.001, 0.01, 0, 0, 1, 1), Folder), false);
        return Folder;
    }

    // One 4 x 2 polygon of map unit 100, its table holding MUKEY and, when asked, the Name 100_null
    private static STLayerRegions PolygonOfMapUnit100(boolean WithName) throws Exception {
        STLayerRegions Polygons = new STLayerRegions();
        Polygons.SetNumFeatures(1);
        Polygons.SetGeometry(0, new WKTReader().read("POLYGON((0 0, 4 0, 4 2, 0 2, 0 0))"));
        STTable Attributes = new STTable();
        Attributes.InsertColumn(0, STColumn.COLUMN_TYPE.STRING, "MUKEY");
        if (WithName) Attributes.InsertColumn(1, STColumn.COLUMN_TYPE.STRING, "Name");
        Attributes.SetNumRows(1);
        Attributes.SetCell(0, 0, "100");
        if (WithName) Attributes.SetCell(0, 1, "100_null");
        Polygons.SetTable(Attributes);
        return Polygons;
    }

    @Test
    public void RockFragmentsAndEditedRockProportionAreKept() throws Exception {
        File Folder = LoamAndBedrockProject("ssurgorock");
        // one map unit, one metre of loam that is 20% rock fragments
        STLayerRegions Polygons = PolygonOfMapUnit100(true);
        STSSUROSoilLayers TheProcess = new STSSUROSoilLayers();
        STSSURGOEditDialog TheEdit = OpenEditDialog(TheProcess, Polygons, Folder,
            Row("100", "1001", 100, "A", 0, 100, 10, "Loam").replaceAll(",0$", ",20"));
        try {
            // Soil Types: Calculate All finds loam with a fifth of rock in each layer
            STSSUROSoilTexturePanel Types = TestDialogs.Find(TheEdit, STSSUROSoilTexturePanel.class).get(0);
            for (JButton B : TestDialogs.Find(Types, JButton.class)) if ("Calculate All".equals(B.getText())) SwingUtilities.invokeAndWait(() -> B.doClick());
            STSSUROSoilLayers.MapUnit Unit = TheProcess.GetMapUnits()[0];
            assertEquals("Loam", Unit.DominantSoilTypes[0].GetName());
            assertEquals(0.2, Unit.FragmentRockProportions[0], 1e-9);

            // the user sets the top layer's rock to a half and presses OK
            List<JTextField> Rock = TestDialogs.Find(Types, JTextField.class);
            assertEquals("0.20", Rock.get(0).getText());
            SwingUtilities.invokeAndWait(() -> { Rock.get(0).setText("0.5"); try { TheEdit.OKPressed(); } catch (Exception e) { throw new RuntimeException(e); } });
            assertEquals(0.5, Unit.FragmentRockProportions[0], 1e-9);
        } finally {
            SwingUtilities.invokeAndWait(() -> TheEdit.dispose());
        }
    }

    @Test
    public void PolygonsWithOnlyAMapUnitKeyGetTheirMapUnits() throws Exception {
        File Folder = LoamAndBedrockProject("ssurgokey");
        // one polygon whose table holds only MUKEY, with neither Name nor ORIG_LABEL
        STLayerRegions Polygons = PolygonOfMapUnit100(false);
        STTable Attributes = Polygons.GetTable();
        STSSUROSoilLayers TheProcess = new STSSUROSoilLayers();
        STSSURGOEditDialog TheEdit = OpenEditDialog(TheProcess, Polygons, Folder, Row("100", "1001", 100, "A", 0, 100, 10, "Loam"));
        try {
            assertEquals(1, TheProcess.GetNumMapUnits());
            assertEquals("100_null", Attributes.GetStringCell(0, Attributes.GetColumnIndexByName("Name")));
        } finally {
            if (TheEdit != null) SwingUtilities.invokeAndWait(() -> TheEdit.dispose());
        }
    }
}
