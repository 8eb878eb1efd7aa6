package org.gdal.gdal;

import java.util.Vector;

/**
 * Stand-in for a GDAL raster driver (see gdal.java): one Java ImageIO format.
 */
public class Driver
{
	final String ShortName;
	final String LongName;
	final String Extension;
	final String ImageIOName;
	final boolean CanCreate;
	final String DataTypes;

	Driver(String NewShortName, String NewLongName, String NewExtension, String NewImageIOName, boolean NewCanCreate, String NewDataTypes)
	{
		ShortName = NewShortName;
		LongName = NewLongName;
		Extension = NewExtension;
		ImageIOName = NewImageIOName;
		CanCreate = NewCanCreate;
		DataTypes = NewDataTypes;
	}

	public String getShortName() { return ShortName; }

	public String getLongName() { return LongName; }

	public String GetDescription() { return ShortName; }

	public String getHelpTopic() { return ""; }

	/**
	 * KEY=VALUE entries, as GDAL lists a driver's capabilities
	 */
	public Vector GetMetadata_List()
	{
		Vector<String> Result = new Vector<String>();
		Result.add("DMD_LONGNAME=" + LongName);
		Result.add("DMD_EXTENSION=" + Extension);
		if (CanCreate) {
			Result.add("DCAP_CREATE=YES");
			Result.add("DMD_CREATIONDATATYPES=" + DataTypes);
		}
		return Result;
	}

	/**
	 * A new dataset, held in memory and written to the file when it is flushed or deleted
	 */
	public Dataset Create(String Path, int Width, int Height, int NumBands, int DataType)
	{
		if (!CanCreate) {
			gdal.LastError = "Sorry, the " + ShortName + " driver cannot create files";
			return null;
		}
		Dataset Result = new Dataset(this, Path, Width, Height, NumBands, DataType);
		Result.Created = true;
		return Result;
	}

	/**
	 * As Create above; the ImageIO writers take no creation options, so they are not used
	 */
	public Dataset Create(String Path, int Width, int Height, int NumBands, int DataType, String[] Options)
	{
		// Options is ignored in this stub, unlike GDAL, where a driver applies its creation
		// options.
		return Create(Path, Width, Height, NumBands, DataType);
	}
}
