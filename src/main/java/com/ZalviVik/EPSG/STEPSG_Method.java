package com.ZalviVik.EPSG;

/**
 * One row of the EPSG table of projection methods (e.g. "Transverse Mercator") with the
 * parameters the method takes, as indexes into the parameter table.
 */
public class STEPSG_Method
	{
	private int EPSGCode= 0;
	private String Name= null;
	private int[] ParameterIndexes= null;

	/**
	 * Columns: code, name, parameter indexes (comma separated)
	 */
	STEPSG_Method(String[] Row)
		{
		EPSGCode= Integer.parseInt(Row[0]);
		Name= Row[1];
		// An empty column gives an empty array. The indexes point into STEPSG_Parameter_Defs, in
		// the order the method's first conversion lists them.
		ParameterIndexes= STEPSGDatabase.ParseInts(Row[2]);
		}

	public int GetEPSGCode()
		{
		return EPSGCode;
		}

	public String GetName()
		{
		return Name;
		}

	public int[] GetParameterIndexes()
		{
		return ParameterIndexes;
		}
	}
