/*
 * Exercises symbology end to end through one project that Setup creates once for the whole class,
 * so marks, styles, cover types and soil types added by one test stay in the project for the tests
 * after it. Menus are driven through FindItem; dialogs are answered by PressInNextDialog or an
 * inline Swing timer that polls Window.getWindows() while a menu click blocks. Drawing is checked
 * by painting a scene with STPainterTest.PaintScene and sampling pixels through RGB, which turns
 * scene coordinates into image rows as 100 minus Y.
 */
package com.ZalviVik.Symbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STContentTree;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItemBox;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Painter.STPainterSymbol;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Painter.STPainterTest;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.Vector.STRegion;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Symbols and styles of the project's symbology applied to what a painter draws: a mark made
 * from Marks > New... drawn by the symbol painter, and a style made from Mark Styles > New...
 * that an associated painter draws with and follows the changes of.
 */
public class STStylesTest {

    @BeforeClass
    public static void Setup() throws Exception {
        // Runs once before every test in this class; the project made here is the one
        // STApp.GetProject() returns in each test.
        STApp.Initialize(new STContentTree(), STApp.TYPE.APPLICATION);
        STApp.NewProject(true);
    }

    static JMenuItem FindItem(Container TheMenu, String Text) {
        // Searches only the menu's direct children, so an item inside a submenu is not found; the
        // return after fail is never reached, since fail throws an AssertionError.
        for (Component TheItem : TheMenu.getComponents())
            if (TheItem instanceof JMenuItem && Text.equals(((JMenuItem) TheItem).getText())) return (JMenuItem) TheItem;
        fail("no menu item " + Text);
        return null;
    }

    /** Presses the button in the next window that shows it, once it has been showing for a tick. */
    static void PressInNextDialog(String ButtonText) {
        // A Swing timer fires on the event thread every 200 ms, so it keeps running while a
        // blocking menu click waits, and it is armed before that click.
        Timer TheTimer = new Timer(200, null);
        Window[] Seen = new Window[1];
        TheTimer.addActionListener(e -> {
            for (Window W : Window.getWindows()) {
                AbstractButton TheButton = W.isShowing() ? FindButton(W, ButtonText) : null;
                // The first tick that sees a showing window holding the button only records it in
                // Seen; a later tick that finds the same window again presses, so the window has
                // been showing for at least one full tick before its button is used.
                if (TheButton != null && Seen[0] != W) Seen[0] = W;
                else if (TheButton != null) {
                    // The timer stops only after a press; until then it keeps polling every window
                    // each tick.
                    TheTimer.stop();
                    TheButton.doClick();
                    return;
                }
            }
        });
        TheTimer.start();
    }

    static AbstractButton FindButton(Component Root, String Text) {
        // JMenuItem also extends AbstractButton, so it is excluded here to keep a menu entry such
        // as "OK" or "New..." from matching a dialog button's text.
        if (Root instanceof AbstractButton && !(Root instanceof JMenuItem) && Text.equals(((AbstractButton) Root).getText()))
            return (AbstractButton) Root;
        if (Root instanceof Container)
            for (Component Child : ((Container) Root).getComponents()) {
                // Depth-first in component order; the first match wins and null means no button in
                // the whole tree has this text.
                AbstractButton Found = FindButton(Child, Text);
                if (Found != null) return Found;
            }
        return null;
    }

    static int RGB(BufferedImage TheImage, double X, double Y) {
        // The alpha byte is masked off so results compare against plain 0xRRGGBB; for example Y =
        // 30 reads image row 70 and Y = 45 reads row 55, and fractional coordinates are truncated
        // by the casts.
        return TheImage.getRGB((int) X, (int) (100 - Y)) & 0xffffff;
    }

    @Test
    public void SymbolPainterDrawsAMarkOfTheProjectAtEachPoint() throws Exception {
        STSymbols Marks = STApp.GetProject().GetSymbols(STSymbol.TYPE.MARK);
        // Marks > New...: a mark symbol, shown in its own view, drawn as a red box
        FindItem(Marks.GetPopupMenu(), "New...").doClick();
        STSymbolMark TheMark = (STSymbolMark) Marks.GetFirstContent(STSymbolMark.class, false);
        assertNotNull(TheMark);
        // Closes every view the new mark opened, so no extra windows are left showing for later
        // tests' window searches.
        for (STView V = (STView) TheMark.GetFirstContent(STView.class, false); V != null; V = (STView) TheMark.GetNextContent(V, STView.class, false))
            V.Close();
        STItemBox TheBox = new STItemBox();
        TheBox.SetStyle(STStyle.USING_STYLE.CUSTOM, new STStyle(false, Color.BLACK, true, Color.RED, false, 10, false));
        TheBox.SetExtent(new STBounds(-1, 1, 2, -2));
        // The red-filled box becomes the mark's drawing, so every place the mark is drawn shows as
        // red pixels.
        TheMark.InsertContentAtStart(TheBox, true);

        // the symbol painter offers the project's marks; the mark drawn 10 units wide at each point
        STPainterSymbol ThePainter = new STPainterSymbol();
        Object[] Symbols = ThePainter.GetSymbols();
        assertTrue(java.util.Arrays.asList(Symbols).contains(TheMark));
        ThePainter.SetSymbol(TheMark);
        ThePainter.SetSymbolSize(10);

        STScene TheScene = new STScene();
        STLayerPoint TheLayer = new STLayerPoint();
        TheLayer.SetNumFeatures(2);
        TheLayer.SetPoint(0, 30, 30);
        TheLayer.SetPoint(1, 70, 60);
        STPainter Old;
        while ((Old = (STPainter) TheLayer.GetFirstContent(STPainter.class, false)) != null) TheLayer.RemoveContent(Old, true);
        TheLayer.InsertContentAtStart(ThePainter);
        TheScene.InsertContentAtStart(TheLayer);
        BufferedImage TheImage = STPainterTest.PaintScene(TheScene);
        assertEquals(0xff0000, RGB(TheImage, 30, 30));
        assertEquals(0xff0000, RGB(TheImage, 70, 60));
        // The midpoint between the two points at (50, 45) lies outside both 10-unit marks, so the
        // background stays white there.
        assertEquals(0xffffff, RGB(TheImage, 50, 45));
    }

    @Test
    public void LineSymbolWithSeveralPointsOnItsEndsDrawsAShortLine() throws Exception {
        // A line item whose left and right ends hold seven points each, drawn 5 units wide along a
        // line too short for one repeat of its middle part
        STSymbolLine TheSymbol = new STSymbolLine();
        STSymbolLineItem TheItem = new STSymbolLineItem();
        TheSymbol.InsertContentAtStart(TheItem, true);
        com.ZalviVik.Base.STProperties Sides = new com.ZalviVik.Base.STProperties();
        // Both ends share these seven Y values, from -1 to 1, giving each end a seven-point
        // outline.
        double[] Ys = { -1, -0.7, -0.3, 0, 0.3, 0.7, 1 };
        Sides.Add(STSymbolLineItem.class, "LeftCoordinatesX", new double[] { -2, -2, -2, -2, -2, -2, -2 });
        Sides.Add(STSymbolLineItem.class, "LeftCoordinatesY", Ys);
        Sides.Add(STSymbolLineItem.class, "RightCoordinatesX", new double[] { 2, 2, 2, 2, 2, 2, 2 });
        Sides.Add(STSymbolLineItem.class, "RightCoordinatesY", Ys);
        Sides.Add(STSymbolLineItem.class, "TopCoordinatesX", new double[] { 0 });
        Sides.Add(STSymbolLineItem.class, "TopCoordinatesY", new double[] { 1 });
        Sides.Add(STSymbolLineItem.class, "BottomCoordinatesX", new double[] { 0 });
        Sides.Add(STSymbolLineItem.class, "BottomCoordinatesY", new double[] { -1 });
        TheItem.SetProperties(Sides);

        STPainterSymbol ThePainter = new STPainterSymbol();
        ThePainter.SetType(STSymbol.TYPE.LINE);
        ThePainter.SetSymbol(TheSymbol);
        ThePainter.SetSymbolSize(5);
        STScene TheScene = new STScene();
        // The line is 15 units long, the length the test relies on to leave no room for a repeat
        // of the middle part.
        STLayerRegions TheLayer = com.ZalviVik.VectorTransform.TestLayers.Regions(STRegion.TYPE.LINESTRINGS, "LINESTRING (40 50, 55 50)");
        STPainter Old;
        while ((Old = (STPainter) TheLayer.GetFirstContent(STPainter.class, false)) != null) TheLayer.RemoveContent(Old, true);
        TheLayer.InsertContentAtStart(ThePainter);
        TheScene.InsertContentAtStart(TheLayer);
        // the outline of its two ends is drawn, with no index running past the outline's points
        assertTrue(STPainterTest.CountNotWhite(STPainterTest.PaintScene(TheScene)) > 0);
    }

    @Test
    public void PainterDrawsWithAnAssociatedStyleAndFollowsItsChanges() throws Exception {
        STStyles MarkStyles = null;
        STContent Symbology = STApp.GetProject().GetFirstContent(STSymbology.class, false);
        // Walks every STStyles container under the symbology and keeps the one named "Mark
        // Styles"; if several share that name, the last one wins.
        for (STContent S = Symbology.GetFirstContent(STStyles.class, false); S != null; S = Symbology.GetNextContent(S, STStyles.class, false))
            if ("Mark Styles".equals(S.GetName())) MarkStyles = (STStyles) S;
        assertNotNull(MarkStyles);
        int Before = MarkStyles.GetNumContent();
        // Armed before the click, because New... opens a dialog and the click is expected to
        // return only once "OK" has been pressed in it.
        PressInNextDialog("OK");
        FindItem(MarkStyles.GetPopupMenu(), "New...").doClick();
        assertEquals(Before + 1, MarkStyles.GetNumContent());
        STStyle TheStyle = (STStyle) MarkStyles.GetLastContent(STStyle.class, false);
        TheStyle.SetHasFill(true);
        TheStyle.SetFillColor(Color.BLUE);
        TheStyle.SetHasPen(true);
        TheStyle.SetPenColor(Color.RED);
        TheStyle.SetPenWidth(5);

        STScene TheScene = new STScene();
        STLayerRegions TheLayer = new STLayerRegions();
        TheLayer.SetRegionType(STRegion.TYPE.ELEMENTS);
        TheLayer.SetNumFeatures(1);
        TheLayer.SetGeometry(0, STJTSUtil.GetGeometryFromWKT("POLYGON ((20 20, 80 20, 80 80, 20 80, 20 20))"));
        TheScene.InsertContentAtStart(TheLayer);
        STPainter ThePainter = (STPainter) TheLayer.GetFirstContent(STPainter.class, false);
        // ASSOCIATE makes the painter hold this style object itself, which the identity check at
        // the end confirms and which lets later edits of the style show up.
        ThePainter.SetStyle(STStyle.USING_STYLE.ASSOCIATE, TheStyle);

        BufferedImage TheImage = STPainterTest.PaintScene(TheScene);
        assertEquals(0x0000ff, RGB(TheImage, 50, 50));
        // the outline is red and 5 pixels wide: 2 pixels either side of the edge at x = 20
        assertEquals(0xff0000, RGB(TheImage, 20, 50));
        // With a 5-pixel pen centred on the edge at x = 20, the columns from 18 to 22 are red,
        // while x = 15 lies outside the square and the pen and stays white.
        assertEquals(0xff0000, RGB(TheImage, 22, 50));
        assertEquals(0xffffff, RGB(TheImage, 15, 50));

        // the style is shared: its changes show in the next drawing
        TheStyle.SetFillColor(Color.GREEN);
        TheStyle.SetPenWidth(1);
        TheImage = STPainterTest.PaintScene(TheScene);
        assertEquals(0x00ff00, RGB(TheImage, 50, 50));
        // With the pen narrowed to 1 pixel, x = 22 falls inside the fill, so it now shows the new
        // green fill instead of red pen.
        assertEquals(0x00ff00, RGB(TheImage, 22, 50));
        assertTrue(ThePainter.GetStyle() == TheStyle);
    }

    @Test
    public void StandardStylesSavedByTheManagerLoadAgain() throws Exception {
        // The Symbology Manager's OK saves the standard styles into STSettings under the working
        // folder, and the next start loads them from there
        String WorkingFolder = System.getProperty("user.dir");
        // Points user.dir at a fresh temporary folder so SaveStandard and LoadStandard use a
        // folder of their own and leave the real working folder's settings untouched.
        System.setProperty("user.dir", java.nio.file.Files.createTempDirectory("settings").toString());
        try {
            STStyles Standard = new STStyles();
            STStyle TheStyle = new STStyle();
            TheStyle.SetName("Wide");
            Standard.InsertContentAtEnd(TheStyle, false);
            Standard.SaveStandard();
            STStyles Loaded = new STStyles();
            Loaded.LoadStandard();
            assertEquals(1, Loaded.GetNumContent());
            assertEquals("Wide", Loaded.GetContent(0).GetName());
        } finally {
            // Restored in finally so later tests see the original working folder even when an
            // assertion above fails.
            System.setProperty("user.dir", WorkingFolder);
        }
    }

    @Test
    public void ManagersListTheNorthArrowsCoverTypesAndSoilTypes() throws Exception {
        // Symbology > North Arrows > Manage..., Environment > Cover Types and Soil Types > Manage...
        STContent[] Containers = { STApp.GetProject().GetNorthArrows(), STApp.GetProject().GetCoverTypes(), STApp.GetProject().GetSoilTypes() };
        // a cover type and a soil type in the project, as New Cover Type... and New Substrate Type... add them
        STApp.GetProject().GetCoverTypes().InsertContentAtEnd(new com.ZalviVik.StreamFlow.STCoverType(), false);
        // A cover type and a soil type are added so that both lists have at least one project
        // entry to check against.
        STApp.GetProject().GetSoilTypes().InsertContentAtEnd(new com.ZalviVik.StreamFlow.STSoilType(), false);
        java.io.StringWriter Report = new java.io.StringWriter();
        // Captures every report message while the managers open; the final check expects none to
        // have been written.
        com.ZalviVik.Base.STReport.SetWriter(Report);
        try {
            for (STContent TheContainer : Containers) {
                // the names the project list and the standard list show
                java.util.List<String> Shown = new java.util.ArrayList<>();
                // Stops at the first showing manager window, reads the label text each JList's
                // renderer gives for every entry, then presses OK.
                Timer TheTimer = new Timer(300, null);
                TheTimer.addActionListener(e -> {
                    for (Window W : Window.getWindows())
                        if (W.isShowing() && W instanceof STSymbologyManager) {
                            TheTimer.stop();
                            try {
                                for (javax.swing.JList TheList : com.ZalviVik.VectorTransform.TestLayers.Find(W, javax.swing.JList.class))
                                    for (int i = 0; i < TheList.getModel().getSize() && TheList.getCellRenderer() != null; i++)
                                        Shown.add(((javax.swing.JLabel) TheList.getCellRenderer().getListCellRendererComponent(TheList,
                                            TheList.getModel().getElementAt(i), i, false, false)).getText());
                            } finally {
                                // OK is pressed in finally so the manager closes even if reading a
                                // list throws, letting the blocking Manage... click below return.
                                FindButton(W, "OK").doClick();
                            }
                        }
                });
                TheTimer.start();
                FindItem(TheContainer.GetPopupMenu(), "Manage...").doClick();
                // The shown names may outnumber the container's contents because they also include
                // the standard list, so only a lower bound and the presence of each project name
                // are checked.
                assertTrue(TheContainer.GetName() + " " + Shown, !Shown.isEmpty() && Shown.size() >= TheContainer.GetNumContent());
                for (int i = 0; i < TheContainer.GetNumContent(); i++) assertTrue(Shown.contains(TheContainer.GetContent(i).GetName()));
            }
        } finally {
            com.ZalviVik.Base.STReport.SetWriter(null);
        }
        assertEquals("", Report.toString());
    }
}
