package com.ZalviVik.Weather;

import static org.junit.Assert.assertEquals;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.TestRasters;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The PRISM-like batch tool: a month's temperature raster from RAWS station temperatures,
 * regressed on elevation with weights from the terrain rasters.
 */
public class STPRISMTest {

    /**
     * Writes a private String field by name; the field must be declared on the object's own class.
     */
    private static void Set(Object TheObject, String Name, String Value) throws Exception {
        // The tool's input and output paths
        Field TheField = TheObject.getClass().getDeclaredField(Name);
        TheField.setAccessible(true);
        TheField.set(TheObject, Value);
    }

    private static String SaveRaster(File Folder, String Name, double[][] Values) throws Exception {
        STRaster TheRaster = TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, Values);
        // 1 km pixels in UTM-like metres
        TheRaster.SetBounds(new STBounds(500000, 4003000, 3000, -3000));
        String ThePath = new File(Folder, Name).getPath();
        STFileManager.SaveToFile(ThePath, TheRaster);
        return ThePath;
    }

    private static double[][] Constant(double Value) {
        return new double[][]{{Value, Value, Value}, {Value, Value, Value}, {Value, Value, Value}};
    }

    private static void SaveStation(File Folder, String Code, double Temperature) throws Exception {
        List<String> Lines = new ArrayList<String>();
        Lines.add("Station,Month,Temperature");
        // Each month's value is Temperature + Month, so month 1 reads Temperature + 1, which is
        // why the tests pass one degree less.
        for (int Month = 1; Month <= 12; Month++) Lines.add(Code + "," + Month + "," + (Temperature + Month));
        // There is one file for each station and year, named Code_year; the second test leaves out
        // HIGH's file.
        Files.write(new File(Folder, Code + "_2000.csv").toPath(), Lines);
    }

    /**
     * Month 1 (index 0) of 2000 over a 3x3 DEM of 100 m to 900 m, with stations LOW (100 m, top
     * left) and HIGH (900 m, bottom right); the station files already in Folder are used
     */
    private static double[][] January(File Folder) throws Exception {
        // The result is read back from this folder, so it is made before the run.
        new File(Folder, "TestOutput").mkdir();
        STPRISM TheProcess = new STPRISM();
        Set(TheProcess, "Folder", Folder.getPath() + "/");
        Set(TheProcess, "ElevationRaster", SaveRaster(Folder, "DEM.tif", new double[][]{{100, 200, 300}, {400, 500, 600}, {700, 800, 900}}));
        Set(TheProcess, "CoastalProxRaster", SaveRaster(Folder, "Coastal.tif", Constant(1000)));
        Set(TheProcess, "AspectRaster", SaveRaster(Folder, "Aspect.tif", Constant(180)));
        Set(TheProcess, "TopographicPositionIndexRaster", SaveRaster(Folder, "TPI.tif", Constant(0)));
        Set(TheProcess, "TwoLayerAtmosphereRaster", SaveRaster(Folder, "TLA.tif", Constant(1)));
        // The stations sit at pixel centres: LOW is in the top-left pixel (100 m) and HIGH in the
        // bottom-right one (900 m).
        File Metadata = new File(Folder, "Stations.csv");
        Files.write(Metadata.toPath(), List.of("Index,Code,Easting,Northing,Elevation",
            "1,LOW,500500,4002500,100", "2,HIGH,502500,4000500,900"));
        Set(TheProcess, "RAWS_Sation_Metadata", Metadata.getPath());
        Set(TheProcess, "MonthlyTempbyYear", Folder.getPath() + "/");

        // Month index 0 is month 1 in the station files.
        TheProcess.ProcessOneMonth(0, 2000, "T");

        STRaster Result = new STRaster();
        STFileManager.LoadFromFile(new File(Folder, "TestOutput/T0_0_2000_0.tif").getPath(), Result);
        return TestRasters.Values(Result);
    }

    @Test
    public void MonthlyTemperatureFollowsTheStationLapseRate() throws Exception {
        File Folder = Files.createTempDirectory("PRISM").toFile();
        // The two stations 0.5 degrees per 100 m apart: 20 - 0.005 * elevation in month 1
        SaveStation(Folder, "LOW", 19.5 - 1);
        SaveStation(Folder, "HIGH", 15.5 - 1);
        double[][] Temperatures = January(Folder);
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 3; x++)
                assertEquals(20 - 0.005 * (100 * (y * 3 + x + 1)), Temperatures[y][x], 1e-4);
    }

    @Test
    public void OneUsableStationGivesItsTemperatureAtItsElevation() throws Exception {
        File Folder = Files.createTempDirectory("PRISM").toFile();
        // Two stations in range, but only LOW has a file for the year: the default lapse rate
        // of -0.06 per metre runs through its 19.5 degrees at 100 m
        SaveStation(Folder, "LOW", 19.5 - 1);
        double[][] Temperatures = January(Folder);
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 3; x++)
                assertEquals(19.5 - 0.06 * (100 * (y * 3 + x)), Temperatures[y][x], 1e-4);
    }
}
