package com.ZalviVik.Water;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Painter.STPainterRasterDirection;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STRasterStats;
import com.ZalviVik.RasterTransform.STWarpper;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STSystemUtil;

public class STAddToWatershed extends STWarpper
{
  static public final int STATUS_UNKNOWN = 0;
  static public final int STATUS_SHORE   = -2;
  static public final int STATUS_OPEN    = -3;
  static public final int STATUS_DRAINING= -4;

  private int NumCycles=1;

  private int[][] WatershedPixels;
  private double[][] ElevationPixels;
  private byte[][] FlowingDirectionMatrix;
  private byte[][] MaskData;

  private int HeightInPixels;
  private int WidthInPixels;

  private int NumPixelsAdded;

  private STPixelList ListOfPixelsNotInAWatershed;

  private double AddUnknownToWatersheds_Duration = 0;
  private double FindDistanceToPourPoint_Duration = 0;
  private double FlowSurroundingPixelsIntoWatershed_Duration = 0;
  private double FindLowestUnknownElevationNextToWatershed_Duration = 0;

  private class MySettingsPanel extends STControlPanel
  {
    private STInputControl WatershedControl = null;
    private STInputControl DirectionsControl = null;
    private STInputControl DEMControl = null;
    private STOutputControl OutputControl = null;
    private STTextFieldControl NumCyclesControl = null;

    @Override
    public void SetSettingsToUI() throws Exception
    {
      WatershedControl = AddInputControl("Watershed:",0);
      DirectionsControl = AddInputControl("Directions:",1);
      DEMControl = AddInputControl("Elevations:",2);
      OutputControl = AddOutputControl("Flowing Directions:",0);
      UpdateBounds();
    }

    @Override
    public void GetSettingsFromUI() throws Exception
    {
      SetInput(0,WatershedControl);
      SetInput(1,DirectionsControl);
      SetInput(2,DEMControl);
      SetOutput(0,OutputControl);
    }
  }

  private class ResultsPanel extends STProcessPanel
  {
    @Override
    public void SetSettingsToUI() throws Exception
    {
      AddValueControl("Number of Pixels Added:",NumPixelsAdded);
      UpdateBounds();
    }
  }

  /**
   * Returns a grid of flow distance from each watershed pixel back to its pour point, with 0
   * meaning not reached. Seeds are pixels with direction 9 inside a watershed (ID > 0). The grid
   * is rescanned until a pass assigns nothing, so each pass pushes the front one step upstream,
   * and a long flow path costs one full pass per pixel on it.
   */
  private double[][] FindDistanceToPourPoint()
  {
    double TimeStart = STSystemUtil.GetSeconds();
    double[][] DistanceToPourPoint = new double[HeightInPixels][WidthInPixels];

    boolean FoundDistance=true;
    while ( FoundDistance )
    {
      FoundDistance = false;
      for (int CenterY=0;CenterY < HeightInPixels;CenterY++)
      {
        for (int CenterX=0;CenterX < WidthInPixels;CenterX++)
        {
          if ( (MaskData == null) || (MaskData[CenterY][CenterX] != 0) )
          {
            boolean FoundValidWatershedPixel = false;
            double CurrentDistance=0;

            // A pour point itself keeps distance 0, so it is recognised by its marker rather than
            // by a stored distance.
            if ( FlowingDirectionMatrix[CenterY][CenterX] == STFlowDirection.DIRECTION_SINK ) //Pour point marker
            {
              if ( WatershedPixels[CenterY][CenterX] > 0 )
              {
                 FoundValidWatershedPixel = true;
              }
            }

            if ( DistanceToPourPoint[CenterY][CenterX] > 0 )
            {
              CurrentDistance = DistanceToPourPoint[CenterY][CenterX];
              FoundValidWatershedPixel = true;
            }

            if ( FoundValidWatershedPixel )
            {
              int TargetWatershed = WatershedPixels[CenterY][CenterX];
              for (int DirectionIndex=0;DirectionIndex < 8;DirectionIndex++)
              {
                int x = CenterX+ STFlowDirection.DirectionXs[DirectionIndex];
                int y = CenterY+ STFlowDirection.DirectionYs[DirectionIndex];
                //Test the pixel and the pixel must belong to a watershed, be masked on, and not have been assigned a distance already
                if ( (y >= 0) && (y < HeightInPixels ) )
                {
                  if ( (x >= 0) && (x < WidthInPixels ) )
                  {
                    if ( (MaskData == null) || (MaskData[y][x] != 0) )
                    {
                      if (WatershedPixels[y][x] == TargetWatershed)
                      {
                        // Zero doubles as "not yet assigned", which is why pour points, stored as
                        // 0, are never overwritten here.
                        if ( DistanceToPourPoint[y][x] == 0 )
                        {
                          byte SurroundingDirection = FlowingDirectionMatrix[y][x];
                          // Only a neighbour whose own direction points back at this pixel is
                          // upstream of it. For example, with a step cost of 1 for straight moves
                          // and about 1.414 for diagonal moves, a pixel two straight steps above a
                          // pour point gets 2.
                          if ( SurroundingDirection == STFlowDirection.OppositeDirections[DirectionIndex])
                          {
                            double Temp = CurrentDistance+STFlowDirection.DirectionDistances[DirectionIndex];
                            DistanceToPourPoint[y][x] = Temp;
                            FoundDistance=true;
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    FindDistanceToPourPoint_Duration = FindDistanceToPourPoint_Duration + (STSystemUtil.GetSeconds()-TimeStart);
    return(DistanceToPourPoint);
  }

  /**
   * Seeds the pixel list with every masked-on pixel that is outside a watershed (ID <= 0, so the
   * negative status codes are included) and touches at least one watershed pixel. The list is
   * keyed by elevation so that the lowest candidate can be taken first.
   */
  private void AddUnknownsAdjacentToWatershedToTree()
  {
    double TimeStart = STSystemUtil.GetSeconds();
    for (int CenterY=0;CenterY < HeightInPixels;CenterY++)
    {
      for (int CenterX=0;CenterX < WidthInPixels;CenterX++)
      {
        if ( (MaskData == null) || (MaskData[CenterY][CenterX] != 0) )
        {
          if ( WatershedPixels[CenterY][CenterX] <= 0 )
          {
            int NodeIndex = -1;
            // The loop stops after the first watershed neighbour, so each pixel is added only
            // once.
            for (int Direction=0;(Direction < 8) && (NodeIndex == -1);Direction++)
            {
              int x = CenterX+ STFlowDirection.DirectionXs[Direction]; ;
              int y = CenterY+ STFlowDirection.DirectionYs[Direction]; ;
              if ( (y >= 0) && (y < HeightInPixels) )
              {
                if ( (x >= 0) && (x < WidthInPixels) )
                {
                  if ( (MaskData == null) || (MaskData[y][x] != 0) )
                  {
                    if ( WatershedPixels[y][x] > 0 )
                    {
                      double TheElevation = ElevationPixels[CenterY][CenterX];
                      //Get an entry for the unknown next to the shed
                      NodeIndex = ListOfPixelsNotInAWatershed.AddNode(TheElevation,CenterX,CenterY);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Queues unknown neighbours (ID exactly 0) of a newly joined pixel. The index lookup keeps a
   * pixel from being queued twice.
   */
  private void AddAdjacentUnknownsIntoPixelList(int CenterX,int CenterY)
  {
    double TimeStart = STSystemUtil.GetSeconds();
    for (int Direction=0;Direction < 8;Direction++)
    {
      int x = CenterX+ STFlowDirection.DirectionXs[Direction]; ;
      int y = CenterY+ STFlowDirection.DirectionYs[Direction]; ;
      if ( (y >= 0) && (y < HeightInPixels) )
      {
        if ( (x >= 0) && (x < WidthInPixels) )
        {
          if ( (MaskData == null) || (MaskData[y][x] != 0) )
          {
            if ( WatershedPixels[y][x] == STATUS_UNKNOWN )
            {
              int Index = ListOfPixelsNotInAWatershed.GetNodeIndexFromXY(x,y);
              if ( Index == -1 )
              {
                double TheElevation = ElevationPixels[y][x];
                ListOfPixelsNotInAWatershed.AddNode(TheElevation,x,y);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Pulls in every unknown pixel whose existing direction already drains into (CenterX, CenterY),
   * and so on up each chain, giving each one the same watershed and a distance one step further
   * out. The pixels on the way up are kept on a list instead of the call stack, so a chain of any
   * length fits; the last one joined is looked around first, so pixels join in the same order as
   * a walk that goes up each chain before its side branches.
   */
  private void FlowSurroundingPixelsWithDirectionsIntoWatershed(int CenterX,int CenterY, int WatershedID, double DistanceToPourPoint, double[][] DistanceToPourPointData) throws Exception
  {
    double TimeStart = STSystemUtil.GetSeconds();
    java.util.ArrayDeque<int []> Centers = new java.util.ArrayDeque<int []>();
    Centers.push(new int [] {CenterX,CenterY});
    while (Centers.isEmpty() == false)
    {
      // A pixel stays on the list until no unknown pixel drains into it any more
      CenterX = Centers.peek()[0];
      CenterY = Centers.peek()[1];
      DistanceToPourPoint = DistanceToPourPointData[CenterY][CenterX];
      boolean JoinedPixel = false;
      for (int DirectionIndex=0;(DirectionIndex < 8) && (JoinedPixel == false);DirectionIndex++)
      {
        int x = CenterX+ STFlowDirection.DirectionXs[DirectionIndex];
        int y = CenterY+ STFlowDirection.DirectionYs[DirectionIndex];
        if ( (y >= 0) && (y < HeightInPixels) )
        {
          if ( (x >= 0) && (x < WidthInPixels) )
          {
            if ( (MaskData == null) || (MaskData[y][x] != 0) )
            {
              // Setting the ID inside this block is what stops the walk from revisiting a
              // pixel.
              if ( WatershedPixels[y][x] == STATUS_UNKNOWN )  //Note there are several other commands in this block that all depend on the fact that the pixel was unknown so don't add any more conditions to this INSIDE this block.
              {
                byte SurroundingDirection = FlowingDirectionMatrix[y][x];
                byte CenterDirection = STFlowDirection.OppositeDirections[DirectionIndex];

                //See if the pixel flows into the center
                if (SurroundingDirection == CenterDirection)
                {
                  //It did jump in, it is no longer unknown, add it to the watershed
                  int NodeIndex = ListOfPixelsNotInAWatershed.GetNodeIndexFromXY(x,y);
                  // A pixel may have reached the watershed by flow without ever being queued, so a
                  // missing node is expected.
                  if ( NodeIndex != -1 )
                  {
                    ListOfPixelsNotInAWatershed.DeleteNode(NodeIndex);
                  }

                  WatershedPixels[y][x] = WatershedID;
                  AddAdjacentUnknownsIntoPixelList(x,y);

                  double NewDistanceToPourPoint = DistanceToPourPoint+STFlowDirection.DirectionDistances[DirectionIndex];
                  DistanceToPourPointData[y][x] = NewDistanceToPourPoint;

                  NumPixelsAdded=NumPixelsAdded+1;
                  Centers.push(new int [] {x,y});
                  JoinedPixel = true;
                }
              }
            }
          }
        }
      }
      if (JoinedPixel == false) Centers.pop();
    }
    FlowSurroundingPixelsIntoWatershed_Duration = FlowSurroundingPixelsIntoWatershed_Duration + (STSystemUtil.GetSeconds()-TimeStart);
  }

  /**
   * Each cycle takes the lowest queued unknown and routes it into a neighbouring watershed pixel,
   * then floods its upstream pixels into the same watershed. The loop ends when the queue is empty
   * or NumCycles is reached. NumCycles is 1 here, so only one pixel is routed directly on each
   * call, together with whatever flows into it.
   */
  private void AddUnknownToWatersheds(double[][] DistanceToPourPointData,int NumUnknown) throws Exception
  {
    double TimeStart = STSystemUtil.GetSeconds();
    boolean AddedUnknownToWatershed = true;
    int Count=0;
    while ( (AddedUnknownToWatershed) && (Count < NumCycles) ) //Keep adding unknowns until none can be added any more
    {
      UpdateProgress("Processing unknowns",0,NumUnknown,NumPixelsAdded);
      AddedUnknownToWatershed = false;
      // -1 marks "nothing chosen yet". This assumes real elevations and distances are never -1.
      double LowestWatershedElevation = -1;
      double ShortestDistanceToPourPoint = -1;
      int NodeIndex = ListOfPixelsNotInAWatershed.FindMinNodeIndex(); //There may be no nodes if all of them got added into watersheds in the last cycle
      if ( NodeIndex != -1 )
      {
        int CenterX = ListOfPixelsNotInAWatershed.GetXFromIndex(NodeIndex);
        int CenterY = ListOfPixelsNotInAWatershed.GetYFromIndex(NodeIndex);

        double AdditionalDistance = -1;
        int WatershedID =-1;
        byte NewDirection = -1;

        //Try to flow in any one of the surrounding watersheds pixels
        for (int DirectionIndex=0;DirectionIndex < 8;DirectionIndex++) //Look for a neighbouring pixel that is part of a watershed
        {
          int x = CenterX+ STFlowDirection.DirectionXs[DirectionIndex];
          int y = CenterY+ STFlowDirection.DirectionYs[DirectionIndex];
          //Test the pixel and the pixel must belong to a watershed and be masked on
          if ( (y >= 0) && (y < HeightInPixels ) )
          {
            if ( (x >= 0) && (x < WidthInPixels ) )
            {
              if ( (MaskData == null) || (MaskData[y][x] != 0) )
              {
                if (WatershedPixels[y][x] > 0)
                {
                  double WatershedPixelElevation = ElevationPixels[y][x];
                  double DistanceToPourPoint = DistanceToPourPointData[y][x];

                  boolean FlowThisPixel=false;
                  // Picks the lowest neighbouring watershed pixel. When elevations tie, the pixel
                  // with the shorter distance to its pour point wins. The first candidate is
                  // always taken.
                  if ( (LowestWatershedElevation != -1) && (!(WatershedPixelElevation < LowestWatershedElevation)) )
                  {
                    if ( WatershedPixelElevation == LowestWatershedElevation )
                    {
                      if ( (ShortestDistanceToPourPoint == -1) || (ShortestDistanceToPourPoint > DistanceToPourPoint) )
                      {
                        FlowThisPixel = true;
                      }
                    }
                  }else{
                    FlowThisPixel = true;
                  }

                  if ( FlowThisPixel )
                  {
                    LowestWatershedElevation = WatershedPixelElevation;
                    ShortestDistanceToPourPoint = DistanceToPourPoint;
                    NewDirection = STFlowDirection.Directions[DirectionIndex];
                    WatershedID = WatershedPixels[y][x];
                    AdditionalDistance = STFlowDirection.DirectionDistances[DirectionIndex];
                  }
                }
              }
            }
          }
        }

        if ( WatershedID != -1 )
        {
          // Removal must happen before the walk up the chains below, which queues neighbours and
          // could otherwise see this pixel as still pending.
          ListOfPixelsNotInAWatershed.DeleteNode(NodeIndex); //Delete the node since the unknown is going to be part of a watershed

          byte OldDirection = FlowingDirectionMatrix[CenterY][CenterX];
          FlowingDirectionMatrix[CenterY][CenterX] = NewDirection;

          WatershedPixels[CenterY][CenterX] = WatershedID;  //Assign the pixel to the watershed it now flows into

          double NewDistanceToPourPoint=ShortestDistanceToPourPoint+AdditionalDistance;
          DistanceToPourPointData[CenterY][CenterX] = NewDistanceToPourPoint;

          AddedUnknownToWatershed = true;
          NumPixelsAdded=NumPixelsAdded+1;

          AddAdjacentUnknownsIntoPixelList(CenterX,CenterY);
          FlowSurroundingPixelsWithDirectionsIntoWatershed(CenterX,CenterY,WatershedID,NewDistanceToPourPoint,DistanceToPourPointData); //Now add in any other elevations that are flowing into and are surrounded in the watershed
        }else{
          // Every queued pixel was added next to a watershed pixel, so reaching this branch means
          // that invariant no longer held.
          throw new Exception("Sorry");
        }
      }
    }
    AddUnknownToWatersheds_Duration = AddUnknownToWatersheds_Duration + (STSystemUtil.GetSeconds()-TimeStart);
  }

  /**
   * Extends the watershed IDs in place on WatershedRaster and returns a copy of the direction
   * raster in which the newly added pixels point into their chosen watershed. The inputs are first
   * matched as 64-bit float elevations, 8-bit directions and 32-bit watershed IDs (a watershed
   * raster of another type is extended in its converted copy).
   */
  private STRaster AddToWatershedRaster2(STRaster WatershedRaster, STRaster DirectionsRaster, STRaster DEMRaster) throws Exception
  {
    STRaster FlowingDirectionsRaster,PourPointDistanceRaster=null;
    NumPixelsAdded=0;

    DEMRaster = GetMatchingInputRaster(DEMRaster, STRaster.DATA_TYPE.FLOAT64, true);
    DirectionsRaster = GetMatchingInputRaster(DirectionsRaster, STRaster.DATA_TYPE.UINT8, true);
    WatershedRaster = GetMatchingInputRaster(WatershedRaster, STRaster.DATA_TYPE.INT32, true);

    StartProgress("Updating the pour point raster with Shores and Open ","");
    try
    {
      // Directions are rewritten in a clone so the input direction layer is left unchanged. Its
      // mask is used for all the in-bounds tests.
      FlowingDirectionsRaster = (STRaster) DirectionsRaster.clone();

      MaskData = FlowingDirectionsRaster.GetMaskMatrix();
      FlowingDirectionMatrix = FlowingDirectionsRaster.GetMatrixOfBytes();
      ElevationPixels = DEMRaster.GetMatrixOfDoubles();
      WatershedPixels = WatershedRaster.GetMatrixOfInts();

      // Grid size is taken from the elevation raster, so the other inputs are assumed to share its
      // dimensions.
      HeightInPixels = ElevationPixels.length;
      WidthInPixels = ElevationPixels[0].length;

      ListOfPixelsNotInAWatershed = new STPixelList(WidthInPixels,HeightInPixels);

      UpdateProgress("Finding the initial distances to pour points",0,1,0);
      // Distances have to exist before any unknown is routed, because ties are broken on them.
      double[][] DistanceToPourPoint = FindDistanceToPourPoint();

      PourPointDistanceRaster = new STRaster();
      PourPointDistanceRaster.CopyPropertiesButNotData(DEMRaster);
      PourPointDistanceRaster.SetMatrixOfDoubles(DistanceToPourPoint);

      // The count of pixels with ID 0 is used only to scale the progress bar.
      int NumUnknown = STRasterStats.CountPixelsInRange(WatershedRaster,STATUS_UNKNOWN,STATUS_UNKNOWN);

      AddUnknownsAdjacentToWatershedToTree();

      AddUnknownToWatersheds(DistanceToPourPoint,NumUnknown);

      // WatershedRaster was modified through its int matrix and must be told that its data
      // changed.
      WatershedRaster.RasterChanged();
    }catch (Exception e){
      PourPointDistanceRaster = null;
      throw e;
    }finally{
      EndProgress();
    }
    return(FlowingDirectionsRaster);
  }

  @Override
  public STBase.PHASE GetPhase()
  {
    return(STBase.PHASE.RELEASED);
  }

  @Override
  public String GetMenuItemText()
  {
    return("5. Add Pixels To Watershed Raster...");
  }

  @Override
  public int GetNumInputs()
  {
    return(3);
  }

  @Override
  public int GetNumOutputs()
  {
    return(1);
  }

  @Override
  public String GetDefaultOutputName(int Index) throws Exception
  {
    return("Flowing Direction Raster");
  }

  @Override
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
  {
    super.AddSettingsPanels(TheDialog);
    TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
  }

  @Override
  public void Process() throws Exception
  {
    STLayerRaster WatershedLayer = (STLayerRaster) GetInput(0);
    STLayerRaster DirectionsLayer = (STLayerRaster) GetInput(1);
    STLayerRaster DEMLayer = (STLayerRaster) GetInput(2);

    STLayerRaster OutputLayer = (STLayerRaster) GetOutput(0);

    STRaster WatershedRaster = WatershedLayer.GetRaster();
    STRaster DirectionsRaster = DirectionsLayer.GetRaster();
    STRaster DEMRaster = DEMLayer.GetRaster();

    STRaster FlowingDirectionsRaster = AddToWatershedRaster2(WatershedRaster,DirectionsRaster,DEMRaster);

    OutputLayer.SetRaster(FlowingDirectionsRaster);
    OutputLayer.RemoveAllContent();
    OutputLayer.InsertContentAtStart(new STPainterRasterDirection(), true);
  }

  @Override
  public void ProcessEnd() throws Exception
  {
    if ( (GetShowDialogs() == true) && (GetResultsDialogEnabled() == true) )
    {
      STSettingsDialog TheDialog = new STSettingsDialog(null,false,this,null,false);
      STContent TheInput0 = GetInput(0);
      TheDialog.setTitle("Results for "+TheInput0.GetName());
      TheDialog.AddTabPanel("Stats",new ResultsPanel(),true);
      TheDialog.UpdateBounds();
      TheDialog.setVisible(true);
    }
  }

  @Override
  public STTransform.TYPE GetTransformType()
  {
    return(STTransform.TYPE.WATER);
  }

  public STAddToWatershed() throws Exception
  {
    SetName("Water: Add To Watersheds");
  }
}
