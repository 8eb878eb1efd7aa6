package com.ZalviVik.VectorExtensions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.VectorTransform.TestLayers;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Vector extensions for streams and terrain (profiles, viewsheds, networks, surveys), run through
 * their own Process path or set up in their settings dialog.
 */
public class STStreamAndTerrainExtensionsTest {

    /** A 10 x 10 raster over (0, 10)-(10, 0) whose pixels hold Value(x, y). */
    private static STLayerRaster Elevations(java.util.function.IntBinaryOperator Value) throws Exception {
        STRaster TheRaster = new STRaster(STRaster.DATA_TYPE.FLOAT32, 10, 10, 1);
        // Top left at (0, 10), 10 wide, with a negative height running down to y = 0. Column x
        // covers x to x + 1 and row y covers 9 - y to 10 - y, so y = 5.5 falls in row 4.
        TheRaster.SetBounds(new STBounds(0, 10, 10, -10));
        TheRaster.Allocate();
        for (int y = 0; y < 10; y++) for (int x = 0; x < 10; x++) TheRaster.SetSample(x, y, 0, Value.applyAsInt(x, y));
        STLayerRaster TheLayer = new STLayerRaster();
        TheLayer.SetRaster(TheRaster);
        return TheLayer;
    }

    /** The result windows these transforms open when they end. */
    @After
    public void CloseResultWindows() throws Exception {
        // Swing windows are disposed on the event thread. Waiting for it means the next test
        // starts with none of them open.
        SwingUtilities.invokeAndWait(() -> {
            for (Window TheWindow : Window.getWindows())
                if (TheWindow instanceof STSettingsDialog && TheWindow.isVisible()) TheWindow.dispose();
        });
    }

    @Test
    public void ProfileSamplesTheRasterAtEachInterval() throws Exception {
        // Along row 4 from x = 0.5 to 6.5: 6 long at interval 2 gives samples at 0.5, 2.5 and 4.5.
        // These are columns 0, 2 and 4, valued 0, 20 and 40.
        STLayerRegions TheLine = TestLayers.Regions(STRegion.TYPE.LINESTRINGS, "LINESTRING (0.5 5.5, 6.5 5.5)");
        STProfiler TheProcess = new STProfiler();
        TheProcess.SetInterval(2);
        TestLayers.Run(TheProcess, null, TheLine, Elevations((x, y) -> 10 * x));
        // From the first vertex, then every 2 along the line: length / interval samples
        assertArrayEquals(new double[]{0, 20, 40}, TheProcess.GetProfile(), 1e-6);
    }

    @Test
    public void ProfileSamplesAFeatureOfTwoPolylines() throws Exception {
        STLayerRegions TheLines = TestLayers.Regions(STRegion.TYPE.LINESTRINGS, "MULTILINESTRING ((0.5 5.5, 6.5 5.5), (0.5 2.5, 6.5 2.5))");
        STProfiler TheProcess = new STProfiler();
        TheProcess.SetInterval(2);
        TestLayers.Run(TheProcess, null, TheLines, Elevations((x, y) -> 10 * x));
        // A total length of 12 gives 6 samples, starting with the first line's four
        double[] TheProfile = TheProcess.GetProfile();
        // Two lines of 6 each: 12 / 2 = 6 samples.
        assertEquals(6, TheProfile.length);
        assertArrayEquals(new double[]{0, 20, 40, 60}, Arrays.copyOf(TheProfile, 4), 1e-6);
    }

    @Test
    public void ViewshedHidesThePixelsBehindAWall() throws Exception {
        // (2.5, 5.5) is pixel (2, 4), in the same row as the pixels checked below.
        STLayerPoint Observer = TestLayers.Points(new double[]{2.5}, new double[]{5.5});
        // Flat ground with a wall 100 high along column 5
        STLayerRaster Result = TestLayers.Run(new STViewShed(), new STLayerRaster(), Observer,
            Elevations((x, y) -> x == 5 ? 100 : 0));
        STRaster TheViewshed = Result.GetRaster();
        assertEquals(10, TheViewshed.GetWidthInPixels());
        assertEquals(255, TheViewshed.GetSample(0, 4, 0, 0), 0);     // in front of the wall
        assertEquals(255, TheViewshed.GetSample(5, 4, 0, 0), 0);     // the wall itself
        // Column 8 lies on the far side of column 5 from the observer in column 2.
        assertEquals(0, TheViewshed.GetSample(8, 4, 0, 0), 0);       // behind it
    }

    @Test
    public void ViewshedSeesAllOfAPlane() throws Exception {
        // (5.5, 4.5) is pixel (5, 5), in the middle of the plane.
        STLayerPoint Observer = TestLayers.Points(new double[]{5.5}, new double[]{4.5});
        // A sloping plane: every pixel is seen, those on the horizon as well
        STRaster TheViewshed = TestLayers.Run(new STViewShed(), new STLayerRaster(), Observer,
            Elevations((x, y) -> x + y)).GetRaster();
        for (int y = 0; y < 10; y++) for (int x = 0; x < 10; x++) assertEquals(255, TheViewshed.GetSample(x, y, 0, 0), 0);
        // Flat ground with objects half a unit high set in the dialog: all seen too
        STViewShed TheProcess = new STViewShed();
        STSettingsDialog TheDialog = TestLayers.Dialog(TheProcess, Observer, Elevations((x, y) -> 0));
        List<STTextFieldControl> Fields = TestLayers.Find(TheDialog, STTextFieldControl.class);
        // Counted from the end, so adding or reordering the fields after Object Offset moves this
        // index.
        Fields.get(Fields.size() - 5).SetText("0.5");    // Object Offset
        TheDialog.OKPressed();
        // OK runs the process, so its output is read only afterwards.
        TheViewshed = ((STLayerRaster) TheProcess.GetOutput(0)).GetRaster();
        for (int y = 0; y < 10; y++) for (int x = 0; x < 10; x++) assertEquals(255, TheViewshed.GetSample(x, y, 0, 0), 0);
    }

    @Test
    public void InletsToOutletsTracesTheNetworkUpstream() throws Exception {
        STLayerPoint Inlets = TestLayers.Points(new double[]{5.5}, new double[]{9.5});
        // Each segment runs downstream to its end: B into A into the outlet; C is apart
        STLayerRegions Network = TestLayers.Regions(STRegion.TYPE.LINESTRINGS,
            "LINESTRING (5.5 5.5, 5.5 1.5)", "LINESTRING (5.5 9.5, 5.5 5.5)", "LINESTRING (0.5 0.5, 1.5 0.5)");
        STLayerPoint Outlets = TestLayers.Points(new double[]{5.5}, new double[]{1.5});
        File Folder = Files.createTempDirectory("inlets").toFile();
        STInletsToOutlets TheProcess = new STInletsToOutlets();
        STSettingsDialog TheDialog = TestLayers.Dialog(TheProcess, Inlets, Network, Outlets, Elevations((x, y) -> 0));
        // Each input list offers only its own kind of layer: the two point layers, the network, the DEM
        List<STInputControl> Inputs = TestLayers.Find(TheDialog, STInputControl.class);
        assertEquals(2, Inputs.get(0).GetComboBox().getItemCount());
        assertEquals(1, Inputs.get(1).GetComboBox().getItemCount());
        // Index 2 is not checked here.
        assertEquals(1, Inputs.get(3).GetComboBox().getItemCount());
        // The folder where OutletToInletTable.csv is written.
        TestLayers.Find(TheDialog, STBrowseControl.class).get(0).SetText(Folder.getPath());
        TheDialog.OKPressed();

        // The outlet's feature holds both segments, traced upstream
        STLayerRegions Result = (STLayerRegions) TheProcess.GetOutput(0);
        assertEquals(1, Result.GetNumFeatures());
        // A and B together: 4 + 4 = 8. C is not joined.
        assertEquals(8, Result.GetGeometry(0).getLength(), 1e-9);
        int Column = Network.GetTable().GetColumnIndexByName("Outlet");
        assertEquals(0, Network.GetTable().GetLongCell(1, Column));
        // -1 marks C, which drains to no outlet.
        assertEquals(-1, Network.GetTable().GetLongCell(2, Column));
        // The inlet in pixel (5, 0) drains to the outlet in pixel (5, 8)
        List<String> Lines = Files.readAllLines(new File(Folder, "OutletToInletTable.csv").toPath());
        // A header and one row for the one inlet.
        assertEquals(2, Lines.size());
        String[] Row = Lines.get(1).split(",");
        // Pixel (5, 0) as the flat index 0 * 10 + 5 = 5 in the 10-wide DEM.
        assertEquals(5, Double.parseDouble(Row[0]), 0);
        // Pixel (5, 8) as 8 * 10 + 5 = 85.
        assertEquals(85, Double.parseDouble(Row[3]), 0);
    }

    @Test
    public void InletsToOutletsTakesAnInletNearBothEndsOfASegment() throws Exception {
        // The one inlet is within 2 of both coordinates of the short segment B
        STLayerPoint Inlets = TestLayers.Points(new double[]{5.5}, new double[]{9.5});
        STLayerRegions Network = TestLayers.Regions(STRegion.TYPE.LINESTRINGS,
            "LINESTRING (5.5 8.5, 5.5 1.5)", "LINESTRING (5.5 9.5, 5.5 8.5)");
        STLayerPoint Outlets = TestLayers.Points(new double[]{5.5}, new double[]{1.5});
        File Folder = Files.createTempDirectory("inlets").toFile();
        STInletsToOutlets TheProcess = new STInletsToOutlets();
        STSettingsDialog TheDialog = TestLayers.Dialog(TheProcess, Inlets, Network, Outlets, Elevations((x, y) -> 0));
        TestLayers.Find(TheDialog, STBrowseControl.class).get(0).SetText(Folder.getPath());
        TheDialog.OKPressed();

        STLayerRegions Result = (STLayerRegions) TheProcess.GetOutput(0);
        // 7 + 1 = 8: both segments are traced once, not the short one twice.
        assertEquals(8, Result.GetGeometry(0).getLength(), 1e-9);
        assertEquals(0, Network.GetTable().GetLongCell(1, Network.GetTable().GetColumnIndexByName("Outlet")));
    }

    @Test
    public void SurveyFileRowsAreSnappedToTheNearestStreamVertex() throws Exception {
        // Streams in UTM zone 10 north; the survey's latitude and longitude (columns 11, 12) are
        // projected there: 45 N 123 W is (500000, 4982950.4), 45 N 122.99 W about (500787, 4982950)
        STLayerRegions Streams = TestLayers.Regions(STRegion.TYPE.LINESTRINGS,
            "LINESTRING (499990 4982900, 500010 4982960)", "LINESTRING (500780 4982950, 500800 4982990)");
        File Survey = File.createTempFile("survey", ".csv");
        // Column 7 is Length, 11 Latitude and 12 Longitude, as the header names them.
        String Row = "0,1,2,3,4,5,6,%s,8,9,10,%s,%s,13\n";
        Files.write(Survey.toPath(), ("C0,C1,C2,C3,C4,C5,C6,Length,C8,C9,C10,Latitude,Longitude,C13\n"
            + String.format(Row, "0", "45", "-123") + String.format(Row, "50", "0", "0")
            + String.format(Row, "100", "45", "-122.99")).getBytes());
        STRosesFiles TheProcess = new STRosesFiles();
        STSettingsDialog TheDialog = TestLayers.Dialog(TheProcess, Streams);
        TestLayers.Find(TheDialog, STBrowseControl.class).get(0).SetText(Survey.getPath());
        TheDialog.OKPressed();

        // The row without a location has no surveyed rows on one stream around it: left out
        STLayerPoint Result = (STLayerPoint) TheProcess.GetOutput(0);
        assertEquals(2, Result.GetNumFeatures());
        // (500000, 4982950.4) is about 51 from (499990, 4982900) and about 14 from (500010,
        // 4982960), so it snaps to the latter.
        assertArrayEquals(new double[]{500010, 4982960}, Arrays.copyOf(Result.GetPoint(0), 2), 1e-6);
        // (500787, 4982950) is 7 from (500780, 4982950) and about 42 from (500800, 4982990).
        assertArrayEquals(new double[]{500780, 4982950}, Arrays.copyOf(Result.GetPoint(1), 2), 1e-6);
        // The second point keeps the third survey row's Length, "100", as a string in column 7.
        assertEquals("100", Result.GetTable().GetStringCell(1, 7));
    }
}
