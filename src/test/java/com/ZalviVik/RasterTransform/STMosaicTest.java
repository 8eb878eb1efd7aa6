/*
 * Tests STMosaic end to end on two 2 by 2 GeoTIFFs placed side by side in a temporary input
 * folder. In one test they are written through STFileManager; in the other through STFileTIFF
 * without a world file, so their placement lives only in the GeoTIFF tags. The process cuts the
 * joined 4 by 2 mosaic into tiles of the set pixel size, and the tests read the tiles back to
 * check their bounds and values. The dialog test also checks the default folders and that edited
 * text fields reach the process. STReport output is captured around each Run and reset in finally.
 */
package com.ZalviVik.RasterTransform;

import static org.junit.Assert.assertEquals;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.FileHandlers.STFileTIFF;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * Utilities > Mosaic Raster Files: the folders from the settings dialog, and the tiles the
 * mosaic cuts from the GeoTIFFs in the input folder.
 */
public class STMosaicTest {

    /**
     * Identifies the text fields of an STMosaicPanel by their y position in the layout. It
     * recurses through containers and returns null if no field sits at Y.
     */
    private static JTextField FieldAt(Container Parent, int Y) {
        for (Component TheComponent : Parent.getComponents()) {
            if (TheComponent instanceof STMosaicPanel) {
                for (Component Child : ((Container) TheComponent).getComponents())
                    if (Child instanceof JTextField && Child.getY() == Y) return (JTextField) Child;
            }
            if (TheComponent instanceof Container) {
                JTextField Found = FieldAt((Container) TheComponent, Y);
                if (Found != null) return Found;
            }
        }
        return null;
    }

    private static void Save(STRaster TheRaster, File TheFile) throws Exception {
        STFileTIFF TheHandler = new STFileTIFF();
        // no world file, so the bounds can only come from the GeoTIFF tags
        TheHandler.SetWriteWorldFile(false);
        TheHandler.SetPath(TheFile.getPath());
        TheHandler.SaveRasterToFile(TheRaster, false);
    }

    // The tile's values and the bounds its GeoTIFF tags give
    private static void AssertTile(File TheFile, STBounds Expected, double[][] Values) throws Exception {
        STFileTIFF TheHandler = new STFileTIFF();
        TheHandler.SetPath(TheFile.getPath());
        STRaster Info = new STRaster();
        // Only the header is loaded first, to check the bounds. The bounds are compared through
        // their string forms.
        TheHandler.LoadRasterInfo(Info);
        assertEquals(TheFile.getName(), Expected.toString(), Info.GetBounds().toString());
        STRaster TheTile = new STRaster();
        TheHandler.LoadRaster(TheTile);
        double[][] Actual = TestRasters.Values(TheTile);
        // The loops are bounded by the expected grid, so only those cells are checked.
        for (int y = 0; y < Values.length; y++)
            for (int x = 0; x < Values[0].length; x++)
                assertEquals(TheFile.getName() + " " + x + "," + y, Values[y][x], Actual[y][x], 0);
    }

    // Tiles written by the program's export (GDAL): their georeference is in a world file only
    @Test
    public void MosaicsTilesExportedByTheProgram() throws Exception {
        // Fresh folders for each test mean that Output ends up holding only this run's files.
        File Input = Files.createTempDirectory("mosaicin").toFile(), Output = Files.createTempDirectory("mosaicout").toFile();
        STFileManager.SaveToFile(new File(Input, "a.tif").getPath(), TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][] { { 1, 2 }, { 3, 4 } }));
        STRaster Right = TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][] { { 5, 6 }, { 7, 8 } });
        // This gives the same size as Make's default (0, 2, 2, −2) but moved 2 units east, so it
        // covers x from 2 to 4.
        Right.SetBounds(new STBounds(2, 2, 2, -2));
        STFileManager.SaveToFile(new File(Input, "b.tif").getPath(), Right);

        STMosaic TheProcess = new STMosaic();
        TheProcess.SetInputPath(Input.getPath());
        TheProcess.SetOutputPath(Output.getPath());
        // A 4 by 2 pixel tile covers the whole 4 by 2 mosaic, so only Tile_0_0 is expected.
        TheProcess.TileWidthInPixels = 4;
        TheProcess.TileHeightInPixels = 2;
        TheProcess.SetProgressDialogEnabled(false);
        StringWriter Errors = new StringWriter();
        STReport.SetWriter(Errors);
        try {
            TheProcess.Run(false);
        }
        finally {
            STReport.SetWriter(null);
        }
        assertEquals("", Errors.toString());
        STRaster TheMosaic = new STRaster();
        STFileManager.LoadFromFile(new File(Output, "Tile_0_0.tif").getPath(), TheMosaic, false);
        assertEquals(new STBounds(0, 2, 4, -2).toString(), TheMosaic.GetBounds().toString());
        double[][] Actual = TestRasters.Values(TheMosaic);
        // Each row holds the left raster's columns followed by the right raster's columns.
        assertEquals("[[1.0, 2.0, 5.0, 6.0], [3.0, 4.0, 7.0, 8.0]]", java.util.Arrays.deepToString(Actual));
    }

    @Test
    public void DialogRunsTheMosaicOnTheFolders() throws Exception {
        File Input = Files.createTempDirectory("mosaicin").toFile(), Output = Files.createTempDirectory("mosaicout").toFile();
        // two 2 by 2 GeoTIFFs side by side: (0,2)-(2,0) and (2,2)-(4,0)
        Save(TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][] { { 1, 2 }, { 3, 4 } }), new File(Input, "a.tif"));
        STRaster Right = TestRasters.Make(STRaster.DATA_TYPE.FLOAT32, new double[][] { { 5, 6 }, { 7, 8 } });
        Right.SetBounds(new STBounds(2, 2, 2, -2));
        Save(Right, new File(Input, "b.tif"));

        STMosaic TheProcess = new STMosaic();
        STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
        TheDialog.SetSettingsToUI();
        // The folder fields are told apart by their layout positions, 30 for input and 180 for
        // output.
        JTextField InputField = FieldAt(TheDialog, 30), OutputField = FieldAt(TheDialog, 180);
        assertEquals("C:/ProjectsJava/TestData/SineTiles", InputField.getText());
        assertEquals("C:/ProjectsJava/TestData/SineTiles/Mosaic", OutputField.getText());
        InputField.setText(Input.getPath());
        OutputField.setText(Output.getPath());
        // This copies the edited text back into TheInputPath and TheOutputPath, which are checked
        // next.
        TheDialog.GetSettingsFromUI();
        TheDialog.dispose();
        assertEquals(Input.getPath(), TheProcess.TheInputPath);
        assertEquals(Output.getPath(), TheProcess.TheOutputPath);

        // tiles of 3 by 2 pixels of the inputs' one map unit: the 4 by 2 mosaic takes two tiles
        TheProcess.TileWidthInPixels = 3;
        // With 3-pixel-wide tiles, tile 0 covers x from 0 to 3 and tile 1 covers x from 3 to 6, of
        // which only x from 3 to 4 has data.
        TheProcess.TileHeightInPixels = 2;
        StringWriter Errors = new StringWriter();
        STReport.SetWriter(Errors);
        try {
            TheProcess.SetProgressDialogEnabled(false);
            TheProcess.Run(false);
        }
        finally {
            STReport.SetWriter(null);
        }
        assertEquals("", Errors.toString());
        // each tile with its world file
        assertEquals(4, Output.list().length);
        // The first tile takes mosaic columns 0 to 2, so rows 1,2,5 and 3,4,7.
        AssertTile(new File(Output, "Tile_0_0.tif"), new STBounds(0, 2, 3, -2), new double[][] { { 1, 2, 5 }, { 3, 4, 7 } });
        // The second tile still spans 3 units in its bounds, but only its first column, holding 6
        // and 8, is checked.
        AssertTile(new File(Output, "Tile_1_0.tif"), new STBounds(3, 2, 3, -2), new double[][] { { 6 }, { 8 } });
    }
}
