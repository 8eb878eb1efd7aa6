/*
 * Simulates water held in and moving along a stream channel network made of straight segments,
 * each joining two grid cells. SetupForRun builds the segments from the stream layer's reach edges
 * and records in TheUpstreamSegmentIndexGrid which segment starts at each cell. It also finds the
 * gage and pour point segments and seeds volumes from the first observed discharge. During a run,
 * surface and substrate water enters segments through four side edges, channel water passes to the
 * segment that starts at each downstream cell, and segment 0 drains into the confluence. Volumes
 * are also split by source, and per input row totals become CMS time series. Slopes must be
 * computed before velocities, and velocities before flow rates.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Painter.STPainterRange;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STButtonControl;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Vector.STEdges;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegionArea;
import com.ZalviVik.Vector.STRegions;
import com.ZalviVik.Water.STFlowDirection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;

/**
 * Channel layer that owns the segment network and its water. Most methods expect Initialize to
 * have loaded the elevation grid and SetupForRun to have built the segments. Before SetupForRun,
 * TheChannelSegments and the max arrays are null.
 */
public class STLayerChannelFlow extends Layer {
    /**
     * Edge indexes into the first dimension of ChannelSegment.Slopes, Velocities and FlowRates.
     * Indexes 0 and 1 belong to the segment's upstream cell and 2 and 3 to its downstream cell,
     * which is why loops test i > 1 to choose the downstream cell.
     */
    public final int UPSTREAM_RIGHT = 0;
    public final int UPSTREAM_LEFT = 1;
    public final int DOWNSTREAM_RIGHT = 2;
    public final int DOWNSTREAM_LEFT = 3;
    
    /**
     * Color ramp loaded by GetLayer the first time it needs one, when TheColorRamp is still null.
     */
    private final String ColorRampFileName = "Red_Yellow_Blue2.js";

    private final STStreamFlowGUIUtil TheGUIUtil = new STStreamFlowGUIUtil();

    /**
     * Manning roughness used by every channel velocity formula and by the initial depth seeding in
     * SetupForRun. It is written and read by WriteProperties and ReadProperties and edited in the
     * settings panel.
     */
    private double ManningNForChannel = 0.02;
    /**
     * When true, SetupForRun fills each segment with a volume derived from the first observed
     * discharge; otherwise segments start empty. It is set from the settings panel and is not
     * among the values written by WriteProperties.
     */
    private boolean InitializeChannelWaterVolumeFromObservedDischarge = true;
    /**
     * Coefficients of the width power law in GetChannelWidth, width = a * Accumulation^b. With the
     * defaults and an accumulation of 1000 cells, 1000^0.1711 is about 3.26, giving a width of
     * about 1.32 m.
     */
    private double WidthFactor_a = 0.4058;
    private double WidthFactor_b = 0.1711;
    private double DepthFactor_a = 0.4058;
    private double DepthFactor_b = 0.1711;
    /**
     * Sized in SetupChannelSegments to an upper bound on the number of segments; only the first
     * NumChannelSegments entries are filled. Entry 0 is the segment that ends at the confluence
     * cell.
     */
    private ChannelSegment[] TheChannelSegments = null;
    private int NumChannelSegments = 0;
    /**
     * Indexes of segments whose downstream cell is the pour point cell. The array starts with 8
     * slots and doubles when full; NumSegmentsFlowingIntoPourPoint counts the used slots.
     */
    private int[] SegmentsFlowingIntoPourPoint = new int[8];
    private int NumSegmentsFlowingIntoPourPoint = 0;
    /**
     * Sum of the volumes seeded by SetupForRun. It stays 0 when seeding from observed discharge is
     * off.
     */
    private double InitialTotalWaterVolume = 0;
    /**
     * Largest segment slope found while building the network, used by DrawSegments to scale slope
     * colors to 0..255.
     */
    private double MaxSlope = 0;
    /**
     * Largest channel flow rate and velocity seen during the current cycle; SetupForCycle resets
     * them to 0. DrawSegments scales its channel arrows by MaxChannelVelocity.
     */
    private double MaxChannelFlowRateInMetersCubedPerSecond = 0;
    private double MaxChannelVelocity = 0;
    /**
     * Per-source maxima for side-edge velocities and flow rates: index 0 is surface and k + 1 is
     * soil layer k. SetupForRun allocates them, so SetupForCycle must not run before SetupForRun.
     */
    private double[] MaxSurfaceToChannelVelocities = null;
    private double[] MaxSurfaceToChannelFlowRates = null;
    /**
     * Grid indexed [row][column] holding, for each cell, the index of the segment whose upstream
     * end is that cell, or -1. A segment finds its downstream neighbor by looking up its own
     * downstream cell here. A null grid means the network has not been built.
     */
    private int[][] TheUpstreamSegmentIndexGrid = null;
    private STColorRamp TheColorRamp = null;
    /**
     * Cell size in reference units, and the same size times 1.414 for diagonal steps. Initialize
     * sets both, and CalcSlopes uses them as the distance to side cells.
     */
    private double PixelRefWidth;
    private double PixelDiagonalWidth;
    /**
     * Elevations indexed [y][x], loaded once by Initialize and used for segment lengths, slopes
     * and mean bed elevation.
     */
    private double[][] TheElevationGrid = null;
    /**
     * Gage discharge per input row in CMS, filled by FinishedInputRow from
     * ModeledChannelWaterFlowPerInputRowAtGage.
     */
    private double[] ModeledDischargesCMS;
    /**
     * Volume that entered the gage segment during the current input row. SetupForInputRow clears
     * it and FinishedInputRow divides it by the row's seconds.
     */
    private double ModeledChannelWaterFlowPerInputRowAtGage;
    /**
     * While it is -1, no segment ends at the gage cell. AddWaterToChannelSegment and
     * FinishedInputRow index TheChannelSegments with this value only when it is not -1.
     */
    private int ObservedDischargeSegmentIndex = -1;
    /**
     * Per input row CMS of water arriving at pour point segments, filled from
     * ModeledChannelWaterFlowPerInputRowAtPourPoint.
     */
    private double[] PourPointWaterCMS;
    private double ModeledChannelWaterFlowPerInputRowAtPourPoint;
    /**
     * ConfluenceWaterCMS holds per-row rates in CMS, and ChannelConfluenceWater holds the same
     * per-row volumes before division by the row's seconds.
     */
    private double[] ConfluenceWaterCMS;
    private double[] ChannelConfluenceWater;
    private double ModeledChannelWaterFlowPerInputRowAtConfluence;
    /**
     * Total volume moved into the confluence over the whole run, reset by SetupForRun.
     */
    private double TotalWaterToConfluence;
    /**
     * Snapshot of the gage segment's per-source volumes at the end of each input row, indexed
     * [source][input row].
     */
    private double[][] GageWaterVolumeBySource;
    /**
     * TotalTimes counts segment transfers checked in FlowChannelWater. TimesOver counts computed
     * flows that were cut down to the water available, in FlowChannelWater and
     * FlowSurfaceWaterToChannel.
     */
    public int TotalTimes = 0;
    public int TimesOver = 0;
    
    /**
     * Settings tab for this layer. SetSettingsToUI creates the controls from the current values,
     * and GetSettingsFromUI reads them back, so it needs the controls that SetSettingsToUI
     * created.
     */
    private class ChannelSettingPanel extends STControlPanel {
        private STTextFieldControl ManningNForChannelControl = null;
        private STCheckBoxControl InitializeChannelWaterVolumeFromObservedDischargeControl = null;
        private STTextFieldControl WidthFactor_a_Control = null;
        private STTextFieldControl WidthFactor_b_Control = null;
        private STComboBoxControl PourPointIndexControl = null;
        private STComboBoxControl ObservedDischargeIndexControl = null;
        private STComboBoxControl HeadWaterIndexControl = null;
        
        /**
         * Initialize is called first so the layer has its elevation grid and cell sizes before the
         * model is queried.
         */
        @Override public void SetSettingsToUI() throws Exception {
            STLayerChannelFlow.this.Initialize();
            STStreamFlowRun TheRun = STLayerChannelFlow.this.GetRun();
            STStreamFlow TheModel = TheRun.GetModel();
            ManningNForChannelControl = AddTextFieldControl("Manning N:", ManningNForChannel);
            InitializeChannelWaterVolumeFromObservedDischargeControl = AddCheckBoxControl("Initialize Channel Water Volume From Observed Discharge Control:", InitializeChannelWaterVolumeFromObservedDischarge);
            WidthFactor_a_Control = AddTextFieldControl("Width Factor a:", WidthFactor_a);
            WidthFactor_b_Control = AddTextFieldControl("Width Factor b:", WidthFactor_b);
            // Input 1 of the run is cast to a point layer; each of its features becomes one choice
            // in the three point combo boxes, in feature order.
            STLayerPoint PourPointLayer = (STLayerPoint)TheRun.GetInput(1);
            STTable TheTable = PourPointLayer.GetTable();
            String[] Headings = TheTable.GetHeadings();
            String[] PopupContents = new String[PourPointLayer.GetNumFeatures()];
            // Looks for a heading equal to "name" in any letter case; if several match, the last
            // one wins. Without one, each choice is the row's cells joined with ", ", so a row
            // {"A","12"} shows as "A, 12".
            int NameIndex = -1;
            for(int i = 0;i < Headings.length;i++) {
                if(Headings[i].toLowerCase().equals("name")) {
                    NameIndex = i;
                }
            }
            for(int i = 0;i < PopupContents.length;i++) {
                String[] TheRow = TheTable.GetRow(i);
                String TheValue = "";
                if(NameIndex != -1) {
                    TheValue = TheValue + TheRow[NameIndex];
                } else {
                    for(int j = 0;j < TheRow.length;j++) {
                        if(j != 0) {
                            TheValue = TheValue + ", ";
                        }
                        TheValue = TheValue + TheRow[j];
                    }
                }
                PopupContents[i] = TheValue;
            }
            // A stored index past the end of the list is replaced by 0, so the combo box opens on
            // a valid entry.
            int Temp = TheModel.GetPourPointIndex();
            if(Temp >= PopupContents.length) {Temp = 0;}
            PourPointIndexControl = AddComboBoxControl("Pour Point: ", PopupContents, Temp);
            Temp = TheModel.GetObservedDischargeIndex();
            if(Temp >= PopupContents.length) {Temp = 0;}
            ObservedDischargeIndexControl = AddComboBoxControl("Gage Station Point: ", PopupContents, Temp);
            Temp = TheModel.GetHeadWaterIndex();
            if(Temp >= PopupContents.length) {Temp = 0;}
            HeadWaterIndexControl = AddComboBoxControl("Head Water Point: ", PopupContents, Temp);
            // The button asks the model for width coefficients and only writes them into the two
            // text fields; they take effect when GetSettingsFromUI reads the fields.
            STButtonControl ComputeWidthFactors = AddButtonControl("Compute Width Factors from Attributes");
            ComputeWidthFactors.AddActionListener(new STActionListener() {
                @Override
                public void ActionPerformed(ActionEvent evt) throws Exception {
                    double[] Result = TheModel.FindCoefficientsForChannelDimensions("Width");
                    double a = Result[0];
                    double b = Result[1];
                    WidthFactor_a_Control.SetText(Double.toString(a));
                    WidthFactor_b_Control.SetText(Double.toString(b));
                }
            });
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception {
            STLayerChannelFlow.this.Initialize();
            STStreamFlowRun TheRun = STLayerChannelFlow.this.GetRun();
            STStreamFlow TheModel = TheRun.GetModel();
            // Copies the control values back into the layer's fields.
            ManningNForChannel = ManningNForChannelControl.GetDouble();
            InitializeChannelWaterVolumeFromObservedDischarge = InitializeChannelWaterVolumeFromObservedDischargeControl.GetSelected();
            WidthFactor_a = WidthFactor_a_Control.GetDouble();
            WidthFactor_b = WidthFactor_b_Control.GetDouble();
            // The three point choices are stored on the model, not on this layer, as indexes into
            // the point layer's features.
            TheModel.SetPourPointIndex(PourPointIndexControl.GetSelectedIndex());
            TheModel.SetObservedDischargeIndex(ObservedDischargeIndexControl.GetSelectedIndex());
            TheModel.SetHeadWaterIndex(HeadWaterIndexControl.GetSelectedIndex());
        }
    }

    /**
     * One straight channel piece between an upstream and a downstream grid cell, holding its
     * geometry and water. Velocities and FlowRates are indexed [edge][source], with source 0 as
     * surface and k + 1 as soil layer k.
     */
    protected class ChannelSegment {
        /**
         * Slope is (upstream minus downstream elevation) over horizontal length, so it is positive
         * when the upstream end is higher. Accumulation is read at the upstream cell and Width
         * comes from GetChannelWidth.
         */
        double Slope = 0;
        double Length = 0;
        double Width = 0;
        double Accumulation = 0;
        /**
         * Total water in the segment, changed only through SetWaterVolume. WaterVolumes splits it
         * by source. AddWaterToChannelSegment updates both, while SetWaterVolume with false leaves
         * the split untouched.
         */
        private double WaterVolume = 0;
        double[] WaterVolumes = null;
        double ChannelVelocityInMetersPerSecond = 0;
        /**
         * Set by CalcFlowRateForASegment and read when water moves downstream, by
         * MoveWaterBetweenSegments and by UpdateInputsAndOutputs.
         */
        double ChannelFlowRateInMetersCubedPerCycle = 0;
        /**
         * Side slopes for the four edges, filled by CalcSlopes and null until its first call.
         */
        private double[] Slopes;
        private int DownStreamCellX;
        private int DownStreamCellY;
        private int UpStreamCellX;
        private int UpStreamCellY;
        /**
         * Cached mean bed elevation; -1 marks it as not yet computed.
         */
        private double MeanElevation = -1;
        /**
         * Row 0 holds surface values and row k + 1 holds soil layer k, matching the sizes set in
         * AllocateSubstrateArrays.
         */
        double[][] Velocities; //by 4 edges then by the Z.
        double[][] FlowRates; //by 4 edges then by the Z.

        /**
         * Mean of the layer thickness at the two end cells; thicknesses of 2 and 4 give 3.
         */
        private double GetMeanSubstrateThickness(STLayerSubstrate TheSubstrateLayer) {
            double SoilLayerThickness1 = TheSubstrateLayer.GetThickness(UpStreamCellX,UpStreamCellY);
            double SoilLayerThickness2 = TheSubstrateLayer.GetThickness(DownStreamCellX,DownStreamCellY);
            double SubstrateLayerThickness = (SoilLayerThickness1 + SoilLayerThickness2) / 2;
            return SubstrateLayerThickness;
        }

        /**
         * One slot per soil layer plus slot 0 for surface water, for each of the four edges.
         */
        private void AllocateSubstrateArrays(int NumSoilLayers) {
            Velocities = new double[4][NumSoilLayers + 1];
            FlowRates = new double[4][NumSoilLayers + 1];
            WaterVolumes = new double[NumSoilLayers + 1];
        }

        /**
         * For each end cell, reads the two neighbors perpendicular to the segment direction and
         * stores (neighbor minus channel cell elevation) / distance. A positive slope means the
         * side cell is higher, so water can run into the channel. Diagonal segments use
         * PixelDiagonalWidth. Because neighbors at offset 1 are read, the end cells must not lie
         * on the grid border.
         */
        private void CalcSlopes() throws Exception {
            double UpStreamCellZ = TheElevationGrid[UpStreamCellY][UpStreamCellX];
            double DownStreamCellZ = TheElevationGrid[DownStreamCellY][DownStreamCellX];
            double SlopeDistance = PixelRefWidth;
            double UpStreamRightZ = 0;
            double DownStreamRightZ = 0;
            double UpStreamLeftZ = 0;
            double DownStreamLeftZ = 0;
            // Branches on the Y then X order of the two ends. For a diagonal segment, the side
            // cells lie on the other diagonal. For example, a step of (-1,+1) reads offsets
            // (-1,-1) and (+1,+1), whose dot product with the step is 0.
            if(DownStreamCellY > UpStreamCellY) {
                if(DownStreamCellX < UpStreamCellX) {
                    SlopeDistance = PixelDiagonalWidth;
                    UpStreamRightZ = TheElevationGrid[UpStreamCellY - 1][UpStreamCellX - 1];
                    DownStreamRightZ = TheElevationGrid[DownStreamCellY - 1][DownStreamCellX - 1];
                    UpStreamLeftZ = TheElevationGrid[UpStreamCellY + 1][UpStreamCellX + 1];
                    DownStreamLeftZ = TheElevationGrid[DownStreamCellY + 1][DownStreamCellX + 1];
                } else if(DownStreamCellX > UpStreamCellX) {
                    SlopeDistance = PixelDiagonalWidth;
                    UpStreamRightZ = TheElevationGrid[UpStreamCellY + 1][UpStreamCellX - 1];
                    DownStreamRightZ = TheElevationGrid[DownStreamCellY + 1][DownStreamCellX - 1];
                    UpStreamLeftZ = TheElevationGrid[UpStreamCellY - 1][UpStreamCellX + 1];
                    DownStreamLeftZ = TheElevationGrid[DownStreamCellY - 1][DownStreamCellX + 1];
                } else { //same X
                    // Same column, downstream below upstream: the sides are X - 1 and X + 1 on the
                    // same row. A side at 101 next to a cell at 100 with 30 m cells gives a slope
                    // of 1/30, about 0.033.
                    UpStreamRightZ = TheElevationGrid[UpStreamCellY][UpStreamCellX - 1];
                    DownStreamRightZ = TheElevationGrid[DownStreamCellY][DownStreamCellX - 1];
                    UpStreamLeftZ = TheElevationGrid[UpStreamCellY][UpStreamCellX + 1];
                    DownStreamLeftZ = TheElevationGrid[DownStreamCellY][DownStreamCellX + 1];
                }
            } else if(DownStreamCellY < UpStreamCellY) {
                if(DownStreamCellX < UpStreamCellX) {
                    SlopeDistance = PixelDiagonalWidth;
                    UpStreamRightZ = TheElevationGrid[UpStreamCellY - 1][UpStreamCellX + 1];
                    DownStreamRightZ = TheElevationGrid[DownStreamCellY - 1][DownStreamCellX + 1];
                    UpStreamLeftZ = TheElevationGrid[UpStreamCellY + 1][UpStreamCellX - 1];
                    DownStreamLeftZ = TheElevationGrid[DownStreamCellY + 1][DownStreamCellX - 1];
                } else if(DownStreamCellX > UpStreamCellX) {
                    SlopeDistance = PixelDiagonalWidth;
                    UpStreamRightZ = TheElevationGrid[UpStreamCellY + 1][UpStreamCellX + 1];
                    DownStreamRightZ = TheElevationGrid[DownStreamCellY + 1][DownStreamCellX + 1];
                    UpStreamLeftZ = TheElevationGrid[UpStreamCellY - 1][UpStreamCellX - 1];
                    DownStreamLeftZ = TheElevationGrid[DownStreamCellY - 1][DownStreamCellX - 1];
                } else { //same X
                    UpStreamRightZ = TheElevationGrid[UpStreamCellY][UpStreamCellX + 1];
                    DownStreamRightZ = TheElevationGrid[DownStreamCellY][DownStreamCellX + 1];
                    UpStreamLeftZ = TheElevationGrid[UpStreamCellY][UpStreamCellX - 1];
                    DownStreamLeftZ = TheElevationGrid[DownStreamCellY][DownStreamCellX - 1];
                }
            } else { //same Y
                if(DownStreamCellX < UpStreamCellX) {
                    UpStreamRightZ = TheElevationGrid[UpStreamCellY - 1][UpStreamCellX];
                    DownStreamRightZ = TheElevationGrid[DownStreamCellY - 1][DownStreamCellX];
                    UpStreamLeftZ = TheElevationGrid[UpStreamCellY + 1][UpStreamCellX];
                    DownStreamLeftZ = TheElevationGrid[DownStreamCellY + 1][DownStreamCellX];
                } else if(DownStreamCellX > UpStreamCellX) {
                    UpStreamRightZ = TheElevationGrid[UpStreamCellY + 1][UpStreamCellX];
                    DownStreamRightZ = TheElevationGrid[DownStreamCellY + 1][DownStreamCellX];
                    UpStreamLeftZ = TheElevationGrid[UpStreamCellY - 1][UpStreamCellX];
                    DownStreamLeftZ = TheElevationGrid[DownStreamCellY - 1][DownStreamCellX];
                }
            }
            // Allocated on the first call and reused on later ones.
            if(Slopes == null) {Slopes = new double[4];}
            // The order here matches UPSTREAM_RIGHT, UPSTREAM_LEFT, DOWNSTREAM_RIGHT and
            // DOWNSTREAM_LEFT.
            Slopes[0] = (UpStreamRightZ - UpStreamCellZ) / SlopeDistance;
            Slopes[1] = (UpStreamLeftZ - UpStreamCellZ) / SlopeDistance;
            Slopes[2] = (DownStreamRightZ - DownStreamCellZ) / SlopeDistance;
            Slopes[3] = (DownStreamLeftZ - DownStreamCellZ) / SlopeDistance;
        }

        /**
         * Manning velocity for surface water entering the channel from one side. The depth is the
         * cell's volume spread over a full cell. With 90 m³ on a 30 m cell, the depth is 0.1 m;
         * with a slope of 0.04 and n of 0.1, v = 0.1^(2/3) * 0.2 / 0.1, about 0.43 m/s. A
         * non-positive slope or a dry cell gives 0.
         */
        private double CalcSurfaceToChannelVelocityInMetersPerSecond(
            STLayerSurface TheSurfaceLayer,
            double ManningNForSurface,
            int CellX,
            int CellY,
            double Slope
        ) throws Exception {
            double SurfaceVelocityInMetersPerSecond = 0;
            if(Slope > 0) {
                double AvailableWater = TheSurfaceLayer.GetCurrentGridValue(CellX, CellY);
//It is not the water volume in the cell that is flowing into the channel, but rather the water velocity.
                if(AvailableWater > 0) {
                    double DepthOfFlow = AvailableWater / (PixelRefWidth * PixelRefWidth);
                    SurfaceVelocityInMetersPerSecond = Math.pow(DepthOfFlow,2.0 / 3.0) * Math.sqrt(Slope) / ManningNForSurface;
                }
            }
            // Raises MaxChannelVelocity as well, so surface inflow speeds also count toward the
            // channel arrow scale.
            if(SurfaceVelocityInMetersPerSecond > MaxChannelVelocity) {MaxChannelVelocity = SurfaceVelocityInMetersPerSecond;}
            return SurfaceVelocityInMetersPerSecond;
        }

        /**
         * Converts a side velocity into a volume per cycle. The cross-section is depth times half
         * the segment length, since each end cell feeds half of the segment. Depth 0.1 m and
         * length 30 m give 1.5 m²; at 0.43 m/s and 60 s per cycle that is about 38.8 m³.
         */
        private double CalcSurfaceFlowIntoChannelInMetersCubedPerCycle(
            STLayerSurface TheSurfaceLayer,
            int CellX,
            int CellY,
            double SurfaceVelocityInMetersPerSecond
        ) throws Exception {
            double SurfaceVolumeMovingInMetersCubedPerCycle = 0;
            if(SurfaceVelocityInMetersPerSecond > 0) {
                STStreamFlow TheModel = GetModel();
                double AvailableWater = TheSurfaceLayer.GetCurrentGridValue(CellX, CellY);
                if(AvailableWater > 0) {
                    double DepthOfFlow = AvailableWater / (PixelRefWidth * PixelRefWidth);
                    double CrossSectionalArea = DepthOfFlow * Length / 2;
                    double SurfaceVolumeMovingInMetersCubedPerSecond = SurfaceVelocityInMetersPerSecond * CrossSectionalArea;
                    SurfaceVolumeMovingInMetersCubedPerCycle = SurfaceVolumeMovingInMetersCubedPerSecond * TheModel.GetSecondsPerCycle();
                }
            }
            return SurfaceVolumeMovingInMetersCubedPerCycle;
        }

        /**
         * NewNumSubstrateLayers is the model's soil layer count; the arrays get one more slot for
         * surface water.
         */
        public ChannelSegment(int NewNumSubstrateLayers) {
            AllocateSubstrateArrays(NewNumSubstrateLayers);
        }

        public double GetMeanElevation() { //THIS NEEDS TO BE CALCULATED DURING THE SETUP ONLY
            // Averages the bed elevations of the two end cells on the first call and returns the
            // cached value afterwards.
            if(MeanElevation == -1) {
                double DestinDownStreamElevation = TheElevationGrid[DownStreamCellY][DownStreamCellX];
                double DestinUpStreamElevation = TheElevationGrid[UpStreamCellY][UpStreamCellX];
                MeanElevation = (DestinDownStreamElevation + DestinUpStreamElevation) / 2;
            }
            return MeanElevation;
        }

        /**
         * Volume spread over the segment's plan area. 30 m³ in a segment 2 m wide and 30 m long
         * gives 0.5 m. A zero width or length yields an infinite or NaN depth.
         */
        public double GetMeanWaterDepth() {
            double DestinWaterDepth = WaterVolume / (Width * Length);
            return DestinWaterDepth;
        }

        /**
         * Water surface height used by CalcVelocityForSegmentWithWaterElevation to get the slope
         * between two segments.
         */
        public double GetMeanWaterElevation() {
            double DestinWaterElevation = GetMeanElevation() + GetMeanWaterDepth();
            return DestinWaterElevation;
        }

        /**
         * Rejects NaN, infinite, above 1e100 and negative volumes by throwing. With
         * UpdateWaterVolumes true, the new total is split evenly across sources, so 30 m³ with 3
         * sources gives 10 each. With false only the total changes, and the caller is expected to
         * have adjusted WaterVolumes already.
         */
        public void SetWaterVolume(double NewWaterVolume,boolean UpdateWaterVolumes) throws Exception {
            if((Double.isInfinite(NewWaterVolume)) || (Double.isNaN(NewWaterVolume)) || (NewWaterVolume > 1e100)) {
                throw new Exception("The segment water volume is not finite (i.e. is NaN or Infinite)");
            }
            if(NewWaterVolume < 0) {
                throw new Exception("Sorry, the initial water volume cannot be negative");
            }
            if(NewWaterVolume > 100000000) {
                int i = 12;
            }
            if(UpdateWaterVolumes) {
                double NewWaterVolumeFromEachSource = NewWaterVolume / WaterVolumes.length;
                for(int i = 0;i < WaterVolumes.length;i++) {
                    WaterVolumes[i] = NewWaterVolumeFromEachSource;
                    if(WaterVolumes[i] < 0) {
                        int i1 = 12;
                    }
                }
            }
            WaterVolume = NewWaterVolume;
        }

        //There is a set of surface to channel flow rates for each edge (i.e. Right up and left down and left up and right down)
        public void CalcSurfaceIntoChannelVelocities(
            STLayerSurface TheSurfaceLayer,
            double UpManningNForSurface,
            double DownManningNForSurface
        ) throws Exception {
            // Reads Slopes, so CalcSlopes must run first. The upstream edges use the upstream cell
            // and its roughness, and the downstream edges use the downstream cell and its
            // roughness.
            Velocities[0][0] = CalcSurfaceToChannelVelocityInMetersPerSecond(TheSurfaceLayer,UpManningNForSurface,UpStreamCellX,UpStreamCellY,Slopes[0]);
            Velocities[1][0] = CalcSurfaceToChannelVelocityInMetersPerSecond(TheSurfaceLayer,UpManningNForSurface,UpStreamCellX,UpStreamCellY,Slopes[1]);
            Velocities[2][0]= CalcSurfaceToChannelVelocityInMetersPerSecond(TheSurfaceLayer,DownManningNForSurface,DownStreamCellX,DownStreamCellY,Slopes[2]);
            Velocities[3][0]= CalcSurfaceToChannelVelocityInMetersPerSecond(TheSurfaceLayer,DownManningNForSurface,DownStreamCellX,DownStreamCellY,Slopes[3]);
            // Tracks the largest surface velocity into any segment this cycle in
            // MaxSurfaceToChannelVelocities slot 0.
            for(int i = 0;i < 4;i++) {
                if(Velocities[i][0] > MaxSurfaceToChannelVelocities[0]) {
                    MaxSurfaceToChannelVelocities[0] = Velocities[i][0];
                }
            }
        }

        //There is a set of surface to channel flow rates (and velocities) for each edge (i.e. Right up and left down and left up and right down)
        public void CalcSurfaceIntoChannelFlowRates(STLayerSurface TheSurfaceLayer) throws Exception {
            // Edges 2 and 3 take the downstream cell, and 0 and 1 the upstream cell. This reads
            // Velocities row 0, so CalcSurfaceIntoChannelVelocities must run first in the same
            // cycle.
            for(int i = 0;i < 4;i++) {
                FlowRates[i][0] = CalcSurfaceFlowIntoChannelInMetersCubedPerCycle(TheSurfaceLayer,(i > 1) ? DownStreamCellX : UpStreamCellX,(i > 1) ? DownStreamCellY : UpStreamCellY,Velocities[i][0]);
            }
            for(int i = 0;i < 4;i++) {
                if(FlowRates[i][0] > MaxSurfaceToChannelFlowRates[0]) {
                    MaxSurfaceToChannelFlowRates[0] = FlowRates[i][0];
                }
            }
        }

        /**
         * Surface volume per cycle entering from the upstream cell's two sides, taken from row 0
         * only.
         */
        public double GetUpStreamSurfaceToChannelFlowRate() {
            return FlowRates[UPSTREAM_RIGHT][0] + FlowRates[UPSTREAM_LEFT][0];
        }

        /**
         * Surface volume per cycle entering from the downstream cell's two sides.
         */
        public double GetDownStreamSurfaceToChannelFlowRate() {
            return FlowRates[DOWNSTREAM_RIGHT][0] + FlowRates[DOWNSTREAM_LEFT][0];
        }

        //A river's bottom contacts the top of a substrate layer.
        //A stream will share the volume of water allowed for a single substrate cell with 4 stream edges. That is, the
        //water flow rate is 1/4 of what it would be if all four edges were taxing the substrate like crazy.
        //The flow rate is calculated as depth * k * slope. Where the depth is the approximate depth of the river bottom.
        public void CalcSubstrateToChannelVelocities(STLayerSubstrate[] TheSubstrateLayers,int SubstrateLayerIndex) throws Exception {
            // Velocity per side is thickness * K * slope in m/day, divided by 86400 to get m/s.
            // Thickness 2 m, K 1 m/day and slope 0.05 give 0.1 m/day, about 1.16e-6 m/s. Sides
            // with a non-positive slope get 0. Results go into row SubstrateLayerIndex + 1.
            STLayerSubstrate TheSubstrateLayer = TheSubstrateLayers[SubstrateLayerIndex];
            double SubstrateLayerThickness = GetMeanSubstrateThickness(TheSubstrateLayer);
            double DepthOfFlow = SubstrateLayerThickness; //Crude approximation. No thickness allowed to find the bottom.
            double UpStreamKInMetersPerDay = TheSubstrateLayer.GetKInMetersPerDay(UpStreamCellX,UpStreamCellY);
            double DownStreamKInMetersPerDay = TheSubstrateLayer.GetKInMetersPerDay(DownStreamCellX,DownStreamCellY);
            for(int i = 0;i < 4;i++) {
              double VelocityInMetersPerSecond = 0;
              if(Slopes[i] > 0) {
                double KInMetersPerDay = UpStreamKInMetersPerDay;
                // Edges 2 and 3 sit at the downstream cell, so they use that cell's K.
                if(i > 1) {KInMetersPerDay = DownStreamKInMetersPerDay;}
                double VelocityInMetersPerDay = DepthOfFlow * KInMetersPerDay * Slopes[i];
                VelocityInMetersPerSecond = VelocityInMetersPerDay / 86400;
                if(VelocityInMetersPerSecond < 0) {int j = 12;}
              }
              Velocities[i][SubstrateLayerIndex + 1] = VelocityInMetersPerSecond;
              if(Velocities[i][SubstrateLayerIndex + 1] > MaxSurfaceToChannelVelocities[SubstrateLayerIndex + 1]) {
                MaxSurfaceToChannelVelocities[SubstrateLayerIndex + 1] = Velocities[i][SubstrateLayerIndex + 1];
              }
            }
        }
        
        public void CalcSubstrateToChannelFlowRates(
            STLayerSubstrate[] TheSubstrateLayers,
            int SubstrateLayerIndex,
            double SoilLayerThickness
        ) throws Exception {
            // For a nonzero velocity, the volume is v * (Length / 2) * thickness * seconds per
            // cycle, divided by 4. For example, 1.16e-6 m/s, 30 m, 2 m and 3600 s give about 0.125
            // m³, or about 0.031 m³ per edge.
            for(int i = 0;i < 4;i++) {
                double VolumeMovingInMetersCubedPerCycle = 0;
                double VelocityInMetersPerSecond = Velocities[i][SubstrateLayerIndex + 1];
                if(VelocityInMetersPerSecond != 0) {
                    double DepthOfFlow = SoilLayerThickness;
                    double VolumeMovingInMetersCubedPerSecond = VelocityInMetersPerSecond * Length / 2 * DepthOfFlow;
                    VolumeMovingInMetersCubedPerCycle = VolumeMovingInMetersCubedPerSecond * TheModel.GetSecondsPerCycle();
                    if(VolumeMovingInMetersCubedPerCycle < 0) {throw new Exception("Negaviate volume");}
                    FlowRates[i][SubstrateLayerIndex + 1] = VolumeMovingInMetersCubedPerCycle / 4; //Equal flow rates for all edges.
                }
                // After each edge is handled, all four entries of this layer row are set to the
                // end cells' K values in m/day. So when the loop ends, this row holds those K
                // values, and the maximum is tracked over them.
                STLayerSubstrate TheSubstrateLayer = TheSubstrateLayers[SubstrateLayerIndex];
                double UpStreamKInMetersPerDay = TheSubstrateLayer.GetKInMetersPerDay(UpStreamCellX,UpStreamCellY);
                double DownStreamKInMetersPerDay = TheSubstrateLayer.GetKInMetersPerDay(DownStreamCellX,DownStreamCellY);
                FlowRates[UPSTREAM_RIGHT][SubstrateLayerIndex + 1] = UpStreamKInMetersPerDay; //Kludge to allow transfer of kSat values from substrate to channel for movement limit.
                FlowRates[UPSTREAM_LEFT][SubstrateLayerIndex + 1] = UpStreamKInMetersPerDay; //Kludge to allow transfer of kSat values from substrate to channel for movement limit.
                FlowRates[DOWNSTREAM_RIGHT][SubstrateLayerIndex + 1] = DownStreamKInMetersPerDay; //Kludge to allow transfer of kSat values from substrate to channel for movement limit.
                FlowRates[DOWNSTREAM_LEFT][SubstrateLayerIndex + 1] = DownStreamKInMetersPerDay; //Kludge to allow transfer of kSat values from substrate to channel for movement limit.
                if(FlowRates[i][SubstrateLayerIndex + 1] > MaxSurfaceToChannelFlowRates[SubstrateLayerIndex + 1]) {
                    MaxSurfaceToChannelFlowRates[SubstrateLayerIndex + 1] = FlowRates[i][SubstrateLayerIndex + 1];
                }
            }
        }

        /**
         * Caps the stored channel flow at the segment's volume so one cycle cannot send out more
         * water than the segment holds.
         */
        public void LimitFlowRateToAvailable() throws Exception {
            if(ChannelFlowRateInMetersCubedPerCycle > WaterVolume) {
                ChannelFlowRateInMetersCubedPerCycle = WaterVolume;
            }
        }

        public double GetWaterVolume() {
            return WaterVolume;
        }
    }

    /**
     * Source volume over mean width times mean length of the two segments. Widths 2 and 4 and
     * lengths 30 and 40 give 3 * 35 = 105 m², so 21 m³ gives 0.2 m.
     */
    public double GetDepthOfFlow(ChannelSegment SourceSegment,ChannelSegment DestinSegment) {
        double ChannelWidth = (SourceSegment.Width + DestinSegment.Width) / 2;
        double Distance = (SourceSegment.Length + DestinSegment.Length) / 2;
        double DepthOfFlow = SourceSegment.GetWaterVolume() / (ChannelWidth * Distance);
        return DepthOfFlow;
    }

    /**
     * Mean width times the mean of the two segments' mean depths. For example, widths 2 and 4 with
     * depths 0.4 and 0.6 give 3 * 0.5 = 1.5 m².
     */
    private double GetCrossSectionalAreaOfWater(ChannelSegment SourceSegment,ChannelSegment DestinSegment) {
        double ChannelWidth = (SourceSegment.Width + DestinSegment.Width) / 2;
        double DepthOfFlow = (SourceSegment.GetMeanWaterDepth() + DestinSegment.GetMeanWaterDepth()) / 2;
        double CrossSectionalArea = ChannelWidth * DepthOfFlow;
        return CrossSectionalArea;
    }

    /**
     * Power law on upstream accumulation. An accumulation of 0 with a positive exponent gives
     * width 0, which later makes depths infinite.
     */
    private double GetChannelWidth(double Accumulation) {
        double ChannelWidth = WidthFactor_a * Math.pow(Accumulation,WidthFactor_b);
        return ChannelWidth;
    }

    /**
     * Takes the edge list of the first polygon of the region's first area; other areas and
     * polygons are not read.
     */
    private int[] GetReachEdgeIndexes(STLayerRegions TheStreamLayer,int RegionIndex) throws Exception {
        STRegion TheRegion = TheStreamLayer.GetRegion(RegionIndex);
        TheRegion.GetNumAreas();
        STRegionArea TheArea = TheRegion.GetArea(0);
        TheArea.GetNumPolys();
        int[] TheEdgeIndexes = TheArea.GetEdgeIndexes(0);
        return TheEdgeIndexes;
    }

    /**
     * Loads the grid and cell sizes only when the grid is still null, so later calls keep the
     * first values. A 30 m cell gives a diagonal of 42.42 m.
     */
    private void Initialize() throws Exception {
        if(TheElevationGrid == null) {
            TheElevationGrid = TheModel.GetElevationGrid();
            PixelRefWidth = TheModel.GetPixelRefWidth();
            PixelDiagonalWidth = PixelRefWidth * 1.414;
        }
    }

    /**
     * Rounds both reference points to cells, then sets length, slope, width and accumulation.
     * Downstream (0,0) at 100 and upstream (30,0) at 103 give a length of sqrt(909), about 30.15,
     * and a slope of 3/30 = 0.1. Coinciding points make the horizontal length 0 and the slope
     * non-finite. It records NumChannelSegments in the grid at the upstream cell, so the caller
     * must store the segment at that index.
     */
    private void SetupSegment(ChannelSegment TheChannelSegment,double DownStreamRefX,double DownStreamRefY,double UpStreamRefX,double UpStreamRefY) throws Exception {
        int[][] AccumulationGrid = TheModel.GetAccumulationGrid();
        TheChannelSegment.DownStreamCellX = STBase.Round(TheModel.GetPixelXFromRefX(DownStreamRefX));
        TheChannelSegment.DownStreamCellY = STBase.Round(TheModel.GetPixelYFromRefY(DownStreamRefY));
        TheChannelSegment.UpStreamCellX = STBase.Round(TheModel.GetPixelXFromRefX(UpStreamRefX));
        TheChannelSegment.UpStreamCellY = STBase.Round(TheModel.GetPixelYFromRefY(UpStreamRefY));
        TheChannelSegment.Accumulation = AccumulationGrid[TheChannelSegment.UpStreamCellY][TheChannelSegment.UpStreamCellX];
        double StartRefZ = TheElevationGrid[TheChannelSegment.DownStreamCellY][TheChannelSegment.DownStreamCellX];
        double EndRefZ = TheElevationGrid[TheChannelSegment.UpStreamCellY][TheChannelSegment.UpStreamCellX];
        double DX = UpStreamRefX - DownStreamRefX;
        double DY = UpStreamRefY - DownStreamRefY;
        double DZ = EndRefZ - StartRefZ;
        TheChannelSegment.Length = Math.sqrt((DX * DX) + (DY * DY) + (DZ * DZ));
        double HorizontalLength = Math.sqrt((DX * DX) + (DY * DY));
        TheChannelSegment.Slope = (DZ / HorizontalLength);
        if(TheChannelSegment.Slope > MaxSlope) {MaxSlope = TheChannelSegment.Slope;}
        double StartAccumulation = AccumulationGrid[TheChannelSegment.DownStreamCellY][TheChannelSegment.DownStreamCellX];
        double EndAccumulation = AccumulationGrid[TheChannelSegment.UpStreamCellY][TheChannelSegment.UpStreamCellX];
        TheChannelSegment.Width = GetChannelWidth(EndAccumulation);
        // Each cell can start at most one segment; a second segment with the same upstream cell
        // makes setup throw.
        if(TheUpstreamSegmentIndexGrid[TheChannelSegment.UpStreamCellY][TheChannelSegment.UpStreamCellX] != -1) {
            throw new Exception("Sorry, cell already taken");
        }
        TheUpstreamSegmentIndexGrid[TheChannelSegment.UpStreamCellY][TheChannelSegment.UpStreamCellX] = NumChannelSegments;
    }

    /**
     * This builds the segment network once. SetupForRun clears the grid, the gage index and the
     * pour point segments to force a rebuild. Each pair of consecutive coordinates in a reach edge
     * becomes one segment, with the lower index taken as the downstream end.
     */
    private void SetupChannelSegments() throws Exception {
        // Builds only while the grid is null. Each edge of n coordinates yields n - 1 segments, so
        // summing n over all edges plus the extra confluence slot bounds the segment count.
        if(TheUpstreamSegmentIndexGrid == null) {
            Initialize();
            int NumSubstrateLayers = TheModel.GetNumSoilLayers();
            MaxSlope = 0;
            STLayerRegions TheStreamLayer = TheModel.GetStreamLayer();
            int ObservedDischargeCellX = TheModel.GetObservedDischargeCellX();
            int ObservedDischargeCellY = TheModel.GetObservedDischargeCellY();
            int PourPointCellX = TheModel.GetPourPointCellX();
            int PourPointCellY = TheModel.GetPourPointCellY();
            int HeightInPixels = TheModel.GetHeightInPixels();
            int WidthInPixels = TheModel.GetWidthInPixels();
            int ConfluenceCellX = TheModel.GetConfluenceCellX();
            int ConfluenceCellY = TheModel.GetConfluenceCellY();
            STRegions TheRegions = TheStreamLayer.GetRegions();
            STEdges TheEdges = TheRegions.GetEdges();
            int NumFeatures = TheStreamLayer.GetNumFeatures();
            int MaxEdges = TheEdges.GetMaxEdges();
            int NumCoordinates = 0;
            for(int j = 0;j < MaxEdges;j++) {
                NumCoordinates = NumCoordinates + TheEdges.GetNumCoordinatesInEdge(j);
            }
            NumCoordinates++; //This is for a confluence cell that initiates a stream segment, but does not have an incomming stream.
            TheChannelSegments = new ChannelSegment[NumCoordinates];
            TheUpstreamSegmentIndexGrid = new int[HeightInPixels][WidthInPixels];
            // -1 marks cells where no segment starts.
            STGridUtil.FillGrid(TheUpstreamSegmentIndexGrid, -1);
            ChannelSegment TheChannelSegment = null;
            NumChannelSegments = 0;
            for(int RegionIndex = 0;RegionIndex < NumFeatures;RegionIndex++) {
                int[] TheEdgeIndexes = GetReachEdgeIndexes(TheStreamLayer,RegionIndex);
                for(int IndexToEdgeIndexInPoly = 0;IndexToEdgeIndexInPoly < TheEdgeIndexes.length;IndexToEdgeIndexInPoly++) {
                    int EdgeIndex = TheEdgeIndexes[IndexToEdgeIndexInPoly];
                    double[][] TheCoordinates = TheEdges.GetCoordinatesInEdge(EdgeIndex);
                    double[] Xs = TheCoordinates[0];
                    double[] Ys = TheCoordinates[1];
                    // Each consecutive coordinate pair becomes one segment; the lower index is the
                    // downstream end.
                    for(int CoordinateIndex = 0;CoordinateIndex < Xs.length - 1;CoordinateIndex++) {
                        double DownStreamRefX = Xs[CoordinateIndex];
                        double DownStreamRefY = Ys[CoordinateIndex];
                        double UpStreamRefX = Xs[CoordinateIndex + 1];
                        double UpStreamRefY = Ys[CoordinateIndex + 1];
                        // Runs once, before the first regular segment. Its segment goes from the
                        // confluence cell to the first coordinate, so index 0 is the segment that
                        // drains into the confluence. That is why the channel flow loops start at
                        // 1 and the confluence methods use index 0.
                        if(NumChannelSegments == 0) { //Make 1st segment at the confluence
                            STRaster TheElevationRaster = TheModel.GetElevationRaster();
                            double ConfluenceRefX = TheElevationRaster.GetRefXFromPixelX(ConfluenceCellX);
                            double ConfluenceRefY = TheElevationRaster.GetRefYFromPixelY(ConfluenceCellY);
                            TheChannelSegment = new ChannelSegment(NumSubstrateLayers);
                            SetupSegment(TheChannelSegment,ConfluenceRefX,ConfluenceRefY,DownStreamRefX,DownStreamRefY);
                            TheChannelSegments[NumChannelSegments] = TheChannelSegment;
                            NumChannelSegments++;
                        }
                        TheChannelSegment = new ChannelSegment(NumSubstrateLayers);
                        SetupSegment(TheChannelSegment,DownStreamRefX,DownStreamRefY,UpStreamRefX,UpStreamRefY);
                        TheChannelSegments[NumChannelSegments] = TheChannelSegment;
                        // Several segments can end at the pour point; each one is appended to the
                        // list.
                        if((PourPointCellX == TheChannelSegment.DownStreamCellX) && (PourPointCellY == TheChannelSegment.DownStreamCellY)) {
                            if(SegmentsFlowingIntoPourPoint.length == NumSegmentsFlowingIntoPourPoint) {
                                SegmentsFlowingIntoPourPoint = STArrayUtil.ResizeArray(SegmentsFlowingIntoPourPoint,SegmentsFlowingIntoPourPoint.length * 2);
                            }
                            SegmentsFlowingIntoPourPoint[NumSegmentsFlowingIntoPourPoint] = NumChannelSegments;
                            NumSegmentsFlowingIntoPourPoint++;
                        }
                        // If several segments end at the gage cell, the one with the larger
                        // upstream accumulation wins; on a tie the earlier one stays.
                        if((ObservedDischargeCellX == TheChannelSegment.DownStreamCellX) && (ObservedDischargeCellY == TheChannelSegment.DownStreamCellY)) {
                            if(ObservedDischargeSegmentIndex == -1) {
                                ObservedDischargeSegmentIndex = NumChannelSegments;
                            } else {
                                if(TheChannelSegments[ObservedDischargeSegmentIndex] == null) {
                                    throw new Exception("Sorry, the requested segment is null)");
                                }
                                if(TheChannelSegments[ObservedDischargeSegmentIndex].Accumulation < TheChannelSegment.Accumulation) {
                                    ObservedDischargeSegmentIndex = NumChannelSegments;
                                }
                            }
                        }
                        NumChannelSegments++;
                    }
                }
            }
        }
    }

    /**
     * Adds a positive amount or removes a negative one; zero does nothing. It throws on NaN or if
     * the total would drop below zero. Only positive amounts count toward the pour point total.
     */
    private void AddWaterToChannelSegment(ChannelSegment TheChannelSegment,double TotalWaterMoving,int SourceIndex,double[] SourceWaterVolumes) throws Exception {
        if(TotalWaterMoving != 0) {
            if(Double.isNaN(TotalWaterMoving)) {
                throw new Exception("Sorry, not a number");
            }
            if((TheChannelSegment.GetWaterVolume() + TotalWaterMoving) < 0) {
                throw new Exception("Sorry, channel water cannot be negative");
            }
            // ObservedDischargeSegmentIndex is -1 when no segment ends at the gage cell, and then
            // nothing is counted here. Only inflow is counted toward the gage total.
            if((ObservedDischargeSegmentIndex != -1) && (TheChannelSegments[ObservedDischargeSegmentIndex] == TheChannelSegment) && (TotalWaterMoving > 0)) {
                ModeledChannelWaterFlowPerInputRowAtGage = ModeledChannelWaterFlowPerInputRowAtGage + TotalWaterMoving;
            }
            for(int i = 0;i < NumSegmentsFlowingIntoPourPoint;i++) {
                int SegmentIndex = SegmentsFlowingIntoPourPoint[i];
                if(TheChannelSegments[SegmentIndex] == TheChannelSegment) {
                    if(TotalWaterMoving < 0) {int j = 12;}
                    else {ModeledChannelWaterFlowPerInputRowAtPourPoint = ModeledChannelWaterFlowPerInputRowAtPourPoint + TotalWaterMoving;}
                }
            }
            // With SourceIndex -1 and positive inflow from a source with water, the inflow is
            // split by the source's mix. Source {6,2,2} moving 5 gives 3, 1 and 1.
            if(SourceIndex == -1) {
                boolean UpdatedSourceWaterVolumes = false;
                if((SourceWaterVolumes != null) && (TotalWaterMoving > 0)) {
                    double TotalWaterInSource = 0;
                    for(int i = 0;i < SourceWaterVolumes.length;i++) {
                        TotalWaterInSource += SourceWaterVolumes[i];
                    }
                    if(TotalWaterInSource != 0) {
                        for(int i = 0;i < SourceWaterVolumes.length;i++) {
                            TheChannelSegment.WaterVolumes[i] += TotalWaterMoving * (SourceWaterVolumes[i] / TotalWaterInSource);
                        }
                        UpdatedSourceWaterVolumes = true;
                    }
                }
                // Otherwise the change is scaled by this segment's own mix. Removing 5 from
                // {4,4,2} takes 2, 2 and 1, keeping the proportions.
                if(!UpdatedSourceWaterVolumes) {
                    double TotalWaterInSource = 0;
                    for(int i = 0;i < TheChannelSegment.WaterVolumes.length;i++) {
                        TotalWaterInSource += TheChannelSegment.WaterVolumes[i];
                    }
                    for(int i = 0;i < TheChannelSegment.WaterVolumes.length;i++) {
                        TheChannelSegment.WaterVolumes[i] += TotalWaterMoving * (TheChannelSegment.WaterVolumes[i] / TotalWaterInSource);
                    if(TheChannelSegment.WaterVolumes[i] < -0.0000001) {
                        int j = 12;
                    }
                    }
                }
            } else {
            // A known source index charges the whole amount to that single source slot.
            TheChannelSegment.WaterVolumes[SourceIndex] += TotalWaterMoving;
            if(TheChannelSegment.WaterVolumes[SourceIndex] < -0.00001) {
                int j = 12;
            }
            }
            // The total changes last, with false, because the per-source split was already
            // adjusted above.
            TheChannelSegment.SetWaterVolume(TheChannelSegment.GetWaterVolume() + TotalWaterMoving,false);
        }
    }

    /**
     * Manning velocity on the bed slope, with depth = source volume over mean width times mean
     * length. A dry source gives 0 and clears its stored velocity. A non-positive slope throws
     * only when the source holds water.
     */
    private double CalcVelocityForSegmentInMeterPerSecond(ChannelSegment SourceSegment,ChannelSegment DestinSegment) throws Exception {
        double VelocityInMetersPerSecond = 0;
        if(SourceSegment.GetWaterVolume() > 0) {
            double ChannelWidth = (SourceSegment.Width + DestinSegment.Width) / 2;
            double Distance = (SourceSegment.Length + DestinSegment.Length) / 2;
            double DepthOfFlow = SourceSegment.GetWaterVolume() / (ChannelWidth * Distance);
            double Slope = SourceSegment.Slope;
            if(SourceSegment.Slope <= 0) {
                throw new Exception("Sorry, the channel segments must have a positive non-zero slope");
            }
            VelocityInMetersPerSecond = Math.pow(DepthOfFlow,2.0 / 3.0) * Math.sqrt(Slope) / ManningNForChannel;
        }
        SourceSegment.ChannelVelocityInMetersPerSecond = VelocityInMetersPerSecond;
        if(SourceSegment.ChannelVelocityInMetersPerSecond > MaxChannelVelocity) {MaxChannelVelocity = SourceSegment.ChannelVelocityInMetersPerSecond;}
        return VelocityInMetersPerSecond;
    }

    //This is just Manning's equation.
    private double CalcVelocityForSegmentWithSlope(ChannelSegment SourceSegment,ChannelSegment DestinSegment,double DepthOfFlow,double WaterSlope) throws Exception {
        // Manning velocity with hydraulic radius = area / (2 * depth + width). Width 3 and depth
        // 0.5 give R = 1.5 / 4 = 0.375; with a slope of 0.01 and n of 0.02, v = 0.375^(2/3) * 0.1
        // / 0.02, about 2.6 m/s. It throws on NaN or values above 1e100.
        double CrossSectionalAreaOfWater = GetCrossSectionalAreaOfWater(SourceSegment,DestinSegment);
        double ChannelWidth = (SourceSegment.Width + DestinSegment.Width) / 2;
        double WettedPermiter = (2 * DepthOfFlow) + ChannelWidth;
        double HydrolicRadius = CrossSectionalAreaOfWater / WettedPermiter;
        double VelocityInMetersPerSecond = Math.pow(HydrolicRadius,2.0 / 3.0) * Math.sqrt(WaterSlope) / ManningNForChannel;
        if(VelocityInMetersPerSecond > 1e+40) {int i = 12;}
        if(Double.isNaN(VelocityInMetersPerSecond) || (VelocityInMetersPerSecond > 1e+100)) {throw new Exception("Velocity should not be NaN or a really huge number");}
        return VelocityInMetersPerSecond;
    }

    /**
     * Slope from the water surfaces: (destination minus source elevation) / mean length. Surfaces
     * at 100.5 and 100.2 over 30 m give -0.01, and 0.01 is used. Only the magnitude of the water
     * surface slope enters Manning's equation. A dry source gives 0.
     */
    private double CalcVelocityForSegmentWithWaterElevation(ChannelSegment SourceSegment,ChannelSegment DestinSegment) throws Exception {
        double VelocityInMetersPerSecond = 0;
        if(SourceSegment.GetWaterVolume() > 0) {
            double DepthOfFlow = (SourceSegment.GetMeanWaterDepth() + DestinSegment.GetMeanWaterDepth()) / 2;
            if(DepthOfFlow < 0) {
                DepthOfFlow = 0;
            }
            double SourceWaterElevation = SourceSegment.GetMeanWaterElevation();
            double DestinWaterElevation = DestinSegment.GetMeanWaterElevation();
            double AverageLength = (SourceSegment.Length + DestinSegment.Length) / 2;
            double WaterSlope = ((DestinWaterElevation - SourceWaterElevation) / AverageLength);
            boolean WaterFlowingDownhill = true;
            if(WaterSlope < 0) {
                WaterSlope = -WaterSlope;
            } else {
                WaterFlowingDownhill = false;
            }
            VelocityInMetersPerSecond = CalcVelocityForSegmentWithSlope(SourceSegment,DestinSegment,DepthOfFlow,WaterSlope);
        }
        SourceSegment.ChannelVelocityInMetersPerSecond = VelocityInMetersPerSecond;
        if(SourceSegment.ChannelVelocityInMetersPerSecond > MaxChannelVelocity) {
            MaxChannelVelocity = SourceSegment.ChannelVelocityInMetersPerSecond;
        }
        return VelocityInMetersPerSecond;
    }

    /**
     * Uses the velocity already stored on the source, so a velocity method must run first.
     * Velocity times GetCrossSectionalAreaOfWater times seconds per cycle: 2.6 m/s over 1.5 m² for
     * 60 s is 234 m³. A dry source stores 0.
     */
    private double CalcFlowRateForASegment(ChannelSegment SourceSegment,ChannelSegment DestinSegment) throws Exception {
        double FlowRateInMetersCubedPerCycle = 0;
        double AvailableWater = SourceSegment.GetWaterVolume();
        if(AvailableWater > 0) {
            double VelocityInMetersPerSecond = SourceSegment.ChannelVelocityInMetersPerSecond;
            double CrossSectionalArea = GetCrossSectionalAreaOfWater(SourceSegment,DestinSegment);
            double FlowRateInMetersCubedPerSecond = VelocityInMetersPerSecond * CrossSectionalArea;
            if(Double.isInfinite(FlowRateInMetersCubedPerSecond) || Double.isNaN(FlowRateInMetersCubedPerSecond)) {
                throw new Exception("The segment flow rate is infinite or NaN");
            }
            if(FlowRateInMetersCubedPerSecond > MaxChannelFlowRateInMetersCubedPerSecond) {
                MaxChannelFlowRateInMetersCubedPerSecond = FlowRateInMetersCubedPerSecond;
            }
            FlowRateInMetersCubedPerCycle = FlowRateInMetersCubedPerSecond * TheModel.GetSecondsPerCycle();
            if(!(Double.isFinite(FlowRateInMetersCubedPerCycle))) {
                throw new Exception("The segment flow rate is infinite or NaN");
            }
        }
        SourceSegment.ChannelFlowRateInMetersCubedPerCycle = FlowRateInMetersCubedPerCycle;
        return FlowRateInMetersCubedPerCycle;
    }

    /**
     * A positive rate means the cell gives water to the segment, so the segment gains an input and
     * the cell an output; a negative rate is the reverse, and zero counts nothing. The cell arrays
     * are indexed [z][y][x].
     */
    private void UpdateInputsAndOutputs(int[][][] NumCellInputs,int[][][] NumCellOutputs,int[] NumSegmentInputs,int[] NumSegmentOutputs,int CellX,int CellY,int CellZ,int SegmentIndex,double FlowRate) throws Exception {
        if(FlowRate > 0) {
            NumSegmentInputs[SegmentIndex]++;
            NumCellOutputs[CellZ][CellY][CellX]++;
        } else if(FlowRate < 0) {
            NumSegmentOutputs[SegmentIndex]++;
            NumCellInputs[CellZ][CellY][CellX]++;
        }
    }

    public STLayerChannelFlow(STStreamFlow NewModel) {
        // The layer name is fixed to "Channel".
        super(NewModel);
        SetName("Channel");
    }

    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        // Writes the superclass properties first, then a nested object holding the roughness and
        // the two width coefficients.
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STLayerChannelFlow");
        TheWriter.Write("ManningNForChannel",ManningNForChannel);
        TheWriter.Write("WidthFactor_a",WidthFactor_a);
        TheWriter.Write("WidthFactor_b",WidthFactor_b);
        TheWriter.CloseObject();
    }

    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        // If the nested object is missing, the three fields keep their values. Otherwise each read
        // passes the current value as the fallback.
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STLayerChannelFlow");
        if(MyNode != null) {
            ManningNForChannel = MyNode.Get("ManningNForChannel",ManningNForChannel);
            WidthFactor_a = MyNode.Get("WidthFactor_a",WidthFactor_a);
            WidthFactor_b = MyNode.Get("WidthFactor_b",WidthFactor_b);
        }
    }

    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        // Adds a fresh settings panel each time it is called.
        TheDialog.AddTabPanel("Channel",new ChannelSettingPanel(),false);
    }

    @Override
    public void SetupForCycle() {
        // Clears the per-cycle maxima that arrow and color scaling depend on.
        MaxChannelFlowRateInMetersCubedPerSecond = 0;
        MaxChannelVelocity = 0;
        for(int i = 0;i < MaxSurfaceToChannelVelocities.length;i++) {
            MaxSurfaceToChannelVelocities[i] = 0;
            MaxSurfaceToChannelFlowRates[i] = 0;
        }
    }

    @Override
    public void SetupForRun() throws Exception {
        super.SetupForRun();
        TotalWaterToConfluence = 0;
        // Nulling the grid and clearing the gage and pour point state makes SetupChannelSegments
        // rebuild the network from scratch.
        TheUpstreamSegmentIndexGrid = null;
        ObservedDischargeSegmentIndex = -1;
        NumSegmentsFlowingIntoPourPoint = 0;
        SetupChannelSegments();
//The initial flow rate comes from the first observed discharge, converted from CFS to CMS.
        double PourPointFlowRateCMS = 0;
        STStreamFlowRun TheRun = GetRun();
        double[] ObservedDischargesCFS = TheRun.GetObservedDischargesCFS();
        if(ObservedDischargesCFS != null) {
            // 0.0283168 converts cubic feet to cubic meters, so 100 CFS becomes about 2.83 CMS.
            // Only the first observed value is used; without observations the flow is 0.
            PourPointFlowRateCMS = ObservedDischargesCFS[0] * 0.0283168;
        }
        double FlowRateCMSPerAccumulation = 0;
        InitialTotalWaterVolume = 0;
        for(int SegmentIndex = 0;SegmentIndex < NumChannelSegments;SegmentIndex++) {
          ChannelSegment SourceChannelSegment = TheChannelSegments[SegmentIndex];
          // Zeroing with true resets every source slot before any seeding.
          SourceChannelSegment.SetWaterVolume(0,true);
          if(InitializeChannelWaterVolumeFromObservedDischarge) {
            double SegmentFlowRateCMS = PourPointFlowRateCMS;
            // Segment 0 sets the flow per accumulation cell, and later segments scale it. With
            // 2.83 CMS over 500 cells, a segment with 250 cells gets about 1.42 CMS.
            if(SegmentIndex == 0) {
                FlowRateCMSPerAccumulation = PourPointFlowRateCMS / SourceChannelSegment.Accumulation;
            } else {
                SegmentFlowRateCMS = FlowRateCMSPerAccumulation * SourceChannelSegment.Accumulation;
            }
            // Depth from Manning's equation for a wide channel: depth = (Q * n / (W *
            // sqrt(S)))^0.6. Q 2.83, n 0.02, W 3 and S 0.01 give about 0.189^0.6, or 0.368 m, and
            // a 30 m segment then holds about 33 m³. A zero slope with positive flow gives an
            // infinite depth, which SetWaterVolume rejects.
            double Temp = (SegmentFlowRateCMS * ManningNForChannel) / (SourceChannelSegment.Width * Math.sqrt(SourceChannelSegment.Slope));
            double DepthOfFlow = Math.pow(Temp,0.6);
            SourceChannelSegment.SetWaterVolume(DepthOfFlow * SourceChannelSegment.Width * SourceChannelSegment.Length,true);
            InitialTotalWaterVolume += SourceChannelSegment.GetWaterVolume();
          }
        }
        // Sources are the soil layers plus surface; the series arrays get one slot per input row
        // of the run.
        int NumSubstrateLayers = TheModel.GetNumSoilLayers();
        MaxSurfaceToChannelVelocities = new double[NumSubstrateLayers + 1];
        MaxSurfaceToChannelFlowRates = new double[NumSubstrateLayers + 1];
        int TotalInputRows = TheRun.GetTotalInputRows();
        ModeledDischargesCMS = new double[TotalInputRows];
        PourPointWaterCMS = new double[TotalInputRows];
        ConfluenceWaterCMS = new double[TotalInputRows];
        ChannelConfluenceWater = new double[TotalInputRows];
        GageWaterVolumeBySource = new double[NumSubstrateLayers + 1][TotalInputRows];
    }

    @Override
    public void SetupForInputRow() {
        super.SetupForInputRow();
        // Clears the per-row volume totals that FinishedInputRow turns into rates.
        ModeledChannelWaterFlowPerInputRowAtPourPoint = 0;
        ModeledChannelWaterFlowPerInputRowAtGage = 0;
        ModeledChannelWaterFlowPerInputRowAtConfluence = 0;
    }

    @Override
    public void FinishedInputRow() throws Exception {
        super.FinishedInputRow();
        STStreamFlowRun TheRun = GetRun();
        int CurrentInputRowIndex = TheRun.GetCurrentInputRowIndex();
        int SecondsPerInputRow = TheRun.GetSecondsPerInputRow();
        // Volume per row divided by the row's seconds gives CMS; 7200 m³ over 3600 s is 2 CMS.
        // ChannelConfluenceWater keeps the raw volume.
        ModeledDischargesCMS[CurrentInputRowIndex] = ModeledChannelWaterFlowPerInputRowAtGage / SecondsPerInputRow;
        PourPointWaterCMS[CurrentInputRowIndex] = ModeledChannelWaterFlowPerInputRowAtPourPoint / SecondsPerInputRow;
        ConfluenceWaterCMS[CurrentInputRowIndex] = ModeledChannelWaterFlowPerInputRowAtConfluence / SecondsPerInputRow;
        ChannelConfluenceWater[CurrentInputRowIndex] = ModeledChannelWaterFlowPerInputRowAtConfluence;
        // The per-source gage snapshot is taken only when a gage segment was found.
        if(ObservedDischargeSegmentIndex != -1) {
            ChannelSegment SegmentWithGage = TheChannelSegments[ObservedDischargeSegmentIndex];
            for(int i = 0;i < GageWaterVolumeBySource.length;i++) {
                GageWaterVolumeBySource[i][CurrentInputRowIndex] = SegmentWithGage.WaterVolumes[i];
            }
        }
    }

    @Override
    public void Write(STJSONWriter TheWriter) throws Exception {
        super.Write(TheWriter);
        STStreamFlowRun TheRun = GetRun();
        // Units of the series are cubic meters per second, except ChannelConfluenceWater, which
        // holds cubic meters per input row.
        TheWriter.Write("ManningNForChannel",ManningNForChannel);
        TheWriter.Write("InitialTotalWaterVolume",InitialTotalWaterVolume);
//Units are cubic meters per second (CMS).
        TheRun.WriteTimeSeriesToOutput(TheWriter,"ModeledDischargesCMS",ModeledDischargesCMS);
        TheRun.WriteTimeSeriesToOutput(TheWriter,"PourPointWaterCMS",PourPointWaterCMS);
        TheRun.WriteTimeSeriesToOutput(TheWriter,"ConfluenceWaterCMS",ConfluenceWaterCMS);
        TheRun.WriteTimeSeriesToOutput(TheWriter,"ChannelConfluenceWater",ChannelConfluenceWater);
        int NumWaterSources = GageWaterVolumeBySource.length;
        TheWriter.Write("NumWaterSources",NumWaterSources);
        TheRun.WriteTimeSeriesToOutput(TheWriter,"GageWaterVolumeBySource",GageWaterVolumeBySource);
    }

    @Override
    public double GetTotalWaterVolume() {
        // Sums the total volumes of the built segments; this is 0 before the network exists.
        double TheTotal = 0;
        for(int SegmentIndex = 0;SegmentIndex < NumChannelSegments;SegmentIndex++) {
            ChannelSegment SourceChannelSegment = TheChannelSegments[SegmentIndex];
            TheTotal += SourceChannelSegment.GetWaterVolume();
        }
        return TheTotal;
    }

    /**
     * Uses the confluence and pour point elevations over segment 0's length and throws if the
     * confluence is higher. With an elevation drop of 1 m over 30 m, depth 0.5 and width 3, R =
     * 0.375 and v = 0.52 * sqrt(0.0333) / 0.02, about 4.75 m/s. It returns 0 when segment 0 is
     * dry.
     */
    public double CalcChannelVelocityVectorToConfluence(STStreamFlow TheModel) throws Exception  {
        Initialize();
        double VelocityInMetersPerSecond = 0;
        int ConfluenceCellX = TheModel.GetConfluenceCellX();
        int ConfluenceCellY = TheModel.GetConfluenceCellY();
        int PourPointCellX = TheModel.GetPourPointX();
        int PourPointCellY = TheModel.GetPourPointY();
        double ConfluenceElevation = TheElevationGrid[ConfluenceCellY][ConfluenceCellX];
        double PourPointElevation = TheElevationGrid[PourPointCellY][PourPointCellX];
        ChannelSegment SourceSegment = TheChannelSegments[0];
        if(SourceSegment.GetWaterVolume() > 0) {
            double Slope = ((ConfluenceElevation - PourPointElevation) / SourceSegment.Length);
            if(Slope > 0) {throw new Exception("Slope into the confluence has to be negative");}
            double DepthOfFlow = SourceSegment.GetMeanWaterDepth();
            double TempVelocityInMetersPerSecond = 0;
//Mannings equation.
            double ChannelWidth = SourceSegment.Width;
            double CrossSectionalAreaOfWater = DepthOfFlow * ChannelWidth;
            double WettedPermiter = (2 * DepthOfFlow) + ChannelWidth;
            double HydrolicRadius = CrossSectionalAreaOfWater / WettedPermiter;
            TempVelocityInMetersPerSecond = Math.pow(HydrolicRadius,2.0 / 3.0) * Math.sqrt(-Slope) / ManningNForChannel;
            if(TempVelocityInMetersPerSecond > VelocityInMetersPerSecond) {
                VelocityInMetersPerSecond = TempVelocityInMetersPerSecond;
            }
        }
        return VelocityInMetersPerSecond;
    }
    
//This function calculates the flow rate into the confluence in CMS.
    public double CalcChannelFlowRateToConfluence(STStreamFlow TheModel,double VelocityVector) throws Exception {
        // Flow is velocity times depth times width, which equals velocity * volume / length. 60 m³
        // in a segment 3 m wide and 30 m long gives 2 m², so 1.5 m/s gives 3 m³/s. A negative
        // velocity gives 0.
        Initialize();
        double FlowRate = 0;
        ChannelSegment SourceSegment = TheChannelSegments[0];
        if(SourceSegment.GetWaterVolume() > 0) {
            double DepthOfFlow = SourceSegment.GetWaterVolume() / (SourceSegment.Width * SourceSegment.Length);
            double AreaOfFlow = DepthOfFlow * SourceSegment.Width;
            double TempFlowRate = VelocityVector * AreaOfFlow;
            if(TempFlowRate > FlowRate) {
                FlowRate = TempFlowRate;
            }
        }
        return FlowRate;
    }
    
    /**
     * FlowRate is treated as a volume: it is capped at segment 0's water and subtracted from it.
     * MoveAll empties the segment. The removal scales down every source slot in proportion, and
     * the amount is added to both the row and run confluence totals.
     */
    public void MoveWaterIntoConfluence(boolean MoveAll,double FlowRate) throws Exception {
        ChannelSegment SourceSegment = TheChannelSegments[0];
        if(MoveAll) {
            FlowRate = SourceSegment.GetWaterVolume(); //Move it all
        } else {
            if(FlowRate < 0) {
                throw new Exception("Channel to confluence flow rate should never to negative");
            }
            if(FlowRate > SourceSegment.GetWaterVolume()) {
                FlowRate = SourceSegment.GetWaterVolume();
            }
        }
        AddWaterToChannelSegment(SourceSegment,-FlowRate,-1,null);
        ModeledChannelWaterFlowPerInputRowAtConfluence += FlowRate;
        TotalWaterToConfluence += FlowRate;
    }

    /**
     * Starts at 1 because segment 0 drains into the confluence instead. Segments with either end
     * in a lake are skipped. If no segment starts at the downstream cell, the stored velocity is
     * left as it was.
     */
    public void CalcChannelVelocities() throws Exception {
        STLayerSurface TheSurfaceLayer = TheModel.GetSurfaceLayer();
        for(int SegmentIndex = 1; SegmentIndex < NumChannelSegments;SegmentIndex++) {
            ChannelSegment SourceChannelSegment = TheChannelSegments[SegmentIndex];
            int SourceUpStreamCellX = SourceChannelSegment.UpStreamCellX;
            int SourceUpStreamCellY = SourceChannelSegment.UpStreamCellY;
            int SourceDownStreamCellX = SourceChannelSegment.DownStreamCellX;
            int SourceDownStreamCellY = SourceChannelSegment.DownStreamCellY;
            if((TheSurfaceLayer.GetLakeIndex(SourceUpStreamCellX,SourceUpStreamCellY) == -1) && TheSurfaceLayer.GetLakeIndex(SourceDownStreamCellX,SourceDownStreamCellY) == -1) {
                int DownStreamChannelSegmentIndex = TheUpstreamSegmentIndexGrid[SourceChannelSegment.DownStreamCellY][SourceChannelSegment.DownStreamCellX];
                if(DownStreamChannelSegmentIndex != -1) {
                    ChannelSegment DestinChannelSegment = TheChannelSegments[DownStreamChannelSegmentIndex];
                    CalcVelocityForSegmentWithWaterElevation(SourceChannelSegment,DestinChannelSegment);
                }
            }
        }
    }

    /**
     * Same selection as CalcChannelVelocities. It reads the stored velocities, so it must follow
     * that method within the cycle.
     */
    public void CalcChannelFlowRates() throws Exception {
        STLayerSurface TheSurfaceLayer = TheModel.GetSurfaceLayer();
        for(int SegmentIndex = 1; SegmentIndex < NumChannelSegments;SegmentIndex++) {
            ChannelSegment SourceChannelSegment = TheChannelSegments[SegmentIndex];
            int SourceUpStreamCellX = SourceChannelSegment.UpStreamCellX;
            int SourceUpStreamCellY = SourceChannelSegment.UpStreamCellY;
            int SourceDownStreamCellX = SourceChannelSegment.DownStreamCellX;
            int SourceDownStreamCellY = SourceChannelSegment.DownStreamCellY;
            if((TheSurfaceLayer.GetLakeIndex(SourceUpStreamCellX,SourceUpStreamCellY) == -1) && TheSurfaceLayer.GetLakeIndex(SourceDownStreamCellX,SourceDownStreamCellY) == -1) {
                int DownStreamChannelSegmentIndex = TheUpstreamSegmentIndexGrid[SourceChannelSegment.DownStreamCellY][SourceChannelSegment.DownStreamCellX];
                if(DownStreamChannelSegmentIndex != -1) {
                    ChannelSegment DestinChannelSegment = TheChannelSegments[DownStreamChannelSegmentIndex];
                    CalcFlowRateForASegment(SourceChannelSegment,DestinChannelSegment);
                }
            }
        }
    }

    /**
     * Moves water segment by segment in index order using current volumes. A higher-index
     * destination receives water before its own turn, so results depend on segment order. The flow
     * is capped at the source's volume.
     */
    public void FlowChannelWater() throws Exception {
        STLayerSurface TheSurfaceLayer = TheModel.GetSurfaceLayer();
        for(int SourceSegmentIndex = 1; SourceSegmentIndex < NumChannelSegments;SourceSegmentIndex++) {
            ChannelSegment SourceChannelSegment = TheChannelSegments[SourceSegmentIndex];
            int SourceUpStreamCellX = SourceChannelSegment.UpStreamCellX;
            int SourceUpStreamCellY = SourceChannelSegment.UpStreamCellY;
            int SourceDownStreamCellX = SourceChannelSegment.DownStreamCellX;
            int SourceDownStreamCellY = SourceChannelSegment.DownStreamCellY;
            if((TheSurfaceLayer.GetLakeIndex(SourceUpStreamCellX,SourceUpStreamCellY) == -1) && TheSurfaceLayer.GetLakeIndex(SourceDownStreamCellX,SourceDownStreamCellY) == -1) {
                int DownStreamChannelSegmentIndex = TheUpstreamSegmentIndexGrid[SourceChannelSegment.DownStreamCellY][SourceChannelSegment.DownStreamCellX];
                if(DownStreamChannelSegmentIndex != -1) {
                    ChannelSegment DestinChannelSegment = TheChannelSegments[DownStreamChannelSegmentIndex];
                    CalcVelocityForSegmentWithWaterElevation(SourceChannelSegment,DestinChannelSegment);
					CalcFlowRateForASegment(SourceChannelSegment,DestinChannelSegment);
					double FlowRateInMetersCubedPerCycle = SourceChannelSegment.ChannelFlowRateInMetersCubedPerCycle;
                    double AvailableWater = SourceChannelSegment.GetWaterVolume();
                    if(FlowRateInMetersCubedPerCycle > AvailableWater) {
                        TimesOver++;
                        FlowRateInMetersCubedPerCycle = AvailableWater;
                    }
                    TotalTimes++;
                    if(FlowRateInMetersCubedPerCycle > 0) {
                        if(Double.isNaN(FlowRateInMetersCubedPerCycle)) {
                            throw new Exception("Sorry, not a number");
                        }
                        if(FlowRateInMetersCubedPerCycle > SourceChannelSegment.GetWaterVolume()) {
                            throw new Exception("Sorry, cannot move more water than is available");
                        }
                        // The destination is credited first, using the source's per-source mix
                        // before the source is reduced, so the mix reflects the water as it was.
                        AddWaterToChannelSegment(DestinChannelSegment,FlowRateInMetersCubedPerCycle,-1,SourceChannelSegment.WaterVolumes);
                        UpdateInputsAndOutputStats(FlowRateInMetersCubedPerCycle,Layer.MOVE_TYPE.LATERAL_IN);
                        AddWaterToChannelSegment(SourceChannelSegment,-FlowRateInMetersCubedPerCycle,-1,null);
                        UpdateInputsAndOutputStats(FlowRateInMetersCubedPerCycle,Layer.MOVE_TYPE.LATERAL_OUT);
                    }
                }
            }
        }
    }

    public void LimitFlowBetweenSegmentsToAvailable() throws Exception {
        // Segment 0 is not capped here; its outflow goes through MoveWaterIntoConfluence.
        for(int SourceSegmentIndex = 1; SourceSegmentIndex < NumChannelSegments;SourceSegmentIndex++) {
            ChannelSegment SourceChannelSegment = TheChannelSegments[SourceSegmentIndex];
            SourceChannelSegment.LimitFlowRateToAvailable();
        }
    }

    /**
     * Gathers inflow into one segment from neighbors of its upstream cell whose segments end at
     * that cell, moving each source's stored flow rate. Rates are not capped here, so
     * LimitFlowBetweenSegmentsToAvailable must run first. Otherwise AddWaterToChannelSegment
     * throws if a source would drop below zero.
     */
    public void MoveWaterBetweenSegments(STVectors TheVectors,int DestinSegmentIndex) throws Exception {
        if(DestinSegmentIndex == 38) {
            int i = 12;
        }
        ChannelSegment DestinChannelSegment = TheChannelSegments[DestinSegmentIndex];
        int DestinUpStreamCellX = DestinChannelSegment.UpStreamCellX;
        int DestinUpStreamCellY = DestinChannelSegment.UpStreamCellY;
        byte[][] TheWatershedMask = TheModel.GetWatershedMask();
        int NumXCells = TheWatershedMask[0].length;
        int NumYCells = TheWatershedMask.length;
//Move all the water from the other segments into this one.
        for(int Direction = 0;Direction < 8;Direction++) {
            int XOffset = STFlowDirection.DirectionXs[Direction];
            int YOffset = STFlowDirection.DirectionYs[Direction];
            int SourceDownStreamCellX = DestinUpStreamCellX + XOffset;
            int SourceDownStreamCellY = DestinUpStreamCellY + YOffset;
            // The neighbor must lie inside the grid and inside the watershed mask.
            if(SourceDownStreamCellX >= 0 && SourceDownStreamCellX < NumXCells && SourceDownStreamCellY >= 0 && SourceDownStreamCellY < NumYCells) {
                if(TheWatershedMask[SourceDownStreamCellY][SourceDownStreamCellX] != 0) {
                    int SourceSegmentIndex = TheUpstreamSegmentIndexGrid[SourceDownStreamCellY][SourceDownStreamCellX];
                    if(SourceSegmentIndex >= 0) {
                        ChannelSegment TheSourceSegment = TheChannelSegments[SourceSegmentIndex];
                        if((TheSourceSegment.DownStreamCellX == DestinUpStreamCellX) && (TheSourceSegment.DownStreamCellY == DestinUpStreamCellY)) {
                            double FlowRate = TheSourceSegment.ChannelFlowRateInMetersCubedPerCycle;
                            if(FlowRate != 0) {
                                // As in FlowChannelWater, the destination takes the source's mix
                                // before the source is reduced, and the vectors are told the
                                // source has one fewer pending output.
                                AddWaterToChannelSegment(DestinChannelSegment,FlowRate,-1,TheSourceSegment.WaterVolumes);
                                UpdateInputsAndOutputStats(FlowRate,Layer.MOVE_TYPE.LATERAL_IN);
                                try {
                                    TheVectors.DecrementSegmentOutputs(SourceSegmentIndex);
                                } catch (Exception e) {
                                    throw e;
                                }
                                AddWaterToChannelSegment(TheSourceSegment,-FlowRate,-1,null);
                                UpdateInputsAndOutputStats(FlowRate,Layer.MOVE_TYPE.LATERAL_OUT);
                            }
                        }
                    }
                }
            }
        }
    }

    //The surface to channel velocities and limits need to be set before the flow rates can be calculated.
    public void CalcSufaceToChannelVeocityVectors(STStreamFlow TheModel,STLayerSurface TheSurfaceLayer) throws Exception {
        // Initialize ensures the elevation grid exists for CalcSlopes. Segment 0 is included, and
        // each end uses the Manning n of its own cover type.
        Initialize();
        STLayerCover TheCoverLayer = TheModel.GetCoverLayer();
        for(int SegmentIndex = 0;SegmentIndex < NumChannelSegments;SegmentIndex++) {
            ChannelSegment TheChannelSegment = TheChannelSegments[SegmentIndex];
//Do not permit transfer of surface water to water covered cell or from a water covered cell.
            if(TheSurfaceLayer.GetLakeIndex(TheChannelSegment.UpStreamCellX,TheChannelSegment.UpStreamCellY) == -1 && TheSurfaceLayer.GetLakeIndex(TheChannelSegment.DownStreamCellX,TheChannelSegment.DownStreamCellY) == -1) {
                STCoverType UpStreamCoverType = TheCoverLayer.GetCoverType(TheChannelSegment.UpStreamCellX,TheChannelSegment.UpStreamCellY);
                STCoverType DownStreamCoverType = TheCoverLayer.GetCoverType(TheChannelSegment.DownStreamCellX,TheChannelSegment.DownStreamCellY);
                double UpManningNForSurface = UpStreamCoverType.GetManningsN();
                double DownManningNForSurface = DownStreamCoverType.GetManningsN();
                TheChannelSegment.CalcSlopes();
                TheChannelSegment.CalcSurfaceIntoChannelVelocities(TheSurfaceLayer,UpManningNForSurface,DownManningNForSurface);
            }
        }
    }

    public void CalcSurfaceToChannelFlowRates(STLayerSurface TheSurfaceLayer) throws Exception {
        // Uses the velocities from CalcSufaceToChannelVeocityVectors. Segments touching a lake
        // keep the row 0 flow rates they had before.
        for(int SegmentIndex = 0;SegmentIndex < NumChannelSegments;SegmentIndex++) {
            ChannelSegment TheChannelSegment = TheChannelSegments[SegmentIndex];
//Do not permit transfer of surface water to water covered cell or from a water covered cell.
            if(TheSurfaceLayer.GetLakeIndex(TheChannelSegment.UpStreamCellX,TheChannelSegment.UpStreamCellY) == -1 && TheSurfaceLayer.GetLakeIndex(TheChannelSegment.DownStreamCellX,TheChannelSegment.DownStreamCellY) == -1) {
                TheChannelSegment.CalcSurfaceIntoChannelFlowRates(TheSurfaceLayer);
            }
        }
    }
    
    public void FlowSurfaceWaterToChannel(STLayerSurface TheSurfaceLayer) throws Exception {
        // Velocities, then rates, then the transfer, all for the same cycle.
        CalcSufaceToChannelVeocityVectors(TheModel,TheSurfaceLayer);
        CalcSurfaceToChannelFlowRates(TheSurfaceLayer);
        for(int SegmentIndex = 0;SegmentIndex < NumChannelSegments;SegmentIndex++) {
            ChannelSegment TheChannelSegment = TheChannelSegments[SegmentIndex];
//Do not permit transfer of surface water to water covered cell or from a water covered cell.
            if(TheSurfaceLayer.GetLakeIndex(TheChannelSegment.UpStreamCellX,TheChannelSegment.UpStreamCellY) == -1 && TheSurfaceLayer.GetLakeIndex(TheChannelSegment.DownStreamCellX,TheChannelSegment.DownStreamCellY) == -1) {
                double UpStreamFlowRate = TheChannelSegment.GetUpStreamSurfaceToChannelFlowRate();
                double AvailableWater = TheSurfaceLayer.GetCurrentGridValue(TheChannelSegment.UpStreamCellX,TheChannelSegment.UpStreamCellY);
                // Each end may take at most a quarter of its cell's current surface water: with 80
                // m³ there, a computed 30 m³ becomes 20. Because the cell value is read after
                // earlier segments drew from it, the cap uses what remains.
                if(UpStreamFlowRate > AvailableWater / 4) {
                  TimesOver++;
                  UpStreamFlowRate = AvailableWater / 4;
                }
                if(UpStreamFlowRate != 0) {
                  TheSurfaceLayer.AddWaterToCurrentGrid(TheChannelSegment.UpStreamCellX,TheChannelSegment.UpStreamCellY,-UpStreamFlowRate,Layer.MOVE_TYPE.TO_CHANNEL);
                  // Surface water is credited to source slot 0.
                  AddWaterToChannelSegment(TheChannelSegment,UpStreamFlowRate,0,null);
                }
                double DownStreamFlowRate = TheChannelSegment.GetDownStreamSurfaceToChannelFlowRate();
                AvailableWater = TheSurfaceLayer.GetCurrentGridValue(TheChannelSegment.DownStreamCellX,TheChannelSegment.DownStreamCellY);
                if(DownStreamFlowRate > AvailableWater / 4) {
                  TimesOver++;
                  DownStreamFlowRate = AvailableWater / 4;
                }
                if(DownStreamFlowRate != 0) {
                  TheSurfaceLayer.AddWaterToCurrentGrid(TheChannelSegment.DownStreamCellX,TheChannelSegment.DownStreamCellY,-DownStreamFlowRate,Layer.MOVE_TYPE.TO_CHANNEL);
                  AddWaterToChannelSegment(TheChannelSegment,DownStreamFlowRate,0,null);
                }
            }
        }
    }

    public void ReturnSubstrateWaterToChannel(STLayerSubstrate[] TheSubstrateLayers,int NumSoilLayers) throws Exception {
        // Runs per soil layer over segments from 1. A segment takes part only if its accumulation
        // meets the layer's minimum and an end cell holds water. Slopes, velocities and flow rates
        // are recomputed for each layer.
        for(int SubstrateLayerIndex = 0;SubstrateLayerIndex < NumSoilLayers;SubstrateLayerIndex++) {
            STLayerSubstrate TheSubstrateLayer = TheSubstrateLayers[SubstrateLayerIndex];
            int SubstrateLayerAccumulationMin = TheSubstrateLayer.GetMinAccumulationForChannel();
            for(int SegmentIndex = 1; SegmentIndex < NumChannelSegments;SegmentIndex++) {
                ChannelSegment TheChannelSegment = TheChannelSegments[SegmentIndex];
//Do not permit transfer of substrate water when below min accum, because there is no actual channel.
                if(TheChannelSegment.Accumulation >= SubstrateLayerAccumulationMin) {
                    double UpStream_WaterAvailable = TheSubstrateLayer.GetCurrentGridValue(TheChannelSegment.UpStreamCellX,TheChannelSegment.UpStreamCellY);
                    double DownStream_WaterAvailable = TheSubstrateLayer.GetCurrentGridValue(TheChannelSegment.DownStreamCellX,TheChannelSegment.DownStreamCellY);
                    if((DownStream_WaterAvailable > 0) || (UpStream_WaterAvailable > 0)) {
                        double SubstrateLayerThickness = TheChannelSegment.GetMeanSubstrateThickness(TheSubstrateLayer);
                        TheChannelSegment.CalcSlopes();
                        TheChannelSegment.CalcSubstrateToChannelVelocities(TheSubstrateLayers,SubstrateLayerIndex);
                        TheChannelSegment.CalcSubstrateToChannelFlowRates(TheSubstrateLayers,SubstrateLayerIndex,SubstrateLayerThickness);
//Do not permit substrate flow to exceed 1/4 the available water in the substrate cell.
                        for(int i = 0;i < 4;i++) {
                            double WaterAvailable = UpStream_WaterAvailable / 4;
                            if(i >= 2) {
                                WaterAvailable = DownStream_WaterAvailable / 4;
                            }
                            if(TheChannelSegment.FlowRates[i][SubstrateLayerIndex + 1] > WaterAvailable) {
                                TheChannelSegment.FlowRates[i][SubstrateLayerIndex + 1] = WaterAvailable;
                            }
                        }
                        double UpStream_RightWaterMoving = TheChannelSegment.FlowRates[UPSTREAM_RIGHT][SubstrateLayerIndex + 1];
                        double UpStream_LeftWaterMoving = TheChannelSegment.FlowRates[UPSTREAM_LEFT][SubstrateLayerIndex + 1];
                        double DownStream_RightWaterMoving = TheChannelSegment.FlowRates[DOWNSTREAM_RIGHT][SubstrateLayerIndex + 1];
                        double DownStream_LeftWaterMoving = TheChannelSegment.FlowRates[DOWNSTREAM_LEFT][SubstrateLayerIndex + 1];
                        double UpStream_WaterMovingFromCell = UpStream_RightWaterMoving + UpStream_LeftWaterMoving;
                        double DownStream_WaterMovingFromCell = DownStream_RightWaterMoving + DownStream_LeftWaterMoving;
                        if(UpStream_WaterAvailable > 0 || (DownStream_WaterMovingFromCell > 0)) {
                            // Both end cells are debited and the segment is credited in source
                            // slot SubstrateLayerIndex + 1.
                            TheSubstrateLayer.AddWaterToCurrentGrid(TheChannelSegment.UpStreamCellX,TheChannelSegment.UpStreamCellY,-UpStream_WaterMovingFromCell,Layer.MOVE_TYPE.TO_CHANNEL);
                            TheSubstrateLayer.AddWaterToCurrentGrid(TheChannelSegment.DownStreamCellX,TheChannelSegment.DownStreamCellY,-DownStream_WaterMovingFromCell,Layer.MOVE_TYPE.TO_CHANNEL);
                            AddWaterToChannelSegment(TheChannelSegment,UpStream_WaterMovingFromCell,SubstrateLayerIndex + 1,null);
                            AddWaterToChannelSegment(TheChannelSegment,DownStream_WaterMovingFromCell,SubstrateLayerIndex + 1,null);
                        }
                    }
                }
            }
        }
    }

    public void CalcCellToChannelVelocities(STLayerSubstrate[] TheSubstrateLayers,int NumSubstrateLayers) throws Exception{
        // Unlike ReturnSubstrateWaterToChannel, this starts at segment 0 and only computes slopes
        // and velocities, without moving water.
        for(int SubstrateLayerIndex = 0;SubstrateLayerIndex < NumSubstrateLayers;SubstrateLayerIndex++) {
            STLayerSubstrate TheSubstrateLayer = TheSubstrateLayers[SubstrateLayerIndex];
            int SubstrateLayerAccumulationMin = TheSubstrateLayer.GetMinAccumulationForChannel();
            for(int SegmentIndex = 0;SegmentIndex < NumChannelSegments;SegmentIndex++) {
                ChannelSegment TheChannelSegment = TheChannelSegments[SegmentIndex];
                if(TheChannelSegment.Accumulation >= SubstrateLayerAccumulationMin) {
                    double UpStream_WaterAvailable = TheSubstrateLayer.GetCurrentGridValue(TheChannelSegment.UpStreamCellX,TheChannelSegment.UpStreamCellY);
                        double DownStream_WaterAvailable = TheSubstrateLayer.GetCurrentGridValue(TheChannelSegment.DownStreamCellX,TheChannelSegment.DownStreamCellY);
                    if((DownStream_WaterAvailable > 0) || (UpStream_WaterAvailable > 0)) {
                        TheChannelSegment.CalcSlopes();
                        TheChannelSegment.CalcSubstrateToChannelVelocities(TheSubstrateLayers,SubstrateLayerIndex);
                    }
                }
            }
        }
    }

    public void CalcCellToChannelFlowRates(STLayerSubstrate[] TheSubstrateLayers,int NumSubstrateLayers) throws Exception{
        // Has no water check; it reads the velocities that CalcCellToChannelVelocities stored, so
        // that must run first.
        for(int SubstrateLayerIndex = 0;SubstrateLayerIndex < NumSubstrateLayers;SubstrateLayerIndex++) {
            STLayerSubstrate TheSubstrateLayer = TheSubstrateLayers[SubstrateLayerIndex];
            int SubstrateLayerAccumulationMin = TheSubstrateLayer.GetMinAccumulationForChannel();
            for(int SegmentIndex = 0;SegmentIndex < NumChannelSegments;SegmentIndex++) {
                ChannelSegment TheChannelSegment = TheChannelSegments[SegmentIndex];
                if(TheChannelSegment.Accumulation >= SubstrateLayerAccumulationMin) {
                    double SubstrateLayerThickness = TheChannelSegment.GetMeanSubstrateThickness(TheSubstrateLayer);
                    TheChannelSegment.CalcSubstrateToChannelFlowRates(TheSubstrateLayers,SubstrateLayerIndex,SubstrateLayerThickness);
                }
            }
        }
    }

//THIS SHOULD BE A LAYER
    public void WriteChannelToResults(String MapFolderPath,String FileName) throws Exception {
        // Writes each segment's end coordinates and volume to Temp.js in the folder, then converts
        // that file into FileName as a variable named ChannelSegments. A segment whose conversion
        // throws keeps zeros in all five arrays.
        STStreamFlow TheModel = GetModel();
        STRaster TheElevationRaster = TheModel.GetElevationRaster();
        double[] DownStreamRefXs = new double[NumChannelSegments];
        double[] DownStreamRefYs = new double[NumChannelSegments];
        double[] UpStreamRefXs = new double[NumChannelSegments];
        double[] UpStreamRefYs = new double[NumChannelSegments];
        double[] WaterVolume = new double[NumChannelSegments];
        for(int i = 0;i < NumChannelSegments;i++) {
            try {
                DownStreamRefXs[i] = TheElevationRaster.GetRefXFromPixelX(TheChannelSegments[i].DownStreamCellX);
                DownStreamRefYs[i] = TheElevationRaster.GetRefYFromPixelY(TheChannelSegments[i].DownStreamCellY);
                UpStreamRefXs[i] = TheElevationRaster.GetRefXFromPixelX(TheChannelSegments[i].UpStreamCellX);
                UpStreamRefYs[i] = TheElevationRaster.GetRefYFromPixelY(TheChannelSegments[i].UpStreamCellY);
                WaterVolume[i] = TheChannelSegments[i].GetWaterVolume();
            } catch (Exception e) {
                int j = 12;
            }
        }
        String TempFilePath = STFileUtil.AppendPaths(MapFolderPath,"Temp.js");
        STJSONWriter TheWriter = new STJSONWriter();
        TheWriter.Open(TempFilePath);
        TheWriter.OpenObject();
        TheWriter.Write("DownStreamRefXs", DownStreamRefXs);
        TheWriter.Write("DownStreamRefYs", DownStreamRefYs);
        TheWriter.Write("UpStreamRefXs", UpStreamRefXs);
        TheWriter.Write("UpStreamRefYs", UpStreamRefYs);
        TheWriter.Write("WaterVolume", WaterVolume);
        TheWriter.CloseObject();
        TheWriter.Close();
        String TempPath = STFileUtil.AppendPaths(MapFolderPath,FileName);
        STStreamFlowRun.ConvertJSFileToVariable(TempFilePath,TempPath,"ChannelSegments");
    }

    public void WriteChannelToJSONFile(String MapFolderPath,String FileName) throws Exception {
        // Paths are joined by plain concatenation, so MapFolderPath must end with a separator. Any
        // old temp file is deleted before saving.
        STLayerRegions TheLayer = GetLayer();
        String TempFilePath = MapFolderPath + "Temp.js";
        STFileUtil.DeleteFile(TempFilePath);
        STFileManager.SaveToFile(TempFilePath,TheLayer);
        STStreamFlowRun.ConvertJSFileToVariable(TempFilePath,MapFolderPath + "" + FileName,"ChannelSegments");
    }
  
    public void DrawSegments(STView TheView,Graphics2D TheGraphics,STSpatialDataTypes.SPATIAL_DATA_TYPE TheType,int LayerIndex,int MinAccumulation,boolean ShowVelocityArrows) throws Exception {
        Initialize();
        // The largest volume scales the water colors; gray level = volume / max * 255, so 25 of
        // 100 gives about 64.
        double MaxWater = 0;
        for(int i = 0;i < NumChannelSegments;i++) {
            ChannelSegment TheSegment = TheChannelSegments[i];
            if(TheSegment.GetWaterVolume() > MaxWater) {MaxWater = TheSegment.GetWaterVolume();}
        }
        int PaletteIndex = 0;
//Draw the lines for the channels
        TheGraphics.setStroke(new BasicStroke(2));
        for(int i = 0;i < NumChannelSegments;i++) {
            ChannelSegment TheSegment = TheChannelSegments[i];
            // MinAccumulation -1 draws every segment.
            if(MinAccumulation == -1 || TheSegment.Accumulation >= MinAccumulation) {
                int UpStreamPixelX = TheModel.GetViewXFromCellX(TheView,TheSegment.UpStreamCellX);
                int UpStreamPixelY = TheModel.GetViewYFromCellY(TheView,TheSegment.UpStreamCellY);
                int DownStreamPixelX = TheModel.GetViewXFromCellX(TheView,TheSegment.DownStreamCellX);
                int DownStreamPixelY = TheModel.GetViewYFromCellY(TheView,TheSegment.DownStreamCellY);
//Completely off the view?
                boolean Visible = true;
                double ViewWidthInPixels = TheView.GetWidthInPixels();
                double ViewHeightInPixels = TheView.GetHeightInPixels();
                // A segment is skipped only when both ends lie off the same side of the view.
                if((UpStreamPixelX < 0) && (DownStreamPixelX < 0)) {Visible = false;}
                if((UpStreamPixelX > ViewWidthInPixels) && (DownStreamPixelX > ViewWidthInPixels)) {Visible = false;}
                if((UpStreamPixelY < 0) && (DownStreamPixelY < 0)) {Visible = false;}
                if((UpStreamPixelY > ViewHeightInPixels) && (DownStreamPixelY > ViewHeightInPixels)) {Visible = false;}
                if(Visible) {
                    switch(TheType) {
                        case CHANNEL_WATER_SOURCE:
                            double Water = TheSegment.GetWaterVolume();
                            PaletteIndex = STBase.Round(Water / MaxWater * 255);
                            break;
                        case CHANNEL_SLOPE:
                            PaletteIndex = STBase.Round(TheSegment.Slope / MaxSlope * 255);
                            break;
                        case CHANNEL:
                            PaletteIndex = 255;
                            break;
                        // Other types keep the gray level of the previous drawn segment, which
                        // starts at 0 (black).
                        default:
                            break;
                    }
                    if(PaletteIndex > 255) {PaletteIndex = 255;}
                    if(PaletteIndex < 0) {PaletteIndex = 0;}
                    Color TheColor = new Color(PaletteIndex,PaletteIndex,PaletteIndex);
                    TheGraphics.setColor(TheColor);
                    TheGraphics.drawLine(DownStreamPixelX,DownStreamPixelY,UpStreamPixelX,UpStreamPixelY);
                    if(ShowVelocityArrows) {
                        double CellToCellDeltaX = TheSegment.DownStreamCellX - TheSegment.UpStreamCellX;
                        double CellToCellDeltaY = TheSegment.DownStreamCellY - TheSegment.UpStreamCellY;
                        double ArrowLength = Math.sqrt((CellToCellDeltaX * CellToCellDeltaX) + (CellToCellDeltaY * CellToCellDeltaY));
                        // The angle points from the upstream cell toward the downstream cell in
                        // view terms, with 0 meaning up.
                        double RotationInRadians = Math.atan2(CellToCellDeltaX,-CellToCellDeltaY);
//Channel velocity arrow, a quarter of the way down from the upstream end of the segment.
                        if(TheSegment.ChannelVelocityInMetersPerSecond > 0) {
                            double Value;
                            int ArrowPixelX1 = TheModel.GetViewXFromCellX(TheView,TheSegment.UpStreamCellX + (CellToCellDeltaX / 4));
                            int ArrowPixelY1 = TheModel.GetViewYFromCellY(TheView,TheSegment.UpStreamCellY + (CellToCellDeltaY / 4));
                            if(MaxChannelVelocity != 0) {
                                double TheVelocity = TheSegment.ChannelVelocityInMetersPerSecond;
                                Value = TheVelocity / MaxChannelVelocity;
                                if(Value < 1) {Value = 1;}
                                TheGUIUtil.DrawSmallArrow(TheGraphics,ArrowPixelX1,ArrowPixelY1,RotationInRadians,Value);
                            }
                        }
                        // LayerIndex selects the source row. Side arrows are turned a quarter turn
                        // each way: downstream sides sit three quarters along the segment and
                        // upstream sides one quarter along.
                        if(LayerIndex >= 0 && TheSegment.Velocities != null) {
                            if(MaxSurfaceToChannelVelocities[LayerIndex] != 0) {
                                double Value;
                                Value = TheSegment.Velocities[DOWNSTREAM_LEFT][LayerIndex] / MaxSurfaceToChannelVelocities[LayerIndex];
                                double ArrowRotationInRadians = RotationInRadians + Math.PI / 2;
                                DrawSurfaceToChannelArrow(TheModel,TheView,TheSegment,CellToCellDeltaX,CellToCellDeltaY,Value,ArrowLength,ArrowRotationInRadians,0.75);
                                Value = TheSegment.Velocities[DOWNSTREAM_RIGHT][LayerIndex] / MaxSurfaceToChannelVelocities[LayerIndex];
                                ArrowRotationInRadians = RotationInRadians - (Math.PI / 2);
                                DrawSurfaceToChannelArrow(TheModel,TheView,TheSegment,CellToCellDeltaX,CellToCellDeltaY,Value,ArrowLength,ArrowRotationInRadians,0.75);
                                Value = TheSegment.Velocities[UPSTREAM_LEFT][LayerIndex] / MaxSurfaceToChannelVelocities[LayerIndex];
                                ArrowRotationInRadians = RotationInRadians + (Math.PI / 2);
                                DrawSurfaceToChannelArrow(TheModel,TheView,TheSegment,CellToCellDeltaX,CellToCellDeltaY,Value,ArrowLength,ArrowRotationInRadians,0.25);
                                Value = TheSegment.Velocities[UPSTREAM_RIGHT][LayerIndex] / MaxSurfaceToChannelVelocities[LayerIndex];
                                ArrowRotationInRadians = RotationInRadians - (Math.PI / 2);
                                DrawSurfaceToChannelArrow(TheModel,TheView,TheSegment,CellToCellDeltaX,CellToCellDeltaY,Value,ArrowLength,ArrowRotationInRadians,0.25);
                            }
                        }
                    }
                    // Circles mark each upstream end, and for segment 0 also its downstream end,
                    // the confluence cell.
                    if(ShowVelocityArrows) {
                    if(i == 0) {
                        TheGraphics.drawOval(DownStreamPixelX - 3,DownStreamPixelY - 3,6,6);
                    }
                    TheGraphics.drawOval(UpStreamPixelX - 3,UpStreamPixelY - 3,6,6);
                    }
                }
            }
        }
    }

    /**
     * Shifts the arrow sideways by a sixth of the segment's length in cells; a diagonal segment of
     * 1.414 cells gives an offset of about 0.236. A negative value turns the arrow around. Arrows
     * are drawn only within 5 pixels of the view.
     */
    private void DrawSurfaceToChannelArrow(STStreamFlow TheModel,STView TheView,ChannelSegment TheSegment,double CellToCellDeltaX,double CellToCellDeltaY,double Value,double ArrowLength,double ArrowRotationInRadians,double DistanceLongSegment) throws Exception {
        if(Value != 0) {
            double ViewPixelWidth = TheView.GetWidthInPixels();
            double ViewPixelHeight = TheView.GetHeightInPixels();
            Graphics2D TheGraphics = TheView.GetGraphics();
            double OffsetX = Math.sin(ArrowRotationInRadians) * ArrowLength / 6;
            double OffsetY = Math.cos(ArrowRotationInRadians) * ArrowLength / 6;
            double DeltaX = (CellToCellDeltaX * DistanceLongSegment) - OffsetX;
            double DeltaY = (CellToCellDeltaY * DistanceLongSegment) + OffsetY;
            int ArrowPixelX1 = TheModel.GetViewXFromCellX(TheView,TheSegment.UpStreamCellX + DeltaX);
            int ArrowPixelY1 = TheModel.GetViewYFromCellY(TheView,TheSegment.UpStreamCellY + DeltaY);
            if(Value < 0) {ArrowRotationInRadians = ArrowRotationInRadians - Math.PI;}
            if(Value < 1) {Value = 1;}
            if(ArrowPixelX1 >= -5 && ArrowPixelX1 <= (ViewPixelWidth + 5) && ArrowPixelY1 >= -5 && ArrowPixelY1 <= (ViewPixelHeight + 5)) {
                TheGUIUtil.DrawSmallArrow(TheGraphics,ArrowPixelX1,ArrowPixelY1,ArrowRotationInRadians,Value);
            }        
        }
    }

    /**
     * Walks downstream from the segment that starts at the cell, following
     * TheUpstreamSegmentIndexGrid at each downstream cell until no segment starts there. It
     * returns the volumes in walk order, or null if no segment starts at the cell.
     */
    public double[] GetChannelSegmentsWaterVolumeFromStartCell(int CellX,int CellY) throws Exception {
        Initialize();
        int SegmentIndex = TheUpstreamSegmentIndexGrid[CellY][CellX];
        double[] TheValues = new double[NumChannelSegments];
        int NumValues = 0;
        while(SegmentIndex >= 0) {
            ChannelSegment TheSegment = TheChannelSegments[SegmentIndex];
            TheValues[NumValues] = TheSegment.GetWaterVolume();
            NumValues++;
            CellX = TheSegment.DownStreamCellX;
            CellY = TheSegment.DownStreamCellY;
            SegmentIndex = TheUpstreamSegmentIndexGrid[CellY][CellX];
        }
        double[] Result = null;
        if(NumValues > 0) {
            Result = new double[NumValues];
            for(int i = 0;i < NumValues;i++) {
                Result[i] = TheValues[i];
            }
        }
        return Result;
    }

    /**
     * For one source row, sums the upstream-edge rates of the segment starting at the cell and the
     * downstream-edge rates of neighboring segments ending at the cell. Pour point segments ending
     * at the cell are added afterwards. The neighbor search runs only if a segment starts at the
     * cell.
     */
    public double GetWaterMovingBetweenCellsAndChannel(int CellX,int CellY,int LayerIndex) throws Exception {
        Initialize();
        double TotalWaterVolume = 0;
        int SegmentIndex = TheUpstreamSegmentIndexGrid[CellY][CellX];
        if(SegmentIndex >= 0) {
            ChannelSegment TheSegment = TheChannelSegments[SegmentIndex];
            TotalWaterVolume += TheSegment.FlowRates[UPSTREAM_RIGHT][LayerIndex];
            TotalWaterVolume += TheSegment.FlowRates[UPSTREAM_LEFT][LayerIndex];
            byte[][] TheWatershedMask = TheModel.GetWatershedMask();
            int NumXCells = TheWatershedMask[0].length;
            int NumYCells = TheWatershedMask.length;
            for(int Direction = 0;Direction < 8;Direction++) {
                int XOffset = STFlowDirection.DirectionXs[Direction];
                int YOffset = STFlowDirection.DirectionYs[Direction];
                int NewX = CellX + XOffset;
                int NewY = CellY + YOffset;
                if(NewX >= 0 && NewX < NumXCells && NewY >= 0 && NewY < NumYCells) {
                    if(TheWatershedMask[NewY][NewX] != 0) {
                        SegmentIndex = TheUpstreamSegmentIndexGrid[NewY][NewX];
                        if(SegmentIndex >= 0) {
                            TheSegment = TheChannelSegments[SegmentIndex];
                            if((TheSegment.DownStreamCellX == CellX) && (TheSegment.DownStreamCellY == CellY)) {
                                TotalWaterVolume += TheSegment.FlowRates[DOWNSTREAM_RIGHT][LayerIndex];
                                TotalWaterVolume += TheSegment.FlowRates[DOWNSTREAM_LEFT][LayerIndex];
                            }
                        }
                    }
                }
            }
        }
        for(int i = 0;i < NumSegmentsFlowingIntoPourPoint;i++) {
            SegmentIndex = SegmentsFlowingIntoPourPoint[i];
            ChannelSegment TheSegment = TheChannelSegments[SegmentIndex];
            if((TheSegment.DownStreamCellX == CellX) && (TheSegment.DownStreamCellY == CellY)) {
                TotalWaterVolume += TheSegment.FlowRates[DOWNSTREAM_RIGHT][LayerIndex];
                TotalWaterVolume += TheSegment.FlowRates[DOWNSTREAM_LEFT][LayerIndex];
            }
        }
        return TotalWaterVolume;
    }

    public void UpdateWaterMovingBetweenCellsAndChannel(int CellX,int CellY,int LayerIndex,double FractionMoving) throws Exception {
        // A fraction above 1 throws, and exactly 1 changes nothing. A fraction of 0.5 halves each
        // matching rate.
        if(FractionMoving > 1) {
            throw new Exception("Fractionving should not exceed 1.0");
        }
        double DebugNewFlowRates = 0;
        if(FractionMoving < 1.0) {
            // Scales the same edges that GetWaterMovingBetweenCellsAndChannel sums, but checks
            // segment 0 in place of the pour point list.
            int SegmentIndex = TheUpstreamSegmentIndexGrid[CellY][CellX];
            if(SegmentIndex >= 0) {
                ChannelSegment TheSegment = TheChannelSegments[SegmentIndex];
                TheSegment.FlowRates[UPSTREAM_RIGHT][LayerIndex] = TheSegment.FlowRates[UPSTREAM_RIGHT][LayerIndex] * FractionMoving;
                TheSegment.FlowRates[UPSTREAM_LEFT][LayerIndex] = TheSegment.FlowRates[UPSTREAM_LEFT][LayerIndex] * FractionMoving;
                DebugNewFlowRates += TheSegment.FlowRates[UPSTREAM_RIGHT][LayerIndex];
                DebugNewFlowRates += TheSegment.FlowRates[UPSTREAM_LEFT][LayerIndex];
                byte[][] TheWatershedMask = TheModel.GetWatershedMask();
                int NumXCells = TheWatershedMask[0].length;
                int NumYCells = TheWatershedMask.length;
                for(int Direction = 0;Direction < 8;Direction++) {
                    int XOffset = STFlowDirection.DirectionXs[Direction];
                    int YOffset = STFlowDirection.DirectionYs[Direction];
                    int NewX = CellX + XOffset;
                    int NewY = CellY + YOffset;
                    if(NewX >= 0 && NewX < NumXCells && NewY >= 0 && NewY < NumYCells) {
                        if(TheWatershedMask[NewY][NewX] != 0) {
                            SegmentIndex = TheUpstreamSegmentIndexGrid[NewY][NewX];
                            if(SegmentIndex >= 0) {
                                TheSegment = TheChannelSegments[SegmentIndex];
                                if((TheSegment.DownStreamCellX == CellX) && (TheSegment.DownStreamCellY == CellY)) {
                                    TheSegment.FlowRates[DOWNSTREAM_RIGHT][LayerIndex] = TheSegment.FlowRates[DOWNSTREAM_RIGHT][LayerIndex] * FractionMoving;
                                    TheSegment.FlowRates[DOWNSTREAM_LEFT][LayerIndex] = TheSegment.FlowRates[DOWNSTREAM_LEFT][LayerIndex] * FractionMoving;
                                    DebugNewFlowRates += TheSegment.FlowRates[DOWNSTREAM_RIGHT][LayerIndex];
                                    DebugNewFlowRates += TheSegment.FlowRates[DOWNSTREAM_LEFT][LayerIndex];
                                }
                            }

                        }
                    }
                }
            }
            // Segment 0 is scaled whenever its downstream end is this cell, even if no segment
            // starts at the cell.
            ChannelSegment TheSegment = TheChannelSegments[0];
            if((TheSegment.DownStreamCellX == CellX) && (TheSegment.DownStreamCellY == CellY)) {
                TheSegment.FlowRates[DOWNSTREAM_RIGHT][LayerIndex] = TheSegment.FlowRates[DOWNSTREAM_RIGHT][LayerIndex] * FractionMoving;
                TheSegment.FlowRates[DOWNSTREAM_LEFT][LayerIndex] = TheSegment.FlowRates[DOWNSTREAM_LEFT][LayerIndex] * FractionMoving;
                DebugNewFlowRates += TheSegment.FlowRates[DOWNSTREAM_RIGHT][LayerIndex];
                DebugNewFlowRates += TheSegment.FlowRates[DOWNSTREAM_LEFT][LayerIndex];
            }
        }
    }

    public void UpdateInputsAndOutputs(int[][][] NumCellInputs,int[][][] NumCellOutputs,int[] NumSegmentInputs,int[] NumSegmentOutputs) throws Exception {
        // Counts links for every segment and for layer rows 0 up to NumCellInputs.length - 1,
        // which must not exceed the segment's source rows. A positive channel flow adds an output
        // to the segment and an input to the segment that starts at its downstream cell.
        Initialize();
        int NumLayers = NumCellInputs.length;
        for(int SegmentIndex = 0; SegmentIndex < NumChannelSegments;SegmentIndex++) {
            ChannelSegment TheSegment = TheChannelSegments[SegmentIndex];
            for(int LayerIndex = 0;LayerIndex < NumLayers;LayerIndex++) {
                double FlowRate = TheSegment.FlowRates[UPSTREAM_RIGHT][LayerIndex];
                UpdateInputsAndOutputs(NumCellInputs,NumCellOutputs,NumSegmentInputs,NumSegmentOutputs,TheSegment.UpStreamCellX,TheSegment.UpStreamCellY,LayerIndex,SegmentIndex,FlowRate);
                FlowRate = TheSegment.FlowRates[UPSTREAM_LEFT][LayerIndex];
                UpdateInputsAndOutputs(NumCellInputs,NumCellOutputs,NumSegmentInputs,NumSegmentOutputs,TheSegment.UpStreamCellX,TheSegment.UpStreamCellY,LayerIndex,SegmentIndex,FlowRate);
                FlowRate = TheSegment.FlowRates[DOWNSTREAM_RIGHT][LayerIndex];
                UpdateInputsAndOutputs(NumCellInputs,NumCellOutputs,NumSegmentInputs,NumSegmentOutputs,TheSegment.DownStreamCellX,TheSegment.DownStreamCellY,LayerIndex,SegmentIndex,FlowRate);
                FlowRate = TheSegment.FlowRates[DOWNSTREAM_LEFT][LayerIndex];
                UpdateInputsAndOutputs(NumCellInputs,NumCellOutputs,NumSegmentInputs,NumSegmentOutputs,TheSegment.DownStreamCellX,TheSegment.DownStreamCellY,LayerIndex,SegmentIndex,FlowRate);
            }
            if(TheSegment.ChannelFlowRateInMetersCubedPerCycle > 0) {
                NumSegmentOutputs[SegmentIndex]++;
                int DestinSegmentIndex = TheUpstreamSegmentIndexGrid[TheSegment.DownStreamCellY][TheSegment.DownStreamCellX];
                NumSegmentInputs[DestinSegmentIndex]++;
            }
        }
    }

//This does not change the layer FlowRate, but changes the values in the Vectors matrix.
    public void MoveWaterFromCellsIntoASegment(STVectors TheVectors,int SegmentIndex) throws Exception {
        // For each source row, sums each end's two edge rates, changes that cell's water in the
        // vectors by the negative sum, and credits the segment in that source slot. Each edge with
        // a positive rate removes one pending output from the cell.
        Initialize();
        ChannelSegment TheSegment = TheChannelSegments[SegmentIndex];
        for(int CellZIndex = 0;CellZIndex < TheModel.GetNumSoilLayers() + 1;CellZIndex++) {
          double LeftFlowRate = TheSegment.FlowRates[UPSTREAM_LEFT][CellZIndex];
          double RightFlowRate = TheSegment.FlowRates[UPSTREAM_RIGHT][CellZIndex];
          double FlowRate = LeftFlowRate + RightFlowRate;
          int CellXIndex = TheSegment.UpStreamCellX;
          int CellYIndex = TheSegment.UpStreamCellY;
          if(FlowRate != 0) {
              double WaterMoved = FlowRate;
                TheVectors.ChangeWaterInCell(CellXIndex,CellYIndex,CellZIndex,MOVE_TYPE.TO_CHANNEL,- WaterMoved);
                if(LeftFlowRate > 0) {
                  TheVectors.DecrementCellOutputs(CellXIndex,CellYIndex,CellZIndex);
                }
                if(RightFlowRate > 0) {
                  TheVectors.DecrementCellOutputs(CellXIndex,CellYIndex,CellZIndex);
                }
                AddWaterToChannelSegment(TheSegment,WaterMoved,CellZIndex,null);
          }

          LeftFlowRate = TheSegment.FlowRates[DOWNSTREAM_LEFT][CellZIndex];
          RightFlowRate = TheSegment.FlowRates[DOWNSTREAM_RIGHT][CellZIndex];
          FlowRate = LeftFlowRate + RightFlowRate;
          CellXIndex = TheSegment.DownStreamCellX;
          CellYIndex = TheSegment.DownStreamCellY;
          if(FlowRate != 0) {
              double WaterMoved = FlowRate;
              TheVectors.ChangeWaterInCell(CellXIndex,CellYIndex,CellZIndex,MOVE_TYPE.TO_CHANNEL,- WaterMoved);
              if(LeftFlowRate > 0) {
                TheVectors.DecrementCellOutputs(CellXIndex,CellYIndex,CellZIndex);
              }
              if(RightFlowRate > 0) {
                TheVectors.DecrementCellOutputs(CellXIndex,CellYIndex,CellZIndex);
              }
              AddWaterToChannelSegment(TheSegment,WaterMoved,CellZIndex,null);
          }
        }
    }
    
    public double[][] GetEmptyGrid() throws Exception {
        // Zeros sized like the elevation grid.
        Initialize();
        double[][] TheGrid = new double[TheElevationGrid.length][TheElevationGrid[0].length];
        return TheGrid;
    }
    
    public double[][] GetChannelGrid() throws Exception {
        // Marks 1 at each segment's downstream cell. An upstream end is marked only if it is also
        // another segment's downstream end. Writes that throw are skipped.
        Initialize();
        double[][] TheGrid = new double[TheElevationGrid.length][TheElevationGrid[0].length];
        for(int i = 0;i < NumChannelSegments;i++) {
            try {
                TheGrid[TheChannelSegments[i].DownStreamCellY][TheChannelSegments[i].DownStreamCellX] = 1;
            } catch (Exception e) {
                int j = 12;
            }
        }
        return TheGrid;
    }
    
    public double[][] GetSlopeGrid() throws Exception {
        // Puts each segment's slope at its downstream cell; where several segments share that
        // cell, the higher index wins.
        Initialize();
        double[][] TheGrid = new double[TheElevationGrid.length][TheElevationGrid[0].length];
        for(int i = 0;i < NumChannelSegments;i++) {
            TheGrid[TheChannelSegments[i].DownStreamCellY][TheChannelSegments[i].DownStreamCellX] = TheChannelSegments[i].Slope;
        }
        return TheGrid;
    }

    public void WriteChannelToImage(String FolderPath,String FileName,STColorRamp TheColorRamp) throws Exception {
        // The image is written from GetChannelGrid through the model, using the given color ramp.
        STRaster TheElevationRaster = TheModel.GetElevationRaster();
        STRaster TheRaster = new STRaster();
        TheRaster.CopyPropertiesButNotData(TheElevationRaster);
        TheRaster.SetDataType(STRaster.DATA_TYPE.FLOAT64);
        TheRaster.Allocate();
        double[][] TheGrid = GetChannelGrid();
        TheModel.WriteGridToRasterFile(TheGrid,FolderPath,FileName,TheColorRamp);
    }

  //<editor-fold desc="GetLayer">
  //This creates a temporary layer of type LayerRegions used just to save the channel data. it also contains a painter that colors by water volume.
  public STLayerRegions GetLayer() throws Exception {
    // Builds a line layer with one two-point line per segment, from upstream to downstream in
    // reference coordinates, plus attributes. WPerM is volume per length, so 60 m³ over 30 m is 2.
    STLayerRegions TheLayer = new STLayerRegions();
    //Create a table.
    STTable TheTable = new STTable();
    TheLayer.SetTable(TheTable);
    //Add custom columns.
    int WaterColumnIndex = TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.DOUBLE,"WaterVol");
    int WidthColumnIndex = TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.DOUBLE,"Width");
    int AccumulationColumnIndex = TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.DOUBLE,"Accum");
    int LengthColumnIndex = TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.DOUBLE,"Length");
    int SlopeColumnIndex = TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.DOUBLE,"Slope");
    int WaterPerMeterColumnIndex = TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.DOUBLE,"WPerM");
    int SegmentIndex = TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.INTEGER,"SegIndex");
    //The regions expect reference X and Y values to draw themselves.
    STRaster TheElevationRaster = TheModel.GetElevationRaster();
    for(int i = 0;i < NumChannelSegments;i++) {
      ChannelSegment TheSegment = TheChannelSegments[i];
      int CellX1 = TheSegment.UpStreamCellX;
      int CellY1 = TheSegment.UpStreamCellY;
      int CellX2 = TheSegment.DownStreamCellX;
      int CellY2 = TheSegment.DownStreamCellY;
      double[] RefXs = new double[2];
      double[] RefYs = new double[2];
      RefXs[0] = TheElevationRaster.GetRefXFromPixelX(CellX1);
      RefYs[0] = TheElevationRaster.GetRefYFromPixelY(CellY1);
      RefXs[1] = TheElevationRaster.GetRefXFromPixelX(CellX2);
      RefYs[1] = TheElevationRaster.GetRefYFromPixelY(CellY2);
      int Index = TheLayer.InsertRow(-1);
      STRegion TheRegion = TheLayer.GetRegion(Index);
      TheRegion.SetType(STRegion.TYPE.LINESTRINGS);
      TheRegion.SetRegion(new double[][]{RefXs,RefYs},2);
//Set the attribute values for each region.
      TheTable.SetCell(Index,WaterColumnIndex,TheSegment.GetWaterVolume());
      TheTable.SetCell(Index,WidthColumnIndex,TheSegment.Width);
      TheTable.SetCell(Index,AccumulationColumnIndex,TheSegment.Accumulation);
      TheTable.SetCell(Index,LengthColumnIndex,TheSegment.Length);
      TheTable.SetCell(Index,SlopeColumnIndex,TheSegment.Slope);
      TheTable.SetCell(Index,WaterPerMeterColumnIndex,TheSegment.GetWaterVolume() / TheSegment.Length);
      TheTable.SetCell(Index,SegmentIndex,i);
    }
    //This can be used to calculate the painter range min and max values.
    STColumn TheColumn = TheTable.GetColumn(0);
    double[] MinMax = TheColumn.GetMinMax();
    // The ramp is loaded once and kept in the field for later calls.
    if(TheColorRamp == null) {TheColorRamp = STColorRamp.GetStandardColorRamp(ColorRampFileName);}
    //Use a painter that is based on column data values.
    STPainterRange ThePainter = new STPainterRange();
    ThePainter.SetColorRamp(TheColorRamp);
    ThePainter.SetSizeMin(1);
    ThePainter.SetSizeMax(5);
    if(MinMax != null) {ThePainter.SetMinValue(MinMax[0]);ThePainter.SetMaxValue(MinMax[1]);}
    ThePainter.SetValueColumnIndex(0);
    // Existing content is cleared so the range painter is the layer's only content.
    TheLayer.RemoveAllContent();
    TheLayer.InsertContentAtEnd(ThePainter);
    return TheLayer;
  }
  //</editor-fold>

    @Override
    public void SaveToScene(STScene TheScene,boolean Saturation) throws Exception {
        // Builds a new layer each time and places it first in the scene.
        STLayerRegions TheLayer = GetLayer();
        TheScene.InsertContentAtStart(TheLayer);
    }

    public void SetManningNForChannel(double New) {
        ManningNForChannel = New;
    }

    public double GetManningNForChannel() {
        return ManningNForChannel;
    }
    
    /**
     * Returns the stored array itself, so a caller's changes affect the layer's results; it is
     * null before SetupForRun.
     */
    public double[] GetModeledDischargesCMS() {
        return ModeledDischargesCMS;
    }
    
    public double[] GetPourPointWaterCMS() {
        return PourPointWaterCMS;
    }
    
    public double[] GetConfluenceWaterCMS() {
        return ConfluenceWaterCMS;
    }

    /**
     * Indexed [source][input row], with source 0 as surface water.
     */
    public double[][] GetModeledWaterAtGageBySource(){
        return GageWaterVolumeBySource;
    }
    
    public double GetInitialTotalWaterVolume() {
        return InitialTotalWaterVolume;
    }

    //Returns the segment index for the segment starting at the cell of interest.
    public int GetSegmentIndexThatFlowsOutOfCell(int CellX,int CellY) throws Exception {
        // Throws when the network has not been built; otherwise returns -1 for cells where no
        // segment starts.
        int SegmentIndex = -1;
        if(TheUpstreamSegmentIndexGrid == null) {
            throw new Exception("Sorry, the stream network has not been created yet");
        }
        SegmentIndex = TheUpstreamSegmentIndexGrid[CellY][CellX];
        return SegmentIndex;
    }

    public int[] GetSegmentDownStreamCell(int SegmentIndex) throws Exception {
        int[] Result = null;
        if(TheUpstreamSegmentIndexGrid == null) {
            throw new Exception("Sorry, the stream network has not been created yet");
        }
        // Returns {x, y} of the segment's downstream cell.
        ChannelSegment TheSegment = TheChannelSegments[SegmentIndex];
        Result = new int[] {TheSegment.DownStreamCellX,TheSegment.DownStreamCellY};
        return Result;
    }

    public void AddWaterToChannelSegment(int ChannelSegmentIndex,double TotalWaterMoving,int Index,double[] WaterVolumes) throws Exception {
        // Index form of AddWaterToChannelSegment, for callers that hold segment indexes, such as
        // those given by GetSegmentIndexThatFlowsOutOfCell.
        AddWaterToChannelSegment(TheChannelSegments[ChannelSegmentIndex],TotalWaterMoving,Index,WaterVolumes);
    }

    public double GetChannelProperty(int CellX,int CellY,STSpatialDataTypes.SPATIAL_DATA_TYPE TheType) {
        // Returns -1 when no segment starts at the cell or the type is not a channel type. CHANNEL
        // gives 1, and the other two give the volume or slope of the segment starting there.
        double Result = -1;
        int ChannelSegmentIndex = TheUpstreamSegmentIndexGrid[CellY][CellX];
        if(ChannelSegmentIndex >= 0) {
            ChannelSegment TheChannelSegment = TheChannelSegments[ChannelSegmentIndex];
            switch(TheType) {
                case CHANNEL:
                    Result = 1;
                    break;
                case CHANNEL_WATER_SOURCE:
                  Result = TheChannelSegment.GetWaterVolume();
                  break;
                case CHANNEL_SLOPE:
                  Result = TheChannelSegment.Slope;
                  break;
                default:
                    break;
            }
        }
        return Result;
    }

    /**
     * Run total moved by MoveWaterIntoConfluence since the last SetupForRun.
     */
    public double GetTotalWaterToConfluence() {
        return TotalWaterToConfluence;
    }
    
    /**
     * Count of built segments, including segment 0 at the confluence.
     */
    public int GetNumSegments() {
        return NumChannelSegments;
    }

}
