package com.ZalviVik.StreamFlow;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STContentTree;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.App.STPreferences;
import com.ZalviVik.FileHandlers.STShapefile;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Table.STTable;

import java.io.File;
import java.nio.file.Files;

/**
 * Makes the inputs of a SAL run in a folder: a project with one substrate and one cover type, a
 * 9 x 9 valley whose sides slope to the middle column, which slopes south to the pour point,
 * three days of weather and the observed discharges; and the run set up on them.
 */
public class TestValley {

    /**
     * NewRun saves these and Restore puts them back, so each NewRun needs a Restore after it.
     */
    private static String[] Extensions;
    private static STFileFormatter[] Formats;

    public static STStreamFlowRun NewRun(File Folder) throws Exception {
        // the pour point is a shapefile, which a rerun loads again from its path: the user's
        // preference makes the native shapefile handler the default for .shp
        Extensions = STPreferences.GetFileExtensionsWithDefaultFileFormats();
        Formats = STPreferences.GetDefaultFileFormatsForExtensions();
        STFileFormatter Shapefile = new STShapefile().GetFileFormats(null)[0];
        // Only .shp is listed, so only the shapefile handler is set as a default while the run is
        // set up.
        STPreferences.SetFileExtensionsWithDefaultFileFormats(new String[]{"shp"});
        STPreferences.SetDefaultFileFormatsForExtensions(new STFileFormatter[]{Shapefile});
        STReport.SetCommandLineOutput(true);
        // the project holds the substrate and cover types in its Environment
        STApp.Initialize(new STContentTree(), STApp.TYPE.APPLICATION);
        STApp.NewProject(true);
        // one substrate type (ID 1, the default) and one cover type (ID 7, the default), as the
        // user adds them under the project's Environment
        STApp.GetProject().GetSoilTypes().InsertContentAtEnd(new STSoilType("Loam", 1, 0.5, 0.45, 0.1, 0.3, 5.4, 11.1), false);
        STApp.GetProject().GetCoverTypes().InsertContentAtEnd(new STCoverType(7, "Grass", 2, 1, 200, 0.2, 0.5, 0.05, 0.3, 0.03), false);
        // The elevation is one float band of 9 x 9 cells.
        STRaster Elevation = new STRaster(STRaster.DATA_TYPE.FLOAT32, 9, 9, 1);
        Elevation.SetBounds(new STBounds(0, 90, 90, -90));
        Elevation.Allocate();
        for (int y = 0; y < 9; y++)
            for (int x = 0; x < 9; x++)
                Elevation.SetSample(x, y, 0, 100 + 5 * Math.abs(x - 4) + 2 * (8 - y));
        // the inputs come from files, as the layers of a scene opened in the program do
        String DEMPath = new File(Folder, "dem.tif").getPath(), PourPath = new File(Folder, "pour.shp").getPath();
        // The layers are saved and then loaded back, so the run's inputs carry file paths that a
        // rerun can load again.
        STFileManager.SaveToFile(DEMPath, Elevation);
        STLayerPoint Pour = new STLayerPoint();
        Pour.SetTable(new STTable());
        Pour.SetNumFeatures(1);
        Pour.SetPoint(0, 45, 15);
        STFileManager.SaveToFile(PourPath, Pour);
        STScene TheScene = new STScene();
        STFileManager.LoadFromFileIntoContainer(PourPath, TheScene, false, false);
        STFileManager.LoadFromFileIntoContainer(DEMPath, TheScene, false, false);
        STLayerRaster ElevationLayer = (STLayerRaster)TheScene.GetFirstContent(STLayerRaster.class, false);
        STLayerPoint PourPoint = (STLayerPoint)TheScene.GetFirstContent(STLayerPoint.class, false);

        // Only the first three of the five days are written, so every run covers three days.
        String Weather = Days(Folder, "weather.csv", WEATHER, 3), Discharge = Days(Folder, "discharge.csv", DISCHARGE, 3);

        STStreamFlowRun TheRun = new STStreamFlowRun();
        // With no progress dialog, the run needs no user interaction in a test.
        TheRun.SetProgressDialogEnabled(false);
        TheRun.SetInput(0, ElevationLayer);
        TheRun.SetInput(1, PourPoint);
        TheRun.SetWeatherFilePath(Weather);
        TheRun.SetDischargeFilePath(Discharge);
        TheRun.SetOutputFolderPath(Folder.getPath());
        TheRun.SetTask(STStreamFlowRun.TASK.RUN);
        return TheRun;
    }

    /** Five days of weather and of observed discharge, each under its header. */
    public static final String[] WEATHER = {"Date,Precip,TempMean,Humidity,Radiation,Wind",
        "2020-01-01 00:00,20,10,0.6,200,2", "2020-01-02 00:00,0,12,0.5,250,3", "2020-01-03 00:00,0,11,0.5,250,3",
        "2020-01-04 00:00,5,10,0.6,200,2", "2020-01-05 00:00,0,11,0.5,250,3"};
    public static final String[] DISCHARGE = {"Date,Discharge",
        "2020-01-01 00:00,2", "2020-01-02 00:00,1", "2020-01-03 00:00,0.5", "2020-01-04 00:00,1", "2020-01-05 00:00,0.5"};

    /** Writes the header and the first NumDays rows of Table to Name in Folder, and gives its path. */
    public static String Days(File Folder, String Name, String[] Table, int NumDays) throws Exception {
        String ThePath = new File(Folder, Name).getPath();
        // The header plus NumDays rows are joined by newlines with no trailing newline. If NumDays
        // is above 4, copyOf pads with nulls, and String.join writes them as "null".
        Files.write(new File(ThePath).toPath(), String.join("\n", java.util.Arrays.copyOf(Table, NumDays + 1)).getBytes());
        return ThePath;
    }

    /** The runs' output folders in Folder, oldest first (their names hold the start time). */
    public static File[] Outputs(File Folder) {
        File[] Outputs = Folder.listFiles((Dir, Name) -> Name.startsWith("Output_"));
        // The names hold the start time, so sorting by path orders the runs by when they started.
        java.util.Arrays.sort(Outputs);
        return Outputs;
    }

    /** The lines of a run's Outtable.csv, in its output folder Output. */
    public static String[] Outtable(File Output) throws Exception {
        // Passing -1 here is the same argument every other Outtable.csv load in these tests uses.
        return STFileText.LoadLines(new File(Output, "Outtable.csv").getPath(), -1, STFileText.CHARSET.ASCII);
    }

    /** Puts the default file formats back as they were before NewRun. */
    public static void Restore() {
        STPreferences.SetFileExtensionsWithDefaultFileFormats(Extensions);
        STPreferences.SetDefaultFileFormatsForExtensions(Formats);
    }
}
