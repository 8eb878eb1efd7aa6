/*
 * Builds and holds one square cell of a tile pyramid, and does the recursive work that fills it.
 * Vector edges are clipped into each of four child cells, and regions are rebuilt from the clipped
 * pieces. Points are clustered, and raster data is resampled, padded or reduced to one solid
 * colour per cell. Each tile keeps its reference bounds, its zoom level and its global column and
 * row, and creates a 2x2 grid of children on demand that share the same STPyramid for settings
 * such as step limit, region type and tile width. The processing methods build the tree that
 * Paint, GetInfo, GetNumTiles, SaveToJSON and the HTML dump methods walk later, drawing a tile
 * itself once its width on screen fits the tile pixel width and otherwise handing the work to its
 * children.
 */
package com.ZalviVik.Pyramid;

import com.ZalviVik.App.STProgressDialog;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileRaster;
import com.ZalviVik.FileHandlers.STFileJSONRaster;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Painter.STPainterRaster;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STMatrix;
import com.ZalviVik.RasterTransform.STPadder;
import com.ZalviVik.RasterTransform.STPaster;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STGUIUtil;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Vector.STRegion;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;

/**
 * One node of the pyramid: its bounds, its location, whatever content it has (edges, features,
 * clusters, raster or solid colour) and up to four children, one level deeper each.
 */
public class STTile {
    public static final int UPPER_RIGHT = -1;
    public static final int LOWER_RIGHT = -2;
    public static final int LOWER_LEFT = -3;
    public static final int UPPER_LEFT = -4;

    /**
     * Names the tile side that an edge piece starts or ends on, or NONE when the piece continues
     * beyond this tile's own clipping, as when the whole edge lies inside.
     */
    public enum TILE_SIDE {
        NONE(false),
        LEFT(false),
        RIGHT(false),
        TOP(true),
        BOTTOM(true);

        /**
         * True for TOP and BOTTOM, the sides that run along the X axis.
         */
        boolean Horizontal;

        TILE_SIDE(boolean NewHorizontal) {
            this.Horizontal = NewHorizontal;
        }


    }

    /**
     * When true, Paint sets a random colour style before filling each feature and before drawing
     * the cluster points.
     */
    private static boolean DebuggingWithRandomFills = false;

    /**
     * The owning pyramid; GetChildTile passes the same reference to every child, so all tiles read
     * one set of settings from it.
     */
    private STPyramid ThePyramid = null;

    /**
     * Indexed [Row][Column], with Row 0 the upper half, because GetChildTile adds negative heights
     * to RefMaxY.
     */
    private STTile[][] ChildTiles = null;

    /**
     * Reference bounds of the tile, where RefMaxY is the top edge; the tile test used throughout
     * is inclusive on all four sides.
     */
    private double RefMinX = 0.0;
    private double RefMaxX = 0.0;
    private double RefMaxY = 0.0;
    private double RefMinY = 0.0;

    /**
     * TheFeatures is a growable array whose length can exceed NumFeatures; only slots below
     * NumFeatures are filled, in order.
     */
    private STTileFeature[] TheFeatures = null;
    private int NumFeatures = 0;

    /**
     * Created by AddEdge on first use, so it stays null for tiles that never receive an edge.
     */
    private STTileEdges TheEdges;

    /**
     * ClusterCoordinates[0] holds cluster X values and [1] holds Y values;
     * LayerPointFeatureIndexes[i] lists the layer features merged into cluster i, and
     * NumPointFeatures[i] is their count.
     */
    private double[][] ClusterCoordinates = null;
    private int[][] LayerPointFeatureIndexes = null;
    private int[] NumPointFeatures = null;
    private int NumClusters = 0;

    /**
     * A tile ends with either a raster, a solid colour standing in for a uniform raster, or
     * neither; ProcessRasterInTile clears the raster when it sets the colour.
     */
    private STRaster TheRaster = null;
    private Color TheRasterColor = null;

    /**
     * Set by SetLocation; rows grow upward, since a child in the top half gets row GlobalRow*2+1.
     */
    private int ZoomLevel = 0;
    private int GlobalRow = 0;
    private int GlobalColumn = 0;

    /**
     * Counts coordinates that SimplifyArrays dropped as snapped duplicates; it is only reported in
     * the HTML dump.
     */
    private int NumSkipped = 0;
    /**
     * Once set by CheckNeedSimplification it stays true, because that method returns early when
     * the flag is already set. It decides whether AddToChildTiles and ProcessPoints subdivide this
     * tile.
     */
    private boolean NeedSimplification = false;

    /**
     * Creates Tiles_<zoom>/ and then Tiles_<zoom>/<column>/ under the output folder, one level per
     * call, using this tile's own fields.
     */
    private void MakeSureFolderPathExists(String OutputFolderPath) throws Exception
    {

        String FolderPath = "Tiles_" + ZoomLevel + "/";
        FolderPath = STFileUtil.AppendPaths(OutputFolderPath, FolderPath);
        FolderPath = FolderPath + "/";
        STFileUtil.MakeSureFilePathExists(FolderPath);
        FolderPath = FolderPath + GlobalColumn + "/";
        STFileUtil.MakeSureFilePathExists(FolderPath);
    }

    /**
     * Picks a save handler for the path and raster class, turns off its progress dialog and world
     * file, and then writes this tile's TheRaster field.
     */
    private void SaveRasterTile(String TempFilePath, STRaster Temp) throws Exception {
        STFileHandler TheFile = STFileManager.GetFileHandler(STIO.MODE.SAVE, TempFilePath, Temp.getClass());

        STFileRaster TheFileRaster = (STFileRaster) TheFile;
        TheFileRaster.SetProgressDialogEnabled(false);
        TheFileRaster.SetWriteWorldFile(false);

        TheFileRaster.SaveRasterToFile(TheRaster, false);
    }

    /**
     * Draws the tile outline and both diagonals in red, then restores the view's previous style so
     * later drawing is unaffected.
     */
    private void DrawBounds(STView TheView) throws Exception {
        STStyle OldStyle = TheView.GetStyle();
        STStyle TempStyle = new STStyle(Color.RED, null);

        TheView.SetStyle(TempStyle);
        TheView.DrawRefLine(RefMinX, RefMaxY, RefMinX, RefMinY);
        TheView.DrawRefLine(RefMaxX, RefMaxY, RefMaxX, RefMinY);
        TheView.DrawRefLine(RefMinX, RefMaxY, RefMaxX, RefMaxY);
        TheView.DrawRefLine(RefMinX, RefMinY, RefMaxX, RefMinY);
        TheView.DrawRefLine(RefMinX, RefMaxY, RefMaxX, RefMinY);
        TheView.DrawRefLine(RefMinX, RefMinY, RefMaxX, RefMaxY);

        TheView.SetStyle(OldStyle);
    }

    /**
     * Writes "zoom_column_row" in blue at the tile centre, restoring the previous style
     * afterwards.
     */
    private void PaintLocation(STView TheView) throws Exception {
        STStyle OldStyle = TheView.GetStyle();
        STStyle TempStyle = new STStyle(Color.BLUE, null, 14.0, false);

        TheView.SetStyle(TempStyle);

        String TheText = "" + ZoomLevel + "_" + GlobalColumn + "_" + GlobalRow;

        TheView.PaintTextWithRef(TheText, (RefMinX + RefMaxX) / 2.0, (RefMinY + RefMaxY) / 2.0);

        TheView.SetStyle(OldStyle);
    }

    /**
     * Inclusive test, so a point lying on a shared side counts as inside both neighbouring tiles.
     */
    private boolean CoordinateInTile(double X, double Y)
    {
        boolean Result = false;

        if (((X >= RefMinX) && (X <= RefMaxX)) && ((Y >= RefMinY) && (Y <= RefMaxY)))
            Result = true;

        return Result;
    }

    /**
     * Returns the slot of the tile feature for a layer feature index, appending a new
     * STTileFeature when none matches. Lookup is linear. The array starts with one slot and
     * doubles when full: with two features in two slots, a third grows the array to four and takes
     * index 2.
     */
    public int GetTileFeatureIndex(int LayerFeatureIndex) throws Exception
    {
        int TileFeatureIndex = -1;
        if (TheFeatures == null)
        {
            TheFeatures = new STTileFeature[1];
        }

        if (TileFeatureIndex == -1)
        {
            // The search stops at the first empty slot, which is at NumFeatures because slots are
            // filled in order.
            for (int i = 0; (i < TheFeatures.length) && (TheFeatures[i] != null) && (TileFeatureIndex == -1); i++)
            {
                if (TheFeatures[i].GetLayerFeatureIndex() == LayerFeatureIndex)
                    TileFeatureIndex = i;
            }
        }
        if (TileFeatureIndex == -1)
        {
            // Doubling keeps appends cheap; the old entries are copied to the same indexes, so
            // previously returned indexes stay valid.
            if (NumFeatures == TheFeatures.length) {
                STTileFeature[] TheNewArray = new STTileFeature[TheFeatures.length * 2];

                for(int i = 0; i < TheFeatures.length; i++) {
                    TheNewArray[i] = TheFeatures[i];
                }

                TheFeatures = TheNewArray;
            }

            TileFeatureIndex = NumFeatures;
            TheFeatures[NumFeatures] = new STTileFeature(this, LayerFeatureIndex);

            NumFeatures++;
        }

        // A last check that the chosen slot holds a feature before its index is handed out.
        try {
            if (TheFeatures[TileFeatureIndex] == null) {
                throw new Exception("Feature missing");
            }
        }
        catch(Exception e) {
            throw e;
        }

        return TileFeatureIndex;
    }

    /**
     * Finds where the segment from an inside coordinate to its neighbour (Direction +1 or -1,
     * wrapping at both ends) leaves the tile. It writes that point at NewCoorIndex and returns the
     * side crossed. Callers advance their own index after each call, because the index parameter
     * is a copy.
     */
    private TILE_SIDE AddSideIntersectionCoordinate(int InsideCoordinateIndex, int Direction, double[] Xs, double[] Ys, double[] NewXs, double[] NewYs, int NewCoorIndex) throws Exception {
        TILE_SIDE IntersectedEdge = TILE_SIDE.LEFT;
        double InsideCoordinateX;
        double InsideCoordinateY;
        double OutsideCoordinateX;
        double OutsideCoordinateY;
        double TileSideX = -1.0;
        double TileSideY = -1.0;
        int OutsideCoordinateIndex;
        double[] Result;
        double m;
        double b;

        // An index of -1 stands for the last coordinate, so a closed ring can be entered from its
        // end.
        if (InsideCoordinateIndex < 0)
            InsideCoordinateIndex = Xs.length - 1;

        InsideCoordinateX = Xs[InsideCoordinateIndex];
        InsideCoordinateY = Ys[InsideCoordinateIndex];

        // The neighbour index wraps too: -1 becomes the last coordinate and Xs.length becomes 0,
        // treating the coordinates as a ring.
        OutsideCoordinateIndex = InsideCoordinateIndex + Direction;

        if (OutsideCoordinateIndex < 0)
            OutsideCoordinateIndex = Xs.length - 1;

        if (OutsideCoordinateIndex == Xs.length)
            OutsideCoordinateIndex = 0;

        OutsideCoordinateX = Xs[OutsideCoordinateIndex];
        OutsideCoordinateY = Ys[OutsideCoordinateIndex];

        // With equal X values the slope is undefined, so the crossing is taken straight up or down
        // at the inside X; an outside point that is neither above nor below the tile cannot be
        // handled here and throws.
        if (InsideCoordinateX == OutsideCoordinateX) {
            // Vertical line

            TileSideX = InsideCoordinateX;

            if (OutsideCoordinateY < RefMinY) {
                IntersectedEdge = TILE_SIDE.BOTTOM;
                TileSideY = RefMinY;
            } else if (OutsideCoordinateY > RefMaxY) {
                IntersectedEdge = TILE_SIDE.TOP;
                TileSideY = RefMaxY;
            } else {
                throw new Exception("Sorry, there is a problem with a vertical segment");
            }
        } else {
            // The code treats the two factors as slope m and intercept b of y = m*x + b, solving
            // for X on horizontal sides and for Y on vertical ones.
            Result = STGeometryUtil.GetLineFactors(InsideCoordinateX, InsideCoordinateY, OutsideCoordinateX, OutsideCoordinateY);

            m = Result[0];
            b = Result[1];

            if (m == 0) {
                int i = 21;
            }

            // When the outside point is above or below the tile, X is first solved on that
            // horizontal side. A horizontal segment never reaches these divisions, because an
            // inside Y equal to the outside Y lies within the tile's Y range.
            if (OutsideCoordinateY < RefMinY) {
                TileSideY = RefMinY;
                TileSideX = (RefMinY - b) / m;

                if (TileSideX < RefMinX)
                    IntersectedEdge = TILE_SIDE.LEFT;
                else if (TileSideX > RefMaxX)
                    IntersectedEdge = TILE_SIDE.RIGHT;
                else
                    IntersectedEdge = TILE_SIDE.BOTTOM;
            } else if (OutsideCoordinateY > RefMaxY) {
                TileSideY = RefMaxY;
                TileSideX = (RefMaxY - b) / m;

                if (TileSideX < RefMinX)
                    IntersectedEdge = TILE_SIDE.LEFT;
                else if (TileSideX > RefMaxX)
                    IntersectedEdge = TILE_SIDE.RIGHT;
                else
                    IntersectedEdge = TILE_SIDE.TOP;
            } else if (OutsideCoordinateX > RefMaxX) {
                // Here the outside point lies within the tile's Y range, so the segment must leave
                // through a vertical side.
                IntersectedEdge = TILE_SIDE.RIGHT;
            } else if (OutsideCoordinateX < RefMaxX) {
                IntersectedEdge = TILE_SIDE.LEFT;
            }

            // A crossing picked as LEFT or RIGHT is recomputed on that vertical side. Example with
            // tile 0..1 by 0..1, inside (0.5,0.5) and outside (2.5,1.5): m=0.5 and b=0.25; at Y=1,
            // X=1.5 lies beyond RefMaxX, so RIGHT is chosen and the point becomes (1, 0.75).
            switch (IntersectedEdge) {
                case LEFT:
                    TileSideX = RefMinX;
                    TileSideY = RefMinX * m + b;
                    break;
                case RIGHT:
                    TileSideX = RefMaxX;
                    TileSideY = RefMaxX * m + b;
                    break;
                default:
                    break;
            }
        }

        // NaN here means the line factors could not place the crossing; failing now keeps a bad
        // coordinate out of the edge.
        if (Double.isNaN(TileSideX))
            throw new Exception("Sorry, TileSideX is NaN");

        NewXs[NewCoorIndex] = TileSideX;
        NewYs[NewCoorIndex] = TileSideY;

        NewCoorIndex++;

        return IntersectedEdge;
    }

    /**
     * Tests a segment against each of the four tile sides, so a segment whose ends are both
     * outside can still give a two-point piece through the tile. Each hit is assigned to whichever
     * endpoint lies beyond that side. Two or four hits write the point for the first endpoint,
     * then the point for the second, at NewCoorIndex and NewCoorIndex+1, and return the pair of
     * sides; no hit returns null.
     */
    private TILE_SIDE[] CheckIntersection(int CoordinateIndex, int CoordinateIndex2, double[] Xs, double[] Ys, double[] NewXs, double[] NewYs, int NewCoorIndex) throws Exception {
        double[] Point1;
        double[] Point2;
        double[] Point3;
        double[] Point4;

        int NumIntersections = 0;
        TILE_SIDE Side1 = null;
        TILE_SIDE Side2 = null;
        TILE_SIDE[] Result = null;

        double X1 = Xs[CoordinateIndex];
        double Y1 = Ys[CoordinateIndex];
        double X2 = Xs[CoordinateIndex2];
        double Y2 = Ys[CoordinateIndex2];
        double NewX1 = 0.0;
        double NewX2 = 0.0;
        double NewY1 = 0.0;
        double NewY2 = 0.0;

        // Bottom side first, then top, left and right; with four hits, later sides overwrite
        // earlier assignments to the same endpoint.
        Point1 = STGeometryUtil.FindLineSegmentIntersection(X1, Y1, X2, Y2, RefMinX, RefMinY, RefMaxX, RefMinY);

        if (Point1 != null) {
            NumIntersections++;

            // The endpoint below RefMinY is the one this crossing belongs to; Side1 marks a
            // crossing near the first coordinate, Side2 one near the second.
            if (Y1 < RefMinY) {
                NewX1 = Point1[0];
                NewY1 = Point1[1];
                Side1 = TILE_SIDE.BOTTOM;
            } else if (Y2 < RefMinY) {
                NewX2 = Point1[0];
                NewY2 = Point1[1];
                Side2 = TILE_SIDE.BOTTOM;
            }
        }

        Point2 = STGeometryUtil.FindLineSegmentIntersection(X1, Y1, X2, Y2, RefMinX, RefMaxY, RefMaxX, RefMaxY);

        if (Point2 != null) {
            NumIntersections++;

            if (Y1 > RefMaxY) {
                NewX1 = Point2[0];
                NewY1 = Point2[1];
                Side1 = TILE_SIDE.TOP;
            } else if (Y2 > RefMaxY) {
                NewX2 = Point2[0];
                NewY2 = Point2[1];
                Side2 = TILE_SIDE.TOP;
            }
        }

        Point3 = STGeometryUtil.FindLineSegmentIntersection(X1, Y1, X2, Y2, RefMinX, RefMinY, RefMinX, RefMaxY);

        if (Point3 != null) {
            NumIntersections++;

            if (X1 < RefMinX) {
                NewX1 = Point3[0];
                NewY1 = Point3[1];
                Side1 = TILE_SIDE.LEFT;
            } else if (X2 < RefMinX) {
                NewX2 = Point3[0];
                NewY2 = Point3[1];
                Side2 = TILE_SIDE.LEFT;
            }
        }

        Point4 = STGeometryUtil.FindLineSegmentIntersection(X1, Y1, X2, Y2, RefMaxX, RefMinY, RefMaxX, RefMaxY);

        if (Point4 != null) {
            NumIntersections++;

            if (X1 > RefMaxX) {
                NewX1 = Point4[0];
                NewY1 = Point4[1];
                Side1 = TILE_SIDE.RIGHT;
            } else if (X2 > RefMaxX) {
                NewX2 = Point4[0];
                NewY2 = Point4[1];
                Side2 = TILE_SIDE.RIGHT;
            }
        }

        // A segment with both ends outside must enter and leave, so one or three hits means the
        // geometry is inconsistent, and the method throws instead of writing half a piece.
        if ((NumIntersections == 1) || (NumIntersections == 3)) {
            int j = 12;

            throw new Exception("odd number of intersections");
        } else if (NumIntersections > 0) {
            // The order follows the segment direction, so the two-point edge runs the same way as
            // the parent edge.
            NewXs[NewCoorIndex] = NewX1;
            NewYs[NewCoorIndex] = NewY1;
            NewCoorIndex++;
            NewXs[NewCoorIndex] = NewX2;
            NewYs[NewCoorIndex] = NewY2;
            NewCoorIndex++;
            Result = new TILE_SIDE[2];
            Result[0] = Side1;
            Result[1] = Side2;
        }

        return Result;
    }

    /**
     * Marks the tile for subdivision when two coordinates, snapped to a grid of 1/2^ZoomLevel,
     * share an X or a Y value. At ZoomLevel 3 the grid is 0.125, so X=0.30 snaps to 0.25 and
     * X=0.33 snaps to 0.375. Three or fewer coordinates never set the flag, and both loops stop
     * before the last coordinate.
     */
    private boolean CheckNeedSimplification(double[] Xs, double[] Ys, int NumCoordinates) {

        if ((NumCoordinates > 3) && (!NeedSimplification)) {
            double PixelWidth = 1.0 / (Math.pow(2.0, ZoomLevel));

            for (int i = 0; (i < NumCoordinates - 1) && (!NeedSimplification); i++) {
                double CurrentX = (double) ((int) Math.round(Xs[i] / PixelWidth)) * PixelWidth;
                double CurrentY = (double) ((int) Math.round(Ys[i] / PixelWidth)) * PixelWidth;

                for (int j = i + 1; (j < NumCoordinates - 1) && (!NeedSimplification); j++) {
                    double NewX = (double) ((int) Math.round(Xs[j] / PixelWidth)) * PixelWidth;
                    double NewY = (double) ((int) Math.round(Ys[j] / PixelWidth)) * PixelWidth;

                    // Either axis matching is enough; the check stops at the first pair found.
                    if ((NewX == CurrentX) || (NewY == CurrentY)) {
                        NeedSimplification = true;
                    }
                }
            }
        }

        return NeedSimplification;
    }

    /**
     * Every edge piece goes through here, so each added edge can mark the tile for further
     * subdivision before it is stored.
     */
    private int AddEdge(double[] Xs, double[] Ys, int NumCoordinates, TILE_SIDE StartSide, TILE_SIDE EndSide, boolean Closed) throws Exception {

        // Runs before storing, on the caller's coordinate count, because the buffers passed in are
        // often longer than the coordinates they hold.
        CheckNeedSimplification(Xs, Ys, NumCoordinates);

        if (TheEdges == null)
            TheEdges = new STTileEdges(this);

        int EdgeIndex = TheEdges.AddEdge(Xs, Ys, NumCoordinates, StartSide, EndSide, Closed);

        return EdgeIndex;
    }

    /**
     * Reports an error every time it is called. Beyond the field-by-field copy from Object.clone,
     * only the features, cut to NumFeatures, and the edges get their own copies; any exception is
     * reported and whatever clone exists so far, possibly null, is returned.
     */
    @Override
    public Object clone() {
        STTile TheClone = null;

        STReport.Error("I'm not sure we should be cloning a tile rkw");

        try {
            TheClone = (STTile) super.clone();

            if (TheFeatures != null) {
                TheClone.TheFeatures = new STTileFeature[NumFeatures];
                STTileFeature TheFeature;

                for (int Row = 0; Row < NumFeatures; Row++) {
                    TheFeature = TheFeatures[Row];
                    TheClone.TheFeatures[Row] = (STTileFeature) TheFeature.clone();
                }
            }

            if (TheEdges != null) {
                TheClone.TheEdges = (STTileEdges) TheEdges.clone();
            }
        } catch (Exception e) {
            STReport.Error(e);
        }

        return TheClone;
    }

    public STPyramid GetParent() {
        return ThePyramid;
    }

    /**
     * Zoom level, column and row stay 0 until SetLocation is called; GetChildTile does this right
     * after construction.
     */
    public STTile(STPyramid NewParent, double NewMinX, double NewMaxX, double NewMinY, double NewMaxY) {
        ThePyramid = NewParent;
        RefMinX = NewMinX;
        RefMaxX = NewMaxX;
        RefMinY = NewMinY;
        RefMaxY = NewMaxY;
    }

    /**
     * Returns the number of features in this tile, not the array capacity.
     */
    public int GetMaxSubareas() {
        return NumFeatures;
    }

    /**
     * No range check; callers stay below GetMaxSubareas.
     */
    public STTileFeature GetSubarea(int TileFeatureIndex) {
        return TheFeatures[TileFeatureIndex];
    }

    public double GetMinX() {
        return RefMinX;
    }

    public double GetMaxX() {
        return RefMaxX;
    }

    public double GetMinY() {
        return RefMinY;
    }

    public double GetMaxY() {
        return RefMaxY;
    }

    public STTileEdges GetEdges() {
        return TheEdges;
    }

    /**
     * Snaps coordinates to a grid of 1/2^ZoomLevel and drops each one whose snapped value repeats
     * the one before. At ZoomLevel 2 (grid 0.25), (0.10,0.10), (0.12,0.05) and (0.40,0.10) become
     * (0,0) and (0.5,0); the second coordinate is skipped and NumSkipped grows by 1. Returns {Xs,
     * Ys} of exactly the kept length.
     */
    public double[][] SimplifyArrays(double[] Xs, double[] Ys, int NumCoordinates) {

        // Three or fewer coordinates are left unsnapped, so short edges are not collapsed further;
        // they are only trimmed below.
        if (NumCoordinates > 3) {
            double PixelWidth = 1.0 / (Math.pow(2.0, ZoomLevel));
            double CellWidth = PixelWidth;

            double[] NewXs = new double[NumCoordinates];
            double[] NewYs = new double[NumCoordinates];

            int NewNumCoordinates = 0;
            // The first coordinate is always kept and seeds the comparison.
            double CurrentX = (double) ((int) Math.round(Xs[0] / CellWidth)) * CellWidth;
            double CurrentY = (double) ((int) Math.round(Ys[0] / CellWidth)) * CellWidth;

            NewXs[0] = CurrentX;
            NewYs[0] = CurrentY;
            NewNumCoordinates++;

            for (int i = 1; i < NumCoordinates; i++) {
                double NewX = (double) ((int) Math.round(Xs[i] / CellWidth)) * CellWidth;
                double NewY = (double) ((int) Math.round(Ys[i] / CellWidth)) * CellWidth;

                // Only consecutive repeats are removed; a coordinate that returns to an earlier
                // cell later is kept.
                if ((NewX != CurrentX) || (NewY != CurrentY)) {
                    CurrentX = NewX;
                    CurrentY = NewY;
                    NewXs[NewNumCoordinates] = CurrentX;
                    NewYs[NewNumCoordinates] = CurrentY;
                    NewNumCoordinates++;
                } else {
                    NumSkipped++;
                }
            }

            Xs = STArrayUtil.ResizeArray(NewXs, NewNumCoordinates);
            Ys = STArrayUtil.ResizeArray(NewYs, NewNumCoordinates);
            NumCoordinates = NewNumCoordinates;
        }

        // Inputs can be longer buffers than their coordinate count, so the result is cut to
        // exactly NumCoordinates entries.
        if (Xs.length != NumCoordinates) {
            Xs = STArrayUtil.ResizeArray(Xs, NumCoordinates);
            Ys = STArrayUtil.ResizeArray(Ys, NumCoordinates);
        }

        return new double[][]{Xs, Ys};
    }

    /**
     * Clips one parent edge against this tile and stores each inside piece through AddEdge. The
     * returned STEdgeInfo lists the new edge indexes and flags an edge lying wholly inside. Pieces
     * are inside runs framed by boundary crossing points, plus two-point pieces where a segment
     * crosses the tile without a vertex inside. For closed edges a run that wraps past the last
     * coordinate is joined into one piece.
     */
    public STEdgeInfo ProcessEdgeInTile(STTileEdge TheParentsEdge) throws Exception {
        STEdgeInfo EdgeInfo = new STEdgeInfo();

        double[] Xs = TheParentsEdge.GetXs();
        double[] Ys = TheParentsEdge.GetYs();
        int NumCoordinates = TheParentsEdge.GetNumCoordinates();
        int CoordinateIndex = 0;
        int MaxCoordinateIndex = NumCoordinates - 1;

        double[] TempXs = new double[2];
        double[] TempYs = new double[2];

        // Twice the coordinate count leaves room for every copied coordinate plus the added
        // crossing points of a piece.
        double[] NewXs = new double[NumCoordinates * 2];
        double[] NewYs = new double[NumCoordinates * 2];

        TILE_SIDE StartSide;
        TILE_SIDE EndSide;
        TILE_SIDE[] Sides;

        int NewCoorIndex = 0;
        int EdgeIndex;

        int FirstCoordinateIndex;

        double X;
        double Y;

        X = Xs[CoordinateIndex];
        Y = Ys[CoordinateIndex];

        // Case where the edge starts inside: the first run keeps the parent's start side, since
        // the piece begins where the parent edge begins.
        if ((X >= RefMinX) && (X <= RefMaxX)
                && (Y >= RefMinY) && (Y <= RefMaxY)) {
            StartSide = TheParentsEdge.StartSide;

            // Advances over the run of consecutive inside coordinates that begins at index 0.
            while (((CoordinateIndex + 1) < NumCoordinates) && (Xs[CoordinateIndex + 1] >= RefMinX) && (Xs[CoordinateIndex + 1] <= RefMaxX)
                    && (Ys[CoordinateIndex + 1] >= RefMinY) && (Ys[CoordinateIndex + 1] <= RefMaxY))
                CoordinateIndex++;

            // Every coordinate is inside, so the parent edge is added unchanged, sides included;
            // if neither end touches a side the edge is marked as contained, which lets
            // AddPolysFromEdgeIndexes reuse polygons directly.
            if (CoordinateIndex == (NumCoordinates - 1)) {
                EndSide = TILE_SIDE.NONE;

                if (CoordinateInTile(Xs[NumCoordinates - 1], Ys[NumCoordinates - 1]))
                    EndSide = TheParentsEdge.EndSide;

                EdgeIndex = AddEdge(Xs, Ys, NumCoordinates, StartSide, EndSide, TheParentsEdge.GetClosed());

                EdgeInfo.AddEdgeIndex(EdgeIndex);

                if ((StartSide == TILE_SIDE.NONE) && (EndSide == TILE_SIDE.NONE)) {
                    EdgeInfo.SetEdgeContainedInTile(true);
                }

                // Pushing the index past the end makes the main loop below do nothing.
                CoordinateIndex = NumCoordinates;
            } else {
                int EdgeStartCoordinateIndex = 0;

                // For a closed ring, inside coordinates at the end of the array belong to the same
                // run as those at the start, so the piece begins at the tail.
                if (TheParentsEdge.GetClosed()) {
                    EdgeStartCoordinateIndex = NumCoordinates;

                    // Walks back from the end while coordinates are inside, leaving
                    // EdgeStartCoordinateIndex at the first of that tail run.
                    while ((Xs[EdgeStartCoordinateIndex - 1] >= RefMinX) && (Xs[EdgeStartCoordinateIndex - 1] <= RefMaxX)
                            && (Ys[EdgeStartCoordinateIndex - 1] >= RefMinY) && (Ys[EdgeStartCoordinateIndex - 1] <= RefMaxY)
                            && (EdgeStartCoordinateIndex > 0))
                        EdgeStartCoordinateIndex--;

                    // The last coordinate is outside, so the piece starts at the crossing between
                    // coordinate 0 and the last coordinate; index 0 with direction -1 wraps to the
                    // end.
                    if (EdgeStartCoordinateIndex == NumCoordinates) {
                        StartSide = AddSideIntersectionCoordinate(0, -1, Xs, Ys, NewXs, NewYs, NewCoorIndex);
                        NewCoorIndex++;
                        EdgeStartCoordinateIndex = 0;
                    } else {
                        StartSide = AddSideIntersectionCoordinate(EdgeStartCoordinateIndex, -1, Xs, Ys, NewXs, NewYs, NewCoorIndex);
                        NewCoorIndex++;
                        for (int i = EdgeStartCoordinateIndex; i < NumCoordinates; i++) {
                            NewXs[NewCoorIndex] = Xs[i];
                            NewYs[NewCoorIndex] = Ys[i];
                            NewCoorIndex++;
                        }
                    }
                }
                // Copies the head run, from index 0 through the last inside coordinate, after any
                // tail already placed.
                for (int i = 0; i <= CoordinateIndex; i++) {
                    NewXs[NewCoorIndex] = Xs[i];
                    NewYs[NewCoorIndex] = Ys[i];
                    NewCoorIndex++;
                }

                // Closes the piece at the crossing toward the first outside coordinate after the
                // head run.
                EndSide = AddSideIntersectionCoordinate(CoordinateIndex, 1, Xs, Ys, NewXs, NewYs, NewCoorIndex);
                NewCoorIndex++;

                EdgeIndex = AddEdge(NewXs, NewYs, NewCoorIndex, StartSide, EndSide, false);
                EdgeInfo.AddEdgeIndex(EdgeIndex);

                NewXs = new double[NumCoordinates * 2];
                NewYs = new double[NumCoordinates * 2];
                NewCoorIndex = 0;

                // Skips the outside coordinate after the run, whose segment from the run was
                // already turned into the exit crossing.
                CoordinateIndex += 2;
                // The tail run was already used as the start of this piece, so the main loop stops
                // before it; when no tail was found (index 0) the scan runs to the last
                // coordinate.
                MaxCoordinateIndex = EdgeStartCoordinateIndex - 1;
                if (MaxCoordinateIndex < 0)
                    MaxCoordinateIndex = NumCoordinates - 1;
            }
        } else {
            // A closed edge that starts outside and also ends outside has its closing segment,
            // last to first, tested here, because the main loop only tests segments between
            // consecutive indexes.
            if ((TheParentsEdge.GetClosed()) && ((Xs[NumCoordinates - 1] < RefMinX) || (Xs[NumCoordinates - 1] > RefMaxX)
                    || (Ys[NumCoordinates - 1] < RefMinY) || (Ys[NumCoordinates - 1] > RefMaxY))) {
                Sides = CheckIntersection(NumCoordinates - 1, 0, Xs, Ys, TempXs, TempYs, 0);
                if (Sides != null) {
                    EdgeIndex = AddEdge(TempXs, TempYs, 2, Sides[0], Sides[1], false);
                    EdgeInfo.AddEdgeIndex(EdgeIndex);
                }
            }
        }

        // Alternates between skipping an outside run and emitting an inside run, up to
        // MaxCoordinateIndex.
        while (CoordinateIndex <= MaxCoordinateIndex) {
            FirstCoordinateIndex = CoordinateIndex;

            // While skipping outside coordinates, each segment ending at a skipped coordinate is
            // tested, so a segment that passes through the tile still yields a two-point piece.
            while ((CoordinateIndex <= MaxCoordinateIndex) && ((Xs[CoordinateIndex] < RefMinX)
                    || (Xs[CoordinateIndex] > RefMaxX) || (Ys[CoordinateIndex] < RefMinY) || (Ys[CoordinateIndex] > RefMaxY))) {
                if (CoordinateIndex > 0) {
                    Sides = CheckIntersection(CoordinateIndex - 1, CoordinateIndex, Xs, Ys, TempXs, TempYs, 0);

                    if (Sides != null) {
                        EdgeIndex = AddEdge(TempXs, TempYs, 2, Sides[0], Sides[1], false);
                        EdgeInfo.AddEdgeIndex(EdgeIndex);
                    }
                }
                CoordinateIndex++;
            }

            // Every coordinate was outside, so only the two-point pieces found above are kept and
            // the loop ends.
            if ((FirstCoordinateIndex == 0) && (CoordinateIndex == NumCoordinates)) {
                CoordinateIndex = NumCoordinates;
            } else {
                if (CoordinateIndex <= MaxCoordinateIndex) {
                    // Starts the piece at the crossing between the first inside coordinate and the
                    // outside one before it.
                    StartSide = AddSideIntersectionCoordinate(CoordinateIndex, -1, Xs, Ys, NewXs, NewYs, NewCoorIndex);
                    NewCoorIndex++;

                    while ((CoordinateIndex <= MaxCoordinateIndex) && ((Xs[CoordinateIndex] >= RefMinX) && (Xs[CoordinateIndex] <= RefMaxX)
                            && (Ys[CoordinateIndex] >= RefMinY) && (Ys[CoordinateIndex] <= RefMaxY))) {
                        NewXs[NewCoorIndex] = Xs[CoordinateIndex];
                        NewYs[NewCoorIndex] = Ys[CoordinateIndex];
                        NewCoorIndex++;
                        CoordinateIndex++;
                    }

                    // For an open edge whose last coordinate is inside, the piece ends where the
                    // parent edge ends, so it keeps the parent's end side; otherwise an exit
                    // crossing is appended.
                    EndSide = TheParentsEdge.EndSide;

                    if (TheParentsEdge.GetClosed() || (CoordinateIndex < NumCoordinates)) {
                        EndSide = AddSideIntersectionCoordinate(CoordinateIndex - 1, 1, Xs, Ys, NewXs, NewYs, NewCoorIndex);
                        NewCoorIndex++;
                    }

                    EdgeIndex = AddEdge(NewXs, NewYs, NewCoorIndex, StartSide, EndSide, false);
                    EdgeInfo.AddEdgeIndex(EdgeIndex);

                    NewXs = new double[NumCoordinates * 2];
                    NewYs = new double[NumCoordinates * 2];
                    NewCoorIndex = 0;

                    // Steps past the outside coordinate that ended the run; its segment from the
                    // run was covered by the exit crossing.
                    CoordinateIndex++;
                }
            }
        }

        return EdgeInfo;
    }

    /**
     * Returns the child in the given cell, creating the 2x2 array and the child on first request.
     * Every caller loops over all four cells, so once the array exists all four children exist.
     */
    private STTile GetChildTile(int Column, int Row) {
        if (ChildTiles == null)
            ChildTiles = new STTile[2][2];

        if (ChildTiles[Row][Column] == null) {
            // The height is negative, so adding it to RefMaxY moves down. For a parent spanning
            // 0..8 in both axes, Row 1, Column 0 gets MinX 0, MaxX 4, MaxY 4 and MinY 0.
            double ChildTileRefWidth = (RefMaxX - RefMinX) / 2.0;
            double ChildTileRefHeight = (RefMinY - RefMaxY) / 2.0;
            double TileRefMinX = RefMinX + (ChildTileRefWidth * Column);
            double TileRefMaxY = RefMaxY + (ChildTileRefHeight * Row);

            double TileRefMaxX = TileRefMinX + ChildTileRefWidth;
            double TileRefMinY = TileRefMaxY + ChildTileRefHeight;

            ChildTiles[Row][Column] = new STTile(ThePyramid, TileRefMinX, TileRefMaxX, TileRefMinY, TileRefMaxY);
            // The child sits one zoom deeper, at doubled global coordinates, and Row 0 (top) gets
            // the higher row. A parent at zoom 2, column 3, row 5 gives Row 0, Column 1 the
            // location zoom 3, column 7, row 11.
            ChildTiles[Row][Column].SetLocation(ZoomLevel + 1, (GlobalColumn * 2) + Column, (GlobalRow * 2) + (1 - Row));
        }

        return ChildTiles[Row][Column];
    }

    /**
     * Rebuilds one parent polygon in this child tile. Each parent edge index is replaced by the
     * child edge pieces cut from it (NewEdgeIndexArray), and every piece takes its parent edge's
     * direction. Negative indexes are ignored, and nothing is added when no piece exists.
     */
    public void AddPolysFromEdgeIndexes(int LayerFeatureIndex, int LayerAreaIndex, int[] OldEdgeIndexes, boolean[] OldEdgeDirections,
                                        int[][] NewEdgeIndexArray, boolean[] NewEdgeInTiles, boolean Closed) throws Exception {
        if (OldEdgeIndexes != null)
        {
            // Fixed buffers of 10000 entries hold the flattened list of child edge indexes for one
            // polygon.
            int[] TempEdgeIndexes = new int[10000];
            boolean[] TempEdgeDirections = null;

            if (OldEdgeDirections != null)
                TempEdgeDirections = new boolean[10000];

            int NumNewEdgeIndexes = 0;
            boolean NewEdgesAllInTile = true;

            for(int i = 0; i < OldEdgeIndexes.length; i++)
            {
                int OldEdgeIndex = OldEdgeIndexes[i];

                if (OldEdgeIndex >= 0)
                {
                    // A null entry means that parent edge was never processed for this child, so
                    // it contributes no pieces.
                    if (NewEdgeIndexArray[OldEdgeIndex] != null)
                    {
                        for(int j = 0; j < NewEdgeIndexArray[OldEdgeIndex].length; j++)
                        {
                            TempEdgeIndexes[NumNewEdgeIndexes] = NewEdgeIndexArray[OldEdgeIndex][j];

                            if (TempEdgeDirections != null)
                                TempEdgeDirections[NumNewEdgeIndexes] = OldEdgeDirections[i];

                            NumNewEdgeIndexes++;
                        }
                    }

                    // Any referenced parent edge that does not lie wholly inside this child forces
                    // the rebuild path below.
                    if (!NewEdgeInTiles[OldEdgeIndex])
                        NewEdgesAllInTile = false;
                }
            }

            // The tile feature is looked up or created only when at least one piece exists, so
            // features with nothing in this tile are not added.
            if (NumNewEdgeIndexes > 0)
            {
                int TileFeatureIndex = GetTileFeatureIndex(LayerFeatureIndex);

                // When every referenced edge was copied whole, the edge list already forms the
                // polygon; otherwise STTileEdges.CreatePolygonsFromEdges reassembles polygons from
                // the clipped pieces.
                if (NewEdgesAllInTile)
                {
                    // ONLY USE THIS FEW FEATURES ALL EDGES ARE IN TILE AREA
                    TheFeatures[TileFeatureIndex].AddAreaWithExteriorPoly(LayerAreaIndex, TempEdgeIndexes, TempEdgeDirections, NumNewEdgeIndexes, Closed);
                }
                else
                {
                    STTileFeature TheTileFeature = GetSubarea(TileFeatureIndex);
                    STTileEdges TheTileEdges = GetEdges();

                    TheTileEdges.CreatePolygonsFromEdges(TheTileFeature, LayerAreaIndex, TempEdgeIndexes, TempEdgeDirections, NumNewEdgeIndexes, Closed);
                }
            }
        }
    }

    /**
     * Pushes this tile's edges and polygons into its four children and recurses while steps
     * remain. It also advances a running tile count for the progress dialog and returns it, so
     * sibling calls continue from the same number. Subdivision happens only when
     * NeedSimplification was set and the tile has edges.
     */
    public int AddToChildTiles(int Step, STProgressDialog TheProgressDialog, int MaxTiles, int CurrentTile) throws Exception {
        boolean ChildrenCalled = false;

        if ((ZoomLevel == 0) && (GlobalColumn == -12) && (GlobalRow == 5)) {
            int i = 12;
        }

        // Tiles that never needed simplification, or hold no edges, are leaves and only update
        // progress.
        if ((NeedSimplification) && (TheEdges != null) && (TheEdges.GetNumEdges() > 0)) {
            int NumEdges = TheEdges.GetNumEdges();

            STTile TheChildTile;
            STEdgeInfo NewEdgeInfo;
            boolean HaveEdgeInTile;
            boolean Closed = false;
            int NumNewEdgeIndexes;
            int[] NewEdgeIndexes;

            // Region type ELEMENTS makes the rebuilt child polygons closed.
            if (ThePyramid.GetRegionType() == STRegion.TYPE.ELEMENTS)
                Closed = true;

            for (int Row = 0; Row < 2; Row++) {
                for (int Column = 0; Column < 2; Column++) {
                    TheChildTile = GetChildTile(Column, Row);

                    if ((TheChildTile.ZoomLevel == 4) && (TheChildTile.GlobalColumn == -7) && (TheChildTile.GlobalRow == 2)) {
                        int i = 12;
                    }

                    // Per child: for each parent edge, the indexes of the pieces it produced in
                    // this child and whether it lay wholly inside.
                    int[][] NewEdgeIndexArray = new int[NumEdges][];
                    boolean[] NewEdgeInTiles = new boolean[NumEdges];
                    HaveEdgeInTile = false;

                    for (int EdgeIndex = 0; EdgeIndex < NumEdges; EdgeIndex++) {
                        STTileEdge TheEdge = TheEdges.GetEdge(EdgeIndex);

                        if (TheEdge != null) {
                            // Clipping reads this tile's coordinates before
                            // TheEdges.SimplifyCoordinates runs below, so children get the full
                            // detail.
                            NewEdgeInfo = TheChildTile.ProcessEdgeInTile(TheEdge);
                            NewEdgeInTiles[EdgeIndex] = NewEdgeInfo.GetEdgeContainedInTile();
                            NumNewEdgeIndexes = NewEdgeInfo.GetNumEdgeIndexes();
                            NewEdgeIndexes = NewEdgeInfo.GetEdgeIndexes();

                            if (NumNewEdgeIndexes > 0)
                                HaveEdgeInTile = true;

                            NewEdgeIndexArray[EdgeIndex] = new int[NumNewEdgeIndexes];

                            for (int j = 0; j < NumNewEdgeIndexes; j++) {
                                NewEdgeIndexArray[EdgeIndex][j] = NewEdgeIndexes[j];
                            }
                        }
                    }

                    int NumAreas;
                    int NumPoly;
                    int LayerAreaIndex;
                    int LayerFeatureIndex;
                    int PolyIndex;
                    int TileAreaIndex;
                    int TileFeatureIndex;
                    STTileArea TheTileArea;
                    STTileFeature TheTileFeature;
                    STTilePoly TheTilePolygon;

                    for (TileFeatureIndex = 0; TileFeatureIndex < NumFeatures; TileFeatureIndex++) {
                        TheTileFeature = GetSubarea(TileFeatureIndex);

                        LayerFeatureIndex = TheTileFeature.GetLayerFeatureIndex();

                        // A feature flagged as covering the whole tile has no polygons to split,
                        // so it is skipped.
                        if (!TheTileFeature.GetTileIsInsideFeature()) {
                            NumAreas = TheTileFeature.GetMaxSubareas();

                            for (TileAreaIndex = 0; TileAreaIndex < NumAreas; TileAreaIndex++) {
                                TheTileArea = (STTileArea) TheTileFeature.GetSubarea(TileAreaIndex);
                                LayerAreaIndex = TheTileArea.GetLayerAreaIndex();
                                NumPoly = TheTileArea.GetNumPolys();

                                for (PolyIndex = 0; PolyIndex < NumPoly; PolyIndex++) {
                                    TheTilePolygon = TheTileArea.GetTilePoly(PolyIndex);

                                    if (TheTilePolygon != null) {
                                        // With edge pieces in the child, polygons are rebuilt from
                                        // them; with none, a polygon can only cover the child
                                        // entirely or miss it.
                                        if (HaveEdgeInTile) {
                                            int[] PolyEdgeIndexes = TheTilePolygon.GetEdgeIndexes();
                                            boolean[] PolyEdgeDirections = TheTilePolygon.GetEdgeDirections();
                                            TheChildTile.AddPolysFromEdgeIndexes(LayerFeatureIndex, LayerAreaIndex, PolyEdgeIndexes, PolyEdgeDirections, NewEdgeIndexArray, NewEdgeInTiles, Closed);
                                        } else {
                                            double[] Xs = TheTilePolygon.GetXs();
                                            double[] Ys = TheTilePolygon.GetYs();
                                            // InsidePolygon tests this tile's centre; when it is
                                            // inside, the child records the feature as covering it
                                            // wholly.
                                            boolean Inside = InsidePolygon(Xs, Ys);
                                            STGeometryUtil.InsideAPolygon((RefMinX + RefMaxX) / 2.0, (RefMaxY + RefMinY) / 2.0, Xs, Ys, Xs.length);

                                            if (Inside) {
                                                int ChildTileFeatureIndex = TheChildTile.GetTileFeatureIndex(LayerFeatureIndex);
                                                STTileFeature ChildTileFeature = TheChildTile.GetSubarea(ChildTileFeatureIndex);
                                                ChildTileFeature.SetTileIsInsideFeature(true);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Simplified only after all four children have taken their pieces from the
            // unsimplified coordinates.
            TheEdges.SimplifyCoordinates();

            // Steps count from the top; children recurse only while Step+1 stays below the
            // pyramid's maximum.
            if (((Step + 1) < GetParent().GetMaxSteps())) {
                ChildrenCalled = true;

                int LocalColumn;
                int LocalRow;
                int TempStep = Step + 1;

                for (LocalRow = 0; LocalRow < 2; LocalRow++) {
                    for (LocalColumn = 0; LocalColumn < 2; LocalColumn++) {
                        TheChildTile = GetChildTile(LocalColumn, LocalRow);

                        CurrentTile = TheChildTile.AddToChildTiles(TempStep, TheProgressDialog, MaxTiles, CurrentTile);
                    }
                }
            }
        }

        // Progress is counted only for steps 0 to 3. A tile whose children were not visited adds
        // the tiles its subtree would have held down to step 3, so the percentage keeps pace with
        // a full tree.
        if (Step < 4) {
            CurrentTile = CurrentTile + 1;

            if (!ChildrenCalled) {
                // Example at Step 1: MissedSteps is 2, which adds 4*4^0 + 4*4^1 = 4 + 16 = 20
                // tiles.
                int MissedSteps = 4 - Step - 1;

                for (int i = 0; i < MissedSteps; i++) {
                    CurrentTile = CurrentTile + (4 * (int) Math.pow(4.0, i));
                }
            }

            // Integer percentage of MaxTiles reached so far, for example 37 of 100 tiles gives 37.
            int Percent = (int) (((double) CurrentTile / (double) MaxTiles) * 100.0);

            TheProgressDialog.SetProgress(0, 100, Percent);
            TheProgressDialog.SetMessage("Converting " + Percent + "% tiles processed");
        }

        return CurrentTile;
    }

    /**
     * Point-in-polygon test for the centre of this tile, using the full length of the coordinate
     * arrays.
     */
    boolean InsidePolygon(double[] Xs, double[] Ys)
    {
        boolean Inside = STGeometryUtil.InsideAPolygon((RefMinX + RefMaxX) / 2.0, (RefMaxY + RefMinY) / 2.0, Xs, Ys, Xs.length);

        return Inside;
    }

    /**
     * Keeps the points that fall in this tile, subdivides when snapped points share a grid line,
     * and leaves this tile's own points either as singletons or merged into clusters. The arrays
     * are treated as parallel, with ParentNumPoints used entries; Zs is read but never stored.
     */
    public void ProcessPoints(int Step, double[] Xs, double[] Ys, double[] Zs, int[] ParentLayerFeatureIndexes, int ParentNumPoints) throws Exception
    {
        System.out.print("Global: " + ZoomLevel + ", " + GlobalRow + ", " + GlobalColumn + "\n");

        int[] LayerFeatureIndexes = new int[ParentNumPoints];
        double X;
        double Y;
        double Z = 0.0;

        // Collect the points that fall within the tile
        for(int i = 0; i < ParentNumPoints; i++)
        {
            X = Xs[i];
            Y = Ys[i];

            if (Zs != null)
                Z = Zs[i];

            if ((X >= RefMinX) && (X <= RefMaxX) && (Y >= RefMinY) && (Y <= RefMaxY))
            {
                if (ClusterCoordinates == null)
                {
                    // Sized to the parent's point count, the most that can fall inside;
                    // NumClusters counts the filled slots until the arrays are trimmed or rebuilt
                    // below.
                    ClusterCoordinates = new double[2][ParentNumPoints];
                    NumClusters = 0;
                }

                try
                {
                    ClusterCoordinates[0][NumClusters] = X;
                    ClusterCoordinates[1][NumClusters] = Y;

                    LayerFeatureIndexes[NumClusters] = ParentLayerFeatureIndexes[i];

                    NumClusters++;
                }
                catch(Exception e)
                {
                    throw e;
                }
            }
        }

        // Reset first because CheckNeedSimplification returns the flag unchanged once it is true.
        NeedSimplification = false;

        // Check if points need to be removed
        if (ClusterCoordinates != null)
            NeedSimplification = CheckNeedSimplification(ClusterCoordinates[0], ClusterCoordinates[1], NumClusters);

        // Build child tiles
        if ((NeedSimplification) && (Step + 1 < GetParent().GetMaxSteps()))
        {
            int Row;
            int Column;
            int TempStep = Step + 1;

            STTile TheChildTile;

            for(Row = 0; Row < 2; Row++)
            {
                for(Column = 0; Column < 2; Column++)
                {
                    // Recursion runs before this tile clusters or trims its own points below, so
                    // each child filters every point that fell in this tile, not the merged
                    // clusters.
                    TheChildTile = GetChildTile(Column, Row);

                    // Children get this tile's compacted coordinates together with the layer
                    // feature index of each.
                    TheChildTile.ProcessPoints(TempStep, ClusterCoordinates[0], ClusterCoordinates[1], null, LayerFeatureIndexes, NumClusters);
                }
            }
        }

        // Fix up points
        if (!(NeedSimplification))
        {
            // With no simplification needed, each point becomes its own cluster of one feature,
            // and the arrays are cut to the used length so their lengths equal NumClusters.
            if (NumClusters > 0)
            {
                try
                {
                    ClusterCoordinates[0] = STArrayUtil.ResizeArray(ClusterCoordinates[0], NumClusters);
                    ClusterCoordinates[1] = STArrayUtil.ResizeArray(ClusterCoordinates[1], NumClusters);
                }
                catch(Exception e)
                {
                    throw e;
                }

                // Each row holds exactly the one layer feature index of its point.
                LayerPointFeatureIndexes = new int[NumClusters][1];
                NumPointFeatures = new int[NumClusters];

                for(int i = 0; i < NumClusters; i++)
                {
                    LayerPointFeatureIndexes[i] = new int[1];
                    LayerPointFeatureIndexes[i][0] = LayerFeatureIndexes[i];
                    NumPointFeatures[i] = 1;
                }
            }
        }
        else
        {
            double[] NewXs = new double[NumClusters];
            double[] NewYs = new double[NumClusters];
            int[] NewNumPointFeatures = new int[NumClusters];
            int[][] NewLayerPointFeatureIndexes = new int[NumClusters][];

            int NewNumClusters = 0;
            // Merge distance is the pyramid tolerance factor scaled by 1/2^ZoomLevel. For example,
            // a factor of 0.5 at zoom 2 gives 0.125.
            double PixelWidth = ThePyramid.GetToleranceFactor() / (Math.pow(2.0, (double)ZoomLevel));

            int j;
            int MatchingCluster;
            int NumFeaturesInCluster;

            for(int i = 0; i < NumClusters; i++)
            {
                X = ClusterCoordinates[0][i];
                Y = ClusterCoordinates[1][i];
                MatchingCluster = -1;

                // Greedy: a point joins the first existing cluster within the distance on both
                // axes (a square window). With distance 0.125, (1.10,0.95) joins a cluster at
                // (1.00,1.00), but (1.30,1.00) starts a new one.
                for(j = 0; (j < NewNumClusters) && (MatchingCluster == -1); j++)
                {
                    if ((Math.abs(X - NewXs[j]) <= PixelWidth) && (Math.abs(Y - NewYs[j]) <= PixelWidth))
                        MatchingCluster = j;
                }

                if (MatchingCluster == -1)
                {
                    // A cluster stays at its first point's position; later members do not move it.
                    NewXs[NewNumClusters] = X;
                    NewYs[NewNumClusters] = Y;

                    // A new cluster records LayerFeatureIndexes[i], just as points added later
                    // do, so the whole array holds the same kind of index.
                    NewLayerPointFeatureIndexes[NewNumClusters] = new int[2];
                    NewLayerPointFeatureIndexes[NewNumClusters][0] = LayerFeatureIndexes[i];
                    NewNumPointFeatures[NewNumClusters]++;
                    NewNumClusters++;
                }
                else
                {
                    // Appends the layer feature index to the matching cluster, doubling that
                    // cluster's array when it is full.
                    NumFeaturesInCluster = NewNumPointFeatures[MatchingCluster];

                    // Grow the cluster's index array when it is full
                    if (NewLayerPointFeatureIndexes[MatchingCluster].length == NumFeaturesInCluster)
                        NewLayerPointFeatureIndexes[MatchingCluster] = STArrayUtil.ResizeArray(NewLayerPointFeatureIndexes[MatchingCluster], NewLayerPointFeatureIndexes[MatchingCluster].length * 2);

                    NewLayerPointFeatureIndexes[MatchingCluster][NumFeaturesInCluster] = LayerFeatureIndexes[i];
                    NewNumPointFeatures[MatchingCluster]++;
                }
            }

            // Replaces the working arrays with ones sized exactly to the cluster count, so every
            // row length matches its NumPointFeatures entry.
            ClusterCoordinates[0] = new double[NewNumClusters];
            ClusterCoordinates[1] = new double[NewNumClusters];
            LayerPointFeatureIndexes = new int[NewNumClusters][];
            NumPointFeatures = new int[NewNumClusters];
            NumClusters = NewNumClusters;

            for(int i = 0; i < NumClusters; i++)
            {
                ClusterCoordinates[0][i] = NewXs[i];
                ClusterCoordinates[1][i] = NewYs[i];
                NumFeaturesInCluster = NewNumPointFeatures[i];

                LayerPointFeatureIndexes[i] = new int[NumFeaturesInCluster];

                for(j = 0; j < NumFeaturesInCluster; j++)
                {
                    LayerPointFeatureIndexes[i][j] = NewLayerPointFeatureIndexes[i][j];
                }

                NumPointFeatures[i] = NewNumPointFeatures[i];
            }
        }
    }

    /**
     * Fills this tile from the source raster when their bounds overlap. The overlapping part is
     * resampled to this zoom's pixel size, and the result is replaced by a solid colour when
     * uniform (unless CreateAllTiles) or padded out to a full TileWidthInPixels square. A tile
     * with no overlap keeps its raster and colour fields unchanged.
     */
    public void ProcessRasterInTile(STRaster OriginalRaster, STSample.METHOD SampleMethod, STPyramid.TYPE TheType, int TileWidthInPixels, boolean CreateAllTiles) throws Exception {
        STBounds TheBounds = new STBounds(RefMinX, RefMaxY, RefMaxX - RefMinX, RefMinY - RefMaxY);

        if (TheBounds.Overlaps(OriginalRaster.GetBounds())) {
            if ((ZoomLevel == 0) && (GlobalColumn == 7) && (GlobalRow == -4)) {
                int i = 12;
            }

            int PixelWidth;
            int PixelHeight;
            // Pixels per reference unit across the tile; height uses the same scale so pixels stay
            // square.
            double PixelsPerRefWidth = (double) TileWidthInPixels / (RefMaxX - RefMinX);
            double PixelsPerRefHeight = PixelsPerRefWidth;

            STBounds CroppedBounds = (STBounds) OriginalRaster.GetBounds().clone();
            CroppedBounds.ClipTo(TheBounds);

            // Pixel size of the overlapping part, truncated. A 20480-unit tile at 256 px gives
            // 0.0125 px per unit, so a 10240-unit overlap becomes 128 px; a sliver under one pixel
            // gives 0 and is skipped.
            PixelWidth = (int) ((CroppedBounds.GetXMax() - CroppedBounds.GetXMin()) * PixelsPerRefWidth);
            PixelHeight = (int) ((CroppedBounds.GetYMax() - CroppedBounds.GetYMin()) * PixelsPerRefHeight);

            if ((PixelWidth > 0) && (PixelHeight > 0)) {
                if ((ZoomLevel == -1) && (GlobalColumn == 3) && (GlobalRow == -3)) {
                    int i = 12;
                }

                double OriginalPixelRefWidth = OriginalRaster.GetPixelRefWidth();
                double NewPixelRefWidth = CroppedBounds.GetWidth() / PixelWidth;
                // Number of source pixels per output pixel. A source pixel of 10 units and an
                // output pixel of 40 units give RateX 4.
                double RateX = NewPixelRefWidth / OriginalPixelRefWidth;
                STMatrix.MATRIX_TYPE Method = STMatrix.MATRIX_TYPE.SMOOTH_A_LOT;
                int MatrixSize = 9;

                // Up to 2:1 uses plain sampling; coarser rates use a smoothing kernel of 3, 5, 7
                // or 9 pixels matched to the rate, then a light 3x3 sharpen. RateX 4 takes the
                // 5-pixel branch.
                if (RateX <= 2) {
                    TheRaster = STSample.Sample(OriginalRaster, CroppedBounds, PixelWidth, PixelHeight, SampleMethod);
                } else if (RateX <= 3) {
                    TheRaster = STMatrix.Sample(OriginalRaster, CroppedBounds, PixelWidth, PixelHeight, 3, STMatrix.MATRIX_TYPE.SMOOTH_A_LOT);
                    TheRaster = STMatrix.Apply(TheRaster, 3, STMatrix.MATRIX_TYPE.SHARPEN_A_LITTLE);
                } else if (RateX <= 5) {
                    TheRaster = STMatrix.Sample(OriginalRaster, CroppedBounds, PixelWidth, PixelHeight, 5, STMatrix.MATRIX_TYPE.SMOOTH_A_LOT);
                    TheRaster = STMatrix.Apply(TheRaster, 3, STMatrix.MATRIX_TYPE.SHARPEN_A_LITTLE);
                } else if (RateX <= 7) {
                    TheRaster = STMatrix.Sample(OriginalRaster, CroppedBounds, PixelWidth, PixelHeight, 7, STMatrix.MATRIX_TYPE.SMOOTH_A_LOT);
                    TheRaster = STMatrix.Apply(TheRaster, 3, STMatrix.MATRIX_TYPE.SHARPEN_A_LITTLE);
                } else {
                    TheRaster = STMatrix.Sample(OriginalRaster, CroppedBounds, PixelWidth, PixelHeight, 9, STMatrix.MATRIX_TYPE.SMOOTH_A_LOT);
                    TheRaster = STMatrix.Apply(TheRaster, 3, STMatrix.MATRIX_TYPE.SHARPEN_A_LITTLE);
                }

                if ((ZoomLevel == 0) && (GlobalColumn == 7) && (GlobalRow == -4)) {
                    String s = "C:/Temp/Sampled_" + ZoomLevel + "_" + GlobalColumn + "_" + GlobalRow + ".tif";
                }

                double[][] MinMaxes = TheRaster.GetMinMaxes();

                // A sampled raster with no min/max is dropped outright unless every tile must be
                // created.
                if ((!CreateAllTiles) && (MinMaxes == null)) {
                    TheRasterColor = null;
                    TheRaster = null;
                } else {
                    boolean ValuesAreDifferent = false;
                    int NumBands = 1;

                    if (MinMaxes != null) {
                        NumBands = MinMaxes.length;

                        // Only the first three bands are compared, matching the RGB colour built
                        // below.
                        if (NumBands > 3) {
                            NumBands = 3;
                        }

                        for (int i = 0; i < NumBands; i++) {
                            if (MinMaxes[i][0] != MinMaxes[i][1]) {
                                ValuesAreDifferent = true;
                            }
                        }
                    }

                    if (!ValuesAreDifferent) {
                        // Band values alone can look uniform while the mask varies, for example
                        // along the raster's edge, so any differing mask byte also keeps the
                        // raster.
                        byte[][] TheMask = TheRaster.GetMaskMatrix();

                        if (TheMask != null) {
                            byte FirstValue;
                            byte NextValue;
                            int Height;
                            int Width;

                            Height = TheMask.length;
                            Width = TheMask[0].length;

                            FirstValue = TheMask[0][0];

                            for (int y = 0; y < Height; y++) {
                                for (int x = 0; x < Width; x++) {
                                    NextValue = TheMask[y][x];

                                    if (NextValue != FirstValue) {
                                        ValuesAreDifferent = true;
                                    }
                                }
                            }
                        }
                    }

                    // A uniform tile is stored as a solid color instead of a raster
                    if ((!CreateAllTiles) && (!ValuesAreDifferent)) {
                        // Finds the lowest min and highest max over the source's first NumBands
                        // bands, the range the solid colour is scaled within.
                        double[][] OriginalMinMaxes = OriginalRaster.GetMinMaxes();

                        double OverallMin = OriginalMinMaxes[0][0];
                        double OverallMax = OriginalMinMaxes[0][1];

                        for (int i = 1; i < NumBands; i++) {
                            if (OriginalMinMaxes[i][0] < OverallMin) {
                                OverallMin = OriginalMinMaxes[i][0];
                            }

                            if (OriginalMinMaxes[i][1] > OverallMax) {
                                OverallMax = OriginalMinMaxes[i][1];
                            }
                        }

                        double Range = OverallMax - OverallMin;

                        int[] Colors = new int[NumBands];

                        for (int i = 0; i < NumBands; i++) {
                            // Scales each band's tile value into 0..255 and clamps it. With an
                            // overall range of 0..1000, a value of 500 gives 127.
                            Colors[i] = (int) (((MinMaxes[i][0] - OverallMin) / Range) * 255.0);
                            if (Colors[i] < 0) {
                                Colors[i] = 0;
                            }

                            if (Colors[i] > 255) {
                                Colors[i] = 255;
                            }
                        }

                        // One band becomes grey by repeating its value in all three channels.
                        if (NumBands == 3) {
                            TheRasterColor = new Color(Colors[0], Colors[1], Colors[2]);
                        } else {
                            TheRasterColor = new Color(Colors[0], Colors[0], Colors[0]);
                        }

                        TheRaster = null;
                    }
                }

                // A partial tile, at a raster edge, is padded to the full square so every saved
                // tile has the same pixel size.
                if ((TheRaster != null) && ((TheRaster.GetWidthInPixels() != TileWidthInPixels) || (TheRaster.GetHeightInPixels() != TileWidthInPixels))) {
                    int Left;
                    int Bottom;
                    int Top;
                    int Right;
                    int WidthInPixels;
                    int HeightInPixels;
                    double PadRefLeft;
                    double PadRefRight;
                    double PadRefBottom;
                    double PadRefTop;
                    double RasterMinX;
                    double RasterMaxX;
                    double RasterMinY;
                    double RasterMaxY;

                    TheBounds = TheRaster.GetBounds();

                    WidthInPixels = TheRaster.GetWidthInPixels();
                    HeightInPixels = TheRaster.GetHeightInPixels();

                    // Catch errors
                    if ((WidthInPixels > TileWidthInPixels) || (HeightInPixels > TileWidthInPixels)) {
                        throw new Exception("Sorry, but a tile is larger than " + TileWidthInPixels + " pixels, this should never happen");
                    }

                    RasterMinX = TheBounds.GetXMin();
                    RasterMaxX = TheBounds.GetXMax();
                    RasterMinY = TheBounds.GetYMin();
                    RasterMaxY = TheBounds.GetYMax();

                    // Reference gaps between the sampled raster and each tile side, which become
                    // pad sizes.
                    PadRefLeft = RasterMinX - RefMinX;
                    PadRefRight = RefMaxX - RasterMaxX;
                    PadRefBottom = RefMinY - RasterMinY;
                    PadRefTop = RasterMaxY - RefMaxY;

                    // Converted with the raster's own ref-to-pixel scale and rounded, so the sum
                    // can miss the tile width by a pixel or so; the loops below correct it.
                    Left = (int) Math.round(TheRaster.GetPixelWidthFromRefWidth(PadRefLeft));
                    Right = (int) Math.round(TheRaster.GetPixelWidthFromRefWidth(PadRefRight));
                    Bottom = (int) Math.round(TheRaster.GetPixelHeightFromRefHeight(PadRefBottom));
                    Top = (int) Math.round(TheRaster.GetPixelHeightFromRefHeight(PadRefTop));

                    // Grows padding one pixel at a time, preferring a side that already has
                    // padding. Width 200 with Left 55 and Right 0 sums to 255, so Left grows to 56
                    // and the total reaches 256.
                    while (WidthInPixels + Left + Right < TileWidthInPixels) {
                        if ((Right > 0) && (Right < TileWidthInPixels)) {
                            Right++;
                        } else if ((Left > 0) && (Left < TileWidthInPixels)) {
                            Left++;
                        } else if (Right < TileWidthInPixels) {
                            Right++;
                        } else if (Left < TileWidthInPixels) {
                            Left++;
                        }
                    }

                    // Shrinks Left before Right until the width fits exactly.
                    while (WidthInPixels + Left + Right > TileWidthInPixels) {
                        if (Left > 0) {
                            Left--;
                        } else if (Right > 0) {
                            Right--;
                        }
                    }

                    // The same correction for height, preferring Bottom when growing and Top when
                    // shrinking.
                    while (HeightInPixels + Top + Bottom < TileWidthInPixels) {
                        if ((Bottom > 0) && (Bottom < TileWidthInPixels)) {
                            Bottom++;
                        } else if ((Top > 0) && (Top < TileWidthInPixels)) {
                            Top++;
                        } else if (Bottom < TileWidthInPixels) {
                            Bottom++;
                        } else if (Top < TileWidthInPixels) {
                            Top++;
                        }
                    }

                    while (HeightInPixels + Top + Bottom > TileWidthInPixels) {
                        if (Top > 0) {
                            Top--;
                        } else if (Bottom > 0) {
                            Bottom--;
                        }
                    }

                    if ((ZoomLevel == 0) && (GlobalColumn == 7) && (GlobalRow == -4)) {
                        String s = "C:/Temp/PrePad_" + ZoomLevel + "_" + GlobalColumn + "_" + GlobalRow + "_1.tif";
                    }

                    // Pad values and mask are 0.0, so the added border takes the raster's empty
                    // value.
                    TheRaster = STPadder.Pad(TheRaster, Left, Top, Right, Bottom, 0.0, 0.0);

                    if ((ZoomLevel == 0) && (GlobalColumn == 7) && (GlobalRow == -4)) {
                        String s = "C:/Temp/Padded_" + ZoomLevel + "_" + GlobalColumn + "_" + GlobalRow + "_2.tif";
                    }
                }
            }
        }
    }

    /**
     * Raster counterpart of the edge subdivision. Each child is filled from the source first, and
     * then recursion into the children continues only while this tile's pixel is coarser than a
     * source pixel.
     */
    public void AddToChildTiles(int Step, STRaster NewRaster, STSample.METHOD SampleMethod, STPyramid.TYPE TheType, int TileWidthInPixels, boolean CreateAllTiles) throws Exception {
        int Column;
        int LocalColumn;
        int LocalRow;
        int Row;
        int TempStep;

        double TileRefPixelWidth;

        STTile TheChildTile;

        if ((ZoomLevel == -2) && (GlobalColumn == 0) && (GlobalRow == 0)) {
            int i = 12;
        }

        // A tile that ended with neither features nor a raster (solid-colour or empty) is not
        // subdivided.
        if (((TheFeatures != null) || (TheRaster != null)) && (Step + 1 < GetParent().GetMaxSteps())) {
            for (Row = 0; Row < 2; Row++) {
                for (Column = 0; Column < 2; Column++) {
                    TheChildTile = GetChildTile(Column, Row);

                    // All four children are filled before any recursion, so a child's own
                    // TheRaster is set when its AddToChildTiles checks it.
                    TheChildTile.ProcessRasterInTile(NewRaster, SampleMethod, TheType, TileWidthInPixels, CreateAllTiles);
                }
            }

            // Reference width of one tile pixel. A 2560-unit tile at 256 px gives 10 units, which
            // exceeds a 5-unit source pixel, so the children recurse; in a child 5 is not greater
            // than 5, so its children are filled but not descended into.
            TileRefPixelWidth = (RefMaxX - RefMinX) / TileWidthInPixels;

            if (TileRefPixelWidth > NewRaster.GetPixelRefWidth()) {
                TempStep = Step + 1;

                for (LocalRow = 0; LocalRow < 2; LocalRow++) {
                    for (LocalColumn = 0; LocalColumn < 2; LocalColumn++) {
                        TheChildTile = GetChildTile(LocalColumn, LocalRow);

                        TheChildTile.AddToChildTiles(TempStep, NewRaster, SampleMethod, TheType, TileWidthInPixels, CreateAllTiles);
                    }
                }
            }
        }
    }

    /**
     * Returns HTML-style text describing what lies at the top-left corner of TheBounds. It uses
     * this tile when it is detailed enough for the view, and otherwise joins the text from its
     * children. Returns an empty string when the view and bounds do not overlap or nothing is
     * found.
     */
    public String GetInfo(STView TheView, STBounds TheBounds) throws Exception {
        String Info = "";

        STBounds TheViewBounds = TheView.GetBounds();
        int TileWidthInPixels = ThePyramid.GetTileWidthInPixels();

        if (TheViewBounds.Overlaps(TheBounds)) {
            double OurPixelWidthInView = TheView.GetPixelWidthFromRefWidth(RefMaxX - RefMinX);

            // A tile is detailed enough when it spans no more view pixels than the tile width, or
            // has no children. A 256-px tile spanning 300 view pixels with children is skipped in
            // favour of its children.
            if ((OurPixelWidthInView <= TileWidthInPixels) || (ChildTiles == null)) {
                double RefX = TheBounds.GetXMin();
                double RefY = TheBounds.GetYMax();
                // A 5-pixel pick distance, converted to reference units so it works at any zoom.
                double Tolerance = TheView.GetRefWidthFromPixelWidth(5.0);
                STTileFeature TheFeature;

                if (TheRaster != null) {
                    Info = TheRaster.GetInfo(TheBounds);
                } else if (TheRasterColor != null) {
                    Info = Info + "Solid raster color: " + TheRasterColor.toString() + "<br>\n";
                }

                if (TheFeatures != null) {
                    for (int i = 0; i < NumFeatures; i++) {
                        // Features are tested at the top-left corner of the query bounds, the same
                        // point passed to the edges below.
                        if (TheFeatures[i].In(RefX, RefY, Tolerance)) {
                            TheFeature = TheFeatures[i];
                            Info = Info + "Original Layer Feature index" + TheFeature.GetLayerFeatureIndex() + "<br>\n";
                        }
                    }
                }

                if (TheEdges != null) {
                    Info = Info + TheEdges.GetInfo(RefX, RefY, Tolerance);
                }

                // The location header is added only when some content was found, so empty tiles
                // add nothing to a joined result.
                if (Info.equals("") == false) {
                    Info = "Tile at " + ZoomLevel + " zoom " + GlobalRow + " row " + GlobalColumn + " column<br>" + Info;
                }
            } else {
                // All four children exist whenever ChildTiles is non-null, because GetChildTile is
                // always called for every cell.
                for (int Row = 0; Row < 2; Row++) {
                    for (int Column = 0; Column < 2; Column++) {
                        Info = Info + ChildTiles[Row][Column].GetInfo(TheView, TheBounds);
                    }
                }
            }
        }

        return Info;
    }

    /**
     * Draws this tile's content when it is detailed enough for the view, by the same pixel-width
     * rule as GetInfo, or has no children; otherwise it draws the four children in turn. Content
     * is drawn in order: raster or solid colour, filled features, edges, cluster points, then the
     * optional bounds and location overlays.
     */
    public void Paint(STView TheView, STPainter ThePainter) throws Exception {
        STBounds OriginalImageBounds;
        STBounds TheViewBounds = TheView.GetBounds();
        STBounds TheBounds = GetBounds();
        int TileWidthInPixels = ThePyramid.GetTileWidthInPixels();

        if (TheViewBounds.Overlaps(TheBounds)) {
            if ((ZoomLevel == 0) && (GlobalColumn == 7) && (GlobalRow == -4)) {
                int i = 12;
            }

            double OurPixelWidthInView = TheView.GetPixelWidthFromRefWidth(RefMaxX - RefMinX);

            if ((OurPixelWidthInView <= TileWidthInPixels) || (ChildTiles == null)) {
                if (TheRaster != null) {
                    // Minimum and maximum come from the pyramid, not this tile, so neighbouring
                    // raster tiles share one colour stretch.
                    double[] TheMinMaxes = ThePyramid.GetOverallMinMaxes();

                    STPainterRaster.PaintRaster(TheView, TheRaster, true, TheMinMaxes[0], TheMinMaxes[1], null, 255);
                } else if (TheRasterColor != null) {
                    STStyle OldStyle = TheView.GetStyle();
                    STStyle NewStyle = new STStyle(null, TheRasterColor);
                    TheView.SetStyle(NewStyle);

                    // A solid-colour tile is filled only where it overlaps the original image, so
                    // the fill stops at the image's edge inside a partial tile.
                    OriginalImageBounds = ThePyramid.GetOriginalBounds();
                    TheBounds = (STBounds) TheBounds.clone();
                    TheBounds.ClipTo(OriginalImageBounds);

                    TheView.PaintRefBounds(TheBounds);

                    TheView.SetStyle(OldStyle);
                }

                if (TheFeatures != null) {
                    STLayer TheLayer = (STLayer) ThePyramid.GetParent();
                    STStyle NewStyle;
                    STStyle OldStyle;

                    // Features are filled only for region type ELEMENTS.
                    if (ThePyramid.GetRegionType() == STRegion.TYPE.ELEMENTS) {
                        for (int i = 0; i < NumFeatures; i++) {
                            if (DebuggingWithRandomFills) {
                                OldStyle = TheView.GetStyle();
                                Color TheColor = STGUIUtil.GetRandomColor(0.5f);
                                NewStyle = new STStyle(TheColor, TheColor);
                                TheView.SetStyle(NewStyle);
                            }

                            ThePainter.FillRefRegion(TheView, TheFeatures[i], TheLayer.GetTable(), TheFeatures[i].GetLayerFeatureIndex());
                        }
                    }
                }

                if (TheEdges != null) {
                    // A fresh drawn-flag array sized by the edge capacity is passed to
                    // TheEdges.Paint for each paint call.
                    boolean[] EdgesDrawn = new boolean[TheEdges.GetMaxEdges()];

                    TheEdges.Paint(TheView, ThePainter, EdgesDrawn);
                }

                if (ClusterCoordinates != null) {
                    if (DebuggingWithRandomFills) {
                        STStyle OldStyle = TheView.GetStyle();
                        Color TheColor = STGUIUtil.GetRandomColor(0.5f);
                        STStyle NewStyle = new STStyle(TheColor, TheColor);
                        TheView.SetStyle(NewStyle);
                    }

                    double[] Xs = ClusterCoordinates[0];
                    double[] Ys = ClusterCoordinates[1];
                    // No Z values are kept for clusters, so every point is painted with Z 0 and
                    // its cluster index as the last argument.
                    double[] Zs = null;
                    double RefZ = 0.0;

                    for (int j = 0; j < Xs.length; j++) {
                        if (Zs != null) {
                            RefZ = Zs[j];
                        }

                        ThePainter.PaintRefPoint(TheView, Xs[j], Ys[j], RefZ, null, j);
                    }
                }

                // Debug overlays controlled by the pyramid, drawn last so they sit on top.
                if (ThePyramid.GetDrawBounds()) {
                    DrawBounds(TheView);
                }

                if (ThePyramid.GetPaintLocation()) {
                    PaintLocation(TheView);
                }
            } else {
                for (int Row = 0; Row < 2; Row++) {
                    for (int Column = 0; Column < 2; Column++) {
                        if ((ZoomLevel == 3) && (GlobalColumn + Column == -4) && (GlobalRow + Row == 3)) {
                            int i = 12;
                        }

                        ChildTiles[Row][Column].Paint(TheView, ThePainter);
                    }
                }
            }
        }
    }

    /**
     * Built from the top-left corner with a positive width and a negative height, the same form
     * ProcessRasterInTile uses.
     */
    public STBounds GetBounds() {
        STBounds TheBounds = new STBounds(RefMinX, RefMaxY, RefMaxX - RefMinX, RefMinY - RefMaxY);

        return TheBounds;
    }

    /**
     * Called by GetChildTile right after construction; the location drives file paths, labels and
     * child coordinates.
     */
    public void SetLocation(int NewZoomLevel, int NewGlobalColumn, int NewGlobalRow) {
        if ((ZoomLevel == 0) && (GlobalColumn == -12) && (GlobalRow == 5)) {
            int i = 12;
        }

        ZoomLevel = NewZoomLevel;
        GlobalColumn = NewGlobalColumn;
        GlobalRow = NewGlobalRow;
    }

    public int GetZoomLevel() {
        return ZoomLevel;
    }

    public int GetGlobalColumn() {
        return GlobalColumn;
    }

    public int GetGlobalRow() {
        return GlobalRow;
    }

    public boolean HaveRaster() {
        boolean Result = false;

        if (TheRaster != null)
            Result = true;

        return Result;
    }

    /**
     * Leaves TheEdges itself in place; only its stored edges are deleted, through
     * STTileEdges.DeleteEdges.
     */
    public void DeleteEdges() throws Exception {
        if (TheEdges != null)
            TheEdges.DeleteEdges();
    }

    /**
     * Counts this tile plus every descendant that SaveToJSON writes a file for. For REGIONS a
     * child with no features, or whose single feature covers it wholly, is written inline as a
     * marker, so its subtree is not counted.
     */
    public int GetNumTiles() throws Exception {
        int NumTiles = 1;

        if (ChildTiles != null) {
            STTile TheTile;

            for (int Row = 0; Row < 2; Row++) {
                for (int Column = 0; Column < 2; Column++) {
                    TheTile = ChildTiles[Row][Column];

                    if (ThePyramid.GetType() == STPyramid.TYPE.REGIONS) {
                        if (TheTile.GetMaxSubareas() != 0) {
                            if (TheTile.GetMaxSubareas() == 1) {
                                STTileFeature TheTileFeature = TheTile.GetSubarea(0);

                                if (!(TheTileFeature.GetTileIsInsideFeature())) {
                                    NumTiles = NumTiles + TheTile.GetNumTiles();
                                }
                            } else {
                                NumTiles = NumTiles + TheTile.GetNumTiles();
                            }
                        }
                    } else {
                        NumTiles = NumTiles + TheTile.GetNumTiles();
                    }
                }
            }
        }

        return NumTiles;
    }

    /**
     * Writes this tile to Tiles_<zoom>/<column>/<row>.js, then recurses into the children that get
     * their own files. NumTiles counts files written so far: progress shows NumTiles+1 on entry,
     * and the count is raised only after the children, so children are numbered before their
     * parent. The ZoomLevel, GlobalColumn and GlobalRow parameters shadow the fields here.
     */
    public int SaveToJSON(String OutputFolderPath, int ZoomLevel, int GlobalColumn, int GlobalRow, STProcess TheProcess, int TotalTiles, int NumTiles) throws Exception {
        if (GlobalColumn != this.GlobalColumn) {
            int k = 12;
        }

        if (GlobalRow != this.GlobalRow) {
            int k = 12;
        }

        // This helper reads the fields, while the lines below build the same folders from the
        // parameters.
        MakeSureFolderPathExists(OutputFolderPath);

        String FolderPath = STFileUtil.AppendPaths(OutputFolderPath, "Tiles_" + ZoomLevel);
        FolderPath = FolderPath + "/";
        STFileUtil.MakeSureFilePathExists(FolderPath);

        FolderPath = STFileUtil.AppendPaths(FolderPath, "" + GlobalColumn);
        FolderPath = FolderPath + "/";
        STFileUtil.MakeSureFilePathExists(FolderPath);

        // Workout the full flat file path
        String FileName = "Tiles_" + ZoomLevel + "/" + GlobalColumn + "/" + GlobalRow;
        // Written with a .js extension under the zoom and column folders.
        String TheOutputPath = STFileUtil.AppendPaths(OutputFolderPath, FileName + ".js");

        TheProcess.UpdateProgress("Writing tile " + (NumTiles + 1) + " of " + TotalTiles + " (" + FileName + ")", 0, TotalTiles, NumTiles);

        STJSONWriter TheWriter = new STJSONWriter();

        TheWriter.Open(TheOutputPath);
        TheWriter.OpenObject();

        int Row;
        int Column;

        STTile TheChildTile;

        if (TheEdges != null)
            TheEdges.SaveToJSON(TheWriter);

        // Children are written as a 2x2 array of markers in [Row][Column] order, matching
        // ChildTiles.
        if ((ChildTiles != null) && (ZoomLevel <= 2000)) {
            int ChildGlobalRow = GlobalRow * 2;
            int ChildGlobalColumn = GlobalColumn * 2;

            // The count is 4 whenever children exist, even if some markers are 0.
            TheWriter.Write("NumChildTiles", 4);

            TheWriter.OpenArray("ChildTiles");

            for (Row = 0; Row < 2; Row++) {
                TheWriter.OpenArray();

                for (Column = 0; Column < 2; Column++) {
                    TheChildTile = ChildTiles[Row][Column];

                    // For REGIONS each marker is 0 for an empty child, or the child's feature
                    // count when it gets its own file.
                    if (ThePyramid.GetType() == STPyramid.TYPE.REGIONS) {
                        if (TheChildTile.GetMaxSubareas() == 0) {
                            TheWriter.Write(0);
                        } else if (TheChildTile.GetMaxSubareas() == 1) {
                            STTileFeature TheTileFeature = TheChildTile.GetSubarea(0);

                            if ((TheTileFeature.GetTileIsInsideFeature())) {
                                // A child covered wholly by its single feature gets no file; its
                                // marker is the feature's layer index written without quotes as a
                                // negative number.
                                TheWriter.WriteStringValueWithoutQuotes("-" + TheTileFeature.GetLayerFeatureIndex());
                            } else {
                                TheWriter.Write(TheChildTile.GetMaxSubareas());

                                // Child location follows GetChildTile: doubled coordinates, with
                                // Row 0 taking the higher row.
                                NumTiles = TheChildTile.SaveToJSON(OutputFolderPath, ZoomLevel + 1, ChildGlobalColumn + Column, ChildGlobalRow + (1 - Row), TheProcess,
                                        TotalTiles, NumTiles);
                            }
                        } else {
                            TheWriter.Write(TheChildTile.GetMaxSubareas());

                            NumTiles = TheChildTile.SaveToJSON(OutputFolderPath, ZoomLevel + 1, ChildGlobalColumn + Column, ChildGlobalRow + (1 - Row), TheProcess,
                                    TotalTiles, NumTiles);
                        }
                    } else {
                        // Non-region pyramids write marker 1 and recurse into every child.
                        TheWriter.Write(1);

                        NumTiles = TheChildTile.SaveToJSON(OutputFolderPath, ZoomLevel + 1, ChildGlobalColumn + Column, ChildGlobalRow + (1 - Row), TheProcess,
                                TotalTiles, NumTiles);
                    }
                }

                TheWriter.CloseArray();
            }

            TheWriter.CloseArray();
        } else {
            TheWriter.Write("NumChildTiles", 0);
        }

        if (TheFeatures != null) {
            TheWriter.OpenArray("Features");

            for (int i = 0; i < NumFeatures; i++) {
                TheFeatures[i].SaveToJSON(TheWriter);
            }

            TheWriter.CloseArray();
        }

        // Clusters are written as NumClusters, a pair of X and Y lists, one list of layer feature
        // indexes per cluster, and the per-cluster counts, all of length NumClusters after
        // ProcessPoints.
        if (ClusterCoordinates != null) {
            TheWriter.Write("NumClusters", NumClusters);
            TheWriter.OpenArray("ClusterCoordinates");
            TheWriter.OpenArray(null);

            for (int i = 0; i < NumClusters; i++) {
                TheWriter.Write(ClusterCoordinates[0][i]);
            }

            TheWriter.CloseArray();
            TheWriter.OpenArray(null);

            for (int i = 0; i < ClusterCoordinates[1].length; i++) {
                TheWriter.Write(ClusterCoordinates[1][i]);
            }

            TheWriter.CloseArray();
            TheWriter.CloseArray();

            TheWriter.OpenArray("LayerPointFeatureIndexes");

            try {
                for (int i = 0; i < LayerPointFeatureIndexes.length; i++) {
                    TheWriter.OpenArray(null);

                    for (int j = 0; j < LayerPointFeatureIndexes[i].length; j++) {
                        TheWriter.Write(LayerPointFeatureIndexes[i][j]);
                    }

                    TheWriter.CloseArray();
                }
            } catch (Exception e) {
                throw e;
            }

            TheWriter.CloseArray();

            TheWriter.OpenArray("NumPointFeatures");

            for (int i = 0; i < NumClusters; i++) {
                TheWriter.Write(NumPointFeatures[i]);
            }

            TheWriter.CloseArray();
        }

        // The solid colour is written as an unquoted [r,g,b] array.
        if (TheRasterColor != null) {
            ThePyramid.GetOverallMinMaxes();

            if (TheRasterColor != null) {
                int Red = TheRasterColor.getRed();
                int Green = TheRasterColor.getGreen();
                int Blue = TheRasterColor.getBlue();
                TheWriter.WriteStringValueWithoutQuotes("FillColor", "[" + Red + "," + Green + "," + Blue + "]");
            }
        }

        if (TheRaster != null) {
            // Non-byte rasters are embedded in the JSON; byte rasters go to a PNG beside the .js
            // file, and the JSON only records the extension.
            if (TheRaster.GetDataType() != STRaster.DATA_TYPE.UINT8) {
                TheWriter.OpenObject("RasterData");

                STFileJSONRaster.WriterRaster(TheWriter, TheRaster, TheProcess.GetProgressDialog());

                TheWriter.CloseObject();
            } else {
                TheWriter.WriteStringValueWithQuotes("RasterExtension", "png");

                MakeSureFolderPathExists(OutputFolderPath);

                String TileFileName = "Tiles_" + ZoomLevel + "/" + GlobalColumn + "/" + GlobalRow + ".png";
                String TempFilePath = STFileUtil.AppendPaths(OutputFolderPath, TileFileName);
                SaveRasterTile(TempFilePath, TheRaster);
            }
        }

        TheWriter.CloseObject();
        TheWriter.Close();

        // Counts this tile after its children, and returns the total so the caller continues from
        // it.
        NumTiles++;

        return NumTiles;
    }

    /**
     * Builds the dump image path under STPyramid.DumpFolder, creating each folder level first.
     */
    private String GetHTMLImageDumpFilePath() throws Exception {
        String ImageFileName = "Tiles_" + ZoomLevel + "/" + GlobalColumn + "/" + GlobalRow + ".png";

        STFileUtil.MakeSureFilePathExists(STPyramid.DumpFolder);
        STFileUtil.MakeSureFilePathExists(STPyramid.DumpFolder + "Tiles_" + ZoomLevel + "/");
        STFileUtil.MakeSureFilePathExists(STPyramid.DumpFolder + "Tiles_" + ZoomLevel + "/" + GlobalColumn + "/");
        String ImageFilePath = STPyramid.DumpFolder + ImageFileName;

        return ImageFilePath;
    }

    /**
     * The same relative path without the dump folder, used in src links from pages written inside
     * that folder.
     */
    private String GetHTMLImageDumpLinkPath() {
        String ImageFileName = "Tiles_" + ZoomLevel + "/" + GlobalColumn + "/" + GlobalRow + ".png";

        return ImageFileName;
    }

    /**
     * Writes a PNG preview of this tile. Non-region tiles with a raster are pasted into a
     * full-size square; region tiles are rendered by calling Paint on a new RGB raster.
     */
    private void DumpImage(STStyle TheStyle) throws Exception {
        String ImageFilePath = GetHTMLImageDumpFilePath();
        int TileWidthInPixels = ThePyramid.GetTileWidthInPixels();

        if (ThePyramid.GetType() != STPyramid.TYPE.REGIONS) {
            if (TheRaster != null) {
                STBounds TheBounds = GetBounds();
                // The copy takes the raster's properties but the full tile bounds and size, so
                // pasting a partial tile gives a full square image.
                STRaster TempRaster = new STRaster();
                TempRaster.CopyPropertiesButNotData(TheRaster);
                TempRaster.SetBounds(TheBounds);
                TempRaster.SetWidthInPixels(TileWidthInPixels);
                TempRaster.SetHeightInPixels(TileWidthInPixels);
                TempRaster.Allocate();

                STPaster.Paste(TheRaster, TempRaster, 100.0, false, false);

                STFileManager.SaveToFile(ImageFilePath, TempRaster);
            }
        } else {
            STBounds TheBounds = new STBounds();

            TheBounds.SetXMin(RefMinX);
            TheBounds.SetYMax(RefMaxY);
            TheBounds.SetXMax(RefMaxX);
            TheBounds.SetYMin(RefMinY);

            int WidthInPixels = TileWidthInPixels;
            int HeightInPixels = TileWidthInPixels;

            // RGB byte raster covering the tile, one tile width square, drawn through a view made
            // from it and saved.
            STRaster TempRaster = STToRaster.NewRaster(STRaster.PIXEL_TYPE.RGB, null, STRaster.DATA_TYPE.UINT8, TheBounds, WidthInPixels, HeightInPixels, -1);

            STView TheView = STToRaster.NewView(TempRaster, null, null, true, false);

            TheView.SetStyle(TheStyle);

            Paint(TheView, null);

            BufferedImage TheImage = TheView.GetImage();

            TempRaster.TakeRenderedImage(TheImage);

            STFileManager.SaveToFile(ImageFilePath, TempRaster);
        }
    }

    /**
     * Writes two table cells: the tile image, linked to the tile's own page when it has children,
     * and a list of its location and contents.
     */
    private void DumpToTableInStream(DataOutputStream TheDataStream, STStyle TheStyle) throws Exception {
        String ImageLinkPath = GetHTMLImageDumpLinkPath();

        TheDataStream.writeBytes("<td>\r\n");

        String ImageElement = "<img src='" + ImageLinkPath + "'>";

        // Only tiles with children link to a page named Tiles_<zoom>_<column>_<row>.html.
        if (ChildTiles != null) {
            String HTMLFilePath = "Tiles_" + ZoomLevel + "_" + GlobalColumn + "_" + GlobalRow + ".html";

            ImageElement = "<a href='" + HTMLFilePath + "'>" + ImageElement + "</a>\r\n";
        } else {
            ImageElement = ImageElement + "\r\n";
        }

        TheDataStream.writeBytes(ImageElement);
        TheDataStream.writeBytes("</td>\r\n");

        TheDataStream.writeBytes("<td>\r\n");

        TheDataStream.writeBytes("ZoomLevel: " + ZoomLevel + "<br>\r\n");
        TheDataStream.writeBytes("GlobalColumn: " + GlobalColumn + "<br>\r\n");
        TheDataStream.writeBytes("GlobalRow: " + GlobalRow + "<br>\r\n");

        // Region tiles report feature and skipped-coordinate counts, and for a single feature its
        // layer index and whether it covers the tile; other tiles report only whether they hold a
        // raster.
        if (ThePyramid.GetType() == STPyramid.TYPE.REGIONS) {
            TheDataStream.writeBytes("NumFeatures: " + NumFeatures + "<br>\r\n");
            TheDataStream.writeBytes("NumSkipped: " + NumSkipped + "<br>\r\n");

            if (NumFeatures == 1) {
                TheDataStream.writeBytes("LayerFeatureIndex: " + TheFeatures[0].GetLayerFeatureIndex() + "<br>\r\n");
                TheDataStream.writeBytes("Relationship: " + TheFeatures[0].GetTileIsInsideFeature() + "<br>\r\n");
            }
        } else {
            boolean HasRaster = false;

            if (TheRaster != null)
                HasRaster = true;

            TheDataStream.writeBytes("HasRaster: " + HasRaster + "<br>\r\n");
        }

        boolean HasChildTiles = false;

        if (ChildTiles != null)
            HasChildTiles = true;

        TheDataStream.writeBytes("HasChildTiles: " + HasChildTiles + "<br>\r\n");

        TheDataStream.writeBytes("</td>\r\n");
    }

    /**
     * Passes this tile and its child grid to STPyramid.SaveTileWebPage.
     */
    protected void SaveTileWebPage() throws Exception {
        STPyramid.SaveTileWebPage(this, ChildTiles);
    }

    /**
     * Writes the page heading: location, edge details, the feature count and list for REGIONS,
     * then the tile image.
     */
    public void WriteTileHeaderToHTML(DataOutputStream TheDataStream) throws Exception {
        TheDataStream.writeBytes("<h1>Tile</h1>\r\n");
        TheDataStream.writeBytes("<ul>\r\n");
        TheDataStream.writeBytes("<li>Zoom Level: " + ZoomLevel + "</li>\r\n");
        TheDataStream.writeBytes("<li>Global Column: " + GlobalColumn + "</li>\r\n");
        TheDataStream.writeBytes("<li>Global Row: " + GlobalRow + "</li>\r\n");

        if (TheEdges != null)
            TheEdges.WriteToHTML(TheDataStream);

        if (ThePyramid.GetType() == STPyramid.TYPE.REGIONS) {
            TheDataStream.writeBytes("<li>Num Features: " + NumFeatures + "</li>\r\n");
        }

        TheDataStream.writeBytes("</ul>\r\n");

        if (ThePyramid.GetType() == STPyramid.TYPE.REGIONS) {
            TheDataStream.writeBytes("<h2>Features</h2>\r\n");
            TheDataStream.writeBytes("<ul>\r\n");

            for (int i = 0; i < NumFeatures; i++) {
                TheFeatures[i].WriteToHTML(TheDataStream);
            }

            TheDataStream.writeBytes("</ul>\r\n");
        }

        String TileName = GetHTMLImageDumpLinkPath();
        TheDataStream.writeBytes("<img src='" + TileName + "'>\r\n");
        TheDataStream.writeBytes("<br>\r\n");
    }

    /**
     * The image is written before the cells that link to it.
     */
    public void DumpTableTile(DataOutputStream TheDataStream, STStyle TheStyle) throws Exception {
        DumpImage(TheStyle);
        DumpToTableInStream(TheDataStream, TheStyle);
    }
}
