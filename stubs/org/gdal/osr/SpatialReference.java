package org.gdal.osr;

import java.util.LinkedHashMap;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;

/**
 * Stand-in for GDAL's spatial reference (GDAL's native library is not available here): a
 * coordinate system built with proj4j, from an EPSG code or from a GDAL projection method name
 * and its parameters (on WGS 84).
 */
public class SpatialReference
{
	private static final CRSFactory TheFactory = new CRSFactory();

	private CoordinateReferenceSystem TheCRS = null;
	private String Method = null;
	private final LinkedHashMap<String,Double> Parameters = new LinkedHashMap<String,Double>();

	public SpatialReference() { }

	public int ImportFromEPSG(int Code)
	{
		TheCRS = TheFactory.createFromName("EPSG:" + Code);
		Method = null;
		return 0;
	}

	public int SetProjection(String MethodName)
	{
		// GDAL accepts any method name here, but this stub throws for a method it can't make.
		if (osr.GetProjectionMethodIndex(MethodName) == -1) throw new RuntimeException("Sorry, the projection method " + MethodName + " is not supported");
		Method = MethodName;
		TheCRS = null;
		return 0;
	}

	public int SetProjParm(String Name, double Value)
	{
		Parameters.put(Name, Value);
		TheCRS = null;
		return 0;
	}

	/**
	 * The proj4j system, made from the method and parameters when they were set
	 */
	CoordinateReferenceSystem GetCRS()
	{
		if (TheCRS == null && Method != null) {
			StringBuilder Text = new StringBuilder(osr.GetProj4Start(Method));
			for (String Name : Parameters.keySet()) {
				String Key = osr.GetProj4Key(Name);
				if (Key != null) Text.append(" +").append(Key).append('=').append(Parameters.get(Name));
			}
			Text.append(" +datum=WGS84 +units=m +no_defs");
			TheCRS = TheFactory.createFromParameters(Method, Text.toString());
		}
		if (TheCRS == null) throw new RuntimeException("Sorry, the spatial reference is not defined");
		return TheCRS;
	}
}
