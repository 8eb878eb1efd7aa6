package org.gdal.ogr;

/**
 * Stand-in for OGR's constants (GDAL's native library is not available here; see ogr.java).
 */
public class ogrConstants
{
	/**
	 * Only a subset of OGR's constants is defined here; others, such as OFTWideString, are absent.
	 */
	public static final int wkb25DBit = 0x80000000;
	public static final int wkbUnknown = 0;
	public static final int wkbPoint = 1;
	public static final int wkbLineString = 2;
	public static final int wkbPolygon = 3;
	public static final int wkbMultiPoint = 4;
	public static final int wkbMultiLineString = 5;
	public static final int wkbMultiPolygon = 6;
	public static final int wkbGeometryCollection = 7;
	public static final int wkbNone = 100;
	public static final int wkbLinearRing = 101;

	public static final int OFTInteger = 0;
	public static final int OFTIntegerList = 1;
	public static final int OFTReal = 2;
	public static final int OFTRealList = 3;
	public static final int OFTString = 4;
	public static final int OFTStringList = 5;
	public static final int OFTBinary = 8;
	public static final int OFTDate = 9;
	public static final int OFTTime = 10;
	public static final int OFTDateTime = 11;

	public static final int OGRERR_NONE = 0;
	public static final int OGRERR_FAILURE = 6;
}
