package com.ZalviVik.EPSG;

import java.util.HashMap;

/**
 * The EPSG table of projected coordinate systems, read from the data file that STEPSGDatabase
 * writes.
 */
public class STEPSG_PCS_Defs
	{
	private static STEPSG_PCS[] TheElements= null;
	private static HashMap<Integer,Integer> TheIndexes= null;

	private static synchronized STEPSG_PCS[] GetElements()
		{
		if (TheElements == null)
			{
			String[][] Rows= STEPSGDatabase.ReadTable(STEPSGDatabase.PCS_FILE);
			// The table is filled into a local array and published only when complete, together
			// with TheIndexes.
			STEPSG_PCS[] Elements= new STEPSG_PCS[Rows.length];
			TheIndexes= new HashMap<Integer,Integer>();
			for (int i= 0; i < Rows.length; i++)
				{
				Elements[i]= new STEPSG_PCS(Rows[i]);
				// If a code appears twice, it keeps the later row.
				TheIndexes.put(Elements[i].GetEPSGCode(),i);
				}
			TheElements= Elements;
			}
		return TheElements;
		}

	public static int GetNumElements()
		{
		return GetElements().length;
		}

	/**
	 * Null when the index is outside the table.
	 */
	public static STEPSG_PCS GetElementFromIndex(int Index)
		{
		STEPSG_PCS[] Elements= GetElements();
		STEPSG_PCS Result= null;
		if (Index >= 0 && Index < Elements.length) Result= Elements[Index];
		return Result;
		}

	/**
	 * Null when the code is not in the table.
	 */
	public static STEPSG_PCS GetElementFromEPSGCode(int EPSGCode)
		{
		STEPSG_PCS[] Elements= GetElements();
		// TheIndexes is set by GetElements, so it is never read before the first load.
		Integer Index= TheIndexes.get(EPSGCode);
		return Index == null ? null : Elements[Index];
		}
	}
