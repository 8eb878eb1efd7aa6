/*
 * Per-pixel helpers on STRaster: building a validity mask from pixel data, reading a band vector
 * at a fractional position by bilinear weighting, and counting pixels equal to a value. In
 * SetMaskToNonZeroData each row array interleaves bands, so band b of column x sits at x ×
 * NumBands + b. InterpolatePixelByRef turns reference coordinates into fractional pixel
 * coordinates and hands them to InterpolatePixelByPixelCoordinates. CountPixelsWithValue honours
 * the mask, skipping pixels whose mask entry is 0.
 */
package com.ZalviVik.Utility;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Raster.STRaster;

public class STRasterUtil
	{
	public static void SetMaskToNonZeroData(STRaster TheRaster) throws Exception
		{
		int WidthInPixels = TheRaster.GetWidthInPixels();
		int HeightInPixels = TheRaster.GetHeightInPixels();
		int NumBands = TheRaster.GetNumBands();

		// The mask holds one byte per pixel, not per band, and starts all 0; a data type with no
		// case below leaves it all 0.
		byte[][] TheMaskBuffer = new byte[HeightInPixels][WidthInPixels];

		switch (TheRaster.GetDataType()) 
			{
			case UINT8:
				{
                int InputValue = 0;
                int OutputValue = 0;

				byte[][] TheInputBuffer = TheRaster.GetMatrixOfBytes();
				
				for (int y = 0; y < HeightInPixels; y++)
					{
					for (int x = 0; x < WidthInPixels; x++)
						{
						OutputValue = 0;
						
						// A pixel gets 255 if any band is non-zero and stays 0 only when every
						// band is 0: a three-band pixel (0, 0, 7) gets 255.
						for (int Band = 0; Band < NumBands; Band++)
							{
							InputValue = TheInputBuffer[y][(x * NumBands) + Band];
							// The & 0xFF reads the signed byte as 0 to 255; zero stays zero either
							// way.
							if ((InputValue & 0x000000FF)!= 0)
								{
								OutputValue = 255;
								}							
							}	

						TheMaskBuffer[y][x] = (byte)OutputValue;							
						}
					}

				break;
				}
				
			case UINT16:
			case INT16:
				{
                int InputValue = 0;
                int OutputValue = 0;

				short[][] TheInputBuffer = TheRaster.GetMatrixOfShorts();
				
				for (int y = 0; y < HeightInPixels; y++)
					{
					for (int x = 0; x < WidthInPixels; x++)
						{
						OutputValue = 0;
						
						for (int Band = 0; Band < NumBands; Band++)
							{
							InputValue = TheInputBuffer[y][(x * NumBands) + Band];
							if (InputValue != 0)
								{
								OutputValue = 255;
								}							
							}	

						TheMaskBuffer[y][x] = (byte)OutputValue;							
						}
					}

				break;
				}
				
			case INT32:
				{
                int InputValue = 0;
                int OutputValue = 0;

				int[][] TheInputBuffer = TheRaster.GetMatrixOfInts();
				
				for (int y = 0; y < HeightInPixels; y++)
					{
					for (int x = 0; x < WidthInPixels; x++)
						{
						OutputValue = 0;
						
						for (int Band = 0; Band < NumBands; Band++)
							{
							InputValue = TheInputBuffer[y][(x * NumBands) + Band];
							if (InputValue != 0)
								{
								OutputValue = 255;
								}							
							}	

						TheMaskBuffer[y][x] = (byte)OutputValue;							
						}
					}

				break;
				}
				
			case FLOAT32:
				{
                float InputValue = 0;
                float OutputValue = 0;

				float[][] TheInputBuffer = TheRaster.GetMatrixOfFloats();
				
				for (int y = 0; y < HeightInPixels; y++)
					{
					for (int x = 0; x < WidthInPixels; x++)
						{
						OutputValue = 0;
						
						for (int Band = 0; Band < NumBands; Band++)
							{
							InputValue = TheInputBuffer[y][(x * NumBands) + Band];
							// NaN is not equal to 0, so a NaN band marks the pixel as data.
							if (InputValue != 0)
								{
								OutputValue = 255;
								}							
							}	

						TheMaskBuffer[y][x] = (byte)OutputValue;							
						}
					}

				break;
				}
				
			case FLOAT64:
				{
                double InputValue = 0;
                double OutputValue = 0;

				double[][] TheInputBuffer = TheRaster.GetMatrixOfDoubles();
				
				for (int y = 0; y < HeightInPixels; y++)
					{
					for (int x = 0; x < WidthInPixels; x++)
						{
						OutputValue = 0;
						
						for (int Band = 0; Band < NumBands; Band++)
							{
							InputValue = TheInputBuffer[y][(x * NumBands) + Band];
							if (InputValue != 0)
								{
								OutputValue = 255;
								}							
							}	

						TheMaskBuffer[y][x] = (byte)OutputValue;							
						}
					}

				break;
				}

			}

		TheRaster.SetMaskMatrix(TheMaskBuffer);
		}

	/**********************************************************************************************/
	
	public static double[] InterpolatePixelByPixelCoordinates(STRaster TheRaster, double PixelX, double PixelY) throws Exception
		{	
		double[] Result = null;
		
		// Casting truncates toward zero, so a negative position keeps the base pixel nearer zero
		// with a negative remainder: -0.5 gives pixel 0 and remainder -0.5.
		int IntPixelX = (int)PixelX;
		int IntPixelY = (int)PixelY;
		
		double RemainderX = PixelX - IntPixelX;
		double RemainderY = PixelY - IntPixelY;

		double[] Pixel_UpperLeft 	= TheRaster.GetPixelByPixelCoordinates(IntPixelX,	IntPixelY);
		double[] Pixel_UpperRight 	= TheRaster.GetPixelByPixelCoordinates(IntPixelX + 1,	IntPixelY);
		double[] Pixel_LowerRight 	= TheRaster.GetPixelByPixelCoordinates(IntPixelX + 1,	IntPixelY + 1);
		double[] Pixel_LowerLeft 	= TheRaster.GetPixelByPixelCoordinates(IntPixelX,		IntPixelY + 1);
		
		// Null is returned only when all four corners come back null.
		if ((Pixel_UpperLeft 	!= null) ||
			(Pixel_UpperRight 	!= null) ||
			(Pixel_LowerRight 	!= null) ||
			(Pixel_LowerLeft 	!= null))
			{
			if (Result == null) 
				{
				Result = new double[TheRaster.GetNumBands()];
				}

			int NumPixels = 0;

			for (int i = 0; i < TheRaster.GetNumBands(); i++) 
				{
				double Sum = 0.0;

				if (Pixel_UpperLeft != null) 
					{
					// Each corner's weight is the product of its closeness in X and in Y, and the
					// four weights add up to 1: at (2.25, 3.5) the corners (2,3), (3,3), (3,4) and
					// (2,4) get 0.375, 0.125, 0.125 and 0.375. A corner that comes back null drops
					// its term, and the remaining weights are not rescaled.
					Sum += (Pixel_UpperLeft[i]) * (1.0 - RemainderX) * (1.0 - RemainderY);
					NumPixels++;
					}

				if (Pixel_UpperRight != null) 
					{
					Sum += (Pixel_UpperRight[i]) * RemainderX * (1.0 - RemainderY);
					NumPixels++;
					}

				if (Pixel_LowerRight != null) 
					{
					Sum += (Pixel_LowerRight[i]) * RemainderX * RemainderY;
					NumPixels++;
					}

				if (Pixel_LowerLeft != null) 
					{
					Sum += (Pixel_LowerLeft[i]) * (1.0 - RemainderX) * RemainderY;
					NumPixels++;
					}

				Result[i] = Sum;
				}
			}

		return Result;
		}

	/************************************************************************************/
	
	public static double[] InterpolatePixelByRef(STRaster TheRaster, double RefX, double RefY) throws Exception 
		{
		double[] Result = null;
		
		STBounds TheBounds = TheRaster.GetBounds();
		// A raster without bounds throws before any coordinate conversion is tried.
		if (TheBounds == null) throw new Exception("Bounds not set");

		double PixelX = TheRaster.GetPixelXFromRefX(RefX);
		double PixelY = TheRaster.GetPixelYFromRefY(RefY);
		
		Result = InterpolatePixelByPixelCoordinates(TheRaster, PixelX, PixelY);

		return Result;
		}
		
	/************************************************************************************/
	
	public static int CountPixelsWithValue(STRaster TheRaster, double Value) throws Exception
		{
		int NumPixels = 0;

		int WidthInPixels = TheRaster.GetWidthInPixels();
		int HeightInPixels = TheRaster.GetHeightInPixels();
		byte[][] TheMask = TheRaster.GetMaskMatrix();

		switch (TheRaster.GetDataType()) 
			{
			case UINT8:
				{
				byte[][] TheData = TheRaster.GetMatrixOfBytes();
				// The double narrows to int and then to byte, so 200.0 becomes -56, matching a
				// stored unsigned 200; fractions are dropped, so 3.7 counts 3, and 256 wraps to 0.
				byte ByteValue = (byte)Value;

				for (int y = 0; y < HeightInPixels; y++)
					{
					for (int x = 0; x < WidthInPixels; x++)
						{
						// A null mask counts every pixel; otherwise pixels whose mask entry is 0
						// are skipped.
						if ((TheMask == null) || (TheMask[y][x] != 0))
							{
							if (TheData[y][x] == ByteValue)
								{
								NumPixels++;	
								}	
							}	              
						}
					}

				return NumPixels;
				}
				
			// Only UINT8 rasters are counted; every other data type throws.
			default:
				{
				throw new Exception("Sorry, STRasterUtil.CountPixelsWithValue does not support this data type.");
				}
			}
		}	

	}
