package com.ZalviVik.StreamFlow;

import com.ZalviVik.Utility.STArrayUtil;

/**
 * The STVectors class calculates and stores the lateral and vertical velocity vectors and resulting
 * flow rates for a single time step.
 */
public class STVectors implements STStreamFlowInterface {
  /**
   * Maximum proportion of the surface water that can move down in one time step.
   */
  public static final double MAX_SURFACE_WATER_PROPORTION_TO_MOVE_DOWN = 0.5;

  /**
   * The maximum fraction of water that can move in or out of a cell in one cycle in a substrate
   * cell.
   */
  private static final double MAX_FRACTION_TO_MOVE_PER_CYCLE = 0.125;

  /**
   * The model the class belongs to.
   */
  private final STSAL TheModel;

  /**
   * Number of substrate layers in simulation - cached for speed.
   */
  private int NumSubstrateLayers;

  /**
   * Height in pixels of simulation - cached for speed
   */
  private int HeightInPixels;

  /**
   * Width in pixels of simulation - cached for speed
   */
  private int WidthInPixels;

  /**
   * The watershed mask, nonzero inside the watershed, outside = 0 - cached for speed
   */
  private byte[][] TheWatershedMask;

  /**
   * The surface layer - cached for speed
   */
  private STLayerSurface TheSurfaceLayer;

  /**
   * The channel layer - cached for speed
   */
  private STLayerChannelFlow TheChannelLayer;

  /**
   * The substrate layers - cached for speed
   */
  private STLayerSubstrate[] TheSubstrateLayers;

  /**
   * The surface layer's raw water array - cached for speed
   */
  private double[][] SurfaceWaterGrid;

  /**
   * The velocity vector at the confluence.
   */
  private double ChannelVelocityVectorToConfluence;

  /**
   * The flow rate at the confluence.
   */
  private double ChannelFlowRateToConfluence;

  /**
   * Directions velocity vectors can point
   */
  public enum VECTOR_DIRECTION {
    NS("North-South"), EW("East-West"), NW_SE("Nothwest-Southeast"), NE_SW("Notheast-Southwest"), UD("Up-Down");

    /**
     * The direction's name.
     */
    private String Name = "";

//**********************************************************************
// toString - gets the string name of the direction
//**********************************************************************

    /**
     * Gets the string name of the direction.
     *
     * @return the direction name
     */
    @Override
    public String toString() {
      return Name;
    }

//**********************************************************************
// VECTOR_DIRECTION - The constructor for the enum
//**********************************************************************

    /**
     * The constructor for the enum.
     *
     * @param NewName the enum's name
     */
    VECTOR_DIRECTION(String NewName) {
      Name = NewName;
    }
  }

  /**
   * The velocity vectors at the confluence (if there are any) for all the layers.
   */
  private double[] VelocityVectorsToConfluence = null;

  /**
   * The flow rates at the confluence (if there are any) for all the layers.
   */
  private double[] FlowRatesToConfluence = null;

  /**
   * LateralVelocityVectors[Layer][CellY][SegmentX] = velocity vector in meters/second - note when
   * index 0 is used this corresponds to the surface layer.
   */
  private double[][][] LateralXVelocityVectors = null;
  private double[][][] LateralYVelocityVectors = null;

  /** 
   * VerticalVelocityVectors[Layer][CellY][CellX] = velocity vector in m/s - note that when index 0
   * is used this corresponds to the surface layer.
   */
  private double[][][] VerticalVelocityVectors = null;

  /**
   * The diagonal velocity vectors northwest to southeast
   */
  private double[][][] NWToSEVelocityVectors = null;

  /**
   * The diagonal velocity vectors southwest to northeast
   */
  private double[][][] SWToNEVelocityVectors = null;

  /**
   * The maximum lateral velocity vector of any layer in m/s
   */
  private double MaxLateralVelocity = 0;

  /**
   * An array with the maximum velocity for each layer
   */
  private double[] MaxLateralVelocitiesForLayers = null;

  /**
   * The maximum vertical velocity in m/s.
   */
  private double MaxVerticalVelocity = 0;

  /**
   * The maximum vertical velocity in m/s for each height in the simulation.
   */
  private double[] MaxVerticalVelocitiesForLayers = null;

  /** 
   * True if it uses fancy diagonal velocity/flow calcs
   */
  private boolean UseDiagonals = false;
  
  /**
   * True if using cell to channel flows
   */
  private boolean UsingCellToChannel = true;
  
  /**
   * Flow rates between cells along the x-axis in m^3: 1st dimension = layer (substrate for 1st x
   * plane starts at 1, 2nd dimension = Y, 3rd dimension = X).
   */
  private double[][][] LateralXFlowRates = null;
  private double[][][] LateralYFlowRates = null;

  /**
   * Flow rates between cells in the vertical direction (Up and Down) in m^3: 1st dimension is layer
   * 2nd dimension is y, 3rd is dimension is x. Positive values are down flows.
   */
  private double[][][] VerticalFlowRates = null;

  /**
   * Flow rates in diagonal lines in m^3
   */
  private double[][][] NWToSEFlowRates = null;
  private double[][][] SWToNEFlowRates = null;

  /**
   * Maximum calculated lateral flow rate in m^3
   */
  private double MaxLateralFlowRate = 0;

  /**
   * An array with the maximum flow rate for each layer in m^3
   */
  private double[] MaxLateralFlowRatesForLayers = null;

  /**
   * Maximum calculated vertical flow rate in m^3
   */
  private double MaxVerticalFlowRate = 0;

  /**
   * An array with the maximum flow rate for each height in m^3
   */
  private double[] MaxVerticalFlowRatesForLayers = null;

  /** 
   * The number of cells along the x-axis of the entire model
   */
  int NumXCells;

  /**
   * The number of cells along the y-axis of the entire model
   */
  int NumYCells;

  /**
   * The number of cells along the z-axis of the entire model
   */
  int NumZCells;

  /**
   * The number of cells along the x-axis in the lateral x-direction
   */
  int LateralXNumXCells;

  /**
   * The number of cells along the y-axis in the lateral y direction
   */
  int LateralYNumYCells;

  /**
   * The number of cells along the z-axis that vertical lines can contain
   */
  int VerticalNumZCells;

  /**
   * The number of cells along the x-axis in the diagonal lines
   */
  int DiagonalNumXCells;

  /**
   * The number of cells along the y-axis in the diagonal lines
   */
  int DiagonalNumYCells;

  /**
   * The number of cell inputs for each cell. [Z][Y][X]
   */
  private int[][][] NumCellInputs = null;

  /**
   * The number of cell outputs for each cell. [Z][Y][X]
   */
  private int[][][] NumCellOutputs = null;

  /**
   * The number of cells that have no outputs
   */
  private int NumCellsWithoutOutputs;

  /**
   * The number of inputs for each channel segment.
   */
  private int[] NumSegmentInputs = null;

  /**
   * The number of outputs for each channel segment.
   */
  private int[] NumSegmentOutputs = null;

  /**
   * Cell indexes of cells with inputs and without outputs.
   */
  private int[][] CellsWithInputsAndWithoutOutputs = null;

  /**
   * Segment indexes of segments with inputs and without outputs.
   */
  private int[] SegmentsWithInputsAndWithoutOutputs = null;

  /**
   * The number of segments with inputs and without outputs
   */
  private int NumSementsWithInputsAndWithOutOutputs = 0;

  /**
   * Trace cell
   */
  private int TraceCellX = 17;
  private int TraceCellY = 2;
  private int TraceCellZ = 0;
  private int TraceRow = 66;
  private int TraceCycle = 0;

//**********************************************************************
// CheckTrace - A routine to set a break point at when watching a
//   particular cell.
//**********************************************************************

  /**
   * A routine to set a break point at when watching a particular cell.
   *
   * @param CellX The cell's X index
   * @param CellY The cell's Y index
   * @param CellZ The cell's Z index
   */
  private void CheckTrace(int CellX, int CellY, int CellZ) {
    //check if tracing the cell
    if (TraceCellX == -1) {
      return;
    }
    // A TraceCellX of -1 turns tracing off. Otherwise the trace message prints only for the chosen
    // cell, input row and cycle.
    if ((TraceCellX == CellX) && (TraceCellY == CellY) && (TraceCellZ == CellZ)) {
      //get the run
      STStreamFlowRun TheRun = TheModel.GetRun();

      //get the current input row
      int InputRow = TheRun.GetCurrentInputRowIndex();
      int Cycle = TheRun.GetCurrentCycle();
      if ((InputRow == TraceRow) && (Cycle == TraceCycle)) {
        System.out.println("Trace");
      }//end if tracing the row
    }//end if tracing the cell
  }//end CheckTrace


//**********************************************************************
// CheckNaN - checks if a value is NaN
//**********************************************************************

  /**
   * Checks if a value is NaN.
   *
   * @param TheValue The value to check
   */
  private void CheckNaN(double TheValue) {
    if (Double.isNaN(TheValue)) {
      System.out.println("Value is NaN");
    }
  }//end CheckNaN


  /**
   * Sets up the num cells and segments variables.
   */
  private void SetupNumCellsAndSegments() {
    // The cell counts are derived from the flow arrays allocated in SetupForRun, so that must run
    // before this. Each count is one more than the number of links along its axis. Example: 99 X
    // links give 100 X cells.
    LateralXNumXCells = LateralXFlowRates[0][0].length;
    LateralYNumYCells = LateralYFlowRates[0].length;
    VerticalNumZCells = VerticalFlowRates.length;
    DiagonalNumXCells = 0;
    DiagonalNumYCells = 0;
    if (UseDiagonals) {
      DiagonalNumXCells = NWToSEFlowRates[0][0].length;
      DiagonalNumYCells = NWToSEFlowRates[0].length;
    }

    //set the number of cells
    NumXCells = LateralXNumXCells + 1;
    NumYCells = LateralYNumYCells + 1;
    NumZCells = VerticalNumZCells + 1;
  }//end SetupNumCellsAndSegments


//**********************************************************************
// UpdateMaxLateralVelocity - updates the maximum lateral velocity
//**********************************************************************

  /**
   * Updates the maximum lateral  velocity.
   *
   * @param Velocity the velocity to use to update the maximum
   * @param Index The layer index - 0 = surface, >0 is a substrate layer
   */
  private void UpdateMaxLateralVelocity(double Velocity, int Index) {
    double Magnitude = Math.abs(Velocity);
    if (Velocity > 0) {
      int x = 12;
    }
    if (Magnitude > MaxLateralVelocity) {
      MaxLateralVelocity = Magnitude;
    }

    //update the max for a layer
    if (Magnitude > MaxLateralVelocitiesForLayers[Index]) {
      MaxLateralVelocitiesForLayers[Index] = Magnitude;
    }
  }//end UpdateMaxLateralVelocity


//**********************************************************************
// UpdateMaxVerticalVelocity - updates the maximum vertical velocity
//**********************************************************************

  /**
   * Updates the maximum vertical velocity.
   *
   * @param Velocity the velocity to use to update the maximum with
   * @param Index The layer index - 0 = surface, >0 is a substrate layer
   */
  private void UpdateMaxVerticalVelocity(double Velocity, int Index) {
    double Magnitude = Math.abs(Velocity);
    if (Magnitude > MaxVerticalVelocity) {
      MaxVerticalVelocity = Magnitude;
    }

    // update max for a layer
    if (Magnitude > MaxVerticalVelocitiesForLayers[Index]) {
      MaxVerticalVelocitiesForLayers[Index] = Magnitude;
    }
  }//end UpdateMaxVerticalVelocity


//**********************************************************************
// UpdateMaxLateralFlowRate - updates the calculated maximum lateral
//   flow rate.
//**********************************************************************

  /**
   * Updates the calculated maximum lateral flow rate.
   *
   * @param FlowRate The flow rate to use to update the maximum
   * @param Index    The index of the layer - 0 for surface, >0 for substrate layer
   */
  private void UpdateMaxLateralFlowRate(double FlowRate, int Index) {
    CheckNaN(FlowRate);
    double Magnitude = Math.abs(FlowRate);
    if (Magnitude > MaxLateralFlowRate) {
      MaxLateralFlowRate = Magnitude;
    }

    // update max for a layer
    if (Magnitude > MaxLateralFlowRatesForLayers[Index]) {
      MaxLateralFlowRatesForLayers[Index] = Magnitude;
    }
  }//end UpdateMaxLateralFlowRate


//**********************************************************************
// UpdateMaxVerticalFlowRate - updates the calculated maximum vertical
//   flow rate.
//**********************************************************************

  /**
   * Updates the calculated maximum vertical flow rate.
   *
   * @param FlowRate The flow rate to use to update the maximum
   * @param Index    The index of the layer - 0 for surface, >0 for substrate layer
   */
  private void UpdateMaxVerticalFlowRate(double FlowRate, int Index) {
    CheckNaN(FlowRate);
    double Magnitude = Math.abs(FlowRate);
    if (Magnitude > MaxVerticalFlowRate) {
      MaxVerticalFlowRate = Magnitude;
    }

    // update the max for a layer
    if (Magnitude > MaxVerticalFlowRatesForLayers[Index]) {
      MaxVerticalFlowRatesForLayers[Index] = Magnitude;
    }
  }//end UpdateMaxVerticalFlowRate


//**********************************************************************
// FindNewMaxValuesForLayers
//**********************************************************************

  /**
   * Gets the new max values for an array of velocity vectors or flow rates.
   *
   * @param TheValuesArray       The array of velocity vectors or flow rates
   * @param MaxValuesForLayers The max values for the layers to update. Created if null.
   *
   * @return The maximum values for the layers
   */
  private double[] FindNewMaxValuesForLayers(double[][][] TheValuesArray, double[] MaxValuesForLayers) {
    //get the number of indexes in each dimension
    int NumZIndexes = TheValuesArray.length;
    int NumYIndexes = TheValuesArray[0].length;
    int NumXIndexes = TheValuesArray[0][0].length;

    // When the caller passes null, a zeroed array is made, so negative values never count as a
    // maximum.
    if (MaxValuesForLayers == null) {
      MaxValuesForLayers = new double[NumZIndexes];
    }
    //loop to process the Z dimension  (the layers) each entry in the lateral
    // arrays is a layer in the world
    double MaxValue;
    double[][] TheZPlane;
    for (int ZIndex = 0; ZIndex < NumZIndexes; ZIndex++) {
      //get the max value for the layer
      MaxValue = MaxValuesForLayers[ZIndex];

      //get the plane with the Y and X values
      TheZPlane = TheValuesArray[ZIndex];

      //loop through the Y values
      double[] TheYArray;
      for (int YIndex = 0; YIndex < NumYIndexes; YIndex++) {
        //get the X values
        TheYArray = TheZPlane[YIndex];

        //loop through the X values
        for (int XIndex = 0; XIndex < NumXIndexes; XIndex++) {
          if (TheYArray[XIndex] > MaxValue) {
            MaxValue = TheYArray[XIndex];
          }//end if found new max

        }//end for X

      }//end for Y

      //save the new max
      MaxValuesForLayers[ZIndex] = MaxValue;
    }//end for Z -- layer

    return MaxValuesForLayers;
  }//end FindNewMaxValuesForLayers


//**********************************************************************
// DecrementCellOutputs - decrements the number of outputs for a cell
//**********************************************************************

  /**
   * Decrements the number of outputs of a cell.
   *
   * @param CellXIndex the x index of the cell
   * @param CellYIndex the y index of the cell
   * @param CellZIndex the z index of the cell
   */
  public void DecrementCellOutputs(int CellXIndex, int CellYIndex, int CellZIndex) throws Exception {
    //decrement the number of outputs
    int NumOutputs = NumCellOutputs[CellZIndex][CellYIndex][CellXIndex];
    // A count that is already zero means an output was decremented more often than it was counted
    // in SetupNumInputsAndOutputs, so an exception is thrown.
    if (NumOutputs == 0) {
      throw new Exception("Num outupts can't be negative");
    }
    NumOutputs--;
    NumCellOutputs[CellZIndex][CellYIndex][CellXIndex] = NumOutputs;

    //if there are no more outputs save the cell
    if (NumOutputs == 0) {
      // The array doubles when full. Otherwise the new cell would be written past the end.
      if (NumCellsWithoutOutputs == CellsWithInputsAndWithoutOutputs.length) {
        int[][] NewArray = new int[CellsWithInputsAndWithoutOutputs.length * 2][];
        for (int i = 0; i < CellsWithInputsAndWithoutOutputs.length; i++) {
          NewArray[i] = CellsWithInputsAndWithoutOutputs[i];
        }//end for i
        CellsWithInputsAndWithoutOutputs = NewArray;
      }

      //add the new cell
      CellsWithInputsAndWithoutOutputs[NumCellsWithoutOutputs] =
          new int[]{CellZIndex, CellYIndex, CellXIndex};
      NumCellsWithoutOutputs++;
    }
  }//end DecrementCellOutputs


  /**
   * Decrements the number of outputs of a segment.
   *
   * @param SegmentIndex the segment's index
   */
  public void DecrementSegmentOutputs(int SegmentIndex) throws Exception {
    //decrement the number of outputs
    int NumOutputs = NumSegmentOutputs[SegmentIndex];
    if (NumOutputs == 0) {
      throw new Exception("Num outupts can't be negative");
    }
    NumOutputs--;
    NumSegmentOutputs[SegmentIndex] = NumOutputs;

    //if there are no more outputs save the segment
    if (NumOutputs == 0) {
      // This array is sized to the number of segments and never grows.
      SegmentsWithInputsAndWithoutOutputs[NumSementsWithInputsAndWithOutOutputs] =
          SegmentIndex;
      NumSementsWithInputsAndWithOutOutputs++;
    }
  }//end DecrementSegmentOutputs


  /**
   * Adds WaterMoved to the indicated cell and movement direction.
   *
   * @param CellXIndex the X index of the cell
   * @param CellYIndex the Y index of the cell
   * @param LayerIndex the layer index of the cell
   * @param MoveType   The type of movement
   * @param WaterMoved The amount of water to add (negative to remove)
   */
  public void ChangeWaterInCell(int CellXIndex, int CellYIndex, int LayerIndex, Layer.MOVE_TYPE
      MoveType, double
      WaterMoved) throws Exception {
    //if tracing the cell then trigger a break point
    CheckTrace(CellXIndex, CellYIndex, LayerIndex);

    //change the amount of water
    if (LayerIndex == 0) {
      TheSurfaceLayer.AddWaterToCurrentGrid(CellXIndex, CellYIndex, WaterMoved, MoveType);
    } else {
      TheSubstrateLayers[LayerIndex - 1].AddWaterToCurrentGrid(CellXIndex, CellYIndex, WaterMoved, MoveType);
    }//end if surface or substrate

  }//end ChangeWaterInCell


//**********************************************************************
// CalcLateralVelocityVectors - calculates the surface or substrate
//   velocity vectors between two lateral neighbors.
//**********************************************************************

  /**
   * Calculates one direction of velocity vectors for the surface or substrate.
   *
   * @param XOffset1              The x offset of the first cell
   * @param YOffset1              The y offset of the first cell
   * @param XOffset2              The x offset of the second cell
   * @param YOffset2              The y offset of the second cell
   * @param VelocityVectorArray The array to receive the calculated raw velocity vectors
   */
  private void CalcLateralVelocityVectors(int XOffset1, int YOffset1, int XOffset2, int YOffset2,
      double[][][]
          VelocityVectorArray) throws Exception {
    // The offsets choose the pair of cells linked by each vector. (0,0,1,0) pairs X with X+1, and
    // (0,0,0,1) pairs Y with Y+1. Vector [Y][X] is indexed by the first cell minus its offsets.
    double WidthInVectors = WidthInPixels - XOffset1 - XOffset2;
    double HeightInVectors = HeightInPixels - YOffset1 - YOffset2;

    //loop through each cell
    for (int X = 0; X < WidthInVectors; X++) {
      //get the index of the X
      int X1 = X + XOffset1;
      int X2 = X + XOffset2;
      for (int Y = 0; Y < HeightInVectors; Y++) {
        //get the indexes of the Y
        int Y1 = Y + YOffset1;
        int Y2 = Y + YOffset2;

        //if there are no cells then no water can move
        if ((TheWatershedMask[Y1][X1] == 0) || (TheWatershedMask[Y2][X2] == 0)) {
          continue;
        }

        //calculate the surface velocity
        double VelocityInMetersPerSecond = 0;

        //get the water elevation for the first segment
        double WaterElevation1 = TheSurfaceLayer.GetWaterElevation(SurfaceWaterGrid, X1, Y1);

        //get the water elevation for the second segment
        double WaterElevation2 = TheSurfaceLayer.GetWaterElevation(SurfaceWaterGrid, X2, Y2);

        //calculate the water elevation change
        double WaterElevationChange = WaterElevation1 - WaterElevation2;

        //calculate the velocity
        VelocityInMetersPerSecond =
            TheSurfaceLayer.CalcLateralSurfaceVelocityWithWaterElevationChange(X1, Y1, X2, Y2, WaterElevationChange);

        //put the velocity in the velocity array
        VelocityVectorArray[0][Y][X] =
            VelocityInMetersPerSecond;
        CheckNaN(VelocityVectorArray[0][Y][X]);
        UpdateMaxLateralVelocity(VelocityInMetersPerSecond, 0);

        //calculate the substrate layer velocities
        for (int LayerIndex = 0; LayerIndex < NumSubstrateLayers; LayerIndex++) {
          //calculate the velocity in m/s
          VelocityInMetersPerSecond =
              TheModel.CalcCellToCellSubstrateLateralVelocityInMetersPerSecond(LayerIndex, X1, Y1, X2, Y2);
          //store the velocity
          VelocityVectorArray[LayerIndex + 1][Y][X] = VelocityInMetersPerSecond;
          CheckNaN(VelocityVectorArray[LayerIndex + 1][Y][X]);
          UpdateMaxLateralVelocity(VelocityInMetersPerSecond, LayerIndex + 1);

        }//end for layer

      }//end for all y
    }//end for all x
  }//end CalcLateralVelocityVectors


//**********************************************************************
// CalcLateralFlowRates - calculates one direction of the lateral flow
//   rates between cells of the raw velocity vectors.
//**********************************************************************

  /**
   * Calculates one direction of the lateral flow rates between cells.
   *
   * @param XOffset1             The x offset of the first cell
   * @param YOffset1             The y offset of the first cell
   * @param XOffset2             The x offset of the second cell
   * @param YOffset2             The y offset of the second cell
   * @param VelocityVectorArray The array with the calculated raw velocity vectors
   * @param FlowRateArray       The array to receive the flow rates
   */
  private void CalcLateralFlowRates(int XOffset1, int YOffset1, int XOffset2, int YOffset2, double[][][] VelocityVectorArray,
      double[][][] FlowRateArray) throws Exception {

    double WidthInVectors = WidthInPixels - XOffset1 - XOffset2;
    double HeightInVectors = HeightInPixels - YOffset1 - YOffset2;

    //loop through each cell
    for (int X = 0; X < WidthInVectors; X++) {
      //get the index of the X
      int X1 = X + XOffset1;
      int X2 = X + XOffset2;
      for (int Y = 0; Y < HeightInVectors; Y++) {
        //get the indexes of the Y
        int Y1 = Y + YOffset1;
        int Y2 = Y + YOffset2;

        //if there are no cells then no water can move
        if ((TheWatershedMask[Y1][X1] == 0) || (TheWatershedMask[Y2][X2] == 0)) {
          continue;
        }

        //get the water elevation for the first segment and second
        double WaterElevation1 = TheSurfaceLayer.GetWaterElevation(SurfaceWaterGrid, X1, Y1);
        double WaterElevation2 = TheSurfaceLayer.GetWaterElevation(SurfaceWaterGrid, X2, Y2);

        //calculate the water elevation change
        double WaterElevationChange = WaterElevation1 - WaterElevation2;

        //convert velocities to flow rates for the surface layer
        double TheFlowRate = TheSurfaceLayer.ConvertLateralVecocityToFlowRateWithWaterElevation(X1, Y1, X2, Y2,
            WaterElevationChange, VelocityVectorArray[0][Y][X]);
        FlowRateArray[0][Y][X] = TheFlowRate;
        UpdateMaxLateralFlowRate(TheFlowRate, 0);

        //convert velocities to flow rates for the substrate layers
        for (int LayerIndex = 0; LayerIndex < NumSubstrateLayers; LayerIndex++) {
          //get the layer indexed by LayerIndex
          TheFlowRate =
              TheModel.ConvertLateralVecocityToFlowRateInMetersCubedPerCycle(VelocityVectorArray[LayerIndex + 1][Y][X],
                  TheSubstrateLayers[LayerIndex], X, Y);
          FlowRateArray[LayerIndex + 1][Y][X] = TheFlowRate;
          UpdateMaxLateralFlowRate(TheFlowRate, LayerIndex + 1);
        }//end for layer
      }//end for all y
    }//end for all x
  }//end CalcLateralFlowRates


//**********************************************************************
// CalcVerticalFlowRate - calculates a vertical flow rate down based on
//   downward vertical velocity vectors.
//**********************************************************************

  /**
   * Calculates one direction of the vertical flow rates between cells of the raw velocity vectors.
   *
   * @param VelocityVectorArray The array with the calculated raw velocity vectors
   * @param FlowRateArray       The array to receive the flow rates
   */
  private void CalcVerticalFlowRates(double[][][] VelocityVectorArray, double[][][] FlowRateArray) throws
      Exception {

    double WidthInVectors = WidthInPixels;
    double HeightInVectors = HeightInPixels;
    int NumZIndexes = VelocityVectorArray.length;

    //loop through each cell
    for (int X = 0; X < WidthInVectors; X++) {
      for (int Y = 0; Y < HeightInVectors; Y++) {
        //if there are no cells then no water can move
        if (TheWatershedMask[Y][X] == 0) {
          continue;
        }//end there are cells in this vector

        //loop through the Z index
        double TheFlowRate;
        for (int ZIndex = 0; ZIndex < NumZIndexes; ZIndex++) {
          //calc the flow rate for this cell
          TheFlowRate =
              TheModel.ConvertVerticalVelocityToFlowRateInMetersCubedPerCycle(VelocityVectorArray[ZIndex][Y][X]);

          //save the flow rate
          FlowRateArray[ZIndex][Y][X] = TheFlowRate;

          //check for it being the new maximum
          UpdateMaxVerticalFlowRate(TheFlowRate, ZIndex);

        }//end for all substrate layers

      }//end for all y
    }//end for all x
  }//end CalcVerticalFlowRates


//**********************************************************************
// SetupForCycle - called before each cycles processing.
//**********************************************************************

  /**
   * Called at the start of each cycle.
   */
  @Override
  public void SetupForCycle() {
  }//end SetupForCycle


//**********************************************************************
// FinishCycle - called after each cycle's processing.
//**********************************************************************

  /**
   * Called at the end of each cycle.
   */
  @Override
  public void FinishCycle() {
  }//end FinishCycle


//**********************************************************************
// SetupForRun - Called before a new run starts
//**********************************************************************

  /**
   * Called before a new run starts.
   */
  @Override
  public void SetupForRun() {

    //get information about the model
    NumSubstrateLayers = TheModel.GetNumSoilLayers();
    HeightInPixels = TheModel.GetHeightInPixels();
    WidthInPixels = TheModel.GetWidthInPixels();
    TheWatershedMask = TheModel.GetWatershedMask();

    //get the layers
    TheSurfaceLayer = TheModel.GetSurfaceLayer();
    TheSubstrateLayers = TheModel.GetSoilLayers();
    TheChannelLayer = TheModel.GetChannelLayer();

    //get the raw surface water grid
    SurfaceWaterGrid = TheSurfaceLayer.GetCurrentGrid();

    //allocate the velocity vector arrays
    MaxLateralVelocitiesForLayers = new double[NumSubstrateLayers + 1];
    MaxVerticalVelocitiesForLayers = new double[NumSubstrateLayers + 1];
    // The X links are one narrower than the grid and the Y links are one shorter, because each
    // link joins two neighbouring cells.
    LateralXVelocityVectors = new double[NumSubstrateLayers + 1][HeightInPixels][WidthInPixels - 1];
    LateralYVelocityVectors = new double[NumSubstrateLayers + 1][HeightInPixels - 1][WidthInPixels];

    //diagonal vectors
    if (UseDiagonals) {
      NWToSEVelocityVectors = new double[NumSubstrateLayers + 1][HeightInPixels][WidthInPixels];
      SWToNEVelocityVectors = new double[NumSubstrateLayers + 1][HeightInPixels][WidthInPixels];
    }
    // There is one fewer vertical slot than layers, because each slot joins a layer with the one
    // below it. Slot 0 is surface to the first substrate layer.
    VerticalVelocityVectors = new double[NumSubstrateLayers][HeightInPixels][WidthInPixels];

    //allocate the flow rate arrays
    MaxLateralFlowRatesForLayers = new double[NumSubstrateLayers + 1];
    MaxVerticalFlowRatesForLayers = new double[NumSubstrateLayers + 1];

    LateralXFlowRates = new double[NumSubstrateLayers + 1][HeightInPixels][WidthInPixels - 1]; //substrate for 1st x plane starts at 1
    LateralYFlowRates = new double[NumSubstrateLayers + 1][HeightInPixels - 1][WidthInPixels];

    //allocate the diagonal flow rate arrays
    if (UseDiagonals) {
      NWToSEFlowRates = new double[NumSubstrateLayers + 1][HeightInPixels - 1][WidthInPixels - 1];
      SWToNEFlowRates = new double[NumSubstrateLayers + 1][HeightInPixels - 1][WidthInPixels - 1];
    }

    VerticalFlowRates = new double[NumSubstrateLayers][HeightInPixels][WidthInPixels];

  }//end SetupForRun


//**********************************************************************
// FinishRun - called after the run ends to do any final calculations
//   or to close any files.
//**********************************************************************

  /**
   * Called at end of run to do any final calculations or close any files.
   */
  @Override
  public void FinishRun() {
  }//end FinishRun


//**********************************************************************
// SetupForInputRow - called before each input row is processed to
//   setup any necessary parameters.
//**********************************************************************

  /**
   * Called before a input row is processed to setup any necessary parameters.
   */
  @Override
  public void SetupForInputRow() {
  }//end SetupForInputRow


//**********************************************************************
// FinishedInputRow - called after a input row is processed in order to
//   do any necessary clean up.
//**********************************************************************

  /**
   * Called after a input row is processed in order to do any necessary clean up.
   */
  @Override
  public void FinishedInputRow() {
  }//end FinishedInputRow


//**********************************************************************
// STVectors - constructor
//**********************************************************************

  /**
   * The constructor.
   *
   * @param NewModel the model for this class
   */
  public STVectors(STStreamFlow NewModel) {
    //save the model
    TheModel = (STSAL) NewModel;
  }//end STVectors

//**********************************************************************
// CalcFlowRateMagnitude - calculate the flow rate magnitude in a
//   particular direction.
//**********************************************************************

  /**
   * Calculates the flow rate and its magnitude.
   *
   * @param FlowRate       The flow rate
   * @param ZeroPositives True if the positive flow values should be zeroed
   *
   * @return The magnitude of the flow rate
   */
  private double CalcFlowRateMagnitude(double FlowRate, boolean ZeroPositives) {
    //if the flow rate is in the zeroed direction return zero
    double WaterMovingOut = FlowRate;
    // Keeps only the flow leaving the cell, returned as a non-negative amount. When ZeroPositives
    // is true, the leaving flow is the negative part, so -3 gives 3 and 4 gives 0. When it is
    // false, -3 gives 0 and 4 gives 4.
    if (ZeroPositives) {
      if (WaterMovingOut > 0) {
      	WaterMovingOut = 0;
      }
      WaterMovingOut = Math.abs(WaterMovingOut);
    } else {
      if (WaterMovingOut < 0) {
      	WaterMovingOut = 0;
      }
    }//end if zeroing positive values

    return WaterMovingOut;
  }//end CalcFlowRateMagnitude


//**********************************************************************
// FindVelocitiesAndFlowRates - Calculates and stores the velocities and
//   flow rates of a time interval for all flow directions
//**********************************************************************

  /**
   * Calculates and stores the velocities and flow rates of a time interval for all flow directions.
   */
  public void FindVelocitiesAndFlowRates() throws Exception {
    //get the num cells between segments
    SetupNumCellsAndSegments();

    MaxLateralVelocity = 0;
    MaxVerticalVelocity = 0;

    //calculate the lateral and diagonal velocity vectors
    CalcLateralVelocityVectors(0, 0, 1, 0, LateralXVelocityVectors);
    CalcLateralVelocityVectors(0, 0, 0, 1, LateralYVelocityVectors);
    if (UseDiagonals) {
      CalcLateralVelocityVectors(0, 0, 1, 1, NWToSEVelocityVectors);
      CalcLateralVelocityVectors(0, 1, 1, 0, SWToNEVelocityVectors);
    }

    //calculate the vertical velocity vectors
    double VelocityInMetersPerSecond = 0;
    for (int X = 0; X < WidthInPixels; X++) {
      for (int Y = 0; Y < HeightInPixels; Y++) {
        // if there is a surface at this point
        if (TheWatershedMask[Y][X] != 0) {
          //calculate surface to substrate layer
          VelocityInMetersPerSecond = TheModel.CalcSurfaceToSubstrateVerticalVelocityInMetersPerSecond(X, Y);

          //put the velocity in the velocity array
          VerticalVelocityVectors[0][Y][X] =
              VelocityInMetersPerSecond;
          CheckNaN(VerticalVelocityVectors[0][Y][X]);

          //save the new max
          UpdateMaxVerticalVelocity(VelocityInMetersPerSecond, 0);

          //calculate the substrate layer velocity
          for (int LayerIndex = 0; LayerIndex < (NumSubstrateLayers - 1); LayerIndex++) {
            VelocityInMetersPerSecond =
                TheModel.CalcSubstrateVerticalVelocityInMetersPerSecond(LayerIndex, X, Y);
            VerticalVelocityVectors[LayerIndex + 1][Y][X] = VelocityInMetersPerSecond;
            CheckNaN(VerticalVelocityVectors[LayerIndex + 1][Y][X]);

            //save the new max
            UpdateMaxVerticalVelocity(VelocityInMetersPerSecond, 1 + LayerIndex);
          }//end for all layers

        }//end if cell is in watershed
      }//end for all Y
    }//end for all X

    //calculate the velocity vectors between cell and channel
    TheChannelLayer.CalcCellToChannelVelocities(TheSubstrateLayers, NumSubstrateLayers);
    TheChannelLayer.CalcSufaceToChannelVeocityVectors(TheModel, TheSurfaceLayer);
    TheChannelLayer.CalcChannelVelocities();

    //calculate the lateral flow rates
    CalcLateralFlowRates(0, 0, 1, 0, LateralXVelocityVectors, LateralXFlowRates);
    CalcLateralFlowRates(0, 0, 0, 1, LateralYVelocityVectors, LateralYFlowRates);
    if (UseDiagonals) {
      CalcLateralFlowRates(0, 0, 1, 1, NWToSEVelocityVectors, NWToSEFlowRates);
      CalcLateralFlowRates(0, 1, 1, 0, SWToNEVelocityVectors, SWToNEFlowRates);
    }

    //calculate the vertical flow rates
    CalcVerticalFlowRates(VerticalVelocityVectors, VerticalFlowRates);

    //calculate the flow rates between cell and channel
    TheChannelLayer.CalcCellToChannelFlowRates(TheSubstrateLayers, NumSubstrateLayers);
    TheChannelLayer.CalcSurfaceToChannelFlowRates(TheSurfaceLayer);
    TheChannelLayer.CalcChannelFlowRates();
  }//end FindVelocitiesAndFlowRates


//**********************************************************************
// LimitWaterMovingOutOfCellToAvailable - makes sure the total amount of
//   water moving out of a cell is less than or equal to the amount of
//   water in the cell and scales down flow rates if necessary.
//**********************************************************************
  /**
   * Makes sure the total amount of water moving out of a cell is less than or equal to the amount of water in the cell and scales down flow rates if necessary.
   *
   */
  public void LimitWaterMovingOutOfCellToAvailable() throws Exception {
    STStreamFlowRun TheRun = TheModel.GetRun();
    int CurrentInputRowIndex = TheRun.GetCurrentInputRowIndex();
    int CurrentCycle = TheRun.GetCurrentCycle();
    if ((CurrentInputRowIndex == 213) && (CurrentCycle == 1)) {
      int x = 12;
    }

    //loop through all the cells
    for (int CellXIndex = 0; CellXIndex < NumXCells; CellXIndex++) {
      for (int CellYIndex = 0; CellYIndex < NumYCells; CellYIndex++) {
        //skip if the cell is not in the watershed
        if (TheWatershedMask[CellYIndex][CellXIndex] == 0) {
          continue;
        }//end if not in watershed

        //loop through all the Z values
        for (int CellZIndex = 0; CellZIndex < NumZCells; CellZIndex++) {
          //if tracing the cell then trigger a break point
          CheckTrace(CellXIndex, CellYIndex, CellZIndex);

          //get the water moving out
          double WaterMovingOutToTheWest = 0;
          double WaterMovingOutToTheEast = 0;
          double WaterMovingOutToTheSouth = 0;
          double WaterMovingOutToTheNorth = 0;
          double WaterMovingOutToTheNorthWest = 0;
          double WaterMovingOutToTheSouthEast = 0;
          double WaterMovingOutToTheNorthEast = 0;
          double WaterMovingOutToTheSouthWest = 0;
          double WaterMovingOutDown = 0;
          double WaterMovingOutUp = 0;
          double WaterMovingOutToChannel = 0;

          //if not on west edge calc moving West
          if (CellXIndex > 0) {
            // Each lateral slot X holds the flow between cells X and X+1, and a positive value
            // means flow toward the higher index. So a negative value in the west slot is water
            // leaving this cell.
            WaterMovingOutToTheWest = CalcFlowRateMagnitude(LateralXFlowRates[CellZIndex][CellYIndex][CellXIndex - 1], true);
          }//end if not on west

          //if not on the east edge calc moving East
          if (CellXIndex < LateralXNumXCells) {
            // A positive value in this cell's own slot is water leaving to the east.
            WaterMovingOutToTheEast = CalcFlowRateMagnitude(LateralXFlowRates[CellZIndex][CellYIndex][CellXIndex], false);
          }//end if not on east edge

          //if not on the north edge calc moving North
          if (CellYIndex > 0) {
            WaterMovingOutToTheNorth = CalcFlowRateMagnitude(LateralYFlowRates[CellZIndex][CellYIndex - 1][CellXIndex], true);
          }//end if not on north edge

          //if not on the south edge calc moving South
          if (CellYIndex < LateralYNumYCells) {
            WaterMovingOutToTheSouth = CalcFlowRateMagnitude(LateralYFlowRates[CellZIndex][CellYIndex][CellXIndex], false);
          }//end if not on south edge

          //calculate the diagonals
          if (UseDiagonals) {
            //if not on west or north edge
            if ((CellXIndex > 0) && (CellYIndex > 0)) {
              WaterMovingOutToTheNorthWest = CalcFlowRateMagnitude(NWToSEFlowRates[CellZIndex][CellYIndex - 1][CellXIndex - 1], true);
            }//end if can go northwest

            //if not on south or east edge
            if ((CellXIndex < LateralXNumXCells) && (CellYIndex < LateralYNumYCells)) {
              WaterMovingOutToTheSouthEast = CalcFlowRateMagnitude(NWToSEFlowRates[CellZIndex][CellYIndex][CellXIndex], false);
            }//end if can go southeast

            //if not on west or south edge
            if ((CellXIndex > 0) && (CellYIndex < LateralYNumYCells)) {
              WaterMovingOutToTheSouthWest = CalcFlowRateMagnitude(SWToNEFlowRates[CellZIndex][CellYIndex][CellXIndex - 1], true);
            }//end if can go southwest

            //if not on north or east edge
            if ((CellYIndex > 0) && (CellXIndex < LateralXNumXCells)) {
              WaterMovingOutToTheNorthEast = CalcFlowRateMagnitude(SWToNEFlowRates[CellZIndex][CellYIndex - 1][CellXIndex], false);
            }//end if can go northeast
          }//end if using diagonals

          //if not upper layer calc moving up
          if (CellZIndex > 0) {
            // Up flow out of this cell is the negative part of the rate stored in the layer above.
            WaterMovingOutUp = CalcFlowRateMagnitude(VerticalFlowRates[CellZIndex - 1][CellYIndex][CellXIndex], true);
          }//end if not upper layer

          //if not lower layer calc moving down
          if (CellZIndex < VerticalNumZCells) {
            // Down flow is stored at this cell's own Z index, and a positive value means water
            // leaving downward.
            WaterMovingOutDown = CalcFlowRateMagnitude(VerticalFlowRates[CellZIndex][CellYIndex][CellXIndex], false);
          }//end if not lower layer

          //make sure the cell has a channel
          if (UsingCellToChannel) {
            //get the flow between the cell and channel
            WaterMovingOutToChannel = CalcFlowRateMagnitude(TheChannelLayer.GetWaterMovingBetweenCellsAndChannel(CellXIndex,
                CellYIndex,
                CellZIndex), false);
          }//end if cell has channel

          //calculate the total water trying to move out
          double InitialTotalWaterToMove = WaterMovingOutToTheWest +
              WaterMovingOutToTheEast +
              WaterMovingOutToTheSouth +
              WaterMovingOutToTheNorth +
              WaterMovingOutDown +
              WaterMovingOutUp +
              WaterMovingOutToTheSouthWest +
              WaterMovingOutToTheNorthWest +
              WaterMovingOutToTheSouthEast +
              WaterMovingOutToTheNorthEast +
              WaterMovingOutToChannel;

          //get the available water
          double AvailableWater;

          if (CellZIndex == 0) {
            AvailableWater = TheSurfaceLayer.GetCurrentGridValue(CellXIndex, CellYIndex);
          } else {
            AvailableWater = TheSubstrateLayers[CellZIndex - 1].GetCurrentGridValue(CellXIndex, CellYIndex);
          }//end if surface or substrate to get the water in

          //calculate the fraction of water moving out per cycle
          double FractionMovingPerCycle = 0;
          // The fraction is left at 0 for an empty cell, which avoids dividing by zero. The check
          // below still limits such a cell because it tests AvailableWater == 0 directly.
          if (AvailableWater > 0) {
            FractionMovingPerCycle = InitialTotalWaterToMove / AvailableWater;
          }
          double MaxFractionToMove = MAX_FRACTION_TO_MOVE_PER_CYCLE;
          // The surface is allowed to empty completely in one cycle, while substrate cells are
          // limited to MAX_FRACTION_TO_MOVE_PER_CYCLE of their water.
          if (CellZIndex == 0) {
            MaxFractionToMove = 1.0;
          }

          // When the cell is empty or would lose more than its cap, the total outflow is cut to
          // MaxFractionToMove times the available water. Example: a substrate cell holding 8 m^3
          // that is asked to send out 2 m^3 has a fraction of 0.25, which is above 0.125. The new
          // total is 1 m^3, so every outgoing flow is scaled by 0.5.
          if (((AvailableWater == 0) || (FractionMovingPerCycle > MaxFractionToMove)) && (InitialTotalWaterToMove > 0)) {
            //recalculate the total water to move
            double NewTotalWaterToMove = MaxFractionToMove * AvailableWater;

            //set the fraction moving per cycle
            FractionMovingPerCycle = NewTotalWaterToMove / InitialTotalWaterToMove;

            //check if down flow is greater than half the water
            if (WaterMovingOutDown > 0) {
              // On the surface, down flow is capped at MAX_SURFACE_WATER_PROPORTION_TO_MOVE_DOWN
              // of the new total, and the rest of the budget goes to the other directions.
              // Example: with a new total of 10 and a requested down flow of 8, down becomes 5 and
              // 5 is left for the others. With a requested down flow of 3, down stays 3 and 7 is
              // left for the others.
              if (CellZIndex == 0) {
                //if greater than half water to move
                double NewWaterToMoveDown = WaterMovingOutDown;
                if (NewWaterToMoveDown > (NewTotalWaterToMove * MAX_SURFACE_WATER_PROPORTION_TO_MOVE_DOWN)) {
                  NewWaterToMoveDown = (NewTotalWaterToMove * MAX_SURFACE_WATER_PROPORTION_TO_MOVE_DOWN);
                  // The same 0.5 factor also halves the budget left for the other directions, so
                  // down and the others each get half.
                  NewTotalWaterToMove *= MAX_SURFACE_WATER_PROPORTION_TO_MOVE_DOWN;
                } else {
                  NewTotalWaterToMove -= NewWaterToMoveDown;
                }//end if water down is greater than half of water available

                //set the new down flow
                VerticalFlowRates[CellZIndex][CellYIndex][CellXIndex] = NewWaterToMoveDown;

                //calculate the water moving in the other directions
                double InitialWaterWithoutDownFlow = InitialTotalWaterToMove - WaterMovingOutDown;
                if (NewTotalWaterToMove == 0) {
                  FractionMovingPerCycle = 0;
                } else if (InitialWaterWithoutDownFlow < NewTotalWaterToMove) {
                  FractionMovingPerCycle = 1.0;
                } else {
                  FractionMovingPerCycle = NewTotalWaterToMove / InitialWaterWithoutDownFlow;
                }//end if water to move out is zero

                if (NewTotalWaterToMove < 0) {
                  throw new Exception("Whoops");
                }
              } else {
                //substrate layers scale the down flow
                VerticalFlowRates[CellZIndex][CellYIndex][CellXIndex] *= FractionMovingPerCycle;
              }//end if surface layer or some other layer
            }//end if water moving down

            //don't process other directions if withholding none
            if (FractionMovingPerCycle != 1.0) {
              //if up is moving
              if (WaterMovingOutUp > 0) {
                // Up flow is stored in the layer above, at index CellZIndex - 1. Its sign is
                // negative, so multiplying by a positive fraction keeps its direction.
                VerticalFlowRates[CellZIndex - 1][CellYIndex][CellXIndex] *= FractionMovingPerCycle;
              }//end if up moving

              //scale lateral directions if any are moving
              if (WaterMovingOutToTheEast > 0) {
                LateralXFlowRates[CellZIndex][CellYIndex][CellXIndex] *= FractionMovingPerCycle;
              }
              if (WaterMovingOutToTheWest > 0) {
                // West and north outflows are stored in the neighbour's slot, at index - 1, with a
                // negative sign. Scaling keeps the sign and shrinks the magnitude.
                LateralXFlowRates[CellZIndex][CellYIndex][CellXIndex - 1] *= FractionMovingPerCycle;
              }
              if (WaterMovingOutToTheSouth > 0) {
                LateralYFlowRates[CellZIndex][CellYIndex][CellXIndex] *= FractionMovingPerCycle;
              }
              if (WaterMovingOutToTheNorth > 0) {
                LateralYFlowRates[CellZIndex][CellYIndex - 1][CellXIndex] *= FractionMovingPerCycle;
              }

              //diagonal directions
              if (UseDiagonals) {
                if (WaterMovingOutToTheNorthWest > 0) {
                  NWToSEFlowRates[CellZIndex][CellYIndex - 1][CellXIndex - 1] *= FractionMovingPerCycle;
                }
                if (WaterMovingOutToTheSouthEast > 0) {
                  NWToSEFlowRates[CellZIndex][CellYIndex][CellXIndex] *= FractionMovingPerCycle;
                }
                if (WaterMovingOutToTheSouthWest > 0) {
                  SWToNEFlowRates[CellZIndex][CellYIndex][CellXIndex - 1] *= FractionMovingPerCycle;
                }
                if (WaterMovingOutToTheNorthEast > 0) {
                  SWToNEFlowRates[CellZIndex][CellYIndex - 1][CellXIndex] *= FractionMovingPerCycle;
                }
              }//end if using diagonals

              //percentage moving to channel
              if (UsingCellToChannel) {
                if (WaterMovingOutToChannel > 0) {
                  TheChannelLayer.UpdateWaterMovingBetweenCellsAndChannel(CellXIndex,
                      CellYIndex,
                      CellZIndex,
                      FractionMovingPerCycle);
                }//end if water moving out to channel
              }//end if using cell to channel flows
            }//end if will withhold some water movement
          }//end if too much water is moving out
        }//end for CellZIndex
      }//end for CellYIndex
    }//end for CellXIndex

    //scale down the flow between the segments
    TheChannelLayer.LimitFlowBetweenSegmentsToAvailable();

    //find the new max flow rates and check if scale value should be reduced
    //correct the calculated max flow rates
    MaxLateralFlowRatesForLayers = null;
    // The Y pass reuses the array filled by the X pass, so each layer's max covers both lateral
    // directions. Only positive values can raise these maxima, because the max starts from 0.
    MaxLateralFlowRatesForLayers = FindNewMaxValuesForLayers(LateralXFlowRates, MaxLateralFlowRatesForLayers);
    MaxLateralFlowRatesForLayers = FindNewMaxValuesForLayers(LateralYFlowRates, MaxLateralFlowRatesForLayers);
    MaxVerticalFlowRatesForLayers = FindNewMaxValuesForLayers(VerticalFlowRates, null);

    //characterize the flows for easy use later
    double[] MinMax = STArrayUtil.FindMinMax(MaxLateralFlowRatesForLayers);
    MaxLateralFlowRate = MinMax[1];
    // This is a consistency check that the first lateral X and Y entries do not exceed the
    // recomputed maximum.
    if (MaxLateralFlowRate < LateralXFlowRates[0][0][0]) {
      throw new Exception("Whoos");
    }//end if there is a change
    if (MaxLateralFlowRate < LateralYFlowRates[0][0][0]) {
      throw new Exception("Whoos");
    }

    // Vertical maxima are taken from a fresh array, so they do not mix with the lateral maxima.
    MinMax = STArrayUtil.FindMinMax(MaxVerticalFlowRatesForLayers);
    MaxVerticalFlowRate = MinMax[1];
  }//end LimitWaterMovingOutOfCellToAvailable


  /**
   * Sets up the number of inputs and outputs for each cell and segment.
   */
  private void SetupNumInputsAndOutputs() throws Exception {
    NumCellInputs = new int[NumZCells][NumYCells][NumXCells];
    NumCellOutputs = new int[NumZCells][NumYCells][NumXCells];

    for (int CellZIndex = 0; CellZIndex < NumZCells; CellZIndex++) {
      for (int CellYIndex = 0; CellYIndex < NumYCells; CellYIndex++) {
        for (int CellXIndex = 0; CellXIndex < NumXCells; CellXIndex++) {
          //check for west to east flow
          double FlowRate;
          if (CellXIndex < LateralXNumXCells) {
            FlowRate = LateralXFlowRates[CellZIndex][CellYIndex][CellXIndex];
            // A negative flow means the cell at X+1 sends water into cell X, so X gets an input
            // and X+1 gets an output.
            if (FlowRate < 0) {
              //add one to inputs of current cell
              NumCellInputs[CellZIndex][CellYIndex][CellXIndex]++;

              //add one to the outputs of destination cell
              NumCellOutputs[CellZIndex][CellYIndex][CellXIndex + 1]++;
            } else if (FlowRate > 0) {
              //register the input and outputs in reverse
              //add one to inputs of current cell
              NumCellInputs[CellZIndex][CellYIndex][CellXIndex + 1]++;

              //add one to the outputs of destination cell
              NumCellOutputs[CellZIndex][CellYIndex][CellXIndex]++;
            }//end if east to west or west to east
          }//end if not on a boundary

          //check for north to south flow
          if (CellYIndex < LateralYNumYCells) {
            FlowRate = LateralYFlowRates[CellZIndex][CellYIndex][CellXIndex];
            if (FlowRate < 0) {
              //add one to inputs of current cell
              NumCellInputs[CellZIndex][CellYIndex][CellXIndex]++;

              //add one to the outputs of destination cell
              NumCellOutputs[CellZIndex][CellYIndex + 1][CellXIndex]++;
            } else if (FlowRate > 0) {
              //register the input and output in reverse

              //add one to inputs of current cell
              NumCellInputs[CellZIndex][CellYIndex + 1][CellXIndex]++;

              //add one to the outputs of destination cell
              NumCellOutputs[CellZIndex][CellYIndex][CellXIndex]++;
            }//end if flow north to south or south to north
          }//end if not on a boundary

          //check for diagonals
          if (UseDiagonals) {
            //check for flow from NorthWest to SouthEast
            if ((CellXIndex < DiagonalNumXCells) && (CellYIndex < DiagonalNumYCells)) {
              FlowRate = NWToSEFlowRates[CellZIndex][CellYIndex][CellXIndex];
              if (FlowRate < 0) {
                //add one to inputs of current cell
                NumCellInputs[CellZIndex][CellYIndex][CellXIndex]++;

                //add one to the outputs of destination cell
                NumCellOutputs[CellZIndex][CellYIndex + 1][CellXIndex + 1]++;
              } else if (FlowRate > 0) {
                //register the input and output in reverse

                //add one to inputs of current cell
                NumCellInputs[CellZIndex][CellYIndex + 1][CellXIndex + 1]++;

                //add one to the outputs of destination cell
                NumCellOutputs[CellZIndex][CellYIndex][CellXIndex]++;
              }//end if flow from southeast to northwest
            }//end if not on a boundary

            //check for flow between SouthWest and NorthEast
            if ((CellXIndex < DiagonalNumXCells) && (CellYIndex < DiagonalNumYCells)) {
              FlowRate = SWToNEFlowRates[CellZIndex][CellYIndex][CellXIndex];
              // For the SW-NE slot [Y][X], a negative value makes the cell at (Y+1, X) the
              // receiver and (Y, X+1) the sender. A positive value is the reverse.
              if (FlowRate < 0) {
                //add one to inputs of current cell
                NumCellInputs[CellZIndex][CellYIndex + 1][CellXIndex]++;

                //add one to the outputs of destination cell
                NumCellOutputs[CellZIndex][CellYIndex][CellXIndex + 1]++;
              } else if (FlowRate > 0) {
                //register the input and output in reverse

                //add one to inputs of current cell
                NumCellInputs[CellZIndex][CellYIndex][CellXIndex + 1]++;

                //add one to the outputs of destination cell
                NumCellOutputs[CellZIndex][CellYIndex + 1][CellXIndex]++;
              }//end if flow from North East to South west
            }//end if not on a boundary
          }//end if calculating diagonals

          //check for flow up and down
          if (CellZIndex < VerticalNumZCells) {
            FlowRate = VerticalFlowRates[CellZIndex][CellYIndex][CellXIndex];
            // A negative vertical flow is upward, so the lower cell at Z+1 is the sender.
            if (FlowRate < 0) {
              //add one to inputs of current cell
              NumCellInputs[CellZIndex][CellYIndex][CellXIndex]++;

              //add one to the outputs of destination cell
              NumCellOutputs[CellZIndex + 1][CellYIndex][CellXIndex]++;
            } else if (FlowRate > 0) {
              //register the input and output in reverse

              //add one to inputs of current cell
              NumCellInputs[CellZIndex + 1][CellYIndex][CellXIndex]++;

              //add one to the outputs of destination cell
              NumCellOutputs[CellZIndex][CellYIndex][CellXIndex]++;
            }//end if flow up to down or down to up
          }//end if not on a boundary

        }//end fo CellXIndex
      }//end for CellYIndex
    }//end for CellZIndex

    //if using cell to channel flows
    if (UsingCellToChannel) {
      //setup the number of inputs and outputs for the segments
      NumSegmentInputs = new int[TheChannelLayer.GetNumSegments()];
      NumSegmentOutputs = new int[TheChannelLayer.GetNumSegments()];

      //assign inputs and outputs for the segments
      TheChannelLayer.UpdateInputsAndOutputs(NumCellInputs, NumCellOutputs, NumSegmentInputs, NumSegmentOutputs);
    }//end if using cell to channel flows
  }//end SetupNumInputsAndOutputs


//**********************************************************************
// MoveWater - moves the water in the cells to adjacent cells where
//   cells with flow rates to and from adjacent cells.
//**********************************************************************

  /**
   * Calculates the total water moving in the cells to adjacent cells where cells with flow rates to and from adjacent cells.
   */
  public void MoveWater() throws Exception {
    //setup the number of inputs and outputs in the cells and segments
    SetupNumInputsAndOutputs();

    //create the array that stores cells at the leafs
    CellsWithInputsAndWithoutOutputs = new int[1000][];

    //loop through all cells looking for cells with inputs and without outputs
    NumCellsWithoutOutputs = 0;
    for (int CellZIndex = 0; CellZIndex < NumZCells; CellZIndex++) {
      for (int CellYIndex = 0; CellYIndex < NumYCells; CellYIndex++) {
        for (int CellXIndex = 0; CellXIndex < NumXCells; CellXIndex++) {
          if ((NumCellInputs[CellZIndex][CellYIndex][CellXIndex] > 0) && (NumCellOutputs[CellZIndex][CellYIndex][CellXIndex] == 0)) {
            //make sure there is room in the array for the cell reference
            if ((NumCellsWithoutOutputs + 1) == CellsWithInputsAndWithoutOutputs.length) {
              int[][] New = new int[CellsWithInputsAndWithoutOutputs.length * 2][];
              for (int i = 0; i < NumCellsWithoutOutputs; i++) {
                New[i] = CellsWithInputsAndWithoutOutputs[i];
              }
              CellsWithInputsAndWithoutOutputs = New;
            }//end if need to grow the array

            //add the cell to the array
            CellsWithInputsAndWithoutOutputs[NumCellsWithoutOutputs] = new int[]{CellZIndex, CellYIndex, CellXIndex};
            NumCellsWithoutOutputs++;
          }//end if cell has inputs and no outputs
        }//end for CellXIndex
      }//end for CellYIndex
    }//end for CellZIndex

    //create the array that stores any segments at the leafs with inputs
    int NumSegments = TheChannelLayer.GetNumSegments();
    if (UsingCellToChannel) {
      SegmentsWithInputsAndWithoutOutputs = new int[NumSegments];

      //loop looking for segments with inputs and without outputs
      NumSementsWithInputsAndWithOutOutputs = 0;
      for (int i = 0; i < NumSegments; i++) {
        if ((NumSegmentInputs[i] > 0) && (NumSegmentOutputs[i] == 0)) {
          SegmentsWithInputsAndWithoutOutputs[NumSementsWithInputsAndWithOutOutputs] = i;
          NumSementsWithInputsAndWithOutOutputs++;
        }//end if there are inputs and no outputs for the segment
      }//end for segments
    }//end if using cell to channel

    //create an array to keep track of processing
    //when the cell has been processed set the value to 1
    int[] OldSegmentsWithoutOutputs = null;
    int OldNumSegmentsWithoutOutputs = 0;
    int[][][] CellTracking = new int[NumZCells][NumYCells][NumXCells];
    int NumCellsProcessed = 0;

    //loop until all cells with inputs and no outputs are processed
    int NumTimes = 0;
    // Flows are applied from the sink cells and segments upward. A cell or segment is processed
    // only once it has inputs and all of its outputs have been handled, so water is moved into a
    // cell before that cell gives water to its own receivers. Each pass collects the next group of
    // such cells through DecrementCellOutputs.
    while ((NumCellsWithoutOutputs > 0) || (NumSementsWithInputsAndWithOutOutputs > 0)) {
      String Text = "";
      for (int i = 0; i < NumCellsWithoutOutputs; i++) {
        int[] Entry = CellsWithInputsAndWithoutOutputs[i];
        Text += ",(" + Entry[0] + "," + Entry[1] + "," + Entry[2] + ")";
      }//end for all cells without outputs

      //make the current cells with or without outputs to the old one to process
      int[][] OldCellsWithoutOutputs = CellsWithInputsAndWithoutOutputs;
      int OldNumCellsWithoutOutputs = NumCellsWithoutOutputs;

      //create a new array to put the current group with or without inputs
      CellsWithInputsAndWithoutOutputs = new int[1000][];
      NumCellsWithoutOutputs = 0;

      //if using cell to channel flows
      if (UsingCellToChannel) {
        //seperate the segments
        OldSegmentsWithoutOutputs = SegmentsWithInputsAndWithoutOutputs;
        OldNumSegmentsWithoutOutputs = NumSementsWithInputsAndWithOutOutputs;

        //create a new array for the segments with inputs and without outputs
        SegmentsWithInputsAndWithoutOutputs = new int[NumSegments];
        NumSementsWithInputsAndWithOutOutputs = 0;
      }//end if using cell to channel flows

      //loop through all the cells with inputs and without outputs
      for (int OldCellIndex = 0; OldCellIndex < OldNumCellsWithoutOutputs; OldCellIndex++) {
        //get the indexes
        int[] OldIndexes = OldCellsWithoutOutputs[OldCellIndex];
        int CellZIndex = OldIndexes[0];
        int CellYIndex = OldIndexes[1];
        int CellXIndex = OldIndexes[2];

        //note that the cell has been processed
        CellTracking[CellZIndex][CellYIndex][CellXIndex] = 1;
        NumCellsProcessed++;

        //if tracing the cell then trigger a break point
        CheckTrace(CellXIndex, CellYIndex, CellZIndex);

        //find the total initial inflow into the cell
        double InitialInputFlow = 0;

        //get the west inflow
        double FlowRate;
        if (CellXIndex > 0) {
          FlowRate = LateralXFlowRates[CellZIndex][CellYIndex][CellXIndex - 1];
          if (FlowRate > 0) {
            //add to the initial water to be movement
            InitialInputFlow += FlowRate;
          }
        }//end if not on west edge

        //get the east inflow
        if (CellXIndex < LateralXNumXCells) {
          FlowRate = LateralXFlowRates[CellZIndex][CellYIndex][CellXIndex];
          if (FlowRate < 0) {
            //add to the initial water to be moving
            InitialInputFlow += (-FlowRate);
          }
        }//end if not on east edge

        //get the north inflow
        if (CellYIndex > 0) {
          FlowRate = LateralYFlowRates[CellZIndex][CellYIndex - 1][CellXIndex];
          if (FlowRate > 0) {
            //add to the initial water to be moving
            InitialInputFlow += FlowRate;
          }//end if flow in the proper direction
        }//end if not on north edge

        //get the south inflow
        if (CellYIndex < LateralYNumYCells) {
          FlowRate = LateralYFlowRates[CellZIndex][CellYIndex][CellXIndex];
          if (FlowRate < 0) {
            //add to the initial water to be moving
            InitialInputFlow += (-FlowRate);
          }
        }//end if not on south edge

        //process the diagonal flow rates
        if (UseDiagonals) {
          //if not on west or north edge
          if ((CellXIndex > 0) && (CellYIndex > 0)) {
            FlowRate = NWToSEFlowRates[CellZIndex][CellYIndex - 1][CellXIndex - 1];
            if (FlowRate > 0) {
              //add to movement
              InitialInputFlow += FlowRate;
            }
          }//end if can go northwest

          //if not on south or east edge
          if ((CellXIndex < DiagonalNumXCells) && (CellYIndex < DiagonalNumYCells)) {
            FlowRate = NWToSEFlowRates[CellZIndex][CellYIndex][CellXIndex];
            if (FlowRate < 0) {
              //add to movement
              InitialInputFlow += (-FlowRate);
            }
          }//end if can go southeast

          //if not on west or south edge
          if ((CellXIndex > 0) && (CellYIndex < DiagonalNumYCells)) {
            FlowRate = SWToNEFlowRates[CellZIndex][CellYIndex][CellXIndex - 1];
            if (FlowRate > 0) {
              //add to movement
              InitialInputFlow += FlowRate;
            }//end if can go southwest
          }//end if not on west or south edge

          //if not on north or east edge
          if ((CellXIndex < DiagonalNumXCells) && (CellYIndex > 0)) {
            FlowRate = SWToNEFlowRates[CellZIndex][CellYIndex - 1][CellXIndex];
            if (FlowRate < 0) {
              //add to movement
              InitialInputFlow += (-FlowRate);
            }//end if can go northeast
          }//end if not on north or east edge
        }//end if calculating diagonals

        //get the inflow from above
        if (CellZIndex > 0) {
          FlowRate = VerticalFlowRates[CellZIndex - 1][CellYIndex][CellXIndex];
          if (FlowRate > 0) {
            //add to movement
            InitialInputFlow += FlowRate;
          }//end if flowing down
        }//end if not on the up edge

        //get the inflow from below
        if (CellZIndex < VerticalNumZCells) {
          FlowRate = VerticalFlowRates[CellZIndex][CellYIndex][CellXIndex];
          if (FlowRate < 0) {
            //add to movement
            InitialInputFlow += (-FlowRate);
          }
        }//end if not on the down edge

        //get the inflow from the stream
        if (UsingCellToChannel) {
          //get the stream flow rate
          FlowRate = TheChannelLayer.GetWaterMovingBetweenCellsAndChannel(CellXIndex, CellYIndex, CellZIndex);
          if (FlowRate < 0) {
            //add to inflow
            InitialInputFlow += (-FlowRate);
          }
        }//end if using cell to channel flow rates

        double WaterMoved;

        //if doesn't all fit
        double MovementFactor = 1.0;
        if (CellZIndex == 0) {
          //surface layer - the movement factor stays at 1
          TheSurfaceLayer.GetCurrentGridValue(CellXIndex, CellYIndex);
        } else {
          //if substrate layer calculate how much water space is available
          double CurrentWaterVolume = TheSubstrateLayers[CellZIndex - 1].GetCurrentGridValue(CellXIndex, CellYIndex);

          //get the max water in the cell
          double MaxWater = TheSubstrateLayers[CellZIndex - 1].GetMaxWaterVolumeInSoilCell(CellXIndex, CellYIndex);

          //calculate how much water can fit in the cell
          double AvailableCapacity = MaxWater - CurrentWaterVolume;
          if (InitialInputFlow > AvailableCapacity) {
            MovementFactor = AvailableCapacity / InitialInputFlow;
          }//end if float is too large
        }//end if surface layer or substrate layer

        //inflow from the west neighbor
        if (CellXIndex > 0) {
          FlowRate = LateralXFlowRates[CellZIndex][CellYIndex][CellXIndex - 1];
          if (FlowRate > 0) {
            //get the water moved factored to prevent overfilling cells
            WaterMoved = FlowRate * MovementFactor;

            //remove from the west neighbor
            ChangeWaterInCell(CellXIndex - 1, CellYIndex, CellZIndex, Layer.MOVE_TYPE.LATERAL_OUT,
                (-WaterMoved));
            //add to the current cell
            ChangeWaterInCell(CellXIndex, CellYIndex, CellZIndex, Layer.MOVE_TYPE.LATERAL_IN, WaterMoved);

            //remove from the outputs of the neighbor cell
            DecrementCellOutputs(CellXIndex - 1, CellYIndex, CellZIndex);
          }//end if flowing easterly
        }//end if not on the west edge

        //inflow from the east neighbor
        if (CellXIndex < LateralXNumXCells) {
          FlowRate = LateralXFlowRates[CellZIndex][CellYIndex][CellXIndex];
          if (FlowRate < 0) {
            WaterMoved = (-FlowRate) * MovementFactor;

            //remove from the east neighbor
            ChangeWaterInCell(CellXIndex + 1, CellYIndex, CellZIndex, Layer.MOVE_TYPE.LATERAL_OUT, (-WaterMoved));

            //add to the current cell
            ChangeWaterInCell(CellXIndex, CellYIndex, CellZIndex, Layer.MOVE_TYPE.LATERAL_IN, WaterMoved);

            //remove from the outputs of the neighbor cell
            DecrementCellOutputs(CellXIndex + 1, CellYIndex, CellZIndex);
          }//end if flowing westerly
        }//end if not on the east edge

        //inflow from the north neighbor
        if (CellYIndex > 0) {
          FlowRate = LateralYFlowRates[CellZIndex][CellYIndex - 1][CellXIndex];
          if (FlowRate > 0) {
            WaterMoved = FlowRate * MovementFactor;

            //remove from the north neighbor
            ChangeWaterInCell(CellXIndex, CellYIndex - 1, CellZIndex, Layer.MOVE_TYPE.LATERAL_OUT, (-WaterMoved));

            //add to the current cell
            ChangeWaterInCell(CellXIndex, CellYIndex, CellZIndex, Layer.MOVE_TYPE.LATERAL_IN, WaterMoved);

            //remove from the outputs of the neighbor cell
            DecrementCellOutputs(CellXIndex, CellYIndex - 1, CellZIndex);
          }//end if flowing south
        }//end if not on the north edge

        //inflow from the south neighbor
        if (CellYIndex < LateralYNumYCells) {
          FlowRate = LateralYFlowRates[CellZIndex][CellYIndex][CellXIndex];
          if (FlowRate < 0) {
            //get the water moved factored to prevent overfilling cells
            WaterMoved = (-FlowRate) * MovementFactor;

            //remove from the south neighbor
            ChangeWaterInCell(CellXIndex, CellYIndex + 1, CellZIndex, Layer.MOVE_TYPE.LATERAL_OUT, (-WaterMoved));

            //add to the current cell
            ChangeWaterInCell(CellXIndex, CellYIndex, CellZIndex, Layer.MOVE_TYPE.LATERAL_IN, WaterMoved);

            //remove from the outputs of the neighbor cell
            DecrementCellOutputs(CellXIndex, CellYIndex + 1, CellZIndex);
          }//end if flowing north
        }//end if not on the south edge

        //process the diagonal flow rates
        if (UseDiagonals) {
          //if not on west or north edge
          if ((CellXIndex > 0) && (CellYIndex > 0)) {
            FlowRate = NWToSEFlowRates[CellZIndex][CellYIndex - 1][CellXIndex - 1];
            if (FlowRate > 0) {
              //change the water moving
              WaterMoved = FlowRate * MovementFactor;

              //remove water from northwest cell
              ChangeWaterInCell(CellXIndex - 1, CellYIndex - 1, CellZIndex, Layer.MOVE_TYPE.LATERAL_OUT, (-WaterMoved));

              //add to the current cell
              ChangeWaterInCell(CellXIndex, CellYIndex, CellZIndex, Layer.MOVE_TYPE.LATERAL_IN, WaterMoved);

              //remove from the outputs of the neighbor cell
              DecrementCellOutputs(CellXIndex - 1, CellYIndex - 1, CellZIndex);
            }//end if flow is from northwest to southeast
          }//end if can go northwest

          //if not on south or east edge
          if ((CellXIndex < DiagonalNumXCells) && (CellYIndex < DiagonalNumYCells)) {
            FlowRate = NWToSEFlowRates[CellZIndex][CellYIndex][CellXIndex];
            if (FlowRate < 0) {
              //add water to cell if there is movement
              WaterMoved = (-FlowRate) * MovementFactor;

              //remove from the southeast cell
              ChangeWaterInCell(CellXIndex + 1, CellYIndex + 1, CellZIndex, Layer.MOVE_TYPE.LATERAL_OUT, (-WaterMoved));

              //add to the current cell
              ChangeWaterInCell(CellXIndex, CellYIndex, CellZIndex, Layer.MOVE_TYPE.LATERAL_IN, WaterMoved);

              //remove from the outputs of the neighbor cell
              DecrementCellOutputs(CellXIndex + 1, CellYIndex + 1, CellZIndex);
            }//end if flow is from southeast to northwest
          }//end if can go southeast

          //if not on west or south edge
          if ((CellXIndex > 0) && (CellYIndex < DiagonalNumYCells)) {
            FlowRate = SWToNEFlowRates[CellZIndex][CellYIndex][CellXIndex - 1];
            if (FlowRate > 0) {
              //get the water moved
              WaterMoved = FlowRate * MovementFactor;

              //remove from the southwest cell
              ChangeWaterInCell(CellXIndex - 1, CellYIndex + 1, CellZIndex, Layer.MOVE_TYPE.LATERAL_OUT, (-WaterMoved));

              //add to the current cell
              ChangeWaterInCell(CellXIndex, CellYIndex, CellZIndex, Layer.MOVE_TYPE.LATERAL_IN, WaterMoved);

              //remove from the outputs of the neighbor cell
              DecrementCellOutputs(CellXIndex - 1, CellYIndex + 1, CellZIndex);
            }//end if flow is from southwest to northeast
          }//end if not on west or south edge

          //if not on north or east edge
          if ((CellYIndex < LateralYNumYCells)) {
            //move from northeast to southwest
            FlowRate = SWToNEFlowRates[CellZIndex][CellYIndex - 1][CellXIndex];
            if (FlowRate < 0) {
              //get the water moved
              WaterMoved = (-FlowRate) * MovementFactor;

              //remove from the northeast cell
              ChangeWaterInCell(CellXIndex + 1, CellYIndex - 1, CellZIndex, Layer.MOVE_TYPE.LATERAL_OUT, (-WaterMoved));

              //add to the current cell
              ChangeWaterInCell(CellXIndex, CellYIndex, CellZIndex, Layer.MOVE_TYPE.LATERAL_IN, WaterMoved);

              //remove from the outputs of the neighbor cell
              DecrementCellOutputs(CellXIndex + 1, CellYIndex - 1, CellZIndex);
            }//end if flow is from northeast to southwest
          }//end if not on north or east edge
        }//end if calculating diagonals

        //flow down from the upper layer
        if (CellZIndex > 0) {
          FlowRate = VerticalFlowRates[CellZIndex - 1][CellYIndex][CellXIndex];
          if (FlowRate > 0) {
            WaterMoved = FlowRate * MovementFactor;

            //remove from the upper neighbor
            ChangeWaterInCell(CellXIndex, CellYIndex, CellZIndex - 1, Layer.MOVE_TYPE.DOWN_OUT, (-WaterMoved));

            //add to the current cell
            ChangeWaterInCell(CellXIndex, CellYIndex, CellZIndex, Layer.MOVE_TYPE.DOWN_IN, WaterMoved);

            //remove from the outputs of the neighbor cell
            DecrementCellOutputs(CellXIndex, CellYIndex, CellZIndex - 1);
          }//end if flowing down
        }//end if not on the top edge

        //flow up from the lower layer
        if (CellZIndex < VerticalNumZCells) {
          FlowRate = VerticalFlowRates[CellZIndex][CellYIndex][CellXIndex];
          if (FlowRate < 0) {
            WaterMoved = (-FlowRate) * MovementFactor;

            //remove from the lower neighbor
            ChangeWaterInCell(CellXIndex, CellYIndex, CellZIndex + 1, Layer.MOVE_TYPE.DOWN_OUT, (-WaterMoved));

            //add to the current cell
            ChangeWaterInCell(CellXIndex, CellYIndex, CellZIndex, Layer.MOVE_TYPE.DOWN_IN, WaterMoved);

            //remove from the outputs of the neighbor cell
            DecrementCellOutputs(CellXIndex, CellYIndex, CellZIndex + 1);
          }//end if flowing up
        }//end if not on the Lower edge

        if (UsingCellToChannel) {
        }
      }//end for the old number of cells with outputs

      //if using cell to channel flows
      if (UsingCellToChannel) {
        //process segments with inputs and zero outputs
        int DestinSegmentIndex;

        for (int Index = 0; Index < OldNumSegmentsWithoutOutputs; Index++) {
          //get the destination segment
          DestinSegmentIndex = OldSegmentsWithoutOutputs[Index];

          //move water from other segments and from cells into the segment
          TheChannelLayer.MoveWaterBetweenSegments(this, DestinSegmentIndex);
          TheChannelLayer.MoveWaterFromCellsIntoASegment(this, DestinSegmentIndex);
        }//end for segments
      }//end if using cell to channel flows
      NumTimes++;
    }//end while any cells without output flows exist
  }//end MoveWater


//**********************************************************************
// FindConfluenceVelocityVectorsAndFlowRates - Calculate the velocity
//   vector and flow rate at the confluence.
//**********************************************************************

  /**
   * Calculates the velocity vectors and flow rates at the confluence.
   */
  public void FindConfluenceVelocityVectorsAndFlowRates() throws Exception {
    //get the velocity vector of the channel
    ChannelVelocityVectorToConfluence = TheChannelLayer.CalcChannelVelocityVectorToConfluence(TheModel);

    //get the flow rate of the channel
    ChannelFlowRateToConfluence = TheChannelLayer.CalcChannelFlowRateToConfluence(TheModel,
        ChannelVelocityVectorToConfluence);

    //calculate the velocity vectors to the confluence for each layer
    VelocityVectorsToConfluence = TheModel.CalcVelocityVectorsToConfluence(TheModel);

    //calculate the flow rates to the confluence
    FlowRatesToConfluence = TheModel.CalcFlowRatesToConfluence(TheModel, VelocityVectorsToConfluence);
  }//end FindConfluenceVelocityVectorsAndFlowRates


//**********************************************************************
// MoveWaterIntoConfluence - moves the water into the confluence
//**********************************************************************

  /**
   * Moves the water into the confluence.
   *
   * @param MoveAll True if moving all the water and not a portion
   */
  public void MoveWaterIntoConfluence(boolean MoveAll) throws Exception {
    //move any channel water into the confluence
    TheChannelLayer.MoveWaterIntoConfluence(MoveAll, ChannelFlowRateToConfluence);

    //get the flow rate to the confluence
    double FlowRate = 0;
    // Without confluence flow rates, each layer is moved with a flow rate of 0.
    if (FlowRatesToConfluence != null) {
      FlowRate = FlowRatesToConfluence[0];
    }

    //move any surface water into the confluence
    TheSurfaceLayer.MoveWaterIntoConfluence(MoveAll, FlowRate);

    //move any substrate water into the confluence
    for (int LayerIndex = 0; LayerIndex < NumSubstrateLayers; LayerIndex++) {
      //get the substrate flow rate
      FlowRate = 0;
      if (FlowRatesToConfluence != null) {
        FlowRate = FlowRatesToConfluence[LayerIndex + 1];
      }

      //move the water in the substrate layer into the confluence
      TheSubstrateLayers[LayerIndex].MoveWaterIntoConfluence(MoveAll, FlowRate);
    }//end for LayerIndex
  }//end MoveWaterIntoConfluence

//**********************************************************************
// GetLateralVelocityVectors - returns the velocity vectors between
//**********************************************************************

  /**
   * Returns the lateral X velocity vectors in m/s
   *
   * @return the array of calculated vectors
   */
  //topsoil and substrate
  public double[][][] GetLateralXVelocityVectors() {
    return LateralXVelocityVectors;
  }//end GetLateralXVelocityVectors

  /**
   * Returns the lateral Y velocity vectors in m/s
   *
   * @return the array of calculated vectors
   */
  public double[][][] GetLateralYVelocityVectors() {
    return LateralYVelocityVectors;
  }//end GetLateralYVelocityVectors

  /**
   * Returns the vertical velocity vectors in m/s. Array[Layer][y][x]
   *
   * @return the array of calculated vectors
   */
  public double[][][] GetVerticalVelocityVectors() {
    return VerticalVelocityVectors;
  }//end GetVelocityVectors


//**********************************************************************
// GetMaxLateralVelocity - returns the maximum velocity vector of any
//   type.
//**********************************************************************

  /**
   * Returns the max lateral velocity vector of any type in m/s.
   *
   * @return the velocity
   */
  public double GetMaxLateralVelocity() {
    return MaxLateralVelocity;
  }//end GetMaxVeocityVector


//**********************************************************************
// GetMaxLayerVelocityVectors - returns the maximum velocity vector per
//   layer.
//**********************************************************************

  /**
   * Returns the maximum velocity vector per layer (lateral)
   *
   * @return the velocity
   */
  public double[] GetMaxLateralVelocitiesForLayers() {
    return MaxLateralVelocitiesForLayers;
  }//end GetMaxLayerVelocityVectors


  /**
   * Returns the max vertical velocity vector of any type in m/s.
   *
   * @return the velocity
   */
  public double GetMaxVerticalVelocity() {
    return MaxVerticalVelocity;
  }//end GetMaxVeocityVector


//**********************************************************************
// GetMaxLayerVelocityVectors - returns the maximum velocity vector per
//   layer.
//**********************************************************************

  /**
   * Returns the maximum vertical velocity vector per height of any type.
   *
   * @return the velocity
   */
  public double[] GetMaxVerticalVelocitiesForLayers() {
    return MaxVerticalVelocitiesForLayers;
  }//end GetMaxLayerVelocityVectors


//**********************************************************************
// GetFlowRates - returns the flow rates between
//**********************************************************************

  /**
   * Gets the lateral x flow rates in m^3 between cells.
   *
   * @return The flow rates: 1st dimension = layer (substrate for 1st x plane starts at 1, 2nd
   *     dimension = Y, 3rd dimension = X)
   */
  //topsoil and substrate
  public double[][][] GetLateralXFlowRates() {
    return LateralXFlowRates;
  }//end GetFlowRates


  /**
   * Gets the lateral y flow rates in m^3 between cells.
   *
   * @return The flow rates: 1st dimension = layer (substrate for 1st x plane starts at 1, 2nd
   *     dimension = Y, 3rd dimension = X)
   */
  //topsoil and substrate
  public double[][][] GetLateralYFlowRates() {
    return LateralYFlowRates;
  }//end GetFlowRates

//**********************************************************************
// GetVerticalFlowRates - gets the vertical flow rates between layers
//**********************************************************************

  /**
   * Gets the vertical flow rates in m^3 between cells.
   *
   * @return The vertical flow rates: 1st dimension is layer 2nd dimension is y, 3rd is dimension
   *     is x.
   */
  public double[][][] GetVerticalFlowRates() {
    return VerticalFlowRates;
  }//end GetVerticalFlowRates


//**********************************************************************
// GetMaxLateralFlowRate - gets the maximum calculated flow rate for
//   any link in any layer.
//**********************************************************************

  /**
   * Gets the maximum calculated lateral flow rate in m^3 for any link in any layer.
   *
   * @return the flow rate
   */
  public double GetMaxLateralFlowRate() {
    return MaxLateralFlowRate;
  }//end GetMaxFlowRate


//**********************************************************************
// GetMaxLateralFlowRatesForLayers - gets an array of the maximum calculated
//   flow rate (lateral) for any link within each layer.
//**********************************************************************

  /**
   * Gets an array of the maximum calculated lateral flow rate in m^3 for any link within each layer.
   *
   * @return the flow rates for each layer
   */
  public double[] GetMaxLateralFlowRatesForLayers() {
    return MaxLateralFlowRatesForLayers;
  }//end GetMaxFlowRatesForLayers


//**********************************************************************
// GetFlowRate - gets the maximum calculated vertical flow rate for any link
//**********************************************************************

  /**
   * Gets the maximum calculated vertical flow rate in m^3 for any link.
   *
   * @return the maximum vertical flow rate
   */
  public double GetMaxVerticalFlowRate() {
    return MaxVerticalFlowRate;
  }//end MaxVerticalflowRate


//**********************************************************************
// GetMaxLayerFlowRates - gets the maximum calculated vertical flow
//   rate for any link in each substrate layer.
//**********************************************************************

  /**
   * Gets the maximum calculated vertical flow rate in m^3 for any link in each substrate layer.
   *
   * @return the maximum vertical flow rate for each substrate layer
   */
  public double[] GetMaxVerticalFlowRatesForLayers() {
    return MaxVerticalFlowRatesForLayers;
  }//end GetMaxVerticalFlowRatesForLayers
  
  /**
   * Returns true if using cell to channel flows
   */
  public boolean GetUsingCellToChannel() {
  	return UsingCellToChannel;
  }
  
  //****************************************************************
  // SetTraceCell - sets the cell to trace
  //****************************************************************
    /**
     * Sets the cell to trace
     *
     * @param NewCellX The x value
     * @param NewCellY The y value
     * @param NewCellZ The z value
     */
    public void SetTraceCell(int NewCellX,int NewCellY,int NewCellZ)
    {
      TraceCellX = NewCellX;
      TraceCellY = NewCellY;
      TraceCellZ = NewCellZ;
    }//end SetTraceCell

}//end class STVectors
