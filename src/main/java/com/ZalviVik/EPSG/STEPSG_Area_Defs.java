package com.ZalviVik.EPSG;

/**
 * The EPSG area table, read from the data file that STEPSGDatabase writes.
 */
public class STEPSG_Area_Defs
	{
	private static STEPSG_Area[] TheElements= null;

	private static synchronized STEPSG_Area[] GetElements()
		{
		// The table is read once, under the class lock. If reading throws, TheElements stays null
		// and the next call tries again.
		if (TheElements == null)
			{
			String[][] Rows= STEPSGDatabase.ReadTable(STEPSGDatabase.AREA_FILE);
			TheElements= new STEPSG_Area[Rows.length];
			for (int i= 0; i < Rows.length; i++) TheElements[i]= new STEPSG_Area(Rows[i]);
			}
		return TheElements;
		}

	/**
	 * Null when the index is outside the table.
	 */
	public static STEPSG_Area GetElementFromIndex(int Index)
		{
		STEPSG_Area[] Elements= GetElements();
		STEPSG_Area Result= null;
		// The index is a row position as stored in PCS rows, not an EPSG code.
		if (Index >= 0 && Index < Elements.length) Result= Elements[Index];
		return Result;
		}
	}
