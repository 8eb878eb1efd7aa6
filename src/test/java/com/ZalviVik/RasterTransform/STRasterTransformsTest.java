/*
 * Each test sets up one raster transform on a small raster and checks the pixels it produces. Most
 * tests build the input with TestRasters.Make, wrap it with TestRasters.Layer, run it through
 * TestRasters.Run, and read the output back row by row with TestRasters.Values.
 * SampleFillsABareOutputRaster instead connects the input and an empty STRaster output by hand and
 * calls Process directly. The checks cover output size, pixel values, pixel width and bounds
 * width.
 */
package com.ZalviVik.RasterTransform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Raster.STRaster;

import org.junit.Test;

/**
 * Raster transforms of the right-click menu (and Scene > New Layer > Raster Layer) run through
 * their own Process path on small rasters.
 */
public class STRasterTransformsTest {

    /**
     * Four 2 x 2 blocks valued 1 to 4, so halving each side should leave one pixel per block: {1,
     * 2} over {3, 4}.
     */
    private static final double[][] BLOCKS = {{1, 1, 2, 2}, {1, 1, 2, 2}, {3, 3, 4, 4}, {3, 3, 4, 4}};

    @Test
    public void ClassifyReplacesRangesAndKeepsTheRest() throws Exception {
        STClassifier TheProcess = new STClassifier();
        TheProcess.SetNumRanges(2);
        // Values 0 to 4 become 100 and values 5 to 8 become 200. The inputs 9 and 10 fall in
        // neither range, so the asserts expect them unchanged.
        TheProcess.Set(0, false, 0, false, 4, false, 100);
        TheProcess.Set(1, false, 5, false, 8, false, 200);
        STRaster Result = TestRasters.Run(TheProcess,
            TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{1, 5, 9}, {2, 6, 10}})));
        double[][] Values = TestRasters.Values(Result);
        assertArrayEquals(new double[]{100, 200, 9}, Values[0], 0);
        assertArrayEquals(new double[]{100, 200, 10}, Values[1], 0);
    }

    @Test
    public void CropCutsOutTheBounds() throws Exception {
        double[][] Grid = new double[4][4];
        // Each cell holds row * 10 + column, so a cropped value such as 21 shows it came from row
        // 2, column 1.
        for (int y = 0; y < 4; y++) for (int x = 0; x < 4; x++) Grid[y][x] = y * 10 + x;
        STCrop TheProcess = new STCrop();
        // Columns 1-2 and rows 1-2 (Y runs from 4 at the top to 0)
        TheProcess.SetRefBounds(new STBounds(1, 3, 2, -2));
        STRaster Result = TestRasters.Run(TheProcess, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, Grid)));
        assertEquals(2, Result.GetWidthInPixels());
        assertEquals(2, Result.GetHeightInPixels());
        double[][] Values = TestRasters.Values(Result);
        // Rows 1 and 2, columns 1 and 2 of the source: 11, 12 over 21, 22.
        assertArrayEquals(new double[]{11, 12}, Values[0], 0);
        assertArrayEquals(new double[]{21, 22}, Values[1], 0);
    }

    @Test
    public void SampleResizesToNewDimensions() throws Exception {
        STSample TheProcess = new STSample();
        TheProcess.SetOutputWidthInPixels(2);
        TheProcess.SetOutputHeightInPixels(2);
        STRaster Result = TestRasters.Run(TheProcess, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.UINT8, BLOCKS)));
        double[][] Values = TestRasters.Values(Result);
        assertArrayEquals(new double[]{1, 2}, Values[0], 0);
        assertArrayEquals(new double[]{3, 4}, Values[1], 0);
        // The same extent now spans half as many columns, so each output pixel is expected to be
        // 2.0 wide.
        assertEquals(2.0, Result.GetPixelRefWidth(), 1e-9);
    }

    @Test
    public void SampleFillsABareOutputRaster() throws Exception {
        STSample TheProcess = new STSample();
        TheProcess.SetOutputWidthInPixels(2);
        TheProcess.SetOutputHeightInPixels(2);
        // The progress dialog is turned off because this test calls Process directly instead of
        // going through TestRasters.Run.
        TheProcess.SetProgressDialogEnabled(false);
        // The output starts as a bare raster with no size; the next asserts check that Process
        // gives it the 2 x 2 shape and the block values.
        STRaster Result = new STRaster();
        TheProcess.SetInput(0, TestRasters.Make(STRaster.DATA_TYPE.UINT8, BLOCKS));
        TheProcess.SetOutput(0, Result);
        TheProcess.Process();
        assertEquals(2, Result.GetWidthInPixels());
        double[][] Values = TestRasters.Values(Result);
        assertArrayEquals(new double[]{1, 2}, Values[0], 0);
        assertArrayEquals(new double[]{3, 4}, Values[1], 0);
    }

    @Test
    public void FillHolesInterpolatesInnerHolesOnly() throws Exception {
        double[][] Grid = new double[5][5];
        for (int y = 0; y < 5; y++) for (int x = 0; x < 5; x++) Grid[y][x] = x * 10;
        STRaster Input = TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, Grid);
        // A mask value of 0 marks a hole, as the next two lines set.
        Input.SetupMask(0xff);
        Input.GetMaskMatrix()[2][2] = 0;   // inner hole
        Input.GetMaskMatrix()[4][0] = 0;   // hole on the edge
        STFillHoles TheProcess = new STFillHoles();
        TheProcess.SetMaxDistance(3);
        TheProcess.SetPower(2);
        STRaster Result = TestRasters.Run(TheProcess, TestRasters.Layer(Input));
        // Every row reads 0, 10, 20, 30, 40, and the known neighbours sit symmetrically around
        // column 2, so the filled value is 20.
        assertEquals(20, Result.GetSample(2, 2, 0, -1), 1e-9);
        // Only the inner hole counts as filled; the hole on the edge at row 4, column 0 keeps its
        // mask value of 0.
        assertEquals(1, TheProcess.GetNumHolesFilled());
        assertEquals(0, Result.GetMaskMatrix()[4][0]);
    }

    @Test
    public void CreatorMakesAFilledRaster() throws Exception {
        STCreator TheProcess = new STCreator();
        TheProcess.SetWidthInPixels(4);
        TheProcess.SetHeightInPixels(2);
        TheProcess.SetPixelWidth(2.0);
        TheProcess.SetDataType(STRaster.DATA_TYPE.FLOAT32);
        TheProcess.SetFillType(STFiller.FILL_TYPE.FILL_LEFT_TO_RIGHT);
        TheProcess.SetMinFillValue(0);
        TheProcess.SetMaxFillValue(100);
        STRaster Result = TestRasters.Run(TheProcess);
        // Four columns filled from 0 towards 100 step by 100 / 4 = 25, giving 0, 25, 50, 75 in
        // every row; row 1 is the one checked.
        assertArrayEquals(new double[]{0, 25, 50, 75}, TestRasters.Values(Result)[1], 1e-6);
        // Four pixels, each 2.0 wide, make bounds 8.0 wide.
        assertEquals(8.0, Result.GetBounds().GetWidth(), 1e-9);
    }
}
