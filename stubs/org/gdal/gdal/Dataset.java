/*
 * Holds each band as a row-major double array of Width times Height samples. It is filled from any
 * ImageIO-readable image plus a world file and .prj file beside it, and written back the same way
 * through the driver's ImageIO format.
 */
package org.gdal.gdal;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.gdal.gdalconst.gdalconst;

/**
 * Stand-in for a GDAL dataset (see gdal.java): the bands of a raster held in memory as doubles.
 * A dataset made by Driver.Create is written to its file by FlushCache or delete.
 */
public class Dataset
{
	private final Driver TheDriver;
	private final String Path;
	private final int Width;
	private final int Height;
	final int DataType;
	private final double[][] Data;
	private final Band[] Bands;
	/**
	 * The default has a row height of -1, while GDAL reports 0,1,0,0,0,1 for a dataset with no
	 * georeferencing.
	 */
	private double[] GeoTransform = { 0, 1, 0, 0, 0, -1 };
	private boolean HasGeoTransform = false;
	private String Projection = "";
	private final LinkedHashMap<String,String> Metadata = new LinkedHashMap<String,String>();
	boolean Created = false;

	Dataset(Driver NewDriver, String NewPath, int NewWidth, int NewHeight, int NumBands, int NewDataType)
	{
		TheDriver = NewDriver;
		Path = NewPath;
		Width = NewWidth;
		Height = NewHeight;
		DataType = NewDataType;
		Data = new double[NumBands][NewWidth * NewHeight];
		Bands = new Band[NumBands];
		for (int i = 0; i < NumBands; i++) Bands[i] = new Band(this);
	}

	//============================================================
	// Reading a file
	//============================================================
	static Dataset Read(Driver TheDriver, String Path) throws Exception
	{
		File TheFile = new File(Path);
		if (!TheFile.exists()) throw new Exception("Sorry, " + Path + " does not exist");
		ImageReader TheReader = null;
		try (ImageInputStream TheStream = ImageIO.createImageInputStream(TheFile)) {
			Iterator<ImageReader> TheReaders = ImageIO.getImageReaders(TheStream);
			if (!TheReaders.hasNext()) throw new Exception("Sorry, " + Path + " can't be read");
			TheReader = TheReaders.next();
			TheReader.setInput(TheStream);
			BufferedImage TheImage = TheReader.read(0);
			Raster TheRaster = TheImage.getRaster();
			int Type = TheRaster.getDataBuffer().getDataType();
			int GDALType = Type == DataBuffer.TYPE_USHORT ? gdalconst.GDT_UInt16 : Type == DataBuffer.TYPE_SHORT ? gdalconst.GDT_Int16
					: Type == DataBuffer.TYPE_INT ? gdalconst.GDT_Int32 : Type == DataBuffer.TYPE_FLOAT ? gdalconst.GDT_Float32
					: Type == DataBuffer.TYPE_DOUBLE ? gdalconst.GDT_Float64 : gdalconst.GDT_Byte;
			Dataset Result = new Dataset(TheDriver, Path, TheRaster.getWidth(), TheRaster.getHeight(), TheRaster.getNumBands(), GDALType);
			for (int b = 0; b < TheRaster.getNumBands(); b++)
				TheRaster.getSamples(TheRaster.getMinX(), TheRaster.getMinY(), Result.Width, Result.Height, b, Result.Data[b]);
			if (TheImage.getColorModel() instanceof IndexColorModel) {
				IndexColorModel TheModel = (IndexColorModel)TheImage.getColorModel();
				ColorTable TheTable = new ColorTable();
				for (int i = 0; i < TheModel.getMapSize(); i++)
					TheTable.SetColorEntry(i, new Color(TheModel.getRed(i), TheModel.getGreen(i), TheModel.getBlue(i)));
				Result.Bands[0].TheColorTable = TheTable;
			}
			// Georeferencing comes only from the side files. GeoTIFF tags inside the image are
			// ignored here, though GDAL reads them.
			File WorldFile = new File(WorldFilePath(Path));
			if (WorldFile.exists()) {
				String[] Lines = new String(Files.readAllBytes(WorldFile.toPath()), StandardCharsets.UTF_8).trim().split("\\s+");
				double A = Double.parseDouble(Lines[0]), D = Double.parseDouble(Lines[1]), B = Double.parseDouble(Lines[2]);
				double E = Double.parseDouble(Lines[3]), C = Double.parseDouble(Lines[4]), F = Double.parseDouble(Lines[5]);
				// The world file names the centre of the top-left pixel, GDAL its corner
				Result.GeoTransform = new double[] { C - A / 2 - B / 2, A, B, F - D / 2 - E / 2, D, E };
				Result.HasGeoTransform = true;
			}
			File PRJFile = new File(BasePath(Path) + ".prj");
			if (PRJFile.exists()) Result.Projection = new String(Files.readAllBytes(PRJFile.toPath()), StandardCharsets.UTF_8).trim();
			return Result;
		}
		finally {
			if (TheReader != null) TheReader.dispose();
		}
	}

	private static String BasePath(String Path)
	{
		int Index = Path.lastIndexOf('.');
		return Index > Path.lastIndexOf(File.separatorChar) ? Path.substring(0, Index) : Path;
	}

	// e.g. image.tif -> image.tfw
	private static String WorldFilePath(String Path)
	{
		String Extension = gdal.Extension(Path);
		String WorldExtension = Extension.length() >= 2 ? "" + Extension.charAt(0) + Extension.charAt(Extension.length() - 1) + "w" : "wld";
		return BasePath(Path) + "." + WorldExtension;
	}

	//============================================================
	// Information
	//============================================================
	public String GetDescription() { return Path; }

	public String GetGCPProjection() { return ""; }

	public String GetProjection() { return Projection; }

	public String GetProjectionRef() { return Projection; }

	public int SetProjection(String New) { Projection = New == null ? "" : New; return 0; }

	public int getRasterCount() { return Bands.length; }

	public int GetRasterCount() { return Bands.length; }

	public int GetRasterXSize() { return Width; }

	public int GetRasterYSize() { return Height; }

	/**
	 * A number outside 1 to the band count throws ArrayIndexOutOfBoundsException, where GDAL gives
	 * null.
	 */
	public Band GetRasterBand(int Number) { return Bands[Number - 1]; }

	public double[] GetGeoTransform() { return GeoTransform.clone(); }

	public int SetGeoTransform(double[] New) { GeoTransform = New.clone(); HasGeoTransform = true; return 0; }

	public int SetMetadataItem(String Key, String Value) { Metadata.put(Key, Value); return 0; }

	public Vector GetMetadata_List()
	{
		Vector<String> Result = new Vector<String>();
		for (String Key : Metadata.keySet()) Result.add(Key + "=" + Metadata.get(Key));
		return Result;
	}

	//============================================================
	// Pixels: the buffer holds BufXSize x BufYSize pixels, spaced in bytes as GDAL does
	//============================================================
	private int[] BandList(int[] TheBandList)
	{
		if (TheBandList != null) return TheBandList;
		int[] Result = new int[Bands.length];
		for (int i = 0; i < Result.length; i++) Result[i] = i + 1;
		return Result;
	}

	private int Transfer(boolean Reading, int XOff, int YOff, int XSize, int YSize, int BufXSize, int BufYSize, Object Buffer, int ElementSize,
			int[] TheBandList, int PixelSpace, int LineSpace, int BandSpace)
	{
		int[] TheBands = BandList(TheBandList);
		if (PixelSpace == 0) PixelSpace = ElementSize * TheBands.length;
		if (LineSpace == 0) LineSpace = PixelSpace * BufXSize;
		if (BandSpace == 0) BandSpace = ElementSize;
		for (int y = 0; y < BufYSize; y++) {
			int SourceY = YOff + (int)((long)y * YSize / BufYSize);
			for (int x = 0; x < BufXSize; x++) {
				int SourceX = XOff + (int)((long)x * XSize / BufXSize);
				// Pixels outside the raster are skipped and CE_None is still returned, whereas
				// GDAL fails the whole call with CE_Failure.
				if (SourceX < 0 || SourceY < 0 || SourceX >= Width || SourceY >= Height) continue;
				for (int b = 0; b < TheBands.length; b++) {
					// Band numbers start at 1, as in GDAL; a 0 is taken as the first band
					int Band = Math.max(TheBands[b], 1) - 1;
					int Index = (y * LineSpace + x * PixelSpace + b * BandSpace) / ElementSize;
					int PixelIndex = SourceY * Width + SourceX;
					if (Reading) Put(Buffer, Index, Data[Band][PixelIndex]);
					else Data[Band][PixelIndex] = Get(Buffer, Index);
				}
			}
		}
		return gdalconst.CE_None;
	}

	private void Put(Object Buffer, int Index, double Value)
	{
		// Narrowing wraps instead of clamping as GDAL does, so 300 put into a byte buffer gives
		// 44, not 255.
		if (Buffer instanceof byte[]) ((byte[])Buffer)[Index] = (byte)(long)Value;
		else if (Buffer instanceof short[]) ((short[])Buffer)[Index] = (short)(long)Value;
		else if (Buffer instanceof int[]) ((int[])Buffer)[Index] = (int)(long)Value;
		else if (Buffer instanceof float[]) ((float[])Buffer)[Index] = (float)Value;
		else ((double[])Buffer)[Index] = Value;
	}

	private double Get(Object Buffer, int Index)
	{
		if (Buffer instanceof byte[]) return DataType == gdalconst.GDT_Byte ? (((byte[])Buffer)[Index] & 0xFF) : ((byte[])Buffer)[Index];
		if (Buffer instanceof short[]) return DataType == gdalconst.GDT_UInt16 ? (((short[])Buffer)[Index] & 0xFFFF) : ((short[])Buffer)[Index];
		if (Buffer instanceof int[]) return ((int[])Buffer)[Index];
		if (Buffer instanceof float[]) return ((float[])Buffer)[Index];
		return ((double[])Buffer)[Index];
	}

	/**
	 * BufType is ignored, and the Java array type alone sets the element size and conversion,
	 * unlike GDAL, which converts to BufType.
	 */
	public int ReadRaster(int XOff, int YOff, int XSize, int YSize, int BufXSize, int BufYSize, int BufType, byte[] Buffer, int[] TheBandList, int PixelSpace, int LineSpace, int BandSpace)
	{ return Transfer(true, XOff, YOff, XSize, YSize, BufXSize, BufYSize, Buffer, 1, TheBandList, PixelSpace, LineSpace, BandSpace); }

	public int ReadRaster(int XOff, int YOff, int XSize, int YSize, int BufXSize, int BufYSize, int BufType, short[] Buffer, int[] TheBandList, int PixelSpace, int LineSpace, int BandSpace)
	{ return Transfer(true, XOff, YOff, XSize, YSize, BufXSize, BufYSize, Buffer, 2, TheBandList, PixelSpace, LineSpace, BandSpace); }

	public int ReadRaster(int XOff, int YOff, int XSize, int YSize, int BufXSize, int BufYSize, int BufType, int[] Buffer, int[] TheBandList, int PixelSpace, int LineSpace, int BandSpace)
	{ return Transfer(true, XOff, YOff, XSize, YSize, BufXSize, BufYSize, Buffer, 4, TheBandList, PixelSpace, LineSpace, BandSpace); }

	public int ReadRaster(int XOff, int YOff, int XSize, int YSize, int BufXSize, int BufYSize, int BufType, float[] Buffer, int[] TheBandList, int PixelSpace, int LineSpace, int BandSpace)
	{ return Transfer(true, XOff, YOff, XSize, YSize, BufXSize, BufYSize, Buffer, 4, TheBandList, PixelSpace, LineSpace, BandSpace); }

	public int ReadRaster(int XOff, int YOff, int XSize, int YSize, int BufXSize, int BufYSize, int BufType, double[] Buffer, int[] TheBandList, int PixelSpace, int LineSpace, int BandSpace)
	{ return Transfer(true, XOff, YOff, XSize, YSize, BufXSize, BufYSize, Buffer, 8, TheBandList, PixelSpace, LineSpace, BandSpace); }

	public int WriteRaster(int XOff, int YOff, int XSize, int YSize, int BufXSize, int BufYSize, int BufType, byte[] Buffer, int[] TheBandList, int PixelSpace, int LineSpace, int BandSpace)
	{ return Transfer(false, XOff, YOff, XSize, YSize, BufXSize, BufYSize, Buffer, 1, TheBandList, PixelSpace, LineSpace, BandSpace); }

	public int WriteRaster(int XOff, int YOff, int XSize, int YSize, int BufXSize, int BufYSize, int BufType, short[] Buffer, int[] TheBandList, int PixelSpace, int LineSpace, int BandSpace)
	{ return Transfer(false, XOff, YOff, XSize, YSize, BufXSize, BufYSize, Buffer, 2, TheBandList, PixelSpace, LineSpace, BandSpace); }

	public int WriteRaster(int XOff, int YOff, int XSize, int YSize, int BufXSize, int BufYSize, int BufType, int[] Buffer, int[] TheBandList, int PixelSpace, int LineSpace, int BandSpace)
	{ return Transfer(false, XOff, YOff, XSize, YSize, BufXSize, BufYSize, Buffer, 4, TheBandList, PixelSpace, LineSpace, BandSpace); }

	public int WriteRaster(int XOff, int YOff, int XSize, int YSize, int BufXSize, int BufYSize, int BufType, float[] Buffer, int[] TheBandList, int PixelSpace, int LineSpace, int BandSpace)
	{ return Transfer(false, XOff, YOff, XSize, YSize, BufXSize, BufYSize, Buffer, 4, TheBandList, PixelSpace, LineSpace, BandSpace); }

	public int WriteRaster(int XOff, int YOff, int XSize, int YSize, int BufXSize, int BufYSize, int BufType, double[] Buffer, int[] TheBandList, int PixelSpace, int LineSpace, int BandSpace)
	{ return Transfer(false, XOff, YOff, XSize, YSize, BufXSize, BufYSize, Buffer, 8, TheBandList, PixelSpace, LineSpace, BandSpace); }

	//============================================================
	// Writing a file
	//============================================================
	public void FlushCache()
	{
		if (!Created) return;
		try {
			Write();
		}
		catch (Exception e) {
			gdal.LastError = e.getMessage() == null ? e.toString() : e.getMessage();
		}
	}

	public void delete()
	{
		FlushCache();
		Created = false;
	}

	private void Write() throws Exception
	{
		int BufferType = DataType == gdalconst.GDT_UInt16 ? DataBuffer.TYPE_USHORT : DataType == gdalconst.GDT_Int16 ? DataBuffer.TYPE_SHORT
				: (DataType == gdalconst.GDT_Int32 || DataType == gdalconst.GDT_UInt32) ? DataBuffer.TYPE_INT : DataType == gdalconst.GDT_Float32 ? DataBuffer.TYPE_FLOAT
				: DataType == gdalconst.GDT_Float64 ? DataBuffer.TYPE_DOUBLE : DataBuffer.TYPE_BYTE;
		int[] Offsets = new int[Bands.length];
		for (int i = 0; i < Offsets.length; i++) Offsets[i] = i;
		WritableRaster TheRaster = Raster.createWritableRaster(
				new java.awt.image.PixelInterleavedSampleModel(BufferType, Width, Height, Bands.length, Width * Bands.length, Offsets), new Point(0, 0));
		for (int b = 0; b < Bands.length; b++) TheRaster.setSamples(0, 0, Width, Height, b, Data[b]);

		File TheFile = new File(Path);
		if (TheFile.exists()) TheFile.delete();
		Iterator<ImageWriter> TheWriters = ImageIO.getImageWritersByFormatName(TheDriver.ImageIOName);
		if (!TheWriters.hasNext()) throw new Exception("Sorry, no writer for " + TheDriver.ShortName);
		ImageWriter TheWriter = TheWriters.next();
		try (ImageOutputStream TheStream = ImageIO.createImageOutputStream(TheFile)) {
			TheWriter.setOutput(TheStream);
			IIOImage TheImage;
			// GDAL's GTiff driver takes any band count and stores georeferencing as GeoTIFF tags.
			// Here more than four bands throw, and georeferencing goes only into the side files
			// written below.
			if (TheDriver.ShortName.equals("GTiff")) {
				// Up to four bands: gray, gray and alpha, RGB, RGB and alpha
				if (Bands.length > 4) throw new Exception("Sorry, the GTiff stand-in writes at most 4 bands");
				java.awt.color.ColorSpace TheSpace = java.awt.color.ColorSpace.getInstance(Bands.length < 3 ? java.awt.color.ColorSpace.CS_GRAY : java.awt.color.ColorSpace.CS_sRGB);
				boolean Alpha = Bands.length == 2 || Bands.length == 4;
				java.awt.image.ColorModel TheModel = new java.awt.image.ComponentColorModel(TheSpace, Alpha, false,
						Alpha ? java.awt.Transparency.TRANSLUCENT : java.awt.Transparency.OPAQUE, BufferType);
				TheImage = new IIOImage(new BufferedImage(TheModel, TheRaster, false, null), null, null);
			}
			else {
				if (BufferType != DataBuffer.TYPE_BYTE) throw new Exception("Sorry, the " + TheDriver.ShortName + " format only holds bytes");
				int ImageType = Bands.length == 4 ? BufferedImage.TYPE_4BYTE_ABGR : Bands.length == 3 ? BufferedImage.TYPE_3BYTE_BGR : BufferedImage.TYPE_BYTE_GRAY;
				BufferedImage TheBufferedImage = new BufferedImage(Width, Height, ImageType);
				for (int b = 0; b < Math.min(Bands.length, 4); b++) TheBufferedImage.getRaster().setSamples(0, 0, Width, Height, b, Data[b]);
				TheImage = new IIOImage(TheBufferedImage, null, null);
			}
			TheWriter.write(null, TheImage, null);
		}
		finally {
			TheWriter.dispose();
		}

		if (HasGeoTransform) {
			double[] G = GeoTransform;
			// The world file names the centre of the top-left pixel
			String Text = G[1] + "\n" + G[4] + "\n" + G[2] + "\n" + G[5] + "\n" + (G[0] + G[1] / 2 + G[2] / 2) + "\n" + (G[3] + G[4] / 2 + G[5] / 2) + "\n";
			Files.write(new File(WorldFilePath(Path)).toPath(), Text.getBytes(StandardCharsets.UTF_8));
		}
		if (Projection.length() > 0) Files.write(new File(BasePath(Path) + ".prj").toPath(), Projection.getBytes(StandardCharsets.UTF_8));
	}
}
