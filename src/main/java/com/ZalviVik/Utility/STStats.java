package com.ZalviVik.Utility;

/**
 * Simple statistics of arrays of values. NaN values are left out. The standard deviation is the
 * population one (divided by N), as STRasterArrayUtil.GetStdDev does for rasters.
 */
public class STStats
{
	public static double GetMin(double[] TheValues)
	{
		double Result = Double.NaN;
		for (int i = 0; i < TheValues.length; i++)
		{
			if (Double.isNaN(TheValues[i])) continue;
			// The first value that is not NaN starts the search, so an empty or all-NaN array
			// gives NaN.
			if (Double.isNaN(Result) || (TheValues[i] < Result)) Result = TheValues[i];
		}
		return Result;
	}

	public static double GetMax(double[] TheValues)
	{
		double Result = Double.NaN;
		for (int i = 0; i < TheValues.length; i++)
		{
			if (Double.isNaN(TheValues[i])) continue;
			if (Double.isNaN(Result) || (TheValues[i] > Result)) Result = TheValues[i];
		}
		return Result;
	}

	public static double GetMean(double[] TheValues)
	{
		double Sum = 0;
		int Count = 0;
		for (int i = 0; i < TheValues.length; i++)
		{
			if (Double.isNaN(TheValues[i])) continue;
			Sum += TheValues[i];
			Count++;
		}
		if (Count == 0) return Double.NaN;
		return Sum / Count;
	}

	public static double GetMean(int[] TheValues)
	{
		return GetMean(ToDoubles(TheValues));
	}

	public static double GetStdDev(double[] TheValues)
	{
		double Mean = GetMean(TheValues);
		double Sum = 0;
		int Count = 0;
		for (int i = 0; i < TheValues.length; i++)
		{
			if (Double.isNaN(TheValues[i])) continue;
			Sum += (TheValues[i] - Mean) * (TheValues[i] - Mean);
			Count++;
		}
		if (Count == 0) return Double.NaN;
		return Math.sqrt(Sum / Count);
	}

	public static double GetStdDev(int[] TheValues)
	{
		return GetStdDev(ToDoubles(TheValues));
	}

	/**
	 * Counts the values in NumBins bins of equal width from the minimum to the maximum value; the
	 * maximum falls in the last bin. When all values are equal they all fall in the first bin.
	 */
	public static long[] Histogram(double[] TheValues, int NumBins)
	{
		// NumBins must be at least 1. An empty or all-NaN array gives all zero counts.
		long[] Counts = new long[NumBins];
		double Min = GetMin(TheValues);
		double Max = GetMax(TheValues);
		if (Double.isNaN(Min)) return Counts;
		// Example: values 0 to 10 in 5 bins give a width of 2. 9.9 falls in bin 4, and 10 would
		// give bin 5, so it is moved back to 4.
		double BinWidth = (Max - Min) / NumBins;
		for (int i = 0; i < TheValues.length; i++)
		{
			if (Double.isNaN(TheValues[i])) continue;
			int Bin = 0;
			if (BinWidth > 0) Bin = (int) ((TheValues[i] - Min) / BinWidth);
			if (Bin >= NumBins) Bin = NumBins - 1;
			Counts[Bin]++;
		}
		return Counts;
	}

	private static double[] ToDoubles(int[] TheValues)
	{
		double[] Result = new double[TheValues.length];
		for (int i = 0; i < TheValues.length; i++) Result[i] = TheValues[i];
		return Result;
	}
}
