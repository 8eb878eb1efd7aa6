package org.gdal.osr;

import java.util.Vector;

/**
 * Stand-in for GDAL's osr functions: the projection methods, by their GDAL names, that the
 * stand-in's SpatialReference can make with proj4j, and their parameters.
 */
public class osr
{
	// GDAL method name, proj4 projection, parameters (GDAL names)
	private static final String[][] Methods = {
		{ "Transverse_Mercator", "+proj=tmerc", "latitude_of_origin", "central_meridian", "scale_factor", "false_easting", "false_northing" },
		{ "Lambert_Conformal_Conic_1SP", "+proj=lcc", "latitude_of_origin", "central_meridian", "scale_factor", "false_easting", "false_northing" },
		{ "Lambert_Conformal_Conic_2SP", "+proj=lcc", "standard_parallel_1", "standard_parallel_2", "latitude_of_origin", "central_meridian", "false_easting", "false_northing" },
		{ "Albers_Conic_Equal_Area", "+proj=aea", "standard_parallel_1", "standard_parallel_2", "latitude_of_center", "longitude_of_center", "false_easting", "false_northing" },
		{ "Mercator_1SP", "+proj=merc", "latitude_of_origin", "central_meridian", "scale_factor", "false_easting", "false_northing" },
		{ "Mercator_2SP", "+proj=merc", "standard_parallel_1", "latitude_of_origin", "central_meridian", "false_easting", "false_northing" },
		{ "Lambert_Azimuthal_Equal_Area", "+proj=laea", "latitude_of_center", "longitude_of_center", "false_easting", "false_northing" },
		{ "Polar_Stereographic", "+proj=stere", "latitude_of_origin", "central_meridian", "scale_factor", "false_easting", "false_northing" },
		{ "Oblique_Stereographic", "+proj=sterea", "latitude_of_origin", "central_meridian", "scale_factor", "false_easting", "false_northing" },
		{ "Stereographic", "+proj=stere", "latitude_of_origin", "central_meridian", "scale_factor", "false_easting", "false_northing" },
		{ "Cassini_Soldner", "+proj=cass", "latitude_of_origin", "central_meridian", "false_easting", "false_northing" },
		{ "Polyconic", "+proj=poly", "latitude_of_origin", "central_meridian", "false_easting", "false_northing" },
		{ "Equirectangular", "+proj=eqc", "latitude_of_origin", "central_meridian", "standard_parallel_1", "false_easting", "false_northing" },
		{ "Azimuthal_Equidistant", "+proj=aeqd", "latitude_of_center", "longitude_of_center", "false_easting", "false_northing" },
		{ "Orthographic", "+proj=ortho", "latitude_of_origin", "central_meridian", "false_easting", "false_northing" },
		{ "Gnomonic", "+proj=gnom", "latitude_of_origin", "central_meridian", "false_easting", "false_northing" },
		{ "Sinusoidal", "+proj=sinu", "longitude_of_center", "false_easting", "false_northing" },
		{ "Mollweide", "+proj=moll", "central_meridian", "false_easting", "false_northing" },
		{ "Robinson", "+proj=robin", "longitude_of_center", "false_easting", "false_northing" },
		{ "Miller_Cylindrical", "+proj=mill", "latitude_of_center", "longitude_of_center", "false_easting", "false_northing" },
		{ "Equidistant_Conic", "+proj=eqdc", "standard_parallel_1", "standard_parallel_2", "latitude_of_center", "longitude_of_center", "false_easting", "false_northing" },
		{ "Hotine_Oblique_Mercator", "+proj=omerc", "latitude_of_center", "longitude_of_center", "azimuth", "rectified_grid_angle", "scale_factor", "false_easting", "false_northing" },
		{ "Cylindrical_Equal_Area", "+proj=cea", "standard_parallel_1", "central_meridian", "false_easting", "false_northing" },
	};

	static int GetProjectionMethodIndex(String MethodName)
	{
		int Result = -1;
		for (int i = 0; i < Methods.length && Result == -1; i++) {
			if (Methods[i][0].equals(MethodName)) Result = i;
		}
		return Result;
	}

	static String GetProj4Start(String MethodName)
	{
		String Result = Methods[GetProjectionMethodIndex(MethodName)][1];
		if (MethodName.equals("Polar_Stereographic")) Result += " +lat_0=90";
		return Result;
	}

	// The proj4 key of a GDAL parameter
	static String GetProj4Key(String Name)
	{
		switch (Name) {
			case "latitude_of_origin": case "latitude_of_center": return "lat_0";
			case "central_meridian": case "longitude_of_center": return "lon_0";
			case "scale_factor": return "k_0";
			case "false_easting": return "x_0";
			case "false_northing": return "y_0";
			case "standard_parallel_1": return "lat_1";
			case "standard_parallel_2": return "lat_2";
			case "azimuth": return "alpha";
			case "rectified_grid_angle": return "gamma";
			default: return null;
		}
	}

	/**
	 * This lists only the 23 methods of the table above, which is fewer than GDAL's own list of
	 * projection methods.
	 */
	public static Vector GetProjectionMethods()
	{
		Vector<String> Result = new Vector<String>();
		for (String[] Method : Methods) Result.add(Method[0]);
		return Result;
	}

	public static String[] GetProjectionMethodParameterList(String MethodName, String[] UserName)
	{
		int Index = GetProjectionMethodIndex(MethodName);
		if (UserName != null && UserName.length > 0) UserName[0] = MethodName.replace('_', ' ');
		if (Index == -1) return new String[0];
		String[] Result = new String[Methods[Index].length - 2];
		System.arraycopy(Methods[Index], 2, Result, 0, Result.length);
		return Result;
	}

	/**
	 * The user name, the type ("Angle", "Length" or "Ratio") and the default value
	 */
	public static void GetProjectionMethodParamInfo(String MethodName, String ParameterName, String[] Name, String[] Type, double[] DefaultValue)
	{
		Name[0] = ParameterName.replace('_', ' ');
		Type[0] = ParameterName.startsWith("false") ? "Length" : ParameterName.equals("scale_factor") ? "Ratio" : "Angle";
		DefaultValue[0] = ParameterName.equals("scale_factor") ? 1.0 : 0.0;
	}
}
