package com.ZalviVik.Utility;

/**
 * Finds a "nice" interval (1, 2 or 5 times a power of ten) to divide a range of values into bars
 * or ticks, so that the labels of the values fit in the space available: used by scale bars,
 * graph axes and the coordinate borders of scenes.
 */
public class STScaleInfoUtil
{
	private double RefBarWidth = 0;     // the interval found, 0 when none fits
	private double RefStart = 0;        // the first multiple of the interval at or above the minimum
	private int NumBars = 0;            // intervals from RefStart that fit up to the maximum
	private int NumFractionalDigits = 0;
	private int TotalCharacters = 0;    // characters in the longest label

	/**
	 * These are the interval multipliers tried, in order, within each power of ten.
	 */
	private static final double[] Steps = { 1, 2, 5 };

	/**
	 * Divides Min..Max, shown over AvailableWidth, into the most intervals (between MinBars and
	 * MaxBars) whose labels, DigitWidth per character plus one character of space, fit in the
	 * width of an interval.
	 */
	public void FindBarWidth2(double Min, double Max, double DigitWidth, double AvailableWidth, int MinBars, int MaxBars)
	{
		// Nothing is returned, and the results are read through the getters.
		Find(Min, Max, DigitWidth, AvailableWidth, MinBars, MaxBars, true, null, false);
	}

	/**
	 * As FindBarWidth2, but the labels stand one above the other: an interval must be at least
	 * two digit heights high. Returns the interval.
	 */
	public double FindBarHeight(double Min, double Max, double DigitHeight, double AvailableHeight, int MinBars, int MaxBars)
	{
		Find(Min, Max, DigitHeight, AvailableHeight, MinBars, MaxBars, false, null, false);
		return RefBarWidth;
	}

	/**
	 * As FindBarWidth2 for coordinate labels written in the given format. Returns the interval.
	 */
	public double FindIntervalWidth(double Min, double Max, double DigitWidth, double AvailableWidth, int MinBars, int MaxBars, STCoordinateUtil.FORMAT Format)
	{
		// Labels are always measured as longitudes here.
		Find(Min, Max, DigitWidth, AvailableWidth, MinBars, MaxBars, true, Format, false);
		return RefBarWidth;
	}

	private void Find(double Min, double Max, double DigitSize, double Available, int MinBars, int MaxBars, boolean ByWidth, STCoordinateUtil.FORMAT Format, boolean Latitude)
	{
		// These are cleared first, so a search that finds nothing leaves an interval of 0 and
		// RefStart at Min.
		RefBarWidth = 0;
		NumBars = 0;
		RefStart = Min;
		NumFractionalDigits = 0;
		TotalCharacters = 0;
		double Range = Max - Min;
		// The negated tests also reject a NaN range or a NaN width.
		if (!(Range > 0) || !(Available > 0) || (MaxBars < 1)) return;

		// Start at the power of ten just below the smallest interval allowed
		int Power = (int) Math.floor(Math.log10(Range / MaxBars));
		for (int Tries = 0; Tries < 40; Tries++, Power++)
		{
			for (int s = 0; s < Steps.length; s++)
			{
				double Interval = Steps[s] * Math.pow(10, Power);
				// The 1e-9 keeps a minimum that is already a multiple, up to rounding, from moving
				// on to the next one. Min 3 with interval 2 gives Start 4.
				double Start = Math.ceil((Min / Interval) - 1e-9) * Interval;
				int Bars = (int) Math.floor(((Max - Start) / Interval) + 1e-9);
				// Bars only shrink as the interval grows, so no later try can reach MinBars.
				if (Bars < MinBars) return; // the intervals only get larger from here
				if (Bars > MaxBars) continue;

				// An interval of 0.05 has Power -2 and gets two fractional digits, while powers of
				// 0 and above get none.
				int Fraction = Math.max(0, -Power);
				// Only the first and last labels are measured.
				int Characters = Math.max(LabelLength(Start, Fraction, Format, Latitude), LabelLength(Start + Bars * Interval, Fraction, Format, Latitude));
				// This is the interval in screen units: 300 across for a range of 100 makes an
				// interval of 20 take 60.
				double IntervalSize = Available * Interval / Range;
				double Needed = ByWidth ? (Characters + 1) * DigitSize : 2 * DigitSize;
				// The first fit is the smallest interval, which gives the most bars.
				if (Needed <= IntervalSize)
				{
					RefBarWidth = Interval;
					RefStart = Start;
					NumBars = Bars;
					NumFractionalDigits = Fraction;
					TotalCharacters = Characters;
					return;
				}
			}
		}
	}

	private int LabelLength(double Value, int Fraction, STCoordinateUtil.FORMAT Format, boolean Latitude)
	{
		if (Format != null) return FormatCoordinate(Value, Format, Latitude, Fraction).length();
		return FormatNumber(Value, Fraction).length();
	}

	private static String FormatNumber(double Value, int Fraction)
	{
		String Result = String.format("%." + Fraction + "f", Value);
		// This drops the sign from a negative zero, so "-0.00" becomes "0.00".
		if (Result.matches("-0(\\.0*)?")) Result = Result.substring(1);
		return Result;
	}

	public double GetRefBarWidth()
	{
		return RefBarWidth;
	}

	public double GetRefStart()
	{
		return RefStart;
	}

	public int GetNumBars()
	{
		return NumBars;
	}

	public int GetNumFractionalDigits()
	{
		return NumFractionalDigits;
	}

	public int GetTotalCharacters()
	{
		return TotalCharacters;
	}

	/**
	 * A value as a label, with the fractional digits of the interval found.
	 */
	public String GetLabelText(double Value)
	{
		return FormatNumber(Value, NumFractionalDigits);
	}

	/**
	 * A coordinate as a label in the given format: a latitude (Y) when Latitude is true, else a
	 * longitude (X).
	 */
	public String FormatCoordinate(double Value, STCoordinateUtil.FORMAT Format, boolean Latitude)
	{
		// This uses the fractional digits of the last search.
		return FormatCoordinate(Value, Format, Latitude, NumFractionalDigits);
	}

	private String FormatCoordinate(double Value, STCoordinateUtil.FORMAT Format, boolean Latitude, int Fraction)
	{
		return STCoordinateUtil.GetDMS(Value, Latitude ? STCoordinateUtil.DIRECTION_TYPE.LATITUDE : STCoordinateUtil.DIRECTION_TYPE.LONGITUDE, Format, Fraction);
	}
}
