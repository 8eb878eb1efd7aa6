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

    @Test
    public void test1StartAgreeMainWindow() throws Exception
    {
        // A first run: no agreement recorded yet.
        Preferences.userRoot().node("/com/ZalviVik/Test").remove("Agreed");
        STBlueSprayApp.main(new String[0]);

        STAgreementDialog TheAgreement = Find(STAgreementDialog.class, 20000);
        assertNotNull("agreement dialog shown", TheAgreement);
        assertFalse(STApp.GetPreferences().GetAgreed());
        AbstractButton Agree = FindButton(TheAgreement.getContentPane(), "I Agree");
        SwingUtilities.invokeAndWait(() -> Agree.doClick());

        // Launch windows (preferences, about) are closed with their OK buttons, like a user would.
        long End = System.currentTimeMillis() + 30000;
        STBlueSprayView2 TheView = null;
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
        SwingUtilities.invokeAndWait(() -> Item("Windows", "Info Window").doClick());
        assertNotNull(Find(com.ZalviVik.App.STInfoWindow.class, 5000));
        SwingUtilities.invokeAndWait(() -> Item("Windows", "Memory Monitor").doClick());
        com.ZalviVik.App.STMemoryMonitorWindow Monitor = Find(com.ZalviVik.App.STMemoryMonitorWindow.class, 5000);
        assertNotNull(Monitor);
        SwingUtilities.invokeAndWait(() -> Item("Windows", "View Control").doClick());
        assertNotNull(Find(com.ZalviVik.JOGL.ST3DPositionDialog.class, 5000));
        // The open windows are listed at the end of the menu, and a closed one leaves it.
        String Text = WindowsMenuText();
        assertTrue(Text, Text.endsWith("Information,Memory Monitor,3D Controls,"));
        SwingUtilities.invokeAndWait(() -> Monitor.dispose());
        assertTrue(WindowsMenuText().endsWith("View Control,,Information,3D Controls,"));
    }

    @Test
    public void test3HelpMenuAboutAndHelpPage() throws Exception
    {
        SwingUtilities.invokeLater(() -> Item("Help", "About").doClick());
        STBlueSprayAboutBox About = Find(STBlueSprayAboutBox.class, 5000);
        assertNotNull(About);
        SwingUtilities.invokeAndWait(() -> FindButton(About.getContentPane(), "OK").doClick());
        assertFalse(About.isShowing());

        // Help hands the help page to STBrowserControl; this desktop has no browser, so the page
        // path comes back in the report.
        java.io.StringWriter Report = new java.io.StringWriter();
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
        if (View == null)
        {
            javax.swing.JInternalFrame Frame = ((javax.swing.JDesktopPane) ((javax.swing.JSplitPane) TheView.getContentPane().getComponentAt(400, 300)).getRightComponent()).getAllFrames()[0];
            SwingUtilities.invokeAndWait(() -> { try { Frame.setSelected(true); } catch (Exception e) { } });
            View = TheView.GetSelectedView();
        }
        assertNotNull(View);
        String Before = View.GetExtent().toString();
        View.ZoomIn();
        assertNotEquals(Before, View.GetExtent().toString());
        AbstractButton Previous = (AbstractButton) Tools.getComponentAt(305, 15);
        SwingUtilities.invokeAndWait(() -> Previous.doClick());
        assertEquals(Before, View.GetExtent().toString());
    }

    @Test
    public void testDeclineLeavesAgreementUnset() throws Exception
    {
        STApp.GetPreferences().SetAgreed(false);
        STAgreementDialog TheDialog = new STAgreementDialog(null);
        new Thread(() -> TheDialog.setVisible(true)).start();
        assertNotNull(Find(STAgreementDialog.class, 10000));
        SwingUtilities.invokeAndWait(() -> FindButton(TheDialog.getContentPane(), "Decline").doClick());
        assertFalse(TheDialog.isShowing());
        assertFalse(STApp.GetPreferences().GetAgreed());
    }
}
