package com.ZalviVik.Modeling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.Base.STProcess;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextAreaControl;
import com.ZalviVik.Settings.STTextFieldControl;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The SAL menu's two RAWS items: "RAWS data to readable" turns fixed-width FW13 records into a
 * CSV and counts the record types; "RAWS weather data Prep" converts a readable CSV to metric,
 * turns the running 24 hour precipitation into hourly amounts and fills missing hours.
 */
public class STRAWSTest {

    /** One FW13 record: observation type, date, time, temperature F, humidity, wind mph, precipitation, solar. */
    private static String Record(char Type, String Date, String Time, int Temp, int Humidity, int Wind, int Precip, int Solar) {
        // The record is fixed-width. Temperature, humidity and wind take three columns each (so -3
        // fits as " -3"), precipitation five zero-padded and solar four. The type letter follows
        // the time.
        return String.format("W13041905%s%s%c0%3d%3d270%3d10 60 40 90 3002%05dN  00213%4d000000N",
            Date, Time, Type, Temp, Humidity, Wind, Precip, Solar);
    }

    /** Fills in the item's settings dialog as a user would and presses OK. */
    private static void Run(STProcess TheProcess, String In, String Out, String Minutes) throws Exception {
        STProcess.SetGlobalAsynchronous(false);
        TheProcess.SetProgressDialogEnabled(false);
        STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
        TestDialogs.Show(TheDialog);
        List<STBrowseControl> Paths = TestDialogs.Find(TheDialog, STBrowseControl.class);
        Paths.get(0).SetText(In);
        Paths.get(1).SetText(Out);
        // Null leaves the text field as it is, for the item run without minutes.
        if (Minutes != null) TestDialogs.Find(TheDialog, STTextFieldControl.class).get(0).SetText(Minutes);
        TheDialog.OKPressed();
    }

    @Test
    public void ToReadable() throws Exception {
        File Folder = Files.createTempDirectory("raws").toFile();
        String In = new File(Folder, "fw13.txt").getPath(), Out = new File(Folder, "readable.csv").getPath();
        Files.write(new File(In).toPath(), String.join("\n",
            Record('R', "20200101", "1300", 52, 80, 5, 150, 400),
            Record('R', "20200101", "1400", 55, 75, 7, 160, 500),
            Record('O', "20200101", "1500", -3, 70, 12, 160, 0)).getBytes());
        Run(new STRAWSDataToReadable(), In, Out, null);

        String[] Lines = STFileText.LoadLines(Out, -1, STFileText.CHARSET.ASCII);
        // Fields are copied with the record's padding and leading zeros kept, each followed by a
        // comma.
        assertArrayEquals(new String[]{
            "DateTime,TempMean(F),Humidity(%),WindSpeed(mph),Precip(ThousandsOfInch),SolarRadiation(WattsPerSquareMeter),",
            "01/01/2020 13:00, 52, 80,  5,00150, 400,",
            "01/01/2020 14:00, 55, 75,  7,00160, 500,",
            "01/01/2020 15:00, -3, 70, 12,00160,   0,"}, Lines);

        // the results window counts the lines (with the header) and the record types
        STSettingsDialog Results = null;
        // The last showing match wins.
        for (Window W : Window.getWindows())
            if (W instanceof STSettingsDialog && W.isShowing() && "RAWS Data To Readable Results".equals(((STSettingsDialog)W).getTitle()))
                Results = (STSettingsDialog)W;
        assertNotNull(Results);
        String Text = TestDialogs.Find(Results, STTextAreaControl.class).get(0).GetText();
        final Window Done = Results;
        SwingUtilities.invokeAndWait(() -> Done.dispose());
        // The newline makes each count match whole, so "Total Lines: 4" can't match "Total Lines:
        // 40". The two R records count as RAWS and the O record as Published NFDRS.
        for (String Count : new String[]{"Total Lines: 4", "- Published NFDRS: 1", "- RAWS: 2", "- Relative Humidity: 3", "- U.S.: 3"})
            assertTrue(Count + " in " + Text, Text.contains(Count + "\n"));
    }

    @Test
    public void PrepForModeling() throws Exception {
        File Folder = Files.createTempDirectory("raws").toFile();
        String In = new File(Folder, "readable.csv").getPath(), Out = new File(Folder, "ready.csv").getPath();
        // the 14:00 hour is missing; precipitation is the running total of the last 24 hours, in
        // thousandths of an inch; the 15:00 temperature is blank
        Files.write(new File(In).toPath(), String.join("\n",
            "DateTime,TempMean(F),Humidity(%),WindSpeed(mph),Precip(ThousandsOfInch),SolarRadiation(WattsPerSquareMeter),",
            "01/01/2020 12:00, 32, 80,  0,00000, 400,",
            "01/01/2020 13:00,212, 75, 10,00100, 500,",
            "01/01/2020 15:00,   , 70, 20,00150,   0,").getBytes());
        // 60 minutes between rows, so 12:00 to 15:00 makes four rows.
        Run(new STRAWSDataPrepForModeling(), In, Out, "60");

        String[] Lines = STFileText.LoadLines(Out, -1, STFileText.CHARSET.ASCII);
        assertEquals("DateTime,TempMeanC,Humidity,WindSpeed(meters per sec),Precip(MM),SolarRadiation,", Lines[0]);
        // The header plus four hours, the missing 14:00 among them.
        assertEquals(5, Lines.length);
        String[] Times = {"01/01/2020 12:00", "01/01/2020 13:00", "01/01/2020 14:00", "01/01/2020 15:00"};
        // C, m/s, mm in the hour; the filled 14:00 hour repeats 13:00's temperature and wind, with
        // no precipitation (the 15:00 total holds it), and the blank temperature repeats too
        double[][] Expected = {{0, 0, 0}, {100, 4.4704, 2.54}, {100, 4.4704, 0}, {100, 8.9408, 1.27}};
        for (int i = 0; i < 4; i++) {
            String[] Tokens = Lines[i + 1].split(",");
            assertEquals(Times[i], Tokens[0]);
            // Humidity and solar radiation, columns 2 and 5, aren't checked.
            assertEquals(Expected[i][0], Double.parseDouble(Tokens[1]), 1e-9);
            assertEquals(Expected[i][1], Double.parseDouble(Tokens[3]), 1e-9);
            assertEquals(Expected[i][2], Double.parseDouble(Tokens[4]), 1e-9);
        }
    }
}
