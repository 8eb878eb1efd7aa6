package org.gdal.gdalconst;

/**
 * Stand-in for GDAL's Java constants (GDAL's native library is not available here): the raster
 * data types that the stand-in's Dataset stores.
 */
public class gdalconst
{
	public static final int GDT_Unknown = 0;
	public static final int GDT_Byte = 1;
	public static final int GDT_UInt16 = 2;
	public static final int GDT_Int16 = 3;
	public static final int GDT_UInt32 = 4;
	public static final int GDT_Int32 = 5;
	public static final int GDT_Float32 = 6;
	public static final int GDT_Float64 = 7;
	public static final int CE_None = 0;
}
