package com.ZalviVik.Pyramid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.TestRasters;
import com.ZalviVik.Scene.STLayerPyramid;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.VectorTransform.TestLayers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * "To Pyramid Layer..." on a raster layer and on a point layer, and the layer's tiles saved to a
 * folder.
 */
public class STToPyramidTest {

    @Test
    public void RasterToPyramidLayerAndTiles() throws Exception {
        double[][] Grid = new double[8][8];
        for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++) Grid[y][x] = 10 * y + x;
        STLayerRaster TheInput = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.UINT8, Grid));

        STToPyramid TheProcess = new STToPyramid();
        TheProcess.SetProgressDialogEnabled(false);
        STPyramid ThePyramid = TheProcess.GetPyramid();
        // As the settings panel's Calculate button: the top step fits the raster in one tile
        ThePyramid.ComputeZoomLevel(TheInput);
        assertEquals(5, ThePyramid.GetTopZoomLevel());
        assertEquals(8.0, ThePyramid.GetTopZoomLevelTileRefWidth(), 0);
        assertEquals(1, ThePyramid.GetNumColumns());
        assertEquals(1, ThePyramid.GetNumRows());

        TheProcess.SetInput(0, TheInput);
        STLayerPyramid TheOutput = new STLayerPyramid();
        TheProcess.SetOutput(0, TheOutput);
        TheProcess.Run(false);

        assertTrue(TheOutput.GetPyramid() == ThePyramid);
        assertEquals(STPyramid.TYPE.RASTER, ThePyramid.GetType());
        assertEquals(0, ThePyramid.GetOverallMinMaxes()[0], 0);
        assertEquals(77, ThePyramid.GetOverallMinMaxes()[1], 0);

        // Saving runs on the calling thread, as in scripts
        STProcess.SetGlobalAsynchronous(false);
        File Folder = Files.createTempDirectory("Tiles").toFile();
        TheOutput.SaveToFolder(Folder.getPath());
        assertTrue(new File(Folder, "Info.js").exists());
        assertTrue(new File(Folder, "Tiles_5/0/0.js").exists());
        // The top tile is 256 pixels across 8 reference units: 32 tile pixels per raster pixel
        BufferedImage TheImage = ImageIO.read(new File(Folder, "Tiles_5/0/0.png"));
        assertEquals(256, TheImage.getWidth());
        assertEquals(10 * 3 + 2, TheImage.getRaster().getSample(2 * 32 + 16, 3 * 32 + 16, 0));
        // The children of the top tile are written too
        assertTrue(new File(Folder, "Tiles_6/0/1.js").exists());
    }

    @Test
    public void PointsToPyramidLayerWritesAttributes() throws Exception {
        STLayerPoint TheInput = TestLayers.Points(new double[]{1, 7}, new double[]{2, 6});
        int NameColumn = TheInput.GetTable().InsertColumn(-1, STColumn.COLUMN_TYPE.STRING, "Name");
        int CountColumn = TheInput.GetTable().InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "Count");
        TheInput.GetTable().SetCell(0, NameColumn, "Oak");
        TheInput.GetTable().SetCell(1, NameColumn, "Elm");
        TheInput.GetTable().SetCell(0, CountColumn, 3);
        TheInput.GetTable().SetCell(1, CountColumn, 12);

        STToPyramid TheProcess = new STToPyramid();
        TheProcess.SetProgressDialogEnabled(false);
        TheProcess.GetPyramid().ComputeZoomLevel(TheInput);
        STLayerPyramid TheOutput = TestLayers.Run(TheProcess, new STLayerPyramid(), TheInput);
        assertEquals(STPyramid.TYPE.POINTS, TheOutput.GetPyramid().GetType());

        STProcess.SetGlobalAsynchronous(false);
        File Folder = Files.createTempDirectory("Tiles").toFile();
        TheOutput.SaveToFolder(Folder.getPath());
        // Each column goes to Attributes/AttributeColumn_<index>.js inside the tiles folder
        assertEquals("{\"Heading\":\"Name\",\"Type\":\"STRING\",\"Values\":[\"Oak\",\"Elm\"]}",
                Read(new File(Folder, "Attributes/AttributeColumn_" + NameColumn + ".js")));
        assertEquals("{\"Heading\":\"Count\",\"Type\":\"INTEGER\",\"Values\":[3,12]}",
                Read(new File(Folder, "Attributes/AttributeColumn_" + CountColumn + ".js")));
        String Info = Read(new File(Folder, "Info.js"));
        assertTrue(Info, Info.contains("\"Type\":\"POINTS\"") && Info.contains("\"AttributeInfo\":{\"NumColumns\":4,\"NumRows\":2,"));
        // The top tile holds both points, each pointing at its row of the attributes
        assertTrue(Read(new File(Folder, "Tiles_5/0/0.js")).contains("\"LayerPointFeatureIndexes\":[[0],[1]]"));
    }

    @Test
    public void PointsClusteredBelowALaterTopTileKeepTheirRows() throws Exception {
        // Two points in one top tile; five close together near (6, 6), clustered down several
        // steps, and one more in another
        STLayerPoint TheInput = TestLayers.Points(new double[]{0, 1, 6, 6.001, 6.002, 6.003, 6.004, 8},
            new double[]{0, 1, 6, 6.001, 6.002, 6.003, 6.004, 8});
        STToPyramid TheProcess = new STToPyramid();
        TheProcess.SetProgressDialogEnabled(false);
        STPyramid ThePyramid = TheProcess.GetPyramid();
        // Calculate, then a top zoom level one finer: 2 x 2 top tiles
        ThePyramid.ComputeZoomLevel(TheInput);
        ThePyramid.SetTopZoomLevel(ThePyramid.GetTopZoomLevel() + 1, TheInput);
        STLayerPyramid TheOutput = TestLayers.Run(TheProcess, new STLayerPyramid(), TheInput);

        STProcess.SetGlobalAsynchronous(false);
        File Folder = Files.createTempDirectory("Tiles").toFile();
        TheOutput.SaveToFolder(Folder.getPath());
        // Clusters two steps down, and the single points at the last step, point at rows 2 to 6
        assertTrue(Read(new File(Folder, "Tiles_8/6/6.js")).contains("\"LayerPointFeatureIndexes\":[[2,3,4,5],[6]]"));
        assertTrue(Read(new File(Folder, "Tiles_10/24/24.js")).contains("\"LayerPointFeatureIndexes\":[[2],[3],[4],[5],[6]]"));
    }

    // The scripts' ToPyramid(input, remove tiny areas, max steps, output) fills the output layer
    @Test
    public void ScriptFunctionMakesThePyramid() throws Exception {
        STLayerRaster TheInput = TestRasters.Layer(TestRasters.Make(STRaster.DATA_TYPE.UINT8, new double[][]{{1, 2}, {3, 4}}));
        STLayerPyramid TheOutput = new STLayerPyramid();
        STToPyramid.ToPyramid(TheInput, false, 3, TheOutput);
        assertEquals(STPyramid.TYPE.RASTER, TheOutput.GetPyramid().GetType());
        assertEquals(4, TheOutput.GetPyramid().GetOverallMinMaxes()[1], 0);
    }

    /** The file's text without white space. */
    private static String Read(File TheFile) throws Exception {
        return new String(Files.readAllBytes(TheFile.toPath()), StandardCharsets.UTF_8).replaceAll("\\s", "");
    }
}
