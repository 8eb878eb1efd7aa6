/*
 * Runs the preferences and exit paths of the application against a temporary user folder, without
 * letting the JVM end. Setup points user.dir at a fresh temporary directory, installs a security
 * manager that records the exit status and throws ExitCaught in place of exiting, starts the
 * application once, and initializes it with a plain JFrame as main window. Modal dialogs are
 * opened with invokeLater so the test thread stays free, found by polling in Showing, and driven
 * with Find and doClick on the event thread. The tests share the static application state, such as
 * its preferences and project. TearDown restores user.dir, removes the security manager and clears
 * the Agreed key.
 */
package com.ZalviVik.App;

import static org.junit.Assert.*;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.BlueSpray.STBlueSprayApp;
import com.ZalviVik.BlueSpray.STMenu_File;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Edit > Preferences keeps a changed setting after a restart, and File > Exit asks to save a
 * changed project and then ends the program (the exit is caught here so the test can check it).
 */
public class STPreferencesTest
{
    /**
     * A SecurityException, so it leaves checkExit the way a refused exit does; catching it shows
     * that the code reached System.exit.
     */
    static class ExitCaught extends SecurityException { }

    /**
     * Holds user.dir from before Setup so TearDown can put it back.
     */
    static String OldUserDir;
    /**
     * -1 means no exit was attempted yet; volatile because checkExit can run on the event thread
     * while the test thread polls the value.
     */
    static volatile int ExitStatus = -1;

    @BeforeClass
    public static void Setup() throws Exception
    {
        // Settings written by Terminate and the preferences code go under this temporary folder
        // rather than the real working directory, with STSettings created up front.
        OldUserDir = System.getProperty("user.dir");
        File Dir = Files.createTempDirectory("STUser").toFile();
        new File(Dir, "STSettings").mkdirs();
        System.setProperty("user.dir", Dir.getPath());
        // checkPermission grants everything, so exiting is the only action this manager changes.
        System.setSecurityManager(new SecurityManager()
        {
            public void checkPermission(Permission p) { }
            public void checkExit(int Status) { ExitStatus = Status; throw new ExitCaught(); }
        });
        // Startup runs only when no application exists yet, so a JVM that already started one
        // keeps it.
        if (STApp.GetApplication() == null) new STBlueSprayApp().Startup();
        STApp.SetMainWindow(new JFrame());
        STApp.Initialize(new STContentTree(), STApp.TYPE.APPLICATION);
    }

    @AfterClass
    public static void TearDown()
    {
        System.setSecurityManager(null);
        System.setProperty("user.dir", OldUserDir);
        // Terminate saved the agreed flag; leave no agreement behind for the next start.
        java.util.prefs.Preferences.userRoot().node("/com/ZalviVik/Test").remove("Agreed");
    }

    /**
     * Depth-first search of the component tree; with Text null the first component of the class
     * wins, otherwise only a button of that class whose text equals Text. Gives null when nothing
     * matches.
     */
    static <T extends Component> T Find(Container c, Class<T> TheClass, String Text)
    {
        for (Component k : c.getComponents())
        {
            if (TheClass.isInstance(k) && (Text == null || (k instanceof AbstractButton && Text.equals(((AbstractButton) k).getText()))))
                return TheClass.cast(k);
            if (k instanceof Container)
            {
                T r = Find((Container) k, TheClass, Text);
                if (r != null) return r;
            }
        }
        return null;
    }

    /**
     * Polls every window up to 100 times, sleeping 100 ms after each pass (about 10 s), for a
     * showing JDialog with exactly this title, and fails with an AssertionError otherwise.
     */
    static JDialog Showing(String Title) throws Exception
    {
        for (int t = 0; t < 100; t++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && Title.equals(((JDialog) w).getTitle())) return (JDialog) w;
        throw new AssertionError("no dialog " + Title);
    }

    @Test
    public void testChangedPreferenceKeptAfterRestart() throws Exception
    {
        // invokeLater, because the modal Preferences dialog would block the calling thread until
        // closed.
        SwingUtilities.invokeLater(() -> { try { STApp.ShowPreferences(false); } catch (Exception e) { e.printStackTrace(); } });
        JDialog Dialog = Showing("Preferences");
        JTabbedPane Tabs = Find(Dialog.getContentPane(), JTabbedPane.class, null);
        assertEquals(5, Tabs.getTabCount());
        assertEquals("Start Up", Tabs.getTitleAt(0));
        assertEquals("Default Formats", Tabs.getTitleAt(4));
        // invokeAndWait, so the new phase and the OK click are done before the assertion below
        // reads the preferences.
        SwingUtilities.invokeAndWait(() -> {
            // The development phase combo: the Investigation phase shows the Development menu.
            JComboBox Phase = null;
            // The phase combo has no name to find it by; it is taken as the combo with one item
            // per PHASE value, so its index matches the enum ordinal.
            for (Component k : ((Container) Tabs.getComponentAt(0)).getComponents())
                if (k instanceof JComboBox && ((JComboBox) k).getItemCount() == STBase.PHASE.values().length) Phase = (JComboBox) k;
            Phase.setSelectedIndex(STBase.PHASE.INVESTIGATION.ordinal());
            Find(Dialog.getContentPane(), AbstractButton.class, "OK").doClick();
        });
        assertEquals(STBase.PHASE.INVESTIGATION, STApp.GetPreferences().GetDevelopmentPhase());
        // These entries are what the restart below must find saved.
        STApp.GetPreferences().AddRecentProject("/data/First.js");
        STApp.GetPreferences().AddRecentLayer("/data/grid.asc");

        // Terminate ends in System.exit, turned into ExitCaught by the security manager; reaching
        // fail means no exit was asked for.
        try { STApp.Terminate(); fail("no exit"); } catch (ExitCaught e) { }
        // A restart reads the saved settings file.
        STPreferences Restarted = new STPreferences();
        // Reads the file Terminate wrote under the temporary user folder.
        Restarted.LoadFromSTXFile(STApp.GetUserSettingPath("STPreferences.js"));
        assertEquals(STBase.PHASE.INVESTIGATION, Restarted.GetDevelopmentPhase());
        // File > Recent and the Start Up layer list hold only the entries used, no empty slots.
        javax.swing.JMenu Recent = new javax.swing.JMenu();
        Restarted.FillRecentProjectMenu(Recent);
        assertEquals(1, Recent.getItemCount());
        assertEquals("/data/grid.asc", Restarted.GetRecentLayers()[0]);
        // Slot 1 being null shows the single added layer fills only the first slot.
        assertNull(Restarted.GetRecentLayers()[1]);
    }

    @Test
    public void testFavoriteProjectionKeptInTheSavedPreferences() throws Exception
    {
        // a projection saved as a favourite in the Projector Manager, then the preferences saved
        STPreferences ThePreferences = new STPreferences();
        com.ZalviVik.SRS.STSRS TheSRS = com.ZalviVik.SRS.STSRS.NewGeographic(com.ZalviVik.SRS.STGCS.WGS_84);
        TheSRS.SetName("My WGS 84");
        ThePreferences.AddFavoriteSRS(TheSRS);
        File TheFile = new File(Files.createTempDirectory("STPrefs").toFile(), "STPreferences.js");
        ThePreferences.SaveToSTX(TheFile.getPath());
        STPreferences Restarted = new STPreferences();
        Restarted.LoadFromSTXFile(TheFile.getPath());
        assertEquals("My WGS 84", Restarted.GetFavoriteSRSes()[0].GetName());
        // Only one favourite was added, so the second slot must stay empty.
        assertNull(Restarted.GetFavoriteSRSes()[1]);
    }

    @Test
    public void testSelectedStyleKeptInTheSavedPreferences() throws Exception
    {
        // Edit > Preferences > Styles: the Selected Style filled with red, then the preferences saved
        STPreferences ThePreferences = new STPreferences();
        ThePreferences.GetSelectedStyle().SetFillColor(java.awt.Color.RED);
        File TheFile = new File(Files.createTempDirectory("STPrefs").toFile(), "STPreferences.js");
        ThePreferences.SaveToSTX(TheFile.getPath());
        STPreferences Restarted = new STPreferences();
        Restarted.LoadFromSTXFile(TheFile.getPath());
        assertEquals(java.awt.Color.RED, Restarted.GetSelectedStyle().GetFillColor());
        // The pen colour was never set, so it must come back as blue after the round trip.
        assertEquals(java.awt.Color.BLUE, Restarted.GetSelectedStyle().GetPenColor());
    }

    @Test
    public void testStartUpNewProjectGetsDocumentAndLayer() throws Exception
    {
        File Grid = new File(Files.createTempDirectory("STLayer").toFile(), "grid.asc");
        // An ASCII grid of 3 columns and 2 rows with cell size 10.
        Files.write(Grid.toPath(), "ncols 3\nnrows 2\nxllcorner 0\nyllcorner 0\ncellsize 10\nNODATA_value -9999\n1 2 3\n4 5 6\n".getBytes());
        // Start Up, saved before: open a new project with a new document and a recent layer.
        STPreferences ThePreferences = STApp.GetPreferences();
        ThePreferences.SetOpenType(STPreferences.OPEN.NEW_PROJECT);
        ThePreferences.SetNewDocument(true);
        ThePreferences.AddRecentLayer(Grid.getPath());
        ThePreferences.SetOpenLayer(Grid.getPath());
        ThePreferences.SetShowSettingsOnLoad(false);
        // The launch shows the preferences; OK sets the project up from them.
        SwingUtilities.invokeLater(() -> { try { STApp.ShowPreferences(true); } catch (Exception e) { e.printStackTrace(); } });
        JDialog Dialog = Showing("Preferences");
        SwingUtilities.invokeAndWait(() -> Find(Dialog.getContentPane(), AbstractButton.class, "OK").doClick());
        com.ZalviVik.Base.STContent Scenes = STApp.GetProject().GetFirstContent(com.ZalviVik.Scene.STScenes.class, false);
        assertEquals(1, Scenes.GetNumContent());
        // The raster layer shows up some time after OK, so this polls up to about 10 s for it.
        for (int t = 0; t < 100 && Scenes.GetContent(0).GetFirstContent(com.ZalviVik.Scene.STLayerRaster.class, false) == null; t++) Thread.sleep(100);
        // The layer takes its name from the file name without the extension.
        assertEquals("grid", Scenes.GetContent(0).GetFirstContent(com.ZalviVik.Scene.STLayerRaster.class, false).GetName());
        assertEquals(1, STApp.GetProject().GetFirstContent(STDocuments.class, false).GetNumContent());
    }

    @Test
    public void testExitAsksToSaveThenEnds() throws Exception
    {
        STApp.NewProject(true);
        // A dirty project is what makes Exit ask the save question.
        STApp.GetProject().SetProjectDirty(true);
        JMenuItem Exit = null;
        STMenu_File Menu = new STMenu_File();
        // Separators give null items, so those are skipped while looking for Exit by its text.
        for (int i = 0; i < Menu.getItemCount(); i++)
            if (Menu.getItem(i) != null && "Exit".equals(Menu.getItem(i).getText())) Exit = Menu.getItem(i);
        final JMenuItem ExitItem = Exit;
        // The caught exit is reported by the menu as an error: keep it off a dialog.
        com.ZalviVik.Base.STReport.SetCommandLineOutput(true);
        ExitStatus = -1;
        // invokeLater, because the save question is modal and would block this thread.
        SwingUtilities.invokeLater(() -> ExitItem.doClick());
        JDialog Question = Showing("Save changed project");
        SwingUtilities.invokeAndWait(() -> Find(Question.getContentPane(), AbstractButton.class, "No").doClick());
        // The exit happens on the event thread after No, so this waits up to about 5 s for
        // checkExit to record a status.
        for (int t = 0; t < 50 && ExitStatus == -1; t++) Thread.sleep(100);
        com.ZalviVik.Base.STReport.SetCommandLineOutput(false);
        assertEquals(0, ExitStatus);
    }
}
