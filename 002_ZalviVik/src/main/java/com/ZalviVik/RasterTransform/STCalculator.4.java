package com.ZalviVik.RasterTransform;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRasterCombiner;
import com.ZalviVik.Utility.STArrayUtil;

/**
 * Applies one arithmetic, comparison, rounding, trigonometric or bitwise function per pixel to a
 * raster, with a scalar as the second operand. Each operation builds a new raster and leaves its
 * input unchanged.
 */
@STScriptingClass
public class STCalculator extends STTransformRasterCombiner
	{
	/**
	 * NONE has no case in either dispatcher. The first ProcessCompute throws for it, and the
	 * second returns null.
	 */
	public enum FUNCTION
		{
		NONE,

		ABSOLUTE_VALUE,
		ADD,
		DIVIDE,
		MULTIPLY,
		SUBTRACT,
		POWER,

		EQUAL,
		NOT_EQUAL,
		GREATER_THAN,
		LESS_THAN,
		GREATER_THAN_OR_EQUAL,
		LESS_THAN_OR_EQUAL,
		E,
		PI,
		SET_TO_VALUE,
		CEILING,
		FLOOR,
		ROUND,
		MIN,
		MAX,

		//unary double
		EXPONENTIAL,
		NATURAL_LOG,
		ARC_COSINE,
		ARC_SINE,
		ARC_TANGENT,
		COSINE,
		SINE,
		TANGENT,

		//bitwise int
		AND,
		NOT,
		OR,
		XOR
		}

	/**
	 * When false, 8-bit results are clamped to 0..255. When true, the byte cast keeps only the low
	 * 8 bits, so 300 is stored as 44.
	 */
	private boolean
		AllowRollover = false;

	public STRaster ProcessCompute(STRaster Operand1,
							FUNCTION TheFunction,
							double TheValue)
							throws Exception
		{
		STRaster
			TheOutput;

		TheOutput = null;

		// Any function without a case here, NONE included, reaches the default and throws rather
		// than returning null.
		switch (TheFunction)
			{
			case ADD:
				TheOutput = ProcessAdd(Operand1, TheValue);
				break;

			case SUBTRACT:
				TheOutput = ProcessSubtract(Operand1, TheValue);
				break;

			case POWER:
				TheOutput = ProcessPower(Operand1, TheValue);
				break;

			case MULTIPLY:
				TheOutput = ProcessMultiply(Operand1, TheValue);
				break;

			case DIVIDE:
				TheOutput = ProcessDivide(Operand1, TheValue);
				break;

			case AND:
				// The scalar is rounded to the nearest int before the bitwise operation, so 2.5
				// becomes 3 and 2.4 becomes 2.
				TheOutput = ProcessAnd(Operand1, (int)  Math.round(TheValue));
				break;

			case OR:
				TheOutput = ProcessOr(Operand1, (int)  Math.round(TheValue));
				break;

			case XOR:
				TheOutput = ProcessXor(Operand1, (int)  Math.round(TheValue));
				break;

			case NOT:
				TheOutput = ProcessNot(Operand1);
				break;

			case ABSOLUTE_VALUE:
				TheOutput = ProcessAbsolute(Operand1);
				break;

			case LESS_THAN:
				TheOutput = ProcessLessThan(Operand1, TheValue);
				break;

			case LESS_THAN_OR_EQUAL:
				TheOutput = ProcessLessThanOrEqual(Operand1, TheValue);
				break;

			case GREATER_THAN:
				TheOutput = ProcessGreaterThan(Operand1, TheValue);
				break;

			case GREATER_THAN_OR_EQUAL:
				TheOutput = ProcessGreaterThanOrEqual(Operand1, TheValue);
				break;

			case EQUAL:
				TheOutput = ProcessEqual(Operand1, TheValue);
				break;

			case NOT_EQUAL:
				TheOutput = ProcessNotEqual(Operand1, TheValue);
				break;

			case MAX:
				TheOutput = ProcessMax(Operand1, TheValue);
				break;

			case MIN:
				TheOutput = ProcessMin(Operand1, TheValue);
				break;

			case ROUND:
				TheOutput = ProcessRound(Operand1);
				break;

			case CEILING:
				TheOutput = ProcessCeiling(Operand1);
				break;

			case FLOOR:
				TheOutput = ProcessFloor(Operand1);
				break;

			case SINE:
				TheOutput = ProcessSin(Operand1);
				break;

			case COSINE:
				TheOutput = ProcessCos(Operand1);
				break;

			case TANGENT:
				TheOutput = ProcessTan(Operand1);
				break;

			case ARC_COSINE:
				TheOutput = ProcessArcCos(Operand1);
				break;

			case ARC_SINE:
				TheOutput = ProcessArcSin(Operand1);
				break;

			case ARC_TANGENT:
				TheOutput = ProcessArcTan(Operand1);
				break;

			case PI:
				// PI and E ignore TheValue and fill every pixel with the constant.
				TheOutput = ProcessSetToValue(Operand1, Math.PI);
				break;

			case E:
				TheOutput = ProcessSetToValue(Operand1, Math.E);
				break;

			case SET_TO_VALUE:
				TheOutput = ProcessSetToValue(Operand1, TheValue);
				break;

			case EXPONENTIAL:
				TheOutput = ProcessExp(Operand1);
				break;

			case NATURAL_LOG:
				TheOutput = ProcessLog(Operand1);
				break;

			default:
				throw new Exception("Sorry, unknown operator");
			}

		//does the original image have a mask but not the output?
		if (TheOutput != null
				&& !TheOutput.HasMask()
				&& Operand1.HasMask())
			TheOutput.SetMaskMatrix(STArrayUtil.Clone(Operand1.GetMaskMatrix()));

		return TheOutput;
		}

	// the value is the left operand; unsupported functions give null
	public STRaster ProcessCompute(double TheValue,
								FUNCTION TheFunction,
								STRaster Operand1)
								throws Exception
		{
		STRaster
			TheOutput;

		TheOutput = null;

		// Only the functions that depend on operand order, plus MIN and MAX, are handled here.
		// Every other function falls to the default and leaves the result null.
		switch (TheFunction)
			{
			case DIVIDE: // val / raster
				// Computes val / raster as (1 / raster) * val. The reciprocal is stored in the
				// raster's own data type before the scaling step.
				TheOutput = ProcessDivide(Operand1, 1.0);
				TheOutput = ProcessMultiply(TheOutput, TheValue);
				break;

			case SUBTRACT: // val - raster
				//equal to adding val + (-1 * raster)
				TheOutput = ProcessMultiply(Operand1, -1.0);
				TheOutput = ProcessAdd(TheOutput, TheValue);
				break;

			case POWER: //val^raster
				TheOutput = ProcessPower(TheValue, Operand1);
				break;

			// The comparison flips so the raster stays on the left: val > raster is the same test
			// as raster < val.
			case GREATER_THAN: // val > raster is raster < val
				TheOutput = ProcessLessThan(Operand1, TheValue);
				break;

			case LESS_THAN:
				TheOutput = ProcessGreaterThan(Operand1, TheValue);
				break;

			case GREATER_THAN_OR_EQUAL:
				TheOutput = ProcessLessThanOrEqual(Operand1, TheValue);
				break;

			case LESS_THAN_OR_EQUAL:
				TheOutput = ProcessGreaterThanOrEqual(Operand1, TheValue);
				break;

			// MIN and MAX are symmetric, so the order of operands does not change the result.
			case MIN:
				TheOutput = ProcessMin(Operand1, TheValue);
				break;

			case MAX:
				TheOutput = ProcessMax(Operand1, TheValue);
				break;

			default:
				break;
			}

		//does the original image have a mask?
		if (TheOutput != null
				&& Operand1.HasMask())
			TheOutput.SetMaskMatrix(STArrayUtil.Clone(Operand1.GetMaskMatrix()));

		return TheOutput;
		}

	/**
	 * Adds Value to every sample. Integer types round the sum to the nearest whole number, and
	 * float types keep the fraction.
	 */
	private STRaster ProcessAdd(STRaster Operand, double Value)
						throws Exception
		{
		STRaster
			TheOutput;
		int y,
			x,
			HeightInPixels,
			SamplesPerLine;
		byte[][]
			DestinMatrix,
			Matrix1;
		short[][]
			DestinMatrix1,
			Matrix1Shorts;
		int[][]
			DestinMatrix2,
			Matrix1Int;
		float[][]
			DestinMatrix4,
			Matrix1Float;
		double[][]
			DestinMatrix5,
			Matrix1Double;
		int
			Temp1,
			Temp2;

		TheOutput = new STRaster();

		HeightInPixels= Operand.GetHeightInPixels();
		SamplesPerLine = Operand.GetSamplesPerLine();

		// Properties are copied before Allocate so the new buffer takes the operand's size and
		// data type.
		TheOutput.CopyPropertiesButNotData(Operand);
		TheOutput.Allocate();

		// A data type with no case here returns the freshly allocated output without writing to
		// it.
		switch (Operand.GetDataType())
			{
			case UINT8:
				Matrix1 = Operand.GetMatrixOfBytes();
				DestinMatrix = TheOutput.GetMatrixOfBytes();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						// Java bytes are signed, so the mask recovers the unsigned 0..255 value. A
						// stored -56 reads as 200.
						Temp1 = ((int) Matrix1[y][x] & 0xFF);
						// Example: 200 + 100.4 rounds to 300, which is clamped to 255 unless
						// rollover is allowed.
						Temp2 = (int) Math.round(Temp1 + Value);

						if (!AllowRollover)
							{
							if (Temp2 < 0)
								Temp2 = 0;

							if (Temp2 > 255)
								Temp2 = 255;
							}

						DestinMatrix[y][x] = (byte) Temp2;
						}
					}
				break;

			// UINT16 and INT16 share one path, and both read their samples through the signed
			// short matrix.
			case UINT16:
			case INT16:
				Matrix1Shorts = Operand.GetMatrixOfShorts();
				DestinMatrix1 = TheOutput.GetMatrixOfShorts();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						Temp2 = (int) Matrix1Shorts[y][x];
						Temp1 = (short) (int)(Math.round(Temp2 + Value));

						if (Temp1 < -32767)
							Temp1 = -32767;

						if (Temp1 > 32767)
							Temp1 = 32767;

						DestinMatrix1[y][x] = (short) Temp1;
						}
					}
				break;

			case INT32:
				Matrix1Int = Operand.GetMatrixOfInts();
				DestinMatrix2 = TheOutput.GetMatrixOfInts();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						// Math.round returns a long, and the cast to int keeps only its low 32
						// bits.
						DestinMatrix2[y][x] = (int) Math.round((Matrix1Int[y][x] + Value));
						}
					}
				break;

			case FLOAT32:
				Matrix1Float = Operand.GetMatrixOfFloats();
				DestinMatrix4 = TheOutput.GetMatrixOfFloats();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						// The sum is computed in double and narrowed to float on store.
						DestinMatrix4[y][x] = (float) (Matrix1Float[y][x] + Value);
						}
					}
				break;

			case FLOAT64:
				Matrix1Double = Operand.GetMatrixOfDoubles();
				DestinMatrix5 = TheOutput.GetMatrixOfDoubles();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix5[y][x] = Matrix1Double[y][x] + Value;
						}
					}
				break;
			}

		return(TheOutput);
		}

	/**
	 * Mirrors ProcessAdd with Value subtracted. For example, an 8-bit 5 - 10.2 rounds to -5 and is
	 * clamped to 0.
	 */
	private STRaster ProcessSubtract(STRaster Operand, double Value)
		throws Exception
		{
		STRaster
			TheOutput;
		int y,
			x,
			HeightInPixels,
			SamplesPerLine;
		byte[][]
			DestinMatrix,
			Matrix1;
		short[][]
			DestinMatrix1,
			Matrix1Shorts;
		int[][]
			DestinMatrix2,
			Matrix1Int;
		float[][]
			DestinMatrix4,
			Matrix1Float;
		double[][]
			DestinMatrix5,
			Matrix1Double;
		int
			Temp1,
			Temp2;

		TheOutput = new STRaster();

		HeightInPixels= Operand.GetHeightInPixels();
		SamplesPerLine = Operand.GetSamplesPerLine();

		TheOutput.CopyPropertiesButNotData(Operand);
		TheOutput.Allocate();

		switch (Operand.GetDataType())
			{
			case UINT8:
				Matrix1 = Operand.GetMatrixOfBytes();
				DestinMatrix = TheOutput.GetMatrixOfBytes();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						Temp1 = ((int) Matrix1[y][x] & 0xFF);
						Temp2 = (int) Math.round(Temp1 - Value);

						if (!AllowRollover)
							{
							if (Temp2 < 0)
								Temp2 = 0;

							if (Temp2 > 255)
								Temp2 = 255;
							}

						DestinMatrix[y][x] = (byte) Temp2;

						}
					}
				break;

			case UINT16:
			case INT16:
				Matrix1Shorts = Operand.GetMatrixOfShorts();
				DestinMatrix1 = TheOutput.GetMatrixOfShorts();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						Temp2 = (int) Matrix1Shorts[y][x];
						Temp1 = (short) (int) Math.round(Temp2 - Value);

						if (Temp1 < -32767)
							Temp1 = -32767;

						if (Temp1 > 32767)
							Temp1 = 32767;

						DestinMatrix1[y][x] = (short) Temp1;
						}
					}
				break;

			case INT32:
				Matrix1Int = Operand.GetMatrixOfInts();
				DestinMatrix2 = TheOutput.GetMatrixOfInts();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix2[y][x] = (int) Math.round((Matrix1Int[y][x] - Value));
						}
					}
				break;

			case FLOAT32:
				Matrix1Float = Operand.GetMatrixOfFloats();
				DestinMatrix4 = TheOutput.GetMatrixOfFloats();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix4[y][x] = (float) (Matrix1Float[y][x] - Value);
						}
					}
				break;

			case FLOAT64:
				Matrix1Double = Operand.GetMatrixOfDoubles();
				DestinMatrix5 = TheOutput.GetMatrixOfDoubles();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix5[y][x] = Matrix1Double[y][x] - Value;
						}
					}
				break;
			}

		return(TheOutput);
		}

	/**
	 * Raises every sample to the power Value. Integer results are truncated toward zero, not
	 * rounded, so 2^0.5 = 1.414 is stored as 1.
	 */
	private STRaster ProcessPower(STRaster Operand, double Value)
		throws Exception
		{
		STRaster
			TheOutput;
		int y,
			x,
			HeightInPixels,
			SamplesPerLine;
		byte[][]
			DestinMatrix,
			Matrix1;
		short[][]
			DestinMatrix1,
			Matrix1Shorts;
		int[][]
			DestinMatrix2,
			Matrix1Int;
		float[][]
			DestinMatrix4,
			Matrix1Float;
		double[][]
			DestinMatrix5,
			Matrix1Double;
		int
			Temp1,
			Temp2;

		TheOutput = new STRaster();

		HeightInPixels= Operand.GetHeightInPixels();
		SamplesPerLine = Operand.GetSamplesPerLine();

		TheOutput.CopyPropertiesButNotData(Operand);
		TheOutput.Allocate();

		switch (Operand.GetDataType())
			{
			case UINT8:
				Matrix1 = Operand.GetMatrixOfBytes();
				DestinMatrix = TheOutput.GetMatrixOfBytes();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						Temp1 = ((int) Matrix1[y][x] & 0xFF);
						// A NaN from pow, such as a root taken with a fractional exponent, casts
						// to 0.
						Temp2 = (int) (Math.pow(Temp1, Value));

						if (!AllowRollover)
							{
							if (Temp2 < 0)
								Temp2 = 0;

							if (Temp2 > 255)
								Temp2 = 255;
							}

						DestinMatrix[y][x] = (byte) Temp2;


						}
					}
				break;

			case UINT16:
			case INT16:
				Matrix1Shorts = Operand.GetMatrixOfShorts();
				DestinMatrix1 = TheOutput.GetMatrixOfShorts();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						Temp2 = (int) Matrix1Shorts[y][x];
						Temp1 = (short) (int) Math.pow(Temp2, Value);

						if (Temp1 < -32767)
							Temp1 = -32767;

						if (Temp1 > 32767)
							Temp1 = 32767;

						DestinMatrix1[y][x] = (short) Temp1;
						}
					}
				break;

			case INT32:
				Matrix1Int = Operand.GetMatrixOfInts();
				DestinMatrix2 = TheOutput.GetMatrixOfInts();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix2[y][x] = (int) (Math.pow(Matrix1Int[y][x], Value));
						}
					}
				break;

			case FLOAT32:
				Matrix1Float = Operand.GetMatrixOfFloats();
				DestinMatrix4 = TheOutput.GetMatrixOfFloats();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix4[y][x] = (float) (Math.pow(Matrix1Float[y][x], Value));
						}
					}
				break;

			case FLOAT64:
				Matrix1Double = Operand.GetMatrixOfDoubles();
				DestinMatrix5 = TheOutput.GetMatrixOfDoubles();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix5[y][x] = Math.pow(Matrix1Double[y][x], Value);
						}
					}
				break;
			}

		return(TheOutput);
		}


	/**
	 * Raises the scalar Value to each sample as the exponent. This serves the val^raster form of
	 * ProcessCompute.
	 */
	private STRaster ProcessPower(double Value, STRaster Operand)
		throws Exception
		{
		STRaster
			TheOutput;
		int y,
			x,
			HeightInPixels,
			SamplesPerLine;
		byte[][]
			DestinMatrix,
			Matrix1;
		short[][]
			DestinMatrix1,
			Matrix1Shorts;
		int[][]
			DestinMatrix2,
			Matrix1Int;
		float[][]
			DestinMatrix4,
			Matrix1Float;
		double[][]
			DestinMatrix5,
			Matrix1Double;
		int
			Temp1,
			Temp2;

		TheOutput = new STRaster();

		HeightInPixels= Operand.GetHeightInPixels();
		SamplesPerLine = Operand.GetSamplesPerLine();

		TheOutput.CopyPropertiesButNotData(Operand);
		TheOutput.Allocate();

		switch (Operand.GetDataType())
			{
			case UINT8:
				Matrix1 = Operand.GetMatrixOfBytes();
				DestinMatrix = TheOutput.GetMatrixOfBytes();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						Temp1 = ((int) Matrix1[y][x] & 0xFF);
						// Example: 2^8 = 256, which is clamped to 255 unless rollover is allowed.
						// With rollover it is stored as 0.
						Temp2 = (int) (Math.pow(Value, Temp1));

						if (!AllowRollover)
							{
							if (Temp2 < 0)
								Temp2 = 0;

							if (Temp2 > 255)
								Temp2 = 255;
							}

						DestinMatrix[y][x] = (byte) Temp2;


						}
					}
				break;

			case UINT16:
			case INT16:
				Matrix1Shorts = Operand.GetMatrixOfShorts();
				DestinMatrix1 = TheOutput.GetMatrixOfShorts();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						Temp2 = (int) Matrix1Shorts[y][x];
						Temp1 = (short) (int) Math.pow(Value, Temp2);

						if (Temp1 < -32767)
							Temp1 = -32767;

						if (Temp1 > 32767)
							Temp1 = 32767;

						DestinMatrix1[y][x] = (short) Temp1;
						}
					}
				break;

			case INT32:
				Matrix1Int = Operand.GetMatrixOfInts();
				DestinMatrix2 = TheOutput.GetMatrixOfInts();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix2[y][x] = (int) (Math.pow(Value, Matrix1Int[y][x]));
						}
					}
				break;

			case FLOAT32:
				Matrix1Float = Operand.GetMatrixOfFloats();
				DestinMatrix4 = TheOutput.GetMatrixOfFloats();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix4[y][x] = (float) (Math.pow(Value, Matrix1Float[y][x]));
						}
					}
				break;

			case FLOAT64:
				Matrix1Double = Operand.GetMatrixOfDoubles();
				DestinMatrix5 = TheOutput.GetMatrixOfDoubles();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix5[y][x] = Math.pow(Value, Matrix1Double[y][x]);
						}
					}
				break;
			}

		return(TheOutput);
		}

	/**
	 * Multiplies every sample by Value. Integer types round the product, and 8-bit results are
	 * clamped unless rollover is allowed.
	 */
	private STRaster ProcessMultiply(STRaster Operand, double Value)
		throws Exception
		{
		STRaster
			TheOutput;
		int y,
			x,
			HeightInPixels,
			SamplesPerLine;
		int[][]
			SourceMatrix,
			DestinMatrix2;
		float[][]
			SourceMatrix2,
			DestinMatrix4;
		short[][]
			SourceMatrix3,
			DestinMatrix1;
		byte[][]
			DestinMatrix,
			Matrix1;
		double[][]
			DestinMatrix3,
			Matrix1Double;
		int
			Temp1,
			Temp2;

		TheOutput = new STRaster();

		HeightInPixels= Operand.GetHeightInPixels();
		SamplesPerLine = Operand.GetSamplesPerLine();

		TheOutput.CopyPropertiesButNotData(Operand);
		TheOutput.Allocate();

		switch (Operand.GetDataType())
			{
			case INT32:
				SourceMatrix = Operand.GetMatrixOfInts();
				DestinMatrix2 = TheOutput.GetMatrixOfInts();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix2[y][x] = (int) Math.round((SourceMatrix[y][x] * Value));
						}
					}
				break;

			case FLOAT32:
				SourceMatrix2 = Operand.GetMatrixOfFloats();
				DestinMatrix4 = TheOutput.GetMatrixOfFloats();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix4[y][x] = (float) (SourceMatrix2[y][x] * Value);
						}
					}
				break;

			case INT16:
			case UINT16:
				SourceMatrix3 = Operand.GetMatrixOfShorts();
				DestinMatrix1 = TheOutput.GetMatrixOfShorts();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						Temp1 = (SourceMatrix3[y][x]);
						// Example: 1000 * 2.5 rounds to 2500, which fits a short and is stored
						// unchanged.
						Temp1 = (short) (int) (Math.round(Temp1 * Value));

						if (Temp1 < -32767)
							Temp1 = -32767;

						if (Temp1 > 32767)
							Temp1 = 32767;

						DestinMatrix1[y][x] = (short) Temp1;
						}
					}
				break;

			case UINT8:
				Matrix1 = Operand.GetMatrixOfBytes();
				DestinMatrix = TheOutput.GetMatrixOfBytes();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						Temp1 = ((int) Matrix1[y][x] & 0xFF);
						// Example: 100 * 3 = 300, which is clamped to 255. A negative factor
						// clamps every nonzero pixel to 0 unless rollover is allowed.
						Temp2 = (int) Math.round(Temp1 * Value);

						if (!AllowRollover)
							{
							if (Temp2 < 0)
								Temp2 = 0;

							if (Temp2 > 255)
								Temp2 = 255;
							}

						DestinMatrix[y][x] = (byte) Temp2;
						}
					}
				break;

			case FLOAT64:
				Matrix1Double = Operand.GetMatrixOfDoubles();
				DestinMatrix3 = TheOutput.GetMatrixOfDoubles();
				for (y=0; y < HeightInPixels; y++)
					{
					for (x=0; x < SamplesPerLine; x++)
						{
						DestinMatrix3[y][x] = Matrix1Double[y][x] * Value;
						}
					}
				break;
			}

		return(TheOutput);
		}



	}
