/*
 * Checks transforms that move pixels or turn them into vector features: rotation by any angle,
 * grid warping, conversion to points and polygons, and ridge tracing on synthetic elevation
 * models. Raster results are read with TestRasters.Values. Vector processes get an input raster
 * layer and an empty point or region layer as output 0, run with the progress dialog disabled, and
 * have their features, tables and geometries inspected. Feature coordinates put the origin at the
 * bottom left with one unit per pixel, so row r of an n-row raster has its centre at y = n - r -
 * 0.5. The ridge tests carry a timeout, so a walk that never ends fails instead of hanging.
 */
package com.ZalviVik.RasterTransform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;

import org.junit.Test;

/**
 * Raster transforms of the right-click menu that move pixels (rotate, warp) or turn them into
 * points, polygons and ridge lines, run through their own Process path.
 */
public class STRasterShapesTest {

    /**
     * The 2x3 input shared by the rotation tests.
     */
    private static final double[][] SIX = {{1, 2, 3}, {4, 5, 6}};

    /**
     * Rotates a fresh FLOAT32 copy of SIX by the given angle and returns the new raster, so each
     * call starts from the unrotated input.
     */
    private static STRaster Rotate(double Angle) throws Exception {
        STRotate TheProcess = new STRotate();
        TheProcess.SetAngleInDegrees(Angle);
        return TestRasters.Run(TheProcess, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, SIX)));
    }

    @Test
    public void RotateTurnsAndEnlargesAroundTheCentre() throws Exception {
        // 90 degrees matches a clockwise quarter turn: the 3x2 result's top row is {4, 1}. 180
        // degrees reverses both rows and their order.
        double[][] Quarter = TestRasters.Values(Rotate(90));
        assertArrayEquals(new double[]{4, 1}, Quarter[0], 0);
        assertArrayEquals(new double[]{6, 3}, Quarter[2], 0);
        STRaster Half = Rotate(180);
        assertArrayEquals(new double[]{6, 5, 4}, TestRasters.Values(Half)[0], 0);
        assertArrayEquals(new double[]{3, 2, 1}, TestRasters.Values(Half)[1], 0);
        // 120 degrees is a quarter turn of the 2x3 raster plus 30 degrees: 3*cos30 + 2*sin30 wide
        STRaster Oblique = Rotate(120);
        // Both expressions truncate to 3: (int)(1.73 + 1.5) and (int)(2.60 + 1.0). The bounds keep
        // the input's centre (1.5, 1.0), half of its 3x2 extent.
        assertEquals((int) (2 * Math.cos(Math.PI / 6) + 3 * Math.sin(Math.PI / 6)), Oblique.GetWidthInPixels());
        assertEquals((int) (3 * Math.cos(Math.PI / 6) + 2 * Math.sin(Math.PI / 6)), Oblique.GetHeightInPixels());
        assertEquals(1.5, Oblique.GetBounds().GetCenterX(), 1e-9);
        assertEquals(1.0, Oblique.GetBounds().GetCenterY(), 1e-9);
    }

    @Test
    public void WarpShiftsByTheSourceGrid() throws Exception {
        double[][] Grid = new double[4][4];
        for (int y = 0; y < 4; y++) for (int x = 0; x < 4; x++) Grid[y][x] = y * 10 + x;
        STWarpper TheProcess = new STWarpper();
        TheProcess.SetCellWidth(2);
        TheProcess.SetCellHeight(2);
        TheProcess.SetNumColumns(2);
        TheProcess.SetNumRows(2);
        // Every grid corner takes its source one pixel to the right
        double[][] Xs = new double[3][3], Ys = new double[3][3];
        // Corner (i, j) of the 3x3 grid sits at pixel (2i, 2j), and its source x is 2i + 1, one
        // pixel to the right. Because the shift is the same at every corner, each output pixel
        // reads the pixel to its right, and the last column, whose source is off the raster, gets
        // 0.
        for (int i = 0; i < 3; i++) for (int j = 0; j < 3; j++) { Xs[i][j] = i * 2 + 1; Ys[i][j] = j * 2; }
        TheProcess.SetSourceCoordinates(Xs, Ys);
        double[][] Values = TestRasters.Values(TestRasters.Run(TheProcess, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, Grid))));
        // Values are y*10 + x, so row 0 becomes {1, 2, 3} and row 3 becomes {31, 32, 33}.
        assertArrayEquals(new double[]{1, 2, 3, 0}, Values[0], 0);
        assertArrayEquals(new double[]{31, 32, 33, 0}, Values[3], 0);
    }

    @Test
    public void ToPointsKeepsPixelsWithinMinMax() throws Exception {
        STRasterToPoint TheProcess = new STRasterToPoint();
        TheProcess.SetProgressDialogEnabled(false);
        // Only pixels whose value lies in 2..3, ends included, become points, so 1 and 4 are
        // dropped.
        TheProcess.SetMinMaxValue(2, 3);
        TheProcess.SetInput(0, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{1, 2}, {3, 4}})));
        STLayerPoint Points = new STLayerPoint();
        TheProcess.SetOutput(0, Points);
        TheProcess.Run(false);
        // The table holds x, y and value in columns 0 to 2. The 2 at column 1, row 0 of the
        // two-row raster is centred at (1.5, 1.5), and the 3 at column 0, row 1 at (0.5, 0.5).
        assertEquals(2, Points.GetNumFeatures());
        // Pixel centres, with the value in the third column
        assertArrayEquals(new double[]{1.5, 1.5, 2}, new double[]{Points.GetTable().GetDoubleCell(0, 0),
            Points.GetTable().GetDoubleCell(0, 1), Points.GetTable().GetDoubleCell(0, 2)}, 0);
        assertArrayEquals(new double[]{0.5, 0.5, 3}, new double[]{Points.GetTable().GetDoubleCell(1, 0),
            Points.GetTable().GetDoubleCell(1, 1), Points.GetTable().GetDoubleCell(1, 2)}, 0);
    }

    @Test
    public void ToPointsReadsUnsigned16BitValues() throws Exception {
        STRasterToPoint TheProcess = new STRasterToPoint();
        TheProcess.SetProgressDialogEnabled(false);
        // 40000 is above the signed 16-bit maximum of 32767, so the range 30000..50000 matches
        // only if the sample is read unsigned. The 100 falls outside and gives no point.
        TheProcess.SetMinMaxValue(30000, 50000);
        TheProcess.SetInput(0, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.UINT16, new double[][]{{40000, 100}})));
        STLayerPoint Points = new STLayerPoint();
        TheProcess.SetOutput(0, Points);
        TheProcess.Run(false);
        assertEquals(1, Points.GetNumFeatures());
        assertEquals(40000, Points.GetTable().GetDoubleCell(0, 2), 0);
    }

    @Test
    public void ToPolygonTracesEachValue() throws Exception {
        // Each of the three values covers three cells, so each polygon has area 3, and value
        // column 0 runs 1, 2, 3 in feature order.
        STRasterToPolygon TheProcess = new STRasterToPolygon();
        TheProcess.SetProgressDialogEnabled(false);
        TheProcess.SetInput(0, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.INT32,
            new double[][]{{1, 1, 2}, {1, 2, 2}, {3, 3, 3}})));
        STLayerRegions Polygons = new STLayerRegions();
        TheProcess.SetOutput(0, Polygons);
        TheProcess.Run(false);
        assertEquals(3, Polygons.GetNumFeatures());
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, Polygons.GetTable().GetDoubleCell(i, 0), 0);
            assertEquals(3.0, Polygons.GetRegion(i).GetGeometry().getArea(), 1e-9);
        }
        // The L of 1s in the top left corner
        assertTrue(Polygons.GetRegion(0).GetGeometry().covers(
            new com.vividsolutions.jts.geom.GeometryFactory().createPoint(new com.vividsolutions.jts.geom.Coordinate(0.5, 1.5))));
        // (0.5, 1.5) is the centre of column 0, row 1, which holds a 1. (1.5, 1.5) is column 1,
        // row 1, which holds a 2, so the first polygon must not cover it.
        assertTrue(!Polygons.GetRegion(0).GetGeometry().covers(
            new com.vividsolutions.jts.geom.GeometryFactory().createPoint(new com.vividsolutions.jts.geom.Coordinate(1.5, 1.5))));
    }

    @Test
    public void ToPolygonPutsEveryCellInOnePolygon() throws Exception {
        // Two separate regions of 2s, and a block of 1s with an inner pixel
        double[][] Grid = {{1, 1, 1, 2, 2}, {1, 1, 1, 2, 2}, {1, 1, 1, 2, 2}, {2, 2, 3, 3, 3}};
        // The 2s form two unconnected regions, top right and bottom left. Adding one region of 1s
        // and one of 3s gives four features, two of them with value 2.
        STRasterToPolygon TheProcess = new STRasterToPolygon();
        TheProcess.SetProgressDialogEnabled(false);
        TheProcess.SetInput(0, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.INT32, Grid)));
        STLayerRegions Polygons = new STLayerRegions();
        TheProcess.SetOutput(0, Polygons);
        TheProcess.Run(false);
        assertEquals(4, Polygons.GetNumFeatures());
        com.vividsolutions.jts.geom.GeometryFactory Factory = new com.vividsolutions.jts.geom.GeometryFactory();
        // Every cell centre (x + 0.5, 3.5 - y) must be covered by exactly one polygon whose value
        // equals the cell's value, so no cell is lost or counted twice.
        for (int y = 0; y < 4; y++) for (int x = 0; x < 5; x++) {
            int Count = 0;
            for (int i = 0; i < 4; i++)
                if (Polygons.GetRegion(i).GetGeometry().covers(Factory.createPoint(new com.vividsolutions.jts.geom.Coordinate(x + 0.5, 3.5 - y)))) {
                    Count++;
                    assertEquals(Grid[y][x], Polygons.GetTable().GetDoubleCell(i, 0), 0);
                }
            assertEquals("cell " + x + "," + y, 1, Count);
        }
    }

    @Test
    public void ToPolygonAddsItsValueColumnToATableThatIsThere() throws Exception {
        STRasterToPolygon TheProcess = new STRasterToPolygon();
        TheProcess.SetProgressDialogEnabled(false);
        TheProcess.SetInput(0, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.INT32, new double[][]{{1, 1, 2}})));
        STLayerRegions Polygons = new STLayerRegions();
        // The output table already has an Area column at index 0. The process appends its Value
        // column after it, at index 1, and fills it with 1 and 2 for the two polygons.
        Polygons.SetTable(new com.ZalviVik.Table.STTable());
        Polygons.GetTable().InsertColumn(-1, com.ZalviVik.Table.STColumn.COLUMN_TYPE.DOUBLE, "Area");
        TheProcess.SetOutput(0, Polygons);
        TheProcess.Run(false);
        assertEquals(1, Polygons.GetTable().GetColumnIndexByName("Value"));
        assertEquals(1, Polygons.GetTable().GetDoubleCell(0, 1), 0);
        assertEquals(2, Polygons.GetTable().GetDoubleCell(1, 1), 0);
    }

    /**
     * Runs the ridge walker on a FLOAT32 raster of the given elevations and returns the output
     * region layer that holds any ridge lines.
     */
    private static STLayerRegions Ridges(double[][] Dem) throws Exception {
        STRidgeWalker TheProcess = new STRidgeWalker();
        TheProcess.SetProgressDialogEnabled(false);
        TheProcess.SetInput(0, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, Dem)));
        STLayerRegions Ridges = new STLayerRegions();
        TheProcess.SetOutput(0, Ridges);
        TheProcess.Run(false);
        return Ridges;
    }

    @Test(timeout = 60000)
    public void RidgeWalkerFollowsTheCrest() throws Exception {
        // A small hill (every sample of the sweep falls off the raster): the run ends, no ridge
        double[][] Hill = new double[5][5];
        // Peak 20 at the centre, falling by 1 per pixel in x and in y.
        for (int y = 0; y < 5; y++) for (int x = 0; x < 5; x++) Hill[y][x] = 20 - Math.abs(x - 2) - Math.abs(y - 2);
        assertEquals(0, Ridges(Hill).GetNumFeatures());
        // 40 x 30 without a mask, a crest running east-west along row 15, highest at column 20
        double[][] Dem = new double[30][40];
        // Falls 2 per row away from row 15 and 0.2 per column away from column 20, so the crest is
        // row 15 and its top is column 20.
        for (int y = 0; y < 30; y++) for (int x = 0; x < 40; x++) Dem[y][x] = 100 - Math.abs(y - 15) * 2 - Math.abs(x - 20) * 0.2;
        STLayerRegions Ridges = Ridges(Dem);
        // The ridge line: from the peak 15 pixels west and east along the crest
        assertEquals(2, Ridges.GetNumFeatures());
        // Each line is {xs, ys}. The peak's centre is (20.5, 14.5), since row 15 of 30 lies at y =
        // 30 - 15 - 0.5, and the two ends lie 15 columns away at x = 5.5 and 35.5.
        assertArrayEquals(new double[][]{{20.5, 5.5}, {14.5, 14.5}}, Ridges.GetRegion(0).GetCoordinatesInPoly(0, 0));
        assertArrayEquals(new double[][]{{20.5, 35.5}, {14.5, 14.5}}, Ridges.GetRegion(1).GetCoordinatesInPoly(0, 0));
    }

    @Test(timeout = 60000)
    public void RidgeWalkerKeepsARidgeThatNeverForks() throws Exception {
        // A gentler crest along row 15, highest at column 3: nothing lies west of it, so the ridge
        // runs east only
        double[][] Dem = new double[30][40];
        // Across the crest the slope is 0.5 per row, and the peak at column 3 leaves only 3
        // columns to the west.
        for (int y = 0; y < 30; y++) for (int x = 0; x < 40; x++) Dem[y][x] = 100 - Math.abs(y - 15) * 0.5 - Math.abs(x - 3) * 0.2;
        STLayerRegions Ridges = Ridges(Dem);
        assertEquals(1, Ridges.GetNumFeatures());
        // One line runs from the peak eastward in two 15-column steps: x = 3.5, 18.5, 33.5, all at
        // y = 14.5.
        assertArrayEquals(new double[][]{{3.5, 18.5, 33.5}, {14.5, 14.5, 14.5}}, Ridges.GetRegion(0).GetCoordinatesInPoly(0, 0));
    }
}
