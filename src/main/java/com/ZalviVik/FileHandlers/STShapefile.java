/*
 * Reads and writes shapefiles: the .shp geometry file and its .shx index, with attributes passed
 * to a dBase handler and the coordinate system to a .prj file. Loading reads the whole .shp into
 * the shared Buffer and parses the 100-byte header. It then builds per-record offsets and lengths
 * from the .shx, or by walking the .shp when no index exists, and turns the records into point
 * columns or region geometry. Saving sizes one byte array for the whole .shp and one for the .shx
 * up front, fills both headers, then writes each record and its index entry at computed offsets.
 * File structure uses big-endian integers, while record content uses little-endian values.
 */
package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STExtensionFunction;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Exception.STExceptionProgramming;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.SRS.STFilePRJ;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Vector.STRegion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class STShapefile extends STFileHandler
{
	/**
	 * Registers the handler under the shp and shx extensions; GetFileFormats returns this single
	 * formatter.
	 */
	private static final STFileFormatter SHAPEFILE = new STFileFormatter(STShapefile.class, "Shapefile", new String[]{"shp", "shx"}, true, true);
	private static STFileFormatter[] TheFileFormats = {SHAPEFILE};
	/**
	 * Groups the shape types into broad geometry families. The shape type enum maps each code to a
	 * family, and GetShapeType maps a family back, picking the variant from a dimension count.
	 */
	private enum GEOMETRY_TYPE {UNKNOWN("Unknown"), POINT("Point"), MULTIPOINT("MultiPoint"), POLYLINE("Polyline"), POLYGON("Polygon");
		private String Name = null;
		GEOMETRY_TYPE(String NewName)
		{
			Name = NewName;
		}
		/**
		 * Returns this family's variant: 2 dimensions give the plain type, 3 the Z type and 4 the
		 * M type, so POLYLINE with 3 gives ARCZ. Any other count leaves the result null, except
		 * for UNKNOWN, which gives NULL whatever the count. Saving passes only 2 or 3.
		 */
		SHAPE_TYPE GetShapeType(int NumDimensions)
		{
			SHAPE_TYPE	ShapeType = null;
	
			switch (this)
			{
				case UNKNOWN:
					ShapeType = SHAPE_TYPE.NULL;
					break;

				case POINT:
					switch (NumDimensions)
					{
						case 2:
							ShapeType = SHAPE_TYPE.POINT;
							break;
						case 3:
							ShapeType = SHAPE_TYPE.POINTZ;
							break;
						case 4:
							ShapeType = SHAPE_TYPE.POINTM;
							break;
					}
					break;
				
				case MULTIPOINT:
					switch (NumDimensions)
					{
						case 2:
							ShapeType = SHAPE_TYPE.MULTIPOINT;
							break;
						case 3:
							ShapeType = SHAPE_TYPE.MULTIPOINTZ;
							break;
						case 4:
							ShapeType = SHAPE_TYPE.MULTIPOINTM;
							break;
					}
					break;

				case POLYLINE:
					switch (NumDimensions)
					{
						case 2:
							ShapeType = SHAPE_TYPE.ARC;
							break;
						case 3:
							ShapeType = SHAPE_TYPE.ARCZ;
							break;
						case 4:
							ShapeType = SHAPE_TYPE.ARCM;
							break;
					}
					break;

				case POLYGON:
					switch (NumDimensions)
					{
						case 2:
							ShapeType = SHAPE_TYPE.POLYGON;
							break;
						case 3:
							ShapeType = SHAPE_TYPE.POLYGONZ;
							break;
						case 4:
							ShapeType = SHAPE_TYPE.POLYGONM;
							break;
					}
					break;
			}

			return (ShapeType);
		}
	};
	/**
	 * Entries are listed so that each ordinal equals the numeric shape type code stored in files,
	 * with RESERVED fillers taking the unused codes: POINT is 1, ARC 3, POLYGON 5, MULTIPOINT 8,
	 * POINTZ 11 and MULTIPATCH 31. Reading indexes values() by the stored code and writing stores
	 * ordinal(), so inserting, removing or reordering entries would break both directions.
	 */
	public enum SHAPE_TYPE
	{
		NULL(GEOMETRY_TYPE.POINT),
		POINT(GEOMETRY_TYPE.POINT),
		RESERVED1(GEOMETRY_TYPE.POINT),
		ARC(GEOMETRY_TYPE.POLYLINE),
		RESERVED2(GEOMETRY_TYPE.POINT),
		POLYGON(GEOMETRY_TYPE.POLYGON),
		RESERVED3(GEOMETRY_TYPE.POINT),
		RESERVED4(GEOMETRY_TYPE.POINT),
		MULTIPOINT(GEOMETRY_TYPE.MULTIPOINT),
		RESERVED5(GEOMETRY_TYPE.POINT),
		RESERVED6(GEOMETRY_TYPE.POINT),
		POINTZ(GEOMETRY_TYPE.POINT),
		RESERVED7(GEOMETRY_TYPE.POINT),
		ARCZ(GEOMETRY_TYPE.POLYLINE),
		RESERVED8(GEOMETRY_TYPE.POINT),
		POLYGONZ(GEOMETRY_TYPE.POLYGON),
		RESERVED9(GEOMETRY_TYPE.POINT),
		RESERVED10(GEOMETRY_TYPE.POINT),
		MULTIPOINTZ(GEOMETRY_TYPE.MULTIPOINT),
		RESERVED11(GEOMETRY_TYPE.POINT),
		RESERVED12(GEOMETRY_TYPE.POINT),
		POINTM(GEOMETRY_TYPE.POINT),
		RESERVED13(GEOMETRY_TYPE.POINT),
		ARCM(GEOMETRY_TYPE.POLYLINE),
		RESERVED14(GEOMETRY_TYPE.POINT),
		POLYGONM(GEOMETRY_TYPE.POLYGON),
		RESERVED15(GEOMETRY_TYPE.POINT),
		RESERVED16(GEOMETRY_TYPE.POINT),
		MULTIPOINTM(GEOMETRY_TYPE.MULTIPOINT),
		RESERVED17(GEOMETRY_TYPE.POINT),
		RESERVED18(GEOMETRY_TYPE.POINT),
		MULTIPATCH(GEOMETRY_TYPE.POINT);

		/**
		 * Family used to choose ring handling when loading polygons and to pick the dimension
		 * variant when saving; NULL, every RESERVED entry and MULTIPATCH fall back to POINT.
		 */
		private GEOMETRY_TYPE		GeometryType = GEOMETRY_TYPE.POINT;
		
		SHAPE_TYPE(GEOMETRY_TYPE NewShapeFileType)
		{
			GeometryType = NewShapeFileType;
		}
	}
	
	/**
	 * Save-only settings tab. As an inner class it reads and writes the enclosing handler's
	 * ArcGISCompatible flag, which SaveTable later receives. SetSettingsToUI creates the checkbox,
	 * so it has to run before GetSettingsFromUI reads it.
	 */
	private class MySettingsPanel extends STControlPanel
	{
		private STCheckBoxControl	ArcGISCompatibleCheckBox = null;
		
		@Override
		public void SetSettingsToUI() throws Exception
		{
			ArcGISCompatibleCheckBox = AddCheckBoxControl("ArcGIS Compatible", ArcGISCompatible);
		}
		
		@Override
		public void GetSettingsFromUI() throws Exception
		{
			ArcGISCompatible = ArcGISCompatibleCheckBox.GetSelected();
			}
		}
		
	/**
	 * Picks the 2D shape type for a region. A POINTS region with zero or one area is POINT, and
	 * with more it is MULTIPOINT. Otherwise the region type's Closed flag picks POLYGON over ARC.
	 * Saving feeds the result through its geometry family to get the Z variant when needed.
	 */
	private static SHAPE_TYPE GetShapeTypeFromRegions(STRegion TheRegion) throws Exception
		{
		SHAPE_TYPE		Result = SHAPE_TYPE.POINT;
		STRegion.TYPE	TheRegionType = TheRegion.GetType();
			
		if (TheRegionType == STRegion.TYPE.POINTS)
			{
			if (TheRegion.GetNumAreas() <= 1)
				Result = SHAPE_TYPE.POINT;
			else
				Result = SHAPE_TYPE.MULTIPOINT;
			}
		else if (TheRegionType.Closed)
			Result = SHAPE_TYPE.POLYGON;
		else
			Result = SHAPE_TYPE.ARC;
		
		return (Result);
		}
		
	/**
	 * Makes the same decision as GetShapeTypeFromRegions but returns geometry families. For
	 * non-point regions it tests for the ELEMENTS region type rather than the Closed flag, and
	 * anything else counts as POLYLINE.
	 */
	private static GEOMETRY_TYPE GetGeometryTypeFromRegions(STRegion TheRegion) throws Exception
	{
		GEOMETRY_TYPE Result = null;

		STRegion.TYPE	TheRegionType = TheRegion.GetType();
		
		if (TheRegionType == STRegion.TYPE.POINTS)
		{
			if (TheRegion.GetNumAreas() <= 1)
				Result = GEOMETRY_TYPE.POINT;
			else
				Result = GEOMETRY_TYPE.MULTIPOINT;
		}
		else if (TheRegionType == STRegion.TYPE.ELEMENTS)
			Result = GEOMETRY_TYPE.POLYGON;
		else
			Result = GEOMETRY_TYPE.POLYLINE;

		return (Result);
		}
		
	/**
	 * Passed to the dBase writer on every save; it defaults to true and changes only through the
	 * settings panel.
	 */
	private boolean			ArcGISCompatible = true;
	/**
	 * Whole .shp contents after loading, or the .shp being built during a save; every read helper
	 * indexes into this array.
	 */
	private byte[]			Buffer = null;
	/**
	 * Shape type from the loaded header; it decides which loader branch and which point offsets
	 * apply.
	 */
	private SHAPE_TYPE		TheShapeType = SHAPE_TYPE.NULL;
	private int				Version = 0;
	/**
	 * Header bounding box as read by SetupHeaderPropertiesFromFile; LoadInformationFromFile shows
	 * only the X and Y values.
	 */
	private double			XMin = 0.0;
	private double			YMin = 0.0;
	private double			XMax = 0.0;
	private double			YMax = 0.0;
	private double			ZMin = 0.0;
	private double			ZMax = 0.0;
	private double			MMin = 0.0;
	private double			MMax = 0.0;
	/**
	 * Record count, taken from the .shx size or counted while walking the .shp; it also tells the
	 * dBase reader how many rows to expect.
	 */
	private int				NumRecords = 0;
	/**
	 * Byte offset of each record's content, past its 8-byte record header, indexed by record
	 * number minus one; RecordLengths holds the matching content lengths in bytes.
	 */
	private int[]			RecordOffsets = null;
	private int[]			RecordLengths = null;
	/**
	 * Holds the output of GetMultiPointFromBuffer for the record just parsed. Each call replaces
	 * it with a new array, so a region handed the previous array keeps that array.
	 */
	private double[][][][] 	TempRegions = null;

	/**
	 * Replaces everything after the last dot with the given extension, so "data/roads.shp" with
	 * "shx" becomes "data/roads.shx". The path must contain a dot; with none, lastIndexOf returns
	 * -1 and substring throws. If a folder name has a dot and the file has no extension, the path
	 * is cut at that folder's dot.
	 */
	private static String GetPathWithDifferentExtension(String FilePath, String Extension)
	{
        int Index = FilePath.lastIndexOf(".");
        FilePath = FilePath.substring(0, Index);
        FilePath += "." + Extension;
			
		return (FilePath);
	}

	/**
	 * Loads both files in full and throws on a length difference or on the first differing byte;
	 * equal files return silently. The round-trip checks use it.
	 */
	private static void CompareFiles(String FilePath1, String FilePath2) throws Exception
	{
		STShapefile		TheFile = new STShapefile();
		
		TheFile.SetPath(FilePath1);
		
		TheFile.LoadFileBytes();
		
		STShapefile		TheFile2 = new STShapefile();
		
		TheFile2.SetPath(FilePath2);
        
		TheFile2.LoadFileBytes();
        
		if (TheFile.Buffer.length != TheFile2.Buffer.length)
			throw new Exception("Whoops, " + FilePath1 + " failed");
		
		for (int i = 0; i < TheFile.Buffer.length; ++i)
		{
			if (TheFile.Buffer[i] != TheFile2.Buffer[i])
				throw new Exception("Whoops, " + FilePath1 + " failed");
		}
	}
	
	/**
	 * Assembles four bytes most-significant first, the order used for the file code, file length,
	 * index entries and record headers; bytes 00 00 27 0A give 9994. Masking with 0xFF stops each
	 * byte from sign-extending, and a top byte of 0x80 or more yields a negative result.
	 */
	private static int GetIntFromByteBufferBigEndian(byte[] TheBuffer, int Offset) throws Exception
	{
		int		Result = 0;
		
		Result = ((TheBuffer[Offset] & 0xFF) << 24) + ((TheBuffer[Offset + 1] & 0xFF) << 16) + ((TheBuffer[Offset + 2] & 0xFF) << 8) + (TheBuffer[Offset + 3] & 0xFF);
		
		if (Result < 0)
		{
			int	Value1 = TheBuffer[Offset] & 0xFF;
			int	Value2 = TheBuffer[Offset + 1] & 0xFF;
			int	Value3 = TheBuffer[Offset + 2] & 0xFF;
			int	Value4 = TheBuffer[Offset + 3] & 0xFF;
		}
		
		return (Result);
	}

	/**
	 * Assembles four bytes least-significant first, the order used for version, shape types,
	 * counts and part indexes; bytes E8 03 00 00 give 1000.
	 */
	private static int GetIntFromByteBufferLittleEndian(byte[] TheBuffer, int Offset) throws Exception
	{
		int		Result = ((TheBuffer[Offset] & 0xFF) << 0) + ((TheBuffer[Offset + 1] & 0xFF) << 8)
						+ ((TheBuffer[Offset + 2] & 0xFF) << 16) + ((TheBuffer[Offset + 3] & 0xFF) << 24);
		
		return (Result);
	}

	/**
	 * Reads eight bytes least-significant first into a long. When fewer than eight bytes remain
	 * from Offset it returns 0 without reading, so a double read at the end of the buffer comes
	 * back as 0.0.
	 */
	private static long GetLongFromByteBufferLittleEndian(byte[] TheBuffer, int Offset) throws Exception
	{
		long	Result = 0;
		
		if (Offset+7 < TheBuffer.length)
			Result =  (((long)(TheBuffer[Offset] & 0xFF)) << 0)
					| (((long)(TheBuffer[Offset + 1] & 0xFF)) << 8)
					| (((long)(TheBuffer[Offset + 2] & 0xFF)) << 16)
					| (((long)(TheBuffer[Offset + 3] & 0xFF)) << 24)
					| (((long)(TheBuffer[Offset + 4] & 0xFF)) << 32)
					| (((long)(TheBuffer[Offset + 5] & 0xFF)) << 40)
					| (((long)(TheBuffer[Offset + 6] & 0xFF)) << 48)
					| (((long)(TheBuffer[Offset + 7] & 0xFF)) << 56)
					;
		else
		{
			int i = 12;
		}
		
		return (Result);
	}

	/**
	 * Reinterprets the eight little-endian bytes as an IEEE 754 double, the encoding used for
	 * every coordinate, range and measure.
	 */
	private static double GetDoubleFromByteBufferLittleEndian(byte[] TheBuffer, int Offset) throws Exception
	{
		double	Result = 0;
		
		Long	Temp = GetLongFromByteBufferLittleEndian(TheBuffer, Offset);
		
		Result = Double.longBitsToDouble(Temp);
		
		return (Result);
	}

	/**
	 * Writes the int most-significant byte first, the inverse of GetIntFromByteBufferBigEndian, so
	 * 9994 becomes 00 00 27 0A.
	 */
	private static void SetIntToByteBufferBigEndian(int Value, byte[] TheBuffer, int Offset) throws Exception
	{
		TheBuffer[Offset] =     (byte) ((Value >> 24) & 0xFF);
		TheBuffer[Offset + 1] = (byte) ((Value >> 16) & 0xFF);
		TheBuffer[Offset + 2] = (byte) ((Value >> 8) & 0xFF);
		TheBuffer[Offset + 3] = (byte) ((Value >> 0) & 0xFF);
	}
	
	/**
	 * Writes the int least-significant byte first, the inverse of
	 * GetIntFromByteBufferLittleEndian.
	 */
	private static void SetIntToByteBufferLittleEndian(int Value, byte[] TheBuffer, int Offset)
	{
		TheBuffer[Offset] =     (byte) ((Value >> 0) & 0xFF);
		TheBuffer[Offset + 1] = (byte) ((Value >> 8) & 0xFF);
		TheBuffer[Offset + 2] = (byte) ((Value >> 16) & 0xFF);
		TheBuffer[Offset + 3] = (byte) ((Value >> 24) & 0xFF);
	}
	
	private static void SetLongToByteBufferLittleEndian(long Value, byte[] TheBuffer, int Offset)
	{
		TheBuffer[Offset] =     (byte) ((Value >> 0) & 0xFF);
		TheBuffer[Offset + 1] = (byte) ((Value >> 8) & 0xFF);
		TheBuffer[Offset + 2] = (byte) ((Value >> 16) & 0xFF);
		TheBuffer[Offset + 3] = (byte) ((Value >> 24) & 0xFF);
		TheBuffer[Offset + 4] = (byte) ((Value >> 32) & 0xFF);
		TheBuffer[Offset + 5] = (byte) ((Value >> 40) & 0xFF);
		TheBuffer[Offset + 6] = (byte) ((Value >> 48) & 0xFF);
		TheBuffer[Offset + 7] = (byte) ((Value >> 56) & 0xFF);
			}
			
	/**
	 * Stores the double's IEEE 754 bit pattern little-endian, the counterpart of
	 * GetDoubleFromByteBufferLittleEndian.
	 */
	private static void SetDoubleToByteBufferLittleEndian(double Value, byte[] TheBuffer, int Offset)
	{
		long	Temp = Double.doubleToLongBits(Value);
		
		SetLongToByteBufferLittleEndian(Temp, TheBuffer, Offset);
		}
			
	/**
	 * Round-trip test over four sample shapefiles. Each one is loaded, resaved and compared byte
	 * for byte, then its .shx is compared with the index the resave produced. The first failure is
	 * reported through STReport, and the process then exits.
	 */
	public static void main(String[] args) 
	{
		try
		{	
			String	FolderPath = null;
			String	FilePath = null;
			String	SHXPath = null;

			FolderPath = "C:/ProjectsJava/Data_Test/Shapefiles/";
		
			FilePath = FolderPath + "_Points.shp";

			CheckFile(FilePath, STLayerPoint.class);

			SHXPath = GetPathWithDifferentExtension(FilePath, "shx");

			CompareFiles(SHXPath, "C:/Temp/Test1.shx");

			FilePath = FolderPath + "_MultiPoint.shp";

			CheckFile(FilePath, STLayerRegions.class);

			SHXPath = GetPathWithDifferentExtension(FilePath, "shx");

			CompareFiles(SHXPath, "C:/Temp/Test1.shx");

			FilePath = FolderPath + "_LineStringsAndMultiLineStrings.shp";

			CheckFile(FilePath, STLayerRegions.class);

			SHXPath = GetPathWithDifferentExtension(FilePath, "shx");

			CompareFiles(SHXPath, "C:/Temp/Test1.shx");

			FilePath = FolderPath + "_MultiPolygon.shp";

			CheckFile(FilePath, STLayerRegions.class);

			SHXPath = GetPathWithDifferentExtension(FilePath, "shx");

			CompareFiles(SHXPath, "C:/Temp/Test1.shx");

			int i = 12;
		}
		catch (Exception e)
		{
			STReport.Error(e);
		}
		
		System.exit(0);
	}
			
	/**
	 * Returns one value per record of a point file, or null for other shape types. Which 0, 1 and
	 * 2 read the values at offsets 0, 8 and 16 of the point data. Which 3 reads the measure, at 24
	 * for POINTZ (after X, Y and Z) and at 16 for POINTM. For POINTM, Which 2 therefore yields the
	 * measure, and any other Which reads X.
	 */
	private double[] GetPointValues(int Which) throws Exception
	{
		double[]	Result = null;
		int			OffsetToValue = 0;
		
		switch (Which)
		{
			case 0:
				break;
			case 1:
				OffsetToValue = 8;
				break;
			case 2:
				OffsetToValue = 16;
				break;
			case 3:
				if (TheShapeType == SHAPE_TYPE.POINTZ)
					OffsetToValue = 24;
				else
					OffsetToValue = 16;
				break;
		}
		
		if (TheShapeType == SHAPE_TYPE.POINT || TheShapeType == SHAPE_TYPE.POINTZ || TheShapeType == SHAPE_TYPE.POINTM)
		{
			Result = new double[NumRecords];

			for (int i = 0; i < NumRecords; ++i)
	        {
				// skip the shape type at the start of the record content
				int Offset = RecordOffsets[i] + OffsetToValue + 4;
				
				Result[i] = GetDoubleFromByteBufferLittleEndian(Buffer, Offset);
				
				// Values at or below -Double.MAX_VALUE, negative infinity included, are stored as
				// 0.0.
				if (Result[i] <= -Double.MAX_VALUE)
					Result[i] = 0.0;
	        }
		}
		
		return (Result);
	}
			
	/**
	 * Fills the 100-byte header layout shared by the .shp and the .shx. The file code 9994 and the
	 * length in 16-bit words are written big-endian, then version 1000, the shape type code and
	 * the bounds little-endian. A .shp of 100 header bytes plus three 28-byte point records is 184
	 * bytes, stored as 92 words. The parameters shadow the fields of the same names, so the
	 * handler's own Buffer and TheShapeType are left untouched.
	 */
	private void SetValuesIntoHeader(SHAPE_TYPE  TheShapeType, byte[] Buffer, STBounds TheBounds, int FileLength) throws Exception
	{
		int		Version = 1000;
		int		Num16BitWords = FileLength / 2;

		SetIntToByteBufferBigEndian(9994, Buffer, 0);
		
		SetIntToByteBufferBigEndian(Num16BitWords, Buffer, 24);
		
		SetIntToByteBufferLittleEndian(Version, Buffer, 28);
		
		SetIntToByteBufferLittleEndian(TheShapeType.ordinal(), Buffer, 32);
		
		AddBoundsToHeader(TheBounds, Buffer, 36);
			}
			
	/**
	 * Writes eight doubles from Offset: X min, Y min, X max, Y max, Z min, Z max, then two zero
	 * measure values. It returns Offset + 64, so a call with 36 fills bytes 36 to 99 and ends the
	 * header.
	 */
	private int AddBoundsToHeader(STBounds TheBounds, byte[] Buffer, int Offset)
	{
		double	MinX = TheBounds.GetXMin();
		double	MaxX = TheBounds.GetXMax();
		double	MinY = TheBounds.GetYMin();
		double	MaxY = TheBounds.GetYMax();
		double	MinZ = TheBounds.GetZMin();
		double	MaxZ = TheBounds.GetZMax();
		double	MinM = 0.0;
		double	MaxM = 0.0;
		
		SetDoubleToByteBufferLittleEndian(MinX, Buffer, Offset);
		Offset += 8;
		SetDoubleToByteBufferLittleEndian(MinY, Buffer, Offset);
		Offset += 8;
		SetDoubleToByteBufferLittleEndian(MaxX, Buffer, Offset);
		Offset += 8;
		SetDoubleToByteBufferLittleEndian(MaxY, Buffer, Offset);
		Offset += 8;
		SetDoubleToByteBufferLittleEndian(MinZ, Buffer, Offset);
		Offset += 8;
		SetDoubleToByteBufferLittleEndian(MaxZ, Buffer, Offset);
		Offset += 8;
		SetDoubleToByteBufferLittleEndian(MaxM, Buffer, Offset);
		Offset += 8;
		SetDoubleToByteBufferLittleEndian(MinM, Buffer, Offset);
		Offset += 8;
		
		return (Offset);
		}
		
	/**
	 * Sizes an array to the length the STIO reports and fills it with one read call on its input
	 * stream. The length is cast to int, so the file must fit in an int-sized array.
	 */
	private byte[] LoadFileIntoByteBuffer(STIO FilePath) throws Exception
	{
		long 			NumBytes = FilePath.GetLength();
		byte[]			TheBuffer = new byte[(int) NumBytes];
		
		InputStream 	TheFileStream = FilePath.GetInputStream();
		
		TheFileStream.read(TheBuffer);
        
		TheFileStream.close();

		return (TheBuffer);
	}
		
	/**
	 * Reads the file at this handler's own path, since the handler is itself passed as the STIO.
	 */
	private void LoadFileBytes() throws Exception
	{
		Buffer = LoadFileIntoByteBuffer(this);
	}
			
	/**
	 * Creates or overwrites the file and writes the whole array.
	 */
	private void SaveByteBufferToFile(String FilePath, byte[] TheBuffer) throws Exception
	{
		File				TheFile = new File (FilePath);
		
        FileOutputStream 	TheStream = new FileOutputStream(TheFile);
        
        TheStream.write(TheBuffer);

        TheStream.flush();
        
        TheStream.close();
        
        TheStream = null;
    }
    
	/**
	 * Must run after LoadFileBytes, because it reads the header out of Buffer. It fills
	 * RecordOffsets, RecordLengths and NumRecords, which every later read relies on. A stored
	 * shape type outside 0 to 31 is rejected before values() is indexed. The index comes from the
	 * .shx beside the .shp when that file exists; otherwise the .shp records are walked.
	 */
	private void SetupHeaderPropertiesFromFile() throws Exception
	{
		int				Temp;
		byte[]			SHXBuffer;
		
		Temp = GetIntFromByteBufferLittleEndian(Buffer, 32);

		if (Temp < 0 || Temp >= SHAPE_TYPE.values().length)
			throw new Exception("Sorry, unsupported shapetype");

		TheShapeType = SHAPE_TYPE.values()[Temp];

		Version = GetIntFromByteBufferLittleEndian(Buffer, 28);

		XMin = GetDoubleFromByteBufferLittleEndian(Buffer, 36);
		YMin = GetDoubleFromByteBufferLittleEndian(Buffer, 44);
		XMax = GetDoubleFromByteBufferLittleEndian(Buffer, 52);
		YMax = GetDoubleFromByteBufferLittleEndian(Buffer, 60);

		ZMin = GetDoubleFromByteBufferLittleEndian(Buffer, 68);
		ZMax = GetDoubleFromByteBufferLittleEndian(Buffer, 76);

		MMin = GetDoubleFromByteBufferLittleEndian(Buffer, 84);
		MMax = GetDoubleFromByteBufferLittleEndian(Buffer, 92);

		STIO		TheSHXFile = new STIO();

		String SHXFilePath = STFileUtil.GetFilePathWithoutExtension(GetPath());
		SHXFilePath += ".shx";

		TheSHXFile.SetPath(SHXFilePath);

		// Cleared so that the walk below runs exactly when no .shx exists.
		RecordOffsets = null;
		RecordLengths = null;

		if (TheSHXFile.PathExists())
		{
			SHXBuffer = LoadFileIntoByteBuffer(TheSHXFile);

			// lengths and offsets in the index are in 16-bit words
			int		FileLength = GetIntFromByteBufferBigEndian(SHXBuffer, 24);

			// The 100-byte header is 50 words and each index entry is 4 words, so a .shx of 62
			// words holds (62 - 50) / 4 = 3 records.
			int		IndexTableLength = FileLength - 50;

			NumRecords = IndexTableLength / 4;

			// A count that is negative, or that needs more 8-byte entries than the bytes after the
			// header hold, is rejected, so the loop below never reads past SHXBuffer.
			if (NumRecords < 0 || NumRecords > (SHXBuffer.length - 100) / 8)
				throw new Exception("Sorry, there is an error with the number of records in the index file");

			RecordOffsets = new int[NumRecords];

			RecordLengths = new int[NumRecords];

			int		Offset = 100;
			
			for (int i = 0; i < NumRecords; ++i)
			{
				int RecordOffset16 = GetIntFromByteBufferBigEndian(SHXBuffer, Offset);
				int	RecordLength16 = GetIntFromByteBufferBigEndian(SHXBuffer, Offset + 4);
		
				// record offsets point past the 8-byte record header
				RecordOffsets[i] = (RecordOffset16 * 2) + 8;
				// Offsets and lengths are stored in words, so a first record at word 50 starts at
				// byte 100 and its content at byte 108.
				RecordLengths[i] = (RecordLength16 * 2);

				Offset += 8;
			}
		}
		
		// Without an index, the first pass counts records by hopping from header to header and
		// requires record numbers 1, 2, 3 in sequence. It counts up from the current NumRecords,
		// which is 0 on a new handler. The second pass then fills the arrays at record number
		// minus one.
		if (RecordOffsets == null)
		{
			int	Offset = 100;
			
			while (Offset < Buffer.length)
			{
				int RecordNumber = GetIntFromByteBufferBigEndian(Buffer, Offset);
				int	RecordLength = GetIntFromByteBufferBigEndian(Buffer, Offset + 4);
			
				if ((RecordNumber-1) != NumRecords)
					throw new Exception("Sorry, there is an error with the record numbers in the file");
				
				// Each record occupies its 8-byte header plus the content length given in words,
				// so a content length of 10 words moves Offset on by 28 bytes.
				Offset += (RecordLength * 2) + 8;
				
				++NumRecords;
			}
			
				int		RecordLength;
			
			RecordOffsets = new int[NumRecords];
			RecordLengths = new int[NumRecords];
			
			for (Offset = 100; Offset < Buffer.length; Offset += (RecordLength * 2) + 8)
			{
				int RecordNumber = GetIntFromByteBufferBigEndian(Buffer, Offset);
				RecordLength = GetIntFromByteBufferBigEndian(Buffer, Offset + 4);
				
				RecordOffsets[RecordNumber-1] = Offset + 8;
				RecordLengths[RecordNumber-1] = RecordLength * 2;
			}
		}
	}
        
	/**
	 * Fills a new double column with one coordinate per record from GetPointValues. For Which 0 to
	 * 2 it records that column as the layer's X, Y or Z column; Which 3 adds a column without
	 * giving it a role.
	 */
	private void AddPointColumn(STLayerPoint TheLayerPoints, int Which, String Name) throws Exception
	{
		STTable			TheTable = TheLayerPoints.GetTable();
		double[]		Values = GetPointValues(Which);
		
        int Index = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE,Name);
        
        STColumn TheColumn = TheTable.GetColumn(Index);

        TheColumn.SetDoubleArray(Values);
        
        switch (Which)
		{
			case 0:
				TheLayerPoints.SetXIndex (Index);
				break;
			case 1:
				TheLayerPoints.SetYIndex(Index);
				break;
			case 2:
				TheLayerPoints.SetZIndex(Index);
				break;
	}
	}
			
	// OriginalOffset is the start of the record header, returns the offset of the next record
	private int GetMultiPointFromBuffer(int CoordinateDimension, int OriginalOffset) throws Exception
	{
		// Skips the record number, reads the content length, then skips the shape type. The
		// returned offset is computed from the stated content length rather than from the bytes
		// parsed, so extra bytes inside a record do not shift later reads.
		int	Offset = OriginalOffset;
		
		Offset += 4;
		int RecordLength = GetIntFromByteBufferBigEndian(Buffer, Offset) * 2;
		Offset += 4;
		
		Offset += 4;
		
		// the record's bounding box is not used
		GetDoubleFromByteBufferLittleEndian(Buffer, Offset);
		Offset += 8;
		
		GetDoubleFromByteBufferLittleEndian(Buffer, Offset);
		Offset += 8;

		GetDoubleFromByteBufferLittleEndian(Buffer, Offset);
		Offset += 8;
		
		GetDoubleFromByteBufferLittleEndian(Buffer, Offset);
		Offset += 8;

		int NumPoints = GetIntFromByteBufferLittleEndian(Buffer, Offset); Offset += 4;

		// Each point needs 16 bytes, so a count that is negative or larger than the remaining
		// bytes allow is rejected before any allocation.
		if (NumPoints < 0 || (long) NumPoints * 16 > (long) Buffer.length - Offset)
			throw new Exception("Sorry, there is an error with the number of points in the file");

		// Each point becomes its own area holding one poly of one vertex, so a POINTS region keeps
		// one point per area.
		TempRegions = new double[NumPoints][1][CoordinateDimension][1];
		
		for (int j = 0; j < NumPoints; ++j)
			{
			TempRegions[j][0][0][0] = GetDoubleFromByteBufferLittleEndian(Buffer, Offset); Offset += 8;
			TempRegions[j][0][1][0] = GetDoubleFromByteBufferLittleEndian(Buffer, Offset); Offset += 8;
			}
			
		// The third coordinate values follow all the X/Y pairs after a 16-byte range; for
		// MULTIPOINTM these values are the measures.
		if (CoordinateDimension == 3)
			{
			Offset += 16;
			
			for (int j = 0; j < NumPoints; ++j)
				{
				TempRegions[j][0][2][0] = GetDoubleFromByteBufferLittleEndian(Buffer, Offset); Offset += 8;
				}

			Offset += 16;

			Offset += 8 * NumPoints;
			}
		
		Offset = OriginalOffset + RecordLength + 8;
		
		return (Offset);
	}
	
	/**
	 * Sizes the layer to NumRecords and builds one region per record from the offsets found by
	 * SetupHeaderPropertiesFromFile, so the header must already be parsed. Multipoint, point and
	 * polyline/polygon records each have their own decoding, and NULL, MULTIPATCH and reserved
	 * types throw. M variants are read into a third dimension just as Z variants are.
	 */
	private void LoadIntoLayerRegions(STLayerRegions TheLayerRegions) throws Exception
	{
		TheLayerRegions.SetNumFeatures(NumRecords);
	
		switch (TheShapeType)
		{
			case MULTIPOINT:
			case MULTIPOINTM:
			case MULTIPOINTZ:
				{
				int		CoordinateDimension = 2;
				
				if (TheShapeType != SHAPE_TYPE.MULTIPOINT)
					CoordinateDimension = 3;
				
				TheLayerRegions.SetRegionType(STRegion.TYPE.POINTS);
				
		        int Offset = 100;
		        
				for (int i = 0; i < NumRecords; ++i)
				{
					// RecordOffsets point at content, but GetMultiPointFromBuffer expects the
					// record header 8 bytes earlier. The offset it returns is not needed, because
					// each pass starts again from RecordOffsets.
					Offset = RecordOffsets[i] - 8;

					Offset = GetMultiPointFromBuffer(CoordinateDimension, Offset);

					STRegion	TheRegion = TheLayerRegions.GetRegion(i);
			        
					TheRegion.SetNumDimensions(CoordinateDimension);
					TheRegion.SetRegion(TempRegions);
				}
				break;
				}
			case POINT:
			case POINTM:
			case POINTZ:
				{
				int		CoordinateDimension = 2;
				
				if (TheShapeType != SHAPE_TYPE.POINT)
					CoordinateDimension = 3;
				
				TheLayerRegions.SetRegionType(STRegion.TYPE.POINTS);

				// For POINTM, GetPointValues(2) reads the measure, so M files load it as the third
				// coordinate.
				double[]	XValues = GetPointValues(0);
				double[]	YValues = GetPointValues(1);
				double[]	ZValues = null;
				
				if (CoordinateDimension >= 3)
					ZValues = GetPointValues(2);
					        
				for (int i = 0; i < NumRecords; ++i)
				{
					// One area, one poly and one vertex per record.
					double[][][][] SpatialData = new double[1][1][CoordinateDimension][1];
					SpatialData[0][0][0][0] = XValues[i];
					SpatialData[0][0][1][0] = YValues[i];
					
					if (CoordinateDimension >= 3)
						SpatialData[0][0][2][0] = ZValues[i];
					
					STRegion	TheRegion = TheLayerRegions.GetRegion(i);
			        
					TheRegion.SetNumDimensions(CoordinateDimension);
					TheRegion.SetRegion(SpatialData);
				}
				break;
				}
			case ARC:
			case POLYGON:
			case ARCM:
			case POLYGONM:
			case ARCZ:
			case POLYGONZ:
				{
		        int		CoordinateDimension = 2;
				
				if (TheShapeType == SHAPE_TYPE.ARC || TheShapeType == SHAPE_TYPE.POLYGON)
					CoordinateDimension = 2;
				else if (TheShapeType == SHAPE_TYPE.ARCM || TheShapeType == SHAPE_TYPE.POLYGONM)
					CoordinateDimension = 3;
				else if (TheShapeType == SHAPE_TYPE.ARCZ || TheShapeType == SHAPE_TYPE.POLYGONZ)
					CoordinateDimension = 3;
				
		        for (int i = 0; i < NumRecords; ++i)
		        {
					try
					{
						// The content holds the shape type, the record box, the part and point
						// counts, the part start table and then the X/Y pairs of all parts.
						int Offset = RecordOffsets[i];
		        
						int RecordLength = RecordLengths[i];
		        
						Offset += 4;
		        
						// the record's bounding box is not used
						GetDoubleFromByteBufferLittleEndian(Buffer, Offset);
						Offset += 8;

						GetDoubleFromByteBufferLittleEndian(Buffer, Offset);
						Offset += 8;
	
						GetDoubleFromByteBufferLittleEndian(Buffer, Offset);
						Offset += 8;

						GetDoubleFromByteBufferLittleEndian(Buffer, Offset);
						Offset += 8;
							
						int NumParts = GetIntFromByteBufferLittleEndian(Buffer, Offset);
						Offset += 4;

						int TotalNumPoints = GetIntFromByteBufferLittleEndian(Buffer, Offset);
						Offset += 4;

						// Each part index needs 4 bytes and each X/Y pair 16, so counts that would
						// run past the end of Buffer are rejected here before any arrays are
						// sized.
						if (NumParts < 0 || TotalNumPoints < 0
								|| ((long) NumParts * 4) + ((long) TotalNumPoints * 16) > (long) Buffer.length - Offset)
							throw new Exception("Sorry, there is an error with the number of parts or points in the file");
		        
						int[] FirstPartIndex;

						try
						{
							FirstPartIndex = new int[NumParts];
						}
						catch (Exception e)
						{
							throw e;
						}
		        
						for (int j = 0; j < NumParts; ++j)
						{
							int	PolyIndex = GetIntFromByteBufferLittleEndian(Buffer, Offset);
							FirstPartIndex[j] = PolyIndex;
							Offset += 4;
						}

						double[][][][] SpatialData = new double[NumParts][1][CoordinateDimension][];
						
						int	LastIndexToPoints = 0;
						int IndexToNextPartsPoints = 0;

						// A part runs from its own start index to the next part's start, or to
						// TotalNumPoints for the last part. With 9 points and starts 0 and 5, part
						// 0 gets 5 points and part 1 gets 4. Starts that go backwards or exceed
						// the total are rejected.
						for (int PartIndex = 0; PartIndex < NumParts; ++PartIndex)
						{
							if (PartIndex < NumParts-1)
								IndexToNextPartsPoints = FirstPartIndex[PartIndex+1];
							else
								IndexToNextPartsPoints = TotalNumPoints;

							int	NumPoints = IndexToNextPartsPoints - LastIndexToPoints;

							if (NumPoints < 0)
							{
								int t = 12;
							}

							if (NumPoints < 0 || IndexToNextPartsPoints > TotalNumPoints)
								throw new Exception("Sorry, there is an error with the part indexes in the file");
							
							double[] Xs = new double[NumPoints];
							double[] Ys = new double[NumPoints];

							for (int j = 0; j < NumPoints; ++j)
							{
								Xs[j] = GetDoubleFromByteBufferLittleEndian(Buffer, Offset);
								Offset += 8;
							
								Ys[j] = GetDoubleFromByteBufferLittleEndian(Buffer, Offset);
								Offset += 8;
							}
						
							// Each part first becomes its own area with a single poly; polygon
							// rings are regrouped below.
							SpatialData[PartIndex][0][0] = Xs;
							SpatialData[PartIndex][0][1] = Ys;
						
							LastIndexToPoints = IndexToNextPartsPoints;
						}

						// the Z values (the M values of the M types) follow all the X and Y values
						if (CoordinateDimension == 3)
						{
							GetDoubleFromByteBufferLittleEndian(Buffer, Offset);	Offset += 8;
							GetDoubleFromByteBufferLittleEndian(Buffer, Offset);	Offset += 8;
						
							double[] MValues = new double[TotalNumPoints]; 
						
							for (int j = 0; j < TotalNumPoints; ++j)
							{
								MValues[j] = GetDoubleFromByteBufferLittleEndian(Buffer, Offset);
								Offset += 8;
							}

							// The single run of third values is cut into part-sized slices in
							// order, using the lengths of the X arrays already stored. With parts
							// of 5 and 4 points, the slices are 0 to 5 and 5 to 9.
							for (int PartIndex = 0, First = 0; PartIndex < NumParts; First += SpatialData[PartIndex++][0][0].length)
								SpatialData[PartIndex][0][2] = java.util.Arrays.copyOfRange(MValues, First, First + SpatialData[PartIndex][0][0].length);
						}
							
						if (i == 147)
						{
							int	t = 12;
						}
					
						// rings winding opposite to the first ring are holes of the preceding exterior ring
						if (TheShapeType.GeometryType == GEOMETRY_TYPE.POLYGON)
						{
							// Any ring whose orientation differs from the first ring's, UNKNOWN
							// included, counts as interior. For example, orientations CW, CCW,
							// CCW, CW give 2 interior rings and 2 areas: rings 0 to 2, and ring 3.
							STGeometryUtil.CLOCKWIZE[]	Clockwize = new STGeometryUtil.CLOCKWIZE[SpatialData.length];

							STGeometryUtil.CLOCKWIZE		TheExteriorDirection = STGeometryUtil.CLOCKWIZE.UNKNOWN;
						
							int		NumInteriorPolygons = 0;
							
							for (int j = 0; j < SpatialData.length; ++j)
							{
								double[]	Xs = SpatialData[j][0][0];
								double[]	Ys = SpatialData[j][0][1];
								
								if (i == 147 && j == 39)
								{
									int	t = 12;
								}
								
								Clockwize[j] = STGeometryUtil.ClockwisePolygon(Xs, Ys, Xs.length);
							
								if (j == 0)
									TheExteriorDirection = Clockwize[0];
							
								if (Clockwize[j] != TheExteriorDirection)
									++NumInteriorPolygons;
							}
						
							if (NumInteriorPolygons > 0)
							{
								// Each ring that matches the first ring's orientation starts a new
								// area and takes the differing rings after it as holes, so the
								// areas together use up all the rings in order.
								int						NumExteriorPolygons = SpatialData.length - NumInteriorPolygons;
							
								double[][][][] 			NewSpatialData = new double[NumExteriorPolygons][][][];
							
								double[]				Xs = null;
								double[]				Ys = null;
								double[]				Zs = null;
							
								for (int j = 0, OriginalPolygonIndex = 0; j < NumExteriorPolygons; ++j)
								{
									if (Clockwize[OriginalPolygonIndex] == STGeometryUtil.CLOCKWIZE.YES)
									{
										int		t = 12;
									}
									
									int		NumInterior = 0;
								
									int	InteriorIndex = OriginalPolygonIndex + 1;
									for (; (InteriorIndex < SpatialData.length && Clockwize[InteriorIndex] != TheExteriorDirection); ++InteriorIndex)
										++NumInterior;
											
									// Each area holds its exterior ring followed by its holes,
									// each ring as one poly; the coordinate arrays are the ones
									// already in SpatialData.
									NewSpatialData[j] = new double[1 + NumInterior][CoordinateDimension][];
							
									for (int k = 0; k < 1+NumInterior; ++k)
									{
										Xs = SpatialData[OriginalPolygonIndex][0][0];
										Ys = SpatialData[OriginalPolygonIndex][0][1];

										if (CoordinateDimension >= 3)
											Zs = SpatialData[OriginalPolygonIndex][0][2];

										++OriginalPolygonIndex;

										NewSpatialData[j][k][0] = Xs;
										NewSpatialData[j][k][1] = Ys;

										if (CoordinateDimension >= 3)
											NewSpatialData[j][k][2] = Zs;
									}
								}
					
								SpatialData = NewSpatialData;
							}
						}
						
						// Polygon types become ELEMENTS regions and polyline types LINESTRINGS.
						// The layer's region type is set on every record, always to the same
						// value.
						STRegion.TYPE	TheRegionType = STRegion.TYPE.LINESTRINGS;

						if (TheShapeType == SHAPE_TYPE.POLYGON || TheShapeType == SHAPE_TYPE.POLYGONZ || TheShapeType == SHAPE_TYPE.POLYGONM)
							TheRegionType = STRegion.TYPE.ELEMENTS;
					
						TheLayerRegions.SetRegionType(TheRegionType);

						STRegion	TheRegion = TheLayerRegions.GetRegion(i);
		        
						TheRegion.SetNumDimensions(CoordinateDimension);
						TheRegion.SetRegion(SpatialData);
					}
					catch (Exception e)
					{
						throw e;
					}
		        }
				break;
				}
			default:
				throw new Exception("Sorry, unsupported shapetype");
	}
	}
			
	/**
	 * Counts every poly of every area as one part and sums the lengths of their X arrays as
	 * points. A region of two areas with 2 and 1 polys of 5 vertices each gives {3, 15}. These
	 * totals size the record before it is written.
	 */
	private int[] GetNumPartsAndPoints(STRegion TheRegion) throws Exception
	{
		int			NumPoints = 0;
		int			NumParts = 0;
		
		int			NumAreas = TheRegion.GetNumAreas();

		for (int AreaIndex = 0; AreaIndex < NumAreas; ++AreaIndex)
			{
			int NumPolys = TheRegion.GetNumPolys(AreaIndex);
			
			for (int PolyIndex = 0; PolyIndex < NumPolys; ++PolyIndex)
			{
				double[]	Xs = TheRegion.GetCoordinateValuesInPoly(AreaIndex, PolyIndex, 0);
						
				NumPoints += Xs.length;
				
				++NumParts;
			}
		}
		
		int[]		Result = {NumParts, NumPoints};

		return (Result);
		}

	/**
	 * Content size in bytes of a polyline or polygon record, excluding the 8-byte record header.
	 * It counts shape type 4, box 32, part and point counts 4 each, 4 per part and 16 per point.
	 * In 3D it adds, twice (Z then M), a 16-byte range and 8 per point. Two parts with 10 points
	 * in 2D give 4 + 32 + 4 + 4 + 8 + 160 = 212 bytes, 106 words.
	 */
	private int GetContentLengthForPoly(int NumParts, int NumPoints, int CoordinateDimension)
	{
		int		ContentLength = 4;
		
		ContentLength += 32;
		ContentLength += 4;
		ContentLength += 4;
		ContentLength += 4 * NumParts;
		ContentLength += 16 * NumPoints;
		
		if (CoordinateDimension == 3)
		{
			ContentLength += 16;
			ContentLength += 8 * NumPoints;

			ContentLength += 16;
			ContentLength += 8 * NumPoints;
		}
		
		return (ContentLength);
	}

	/**
	 * Writes a region layer as .shp and .shx, saving the attribute table first through
	 * STFileDBase. Empty features are deleted first, and the first remaining region fixes the
	 * region type and dimension for the whole file. The total .shp size comes from a first pass
	 * over the features, so that pass and the writing pass must agree byte for byte.
	 */
	public void SaveLayerRegionsToFile(String TheFilePath, STLayerRegions TheLayer) throws Exception
		{
		StartProgress("Saving to a shapefile","");

		try
		{
			TheLayer.DeleteEmptyFeatures();

			int NumFeatures = TheLayer.GetNumFeatures();

			STRegion	TheRegion = null;
			STRegion.TYPE	RegionType = null;

			try
			{
				TheRegion = TheLayer.GetRegion(0);
			
				RegionType = TheRegion.GetType();
			}
			catch (Exception e)
			{
				throw e;
			}

			int		CoordinateDimension = TheRegion.GetNumDimensions();
			
			if (CoordinateDimension < 2 || CoordinateDimension > 3)
				throw new Exception("Sorry, only 2 and 3 dimensions are supported");

			// Point Z records carry X, Y, Z and a measure, so 3 dimensions mean 4 stored values
			// per point.
			int	NumCoordinateValues = 2;
			
			if (CoordinateDimension == 3)
					NumCoordinateValues = 4;

			GetGeometryTypeFromRegions(TheRegion);
            
			STFileDBase TheDBGWriter = new STFileDBase();
			
			TheDBGWriter.SetProgressDialog(GetProgressDialog());
			
			TheDBGWriter.SetProgressDialogEnabled(GetProgressDialogEnabled());
			
			TheDBGWriter.SaveTable(TheFilePath, TheLayer.GetTable(),-1,-1,-1, ArcGISCompatible);

				int		FileLength = 100;

			boolean NeedMultiPoint = false;
			
			// POINTS layers use single-point records unless any feature has more than one area; in
			// that case every feature is written as a multipoint. A single-point record is 8
			// header bytes, 4 for the type and 8 per value, which is 28 bytes in 2D and 44 in 3D.
			switch (RegionType)
            {
				case POINTS:
		        
					for (int i = 0; i < NumFeatures; ++i)
			{
						TheRegion = TheLayer.GetRegion(i);

					if (TheRegion.GetNumAreas() > 1)
						NeedMultiPoint = true;
					}
					
					if (!NeedMultiPoint)
					{
					FileLength += NumFeatures * (12 + (8 * NumCoordinateValues));
					}
					else
					{
						for (int i = 0; i < NumFeatures; ++i)
						{
							TheRegion = TheLayer.GetRegion(i);

						int NumPoints = TheRegion.GetNumAreas();
		        
						// Counts the record header 8, type 4, box 32, point count 4 and 16 per
						// point, plus a range and values for Z and for M in 3D; three 2D points
						// take 96 bytes.
						int contentLength = 8; contentLength += 4;
		        
						contentLength += 32;
							contentLength += 4;
						contentLength += 16 * NumPoints;
		        
							if (CoordinateDimension == 3)
			{
								contentLength += 16;
								contentLength += 8 * NumPoints;

								contentLength += 16;
								contentLength += 8 * NumPoints;
							}
		        
						FileLength += contentLength;
						}
			}
					break;

				default:
					for (int i = 0; i < NumFeatures; ++i)
		        {
						// Each polyline or polygon record adds its 8-byte header to the content
						// length from GetContentLengthForPoly.
						FileLength += 8;

						TheRegion = TheLayer.GetRegion(i);

						int[]	Numbers = GetNumPartsAndPoints(TheRegion);
						
						int NumParts = Numbers[0];
						int NumPoints = Numbers[1];
		        
						int ContentLength = GetContentLengthForPoly(NumParts,NumPoints,CoordinateDimension);
			        
						FileLength += ContentLength;
					}
					break;
				}

			STBounds	TheBounds;
			
			STBounds	TheLayerBounds = TheLayer.GetBounds();

	        // The index has the same 100-byte header, followed by one 8-byte entry per feature
	        // holding the record's offset and content length, both in words.
	        byte[]	IndexBuffer = new byte[100 + (NumFeatures * 8)];

			Buffer = new byte[FileLength];

			// The type comes from the region fetched last above, mapped through its geometry
			// family to the variant for the dimension; a closed 3D region gives POLYGONZ, code 15.
			SHAPE_TYPE	TheShapeType = (NeedMultiPoint ? SHAPE_TYPE.MULTIPOINT : GetShapeTypeFromRegions(TheRegion)).GeometryType.GetShapeType(CoordinateDimension);
			
	        TheRegion.GetNumDimensions();
	        
			// Both headers carry the same type and layer bounds, but each gets its own length.
			SetValuesIntoHeader(TheShapeType, Buffer, TheLayerBounds, FileLength);

	        SetValuesIntoHeader(TheShapeType, IndexBuffer, TheLayerBounds, 100 + (NumFeatures * 8));

		switch (RegionType)
	        {
		        case POINTS:
		        {
		        	if (!NeedMultiPoint)
		            {
						for (int i = 0; i < NumFeatures; ++i)
						{
							UpdateProgress("Saving feature " + (i+1) + " of " + NumFeatures, 0, NumFeatures, i);
			        
							double[]	Xs = null;
							double[]	Ys = null;
				
							TheRegion = TheLayer.GetRegion(i);

							// Records are fixed size, so feature i starts at 100 + i times the
							// record size. In 2D, feature 2 starts at byte 156, indexed as word 78
							// with a content length of 20 bytes, 10 words.
							int OriginalOffset = 100 + (i * (12 + (8 * NumCoordinateValues)));
							int ContentLength = 4 + (8 * NumCoordinateValues);

							SetIntToByteBufferBigEndian(OriginalOffset / 2, IndexBuffer, 100 + (i * 8));
							SetIntToByteBufferBigEndian(ContentLength / 2, IndexBuffer, 100 + (i * 8) + 4);

							SetIntToByteBufferBigEndian(i + 1, Buffer, OriginalOffset);
							OriginalOffset += 4;
							SetIntToByteBufferBigEndian(ContentLength / 2, Buffer, OriginalOffset);
							OriginalOffset += 4;
							int shapeTypeValue = SHAPE_TYPE.POINT.ordinal();
							if (CoordinateDimension == 3)
								shapeTypeValue = SHAPE_TYPE.POINTZ.ordinal();
							SetIntToByteBufferLittleEndian(shapeTypeValue, Buffer, OriginalOffset);
							OriginalOffset += 4;

							// Only the first vertex of the first poly of area 0 is written for
							// each feature.
							Xs = TheRegion.GetCoordinateValuesInPoly(0,0,0);
							Ys = TheRegion.GetCoordinateValuesInPoly(0,0,1);

							SetDoubleToByteBufferLittleEndian(Xs[0], Buffer, OriginalOffset);
							OriginalOffset += 8;
							SetDoubleToByteBufferLittleEndian(Ys[0], Buffer, OriginalOffset);
							OriginalOffset += 8;

							if (CoordinateDimension == 3)
							{
								double[]	Zs = TheRegion.GetCoordinateValuesInPoly(0,0,2);

								SetDoubleToByteBufferLittleEndian(Zs[0], Buffer, OriginalOffset);
								OriginalOffset += 8;

								// no measure values
								SetDoubleToByteBufferLittleEndian(0.0, Buffer, OriginalOffset);
								OriginalOffset += 8;
							}
						}
		            }
		            else
		            {
						// Records are laid out back to back from byte 100, and each offset
						// advances by exactly what is written.
						int			OriginalOffset = 100;
						int[]		RecordLengths = new int[NumFeatures];
			        
						for (int i = 0; i < NumFeatures; ++i)
						{
							UpdateProgress("Saving feature " + (i+1) + " of " + NumFeatures, 0, NumFeatures, i);
			        
							TheRegion = TheLayer.GetRegion(i);

							// Each area holds one point, so the area count is the point count, and
							// the first vertex of poly 0 in each area is written.
							int NumPoints = TheRegion.GetNumAreas();
			        
							int contentLength = 4;
			        
							contentLength += 32;
							contentLength += 4;
							contentLength += 16 * NumPoints;
			        
							if (CoordinateDimension == 3)
							{
								contentLength += 16;
								contentLength += 8 * NumPoints;

								contentLength += 16;
								contentLength += 8 * NumPoints;
							}
			        
							// The record box is the region's own bounds. In 3D its Z range comes
							// before the Z values, and the measure range and values are written as
							// zeros.
							TheBounds = TheRegion.GetBounds();
			        
							SetIntToByteBufferBigEndian(OriginalOffset / 2, IndexBuffer, 100 + (i * 8));
							SetIntToByteBufferBigEndian(contentLength / 2, IndexBuffer, 100 + (i * 8) + 4);
					
							SetIntToByteBufferBigEndian(i + 1, Buffer, OriginalOffset);
							OriginalOffset += 4;
			        
							SetIntToByteBufferBigEndian(contentLength / 2, Buffer, OriginalOffset);
							OriginalOffset += 4;

							int shapeTypeValue = SHAPE_TYPE.MULTIPOINT.ordinal();
							if (CoordinateDimension == 3)
								shapeTypeValue = SHAPE_TYPE.MULTIPOINTZ.ordinal();
							SetIntToByteBufferLittleEndian(shapeTypeValue, Buffer, OriginalOffset);
							OriginalOffset += 4;
			        
							SetDoubleToByteBufferLittleEndian(TheBounds.GetXMin(), Buffer, OriginalOffset);
							OriginalOffset += 8;
							SetDoubleToByteBufferLittleEndian(TheBounds.GetYMin(), Buffer, OriginalOffset);
							OriginalOffset += 8;
							SetDoubleToByteBufferLittleEndian(TheBounds.GetXMax(), Buffer, OriginalOffset);
							OriginalOffset += 8;
							SetDoubleToByteBufferLittleEndian(TheBounds.GetYMax(), Buffer, OriginalOffset);
							OriginalOffset += 8;
			        
							SetIntToByteBufferLittleEndian(NumPoints, Buffer, OriginalOffset);
							OriginalOffset += 4;

							for (int j = 0; j < NumPoints; ++j)
							{
								double[]	Xs = TheRegion.GetCoordinateValuesInPoly(j,0,0);
								double[]	Ys = TheRegion.GetCoordinateValuesInPoly(j,0,1);

								SetDoubleToByteBufferLittleEndian(Xs[0], Buffer, OriginalOffset);
								OriginalOffset += 8;
								SetDoubleToByteBufferLittleEndian(Ys[0], Buffer, OriginalOffset);
								OriginalOffset += 8;
							}

							if (CoordinateDimension == 3)
							{
								SetDoubleToByteBufferLittleEndian(TheBounds.GetZMin(), Buffer, OriginalOffset);
								OriginalOffset += 8;

								SetDoubleToByteBufferLittleEndian(TheBounds.GetZMax(), Buffer, OriginalOffset);
								OriginalOffset += 8;

								for (int j = 0; j < NumPoints; ++j)
								{
									double[]	Zs = TheRegion.GetCoordinateValuesInPoly(j,0,2);
									SetDoubleToByteBufferLittleEndian(Zs[0], Buffer, OriginalOffset);
									OriginalOffset += 8;
								}

								SetDoubleToByteBufferLittleEndian(0.0, Buffer, OriginalOffset);
								OriginalOffset += 8;
								SetDoubleToByteBufferLittleEndian(0.0, Buffer, OriginalOffset);
								OriginalOffset += 8;

								for (int j = 0; j < NumPoints; ++j)
								{
									SetDoubleToByteBufferLittleEndian(0.0, Buffer, OriginalOffset);
									OriginalOffset += 8;
								}
							}
						}
					}
			        break;
		        }
		        default:
				{
					// Records are packed from byte 100. Each pass leaves OriginalOffset at the
					// next record header because the writes follow the same layout that
					// GetContentLengthForPoly sized.
					int			OriginalOffset = 100;
					int[]		RecordLengths = new int[NumFeatures];
		        
					for (int i = 0; i < NumFeatures; ++i)
					{
						UpdateProgress("Saving feature " + (i+1) + " of " + NumFeatures, 0, NumFeatures, i);
			        
						TheRegion = TheLayer.GetRegion(i);

						int[]	Numbers = GetNumPartsAndPoints(TheRegion);
						
						int NumParts = Numbers[0];
						int NumPoints = Numbers[1];
			        
						int contentLength = GetContentLengthForPoly(NumParts,NumPoints,CoordinateDimension);
		        
						double[]	Xs = null;
						double[]	Ys = null;
						double[]	Zs = null;
					
						TheBounds = TheRegion.GetBounds();
			        
						// A region with no bounds gets a zero box so that its record can still be
						// written.
						if (TheBounds == null)
						{
							TheBounds = new STBounds(0.0,0.0,0.0,0.0);
						}
			        
						SetIntToByteBufferBigEndian(OriginalOffset / 2, IndexBuffer, 100 + (i * 8));
						SetIntToByteBufferBigEndian(contentLength / 2, IndexBuffer, 100 + (i * 8) + 4);

						SetIntToByteBufferBigEndian(i + 1, Buffer, OriginalOffset);
						OriginalOffset += 4;
			        
						SetIntToByteBufferBigEndian(contentLength / 2, Buffer, OriginalOffset);
						OriginalOffset += 4;

						// Every record takes the file's shape type, so all features share one
						// type.
						SetIntToByteBufferLittleEndian(TheShapeType.ordinal(), Buffer, OriginalOffset);
						OriginalOffset += 4;
			        
						SetDoubleToByteBufferLittleEndian(TheBounds.GetXMin(), Buffer, OriginalOffset);
						OriginalOffset += 8;
						SetDoubleToByteBufferLittleEndian(TheBounds.GetYMin(), Buffer, OriginalOffset);
						OriginalOffset += 8;
						SetDoubleToByteBufferLittleEndian(TheBounds.GetXMax(), Buffer, OriginalOffset);
						OriginalOffset += 8;
						SetDoubleToByteBufferLittleEndian(TheBounds.GetYMax(), Buffer, OriginalOffset);
						OriginalOffset += 8;
			        
						SetIntToByteBufferLittleEndian(NumParts, Buffer, OriginalOffset);
						OriginalOffset += 4;
						SetIntToByteBufferLittleEndian(NumPoints, Buffer, OriginalOffset);
						OriginalOffset += 4;
						
						// the part index table is filled in while the points are written
						int	OffsetToPartIndexes = OriginalOffset;
						OriginalOffset += (NumParts * 4);
					
						// the Z range and the Z values follow the X and Y values of all the parts, and the M range and values come last
						int		OffsetToZs = OriginalOffset + (16 * NumPoints) + 16;
						// Starts inverted so that the first ring's minimum and maximum replace it.
						double[]	ZRange = { Double.MAX_VALUE, -Double.MAX_VALUE };

						int		IndexToPointsInPointArray = 0;
						
						int			NumAreas = TheRegion.GetNumAreas();

						for (int j = 0; j < NumAreas; ++j)
						{
							int NumPolys = TheRegion.GetNumPolys(j);
					
							for (int k = 0; k < NumPolys; ++k)
							{
								// Each part start is the running count of points already written,
								// so starts 0, 5, 9 mark rings of 5 and 4 points before the third.
								SetIntToByteBufferLittleEndian(IndexToPointsInPointArray, Buffer, OffsetToPartIndexes);
								OffsetToPartIndexes += 4;
							
								Xs = TheRegion.GetCoordinateValuesInPoly(j,k,0);
								Ys = TheRegion.GetCoordinateValuesInPoly(j,k,1);
								Zs = TheRegion.GetCoordinateValuesInPoly(j,k,2);
							
								// the first ring is written clockwise, the others counter-clockwise
								STGeometryUtil.CLOCKWIZE	Clockwize = STGeometryUtil.ClockwisePolygon(Xs, Ys, Xs.length);
								
								// The first ring of each area is made clockwise and later rings
								// counter-clockwise. Reversal happens in place on the arrays
								// returned for the poly, and Zs is reversed too so each Z stays
								// with its X and Y.
								if (k == 0)
								{
									if (Clockwize == STGeometryUtil.CLOCKWIZE.NO)
									{
										STArrayUtil.ReverseArrayEntries(Xs, Xs.length);
										STArrayUtil.ReverseArrayEntries(Ys, Ys.length);
										
										if (Zs != null)
											STArrayUtil.ReverseArrayEntries(Zs, Zs.length);
									}
								}
								else
								{
									if (Clockwize == STGeometryUtil.CLOCKWIZE.YES)
									{
										STArrayUtil.ReverseArrayEntries(Xs, Xs.length);
										STArrayUtil.ReverseArrayEntries(Ys, Ys.length);
										
										if (Zs != null)
											STArrayUtil.ReverseArrayEntries(Zs, Zs.length);
									}
								}
											
								int	NumPointsInPoly = Xs.length;
			        
								for (int l = 0 ; l < NumPointsInPoly; ++l)
								{
									double	X = Xs[l];
									double	Y = Ys[l];
				
									try
									{
										SetDoubleToByteBufferLittleEndian(X, Buffer, OriginalOffset);
										OriginalOffset += 8;
										SetDoubleToByteBufferLittleEndian(Y, Buffer, OriginalOffset);
										OriginalOffset += 8;
									}
									catch (Exception e)
									{
										int m = 12;
										// An index outside Buffer here means the sizing pass
										// produced too few bytes, so it is reported as a
										// programming error.
										throw new STExceptionProgramming("Sorry, the shapefile buffer length is too small");
									}
								}
			
								if (CoordinateDimension >= 3)
								{
									double[] MinMax = STArrayUtil.FindMinMax(Zs);

									ZRange[0] = Math.min(ZRange[0], MinMax[0]);
									ZRange[1] = Math.max(ZRange[1], MinMax[1]);
							
									for (int l = 0 ; l < NumPointsInPoly; ++l)
									{
										// Z values go straight to their final slot, indexed by the
										// point's position across all parts, while the X/Y writes
										// advance OriginalOffset.
										SetDoubleToByteBufferLittleEndian(Zs[l], Buffer, OffsetToZs + (8 * (IndexToPointsInPointArray + l)));
									}
								}

								IndexToPointsInPointArray += NumPointsInPoly;
							}
						}

						// After the last ring, OriginalOffset sits just past the X/Y pairs, where
						// the Z range belongs. The Z values are already in place, so it only steps
						// over them.
						if (CoordinateDimension >= 3)
						{
							SetDoubleToByteBufferLittleEndian(ZRange[0], Buffer, OriginalOffset);
							OriginalOffset += 8;
							SetDoubleToByteBufferLittleEndian(ZRange[1], Buffer, OriginalOffset);
							OriginalOffset += 8;

							OriginalOffset += 8 * NumPoints;
							
							// the M range and values stay 0
							SetDoubleToByteBufferLittleEndian(0.0, Buffer, OriginalOffset);
							OriginalOffset += 8;
							SetDoubleToByteBufferLittleEndian(0.0, Buffer, OriginalOffset);
							OriginalOffset += 8;
							
							for (int l = 0 ; l < NumPoints; ++l)
							{
								SetDoubleToByteBufferLittleEndian(0.0, Buffer, OriginalOffset);
								OriginalOffset += 8;
							}
						}
					}
			
					break;
	        }
			}

	        // The .shp and .shx are written only after both buffers are complete, so a failure
	        // while filling them writes neither, though the .dbf has already been saved.
	        SaveByteBufferToFile(GetPath(), Buffer);
			
            String		FilePath = GetPathWithDifferentExtension(GetPath(), "shx");
            
            SaveByteBufferToFile(FilePath, IndexBuffer);
		}
		finally
		{
			// Closes the progress display on success and on failure.
			EndProgress();
	}
	}
			
	/**
	 * Load order that every reader depends on: first the bytes, then the header and record index
	 * parsed from them.
	 */
	private void OpenForReading() throws Exception
	{
		        LoadFileBytes();
		        
				SetupHeaderPropertiesFromFile();
            }
			
	/**
	 * Adds the settings tab only when the handler is saving.
	 */
	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
				{
					super.AddSettingsPanels(TheDialog);
		
					if (GetMode() == STIO.MODE.SAVE)
					TheDialog.AddTabPanel("Source", new MySettingsPanel(), true);
		}
			
	/**
	 * Any vector layer is offered for saving.
	 */
	@Override
	public Class[] GetInputClasses(int Index) throws Exception
				{
		Class[] Result = {STLayerVectors.class};
				
					return (Result);
				}
			
	/**
	 * Offers both layer kinds until a path is set. After that, GetClass reads the file and narrows
	 * the choice to the one its shape type needs, keeping both if the type maps to no class.
	 */
	@Override
	public Class[] GetOutputClasses(int Index) throws Exception
				{
		Class[] Result = {STLayerRegions.class, STLayerPoint.class};
		if (GetPath() != null)
			{
			Class	TheClass = GetClass(GetPath());
		
			if (TheClass != null)
				Result = new Class[] {TheClass};
			}
		
				return (Result);
				}
			
	@Override
	public STFileFormatter[] GetFileFormats(Class TheClass) throws Exception
				{
		return new STFileFormatter[]{SHAPEFILE};
		}

	/**
	 * The content must be an STLayer. OpenForReading fills NumRecords before the attributes are
	 * read, and a failed attribute read is reported without stopping the shapes from loading.
	 * Point layers get X and Y columns, plus a Z column only for POINTZ; region layers get
	 * geometry. Any failure reading the .prj is ignored, leaving the layer without a reference
	 * system.
	 */
	@Override
	public void LoadFromFile(STBase TheContent) throws Exception
	{
		StartProgress("Loading the file","");

		try
		{
			STLayer	TheLayer = (STLayer) TheContent;

			UpdateProgress("Setting up to read", 0, 4, 0);
			
				OpenForReading();
			
			UpdateProgress("Reading the attributes", 0, 4, 1);

			try
			{
				STFileDBase.ReadTable(GetPath(), TheLayer, NumRecords, this);
            }
			catch (Exception e)
            {
	        	STReport.Error("There was a problem reading the attributes ('.dbf') but an attempt will be made to load the spatial data ('.shp').");
            	}
			
			UpdateProgress("Reading the shapes", 0, 4, 2);

			if (TheContent instanceof STLayerPoint)
			{
				STLayerPoint	TheLayerPoints = (STLayerPoint) TheContent;
				
				AddPointColumn(TheLayerPoints, 0, "X");

				AddPointColumn(TheLayerPoints, 1, "Y");
				
				if (TheShapeType == SHAPE_TYPE.POINTZ)
					AddPointColumn(TheLayerPoints, 2, "Z");
			}
			else if (TheContent instanceof STLayerRegions)
			{
				STLayerRegions	TheLayerRegions = (STLayerRegions) TheContent;
					
				LoadIntoLayerRegions(TheLayerRegions);
        }
			
			
			UpdateProgress("Reading the SRS", 0, 4, 3);
			
			try
			{
				STSRS		TheRefSystem = new STSRS();
			
				String PRJFilePath = STFileUtil.GetFilePathWithoutExtension(GetPath());
				PRJFilePath += ".prj";
			
				try 
				{
					STFilePRJ.Load(PRJFilePath, TheRefSystem);
				
					TheLayer.SetRefSystem(TheRefSystem);
			} catch (Exception e)
			{
			}
			} catch (Exception e)
			{
				}
				}
		catch (Exception e)
		{
				throw e;
		}
			finally
			{
		EndProgress();
	}
		}

	/**
	 * Point layers are always written as 2D POINT records from their X and Y columns, and region
	 * layers go to SaveLayerRegionsToFile. Either way, a .prj is written beside the file when the
	 * layer has a reference system.
	 */
	@Override
	public void SaveToFile(STBase TheContent) throws Exception
		{
		String		TheFilePath = GetPath();
		
		try
		{
			STLayer TheLayer = (STLayer) TheContent;

			if (TheContent instanceof STLayerPoint)
				{
				STLayerPoint TheLayerPoint = (STLayerPoint) TheContent;

				int NumFeatures = TheLayerPoint.GetNumFeatures();
				
				STFileDBase TheDBGWriter = new STFileDBase();

				TheDBGWriter.SetProgressDialog(GetProgressDialog());
			
				TheDBGWriter.SetProgressDialogEnabled(GetProgressDialogEnabled());

				TheDBGWriter.SaveTable(TheFilePath, TheLayerPoint.GetTable(), TheLayerPoint.GetXIndex(), TheLayerPoint.GetYIndex(), TheLayerPoint.GetZIndex(), ArcGISCompatible);

				STBounds TheBounds = TheLayerPoint.GetBounds();
				
		        byte[]	IndexBuffer = new byte[100 + (NumFeatures * 8)];
					
				// Each point record is 8 header bytes plus 20 content bytes (type 4, then X and Y
				// at 8 each), so feature 1 starts at byte 128, indexed as word 64.
				int		FileLength = 100 + (NumFeatures * (8 + 20));
						
				Buffer = new byte[FileLength];
						
				SetValuesIntoHeader(SHAPE_TYPE.POINT, Buffer, TheBounds, FileLength);

				SetValuesIntoHeader(SHAPE_TYPE.POINT, IndexBuffer, TheBounds, 100 + (NumFeatures * 8));

				STTable TheTable = TheLayerPoint.GetTable();
						
				int	XIndex = TheLayerPoint.GetXIndex();
				int	YIndex = TheLayerPoint.GetYIndex();
					
				STColumn TheXColumn = TheTable.GetColumn(XIndex);
				STColumn TheYColumn = TheTable.GetColumn(YIndex);
						
				// Without both columns the record bytes stay zero, but the headers and both files
				// are still written.
				if (TheXColumn != null && TheYColumn != null)
				{
					double[]	XValues = TheXColumn.GetDoubleArray();
					double[]	YValues = TheYColumn.GetDoubleArray();

					for (int i = 0; i < NumFeatures; ++i)
					{
						int OriginalOffset = 100 + (i * 28);
							int RecordLength = 20;

							SetIntToByteBufferBigEndian(OriginalOffset / 2, IndexBuffer, 100 + (i * 8));
							SetIntToByteBufferBigEndian(RecordLength / 2, IndexBuffer, 100 + (i * 8) + 4);
							SetIntToByteBufferBigEndian(i + 1, Buffer, OriginalOffset);
							SetIntToByteBufferBigEndian(RecordLength / 2, Buffer, OriginalOffset + 4);
							SetIntToByteBufferLittleEndian(SHAPE_TYPE.POINT.ordinal(), Buffer, OriginalOffset + 8);
							SetDoubleToByteBufferLittleEndian(XValues[i], Buffer, OriginalOffset + 12);
							SetDoubleToByteBufferLittleEndian(YValues[i], Buffer, OriginalOffset + 20);
					}
					}

					SaveByteBufferToFile(GetPath(), Buffer);

					String	FilePath = GetPathWithDifferentExtension(GetPath(), "shx");

					SaveByteBufferToFile(FilePath, IndexBuffer);
				}
				else if (TheContent instanceof STLayerRegions)
			{
				STLayerRegions TheLayerRegions = (STLayerRegions) TheContent;
		
				SaveLayerRegionsToFile(TheFilePath, TheLayerRegions);
				}
			
			if (TheLayer.GetRefSystem() != null)
				{
				String PRJFilePath = STFileUtil.GetFilePathWithoutExtension(TheFilePath);
				PRJFilePath += ".prj";

				STFilePRJ.Save(TheLayer.GetRefSystem(), PRJFilePath);
			}
			}
		catch (Exception e)
			{
			throw e;
			}
		}

	@Override
	public boolean HasSaveDialog()
		{
		return (true);
		}
		
	/**
	 * Opens the file and returns an HTML summary with the record count, the shape type name and
	 * the header's X/Y bounds.
	 */
	@Override
	public String LoadInformationFromFile() throws Exception
		{
		String		Result = "";

		OpenForReading();
		
		Result += "<b>Shape file (shp)</b><br>";
		Result += "<br>";
		Result += "Shapefiles contain point, line segements, or polygons.  Shapefiles are typically assocated with a DBase or 'dbf' file.<br>";
		Result += "<br>";
		Result += "<table border='1' width='100%'>\n";

		Result += " <tr>\n";
		Result += " <td>Number of Shapes:</td>\n";
		Result += " <td>" + NumRecords + "</td>\n";
		Result += " </tr>\n";

		Result += " <tr>\n";
		Result += " <td>Geometry Type:</td>\n";
		Result += " <td>" + TheShapeType + "</td>\n";
		Result += " </tr>\n";

		Result += " <tr>\n";
		Result += " <td>MinX (west):</td>\n";
		Result += " <td>" + XMin + "</td>\n";
		Result += " </tr>\n";

		Result += " <tr>\n";
		Result += " <td>MinY (south):</td>\n";
		Result += " <td>" + YMin + "</td>\n";
		Result += " </tr>\n";

		Result += " <tr>\n";
		Result += " <td>MaxX (east):</td>\n";
		Result += " <td>" + XMax + "</td>\n";
		Result += " </tr>\n";

		Result += " <tr>\n";
		Result += " <td>MaxY (north):</td>\n";
		Result += " <td>" + YMax + "</td>\n";
		Result += " </tr>\n";

		Result += "</table>\n";

	    return (Result);
	        }

	public STShapefile() throws Exception
	{
		SetName("Fast Shapefile Handler");
	}
	        
	/**
	 * Round trip for one file: it loads the file into a new instance of the given layer class, and
	 * a second handler saves that layer to a fixed temporary shapefile. It throws unless the saved
	 * .shp matches the original byte for byte. The layer class needs an accessible no-argument
	 * constructor for newInstance.
	 */
	public static void CheckFile(String FilePath, Class LayerClass) throws Exception
	{
		STShapefile TheFile = new STShapefile();
        
		TheFile.SetPath(FilePath);

		STLayer	TheLayer = (STLayer) LayerClass.newInstance();
        
		TheFile.LoadFromFile(TheLayer);		
		
			STShapefile TheFile2 = new STShapefile();
	        TheFile2.SetPath("C:/Temp/Test1.shp");
		
		TheFile2.SaveToFile(TheLayer);

		CompareFiles(FilePath, "C:/Temp/Test1.shp");
		}

	/**
	 * Returns STLayerPoint for point types and STLayerRegions for multipoint, polyline and polygon
	 * types. It returns null when the file is missing or unreadable, when its extension is not shp
	 * (compared case-insensitively), or when it holds another type such as NULL or MULTIPATCH.
	 * Opening the file loads all of it just to read the type.
	 */
	@STExtensionFunction(ReturnName = "Class", Parameters = "TheFilePath", Default = "")
	public static Class GetClass(String TheFilePath) throws Exception
		{
		Class Result = null;
		
		File theFile = new File (TheFilePath);
		
		if (theFile.exists() && theFile.isFile() && theFile.canRead())
		{
			String theExtention = STFileUtil.GetFileExtension(TheFilePath);

			theExtention = theExtention.toLowerCase();

			if (theExtention.equals("shp"))
	        {
			try
			{
		        STShapefile	TheShapefile = new STShapefile();
	            	
			    TheShapefile.SetPath(TheFilePath);
		        TheShapefile.OpenForReading();
        
        		SHAPE_TYPE		TheShapeType = TheShapefile.TheShapeType;
	            		
		        if (TheShapeType == SHAPE_TYPE.POINT || TheShapeType == SHAPE_TYPE.POINTM || TheShapeType == SHAPE_TYPE.POINTZ)
		            Result = STLayerPoint.class;
		        else if (TheShapeType == SHAPE_TYPE.MULTIPOINT || TheShapeType == SHAPE_TYPE.MULTIPOINTM || TheShapeType == SHAPE_TYPE.MULTIPOINTZ)
			            Result = STLayerRegions.class;
		        else if (TheShapeType == SHAPE_TYPE.ARC || TheShapeType == SHAPE_TYPE.ARCM || TheShapeType == SHAPE_TYPE.ARCZ 
		        			|| TheShapeType == SHAPE_TYPE.POLYGON || TheShapeType == SHAPE_TYPE.POLYGONM || TheShapeType == SHAPE_TYPE.POLYGONZ)
		            Result = STLayerRegions.class;
		    } catch (Exception e)
			        {
			        throw e;
			        }
			}
		}
		
		return (Result);
	}
}
