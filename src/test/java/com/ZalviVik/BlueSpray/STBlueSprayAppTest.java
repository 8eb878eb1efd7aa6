/*
 * Drives the whole program in one JVM the way a user would, through its windows, menus and
 * buttons. The tests run in name order: test1 starts the program and reaches the main window,
 * test2 to test9 use that window, test7 builds a new main window in the Investigation phase whose
 * Development menu test8PrintedTextShowsInStandardOutputWindow needs, and
 * testDeclineLeavesAgreementUnset sorts last. Clicks that open modal dialogs go through
 * invokeLater, and the dialogs are then found by polling (Find, Showing, Choose, WaitFor) and
 * answered on the event thread through invokeAndWait or OnEDT. Helpers find components depth-first
 * by class or button text and menu items by menu and item text.
 */
package com.ZalviVik.BlueSpray;

import static org.junit.Assert.*;

import com.ZalviVik.App.STApp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The program starts as a user sees it: the agreement dialog, agree, then the main window with its
 * menu bar (closing the launch windows the way a user would).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class STBlueSprayAppTest
{
    /**
     * Polls all windows every 100 ms until TimeoutMillis has passed, giving the first showing
     * window of the class, or null on timeout.
     */
    static <T> T Find(Class<T> TheClass, long TimeoutMillis) throws Exception
    {
        long End = System.currentTimeMillis() + TimeoutMillis;
        while (System.currentTimeMillis() < End)
        {
            for (Window w : Window.getWindows())
                if (TheClass.isInstance(w) && w.isShowing()) return TheClass.cast(w);
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * Depth-first search for a button whose text equals Text; null if none.
     */
    static AbstractButton FindButton(Container c, String Text)
    {
        for (Component k : c.getComponents())
        {
            if (k instanceof AbstractButton && Text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
            if (k instanceof Container)
            {
                AbstractButton b = FindButton((Container) k, Text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /**
     * NAME_ASCENDING puts this first, so it runs on a program not yet started.
     */
    @Test
    public void test1StartAgreeMainWindow() throws Exception
    {
        // A first run: no agreement recorded yet.
        Preferences.userRoot().node("/com/ZalviVik/Test").remove("Agreed");
        STBlueSprayApp.main(new String[0]);

        // Allows up to 20 s for startup to reach the agreement dialog.
        STAgreementDialog TheAgreement = Find(STAgreementDialog.class, 20000);
        assertNotNull("agreement dialog shown", TheAgreement);
        // Not agreed yet while the dialog is still up, since Agreed was removed above.
        assertFalse(STApp.GetPreferences().GetAgreed());
        AbstractButton Agree = FindButton(TheAgreement.getContentPane(), "I Agree");
        SwingUtilities.invokeAndWait(() -> Agree.doClick());

        // Launch windows (preferences, about) are closed with their OK buttons, like a user would.
        long End = System.currentTimeMillis() + 30000;
        STBlueSprayView2 TheView = null;
        // For up to 30 s, every 200 ms, clicks OK on each showing dialog other than the agreement,
        // then checks whether the main window has appeared and is showing.
        while (System.currentTimeMillis() < End && (TheView == null || !TheView.isShowing()))
        {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && !(w instanceof STAgreementDialog))
                    SwingUtilities.invokeAndWait(() -> FindButton(((JDialog) w).getContentPane(), "OK").doClick());
            TheView = (STBlueSprayView2) STApp.GetMainWindow();
            Thread.sleep(200);
        }
        assertNotNull(TheView);
        assertTrue(TheView.isShowing());
        assertTrue(STApp.GetPreferences().GetAgreed());
        assertSame(STBlueSprayApp.class, STApp.GetApplication().getClass());
        // OK in the launch preferences set up the project shown in the content tree.
        assertNotNull(STApp.GetProject());

        JMenuBar Bar = TheView.GetMenuBar();
        String Menus = "";
        for (int i = 0; i < Bar.getMenuCount(); i++) Menus += Bar.getMenu(i).getText() + ",";
        assertEquals("File,Edit,Utilities,SAL,Windows,Help,", Menus);
    }

    /**
     * Searches only the named menu of the current main window; separators give null items and are
     * skipped, and null comes back when no item matches.
     */
    static JMenuItem Item(String Menu, String Text)
    {
        JMenuBar Bar = ((STBlueSprayView2) STApp.GetMainWindow()).GetMenuBar();
        for (int m = 0; m < Bar.getMenuCount(); m++)
            if (Bar.getMenu(m).getText().equals(Menu))
                for (int i = 0; i < Bar.getMenu(m).getItemCount(); i++)
                {
                    JMenuItem it = Bar.getMenu(m).getItem(i);
                    if (it != null && Text.equals(it.getText())) return it;
                }
        return null;
    }

    /**
     * Joins the Windows menu item texts, each followed by a comma; null separator slots are
     * skipped, so an empty entry between commas comes from an item whose text is empty.
     */
    static String WindowsMenuText()
    {
        JMenuBar Bar = ((STBlueSprayView2) STApp.GetMainWindow()).GetMenuBar();
        String Text = "";
        for (int m = 0; m < Bar.getMenuCount(); m++)
            if (Bar.getMenu(m).getText().equals("Windows"))
                for (int i = 0; i < Bar.getMenu(m).getItemCount(); i++)
                    if (Bar.getMenu(m).getItem(i) != null) Text += Bar.getMenu(m).getItem(i).getText() + ",";
        return Text;
    }

    @Test
    public void test2WindowsMenuOpensWindowsAndListsThem() throws Exception
    {
        // Each window is asked for through its menu item and then found by class within 5 s.
        SwingUtilities.invokeAndWait(() -> Item("Windows", "Info Window").doClick());
        assertNotNull(Find(com.ZalviVik.App.STInfoWindow.class, 5000));
        SwingUtilities.invokeAndWait(() -> Item("Windows", "Memory Monitor").doClick());
        com.ZalviVik.App.STMemoryMonitorWindow Monitor = Find(com.ZalviVik.App.STMemoryMonitorWindow.class, 5000);
        assertNotNull(Monitor);
        SwingUtilities.invokeAndWait(() -> Item("Windows", "View Control").doClick());
        assertNotNull(Find(com.ZalviVik.JOGL.ST3DPositionDialog.class, 5000));
        // The open windows are listed at the end of the menu, and a closed one leaves it.
        String Text = WindowsMenuText();
        // The open windows are listed by their own titles, which differ from the item texts, after
        // the fixed items.
        assertTrue(Text, Text.endsWith("Information,Memory Monitor,3D Controls,"));
        SwingUtilities.invokeAndWait(() -> Monitor.dispose());
        assertTrue(WindowsMenuText().endsWith("View Control,,Information,3D Controls,"));
    }

    @Test
    public void test3HelpMenuAboutAndHelpPage() throws Exception
    {
        // invokeLater, because the About box blocks until its OK is pressed.
        SwingUtilities.invokeLater(() -> Item("Help", "About").doClick());
        STBlueSprayAboutBox About = Find(STBlueSprayAboutBox.class, 5000);
        assertNotNull(About);
        SwingUtilities.invokeAndWait(() -> FindButton(About.getContentPane(), "OK").doClick());
        assertFalse(About.isShowing());

        // Help hands the help page to STBrowserControl; this desktop has no browser, so the page
        // path comes back in the report.
        java.io.StringWriter Report = new java.io.StringWriter();
        // Routes the report into Report for the Help click only; the finally puts the default
        // writer back even if the click fails.
        com.ZalviVik.Base.STReport.SetWriter(Report);
        try { SwingUtilities.invokeAndWait(() -> Item("Help", "Help").doClick()); }
        finally { com.ZalviVik.Base.STReport.SetWriter(null); }
        assertTrue(Report.toString(), Report.toString().contains("STUsersGuide/Introduction.html"));
    }

    @Test
    public void test4ToolPanelTools() throws Exception
    {
        STBlueSprayView2 TheView = (STBlueSprayView2) STApp.GetMainWindow();
        STToolPanelHorizontal Tools = null;
        for (Component k : TheView.getContentPane().getComponents())
            if (k instanceof STToolPanelHorizontal) Tools = (STToolPanelHorizontal) k;
        assertNotNull(Tools);
        // Each pair gives a button's left x in the tool panel and the tool that clicking it must
        // make current; getComponentAt at x + 5, y 15 lands inside that button.
        Object[][] Buttons = { { 10, com.ZalviVik.Tool.STToolsItemContainer.TOOL_ARROW }, { 40, com.ZalviVik.Tool.STToolsItemContainer.TOOL_HAND },
                { 70, com.ZalviVik.Tool.STToolsItemContainer.TOOL_ZOOM_IN }, { 100, com.ZalviVik.Tool.STToolsItemContainer.TOOL_AOI_BOX },
                { 130, com.ZalviVik.Tool.STToolsItemContainer.TOOL_AOI_POINT } };
        for (Object[] b : Buttons)
        {
            AbstractButton Button = (AbstractButton) Tools.getComponentAt((Integer) b[0] + 5, 15);
            SwingUtilities.invokeAndWait(() -> Button.doClick());
            assertSame(b[1], STApp.GetCurrentTool());
        }

        // Zoom in on the scene's view, then Previous Position brings the extent back.
        com.ZalviVik.Base.STView View = TheView.GetSelectedView();
        // With no view selected yet, the first internal frame of the desktop in the split pane at
        // (400, 300) is selected to get one.
        if (View == null)
        {
            javax.swing.JInternalFrame Frame = ((javax.swing.JDesktopPane) ((javax.swing.JSplitPane) TheView.getContentPane().getComponentAt(400, 300)).getRightComponent()).getAllFrames()[0];
            SwingUtilities.invokeAndWait(() -> { try { Frame.setSelected(true); } catch (Exception e) { } });
            View = TheView.GetSelectedView();
        }
        assertNotNull(View);
        // The extent is compared as text, so Previous Position must give back the same values down
        // to their printed digits.
        String Before = View.GetExtent().toString();
        View.ZoomIn();
        assertNotEquals(Before, View.GetExtent().toString());
        // The Previous Position button is the one at x 305 of the panel.
        AbstractButton Previous = (AbstractButton) Tools.getComponentAt(305, 15);
        SwingUtilities.invokeAndWait(() -> Previous.doClick());
        assertEquals(Before, View.GetExtent().toString());
    }

    /** Waits for the program's file chooser and picks the given file in it. */
    static void Choose(java.io.File TheFile) throws Exception
    {
        javax.swing.JFileChooser Chooser = null;
        for (int t = 0; t < 100 && Chooser == null; t++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && Find(w, javax.swing.JFileChooser.class) != null)
                    Chooser = Find(w, javax.swing.JFileChooser.class);
        assertNotNull("file chooser shown", Chooser);
        final javax.swing.JFileChooser TheChooser = Chooser;
        SwingUtilities.invokeAndWait(() -> { TheChooser.setSelectedFile(TheFile); TheChooser.approveSelection(); });
    }

    /**
     * Depth-first search of a container for the first component of the class; null when there is
     * none.
     */
    static <T> T Find(Container c, Class<T> TheClass)
    {
        for (Component k : c.getComponents())
        {
            if (TheClass.isInstance(k)) return TheClass.cast(k);
            if (k instanceof Container && Find((Container) k, TheClass) != null) return Find((Container) k, TheClass);
        }
        return null;
    }

    /**
     * Polls up to about 10 s for a showing JDialog with exactly this title; an AssertionError if
     * none appears.
     */
    static JDialog Showing(String Title) throws Exception
    {
        for (int t = 0; t < 100; t++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && Title.equals(((JDialog) w).getTitle())) return (JDialog) w;
        throw new AssertionError("no dialog " + Title);
    }

    /**
     * Checks the condition up to 100 times, 100 ms apart, and gives its last value, so false means
     * it still failed after about 10 s.
     */
    static boolean WaitFor(java.util.function.BooleanSupplier Condition) throws Exception
    {
        for (int t = 0; t < 100 && !Condition.getAsBoolean(); t++) Thread.sleep(100);
        return Condition.getAsBoolean();
    }

    /**
     * Wraps NamesOf so it can be called from a BooleanSupplier, which cannot throw checked
     * exceptions.
     */
    static String Names(com.ZalviVik.Base.STContent TheContent)
    {
        try { return NamesOf(TheContent); } catch (Exception e) { throw new RuntimeException(e); }
    }

    /**
     * Writes the content tree as name(children...), recursively; a content P with one child S that
     * has no children gives P(S()).
     */
    static String NamesOf(com.ZalviVik.Base.STContent TheContent) throws Exception
    {
        String Text = TheContent.GetName() + "(";
        for (int i = 0; i < TheContent.GetNumContent(); i++) Text += NamesOf(TheContent.GetContent(i));
        return Text + ")";
    }

    @Test
    public void test5FileSaveAsSaveNewOpenRecent() throws Exception
    {
        java.io.File Dir = java.nio.file.Files.createTempDirectory("STProject").toFile();
        java.io.File First = new java.io.File(Dir, "First.js");
        STApp.GetProject().GetFirstContent(com.ZalviVik.Scene.STScenes.class, false).GetContent(0).SetName("Saved Scene");
        // The tree text before saving, which Open and Recent must later reproduce exactly.
        String Saved = Names(STApp.GetProject());

        // Save As asks for the path; Save then writes to that path without asking.
        SwingUtilities.invokeLater(() -> Item("File", "Save As...").doClick());
        Choose(First);
        assertTrue(WaitFor(() -> First.exists()));
        // Deleting the file means the Save below must write it again to the path Save As set,
        // without showing a chooser.
        assertTrue(First.delete());
        SwingUtilities.invokeLater(() -> Item("File", "Save").doClick());
        assertTrue(WaitFor(() -> First.exists()));

        // New, an empty project: the default children only.
        SwingUtilities.invokeLater(() -> Item("File", "New").doClick());
        JDialog New = Showing("New Project Dialog");
        SwingUtilities.invokeAndWait(() -> FindButton(New.getContentPane(), "OK").doClick());
        assertFalse(Names(STApp.GetProject()).contains("Saved Scene"));

        // Open reads the saved project back.
        SwingUtilities.invokeLater(() -> Item("File", "Open").doClick());
        Choose(First);
        assertTrue(WaitFor(() -> Saved.equals(Names(STApp.GetProject()))));

        // Recent lists the project (by its file name) and reopens it.
        SwingUtilities.invokeLater(() -> Item("File", "New").doClick());
        JDialog Again = Showing("New Project Dialog");
        SwingUtilities.invokeAndWait(() -> FindButton(Again.getContentPane(), "OK").doClick());
        javax.swing.JMenu Recent = (javax.swing.JMenu) Item("File", "Recent");
        // Selecting the menu, as opening it would, before its first item is read.
        SwingUtilities.invokeAndWait(() -> Recent.setSelected(true));
        assertEquals("/First.js", Recent.getItem(0).getText());
        // The menu is deselected before clicking the item, as closing it would be.
        SwingUtilities.invokeAndWait(() -> { Recent.setSelected(false); Recent.getItem(0).doClick(); });
        assertTrue(WaitFor(() -> Saved.equals(Names(STApp.GetProject()))));
    }

    /** Presses the content tree the way a user does, on the row of the given content. */
    static void PressRow(com.ZalviVik.App.STContentTree Tree, com.ZalviVik.Base.STContent TheContent) throws Exception
    {
        // Sweeps down the tree at x 40, 2 px at a time, pressing and releasing the first button
        // until the last selected content is the target, then asserts it was reached.
        for (int y = 1; y < Tree.getHeight() && Tree.GetLastSelectedContent() != TheContent; y += 2)
        {
            final java.awt.event.MouseEvent Press = new java.awt.event.MouseEvent(Tree, java.awt.event.MouseEvent.MOUSE_PRESSED,
                    System.currentTimeMillis(), 0, 40, y, 1, false, java.awt.event.MouseEvent.BUTTON1);
            SwingUtilities.invokeAndWait(() -> { Tree.dispatchEvent(Press); Tree.dispatchEvent(new java.awt.event.MouseEvent(Tree,
                    java.awt.event.MouseEvent.MOUSE_RELEASED, Press.getWhen(), 0, 40, Press.getY(), 1, false, java.awt.event.MouseEvent.BUTTON1)); });
        }
        assertSame(TheContent, Tree.GetLastSelectedContent());
    }

    /** Runs code on the event thread, as the program's menus and dialogs do. */
    interface Step { void Run() throws Exception; }

    /**
     * Runs the step with invokeAndWait and rethrows its exception on the test thread; the one-slot
     * array lets the lambda hand the exception out.
     */
    static void OnEDT(Step TheStep) throws Exception
    {
        Exception[] Error = { null };
        SwingUtilities.invokeAndWait(() -> { try { TheStep.Run(); } catch (Exception e) { Error[0] = e; } });
        if (Error[0] != null) throw Error[0];
    }

    @Test
    public void test6EditUndoCutCopyPasteDelete() throws Exception
    {
        com.ZalviVik.Base.STContent Scenes = STApp.GetProject().GetFirstContent(com.ZalviVik.Scene.STScenes.class, false);
        com.ZalviVik.Base.STContent Scene = Scenes.GetContent(0);
        // Layer count before the process adds one, which Undo must restore.
        int Before = Scene.GetNumContent();

        // Undo takes back the layer a process added (as the Polygon Layer dialog's OK runs it).
        OnEDT(() -> { com.ZalviVik.VectorTransform.STRegionCreator Creator = new com.ZalviVik.VectorTransform.STRegionCreator();
            // The process writes its output layer into the first scene, as the Polygon Layer
            // dialog's OK would.
            Creator.SetOutputHost(0, Scene, null); Creator.Run(false); });
        assertEquals(Before + 1, Scene.GetNumContent());
        OnEDT(() -> Item("Edit", "Undo (Unfinished)").doClick());
        assertEquals(Before, Scene.GetNumContent());

        // Cut the layer picked in the content tree, paste it into the second scene picked there:
        // it moves.
        com.ZalviVik.Scene.STScene Second = new com.ZalviVik.Scene.STScene();
        OnEDT(() -> { com.ZalviVik.VectorTransform.STRegionCreator Creator = new com.ZalviVik.VectorTransform.STRegionCreator();
            // The second scene is added in the same event-thread step as the new layer, so both
            // are in the tree before the rows are pressed.
            Creator.SetOutputHost(0, Scene, null); Creator.Run(false); Scenes.InsertContentAtEnd(Second, true); });
        com.ZalviVik.App.STContentTree Tree = Find(STApp.GetMainWindow(), com.ZalviVik.App.STContentTree.class);
        PressRow(Tree, Scene.GetFirstContent(com.ZalviVik.Scene.STLayerRegions.class, false));
        OnEDT(() -> Item("Edit", "Cut (Unfinished)").doClick());
        PressRow(Tree, Second);
        OnEDT(() -> Item("Edit", "Paste (Unfinished)").doClick());
        com.ZalviVik.Scene.STLayerRegions Layer = (com.ZalviVik.Scene.STLayerRegions) Second.GetFirstContent(com.ZalviVik.Scene.STLayerRegions.class, false);
        assertNotNull(Layer);
        // The moved layer keeps both features the process made.
        assertEquals(2, Layer.GetNumFeatures());
        assertNull(Scene.GetFirstContent(com.ZalviVik.Scene.STLayerRegions.class, false));

        // Copy it, paste it into the first scene: both scenes hold the layer.
        OnEDT(() -> Layer.SetName("Moved"));
        PressRow(Tree, Layer);
        OnEDT(() -> Item("Edit", "Copy (Unfinished)").doClick());
        PressRow(Tree, Scene);
        OnEDT(() -> Item("Edit", "Paste (Unfinished)").doClick());
        com.ZalviVik.Base.STContent Copy = Scene.GetFirstContent(com.ZalviVik.Scene.STLayerRegions.class, false);
        assertNotNull(Copy);
        // Copy then Paste gives a new layer object with the same name rather than the original.
        assertNotSame(Layer, Copy);
        assertEquals("Moved", Copy.GetName());
        assertSame(Layer, Second.GetFirstContent(com.ZalviVik.Scene.STLayerRegions.class, false));

        // Delete removes the selected feature of the editable layer picked in the tree.
        PressRow(Tree, Layer);
        // The layer is made editable and its first table row selected, so Delete acts on that
        // feature and not on the layer.
        OnEDT(() -> { Layer.SetStatus(com.ZalviVik.Scene.STLayer.STATUS.EDITABLE); Layer.GetTable().SetSelectedRows(new int[] { 0 }); });
        OnEDT(() -> Item("Edit", "Delete (Unfinished)").doClick());
        assertEquals(1, Layer.GetNumFeatures());
        // The feature left over has area 200, to within 1e-9.
        assertEquals(200, Layer.GetGeometry(0).getArea(), 1e-9);

        // With no feature selected, Delete removes the layer picked in the tree, as the Delete key does.
        PressRow(Tree, Copy);
        OnEDT(() -> Item("Edit", "Delete (Unfinished)").doClick());
        assertNull(Scene.GetFirstContent(com.ZalviVik.Scene.STLayerRegions.class, false));
        assertSame(Layer, Second.GetFirstContent(com.ZalviVik.Scene.STLayerRegions.class, false));
    }

    /**
     * Finds an item by text in the given menu, skipping null separator slots; null when no item
     * matches.
     */
    static JMenuItem DevItem(javax.swing.JMenu Menu, String Text)
    {
        for (int i = 0; i < Menu.getItemCount(); i++)
            if (Menu.getItem(i) != null && Text.equals(Menu.getItem(i).getText())) return Menu.getItem(i);
        return null;
    }

    @Test
    public void test7PreferencesPanelsAndDevelopmentMenu() throws Exception
    {
        // Edit > Preferences: every panel opens; the Investigation phase is chosen on Start Up.
        com.ZalviVik.Base.STBase.PHASE OldPhase = STApp.GetPreferences().GetDevelopmentPhase();
        // invokeLater, because the Preferences dialog is modal.
        SwingUtilities.invokeLater(() -> Item("Edit", "Preferences... (Beta)").doClick());
        JDialog Preferences = Showing("Preferences");
        javax.swing.JTabbedPane Tabs = Find(Preferences.getContentPane(), javax.swing.JTabbedPane.class);
        for (int i = 0; i < Tabs.getTabCount(); i++)
        {
            final int Tab = i;
            OnEDT(() -> Tabs.setSelectedIndex(Tab));
            // Selecting each tab in turn must make it showing and non-empty, so a tab that fails
            // to build its content fails here by its title.
            assertTrue(Tabs.getTitleAt(i), Tabs.getComponentAt(i).isShowing() && ((Container) Tabs.getComponentAt(i)).getComponentCount() > 0);
        }
        OnEDT(() -> {
            // As in the preferences test, the phase combo is the one with one item per PHASE
            // value, and the index equals the ordinal.
            for (Component k : ((Container) Tabs.getComponentAt(0)).getComponents())
                if (k instanceof javax.swing.JComboBox && ((javax.swing.JComboBox) k).getItemCount() == com.ZalviVik.Base.STBase.PHASE.values().length)
                    ((javax.swing.JComboBox) k).setSelectedIndex(com.ZalviVik.Base.STBase.PHASE.INVESTIGATION.ordinal());
            FindButton(Preferences.getContentPane(), "OK").doClick();
        });

        // The main window built in that phase has the Development menu.
        java.awt.Window Old = STApp.GetMainWindow();
        // A new main view is built so its menu bar reflects the phase just chosen; the loop waits
        // up to 10 s for it to become the main window.
        SwingUtilities.invokeLater(() -> new STBlueSprayView2().setVisible(true));
        for (int t = 0; t < 100 && STApp.GetMainWindow() == Old; t++) Thread.sleep(100);
        // For about 2 s, closes with OK any showing dialog other than Preferences, such as those
        // the new window opens at launch.
        for (int t = 0; t < 20; t++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && FindButton(((JDialog) w).getContentPane(), "OK") != null && w != Preferences)
                    SwingUtilities.invokeAndWait(() -> FindButton(((JDialog) w).getContentPane(), "OK").doClick());
        JMenuBar Bar = ((STBlueSprayView2) STApp.GetMainWindow()).GetMenuBar();
        // The Development menu is expected as the last menu of the bar.
        javax.swing.JMenu Dev = Bar.getMenu(Bar.getMenuCount() - 1);
        assertEquals("Development", Dev.getText());
        String Items = "";
        for (int i = 0; i < Dev.getItemCount(); i++) Items += Dev.getItem(i).getText() + ",";
        assertEquals("Unlock All,Timing Test,UpdatePRJ,UpdateEPSG,Test Projections,Mosaic & Tile,Create Reference Docs,PostgreSQL,Chart,QAQC BlueSpray,", Items);

        java.io.StringWriter Report = new java.io.StringWriter();
        com.ZalviVik.Base.STReport.SetWriter(Report);
        // System.out is captured here because Test Projections prints its results rather than
        // reporting them.
        java.io.PrintStream Out = System.out;
        java.io.ByteArrayOutputStream Printed = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(Printed, true));
        try
        {
            OnEDT(() -> { DevItem(Dev, "Unlock All").doClick(); DevItem(Dev, "UpdatePRJ").doClick(); DevItem(Dev, "Test Projections").doClick(); });
            // Test Projections prints -105, 40 in UTM zone 13 (on its central meridian) and in
            // Colorado Central state plane metres.
            assertTrue(Printed.toString(), Printed.toString().contains("UTM: RefX=499999.99"));
            assertTrue(Printed.toString(), Printed.toString().contains("Colorado Central: RefX=957101.06"));

            // Timing Test times sampling a raster of the given size.
            SwingUtilities.invokeLater(() -> DevItem(Dev, "Timing Test").doClick());
            // The Timing dialog is found by class within 5 s after an invokeLater click, because
            // it blocks while open.
            STTimingDialog Timing = Find(STTimingDialog.class, 5000);
            OnEDT(() -> {
                java.util.List<javax.swing.JTextField> Fields = new java.util.ArrayList<>();
                for (Component k : Timing.getContentPane().getComponents()) if (k instanceof javax.swing.JTextField) Fields.add((javax.swing.JTextField) k);
                // The first two text fields of the dialog, in component order, get the raster
                // size.
                Fields.get(0).setText("64"); Fields.get(1).setText("32");
                FindButton(Timing.getContentPane(), "Run").doClick();
            });
            assertTrue(Find(Timing.getContentPane(), javax.swing.JTextArea.class).getText().contains("Overall: "));
            OnEDT(() -> FindButton(Timing.getContentPane(), "OK").doClick());

            OnEDT(() -> DevItem(Dev, "Chart").doClick());
            assertNotNull(Find(com.ZalviVik.App.STChartWindow.class, 5000));
        }
        finally
        {
            System.setOut(Out);
            com.ZalviVik.Base.STReport.SetWriter(null);
            // The old phase is put back even on failure, so later tests are not left in the
            // Investigation phase.
            STApp.GetPreferences().SetDevelopmentPhase(OldPhase);
        }
        // An empty report means none of the Development items reported an error.
        assertEquals("", Report.toString());
    }

    /** Whether the list offers the given layer. */
    static boolean Offers(javax.swing.JComboBox List, com.ZalviVik.Base.STContent Layer)
    {
        // A layer counts as offered only when a list entry is an STProcessDataComboBoxItem holding
        // that very object.
        for (int i = 0; i < List.getItemCount(); i++)
            if (List.getItemAt(i) instanceof com.ZalviVik.Base.STProcessDataComboBoxItem
                    && ((com.ZalviVik.Base.STProcessDataComboBoxItem) List.getItemAt(i)).GetContent() == Layer) return true;
        return false;
    }

    @Test
    public void test8SALMenuOffersTheFirstScenesLayers() throws Exception
    {
        // a raster and a point layer in the project's first scene
        com.ZalviVik.Base.STContent Scene = STApp.GetProject().GetFirstContent(com.ZalviVik.Scene.STScenes.class, false).GetContent(0);
        com.ZalviVik.Scene.STLayerRaster Raster = com.ZalviVik.RasterTransform.TestRasters.Layer(
                com.ZalviVik.RasterTransform.TestRasters.Make(com.ZalviVik.Raster.STRaster.DATA_TYPE.FLOAT32, new double[][] { { 1, 2 }, { 3, 4 } }));
        com.ZalviVik.Scene.STLayerPoint Points = new com.ZalviVik.Scene.STLayerPoint();
        Points.SetTable(new com.ZalviVik.Table.STTable());
        Points.SetNumFeatures(1);
        // Both layers are inserted on the event thread, before the SAL dialogs build their lists
        // from the scene.
        OnEDT(() -> { Scene.InsertContentAtEnd(Raster, false); Scene.InsertContentAtEnd(Points, false); });

        // SAL > SAL: the elevations and stream points lists offer them
        SwingUtilities.invokeLater(() -> Item("SAL", "SAL").doClick());
        // The lists are taken in component order: the first for the elevations, the second for the
        // stream points.
        JDialog Inputs = Showing("Inputs");
        java.util.List<javax.swing.JComboBox> Lists = com.ZalviVik.Modeling.TestDialogs.Find(Inputs.getContentPane(), javax.swing.JComboBox.class);
        assertTrue(Offers(Lists.get(0), Raster));
        assertTrue(Offers(Lists.get(1), Points));
        SwingUtilities.invokeAndWait(() -> Inputs.dispose());

        // SAL > Cover Type Height To Age: both raster lists offer the raster
        SwingUtilities.invokeAndWait(() -> Item("SAL", "Cover Type Height To Age").doClick());
        JDialog HeightToAge = Showing("STCoverTypeHeightToAge Settings");
        Lists = com.ZalviVik.Modeling.TestDialogs.Find(HeightToAge.getContentPane(), javax.swing.JComboBox.class);
        assertTrue(Offers(Lists.get(0), Raster));
        assertTrue(Offers(Lists.get(1), Raster));
        SwingUtilities.invokeAndWait(() -> HeightToAge.dispose());
    }

    @Test
    public void test8PrintedTextShowsInStandardOutputWindow() throws Exception
    {
        // What the program prints with the main window up (here Test Projections of the
        // Development menu that test7's window has) shows in the standard output window.
        JMenuBar Bar = ((STBlueSprayView2) STApp.GetMainWindow()).GetMenuBar();
        // The last menu of the current main window is the Development menu test7 made, which this
        // test relies on.
        OnEDT(() -> DevItem(Bar.getMenu(Bar.getMenuCount() - 1), "Test Projections").doClick());
        com.ZalviVik.App.STStdOutWindow Output = Find(com.ZalviVik.App.STStdOutWindow.class, 5000);
        assertNotNull(Output);
        // The figure Test Projections printed in test7 shows up in the standard output window as
        // well.
        assertTrue(Output.GetText(), Output.GetText().contains("RefX=957101.06"));
    }

    @Test
    public void test9ClosingAsksToSaveAndCancelKeepsRunning() throws Exception
    {
        // Closing the main window with unsaved changes asks to save them; Cancel leaves it open.
        STBlueSprayView2 TheView = (STBlueSprayView2) STApp.GetMainWindow();
        // A dirty project is what makes closing the window ask the save question.
        OnEDT(() -> STApp.GetProject().SetProjectDirty(true));
        // invokeLater, because the save prompt is modal and would block this thread.
        SwingUtilities.invokeLater(() -> TheView.dispatchEvent(new java.awt.event.WindowEvent(TheView, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        JDialog Prompt = Showing("Save changed project");
        SwingUtilities.invokeAndWait(() -> FindButton(Prompt.getContentPane(), "Cancel").doClick());
        // Runs an empty step to let the event queue handle what Cancel started before checking the
        // window.
        OnEDT(() -> {});
        assertTrue(TheView.isShowing());
    }

    @Test
    public void testDeclineLeavesAgreementUnset() throws Exception
    {
        STApp.GetPreferences().SetAgreed(false);
        STAgreementDialog TheDialog = new STAgreementDialog(null);
        // The dialog is shown from a separate thread, since showing it blocks until a button is
        // pressed.
        new Thread(() -> TheDialog.setVisible(true)).start();
        assertNotNull(Find(STAgreementDialog.class, 10000));
        SwingUtilities.invokeAndWait(() -> FindButton(TheDialog.getContentPane(), "Decline").doClick());
        assertFalse(TheDialog.isShowing());
        // Decline closes the dialog and leaves the agreement flag false.
        assertFalse(STApp.GetPreferences().GetAgreed());
    }
}
