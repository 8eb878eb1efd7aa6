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
 * Scripts > New Script... opens the script window; its Run button runs the typed JavaScript and
 * shows what it prints and returns in the Output tab.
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

    @Test
    public void ScriptWindowRunsTheScript() throws Exception
    {
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        PrintStream OldOut = System.out;
        JDialog TheDialog = null;
        try {
            new STScripts().NewScript();
            for (Window W : Window.getWindows())
                if (W instanceof JDialog && W.isShowing() && Find((JDialog)W, STRhinoPanel.class) != null) TheDialog = (JDialog)W;
            final STRhinoPanel ThePanel = Find(TheDialog, STRhinoPanel.class);
            // the first text area is the script; the output is on the first tab below it
            final JTextArea Script = Find(ThePanel, JTextArea.class);
            JTextArea Output = Find((Container)Find(ThePanel, JTabbedPane.class).getComponentAt(0), JTextArea.class);
            SwingUtilities.invokeAndWait(() -> {
                Script.setText("var Total = 0;\nfor (var i = 1; i <= 4; i++) Total += i;\n"
                    + "System.out.println('Sum is ' + Total);\nTotal * 3");
                Find(ThePanel, JButton.class).doClick();   // Run
            });
            long End = System.currentTimeMillis() + 20000;
            while (!Output.getText().contains("30") && System.currentTimeMillis() < End)
                Thread.sleep(100);
            String Text = Output.getText();
            assertTrue(Text, Text.contains("Sum is 10"));
            assertTrue(Text, Text.contains("30"));
            assertFalse(Text, Text.contains("Error"));
        }
        finally {
            // the window sends the program's printed output and reports to itself
            System.setOut(OldOut);
            STReport.SetWriter(null);
            if (TheDialog != null) TheDialog.dispose();
        }
    }
}
