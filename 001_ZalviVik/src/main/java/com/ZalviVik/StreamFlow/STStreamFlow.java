/*
 * Builds and steps a grid-based watershed water model from an elevation raster and a point layer
 * whose chosen feature is the pour point. SetupFromInputLayers derives the elevation,
 * flow-direction and accumulation grids once. SetupForRun then finds the stream network, the
 * watershed mask and its bounding box, cell slopes, and a downstream-first cell order that the
 * lateral-flow steps walk. Water is held in cover, surface, channel and up to 25 soil layer
 * objects, which the protected Apply methods move cell by cell inside the mask, framed by
 * SetupForInputRow, SetupForCycle, FinishCycle and FinishedInputRow. Initialize must run before
 * any layer is used; settings persist through WriteProperties and ReadProperties, and results
 * leave through WriteResults, map images and FinishRun.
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
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STRasterStats;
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
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STButtonControl;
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

@STScriptingClass public class STStreamFlow extends STProcess {

	/**
	 * Choices for the soil combo boxes. A choice's ordinal plus one is a layer count or a
	 * one-based layer number, so the settings panel offers 1 to 8 layers even though 25 layer
	 * objects are created.
	 */
	public enum NUM_SOIL_LAYER {					
		ONE("1"),
		TWO("2"),
		THREE("3"),
		FOUR("4"),
		FIVE("5"),
		SIX("6"),
		SEVEN("7"),
		EIGHT("8");

		private String Name = "";

		private NUM_SOIL_LAYER(String NewName) {
			Name = NewName;
		}
		/**
		 * Returns the digit label so the combo boxes display "1" to "8" rather than the constant
		 * names.
		 */
		@Override public String toString() {
			return Name;
		}
	}

	/**
	 * Data types that GetMatchingInputRaster converts the direction and elevation rasters to: one
	 * byte per direction code and doubles for elevation.
	 */
	private static final STRaster.DATA_TYPE[] Direction_DataTypes = {STRaster.DATA_TYPE.UINT8};
	private static final STRaster.DATA_TYPE[] DEM_DataTypes = {STRaster.DATA_TYPE.FLOAT64};
	private static final STRaster.DATA_TYPE[] Accumulation_DataTypes = {STRaster.DATA_TYPE.INT32};
	/**
	 * Number of STLayerSoil objects that are always allocated. Only the first NumSoilLayers of
	 * them take part in cycles, persistence and output.
	 */
	private static final int MAX_SOIL_LAYERS = 25;
	private final String ColorRampFileName = "Red_Yellow_Blue2.js";

	private double MaxSurfaceEvaporation = 0;
	/**
	 * Fraction of a soil layer's current water that
	 * CalcSoilDowardFlowForACellInMetersCubedPerCycle sends to the layer below each cycle, indexed
	 * by soil layer. A layer index used there must be below this array's length, 7 by default.
	 */
	private double[] SoilDownwardFlowFactors = {.25,.25,.25,.25,.125,.0625,.03125};
	/**
	 * Fraction of a soil layer's current water that moves laterally each cycle, indexed by soil
	 * layer. A layer index must be below this array's length, 4 by default.
	 */
	private double[] SoilLateralFlowFactors = {.025,.0125,.00625,.003125};								
	/**
	 * Persisted with the settings and written to the results. GetChezyFlowRateCMS takes its
	 * coefficient as a parameter instead of reading this field.
	 */
	protected double ChezyCoefficient = 540000;
	/**
	 * Count of active soil layers. It is set from the settings panel, from saved JSON, or from the
	 * length of BottomDepths in the soil layer info file.
	 */
	private int NumSoilLayers = 4;

	/**
	 * Indices of the pour point and observed-discharge features in the point layer.
	 * SetupFromInputLayers resets either one to 0 when it is not below the feature count.
	 */
	private int PourPointFeatureIndex = 0;
	private int ObservedDischargeFeatureIndex = 1;
	private String ModificationsFilePath = null;
	private String DiversionsFilePath = null;
	private boolean OutputMapImages = false;

	/**
	 * Grid cell of the pour point and of the observed-discharge point, found by rounding the pixel
	 * position of the chosen feature.
	 */
	private int PourPointCellX = 0;
	private int PourPointCellY = 0;
	private int ObservedDischargeCellX = 1;
	private int ObservedDischargeCellY = 1;

	private STModifications TheModifications = null;
	private STDiversions TheDiversions = null;

	/**
	 * Fixed projection pair from UTM zone 10 north on WGS 84 to Web Mercator, built in the
	 * constructor and used only for map output.
	 */
	private final STSRS SRSUTMZone10North;
	private final STSRS SRSWebMercator;
	private final STProjector TheUTMProjector;
	private final STProjector TheWebMercatorProjector;
	private STProjectorManager TheProjectionManager =  null;

	/**
	 * Per-input-row minimum and maximum of each layer's map image. They are allocated in
	 * SetupForRun only when OutputMapImages is set, and SoilLayer arrays are indexed [layer][row].
	 */
	private double[] CoverLayerMins;
	private double[] CoverLayerMaxs;
	private double[] SurfaceLayerMins;
	private double[] SurfaceLayerMaxs;
	private double[][] SoilLayerMins;
	private double[][] SoilLayerMaxs;

	private STLayerRegions TheStreamLayer = null;
	private STLayerRegions WatershedPolygonLayer = null;
	private STRaster TheElevationRaster;
	/**
	 * Grids are indexed [y][x], with y growing downward as in GetCellInDirection.
	 */
	protected double[][] ElevationGrid;
	private STRaster TheDirectionRaster;
	private byte[][] DirectionGrid;
	/**
	 * Nonzero marks a cell inside the watershed. Every per-cell loop skips cells where it is zero.
	 */
	private byte[][] TheWatershedMask;	
	private STRaster AccumulationRaster;
	private int[][] AccumulationGrid;

	private STStreamFlowRun TheRun;
	protected STScene TheScene;

	private int WidthInPixels;
	private int HeightInPixels;
	private double PixelRefWidth;	//in meters
	/**
	 * PixelRefWidth squared, for example 900 for 30 m cells. The elevation cells are treated as
	 * square.
	 */
	private double CellArea;
	private long NumWatershedPixels = 0;
	private double WatershedArea = 0;
	/**
	 * Inclusive bounding box of the mask cells. The per-cell loops scan only this box.
	 */
	private int XStart = 0;
	private int YStart = 0;
	private int XEnd = 0;
	private int YEnd = 0;
	/**
	 * Derived in SetupForRun from the run's seconds per input row divided by its cycles per input
	 * row.
	 */
	private double SecondsPerCycle;

	/**
	 * Cells in downstream-first order, starting at the pour point. FindFlowOrder fills the first
	 * NumCellsGoingUpStream entries; the arrays are sized to the whole grid so any watershed fits.
	 */
	private int[] UpStreamXs;
	private int[] UpStreamYs;
	private int NumCellsGoingUpStream = 0;
	/**
	 * Visited flags used only while FindFlowOrder runs. SetupForRun releases it right afterwards.
	 */
	private byte[][] StatusPixels;
	private double[][] SlopeRadiansGrid;
	private double[][] SlopeProportionGrid;
	private STLayerCover TheCoverLayer;
	protected STLayerSurface TheSurfaceLayer = null;
	protected STLayerChannelFlow TheChannelLayer = null;
	protected STLayerSoil[] TheSoilLayers = null;
	/**
	 * Sum, per active soil layer, of lateral soil water moved into the pour point cell over all
	 * cycles of the current input row. SetupForInputRow resets it.
	 */
	private double[] ModeledSoilWaterFlowPerCycleAtPourPoint;
	/**
	 * One table column per active soil layer, indexed by input row, holding the pour point sums
	 * above.
	 */
	private double[][] ModeledSoilWaterFlowPerInputRowAtPourPointArray;
	/**
	 * Table column indexed by input row. FinishedInputRow adds the pour point soil water of each
	 * active layer into it.
	 */
	private double[] SoilWaterVolumeAtPourPoint;


	/**
	 * Counts the non-null slots so that CompressArray can be given a target of the right size. For
	 * example, [null, A, null, B] gives 2.
	 */
	protected static int GetNumNonNullEntries(STContent[] TheArray) {
		int NumCoverTypes = 0;

		for(int i = 0; i < TheArray.length; i++) {
			if(TheArray[i] != null) {
				NumCoverTypes++;
			}
		}

		return NumCoverTypes;
	}

	/**
	 * Copies the non-null entries in order into NewArray, which must have at least that many
	 * slots, and returns how many were copied. For example, [null, A, null, B] yields [A, B] and
	 * 2.
	 */
	protected static int CompressArray(STContent[] TheArray, STContent NewArray[]) {
		int Num = 0;

		for(int i = 0; i < TheArray.length; i++) {
			if(TheArray[i] != null) {
				NewArray[Num++] = TheArray[i];
			}
		}

		return Num;
	}

	/**
	 * Fits the power law Depth = a * Accumulation^b through two pour-point features with a
	 * positive value in the named column and returns {a, b}. For example, depth 2 at accumulation
	 * 100 and depth 4 at accumulation 400 give b = ln(0.5)/ln(0.25) = 0.5 and a = 2/100^0.5 = 0.2.
	 */
	protected double[] FindCoefficientsForChannelDimensions(String AttributeName) throws Exception {
		double[] Result = null;

		//Open the raster and pour point
		STLayerRaster TheElevationLayer = (STLayerRaster)TheRun.GetInput(0);
		STLayerPoint PourPointLayer = (STLayerPoint)TheRun.GetInput(1);
		// Needed so that AccumulationRaster exists. The setup only computes the grids on the first
		// call.
		SetupFromInputLayers(TheElevationLayer, PourPointLayer);

		STTable TheAttributes = PourPointLayer.GetTable();
		int ColumnIndex = TheAttributes.GetColumnIndexByName(AttributeName);
		if(ColumnIndex == -1) {
			throw new Exception("Sorry, the attributes need to contain a '" + AttributeName + "' column to compute minimum accumulations");
		}

		STColumn TheColumn = TheAttributes.GetColumn(ColumnIndex);
		double[] Depths = TheColumn.GetDoubleArray();
		double Depth1 = - 1;
		double Depth2 = -1;
		double[] Coordinate1 = null;
		double[] Coordinate2 = null;

		// The first positive depth fills the first point. Every later positive depth overwrites
		// the second point, so the fit uses the first and the last positive rows.
		for(int i = 0; i < Depths.length; i++) {
			if(Depths[i] > 0) {
				if(Depth1 == -1) {
					Depth1 = Depths[i];
					Coordinate1 = PourPointLayer.GetPoint(i);
				}
				else {
					Depth2 = Depths[i];
					Coordinate2 = PourPointLayer.GetPoint(i);
				}
			}
		}

		// The column needs at least two positive values. With only one, Depth2 is still -1.
		if(Depth1 == -1 || Depth2 == -1) {
			throw new Exception("Sorry, the 'Depth' attribute needs to contain at least 2 Depths that are greater than zero.");
		}

		double Accum1 = AccumulationRaster.GetSampleByRef(Coordinate1[0], Coordinate1[1], 0, -1);
		double Accum2 = AccumulationRaster.GetSampleByRef(Coordinate2[0], Coordinate2[1], 0, -1);

		// Dividing the two power-law equations cancels a, so b is the log ratio of depths over the
		// log ratio of accumulations. Substituting b back into the first point then gives a.
		double b = Math.log(Depth1 / Depth2) / Math.log(Accum1 / Accum2);
		double a = Depth1 / Math.pow(Accum1, b);

		Result = new double[2];
		Result[0] = a;
		Result[1] = b;

		return Result;
	}


	/**
	 * Soil tab that edits one soil layer at a time. LastSoilLayerIndex is the layer whose values
	 * the fields currently show, so edits can be written back to it before another layer is
	 * loaded.
	 */
	private class SoilSettingPanel extends STControlPanel {
		private STComboBoxControl CurrentSoilLayerControl = null;
		private STComboBoxControl NumSoilLayersControl = null;
		private STTextFieldControl MinAccumulationForChannelControl1 = null;
		private STTextFieldControl ThicknessControl1 = null;
		private STTextFieldControl StartingSaturationControl1 = null;
		private STComboBoxControl SoilTypeControl = null;
		private STBrowseControl SoilTypeFilePathControl;
		private STTextFieldControl ProportionRockControl = null;
		private STBrowseControl ProportionRockFilePathControl = null;
		private int LastSoilLayerIndex = -1;
		
		/**
		 * Loads every field from the layer picked in the "Soil Layer" combo box.
		 */
		private void SetSoilTypeSettingsToUI() throws Exception {
			int CurrentLayer = CurrentSoilLayerControl.GetSelectedIndex();

			ThicknessControl1.SetDouble(TheSoilLayers[CurrentLayer].GetThickness());
			MinAccumulationForChannelControl1.SetDouble(TheSoilLayers[CurrentLayer].GetMinAccumulationForChannel());
			StartingSaturationControl1.SetDouble(TheSoilLayers[CurrentLayer].GetStartingSaturationPercent());
			SoilTypeControl.SetSelectedItem(TheSoilLayers[CurrentLayer].GetOverallSoilType());
			SoilTypeFilePathControl.SetText(TheSoilLayers[CurrentLayer].GetSoilTypeFilePath());
			ProportionRockControl.SetDouble(TheSoilLayers[CurrentLayer].GetOverallProportionRock());
			ProportionRockFilePathControl.SetText(TheSoilLayers[CurrentLayer].GetProportionRockFilePath());
		}

		/**
		 * Writes the fields into one soil layer; -1 means the layer currently selected. The
		 * minimum accumulation is read with GetInt because the layer stores it as an integer.
		 */
		private void GetSoilTypeSettingsFromUI(int CurrentLayer) throws Exception {
			if(CurrentLayer == -1) {
				CurrentLayer = CurrentSoilLayerControl.GetSelectedIndex();
			}

			TheSoilLayers[CurrentLayer].SetThickness(ThicknessControl1.GetDouble());
			TheSoilLayers[CurrentLayer].SetMinAccumulationForChannel(MinAccumulationForChannelControl1.GetInt());
			TheSoilLayers[CurrentLayer].SetStartingSaturationPercent(StartingSaturationControl1.GetDouble());
			TheSoilLayers[CurrentLayer].SetOverallSoilType((STSoilType)SoilTypeControl.GetSelectedItem());
			TheSoilLayers[CurrentLayer].SetOverallSoilType((STSoilType)SoilTypeControl.GetSelectedItem());
			TheSoilLayers[CurrentLayer].SetSoilTypeFilePath(SoilTypeFilePathControl.GetText());
			TheSoilLayers[CurrentLayer].SetOverallProportionRock(ProportionRockControl.GetDouble());
			TheSoilLayers[CurrentLayer].SetProportionRockFilePath(ProportionRockFilePathControl.GetText());
		}

		/**
		 * Initialize guarantees that TheSoilLayers exists before any field reads from it. The
		 * per-layer fields start out showing layer 0.
		 */
		@Override public void SetSettingsToUI() throws Exception {
			Initialize();

			// NumSoilLayers must be 1 to 8 here, because it selects entry NumSoilLayers-1 of the
			// eight choices.
			NumSoilLayersControl = AddComboBoxControl("Number of Soil Layers:", NUM_SOIL_LAYER.values(), NUM_SOIL_LAYER.values()[NumSoilLayers-1]);
			int CurrentLayer = 0;
			LastSoilLayerIndex = 0;
			CurrentSoilLayerControl = AddComboBoxControl("Soil Layer:", NUM_SOIL_LAYER.values(), NUM_SOIL_LAYER.values()[CurrentLayer]);
			// On a layer change the listener saves the fields into the previously shown layer
			// first, then records the new index, then loads the new layer, so edits are kept.
			CurrentSoilLayerControl.AddActionListener(
				new STActionListener() {
					@Override public void ActionPerformed(ActionEvent evt) throws Exception {
						GetSoilTypeSettingsFromUI(LastSoilLayerIndex);
						LastSoilLayerIndex = CurrentSoilLayerControl.GetSelectedIndex();
						SetSoilTypeSettingsToUI();
					}
				}
			);
			ThicknessControl1 = AddTextFieldControl("Thickness:", TheSoilLayers[CurrentLayer].GetThickness());
			MinAccumulationForChannelControl1 = AddTextFieldControl("Minimum Accumulation For Channel:", TheSoilLayers[CurrentLayer].GetMinAccumulationForChannel());
			StartingSaturationControl1 = AddTextFieldControl("Starting Saturation:", TheSoilLayers[CurrentLayer].GetStartingSaturationPercent());

			// The array of soil types by ID can have null gaps. It is compacted so the combo box
			// lists only real types.
			STSoilTypes TheSoilTypes = STApp.GetProject().GetSoilTypes();
			STSoilType[] SoilTypesByIDArray = TheSoilTypes.GetSoilTypesByIDArray();
			int Num = GetNumNonNullEntries(SoilTypesByIDArray);
			STSoilType[] SoilTypeIndexArray = new STSoilType[Num];
			CompressArray(SoilTypesByIDArray, SoilTypeIndexArray);

			SoilTypeControl = AddComboBoxControl("Soil Type:", SoilTypeIndexArray, TheSoilLayers[CurrentLayer].GetOverallSoilType());
			SoilTypeFilePathControl = AddBrowseControl("Soil Type ID File:", TheSoilLayers[CurrentLayer].GetSoilTypeFilePath(), STIO.MODE.LOAD);
			// A file of per-cell soil type IDs disables the single soil type choice; an empty path
			// enables it again.
			SoilTypeFilePathControl.AddActionListener(new STActionListener () {
				@Override public void ActionPerformed(ActionEvent evt) throws Exception {
					if(!SoilTypeFilePathControl.GetText().equals("")) {
						SoilTypeControl.setEnabled(false);
					}
					else {
						SoilTypeControl.setEnabled(true);
					}
				}
			});

			ProportionRockControl = AddTextFieldControl("Proportion Rock:", TheSoilLayers[CurrentLayer].GetOverallProportionRock());
			ProportionRockFilePathControl = AddBrowseControl("ProportionRock File Path:", TheSoilLayers[CurrentLayer].GetProportionRockFilePath(), STIO.MODE.LOAD);

			// Fits a and b from the "Depth" attribute, then inverts Depth = a * Accum^b at the
			// bottom depth of each of the 25 layers. With a = 0.2, b = 0.5 and a cumulative depth
			// of 1, the result is (1/0.2)^2 = 25. It uses the thicknesses stored in the layer
			// objects and refreshes the field of the layer on show.
			STButtonControl ComputeMinimumAccumulationButton = AddButtonControl("Compute Minimum Accumulation from Attributes");
			ComputeMinimumAccumulationButton.AddActionListener(new STActionListener() {
				@Override public void ActionPerformed(ActionEvent evt) throws Exception {

					double[] Result = FindCoefficientsForChannelDimensions("Depth");
					double a = Result[0];
					double b = Result[1];

					int CurrentSoilIndex = CurrentSoilLayerControl.GetSelectedIndex();
					double Depth = 0;
					for(int i = 0; i < MAX_SOIL_LAYERS; i++) {
						Depth += TheSoilLayers[i].GetThickness();
						double Accum = Math.pow(Depth / a, 1 / b);
						TheSoilLayers[i].SetMinAccumulationForChannel(STBase.Round(Accum));

						if(i == CurrentSoilIndex) {
							MinAccumulationForChannelControl1.SetDouble(Accum);
						}
					}
				}
			});

			UpdateBounds();
		}

		/**
		 * Saves the layer count and the layer on show. The other layers were saved when the user
		 * switched away from them.
		 */
		@Override public void GetSettingsFromUI() throws Exception {
			Initialize();

			NumSoilLayers = NumSoilLayersControl.GetSelectedIndex() + 1;
			GetSoilTypeSettingsFromUI(-1);
		}
	}

	/**
	 * Loads the input grids and creates each layer object that is still null, so repeated calls
	 * keep existing settings. New soil layers get minimum accumulations 10, 20, 30 and so on. A
	 * soil layer info file can then set the layer count, thicknesses and per-layer raster paths.
	 */
	private void Initialize() throws Exception {
		STLayerRaster TheElevationLayer = (STLayerRaster)TheRun.GetInput(0);
		STLayerPoint PourPointLayer = (STLayerPoint)TheRun.GetInput(1);
		SetupFromInputLayers(TheElevationLayer, PourPointLayer);

		if(TheCoverLayer == null) {
			TheCoverLayer = new STLayerCover(this);
		}

		if(TheSurfaceLayer == null) {
			TheSurfaceLayer = new STLayerSurface(this);
		}

		if(TheChannelLayer == null) {
			TheChannelLayer = new STLayerChannelFlow(this);
		}

		// Soil layers are created only when the array is null, so the info file is read only then.
		// ResetSoilLayers forces this again.
		if(TheSoilLayers == null) {
			TheSoilLayers = new STLayerSoil[MAX_SOIL_LAYERS];
			for(int i = 0; i < MAX_SOIL_LAYERS; i++) {
				TheSoilLayers[i] = new STLayerSoil(this, i);
				TheSoilLayers[i].SetMinAccumulationForChannel(10 + i * 10);
			}

			String SoilLayerInfoFilePath = TheRun.GetSoilLayerInfoFilePath();
			if(SoilLayerInfoFilePath != null && !SoilLayerInfoFilePath.equals("")) {
				try {
					STJSONReader TheJSONReader = new STJSONReader();
					TheJSONReader.Read(SoilLayerInfoFilePath);
					STJSONReaderNode TheNode = TheJSONReader.GetFirstNode();

					double[] BottomDepths = null;
					BottomDepths = TheNode.Get("BottomDepths", BottomDepths);

					// The number of bottom depths becomes the active layer count. More than 25
					// entries fail on the layer array and end in the exception below.
					NumSoilLayers = BottomDepths.length;

					// The folder is taken up to the last '/' or, failing that, the last '\'. A
					// path with neither gives -1 and makes substring throw, which also ends in the
					// exception below.
					int Index = SoilLayerInfoFilePath.lastIndexOf("/");
					if(Index == -1) {
						Index = SoilLayerInfoFilePath.lastIndexOf("\\");
					}

					String FolderPath = SoilLayerInfoFilePath.substring(0, Index);

					// Bottom depths are cumulative, so each thickness is the difference from the
					// previous bottom. For example, [0.1, 0.3, 0.6] gives thicknesses 0.1, 0.2 and
					// 0.3.
					for(int i = 0; i < NumSoilLayers; i++) {
						double Thickness = BottomDepths[i];
						if(i > 0) {
							Thickness = BottomDepths[i] - BottomDepths[i-1];
						}

						TheSoilLayers[i].SetThickness(Thickness);
						// Raster files are expected beside the info file, numbered from 1.
						TheSoilLayers[i].SetProportionRockFilePath(FolderPath + "\\SoilLayer_RockProportion" + (i+1) + ".tif");
						TheSoilLayers[i].SetSoilTypeFilePath(FolderPath + "\\SoilLayer_SoilType" + (i+1) + ".tif");
					}
				}
				catch(Exception e) {
					throw new Exception("Sorry, there was a problem reading the soil layer info path: " + SoilLayerInfoFilePath);
				}
			}
		}
	}


	/**
	 * Maps a cell's direction code to the neighbour it drains into. Codes 1 to 8 run clockwise
	 * from north-east (1 is x+1, y-1; 4 is straight down, y+1; 8 is up, y-1). Any other code
	 * returns null, so callers treat such cells as having no outflow. For example, code 3 at (5,
	 * 5) gives (6, 6).
	 */
	protected int[] GetCellInDirection(int x, int y) throws Exception {
		int[] Result = null;
		int DestinX = x;
		int DestinY = y;
		boolean DirectionFound = true;

		byte Direction = DirectionGrid[y][x];
		switch(Direction) {
			case 1:
				DestinX = x+1;
				DestinY = y-1;
				break;

			case 2:
				DestinX = x+1;
				break;

			case 3:
				DestinX = x+1;
				DestinY = y+1;
				break;

			case 4:
				DestinY = y+1;
				break;

			case 5:
				DestinX = x-1;
				DestinY = y+1;
				break;

			case 6:
				DestinX = x-1;
				break;

			case 7:
				DestinX = x-1;
				DestinY = y-1;
				break;

			case 8:
				DestinY = y-1;
				break;

			default:
				DirectionFound = false;
		}

		if(DirectionFound) {
			Result = new int[2];
			Result[0] = DestinX;
			Result[1] = DestinY;

			if(DestinX == x && DestinY == y) {
				throw new Exception("DestinX=x and DestinY=y");
			}
		}

		return Result;
	}

	/**
	 * Wraps a copy of a grid in a FLOAT64 raster that uses the direction raster's georeferencing,
	 * plus a copy of the watershed mask so that cells outside the watershed are masked. A null
	 * grid gives null.
	 */
	protected STRaster GetRasterWithGrid(double[][] TheMatrix) throws Exception {
		STRaster Temp = null;

		if(TheMatrix != null) {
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
	 * Returns a zero-filled grid of the model size, indexed [y][x].
	 */
	protected double[][] SetupMatrixOfDoubles() throws Exception {
		double[][] TheMatrix = new double[HeightInPixels][WidthInPixels];

		return TheMatrix;
	}

	/**
	 * Computes, for each cell that has an outflow direction, the slope toward its downstream
	 * neighbour as a drop-per-width proportion and as an angle. Cells without a direction, and
	 * lake cells whose neighbour is higher, keep slope 0. Uses TheSurfaceLayer, so Initialize must
	 * have run. For example, a 3 m drop across 30 m cells gives 0.1 and atan2(3, 30) ≈ 0.0997
	 * radians.
	 */
	private void SetupSlopeRaster(STRaster TheDirectionRaster) throws Exception {
		STRaster Temp;

		Temp = new STRaster();
		Temp.CopyPropertiesButNotData(TheDirectionRaster);
		Temp.SetDataType(STRaster.DATA_TYPE.FLOAT64);
		Temp.Allocate();
		SlopeRadiansGrid = Temp.GetMatrixOfDoubles();

		Temp = new STRaster();
		Temp.CopyPropertiesButNotData(TheDirectionRaster);
		Temp.SetDataType(STRaster.DATA_TYPE.FLOAT64);
		Temp.Allocate();
		SlopeProportionGrid = Temp.GetMatrixOfDoubles();

		for(int y = 0; y < HeightInPixels; y++) {
			for(int x = 0; x < WidthInPixels; x++) {

				int[] Result = GetCellInDirection(x, y);
				if(Result != null) {
					int DestinX = Result[0];
					int DestinY = Result[1];

					double SourceElevation, DestinElevation;

					SourceElevation = ElevationGrid[y][x];
					DestinElevation = ElevationGrid[DestinY][DestinX];
					
					double DeltaHeight = SourceElevation - DestinElevation;
					// Water would run uphill here, which only a lake cell, as judged by the
					// surface layer, may do.
					if(DeltaHeight < 0) {
						if(!TheSurfaceLayer.IsLakeCell(x, y)) {
							throw new Exception("Source height below destination");
						}
					}
					else {
						//of note is that the denominator should be the distance between the cell center pixels.  In this case, that is true for the horizontal and vertical, but slightly off for the diagonals.
						SlopeProportionGrid[y][x] = DeltaHeight / PixelRefWidth;
						// With a non-negative drop and a positive width, atan2 stays within 0 to
						// π/2. The check below guards that range.
						double SlopeRadians = Math.atan2(DeltaHeight, PixelRefWidth);

						if(SlopeRadians < 0 || SlopeRadians > Math.PI / 2) {
							throw new Exception("Sorry,the slope has to be between 0 and 1");
						}
						else {
							SlopeRadiansGrid[y][x] = SlopeRadians;
						}
					}
				}
			}
		}
	}

	/**
	 * Walks upstream from a cell and appends each cell it reaches to UpStreamXs and UpStreamYs. A
	 * neighbour counts as upstream when it is in the mask, unvisited, and its direction code
	 * equals the opposite of the step from the current cell, meaning it drains into that cell. A
	 * single upstream neighbour is followed in the loop, several are followed by recursion one
	 * branch at a time, and none ends the reach. Each cell therefore comes after the cell it
	 * drains into, and the recursion depth grows with the number of confluences along a path
	 * rather than with its length.
	 */
	private void FindFlowOrder(int MaxX, int MaxY) throws Exception {
		StatusPixels[MaxY][MaxX] = (byte)0x81;	//-127 is already visited

		UpStreamXs[NumCellsGoingUpStream] = MaxX;
		UpStreamYs[NumCellsGoingUpStream] = MaxY;
		NumCellsGoingUpStream++;

		int x, y;
		int[] NewMaxXs = new int[8];
		int[] NewMaxYs = new int[8];
		int[] NewMaxValues = new int[8];
		int NumPossibleReaches = 1;
		byte OppsiteDirection;
		int DirectionIndex;
		while(NumPossibleReaches == 1) {
			NumPossibleReaches = 0;

			for(DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++) {
				x = MaxX + STFlowDirection.DirectionXs[DirectionIndex];
				y = MaxY + STFlowDirection.DirectionYs[DirectionIndex];

				// Neighbours off the grid or outside the mask are ignored. Visited cells are
				// skipped so that no cell is listed twice.
				if(y >= 0 && y < HeightInPixels && x >= 0 && x < WidthInPixels) {					
					if(TheWatershedMask[y][x] != 0) {
						OppsiteDirection = STFlowDirection.OppositeDirections[DirectionIndex];
						if(StatusPixels[y][x] == 0) {
							if(DirectionGrid[y][x] == OppsiteDirection) {
								int Temp = AccumulationGrid[y][x];

								NewMaxValues[NumPossibleReaches] = Temp;
								NewMaxXs[NumPossibleReaches] = x;
								NewMaxYs[NumPossibleReaches] = y;
								NumPossibleReaches++;
							}
						}
					}
				}
			}

			if(NumPossibleReaches == 1) {
				MaxX = NewMaxXs[0];
				MaxY = NewMaxYs[0];

				StatusPixels[MaxY][MaxX] = (byte)0x81;	//-127 is already visited
				UpStreamXs[NumCellsGoingUpStream] = MaxX;
				UpStreamYs[NumCellsGoingUpStream] = MaxY;
				NumCellsGoingUpStream++;
			}
		}

		// At a confluence each branch is traversed fully before the next one starts.
		if(NumPossibleReaches > 1) {			
			for(int i = 0; i < NumPossibleReaches; i++) {
				MaxX = NewMaxXs[i];
				MaxY = NewMaxYs[i];

				FindFlowOrder(MaxX, MaxY);
			}
			NumPossibleReaches = 0;
		}
	}

	/**
	 * Checks that every cell in the upstream order lies inside the watershed mask and throws at
	 * the first cell that does not.
	 */
	private void TestFlowOrder() throws Exception {
		double[][] TheMatrix = new double[HeightInPixels][WidthInPixels];

		for(int UpStreamIndex = 0; UpStreamIndex < NumCellsGoingUpStream; UpStreamIndex++) {
			int DestinX = UpStreamXs[UpStreamIndex];
			int DestinY = UpStreamYs[UpStreamIndex];

			if(TheWatershedMask[DestinY][DestinX] == 0) {
				throw new Exception("Sorry, the up stream coordinate should always be within the valid watershed area");
			}

			TheMatrix[DestinY][DestinX] = 1;
		}
	}

	/**
	 * Writes the settings inside an "STStreamFlow" object after the base class properties. Only
	 * the first NumSoilLayers soil layers are saved, as "TheSoilLayer_0", "TheSoilLayer_1" and so
	 * on. The key "OuputMapImages" must match the one ReadProperties uses.
	 */
	@Override public void WriteProperties(STJSONWriter TheWriter) throws Exception {
		super.WriteProperties(TheWriter);

		TheWriter.OpenObject("STStreamFlow");

		TheWriter.Write("MaxSurfaceEvaporation", MaxSurfaceEvaporation);
		TheWriter.Write("SoilDownwardFlowFactors", SoilDownwardFlowFactors);
		TheWriter.Write("SoilLateralFlowFactors", SoilLateralFlowFactors);
		TheWriter.Write("ChezyCoefficient", ChezyCoefficient);
		TheWriter.Write("NumSoilLayers", NumSoilLayers);
		TheWriter.Write("ModificationsFilePath",ModificationsFilePath);
		TheWriter.Write("DiversionsFilePath", DiversionsFilePath);
		TheWriter.Write("OuputMapImages", OutputMapImages);

		if(TheCoverLayer != null) {
			TheWriter.OpenObject("TheCoverLayer");
			TheCoverLayer.WriteProperties(TheWriter);
			TheWriter.CloseObject();
		}

		if(TheSurfaceLayer != null) {
			TheWriter.OpenObject("TheSurfaceLayer");
			TheSurfaceLayer.WriteProperties(TheWriter);
			TheWriter.CloseObject();
		}

		if(TheChannelLayer != null) {
			TheWriter.OpenObject("TheChannelLayer");
			TheChannelLayer.WriteProperties(TheWriter);
			TheWriter.CloseObject();
		}

		if(TheSoilLayers != null) {
			for(int i = 0; i < NumSoilLayers; i++) {
				TheWriter.OpenObject("TheSoilLayer_" + i);				
				TheSoilLayers[i].WriteProperties(TheWriter);
				TheWriter.CloseObject();
			}
		}

		TheWriter.CloseObject();
	}
	/**
	 * Reads what WriteProperties wrote. The layer child nodes are looked up inside the
	 * "STStreamFlow" node.
	 */
	@Override public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
		super.ReadProperties(ParentNode);

		STJSONReaderNode MyNode = ParentNode.GetChildNode("STStreamFlow");
		if(MyNode != null) {
			// Each Get receives the current field as its default, so a missing key leaves the
			// value already held.
			MaxSurfaceEvaporation = MyNode.Get("MaxSurfaceEvaporation", MaxSurfaceEvaporation);
			SoilDownwardFlowFactors = MyNode.Get("SoilDownwardFlowFactors", SoilDownwardFlowFactors);
			SoilLateralFlowFactors = MyNode.Get("SoilLateralFlowFactors", SoilLateralFlowFactors);
			ChezyCoefficient = MyNode.Get("ChezyCoefficient", ChezyCoefficient);
			NumSoilLayers = MyNode.Get("NumSoilLayers", NumSoilLayers);
			ModificationsFilePath = MyNode.Get("ModificationsFilePath", ModificationsFilePath);
			DiversionsFilePath = MyNode.Get("DiversionsFilePath", DiversionsFilePath);
			OutputMapImages = MyNode.Get("OuputMapImages", OutputMapImages);

			// Cover, surface and channel objects are replaced only when their node exists.
			// Otherwise the existing object is kept, and Initialize later creates it if it is
			// still null.
			STJSONReaderNode TheChildNode = MyNode.GetChildNode("TheCoverLayer");
			if(TheChildNode != null) {
				TheCoverLayer = new STLayerCover(this);
				TheCoverLayer.ReadProperties(TheChildNode);
			}

			TheChildNode = MyNode.GetChildNode("TheSurfaceLayer");
			if(TheChildNode != null) {
				TheSurfaceLayer = new STLayerSurface(this);
				TheSurfaceLayer.ReadProperties(TheChildNode);
			}

			TheChildNode = MyNode.GetChildNode("TheChannelLayer");
			if(TheChildNode != null) {
				TheChannelLayer = new STLayerChannelFlow(this);
				TheChannelLayer.ReadProperties(TheChildNode);
			}

			// All MAX_SOIL_LAYERS entries are created here, because Initialize does not fill them
			// once the array is no longer null. Only saved layers read stored settings.
			TheSoilLayers = new STLayerSoil[MAX_SOIL_LAYERS];
			for(int i = 0; i < MAX_SOIL_LAYERS; i++) {
				TheSoilLayers[i] = new STLayerSoil(this, i);
				TheChildNode = MyNode.GetChildNode("TheSoilLayer_" + i);

				if(TheChildNode != null) {
					TheSoilLayers[i].ReadProperties(TheChildNode);
				}
			}
		}
	}

	/**
	 * Sums the thicknesses of the layers above and adds half of this layer's thickness. For
	 * example, with thicknesses 0.1, 0.2 and 0.3, layer 2 gives 0.3 + 0.15 = 0.45.
	 */
	protected double GetDepthToCenterOfSoilLayerInMeters(int SoilLayerIndex) {
		double DepthToCenter = 0;

		for(int i = 0; i < SoilLayerIndex; i++) {
			DepthToCenter += TheSoilLayers[i].GetThickness();
		}

		DepthToCenter += TheSoilLayers[SoilLayerIndex].GetThickness() / 2;

		return DepthToCenter;
	}

	public STStreamFlowRun GetRun() {
		return TheRun;
	}

	/**
	 * Manning flow out of a cell. The cell's water volume is spread over the cell area to get a
	 * depth, in a rectangular channel as wide as the cell, and the velocity is
	 * (1/n)·R^(2/3)·S^(1/2). The result is velocity times area, scaled by Factor. For example, 900
	 * m³ in a 30 m cell gives depth 1, area 30, wetted perimeter 32 and R 0.9375; with S 0.01 and
	 * n 0.03 the velocity is about 3.19 m/s and the flow about 95.8 m³/s. No water or a zero slope
	 * gives 0.
	 */
	protected double GetManningFlowRateCMS(double AvailableWater, int x, int y, double ManningN, double Factor) {
		double Height;
		double CrossSectionalArea;
		double WettedPerimeter;
		double HydraulicRadius;
		//assumes a cross sectional per an upstream func
		Height = AvailableWater / (PixelRefWidth * PixelRefWidth);
		CrossSectionalArea = PixelRefWidth * Height;
		WettedPerimeter = PixelRefWidth + Height * 2;	//width on one side plus heights for the two sides;
		HydraulicRadius = CrossSectionalArea / WettedPerimeter;

		double Slope = SlopeProportionGrid[y][x];
		double n = ManningN;

		// The exponent is a decimal close to 2/3.
		double VelocityMetersPerSecond = 1 / n * Math.pow(HydraulicRadius, 0.66666666666666) * Math.sqrt(Slope);

		double VolumeMovingInMetersCubedPerSecond = VelocityMetersPerSecond * CrossSectionalArea;
		VolumeMovingInMetersCubedPerSecond = VolumeMovingInMetersCubedPerSecond * Factor;

		return VolumeMovingInMetersCubedPerSecond;
	}

	/**
	 * Chezy flow out of a cell using the same rectangular geometry as the Manning version:
	 * velocity is C·√(R·S), times the cross-sectional area. With R 0.9375, S 0.01 and C 50, the
	 * velocity is about 4.84 m/s and the flow about 145 m³/s. The parameter hides the field of the
	 * same name, so callers pass the coefficient in.
	 */
	protected double GetChezyFlowRateCMS(double AvailableWater, int x, int y, double ChezyCoefficient) {
		double VolumeMovingInMetersCubedPerSecond = 0;

		double Height;
		double CrossSectionalArea;
		double WettedPerimeter;
		double HydraulicRadius;
		//assume 90 degree angle at the bottom
		Height = AvailableWater / (PixelRefWidth * PixelRefWidth);
		CrossSectionalArea = PixelRefWidth * Height;
		WettedPerimeter = PixelRefWidth + Height * 2;	//width on one side plus heights for the two sides;
		HydraulicRadius = CrossSectionalArea / WettedPerimeter;

		double Slope = SlopeProportionGrid[y][x];

		double Coefficient = ChezyCoefficient;
		double VelocityMetersPerSecond = Coefficient * Math.sqrt(HydraulicRadius * Slope);
		VolumeMovingInMetersCubedPerSecond = VelocityMetersPerSecond * CrossSectionalArea;

		return VolumeMovingInMetersCubedPerSecond;
	}

	protected double CalcSoilEvaporationForACell(int InputRowIndex, int x, int y) throws Exception {
		double Result = 0;

		return Result;
	}

	/**
	 * ApplyET reads one entry per active soil layer and acts only on positive entries; here every
	 * entry is zero.
	 */
	protected double[] CalcTranspirationForACell(int InputRowIndex, int x, int y) throws Exception {
		double[] SoilWaterMovingUp = new double[NumSoilLayers];

		for(int i = 0; i < NumSoilLayers; i++) {
			SoilWaterMovingUp[i] = 0;
		}

		return SoilWaterMovingUp;
	}

	protected double CalcChannelFlowForACellInMetersCubedPerCycle(int SourceX, int SourceY, int DestinX, int DestinY) throws Exception {
		double VolumeMovingInMetersCubedPerCycle = 0;

		return VolumeMovingInMetersCubedPerCycle;
	}

	/**
	 * Half of the cell's current surface water. ApplySoilInfiltration then caps it by the water
	 * present and by what the top soil layer accepts; for example, 0.8 gives 0.4.
	 */
	protected double CalcSoilInfiltrationForACellInMetersCubedPerCycle(int x, int y) throws Exception {
		double WaterMovingInMetersPerCycle = TheSurfaceLayer.GetCurrentGridValue(x, y);

		WaterMovingInMetersPerCycle = WaterMovingInMetersPerCycle / 2;

		return WaterMovingInMetersPerCycle;
	}

	/**
	 * The layer's current water times that layer's downward factor. For example, 0.4 in layer 1
	 * with factor 0.25 gives 0.1.
	 */
	protected double CalcSoilDowardFlowForACellInMetersCubedPerCycle(int SoilLayerIndex, int x, int y) throws Exception {
		double VolumeMoving = 0;

		VolumeMoving = TheSoilLayers[SoilLayerIndex].GetCurrentGridValue(x, y);
		VolumeMoving *= SoilDownwardFlowFactors[SoilLayerIndex];

		return VolumeMoving;
	}

	/**
	 * The source cell's current water in this layer times the layer's lateral factor. For example,
	 * 2.0 in layer 1 with factor 0.0125 gives 0.025.
	 */
	protected double CalcSoilWaterLateralFlowForACell(int SoilLayerIndex, int x, int y) throws Exception {
		double VolumeMovingInMetersPerCycle = 0;

		VolumeMovingInMetersPerCycle = TheSoilLayers[SoilLayerIndex].GetCurrentGridValue(x, y);
		VolumeMovingInMetersPerCycle *= SoilLateralFlowFactors[SoilLayerIndex];

		return VolumeMovingInMetersPerCycle;
	}

	/**
	 * Canopy capacity is the per-LAI and per-SAI storage, weighted by the cell's LAI and SAI,
	 * times the cell area. While the canopy holds less than that, it takes the intercepted
	 * fraction of the precipitation, capped at the space left. For example, capacity 10, stored 8,
	 * fraction 0.5 and precipitation 6 give 3, capped to 2. A full canopy takes 0.
	 */
	protected double CalcInterceptionForACell(double PercipInMetersCubedPerCellPerCycle, int x, int y) throws Exception {
		double InterceptedWaterInMetersCubedPerCellPerCycle = 0;

		double CanopyWater = TheCoverLayer.GetCurrentGridValue(x, y);
		TheCoverLayer.GetCoverType(x, y);
		double LAI = TheCoverLayer.GetLAI(x, y);
		double SAI = TheCoverLayer.GetSAI(x, y);
		double CanopyWaterCapaticy = (TheCoverLayer.GetMaximumInterceptionStoragePerLAI() * LAI + TheCoverLayer.GetMaximumInterceptionStoragePerSAI() * SAI) * PixelRefWidth * PixelRefWidth;

		if(CanopyWater < CanopyWaterCapaticy) {
			double InterceptedFraction = TheCoverLayer.GetInterceptedFractionofRainPerLAI() * LAI + TheCoverLayer.GetInterceptedFractionofRainPerSAI() * SAI;
			InterceptedWaterInMetersCubedPerCellPerCycle = InterceptedFraction * PercipInMetersCubedPerCellPerCycle;

			//Make sure we don't exceed the canopy's capacity.
			if(CanopyWater + InterceptedWaterInMetersCubedPerCellPerCycle > CanopyWaterCapaticy) {
				InterceptedWaterInMetersCubedPerCellPerCycle = CanopyWaterCapaticy - CanopyWater;
			}
		}

		return InterceptedWaterInMetersCubedPerCellPerCycle;
	}

	/**
	 * Adds the same precipitation volume to every mask cell in the bounding box. When interception
	 * is on, the canopy share goes to the cover layer and the remainder to the surface. The return
	 * value sums the full precipitation per cell, before interception, so it is the volume that
	 * entered the watershed. Zero precipitation returns 0 and changes nothing.
	 */
	protected double ApplyUniformPrecip(boolean ApplyInterception, double PercipInMetersCubedPerCellPerCycle) throws Exception {
		double PrecipAdded = 0;

		if(PercipInMetersCubedPerCellPerCycle != 0) {
			for(int y = YStart; y <= YEnd; y++) {
				for(int x = XStart; x <= XEnd; x++) {

					if(TheWatershedMask[y][x] != 0) {
						double InterceptedWaterInMetersCubedPerCycle;
						double ThisCellsPercip = PercipInMetersCubedPerCellPerCycle;

						if(ApplyInterception) {
							//First work on the canopy layer
							InterceptedWaterInMetersCubedPerCycle = CalcInterceptionForACell(PercipInMetersCubedPerCellPerCycle, x, y);
							ThisCellsPercip -= InterceptedWaterInMetersCubedPerCycle;
							if(ThisCellsPercip < 0) {
								int i = 12;
							}
						
							TheCoverLayer.AddWaterToCurrentGrid(x, y, InterceptedWaterInMetersCubedPerCycle, Layer.MOVE_TYPE.DOWN_IN);
						}

						//The part of the precipitation not captured by the canopy goes to the surface
						TheSurfaceLayer.AddWaterToCurrentGrid(x, y, ThisCellsPercip, Layer.MOVE_TYPE.DOWN_IN);
						PrecipAdded += PercipInMetersCubedPerCellPerCycle;
					}
				}
			}
		}

		return PrecipAdded;
	}

	/**
	 * Per mask cell: canopy evaporation when interception is on, then surface evaporation, then
	 * transpiration from each active soil layer from the top down, using the amounts from
	 * CalcTranspirationForACell.
	 */
	protected void ApplyET(boolean ApplyInterception, int InputRowIndex, double[] TheTempInput) throws Exception {

		for(int y = YStart; y <= YEnd; y++) {
			for(int x = XStart; x <= XEnd; x++) {
				if(TheWatershedMask[y][x] != 0) {

					if(ApplyInterception) {
						TheCoverLayer.ApplyCanopyEvaporation(InputRowIndex, x, y);
					}

					TheSurfaceLayer.ApplySurfaceEvaporationToCell(InputRowIndex, x, y);

					//Now do the soil water.  Start at the top soil layer.
					double[] SoilWaterMovingUp = CalcTranspirationForACell(InputRowIndex, x, y);
					for(int i = 0; i < NumSoilLayers; i++) {
						STLayerSoil TheSoilLayer = TheSoilLayers[i];
						double WaterMovingInMetersPerCycle  = SoilWaterMovingUp[i];
						if(WaterMovingInMetersPerCycle > 0) {
							WaterMovingInMetersPerCycle = TheSoilLayer.ApplyTransporationToCell(x, y, WaterMovingInMetersPerCycle);
						}
					}
				}
			}
		}
	}

	protected void ApplySurfaceWaterLateralFlow() throws Exception {

		// The surface layer gets the downstream-first order so it can walk the cells in the same
		// sequence as the soil lateral flow.
		TheSurfaceLayer.ApplySurfaceWaterLateralFlow(UpStreamXs, UpStreamYs, NumCellsGoingUpStream);
	}

	protected void ApplySurfaceWaterToChannel() throws Exception {

		TheChannelLayer.FlowSurfaceWaterToChannel(this, TheSurfaceLayer);
	}

	protected void ApplyChannelWaterFlow() throws Exception {

		TheChannelLayer.FlowChannelWater(this);
	}

	/**
	 * Moves water from the surface into the top soil layer, one mask cell at a time. The amount is
	 * capped first by the surface water present and then by what soil layer 0 reports it can take.
	 * Nothing moves when the result is not positive.
	 */
	protected void ApplySoilInfiltration() throws Exception {
		double VolumeMoving;

		for(int y = YStart; y <= YEnd; y++) {
			for(int x = XStart; x <= XEnd; x++) {
				if(TheWatershedMask[y][x] != 0) {
					double SurfaceWater = TheSurfaceLayer.GetCurrentGridValue(x, y);
					if (SurfaceWater > 0) {
						VolumeMoving = CalcSoilInfiltrationForACellInMetersCubedPerCycle(x, y);
						//We can't move more that 100%.  Not sure if this is the best scheme to handle very small amount though.
						if(VolumeMoving > SurfaceWater) {
							VolumeMoving = SurfaceWater;
						}

						//See if the receiving cell can accept this much moisture
						VolumeMoving = TheSoilLayers[0].GetMaxSoilWaterToAdd(x, y, VolumeMoving);

						if(VolumeMoving > 0) {
							TheSurfaceLayer.AddWaterToCurrentGrid(x, y, -VolumeMoving, Layer.MOVE_TYPE.DOWN_OUT);
							TheSoilLayers[0].AddWaterToCurrentGrid(x, y, VolumeMoving, Layer.MOVE_TYPE.DOWN_IN);
						}
					}
				}
			}
		}
	}

	/**
	 * Moves water from one soil layer to the layer below, capped by the water present and then by
	 * the lower layer's room. The caller must pass an index with a layer below it, and one that is
	 * valid in SoilDownwardFlowFactors.
	 */
	protected void ApplySoilDownwardFlow(int SoilLayerIndex) throws Exception {
		double VolumeMoving;

		for(int y = YStart; y <= YEnd; y++) {
			for(int x = XStart; x <= XEnd; x++) {
				if(TheWatershedMask[y][x] != 0) {
					double AvailableWater = TheSoilLayers[SoilLayerIndex].GetCurrentGridValue(x, y);
					if (AvailableWater > 0) {
						VolumeMoving = CalcSoilDowardFlowForACellInMetersCubedPerCycle(SoilLayerIndex, x, y);
						//We can't move more that 100%.  Not sure if this is the best scheme to handle very small amount though.
						if(VolumeMoving > AvailableWater) {
							VolumeMoving = AvailableWater;
						}

						//See if the receiving cell can accept this much moisture
						VolumeMoving = TheSoilLayers[SoilLayerIndex + 1].GetMaxSoilWaterToAdd(x, y, VolumeMoving);

						//If it can, move it
						if(VolumeMoving > 0) {
							TheSoilLayers[SoilLayerIndex].AddWaterToCurrentGrid(x, y, -VolumeMoving, Layer.MOVE_TYPE.DOWN_OUT);
							TheSoilLayers[SoilLayerIndex + 1].AddWaterToCurrentGrid(x, y, VolumeMoving, Layer.MOVE_TYPE.DOWN_IN);
						}
					}
				}
			}
		}
	}

	/**
	 * For each cell in downstream-first order, this pulls soil water in this layer from every
	 * neighbour that drains into it. Because a cell is visited before its upstream neighbours, it
	 * passes water down before it receives any from above, so water advances at most one cell per
	 * call. For example, in a chain A→B→C, C pulls from B first and B then pulls from A.
	 */
	protected void ApplySoilWaterLateralFlow(int SoilLayerIndex) throws Exception {
		double VolumeMovingInMetersPerCycle;

		for(int UpStreamIndex = 0; UpStreamIndex < NumCellsGoingUpStream; UpStreamIndex++) {
			int DestinX = UpStreamXs[UpStreamIndex];
			int DestinY = UpStreamYs[UpStreamIndex];

			if(TheWatershedMask[DestinY][DestinX] != 0) {
				//Look at all the neighboring cells for pixels that flow into the cell.
				for(int DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++) {
					int SourceX = DestinX + STFlowDirection.DirectionXs[DirectionIndex];
					int SourceY = DestinY + STFlowDirection.DirectionYs[DirectionIndex];

					if(SourceY >= 0 && SourceY < HeightInPixels && SourceX >= 0 && SourceX < WidthInPixels) {
						if(TheWatershedMask[SourceY][SourceX] != 0) {
							byte SourceDirection = DirectionGrid[SourceY][SourceX];
							byte DestinOppsiteDirection = STFlowDirection.OppositeDirections[DirectionIndex];
							if(SourceDirection == DestinOppsiteDirection) {
								STLayerSoil TheSoilLayer = TheSoilLayers[SoilLayerIndex];

								double SourceWater = TheSoilLayer.GetCurrentGridValue(SourceX, SourceY);
								if (SourceWater > 0) {
									VolumeMovingInMetersPerCycle = CalcSoilWaterLateralFlowForACell(SoilLayerIndex, SourceX, SourceY);

									//See if the receiving cell can accept this much moisture.
									VolumeMovingInMetersPerCycle = TheSoilLayer.GetMaxSoilWaterToAdd(DestinX, DestinY, VolumeMovingInMetersPerCycle);

									//We can't move more that 100%.
									if(VolumeMovingInMetersPerCycle > SourceWater) {
										VolumeMovingInMetersPerCycle = SourceWater;
									}

									if(VolumeMovingInMetersPerCycle > 0) {
										TheSoilLayer.AddWaterToCurrentGrid(SourceX, SourceY, -VolumeMovingInMetersPerCycle, Layer.MOVE_TYPE.LATERAL_OUT);
										TheSoilLayer.AddWaterToCurrentGrid(DestinX, DestinY, VolumeMovingInMetersPerCycle, Layer.MOVE_TYPE.LATERAL_IN);

										//See if this water will flow through the pour point
										if(DestinY == PourPointCellY && DestinX == PourPointCellX) {
											// Counts every volume that enters the pour point cell
											// this way. The sum is stored per input row in
											// FinishedInputRow.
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

	/**
	 * The channel layer takes returning water from each active soil layer in turn, from the top
	 * down.
	 */
	protected void ApplyReturnSoilWaterToChannel() throws Exception {
		for(int i = 0; i < NumSoilLayers; i++) {
			TheChannelLayer.ReturnSoilWaterToChannel(TheSoilLayers[i]);
		}
	}

	/**
	 * Forwards the start of a cycle to every layer; only the active soil layers take part.
	 */
	protected void SetupForCycle() throws Exception {

		TheCoverLayer.SetupForCycle();
		TheSurfaceLayer.SetupForCycle();
		TheChannelLayer.SetupForCycle();
		for(int i = 0; i < NumSoilLayers; i++) {
			TheSoilLayers[i].SetupForCycle();
		}
	}

	/**
	 * Forwards the end of a cycle to every layer and, when a diversions file was loaded, to the
	 * diversions.
	 */
	protected void FinishCycle() throws Exception {

		TheCoverLayer.FinishCycle();
		TheSurfaceLayer.FinishCycle();
		TheChannelLayer.FinishCycle();
		for(int i = 0; i < NumSoilLayers; i++) {
			TheSoilLayers[i].FinishCycle();
		}

		if(TheDiversions != null) {
			TheDiversions.FinishCycle();
		}
	}

	/**
	 * Only the cover layer reacts to a change of month.
	 */
	protected void MonthChanged(int MonthValue) throws Exception {
		TheCoverLayer.MonthChanged(MonthValue);
	}

	/**
	 * Applies any modifications scheduled for the current input row, then resets the per-row pour
	 * point sums and prepares the diversions and every layer. Each modification reads its target
	 * grid, changes it with either a raster file or a constant, and writes it back through the
	 * setter. AGE_GRID is the only target handled here.
	 */
	public void SetupForInputRow() throws Exception {
		if(TheModifications != null) {
			STModifications.Modification[] CurrentModifications = TheModifications.GetModifications(TheRun.GetCurrentInputRowIndex());

			if(CurrentModifications != null) {
				for(int i = 0; i < CurrentModifications.length; i++) {
					STModifications.Modification TheMod = CurrentModifications[i];
					STRaster TheModRaster = null;
					if(TheMod.FilePath != null && !TheMod.FilePath.equals("")) {
						TheModRaster = new STRaster();
						STFileManager.LoadFromFile(TheMod.FilePath, TheModRaster);
					}

					double[][] TheGrid = (double[][])null;
					switch(TheMod.TheTarget) {
						case AGE_GRID:
							TheGrid = TheCoverLayer.GetAgeGrid();
							break;
					}

					switch(TheMod.TheOperation) {
						// With a raster, the target grid is replaced by the raster's matrix; with
						// a constant, the existing grid is filled in place. Either way the setter
						// below stores the result.
						case SET_VALUE:
							if(TheModRaster != null) {
								TheGrid = TheModRaster.GetMatrixOfDoubles();
							}
							else {
								STGridUtil.FillGrid(TheGrid, TheMod.Value);
							}
							break;

						case SET_MAXIMUM:
							if(TheModRaster != null) {
								STGridUtil.SetMaximum(TheGrid, TheModRaster.GetMatrixOfDoubles());
							}
							else {
								STGridUtil.SetMaximum(TheGrid, TheMod.Value);
							}
							break;

						case SET_MINIMUM:
							if(TheModRaster != null) {
								STGridUtil.SetMinimum(TheGrid, TheModRaster.GetMatrixOfDoubles());
							}
							else {
								STGridUtil.SetMinimum(TheGrid, TheMod.Value);
							}
							break;
					}

					switch(TheMod.TheTarget) {
						case AGE_GRID:
							TheCoverLayer.SetAgeGrid(TheGrid);
							break;
					}
				}
			}
		}

		// The pour point sums start again from zero for each input row, because the lateral flow
		// steps add to them every cycle.
		ModeledSoilWaterFlowPerCycleAtPourPoint = new double[NumSoilLayers];
		for(int i = 0; i < NumSoilLayers; i++) {
			ModeledSoilWaterFlowPerCycleAtPourPoint[i] = 0;
		}

		if(TheDiversions != null) {
			TheDiversions.SetupForInputRow();
		}

		TheCoverLayer.SetupForInputRow();
		TheSurfaceLayer.SetupForInputRow();
		TheChannelLayer.SetupForInputRow();
		for(int j = 0; j < NumSoilLayers; j++) {
			TheSoilLayers[j].SetupForInputRow();
		}
	}

	/**
	 * Closes the input row on every layer and stores, at this row index, each active layer's pour
	 * point flow and its pour point water added into the total column. When map images are on, it
	 * also writes one PNG per layer under Map/<layer folder>/ and keeps the min and max that
	 * WriteGridToRasterFile returns. The row index must be below the total input row count used to
	 * size those arrays.
	 */
	public void FinishedInputRow(int CurrentInputRowIndex) throws Exception {
		TheCoverLayer.FinishedInputRow();
		TheSurfaceLayer.FinishedInputRow();
		TheChannelLayer.FinishedInputRow();
		// The local copy holds the same value as the field and is read through the getter.
		int NumSoilLayers = GetNumSoilLayers();
		for(int i = 0; i < NumSoilLayers; i++) {
			TheSoilLayers[i].FinishedInputRow();
			ModeledSoilWaterFlowPerInputRowAtPourPointArray[i][CurrentInputRowIndex] = ModeledSoilWaterFlowPerCycleAtPourPoint[i];
			SoilWaterVolumeAtPourPoint[CurrentInputRowIndex] = SoilWaterVolumeAtPourPoint[CurrentInputRowIndex] + GetSoilWaterVolumeAtPourPoint(i);
		}

		//Map Images
		if(OutputMapImages) {
			String OutputFolderPathForThisRun = TheRun.GetOutputFolderPathForThisRun();
			String MapFolderPath = OutputFolderPathForThisRun + "/Map";

			STFileUtil.MakeSureFilePathExists(MapFolderPath);
			STColorRamp TheColorRamp = STColorRamp.GetStandardColorRamp(ColorRampFileName);
			String LayerFolderPath, FileName;
			double[][] TheGrid;
			double[] MinMax;

			TheGrid = TheCoverLayer.GetCurrentGrid();
			LayerFolderPath = MapFolderPath + "/CoverLayer/";
			FileName = "WaterVolume_" + CurrentInputRowIndex + ".png";
			MinMax = WriteGridToRasterFile(TheGrid, LayerFolderPath, FileName, TheColorRamp);
			CoverLayerMins[CurrentInputRowIndex] = MinMax[0];
			CoverLayerMaxs[CurrentInputRowIndex] = MinMax[1];

			TheGrid = TheSurfaceLayer.GetCurrentGrid();
			LayerFolderPath = MapFolderPath + "/SurfaceLayer/";
			FileName = "WaterVolume_" + CurrentInputRowIndex + ".png";
			MinMax = WriteGridToRasterFile(TheGrid, LayerFolderPath, FileName, TheColorRamp);
			SurfaceLayerMins[CurrentInputRowIndex] = MinMax[0];
			SurfaceLayerMaxs[CurrentInputRowIndex] = MinMax[1];

			for(int i = 0; i < NumSoilLayers; i++) {
				TheGrid = TheSoilLayers[i].GetCurrentGrid();
				LayerFolderPath = MapFolderPath + "/SoilLayer_" + i + "/";
				FileName = "WaterVolume_" + CurrentInputRowIndex + ".png";
				MinMax = WriteGridToRasterFile(TheGrid, LayerFolderPath, FileName, TheColorRamp);
				SoilLayerMins[i][CurrentInputRowIndex] = MinMax[0];
				SoilLayerMaxs[i][CurrentInputRowIndex] = MinMax[1];
			}

			String ChannelFolderPath = MapFolderPath + "/ChannelLayer/";
			FileName = "ChannelSegments_" + CurrentInputRowIndex + ".js";
			FileName = "ChannelSegments_"  + CurrentInputRowIndex + ".png";
			TheChannelLayer.WriteChannelToImage(ChannelFolderPath, FileName, TheColorRamp);
		}
	}

	/**
	 * Does its work only while TheElevationRaster is null, so the settings panels and the run
	 * share one set of grids. For example, a pour point at pixel x 12.6 is rounded to cell 13.
	 * Directions are computed from the converted elevation raster and accumulation from the
	 * converted direction raster, so all three grids have the same size.
	 */
	private void SetupFromInputLayers(STLayerRaster TheElevationLayer, STLayerPoint PourPointLayer) throws Exception {
		if(TheElevationRaster == null) {
			TheElevationRaster = TheElevationLayer.GetRaster();
			TheElevationRaster = TheRun.GetMatchingInputRaster(TheElevationRaster, DEM_DataTypes, true);
			ElevationGrid = TheElevationRaster.GetMatrixOfDoubles();

			WidthInPixels = TheElevationRaster.GetWidthInPixels();
			HeightInPixels = TheElevationRaster.GetHeightInPixels();
			PixelRefWidth = TheElevationRaster.GetPixelRefWidth();
			CellArea = PixelRefWidth * PixelRefWidth;

			double[] Xs = PourPointLayer.GetXs();
			double[] Ys = PourPointLayer.GetYs();
			if(Xs.length == 0) {
				throw new Exception("Sorry, at least one pour point is required to model streamflow.");
			}
			// A saved feature index beyond the current point layer falls back to feature 0.
			if(PourPointFeatureIndex >= Xs.length) {
				PourPointFeatureIndex = 0;
			}

			PourPointCellX = STBase.Round(TheElevationRaster.GetPixelXFromRefX(Xs[PourPointFeatureIndex]));
			PourPointCellY = STBase.Round(TheElevationRaster.GetPixelYFromRefY(Ys[PourPointFeatureIndex]));

			if(ObservedDischargeFeatureIndex >= Xs.length) {
				ObservedDischargeFeatureIndex = 0;
			}
			ObservedDischargeCellX = STBase.Round(TheElevationRaster.GetPixelXFromRefX(Xs[ObservedDischargeFeatureIndex]));
			ObservedDischargeCellY = STBase.Round(TheElevationRaster.GetPixelYFromRefY(Ys[ObservedDischargeFeatureIndex]));

			TheDirectionRaster  = STFlowDirection.GetDirections(TheElevationRaster, GetProgressDialog());
			TheDirectionRaster = TheRun.GetMatchingInputRaster(TheDirectionRaster, Direction_DataTypes, true);
			DirectionGrid = TheDirectionRaster.GetMatrixOfBytes();

			AccumulationRaster = STAccumulate.FindAccumulationRaster(TheDirectionRaster, GetProgressDialog());
			AccumulationGrid = AccumulationRaster.GetMatrixOfInts();
		}
	}

	/**
	 * Prepares a run in a fixed order. The stream network, from soil layer 0's minimum
	 * accumulation, and the watershed mask come first, then the mask's bounding box, area and
	 * polygon, the slopes, the flow order, the timing, the modification and diversion files, each
	 * layer's run setup, optional raster stacks, the output columns and the map output buffers.
	 * The slopes need the surface layer, and the flow order needs the mask, direction and
	 * accumulation grids.
	 */
	public void SetupForRun(STLayerRaster TheElevationLayer, STLayerPoint PourPointLayer, STTable OutTable) throws Exception {
		Initialize();

		TheStreamLayer = new STLayerRegions();

		//Use the minimum accumulation of the first soil layer
		int MinAccumulation = TheSoilLayers[0].GetMinAccumulationForChannel();
		STFindStreamNetwork TheFindStreamNetwork = new STFindStreamNetwork();
		TheFindStreamNetwork.SetProgressDialog(GetProgressDialog());
		TheFindStreamNetwork.SetMinAccumulation(MinAccumulation);

		TheFindStreamNetwork.FindNetworkForOneWatershed(AccumulationRaster, TheDirectionRaster, PourPointCellX, PourPointCellY, TheStreamLayer);

		// No features means no cell at the pour point reached the minimum accumulation.
		if(TheStreamLayer.GetNumFeatures() == 0) {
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

		// The direction raster itself stays referenced by TheDirectionRaster; only the temporary
		// layer drops it.
		TheDirectionLayer.SetRaster(null);	//Release memory

		//Re-classify the watershed raster.
		TheWatershedRaster = STClassifier.Classify(TheWatershedRaster, 0.0, true, 0.0, false, 0.0, true);
		TheWatershedMask = TheWatershedRaster.GetMaskMatrix();

		// Each of the four scans records the row or column before testing it and stops after the
		// first one holding a mask cell, so each bound lands on that row or column. An empty mask
		// leaves each start past its end, so the bounded loops do nothing.
		boolean FoundData = false;
		for(int y = 0; y < HeightInPixels && !FoundData; y++) {
			YStart = y;
			for(int x = 0; x < WidthInPixels && !FoundData; x++) {
				if(TheWatershedMask[y][x] != 0) FoundData = true;
			}
		}

		FoundData = false;
		for(int y = HeightInPixels - 1; y >= 0 && !FoundData; y--) {
			YEnd = y;
			for(int x = 0; x < WidthInPixels && !FoundData; x++) {
				if(TheWatershedMask[y][x] != 0) FoundData = true;
			}
		}

		FoundData = false;
		for(int x = 0; x < WidthInPixels && !FoundData; x++) {
			XStart = x;
			for(int y = 0; y < HeightInPixels && !FoundData; y++) {
				if(TheWatershedMask[y][x] != 0) FoundData = true;
			}
		}

		FoundData = false;
		for(int x = WidthInPixels - 1; x >= 0 && !FoundData; x--) {
			XEnd = x;
			for(int y = 0; y < HeightInPixels && !FoundData; y++) {
				if(TheWatershedMask[y][x] != 0) FoundData = true;
			}
		}

		NumWatershedPixels = STRasterStats.GetNumPixels(TheWatershedRaster);
		// For example, 10,000 mask cells of 30 m give 9,000,000 m².
		WatershedArea = NumWatershedPixels * PixelRefWidth * PixelRefWidth;

		WatershedRasterLayer.SetRaster(TheWatershedRaster);
		WatershedPolygonLayer = new STLayerRegions();
		STRasterToPolygon TheRasterToPolygonProcess = new STRasterToPolygon();
		TheRasterToPolygonProcess.SetInput(0, WatershedRasterLayer);
		TheRasterToPolygonProcess.SetOutput(0, WatershedPolygonLayer);
		TheRasterToPolygonProcess.Process();

		// The scene is the elevation layer's parent. SaveToScene writes into it, so it needs this
		// method to have run.
		TheScene = (STScene)TheElevationLayer.GetParent();

		SetupSlopeRaster(TheDirectionRaster);

		//Find the order up stream that we'll flow water through for each time step.
		StatusPixels = new byte[HeightInPixels][WidthInPixels];
		UpStreamXs = new int[HeightInPixels * WidthInPixels];
		UpStreamYs = new int[HeightInPixels * WidthInPixels];
		NumCellsGoingUpStream = 0;

		// Starts the upstream walk at the pour point. Cells that do not drain to it are never
		// listed, so the lateral steps ignore them.
		FindFlowOrder(PourPointCellX, PourPointCellY);
		StatusPixels = null;

		int NumInputRows = TheRun.GetTotalInputRows();
		int SecondsPerInputRow = TheRun.GetSecondsPerInputRow();
		int CyclesPerInputRow = TheRun.GetCyclesPerInputRow();
		// Both operands are ints, so the quotient is truncated before it is stored. For example,
		// 86400 seconds with 24 cycles gives 3600.
		SecondsPerCycle = SecondsPerInputRow / CyclesPerInputRow;

		TheCoverLayer.SetupForRun();

		if(ModificationsFilePath != null && !ModificationsFilePath.equals("")) {
			UpdateProgress("Reading the modifications file", 0, 1, 1);
			TheModifications = new STModifications();
			TheModifications.SetupForRun(ModificationsFilePath, TheRun.GetDateInput());
		}
		else {
			TheModifications = null;
		}

		if(DiversionsFilePath != null && !DiversionsFilePath.equals("")) {
			UpdateProgress("Reading the diversions file", 0, 1, 1);
			TheDiversions = new STDiversions();
			TheDiversions.SetupForRun(DiversionsFilePath, this);
		}
		else {
			TheDiversions = null;
		}

		TheChannelLayer.SetupForRun();
		TheSurfaceLayer.SetupForRun();
		for(int i = 0; i < NumSoilLayers; i++) {
			TheSoilLayers[i].SetupForRun();
		}

		if(TheRun.GetCreateRasterStacks()) {
			TheCoverLayer.CreateStack(NumInputRows);
			TheSurfaceLayer.CreateStack(NumInputRows);
			TheChannelLayer.CreateStack(NumInputRows);

			for(int j = 0; j < NumSoilLayers; j++) {
				TheSoilLayers[j].CreateStack(NumInputRows);
			}
		}

		// One column holds the total pour point soil water, and one column per active layer holds
		// the lateral inflow at the pour point, both indexed by input row.
		SoilWaterVolumeAtPourPoint = TheRun.AddDoubleColumnToTable(OutTable, "SoilWaterVolumeAtPourPoint");
		ModeledSoilWaterFlowPerInputRowAtPourPointArray = new double[NumSoilLayers][];
		for(int i = 0; i < NumSoilLayers; i++) {
			ModeledSoilWaterFlowPerInputRowAtPourPointArray[i] = TheRun.AddDoubleColumnToTable(OutTable, "ModeledSoilWaterFlowPerInputRowAtPourPoint" + (i+1));
		}

		if(OutputMapImages) {
			int NumInputRowsToRun = TheRun.GetNumInputRowsToRun();
			//A map is written for every input row, so size the arrays for all rows.
			NumInputRowsToRun = TheRun.GetTotalInputRows();
			CoverLayerMins = new double[NumInputRowsToRun];
			CoverLayerMaxs = new double[NumInputRowsToRun];
			SurfaceLayerMins = new double[NumInputRowsToRun];
			SurfaceLayerMaxs = new double[NumInputRowsToRun];
			SoilLayerMins = new double[NumSoilLayers][NumInputRowsToRun];
			SoilLayerMaxs = new double[NumSoilLayers][NumInputRowsToRun];

			String OutputFolderPathForThisRun = TheRun.GetOutputFolderPathForThisRun();
			String MapFilePath = OutputFolderPathForThisRun + "/Map";
			STFileUtil.MakeSureFilePathExists(MapFilePath);

			for(int i = 0; i < NumSoilLayers; i++) {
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
	 * When map images are on, writes MapInfo.js and Watershed.js into the run folder. The
	 * elevation bounds are projected from UTM zone 10 north to geographic and then to Web
	 * Mercator, and the per-row min/max arrays are added. The watershed polygon is cloned before
	 * projecting, so the stored layer keeps its UTM coordinates. Each file is written as JSON
	 * first and then turned into a script variable.
	 */
	public void FinishRun() throws Exception {
		if(OutputMapImages) {
			UpdateProgress("Writing Map Info File", 0, 8, 1);
			String OutputFolderPathForThisRun = TheRun.GetOutputFolderPathForThisRun();
			String MapFilePath = OutputFolderPathForThisRun + "/Map";
			String TempFilePath = MapFilePath + "\\Temp.js";

			STJSONWriter TheWriter = new STJSONWriter();
			TheWriter.Open(TempFilePath);
			TheWriter.OpenObject();

			STBounds TheBounds = TheElevationRaster.GetBounds();
			double[] Xs = new double[2];
			Xs[0] = TheBounds.GetXMin();
			Xs[1] = TheBounds.GetXMax();
			double[] Ys = new double[2];
			Ys[0] = TheBounds.GetYMin();
			Ys[1] = TheBounds.GetYMax();
			TheUTMProjector.ProjectToGeographic(Xs, Ys);
			TheWebMercatorProjector.ProjectFromGeographic(Xs, Ys);
			// The bounds are built from the projected minimum corner plus the projected width and
			// height.
			STBounds TempBounds = new STBounds(Xs[0], Ys[0], Xs[1] - Xs[0], Ys[1] - Ys[0]);

			UpdateProgress("Adding the layers to the scene", 0, 8, 2);
			TheWriter.Write("TheBounds", TempBounds);
			UpdateProgress("Adding the layers to the scene", 0, 8, 3);
			TheWriter.Write("CoverLayerMins", CoverLayerMins);
			UpdateProgress("Adding the layers to the scene", 0, 8, 4);
			TheWriter.Write("CoverLayerMaxs", CoverLayerMaxs);
			UpdateProgress("Adding the layers to the scene", 0, 8, 5);
			TheWriter.Write("SurfaceLayerMins", SurfaceLayerMins);
			UpdateProgress("Adding the layers to the scene", 0, 8, 6);
			TheWriter.Write("SurfaceLayerMaxs", SurfaceLayerMaxs);
			UpdateProgress("Adding the layers to the scene", 0, 8, 7);
			TheWriter.Write("SoilLayerMins", SoilLayerMins);
			UpdateProgress("Adding the layers to the scene", 0, 8, 8);
			TheWriter.Write("SoilLayerMaxs", SoilLayerMaxs);

			TheWriter.CloseObject();
			TheWriter.Close();

			STStreamFlowRun.ConvertJSFileToVariable(TempFilePath, OutputFolderPathForThisRun + "\\MapInfo.js", "MapInfo");

			//Save the watershed polygon to file
			UpdateProgress("Writing Map Watershed File", 0, 8, 2);
			String WatershedFilePath = OutputFolderPathForThisRun + "\\Watershed.js";
			TempFilePath = MapFilePath + "\\Temp.geojson";
			STLayerRegions TempLayer = (STLayerRegions)WatershedPolygonLayer.clone();
			TheProjectionManager.Project(TempLayer);
			STFileManager.SaveToFile(TempFilePath, TempLayer);
			STStreamFlowRun.ConvertJSFileToVariable(TempFilePath, WatershedFilePath, "Watershed");
		}
	}

	/**
	 * Wraps the grid with the watershed mask and writes it as a coloured image, returning the min
	 * and max of the wrapped raster.
	 */
	protected double[] WriteGridToRasterFile(double[][] TheGrid, String FolderPath, String FileName, STColorRamp TheColorRamp) throws Exception {
		STRaster Temp = GetRasterWithGrid(TheGrid);
		double[] MinMax = WriteRasterToFile(Temp, FolderPath, FileName, TheColorRamp);
		return MinMax;
	}

	/**
	 * Reprojects the raster to Web Mercator by nearest-neighbour sampling, then stretches band 0
	 * linearly to 0..255 by subtracting the min and multiplying by 255/(max-min). For example,
	 * with min 2 and max 12 the factor is 25.5 and 7 becomes 127.5. The raster is then clamped,
	 * converted to 8 bits, coloured and saved. Returns band 0's min and max before stretching, or
	 * null when the raster reports none.
	 */
	protected double[] WriteRasterToFile(STRaster Temp, String FolderPath, String FileName, STColorRamp TheColorRamp) throws Exception {
		double[] Result = null;

		//Get the layer ready for map output 
		Temp = TheProjectionManager.ProjectToGeographic(Temp);
		Temp = TheProjectionManager.ProjectFromGeographic(Temp);

		//Stretch the layer to 8 bits 0..255
		double[][] MinMaxes = Temp.GetMinMaxes();
		if(MinMaxes != null) {
			double StretchMin = MinMaxes[0][0];
			double StretchMax = MinMaxes[0][1];
			double Factor = 255 / (StretchMax - StretchMin);

			if(StretchMin != 0) {
				Temp = STCalculator.Subtract(Temp, StretchMin);
			}

			if(Factor != 1) {
				Temp = STCalculator.Multiply(Temp, Factor);
			}

			Result = MinMaxes[0];
		}

		//Make sure the pixel values are 8 bits
		if(Temp.GetDataType() != STRaster.DATA_TYPE.UINT8) {
			//Be sure that the raster does not have out of range values
			Temp = STClassifier.Classify(Temp, 0.0, true, -1.0, false, 0.0, false);
			Temp = STClassifier.Classify(Temp, 256.0, false, 0.0, true, 255.0, false);
		}

		if(Temp.GetDataType() != STRaster.DATA_TYPE.UINT8) {
			Temp = STDataType.Convert(Temp, STRaster.DATA_TYPE.UINT8, false);
		}

		//Write the temp file to disk
		STFileUtil.MakeSureFilePathExists(FolderPath);
		STRaster TheOutput = STColorRamp.ColorRamp(Temp, TheColorRamp);
		if(TheOutput != null) {
			STFileManager.SaveToFile(FolderPath + FileName, TheOutput);
		}

		// Rasters are freed after every image because one is written per layer and input row.
		// System.gc only requests a collection.
		if(Temp != null) Temp.Deallocate();
		if(TheOutput != null) TheOutput.Deallocate();
		System.gc();

		return Result;
	}

	/**
	 * Writes final water totals, grid geometry and pour point cells, then one object for each
	 * layer. The cover layer goes under "CanopyLayer", and soil layers are numbered from 1 with
	 * their pour point flow series. The total pour point soil water series comes last.
	 */
	public void WriteResults(STJSONWriter TheWriter) throws Exception {
		int NumSoilLayers = GetNumSoilLayers();
		double FinalSurfaceWater = TheSurfaceLayer.GetTotalWaterVolume();
		double[] FinalSoilWater = new double[NumSoilLayers];
		for(int i = 0; i < NumSoilLayers; i++) {
			FinalSoilWater[i] = TheSoilLayers[i].GetTotalWaterVolume();
		}

		TheWriter.Write("FinalSurfaceWater", FinalSurfaceWater);
		TheWriter.Write("FinalSoilWater", FinalSoilWater);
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

		TheWriter.Write("NumSoilLayers", NumSoilLayers);
		for(int i = 0; i < NumSoilLayers; i++) {
			TheWriter.OpenObject("SoilLayer" + (i + 1));
			TheSoilLayers[i].Write(TheWriter);
			TheRun.WriteTimeSeriesToOutput(TheWriter, "ModeledSoilWaterFlowPerInputRowAtPourPoint", ModeledSoilWaterFlowPerInputRowAtPourPointArray[i]);
			TheWriter.CloseObject();
		}

		TheRun.WriteTimeSeriesToOutput(TheWriter, "SoilWaterVolumeAtPourPoint", SoilWaterVolumeAtPourPoint);
	}

	/**
	 * Needs SetupForRun first, because TheScene is set there.
	 */
	public void SaveToScene(boolean SaturationFlag) throws Exception {
		TheCoverLayer.SaveToScene(TheScene, SaturationFlag);
		TheSurfaceLayer.SaveToScene(TheScene, SaturationFlag);
		TheChannelLayer.SaveToScene(TheScene, SaturationFlag);
		for(int j = 0; j < NumSoilLayers; j++) {
			TheSoilLayers[j].SaveToScene(TheScene, SaturationFlag);
		}
	}

	/**
	 * Initialize runs first because each panel reads the layer objects. Tabs are added in the
	 * order cover, surface, soil, channel.
	 */
	@Override public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		Initialize();

		TheCoverLayer.AddSettingsPanels(TheDialog);
		TheSurfaceLayer.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Soil", new SoilSettingPanel(), false);
		TheChannelLayer.AddSettingsPanels(TheDialog);
	}

	/**
	 * Builds only the fixed projection chain from UTM zone 10 north to Web Mercator. Input grids
	 * and layers are loaded later by Initialize. The manager keeps features outside the bounds,
	 * does not clip, and samples rasters by nearest neighbour, so map images keep cell values
	 * unblended.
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

		TheProjectionManager = new STProjectorManager();
		TheProjectionManager.SetDeleteFeaturesOutsideBounds(false);
		TheProjectionManager.SetClipToBounds(false);
		TheProjectionManager.SetRasterSamplingWithNearestNeighbor(true);
		TheProjectionManager.SetProgressDialogEnabled(false);
		TheProjectionManager.SetSource(SRSUTMZone10North);
		TheProjectionManager.SetDestin(SRSWebMercator);
	}

	/**
	 * Resamples a raster onto the elevation raster's bounds and size when either differs, then
	 * checks both again. Throws if they still do not match, so a returned raster lines up cell for
	 * cell with the model grids. Requires the elevation raster to be loaded.
	 */
	public STRaster GetMatchingRaster(STRaster TheRaster, STSample.METHOD TheMethod) throws Exception {
		//The elevation raster should work with the analysis method.
		STBounds TheTargetBounds = TheElevationRaster.GetBounds();
		STBounds TheRasterBounds = TheRaster.GetBounds();

		if(!TheRasterBounds.equals(TheTargetBounds)) {
			TheRaster = STSample.Sample(TheRaster, TheTargetBounds, WidthInPixels, HeightInPixels, TheMethod);
		}
		else {
			if(TheRaster.GetWidthInPixels() != WidthInPixels || TheRaster.GetHeightInPixels() != HeightInPixels) {
				TheRaster = STSample.Sample(TheRaster, TheTargetBounds, WidthInPixels, HeightInPixels, TheMethod);
			}
		}

		TheRasterBounds = TheRaster.GetBounds();
		if(!TheRasterBounds.equals(TheTargetBounds)) {
			throw new Exception("Sorry, the bounds of the rasters could not be matched");
		}
		else {
			if(TheRaster.GetWidthInPixels() == WidthInPixels && TheRaster.GetHeightInPixels() == HeightInPixels) {
				return TheRaster;
			}
			else {
				throw new Exception("Sorry, the dimensions of the rasters could not be matched");
			}
		}
	}

	/**
	 * Writes the channel layer's regions to a fixed shapefile path.
	 */
	public void SaveLayers() throws Exception {
		STLayerRegions TheChannelLayer1 = TheChannelLayer.GetLayer();
		STFileManager.SaveToFile("C:/Temp/TheChannelLayer1.shp", TheChannelLayer1);
	}
	
	/**
	 * The geometry getters return zero until SetupFromInputLayers has run.
	 */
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

	/**
	 * The grid getters return the live arrays, so writes through them change the model's state.
	 */
	public double[][] GetSlopeRadiansGrid() {
		return SlopeRadiansGrid;
	}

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
		return NumSoilLayers;
	}

	public void SetNumSoilLayers(int New) {
		NumSoilLayers = New;
	}

	public double[][] GetSlopeProportionGrid() {
		return SlopeProportionGrid;
	}

	public int[][] GetAccumulationGrid() {
		return AccumulationGrid;
	}

	public byte[][] GetDirectionGrid() {
		return DirectionGrid;
	}

	public byte[][] GetWatershedMask() {
		return TheWatershedMask;
	}

	public double[][] GetElevationGrid() {
		return ElevationGrid;
	}

	public STLayerChannelFlow GetChannelLayer() {
		return TheChannelLayer;
	}

	public STLayerSurface GetSurfaceLayer() {
		return TheSurfaceLayer;
	}

	public STLayerSoil[] GetSoilLayers() {
		return TheSoilLayers;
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

	/**
	 * Reads and writes the surface layer's current value at the pour point cell.
	 */
	public double GetSurfacePourPointValue() throws Exception {
		return TheSurfaceLayer.GetCurrentGridValue(PourPointCellX, PourPointCellY);
	}

	public void SetSurfacePourPointValue(double New) throws Exception {
		TheSurfaceLayer.SetCurrentGridValue(PourPointCellX, PourPointCellY, New);
	}

	/**
	 * Current water in one soil layer at the pour point cell, which FinishedInputRow adds up over
	 * the active layers.
	 */
	public double GetSoilWaterVolumeAtPourPoint(int SoilLayerIndex) throws Exception {
		return TheSoilLayers[SoilLayerIndex].GetCurrentGridValue(PourPointCellX, PourPointCellY);
	}

	public void SetChezyCoefficient(double New) {
		ChezyCoefficient = New;
	}

	protected STLayerCover GetCoverLayer() {
		return TheCoverLayer;
	}

	protected byte[][] GetTheWatershedMask() {
		return TheWatershedMask;
	}

	/**
	 * Makes the next Initialize rebuild all 25 soil layers with defaults and read the soil layer
	 * info file again.
	 */
	protected void ResetSoilLayers() {
		TheSoilLayers = null;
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

	protected int GetObservedDischargeCellX() {
		return ObservedDischargeCellX;
	}

	protected int GetObservedDischargeCellY() {
		return ObservedDischargeCellY;
	}

	/**
	 * PixelRefWidth squared, for example 900 m² for 30 m cells.
	 */
	protected double GetCellArea() {
		return CellArea;
	}

	//Test Main
	public static void main(String[] args) {
		try {
			long StartTime = System.nanoTime();

			double[][] Testy = new double[300][300];
			double Allocation1_Duration = (System.nanoTime() - StartTime) / 1000.0;

			StartTime = System.nanoTime();
			for(int y = 0; y < 300; y++) {
				for(int x = 0; x < 300; x++) {
					double Value = Testy[y][x];
					Value = Value + 1;
					Testy[y][x] = Value;
				}
			}
			double Process1_Duration = (System.nanoTime() - StartTime) / 1000.0;

			int Length = 300 * 300;
			StartTime = System.nanoTime();
			double[] Testy2 = new double[Length];
			double Allocation2_Duration = (System.nanoTime() - StartTime) / 1000.0;

			StartTime = System.nanoTime();
			for(int y = 0; y < 300; y++) {
				int Index = y * 300;
				for(int x = 0; x < 300; x++) {
					double Value = Testy2[Index];
					Value = Value + 1;
					Testy2[Index] = Value;
					Index++;
				}
			}
			double Process2_Duration = (System.nanoTime() - StartTime) / 1000.0;

			System.exit(0);
		} catch (Exception e) {
			System.out.print(e);
		}
	}
}
