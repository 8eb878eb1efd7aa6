package com.ZalviVik.EPSG;

/**
 * One row of the EPSG table of projected coordinate systems. The geographic system, area, method,
 * parameters and linear unit are indexes into the other tables. Angular parameter values are in
 * degrees, lengths in the linear unit of the system.
 */
public class STEPSG_PCS
	{
	private int EPSGCode= 0;
	private String Name= null;
	private int GCSIndex= -1;
	private int AreaIndex= -1;
	private int MethodIndex= -1;
	private int UnitOfMeasureIndex= -1;
	private int[] ParameterIndexes= null;
	private double[] ParameterValues= null;

	/**
	 * Columns: code, name, GCS index, area index, method index, unit index, parameter indexes
	 * (comma separated), parameter values (comma separated)
	 */
	STEPSG_PCS(String[] Row)
		{
		EPSGCode= Integer.parseInt(Row[0]);
		Name= Row[1];
		GCSIndex= Integer.parseInt(Row[2]);
		// -1 when the system has no area.
		AreaIndex= Integer.parseInt(Row[3]);
		MethodIndex= Integer.parseInt(Row[4]);
		UnitOfMeasureIndex= Integer.parseInt(Row[5]);
		// The two arrays are parallel: ParameterValues[i] is the value of parameter
		// ParameterIndexes[i]. Both are empty when their column is empty.
		ParameterIndexes= STEPSGDatabase.ParseInts(Row[6]);
		String[] Values= Row[7].length() == 0 ? new String[0] : Row[7].split(",");
		ParameterValues= new double[Values.length];
		for (int i= 0; i < Values.length; i++) ParameterValues[i]= Double.parseDouble(Values[i]);
		}

	public int GetEPSGCode()
		{
		return EPSGCode;
		}

	public String GetName()
		{
		return Name;
		}

	public int GetGCSIndex()
		{
		return GCSIndex;
		}

	public STEPSG_GCS GetGCS()
		{
		// Null if GCSIndex falls outside the GCS table.
		return STEPSG_GCS_Defs.GetElementFromIndex(GCSIndex);
		}

	public int GetAreaIndex()
		{
		return AreaIndex;
		}

	public int GetMethodIndex()
		{
		return MethodIndex;
		}

	public int GetUnitOfMeasureIndex()
		{
		return UnitOfMeasureIndex;
		}

	public int[] GetParameterIndexes()
		{
		return ParameterIndexes;
		}

	public double[] GetParameterValues()
		{
		return ParameterValues;
		}
	}
