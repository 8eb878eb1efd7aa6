/*
 * Holds a tag, type, count and value array, and converts any element to a number on request.
 */
package com.sun.media.jai.codec;

import java.lang.reflect.Array;

/**
 * Stand-in for JAI's TIFF field (javax.media:jai_codec is not served here): a tag number, a TIFF
 * type and its values. SHORT values are chars, LONG longs, RATIONAL pairs of longs, ASCII
 * strings; other arrays (e.g. ints for SHORT) are read through their numbers.
 */
public class TIFFField implements Comparable
{
	public static final int TIFF_BYTE = 1;
	public static final int TIFF_ASCII = 2;
	public static final int TIFF_SHORT = 3;
	public static final int TIFF_LONG = 4;
	public static final int TIFF_RATIONAL = 5;
	public static final int TIFF_SBYTE = 6;
	public static final int TIFF_UNDEFINED = 7;
	public static final int TIFF_SSHORT = 8;
	public static final int TIFF_SLONG = 9;
	public static final int TIFF_SRATIONAL = 10;
	public static final int TIFF_FLOAT = 11;
	public static final int TIFF_DOUBLE = 12;

	private final int Tag;
	private final int Type;
	private final int Count;
	private final Object Data;

	public TIFFField(int NewTag, int NewType, int NewCount, Object NewData)
	{
		Tag = NewTag;
		Type = NewType;
		Count = NewCount;
		Data = NewData;
	}

	public int getTag() { return Tag; }

	public int getType() { return Type; }

	public int getCount() { return Count; }

	/**
	 * The values as they were given
	 */
	public Object getData() { return Data; }

	public double getAsDouble(int Index)
	{
		Object Value = Array.get(Data, Index);
		if (Value instanceof Character) return (Character)Value;
		if (Value instanceof Number) {
			double Result = ((Number)Value).doubleValue();
			if (Type == TIFF_BYTE && Result < 0) Result += 256;
			return Result;
		}
		if (Value instanceof long[]) return (double)((long[])Value)[0] / ((long[])Value)[1];
		if (Value instanceof int[]) return (double)((int[])Value)[0] / ((int[])Value)[1];
		return Double.parseDouble(Value.toString().replace("\0", "").trim());
	}

	public int getAsInt(int Index) { return (int)getAsLong(Index); }

	/**
	 * Truncates the double from getAsDouble, so a LONG above 2^53 can lose digits, whereas JAI
	 * reads integer types directly.
	 */
	public long getAsLong(int Index) { return (long)getAsDouble(Index); }

	public float getAsFloat(int Index) { return (float)getAsDouble(Index); }

	/**
	 * Works for any type through toString, whereas JAI's class reads only ASCII strings.
	 */
	public String getAsString(int Index) { return Array.get(Data, Index).toString(); }

	public char[] getAsChars()
	{
		if (Data instanceof char[]) return (char[])Data;
		char[] Result = new char[Array.getLength(Data)];
		for (int i = 0; i < Result.length; i++) Result[i] = (char)getAsInt(i);
		return Result;
	}

	public double[] getAsDoubles()
	{
		if (Data instanceof double[]) return (double[])Data;
		double[] Result = new double[Array.getLength(Data)];
		for (int i = 0; i < Result.length; i++) Result[i] = getAsDouble(i);
		return Result;
	}

	public int compareTo(Object Other) { return Integer.compare(Tag, ((TIFFField)Other).Tag); }
}
