package com.ZalviVik.Script;

import static org.junit.Assert.*;

import com.ZalviVik.Base.STReport;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * A new project's Scripts > New Script... opens the script window; its Run button runs the typed
 * JavaScript (here summing a raster it reads) and shows what it prints and returns in the Output tab.
 */
public class STRhinoPanelTest
{
    private static <T> T Find(Container Parent, Class<T> TheClass)
    {
        for (Component C : Parent.getComponents()) {
            if (TheClass.isInstance(C)) return TheClass.cast(C);
            if (C instanceof Container) {
                T Found = Find((Container)C, TheClass);
                if (Found != null) return Found;
            }
        }
        return null;
    }

    // the Scripts node of a new project, as its New Script... menu item does, and the script window
    // it opens
    private static JDialog NewScriptWindow() throws Exception
    {
        com.ZalviVik.App.STProject TheProject = new com.ZalviVik.App.STProject();
        TheProject.AddDefaultChildren();
        ((STScripts)TheProject.GetFirstContent(STScripts.class, false)).NewScript();
        JDialog Result = null;
        for (Window W : Window.getWindows())
            if (W instanceof JDialog && W.isShowing() && Find(W, STRhinoPanel.class) != null) Result = (JDialog)W;
        return Result;
    }

    // closes a window and lets the event thread finish its closing before the next window is made
    private static void Close(Window W) throws Exception
    {
        W.dispose();
        SwingUtilities.invokeAndWait(() -> {});
    }

    @Test
    public void ScriptWindowRunsTheScript() throws Exception
    {
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        PrintStream OldOut = System.out;
        JDialog TheDialog = null;
        try {
            TheDialog = NewScriptWindow();
            java.io.File Grid = java.io.File.createTempFile("grid", ".asc");
            java.nio.file.Files.write(Grid.toPath(), ("ncols 3\nnrows 2\nxllcorner 0\nyllcorner 0\ncellsize 1\n"
                + "NODATA_value -9999\n1 2 3\n4 5 6.5\n").getBytes());
            final STRhinoPanel ThePanel = Find(TheDialog, STRhinoPanel.class);
            // the first text area is the script; the output is on the first tab below it
            final JTextArea Script = Find(ThePanel, JTextArea.class);
            JTextArea Output = Find((Container)Find(ThePanel, JTabbedPane.class).getComponentAt(0), JTextArea.class);
            SwingUtilities.invokeAndWait(() -> {
                Script.setText("var Grid = new STRaster();\nSTFileManager.LoadFromFile('" + Grid.getPath() + "', Grid);\n"
                    + "var Total = 0;\nfor (var y = 0; y < Grid.GetHeightInPixels(); y++)\n"
                    + "  for (var x = 0; x < Grid.GetWidthInPixels(); x++) Total += Grid.GetSample(x, y, 0, 0);\n"
                    + "System.out.println('Sum is ' + Total);\nTotal * 3");
                Find(ThePanel, JButton.class).doClick();   // Run
            });
            long End = System.currentTimeMillis() + 20000;
            while (!Output.getText().contains("64.5") && System.currentTimeMillis() < End)
                Thread.sleep(100);
            String Text = Output.getText();
            assertTrue(Text, Text.contains("Sum is 21.5"));
            assertTrue(Text, Text.contains("64.5"));
            assertFalse(Text, Text.contains("Error"));
        }
        finally {
            // the window sends the program's printed output and reports to itself
            System.setOut(OldOut);
            STReport.SetWriter(null);
            if (TheDialog != null) Close(TheDialog);
        }
    }

    // A right-click on a class name in the script opens that class's page of the scripting
    // reference in the program's own help folder
    @Test
    public void RightClickOnAClassNameOpensItsHelpPage() throws Exception
    {
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        PrintStream OldOut = System.out;
        JDialog TheDialog = null;
        try {
            TheDialog = NewScriptWindow();
            final JTextArea Script = Find(Find(TheDialog, STRhinoPanel.class), JTextArea.class);
            // this desktop has no browser, so the page's path comes back in the report
            java.io.StringWriter Report = new java.io.StringWriter();
            STReport.SetWriter(Report);
            SwingUtilities.invokeAndWait(() -> {
                Script.setText("var Grid = new STRaster();\nSTFileManager.LoadFromFile('/tmp/grid.asc', Grid);");
                Script.setCaretPosition(Script.getText().indexOf("STFileManager.") + 3);
                Script.dispatchEvent(new java.awt.event.MouseEvent(Script, java.awt.event.MouseEvent.MOUSE_PRESSED,
                    System.currentTimeMillis(), 0, 10, 30, 1, false, java.awt.event.MouseEvent.BUTTON3));
            });
            String Page = new java.io.File(System.getProperty("user.dir"), "STUsersGuide/ScriptingReference/com/ZalviVik/File/STFileManager.html").getPath();
            assertTrue(Report.toString(), Report.toString().contains(Page));
        }
        finally {
            System.setOut(OldOut);
            STReport.SetWriter(null);
            if (TheDialog != null) Close(TheDialog);
        }
    }

    // The Debug button on a script that catches its own exception, run on the event thread as
    // scripts run after a jsscript= start, leaves no script context entered on that thread
    @Test
    public void DebuggingAScriptThatCatchesAnExceptionExitsItsContext() throws Exception
    {
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        PrintStream OldOut = System.out;
        JDialog TheDialog = null;
        try {
            com.ZalviVik.Base.STProcess.SetGlobalAsynchronous(false);
            TheDialog = NewScriptWindow();
            final STRhinoPanel ThePanel = Find(TheDialog, STRhinoPanel.class);
            final JTextArea Script = Find(ThePanel, JTextArea.class);
            java.lang.reflect.Field Debug = STRhinoPanel.class.getDeclaredField("Debug");
            Debug.setAccessible(true);
            final Object[] Entered = new Object[1];
            SwingUtilities.invokeAndWait(() -> {
                Script.setText("var Caught = 0;\ntry { null.x; } catch (e) { Caught = 1; }\nCaught");
                try { ((JButton)Debug.get(ThePanel)).doClick(); } catch (IllegalAccessException e) { throw new RuntimeException(e); }
                Entered[0] = org.mozilla.javascript.Context.getCurrentContext();
            });
            assertNull("a script context stays entered", Entered[0]);
        }
        finally {
            com.ZalviVik.Base.STProcess.SetGlobalAsynchronous(true);
            System.setOut(OldOut);
            STReport.SetWriter(null);
            if (TheDialog != null) Close(TheDialog);
        }
    }

    @Test
    public void ErrorReportsShowTheirDialogAgainOnceTheScriptWindowIsClosed() throws Exception
    {
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        PrintStream OldOut = System.out;
        try {
            // Scripts > New Script... opens the script window, and the user closes it
            JDialog ScriptWindow = NewScriptWindow();
            SwingUtilities.invokeAndWait(() -> ScriptWindow.dispatchEvent(new java.awt.event.WindowEvent(ScriptWindow, java.awt.event.WindowEvent.WINDOW_CLOSING)));
            // then an Import of a missing file reports it, from the event thread as a menu item does
            SwingUtilities.invokeLater(() -> STReport.Error(new java.io.FileNotFoundException("/tmp/missing.stx")));
            Window Shown = null;
            for (long End = System.currentTimeMillis() + 10000; Shown == null && System.currentTimeMillis() < End; Thread.sleep(100))
                for (Window W : Window.getWindows())
                    if (W instanceof com.ZalviVik.Base.STReportDialog && W.isShowing()) Shown = W;
            assertNotNull("no error dialog after the script window was closed", Shown);
            Close(Shown);
        }
        finally {
            System.setOut(OldOut);
            STReport.SetWriter(null);
        }
    }
}
