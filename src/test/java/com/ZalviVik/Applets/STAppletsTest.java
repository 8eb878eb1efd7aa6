/*
 * The tests start each applet through the example host in a real window, then inspect the
 * components and shared application state the applet set up. SetUp records the global state the
 * applets change (app view, type, tool, agreement flag, default pen and font colours) and routes
 * STReport into a StringWriter; TearDown puts all of it back so one test's applet leaves nothing
 * behind for the next. Host locates the frame holding the applet, Find picks a direct child by
 * type, and Mouse synthesises left-button events. Each test ends by checking that nothing was
 * reported.
 */
package com.ZalviVik.Applets;

import static org.junit.Assert.*;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STAppView;
import com.ZalviVik.Base.STPanelForItem;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.SRS.STProjectionExplorerPanel;
import com.ZalviVik.SRS.STProjector;
import com.ZalviVik.Tool.STTool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.StringWriter;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.*;

/**
 * Each applet run by the example host: a frame holds it, calls init and start, and the test looks
 * at what it set up.
 */
@SuppressWarnings("removal")
public class STAppletsTest
{
    private JFrame TheFrame;
    private STAppView OldAppView;
    private STApp.TYPE OldType;
    private STTool OldTool;
    private boolean OldAgreed;
    private Color OldPenColor, OldFontColor;
    /** What STReport reports, instead of showing a dialog. */
    private StringWriter Errors = new StringWriter();

    @Before
    public void SetUp() throws Exception
    {
        // The host opens a JFrame, so without a display the test is skipped rather than failed.
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        OldAppView = STApp.GetAppView();
        OldType = STApp.GetType();
        OldTool = STApp.GetCurrentTool();
        OldAgreed = STApp.GetPreferences().GetAgreed();
        OldPenColor = STApp.GetPreferences().GetDefaultStyle().GetPenColor();
        OldFontColor = STApp.GetPreferences().GetDefaultStyle().GetFontColor();
        // Reports land in Errors instead of a modal dialog, so a problem shows up as text checked
        // at the end of each test instead of blocking the run.
        STReport.SetWriter(Errors);
    }

    @After
    public void TearDown() throws Exception
    {
        // TheFrame is set only once Host has found a frame, so this is skipped when the applet
        // never came up.
        if (TheFrame != null) TheFrame.dispose();
        STReport.SetWriter(null);
        STApp.SetAppView(OldAppView);
        STApp.SetType(OldType);
        STApp.SetCurrentTool(OldTool);
        // the projection explorer applet marks the agreement accepted for its page only
        STApp.GetPreferences().SetAgreed(OldAgreed);
        STApp.GetPreferences().GetDefaultStyle().SetPenColor(OldPenColor);
        STApp.GetPreferences().GetDefaultStyle().SetFontColor(OldFontColor);
    }

    /** The example host (STAppletHost) starts the named applet class in a window. */
    private <T> T Host(Class<T> TheClass) throws Exception
    {
        STAppletHost.main(new String[] { TheClass.getName() });
        // Host relies on the host having shown its frame by the time main returns; among all
        // showing frames whose first content component is of the requested class, the last one
        // found is kept.
        for (java.awt.Window W : java.awt.Window.getWindows())
            if (W instanceof JFrame && W.isShowing() && TheClass.isInstance(((JFrame)W).getContentPane().getComponent(0)))
                TheFrame = (JFrame)W;
        return TheClass.cast(TheFrame.getContentPane().getComponent(0));
    }

    private static <T> T Find(Container Parent, Class<T> TheClass)
    {
        // Only direct children are searched, not nested containers; the first match wins, and null
        // is returned when none matches.
        for (Component C : Parent.getComponents())
            if (TheClass.isInstance(C)) return TheClass.cast(C);
        return null;
    }

    private static void Mouse(Component Target, int Id, int X, int Y)
    {
        // Press and drag carry BUTTON1_DOWN_MASK because the button is held, while the release
        // carries no modifiers since it is up; the click count is 1 and no popup is triggered.
        Target.dispatchEvent(new MouseEvent(Target, Id, System.currentTimeMillis(),
            Id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, X, Y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void DrawingAppletDrawsABoxInTheChosenColor() throws Exception
    {
        STDrawingApplet TheApplet = Host(STDrawingApplet.class);
        assertSame(TheApplet, STApp.GetAppView());
        final STPanelForItem Canvas = Find(TheApplet.getContentPane(), STPanelForItem.class);
        // the red button (top of the colour column), then a drag with the starting tool, the box
        SwingUtilities.invokeAndWait(() -> {
            // The red button is found by its layout position (x 50, y 10), so moving the colour
            // column changes which button, if any, is clicked.
            for (Component C : TheApplet.getContentPane().getComponents())
                if (C instanceof JButton && C.getY() == 10 && C.getX() == 50) ((JButton)C).doClick();
            Mouse(Canvas, MouseEvent.MOUSE_PRESSED, 60, 70);
            Mouse(Canvas, MouseEvent.MOUSE_DRAGGED, 160, 150);
            Mouse(Canvas, MouseEvent.MOUSE_RELEASED, 160, 150);
        });
        assertEquals(Color.RED, STApp.GetPreferences().GetDefaultStyle().GetPenColor());
        // a box from the press to the release, drawn in red
        String STX = TheApplet.GetSTX();
        // Press (60,70) to release (160,150) gives width 160-60=100 and height 150-70=80, with the
        // y origin stored negated as -70.
        assertTrue(STX, STX.contains("<STItemBox ") && STX.contains("STItemBox_TheExtent='60.0,-70.0,100.0,-80.0'"));
        // 255,0,0 are the red, green and blue components of Color.RED, the pen colour chosen
        // above.
        assertTrue(STX, STX.contains("STStyleOutline_Color='255,0,0'"));
        assertEquals("", Errors.toString());
    }

    @Test
    public void ProjectionExplorerAppletShowsTheExplorer() throws Exception
    {
        STProjectionExplorerApplet TheApplet = Host(STProjectionExplorerApplet.class);
        STProjectionExplorerPanel ThePanel = Find(TheApplet.getContentPane(), STProjectionExplorerPanel.class);
        // the projectors to choose from, the first one's methods listed
        int NumProjectors = 0, NumMethods = 0;
        // The two combo boxes are told apart by the type of their first item, STProjector for the
        // projector list and String for the method list; empty combos are ignored.
        for (Component C : ThePanel.getComponents())
            if (C instanceof JComboBox && ((JComboBox<?>)C).getItemCount() > 0) {
                Object First = ((JComboBox<?>)C).getItemAt(0);
                if (First instanceof STProjector) NumProjectors = ((JComboBox<?>)C).getItemCount();
                if (First instanceof String) NumMethods = ((JComboBox<?>)C).getItemCount();
            }
        assertEquals(3, NumProjectors);
        assertTrue(NumMethods > 0);
        assertEquals("", Errors.toString());
    }
}
