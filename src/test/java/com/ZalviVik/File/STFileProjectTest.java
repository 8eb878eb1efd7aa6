package com.ZalviVik.File;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STContentTree;
import com.ZalviVik.App.STDocuments;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Item.STDocument;
import com.ZalviVik.Item.STItemScene;
import com.ZalviVik.Item.STScaleBar;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Scene.STScenes;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyleShadow;
import com.ZalviVik.Symbol.STStyles;

/**
 * The project file (.stx): File > Save Project and File > Open Project keep the project's
 * content and load the layers again from their data sources.
 */
public class STFileProjectTest {

    /** A new project, saved and opened on the calling thread, as in scripts */
    static void NewProjectOnThisThread() throws Exception {
        STApp.Initialize(new STContentTree(), STApp.TYPE.APPLICATION);
        STApp.NewProject(true);
        com.ZalviVik.Base.STProcess.SetGlobalAsynchronous(false);
    }

    /** The project's first scene */
    static STScene FirstScene() {
        return (STScene)STApp.GetProject().GetFirstContent(STScenes.class, false).GetFirstContent(STScene.class, false);
    }

    @Test
    public void SaveAndOpenProject() throws Exception {
        NewProjectOnThisThread();
        File Folder = Files.createTempDirectory("project").toFile();

        // a raster layer loaded from an ASCII grid: the grid is its data source
        STRaster TheRaster = new STRaster();
        TheRaster.SetWidthInPixels(3);
        TheRaster.SetHeightInPixels(2);
        TheRaster.SetNumBands(1);
        TheRaster.SetDataType(STRaster.DATA_TYPE.FLOAT32);
        TheRaster.Allocate();
        for (int y = 0; y < 2; y++) for (int x = 0; x < 3; x++) TheRaster.SetSample(x, y, 0, x + 10 * y + 0.5);
        TheRaster.SetBounds(new STBounds(500000, 4430000, 300, -200));
        File Grid = new File(Folder, "elevation.asc");
        STFileManager.SaveToFile(Grid.getPath(), TheRaster, false);
        STLayerRaster TheLayer = new STLayerRaster();
        STFileManager.LoadFromFile(Grid.getPath(), TheLayer, false);
        STScene TheScene = FirstScene();
        TheScene.SetName("Site");
        TheScene.InsertContentAtEnd(TheLayer);

        File ProjectFile = new File(Folder, "site.stx");
        STApp.SaveProject(ProjectFile.getPath());
        String Text = new String(Files.readAllBytes(ProjectFile.toPath()));
        assertTrue(Text, Text.contains("elevation.asc"));

        STApp.OpenProject(ProjectFile.getPath());
        STScene Loaded = FirstScene();
        assertEquals("Site", Loaded.GetName());
        STLayerRaster LoadedLayer = (STLayerRaster)Loaded.GetFirstContent(STLayerRaster.class, false);
        assertNotSame(TheLayer, LoadedLayer);
        assertEquals(12.5, LoadedLayer.GetRaster().GetSample(2, 1, 0, -1), 1e-6);
        assertEquals(500000, LoadedLayer.GetRaster().GetBounds().GetXMin(), 1e-6);
    }

    /**
     * A new project whose first scene holds the layer of elevation.asc, a 3x2 grid of 1..6 written
     * into Folder with the given .prj beside it when that is not null
     */
    static void GridLayerInNewProject(File Folder, String PRJ) throws Exception {
        NewProjectOnThisThread();
        File Grid = new File(Folder, "elevation.asc");
        Files.write(Grid.toPath(), "ncols 3\nnrows 2\nxllcorner 500000\nyllcorner 4430000\ncellsize 100\nNODATA_value -9999\n1 2 3\n4 5 6\n".getBytes());
        if (PRJ != null) Files.write(new File(Folder, "elevation.prj").toPath(), PRJ.getBytes());
        STLayerRaster TheLayer = new STLayerRaster();
        STFileManager.LoadFromFile(Grid.getPath(), TheLayer, false);
        STScene TheScene = FirstScene();
        TheScene.InsertContentAtEnd(TheLayer);
    }

    // Save Project when a layer's file is no longer there: the dialog listing it is answered with
    // OK, and the project is written
    @Test
    public void SaveProjectWithMissingSource() throws Exception {
        File Folder = Files.createTempDirectory("project").toFile();
        GridLayerInNewProject(Folder, null);
        new File(Folder, "elevation.asc").delete();

        // presses OK in the dialog that lists the missing source
        com.ZalviVik.Scene.STSceneTest.PressInNextDialog("OK");
        File ProjectFile = new File(Folder, "moved.stx");
        STApp.SaveProject(ProjectFile.getPath());
        assertTrue(ProjectFile.exists());
        String Text = new String(Files.readAllBytes(ProjectFile.toPath()));
        assertTrue(Text, Text.contains("elevation.asc"));
    }

    // A layer in UTM zone 13N (from the .prj beside its grid): the project reopens with the layer
    // and the scene in that system
    @Test
    public void SaveAndOpenProjectInUTM() throws Exception {
        File Folder = Files.createTempDirectory("project").toFile();
        GridLayerInNewProject(Folder, "PROJCS[\"WGS_1984_UTM_Zone_13N\",GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],"
            + "PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]],PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"False_Easting\",500000.0],"
            + "PARAMETER[\"False_Northing\",0.0],PARAMETER[\"Central_Meridian\",-105.0],PARAMETER[\"Scale_Factor\",0.9996],PARAMETER[\"Latitude_Of_Origin\",0.0],UNIT[\"Meter\",1.0]]");
        File ProjectFile = new File(Folder, "utm.stx");
        STApp.SaveProject(ProjectFile.getPath());

        STApp.OpenProject(ProjectFile.getPath());
        STScene Loaded = FirstScene();
        STLayerRaster LoadedLayer = (STLayerRaster)Loaded.GetFirstContent(STLayerRaster.class, false);
        assertEquals(5, LoadedLayer.GetRaster().GetSample(1, 1, 0, -1), 1e-6);
        assertEquals(32613, LoadedLayer.GetRefSystem().GetEPSGCode());
        assertEquals(32613, Loaded.GetRefSystem().GetEPSGCode());
    }

    // a style of the project's Mark Styles keeps its text size unit, symbol factors and shadow
    @Test
    public void SaveAndOpenProjectKeepsAStyle() throws Exception {
        NewProjectOnThisThread();
        File Folder = Files.createTempDirectory("project").toFile();
        STStyle TheStyle = new STStyle();
        TheStyle.SetName("Wide");
        TheStyle.SetFontSizeInRefUnits(true);
        TheStyle.SetSymbolWidthFactor(2.0);
        TheStyle.SetSymbolHeightFactor(3.0);
        STStyleShadow TheShadow = new STStyleShadow();
        TheShadow.SetSize(4);
        TheStyle.SetShadow(TheShadow);
        STApp.GetProject().GetStyles(STStyles.TYPE.MARK).InsertContentAtEnd(TheStyle, false);
        File ProjectFile = new File(Folder, "styles.stx");
        STApp.SaveProject(ProjectFile.getPath());

        STApp.OpenProject(ProjectFile.getPath());
        STStyle Loaded = null;
        STStyles MarkStyles = STApp.GetProject().GetStyles(STStyles.TYPE.MARK);
        for (int i = 0; i < MarkStyles.GetNumContent(); i++)
            if ("Wide".equals(MarkStyles.GetContent(i).GetName())) Loaded = (STStyle) MarkStyles.GetContent(i);
        assertNotNull(Loaded);
        assertTrue(Loaded.GetFontSizeInRefUnits());
        assertEquals(2.0, Loaded.GetSymbolWidthFactor(), 1e-9);
        assertEquals(3.0, Loaded.GetSymbolHeightFactor(), 1e-9);
        assertNotNull(Loaded.GetShadow());
        assertEquals(4, Loaded.GetShadow().GetSize(), 1e-9);
    }

    // New layers not drawn on yet, one with simple and one with topological edges: the dialog
    // listing them as without a source is answered with OK, and the project is written
    @Test
    public void SaveProjectWithNewEmptyLayers() throws Exception {
        NewProjectOnThisThread();
        File Folder = Files.createTempDirectory("project").toFile();
        STScene TheScene = FirstScene();
        TheScene.InsertContentAtEnd(new STLayerRegions());
        STLayerRegions Topological = new STLayerRegions();
        Topological.GetRegions().SetTopological(true);
        TheScene.InsertContentAtEnd(Topological);

        com.ZalviVik.Scene.STSceneTest.PressInNextDialog("OK");
        File ProjectFile = new File(Folder, "new.stx");
        STApp.SaveProject(ProjectFile.getPath());
        String Text = new String(Files.readAllBytes(ProjectFile.toPath()));
        assertTrue(Text, Text.contains("<STEdgesSimple") && Text.contains("<STEdgesTopological"));
    }

    // a document's scale bars, one before and one after the scene item they are bound to: the
    // opened project is saved with each of them on the item's list once
    @Test
    public void SaveOpenedProjectKeepsScaleBarLinks() throws Exception {
        NewProjectOnThisThread();
        File Folder = Files.createTempDirectory("project").toFile();
        STDocument TheDocument = new STDocument();
        STApp.GetProject().GetFirstContent(STDocuments.class, false).InsertContentAtEnd(TheDocument);
        STItemScene TheItem = new STItemScene();
        TheDocument.InsertContentAtEnd(TheItem);
        TheDocument.InsertContentAtStart(new STScaleBar(TheItem));
        TheDocument.InsertContentAtEnd(new STScaleBar(TheItem));
        File ProjectFile = new File(Folder, "bars.stx");
        STApp.SaveProject(ProjectFile.getPath());
        assertTrue(new String(Files.readAllBytes(ProjectFile.toPath())).contains("STAssociateList_IDs='0,1'"));

        STApp.OpenProject(ProjectFile.getPath());
        STApp.SaveProject(ProjectFile.getPath());
        String Text = new String(Files.readAllBytes(ProjectFile.toPath()));
        assertTrue(Text, Text.contains("STAssociateList_IDs='0,1'"));
    }
}
