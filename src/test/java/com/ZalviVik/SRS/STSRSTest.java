package com.ZalviVik.SRS;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Define, change and remove SRS, the EPSG tables behind them, .prj files and the Projection Explorer.
 */
public class STSRSTest {

    // Define SRS by an EPSG code: the projection comes from the EPSG tables
    @Test
    public void DefineSRSFromEPSGCode() throws Exception {
        STSRS TheSRS = STSRS.NewEPSG(26913);
        assertEquals(26913, TheSRS.GetEPSGCode());
        // 4269 is the geographic system under 26913.
        assertEquals(4269, ((STGCS_EPSG)TheSRS.GetGCS()).GetEPSGCode());
        STPCSValues TheValues = TheSRS.GetProjectionSystem().GetPCSValues();
        assertEquals("NAD83 / UTM zone 13N", TheValues.GetPCSName());
        assertEquals("Transverse Mercator", TheValues.GetProjectionMethodName());
        // UTM zone n is centred on -183 + 6n degrees: -183 + 78 = -105 for zone 13.
        assertEquals(-105.0, TheValues.GetParameterAsDouble(STProjectionParameter.PARAMETER.LONGITUDE_OF_ORIGIN), 1e-9);
        assertEquals(0.9996, TheValues.GetParameterAsDouble(STProjectionParameter.PARAMETER.SCALE_FACTOR), 1e-9);
        assertSame(STLinearUnit.METER, TheValues.GetLinearUnits());
        // a geographic code gives a GCS and no projection (Remove SRS's projection)
        TheSRS.SetEPSGCode(4267);
        assertNull(TheSRS.GetProjectionSystem());
        assertEquals(STGCS.NAD27, TheSRS.GetGCS());
    }

    // A scene's extent set to its reference system: for WGS 84 / UTM zone 13N, the EPSG area of
    // use gives eastings from about 166 to 834 km and northings from 0 to about 9329 km
    @Test
    public void SceneExtentFromEPSGCode() throws Exception {
        com.ZalviVik.Scene.STScene TheScene = new com.ZalviVik.Scene.STScene();
        TheScene.SetRefSystem(STSRS.NewEPSG(32613));
        TheScene.SetExtentType(com.ZalviVik.Item.STItemBox.EXTENT.REFERENCE_SYSTEM);
        com.ZalviVik.Base.STBounds Extent = TheScene.GetExtent();
        assertEquals(166021.4, Extent.GetXMin(), 1.0);
        assertEquals(833978.6, Extent.GetXMax(), 1.0);
        assertEquals(0.0, Extent.GetYMin(), 1.0);
        assertEquals(9329005.2, Extent.GetYMax(), 1.0);
    }

    // A scene's extent set to its reference system: Google Mercator spans the whole world, about
    // 20037508 m each way from 0 in both x and y
    @Test
    public void SceneExtentFromGoogleMercator() throws Exception {
        com.ZalviVik.Scene.STScene TheScene = new com.ZalviVik.Scene.STScene();
        TheScene.SetRefSystem(STSRS.NewGoogleMercator());
        TheScene.SetExtentType(com.ZalviVik.Item.STItemBox.EXTENT.REFERENCE_SYSTEM);
        com.ZalviVik.Base.STBounds Extent = TheScene.GetExtent();
        // pi * 6378137 = 20037508.34, half the equator on the WGS 84 sphere.
        assertEquals(-20037508.34, Extent.GetXMin(), 1.0);
        assertEquals(20037508.34, Extent.GetXMax(), 1.0);
        assertEquals(-20037508.34, Extent.GetYMin(), 1.0);
        assertEquals(20037508.34, Extent.GetYMax(), 1.0);
    }

    // Change SRS: WGS 84 longitude/latitude to UTM zone 13N and back, checked against known values
    @Test
    public void ChangeSRS() throws Exception {
        STSRS Geographic = STSRS.NewGeographic(STGCS.WGS_84);
        STSRS UTM = STSRS.NewEPSG(32613);
        // -105 is zone 13's central meridian, so the easting equals the false easting of 500000.
        double[] Projected = STProjectorManager.Project(-105.0, 40.0, Geographic, UTM);
        assertEquals(500000.0, Projected[0], 0.01);
        assertEquals(4427757.22, Projected[1], 0.5);
        // Projecting back must land within 1e-7 degrees of the start.
        double[] Back = STProjectorManager.Project(Projected[0], Projected[1], UTM, Geographic);
        assertEquals(-105.0, Back[0], 1e-7);
        assertEquals(40.0, Back[1], 1e-7);
        // US survey feet: NAD83 Colorado Central (ftUS), false origin 37 50'N 105 30'W at 3000000, 1000000 ftUS
        double[] Feet = STProjectorManager.Project(-105.5, 37.0 + 50.0 / 60.0, STSRS.NewGeographic(STGCS.NAD83), STSRS.NewEPSG(2232));
        assertEquals(3000000.0, Feet[0], 1.0);
        assertEquals(1000000.0, Feet[1], 1.0);
    }

    // Change SRS of a point layer: the manager's process projects the points and sets the layer's SRS
    @Test
    public void ChangeSRSOfLayer() throws Exception {
        com.ZalviVik.Scene.STLayerPoint TheLayer = new com.ZalviVik.Scene.STLayerPoint();
        TheLayer.SetNumFeatures(2);
        // Points are given as longitude, then latitude.
        TheLayer.SetPoint(0, -105.0, 40.0);
        TheLayer.SetPoint(1, -104.0, 41.0);
        TheLayer.SetRefSystem(STSRS.NewGeographic(STGCS.WGS_84));
        STProjectorManager.ProjectTo(TheLayer, STSRS.NewEPSG(32613));
        assertEquals(500000.0, TheLayer.GetPoint(0)[0], 0.01);
        assertEquals(4427757.22, TheLayer.GetPoint(0)[1], 0.5);
        // -104 is one degree east of the central meridian, about 84 km east at 41 N.
        assertEquals(584102.0, TheLayer.GetPoint(1)[0], 1.0);
        assertEquals(32613, TheLayer.GetRefSystem().GetEPSGCode());
    }

    // Change SRS of a scene with a raster that has a no-data cell: the no-data stays no-data and
    // the other cells keep their values
    @Test
    public void ChangeSRSOfRasterWithNoData() throws Exception {
        com.ZalviVik.Raster.STRaster TheRaster = new com.ZalviVik.Raster.STRaster(com.ZalviVik.Raster.STRaster.DATA_TYPE.FLOAT32, 4, 3, 1);
        // 4 x 3 pixels of 0.01 degrees, top left at (-105.04, 40.03).
        TheRaster.SetBounds(new com.ZalviVik.Base.STBounds(-105.04, 40.03, 0.04, -0.03));
        TheRaster.Allocate();
        TheRaster.SetupMask(255);
        // Values 1 to 12 row by row, never the -9999 used below to spot no-data.
        for (int y = 0; y < 3; y++) for (int x = 0; x < 4; x++) TheRaster.SetSample(x, y, 0, 4 * y + x + 1);
        TheRaster.SetPixelMask(1, 1, 0, true);
        com.ZalviVik.Scene.STLayerRaster TheLayer = new com.ZalviVik.Scene.STLayerRaster();
        TheLayer.SetRaster(TheRaster);
        com.ZalviVik.Scene.STScene TheScene = new com.ZalviVik.Scene.STScene();
        TheScene.InsertContentAtEnd(TheLayer);
        TheScene.SetRefSystem(STSRS.NewGeographic(STGCS.WGS_84));
        STProjectorManager.ProjectTo(TheScene, STSRS.NewEPSG(32613));
        com.ZalviVik.Raster.STRaster Projected = TheLayer.GetRaster();
        int NoData = 0;
        for (int y = 0; y < Projected.GetHeightInPixels(); y++)
            for (int x = 0; x < Projected.GetWidthInPixels(); x++) {
                // -9999 is returned only where a cell has no data. Every real value must stay at
                // least 1.
                double Value = Projected.GetSample(x, y, 0, -9999);
                if (Value == -9999) NoData++;
                else assertTrue(x + "," + y + ": " + Value, Value >= 1);
            }
        assertTrue(NoData > 0);
        // The top-left and bottom-right cells keep their first and last values, 1 and 12.
        assertEquals(1, Projected.GetSample(0, 0, 0, -9999), 0.01);
        assertEquals(12, Projected.GetSample(Projected.GetWidthInPixels() - 1, Projected.GetHeightInPixels() - 1, 0, -9999), 0.01);
    }

    // Change SRS of a raster between two geographic systems: no projection is needed and the
    // cells keep their values
    @Test
    public void ChangeSRSOfGeographicRasterKeepsItsCells() throws Exception {
        com.ZalviVik.Raster.STRaster TheRaster = new com.ZalviVik.Raster.STRaster(com.ZalviVik.Raster.STRaster.DATA_TYPE.FLOAT32, 4, 3, 1);
        TheRaster.SetBounds(new com.ZalviVik.Base.STBounds(-105.04, 40.03, 0.04, -0.03));
        TheRaster.Allocate();
        for (int y = 0; y < 3; y++) for (int x = 0; x < 4; x++) TheRaster.SetSample(x, y, 0, 4 * y + x + 1);
        TheRaster.SetRefSystem(STSRS.NewGeographic(STGCS.WGS_84));
        STProjectorManager.ProjectTo(TheRaster, STSRS.NewGeographic(STGCS.WGS_84));
        // Between two geographic systems the raster keeps its 4 columns.
        assertEquals(4, TheRaster.GetWidthInPixels());
        assertEquals(1, TheRaster.GetSample(0, 0, 0, -9999), 0.01);
        assertEquals(12, TheRaster.GetSample(3, 2, 0, -9999), 0.01);
    }

    // .prj files: written as WKT with the EPSG authority and read back to the same system
    @Test
    public void PRJRoundTrip() throws Exception {
        File TheFile = File.createTempFile("utm", ".prj");
        STFilePRJ.Save(STSRS.NewEPSG(32613), TheFile.getPath());
        String Text = new String(Files.readAllBytes(TheFile.toPath())).trim();
        assertTrue(Text, Text.startsWith("PROJCS[\"WGS 84 / UTM zone 13N\""));
        assertTrue(Text, Text.contains("PARAMETER[\"Central_Meridian\",-105.0]"));
        // The trailing AUTHORITY gives Load the code 32613 back.
        assertTrue(Text, Text.endsWith("AUTHORITY[\"EPSG\",32613]]"));
        STSRS Loaded = new STSRS();
        STFilePRJ.Load(TheFile.getPath(), Loaded);
        assertEquals(32613, Loaded.GetEPSGCode());
        TheFile.delete();
    }

    // An Esri .prj without an authority is matched by its standard name
    @Test
    public void PRJWithoutAuthority() throws Exception {
        STSRS TheSRS = new STSRS();
        // There is no AUTHORITY here. The name NAD_1983_UTM_Zone_12N must lead to 26912, whose
        // central meridian is -183 + 72 = -111.
        STFilePRJ.SetSRSFromString("PROJCS[\"NAD_1983_UTM_Zone_12N\",GEOGCS[\"GCS_North_American_1983\",DATUM[\"D_North_American_1983\","
            + "SPHEROID[\"GRS_1980\",6378137.0,298.257222101]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]],"
            + "PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"False_Easting\",500000.0],PARAMETER[\"False_Northing\",0.0],"
            + "PARAMETER[\"Central_Meridian\",-111.0],PARAMETER[\"Scale_Factor\",0.9996],PARAMETER[\"Latitude_Of_Origin\",0.0],UNIT[\"Meter\",1.0]]", TheSRS);
        assertSame(STGCS.NAD83, TheSRS.GetGCS());
        assertTrue(TheSRS.GetProjectionSystem() instanceof STUTM);
        assertEquals(26912, TheSRS.GetEPSGCode());
    }

    // An Esri state plane .prj whose zone name has a capital I (New York Long Island) is found as
    // that zone, not read as a Roman numeral
    @Test
    public void PRJStatePlaneLongIsland() throws Exception {
        STSRS TheSRS = new STSRS();
        STFilePRJ.SetSRSFromString("PROJCS[\"NAD_1983_StatePlane_New_York_Long_Island_FIPS_3104_Feet\",GEOGCS[\"GCS_North_American_1983\","
            + "DATUM[\"D_North_American_1983\",SPHEROID[\"GRS_1980\",6378137.0,298.257222101]],PRIMEM[\"Greenwich\",0.0],"
            + "UNIT[\"Degree\",0.0174532925199433]],PROJECTION[\"Lambert_Conformal_Conic\"],PARAMETER[\"False_Easting\",984250.0],"
            + "PARAMETER[\"False_Northing\",0.0],PARAMETER[\"Central_Meridian\",-74.0],PARAMETER[\"Standard_Parallel_1\",40.66666666666666],"
            + "PARAMETER[\"Standard_Parallel_2\",41.03333333333333],PARAMETER[\"Latitude_Of_Origin\",40.16666666666666],"
            + "UNIT[\"Foot_US\",0.3048006096012192]]", TheSRS);
        assertTrue(TheSRS.GetProjectionSystem() instanceof STStatePlane);
        assertEquals(2263, TheSRS.GetEPSGCode());
    }

    // An Esri .prj on WGS 84 whose name is shorter than the "WGS_1984_" prefix loads as its PCS values
    @Test
    public void PRJWithShortNameOnWGS84() throws Exception {
        STSRS TheSRS = new STSRS();
        // "Robinson" has 8 characters and "WGS_1984_" has 9, so the name cannot carry that prefix.
        STFilePRJ.SetSRSFromString("PROJCS[\"Robinson\",GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\","
            + "SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]],"
            + "PROJECTION[\"Robinson\"],PARAMETER[\"False_Easting\",0.0],PARAMETER[\"False_Northing\",0.0],"
            + "PARAMETER[\"Central_Meridian\",0.0],UNIT[\"Meter\",1.0]]", TheSRS);
        assertSame(STGCS.WGS_84, TheSRS.GetGCS());
        assertEquals("Robinson", TheSRS.GetProjectionSystem().GetPCSValues().GetPCSName());
    }

    // PCS values from a .prj with an unknown name are projected from their method and parameters
    @Test
    public void ProjectPCSValues() throws Exception {
        // These are the parameters of UTM zone 13N, so the results must match the ChangeSRS test.
        STSRS TheSRS = new STSRS();
        TheSRS.SetGCS(STGCS.WGS_84);
        STPCSValues TheValues = new STPCSValues();
        TheValues.SetPCSName("Custom");
        TheValues.SetProjectionMethodName("Transverse Mercator");
        TheValues.AddParameter(STProjectionParameter.PARAMETER.LATITUDE_OF_ORIGIN, 0);
        TheValues.AddParameter(STProjectionParameter.PARAMETER.LONGITUDE_OF_ORIGIN, -105);
        TheValues.AddParameter(STProjectionParameter.PARAMETER.SCALE_FACTOR, 0.9996);
        TheValues.AddParameter(STProjectionParameter.PARAMETER.FALSE_EASTING, 500000);
        TheValues.AddParameter(STProjectionParameter.PARAMETER.FALSE_NORTHING, 0);
        TheValues.SetLinearUnits(STLinearUnit.METER);
        TheSRS.SetProjectionSystem(TheValues);
        double[] Projected = STProjectorManager.Project(-105.0, 40.0, STSRS.NewGeographic(STGCS.WGS_84), TheSRS);
        assertEquals(500000.0, Projected[0], 0.01);
        assertEquals(4427757.22, Projected[1], 0.5);
    }

    // State plane systems are found by state and zone in the EPSG tables
    @Test
    public void StatePlane() throws Exception {
        STSRS TheSRS = STSRS.NewStatePlane(STGCS.NAD83, "Colorado", "Central", STLinearUnit.FOOT_US_SURVEY);
        assertEquals(2232, TheSRS.GetEPSGCode());
        // NAD27 California zone 1 is given as the string "1".
        assertEquals(26741, STStatePlane.GetProjectionSystem(STGCS.NAD27, "California", "1", STLinearUnit.FOOT_US_SURVEY).GetPCSEPSGCode());
    }

    // Remove SRS from a scene's Transforms menu, confirmed with OK in the question that follows
    @Test
    public void RemoveSRS() throws Exception {
        // The question must be shown so the timer below can press its OK.
        com.ZalviVik.App.STApp.SetShowDialogs(true);
        com.ZalviVik.Scene.STScene TheScene = new com.ZalviVik.Scene.STScene();
        TheScene.SetRefSystem(STSRS.NewEPSG(32613));
        javax.swing.JMenu Transforms = (javax.swing.JMenu)FindItem(TheScene.GetPopupMenu().getComponents(), "Transforms");
        javax.swing.JMenuItem Remove = (javax.swing.JMenuItem)FindItem(Transforms.getMenuComponents(), "Remove SRS...");
        // the question is modal: OK is pressed once it shows
        javax.swing.Timer TheTimer = new javax.swing.Timer(200, null);
        TheTimer.addActionListener(e -> {
            for (java.awt.Window W : java.awt.Window.getWindows()) {
                // Only showing windows are searched, so an OK on a closed window is never pressed.
                javax.swing.AbstractButton OK = W.isShowing() ? FindButton(W, "OK") : null;
                // The timer stops before the click, so OK is pressed only once.
                if (OK != null) { TheTimer.stop(); OK.doClick(); return; }
            }
        });
        TheTimer.start();
        // invokeAndWait returns only after the question is answered, so the assertion sees the
        // result.
        javax.swing.SwingUtilities.invokeAndWait(() -> Remove.doClick());
        assertNull(TheScene.GetRefSystem());
        // a scene without an SRS offers no Remove SRS
        Transforms = (javax.swing.JMenu)FindItem(TheScene.GetPopupMenu().getComponents(), "Transforms");
        assertNull(FindItem(Transforms.getMenuComponents(), "Remove SRS..."));
    }

    // Define SRS on a scene without one: Specified By EPSG opens the code field, and typing 32613
    // sets WGS 84 / UTM zone 13N
    @Test
    public void DefineSRSSpecifiedByEPSG() throws Exception {
        STProjectorManager TheManager = new STProjectorManager();
        // A null source makes this Define SRS rather than Change SRS.
        TheManager.SetSource(null);
        // A one-element array lets the lambda hand a value back.
        boolean[] Enabled = new boolean[1];
        String Report = InSRSDialog(TheManager, new com.ZalviVik.Scene.STScene(), ThePanel -> {
            ((javax.swing.AbstractButton)Field(ThePanel, "SpecifiedBy_EPSGCode")).doClick();
            javax.swing.JTextField Code = (javax.swing.JTextField)Field(ThePanel, "EPSGCodeTextField");
            Enabled[0] = Code.isEnabled();
            Code.setText("32613");
            // setText fires no key events, so the listeners get a key release by hand.
            for (java.awt.event.KeyListener L : Code.getKeyListeners())
                L.keyReleased(new java.awt.event.KeyEvent(Code, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0, java.awt.event.KeyEvent.VK_3, '3'));
        });
        // An empty report means nothing was reported during the dialog.
        assertEquals("", Report);
        assertTrue(Enabled[0]);
        assertEquals(32613, TheManager.GetDestin().GetEPSGCode());
        assertSame(STGCS.WGS_84, TheManager.GetDestin().GetGCS());
    }

    // Change SRS of a scene in Colorado Central state plane (US survey feet): picking meters in the
    // Linear Units box gives NAD83 / Colorado Central in meters, EPSG 26954
    @Test
    public void ChangeSRSLinearUnits() throws Exception {
        com.ZalviVik.Scene.STScene TheScene = new com.ZalviVik.Scene.STScene();
        TheScene.SetRefSystem(STSRS.NewStatePlane(STGCS.NAD83, "Colorado", "Central", STLinearUnit.FOOT_US_SURVEY));
        STProjectorManager TheManager = new STProjectorManager();
        TheManager.SetSource(TheScene.GetRefSystem());
        String Report = InSRSDialog(TheManager, TheScene,
            ThePanel -> ((javax.swing.JComboBox)Field(ThePanel, "LinearUnitsComboBox")).setSelectedItem(STLinearUnit.METER));
        assertEquals("", Report);
        assertSame(STLinearUnit.METER, TheManager.GetDestin().GetProjectionSystem().GetLinearUnits());
        assertEquals(26954, TheManager.GetDestin().GetEPSGCode());
    }

    // The Projection Explorer finds where Mercator stays within its distortion limits (area at most 5 times)
    @Test
    public void ProjectionExplorer() throws Exception {
        // One-element arrays carry results out of the event-thread lambda.
        STProjectionExplorerDialog[] TheDialog = new STProjectionExplorerDialog[1];
        com.ZalviVik.Base.STBounds[] Bounds = new com.ZalviVik.Base.STBounds[2];
        int[] Countries = new int[1];
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            try {
                TheDialog[0] = new STProjectionExplorerDialog(null, false);
                TheDialog[0].setVisible(true);
                Object ThePanel = Field(TheDialog[0], "ThePanel");
                ((javax.swing.JComboBox)Field(ThePanel, "MethodComboBox")).setSelectedItem("Mercator 1SP");
                ((javax.swing.JButton)Field(ThePanel, "Update")).doClick();
                Bounds[0] = ((com.ZalviVik.Scene.STLayer)Field(ThePanel, "TheProjectedBoundsLayer")).GetBounds();
                // the countries shipped in STData/Countries, drawn in the projection
                Bounds[1] = ((com.ZalviVik.Scene.STLayer)Field(ThePanel, "ProjectedCountryLayer")).GetBounds();
                Countries[0] = ((com.ZalviVik.Scene.STLayer)Field(ThePanel, "ProjectedCountryLayer")).GetNumFeatures();
                TheDialog[0].dispose();
            }
            catch (Exception e) {
                // The exception is wrapped because the lambda cannot throw checked exceptions.
                // invokeAndWait rethrows it, so the test fails.
                throw new RuntimeException(e);
            }
        });
        // all longitudes: x from -pi R to pi R on the WGS 84 sphere
        assertEquals(-Math.PI * 6378137, Bounds[0].GetXMin(), 1.0);
        assertEquals(Math.PI * 6378137, Bounds[0].GetXMax(), 1.0);
        // latitudes up to the area limit, 63.4 degrees (to the 2 degree grid), and as far south
        double Latitude = Math.toDegrees(Math.atan(Math.sinh(Bounds[0].GetYMax() / 6378137)));
        assertEquals(63.4, Latitude, 1.0);
        // The southern limit mirrors the northern one.
        assertEquals(-Bounds[0].GetYMax(), Bounds[0].GetYMin(), 1.0);
        assertEquals(-Math.PI * 6378137, Bounds[1].GetXMin(), 1.0);
        assertEquals(177, Countries[0]);
    }

    /** What a test does with the SRS panel of an open settings dialog. */
    interface PanelAction {
        /**
         * Declared to throw Exception so actions can use Field's reflection.
         */
        void Run(STSRSPanel ThePanel) throws Exception;
    }

    /** Opens TheManager's settings dialog on Input, on the event thread, hands its SRS panel to
     * Action and closes it. Returns what STReport was told meanwhile. */
    static String InSRSDialog(STProjectorManager TheManager, com.ZalviVik.Base.STContent Input, PanelAction Action) throws Exception {
        // STReport is sent to this writer so anything reported during the dialog can be returned.
        java.io.StringWriter Report = new java.io.StringWriter();
        com.ZalviVik.Base.STReport.SetWriter(Report);
        try {
            javax.swing.SwingUtilities.invokeAndWait(() -> {
                try {
                    com.ZalviVik.Settings.STSettingsDialog TheDialog = TheManager.NewSettingsDialog(null, false, true);
                    TheDialog.SetInput(0, Input);
                    TheDialog.setVisible(true);
                    Action.Run(FindPanel(TheDialog));
                    TheDialog.dispose();
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        }
        finally {
            // The writer is reset even when the dialog throws.
            com.ZalviVik.Base.STReport.SetWriter(null);
        }
        return Report.toString();
    }

    /**
     * getDeclaredField sees only fields declared on the object's own class, not inherited ones.
     * Any other name throws NoSuchFieldException.
     */
    static Object Field(Object TheObject, String Name) throws Exception {
        java.lang.reflect.Field TheField = TheObject.getClass().getDeclaredField(Name);
        TheField.setAccessible(true);
        return TheField.get(TheObject);
    }

    /**
     * Searches depth first and returns the first STSRSPanel, or null if there is none.
     */
    static STSRSPanel FindPanel(java.awt.Component Root) {
        if (Root instanceof STSRSPanel) return (STSRSPanel)Root;
        if (Root instanceof java.awt.Container)
            for (java.awt.Component Child : ((java.awt.Container)Root).getComponents()) {
                STSRSPanel Found = FindPanel(Child);
                if (Found != null) return Found;
            }
        return null;
    }

    /**
     * Looks only at the given items, not inside submenus. A JMenu is a JMenuItem, so submenus such
     * as Transforms are found by their text. The text must match exactly, including "...".
     */
    static java.awt.Component FindItem(java.awt.Component[] Items, String Text) {
        for (java.awt.Component TheItem : Items)
            if (TheItem instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem)TheItem).getText().equals(Text)) return TheItem;
        return null;
    }

    static javax.swing.AbstractButton FindButton(java.awt.Component Root, String Text) {
        // Menu items are AbstractButtons too, so they are skipped to press only a real button.
        if (Root instanceof javax.swing.AbstractButton && !(Root instanceof javax.swing.JMenuItem) && Text.equals(((javax.swing.AbstractButton)Root).getText()))
            return (javax.swing.AbstractButton)Root;
        if (Root instanceof java.awt.Container)
            for (java.awt.Component Child : ((java.awt.Container)Root).getComponents()) {
                javax.swing.AbstractButton Found = FindButton(Child, Text);
                if (Found != null) return Found;
            }
        return null;
    }
}
