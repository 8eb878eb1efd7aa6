/*
 * Runs more RasterExtension transforms on small hand-built rasters and checks their outputs
 * against values worked out by hand. Most tests build a raster with TestRasters.Make and wrap it
 * in a layer. They run the process through TestRasters.Run, which hands back the result raster, or
 * through RunInPlace when the results stay in the process's own fields. Settings without a public
 * setter, and results shown only in a panel, are reached through the reflective Field helper.
 * Cases cover colour blending and its export round trip, hillshading, correlations, the DCT,
 * directions and speeds, cost paths, spreading filters, randomisers, neighbour filling and cast
 * shadows.
 */
package com.ZalviVik.RasterExtension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.TestRasters;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STSpinner;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The other RasterExtension transforms of the right-click menu, run through their own Process
 * path: colour mixes, correlations, transforms of values and paths over rasters.
 */
public class STRasterExtensions2Test {

    /** A value the user enters in (or the results panel shows from) the transform's own panel. */
    private static Field Field(Object TheObject, String Name) throws Exception {
        // getDeclaredField on the runtime class finds only fields declared in that class itself,
        // not inherited ones; setAccessible lets the test read and write private ones.
        Field TheField = TheObject.getClass().getDeclaredField(Name);
        TheField.setAccessible(true);
        return TheField;
    }

    @Test
    public void BivariateChoroplethBlendsTheCornerColours() throws Exception {
        STBivariateChoropleth TheProcess = new STBivariateChoropleth();
        // Judging by the checks below, the first raster picks the column of this grid and the
        // second the row, each over 0 to 10: first 10 with second 0 gives red, first 0 with second
        // 10 gives blue.
        TheProcess.SetColors(new Color[][]{{Color.BLACK, Color.RED}, {Color.BLUE, Color.WHITE}});
        STRaster Result = TestRasters.Run(TheProcess,
            TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{0, 10, 0, 5}})),
            TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{0, 0, 10, 5}})));
        assertEquals(3, Result.GetNumBands());
        assertArrayEquals(new double[]{0, 0, 0}, Result.GetPixelByPixelCoordinates(0, 0), 0);
        assertArrayEquals(new double[]{255, 0, 0}, Result.GetPixelByPixelCoordinates(1, 0), 0);
        assertArrayEquals(new double[]{0, 0, 255}, Result.GetPixelByPixelCoordinates(2, 0), 0);
        // At 5, 5 the pixel is the mean of all four corners, cut to an integer: red (0 + 255 + 0 +
        // 255) / 4 = 127.5 gives 127, green 255 / 4 = 63.75 gives 63, blue 127.5 gives 127.
        assertArrayEquals(new double[]{127, 63, 127}, Result.GetPixelByPixelCoordinates(3, 0), 0);
    }

    // The settings dialog's Export to a .js or an .stx file and its Import keep the corner
    // colours
    @Test(timeout = 60000)
    public void BivariateChoroplethColoursComeBackFromAnExportedFile() throws Exception {
        STBivariateChoropleth TheProcess = new STBivariateChoropleth();
        TheProcess.SetColors(new Color[][]{{Color.BLACK, Color.RED}, {Color.BLUE, new Color(10, 20, 30)}});
        // The same colours go out to a .js and an .stx file in turn, and each time a fresh
        // instance loads them back.
        for (String Name : new String[]{"choropleth.js", "choropleth.stx"}) {
            File TheFile = new File(Files.createTempDirectory("export").toFile(), Name);
            TheProcess.SaveToSTX(TheFile.getPath());
            STBivariateChoropleth Loaded = new STBivariateChoropleth();
            Loaded.LoadFromSTXFile(TheFile.getPath());
            assertArrayEquals(TheProcess.GetColors(), Loaded.GetColors());
        }
    }

    // Exported with both colour ramps set, the .stx file gives them back on Import
    @Test(timeout = 60000)
    public void BivariateChoroplethColourRampsComeBackFromAnSTXFile() throws Exception {
        STBivariateChoropleth TheProcess = new STBivariateChoropleth();
        TheProcess.SetColors(new Color[][]{{Color.BLACK, Color.RED}, {Color.BLUE, Color.WHITE}});
        TheProcess.SetHorizontalColorRamp(new STColorRamp());
        TheProcess.SetVerticalColorRamp(new STColorRamp());
        File TheFile = new File(Files.createTempDirectory("export").toFile(), "choropleth.stx");
        TheProcess.SaveToSTX(TheFile.getPath());
        STBivariateChoropleth Loaded = new STBivariateChoropleth();
        Loaded.LoadFromSTXFile(TheFile.getPath());
        // The ramps are compared through 256 palette entries sampled over 0 to 255, not as
        // objects.
        assertArrayEquals(TheProcess.GetHorizontalColorRamp().GetIntPalette(0, 255, 256), Loaded.GetHorizontalColorRamp().GetIntPalette(0, 255, 256));
        assertArrayEquals(TheProcess.GetVerticalColorRamp().GetIntPalette(0, 255, 256), Loaded.GetVerticalColorRamp().GetIntPalette(0, 255, 256));
    }

    @Test
    public void CartoMixerShadesSlopesFacingTheSun() throws Exception {
        // A north-south ridge rising 10 per pixel: the west slope faces the default sun in the
        // north-west at 45 degrees, the east slope turns away from it
        double[][] Ridge = new double[6][7];
        // Heights across a row are 0, 10, 20, 30, 20, 10, 0, so column 3 is the flat crest and
        // each slope rises 10 per column.
        for (int y = 0; y < 6; y++) for (int x = 0; x < 7; x++) Ridge[y][x] = 10 * (3 - Math.abs(x - 3));
        STCartoMixer TheProcess = new STCartoMixer();
        TheProcess.SetUseColorRamp(false);
        STRaster Result = TestRasters.Run(TheProcess, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, Ridge)));
        assertEquals(STRaster.DATA_TYPE.UINT8, Result.GetDataType());
        double[][] Values = TestRasters.Values(Result);
        // Each light value is sin(elevation) cos(slope) + cos(elevation) sin(slope) cos(angle
        // between sun and slope); the west slope is 45 degrees off the sun, the east one -135.
        double Sun = Math.toRadians(45), Slope = Math.atan(10);
        double West = Math.sin(Sun) * Math.cos(Slope) + Math.cos(Sun) * Math.sin(Slope) * Math.cos(Math.toRadians(45));
        double East = Math.sin(Sun) * Math.cos(Slope) + Math.cos(Sun) * Math.sin(Slope) * Math.cos(Math.toRadians(-135));
        double Crest = Math.sin(Sun);
        // The hillshade is stretched over the full byte range: crest 255, east slope 0
        assertEquals(255, Values[2][3], 0);
        assertEquals(0, Values[2][5], 0);
        // Worked out: West is about 0.568, East about -0.427, Crest about 0.707, so the west slope
        // stretches to about (0.995 / 1.134) * 255 = 224, within 1.
        assertEquals((West - East) / (Crest - East) * 255, Values[2][1], 1);
        assertTrue(Values[2][1] > 200);
    }

    // The Carto Mixer's hillshade elevation angle typed key by key as 30.5
    @Test
    public void HillshadeElevationTakesATypedDecimalPoint() throws Exception {
        // The casts expect the panel's fifth component to be the elevation spinner and that
        // spinner's first child to be its text field; a change in the panel's layout breaks them.
        STSpinner Elevation = (STSpinner) new STHillshadePanel().getComponent(4);
        JTextField Field = (JTextField) Elevation.getComponent(0);
        // On the event thread each character replaces the selection on its own, so the field sees
        // 3, 30, 30. and 30.5 in turn; the step that ends in a bare decimal point must not be
        // lost.
        SwingUtilities.invokeAndWait(() -> { Field.selectAll(); for (String Key : "30.5".split("")) Field.replaceSelection(Key); });
        assertEquals(30.5, Elevation.GetValue(), 0);
    }

    @Test
    public void CorrelationsOfLinearlyRelatedRasters() throws Exception {
        // A runs 0 to 15, B = 2A + 1 is exactly linear in it, and C = exp(-A) falls strictly but
        // not linearly.
        double[][] A = new double[4][4], B = new double[4][4], C = new double[4][4];
        for (int y = 0; y < 4; y++) for (int x = 0; x < 4; x++) {
            A[y][x] = y * 4 + x;
            B[y][x] = 2 * A[y][x] + 1;
            C[y][x] = Math.exp(-A[y][x]);
        }
        STLayerRaster LayerA = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, A));
        STLayerRaster LayerB = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, B));
        STLayerRaster LayerC = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, C));
        STPearsons Pearsons = new STPearsons();
        TestRasters.RunInPlace(Pearsons, LayerA, LayerB);
        assertEquals(1.0, (Double) Field(Pearsons, "PearsonsProductMomentCoefficient").get(Pearsons), 1e-6);
        // Spearman's only looks at ranks: a falling curve correlates at -1
        STSpearmans Spearmans = new STSpearmans();
        TestRasters.RunInPlace(Spearmans, LayerA, LayerC);
        // Pearson's on A and C would not reach -1, since C is curved; only a rank-based measure
        // gives exactly -1 here.
        assertEquals(-1.0, (Double) Field(Spearmans, "SpearmansProductMomentCoefficient").get(Spearmans), 1e-6);
        // The matrix over the rasters chosen in its list, upper triangle only
        STCorrelationMatrix Matrix = new STCorrelationMatrix();
        // The matrix takes its rasters from this private field, so it covers A, B and C though
        // only two layers are passed to the run.
        Field(Matrix, "TheRasters").set(Matrix, new STRaster[]{LayerA.GetRaster(), LayerB.GetRaster(), LayerC.GetRaster()});
        TestRasters.RunInPlace(Matrix, LayerA, LayerB);
        double[][] Coefficients = (double[][]) Field(Matrix, "TheCoefficients").get(Matrix);
        assertEquals(1.0, Coefficients[0][1], 1e-6);
        assertTrue(Coefficients[0][2] < 0);
        // A positive A-B coefficient, a negative one for A-C and 0 below the diagonal show the
        // lower triangle is left unfilled.
        assertEquals(0.0, Coefficients[1][0], 0);
    }

    @Test
    public void CorrelationsTakeEveryPixel() throws Exception {
        // Two 5 x 6 grids of small integers with no simple relation: all 30 pixel pairs count.
        double[][] A = {{3, 7, 1, 8, 2, 6}, {5, 2, 9, 4, 7, 1}, {8, 6, 3, 5, 2, 9}, {1, 4, 7, 6, 8, 3}, {6, 9, 2, 1, 5, 4}};
        double[][] B = {{2, 8, 4, 1, 9, 3}, {7, 3, 6, 8, 2, 5}, {4, 9, 1, 7, 6, 2}, {8, 5, 3, 2, 4, 9}, {3, 1, 7, 6, 8, 4}};
        STLayerRaster LayerA = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, A));
        STLayerRaster LayerB = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, B));
        // Over all 30 pixels (the 12 inner ones alone correlate near 0)
        STPearsons Pearsons = new STPearsons();
        TestRasters.RunInPlace(Pearsons, LayerA, LayerB);
        assertEquals(-0.356324, (Double) Field(Pearsons, "PearsonsProductMomentCoefficient").get(Pearsons), 1e-6);
        STSpearmans Spearmans = new STSpearmans();
        TestRasters.RunInPlace(Spearmans, LayerA, LayerB);
        assertEquals(-0.364343, (Double) Field(Spearmans, "SpearmansProductMomentCoefficient").get(Spearmans), 1e-6);
        STCorrelationMatrix Matrix = new STCorrelationMatrix();
        Field(Matrix, "TheRasters").set(Matrix, new STRaster[]{LayerA.GetRaster(), LayerB.GetRaster()});
        TestRasters.RunInPlace(Matrix, LayerA, LayerB);
        double[][] Coefficients = (double[][]) Field(Matrix, "TheCoefficients").get(Matrix);
        // Row 0 of the matrix is 1 on the diagonal, then the same A-B coefficient STPearsons
        // gives.
        assertArrayEquals(new double[]{1, -0.356324}, Coefficients[0], 1e-6);
        assertEquals(1, Coefficients[1][1], 0);
    }

    @Test
    public void CorrelationsSkipMaskedPixels() throws Exception {
        // B = 2A + 1 on the five pixels left when A's first one is masked
        STRaster A = TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{1, 2, 3}, {4, 5, 6}});
        A.SetupMask(0xff);
        // Mask 0xff keeps every pixel; zeroing row 0, column 0 drops A's 1 and B's 30 from the
        // pairs.
        A.GetMaskMatrix()[0][0] = 0;
        STLayerRaster LayerB = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{30, 5, 7}, {9, 11, 13}}));
        STPearsons Pearsons = new STPearsons();
        TestRasters.RunInPlace(Pearsons, TestRasters.Layer(A), LayerB);
        // The other five pairs, 2-5, 3-7, 4-9, 5-11 and 6-13, lie on B = 2A + 1, so the
        // coefficient is exactly 1 only if the masked pair is skipped; the 30 would pull it down.
        assertEquals(1.0, (Double) Field(Pearsons, "PearsonsProductMomentCoefficient").get(Pearsons), 1e-6);
    }

    @Test
    public void DCTOfAConstantIsItsMeanAndInverts() throws Exception {
        double[][] Constant = {{2, 2, 2, 2}, {2, 2, 2, 2}, {2, 2, 2, 2}, {2, 2, 2, 2}};
        STRaster Input = TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, Constant);
        STDCT Forward = new STDCT();
        Forward.SetDirection(STDCT.DIRECTION.FORWARD);
        Forward.SetWhich(STDCT.WHICH.DCT);
        STRaster Frequencies = TestRasters.Run(Forward, TestRasters.Layer(Input));
        double[][] Values = TestRasters.Values(Frequencies);
        // Orthonormal scaling: the DC term is 2 * sqrt(16), every other term 0
        assertEquals(8, Values[0][0], 1e-9);
        assertEquals(0, Values[1][2], 1e-9);
        // The forward transform leaves its input's samples as they were.
        assertEquals(2, Input.GetSample(0, 0, 0, -1), 0);
        STDCT Backward = new STDCT();
        Backward.SetDirection(STDCT.DIRECTION.BACKWARD);
        Backward.SetWhich(STDCT.WHICH.DCT);
        // The inverse of the frequencies gives 2 back; row 3 is checked as the last row the
        // transform fills.
        double[][] Back = TestRasters.Values(TestRasters.Run(Backward, TestRasters.Layer(new STRaster(Frequencies, true, true))));
        assertArrayEquals(new double[]{2, 2, 2, 2}, Back[3], 1e-9);
    }

    @Test
    public void DirectionsAndVelocityFromXYDeltas() throws Exception {
        STLayerRaster Xs = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, new double[][]{{3, 1}}));
        STLayerRaster Ys = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, new double[][]{{4, 1}}));
        STDirections TheProcess = new STDirections();
        double[][] Directions = TestRasters.Values(TestRasters.Run(TheProcess, Xs, Ys));
        // The direction comes out as atan2(X, Y), measured from the Y axis toward X: 3 and 4 give
        // atan(0.75), 1 and 1 give pi / 4.
        assertEquals(Math.atan(3.0 / 4.0), Directions[0][0], 1e-9);
        assertEquals(Math.PI / 4, Directions[0][1], 1e-9);
        // North, east, south and west, from rasters loaded as floats
        double[][] Compass = TestRasters.Values(TestRasters.Run(new STDirections(),
            TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{0, 1, 0, -1}})),
            TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{1, 0, -1, 0}}))));
        // The compass cases follow from atan2(X, Y): 0, 1 gives 0; 1, 0 gives pi / 2; 0, -1 gives
        // pi; -1, 0 gives -pi / 2.
        assertArrayEquals(new double[]{0, Math.PI / 2, Math.PI, -Math.PI / 2}, Compass[0], 1e-6);
        STDirections Velocity = new STDirections();
        Field TheResult = Field(Velocity, "Result");
        // Result is a private enum field whose type is not named here, so the constant is looked
        // up by name on the field's own type.
        TheResult.set(Velocity, Enum.valueOf((Class) TheResult.getType(), "VELOCITY"));
        double[][] Speeds = TestRasters.Values(TestRasters.Run(Velocity, Xs, Ys));
        // Speed is the length of the X, Y pair: sqrt(9 + 16) = 5 and sqrt(1 + 1).
        assertArrayEquals(new double[]{5, Math.sqrt(2)}, Speeds[0], 1e-9);
    }

    @Test
    public void FindPathFollowsTheCostDistanceDirections() throws Exception {
        // Origin in the left column; the path from the right runs straight back to it
        double[][] Origin = {{1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}};
        STCostDistance Cost = new STCostDistance();
        Cost.SetProgressDialogEnabled(false);
        // The 1s in the left column mark the sources for the cost distance.
        Cost.SetInput(0, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, Origin)));
        STLayerRaster Distance = new STLayerRaster(), Direction = new STLayerRaster();
        Cost.SetOutput(0, Distance);
        Cost.SetOutput(1, Direction);
        // Output 0 gets the distances and output 1 the directions; only the direction layer feeds
        // STFindPath below.
        Cost.Run(false);
        STLayerPoint Destination = new STLayerPoint();
        Destination.SetNumFeatures(1);
        // A single destination at the centre of the fourth column in the middle row.
        Destination.SetPoint(0, 3.5, 1.5);
        STFindPath TheProcess = new STFindPath();
        TheProcess.SetProgressDialogEnabled(false);
        TheProcess.SetInput(0, Direction);
        TheProcess.SetInput(1, Destination);
        STLayerRegions Path = new STLayerRegions();
        TheProcess.SetOutput(0, Path);
        TheProcess.Run(false);
        assertEquals(1, Path.GetNumFeatures());
        // Row 0 of the line holds its X coordinates and row 1 its Y coordinates.
        double[][] Line = Path.GetRegion(0).GetCoordinatesInPoly(0, 0);
        assertArrayEquals(new double[]{3.5, 2.5, 1.5}, Line[0], 1e-9);
        // The path steps west one pixel centre at a time, 3.5, 2.5, 1.5, at a constant Y of 1.5,
        // and stops in the column next to the sources.
        assertArrayEquals(new double[]{1.5, 1.5, 1.5}, Line[1], 1e-9);
    }

    @Test
    public void FlowAndGlowSpreadToTheNeighbours() throws Exception {
        double[][] Spot = new double[3][3];
        Spot[1][1] = 100;
        STFlow Flow = new STFlow();
        double[][] Flowed = TestRasters.Values(TestRasters.Run(Flow, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, Spot))));
        assertArrayEquals(new double[]{7, 10, 7}, Flowed[0], 1e-4);
        // The 100 is spread with none lost: the centre keeps 32, the four edge neighbours get 10
        // each and the four corners 7 each, 32 + 40 + 28 = 100.
        assertArrayEquals(new double[]{10, 32, 10}, Flowed[1], 1e-4);
        double[][] Dot = new double[5][5];
        Dot[2][2] = 200;
        STGlow Glow = new STGlow();
        Glow.SetDistance(1);
        double[][] Glowed = TestRasters.Values(TestRasters.Run(Glow, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.UINT8, Dot))));
        assertArrayEquals(new double[]{0, 0, 0, 0, 0}, Glowed[0], 0);
        // With distance 1 every pixel next to the 200, diagonals included, takes it, and the outer
        // ring stays 0.
        assertArrayEquals(new double[]{0, 200, 200, 200, 0}, Glowed[1], 0);
    }

    @Test
    public void RandomPixelsAndRandomValues() throws Exception {
        STRaster Input = TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, new double[5][5]);
        STRandomizer Pixels = new STRandomizer();
        Pixels.SetNumPixels(3);
        Pixels.SetValue(7);
        TestRasters.RunInPlace(Pixels, TestRasters.Layer(Input));
        int Count = 0;
        for (double[] Row : TestRasters.Values(Input)) for (double Value : Row) if (Value == 7) Count++;
        // Between one and three 7s are allowed, so random picks landing on the same pixel do not
        // fail the test.
        assertTrue(Count >= 1 && Count <= 3);
        // Uniform noise in [2, 3) is added to every value
        STRasterValueRandomizer Uniform = new STRasterValueRandomizer();
        Uniform.SetDistribution(STRasterValueRandomizer.DISTRIBUTION.UNIFORM);
        Uniform.SetMinValue(2);
        Uniform.SetMaxValue(3);
        double[][] Noisy = TestRasters.Values(TestRasters.Run(Uniform,
            TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, new double[][]{{10, 10, 10}, {20, 20, 20}}))));
        // Each value gets its own uniform draw, so every cell of a row must fall in value + [2,
        // 3).
        for (double Value : Noisy[0]) assertTrue(Value >= 12 && Value < 13);
        for (double Value : Noisy[1]) assertTrue(Value >= 22 && Value < 23);
        // Normal noise with no spread is the mean
        STRasterValueRandomizer Normal = new STRasterValueRandomizer();
        Normal.SetMean(5);
        // SetDistribution is not called here, so this relies on the default distribution; with no
        // spread every draw is the mean, 10 + 5 = 15.
        Normal.SetStdDev(0);
        assertArrayEquals(new double[]{15, 15, 15}, TestRasters.Values(TestRasters.Run(Normal,
            TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, new double[][]{{10, 10, 10}}))))[0], 1e-9);
    }

    @Test
    public void RandomValuesKeepUnsigned16BitSamples() throws Exception {
        // Uniform noise in [2, 3) on UINT16 samples past the signed 16-bit range
        STRasterValueRandomizer Uniform = new STRasterValueRandomizer();
        Uniform.SetDistribution(STRasterValueRandomizer.DISTRIBUTION.UNIFORM);
        Uniform.SetMinValue(2);
        Uniform.SetMaxValue(3);
        double[][] Noisy = TestRasters.Values(TestRasters.Run(Uniform,
            TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.UINT16, new double[][]{{32767, 40000, 65535}}))));
        // the samples are read back signed, so their 16 bits are compared as unsigned
        for (int x = 0; x < 3; x++) Noisy[0][x] = (int) Noisy[0][x] & 0xffff;
        // 32767 and 40000 gain 2 to 3, within 0.5 of the midpoints, while 65535 stays at 65535, so
        // sums stop at the UINT16 maximum.
        assertArrayEquals(new double[]{32769.5, 40002.5, 65535}, Noisy[0], 0.5);
    }

    @Test
    public void SetToNeighborRepeatsUntilNothingChanges() throws Exception {
        // A 1 at the left edge of row 1 spreads right through the 0s, one pixel per pass
        double[][] Grid = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}};
        STSetToNeighbor TheProcess = new STSetToNeighbor();
        // The 0s are the target, and 1 is what they take from a neighbour.
        Field(TheProcess, "TargetValue").set(TheProcess, 0.0);
        Field(TheProcess, "FirstNeighborValue").set(TheProcess, 1.0);
        double[][] Values = TestRasters.Values(TestRasters.Run(TheProcess, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, Grid))));
        // Columns 1 to 4 of row 1 all end as 1, so the spread keeps going until no 0 has a 1 next
        // to it; the 0 in row 1, column 5 is not checked.
        assertArrayEquals(new double[]{1, 1, 1, 1}, new double[]{Values[1][1], Values[1][2], Values[1][3], Values[1][4]}, 0);
        // The majority of two values
        STSetToNeighbor Max = new STSetToNeighbor();
        Field(Max, "TheType").set(Max, STSetToNeighbor.TYPE.MAX_VALUE);
        Field(Max, "TargetValue").set(Max, 5.0);
        Field(Max, "FirstNeighborValue").set(Max, 1.0);
        Field(Max, "SecondNeighborValue").set(Max, 2.0);
        Values = TestRasters.Values(TestRasters.Run(Max, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64,
            new double[][]{{1, 2, 2}, {2, 5, 1}, {2, 2, 1}}))));
        // Around the centre 5 are five 2s and three 1s, so it takes 2.
        assertEquals(2, Values[1][1], 0);
    }

    @Test
    public void SetToNeighborOnAMaskedRasterKeepsTheOtherPixels() throws Exception {
        // The mask of a raster loaded from a file holds 255 for valid pixels
        STRaster Input = TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{5, 5, 5, 5}, {5, 0, 1, 5}, {5, 0, 0, 5}, {5, 5, 5, 5}});
        // 255 in the mask marks every pixel as valid.
        Input.SetupMask(255);
        STSetToNeighbor TheProcess = new STSetToNeighbor();
        Field(TheProcess, "FirstNeighborValue").set(TheProcess, 1.0);
        double[][] Values = TestRasters.Values(TestRasters.Run(TheProcess, TestRasters.Layer(Input)));
        assertArrayEquals(new double[]{5, 5, 5, 5}, Values[0], 0);
        assertArrayEquals(new double[]{5, 1, 1, 5}, Values[1], 0);
        assertArrayEquals(new double[]{5, 1, 1, 5}, Values[2], 0);
        // The three 0s touch the 1 directly or diagonally and become 1; the 5s around them, not
        // the target, stay.
        assertArrayEquals(new double[]{5, 5, 5, 5}, Values[3], 0);
    }

    @Test
    public void ShadowsFallAwayFromTheSun() throws Exception {
        double[][] Heights = new double[41][41];
        Heights[20][20] = 3;   // 30 units high
        STShadows TheProcess = new STShadows();
        // Noon on 15 May at 44 N, one step: the sun stands in the south about 65 degrees up, so
        // the shadow points north (up) for 30 / tan(65) = 14 units
        Field(TheProcess, "StartHour").set(TheProcess, 12);
        Field(TheProcess, "EndHour").set(TheProcess, 12);
        Field(TheProcess, "MinuteIncrement").set(TheProcess, 60);
        // A time zone of -8 at longitude -120 (120 / 15 = 8 hours) puts clock noon at solar noon.
        Field(TheProcess, "TimeZone").set(TheProcess, -8);
        Field(TheProcess, "Longitude").set(TheProcess, -120.0);
        double[][] Values = TestRasters.Values(TestRasters.Run(TheProcess, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.UINT8, Heights))));
        double[] Rows = new double[41];
        // Summing each row shows how far the shadow reaches north, where a smaller row index is
        // further north.
        for (int y = 0; y < 41; y++) for (int x = 0; x < 41; x++) Rows[y] += Values[y][x];
        assertTrue(Rows[20 - 5] > 0);
        assertTrue(Rows[20 - 12] > 0);
        assertEquals(0, Rows[20 - 16], 0);
        // Rows 5 and 12 north of the peak are shaded and row 16 is not, matching the 14-unit
        // length; nothing falls south from row 22 down.
        for (int y = 22; y < 41; y++) assertEquals(0, Rows[y], 0);
    }
}
