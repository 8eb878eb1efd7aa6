package com.ZalviVik.MonteCarlo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.App.STPreferences;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.FileHandlers.STShapefile;
import com.ZalviVik.HEMI2.STHEMI2;
import com.ZalviVik.Modeling.TestDialogs;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.TestRasters;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Table.STTable;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The Monte Carlo settings dialog of the HEMI 2 window: the "Sensitivity Testing" tab's noise on
 * the vertical position of the fitted response curve's control points changes each iteration's
 * model; the "Validation" tab's validation data set replaces the training points in the scoring
 * (with the HTML report and its images).
 * (All points train the model; no other noise.)
 */
public class STMonteCarloSettingsTest {

    /**
     * Points go to x X0, X0 + 1 and X0 + 2 by i % 3, and to y 0.5 to 9.5 by i % 10. With X0 = 7.5
     * they sit east, with 0.5 west.
     */
    private static STLayerPoint Points(int Count, double X0) throws Exception {
        STLayerPoint Points = new STLayerPoint();
        Points.SetTable(new STTable());
        Points.SetNumFeatures(Count);
        for (int i = 0; i < Count; i++) Points.SetPoint(i, X0 + (i % 3), (i % 10) + 0.5);
        return Points;
    }

    /** The Monte Carlo settings of a HEMI 2 model of 20 occurrences on the high (east) side of the predictor. */
    private static STMonteCarloHEMI MonteCarlo() throws Exception {
        STReport.SetCommandLineOutput(true);
        // The tests read results straight after OKPressed, so the runs must be finished by the
        // time it returns.
        STProcess.SetGlobalAsynchronous(false);
        // Each cell's value is its column index, 0 to 9, so the 20 occurrences at x 7.5 to 9.5 sit
        // on the high values.
        double[][] Values = new double[10][10];
        for (int y = 0; y < 10; y++) for (int x = 0; x < 10; x++) Values[y][x] = x;
        STHEMI2 TheHEMI2 = new STHEMI2();
        TheHEMI2.SetProgressDialogEnabled(false);
        TheHEMI2.SetOccurrences(Points(20, 7.5));
        TheHEMI2.SetInput(0, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, Values)));
        TheHEMI2.Setup(0, null, null, null);

        STMonteCarloHEMI TheMonteCarlo = new STMonteCarloHEMI();
        TheMonteCarlo.SetHEMI2(TheHEMI2);
        TheMonteCarlo.SetProgressDialogEnabled(false);
        TheMonteCarlo.SetNumIterations(3);
        // At 100 % every point trains the model, so iterations can differ only through injected
        // noise.
        TheMonteCarlo.SetPercentTraining(100);
        TheMonteCarlo.SetOutputHTML(false);
        TheMonteCarlo.SetOpenBrowserWithResults(false);
        TheMonteCarlo.SetSendUncertaintyMapToScene(false);
        // Each run gets a new temporary folder, so reports from different runs never mix.
        TheMonteCarlo.SetTempFolder(Files.createTempDirectory("mc").toFile().getPath());
        return TheMonteCarlo;
    }

    /** Runs three iterations from the settings dialog, with the given vertical noise standard deviation. */
    private static STMonteCarloHEMI RunWithSensitivity(String StdDev) throws Exception {
        STMonteCarloHEMI TheMonteCarlo = MonteCarlo();
        STMonteCarloDialog TheDialog = new STMonteCarloDialog(null, false, TheMonteCarlo);
        TestDialogs.Show(TheDialog);
        // the covariate's row: horizontal distribution, min/mean, max/std dev, then vertical
        STMonteCarloSensitivityTestingPanel Row = TestDialogs.Find(TheDialog, STMonteCarloSensitivityTestingPanel.class).get(0);
        // The combo boxes follow the row's order: index 0 is horizontal and index 1 is vertical.
        List<JComboBox> Distributions = TestDialogs.Find(Row, JComboBox.class);
        // The last text field of the row is the vertical max/std dev field.
        List<JTextField> Params = TestDialogs.Find(Row, JTextField.class);
        // The controls are edited on the event thread, and the wait ensures the values are set
        // before OK reads them.
        SwingUtilities.invokeAndWait(() -> {
            Distributions.get(1).setSelectedItem(STNoiseInjection.DISTRIBUTION.NORMAL);
            Params.get(Params.size() - 1).setText(StdDev);
        });
        // OK takes the values from the dialog and runs the three iterations.
        TheDialog.OKPressed();
        return TheMonteCarlo;
    }

    @Test
    public void SensitivityTesting() throws Exception {
        STMonteCarloHEMI Steady = RunWithSensitivity("0");
        // With a standard deviation of 0, all three iterations must reach the same log-likelihood.
        for (int i = 1; i < 3; i++) assertEquals(Steady.GetLogLikelihood(0), Steady.GetLogLikelihood(i), 1e-9);

        STMonteCarloHEMI Tested = RunWithSensitivity("0.2");
        // This checks that the dialog's choices reached the settings for the first covariate.
        assertEquals(STNoiseInjection.DISTRIBUTION.NORMAL, Tested.GetYSensitivityTestings(0).GetDistribution());
        assertEquals(0.2, Tested.GetYSensitivityTestings(0).GetParam2(), 0);
        double First = Tested.GetLogLikelihood(0);
        // At least one later iteration must differ from the first. Two random draws may happen to
        // coincide, but three are not required to.
        assertTrue(First != Tested.GetLogLikelihood(1) || First != Tested.GetLogLikelihood(2));
        for (int i = 0; i < 3; i++) {
            // Every noisy iteration differs from the noiseless model.
            assertNotEquals(Steady.GetLogLikelihood(0), Tested.GetLogLikelihood(i), 1e-9);
            double AUC = Tested.GetAUC(i);
            // The bound is looser than the noiseless case, because the moved control points
            // reshape the curve, but the model must still beat chance.
            assertTrue("AUC " + AUC, AUC > 0.5 && AUC <= 1);
        }
    }

    @Test
    public void ValidationDataSet() throws Exception {
        // validation points on the low (west) side, in a shapefile, opened by the program's own
        // shapefile reader (the user's default format for .shp)
        File Shapefile = new File(Files.createTempDirectory("validation").toFile(), "Validation.shp");
        STFileFormatter Format = new STShapefile().GetFileFormats(null)[0];
        // The global preferences are saved here so the finally block can put them back and they
        // don't leak into other tests.
        String[] Extensions = STPreferences.GetFileExtensionsWithDefaultFileFormats();
        STFileFormatter[] Formats = STPreferences.GetDefaultFileFormatsForExtensions();
        // The .shp extension is mapped to the program's shapefile format, both for the save below
        // and for the dialog's reader.
        STPreferences.SetFileExtensionsWithDefaultFileFormats(new String[]{"shp"});
        STPreferences.SetDefaultFileFormatsForExtensions(new STFileFormatter[]{Format});
        try {
            // The validation set is 10 points at x 0.5 to 2.5, on the low side.
            STFileManager.SaveToFile(Shapefile.getPath(), Points(10, 0.5));
            STMonteCarloHEMI TheMonteCarlo = MonteCarlo();
            // The HTML report is on for this test only.
            TheMonteCarlo.SetOutputHTML(true);
            STMonteCarloDialog TheDialog = new STMonteCarloDialog(null, false, TheMonteCarlo);
            TestDialogs.Show(TheDialog);
            // Every browse control still empty gets the shapefile path. The validation data set is
            // the one expected to be empty.
            for (STBrowseControl Path : TestDialogs.Find(TheDialog, STBrowseControl.class))
                if (Path.GetText().equals("")) Path.SetText(Shapefile.getPath());
            TheDialog.OKPressed();

            // All 10 validation points were read back from the file.
            assertEquals(10, TheMonteCarlo.GetValidationDataSet().GetNumFeatures());
            // the model still favours the east: scored on the western validation points it is poor
            for (int i = 0; i < 3; i++) assertTrue("AUC " + TheMonteCarlo.GetAUC(i), TheMonteCarlo.GetAUC(i) < 0.5);
            // the HTML report with its images
            assertTrue(new File(TheMonteCarlo.GetTempFolder(), "Results.html").exists());
            // The mean raster image is written at its web path under the temporary folder.
            assertTrue(new File(TheMonteCarlo.GetTempFolder(), STMonteCarlo.MeanRasterWebPath).exists());
        } finally {
            // The preferences are restored even when an assertion above fails.
            STPreferences.SetFileExtensionsWithDefaultFileFormats(Extensions);
            STPreferences.SetDefaultFileFormatsForExtensions(Formats);
        }
    }
}
