package com.ZalviVik.Pyramid;

import com.ZalviVik.App.STProgressDialog;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerPyramid;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STRegion;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.FileOutputStream;

/**
 * A multi-resolution tile pyramid of a regions, points or raster layer (the "To Pyramid Layer..."
 * transform and STLayerPyramid). The top step is a grid of STTiles at TopZoomLevel; each tile
 * splits into four children per step, down to MaxSteps steps.
 *
 * Tiles follow a global grid: at zoom level Z a tile is BaseTileRefWidth/2^Z reference units
 * wide and high, the tile in global column C and row R covers X from C*W to (C+1)*W and Y from
 * R*W to (R+1)*W (rows grow upward), and a pixel is 1/2^Z reference units when BaseTileRefWidth
 * equals TileWidthInPixels.
 */
public class STPyramid extends STBase {

    /**
     * The kind of content the pyramid was made from
     */
    public enum TYPE {
        /**
         * Setup sets this from the class of the input. RASTER covers both STLayerRaster and
         * STRaster inputs.
         */
        REGIONS, POINTS, RASTER
    }

    /**
     * Folder the debugging web pages (SaveTopStepWebPage) are written to
     */
    public static String DumpFolder = System.getProperty("java.io.tmpdir") + "/STPyramidDump/";

    /**
     * These defaults stand until Setup or ReadProperties replaces them.
     */
    private TYPE Type = TYPE.REGIONS;
    private STRegion.TYPE RegionType = STRegion.TYPE.ELEMENTS;

    /**
     * With BaseTileRefWidth equal to TileWidthInPixels, as in these defaults, a pixel at zoom
     * level Z is 1/2^Z reference units.
     */
    private double BaseTileRefWidth = 256.0;
    private int TileWidthInPixels = 256;
    private int TopZoomLevel = 0;
    private int MaxSteps = 10;
    private double ToleranceFactor = 1.0;
    private boolean CreateAllTiles = false;
    private boolean RemoveTinyAreas = false;
    private boolean DrawBounds = false;
    private boolean PaintLocation = false;

    // The grid of top tiles in global columns and rows
    private int MinColumn = 0;
    /**
     * MaxColumn one below MinColumn makes GetNumColumns() return 0, and the same holds for rows,
     * until UpdateGrid sets the grid.
     */
    private int MaxColumn = -1;
    private int MinRow = 0;
    private int MaxRow = -1;

    /**
     * Null until Setup, so GetBounds returns null before then.
     */
    private STBounds OriginalBounds = null;
    private double[] OverallMinMaxes = null;

    /**
     * Top tiles indexed [Row-MinRow][Column-MinColumn]
     */
    private STTile[][] TopTiles = null;

    private STBase TheParent = null;

    /**
     * Works out the grid of top tiles that covers the bounds of the input.
     */
    private void UpdateGrid(STContentBounded TheInput) throws Exception {
        // A null input or null bounds leaves the grid as it was.
        if (TheInput != null) {
            STBounds TheBounds = TheInput.GetBounds();
            if (TheBounds != null) {
                double TileRefWidth = GetTopZoomLevelTileRefWidth();

                // Example with a tile width of 256: X from 100 to 600 gives MinColumn floor(0.39)
                // = 0 and MaxColumn ceil(2.34) - 1 = 2, so three columns. An XMax of exactly 512
                // gives ceil(2) - 1 = 1, so an edge that lands on a tile border adds no column.
                // Floor also handles negatives: an XMin of -10 gives column -1.
                MinColumn = (int) Math.floor(TheBounds.GetXMin() / TileRefWidth);
                MaxColumn = (int) Math.ceil(TheBounds.GetXMax() / TileRefWidth) - 1;
                // Bounds of zero width on a tile border, such as X 512 to 512, give MinColumn 2
                // and MaxColumn 1. This line keeps one column in that case.
                if (MaxColumn < MinColumn) MaxColumn = MinColumn;

                MinRow = (int) Math.floor(TheBounds.GetYMin() / TileRefWidth);
                MaxRow = (int) Math.ceil(TheBounds.GetYMax() / TileRefWidth) - 1;
                if (MaxRow < MinRow) MaxRow = MinRow;
            }
        }
    }

    /**
     * Writes one web page per tile with children, linked from the page of its parent.
     */
    private static DataOutputStream OpenWebPage(String FileName, String Title) throws Exception {
        // mkdirs creates the folder and any missing parents. It returns false without throwing
        // when the folder already exists.
        new java.io.File(DumpFolder).mkdirs();
        DataOutputStream TheDataStream = new DataOutputStream(new FileOutputStream(DumpFolder + FileName));
        // writeBytes keeps only the low eight bits of each char, so the page is written as one
        // byte per char.
        TheDataStream.writeBytes("<html>\r\n<head><title>" + Title + "</title></head>\r\n<body>\r\n");
        return TheDataStream;
    }

    private static void CloseWebPage(DataOutputStream TheDataStream) throws Exception {
        TheDataStream.writeBytes("</body>\r\n</html>\r\n");
        TheDataStream.close();
    }

    private static STStyle GetDumpStyle() throws Exception {
        return new STStyle(Color.BLACK, Color.LIGHT_GRAY);
    }

    //-------------------------------------------------------------------------------------
    // JSON

    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        // Only the settings are written. Setup rebuilds the grid, bounds and tiles.
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STPyramid");
        TheWriter.Write("Type", Type);
        TheWriter.Write("RegionType", RegionType);
        TheWriter.Write("BaseTileRefWidth", BaseTileRefWidth);
        TheWriter.Write("TileWidthInPixels", TileWidthInPixels);
        TheWriter.Write("TopZoomLevel", TopZoomLevel);
        TheWriter.Write("MaxSteps", MaxSteps);
        TheWriter.Write("ToleranceFactor", ToleranceFactor);
        TheWriter.Write("CreateAllTiles", CreateAllTiles);
        TheWriter.Write("RemoveTinyAreas", RemoveTinyAreas);
        TheWriter.Write("DrawBounds", DrawBounds);
        TheWriter.Write("PaintLocation", PaintLocation);
        TheWriter.CloseObject();
    }

    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        // Without an STPyramid node every setting keeps its current value. The grid is not
        // recomputed here. SetTopZoomLevel, SetBaseTileRefWidth or Setup does that.
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STPyramid");
        if (MyNode != null) {
            Type = (TYPE) MyNode.Get("Type", Type);
            RegionType = (STRegion.TYPE) MyNode.Get("RegionType", RegionType);
            BaseTileRefWidth = MyNode.Get("BaseTileRefWidth", BaseTileRefWidth);
            TileWidthInPixels = MyNode.Get("TileWidthInPixels", TileWidthInPixels);
            TopZoomLevel = MyNode.Get("TopZoomLevel", TopZoomLevel);
            MaxSteps = MyNode.Get("MaxSteps", MaxSteps);
            ToleranceFactor = MyNode.Get("ToleranceFactor", ToleranceFactor);
            CreateAllTiles = MyNode.Get("CreateAllTiles", CreateAllTiles);
            RemoveTinyAreas = MyNode.Get("RemoveTinyAreas", RemoveTinyAreas);
            DrawBounds = MyNode.Get("DrawBounds", DrawBounds);
            PaintLocation = MyNode.Get("PaintLocation", PaintLocation);
        }
    }

    @Override
    public Object clone() {
        STPyramid TheClone = (STPyramid) super.clone();
        // Only OriginalBounds gets a new STBounds here. Every other reference, TopTiles included,
        // is left as super.clone leaves it.
        if ((TheClone != null) && (OriginalBounds != null)) TheClone.OriginalBounds = new STBounds(OriginalBounds);
        return TheClone;
    }

    @Override
    public void SetParent(STBase New) throws Exception {
        TheParent = New;
    }

    /**
     * @return the pyramid layer the pyramid was set up for
     */
    @Override
    public STBase GetParent() {
        return TheParent;
    }

    //-------------------------------------------------------------------------------------
    // Building

    /**
     * Picks the highest zoom level at which the input fits within a tile, so the top step has at
     * most 2 by 2 tiles, and sets up the grid for it.
     */
    public void ComputeZoomLevel(STContentBounded TheInput) throws Exception {
        STBounds TheBounds = TheInput.GetBounds();
        // The height goes through Math.abs because an STBounds can carry a negative height, as the
        // one built in GetBounds does.
        double Size = Math.max(TheBounds.GetWidth(), Math.abs(TheBounds.GetHeight()));

        int ZoomLevel = 0;
        if (Size > 0) {
            // Floor keeps the tile at least as wide as the input. With BaseTileRefWidth 256, Size
            // 100 gives log2(2.56) = 1.36, so level 1 and tiles 128 wide. Size 1000 gives
            // log2(0.256) = -1.97, so level -2 and tiles 1024 wide. An input of zero size keeps
            // level 0. The input may straddle tile borders, so it can still take two tiles in each
            // direction.
            ZoomLevel = (int) Math.floor(Math.log(BaseTileRefWidth / Size) / Math.log(2.0));
        }
        SetTopZoomLevel(ZoomLevel, TheInput);
    }

    /**
     * Builds the tiles from the input and hands the pyramid to the output layer.
     */
    public void Setup(STProgressDialog TheProgressDialog, STContentBounded TheInput, STLayerPyramid TheOutput) throws Exception {
        if (TheOutput != null) SetParent(TheOutput);

        STRaster TheRaster = null;
        // The tests run in this order and the first match decides the type. A raster layer is read
        // through its STRaster.
        if (TheInput instanceof STLayerRaster) {
            Type = TYPE.RASTER;
            TheRaster = ((STLayerRaster) TheInput).GetRaster();
        } else if (TheInput instanceof STRaster) {
            Type = TYPE.RASTER;
            TheRaster = (STRaster) TheInput;
        } else if (TheInput instanceof STLayerPoint) {
            Type = TYPE.POINTS;
            RegionType = STRegion.TYPE.POINTS;
        } else if (TheInput instanceof STLayerRegions) {
            Type = TYPE.REGIONS;
            RegionType = ((STLayerRegions) TheInput).GetRegionType();
        } else {
            throw new Exception("Sorry, a pyramid can only be made from regions, points or rasters");
        }
        // A vector pyramid's tile features index the input layer's rows, so the output layer
        // carries a copy of the input's table (painted and saved with the tiles).
        if ((TheOutput != null) && (Type != TYPE.RASTER)) TheOutput.SetTable((STTable) ((STLayer) TheInput).GetTable().clone());

        // This is taken before UpdateGrid and before any tile is built, because SetupRegions sizes
        // its root tile from it.
        OriginalBounds = new STBounds(TheInput.GetBounds());
        UpdateGrid(TheInput);

        int NumRows = GetNumRows();
        int NumColumns = GetNumColumns();
        double TileRefWidth = GetTopZoomLevelTileRefWidth();

        // TopTiles[0] is the row at MinRow, which is the lowest in Y since rows grow upward.
        TopTiles = new STTile[NumRows][NumColumns];
        for (int Row = 0; Row < NumRows; Row++) {
            for (int Column = 0; Column < NumColumns; Column++) {
                int GlobalColumn = MinColumn + Column;
                int GlobalRow = MinRow + Row;
                // Example: TileRefWidth 128 and GlobalColumn -1 give X from -128 to 0.
                double RefMinX = GlobalColumn * TileRefWidth;
                double RefMinY = GlobalRow * TileRefWidth;
                STTile TheTile = new STTile(this, RefMinX, RefMinX + TileRefWidth, RefMinY, RefMinY + TileRefWidth);
                TheTile.SetLocation(TopZoomLevel, GlobalColumn, GlobalRow);
                TopTiles[Row][Column] = TheTile;
            }
        }

        switch (Type) {
            case RASTER: {
                // This is set only for rasters. Vector setups do not touch it.
                OverallMinMaxes = STRaster.GetOverallMinMaxes(TheRaster.GetMinMaxes());
                for (int Row = 0; Row < NumRows; Row++) {
                    for (int Column = 0; Column < NumColumns; Column++) {
                        STTile TheTile = TopTiles[Row][Column];
                        // Each top tile samples its own part of the raster by nearest neighbour
                        // before its children are built from step 0.
                        TheTile.ProcessRasterInTile(TheRaster, STSample.METHOD.NEAREST, Type, TileWidthInPixels, CreateAllTiles);
                        TheTile.AddToChildTiles(0, TheRaster, STSample.METHOD.NEAREST, Type, TileWidthInPixels, CreateAllTiles);
                    }
                }
                break;
            }
            case POINTS: {
                STLayerPoint TheLayer = (STLayerPoint) TheInput;
                int NumPoints = TheLayer.GetNumFeatures();
                double[] Xs = TheLayer.GetXs();
                double[] Ys = TheLayer.GetYs();
                double[] Zs = TheLayer.GetZs();
                int[] LayerFeatureIndexes = new int[NumPoints];
                // With identity indexes, a point's tile feature index starts out as its row in the
                // layer. This is why the output layer carries the input's table.
                for (int i = 0; i < NumPoints; i++) LayerFeatureIndexes[i] = i;

                for (int Row = 0; Row < NumRows; Row++) {
                    for (int Column = 0; Column < NumColumns; Column++) {
                        // Every top tile receives every point, and the tile does the selection.
                        TopTiles[Row][Column].ProcessPoints(0, Xs, Ys, Zs, LayerFeatureIndexes, NumPoints);
                    }
                }
                break;
            }
            case REGIONS: {
                SetupRegions((STLayerRegions) TheInput, TheProgressDialog);
                break;
            }
        }
    }

    /**
     * Puts every polygon or polyline of the layer into the top tiles as edges (clipped to each
     * tile) and then lets each tile split into its children.
     */
    private void SetupRegions(STLayerRegions TheLayer, STProgressDialog TheProgressDialog) throws Exception {
        // Closed decides whether edges are treated as polygon rings or as open polylines, both
        // when edges are added and when polys are rebuilt.
        boolean Closed = RegionType.Closed;

        // All polys go into the edges of one tile covering everything; each top tile then clips them
        STBounds Everything = OriginalBounds;
        // The root tile spans the input's own bounds, not the tile grid, so no edge is clipped
        // when it is added.
        STTile TheRootTile = new STTile(this, Everything.GetXMin(), Everything.GetXMax(), Everything.GetYMin(), Everything.GetYMax());
        STTileEdges TheRootEdges = new STTileEdges(TheRootTile);

        // Pixel of the top step, for removing tiny areas
        double TopPixelRefWidth = GetTopZoomLevelTileRefWidth() / TileWidthInPixels;

        int NumFeatures = TheLayer.GetNumFeatures();
        java.util.ArrayList<int[]> Polys = new java.util.ArrayList<int[]>(); // feature, area, root edge index
        for (int FeatureIndex = 0; FeatureIndex < NumFeatures; FeatureIndex++) {
            STRegion TheRegion = TheLayer.GetRegion(FeatureIndex);
            // Features with no region are skipped and appear in no tile.
            if (TheRegion == null) continue;
            int NumAreas = TheRegion.GetNumAreas();
            for (int AreaIndex = 0; AreaIndex < NumAreas; AreaIndex++) {
                int NumPolys = TheRegion.GetNumPolys(AreaIndex);
                for (int PolyIndex = 0; PolyIndex < NumPolys; PolyIndex++) {
                    double[][] Coordinates = TheRegion.GetCoordinatesInPoly(AreaIndex, PolyIndex);
                    // A poly needs at least two coordinates to form an edge.
                    if ((Coordinates == null) || (Coordinates[0].length < 2)) continue;

                    double[] Xs = Coordinates[0];
                    double[] Ys = Coordinates[1];
                    int NumCoordinates = Xs.length;
                    if (RemoveTinyAreas) {
                        double MinX = Xs[0], MaxX = Xs[0], MinY = Ys[0], MaxY = Ys[0];
                        for (int i = 1; i < NumCoordinates; i++) {
                            MinX = Math.min(MinX, Xs[i]);
                            MaxX = Math.max(MaxX, Xs[i]);
                            MinY = Math.min(MinY, Ys[i]);
                            MaxY = Math.max(MaxY, Ys[i]);
                        }
                        // A dropped poly gets no entry in Polys. It is left out of every tile,
                        // including the inside-polygon test below.
                        if ((MaxX - MinX < TopPixelRefWidth) && (MaxY - MinY < TopPixelRefWidth)) continue;
                    }
                    // Both ends are NONE because the root edge does not start or end on a tile
                    // side.
                    int EdgeIndex = TheRootEdges.AddEdge(Xs, Ys, NumCoordinates, STTile.TILE_SIDE.NONE, STTile.TILE_SIDE.NONE, Closed);
                    // The root edge index is kept so that each top tile can look up its clipped
                    // pieces of this poly.
                    Polys.add(new int[]{FeatureIndex, AreaIndex, EdgeIndex});
                }
            }
        }

        int NumEdges = TheRootEdges.GetNumEdges();
        int NumRows = GetNumRows();
        int NumColumns = GetNumColumns();

        // Progress counts the tiles of the top four steps below each top tile
        int MaxTiles = NumRows * NumColumns * (1 + 4 + 16 + 64);
        int CurrentTile = 0;

        for (int Row = 0; Row < NumRows; Row++) {
            for (int Column = 0; Column < NumColumns; Column++) {
                STTile TheTile = TopTiles[Row][Column];

                // These arrays are built afresh for each top tile. Entry i lists the pieces of
                // root edge i inside this tile and is empty when none falls in it.
                int[][] NewEdgeIndexArray = new int[NumEdges][];
                boolean[] NewEdgeInTiles = new boolean[NumEdges];
                for (int EdgeIndex = 0; EdgeIndex < NumEdges; EdgeIndex++) {
                    STEdgeInfo TheEdgeInfo = TheTile.ProcessEdgeInTile(TheRootEdges.GetEdge(EdgeIndex));
                    NewEdgeInTiles[EdgeIndex] = TheEdgeInfo.GetEdgeContainedInTile();
                    int NumNewEdgeIndexes = TheEdgeInfo.GetNumEdgeIndexes();
                    int[] NewEdgeIndexes = TheEdgeInfo.GetEdgeIndexes();
                    NewEdgeIndexArray[EdgeIndex] = new int[NumNewEdgeIndexes];
                    for (int j = 0; j < NumNewEdgeIndexes; j++) NewEdgeIndexArray[EdgeIndex][j] = NewEdgeIndexes[j];
                }

                for (int[] ThePoly : Polys) {
                    int RootEdgeIndex = ThePoly[2];
                    // A poly with pieces in the tile is rebuilt from them. An open polyline
                    // without pieces adds nothing to the tile.
                    if (NewEdgeIndexArray[RootEdgeIndex].length > 0) {
                        TheTile.AddPolysFromEdgeIndexes(ThePoly[0], ThePoly[1], new int[]{RootEdgeIndex}, new boolean[]{true}, NewEdgeIndexArray, NewEdgeInTiles, Closed);
                    } else if (Closed) {
                        // No edge in the tile: the tile is either inside the polygon or outside it
                        STTileEdge TheEdge = TheRootEdges.GetEdge(RootEdgeIndex);
                        if (TheTile.InsidePolygon(TheEdge.GetXs(), TheEdge.GetYs())) {
                            int TileFeatureIndex = TheTile.GetTileFeatureIndex(ThePoly[0]);
                            TheTile.GetSubarea(TileFeatureIndex).SetTileIsInsideFeature(true);
                        }
                    }
                }

                // CurrentTile carries on from tile to tile, so progress rises across the whole
                // grid.
                CurrentTile = TheTile.AddToChildTiles(0, TheProgressDialog, MaxTiles, CurrentTile);
            }
        }
    }

    //-------------------------------------------------------------------------------------
    // Painting, info and saving

    public void Paint(STView TheView, STPainter ThePainter) throws Exception {
        // Before Setup there are no tiles and nothing is painted.
        if (TopTiles != null) {
            for (int Row = 0; Row < TopTiles.length; Row++) {
                for (int Column = 0; Column < TopTiles[Row].length; Column++) {
                    TopTiles[Row][Column].Paint(TheView, ThePainter);
                }
            }
        }
    }

    public String GetInfo(STView TheView, STBounds TheBounds) throws Exception {
        String Info = "";
        if (TopTiles != null) {
            for (int Row = 0; Row < TopTiles.length; Row++) {
                for (int Column = 0; Column < TopTiles[Row].length; Column++) {
                    // The info of every top tile is joined in row order, lowest row first.
                    Info += TopTiles[Row][Column].GetInfo(TheView, TheBounds);
                }
            }
        }
        return Info;
    }

    /**
     * Writes every tile as Tiles_<zoom>/<column>/<row>.js (and .png for 8-bit rasters) under the
     * folder.
     */
    public void SaveToJSON(STProcess TheProcess, String OutputFolderPath) throws Exception {
        if (TopTiles != null) {
            // Tiles are counted first so the save can report progress against a total.
            int TotalTiles = 0;
            for (int Row = 0; Row < TopTiles.length; Row++)
                for (int Column = 0; Column < TopTiles[Row].length; Column++)
                    TotalTiles += TopTiles[Row][Column].GetNumTiles();

            int NumTiles = 0;
            for (int Row = 0; Row < TopTiles.length; Row++) {
                for (int Column = 0; Column < TopTiles[Row].length; Column++) {
                    STTile TheTile = TopTiles[Row][Column];
                    // Each call returns the running count, and the next top tile continues from
                    // it.
                    NumTiles = TheTile.SaveToJSON(OutputFolderPath, TopZoomLevel, TheTile.GetGlobalColumn(), TheTile.GetGlobalRow(), TheProcess, TotalTiles, NumTiles);
                }
            }
        }
    }

    /**
     * Writes a debugging web page (index.html in DumpFolder) with an image of each top tile, top
     * row first, each linked to the page of its children.
     */
    public void SaveTopStepWebPage() throws Exception {
        DataOutputStream TheDataStream = OpenWebPage("index.html", "Pyramid");
        try {
            TheDataStream.writeBytes("<h1>Pyramid</h1>\r\n<ul>\r\n");
            TheDataStream.writeBytes("<li>Type: " + Type + "</li>\r\n");
            TheDataStream.writeBytes("<li>Top Zoom Level: " + TopZoomLevel + "</li>\r\n");
            TheDataStream.writeBytes("<li>Columns: " + MinColumn + " to " + MaxColumn + "</li>\r\n");
            TheDataStream.writeBytes("<li>Rows: " + MinRow + " to " + MaxRow + "</li>\r\n");
            TheDataStream.writeBytes("</ul>\r\n<table border='1'>\r\n");
            if (TopTiles != null) {
                // Rows run from the last index down, so the highest row in Y is the first row of
                // the HTML table.
                for (int Row = TopTiles.length - 1; Row >= 0; Row--) {
                    TheDataStream.writeBytes("<tr>\r\n");
                    for (int Column = 0; Column < TopTiles[Row].length; Column++) {
                        TopTiles[Row][Column].DumpTableTile(TheDataStream, GetDumpStyle());
                    }
                    TheDataStream.writeBytes("</tr>\r\n");
                }
            }
            TheDataStream.writeBytes("</table>\r\n");
        } finally {
            // The finally closes the file even when a tile dump throws.
            CloseWebPage(TheDataStream);
        }

        // Child pages are written only after index.html is closed.
        if (TopTiles != null) {
            for (int Row = 0; Row < TopTiles.length; Row++)
                for (int Column = 0; Column < TopTiles[Row].length; Column++)
                    TopTiles[Row][Column].SaveTileWebPage();
        }
    }

    /**
     * Writes the web page of a tile (Tiles_<zoom>_<column>_<row>.html in DumpFolder) with its
     * four children, upper row first, and then the pages of the children. A tile without children
     * has no page.
     */
    public static void SaveTileWebPage(STTile TheTile, STTile[][] ChildTiles) throws Exception {
        if (ChildTiles != null) {
            // Example: zoom 3, column 5 and row -2 give Tiles_3_5_-2.html.
            String FileName = "Tiles_" + TheTile.GetZoomLevel() + "_" + TheTile.GetGlobalColumn() + "_" + TheTile.GetGlobalRow() + ".html";
            DataOutputStream TheDataStream = OpenWebPage(FileName, FileName);
            try {
                TheTile.WriteTileHeaderToHTML(TheDataStream);
                TheDataStream.writeBytes("<table border='1'>\r\n");
                for (int Row = 0; Row < 2; Row++) {
                    TheDataStream.writeBytes("<tr>\r\n");
                    for (int Column = 0; Column < 2; Column++) {
                        // Missing children are left out of the table and get no page.
                        if (ChildTiles[Row][Column] != null) ChildTiles[Row][Column].DumpTableTile(TheDataStream, GetDumpStyle());
                    }
                    TheDataStream.writeBytes("</tr>\r\n");
                }
                TheDataStream.writeBytes("</table>\r\n");
            } finally {
                CloseWebPage(TheDataStream);
            }
            for (int Row = 0; Row < 2; Row++)
                for (int Column = 0; Column < 2; Column++)
                    if (ChildTiles[Row][Column] != null) ChildTiles[Row][Column].SaveTileWebPage();
        }
    }

    //-------------------------------------------------------------------------------------
    // Properties

    /**
     * @return the area the top tiles cover, or the input's bounds before setup
     */
    public STBounds GetBounds() {
        // Before Setup this is the input's bounds, or null if the pyramid was never set up.
        STBounds Result = OriginalBounds;
        if (TopTiles != null) {
            double TileRefWidth = GetTopZoomLevelTileRefWidth();
            // Example: MinColumn 0, MaxRow 1, three columns, two rows and a tile width of 256 pass
            // 0, 512, 768 and -512. These are the left edge, the top edge, the width and a
            // negative height, since rows grow upward.
            Result = new STBounds(MinColumn * TileRefWidth, (MaxRow + 1) * TileRefWidth, GetNumColumns() * TileRefWidth, -GetNumRows() * TileRefWidth);
        }
        return Result;
    }

    public STBounds GetOriginalBounds() { return OriginalBounds; }

    /**
     * @return {min, max} of the raster's values over all bands, null for vectors
     */
    public double[] GetOverallMinMaxes() { return OverallMinMaxes; }

    public TYPE GetType() { return Type; }

    public STRegion.TYPE GetRegionType() { return RegionType; }

    public int GetTopZoomLevel() { return TopZoomLevel; }

    public void SetTopZoomLevel(int New, STContentBounded TheInput) throws Exception {
        // The grid moves at once. Tiles already built are kept as they are.
        TopZoomLevel = New;
        UpdateGrid(TheInput);
    }

    public double GetBaseTileRefWidth() { return BaseTileRefWidth; }

    public void SetBaseTileRefWidth(double New, STContentBounded TheInput) throws Exception {
        BaseTileRefWidth = New;
        UpdateGrid(TheInput);
    }

    /**
     * @return the width (and height) of a tile of the top step in reference units
     */
    public double GetTopZoomLevelTileRefWidth() { return BaseTileRefWidth / Math.pow(2.0, TopZoomLevel); }

    public int GetMinColumn() { return MinColumn; }
    public int GetMaxColumn() { return MaxColumn; }
    /**
     * Example: columns 2 to 4 give 3. The defaults 0 and -1 give 0.
     */
    public int GetNumColumns() { return MaxColumn - MinColumn + 1; }
    public int GetMinRow() { return MinRow; }
    public int GetMaxRow() { return MaxRow; }
    public int GetNumRows() { return MaxRow - MinRow + 1; }

    public int GetTileWidthInPixels() { return TileWidthInPixels; }
    /**
     * The grid does not depend on this, so nothing is recomputed.
     */
    public void SetTileWidthInPixels(int New) { TileWidthInPixels = New; }

    public int GetMaxSteps() { return MaxSteps; }
    public void SetMaxSteps(int New) { MaxSteps = New; }

    public double GetToleranceFactor() { return ToleranceFactor; }
    public void SetToleranceFactor(double New) { ToleranceFactor = New; }

    public boolean GetCreateAllTiles() { return CreateAllTiles; }
    public void SetCreateAllTiles(boolean New) { CreateAllTiles = New; }

    public void SetRemoveTinyAreas(boolean New) { RemoveTinyAreas = New; }

    public boolean GetDrawBounds() { return DrawBounds; }
    public void SetDrawBounds(boolean New) { DrawBounds = New; }

    public boolean GetPaintLocation() { return PaintLocation; }
    public void SetPaintLocation(boolean New) { PaintLocation = New; }

    public STPyramid() {
    }
}
