/*
 * Traces a line-string stream network upstream from outlet points. It builds one output
 * line-string feature per outlet from the network segments that drain to it, and writes a CSV
 * table that pairs each linked inlet's DEM pixel index with its outlet's DEM pixel index. Process
 * hands the four inputs to FindAll, which first works out which inlet points lie near each segment
 * and the pixel indexes of every inlet and outlet. FindAll then adds an "Outlet" column to the
 * input network's table, used as a per-segment claim marker where -1 means unclaimed, and runs
 * FindNewNetwork. That method claims segments ending near each outlet, then walks upstream from
 * each claimed segment's start, appending table rows for every claim.
 */
package com.ZalviVik.VectorExtensions;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STArea;
import com.ZalviVik.Vector.STRegion;
import com.vividsolutions.jts.geom.Coordinate;

/**
 * Per-run state lives in instance fields that the private methods read and write rather than pass
 * around, which is why FindAll rebuilds the table and resets the entry count before each run.
 */
public class STInletsToOutlets extends STTransformVector
{
//Settings

  private int MaxFeatures = 1000000;
  /**
   * Compared with a strict less-than against straight-line distances in the layers' coordinate
   * units. It is used to match outlets to segment ends and also for the first upstream hop from
   * each claimed segment in the second phase of FindNewNetwork.
   */
  private double OutletToSegmentMaxDistance = 2;
  /**
   * Any coordinate of a segment lying within this distance of an inlet point links that inlet to
   * the segment.
   */
  private double InletToSegmentMaxDistance = 2;
  /**
   * Used only for the recursive upstream hops inside AddSegmentsToNetwork, after the first hop
   * from a claimed segment.
   */
  private double SegmentToSegmentMaxDistance = .5;
  /**
   * Folder that receives OutletToInletTable.csv; the browse control shows this as its starting
   * value.
   */
  private String OutputFolderPath = "D:\\Projects\\Example Project\\Outputs";
  
  /**
   * Indexed by network region index; each entry lists the inlet point indexes near that segment,
   * and an inlet repeats once per nearby coordinate. It must be filled before any segment is
   * claimed, because claiming reads it.
   */
  private int[][] SegmentInlets = null;
  
  /**
   * Linear DEM pixel indexes in the same order as the inlet and outlet point features; the CSV
   * stores these values rather than feature indexes.
   */
  private int[] InletIIndexes = null;
  private int[] OutletIIndexes = null;
  /**
   * Rows past NumTableEntries are spare capacity added in blocks, and FindAll trims the table to
   * NumTableEntries before saving.
   */
  private STTable OutletToInletTable = null;
  private int NumTableEntries = 0;

  //Private variables  
  private int SegmentsNotAtEnd = 0;
  private int NumSegmentsWithMoreThan2Coordinates = 0;
  private int NumSegmentsWith1Coordinates = 0;
  private int NumSegmentsWith0Coordinates = 0;
  private String StreamFile = null;
  
  /**
   * Settings tab; the input slot numbers used here must match the casts in Process and the order
   * in GetInputClasses.
   */
  private class MySettingsPanel extends STControlPanel
  {
    private STInputControl InletsInputControl = null;  //Points
    private STInputControl NetworkInputControl = null;  //Regions
    private STInputControl OutletsInputControl = null;  //Points
    private STInputControl DEMInputControl = null;
    
    private STTextFieldControl MaxFeaturesControl = null;
    private STTextFieldControl InletMaxDistanceControl = null;
    private STTextFieldControl OutletMaxDistanceControl = null;
    private STTextFieldControl SegmentToSegmentMaxDistanceControl = null;
    private STBrowseControl OutputFolderPathControl = null;
    
    private STOutputControl OutputControl = null;

    @Override
    public void SetSettingsToUI() throws Exception 
    {
      InletsInputControl = AddInputControl("Inlets (catchments):", 0);
      NetworkInputControl = AddInputControl("Network:", 1);
      OutletsInputControl = AddInputControl("Outlets (discharge):", 2);
      DEMInputControl = AddInputControl("DEM (elevation raster):", 3);
      
      MaxFeaturesControl = AddTextFieldControl("Max Features:", MaxFeatures);
      InletMaxDistanceControl = AddTextFieldControl("Max Distance to Inlet:", InletToSegmentMaxDistance);
      OutletMaxDistanceControl = AddTextFieldControl("Max Distance to Outlet:", OutletToSegmentMaxDistance);
      SegmentToSegmentMaxDistanceControl = AddTextFieldControl("Max Distance Between Segments:", SegmentToSegmentMaxDistance);
      // Opened in SAVE mode, and its text is read back as the output folder path.
      OutputFolderPathControl = AddBrowseControl("Output Folder:", OutputFolderPath, STIO.MODE.SAVE);

      OutputControl = AddOutputControl("Output:", 0);
      
      UpdateBounds();
    }

    @Override
    public void GetSettingsFromUI() throws Exception 
    {
      SetInput(0, InletsInputControl);
      SetInput(1, NetworkInputControl);
      SetInput(2, OutletsInputControl);
      SetInput(3, DEMInputControl);
      
      // The outer fields change only when the dialog's values are read back here, and Process uses
      // whatever they hold at that point.
      OutletToSegmentMaxDistance = OutletMaxDistanceControl.GetDouble();
      InletToSegmentMaxDistance = InletMaxDistanceControl.GetDouble();
      SegmentToSegmentMaxDistance = SegmentToSegmentMaxDistanceControl.GetDouble();
      MaxFeatures = MaxFeaturesControl.GetInt();
      OutputFolderPath = OutputFolderPathControl.GetText();
      
      SetOutput(0, OutputControl);
    }
  }

  /**
   * Stats tab built after processing from the counters of the last run.
   */
  private class ResultsPanel extends STProcessPanel
  {
    @Override
    public void SetSettingsToUI() throws Exception 
    {
      AddValueControl("Segments found with outlets not at the end:", SegmentsNotAtEnd);
      AddValueControl("Segments found with more then 2 coordinates:", NumSegmentsWithMoreThan2Coordinates);
      AddValueControl("Segments found with 1 coordinates:", NumSegmentsWith1Coordinates);
      AddValueControl("Segments found with 0 coordinates:", NumSegmentsWith0Coordinates);
  
      UpdateBounds();
    }
  }

  /**
   * Maps each point to a row-major pixel index in the DEM by rounding its raster pixel position
   * and combining the row and column with the raster width.
   */
  private int[] GetIIndexes(STLayerPoint ThePointLayer, STLayerRaster TheRasterLayer) throws Exception
  {
    int NumPoints = ThePointLayer.GetNumFeatures();
    
    STRaster TheRaster = TheRasterLayer.GetRaster();
    int WidthInPixels = TheRaster.GetWidthInPixels();

    int[] Result = new int[NumPoints];

    for (int i = 0; i < NumPoints; i++)
    {
      Coordinate TheCoordinate = ThePointLayer.GetCoordinate(i);
      
      double RefX = TheCoordinate.x;  
      double RefY = TheCoordinate.y;
      
      double PixelX = Math.round(TheRaster.GetPixelXFromRefX(RefX));
      double PixelY = Math.round(TheRaster.GetPixelYFromRefY(RefY));

      // For example, with a width of 500, pixel X 3.4 rounds to 3 and pixel Y 7.6 rounds to 8,
      // giving 8*500+3 = 4003.
      int IIndex = (int)(PixelY*WidthInPixels + PixelX);

      Result[i] = IIndex;
    }

    return(Result);
  }

/**
 * Reuses an existing "Outlet" column, so rerunning on the same layer clears the old claims;
 * returns the column index that every later search and claim shares.
 */
private int AddOutletAttribute(STLayerRegions NetworkLayer) throws Exception
  {
    int NumFeatures = NetworkLayer.GetNumFeatures();

    if (NumFeatures > MaxFeatures)
    {
      NumFeatures = MaxFeatures;  //Just do the first few features
    }
    
    STTable NetworkTable = NetworkLayer.GetTable();
    int OldNetworkUsedIndex = NetworkTable.GetColumnIndexByName("Outlet");
    if (OldNetworkUsedIndex == -1)
    {
      OldNetworkUsedIndex = NetworkTable.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "Outlet");
    }
    for (int i = 0; i < NumFeatures; i++)
    {
      // -1 marks a segment as unclaimed. FindClosestSegmentEndCoord considers only -1 rows, and
      // the upstream phase walks only rows that are not -1.
      NetworkTable.SetCell(i, OldNetworkUsedIndex, -1);
    }
    return(OldNetworkUsedIndex);
  }

   /**
    * Writes one row per inlet linked to the claimed segment, pairing that inlet's pixel index with
    * the outlet's pixel index.
    */
   private void AddToOutletToInletTable(int OutletIndex, int OldSegmentRegionIndex) throws Exception
  {
    int NumRows = OutletToInletTable.GetNumRows();
    
    int[] InletIndexes = SegmentInlets[OldSegmentRegionIndex];
    
    // Grows the table by a fixed 1000 rows when the current entries plus this segment's inlets
    // would reach the row count. On a fresh table, the first call triggers this growth.
    if ((NumTableEntries + InletIndexes.length) >= NumRows)
    {
      //Increase the size
      OutletToInletTable.SetNumRows(NumRows + 1000);
    }
    
    for (int i = 0; i < InletIndexes.length; i++)
    {
      try
      {
        int InletIndex = InletIndexes[i];
        int InletIIndex = InletIIndexes[InletIndex];
        int OutletIIndex = OutletIIndexes[OutletIndex];

        // Columns are inlet pixel, in-fraction, outlet count, outlet pixel and out-fraction; the
        // fractions and the count are always written as 1.
        OutletToInletTable.SetCell(NumTableEntries, 0, InletIIndex);
        OutletToInletTable.SetCell(NumTableEntries, 1, 1);
        OutletToInletTable.SetCell(NumTableEntries, 2, 1);
        OutletToInletTable.SetCell(NumTableEntries, 3, OutletIIndex);
        OutletToInletTable.SetCell(NumTableEntries, 4, 1);
      }
      catch (Exception e)
      {
        throw e;
      }
      NumTableEntries++;
    }
  }

  /**
   * Result of one search. MinDistance of -1 means nothing has matched yet, and the Min fields
   * locate the winning coordinate.
   */
  private class CoordInfo
  {
    /**
     * Callers only test this for zero. It is nonzero exactly when some candidate fell within
     * tolerance, because the first such candidate always passes the -1 check.
     */
    int NumFoundForOutlet = 0;
    double MinDistance = -1;
    
    int NumDuplicates = 0;
    
    int MinRegionIndex = 0;
    int MinAreaIndex = 0;
    int MinPolyIndex = 0;
    int MinCoordIndex = 0;
    double MinX = 0;
    double MinY = 0;
  }
  
  /**
   * Scans every poly of every unclaimed region and tests only coordinate index 1 against the
   * point, keeping the nearest match within the tolerance.
   */
  private CoordInfo FindClosestSegmentEndCoord(double DischargeX, double DischargeY, STLayerRegions OldNetworkLayer, int OldNetworkUsedIndex, double ToleranceDistance) throws Exception
  {
    CoordInfo TheInfo = new CoordInfo();
    
    int NumStreams = OldNetworkLayer.GetNumFeatures();
    STTable OldNetworkTable = OldNetworkLayer.GetTable();
    try
    {
      StartProgress("Find Closest Segment End Coord", "");

      for (int RegionIndex = 0; RegionIndex < NumStreams; RegionIndex++)
      {
        if ((RegionIndex % 1000) == 0)
        {
          UpdateProgress("Finding Closest Outlet for " + RegionIndex + " of " + NumStreams + " segments", 0, NumStreams, RegionIndex);
        }
        // Claimed segments are skipped, which is what lets repeated searches at the same point
        // move on to the next segment.
        if (OldNetworkTable.GetLongCell(RegionIndex, OldNetworkUsedIndex) == -1)
        {
          STRegion TheRegion = OldNetworkLayer.GetRegion(RegionIndex);
          int NumAreas = TheRegion.GetNumAreas();

          for (int AreaIndex = 0; AreaIndex < NumAreas; AreaIndex++)
          {
            int NumPolys = TheRegion.GetNumPolys(AreaIndex);

            for (int PolyIndex = 0; PolyIndex < NumPolys; PolyIndex++)
            {
              double[] PolyXs = TheRegion.GetCoordinateValuesInPoly(AreaIndex, PolyIndex, 0);
              double[] PolyYs = TheRegion.GetCoordinateValuesInPoly(AreaIndex, PolyIndex, 1);

              if (PolyXs.length > 2)
              {
                NumSegmentsWithMoreThan2Coordinates++;
              }
              if (PolyXs.length == 1)
              {
                NumSegmentsWith1Coordinates++;
              }
              if (PolyXs.length == 0)
              {
                NumSegmentsWith0Coordinates++;
              }
              //Check only the second coordinate, the end of a two-point segment
              int PointIndex = 1;
              // Polys with fewer than two coordinates are never tested. For longer polys, index 1
              // is not the last coordinate, and AddSegmentToNewNetwork rejects such a match.
              if (PolyXs.length > PointIndex)
              {
                double X = PolyXs[PointIndex];
                double Y = PolyYs[PointIndex];

                double XDistance = Math.abs(X - DischargeX);
                double YDistance = Math.abs(Y - DischargeY);

                double Distance = Math.sqrt(XDistance * XDistance + YDistance * YDistance);

                // Strict comparison: with a tolerance of 2, a coordinate exactly 2 away is not a
                // match.
                if (Distance < ToleranceDistance)
                {
                  // A candidate tied with the current minimum fails the strict less-than, so the
                  // first one found is kept.
                  if ((TheInfo.MinDistance == -1) || (Distance < TheInfo.MinDistance))
                  {
                    if (Distance == TheInfo.MinDistance)
                    {
                      //Duplicate
                      TheInfo.NumDuplicates++;
                    }
                    else
                    {
                      TheInfo.MinRegionIndex = RegionIndex;
                      TheInfo.MinAreaIndex = AreaIndex;
                      TheInfo.MinPolyIndex = PolyIndex;
                      TheInfo.MinCoordIndex = PointIndex;
                      TheInfo.MinX = X;
                      TheInfo.MinY = Y;
                      TheInfo.MinDistance = Distance;
                      TheInfo.NumDuplicates = 0;
                    }

                    TheInfo.NumFoundForOutlet++;
                  }
                }
              }
            }
          }
        }
      }
    }
    finally
    {
      EndProgress();
    }
    return (TheInfo);
  }

/**
 * Brute-force match of every segment coordinate against every point; the cost grows with total
 * coordinates times the point count.
 */
private int[][] FindClosestPoints(STLayerRegions NetworkLayer, STLayerPoint PointLayer, double ToleranceDistance) throws Exception
  {
    int[][] Result = null;
    
    double[] PointXs = PointLayer.GetXs();
    double[] PointYs = PointLayer.GetYs();

    int NumFeatures = NetworkLayer.GetNumFeatures();
    Result = new int[NumFeatures][];
    
    try
    {
      StartProgress("Find Closest Segment End Coord", "");

      for (int RegionIndex = 0; RegionIndex < NumFeatures; RegionIndex++)
      {
        if ((RegionIndex % 1000) == 0)
        {
          UpdateProgress("Finding Closest Points " + RegionIndex + " of " + NumFeatures + " segments", 0, NumFeatures, RegionIndex);
        }
        // The buffer starts at the point count. Growing to twice the length plus one still
        // enlarges it when that count is zero.
        int[] TempPointIndexes = new int[PointXs.length];
        int NumPointIndexes = 0;

        STRegion TheRegion = NetworkLayer.GetRegion(RegionIndex);
        int NumAreas = TheRegion.GetNumAreas();

        for (int AreaIndex = 0; AreaIndex < NumAreas; AreaIndex++)
        {
          int NumPolys = TheRegion.GetNumPolys(AreaIndex);

          for (int PolyIndex = 0; PolyIndex < NumPolys; PolyIndex++)
          {
            double[] PolyXs = TheRegion.GetCoordinateValuesInPoly(AreaIndex, PolyIndex, 0);
            double[] PolyYs = TheRegion.GetCoordinateValuesInPoly(AreaIndex, PolyIndex, 1);

            //Check every coordinate against every point
            for (int CoordIndex = 0; CoordIndex < PolyXs.length; CoordIndex++)
            {
              double X = PolyXs[CoordIndex];
              double Y = PolyYs[CoordIndex];

              for (int PointIndex = 0; PointIndex < PointXs.length; PointIndex++)
              {
                double XDistance = Math.abs(X - PointXs[PointIndex]);
                double YDistance = Math.abs(Y - PointYs[PointIndex]);

                double Distance = Math.sqrt(XDistance * XDistance + YDistance * YDistance);

                if (Distance < ToleranceDistance)
                {
                  if (NumPointIndexes == TempPointIndexes.length)
                  {
                    TempPointIndexes = java.util.Arrays.copyOf(TempPointIndexes, TempPointIndexes.length * 2 + 1);
                  }
                  TempPointIndexes[NumPointIndexes] = PointIndex;
                  NumPointIndexes++;
                }
              }
            }
          }
        }
        
        // A trimmed copy is stored so each entry's length equals its match count, which
        // AddToOutletToInletTable relies on when looping.
        int[] NewIndexes = new int[NumPointIndexes];
        for (int i = 0; i < NumPointIndexes; i++)
        {
          NewIndexes[i] = TempPointIndexes[i];
        }
        Result[RegionIndex] = NewIndexes;
      }
    }
    finally
    {
      EndProgress();
    }
    return (Result);
  }

/**
 * Copies the matched poly into the outlet's feature in the new layer and claims it. It returns a
 * one-element array holding the coordinate to continue upstream from, or null when the match was
 * not at the poly's last coordinate.
 */
private double[][] AddSegmentToNewNetwork(STLayerRegions OldNetworkLayer, 
                                         int OldRegionIndex, int OldAreaIndex, int OldPolyIndex, int OldCoordIndex, 
                                         int OldNetworkUsedIndex, STLayerRegions NewNetworkLayer, int OutletIndex) throws Exception
  {
    double[][] NextCoordinates = null;
    
    STRegion TheRegion = OldNetworkLayer.GetRegion(OldRegionIndex);
    STArea TheArea = TheRegion.GetArea(OldAreaIndex);
    
    double[][] TheCoordinates = TheArea.GetCoordinates(OldPolyIndex);

    double[] Xs = TheCoordinates[0];
    double[] Ys = TheCoordinates[1];
    STTable NetworkTable = OldNetworkLayer.GetTable();
    
    STRegion StreamRegion = NewNetworkLayer.GetRegion(OutletIndex);

    //Only add the segment when the match is at its last coordinate, flipping it if needed
    if (OldCoordIndex == (Xs.length - 1))
    {
      // For example, Xs {10, 12} and Ys {5, 6} matched at index 1 are reversed to {12, 10} and {6,
      // 5}, and (10, 5) is returned as the next point.
      int NumCoords = Xs.length;
      
      double[] NewXs = new double[NumCoords];
      double[] NewYs = new double[NumCoords];
      double[] NextCoordinate = null;
        
      // The match index can be both 0 and the last index only for a one-coordinate poly.
      if (OldCoordIndex == 0)
      {
        //No need to reverse
        for (int i = 0; i < NumCoords; i++)
        {
          NewXs[i] = Xs[i];
          NewYs[i] = Ys[i];
        }
        
        NextCoordinate = new double[]{Xs[NumCoords - 1], Ys[NumCoords - 1]};
      }
      else
      {
        //The first coordinate in the old line should the last coordinate in the new line
        for (int i = 0; i < NumCoords; i++)
        {
          NewXs[NumCoords - i - 1] = Xs[i];
          NewYs[NumCoords - i - 1] = Ys[i];
        }

        // The old first coordinate becomes the new line's last coordinate, and it is where the
        // upstream search continues.
        NextCoordinate = new double[]{Xs[0], Ys[0]};
      }
      
      NextCoordinates = new double[][]{NextCoordinate};
        
      double[][] Coordinates = new double[][]{NewXs, NewYs};

      // Each claimed segment becomes a new area in the output feature whose index equals
      // OutletIndex.
      int StreamAreaIndex = StreamRegion.InsertArea(-1);
      StreamRegion.InsertPoly(StreamAreaIndex, -1, Coordinates);

      // Marks the segment as claimed before the caller searches again; otherwise the same segment
      // would be found again.
      NetworkTable.SetCell(OldRegionIndex, OldNetworkUsedIndex, OutletIndex);
      AddToOutletToInletTable(OutletIndex, OldRegionIndex); 
    }
    else
    {
      // Not copied or claimed here; the null return tells callers to stop or to mark the segment
      // themselves.
      SegmentsNotAtEnd++;
    }
    
    return(NextCoordinates);
  }

  /**
   * Repeats the search at the same point until no unclaimed segment end lies within Tolerance.
   * Each added segment recurses from its start using SegmentToSegmentMaxDistance, so the recursion
   * depth grows with the length of an upstream chain.
   */
  private void AddSegmentsToNetwork(double X, double Y, STLayerRegions OldNetworkLayer, int OldNetworkUsedIndex, STLayerRegions NewNetworkLayer, int OutletIndex, double Tolerance) throws Exception
  {
    CoordInfo TheInfo = FindClosestSegmentEndCoord(X, Y, OldNetworkLayer, OldNetworkUsedIndex, Tolerance);
 
    while (TheInfo.NumFoundForOutlet != 0)
    {
      TheInfo.NumFoundForOutlet = 0;
      double[][] NextCoordinates =  AddSegmentToNewNetwork(OldNetworkLayer,
              TheInfo.MinRegionIndex, TheInfo.MinAreaIndex, TheInfo.MinPolyIndex, TheInfo.MinCoordIndex, 
              OldNetworkUsedIndex, NewNetworkLayer, OutletIndex);

      if (NextCoordinates != null) 
      {
        for (int i = 0; i < NextCoordinates.length; i++)
        {
          double[] NextCoordinate = NextCoordinates[i];
        
          AddSegmentsToNetwork(NextCoordinate[0], NextCoordinate[1], OldNetworkLayer, OldNetworkUsedIndex, NewNetworkLayer, OutletIndex, SegmentToSegmentMaxDistance);
        }
      }
      else
      {
        // A rejected segment is still marked with the outlet so the repeated search below cannot
        // return it again and the loop can end. It adds no geometry and no table rows.
        STTable NetworkTable = OldNetworkLayer.GetTable();
        NetworkTable.SetCell(TheInfo.MinRegionIndex, OldNetworkUsedIndex, OutletIndex);
      }
      
      TheInfo = FindClosestSegmentEndCoord(X, Y, OldNetworkLayer, OldNetworkUsedIndex, Tolerance);  
    }
  }

  private void FindNewNetwork(STLayerPoint OutletLayer, STLayerRegions OldNetworkLayer, int OldNetworkUsedIndex, STLayerRegions NewNetworkLayer) throws Exception
  {
    // Gives the output a fresh table and one feature per outlet, so an output feature index equals
    // its outlet index.
    STTable NewNetworkTable = new STTable();
    NewNetworkLayer.SetTable(NewNetworkTable);

    int NumOutlets = OutletLayer.GetNumFeatures();
    NewNetworkLayer.SetRegionType(STRegion.TYPE.LINESTRINGS);
    NewNetworkLayer.SetNumFeatures(NumOutlets);
    
    try
    {
      StartProgress("Finding inlets that flow to outlets", "");
      
      // Outlets at index MaxFeatures and above keep empty output features.
      for (int OutletIndex = 0; (OutletIndex < NumOutlets) && (OutletIndex < MaxFeatures); OutletIndex++)
      {
        UpdateProgress("Finding outlets for last segements " + OutletIndex + " of " + NumOutlets + " segments", 0, NumOutlets, OutletIndex);
        
        Coordinate TheCoordinate = OutletLayer.GetCoordinate(OutletIndex);
        double X = TheCoordinate.x;
        double Y = TheCoordinate.y;

        CoordInfo TheInfo = FindClosestSegmentEndCoord(X, Y, OldNetworkLayer, OldNetworkUsedIndex, OutletToSegmentMaxDistance);
        // A non-null placeholder so the loop runs when the first search finds a match.
        double[][] NextCoordinates = new double[1][];
        
        // Stops on no match or a rejected match. A rejected segment is not marked here, so
        // continuing would only find it again.
        while ((TheInfo.NumFoundForOutlet != 0) && (NextCoordinates != null))
        {
          NextCoordinates = AddSegmentToNewNetwork(OldNetworkLayer, TheInfo.MinRegionIndex, TheInfo.MinAreaIndex, TheInfo.MinPolyIndex, TheInfo.MinCoordIndex, OldNetworkUsedIndex, NewNetworkLayer, OutletIndex);
          TheInfo = FindClosestSegmentEndCoord(X, Y, OldNetworkLayer, OldNetworkUsedIndex, OutletToSegmentMaxDistance);
        }
      }
    }
    finally
    {
      EndProgress();
    }
    
    try
    {
      StartProgress("Add additional segments", "");

      int NumStreams = OldNetworkLayer.GetNumFeatures();
      STTable OldNetworkTable = OldNetworkLayer.GetTable();

      // Segments claimed during this pass at higher indexes are walked when the loop reaches them;
      // claims at lower indexes are reached only through recursion.
      for (int RegionIndex = 0; RegionIndex < NumStreams; RegionIndex++)
      {
        if ((RegionIndex % 1000) == 0)
        {
          UpdateProgress("Finding inlets for " + RegionIndex + " of " + NumStreams + " segments", 0, NumStreams, RegionIndex);
        }

        int OutletIndex = (int) OldNetworkTable.GetLongCell(RegionIndex, OldNetworkUsedIndex);
        if (OutletIndex != -1)
        {
          //This segment belongs to an outlet
          STRegion TheRegion = OldNetworkLayer.GetRegion(RegionIndex);
          int NumAreas = TheRegion.GetNumAreas();

          for (int AreaIndex = 0; AreaIndex < NumAreas; AreaIndex++)
          {
            int NumPolys = TheRegion.GetNumPolys(AreaIndex);

            for (int PolyIndex = 0; PolyIndex < NumPolys; PolyIndex++)
            {
              double[] PolyXs = TheRegion.GetCoordinateValuesInPoly(AreaIndex, PolyIndex, 0);
              double[] PolyYs = TheRegion.GetCoordinateValuesInPoly(AreaIndex, PolyIndex, 1);

              // After reversal, each claimed segment's old first coordinate is its upstream end,
              // so the search continues from there.
              double X = PolyXs[0];
              double Y = PolyYs[0];

              AddSegmentsToNetwork(X, Y, OldNetworkLayer, OldNetworkUsedIndex, NewNetworkLayer, OutletIndex, OutletToSegmentMaxDistance);
            }
          }
        }
      }
    }
    finally
    {
      EndProgress();
    }
  }
  
  /**
   * Order matters: the table and the inlet and pixel lookups must exist before FindNewNetwork,
   * because every claim writes table rows from them.
   */
  private void FindAll(STLayerPoint InletLayer, STLayerRegions OldNetworkLayer, STLayerPoint OutletsLayer, STLayerRaster DEMLayer, STLayerRegions NewNetworkLayer) throws Exception
  {
    try
    {
      StartProgress("Finding inlet to outlet connections", "");

      UpdateProgress("Setting up the table ", 0, 4, 0);

      OutletToInletTable = new STTable();
      NumTableEntries = 0;
      OutletToInletTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Inlet");
      OutletToInletTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "InFraction");
      OutletToInletTable.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "NumOutlets");
      OutletToInletTable.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "Outlet");
      OutletToInletTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "OutFraction");

      UpdateProgress("Finding the closest points ", 0, 4, 1);

      SegmentInlets = FindClosestPoints(OldNetworkLayer, InletLayer, InletToSegmentMaxDistance);
      InletIIndexes = GetIIndexes(InletLayer, DEMLayer);
      OutletIIndexes = GetIIndexes(OutletsLayer, DEMLayer);

      int OldNetworkUsedIndex = AddOutletAttribute(OldNetworkLayer);
      
      UpdateProgress("Finding the new network ", 0, 4, 2);

      SegmentsNotAtEnd = 0;
      FindNewNetwork(OutletsLayer, OldNetworkLayer, OldNetworkUsedIndex, NewNetworkLayer);

      // Drops the spare rows left by block growth, so the CSV holds only written entries.
      OutletToInletTable.SetNumRows(NumTableEntries);

      UpdateProgress("Saving to a file ", 0, 4, 3);
      // The file goes into the output folder, and any existing file at that path is written over.
      STFileText.SaveToFile(new java.io.File(OutputFolderPath, "OutletToInletTable.csv").getPath(), OutletToInletTable, STFileText.DELIMITER.COMMA, true);
    }
    finally
    {
      EndProgress();
    }
  }

  /**
   * Reports the development phase to the host.
   */
  @Override
  public STBase.PHASE GetPhase()
  {
    return(STBase.PHASE.DEVELOPMENT);
  }
  
  @Override
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception 
  {
    super.AddSettingsPanels(TheDialog);
    TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
  }

  @Override
  public String GetMenuItemText() 
  {
    return("Find the inlets from the outlets...");
  }

  @Override
  public STTransform.TYPE GetTransformType() 
  {
    return(STTransform.TYPE.GENERAL);
  }

  @Override
  public int GetNumInputs() 
  {
    return(4);
  }

  /**
   * Index must be 0 to 3; the order must match the casts in Process and the settings slots.
   */
  @Override
  public Class[] GetInputClasses(int Index) throws Exception 
  {
    Class[] Result = {STLayerPoint.class, STLayerRegions.class, STLayerPoint.class, STLayerRaster.class};
    
    return(new Class[]{Result[Index]});
  }

  @Override
  public int GetNumOutputs()
  {
    return(1);
  }

  /**
   * Index is ignored because there is one output.
   */
  @Override
  public Class[] GetOutputClasses(int Index) throws Exception
  {
    return(new Class[]{STLayerRegions.class});
  }
  
  
  @Override
  public String GetDefaultOutputName(int Index) throws Exception 
  {
    return("OutletsToInlets");
  }

  /**
   * Casts inputs by slot and fails early if no output layer was supplied, before any input table
   * is modified.
   */
  @Override
  public void Process(STContent[] Inputs, STContent[] Outputs) throws Exception 
  {
    STLayerPoint IntletLayer = (STLayerPoint)Inputs[0];
    STLayerRegions OldNetworkLayer = (STLayerRegions)Inputs[1];
    STLayerPoint OutletsLayer = (STLayerPoint)Inputs[2];
    STLayerRaster DEMLayer = (STLayerRaster)Inputs[3];
    
    STLayerRegions NewNetworkLayer = (STLayerRegions)Outputs[0];

    if (NewNetworkLayer == null)
    {
      throw new Exception("Sorry, the output layer is not setup");
    }

    try
    {
      FindAll(IntletLayer, OldNetworkLayer, OutletsLayer, DEMLayer, NewNetworkLayer);
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  /**
   * Shows the stats dialog only when the host allows dialogs.
   */
  @Override
  public void ProcessEnd() throws Exception 
  {
    if (GetShowDialogs())
    {
      STSettingsDialog TheDialog = new STSettingsDialog(null, false, this, null, false);

      TheDialog.setTitle("Result of mapping inlets to outlets");
      TheDialog.AddTabPanel("Stats", new ResultsPanel(), true);
      TheDialog.UpdateBounds();
      TheDialog.setVisible(true);
    }
  }

  /**
   * Sets the display name shown for this transform.
   */
  public STInletsToOutlets() throws Exception
  {
    SetName("Outlets to Inlets");
  }

}
