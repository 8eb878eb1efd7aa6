/*
 * Maps an EPSG parameter name to a standard projection parameter by matching the trimmed,
 * lower-cased name against fixed phrases and prefixes. The tests run in order and the first match
 * wins, so specific phrases are tested before the broad "latitude of" and "longitude of" prefixes
 * that would also match them.
 */
package com.ZalviVik.Utility;

import com.ZalviVik.SRS.STProjectionParameter;

/**
 * Helpers for the EPSG tables.
 */
public class STEPSGUtil
{
	/**
	 * The standard projection parameter for an EPSG parameter name (e.g. "Latitude of natural
	 * origin" gives LATITUDE_OF_ORIGIN); UNKNOWN for a name with no standard parameter.
	 */
	public static STProjectionParameter.PARAMETER GetProjectionParameterFromName(String Name)
	{
		// UNKNOWN stays when none of the tests below match, e.g. for an empty name.
		STProjectionParameter.PARAMETER Result = STProjectionParameter.PARAMETER.UNKNOWN;
		// Trimming and lower-casing let " False Easting " match "false easting"; a null name
		// throws here.
		String Temp = Name.toLowerCase().trim();
		// Order matters: "latitude of 1st standard parallel" gives STANDARD_PARALLEL_1 and
		// "latitude of 1st point" gives LATITUDE_OF_POINT_1, because both are tested before the
		// "latitude of" prefix, which would give LATITUDE_OF_ORIGIN.
		if (Temp.equals("false easting") || Temp.startsWith("easting at"))
			Result = STProjectionParameter.PARAMETER.FALSE_EASTING;
		else if (Temp.equals("false northing") || Temp.startsWith("northing at"))
			Result = STProjectionParameter.PARAMETER.FALSE_NORTHING;
		else if (Temp.startsWith("scale factor"))
			Result = STProjectionParameter.PARAMETER.SCALE_FACTOR;
		else if (Temp.startsWith("azimuth"))
			Result = STProjectionParameter.PARAMETER.AZIMUTH;
		else if (Temp.startsWith("angle from rectified to skew grid"))
			Result = STProjectionParameter.PARAMETER.RECTIFIED_GRID_ANGLE;
		else if (Temp.contains("1st standard parallel") || Temp.equals("latitude of standard parallel") || Temp.equals("latitude of pseudo standard parallel"))
			Result = STProjectionParameter.PARAMETER.STANDARD_PARALLEL_1;
		else if (Temp.contains("2nd standard parallel"))
			Result = STProjectionParameter.PARAMETER.STANDARD_PARALLEL_2;
		else if (Temp.equals("latitude of 1st point"))
			Result = STProjectionParameter.PARAMETER.LATITUDE_OF_POINT_1;
		else if (Temp.equals("longitude of 1st point"))
			Result = STProjectionParameter.PARAMETER.LONGITUDE_OF_POINT_1;
		else if (Temp.equals("latitude of 2nd point"))
			Result = STProjectionParameter.PARAMETER.LATITUDE_OF_POINT_2;
		else if (Temp.equals("longitude of 2nd point"))
			Result = STProjectionParameter.PARAMETER.LONGITUDE_OF_POINT_2;
		else if (Temp.startsWith("latitude of"))
			Result = STProjectionParameter.PARAMETER.LATITUDE_OF_ORIGIN;
		else if (Temp.startsWith("longitude of"))
			Result = STProjectionParameter.PARAMETER.LONGITUDE_OF_ORIGIN;
		else if (Temp.contains("height"))
			Result = STProjectionParameter.PARAMETER.SATELLITE_HEIGHT;
		// "height" is tested last, so a name containing it gives SATELLITE_HEIGHT only when no
		// earlier test matched.
		return Result;
	}
}
