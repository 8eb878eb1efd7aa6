package com.ZalviVik.Water;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.RasterTransform.TestRasters;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.VectorTransform.TestLayers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * The numbered Water workflow of the right-click menu on a small valley that drains south, with
 * a one-pixel pit on its west slope.
 */
public class STWaterWorkflowTest {

    private static final int DR = STFlowDirection.DIRECTION_DOWN_RIGHT;

    /** 7 x 8: a V valley along column 3 falling to the outlet at the bottom, pit at (1, 3). */
    private static STRaster Valley() throws Exception {
        double[][] Z = new double[8][7];
        for (int y = 0; y < 8; y++) for (int x = 0; x < 7; x++) Z[y][x] = 2 * Math.abs(x - 3) + (8 - y);
        Z[3][1] = 0;
        return TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, Z);
    }

    /** Runs the process on the inputs into the outputs, as the transform dialog does. */
    private static void Run(STProcess TheProcess, STContent[] Inputs, STContent... Outputs) throws Exception {
        TheProcess.SetProgressDialogEnabled(false);
        for (int i = 0; i < Inputs.length; i++) TheProcess.SetInput(i, Inputs[i]);
        for (int i = 0; i < Outputs.length; i++) TheProcess.SetOutput(i, Outputs[i]);
        TheProcess.Run(false);
    }

    private static void CheckEveryPixelDrains(STRaster Elevations) throws Exception {
        double[][] Directions = TestRasters.Values(STFlowDirection.GetDirections(Elevations));
        for (int y = 1; y < Directions.length - 1; y++)
            for (int x = 1; x < Directions[0].length - 1; x++)
                assertTrue("pixel " + x + "," + y, Directions[y][x] >= STFlowDirection.DIRECTION_UP_RIGHT && Directions[y][x] <= STFlowDirection.DIRECTION_UP);
    }

    @Test
    public void FillOnePixelSinksRaisesThePit() throws Exception {
        double[][] Filled = TestRasters.Values(TestRasters.Run(new STFillOnePixelSinks(), TestRasters.Layer(Valley())));
        // Up to its lowest neighbour
        assertEquals(6, Filled[3][1], 0);
        assertEquals(7, Filled[3][2], 0);
    }

    @Test
    public void FlowingElevationsSlopeFlatAreas() throws Exception {
        // A one-pixel-wide flat channel of 5s leading to the drain 4, 3, 2 in column 4
        double[][] Channel = {{9, 9, 9, 9, 9, 9}, {9, 5, 5, 5, 4, 9}, {9, 9, 9, 9, 3, 9}, {9, 9, 9, 9, 2, 9}};
        STRaster Result = TestRasters.Run(new STFlowingElevations(), TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, Channel)));
        double[][] Values = TestRasters.Values(Result);
        assertTrue(Values[1][1] > Values[1][2]);
        assertTrue(Values[1][2] > Values[1][3]);
        assertEquals(5, Values[1][3], 0);
        CheckEveryPixelDrains(Result);
        // A 3 x 3 flat basin with its outlet at the bottom
        double[][] Basin = {{9, 9, 9, 9, 9}, {9, 5, 5, 5, 9}, {9, 5, 5, 5, 9}, {9, 5, 5, 5, 9}, {9, 9, 2, 9, 9}};
        Result = TestRasters.Run(new STFlowingElevations(), TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, Basin)));
        Values = TestRasters.Values(Result);
        assertEquals(2, Values[4][2], 0);
        for (int y = 1; y <= 3; y++) for (int x = 1; x <= 3; x++) assertTrue(Values[y][x] >= 5 && Values[y][x] < 9);
        CheckEveryPixelDrains(Result);
    }

    // A lake of 100 x 100 flat pixels inside a rim, with its outlet in the bottom edge
    @Test
    public void FlowingElevationsSlopeALargeLake() throws Exception {
        int N = 102;
        double[][] Lake = new double[N][N];
        for (int y = 0; y < N; y++) for (int x = 0; x < N; x++) Lake[y][x] = x == 0 || y == 0 || x == N - 1 || y == N - 1 ? 9 : 5;
        Lake[N - 1][N / 2] = 2;
        CheckEveryPixelDrains(TestRasters.Run(new STFlowingElevations(), TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, Lake))));
    }

    // A lake at 100 drains through the outlet below it, split there by a spur at 100.5, so its
    // two sides are sloped one after the other; the rim's low saddle at 100.2 by the second side
    // still drains into the lake
    @Test
    public void FlowingElevationsSlopeTheSecondSideBelowTheRim() throws Exception {
        double[][] Lake = new double[7][11];
        for (double[] Row : Lake) java.util.Arrays.fill(Row, 103);
        for (int y = 1; y <= 3; y++) for (int x = 1; x <= 8; x++) Lake[y][x] = 100;
        Lake[2][4] = Lake[3][4] = 100.5;
        Lake[1][9] = 100.2;
        Lake[4][4] = 100;
        Lake[5][4] = 99;
        Lake[6][4] = 98;
        STRaster Result = TestRasters.Run(new STFlowingElevations(), TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, Lake)));
        double[][] Values = TestRasters.Values(Result);
        for (int y = 1; y <= 3; y++) for (int x = 5; x <= 8; x++) assertTrue("pixel " + x + "," + y + " at " + Values[y][x], Values[y][x] < 100.2);
        double Saddle = TestRasters.Values(STFlowDirection.GetDirections(Result))[1][9];
        assertTrue("saddle direction " + Saddle, Saddle >= STFlowDirection.DIRECTION_UP_RIGHT && Saddle <= STFlowDirection.DIRECTION_UP);
    }

    @Test
    public void FlowingElevationsRaiseThePit() throws Exception {
        double[][] Values = TestRasters.Values(TestRasters.Run(new STFlowingElevations(), TestRasters.Layer(Valley())));
        assertTrue(Values[3][1] > 6);
        CheckEveryPixelDrains(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, Values));
    }

    // A flat row at 5 from the middle to the right edge, joined at a corner to one from the left
    // edge, the ground rising 1 a pixel away from them: one flat, so one pour point, on its
    // first edge pixel
    @Test
    public void OnePourPointForAFlatReachingTheRightEdgeMidRow() throws Exception {
        double[][] Z = new double[5][7];
        for (int y = 0; y < 5; y++) for (int x = 0; x < 7; x++)
            Z[y][x] = 5 + Math.min(Math.max(Math.abs(y - 2), Math.max(3 - x, 0)), Math.max(Math.abs(y - 3), Math.max(x - 2, 0)));
        STLayerPoint PourPoints = new STLayerPoint();
        Run(new STPourPoint(), new STContent[]{TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, Z))}, PourPoints);
        assertEquals(1, PourPoints.GetNumFeatures());
        assertArrayEquals(new double[]{6.5, 2.5}, new double[]{PourPoints.GetPoint(0)[0], PourPoints.GetPoint(0)[1]}, 0);
    }

    @Test
    public void PourPointsWatershedAndNewDirections() throws Exception {
        STLayerRaster Dem = TestRasters.Layer(Valley());
        // 3. The outlet on the edge is the one pour point (the interior pit is not)
        STLayerPoint PourPoints = new STLayerPoint();
        Run(new STPourPoint(), new STContent[]{Dem}, PourPoints);
        assertEquals(1, PourPoints.GetNumFeatures());
        assertArrayEquals(new double[]{3.5, 0.5}, new double[]{PourPoints.GetPoint(0)[0], PourPoints.GetPoint(0)[1]}, 0);
        // 4. The pixels that drain to it; the pit's catchment is left out. The directions are
        // floats, as when loaded from a file
        STLayerRaster Directions = TestRasters.Layer(STDataType.ConvertToFloat(STFlowDirection.GetDirections(Valley())));
        STLayerRaster Watershed = new STLayerRaster();
        Run(new STWatershedRaster(), new STContent[]{PourPoints, Directions}, Watershed);
        double[][] Initial = TestRasters.Values(Watershed.GetRaster());
        assertArrayEquals(new double[]{0, 0, 0, 1, 1, 1, 1}, Initial[3], 0);
        assertArrayEquals(new double[]{1, 1, 1, 1, 1, 1, 1}, Initial[7], 0);
        // 5. The pit's pixels join the watershed and the pit drains out of it
        STLayerRaster NewDirections = new STLayerRaster();
        Run(new STAddToWatershed(), new STContent[]{Watershed, Directions, Dem}, NewDirections);
        for (double[] Row : TestRasters.Values(Watershed.GetRaster())) assertArrayEquals(new double[]{1, 1, 1, 1, 1, 1, 1}, Row, 0);
        double[][] Flowing = TestRasters.Values(NewDirections.GetRaster());
        assertEquals(DR, Flowing[3][1], 0);
        assertEquals(STFlowDirection.DIRECTION_SINK, Flowing[7][3], 0);
        // 6. Now every pixel reaches the outlet
        STLayerRaster Accumulation = new STLayerRaster();
        Run(new STAccumulate(), new STContent[]{NewDirections}, Accumulation);
        assertEquals(7 * 8 - 1, Accumulation.GetRaster().GetSample(3, 7, 0, -1), 0);
    }

    // The direction at (x, y) of a path winding row by row through W x H pixels, from the top row
    // down to the bottom row's right end
    static double Winding(int x, int y, int W, int H) {
        return (H - 1 - y) % 2 == 0 ? (x == W - 1 ? STFlowDirection.DIRECTION_DOWN : STFlowDirection.DIRECTION_RIGHT)
            : (x == 0 ? STFlowDirection.DIRECTION_DOWN : STFlowDirection.DIRECTION_LEFT);
    }

    // 5. A chain of 6000 unknown pixels winding row by row down to a pit beside the watershed's
    // column, as long as a flow path in a large DEM: the pit and all the chain join the watershed
    @Test
    public void AddToWatershedJoinsALongChain() throws Exception {
        int W = 100, H = 60;
        double[][] Directions = new double[H][W + 1], Z = new double[H][W + 1], Ids = new double[H][W + 1];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x <= W; x++) Z[y][x] = H - y;
            for (int x = 0; x < W; x++) Directions[y][x] = Winding(x, y, W, H);
            Directions[y][W] = STFlowDirection.DIRECTION_DOWN;
            Ids[y][W] = 1;
        }
        Directions[H - 1][W - 1] = Directions[H - 1][W] = STFlowDirection.DIRECTION_SINK;
        STLayerRaster Watershed = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.INT32, Ids));
        Run(new STAddToWatershed(), new STContent[]{Watershed, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.UINT8, Directions)),
            TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, Z))}, new STLayerRaster());
        for (double[] Row : TestRasters.Values(Watershed.GetRaster())) for (double Id : Row) assertEquals(1, Id, 0);
    }

    @Test
    public void WatershedOfAPourPointRaster() throws Exception {
        // 4. with the outlet given as a raster of pour point values
        double[][] PourPoints = new double[8][7];
        PourPoints[7][3] = 1;
        STLayerRaster Directions = TestRasters.Layer(STDataType.ConvertToFloat(STFlowDirection.GetDirections(Valley())));
        STLayerRaster Watershed = new STLayerRaster();
        Run(new STWatershedRaster(), new STContent[]{TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.INT32, PourPoints)), Directions}, Watershed);
        double[][] Initial = TestRasters.Values(Watershed.GetRaster());
        assertArrayEquals(new double[]{0, 0, 0, 1, 1, 1, 1}, Initial[3], 0);
        assertArrayEquals(new double[]{1, 1, 1, 1, 1, 1, 1}, Initial[7], 0);
    }

    @Test
    public void StreamNetworkAlongTheValley() throws Exception {
        STFindAllWaterLayers All = new STFindAllWaterLayers();
        STLayerRaster NewDirections = new STLayerRaster(), Accumulation = new STLayerRaster();
        Run(All, new STContent[]{TestRasters.Layer(Valley())}, new STLayerRaster(), new STLayerPoint(), new STLayerRaster(),
            NewDirections, Accumulation, new STLayerRegions());
        STFindStreamNetwork TheProcess = new STFindStreamNetwork();
        TheProcess.SetMinAccumulation(5);
        STLayerRegions Streams = new STLayerRegions();
        Run(TheProcess, new STContent[]{Accumulation, NewDirections}, Streams);
        // The valley floor from the outlet up, its branch to the filled pit, and the two
        // reaches along the bottom edge
        assertEquals(5, Streams.GetNumFeatures());
        double[][] Main = Streams.GetRegion(0).GetCoordinatesInPoly(0, 0);
        assertArrayEquals(new double[]{3.5, 3.5, 3.5}, Main[0], 0);
        assertArrayEquals(new double[]{0.5, 1.5, 2.5}, Main[1], 0);
        boolean ToThePit = false;
        for (int i = 0; i < Streams.GetNumFeatures(); i++) {
            double[][] Line = Streams.GetRegion(i).GetCoordinatesInPoly(0, 0);
            int Last = Line[0].length - 1;
            if (Line[0][Last] == 1.5 && Line[1][Last] == 4.5) ToThePit = true;
        }
        assertTrue(ToThePit);
    }

    @Test
    public void FixElevationsRaiseThePitAlongTheNewDirections() throws Exception {
        STLayerRaster NewDirections = new STLayerRaster();
        Run(new STFindAllWaterLayers(), new STContent[]{TestRasters.Layer(Valley())}, new STLayerRaster(), new STLayerPoint(),
            new STLayerRaster(), NewDirections, new STLayerRaster(), new STLayerRegions());
        STRaster Fixed = TestRasters.Run(new STFixElevationsForFlow(), TestRasters.Layer(Valley()), NewDirections);
        double[][] Values = TestRasters.Values(Fixed);
        // The pit now drains to (2, 4) at 6, so it stands above it
        assertTrue(Values[3][1] > 6);
        assertEquals(7, Values[3][2], 0);
        CheckEveryPixelDrains(Fixed);
    }

    // 8. Directions winding row by row through 100 x 100 pixels to the sink in the bottom right
    // corner, over ground lower than the sink: every pixel ends above the pixel it flows to
    @Test
    public void FixElevationsAlongALongFlowPath() throws Exception {
        int N = 100;
        double[][] Directions = new double[N][N], Z = new double[N][N];
        for (int y = 0; y < N; y++) for (int x = 0; x < N; x++) Directions[y][x] = Winding(x, y, N, N);
        Directions[N - 1][N - 1] = STFlowDirection.DIRECTION_SINK;
        Z[N - 1][N - 1] = 1;
        double[][] Values = TestRasters.Values(TestRasters.Run(new STFixElevationsForFlow(), TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, Z)),
            TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.UINT8, Directions))));
        for (int y = 0; y < N; y++) for (int x = 0; x < N; x++) if (x != N - 1 || y != N - 1) {
            int Index = STFlowDirection.DirectionIndexes[(int) Directions[y][x]];
            assertTrue(x + "," + y, Values[y][x] > Values[y + STFlowDirection.DirectionYs[Index]][x + STFlowDirection.DirectionXs[Index]]);
        }
    }

    private static void CheckAllWaterFeatures(STProcess TheProcess) throws Exception {
        Field Min = TheProcess.getClass().getDeclaredField("MinAccumulation");
        Min.setAccessible(true);
        Min.set(TheProcess, 5);
        STLayerRaster Directions = new STLayerRaster(), Watershed = new STLayerRaster(), NewDirections = new STLayerRaster(),
            Accumulation = new STLayerRaster();
        STLayerPoint PourPoints = new STLayerPoint();
        STLayerRegions Streams = new STLayerRegions();
        Run(TheProcess, new STContent[]{TestRasters.Layer(Valley())}, Directions, PourPoints, Watershed, NewDirections, Accumulation, Streams);
        assertEquals(STFlowDirection.DIRECTION_SINK, Directions.GetRaster().GetSample(1, 3, 0, -1), 0);
        assertEquals(1, PourPoints.GetNumFeatures());
        assertEquals(1, Watershed.GetRaster().GetSample(0, 0, 0, -1), 0);
        assertEquals(DR, NewDirections.GetRaster().GetSample(1, 3, 0, -1), 0);
        assertEquals(55, Accumulation.GetRaster().GetSample(3, 7, 0, -1), 0);
        assertEquals(5, Streams.GetNumFeatures());
    }

    @Test
    public void FindAllWaterLayersRunsTheWholeWorkflow() throws Exception {
        CheckAllWaterFeatures(new STFindAllWaterLayers());
    }

    @Test
    public void FindAllWaterFeaturesRunsTheWholeWorkflow() throws Exception {
        CheckAllWaterFeatures(new STFindAllWaterFeatures());
    }

    @Test
    public void FloodFillTheConnectedPixels() throws Exception {
        STRaster Raster = TestRasters.Make(STRaster.DATA_TYPE.INT32, new double[][]{{0, 0, 1, 0}, {0, 1, 0, 0}, {1, 1, 1, 1}, {0, 0, 0, 0}});
        STFloodFill TheProcess = new STFloodFill();
        TheProcess.SetPixelLocation(0, 0);
        TheProcess.SetFloodValue(7);
        TestRasters.RunInPlace(TheProcess, TestRasters.Layer(Raster));
        double[][] Values = TestRasters.Values(Raster);
        // Corner neighbours count: the 0s right of the diagonal are reached, the row of 1s stops it
        assertArrayEquals(new double[]{7, 7, 1, 7}, Values[0], 0);
        assertArrayEquals(new double[]{7, 1, 7, 7}, Values[1], 0);
        assertArrayEquals(new double[]{0, 0, 0, 0}, Values[3], 0);
    }

    // A U of 1s filled from its right arm: the bottom row runs left past the right arm
    @Test
    public void FloodFillRunsLeftAlongTheNextRow() throws Exception {
        STRaster Raster = TestRasters.Make(STRaster.DATA_TYPE.INT32, new double[][]{{1, 0, 0, 0, 1}, {1, 1, 1, 1, 1}});
        STFloodFill TheProcess = new STFloodFill();
        TheProcess.SetPixelLocation(4, 0);
        TheProcess.SetFloodValue(7);
        TestRasters.RunInPlace(TheProcess, TestRasters.Layer(Raster));
        double[][] Values = TestRasters.Values(Raster);
        assertArrayEquals(new double[]{7, 0, 0, 0, 7}, Values[0], 0);
        assertArrayEquals(new double[]{7, 7, 7, 7, 7}, Values[1], 0);
    }

    @Test
    public void FindAllWatershedsOnePerReach() throws Exception {
        // 7 x 7: a stem up column 3 from the outlet at the bottom forks at (3, 3) into two arms
        int[][] Channel = {{3, 6, 0}, {3, 5, 1}, {3, 4, 2}, {3, 3, 3}, {2, 2, 4}, {1, 1, 5}, {0, 0, 6}, {4, 2, 4}, {5, 1, 5}, {6, 0, 6}};
        double[][] Z = new double[7][7];
        for (int y = 0; y < 7; y++) for (int x = 0; x < 7; x++) {
            Z[y][x] = 99;
            for (int[] C : Channel) Z[y][x] = Math.min(Z[y][x], C[2] + 3 * Math.max(Math.abs(x - C[0]), Math.abs(y - C[1])));
        }
        STRaster Directions = STFlowDirection.GetDirections(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, Z));
        STLayerRaster DirectionLayer = TestRasters.Layer(Directions), Accumulation = new STLayerRaster();
        Run(new STAccumulate(), new STContent[]{TestRasters.Layer(new STRaster(Directions, true, true))}, Accumulation);
        STFindStreamNetwork Network = new STFindStreamNetwork();
        Network.SetMinAccumulation(6);
        STLayerRegions Streams = new STLayerRegions();
        Run(Network, new STContent[]{Accumulation, TestRasters.Layer(new STRaster(Directions, true, true))}, Streams);
        assertEquals(3, Streams.GetNumFeatures());

        STFindAllWatershed TheProcess = new STFindAllWatershed();
        STSettingsDialog TheDialog = TestLayers.Dialog(TheProcess, DirectionLayer, Streams, Accumulation);
        List<STTextFieldControl> Fields = TestLayers.Find(TheDialog, STTextFieldControl.class);
        File Folder = Files.createTempDirectory("watersheds").toFile();
        Fields.get(Fields.size() - 1).SetText(Folder.getPath());
        TheDialog.OKPressed();
        // Upstream first: the two arms, then the stem, whose watershed stops at the arms' pour points
        STLayerRegions Watersheds = (STLayerRegions) TheProcess.GetOutput(0);
        assertEquals(3, Watersheds.GetNumFeatures());
        assertEquals(12, Watersheds.GetGeometry(0).getArea(), 1e-9);
        assertEquals(10, Watersheds.GetGeometry(1).getArea(), 1e-9);
        assertEquals(8, Watersheds.GetGeometry(2).getArea(), 1e-9);
        // The sinks went into a copy: the left arm's pour point still drains to the fork
        assertEquals(DR, Directions.GetSample(2, 2, 0, -1), 0);
        // Each reach's folder holds its pour point (the reach's second vertex) and watershed raster
        double[][] PourPoints = {{3.5, 1.5}, {2.5, 4.5}, {4.5, 4.5}};
        int[] Pixels = {8, 12, 10};
        for (int i = 0; i < 3; i++) {
            STLayerPoint PourPoint = new STLayerPoint();
            STFileManager.LoadFromFile(new File(Folder, i + "_test/PourPoint.shp").getPath(), PourPoint, false);
            assertEquals(1, PourPoint.GetNumFeatures());
            assertArrayEquals(PourPoints[i], PourPoint.GetPoint(0), 0);
            STLayerRaster Watershed = new STLayerRaster();
            STFileManager.LoadFromFile(new File(Folder, i + "_test/SubWatershedRasterLayer.tif").getPath(), Watershed, false);
            int Count = 0;
            for (double[] Row : TestRasters.Values(Watershed.GetRaster())) for (double Value : Row) if (Value == 1) Count++;
            assertEquals(Pixels[i], Count);
        }
    }
}
