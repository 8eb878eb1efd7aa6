/*
 * Warps a raster by dividing the destination into a grid of cells and giving each cell corner a
 * position in the source raster. Each destination pixel takes the source pixel found by
 * interpolating between its cell's four corner positions. SetDefaultSourceCoordinates builds a
 * grid whose corners sit at their own destination positions, which reproduces the input. It also
 * records the whole-cell counts, the partial last column and row, and the sizes it used.
 * Process(input, output) rebuilds that default grid when needed, then walks the cells row by row,
 * including a narrower last column and a shorter last row, handing each to WarpCell. The
 * no-argument Process reads the input layer, builds and allocates a new output raster, warps into
 * it and passes it to the output layer.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;

/**
 * SetDefaultSourceCoordinates writes the cell counts and sizes held in these fields, and Process
 * reads them to drive its loops. The counts and the grid arrays must therefore agree, or the loops
 * index past the grid.
 */
public class STWarpper extends STTransformRaster
{
    /**
     * Sets the destination cell size in pixels. Changing it after a default grid was built makes
     * the next Process rebuild that grid.
     */
    private int CellWidth = 100;
    private int CellHeight = 100;
    private int NumRows = 0;  // This is the number of rows of warp cells EXCLUDING any fractional rows and columns
    /**
     * Counts whole columns of cells only, like NumRows; a partial last column is counted in
     * NumFractionColumns.
     */
    private int NumColumns = 0;
    /**
     * Holds the source x position of each grid corner, indexed [column][row] in pixels, with one
     * more corner than cells in each direction. SourceYs is laid out the same way for y.
     */
    private double[][] SourceXs = null;
    private double[][] SourceYs = null;
    /**
     * Set by SetDefaultSourceCoordinates to 1 when the raster width is not a whole number of
     * cells, otherwise 0; NumFractionRows works the same way for height.
     */
    private int NumFractionColumns = 0;
    private int NumFractionRows = 0;
    /**
     * Width of the partial last column, or 0 when the width divides evenly. Width 250 with
     * 100-pixel cells leaves 50.
     */
    private int LastColumnWidth = 0;
    /**
     * Height of the partial last row, worked out the same way from the raster height.
     */
    private int LastRowHeight = 0;
    // The grid last built by SetDefaultSourceCoordinates and the sizes it was built for
    private double[][] DefaultSourceXs = null;
    private int DefaultWidth = 0;
    private int DefaultHeight = 0;
    private int DefaultCellWidth = 0;
    private int DefaultCellHeight = 0;

    //----------------------------------------------------------------------------------------------------------------
    // STBase methods
    //----------------------------------------------------------------------------------------------------------------
    public STBase.PHASE GetPhase() { return STBase.PHASE.DEVELOPMENT; }

    //----------------------------------------------------------------------------------------------------------------
    // STProcess methods
    //----------------------------------------------------------------------------------------------------------------
    public String GetMenuItemText()
    {
        return "Warp...";
    }

    public int GetNumInputs()
    {
        return 1;
    }

    public int GetNumOutputs()
    {
        return 1;
    }

    public String GetDefaultOutputName(int Index)
            throws Exception
    {
        return "Warpped";
    }

    public void Process()
            throws Exception
    {
        // Both casts fail with a ClassCastException if the input or output is not a raster layer.
        STLayerRaster TheInputLayer = (STLayerRaster) GetInput(0);
        STLayerRaster TheDestinLayer = (STLayerRaster) GetOutput(0);

        STRaster TheInput = TheInputLayer.GetRaster();
        STRaster TheOutput = new STRaster();
        TheOutput.CopyPropertiesButNotData(TheInput);
        // The output is allocated before warping because WarpCell writes into its matrices by
        // index. Pixels that no cell maps onto a valid, unmasked source pixel are never written by
        // the warp. The input raster is only read.
        TheOutput.Allocate();
        Process(TheInput, TheOutput);
        TheDestinLayer.SetRaster(TheOutput);
    }


    //----------------------------------------------------------------------------------------------------------------
    public STWarpper()
            throws Exception
    //----------------------------------------------------------------------------------------------------------------
    {
        SetName("Warp");
    }

    //----------------------------------------------------------------------------------------------------------------
    public int GetCellWidth() {
        return CellWidth;
    }
    //----------------------------------------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------------------------------------
    public void SetCellWidth(int New) {
        // The new width takes effect at the next Process only through the default grid; a grid set
        // directly is not rebuilt for a new cell size.
        CellWidth = New;
    }
    //----------------------------------------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------------------------------------
    public int GetCellHeight() {
        return CellHeight;
    }
    //----------------------------------------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------------------------------------
    public void SetCellHeight(int New) { CellHeight = New; }
    //----------------------------------------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------------------------------------
    public int GetNumRows() {
        return NumRows;
    }
    //----------------------------------------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------------------------------------
    public void SetNumRows(int New) {
        // Sets only the loop count. A grid given by the caller must then have
        // NumRows+NumFractionRows+1 corners per column, and the next default-grid rebuild
        // overwrites this value.
        NumRows = New;
    }
    //----------------------------------------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------------------------------------
    public int GetNumColumns() {
        return NumColumns;
    }

    public void SetNumColumns(int New) {
        // Works like SetNumRows for columns: the grid needs NumColumns+NumFractionColumns+1
        // entries in its first index.
        NumColumns = New;
    }
    //----------------------------------------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------------------------------------
    public void SetSourceCoordinates(double[][] NewSourceXs, double[][] NewSourceYs) {
        // Stores the caller's arrays by reference, so later edits to them change the next warp.
        // Because they are not DefaultSourceXs, Process uses them as given and does not rebuild
        // them for a new raster size.
        SourceXs = NewSourceXs;
        SourceYs = NewSourceYs;
    }
    //----------------------------------------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------------------------------------
    public double[][] GetSourceXs() {
        return SourceXs;
    }
    //----------------------------------------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------------------------------------
    public void SetSourceXs(double[][] New) {
        SourceXs = New;
    }
    //----------------------------------------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------------------------------------
    public double[][] GetSourceYs() {
        return SourceYs;
    }
    //----------------------------------------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------------------------------------
    public void SetSourceYs(double[][] New) {
        SourceYs = New;
    }
    //----------------------------------------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------------------------------------
    public void SetDefaultSourceCoordinates(STRaster TheRaster) {
        int Width = TheRaster.GetWidthInPixels();
        int Height = TheRaster.GetHeightInPixels();

        // Whole cells come from dividing in double and truncating. Width 250 with CellWidth 100
        // gives NumColumns 2, LastColumnWidth 50, one fraction column and four x coordinates: 0,
        // 100, 200 and 250.
        NumColumns = (int) (Width / (double) CellWidth);
        NumRows = (int) (Height / (double) CellHeight);
        LastColumnWidth = Width - (NumColumns * CellWidth);
        LastRowHeight = Height - (NumRows * CellHeight);

        NumFractionColumns = 0;
        if (LastColumnWidth > 0) NumFractionColumns = 1;

        NumFractionRows = 0;
        if (LastRowHeight > 0) NumFractionRows = 1;

        // There is one more corner than cells in each direction, counting the partial cell.
        int NumXCoordinates = NumColumns + NumFractionColumns + 1;
        int NumYCoordinates = NumRows + NumFractionRows + 1;

        SourceXs = new double[NumXCoordinates][NumYCoordinates];
        SourceYs = new double[NumXCoordinates][NumYCoordinates];
        // Remembering this array and its sizes lets Process tell its own grid from a caller's and
        // notice when the raster size or cell size has changed.
        DefaultSourceXs = SourceXs;
        DefaultWidth = Width;
        DefaultHeight = Height;
        DefaultCellWidth = CellWidth;
        DefaultCellHeight = CellHeight;

        // Each corner gets its own destination position, so with this grid WarpCell copies every
        // pixel to the same place.
        for (int y = 0; y <= NumRows; y++) {
            double Y = y * CellHeight;
            for (int x = 0; x <= NumColumns; x++) {
                double X = x * CellWidth;
                SourceXs[x][y] = X;
                SourceYs[x][y] = Y;
            }
            if (NumFractionColumns > 0) {
                // The right edge of the partial column sits at the raster width, not a whole cell
                // further on.
                SourceXs[NumColumns + 1][y] = (NumColumns * CellWidth) + LastColumnWidth;
                SourceYs[NumColumns + 1][y] = Y;
            }
        }

        // Coordinates along the bottom edge of the fractional row, if there is one
        if (NumFractionRows > 0) {
            double Y = (NumRows * CellHeight) + LastRowHeight;
            for (int x = 0; x <= NumColumns; x++) {
                double X = x * CellWidth;
                SourceXs[x][NumRows + 1] = X;
                SourceYs[x][NumRows + 1] = Y;
            }
            if (NumFractionColumns > 0) {
                SourceXs[NumColumns + 1][NumRows + 1] = (NumColumns * CellWidth) + LastColumnWidth;
                SourceYs[NumColumns + 1][NumRows + 1] = Y;
            }
        }
    }


    //----------------------------------------------------------------------------------------------------------------
    public void Process(STRaster TheInput, STRaster TheOutput)
            throws Exception
    //----------------------------------------------------------------------------------------------------------------
    {
        // Default coordinates are built when none were set, or when the default grid was built for
        // a different raster size or cell size. This call is also what sets the
        // fractional counts and last sizes; setting the grid directly leaves them at their earlier
        // values.
        if (SourceXs == null || (SourceXs == DefaultSourceXs
                && (TheInput.GetWidthInPixels() != DefaultWidth || TheInput.GetHeightInPixels() != DefaultHeight
                || CellWidth != DefaultCellWidth || CellHeight != DefaultCellHeight))) {
            SetDefaultSourceCoordinates(TheInput);
        }

        StartProgress("Warping the raster", "Warping the raster");
        try {
            // Counts all cells, partial ones included, and is used only for progress. Width 250
            // and height 200 with 100-pixel cells give 3 columns by 2 rows, so 6 cells, numbered
            // row by row as y*3+x.
            int NumCells = (NumRows + NumFractionRows) * (NumColumns + NumFractionColumns);
            int CurrentTile = 0;
            int y;

            // Whole rows come first. In each row, whole cells use the full cell size, then the
            // partial column, if there is one, uses LastColumnWidth with corner indices NumColumns
            // and NumColumns+1.
            for (y = 0; y < NumRows; y++)
            {
                int x;
                for (x = 0; x < NumColumns; x++)
                {
                    CurrentTile = (y * (NumColumns + NumFractionColumns)) + x;
                    UpdateProgress("Warping tile " + CurrentTile + " of " + NumCells, 0, NumCells, CurrentTile);
                    // Corners are passed top-left, top-right, bottom-left, bottom-right, read as
                    // SourceXs[column][row]. Neighbouring cells share corners along their common
                    // edge, so the mapping stays continuous across cells.
                    WarpCell(TheInput, TheOutput,
                            x * CellWidth, y * CellHeight, CellWidth, CellHeight,
                            SourceXs[x  ][y  ], SourceYs[x  ][y  ],
                            SourceXs[x+1][y  ], SourceYs[x+1][y  ],
                            SourceXs[x  ][y+1], SourceYs[x  ][y+1],
                            SourceXs[x+1][y+1], SourceYs[x+1][y+1] );
                }
                x = NumColumns;
                CurrentTile = (y * (NumColumns + NumFractionColumns)) + x;
                // Progress is reported for the last column position even when there is no partial
                // column.
                UpdateProgress("Warping tile " + CurrentTile + " of " + NumCells, 0, NumCells, CurrentTile);
                if (NumFractionColumns > 0) // Fractional column?
                {
                    WarpCell(TheInput, TheOutput,
                            NumColumns * CellWidth, y * CellHeight, LastColumnWidth, CellHeight,
                            SourceXs[x  ][y  ], SourceYs[x  ][y  ],
                            SourceXs[x+1][y  ], SourceYs[x+1][y  ],
                            SourceXs[x  ][y+1], SourceYs[x  ][y+1],
                            SourceXs[x+1][y+1], SourceYs[x+1][y+1] );
                }
            }
            y = NumRows;
            // The partial row follows the whole-row pattern with LastRowHeight, and its bottom
            // corners come from row NumRows+1 of the grid.
            if (NumFractionRows > 0) // Fractional row?
            {
                int x;
                for (x = 0; x < NumColumns; x++)
                {
                    CurrentTile = (y * (NumColumns + NumFractionColumns)) + x;
                    UpdateProgress("Warping tile " + CurrentTile + " of " + NumCells, 0, NumCells, CurrentTile);
                    WarpCell(TheInput, TheOutput,
                            x * CellWidth, y * CellHeight, CellWidth, LastRowHeight,
                            SourceXs[x  ][y  ], SourceYs[x  ][y  ],
                            SourceXs[x+1][y  ], SourceYs[x+1][y  ],
                            SourceXs[x  ][y+1], SourceYs[x  ][y+1],
                            SourceXs[x+1][y+1], SourceYs[x+1][y+1] );
                }
                x = NumColumns;
                if (NumFractionColumns > 0) // Fractional column?
                {
                    CurrentTile = (y * (NumColumns + NumFractionColumns)) + x;
                    UpdateProgress("Warping tile " + CurrentTile + " of " + NumCells, 0, NumCells, CurrentTile);
                    WarpCell(TheInput, TheOutput,
                            NumColumns * CellWidth, y * CellHeight, LastColumnWidth, LastRowHeight,
                            SourceXs[x  ][y  ], SourceYs[x  ][y  ],
                            SourceXs[x+1][y  ], SourceYs[x+1][y  ],
                            SourceXs[x  ][y+1], SourceYs[x  ][y+1],
                            SourceXs[x+1][y+1], SourceYs[x+1][y+1] );
                }
            }
            TheOutput.GetBounds();
        } catch (Exception ex)
        {
            throw ex;
        } finally
        {
            // Closes the progress window whether all cells finish or a WarpCell call throws.
            EndProgress();
        }
    }

    //----------------------------------------------------------------------------------------------------------------
    public static void WarpCell(STRaster TheInput, STRaster TheOutput,
//============================
            int DestinLeft, int DestinTop, int DestinWidth, int DestinHeight,
            double SourceX00, double SourceY00,
            double SourceX10, double SourceY10,
            double SourceX01, double SourceY01,
            double SourceX11, double SourceY11)
            throws Exception
    //----------------------------------------------------------------------------------------------------------------
    {
        // Works from its arguments alone, so it can fill any rectangle of the output from any four
        // corners. The output matrices are fetched by the input's data type and indexed with the
        // input's band count, so both rasters must share type and band count.
        int NumBands = TheInput.GetNumBands();

        int SourceWidthPixels = TheInput.GetWidthInPixels();
        int SourceHeightPixels = TheInput.GetHeightInPixels();

        STRaster.DATA_TYPE DataType = TheInput.GetDataType();
        byte[][] SourceBytes = null;
        byte[][] DestinBytes = null;
        short[][] SourceShorts = null;
        short[][] DestinShorts = null;
        int[][] SourceInts = null;
        int[][] DestinInts = null;
        float[][] SourceFloats = null;
        float[][] DestinFloats = null;
        double[][] SourceDoubles = null;
        double[][] DestinDoubles = null;
        // A null mask on either side means no masking: every in-range source pixel is copied, and
        // no output mask is written.
        byte[][] SourceMask = TheInput.GetMaskMatrix();
        byte[][] DestinMask = TheOutput.GetMaskMatrix();
        // Only the matrix pair for the input's type is fetched. The others stay null and are not
        // read, because the inner switch uses the same type.
        switch (DataType) {
            case UINT8:
                SourceBytes = TheInput.GetMatrixOfBytes();
                DestinBytes = TheOutput.GetMatrixOfBytes();
                break;
            case INT16:
            case UINT16:
                SourceShorts = TheInput.GetMatrixOfShorts();
                DestinShorts = TheOutput.GetMatrixOfShorts();
                break;
            case INT32:
                SourceInts = TheInput.GetMatrixOfInts();
                DestinInts = TheOutput.GetMatrixOfInts();
                break;
            case FLOAT32:
                SourceFloats = TheInput.GetMatrixOfFloats();
                DestinFloats = TheOutput.GetMatrixOfFloats();
                break;
            case FLOAT64:
                SourceDoubles = TheInput.GetMatrixOfDoubles();
                DestinDoubles = TheOutput.GetMatrixOfDoubles();
                break;
        }

        // Interpolate the source coordinates down the left and right cell edges, then across each destination row
        for (int y = 0; y < DestinHeight; y++) {
            int DestinY = y + DestinTop;
            // The left-edge position moves from corner 00 toward corner 01 as y/DestinHeight goes
            // from 0 to (DestinHeight-1)/DestinHeight. It stops short of the bottom corner, which
            // is the top row of the cell below. Height 100 with corner y values 0 and 100 gives 0,
            // 1, ..., 99.
            double SXL = SourceX00 + ((SourceX01 - SourceX00) * y / DestinHeight);
            double SYL = SourceY00 + ((SourceY01 - SourceY00) * y / DestinHeight);
            double SXR = SourceX10 + ((SourceX11 - SourceX10) * y / DestinHeight);
            double SYR = SourceY10 + ((SourceY11 - SourceY10) * y / DestinHeight);
            // This is the per-pixel step across the row, which also stops one step before the
            // right corner, where the next cell starts. In the default grid, a 100-wide cell from
            // x 100 to 200 gets a step of 1, so X runs 100..199, matching the destination.
            double SDX = (SXR - SXL) / DestinWidth;
            double SDY = (SYR - SYL) / DestinWidth;
            double X = SXL;
            double Y = SYL;
            for (int x = 0; x < DestinWidth; x++) {
                // The cast truncates toward zero, so a position of -0.5 still samples column 0.
                // Positive positions take the pixel at or below them, with no blending between
                // pixels.
                int IntX = (int) X;
                int IntY = (int) Y;
                // A position outside the source leaves this destination pixel, and its mask entry,
                // as they were.
                if (IntX >= 0) {
                    if (IntX < SourceWidthPixels) {
                        if (IntY >= 0) {
                            if (IntY < SourceHeightPixels) {
                                int SourceX = IntX * NumBands;
                                int SourceY = IntY;
                                int SourceMaskX = IntX;
                                int SourceMaskY = IntY;
                                int DestinX = (DestinLeft + x) * NumBands;
                                int DestinMaskX = DestinLeft + x;
                                for (int Band = 0; Band < NumBands; Band++)
                                {
                                    if (SourceMask != null)
                                    {
                                        // The mask is per pixel, so every band hits the same test,
                                        // and a 0 means none of the pixel's bands is copied.
                                        if (SourceMask[SourceMaskY][SourceMaskX] == 0)
                                        {
                                            continue;
                                        }
                                    }
                                    switch (DataType)
                                    {
                                        case UINT8:
                                            int Temp = (SourceBytes[SourceY][SourceX++] & 0xFF);
                                            DestinBytes[DestinY][DestinX++] = (byte) Temp;
                                            break;
                                        case INT16:
                                        case UINT16:
                                            // Both 16-bit types copy the raw short, so the bit
                                            // pattern is kept whether the data is signed or
                                            // unsigned.
                                            DestinShorts[DestinY][DestinX++] = SourceShorts[SourceY][SourceX++];
                                            break;
                                        case INT32:
                                            DestinInts[DestinY][DestinX++] = SourceInts[SourceY][SourceX++];
                                            break;
                                        case FLOAT32:
                                            DestinFloats[DestinY][DestinX++] = SourceFloats[SourceY][SourceX++];
                                            break;
                                        case FLOAT64:
                                            DestinDoubles[DestinY][DestinX++] = SourceDoubles[SourceY][SourceX++];
                                            break;
                                    }
                                    // Marks the destination pixel as holding data by writing 255
                                    // for each band copied.
                                    if (DestinMask != null)
                                    { DestinMask[DestinY][DestinMaskX] = (byte) 255;
                                    }
                                }
                            }
                        }
                    }
                }
                X += SDX;
                Y += SDY;
            }
        }
    }
}
