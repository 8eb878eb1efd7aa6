package com.ZalviVik.Modeling;

import static org.junit.Assert.assertArrayEquals;

import com.ZalviVik.Base.STProcess;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * The SAL menu's "Fix Time Interval Data": the settings dialog is filled in and OK runs the
 * process, which inserts the missing 15 minute row and interpolates the blank values.
 */
public class STFixIntervalDataTest {

    /** The rows under "Date,Discharge" fixed to 15 minutes through the dialog; the output file's path. */
    static String FixTo15Minutes(String... Rows) throws Exception {
        // Each call writes to its own temporary folder, so the tests never read each other's
        // output.
        File Folder = Files.createTempDirectory("fix").toFile();
        String In = new File(Folder, "in.csv").getPath(), Out = new File(Folder, "out.csv").getPath();
        Files.write(new File(In).toPath(), ("Date,Discharge\n" + String.join("\n", Rows)).getBytes());

        // The output file is read as soon as this returns, so the process has to run to the end
        // inside OKPressed rather than in the background.
        STProcess.SetGlobalAsynchronous(false);
        STFixIntervalData TheProcess = new STFixIntervalData();
        TheProcess.SetProgressDialogEnabled(false);
        STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
        TestDialogs.Show(TheDialog);
        // The first browse control is the input file and the second the output file, in the order
        // the dialog lays them out.
        List<STBrowseControl> Paths = TestDialogs.Find(TheDialog, STBrowseControl.class);
        Paths.get(0).SetText(In);
        Paths.get(1).SetText(Out);
        // The interval in minutes is the dialog's first text field.
        TestDialogs.Find(TheDialog, STTextFieldControl.class).get(0).SetText("15");
        TheDialog.OKPressed();
        return Out;
    }

    @Test
    public void FillsGapsAndBlanks() throws Exception {
        String Out = FixTo15Minutes("01/01/2020 00:00,10", "01/01/2020 00:15,", "01/01/2020 00:30,16", "01/01/2020 01:00,20");

        String[] Lines = STFileText.LoadLines(Out, -1, STFileText.CHARSET.ASCII);
        // One value per data row; the header line is skipped.
        double[] Values = new double[Lines.length - 1];
        for (int i = 1; i < Lines.length; i++) Values[i - 1] = Double.parseDouble(Lines[i].split(",")[1]);
        // 00:15 and the inserted 00:45 are linear between their neighbours
        assertArrayEquals(new double[]{10, 13, 16, 18, 20}, Values, 1e-9);
    }

    @Test(timeout = 60000)
    public void BlankFirstValue() throws Exception {
        String Out = FixTo15Minutes("01/01/2020 00:00,", "01/01/2020 00:15,12", "01/01/2020 00:30,16");

        // the blank before the first value takes that value
        String[] Lines = STFileText.LoadLines(Out, -1, STFileText.CHARSET.ASCII);
        // Values come back written as doubles, so 12 reads "12.0"; the dates are kept as given.
        assertArrayEquals(new String[]{"Date,Discharge", "01/01/2020 00:00,12.0", "01/01/2020 00:15,12.0", "01/01/2020 00:30,16.0"}, Lines);
    }
}
