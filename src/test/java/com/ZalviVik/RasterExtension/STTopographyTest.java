/*
 * Checks STTopography's slope, aspect and hillshade on 3 by 3 grids with one-unit pixels, reading
 * the centre pixel (1, 1), the only pixel in a 3 by 3 grid with all eight neighbours. Each case
 * uses a new process whose settings are made before TestRasters.Run. Each expected value is worked
 * out by hand from the plane's rise per pixel or from the sun's elevation.
 */
package com.ZalviVik.RasterExtension;

import static org.junit.Assert.assertEquals;

import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.TestRasters;

import org.junit.Test;

/**
 * "Topography..." (STTopography): slope in degrees and percent and the aspect of planes, and the
 * hillshade of a flat surface.
 */
public class STTopographyTest {

    // Rises one unit per one-unit pixel to the east
    private static final double[][] PLANE = {{0, 1, 2}, {0, 1, 2}, {0, 1, 2}};

    @Test
    public void SlopeOfAPlane() throws Exception {
        STTopography TheProcess = new STTopography();
        TheProcess.SetType(STTopography.WHICH.SLOPE);
        TheProcess.SetSlopeUnits(STTopography.SLOPE_UNITS.DEGREES);
        STRaster Degrees = TestRasters.Run(TheProcess, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, PLANE)));
        // A rise of 1 over a run of 1 gives atan(1) = 45 degrees.
        assertEquals(45.0, Degrees.GetSample(1, 1, 0, -1), 1e-4);

        // A new process is used so the earlier settings do not carry over. SetType is not called,
        // so the percent case relies on the default type giving slope.
        TheProcess = new STTopography();
        TheProcess.SetSlopeUnits(STTopography.SLOPE_UNITS.PERCENT);
        STRaster Percent = TestRasters.Run(TheProcess, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, PLANE)));
        // Percent is rise over run times 100: 1/1 × 100 = 100.
        assertEquals(100.0, Percent.GetSample(1, 1, 0, -1), 1e-9);
    }

    @Test
    public void AspectOfSlopesFacingWestAndNorthWest() throws Exception {
        STTopography TheProcess = new STTopography();
        TheProcess.SetType(STTopography.WHICH.ASPECT);
        STRaster West = TestRasters.Run(TheProcess, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, PLANE)));
        // The values climb eastward, so the downhill side faces west, which is 270.
        assertEquals(270, West.GetSample(1, 1, 0, -1), 1e-6);
        // Rows run from north at the top to south at the bottom, so this plane climbs one unit per
        // pixel both east and south. It therefore faces down toward the north-west, which is 315.
        double[][] NorthWest = {{0, 1, 2}, {1, 2, 3}, {2, 3, 4}};
        TheProcess = new STTopography();
        TheProcess.SetType(STTopography.WHICH.ASPECT);
        assertEquals(315, TestRasters.Run(TheProcess, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, NorthWest))).GetSample(1, 1, 0, -1), 1e-6);
    }

    @Test
    public void HillshadeOfFlatGround() throws Exception {
        STTopography TheProcess = new STTopography();
        TheProcess.SetType(STTopography.WHICH.HILLSHADE);
        TheProcess.SetSunElevation(45);
        TheProcess.SetSunDirection(315);
        double[][] Flat = {{5, 5, 5}, {5, 5, 5}, {5, 5, 5}};
        STRaster Result = TestRasters.Run(TheProcess, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, Flat)));
        // On flat ground the slope term drops out, so the sun direction has no effect. The shade
        // is 255 × cos(90 − 45) ≈ 180.3.
        assertEquals(255 * Math.cos(Math.toRadians(45)), Result.GetSample(1, 1, 0, -1), 1e-6);
    }
}
