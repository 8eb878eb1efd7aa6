package org.gdal.gdal;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GDAL's Java bindings, which need GDAL's native library (not available here). It
 * offers a few raster drivers that read and write through Java ImageIO (TIFF through
 * jai-imageio), keeping the georeference in a world file and the projection in a .prj file
 * beside the image.
 */
public class gdal
{
	static String LastError = "";
	private static final List<Driver> Drivers = new ArrayList<Driver>();

	static {
		Drivers.add(new Driver("GTiff", "GeoTIFF", "tif", "tiff", true, "Byte UInt16 Int16 UInt32 Int32 Float32 Float64"));
		Drivers.add(new Driver("PNG", "Portable Network Graphics", "png", "png", true, "Byte"));
		Drivers.add(new Driver("BMP", "MS Windows Device Independent Bitmap", "bmp", "bmp", true, "Byte"));
		Drivers.add(new Driver("GIF", "Graphics Interchange Format (.gif)", "gif", "gif", true, "Byte"));
		Drivers.add(new Driver("JPEG", "JPEG JFIF", "jpg", "jpeg", true, "Byte"));
	}

	public static void AllRegister() { }

	/**
	 * Ignored in this stub; GDAL stores the option for later calls.
	 */
	public static void SetConfigOption(String Key, String Value) { }

	public static int GetDriverCount() { return Drivers.size(); }

	public static Driver GetDriver(int Index) { return Drivers.get(Index); }

	/**
	 * The driver for the file's extension, or null
	 */
	public static Driver IdentifyDriver(String Path)
	{
		Driver Result = null;
		// The driver is chosen by extension only, unlike GDAL, which probes the file's contents.
		String Extension = Extension(Path);
		for (Driver TheDriver : Drivers) {
			if (TheDriver.Extension.equals(Extension) || (Extension.equals("tiff") && TheDriver.ShortName.equals("GTiff"))
					|| (Extension.equals("jpeg") && TheDriver.ShortName.equals("JPEG")))
				Result = TheDriver;
		}
		return Result;
	}

	/**
	 * Reads the whole file; null (with the error message set) when it can't be read
	 */
	public static Dataset Open(String Path)
	{
		Dataset Result = null;
		Driver TheDriver = IdentifyDriver(Path);
		if (TheDriver == null) LastError = "Sorry, no driver for " + Path;
		else {
			try {
				Result = Dataset.Read(TheDriver, Path);
			}
			catch (Exception e) {
				LastError = e.getMessage() == null ? e.toString() : e.getMessage();
			}
		}
		return Result;
	}

	public static String GetLastErrorMsg() { return LastError; }

	public static void ErrorReset() { LastError = ""; }

	static String Extension(String Path)
	{
		int Index = Path.lastIndexOf('.');
		return Index == -1 ? "" : Path.substring(Index + 1).toLowerCase();
	}
}
