package com.ZalviVik.Water;

import static org.junit.Assert.assertArrayEquals;

import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.TestRasters;

import org.junit.Test;

/**
 * "2. Find Flow Direction..." and "6. Find Accumulation..." on a small DEM that slopes down to its
 * lower right corner.
 */
public class STWaterTest {

    /**
     * Falls 1 per column to the right and 3 per row downward, so the lowest cell is the bottom
     * right one.
     */
    private static final double[][] DEM = {{9, 8, 7}, {6, 5, 4}, {3, 2, 1}};

    @Test
    public void FlowDirectionAndAccumulation() throws Exception {
        STRaster Directions = TestRasters.Run(new STFlowDirection(),
            TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, DEM)));
        double[][] D = TestRasters.Values(Directions);
        int DR = STFlowDirection.DIRECTION_DOWN_RIGHT, DN = STFlowDirection.DIRECTION_DOWN, RT = STFlowDirection.DIRECTION_RIGHT;
        // The right column can only drain down, and the bottom row only right.
        assertArrayEquals(new double[]{DR, DR, DN}, D[0], 0);
        assertArrayEquals(new double[]{DR, DR, DN}, D[1], 0);
        // The lowest corner has no lower neighbour: a sink
        assertArrayEquals(new double[]{RT, RT, STFlowDirection.DIRECTION_SINK}, D[2], 0);

        STRaster Accumulation = TestRasters.Run(new STAccumulate(), TestRasters.Layer(new STRaster(Directions, true, true)));
        double[][] A = TestRasters.Values(Accumulation);
        assertArrayEquals(new double[]{0, 0, 0}, A[0], 0);
        // Counts the upstream pixels, not the pixel itself: (1, 1) gets only (0, 0), and (1, 2)
        // gets (0, 1) and (0, 2).
        assertArrayEquals(new double[]{0, 1, 2}, A[1], 0);
        // Every other pixel drains to the outlet
        assertArrayEquals(new double[]{0, 2, 8}, A[2], 0);
    }

    // The outlet on the right edge points off the raster, and the masked corner is left out
    @Test
    public void AccumulationToAnOutletOnTheEdge() throws Exception {
        int DN = STFlowDirection.DIRECTION_DOWN, RT = STFlowDirection.DIRECTION_RIGHT;
        STRaster Directions = TestRasters.Make(STRaster.DATA_TYPE.UINT8, new double[][]{{DN, DN, DN}, {RT, RT, RT}});
        // Mask 0 leaves out the top left pixel, so row 1 gets 0, then 1 + 1, then 1 + (1 + 2).
        Directions.SetMaskMatrix(new byte[][]{{0, -1, -1}, {-1, -1, -1}});
        double[][] A = TestRasters.Values(TestRasters.Run(new STAccumulate(), TestRasters.Layer(Directions)));
        assertArrayEquals(new double[]{0, 2, 4}, A[1], 0);
    }
}
