package org.gdal.ogr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.gdal.osr.SpatialReference;

/**
 * Stand-in for an OGR data source: the layers of a GeoJSON file (see ogr.java). One made for
 * writing is written to its file by delete.
 */
public class DataSource
{
	private final String Path;
	private final boolean Writing;
	final List<Layer> Layers = new ArrayList<Layer>();

	DataSource(String NewPath, boolean NewWriting)
	{
		Path = NewPath;
		Writing = NewWriting;
	}

	public int GetLayerCount() { return Layers.size(); }

	public Layer GetLayer(int Index) { return Layers.get(Index); }

	public Layer CreateLayer(String Name, SpatialReference TheReference, int GeomType)
	{
		Layer Result = new Layer(Name, GeomType);
		Layers.add(Result);
		return Result;
	}

	public void delete()
	{
		if (Writing) {
			try {
				Files.write(new File(Path).toPath(), GeoJSON.Write(this).getBytes(StandardCharsets.UTF_8));
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
