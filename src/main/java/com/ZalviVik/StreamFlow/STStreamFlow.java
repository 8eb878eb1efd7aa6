/*
 * Runs a grid-based watershed water model. From an elevation raster and a pour-point layer it
 * derives flow directions, accumulation, slope and a watershed mask, and orders the watershed's
 * cells from the pour point upstream. It then moves water among a cover (canopy) layer, a surface
 * layer, a channel layer and a stack of substrate layers. SetupForRun builds the shared state
 * every later step reads: the mask and its inclusive XStart..XEnd, YStart..YEnd box,
 * UpStreamXs/UpStreamYs, the slope grids and SecondsPerCycle; so it must run before
 * SetupForInputRow, the Apply* steps, FinishedInputRow, FinishRun or SaveToScene. Per-cell physics
 * such as transpiration, infiltration and substrate flow come from Calc* methods that throw here,
 * so a subclass has to supply them. Settings arrive through the Substrate tab panel and
 * WriteProperties/ReadProperties JSON; results leave as JSON, scene layers and, optionally,
 * per-row PNG maps reprojected to Web Mercator.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReader;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STRasterStats;
import com.ZalviVik.RasterExtension.STCartoMixer;
import com.ZalviVik.RasterTransform.STCalculator;
import com.ZalviVik.RasterTransform.STClassifier;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.RasterTransform.STRasterToPolygon;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.SRS.STGCS;
import com.ZalviVik.SRS.STProjector;
import com.ZalviVik.SRS.STProjectorManager;
import com.ZalviVik.SRS.STProjectorWebMercator;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Scene.STScenes;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STButtonControl;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Water.STAccumulate;
import com.ZalviVik.Water.STFindStreamNetwork;
import com.ZalviVik.Water.STFlowDirection;
import com.ZalviVik.Water.STWatershedRaster;

import java.awt.event.ActionEvent;
import java.io.File;

/**
 * The layer objects are built with this instance as their owner, and the public getters below hand
 * back the live grid arrays held in the fields, so a change a layer makes through a returned grid
 * is seen by every other reader.
 */
@STScriptingClass
public class STStreamFlow extends STProcess {

    /**
     * Choices for where substrate parameters come from; toString returns the display label, so a
     * combo box built from values() shows the label text, and UpdateParameterControlEnables
     * switches on the selected constant.
     */
    public static enum SUBSTRATE_PARAMETER_SOURCE {
        TYPE("Specified Type"),
        SUBSTRATE_TYPE_ID_FILE_PATH("Substrate Type ID File Path"),
        SUBSTRATE_PARAMETER_RASTERS("Substrate Parameter Rasters");

        private String Name = "";

        SUBSTRATE_PARAMETER_SOURCE(String NewName){
            Name = NewName;
        }

        @Override
        public String toString(){
            return Name;
        }
    }

    /**
     * Choices for the layer-count and current-layer combo boxes. An entry's ordinal plus one
     * equals its label, so a combo index maps to a layer count by adding one; with eight entries
     * the panel can show at most eight layers, although the layer array holds MAX_SOIL_LAYERS.
     */
    public static enum NUM_SOIL_LAYER {
        ONE("1"),
        TWO("2"),
        THREE("3"),
        FOUR("4"),
        FIVE("5"),
        SIX("6"),
        SEVEN("7"),
        EIGHT("8");

        private String Name = "";

        NUM_SOIL_LAYER(String NewName){
            Name = NewName;
        }

        @Override
        public String toString(){
            return Name;
        }
    }

    /**
     * Allowed data types handed to TheRun.GetMatchingInputRaster: directions as UINT8, elevation
     * as FLOAT64, accumulation as INT32.
     */
    private static final STRaster.DATA_TYPE[] Direction_DataTypes = new STRaster.DATA_TYPE[] { STRaster.DATA_TYPE.UINT8 };
    private static final STRaster.DATA_TYPE[] DEM_DataTypes = new STRaster.DATA_TYPE[] { STRaster.DATA_TYPE.FLOAT64 };
    private static final STRaster.DATA_TYPE[] Accumulation_DataTypes = new STRaster.DATA_TYPE[] { STRaster.DATA_TYPE.INT32 };
    /**
     * Fixed length of TheSubstrateLayers. Every slot is filled by Initialize and ReadProperties,
     * but only the first NumSubstrateLayers layers are stepped, saved, totalled or written out.
     */
    private static final int MAX_SOIL_LAYERS = 25;
    /**
     * Standard color ramp loaded through STColorRamp.GetStandardColorRamp when FinishedInputRow
     * writes PNG maps.
     */
    private final String ColorRampFileName = "Red_Yellow_Blue2.js";

    /**
     * Settings tab for substrate layers. As an inner class it reads and writes the outer model's
     * fields directly. One set of text and browse controls is shared by every layer, so before
     * another layer is shown the values of the layer on display must be written back to its slot;
     * LastSubstrateLayerIndex records which slot that is.
     */
    private class SoilSettingPanel extends STControlPanel {
        private STComboBoxControl SubstrateKEquationControl = null;
        private STCheckBoxControl UseKMaxForTopSubstrateLayerControl = null;
        private STComboBoxControl SubtrateParameterMethodControl = null;
        private STTextFieldControl DepthFactor1Control = null;
        private STTextFieldControl DepthFactor2Control = null;
        private STComboBoxControl NumSubstrateLayersControl = null;
        private STCheckBoxControl UseSubstratePropertyGridsControl = null;
        private STComboBoxControl CurrentSubstrateLayerControl = null;
        private STTextFieldControl MinAccumulationForChannelControl1 = null;
        private STTextFieldControl OverallThicknessControl1 = null;
        private STTextFieldControl StartingSaturationControl1 = null;
        private STComboBoxControl SubstrateTypeControl = null;
        private STBrowseControl SubstrateTypeFilePathControl = null;
        private STTextFieldControl ProportionRockControl = null;
        private STBrowseControl ProportionRockFilePathControl = null;
        private STBrowseControl ThicknessFilePathControl = null;
        private int LastSubstrateLayerIndex = -1; // Last Soil or substrate layer that was displayed in the setting grid (-1 Means NONE)

        /**
         * Loads the selected layer's values into the shared controls; a null slot leaves the
         * controls holding whatever they showed before.
         */
        private void SetSubstrateTypeSettingsToUI() throws Exception {
            int CurrentLayer = CurrentSubstrateLayerControl.GetSelectedIndex();
            STLayerSubstrate TheLayer = TheSubstrateLayers[CurrentLayer];
            if (TheLayer != null) {
                OverallThicknessControl1.SetDouble(TheSubstrateLayers[CurrentLayer].GetOverallThickness());
                MinAccumulationForChannelControl1.SetDouble(TheSubstrateLayers[CurrentLayer].GetMinAccumulationForChannel());
                StartingSaturationControl1.SetDouble(TheSubstrateLayers[CurrentLayer].GetStartingSaturationPercent());
                SubstrateTypeControl.SetSelectedItem(TheSubstrateLayers[CurrentLayer].GetOverallSoilType());
                SubstrateTypeFilePathControl.SetText(TheSubstrateLayers[CurrentLayer].GetSoilTypeFilePath());
                ProportionRockControl.SetDouble(TheSubstrateLayers[CurrentLayer].GetOverallFragmentRockProportion());
                ProportionRockFilePathControl.SetText(TheSubstrateLayers[CurrentLayer].GetFragmentRockProportionFilePath());
                ThicknessFilePathControl.SetText(TheSubstrateLayers[CurrentLayer].GetThicknessFilePath());
            }
        }

        /**
         * Writes the shared controls into one layer slot; -1 means the slot currently selected in
         * the layer combo. The combo listeners pass LastSubstrateLayerIndex instead, because when
         * they fire the combo already shows the new choice, and reading its selection would copy
         * the old layer's values into the newly chosen slot. The slot must be non-null.
         */
        private void GetSubstrateTypeSettingsFromUI(int CurrentLayer) throws Exception {
            if (CurrentLayer == -1) {
                CurrentLayer = CurrentSubstrateLayerControl.GetSelectedIndex();
            }
            TheSubstrateLayers[CurrentLayer].SetOverallThickness(OverallThicknessControl1.GetDouble());
            // The channel threshold is read as an int, matching the integer cell counts in
            // AccumulationGrid that it is compared with.
            TheSubstrateLayers[CurrentLayer].SetMinAccumulationForChannel(MinAccumulationForChannelControl1.GetInt());
            TheSubstrateLayers[CurrentLayer].SetStartingSaturationPercent(StartingSaturationControl1.GetDouble());
            TheSubstrateLayers[CurrentLayer].SetOverallSoilType((STSoilType)SubstrateTypeControl.GetSelectedItem());
            TheSubstrateLayers[CurrentLayer].SetOverallSoilType((STSoilType)SubstrateTypeControl.GetSelectedItem());
            TheSubstrateLayers[CurrentLayer].SetSubstrateTypeFilePath(SubstrateTypeFilePathControl.GetText());
            TheSubstrateLayers[CurrentLayer].SetOverallFragmentRockProportion(ProportionRockControl.GetDouble());
            TheSubstrateLayers[CurrentLayer].SetFragmentRockProportionFilePath(ProportionRockFilePathControl.GetText());
            TheSubstrateLayers[CurrentLayer].SetThicknessFilePath(ThicknessFilePathControl.GetText());
        }

        /**
         * Enables the type combo only for TYPE and the type-ID path only for
         * SUBSTRATE_TYPE_ID_FILE_PATH; SUBSTRATE_PARAMETER_RASTERS disables both. The
         * rock-proportion and thickness controls are not touched here.
         */
        private void UpdateParameterControlEnables() {
            switch ((SUBSTRATE_PARAMETER_SOURCE) SubtrateParameterMethodControl.GetSelectedItem()) {
                case TYPE:
                    SubstrateTypeControl.setEnabled(true);
                    SubstrateTypeFilePathControl.setEnabled(false);
                    break;
                case SUBSTRATE_TYPE_ID_FILE_PATH:
                    SubstrateTypeControl.setEnabled(false);
                    SubstrateTypeFilePathControl.setEnabled(true);
                    break;
                case SUBSTRATE_PARAMETER_RASTERS:
                    SubstrateTypeControl.setEnabled(false);
                    SubstrateTypeFilePathControl.setEnabled(false);
                    break;
            }
        }

        /**
         * Builds the panel's controls in display order. Initialize runs first so the input grids
         * and every layer slot exist before the controls read layer 0's values. The last steps fix
         * the initial enable states from the saved parameter source and lay the controls out.
         */
        @Override
        public void SetSettingsToUI() throws Exception {
            Initialize();
            // The panel casts the model to STSAL for the K-equation settings, so it can only be
            // opened on an STSAL instance; any other model raises a ClassCastException here.
            STSAL TheSAL = (STSAL)STStreamFlow.this;

            UseKMaxForTopSubstrateLayerControl = AddCheckBoxControl("Use K Max For Top Substrate Layer", TheSAL.GetUseKMaxForTopSoilLayer());
            STSAL.SOIL_K_EQUATION TheSoilKEquation = TheSAL.GetSubstrateKEquation();
            SubstrateKEquationControl = AddComboBoxControl("K Equation:", STSAL.SOIL_K_EQUATION.values(), TheSoilKEquation);

            SubtrateParameterMethodControl = AddComboBoxControl("Parameter Source:", SUBSTRATE_PARAMETER_SOURCE.values(), SubstrateParameterSource);
            SubtrateParameterMethodControl.AddActionListener(new STActionListener() {
                @Override
                public void ActionPerformed(ActionEvent evt) throws Exception {
                    UpdateParameterControlEnables();
                }
            });

            DepthFactor1Control = AddTextFieldControl("Factor 1:",DepthFactor1);
            DepthFactor2Control = AddTextFieldControl("Factor 2:",DepthFactor2);

            // NumSubstrateLayers must lie between 1 and 8 here, because it indexes the eight-entry
            // NUM_SOIL_LAYER table; for example, 4 preselects the entry labelled 4.
            NumSubstrateLayersControl = AddComboBoxControl("Number of Subsratate Layers:", NUM_SOIL_LAYER.values(), NUM_SOIL_LAYER.values()[NumSubstrateLayers - 1]);
            // On a new layer count, saves the layer on display, returns the layer combo to the
            // first layer, and fills any null slot among the active layers with
            // SetupSubstrateLayer defaults so later loops over NumSubstrateLayers find objects.
            NumSubstrateLayersControl.AddActionListener(new STActionListener() {
                @Override
                public void ActionPerformed(ActionEvent evt) throws Exception {
                    GetSubstrateTypeSettingsFromUI(LastSubstrateLayerIndex);
                    CurrentSubstrateLayerControl.SetSelectedIndex(0);
                    // Combo index plus one gives the count: index 3 means 4 layers.
                    NumSubstrateLayers = NumSubstrateLayersControl.GetSelectedIndex() + 1;
                    for (int i1 = 0; i1 < NumSubstrateLayers; i1 += 1) {
                        if (TheSubstrateLayers[i1] == null) {
                            SetupSubstrateLayer(i1);
                        }
                    }
                }
            });

            // Substrate Params
            AddValueControl("Layer Settings:", "");

            // The first layer is shown initially, so LastSubstrateLayerIndex must start at 0 for
            // the first switch to save into the right slot.
            int CurrentLayer = 0;
            LastSubstrateLayerIndex = CurrentLayer;
            CurrentSubstrateLayerControl = AddComboBoxControl("Subsratate Layer:", NUM_SOIL_LAYER.values(), NUM_SOIL_LAYER.values()[CurrentLayer]);
            // Order matters on a layer switch: save the previous layer, then record the new index,
            // then load the new layer. Reversing the first two would overwrite the new layer with
            // the old values.
            CurrentSubstrateLayerControl.AddActionListener(new STActionListener() {
                @Override
                public void ActionPerformed(ActionEvent evt) throws Exception {
                    GetSubstrateTypeSettingsFromUI(LastSubstrateLayerIndex);
                    LastSubstrateLayerIndex = CurrentSubstrateLayerControl.GetSelectedIndex();
                    NumSubstrateLayers = NumSubstrateLayersControl.GetSelectedIndex() + 1;
                    SetSubstrateTypeSettingsToUI();
                }
            });
            OverallThicknessControl1 = AddTextFieldControl("Thickness:",TheSubstrateLayers[CurrentLayer].GetOverallThickness());
            MinAccumulationForChannelControl1 = AddTextFieldControl("Minimum Accumulation For Channel:",TheSubstrateLayers[CurrentLayer].GetMinAccumulationForChannel());
            StartingSaturationControl1 = AddTextFieldControl("Starting Saturation:",TheSubstrateLayers[CurrentLayer].GetStartingSaturationPercent());

			// The by-ID soil-type array can have null gaps, so it is counted and packed into a
			// gap-free array for the combo; for example, [null, A, null, B] becomes [A, B].
			STSoilTypes TheSoilTypes = STApp.GetProject().GetSoilTypes();
			STSoilType[] SoilTypesByIDArray = TheSoilTypes.GetSoilTypesByIDArray();
			int Num = GetNumNonNullEntries(SoilTypesByIDArray);
			STSoilType[] SoilTypeIndexArray = new STSoilType[Num];
			CompressArray(SoilTypesByIDArray, SoilTypeIndexArray);

            SubstrateTypeControl = AddComboBoxControl("Substrate Type:",SoilTypeIndexArray,TheSubstrateLayers[CurrentLayer].GetOverallSoilType());
            SubstrateTypeFilePathControl = AddBrowseControl("Substrate Type ID File:",TheSubstrateLayers[CurrentLayer].GetSoilTypeFilePath(),STIO.MODE.LOAD);
            // A non-empty type-ID file path disables the single-type combo and an empty one
            // re-enables it, so only one of the two sources is editable at a time.
            SubstrateTypeFilePathControl.AddActionListener(new STActionListener() {
                @Override
                public void ActionPerformed(ActionEvent evt) throws Exception {
                    if (!SubstrateTypeFilePathControl.GetText().equals("")){
                        SubstrateTypeControl.setEnabled(false);
                    }else{
                        SubstrateTypeControl.setEnabled(true);
                    }
                }
            });
            ProportionRockControl = AddTextFieldControl("Proportion Rock:",TheSubstrateLayers[CurrentLayer].GetOverallFragmentRockProportion());
            ProportionRockFilePathControl = AddBrowseControl("Proportion Rock File Path:",TheSubstrateLayers[CurrentLayer].GetFragmentRockProportionFilePath(),STIO.MODE.LOAD);

            // Fills each layer's channel threshold from the fitted law Depth = a * Accum^b,
            // inverted as Accum = (Depth / a)^(1 / b), where Depth is the cumulative depth to the
            // bottom of each layer. With a = 0.5 and b = 0.5 and layers 1 m thick: Depth 1 gives
            // (1 / 0.5)^2 = 4, and Depth 2 gives 16.
            STButtonControl ComputeMinimumAccumulationButton = AddButtonControl("Compute Minimum Accumulation from Attributes");
            ComputeMinimumAccumulationButton.AddActionListener(new STActionListener() {
                @Override
                public void ActionPerformed(ActionEvent evt) throws Exception {
                    double[] Result = FindCoefficientsForChannelDimensions("Depth");
                    double a = Result[0];
                    double b = Result[1];
                    int CurrentSoilIndex = CurrentSubstrateLayerControl.GetSelectedIndex();
                    double Depth = 0;
                    // Runs over all MAX_SOIL_LAYERS, not only the active NumSubstrateLayers, so
                    // every slot in TheSubstrateLayers must be non-null here; Initialize and
                    // ReadProperties fill all of them.
                    for (int i = 0; i < MAX_SOIL_LAYERS; i++) {
                        // Adds this layer's thickness before solving, so a layer's threshold uses
                        // the depth of its bottom, not its top.
                        Depth += TheSubstrateLayers[i].GetOverallThickness();
                        double Accum = Math.pow(Depth / a, 1.0 / b);
                        // The layer stores the rounded value, while the control is given the
                        // unrounded Accum for the layer on display.
                        TheSubstrateLayers[i].SetMinAccumulationForChannel(STBase.Round(Accum));
                        if (i == CurrentSoilIndex) {
                            MinAccumulationForChannelControl1.SetDouble(Accum);
                        }
                    }
                }
            });

            ThicknessFilePathControl = AddBrowseControl("Thickness File Path:",TheSubstrateLayers[CurrentLayer].GetThicknessFilePath(),STIO.MODE.LOAD);

            // Matches the enable states to the saved source at start-up, since the source listener
            // only fires on later changes.
            UpdateParameterControlEnables();
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception {
            Initialize();
            // K Equations
            STSAL.SOIL_K_EQUATION TheSoilKEquation = (STSAL.SOIL_K_EQUATION)SubstrateKEquationControl.GetSelectedItem();
            STSAL TheSAL = (STSAL)STStreamFlow.this;
            TheSAL.SetSubstrateKEquation(TheSoilKEquation);
            TheSAL.SetUseKMaxForTopSubstrateLayer(UseKMaxForTopSubstrateLayerControl.GetSelected());
            SubstrateParameterSource = (SUBSTRATE_PARAMETER_SOURCE) SubtrateParameterMethodControl.GetSelectedItem();
            DepthFactor1 = DepthFactor1Control.GetDouble();
            DepthFactor2 = DepthFactor2Control.GetDouble();
            NumSubstrateLayers = NumSubstrateLayersControl.GetSelectedIndex() + 1;
            GetSubstrateTypeSettingsFromUI(-1);

            // Clear grids, resetting them to match input or default settings
            for (int i1 = 0; i1 < NumSubstrateLayers; i1 += 1) {
                STLayerSubstrate[] TheLayers = GetSoilLayers();
                TheLayers[i1].ResetGrids();
            }
        }
    }

    /**
     * Counts non-null entries; an empty array gives 0. Used to size the target array passed to
     * CompressArray.
     */
    protected static int GetNumNonNullEntries(STContent[] TheArray) {
        int NumCoverTypes = 0;
        for (int i = 0; i < TheArray.length; i++) {
            if (TheArray[i] != null) {
                NumCoverTypes++;
            }
        }
        return NumCoverTypes;
    }

    /**
     * Copies non-null entries into NewArray in their original order and returns how many were
     * copied. NewArray must have room for at least that many, which GetNumNonNullEntries provides.
     */
    protected static int CompressArray(STContent[] TheArray, STContent[] NewArray) {
        int Num = 0;
        for (int i = 0; i < TheArray.length; i++) {
            if (TheArray[i] != null) {
                NewArray[Num++] = TheArray[i];
            }
        }
        return Num;
    }

    /**
     * Fits a power law Depth = a * Accum^b through two points: the attribute value and the flow
     * accumulation at the pour-point feature and at the head-water feature. Returns {a, b}.
     * Example: depths 4 and 1 at accumulations 400 and 25 give b = ln(4) / ln(16) = 0.5 and a = 4
     * / 400^0.5 = 0.2.
     */
    protected double[] FindCoefficientsForChannelDimensions(String AttributeName) throws Exception {
        double[] Result = null;
        
        STLayerRaster TheElevationLayer = (STLayerRaster)TheRun.GetInput(0);
        STLayerPoint PourPointLayer = (STLayerPoint)TheRun.GetInput(1);
        // Makes sure AccumulationRaster exists; after the first call this does nothing, because
        // SetupFromInputLayers is guarded by TheElevationRaster.
        SetupFromInputLayers(TheElevationLayer,PourPointLayer);

        STTable TheAttributes = PourPointLayer.GetTable();
        int ColumnIndex = TheAttributes.GetColumnIndexByName(AttributeName);
        // A column index of -1 means the column was not found, and the fit cannot go ahead without
        // it.
        if (ColumnIndex == -1) {
            throw new Exception("Sorry, the attributes need to contain a '" + AttributeName + "' column to compute minimum accumulations");
        }

        STColumn TheColumn = TheAttributes.GetColumn(ColumnIndex);
        double[] Depths = TheColumn.GetDoubleArray();
        double Depth1 = -1;
        double Depth2 = -1;
        double[] Coordinate1 = null;
        double[] Coordinate2 = null;
        // Any failure to fetch either feature's point, for example an index beyond the feature
        // count, is turned into a message naming both settings.
        try {
            Coordinate1 = PourPointLayer.GetPoint(PourPointFeatureIndex);
            Coordinate2 = PourPointLayer.GetPoint(HeadWaterFeatureIndex);
        } catch (Exception E) {
            throw new Exception("Sorry, you'll need to set the Pour Point and the Head Water Point to a value point in the Pour Point Dataset to compute the width factors.");
        }

        // The column array is indexed by the same feature indexes as the points, so table rows
        // must line up with point features.
        Depth1 = Depths[PourPointFeatureIndex];
        Depth2 = Depths[HeadWaterFeatureIndex];
        // Negative depths are rejected before they reach the logarithm of their ratio below.
        if ((Depth1 < 0) || (Depth2 < 0)) {
            throw new Exception("Sorry, the 'Depth' attribute needs to contain at least 2 Depths that are greater than zero.");
        }

        // Accumulation is sampled at the features' reference coordinates, not at the rounded
        // pour-point cell used elsewhere.
        double Accum1 = AccumulationRaster.GetSampleByRef(Coordinate1[0], Coordinate1[1], 0, -1);
        double Accum2 = AccumulationRaster.GetSampleByRef(Coordinate2[0], Coordinate2[1], 0, -1);

        // y = a*x^b, so log(y) = log(a) + b*log(x)
        // b = log(y1/y2) / log(x1/x2)
        // a = y1/(x1^b)
        double b = Math.log(Depth1 / Depth2) / Math.log(Accum1 / Accum2);
        double a = Depth1 / Math.pow(Accum1, b);
        Result = new double[]{a, b};
        return Result;
    }
    
    /**
     * Fixed projections: inputs are treated as UTM zone 10 north on WGS 84 and map output goes to
     * Web Mercator. The two single projectors handle the bounds point pair in FinishRun, and the
     * manager handles rasters and polygon layers.
     */
    private final STSRS SRSUTMZone10North;
    private final STSRS SRSWebMercator;
    private final STProjector TheUTMProjector;
    private final STProjector TheWebMercatorProjector;
    private STProjectorManager TheProjectionManager = null;

    /**
     * Per-input-row minimum and maximum of each layer's grid, taken before the 0..255 stretch.
     * They are filled by FinishedInputRow only when OutputMapImages is set, and written to
     * MapInfo.js by FinishRun.
     */
    private double[] CoverLayerMins;
    private double[] CoverLayerMaxs;
    private double[] SurfaceLayerMins;
    private double[] SurfaceLayerMaxs;
    private double[][] SoilLayerMins;
    private double[][] SoilLayerMaxs;

    /**
     * Only persisted by WriteProperties and ReadProperties in this class.
     */
    private double MaxSurfaceEvaporation = 0;

    private STLayerRegions TheStreamLayer = null;
    private STLayerRegions WatershedPolygonLayer = null;
    /**
     * All grids are indexed [y][x] and share the elevation raster's width and height.
     */
    private STRaster TheElevationRaster;
    protected double[][] ElevationGrid;
    private STRaster TheDirectionRaster;
    private byte[][] DirectionGrid;
    /**
     * Non-zero marks a cell inside the delineated watershed. Every per-cell loop tests it before
     * touching a cell, and it is also attached as the mask of the accumulation, slope, elevation
     * and hillshade rasters.
     */
    private byte[][] TheWatershedMask;
    private STRaster AccumulationRaster;
    private int[][] AccumulationGrid;

    private STRaster HillshadeRaster;
    private byte[][] HillshadeGrid;

    private final STStreamFlowRun TheRun;
    protected STScene TheScene;

    /**
     * Grid size and cell width come from the elevation raster in SetupFromInputLayers; CellArea is
     * PixelRefWidth squared, e.g. 100 for 10-unit cells.
     */
    private int WidthInPixels;
    private int HeightInPixels;
	private double PixelRefWidth;
    private double CellArea;
    private long NumWatershedPixels = 0;
    private double WatershedArea = 0;
    /**
     * Inclusive bounding box of the watershed mask, set in SetupForRun; per-cell loops run from
     * Start to End with <=, which bounds their work to this box.
     */
    private int XStart = 0;
    private int YStart = 0;
    private int XEnd = 0;
    private int YEnd = 0;
    private STVectors TheVectors = null;

	/**
	 * Seconds of simulated time per cycle; see SetupForRun for how it is derived.
	 */
	private double SecondsPerCycle;

    /**
     * Watershed cells in the order FindFlowOrder found them, beginning at the pour point; each
     * cell comes after the cell it drains into. Only the first NumCellsGoingUpStream entries are
     * valid. StatusPixels marks visited cells with -127 and exists only while the order is being
     * built.
     */
    private int[] UpStreamXs;
    private int[] UpStreamYs;
    private int NumCellsGoingUpStream = 0;
    private byte[][] StatusPixels;

    /**
     * Slope of each cell toward its downstream neighbour, both as drop over PixelRefWidth and in
     * radians; cells with no direction, and lake cells that flow uphill, keep 0.
     */
    private double[][] SlopeRadiansGrid;
    private double[][] SlopeProportionGrid;
    private STRaster SlopeRaster;

    /**
     * Water stores of the model. TheSubstrateLayers has MAX_SOIL_LAYERS slots, of which the first
     * NumSubstrateLayers are active.
     */
    private STLayerCover TheCoverLayer;
    protected STLayerSurface TheSurfaceLayer = null;
    protected STLayerChannelFlow TheChannelLayer = null;
    protected STLayerSubstrate[] TheSubstrateLayers = null;

    /**
     * Per-layer lateral inflow into the pour-point cell. The cycle array is recreated each input
     * row, and its totals are copied into the per-row arrays when the row finishes.
     */
    private double[] ModeledSoilWaterFlowPerCycleAtPourPoint;
    private double[][] ModeledSoilWaterFlowPerInputRowAtPourPointArray;

    /**
     * Sum over active substrate layers of the water held in the pour-point cell at the end of each
     * input row.
     */
    private double[] SubstrateWaterVolumeAtPourPoint;

    // These are the settings available to the user
    protected double ChezyCoefficient = 540000;
    /**
     * Defaults used until ReadProperties or the settings panel replace them. The three feature
     * indexes select points in the pour-point layer, and pour-point and observed-discharge indexes
     * beyond the feature count fall back to 0 in SetupFromInputLayers.
     */
    private SUBSTRATE_PARAMETER_SOURCE SubstrateParameterSource = SUBSTRATE_PARAMETER_SOURCE.TYPE;
    private int NumSubstrateLayers = 4;
    private int PourPointFeatureIndex = 0;
    private int ObservedDischargeFeatureIndex = 0;
    private int HeadWaterFeatureIndex = 1;
    private String ModificationsFilePath = null;
    private String DiversionsFilePath = null;
    private boolean OutputMapImages = false;
    private double DepthFactor1 = 40;
    private double DepthFactor2 = 2;
/**
 * Pixel cells derived from the pour-point features. The confluence cell is the neighbour the pour
 * point drains into and stays at -1 until SetupFromInputLayers has run.
 */
private int PourPointCellX = 0;
private int PourPointCellY = 0;
private int ConfluenceCellX = -1;
private int ConfluenceCellY = -1;
private int ObservedDischargeCellX = 1;
private int ObservedDischargeCellY = 1;
    /**
     * Present only when a modifications or diversions file path was set at SetupForRun; otherwise
     * null, and every use checks for null.
     */
    private STModifications TheModifications = null;
    private STDiversions TheDiversions = null;

    /**
     * Persisted with the project settings; this class itself only reads and writes the array
     * through JSON.
     */
    private double[] SoilDownwardFlowFactors = new double[]
    {
        0.25, 0.25,0.25, 0.25,0.125, 0.0625,0.03125
    };

    /**
     * Persisted with the project settings in the same way as the downward factors.
     */
    private double[] SoilLateralFlowFactors = new double[]
    {
        0.025,0.0125,0.00625,0.003125
    };

    /**
     * Total precipitation added during the current run. SetupForRun resets it, ApplyUniformPrecip
     * adds to it, and GetWaterBalance uses it as the only input term.
     */
    private double TotalPercipAdded = 0;

    protected double GetDepthFactor1() {
        return DepthFactor1;
    }

    protected double GetDepthFactor2() {
        return DepthFactor2;
    }

    protected void SetDepthFactors(double NewDepthFactor1, double NewDepthFactor2) {
        DepthFactor1 = NewDepthFactor1;
        DepthFactor2 = NewDepthFactor2;
    }

    /**
     * Reads a JSON file whose first node holds "BottomDepths", one cumulative depth per layer, and
     * turns them into layer thicknesses plus per-layer raster paths in the file's folder. Depths
     * [0.1, 0.3, 1.0] give three layers of thickness 0.1, 0.2 and 0.7 and paths such as
     * SoilLayer_SoilType1.tif. A null or empty path leaves the layers unchanged; any failure is
     * rethrown with the path in the message.
     */
    public void SetupSubstrateLayerFromSubstrateLayerInfoFilePath() throws Exception {
        String SoilLayerInfoFilePath = TheRun.GetSoilLayerInfoFilePath();
        if ((SoilLayerInfoFilePath != null) && (SoilLayerInfoFilePath.equals("") == false)) {
            try {
                STJSONReader TheJSONReader = new STJSONReader();
                TheJSONReader.Read(SoilLayerInfoFilePath);
                STJSONReaderNode TheNode = TheJSONReader.GetFirstNode();
                double[] BottomDepths = null;
                BottomDepths = TheNode.Get("BottomDepths", BottomDepths);
                // The depth count becomes the layer count and indexes TheSubstrateLayers, so more
                // than MAX_SOIL_LAYERS depths end in the rethrown read error.
                NumSubstrateLayers = BottomDepths.length;

                // Backslashes are turned into slashes so lastIndexOf("/") finds the folder on
                // Windows-style paths too; a path with no slash makes substring fail and is
                // reported through the same catch.
                SoilLayerInfoFilePath = SoilLayerInfoFilePath.replaceAll("\\\\", "/");
                int Index = SoilLayerInfoFilePath.lastIndexOf("/");
                String FolderPath = SoilLayerInfoFilePath.substring(0, Index);

                String TempPath;
                for (int i = 0; i < NumSubstrateLayers; i++) {
                    if (TheSubstrateLayers[i] == null) {
                        SetupSubstrateLayer(i);
                    }

                    double Thickness = BottomDepths[i];
                    if (i > 0) {
                        Thickness = (BottomDepths[i] - BottomDepths[i-1]);
                    }
                    TheSubstrateLayers[i].SetOverallThickness(Thickness);

                    TempPath = STFileUtil.AppendPaths(FolderPath, "SoilLayer_FragmentRockProportion" + (i+1) + ".tif");
                    TheSubstrateLayers[i].SetFragmentRockProportionFilePath(TempPath);
                    TempPath = STFileUtil.AppendPaths(FolderPath, "SoilLayer_SoilType" + (i+1) + ".tif");
                    TheSubstrateLayers[i].SetSubstrateTypeFilePath(TempPath);
                }
            } catch (Exception E) {
                throw new Exception("Sorry, there was a problem reading the soil layer info path: " + SoilLayerInfoFilePath);
            }
        }

    }

    /**
     * Creates a default layer whose channel threshold grows with depth: 10 for layer 0, 20 for
     * layer 1, 40 for layer 3.
     */
    private void SetupSubstrateLayer(int LayerIndex) throws Exception {
        TheSubstrateLayers[LayerIndex] = new STLayerSubstrate(this,LayerIndex);
        TheSubstrateLayers[LayerIndex].SetMinAccumulationForChannel(10 + (LayerIndex * 10));
    }

    /**
     * Creates only the parts that are still null, so repeated calls from the panel, settings
     * dialog and SetupForRun keep existing objects and settings. Run input 0 must be the elevation
     * raster layer and input 1 the pour-point layer. New substrate slots get defaults first, and
     * then the soil-layer info file, if one is set, overrides thickness and paths.
     */
    private void Initialize() throws Exception {
        STLayerRaster TheElevationLayer = (STLayerRaster) TheRun.GetInput(0);
        STLayerPoint PourPointLayer = (STLayerPoint) TheRun.GetInput(1);
        SetupFromInputLayers(TheElevationLayer, PourPointLayer);
        if (TheCoverLayer == null) {
            TheCoverLayer = new STLayerCover(this);
        }
        if (TheSurfaceLayer == null) {
            TheSurfaceLayer = new STLayerSurface(this);
        }
        if (TheChannelLayer == null) {
            TheChannelLayer = new STLayerChannelFlow(this);
        }
        if (TheSubstrateLayers == null) {
            TheSubstrateLayers = new STLayerSubstrate[MAX_SOIL_LAYERS];
            for (int i = 0; i < MAX_SOIL_LAYERS; i++) {
                SetupSubstrateLayer(i);
            }
            SetupSubstrateLayerFromSubstrateLayerInfoFilePath();            
        }
        if (TheVectors == null) {
            TheVectors = new STVectors(this);
        }
    }

	/**
	 * Drops the layer objects and vectors so the next Initialize recreates them with defaults. The
	 * input-derived rasters stay, so SetupFromInputLayers still does nothing afterwards.
	 */
	public void Reset() {
		TheCoverLayer = null;
		TheSurfaceLayer = null;
		TheChannelLayer = null;
		TheSubstrateLayers = null;
        TheVectors = null;
	}
    /**
     * Returns the {x, y} cell that a cell drains into, using codes 1 to 8 clockwise from
     * north-east; any other code, such as 0 for a cell with no outflow, gives null.
     */
    protected int[] GetCellInDirection(int x, int y) throws Exception {
        int[] Result = null;

        int DestinX = x;
        int DestinY = y;
        boolean DirectionFound = true;
        byte Direction = DirectionGrid[y][x];
        switch (Direction) {
            case 1: { // north-east
                DestinX = x + 1;
                DestinY = y - 1;
                break;
            }
            case 2: { // east
                DestinX = x + 1;
                break;
            }
            case 3: { // south-east
                DestinX = x + 1;
                DestinY = y + 1;
                break;
            }
            case 4: { // south
                DestinY = y + 1;
                break;
            }
            case 5: { // south-west
                DestinX = x - 1;
                DestinY = y + 1;
                break;
            }
            case 6: { // west
                DestinX = x - 1;
                break;
            }
            case 7: { // north-west
                DestinX = x - 1;
                DestinY = y - 1;
                break;
            }
            case 8: { // north
                DestinY = y - 1;
                break;
            }
            default: {
                DirectionFound = false;
                break;
            }
        }

        if (DirectionFound) {
            Result = new int[]{DestinX, DestinY};
            if ((DestinX == x) && (DestinY == y)) {
                throw new Exception("DestinX=x and DestinY=y");
            }
        }

        return Result;
    }

    /**
     * Wraps a grid in a FLOAT64 raster with the direction raster's georeferencing. The grid and
     * the watershed mask are cloned, so writing or projecting the raster never alters a layer's
     * live grid. A null grid gives null.
     */
    protected STRaster GetRasterWithGrid(double[][] TheMatrix) throws Exception {
        STRaster Temp = null;

        if (TheMatrix != null) {
            double[][] MatrixClone = STGridUtil.CloneGrid(TheMatrix);
            Temp = new STRaster();
            Temp.CopyPropertiesButNotData(TheDirectionRaster);
            Temp.SetDataType(STRaster.DATA_TYPE.FLOAT64);
            Temp.Allocate();
            Temp.SetMatrixOfDoubles(MatrixClone);
            byte[][] MaskClone = STGridUtil.CloneGrid(TheWatershedMask);
            Temp.SetMaskMatrix(MaskClone);
        }

        return Temp;
    }

    /**
     * Returns a zero-filled grid of the model's size, indexed [y][x].
     */
    protected double[][] SetupMatrixOfDoubles() throws Exception {
        double[][] TheMatrix = new double[HeightInPixels][WidthInPixels];
        return TheMatrix;
    }

    /**
     * Computes each cell's slope toward its downstream neighbour. A drop of 5 over a PixelRefWidth
     * of 10 gives proportion 0.5 and atan2(5, 10) = 0.4636 radians. A cell lower than its
     * downstream neighbour is allowed only for a lake cell, which keeps slope 0; anywhere else it
     * aborts setup. Needs ElevationGrid, DirectionGrid and TheSurfaceLayer, so it runs after
     * Initialize.
     */
    private void SetupSlopeRaster(STRaster TheDirectionRaster) throws Exception {
        SlopeRaster = new STRaster();
        SlopeRaster.CopyPropertiesButNotData(TheDirectionRaster);
        SlopeRaster.SetDataType(STRaster.DATA_TYPE.FLOAT64);
        SlopeRaster.Allocate();
        SlopeRadiansGrid = SlopeRaster.GetMatrixOfDoubles();

        STRaster Temp = new STRaster();
        Temp.CopyPropertiesButNotData(TheDirectionRaster);
        Temp.SetDataType(STRaster.DATA_TYPE.FLOAT64);
        Temp.Allocate();
        SlopeProportionGrid = Temp.GetMatrixOfDoubles();

        for (int y = 0; y < HeightInPixels; y++) {
            for (int x = 0; x < WidthInPixels; x++) {
                int[] Result = GetCellInDirection(x, y);
                if (Result != null) {
                    int DestinX = Result[0];
                    int DestinY = Result[1];

                    double SourceElevation = ElevationGrid[y][x];
                    double DestinElevation = ElevationGrid[DestinY][DestinX];
                    double DeltaHeight = SourceElevation - DestinElevation;
                    if (DeltaHeight < 0) {
                        if (TheSurfaceLayer.IsLakeCell(x,y) == false) {
                            throw new Exception("Source height below destination");
                        }
                    } else {
                        SlopeProportionGrid[y][x] = DeltaHeight / PixelRefWidth;

                        double SlopeRadians = Math.atan2(DeltaHeight, PixelRefWidth);
                        // With a drop of zero or more and a positive width, atan2 stays within
                        // 0..pi/2, so this check guards the grid's range.
                        if ((SlopeRadians < 0) || (SlopeRadians > Math.PI / 2)) {
                            throw new Exception("Sorry,the slope has to be between 0 and 1");
                        }
                        SlopeRadiansGrid[y][x] = SlopeRadians;
                    }
                }
            }
        }
    }

    /**
     * Walks upstream from the given cell and appends every cell it reaches to
     * UpStreamXs/UpStreamYs. A neighbour counts as upstream when it is inside the mask, not yet
     * visited, and its direction code points back at the current cell. A single upstream neighbour
     * is followed in the loop; at a junction each branch is handled by a recursive call; with none
     * the reach ends. Each appended cell's downstream cell was appended before it.
     */
    private void FindFlowOrder(int MaxX, int MaxY) throws Exception {
        StatusPixels[MaxY][MaxX] = -127;
        UpStreamXs[NumCellsGoingUpStream] = MaxX;
        UpStreamYs[NumCellsGoingUpStream] = MaxY;
        NumCellsGoingUpStream++;

        int[] NewMaxXs = new int[8];
        int[] NewMaxYs = new int[8];
        int[] NewMaxValues = new int[8];
        int NumPossibleReaches = 1;

        // The loop keeps stepping while there is exactly one upstream neighbour, so recursion
        // depth grows only with nested junctions, not with reach length.
        while (NumPossibleReaches == 1) {
            NumPossibleReaches = 0;
            for (int DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++) {
                int x = MaxX + STFlowDirection.DirectionXs[DirectionIndex];
                int y = MaxY + STFlowDirection.DirectionYs[DirectionIndex];

                if ((y >= 0) && (y < HeightInPixels) && (x >= 0) && (x < WidthInPixels)) {
                    if (TheWatershedMask[y][x] != 0) {
                        byte OppsiteDirection = STFlowDirection.OppositeDirections[DirectionIndex];
                        // Visited cells are skipped through StatusPixels, so each cell is appended
                        // at most once.
                        if ((StatusPixels[y][x] == 0) && (DirectionGrid[y][x] == OppsiteDirection)) {
                            int Temp = AccumulationGrid[y][x];
                            NewMaxValues[NumPossibleReaches] = Temp;
                            NewMaxXs[NumPossibleReaches] = x;
                            NewMaxYs[NumPossibleReaches] = y;
                            NumPossibleReaches++;
                        }
                    }
                }
            }

            if (NumPossibleReaches == 1) {
                MaxX = NewMaxXs[0];
                MaxY = NewMaxYs[0];
                StatusPixels[MaxY][MaxX] = -127;
                UpStreamXs[NumCellsGoingUpStream] = MaxX;
                UpStreamYs[NumCellsGoingUpStream] = MaxY;
                NumCellsGoingUpStream++;
            }
        }

        // At a junction all branches are collected before any is walked, so each branch starts
        // from the junction cell's neighbour.
        if (NumPossibleReaches > 1) {
            for (int i = 0; i < NumPossibleReaches; i++) {
                MaxX = NewMaxXs[i];
                MaxY = NewMaxYs[i];
                FindFlowOrder(MaxX, MaxY);
            }
            NumPossibleReaches = 0;
        }
    }


    /**
     * Throws if any cell in the upstream order lies outside the watershed mask.
     */
    private void TestFlowOrder() throws Exception {
        double[][] TheMatrix = new double[HeightInPixels][WidthInPixels];

        for (int UpStreamIndex = 0; UpStreamIndex < NumCellsGoingUpStream; UpStreamIndex++) {
            int DestinX = UpStreamXs[UpStreamIndex];
            int DestinY = UpStreamYs[UpStreamIndex];
            if (TheWatershedMask[DestinY][DestinX] == 0) {
                throw new Exception("Sorry, the up stream coordinate should always be within the valid watershed area");
            }
            TheMatrix[DestinY][DestinX] = 1.0;
        }
    }


    /**
     * Saves the settings under an "STStreamFlow" object and the layers as nested objects. Only
     * active substrate layers are written, as "TheSoilLayer_0" upward. Key names such as
     * "NumSoilLayers" and "OuputMapImages" must stay exactly equal to those ReadProperties looks
     * up.
     */
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STStreamFlow");
        TheWriter.Write("MaxSurfaceEvaporation", MaxSurfaceEvaporation);
        TheWriter.Write("SoilDownwardFlowFactors", SoilDownwardFlowFactors);
        TheWriter.Write("SoilLateralFlowFactors", SoilLateralFlowFactors);
        TheWriter.Write("ChezyCoefficient", ChezyCoefficient);
        TheWriter.Write("SubstrateParameterSource", SubstrateParameterSource);
        TheWriter.Write("NumSoilLayers", NumSubstrateLayers);
        TheWriter.Write("ModificationsFilePath", ModificationsFilePath);
        TheWriter.Write("DiversionsFilePath", DiversionsFilePath);
        TheWriter.Write("OuputMapImages", OutputMapImages);
        TheWriter.Write("DepthFactor1", DepthFactor1);
        TheWriter.Write("DepthFactor2", DepthFactor2);
        TheWriter.Write("PourPointFeatureIndex", PourPointFeatureIndex);
        TheWriter.Write("ObservedDischargeFeatureIndex", ObservedDischargeFeatureIndex);
        TheWriter.Write("HeadWaterFeatureIndex", HeadWaterFeatureIndex);

        if (TheCoverLayer != null) {
            TheWriter.OpenObject("TheCoverLayer");
            TheCoverLayer.WriteProperties(TheWriter);
            TheWriter.CloseObject();
        }
        if (TheSurfaceLayer != null) {
            TheWriter.OpenObject("TheSurfaceLayer");
            TheSurfaceLayer.WriteProperties(TheWriter);
            TheWriter.CloseObject();
        }
        if (TheChannelLayer != null) {
            TheWriter.OpenObject("TheChannelLayer");
            TheChannelLayer.WriteProperties(TheWriter);
            TheWriter.CloseObject();
        }
        if (TheSubstrateLayers != null) {
            for (int i = 0; i < NumSubstrateLayers; i++) {
                TheWriter.OpenObject("TheSoilLayer_" + i);
                TheSubstrateLayers[i].WriteProperties(TheWriter);
                TheWriter.CloseObject();
            }
        }
        TheWriter.CloseObject();
    }

    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STStreamFlow");
        if (MyNode != null) {
            MaxSurfaceEvaporation = MyNode.Get("MaxSurfaceEvaporation", MaxSurfaceEvaporation);
            SoilDownwardFlowFactors = MyNode.Get("SoilDownwardFlowFactors", SoilDownwardFlowFactors);
            SoilLateralFlowFactors = MyNode.Get("SoilLateralFlowFactors", SoilLateralFlowFactors);
            ChezyCoefficient = MyNode.Get("ChezyCoefficient", ChezyCoefficient);
            SubstrateParameterSource = (SUBSTRATE_PARAMETER_SOURCE)MyNode.Get("SubstrateParameterSource", SubstrateParameterSource);
            NumSubstrateLayers = MyNode.Get("NumSoilLayers", NumSubstrateLayers);
            ModificationsFilePath = MyNode.Get("ModificationsFilePath", ModificationsFilePath);
            DiversionsFilePath = MyNode.Get("DiversionsFilePath", DiversionsFilePath);
            OutputMapImages = MyNode.Get("OuputMapImages", OutputMapImages);
            DepthFactor1 = MyNode.Get("DepthFactor1", DepthFactor1);
            DepthFactor2 = MyNode.Get("DepthFactor2", DepthFactor2);
            PourPointFeatureIndex = MyNode.Get("PourPointFeatureIndex", PourPointFeatureIndex);
            ObservedDischargeFeatureIndex = MyNode.Get("ObservedDischargeFeatureIndex", ObservedDischargeFeatureIndex);
            HeadWaterFeatureIndex = MyNode.Get("HeadWaterFeatureIndex", HeadWaterFeatureIndex);

            STJSONReaderNode TheChildNode;
            TheChildNode = MyNode.GetChildNode("TheCoverLayer");
            if (TheChildNode != null) {
                TheCoverLayer = new STLayerCover(this);
                TheCoverLayer.ReadProperties(TheChildNode);
            }
            TheChildNode = MyNode.GetChildNode("TheSurfaceLayer");
            if (TheChildNode != null) {
                TheSurfaceLayer = new STLayerSurface(this);
                TheSurfaceLayer.ReadProperties(TheChildNode);
            }
            TheChildNode = MyNode.GetChildNode("TheChannelLayer");
            if (TheChildNode != null) {
                TheChannelLayer = new STLayerChannelFlow(this);
                TheChannelLayer.ReadProperties(TheChildNode);
            }
            // Replaces any layers that already exist, including the defaults set up by Initialize.
            // All MAX_SOIL_LAYERS entries are created, as Initialize does; only saved layers read
            // stored settings.
            TheSubstrateLayers = new STLayerSubstrate[MAX_SOIL_LAYERS];
            for (int i = 0; i < MAX_SOIL_LAYERS; i++) {
                TheSubstrateLayers[i] = new STLayerSubstrate(this, i);
                TheChildNode = MyNode.GetChildNode("TheSoilLayer_" + i);
                if (TheChildNode != null) {
                    TheSubstrateLayers[i].ReadProperties(TheChildNode);
                }
            }
        }
    }

    /**
     * Sums the thicknesses of the layers above and half of this layer at the cell. With
     * thicknesses 0.2, 0.3 and 0.5, layer 2 gives 0.2 + 0.3 + 0.25 = 0.75.
     */
    protected double GetDepthToCenterOfSoilLayerInMeters(int SoilLayerIndex, int x, int y) {
        double DepthToCenter = 0;
        for (int i = 0; i < SoilLayerIndex; i++) {
            DepthToCenter += TheSubstrateLayers[i].GetThickness(x,y);
        }

        DepthToCenter += TheSubstrateLayers[SoilLayerIndex].GetThickness(x,y) / 2.0;
        return DepthToCenter;
    }

    /**
     * Stops at the first null slot, and the total covers only the active NumSubstrateLayers
     * layers.
     */
    protected double GetSubstrateDepth(int x, int y) {
        // Thicknesses are taken per cell, so the total can differ from cell to cell.
        double TotalDepth = 0;
        for (int Index = 0; Index < NumSubstrateLayers; Index++) {
            if (TheSubstrateLayers[Index] != null) {
                TotalDepth += TheSubstrateLayers[Index].GetThickness(x,y);
            } else {
                break;
            }
        }
        return TotalDepth;
    }

    public STStreamFlowRun GetRun() {
        return TheRun;
    }

    /**
     * Treats the cell's water as a rectangular channel one cell wide: height = volume / width
     * squared, hydraulic radius = area / wetted perimeter, velocity = (1/n) * R^(2/3) *
     * sqrt(slope), and flow = velocity * area * Factor. With width 10, 50 cubic metres, n = 0.05
     * and slope 0.01: height 0.5, area 5, perimeter 11, R = 0.4545, velocity about 1.18 and flow
     * about 5.9. A slope of 0 gives no flow.
     */
    protected double GetManningFlowRateCMS(double AvailableWater, int x, int y, double ManningN, double Factor) {
        double Height = AvailableWater / (PixelRefWidth * PixelRefWidth);
        double CrossSectionalArea = PixelRefWidth * Height;
        double WettedPerimeter = PixelRefWidth + Height * 2.0;
        double HydraulicRadius = CrossSectionalArea / WettedPerimeter;

        double Slope = SlopeProportionGrid[y][x];
        double n = ManningN;

        double VelocityMetersPerSecond = (1 / n) * Math.pow(HydraulicRadius, 0.66666666666666) * Math.sqrt(Slope);
        double VolumeMovingInMetersCubedPerSecond = VelocityMetersPerSecond * CrossSectionalArea;
        VolumeMovingInMetersCubedPerSecond *= Factor;
        return VolumeMovingInMetersCubedPerSecond;
    }

    /**
     * Same channel geometry as the Manning method, with velocity = C * sqrt(R * slope). The
     * parameter shadows the field, so the coefficient passed in is the one used. With R = 0.4545,
     * slope 0.01 and C = 50, velocity is about 3.37 and flow about 16.9 for area 5.
     */
    protected double GetChezyFlowRateCMS(double AvailableWater, int x, int y, double ChezyCoefficient) {
        double Height = AvailableWater / (PixelRefWidth * PixelRefWidth);
        double CrossSectionalArea = PixelRefWidth * Height;
        double WettedPerimeter = PixelRefWidth + Height * 2.0;
        double HydraulicRadius = CrossSectionalArea / WettedPerimeter;

        double Slope = SlopeProportionGrid[y][x];

        double VelocityMetersPerSecond = ChezyCoefficient * Math.sqrt(HydraulicRadius * Slope);
        double VolumeMovingInMetersCubedPerSecond = VelocityMetersPerSecond * CrossSectionalArea;
        return VolumeMovingInMetersCubedPerSecond;
    }

    /**
     * Must return one value per active substrate layer, since ApplyET reads entries 0 to
     * NumSubstrateLayers - 1.
     */
    protected double[] CalcTranspirationForACell(int InputRowIndex, int x, int y) throws Exception {
        throw new Exception("Needs to be overriden");
    }

    protected double CalcSubstrateVerticalVelocityInMetersPerSecond(int SoilLayerIndex, int x, int y) throws Exception {
        throw new Exception("Needs to be overriden");
    }

    /**
     * Called by ApplyInfiltration, which caps the returned volume at the cell's surface water.
     */
    protected double CalcSoilInfiltrationForACellInMetersCubedPerCycle(int x, int y) throws Exception {
        throw new Exception("Needs to be overriden");
    }

    protected double CalcSurfaceToSubstrateVerticalVelocityInMetersPerSecond(int x, int y) throws Exception {
        throw new Exception("Needs to be overriden");
    }

    /**
     * Called by ApplySubstrateDownwardFlow, which caps the returned volume at the layer's water
     * and at the room in the layer below.
     */
    protected double CalcSoilDowardFlowForACellInMetersCubedPerCycle(int SoilLayerIndex, int x, int y) throws Exception {
        throw new Exception("Needs to be overriden");
    }

	protected double ConvertVerticalVelocityToFlowRateInMetersCubedPerCycle(double VerticalFlowInMetersPerSecond) throws Exception {
		throw new Exception("Needs to be overriden");
	}

    /**
     * Called by ApplySubtrateWaterLateralFlow for the source cell; the caller clamps the result.
     */
    protected double CalcSoilWaterLateralFlowForACell(int SoilLayerIndex, int x, int y) throws Exception {
        throw new Exception("Has to be overriden");
    }

    protected double CalcCellToCellSubstrateLateralVelocityInMetersPerSecond(int SoilLayerIndex, int SourceX, int SourceY, int DestinX, int DestinY) throws Exception {
        throw new Exception("Has to be overriden");
    }

	protected double ConvertLateralVecocityToFlowRateInMetersCubedPerCycle(double LateralFlowInMetersPerSecond, STLayerSubstrate TheSoilLayer, int x, int y) throws Exception {
		throw new Exception("Has to be overriden");
	}

    public double[] CalcVelocityVectorsToConfluence(STStreamFlow TheModel) throws Exception {
        throw new Exception("Has to be overriden");
    }

    public double[] CalcFlowRatesToConfluence(STStreamFlow TheModel, double[] VelocityVectors) throws Exception {
        throw new Exception("Has to be overriden");
    }

    /**
     * Canopy capacity = (storage per LAI * LAI + storage per SAI * SAI) * cell area. If the canopy
     * is below capacity, it intercepts the rain fraction (per-LAI and per-SAI terms) of the
     * precipitation, capped at the remaining room. Capacity 2, canopy 1.5, fraction 0.3 and
     * precipitation 3 give 0.9, capped to 0.5. A full canopy intercepts nothing.
     */
    protected double CalcInterceptionForACell(double PercipInMetersCubedPerCellPerCycle, int x, int y) throws Exception {
        double InterceptedWaterInMetersCubedPerCellPerCycle = 0;

        double CanopyWater = TheCoverLayer.GetCurrentGridValue(x,y);

        double LAI = TheCoverLayer.GetLAI(x,y);
        double SAI = TheCoverLayer.GetSAI(x,y);
        double CanopyWaterCapaticy = (TheCoverLayer.GetMaximumInterceptionStoragePerLAI() * LAI + TheCoverLayer.GetMaximumInterceptionStoragePerSAI() * SAI) * PixelRefWidth * PixelRefWidth;

        if (CanopyWater < CanopyWaterCapaticy) {
            double InterceptedFraction = (TheCoverLayer.GetInterceptedFractionofRainPerLAI() * LAI + TheCoverLayer.GetInterceptedFractionofRainPerSAI() * SAI);
            InterceptedWaterInMetersCubedPerCellPerCycle = InterceptedFraction * PercipInMetersCubedPerCellPerCycle;

            if (CanopyWater + InterceptedWaterInMetersCubedPerCellPerCycle > CanopyWaterCapaticy) {
                InterceptedWaterInMetersCubedPerCellPerCycle  = CanopyWaterCapaticy - CanopyWater;
            }
        }
        return InterceptedWaterInMetersCubedPerCellPerCycle;
    }

    /**
     * Adds the same volume to every watershed cell inside the bounding box. With interception on,
     * the intercepted part goes to the cover layer and the rest to the surface layer. A
     * precipitation of 0 skips the loops and returns 0. The return value is the total for this
     * call, also added to TotalPercipAdded.
     */
    protected double ApplyUniformPrecip(boolean ApplyInterception, double PercipInMetersCubedPerCellPerCycle) throws Exception {
        double PrecipAdded = 0;
        if (PercipInMetersCubedPerCellPerCycle != 0) {
            double ThisCellsPercip;
            for (int y = YStart; y <= YEnd; y++) {
                for (int x = XStart; x <= XEnd; x++) {
                    if (TheWatershedMask[y][x] != 0) {
                        ThisCellsPercip = PercipInMetersCubedPerCellPerCycle;
                        if (ApplyInterception) {
                            double InterceptedWaterInMetersCubedPerCycle = CalcInterceptionForACell(PercipInMetersCubedPerCellPerCycle, x, y);
                            ThisCellsPercip -= InterceptedWaterInMetersCubedPerCycle;
                            if (ThisCellsPercip < 0) {
                                int i = 12;
                            }
                            TheCoverLayer.AddWaterToCurrentGrid(x, y, InterceptedWaterInMetersCubedPerCycle, Layer.MOVE_TYPE.DOWN_IN);
                        }
                        TheSurfaceLayer.AddWaterToCurrentGrid(x, y, ThisCellsPercip, Layer.MOVE_TYPE.DOWN_IN);
                        // The full amount is counted, not just the part reaching the surface,
                        // because intercepted water stays in the cover layer and is still inside
                        // the water balance.
                        PrecipAdded += PercipInMetersCubedPerCellPerCycle;
                    }
                }
            }
        }
        TotalPercipAdded += PrecipAdded;
        return PrecipAdded;
    }

    /**
     * Removes water in three passes: canopy evaporation (only when interception is on), surface
     * evaporation, then transpiration from each active substrate layer. Each pass covers the whole
     * watershed before the next starts, so the passes do not interleave across cells.
     */
    protected void ApplyET(boolean ApplyInterception, int InputRowIndex, double[] TheTempInput) throws Exception {
        for (int y = YStart; y <= YEnd; y++) {
            for (int x = XStart; x <= XEnd; x++) {
                if (TheWatershedMask[y][x] != 0) {
                    if (ApplyInterception) {
                        TheCoverLayer.ApplyCanopyEvaporation(InputRowIndex, x, y);
                    }
                }
            }
        }

        for (int y = YStart; y <= YEnd; y++) {
            for (int x = XStart; x <= XEnd; x++) {
                if (TheWatershedMask[y][x] != 0) {
                    TheSurfaceLayer.ApplySurfaceEvaporationToCell(InputRowIndex, x, y);
                }
            }
        }

        for (int y = YStart; y <= YEnd; y++) {
            for (int x = XStart; x <= XEnd; x++) {
                if (TheWatershedMask[y][x] != 0) {
					double[] SoilWaterMovingUp = CalcTranspirationForACell(InputRowIndex,x,y);
                    STLayerSubstrate TheSoilLayer;
					double WaterMovingInMetersPerCycle;
					for (int i = 0; i < NumSubstrateLayers; i++) {
                        TheSoilLayer = TheSubstrateLayers[i];

						WaterMovingInMetersPerCycle = SoilWaterMovingUp[i];
                        // Only positive amounts are applied, so a zero or negative entry from the
                        // subclass leaves the layer unchanged.
                        if (WaterMovingInMetersPerCycle > 0) {
	                        TheSoilLayer.ApplyTransporationToCell(x,y,WaterMovingInMetersPerCycle);
                        }
					}
                }
            }
        }
    }

    /**
     * Passes the upstream order so the surface layer can visit cells from the pour point outward.
     */
    protected void ApplySurfaceWaterLateralFlow() throws Exception {
        TheSurfaceLayer.ApplySurfaceWaterLateralFlow(UpStreamXs, UpStreamYs, NumCellsGoingUpStream);
    }

    protected void ApplySurfaceWaterToChannel() throws Exception {
        TheChannelLayer.FlowSurfaceWaterToChannel(TheSurfaceLayer);
    }

    protected void ApplyChannelWaterFlow() throws Exception {
        TheChannelLayer.FlowChannelWater();
    }

    /**
     * Moves water from the surface into the top substrate layer: the subclass's infiltration
     * volume, capped at the cell's surface water so the surface never goes negative. The paired
     * add and subtract keep the total unchanged.
     */
    protected void ApplyInfiltration() throws Exception {
        for (int y = YStart; y <= YEnd; y++) {
            for (int x = XStart; x <= XEnd; x++) {
                if (TheWatershedMask[y][x] != 0) {
                    double SurfaceWater = TheSurfaceLayer.GetCurrentGridValue(x,y);
                    if (SurfaceWater > 0) {
                        double VolumeMoving = CalcSoilInfiltrationForACellInMetersCubedPerCycle(x,y);
                        if (VolumeMoving > SurfaceWater) {
                            VolumeMoving = SurfaceWater;
                        }
                        if (VolumeMoving > 0) {
                            TheSurfaceLayer.AddWaterToCurrentGrid(x, y, -VolumeMoving, Layer.MOVE_TYPE.DOWN_OUT);
                            TheSubstrateLayers[0].AddWaterToCurrentGrid(x, y, VolumeMoving, Layer.MOVE_TYPE.DOWN_IN);
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves water from layer SoilLayerIndex into the layer below. The subclass's volume is capped
     * first at the water available, then at what the lower layer can still take. The lower layer
     * must be active for its water to count in the totals over NumSubstrateLayers.
     */
    protected void ApplySubstrateDownwardFlow(int SoilLayerIndex) throws Exception {
		for (int y = YStart; y <= YEnd; y++) {
			for (int x = XStart; x <= XEnd; x++) {
				if (TheWatershedMask[y][x] != 0) {
					double AvailableWater = TheSubstrateLayers[SoilLayerIndex].GetCurrentGridValue(x,y);
					if (AvailableWater > 0) {
						double VolumeMoving = CalcSoilDowardFlowForACellInMetersCubedPerCycle(SoilLayerIndex, x, y);
						if (VolumeMoving > AvailableWater) {
							VolumeMoving = AvailableWater;
						}
						VolumeMoving = TheSubstrateLayers[SoilLayerIndex + 1].GetMaxSoilWaterToAdd(x,y,VolumeMoving);
                        if (VolumeMoving > 0) {
                            TheSubstrateLayers[SoilLayerIndex].AddWaterToCurrentGrid(x, y, -VolumeMoving, Layer.MOVE_TYPE.DOWN_OUT);
                            TheSubstrateLayers[SoilLayerIndex + 1].AddWaterToCurrentGrid(x, y, VolumeMoving, Layer.MOVE_TYPE.DOWN_IN);
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves water in one substrate layer from each cell to its downstream neighbour. Destinations
     * are visited in upstream order, pour point first, so a cell gives its water before it
     * receives from further up in the same pass; water therefore travels at most one cell per
     * call. Each source cell has one direction, so it gives at most once per call.
     */
    protected void ApplySubtrateWaterLateralFlow(int SoilLayerIndex) throws Exception {
        STLayerSubstrate TheSoilLayer;
        byte DestinOppsiteDirection;
        byte SourceDirection;
        for (int UpStreamIndex = 0; UpStreamIndex < NumCellsGoingUpStream; UpStreamIndex++) {
            int DestinX = UpStreamXs[UpStreamIndex];
            int DestinY = UpStreamYs[UpStreamIndex];

            if (TheWatershedMask[DestinY][DestinX] != 0) {
                for (int DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++) {
                    int SourceX = DestinX + STFlowDirection.DirectionXs[DirectionIndex];
                    int SourceY = DestinY + STFlowDirection.DirectionYs[DirectionIndex];

                    if ((SourceY >= 0) && (SourceY < HeightInPixels) && (SourceX >= 0) && (SourceX < WidthInPixels)) {
                        if (TheWatershedMask[SourceY][SourceX] != 0) {
                            SourceDirection = DirectionGrid[SourceY][SourceX];
                            DestinOppsiteDirection = STFlowDirection.OppositeDirections[DirectionIndex];
                            if (SourceDirection == DestinOppsiteDirection) {
								TheSoilLayer = TheSubstrateLayers[SoilLayerIndex];

								double SourceWater = TheSoilLayer.GetCurrentGridValue(SourceX,SourceY);
								if (SourceWater > 0) {
									// The volume is clamped first by the destination's room and
									// then by the source's water, so neither cell overflows nor
									// goes negative.
									double VolumeMovingInMetersPerCycle = CalcSoilWaterLateralFlowForACell(SoilLayerIndex, SourceX, SourceY);
									VolumeMovingInMetersPerCycle = TheSoilLayer.GetMaxSoilWaterToAdd(DestinX, DestinY, VolumeMovingInMetersPerCycle);
									if (VolumeMovingInMetersPerCycle > SourceWater) {
										VolumeMovingInMetersPerCycle = SourceWater;
									}

                                    if (VolumeMovingInMetersPerCycle > 0) {
                                        TheSoilLayer.AddWaterToCurrentGrid(SourceX, SourceY, -VolumeMovingInMetersPerCycle, Layer.MOVE_TYPE.LATERAL_OUT);
                                        TheSoilLayer.AddWaterToCurrentGrid(DestinX, DestinY, VolumeMovingInMetersPerCycle, Layer.MOVE_TYPE.LATERAL_IN);

                                        // Inflow into the pour-point cell is tallied per layer for
                                        // this input row's output.
                                        if ((DestinY == PourPointCellY) && (DestinX == PourPointCellX)) {
                                            ModeledSoilWaterFlowPerCycleAtPourPoint[SoilLayerIndex] += VolumeMovingInMetersPerCycle;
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

    public void ApplyReturnSoilWaterToChannel() throws Exception {
        TheChannelLayer.ReturnSubstrateWaterToChannel(TheSubstrateLayers, NumSubstrateLayers);
    }

    /**
     * Per-cycle preparation in every active layer and, when present, in diversions and velocity
     * vectors; FinishCycle mirrors the same set.
     */
    protected void SetupForCycle() throws Exception {
        TheCoverLayer.SetupForCycle();
        TheSurfaceLayer.SetupForCycle();
        TheChannelLayer.SetupForCycle();
        for (int i = 0; i < NumSubstrateLayers; i++) {
            TheSubstrateLayers[i].SetupForCycle();
        }
        if (TheDiversions != null) {
            TheDiversions.SetupForCycle();
        }
        if (TheVectors != null) {
            TheVectors.SetupForCycle();
        }
    }

    protected void FinishCycle() throws Exception {
        TheCoverLayer.FinishCycle();
        TheSurfaceLayer.FinishCycle();
        TheChannelLayer.FinishCycle();
        for (int i = 0; i < NumSubstrateLayers; i++) {
            TheSubstrateLayers[i].FinishCycle();
        }
        if (TheDiversions != null) {
            TheDiversions.FinishCycle();
        }
        if (TheVectors != null) {
            TheVectors.FinishCycle();
        }
    }

    /**
     * Only the cover layer reacts to a new month.
     */
    protected void MonthChanged(int MonthValue) throws Exception {
        TheCoverLayer.MonthChanged(MonthValue);
    }

    /**
     * Applies the modifications scheduled for the current input row before the layers prepare for
     * it. A modification uses the raster at its FilePath if one is given, otherwise its constant
     * Value. SET_VALUE with a raster replaces the grid with the raster's matrix; the other
     * operations change the grid in place. The result is stored back through SetAgeGrid.
     */
    public void SetupForInputRow() throws Exception {
        if (TheModifications != null) {
            STModifications.Modification[] CurrentModifications = TheModifications.GetModifications(TheRun.GetCurrentInputRowIndex());
            if (CurrentModifications != null) {
                for (int i = 0; i < CurrentModifications.length; i++) {
                    STModifications.Modification TheMod = CurrentModifications[i];
                    STRaster TheModRaster = null;
                    if ((TheMod.FilePath != null) && (TheMod.FilePath.equals("") == false)) {
                        TheModRaster = new STRaster();
                        STFileManager.LoadFromFile(TheMod.FilePath, TheModRaster);
                    }

                    double[][] TheGrid = null;
                    switch(TheMod.TheTarget) {
                        case AGE_GRID: {
                            TheGrid = TheCoverLayer.GetAgeGrid();
                            break;
                        }
                    }

                    switch(TheMod.TheOperation) {
                        case SET_VALUE: {
                            if (TheModRaster != null) {
                                TheGrid = TheModRaster.GetMatrixOfDoubles();
                            } else {
                                STGridUtil.FillGrid(TheGrid,TheMod.Value);
                            }
                            break;
                        }
                        case SET_MAXIMUM: {
                            if (TheModRaster != null) {
                                STGridUtil.SetMaximum(TheGrid, TheModRaster.GetMatrixOfDoubles());
                            } else {
                                STGridUtil.SetMaximum(TheGrid, TheMod.Value);
                            }
                            break;
                        }
                        case SET_MINIMUM: {
                            if (TheModRaster != null) {
                                STGridUtil.SetMinimum(TheGrid, TheModRaster.GetMatrixOfDoubles());
                            } else {
                                STGridUtil.SetMinimum(TheGrid, TheMod.Value);
                            }
                            break;
                        }
                    }
                    switch(TheMod.TheTarget) {
                        case AGE_GRID: {
                            TheCoverLayer.SetAgeGrid(TheGrid);
                            break;
                        }
                    }
                }
            }
        }

        // A new array each row, so the per-layer pour-point tally covers only this row's cycles.
        ModeledSoilWaterFlowPerCycleAtPourPoint = new double[NumSubstrateLayers];

        TheCoverLayer.SetupForInputRow();
        TheSurfaceLayer.SetupForInputRow();
        TheChannelLayer.SetupForInputRow();
        for (int j = 0; j < NumSubstrateLayers; j++) {
            TheSubstrateLayers[j].SetupForInputRow();
        }

        if (TheDiversions != null) {
            TheDiversions.SetupForInputRow();
        }
        if (TheVectors != null) {
            TheVectors.SetupForInputRow();
        }
    }

    /**
     * Closes an input row: the layers finish first, then the row's pour-point lateral flow and
     * stored water are recorded per active layer. CurrentInputRowIndex indexes arrays sized by the
     * total row count in SetupForRun, so it must be below that count.
     */
    public void FinishedInputRow(int CurrentInputRowIndex) throws Exception {
        TheCoverLayer.FinishedInputRow();
        TheSurfaceLayer.FinishedInputRow();
        TheChannelLayer.FinishedInputRow();
        for (int i = 0; i < NumSubstrateLayers; i++) {
            TheSubstrateLayers[i].FinishedInputRow();
            // ModeledSoilWaterFlowPerCycleAtPourPoint holds this row's flow per layer.
            ModeledSoilWaterFlowPerInputRowAtPourPointArray[i][CurrentInputRowIndex] = ModeledSoilWaterFlowPerCycleAtPourPoint[i];
            // Adds each active layer's water in the pour-point cell, giving the row's substrate
            // total at that cell.
            SubstrateWaterVolumeAtPourPoint[CurrentInputRowIndex] += GetSoilWaterVolumeAtPourPoint(i);
        }

        if (TheDiversions != null) {
            TheDiversions.FinishedInputRow();
        }
        if (TheVectors != null) {
            TheVectors.FinishedInputRow();
        }

        if (OutputMapImages) {
            // Copy the output to files
            String OutputFolderPathForThisRun = TheRun.GetOutputFolderPathForThisRun();
            String MapFolderPath = STFileUtil.AppendPaths(OutputFolderPathForThisRun, "Map");
            STFileUtil.MakeSureFilePathExists(MapFolderPath);

            STColorRamp TheColorRamp = STColorRamp.GetStandardColorRamp(ColorRampFileName);

            // Each grid is reprojected, stretched and saved as a PNG named by row, e.g.
            // WaterVolume_3.png, and its pre-stretch range is kept for MapInfo.js.
            double[][] TheGrid = TheCoverLayer.GetCurrentGrid();
            String LayerFolderPath = MapFolderPath + "/CoverLayer/";
            String FileName = "WaterVolume_" + CurrentInputRowIndex + ".png";
            double[] MinMax = WriteGridToRasterFile(TheGrid,LayerFolderPath,FileName,TheColorRamp);
            CoverLayerMins[CurrentInputRowIndex] = MinMax[0];
            CoverLayerMaxs[CurrentInputRowIndex] = MinMax[1];

            TheGrid = TheSurfaceLayer.GetCurrentGrid();
            LayerFolderPath = MapFolderPath + "/SurfaceLayer/";
            FileName = "WaterVolume_" + CurrentInputRowIndex + ".png";
            MinMax = WriteGridToRasterFile(TheGrid,LayerFolderPath,FileName,TheColorRamp);
            SurfaceLayerMins[CurrentInputRowIndex] = MinMax[0];
            SurfaceLayerMaxs[CurrentInputRowIndex] = MinMax[1];

            for (int i = 0; i < NumSubstrateLayers; i++) {
                TheGrid = TheSubstrateLayers[i].GetCurrentGrid();
                LayerFolderPath = MapFolderPath + "/SoilLayer_" + i + "/";
                FileName = "WaterVolume_" + CurrentInputRowIndex + ".png";
                MinMax = WriteGridToRasterFile(TheGrid,LayerFolderPath,FileName,TheColorRamp);
                SoilLayerMins[i][CurrentInputRowIndex] = MinMax[0];
                SoilLayerMaxs[i][CurrentInputRowIndex] = MinMax[1];
            }

            String ChannelFolderPath = MapFolderPath + "/ChannelLayer/";
            FileName = "ChannelSegments_" + CurrentInputRowIndex + ".js";
            FileName = "ChannelSegments_" + CurrentInputRowIndex + ".png";
            TheChannelLayer.WriteChannelToImage(ChannelFolderPath,FileName,TheColorRamp);
        }
    }

    /**
     * Builds the input-derived grids once per instance; the guard is TheElevationRaster, which
     * Reset does not clear. It loads the DEM as FLOAT64, converts the pour-point and
     * observed-discharge features to pixel cells with STBase.Round, and derives flow directions,
     * the confluence cell and accumulation.
     */
    private void SetupFromInputLayers(STLayerRaster TheElevationLayer, STLayerPoint PourPointLayer) throws Exception {
        if (TheElevationRaster == null) {
            TheElevationRaster = TheElevationLayer.GetRaster();
            TheElevationRaster = TheRun.GetMatchingInputRaster(TheElevationRaster, STStreamFlow.DEM_DataTypes, true);
            ElevationGrid = TheElevationRaster.GetMatrixOfDoubles();
            WidthInPixels = TheElevationRaster.GetWidthInPixels();
            HeightInPixels = TheElevationRaster.GetHeightInPixels();
            PixelRefWidth = TheElevationRaster.GetPixelRefWidth();
            CellArea = PixelRefWidth * PixelRefWidth;

            double[] Xs = PourPointLayer.GetXs();
            double[] Ys = PourPointLayer.GetYs();

            // An empty pour-point layer cannot define a watershed, so setup stops here.
            if (Xs.length == 0) {
                throw new Exception("Sorry, at least one pour point is required to model streamflow.");
            }
            // An index past the last feature falls back to feature 0; with three points, an index
            // of 5 uses the first point.
            if (PourPointFeatureIndex >= Xs.length) {
                PourPointFeatureIndex = 0;
            }
            PourPointCellX = STBase.Round(TheElevationRaster.GetPixelXFromRefX(Xs[PourPointFeatureIndex]));
            PourPointCellY = STBase.Round(TheElevationRaster.GetPixelYFromRefY(Ys[PourPointFeatureIndex]));
            if (ObservedDischargeFeatureIndex >= Xs.length) {
                ObservedDischargeFeatureIndex = 0;
            }
            ObservedDischargeCellX = STBase.Round(TheElevationRaster.GetPixelXFromRefX(Xs[ObservedDischargeFeatureIndex]));
            ObservedDischargeCellY = STBase.Round(TheElevationRaster.GetPixelYFromRefY(Ys[ObservedDischargeFeatureIndex]));

            TheDirectionRaster = STFlowDirection.GetDirections(TheElevationRaster, GetProgressDialog());
            TheDirectionRaster = TheRun.GetMatchingInputRaster(TheDirectionRaster, STStreamFlow.Direction_DataTypes, true);
            DirectionGrid = TheDirectionRaster.GetMatrixOfBytes();
            int TheDirection = (int) TheDirectionRaster.GetSample(PourPointCellX, PourPointCellY, 0, -1);
            ConfluenceCellX = -1;
            ConfluenceCellY = -1;
            int DirectionIndex = STFlowDirection.DirectionIndexes[TheDirection];
            // The pour point must drain somewhere, i.e. have a direction code 1 to 8, because the
            // confluence cell is its downstream neighbour.
            if ((TheDirection < 1) || (TheDirection > 8)) {
                throw new Exception("Sorry, the pour point must have an adjacent pixel to flow into");
            }
            ConfluenceCellX = PourPointCellX + STFlowDirection.DirectionXs[DirectionIndex];
            ConfluenceCellY = PourPointCellY + STFlowDirection.DirectionYs[DirectionIndex];

            AccumulationRaster = STAccumulate.FindAccumulationRaster(TheDirectionRaster, GetProgressDialog());
            AccumulationGrid = AccumulationRaster.GetMatrixOfInts();
        }
    }

    /**
     * Prepares a run in order: layers exist; the stream network is found using the top layer's
     * channel threshold; the watershed mask, its bounding box and area are found; slope and the
     * upstream order are built; then modifications, diversions, layer stacks, pour-point arrays
     * and map folders. Must run before any per-row or per-cycle method.
     */
    public void SetupForRun(STLayerRaster TheElevationLayer, STLayerPoint PourPointLayer) throws Exception {
        Initialize();

        TotalPercipAdded = 0;

        TheStreamLayer = new STLayerRegions();
        
        // The stream network uses only the top substrate layer's threshold; for a default first
        // layer that is 10 cells.
        int MinAccumulation = TheSubstrateLayers[0].GetMinAccumulationForChannel();
        STFindStreamNetwork TheFindStreamNetwork = new STFindStreamNetwork();
        TheFindStreamNetwork.SetProgressDialog(GetProgressDialog());
        TheFindStreamNetwork.SetMinAccumulation(MinAccumulation);
        TheFindStreamNetwork.FindNetworkForOneWatershed(AccumulationRaster, TheDirectionRaster, PourPointCellX, PourPointCellY, TheStreamLayer);
        if (TheStreamLayer.GetNumFeatures() == 0) {
            throw new Exception("Sorry, a stream network could not be created.  This can happen if the pour point is not on an accumulation pixel.");
        }

        STLayerRaster TheDirectionLayer = new STLayerRaster();
        TheDirectionLayer.SetRaster(TheDirectionRaster);
        STLayerRaster WatershedRasterLayer = new STLayerRaster();
        STWatershedRaster TheWatershedProcess = new STWatershedRaster();
        TheWatershedProcess.SetProgressDialog(GetProgressDialog());
        TheWatershedProcess.SetInput(0, PourPointLayer);
        TheWatershedProcess.SetInput(1, TheDirectionLayer);
        TheWatershedProcess.SetOutput(0, WatershedRasterLayer);
        TheWatershedProcess.Process();

        STRaster TheWatershedRaster = WatershedRasterLayer.GetRaster();
        TheDirectionLayer.SetRaster(null);
        // The classified raster's mask matrix becomes the watershed mask.
        TheWatershedRaster = STClassifier.Classify(TheWatershedRaster, 0, true, 0, false, 0, true);
        TheWatershedMask = TheWatershedRaster.GetMaskMatrix();
        // The four scans find the first and last rows and columns holding a masked cell; a mask on
        // rows 3 to 7 gives YStart = 3 and YEnd = 7. With an empty mask each scan runs to its end,
        // leaving Start above End, so the <= loops over the box do nothing.
        boolean FoundData = false;
        for (int y = 0; y < HeightInPixels; y++) {
            if (FoundData == false) {
                YStart = y;
                for (int x = 0; x < WidthInPixels; x++) {
                    if (FoundData == false) {
                        if (TheWatershedMask[y][x] != 0) {
                            FoundData = true;
                        }
                    }
                }
            }
        }

        FoundData = false;
        for (int y = HeightInPixels - 1; y >= 0; y--) {
            if (FoundData == false) {
                YEnd = y;
                for (int x = 0; x < WidthInPixels; x++) {
                    if (FoundData == false) {
                        if (TheWatershedMask[y][x] != 0) {
                            FoundData = true;
                        }
                    }
                }
            }
        }

        FoundData = false;
        for (int x = 0; x < WidthInPixels; x++) {
            if (FoundData == false) {
                XStart = x;
                for (int y = 0; y < HeightInPixels; y++) {
                    if (FoundData == false) {
                        if (TheWatershedMask[y][x] != 0) {
                            FoundData = true;
                        }
                    }
                }
            }
        }

        FoundData = false;
        for (int x = WidthInPixels - 1; x >= 0; x--) {
            if (FoundData == false) {
                XEnd = x;
                for (int y = 0; y < HeightInPixels; y++) {
                    if (FoundData == false) {
                        if (TheWatershedMask[y][x] != 0) {
                            FoundData = true;
                        }
                    }
                }
            }
        }

        // Area is pixel count times cell area: 1000 pixels of width 10 give 100000.
        NumWatershedPixels = STRasterStats.GetNumPixels(TheWatershedRaster);
        WatershedArea = NumWatershedPixels * PixelRefWidth * PixelRefWidth;
        WatershedRasterLayer.SetRaster(TheWatershedRaster);
        WatershedPolygonLayer = new STLayerRegions();
        STRasterToPolygon TheRasterToPolygonProcess = new STRasterToPolygon();
        TheRasterToPolygonProcess.SetInput(0, WatershedRasterLayer);
        TheRasterToPolygonProcess.SetOutput(0, WatershedPolygonLayer);
        TheRasterToPolygonProcess.Process();

        // The scene is taken from the elevation layer's parent; an elevation layer loaded from a
        // file has none, and the project's first scene takes the saved layers then.
        TheScene = (STScene) TheElevationLayer.GetParent();
        if (TheScene == null) {
            TheScene = (STScene) STApp.GetProject().GetFirstContent(STScenes.class, false).GetContent(0);
        }
        // The surface layer must exist here because the slope pass asks it about lake cells.
        SetupSlopeRaster(TheDirectionRaster);
        AccumulationRaster.SetMaskMatrix(TheWatershedMask);
        SlopeRaster.SetMaskMatrix(TheWatershedMask);
        TheElevationRaster.SetMaskMatrix(TheWatershedMask);

        // The order arrays are sized for every grid cell, the most the watershed can hold;
        // StatusPixels is released once the order is built.
        StatusPixels = new byte[HeightInPixels][WidthInPixels];
        UpStreamXs = new int[HeightInPixels * WidthInPixels];
        UpStreamYs = new int[HeightInPixels * WidthInPixels];
        NumCellsGoingUpStream = 0;
        FindFlowOrder(PourPointCellX, PourPointCellY);
        StatusPixels = null;

        int NumInputRows = TheRun.GetTotalInputRows();

        int SecondsPerInputRow = TheRun.GetSecondsPerInputRow();
        int CyclesPerInputRow = TheRun.GetCyclesPerInputRow();
        // Both operands are ints, so the quotient is truncated before it becomes a double: 86400
        // over 24 gives 3600, while 3600 over 7 gives 514, not 514.29.
        SecondsPerCycle = SecondsPerInputRow / CyclesPerInputRow;


        TheCoverLayer.SetupForRun();

        if ((ModificationsFilePath != null) && (ModificationsFilePath.equals("") == false)) {
            UpdateProgress("Reading the modifications file", 0, 1, 1);
            TheModifications = new STModifications();
            TheModifications.SetupForRun(ModificationsFilePath, TheRun.GetDateTimeInput());
        } else {
            TheModifications = null;
        }

        if ((DiversionsFilePath != null) && (DiversionsFilePath.equals("") == false)) {
            UpdateProgress("Reading the diversions file", 0, 1, 1);
            TheDiversions = new STDiversions(DiversionsFilePath, this);
            TheDiversions.SetupForRun();
        } else {
            TheDiversions = null;
        }

        TheChannelLayer.SetupForRun();
        TheSurfaceLayer.SetupForRun();
        for (int i = 0; i < NumSubstrateLayers; i++) {
            TheSubstrateLayers[i].SetupForRun();
        }

        // Stacks hold one grid per input row, so they are sized by the total row count.
        boolean CreateCoverLayerStack = TheRun.GetCreateRasterStacks();
        if (CreateCoverLayerStack) {
            TheCoverLayer.CreateStack(NumInputRows);
            TheSurfaceLayer.CreateStack(NumInputRows);
            TheChannelLayer.CreateStack(NumInputRows);
            for (int j = 0; j < NumSubstrateLayers; j++) {
                TheSubstrateLayers[j].CreateStack(NumInputRows);
            }
        }

        SubstrateWaterVolumeAtPourPoint = new double[NumInputRows];

        ModeledSoilWaterFlowPerCycleAtPourPoint = new double[NumSubstrateLayers];

        ModeledSoilWaterFlowPerInputRowAtPourPointArray = new double[NumSubstrateLayers][];
        for (int i = 0; i < NumSubstrateLayers; i++) {
            ModeledSoilWaterFlowPerInputRowAtPourPointArray[i]= new double[NumInputRows];
        }

        if (TheVectors != null) {
            TheVectors.SetupForRun();
        }

        // The min/max arrays are indexed by input row index in FinishedInputRow, so they are sized
        // to the total row count; per-layer folders are created ahead of the first row.
        if (OutputMapImages) {
            int NumInputRowsToRun = TheRun.GetNumInputRowsToRun();
            NumInputRowsToRun = TheRun.GetTotalInputRows();
            CoverLayerMins = new double[NumInputRowsToRun];
            CoverLayerMaxs = new double[NumInputRowsToRun];
            SurfaceLayerMins = new double[NumInputRowsToRun];
            SurfaceLayerMaxs = new double[NumInputRowsToRun];
            SoilLayerMins = new double[NumSubstrateLayers][NumInputRowsToRun];
            SoilLayerMaxs = new double[NumSubstrateLayers][NumInputRowsToRun];

            String OutputFolderPathForThisRun = TheRun.GetOutputFolderPathForThisRun();
            String MapFilePath = STFileUtil.AppendPaths(OutputFolderPathForThisRun, "Map");
            STFileUtil.MakeSureFilePathExists(MapFilePath);
            for (int i = 0; i < NumSubstrateLayers; i++) {
                String SoilFolderPath = MapFilePath + "/SoilLayer_" + i;
                File TheOutputFolder = new File(SoilFolderPath);
                TheOutputFolder.mkdirs();
            }
            String ChannelFolderPath = MapFilePath + "/ChannelLayer";
            File TheOutputFolder = new File(ChannelFolderPath);
            TheOutputFolder.mkdirs();
        }
    }

    /**
     * Finishes every component, then, for map output, writes MapInfo.js with the Web Mercator
     * bounds and the per-row ranges, and Watershed.js with the watershed outline. Each is first
     * written as a temporary file in the Map folder and then converted into a JavaScript variable
     * file by ConvertJSFileToVariable.
     */
    public void FinishRun() throws Exception {
        TheCoverLayer.FinishRun();
        TheChannelLayer.FinishRun();
        TheSurfaceLayer.FinishRun();
        for (int i = 0; i < NumSubstrateLayers; i++) {
            TheSubstrateLayers[i].FinishRun();
        }
        if (TheVectors != null) {
            TheVectors.FinishRun();
        }
        if (TheDiversions != null) {
            TheDiversions.FinishRun();
        }

        if (OutputMapImages) {
            UpdateProgress("Writing Map Info File", 0, 8, 1);
            String OutputFolderPathForThisRun = TheRun.GetOutputFolderPathForThisRun();
            STFileUtil.MakeSureFilePathExists(OutputFolderPathForThisRun);
            String MapFilePath = STFileUtil.AppendPaths(OutputFolderPathForThisRun, "Map");
            String TempFilePath = STFileUtil.AppendPaths(MapFilePath, "Temp.js");
            STJSONWriter TheWriter = new STJSONWriter();
            TheWriter.Open(TempFilePath);
            TheWriter.OpenObject();


            STBounds TheBounds = TheElevationRaster.GetBounds();

// Project the bounds of the original elevation raster from UTM into lat/lng and from lat/lng into Web Mercator
            double[] Xs = new double[]{TheBounds.GetXMin(), TheBounds.GetXMax()};
            double[] Ys = new double[]{TheBounds.GetYMin(), TheBounds.GetYMax()};
            TheUTMProjector.ProjectToGeographic(Xs, Ys);
            TheWebMercatorProjector.ProjectFromGeographic(Xs, Ys);
            // STBounds is given the projected lower corner with the projected width and height,
            // i.e. the max corner minus the min corner.
            STBounds TempBounds = new STBounds(Xs[0], Ys[0], Xs[1] - Xs[0], Ys[1] - Ys[0]);

            UpdateProgress("Adding the layers to the scene", 0, 8, 2);
            TheWriter.Write("TheBounds",TempBounds);
            UpdateProgress("Adding the layers to the scene", 0, 8, 3);
            TheWriter.Write("CoverLayerMins",CoverLayerMins);
            UpdateProgress("Adding the layers to the scene", 0, 8, 4);
            TheWriter.Write("CoverLayerMaxs",CoverLayerMaxs);
            UpdateProgress("Adding the layers to the scene", 0, 8, 5);
            TheWriter.Write("SurfaceLayerMins",SurfaceLayerMins);
            UpdateProgress("Adding the layers to the scene", 0, 8, 6);
            TheWriter.Write("SurfaceLayerMaxs",SurfaceLayerMaxs);
            UpdateProgress("Adding the layers to the scene", 0, 8, 7);
            TheWriter.Write("SoilLayerMins",SoilLayerMins);
            UpdateProgress("Adding the layers to the scene", 0, 8, 8);
            TheWriter.Write("SoilLayerMaxs",SoilLayerMaxs);
            TheWriter.CloseObject();
            TheWriter.Close();

            String TempFilePath2 = STFileUtil.AppendPaths(OutputFolderPathForThisRun, "MapInfo.js");
            STStreamFlowRun.ConvertJSFileToVariable(TempFilePath, TempFilePath2, "MapInfo");

            UpdateProgress("Writing Map Watershed File", 0, 8, 2);
            String WatershedFilePath = STFileUtil.AppendPaths(OutputFolderPathForThisRun, "Watershed.js");
            TempFilePath = STFileUtil.AppendPaths(MapFilePath, "Temp.geojson");

// Export the watershed layer into a javascript file
            STLayerRegions TempLayer = (STLayerRegions)WatershedPolygonLayer.clone();
            // The clone is projected, so WatershedPolygonLayer keeps its source coordinates.
            TheProjectionManager.Project(TempLayer);
            STFileManager.SaveToFile(TempFilePath, TempLayer);

            STStreamFlowRun.ConvertJSFileToVariable(TempFilePath, WatershedFilePath, "Watershed");
        }
    }

    /**
     * Wraps the grid in a masked raster and hands it to WriteRasterToMapFile; returns that
     * method's min/max.
     */
    protected double[] WriteGridToRasterFile(double[][] TheGrid, String FolderPath, String FileName, STColorRamp TheColorRamp) throws Exception {
        STRaster Temp = GetRasterWithGrid(TheGrid);
        double[] MinMax = WriteRasterToMapFile(Temp,FolderPath,FileName,TheColorRamp);
        return MinMax;
    }

    /**
     * Reprojects the raster to Web Mercator through geographic coordinates, stretches band 0 to
     * 0..255, converts it to bytes, color-ramps it and saves the image. Returns band 0's {min,
     * max} after projection and before the stretch, or null when the raster reports no min/max.
     */
    protected double[] WriteRasterToMapFile(STRaster Temp, String FolderPath, String FileName, STColorRamp TheColorRamp) throws Exception {
        double[] Result = null;
        Temp = TheProjectionManager.ProjectToGeographic(Temp);
        Temp = TheProjectionManager.ProjectFromGeographic(Temp);

        double[][] MinMaxes = Temp.GetMinMaxes();
        if (MinMaxes != null) {
            // Stretch to write out .png file
            double StretchMin = MinMaxes[0][0];
            double StretchMax = MinMaxes[0][1];

            // Stretch maps min..max onto 0..255: with min 2 and max 12 the factor is 25.5, so a
            // value of 7 becomes (7 - 2) * 25.5 = 127.5.
            double Factor = 255.0 / (StretchMax - StretchMin);
            // The subtract and multiply are skipped when they would not change values, i.e. a min
            // of 0 or a factor of 1.
            if (StretchMin != 0) {
                Temp = STCalculator.Subtract(Temp, StretchMin);
            }
            if (Factor != 1) {
                Temp = STCalculator.Multiply(Temp, Factor);
            }
            Result = MinMaxes[0];
        }

        // Rasters that are not yet bytes go through two Classify passes and, if still needed, a
        // UINT8 conversion before the color ramp.
        if (Temp.GetDataType() != STRaster.DATA_TYPE.UINT8) {
            Temp = STClassifier.Classify(Temp, 0.0, true, -1.0, false, 0.0, false);
            Temp = STClassifier.Classify(Temp, 256.0, false, 0.0, true, 255.0, false);
        }

        if (Temp.GetDataType() != STRaster.DATA_TYPE.UINT8) {
            Temp = STDataType.Convert(Temp, STRaster.DATA_TYPE.UINT8, false);
        }
        STFileUtil.MakeSureFilePathExists(FolderPath);

        STRaster TheOutput = STColorRamp.ColorRamp(Temp, TheColorRamp);
        if (TheOutput != null) {
            STFileManager.SaveToFile(FolderPath + FileName, TheOutput);
        }
        if (Temp != null) {
            Temp.Deallocate();
        }
        if (TheOutput != null) {
            TheOutput.Deallocate();
        }
        // Requests a garbage collection after each image, since many large temporary rasters are
        // made per row; the JVM may ignore the request.
        System.gc();
        return Result;
    }

    /**
     * Saves the grid as a georeferenced FLOAT64 raster without reprojection or stretching.
     */
    protected void WriteGridToFile(double[][] TheGrid, String FolderPath, String FileName) throws Exception {
        STRaster TheOutput = GetRasterWithGrid(TheGrid);
        STFileUtil.MakeSureFilePathExists(FolderPath);
        if (TheOutput != null) {
            STFileManager.SaveToFile(FolderPath + FileName,TheOutput);
        }
        if (TheOutput != null) {
            TheOutput.Deallocate();
        }
        if (TheOutput != null) {
            TheOutput.Deallocate();
        }
        System.gc();
    }

    /**
     * Writes final water volumes, the key settings, grid geometry and per-layer results into an
     * object already opened by the caller. Substrate blocks are named from 1 ("SoilLayer1"),
     * unlike the 0-based "TheSoilLayer_0" keys of WriteProperties. Diversion series are written
     * only when a diversions file was used.
     */
    public void WriteResults(STJSONWriter TheWriter) throws Exception {
        double FinalSurfaceWater = TheSurfaceLayer.GetTotalWaterVolume();
        double[] FinalSubstrateWater = new double[NumSubstrateLayers];
        for (int i = 0; i < NumSubstrateLayers; i++) {
            FinalSubstrateWater[i] = TheSubstrateLayers[i].GetTotalWaterVolume();
        }

        TheWriter.Write("FinalSurfaceWater", FinalSurfaceWater);
        TheWriter.Write("FinalSoilWater", FinalSubstrateWater);
        TheWriter.Write("DepthFactor1", DepthFactor1);
        TheWriter.Write("DepthFactor2", DepthFactor2);
        TheWriter.Write("SubstrateParameterSource", SubstrateParameterSource);
        TheWriter.Write("ChezyCoefficient", ChezyCoefficient);
        TheWriter.Write("PourPointX", PourPointCellX);
        TheWriter.Write("PourPointY", PourPointCellY);
        TheWriter.Write("ObservedDischargeCellX", ObservedDischargeCellX);
        TheWriter.Write("ObservedDischargeCellY", ObservedDischargeCellY);
        TheWriter.Write("PixelRefWidth", PixelRefWidth);
        TheWriter.Write("WidthInPixels", WidthInPixels);
        TheWriter.Write("HeightInPixels", HeightInPixels);
        TheWriter.Write("NumWatershedPixels", NumWatershedPixels);
        TheWriter.Write("WatershedArea", WatershedArea);

        TheWriter.OpenObject("CanopyLayer");
        TheCoverLayer.Write(TheWriter);
        TheWriter.CloseObject();

        TheWriter.OpenObject("SurfaceLayer");
        TheSurfaceLayer.Write(TheWriter);
        TheWriter.CloseObject();

        TheWriter.OpenObject("ChannelLayer");
        TheChannelLayer.Write(TheWriter);
        TheWriter.CloseObject();

        TheWriter.Write("NumSoilLayers", NumSubstrateLayers);
        for (int i = 0; i < NumSubstrateLayers; i++) {
            TheWriter.OpenObject("SoilLayer" + (i + 1));
            TheSubstrateLayers[i].Write(TheWriter);
			TheRun.WriteTimeSeriesToOutput(TheWriter, "ModeledSoilWaterFlowPerInputRowAtPourPoint",ModeledSoilWaterFlowPerInputRowAtPourPointArray[i]);
			TheWriter.CloseObject();

        }

        TheRun.WriteTimeSeriesToOutput(TheWriter, "SoilWaterVolumeAtPourPoint", SubstrateWaterVolumeAtPourPoint);

        if (TheDiversions != null) {
            TheRun.WriteTimeSeriesToOutput(TheWriter, "WaterDivertedCubicMeters", TheDiversions.GetWaterDivertedPerInputRow());
            TheRun.WriteTimeSeriesToOutput(TheWriter, "WaterUsedCubicMeters", TheDiversions.GetWaterUsedPerInputRow());
        }
    }

    /**
     * Writes each layer into TheScene, which SetupForRun sets, so it must follow SetupForRun.
     */
    public void SaveToScene(boolean SaturationFlag) throws Exception {
        TheCoverLayer.SaveToScene(TheScene,SaturationFlag);
        TheSurfaceLayer.SaveToScene(TheScene,SaturationFlag);
        TheChannelLayer.SaveToScene(TheScene,SaturationFlag);
        for (int j = 0; j < NumSubstrateLayers; j++) {
            TheSubstrateLayers[j].SaveToScene(TheScene,SaturationFlag);
        }
    }

    /**
     * Every active layer is given the same path to save its continuation data under.
     */
    public void SaveContinueFiles(String ConitinueFilePath) throws Exception {
        TheCoverLayer.SaveContinueFiles(ConitinueFilePath);
        TheSurfaceLayer.SaveContinueFiles(ConitinueFilePath);
        TheChannelLayer.SaveContinueFiles(ConitinueFilePath);
        for (int j = 0; j < NumSubstrateLayers; j++) {
            TheSubstrateLayers[j].SaveContinueFiles(ConitinueFilePath);
        }

    }

    /**
     * Layers must exist before they add their tabs, hence Initialize. Tabs come in this order:
     * cover, surface, Substrate, channel.
     */
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        Initialize();
        TheCoverLayer.AddSettingsPanels(TheDialog);
        TheSurfaceLayer.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Substrate", new SoilSettingPanel(), false);
        TheChannelLayer.AddSettingsPanels(TheDialog);
    }

    /**
     * Sets up fixed projections: UTM zone 10 north on WGS 84 as source and Web Mercator as
     * destination. The grid projector uses nearest-neighbour sampling, so reprojected cell values
     * are not blended, and it neither clips nor drops features outside the bounds.
     */
    public STStreamFlow(STStreamFlowRun NewRun) throws Exception {
        TheRun = NewRun;

        SRSUTMZone10North = STSRS.NewUTM(STGCS.WGS_84, 10, false);
        SRSWebMercator = STSRS.NewGoogleMercator();
        TheUTMProjector = STProjectorManager.GetProjector(SRSUTMZone10North);
        TheUTMProjector.SetSource(SRSUTMZone10North);
        TheUTMProjector.SetProgressDialogEnabled(false);
        TheWebMercatorProjector = new STProjectorWebMercator();
        TheWebMercatorProjector.SetDestin(SRSWebMercator);
        TheWebMercatorProjector.SetProgressDialogEnabled(false);

        // For Projecting Grids
        TheProjectionManager = new STProjectorManager();
        TheProjectionManager.SetDeleteFeaturesOutsideBounds(false);
        TheProjectionManager.SetClipToBounds(false);
        TheProjectionManager.SetRasterSamplingWithNearestNeighbor(true);
        TheProjectionManager.SetProgressDialogEnabled(false);
        TheProjectionManager.SetSource(SRSUTMZone10North);
        TheProjectionManager.SetDestin(SRSWebMercator);
    }

    /**
     * Resamples a raster onto the elevation raster's bounds and size with the given method when
     * either differs, then verifies both; a raster that still does not match raises an exception
     * instead of being returned.
     */
    public STRaster GetMatchingRaster(STRaster TheRaster, STSample.METHOD TheMethod) throws Exception {
        STBounds TheTargetBounds = TheElevationRaster.GetBounds();
        STBounds TheRasterBounds = TheRaster.GetBounds();
        if (TheRasterBounds.equals(TheTargetBounds) == false) {
            TheRaster = STSample.Sample(TheRaster, TheTargetBounds, WidthInPixels, HeightInPixels, TheMethod);
        } else if ((TheRaster.GetWidthInPixels() != WidthInPixels) || (TheRaster.GetHeightInPixels() != HeightInPixels)) {
            TheRaster = STSample.Sample(TheRaster, TheTargetBounds, WidthInPixels, HeightInPixels, TheMethod);
        }

        TheRasterBounds = TheRaster.GetBounds();
        if (TheRasterBounds.equals(TheTargetBounds) == false) {
            throw new Exception("Sorry, the bounds of the rasters could not be matched");
        }

        if ((TheRaster.GetWidthInPixels() != WidthInPixels) || (TheRaster.GetHeightInPixels() != HeightInPixels)) {
            throw new Exception("Sorry, the dimensions of the rasters could not be matched");
        }

        return TheRaster;
    }

    public void SaveLayers() throws Exception {
        STLayerRegions TheChannelLayer1 = TheChannelLayer.GetLayer();
        STFileManager.SaveToFile("C:/Temp/TheChannelLayer1.shp", TheChannelLayer1);
    }

    /**
     * Returns (initial + inputs - outputs) - final, summed over cover, channel, surface and active
     * substrate layers. Outputs are evaporation, transpiration and water leaving to the
     * confluence. Initial 100, precipitation 20, outputs 15 and final 105 give 0; a positive
     * result means less water remains than the terms predict.
     */
    public double GetWaterBalance() throws Exception {
        double InitialTotalCoverWater = TheCoverLayer.GetInitialTotalWaterVolume();
        double InitialTotalChannelWater = TheChannelLayer.GetInitialTotalWaterVolume();
        double InitialTotalSubstrateWater = 0;
        for (int i = 0; i < NumSubstrateLayers; i++) {
            InitialTotalSubstrateWater += TheSubstrateLayers[i].GetInitialTotalWaterVolume();
        }

        double InitialTotalWater = InitialTotalCoverWater + InitialTotalChannelWater + InitialTotalSubstrateWater;

        double FinalCoverWater = TheCoverLayer.GetTotalWaterVolume();
        double FinalChannelWater = TheChannelLayer.GetTotalWaterVolume();
        double FinalSurfaceWater = TheSurfaceLayer.GetTotalWaterVolume();
        double FinalSubstrateWater = 0;
        for (int i = 0; i < NumSubstrateLayers; i++) {
            FinalSubstrateWater += TheSubstrateLayers[i].GetTotalWaterVolume();
        }

        double FinalTotalWater = FinalCoverWater + FinalChannelWater + FinalSurfaceWater + FinalSubstrateWater;

        double TotalInputs = TotalPercipAdded;

        double CanopyET = TheCoverLayer.GetTotalET();
        double SurfaceEvaporation = TheSurfaceLayer.GetTotalSurfaceEvaporation();
        double SubstrateTranspiration = 0;
        for (int i = 0; i < NumSubstrateLayers; i++) {
            SubstrateTranspiration += TheSubstrateLayers[i].GetTotalTranspirationForRun();
        }
        double TotalET = CanopyET + SurfaceEvaporation + SubstrateTranspiration;

        double ChannelToConfluence = TheChannelLayer.GetTotalWaterToConfluence();
        double SurfaceToConfluence = TheSurfaceLayer.GetTotalWaterToConfluence();
        double SubstrateToConfluence = 0;
        for (int i = 0; i < NumSubstrateLayers; i++) {
            SubstrateToConfluence += TheSubstrateLayers[i].GetTotalWaterToConfluence();
        }
        double TotalToConfluence = ChannelToConfluence + SurfaceToConfluence + SubstrateToConfluence;

        double TotalOutputs = TotalET + TotalToConfluence;

        double Balance = (InitialTotalWater + TotalInputs - TotalOutputs) - FinalTotalWater;
        return Balance;
    }

    public int GetWidthInPixels() {
        return WidthInPixels;
    }

    public int GetHeightInPixels() {
        return HeightInPixels;
    }

	public double GetPixelRefWidth() {
		return PixelRefWidth;
	}

    public double GetPixelXFromRefX(double RefX) throws Exception {
        return TheElevationRaster.GetPixelXFromRefX(RefX);
    }

    public double GetPixelYFromRefY(double RefY) throws Exception {
        return TheElevationRaster.GetPixelYFromRefY(RefY);
    }

    public double[][] GetSlopeRadiansGrid() {
        return SlopeRadiansGrid;
    }

    /**
     * Grids are indexed [y][x], so callers pass x first and the lookup swaps the order.
     */
    public double GetCellSlopeInRadians(int x, int y) {
        return SlopeRadiansGrid[y][x];
    }

    public double GetCellElevation(int x, int y) {
        return ElevationGrid[y][x];
    }

    public int GetCellAccumulation(int x, int y) {
        return AccumulationGrid[y][x];
    }

	public double GetSecondsPerCycle() {
		return SecondsPerCycle;
	}

	public int GetNumSoilLayers() {
		return NumSubstrateLayers;
	}

    public void SetNumSoilLayers(int New) {
        NumSubstrateLayers = New;
    }

    public STRaster GetSlopeRaster() {
        return SlopeRaster;
    }

    public double[][] GetSlopeProportionGrid() {
        return SlopeProportionGrid;
    }

    public int[][] GetAccumulationGrid() {
        return AccumulationGrid;
    }

    public STRaster GetAccumulationRaster() {
        return AccumulationRaster;
    }

    public STRaster GetDirectionRaster() {
        return TheDirectionRaster;
    }

    public byte[][] GetDirectionGrid() {
        return DirectionGrid;
    }

    /**
     * Builds the hillshade once from the elevation raster and caches it; it takes the watershed
     * mask, so calling before SetupForRun leaves it with a null mask.
     */
    public STRaster GetHillshadeRaster() throws Exception {
        if (HillshadeRaster == null) {
            STCartoMixer TheCartoMixer = new STCartoMixer();
            HillshadeRaster = TheCartoMixer.Process(TheElevationRaster);
            HillshadeRaster.SetMaskMatrix(TheWatershedMask);
        }

        return HillshadeRaster;
    }

    /**
     * Refreshes the cached byte grid from the hillshade raster on every call.
     */
    public byte[][] GetHillshadeGrid() throws Exception {
        GetHillshadeRaster();
        if (HillshadeRaster != null) {
            HillshadeGrid = HillshadeRaster.GetMatrixOfBytes();
        }
        return HillshadeGrid;
    }

    public byte[][] GetWatershedMask() {
        return TheWatershedMask;
    }

    public double[][] GetElevationGrid() {
        return ElevationGrid;
    }

    public STVectors GetVelocityVectors() {
        return TheVectors;
    }

    public STLayerChannelFlow GetChannelLayer() {
        return TheChannelLayer;
    }

    public STLayerSurface GetSurfaceLayer() {
        return TheSurfaceLayer;
    }

    public STLayerSubstrate[] GetSoilLayers() {
        return TheSubstrateLayers;
    }

    public STLayerRegions GetStreamLayer() {
        return TheStreamLayer;
    }

    public int GetPourPointX() {
        return PourPointCellX;
    }

    public int GetPourPointY() {
        return PourPointCellY;
    }

    public int GetConfluenceCellX() {
        return ConfluenceCellX;
    }

    public int GetConfluenceCellY() {
        return ConfluenceCellY;
    }

    /**
     * Water held in one substrate layer at the pour-point cell.
     */
    public double GetSoilWaterVolumeAtPourPoint(int SoilLayerIndex) throws Exception {
        return TheSubstrateLayers[SoilLayerIndex].GetCurrentGridValue(PourPointCellX, PourPointCellY);
    }

	public void SetChezyCoefficient(double New) {
		ChezyCoefficient = New;
	}

    protected STLayerCover GetCoverLayer() {
        return TheCoverLayer;
    }

    /**
     * Clears the substrate array so the next Initialize recreates all slots with defaults and
     * reapplies the soil-layer info file.
     */
    protected void ResetSoilLayers() {
        TheSubstrateLayers = null;
    }

    protected STRaster GetElevationRaster() {
        return TheElevationRaster;
    }

    protected boolean GetOuputMapImages() {
        return OutputMapImages;
    }

    protected void SetOuputMapImages(boolean New) {
        OutputMapImages = New;
    }

    protected String GetModificationsFilePath() {
        return ModificationsFilePath;
    }

    protected void SetModificationsFilePath(String New) {
        ModificationsFilePath = New;
    }

    protected String GetDiversionsFilePath() {
        return DiversionsFilePath;
    }

    protected void SetDiversionsFilePath(String New) {
        DiversionsFilePath = New;
    }

    protected int GetPourPointIndex() {
        return PourPointFeatureIndex;
    }

    protected void SetPourPointIndex(int New) {
        PourPointFeatureIndex = New;
    }

    protected int GetObservedDischargeIndex() {
        return ObservedDischargeFeatureIndex;
    }

    protected void SetObservedDischargeIndex(int New) {
        ObservedDischargeFeatureIndex = New;
    }

    protected int GetHeadWaterIndex() {
        return HeadWaterFeatureIndex;
    }

    protected void SetHeadWaterIndex(int New) {
        HeadWaterFeatureIndex = New;
    }

    protected int GetObservedDischargeCellX() {
        return ObservedDischargeCellX;
    }

    protected int GetObservedDischargeCellY() {
        return ObservedDischargeCellY;
    }

    protected int GetPourPointCellX() {
        return PourPointCellX;
    }

    protected int GetPourPointCellY() {
        return PourPointCellY;
    }

    protected double GetCellArea() {
        return CellArea;
    }

    protected SUBSTRATE_PARAMETER_SOURCE GetSubstrateParameterSource() {
        return SubstrateParameterSource;
    }

    protected STDiversions GetDiversions() {
        return TheDiversions;
    }

	/**
	 * Converts a grid cell to a view pixel through the elevation raster's reference coordinates,
	 * rounded with STBase.Round; fractional cells such as 10.5 address a cell's centre or edge.
	 */
	protected int GetViewXFromCellX(STView TheView, double CellX) throws Exception {
		double RefX = TheElevationRaster.GetRefXFromPixelX(CellX);
		int ViewX = STBase.Round(TheView.GetPixelXFromRefX(RefX));
		return ViewX;
	}

	protected int GetViewYFromCellY(STView TheView, double CellY) throws Exception {
		double RefY = TheElevationRaster.GetRefYFromPixelY(CellY);
		int ViewY = STBase.Round(TheView.GetPixelYFromRefY(RefY));
		return ViewY;
	}

	/**
	 * Times allocation and a one-pass update of a 300 by 300 grid held first as a 2D array and
	 * then as a flat array indexed y * 300 + x; durations are nanoseconds divided by 1000, i.e.
	 * microseconds.
	 */
	public static void main(String[] args) {
        try {
			long StartTime = System.nanoTime();
			double[][] Testy = new double[300][300];
			double Allocation1_Duration = (System.nanoTime() - StartTime) / 1000.0;
			StartTime = System.nanoTime();
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 300; x++) {
					double Value = Testy[y][x];
					Value += 1.0;
					Testy[y][x] = Value;
				}
			}

			double Process1_Duration = (System.nanoTime() - StartTime) / 1000.0;

			int Length = 300 * 300;
			StartTime = System.nanoTime();
			double[] Testy2 = new double[Length];
			double Allocation2_Duration = (System.nanoTime() - StartTime) / 1000.0;
			StartTime = System.nanoTime();
			for (int y = 0; y < 300; y++) {
				int Index = y * 300;
				for (int x = 0; x < 300; x++) {
					double Value = Testy2[Index];
					Value += 1.0;
					Testy2[Index] = Value;
					Index++;
				}
			}

			double Process2_Duration = (System.nanoTime() - StartTime) / 1000.0;

            System.exit(0);
        } catch (Exception E) {
            System.out.print(E);
        }
    }
}
