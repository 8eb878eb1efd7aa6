package com.ZalviVik.EPSG;

/**
 * One row of the EPSG table of projection parameters (e.g. "False easting").
 */
public class STEPSG_Parameter
	{
	private int EPSGCode= 0;
	private String Name= null;

	/**
	 * Columns: code, name
	 */
	STEPSG_Parameter(String[] Row)
		{
		// Rows are in numeric code order, and other tables refer to them by position.
		EPSGCode= Integer.parseInt(Row[0]);
		Name= Row[1];
		}

	public int GetEPSGCode()
		{
		return EPSGCode;
		}

	public String GetName()
		{
		return Name;
		}
	}
