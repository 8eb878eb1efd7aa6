package com.ZalviVik.EPSG;

/**
 * One row of the EPSG table of linear units, with its size in meters.
 */
public class STEPSG_UnitOfMeasure
	{
	private int EPSGCode= 0;
	private String Name= null;
	private double ConversionFactor= 0;

	/**
	 * Columns: code, name, meters per unit
	 */
	STEPSG_UnitOfMeasure(String[] Row)
		{
		EPSGCode= Integer.parseInt(Row[0]);
		Name= Row[1];
		// Metres per unit, for example 0.3048 for the foot. PCS lengths are in this unit.
		ConversionFactor= Double.parseDouble(Row[2]);
		}

	public int GetEPSGCode()
		{
		return EPSGCode;
		}

	public String GetName()
		{
		return Name;
		}

	/**
	 * Meters per unit
	 */
	public double GetConversionFactor()
		{
		return ConversionFactor;
		}
	}
