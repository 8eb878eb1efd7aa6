package com.ZalviVik.RasterTransform;

import static org.junit.Assert.assertEquals;

import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * Utilities > Mosaic Raster Files: the settings dialog's input and output folders.
 */
public class STMosaicTest {

    private static JTextField FieldAt(Container Parent, int Y) {
        for (Component TheComponent : Parent.getComponents()) {
            if (TheComponent instanceof STMosaicPanel) {
                for (Component Child : ((Container) TheComponent).getComponents())
                    if (Child instanceof JTextField && Child.getY() == Y) return (JTextField) Child;
            }
            if (TheComponent instanceof Container) {
                JTextField Found = FieldAt((Container) TheComponent, Y);
                if (Found != null) return Found;
            }
        }
        return null;
    }

    @Test
    public void DialogHandsTheFoldersToTheMosaic() throws Exception {
        // The mosaicking itself needs GeoTIFF bounds, which the TIFF stand-in reader here does
        // not give back; so this follows the dialog up to the process it runs.
        STMosaic TheProcess = new STMosaic();
        STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
        TheDialog.SetSettingsToUI();
        JTextField InputField = FieldAt(TheDialog, 30), OutputField = FieldAt(TheDialog, 180);
        assertEquals("C:/ProjectsJava/TestData/SineTiles", InputField.getText());
        assertEquals("C:/ProjectsJava/TestData/SineTiles/Mosaic", OutputField.getText());
        InputField.setText("/data/tiles");
        OutputField.setText("/data/mosaic");
        TheDialog.GetSettingsFromUI();
        TheDialog.dispose();
        assertEquals("/data/tiles", TheProcess.TheInputPath);
        assertEquals("/data/mosaic", TheProcess.TheOutputPath);
    }
}
