package com.ZalviVik.RasterTransform;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRasterCombiner;

/*
 * Private helpers that compare two rasters pixel by pixel (equal, not equal, greater than,
 * less than, greater than or equal) and write a 0/1 result raster for each supported data type.
 */
@STScriptingClass
public class STCalculator extends STTransformRasterCombiner {
	/**
	 * Compares two rasters pixel by pixel and returns a new raster of the same type and size that
	 * holds 1 where Operand1 equals Operand2 and 0 elsewhere. Operand2 must have the same data
	 * type and at least the same height and samples per line as Operand1, since only Operand1 is
	 * checked. A smaller Operand2 raises an index exception, and a different type reads the wrong
	 * matrix.
	 */
	private STRaster ProcessEqual(STRaster Operand1, STRaster Operand2) throws Exception {
		int HeightInPixels = Operand1.GetHeightInPixels();
		int SamplesPerLine = Operand1.GetSamplesPerLine();

		STRaster TheOutput = new STRaster();
		// The output takes Operand1's properties, so its data type matches the inputs and the 0/1
		// flags are stored in that type (bytes, shorts, ints, floats or doubles).
		TheOutput.CopyPropertiesButNotData(Operand1);
		TheOutput.Allocate();

		// A data type with no case here leaves the output's pixels as Allocate left them and still
		// returns it.
		switch (Operand1.GetDataType()) {
		case UINT8: {
			byte[][] Matrix1 = Operand1.GetMatrixOfBytes();
			byte[][] Matrix2 = Operand2.GetMatrixOfBytes();
			byte[][] DestinMatrix = TheOutput.GetMatrixOfBytes();
			int Temp1;
			int Temp2;
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					// Masking with 0xFF reads the bytes as unsigned 0..255. For equality the
					// result is the same either way, but the ordering helpers below depend on it.
					Temp1 = Matrix1[y][x] & 0xFF;
					Temp2 = Matrix2[y][x] & 0xFF;
					if (Temp1 == Temp2) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case INT32: {
			int[][] Matrix1 = Operand1.GetMatrixOfInts();
			int[][] Matrix2 = Operand2.GetMatrixOfInts();
			int[][] DestinMatrix = TheOutput.GetMatrixOfInts();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] == Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case FLOAT32: {
			float[][] Matrix1 = Operand1.GetMatrixOfFloats();
			float[][] Matrix2 = Operand2.GetMatrixOfFloats();
			float[][] DestinMatrix = TheOutput.GetMatrixOfFloats();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					// Under Java float rules NaN never equals anything, itself included, so a NaN
					// on either side gives 0.
					if (Matrix1[y][x] == Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case FLOAT64: {
			double[][] Matrix1 = Operand1.GetMatrixOfDoubles();
			double[][] Matrix2 = Operand2.GetMatrixOfDoubles();
			double[][] DestinMatrix = TheOutput.GetMatrixOfDoubles();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] == Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case INT16:
		// INT16 and UINT16 share the short matrix. Equality tests the bit pattern, so the
		// signedness of the stored short does not change the result.
		case UINT16: {
			short[][] Matrix1 = Operand1.GetMatrixOfShorts();
			short[][] Matrix2 = Operand2.GetMatrixOfShorts();
			short[][] DestinMatrix = TheOutput.GetMatrixOfShorts();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] == Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		}
		// Called only after every pixel is written, so listeners see the finished result.
		TheOutput.RasterChanged();
		return TheOutput;
	}

	/**
	 * Same contract as ProcessEqual, with 1 where the operands differ and 0 where they are equal.
	 */
	private STRaster ProcessNotEqual(STRaster Operand1, STRaster Operand2) throws Exception {
		int HeightInPixels = Operand1.GetHeightInPixels();
		int SamplesPerLine = Operand1.GetSamplesPerLine();

		STRaster TheOutput = new STRaster();
		TheOutput.CopyPropertiesButNotData(Operand1);
		TheOutput.Allocate();

		switch (Operand1.GetDataType()) {
		case UINT8: {
			byte[][] Matrix1 = Operand1.GetMatrixOfBytes();
			byte[][] Matrix2 = Operand2.GetMatrixOfBytes();
			byte[][] DestinMatrix = TheOutput.GetMatrixOfBytes();
			int Temp1;
			int Temp2;
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					Temp1 = Matrix1[y][x] & 0xFF;
					Temp2 = Matrix2[y][x] & 0xFF;
					if (Temp1 != Temp2) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case INT32: {
			int[][] Matrix1 = Operand1.GetMatrixOfInts();
			int[][] Matrix2 = Operand2.GetMatrixOfInts();
			int[][] DestinMatrix = TheOutput.GetMatrixOfInts();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] != Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case FLOAT32: {
			float[][] Matrix1 = Operand1.GetMatrixOfFloats();
			float[][] Matrix2 = Operand2.GetMatrixOfFloats();
			float[][] DestinMatrix = TheOutput.GetMatrixOfFloats();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					// Because NaN != NaN is true in Java, a NaN on either side gives 1.
					if (Matrix1[y][x] != Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case FLOAT64: {
			double[][] Matrix1 = Operand1.GetMatrixOfDoubles();
			double[][] Matrix2 = Operand2.GetMatrixOfDoubles();
			double[][] DestinMatrix = TheOutput.GetMatrixOfDoubles();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] != Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case INT16:
		case UINT16: {
			short[][] Matrix1 = Operand1.GetMatrixOfShorts();
			short[][] Matrix2 = Operand2.GetMatrixOfShorts();
			short[][] DestinMatrix = TheOutput.GetMatrixOfShorts();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] != Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		}
		TheOutput.RasterChanged();
		return TheOutput;
	}

	/**
	 * Same contract as ProcessEqual, with 1 where Operand1 is strictly greater than Operand2.
	 */
	private STRaster ProcessGreaterThan(STRaster Operand1, STRaster Operand2) throws Exception {
		int HeightInPixels = Operand1.GetHeightInPixels();
		int SamplesPerLine = Operand1.GetSamplesPerLine();

		STRaster TheOutput = new STRaster();
		TheOutput.CopyPropertiesButNotData(Operand1);
		TheOutput.Allocate();

		switch (Operand1.GetDataType()) {
		case UINT8: {
			byte[][] Matrix1 = Operand1.GetMatrixOfBytes();
			byte[][] Matrix2 = Operand2.GetMatrixOfBytes();
			byte[][] DestinMatrix = TheOutput.GetMatrixOfBytes();
			int Temp1;
			int Temp2;
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					// Without the 0xFF mask, Java's signed bytes would turn 200 into -56, so 200 >
					// 100 would come out 0. With the mask, 200 > 100 gives 1.
					Temp1 = Matrix1[y][x] & 0xFF;
					Temp2 = Matrix2[y][x] & 0xFF;
					if (Temp1 > Temp2) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case INT32: {
			int[][] Matrix1 = Operand1.GetMatrixOfInts();
			int[][] Matrix2 = Operand2.GetMatrixOfInts();
			int[][] DestinMatrix = TheOutput.GetMatrixOfInts();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] > Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case FLOAT32: {
			float[][] Matrix1 = Operand1.GetMatrixOfFloats();
			float[][] Matrix2 = Operand2.GetMatrixOfFloats();
			float[][] DestinMatrix = TheOutput.GetMatrixOfFloats();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					// Any comparison involving NaN is false, so NaN pixels give 0.
					if (Matrix1[y][x] > Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case FLOAT64: {
			double[][] Matrix1 = Operand1.GetMatrixOfDoubles();
			double[][] Matrix2 = Operand2.GetMatrixOfDoubles();
			double[][] DestinMatrix = TheOutput.GetMatrixOfDoubles();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] > Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case INT16:
		case UINT16: {
			short[][] Matrix1 = Operand1.GetMatrixOfShorts();
			short[][] Matrix2 = Operand2.GetMatrixOfShorts();
			short[][] DestinMatrix = TheOutput.GetMatrixOfShorts();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					// Shorts are compared as Java's signed values.
					if (Matrix1[y][x] > Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		}
		TheOutput.RasterChanged();
		return TheOutput;
	}

	/**
	 * Same contract as ProcessEqual, with 1 where Operand1 is strictly less than Operand2.
	 */
	private STRaster ProcessLessThan(STRaster Operand1, STRaster Operand2) throws Exception {
		int HeightInPixels = Operand1.GetHeightInPixels();
		int SamplesPerLine = Operand1.GetSamplesPerLine();

		STRaster TheOutput = new STRaster();
		TheOutput.CopyPropertiesButNotData(Operand1);
		TheOutput.Allocate();

		switch (Operand1.GetDataType()) {
		case UINT8: {
			byte[][] Matrix1 = Operand1.GetMatrixOfBytes();
			byte[][] Matrix2 = Operand2.GetMatrixOfBytes();
			byte[][] DestinMatrix = TheOutput.GetMatrixOfBytes();
			int Temp1;
			int Temp2;
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					// The unsigned read makes 10 < 250 give 1. Signed, 250 would be -6 and give 0.
					Temp1 = Matrix1[y][x] & 0xFF;
					Temp2 = Matrix2[y][x] & 0xFF;
					if (Temp1 < Temp2) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case INT32: {
			int[][] Matrix1 = Operand1.GetMatrixOfInts();
			int[][] Matrix2 = Operand2.GetMatrixOfInts();
			int[][] DestinMatrix = TheOutput.GetMatrixOfInts();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] < Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case FLOAT32: {
			float[][] Matrix1 = Operand1.GetMatrixOfFloats();
			float[][] Matrix2 = Operand2.GetMatrixOfFloats();
			float[][] DestinMatrix = TheOutput.GetMatrixOfFloats();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					// NaN pixels give 0 here too, so this result is not the complement of the
					// greater-than-or-equal result where NaN occurs.
					if (Matrix1[y][x] < Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case FLOAT64: {
			double[][] Matrix1 = Operand1.GetMatrixOfDoubles();
			double[][] Matrix2 = Operand2.GetMatrixOfDoubles();
			double[][] DestinMatrix = TheOutput.GetMatrixOfDoubles();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] < Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case INT16:
		case UINT16: {
			short[][] Matrix1 = Operand1.GetMatrixOfShorts();
			short[][] Matrix2 = Operand2.GetMatrixOfShorts();
			short[][] DestinMatrix = TheOutput.GetMatrixOfShorts();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					// Shorts are compared as Java's signed values.
					if (Matrix1[y][x] < Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		}
		TheOutput.RasterChanged();
		return TheOutput;
	}

	/**
	 * Same contract as ProcessEqual, with 1 where Operand1 is greater than or equal to Operand2.
	 */
	private STRaster ProcessGreaterThanOrEqual(STRaster Operand1, STRaster Operand2) throws Exception {
		int HeightInPixels = Operand1.GetHeightInPixels();
		int SamplesPerLine = Operand1.GetSamplesPerLine();

		STRaster TheOutput = new STRaster();
		TheOutput.CopyPropertiesButNotData(Operand1);
		TheOutput.Allocate();

		switch (Operand1.GetDataType()) {
		case UINT8: {
			byte[][] Matrix1 = Operand1.GetMatrixOfBytes();
			byte[][] Matrix2 = Operand2.GetMatrixOfBytes();
			byte[][] DestinMatrix = TheOutput.GetMatrixOfBytes();
			int Temp1;
			int Temp2;
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					// The unsigned read keeps 255 >= 0 at 1 instead of treating 255 as -1.
					Temp1 = Matrix1[y][x] & 0xFF;
					Temp2 = Matrix2[y][x] & 0xFF;
					if (Temp1 >= Temp2) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case INT32: {
			int[][] Matrix1 = Operand1.GetMatrixOfInts();
			int[][] Matrix2 = Operand2.GetMatrixOfInts();
			int[][] DestinMatrix = TheOutput.GetMatrixOfInts();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] >= Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case FLOAT32: {
			float[][] Matrix1 = Operand1.GetMatrixOfFloats();
			float[][] Matrix2 = Operand2.GetMatrixOfFloats();
			float[][] DestinMatrix = TheOutput.GetMatrixOfFloats();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					// For NaN, >= is false, so a NaN pixel gives 0 even when both sides are NaN.
					// For other values this is the exact complement of ProcessLessThan.
					if (Matrix1[y][x] >= Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case FLOAT64: {
			double[][] Matrix1 = Operand1.GetMatrixOfDoubles();
			double[][] Matrix2 = Operand2.GetMatrixOfDoubles();
			double[][] DestinMatrix = TheOutput.GetMatrixOfDoubles();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					if (Matrix1[y][x] >= Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		case INT16:
		case UINT16: {
			short[][] Matrix1 = Operand1.GetMatrixOfShorts();
			short[][] Matrix2 = Operand2.GetMatrixOfShorts();
			short[][] DestinMatrix = TheOutput.GetMatrixOfShorts();
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < SamplesPerLine; x++) {
					// Shorts are compared as Java's signed values.
					if (Matrix1[y][x] >= Matrix2[y][x]) {
						DestinMatrix[y][x] = 1;
					} else {
						DestinMatrix[y][x] = 0;
					}
				}
			}
		}
		break;
		}
		TheOutput.RasterChanged();
		return TheOutput;
	}
}
