/*
 * These tests drive the program's menus and dialogs the way a user would. They all share one
 * project, which Setup creates once, so each test adds its own scene under Scenes before acting.
 * FindItem finds menu entries by text prefix, and Click presses them on the event thread. Timers
 * are started before the click so they are already polling when the dialog or file chooser opens,
 * and they answer it by pressing buttons or choosing a file. File loading adds layers
 * asynchronously, so those tests poll with sleeps until the layers appear. Reported captures what
 * STReport writes so a test can assert that nothing, or a given message, was reported.
 */
package com.ZalviVik.Scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STContentTree;
import com.ZalviVik.App.STUndo;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Painter.STPainterEdgeDirection;
import com.ZalviVik.Painter.STPainterTest;
import com.ZalviVik.SRS.STGCS;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.Vector.STRegion;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A project's scenes: Scenes > New Scene, Scene > New Layer (graticule and its undo, grid, from a
 * file and again from Recent Layers), Layer > New Painter, and copy and paste of a layer between
 * two scenes.
 */
public class STSceneTest {

    @BeforeClass
    public static void Setup() throws Exception {
        // The application is initialized before any project exists; NewProject then builds the
        // project whose Scenes content every test uses.
        STApp.Initialize(new STContentTree(), STApp.TYPE.APPLICATION);
        STApp.NewProject(true);
    }

    static JMenuItem FindItem(Container TheMenu, String Text) {
        // A JMenu keeps its entries in its popup, so it is read through getMenuComponents; any
        // other container, such as a popup menu, is read through getComponents.
        Component[] Items = (TheMenu instanceof JMenu) ? ((JMenu) TheMenu).getMenuComponents() : TheMenu.getComponents();
        // The first item whose text starts with Text matches, so "Recent Layers" matches however
        // its label ends and a file path matches a recent-layer entry.
        for (Component TheItem : Items)
            if (TheItem instanceof JMenuItem && ((JMenuItem) TheItem).getText().startsWith(Text)) return (JMenuItem) TheItem;
        fail("no menu item " + Text);
        // Only reached after fail has already thrown; it is there to satisfy the compiler.
        return null;
    }

    /**
     * Presses the buttons with the given texts, in order, in the next dialog that shows them, like
     * a user, once it has been showing for a tick (an option pane resets its value when shown).
     */
    public static void PressInNextDialog(String... ButtonTexts) {
        Timer TheTimer = new Timer(200, null);
        // Holds the window in which the first button was seen on an earlier tick. It is a
        // one-element array so the lambda can change it.
        Window[] Seen = new Window[1];
        TheTimer.addActionListener(e -> {
            for (Window W : Window.getWindows()) {
                AbstractButton TheButton = W.isShowing() ? FindButton(W, ButtonTexts[0]) : null;
                // The first time a window shows the button, it is only recorded. The buttons are
                // pressed on a later tick that finds the same window, at least 200 ms after first
                // sight.
                if (TheButton != null && Seen[0] != W) Seen[0] = W;
                else if (TheButton != null) {
                    TheTimer.stop();
                    // Every text is pressed in order in the same window. For example, "Show
                    // Bounds:", "Show Grid:", "OK" toggles two options and then confirms. If a
                    // later text is missing, FindButton returns null and the call throws.
                    for (String Text : ButtonTexts) FindButton(W, Text).doClick();
                    return;
                }
            }
        });
        TheTimer.start();
    }

    static AbstractButton FindButton(Component Root, String Text) {
        // Menu items are AbstractButtons too; they are excluded so a menu entry with the same text
        // cannot be pressed in place of a dialog button. Unlike FindItem, the text must match
        // exactly.
        if (Root instanceof AbstractButton && !(Root instanceof JMenuItem) && Text.equals(((AbstractButton) Root).getText()))
            return (AbstractButton) Root;
        // A depth-first search: the first match in component order is returned, or null if there
        // is none.
        if (Root instanceof Container)
            for (Component Child : ((Container) Root).getComponents()) {
                AbstractButton Found = FindButton(Child, Text);
                if (Found != null) return Found;
            }
        return null;
    }

    /** Picks the file, in the format with the given description, in the next file chooser that shows. */
    static void ChooseInNextFileChooser(File TheFile, String Format) {
        Timer TheTimer = new Timer(200, null);
        TheTimer.addActionListener(e -> {
            for (Window W : Window.getWindows()) {
                // Unlike PressInNextDialog, this acts on the first tick that finds a showing
                // chooser.
                JFileChooser TheChooser = W.isShowing() ? FindChooser(W) : null;
                if (TheChooser != null) {
                    TheTimer.stop();
                    // The last filter whose description equals Format is selected; if none
                    // matches, the chooser keeps its current filter.
                    for (FileFilter TheFilter : TheChooser.getChoosableFileFilters())
                        if (TheFilter.getDescription().equals(Format)) TheChooser.setFileFilter(TheFilter);
                    TheChooser.setSelectedFile(TheFile);
                    // Approving has the same effect as the user pressing the chooser's approve
                    // button with TheFile selected.
                    TheChooser.approveSelection();
                    return;
                }
            }
        });
        TheTimer.start();
    }

    static JFileChooser FindChooser(Component Root) {
        // A depth-first search like FindButton, returning the first JFileChooser found.
        if (Root instanceof JFileChooser) return (JFileChooser) Root;
        if (Root instanceof Container)
            for (Component Child : ((Container) Root).getComponents()) {
                JFileChooser Found = FindChooser(Child);
                if (Found != null) return Found;
            }
        return null;
    }

    /** Waits for the file loading to insert the given number of vector layers. */
    static void WaitForLayers(STScene TheScene, int Count) throws Exception {
        // Polls up to 100 times, 100 ms apart (about 10 s). The assert that follows requires the
        // exact count, so extra layers also fail.
        for (int t = 0; t < 100 && TheScene.GetNumContent(STLayerVectors.class, false) < Count; t++) Thread.sleep(100);
        assertEquals(Count, TheScene.GetNumContent(STLayerVectors.class, false));
    }

    /** A GeoJSON file holding the given features. */
    static File GeoJSONFile(String Features) throws Exception {
        File TheFile = File.createTempFile("STSceneTest", ".geojson");
        TheFile.deleteOnExit();
        // Features is a comma-separated list of GeoJSON feature objects, wrapped here into one
        // FeatureCollection.
        Files.write(TheFile.toPath(), ("{\"type\":\"FeatureCollection\",\"features\":[" + Features + "]}").getBytes());
        return TheFile;
    }

    /** The file's layer in a new scene, through New Layer > From File..., then OK in its settings. */
    static STLayerVectors NewLayerFromFile(File TheFile) throws Exception {
        STScene TheScene = new STScene();
        TheScenes().InsertContentAtEnd(TheScene);
        // Both timers are started before the click; the format text must equal the chooser
        // filter's description exactly.
        ChooseInNextFileChooser(TheFile, "GeoJSON (*.geojson)");
        PressInNextDialog("OK");
        // The click opens the chooser and then the settings dialog, which the two timers answer in
        // turn.
        Click(FindItem((JMenu) FindItem(TheScene.GetPopupMenu(), "New Layer"), "From File..."));
        WaitForLayers(TheScene, 1);
        return (STLayerVectors) TheScene.GetFirstContent(STLayerVectors.class, false);
    }

    /**
     * Clicks on the event thread, as a user's click does, so the dialogs it opens are built there
     * and not raced by their own resize events.
     */
    static void Click(AbstractButton TheItem) throws Exception {
        // invokeAndWait returns only after doClick has returned on the event thread.
        java.awt.EventQueue.invokeAndWait(TheItem::doClick);
    }

    static STScenes TheScenes() throws Exception {
        // This is looked up each time, so after a test calls NewProject it returns the new
        // project's Scenes.
        return (STScenes) STApp.GetProject().GetFirstContent(STScenes.class, false);
    }

    @Test
    public void NewSceneFromTheScenesMenu() throws Exception {
        STScenes Scenes = TheScenes();
        int Before = Scenes.GetNumContent();
        // Only the count and the type of the first scene are checked, not the new scene's
        // settings.
        Click(FindItem(Scenes.GetPopupMenu(), "New Scene..."));
        assertEquals(Before + 1, Scenes.GetNumContent());
        assertTrue(Scenes.GetFirstContent(STScene.class, false) instanceof STScene);
    }

    @Test
    public void NewGraticuleLayerFromTheSceneMenuAndUndoOfTheInsert() throws Exception {
        STScene TheScene = new STScene();
        TheScenes().InsertContentAtEnd(TheScene);
        JMenu NewLayer = (JMenu) FindItem(TheScene.GetPopupMenu(), "New Layer");
        PressInNextDialog("OK");
        Click(FindItem(NewLayer, "Graticule Layer..."));
        STLayerGraticules TheLayer = (STLayerGraticules) TheScene.GetFirstContent(STLayerGraticules.class, false);
        assertNotNull(TheLayer);
        // The newly inserted layer is expected to be selected.
        assertTrue(TheLayer.GetSelected());
        // a new scene has no projection system: the graticule draws nothing, and doesn't throw
        assertEquals(0, STPainterTest.CountNotWhite(STPainterTest.PaintScene(TheScene)));

        // Edit > Undo takes the new layer out again
        STUndo.Undo();
        // After the undo, no graticule layer is left in the scene.
        assertNull(TheScene.GetFirstContent(STLayerGraticules.class, false));
    }

    @Test
    public void RecordedFunctionRunsAgainOnUndo() throws Exception {
        STScene TheScene = new STScene();
        TheScenes().InsertContentAtEnd(TheScene);
        TheScene.SetName("Recorded");
        // The recorded script is what Undo runs; dialogs are switched off around the undo and
        // switched back on in finally, even if the undo throws.
        new STApp().RecordFunction(TheScene, "SetName('Replayed')", true);
        STApp.SetShowDialogs(false);
        try { STUndo.Undo(); } finally { STApp.SetShowDialogs(true); }
        // The name comes from replaying the recorded script, not from restoring the earlier
        // "Recorded".
        assertEquals("Replayed", TheScene.GetName());
    }

    @Test
    public void NewGridLayerDrawsMeridiansAndParallels() throws Exception {
        STScene TheScene = new STScene();
        TheScenes().InsertContentAtEnd(TheScene);
        // A geographic system in degrees, so the grid has coordinates to draw in, unlike the
        // graticule test's scene.
        TheScene.SetRefSystem(STSRS.NewGeographic(STGCS.WGS_84));
        // New Layer > Grid Layer..., with its bounds and grid shown: 12 columns and 6 rows, 30 degrees apart
        PressInNextDialog("Show Bounds:", "Show Grid:", "OK");
        Click(FindItem((JMenu) FindItem(TheScene.GetPopupMenu(), "New Layer"), "Grid Layer..."));
        STLayerGrid TheLayer = (STLayerGrid) TheScene.GetFirstContent(STLayerGrid.class, false);
        assertNotNull(TheLayer);
        // A custom black style makes the lines read as 0 once the alpha byte is masked off.
        TheLayer.SetStyle(STStyle.USING_STYLE.CUSTOM, new STStyle(true, Color.BLACK, false, Color.BLACK, false, 1, false));

        // 0..100 degrees on 100 x 100 pixels: meridians at x = 30, 60, 90, parallels at y = 30, 60, 90
        BufferedImage TheImage = STPainterTest.PaintScene(TheScene);
        // (30, 50) lies on the meridian at x = 30, and (60, 15) on the one at x = 60.
        assertEquals(0, TheImage.getRGB(30, 50) & 0xffffff);
        assertEquals(0, TheImage.getRGB(60, 15) & 0xffffff);
        // Image rows count down from the top, so the parallel at 30 degrees is at row 100 - 30 =
        // 70.
        assertEquals(0, TheImage.getRGB(45, 100 - 30) & 0xffffff);
        assertEquals(0, TheImage.getRGB(80, 100 - 60) & 0xffffff);
        // Points between the lines, such as (45, 50) and (75, 25), stay white.
        assertEquals(0xffffff, TheImage.getRGB(45, 50) & 0xffffff);
        assertEquals(0xffffff, TheImage.getRGB(75, 25) & 0xffffff);
    }

    @Test
    public void NewPainterMenuOffersThePaintersOfPolygonsAndAddsTheChosenOne() throws Exception {
        STScene TheScene = new STScene();
        TheScenes().InsertContentAtEnd(TheScene);
        STLayerRegions TheLayer = new STLayerRegions();
        TheLayer.SetRegionType(STRegion.TYPE.ELEMENTS);
        TheLayer.SetNumFeatures(1);
        // A single 60 x 60 square, so the layer holds polygons.
        TheLayer.SetGeometry(0, STJTSUtil.GetGeometryFromWKT("POLYGON ((20 20, 80 20, 80 80, 20 80, 20 20))"));
        TheScene.InsertContentAtStart(TheLayer);
        // Counted first because the layer may already hold painters; the test expects exactly one
        // more after the click.
        int Before = TheLayer.GetNumContent(STPainter.class, false);

        JMenu NewPainter = (JMenu) FindItem(TheLayer.GetPopupMenu(), "New Painter");
        java.util.List<String> Names = new java.util.ArrayList<>();
        for (Component TheItem : NewPainter.getMenuComponents())
            if (TheItem instanceof JMenuItem) Names.add(((JMenuItem) TheItem).getText());
        for (String Painter : new String[] { "Bevel Painter", "Category Painter", "Coordinates", "Edge Direction Painter",
                "Meets and Bounds Painter", "Range Painter", "Simple Painter" })
            assertTrue(Painter, Names.stream().anyMatch(N -> N.startsWith(Painter)));
        // not offered: painters of rasters or of points, and the border painter, which takes no container
        for (String Painter : new String[] { "Pixel Value", "Raster Category", "Chart Painter", "Border Painter" })
            assertFalse(Painter, Names.stream().anyMatch(N -> N.startsWith(Painter)));

        PressInNextDialog("OK");
        Click(FindItem(NewPainter, "Edge Direction Painter"));
        assertEquals(Before + 1, TheLayer.GetNumContent(STPainter.class, false));
        // The added painter comes first among the layer's painters.
        assertTrue(TheLayer.GetFirstContent(STPainter.class, false) instanceof STPainterEdgeDirection);
    }

    @Test
    public void NewLayerFromFileAndAgainFromTheRecentLayers() throws Exception {
        // A 30 x 30 square, so its area is 900.
        File TheFile = GeoJSONFile("{\"type\":\"Feature\",\"properties\":{\"Name\":\"a\"},"
            + "\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[10,10],[40,10],[40,40],[10,40],[10,10]]]}}");
        // New Layer > From File..., then OK in the new layer's settings
        STLayerVectors TheLayer = NewLayerFromFile(TheFile);
        STScene TheScene = (STScene) TheLayer.GetParent();
        assertNotNull(TheLayer);
        // The layer takes the file's name without the .geojson extension.
        assertEquals(TheFile.getName().replace(".geojson", ""), TheLayer.GetName());
        assertEquals(1, TheLayer.GetNumFeatures());
        assertEquals(900, TheLayer.GetGeometry(0).getArea(), 1e-6);
        // Loading puts the file's full path first in the recent layers.
        assertEquals(TheFile.getPath(), STApp.GetPreferences().GetRecentLayers()[0]);

        // Recent Layers > the file loads it again
        PressInNextDialog("OK");
        // Recent Layers entries are labelled with the file's full path.
        Click(FindItem((JMenu) FindItem(TheScene.GetPopupMenu(), "Recent Layers"), TheFile.getPath()));
        WaitForLayers(TheScene, 2);
        // The reloaded layer comes first, so it is expected to be a new object and not TheLayer
        // again.
        STLayerVectors Again = (STLayerVectors) TheScene.GetFirstContent(STLayerVectors.class, false);
        assertNotSame(TheLayer, Again);
        assertEquals(900, Again.GetGeometry(0).getArea(), 1e-6);
    }

    @Test
    public void NewLayerFromAnASCIIGridWhosePRJHasAxisElementsIsInUTMZone13N() throws Exception {
        File TheFile = File.createTempFile("STSceneTest", ".asc");
        File ThePRJ = new File(TheFile.getPath().replace(".asc", ".prj"));
        TheFile.deleteOnExit();
        ThePRJ.deleteOnExit();
        // A 2 x 1 grid of 100-unit cells.
        Files.write(TheFile.toPath(), "ncols 2\nnrows 1\nxllcorner 500000\nyllcorner 4427000\ncellsize 100\nNODATA_value -9999\n1 2\n".getBytes());
        // EPSG:32613's usual WKT: 11 elements inside PROJCS, two of them AXIS
        Files.write(ThePRJ.toPath(), ("PROJCS[\"WGS 84 / UTM zone 13N\",GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563,"
            + "AUTHORITY[\"EPSG\",\"7030\"]],AUTHORITY[\"EPSG\",\"6326\"]],PRIMEM[\"Greenwich\",0,AUTHORITY[\"EPSG\",\"8901\"]],"
            + "UNIT[\"degree\",0.0174532925199433,AUTHORITY[\"EPSG\",\"9122\"]],AUTHORITY[\"EPSG\",\"4326\"]],PROJECTION[\"Transverse_Mercator\"],"
            + "PARAMETER[\"latitude_of_origin\",0],PARAMETER[\"central_meridian\",-105],PARAMETER[\"scale_factor\",0.9996],"
            + "PARAMETER[\"false_easting\",500000],PARAMETER[\"false_northing\",0],UNIT[\"metre\",1,AUTHORITY[\"EPSG\",\"9001\"]],"
            + "AXIS[\"Easting\",EAST],AXIS[\"Northing\",NORTH],AUTHORITY[\"EPSG\",\"32613\"]]").getBytes());
        STScene TheScene = new STScene();
        TheScenes().InsertContentAtEnd(TheScene);
        ChooseInNextFileChooser(TheFile, "ASCII GRID (*.asc)");
        PressInNextDialog("OK");
        // An empty report means loading the grid and its .prj reported no error.
        assertEquals("", Reported(() -> Click(FindItem((JMenu) FindItem(TheScene.GetPopupMenu(), "New Layer"), "From File..."))));
        for (int t = 0; t < 100 && TheScene.GetNumContent(STLayerRaster.class, false) < 1; t++) Thread.sleep(100);
        // The raster layer's reference system must resolve to EPSG code 32613.
        assertEquals(32613, ((STLayerRaster) TheScene.GetFirstContent(STLayerRaster.class, false)).GetRefSystem().GetEPSGCode());
    }

    @Test
    public void PointLayerFromAFileKeepsItsXAndYColumns() throws Exception {
        File TheFile = GeoJSONFile("{\"type\":\"Feature\",\"properties\":"
            + "{\"Name\":\"a\",\"X\":10.0,\"Y\":20.0},\"geometry\":{\"type\":\"Point\",\"coordinates\":[10,20]}}");
        STLayerPoint TheLayer = new STLayerPoint();
        // Loads straight into the layer, with no chooser or settings dialog involved.
        com.ZalviVik.File.STFileManager.LoadFromFile(TheFile.getPath(), TheLayer, false);
        // The file's own X and Y columns hold the point: no second pair
        assertEquals(3, TheLayer.GetTable().GetNumColumns());
        assertEquals(1, TheLayer.GetXIndex());
        assertEquals(2, TheLayer.GetYIndex());
        // Index 1 of the point is its Y, 20.
        assertEquals(20, TheLayer.GetPoint(0)[1], 0);
    }

    @Test
    public void CopyAndPasteALayerBetweenScenes() throws Exception {
        STScene From = new STScene(), To = new STScene();
        TheScenes().InsertContentAtEnd(From);
        TheScenes().InsertContentAtEnd(To);
        STLayerPoint TheLayer = new STLayerPoint();
        TheLayer.SetNumFeatures(1);
        TheLayer.SetPoint(0, 50, 50);
        STPainter ThePainter = (STPainter) TheLayer.GetFirstContent(STPainter.class, false);
        ThePainter.SetStyle(STStyle.USING_STYLE.CUSTOM, new STStyle(true, Color.BLUE, true, Color.BLUE, false, 10, false));
        From.InsertContentAtStart(TheLayer);

        STApp.SetClipboardContents(DnDConstants.ACTION_COPY, TheLayer);
        // The layer goes on the program's clipboard first and then onto the system clipboard,
        // which must then offer at least one data flavor.
        STApp.CopyClipbardToSystem();
        assertTrue(java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null).getTransferDataFlavors().length > 0);

        // Paste goes to the selected content
        STApp.UnselectAll();
        To.SetSelected(true);
        // With only To selected, the paste lands in To.
        STApp.PasteClipboardContents();

        STLayerPoint Pasted = (STLayerPoint) To.GetFirstContent(STLayerPoint.class, false);
        assertNotNull(Pasted);
        assertNotSame(TheLayer, Pasted);
        // A copy leaves the original layer in its first scene.
        assertSame(From, TheLayer.GetParent());
        assertEquals(1, Pasted.GetNumFeatures());
        BufferedImage TheImage = STPainterTest.PaintScene(To);
        // The pasted layer keeps its blue custom style, so the painted pixel at the point is blue.
        assertEquals(0x0000ff, TheImage.getRGB(50, 50) & 0xffffff);
    }

    /** Captures what the program reports (instead of its message dialogs) while the step runs. */
    static String Reported(STBlueSprayStep TheStep) throws Exception {
        java.io.StringWriter Report = new java.io.StringWriter();
        com.ZalviVik.Base.STReport.SetWriter(Report);
        try {
            TheStep.Run();
        } finally {
            // The writer is reset in finally, so it happens even when the step throws.
            com.ZalviVik.Base.STReport.SetWriter(null);
        }
        return Report.toString();
    }

    /**
     * Unlike Runnable, its method may throw checked exceptions, so lambdas can wrap Click.
     */
    interface STBlueSprayStep { void Run() throws Exception; }

    @Test
    public void SelectionDeleteRemovesOnlyTheSelectedPolygon() throws Exception {
        STLayerRegions TheLayer = com.ZalviVik.VectorTransform.TestLayers.Polygons("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))",
            "POLYGON ((20 0, 40 0, 40 10, 20 10, 20 0))");
        TheScenes().InsertContentAtEnd(new STScene());
        TheScenes().GetLastContent(STScene.class, false).InsertContentAtStart(TheLayer);
        // Selects row 0, the 10 x 10 polygon; the other is 20 x 10, area 200.
        TheLayer.GetTable().SetSelectedRows(new int[] { 0 });
        JMenuItem Delete = FindItem((JMenu) FindItem(TheLayer.GetPopupMenu(), "Selection"), "Delete");
        // Not editable: the program asks for an editable layer and deletes nothing
        assertTrue(Reported(() -> Click(Delete)).contains("make the layer editable"));
        // Both polygons are still there, and the second one is unchanged.
        assertEquals(2, TheLayer.GetRegions().GetMaxRegions());
        assertEquals(200, TheLayer.GetGeometry(1).getArea(), 1e-9);

        // Editable: only the selected polygon goes, and Delete Row then works on the layer
        TheLayer.SetStatus(STLayer.STATUS.EDITABLE);
        // An empty report means the delete went through without complaint.
        assertEquals("", Reported(() -> Click(Delete)));
        assertEquals(1, TheLayer.GetNumFeatures());
        assertEquals(1, TheLayer.GetRegions().GetMaxRegions());
        // The remaining 200-area polygon has moved to index 0.
        assertEquals(200, TheLayer.GetGeometry(0).getArea(), 1e-9);
        TheLayer.GetTable().DeleteRow(0);
        assertEquals(0, TheLayer.GetNumFeatures());
    }

    /** Presses OK in the next settings dialog, and Cancel if OK leaves it open. */
    static void OKInNextSettingsDialog() {
        Timer TheTimer = new Timer(300, null);
        TheTimer.addActionListener(e -> {
            for (Window W : Window.getWindows())
                if (W.isShowing() && W instanceof com.ZalviVik.Settings.STSettingsDialog) {
                    // The action command doubles as state: it is null on the first tick, so OK is
                    // pressed. After that it is "Cancel", so if the dialog is still showing on a
                    // later tick, Cancel is pressed.
                    FindButton(W, TheTimer.getActionCommand() == null ? "OK" : "Cancel").doClick();
                    TheTimer.setActionCommand("Cancel");
                    // The timer stops once the dialog has closed; until then it keeps retrying
                    // every 300 ms.
                    if (!W.isShowing()) TheTimer.stop();
                }
        });
        TheTimer.start();
    }

    @Test
    public void NewRasterStackLayerAddsAnEmptyStackThatTakesRasters() throws Exception {
        STScene TheScene = new STScene();
        TheScenes().InsertContentAtEnd(TheScene);
        // Scene > New Layer > Raster Stack Layer..., OK in its settings
        OKInNextSettingsDialog();
        assertEquals("", Reported(() -> Click(FindItem((JMenu) FindItem(TheScene.GetPopupMenu(), "New Layer"), "Raster Stack Layer"))));
        STLayerStack TheStack = (STLayerStack) TheScene.GetFirstContent(STLayerStack.class, false);
        assertNotNull(TheStack);
        // The stack starts with no rasters; the lines that follow check it accepts two rasters and
        // a stack index of 1.
        assertEquals(0, TheStack.GetNumRasters());
        TheStack.SetNumRasters(2);
        TheStack.SetRaster(0, com.ZalviVik.RasterTransform.TestRasters.Make(com.ZalviVik.Raster.STRaster.DATA_TYPE.UINT8, new double[][] { { 1 } }));
        TheStack.SetRaster(1, com.ZalviVik.RasterTransform.TestRasters.Make(com.ZalviVik.Raster.STRaster.DATA_TYPE.UINT8, new double[][] { { 2 } }));
        TheStack.SetStackIndex(1);
        assertEquals(1, TheStack.GetStackIndex());
    }

    @Test
    public void ProjectWithANewRasterStackLayerSaves() throws Exception {
        // A fresh project, so the saved file holds only this test's content.
        STApp.NewProject(true);
        STScene TheScene = new STScene();
        TheScenes().InsertContentAtEnd(TheScene);
        OKInNextSettingsDialog();
        assertEquals("", Reported(() -> Click(FindItem((JMenu) FindItem(TheScene.GetPopupMenu(), "New Layer"), "Raster Stack Layer"))));
        // File > Save Project to a .js project, OK past the data source check
        File ProjectFile = new File(Files.createTempDirectory("stack").toFile(), "stack.js");
        // This timer answers the dialog that saving opens, while the earlier one was for the
        // layer's settings.
        OKInNextSettingsDialog();
        // Saving runs synchronously so the file is complete before it is read; asynchronous mode
        // is switched back on in finally.
        com.ZalviVik.Base.STProcess.SetGlobalAsynchronous(false);
        try {
            STApp.SaveProject(ProjectFile.getPath());
        } finally {
            com.ZalviVik.Base.STProcess.SetGlobalAsynchronous(true);
        }
        // The saved project must contain an entry for the stack layer.
        assertTrue(new String(Files.readAllBytes(ProjectFile.toPath())).contains("\"STLayerStack\":{"));
    }

    @Test
    public void PyramidDebugingWebPagesGoToTheChosenFolder() throws Exception {
        // a byte pyramid made by To Pyramid Layer... from an 8 x 8 raster
        com.ZalviVik.Pyramid.STToPyramid TheProcess = new com.ZalviVik.Pyramid.STToPyramid();
        TheProcess.SetProgressDialogEnabled(false);
        STLayerRaster TheInput = com.ZalviVik.RasterTransform.TestRasters.Layer(
            com.ZalviVik.RasterTransform.TestRasters.Make(com.ZalviVik.Raster.STRaster.DATA_TYPE.UINT8, new double[8][8]));
        // The zoom levels are computed from the input before the process runs.
        TheProcess.GetPyramid().ComputeZoomLevel(TheInput);
        TheProcess.SetInput(0, TheInput);
        STLayerPyramid TheLayer = new STLayerPyramid();
        TheProcess.SetOutput(0, TheLayer);
        TheProcess.Run(false);

        File Folder = Files.createTempDirectory("Pages").toFile();
        // The folder is chosen with an empty format description, so the filter changes only if one
        // has an empty description.
        ChooseInNextFileChooser(Folder, "");
        Click(FindItem(TheLayer.GetPopupMenu(), "Save Debuging Web Pages..."));
        // Saving writes an index.html into the chosen folder.
        assertTrue(new File(Folder, "index.html").exists());
    }

    @Test
    public void ExtractIntoTheColumnPickedInTheAttributeTable() throws Exception {
        // a layer read from a GeoJSON file (its table shows the file, not the layer), two polygons
        // that halve a 4 x 4 raster of varied values (UINT8, whose histogram buckets are one value
        // wide, so the mean read off it is exact)
        STLayerVectors TheLayer = NewLayerFromFile(GeoJSONFile(
            "{\"type\":\"Feature\",\"properties\":{\"Name\":\"West\",\"Mean\":0.0},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[0,0],[2,0],[2,4],[0,4],[0,0]]]}},"
            + "{\"type\":\"Feature\",\"properties\":{\"Name\":\"East\",\"Mean\":0.0},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[2,0],[4,0],[4,4],[2,4],[2,0]]]}}"));
        STScene TheScene = (STScene) TheLayer.GetParent();
        com.ZalviVik.Raster.STRaster TheRaster = com.ZalviVik.RasterTransform.TestRasters.Make(com.ZalviVik.Raster.STRaster.DATA_TYPE.UINT8,
            new double[][] { { 1, 2, 10, 20 }, { 3, 4, 30, 40 }, { 5, 6, 50, 60 }, { 7, 8, 70, 80 } });
        TheScene.InsertContentAtEnd(com.ZalviVik.RasterTransform.TestRasters.Layer(TheRaster));

        // Attribute table > the Mean column's Extract..., Mean, OK
        com.ZalviVik.Table.STTable TheTable = TheLayer.GetTable();
        int Mean = TheTable.GetColumnIndexByName("Mean");
        // Turns on the attribute table so its frame and JTable exist.
        Click(FindItem((JMenu) FindItem(TheLayer.GetPopupMenu(), "Attributes"), "Visible"));
        com.ZalviVik.Table.STTableFrame TheFrame = TheTable.GetTablePanel();
        try {
            javax.swing.JTable TheJTable = com.ZalviVik.VectorTransform.TestLayers.Find(TheFrame, javax.swing.JTable.class).get(0);
            // The header rectangle is taken at view column Mean + 1, one past the table's column
            // index.
            java.awt.Rectangle Cell = TheJTable.getTableHeader().getHeaderRect(Mean + 1);
            // A synthetic right-button press at the centre of that header cell, which is expected
            // to open the column's popup menu.
            java.awt.event.MouseEvent Press = new java.awt.event.MouseEvent(TheJTable.getTableHeader(), java.awt.event.MouseEvent.MOUSE_PRESSED, 0,
                java.awt.event.InputEvent.BUTTON3_DOWN_MASK, Cell.x + Cell.width / 2, Cell.y + Cell.height / 2, 1, true, java.awt.event.MouseEvent.BUTTON3);
            javax.swing.SwingUtilities.invokeAndWait(() -> TheJTable.getTableHeader().dispatchEvent(Press));
            JMenuItem Extract = null;
            // Searches every window for a showing "Extract..." item; if several match, the last
            // one found is used.
            for (Window W : Window.getWindows())
                for (JMenuItem TheItem : com.ZalviVik.VectorTransform.TestLayers.Find(W, JMenuItem.class))
                    if (TheItem.isShowing() && "Extract...".equals(TheItem.getText())) Extract = TheItem;
            PressInNextDialog("OK");
            Click(Extract);
        } finally {
            // The frame is disposed even if finding or clicking the item throws.
            TheFrame.dispose();
        }
        // Extraction finishes asynchronously, so the test polls until row 1's Mean stops reading
        // 0, for up to about 10 s.
        for (int t = 0; t < 100 && TheTable.GetDoubleCell(1, Mean) == 0; t++) Thread.sleep(100);
        // each polygon's column holds the mean of the pixels inside it, and its bounds stay its own
        assertEquals(4.5, TheTable.GetDoubleCell(0, Mean), 1e-9);
        assertEquals(45, TheTable.GetDoubleCell(1, Mean), 1e-9);
        // The first polygon keeps its own width of 2 and does not take on the raster's bounds.
        assertEquals(2, TheLayer.GetRegion(0).GetBounds().GetWidth(), 1e-9);
    }
}
