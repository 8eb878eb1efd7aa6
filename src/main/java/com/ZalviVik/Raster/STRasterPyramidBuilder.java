/*
 * Builds a pyramid of tile files on disk for the raster file named by FilePath. Create reads the
 * raster's properties and lets STRasterPyramid.Setup size the steps. It then writes the step 0
 * tiles from the open input file, and builds each further step from the previous step's tile files
 * by merging up to four of them at half size. The description is saved as STPyramid.js in the
 * folder named by STRasterPyramid.GetPyramidFolderPath, which is where InitializeFromFile looks.
 * SetFilePath must be called before Process, which runs Create.
 */
package com.ZalviVik.Raster;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.File.STFileBinary;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileRaster;
import com.ZalviVik.RasterTransform.STPaster;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Utility.STFileUtil;

import java.io.File;

public class STRasterPyramidBuilder extends STProcess {
    /**
     * Path of the source raster; it also decides the output folder.
     */
    private String FilePath = null;

    /**
     * Loads tile file PreviousStep_Column_Row.bip if it exists, samples it with factors of 2.0 to
     * TILE_WIDTH_IN_PIXELS/2 (512) pixels per side by nearest neighbour, and pastes the result
     * into TheOutput through STPaster. A missing file is skipped quietly, leaving that part of
     * TheOutput as the caller prepared it.
     */
    private void PasteTileFromPreviousStep(String OutputFolderPath, int PreviousStep, int Column, int Row,
                                           STRaster TheOutput) throws Exception {
        String FileName = PreviousStep + "_" + Column + "_" + Row + ".bip";
        File TheFile = new File(OutputFolderPath + FileName);
        if (TheFile.exists()) {
            STRaster SubTile = new STRaster();
            STFileBinary TheInputFile = new STFileBinary();
            TheInputFile.SetProgressDialog(GetProgressDialog());
            TheInputFile.SetProgressDialogEnabled(GetProgressDialogEnabled());
            TheInputFile.SetPath(OutputFolderPath + FileName);
            TheInputFile.LoadRaster(SubTile);
            SubTile = STSample.PixelSample(SubTile, 0, 0,
                    2.0d, 2.0d, STRasterPyramid.TILE_WIDTH_IN_PIXELS/2, STRasterPyramid.TILE_WIDTH_IN_PIXELS/2,
                    STSample.METHOD.NEAREST);
            STPaster.Paste(SubTile, TheOutput, 100.0d, false, false);
        }
    }

    /**
     * No process inputs or outputs are declared; the source comes from SetFilePath.
     */
    @Override
    public int GetNumInputs() {
        return 0;
    }

    @Override
    public int GetNumOutputs() {
        return 0;
    }

    @Override
    public String GetDefaultOutputName(int Index) throws Exception {
        return "Pyramid";
    }

    @Override
    public void Process() throws Exception {
        Create();
    }

    public void Create() throws Exception {
        // The dialog setting is saved here so the finally block can restore it however Create
        // ends.
        boolean ShowDialogs = STApp.GetShowDialogs();
        STFileRaster TheInputFile = null;
        try {
            StartProgress("Creating the pyramid.", "");

            String InputFilePath = FilePath;
            // The handler for the path is cast to STFileRaster, so the path must name a raster
            // format the file manager can load.
            TheInputFile = (STFileRaster) STFileManager.GetFileHandler(STIO.MODE.LOAD, InputFilePath, null);
            TheInputFile.SetProgressDialog(GetProgressDialog());
            TheInputFile.SetProgressDialogEnabled(GetProgressDialogEnabled());
            STRaster TheOriginalRaster = new STRaster();
            TheInputFile.LoadRasterInfo(TheOriginalRaster);

            // Get the number of steps and tiles
            STRasterPyramid ThePyramid = new STRasterPyramid();
            // TotalTiles is only the progress total; Setup also fixes the step 0 grid that the
            // first loop below walks.
            int TotalTiles = ThePyramid.Setup(TheOriginalRaster);

            // Now setup for writing the tiles.
            TheInputFile.OpenRasterForReading();
            String OutputFolderPath = STRasterPyramid.GetPyramidFolderPath(InputFilePath);
            // The folder is created before any tile is written; STPyramid.js and every .bip file
            // go here.
            STFileUtil.MakeSureFilePathExists(OutputFolderPath);
            STFileBinary TheOutputFile = new STFileBinary();
            TheOutputFile.SetWritePRJFile(false);
            TheOutputFile.SetProgressDialog(GetProgressDialog());
            TheOutputFile.SetProgressDialogEnabled(GetProgressDialogEnabled());

            int TileCount = 0; // for progress updates
            STRasterPyramidStep TheStep = ThePyramid.GetStep(0);
            int NumRows = TheStep.GetNumRows();
            int NumColumns = TheStep.GetNumColumns();
            for (int Row = 0; Row < NumRows; Row++) {

                for (int Column = 0; Column < NumColumns; Column++) {
                    String Message = "Creating " + (TileCount + 1) + " of " + TotalTiles + " tiles.";
                    UpdateProgress(Message, 0, TotalTiles, TileCount);

                    STRasterPyramidTile TheTile = TheStep.GetTile(Column, Row);
                    // The tile takes the origin and pixel size of step 0 from the original raster
                    TheTile.SetRaster(TheOriginalRaster);
                    // PasteTileFromPreviousStep later looks in OutputFolderPath for step 0 files
                    // named 0_Column_Row.bip.
                    TheTile.CreateFirstStepTileFile(TheInputFile, TheOutputFile, OutputFolderPath);
                    TileCount++;
                }
            }

            // Now create the other steps by reading the tile files of the previous
            // step and sampling them down by a factor of two.
            double OriginalPixelRefWidth = TheOriginalRaster.GetPixelRefWidth();
            double OriginalPixelRefHeight = TheOriginalRaster.GetPixelRefHeight();
            STBounds TheNewBounds = new STBounds();
            STBounds TheOriginalBounds = TheOriginalRaster.GetBounds();
            int OriginalWidthInPixels = TheOriginalRaster.GetWidthInPixels();
            int OriginalHeightInPixels = TheOriginalRaster.GetHeightInPixels();
            int NumAdditionalSteps = ThePyramid.GetNumSteps() - 1; // first was already done
            // Step S is built only after step S-1 has been written in full, since its tiles read
            // those files.
            for (int Step = 1; Step <= NumAdditionalSteps; Step++) {
                TheStep = ThePyramid.GetStep(Step);

                // Each step divides the original raster and is built from the previous step
                int PreviousStep = Step-1;

                // A tile of the current step covers TILE_WIDTH_IN_PIXELS * 2^Step pixels
                // of the original raster along each edge.
                int PixelWidthInOriginal = STRasterPyramid.TILE_WIDTH_IN_PIXELS * (int) Math.pow(2, Step);
                // Example: at Step 2 with an original pixel width of 0.5, a tile spans 4096
                // original pixels and each tile pixel is 2.0 reference units wide.
                double TilePixelRefWidth = OriginalPixelRefWidth * (int) Math.pow(2, Step);

                double TilePixelRefHeight = OriginalPixelRefHeight * (int) Math.pow(2, Step);

                // Each step walks through a number of rows and columns, reductions of the
                // original image, with each tile built from the corresponding tiles in the
                // previous step.
                NumColumns = OriginalWidthInPixels / PixelWidthInOriginal;
                NumRows = OriginalHeightInPixels / PixelWidthInOriginal;
                // These counts replace the ones Setup stored for this step, with the same rounding
                // up for a partial tile: 3000 pixels at Step 1 (2048 each) gives 2 columns.
                if (OriginalWidthInPixels - (NumColumns * PixelWidthInOriginal) > 0) {
                    NumColumns++;
                }
                if (OriginalHeightInPixels - (NumRows * PixelWidthInOriginal) > 0) {
                    NumRows++;
                }
                ThePyramid.SetNumTiles(Step, NumColumns, NumRows);

                for (int Row = 0; Row < NumRows; Row++) {

                    for (int Column = 0; Column < NumColumns; Column++) {
                        String Message = "Creating " + (TileCount + 1) + " of " + TotalTiles;
                        UpdateProgress(Message, 0, TotalTiles, TileCount);

                        // The tile's raster is from the scaled down image.
                        STRasterPyramidTile TheTile = TheStep.GetTile(Column, Row);

                        // We are generating a new raster that should be less than or equal to
                        // TILE_WIDTH_IN_PIXELS on a side; the last column and row are clipped
                        // to the original bounds.
                        double NewRefX = TheOriginalBounds.GetXMin() + (Column * PixelWidthInOriginal * OriginalPixelRefWidth);
                        // Tiles are laid out from the original corner (XMin, YMax), one tile span
                        // per row, with the sign of OriginalPixelRefHeight setting the direction.
                        double NewRefY = TheOriginalBounds.GetYMax() + (Row * PixelWidthInOriginal * OriginalPixelRefHeight);
                        double NewRefWidth = PixelWidthInOriginal * OriginalPixelRefWidth;
                        double NewRefHeight = PixelWidthInOriginal * OriginalPixelRefHeight;
                        TheNewBounds.SetXMin(NewRefX);
                        TheNewBounds.SetYMax(NewRefY);
                        TheNewBounds.SetWidth(NewRefWidth);
                        TheNewBounds.SetHeight(NewRefHeight);

                        int WidthInPixels = STRasterPyramid.TILE_WIDTH_IN_PIXELS;
                        // Only the last column or row can overhang the original bounds; it is
                        // trimmed there and its pixel count shrinks to match. Example: 3000 pixels
                        // of width 1.0 at Step 1 puts column 1 from 2048 to 4096, so it is cut to
                        // 952 units, and 952 / 2.0 gives 476 pixels.
                        if (Column == (NumColumns-1) && TheNewBounds.GetXMax() > TheOriginalBounds.GetXMax()) {
                            TheNewBounds.SetXMax(TheOriginalBounds.GetXMax());
                            WidthInPixels = (int) (TheNewBounds.GetWidth()/TilePixelRefWidth);
                        }

                        int HeightInPixels = STRasterPyramid.TILE_WIDTH_IN_PIXELS;
                        if (Row == (NumRows-1) && TheNewBounds.GetYMin() < TheOriginalBounds.GetYMin()) {
                            TheNewBounds.SetYMin(TheOriginalBounds.GetYMin());
                            HeightInPixels = (int) (TheNewBounds.GetHeight()/TilePixelRefHeight);
                        }

                        STRaster TheTileRaster = new STRaster();
                        TheTileRaster.CopyPropertiesButNotData(TheOriginalRaster);
                        TheTileRaster.SetBounds(TheNewBounds);
                        TheTileRaster.SetWidthInPixels(WidthInPixels);
                        TheTileRaster.SetHeightInPixels(HeightInPixels);
                        // The tile is allocated and given SetupMask(0) before pasting, so any area
                        // no child tile covers keeps that starting state.
                        TheTileRaster.Allocate();
                        TheTileRaster.SetupMask(0);

                        // Tile (Column, Row) draws on the 2 by 2 block of previous-step tiles
                        // starting at (2*Column, 2*Row); for (1, 0) that is (2,0), (3,0), (2,1)
                        // and (3,1). GetHaveData returns false for children outside the previous
                        // grid, so edge tiles with fewer children still work.
                        if (ThePyramid.GetHaveData(PreviousStep, Column*2, Row*2)) {
                            PasteTileFromPreviousStep(OutputFolderPath, PreviousStep, Column*2, Row*2, TheTileRaster);
                        }
                        if (ThePyramid.GetHaveData(PreviousStep, Column*2+1, Row*2)) {
                            PasteTileFromPreviousStep(OutputFolderPath, PreviousStep, Column*2+1, Row*2, TheTileRaster);
                        }
                        if (ThePyramid.GetHaveData(PreviousStep, Column*2, Row*2+1)) {
                            PasteTileFromPreviousStep(OutputFolderPath, PreviousStep, Column*2, Row*2+1, TheTileRaster);
                        }
                        if (ThePyramid.GetHaveData(PreviousStep, Column*2+1, Row*2+1)) {
                            PasteTileFromPreviousStep(OutputFolderPath, PreviousStep, Column*2+1, Row*2+1, TheTileRaster);
                        }

                        // Writing the merged tile here makes its file available to the next step.
                        TheTile.CreateAnotherStepTileFile(TheTileRaster, Step, TheOutputFile, OutputFolderPath);
                        TileCount++;
                    }
                }
            }

            // The description is saved only after every tile is written, so an exception earlier
            // leaves tile files without STPyramid.js.
            ThePyramid.SaveToSTX(OutputFolderPath + "STPyramid.js");
        } finally {
            // Runs on success or failure: progress ends, the input file is closed whenever a
            // handler was obtained, and the saved dialog setting is put back.
            EndProgress();
            if (TheInputFile != null) {
                TheInputFile.CloseRasterFromReading();
            }
            STApp.SetShowDialogs(ShowDialogs);
        }
    }

    /**
     * Must be set before Process or Create runs.
     */
    public void SetFilePath(String New) {
        FilePath = New;
    }
}
