package org.gdal.ogr;

/**
 * Stand-in for an OGR field definition (see ogr.java).
 */
public class FieldDefn
{
	private final String Name;
	private final int Type;

	public FieldDefn(String NewName, int NewType) { Name = NewName; Type = NewType; }

	public String GetName() { return Name; }

	public int GetFieldType() { return Type; }

	public int GetWidth() { return 0; }

	public int GetPrecision() { return 0; }
}
