/*
 * Each test builds a point transform, opens its settings dialog, sets the controls there as a user
 * would, presses OK and checks the result. TestLayers.Find returns a dialog's controls of one
 * class in component order. The indexes used, such as get(1) or size() - 1, therefore depend on
 * the order in which each dialog lays out its controls. Tests that start from a layer open the
 * dialog through TestLayers.Dialog; the new-layer test places its output in a scene instead.
 */
package com.ZalviVik.PointTransform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STBoundsControl;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STInputColumnControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.VectorTransform.TestLayers;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Point transforms whose settings are only reached through their settings dialog, set up there
 * as a user would and run with OK.
 */
public class STPointSettingsTransformsTest {

    @Test
    public void NewPointLayerAddsRandomPointsToTheScene() throws Exception {
        // Scene > New Layer > Point Layer...
        STScene TheScene = new STScene();
        STPointCreator TheProcess = new STPointCreator();
        // Output 0 goes into the scene, so the layer the process creates can be found there
        // afterwards.
        TheProcess.SetOutputHost(0, TheScene, null);
        final STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
        // Shows the dialog on the event thread and waits for it before its controls are changed.
        SwingUtilities.invokeAndWait(() -> TheDialog.setVisible(true));
        TestLayers.Find(TestLayers.Find(TheDialog, STCheckBoxControl.class).get(0), JCheckBox.class).get(0).setSelected(true);
        // The second text field holds the number of points to create, here 25.
        TestLayers.Find(TheDialog, STTextFieldControl.class).get(1).SetText("25");
        // Judging by the asserts below, the bounds run from x 100 to 100 + 10 = 110 and from y 50
        // down to 50 - 20 = 30.
        TestLayers.Find(TheDialog, STBoundsControl.class).get(0).SetRefBounds(new STBounds(100, 50, 10, -20));
        TheDialog.OKPressed();

        // The created layer must be both the first point layer in the scene and the process's
        // output 0.
        STLayerPoint TheLayer = (STLayerPoint) TheScene.GetContent(STLayerPoint.class, 0, false);
        assertSame(TheProcess.GetOutput(0), TheLayer);
        assertEquals(25, TheLayer.GetNumFeatures());
        for (int i = 0; i < 25; i++) {
            double[] ThePoint = TheLayer.GetPoint(i);
            assertTrue(ThePoint[0] >= 100 && ThePoint[0] <= 110);
            assertTrue(ThePoint[1] >= 30 && ThePoint[1] <= 50);
        }
    }

    @Test
    public void CropperKeepsThePointsInsideTheBoundsWithTheirAttributes() throws Exception {
        // The points are (1,1), (20,5), (5,-3) and (9,9).
        STLayerPoint Input = TestLayers.Points(new double[]{1, 20, 5, 9}, new double[]{1, 5, -3, 9});
        int Column = Input.GetTable().InsertColumn(-1, STColumn.COLUMN_TYPE.STRING, "Name");
        String[] Names = {"a", "b", "c", "d"};
        for (int i = 0; i < 4; i++) Input.GetTable().SetCell(i, Column, Names[i]);
        STPointCropper TheProcess = new STPointCropper();
        STSettingsDialog TheDialog = TestLayers.Dialog(TheProcess, Input);
        // The bounds cover x 0..10 and y 0..10. (20,5) falls outside in x and (5,-3) falls below
        // in y, so only a and d remain, in their input order.
        TestLayers.Find(TheDialog, STBoundsControl.class).get(0).SetRefBounds(new STBounds(0, 10, 10, -10));
        TheDialog.OKPressed();

        STLayerPoint Result = (STLayerPoint) TheProcess.GetOutput(0);
        assertEquals(2, Result.GetNumFeatures());
        assertEquals(1, Result.GetPoint(0)[0], 1e-9);
        assertEquals(9, Result.GetPoint(1)[1], 1e-9);
        // The attribute column keeps its index in the output table, and row 1 there holds d's
        // name.
        assertEquals("d", Result.GetTable().GetStringCell(1, Column));
    }

    @Test
    public void MovePointsShiftsEachPointWithinHalfTheDistance() throws Exception {
        double[] Xs = {10, 20, 30, 40}, Ys = {-10, -20, -30, -40};
        // The layer gets copies because the process moves its points in place, while Xs and Ys
        // keep the original positions for comparison.
        STLayerPoint TheLayer = TestLayers.Points(Xs.clone(), Ys.clone());
        STMovePoint TheProcess = new STMovePoint();
        STSettingsDialog TheDialog = TestLayers.Dialog(TheProcess, TheLayer);
        List<STTextFieldControl> Fields = TestLayers.Find(TheDialog, STTextFieldControl.class);
        // The last text field takes the distance 4. The asserts below allow each coordinate to
        // move by at most half of it, which is 2.
        Fields.get(Fields.size() - 1).SetText("4");
        TheDialog.OKPressed();

        assertEquals(4, TheLayer.GetNumFeatures());
        double Moved = 0, OffDiagonal = 0;
        for (int i = 0; i < Xs.length; i++) {
            double[] ThePoint = TheLayer.GetPoint(i);
            assertEquals(Xs[i], ThePoint[0], 2);
            assertEquals(Ys[i], ThePoint[1], 2);
            Moved += Math.abs(ThePoint[0] - Xs[i]);
            OffDiagonal += Math.abs((ThePoint[0] - Xs[i]) - (ThePoint[1] - Ys[i]));
        }
        assertNotEquals(0, Moved, 0);
        // A nonzero OffDiagonal shows that x and y moved by different amounts, so the points were
        // not all shifted along one diagonal.
        assertNotEquals(0, OffDiagonal, 0);
    }

    @Test
    public void InterpolateListsTheColumnsOfALayerFromAFileAtOnce() throws Exception {
        java.io.File TheFile = java.io.File.createTempFile("points", ".geojson");
        TheFile.deleteOnExit();
        // One feature at (0,0) with a single numeric property named Value.
        java.nio.file.Files.write(TheFile.toPath(), ("{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\","
            + "\"properties\":{\"Value\":5.0},\"geometry\":{\"type\":\"Point\",\"coordinates\":[0,0]}}]}").getBytes());
        // As a scene's New Layer > From File... loads it: the file is the layer's source
        STLayerPoint TheLayer = new STLayerPoint();
        STFileHandler TheHandler = STFileManager.GetFileHandler(STIO.MODE.LOAD, TheFile.getPath(), STLayerPoint.class);
        TheLayer.SetDataSource(TheHandler);
        STFileManager.LoadFromFile(TheHandler, TheLayer, false, false);
        STSettingsDialog TheDialog = TestLayers.Dialog(new STInterpolateToRaster(), TheLayer);
        // The input list shows the layer itself, so its columns are listed at once
        STInputColumnControl Columns = TestLayers.Find(TheDialog, STInputColumnControl.class).get(0);
        // The column list offers one entry for each column of the loaded layer's table.
        assertEquals(TheLayer.GetTable().GetNumColumns(), TestLayers.Find(Columns, javax.swing.JComboBox.class).get(0).getItemCount());
        assertEquals(0, Columns.GetSelectedIndex());
        // The dialog is closed without OK, so the process never runs.
        TheDialog.dispose();
    }

    @Test
    public void NormalDistributionAddsPointsAroundTheCentre() throws Exception {
        // Starts with one point, so the 400 new points take indexes 1 to 400 and the total becomes
        // 401.
        STLayerPoint TheLayer = TestLayers.Points(new double[]{0}, new double[]{0});
        STCreatePointsFromRandomDistribution TheProcess = new STCreatePointsFromRandomDistribution();
        STSettingsDialog TheDialog = TestLayers.Dialog(TheProcess, TheLayer);
        List<STTextFieldControl> Fields = TestLayers.Find(TheDialog, STTextFieldControl.class);
        // The four settings used here are the last four text fields in the dialog.
        int First = Fields.size() - 4;
        Fields.get(First).SetText("400");       // number of features
        Fields.get(First + 1).SetText("1000");  // centre X
        Fields.get(First + 2).SetText("-500");  // centre Y
        Fields.get(First + 3).SetText("2");     // standard deviation
        TheDialog.OKPressed();

        assertEquals(401, TheLayer.GetNumFeatures());
        double SumX = 0, SumY = 0, SumSquares = 0;
        for (int i = 1; i <= 400; i++) {
            double[] ThePoint = TheLayer.GetPoint(i);
            SumX += ThePoint[0];
            SumY += ThePoint[1];
            SumSquares += (ThePoint[0] - 1000) * (ThePoint[0] - 1000);
        }
        assertEquals(1000, SumX / 400, 0.5);
        assertEquals(-500, SumY / 400, 0.5);
        // With 400 samples and a standard deviation of 2, the standard error of each mean is 2 /
        // 20 = 0.1. A tolerance of 0.5 is therefore five standard errors.
        assertEquals(2, Math.sqrt(SumSquares / 400), 0.5);
    }

    @Test
    public void CorrelationCountsThePointsInEachCellOfTheMatrix() throws Exception {
        STLayerPoint TheLayer = TestLayers.Points(new double[]{0, 1, 2, 3, 4}, new double[]{0, 1, 2, 3, 4});
        STTable TheTable = TheLayer.GetTable();
        int A = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "A");
        int B = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "B");
        // Split into 2 cells per axis over 0..10, the A,B pairs (0,0) and (1,0) land in the low
        // cell, and (9,10), (10,10) and (10,10) land in the high cell.
        double[] As = {0, 1, 9, 10, 10}, Bs = {0, 0, 10, 10, 10};
        for (int i = 0; i < 5; i++) {
            TheTable.SetCell(i, A, As[i]);
            TheTable.SetCell(i, B, Bs[i]);
        }
        STAttributeCorrelation TheProcess = new STAttributeCorrelation();
        STSettingsDialog TheDialog = TestLayers.Dialog(TheProcess, TheLayer);
        List<STInputColumnControl> Columns = TestLayers.Find(TheDialog, STInputColumnControl.class);
        Columns.get(0).SetSelectedToDesired("A");
        Columns.get(1).SetSelectedToDesired("B");
        List<STTextFieldControl> Fields = TestLayers.Find(TheDialog, STTextFieldControl.class);
        // The last text field sets 2 cells per axis, which gives the 2-pixel-wide result.
        Fields.get(Fields.size() - 1).SetText("2");
        TheDialog.OKPressed();

        STRaster Result = ((STLayerRaster) TheProcess.GetOutput(0)).GetRaster();
        assertEquals(2, Result.GetWidthInPixels());
        // Row = cell of B, column = cell of A: (0,0) x2, (10,10) x2 and (9,10) in the top cell
        assertEquals(2, Result.GetSample(0, 0, 0, Double.NaN), 0);
        assertEquals(3, Result.GetSample(1, 1, 0, Double.NaN), 0);
        // No pair has a low A with a high B, or a high A with a low B, so the off-diagonal cells
        // are empty and masked out.
        assertEquals(0, Result.GetMaskMatrix()[0][1]);
    }
}
