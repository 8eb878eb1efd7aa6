package org.gdal.ogr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.gdal.osr.SpatialReference;

/**
 * Stand-in for an OGR data source: the layers of a GeoJSON file or a shapefile (see ogr.java). One
 * made for writing is written to its file by delete; opened for update, the first layer created
 * replaces the layers read from the file.
 */
public class DataSource
{
	private final String Path;
	private final String DriverName;
	private final boolean Writing;
	final List<Layer> Layers = new ArrayList<Layer>();
	boolean Read = false;

	DataSource(String NewPath, String NewDriverName, boolean NewWriting)
	{
		Path = NewPath;
		DriverName = NewDriverName;
		Writing = NewWriting;
	}

	public int GetLayerCount() { return Layers.size(); }

	public Layer GetLayer(int Index) { return Layers.get(Index); }

	/**
	 * TheReference is ignored in this stub, unlike OGR, where the new layer keeps it.
	 */
	public Layer CreateLayer(String Name, SpatialReference TheReference, int GeomType)
	{
		if (Read) Layers.clear();
		Read = false;
		Layer Result = new Layer(Name, GeomType);
		Layers.add(Result);
		return Result;
	}

	public void delete()
	{
		if (Writing) {
			try {
				if (DriverName.equals("ESRI Shapefile")) Shapefile.Write(this, Path);
				else Files.write(new File(Path).toPath(), GeoJSON.Write(this).getBytes(StandardCharsets.UTF_8));
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
