package org.gdal.ogr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for GDAL's OGR Java bindings, which need GDAL's native library (not available here).
 * It has two drivers, which read and write points, lines, polygons (with holes) and their multi
 * forms (geometries handled with JTS): "ESRI Shapefile" for shapefiles (.shp with its .shx and
 * .dbf; see Shapefile.java) and "GeoJSON" for GeoJSON files (.geojson, .json); the other OGR
 * drivers are not available.
 */
public class ogr
{
	private static final Driver[] Drivers = { new Driver("ESRI Shapefile"), new Driver("GeoJSON") };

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
	 * Null when the file doesn't exist or isn't a shapefile or GeoJSON (told by the extension).
	 * Opened for update, the data source is written back when it is deleted.
	 */
	public static DataSource Open(String Path, boolean Update)
	{
		DataSource Result = null;
		File TheFile = new File(Path);
		String Lower = Path.toLowerCase();
		// Only the extension decides the format, whereas OGR probes the content and also opens
		// other formats and folders of shapefiles.
		if (TheFile.exists() && (Lower.endsWith(".shp") || Lower.endsWith(".geojson") || Lower.endsWith(".json"))) {
			try {
				if (Lower.endsWith(".shp")) {
					Result = new DataSource(Path, "ESRI Shapefile", Update);
					Shapefile.Read(Path, Result);
				}
				else {
					Result = new DataSource(Path, "GeoJSON", Update);
					GeoJSON.Read(new String(Files.readAllBytes(TheFile.toPath()), StandardCharsets.UTF_8), Result);
				}
				Result.Read = true;
			}
			catch (Exception e) {
				Result = null;
			}
		}
		return Result;
	}
}
