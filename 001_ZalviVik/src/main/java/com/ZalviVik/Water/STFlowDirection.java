/*
 * Builds an 8-neighbour flow-direction raster from an elevation raster and runs it as a one-input,
 * one-output raster transform. FlowDirection converts the input to FLOAT64 and gives each unmasked
 * pixel the code of its lowest unmasked neighbour, or marks it as a sink or a flat, counting those
 * cases as it goes. Process feeds the first input layer's raster through FlowDirection and gives
 * the output layer a direction painter. ProcessEnd then shows the counts left in the result
 * fields. The static GetDirections helpers run the same computation on a fresh instance outside
 * the transform framework.
 */
package com.ZalviVik.Water;

import com.ZalviVik.App.STProgressDialog;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Painter.STPainterRasterDirection;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STArrayUtil;

@STScriptingClass
public class STFlowDirection extends STTransformRaster {
	/**
	 * Settings tab with one elevation input and one output; SetSettingsToUI must run before
	 * GetSettingsFromUI, since the control fields start null and are only assigned there.
	 */
	private class MySettingsPanel extends STControlPanel {
		private STInputControl DEMControl = null;
		private STOutputControl OutputControl = null;

		public void SetSettingsToUI() throws Exception {
			// Set the controls depending on the content of the transform
			DEMControl = AddInputControl("Elevation Raster:", 0);
			OutputControl = AddOutputControl("Output:", 0);

			UpdateBounds();
		}

		public void GetSettingsFromUI() throws Exception {
			SetInput(0, DEMControl);
			SetOutput(0, OutputControl);
		}
	} // End of MySettingsPanel inner class

	/**
	 * Read-only tab that shows the four counters left by the most recent FlowDirection run.
	 */
	private class ResultsPanel extends STProcessPanel {
		public void SetSettingsToUI() throws Exception {
			// Set the values of the result controls on the new panel
			// depending on the state of the transform
			AddValueControl("Number of flat pixels:", NumFlats);
			AddValueControl("Number of sink pixels:", NumSinks);
			AddValueControl("Number of flat pixels not on an edge:", NumFlatNotOnAnEdge);
			AddValueControl("Number of sink pixels not on an edge:", NumSinksNotOnAnEdge);

			UpdateBounds();
		}
	} // End of ResultsPanel inner class

	// Properties
	private static STRaster.DATA_TYPE DEM_Direction_DataTypes[] = { STRaster.DATA_TYPE.FLOAT64 };

	/**
	 * Codes 1 to 8 run clockwise from up-right, 9 and 10 mark sinks and flats, and each fits in
	 * the UINT8 output raster; codes 11 to 13 are not written by FlowDirection.
	 */
	public static final int DIRECTION_UNKNOWN = 0;
	public static final int DIRECTION_UP_RIGHT = 1;
	public static final int DIRECTION_RIGHT = 2;
	public static final int DIRECTION_DOWN_RIGHT = 3;
	public static final int DIRECTION_DOWN = 4;
	public static final int DIRECTION_DOWN_LEFT = 5;
	public static final int DIRECTION_LEFT = 6;
	public static final int DIRECTION_UP_LEFT = 7;
	public static final int DIRECTION_UP = 8;
	public static final int DIRECTION_SINK = 9;
	public static final int DIRECTION_FLAT = 10;

	public static final byte DIRECTION_FLAT_SINK = 11;
	public static final byte DIRECTION_FLAT_LEDGE = 12;
	public static final byte DIRECTION_FLAT_PROCESSING = 13;

	/**
	 * The parallel arrays below share one index, 0 to 7, which runs clockwise from upper-left; y
	 * grows downward, so -1 is the row above. Index 3 is the offset (1, 0), with code
	 * DIRECTION_RIGHT, opposite DIRECTION_LEFT, cardinal, distance 1.0.
	 */
	public static int DirectionXs [] = { -1, 0, 1, 1, 1, 0, -1, -1 };
	public static int DirectionYs [] = { -1, -1, -1, 0, 1, 1, 1, 0 };
	public static boolean CardinalDirections [] = { false, true, false, true, false, true, false, true };
	public static byte Directions [] = { DIRECTION_UP_LEFT, DIRECTION_UP, DIRECTION_UP_RIGHT, DIRECTION_RIGHT, DIRECTION_DOWN_RIGHT, DIRECTION_DOWN, DIRECTION_DOWN_LEFT, DIRECTION_LEFT };
	public static byte OppositeDirections [] = { DIRECTION_DOWN_RIGHT, DIRECTION_DOWN, DIRECTION_DOWN_LEFT, DIRECTION_LEFT, DIRECTION_UP_LEFT, DIRECTION_UP, DIRECTION_UP_RIGHT, DIRECTION_RIGHT };
	/**
	 * Approximates the square root of 2, the step length to a diagonal neighbour in pixel units.
	 */
	public static double DIAGONAL_DISTANCE = 1.41421;
	public static double DirectionDistances [] = { DIAGONAL_DISTANCE, 1.0, DIAGONAL_DISTANCE, 1.0, DIAGONAL_DISTANCE, 1.0, DIAGONAL_DISTANCE, 1.0 };
	
	// Results
	private double NumFlats = 0.0;
	private double NumSinks = 0.0;
	private double NumFlatNotOnAnEdge = 0.0;
	private double NumSinksNotOnAnEdge = 0.0;

	public STRaster FlowDirection(STRaster TheDEM) throws Exception {
		STRaster DirectionRaster = null;

		TheDEM = GetMatchingInputRaster(TheDEM, DEM_Direction_DataTypes, true);

		StartProgress("Creating a flow direction raster", "");

		try {
			// The counters are reset here as well as in ProcessStart, so the static GetDirections
			// helpers also start from zero.
			NumFlats = 0.0;
			NumSinks = 0.0;
			NumFlatNotOnAnEdge = 0.0;
			NumSinksNotOnAnEdge = 0.0;

			int x;
			int y;

			int WidthPixels = TheDEM.GetWidthInPixels();
			int HeightPixels = TheDEM.GetHeightInPixels();

			// Create the flow direction raster;
			DirectionRaster = new STRaster();
			DirectionRaster.CopyPropertiesButNotData(TheDEM);
			DirectionRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
			DirectionRaster.Allocate();

			// Fill the direction pixels
			byte[][] DirectionPixels = DirectionRaster.GetMatrixOfBytes();
			byte[][] TheMask = TheDEM.GetMaskMatrix();

			switch (TheDEM.GetDataType()) {
				case FLOAT64:
					double ElevationPixels[][] = TheDEM.GetMatrixOfDoubles();
					double Min;

					for (y = 0; y < HeightPixels; y++) {
						UpdateProgress("", 0, HeightPixels, y);

						for (x = 0; x < WidthPixels; x++) {
							if ((TheMask != null) && (TheMask[y][x] == 0)) {
								continue;
							}

							// Find the lowest unmasked neighbour
							Min = 0;
							byte Direction = DIRECTION_UNKNOWN;

							// Neighbours are tested in the order up, down, left, right, then the
							// four diagonals, and only a strictly lower value wins, so a tie keeps
							// the earlier one. With up = 4, left = 4 and the centre at 5, the
							// result is DIRECTION_UP.
							if ((y != 0) && ((TheMask == null) || (TheMask[y-1][x] != 0)) && ((Direction == DIRECTION_UNKNOWN) || (ElevationPixels[y-1][x] < Min))) {
								Min = ElevationPixels[y - 1][x];
								Direction = DIRECTION_UP;
							}
							if (((y + 1) != HeightPixels) && ((TheMask == null) || (TheMask[y+1][x] != 0)) && ((Direction == DIRECTION_UNKNOWN) || (ElevationPixels[y + 1][x] < Min))) {
								Min = ElevationPixels[y + 1][x];
								Direction = DIRECTION_DOWN;
							}
							if ((x != 0) && ((TheMask == null) || (TheMask[y][x-1] != 0)) && ((Direction == DIRECTION_UNKNOWN) || (ElevationPixels[y][x-1] < Min))) {
								Min = ElevationPixels[y][x-1];
								Direction = DIRECTION_LEFT;
							}
							if (((x + 1) != WidthPixels) && ((TheMask == null) || (TheMask[y][x+1] != 0)) && ((Direction == DIRECTION_UNKNOWN) || (ElevationPixels[y][x+1] < Min))) {
								Min = ElevationPixels[y][x+1];
								Direction = DIRECTION_RIGHT;
							}
							// The row guard is shared by both diagonals of that row; the column
							// guards inside keep every index within the matrix.
							if (y != 0) {
								if ((x != 0) && ((TheMask == null) || (TheMask[y-1][x-1] != 0)) && ((Direction == DIRECTION_UNKNOWN) || (ElevationPixels[y-1][x-1] < Min))) {
									Min = ElevationPixels[y-1][x-1];
									Direction = DIRECTION_UP_LEFT;
								}
								if (((x + 1) != WidthPixels) && ((TheMask == null) || (TheMask[y-1][x+1] != 0)) && ((Direction == DIRECTION_UNKNOWN) || (ElevationPixels[y-1][x+1] < Min))) {
									Min = ElevationPixels[y-1][x+1];
									Direction = DIRECTION_UP_RIGHT;
								}
							}
							if ((y + 1) != HeightPixels) {
								if ((x != 0) && ((TheMask == null) || (TheMask[y+1][x-1] != 0)) && ((Direction == DIRECTION_UNKNOWN) || (ElevationPixels[y+1][x-1] < Min))) {
									Min = ElevationPixels[y+1][x-1];
									Direction = DIRECTION_DOWN_LEFT;
								}
								if (((x + 1) != WidthPixels) && ((TheMask == null) || (TheMask[y+1][x+1] != 0)) && ((Direction == DIRECTION_UNKNOWN) || (ElevationPixels[y+1][x+1] < Min))) {
									Min = ElevationPixels[y+1][x+1];
									Direction = DIRECTION_DOWN_RIGHT;
								}
							}

							double Value = ElevationPixels[y][x];

							// A pixel below all its neighbours becomes a sink; one equal to its
							// lowest neighbour becomes flat; otherwise it keeps the direction of
							// the lowest neighbour found above.
							if (Value < Min) {
								Direction = DIRECTION_SINK;
								NumSinks++;

								// A pixel on the first or last row or column counts only toward
								// NumSinks. On a 10 x 10 raster, pixel (x=3, y=0) is excluded,
								// while (3, 4) counts toward both.
								if (!((y == 0) || (x == 0) || (y == (HeightPixels - 1)) || (x == (WidthPixels - 1)))) {
									NumSinksNotOnAnEdge++;
								}
							} else if (Value == Min) {
								Direction = DIRECTION_FLAT;
								NumFlats++;

								if (!((y == 0) || (x == 0) || (y == (HeightPixels - 1)) || (x == (WidthPixels - 1)))) {
									NumFlatNotOnAnEdge++;
								}
							}
							DirectionPixels[y][x] = Direction;
						} // End of for x
					} // End of for y

					// The output keeps a copy of the input mask, so pixels skipped above stay
					// masked, and later changes to one mask do not reach the other.
					if (TheMask != null) {
						DirectionRaster.SetMaskMatrix(STArrayUtil.Clone(TheMask));
					}

					break;

				default:
					throw new Exception("Sorry, unsupported data type");
			} // End of switch statement
		} catch (Exception e) {
			// On failure the half-built raster is dropped and the exception is passed on; finally
			// closes the progress display in both outcomes.
			DirectionRaster = null;
			throw e;
		} finally {
			EndProgress();
		}

		return (DirectionRaster);
	} // End of FlowDirection

	// Overridden methods
	@Override
	public STBase.PHASE GetPhase() {
		return STBase.PHASE.BETA;
	}
	
	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		super.AddSettingsPanels(TheDialog);

		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	} // End of AddSettingsPanels

	@Override
	public int GetNumInputs() {
		int Result = 1;

		return (Result);
	} // End of GetNumInputs

	@Override
	public Class [] GetInputClasses(int Index) throws Exception {
		Class Result [] = { STLayerRaster.class };

		return (Result);
	} // End of GetInputClasses

	@Override
	public int GetNumOutputs() {
		return (1);
	} // End of GetNumOutputs

	@Override
	public Class [] GetOutputClasses(int Index) throws Exception {
		Class Result [] = null;

		Result = new Class[1];

		Result[0] = STLayerRaster.class;

		return (Result);
	} // End of GetOutputClasses

	@Override
	public String GetDefaultOutputName(int Index) throws Exception {
		String Result = "Flow Direction";

		return (Result);
	} // End of GetDefaultOutputName

	/**
	 * Clears the counters before a run so the results tab shows only this run's totals.
	 */
	@Override
	public void ProcessStart() {
		NumSinks = 0.0;
		NumFlats = 0.0;
		NumSinksNotOnAnEdge = 0.0;
		NumFlatNotOnAnEdge = 0.0;
	} // End of ProcessStart

	@Override
	public void Process() throws Exception {
		// Reads the raster of the first input layer; GetInputClasses allows only STLayerRaster,
		// which the cast relies on.
		STLayerRaster TheSourceLayer = (STLayerRaster) GetInput(0);
		STRaster TheInput = TheSourceLayer.GetRaster();

		STLayerRaster TheOutputLayer = (STLayerRaster) GetOutput(0);

		STRaster TheDirectionRaster = FlowDirection(TheInput);
		if (TheInput != null) {
			TheOutputLayer.SetRaster(TheDirectionRaster);
			// Existing content is cleared before the direction painter is placed first, so the
			// layer is left holding only that painter.
			TheOutputLayer.RemoveAllContent();
			TheOutputLayer.InsertContentAtStart(new STPainterRasterDirection(), true);
		}
	} // End of Process

	@Override
	public void ProcessEnd() throws Exception {
		// The results dialog is built only when dialogs are enabled; its title uses the name of
		// the first input.
		if (GetShowDialogs()) {
			STContent TheInput0;
			STSettingsDialog TheDialog = new STSettingsDialog(null, false, this, null, false);
			STProcessPanel TheProcessPanel = new ResultsPanel();

			TheInput0 = GetInput(0);

			TheDialog.setTitle("Results for " + TheInput0.GetName());

			TheDialog.AddTabPanel("Stats", TheProcessPanel, true);

			TheDialog.UpdateBounds();
			TheDialog.setVisible(true);
		}
	} // End of ProcessEnd

	@Override
	public String GetMenuItemText() {
		return "2. Find Flow Direction...";
	} // End of GetMenuItemText()

	@Override
	public STTransform.TYPE GetTransformType() {
		return STTransform.TYPE.WATER;
	} // End of GetTransformType()

	// Methods
	public static STRaster GetDirections(STRaster ElevationRaster) throws Exception {
		STRaster TheDirections = null;

		// Each call uses a new instance, so counters from one call never mix with another's, and
		// the progress dialog is turned off for use from other code.
		STFlowDirection TheProcess = new STFlowDirection();
		TheProcess.SetProgressDialogEnabled(false);
		TheDirections = TheProcess.FlowDirection(ElevationRaster);

		return (TheDirections);
	} // End of GetDirections

	public static STRaster GetDirections(STRaster ElevationRaster, STProgressDialog TheProgressDialog) throws Exception {
		STRaster TheDirections = null;

		STFlowDirection TheProcess = new STFlowDirection();
		// Same as the helper above, but progress goes to the dialog the caller passes in.
		TheProcess.SetProgressDialog(TheProgressDialog);
		TheDirections = TheProcess.FlowDirection(ElevationRaster);

		return (TheDirections);
	} // End of GetDirections
} // End of STFlowDirection
