package com.ZalviVik.EPSG;

import java.util.HashMap;

/**
 * The EPSG table of geographic coordinate systems, read from the data file that STEPSGDatabase
 * writes. Its first rows are fixed (see STEPSGDatabase): STGCS_EPSG names WGS 84 by its index 3.
 */
public class STEPSG_GCS_Defs
	{
	private static STEPSG_GCS[] TheElements= null;
	private static HashMap<Integer,Integer> TheIndexes= null;

	private static synchronized STEPSG_GCS[] GetElements()
		{
		if (TheElements == null)
			{
			String[][] Rows= STEPSGDatabase.ReadTable(STEPSGDatabase.GCS_FILE);
			// The table is filled into a local array and published only when complete, along with
			// TheIndexes, which GetIndexFromEPSGCode reads.
			STEPSG_GCS[] Elements= new STEPSG_GCS[Rows.length];
			TheIndexes= new HashMap<Integer,Integer>();
			for (int i= 0; i < Rows.length; i++)
				{
				Elements[i]= new STEPSG_GCS(Rows[i]);
				// If a code appears twice, it keeps the later index.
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
	public static STEPSG_GCS GetElementFromIndex(int Index)
		{
		STEPSG_GCS[] Elements= GetElements();
		STEPSG_GCS Result= null;
		if (Index >= 0 && Index < Elements.length) Result= Elements[Index];
		return Result;
		}

	/**
	 * -1 when the code is not in the table.
	 */
	public static int GetIndexFromEPSGCode(int EPSGCode)
		{
		// This call loads the table, and with it TheIndexes, if that has not happened yet.
		GetElements();
		Integer Index= TheIndexes.get(EPSGCode);
		return Index == null ? -1 : Index;
		}

	/**
	 * 0 when the index is outside the table.
	 */
	public static int GetEPSGCodeFromIndex(int Index)
		{
		STEPSG_GCS TheGCS= GetElementFromIndex(Index);
		return TheGCS == null ? 0 : TheGCS.GetEPSGCode();
		}
	}
