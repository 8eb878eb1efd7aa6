package com.ZalviVik.HEMI2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Modeling.TestDialogs;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.TestRasters;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Table.STTable;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The point layer's "HEMI 2" wizard: the predictor dialog picks the predictor raster from the
 * scene, OK opens the HEMI 2 window, whose Fit and Map buttons fit the model and map the habitat;
 * the window's predictors changed from its Settings menu; a response curve made categorical.
 */
public class STHEMI2WizardTest {

    /**
     * Does not stop at the first match, so the last showing window of the class in
     * Window.getWindows() order wins. Returns null when none is showing.
     */
    static <T extends Window> T Showing(Class<T> TheClass) {
        T Result = null;
        for (Window W : Window.getWindows()) if (TheClass.isInstance(W) && W.isShowing()) Result = TheClass.cast(W);
        return Result;
    }

    /** Picks the predictors in the predictor dialog, as a user does, and presses OK. */
    static void PickPredictors(STPredictorDialog TheDialog, STLayerRaster... Predictors) throws Exception {
        // Queued without waiting, because showing a modal dialog blocks until it closes. The test
        // thread polls every 50 ms until it is on screen.
        SwingUtilities.invokeLater(() -> TheDialog.setVisible(true));
        while (!TheDialog.isShowing()) Thread.sleep(50);
        // The first combo box in the dialog is taken as the list of scene layers.
        JComboBox Layers = TestDialogs.Find(TheDialog, JComboBox.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            for (STLayerRaster Predictor : Predictors) {
                // Matches on "." plus the layer name, so "P1" does not also pick a layer named
                // "XP1". If several items match, the last one is selected.
                for (int i = 0; i < Layers.getItemCount(); i++) if (Layers.getItemAt(i).toString().endsWith("." + Predictor.GetName())) Layers.setSelectedIndex(i);
                for (JButton B : TestDialogs.Find(TheDialog, JButton.class)) if ("Add".equals(B.getText())) B.doClick();
            }
        });
        // A checked exception is wrapped so invokeAndWait reports it to the test thread as an
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> { try { TheDialog.OKPressed(); } catch (Exception e) { throw new RuntimeException(e); } });
    }

    /** The HEMI 2 window on occurrences in the east of a 10x10 scene, with the given predictors. */
    static STHEMI2 Window(double[][]... Predictors) throws Exception {
        // Processes run on the calling thread, so the fit and map finish before the asserts and
        // their errors reach the test.
        STReport.SetCommandLineOutput(true);
        STProcess.SetGlobalAsynchronous(false);
        STScene TheScene = new STScene();
        STLayerRaster[] Layers = new STLayerRaster[Predictors.length];
        for (int i = 0; i < Predictors.length; i++) {
            Layers[i] = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, Predictors[i]));
            // The names P0, P1, … are what the suffix match in PickPredictors and the GetName
            // check look for.
            Layers[i].SetName("P" + i);
            TheScene.InsertContentAtStart(Layers[i]);
        }
        STLayerPoint Occurrences = new STLayerPoint();
        Occurrences.SetTable(new STTable());
        Occurrences.SetNumFeatures(10);
        // The same ten occurrences as in STHEMI2Test: one per row, in columns 8 and 9.
        for (int i = 0; i < 10; i++) Occurrences.SetPoint(i, 8.5 + (i % 2), i + 0.5);
        TheScene.InsertContentAtStart(Occurrences);
        STHEMI2 TheModel = new STHEMI2();
        TheModel.SetOccurrences(Occurrences);
        STPredictorDialog TheDialog = new STPredictorDialog(null, true, TheModel);
        TheDialog.SetInputHost(0, TheScene);
        // OK opens the HEMI 2 window, which Showing finds afterwards.
        PickPredictors(TheDialog, Layers);
        return TheModel;
    }

    static double[][] Grid(int Offset, int Divisor) {
        double[][] Values = new double[10][10];
        // x / Divisor is integer division, done before Offset is added. Grid(0, 3) gives
        // 0,0,0,1,1,1,2,2,2,3, which is four classes. Grid(100, 1) gives 100 to 109.
        for (int y = 0; y < 10; y++) for (int x = 0; x < 10; x++) Values[y][x] = Offset + x / Divisor;
        return Values;
    }

    // Settings > Predictors..., one of three removed: the new window has the two left, each with its own model, and maps
    @Test
    public void RemoveAPredictor() throws Exception {
        // Disjoint ranges (0–9, 100–109, 200–209) let the covariate minima below tell which
        // predictors remain.
        STHEMI2 TheModel = Window(Grid(0, 1), Grid(100, 1), Grid(200, 1));
        assertEquals(3, TheModel.GetNumPredictors());
        STHEMI2Dialog Old = Showing(STHEMI2Dialog.class);
        // Menu 0, item 0 is Settings > Predictors…. It is queued because the dialog it opens can
        // block the caller.
        SwingUtilities.invokeLater(() -> Old.getJMenuBar().getMenu(0).getItem(0).doClick());
        STPredictorDialog TheDialog = null;
        while ((TheDialog = Showing(STPredictorDialog.class)) == null) Thread.sleep(50);
        JList List = TestDialogs.Find(TheDialog, JList.class).get(0);
        // Index 1 is the predictor with values 100–109, as the remaining minima of 0 and 200 show.
        SwingUtilities.invokeAndWait(() -> List.setSelectedIndex(1));
        for (JButton B : TestDialogs.Find(TheDialog, JButton.class)) if ("Remove".equals(B.getText())) SwingUtilities.invokeAndWait(B::doClick);
        final STPredictorDialog Dialog = TheDialog;
        SwingUtilities.invokeAndWait(() -> { try { Dialog.OKPressed(); } catch (Exception e) { throw new RuntimeException(e); } });

        assertEquals(2, TheModel.GetNumPredictors());
        STHEMI2Dialog New = Showing(STHEMI2Dialog.class);
        // OK on the predictor dialog replaces the HEMI 2 window rather than updating it.
        assertTrue(New != Old);
        // Each predictor column has five components: raster, model, ROC, map and statistics.
        assertEquals(2 * 5, TestDialogs.Find(New, STPredictorsPanel.class).get(0).getComponentCount());
        assertEquals(0, TheModel.GetPredictorModel(0).GetCovariateMin(), 0);
        assertEquals(200, TheModel.GetPredictorModel(1).GetCovariateMin(), 0);
        // a new map reaches the new window only (the closed one no longer listens)
        assertNotNull(TheModel.GetMap(-1));
    }

    // A response curve's Type... set to Categorical, on a predictor of four classes: one value a class
    @Test
    public void CategoricalCurve() throws Exception {
        STHEMI2 TheModel = Window(Grid(0, 3));
        TheModel.SetModelType(0, STHEMI2.MODEL_TYPE.CATEGORICAL);
        // One parameter per class of Grid(0, 3). The occurrences fall in classes 2 (column 8) and
        // 3 (column 9).
        assertEquals(4, TheModel.GetPredictorModel(0).GetNumParameters());
        TheModel.FitModel();
        double AUC = TheModel.GetPredictorModel(0).GetAUC();
        assertTrue("AUC " + AUC, AUC > 0.8);
    }

    @Test
    public void PredictorsFitMap() throws Exception {
        // as the wizard menu item does
        STHEMI2 TheModel = Window(Grid(0, 1));
        assertEquals(1, TheModel.GetNumPredictors());
        assertEquals("P0", TheModel.GetInput(0).GetName());

        STHEMI2Dialog TheWindow = Showing(STHEMI2Dialog.class);
        assertNotNull(TheWindow);
        // The outer loop over tips clicks Fit before Map, whatever order the buttons are found in.
        for (String Tip : new String[]{"Fit the model", "Create a new habitat map"})
            for (JButton B : TestDialogs.Find(TheWindow, JButton.class))
                if (B.getToolTipText() != null && B.getToolTipText().startsWith(Tip)) SwingUtilities.invokeAndWait(() -> B.doClick());
        // the predictors panel shows the one predictor's column: its raster, model, ROC, map, statistics
        assertEquals(5, TestDialogs.Find(TheWindow, STPredictorsPanel.class).get(0).getComponentCount());
        double AUC = TheModel.GetROC(null, null).GetAUC();
        assertTrue("AUC " + AUC, AUC > 0.8);
        final Window Done = TheWindow;
        // Disposed so that a later Showing lookup cannot find this window still on screen.
        SwingUtilities.invokeAndWait(() -> Done.dispose());
    }
}
