/*
 * Changes a raster's orientation in one of five ways: a vertical flip, a horizontal mirror, a
 * quarter turn clockwise or counterclockwise, or a half turn. Process reads the chosen mode from
 * the Which field and sends the input layer's raster to a worker method. The settings panel, the
 * JSON and property readers and writers, and the setters all read or write that same field. Flip
 * and mirror swap samples in place for each data type, and the byte helpers also handle the mask.
 * The two quarter turns build a new raster through SetupOutput and copy each sample to its new
 * position. The static scripting functions call these workers on a throwaway instance.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;

@STScriptingClass
public class STOrientation extends STTransformRaster {

	/**
	 * The constants' names are what gets saved and restored through name() and valueOf. The
	 * display label is used by the combo box and by the default output name. So relabelling a
	 * constant is harmless, but renaming one breaks stored settings.
	 */
	public enum ORIENTATION {
		FLIP("Flipped"), MIRROR("Mirrored"), CW("CW"), CCW("CCW"), ROTATE_180("Rotated 180");
		String Name = "";

		ORIENTATION(String New) {
			Name = New;
		}

		public String toString() {
			return Name;
		}
	}

	/**
	 * This is the mode shared by the panel, the persistence methods and Process. It defaults to
	 * FLIP, and GetProperties relies on that default when it leaves the mode out.
	 */
	private ORIENTATION Which = ORIENTATION.FLIP;

	private class MySettingsPanel extends STControlPanel {
		private STComboBoxControl TheOrientationComboBox = null;
		private STInputControl TheInputBox = null;

		/**
		 * Builds the two controls and preselects the current mode, so reopening the dialog shows
		 * the last choice.
		 */
		public void SetSettingsToUI() throws Exception {
			TheInputBox = AddInputControl("Input:", 0);
			TheOrientationComboBox = AddComboBoxControl("Orientation:", STOrientation.ORIENTATION.values(), Which);
			UpdateBounds();
		}

		/**
		 * Copies the chosen input into slot 0 and the selected combo item back into Which. The
		 * combo item can be cast because the combo was filled with the enum's own values.
		 */
		public void GetSettingsFromUI() throws Exception {
			SetInput(0, TheInputBox);
			Which = (STOrientation.ORIENTATION) TheOrientationComboBox.GetSelectedItem();
		}

	}

	/**
	 * Swaps row y with row H-1-y for the top half of the rows. With a height of 5, HalfHeight is
	 * 2, so rows 0 and 4 swap, then rows 1 and 3, and the middle row 2 stays put. Whole rows are
	 * swapped, so the band order inside each pixel is unchanged.
	 */
	private void FlipBytes(byte Buffer1[][], int HeightInPixels, int SamplesPerLine) {
		int y, EndY;
		int x;
		int HalfHeight = HeightInPixels / 2;
		byte Destin = 0;

		for (y = 0; y < HalfHeight; y++) {
			EndY = HeightInPixels - y - 1;
			for (x = 0; x < SamplesPerLine; x++) {
				Destin = Buffer1[y][x];
				Buffer1[y][x] = Buffer1[EndY][x];
				Buffer1[EndY][x] = Destin;
			}
		}
	}

	/**
	 * Swaps whole pixels across the vertical centre line so that each pixel's bands stay in order.
	 * With a width of 3 and 2 samples per pixel, EndIndex starts at 4. Samples 0 and 1 swap with
	 * samples 4 and 5, and because HalfWidth is 1 the middle pixel is never touched.
	 */
	private void MirrorBytes(byte Buffer1[][], int HeightInPixels, int WidthInPixels, int SamplesPerPixel) {
		int y;
		int StartIndex;
		int EndIndex;
		int x, i;
		int SamplesPerLine = WidthInPixels * SamplesPerPixel;
		int HalfWidth = WidthInPixels / 2;
		byte Destin;

		Destin = 0;

		for (y = 0; y < HeightInPixels; y++) {
			StartIndex = 0;
			EndIndex = SamplesPerLine - SamplesPerPixel;
			for (x = 0; x < HalfWidth; x++) {
				for (i = 0; i < SamplesPerPixel; i++) {
					Destin = Buffer1[y][StartIndex + i];
					Buffer1[y][StartIndex + i] = Buffer1[y][EndIndex + i];
					Buffer1[y][EndIndex + i] = Destin;
				}

				StartIndex += SamplesPerPixel;
				EndIndex -= SamplesPerPixel;
			}
		}
	}

	/**
	 * Output pixel (y, x) takes input row x and input column W-1-y. For an input 2 rows high and 3
	 * wide, the output is 3 high and 2 wide, and output (0,0) comes from input (0,2). The
	 * top-right corner therefore moves to the top-left, which is a counterclockwise turn.
	 * TheOutput must already be sized with its width and height swapped.
	 */
	private void CCWBytes(byte[][] TheInput, byte[][] TheOutput, int InputHeightInPixels, int InputWidthInPixels, int SamplesPerPixel) {
		int x, y;
		int InputX;
		int InputY;
		int OutputWidthInPixels = InputHeightInPixels;
		int OutputHeightInPixels = InputWidthInPixels;
		int Band;

		for (y = 0; y < OutputHeightInPixels; y++) {
			for (x = 0; x < OutputWidthInPixels; x++) {
				InputY = x;
				InputX = InputWidthInPixels - y - 1;
				for (Band = 0; Band < SamplesPerPixel; Band++) {
					TheOutput[y][x * SamplesPerPixel + Band] = TheInput[InputY][InputX * SamplesPerPixel + Band];
				}
			}

		}

	}
	
	/**
	 * Output pixel (y, x) takes input row H-1-x and input column y. For an input 2 high and 3
	 * wide, output (0,0) comes from input (1,0), so the bottom-left corner moves to the top-left,
	 * which is a clockwise turn. Like CCWBytes, this reads only TheInput and writes only
	 * TheOutput.
	 */
	private void CWBytes(byte[][] TheInput, byte[][] TheOutput, int InputHeightInPixels, int InputWidthInPixels, int SamplesPerPixel) {
		int x, y;
		int InputX;
		int InputY;
		int OutputWidthInPixels = InputHeightInPixels;
		int OutputHeightInPixels = InputWidthInPixels;
		int Band;

		for (y = 0; y < OutputHeightInPixels; y++) {
			for (x = 0; x < OutputWidthInPixels; x++) {
				InputY = InputHeightInPixels - x - 1;
				InputX = y;
				for (Band = 0; Band < SamplesPerPixel; Band++) {
					TheOutput[y][x * SamplesPerPixel + Band] = TheInput[InputY][InputX * SamplesPerPixel + Band];
				}
			}

		}

	}

	/**
	 * Flips the operand's rows in place. Each data type gets its own loop over its own typed
	 * matrix, using the same row pairing as FlipBytes. Afterwards the mask, if one exists, is
	 * flipped with the byte helper.
	 */
	private void Process_Flip(STRaster Operand) throws Exception {
		int y, EndY;
		int x;
		int HeightInPixels = Operand.GetHeightInPixels();
		int SamplesPerLine = Operand.GetSamplesPerLine();
		int HalfHeight = HeightInPixels / 2;
		byte[][] Buffer1;

		switch (Operand.GetDataType()) {
		case UINT8:
			Buffer1 = Operand.GetMatrixOfBytes();
			FlipBytes(Buffer1, HeightInPixels, SamplesPerLine);
			break;

		case INT16:
		case UINT16:
			short Buffer1S[][] = Operand.GetMatrixOfShorts();
			short Destins = 0;
			for (y = 0; y < HalfHeight; y++) {
				EndY = HeightInPixels - y - 1;
				for (x = 0; x < SamplesPerLine; x++) {
					Destins = Buffer1S[y][x];
					Buffer1S[y][x] = Buffer1S[EndY][x];
					Buffer1S[EndY][x] = Destins;
				}
			}
			break;

		case INT32:
			int Buffer1I[][] = Operand.GetMatrixOfInts();
			int Destini = 0;
			for (y = 0; y < HalfHeight; y++) {
				EndY = HeightInPixels - y - 1;
				for (x = 0; x < SamplesPerLine; x++) {
					Destini = Buffer1I[y][x];
					Buffer1I[y][x] = Buffer1I[EndY][x];
					Buffer1I[EndY][x] = Destini;
				}
			}
			break;

		case FLOAT32:
			float Buffer1F[][] = Operand.GetMatrixOfFloats();
			float Destinf = 0;
			for (y = 0; y < HalfHeight; y++) {
				EndY = HeightInPixels - y - 1;
				for (x = 0; x < SamplesPerLine; x++) {
					Destinf = Buffer1F[y][x];
					Buffer1F[y][x] = Buffer1F[EndY][x];
					Buffer1F[EndY][x] = Destinf;
				}
			}
			break;

		case FLOAT64:
			double Buffer1D[][] = Operand.GetMatrixOfDoubles();
			double Destind = 0;
			for (y = 0; y < HalfHeight; y++) {
				EndY = HeightInPixels - y - 1;
				for (x = 0; x < SamplesPerLine; x++) {
					Destind = Buffer1D[y][x];
					Buffer1D[y][x] = Buffer1D[EndY][x];
					Buffer1D[EndY][x] = Destind;
				}
			}
			break;
		}

		if (Operand.HasMask())
			FlipBytes(Operand.GetMaskMatrix(), HeightInPixels, SamplesPerLine);

	}

	/**
	 * Mirrors each row in place. UINT8 uses MirrorBytes, and the other types use an index formula
	 * that finds the matching band at the mirrored column. The mask, if present, is mirrored with
	 * the byte helper.
	 */
	private void Process_Mirror(STRaster Operand) throws Exception {
		int HeightInPixels = Operand.GetHeightInPixels();
		int WidthInPixels = Operand.GetWidthInPixels();
		int SamplesPerPixel = Operand.GetNumBands();
		int SamplesPerLine = Operand.GetSamplesPerLine();
		int HalfWidth = WidthInPixels / 2;
		byte[][] Buffer1;
		int y, EndX;
		int x;

		switch (Operand.GetDataType()) {
		case UINT8:
			Buffer1 = Operand.GetMatrixOfBytes();
			MirrorBytes(Buffer1, HeightInPixels, WidthInPixels, SamplesPerPixel);
			break;

		case INT16:
		case UINT16:
			short Buffer1S[][] = Operand.GetMatrixOfShorts();
			short Destins = 0;
			for (y = 0; y < HeightInPixels; y++) {
				// The loop runs only over the samples of the left-half pixels. With an odd width,
				// the middle pixel's samples are never visited, so they stay where they are.
				for (x = 0; x < HalfWidth * SamplesPerPixel; x++) {
					// Same band of the pixel at the mirrored column
					EndX = (WidthInPixels - x / SamplesPerPixel - 1) * SamplesPerPixel + x % SamplesPerPixel;
					Destins = Buffer1S[y][x];
					Buffer1S[y][x] = Buffer1S[y][EndX];
					Buffer1S[y][EndX] = Destins;
				}
			}
			break;

		case INT32:
			int Buffer1I[][] = Operand.GetMatrixOfInts();
			int Destini = 0;
			for (y = 0; y < HeightInPixels; y++) {
				for (x = 0; x < HalfWidth * SamplesPerPixel; x++) {
					// For a width of 4 with 3 bands, x = 4 is pixel 1, band 1. That gives EndX =
					// (4-1-1)*3+1 = 7, which is pixel 2, band 1.
					EndX = (WidthInPixels - x / SamplesPerPixel - 1) * SamplesPerPixel + x % SamplesPerPixel;
					Destini = Buffer1I[y][x];
					Buffer1I[y][x] = Buffer1I[y][EndX];
					Buffer1I[y][EndX] = Destini;
				}
			}
			break;

		case FLOAT32:
			float Buffer1F[][] = Operand.GetMatrixOfFloats();
			float Destinf = 0;
			for (y = 0; y < HeightInPixels; y++) {
				for (x = 0; x < HalfWidth * SamplesPerPixel; x++) {
					EndX = (WidthInPixels - x / SamplesPerPixel - 1) * SamplesPerPixel + x % SamplesPerPixel;
					Destinf = Buffer1F[y][x];
					Buffer1F[y][x] = Buffer1F[y][EndX];
					Buffer1F[y][EndX] = Destinf;
				}
			}
			break;

		case FLOAT64:
			double Buffer1D[][] = Operand.GetMatrixOfDoubles();
			double Destind = 0;
			for (y = 0; y < HeightInPixels; y++) {
				for (x = 0; x < HalfWidth * SamplesPerPixel; x++) {
					EndX = (WidthInPixels - x / SamplesPerPixel - 1) * SamplesPerPixel + x % SamplesPerPixel;
					Destind = Buffer1D[y][x];
					Buffer1D[y][x] = Buffer1D[y][EndX];
					Buffer1D[y][EndX] = Destind;
				}
			}
			break;
		}

		if (Operand.HasMask())
			MirrorBytes(Operand.GetMaskMatrix(), HeightInPixels, WidthInPixels, SamplesPerPixel);

	}
	
	/**
	 * Builds an empty raster with the input's properties but with its width and height exchanged.
	 * The dimensions must be set before Allocate, so that the matrices the callers fill have the
	 * rotated shape.
	 */
	private STRaster SetupOutput(STRaster TheInput) throws Exception {
		STRaster TheOutput = new STRaster();
		TheOutput.CopyPropertiesButNotData(TheInput);
		TheOutput.SetHeightInPixels(TheInput.GetWidthInPixels());
		TheOutput.SetWidthInPixels(TheInput.GetHeightInPixels());
		TheOutput.Allocate();

		// Swap the bounds for a 90 or 270 degree rotation
		STBounds TheInputBounds = TheInput.GetBounds();
		double CenterRefX = TheInputBounds.GetCenterX();
		double CenterRefY = TheInputBounds.GetCenterY();
		double RefWidth = TheInputBounds.GetWidth();
		double RefHeight = TheInputBounds.GetHeight();

		// The input height becomes the horizontal extent and the input width the vertical one.
		// Each is offset by half from the input centre and then negated. For example, a centre of
		// (10,20), a width of 8 and a height of 4 give 12, 24, -4 and -8.
		STBounds TheOutputBounds = new STBounds(CenterRefX + RefHeight / 2.0, CenterRefY + RefWidth / 2.0, -RefHeight, -RefWidth);
		TheOutput.SetBounds(TheOutputBounds);

		return(TheOutput);
	}

	private STRaster Process_CW(STRaster Operand) throws Exception {
		int x, y;
		int Band;
		int InputHeightInPixels = Operand.GetHeightInPixels();
		int InputWidthInPixels = Operand.GetWidthInPixels();
		int SamplesPerPixel = Operand.GetNumBands();
		int InputSamplesPerLine = Operand.GetSamplesPerLine();
		int OutputWidthInPixels = InputHeightInPixels;
		int OutputHeightInPixels = InputWidthInPixels;
		int OutputSamplesPerLine = OutputWidthInPixels * SamplesPerPixel;
		byte[][] InputMatrix;
		byte[][] OutputMatrix;
		int InputX, InputY;

		// A new raster is needed because a quarter turn changes the shape, so the samples cannot
		// be rearranged in place. The operand's own matrices are only read.
		STRaster TheOutput = SetupOutput(Operand);

		switch (Operand.GetDataType()) {
		case UINT8:
			InputMatrix = Operand.GetMatrixOfBytes();
			OutputMatrix = TheOutput.GetMatrixOfBytes();
			CWBytes(InputMatrix, OutputMatrix, InputHeightInPixels, InputWidthInPixels, SamplesPerPixel);
			break;

		case INT16:
		case UINT16:
			short TheInputMatrixS[][] = Operand.GetMatrixOfShorts();
			short TheOutputMatrixS[][] = TheOutput.GetMatrixOfShorts();
			for (y = 0; y < OutputHeightInPixels; y++) {
				for (x = 0; x < OutputWidthInPixels; x++) {
					InputY = InputHeightInPixels - x - 1;
					InputX = y;
					for (Band = 0; Band < SamplesPerPixel; Band++) {
						TheOutputMatrixS[y][x * SamplesPerPixel + Band] = TheInputMatrixS[InputY][InputX * SamplesPerPixel + Band];
					}
				}

			}
			break;

		case INT32:
			int TheInputMatrixI[][] = Operand.GetMatrixOfInts();
			int TheOutputMatrixI[][] = TheOutput.GetMatrixOfInts();
			for (y = 0; y < OutputHeightInPixels; y++) {
				for (x = 0; x < OutputWidthInPixels; x++) {
					InputY = InputHeightInPixels - x - 1;
					InputX = y;
					for (Band = 0; Band < SamplesPerPixel; Band++) {
						TheOutputMatrixI[y][x * SamplesPerPixel + Band] = TheInputMatrixI[InputY][InputX * SamplesPerPixel + Band];
					}
				}

			}
			break;

		case FLOAT32:
			float TheInputMatrixF[][] = Operand.GetMatrixOfFloats();
			float TheOutputMatrixF[][] = TheOutput.GetMatrixOfFloats();
			for (y = 0; y < OutputHeightInPixels; y++) {
				for (x = 0; x < OutputWidthInPixels; x++) {
					InputY = InputHeightInPixels - x - 1;
					InputX = y;
					for (Band = 0; Band < SamplesPerPixel; Band++) {
						TheOutputMatrixF[y][x * SamplesPerPixel + Band] = TheInputMatrixF[InputY][InputX * SamplesPerPixel + Band];
					}
				}

			}
			break;

		case FLOAT64:
			double TheInputMatrixD[][] = Operand.GetMatrixOfDoubles();
			double TheOutputMatrixD[][] = TheOutput.GetMatrixOfDoubles();
			for (y = 0; y < OutputHeightInPixels; y++) {
				for (x = 0; x < OutputWidthInPixels; x++) {
					InputY = InputHeightInPixels - x - 1;
					InputX = y;
					for (Band = 0; Band < SamplesPerPixel; Band++) {
						TheOutputMatrixD[y][x * SamplesPerPixel + Band] = TheInputMatrixD[InputY][InputX * SamplesPerPixel + Band];
					}
				}

			}
			break;
		}

		if (Operand.HasMask()) {
			// The output has no mask of its own until SetupMask runs. It must run before
			// GetMaskMatrix can supply a target for the copy.
			TheOutput.SetupMask(0);
			CWBytes(Operand.GetMaskMatrix(), TheOutput.GetMaskMatrix(), InputHeightInPixels, InputWidthInPixels, SamplesPerPixel);
		}
		
		return(TheOutput);
	}

	private STRaster Process_CCW(STRaster Operand) throws Exception {
		int x, y;
		int Band;
		int InputHeightInPixels = Operand.GetHeightInPixels();
		int InputWidthInPixels = Operand.GetWidthInPixels();
		int SamplesPerPixel = Operand.GetNumBands();
		int InputSamplesPerLine = Operand.GetSamplesPerLine();
		int OutputWidthInPixels = InputHeightInPixels;
		int OutputHeightInPixels = InputWidthInPixels;
		int OutputSamplesPerLine = OutputWidthInPixels * SamplesPerPixel;
		byte[][] InputMatrix;
		byte[][] OutputMatrix;
		int InputX, InputY;

		// This uses the same output setup as Process_CW, so both turns share the swapped
		// dimensions and bounds. Only the index mapping below differs.
		STRaster TheOutput = SetupOutput(Operand);

		switch (Operand.GetDataType()) {
		case UINT8:
			InputMatrix = Operand.GetMatrixOfBytes();
			OutputMatrix = TheOutput.GetMatrixOfBytes();
			CCWBytes(InputMatrix, OutputMatrix, InputHeightInPixels, InputWidthInPixels, SamplesPerPixel);
			break;

		case INT16:
		case UINT16:
			short TheInputMatrixS[][] = Operand.GetMatrixOfShorts();
			short TheOutputMatrixS[][] = TheOutput.GetMatrixOfShorts();
			for (y = 0; y < OutputHeightInPixels; y++) {
				for (x = 0; x < OutputWidthInPixels; x++) {
					InputY = x;
					InputX = InputWidthInPixels - y - 1;
					for (Band = 0; Band < SamplesPerPixel; Band++) {
						TheOutputMatrixS[y][x * SamplesPerPixel + Band] = TheInputMatrixS[InputY][InputX * SamplesPerPixel + Band];
					}
				}

			}
			break;

		case INT32:
			int TheInputMatrixI[][] = Operand.GetMatrixOfInts();
			int TheOutputMatrixI[][] = TheOutput.GetMatrixOfInts();
			for (y = 0; y < OutputHeightInPixels; y++) {
				for (x = 0; x < OutputWidthInPixels; x++) {
					InputY = x;
					InputX = InputWidthInPixels - y - 1;
					for (Band = 0; Band < SamplesPerPixel; Band++) {
						TheOutputMatrixI[y][x * SamplesPerPixel + Band] = TheInputMatrixI[InputY][InputX * SamplesPerPixel + Band];
					}
				}

			}
			break;

		case FLOAT32:
			float TheInputMatrixF[][] = Operand.GetMatrixOfFloats();
			float TheOutputMatrixF[][] = TheOutput.GetMatrixOfFloats();
			for (y = 0; y < OutputHeightInPixels; y++) {
				for (x = 0; x < OutputWidthInPixels; x++) {
					InputY = x;
					InputX = InputWidthInPixels - y - 1;
					for (Band = 0; Band < SamplesPerPixel; Band++) {
						TheOutputMatrixF[y][x * SamplesPerPixel + Band] = TheInputMatrixF[InputY][InputX * SamplesPerPixel + Band];
					}
				}

			}
			break;

		case FLOAT64:
			double TheInputMatrixD[][] = Operand.GetMatrixOfDoubles();
			double TheOutputMatrixD[][] = TheOutput.GetMatrixOfDoubles();
			for (y = 0; y < OutputHeightInPixels; y++) {
				for (x = 0; x < OutputWidthInPixels; x++) {
					InputY = x;
					InputX = InputWidthInPixels - y - 1;
					for (Band = 0; Band < SamplesPerPixel; Band++) {
						TheOutputMatrixD[y][x * SamplesPerPixel + Band] = TheInputMatrixD[InputY][InputX * SamplesPerPixel + Band];
					}
				}

			}
			break;
		}

		if (Operand.HasMask()) {
			TheOutput.SetupMask(0);
			CCWBytes(Operand.GetMaskMatrix(), TheOutput.GetMaskMatrix(), InputHeightInPixels, InputWidthInPixels, SamplesPerPixel);
		}
		
		return(TheOutput);
	}

	/**
	 * Stores the mode in a child object named STOrientation, after the fields written by the
	 * parent class. ReadProperties looks for that same child name.
	 */
	public void WriteProperties(STJSONWriter TheWriter) throws Exception {
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STOrientation");
		TheWriter.Write("Which", Which);
		TheWriter.CloseObject();
	}

	/**
	 * If the child object is missing, Which keeps its current value. If the key is missing, the
	 * current constant's name is used instead. A stored string that matches no constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
		STJSONReaderNode MyNode;

		super.ReadProperties(ParentNode);
		MyNode = ParentNode.GetChildNode("STOrientation");
		if (MyNode != null) {
			Which = STOrientation.ORIENTATION.valueOf(MyNode.Get("Which", Which.name()));
		}
	}

	/**
	 * The mode is added only when it differs from the FLIP default. SetProperties then falls back
	 * to the current value of Which when the key is absent.
	 */
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);
		if (Which != ORIENTATION.FLIP) {
			TheSettings.Add(STOrientation.class, "Which", Which.name());
		}
	}

	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);
		Which = STOrientation.ORIENTATION.valueOf(TheSettings.Get(STOrientation.class, "Which", Which.name()));
	}

	public STBase.PHASE GetPhase() {
		return (STBase.PHASE.RELEASED);
	}

	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}

	public String GetMenuItemText() {
		return ("Orient...");
	}

	public int GetNumInputs() {
		return (1);
	}

	/**
	 * This declares no separate outputs; Process writes its result back into the input layer
	 * instead.
	 */
	public int GetNumOutputs() {
		return (0);
	}

	/**
	 * Returns the display label, so a half turn is named Rotated 180 rather than ROTATE_180.
	 */
	public String GetDefaultOutputName(int Index) throws Exception {
		return (Which.toString());
	}

	/**
	 * Flip, mirror and the half turn change the layer's raster object in place. The two quarter
	 * turns replace it with the new raster that the worker returns. The finally block ends the
	 * progress display whether or not a worker throws.
	 */
	public void Process() throws Exception {
		STLayerRaster TheInputLayer = (STLayerRaster) GetInput(0);
		STRaster TheInput = TheInputLayer.GetRaster();

		StartProgress("Changing the orientation", "");
		try {
			switch (Which) {
			case FLIP:
				Process_Flip(TheInput);
				TheInputLayer.SetRaster(TheInput);
				break;

			case MIRROR:
				Process_Mirror(TheInput);
				TheInputLayer.SetRaster(TheInput);
				break;

			case CW:
				TheInput = Process_CW(TheInput);
				TheInputLayer.SetRaster(TheInput);
				break;

			case CCW:
				TheInput = Process_CCW(TheInput);
				TheInputLayer.SetRaster(TheInput);
				break;

			case ROTATE_180:
				// A flip followed by a mirror gives a 180 degree rotation
				Process_Flip(TheInput);
				Process_Mirror(TheInput);
			}
		} catch (Exception e) {
			throw (e);
		} finally {
			EndProgress();
		}
	}

	public STTransform.TYPE GetTransformType() {
		return (STTransform.TYPE.GENERAL);
	}

	/**
	 * Sets the mode that the next call to Process will use. No other state changes here.
	 */
	public void SetWhich(ORIENTATION New) {
		Which = New;
	}

	public ORIENTATION GetWhich() {
		return (Which);
	}
	
	// Scripting functions
	@STScriptingFunction(ReturnName = "", Parameters = "TheInput")
	public static void Flip(STRaster TheInput) throws Exception {
		// A fresh instance is enough because Process_Flip reads no instance fields. The caller's
		// raster is changed in place and nothing is returned.
		STOrientation TheProcess = new STOrientation();
		TheProcess.Process_Flip(TheInput);
	}

	@STScriptingFunction(ReturnName = "", Parameters = "TheInput")
	public static void Mirror(STRaster TheInput) throws Exception {
		// As with Flip, the raster passed in is mirrored in place, along with its mask if it has
		// one.
		STOrientation TheProcess = new STOrientation();
		TheProcess.Process_Mirror(TheInput);
	}

	@STScriptingFunction(ReturnName = "", Parameters = "TheInput")
	public static STRaster CW(STRaster TheInput) throws Exception {
		// Returns a new rotated raster. The raster passed in is only read, so the caller must use
		// the returned value.
		STOrientation TheProcess = new STOrientation();
		return(TheProcess.Process_CW(TheInput));
	}

	@STScriptingFunction(ReturnName = "", Parameters = "TheInput")
	public static STRaster CCW(STRaster TheInput) throws Exception {
		// Same as CW but with the counterclockwise mapping: the result is a separate raster, and
		// TheInput's samples are left as they were.
		STOrientation TheProcess = new STOrientation();
		return(TheProcess.Process_CCW(TheInput));
	}

}
