/*
 * Starts two point transforms through their main methods one after the other and checks that each
 * brings up a main window that is still showing afterwards. The second launch must produce a
 * different main window from the first. MainWindow drives the launch dialogs the way a user would,
 * clicking until the new window appears. Anything written to STReport is captured in Report, and
 * the test requires it to stay empty.
 */
package com.ZalviVik.PointTransform;

import static org.junit.Assert.*;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.BlueSpray.STAgreementDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.StringWriter;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The point transforms' own launchers (main): each registers its class and starts the program,
 * whose main window stays open after the launcher returns.
 */
public class STPointLaunchersTest
{
    /**
     * Searches depth-first through the container's children and returns the first AbstractButton
     * whose text equals Text, or null if there is none. Calling Text.equals instead of
     * getText().equals means a button with no text never throws. A match inside a nested container
     * is returned before any later sibling is looked at.
     */
    static AbstractButton FindButton(Container c, String Text)
    {
        for (Component k : c.getComponents())
        {
            if (k instanceof AbstractButton && Text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
            if (k instanceof Container && FindButton((Container) k, Text) != null) return FindButton((Container) k, Text);
        }
        return null;
    }

    /** Presses I Agree (when asked) and the launch windows' OK, as a user does, until the main window shows. */
    static Window MainWindow(Window Old) throws Exception
    {
        // Makes up to 300 passes, sleeping 100 ms after each one, so it gives up after about 30
        // seconds. It stops early once the main window exists, differs from Old and is showing.
        // After a timeout it still returns whatever STApp holds, which may be null or Old, and the
        // caller's asserts then fail.
        for (int t = 0; t < 300 && (STApp.GetMainWindow() == null || STApp.GetMainWindow() == Old || !STApp.GetMainWindow().isShowing()); t++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                {
                    AbstractButton b = FindButton(((JDialog) w).getContentPane(), w instanceof STAgreementDialog ? "I Agree" : "OK");
                    // Clicking through invokeAndWait on the event thread finishes the press before
                    // the next scan of the open windows.
                    if (b != null) SwingUtilities.invokeAndWait(() -> b.doClick());
                }
        return STApp.GetMainWindow();
    }

    @Test
    public void testLaunchersStartTheProgram() throws Exception
    {
        // Clears any stored Agreed value under the test node before either launcher runs.
        Preferences.userRoot().node("/com/ZalviVik/Test").remove("Agreed");
        StringWriter Report = new StringWriter();
        // The writer is reset to null in finally, so later tests do not write into this
        // StringWriter even if an assert fails.
        STReport.SetWriter(Report);
        try
        {
            STMovePoint.main(null);
            Window First = MainWindow(null);
            assertTrue(First.isShowing());
            STPointCropper.main(null);
            Window Second = MainWindow(First);
            assertNotSame(First, Second);
            // Waits a second so the check that Second is showing happens after the launch has
            // settled, not right after it first appears.
            Thread.sleep(1000);
            assertTrue(Second.isShowing());
        }
        finally
        {
            STReport.SetWriter(null);
        }
        assertEquals("", Report.toString());
    }
}
