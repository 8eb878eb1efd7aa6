/*
 * Runs single raster transforms on small hand-built rasters and checks their output pixel by
 * pixel: data type conversion with stretching, orientation, padding, Euclidean distance, mask
 * removal, matrix filtering with its settings panel, and a gray colour ramp. Most tests configure
 * a process with setters and wrap a raster from TestRasters.Make in a layer with
 * TestRasters.Layer. They then either take the raster returned by TestRasters.Run or read the
 * layer back after TestRasters.RunInPlace. Values[y][x] reads row y from the top and column x. The
 * symmetric matrix test drives the Swing dialog, so it changes its fields on the event dispatch
 * thread.
 */
package com.ZalviVik.RasterTransform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ZalviVik.Modeling.TestDialogs;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STSettingsDialog;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * More raster transforms of the right-click menu: data type, orient, pad, distance, masks,
 * matrix filter and colour ramp.
 */
public class STRasterEditsTest {

    /**
     * Two rows of three distinct values shared by several tests, so each output position shows
     * which input pixel moved there.
     */
    private static final double[][] A = {{1, 2, 3}, {4, 5, 6}};

    @Test
    public void DataTypeStretchesToBytes() throws Exception {
        // Stretching maps the input range -10..10 onto 0..255, so -10 gives 0 and 10 gives 255.
        // The 0 lands at the midpoint 127.5, checked within one grey level to allow for rounding.
        STDataType TheProcess = new STDataType();
        TheProcess.SetDataType(STRaster.DATA_TYPE.UINT8);
        TheProcess.SetStretch(true);
        STRaster Result = TestRasters.Run(TheProcess, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{-10, 0, 10}})));
        assertEquals(STRaster.DATA_TYPE.UINT8, Result.GetDataType());
        double[] Row = TestRasters.Values(Result)[0];
        assertEquals(0, Row[0], 0);
        assertEquals(255, Row[2], 0);
        assertEquals(127.5, Row[1], 1);
    }

    @Test
    public void DataTypeStretchesToSignedShorts() throws Exception {
        // The same stretch into signed 16 bits maps -10..10 onto the full range -32768..32767, and
        // 0 stays near 0 within a tolerance of one.
        STDataType TheProcess = new STDataType();
        TheProcess.SetDataType(STRaster.DATA_TYPE.INT16);
        TheProcess.SetStretch(true);
        STRaster Result = TestRasters.Run(TheProcess, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{-10, 0, 10}})));
        assertEquals(STRaster.DATA_TYPE.INT16, Result.GetDataType());
        assertArrayEquals(new double[]{-32768, 0, 32767}, TestRasters.Values(Result)[0], 1);
    }

    @Test
    public void OrientRotatesInPlace() throws Exception {
        // Clockwise turns the 2x3 raster into a 3x2 one. The new top row is the old left column
        // read bottom to top, {4, 1}, and the bottom row is the old right column, {6, 3}. A fresh
        // layer is made for the 180 degree case because RunInPlace changed the first one.
        STOrientation TheProcess = new STOrientation();
        TheProcess.SetWhich(STOrientation.ORIENTATION.CW);
        STLayerRaster TheLayer = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, A));
        TestRasters.RunInPlace(TheProcess, TheLayer);
        double[][] Values = TestRasters.Values(TheLayer.GetRaster());
        assertEquals(3, Values.length);
        assertArrayEquals(new double[]{4, 1}, Values[0], 0);
        assertArrayEquals(new double[]{6, 3}, Values[2], 0);

        TheProcess.SetWhich(STOrientation.ORIENTATION.ROTATE_180);
        TheLayer = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, A));
        TestRasters.RunInPlace(TheProcess, TheLayer);
        assertArrayEquals(new double[]{6, 5, 4}, TestRasters.Values(TheLayer.GetRaster())[0], 0);
    }

    @Test
    public void PadAddsMarginsOfTheFillValue() throws Exception {
        // One column on the left and one row on top make a 4x3 result. Row 0 is all fill, and row
        // 2 is the fill value followed by the input's second row.
        STPadder TheProcess = new STPadder();
        TheProcess.SetLeft(1);
        TheProcess.SetTop(1);
        TheProcess.SetFillValue(9);
        STRaster Result = TestRasters.Run(TheProcess, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.UINT8, A)));
        double[][] Values = TestRasters.Values(Result);
        assertArrayEquals(new double[]{9, 9, 9, 9}, Values[0], 0);
        assertArrayEquals(new double[]{9, 4, 5, 6}, Values[2], 0);
    }

    @Test
    public void EuclidianDistanceToTheTargetValue() throws Exception {
        // With default settings, distances are measured to the single 0 at column 1, row 1. Two
        // columns right gives 2, and column 3, row 0 lies 2 across and 1 up, giving sqrt(4 + 1).
        double[][] Grid = {{5, 5, 5, 5}, {5, 0, 5, 5}, {5, 5, 5, 5}};
        STRaster Result = TestRasters.Run(new STEuclidianDistance(), TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, Grid)));
        double[][] Values = TestRasters.Values(Result);
        assertEquals(0, Values[1][1], 1e-9);
        assertEquals(1, Values[1][2], 1e-9);
        assertEquals(2, Values[1][3], 1e-9);
        assertEquals(Math.sqrt(5), Values[0][3], 1e-9);
    }

    @Test
    public void RemoveMaskWritesTheValueIntoMaskedPixels() throws Exception {
        STRaster Input = TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, A);
        // A mask of 0xff everywhere, then 0 at row 0, column 1, masks only that pixel. Remove must
        // drop the mask matrix and write -1 there, while the other pixels keep their values.
        Input.SetupMask(0xff);
        Input.GetMaskMatrix()[0][1] = 0;
        STRaster Result = STRemoveMask.Remove(Input, -1);
        assertNull(Result.GetMaskMatrix());
        assertArrayEquals(new double[]{1, -1, 3}, TestRasters.Values(Result)[0], 0);
    }

    @Test
    public void MatrixSmoothsAPeak() throws Exception {
        // A single 9 sits in the middle, so each output pixel near it is 9 times the filter weight
        // that reaches it. The expected values therefore come from the process's own matrix rather
        // than from fixed numbers.
        double[][] Peak = {{0, 0, 0}, {0, 9, 0}, {0, 0, 0}};
        STMatrix TheProcess = new STMatrix();
        TheProcess.SetWidth(3);
        TheProcess.SetType(STMatrix.MATRIX_TYPE.SMOOTH_A_LOT);
        STRaster Result = TestRasters.Run(TheProcess, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, Peak)));
        double Center = Result.GetSample(1, 1, 0, -1);
        // The filter sums to one, so the peak is spread out but not amplified
        double[][] M = TheProcess.GetMatrix();
        assertEquals(9 * M[1][1], Center, 1e-9);
        // Both neighbours are checked against M[0][1], which takes the edge weights of this
        // smoothing matrix as equal.
        assertEquals(9 * M[0][1], Result.GetSample(1, 0, 0, -1), 1e-9);
        // The last column is computed too
        assertEquals(9 * M[0][1], Result.GetSample(2, 1, 0, -1), 1e-9);
    }

    // A custom 3x3 matrix typed into the Matrix tab, then Symmetric checked and unchecked
    @Test
    public void MatrixSymmetricKeepsTheTypedValues() throws Exception {
        // An input layer is set before the dialog is built. SetSettingsToUI fills the panel before
        // its text fields and the Symmetric check box are looked up.
        STMatrix TheProcess = new STMatrix();
        TheProcess.SetInput(0, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT64, A)));
        final STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, false);
        TheDialog.SetSettingsToUI();
        STMatrixPanel ThePanel = TestDialogs.Find(TheDialog, STMatrixPanel.class).get(0);
        // the fields column by column, top to bottom
        List<JTextField> Fields = TestDialogs.Find(ThePanel, JTextField.class);
        JCheckBox Symmetric = TestDialogs.Find(ThePanel, JCheckBox.class).get(0);
        // Read column by column, the typed matrix has 1 2 / 2 4 in its upper left 2x2 corner and
        // zeros elsewhere. Checking Symmetric mirrors that corner into 1 2 1 / 2 4 2 / 1 2 1, with
        // the values reformatted as doubles.
        String[] Typed = {"1", "2", "0", "2", "4", "0", "0", "0", "0"};
        // invokeAndWait changes the Swing components on the event dispatch thread and returns only
        // when that work has finished, so the assertions read the updated fields.
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < 9; i++) Fields.get(i).setText(Typed[i]);
            Symmetric.doClick();
        });
        // the upper left corner is mirrored to the other corners and edges
        String[] Mirrored = {"1.0", "2.0", "1.0", "2.0", "4.0", "2.0", "1.0", "2.0", "1.0"};
        for (int i = 0; i < 9; i++) assertEquals("field " + i, Mirrored[i], Fields.get(i).getText());
        SwingUtilities.invokeAndWait(() -> {
            // Field 4 is the centre. Setting it to 8 and unchecking Symmetric must leave the typed
            // and mirrored values in place, so after GetSettingsFromUI the matrix has 8 in the
            // centre and the mirrored 1 in the lower right corner.
            Fields.get(4).setText("8");
            Symmetric.doClick();
        });
        assertEquals("8.0", Fields.get(4).getText());
        TheDialog.GetSettingsFromUI();
        TheDialog.dispose();
        assertEquals(8, TheProcess.GetMatrix()[1][1], 0);
        assertEquals(1, TheProcess.GetMatrix()[2][2], 0);
    }

    @Test
    public void ColorRampGivesAPalette() throws Exception {
        // With the gray ramp the output becomes a palette raster. Its pixel values are the input
        // values unchanged and act as indices into the ramp's palette.
        STColorRamp TheProcess = new STColorRamp();
        TheProcess.SetType(STColorRamp.COLOR_RAMP_TYPE.GRAY);
        STRaster Result = TestRasters.Run(TheProcess, TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.UINT8, A)));
        assertEquals(STRaster.PIXEL_TYPE.PALETTE, Result.GetPixelType());
        // The default ramp is a straight line: entry i of the palette is gray level i
        assertEquals(128, Result.GetPalette().Get(0, 128), 1);
        assertArrayEquals(A[1], TestRasters.Values(Result)[1], 0);
    }
}
