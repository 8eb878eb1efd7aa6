/*
 * Checks statistics transforms on tiny rasters whose results can be worked by hand: maximum and
 * mean over a moving window, point density with linear and Gaussian kernels, and the histogram
 * with its moments. Window and density results come back as new rasters read with
 * TestRasters.Values. The histogram is run in place, and its counts and moments are read from the
 * process afterwards. The last test saves a raster as a TIFF file, builds a pyramid for it and
 * loads it back, so the histogram is taken from a layer read from a file.
 */
package com.ZalviVik.RasterTransform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STRasterPyramidBuilder;
import com.ZalviVik.Scene.STLayerRaster;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Raster transforms of the right-click menu that compute statistics over pixels: neighbourhood
 * statistics, point density and the histogram.
 */
public class STRasterStatisticsTest {

    @Test
    public void NeighborhoodMaxAndMeanOverAFiveByFiveWindow() throws Exception {
        // One 9 sits in the top left corner of zeros, and the window reaches 2 pixels each way.
        // For the maximum, every pixel within 2 columns and 2 rows sees the 9, so row 2 has it in
        // columns 0 to 2 and row 3 has none.
        double[][] Grid = new double[5][5];
        Grid[0][0] = 9;
        STPixelNeighborhoodStats Max = new STPixelNeighborhoodStats();
        Max.SetType(STPixelNeighborhoodStats.TYPE.MAX);
        double[][] Values = TestRasters.Values(TestRasters.Run(Max, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, Grid))));
        assertArrayEquals(new double[]{9, 9, 9, 0, 0}, Values[2], 0);
        assertArrayEquals(new double[]{0, 0, 0, 0, 0}, Values[3], 0);
        // The window is clamped at the edges, so the corner counts 3 x 3 times: 81 / 25
        STPixelNeighborhoodStats Mean = new STPixelNeighborhoodStats();
        Mean.SetType(STPixelNeighborhoodStats.TYPE.MEAN);
        Values = TestRasters.Values(TestRasters.Run(Mean, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, Grid))));
        assertEquals(81.0 / 25, Values[0][0], 1e-6);
        // At (2, 2) the window's far corner is the 9 itself, counted once, giving 9 / 25.
        assertEquals(9.0 / 25, Values[2][2], 1e-6);
    }

    @Test
    public void PointDensitySpreadsEachPointOverItsRadius() throws Exception {
        double[][] Grid = new double[5][5];
        // One point of weight 1 in the centre of a 5x5 raster.
        Grid[2][2] = 1;
        STPointDensity Linear = new STPointDensity();
        Linear.SetMaxXDistance(2);
        Linear.SetMaxYDistance(1);
        STRaster Result = TestRasters.Run(Linear, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, Grid)));
        // Padded by the radius on each side: 2 columns, 1 row
        assertEquals(9, Result.GetWidthInPixels());
        assertEquals(7, Result.GetHeightInPixels());
        assertEquals(-2, Result.GetBounds().GetXMin(), 1e-9);
        double[][] Values = TestRasters.Values(Result);
        // Output row 3 is input row 2. The linear weight is 1 at the point and 0.5 one column
        // away, and pixels 2 or more columns away read NaN. The pixel one row above the point, at
        // the Y radius, is NaN too.
        assertArrayEquals(new double[]{Double.NaN, Double.NaN, Double.NaN, 0.5, 1, 0.5, Double.NaN, Double.NaN, Double.NaN}, Values[3], 1e-6);
        assertEquals(Double.NaN, Values[2][4], 0);
        // Gaussian on a count raster: the centre weighs most, the ring at the radius nothing
        STPointDensity Gaussian = new STPointDensity();
        Gaussian.SetType(STPointDensity.TYPE.GAUSSIAN);
        Gaussian.SetMaxXDistance(2);
        Gaussian.SetMaxYDistance(2);
        Gaussian.SetH(1);
        Values = TestRasters.Values(TestRasters.Run(Gaussian, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.INT32, Grid))));
        // The expected values use the standard normal density exp(-u*u/2) / sqrt(2*pi) with H = 1.
        // The pixel at output row 0, column 2 gets exactly 0.
        assertEquals(Math.exp(-0.5) / Math.sqrt(2 * Math.PI), Values[2][2], 1e-9);
        assertEquals(0.5 * Math.exp(-0.125) / Math.sqrt(2 * Math.PI), Values[2][1], 1e-9);
        assertEquals(0, Values[0][2], 0);
    }

    // The panel's "0 for all": a distance of 0 spreads each point over the whole raster
    @Test
    public void PointDensityWithDistancesOfZeroReachesTheWholeRaster() throws Exception {
        double[][] Grid = new double[5][5];
        Grid[2][2] = 1;
        STPointDensity Linear = new STPointDensity();
        Linear.SetMaxXDistance(0);
        Linear.SetMaxYDistance(0);
        // Distances of 0 take the raster size, 5, as the radius, so the linear weight is 1 - d /
        // 5. That gives 1 at the point, 0.8 one column away and 0.6 two columns away.
        double[][] Values = TestRasters.Values(TestRasters.Run(Linear, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, Grid))));
        // Radius 5, padded by 5 on each side: the input's row 2 is row 7, its columns 0 to 4 are 5 to 9
        assertArrayEquals(new double[]{0.6, 0.8, 1, 0.8, 0.6}, java.util.Arrays.copyOfRange(Values[7], 5, 10), 1e-6);
    }

    @Test
    public void HistogramCountsBytesAndTheirMoments() throws Exception {
        STRasterHistogram TheProcess = new STRasterHistogram();
        // Six UINT8 pixels: one 1, two 2s and three 3s.
        TestRasters.RunInPlace(TheProcess, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.UINT8, new double[][]{{1, 2, 2}, {3, 3, 3}})));
        long[] Counts = TheProcess.GetCounts(0);
        assertEquals(256, Counts.length);
        assertArrayEquals(new long[]{0, 1, 2, 3, 0}, new long[]{Counts[0], Counts[1], Counts[2], Counts[3], Counts[4]});
        assertEquals(6, TheProcess.GetNumPixels(0));
        assertEquals(1, TheProcess.GetMin(0), 0);
        assertEquals(3, TheProcess.GetMax(0), 0);
        // The mean is (1 + 2*2 + 3*3) / 6 = 14 / 6. The standard deviation divides the squared
        // deviations by the pixel count 6, not by 5.
        assertEquals(14.0 / 6, TheProcess.GetMean(0), 1e-9);
        assertEquals(Math.sqrt((Math.pow(1 - 14.0 / 6, 2) + 2 * Math.pow(2 - 14.0 / 6, 2) + 3 * Math.pow(3 - 14.0 / 6, 2)) / 6), TheProcess.GetStdDev(0), 1e-9);
    }

    // Histogram... of a layer read from a file with a pyramid counts the file's pixels
    @Test
    public void HistogramOfALayerReadFromAFileWithAPyramid() throws Exception {
        // Backslashes are replaced so the path holds only forward slashes.
        String FilePath = new File(Files.createTempDirectory("Pyramid").toFile(), "Small.tif").getPath().replace('\\', '/');
        STFileManager.SaveToFile(FilePath, TestRasters.Make(STRaster.DATA_TYPE.UINT8, new double[][]{{1, 2, 2}, {3, 3, 3}}));
        // The pyramid builder runs on the saved file without a progress dialog and finishes before
        // LoadFromFile reads the file into a new layer.
        STRasterPyramidBuilder TheBuilder = new STRasterPyramidBuilder();
        TheBuilder.SetProgressDialogEnabled(false);
        TheBuilder.SetFilePath(FilePath);
        TheBuilder.Run(false);
        STLayerRaster TheLayer = new STLayerRaster();
        STFileManager.LoadFromFile(FilePath, TheLayer);

        STRasterHistogram TheProcess = new STRasterHistogram();
        TestRasters.RunInPlace(TheProcess, TheLayer);
        // The counts must be those of the full 3x2 raster: 6 pixels with mean 14 / 6, as in the
        // in-memory test.
        assertEquals(6, TheProcess.GetNumPixels(0));
        assertEquals(14.0 / 6, TheProcess.GetMean(0), 1e-9);
    }
}
