/*
 * Tests four raster transforms by building small rasters with TestRasters, feeding them in as
 * layer inputs and reading the results back as grids of band-0 values indexed [row][column]. The
 * cost distance and contour tests wire their outputs by hand, because one needs a second direction
 * output and the other writes a region layer. The other tests go through TestRasters.Run, which
 * returns output 0's raster. Every process has its progress dialog switched off before Run(false),
 * and each expected value follows from the geometry of the input.
 */
package com.ZalviVik.RasterExtension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.TestRasters;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;

import org.junit.Test;

/**
 * RasterExtension transforms of the right-click menu: cost distance, pixel distance, pixel
 * statistics and contours.
 */
public class STRasterExtensionsTest {

    @Test
    public void CostDistanceFromTheOrigin() throws Exception {
        // Origin (value 1) in the left column
        double[][] Origin = {{1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}};
        STCostDistance TheProcess = new STCostDistance();
        // Done by hand here because this test does not go through TestRasters.Run, which does the
        // same thing before running.
        TheProcess.SetProgressDialogEnabled(false);
        TheProcess.SetInput(0, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, Origin)));
        STLayerRaster Distance = new STLayerRaster(), Direction = new STLayerRaster();
        TheProcess.SetOutput(0, Distance);
        TheProcess.SetOutput(1, Direction);
        TheProcess.Run(false);
        double[][] Values = TestRasters.Values(Distance.GetRaster());
        // Row 1 has its origin in column 0, and the pixels are one unit wide, so each column
        // further east costs one more: 0, 1, 2, 3.
        assertArrayEquals(new double[]{0, 1, 2, 3}, Values[1], 1e-9);
        // Only the presence of the direction output is checked, not its values.
        assertTrue(Direction.GetRaster() != null);
    }

    @Test
    public void PixelDistanceCountsSteps() throws Exception {
        double[][] Origin = {{0, 0, 0}, {0, 1, 0}, {0, 0, 0}};
        STPixelDistance TheProcess = new STPixelDistance();
        // Pixels holding 1 act as the origin, so here the centre pixel (1, 1) is the origin.
        TheProcess.SetOriginValue(1);
        STRaster Result = TestRasters.Run(TheProcess, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.UINT8, Origin)));
        double[][] Values = TestRasters.Values(Result);
        assertEquals(0, Values[1][1], 0);
        assertEquals(1, Values[0][1], 0);
        // A corner is only bounded from below here, because the next test pins diagonal steps to
        // root two.
        assertTrue(Values[0][0] >= 1);
    }

    @Test
    public void PixelDistanceTakesDiagonalStepsAsRootTwo() throws Exception {
        // Eight directions: a pixel dx, dy away (dx >= dy) is dx - dy straight and dy diagonal steps
        double[][] Origin = new double[9][9];
        Origin[4][4] = 1;
        STPixelDistance TheProcess = new STPixelDistance();
        TheProcess.SetOriginValue(1);
        double[][] Values = TestRasters.Values(TestRasters.Run(TheProcess, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.UINT8, Origin))));
        for (int y = 0; y < 9; y++)
            for (int x = 0; x < 9; x++) {
                // For example, pixel (0, 1) is dx 4 and dy 3 from the centre, giving Long 4 and
                // Short 3, so the distance is 1 + 3√2 ≈ 5.243.
                int Long = Math.max(Math.abs(x - 4), Math.abs(y - 4)), Short = Math.min(Math.abs(x - 4), Math.abs(y - 4));
                // The message x,y names the pixel that fails.
                assertEquals(x + "," + y, Long - Short + Short * Math.sqrt(2), Values[y][x], 1e-9);
            }
    }

    @Test
    public void PixelStatisticsAcrossRasters() throws Exception {
        STPixelStats TheProcess = new STPixelStats();
        // Without any setting, the process gives the per-pixel mean of the two inputs: (1+3)/2 =
        // 2, (2+6)/2 = 4, (3+5)/2 = 4 and (4+0)/2 = 2.
        STRaster Mean = TestRasters.Run(TheProcess,
            TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{1, 2}, {3, 4}})),
            TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{3, 6}, {5, 0}})));
        assertArrayEquals(new double[]{2, 4}, TestRasters.Values(Mean)[0], 1e-9);
        assertArrayEquals(new double[]{4, 2}, TestRasters.Values(Mean)[1], 1e-9);
        // The static Max takes the per-pixel maximum of the rasters directly: max(1,3) = 3 and
        // max(2,0) = 2.
        STRaster Max = STPixelStats.Max(new STRaster[]{
            TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{1, 2}}),
            TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{3, 0}})});
        assertArrayEquals(new double[]{3, 2}, TestRasters.Values(Max)[0], 1e-9);
    }

    @Test
    public void ContoursOfACone() throws Exception {
        double[][] Cone = new double[9][9];
        // The centre is 10 and each square ring outward drops by 2, down to 2 at the edge ring.
        for (int y = 0; y < 9; y++) for (int x = 0; x < 9; x++) Cone[y][x] = 10 - Math.max(Math.abs(x - 4), Math.abs(y - 4)) * 2;
        STContour TheProcess = new STContour();
        TheProcess.SetStartingLevel(3);
        TheProcess.SetInterval(4);
        // Levels 3 and 7 both fall between ring values, so each one gives a closed loop around the
        // centre.
        TheProcess.SetNumberOfLevels(2);
        TheProcess.SetProgressDialogEnabled(false);
        STRaster Dem = TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, Cone);
        Dem.SetBounds(new STBounds(0, 90, 90, -90));   // pixels 10 units across
        TheProcess.SetInput(0, TestRasters.Layer(Dem));
        STLayerRegions Lines = new STLayerRegions();
        TheProcess.SetOutput(0, Lines);
        TheProcess.Run(false);
        // At least one feature is expected per level.
        assertTrue(Lines.GetNumFeatures() >= 2);
        // Every contour round the cone is a closed ring
        for (int i = 0; i < Lines.GetNumFeatures(); i++) {
            double[][] Ring = Lines.GetRegion(i).GetCoordinatesInPoly(0, 0);
            int Last = Ring[0].length - 1;
            // Ring[0] holds the x values and Ring[1] the y values, and the first and last points
            // must match exactly.
            assertArrayEquals(new double[]{Ring[0][0], Ring[1][0]}, new double[]{Ring[0][Last], Ring[1][Last]}, 0);
        }
    }

    @Test
    public void ContoursOfAFlatRasterAtTheLevel() throws Exception {
        // Every pixel lies on the level, so the trace visits all of them and then closes
        STContour TheProcess = new STContour();
        // The level equals every pixel value, which is the edge case of a trace on an entirely
        // flat surface.
        TheProcess.SetStartingLevel(100);
        TheProcess.SetNumberOfLevels(1);
        TheProcess.SetProgressDialogEnabled(false);
        TheProcess.SetInput(0, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{100, 100}, {100, 100}})));
        STLayerRegions Lines = new STLayerRegions();
        TheProcess.SetOutput(0, Lines);
        TheProcess.Run(false);
        double[][] Ring = Lines.GetRegion(0).GetCoordinatesInPoly(0, 0);
        // The raster spans (0, 2) to (2, 0), so the pixel centres sit at 0.5 and 1.5. The trace
        // goes (1.5,1.5), (1.5,0.5), (0.5,0.5), (0.5,1.5) and closes back at (1.5,1.5).
        assertArrayEquals(new double[]{1.5, 1.5, 0.5, 0.5, 1.5}, Ring[0], 0);
        assertArrayEquals(new double[]{1.5, 0.5, 0.5, 1.5, 1.5}, Ring[1], 0);
    }
}
