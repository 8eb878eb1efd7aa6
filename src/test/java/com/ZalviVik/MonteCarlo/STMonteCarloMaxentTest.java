/*
 * Tests for STMonteCarloMaxent that drive it through its dialogs rather than its setters alone.
 * The first test builds a temporary folder tree whose names contain spaces, writes a Maxent
 * program into one folder with FakeMaxent, and trains on a one-layer predictor. It then points the
 * dialog at that folder and presses OK. Afterwards it reads the Arguments.txt left in Output_0 and
 * the model's AUC. The second test opens the covariate dialog on the Swing event thread, cancels
 * an Import in its Layer Settings, ticks a layer and checks the model's categorical flags.
 */
package com.ZalviVik.MonteCarlo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Modeling.FakeMaxent;
import com.ZalviVik.Modeling.TestDialogs;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.TestRasters;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STTable;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Monte Carlo Maxent's settings dialog runs Maxent (here a stand-in that notes its arguments) for
 * each iteration and scores the prediction grid it writes.
 */
public class STMonteCarloMaxentTest {

    // the temp and Maxent folders' names hold spaces, as user profile folders often do
    @Test
    public void RunsMaxentFromFoldersWithSpaces() throws Exception {
        STReport.SetCommandLineOutput(true);
        // The assertions right after OKPressed read the run's output files, so processes are set
        // to run synchronously before the model is built.
        STProcess.SetGlobalAsynchronous(false);
        File Folder = Files.createTempDirectory("mc").toFile();
        File Temp = new File(Folder, "My Temp"), MaxentFolder = new File(Folder, "Maxent 3.4");
        MaxentFolder.mkdir();
        FakeMaxent.Write(MaxentFolder);
        double[][] Values = new double[10][10];
        // Each cell holds its column index, so the predictor rises from 0 at the left to 9 at the
        // right and does not change down a column.
        for (int y = 0; y < 10; y++) for (int x = 0; x < 10; x++) Values[y][x] = x;
        STLayerRaster Predictor = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, Values));
        Predictor.SetName("Elevation");
        STLayerPoint Occurrences = new STLayerPoint();
        Occurrences.SetTable(new STTable());
        Occurrences.SetNumFeatures(20);
        // The occurrences take x of 7.5, 8.5 or 9.5 (i % 3) and y from 0.5 to 9.5 (i % 10), so
        // they all sit where the predictor is highest, and a working run should rank them above
        // the background.
        for (int i = 0; i < 20; i++) Occurrences.SetPoint(i, 7.5 + (i % 3), (i % 10) + 0.5);

        STMonteCarloMaxent TheModel = new STMonteCarloMaxent();
        TheModel.SetProgressDialogEnabled(false);
        TheModel.SetOccurrences(Occurrences);
        TheModel.SetInput(0, Predictor);
        // With one iteration and all points used for training, GetAUC(0) is the score of the only
        // run.
        TheModel.SetNumIterations(1);
        TheModel.SetPercentTraining(100);
        // HTML output, the browser and the uncertainty map are switched off so the run opens
        // nothing beyond the dialog.
        TheModel.SetOutputHTML(false);
        TheModel.SetOpenBrowserWithResults(false);
        TheModel.SetSendUncertaintyMapToScene(false);
        // The temp folder "My Temp" has a space in its name, so every path the model builds under
        // it has one too.
        TheModel.SetTempFolder(Temp.getPath());
        STSettingsDialog TheDialog = TheModel.NewSettingsDialog(null, false, true);
        TestDialogs.Show(TheDialog);
        // the Maxent tab's Maxent Folder
        List<STBrowseControl> Paths = TestDialogs.Find(TheDialog, STBrowseControl.class);
        // Only a browse control still showing this default text is repointed, at the Maxent folder
        // whose name contains a space.
        for (STBrowseControl Path : Paths)
            if (Path.GetText().equals("E:/ProjectsMaxent/")) Path.SetText(MaxentFolder.getPath());
        TheDialog.OKPressed();

        // Maxent got each path whole, and its grid was scored
        File Output = new File(Temp, "Output_0");
        List<String> Arguments = Files.readAllLines(new File(Output, "Arguments.txt").toPath());
        // Each argument must match a whole line that holds the full path, so a path split at its
        // space would fail here; the list is printed if it does.
        assertTrue(Arguments.toString(), Arguments.contains("environmentallayers=" + new File(Temp, "Layers").getPath())
            && Arguments.contains("samplesfile=" + new File(Temp, "Samples.csv").getPath())
            && Arguments.contains("outputdirectory=" + Output.getPath()) && Arguments.contains("autorun"));
        assertTrue("AUC " + TheModel.GetAUC(0), TheModel.GetAUC(0) > 0.7);
    }

    // The wizard's Layer Settings keep the ticked layer after Import there was cancelled
    @Test
    public void LayerSettingsAfterACancelledImport() throws Exception {
        STReport.SetCommandLineOutput(true);
        STLayerRaster Predictor = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{1, 1}, {2, 2}}));
        Predictor.SetName("Land Cover");
        STScene TheScene = new STScene();
        TheScene.InsertContentAtStart(Predictor);
        STMonteCarloMaxent TheModel = new STMonteCarloMaxent();
        TheModel.SetInput(0, Predictor);
        // The one-element array lets the lambda run on the event thread set the dialog that this
        // thread then uses.
        STMaxentCovariateDialog[] Inputs = {null};
        SwingUtilities.invokeAndWait(() -> Inputs[0] = new STMaxentCovariateDialog(null, true, TheModel));
        Inputs[0].SetInputHost(0, TheScene);
        // Showing is queued rather than waited for, so this thread can go on to press the dialog's
        // buttons while it is up.
        SwingUtilities.invokeLater(() -> Inputs[0].setVisible(true));
        TestDialogs.Press(TestDialogs.Showing("Inputs"), "Layer Settings");
        STSettingsDialog Options = TestDialogs.Showing("Layer Options");
        TestDialogs.Press(Options, "Import");
        // Cancelling the chooser is the case under test: Layer Settings must still work after an
        // Import that loaded nothing.
        TestDialogs.CancelFileChooser();
        // Only the box labelled with the predictor's name is ticked; every other box is cleared.
        for (JCheckBox Box : TestDialogs.Find(Options, JCheckBox.class)) Box.setSelected("Land Cover".equals(Box.getText()));
        try {
            // OKPressed runs on the event thread, and its checked exception is rethrown wrapped so
            // that invokeAndWait reports it.
            SwingUtilities.invokeAndWait(() -> { try { Options.OKPressed(); } catch (Exception e) { throw new RuntimeException(e); } });
            // One input layer, so the flags array has one entry, and it must be true for the
            // ticked layer.
            assertArrayEquals(new boolean[]{true}, TheModel.GetLayersAreCategorical());
        } finally {
            // Both dialogs are disposed even when the assertion fails, so no window outlives the
            // test.
            SwingUtilities.invokeAndWait(() -> { Options.dispose(); Inputs[0].dispose(); });
        }
    }

}
