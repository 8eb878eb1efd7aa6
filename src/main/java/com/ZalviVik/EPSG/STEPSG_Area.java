package com.ZalviVik.EPSG;

/**
 * One row of the EPSG area (extent) table: the geographic bounds, in degrees, where a coordinate
 * system is used.
 */
public class STEPSG_Area
	{
	private int EPSGCode= 0;
	private double WestLongitude= 0;
	private double EastLongitude= 0;
	private double NorthLatitude= 0;
	private double SouthLatitude= 0;

	/**
	 * Columns: code, west, east, north, south
	 */
	STEPSG_Area(String[] Row)
		{
		// The column order is AREA_FILE's as STEPSGDatabase saves it. Each column must parse,
		// since there is no default.
		EPSGCode= Integer.parseInt(Row[0]);
		WestLongitude= Double.parseDouble(Row[1]);
		EastLongitude= Double.parseDouble(Row[2]);
		NorthLatitude= Double.parseDouble(Row[3]);
		SouthLatitude= Double.parseDouble(Row[4]);
		}

	public int GetEPSGCode()
		{
		return EPSGCode;
		}

	public double GetWestLongitude()
		{
		return WestLongitude;
		}

	public double GetEastLongitude()
		{
		return EastLongitude;
		}

	public double GetNorthLatitude()
		{
		return NorthLatitude;
		}

	public double GetSouthLatitude()
		{
		return SouthLatitude;
		}
	}
