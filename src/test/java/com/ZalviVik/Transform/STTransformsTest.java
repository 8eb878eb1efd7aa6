package com.ZalviVik.Transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerTIN;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.VectorTransform.TestLayers;

import org.junit.Test;

/**
 * Transforms from vector layers to rasters and TINs, run through their own Process path.
 */
public class STTransformsTest {

    private static final String SQUARE = "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))";

    @Test
    public void ToRasterPaintsThePolygonIntoTheRaster() throws Exception {
        STLayerRegions Input = TestLayers.Polygons("POLYGON ((0 0, 4 0, 4 10, 0 10, 0 0))", "POLYGON ((6 0, 10 0, 10 10, 6 10, 6 0))");
        STToRaster TheProcess = new STToRaster();
        TheProcess.SetPixelRefWidth(1);
        TheProcess.SetBounds(new STBounds(0, 10, 10, -10));
        STRaster Result = TestLayers.Run(TheProcess, new STLayerRaster(), Input).GetRaster();
        assertEquals(10, Result.GetWidthInPixels());
        assertEquals(10, Result.GetHeightInPixels());
        // The gap between the two polygons stays masked; their inside is painted
        assertEquals(0, Result.GetMaskMatrix()[5][5]);
        assertNotEquals(0, Result.GetMaskMatrix()[5][1]);
    }

    /**
     * To Raster's dialog over 0..10 on the input, whose two features get 2 and 6 in a new Value
     * column, set to give the standard deviation of that column
     */
    private static com.ZalviVik.Settings.STSettingsDialog StandardDeviationOfTwoAndSix(STToRaster TheProcess, STLayerVectors Input) throws Exception {
        int Column = Input.GetTable().InsertColumn(-1, com.ZalviVik.Table.STColumn.COLUMN_TYPE.DOUBLE, "Value");
        Input.GetTable().SetCell(0, Column, 2.0);
        Input.GetTable().SetCell(1, Column, 6.0);
        TheProcess.SetBounds(new STBounds(0, 10, 10, -10));
        com.ZalviVik.Settings.STSettingsDialog TheDialog = TestLayers.Dialog(TheProcess, Input);
        java.util.List<com.ZalviVik.Settings.STComboBoxControl> Combos = TestLayers.Find(TheDialog, com.ZalviVik.Settings.STComboBoxControl.class);
        Combos.get(0).SetSelectedItem(STToRaster.PIXEL_VALUE_SOURCE.ATTRIBUTE);
        Combos.get(1).SetSelectedItem(STToRaster.ATTRIBUTE_CALC.STDDEV);
        TestLayers.Find(TheDialog, com.ZalviVik.Settings.STInputColumnControl.class).get(0).SetSelectedToDesired("Value");
        return TheDialog;
    }

    @Test
    public void ToRasterStandardDeviationOfPointsWithoutAMask() throws Exception {
        // Two points in one pixel with values 2 and 6: mean 4, standard deviation 2
        STToRaster TheProcess = new STToRaster();
        com.ZalviVik.Settings.STSettingsDialog TheDialog = StandardDeviationOfTwoAndSix(TheProcess, TestLayers.Points(new double[]{2.2, 2.4}, new double[]{7.8, 7.6}));
        // Has Mask unchecked
        TestLayers.Find(TestLayers.Find(TheDialog, com.ZalviVik.Settings.STCheckBoxControl.class).get(0), javax.swing.JCheckBox.class).get(0).setSelected(false);
        TheDialog.OKPressed();
        STRaster Result = ((STLayerRaster) TheProcess.GetOutput(0)).GetRaster();
        double Max = 0;
        for (int y = 0; y < Result.GetHeightInPixels(); y++)
            for (int x = 0; x < Result.GetWidthInPixels(); x++) Max = Math.max(Max, Result.GetSample(x, y, 0, 0));
        assertEquals(2.0, Max, 1e-9);
    }

    @Test
    public void ToRasterStandardDeviationWhereTwoPolygonsOverlap() throws Exception {
        // Values 2 and 6 where the polygons overlap (x 4 to 6): standard deviation 2
        STToRaster TheProcess = new STToRaster();
        StandardDeviationOfTwoAndSix(TheProcess, TestLayers.Polygons("POLYGON ((0 0, 6 0, 6 10, 0 10, 0 0))", "POLYGON ((4 0, 10 0, 10 10, 4 10, 4 0))")).OKPressed();
        STRaster Result = ((STLayerRaster) TheProcess.GetOutput(0)).GetRaster();
        assertEquals(2.0, Result.GetSample(5, 5, 0, 0), 1e-9);
        assertEquals(0.0, Result.GetSample(1, 5, 0, 0), 1e-9);
    }

    @Test
    public void ToTINTessellatesEachPolygon() throws Exception {
        STLayerTIN Result = TestLayers.Run(new STToTIN(), new STLayerTIN(), TestLayers.Polygons(SQUARE));
        assertEquals(1, Result.GetNumFeatures());
        // The triangles cover the square: painting the TIN layer fills its middle
        STRaster TheRaster = STToRaster.Paint(Result, new STBounds(-5, 15, 20, -20), 20, 20, STRaster.PIXEL_TYPE.RGB, null, true);
        assertNotEquals(0, TheRaster.GetMaskMatrix()[10][10]);
        assertEquals(0, TheRaster.GetMaskMatrix()[1][1]);
    }

    @Test
    public void ToTINCoversAPentagon() throws Exception {
        // Five corners and the closing point: six boundary edges, which pair up evenly
        STLayerTIN Result = TestLayers.Run(new STToTIN(), new STLayerTIN(), TestLayers.Polygons("POLYGON ((0 0, 10 0, 14 9, 5 16, -4 9, 0 0))"));
        // 1 unit a pixel from (-10, 20): the triangles are filled red, also the middle one
        // (0 0, 10 0, 5 16) at (5.5, 5.5)
        STRaster TheRaster = STToRaster.Paint(Result, new STBounds(-10, 20, 30, -30), 30, 30, STRaster.PIXEL_TYPE.RGB, null, true);
        assertEquals(0xff0000, TheRaster.GetBufferedImage(false).getRGB(15, 14) & 0xffffff);
    }

    @Test
    public void ExportAsRasterWritesTheLayerToAPNG() throws Exception {
        java.io.File TheFile = java.io.File.createTempFile("export", ".png");
        STExportAsRaster TheProcess = new STExportAsRaster();
        TheProcess.SetBounds(new STBounds(-10, 20, 30, -30));
        TheProcess.SetInput(0, TestLayers.Polygons(SQUARE));
        TheProcess.SetOutputToFile(0, new com.ZalviVik.File.STFileSelection(TheFile.getPath(), null));
        TheProcess.Run(false);
        java.awt.image.BufferedImage TheImage = javax.imageio.ImageIO.read(TheFile);
        assertEquals(500, TheImage.getWidth());
        // White background; the layer's default painter outlines the square in black, its left
        // side at x = 0 falls on pixel column 500 / 30 * 10 = 166.7
        assertEquals(0xffffff, TheImage.getRGB(5, 5) & 0xffffff);
        int Black = 0;
        for (int x = 164; x <= 169; x++) if ((TheImage.getRGB(x, 250) & 0xffffff) == 0) Black++;
        assertTrue(Black > 0);
    }

    // The view's "Export as raster to file..." offers the Image Map tab; with it on, the .html beside
    // the image has an area for each polygon at the pixels it is drawn on
    @Test
    public void ExportAsRasterToFileWritesTheViewsImageMap() throws Exception {
        STLayerRegions TheLayer = TestLayers.Polygons(SQUARE, "POLYGON ((20 0, 30 0, 25 10, 20 0))");
        TheLayer.GetTable().InsertColumn(-1, com.ZalviVik.Table.STColumn.COLUMN_TYPE.STRING, "Link");
        for (int i = 0; i < 2; i++) TheLayer.GetTable().SetCell(i, 1, "page" + i + ".html");
        com.ZalviVik.Scene.STScene TheScene = new com.ZalviVik.Scene.STScene();
        TheScene.InsertContentAtStart(TheLayer, false);
        final com.ZalviVik.Base.STView TheView = new com.ZalviVik.Base.STView();
        TheScene.InsertContentAtEnd(TheView, false);
        // 0.1 a pixel, the corners a quarter pixel in from the pixels' edges
        TheView.SetDimensionInPixels(301, 101);
        TheView.SetExtent(new STBounds(-0.025, 10.025, 30.1, -10.1));
        com.ZalviVik.Base.STProcess.SetGlobalAsynchronous(false);
        javax.swing.SwingUtilities.invokeAndWait(() -> TheView.new STMenuItemExportAsRasterToFile().doClick());
        com.ZalviVik.Settings.STSettingsDialog TheDialog = null;
        for (java.awt.Window TheWindow : java.awt.Window.getWindows())
            if (TheWindow.isVisible() && TheWindow instanceof com.ZalviVik.Settings.STSettingsDialog) TheDialog = (com.ZalviVik.Settings.STSettingsDialog) TheWindow;
        for (javax.swing.JCheckBox TheBox : TestLayers.Find(TheDialog, javax.swing.JCheckBox.class))
            if (TheBox.getText().equals("Output Image Map")) TheBox.setSelected(true);
        java.io.File TheFile = java.io.File.createTempFile("view", ".png");
        TestLayers.Find(TheDialog, com.ZalviVik.Settings.STOutputControl.class).get(0).SetText(TheFile.getPath());
        TheDialog.OKPressed();
        String HTML = new String(java.nio.file.Files.readAllBytes(new java.io.File(TheFile.getPath().replace(".png", ".html")).toPath()));
        assertEquals(2, HTML.split("<area").length - 1);
        assertTrue(HTML, HTML.contains("coords=\"0,100,0,0,100,0,100,100,0,100\" href=\"page0.html\""));
        assertTrue(HTML, HTML.contains("coords=\"200,100,250,0,300,100,200,100\" href=\"page1.html\""));
        // the square's right side and the triangle's base are drawn on those pixels
        java.awt.image.BufferedImage TheImage = javax.imageio.ImageIO.read(TheFile);
        assertEquals(0, TheImage.getRGB(100, 50) & 0xffffff);
        assertEquals(0, TheImage.getRGB(225, 100) & 0xffffff);
    }

    @Test
    public void CopyAsRasterPutsTheImageOnTheSystemClipboard() throws Exception {
        // Item > Copy as raster to clipboard runs the process with clipboard output
        STExportAsRaster TheProcess = new STExportAsRaster();
        TheProcess.SetOutputToClipboard(true);
        TheProcess.SetWidthInPixels(40);
        TheProcess.SetHeightInPixels(30);
        TheProcess.SetInput(0, TestLayers.Polygons(SQUARE));
        TheProcess.Run(false);
        java.awt.datatransfer.Clipboard TheClipboard = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
        java.awt.Image TheImage = (java.awt.Image) TheClipboard.getData(java.awt.datatransfer.DataFlavor.imageFlavor);
        assertEquals(40, TheImage.getWidth(null));
        assertEquals(30, TheImage.getHeight(null));
    }

    @Test
    public void ExportAsRasterWorldFilePlacesThePixelsDrawn() throws Exception {
        // Item > Export as raster to file: a 600 x 300 item in 500 x 500 pixels is drawn at 1.2 a
        // pixel, with margins above and below it
        java.io.File TheFile = java.io.File.createTempFile("export", ".png");
        STExportAsRaster TheProcess = new STExportAsRaster();
        TheProcess.SetInput(0, TestLayers.Polygons("POLYGON ((0 0, 600 0, 600 300, 0 300, 0 0))"));
        TheProcess.SetOutputToFile(0, new com.ZalviVik.File.STFileSelection(TheFile.getPath(), null));
        TheProcess.Run(false);
        String[] World = new String(java.nio.file.Files.readAllBytes(new java.io.File(TheFile.getPath().replace(".png", ".pgw")).toPath())).trim().split("\\s+");
        assertEquals(1.2, Double.parseDouble(World[0]), 1e-9);
        assertEquals(-1.2, Double.parseDouble(World[3]), 1e-9);
        // the first row's centre: 150 + 125 rows above the top edge at 300, less half a pixel
        assertEquals(449.4, Double.parseDouble(World[5]), 1e-9);
    }

    /**
     * Regions layer > New Painter > Label Layer..., OK, on a layer of the given features named
     * "A", "B", ...; paints the scene, with the layer's own painters taken away, and returns the
     * dark pixels of its labels left and right of x = 50.
     */
    private static int[] LabelInk(String... WKTs) throws Exception {
        com.ZalviVik.App.STApp.Initialize(new com.ZalviVik.App.STContentTree(), com.ZalviVik.App.STApp.TYPE.APPLICATION);
        com.ZalviVik.App.STApp.NewProject(true);
        STLayerRegions TheLayer = new STLayerRegions();
        TheLayer.SetRegionType(com.ZalviVik.Vector.STRegion.TYPE.ELEMENTS);
        TheLayer.SetNumFeatures(WKTs.length);
        int Name = TheLayer.GetTable().InsertColumn(-1, com.ZalviVik.Table.STColumn.COLUMN_TYPE.STRING, "Name");
        for (int i = 0; i < WKTs.length; i++) {
            TheLayer.SetGeometry(i, com.ZalviVik.Utility.STJTSUtil.GetGeometryFromWKT(WKTs[i]));
            TheLayer.GetTable().SetCell(i, Name, String.valueOf((char) ('A' + i)));
        }
        com.ZalviVik.Scene.STScene TheScene = new com.ZalviVik.Scene.STScene();
        TheScene.InsertContentAtStart(TheLayer);
        com.ZalviVik.Painter.STPainter ThePainter;
        while ((ThePainter = (com.ZalviVik.Painter.STPainter) TheLayer.GetFirstContent(com.ZalviVik.Painter.STPainter.class, false)) != null)
            TheLayer.RemoveContent(ThePainter, true);
        javax.swing.Timer TheTimer = new javax.swing.Timer(300, null);
        TheTimer.addActionListener(e -> {
            for (java.awt.Window W : java.awt.Window.getWindows())
                if (W.isShowing() && W instanceof com.ZalviVik.Settings.STSettingsDialog) {
                    TheTimer.stop();
                    TestLayers.Find(W, javax.swing.JButton.class).stream().filter(B -> "OK".equals(B.getText())).findFirst().get().doClick();
                }
        });
        TheTimer.start();
        for (javax.swing.JMenu TheMenu : TestLayers.Find(TheLayer.GetPopupMenu(), javax.swing.JMenu.class))
            for (java.awt.Component TheItem : TheMenu.getMenuComponents())
                if (TheItem instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem) TheItem).getText().startsWith("Label Layer")) ((javax.swing.JMenuItem) TheItem).doClick();
        assertTrue(TheScene.GetFirstContent(com.ZalviVik.Scene.STLayerLabelPolygons.class, false) != null);

        java.awt.image.BufferedImage TheImage = com.ZalviVik.Painter.STPainterTest.PaintScene(TheScene);
        int[] Dark = new int[2];
        for (int y = 0; y < 100; y++)
            for (int x = 0; x < 100; x++)
                if ((TheImage.getRGB(x, y) & 0xff) < 128) Dark[x < 50 ? 0 : 1]++;
        return Dark;
    }

    @Test
    public void LabelLayerDrawsEachPolygonsName() throws Exception {
        // the labels are placed from a raster of each polygon, and drawn inside it
        int[] Dark = LabelInk("POLYGON ((10 10, 45 10, 45 90, 10 90, 10 10))",
            "POLYGON ((55 10, 90 10, 90 90, 55 90, 55 10))");
        assertTrue(Dark[0] + " " + Dark[1], Dark[0] > 10 && Dark[1] > 10);
    }

    @Test
    public void LabelLayerDrawsTheNameInEachAreaOfAFeature() throws Exception {
        // one feature of two areas: an island on the left, and a larger one on the right
        int[] Dark = LabelInk(
            "MULTIPOLYGON (((5 10, 40 10, 40 50, 5 50, 5 10)), ((55 5, 95 5, 95 95, 55 95, 55 5)))");
        assertTrue(Dark[0] + " " + Dark[1], Dark[0] > 10 && Dark[1] > 10);
    }
}
