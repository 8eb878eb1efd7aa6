package org.gdal.osr;

import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * Stand-in for GDAL's coordinate transformation, done by proj4j. Geographic coordinates are
 * longitude (x) and latitude (y) in degrees.
 */
public class CoordinateTransformation
{
	private final CoordinateTransform TheTransform;

	public CoordinateTransformation(SpatialReference Source, SpatialReference Destin)
	{
		TheTransform = new CoordinateTransformFactory().createTransform(Source.GetCRS(), Destin.GetCRS());
	}

	/**
	 * Transforms x and y (the first two values) in place
	 */
	public void TransformPoint(double[] Point)
	{
		// A third value, z, stays unchanged here, while GDAL transforms it too.
		ProjCoordinate Result = new ProjCoordinate();
		TheTransform.transform(new ProjCoordinate(Point[0], Point[1]), Result);
		Point[0] = Result.x;
		Point[1] = Result.y;
	}
}
