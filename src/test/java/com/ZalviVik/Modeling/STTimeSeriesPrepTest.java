/*
 * These tests drive each time-series preparation process through its Swing settings dialog as a
 * user would. Each test writes a small input file to a temporary folder and opens the dialog,
 * either from a menu item or straight from a process. It fills the browse controls, fields and
 * combo boxes found through TestDialogs, calls OKPressed and reads the output back as ASCII lines.
 * Both dialog helpers turn global asynchronous mode off before opening, and every test reads its
 * output right after OKPressed returns. Result dialogs that appear are found by their title and
 * disposed.
 */
package com.ZalviVik.Modeling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.Base.STProcess;
import com.ZalviVik.BlueSpray.STMenu_StreamFlow;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextAreaControl;
import com.ZalviVik.Settings.STValueControl;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The time-series preparation transforms, each through its settings dialog (from the SAL menu,
 * but for the older tools): inserting blank rows for missing days, compressing time steps (an
 * older tool), VELMA results to discharge in CFS, and daily data (or, in an older tool, weather
 * and discharge files) to VELMA driver files.
 */
public class STTimeSeriesPrepTest {

    /**
     * Opens a process's own settings dialog without going through the menu, with global
     * asynchronous mode and the process's progress dialog both turned off, then shows it on the
     * event thread.
     */
    private static STSettingsDialog Dialog(STProcess TheProcess) throws Exception {
        STProcess.SetGlobalAsynchronous(false);
        TheProcess.SetProgressDialogEnabled(false);
        STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
        TestDialogs.Show(TheDialog);
        return TheDialog;
    }

    /** The settings dialog that the SAL menu's item opens. */
    private static STSettingsDialog MenuDialog(String Text) throws Exception {
        STProcess.SetGlobalAsynchronous(false);
        // Snapshot of the open windows before the click, so the search below returns only a dialog
        // that this menu item newly opened, not one left over from an earlier test.
        List<Window> Before = Arrays.asList(Window.getWindows());
        STMenu_StreamFlow Menu = new STMenu_StreamFlow();
        // Every item whose text matches exactly is clicked on the event thread, and invokeAndWait
        // blocks until the click handler returns; null entries are skipped.
        for (int i = 0; i < Menu.getItemCount(); i++)
            if (Menu.getItem(i) != null && Text.equals(Menu.getItem(i).getText())) SwingUtilities.invokeAndWait(Menu.getItem(i)::doClick);
        for (Window W : Window.getWindows())
            if (W instanceof STSettingsDialog && W.isShowing() && !Before.contains(W)) return (STSettingsDialog)W;
        // Fails with the item's text when no new, showing settings dialog appeared.
        throw new AssertionError("No dialog from " + Text);
    }

    private static String[] Lines(File TheFile) throws Exception {
        // All output checks go through this reader, so every comparison uses the same ASCII line
        // split.
        return STFileText.LoadLines(TheFile.getPath(), -1, STFileText.CHARSET.ASCII);
    }

    @Test
    public void InsertBlankLinesForMissingDays() throws Exception {
        File Folder = Files.createTempDirectory("blank").toFile();
        File In = new File(Folder, "in.csv"), Out = new File(Folder, "out.csv");
        // 01/03 is missing; a repeated 01/02 comes after 01/04
        Files.write(In.toPath(), String.join("\n", "Date,Precip,TempMean", "01/01/2020,1,5", "01/02/2020,2,6",
            "01/04/2020,4,8", "01/02/2020,9,9", "01/05/2020,5,9").getBytes());
        // The menu text must match the item's label exactly, or MenuDialog throws.
        STSettingsDialog TheDialog = MenuDialog("Insert Blank Lines For Missing Days In Time Series");
        // Browse controls come back in the order the panel added them: index 0 is the input file
        // and index 1 the output file.
        List<STBrowseControl> Paths = TestDialogs.Find(TheDialog, STBrowseControl.class);
        Paths.get(0).SetText(In.getPath());
        Paths.get(1).SetText(Out.getPath());
        // The JComboBox sits inside the first STComboBoxControl; the selection is made on the
        // event thread.
        JComboBox Interval = TestDialogs.Find(TestDialogs.Find(TheDialog, STComboBoxControl.class).get(0), JComboBox.class).get(0);
        SwingUtilities.invokeAndWait(() -> Interval.setSelectedItem(STInterpolateTimeSeries.INTERVALS.ONE_DAY));
        TheDialog.OKPressed();

        // The missing 01/03 gets a row with both value columns empty (",,"), and the repeated
        // 01/02 after 01/04 is dropped, so six input data lines still give six output lines.
        assertArrayEquals(new String[]{"Date,Precip,TempMean", "01/01/2020,1,5", "01/02/2020,2,6", "01/03/2020,,",
            "01/04/2020,4,8", "01/05/2020,5,9"}, Lines(Out));
        // the results window counts one missing and one extra row
        Window Results = null;
        // The results window is picked by its title among the showing settings dialogs; if several
        // match, the last one found is kept.
        for (Window W : Window.getWindows())
            if (W instanceof STSettingsDialog && W.isShowing() && "Time Series Fix".equals(((STSettingsDialog)W).getTitle())) Results = W;
        assertNotNull(Results);
        List<STValueControl> Counts = TestDialogs.Find(Results, STValueControl.class);
        // The second label inside each value control holds the value, and the counts appear as
        // doubles ("1.0").
        assertEquals("1.0", TestDialogs.Find(Counts.get(0), JLabel.class).get(1).getText());
        assertEquals("1.0", TestDialogs.Find(Counts.get(1), JLabel.class).get(1).getText());
        final Window Done = Results;
        // Disposed on the event thread so the window does not stay open into later tests.
        SwingUtilities.invokeAndWait(() -> Done.dispose());
    }

    /** Insert Blank Lines from the SAL menu at the interval; the output's rows. */
    private static String[] InsertBlankLines(STInterpolateTimeSeries.INTERVALS TheInterval, String... InLines) throws Exception {
        // Same steps as the test above, but with the interval and rows as arguments, and every
        // "Time Series Fix" dialog is disposed, showing or not, before the output is read.
        File Folder = Files.createTempDirectory("blank").toFile();
        File In = new File(Folder, "in.csv"), Out = new File(Folder, "out.csv");
        Files.write(In.toPath(), String.join("\n", InLines).getBytes());
        STSettingsDialog TheDialog = MenuDialog("Insert Blank Lines For Missing Days In Time Series");
        List<STBrowseControl> Paths = TestDialogs.Find(TheDialog, STBrowseControl.class);
        Paths.get(0).SetText(In.getPath());
        Paths.get(1).SetText(Out.getPath());
        JComboBox Interval = TestDialogs.Find(TestDialogs.Find(TheDialog, STComboBoxControl.class).get(0), JComboBox.class).get(0);
        SwingUtilities.invokeAndWait(() -> Interval.setSelectedItem(TheInterval));
        TheDialog.OKPressed();
        for (Window W : Window.getWindows())
            if (W instanceof STSettingsDialog && "Time Series Fix".equals(((STSettingsDialog)W).getTitle())) SwingUtilities.invokeAndWait(W::dispose);
        return Lines(Out);
    }

    /**
     * Daily example: from 01/05 to 01/08 there are two missing days, so two rows with an empty
     * value follow 01/05. Half-hour example: only 00:30 is missing between 00:00 and 01:00.
     */
    @Test
    public void InsertBlankLinesBeforeLastRowAndAtHalfHours() throws Exception {
        // a gap just before the last day is filled and the last day kept
        assertArrayEquals(new String[]{"Date,Value", "01/05/2020,5", "01/06/2020,", "01/07/2020,", "01/08/2020,8"},
            InsertBlankLines(STInterpolateTimeSeries.INTERVALS.ONE_DAY, "Date,Value", "01/05/2020,5", "01/08/2020,8"));
        // a missing half hour gets one row at its date and time; the later rows are kept
        assertArrayEquals(new String[]{"Date,Value", "01/01/2020 00:00,1", "01/01/2020 00:30,", "01/01/2020 01:00,3", "01/01/2020 01:30,4"},
            InsertBlankLines(STInterpolateTimeSeries.INTERVALS.THRITY_MINUTES, "Date,Value", "01/01/2020 00:00,1", "01/01/2020 01:00,3", "01/01/2020 01:30,4"));
    }

    /**
     * The Run and Step columns of the input are absent from the output, and a DischargeCFS column
     * is added after the input's other columns.
     */
    @Test
    public void VELMAResultsToDischarge() throws Exception {
        File Folder = Files.createTempDirectory("velma").toFile();
        File In = new File(Folder, "DailyResults.csv"), Out = new File(Folder, "DischargeCFS.csv");
        Files.write(In.toPath(), String.join("\n", "Run,Step,Year,Day,Rain(mm/day)_Delineated_Average,Runoff_All(mm/day)_Delineated_Average",
            "1,1,2015,1,3.5,2.0", "1,2,2015,2,0.0,1.0").getBytes());
        STSettingsDialog TheDialog = MenuDialog("VELMA Results");
        List<STBrowseControl> Paths = TestDialogs.Find(TheDialog, STBrowseControl.class);
        Paths.get(0).SetText(In.getPath());
        Paths.get(1).SetText(Out.getPath());
        // With 86400 m2, a depth of 2 mm a day gives 0.002 m x 86400 m2 = 172.8 m3 a day, and
        // 172.8 / 86400 s = 0.002 m3 a second.
        TestDialogs.Field(TheDialog, "Watershed Area").SetText("86400");  // m2
        TheDialog.OKPressed();

        String[] Lines = Lines(Out);
        assertEquals("Year,Day,Rain(mm/day)_Delineated_Average,Runoff_All(mm/day)_Delineated_Average,DischargeCFS", Lines[0]);
        // The header plus one output row for each of the two input days.
        assertEquals(3, Lines.length);
        // 2 mm a day over 86400 m2 is 0.002 m3 a second: 0.0706 cubic feet a second
        String[] Day1 = Lines[1].split(",");
        assertArrayEquals(new String[]{"2015", "1", "3.5", "2.0"}, Arrays.copyOf(Day1, 4));
        // 0.002 m3/s x 35.31467 cubic feet per m3 is about 0.07063 cfs.
        assertEquals(0.002 * 35.31467, Double.parseDouble(Day1[4]), 1e-12);
        // The second day's 1.0 mm gives 0.001 m3/s, which is about 0.03531 cfs.
        assertEquals(0.001 * 35.31467, Double.parseDouble(Lines[2].split(",")[4]), 1e-12);
    }

    @Test
    public void DailyDataToVELMADrivers() throws Exception {
        File Folder = Files.createTempDirectory("velma").toFile();
        File In = new File(Folder, "daily.csv");
        Files.write(In.toPath(), String.join("\n", "Date,Precip(mm),TempMean(C),Discharge(cfs)",
            "12/31/2019,4,2,1", "01/01/2020,0,3.5,2", "").getBytes());
        STSettingsDialog TheDialog = MenuDialog("VELMA Time Series Prep");
        List<STBrowseControl> Paths = TestDialogs.Find(TheDialog, STBrowseControl.class);
        Paths.get(0).SetText(In.getPath());
        // For this process the second browse control is the output folder, not a file.
        Paths.get(1).SetText(Folder.getPath());
        // Field finds the text field whose label starts with this text; the prefix begins each
        // driver file's name.
        TestDialogs.Field(TheDialog, "File Prefix").SetText("Elder");
        TestDialogs.Field(TheDialog, "Area").SetText("86400");  // m2
        TheDialog.OKPressed();

        // one file per series, named by the years of the first and last rows
        assertArrayEquals(new String[]{"4.0", "0.0"}, Lines(new File(Folder, "ElderPrecip_2019_2020.csv")));
        // Values are written one per line as doubles, with no header or date column.
        assertArrayEquals(new String[]{"2.0", "3.5"}, Lines(new File(Folder, "Elder_TempMean_2019_2020.csv")));
        // 1 cfs for a day over 86400 m2: 1 / 35.31467 m, in mm
        String[] Runoff = Lines(new File(Folder, "ElderRunoff_2019_2020.csv"));
        // 1 cfs is 1 / 35.31467 m3/s; over 86400 s that is 86400 / 35.31467 m3, and spread over
        // 86400 m2 it is 1 / 35.31467 m, or about 28.317 mm.
        assertEquals(1000 / 35.31467, Double.parseDouble(Runoff[0]), 1e-9);
        assertEquals(2000 / 35.31467, Double.parseDouble(Runoff[1]), 1e-9);
    }

    // The older VELMA prep (weather and discharge files) writes its drivers to the folder chosen in its Setup tab
    @Test
    public void OlderVELMAPrepWritesToTheChosenFolder() throws Exception {
        File Folder = Files.createTempDirectory("velmaold").toFile(), Out = new File(Folder, "out");
        File Weather = new File(Folder, "weather.csv"), Discharge = new File(Folder, "discharge.csv");
        Out.mkdir();
        // TMAX equals TMIN on each row, so the mean temperature is that value: 50 F is 10 C, 68 F
        // is 20 C and 32 F is 0 C. Precipitation 1 and 2 become 25.4 and 50.8 mm.
        Files.write(Weather.toPath(), String.join("\n", "DATE,PRCP,TMAX,TMIN", "2020-01-01,1,50,50", "2020-01-02,0,68,68",
            "2020-01-03,2,32,32").getBytes());
        Files.write(Discharge.toPath(), String.join("\n", "Date,Flow", "1/1/2020,10", "1/2/2020,20", "1/3/2020,30").getBytes());
        STSettingsDialog TheDialog = Dialog(new old_STVELMATimeSeriesPrep());
        List<STBrowseControl> Paths = TestDialogs.Find(TheDialog, STBrowseControl.class);
        // The three browse controls are the weather file, the discharge file and the output
        // folder, in that order.
        Paths.get(0).SetText(Weather.getPath());
        Paths.get(1).SetText(Discharge.getPath());
        Paths.get(2).SetText(Out.getPath());
        TheDialog.OKPressed();
        // The dialog is found by its title and disposed before the outputs are read.
        for (Window W : Window.getWindows())
            if (W instanceof STSettingsDialog && "STVELMA Time Series Prep".equals(((STSettingsDialog)W).getTitle())) SwingUtilities.invokeAndWait(W::dispose);
        // named by the first day and the day after the last; precipitation in mm, the mean temperature in C
        assertArrayEquals(new String[]{"25.4", "0.0", "50.8"}, Lines(new File(Out, "1_Precip_2020_1_1_to_2020_1_4.csv")));
        assertArrayEquals(new String[]{"10.0", "20.0", "0.0"}, Lines(new File(Out, "1_Temp_2020_1_1_to_2020_1_4.csv")));
        // Discharge values pass through unchanged, written as doubles.
        assertArrayEquals(new String[]{"10.0", "20.0", "30.0"}, Lines(new File(Out, "1_Discharge_2020_1_1_to_2020_1_4.csv")));
    }

    @Test
    public void CompressTimeInTabularData() throws Exception {
        File Folder = Files.createTempDirectory("compress").toFile();
        File In = new File(Folder, "in.csv"), Out = new File(Folder, "out.csv");
        // half-hourly rows; 01:00 is missing and 00:30 is repeated
        Files.write(In.toPath(), String.join("\n", "Date,Precip,TempMean", "2020-01-01 00:00,1,10", "2020-01-01 00:30,2,20",
            "2020-01-01 00:30,2,20", "2020-01-01 01:30,4,40", "2020-01-01 02:00,5,50", "2020-01-01 02:30,6,60").getBytes());
        CompressToHours(In, Out);

        // hourly: precipitation summed, temperature averaged; the missing 01:00 is interpolated
        assertArrayEquals(new String[]{"Date,Precip,TempMean", "2020-01-01 00:00,3.0,15.0", "2020-01-01 01:00,7.0,35.0",
            "2020-01-01 02:00,11.0,55.0"}, Lines(Out));
        Window Results = null;
        for (Window W : Window.getWindows())
            if (W instanceof STSettingsDialog && W.isShowing() && "  In Tabular Data".equals(((STSettingsDialog)W).getTitle())) Results = W;
        assertNotNull(Results);
        String Text = TestDialogs.Find(Results, STTextAreaControl.class).get(0).GetText();
        final Window Done = Results;
        SwingUtilities.invokeAndWait(() -> Done.dispose());
        // The text is read before the window is disposed and is used as the failure message, so a
        // mismatch shows the whole summary.
        assertTrue(Text, Text.contains("Total number of lines missing: 1\n") && Text.contains("Total number of extra lines: 1\n"));
    }

    // A row off the half-hour steps after a gap (01:45) gets the missing rows before it, and the run ends
    @Test(timeout = 60000)
    public void CompressTimeWithRowOffTheSteps() throws Exception {
        File Folder = Files.createTempDirectory("compress").toFile();
        File In = new File(Folder, "in.csv"), Out = new File(Folder, "out.csv");
        Files.write(In.toPath(), String.join("\n", "Date,Precip,TempMean", "2020-01-01 00:00,1,10", "2020-01-01 00:30,2,20",
            "2020-01-01 01:45,4,40").getBytes());
        CompressToHours(In, Out);

        String[] Lines = Lines(Out);
        // The header plus two hours; only the first hour's values are checked.
        assertEquals(3, Lines.length);
        assertEquals("2020-01-01 00:00,3.0,15.0", Lines[1]);
        for (Window W : Window.getWindows())
            if (W instanceof STSettingsDialog && W.isShowing() && "  In Tabular Data".equals(((STSettingsDialog)W).getTitle())) SwingUtilities.invokeAndWait(W::dispose);
    }

    /** Compress Time in its dialog, as a user fills it: In's half-hourly lines to hourly ones in Out,
     * then OK. */
    private static void CompressToHours(File In, File Out) throws Exception {
        // Opened through Dialog rather than the menu; the 30 minutes per input line and the
        // ONE_HOUR output interval together ask for two input lines per output line.
        STSettingsDialog TheDialog = Dialog(new Old_STCompressTimeInTabularData());
        List<STBrowseControl> Paths = TestDialogs.Find(TheDialog, STBrowseControl.class);
        Paths.get(0).SetText(In.getPath());
        Paths.get(1).SetText(Out.getPath());
        TestDialogs.Field(TheDialog, "Number of Minutes Per Line").SetText("30");
        JComboBox Interval = TestDialogs.Find(TestDialogs.Find(TheDialog, STComboBoxControl.class).get(0), JComboBox.class).get(0);
        SwingUtilities.invokeAndWait(() -> Interval.setSelectedItem(Old_STCompressTimeInTabularData.INTERVALS.ONE_HOUR));
        TheDialog.OKPressed();
    }
}
