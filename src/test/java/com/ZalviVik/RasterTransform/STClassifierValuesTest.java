/*
 * Drives STClassifier's settings dialog the way a user would. The dialog is built on a small
 * raster, the settings are pushed into the UI, the button named AddValuesButton is clicked on the
 * event thread, and the settings are then pulled back into the process before its ranges are
 * checked. GetSettingsFromUI must come after the click, otherwise the added ranges are not copied
 * back. The float test also captures STReport output around the click.
 */
package com.ZalviVik.RasterTransform;

import static org.junit.Assert.assertEquals;

import com.ZalviVik.Base.STReport;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Component;
import java.awt.Container;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Classify... > Add Values: the unique values of the input raster become the classifier's ranges.
 */
public class STClassifierValuesTest {

    /**
     * Searches depth first by component name, so buttons inside nested panels are found too. It
     * returns the first match, or null if there is none.
     */
    private static JButton Find(Container Parent, String Name) {
        for (Component TheComponent : Parent.getComponents()) {
            if (TheComponent instanceof JButton && Name.equals(TheComponent.getName())) return (JButton) TheComponent;
            if (TheComponent instanceof Container) {
                JButton Found = Find((Container) TheComponent, Name);
                if (Found != null) return Found;
            }
        }
        return null;
    }

    @Test
    public void AddValuesListsEachUniqueValue() throws Exception {
        STClassifier TheProcess = new STClassifier();
        TheProcess.SetInput(0, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.UINT8, new double[][]{{7, 3, 7}, {3, 9, 7}})));
        final STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, false);
        TheDialog.SetSettingsToUI();
        // invokeAndWait runs the click on the event thread and blocks until the click finishes.
        SwingUtilities.invokeAndWait(() -> Find(TheDialog, "AddValuesButton").doClick());
        TheDialog.GetSettingsFromUI();
        TheDialog.dispose();
        // The three unique values 7, 3 and 9 come back here in ascending order.
        assertEquals(3, TheProcess.GetNumRanges());
        assertEquals(3, TheProcess.GetMinValue(0, 0), 0);
        assertEquals(7, TheProcess.GetMinValue(1, 0), 0);
        assertEquals(9, TheProcess.GetMinValue(2, 0), 0);
    }

    @Test
    public void AddValuesListsEachUniqueValueOfAFloatRaster() throws Exception {
        STClassifier TheProcess = new STClassifier();
        TheProcess.SetInput(0, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{2.5, 0.5, 2.5}, {0.5, 2.5, 2.5}})));
        final STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, false);
        TheDialog.SetSettingsToUI();
        StringWriter Errors = new StringWriter();
        // Anything the classifier reports during the click is written to Errors.
        STReport.SetWriter(Errors);
        try {
            SwingUtilities.invokeAndWait(() -> Find(TheDialog, "AddValuesButton").doClick());
        }
        finally {
            // The writer is reset in finally, so later code is not captured even if the click
            // throws.
            STReport.SetWriter(null);
        }
        // Empty means nothing was reported while adding the float values.
        assertEquals("", Errors.toString());
        TheDialog.GetSettingsFromUI();
        TheDialog.dispose();
        // Values are listed in the order they are first met
        assertEquals(2, TheProcess.GetNumRanges());
        assertEquals(2.5, TheProcess.GetMinValue(0, 0), 0);
        assertEquals(0.5, TheProcess.GetMinValue(1, 0), 0);
    }
}
