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
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The point layer's "HEMI 2" wizard: the predictor dialog picks the predictor raster from the
 * scene, OK opens the HEMI 2 window, whose Fit and Map buttons fit the model and map the habitat.
 */
public class STHEMI2WizardTest {

    @Test
    public void PredictorsFitMap() throws Exception {
        STReport.SetCommandLineOutput(true);
        STProcess.SetGlobalAsynchronous(false);
        double[][] Values = new double[10][10];
        for (int y = 0; y < 10; y++) for (int x = 0; x < 10; x++) Values[y][x] = x;
        STScene TheScene = new STScene();
        STLayerRaster Predictor = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, Values));
        TheScene.InsertContentAtStart(Predictor);
        STLayerPoint Occurrences = new STLayerPoint();
        Occurrences.SetTable(new STTable());
        Occurrences.SetNumFeatures(10);
        for (int i = 0; i < 10; i++) Occurrences.SetPoint(i, 8.5 + (i % 2), i + 0.5);
        TheScene.InsertContentAtStart(Occurrences);

        // as the wizard menu item does
        STHEMI2 TheModel = new STHEMI2();
        TheModel.SetOccurrences(Occurrences);
        STPredictorDialog TheDialog = new STPredictorDialog(null, true, TheModel);
        TheDialog.SetInputHost(0, TheScene);
        SwingUtilities.invokeLater(() -> TheDialog.setVisible(true));
        while (!TheDialog.isShowing()) Thread.sleep(50);

        JComboBox Layers = TestDialogs.Find(TheDialog, JComboBox.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            Layers.setSelectedItem(Predictor);
            for (JButton B : TestDialogs.Find(TheDialog, JButton.class)) if ("Add".equals(B.getText())) B.doClick();
        });
        SwingUtilities.invokeAndWait(() -> { try { TheDialog.OKPressed(); } catch (Exception e) { throw new RuntimeException(e); } });
        assertEquals(1, TheModel.GetNumPredictors());
        assertTrue(TheModel.GetInput(0) == Predictor);

        STHEMI2Dialog TheWindow = null;
        for (Window W : Window.getWindows()) if (W instanceof STHEMI2Dialog && W.isShowing()) TheWindow = (STHEMI2Dialog)W;
        assertNotNull(TheWindow);
        for (String Tip : new String[]{"Fit the model", "Create a new habitat map"})
            for (JButton B : TestDialogs.Find(TheWindow, JButton.class))
                if (B.getToolTipText() != null && B.getToolTipText().startsWith(Tip)) SwingUtilities.invokeAndWait(() -> B.doClick());
        // the predictors panel shows the one predictor's column: its raster, model, ROC, map, statistics
        assertEquals(5, TestDialogs.Find(TheWindow, STPredictorsPanel.class).get(0).getComponentCount());
        double AUC = TheModel.GetROC(null, null).GetAUC();
        assertTrue("AUC " + AUC, AUC > 0.8);
        final Window Done = TheWindow;
        SwingUtilities.invokeAndWait(() -> Done.dispose());
    }
}
