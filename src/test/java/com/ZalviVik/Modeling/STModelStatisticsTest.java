package com.ZalviVik.Modeling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.App.STPreferences;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.TestRasters;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STValueControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The habitat-model statistics on an occurrence layer: "AIC, AICc, BIC..." scores a habitat
 * raster by the log likelihood of the occurrences, "Receiver Operator Curve..." finds the area
 * under the ROC curve, "Threshold..." cuts the habitat raster where it keeps a percentage of the
 * occurrences, "R Regression Models..." writes the samples, the predictors and the R script,
 * then starts Rscript, and "Maxent..." writes the samples and the predictor grids, then starts
 * maxent.jar (neither program is here); "Maxent Lambdas Info..." counts a lambdas file's
 * coefficients by feature type.
 */
public class STModelStatisticsTest {

    /** Occurrences at the given points, with a Response column. */
    private static STLayerPoint Points(double[][] XYs, double[] Responses) throws Exception {
        STLayerPoint Occurrences = new STLayerPoint();
        STTable Table = new STTable();
        Table.InsertColumn(0, STColumn.COLUMN_TYPE.DOUBLE, "Response");
        Occurrences.SetTable(Table);
        Occurrences.SetNumFeatures(XYs.length);
        for (int i = 0; i < XYs.length; i++) {
            Occurrences.SetPoint(i, XYs[i][0], XYs[i][1]);
            Table.SetCell(i, 0, Double.valueOf(Responses[i]));
        }
        Occurrences.SetName("Occurrences");
        return Occurrences;
    }

    /** The label of each value control in the container, with its value. */
    private static Map<String, Double> Values(Container Parent) {
        Map<String, Double> Result = new HashMap<>();
        for (STValueControl Value : TestDialogs.Find(Parent, STValueControl.class)) {
            List<JLabel> Labels = TestDialogs.Find(Value, JLabel.class);
            Result.put(Labels.get(0).getText().trim(), Double.parseDouble(Labels.get(1).getText()));
        }
        return Result;
    }

    @Test
    public void AICcOfHabitatRaster() throws Exception {
        STProcess.SetGlobalAsynchronous(false);
        // habitat 1, 3, 4 and 0 (of 8): probabilities 1/8, 3/8, 1/2 and 0; one point lies outside
        STLayerRaster Habitat = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{1, 3}, {4, 0}}));
        Habitat.SetName("Habitat");
        STAICC TheProcess = new STAICC();
        TheProcess.SetProgressDialogEnabled(false);
        TheProcess.SetInput(0, Points(new double[][]{{0.5, 1.5}, {1.5, 1.5}, {0.5, 0.5}, {1.5, 0.5}, {5, 5}}, new double[5]));
        TheProcess.SetInput(1, Habitat);
        STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
        TestDialogs.Show(TheDialog);
        TestDialogs.Field(TheDialog, "Num Parameters").SetText("1");
        TheDialog.OKPressed();

        Window Results = null;
        for (Window W : Window.getWindows())
            if (W instanceof STSettingsDialog && W.isShowing() && "AICC for Occurrences, Habitat".equals(((STSettingsDialog)W).getTitle())) Results = W;
        assertNotNull(Results);
        Map<String, Double> Values = Values(Results);
        final Window Done = Results;
        SwingUtilities.invokeAndWait(() -> Done.dispose());
        // the zero probability counts as the smallest double
        double LogLikelihood = Math.log(1 / 8.0) + Math.log(3 / 8.0) + Math.log(0.5) + Math.log(Double.MIN_VALUE);
        assertEquals(4, Values.get("Number of Samples:"), 0);
        assertEquals(8, Values.get("Sum:"), 1e-6);
        assertEquals(LogLikelihood, Values.get("LogLikelihood:"), 1e-6);
        assertEquals(2 - 2 * LogLikelihood, Values.get("AIC:"), 1e-6);
        assertEquals(2 - 2 * LogLikelihood + 2.0 * 1 * 2 / (4 - 1 - 1), Values.get("AICC:"), 1e-6);
        assertEquals(-2 * LogLikelihood + Math.log(4), Values.get("BIC:"), 1e-6);
    }

    @Test
    public void RRegressionStartsRscript() throws Exception {
        STReport.SetCommandLineOutput(true);
        STProcess.SetGlobalAsynchronous(false);
        String OldTemp = STPreferences.GetTempFolder();
        // the default temporary folder is usable where APPDATA is not set
        assertTrue(OldTemp, new File(OldTemp).isDirectory());
        File Temp = Files.createTempDirectory("rmodel").toFile();
        STPreferences.SetTempFolder(Temp.getPath());
        try {
            STLayerRaster Predictor = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{1, 2}, {3, 4}}));
            Predictor.SetName("Elevation");
            STRModel TheProcess = new STRModel();
            TheProcess.SetProgressDialogEnabled(false);
            TheProcess.SetInput(0, Points(new double[][]{{0.5, 1.5}, {1.5, 0.5}}, new double[]{10, 40}));
            TheProcess.SetInput(1, Predictor);
            TheProcess.SetOutput(0, new STLayerRaster());
            STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
            TestDialogs.Show(TheDialog);
            String Rscript = new File(Temp, "R/bin/Rscript").getPath();
            TestDialogs.Find(TheDialog, STBrowseControl.class).get(0).SetText(Rscript);
            String Error = "";
            try {
                TheDialog.OKPressed();
            } catch (Exception e) {
                Error = e.getMessage();
            }
            // Rscript isn't installed: starting it is as far as the run goes
            assertTrue(Error, Error.contains(Rscript));

            // the samples: the response with the predictor under each point; the predictors per cell
            assertArrayEquals(new String[]{"X,Y,R,B0", "0.5,1.5,10.0,1.0", "1.5,0.5,40.0,4.0"},
                STFileText.LoadLines(new File(Temp, "Samples.csv").getPath(), -1, STFileText.CHARSET.ASCII));
            assertArrayEquals(new String[]{"X,Y,B0", "0,0,1.0", "1,0,2.0", "0,1,3.0", "1,1,4.0"},
                STFileText.LoadLines(new File(Temp, "Predictors.csv").getPath(), -1, STFileText.CHARSET.ASCII));
            // the script fits the default GAM of the response on the predictor
            String Script = STFileText.LoadString(new File(Temp, "Script.R").getPath());
            assertTrue(Script, Script.contains("model=gam(R~s(B0),data=SampleData,family=gaussian())"));
            assertTrue(Script, Script.contains("read.table(\"" + Temp.getPath() + "/Samples.csv\""));
        } finally {
            STPreferences.SetTempFolder(OldTemp);
        }
    }

    @Test
    public void ReceiverOperatorCurve() throws Exception {
        STProcess.SetGlobalAsynchronous(false);
        // the two occurrences are in the two best of four cells
        STROC TheProcess = new STROC();
        TheProcess.SetProgressDialogEnabled(false);
        TheProcess.SetInput(0, Points(new double[][]{{2.5, 0.5}, {3.5, 0.5}}, new double[2]));
        TheProcess.SetInput(1, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{1, 2, 3, 4}})));
        STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
        TestDialogs.Show(TheDialog);
        for (JButton B : TestDialogs.Find(TheDialog, JButton.class))
            if ("Find".equals(B.getText())) SwingUtilities.invokeAndWait(() -> B.doClick());
        String AUC = null;
        for (JLabel Label : TestDialogs.Find(TheDialog, JLabel.class)) if (Label.getText().startsWith("AUC: ")) AUC = Label.getText();
        SwingUtilities.invokeAndWait(() -> TheDialog.dispose());
        // the curve (area, occurrences) runs (0.25, 0.5), (0.5, 1), (0.75, 1), (1, 1)
        assertEquals("AUC: 0.75", AUC);
        assertArrayEquals(new double[]{1, 0.75, 0.5, 0.25}, TheProcess.GetProportionSampleAreaInModel(), 1e-12);
        assertArrayEquals(new double[]{1, 1, 1, 0.5}, TheProcess.GetProportionOccurrencesInModel(), 1e-12);
    }

    @Test
    public void ThresholdKeepsPercentOfOccurrences() throws Exception {
        STProcess.SetGlobalAsynchronous(false);
        double[][] Values = {{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}};
        STRasterThreshold TheProcess = new STRasterThreshold();
        TheProcess.SetProgressDialogEnabled(false);
        TheProcess.SetInput(0, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, Values)));
        // occurrences on the cells of 2, 5, 6, 7, 8 and 9
        TheProcess.SetInput(1, Points(new double[][]{{2.5, 0.5}, {5.5, 0.5}, {6.5, 0.5}, {7.5, 0.5}, {8.5, 0.5}, {9.5, 0.5}}, new double[6]));
        // the output goes into the scene, as from the layer's menu
        TheProcess.SetOutputHost(0, new STScene(), null);
        STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
        TestDialogs.Show(TheDialog);
        TestDialogs.Field(TheDialog, "Percent Included").SetText("50");
        TheDialog.OKPressed();
        // half of the occurrences (7, 8 and 9) are at or above the threshold
        assertArrayEquals(new double[]{0, 0, 0, 0, 0, 0, 0, 1, 1, 1}, TestRasters.Values(((STLayerRaster)TheProcess.GetOutput(0)).GetRaster())[0], 0);
    }

    /** The Layers tab's Layer Settings, with only the named layer checked as categorical, then OK. */
    private static void ChooseCategorical(STSettingsDialog TheDialog, String Name) throws Exception {
        ChooseCategorical(TheDialog, Name, false);
    }

    // With CancelImport, Import is pressed in Layer Options and its file chooser cancelled first
    private static void ChooseCategorical(STSettingsDialog TheDialog, String Name, boolean CancelImport) throws Exception {
        for (JButton B : TestDialogs.Find(TheDialog, JButton.class))
            if ("Layer Settings".equals(B.getText())) SwingUtilities.invokeAndWait(() -> B.doClick());
        STSettingsDialog Options = TestDialogs.Showing("Layer Options");
        if (CancelImport) {
            TestDialogs.Press(Options, "Import");
            TestDialogs.CancelFileChooser();
        }
        for (JCheckBox Box : TestDialogs.Find(Options, JCheckBox.class)) Box.setSelected(Name.equals(Box.getText()));
        Options.OKPressed();
    }

    @Test
    public void MaxentStartsMaxent() throws Exception {
        STReport.SetCommandLineOutput(true);
        STProcess.SetGlobalAsynchronous(false);
        File Folder = Files.createTempDirectory("maxent").toFile();
        File Temp = new File(Folder, "Temp"), MaxentFolder = new File(Folder, "Maxent");
        Temp.mkdir();
        MaxentFolder.mkdir();
        STLayerRaster Predictor = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{1, 2}, {3, 4}}));
        Predictor.SetName("Elevation");
        STLayerRaster Cover = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{1, 1}, {2, 2}}));
        Cover.SetName("Land Cover");
        String[] Errors = new String[2];
        for (int Run = 0; Run < 2; Run++) {
            STMaxent TheProcess = new STMaxent();
            TheProcess.SetProgressDialogEnabled(false);
            TheProcess.SetInput(0, Points(new double[][]{{0.5, 1.5}, {1.5, 0.5}, {9, 9}}, new double[3]));
            TheProcess.SetInput(1, Predictor);
            TheProcess.SetInput(2, Cover);
            TheProcess.SetOutput(0, new STLayerRaster());
            STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
            TestDialogs.Show(TheDialog);
            // the land cover is checked as categorical under the Layers tab's Layer Settings
            ChooseCategorical(TheDialog, "Land Cover");
            List<STBrowseControl> Paths = TestDialogs.Find(TheDialog, STBrowseControl.class);
            Paths.get(0).SetText(Temp.getPath());
            Paths.get(1).SetText(MaxentFolder.getPath());
            TestDialogs.Field(TheDialog, "Number of Runs").SetText("1");
            TestDialogs.Field(TheDialog, "Start Regularization").SetText("2");
            try {
                TheDialog.OKPressed();
            } catch (Exception e) {
                Errors[Run] = e.getMessage();
            }
            // the second time maxent.jar is there (an empty one)
            Files.write(new File(MaxentFolder, "maxent.jar").toPath(), new byte[0]);
        }
        assertTrue(Errors[0], Errors[0].startsWith("Sorry, Maxent could not be found in " + MaxentFolder.getPath()));

        // the occurrences on the predictor grid (the one outside it is left out) and the grid as ASCII
        assertArrayEquals(new String[]{"Species,X,Y", "Test,0.5,1.5", "Test,1.5,0.5"},
            STFileText.LoadLines(new File(Temp, "Samples.csv").getPath(), -1, STFileText.CHARSET.ASCII));
        assertTrue(new File(Temp, "Layers/Elevation_0.asc").exists());
        assertTrue(new File(Temp, "Layers/Land_Cover_1.asc").exists());
        // the command that started Maxent with the regularization value; the empty jar gives no lambdas
        String Command = STFileText.LoadString(new File(Temp, "Command.bat").getPath()).trim();
        assertTrue(Command, Command.startsWith("java -Xmx") && Command.contains("-jar " + new File(MaxentFolder, "maxent.jar").getPath()));
        assertTrue(Command, Command.contains("samplesfile=" + new File(Temp, "Samples.csv").getPath() + " ")
            && Command.contains("betamultiplier=2.0 ") && Command.endsWith("autorun"));
        // the categorical layer is named as its file is
        assertTrue(Command, Command.contains(" togglelayertype=Land_Cover_1 ") && !Command.contains("=Elevation_0"));
        assertEquals("Sorry, there was a problem accessing the lambdas file.", Errors[1]);
    }

    // Maxent run from folders whose names hold spaces, as user profile folders often do
    @Test
    public void MaxentRunsFromFoldersWithSpaces() throws Exception {
        File Folder = Files.createTempDirectory("maxent").toFile();
        File Temp = new File(Folder, "My Temp"), MaxentFolder = new File(Folder, "Maxent 3.4");
        Temp.mkdir();
        MaxentFolder.mkdir();
        STMaxent TheProcess = RunStandIn(Temp, MaxentFolder, "2", "2");

        // Maxent got each path whole and its prediction grid came back as the output
        File Output = new File(Temp, "Output_Regularization_2_0");
        List<String> Arguments = Files.readAllLines(new File(Output, "Arguments.txt").toPath());
        assertTrue(Arguments.toString(), Arguments.contains("environmentallayers=" + new File(Temp, "Layers").getPath())
            && Arguments.contains("samplesfile=" + new File(Temp, "Samples.csv").getPath())
            && Arguments.contains("outputdirectory=" + Output.getPath()) && Arguments.contains("autorun"));
        assertArrayEquals(new double[]{1, 2}, TestRasters.Values(((STLayerRaster)TheProcess.GetOutput(0)).GetRaster())[0], 0);
    }

    // One run of Maxent gives its prediction, with no other outputs to clear
    @Test
    public void MaxentWithOneRunGivesItsPrediction() throws Exception {
        STMaxent TheProcess = RunStandIn(Files.createTempDirectory("maxent").toFile(), Files.createTempDirectory("maxentjar").toFile(), "1", "1.0");
        assertArrayEquals(new double[]{1, 2}, TestRasters.Values(((STLayerRaster)TheProcess.GetOutput(0)).GetRaster())[0], 0);
    }

    /**
     * Maxent on two points and an Elevation grid, its output going into a scene as from the layer's
     * menu, run by OK in its dialog with the stand-in maxent.jar written into MaxentFolder.
     */
    private static STMaxent RunStandIn(File Temp, File MaxentFolder, String Runs, String StartRegularization) throws Exception {
        STReport.SetCommandLineOutput(true);
        STProcess.SetGlobalAsynchronous(false);
        FakeMaxent.Write(MaxentFolder);
        STLayerRaster Predictor = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{1, 2}, {3, 4}}));
        Predictor.SetName("Elevation");
        STMaxent TheProcess = new STMaxent();
        TheProcess.SetProgressDialogEnabled(false);
        TheProcess.SetInput(0, Points(new double[][]{{0.5, 1.5}, {1.5, 0.5}}, new double[2]));
        TheProcess.SetInput(1, Predictor);
        TheProcess.SetOutputHost(0, new STScene(), null);
        STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
        TestDialogs.Show(TheDialog);
        List<STBrowseControl> Paths = TestDialogs.Find(TheDialog, STBrowseControl.class);
        Paths.get(0).SetText(Temp.getPath());
        Paths.get(1).SetText(MaxentFolder.getPath());
        TestDialogs.Field(TheDialog, "Number of Runs").SetText(Runs);
        TestDialogs.Field(TheDialog, "Start Regularization").SetText(StartRegularization);
        TheDialog.OKPressed();
        return TheProcess;
    }

    // A predictor added to the list after Layer Settings is left continuous, and the layer list of
    // Layer Settings is rebuilt once after a cancelled Import there
    @Test
    public void MaxentTakesAPredictorAddedAfterLayerSettings() throws Exception {
        STReport.SetCommandLineOutput(true);
        STProcess.SetGlobalAsynchronous(false);
        File Folder = Files.createTempDirectory("maxent").toFile();
        File Temp = new File(Folder, "Temp"), MaxentFolder = new File(Folder, "Maxent");
        Temp.mkdir();
        MaxentFolder.mkdir();
        Files.write(new File(MaxentFolder, "maxent.jar").toPath(), new byte[0]);
        STLayerRaster Cover = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{1, 1}, {2, 2}}));
        Cover.SetName("Land Cover");
        STMaxent TheProcess = new STMaxent();
        TheProcess.SetProgressDialogEnabled(false);
        TheProcess.SetInput(0, Points(new double[][]{{0.5, 1.5}, {1.5, 0.5}}, new double[2]));
        TheProcess.SetInput(1, Cover);
        TheProcess.SetOutput(0, new STLayerRaster());
        STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
        TestDialogs.Show(TheDialog);
        ChooseCategorical(TheDialog, "Land Cover", true);
        // then the elevation goes into the Predictors list
        STLayerRaster Predictor = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{1, 2}, {3, 4}}));
        Predictor.SetName("Elevation");
        ((DefaultListModel)TestDialogs.Find(TheDialog, JList.class).get(0).getModel()).addElement(Predictor);
        List<STBrowseControl> Paths = TestDialogs.Find(TheDialog, STBrowseControl.class);
        Paths.get(0).SetText(Temp.getPath());
        Paths.get(1).SetText(MaxentFolder.getPath());
        TestDialogs.Field(TheDialog, "Number of Runs").SetText("1");
        String Error = null;
        try {
            TheDialog.OKPressed();
        } catch (Exception e) {
            Error = e.getMessage();
        }
        assertEquals("Sorry, there was a problem accessing the lambdas file.", Error);
        String Command = STFileText.LoadString(new File(Temp, "Command.bat").getPath()).trim();
        assertTrue(Command, Command.contains(" togglelayertype=Land_Cover_0 ") && !Command.contains("=Elevation_1"));
    }

    @Test
    public void MaxentLambdasInfo() throws Exception {
        STProcess.SetGlobalAsynchronous(false);
        File Lambdas = new File(Files.createTempDirectory("lambdas").toFile(), "Test.lambdas");
        // one feature of each type, then Maxent's four closing lines
        Files.write(Lambdas.toPath(), String.join("\n", "elev, 1.5, 0.0, 4.0", "elev^2, 0.2, 0.0, 16.0",
            "elev*slope, 0.1, 0.0, 8.0", "(2.5<elev), 0.3, 0.0, 1.0", "'elev, 0.4, 1.0, 4.0", "`elev, 0.5, 0.0, 3.0",
            "linearPredictorNormalizer, 1.2", "densityNormalizer, 30.1", "numBackgroundPoints, 10000", "entropy, 8.1").getBytes());
        STMaxentLambdas TheProcess = new STMaxentLambdas();
        TheProcess.SetProgressDialogEnabled(false);
        STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
        TestDialogs.Show(TheDialog);
        TestDialogs.Find(TheDialog, STBrowseControl.class).get(0).SetText(Lambdas.getPath());
        TheDialog.OKPressed();

        Window Results = null;
        for (Window W : Window.getWindows())
            if (W instanceof STSettingsDialog && W.isShowing() && "Maxent Lambdas File".equals(((STSettingsDialog)W).getTitle())) Results = W;
        assertNotNull(Results);
        Map<String, Double> Counts = Values(Results);
        final Window Done = Results;
        SwingUtilities.invokeAndWait(() -> Done.dispose());
        assertEquals(15, Counts.get("Total Number of Coefficients:"), 0);
        assertEquals(1, Counts.get("Number of Linear Features:"), 0);
        assertEquals(2, Counts.get("Number of Threshold Features:"), 0);
        assertEquals(3, Counts.get("Number of Quadratic Features:"), 0);
        assertEquals(3, Counts.get("Number of Product Features:"), 0);
        assertEquals(3, Counts.get("Number of ForwardHinge Features:"), 0);
        assertEquals(3, Counts.get("Number of BackwardHinge Features:"), 0);
    }
}
