package com.ZalviVik.StreamFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.Base.STProcess;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Modeling.TestDialogs;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Settings.STValueControl;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The SAL menu's "SAL Tests" and "SAL Optimization": both rerun the model from the Settings.js
 * an earlier run saved in its output folder; the first compares the new discharges with that
 * run's Outtable.csv, the second scores a grid of depth factors by Nash-Sutcliffe efficiency.
 */
public class STSALTestsTest {

    /** Runs the valley model for its three days; returns the run's output folder. */
    private static File EarlierRun(File Folder) throws Exception {
        // Runs are made synchronous before starting, so Run returns only when the run is over and
        // the folder listing below finds its output.
        STProcess.SetGlobalAsynchronous(false);
        TestValley.NewRun(Folder).Run(false);
        // The temporary folder is new, so this one run's folder is the only Output_ entry.
        return Folder.listFiles((Dir, Name) -> Name.startsWith("Output_"))[0];
    }

    /** Column Index of the Outtable.csv rows. */
    private static double[] Column(File Output, int Index) throws Exception {
        String[] Lines = TestValley.Outtable(Output);
        // Row 0 is the header, so three days give four lines and three values.
        double[] Result = new double[Lines.length - 1];
        // Index is zero-based. The line is split on bare commas, with no quoting.
        for (int i = 1; i < Lines.length; i++) Result[i - 1] = Double.parseDouble(Lines[i].split(",")[Index]);
        return Result;
    }

    @After
    public void Restore() {
        // This runs after every test, even a failing one, so the .shp preference that NewRun
        // changed never carries over to the next test.
        TestValley.Restore();
    }

    @Test
    public void RerunComparesDischarges() throws Exception {
        File Folder = Files.createTempDirectory("saltests").toFile();
        // the earlier run's folder, renamed so the rerun's own output can't land in it
        File Old = new File(Folder, "Old");
        assertTrue(EarlierRun(Folder).renameTo(Old));
        // the saved modeled discharges (column 5) are made larger by 1, 3 and 2 m3/s
        String Path = new File(Old, "Outtable.csv").getPath();
        String[] Lines = STFileText.LoadLines(Path, -1, STFileText.CHARSET.ASCII);
        // There is one offset per data row, so the saved table must have exactly three rows.
        double[] Offsets = {1, 3, 2};
        for (int i = 1; i < Lines.length; i++) {
            String[] Tokens = Lines[i].split(",");
            Tokens[5] = Double.toString(Double.parseDouble(Tokens[5]) + Offsets[i - 1]);
            Lines[i] = String.join(",", Tokens);
        }
        STFileText.SaveLines(Path, Lines);

        STSALTests TheProcess = new STSALTests();
        STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
        TestDialogs.Show(TheDialog);
        TestDialogs.Find(TheDialog, STBrowseControl.class).get(0).SetText(Old.getPath());
        TheDialog.OKPressed();

        // the statistics window: the mean and standard deviation of the absolute residuals
        STSettingsDialog Results = null;
        // The results window is known only by its title prefix. If several match, the last one
        // wins.
        for (Window W : Window.getWindows())
            if (W instanceof STSettingsDialog && W.isShowing() && ((STSettingsDialog)W).getTitle().startsWith("Statistics for ")) Results = (STSettingsDialog)W;
        assertNotNull(Results);
        List<Double> Values = new ArrayList<>();
        for (STValueControl Value : TestDialogs.Find(Results, STValueControl.class))
            Values.add(Double.parseDouble(TestDialogs.Find(Value, JLabel.class).get(1).getText()));
        final Window Done = Results;
        // The window is disposed on the event thread so it is not picked up by later window
        // searches.
        SwingUtilities.invokeAndWait(() -> Done.dispose());
        // The residuals are 1, 3 and 2 with mean 2, and their squared deviations sum to 1 + 1 + 0
        // = 2. The population form gives sqrt(2 / 3) ≈ 0.8165.
        assertEquals(Math.sqrt(2.0 / 3), Values.get(0), 1e-6);  // StdDevOfResiduals
        assertEquals(2, Values.get(1), 1e-6);                   // MeanOfResiduals
        // The rerun has as many rows as the saved table, hence the exact zero.
        assertEquals(0, Values.get(2), 0);                      // LengthDifference
        assertEquals(3, Values.get(3), 0);                      // NumberOfEntries
    }

    @Test
    public void RerunKeepsSwitchedOffFlags() throws Exception {
        File Folder = Files.createTempDirectory("salflags").toFile();
        STProcess.SetGlobalAsynchronous(false);
        // the pressure gradient and K max for the top layer (both on by default) are switched off
        STStreamFlowRun TheRun = TestValley.NewRun(Folder);
        ((STSAL)TheRun.GetModel()).SetUsePresureGradient(false);
        ((STSAL)TheRun.GetModel()).SetUseKMaxForTopSubstrateLayer(false);
        TheRun.Run(false);

        // the rerun loads the run's Settings.js, as SAL Tests does
        STStreamFlowRun Rerun = new STStreamFlowRun();
        // This run was the folder's only one, so index 0 is its output.
        Rerun.LoadFromSTXFile(new File(TestValley.Outputs(Folder)[0], "Settings.js").getPath());
        // A false read back shows that Settings.js keeps flags switched off, not only those left
        // at their default.
        assertFalse(((STSAL)Rerun.GetModel()).GetUsePressureGradient());
        assertFalse(((STSAL)Rerun.GetModel()).GetUseKMaxForTopSoilLayer());
    }

    @Test
    public void OptimizationScoresNSE() throws Exception {
        File Folder = Files.createTempDirectory("salopt").toFile();
        File Earlier = EarlierRun(Folder);
        // the NSE of the earlier run, made with the default depth factors 40 and 2
        double[] Observed = Column(Earlier, 4), Modeled = Column(Earlier, 5);
        double Mean = 0, Errors = 0, Spread = 0;
        // Each observation is divided by n before adding, so the sum is already the mean.
        for (double O : Observed) Mean += O / Observed.length;
        // NSE = 1 - sum((O - M)^2) / sum((O - Mean)^2).
        for (int i = 0; i < Observed.length; i++) {
            Errors += Math.pow(Observed[i] - Modeled[i], 2);
            Spread += Math.pow(Observed[i] - Mean, 2);
        }

        STSALOptimization TheProcess = new STSALOptimization();
        TheProcess.SetProgressDialogEnabled(false);
        STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
        TestDialogs.Show(TheDialog);
        TestDialogs.Find(TheDialog, STBrowseControl.class).get(0).SetText(new File(Earlier, "Settings.js").getPath());
        // Factor 1: 40 and 400; Factor 2: 2
        String[] Factors = {"40", "2", "360", "2", "1", "1"};
        List<STTextFieldControl> Fields = TestDialogs.Find(TheDialog, STTextFieldControl.class);
        for (int i = 0; i < 6; i++) Fields.get(i).SetText(Factors[i]);
        // The optimization reports its scores on standard output, so the output is captured here.
        // The finally block restores System.out even if OK throws.
        PrintStream Out = System.out;
        ByteArrayOutputStream Printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(Printed, true));
        try {
            TheDialog.OKPressed();
        } finally {
            System.setOut(Out);
        }

        // one line per factor pair: indices, factors, NSE
        List<String[]> Rows = new ArrayList<>();
        // Only lines that start with two indices are score rows. Each splits into indices, factor
        // 1, factor 2 and NSE.
        for (String Line : Printed.toString().split("\n")) if (Line.matches("\\d+, \\d+, .*")) Rows.add(Line.split(", "));
        // The whole printout is the failure message, so a wrong row count shows what was printed.
        assertEquals(Printed.toString(), 2, Rows.size());
        assertEquals(40, Double.parseDouble(Rows.get(0)[2]), 0);
        assertEquals(400, Double.parseDouble(Rows.get(1)[2]), 0);
        assertEquals(2, Double.parseDouble(Rows.get(1)[3]), 0);
        // The first pair equals the earlier run's factors, so its NSE must match the one computed
        // above.
        assertEquals(1 - Errors / Spread, Double.parseDouble(Rows.get(0)[4]), 1e-6);
        // deeper water moves faster sideways: another fit
        assertTrue(Double.parseDouble(Rows.get(0)[4]) != Double.parseDouble(Rows.get(1)[4]));
        // each run, the earlier one and the two of the optimization, keeps its own output folder
        assertEquals(3, Folder.listFiles((Dir, Name) -> Name.startsWith("Output_")).length);
    }
}
