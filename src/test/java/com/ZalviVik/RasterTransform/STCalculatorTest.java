/*
 * Runs STCalculator and STCalculatorManager2 on the 2 x 2 rasters A and B and checks the result
 * cells. STCalculator is tested on raster-with-raster and raster-with-value sums and products, and
 * on what integer sample types do with results past their range. The equation tests put A and B in
 * one scene under the names Elevation A and B. They check expressions built from quoted layer
 * names, brackets and the abs and power functions, one equation per process.
 */
package com.ZalviVik.RasterTransform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STScene;

import org.junit.Test;

/**
 * The "Calculate..." transforms run on layers: STCalculator (raster with raster, raster with a
 * value, the 8-bit clamp/rollover rule) and STCalculatorManager2's equations.
 */
public class STCalculatorTest {

    /**
     * B is 10 times A, so each expected cell is easy to work out by hand.
     */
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
        // With the layer switched off the value stands in for the second raster, so only one input
        // is passed.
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
        // The static Add clamps 200 + 100 = 300 to the byte maximum, 255.
        assertEquals(255, STCalculator.Add(Bytes, 100).GetSample(0, 0, 0, -1), 0);

        STCalculator TheProcess = new STCalculator();
        TheProcess.SetAllowRollover(true);
        STRaster Rolled = TheProcess.ProcessCompute(Bytes, STCalculator.FUNCTION.ADD, 100);
        // With rollover on, 300 wraps to 300 - 256 = 44, while 10 + 100 = 110 fits and is
        // unchanged.
        assertEquals(44, Rolled.GetSample(0, 0, 0, -1), 0);
        assertEquals(110, Rolled.GetSample(1, 0, 0, -1), 0);
    }

    @Test
    public void SixteenBitSumsClampInsteadOfWrapping() throws Exception {
        STCalculator TheProcess = new STCalculator();
        TheProcess.SetFunction(STCalculator.FUNCTION.ADD);
        TheProcess.SetUseLayer(false);
        TheProcess.SetValue(5000);
        STRaster Result = TestRasters.Run(TheProcess, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.INT16, new double[][]{{30000, 100}})));
        // 30000 + 5000 = 35000 passes the INT16 maximum and stops at 32767; 100 + 5000 = 5100
        // fits.
        assertArrayEquals(new double[]{32767, 5100}, TestRasters.Values(Result)[0], 0);
    }

    @Test
    public void EquationOverTheScenesNamedLayers() throws Exception {
        String[] Equations = {"'Elevation A' * 2 + 'B'", "'B' - 'Elevation A' * 2", "('B' - 'Elevation A') / 2", "'B' * ('Elevation A' + 1) + 1.5"};
        // For example: 1 * 2 + 10 = 12, 10 - 1 * 2 = 8, (10 - 1) / 2 = 4.5, and 40 * (4 + 1) + 1.5
        // = 201.5.
        double[][] Expected = {{12, 24, 36, 48}, {8, 16, 24, 32}, {4.5, 9, 13.5, 18}, {21.5, 61.5, 121.5, 201.5}};
        AssertEquations(Equations, Expected);
    }

    @Test
    public void EquationOfOneLayerOrWithAGroup() throws Exception {
        String[] Equations = {"'B'", "('B' + 'Elevation A' * 2)", "'B' + ('Elevation A' + 1) * 2"};
        // Brackets around a whole expression change nothing; in the third, 10 + (1 + 1) * 2 = 14.
        double[][] Expected = {{10, 20, 30, 40}, {12, 24, 36, 48}, {14, 26, 38, 50}};
        AssertEquations(Equations, Expected);
    }

    // The function box's templates, abs() and power(,), filled in
    @Test
    public void EquationWithFunctions() throws Exception {
        String[] Equations = {"abs('Elevation A' - 3)", "1 + abs('Elevation A' - 3) * 2", "power('Elevation A', 2) + 'B'"};
        // abs(1 - 3) = 2, 1 + abs(4 - 3) * 2 = 3, and power(4, 2) + 40 = 56.
        double[][] Expected = {{2, 1, 0, 1}, {5, 3, 1, 3}, {11, 24, 39, 56}};
        AssertEquations(Equations, Expected);
    }

    /** Each equation runs over a scene of the layers "Elevation A" (A) and "B" (B) and gives its
     * expected cells, row by row. */
    private static void AssertEquations(String[] Equations, double[][] Expected) throws Exception {
        STScene TheScene = new STScene();
        STLayerRaster First = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, A));
        First.SetName("Elevation A");
        STLayerRaster Second = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, B));
        Second.SetName("B");
        // Only First is passed as the run's input; the equations name both layers, which share
        // this scene.
        TheScene.InsertContentAtStart(First, false);
        TheScene.InsertContentAtStart(Second, false);
        for (int i = 0; i < Equations.length; i++) {
            STCalculatorManager2 TheProcess = new STCalculatorManager2();
            TheProcess.SetEquation(Equations[i]);
            double[][] Values = TestRasters.Values(TestRasters.Run(TheProcess, First));
            // The equation is the failure message, and the four cells are compared in row order.
            assertArrayEquals(Equations[i], Expected[i], new double[]{Values[0][0], Values[0][1], Values[1][0], Values[1][1]}, 1e-6);
        }
    }
}
