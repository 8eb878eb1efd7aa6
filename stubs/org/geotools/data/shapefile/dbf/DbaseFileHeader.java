package org.geotools.data.shapefile.dbf;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GeoTools' dBase header (GeoTools is not served here): the number of records and
 * the columns of a dBase III file.
 */
public class DbaseFileHeader
{
	int NumRecords = 0;
	final List<String> Names = new ArrayList<String>();
	final List<Character> Types = new ArrayList<Character>();
	final List<Integer> Lengths = new ArrayList<Integer>();
	final List<Integer> Decimals = new ArrayList<Integer>();

	public void setNumRecords(int New) { NumRecords = New; }

	public int getNumRecords() { return NumRecords; }

	public int getNumFields() { return Names.size(); }

	/**
	 * Types: C (text), N (number), F (float), D (date), L (logical)
	 */
	public void addColumn(String Name, char Type, int Length, int DecimalCount)
	{
		Names.add(Name.length() > 10 ? Name.substring(0, 10) : Name);
		// Any type letter is kept here, where GeoTools rejects an undefined type.
		Types.add(Character.toUpperCase(Type));
		Lengths.add(Character.toUpperCase(Type) == 'D' ? 8 : Math.min(Length, 254));
		Decimals.add(DecimalCount);
	}
}
