package com.ZalviVik.StreamFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.App.STContentTree;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STScene;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The SAL menu's "SAL": a run of the model over a small valley with a stream, for two days of
 * weather, writes its output folder with the output table.
 */
public class STSALRunTest {

    @Test
    public void RunWritesOutputs() throws Exception {
        File Folder = Files.createTempDirectory("sal").toFile();
        STReport.SetCommandLineOutput(true);
        // the project holds the substrate and cover types in its Environment
        STApp.Initialize(new STContentTree(), STApp.TYPE.APPLICATION);
        STApp.NewProject(true);
        // one substrate type (ID 1, the default) and one cover type (ID 7, the default), as the
        // user adds them under the project's Environment
        STApp.GetProject().GetSoilTypes().InsertContentAtEnd(new STSoilType("Loam", 1, 0.5, 0.45, 0.1, 0.3, 5.4, 11.1), false);
        STApp.GetProject().GetCoverTypes().InsertContentAtEnd(new STCoverType(7, "Grass", 2, 1, 200, 0.2, 0.5, 0.05, 0.3, 0.03), false);
        // a 9 x 9 valley: the sides slope to the middle column, which slopes south to the outlet
        STRaster Elevation = new STRaster(STRaster.DATA_TYPE.FLOAT32, 9, 9, 1);
        Elevation.SetBounds(new STBounds(0, 90, 90, -90));
        Elevation.Allocate();
        for (int y = 0; y < 9; y++)
            for (int x = 0; x < 9; x++)
                Elevation.SetSample(x, y, 0, 100 + 5 * Math.abs(x - 4) + 2 * (8 - y));
        // the inputs come from files, as the layers of a scene opened in the program do
        String DEMPath = new File(Folder, "dem.tif").getPath(), PourPath = new File(Folder, "pour.csv").getPath();
        STFileManager.SaveToFile(DEMPath, Elevation);
        Files.write(new File(PourPath).toPath(), "X,Y\n45,15\n".getBytes());
        STScene TheScene = new STScene();
        STFileManager.LoadFromFileIntoContainer(PourPath, TheScene, false, false);
        STFileManager.LoadFromFileIntoContainer(DEMPath, TheScene, false, false);
        STLayerRaster ElevationLayer = (STLayerRaster)TheScene.GetFirstContent(STLayerRaster.class, false);
        STLayerPoint PourPoint = (STLayerPoint)TheScene.GetFirstContent(STLayerPoint.class, false);
        PourPoint.SetXIndex(0);  // the X and Y columns, as chosen in the layer's settings
        PourPoint.SetYIndex(1);

        String Weather = new File(Folder, "weather.csv").getPath();
        Files.write(new File(Weather).toPath(), String.join("\n", "Date,Precip,TempMean,Humidity,Radiation,Wind",
            "2020-01-01 00:00,20,10,0.6,200,2", "2020-01-02 00:00,0,12,0.5,250,3", "2020-01-03 00:00,0,11,0.5,250,3").getBytes());

        STStreamFlowRun TheRun = new STStreamFlowRun();
        TheRun.SetProgressDialogEnabled(false);
        TheRun.SetInput(0, ElevationLayer);
        TheRun.SetInput(1, PourPoint);
        TheRun.SetWeatherFilePath(Weather);
        TheRun.SetOutputFolderPath(Folder.getPath());
        TheRun.SetNumInputRowsToRun(2);
        TheRun.SetTask(STStreamFlowRun.TASK.RUN);
        TheRun.Run(false);

        File[] Outputs = Folder.listFiles((Dir, Name) -> Name.startsWith("Output_"));
        assertEquals(1, Outputs.length);
        assertTrue(new File(Outputs[0], "Results.js").exists());
        assertTrue(new File(Outputs[0], "Settings.js").exists());
        String[] Lines = STFileText.LoadLines(new File(Outputs[0], "Outtable.csv").getPath(), -1, STFileText.CHARSET.ASCII);
        assertEquals(3, Lines.length);  // the header and the two rows run
        String[] Row1 = Lines[1].split(","), Row2 = Lines[2].split(",");
        assertEquals("2020-01-01 00:00", Row1[0]);
        // 20 mm on the 52 cells (10 m x 10 m) that drain to the pour point
        assertEquals(0.020 * 100 * 52, Double.parseDouble(Row1[2]), 1e-6);
        assertEquals(0, Double.parseDouble(Row2[2]), 0);
        // the stream runs on the rain, and falls off in the dry day after
        double Discharge1 = Double.parseDouble(Row1[5]), Discharge2 = Double.parseDouble(Row2[5]);
        assertTrue(Discharge1 > 0 && Discharge2 > 0 && Discharge2 < Discharge1);
    }
}
