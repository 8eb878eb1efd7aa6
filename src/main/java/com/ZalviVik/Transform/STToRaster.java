package com.ZalviVik.Transform;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STFiller;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STBoundsControl;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputColumnControl;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STArea;
import com.ZalviVik.Vector.STRegion;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComboBox;

@STScriptingClass

public class STToRaster extends STTransform
{
	public enum PIXEL_VALUE_SOURCE {
		PAINT("Paint"),
		COUNT("Count"),ATTRIBUTE("Attribute")
		;
		private String Name;
		public String toString() {
			return Name;
		}	// End of toString method
		PIXEL_VALUE_SOURCE(String NewName) {
			Name = NewName;
		}	// End of constructor
	}	// End of enum
	public enum ATTRIBUTE_CALC {
		MEAN("Mean/Average"),MIN("Minimum"),MAX("Maximum"),SUM("Sum"),STDDEV("Standard Deviation")
		;
		private String Name;
		public String toString() {
			return Name;
		}	// End of toString method
		ATTRIBUTE_CALC(String NewName) {
			Name = NewName;
		}	// End of constructor
	}	// End of enum
	private PIXEL_VALUE_SOURCE PixelValueSource = PIXEL_VALUE_SOURCE.PAINT;
	private int AttributeColumnIndex = -1;
	private ATTRIBUTE_CALC AttributeCalc = ATTRIBUTE_CALC.MEAN;
	private boolean Exact = false;
	private double PixelRefWidth = 1;
	private boolean HasMask = true;
	private STBounds TheBounds = null;
	private STRaster.PIXEL_TYPE PixelType = STRaster.PIXEL_TYPE.GRAY;
	private STColorRamp TheColorRamp = null;
	private Color BackgroundColor = null;	// Background color used in creating a raster image. If null, no background is filled.
	private boolean MaintainAspect = true;

	private class MySettingsPanel extends STControlPanel
	{
		private STInputControl InputControl = null;
		private STComboBoxControl PixelValueSourceControl = null;
		private STInputColumnControl AttributeColumnControl = null;
		private STComboBoxControl AttributeCalcControl = null;
		private STTextFieldControl PixelRefWidthControl = null;
		private STCheckBoxControl MaskValueControl = null;
		private STCheckBoxControl ExactControl = null;
		private STBoundsControl TheBoundsControl = null;
		private STOutputControl OutputControl = null;

		/**
		 * Changing the source also changes PixelType: RGB for painting and GRAY otherwise. The
		 * column and statistic controls are enabled only for ATTRIBUTE.
		 */
		private void PixelSourceChanged() {	// Begin PixelSourceChanged method
			PIXEL_VALUE_SOURCE Temp = PIXEL_VALUE_SOURCE.class.cast(PixelValueSourceControl.GetSelectedItem());
			switch (Temp) {
				case PAINT:
					PixelType = STRaster.PIXEL_TYPE.RGB;
					AttributeColumnControl.setEnabled(false);
					AttributeCalcControl.setEnabled(false);
					break;
				case COUNT:
					PixelType = STRaster.PIXEL_TYPE.GRAY;
					AttributeColumnControl.setEnabled(false);
					AttributeCalcControl.setEnabled(false);
					break;
				case ATTRIBUTE:
					PixelType = STRaster.PIXEL_TYPE.GRAY;
					AttributeColumnControl.setEnabled(true);
					AttributeCalcControl.setEnabled(true);
					break;
			}	// End of switch
		}	// End of PixelSourceChanged method

		/**
		 * For point layers the bounds grow by half a pixel on each side so edge points fall
		 * inside. Example: width 2 adds 1 to the left and top and 2 to the overall width and
		 * height. Height is negative, so it is reduced.
		 */
		private void SetupFromLayerSelection(Object TheSelection) throws Exception {	// Begin SetupFromLayerSelection method
			if (TheSelection instanceof STLayerRaster) {	// Begin if this is a raster layer
				STLayerRaster TheLayer = (STLayerRaster) TheSelection;
				STRaster TheRaster = TheLayer.GetRasterInfo();
				if (TheRaster != null) {
					PixelRefWidthControl.SetDouble(TheRaster.GetPixelRefWidth());
				}	// End of if we can get a raster
				TheBoundsControl.SetToChanged();
			} else if (TheSelection instanceof STLayerPoint) {
				STLayerPoint TheLayer = (STLayerPoint) TheSelection;
				double PixelRefHalfWidth = PixelRefWidthControl.GetDouble()/2;
				STBounds TheBounds = (STBounds) TheLayer.GetBounds().clone();
				TheBounds.SetXMin(TheBounds.GetXMin() - PixelRefHalfWidth);
				TheBounds.SetYMax(TheBounds.GetYMax() + PixelRefHalfWidth);
				TheBounds.SetWidth(TheBounds.GetWidth() + PixelRefHalfWidth*2);
				TheBounds.SetHeight(TheBounds.GetHeight() - PixelRefHalfWidth*2);
				TheBoundsControl.SetRefBounds(TheBounds);
			} else {
				TheBoundsControl.SetToChanged();
			}	// End of if this is a raster layer
		}	// End of SetupFromLayerSelection method

		public void SetSettingsToUI() throws Exception {	// Begin SetSettingsToUI method
			InputControl = AddInputControl("Input:",0);
			PixelValueSourceControl = AddComboBoxControl("Pixel Source:",PIXEL_VALUE_SOURCE.values(),PixelValueSource);
			PixelValueSourceControl.AddActionListener(new STActionListener() {
				public void ActionPerformed(ActionEvent evt) {
					PixelSourceChanged();
				}	// End of ActionPerformed event handler
			});	// End of add ActionListener call
			MaskValueControl = AddCheckBoxControl("Has Mask",HasMask);
			ExactControl = AddCheckBoxControl("Exact",Exact);
			AttributeColumnControl = AddInputColumnControl(InputControl,"Attribute:",AttributeColumnIndex);
			AttributeCalcControl = AddComboBoxControl("Statistic:",ATTRIBUTE_CALC.values(),AttributeCalc);
			PixelRefWidthControl = AddTextFieldControl("Pixel Reference Width:",PixelRefWidth);
			TheBoundsControl = AddBoundsControl("Bounds:",TheBounds, true, true, false);
			JComboBox SetToComboBox = TheBoundsControl.GetSetToComboBox();
			SetToComboBox.addActionListener(new STActionListener() {
				public void ActionPerformed(ActionEvent evt) throws Exception {
					SetupFromLayerSelection(TheBoundsControl.GetSelectedItem());
				}	// End of ActionPerformed method
			});	// End of addActionListener call
			// The combo box itself is passed, not its selected item, so at setup this always takes
			// the final else branch.
			SetupFromLayerSelection(SetToComboBox);
			OutputControl = AddOutputControl("Output:",0);
			// This runs after all controls exist, because PixelSourceChanged enables and disables
			// the column and statistic controls.
			PixelSourceChanged();
			UpdateBounds();
		}	// End of SetSettingsToUI method
		public void GetSettingsFromUI() throws Exception {	// Begin GetSettingsFromUI method
			SetInput(0,InputControl);
			PixelValueSource = PIXEL_VALUE_SOURCE.class.cast(PixelValueSourceControl.GetSelectedItem());
			HasMask = MaskValueControl.GetSelected();
			Exact = ExactControl.GetSelected();
			AttributeColumnIndex = AttributeColumnControl.GetSelectedIndex();
			AttributeCalc = ATTRIBUTE_CALC.class.cast(AttributeCalcControl.GetSelectedItem());
			PixelRefWidth = PixelRefWidthControl.GetDouble();
			TheBounds = TheBoundsControl.GetRefBounds();
			SetOutput(0,OutputControl);
		}	// End of GetSettingsFromUI method
	}	// End of MySettingsPanel class

	private STRaster SetupRaster(STRaster TheRaster,STRaster.PIXEL_TYPE PixelType,STRaster.DATA_TYPE TheDataType,STBounds TheRefBounds) throws Exception {	// Begin SetupRaster method
		if (TheRaster == null) {	// Begin if a raster was not provided as input
			if (TheRefBounds == null) {	// Begin if a bounds was not provided
				throw new Exception("Sorry, a bounds must be provided if a raster is not");
			}	// End of if a bounds was not provided
			// Example: a bounds 100 units wide with PixelRefWidth 2 gives 50 columns.
			// PixelRefWidth must be non-zero or the division yields infinity or NaN.
			int WidthInPixels = STBase.Round(TheRefBounds.GetWidth()/PixelRefWidth);
			// Reference heights in this bounds are negative (SetYMax plus a negative height
			// elsewhere), so the sign is flipped to get a positive row count. Example: height -100
			// with PixelRefWidth 2 gives 50 rows.
			int HeightInPixels = - STBase.Round(TheRefBounds.GetHeight()/PixelRefWidth);
			// -1 means no mask is set up; NewRaster only calls SetupMask when the value is zero or
			// more.
			int MaskValue = -1;
			if (HasMask) {	// Begin if we should have a mask
				MaskValue = 0;
			}	// End of if we should have a mask
			TheRaster = NewRaster(PixelType,null, TheDataType,TheRefBounds,WidthInPixels,HeightInPixels,MaskValue,null);
		} else {	// Begin if a raster was provided as input
			if (TheRaster.GetBounds() == null && TheRefBounds != null) {	// Begin if we need to set the bounds
				TheRaster.SetBounds((STBounds) TheRefBounds.clone());
			}	// End of if we need to set the bounds
			TheRaster = GetMatchingInputRaster(TheRaster,TheDataType,true);
		}	// End of if a raster was not provided as input
		if (TheRaster.GetAllocated() == false) {
			TheRaster.Allocate();
		}
		return TheRaster;
	}	// End of SetupRaster method

	static private STRaster NewRaster(STRaster.PIXEL_TYPE PixelType, STColorRamp TheColorRamp, STRaster.DATA_TYPE TheDataType, STBounds TheRefBounds, int WidthInPixels, int HeightInPixels, int MaskValue, STRaster TheRaster) throws Exception {	// Begin NewRaster method
		// When either dimension is zero or negative nothing is created and the passed raster
		// (possibly null) is returned unchanged, so callers must handle a null result.
		if (WidthInPixels > 0 && HeightInPixels > 0) {	// Begin if the dimensions are valid
			if (TheRaster == null) {
				TheRaster = new STRaster();
			}
			STBounds TheBounds = null;
			if (TheRefBounds != null) {
				TheBounds = (STBounds) TheRefBounds.clone();
			}
			TheRaster.SetBounds(TheBounds);
			TheRaster.SetWidthInPixels(WidthInPixels);
			TheRaster.SetHeightInPixels(HeightInPixels);
			TheRaster.SetDataType(TheDataType);
			TheRaster.SetPixelType(PixelType);
			TheRaster.Allocate();
			if (MaskValue >= 0) {	// Begin if we should setup the mask
				TheRaster.SetupMask(MaskValue);
			}	// End of if we should setup the mask
			if (PixelType == STRaster.PIXEL_TYPE.PALETTE) {	// Begin if we need to setup a palette
				if (TheColorRamp == null) {
					throw new Exception("Sorry, a color map is required for rendering to palette rasters");
				}
				// The palette is always built with 256 entries spanning 0 to 256 of the ramp, so
				// this path assumes 8-bit pixel indices.
				byte[][] ThePaletteData = TheColorRamp.GetBytePalette(0,256,256);
				TheRaster.SetPalette(new STPalette(ThePaletteData));
			}	// End of if we need to setup a palette
		}	// End of if the dimensions are valid
		return TheRaster;
	}	// End of NewRaster method

	/**
	 * Returns a byte matrix indexed [row][column] where non-zero means the region covers the
	 * pixel. A new raster and view are built for every call, so cost grows with features times
	 * pixels.
	 */
	public byte[][] GetFeatureMatrix(STBounds TheRefBounds, int WidthInPixels, int HeightInPixels, STRegion TheRegion) throws Exception {	// Begin GetFeatureMatrix method
		// Passing -1 as the mask value leaves this scratch raster without a mask; only its byte
		// values are read back.
		STRaster TheFeatureRaster = NewRaster(STRaster.PIXEL_TYPE.GRAY,null, STRaster.DATA_TYPE.UINT8,TheRefBounds,WidthInPixels,HeightInPixels,-1,null);
		STView TheMaskView = NewView(TheFeatureRaster, null, null,MaintainAspect, false);
		// The raster is cleared to 0 before painting so that any non-zero byte afterwards marks a
		// pixel covered by the region.
		STFiller.Fill(TheFeatureRaster, 0);
		// Locking the color to white makes every painted pixel non-zero regardless of the region's
		// style, which is what the callers test for.
		TheMaskView.LockColor(new Color(255,255,255));
		TheMaskView.FillRefArea(TheRegion);
		TheMaskView.UnlockColor();
		BufferedImage TheImage2 = TheMaskView.GetImage();
		TheFeatureRaster.TakeRenderedImage(TheImage2);
		byte[][] TheFeatureMatrix = TheFeatureRaster.GetMatrixOfBytes();
		return TheFeatureMatrix;
	}	// End of GetFeatureMatrix method

	/**
	 * Paints the item onto an RGB or GRAY UINT8 raster using its own style, then optionally paints
	 * it again in white to build the mask.
	 */
	private STRaster Process_ToRasterDrawing(STItem TheInput,STBounds TheRefBounds,STRaster TheRaster) throws Exception {	// Begin Process_ToRasterDrawing method
		StartProgress("Converting the Layer to a Raster","Converting the Layer to a Raster");
		if (PixelType != STRaster.PIXEL_TYPE.RGB && PixelType != STRaster.PIXEL_TYPE.GRAY) {	// Begin if this is not a valid pixel type
			throw new Exception("Sorry, the pixel type for drawing must be RGB or GRAY");
		}	// End of if this is not a valid pixel type
		// With no usable target bounds the item's own bounds replace the caller's bounds, so a
		// supplied TheRefBounds is ignored in that case.
		if (TheRaster == null || TheRaster.GetBounds() == null) {
			TheRefBounds = TheInput.GetBounds();
		}
		TheRaster = SetupRaster(TheRaster,PixelType, STRaster.DATA_TYPE.UINT8,TheRefBounds);
		try {	// Begin try block to end progress
			STStyle TheStyle = TheInput.GetStyle();
			if (TheRaster != null) {	// Begin if we have a raster to paint on
				STView TheView = NewView(TheRaster, TheStyle,BackgroundColor, MaintainAspect, false);
				if (TheView != null) {	// Begin if we were able to get a view to paint on
					TheInput.Paint(TheView);
					BufferedImage TheImage = TheView.GetImage();
					TheRaster.TakeRenderedImage(TheImage);
					if (HasMask) {
					}	// End of if mask exists
					if (HasMask) {	// Begin if we need to update the mask of the mask raster
						// The mask raster copies the painted raster's bounds and size so its byte
						// matrix lines up pixel for pixel with the target.
						STRaster TheMaskRaster = NewRaster(STRaster.PIXEL_TYPE.GRAY,null, STRaster.DATA_TYPE.UINT8,TheRaster.GetBounds(),TheRaster.GetWidthInPixels(),TheRaster.GetHeightInPixels(),-1,null);
						if (TheMaskRaster != null) {
							STView TheMaskView = NewView(TheMaskRaster, null, null,MaintainAspect, false);
							STFiller.Fill(TheMaskRaster, 0);
							TheMaskView.LockColor(new Color(255,255,255));
							// The same item is painted a second time with the color locked to
							// white so every covered pixel becomes non-zero in the mask.
							TheInput.Paint(TheMaskView);
							TheMaskView.UnlockColor();
							BufferedImage TheImage2 = TheMaskView.GetImage();
							TheMaskRaster.TakeRenderedImage(TheImage2);
							// The mask is replaced wholesale here, overriding any mask set up when
							// the raster was created.
							TheRaster.SetMaskMatrix(TheMaskRaster.GetMatrixOfBytes());
						}	// End of if we were able to get a raster for painting the mask
					}	// End of if we need to update the mask of the mask raster
				}	// End of if we were able to get a view to paint on
			}	// End of if we have a raster to paint on
		} catch (Exception e) {	// Begin catch exception
			throw e;
		} finally {	// Begin finally block
			// EndProgress runs on both success and failure so StartProgress is always balanced.
			EndProgress();
		}	// End of finally block
		return TheRaster;
	}	// End of Process_ToRasterDrawing method

	/**
	 * Counts points per pixel; the raster must already be INT32 and allocated by the caller.
	 * Points that fall outside the grid after rounding are skipped.
	 */
	private STRaster CountToRaster(STLayerPoint TheLayerPoint,STBounds TheRefBounds,STRaster TheRaster) throws Exception {	// Begin CountToRaster method
		StartProgress("Converting to raster","Converting to raster");
		try {	// Begin try block to end progress
			if (TheLayerPoint.GetTable() != null) {
				if (TheRaster != null) {
					int PixelX = 0;
					int PixelY = 0;
					int WidthInPixels = TheRaster.GetWidthInPixels();
					int HeightInPixels= TheRaster.GetHeightInPixels();
					int NumPoints = TheLayerPoint.GetNumFeatures();
					double[] XArray = TheLayerPoint.GetXs();
					double[] YArray = TheLayerPoint.GetYs();
					int[][] ValueMatrix = TheRaster.GetMatrixOfInts();
					byte[][] MaskMatrix = TheRaster.GetMaskMatrix();
					for (int i=0;i<NumPoints;i++) {	// Begin loop through points
						// Reference coordinates round to the nearest pixel index, so a point
						// exactly midway goes wherever STBase.Round sends halves.
						PixelX = STBase.Round(TheRaster.GetPixelXFromRefX(XArray[i]));
						PixelY = STBase.Round(TheRaster.GetPixelYFromRefY(YArray[i]));
						if (PixelX >= 0 && PixelX < WidthInPixels && PixelY >= 0 && PixelY < HeightInPixels) {	// Begin if this is a valid pixel
							ValueMatrix[PixelY][PixelX]++;
							if (MaskMatrix != null) {
								// A mask byte of -1 marks the pixel as holding data; 0 means no
								// value.
								MaskMatrix[PixelY][PixelX] = -1;
							}
						}	// End of if this is a valid pixel
					}	// End of loop through points
				}
			}	// End of if we were able to get the table
		} catch (Exception e) {
			throw e;
		} finally {
			EndProgress();
		}
		return TheRaster;
	}	// End of CountToRaster method

	/**
	 * Counts how many feature regions cover each pixel. Each feature is rasterized separately, so
	 * a pixel inside three overlapping areas ends with a count of 3.
	 */
	private STRaster CountToRaster(STLayerVectors TheLayer,STBounds TheRefBounds,STRaster TheRaster) throws Exception {	// Begin CountToRaster method with LayerLines/Areas/Vectors
		StartProgress("Converting to raster","Converting to raster");
		try {	// Begin try block to end progress
			if (TheRaster != null) {	// Begin if we were able to get or create a raster
				int[][] TheValueMatrix = TheRaster.GetMatrixOfInts();
				byte[][] TheMaskMatrix = TheRaster.GetMaskMatrix();
				int NumFeatures = TheLayer.GetNumFeatures();
				int WidthInPixels = TheRaster.GetWidthInPixels();
				int HeightInPixels = TheRaster.GetHeightInPixels();
				for (int i=0;i<NumFeatures;i++) {	// Begin loop through features
					UpdateProgress("Converting " + (i+1) + " of " + NumFeatures + " features", 0,NumFeatures,i);
					STRegion TheRegion = TheLayer.GetRegion(i);
					// The feature matrix is built from TheRefBounds rather than the raster's own
					// bounds, so both must describe the same extent for pixels to line up.
					byte[][] TheFeatureMatrix = GetFeatureMatrix(TheRefBounds, WidthInPixels, HeightInPixels, TheRegion);
					for (int y = 0;y < HeightInPixels;y++) {	// Begin loop through y
						for (int x = 0;x < WidthInPixels;x++) {	// Begin loop through x
							if (TheFeatureMatrix[y][x] != 0) {	// Begin if the pixel is inside the feature
								// This assumes the raster has a mask; with HasMask off and no mask
								// on an input raster, the mask matrix may be null here.
								TheMaskMatrix[y][x] = -1;
								TheValueMatrix[y][x]++;
							}	// End of if the pixel is inside the feature
						}	// End of loop through x
					}	// End of loop through y
				}	// End of loop through features
			}	// End of if we were able to get or create a raster
		} catch (Exception e) {	// Begin catch exception
			throw e;
		} finally {	// Begin finally block
			EndProgress();
		}	// End of finally block
		return TheRaster;
	}	// End of CountToRaster method with LayerLines/Areas/Vectors

	/**
	 * Sets up an INT32 GRAY raster and then dispatches on the layer type. Points are checked
	 * before vectors; any other item type throws.
	 */
	private STRaster CountToRaster(STItem TheItem,STBounds TheRefBounds, STRaster TheRaster) throws Exception {	// Begin CountToRaster method
		TheRaster = SetupRaster(TheRaster,STRaster.PIXEL_TYPE.GRAY, STRaster.DATA_TYPE.INT32,TheRefBounds);
		if (TheItem instanceof STLayerPoint) {	// Begin if the input layer is a LayerPoint
			STLayerPoint TheLayer = (STLayerPoint) TheItem;
			TheRaster = CountToRaster(TheLayer,TheRefBounds,TheRaster);
		} else if (TheItem instanceof STLayerVectors) {	// Begin if this is a STLayerVectors
			STLayerVectors TheLayer = (STLayerVectors) TheItem;
			TheRaster = CountToRaster(TheLayer,TheRefBounds,TheRaster);
		} else {	// Begin if the layer is not a supported type
			throw new Exception("Sorry, the item type is not supported");
		}	// End of if the input layer is a LayerPoint
		return TheRaster;
	}	// End of CountToRaster method

	/**
	 * Builds a FLOAT64 raster from a point attribute using the chosen statistic. Points outside
	 * the grid are ignored, and pixels with no point keep mask 0.
	 */
	private STRaster ToRasterFromAttribute(STLayerPoint TheLayerPoint,STBounds TheRefBounds,STRaster TheRaster) throws Exception {	// Begin ToRasterFromAttribute method with LayerPoint
		StartProgress("Converting to raster","Converting to raster");
		try {	// Begin try block to end progress
			if (TheLayerPoint.GetTable() != null) {
				STTable TheTable = TheLayerPoint.GetTable();
				if (TheRaster != null) {
					double AttributeValue = 0.0;
					int PixelX = 0;
					int PixelY = 0;
					try {
						int NumPoints = TheLayerPoint.GetNumFeatures();
						STColumn AttributeColumn = TheTable.GetColumn(AttributeColumnIndex);
						AttributeColumn.GetType();
						// The raster is set up again as FLOAT64 here even when the caller already
						// did so; SetupRaster reuses or converts a supplied raster.
						TheRaster = SetupRaster(TheRaster,STRaster.PIXEL_TYPE.GRAY, STRaster.DATA_TYPE.FLOAT64,TheRefBounds);
						double[] XArray = TheLayerPoint.GetXs();
						double[] YArray = TheLayerPoint.GetYs();
						double[] AttributeArray = AttributeColumn.GetDoubleArray();
						double[][] ValueMatrix = TheRaster.GetMatrixOfDoubles();
						byte[][] MaskMatrix = TheRaster.GetMaskMatrix();
						int WidthInPixels = TheRaster.GetWidthInPixels();
						int HeightInPixels= TheRaster.GetHeightInPixels();
						switch (AttributeCalc) {	// Begin switch to determine how to do the calculation
							// MEAN and STDDEV share the first pass, which sums the values and
							// counts per pixel and then divides to get the mean.
							case MEAN:	// Begin mean of number case (STDDEV case uses this algorithm too)
							case STDDEV:	// Begin standard deviation case
								// These scratch matrices are sized [rows][columns] to match the
								// raster's indexing.
								int[][] CountMatrix = new int[HeightInPixels][WidthInPixels];
								double[][] MeanMatrix = new double[HeightInPixels][WidthInPixels];
								for (int i=0;i<NumPoints;i++) {	// Begin loop through points
									PixelX = STBase.Round(TheRaster.GetPixelXFromRefX(XArray[i]));
									PixelY = STBase.Round(TheRaster.GetPixelYFromRefY(YArray[i]));
									if (PixelX >= 0 && PixelX < WidthInPixels && PixelY >= 0 && PixelY < HeightInPixels) {	// Begin if this is a valid pixel
										MeanMatrix[PixelY][PixelX] += AttributeArray[i];
										CountMatrix[PixelY][PixelX]++;
									}	// End of if this is a valid pixel
								}	// End of loop through points
								for (int y=0;y < HeightInPixels;y++) {	// Begin finish/divide loop through y
									for (int x=0;x < WidthInPixels;x++) {	// Begin loop through x
										if (CountMatrix[y][x] > 0) {	// Begin if we are to divide
											// Only pixels that received at least one point are
											// unmasked, so empty pixels never divide by zero.
											if (MaskMatrix != null) {
												MaskMatrix[y][x] = -1;
											}
											MeanMatrix[y][x] /= CountMatrix[y][x];
										}	// End of if we are to divide
									}	// End of loop through x
								}	// End of finish/divide loop through y
								if (AttributeCalc == ATTRIBUTE_CALC.MEAN) {	// Begin if the value should be the mean value
									for (int y=0;y < HeightInPixels;y++) {	// Begin transfer/loop through y
										for (int x=0;x < WidthInPixels;x++) {	// Begin loop through x
											ValueMatrix[y][x] = MeanMatrix[y][x];
										}	// End of loop through x
									}	// End of transfer/loop through y
								} else {	// Begin if we need to do the STDDEV calc
									// The second pass sums the squared deviations from each
									// pixel's mean, then divides by the count and takes the square
									// root to give the population standard deviation. Example:
									// values 2 and 4 have mean 3, so sqrt((1 + 1) / 2) = 1.
									for (int i=0;i<NumPoints;i++) {	// Begin second loop through points
										PixelX = STBase.Round(TheRaster.GetPixelXFromRefX(XArray[i]));
										PixelY = STBase.Round(TheRaster.GetPixelYFromRefY(YArray[i]));
										if (PixelX >= 0 && PixelX < WidthInPixels && PixelY >= 0 && PixelY < HeightInPixels) {	// Begin if this is a valid pixel
											AttributeValue = Math.pow((AttributeArray[i] - MeanMatrix[PixelY][PixelX]),2.0);
											ValueMatrix[PixelY][PixelX] += AttributeValue;
										}	// End of if this is a valid pixel
									}	// End of second loop through points
									for (int y=0;y < HeightInPixels;y++) {	// Begin finish/divide loop through y
										for (int x=0;x < WidthInPixels;x++) {	// Begin loop through x
											if (CountMatrix[y][x] > 0) {	// Begin if we are to divide
												ValueMatrix[y][x] = Math.sqrt(ValueMatrix[y][x] / CountMatrix[y][x]);
											}	// End of if we are to divide
										}	// End of loop through x
									}	// End of finish/divide loop through y
								}	// End of if we need to do the STDDEV calc
								break;
							case MIN:	// Begin minimum case
							case MAX:	// Begin maximum case
								if (MaskMatrix == null) {	// Begin if the raster has no mask
									// A scratch mask marks the pixels that already hold a value.
									MaskMatrix = new byte[HeightInPixels][WidthInPixels];
								}	// End of if the raster has no mask
								for (int i=0;i<NumPoints;i++) {	// Begin loop through points
									PixelX = STBase.Round(TheRaster.GetPixelXFromRefX(XArray[i]));
									PixelY = STBase.Round(TheRaster.GetPixelYFromRefY(YArray[i]));
									AttributeValue = AttributeArray[i];
									if (PixelX >= 0 && PixelX < WidthInPixels && PixelY >= 0 && PixelY < HeightInPixels) {	// Begin if this is a valid pixel
										if (AttributeCalc == ATTRIBUTE_CALC.MIN) {	// Begin if this is the minimum calculation
											// A mask byte of 0 marks the first point to reach the
											// pixel, so its value is taken outright whatever the
											// old matrix value was. This relies on a fresh mask of
											// 0s.
											if (MaskMatrix[PixelY][PixelX] == 0 || AttributeValue < ValueMatrix[PixelY][PixelX]) {	// Begin if this is the first value or a smaller value
												MaskMatrix[PixelY][PixelX] = -1;
												ValueMatrix[PixelY][PixelX] = AttributeValue;
											}	// End of if this is the first value or a smaller value
										} else {	// Begin if we need to do the maximum value
											if (MaskMatrix[PixelY][PixelX] == 0 || AttributeValue > ValueMatrix[PixelY][PixelX]) {	// Begin if this is the first value or a larger value
												MaskMatrix[PixelY][PixelX] = -1;
												ValueMatrix[PixelY][PixelX] = AttributeArray[i];
											}	// End of if this is the first value or a larger value
										}	// End of if this is the minimum calculation
									}	// End of if this is a valid pixel
								}	// End of loop through points
								break;
							case SUM:	// Begin sum case
								for (int i=0;i<NumPoints;i++) {	// Begin loop through points
									PixelX = STBase.Round(TheRaster.GetPixelXFromRefX(XArray[i]));
									PixelY = STBase.Round(TheRaster.GetPixelYFromRefY(YArray[i]));
									if (PixelX >= 0 && PixelX < WidthInPixels && PixelY >= 0 && PixelY < HeightInPixels) {	// Begin if this is a valid pixel
										ValueMatrix[PixelY][PixelX] += AttributeArray[i];
										if (MaskMatrix != null) {
											MaskMatrix[PixelY][PixelX] = -1;
										}
									}	// End of if this is a valid pixel
								}	// End of loop through points
								break;
						}	// End of switch
					} catch (Exception e) {	// Being catch exception
						throw e;
					}
					TheRaster.RasterChanged();
				}	// End of if we should create a STRaster
			}	// End of if we were able to get a table
		} catch (Exception e) {	// Begin catch exception
			throw e;
		} finally {	// Begin finally block
			EndProgress();
		}	// End of finally block
		return TheRaster;
	}	// End of ToRasterFromAttribute method with LayerPoint

	/**
	 * Builds a FLOAT64 raster from a vector attribute by rasterizing every feature. AttributeArray
	 * is indexed by feature number, so the column must have one row per feature.
	 */
	private STRaster ToRasterFromAttribute(STLayerVectors TheInput,STBounds TheRefBounds,STRaster TheRaster) throws Exception {	// Begin ToRasterFromAttribute method with LayerVector/LayerArea/LayerLines
		StartProgress("Converting to raster","Converting to raster");
		try {	// Begin try block to end progress
			STTable TheTable = TheInput.GetTable();
			if (TheRaster != null) {	// Begin if we were able to get or create a raster
				TheRaster = SetupRaster(TheRaster,STRaster.PIXEL_TYPE.GRAY, STRaster.DATA_TYPE.FLOAT64,TheRefBounds);
				// The mask is reset to 0 so the first feature to touch a pixel can be told apart
				// from later ones.
				TheRaster.SetupMask(0);
				STColumn AttributeColumn = TheTable.GetColumn(AttributeColumnIndex);
				double[] AttributeArray = AttributeColumn.GetDoubleArray();
				double[][] TheValueMatrix = TheRaster.GetMatrixOfDoubles();
				byte[][] TheMaskMatrix = TheRaster.GetMaskMatrix();
				int WidthInPixels = TheRaster.GetWidthInPixels();
				int HeightInPixels = TheRaster.GetHeightInPixels();
				int[][] TheCountMatrix = new int[HeightInPixels][WidthInPixels];
				int NumFeatures = TheInput.GetNumFeatures();
				for (int i=0;i<NumFeatures;i++) {	// Begin loop through features
					UpdateProgress("Converting " + (i+1) + " of " + NumFeatures + " features", 0,NumFeatures,i);
					STRegion TheRegion = TheInput.GetRegion(i);
					byte[][] TheFeatureMatrix = GetFeatureMatrix(TheRefBounds, WidthInPixels, HeightInPixels, TheRegion);
					double AttributeValue = AttributeArray[i];
					for (int y = 0;y < HeightInPixels;y++) {	// Begin loop through y
						for (int x = 0;x < WidthInPixels;x++) {	// Begin loop through x
							if (TheFeatureMatrix[y][x] != 0) {	// Begin if the pixel is inside the feature
								// On the first hit the value is taken directly with a count of 1.
								// Later hits are combined according to AttributeCalc.
								if (TheMaskMatrix[y][x] == 0) {	// Begin if a value has not been set
									TheMaskMatrix[y][x] = -1;
									TheValueMatrix[y][x] = AttributeValue;
									TheCountMatrix[y][x] = 1;
								} else {	// Begin if a value has been set
									switch (AttributeCalc) {	// Begin switch to determine how to do assign value to the current pixel
										case MEAN:  // No break
										case SUM:   // No break
										case STDDEV:        // Begin sum (STDDEV case uses this too)
											TheValueMatrix[y][x] += AttributeValue;
											TheCountMatrix[y][x]++;
											break;
										case MIN:   // Begin minimum case
											if (AttributeValue < TheValueMatrix[y][x]) {	// Begin if we should update the value
												TheValueMatrix[y][x] = AttributeValue;
											}	// End of if we should update the value
											break;
										case MAX:   // Begin maximum case
											if (AttributeValue > TheValueMatrix[y][x]) {	// Begin if we should update the value
												TheValueMatrix[y][x] = AttributeValue;
											}	// End of if we should update the value
											break;
									}   // End of switch to determine how to do assign value to the current pixel
								}   // End of if a value has been set
							}	// End of if the pixel is inside the feature
						}	// End of loop through x
					}	// End of loop through y
				}	// End of loop through features
				// SUM, MIN and MAX are already final; only MEAN and STDDEV need dividing by the
				// count.
				switch (AttributeCalc) {	// Begin switch on type of calc to finish the calc
					case MEAN:      // No break
					case STDDEV:    // Begin divide pixel value by count to finish calc (STDDEV case uses this too)
						for (int y = 0;y < HeightInPixels;y++) {	// Begin loop through y
							for (int x = 0;x < WidthInPixels;x++) {	// Begin loop through x
								if (TheCountMatrix[y][x] > 0) {	// Begin if we should divide to get the average
									TheValueMatrix[y][x] /= TheCountMatrix[y][x];
								}	// End of if we should divide to get the average
							}	// End of loop through x
						}	// End of loop through y
						break;
					default:
						break;
				}	// End of switch on type of calc to finish the calc

				// STDDEV rasterizes every feature a second time, summing the squared deviations
				// from the per-pixel mean, then divides by the count and takes the square root to
				// give the standard deviation. Example: values 2 and 6 give mean 4, so
				// sqrt((4 + 4) / 2) = 2.
				if (AttributeCalc == ATTRIBUTE_CALC.STDDEV) {	// Being if we need to get the STDDEV
					double[][] TheMeanMatrix = TheValueMatrix;
					// A fresh matrix is needed because the means must stay readable while the
					// deviations are summed. It is pushed back with SetMatrixOfDoubles.
					TheValueMatrix = new double[HeightInPixels][WidthInPixels];
					for (int i=0;i<NumFeatures;i++) {	// Begin loop through features
						UpdateProgress("Converting " + (i+1) + " of " + NumFeatures + " features", 0,NumFeatures,i);
						STRegion TheRegion = TheInput.GetRegion(i);
						byte[][] TheFeatureMatrix = GetFeatureMatrix(TheRefBounds, WidthInPixels, HeightInPixels, TheRegion);
						double AttributeValue = AttributeArray[i];
						for (int y = 0;y < HeightInPixels;y++) {	// Begin loop through y
							for (int x = 0;x < WidthInPixels;x++) {	// Begin loop through x
								if (TheFeatureMatrix[y][x] != 0) {	// Begin if the pixel is inside the feature
									TheValueMatrix[y][x] += Math.pow(AttributeValue - TheMeanMatrix[y][x],2.0);
								}	// End of if the pixel is inside the feature
							}	// End of loop through x
						}	// End of loop through y
					}	// End of loop through features
					for (int y=0;y < HeightInPixels;y++) {	// Begin finish/divide loop through y
						for (int x=0;x < WidthInPixels;x++) {	// Begin loop through x
							if (TheCountMatrix[y][x] != 0) {	// Begin if we are to divide
								TheValueMatrix[y][x] = Math.sqrt(TheValueMatrix[y][x] / TheCountMatrix[y][x]);
							}	// End of if we are to divide
						}	// End of loop through x
					}	// End of finish/divide loop through y
					TheRaster.SetMatrixOfDoubles(TheValueMatrix);
				}	// End of if we need to get the STDDEV
				TheRaster.RasterChanged();
			}	// End of if we were able to get or create a raster
		} catch (Exception e) {	// Being catch exception
			throw e;
		} finally {	// Begin finally block
			EndProgress();
		}	// End of finally block
		return TheRaster;
	}	// End of ToRasterFromAttribute method with LayerVector/LayerArea/LayerLines

	/**
	 * Fills each pixel with the index of the feature containing that pixel's reference point, or
	 * -1 when none contains it. One point test runs per pixel, and the template raster's matrix is
	 * replaced.
	 */
	private STRaster SetupFeatureIndexGrid(STLayerVectors TheInput, STRaster TemplateRaster) throws Exception {	// Begin SetupFeatureIndexGrid
		int WidthInPixels = TemplateRaster.GetWidthInPixels();
		int HeightInPixels = TemplateRaster.GetHeightInPixels();
		int[][] FeatureIndexGrid = new int[HeightInPixels][WidthInPixels];
		for (int y = 0;y < HeightInPixels;y++) {	// Begin loop through y
			UpdateProgress("Converting " + (y+1) + " of " + HeightInPixels + " raster rows",0,HeightInPixels,y);
			double RefY = TemplateRaster.GetRefYFromPixelY(y);
			for (int x = 0;x < WidthInPixels;x++) {	// Begin loop through x
				double RefX = TemplateRaster.GetRefXFromPixelX(x);
				int FeatureIndex = TheInput.InFeature(null,RefX,RefY,0);
				FeatureIndexGrid[y][x] = FeatureIndex;
			}	// End of loop through x
		}	// End of loop through y
		TemplateRaster.SetMatrixOfInts(FeatureIndexGrid);
		return TemplateRaster;
	}	// End of SetupFeatureIndexGrid method

	/**
	 * Creates an INT32 raster with the template's size and bounds but none of its data, holding
	 * the feature index for each pixel.
	 */
	public STRaster GetFeatureIndexRaster(STLayerVectors TheInput, STRaster TemplateRaster) throws Exception {	// Begin GetFeatureIndexRaster
		STRaster FeatureIndexRaster = new STRaster();
		FeatureIndexRaster.CopyPropertiesButNotData(TemplateRaster);
		FeatureIndexRaster.SetDataType(STRaster.DATA_TYPE.INT32);
		FeatureIndexRaster.Allocate();
		FeatureIndexRaster = SetupFeatureIndexGrid(TheInput,FeatureIndexRaster);
		return FeatureIndexRaster;
	}	// End of GetFeatureIndexRaster method

	/**
	 * Exact mode assigns each pixel the attribute of the single feature containing the pixel's
	 * reference point, so AttributeCalc is not used. TheRaster must be non-null to serve as the
	 * template.
	 */
	public STRaster ToRasterFromAttributeExact(STLayerVectors TheInput, STBounds TheRefBounds, STRaster TheRaster) throws Exception {	// Begin ToRasterFromAttributeExact method with LayerVector/LayerArea/LayerLines
		StartProgress("Converting to raster","Converting to raster");
		STRaster FeatureIndexRaster = GetFeatureIndexRaster(TheInput,TheRaster);
		return ToRasterFromAttributeExact(TheInput,FeatureIndexRaster, TheRefBounds);
	}	// End of ToRasterFromAttributeExact method with LayerVector/LayerArea/LayerLines

	/**
	 * Integer columns produce an INT32 raster; DOUBLE and STRING columns produce FLOAT64, with
	 * strings read through GetDoubleArray. Pixels with feature index -1 keep mask 0.
	 */
	public STRaster ToRasterFromAttributeExact(STLayerVectors TheInput, STRaster FeatureIndexRaster, STBounds TheRefBounds) throws Exception {	// Begin ToRasterFromAttributeExact method with LayerVector/LayerArea/LayerLines
		StartProgress("Converting to raster","Converting to raster");
		long[] AttributeArray;
		int[][] TheValueMatrix;
		double[] AttributeDoubleArray;
		double[][] TheDoubleValueMatrix;
		STRaster TheRaster = new STRaster();
		try {	// Begin try block to end progress
			int[][] FeatureIndexGrid = FeatureIndexRaster.GetMatrixOfInts();
			STTable TheTable = TheInput.GetTable();
			TheRaster.CopyPropertiesButNotData(FeatureIndexRaster);
			STColumn AttributeColumn = TheTable.GetColumn(AttributeColumnIndex);
			STColumn.COLUMN_TYPE ColumnType = AttributeColumn.GetType();
			switch (ColumnType) {	// Begin switch on column type
				case INTEGER:	// Begin integer case
					TheRaster.SetDataType(STRaster.DATA_TYPE.INT32);
					TheRaster.Allocate();
					TheRaster = SetupRaster(TheRaster,STRaster.PIXEL_TYPE.GRAY, STRaster.DATA_TYPE.INT32,TheRefBounds);
					break;
				case DOUBLE:    // No break
				case STRING:    // Begin conversion of string case
					TheRaster.SetDataType(STRaster.DATA_TYPE.FLOAT64);
					TheRaster.Allocate();
					TheRaster = SetupRaster(TheRaster,STRaster.PIXEL_TYPE.GRAY, STRaster.DATA_TYPE.FLOAT64,TheRefBounds);
					break;
			}   // End of switch on column type
			TheRaster.SetupMask(0);
			byte[][] TheMaskMatrix = TheRaster.GetMaskMatrix();
			int WidthInPixels = TheRaster.GetWidthInPixels();
			int HeightInPixels = TheRaster.GetHeightInPixels();
			switch (ColumnType) {	// Begin switch on column type
				case INTEGER:	// Begin integer case
					AttributeArray = AttributeColumn.GetLongArray();
					TheValueMatrix = TheRaster.GetMatrixOfInts();
					for (int y = 0;y < HeightInPixels;y++) {	// Begin loop through y
						UpdateProgress("Converting " + (y+1) + " of " + HeightInPixels + " raster rows",0,HeightInPixels,y);
						for (int x = 0;x < WidthInPixels;x++) {	// Begin loop through x
							int FeatureIndex = FeatureIndexGrid[y][x];
							if (FeatureIndex != -1) {	// Begin if the current pixel is inside a polygon
								// Long values are cast to int, so attribute values outside the
								// 32-bit range wrap.
								TheValueMatrix[y][x] = (int) AttributeArray[FeatureIndex];
								TheMaskMatrix[y][x] = -1;
							}	// End of if the current pixel is inside a polygon
						}	// End of loop through x
					}	// End of loop through y
					break;
				case DOUBLE:    // No break
				case STRING:    // Begin conversion of floating point number
					AttributeDoubleArray = AttributeColumn.GetDoubleArray();
					TheDoubleValueMatrix = TheRaster.GetMatrixOfDoubles();
					for (int y = 0;y < HeightInPixels;y++) {	// Begin loop through y
						UpdateProgress("Converting " + (y+1) + " of " + HeightInPixels + " raster rows",0,HeightInPixels,y);
						for (int x = 0;x < WidthInPixels;x++) {	// Begin loop through x
							int FeatureIndex = FeatureIndexGrid[y][x];
							if (FeatureIndex != -1) {	// Begin if the current pixel is inside a polygon
								TheDoubleValueMatrix[y][x] = AttributeDoubleArray[FeatureIndex];
								TheMaskMatrix[y][x] = -1;
							}	// End of if the current pixel is inside a polygon
						}	// End of loop through x
					}	// End of loop through y
					break;
			}   // End of switch on column type
			TheRaster.RasterChanged();
		} catch (Exception e) {	// Begin catch exception
			throw e;
		} finally {	// Begin finally block
			EndProgress();
		}	// End of finally block
		return TheRaster;
	}	// End of ToRasterFromAttributeExact method with LayerVector/LayerArea/LayerLines

	/**
	 * Sets up a FLOAT64 raster, then routes points to the point path and vectors to either the
	 * rasterizing path or the exact path. Any other layer type returns the prepared raster
	 * unfilled.
	 */
	private STRaster ToRasterFromAttribute(STLayer TheItem, STBounds TheRefBounds, STRaster TheRaster) throws Exception {	// Begin ToRasterFromAttribute method
		TheRaster = SetupRaster(TheRaster,STRaster.PIXEL_TYPE.GRAY, STRaster.DATA_TYPE.FLOAT64,TheRefBounds);
		if (TheItem instanceof STLayerPoint) {	// Begin if the input layer is a LayerPoint
			STLayerPoint TheLayer = (STLayerPoint) TheItem;
			TheRaster = ToRasterFromAttribute(TheLayer,TheRefBounds,TheRaster);
		} else if (TheItem instanceof STLayerVectors) {	// Begin if the input is a STLayerVectors
			STLayerVectors TheLayer = (STLayerVectors) TheItem;
			if (!Exact) {	// Begin if we should do a normal conversion
				TheRaster = ToRasterFromAttribute(TheLayer,TheRefBounds,TheRaster);
			} else {	// Begin if we should do the more complex exact conversion
				TheRaster = ToRasterFromAttributeExact(TheLayer,TheRefBounds,TheRaster);
			}	// End of if we should do the more complex exact conversion
		}	// End of if the input layer is a LayerPoint
		return TheRaster;
	}	// End of ToRasterFromAttribute method

	private void Private_Process(STLayer TheItem, STContent TheOutput) throws Exception {	// Begin Private_Process method
		STRaster TheRaster = null;
		// A bounds set by the user wins; otherwise the layer's extent is used.
		STBounds TheRefBounds = TheBounds;
		if (TheRefBounds == null) {
			TheRefBounds = TheItem.GetExtent();
		}
		if (TheOutput instanceof STRaster) {
			TheRaster = (STRaster) TheOutput;
		}
		switch (PixelValueSource) {
			case PAINT:
				TheRaster = Process_ToRasterDrawing(TheItem,TheRefBounds,TheRaster);
				break;
			case COUNT:
				TheRaster = CountToRaster(TheItem,TheRefBounds,TheRaster);
				break;
			case ATTRIBUTE:
				TheRaster = ToRasterFromAttribute(TheItem,TheRefBounds,TheRaster);
				break;
		}	// End of switch on pixel source
		// The layer's reference system is cloned so the raster does not share the layer's
		// instance.
		if (TheItem.GetRefSystem() != null) {
			TheRaster.SetRefSystem((STSRS) TheItem.GetRefSystem().clone());
		}
		if (TheOutput instanceof STLayerRaster) {
			STLayerRaster TheLayerRaster = (STLayerRaster) TheOutput;
			if (TheRaster != null) {
				TheLayerRaster.SetRaster(TheRaster);
			}
		}	// End of if we have an output raster layer to set
	}	// End of Private_Process method

	public STBase.PHASE GetPhase() {	// Begin GetPhase method
		return STBase.PHASE.BETA;
	}	// End of GetPhase method

	public void WriteProperties(STJSONWriter TheWriter) throws Exception {	// Begin WriteProperties method
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STToRaster");	// Begin object
		TheWriter.Write("PixelRefWidth",PixelRefWidth);
		TheWriter.Write("PixelType",PixelType);
		TheWriter.Write("AttributeColumnIndex",AttributeColumnIndex);
		TheWriter.CloseObject();	// End object
	}	// End of WriteProperties method

	/**
	 * Only PixelRefWidth, PixelType and AttributeColumnIndex are persisted. PixelValueSource,
	 * AttributeCalc, Exact, HasMask and the bounds keep their defaults when reloaded.
	 */
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {	// Begin ReadProperties method
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STToRaster");
		if (MyNode != null) {
			PixelRefWidth = MyNode.Get("PixelRefWidth",PixelRefWidth);
			PixelType = (STRaster.PIXEL_TYPE) MyNode.Get("PixelType",PixelType);
			AttributeColumnIndex = MyNode.Get("AttributeColumnIndex",AttributeColumnIndex);
		}	// End of if we should attempt to read the objects child information
	}	// End of ReadProperties method

	public void GetProperties(STProperties TheSettings) throws Exception {	// Begin GetProperties method
		super.GetProperties(TheSettings);
		// Values equal to the field defaults are not written, so SetProperties falls back to those
		// same defaults when they are absent.
		if (PixelRefWidth != 1) {
			TheSettings.Add(STToRaster.class,"PixelRefWidth",PixelRefWidth);
		}
		if (PixelType != STRaster.PIXEL_TYPE.GRAY) {
			TheSettings.Add(STToRaster.class,"PixelType",PixelType.name());
		}
		if (AttributeColumnIndex != -1) {
			TheSettings.Add(STToRaster.class,"AttributeColumnIndex",AttributeColumnIndex);
		}
	}	// End of GetProperties method

	public String GetContainedObjectsProperties(int TheLevel) throws Exception {	// Begin GetContainedObjectsProperties method
		String TheContent = "";
		TheContent = super.GetContainedObjectsProperties(TheLevel);
		if (TheColorRamp != null) {
			TheContent = TheColorRamp.WriteToSTX(STToRaster.class,TheContent, TheLevel);
		}
		return TheContent;
	}	// End of GetContainedObjectsProperties method

	public void SetProperties(STProperties TheSettings) throws Exception {	// Begin SetProperties method
		super.SetProperties(TheSettings);
		PixelRefWidth = TheSettings.Get(STToRaster.class,"PixelRefWidth",PixelRefWidth);
		PixelType = STRaster.PIXEL_TYPE.valueOf(TheSettings.Get(STToRaster.class,"PixelType",PixelType.name()));
		AttributeColumnIndex = TheSettings.Get(STToRaster.class,"AttributeColumnIndex", AttributeColumnIndex);
	}	// End of SetProperties method

	public int SetContainedObjectProperties(String ContainedObjectClassName,String ContainerClassName,String ObjectName,String TheString,int IndexStart) throws Exception {	// Begin SetContainedObjectProperties method
		if (ContainerClassName.equals(STToRaster.class.getSimpleName())) {	// Begin if this is a contained object
			if (ContainedObjectClassName.equals(STColorRamp.class.getSimpleName())) {	// Begin if this is the layers color ramp
				TheColorRamp = new STColorRamp();
				IndexStart = TheColorRamp.LoadFromString(TheString,IndexStart);
			}	// End of if this is the layers color ramp
		} else {	// Begin if this is not a contained object
			IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName,ContainerClassName,ObjectName,TheString,IndexStart);
		}	// End of if this is a contained object
		return IndexStart;
	}	// End of SetContainedObjectProperties method

	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {	// Begin AddSettingsPanels method
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
	}	// End of AddSettingsPanels method

	public int GetNumInputs() {
		return 1;
	}

	public Class[] GetInputClasses(int Index) throws Exception {
		return new Class[] {STLayer.class};
	}

	public int GetNumOutputs() {
		return 1;
	}

	/**
	 * Any layer input produces a raster layer; STRaster is reported only when the input is not a
	 * layer.
	 */
	public Class[] GetOutputClasses(int Index) throws Exception {
		Class[] Result = {STRaster.class};
		STContent TheInput = GetInput(0);
		if (TheInput instanceof STLayer) {	// Begin if the input is a layer of some sort
			Result = new Class[] {STLayerRaster.class};
		}	// End of if the input is a layer of some sort
		return Result;
	}

	public String GetDefaultOutputName(int Index) {
		return "Raster";
	}

	public void Process() throws Exception {	// Begin Process method
		STLayer TheItem = (STLayer) GetInput(0);
		STContent TheOutput = GetOutput(0);
		Private_Process(TheItem,TheOutput);
	}	// End of Process method

	public String GetMenuItemText() {	// Begin GetMenuItemText method
		return "To Raster...";
	}	// End of GetMenuItemText method

	public TYPE GetTransformType() {	// Begin GetTransformType method
		return TYPE.GENERAL;
	}	// End of GetTransformType method

	public double GetPixelRefWidth() {	// Begin GetPixelRefWidth method
		return PixelRefWidth;
	}	// End of GetPixelRefWidth method

	public void SetPixelRefWidth(double NewPixelRefWidth) {	// Begin SetPixelRefWidth method
		PixelRefWidth = NewPixelRefWidth;
	} 	// End of SetPixelRefWidth method

	public STRaster.PIXEL_TYPE GetPixelType() {
		return PixelType;
	}	// End of GetPixelType method

	public void SetPixelType(STRaster.PIXEL_TYPE NewPixelType) {	// Begin SetPixelType method
		PixelType = NewPixelType;
	}	// End of SetPixelType method

	public int GetAttributeColumnIndex() {	// Begin GetAttributeColumnIndex method
		return AttributeColumnIndex;
	}	// End of GetAttributeColumnIndex method

	public void SetAttributeColumnIndex(int New) {	// Begin SetAttributeColumnIndex method
		AttributeColumnIndex = New;
	}	// End of SetAttributeColumnIndex method

	public ATTRIBUTE_CALC GetAttributeCalc() {	// Begin GetAttributeCalc method
		return AttributeCalc;
	}	// End of GetAttributeCalc method

	public void SetAttributeCalc(ATTRIBUTE_CALC New) {	// Begin SetAttributeCalc method
		AttributeCalc = New;
	}	// End of SetAttributeCalc method

	public void SetBounds(STBounds New) {	// Begin SetBounds method
		TheBounds = New;
	}	// End of SetBounds method

	public STBounds GetBounds() {	// Begin GetBounds method
		return TheBounds;
	}	// End of GetBounds method

	public void SetMaintainAspect(boolean New) {	// Begin SetMaintainAspect method
		MaintainAspect = New;
	}	// End of SetMaintainAspect method

	public boolean GetMaintainAspect() {	// Begin GetMaintainAspect method
		return MaintainAspect;
	}	// End of GetMaintainAspect method

	public boolean GetHasMask() {	// Begin GetHasMask method
		return HasMask;
	}	// End of GetHasMask method

	public void SetHasMask(boolean New) {	// Begin SetHasMask method
		HasMask = New;
	}	// End of SetHasMask method

	public boolean GetExact() {
		return Exact;
	}

	public void SetExact(boolean New) {
		Exact = New;
	}

	static public STRaster NewRaster(STRaster.PIXEL_TYPE PixelType, STColorRamp TheColorRamp, STRaster.DATA_TYPE TheDataType, STBounds TheRefBounds, int WidthInPixels, int HeightInPixels, int MaskValue) throws Exception {	// Begin NewRaster method
		return NewRaster(PixelType, TheColorRamp, TheDataType, TheRefBounds, WidthInPixels, HeightInPixels, MaskValue,null);
	}	// End of NewRaster method

	static public STView NewView(STRaster TheRaster, STStyle TheStyle, Color BackgroundColor, boolean MaintainAspect, boolean AllowBGR) throws Exception {	// Begin NewView method
		STView TheView = null;
		BufferedImage TheImage = TheRaster.GetBufferedImage(AllowBGR);
		if (TheImage != null) {	// Begin if we were able to create a buffered image
			int WidthInPixels = TheRaster.GetWidthInPixels();
			int HeightInPixels = TheRaster.GetHeightInPixels();
			STBounds TheRefBounds = TheRaster.GetBounds();
			Graphics2D TheGraphics = (Graphics2D) TheImage.getGraphics();
			TheView = new STView();
			TheView.SetMaintainAspect(MaintainAspect);
			TheView.SetDimensionInPixels(WidthInPixels, HeightInPixels);
			TheView.SetExtent(TheRefBounds);
			TheView.SetTarget(STView.TARGET.RASTER);
			if (BackgroundColor != null) {
				TheGraphics.setColor(BackgroundColor);
				TheGraphics.fillRect(0, 0, WidthInPixels, HeightInPixels);
			}
			TheView.SetImage(TheImage);
			TheView.SetStyle(TheStyle);
		}	// End of if we were able to create a buffered image
		return TheView;
	}	// End of NewView method

	/**
	 * A one-shot paint with no progress dialog. The raster is sized from PixelRefWidth and the
	 * bounds; a null bounds makes the painter use the item's bounds.
	 */
	static public STRaster Paint(STItem TheInput, STBounds TheRefBounds, double PixelRefWidth, STRaster.PIXEL_TYPE PixelType, Color BackgroundColor, boolean HasMask) throws Exception {	// Begin Paint method
		STToRaster TheProcess = new STToRaster();
		TheProcess.SetProgressDialogEnabled(false);
		TheProcess.SetPixelRefWidth(PixelRefWidth);
		TheProcess.SetBounds(TheRefBounds);
		TheProcess.SetPixelType(PixelType);
		TheProcess.PixelValueSource = PIXEL_VALUE_SOURCE.PAINT;
		TheProcess.BackgroundColor = BackgroundColor;
		TheProcess.SetMaintainAspect(true);
		TheProcess.SetHasMask(HasMask);
		STRaster TheRaster = TheProcess.Process_ToRasterDrawing(TheInput,TheRefBounds,null);
		return TheRaster;
	}	// End of Paint method

	/**
	 * Paints into a raster of the given pixel size. The raster is created first, so the painter
	 * keeps these dimensions instead of deriving them from a pixel width.
	 */
	static public STRaster Paint(STItem TheInput, STBounds TheBounds, int WidthInPixels, int HeightInPixels, STRaster.PIXEL_TYPE PixelType, Color BackgroundColor, boolean HasMask) throws Exception {	// Begin Paint method
		STRaster TheRaster = null;
		if (TheInput != null) {	// Begin if we have input
			STToRaster TheProcess = new STToRaster();
			TheProcess.SetProgressDialogEnabled(false);
			int MaskValue = -1;
			if (HasMask) {
				MaskValue = 0;
			}
			if (TheBounds == null) {
				TheBounds = TheInput.GetBounds();
			}
			TheRaster = NewRaster(PixelType, null, STRaster.DATA_TYPE.UINT8, TheBounds, WidthInPixels, HeightInPixels, MaskValue,null);
			TheProcess.BackgroundColor = BackgroundColor;
			TheProcess.SetMaintainAspect(true);
			TheProcess.SetHasMask(HasMask);
			TheRaster = TheProcess.Process_ToRasterDrawing(TheInput, TheBounds, TheRaster);
		} else {	// Begin if we have no input
			throw new Exception("Sorry, the input cannot be null");
		}	// End of if we have input
		return TheRaster;
	}	// End of Paint method

	@STScriptingFunction(ReturnName="TheOutputRaster", Parameters ="TheRegion,AreaIndex,PixelType,BackgroundColor,TheStyle,HasMask")
	static public STRaster Paint(STArea TheRegion, double PixelRefWidth, STRaster.PIXEL_TYPE PixelType, Color BackgroundColor, STStyle TheStyle, boolean HasMask) throws Exception {	// Begin Paint scripting function
		STBounds TheBounds = new STBounds(TheRegion.GetBounds());
		// Adds four pixel widths to the width and height; height is negative, so subtracting grows
		// it.
		TheBounds.SetWidth(TheBounds.GetWidth() + PixelRefWidth * 4);
		TheBounds.SetHeight(TheBounds.GetHeight() - PixelRefWidth * 4);
		// Adding just under 1 rounds partial pixels up. Example: a width of 10.2 with a pixel
		// width of 1 gives 11 columns.
		int WidthInPixels = (int) (TheBounds.GetWidth() / PixelRefWidth + .99999999);
		int HeightInPixels = (int) (-TheBounds.GetHeight() / PixelRefWidth + .9999999);
		STRaster TheRaster = NewRaster(PixelType, null, STRaster.DATA_TYPE.UINT8, TheBounds, WidthInPixels, HeightInPixels, -1);
		if (TheRaster != null) {	// Begin if we were able to setup a raster to draw on
			STView TheView = NewView(TheRaster, TheStyle, BackgroundColor, true, false);
			TheView.PaintRefArea(TheRegion, 2);
			TheRaster.TakeRenderedImage(TheView.GetImage());
			if (HasMask) {	// Begin if mask must be generated
				STRaster TheMaskRaster = NewRaster(STRaster.PIXEL_TYPE.GRAY, null, STRaster.DATA_TYPE.UINT8, TheBounds, WidthInPixels, HeightInPixels, -1);
				STStyle TheMaskStyle = new STStyle();
				TheMaskStyle.SetHasPen(true);
				TheMaskStyle.SetPenWidth(2);
				TheMaskStyle.SetPenColor(Color.WHITE);
				TheMaskStyle.SetHasFill(true);
				TheMaskStyle.SetFillColor(Color.WHITE);
				// The mask is painted white on black with a 2-pixel pen, matching the image's
				// outline width so edge pixels count as covered.
				STView TheMaskView = NewView(TheMaskRaster, TheMaskStyle, Color.BLACK, true, false);
				TheMaskView.LockColor(new Color(255, 255, 255));
				TheMaskView.PaintRefArea(TheRegion, 2);
				TheMaskView.UnlockColor();
				TheMaskRaster.TakeRenderedImage(TheMaskView.GetImage());
				TheRaster.SetMaskMatrix(TheMaskRaster.GetMatrixOfBytes());
			}	// End of if mask must be generated
		}	 // End of if we were able to setup a raster to draw on
		return TheRaster;
	}	// End of Paint method

	@STScriptingFunction(ReturnName="", Parameters ="TheItem,TheRaster")
	static public void AddCounts(STLayer TheItem,STRaster TheRaster) throws Exception {	// Begin AddCounts method
		STToRaster TheProcess = new STToRaster();
		TheProcess.SetProgressDialogEnabled(false);
		STRaster NewRaster = TheProcess.CountToRaster(TheItem,null,TheRaster);
		if (NewRaster != TheRaster) {	// Begin if we need to copy over
			TheRaster.Copy(NewRaster);
		}	// End of if we need to copy over
	}	// End of AddCounts method

	@STScriptingFunction(ReturnName="", Parameters ="TheItem,TheRaster")
	static public STRaster FromAttribute(STLayer TheItem,int AttributeColumnIndex,ATTRIBUTE_CALC TheCalc,STRaster TheRaster) throws Exception {	// Begin FromAttribute method
		STToRaster TheProcess = new STToRaster();
		TheProcess.SetProgressDialogEnabled(false);
		TheProcess.SetAttributeCalc(TheCalc);
		TheProcess.SetAttributeColumnIndex(AttributeColumnIndex);
		TheRaster = TheProcess.ToRasterFromAttribute(TheItem,null,TheRaster);
		return TheRaster;
	}	// End of FromAttribute method

	@STScriptingFunction(ReturnName="", Parameters ="TheItem,TheRaster")
	static public STRaster FromAttributeExact(STLayer TheItem,int AttributeColumnIndex,STRaster TheRaster) throws Exception {	// Begin FromAttributeExact method
		STToRaster TheProcess = new STToRaster();
		TheProcess.SetProgressDialogEnabled(false);
		TheProcess.SetAttributeColumnIndex(AttributeColumnIndex);
		TheProcess.SetExact(true);
		TheRaster = TheProcess.ToRasterFromAttribute(TheItem,null,TheRaster);
		return TheRaster;
	}	// End of FromAttributeExact method
}	// End of STToRaster class
