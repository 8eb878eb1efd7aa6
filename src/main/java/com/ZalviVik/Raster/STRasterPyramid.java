/*
 * Holds a tiled, multi-resolution copy of one raster. TheInfo keeps the raster's properties
 * without pixel data, Steps holds one STRasterPyramidStep per resolution level, and FolderPath
 * names the folder of tile files. A pyramid is filled in one of two ways: Setup or
 * InitializeFromMemory compute step and tile counts from the raster size, while InitializeFromFile
 * loads an STX description and then records the folder. Tile reads and painting pass TheInfo and
 * FolderPath down to the chosen step. Whole-raster reads, pixel reads and the writer methods other
 * than SupportsWriting throw exceptions.
 */
package com.ZalviVik.Raster;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Utility.STFileUtil;

import java.io.File;

public class STRasterPyramid extends STIO implements STRasterReader, STRasterWriter {
    public static final String PYRAMID_FOLDER_NAME = "STPyramid_";
    /**
     * Serves as both tile width and tile height, and as the base size that Setup doubles for each
     * extra step.
     */
    public static final int TILE_WIDTH_IN_PIXELS = 1024;

    /**
     * Properties of the source raster without pixel data; null until Setup, InitializeFromMemory,
     * ReadProperties or an STX load fills it.
     */
    private STRaster TheInfo = null;
    /**
     * Index 0 is the step whose tiles each cover the most original pixels (see Setup).
     * WriteProperties, GetContainedObjectsProperties, DisplayChanged and Paint index it directly,
     * so it must be set before they run.
     */
    private STRasterPyramidStep[] Steps = null;
    /**
     * Tile folder as built by GetPyramidFolderPath, ending in a slash; only SetFolderPath assigns
     * it.
     */
    private String FolderPath = null;

    /**
     * Writes the base properties, then an object named STRasterPyramid holding TheInfo and one
     * unnamed entry per step in index order; ReadProperties reads the same layout back.
     */
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STRasterPyramid");
        TheWriter.WriteObject("TheInfo", TheInfo);

        TheWriter.OpenArray("Steps");
        for (int Step = 0; Step < Steps.length; Step++) {
            TheWriter.WriteObject(null, Steps[Step]);
        }
        TheWriter.CloseArray();

        TheWriter.CloseObject();
    }

    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STRasterPyramid");
        // If the node is absent the pyramid keeps its current state; if present, the Steps child
        // must exist, since its entry count sizes the array.
        if (MyNode != null) {

            TheInfo = (STRaster) MyNode.GetObject("TheInfo", TheInfo);
            STJSONReaderNode TheAreasArray = MyNode.GetChildNode("Steps");
            int NumSteps = TheAreasArray.GetNumContent();
            Steps = new STRasterPyramidStep[NumSteps];
            for (int i = 0; i < NumSteps; i++) {
                STJSONReaderNode TheArrayEntry = TheAreasArray.GetChildNode(i);
                // Each step gets a back-reference to this pyramid before it reads its own
                // properties, the same way SetNumSteps builds steps.
                Steps[i] = new STRasterPyramidStep(this);
                Steps[i].ReadProperties(TheArrayEntry);
            }
        }
    }

    /**
     * Only the step count goes into the flat STX properties. The steps themselves are written as
     * contained objects by GetContainedObjectsProperties, and SetProperties uses this count to
     * size the array before they are read back.
     */
    @Override
    public void GetProperties(STProperties TheSettings) throws Exception {
        if (Steps != null) {
            TheSettings.Add(STRasterPyramid.class, "NumSteps", Steps.length);
        }
    }

    @Override
    public String GetContainedObjectsProperties(int TheLevel) throws Exception {
        String TheContent = "";
        TheContent = super.GetContainedObjectsProperties(TheLevel);
        if (TheInfo != null) {
            TheContent = TheInfo.WriteToSTX(STRasterPyramid.class, TheContent, TheLevel);
        }
        // Each step is appended after TheInfo, in index order.
        for (int Step = 0; Step < Steps.length; Step++) {
            TheContent = Steps[Step].WriteToSTX(STRasterPyramid.class, TheContent, TheLevel);
        }

        return TheContent;
    }

    /**
     * Allocates an array of empty slots only; SetContainedObjectProperties fills each slot later.
     * A missing or non-positive count leaves Steps unchanged.
     */
    @Override
    public void SetProperties(STProperties TheSettings) throws Exception {
        int NumSteps = TheSettings.Get(STRasterPyramid.class, "NumSteps", -1);
        if (NumSteps > 0) {
            Steps = new STRasterPyramidStep[NumSteps];
        }
    }

    @Override
    public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName,
                                            String ObjectName, String TheString, int IndexStart) throws Exception {
        if (ContainerClassName.equals(STRasterPyramid.class.getSimpleName())) {
            if (ContainedObjectClassName.equals(STRaster.class.getSimpleName())) {
                TheInfo = new STRaster();
                IndexStart = TheInfo.LoadFromString(TheString, IndexStart);
            } else if (ContainedObjectClassName.equals(STRasterPyramidStep.class.getSimpleName())) {
                // The slot index comes from the step's Name property: the second
                // underscore-separated part must parse as an int, so a name like X_2 fills
                // Steps[2]. A name without an underscore throws, as does an index outside the
                // array sized by SetProperties.
                STProperties TheSettings = GetPropertiesFromSTX(TheString, IndexStart);
                String Name = TheSettings.Get(STRasterPyramid.class, "Name", "");
                String[] Temp = Name.split("_");
                int Step = Integer.parseInt(Temp[1]);
                Steps[Step] = new STRasterPyramidStep(this);
                IndexStart = Steps[Step].LoadFromString(TheString, IndexStart);
            }
        } else {
            // Objects of other containers go to the superclass, whose returned index is passed
            // back.
            IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
        }

        return IndexStart;
    }

    /**
     * Forwards the notification to every step in index order.
     */
    public void DisplayChanged() throws Exception {
        for (int Step = 0; Step < Steps.length; Step++) {
            Steps[Step].DisplayChanged();
        }
    }

    public STBounds GetBounds() throws Exception {
        STBounds Result = null;
        if (TheInfo != null) {
            Result = TheInfo.GetBounds();
        }
        return Result;
    }

    @Override
    public void OpenRasterForReading() throws Exception {
        // Do nothing
    }

    @Override
    public void CloseRasterFromReading() throws Exception {
        // Do nothing
    }

    @Override
    public void ReadRasterInfo(STRaster TheRaster) throws Exception {
        // Copies TheInfo's properties into the caller's raster, so TheInfo must already be set.
        TheRaster.CopyPropertiesButNotData(TheInfo);
    }

    @Override
    public void ReadRaster(STRaster TheRaster) throws Exception {
        throw new Exception("Sorry, this is not implemented");
    }

    @Override
    public void ReadRasterPortion(STRaster TheRaster, STBounds TheBounds, int WidthInPixels, int HeightInPixels, STSample.METHOD Type) throws Exception {
        throw new Exception("Sorry, this is not implemented");
    }

    @Override
    public double[] GetPixelByRef(double RefX, double RefY) throws Exception {
        double[] Result = null;
        throw new Exception("Sorry, GetPixelByRef() not implemented in STRasterPyramid");
    }

    /* ************************************************************************************************************** */
    /* Tile Routines */
    /* ************************************************************************************************************** */

    @Override
    public int GetNumSteps() throws Exception {
        int Result = 0;
        if (Steps != null) {
            Result = Steps.length;
        }
        return Result;
    }

    /**
     * Step is not range-checked, so an index outside Steps throws; -1 comes back only when no
     * steps exist.
     */
    @Override
    public int GetNumTileColumns(int Step) throws Exception {
        // Reports the column count of the requested step.
        int Result = -1;
        if (Steps != null) {
            Result = Steps[Step].GetNumColumns();
        }
        return Result;
    }

    /**
     * Same rule as for columns: a bad Step throws, and -1 means no steps exist.
     */
    @Override
    public int GetNumTileRows(int Step) throws Exception {
        // As with columns, the row count of the requested step.
        int Result = -1;
        if (Steps != null) {
            Result = Steps[Step].GetNumRows();
        }
        return Result;
    }

    @Override
    public int GetTileWidthInPixels() throws Exception {
        return TILE_WIDTH_IN_PIXELS;
    }

    @Override
    public int GetTileHeightInPixels() throws Exception {
        return TILE_WIDTH_IN_PIXELS;
    }

    /**
     * Step, Column and Row are not used, so every tile reports TILE_WIDTH_IN_PIXELS on each side,
     * including a tile that Setup counted for a leftover strip of pixels.
     */
    @Override
    public void ReadTileInfo(int Step, int Column, int Row, STRaster TheRaster) throws Exception {
        // Get everything except the number of columns and rows
        ReadRasterInfo(TheRaster);

        // Now set the number of columns and rows
        TheRaster.SetWidthInPixels(GetTileWidthInPixels());
        TheRaster.SetHeightInPixels(GetTileHeightInPixels());
    }

    /**
     * Returns null when no steps exist.
     */
    @Override
    public STRaster ReadTile(int Step, int Column, int Row) throws Exception {
        STRaster TheResult = null;
        if (Steps != null) {
            // Reads from the requested step; FolderPath must have been set by
            // InitializeFromFile for the tile file to be found.
            TheResult = Steps[Step].GetTileRaster(Column, Row, TheInfo, FolderPath);
        }

        return TheResult;
    }

    /* ************************************************************************************************************** */
    /* STRasterWriter Methods */
    /* ************************************************************************************************************** */
    @Override
    public boolean SupportsWriting() {
        return true;
    }

    @Override
    public void OpenRasterForWriting(STRaster TheRaster, boolean ShowDialogs) throws Exception {
        throw new Exception("Sorry, this is not implemented");
    }

    @Override
    public void WriteRaster(STRaster TheRaster) throws Exception {
        throw new Exception("Sorry, this is not implemented");
    }

    @Override
    public void CloseRasterFromWriting() throws Exception {
        throw new Exception("Sorry, this is not implemented");
    }

    @Override
    public void SetupToWriteTiles(int NumSteps, int NumTileColumns, int NumTileRows, int TileWidthInPixels, int TileHeightInPixels) throws Exception {
        throw new Exception("Sorry, this is not implemented");
    }

    @Override
    public void WriteTile(int Step, int Column, int Row, STRaster TheTile) throws Exception {
        throw new Exception("Sorry, this is not implemented");
    }

    /* ************************************************************************************************************** */
    /* Tile Utility Routines */
    /* ************************************************************************************************************** */

    /**
     * Initializes this pyramid from a pyramid on disk, given the file path to the original
     * image. Reads in the pyramid STX file.
     */
    public void InitializeFromFile(String TheFilePath, STRaster TheOuput) throws Exception {
        // The STX file must load first so that TheInfo is filled before ReadRasterInfo copies it
        // into TheOuput; FolderPath is set last, for ReadTile and Paint.
        String ThePyramidFolderPath = GetPyramidFolderPath(TheFilePath);
        LoadFromSTXFile(ThePyramidFolderPath + "/STPyramid.js");
        ReadRasterInfo(TheOuput);
        SetFolderPath(ThePyramidFolderPath);
    }

    /**
     * Initializes this pyramid from the given raster in memory. Copies the information
     * about the raster to TheInfo and sets up the steps.
     */
    public void InitializeFromMemory(STRaster TheRaster) throws Exception {
        // Setup also copies the raster properties into a new TheInfo before it counts steps.
        TheInfo = new STRaster();
        TheInfo.CopyPropertiesButNotData(TheRaster);
        Setup(TheRaster);
    }

    private void CopyPropertiesButNotData(STRaster TheOriginal) throws Exception {
        TheInfo = new STRaster();
        TheInfo.CopyPropertiesButNotData(TheOriginal);
    }

    /**
     * Returns the tile count over all steps, which callers use for progress. Example for a 3000 by
     * 2000 raster: the loop doubles 1024 to 2048 and 4096, giving two extra steps and three in
     * all. Step 0 tiles cover 4096 pixels (1 by 1 grid), step 1 tiles cover 2048 (2 by 1) and step
     * 2 tiles cover 1024 (3 by 2), for a total of 9.
     */
    public int Setup(STRaster TheOriginalRaster) throws Exception {

        CopyPropertiesButNotData(TheOriginalRaster);

        int OriginalWidthInPixels = TheOriginalRaster.GetWidthInPixels();
        int OriginalHeightInPixels = TheOriginalRaster.GetHeightInPixels();

        // Count how many doublings of the tile width are needed to cover the
        // larger dimension of the original raster.
        int NumAdditionalSteps = 0;
        int MaxOriginalDimInPixels = OriginalWidthInPixels;
        if (OriginalHeightInPixels > MaxOriginalDimInPixels) {
            MaxOriginalDimInPixels = OriginalHeightInPixels;
        }
        int TopTileWidthInPixels = TILE_WIDTH_IN_PIXELS;
        // A raster no larger than 1024 on its longer side gets zero extra steps and a single step.
        while (TopTileWidthInPixels < MaxOriginalDimInPixels) {
            NumAdditionalSteps++;
            TopTileWidthInPixels *= 2;
        }

        // Setup the Steps array, one entry per step.
        SetNumSteps(NumAdditionalSteps + 1);

        // Now walk through each step, determine the number of tiles along
        // each edge, and how many tiles in total for progress.
        int NumColumns = 0, NumRows = 0, TotalTiles = 0;
        for (int i = 0; i < Steps.length; i++) {
            // Width, in pixels of the original raster, covered by one tile of step i
            int PixelWidthInOriginal = TILE_WIDTH_IN_PIXELS * (int) Math.pow(2, (Steps.length - i - 1));
            int TileNumColumns = OriginalWidthInPixels / PixelWidthInOriginal;
            int TileNumRows = OriginalHeightInPixels / PixelWidthInOriginal;
            // Integer division drops a partial tile, so any leftover pixels add one more column or
            // row: 2048 pixels at 1024 gives exactly 2, and 2049 gives 3.
            if (OriginalWidthInPixels - (TileNumColumns * PixelWidthInOriginal) > 0) {
                TileNumColumns++;
            }
            if (OriginalHeightInPixels - (TileNumRows * PixelWidthInOriginal) > 0) {
                TileNumRows++;
            }
            SetNumTiles(i, TileNumColumns, TileNumRows);
            TotalTiles += (TileNumColumns * TileNumRows);
        }

        return TotalTiles;
    }

    /**
     * Replaces any earlier steps; each new step is told its own index and holds this pyramid.
     */
    private void SetNumSteps(int New) throws Exception {
        Steps = new STRasterPyramidStep[New];
        for (int i = 0; i < New; i++) {
            Steps[i] = new STRasterPyramidStep(this);
            Steps[i].SetStepNumber(i);
        }
    }

    /**
     * StepIndex must lie inside Steps, since it is used directly as an index.
     */
    public void SetNumTiles(int StepIndex, int NumColumns, int NumRows) {
        STRasterPyramidStep TheStep = Steps[StepIndex];
        TheStep.SetNumTiles(NumColumns, NumRows);
    }

    /**
     * Returns false instead of throwing for a column or row outside the step's grid or for a step
     * index past the end, so callers can probe neighbouring tiles freely; a negative StepIndex is
     * not caught.
     */
    public boolean GetHaveData(int StepIndex, int Column, int Row) {
        boolean Result = false;
        if (StepIndex < Steps.length) {
            STRasterPyramidStep TheStep = Steps[StepIndex];
            if (Column >= 0 && Column < TheStep.GetNumColumns()
                    && Row >= 0 && Row < TheStep.GetNumRows()) {
                STRasterPyramidTile TheTile = TheStep.GetTile(Column, Row);
                Result = TheTile.GetHaveData();
            }
        }

        return Result;
    }

    public STRasterPyramidStep GetStep(int StepIndex) {
        STRasterPyramidStep TheStep = Steps[StepIndex];
        return TheStep;
    }

    public void SetFolderPath(String New) {
        FolderPath = New;
    }

    // Each step changes the pixel size by a factor of 2. Returns the first step whose
    // pixel reference width is not larger than the given one, or the last step.
    public int GetStepIndexForPixelRefWidth(double PixelRefWidth) throws Exception {
        // Step 0 starts at the original pixel width times 2^(steps-1), and each later step halves
        // it. With 3 steps and an original width of 1.0 the candidates are 4.0, 2.0 and 1.0: a
        // request of 2.0 stops at step 1 because 2.0 is not greater, while 1.5 runs on to step 2.
        // TheInfo and Steps must be set.
        double OriginalRasterPixelRefWidth = TheInfo.GetPixelRefWidth();
        int Step = 0, Factor = (int) Math.pow(2, Steps.length - Step - 1);
        double PreviousStepPixelRefWidth = OriginalRasterPixelRefWidth * Factor;
        while (Step < Steps.length - 1 && PreviousStepPixelRefWidth > PixelRefWidth) {
            Step++;
            Factor = (int) Math.pow(2, Steps.length - Step - 1);
            PreviousStepPixelRefWidth = OriginalRasterPixelRefWidth * Factor;
        }

        return Step;
    }

    public void Paint(STView TheView, STPainter ThePainter) throws Exception {
        // Determine two numbers. The first is the reference width for whatever view
        // is being rendered. The second is the reference width for each step in the
        // raster pyramid. When the pyramid width is less than or equal to the view
        // width we use that step in the pyramid for rendering.
        double ViewPixelRefWidth = TheView.GetRefWidthFromPixelWidth(1.0);
        // The reference width of one screen pixel in the view decides which step is drawn.
        int StepIndex = GetStepIndexForPixelRefWidth(ViewPixelRefWidth);

        // Now paint using the chosen step
        Steps[StepIndex].Paint(TheView, ThePainter, TheInfo, FolderPath);
    }

    /**
     * Joins the file's folder, PYRAMID_FOLDER_NAME, one more underscore and the name returned by
     * GetFileNameFromPath with false, then adds a slash. The builder and InitializeFromFile both
     * call this, so they agree on where tiles live.
     */
    public static String GetPyramidFolderPath(String TheFilePath) {
        String ThePyramidFolderPath = STFileUtil.GetFolderPathFromPath(TheFilePath);
        String FileName = STFileUtil.GetFileNameFromPath(TheFilePath, false);
        ThePyramidFolderPath += (PYRAMID_FOLDER_NAME + "_" + FileName + "/");
        return ThePyramidFolderPath;
    }

    // The file path is the path to the original raster for which the pyramid was created
    public static boolean FilePyramidEixsts(String TheFilePath) {
        boolean Result = false;
        String ThePyramidFolderPath = GetPyramidFolderPath(TheFilePath);
        File ThePyramidFolder = new File(ThePyramidFolderPath);
        // Only the folder's existence is checked, not the STPyramid.js file inside it.
        if (ThePyramidFolder.exists()) {
            Result = true;
        }

        return Result;
    }
}
