package com.ZalviVik.SRS;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;
import com.vividsolutions.jts.geom.Geometry;

import java.awt.Color;

/**
 * All results live in instance fields that Process rebuilds, so an instance handles one projection
 * at a time. Settings made through the setters apply on the next Process call. When the projector
 * has a destination, Process overwrites any origin set through SetPointOfOrigin.
 */
public class STProjectionBoundsFinder extends STProcess
  {//public class STProjectionBoundsFinder
  /**
   * Per-point state of the growing outline. UNKNOWN means not yet examined. OK means the point is
   * currently an outline vertex. INSIDE marks the origin and every vertex that MovePoint replaced.
   * INSERTSECTS comes from an overlap, a crossing or an exception in a geometry test.
   * BEYOND_TOLERANCE comes from a distortion test, and UpdateColumnCell also gives it to a
   * sideways point for any rejection.
   */
  public enum STATUS
    {//public enum Status
    UNKNOWN     (false),
    OK          (true),
    INSIDE      (true),
    INSERTSECTS (false),
    BEYOND_TOLERANCE(false);

    STATUS (boolean NewValid)
    {    }

    /**
     * Only OK and INSIDE count as valid; the layer builders and grid folders further down test the
     * same pair inline.
     */
    public static boolean IsValid (STATUS Test)
      {//public static bool IsValid
      boolean Result = false;
      if ((Test == OK) || (Test == INSIDE))
        Result = true;
      return Result;
      }//public static bool IsValid
    }//public enum Status

  //INPUT VALUES
  private double              CellWidth        = 2; //IN DEGREES
  /**
   * Static, so the value is shared by every instance. GetNumColumns1T divides it by CellWidth, so
   * 360 / 2 gives 180 columns of cells.
   */
  private static double         WidthInDegrees   = 360;  //IN DEGREES
  /**
   * Also static. It sets the row count, 180 / 2 = 90, and ComputeBounds uses it for the number of
   * growth passes.
   */
  private static double         HeightInDegrees  = 180;  //IN DEGREES
  /**
   * ComputeBounds converts the origin to a 3T cell by integer truncation, so an origin that is not
   * on a multiple of CellWidth lands on the lower-indexed cell: longitude 1 gives column 270
   * (longitude 0) and latitude 1 gives row 134 (latitude 2).
   */
  private double             LatitudeOfOrigin   = 0;  //IN DEGREES
  private double         LongitudeOfOrigin  = 0;  //IN DEGREES
  /**
   * Distance factors multiply the true great-arc length of a cell edge. An edge passes when its
   * projected length is above Min times that length and at most Max times it, so with 0 and 5 a
   * true 200000 m edge may project to anything from just above 0 up to 1000000.
   */
  private boolean         UseDistanceFactors  = true;
  private double         MinDistanceFactor   = 0;
  private double         MaxDistanceFactor   = 5;
  /**
   * Area factors work the same way against the true area of the cell band: the projected area must
   * be above Min times it and at most Max times it.
   */
  private boolean         UseAreaFactors    = true;
  private double         MinAreaFactor     = 0;
  private double         MaxAreaFactor     = 5;
  private boolean         UseConformalFactors = true;
  /**
   * Largest allowed difference, in degrees, between any corner angle of a projected cell and a
   * right angle.
   */
  private double         MaxConformalFactor  = 45;
  /**
   * When set, a candidate point whose projected position lies inside the current outline is
   * rejected.
   */
  private boolean         NoOverlappingPoints = true;
  /**
   * When set, a candidate edge that crosses an existing outline edge is rejected.
   */
  private boolean         NoIntersections     = true;
  /**
   * True east-west length of one cell at each 1T row's latitude, from row 0 at the north pole
   * southward. ComputeBounds fills it.
   */
  private double[]        OriginalCellWidths    = null;
  /**
   * True north-south length of one cell, taken along a meridian from the equator.
   */
  private double        OriginalCellHeight    = 0;
  /**
   * True area of the band between 1T rows i and i+1, one entry fewer than the rows.
   */
  private double[]        OriginalCellAreas = null;

  //OUTPUT VALUES
  private boolean         Initialized  = false;
  private int           NumRows;
  private int           NumColumns;
  /**
   * Three copies of the grid in each direction: 540 by 270 cells with the defaults.
   */
  private int           NumColumns3T;
  private int           NumRows3T;
  private int           MiddleColumn3T;
  private int           MiddleRow3T;
  /**
   * The middle band of 3T rows and columns maps straight onto the 1T grid; outside it, rows are
   * mirrored past the poles and columns repeat.
   */
  private int           StartMiddleRow;
  private int           EndMiddleRow;
  private int           StartMiddleColumn;
  private int           EndMiddleColumn;

  //DATA GRIDS
  private double[][]    ProjectedXs1T     = null;  //2 DEGREE SPACINGS
  /**
   * Projected coordinates of the 1T grid points, indexed [row][column], with row 0 at 90 N and
   * column 0 at -180.
   */
  private double[][]    ProjectedYs1T     = null;  //2 DEGREE SPACINGS
  /**
   * Projected coordinates over the 3T grid. Entry [r][c] holds the 1T point that the two mapping
   * functions give for (r, c), so one projected point appears at several 3T cells.
   */
  private double[][]    ProjectedXs3T     = null;  //2 DEGREE SPACINGS
  private double[][]    ProjectedYs3T     = null;  //2 DEGREE SPACINGS

  /**
   * Status per geographic point. A point can occur at several 3T cells, so this grid holds the
   * last status written through any of its copies, while TheStatuses3T keeps each copy apart.
   */
  private STATUS[][]     TheStatuses1T       = null;
  private STATUS[][]     TheStatuses3T       = null;
  /**
   * Outline vertex index of each 3T cell, or -1. InsertPoint shifts these values so they stay in
   * step with the vertex arrays.
   */
  private int[][]         PolygonIndexesT3    = null;

  /**
   * The outline is held as parallel arrays in vertex order: projected X and Y, and the 3T row and
   * column of each vertex. Only the first NumPolygonPoints entries are used. ComputeBounds sizes
   * the arrays for 10000 vertices and nothing enlarges them.
   */
  private int           NumPolygonPoints  = 0;
  private double[]        ProjectedPolygonXs= null;
  private double[]        ProjectedPolygonYs= null;
  private int[]           PolygonColumn3T     = null;
  private int[]           PolygonRow3T        = null;

  /**
   * The 1T point grid after projection. ComputeBounds reads the projected coordinates back from
   * it.
   */
  private STLayerPoint        TheProjectedPointLayer  = null;
  /**
   * The outline in unfolded longitude and latitude, which may run beyond ±180 and ±90.
   */
  private STRegions           ExtendedGeographicBounds  = null;
  private STLayerRegions      TheGeographicBoundsLayer  = null;

  private STProjector             TheProjector    = null;
  /**
   * Caches built on first request from the finished outline; Reset clears them.
   */
  private STProjectionGrid        TheProjectionGrid = null;
  private STProjectionToGeographicGrid TheProjectionToGeographicGrid = null;

  /**
   * Clears results and caches so Process starts fresh. Clearing Initialized makes the next
   * Initialize recompute the grid sizes from the current CellWidth. Settings and the Original*
   * arrays are kept; ComputeBounds rebuilds the Original* arrays.
   */
  private void Reset()
    {//private void Reset
    Initialized         = false;
    ProjectedXs1T       = null;
    ProjectedYs1T       = null;
    ProjectedXs3T       = null;
    ProjectedYs3T       = null;

    TheStatuses1T       = null;
    TheStatuses3T       = null;
    PolygonIndexesT3    = null;

    NumPolygonPoints    = 0;
    ProjectedPolygonXs  = null;
    ProjectedPolygonYs  = null;
    PolygonColumn3T     = null;
    PolygonRow3T        = null;

    TheProjectedPointLayer  = null;
    ExtendedGeographicBounds= null;
    TheGeographicBoundsLayer= null;

    TheProjectionGrid   = null;
    TheProjectionToGeographicGrid = null;
    }//private void Reset

  /**
   * Derives the grid dimensions once per Reset. With CellWidth 2 this gives 180 by 90 cells and
   * 540 by 270 in the 3T grid, with MiddleColumn3T 271 and MiddleRow3T 135. The middle rows are
   * then 90..180 and the middle columns 180..360. The +1 on MiddleColumn3T and the -1 on both
   * column ends cancel, leaving 180 columns either side of 3T column 270, which is longitude 0.
   */
  private void Initialize()
    {//private void Initialize
    if (!Initialized)
      {//if (!initialized)
      Initialized         = true;
      NumColumns          = GetNumColumns1T();
      NumRows             = GetNumRows1T();
      NumColumns3T        = NumColumns * 3;
      NumRows3T           = NumRows * 3;
      MiddleColumn3T      = (NumColumns3T / 2) + 1;
      MiddleRow3T         = NumRows3T / 2;
      StartMiddleRow      = MiddleRow3T - (NumRows / 2);
      EndMiddleRow        = MiddleRow3T + (NumRows / 2);
      StartMiddleColumn   = MiddleColumn3T - (NumColumns / 2) - 1;
      EndMiddleColumn     = MiddleColumn3T + (NumColumns / 2) - 1;
      }//if (!initialized)
    }//private void Initialize

  /**
   * Builds the 3T grids from the 1T ones, so SetupProjected1T must run first. Every cell starts as
   * UNKNOWN with vertex index -1 and then takes the projected coordinates of its 1T point.
   */
  private void SetupProjected3T() throws Exception
    {//private void SetupProjected3T
    int Row3T;       int Column3T;
    int Index = 0;
		// Grids hold cell corners, so each dimension has one more entry than there are cells: 271
		// by 541 with the defaults.
		PolygonIndexesT3 = new int[ NumRows3T + 1 ][ NumColumns3T + 1 ];
		TheStatuses3T     = new STATUS[ NumRows3T + 1 ][ NumColumns3T + 1 ];
		for (int y = 0; y <= NumRows3T; y++)
			{//basic loop
			for (int x = 0; x <= NumColumns3T; x++)
				{//basic loop
				PolygonIndexesT3[ y ][ x ] = -1;
				TheStatuses3T[ y ][ x ] = STATUS.UNKNOWN;
				Index++;
				}//basic loop
			}//basic loop
    ProjectedXs3T = new double[ NumRows3T + 1 ][ NumColumns3T + 1 ];
    ProjectedYs3T = new double[ NumRows3T + 1 ][ NumColumns3T + 1 ];

    for (Row3T = 0; Row3T <= NumRows3T; Row3T++)
      {//basic loop
      for (Column3T = 0; Column3T <= NumColumns3T; Column3T++)
        {//basic loop
        int Tile1Column = GetColumn1TFrom3T(Row3T, Column3T);
        int Tile1Row = GetRow1TFrom3T (Row3T, Column3T);
        if ((Tile1Column != -1) && (Tile1Row != -1))
          {//valid tile
          try
            {//try
            ProjectedXs3T[ Row3T ][ Column3T ] = ProjectedXs1T[ Tile1Row ][ Tile1Column ];
            ProjectedYs3T[ Row3T ][ Column3T ] = ProjectedYs1T[ Tile1Row ][ Tile1Column ];
            }//try
          catch (Exception E)
            {//catch
            int DebugStop = 12;
            }//catch
          }//valid tile
        }//basic loop
      }//basic loop
    }//private void SetupProjected3T

  /**
   * Reads the projected X and Y columns of the layer into [row][column] arrays. It uses row-major
   * order, the order GetGeographicPointGrid wrote, so table index y * (NumColumns + 1) + x is row
   * y, column x. With the defaults, index 182 is row 1, column 1 (88 N, 178 W). The table must
   * hold at least (NumRows + 1) * (NumColumns + 1) entries.
   */
  private void SetupProjected1T (STLayerPoint TheLayer)
    {//private void SetupProjected1T
    STTable     TheTable = TheLayer.GetTable();
    STColumn XColumn = TheTable.GetColumn( TheLayer.GetXIndex());
    STColumn YColumn = TheTable.GetColumn (TheLayer.GetYIndex()) ;
    double[]  Xs = XColumn.GetDoubleArray();
    double[]  Ys = YColumn.GetDoubleArray();

    ProjectedXs1T = new double[ NumRows + 1 ][ NumColumns + 1 ];
    ProjectedYs1T = new double[ NumRows + 1 ][ NumColumns + 1 ];
    TheStatuses1T = new STATUS[ NumRows + 1 ][ NumColumns + 1 ];
    int Index = 0;
    for (int y = 0; y <= NumRows; y++)
      {//basic loop
      for (int x = 0; x <= NumColumns; x++)
        {//basic loop
        ProjectedXs1T[ y ][ x ] = Xs[ Index ];
        ProjectedYs1T[ y ][ x ] = Ys[ Index ];
        TheStatuses1T[ y ][ x ] = STATUS.UNKNOWN;
        Index++;
        }//basic loop
      }//basic loop
    }//private void SetupProjected1T

  private double GetDistance (double X1, double Y1, double X2, double Y2)
    {//private double GetDistance
    double        DeltaX;        double DeltaY;        double Distance;

    DeltaX              = X2 - X1;
    DeltaY              = Y2 - Y1;
    Distance            = Math.sqrt((DeltaX * DeltaX) + (DeltaY * DeltaY));
    return Distance;
    }//private double GetDistance

  /**
   * Longitude of a 1T column. For columns 0..NumColumns it stays within -180..180, neither branch
   * applies, and with CellWidth 2 column 45 gives -90 and column 180 gives 180.
   */
  private double GetGeographicXFor1Tile (int Column1Tile)
    {//private double GetGeographicX
    double        X;
    X = -180 + (Column1Tile * CellWidth);
    if (X < -180)
      X = -360 - X;
    if (X > 180)
      X = 360 - X;
    return X;
    }//private double GetGeographicX

  /**
   * Latitude of a 1T row, stepping CellWidth southward from 90, so rows and columns share one
   * spacing in degrees. With the defaults, row 45 gives 0 and row 90 gives -90.
   */
  private double GetGeographicYFor1Tile (int Row1Tile)
    {//private double GetGeographicY
    double        Y;
    Y = 90 - (Row1Tile * CellWidth);
    if (Y < -90)
      Y = -180 - Y;
    if (Y > 90)
      Y = 180 - Y;
    return Y;
    }//private double GetGeographicY

  /**
   * Unfolded longitude of a 3T column, centred so the middle of the 3T grid is 0. With the
   * defaults, column 180 gives -180, 360 gives 180 and 0 gives -540.
   */
  private double GetExtendedGeographicXFor3T(int Column3T)
    {//private double GetExtendedGeographicX
    double        X;
    X = (Column3T * CellWidth) - ((NumColumns3T / 2) * CellWidth);
    return X;
    }//private double GetExtendedGeographicX

  /**
   * Unfolded latitude of a 3T row. With the defaults, row 90 gives 90, 180 gives -90 and 0 gives
   * 270; values past ±90 lie in the mirrored bands.
   */
  private double GetExtendedGeographicYFor3T(int Row3T)
    {//private double GetExtendedGeographicY
    double        Y;
    Y = -(Row3T * CellWidth) + ((NumRows3T / 2) * CellWidth);
    return Y;
    }//private double GetExtendedGeographicY

  /**
   * Writes one status to the 3T cell and to its 1T point so the two grids agree.
   */
  private void SetStatus(int Row3T, int Column3T, STATUS NewStatus)
    {//private void SetStatus
    int Column1Tile = GetColumn1TFrom3T(Row3T, Column3T);
    int Row1Tile = GetRow1TFrom3T (Row3T, Column3T);
    TheStatuses1T[ Row1Tile ][ Column1Tile ] = NewStatus;
    TheStatuses3T[ Row3T ][ Column3T ] = NewStatus;
    }//private void SetStatus

  /**
   * Puts a 3T cell into vertex slot Index. It copies the cell's projected coordinates, records its
   * row and column, points PolygonIndexesT3 at the slot and marks the cell OK at both scales.
   */
  private void SetPoint(int Row3T, int Column3T, int Index) throws Exception
    {//private void SetPoint
    try
      {//try
      ProjectedPolygonXs[ Index ] = ProjectedXs3T[ Row3T ][ Column3T ];
      ProjectedPolygonYs[ Index ] = ProjectedYs3T[ Row3T ][ Column3T ];
      }//try
    catch (Exception E)
      {//catch

      throw(E);
      }//catch
    PolygonColumn3T[ Index ] = Column3T;
    PolygonRow3T[ Index ] = Row3T;
    PolygonIndexesT3[ Row3T ][ Column3T ] = Index;
    int Column1Tile = GetColumn1TFrom3T(Row3T, Column3T);
    int Row1Tile = GetRow1TFrom3T (Row3T, Column3T);
    TheStatuses1T[ Row1Tile ][ Column1Tile ] = STATUS.OK;
    TheStatuses3T[ Row3T ][ Column3T ] = STATUS.OK;
    }//private void SetPoint

  /**
   * Appends the cell as a new last vertex.
   */
  private void AddPoint(int Row3T, int Column3T) throws Exception
    {//private void AddPoint
    SetPoint(Row3T, Column3T, NumPolygonPoints);
    NumPolygonPoints++;
    }//private void AddPoint

  /**
   * Replaces the vertex in slot Index with another cell. The vertex count is unchanged, so one
   * corner of the outline steps to a new place.
   */
  private void MovePoint(int Index, int Row3T, int Column3T) throws Exception
    {//private void MovePoint
    SetPoint( Row3T, Column3T, Index);
    }//private void MovePoint

  /**
   * Inserts a vertex before the one now at Index. It first raises every stored vertex index at or
   * above Index across the whole 3T table, then shifts the vertex arrays up one slot from the end,
   * and then writes the new cell into the freed slot. With 8 vertices, inserting at 3 moves
   * entries 3..7 to 4..8 and leaves 9 vertices.
   */
  private void InsertPoint(int Index, int Row3T, int Column3T) throws Exception
    {//private void InsertPoint
    for (int i = 0; i < PolygonIndexesT3.length; i++)
      {//basic loop
      for (int j = 0; j < PolygonIndexesT3[ i ].length; j++)
        {//basic loop
        if (PolygonIndexesT3[ i ][ j ] >= Index)
          PolygonIndexesT3[ i ][ j ]++;
        }//basic loop
      }//basic loop

    // Copies from the top down so each entry is moved before it is overwritten. Slot
    // NumPolygonPoints must exist within the 10000 capacity.
    for (int i = NumPolygonPoints; i > Index; i--)
      {//basic loop
      try
        {//try
        ProjectedPolygonXs[ i ] = ProjectedPolygonXs[ i - 1 ];
        ProjectedPolygonYs[ i ] = ProjectedPolygonYs[ i - 1 ];

        PolygonRow3T[i] = PolygonRow3T[i-1] ;
        PolygonColumn3T[i] = PolygonColumn3T[ i - 1];
        }//try
      catch (Exception E)
        {//catch
        throw(E);
        }//catch
      }//basic loop
    NumPolygonPoints++;
    SetPoint(Row3T, Column3T, Index);
    }//private void InsertPoint

  /**
   * Measures how far the projected quadrilateral Current, Previous, AbovePrevious, AboveCurrent is
   * from a rectangle. It takes the angle at each corner in turn around that ring and returns the
   * largest difference from 90 degrees. A square gives 0; a parallelogram with 60 and 120 degree
   * corners gives 30.
   */
  private double GetMaxDistortionAngle(double CurrentX, double CurrentY, double PreviousX, double PreviousY, double AbovePreviousX, double AbovePreviousY, double AboveCurrentX, double AboveCurrentY)
    {//private double GetMaxDistortionAngle
    double Angle1;
    double Angle2;
    double Angle3;
    double Angle4;

    Angle1 = STGeometryUtil.FindVertexAngle(AboveCurrentX, AboveCurrentY, CurrentX, CurrentY, PreviousX, PreviousY, true);
    Angle2 = STGeometryUtil.FindVertexAngle(CurrentX, CurrentY, PreviousX, PreviousY, AbovePreviousX, AbovePreviousY, true);
    Angle3 = STGeometryUtil.FindVertexAngle(PreviousX, PreviousY, AbovePreviousX, AbovePreviousY, AboveCurrentX, AboveCurrentY, true);
    Angle4 = STGeometryUtil.FindVertexAngle(AbovePreviousX, AbovePreviousY, AboveCurrentX, AboveCurrentY, CurrentX, CurrentY, true);

    // Readings over 180 are folded back so each corner is measured as the smaller angle; 300
    // becomes 60.
    if (Angle1 > 180)
      Angle1 = 360 - Angle1;
    if (Angle2 > 180)
      Angle2 = 360 - Angle2;
    if (Angle3 > 180)
      Angle3 = 360 - Angle3;
    if (Angle4 > 180)
      Angle4 = 360 - Angle4;

    Angle1 = Math.abs(Angle1);
    Angle2 = Math.abs(Angle2);
    Angle3 = Math.abs(Angle3);
    Angle4 = Math.abs(Angle4);

    if ((Angle1 > 180) || (Angle2 > 180) || (Angle3 > 180) || (Angle4 > 180))
      {//debug
      int DebugStop = 12;
      }//debug

    // Distance from a right angle: 90 gives 0, and both 45 and 135 give 45.
    Angle1 = Math.abs(Angle1 - 90);
    Angle2 = Math.abs(Angle2 - 90);
    Angle3 = Math.abs(Angle3 - 90);
    Angle4 = Math.abs(Angle4 - 90);

    double MaxAngleDistortion = Angle1;
    if (Angle2 > MaxAngleDistortion)
      MaxAngleDistortion = Angle2;
    if (Angle3 > MaxAngleDistortion)
      MaxAngleDistortion = Angle3;
    if (Angle4 > MaxAngleDistortion)
      MaxAngleDistortion = Angle4;
    return MaxAngleDistortion;
    }//private double GetMaxDistortionAngle

  /**
   * Tests the projected cell between an outline point and its diagonal neighbour at (row +
   * YDirection, column + XDirection). The four corners are the existing point, its horizontal
   * neighbour (Previous), the diagonal point and its vertical neighbour. The distance test runs on
   * all four edges, then the area test, then the corner-angle test. Each later test runs only
   * while the result is still OK, and an exception in the area or angle test gives INSERTSECTS.
   */
  private STATUS GetTwoPointTolerance(int ExistingRow3T, int ExistingColumn3T, int XDirection, int YDirection) throws Exception
    {//private STATUS GetTwoPointTolerance
    STATUS Result = STATUS.OK;

    double CurrentX = ProjectedXs3T[ ExistingRow3T ][ ExistingColumn3T];
    double CurrentY = ProjectedYs3T[ExistingRow3T ][ ExistingColumn3T];
    double PreviousX = ProjectedXs3T[ ExistingRow3T ][ ExistingColumn3T + XDirection];
    double PreviousY = ProjectedYs3T[ ExistingRow3T][ ExistingColumn3T + XDirection];
    double AbovePreviousX = ProjectedXs3T[ ExistingRow3T + YDirection][ ExistingColumn3T + XDirection];
    double AbovePreviousY = ProjectedYs3T[ ExistingRow3T + YDirection][ ExistingColumn3T + XDirection];
    double AboveCurrentX = ProjectedXs3T[ ExistingRow3T + YDirection][ ExistingColumn3T];
    double AboveCurrentY = ProjectedYs3T[ ExistingRow3T + YDirection][ ExistingColumn3T];

    int     ColumnIndex = ExistingColumn3T;
    if (XDirection < 0)
      ColumnIndex = ExistingColumn3T - 1;
    // RowIndex is the 1T row of the cell's northern edge, which is how OriginalCellWidths and
    // OriginalCellAreas are indexed. From 3T row 135 (the equator), moving up uses row 134, which
    // is 1T row 44 at latitude 2, and OriginalCellAreas[44] is the band from 2 to 0. Moving down
    // uses row 45.
    int     RowIndex = GetRow1TFrom3T(ExistingRow3T, 0);
    if (YDirection < 0)
      RowIndex = GetRow1TFrom3T(ExistingRow3T - 1, 0);
    double        Distance;       double AboveDistance;     double BetweenDistance;    double BetweenDistance2;
    double        MinHozitinalDistance;       double MaxHozitinalDistance;       double MinVerticalDistance;       double MaxVerticalDistance;

    // Distance and AboveDistance are the two east-west edges and the Between distances are the two
    // north-south edges. Both east-west edges are compared with the width at RowIndex's latitude.
    Distance = GetDistance(CurrentX, CurrentY, PreviousX, PreviousY);
    AboveDistance = GetDistance(AboveCurrentX, AboveCurrentY, AbovePreviousX, AbovePreviousY);
    BetweenDistance = GetDistance(CurrentX, CurrentY, AboveCurrentX, AboveCurrentY);
    BetweenDistance2 = GetDistance(PreviousX, PreviousY, AbovePreviousX, AbovePreviousY);

    if (UseDistanceFactors)
      {
      MinHozitinalDistance = OriginalCellWidths[ RowIndex ] * MinDistanceFactor;
      MaxHozitinalDistance = OriginalCellWidths [ RowIndex ] * MaxDistanceFactor;
      MinVerticalDistance = OriginalCellHeight * MinDistanceFactor;
      MaxVerticalDistance = OriginalCellHeight * MaxDistanceFactor;

      // With MinDistanceFactor 0 the <= tests still reject an edge of length exactly 0, where two
      // corners project onto the same spot.
      if (Distance <= MinHozitinalDistance)
        Result = STATUS.BEYOND_TOLERANCE;
      if (Distance > MaxHozitinalDistance)
        Result = STATUS.BEYOND_TOLERANCE;
      if (AboveDistance <= MinHozitinalDistance)
        Result = STATUS.BEYOND_TOLERANCE;
      if (AboveDistance > MaxHozitinalDistance)
        Result = STATUS.BEYOND_TOLERANCE;
      if ((BetweenDistance <= MinVerticalDistance) || (BetweenDistance > MaxVerticalDistance))
        Result = STATUS.BEYOND_TOLERANCE;
      if ((BetweenDistance2 <= MinVerticalDistance) || (BetweenDistance2 > MaxVerticalDistance))
        Result = STATUS.BEYOND_TOLERANCE;
      }

    // Skipped once an earlier test has failed, so a failing cell keeps the first reason found.
    if ((Result == STATUS.OK) && (UseAreaFactors))
      {//use area factors
      double Area;        double OriginalArea;         double MinArea;         double MaxArea;

      try
        {//try
        // Corners listed around the cell rather than across it, so FindArea gets a simple ring.
        double[] Xs = {CurrentX, PreviousX, AbovePreviousX, AboveCurrentX};
        double[] Ys = {CurrentY, PreviousY, AbovePreviousY, AboveCurrentY};
        Area = STGeometryUtil.FindArea(Xs, Ys, 4);

        OriginalArea = OriginalCellAreas[ RowIndex ];
        MinArea = OriginalArea * MinAreaFactor;
        MaxArea = OriginalArea * MaxAreaFactor;
        // With MinAreaFactor 0 a cell with area 0 or below is rejected.
        if ((Area <= MinArea) || (Area > MaxArea))
          Result = STATUS.BEYOND_TOLERANCE;
        }//try
      catch (Exception E)
        {//catch
        Result = STATUS.INSERTSECTS;
        }//catch
      }//use area factors

    // An angle deviation above MaxConformalFactor, 45 by default, rejects the cell.
    if ((Result == STATUS.OK) && (UseConformalFactors))
      {//check angles
        try
          {//try
          double MaxAngleDistortion = GetMaxDistortionAngle(CurrentX, CurrentY, PreviousX, PreviousY, AbovePreviousX, AbovePreviousY, AboveCurrentX, AboveCurrentY);
          if (MaxAngleDistortion > MaxConformalFactor)
            Result = STATUS.BEYOND_TOLERANCE;
          }//try
        catch (Exception E)
          {//catch
          Result = STATUS.INSERTSECTS;
          }//catch
      }//check angles
    return Result ;
    }//private STATUS GetTwoPointTolerance

  /**
   * Tests whether the projected position of a 3T cell lies inside the current outline, using all
   * NumPolygonPoints vertices.
   */
  private boolean InsidePolygon(int PointRow3x3Tile, int PointColumn3x3Tile) throws Exception
    {//private boolean InsidePolygon
    double CurrentX = ProjectedXs3T[PointRow3x3Tile][ PointColumn3x3Tile];
    double CurrentY = ProjectedYs3T[PointRow3x3Tile][ PointColumn3x3Tile];

    boolean Result = STGeometryUtil.InsideAPolygon(CurrentX, CurrentY, ProjectedPolygonXs, ProjectedPolygonYs, NumPolygonPoints);
    if (Result)
      {
      int DebugStop = 12;
  	  }
    return Result;
    }//private boolean InsidePolygon

  /**
   * Checks the projected segment between two 3T cells against every outline edge. Edges that share
   * an endpoint with the segment are skipped, compared by exact coordinates, so a segment that
   * merely meets an outline vertex does not count as crossing. Exact comparison matches because
   * vertex coordinates are copied from the same 3T arrays. Any other edge for which
   * FindLineSegmentIntersection returns non-null makes the result true.
   */
  private boolean IntersectsPolygon(int PointRow13x3Tile, int PointColumn13x3Tile, int PointRow23x3Tile, int PointColumn23x3Tile) throws Exception
    {//private boolean IntersectsPolygon
    boolean Result = false;

    double X1 = ProjectedXs3T[PointRow13x3Tile][ PointColumn13x3Tile];
    double Y1 = ProjectedYs3T[PointRow13x3Tile][ PointColumn13x3Tile];
    double X2 = ProjectedXs3T[PointRow23x3Tile][ PointColumn23x3Tile];
    double Y2 = ProjectedYs3T[PointRow23x3Tile][ PointColumn23x3Tile];

    if (((PointRow13x3Tile == 14) && (PointColumn13x3Tile == 8)) && (PointRow23x3Tile == 13) && (PointColumn23x3Tile == 8))
      {
      int DebugStop = 12;
      }

    int     NextIndex;      double PolygonX1;       double PolygonY1;       double[]      Temp;
    double PolygonX2;       double PolygonY2;

    int i = 0;
    while (i < NumPolygonPoints)
      {//basic loop
      NextIndex = i + 1;
      // The last vertex pairs with the first, so the closing edge is checked too.
      if (NextIndex == NumPolygonPoints)
        NextIndex = 0;
      PolygonX1 = ProjectedPolygonXs[ i ];
      PolygonY1 = ProjectedPolygonYs[ i ];
      PolygonX2 = ProjectedPolygonXs[ NextIndex ];
      PolygonY2 = ProjectedPolygonYs[ NextIndex ];
      if ((X1 == PolygonX1) && (Y1 == PolygonY1))
        {//vertex cooincides
        }//vertex cooincides
      else
        {//nope
        if ((X1 == PolygonX2) && (Y1 == PolygonY2))
          {//vertex cooincides
          }//vertex cooincides
        else
          {//nope
          if ((X2 == PolygonX1) && (Y2 == PolygonY1))
            {//vertex cooincides
            }//vertex cooincides
          else
            {//nope
            if ((X2 == PolygonX2) && (Y2 == PolygonY2))
              {//vertex cooincides
              }//vertex cooincides
            else
              {//really intersects?
              Temp = STGeometryUtil.FindLineSegmentIntersection(X1, Y1, X2, Y2, PolygonX1, PolygonY1, PolygonX2, PolygonY2);
              if (Temp != null)
                Result = true;
              }//really intersects?
            }//nope
          }//nope
        }//nope
      i++;
      }//basic loop

    if (Result)
      {
      int DebugStop = 12;
      }
    return Result;
    }//private boolean IntersectsPolygon

  /**
   * Classifies a 3T column for GetColumn1TFrom3T. In the middle band of rows it returns -1, 0 or 1
   * for left of, within or right of StartMiddleColumn..EndMiddleColumn. In the mirrored bands it
   * splits at MiddleColumn3T into -2 or -1 and 1 or 2; with the defaults the outer strips begin
   * below column 90 and above column 450.
   */
  private int InVerticalStrip(int HorizointalStrip, int Column3T)
    {//private int InVerticalStrip
    int TheStrip = 0;

    if (HorizointalStrip == 0)
      {//Horizontal strip = 1 (inside)
      if (Column3T < StartMiddleColumn)
        TheStrip = -1;
      else
        {//in x
        if (Column3T > EndMiddleColumn)
          TheStrip = 1;
        }//in x
      }//Horizontal strip = 1 (inside)
    else
      {//left or right
      if (Column3T < MiddleColumn3T)
        {//left
        int LeftColumnStart = MiddleColumn3T - NumColumns - 1;
        if (Column3T < LeftColumnStart)
          TheStrip = -2;
        else
          TheStrip = -1;
        }//left
      else
        {//right
        int RightColumnEnd = MiddleColumn3T + NumColumns - 1;
        if (Column3T > RightColumnEnd)
          TheStrip = 2;
        else
          TheStrip = 1;
        }//right
      }//left or right
    return TheStrip;
    }//private int InVerticalStrip

  /**
   * Returns -1 above StartMiddleRow, 1 below EndMiddleRow and 0 for the middle band including both
   * pole rows; with the defaults rows 90..180 give 0.
   */
  private int InHorizointalStrip(int Row3T)
    {//private int InHorizointalStrip
    int TheStrip = 0;
    if (Row3T < StartMiddleRow)
      TheStrip = -1;
    else
      {//in y
      if (Row3T > EndMiddleRow)
        TheStrip = 1;
      }//in y
    return TheStrip;
    }//private int InHorizointalStrip

  /**
   * Folds a 3T row onto a 1T row. The modulus uses NumRows + 1 because the 1T grid has a row at
   * each pole. The column argument is not used.
   */
  private int GetRow1TFrom3T(int Row3T, int Column3T)
    {//private int GetRow1TFrom3T
    int Tile1Row = -1;
    int TheHorizontalStrip = InHorizointalStrip(Row3T);
    // Mirrored past the north pole: row 89, at unfolded latitude 92, gives 1T row 1 (88 N).
    if (TheHorizontalStrip == -1)
      Tile1Row = NumRows - (Row3T % (NumRows + 1));
    else
      {//y in
      // Middle band, shifted by one: row 90 gives 0 (90 N) and row 180 gives 90 (90 S).
      if (TheHorizontalStrip == 0)
        Tile1Row = ((Row3T + 1) % (NumRows + 1));
      else
        {//strip 1
        // Mirrored past the south pole: row 181, at unfolded latitude -92, gives 1T row 89 (88 S).
        Tile1Row = NumRows - ((Row3T + 2) % (NumRows + 1));
        }//strip 1
      }//y in
    return Tile1Row;
    }//private int GetRow1TFrom3T

  /**
   * Folds a 3T column onto a 1T column for the given row.
   */
  private int GetColumn1TFrom3T(int Row3T, int Column3T)
    {//private int GetColumn1TFrom3T
    int Tile1Column = -1;
    int TheHorizontalStrip = InHorizointalStrip(Row3T);
    int TheVerticalStrip = InVerticalStrip(TheHorizontalStrip, Column3T);

    // In the middle band the three copies sit side by side. The 1T grid has columns at both -180
    // and 180, so the second and third copies skip one and two columns before the modulus. With
    // the defaults, column 179 gives 179 (178), 180 gives 0 (-180), 360 gives 180 and 361 gives 1
    // (-178).
    if (TheHorizontalStrip == 0)
      {//valid column
      if (Column3T < StartMiddleColumn)
        Tile1Column = Column3T  % (NumColumns + 1);
      else
        {//middle
        if (Column3T <= EndMiddleColumn)
          Column3T++;
        else
          Column3T += 2;
        Tile1Column = Column3T  % (NumColumns + 1);
        }//middle
      }//valid column
    else
      {//outside column
      // Past a pole the longitude turns half way round, which the subtraction of NumColumns / 2
      // does. With the defaults, column 180 (unfolded -180) gives 1T column 90 (longitude 0), and
      // column 271 (unfolded 2) gives column 1 (-178).
      switch (TheVerticalStrip)
        {//vertical strip
        case 1:
          {//column = strip 1
          Tile1Column = (Column3T + 1) % (NumColumns + 1) - (NumColumns/2);
          if (Tile1Column < 0)
            Tile1Column += NumColumns + 1;
          break;
          }//column = strip 1
        case 2:
          {//column = strip 2
          Tile1Column = (Column3T + 2) % (NumColumns + 1) - (NumColumns/2);
          if (Tile1Column < 0)
            Tile1Column += NumColumns + 1;
          break;
          }//column = strip 2
        case -1:
          {//column = strip -1
          Tile1Column = (Column3T) % (NumColumns + 1) - (NumColumns/2);
          if (Tile1Column < 0)
            Tile1Column += NumColumns + 1;
          break;
          }//column = strip -1
        case -2:
          {//column = strip -2
          Tile1Column = (Column3T - 1) % (NumColumns + 1) - (NumColumns/2);
          if (Tile1Column < 0)
            Tile1Column += NumColumns + 1;
          break;
          }//column = strip -2
        }//vertical strip
      }//outside column
    return Tile1Column;
    }//private int GetColumn1TFrom3T

  /**
   * Tries to add the cell beside one outline point. Direction 1 points outward from the outline
   * and direction 2 runs along it. Nothing happens unless the current and forward points are both
   * OK at both scales. If the sideways and kitty points are untouched, the cell is tested and, if
   * accepted, both are inserted between current and forward. If sideways was already added by the
   * previous call along this edge, kitty replaces current as a vertex instead.
   */
  private void UpdateColumnCell(int CurrentPointColumn3T, int CurrentPointRow3T, int XDirection1, int YDirection1, int XDirection2, int YDirection2) throws Exception
    {//private void UpdateColumnCell
    //DEBUG CODE
    if ((CurrentPointRow3T < 20) && (CurrentPointColumn3T == 53))
      {
      int DebugStop = 12;
      }

    // True when forward comes right after current in vertex order. ComputeBounds builds a
    // clockwise outline with rows growing southward, so the top edge runs west to east: (0,-1)
    // outward with (1,0) along is true, and with (-1,0) along it is false.
    boolean Clockwise = true;
    if ((YDirection1 == -1) && (XDirection2 == -1))
      Clockwise = false;
    if ((XDirection1 == 1) && (YDirection2 == -1))
      Clockwise = false;
    if ((YDirection1 == 1) && (XDirection2 == 1))
      Clockwise = false;
    if ((XDirection1 == -1) && (YDirection2 == 1))
      Clockwise = false;

    //OK, POINT #2 IS THE FORWARD POINT, POINT #3 IS THE KITTY CORNER POINT, POINT #4 IS THE SIDEWAYS POINT
    int ForwardColumn3T = CurrentPointColumn3T + XDirection2;
    // Kitty is both offsets added, the corner diagonal to current.
    int ForwardRow3T = CurrentPointRow3T + YDirection2;
    int SidewaysPointColumn3T = CurrentPointColumn3T + XDirection1;
    int SidewaysPointRow3T = CurrentPointRow3T + YDirection1;
    int KittyPointColumn3T = CurrentPointColumn3T + XDirection1 + XDirection2;
    int KittyPointRow3T = CurrentPointRow3T + YDirection1 + YDirection2;

    // Status lookups need the 1T indexes as well as the 3T ones, because a point may already be
    // used through another 3T copy.
    int CurrentColumn1T = GetColumn1TFrom3T(CurrentPointRow3T, CurrentPointColumn3T); ;
    int CurrentRow1T = GetRow1TFrom3T(CurrentPointRow3T, CurrentPointColumn3T); ;

    int ForwardColumn1T = GetColumn1TFrom3T(ForwardRow3T, ForwardColumn3T);
    int ForwardRow1T = GetRow1TFrom3T(ForwardRow3T, ForwardColumn3T);

    int SidewaysPointColumn1T = GetColumn1TFrom3T(SidewaysPointRow3T, SidewaysPointColumn3T);
    int SidewaysPointRow1T = GetRow1TFrom3T(SidewaysPointRow3T, SidewaysPointColumn3T);

    int KittyPointColumn1T = GetColumn1TFrom3T(KittyPointRow3T, KittyPointColumn3T);
    int KittyPointRow1T = GetRow1TFrom3T(KittyPointRow3T, KittyPointColumn3T);

    if ((TheStatuses1T[ CurrentRow1T ][ CurrentColumn1T ] == STATUS.OK) && (TheStatuses1T[ ForwardRow1T ][ ForwardColumn1T ] == STATUS.OK) && (TheStatuses3T[ CurrentPointRow3T ][ CurrentPointColumn3T ] == STATUS.OK) && (TheStatuses3T[ ForwardRow3T ][ ForwardColumn3T ] == STATUS.OK))
      {//continuecode

      STATUS SidewaysStatus1T = TheStatuses1T[ SidewaysPointRow1T ][ SidewaysPointColumn1T ];
      STATUS KittyStatus1T = TheStatuses1T[ KittyPointRow1T ][ KittyPointColumn1T ];
      STATUS SidewaysStatus3T = TheStatuses3T[ SidewaysPointRow3T ][ SidewaysPointColumn3T ];
      STATUS KittyStatus3T = TheStatuses3T[ KittyPointRow3T ][ KittyPointColumn3T ];



      // The first-visit path further down needs sideways and kitty still UNKNOWN in the 3T grid.
      // At 1T scale OK is also allowed, because the same point may already sit on the outline
      // through another copy.
      if (((SidewaysStatus1T != STATUS.UNKNOWN) && (SidewaysStatus1T != STATUS.OK)) || ((KittyStatus1T != STATUS.UNKNOWN) && (KittyStatus1T != STATUS.OK)) || (SidewaysStatus3T != STATUS.UNKNOWN) || (KittyStatus3T != STATUS.UNKNOWN))
        {//some status already set
        // Continues only when sideways is an outline point and kitty is unused or OK; a rejected
        // sideways point leaves this cell alone.
        if ((SidewaysStatus1T == STATUS.OK) && ((KittyStatus1T == STATUS.UNKNOWN) || (KittyStatus1T == STATUS.OK)))
          {//sideways status in valid
          // The summed directions make the tolerance test look at the diagonal from current to
          // kitty, which is the candidate cell.
          STATUS CurrentPointStatus = GetTwoPointTolerance(CurrentPointRow3T, CurrentPointColumn3T, XDirection1 + XDirection2, YDirection1 + YDirection2);
          if (CurrentPointStatus == STATUS.OK)
            {//pretty valid
            if (NoOverlappingPoints)
              {//check no overlapping points
              boolean InsideFlag;
              // Only kitty needs the inside test here, since sideways is already on the outline.
              InsideFlag = InsidePolygon(KittyPointRow3T, KittyPointColumn3T);
              if (InsideFlag)
                CurrentPointStatus = STATUS.INSERTSECTS;
              }//check no overlapping points
            if (CurrentPointStatus == STATUS.OK)
              {//prety valid sstill
              if (NoIntersections)
                {//do intersections
                boolean InsideFlag2;        boolean InsideFlag3;

                // These are the two edges the move creates: sideways to kitty and kitty to
                // forward.
                InsideFlag2 = IntersectsPolygon(SidewaysPointRow3T, SidewaysPointColumn3T, KittyPointRow3T, KittyPointColumn3T);
                InsideFlag3 = IntersectsPolygon(KittyPointRow3T, KittyPointColumn3T, ForwardRow3T, ForwardColumn3T);
                if (InsideFlag2 || InsideFlag3)
                  CurrentPointStatus = STATUS.INSERTSECTS;
                }//do intersections

              }//prety valid sstill
            }//pretty valid
          if (CurrentPointStatus == STATUS.OK)
            {//very valid indeed
            int Index2 = PolygonIndexesT3[ CurrentPointRow3T ][ CurrentPointColumn3T ];
            // Kitty takes over current's slot, so the outline runs through sideways, kitty and
            // forward in order. Current, no longer a vertex, becomes INSIDE.
            MovePoint(Index2, KittyPointRow3T, KittyPointColumn3T);
            SetStatus(CurrentPointRow3T, CurrentPointColumn3T, STATUS.INSIDE);
            }//very valid indeed
          else
            {//condition 4
            // The rejected kitty keeps its reason. A later call that meets it as sideways then
            // skips its cell.
            TheStatuses1T[ KittyPointRow1T ][ KittyPointColumn1T ] = CurrentPointStatus;
            TheStatuses3T[ KittyPointRow3T ][ KittyPointColumn3T ] = CurrentPointStatus;
            }//condition 4
          }//sideways status in valid
        }//some status already set
      else
        {//alternate condition
        // First visit: after the cell passes the tolerance test, both new points must lie outside
        // the outline and the three new edges, current to sideways, sideways to kitty and kitty to
        // forward, must cross nothing.
        STATUS CurrentPointStatus = GetTwoPointTolerance(CurrentPointRow3T, CurrentPointColumn3T, XDirection1 + XDirection2, YDirection1 + YDirection2);
        if (CurrentPointStatus == STATUS.OK)
          {//no overlapping points
          if (NoOverlappingPoints)
            {//no overlapping points
            boolean InsideFlag;
            InsideFlag = InsidePolygon(SidewaysPointRow3T, SidewaysPointColumn3T);
            if (InsideFlag)
              CurrentPointStatus = STATUS.INSERTSECTS;
            else
              {//1st check
              InsideFlag = InsidePolygon(KittyPointRow3T, KittyPointColumn3T);
              if (InsideFlag)
                CurrentPointStatus = STATUS.INSERTSECTS;
              }//1st check
            }//no overlapping points
          }//no overlapping points
        if (CurrentPointStatus == STATUS.OK)
          {//no intersections
          if (NoIntersections)
            {//check intersections
            boolean InsideFlag1;        boolean InsideFlag2;        boolean InsideFlag3;
            InsideFlag1 = IntersectsPolygon(CurrentPointRow3T, CurrentPointColumn3T, SidewaysPointRow3T, SidewaysPointColumn3T);
            InsideFlag2 = IntersectsPolygon(SidewaysPointRow3T, SidewaysPointColumn3T, KittyPointRow3T, KittyPointColumn3T);
            InsideFlag3 = IntersectsPolygon(KittyPointRow3T, KittyPointColumn3T, CurrentPointRow3T + YDirection2, CurrentPointColumn3T + XDirection2);
            if (InsideFlag1 || InsideFlag2 || InsideFlag3)
              CurrentPointStatus = STATUS.INSERTSECTS;
            }//check intersections
          }//no intersections
        if (CurrentPointStatus == STATUS.OK)
          {//valid
          // With Clockwise, sideways goes right after current and kitty after it, giving current,
          // sideways, kitty, forward; current at 5 puts sideways at 6, kitty at 7 and forward at
          // 8. Otherwise both are inserted at current's own slot, pushing current up each time,
          // which gives forward, kitty, sideways, current.
          int Index2 = PolygonIndexesT3[ CurrentPointRow3T ][ CurrentPointColumn3T ];
          if (Clockwise)
            Index2++;
          // -1 is left only when current has no vertex slot and the order is not clockwise; the
          // new points are then appended.
          if (Index2 == -1)
            {//invalid
            Index2 = NumPolygonPoints;
            }//invalid
          InsertPoint(Index2, SidewaysPointRow3T, SidewaysPointColumn3T);
          if (Clockwise)
            Index2++;
          InsertPoint(Index2, KittyPointRow3T, KittyPointColumn3T);
          }//valid
        else
          {//alset
          // Any failure here, including INSERTSECTS, marks sideways BEYOND_TOLERANCE, and kitty
          // stays UNKNOWN.
          TheStatuses1T[ SidewaysPointRow1T ][ SidewaysPointColumn1T ] = STATUS.BEYOND_TOLERANCE;
          TheStatuses3T[ SidewaysPointRow3T ][ SidewaysPointColumn3T ] = STATUS.BEYOND_TOLERANCE;
          }//alset
        }//alternate condition
      }//continuecode
    }//private void UpdateColumnCell

  /**
   * Truncates, so a CellWidth that does not divide 360 drops the last partial column: 7 gives 51
   * columns covering 357 degrees.
   */
  private int GetNumColumns1T()
    {//private int GetNumColumns
    return (int) (WidthInDegrees / CellWidth);
    }//private int GetNumColumns

 /**
  * Same truncation for rows: CellWidth 7 gives 25 rows covering 175 degrees.
  */
 private int GetNumRows1T()
    {//private int GetNumRows
    return (int) (HeightInDegrees / CellWidth);
    }//private int GetNumRows

 /**
  * Angle at the second cell between the other two, taken from the projected 3T coordinates.
  */
 private double FindVertexAngle(int Row1, int Column1, int Row2, int Column2, int Row3, int Column3)
   {//private double FindVertexAngle
   double X1 = ProjectedXs3T[ Row1 ][ Column1];
   double Y1 = ProjectedYs3T[Row1 ][ Column1];
   double X2 = ProjectedXs3T[ Row2 ][ Column2];
   double Y2 = ProjectedYs3T[Row2 ][ Column2];
   double X3 = ProjectedXs3T[ Row3 ][ Column3];
   double Y3 = ProjectedYs3T[Row3 ][ Column3];

    double Angle1 = STGeometryUtil.FindVertexAngle(X1, Y1, X2, Y2, X3, Y3, false);
    return Angle1;
   }//private double FindVertexAngle

 /**
  * Difference from 90 degrees of the projected angle at (Row, Column) between its neighbours in
  * the two given directions, folded as in GetMaxDistortionAngle. Returns 0 when either neighbour
  * is off the grid or not OK or INSIDE, so points on the edge report only the corners they have.
  */
 private double GetDistortionAngle(int Row, int Column, int XDirection1, int YDirection1, int XDirection2, int YDirection2)
   {//private double GetDistortionAngle
   double DistortionAngle = 0;
   int Row1 = Row + YDirection1;
   int Column1 = Column + XDirection1;
   int Row2 = Row + YDirection2;
   int Column2 = Column + XDirection2;

   // Bounds use NumRows3T + 1 and NumColumns3T + 1 because the grids hold corners.
   if ((Row1 >= 0) && (Row1 < NumRows3T + 1))
     {//valid row
     if ((Column1 >= 0) && (Column1 < NumColumns3T + 1))
       {//valid Column
       if ((Row2 >= 0) && (Row2 < NumRows3T + 1))
         {//valid row
         if ((Column2 >= 0) && (Column2 < NumColumns3T + 1))
           {//valid column
           if (((TheStatuses3T[ Row1 ][ Column1 ] == STATUS.OK) || (TheStatuses3T[ Row1 ][ Column1 ] == STATUS.INSIDE)) && ((TheStatuses3T[ Row2 ][ Column2 ] == STATUS.OK) || (TheStatuses3T[ Row2 ][ Column2 ] == STATUS.INSIDE)))
             {//condition 1
             DistortionAngle = FindVertexAngle(Row1, Column1, Row, Column, Row2, Column2);
             if (DistortionAngle > 180)
               DistortionAngle = 360 - DistortionAngle;
             DistortionAngle = Math.abs(DistortionAngle) ;
             DistortionAngle = Math.abs(DistortionAngle - 90);
             }//condition 1
           }//valid column
         }//valid row
       }//valid Column
     }//valid row
   return DistortionAngle;
   }//private double GetDistortionAngle

 /**
  * Runs the outline growth. It fills the 1T and 3T grids and computes true cell widths, heights
  * and areas for the tolerance tests. It then seeds an eight-point ring around the origin cell and
  * widens the ring outward, calling UpdateColumnCell along each side. EndProgress runs even when
  * an exception escapes.
  */
 private void ComputeBounds(STLayerPoint TheProjectedLayer) throws Exception
    {//private void ComputeBounds
    int         OriginColumn3T; int OriginRow3T;

    StartProgress("Computing Bounds", "");
    try
      {//try
      // Order matters: SetupProjected3T copies from the 1T arrays.
      SetupProjected1T(TheProjectedLayer);
      SetupProjected3T();

      // These invert GetExtendedGeographicXFor3T and GetExtendedGeographicYFor3T. With CellWidth
      // 2, longitude 0 and latitude 0 give column 270 and row 135, and latitude 30 gives row 120.
      OriginColumn3T = (int) ((540 + LongitudeOfOrigin) / CellWidth);
      OriginRow3T = (int) ((270 - LatitudeOfOrigin) / CellWidth);
      // Arguments read as longitude, latitude pairs, as in the widths loop below, so this is one
      // cell along the meridian at longitude 0.
      OriginalCellHeight = STGeometryUtil.GreatArcDistance2(0, 0, 0, CellWidth, STGeometryUtil.EARTH_RADIUS_METERS);
      // One width per 1T row at latitude 90 - i * CellWidth.
      OriginalCellWidths = new double[ ProjectedYs1T.length ];
      for (int i = 0; i < ProjectedYs1T.length; i++)
        {//basic loop
        double Latitude = 90 - (i * CellWidth);
        OriginalCellWidths[ i ] = STGeometryUtil.GreatArcDistance2(0, Latitude , CellWidth, Latitude , STGeometryUtil.EARTH_RADIUS_METERS);
        }//basic loop
      // The band between rows i and i + 1, hence one entry fewer than the rows.
      OriginalCellAreas = new double[ ProjectedYs1T.length - 1 ];
      for (int i = 0; i < OriginalCellAreas.length; i++)
        {//basic loop
        double Latitude1 = 90 - (i * CellWidth);
        double Latitude2 = 90 - ((i  + 1)* CellWidth);
        OriginalCellAreas[ i ] = STGeometryUtil.GreatArcArea(0, Latitude1 , CellWidth, Latitude2, STGeometryUtil.EARTH_RADIUS_METERS);
        }//basic loop

      NumPolygonPoints = 0;
      ProjectedPolygonXs = new double[ 10000 ];
      ProjectedPolygonYs = new double[ 10000 ];
      PolygonColumn3T = new int[ 10000 ];
      PolygonRow3T = new int[ 10000 ];

      // Seeds the outline with the eight neighbours of the origin cell, clockwise from the one
      // above: top, top-right, right, bottom-right, bottom, bottom-left, left, top-left.
      AddPoint(OriginRow3T - 1, OriginColumn3T);
      AddPoint(OriginRow3T - 1, OriginColumn3T + 1);
      AddPoint(OriginRow3T, OriginColumn3T + 1);
      AddPoint(OriginRow3T + 1, OriginColumn3T + 1);
      AddPoint(OriginRow3T + 1, OriginColumn3T);
      AddPoint(OriginRow3T + 1, OriginColumn3T - 1);
      AddPoint(OriginRow3T, OriginColumn3T - 1);
      AddPoint(OriginRow3T - 1, OriginColumn3T - 1);
      // The origin is enclosed, not a vertex.
      SetStatus(OriginRow3T, OriginColumn3T, STATUS.INSIDE);

      // Current extent of the ring in 3T cells; each side moves out one after it has been grown.
      int LeftColumn3T = OriginColumn3T - 1;
      int RightColumn3T = OriginColumn3T + 1;
      int TopRow3T = OriginRow3T  - 1;
      int BottomRow3T = OriginRow3T  + 1;
      int CurrentRow3T;     int CurrentColumn3T;

      // 89 passes with the defaults. Each pass widens left and right twice but top and bottom
      // once, since there are twice as many columns as rows.
      int NumCycles = (int) (HeightInDegrees / CellWidth);
            NumCycles--;
      for (int j = 0; j < NumCycles; j++)
        {//basic loop
          UpdateProgress("Computing Clipping Bounds", 0, j, NumCycles);

        // Left side: current walks up the ring's left column from the origin row, then down from
        // it, each call adding the cell to its left. The bound keeps column - 1 on the grid. The
        // origin row is visited twice, and the second visit takes the already-set path.
        if (LeftColumn3T > 0)
          {//left
          for (CurrentRow3T = OriginRow3T; CurrentRow3T > TopRow3T; CurrentRow3T--)
            {//fill rows above
            UpdateColumnCell(LeftColumn3T, CurrentRow3T, -1, 0, 0, -1);
            }//fill rows above
          for (CurrentRow3T = OriginRow3T; CurrentRow3T < BottomRow3T; CurrentRow3T++)
            {//fill rows below
            UpdateColumnCell(LeftColumn3T, CurrentRow3T, -1, 0, 0, 1);
            }//fill rows below
          LeftColumn3T--;
          }//left
        // Right side, mirrored. The bound keeps column + 1 within NumColumns3T.
        if (RightColumn3T < NumColumns3T)
          {//right
           for (CurrentRow3T = OriginRow3T; CurrentRow3T > TopRow3T; CurrentRow3T--)
            {//fill rows above
            UpdateColumnCell(RightColumn3T, CurrentRow3T, 1, 0, 0, -1);
            }//fill rows above
          for (CurrentRow3T = OriginRow3T; CurrentRow3T < BottomRow3T; CurrentRow3T++)
            {//fill rows below
            UpdateColumnCell(RightColumn3T, CurrentRow3T, 1, 0, 0, 1);
            }//fill rows below
          RightColumn3T++;
          }//right


        // Second left and right step of the same pass.
        if (LeftColumn3T > 0)
          {//left
          for (CurrentRow3T = OriginRow3T; CurrentRow3T > TopRow3T; CurrentRow3T--)
            {//fill rows above
            UpdateColumnCell(LeftColumn3T, CurrentRow3T, -1, 0, 0, -1);
            }//fill rows above
          for (CurrentRow3T = OriginRow3T; CurrentRow3T < BottomRow3T; CurrentRow3T++)
            {//fill rows below
            UpdateColumnCell(LeftColumn3T, CurrentRow3T, -1, 0, 0, 1);
            }//fill rows below
          LeftColumn3T--;
          }//left
        if (RightColumn3T < NumColumns3T)
          {//right
           for (CurrentRow3T = OriginRow3T; CurrentRow3T > TopRow3T; CurrentRow3T--)
            {//fill rows above
            UpdateColumnCell(RightColumn3T, CurrentRow3T, 1, 0, 0, -1);
            }//fill rows above
          for (CurrentRow3T = OriginRow3T; CurrentRow3T < BottomRow3T; CurrentRow3T++)
            {//fill rows below
            UpdateColumnCell(RightColumn3T, CurrentRow3T, 1, 0, 0, 1);
            }//fill rows below
          RightColumn3T++;
          }//right

        // Top and bottom stop at the middle band's pole rows, StartMiddleRow and EndMiddleRow. The
        // walk runs outward from the origin column to the current left and right ring columns.
        if (TopRow3T > StartMiddleRow)
          {//top
          for (CurrentColumn3T = OriginColumn3T; CurrentColumn3T > LeftColumn3T; CurrentColumn3T--)
            {//fill columns to the left
            UpdateColumnCell(CurrentColumn3T, TopRow3T, 0, -1, -1, 0);
            }//fill columns to the left
          for (CurrentColumn3T = OriginColumn3T; CurrentColumn3T < RightColumn3T; CurrentColumn3T++)
            {//fill columns to the right
            UpdateColumnCell(CurrentColumn3T, TopRow3T, 0, -1, 1, 0);
            }//fill columns to the right
          TopRow3T--;
          }//top
        // Bottom side, moving south row by row.
        if (BottomRow3T < EndMiddleRow)
          {//bottom
          for (CurrentColumn3T = OriginColumn3T; CurrentColumn3T > LeftColumn3T; CurrentColumn3T--)
            {//fill columns to the left
            UpdateColumnCell(CurrentColumn3T, BottomRow3T, 0, 1, -1, 0);
            }//fill columns to the left
          for (CurrentColumn3T = OriginColumn3T; CurrentColumn3T < RightColumn3T; CurrentColumn3T++)
            {//fill columns to the right
            UpdateColumnCell(CurrentColumn3T, BottomRow3T, 0, 1, 1, 0);
            }//fill columns to the right
          BottomRow3T++;
          }//bottom
        }//basic loop
      }//try
    finally
      {//finally
      EndProgress();
      }//finally
    }//private void ComputeBounds

  /**
   * Turns the outline into one ring region in unfolded geographic coordinates.
   */
  private STRegions GetGeographicLayer() throws Exception
    {//private STRegions GetGeographicLayer
    int       NumPolygons = 0;
    double[]  TempXs;         double[]  TempYs;        double X; double Y;
    TempXs = new double[ NumPolygonPoints ];
    TempYs = new double[ NumPolygonPoints ];
    for (int i = 0; i < NumPolygonPoints; i++)
      {//basic loop
      TempXs[ i ] = PolygonColumn3T[ i ];
      TempYs[ i ] = PolygonRow3T[ i ];
      }//basic loop
    double[][][][]      TheTempData = new double[11][1][1][];
    double[][][][]      TheRegionData = new double[ NumPolygons][1][1][];
    for (int i = 0; i < NumPolygons; i++)
      {//convert array types
      TheRegionData[ i ] = TheTempData[ i ];
      }//convert array types

    TempXs = new double[ NumPolygonPoints ];
    TempYs = new double[ NumPolygonPoints ];
    // Each vertex's 3T cell becomes unfolded longitude and latitude. An outline that crosses the
    // seam keeps going past 180 instead of jumping back.
    for (int i = 0; i < NumPolygonPoints; i++)
      {//basic loop
      int Column3T = PolygonColumn3T[ i ];
      int Row3T = PolygonRow3T[ i ];
      X = GetExtendedGeographicXFor3T(Column3T);
      Y = GetExtendedGeographicYFor3T(Row3T);
      TempXs[ i ] = X;
      TempYs[ i ] = Y;
      }//basic loop

    // Region data is laid out as [region][part][X array, Y array].
    TheRegionData = new double[1][1][2][];
    TheRegionData[ 0 ][ 0 ][ 0  ] = TempXs;
    TheRegionData[ 0 ][ 0 ][ 1 ]  = TempYs;
    STRegions TheRegions = new STRegions();
    TheRegions.SetNumRegions(1);
    TheRegions.SetRegionType(STRegion.TYPE.ELEMENTS);
    STRegion TheRegion = TheRegions.GetRegion(0);
    TheRegion.SetRegion(TheRegionData);
    return TheRegions;
    }//private STRegions GetGeographicLayer

  /**
   * Looks up a projector for the system and, if one is found, makes the system its destination and
   * runs the projector overload. If none is found nothing is computed and earlier results stay.
   */
  public void Process(STSRS TheSRS) throws Exception
		{//public void Process()
		STProjector TheDestinProjector = STProjectorManager.GetProjector(TheSRS);
		if (TheDestinProjector != null)
			{//Projector Found
			TheDestinProjector.SetDestin(TheSRS);
			Process(TheDestinProjector);
			}//Projector Found
		}//public void Process()

  /**
   * Reset must come first so Initialize recomputes the sizes in GetGeographicPointGrid. The origin
   * must be set before ComputeBounds, and the grid projected before ComputeBounds reads it back.
   */
  public void Process(STProjector TheDestinProjector) throws Exception
    {//public void Process
    Reset();
    TheProjector = TheDestinProjector;
    double NewLatitudeOfOrigin = 0;
    double NewLongitudeOfOrigin = 0;
    // Latitude comes from the first of LATITUDE_OF_ORIGIN, LATITUDE_OF_POINT_1 and
    // STANDARD_PARALLEL_1 that is present. Longitude comes from LONGITUDE_OF_ORIGIN or else
    // LONGITUDE_OF_POINT_1. Missing values stay 0.
    if (TheDestinProjector.GetDestin() != null)
      {//destin assigned
      STSRS TheDestin = TheDestinProjector.GetDestin();
      STPCSValues TheValues = TheDestin.GetProjectionSystem().GetPCSValues();
      if (TheValues.HasParameter(STProjectionParameter.PARAMETER.LATITUDE_OF_ORIGIN))
        NewLatitudeOfOrigin = TheValues.GetParameterAsDouble(STProjectionParameter.PARAMETER.LATITUDE_OF_ORIGIN);
      else
        {//else latitude of origin
        if (TheValues.HasParameter(STProjectionParameter.PARAMETER.LATITUDE_OF_POINT_1))
          NewLatitudeOfOrigin = TheValues.GetParameterAsDouble(STProjectionParameter.PARAMETER.LATITUDE_OF_POINT_1);
        else
          {//else latittude of point 1
          if (TheValues.HasParameter(STProjectionParameter.PARAMETER.STANDARD_PARALLEL_1))
            NewLatitudeOfOrigin = TheValues.GetParameterAsDouble(STProjectionParameter.PARAMETER.STANDARD_PARALLEL_1);
          }//else latittude of point 1
        }//else latitude of origin
      if (TheValues.HasParameter(STProjectionParameter.PARAMETER.LONGITUDE_OF_ORIGIN))
        NewLongitudeOfOrigin = TheValues.GetParameterAsDouble(STProjectionParameter.PARAMETER.LONGITUDE_OF_ORIGIN);
      else
        {//else longitude of origin
        if (TheValues.HasParameter(STProjectionParameter.PARAMETER.LONGITUDE_OF_POINT_1))
          NewLongitudeOfOrigin = TheValues.GetParameterAsDouble(STProjectionParameter.PARAMETER.LONGITUDE_OF_POINT_1);
        }//else longitude of origin

      // Clamped to ±80. With CellWidth 2, latitude 80 puts the origin on row 95 and the top of its
      // seed ring on row 94, inside the middle band, whereas latitude 90 would put the seed ring's
      // top on row 89, a mirrored row.
      if (NewLatitudeOfOrigin > 80)
        NewLatitudeOfOrigin = 80;
      if (NewLatitudeOfOrigin < -80)
        NewLatitudeOfOrigin = -80;

      SetPointOfOrigin(NewLongitudeOfOrigin, NewLatitudeOfOrigin);
      }//destin assigned

    // Builds the unprojected grid and projects its X and Y arrays; ComputeBounds then reads the
    // coordinates from this same layer.
    TheProjectedPointLayer = GetGeographicPointGrid();
    if (TheDestinProjector != null)
      TheDestinProjector.ProjectFromGeographic(TheProjectedPointLayer.GetXs(), TheProjectedPointLayer.GetYs()) ;
    else
      throw(new Exception("Sorry, a projector manager is required"));
    TheProjectedPointLayer.DataChanged();
    ComputeBounds(TheProjectedPointLayer);
    // The unfolded outline is kept, and a folded copy from STProjectionBoundsCropper becomes the
    // geographic bounds layer.
    ExtendedGeographicBounds = GetGeographicLayer();
    TheGeographicBoundsLayer = STProjectionBoundsCropper.GetFoldedGeographicBounds(ExtendedGeographicBounds);
    TheGeographicBoundsLayer.SetName("Geographic Bounds Layer");
    }//public void Process

  public STProjectionBoundsFinder() throws Exception
    {//public STProjectionBoundsFinder
    }//public STProjectionBoundsFinder

  public final boolean GetUseDistanceFactors()
    {//public final bool GetUseDistanceFactors
    return UseDistanceFactors;
    }//public final bool GetUseDistanceFactors

	public final double GetMinDistanceFactor()
    {//public final double GetMinDistanceFactor
    return MinDistanceFactor;
    }//public final double GetMinDistanceFactor

	public final double GetMaxDistanceFactor()
    {//public final double GetMaxDistanceFactor
    return MaxDistanceFactor;
    }//public final double GetMaxDistanceFactor

	/**
	 * Takes effect on the next Process. An edge passes only when its length is above Min times the
	 * true length and at most Max times it, so a Min at or above Max rejects every edge.
	 */
	public final void SetDistanceFactors(boolean NewUseDistanceFactors, double NewMinDistanceFactor, double NewMaxDistanceFactor)
    {//public final void SetDistanceFactors
    UseDistanceFactors = NewUseDistanceFactors;
    MinDistanceFactor = NewMinDistanceFactor;
    MaxDistanceFactor = NewMaxDistanceFactor;
    }//public final void SetDistanceFactors

	public final boolean GetUseAreaFactors()
    {//public final bool GetUseAreaFactors
    return UseAreaFactors;
    }//public final bool GetUseAreaFactors

	public final double GetMinAreaFactor()
    {//public final double GetMinAreaFactor
    return MinAreaFactor;
    }//public final double GetMinAreaFactor

	public final double GetMaxAreaFactor()
    {//public final double GetMaxAreaFactor
    return MaxAreaFactor;
    }//public final double GetMaxAreaFactor

	/**
	 * Same rule for cell areas: a Min at or above Max rejects every cell.
	 */
	public final void SetAreaFactors(boolean NewUseAreaFactors, double NewMinAreaFactor, double NewMaxAreaFactor)
    {//public final void SetAreaFactors
    UseAreaFactors    = NewUseAreaFactors;
    MinAreaFactor     = NewMinAreaFactor;
    MaxAreaFactor     = NewMaxAreaFactor;
    }//public final void SetAreaFactors

	public final boolean GetUseConformalFactors()
    {//public final bool GetUseConformalFactors
    return UseConformalFactors;
    }//public final bool GetUseConformalFactors

	public final double GeMaxConformalFactor()
    {//public final double GeMaxConformalFactor
    return MaxConformalFactor;
    }//public final double GeMaxConformalFactor

	/**
	 * Deviations are measured on angles folded into 0..180, so they never exceed 90; a factor of
	 * 90 or more lets every cell pass the angle test.
	 */
	public final void SetConformalFactors(boolean NewUseConformalFactors, double NewMaxConformalFactor)
    {//public final void SetConformalFactors
    UseConformalFactors = NewUseConformalFactors;
    MaxConformalFactor = NewMaxConformalFactor;
    }//public final void SetConformalFactors

  public final void SetNoOverlappingPoints(boolean NewNoOverlappingPoints)
    {//public final void SetNoOverlappingPoints
    NoOverlappingPoints = NewNoOverlappingPoints;
    }//public final void SetNoOverlappingPoints

  public final void SetNoIntersections(boolean NewNoIntersections)
    {//public final void SetNoIntersections
    NoIntersections = NewNoIntersections;
    }//public final void SetNoIntersections

  /**
   * Sets the spacing in degrees of both rows and columns. It takes effect once Initialized is
   * cleared, which Process does through Reset.
   */
  public final void SetCellWidth(double NewCellWidth)
    {//public final void SetCellWidth
    CellWidth = NewCellWidth;
    }//public final void SetCellWidth

  /**
   * Process replaces these whenever the projector has a destination.
   */
  public final void SetPointOfOrigin(double NewOriginLongitude, double NewOriginLatitude)
    {//public final void SetPointOfOrigin
    LongitudeOfOrigin = NewOriginLongitude;
    LatitudeOfOrigin = NewOriginLatitude;
    }//public final void SetPointOfOrigin

  /**
   * Builds the unprojected 1T grid as an X/Y point table, row by row from 90 N southward and,
   * within each row, from -180 to 180. It holds 16471 points with the defaults, with both -180 and
   * 180 present and a full row at each pole. SetupProjected1T relies on exactly this order.
   */
  public final STLayerPoint GetGeographicPointGrid() throws Exception
    {//public final STLayerPoint GetGeographicPointGrid
    Initialize();
    STTable TheTable = new STTable();
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "X");
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Y");
    // Corners, not cells, hence the +1 on each count: 181 by 91 with the defaults.
    TheTable.SetNumRows((NumColumns + 1) * (NumRows + 1));
    STColumn XColumn = TheTable.GetColumn( 0 );
    STColumn YColumn = TheTable.GetColumn(1);
    double[]  Xs = XColumn.GetDoubleArray();
    double[]  Ys = YColumn.GetDoubleArray();
    int Index = 0;
    for (int y = 0; y <= NumRows; y++)
      {//basic loop
      for (int x = 0; x <= NumColumns; x++)
        {//basic loop
        Xs[ Index ] = GetGeographicXFor1Tile(x);
        Ys[ Index ] = GetGeographicYFor1Tile(y);
        Index++;
        }//basic loop
      }//basic loop

    STLayerPoint TheGeographicLayer = new STLayerPoint();
    TheGeographicLayer.SetTable(TheTable);
    TheGeographicLayer.SetXIndex(0);
    TheGeographicLayer.SetYIndex(1);
    return TheGeographicLayer;
    }//public final STLayerPoint GetGeographicPointGrid

  /**
   * One region from the outline vertex arrays, of which the first NumPolygonPoints entries are
   * used.
   */
  public final STRegions GetProjectedRegion() throws Exception
    {//public final STRegions GetProjectedRegion
    Initialize();
    STRegions TheRegions = new STRegions(new double[][] {ProjectedPolygonXs, ProjectedPolygonYs}, NumPolygonPoints, STRegion.TYPE.ELEMENTS);
    return TheRegions;
    }//public final STRegions GetProjectedRegion

  /**
   * Shows the projected outline as an unfilled red ring.
   */
  public final STLayerRegions GetProjectedLayer() throws Exception
    {//public final STLayerRegions GetProjectedLayer
    STRegions TheRegions = GetProjectedRegion();
    STLayerRegions TheLayerRegions = new STLayerRegions();
    STStyle TheStyle = new STStyle();
    TheStyle.SetHasFill(false);
    TheStyle.SetPenColor(Color.RED);
    TheLayerRegions.SetStyle(TheStyle);
    TheLayerRegions.SetNumFeatures(1);
    TheLayerRegions.SetRegion(0, TheRegions.GetRegion(0));
    TheLayerRegions.SetName("The Projected Region Layer");
    return TheLayerRegions;
    }//public final STLayerRegions GetProjectedLayer

  public final STLayerPoint GetProjectedPointLayer()
    {//public final STLayerPoint GetProjectedPointLayer
    return TheProjectedPointLayer;
    }//public final STLayerPoint GetProjectedPointLayer

	public final STRegions GetExtendedGeographicBounds()
    {//public final STRegions GetExtendedGeographicBounds
    return ExtendedGeographicBounds;
    }//public final STRegions GetExtendedGeographicBounds

	public final STLayerRegions GetGeographicBoundsLayer()
    {//public final STLayerRegions GetGeographicBoundsLayer
    return TheGeographicBoundsLayer;
    }//public final STLayerRegions GetGeographicBoundsLayer

	/**
	 * Folds ExtendedGeographicBounds again on each call, whereas GetGeographicBoundsLayer returns
	 * the copy Process made. It needs Process to have run.
	 */
	public final STLayerRegions GetFoldedGeographicBounds() throws Exception
    {//public final STLayerRegions GetFoldedGeographicBounds
    STLayerRegions TheGeographicBoundsLayer2 = STProjectionBoundsCropper.GetFoldedGeographicBounds(ExtendedGeographicBounds);
    TheGeographicBoundsLayer2.SetName("Folded Geographic Bounds Region Layer");
    return TheGeographicBoundsLayer2;
    }//public final STLayerRegions GetFoldedGeographicBounds

  /**
   * One line feature per pair of horizontally adjacent 3T points that are both OK or INSIDE, drawn
   * in projected coordinates. The table holds the start position, projected and true lengths, and
   * their ratio, where 1.0 means no stretch. Index advances only for written features.
   */
  public final STLayerRegions GetHorizontalDistanceLayer() throws Exception
    {//public final STLayerRegions GetHorizontalDistanceLayer
    STLayerRegions  Result = null;
    STTable         TheTable;

    Result = new STLayerRegions();
    Result.SetName("Horiziontal Distance");
    int Index = 0;
    Result.SetRegionType(STRegion.TYPE.LINESTRINGS);
    Result.SetNumFeatures((NumRows + 1) * (NumColumns + 1));
    TheTable = Result.GetTable() ;
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Longitude");
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Latitude");
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "ProjDist");
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "OrigDist");
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Distortion");
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.STRING, "Status1");
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.STRING, "Status2");
    // Every 3T row is used, but columns stop one short because each feature pairs a column with
    // the next.
    for (int Row3T = 0; Row3T < NumRows3T + 1; Row3T++)
      {//basic loop
      int Row = GetRow1TFrom3T(Row3T, 0);
      double Latitude = GetGeographicYFor1Tile(Row);
      // True width at this row's latitude; the 1T row comes from column 0, and rows do not depend
      // on the column.
      double OriginalCellWidth = OriginalCellWidths[ Row ];
      for (int Column3T = 0; Column3T < NumColumns3T; Column3T++)
        {//basic loop
        int Column1 = GetColumn1TFrom3T(Row3T, Column3T);
        int Column2 = GetColumn1TFrom3T(Row3T, Column3T + 1);
        double Longitude1 = GetGeographicXFor1Tile(Column1);
        double Longitude2 = GetGeographicXFor1Tile(Column2);
        TheTable.SetCell(Index, 0, Double.valueOf(Longitude1));
        TheTable.SetCell(Index, 1, Double.valueOf(Latitude));
        STATUS Status1 = TheStatuses3T[ Row3T][ Column3T];
        STATUS Status2 = TheStatuses3T[ Row3T][ Column3T + 1];
        // Both ends must be valid; mixed pairs write nothing and do not use an index.
        if (((Status1 == STATUS.OK) || (Status1 == STATUS.INSIDE)) && ((Status2 == STATUS.OK) || (Status2 == STATUS.INSIDE)))
          {//valid points
          double[]  Xs = new double[ 2 ];
          double[]  Ys = new double[ 2 ];

          Xs[ 0 ] = ProjectedXs1T[ Row ][ Column1];
          Ys[ 0 ] = ProjectedYs1T[ Row ][ Column1];
          Xs[ 1 ] = ProjectedXs1T[ Row ][ Column2];
          Ys[ 1 ] = ProjectedYs1T[ Row ][ Column2];
          double Distance = GetDistance(Xs[ 0 ], Ys[0 ], Xs[ 1 ], Ys[ 1 ]);
          TheTable.SetCell(Index, 2, Double.valueOf( Distance));
          TheTable.SetCell(Index, 3, Double.valueOf(OriginalCellWidth));
          TheTable.SetCell(Index, 4, Double.valueOf(Distance/OriginalCellWidth));
          TheTable.SetCell(Index, 5, Status1.toString());
          TheTable.SetCell(Index, 6, Status2.toString());
          STRegion TheRegion = Result.GetRegion(Index);
          TheRegion.SetRegion(new double[][] {Xs, Ys}, 2);
          Index++;
          }//valid points
        }//basic loop
      }//basic loop
    return Result;
    }//public final STLayerRegions GetHorizontalDistanceLayer

  /**
   * Vertical counterpart: one line per pair of valid 3T points stacked in one column, compared
   * with OriginalCellHeight.
   */
  public final STLayerRegions GetVerticalDistanceLayer() throws Exception
    {//public final STLayerRegions  GetVerticalDistanceLayer
    STLayerRegions  Result = null;
    STTable         TheTable;
    Result = new STLayerRegions();
    Result.SetName("Vertical Distance");
    int Index = 0;
    Result.SetRegionType(STRegion.TYPE.LINESTRINGS);
    // Preset count of features; Index counts the ones actually filled.
    Result.SetNumFeatures((NumRows + 1 ) * (NumColumns));
    TheTable = Result.GetTable() ;
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Longitude");
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Latitude");
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "ProjDist");
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "OrigDist");
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Distortion");
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.STRING, "Status1");
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.STRING, "Status2");
    // Every 3T column is used, and rows stop one short because each feature pairs a row with the
    // next.
    for (int Column3T = 0; Column3T < NumColumns3T + 1; Column3T++)
      {//middle loop
      for (int Row3T = 0; Row3T < NumRows3T; Row3T++)
        {//basic loop
        STATUS Status1 = TheStatuses3T[ Row3T][ Column3T];
        STATUS Status2 = TheStatuses3T[ Row3T + 1][ Column3T];
        if (((Status1 == STATUS.OK) || (Status1 == STATUS.INSIDE)) && ((Status2 == STATUS.OK) || (Status2 == STATUS.INSIDE)))

          {//valid points
          int Column = GetColumn1TFrom3T(Row3T, Column3T);
          int Row1 = GetRow1TFrom3T(Row3T, Column3T);
          int Row2 = GetRow1TFrom3T(Row3T + 1, Column3T);
          double Latitude = GetGeographicYFor1Tile(Row1);
          double Longitude = GetGeographicXFor1Tile(Column);
          TheTable.SetCell(Index , 0, Double.valueOf(Longitude));
          TheTable.SetCell(Index, 1, Double.valueOf(Latitude));
          double[]  Xs = new double[ 2 ];
          double[]  Ys = new double[ 2 ];

          Xs[ 0 ] = ProjectedXs1T[ Row1 ][ Column];
          Ys[ 0 ] = ProjectedYs1T[ Row1 ][ Column];
          Xs[ 1 ] = ProjectedXs1T[ Row2 ][ Column];
          Ys[ 1 ] = ProjectedYs1T[ Row2 ][ Column];

          double Distance = GetDistance(Xs[ 0 ], Ys[0 ], Xs[ 1 ], Ys[ 1 ]);
          TheTable.SetCell(Index , 2, Double.valueOf(Distance));
          TheTable.SetCell(Index, 3, Double.valueOf(OriginalCellHeight));
          TheTable.SetCell(Index, 4, Double.valueOf(Distance / OriginalCellHeight));
          TheTable.SetCell(Index, 5, Status1.toString());
          TheTable.SetCell(Index, 6, Status2.toString());
          STRegion TheRegion = Result.GetRegion(Index);
          TheRegion.SetRegion(new double[][] {Xs, Ys}, 2);
          Index++;
          }//valid points
        }//basic loop
      }//middle loop
    return Result;
    }//public final STLayerRegions  GetVerticalDistanceLayer

  /**
   * One quadrilateral per 3T cell whose four corners are all OK or INSIDE. The projected area
   * comes from JTS and the true area from GreatArcArea over the cell's corner longitudes and
   * latitudes; Distortion is their ratio.
   */
  public final STLayerRegions GetAreaLayer() throws Exception
    {//public final STLayerRegions GetAreaLayer
    STLayerRegions  Result = null;
    STTable         TheTable;

    Result = new STLayerRegions();
    Result.SetName("Areas");
    int Index = 0;
    Result.SetRegionType(STRegion.TYPE.ELEMENTS);
    Result.SetNumFeatures((NumRows + 1) * (NumColumns + 1));
    TheTable = Result.GetTable() ;
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Longitude");
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Latitude");
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "ProjArea");
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "OrigArea");
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Distortion");

    for (int Column3T = 0; Column3T < NumColumns3T; Column3T++)
      {//basic loop
      double        Longitude1;     double Latitude1;      double Longitude2;
      double        Latitude2;      double OriginalCellArea;
      for (int Row3T = 0; Row3T < NumRows3T; Row3T++)
        {//basic loop
        STATUS Status1 = TheStatuses3T[ Row3T][ Column3T];
        STATUS Status2 = TheStatuses3T[ Row3T + 1][ Column3T];
        STATUS Status3 = TheStatuses3T[ Row3T + 1][ Column3T + 1];
        STATUS Status4 = TheStatuses3T[ Row3T][ Column3T + 1];

        if (((Status1 == STATUS.OK) || (Status1 == STATUS.INSIDE)) && ((Status2 == STATUS.OK) || (Status2 == STATUS.INSIDE)) && ((Status3 == STATUS.OK) || (Status3 == STATUS.INSIDE)) && ((Status4 == STATUS.OK) || (Status4 == STATUS.INSIDE)))
          {//valid points
          int Column1 = GetColumn1TFrom3T(Row3T, Column3T) ;
          int Row1 = GetRow1TFrom3T(Row3T, Column3T);
          int Column2 = GetColumn1TFrom3T(Row3T + 1, Column3T + 1);
          int Row2 = GetRow1TFrom3T(Row3T + 1, Column3T + 1);
          Longitude1 = GetGeographicXFor1Tile(Column1);
          Latitude1 = GetGeographicYFor1Tile(Row1);
          Longitude2 = GetGeographicXFor1Tile(Column2);
          Latitude2 = GetGeographicYFor1Tile(Row2);
          TheTable.SetCell(Index , 0, Double.valueOf(Longitude1));
          TheTable.SetCell(Index, 1, Double.valueOf(Latitude1));
          // The true area spans the cell's top-left and bottom-right corners as folded 1T
          // positions.
          OriginalCellArea = STGeometryUtil.GreatArcArea(Longitude1, Latitude1, Longitude2, Latitude2, STGeometryUtil.EARTH_RADIUS_METERS);

          double[]  Xs = new double[ 4 ];
          double[]  Ys = new double[ 4 ];

          Xs[ 0 ] = ProjectedXs3T[ Row3T ][ Column3T];
          Ys[ 0 ] = ProjectedYs3T[ Row3T ][ Column3T];
          Xs[ 1 ] = ProjectedXs3T[ Row3T + 1][ Column3T];
          Ys[ 1 ] = ProjectedYs3T[ Row3T + 1][ Column3T];
          Xs[ 2 ] = ProjectedXs3T[ Row3T + 1][ Column3T + 1];
          Ys[ 2 ] = ProjectedYs3T[ Row3T + 1][ Column3T + 1];
          Xs[ 3 ] = ProjectedXs3T[ Row3T][ Column3T + 1];
          Ys[ 3 ] = ProjectedYs3T[ Row3T][ Column3T + 1];

          STRegion TheRegion = Result.GetRegion(Index);
          TheRegion.SetRegion(new double[][] {Xs, Ys}, 4);
          // JTS getArea on the region's geometry, which does not depend on the corner order used
          // here.
          Geometry TheGeometry = STJTSUtil.GetGeometry(TheRegion, STRegion.TYPE.ELEMENTS) ;
          double Area = TheGeometry.getArea();

          TheTable.SetCell(Index, 2, Double.valueOf(Area));
          TheTable.SetCell(Index, 3, Double.valueOf(OriginalCellArea));
          TheTable.SetCell(Index, 4, Double.valueOf(Area / OriginalCellArea));
          Index++;
          }//valid points
        }//basic loop
      }//basic loop
    return Result;
    }//public final STLayerRegions GetAreaLayer

  /**
   * One point per OK or INSIDE 3T point, at its projected position, carrying the largest
   * corner-angle deviation among the four cells around it.
   */
  public final STLayerPoint GetConformalLayer() throws Exception
    {//public final STLayerPoint GetConformalLayer
    STLayerPoint  Result;
    STTable       TheTable;

    Result = new STLayerPoint();
    Result.SetName("Conformal");
    int Index = 0;
    Result.SetNumFeatures((NumRows + 1) * (NumColumns + 1));
    TheTable = Result.GetTable() ;
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "X");
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Y");
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Longitude");
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Latitude");
    TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Distortion");

    Result.SetXIndex(0);
    Result.SetYIndex(1);
    for (int Column3T = 0; Column3T < NumColumns3T + 1; Column3T++)
      {//middle loop
      for (int Row3T = 0; Row3T < NumRows3T + 1; Row3T++)
        {//basic loop
        STATUS Status1 = TheStatuses3T[ Row3T][ Column3T];
        if ((Status1 == STATUS.OK) || (Status1 == STATUS.INSIDE))

          {//valid points
          int Column1 = GetColumn1TFrom3T(Row3T, Column3T);
          int Row1 = GetRow1TFrom3T(Row3T, Column3T);
          double Longitude1 = GetGeographicXFor1Tile(Column1);
          double Latitude1 = GetGeographicYFor1Tile(Row1);
          TheTable.SetCell(Index , 2, Double.valueOf(Longitude1));
          TheTable.SetCell(Index, 3, Double.valueOf(Latitude1));
          double CurrentX = ProjectedXs3T[ Row3T][ Column3T];
          double CurrentY = ProjectedYs3T[ Row3T][ Column3T];
          TheTable.SetCell(Index, 0, Double.valueOf(CurrentX));
          TheTable.SetCell(Index, 1, Double.valueOf(CurrentY));
          // The four calls cover the cells to the south-west, south-east, north-east and
          // north-west of the point; a cell without valid neighbours adds 0.
          double Angle1 = GetDistortionAngle(Row3T, Column3T, -1, 0, 0, 1);
          double Angle2 = GetDistortionAngle(Row3T, Column3T, 0, 1, 1, 0);
          double Angle3 = GetDistortionAngle(Row3T, Column3T, 1, 0, 0, -1);
          double Angle4 = GetDistortionAngle(Row3T, Column3T, 0, -1, -1, 0);
          double MaxAngleDistortion = Angle1;
          if (Angle2 > MaxAngleDistortion)
            MaxAngleDistortion = Angle2;
          if (Angle3 > MaxAngleDistortion)
            MaxAngleDistortion = Angle3;
          if (Angle4 > MaxAngleDistortion)
            MaxAngleDistortion = Angle4;

          TheTable.SetCell(Index, 4, Double.valueOf( MaxAngleDistortion));
          Index++;
          }//valid points
        }//basic loop
      }//middle loop

    return Result;
    }//public final STLayerPoint GetConformalLayer

  /**
   * Folds the 3T results back onto the 1T grid by storing each OK or INSIDE 3T cell's projected X
   * at its 1T point. A later copy of the same point overwrites an earlier one, and points with no
   * valid copy keep 0.
   */
  private double[][] GetEastings() throws Exception
    {//private double[][] GetEastings
    double[][]     Eastings;
    int           Column1;       int           Row1;

    Eastings = new double[ NumRows + 1 ][ NumColumns + 1 ];
    // The last 3T row and column are not visited.
    for (int Column3T = 0; Column3T < NumColumns3T; Column3T++)
      {//basic loop
      for (int Row3T = 0; Row3T < NumRows3T; Row3T++)
        {//basic loop
        STATUS Status1 = TheStatuses3T[ Row3T][ Column3T];
        if ((Status1 == STATUS.OK) || (Status1 == STATUS.INSIDE))
          {//valid points
          Column1 = GetColumn1TFrom3T(Row3T, Column3T) ;
          Row1 = GetRow1TFrom3T(Row3T, Column3T);
          double Value;

          try
            {//try
            Value = ProjectedXs3T[ Row3T][ Column3T];
            Eastings[ Row1 ][ Column1 ] = Value;
            }//try
          catch (Exception E)
            {//catch
            throw(E);
            }//catch

          }//valid points
        }//basic loop
      }//basic loop

    return Eastings;
    }//private double[][] GetEastings

  /**
   * Same fold as GetEastings for projected Y.
   */
  private double[][] GetNorthings() throws Exception
    {//private double[][] GetNorthings
    double[][]    Northings;
    int           Column1;      int           Row1;

    Northings = new double[ NumRows + 1 ][ NumColumns + 1 ];
    for (int Column3T = 0; Column3T < NumColumns3T; Column3T++)
      {//basic loop
      for (int Row3T = 0; Row3T < NumRows3T; Row3T++)
        {//basic loop
        STATUS Status1 = TheStatuses3T[ Row3T][ Column3T];
        if ((Status1 == STATUS.OK) || (Status1 == STATUS.INSIDE))
          {//valid points
          Column1 = GetColumn1TFrom3T(Row3T, Column3T) ;
          Row1 = GetRow1TFrom3T(Row3T, Column3T);
          Northings[ Row1 ][ Column1 ] = ProjectedYs3T[ Row3T ][ Column3T ];
          }//valid points
        }//basic loop
      }//basic loop

    return Northings;
    }//private double[][] GetNorthings

  /**
   * Same fold for status. 1T points with no valid copy stay null, and only OK or INSIDE are ever
   * stored.
   */
  private STATUS[][] GetStatuses() throws Exception
    {//private STATUS[][] GetStatuses
    STATUS[][]    Statuses;     int           Column1;    int           Row1;

    Statuses = new STATUS[ NumRows + 1 ][ NumColumns + 1 ];
    for (int Column3T = 0; Column3T < NumColumns3T; Column3T++)
      {//basic loop
      for (int Row3T = 0; Row3T < NumRows3T; Row3T++)
        {//basic loop
        STATUS Status1 = TheStatuses3T[ Row3T][ Column3T];
        if ((Status1 == STATUS.OK) || (Status1 == STATUS.INSIDE))
          {//valid points
          Column1 = GetColumn1TFrom3T(Row3T, Column3T) ;
          Row1 = GetRow1TFrom3T(Row3T, Column3T);
          Statuses[ Row1 ][ Column1 ] = TheStatuses3T[ Row3T][ Column3T];
          }//valid points
        }//basic loop
      }//basic loop

    return Statuses;
    }//private STATUS[][] GetStatuses

  public double GetCellWidth()
    {//public double GetCellWidth
    return CellWidth;
    }//public double GetCellWidth

  /**
   * Built once from the three folded grids and CellWidth, then cached until Reset.
   */
  public STProjectionGrid GetProjectionGrid() throws Exception
    {//public STProjectionGrid GetProjectionGrid
    STProjectionGrid  Result = null;
    STATUS[][]    Statuses;     double[][]    Northings;    double[][]    Eastings;

    if (TheProjectionGrid == null)
      {//not already available
      Statuses = GetStatuses();
      Northings = GetNorthings();
      Eastings = GetEastings();
      TheProjectionGrid = new STProjectionGrid(Statuses, Eastings, Northings, CellWidth);
      }//not already available
    Result = TheProjectionGrid;
    return Result;
    }//public STProjectionGrid GetProjectionGrid

  /**
   * Smallest box around the valid grid points, with the top-left corner, the width and a negative
   * height (MinY - MaxY); a box from y 100 to 400 has height -300. Returns null when no point is
   * valid.
   */
  public STBounds GetProjectionGridBounds() throws Exception
    {//public STBounds GetProjectionGridBounds
    STBounds Result = null;
    STProjectionGrid TheProjectionGrid = GetProjectionGrid();

    double   MinX = -1;
    double   MaxX = -1;
    double   MinY = -1;
    double   MaxY = -1;
    double   Easting;        double Northing;
    double[][] Eastings;    double[][] Northings;    STATUS[][] Statuses;
    boolean  FoundValue = false;
    STATUS      Status1;

    Eastings = TheProjectionGrid.GetEastings();
    Northings = TheProjectionGrid.GetNorthings();
    Statuses = TheProjectionGrid.GetStatuses();

    // These locals hide the NumRows and NumColumns fields and take the folded grid's own sizes.
    int NumRows = Eastings.length;
    int NumColumns = Northings[ 0 ].length;
    for (int Row = 0; Row < NumRows; Row++)
      {//basic loop
      for (int Column = 0; Column < NumColumns; Column++)
        {//basic loop
        Status1 = Statuses[ Row ][ Column ];
        if ((Status1 == STATUS.OK) || (Status1 == STATUS.INSIDE))
          {//valid points
          Easting = Eastings[ Row ][ Column ];
          Northing = Northings[ Row ][ Column ];
          if (!FoundValue)
            {//first check
            FoundValue = true;
            MinX = Easting;
            MaxX = Easting;
            MinY = Northing;
            MaxY = Northing;
            }//first check
          else
            {//subsequent check
            if (Easting < MinX)
              MinX = Easting;
            if (Easting > MaxX)
              MaxX = Easting;
            if (Northing < MinY)
              MinY = Northing;
            if (Northing > MaxY)
              MaxY = Northing;
            }//subsequent check
          }//valid points
        }//basic loop
      }//basic loop
    if (FoundValue)
      Result = new STBounds(MinX, MaxY, MaxX - MinX, MinY - MaxY);
    return Result;
    }//public STBounds GetProjectionGridBounds

  /**
   * This samples the projected bounds on a 100 x 100 grid with square cells sized by the larger
   * side, and inverse-projects each sample. Samples that the projector cannot invert stay null.
   * The result is cached until Reset clears it.
   */
  public STProjectionToGeographicGrid GetProjectionToGeographicGrid() throws Exception
    {//public STProjectionToGeographicGrid GetProjectionToGeographicGrid
    // The local CellWidth hides the field of the same name, so within this method it is the
    // sampling step in projected units, not degrees.
    double      RefHeight;      double RefWidth;        double MinX;        double MaxX;
    double      Easting;        double Northing;        double Longitude;   double Latitude;
    double      CellWidth;      double MinY;            double MaxY;        double MaxDimension;

    double[]    GeographicCoordinate;   double[][][] Coordinates;   STBounds     TheProjectionBounds;
    int         NumProjectionRows = 100;                            int     NumProjectionColumns = 100;
    STProjectionToGeographicGrid Result = null;

    if (TheProjectionToGeographicGrid == null)
      {//not already available
      GetProjectionGrid();
      if (TheProjectionGrid != null)
        {//projection grid available
        TheProjectionBounds = GetProjectionGridBounds();
        MinX = TheProjectionBounds.GetXMin();
        MaxY = TheProjectionBounds.GetYMax();
        RefWidth = TheProjectionBounds.GetWidth();
        RefHeight = TheProjectionBounds.GetHeight();
        // RefHeight is negative, as GetProjectionGridBounds builds it, hence the sign flip. A 4000
        // by -2000 box gives MaxDimension 4000 and a step of 40, so the samples cover 4000 by 4000
        // from the top-left corner and run past the bottom of the box.
        MaxDimension = RefWidth;
        if (-RefHeight > RefWidth)
          MaxDimension = -RefHeight;
        CellWidth = MaxDimension / (double) NumProjectionRows;
        Coordinates = new double[ NumProjectionRows][ NumProjectionColumns][];
        for (int Row = 0; Row < NumProjectionRows; Row++)
          {//basic loop
          for (int Column = 0; Column < NumProjectionColumns; Column++)
            {//basic loop
            Easting = MinX + (Column * CellWidth);
            Northing = MaxY - (Row * CellWidth);
            GeographicCoordinate = TheProjector.ProjectToGeographic(Easting, Northing);
            if (GeographicCoordinate != null)
              Coordinates[ Row ][ Column ] = GeographicCoordinate;
            }//basic loop
          }//basic loop
        TheProjectionToGeographicGrid = new STProjectionToGeographicGrid(Coordinates, TheProjectionBounds, CellWidth);
        }//projection grid available
      }//not already available
    Result = TheProjectionToGeographicGrid;
    return Result;
    }//public STProjectionToGeographicGrid GetProjectionToGeographicGrid

  /**
   * Point-in-outline test in projected coordinates; it needs Process to have built the outline.
   */
  public boolean Inside(double RefX, double RefY)
    {//public bool Inside
    boolean InsideBounds = STGeometryUtil.InsideAPolygon(RefX, RefY, ProjectedPolygonXs, ProjectedPolygonYs, NumPolygonPoints);
    return InsideBounds;
    }//public bool Inside
  }//public class STProjectionBoundsFinder
