package com.ZalviVik.Item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STContentTree;
import com.ZalviVik.App.STDocuments;
import com.ZalviVik.App.STUndo;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Painter.STPainterSceneBorder;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Symbol.STArrowWithFletching;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsDrawing;
import com.ZalviVik.Tool.STToolsItemContainer;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.Vector.STRegion;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A document (print layout) made from Documents > New Document..., its items added with the
 * drawing tools, by dropping and from its Insert menu, drawn into an image at 100 pixels per inch
 * (pixel x = 100 X, pixel y = -100 Y); page setup and printing to a PostScript file.
 */
public class STDocumentTest {

    static final int WHITE = 0xffffff;
    private final JPanel Source = new JPanel();
    private STDocument TheDocument = null;

    @BeforeClass
    public static void Setup() throws Exception {
        STApp.Initialize(new STContentTree(), STApp.TYPE.APPLICATION);
        STApp.NewProject(true);
    }

    @After
    public void CloseViews() throws Exception {
        STApp.SetCurrentTool(STToolsItemContainer.TOOL_ARROW);
        if (TheDocument != null)
            for (STView V = (STView) TheDocument.GetFirstContent(STView.class, false); V != null; V = (STView) TheDocument.GetNextContent(V, STView.class, false))
                V.Close();
    }

    static STDocument NewDocument() throws Exception {
        STDocuments Documents = (STDocuments) STApp.GetProject().GetFirstContent(STDocuments.class, false);
        FindItem(Documents.GetPopupMenu(), "New Document...").doClick();
        return (STDocument) Documents.GetFirstContent(STDocument.class, false);
    }

    static JMenuItem FindItem(Container TheMenu, String Text) {
        Component[] Items = (TheMenu instanceof JMenu) ? ((JMenu) TheMenu).getMenuComponents() : TheMenu.getComponents();
        for (Component TheItem : Items)
            if (TheItem instanceof JMenuItem && Text.equals(((JMenuItem) TheItem).getText())) return (JMenuItem) TheItem;
        fail("no menu item " + Text);
        return null;
    }

    /**
     * Presses the buttons with the given texts, in order, in the next window that shows them,
     * once it has been showing for a tick (an option pane resets its value when shown).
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

    /** A view of the whole page at 100 pixels per inch, drawing into TheImage when given. */
    static STView View(STDocument TheDocument, BufferedImage TheImage) throws Exception {
        STView TheView = new STView();
        STBounds Page = TheDocument.GetExtent();
        TheView.SetDimensionInPixels(Page.GetWidth() * 100, -Page.GetHeight() * 100);
        TheView.SetExtent(Page);
        if (TheImage != null) {
            TheView.SetImage(TheImage);
            TheView.SetTarget(STView.TARGET.RASTER);
        }
        return TheView;
    }

    static BufferedImage Paint(STDocument TheDocument) throws Exception {
        BufferedImage TheImage = new BufferedImage(850, 1100, BufferedImage.TYPE_INT_RGB);
        Graphics2D G = TheImage.createGraphics();
        G.setColor(Color.WHITE);
        G.fillRect(0, 0, 850, 1100);
        TheDocument.Paint(View(TheDocument, TheImage));
        return TheImage;
    }

    static int RGB(BufferedImage TheImage, int X, int Y) {
        return TheImage.getRGB(X, Y) & 0xffffff;
    }

    /** Pixels that are not white in the rectangle X1..X2, Y1..Y2. */
    static int CountInk(BufferedImage TheImage, int X1, int Y1, int X2, int Y2) {
        int Count = 0;
        for (int y = Y1; y <= Y2; y++)
            for (int x = X1; x <= X2; x++)
                if (RGB(TheImage, x, y) != WHITE) Count++;
        return Count;
    }

    static int CountBlue(BufferedImage TheImage, int X1, int Y1, int X2, int Y2) {
        int Count = 0;
        for (int y = Y1; y <= Y2; y++)
            for (int x = X1; x <= X2; x++)
                if (RGB(TheImage, x, y) == 0x0000ff) Count++;
        return Count;
    }

    MouseEvent Event(int Id, double X, double Y) {
        return new MouseEvent(Source, Id, 0, 0, (int) (X * 100), (int) (-Y * 100), 1, false, MouseEvent.BUTTON1);
    }

    /** Drags the tool over the document from (X1, Y1) to (X2, Y2) inches. */
    void Drag(STView TheView, STTool TheTool, double X1, double Y1, double X2, double Y2) throws Exception {
        STApp.SetCurrentTool(TheTool);
        TheDocument.MousePressed(TheView, Event(MouseEvent.MOUSE_PRESSED, X1, Y1));
        TheDocument.MouseDragged(TheView, Event(MouseEvent.MOUSE_DRAGGED, X2, Y2));
        TheDocument.MouseReleased(TheView, Event(MouseEvent.MOUSE_RELEASED, X2, Y2));
    }

    /** A scene with one blue filled square. */
    static STScene BlueSquareScene() throws Exception {
        STScene TheScene = new STScene();
        STLayerRegions TheLayer = new STLayerRegions();
        TheLayer.SetRegionType(STRegion.TYPE.ELEMENTS);
        TheLayer.SetNumFeatures(1);
        TheLayer.SetGeometry(0, STJTSUtil.GetGeometryFromWKT("POLYGON ((10 10, 40 10, 40 40, 10 40, 10 10))"));
        STPainter ThePainter = (STPainter) TheLayer.GetFirstContent(STPainter.class, false);
        ThePainter.SetStyle(STStyle.USING_STYLE.CUSTOM, new STStyle(false, Color.BLACK, true, Color.BLUE, false, 10, false));
        TheScene.InsertContentAtStart(TheLayer);
        return TheScene;
    }

    @Test
    public void DocumentDrawsItsItems() throws Exception {
        TheDocument = NewDocument();
        STView TheView = View(TheDocument, null);
        Drag(TheView, STToolsDrawing.TOOL_ADD_BOX, 1, -1, 2, -2);
        Drag(TheView, STToolsDrawing.TOOL_ADD_OVAL, 3, -1, 4, -2);
        Drag(TheView, STToolsDrawing.TOOL_ADD_TEXT, 1, -3, 3, -4);
        Drag(TheView, STToolsDrawing.TOOL_ADD_BALLOON, 4, -3, 6, -4);
        Drag(TheView, STToolsDrawing.TOOL_ADD_ARROW, 6, -7, 7, -8);
        Drag(TheView, STToolsDrawing.TOOL_ADD_BANNER, 1, -5, 3, -6);
        assertNotNull(TheDocument.GetFirstContent(STArrowWithFletching.class, false));
        assertEquals(5, TheDocument.GetNumContent(STItemBox.class, false));
        // text drawn at 0.3 inch, as set in the item's style
        for (STItemText T = (STItemText) TheDocument.GetFirstContent(STItemText.class, false); T != null; T = (STItemText) TheDocument.GetNextContent(T, STItemText.class, false)) {
            STStyle TheStyle = (STStyle) T.GetStyle().clone();
            TheStyle.SetFontSize(0.3);
            TheStyle.SetFontSizeInRefUnits(true);
            T.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
        }
        // a scene dropped at (2, -8) becomes a scene item, an image dropped at (6, -8) a raster item
        TheDocument.Drop(BlueSquareScene(), new Point(200, 800), TheView, 1);
        BufferedImage Red = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
        Graphics2D G = Red.createGraphics();
        G.setColor(Color.RED);
        G.fillRect(0, 0, 20, 10);
        TheDocument.Drop(Red, new Point(600, 800), TheView, 1);
        // Insert > Legend... and Scale Bar..., bound to the scene item; then moved apart
        JMenu Insert = (JMenu) FindItem(TheDocument.GetPopupMenu(), "Insert");
        FindItem(Insert, "Legend...").doClick();
        FindItem(Insert, "Scale Bar...").doClick();
        STLegend TheLegend = (STLegend) TheDocument.GetFirstContent(STLegend.class, false);
        STScaleBar TheScaleBar = (STScaleBar) TheDocument.GetFirstContent(STScaleBar.class, false);
        assertSame(TheDocument.GetFirstContent(STItemScene.class, false), TheLegend.GetItemScene());
        TheLegend.SetExtent(new STBounds(4.5, -5, 3, -1));
        TheScaleBar.SetExtent(new STBounds(4, -9, 3.5, -1));

        BufferedImage TheImage = Paint(TheDocument);
        // box: border on, inside off
        assertTrue(RGB(TheImage, 100, 150) != WHITE);
        assertEquals(WHITE, RGB(TheImage, 150, 150));
        // oval: its left end is drawn, the corner of its extent is not
        assertTrue(RGB(TheImage, 300, 150) != WHITE);
        assertEquals(WHITE, RGB(TheImage, 305, 105));
        // text, balloon and banner show their words inside their borders
        assertTrue(CountInk(TheImage, 110, 310, 290, 390) > 100);
        assertTrue(CountInk(TheImage, 410, 310, 590, 390) > 100);
        assertTrue(CountInk(TheImage, 150, 510, 250, 590) > 100);
        // the arrow stands in its own extent, 6..6.32 by -7..-7.32 inches
        assertTrue(CountInk(TheImage, 600, 700, 632, 732) > 10);
        // scene item: the square is drawn blue; raster item: red
        assertEquals(0x0000ff, RGB(TheImage, 200, 800));
        assertEquals(0xff0000, RGB(TheImage, 600, 800));
        // legend and scale bar
        assertTrue(CountInk(TheImage, 450, 500, 750, 600) > 100);
        int Black = 0;
        for (int y = 900; y < 1000; y++)
            for (int x = 400; x < 750; x++)
                if (RGB(TheImage, x, y) == 0) Black++;
        assertTrue(Black > 300);
        // the page margin, half an inch in
        assertTrue(RGB(TheImage, 50, 550) != WHITE);
    }

    @Test
    public void SceneBorderPainterFramesTheSceneItem() throws Exception {
        TheDocument = NewDocument();
        STView TheView = View(TheDocument, null);
        TheDocument.Drop(BlueSquareScene(), new Point(200, 800), TheView, 1);
        STItemScene TheItem = (STItemScene) TheDocument.GetFirstContent(STItemScene.class, false);
        // the scene item spans 0.8..3.2 by -7.2..-8.8 inches, the square 1.2..2.8 inside it
        BufferedImage TheImage = Paint(TheDocument);
        assertEquals(0, CountInk(TheImage, 55, 700, 79, 900));
        assertEquals(0, CountInk(TheImage, 125, 725, 275, 875) - CountBlue(TheImage, 125, 725, 275, 875));

        // Item repeater > New Painter > Scene Border...: a checkered border with coordinates
        // beside the item and a grid over the scene
        PressInNextDialog("OK");
        FindItem((JMenu) FindItem(TheItem.GetPopupMenu(), "New Painter"), "Scene Border...").doClick();
        assertNotNull(TheItem.GetFirstContent(STPainterSceneBorder.class, false));
        TheImage = Paint(TheDocument);
        assertTrue(CountInk(TheImage, 55, 700, 79, 900) > 200);
        assertTrue(CountInk(TheImage, 125, 725, 275, 875) - CountBlue(TheImage, 125, 725, 275, 875) > 100);
        assertEquals(0x0000ff, RGB(TheImage, 190, 800));
    }

    @Test
    public void TitleStyleGivesALegendWithoutATitleOne() throws Exception {
        TheDocument = NewDocument();
        FindItem((JMenu) FindItem(TheDocument.GetPopupMenu(), "Insert"), "Legend...").doClick();
        STLegend TheLegend = (STLegend) TheDocument.GetFirstContent(STLegend.class, false);
        // its settings' Legend tab: Title Style, then OK in the style dialog
        STLegendPanel ThePanel = new STLegendPanel();
        ThePanel.SetObject(TheLegend);
        PressInNextDialog("OK");
        FindButton(ThePanel, "Title Style").doClick();
        assertNotNull(TheLegend.GetTitle());
        assertEquals(TheLegend.GetStyle().GetFontSize(), TheLegend.GetTitle().GetStyle().GetFontSize(), 1e-9);
        Paint(TheDocument); // and the legend draws with its title
    }

    @Test
    public void LegendSettingsKeepTheTitleAndPadsTyped() throws Exception {
        TheDocument = NewDocument();
        FindItem((JMenu) FindItem(TheDocument.GetPopupMenu(), "Insert"), "Legend...").doClick();
        STLegend TheLegend = (STLegend) TheDocument.GetFirstContent(STLegend.class, false);
        // its settings' Legend tab: the title, vertical pad and horizontal pad typed, then OK
        STLegendPanel ThePanel = new STLegendPanel();
        ThePanel.SetObject(TheLegend);
        ThePanel.SetSettingsToUI();
        java.util.List<JTextField> Fields = com.ZalviVik.VectorTransform.TestLayers.Find(ThePanel, JTextField.class);
        Fields.get(0).setText("Roads");
        Fields.get(1).setText("0.5");
        Fields.get(2).setText("0.4");
        ThePanel.GetSettingsFromUI();
        assertEquals("Roads", TheLegend.GetTitle().GetTextFromLines());
        // the settings opened again show them
        ThePanel = new STLegendPanel();
        ThePanel.SetObject(TheLegend);
        ThePanel.SetSettingsToUI();
        Fields = com.ZalviVik.VectorTransform.TestLayers.Find(ThePanel, JTextField.class);
        assertEquals("Roads", Fields.get(0).getText());
        assertEquals(0.5, Double.parseDouble(Fields.get(1).getText()), 1e-9);
        assertEquals(0.4, Double.parseDouble(Fields.get(2).getText()), 1e-9);
        Paint(TheDocument); // and the legend draws with them
    }

    // A document with a scene and a legend, its settings' Legend tab after Title Style
    STLegendPanel LegendPanelAfterTitleStyle() throws Exception {
        TheDocument = NewDocument();
        TheDocument.Drop(BlueSquareScene(), new Point(200, 800), View(TheDocument, null), 1);
        FindItem((JMenu) FindItem(TheDocument.GetPopupMenu(), "Insert"), "Legend...").doClick();
        STLegendPanel ThePanel = new STLegendPanel();
        ThePanel.SetObject(TheDocument.GetFirstContent(STLegend.class, false));
        PressInNextDialog("OK");
        FindButton(ThePanel, "Title Style").doClick();
        return ThePanel;
    }

    @Test
    public void NewProjectAfterALegendWithATitleAndAScene() throws Exception {
        // OK with the scene chosen; then drawn
        STLegendPanel ThePanel = LegendPanelAfterTitleStyle();
        ThePanel.SetSettingsToUI();
        ThePanel.GetSettingsFromUI();
        Paint(TheDocument);
        // the project's documents, the legend with them, are freed for the new project
        STApp.NewProject(true);
        TheDocument = null;
    }

    @Test
    public void LegendWithATitleDrawsAfterItsSceneIsChosenAndItIsMoved() throws Exception {
        // drawn, then OK with the scene chosen
        STLegendPanel ThePanel = LegendPanelAfterTitleStyle();
        STLegend TheLegend = (STLegend) TheDocument.GetFirstContent(STLegend.class, false);
        Paint(TheDocument);
        ThePanel.SetSettingsToUI();
        ThePanel.GetSettingsFromUI();
        TheLegend.SetExtent(new STBounds(4.5, -5, 3, -1));
        Paint(TheDocument);
        assertNotNull(TheLegend.GetTitle().GetStyle());
    }

    @Test
    public void RemoveAnItemAndUndoTheRemove() throws Exception {
        TheDocument = NewDocument();
        Drag(View(TheDocument, null), STToolsDrawing.TOOL_ADD_BOX, 1, -1, 2, -2);
        STItemBox TheBox = (STItemBox) TheDocument.GetFirstContent(STItemBox.class, false);
        assertTrue(TheBox.GetSelected());
        PressInNextDialog("OK");
        FindItem(TheBox.GetPopupMenu(), "Remove...").doClick();
        assertNull(TheDocument.GetFirstContent(STItemBox.class, false));
        assertEquals(WHITE, RGB(Paint(TheDocument), 100, 150));

        // Edit > Undo puts the box back
        STUndo.Undo();
        assertSame(TheBox, TheDocument.GetFirstContent(STItemBox.class, false));
        assertTrue(RGB(Paint(TheDocument), 100, 150) != WHITE);
    }

    @Test
    public void PageSetupAndPrintToAPostScriptFile() throws Exception {
        File TheFile = File.createTempFile("STDocumentTest", ".ps");
        TheFile.deleteOnExit();
        try (FileOutputStream Out = new FileOutputStream(TheFile)) {
            // the machine's printer is a PostScript file
            StreamPrintService ToFile = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(Out);
            PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
                public PrintService getDefaultPrintService() { return ToFile; }
                public PrintService[] getPrintServices() { return new PrintService[] { ToFile }; }
                public PrintService[] getPrintServices(DocFlavor Flavor, AttributeSet Attributes) { return new PrintService[] { ToFile }; }
                public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] Flavors, AttributeSet Attributes) { return new MultiDocPrintService[0]; }
            });
            TheDocument = NewDocument();
            Drag(View(TheDocument, null), STToolsDrawing.TOOL_ADD_BOX, 1, -1, 2, -2);

            // Page Setup... in landscape turns the page to 11 x 8.5 inches
            PressInNextDialog("Landscape", "OK");
            FindItem(TheDocument.GetPopupMenu(), "Page Setup...").doClick();
            STBounds Page = TheDocument.GetExtent();
            assertEquals(11.0, Page.GetWidth(), 1e-6);
            assertEquals(-8.5, Page.GetHeight(), 1e-6);
            assertEquals(0.5, TheDocument.GetMargin().GetXMin(), 1e-6);

            // Print... prints one page
            PressInNextDialog("Print");
            FindItem(TheDocument.GetPopupMenu(), "Print...").doClick();
        }
        String PostScript = new String(Files.readAllBytes(TheFile.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(PostScript.startsWith("%!PS"));
        assertTrue(PostScript.contains("%%Page: 1 1"));
        assertFalse(PostScript.contains("%%Page: 2"));

        // the document prints at 72 points per inch: the box's left edge at 72 points
        BufferedImage TheImage = new BufferedImage(792, 612, BufferedImage.TYPE_INT_RGB);
        Graphics2D G = TheImage.createGraphics();
        G.setColor(Color.WHITE);
        G.fillRect(0, 0, 792, 612);
        assertEquals(java.awt.print.Printable.PAGE_EXISTS, TheDocument.print(G, null, 0));
        assertEquals(java.awt.print.Printable.NO_SUCH_PAGE, TheDocument.print(G, null, 1));
        assertTrue(RGB(TheImage, 72, 100) != WHITE);
        assertEquals(WHITE, RGB(TheImage, 100, 100));
    }

    @Test
    public void DocumentSelectDialogListsTheProjectsDocuments() throws Exception {
        // a project with two documents: Print and Page Setup ask which one through this dialog
        STApp.NewProject(true);
        NewDocument().SetName("Maps");
        TheDocument = NewDocument();
        TheDocument.SetName("Plots");
        STDocumentSelectDialog TheDialog = new STDocumentSelectDialog(null, true);
        javax.swing.JComboBox Combo = (javax.swing.JComboBox) TheDialog.getContentPane().getComponent(0);
        // in the documents' order, which OK takes the chosen one by
        assertEquals(2, Combo.getItemCount());
        assertEquals("Plots", Combo.getItemAt(0));
        assertEquals("Maps", Combo.getItemAt(1));
        TheDialog.dispose();
    }

    @Test
    public void BackspaceAtTheStartOfTheLastLineJoinsItAndTypingGoesOn() throws Exception {
        TheDocument = NewDocument();
        STView TheView = View(TheDocument, null);
        Drag(TheView, STToolsDrawing.TOOL_ADD_TEXT, 1, -3, 3, -4);
        STItemText TheText = (STItemText) TheDocument.GetFirstContent(STItemText.class, false);
        STStyle TheStyle = (STStyle) TheText.GetStyle().clone();
        TheStyle.SetFontSize(0.3);
        TheStyle.SetFontSizeInRefUnits(true);
        TheText.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
        TheText.SetLinesFromText("ab\ncd");
        Paint(TheDocument);
        // a double click before the start of the second line puts the cursor there
        STApp.SetCurrentTool(STToolsItemContainer.TOOL_ARROW);
        TheDocument.MousePressed(TheView, new MouseEvent(Source, MouseEvent.MOUSE_PRESSED, 0, 0, 120, 365, 2, false, MouseEvent.BUTTON1));
        TheDocument.MouseReleased(TheView, new MouseEvent(Source, MouseEvent.MOUSE_RELEASED, 0, 0, 120, 365, 2, false, MouseEvent.BUTTON1));
        // Backspace joins the lines; the next key goes in at the join
        TheDocument.KeyPressed(TheView, new KeyEvent(Source, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED));
        TheDocument.KeyPressed(TheView, new KeyEvent(Source, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_X, 'X'));
        assertEquals("abXcd", TheText.GetTextFromLines());
        Paint(TheDocument);
    }

    @Test
    public void BannerEndedByADoubleClickThatMovesOnPress() throws Exception {
        TheDocument = NewDocument();
        STView TheView = View(TheDocument, null);
        Drag(TheView, STToolsDrawing.TOOL_ADD_BANNER, 1, -5, 3, -6);
        // a click places the end point, a double click there ends the banner, and the mouse
        // moves a little before it is released
        TheDocument.MousePressed(TheView, new MouseEvent(Source, MouseEvent.MOUSE_PRESSED, 0, 0, 400, 550, 1, false, MouseEvent.BUTTON1));
        TheDocument.MouseReleased(TheView, new MouseEvent(Source, MouseEvent.MOUSE_RELEASED, 0, 0, 400, 550, 1, false, MouseEvent.BUTTON1));
        TheDocument.MousePressed(TheView, new MouseEvent(Source, MouseEvent.MOUSE_PRESSED, 0, 0, 400, 550, 2, false, MouseEvent.BUTTON1));
        TheDocument.MouseDragged(TheView, new MouseEvent(Source, MouseEvent.MOUSE_DRAGGED, 0, 0, 402, 551, 2, false, MouseEvent.BUTTON1));
        TheDocument.MouseReleased(TheView, new MouseEvent(Source, MouseEvent.MOUSE_RELEASED, 0, 0, 402, 551, 2, false, MouseEvent.BUTTON1));
        STItemBanner TheBanner = (STItemBanner) TheDocument.GetFirstContent(STItemBanner.class, false);
        assertFalse(TheBanner.GetCreating());
        assertEquals(2, TheBanner.GetNumControlPoints());
        assertTrue(CountInk(Paint(TheDocument), 100, 450, 410, 650) > 100);
    }
}
