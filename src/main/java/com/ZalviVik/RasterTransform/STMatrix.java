/*
 * Applies a square convolution kernel to a raster as a scriptable transform built on STSample.
 * SetWidth allocates a zeroed square kernel, and SetType then fills it from a template table of
 * weights listed from the center outward, mirrors them with MakeSymetric and scales them with
 * SumsToOne. CopyByMethod maps each output pixel back to an input pixel using the start and rate
 * values from the base class, sums the weighted neighbourhood for each band, and writes the result
 * and the output mask. The kernel can also travel through STProperties as a flattened width,
 * height and value list.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingEnum;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STSettingsDialog;

@STScriptingClass
public class STMatrix extends STSample
{
	/**
	 * Each constant's ordinal picks a row in the template tables below, so the declaration order
	 * must match the row order; CUSTOM, at ordinal 0, maps to the null rows.
	 */
	@STScriptingEnum
	public enum MATRIX_TYPE
	{
		CUSTOM("Create your own matrix"),
		SMOOTH_A_LOT("Blurs the raster"),
		SMOOTH_A_LITTLE("Just smooths out sharp changes"),
		SHARPEN_A_LITTLE("Sharpens gradual changes a bit"),
		SHARPEN_A_LOT("Acentuates gradual changes a lot"),
		EDGE_DETECT("Extreme sharpening to find edges");

		String Name;
		/**
		 * Returns the description rather than the constant name, so anything that shows the value
		 * through toString shows the description.
		 */
		public String toString()
		{
			return Name;
		}
		private MATRIX_TYPE(String NewName)
		{
			Name = NewName;
		}
	}

	/**
	 * Templates for a 3-wide kernel, one row per MATRIX_TYPE ordinal, with weights listed from the
	 * center outward; {4.0, 1.0} gives a center of 4 and 1 in every other cell before normalizing.
	 */
	private static final double[][] ThreeMatrix = {
		null, // Custom
		{4.0 , 1.0}, 
		{8.0 , 1.0}, 
		{16.0 , -1.0}, 
		{9.0 , -1.0}, 
		{8.0 , -1.0}};

	/**
	 * A 5-wide row holds three values for the center, the ring around it and the outer ring; {4,
	 * 2, 1} expands to a 5x5 kernel whose weights total 36 before normalizing.
	 */
	private static final double[][] FiveMatrix = {
		null, // Custom
		{4.0 , 2.0 , 1.0}, 
		{8.0 , 3.0 , 1.0}, 
		{16.0 , 4.0 , -1.0}, 
		{9.0 , 3.0 , -1.0}, 
		{8.0 , 2.0 , -1.0}};

	/**
	 * Four values each: the center and then three square rings outward.
	 */
	private static final double[][] SevenMatrix = {
		null, // Custom
		{4.0 , 2.0 , 1.0 , 0.5}, 
		{8.0 , 2.0 , 1.0 , 0.1}, 
		{16.0 , 4.0 , 0.0 , -1.0}, 
		{9.0 , 3.0 , 0.0 , -1.0}, 
		{8.0 , 2.0 , 0.0 , -1.0}};

	/**
	 * Five values each, covering the center and four rings of a 9x9 kernel.
	 */
	private static final double[][] NineMatrix = {
		null, // Custom
		{4.0 , 3.0 , 2.0 , 1.0 , 0.5}, 
		{8.0 , 2.0 , 1.0 , 0.3 , 0.1}, 
		{16.0 , 4.0 , 0.0, 0.0 , -1.0}, 
		{9.0 , 3.0 , 0.0 , 0.0 , -1.0}, 
		{8.0 , 2.0 , 0.0, 0.0 , -1.0}};
		
	/**
	 * Kernel weights indexed [x][y]; null until SetWidth, SetMatrix or SetProperties supplies it,
	 * and both SetType and CopyByMethod need it to be set.
	 */
	private double[][] TheMatrix = null;

	/**
	 * Holds the last type passed to SetType; its ordinal selects the template row.
	 */
	private MATRIX_TYPE Type = MATRIX_TYPE.CUSTOM;

	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		super.WriteProperties(TheWriter);

		TheWriter.OpenObject("STMatrix");
		{
		}
		TheWriter.CloseObject();
	}

	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);

		ParentNode.GetChildNode("STMatrix");
	}

	@Override
	public void GetProperties(STProperties TheSettings) throws Exception
	{
		super.GetProperties(TheSettings);

		// Nothing is added when there is no kernel, so SetProperties later reads widths of 0 and
		// leaves the kernel null.
		if (TheMatrix != null)
		{
			int MatrixWidth = TheMatrix.length;
			int MatrixHeight = TheMatrix[0].length;

			TheSettings.Add(STMatrix.class, "MatrixWidth", MatrixWidth);
			TheSettings.Add(STMatrix.class, "MatrixHeight", MatrixHeight);

			// Flattened by the first index; in a 3x3 kernel, TheMatrix[1][2] lands at 1 * 3 + 2 =
			// 5.
			double[] LinearizedMatrix = new double[MatrixWidth * MatrixHeight];

			for (int i = 0; i < MatrixWidth; ++i)
			{
				for (int j = 0; j < MatrixHeight; ++j)
					LinearizedMatrix[i * MatrixHeight + j] = TheMatrix[i][j];
			}
			TheSettings.Add(STMatrix.class, "TheMatrix", LinearizedMatrix);
		}
	}

	@Override
	public void SetProperties(STProperties TheSettings) throws Exception
	{
		super.SetProperties(TheSettings);

		int MatrixWidth = TheSettings.Get(STMatrix.class, "MatrixWidth", 0);
		int MatrixHeight = TheSettings.Get(STMatrix.class, "MatrixHeight", 0);

		// Cleared first, so missing or zero dimensions (defaulting to 0) leave no kernel behind.
		TheMatrix = null;
		if ((MatrixWidth > 0) && (MatrixHeight > 0))
		{
			double[] LinearizedMatrix = null;
			TheMatrix = new double[MatrixWidth][MatrixHeight];
			// The stored array must hold at least width times height values, in the same order
			// GetProperties wrote them.
			LinearizedMatrix = TheSettings.Get(STMatrix.class, "TheMatrix", LinearizedMatrix);

			for (int i = 0; i < MatrixWidth; ++i)
			{
				for (int j = 0; j < MatrixHeight; ++j)
					TheMatrix[i][j] = LinearizedMatrix[i * MatrixHeight + j];
			}
		}
	}

	@Override
	public STBase.PHASE GetPhase()
	{
		return STBase.PHASE.BETA;
	}

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);

		TheDialog.AddTabPanel("Matrix", new STMatrixPanel(), true);
	}

	@Override
	public String GetMenuItemText()
	{
		return "Matrix Resizer...";
	}

	@Override
	public int GetNumOutputs() 
	{
		return 1;
	}

	@Override
	public String GetDefaultOutputName(int Index) throws Exception
	{
		return "Matrixed";
	}

	@Override
	public void Process() throws Exception
	{
		// Reads from the first input layer and writes to the first output layer; both are cast to
		// raster layers.
		STLayerRaster TheSourceLayer = (STLayerRaster)GetInput(0);
		STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0);

		STRaster TheInput = TheSourceLayer.GetRaster();
		STRaster TheOutput = null;

		TheOutput = Sample(TheInput);
		// The output layer keeps its old raster when sampling produced none.
		if (TheOutput != null)
			TheOutputLayer.SetRaster(TheOutput);
	}

	@Override
	public STTransform.TYPE GetTransformType()
	{
		return STTransform.TYPE.GENERAL;
	}

	@Override
	protected void CopyByMethod(STRaster TheInput, STRaster TheOutput) throws Exception
	{
		double InputStartX = GetInputStartX();
		double InputStartY = GetInputStartY();
		int OutputStartX = GetOutputStartX();
		int OutputStartY = GetOutputStartY();
		int OutputEndX = GetOutputEndX();
		int OutputEndY = GetOutputEndY();
		double RateX = GetRateX();
		double RateY = GetRateY();

		// Width comes from the first index and height from the second; the halves center the
		// window, so width 5 gives 2 and covers InputX - 2 through InputX + 2.
		int MatrixWidth = TheMatrix.length;
		int MatrixHeight = TheMatrix[0].length;

		int HalfMatrixWidth = MatrixWidth / 2;
		int HalfMatrixHeight = MatrixHeight / 2;

		// The mask is indexed [row][column]; a null mask means every input pixel counts as data.
		byte[][] TheInputMask = TheInput.GetMaskMatrix();

		// If the input is palettized, then we should not push the rgb values through the matrix.
		if (TheInput.GetPixelType() == STRaster.PIXEL_TYPE.PALETTE)
			throw new Exception("Sorry, matrixing  should not be used on palette rasters");

		// The palette check comes before progress starts, and the finally block guarantees
		// EndProgress runs once it has.
		StartProgress("Applying the Matrix", "");

		try
		{
			int NumBands = TheInput.GetNumBands();

			int InputWidthInPixels = TheInput.GetWidthInPixels();
			int InputHeightInPixels = TheInput.GetHeightInPixels();
			int InputSamplesPerLine = TheInput.GetSamplesPerLine();
			
			int OutputWidthInPixels = TheOutput.GetWidthInPixels();
			int OutputHeightInPixels = TheOutput.GetHeightInPixels();
			int OutputSamplesPerLine = TheOutput.GetSamplesPerLine();

			// Fill in the array of one of the datatype arrays
			byte[][] TheInputMatrixOfBytes = null;
			byte[][] TheOutputMatrixOfBytes = null;

			short[][] TheInputMatrixOfShorts = null;
			short[][] TheOutputMatrixOfShorts = null;

			int[][] TheInputMatrixOfInts = null;
			int[][] TheOutputMatrixOfInts = null;

			float[][] TheInputMatrixOfFloats = null;
			float[][] TheOutputMatrixOfFloats = null;

			double[][] TheInputMatrixOfDoubles = null;
			double[][] TheOutputMatrixOfDoubles = null;

			// Only the pair of arrays for the input's data type is fetched; any other data type
			// leaves every array null and no sample is summed.
			switch (TheInput.GetDataType())
			{
				case UINT8: 
				{
					TheInputMatrixOfBytes = TheInput.GetMatrixOfBytes();
					TheOutputMatrixOfBytes = TheOutput.GetMatrixOfBytes();
				}
				break;

				case INT16: 
				case UINT16:
				{
					TheInputMatrixOfShorts = TheInput.GetMatrixOfShorts();
					TheOutputMatrixOfShorts = TheOutput.GetMatrixOfShorts();
				}
				break;

				case INT32: 
				{
					TheInputMatrixOfInts = TheInput.GetMatrixOfInts();
					TheOutputMatrixOfInts = TheOutput.GetMatrixOfInts();
				}
				break;

				case FLOAT32: 
				{
					TheInputMatrixOfFloats = TheInput.GetMatrixOfFloats();
					TheOutputMatrixOfFloats = TheOutput.GetMatrixOfFloats();
				}
				break;

				case FLOAT64: 
				{
					TheInputMatrixOfDoubles = TheInput.GetMatrixOfDoubles();
					TheOutputMatrixOfDoubles = TheOutput.GetMatrixOfDoubles();
				}
				break;

				default:
				break;
			}

			byte[][] TheOutputMask = TheOutput.GetMaskMatrix();

			// Both loops run up to and including OutputEndY and OutputEndX.
			for (int y = 0; y <= OutputEndY; ++y)
			{
				UpdateProgress("", 0, OutputHeightInPixels, y);
				for (int x = 0; x <= OutputEndX; ++x)
				{
					// Maps the output pixel back to its input center; with RateX 0.5 and
					// InputStartX 10, x = 3 gives 11.5, which rounds to 12.
					int InputX = (int)Math.round((x * RateX) + InputStartX);
					int InputY = (int)Math.round((y * RateY) + InputStartY);

					int StartInputX = InputX - HalfMatrixWidth;
					int StartInputY = InputY - HalfMatrixHeight;

					for (int Band = 0; Band < NumBands; ++Band)
					{
						boolean HaveData = false; // This keeps track of if any of the samples actually came from the 'input' - it will be false if this location has no data (it might still have color values from the default color)
						// Bands are interleaved, so band b of output column c sits at c * NumBands
						// + b in the row.
						int OutputIndex = ((x + OutputStartX) * NumBands) + Band;

						double Value = 0.0;

						for (int MatrixY = 0; MatrixY < MatrixHeight; ++MatrixY)
						{
							int UsedInputY = StartInputY + MatrixY;
							// Rows outside the raster are clamped to the nearest edge row, so at
							// InputY 0 a half height of 2 reads row 0 three times.
							if (UsedInputY < 0)
								UsedInputY = 0;
							if (UsedInputY >= InputHeightInPixels)
								UsedInputY = InputHeightInPixels - 1;

							for (int MatrixX = 0; MatrixX < MatrixWidth; ++MatrixX)
							{
								// Columns are clamped the same way, repeating the edge pixel.
								int UsedInputX = StartInputX + MatrixX;
								if (UsedInputX < 0)
									UsedInputX = 0;
								if (UsedInputX >= InputWidthInPixels)
									UsedInputX = InputWidthInPixels - 1;

								// Input samples are interleaved like the output: pixel x, band b
								// is at x * NumBands + b.
								int SamplePixelIndex = (UsedInputX * NumBands);
								int InputMaskIndex = UsedInputX;

								if ((TheInputMask == null) || (TheInputMask[UsedInputY][InputMaskIndex] != 0))
								{
									HaveData = true;
									int SampleSampleIndex = SamplePixelIndex + Band;

									try
									{
										switch (TheInput.GetDataType())
										{
											case UINT8:
											{
												int Temp = TheInputMatrixOfBytes[UsedInputY][SampleSampleIndex] & 0xff; // Turn off the sign
												// Weights are read as [MatrixX][MatrixY], matching
												// the [x][y] layout that SetType and MakeSymetric
												// build.
												Value += TheMatrix[MatrixX][MatrixY] * Temp;
											}
											break;

											case INT16: Value += TheMatrix[MatrixX][MatrixY] * TheInputMatrixOfShorts[UsedInputY][SampleSampleIndex]; break;
											// UINT16 masks with 0xffff to read the short as
											// unsigned, while INT16 keeps its sign.
											case UINT16: Value += TheMatrix[MatrixX][MatrixY] * (TheInputMatrixOfShorts[UsedInputY][SampleSampleIndex] & 0xffff); break;
											case INT32: 
												Value += TheMatrix[MatrixX][MatrixY] * TheInputMatrixOfInts[UsedInputY][SampleSampleIndex]; 
											break;

											case FLOAT32: 
											{
												Value += TheMatrix[MatrixX][MatrixY] * TheInputMatrixOfFloats[UsedInputY][SampleSampleIndex]; 
												if (Value < -1000.0)
												{
													int i = 12;
												}
											}
											break;

											case FLOAT64: Value += TheMatrix[MatrixX][MatrixY] * TheInputMatrixOfDoubles[UsedInputY][SampleSampleIndex]; break;

											default:
											break;
										}
									}
									catch (Exception e)
									{
										int i = 12;
									}
								}
							}  
						} 
						// If we never got data from the input, then don't record it
						if (HaveData == true)
						{
							// A pixel is marked valid in the output mask whenever at least one
							// kernel cell read real data.
							if (TheOutputMask != null)
								TheOutputMask[y + OutputStartY][x + OutputStartX] = (byte)0xff; 

							switch (TheInput.GetDataType())
							{
								case UINT8: 
								{
									// UINT8 results are clamped to 0..255 before rounding, so a
									// sharpened 270 becomes 255 rather than wrapping.
									if (Value < 0)
										Value = 0;
									if (Value > 255.0)
										Value = 255.0;
									TheOutputMatrixOfBytes[y + OutputStartY][OutputIndex++] = (byte)Math.round(Value); 
								}
								break;

								case INT16: 
								// The other integer types are rounded and narrowed by the cast
								// with no clamping, and the float types are stored unrounded.
								case UINT16: TheOutputMatrixOfShorts[y + OutputStartY][OutputIndex++] = (short)Math.round(Value); break;
								case INT32: TheOutputMatrixOfInts[y + OutputStartY][OutputIndex++] = (int)Math.round(Value); break;
								case FLOAT32: TheOutputMatrixOfFloats[y + OutputStartY][OutputIndex++] = (float)Value; break;
								case FLOAT64: TheOutputMatrixOfDoubles[y + OutputStartY][OutputIndex++] = Value; break;
								default:
								break;
							}
						}
					}
				}
			}
		}
		finally
		{
			EndProgress();
		}
	}

	public STMatrix() throws Exception
	{
	}

	/**
	 * Stores the given array itself, so later changes by the caller show up in the kernel.
	 */
	public final void SetMatrix(double[][] New)
	{
		TheMatrix = New;
	}

	public final double[][] GetMatrix()
	{
		return TheMatrix;
	}

	/**
	 * Allocates a zeroed square kernel only when the size changes; asking for the same width keeps
	 * the existing weights.
	 */
	public final void SetWidth(int Width)
	{
		// Only reset it if it has a different size
		if ((TheMatrix == null) || (TheMatrix.length != Width))
		{
			TheMatrix = new double[Width][Width];
		}
	}
	/**
	 * Returns 0 when no kernel exists yet.
	 */
	public final int GetWidth()
	{
		int Result = 0;

		if (TheMatrix != null)
			Result = TheMatrix.length;

		return Result;
	}
	/**
	 * Zeroes a square kernel in place; TheMatrix must already exist.
	 */
	public final void Reset()
	{
		// Reset the matrix
		int MatrixWidth = TheMatrix.length;

		for (int i = 0; i < MatrixWidth; ++i)
		{
			for (int j = 0; j < MatrixWidth; ++j)
				TheMatrix[i][j] = 0.0;
		}
	}
	/**
	 * Builds a preset kernel. For width 5 and SMOOTH_A_LOT, the loops below fill the triangle
	 * where column >= row with 1, 2 and 4 toward the center. MakeSymetric then expands this to a
	 * 5x5 kernel with an outer ring of 1, an inner ring of 2 and a center of 4. SumsToOne divides
	 * each weight by 36.
	 */
	public final void SetType(MATRIX_TYPE New) throws Exception
	{
		Type = New;
		double[][] Values = null;

		if (TheMatrix == null)
			throw new Exception("Sorry, the matrix width needs to be set before the type");

		// Widths other than 3, 5, 7 and 9 leave Values null, so the kernel is neither filled,
		// mirrored nor normalized.
		switch (TheMatrix.length)
		{
			case 3: Values	 = ThreeMatrix;	break;
			case 5: Values	 = FiveMatrix;	break;
			case 7:	Values	 = SevenMatrix;	break;
			case 9: Values	 = NineMatrix; break;
		}

		if (Values != null)
		{
			// Copy the template matrix over the normal matrix
			int HalfWidth = (TheMatrix.length / 2) + 1;

			// We only care about one quadrant
			double[] Values1 = Values[Type.ordinal()];
			// CUSTOM has a null row, so the existing weights are kept but are still mirrored and
			// normalized.
			if (Values1 != null)
			{
				for (int Row = 0; Row < HalfWidth; ++Row)
				{
					for (int Column = Row; Column < HalfWidth; ++Column)
					{
						// Index 0 is the center; row 0 of width 5 gets index 2, the outermost
						// template value.
						int Index = HalfWidth - Row - 1;
						TheMatrix[Column][Row] = Values1[Index];
					}
				}
			}
			MakeSymetric();
			SumsToOne();
		}
	}

	/**
	 * Three passes turn the corner quadrant into a full square. The first copies the filled
	 * triangle across its diagonal. The second mirrors those columns onto the right side. The
	 * third mirrors every row of the top half onto the bottom half. Only cells within the
	 * quadrant's triangle at or below the diagonal need to be set beforehand.
	 */
	public void MakeSymetric()
	{
		// Size of the quadrant that holds the template values
		int StartWidth = (TheMatrix.length / 2) + 1;

		// Make the quadrant symetric around its diagonal
		for (int Row = 0; Row < StartWidth; ++Row)
		{
			for (int Column = Row + 1; Column < StartWidth; ++Column)
				TheMatrix[Row][Column] = TheMatrix[Column][Row];
		}

		// Mirror the quadrant across the middle column
		int MatrixWidth = TheMatrix.length;
		for (int Row = 0; Row < StartWidth; ++Row)
		{
			for (int Column = 0; Column < StartWidth; ++Column)
				TheMatrix[MatrixWidth - Column - 1][Row] = TheMatrix[Column][Row];
		}

		// Mirror the top rows onto the bottom rows
		for (int Row = 0; Row < StartWidth; ++Row)
		{
			for (int Column = 0; Column < MatrixWidth; ++Column)
				TheMatrix[Column][MatrixWidth - Row - 1] = TheMatrix[Column][Row];
		}

	}

	/**
	 * Scales the weights to total one. A sum of exactly zero cannot be divided, so an equal share
	 * is added instead: 3x3 EDGE_DETECT has a center of 8 and eight cells of -1, totaling 0, so
	 * each cell gains 1/9 and the total becomes 1.
	 */
	public final void SumsToOne()
	{

		int MatrixWidth = TheMatrix.length;

		// Now go through and make them add up to one
		double Sum = 0.0;
		for (int i = 0; i < MatrixWidth; ++i)
		{
			for (int j = 0; j < MatrixWidth; ++j)
				Sum += TheMatrix[i][j];
		}

		// If the total is zero, add an equal share to every cell instead of dividing
		if (Sum == 0.0)
		{
			// One over the cell count; for a 3-wide kernel, each cell gains 1/9.
			double Fraction = 1.0 / (MatrixWidth  * MatrixWidth);

			for (int i = 0; i < MatrixWidth; ++i)
			{
				for (int j = 0; j < MatrixWidth; ++j)
					TheMatrix[i][j] = TheMatrix[i][j] + Fraction;
			}
		}
		else
		{
			for (int i = 0; i < MatrixWidth; ++i)
			{
				for (int j = 0; j < MatrixWidth; ++j)
					TheMatrix[i][j] = TheMatrix[i][j] / Sum;
			}
		}
	}

	/**
	 * SetWidth must run before SetType, because SetType throws when no kernel exists.
	 */
	@STScriptingFunction(ReturnName = "", Parameters = "TheInput,MatrixWidth,Type")
	public static STRaster Apply(STRaster TheInput, int MatrixWidth, MATRIX_TYPE Type) throws Exception
	{
		STMatrix TheProcess = new STMatrix();

		TheProcess.SetWidth(MatrixWidth);
		TheProcess.SetType(Type);

		return TheProcess.Sample(TheInput);
	}


	/**
	 * Builds a new raster of the requested size with the input's properties and filters it with a
	 * fresh kernel. Returns null when either size is not positive.
	 */
	public static STRaster Sample(STRaster TheInput, int WidthInPixels, int HeightInPixels, int MatrixWidth, MATRIX_TYPE TheType) throws Exception
	{
		STRaster TheOutput = null;

		// Make sure we have valid input parameters
		if ((WidthInPixels > 0) && (HeightInPixels > 0))
		{
			// Create a new raster of the new object
			TheOutput = new STRaster();

			// Copy all of the parameters
			TheOutput.CopyPropertiesButNotData(TheInput);

			TheOutput.SetWidthInPixels(WidthInPixels);
			TheOutput.SetHeightInPixels(HeightInPixels);

			if (TheInput == null)
				throw new Exception("Sorry, the input raster cannot be null");

			// Set up the transform
			STMatrix TheProcess = new STMatrix();

			// Run without a progress dialog
			TheProcess.SetProgressDialogEnabled(false);

			// The output's bounds become the reference bounds before the sampling properties are
			// computed.
			TheProcess.SetRefBounds(TheOutput.GetBounds());

			// Go ahead and allocate the new raster
			if (TheOutput.GetAllocated() == false)
				TheOutput.Allocate();

			// The output mask is set up after allocation and before CopyByMethod marks pixels in
			// it.
			TheProcess.SetupOutputMask(TheInput, TheOutput);

			// Calculate all of the indexing stuff
			TheProcess.SetupSamplingProperties(TheInput, TheOutput);

			// The kernel is built last, after the sampling set-up and just before CopyByMethod
			// reads it.
			TheProcess.SetWidth(MatrixWidth);
			TheProcess.SetType(TheType);

			// Now actually transform the raster
			TheProcess.CopyByMethod(TheInput, TheOutput);
		}
		return TheOutput;
	}
	
	/**
	 * Works the same way as the overload above, except that it first assigns the given bounds to
	 * the output raster, so the reference bounds and sampling follow them.
	 */
	public static STRaster Sample(STRaster TheInput, STBounds TheBounds, int WidthInPixels, int HeightInPixels, int MatrixWidth, MATRIX_TYPE TheType) throws Exception
	{
		STRaster TheOutput = null;

		// Make sure we have valid input parameters
		if ((WidthInPixels > 0) && (HeightInPixels > 0))
		{
			// Create a new raster of the new object
			TheOutput = new STRaster();

			// Copy all of the parameters
			TheOutput.CopyPropertiesButNotData(TheInput);

			TheOutput.SetWidthInPixels(WidthInPixels);
			TheOutput.SetHeightInPixels(HeightInPixels);

			// Set before the reference bounds are taken from the output, so those bounds match
			// TheBounds.
			TheOutput.SetBounds(TheBounds);

			if (TheInput == null)
				throw new Exception("Sorry, the input raster cannot be null");

			// Set up the transform
			STMatrix TheProcess = new STMatrix();

			// Run without a progress dialog
			TheProcess.SetProgressDialogEnabled(false);

			TheProcess.SetRefBounds(TheOutput.GetBounds());

			// Go ahead and allocate the new raster
			if (TheOutput.GetAllocated() == false)
				TheOutput.Allocate();

			TheProcess.SetupOutputMask(TheInput, TheOutput);

			// Calculate all of the indexing stuff
			TheProcess.SetupSamplingProperties(TheInput, TheOutput);

			TheProcess.SetWidth(MatrixWidth);
			TheProcess.SetType(TheType);

			// Now actually transform the raster
			TheProcess.CopyByMethod(TheInput, TheOutput);
		}
		return TheOutput;
	}
}
