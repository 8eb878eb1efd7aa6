/*
 * Drives a raster statistics transform through its settings dialog, opened as the right-click menu
 * opens it, then reads the mean from the results dialog. Two 2-by-2 layers in one scene give the
 * input combo two entries. The dialog opens with the clicked layer A selected. The test then
 * selects B and clicks OK on the event thread, and B's mean (10+20+30+40)/4 = 25 must appear. Each
 * dialog is found by polling the showing windows for its title.
 */
package com.ZalviVik.Settings;

import static org.junit.Assert.*;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STRasterStats;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STScene;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A transform's settings dialog as the right-click menu opens it: the input control lists the
 * host's raster layers, the user picks another one and presses OK, and the result dialog shows
 * the statistics of the picked layer in its value controls.
 */
public class STInputControlTest
{
    /**
     * Builds a one-band FLOAT64 2-by-2 raster layer. Values are read row by row, so index i lands
     * at column i % 2, row i / 2 (Values[2] goes to 0,1). At least four values must be given.
     */
    static STLayerRaster Layer(String Name, double... Values) throws Exception
    {
        STRaster TheRaster = new STRaster(STRaster.DATA_TYPE.FLOAT64, 2, 2, 1);
        TheRaster.SetBounds(new STBounds(0, 2, 2, -2));
        TheRaster.Allocate();
        for (int i = 0; i < 4; i++) TheRaster.SetSample(i % 2, i / 2, 0, Values[i]);
        STLayerRaster TheLayer = new STLayerRaster();
        TheLayer.SetRaster(TheRaster);
        TheLayer.SetName(Name);
        return TheLayer;
    }

    /**
     * Collects every component of TheClass in the tree under c, depth first, into Result and
     * returns that same list. A match that is also a container is searched as well, so components
     * nested inside it are included.
     */
    static <T> List<T> All(Container c, Class<T> TheClass, List<T> Result)
    {
        for (Component k : c.getComponents())
        {
            if (TheClass.isInstance(k)) Result.add(TheClass.cast(k));
            if (k instanceof Container) All((Container) k, TheClass, Result);
        }
        return Result;
    }

    /**
     * Polls up to 100 times, 100 ms apart (about ten seconds), for a showing JDialog with exactly
     * this title, and fails the test with an AssertionError if none appears.
     */
    static JDialog Dialog(String Title) throws Exception
    {
        for (int t = 0; t < 100; t++)
        {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().equals(Title)) return (JDialog) w;
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + Title);
    }

    @Test
    public void testPickInputAndRun() throws Exception
    {
        // the process runs on the event thread: its results dialog is made off it otherwise, and
        // the closing settings dialog's shared owner frame can dispose that dialog half made
        com.ZalviVik.Base.STProcess.SetGlobalAsynchronous(false);
        STScene TheScene = new STScene();
        TheScene.SetName("Scene");
        STLayerRaster A = Layer("A", 1, 2, 3, 4);
        STLayerRaster B = Layer("B", 10, 20, 30, 40);
        TheScene.InsertContentAtEnd(A, false);
        TheScene.InsertContentAtEnd(B, false);

        STRasterStats TheProcess = new STRasterStats();
        SwingUtilities.invokeAndWait(() -> {
            // The dialog is opened on the event thread because it builds Swing windows. Checked
            // exceptions are wrapped because the Runnable cannot throw them.
            try { STContent.OpenProcessDialog(TheProcess, A, TheScene, null, true); }
            catch (Exception e) { throw new RuntimeException(e); }
        });
        JDialog Settings = Dialog(TheProcess.GetName() + " Settings");
        List<STInputControl> Inputs = All(Settings.getContentPane(), STInputControl.class, new ArrayList<>());
        assertEquals(1, Inputs.size());
        JComboBox Combo = (JComboBox) Inputs.get(0).GetControl();
        assertEquals(2, Combo.getItemCount());
        // The clicked layer A is preselected and is listed by its scene and layer names.
        assertEquals("Scene.A", Combo.getSelectedItem().toString());
        assertSame(A, Inputs.get(0).GetSelectedItem(STLayerRaster.class));

        SwingUtilities.invokeAndWait(() -> {
            // Index 1 is B, chosen before OK so that OK applies it as the process input.
            Combo.setSelectedIndex(1);
            for (AbstractButton b : All(Settings.getContentPane(), AbstractButton.class, new ArrayList<>()))
                if ("OK".equals(b.getText())) b.doClick();
        });
        // The process runs synchronously, so its input is set by the time invokeAndWait returns.
        assertSame(B, TheProcess.GetInput(0));

        JDialog Results = Dialog("Statistics for B");
        String Mean = null;
        // Finds the mean by the value control whose label reads "Mean Pixel Value:" and reads the
        // text of that control's value label.
        for (STValueControl v : All(Results.getContentPane(), STValueControl.class, new ArrayList<>()))
            for (JLabel l : All(v, JLabel.class, new ArrayList<>()))
                if ("Mean Pixel Value:".equals(l.getText())) Mean = ((JLabel) v.GetControl()).getText();
        assertEquals("25.0", Mean);
        // The results dialog is disposed on the event thread so that it does not stay open for
        // later tests.
        SwingUtilities.invokeAndWait(() -> Results.dispose());
    }
}
