package com.ZalviVik.StreamFlow;

import static org.junit.Assert.assertEquals;

import com.ZalviVik.Modeling.TestDialogs;
import com.ZalviVik.Settings.STButtonControl;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.StreamFlow.GUI.STETExplorerDialog;

import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The SAL menu's "ET" item: the explorer dialog computes Penman-Monteith transpiration and
 * evaporation for the values typed in (here the defaults: 19.2 C, 54 % humidity, 3 m/s wind, LAI
 * 2.8, a 16.5 m canopy).
 */
public class STETExplorerTest {

    @Test
    public void PenmanMonteith() throws Exception {
        final STETExplorerDialog TheDialog = new STETExplorerDialog(null, true);
        // Shown with invokeLater and waited for by polling, so the test thread is not held while
        // the dialog is up.
        SwingUtilities.invokeLater(() -> TheDialog.setVisible(true));
        while (!TheDialog.isShowing()) Thread.sleep(50);
        List<STTextFieldControl> Fields = TestDialogs.Find(TheDialog, STTextFieldControl.class);
        // Calculate is the first button inside the first button control.
        JButton Calculate = TestDialogs.Find(TestDialogs.Find(TheDialog, STButtonControl.class).get(0), JButton.class).get(0);

        SwingUtilities.invokeAndWait(() -> Calculate.doClick());
        // Fields 11 to 16 hold the results, each checked to the precision it is shown with.
        assertEquals(-1.13564, Fields.get(11).GetDouble(), 1e-4);   // net longwave
        assertEquals(20056.6, Fields.get(12).GetDouble(), 0.1);     // atmospheric conductance, m/day
        assertEquals(75.0068, Fields.get(13).GetDouble(), 1e-3);    // canopy conductance = LAI/2 * leaf conductance
        assertEquals(0.00058298, Fields.get(14).GetDouble(), 1e-7); // transpiration, m/day
        assertEquals(0.051074, Fields.get(15).GetDouble(), 1e-5);   // evaporation (no canopy resistance)
        assertEquals(0.00125799, Fields.get(16).GetDouble(), 1e-7); // wet surface evaporation

        // A soil moisture deficit past 8.4 cm closes the leaves: no transpiration, evaporation unchanged
        Fields.get(10).SetText("9");
        // Only the deficit in field 10 changes, so the evaporation must match the first run.
        SwingUtilities.invokeAndWait(() -> Calculate.doClick());
        assertEquals(0.0, Fields.get(14).GetDouble(), 0);
        assertEquals(0.051074, Fields.get(15).GetDouble(), 1e-5);
        SwingUtilities.invokeAndWait(() -> TheDialog.dispose());
    }
}
