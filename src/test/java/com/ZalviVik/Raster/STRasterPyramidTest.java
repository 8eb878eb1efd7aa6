/*
 * Writes small UINT8 rasters to TIFF files in temporary folders, builds a pyramid for each file
 * with STRasterPyramidBuilder, and reads the result back. The reads go through a raster layer of
 * the file, through STRasterPyramid.ReadTile, and through a calculator run on that layer. Each
 * cell holds (x + 3y) % 256, or a plain row-major count for the small raster, so every sample read
 * shows where it came from.
 */
package com.ZalviVik.Raster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.File.STFileManager;
import com.ZalviVik.RasterTransform.STCalculator;
import com.ZalviVik.RasterTransform.TestRasters;
import com.ZalviVik.Scene.STLayerRaster;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Utilities > Create Pyramid: the pyramid built for a raster file, and its tiles loaded back
 * through a raster layer of that file.
 */
public class STRasterPyramidTest {

    @Test
    public void CreatesAPyramidAndLoadsItsTiles() throws Exception {
        // One full tile of the finest step
        int Size = STRasterPyramid.TILE_WIDTH_IN_PIXELS;
        double[][] Grid = new double[Size][Size];
        // For example, cell (7,3) holds 7 + 9 = 16.
        for (int y = 0; y < Size; y++) for (int x = 0; x < Size; x++) Grid[y][x] = (x + 3 * y) % 256;
        File Folder = Files.createTempDirectory("Pyramid").toFile();
        // Backslashes become forward slashes, so the path has the same form on every platform.
        String FilePath = new File(Folder, "Input.tif").getPath().replace('\\', '/');
        STFileManager.SaveToFile(FilePath, TestRasters.Make(STRaster.DATA_TYPE.UINT8, Grid));

        STRasterPyramidBuilder TheBuilder = new STRasterPyramidBuilder();
        TheBuilder.SetProgressDialogEnabled(false);
        TheBuilder.SetFilePath(FilePath);
        TheBuilder.Run(false);
        assertTrue(STRasterPyramid.FilePyramidEixsts(FilePath));
        // The folder path is joined directly to the tile name, so for this file to exist it must
        // already end with a separator.
        assertTrue(new File(STRasterPyramid.GetPyramidFolderPath(FilePath) + "0_0_0.bip").exists());

        // A layer of the file takes its raster information from the pyramid
        STLayerRaster TheLayer = new STLayerRaster();
        STFileManager.LoadFromFile(FilePath, TheLayer);
        assertEquals(Size, TheLayer.GetRasterInfo().GetWidthInPixels());
        assertEquals(Size, TheLayer.GetRasterInfo().GetHeightInPixels());

        // and reads its tiles from the pyramid files
        STRasterPyramid ThePyramid = new STRasterPyramid();
        ThePyramid.InitializeFromFile(FilePath, new STRaster());
        // The raster is exactly one tile wide, so the pyramid has a single step.
        assertEquals(1, ThePyramid.GetNumSteps());
        STRaster TheTile = ThePyramid.ReadTile(0, 0, 0);
        assertEquals(STRasterPyramid.TILE_WIDTH_IN_PIXELS, TheTile.GetWidthInPixels());
        // -1 is the value returned for a masked sample, so getting 0 here shows the cell was read.
        assertEquals(0, TheTile.GetSample(0, 0, 0, -1), 0);
        assertEquals(7 + 3 * 3, TheTile.GetSample(7, 3, 0, -1), 0);
        // (1000 + 2700) % 256 = 3700 - 14 * 256 = 116. Reading x = 1000 relies on a tile being
        // more than 1000 pixels wide.
        assertEquals((1000 + 3 * 900) % 256, TheTile.GetSample(1000, 900, 0, -1), 0);
    }

    // Calculate... on a layer of a file with a pyramid reads the layer's tiles from the pyramid
    @Test
    public void CalculatesOnALayerReadFromItsPyramid() throws Exception {
        int Size = STRasterPyramid.TILE_WIDTH_IN_PIXELS;
        double[][] Grid = new double[Size][Size];
        for (int y = 0; y < Size; y++) for (int x = 0; x < Size; x++) Grid[y][x] = (x + 3 * y) % 256;
        String FilePath = new File(Files.createTempDirectory("Pyramid").toFile(), "Input.tif").getPath().replace('\\', '/');
        STFileManager.SaveToFile(FilePath, TestRasters.Make(STRaster.DATA_TYPE.UINT8, Grid));
        STRasterPyramidBuilder TheBuilder = new STRasterPyramidBuilder();
        TheBuilder.SetProgressDialogEnabled(false);
        TheBuilder.SetFilePath(FilePath);
        TheBuilder.Run(false);
        STLayerRaster TheLayer = new STLayerRaster();
        STFileManager.LoadFromFile(FilePath, TheLayer);

        STCalculator TheProcess = new STCalculator();
        TheProcess.SetFunction(STCalculator.FUNCTION.ADD);
        TheProcess.SetUseLayer(false);
        TheProcess.SetValue(1);
        STRaster Result = TestRasters.Run(TheProcess, TheLayer);
        // Cell (0,0) holds 0, so adding 1 gives 1.
        assertEquals(1, Result.GetSample(0, 0, 0, -1), 0);
        assertEquals(7 + 3 * 3 + 1, Result.GetSample(7, 3, 0, -1), 0);
    }

    // A raster smaller than a tile: its cells at their place in the tile, the rest masked
    @Test
    public void ATileHoldsTheCellsOfASmallRaster() throws Exception {
        double[][] Grid = new double[6][8];
        // Values run from 100 at (0,0) to 100 + 8 * 5 + 7 = 147 at (7,5).
        for (int y = 0; y < 6; y++) for (int x = 0; x < 8; x++) Grid[y][x] = 100 + 8 * y + x;
        String FilePath = new File(Files.createTempDirectory("Pyramid").toFile(), "Small.tif").getPath().replace('\\', '/');
        STFileManager.SaveToFile(FilePath, TestRasters.Make(STRaster.DATA_TYPE.UINT8, Grid));

        STRasterPyramidBuilder TheBuilder = new STRasterPyramidBuilder();
        TheBuilder.SetProgressDialogEnabled(false);
        TheBuilder.SetFilePath(FilePath);
        TheBuilder.Run(false);
        STRasterPyramid ThePyramid = new STRasterPyramid();
        ThePyramid.InitializeFromFile(FilePath, new STRaster());
        STRaster TheTile = ThePyramid.ReadTile(0, 0, 0);
        assertEquals(100, TheTile.GetSample(0, 0, 0, -1), 0);
        assertEquals(147, TheTile.GetSample(7, 5, 0, -1), 0);
        // Column 8 and row 6 lie just past the raster's cells, so they are masked and return the
        // fallback -1.
        assertEquals(-1, TheTile.GetSample(8, 0, 0, -1), 0);
        assertEquals(-1, TheTile.GetSample(0, 6, 0, -1), 0);
        // The tile's minimum and maximum come only from the raster's own cells, 100 and 147; the
        // masked remainder of the tile does not count.
        assertEquals(100, TheTile.GetMinMaxes()[0][0], 0);
        assertEquals(147, TheTile.GetMinMaxes()[0][1], 0);
    }
}
