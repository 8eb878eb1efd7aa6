/*
 * Computes the per-cell water movements of a stream flow model. These are evapotranspiration
 * spread over the rooted substrate layers, canopy interception, infiltration from the surface into
 * the top substrate layer, vertical flow between substrate layers, lateral flow to a neighbouring
 * cell, and velocities and flow rates from the pour point to the confluence. Velocities are formed
 * in m/day as a conductivity K times a gravity and optional tension-head gradient, divided by
 * 86400 to get m/s, then turned into volumes per cycle through a cross-section area and the
 * seconds per cycle. Most volumes are then capped by the source water and the receiver's room.
 * Five configuration fields choose how K and the gradients are formed and are saved and restored
 * under an STSAL node. SetupForRun zeroes gradient totals that lateral velocity calls add to and
 * FinishRun averages.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;

/**
 * Relies on state inherited from the base model, namely TheSurfaceLayer, TheSubstrateLayers, the
 * run, pixel width, cell elevation and neighbour lookup, and overrides its rate hooks with the
 * calculations below.
 */
public class STSAL extends STStreamFlow {
  ////////////////////////////////////////////////////////////////////////////////
  //
  //  constant definitions
  //
  ////////////////////////////////////////////////////////////////////////////////
  
  //  Global Constants
  //
  private final double  AccelerationOfGravity               = 9.807;                  //  m/s^2
  /**
   * Density of water in kg/m^3, paired with the gravity constant above to form RHOWG.
   */
  private final double  DensityOfWater                      = 997.0;
  /**
   * Unit weight of water, 997 × 9.807 ≈ 9777.6 N/m^3, the factor between a pressure and an
   * equivalent head of water.
   */
  private final double  RHOWG                               = DensityOfWater * AccelerationOfGravity;
  /**
   * 86400 seconds; every K or velocity held in m/day is divided by this to give m/s.
   */
  private final double  SecondsPerDay                       = 60.0 * 60.0 * 24.0;     //  seconds
  
  /**
   * Limit on the share of a substrate cell's current water that downward or lateral flow may take
   * in one call; with 0.125 a cell holding 8 m^3 can send at most 1 m^3.
   */
  private final double  MAX_FRACTION_TO_MOVE  = 0.125;
  
  //  SOIL_K_EQUATION
  //
  public enum SOIL_K_EQUATION {
    K_CURVES("K Curve"),
    CAMPBELLS_EQUATION("Campbells Equation");
    
    private String Name = "";
    
    private SOIL_K_EQUATION(String NewName) {
      Name = NewName;
    }
    
    @Override
    public String toString() {
      return Name;
    }
  }
  
  //  CHANNEL_FLOW_EQUATION
  //
  public enum CHANNEL_FLOW_EQUATION {
    MANNING("Manning"),
    CHEZY("Chezy");
    
    private String Name = "";
    
    private CHANNEL_FLOW_EQUATION(String NewName) {
      Name = NewName;
    }
    
    @Override
    public String toString() {
      return Name;
    }
  }
  

  ////////////////////////////////////////////////////////////////////////////////
  //
  //  member variable definitions
  //
  ////////////////////////////////////////////////////////////////////////////////

  //  The method used to get soil k
  //
  private SOIL_K_EQUATION   SubstrateKEquation          = SOIL_K_EQUATION.CAMPBELLS_EQUATION;
  //  Means that for the top soil layer kSat is always used.
  //
  private boolean           UseKMaxForTopSubstrateLayer = true;
  //  Means that we add the soil water potential to the gravitational gradient to calculate flow.
  //
  private boolean           UsePresureGradient          = true;
  //  Means that we use the mean to k between cells when calculating the pressure gradient.
  //
  private boolean           UseKMean                    = false;
  //  means that we multiply all the flow equations by the area reduction associated with the proportion of rock in the substrate layer
  //
  private boolean           IncludeProportionRock       = false;

  //  The ET objects
  //
  private final STPenmanMonteith TheETCalculator = new STPenmanMonteith();
  
  /**
   * Running totals of the absolute gravitational and tension-head gradients, plus a count, updated
   * only when lateral velocity runs the pressure-gradient branch with finite heads; zeroed in
   * SetupForRun and divided out in FinishRun.
   */
  private double  SubstrateLateralVelocity_SumGravitationalGradient = 0.0;
  private double  SubstrateLateralVelocity_SumTensionHeadGradient = 0.0;
  private double  SubstrateLateralVelocity_NumCycles = 0.0;
  
  //////////////////////////////////////////////////////////////////////////////
  //
  //  method definitions
  //
  //////////////////////////////////////////////////////////////////////////////

  //  WriteProperties method
  //
  public void WriteProperties(STJSONWriter TheWriter) throws Exception {
    // Base properties go first, then this model's flags go into their own STSAL object, which
    // ReadProperties looks up by the same name.
    super.WriteProperties(TheWriter);
    
    TheWriter.OpenObject("STSAL");
    
    // Flags that default to false are written only when true, so a false one is simply absent
    // from the output. Flags that default to true are always written.
    if (SubstrateKEquation != null) {
      TheWriter.Write("SoilKEquation", SubstrateKEquation);
    }
    // Stored key names differ from field names (UseKMaxForTopSoilLayer, UseGPAndMS), so any rename
    // must change WriteProperties and ReadProperties together.
    TheWriter.Write("UseKMaxForTopSoilLayer", UseKMaxForTopSubstrateLayer);
    TheWriter.Write("UseGPAndMS", UsePresureGradient);
    if (IncludeProportionRock) {
      TheWriter.Write("IncludeProportionRock", IncludeProportionRock);
    }
    if (UseKMean) {
      TheWriter.Write("UseKMean", UseKMean);
    }
    
    TheWriter.CloseObject();
  }
  
  //  ReadProperties method
  //
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
    // Base properties are read before this model's node, mirroring the write order.
    super.ReadProperties(ParentNode);
    
    //  Get this node
    //
    STJSONReaderNode MyNode = ParentNode.GetChildNode("STSAL");

    //  Eat the stuff in it
    //
    if (MyNode != null) {
      // Each Get passes the current value as its default, so a key absent from the file, such as a
      // false flag that was never written, leaves the field unchanged; if the STSAL node is
      // missing, every field keeps its value.
      SubstrateKEquation = (SOIL_K_EQUATION) MyNode.Get("SoilKEquation", SubstrateKEquation);
      UseKMaxForTopSubstrateLayer = MyNode.Get("UseKMaxForTopSoilLayer", UseKMaxForTopSubstrateLayer);
      UsePresureGradient = MyNode.Get("UseGPAndMS", UsePresureGradient);
      IncludeProportionRock = MyNode.Get("IncludeProportionRock", IncludeProportionRock);
      UseKMean = MyNode.Get("UseKMean", UseKMean);
    }
  }
  
  //  GetMenuItemText method
  //
  public String GetMenuItemText() {
    return "SAL...";
  }
  
  //  CalcTranspirationForACell method
  //
  protected double[] CalcTranspirationForACell(int InputRowIndex, int x, int y) throws Exception {
    // Returns one volume per substrate layer in m^3 per cycle to remove from this cell. Entries
    // stay zero when humidity or wind data are absent, when ET is zero, and for layers wholly
    // below the root depth.
    int NumSoilLayers = GetNumSoilLayers();
    double WaterToRemove[] = new double[NumSoilLayers]; 
    
    STStreamFlowRun TheRun = GetRun();
    double RelativeHumiditiesInPercent[] = TheRun.GetRelativeHumidities();
    double TotalSolarRadiationInWattPerMeterSquared = TheRun.GetTotalSolarRadiationInWattPerMeterSquared(x, y);
    double WindSpeedMeansMetersPerSecond[] = TheRun.GetWindSpeedMeansMetersPerSecond();
  
    //  Only compute ET when humidity and wind data are available
    //
    if ((RelativeHumiditiesInPercent != null) && (WindSpeedMeansMetersPerSecond != null)) {
      //  Calculate the ET coefficients
      //
      double AirTempC = TheRun.GetMeanTemp();
      // Humidity and wind arrays are indexed by the current input row, so InputRowIndex must lie
      // within both.
      double RelativeHumidityInPercent = RelativeHumiditiesInPercent[InputRowIndex];
      double WindSpeedInMetersPerSecond = WindSpeedMeansMetersPerSecond[InputRowIndex];
      // Converts m/s to m/day by multiplying by 86400; 2 m/s becomes 172800 m/day.
      double WindSpeedInMetersPerDay = WindSpeedInMetersPerSecond * 24.0 * 60.0 * 60.0;
      double RelativeHumidity = RelativeHumidityInPercent / 100.0;
  
      //  Get how thick the root zone is
      //
      STLayerCover TheCoverLayer = GetCoverLayer();
      STCoverType TheCoverType = TheCoverLayer.GetCoverType(x, y);
      double RootDepth = TheCoverType.GetRootZoneDepth();
  
      //  Get the number of layers that ET can come from.
      //
      int NumSubstrateLayersWithRoots = 0;
      double CurrentDepth = 0.0;
      while ((NumSubstrateLayersWithRoots < TheSubstrateLayers.length) && (CurrentDepth < RootDepth)) {
        CurrentDepth += TheSubstrateLayers[NumSubstrateLayersWithRoots].GetThickness(x, y);
        NumSubstrateLayersWithRoots++;
      }
      double SubstrateLayerDepth = GetSubstrateDepth(x, y);
      if ((x == 120) && (y == 131)) {
        int X = 12;
      }

      //  Compute the ET Coefficient
      //
      double ETInMetersPerDay = TheETCalculator.CalcETInMetersPerDay1(this, x, y, AirTempC, RelativeHumidity, WindSpeedInMetersPerDay, TotalSolarRadiationInWattPerMeterSquared, false, NumSubstrateLayersWithRoots);
      if (ETInMetersPerDay != 0.0) {
        if (ETInMetersPerDay > 1.0) {
          int X = 12;          
        }
        
        // ET is spread evenly over the root depth, so each layer's share is proportional to the
        // thickness it has inside the root zone.
        double ETPerMeterPerDayPerMeterOfDepth = ETInMetersPerDay / RootDepth;
  
        //  Spread the ET over the substrate layers within the root zone
        //
        CurrentDepth = 0.0;
        // With ET 0.006 m/day, root depth 0.6 and thicknesses 0.3 and 0.5, the rate per metre is
        // 0.01. The first layer gets 0.003 m/day; the second is clipped to 0.3 m and also gets
        // 0.003. Deeper layers get 0. The loop assumes TheSubstrateLayers has at least
        // NumSoilLayers entries.
        for (int i = 0; i < NumSoilLayers; i++) {
          WaterToRemove[i] = 0.0;
          if (CurrentDepth < RootDepth) {
            double TheThickness = TheSubstrateLayers[i].GetThickness(x, y);
            if (CurrentDepth + TheThickness > RootDepth) {
              TheThickness = RootDepth - CurrentDepth;
            }
  
            double ETPerMeterPerLayerPerDay = ETPerMeterPerDayPerMeterOfDepth * TheThickness;
            // Each layer converts its own depth rate into a volume per cycle for the cell.
            double ETInMetersCubedPerCyclePerCell = TheSubstrateLayers[i].MetersPerDayToMetersCubedPerCycle(ETPerMeterPerLayerPerDay);
            WaterToRemove[i] = ETInMetersCubedPerCyclePerCell;
          }
          // Advances by the full layer thickness rather than the clipped part, so once the root
          // depth is passed every later layer stays at zero.
          CurrentDepth += TheSubstrateLayers[i].GetThickness(x, y);
        }
      }
    }
    
    return WaterToRemove;
  }

  //  CalcInterceptionForACell method
  //
  protected double CalcInterceptionForACell(double PercipInMetersCubedPerCellPerCycle, int x, int y) throws Exception {
    STLayerCover TheCoverLayer = GetCoverLayer();
  
    double PixelRefWidth = GetPixelRefWidth();
    
    //  Calculate the canopy water capacity
    //
    double InterceptedWaterInMetersCubedPerCellPerCycle = 0.0;
    // Canopy water is the cover layer's current value for the cell. Capacity is the per-LAI and
    // per-SAI storage times the cell area (pixel width squared), so the two compare as volumes.
    double CanopyWater = TheCoverLayer.GetCurrentGridValue(x, y);
    double LAI = TheCoverLayer.GetLAI(x, y);
    double SAI = TheCoverLayer.GetSAI(x, y);
    // For example, 0.0002 per LAI with LAI 3 plus 0.0001 per SAI with SAI 1 on a 10 m cell gives
    // 0.0007 × 100 = 0.07 m^3.
    double CanopyWaterCapaticy = (TheCoverLayer.GetMaximumInterceptionStoragePerLAI() * LAI + TheCoverLayer.GetMaximumInterceptionStoragePerSAI() * SAI)
                               * PixelRefWidth * PixelRefWidth;
    
    // A canopy at or above capacity intercepts nothing and the method returns 0.
    if (CanopyWater < CanopyWaterCapaticy) {
      //  Calculate the canopy interception rate
      //
      double InterceptedFraction = TheCoverLayer.GetInterceptedFractionofRainPerLAI() * LAI
                                 + TheCoverLayer.GetInterceptedFractionofRainPerSAI() * SAI;
    
      //  Test how much water can be put on the canopy
      //
      InterceptedWaterInMetersCubedPerCellPerCycle = InterceptedFraction * PercipInMetersCubedPerCellPerCycle;
      
      // Clips interception to the remaining room so stored canopy water never passes capacity;
      // capacity 0.07, held 0.06 and offered 0.03 gives 0.01.
      if (CanopyWater + InterceptedWaterInMetersCubedPerCellPerCycle > CanopyWaterCapaticy) {
        InterceptedWaterInMetersCubedPerCellPerCycle = CanopyWaterCapaticy - CanopyWater;
      }
    }
    
    return InterceptedWaterInMetersCubedPerCellPerCycle;
  }

  //  CalcSurfaceToSubstrateVerticalVelocityInMetersPerSecond method
  //
  protected double CalcSurfaceToSubstrateVerticalVelocityInMetersPerSecond(int x, int y) throws Exception {
    // Entry velocity into the top substrate layer is that layer's K with no gradient term; when
    // UseKMaxForTopSubstrateLayer is set, saturated K replaces current K.
    double SubstrateKInMetersPerDay = TheSubstrateLayers[0].GetKInMetersPerDay(x, y);

    if (UseKMaxForTopSubstrateLayer) {
      SubstrateKInMetersPerDay = TheSubstrateLayers[0].GetKSatInMetersPerDay(x, y);
    }
    
    //  Convert to m/second
    //
    double SubstrateKInMetersPerSecond = SubstrateKInMetersPerDay / SecondsPerDay;
    
    return SubstrateKInMetersPerSecond;    
  }
  
  //  CalcSoilInfiltrationForACellInMetersCubedPerCycle method
  //
  protected double CalcSoilInfiltrationForACellInMetersCubedPerCycle(int x, int y) throws Exception {
    STStreamFlowRun TheRun = GetRun();
    double VolumeInMetersCubedPerCycle = 0.0;
    
    //  Check for no input and no room
    //
    double AvailableWater = TheSurfaceLayer.GetCurrentGridValue(x, y);
    // Water comes from the surface layer's current volume and must fit the top substrate layer's
    // remaining intake; if either is zero or negative, the result stays 0.
    double AvailableSpace = TheSubstrateLayers[0].GetMaxInFlow(x, y);
  
    if ((AvailableWater > 0.0) && (AvailableSpace > 0.0)) {
      double SoilKInMetersPerSecond = CalcSurfaceToSubstrateVerticalVelocityInMetersPerSecond(x, y);
  
      //  convert to a flux rate
      //
      double SecondsPerCycle = TheRun.GetMinutesPerCycle() * 60;
      double SoilKInMetersPerCycle = SoilKInMetersPerSecond * SecondsPerCycle;
      VolumeInMetersCubedPerCycle = SoilKInMetersPerCycle * GetPixelRefWidth() * GetPixelRefWidth();
  
      //  Clip to available water and space
      //
      if (VolumeInMetersCubedPerCycle > AvailableWater) {
        VolumeInMetersCubedPerCycle = AvailableWater;
      }
      // Infiltration ends as the smallest of flux, surface water and substrate room, with no
      // one-eighth cap as applied to substrate moves.
      if (VolumeInMetersCubedPerCycle > AvailableSpace) {
        VolumeInMetersCubedPerCycle = AvailableSpace;
      }
    }

    return VolumeInMetersCubedPerCycle;
  }

  //  CalcSubstrateVerticalVelocityInMetersPerSecond method
  //
  protected double CalcSubstrateVerticalVelocityInMetersPerSecond(int SoilLayerIndex, int x, int y) throws Exception {
    double VerticalVelocityInMetersPerDay = 0.0;
    
    STStreamFlowRun TheRun = GetRun();
    STStreamFlow TheModel = TheRun.GetModel();
    
    // Flow is between layer SoilLayerIndex and the layer below it, so the index must be below the
    // last layer's index.
    STLayerSubstrate TheSoilLayer1 = TheSubstrateLayers[SoilLayerIndex];
    STLayerSubstrate TheSoilLayer2 = TheSubstrateLayers[SoilLayerIndex + 1];
    
    double K1 = TheSoilLayer1.GetKInMetersPerDay(x, y);
    // Without UseKMean only the upper layer's K is used.
    double K = K1;

    double Thickness1 = TheSoilLayer1.GetThickness(x, y);
    double Thickness2 = TheSoilLayer2.GetThickness(x, y);
    
    if (UseKMean) {
      double K2 = TheSoilLayer2.GetKInMetersPerDay(x, y);
      
      //  Thickness weighted geometric mean of the two K values
      //
      double Temp = Thickness1 * Math.log(K1) + Thickness2 * Math.log(K2);
      // Thickness-weighted geometric mean. K1 of 1 and K2 of 0.01 m/day, each 0.2 m thick, give
      // exp((0 + 0.2·ln 0.01)/0.4) = 0.1 m/day. Both K values must be positive for the logarithms.
      Temp /= (Thickness1 + Thickness2);
      K = Math.exp(Temp);
    }
    
    //  Add the tension head to the K for Darcy's Law of flow in a porous media
    //
    if (UsePresureGradient) {
      // Velocity is K(1 − Δh/d), a unit downward gravity gradient plus the tension-head difference
      // over the distance between layer centres. Thicknesses 0.2 and 0.4 give d = 0.3; heads −1
      // and −1.6 give a gradient of −2 and a velocity of 3K. A negative result is returned as is.
      double DistanceBetweenLayerCenters = (Thickness1 + Thickness2)/2.0;
      double TensionHeadInMeters1 = TheSoilLayer1.GetTensionHeadInMeters(TheModel, x, y);
      double TensionHeadInMeters2 = TheSoilLayer2.GetTensionHeadInMeters(TheModel, x, y);
      double TensionHeadGradient = (TensionHeadInMeters2 - TensionHeadInMeters1) / DistanceBetweenLayerCenters;
      VerticalVelocityInMetersPerDay = K - (K * TensionHeadGradient);
    }
    else
    {
      // Gravity alone gives a unit gradient, so velocity equals K.
      VerticalVelocityInMetersPerDay = K; 
    }

    //  Calculate the reduced flow rate associated with the fraction of rock in the substrate layer.
    //

    if (IncludeProportionRock) {
      double ProportionRock1 = TheSoilLayer1.GetFragmentRockProportion(x, y);
      double ProportionRock2 = TheSoilLayer2.GetFragmentRockProportion(x, y);

      // Scales velocity by the open fraction from the two layers' mean rock proportion; 0.2 and
      // 0.4 give a factor of 0.7. If either layer's proportion is 1 or more, velocity becomes
      // zero.
      if ((ProportionRock1 < 1.0) && (ProportionRock2 < 1.0)) {
        double MeanProportionRock = (ProportionRock1 + ProportionRock2) / 2.0;
        VerticalVelocityInMetersPerDay *= (1.0 - MeanProportionRock);
      }
      else
      {
        VerticalVelocityInMetersPerDay = 0.0;
      }
    }
    
    //  Convert to m/second
    //
    double VerticalFlowInMetersPerSecond = VerticalVelocityInMetersPerDay / SecondsPerDay;
    
    return VerticalFlowInMetersPerSecond;
  }
  
  //  ConvertVerticalVelocityToFlowRateInMetersCubedPerCycle method
  //
  protected double ConvertVerticalVelocityToFlowRateInMetersCubedPerCycle(double VerticalFlowInMetersPerSecond) throws Exception {
    STStreamFlowRun TheRun = GetRun();
    STStreamFlow TheModel = TheRun.GetModel();
    
    // Only the magnitude is used. The volume is speed times the cell's plan area (pixel width
    // squared) times seconds per cycle.
    VerticalFlowInMetersPerSecond = Math.abs(VerticalFlowInMetersPerSecond);
    
    double VerticalFlowInMetersCubedPerSecond = VerticalFlowInMetersPerSecond * TheModel.GetPixelRefWidth() * TheModel.GetPixelRefWidth();
    
    double SecondsPerCycle = TheModel.GetSecondsPerCycle();
    double DownwardVolumeInMetersCubedPerCycle = VerticalFlowInMetersCubedPerSecond * SecondsPerCycle;
    
    return DownwardVolumeInMetersCubedPerCycle;
  }
  
  //  CalcSoilDowardFlowForACellInMetersCubedPerCycle method
  //
  protected double CalcSoilDowardFlowForACellInMetersCubedPerCycle(int SoilLayerIndex, int x, int y) throws Exception {
    double DownwardVolumeInMetersCubedPerCycle = 0.0;
    
    //  Check for no input and no room
    //
    double AvailableWater = TheSubstrateLayers[SoilLayerIndex].GetCurrentGridValue(x, y);
    // Source is this layer's water in the cell; the receiver is the intake room of the layer
    // below.
    double AvailableSpace = TheSubstrateLayers[SoilLayerIndex + 1].GetMaxInFlow(x, y);
    
    if ((AvailableWater > 0.0) && (AvailableSpace > 0.0)) {
      double VerticalFlowInMetersPerSecond = CalcSubstrateVerticalVelocityInMetersPerSecond(SoilLayerIndex, x, y);
      DownwardVolumeInMetersCubedPerCycle = ConvertVerticalVelocityToFlowRateInMetersCubedPerCycle(VerticalFlowInMetersPerSecond);
  
      //  Clip to available water
      //
      if (DownwardVolumeInMetersCubedPerCycle >= AvailableWater * MAX_FRACTION_TO_MOVE) {
        // Caps at one eighth of the source water, then at the room below. With 2 m^3 available,
        // 0.5 m^3 computed and 0.1 m^3 of room, the result is 0.25 and then 0.1.
        DownwardVolumeInMetersCubedPerCycle = AvailableWater * MAX_FRACTION_TO_MOVE;
      }
      if (DownwardVolumeInMetersCubedPerCycle > AvailableSpace) {
        DownwardVolumeInMetersCubedPerCycle = AvailableSpace;
      }
    }

    //  Return what we have accomplished
    //
    return DownwardVolumeInMetersCubedPerCycle;
  }

  //  CalcGravitationalGradient method
  //
  private double[] CalcGravitationalGradient(int SourceX, int SourceY, int DestinX, int DestinY) {
    // Gradient is the elevation rise from source to destination over the 3D distance, so it is
    // negative downhill and at most 1 in magnitude. Cells 10 m apart in x with a 1 m drop give
    // distance √101 ≈ 10.05 and gradient ≈ −0.0995. Distance is also returned for the tension-head
    // gradient.
    double SourceElevation = GetCellElevation(SourceX, SourceY);
    double DestinElevation = GetCellElevation(DestinX, DestinY);
    double dz = DestinElevation - SourceElevation;
    double dx = (DestinX - SourceX) * GetPixelRefWidth();
    double dy = (DestinY - SourceY) * GetPixelRefWidth();
    double Distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
    double GravitationalGradient = dz / Distance;
    
    return new double[] {GravitationalGradient, Distance};
  }
  
  //  CalcCellToCellSubstrateLateralVelocityInMetersPerSecond method
  //
  protected double CalcCellToCellSubstrateLateralVelocityInMetersPerSecond(int SoilLayerIndex, int SourceX, int SourceY, int DestinX, int DestinY) throws Exception {
    STStreamFlowRun TheRun = GetRun();
    STStreamFlow TheModel = TheRun.GetModel();
    STLayerSubstrate TheSubstratelLayer = TheSubstrateLayers[SoilLayerIndex];

    double LateralVelocityInMetersPerDay = 0;
    
    //  Get K
    //
    double KK1 = TheSubstratelLayer.GetKInMetersPerDay(SourceX, SourceY);
    
    // A non-positive source K prints a message and leaves the velocity at zero, so the logarithms
    // below only ever see a positive source K.
    if (KK1 <= 0) {
      System.out.println("K is less than or equal to zero");
    } else {
      double K = KK1;
      // Unweighted geometric mean of source and destination K; 4 and 1 m/day give 2.
      if (UseKMean) {
        double KK2 = TheSubstratelLayer.GetKInMetersPerDay(DestinX, DestinY);
        
        //  Geometric mean of the two K values
        //
        double Temp = 1.0 * Math.log(KK1) + 1.0 * Math.log(KK2);
        Temp /= 2.0;
        K = Math.exp(Temp);
      }
      
      //  Check if to use the tension head and gravity gradients
      //
      if (UsePresureGradient) {
        //  Calculate the tension head gradient
        //
        double SourceTensionHeadInMeters = TheSubstratelLayer.GetTensionHeadInMeters(TheModel, SourceX, SourceY);
        double DestinTensionHeadInMeters = TheSubstratelLayer.GetTensionHeadInMeters(TheModel, DestinX, DestinY);
        
        // If either tension head is infinite, the gradients are skipped and the velocity stays 0.
        if (Double.isInfinite(SourceTensionHeadInMeters) || Double.isInfinite(DestinTensionHeadInMeters)) {
          System.out.println("One of the tension heads is infinite");
        } else {
          double[] Result = CalcGravitationalGradient(SourceX, SourceY, DestinX, DestinY);
          double GravitationalGradient = Result[0];
          double Distance = Result[1];
          // Uses the same 3D distance as the gravity gradient, so both terms are per metre along
          // the flow path.
          double TensionHeadGradient = (DestinTensionHeadInMeters - SourceTensionHeadInMeters) / Distance; 
          
          // Magnitudes accumulate over every counted call in the run for the means taken in
          // FinishRun.
          SubstrateLateralVelocity_SumGravitationalGradient += Math.abs(GravitationalGradient);
          SubstrateLateralVelocity_SumTensionHeadGradient += Math.abs(TensionHeadGradient);
          SubstrateLateralVelocity_NumCycles += 1;
          
          // Velocity is −K × PressureGradient, so a downhill gradient of −0.1 with a tension
          // gradient of 0.02 gives −0.08 and a velocity of 0.08K from source to destination.
          double PressureGradient = GravitationalGradient + TensionHeadGradient;
          
          //  Flow goes from the destination back to the source, so use the destination K
          //
          if (PressureGradient > 0) {
            // Replaces any mean computed above, so UseKMean only affects cases with a non-positive
            // pressure gradient.
            K = TheSubstratelLayer.GetKInMetersPerDay(DestinX, DestinY);
          }
  
          LateralVelocityInMetersPerDay = K * -PressureGradient;
        }
      }
      else
      {
        // Without the pressure gradient the velocity is K itself, positive here because
        // non-positive K was excluded above.
        LateralVelocityInMetersPerDay = K; 
      }
      
      //  Add in the reduction from the presence of rock
      //
      if (IncludeProportionRock) {
        double ProportionRock1 = TheSubstratelLayer.GetFragmentRockProportion(SourceX, SourceY);
        double ProportionRock2 = TheSubstratelLayer.GetFragmentRockProportion(DestinX, DestinY);
        // Velocity is scaled by one minus the two cells' mean rock proportion; 0.1 and 0.3 give a
        // factor of 0.8.
        double ProportionRock = (ProportionRock1 + ProportionRock2) / 2.0;

        LateralVelocityInMetersPerDay *= (1.0 - ProportionRock);
      }
    }
    
    //  Convert to m/second
    //
    double LateralFlowInMetersPerSecond = LateralVelocityInMetersPerDay / SecondsPerDay;
    
    return LateralFlowInMetersPerSecond;
  }
  
  //  ConvertLateralVecocityToFlowRateInMetersCubedPerCycle method
  //
  protected double ConvertLateralVecocityToFlowRateInMetersCubedPerCycle(double LateralFlowInMetersPerSecond, STLayerSubstrate TheSoilLayer, int x, int y) throws Exception {
    STStreamFlowRun TheRun = GetRun();
    STStreamFlow TheModel = TheRun.GetModel();
    
    // Flow crosses a vertical face one cell wide and one layer thick, and the velocity's sign is
    // kept. 1e-5 m/s through 10 m × 0.5 m is 5e-5 m^3/s, or 0.18 m^3 in a 3600 s cycle.
    double LateralFlowInMetersCubedPerSecond = LateralFlowInMetersPerSecond * TheModel.GetPixelRefWidth() * TheSoilLayer.GetThickness(x, y);
    
    double SecondsPerCycle = TheModel.GetSecondsPerCycle();
    double LateralVolumeInMetersCubedPerCycle = LateralFlowInMetersCubedPerSecond * SecondsPerCycle;
    
    return LateralVolumeInMetersCubedPerCycle;
  }
  
  //  CalcSoilWaterLateralFlowForACell method
  //
  protected double CalcSoilWaterLateralFlowForACell(int SoilLayerIndex, int SourceX, int SourceY) throws Exception {
    STLayerSubstrate TheSoilLayer = TheSubstrateLayers[SoilLayerIndex];

    double LateralVolumeInMetersCubedPerCycle = 0.0;
    
    // Destination is the neighbour that GetCellInDirection gives for the source, returned as an
    // {x, y} pair.
    int[] Result = GetCellInDirection(SourceX, SourceY);
    int DestinX = Result[0];
    int DestinY = Result[1];
    
    double LateralFlowInMetersPerSecond = CalcCellToCellSubstrateLateralVelocityInMetersPerSecond(SoilLayerIndex, SourceX, SourceY, DestinX, DestinY);
    // The face area uses the source cell's layer thickness.
    LateralVolumeInMetersCubedPerCycle = ConvertLateralVecocityToFlowRateInMetersCubedPerCycle(LateralFlowInMetersPerSecond, TheSoilLayer, SourceX, SourceY);
    
    //  Limit how much movement occurs in a cycle
    //
    double AvailableWater = TheSubstrateLayers[SoilLayerIndex].GetCurrentGridValue(SourceX, SourceY);
    // Caps at one eighth of the source cell's water in this layer, then at the destination's room
    // in the same layer. A negative volume, meaning flow toward the source, is below both caps
    // when they are non-negative and passes through unchanged.
    if (LateralVolumeInMetersCubedPerCycle >= AvailableWater * MAX_FRACTION_TO_MOVE) {
      LateralVolumeInMetersCubedPerCycle = AvailableWater * MAX_FRACTION_TO_MOVE;
    }
    
    //  Check for flowing into cells that have no room to receive
    //
    double AvailableSpace = TheSubstrateLayers[SoilLayerIndex].GetMaxInFlow(DestinX, DestinY);
    if (LateralVolumeInMetersCubedPerCycle > AvailableSpace) {
      LateralVolumeInMetersCubedPerCycle = AvailableSpace;
    }
    
    return LateralVolumeInMetersCubedPerCycle;
  }
  
  //  CalcVelocityVectorsToConfluence method
  //
  public double[] CalcVelocityVectorsToConfluence(STStreamFlow TheModel) throws Exception {
    int ConfluenceCellX = TheModel.GetConfluenceCellX();
    int ConfluenceCellY = TheModel.GetConfluenceCellY();
    int PourPointCellX = TheModel.GetPourPointX();
    int PourPointCellY = TheModel.GetPourPointY();
      
    // Slot 0 holds the surface velocity; slots 1 onward hold one velocity per substrate layer in
    // layer order.
    double[] VelocityVectorsInMetersPerSecond = new double[TheModel.GetNumSoilLayers() + 1];

    double[][] SurfaceWaterGrid = TheSurfaceLayer.GetCurrentGrid();
    double WaterElevation1, WaterElevation2;
    
    //  Calculate the change in surface water elevation
    //
    WaterElevation1 = TheSurfaceLayer.GetWaterElevation(SurfaceWaterGrid, PourPointCellX, PourPointCellY);
    WaterElevation2 = TheSurfaceLayer.GetWaterElevation(SurfaceWaterGrid, ConfluenceCellX, ConfluenceCellY);
    // Water-surface drop from the pour point to the confluence, passed to the surface layer to
    // drive the surface velocity.
    double WaterElevationChange = (WaterElevation1 - WaterElevation2);

    VelocityVectorsInMetersPerSecond[0] = TheSurfaceLayer.CalcLateralSurfaceVelocityWithWaterElevationChange(PourPointCellX, PourPointCellY, ConfluenceCellX, ConfluenceCellY, WaterElevationChange);
    
    //  Compute the velocity for each soil layer
    //
    for (int SubstrateIndex = 0; SubstrateIndex < TheModel.GetNumSoilLayers(); SubstrateIndex++) {
      STLayerSubstrate TheSubstrateLayer = TheSubstrateLayers[SubstrateIndex]; 

      //  Get k
      //
      double K = TheSubstrateLayer.GetKInMetersPerDay(PourPointCellX, PourPointCellY);

      //  Get gravity gradient
      //
      double[] Result = CalcGravitationalGradient(PourPointCellX, PourPointCellY, ConfluenceCellX, ConfluenceCellY);
      double GravitationalGradient = Result[0];
      
      double LateralVelocityInMetersPerDay = K;

      //  Convert it to m/second
      //
      VelocityVectorsInMetersPerSecond[SubstrateIndex + 1] = LateralVelocityInMetersPerDay / SecondsPerDay;
    }
    
    return VelocityVectorsInMetersPerSecond;
  }
  
  //  CalcFlowRatesToConfluence method
  //
  public double[] CalcFlowRatesToConfluence(STStreamFlow TheModel, double []VelocityVectors) throws Exception {
    // VelocityVectors must have the layout that CalcVelocityVectorsToConfluence returns: the
    // surface at 0, then one entry per substrate layer. The result uses the same layout.
    int ConfluenceCellX = TheModel.GetConfluenceCellX();
    int ConfluenceCellY = TheModel.GetConfluenceCellY();
    int PourPointCellX = TheModel.GetPourPointX();
    int PourPointCellY = TheModel.GetPourPointY();

    //  Make the array
    //
    double FlowRates[] = new double[TheModel.GetNumSoilLayers() + 1];

    //  Convert the surface velocity back to flow rates
    //
    double[][] SurfaceWaterGrid = TheSurfaceLayer.GetCurrentGrid();
    double WaterElevation1, WaterElevation2;
    
    // The water-elevation drop is recomputed from the current surface grid in the same way as in
    // CalcVelocityVectorsToConfluence.
    WaterElevation1 = TheSurfaceLayer.GetWaterElevation(SurfaceWaterGrid, PourPointCellX, PourPointCellY);
    WaterElevation2 = TheSurfaceLayer.GetWaterElevation(SurfaceWaterGrid, ConfluenceCellX, ConfluenceCellY);
    double WaterElevationChange = (WaterElevation1 - WaterElevation2);

    // Substrate entries are converted by the model's lateral conversion at the pour point, using
    // each layer's thickness there.
    FlowRates[0] = TheSurfaceLayer.ConvertLateralVecocityToFlowRateWithWaterElevation(PourPointCellX, PourPointCellY, ConfluenceCellX, ConfluenceCellY, WaterElevationChange, VelocityVectors[0]);
    
    //  Convert the subsurface velocity back to flow
    //
    for (int SubstrateIndex = 0; SubstrateIndex < TheModel.GetNumSoilLayers(); SubstrateIndex++) {

      //  Convert it back to a flow rate
      //
      FlowRates[SubstrateIndex + 1] = TheModel.ConvertLateralVecocityToFlowRateInMetersCubedPerCycle(VelocityVectors[SubstrateIndex + 1], TheSubstrateLayers[SubstrateIndex], PourPointCellX, PourPointCellY);
    }

    return FlowRates;
  }
  
  //  SetupForInputRow method
  //
  public void SetupForInputRow() throws Exception {
    super.SetupForInputRow();
    
    STStreamFlowRun TheRun = GetRun();
  }
  
  //  SetupForRun method
  //
  public void SetupForRun(STLayerRaster TheElevationLayer, STLayerPoint PourPointLayer) throws Exception {
    // Base setup runs first, then the gradient totals are zeroed so the means cover only this run.
    super.SetupForRun(TheElevationLayer, PourPointLayer);

    SubstrateLateralVelocity_SumGravitationalGradient = 0.0;
    SubstrateLateralVelocity_SumTensionHeadGradient = 0.0;
    SubstrateLateralVelocity_NumCycles = 0.0;
  }
  
  //  FinishRun method
  //
  public void FinishRun() throws Exception {
    // Divides each total by the number of counted lateral calls to give mean absolute gradients
    // for the run.
    double SubstrateLateralVelocity_MeanGravitationalGradient = SubstrateLateralVelocity_SumGravitationalGradient / SubstrateLateralVelocity_NumCycles;
    double SubstrateLateralVelocity_MeanTensionHeadGradient = SubstrateLateralVelocity_SumTensionHeadGradient / SubstrateLateralVelocity_NumCycles;
  }

  //  WriteResults method
  //
  public void WriteResults(STJSONWriter TheWriter) throws Exception {
    super.WriteResults(TheWriter);
  }
 
  //  Constructor
  //
  public STSAL(STStreamFlowRun NewRun) throws Exception {
    // Hands the run to the base model; the configuration fields keep their declared defaults until
    // set or read.
    super(NewRun);
  }
  
  //  SetSubstrateKEquation method
  //
  public void SetSubstrateKEquation(SOIL_K_EQUATION NewSubstrateKEquation) {
    // The K equation chosen here is what WriteProperties saves.
    SubstrateKEquation = NewSubstrateKEquation;
  }
  
  //  GetSubstrateKEquation method
  //
  public SOIL_K_EQUATION GetSubstrateKEquation() {
    return SubstrateKEquation;
  }

  //  SetUseKMaxForTopSubstrateLayer method
  //
  public void SetUseKMaxForTopSubstrateLayer(boolean NewUseKMaxForTopSoilLayer) {
    // Controls whether infiltration uses saturated K for the top layer.
    UseKMaxForTopSubstrateLayer = NewUseKMaxForTopSoilLayer;
  }
  
  //  GetUseKMaxForTopSoilLayer method
  //
  public boolean GetUseKMaxForTopSoilLayer() {
    return UseKMaxForTopSubstrateLayer;
  }
  
  //  SetUsePresureGradient method
  //
  public void SetUsePresureGradient(boolean NewUsePresureGradient) {
    // Turns the tension-head term on or off in both vertical and lateral velocity.
    UsePresureGradient = NewUsePresureGradient; 
  }
  
  //  GetUsePressureGradient method
  //
  public boolean GetUsePressureGradient() {
    return UsePresureGradient;
  }
  
  //  SetIncludeProportionRock method
  //
  public void SetIncludeProportionRock(boolean NewIncludeProportionRock) {
    // Applies the rock-proportion reduction in both vertical and lateral velocity.
    IncludeProportionRock = NewIncludeProportionRock; 
  }
  
  //  GetIncludeProportionRock method
  //
  public boolean GetIncludeProportionRock() {
    return IncludeProportionRock;
  }
  
  //  SetUseKMean method
  //
  public void SetUseKMean(boolean NewUseKMean) {
    // Switches both vertical and lateral velocity to the geometric mean of K.
    UseKMean = NewUseKMean; 
  }
  
  //  GetUseKMean method
  //
  public boolean GetUseKMean() {
    return UseKMean;
  }
}
