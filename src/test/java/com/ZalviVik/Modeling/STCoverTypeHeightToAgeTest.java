package com.ZalviVik.Modeling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STContentTree;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.TestRasters;
import com.ZalviVik.StreamFlow.STCoverType;
import com.ZalviVik.StreamFlow.STCurve;

import org.junit.Test;

/**
 * The SAL menu's "Cover Type Height To Age": each cell's age is read off its cover type's height
 * growth curve (the project's cover type; 100 m maximum height at 100 years).
 */
public class STCoverTypeHeightToAgeTest {

    /** Ages of three cells of heights 25, 50 and 75 m of cover type 1. */
    private static double[][] Ages() throws Exception {
        STRaster Heights = TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, new double[][]{{25, 50, 75}});
        STRaster CoverTypes = TestRasters.Make(STRaster.DATA_TYPE.UINT8, new double[][]{{1, 1, 1}});
        return TestRasters.Values(TestRasters.Run(new STCoverTypeHeightToAge(),
            TestRasters.Layer(Heights), TestRasters.Layer(CoverTypes)));
    }

    @Test
    public void AgeFromGrowthCurve() throws Exception {
        // The cover type is looked up in the project, so a fresh project is made here.
        STApp.Initialize(new STContentTree(), STApp.TYPE.APPLICATION);
        STApp.NewProject(true);
        STCoverType Forest = new STCoverType(1, "Forest", 4, 1, 200, 0.15, 30, 3, 20, 0.1);
        STApp.GetProject().GetCoverTypes().InsertContentAtEnd(Forest, false);

        // a straight growth curve: age is proportional to height
        STCurve Growth = Forest.GetHeightGrowthCurve();
        Growth.SetNumControlPoints(2);
        double[][] Ages = Ages();
        // Ages may differ from the ideal by up to half a year.
        assertEquals(25, Ages[0][0], 0.5);
        assertEquals(50, Ages[0][1], 0.5);
        assertEquals(75, Ages[0][2], 0.5);

        // a curve that reaches 80 % of the height in the first half of the years: the trees are
        // younger than their height alone says
        Growth.SetNumControlPoints(3);
        Growth.SetControlYs(new double[]{0, 0.8, 1});
        Ages = Ages();
        // With straight segments, 25 m is a quarter of the full height, reached at 0.25 / 0.8 of
        // the first 50 years, about 15.6 years.
        assertTrue(Ages[0][0] + " " + Ages[0][1], Ages[0][0] < 20 && Ages[0][1] < 40 && Ages[0][0] < Ages[0][1]);
    }
}
