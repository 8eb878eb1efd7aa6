package org.gdal.ogr;

/**
 * Stand-in for an OGR driver (see ogr.java).
 */
public class Driver
{
	final String Name;

	Driver(String NewName) { Name = NewName; }

	public String GetName() { return Name; }

	/**
	 * A new, empty data source that is written to the file when it is deleted
	 */
	public DataSource CreateDataSource(String Path)
	{
		return new DataSource(Path, Name, true);
	}
}
