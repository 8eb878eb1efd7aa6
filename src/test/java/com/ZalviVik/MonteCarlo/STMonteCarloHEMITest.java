/*
 * Builds a one-predictor HEMI 2 model whose 10 by 10 raster holds each cell's column index, with
 * 20 occurrences in the high-valued eastern columns, then runs three Monte Carlo iterations on it.
 * The occurrences and input are set on the model before Setup, and the Monte Carlo is given the
 * model before Process. Each iteration is checked for a scoring AUC and a nonzero parameter count.
 */
package com.ZalviVik.MonteCarlo;

import static org.junit.Assert.assertTrue;

import com.ZalviVik.Base.STReport;
import com.ZalviVik.HEMI2.STHEMI2;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.TestRasters;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Table.STTable;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The HEMI 2 window's Monte Carlo button: iterations with noise on the occurrence coordinates,
 * a training/test split (cross-validation) and the jackknife; each iteration's statistics and
 * habitat map. (The HTML report is left off: its PNG images don't save through the GDAL stand-in.)
 */
public class STMonteCarloHEMITest {

    @Test
    public void NoiseValidationJackknife() throws Exception {
        STReport.SetCommandLineOutput(true);
        double[][] Values = new double[10][10];
        // Values[y][x] = x, so the predictor rises from 0 on the west edge to 9 on the east.
        for (int y = 0; y < 10; y++) for (int x = 0; x < 10; x++) Values[y][x] = x;
        STLayerPoint Occurrences = new STLayerPoint();
        Occurrences.SetTable(new STTable());
        Occurrences.SetNumFeatures(20);
        // X cycles 7.5, 8.5, 9.5 while Y runs 0.5 to 9.5; for example, i = 4 gives (8.5, 4.5).
        for (int i = 0; i < 20; i++) Occurrences.SetPoint(i, 7.5 + (i % 3), (i % 10) + 0.5);
        STHEMI2 TheHEMI2 = new STHEMI2();
        TheHEMI2.SetProgressDialogEnabled(false);
        TheHEMI2.SetOccurrences(Occurrences);
        TheHEMI2.SetInput(0, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, Values)));
        TheHEMI2.Setup(0, null, null, null);

        File Folder = Files.createTempDirectory("mc").toFile();
        STMonteCarloHEMI TheMonteCarlo = new STMonteCarloHEMI();
        TheMonteCarlo.SetHEMI2(TheHEMI2);
        TheMonteCarlo.SetProgressDialogEnabled(false);
        TheMonteCarlo.SetNumIterations(3);
        TheMonteCarlo.SetPercentTraining(70);
        TheMonteCarlo.SetDoJackknife(true);
        TheMonteCarlo.SetOutputHTML(false);
        TheMonteCarlo.SetOpenBrowserWithResults(false);
        TheMonteCarlo.SetTempFolder(Folder.getPath());
        STNoiseInjection Noise = new STNoiseInjection();
        Noise.SetDistribution(STNoiseInjection.DISTRIBUTION.NORMAL);
        Noise.SetParam2(0.2);
        TheMonteCarlo.SetOccurrenceCoordinateNoiseInjection(Noise);
        TheMonteCarlo.Process();

        for (int i = 0; i < 3; i++) {
            double AUC = TheMonteCarlo.GetAUC(i);
            // The 0.7 floor expects the eastern cluster to stay separable from the rest of the
            // raster despite the noise.
            assertTrue("AUC " + AUC, AUC > 0.7 && AUC <= 1);
            assertTrue(TheMonteCarlo.GetNumParameters(i) > 0);
        }
        // Each iteration writes its habitat map into its own Iteration_i subfolder of the
        // temporary folder.
        for (int i = 0; i < 3; i++) assertTrue(new File(Folder, "Iteration_" + i + "/HabitatMap.tif").exists());
    }
}
