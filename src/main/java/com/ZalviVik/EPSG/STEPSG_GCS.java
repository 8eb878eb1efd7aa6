package com.ZalviVik.EPSG;

/**
 * One row of the EPSG table of geographic coordinate systems: the datum, its spheroid and prime
 * meridian, and the angular unit.
 */
public class STEPSG_GCS
	{
	private int EPSGCode= 0;
	private String Name= null;
	private String DatumName= null;
	private String SpheroidName= null;
	private double MajorAxis= 0;
	private double MinorAxis= 0;
	private double InverseFlattening= 0;
	private String PrimeMeridianName= null;
	private double PrimeMeridianValue= 0;
	private String GCSUnitName= null;
	private double GCSUnitValue= 0;

	/**
	 * Columns: code, name, datum, spheroid, semi major axis (m), semi minor axis (m), inverse
	 * flattening (0 for a sphere), prime meridian, its longitude (degrees), unit, radians per unit
	 */
	STEPSG_GCS(String[] Row)
		{
		EPSGCode= Integer.parseInt(Row[0]);
		Name= Row[1];
		DatumName= Row[2];
		SpheroidName= Row[3];
		// Both axes are already in metres, whatever unit the database gave.
		MajorAxis= Double.parseDouble(Row[4]);
		MinorAxis= Double.parseDouble(Row[5]);
		// 0 means a sphere, where the minor axis equals the major axis.
		InverseFlattening= Double.parseDouble(Row[6]);
		PrimeMeridianName= Row[7];
		// In degrees, converted from any sexagesimal or other angle unit when the table was built.
		PrimeMeridianValue= Double.parseDouble(Row[8]);
		GCSUnitName= Row[9];
		// Radians per unit, about 0.0174533 for the degree, which is also the default when the
		// system's axis unit was unusable.
		GCSUnitValue= Double.parseDouble(Row[10]);
		}

	public int GetEPSGCode()
		{
		return EPSGCode;
		}

	public String GetName()
		{
		return Name;
		}

	public String GetGCSName()
		{
		// Returns the same value as GetName.
		return Name;
		}

	public String GetDatumName()
		{
		return DatumName;
		}

	public String GetSpheroidName()
		{
		return SpheroidName;
		}

	public double GetMajorAxis()
		{
		return MajorAxis;
		}

	public double GetMinorAxis()
		{
		return MinorAxis;
		}

	public double GetInverseFlattening()
		{
		return InverseFlattening;
		}

	public String GetPrimeMeridianName()
		{
		return PrimeMeridianName;
		}

	/**
	 * Degrees east of Greenwich
	 */
	public double GetPrimeMeridianValue()
		{
		return PrimeMeridianValue;
		}

	public String GetGCSUnitName()
		{
		return GCSUnitName;
		}

	/**
	 * Radians per unit
	 */
	public double GetGCSUnitValue()
		{
		return GCSUnitValue;
		}
	}
