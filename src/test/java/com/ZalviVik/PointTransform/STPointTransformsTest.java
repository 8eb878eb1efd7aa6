package com.ZalviVik.PointTransform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.VectorTransform.TestLayers;

import org.junit.Test;

/**
 * Point transforms of the right-click menu run through their own Process path on point layers
 * the tests build.
 */
public class STPointTransformsTest {

    @Test
    public void PointGridFillsTheBoundsRowByRow() throws Exception {
        STLayerPoint TheLayer = TestLayers.Points(new double[]{100}, new double[]{100});
        STCreatePointGrid TheProcess = new STCreatePointGrid();
        TheProcess.SetNumRows(3);
        TheProcess.SetNumColumns(2);
        TheProcess.SetBounds(new STBounds(0, 20, 10, -20));
        TestLayers.Run(TheProcess, null, TheLayer);
        assertEquals(7, TheLayer.GetNumFeatures());
        assertEquals(0, TheLayer.GetPoint(1)[0], 1e-9);     // first row at the top
        assertEquals(20, TheLayer.GetPoint(1)[1], 1e-9);
        assertEquals(10, TheLayer.GetPoint(6)[0], 1e-9);    // last row at the bottom
        assertEquals(0, TheLayer.GetPoint(6)[1], 1e-9);
    }

    @Test
    public void UniformRandomPointsStayInTheBounds() throws Exception {
        STLayerPoint TheLayer = new STLayerPoint();
        STCreateUniformRandomPoints TheProcess = new STCreateUniformRandomPoints();
        TheProcess.SetNumFeatures(50);
        TheProcess.SetBounds(new STBounds(10, 30, 5, -10));
        TestLayers.Run(TheProcess, null, TheLayer);
        assertEquals(50, TheLayer.GetNumFeatures());
        for (int i = 0; i < 50; i++) {
            double[] ThePoint = TheLayer.GetPoint(i);
            assertTrue(ThePoint[0] >= 10 && ThePoint[0] <= 15);
            assertTrue(ThePoint[1] >= 20 && ThePoint[1] <= 30);
        }
    }

    @Test
    public void InterpolateToRasterWeighsByInverseDistance() throws Exception {
        STLayerPoint TheLayer = TestLayers.Points(new double[]{0, 10}, new double[]{0, 0});
        STTable TheTable = TheLayer.GetTable();
        int Column = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Value");
        TheTable.SetCell(0, Column, 0.0);
        TheTable.SetCell(1, Column, 100.0);
        STInterpolateToRaster TheProcess = new STInterpolateToRaster();
        TheProcess.SetAttributeColumnIndex(Column);
        TheProcess.SetPixelRefWidth(2.5);
        STRaster Result = TestLayers.Run(TheProcess, new STLayerRaster(), TheLayer).GetRaster();
        // Pixels of the width asked, one more than fit between the points
        assertEquals(5, Result.GetWidthInPixels());
        assertEquals(2.5, Result.GetPixelRefWidth(), 1e-12);
        // Pixel 1 lies at x = 2.5, three times as near the first point: weights 1/d^2 give
        // 100 * (1/9) / (1 + 1/9) = 10
        assertEquals(10, Result.GetSample(1, 0, 0, Double.NaN), 1e-6);
    }

    @Test
    public void InterpolateToRasterGivesAPointItsOwnValueWhereAPixelLiesOnIt() throws Exception {
        STLayerPoint TheLayer = TestLayers.Points(new double[]{0, 10}, new double[]{10, 0});
        int Column = TheLayer.GetTable().InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Value");
        TheLayer.GetTable().SetCell(0, Column, 0.0);
        TheLayer.GetTable().SetCell(1, Column, 100.0);
        STInterpolateToRaster TheProcess = new STInterpolateToRaster();
        TheProcess.SetAttributeColumnIndex(Column);
        TheProcess.SetPixelRefWidth(2.5);
        STRaster Result = TestLayers.Run(TheProcess, new STLayerRaster(), TheLayer).GetRaster();
        assertEquals(5, Result.GetHeightInPixels());
        // The top-left pixel lies on the first point and the bottom-right one on the second
        assertEquals(0, Result.GetSample(0, 0, 0, Double.NaN), 1e-9);
        assertEquals(100, Result.GetSample(4, 4, 0, Double.NaN), 1e-9);
    }

    /** 40 points biased by a 90 x 90 raster whose cell x, y holds Value(x, y), within Bounds if given */
    static STLayerPoint BiasedRandomPoints(java.util.function.IntBinaryOperator Value, STBounds... Bounds) throws Exception {
        STRaster TheRaster = new STRaster(STRaster.DATA_TYPE.FLOAT32, 90, 90, 1);
        TheRaster.SetBounds(new STBounds(0, 0, 90, -90));
        TheRaster.Allocate();
        for (int y = 0; y < 90; y++) for (int x = 0; x < 90; x++) TheRaster.SetSample(x, y, 0, Value.applyAsInt(x, y));
        STLayerRaster RasterLayer = new STLayerRaster();
        RasterLayer.SetRaster(TheRaster);
        STLayerPoint ThePoints = new STLayerPoint();
        STCreateRandomBiasedPoints TheProcess = new STCreateRandomBiasedPoints();
        TheProcess.SetNumFeatures(40);
        if (Bounds.length > 0) TheProcess.SetBounds(Bounds[0]);
        TestLayers.Run(TheProcess, null, ThePoints, RasterLayer);
        return ThePoints;
    }

    @Test
    public void BiasedRandomPointsFollowTheRasterValues() throws Exception {
        // 90 x 90 raster: the left half 0 (never kept), the right half 1 (always kept)
        STLayerPoint ThePoints = BiasedRandomPoints((x, y) -> x < 45 ? 0 : 1);
        assertEquals(40, ThePoints.GetNumFeatures());
        for (int i = 0; i < 40; i++) assertTrue(ThePoints.GetPoint(i)[0] >= 45);
    }

    @Test(timeout = 20000)
    public void BiasedRandomPointsOnAnEvenRasterAreAllAdded() throws Exception {
        // Every cell 5: the raster favours no place
        STLayerPoint ThePoints = BiasedRandomPoints((x, y) -> 5);
        assertEquals(40, ThePoints.GetNumFeatures());
    }

    @Test(timeout = 20000)
    public void BiasedRandomPointsStopWhenTheBoundsMissTheRaster() throws Exception {
        // The raster covers 0..90 east; bounds from 1000 east can never land on it
        String Message = null;
        try {
            BiasedRandomPoints((x, y) -> x, new STBounds(1000, 0, 90, -90));
        } catch (Exception e) {
            Message = e.getMessage();
        }
        assertTrue(Message, Message != null && Message.contains("overlap"));
    }

    @Test
    public void InterpolateBetweenPointsMovesEachPointPartWay() throws Exception {
        STLayerPoint Start = TestLayers.Points(new double[]{0, 10}, new double[]{0, 0});
        STLayerPoint End = TestLayers.Points(new double[]{10, 10}, new double[]{0, 20});
        STInterpolateBetweenPoints TheProcess = new STInterpolateBetweenPoints();
        // Its ten output slots all need a layer
        for (int i = 1; i < TheProcess.GetNumOutputs(); i++) TheProcess.SetOutput(i, new STLayerPoint());
        STLayerPoint Result = TestLayers.Run(TheProcess, new STLayerPoint(), Start, End);
        // One level: halfway
        assertEquals(5, Result.GetPoint(0)[0], 1e-9);
        assertEquals(10, Result.GetPoint(1)[1], 1e-9);
    }

    @Test
    public void GridFilterKeepsOnePointPerCell() throws Exception {
        // Cells are 7 x 7: the first two points share a cell, the third is alone
        STLayerPoint Input = TestLayers.Points(new double[]{1, 2, 20}, new double[]{1, 2, 20});
        STLayerPoint Result = TestLayers.Run(new STPointGridFilter(), new STLayerPoint(), Input);
        assertEquals(2, Result.GetNumFeatures());
    }
}
