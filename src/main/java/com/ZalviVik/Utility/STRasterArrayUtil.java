/*
 * Combines several rasters cell by cell into their mean and their population standard deviation,
 * converting any raster that is not FLOAT64 to doubles first. GetStdDev takes the raster that
 * GetMean produced for the same array.
 */
package com.ZalviVik.Utility;

import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STCalculator;
import com.ZalviVik.RasterTransform.STClassifier;
import com.ZalviVik.RasterTransform.STDataType;

public class STRasterArrayUtil
	{
	public static STRaster GetMean(STRaster[] TheRasters) throws Exception
		{
		int NumRasters = TheRasters.length;
		STRaster MeanRaster = null;
		
		for (int i = 0; i < NumRasters; i++)
			{
			STRaster TheRaster = TheRasters[i];
			
			if (TheRaster.GetDataType() != STRaster.DATA_TYPE.FLOAT64)
				{
				TheRaster = STDataType.ConvertToDouble(TheRaster);
				}
				
			if (MeanRaster == null)
				{
				MeanRaster = TheRaster;
				}
			else
				{
				MeanRaster = STCalculator.Add(MeanRaster, TheRaster);
				}			
			}
					
		// The divisor is the array length; an empty array reaches this line with MeanRaster still
		// null.
		MeanRaster = STCalculator.Divide(MeanRaster, NumRasters);
		
		return MeanRaster;
		}
		
	/********************************************************************************************/

	public static STRaster GetStdDev(STRaster MeanRaster, STRaster[] TheRasters) throws Exception
		{
		int NumRasters = TheRasters.length;
		STRaster StdDevRaster = null;
		
		for (int i = 0; i < NumRasters; i++)
			{
			STRaster TheRaster = TheRasters[i];
			
			if (TheRaster.GetDataType() != STRaster.DATA_TYPE.FLOAT64)
				{
				TheRaster = STDataType.ConvertToDouble(TheRaster);
				}
				
			// For the result to be a deviation, MeanRaster must be the mean of these same rasters.
			STRaster Temp = STCalculator.Subtract(TheRaster, MeanRaster);
			Temp = STCalculator.Power(Temp, 2.0);
				
			if (StdDevRaster == null)
				{
				StdDevRaster = Temp;
				}
			else
				{
				StdDevRaster = STCalculator.Add(StdDevRaster, Temp);
				}			
			}
					
		// Dividing by the count rather than count - 1 gives the population figure: values 2, 4 and
		// 6 with mean 4 give squared differences 4, 0 and 4, a mean of 8 / 3 ≈ 2.67, and a square
		// root of about 1.63.
		StdDevRaster = STCalculator.Divide(StdDevRaster, NumRasters);
		StdDevRaster = STCalculator.Power(StdDevRaster, 0.5);
		StdDevRaster = STClassifier.ClassifyNaNToNewValue(StdDevRaster, 0.0);
		
		return StdDevRaster;
		}

	/********************************************************************************************/
	}
