package org.gdal.ogr;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;

/**
 * Stand-in for an OGR geometry, holding a JTS geometry (see ogr.java).
 */
public class Geometry
{
	final com.vividsolutions.jts.geom.Geometry TheGeometry;

	Geometry(com.vividsolutions.jts.geom.Geometry NewGeometry) { TheGeometry = NewGeometry; }

	public static Geometry CreateFromWkt(String WKT)
	{
		try {
			return new Geometry(new WKTReader().read(WKT));
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public int GetCoordinateDimension()
	{
		// The dimension is taken from the data (3 once any z is set), whereas GDAL keeps it as a
		// flag on the geometry.
		for (Coordinate TheCoordinate : TheGeometry.getCoordinates()) if (!Double.isNaN(TheCoordinate.z)) return 3;
		return 2;
	}

	public int GetGeometryType()
	{
		int Result = ogrConstants.wkbUnknown;
		if (TheGeometry instanceof Point) Result = ogrConstants.wkbPoint;
		else if (TheGeometry instanceof LinearRing) return ogrConstants.wkbLinearRing;
		else if (TheGeometry instanceof LineString) Result = ogrConstants.wkbLineString;
		else if (TheGeometry instanceof Polygon) Result = ogrConstants.wkbPolygon;
		else if (TheGeometry instanceof MultiPoint) Result = ogrConstants.wkbMultiPoint;
		else if (TheGeometry instanceof MultiLineString) Result = ogrConstants.wkbMultiLineString;
		else if (TheGeometry instanceof MultiPolygon) Result = ogrConstants.wkbMultiPolygon;
		else if (TheGeometry instanceof GeometryCollection) Result = ogrConstants.wkbGeometryCollection;
		if (GetCoordinateDimension() == 3) Result += ogrConstants.wkb25DBit;
		return Result;
	}

	/**
	 * The rings of a polygon (the outer one first) or the parts of a multi geometry
	 */
	public int GetGeometryCount()
	{
		if (TheGeometry instanceof Polygon) return 1 + ((Polygon)TheGeometry).getNumInteriorRing();
		if (TheGeometry instanceof GeometryCollection) return TheGeometry.getNumGeometries();
		return 0;
	}

	public Geometry GetGeometryRef(int Index)
	{
		if (TheGeometry instanceof Polygon) {
			Polygon ThePolygon = (Polygon)TheGeometry;
			return new Geometry(Index == 0 ? ThePolygon.getExteriorRing() : ThePolygon.getInteriorRingN(Index - 1));
		}
		// On a point or line string, JTS's getGeometryN gives back the geometry itself, whereas
		// GDAL gives null for a geometry that is not a container.
		return new Geometry(TheGeometry.getGeometryN(Index));
	}

	public double GetX() { return TheGeometry.getCoordinates()[0].x; }

	public double GetY() { return TheGeometry.getCoordinates()[0].y; }

	public double GetZ()
	{
		double Z = TheGeometry.getCoordinates()[0].z;
		return Double.isNaN(Z) ? 0 : Z;
	}

	/**
	 * The points, each as x, y (and z in 3D)
	 */
	public double[][] GetPoints()
	{
		int Dimension = GetCoordinateDimension();
		Coordinate[] Coordinates = TheGeometry.getCoordinates();
		double[][] Result = new double[Coordinates.length][Dimension];
		for (int i = 0; i < Coordinates.length; i++) {
			Result[i][0] = Coordinates[i].x;
			Result[i][1] = Coordinates[i].y;
			if (Dimension == 3) Result[i][2] = Double.isNaN(Coordinates[i].z) ? 0 : Coordinates[i].z;
		}
		return Result;
	}
}
