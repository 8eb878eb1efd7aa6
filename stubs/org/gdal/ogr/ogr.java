package org.gdal.ogr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for GDAL's OGR Java bindings, which need GDAL's native library (not available here).
 * It has one driver, GeoJSON, that reads and writes GeoJSON files (.geojson, .json) with points,
 * lines, polygons and their multi forms (geometries handled with JTS); the other OGR drivers are
 * not available.
 */
public class ogr
{
	private static final Driver[] Drivers = { new Driver("GeoJSON") };

	public static void RegisterAll() { }

	public static int GetDriverCount() { return Drivers.length; }

	public static Driver GetDriver(int Index) { return Drivers[Index]; }

	/**
	 * Null for a driver that the stand-in doesn't have
	 */
	public static Driver GetDriverByName(String Name)
	{
		for (Driver TheDriver : Drivers) if (TheDriver.Name.equals(Name)) return TheDriver;
		return null;
	}

	public static DataSource Open(String Path)
	{
		return Open(Path, false);
	}

	/**
	 * Null when the file doesn't exist or isn't GeoJSON. Opened for update, the data source is
	 * written back when it is deleted.
	 */
	public static DataSource Open(String Path, boolean Update)
	{
		DataSource Result = null;
		File TheFile = new File(Path);
		String Lower = Path.toLowerCase();
		if (TheFile.exists() && (Lower.endsWith(".geojson") || Lower.endsWith(".json"))) {
			try {
				Result = new DataSource(Path, Update);
				GeoJSON.Read(new String(Files.readAllBytes(TheFile.toPath()), StandardCharsets.UTF_8), Result);
			}
			catch (Exception e) {
				Result = null;
			}
		}
		return Result;
	}
}
