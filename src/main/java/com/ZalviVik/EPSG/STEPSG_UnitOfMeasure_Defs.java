package com.ZalviVik.EPSG;

/**
 * The EPSG table of linear units, read from the data file that STEPSGDatabase writes. Its first
 * rows are fixed (see STEPSGDatabase): STLinearUnit names foot, metre and US survey foot by their
 * indexes 3, 4 and 5.
 */
public class STEPSG_UnitOfMeasure_Defs
	{
	private static STEPSG_UnitOfMeasure[] TheElements= null;

	private static synchronized STEPSG_UnitOfMeasure[] GetElements()
		{
		if (TheElements == null)
			{
			// Rows 3, 4 and 5 are fixed units named by index, so the saved file must keep its
			// first rows in order.
			String[][] Rows= STEPSGDatabase.ReadTable(STEPSGDatabase.UNIT_FILE);
			TheElements= new STEPSG_UnitOfMeasure[Rows.length];
			for (int i= 0; i < Rows.length; i++) TheElements[i]= new STEPSG_UnitOfMeasure(Rows[i]);
			}
		return TheElements;
		}

	/**
	 * Null when the index is outside the table.
	 */
	public static STEPSG_UnitOfMeasure GetElementFromIndex(int Index)
		{
		STEPSG_UnitOfMeasure[] Elements= GetElements();
		STEPSG_UnitOfMeasure Result= null;
		// The index is a row position as stored in PCS rows, not an EPSG code.
		if (Index >= 0 && Index < Elements.length) Result= Elements[Index];
		return Result;
		}
	}
