package com.ZalviVik.EPSG;

/**
 * The EPSG table of projection methods, read from the data file that STEPSGDatabase writes.
 */
public class STEPSG_Method_Defs
	{
	private static STEPSG_Method[] TheElements= null;

	private static synchronized STEPSG_Method[] GetElements()
		{
		// The table is read once, under the class lock. If reading throws, TheElements stays null
		// and the next call tries again.
		if (TheElements == null)
			{
			String[][] Rows= STEPSGDatabase.ReadTable(STEPSGDatabase.METHOD_FILE);
			TheElements= new STEPSG_Method[Rows.length];
			for (int i= 0; i < Rows.length; i++) TheElements[i]= new STEPSG_Method(Rows[i]);
			}
		return TheElements;
		}

	public static int GetNumElements()
		{
		// Loads the table first if needed.
		return GetElements().length;
		}

	/**
	 * Null when the index is outside the table.
	 */
	public static STEPSG_Method GetElementFromIndex(int Index)
		{
		STEPSG_Method[] Elements= GetElements();
		STEPSG_Method Result= null;
		// The index is a row position as stored in PCS rows, not an EPSG code.
		if (Index >= 0 && Index < Elements.length) Result= Elements[Index];
		return Result;
		}
	}
