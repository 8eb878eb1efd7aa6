/*
 * Computes flow accumulation from a raster of one-byte flow direction codes, producing a FLOAT64
 * raster in which each pixel holds the summed weight (a count, without weights) of the pixels
 * upstream of it. Process reads the direction layer and an optional weights layer, stores the
 * weights in a field, calls FindAccumulation and paints the result with a color ramp.
 * FindAccumulation first accumulates every pixel with no inflow, then sweeps a work list of queued
 * pixels pass after pass, accumulating each one once all its inflowing neighbours are done. The
 * mask, direction, status and total arrays and the two work lists are fields shared by the
 * helpers, filled in by FindAccumulation before any helper runs.
 */
package com.ZalviVik.Water;

import com.ZalviVik.App.STProgressDialog;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Painter.STPainterRaster;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STArrayUtil;

@STScriptingClass
public class STAccumulate extends STTransformRaster {

	/**
	 * Type requested for the direction input; the switch in FindAccumulation accepts only UINT8.
	 */
	private static final STRaster.DATA_TYPE[] Direction_DataTypes = new STRaster.DATA_TYPE[] {STRaster.DATA_TYPE.UINT8};

	/**
	 * Standard color ramp file used to paint the output layer in Process.
	 */
	private final String ColorRampFileName = "BlackToMostlyWhite.js";

	/**
	 * Mask of the direction raster, null when it has none; a zero entry marks a pixel that is
	 * never accumulated from the seed pass and never counted as an inflow.
	 */
	private byte[][] TheMask = null;

	/**
	 * Direction codes indexed [y][x].
	 */
	private byte[][] DirectionData = null;
	/**
	 * Weight added when a pixel is accumulated; null means each pixel adds 1. Set by Process and
	 * indexed like DirectionData, so it must have the same size.
	 */
	private double[][] WeightsData = null;
	/**
	 * 0 means not yet seen, -1 queued in a work list, 1 accumulated. AccumulatePixel queues a
	 * downstream pixel only at 0, so that path never queues a pixel twice.
	 */
	private byte[][] PixelStatus = null;

	private int WidthPixels;
	private int HeightPixels;

	/**
	 * Running inflow totals; a pixel's own weight goes only into the value it passes on, so a
	 * source pixel ends at 0.
	 */
	private double[][] AccumulationData;
	/**
	 * Count of accumulated pixels, used as the progress position out of WidthPixels*HeightPixels.
	 */
	private int NumAccumulated = 0;

	/**
	 * List swept in the current pass; NewActivePixels collects the pixels for the next pass.
	 */
	private STActivePixels ActivePixels;
	private STActivePixels NewActivePixels;

	/** Class for the user interface. */
	private class MySettingsPanel extends STControlPanel {
		private STInputControl DirectionsControl = null;
		private STInputControl WeightsControl = null;
		private STOutputControl AccumulationControl = null;

		public MySettingsPanel() {
		}

		public void SetSettingsToUI() throws Exception {
			DirectionsControl = AddInputControl("Directions:", 0);
			WeightsControl = AddInputControl("Weights:", 0, "None");
			AccumulationControl = AddOutputControl("Output:", 0);

			UpdateBounds();
		}

		/** Updates the settings based on the controls. */
		public void GetSettingsFromUI() throws Exception {
			// Input 0 holds the directions, input 1 the optional weights read by Process.
			SetInput(0, DirectionsControl);
			SetInput(1, WeightsControl);

			SetOutput(0, AccumulationControl);
		}
	}

	/**
	 * Growable list of pixel coordinates kept in parallel Xs and Ys arrays.
	 */
	private class STActivePixels {
		int[] Xs = null;
		int[] Ys = null;

		int NumPixels = 0;

		/**
		 * Appends a pixel, starting at 100 slots and doubling when full, marks it -1 in
		 * PixelStatus and returns its index.
		 */
		int AddPixel(int x, int y) {
			if (Xs == null) {
				Xs = new int[100];
				Ys = new int[100];

				NumPixels = 0;
			}

			if (NumPixels == Xs.length) {
				Xs = STArrayUtil.ResizeArray(Xs, Xs.length*2);
				Ys = STArrayUtil.ResizeArray(Ys, Ys.length*2);
			}

			Xs[NumPixels] = x;
			Ys[NumPixels] = y;

			NumPixels++;

			PixelStatus[y][x] = -1;

			return NumPixels-1;
		}

		int GetX(int Index) {
			return Xs[Index];
		}

		int GetY(int Index) {
			return Ys[Index];
		}

	}

	/**
	 * True when no unmasked neighbour points at this pixel. Each neighbour's code must point back
	 * here, e.g. the upper-left neighbour must hold 3 (bottom right) and the lower neighbour 8
	 * (top center). A masked pixel always returns false.
	 */
	private boolean NoneFlowingIn(int x, int y) {
		boolean NoneFlowingIn = true;

		if (TheMask != null && TheMask[y][x] == 0) NoneFlowingIn = false;
		else {

			if (y > 0) {
				if (x > 0) {
					if ((TheMask == null || TheMask[y-1][x-1] != 0) && (DirectionData[y-1][x-1] == 3)) NoneFlowingIn = false;
				}
				if ((TheMask == null || TheMask[y-1][x] != 0) && (DirectionData[y-1][x] == 4)) NoneFlowingIn = false;
				if (x+1 < WidthPixels) {
					if ((TheMask == null || TheMask[y-1][x+1] != 0) && (DirectionData[y-1][x+1] == 5)) NoneFlowingIn = false;
				}
			}

			if (x > 0) {
				if ((TheMask == null || TheMask[y][x-1] != 0) && (DirectionData[y][x-1] == 2)) NoneFlowingIn = false;
			}
			if (x+1 < WidthPixels) {
				if ((TheMask == null || TheMask[y][x+1] != 0) && (DirectionData[y][x+1] == 6)) NoneFlowingIn = false;
			}

			if (y+1 < HeightPixels) {
				if (x > 0) {
					if ((TheMask == null || TheMask[y+1][x-1] != 0) && (DirectionData[y+1][x-1] == 1)) NoneFlowingIn = false;
				}
				if ((TheMask == null || TheMask[y+1][x] != 0) && (DirectionData[y+1][x] == 8)) NoneFlowingIn = false;
				if (x+1 < WidthPixels) {
					if ((TheMask == null || TheMask[y+1][x+1] != 0) && (DirectionData[y+1][x+1] == 7)) NoneFlowingIn = false;
				}

			}

		}

		return NoneFlowingIn;
	}

	/**
	 * True when the pixel is unmasked, not yet accumulated, and every unmasked neighbour whose
	 * code points here already has status 1. Uses the same neighbour-to-code pairing as
	 * NoneFlowingIn, e.g. the right neighbour must hold 6 (left).
	 */
	private boolean FindAccumulatePixel(int x, int y) {
		boolean AccumulatePixel = false;

		if ((TheMask == null || TheMask[y][x] != 0) && PixelStatus[y][x] != 1) {
			boolean FlowInNotAccumulated = false;

			if (y > 0) {
				if (x > 0) {
					if ((TheMask == null || TheMask[y-1][x-1] != 0) && (DirectionData[y-1][x-1] == 3) && PixelStatus[y-1][x-1] != 1) {
						FlowInNotAccumulated = true;
					}
				}
				if ((TheMask == null || TheMask[y-1][x] != 0) && (DirectionData[y-1][x] == 4) && PixelStatus[y-1][x] != 1) {
					FlowInNotAccumulated = true;
				}
				if (x+1 < WidthPixels) {
					if ((TheMask == null || TheMask[y-1][x+1] != 0) && (DirectionData[y-1][x+1] == 5) && PixelStatus[y-1][x+1] != 1) {
						FlowInNotAccumulated = true;
					}
				}
			}

			if (x > 0) {
				if ((TheMask == null || TheMask[y][x-1] != 0) && (DirectionData[y][x-1] == 2) && PixelStatus[y][x-1] != 1) {
					FlowInNotAccumulated = true;
				}
			}
			if (x+1 < WidthPixels) {
				if ((TheMask == null || TheMask[y][x+1] != 0) && (DirectionData[y][x+1] == 6) && PixelStatus[y][x+1] != 1) {
					FlowInNotAccumulated = true;
				}
			}

			if (y+1 < HeightPixels) {
				if (x > 0) {
					if ((TheMask == null || TheMask[y+1][x-1] != 0) && (DirectionData[y+1][x-1] == 1) && PixelStatus[y+1][x-1] != 1) {
						FlowInNotAccumulated = true;
					}
				}
				if ((TheMask == null || TheMask[y+1][x] != 0) && (DirectionData[y+1][x] == 8) && PixelStatus[y+1][x] != 1) {
					FlowInNotAccumulated = true;
				}
				if (x+1 < WidthPixels) {
					if ((TheMask == null || TheMask[y+1][x+1] != 0) && (DirectionData[y+1][x+1] == 7) && PixelStatus[y+1][x+1] != 1) {
						FlowInNotAccumulated = true;
					}
				}
			}

			if (! FlowInNotAccumulated) AccumulatePixel = true;
		}

		return AccumulatePixel;
	}

	/**
	 * Adds the pixel's weight (or 1) to its collected inflow and passes the sum to the neighbour
	 * its code points at, then marks the pixel done. Example without weights: in a chain A to B to
	 * C with A a source, A stays 0 and passes 1 to B, and B passes 1+1 = 2 to C; if a second
	 * source also drains into B, B holds 2 and passes 3.
	 */
	private void AccumulatePixel(int x, int y) {
		double Value = AccumulationData[y][x];
		int Direction = DirectionData[y][x];

		if (x == 49 && y == 17) {
			int i = 12;
		}

		if (WeightsData != null) Value += WeightsData[y][x];
		else Value += 1;

		// Codes run clockwise from top right (1) to top center (8). Any other value, e.g. 0 for a
		// sink, passes nothing on, and so does a code pointing off the raster edge.
		switch (Direction) {
			case 1:	// Top Right
				if (y == 0 || x+1 >= WidthPixels) break;
				AccumulationData[y-1][x+1] += Value;

				// A neighbour not yet seen is queued for the next pass; one already queued or done
				// is not added again.
				if (PixelStatus[y-1][x+1] == 0) NewActivePixels.AddPixel(x+1, y-1);

				break;

			case 2:	// Right
				if (x+1 >= WidthPixels) break;
				AccumulationData[y][x+1] += Value;

				if (PixelStatus[y][x+1] == 0) NewActivePixels.AddPixel(x+1, y);

				break;

			case 3:	// Bottom Right
				if (y+1 >= HeightPixels || x+1 >= WidthPixels) break;
				AccumulationData[y+1][x+1] += Value;

				if (PixelStatus[y+1][x+1] == 0) NewActivePixels.AddPixel(x+1, y+1);

				break;

			case 4:	// Bottom Center
				if (y+1 >= HeightPixels) break;
				AccumulationData[y+1][x] += Value;

				if (PixelStatus[y+1][x] == 0) NewActivePixels.AddPixel(x, y+1);

				break;

			case 5:	// Bottom Left
				if (y+1 >= HeightPixels || x == 0) break;
				AccumulationData[y+1][x-1] += Value;

				if (PixelStatus[y+1][x-1] == 0) NewActivePixels.AddPixel(x-1, y+1);

				break;

			case 6:	// Left
				if (x == 0) break;
				AccumulationData[y][x-1] += Value;

				if (PixelStatus[y][x-1] == 0) NewActivePixels.AddPixel(x-1, y);

				break;

			case 7:	// Top Left
				if (y == 0 || x == 0) break;
				AccumulationData[y-1][x-1] += Value;

				if (PixelStatus[y-1][x-1] == 0) NewActivePixels.AddPixel(x-1, y-1);

				break;

			case 8:	// Top Center
				if (y == 0) break;
				AccumulationData[y-1][x] += Value;

				if (PixelStatus[y-1][x] == 0) NewActivePixels.AddPixel(x, y-1);

				break;

		}

		// Status 1 is what FindAccumulatePixel checks, so downstream pixels only proceed after
		// this point.
		PixelStatus[y][x] = 1;
		NumAccumulated++;
	}

	/**
	 * Runs the whole computation for a direction raster and returns the new FLOAT64 raster; on any
	 * failure it clears the result and rethrows, and progress is ended either way.
	 */
	private STRaster FindAccumulation(STRaster TheDirectionRaster) throws Exception {
		STRaster AccumulationRaster = null;

		TheDirectionRaster = GetMatchingInputRaster(TheDirectionRaster, Direction_DataTypes, true);

		StartProgress("Creating the new accumulation raster", "");

		try {
			WidthPixels = TheDirectionRaster.GetWidthInPixels();
			HeightPixels = TheDirectionRaster.GetHeightInPixels();

			int Length = WidthPixels * HeightPixels;

			// Null when the raster has no mask, which every mask test treats as all pixels valid.
			TheMask = TheDirectionRaster.GetMaskMatrix();

			NumAccumulated = 0;

			switch (TheDirectionRaster.GetDataType()) {
				case UINT8:
					DirectionData = TheDirectionRaster.GetMatrixOfBytes();

					AccumulationRaster = new STRaster();
					AccumulationRaster.CopyPropertiesButNotData(TheDirectionRaster);
					AccumulationRaster.SetDataType(STRaster.DATA_TYPE.FLOAT64);
					AccumulationRaster.Allocate();
					AccumulationData = AccumulationRaster.GetMatrixOfDoubles();

					// Fresh status and zero totals for every pixel, so a repeated call on the same
					// instance starts clean.
					PixelStatus = new byte[HeightPixels][];

					for (int y=0;y<HeightPixels;y++) {
						PixelStatus[y] = new byte[WidthPixels];
						AccumulationData[y] = new double[WidthPixels];

						for (int x=0;x<WidthPixels;x++) {
							PixelStatus[y][x] = 0;
							AccumulationData[y][x] = 0;
						}
					}

					NewActivePixels = new STActivePixels();

					// Seed pass: pixels with no inflow are accumulated in row order, and their
					// downstream neighbours fill NewActivePixels.
					for (int y=0;y<HeightPixels;y++) {
						for (int x=0;x<WidthPixels;x++) {
							boolean AccumulatePixel = NoneFlowingIn(x, y);

							if (AccumulatePixel) AccumulatePixel(x, y);
						}
					}

					// Each pass swaps in the queued list and tries every pixel on it, requeuing
					// those still waiting on an inflow. The loop stops after a pass that
					// accumulates nothing, as when the remaining pixels only point at each other
					// in a ring, or after 10000000 passes.
					boolean Changed = true;
					int LoopCount = 0;

					// Now, keep looping through the remaining until none are left
					while (Changed && LoopCount < 10000000) {
						UpdateProgress(null, 0, Length, NumAccumulated);

						Changed = false;

						ActivePixels = NewActivePixels;
						NewActivePixels = new STActivePixels();

						int NumActivePixels = ActivePixels.NumPixels;
						for (int i=0;i<NumActivePixels;i++) {
							int x = ActivePixels.GetX(i);
							int y = ActivePixels.GetY(i);

							boolean AccumulatePixel = FindAccumulatePixel(x, y);

							if (AccumulatePixel) {
								AccumulatePixel(x, y);
								Changed = true;
							}
							else {
								// Requeued pixels keep status -1, so a neighbour finishing later
								// in this pass does not add them a second time.
								NewActivePixels.AddPixel(x, y);
							}
						}

						LoopCount++;
					}

					// The output gets its own copy of the input mask, so masked pixels stay
					// masked.
					if (TheMask != null) AccumulationRaster.SetMaskMatrix(STArrayUtil.Clone(TheMask));

					break;

				default:
					throw new Exception("Sorry, unsupported data type");
			}

		}
		catch (Exception e) {
			AccumulationRaster = null;

			throw e;
		}

		finally {
			EndProgress();
		}

		return AccumulationRaster;
	}

	/** Returns the development phase of this class. */
	public STBase.PHASE GetPhase() {
		return STBase.PHASE.RELEASED;
	}

	/** Adds the settings panel for the dialog. */
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		super.AddSettingsPanels(TheDialog);

		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}

	/** Returns the number of inputs. */
	public int GetNumInputs() {
		// Two inputs, the weights being optional.
		int Result = 2;

		return Result;
	}

	/** Returns the classes that this transform expects for an input. */
	public Class[] GetInputClasses(int Index) throws Exception {
		Class[] Result;

		// The same two-entry list is returned for any index.
		Result = new Class[] {STLayerRaster.class, STLayerRaster.class};

		return Result;
	}

	/** Returns the number of outputs. */
	public int GetNumOutputs() {
		return 1;
	}

	/** Returns the classes that this transform outputs. */
	public Class[] GetOutputClasses(int Index) throws Exception {
		Class[] Result = null;

		Result = new Class[] {STLayerRaster.class};

		return Result;
	}

	/** Returns the default output name. */
	public String GetDefaultOutputName(int Index) throws Exception {
		String Result = "Flow Accumulation";

		return Result;
	}

	/** Setup to do the processing. */
	public void ProcessStart() {
	}

	/** Computes the flow accumulation from the directions and optional weights. */
	public void Process() throws Exception {
		STLayerRaster TheDirectionsLayer = (STLayerRaster)GetInput(0);

		STLayerRaster TheWeightsLayer = (STLayerRaster)GetInput(1);

		STRaster TheDirectionRaster = TheDirectionsLayer.GetRaster();

		STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0);

		// Cleared on each run so a weights raster from an earlier run is not reused when the
		// weights input is None.
		WeightsData = null;
		if (TheWeightsLayer != null) {
			STRaster TheWeightsRaster = TheWeightsLayer.GetRaster();

			STRaster[] TheInputs = new STRaster[] {TheDirectionRaster, TheWeightsRaster};
			// Both rasters are passed together through GetMatchingInputRasters, and the direction
			// raster is replaced by its returned entry.
			STRaster[] NewInputs = GetMatchingInputRasters(TheInputs, null, false, false);
			TheDirectionRaster = NewInputs[0];
			TheWeightsRaster = NewInputs[1];

			// Weights of any other type are converted so they can be read as doubles.
			if (TheWeightsRaster.GetDataType() != STRaster.DATA_TYPE.FLOAT64) TheWeightsRaster = STDataType.ConvertToDouble(TheWeightsRaster);
			WeightsData = TheWeightsRaster.GetMatrixOfDoubles();
		}

		STRaster TheRaster = FindAccumulation(TheDirectionRaster);

		if (TheRaster != null) {
			TheOutputLayer.SetRaster(TheRaster);

			// Existing content is cleared before a raster painter using the color ramp is inserted
			// at the start.
			TheOutputLayer.RemoveAllContent();
			STPainterRaster ThePainter = new STPainterRaster();

			STColorRamp TheColorRamp = STColorRamp.GetStandardColorRamp(ColorRampFileName);
			ThePainter.SetColorRamp(TheColorRamp);

			TheOutputLayer.InsertContentAtStart(ThePainter, true);
		}
	}

	/** Finishes the processing. */
	public void ProcessEnd() throws Exception {
	}

	/** Returns the name of this transform for the menu. */
	public String GetMenuItemText() {
		return "6. Find Accumulation...";
	}

	/** Returns the type of this transform for the menu. */
	public STTransform.TYPE GetTransformType() {
		return STTransform.TYPE.WATER;
	}

	/**
	 * Runs the computation without a progress dialog on a fresh instance, so WeightsData stays
	 * null and every pixel counts 1.
	 */
	public static STRaster FindAccumulationRaster(STRaster DirectionRater) throws Exception {
		STAccumulate TheAccumulateProcess = new STAccumulate();

		TheAccumulateProcess.SetProgressDialogEnabled(false);
		STRaster TheRaster = TheAccumulateProcess.FindAccumulation(DirectionRater);

		return TheRaster;
	}

	/**
	 * Same as the overload above but reports progress to the given dialog; its raster argument
	 * goes to FindAccumulation as the direction raster.
	 */
	public static STRaster FindAccumulationRaster(STRaster ElevationRaster, STProgressDialog TheProgressDialog) throws Exception {
		STAccumulate TheProcess = new STAccumulate();

		TheProcess.SetProgressDialog(TheProgressDialog);

		STRaster TheRaster = TheProcess.FindAccumulation(ElevationRaster);

		return TheRaster;
	}
}
