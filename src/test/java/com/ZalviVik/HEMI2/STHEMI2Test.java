package com.ZalviVik.HEMI2;

import static org.junit.Assert.assertTrue;

import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.TestRasters;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Table.STTable;

import java.io.File;

import org.junit.Test;

/**
 * HEMI 2: a habitat model is fitted from occurrences that all lie where the predictor is high, and
 * the habitat map it draws is then higher there, with a good AUC.
 */
public class STHEMI2Test {

    @Test
    public void FitAndMap() throws Exception {
        // set up as the predictors panel does, then the Fit and Map buttons
        STHEMI2 TheModel = ModelOfOccurrencesOnTheRight(1);
        TheModel.FitModel();
        STRaster Map = TheModel.GetMap(-1);

        double Low = Map.GetSample(0, 5, 0, Double.NaN), High = Map.GetSample(9, 5, 0, Double.NaN);
        assertTrue("high " + High + " low " + Low, High > Low);
        double AUC = TheModel.GetROC(null, null).GetAUC();
        assertTrue("AUC " + AUC, AUC > 0.8);
    }

    // a free curve's on-curve point dragged far left, past the points before it (as the curve
    // panel's drag does): every point stays at or left of the next one
    @Test
    public void FreeCurvePointDraggedLeftKeepsTheOrder() throws Exception {
        STHEMI2 TheModel = ModelOfOccurrencesOnTheRight(25);
        TheModel.SetModelType(0, STHEMI2.MODEL_TYPE.FREE_BEZIER);
        STOnePredictorModel Curve = TheModel.GetPredictorModel(0);
        Curve.SetControlPointValue(null, 6, 5, 1);
        for (int i = 0; i < Curve.GetNumPoints() - 1; i++)
            assertTrue(i + ": " + Curve.GetPoint(i)[0] + " > " + Curve.GetPoint(i + 1)[0], Curve.GetPoint(i)[0] <= Curve.GetPoint(i + 1)[0]);
    }

    // a fitted model with a free curve exported to a .js file (SaveToSTX) and imported back as the
    // settings dialog's Import does (LoadFromSTXFile): the curve is still a free one
    @Test
    public void FreeCurveExportedAndImportedStaysFree() throws Exception {
        STHEMI2 TheModel = ModelOfOccurrencesOnTheRight(1);
        TheModel.SetModelType(0, STHEMI2.MODEL_TYPE.FREE_BEZIER);
        TheModel.FitModel();
        File TheFile = File.createTempFile("hemi", ".js");
        TheModel.SaveToSTX(TheFile.getPath());
        TheModel.LoadFromSTXFile(TheFile.getPath());
        assertTrue(TheModel.GetPredictorModel(0).getClass().getSimpleName(), TheModel.GetPredictorModel(0) instanceof STOnePredictorBezierModel);
    }

    /** A model set up as the predictors panel does: one 10×10 predictor that rises by Step a column
     * (x·Step) and ten occurrences in its two right-hand columns. */
    private static STHEMI2 ModelOfOccurrencesOnTheRight(double Step) throws Exception {
        double[][] Values = new double[10][10];
        for (int y = 0; y < 10; y++) for (int x = 0; x < 10; x++) Values[y][x] = Step * x;
        STLayerPoint Occurrences = new STLayerPoint();
        Occurrences.SetTable(new STTable());
        Occurrences.SetNumFeatures(10);
        for (int i = 0; i < 10; i++) Occurrences.SetPoint(i, 8.5 + (i % 2), i + 0.5);
        STHEMI2 TheModel = new STHEMI2();
        TheModel.SetProgressDialogEnabled(false);
        TheModel.SetOccurrences(Occurrences);
        TheModel.SetInput(0, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, Values)));
        TheModel.Setup(0, null, null, null);
        return TheModel;
    }
}
