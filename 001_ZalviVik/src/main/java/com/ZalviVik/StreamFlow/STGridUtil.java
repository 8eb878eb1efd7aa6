/*
 * Static helpers for 2-D arrays indexed [y][x]: filling, copying, summing, converting element
 * types, and clamping cells against a scalar or a matching grid. The methods share no state. Fill,
 * copy, sum and clamp walk each row by that row's own length, so jagged grids are handled. The
 * three conversion methods take the width from row 0 and assume every row is that long.
 */
package com.ZalviVik.StreamFlow;

/*******************************************************************************
 * STGridUtil
 ******************************************************************************/
public class STGridUtil
{
	// Filling functions
	public static void FillGrid(double[][] TheMatrix, double Value)
	{
		for(int y = 0; y < TheMatrix.length; ++y)
		{
			double[] TheRow = TheMatrix[y];
			for(int x = 0; x < TheRow.length; ++x)
			{
				try {	TheMatrix[y][x] = Value;	} catch (Exception e) {	throw e; }
			}
		}
	}

	public static void FillGrid(int[][] TheMatrix, int Value)
	{
		for(int y = 0; y < TheMatrix.length; ++y)
		{
			int[] TheRow = TheMatrix[y];
			for(int x = 0; x < TheRow.length; ++x)
			{
				try {	TheMatrix[y][x] = Value;	} catch (Exception e) {	throw e; }
			}
		}
	}
	
	// Cloning functions
	public static void CopyGrid(double[][] SourceMatrix, double[][] DestinMatrix)
	{
		// The loops follow the source's shape, so the destination needs at least as many rows,
		// each at least as long as the matching source row. Destination cells beyond the source
		// are left untouched.
		for(int y = 0; y < SourceMatrix.length; ++y)
		{
			double[] SourceRow = SourceMatrix[y];
			for(int x = 0; x < SourceRow.length; ++x)
			{
				DestinMatrix[y][x] = SourceRow[x];
			}
		}
	}

	public static double[][] CloneGrid(double[][] SourceMatrix)
	{
		double[][] DestinMatrix = null;
		if (SourceMatrix != null) 
		{
			// A new outer array is built and each row is cloned, so the copy shares no row with
			// the source. A null source returns null, but a null row inside it fails at clone.
			DestinMatrix = new double[SourceMatrix.length][];
			for(int y = 0; y < SourceMatrix.length; ++y)
			{
				DestinMatrix[y]= SourceMatrix[y].clone();
			}		
		}
		return	DestinMatrix;
	}

	public static byte[][] CloneGrid(byte[][] SourceMatrix)
	{
		byte[][] DestinMatrix = null;
		if (SourceMatrix != null) 
		{
			DestinMatrix = new byte[SourceMatrix.length][];
			for(int y = 0; y < SourceMatrix.length; ++y)
			{
				DestinMatrix[y]= SourceMatrix[y].clone();
			}		
		}
		return	DestinMatrix;
	}

	// Calculation functions
	public static double CalculateSum(double[][] TheMatrix)
	{
		// Running total in row-major order; a grid with no rows or empty rows sums to 0.
		double Result = 0;
		for(int y = 0; y < TheMatrix.length; ++y)
		{
			double[] TheRow = TheMatrix[y];
			for(int x = 0; x < TheRow.length; ++x)
			{
				Result += TheRow[x];
			}
		}
		return Result;
	}
	
	// Convert functions
	public static double[][] CloneGridToDouble(int[][] SourceMatrix)
	{
		double[][] DestinMatrix = null;
		if (SourceMatrix != null) 
		{
			int Height = SourceMatrix.length;
			// Width is read from row 0 only, so a grid with zero rows throws here. Later rows
			// shorter than row 0 throw, and longer ones are cut to row 0's width.
			int Width = SourceMatrix[0].length;

			DestinMatrix = new double[Height][];
			for(int y = 0; y < Height; ++y)
			{
				double[] TheRow = new double[Width]; 
				for(int x = 0; x < Width; ++x)
				{
					TheRow[x] = SourceMatrix[y][x];				
				}
				DestinMatrix[y] = TheRow;
			}
		}
		return DestinMatrix;
	}

	public static double[][] CloneGridToDouble(byte[][] SourceMatrix)
	{
		double[][] DestinMatrix = null;
		if (SourceMatrix != null) 
		{
			int Height = SourceMatrix.length;
			int Width = SourceMatrix[0].length;

			DestinMatrix = new double[Height][];
			for(int y = 0; y < Height; ++y)
			{
				double[] TheRow = new double[Width]; 
				for(int x = 0; x < Width; ++x)
				{
					TheRow[x] = SourceMatrix[y][x];				
				}
				DestinMatrix[y] = TheRow;
			}
		}
		return DestinMatrix;
	}

	public static byte[][] CloneGridToByte(int[][] SourceMatrix)
	{
		byte[][] DestinMatrix = null;
		if (SourceMatrix != null) 
		{
			int Height = SourceMatrix.length;
			int Width = SourceMatrix[0].length;

			DestinMatrix = new byte[Height][];
			for(int y = 0; y < Height; ++y)
			{
				byte[] TheRow = new byte[Width]; 
				for(int x = 0; x < Width; ++x)
				{
					// The byte cast keeps only the low 8 bits, so 200 becomes -56 and 256 becomes
					// 0.
					TheRow[x] = (byte)SourceMatrix[y][x];				
				}
				DestinMatrix[y] = TheRow;
			}
		}
		return DestinMatrix;
	}

	// Limiting functions
	public static void SetMaximum(double[][] TheGrid, double Value)
	{
		for(int y = 0; y < TheGrid.length; ++y)
		{
			double[] TheRow = TheGrid[y];
			for(int x = 0; x < TheRow.length; ++x)
			{
				try 
				{
					// Any cell below Value is raised to Value, so Value acts as a lower bound:
					// with Value 0, -3 becomes 0 and 5 stays 5.
					if (TheGrid[y][x] < Value) TheGrid[y][x] = Value;
				} 
				catch (Exception e) {throw e; }
			}
		}
	}
	
	public static void SetMaximum(double[][] TheGrid, double[][] TheValues)
	{
		for(int y = 0; y < TheGrid.length; ++y)
		{
			double[] TheRow = TheGrid[y];
			for(int x = 0; x < TheRow.length; ++x)
			{
				try 
				{
					// Cell-by-cell lower bound; TheValues must be at least as large as TheGrid in
					// every row.
					if (TheGrid[y][x] < TheValues[y][x]) TheGrid[y][x] = TheValues[y][x];
				} catch (Exception e) {throw e; }
			}
		}
	}
	
	public static void SetMinimum(double[][] TheGrid, double Value)
	{
		for(int y = 0; y < TheGrid.length; ++y)
		{
			double[] TheRow = TheGrid[y];
			for(int x = 0; x < TheRow.length; ++x)
			{
				try 
				{
					// Any cell above Value is lowered to Value, an upper bound: with Value 10, 12
					// becomes 10 and 4 stays 4.
					if (TheGrid[y][x] > Value) TheGrid[y][x] = Value;
				} 
				catch (Exception e) {throw e; }
			}
		}
	}
	
	public static void SetMinimum(double[][] TheGrid, double[][] TheValues)
	{
		for(int y = 0; y < TheGrid.length; ++y)
		{
			double[] TheRow = TheGrid[y];
			for(int x = 0; x < TheRow.length; ++x)
			{
				try 
				{
					// Cell-by-cell upper bound taken from the matching cell of TheValues, which
					// must cover TheGrid's shape.
					if (TheGrid[y][x] > TheValues[y][x]) TheGrid[y][x] = TheValues[y][x];
				} 
				catch (Exception e) {throw e; }
			}
		}
	}
}
