package com.ZalviVik.SceneTransform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.VectorTransform.TestLayers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Scene > Transforms > Tile: a scene with a polygon layer cut into PNG tiles named
 * Zoom_Column_Row, set up in the settings dialog.
 */
public class STSceneTilerTest {

    @Test
    public void TilesTheSceneIntoPNGFilesPerZoomLevel() throws Exception {
        File Folder = Files.createTempDirectory("tiles").toFile();
        Tile("2", new File(Folder, "Tile.png").getPath());

        // Level 0: 1 pixel per unit, one 64-unit tile at the top left; level 1: 0.5 units per pixel
        BufferedImage Tile0 = ImageIO.read(new File(Folder, "Tile_0_0_0.png"));
        assertEquals(64, Tile0.getWidth());
        assertTrue(new File(Folder, "Tile_1_0_0.png").exists());
        assertTrue(new File(Folder, "Tile_1_3_3.png").exists());
    }

    // The dialog's browse button fills in a folder (SetContainsFolderPath), so the path has no
    // extension: the whole path is the tiles' base name.
    @Test
    public void PathWithoutExtensionIsTheTilesBaseName() throws Exception {
        File Folder = new File(Files.createTempDirectory("tiles").toFile(), "Tiles");
        try {
            Tile("1", Folder.getPath());
            fail("a tile without an extension was saved");
        }
        catch (Exception e) {
            // A tile without an extension has no file format, which the save reports by its name
            assertTrue(e.toString(), e.getMessage().contains(Folder.getPath() + "_0_0_0 is either not supported"));
        }
    }

    /**
     * Tile on a scene with a 100 by 100 polygon layer, set up in the settings dialog with left 0,
     * top 100 and 64-pixel tiles, then OK.
     */
    private static void Tile(String Levels, String FilePath) throws Exception {
        STScene TheScene = new STScene();
        STLayerRegions TheLayer = TestLayers.Polygons("POLYGON ((0 0, 100 0, 100 100, 0 100, 0 0))");
        TheScene.InsertContentAtStart(TheLayer, false);

        STProcess.SetGlobalAsynchronous(false);
        STSceneTiler TheProcess = new STSceneTiler();
        TheProcess.SetProgressDialogEnabled(false);
        TheProcess.SetInput(0, TheScene);
        final STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
        SwingUtilities.invokeAndWait(() -> TheDialog.setVisible(true));
        List<STTextFieldControl> Fields = TestLayers.Find(TheDialog, STTextFieldControl.class);
        // Field 0 is the transform's name
        Fields.get(1).SetText(Levels);   // levels
        Fields.get(2).SetText("0");      // left
        Fields.get(3).SetText("100");    // top
        Fields.get(4).SetText("64");     // tile size in pixels
        TestLayers.Find(TheDialog, STBrowseControl.class).get(0).SetText(FilePath);
        TheDialog.OKPressed();
    }
}
