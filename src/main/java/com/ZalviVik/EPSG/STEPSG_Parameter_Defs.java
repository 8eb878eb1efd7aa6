package com.ZalviVik.EPSG;

/**
 * The EPSG table of projection parameters, read from the data file that STEPSGDatabase writes.
 */
public class STEPSG_Parameter_Defs
	{
	private static STEPSG_Parameter[] TheElements= null;

	private static synchronized STEPSG_Parameter[] GetElements()
		{
		// The table is read once, under the class lock. A failed read leaves TheElements null, and
		// the next call tries again.
		if (TheElements == null)
			{
			String[][] Rows= STEPSGDatabase.ReadTable(STEPSGDatabase.PARAMETER_FILE);
			TheElements= new STEPSG_Parameter[Rows.length];
			for (int i= 0; i < Rows.length; i++) TheElements[i]= new STEPSG_Parameter(Rows[i]);
			}
		return TheElements;
		}

	/**
	 * Null when the index is outside the table.
	 */
	public static STEPSG_Parameter GetElementFromIndex(int Index)
		{
		STEPSG_Parameter[] Elements= GetElements();
		STEPSG_Parameter Result= null;
		// The index is a row position from method or PCS rows, not an EPSG code.
		if (Index >= 0 && Index < Elements.length) Result= Elements[Index];
		return Result;
		}
	}
