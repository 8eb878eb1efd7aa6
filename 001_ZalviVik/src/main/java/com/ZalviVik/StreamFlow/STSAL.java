package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STJSONWriter;

/**
 * A StreamFlow model that provides its own transpiration and soil water flow
 * calculations.
 *
 */
public class STSAL extends STStreamFlow {

    // Constants
    private final double AccelerationOfGravity = 9.807;   // N/kg (in the vicinity of the Earth)
    private final double DensityOfWater = 997;   // KG / m^3
    /**
     * This equals DensityOfWater times AccelerationOfGravity: 997 x 9.807 = 9777.579. Dividing a
     * pressure gradient by it gives a head gradient in metres per metre.
     */
    private final double RHOWG = 9777.579;  // (kg/m^3)(N/kg) == (kg/m^2)/s^2
    private final double SecondsPerDay = 86400;

    private STPenmanMonteith TheETCalculator = new STPenmanMonteith();

    // Enumerations
    public enum CHANNEL_FLOW_EQUATION {
        MANNING("Manning"),
        CHEZY("Chezy");

        private String Name = "";

        CHANNEL_FLOW_EQUATION(String NewName) {
            Name = NewName;
        }

        @Override
        public String toString() {
            return Name;
        }
    }

    /**
     * Allows for the menu item for the subclass to be customized.
     *
     * @return The name to display for the model in the user interface of the
     * application
     */
    @Override
    public String GetMenuItemText() {
        return "SAL...";
    }

    /**
     * Calculates the transpiration from a cell for the the amount of time
     * between each input cycle. This section is "protected" so that derived
     * classes can override this calculation. The details of this calculation
     * will vary between different models.
     *
     * @param InputRowIndex The index into the input data indicating which row
     * is currently being processed.
     * @param x The x location of the cell in the watershed
     * @param y The y location of the cell in the watershed
     * @return The amount of water to remove due to transpiration in units of
     * cubic meters
     * @throws Exception If anything goes wrong
     */
    @Override
    protected double[] CalcTranspirationForACell(int InputRowIndex, int x, int y) throws Exception {

        // Get the inputs for Penman-Monteith
        int NumSoilLayers = GetNumSoilLayers();
        double[] WaterToRemove = new double[NumSoilLayers];

        STStreamFlowRun TheRun = GetRun();

        double[] RelativeHumiditiesInPercent = TheRun.GetRelativeHumidities();
        double TotalSolarRadiationInWattPerMeterSquared = TheRun.GetTotalSolarRadiationInWattPerMeterSquared(x, y);
        double[] WindSpeedMeansMetersPerSecond = TheRun.GetWindSpeedMeansMetersPerSecond();

        if ((RelativeHumiditiesInPercent != null) && (WindSpeedMeansMetersPerSecond != null)) {

            double AirTempC = TheRun.GetMeanTemp();

            double RelativeHumidityInPercent = RelativeHumiditiesInPercent[InputRowIndex];

            double WindSpeedInMetersPerSecond = WindSpeedMeansMetersPerSecond[InputRowIndex];
            // The m/s value is converted to metres per day, for example 2 m/s becomes 172800
            // m/day.
            double WindSpeedInMetersPerDay = WindSpeedInMetersPerSecond * 24 * 60 * 60;
            double RelativeHumidity = RelativeHumidityInPercent / 100.0;

            // Calculate the evapotranspiration
            double ETInMetersPerDay = TheETCalculator.GetETInMetersPerDay(this, x, y, AirTempC, RelativeHumidity, WindSpeedInMetersPerDay, TotalSolarRadiationInWattPerMeterSquared, false);

            // Zero ET leaves every layer at 0 and skips the division below. If all thicknesses sum
            // to 0, the result is an infinite or NaN share.
            if (ETInMetersPerDay != 0) {

                // Apportion the ET according to the layer thicknesses
                double SumThicknesses = 0;

                for (int i = 0; i < NumSoilLayers; i++) {

                    double TheThickness = TheSoilLayers[i].GetThickness();

                    SumThicknesses += TheThickness;
                }

                // Now we are able to calculate the water to remove
                double ETPerMeter = ETInMetersPerDay / SumThicknesses;

                for (int i = 0; i < NumSoilLayers; i++) {

                    double TheThickness = TheSoilLayers[i].GetThickness();

                    double ETPerMeterPerLayer = ETPerMeter * TheThickness;

                    // Layer 0's converter is applied to every layer, so the conversion is assumed
                    // to be the same for all soil layers.
                    double ETInMetersCubedPerCyclePerCell = TheSoilLayers[0].MetersPerDayToMetersCubedPerCycle(ETPerMeterPerLayer);

                    WaterToRemove[i] = ETInMetersCubedPerCyclePerCell;
                }
            }
        }

        return WaterToRemove;
    }

    /**
     * Has the model subclass provide an hydraulic flow model that operates
     * between the surface and the top layer in a cell. The details of this
     * calculation will vary between different models.
     *
     * @param x The X coordinate of the cell
     * @param y The Y coordinate of the cell
     * @return The amount of water to infiltrate in units of cubic meters
     * @throws Exception If anything goes wrong
     */
    @Override
    protected double CalcSoilInfiltrationForACellInMetersCubedPerCycle(int x, int y) throws Exception {

        STStreamFlowRun TheRun = GetRun();

        double InfiltrationVolumeInMetersCubedPerCycle = 0.0;

        // Is there enough water in surfaces within this cell to do infiltration and is there enough space for the layer to hold the water
        double AvailableWater = TheSurfaceLayer.GetCurrentGridValue(x, y); // No need for the proper index since there is only one layer associated with the surface for each cell.
        // Infiltration runs only when there is surface water and the top soil layer has free
        // capacity.
        double AvailableSpace = TheSoilLayers[0].GetMaxInFlow(x, y);

        if ((AvailableWater > 0) && (AvailableSpace > 0)) {

            // How much water can be drained? This is based on the soil type.

            double SoilKInMetersPerDay =  TheSoilLayers[0].GetKInMetersPerDay(this, x,  y);

            // The maximum hydraulic conductivity is used for infiltration
            SoilKInMetersPerDay = TheSoilLayers[0].GetKMaxInMetersPerDay(x,  y);

            double SoilKInMetersPerSecond = SoilKInMetersPerDay / SecondsPerDay; // this is our max speed
            double SecondsPerCycle = (TheRun.GetMinutesPerCycle() * 60); // convert minutes to seconds
            double SoilKInMetersPerCycle = SoilKInMetersPerSecond * SecondsPerCycle;

            // Convert the depth per cycle into a volume over the cell area
            InfiltrationVolumeInMetersCubedPerCycle = SoilKInMetersPerCycle * GetPixelRefWidth() * GetPixelRefWidth();

            // Infiltration is capped at the surface water on hand and at
            // AvailableSpace.
            if(InfiltrationVolumeInMetersCubedPerCycle > AvailableWater) {
                InfiltrationVolumeInMetersCubedPerCycle = AvailableWater;
            }
            if(InfiltrationVolumeInMetersCubedPerCycle > AvailableSpace) {
                InfiltrationVolumeInMetersCubedPerCycle = AvailableSpace;
            }
        }

        return InfiltrationVolumeInMetersCubedPerCycle;
    }

    /**
     * Has the model subclass provide an hydraulic flow model that operates
     * between different soil layers. The first soil layer drains into the
     * second, and so forth. The details of this calculation will vary between
     * different models.
     *
     * @param SoilLayerIndex The index of the top layer of soil to do the
     * downward flow from
     * @param x The X coordinate of the cell
     * @param y The Y coordinate of the cell
     * @return The amount of water to move from one soil layer into another in
     * units of cubic meters
     * @throws Exception If anything goes wrong
     */
    @Override
    protected double CalcSoilDowardFlowForACellInMetersCubedPerCycle(int SoilLayerIndex, int x, int y) throws Exception {

        // Is there enough water in the upper layer within this cell to drain down and is there enough space for the layer to hold the water
        double DownwardVolumeInMetersCubedPerCycle = 0.0;
        double AvailableWater = TheSoilLayers[SoilLayerIndex].GetCurrentGridValue(x, y);
        // SoilLayerIndex + 1 must exist, so this must not be called for the bottom layer.
        double AvailableSpace = TheSoilLayers[SoilLayerIndex + 1].GetMaxInFlow(x, y);

        if ((AvailableWater > 0) && (AvailableSpace > 0)) {

            final double SecondsPerDay = 24 * 60 * 60;

            double VerticalFlowInMetersPerDay = 0.0;

            STStreamFlowRun TheRun = GetRun();
            STStreamFlow TheModel = TheRun.GetModel();
            STLayerSoil[] TheSoilLayers = TheModel.GetSoilLayers();
            STLayerSoil TheSoilLayer1 = TheSoilLayers[SoilLayerIndex];
            STLayerSoil TheSoilLayer2 = TheSoilLayers[SoilLayerIndex + 1];

            double ProportionRock1 =  TheSoilLayer1.GetProportionRock(x, y);
            double ProportionRock2 =  TheSoilLayer2.GetProportionRock(x, y);

            // A layer that is all rock passes no vertical flow, so the volume stays 0.
            if ((ProportionRock1 < 1) && (ProportionRock2 < 1)) {
                // Get the changes in elevation and gradient between layers
                double Thickness1 = TheSoilLayer1.GetThickness();
                double Thickness2 = TheSoilLayer2.GetThickness();
                double TotalHead1 = TheSoilLayer1.GetTotalVertialHeadInKgMetersSquaredPerSecondSquared(TheModel, x, y);
                double TotalHead2 = TheSoilLayer2.GetTotalVertialHeadInKgMetersSquaredPerSecondSquared(TheModel, x, y);

                // Place for a debugger breakpoint
                if (Double.isInfinite(TotalHead1) || Double.isInfinite(TotalHead2))   {
                    int i = 12;
                }

                double DistanceBetweenLayerCenters = (Thickness1 + Thickness2) / 2.0;

                // The head difference is spread over the distance between layer centres, for
                // example layers of 0.2 and 0.4 m are 0.3 m apart.
                double VerticalGradient = (TotalHead1 - TotalHead2) / DistanceBetweenLayerCenters;

                // Get the mean vertical K
                double Sat1 = TheSoilLayer1.GetSaturationProportion(x, y);
                double c = TheSoilLayer1.Getc(x, y);
                double K = TheSoilLayer1.GetKMaxInMetersPerDay(x, y);
                double KK1 = K * Math.pow(Sat1, c);

                double Sat2 = TheSoilLayer2.GetSaturationProportion(x, y);
                double c2 = TheSoilLayer2.Getc(x, y);
                double K2 = TheSoilLayer2.GetKMaxInMetersPerDay(x, y);
                double KK2 = K2 * Math.pow(Sat2, c2);

                // Places for debugger breakpoints
                if (KK1 == 0) {
                    int i = 12;
                }

                if (KK2 == 0) {
                    int i = 12;
                }


                // Thickness-weighted geometric mean of the two conductivities
                double Exponent = (Thickness1 * Math.log(KK1) + Thickness2 * Math.log(KK2)) / (Thickness1 + Thickness2);
                double KKMean = Math.exp(Exponent);

                // Get the mean vertical rock percent
                double MeanProportionRock = (ProportionRock1 + ProportionRock2) / 2;

                VerticalFlowInMetersPerDay = KKMean * (VerticalGradient / RHOWG) * (1 - MeanProportionRock);
            }

            // Convert the flow to meters cubed per day
            VerticalFlowInMetersPerDay = Math.abs(VerticalFlowInMetersPerDay);
            // The rate is multiplied by the cell area to turn a rate into a volume per day.
            double VerticalFlowInMetersCubedPerDay = VerticalFlowInMetersPerDay * TheModel.GetPixelRefWidth() * TheModel.GetPixelRefWidth();

            // Convert the filter flow to the amount that would flow per cycle
            double SecondsPerCycle = TheModel.GetSecondsPerCycle();

            double VerticalFlowInMetersCubedPerSecond = VerticalFlowInMetersCubedPerDay / SecondsPerDay;
            DownwardVolumeInMetersCubedPerCycle = VerticalFlowInMetersCubedPerSecond * SecondsPerCycle;

            // Make sure that the downward flow fits into the layer we will push it to
            if(DownwardVolumeInMetersCubedPerCycle > AvailableSpace) {
                DownwardVolumeInMetersCubedPerCycle = AvailableSpace;
            }
        }

        return DownwardVolumeInMetersCubedPerCycle;
    }

    /**
     * Has the model subclass compute the amount of water to move laterally from
     * the current cell to the adjacent cell specified by a direction. The
     * details of this calculation will vary between different models.
     *
     * @param SoilLayerIndex The index of the layer of soil to do the lateral
     * flow from
     * @param SourceX The X coordinate of the cell that is the source of the
     * water going to the adjacent cell
     * @param SourceY The Y coordinate of the cell that is the source of the
     * water going to the adjacent cell
     * @return The amount of water to move in units of cubic meters
     * @throws Exception If anything goes wrong
     */
    @Override
    protected double CalcSoilWaterLateralFlowForACell(int SoilLayerIndex, int SourceX, int SourceY) throws Exception {

        // Find the destination cell

        int[] Result = GetCellInDirection(SourceX, SourceY);

        int DestinX = Result[0];
        int DestinY = Result[1];

        // Compute the amount of water to move in that direction
        double LateralVolumeInMetersCubedPerCycle = 0.0;

        // Additional details about the model need to be obtained.
        STStreamFlowRun TheRun = GetRun();
        STLayerSoil TheSoilLayer = TheSoilLayers[SoilLayerIndex];
        STStreamFlow TheModel = TheRun.GetModel();

        double LateralGradientFlowInMetersPerDay = 0.0;

        // Get the matric suction in both cells
        double MatricSuction1 = TheSoilLayer.GetMatricSuctionInKgMetersSquaredPerSecondSquared(TheModel, SourceX, SourceY);
        double MatricSuction2 = TheSoilLayer.GetMatricSuctionInKgMetersSquaredPerSecondSquared(TheModel, DestinX, DestinY);

        // An infinite suction in the destination would make the gradient infinite, so the source's
        // unsaturated K is used as the rate instead.
        if (Double.isInfinite(MatricSuction2)) {
            // Flow at the hydraulic conductivity of the source cell
            LateralGradientFlowInMetersPerDay = TheSoilLayer.GetKInMetersPerDay(TheModel, SourceX, SourceY);
        } else {

            // Find the gradient between the two cells from the matric suction and the change in gravitational potential

            double Volume1 = TheSoilLayer.GetMaxWaterVolumeInSoilCell(SourceX, SourceY);
            double Volume2 = TheSoilLayer.GetMaxWaterVolumeInSoilCell(DestinX, DestinY);
            double MeanVolume = (Volume1 + Volume2) / 2;

            double z1 = TheModel.GetCellElevation(SourceX, SourceY);
            double z2 = TheModel.GetCellElevation(DestinX, DestinY);

            double dz = z2 - z1;
            // A positive dz, meaning the destination is higher, adds to the gradient here.
            double ChangeInGravitationalPotential = RHOWG * MeanVolume * dz;

            // Cell offsets are converted to reference units. This assumes square pixels of width
            // GetPixelRefWidth.
            double dx = (DestinX - SourceX) * TheModel.GetPixelRefWidth();
            double dy = (DestinY - SourceY) * TheModel.GetPixelRefWidth();

            double Length = Math.sqrt(dx * dx + dy * dy + dz * dz);

            // The Pascals here are already normalized for water under the influence of gravity, so we need only divide by the radial distance
            double LateralGradient = (MatricSuction1 - MatricSuction2 + ChangeInGravitationalPotential) / Length;

            double Sat1 = TheSoilLayer.GetSaturationProportion(SourceX, SourceY);
            double c1 = TheSoilLayer.Getc(SourceX, SourceY);
            double K1 = TheSoilLayer.GetKMaxInMetersPerDay(SourceX, SourceY);
            double KK1 = K1 * Math.pow(Sat1, c1);

            // A dry source, where KK1 is 0, leaves the rate at 0, so no lateral flow moves.
            if (KK1 > 0) {

                double Sat2 = TheSoilLayer.GetSaturationProportion(DestinX, DestinY);
                double c2 = TheSoilLayer.Getc(DestinX, DestinY);
                double K2 = TheSoilLayer.GetKMaxInMetersPerDay(DestinX, DestinY);
                double KK2 = K2 * Math.pow(Sat2, c2);

                if (KK2 == 0) {
                    LateralGradientFlowInMetersPerDay = TheSoilLayer.GetKInMetersPerDay(TheModel, SourceX, SourceY);
                } else {
                    // This is the unweighted geometric mean, for example KK1 = 1 and KK2 = 4 give
                    // 2.
                    double Exponent = (Math.log(KK1) + Math.log(KK2)) / 2;
                    double KKMean = Math.exp(Exponent);

                    // Get the mean rock proportion
                    double ProportionRock1 = TheSoilLayer.GetProportionRock(SourceX, SourceY);
                    double ProportionRock2 = TheSoilLayer.GetProportionRock(DestinX, DestinY);

                    double MeanStone = (ProportionRock1 + ProportionRock2) / 2;

                    LateralGradientFlowInMetersPerDay = KKMean * (LateralGradient / RHOWG) * (1 - MeanStone);
                    LateralGradientFlowInMetersPerDay = Math.abs(LateralGradientFlowInMetersPerDay);
                }
            }
        }

        // The flow crosses a face one cell wide by the layer's thickness.
        double LateralFlowInMetersCubedPerDay = LateralGradientFlowInMetersPerDay * TheModel.GetPixelRefWidth() * TheSoilLayer.GetThickness();

        // Convert the flow to the amount that would flow per cycle
        double SecondsPerCycle = TheModel.GetSecondsPerCycle();

        double LateralFlowInMetersCubedPerSecond = LateralFlowInMetersCubedPerDay / SecondsPerDay;
        LateralVolumeInMetersCubedPerCycle = LateralFlowInMetersCubedPerSecond * SecondsPerCycle;

        // Verify that the amount of water doesn't exceed the amount of water in the source cell
        double AvailableWater = TheSoilLayers[SoilLayerIndex].GetCurrentGridValue(SourceX, SourceY);

        // Capped first at the source's water and then at the destination layer's free capacity, so
        // the result satisfies both limits.
        if (LateralVolumeInMetersCubedPerCycle > AvailableWater) {
            LateralVolumeInMetersCubedPerCycle = AvailableWater;
        }

        // Make sure that the lateral flow fits into the layer we will push it to
        double AvailableSpace = TheSoilLayers[SoilLayerIndex].GetMaxInFlow(DestinX, DestinY);

        if (LateralVolumeInMetersCubedPerCycle > AvailableSpace) {
            LateralVolumeInMetersCubedPerCycle = AvailableSpace;
        }

        return LateralVolumeInMetersCubedPerCycle;
    }

    /**
     * Responds to the start of reading the rows of input data for the model(s).
     */
    @Override
    public void SetupForInputRow() throws Exception {
        super.SetupForInputRow();

        GetRun();
    }

    /**
     * Writes the results of the model with the given writer.
     */
    @Override
    public void WriteResults(STJSONWriter TheWriter) throws Exception {
        super.WriteResults(TheWriter);
    }

    /**
     * Default constructor
     *
     * @param NewRun The run this model is being run in
     * @throws Exception If anything goes wrong
     */
    public STSAL(STStreamFlowRun NewRun) throws Exception {
        super(NewRun);
    }
}
