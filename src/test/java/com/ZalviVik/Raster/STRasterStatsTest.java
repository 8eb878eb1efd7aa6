/*
 * Checks the statistics STRasterStats computes over a raster layer. Its results are read straight
 * from private fields by reflection; only the pixel count has a public getter here. One case masks
 * a pixel out and expects the count, extremes, mean and deviation to cover only the rest. The
 * other feeds the layer as two one-row tiles and expects the extremes' positions in whole-raster
 * columns, not each tile's own.
 */
package com.ZalviVik.Raster;

import static org.junit.Assert.assertEquals;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.RasterTransform.TestRasters;
import com.ZalviVik.Scene.STLayerRaster;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Raster Statistics...: the minimum, maximum, mean and standard deviation its results panel shows.
 */
public class STRasterStatsTest {

    /**
     * Looks the field up by name on STRasterStats and widens any Number to double, so int
     * positions and double values compare alike; a renamed field fails the test with
     * NoSuchFieldException.
     */
    private static double Shown(STRasterStats TheProcess, String Name) throws Exception {
        Field TheField = STRasterStats.class.getDeclaredField(Name);
        TheField.setAccessible(true);
        return ((Number) TheField.get(TheProcess)).doubleValue();
    }

    @Test
    public void StatisticsOfTheUnmaskedPixels() throws Exception {
        STRaster Input = TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{2, 4, 9}, {4, 5, 7}});
        Input.SetupMask(0xff);
        // With every pixel valid under the 0xff mask, zeroing row 0, column 2 leaves 2, 4, 4, 5,
        // 7: five pixels, mean 22 / 5 = 4.4.
        Input.GetMaskMatrix()[0][2] = 0;   // the 9 is left out
        STRasterStats TheProcess = new STRasterStats();
        TestRasters.RunInPlace(TheProcess, TestRasters.Layer(Input));
        assertEquals(5, TheProcess.GetNumPixels());
        assertEquals(2, Shown(TheProcess, "Min"), 0);
        assertEquals(7, Shown(TheProcess, "Max"), 0);
        // The largest kept value, 7, sits at column 2 of row 1.
        assertEquals(2, Shown(TheProcess, "MaxX"), 0);
        assertEquals(1, Shown(TheProcess, "MaxY"), 0);
        assertEquals(4.4, Shown(TheProcess, "Mean"), 1e-9);
        // Population standard deviation of 2, 4, 4, 5, 7
        assertEquals(Math.sqrt((2.4 * 2.4 + 0.4 * 0.4 * 2 + 0.6 * 0.6 + 2.6 * 2.6) / 5), Shown(TheProcess, "StdDev"), 1e-9);
    }

    // A layer read as two tiles, 4 1 | 9 6: the extremes and their places are those of the whole raster
    @Test
    public void StatisticsOverTwoTiles() throws Exception {
        final STRaster[] Tiles = {TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{4, 1}}),
            TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{9, 6}})};
        // Gives the second tile its own bounds, away from the first tile's, and the expected MaxX
        // of 2 for its 9 relies on that placement.
        Tiles[1].SetBounds(new STBounds(2, 1, 2, -1));
        // Overriding the column count and ReadTile makes the process read Tiles[0] and Tiles[1] as
        // two tile columns.
        STLayerRaster TheLayer = new STLayerRaster() {
            public int GetNumTileColumns(int Step) { return 2; }
            public STRaster ReadTile(int Step, int Column, int Row) { return Tiles[Column]; }
        };
        TheLayer.SetRaster(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{4, 1, 9, 6}}));
        STRasterStats TheProcess = new STRasterStats();
        TestRasters.RunInPlace(TheProcess, TheLayer);
        assertEquals(4, TheProcess.GetNumPixels());
        assertEquals(1, Shown(TheProcess, "Min"), 0);
        assertEquals(1, Shown(TheProcess, "MinX"), 0);
        assertEquals(9, Shown(TheProcess, "Max"), 0);
        assertEquals(2, Shown(TheProcess, "MaxX"), 0);
        assertEquals(0, Shown(TheProcess, "MaxY"), 0);
        // Over all four pixels, (4 + 1 + 9 + 6) / 4 = 5.
        assertEquals(5, Shown(TheProcess, "Mean"), 1e-9);
    }
}
