package org.gdal.ogr;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an OGR layer: its definition and features, read one after another (see ogr.java).
 */
public class Layer
{
	final String Name;
	final FeatureDefn TheDefn;
	final List<Feature> Features = new ArrayList<Feature>();
	private int NextFeature = 0;

	Layer(String NewName, int GeomType)
	{
		Name = NewName;
		TheDefn = new FeatureDefn(GeomType);
	}

	public String GetName() { return Name; }

	public FeatureDefn GetLayerDefn() { return TheDefn; }

	public int GetGeomType() { return TheDefn.GetGeomType(); }

	public int GetFeatureCount() { return Features.size(); }

	public void ResetReading() { NextFeature = 0; }

	public Feature GetNextFeature() { return NextFeature < Features.size() ? Features.get(NextFeature++) : null; }

	public int CreateField(FieldDefn TheField)
	{
		TheDefn.Fields.add(TheField);
		return ogrConstants.OGRERR_NONE;
	}

	public int CreateFeature(Feature TheFeature)
	{
		// This stores the object itself, whereas GDAL stores a copy and assigns it a FID.
		Features.add(TheFeature);
		return ogrConstants.OGRERR_NONE;
	}
}
