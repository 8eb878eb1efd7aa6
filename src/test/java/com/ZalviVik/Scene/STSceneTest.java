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
        STApp.Initialize(new STContentTree(), STApp.TYPE.APPLICATION);
        STApp.NewProject(true);
    }

    static JMenuItem FindItem(Container TheMenu, String Text) {
        Component[] Items = (TheMenu instanceof JMenu) ? ((JMenu) TheMenu).getMenuComponents() : TheMenu.getComponents();
        for (Component TheItem : Items)
            if (TheItem instanceof JMenuItem && ((JMenuItem) TheItem).getText().startsWith(Text)) return (JMenuItem) TheItem;
        fail("no menu item " + Text);
        return null;
    }

    /**
     * Presses the buttons with the given texts, in order, in the next dialog that shows them, like
     * a user, once it has been showing for a tick (an option pane resets its value when shown).
     */
    static void PressInNextDialog(String... ButtonTexts) {
        Timer TheTimer = new Timer(200, null);
        Window[] Seen = new Window[1];
        TheTimer.addActionListener(e -> {
            for (Window W : Window.getWindows()) {
                AbstractButton TheButton = W.isShowing() ? FindButton(W, ButtonTexts[0]) : null;
                if (TheButton != null && Seen[0] != W) Seen[0] = W;
                else if (TheButton != null) {
                    TheTimer.stop();
                    for (String Text : ButtonTexts) FindButton(W, Text).doClick();
                    return;
                }
            }
        });
        TheTimer.start();
    }

    static AbstractButton FindButton(Component Root, String Text) {
        if (Root instanceof AbstractButton && !(Root instanceof JMenuItem) && Text.equals(((AbstractButton) Root).getText()))
            return (AbstractButton) Root;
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
                JFileChooser TheChooser = W.isShowing() ? FindChooser(W) : null;
                if (TheChooser != null) {
                    TheTimer.stop();
                    for (FileFilter TheFilter : TheChooser.getChoosableFileFilters())
                        if (TheFilter.getDescription().equals(Format)) TheChooser.setFileFilter(TheFilter);
                    TheChooser.setSelectedFile(TheFile);
                    TheChooser.approveSelection();
                    return;
                }
            }
        });
        TheTimer.start();
    }

    static JFileChooser FindChooser(Component Root) {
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
        for (int t = 0; t < 100 && TheScene.GetNumContent(STLayerVectors.class, false) < Count; t++) Thread.sleep(100);
        assertEquals(Count, TheScene.GetNumContent(STLayerVectors.class, false));
    }

    static STScenes TheScenes() throws Exception {
        return (STScenes) STApp.GetProject().GetFirstContent(STScenes.class, false);
    }

    @Test
    public void NewSceneFromTheScenesMenu() throws Exception {
        STScenes Scenes = TheScenes();
        int Before = Scenes.GetNumContent();
        FindItem(Scenes.GetPopupMenu(), "New Scene...").doClick();
        assertEquals(Before + 1, Scenes.GetNumContent());
        assertTrue(Scenes.GetFirstContent(STScene.class, false) instanceof STScene);
    }

    @Test
    public void NewGraticuleLayerFromTheSceneMenuAndUndoOfTheInsert() throws Exception {
        STScene TheScene = new STScene();
        TheScenes().InsertContentAtEnd(TheScene);
        JMenu NewLayer = (JMenu) FindItem(TheScene.GetPopupMenu(), "New Layer");
        PressInNextDialog("OK");
        FindItem(NewLayer, "Graticule Layer...").doClick();
        STLayerGraticules TheLayer = (STLayerGraticules) TheScene.GetFirstContent(STLayerGraticules.class, false);
        assertNotNull(TheLayer);
        assertTrue(TheLayer.GetSelected());
        // a new scene has no projection system: the graticule draws nothing, and doesn't throw
        assertEquals(0, STPainterTest.CountNotWhite(STPainterTest.PaintScene(TheScene)));

        // Edit > Undo takes the new layer out again
        STUndo.Undo();
        assertNull(TheScene.GetFirstContent(STLayerGraticules.class, false));
    }

    @Test
    public void NewGridLayerDrawsMeridiansAndParallels() throws Exception {
        STScene TheScene = new STScene();
        TheScenes().InsertContentAtEnd(TheScene);
        TheScene.SetRefSystem(STSRS.NewGeographic(STGCS.WGS_84));
        // New Layer > Grid Layer..., with its bounds and grid shown: 12 columns and 6 rows, 30 degrees apart
        PressInNextDialog("Show Bounds:", "Show Grid:", "OK");
        FindItem((JMenu) FindItem(TheScene.GetPopupMenu(), "New Layer"), "Grid Layer...").doClick();
        STLayerGrid TheLayer = (STLayerGrid) TheScene.GetFirstContent(STLayerGrid.class, false);
        assertNotNull(TheLayer);
        TheLayer.SetStyle(STStyle.USING_STYLE.CUSTOM, new STStyle(true, Color.BLACK, false, Color.BLACK, false, 1, false));

        // 0..100 degrees on 100 x 100 pixels: meridians at x = 30, 60, 90, parallels at y = 30, 60, 90
        BufferedImage TheImage = STPainterTest.PaintScene(TheScene);
        assertEquals(0, TheImage.getRGB(30, 50) & 0xffffff);
        assertEquals(0, TheImage.getRGB(60, 15) & 0xffffff);
        assertEquals(0, TheImage.getRGB(45, 100 - 30) & 0xffffff);
        assertEquals(0, TheImage.getRGB(80, 100 - 60) & 0xffffff);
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
        TheLayer.SetGeometry(0, STJTSUtil.GetGeometryFromWKT("POLYGON ((20 20, 80 20, 80 80, 20 80, 20 20))"));
        TheScene.InsertContentAtStart(TheLayer);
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
        FindItem(NewPainter, "Edge Direction Painter").doClick();
        assertEquals(Before + 1, TheLayer.GetNumContent(STPainter.class, false));
        assertTrue(TheLayer.GetFirstContent(STPainter.class, false) instanceof STPainterEdgeDirection);
    }

    @Test
    public void NewLayerFromFileAndAgainFromTheRecentLayers() throws Exception {
        File TheFile = File.createTempFile("STSceneTest", ".geojson");
        TheFile.deleteOnExit();
        Files.write(TheFile.toPath(), ("{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"properties\":{\"Name\":\"a\"},"
            + "\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[10,10],[40,10],[40,40],[10,40],[10,10]]]}}]}").getBytes());
        STScene TheScene = new STScene();
        TheScenes().InsertContentAtEnd(TheScene);

        // New Layer > From File..., then OK in the new layer's settings
        ChooseInNextFileChooser(TheFile, "GeoJSON (*.geojson)");
        PressInNextDialog("OK");
        FindItem((JMenu) FindItem(TheScene.GetPopupMenu(), "New Layer"), "From File...").doClick();
        WaitForLayers(TheScene, 1);
        STLayerVectors TheLayer = (STLayerVectors) TheScene.GetFirstContent(STLayerVectors.class, false);
        assertNotNull(TheLayer);
        assertEquals(TheFile.getName().replace(".geojson", ""), TheLayer.GetName());
        assertEquals(1, TheLayer.GetNumFeatures());
        assertEquals(900, TheLayer.GetGeometry(0).getArea(), 1e-6);
        assertEquals(TheFile.getPath(), STApp.GetPreferences().GetRecentLayers()[0]);

        // Recent Layers > the file loads it again
        PressInNextDialog("OK");
        FindItem((JMenu) FindItem(TheScene.GetPopupMenu(), "Recent Layers"), TheFile.getPath()).doClick();
        WaitForLayers(TheScene, 2);
        STLayerVectors Again = (STLayerVectors) TheScene.GetFirstContent(STLayerVectors.class, false);
        assertNotSame(TheLayer, Again);
        assertEquals(900, Again.GetGeometry(0).getArea(), 1e-6);
    }

    @Test
    public void PointLayerFromAFileKeepsItsXAndYColumns() throws Exception {
        File TheFile = File.createTempFile("STSceneTest", ".geojson");
        TheFile.deleteOnExit();
        Files.write(TheFile.toPath(), ("{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"properties\":"
            + "{\"Name\":\"a\",\"X\":10.0,\"Y\":20.0},\"geometry\":{\"type\":\"Point\",\"coordinates\":[10,20]}}]}").getBytes());
        STLayerPoint TheLayer = new STLayerPoint();
        com.ZalviVik.File.STFileManager.LoadFromFile(TheFile.getPath(), TheLayer, false);
        // The file's own X and Y columns hold the point: no second pair
        assertEquals(3, TheLayer.GetTable().GetNumColumns());
        assertEquals(1, TheLayer.GetXIndex());
        assertEquals(2, TheLayer.GetYIndex());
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
        STApp.CopyClipbardToSystem();
        assertTrue(java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null).getTransferDataFlavors().length > 0);

        // Paste goes to the selected content
        STApp.UnselectAll();
        To.SetSelected(true);
        STApp.PasteClipboardContents();

        STLayerPoint Pasted = (STLayerPoint) To.GetFirstContent(STLayerPoint.class, false);
        assertNotNull(Pasted);
        assertNotSame(TheLayer, Pasted);
        assertSame(From, TheLayer.GetParent());
        assertEquals(1, Pasted.GetNumFeatures());
        BufferedImage TheImage = STPainterTest.PaintScene(To);
        assertEquals(0x0000ff, TheImage.getRGB(50, 50) & 0xffffff);
    }
}
