/*
 * Checks transforms that change pixels of an existing raster or move values between rasters and
 * bands: flood fill, gradient fill, palettizing, pasting with padding and blending, mask
 * replacement and band copying, plus the colour wheel target generator. In-place processes run
 * through TestRasters.RunInPlace, and the raster or layer passed in is read back afterwards; a
 * second layer argument is the receiver or mask. Rasters built with MakeBands hold one value per
 * band for each pixel, read with GetPixelByPixelCoordinates(x, y). Two band copier tests check
 * that the source band mapping survives a settings dialog round trip and an export and import
 * through a file.
 */
package com.ZalviVik.RasterTransform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Raster transforms of the right-click menu that write pixels in place or copy them between
 * rasters and bands, run through their own Process path.
 */
public class STRasterPixelsTest {

    @Test
    public void FloodFillCoversTheConnectedRegionOnly() throws Exception {
        // A wall of 9 splits the 0s into a left part and a right part
        double[][] Grid = {{0, 0, 9, 0}, {0, 0, 9, 0}, {9, 9, 9, 0}};
        // The seed at column 1, row 1 holds 0. The fill turns that pixel and every 0 connected to
        // it into 5, the red component of the new colour. The 0s in the right column stay because
        // the 9s separate them.
        STRaster Input = TestRasters.Make(STRaster.DATA_TYPE.INT32, Grid);
        STFillBucket TheProcess = new STFillBucket();
        TheProcess.SetPixel(1, 1);
        TheProcess.SetNewColor(new Color(5, 0, 0));
        TestRasters.RunInPlace(TheProcess, TestRasters.Layer(Input));
        double[][] Values = TestRasters.Values(Input);
        assertArrayEquals(new double[]{5, 5, 9, 0}, Values[0], 0);
        assertArrayEquals(new double[]{5, 5, 9, 0}, Values[1], 0);
        assertArrayEquals(new double[]{9, 9, 9, 0}, Values[2], 0);
        // The multiband fill takes every band of the seed pixel as the target
        STRaster Colour = TestRasters.MakeBands(new int[][][]{{{1, 2, 3}, {1, 2, 3}, {1, 2, 4}}});
        // Seeded at pixel (0, 0) with bands {1, 2, 3}, the fill reaches pixel 1, which matches on
        // every band, and stops at pixel 2, whose last band is 4. The returned 2 matches those two
        // filled pixels.
        assertEquals(2, STFillBucket.FillRaster(0, 0, new double[]{7, 8, 9}, Colour));
        assertArrayEquals(new double[]{7, 8, 9}, Colour.GetPixelByPixelCoordinates(1, 0), 0);
        assertArrayEquals(new double[]{1, 2, 4}, Colour.GetPixelByPixelCoordinates(2, 0), 0);
    }

    @Test
    public void FillerWritesAGradientInPlace() throws Exception {
        // Four rows of two zero pixels. Filling bottom to top from 0 to 100 steps by 100 / 4 = 25
        // per row, so the bottom row gets 25 and the top row 100, read here down column 1.
        STRaster Input = TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[4][2]);
        STFiller TheProcess = new STFiller();
        TheProcess.SetType(STFiller.FILL_TYPE.FILL_BOTTOM_TO_TOP);
        TheProcess.SetMinValue(0);
        TheProcess.SetMaxValue(100);
        TestRasters.RunInPlace(TheProcess, TestRasters.Layer(Input));
        double[][] Values = TestRasters.Values(Input);
        assertArrayEquals(new double[]{100, 75, 50, 25},
            new double[]{Values[0][1], Values[1][1], Values[2][1], Values[3][1]}, 1e-6);
    }

    @Test
    public void PalettizerIndexesEachPixelsColour() throws Exception {
        // Three pixels on one row. The first, (255, 128, 64), has top bits 111, 100 and 01, giving
        // 7*32 + 4*4 + 1 = 241, and palette entry 241 holds those bits shifted back up, (224, 128,
        // 64). Black gives index 0, and (32, 224, 192) gives 1*32 + 7*4 + 3 = 63.
        STRaster Input = TestRasters.MakeBands(new int[][][]{{{255, 128, 64}, {0, 0, 0}, {32, 224, 192}}});
        STRaster Result = TestRasters.Run(new STPalettizer(), TestRasters.Layer(Input));
        assertEquals(1, Result.GetNumBands());
        byte[][] Data = Result.GetMatrixOfBytes();
        // Index = top 3 bits of red, top 3 of green, top 2 of blue
        assertEquals(241, Data[0][0] & 0xff);
        assertEquals(0, Data[0][1] & 0xff);
        assertEquals(32 + 28 + 3, Data[0][2] & 0xff);
        assertEquals(224, Result.GetPalette().Get(0, 241));
        assertEquals(128, Result.GetPalette().Get(1, 241));
        assertEquals(64, Result.GetPalette().Get(2, 241));
    }

    @Test
    public void PasteWritesIntoTheReceiverAndPads() throws Exception {
        // A 2x1 pastee placed at the receiver's right edge, one column sticking out
        STRaster Pastee = TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{7, 8}});
        // With these bounds the pastee's two pixels land on receiver row 0 at columns 2 and 3.
        // Column 3 lies past the 3-wide receiver, so padding widens it to 4, and the new pixel
        // below the pastee has no value and reads NaN.
        Pastee.SetBounds(new STBounds(2, 2, 2, -1));
        STRaster Receiver = TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{1, 1, 1}, {1, 1, 1}});
        STLayerRaster ReceiverLayer = TestRasters.Layer(Receiver);
        STPaster TheProcess = new STPaster();
        TheProcess.SetPercentOpaque(100);
        TheProcess.SetDoPad(true);
        TestRasters.RunInPlace(TheProcess, TestRasters.Layer(Pastee), ReceiverLayer);
        STRaster Result = ReceiverLayer.GetRaster();
        assertEquals(4, Result.GetWidthInPixels());
        double[][] Values = TestRasters.Values(Result);
        assertArrayEquals(new double[]{1, 1, 7, 8}, Values[0], 0);
        assertArrayEquals(new double[]{1, 1, 1, Double.NaN}, Values[1], 0);
        // Half opaque blends the two; with two bands and padding each band is pasted
        STRaster Half = TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{1, 1, 1}, {1, 1, 1}});
        // At 50 percent opaque, the pasted 9 over the receiver's 1 at (1, 1) gives (9 + 1) / 2 =
        // 5.
        STPaster.Paste(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{9}}), Half, 50, false, false, 1, 1);
        assertEquals(5, Half.GetSample(1, 1, 0, -1), 1e-6);
        STRaster Two = TestRasters.MakeBands(new int[][][]{{{1, 2}, {1, 2}}});
        // A one-pixel, two-band pastee written at (1, 0) with padding on replaces both bands of
        // that receiver pixel.
        STRaster TwoPasted = STPaster.Paste(TestRasters.MakeBands(new int[][][]{{{5, 6}}}), Two, 100, true, false, 1, 0);
        assertArrayEquals(new double[]{5, 6}, TwoPasted.GetPixelByPixelCoordinates(1, 0), 0);
    }

    @Test
    public void PasteWiderThanTheReceiverPadsBothSides() throws Exception {
        // A 4x1 pastee one column left of a 2x1 receiver sticks out one column on each side
        STRaster Pastee = TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{5, 6, 7, 8}});
        // With padding on both sides the result is as wide as the pastee. Its one row holds only
        // the pastee's values, since every receiver pixel lies under it.
        Pastee.SetBounds(new STBounds(-1, 1, 4, -1));
        STLayerRaster ReceiverLayer = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{1, 1}}));
        STPaster TheProcess = new STPaster();
        TheProcess.SetPercentOpaque(100);
        TheProcess.SetDoPad(true);
        TestRasters.RunInPlace(TheProcess, TestRasters.Layer(Pastee), ReceiverLayer);
        assertArrayEquals(new double[]{5, 6, 7, 8}, TestRasters.Values(ReceiverLayer.GetRaster())[0], 0);
    }

    @Test
    public void ReplaceMaskTakesTheSecondRaster() throws Exception {
        STRaster Input = TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][]{{1, 2}, {3, 4}});
        // A mask value of 255 keeps a pixel and 0 masks it. Masked input pixels read back as NaN,
        // so only the diagonal 1 and 4 survive.
        STRaster Mask = TestRasters.Make(STRaster.DATA_TYPE.UINT8, new double[][]{{255, 0}, {0, 255}});
        TestRasters.RunInPlace(new STReplaceMask(), TestRasters.Layer(Input), TestRasters.Layer(Mask));
        double[][] Values = TestRasters.Values(Input);
        assertArrayEquals(new double[]{1, Double.NaN}, Values[0], 0);
        assertArrayEquals(new double[]{Double.NaN, 4}, Values[1], 0);
    }

    @Test
    public void BandCopierExtractsAndInsertsBands() throws Exception {
        STRaster Input = TestRasters.MakeBands(new int[][][]{{{10, 20, 30}, {40, 50, 60}}});
        STBandCopier TheProcess = new STBandCopier();
        // This builds a new two-band raster: band 0 comes from source band 2 and band 1 from
        // source band 0. Pixel 1, with bands {40, 50, 60}, therefore becomes {60, 40}.
        TheProcess.SetInsertIntoExisting(false);
        TheProcess.SetNumBands(2);
        TheProcess.SetSourceBand(0, 2);
        TheProcess.SetSourceBand(1, 0);
        STLayerRaster InputLayer = TestRasters.Layer(Input);
        STRaster Result = TestRasters.Run(TheProcess, InputLayer);
        assertEquals(2, Result.GetNumBands());
        assertArrayEquals(new double[]{60, 40}, Result.GetPixelByPixelCoordinates(1, 0), 0);
        // Into an existing raster of the same band count
        STRaster Existing = TestRasters.MakeBands(new int[][][]{{{0, 0}, {0, 0}}});
        // Inserting writes into the second layer's raster in place instead. Both target bands take
        // source band 1, so pixel 1 becomes {50, 50}.
        STBandCopier Insert = new STBandCopier();
        Insert.SetInsertIntoExisting(true);
        Insert.SetNumBands(2);
        Insert.SetSourceBand(0, 1);
        Insert.SetSourceBand(1, 1);
        TestRasters.RunInPlace(Insert, InputLayer, TestRasters.Layer(Existing));
        assertArrayEquals(new double[]{50, 50}, Existing.GetPixelByPixelCoordinates(1, 0), 0);
    }

    // Copy Bands to New Raster: reopening the settings shows the stored source of each band, so
    // OK keeps the band mapping
    @Test
    public void BandCopierSettingsKeepTheStoredSources() throws Exception {
        // Band 1 is never set, so it keeps source 0. Pushing the settings into the dialog and
        // reading them straight back must give {2, 0, 0} again, not a default mapping.
        STBandCopier TheProcess = new STBandCopier();
        TheProcess.SetInsertIntoExisting(false);
        TheProcess.SetNumBands(3);
        TheProcess.SetSourceBand(0, 2);
        TheProcess.SetSourceBand(2, 0);
        TheProcess.SetInput(0, TestRasters.Layer(TestRasters.MakeBands(new int[][][]{{{10, 20, 30}}})));
        STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, false);
        TheDialog.SetSettingsToUI();
        TheDialog.GetSettingsFromUI();
        TheDialog.dispose();
        assertArrayEquals(new double[]{2, 0, 0}, new double[]{TheProcess.GetSourceBand(0), TheProcess.GetSourceBand(1), TheProcess.GetSourceBand(2)}, 0);
    }

    // The settings dialog's Export to a .js file (its chooser's default) and Import keep the
    // band mapping
    @Test
    public void BandCopierMappingComesBackFromAnExportedFile() throws Exception {
        // Band 2 is left unset and comes back as 0. The file is written to a fresh temporary
        // directory and read back by a second, new process.
        STBandCopier TheProcess = new STBandCopier();
        TheProcess.SetNumBands(3);
        TheProcess.SetSourceBand(0, 2);
        TheProcess.SetSourceBand(1, 1);
        File TheFile = new File(Files.createTempDirectory("export").toFile(), "bands.js");
        TheProcess.SaveToSTX(TheFile.getPath());
        STBandCopier Loaded = new STBandCopier();
        Loaded.LoadFromSTXFile(TheFile.getPath());
        assertArrayEquals(new double[]{2, 1, 0}, new double[]{Loaded.GetSourceBand(0), Loaded.GetSourceBand(1), Loaded.GetSourceBand(2)}, 0);
    }

    @Test
    public void TargetCreatorMakesAMaskedColourWheel() throws Exception {
        // Run with no input layer, this gives a 512-pixel-wide three-band raster whose centre
        // pixel (256, 256) is white.
        STRaster Result = TestRasters.Run(new STTargetCreator());
        assertEquals(512, Result.GetWidthInPixels());
        assertEquals(3, Result.GetNumBands());
        assertArrayEquals(new double[]{255, 255, 255}, Result.GetPixelByPixelCoordinates(256, 256), 0);
        // Straight above the centre the hue is 180 degrees: cyan
        Color Cyan = Color.getHSBColor(0.5f, 206f / 256f, 1f);
        assertArrayEquals(new double[]{Cyan.getRed(), 255, 255}, Result.GetPixelByPixelCoordinates(256, 50), 0);
        assertEquals(null, Result.GetPixelByPixelCoordinates(0, 0));
    }
}
