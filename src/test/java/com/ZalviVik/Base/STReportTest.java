package com.ZalviVik.Base;

import static org.junit.Assert.*;

import com.ZalviVik.App.STAutomation;
import com.ZalviVik.App.STJFrameView;
import com.ZalviVik.Item.STItemBox;
import com.ZalviVik.Scene.STScene;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Where reports go: the log file named on the command line, and, for an error while a view
 * paints, a report made after the paint rather than a modal dialog opened inside it.
 */
public class STReportTest
{
    @Test
    public void testLogFileGetsEachReportAsALine() throws Exception
    {
        File Log = new File(Files.createTempDirectory("STLog").toFile(), "run.log");
        // logfile=FILE on the command line, as STBlueSprayApp hands it to STAutomation.
        new STAutomation().SetFromParameters(1, new String[] { "logfile=" + Log.getPath() });
        try
        {
            STReport.Error("Sorry, the first report");
            STReport.Error("Sorry, the second report");
        }
        finally
        {
            // The log path is program-wide, so it is cleared even if a report fails, keeping later
            // reports out of the file.
            STReport.SetLogFilePath(null);
        }
        // Each report is one line ending in CR LF.
        assertEquals("Sorry, the first report\r\nSorry, the second report\r\n", new String(Files.readAllBytes(Log.toPath())));
    }

    /**
     * Every paint of this view throws, which is the error whose report is checked.
     */
    static class FailingView extends STView
    {
        FailingView() throws Exception { }

        public void Paint(Graphics2D TheGraphics) throws Exception
        {
            throw new Exception("Sorry, this view cannot paint");
        }
    }

    @Test
    public void testPaintErrorReportedAfterThePaint() throws Exception
    {
        // Each report notes whether it was made from inside a paint.
        List<String> Reports = new ArrayList<>();
        // A report written while a paint method is on the stack gets " (inside paint)". The
        // expected list has no such suffix, so both reports must come after their paint returns.
        STReport.SetWriter(new Writer()
        {
            public void write(char[] Text, int Offset, int Length)
            {
                boolean InPaint = false;
                // Any method named paint on the stack counts, whatever its class.
                for (StackTraceElement Frame : new Throwable().getStackTrace()) InPaint |= Frame.getMethodName().equals("paint");
                // Trim drops the line ending a report is written with.
                Reports.add(new String(Text, Offset, Length).trim() + (InPaint ? " (inside paint)" : ""));
            }
            public void flush() { }
            public void close() { }
        });
        try
        {
            // A scene's view frame and an item's panel, each showing a view that fails to paint.
            STJFrameView Frame = new STJFrameView();
            STPanelForItem Panel = new STPanelForItem(0, 0, 100, 80);
            SwingUtilities.invokeAndWait(() -> {
                try
                {
                    FailingView SceneView = new FailingView();
                    new STScene().InsertContentAtEnd(SceneView);
                    SceneView.SetPanelView(Frame);
                    Panel.SetItem(new STItemBox());
                    new FailingView().SetPanelView(Panel);
                    // The frame's canvas is private, so it is reached by reflection to paint it
                    // directly.
                    java.lang.reflect.Field Canvas = STJFrameView.class.getDeclaredField("TheCanvas");
                    Canvas.setAccessible(true);
                    // Painting into an off-screen image drives paint without showing the window.
                    BufferedImage Image = new BufferedImage(100, 80, BufferedImage.TYPE_INT_ARGB);
                    ((JPanel) Canvas.get(Frame)).paint(Image.getGraphics());
                    Panel.paint(Image.getGraphics());
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            });
            // An empty task queued behind the paint task; once it has run, reports queued on the
            // event thread during the paint have been written.
            SwingUtilities.invokeAndWait(() -> { });
        }
        finally
        {
            STReport.SetWriter(null);
        }
        assertEquals(Arrays.asList("Sorry, this view cannot paint", "Sorry, this view cannot paint"), Reports);
    }
}
