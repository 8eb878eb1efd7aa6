/*
 * Runs Vector Stats on two squares while a second thread watches for the statistics dialog and
 * hides it, then checks that the dialog appeared and reads the spacing and segment count the
 * process stored in its fields.
 */
package com.ZalviVik.VectorTransform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;

import org.junit.Test;

/**
 * Vector Stats: the statistics of a polygon layer, shown in a dialog that the test closes.
 */
public class STVectorStatsTest {

    @Test
    public void VectorStatsReportsPointSpacingInADialog() throws Exception {
        // A one-element array lets the lambda set the flag that the test thread reads after join.
        final boolean[] Shown = {false};
        Thread Closer = new Thread(() -> {
            try {
                // 200 polls of 50 ms cap the wait near 10 seconds, and the loop stops once the
                // dialog is seen.
                for (int i = 0; i < 200 && !Shown[0]; i++) {
                    Thread.sleep(50);
                    for (Window w : Window.getWindows())
                        if (w instanceof Dialog && w.isVisible() && "Statistics for vector data".equals(((Dialog) w).getTitle())) {
                            Shown[0] = true;
                            javax.swing.SwingUtilities.invokeLater(() -> w.setVisible(false));
                        }
                }
            } catch (InterruptedException e) {
            }
        });
        Closer.start();
        STVectorStats TheProcess = new STVectorStats();
        TestLayers.Run(TheProcess, null, TestLayers.Polygons(
            "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))", "POLYGON ((20 0, 22 0, 22 1, 20 1, 20 0))"));
        Closer.join();
        assertTrue(Shown[0]);
        // The 1-long side of the small square gives the shortest spacing, and each ring of 4 sides
        // adds 4 segments: 4 + 4 = 8.
        assertEquals(1, TheProcess.MinDistanceBetweenPoints, 1e-9);
        assertEquals(8, TheProcess.NumSegments, 1e-9);
    }
}
