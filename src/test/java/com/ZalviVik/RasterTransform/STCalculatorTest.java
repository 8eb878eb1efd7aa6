package com.ZalviVik.RasterTransform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ZalviVik.Raster.STRaster;

import org.junit.Test;

/**
 * The "Calculate..." transform (STCalculator) run on layers: raster with raster, raster with a
 * value, and the 8-bit clamp/rollover rule.
 */
public class STCalculatorTest {

    private static final double[][] A = {{1, 2}, {3, 4}};
    private static final double[][] B = {{10, 20}, {30, 40}};

    @Test
    public void AddsTwoRasters() throws Exception {
        STCalculator TheProcess = new STCalculator();
        TheProcess.SetFunction(STCalculator.FUNCTION.ADD);
        STRaster Result = TestRasters.Run(TheProcess,
            TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, A)),
            TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, B)));
        double[][] Values = TestRasters.Values(Result);
        assertArrayEquals(new double[]{11, 22}, Values[0], 1e-6);
        assertArrayEquals(new double[]{33, 44}, Values[1], 1e-6);
    }

    @Test
    public void MultipliesRasterByValue() throws Exception {
        STCalculator TheProcess = new STCalculator();
        TheProcess.SetFunction(STCalculator.FUNCTION.MULTIPLY);
        TheProcess.SetUseLayer(false);
        TheProcess.SetValue(2.5);
        STRaster Result = TestRasters.Run(TheProcess, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, A)));
        double[][] Values = TestRasters.Values(Result);
        assertArrayEquals(new double[]{2.5, 5}, Values[0], 1e-6);
        assertArrayEquals(new double[]{7.5, 10}, Values[1], 1e-6);
    }

    @Test
    public void ByteResultsClampOrRollOver() throws Exception {
        STRaster Bytes = TestRasters.Make(STRaster.DATA_TYPE.UINT8, new double[][]{{200, 10}});
        assertEquals(255, STCalculator.Add(Bytes, 100).GetSample(0, 0, 0, -1), 0);

        STCalculator TheProcess = new STCalculator();
        TheProcess.SetAllowRollover(true);
        STRaster Rolled = TheProcess.ProcessCompute(Bytes, STCalculator.FUNCTION.ADD, 100);
        assertEquals(44, Rolled.GetSample(0, 0, 0, -1), 0);
        assertEquals(110, Rolled.GetSample(1, 0, 0, -1), 0);
    }
}
