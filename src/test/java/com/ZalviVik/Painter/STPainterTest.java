/*
 * Tests for the painters that draw scene layers. PaintScene renders a scene into a white 100 x 100
 * RGB raster through STToRaster, and RGB reads the colour at a map coordinate. Most tests build
 * the two-square regions layer with TwoSquares, which strips every painter the layer starts with,
 * add the painter under test and sample pixels inside, between and outside the squares. The dialog
 * tests open a painter through the layer's New Painter menu and press the dialog's buttons from a
 * Swing Timer that polls the open windows. One test writes a raster category painter to a file and
 * loads it into a new painter.
 */
package com.ZalviVik.Painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.Vector.STRegion;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Painters drawing a layer of a scene into a view image (0..100 in x and y on 100 x 100 pixels,
 * so pixel (x, 100 - y) shows the point (x, y)).
 */
public class STPainterTest {

    /**
     * Colours are 24-bit RGB without alpha, to match the masked values that RGB and CountNotWhite
     * return.
     */
    static final int BLUE = 0x0000ff, GREEN = 0x00ff00, WHITE = 0xffffff;

    /** Paints the scene into a white 100 x 100 image the way Export As Raster does. */
    public static BufferedImage PaintScene(STScene TheScene) throws Exception {
        STRaster TheRaster = STToRaster.NewRaster(STRaster.PIXEL_TYPE.RGB, null, STRaster.DATA_TYPE.UINT8,
            new STBounds(0, 100, 100, -100), 100, 100, -1);
        // The white background means any pixel that is not white was drawn by a painter, which
        // CountNotWhite relies on.
        STView TheView = STToRaster.NewView(TheRaster, null, Color.WHITE, false, false);
        TheScene.Paint(TheView);
        return TheView.GetImage();
    }

    static int RGB(BufferedImage TheImage, double X, double Y) {
        // The alpha byte is masked off, and Y is flipped because image row 0 is the top: the point
        // (25, 25) reads pixel (25, 75). The casts truncate, so 75.9 reads column 75.
        return TheImage.getRGB((int) X, (int) (100 - Y)) & 0xffffff;
    }

    /**
     * Counts the pixels a painter changed, for tests that only check that something was drawn.
     */
    public static int CountNotWhite(BufferedImage TheImage) {
        int Count = 0;
        for (int y = 0; y < TheImage.getHeight(); y++)
            for (int x = 0; x < TheImage.getWidth(); x++)
                if ((TheImage.getRGB(x, y) & 0xffffff) != WHITE) Count++;
        return Count;
    }

    static STStyle Fill(Color TheColor) throws Exception {
        return new STStyle(false, Color.BLACK, true, TheColor, false, 10, false);
    }

    /** A scene with a polygon layer of two squares: A (value 1) at 10..40, B (value 9) at 60..90. */
    static STLayerRegions TwoSquares(STScene TheScene) throws Exception {
        STLayerRegions TheLayer = new STLayerRegions();
        TheLayer.SetRegionType(STRegion.TYPE.ELEMENTS);
        TheLayer.SetNumFeatures(2);
        TheLayer.SetGeometry(0, STJTSUtil.GetGeometryFromWKT("POLYGON ((10 10, 40 10, 40 40, 10 40, 10 10))"));
        TheLayer.SetGeometry(1, STJTSUtil.GetGeometryFromWKT("POLYGON ((60 60, 90 60, 90 90, 60 90, 60 60))"));
        STTable TheTable = TheLayer.GetTable();
        // InsertColumn returns the new column's index, and SetCell uses that index rather than a
        // fixed one.
        int Kind = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.STRING, "Kind");
        int Value = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Value");
        TheTable.SetCell(0, Kind, "A");
        TheTable.SetCell(1, Kind, "B");
        TheTable.SetCell(0, Value, 1.0);
        TheTable.SetCell(1, Value, 9.0);
        // Painters are stripped before the layer joins the scene, so each test's own painter is
        // the only thing drawn.
        RemovePainters(TheLayer);
        TheScene.InsertContentAtStart(TheLayer);
        return TheLayer;
    }

    static void RemovePainters(STLayer TheLayer) throws Exception {
        STPainter ThePainter;
        // The first painter is removed on each pass until none is left, so a layer that starts
        // with several painters ends with none.
        while ((ThePainter = (STPainter) TheLayer.GetFirstContent(STPainter.class, false)) != null)
            TheLayer.RemoveContent(ThePainter, true);
    }

    @Test
    public void SimplePainterFillsTheRegionsWithItsStyle() throws Exception {
        STScene TheScene = new STScene();
        STLayerRegions TheLayer = TwoSquares(TheScene);
        STPainter ThePainter = new STPainter();
        ThePainter.SetStyle(STStyle.USING_STYLE.CUSTOM, Fill(Color.BLUE));
        TheLayer.InsertContentAtStart(ThePainter);

        BufferedImage TheImage = PaintScene(TheScene);
        // (25, 25) is inside A and (75, 75) inside B; (50, 50) lies between them and (25, 75) is
        // where neither square is.
        assertEquals(BLUE, RGB(TheImage, 25, 25));
        assertEquals(BLUE, RGB(TheImage, 75, 75));
        assertEquals(WHITE, RGB(TheImage, 50, 50));
        assertEquals(WHITE, RGB(TheImage, 25, 75));
    }

    @Test
    public void ValueRangeAndSingleValueSelectTheFeaturesDrawn() throws Exception {
        STScene TheScene = new STScene();
        STLayerRegions TheLayer = TwoSquares(TheScene);
        STPainter ThePainter = new STPainter();
        ThePainter.SetStyle(STStyle.USING_STYLE.CUSTOM, Fill(Color.BLUE));
        TheLayer.InsertContentAtStart(ThePainter);
        // The painter is limited to features whose Value lies in 0..5, so only A (value 1) is
        // filled.
        ThePainter.SetValueColumnIndex(TheLayer.GetTable().GetColumnIndexByName("Value"));
        ThePainter.SetApplyTo(STPainter.APPLY_TO.RANGE);
        ThePainter.SetMinValue(0);
        ThePainter.SetMaxValue(5);

        BufferedImage TheImage = PaintScene(TheScene);
        assertEquals(BLUE, RGB(TheImage, 25, 25));   // value 1 is in 0..5
        assertEquals(WHITE, RGB(TheImage, 75, 75));  // value 9 is not

        // The same painter is switched to the string column Kind with a single value, and the
        // repaint must follow the new settings.
        ThePainter.SetValueColumnIndex(TheLayer.GetTable().GetColumnIndexByName("Kind"));
        ThePainter.SetApplyTo(STPainter.APPLY_TO.SINGLE);
        ThePainter.SetSingleValue("B");
        TheImage = PaintScene(TheScene);
        assertEquals(WHITE, RGB(TheImage, 25, 25));
        assertEquals(BLUE, RGB(TheImage, 75, 75));
    }

    @Test
    public void CategoryPainterDrawsEachCategoryWithItsOwnPainter() throws Exception {
        STScene TheScene = new STScene();
        STLayerRegions TheLayer = TwoSquares(TheScene);
        STPainterCategory TheCategories = new STPainterCategory();
        TheLayer.InsertContentAtStart(TheCategories);
        // Category i takes palette entry i: 0 for "A", 1 for "B"
        byte[][] ThePalette = new byte[3][256];
        // The palette rows are the red, green and blue channels, so [2][0] makes entry 0 pure blue
        // and [1][1] makes entry 1 pure green.
        ThePalette[2][0] = (byte) 255;
        ThePalette[1][1] = (byte) 255;
        TheCategories.SetPalette(new STPalette(ThePalette));
        TheCategories.SetAttributeIndex(TheLayer.GetTable().GetColumnIndexByName("Kind"));
        String[] Names = { "A", "B" };
        TheCategories.SetCategories(Names);

        BufferedImage TheImage = PaintScene(TheScene);
        assertEquals(BLUE, RGB(TheImage, 25, 25));
        assertEquals(GREEN, RGB(TheImage, 75, 75));
    }

    @Test
    public void RangePainterColorsEachFeatureByItsValue() throws Exception {
        STScene TheScene = new STScene();
        STLayerRegions TheLayer = TwoSquares(TheScene);
        STPainterRange ThePainter = new STPainterRange();
        TheLayer.InsertContentAtStart(ThePainter);
        ThePainter.SetValueColumnIndex(TheLayer.GetTable().GetColumnIndexByName("Value"));
        ThePainter.SetMinValue(1);
        ThePainter.SetMaxValue(9);
        STColorRamp TheRamp = new STColorRamp();
        ThePainter.SetColorRamp(TheRamp);
        // A 256-entry palette over 0..255, indexed [channel][entry]; it is the ramp's palette the
        // painter is expected to use.
        int[][] Palette = TheRamp.GetIntPalette(0, 255, 256);

        BufferedImage TheImage = PaintScene(TheScene);
        // value 1 is the minimum (entry 0), value 9 the maximum (256, held at the last entry)
        assertEquals(new Color(Palette[0][0], Palette[1][0], Palette[2][0]).getRGB() & 0xffffff, RGB(TheImage, 25, 25));
        assertEquals(new Color(Palette[0][255], Palette[1][255], Palette[2][255]).getRGB() & 0xffffff, RGB(TheImage, 75, 75));
        // This guards against a ramp whose two ends have the same colour, which would let the two
        // checks above pass without telling the values apart.
        assertNotEquals(RGB(TheImage, 25, 25), RGB(TheImage, 75, 75));
    }

    @Test
    public void EachVectorPainterDrawsTheLayer() throws Exception {
        // Each painter is tried with its default settings; the test only asks that it draws
        // something on the squares.
        Class[] Painters = { STPainterBevel.class, STPainterBorder.class, STPainterChart.class,
            STPainterCoordinates.class, STPainterEdgeDirection.class,
            STPainterMeetsAndBounds.class, STPainterSymbol.class };
        for (Class TheClass : Painters) {
            STScene TheScene = new STScene();
            STLayerRegions TheLayer = TwoSquares(TheScene);
            // Reflection needs a public no-argument constructor on each class.
            STPainter ThePainter = (STPainter) TheClass.getDeclaredConstructor().newInstance();
            TheLayer.InsertContentAtStart(ThePainter);
            // On failure, the message names the painter that drew nothing.
            assertTrue(TheClass.getSimpleName(), CountNotWhite(PaintScene(TheScene)) > 0);
        }
    }

    @Test
    public void SymbolPainterMarksTheMiddleOfTwoPointLines() throws Exception {
        STScene TheScene = new STScene();
        STLayerRegions TheLayer = new STLayerRegions();
        TheLayer.SetRegionType(STRegion.TYPE.LINESTRINGS);
        TheLayer.SetNumFeatures(1);
        TheLayer.SetGeometry(0, STJTSUtil.GetGeometryFromWKT("LINESTRING (20 50, 80 50)"));
        RemovePainters(TheLayer);
        TheScene.InsertContentAtStart(TheLayer);
        // Symbol Painter with a mark symbol, painted at the middle vertex of each line: the
        // two-point line paints without reading past its last vertex
        STPainterSymbol ThePainter = new STPainterSymbol();
        ThePainter.SetSymbol(new com.ZalviVik.Symbol.STSymbol());
        TheLayer.InsertContentAtStart(ThePainter);
        // There is no assertion: the test passes when painting throws nothing.
        PaintScene(TheScene);
    }

    @Test
    public void BorderPainterFillsABandAlongTheEdgesWithItsPattern() throws Exception {
        STScene TheScene = new STScene();
        STLayerRegions TheLayer = TwoSquares(TheScene);
        STPainterBorder ThePainter = new STPainterBorder();
        ThePainter.SetThickness(5);
        ThePainter.SetRepeatDistance(10);
        TheLayer.InsertContentAtStart(ThePainter);

        BufferedImage TheImage = PaintScene(TheScene);
        // the checkerboard in the 5 wide band outside the left edges, black and white squares
        int Black = 0;
        // This window is 4 columns (x 6..9) by 21 rows (y 15..35), 84 pixels in all. Between 10
        // and 70 black ones means it holds both black and white squares, neither empty nor solid.
        for (int y = 15; y <= 35; y++)
            for (int x = 6; x <= 9; x++)
                if (RGB(TheImage, x, y) == 0) Black++;
        assertTrue(Black > 10 && Black < 70);
        // nothing inside the bands, in either square, nor where there is no square
        assertEquals(WHITE, RGB(TheImage, 25, 25));
        assertEquals(WHITE, RGB(TheImage, 75, 75));
        assertEquals(WHITE, RGB(TheImage, 25, 75));
        assertEquals(WHITE, RGB(TheImage, 75, 25));
    }

    @Test
    public void BevelPainterShadesABandInsideEveryEdge() throws Exception {
        STScene TheScene = new STScene();
        STLayerRegions TheLayer = TwoSquares(TheScene);
        TheLayer.InsertContentAtStart(new STPainterBevel());

        BufferedImage TheImage = PaintScene(TheScene);
        // in square A (10..40) the 12 wide bevel is gray and darkens away from the outline, on the
        // left, right, bottom and top edges alike: {near x, near y, farther x, farther y}
        double[][] Points = { {12, 25, 17, 25}, {38, 25, 33, 25}, {25, 12, 25, 17}, {25, 38, 25, 33} };
        for (double[] P : Points) {
            // Only the blue channel is compared, which is enough for grays whose channels are
            // equal.
            int Near = RGB(TheImage, P[0], P[1]) & 0xff, Farther = RGB(TheImage, P[2], P[3]) & 0xff;
            assertTrue(P[0] + "," + P[1] + ": " + Near + " " + Farther, Near < 255 && Farther < Near);
        }
        // The centre (25, 25) lies 15 units from each edge, beyond the 12-wide bevel, so it stays
        // white.
        assertEquals(WHITE, RGB(TheImage, 25, 25));
    }

    @Test
    public void RasterPaintersDrawTheRasterLayer() throws Exception {
        Class[] Painters = { STPainterRaster.class, STPainterPixelValue.class, STPainterRasterCategory.class };
        for (Class TheClass : Painters) {
            STScene TheScene = new STScene();
            // A 4 x 4 raster over 0..100, so each pixel covers 25 x 25 units; all are set to (200,
            // 0, 0) so the painter has non-white values to draw.
            STRaster TheRaster = STToRaster.NewRaster(STRaster.PIXEL_TYPE.RGB, null, STRaster.DATA_TYPE.UINT8,
                new STBounds(0, 100, 100, -100), 4, 4, -1);
            for (int y = 0; y < 4; y++)
                for (int x = 0; x < 4; x++)
                    TheRaster.SetPixel(x, y, new Color(200, 0, 0));
            STLayerRaster TheLayer = new STLayerRaster();
            TheLayer.SetRaster(TheRaster);
            // The painters the raster layer starts with are removed, so only the class under test
            // can mark the image.
            RemovePainters(TheLayer);
            TheLayer.InsertContentAtStart((STPainter) TheClass.getDeclaredConstructor().newInstance());
            TheScene.InsertContentAtStart(TheLayer);
            BufferedImage TheImage = PaintScene(TheScene);
            assertTrue(TheClass.getSimpleName(), CountNotWhite(TheImage) > 0);
        }
    }

    @Test
    public void RasterCategoryPainterSettingsExportedImportAgain() throws Exception {
        // its dialog's Export to a .js file, the chooser's own format, or with a palette to .stx, then Import
        STPainterRasterCategory ThePainter = new STPainterRasterCategory();
        // A painter whose categories were never set loads back with null categories.
        assertEquals(null, ExportAndImport(ThePainter, ".js").GetCategories()); // before Find
        ThePainter.SetCategories(new int[] { 1, 2, 5 });
        org.junit.Assert.assertArrayEquals(new int[] { 1, 2, 5 }, ExportAndImport(ThePainter, ".js").GetCategories());
        // The rows are the red, green and blue channels, so palette entry 1 is (20, 50, 80).
        ThePainter.SetPalette(new STPalette(new byte[][] { { 10, 20, 30 }, { 40, 50, 60 }, { 70, 80, 90 } }));
        STPainterRasterCategory Loaded = ExportAndImport(ThePainter, ".stx");
        assertEquals(new Color(20, 50, 80), Loaded.GetPalette().GetColor(1));
        // The palette must survive a .js round trip as well as an .stx one.
        assertEquals(new Color(20, 50, 80), ExportAndImport(ThePainter, ".js").GetPalette().GetColor(1)); // a palette without labels
        org.junit.Assert.assertArrayEquals(new int[] { 1, 2, 5 }, Loaded.GetCategories());
    }

    static STPainterRasterCategory ExportAndImport(STPainterRasterCategory ThePainter, String Extension) throws Exception {
        // The file's suffix is the only thing that differs between calls. A fresh painter loads
        // it, so nothing reaches the result except through the file.
        java.io.File TheFile = java.io.File.createTempFile("categories", Extension);
        ThePainter.SaveToSTX(TheFile.getPath());
        STPainterRasterCategory Loaded = new STPainterRasterCategory();
        Loaded.LoadFromSTXFile(TheFile.getPath());
        return Loaded;
    }

    /**
     * Picks New Painter > the named painter in the layer's menu and, like a user in its dialog,
     * presses Find and Randomize, reads the colour shown for each category, and presses OK.
     */
    static java.util.Map<Object, Color> NewCategoryPainter(STLayer TheLayer, String Name) throws Exception {
        java.util.Map<Object, Color> Shown = new java.util.HashMap<>();
        // Every 300 ms the timer looks on the event thread for a showing window with a Find
        // button. It stops on the first match, so each dialog is handled once.
        javax.swing.Timer TheTimer = new javax.swing.Timer(300, null);
        TheTimer.addActionListener(e -> {
            for (java.awt.Window W : java.awt.Window.getWindows()) {
                java.util.List<javax.swing.JButton> Buttons = com.ZalviVik.VectorTransform.TestLayers.Find(W, javax.swing.JButton.class);
                // Windows that are hidden or have no Find button, such as other open dialogs, are
                // skipped.
                if (!W.isShowing() || Buttons.stream().noneMatch(B -> "Find".equals(B.getText()))) continue;
                TheTimer.stop();
                for (String Text : new String[] { "Find", "Randomize" })
                    Buttons.stream().filter(B -> Text.equals(B.getText())).findFirst().get().doClick();
                javax.swing.JTable TheTable = com.ZalviVik.VectorTransform.TestLayers.Find(W, javax.swing.JTable.class).get(0);
                for (int Row = 0; Row < TheTable.getRowCount(); Row++)
                    Shown.put(TheTable.getModel().getValueAt(Row, 0), (Color) TheTable.getModel().getValueAt(Row, 1));
                Buttons.stream().filter(B -> "OK".equals(B.getText())).findFirst().get().doClick();
            }
        });
        TheTimer.start();
        // The item is matched by the start of its label, so labels with extra text after the
        // painter's name still match. The timer, started above, handles the dialog this click
        // opens.
        for (java.awt.Component TheItem : ((javax.swing.JMenu) Item(TheLayer.GetPopupMenu().getComponents(), "New Painter")).getMenuComponents())
            if (TheItem instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem) TheItem).getText().startsWith(Name))
                ((javax.swing.JMenuItem) TheItem).doClick();
        // The map is read after the menu click returns and holds what the timer handler recorded
        // before it pressed OK.
        return Shown;
    }

    /**
     * Returns the first menu item whose text matches exactly, or null when none does.
     */
    static java.awt.Component Item(java.awt.Component[] Items, String Text) {
        for (java.awt.Component TheItem : Items)
            if (TheItem instanceof javax.swing.JMenuItem && Text.equals(((javax.swing.JMenuItem) TheItem).getText())) return TheItem;
        return null;
    }

    @Test
    public void CategoryPainterDrawsTheColoursOfTheRampChosenInItsDialog() throws Exception {
        // The app and a new project are set up because the Category Painter dialog offers the
        // project's colour ramps.
        com.ZalviVik.App.STApp.Initialize(new com.ZalviVik.App.STContentTree(), com.ZalviVik.App.STApp.TYPE.APPLICATION);
        com.ZalviVik.App.STApp.NewProject(true);
        // Color Ramps > New Color Ramp...
        com.ZalviVik.App.STApp.GetProject().GetColorRamps().InsertContentAtStart(new STColorRamp(), true);
        STScene TheScene = new STScene();
        STLayerRegions TheRegions = TwoSquares(TheScene);
        // Regions layer > New Painter > Category Painter: Find, pick the ramp, OK
        javax.swing.Timer TheTimer = new javax.swing.Timer(300, null);
        TheTimer.addActionListener(e -> {
            for (java.awt.Window W : java.awt.Window.getWindows()) {
                java.util.List<javax.swing.JButton> Buttons = com.ZalviVik.VectorTransform.TestLayers.Find(W, javax.swing.JButton.class);
                if (!W.isShowing() || Buttons.stream().noneMatch(B -> "Find".equals(B.getText()))) continue;
                TheTimer.stop();
                Buttons.stream().filter(B -> "Find".equals(B.getText())).findFirst().get().doClick();
                for (javax.swing.JComboBox Box : com.ZalviVik.VectorTransform.TestLayers.Find(W, javax.swing.JComboBox.class))
                    if (Box.getItemCount() > 1 && "<None>".equals(Box.getItemAt(0))) Box.setSelectedIndex(1);
                Buttons.stream().filter(B -> "OK".equals(B.getText())).findFirst().get().doClick();
            }
        });
        TheTimer.start();
        for (java.awt.Component TheItem : ((javax.swing.JMenu) Item(TheRegions.GetPopupMenu().getComponents(), "New Painter")).getMenuComponents())
            if (TheItem instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem) TheItem).getText().startsWith("Category Painter"))
                ((javax.swing.JMenuItem) TheItem).doClick();
        STPainterCategory ThePainter = (STPainterCategory) TheRegions.GetFirstContent(STPainterCategory.class, false);
        // Find decides the order of the categories, so the colours are checked through indexOf
        // rather than by assuming A comes first.
        java.util.List<String> Categories = java.util.Arrays.asList(ThePainter.GetCategories());
        STColorRamp TheRamp = (STColorRamp) com.ZalviVik.App.STApp.GetProject().GetColorRamps().GetContent(0);
        // Two entries spread over 0..255, one for each category, give the colours each category's
        // entry should take.
        byte[][] RampColours = TheRamp.GetBytePalette(0.0, 255.0, 2);
        BufferedImage TheImage = PaintScene(TheScene);
        assertEquals(STPalette.GetColor(RampColours, Categories.indexOf("A")).getRGB() & 0xffffff, RGB(TheImage, 25, 25));
        assertEquals(STPalette.GetColor(RampColours, Categories.indexOf("B")).getRGB() & 0xffffff, RGB(TheImage, 75, 75));
    }

    @Test
    public void CategoryPaintersDrawTheColoursTheirDialogsShow() throws Exception {
        com.ZalviVik.App.STApp.Initialize(new com.ZalviVik.App.STContentTree(), com.ZalviVik.App.STApp.TYPE.APPLICATION);
        com.ZalviVik.App.STApp.NewProject(true);
        // Regions layer > New Painter > Category Painter on the Kind column
        STScene TheScene = new STScene();
        STLayerRegions TheRegions = TwoSquares(TheScene);
        java.util.Map<Object, Color> Shown = NewCategoryPainter(TheRegions, "Category Painter");
        BufferedImage TheImage = PaintScene(TheScene);
        assertEquals(Shown.get("A").getRGB() & 0xffffff, RGB(TheImage, 25, 25));
        assertEquals(Shown.get("B").getRGB() & 0xffffff, RGB(TheImage, 75, 75));

        // Raster layer > New Painter > Raster Category Painter on a raster of the values 1 to 4
        TheScene = new STScene();
        STRaster TheRaster = com.ZalviVik.RasterTransform.TestRasters.Make(STRaster.DATA_TYPE.UINT8, new double[][] { { 1, 2 }, { 3, 4 } });
        // With bounds 0..100 each of the 2 x 2 pixels covers 50 units: value 1 is drawn around
        // (25, 75) and value 4 around (75, 25).
        TheRaster.SetBounds(new STBounds(0, 100, 100, -100));
        STLayerRaster TheLayer = com.ZalviVik.RasterTransform.TestRasters.Layer(TheRaster);
        RemovePainters(TheLayer);
        TheScene.InsertContentAtStart(TheLayer);
        Shown = NewCategoryPainter(TheLayer, "Raster Category Painter");
        // Four distinct raster values give four categories in the dialog.
        assertEquals(4, Shown.size());
        TheImage = PaintScene(TheScene);
        assertEquals(Shown.get("1").getRGB() & 0xffffff, RGB(TheImage, 25, 75));
        assertEquals(Shown.get("4").getRGB() & 0xffffff, RGB(TheImage, 75, 25));
        // the raster then edited: its 4 becomes 9, above the last category, drawn in that one's colour
        TheRaster.SetSample(1, 1, 0, 9);
        assertEquals(Shown.get("4").getRGB() & 0xffffff, RGB(PaintScene(TheScene), 75, 25));
    }
}
