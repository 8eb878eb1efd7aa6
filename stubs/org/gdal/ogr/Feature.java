package org.gdal.ogr;

/**
 * Stand-in for an OGR feature: a geometry and field values, kept as text (see ogr.java).
 */
public class Feature
{
	final FeatureDefn TheDefn;
	String[] Values;
	Geometry TheGeometry = null;

	public Feature(FeatureDefn NewDefn)
	{
		TheDefn = NewDefn;
		Values = new String[NewDefn.GetFieldCount()];
	}

	public Geometry GetGeometryRef() { return TheGeometry; }

	public int SetGeometryDirectly(Geometry New) { TheGeometry = New; return 0; }

	public String GetFieldAsString(int Index) { return Index < Values.length && Values[Index] != null ? Values[Index] : ""; }

	private void Set(String Name, String Value)
	{
		int Index = TheDefn.GetFieldIndex(Name);
		if (Index != -1) {
			if (Values.length < TheDefn.GetFieldCount()) Values = java.util.Arrays.copyOf(Values, TheDefn.GetFieldCount());
			Values[Index] = Value;
		}
	}

	public void SetField(String Name, String Value) { Set(Name, Value); }

	// As in OGR, a real set in an integer field is cut to an integer
	public void SetField(String Name, double Value)
	{
		int Index = TheDefn.GetFieldIndex(Name);
		boolean IsInteger = Index != -1 && TheDefn.GetFieldDefn(Index).GetFieldType() == ogrConstants.OFTInteger;
		Set(Name, IsInteger ? Integer.toString((int)Value) : Double.toString(Value));
	}

	public void SetField(String Name, int Value) { Set(Name, Integer.toString(Value)); }

	/**
	 * TimeZone is ignored in this stub, unlike OGR, which keeps the time zone flag.
	 */
	public void SetField(String Name, int Year, int Month, int Day, int Hour, int Minute, int Second, int TimeZone)
	{
		Set(Name, String.format("%04d/%02d/%02d %02d:%02d:%02d", Year, Month, Day, Hour, Minute, Second));
	}
}
