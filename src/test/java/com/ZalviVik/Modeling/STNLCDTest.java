package com.ZalviVik.Modeling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.Base.STProcess;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.TestRasters;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STSettingsDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The NLCD extractions on a cover type (NLCD) raster layer: "Extract Data by NLCD Code..." writes
 * the count, min, max, mean and standard deviation of a data raster per cover class; "Extract
 * Monthly Data by NLCD Code..." does so per month for a folder of monthly rasters (LAI_n.tif),
 * one CSV per cover class, with each month's mean relative to the peak month.
 */
public class STNLCDTest {

    /** Cover types: evergreen forest (42), grassland (71) and open water (11), out to the last row and column. */
    private static final double[][] COVER = {{42, 71, 42}, {42, 71, 71}, {11, 11, 42}};

    /** Opens the transform's settings dialog on its input layers, fills in the paths and presses OK. */
    private static void Run(STProcess TheProcess, String... Paths) throws Exception {
        // Synchronous, so the output files exist when OKPressed returns.
        STProcess.SetGlobalAsynchronous(false);
        TheProcess.SetProgressDialogEnabled(false);
        STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
        TestDialogs.Show(TheDialog);
        List<STBrowseControl> Controls = TestDialogs.Find(TheDialog, STBrowseControl.class);
        // The paths fill the browse controls in dialog order; any controls past the given paths
        // are left as they are.
        for (int i = 0; i < Paths.length; i++) Controls.get(i).SetText(Paths[i]);
        TheDialog.OKPressed();
    }

    @Test
    public void StatisticsByCoverType() throws Exception {
        File Out = new File(Files.createTempDirectory("nlcd").toFile(), "stats.csv");
        STExtractRasterDataByNLCDCodes TheProcess = new STExtractRasterDataByNLCDCodes();
        TheProcess.SetInput(0, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.UINT8, COVER)));
        TheProcess.SetInput(1, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, new double[][]{{2, 5, 4}, {4, 5, 5}, {9, 9, 2}})));
        Run(TheProcess, Out.getPath());

        String[] Lines = STFileText.LoadLines(Out.getPath(), -1, STFileText.CHARSET.ASCII);
        assertEquals("CoverType,Count,Min,Max,Mean,StdDev", Lines[0]);
        // One row per NLCD class, whether or not it has cells, plus the header.
        assertEquals(STExtractMonthlyRasterDataByNLCDCode.NLCD_CODE.values().length + 1, Lines.length);
        for (String Line : Lines) {
            // The forest cells hold 2, 4, 4 and 2: the mean is 3 and every value is 1 off it, so
            // the deviation is 1 (divided by the count).
            if (Line.startsWith("42_")) assertEquals("42_Evergreen_Forest,4,2.0,4.0,3.0,1.0", Line);
            if (Line.startsWith("71_")) assertEquals("71_Grassland_Herbaceous,3,5.0,5.0,5.0,0.0", Line);
            if (Line.startsWith("11_")) assertEquals("11_Open_Water,2,9.0,9.0,9.0,0.0", Line);
            // A class with no cells writes -1 for min and max, 0 for the mean and NaN for the
            // deviation.
            if (Line.startsWith("12_")) assertEquals("12_Perennial_Ice_Snow,0,-1.0,-1.0,0.0,NaN", Line);
        }
    }

    @Test
    public void StatisticsByCoverTypeWithCodeOutsideNLCD() throws Exception {
        // a cell of code 0 (no NLCD class) is left out; the forest's zero value counts in its deviation
        File Out = new File(Files.createTempDirectory("nlcd").toFile(), "stats.csv");
        STExtractRasterDataByNLCDCodes TheProcess = new STExtractRasterDataByNLCDCodes();
        TheProcess.SetInput(0, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.UINT8, new double[][]{{42, 0}, {42, 71}})));
        TheProcess.SetInput(1, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, new double[][]{{0, 7}, {4, 5}})));
        Run(TheProcess, Out.getPath());

        List<String> Lines = Arrays.asList(STFileText.LoadLines(Out.getPath(), -1, STFileText.CHARSET.ASCII));
        // Forest holds 0 and 4: mean 2, and a deviation of 2 when divided by the count.
        assertTrue(Lines.toString(), Lines.contains("42_Evergreen_Forest,2,0.0,4.0,2.0,2.0"));
        // The value 7 under code 0 shows in no row.
        assertTrue(Lines.toString(), Lines.contains("71_Grassland_Herbaceous,1,5.0,5.0,5.0,0.0"));
    }

    @Test
    public void MonthlyStatisticsByCoverType() throws Exception {
        File Folder = Files.createTempDirectory("nlcd").toFile();
        File Monthly = new File(Folder, "LAI"), Out = new File(Folder, "Stats");
        Monthly.mkdir();
        Out.mkdir();  // the output folder the user picks
        // January: forest 2, 4, 4 and 2, grass 1; July: forest 6, grass 3 (zeros are no data)
        STFileManager.SaveToFile(new File(Monthly, "LAI_1.tif").getPath(), TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, new double[][]{{2, 1, 4}, {4, 0, 0}, {0, 0, 2}}));
        // July: forest has four 6s, so count 4 and mean 6; grass has 3 and 3, with its zero left
        // out. Open water is 0 in both months.
        STFileManager.SaveToFile(new File(Monthly, "LAI_7.tif").getPath(), TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, new double[][]{{6, 3, 6}, {6, 3, 0}, {0, 0, 6}}));
        // A file that isn't a monthly raster sits in the folder; the run has to go past it.
        Files.write(new File(Monthly, "notes.txt").toPath(), "not a raster".getBytes());
        STExtractMonthlyRasterDataByNLCDCode TheProcess = new STExtractMonthlyRasterDataByNLCDCode();
        TheProcess.SetInput(0, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.UINT8, COVER)));
        Run(TheProcess, Monthly.getPath(), Out.getPath());

        String[] Forest = STFileText.LoadLines(new File(Out, "ExtractedRasterValues_42_Evergreen_Forest.csv").getPath(), -1, STFileText.CHARSET.ASCII);
        // LAI_n goes to month column n - 1, so LAI_1 fills column 0 and LAI_7 column 6.
        assertEquals("Month:,0,1,2,3,4,5,6,7,8,9,10,11", Forest[0]);
        // January forest: 2, 4, 4 and 2 give count 4, mean 3 and deviation 1.
        assertArrayEquals(new double[]{4, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0}, Row(Forest[1]), 0);  // Count
        assertArrayEquals(new double[]{3, 0, 0, 0, 0, 0, 6, 0, 0, 0, 0, 0}, Row(Forest[4]), 0);  // Mean
        assertEquals(1.0, Row(Forest[5])[0], 0);                                                 // StdDev
        // Each month's mean over the peak month's: 3 / 6 = 0.5.
        assertEquals(0.5, Row(Forest[6])[0], 0);                                                 // AnnualFactor
        assertEquals("Max Mean: 6.0", Forest[7]);
        String[] Grass = STFileText.LoadLines(new File(Out, "ExtractedRasterValues_71_Grassland_Herbaceous.csv").getPath(), -1, STFileText.CHARSET.ASCII);
        assertArrayEquals(new double[]{1, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0}, Row(Grass[1]), 0);
        // Grass: the January mean of 1 over the July peak of 3.
        assertEquals(1.0 / 3, Row(Grass[6])[0], 1e-12);
        // no file for a cover class without values
        assertFalse(new File(Out, "ExtractedRasterValues_11_Open_Water.csv").exists());
    }

    private static double[] Row(String Line) {
        // The first token is the row's caption and is skipped.
        String[] Tokens = Line.split(",");
        double[] Result = new double[Tokens.length - 1];
        for (int i = 1; i < Tokens.length; i++) Result[i - 1] = Double.parseDouble(Tokens[i]);
        return Result;
    }
}
