package org.gdal.ogr;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an OGR layer definition: the geometry type and the fields (see ogr.java).
 */
public class FeatureDefn
{
	final List<FieldDefn> Fields = new ArrayList<FieldDefn>();
	int GeomType;

	FeatureDefn(int NewGeomType) { GeomType = NewGeomType; }

	public int GetGeomType() { return GeomType; }

	public int GetFieldCount() { return Fields.size(); }

	public FieldDefn GetFieldDefn(int Index) { return Fields.get(Index); }

	int GetFieldIndex(String Name)
	{
		for (int i = 0; i < Fields.size(); i++) if (Fields.get(i).GetName().equals(Name)) return i;
		return -1;
	}
}
