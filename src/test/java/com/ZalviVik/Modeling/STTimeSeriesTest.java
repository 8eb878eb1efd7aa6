package com.ZalviVik.Modeling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.File.STFileText;
import com.ZalviVik.Settings.STDateControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextAreaControl;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The SAL menu's "Interpolate Time Series": settings loaded from a settings file (the dialog's
 * Import), then the process resamples a half-hourly CSV to hours.
 */
public class STTimeSeriesTest {

    /**
     * Half-hourly rows from 00:00 to 01:30 under "DateTime,Precip,TempMean", resampled to hours by
     * settings imported from a file; the output file is out.csv beside them.
     */
    static STInterpolateTimeSeries InterpolateToHours(File Folder, String... Rows) throws Exception {
        return InterpolateToHoursUnder(Folder, "DateTime,Precip,TempMean", Rows);
    }

    static STInterpolateTimeSeries InterpolateToHoursUnder(File Folder, String Header, String... Rows) throws Exception {
        String In = new File(Folder, "in.csv").getPath(), Out = new File(Folder, "out.csv").getPath();
        Files.write(new File(In).toPath(), (Header + "\n" + String.join("\n", Rows)).getBytes());
        File Settings = new File(Folder, "settings.js");
        Files.write(Settings.toPath(), ("{\"STInterpolateTimeSeries\":{\"InputFilePath\":\"" + In
            + "\",\"OutputFilePath\":\"" + Out + "\",\"InputIntervalInMinutes\":30,\"OutputIntervals\":\"ONE_HOUR\","
            + "\"StartDateTime\":\"2020-01-01 00:00\",\"EndDateTime\":\"2020-01-01 01:30\"}}").getBytes());

        STInterpolateTimeSeries TheProcess = new STInterpolateTimeSeries();
        TheProcess.SetProgressDialogEnabled(false);
        TheProcess.LoadFromSTXFile(Settings.getPath());
        TheProcess.Process();
        return TheProcess;
    }

    @Test
    public void InterpolateToHours() throws Exception {
        File Folder = Files.createTempDirectory("sal").toFile();
        STInterpolateTimeSeries TheProcess = InterpolateToHours(Folder,
            "2020-01-01 00:00,1,10", "2020-01-01 00:30,2,20",
            "2020-01-01 01:00,3,30", "2020-01-01 01:30,4,50");

        String[] Lines = STFileText.LoadLines(new File(Folder, "out.csv").getPath(), -1, STFileText.CHARSET.ASCII);
        assertEquals("DateTime,Precip,TempMean", Lines[0]);
        // precipitation is summed and the mean temperature averaged over each hour
        String[] Hour0 = Lines[1].split(","), Hour1 = Lines[2].split(",");
        assertEquals("2020-01-01 00:00", Hour0[0]);
        assertEquals(3, Double.parseDouble(Hour0[1]), 1e-9);
        assertEquals(15, Double.parseDouble(Hour0[2]), 1e-9);
        assertEquals(7, Double.parseDouble(Hour1[1]), 1e-9);
        assertEquals(40, Double.parseDouble(Hour1[2]), 1e-9);

        // the results tab counts the run: the four lines read, each with its values
        STInterpolateTimeSeries.ResultsStatsPanel Results = TheProcess.new ResultsStatsPanel();
        Results.SetSettingsToUI();
        String Text = TestDialogs.Find(Results, STTextAreaControl.class).get(0).GetText();
        assertTrue(Text, Text.contains("Lines processed: 4\n") && Text.contains("Number of Valid Precip values: 4\n") && Text.contains("Number of Valid TempMean values: 4\n"));
    }

    // The results tab laid out again keeps its size, its text area staying in the control column
    @Test
    public void ResultsTabKeepsItsSizeWhenLaidOutAgain() throws Exception {
        STInterpolateTimeSeries.ResultsStatsPanel Results = InterpolateToHours(Files.createTempDirectory("sal").toFile(),
            "2020-01-01 00:00,1,10", "2020-01-01 00:30,2,20", "2020-01-01 01:00,3,30", "2020-01-01 01:30,4,50").new ResultsStatsPanel();
        Results.SetSettingsToUI();
        int Width = Results.getWidth();
        Results.UpdateBounds();
        assertEquals(Width, Results.getWidth());
    }

    /** The month the calendar opens on when Select beside the Start Date of the process's dialog is pressed. */
    static String CalendarMonth(STInterpolateTimeSeries TheProcess) throws Exception {
        STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
        TestDialogs.Show(TheDialog);
        SwingUtilities.invokeLater(TestDialogs.Find(TestDialogs.Find(TheDialog, STDateControl.class).get(0), JButton.class).get(0)::doClick);
        for (int t = 0; t < 50; t++, Thread.sleep(100))
            for (Window W : Window.getWindows())
                if (W.isShowing() && W instanceof JDialog && "Date Selector".equals(((JDialog)W).getTitle())) {
                    String Month = TestDialogs.Find((JDialog)W, JLabel.class).get(0).getText();
                    SwingUtilities.invokeAndWait(W::dispose);
                    return Month;
                }
        return null;
    }

    // The dates read from the input file: the calendar opens on the start date's month
    @Test
    public void CalendarOpensOnTheStartDate() throws Exception {
        assertEquals("Jan 2020", CalendarMonth(InterpolateToHours(Files.createTempDirectory("sal").toFile(),
            "2020-01-01 00:00,1,10", "2020-01-01 00:30,2,20", "2020-01-01 01:00,3,30")));
    }

    // No input file yet, so no dates: the calendar opens on this month
    @Test
    public void CalendarOpensOnThisMonthWithoutDates() throws Exception {
        assertEquals(DateTimeFormatter.ofPattern("MMM uuuu").format(LocalDateTime.now()), CalendarMonth(new STInterpolateTimeSeries()));
    }

    @Test
    public void InterpolateToHoursWithBlankLastValue() throws Exception {
        File Folder = Files.createTempDirectory("sal").toFile();
        // the 00:30 temperature is blank, at the end of its row
        InterpolateToHours(Folder,
            "2020-01-01 00:00,1,10", "2020-01-01 00:30,2,",
            "2020-01-01 01:00,3,30", "2020-01-01 01:30,4,50");

        // the first hour's mean temperature is the one reading it has
        String[] Lines = STFileText.LoadLines(new File(Folder, "out.csv").getPath(), -1, STFileText.CHARSET.ASCII);
        String[] Hour0 = Lines[1].split(",");
        assertEquals(3, Double.parseDouble(Hour0[1]), 1e-9);
        assertEquals(10, Double.parseDouble(Hour0[2]), 1e-9);
        assertEquals(40, Double.parseDouble(Lines[2].split(",")[2]), 1e-9);
    }

    @Test
    public void InterpolateToHoursMaximumAfterBlankFirstRow() throws Exception {
        File Folder = Files.createTempDirectory("sal").toFile();
        // a blank row under the header; the hottest reading is at 00:30
        InterpolateToHoursUnder(Folder, "DateTime,Precip,TempMax", "",
            "2020-01-01 00:00,1,10", "2020-01-01 00:30,2,50",
            "2020-01-01 01:00,3,30", "2020-01-01 01:30,4,25");

        // each hour's maximum is taken from its own two readings
        String[] Lines = STFileText.LoadLines(new File(Folder, "out.csv").getPath(), -1, STFileText.CHARSET.ASCII);
        assertEquals(50, Double.parseDouble(Lines[1].split(",")[2]), 1e-9);
        assertEquals(30, Double.parseDouble(Lines[2].split(",")[2]), 1e-9);
    }

    // The dialog's Export of settings with no dates yet, then Import: the dates stay unset
    @Test
    public void UnsetSettingsExportAndImportBack() throws Exception {
        File Folder = Files.createTempDirectory("sal").toFile();
        File First = new File(Folder, "first.js"), Second = new File(Folder, "second.js");
        new STInterpolateTimeSeries().SaveToSTX(First.getPath());
        STInterpolateTimeSeries Imported = new STInterpolateTimeSeries();
        Imported.LoadFromSTXFile(First.getPath());
        Imported.SaveToSTX(Second.getPath());
        assertEquals(new String(Files.readAllBytes(First.toPath())), new String(Files.readAllBytes(Second.toPath())));
    }
}
