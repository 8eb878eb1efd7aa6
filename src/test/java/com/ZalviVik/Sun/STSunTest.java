package com.ZalviVik.Sun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.TestRasters;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

/**
 * Utilities > Sun Position and Solar Radiation, and the daily solar radiation raster.
 */
public class STSunTest {

    /**
     * Sets a private field by reflection. getDeclaredField sees only fields declared by the
     * object's own class, so a field inherited from a superclass throws NoSuchFieldException.
     */
    private static void Set(Object TheObject, String Name, Object Value) throws Exception {
        // The value the user types into the settings panel
        Field TheField = TheObject.getClass().getDeclaredField(Name);
        TheField.setAccessible(true);
        TheField.set(TheObject, Value);
    }

    @Test
    public void SunPositionTableForADay() throws Exception {
        File TheFile = File.createTempFile("Sun", ".csv");
        STSunPosition TheProcess = new STSunPosition();
        TheProcess.SetProgressDialogEnabled(false);
        Set(TheProcess, "FilePath", TheFile.getPath());
        Set(TheProcess, "TheDateString", "6/21/2020");
        TheProcess.Run(false);

        List<String> Lines = Files.readAllLines(TheFile.toPath());
        assertEquals("Hour,Minute,Azimuth,Altitude,Zenith", Lines.get(0));
        // One header line and 240 rows: ten rows an hour, six minutes apart, for 24 hours.
        assertEquals(241, Lines.size());
        // Near solar noon (12:16 local standard time at -123.6) the sun stands due south at
        // 90 - (39.73 - 23.44) degrees
        String[] Noon = Lines.get(1 + 12 * 10 + 3).split(",");
        // Row 1 + 12 * 10 + 3 = 124 is the fourth row of hour 12, so 12:18.
        assertEquals("12", Noon[0]);
        assertEquals("18", Noon[1]);
        assertEquals(180.0, Double.parseDouble(Noon[2]), 2.0);
        // 90 - (39.73 - 23.44) = 73.71.
        assertEquals(73.7, Double.parseDouble(Noon[3]), 0.5);
        // At midnight it is below the horizon
        assertTrue(Double.parseDouble(Lines.get(1).split(",")[3]) < 0);
    }

    @Test
    public void SunPositionInSummerTime() throws Exception {
        // 13:18 daylight saving time is 12:18 standard time, when the sun stands due south
        GregorianCalendar Time = new GregorianCalendar(TimeZone.getTimeZone("America/Los_Angeles"));
        // Without clear the calendar keeps the current milliseconds, since set leaves them as they
        // were.
        Time.clear();
        Time.set(2020, Calendar.JUNE, 21, 13, 18, 0);
        STSunPosition ThePosition = STSunPosition.Compute(Time, 39.72886, -123.63565, 0);
        // This is the same sun as the 12:18 row of the standard-time table, so the expected values
        // are the same.
        assertEquals(180.0, ThePosition.GetAzimuth(), 2.0);
        assertEquals(73.7, ThePosition.GetElevationAngle(), 0.5);
    }

    @Test
    public void SolarRadiationDependsOnTheSlope() throws Exception {
        STSolarRadiation TheProcess = new STSolarRadiation();
        TheProcess.SetDateString("12/21/2020");
        TheProcess.SetLatitudeInDegrees(40);
        TheProcess.SetSlopeAngleInDegrees(0);
        double Flat = TheProcess.GetDailySolarRadiation();
        TheProcess.SetSlopeAngleInDegrees(30);
        TheProcess.SetSlopeAzimuthInDegrees(180);
        double SouthFacing = TheProcess.GetDailySolarRadiation();
        // The slope angle stays at 30; only its facing turns to north.
        TheProcess.SetSlopeAzimuthInDegrees(0);
        double NorthFacing = TheProcess.GetDailySolarRadiation();
        assertTrue(Flat > 0);
        assertTrue(SouthFacing > Flat);
        assertTrue(NorthFacing < Flat);
    }

    @Test
    public void SolarRadiationGrowsWithElevation() throws Exception {
        // Thinner air above a high site lets more of the sun through
        STSolarRadiation TheProcess = new STSolarRadiation();
        TheProcess.SetDateString("6/21/2020");
        TheProcess.SetSlopeAngleInDegrees(0);
        TheProcess.SetElevationInMeters(0);
        double SeaLevel = TheProcess.GetDailySolarRadiation();
        // This is the same process, so date and slope stay as they were; only the elevation
        // changes.
        TheProcess.SetElevationInMeters(1000);
        assertTrue(TheProcess.GetDailySolarRadiation() > SeaLevel);
    }

    @Test
    public void EastFacingSlopeLosesTheSunEarly() throws Exception {
        // At the equinox at 40 N a 30 degree slope facing east is flat ground 37 degrees of
        // longitude east, so its sun sets 37 / 15 hours before the 6 hours after noon
        STSolarRadiation TheProcess = new STSolarRadiation();
        TheProcess.SetDateString("3/20/2020");
        TheProcess.SetLatitudeInDegrees(40);
        TheProcess.SetSlopeAngleInDegrees(30);
        TheProcess.SetSlopeAzimuthInDegrees(90);
        // The expected ratio is 6 - 37 / 15, about 3.53, allowed 0.05 either way.
        double Total = TheProcess.GetDailySolarRadiation();
        // The hourly flux is private and is read by reflection after the daily total, so both come
        // from the same settings.
        Field Flux = STSolarRadiation.class.getDeclaredField("AverageGlobalSlopeFluxInMJPerMeterSquaredPerHour");
        Flux.setAccessible(true);
        // The daily total is the hourly flux over the hours from sunrise to sunset
        assertEquals(6 - 37.0 / 15, Total / (2 * Flux.getDouble(TheProcess)), 0.05);
    }

    @Test
    public void DailyRadiationRasterOfFlatGround() throws Exception {
        double[][] Flat = {{100, 100, 100}, {100, 100, 100}, {100, 100, 100}};
        STRaster Result = TestRasters.Run(new STSolarDailyRadiationRaster(),
            TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, Flat)));
        STSolarRadiation Expected = new STSolarRadiation();
        Expected.SetElevationInMeters(100);
        Expected.SetSlopeAngleInDegrees(0);
        // The centre cell (1, 1) has neighbours on all sides. On flat ground at 100 it must equal
        // a flat slope at elevation 100, with the other settings left at their defaults, to within
        // 1e-9.
        assertEquals(Expected.GetDailySolarRadiation(), Result.GetSample(1, 1, 0, -1), 1e-9);
    }

    @Test
    public void PRRWritesAHillshadePerHour() throws Exception {
        File Folder = Files.createTempDirectory("PRR").toFile();
        STPRR TheProcess = new STPRR();
        TheProcess.SetProgressDialogEnabled(false);
        Set(TheProcess, "OutputFolderPath", Folder.getPath());
        // A DEM in geographic degrees
        STRaster TheDEM = TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{1, 2, 3}, {1, 2, 3}, {1, 2, 3}});
        TheDEM.SetBounds(new com.ZalviVik.Base.STBounds(-123.6, 39.7, 0.003, -0.003));
        TheProcess.SetInput(0, TestRasters.Layer(TheDEM));
        TheProcess.Run(false);
        // There is one file per hour, 0 to 23, named PRR_<hour>_0.tif; only that they exist is
        // checked.
        for (int Hour = 0; Hour < 24; Hour++)
            assertTrue(new File(Folder, "PRR_" + Hour + "_0.tif").exists());
    }
}
