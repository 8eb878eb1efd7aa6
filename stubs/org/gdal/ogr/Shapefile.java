package org.gdal.ogr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.util.LinearComponentExtracter;
import com.vividsolutions.jts.geom.util.PolygonExtracter;

/**
 * Reads and writes the shapefiles of the OGR stand-in (see ogr.java): the shapes in the .shp
 * (points, multi-points, polylines and polygons, with Z read when present; outer rings clockwise,
 * holes counter-clockwise), their index in the .shx and the attributes in the .dbf (dBASE III),
 * in ISO-8859-1 as OGR writes them by default, or read in the character set that a .cpg names.
 */
class Shapefile
{
	private static final GeometryFactory TheFactory = new GeometryFactory();

	// The shape types: null, point, polyline, polygon and multi-point (Z forms add 10, M forms 20)
	private static final int NULL = 0, POINT = 1, POLYLINE = 3, POLYGON = 5, MULTIPOINT = 8;

	private static File Sibling(String Path, String Extension)
	{
		String Base = Path.substring(0, Path.length() - 4);
		File Result = new File(Base + "." + Extension);
		return Result.exists() ? Result : new File(Base + "." + Extension.toUpperCase());
	}

	private static ByteBuffer Buffer(File TheFile) throws Exception
	{
		return ByteBuffer.wrap(Files.readAllBytes(TheFile.toPath())).order(ByteOrder.LITTLE_ENDIAN);
	}

	//============================================================
	// Reading: one layer, named after the file
	//============================================================
	static void Read(String Path, DataSource TheSource) throws Exception
	{
		ByteBuffer Shp = Buffer(new File(Path));
		if (Integer.reverseBytes(Shp.getInt(0)) != 9994) throw new Exception("Sorry, this is not a shapefile");
		int ShapeType = Shp.getInt(32);
		int GeomType = ShapeType == NULL ? ogrConstants.wkbNone : GeomType(ShapeType % 10);
		if (ShapeType > 10 && ShapeType < 20) GeomType += ogrConstants.wkb25DBit;
		String Name = new File(Path).getName();
		Layer TheLayer = TheSource.CreateLayer(Name.substring(0, Name.length() - 4), null, GeomType);

		// The attribute fields
		File DBF = Sibling(Path, "dbf"), CPG = Sibling(Path, "cpg");
		ByteBuffer Dbf = DBF.exists() ? Buffer(DBF) : null;
		Charset TheCharset = StandardCharsets.ISO_8859_1;
		if (CPG.exists()) {
			try { TheCharset = Charset.forName(new String(Files.readAllBytes(CPG.toPath())).trim()); }
			catch (Exception e) { }
		}
		int NumRows = 0, HeaderLength = 0, RecordLength = 0;
		List<int[]> Cells = new ArrayList<int[]>(); // offset in the record, width
		if (Dbf != null) {
			NumRows = Dbf.getInt(4);
			HeaderLength = Dbf.getShort(8) & 0xFFFF;
			RecordLength = Dbf.getShort(10) & 0xFFFF;
			int Offset = 1;
			for (int Position = 32; Position + 32 <= HeaderLength && Dbf.get(Position) != 0x0D; Position += 32) {
				byte[] NameBytes = new byte[11];
				Dbf.position(Position);
				Dbf.get(NameBytes);
				int End = 0;
				while (End < 11 && NameBytes[End] != 0) End++;
				char Type = (char)Dbf.get(Position + 11);
				int Width = Dbf.get(Position + 16) & 0xFF, Decimals = Dbf.get(Position + 17) & 0xFF;
				int FieldType = ogrConstants.OFTString;
				if (Type == 'N' || Type == 'F') FieldType = Type == 'N' && Decimals == 0 && Width <= 11 ? ogrConstants.OFTInteger : ogrConstants.OFTReal;
				else if (Type == 'D') FieldType = ogrConstants.OFTDate;
				TheLayer.CreateField(new FieldDefn(new String(NameBytes, 0, End, TheCharset).trim(), FieldType));
				Cells.add(new int[] { Offset, Width });
				Offset += Width;
			}
		}

		// The shapes, with the attributes of the same record; deleted records are left out
		int Position = 100;
		for (int Row = 0; Position + 12 <= Shp.limit(); Row++) {
			int Length = 2 * Integer.reverseBytes(Shp.getInt(Position + 4));
			int Start = HeaderLength + Row * RecordLength;
			if (Dbf == null || Row >= NumRows || Dbf.get(Start) != '*') {
				Feature TheFeature = new Feature(TheLayer.TheDefn);
				com.vividsolutions.jts.geom.Geometry TheGeometry = ReadShape(Shp, Position + 8);
				if (TheGeometry != null) TheFeature.TheGeometry = new Geometry(TheGeometry);
				for (int i = 0; i < Cells.size() && Row < NumRows; i++) {
					byte[] Bytes = new byte[Cells.get(i)[1]];
					Dbf.position(Start + Cells.get(i)[0]);
					Dbf.get(Bytes);
					TheFeature.Values[i] = Value(new String(Bytes, TheCharset), TheLayer.TheDefn.GetFieldDefn(i).GetFieldType());
				}
				TheLayer.CreateFeature(TheFeature);
			}
			Position += 8 + Length;
		}
	}

	private static int GeomType(int ShapeType)
	{
		switch (ShapeType) {
			case POINT: return ogrConstants.wkbPoint;
			case POLYLINE: return ogrConstants.wkbLineString;
			case POLYGON: return ogrConstants.wkbPolygon;
			case MULTIPOINT: return ogrConstants.wkbMultiPoint;
			default: return ogrConstants.wkbUnknown;
		}
	}

	// A cell's text as OGR gives it: blanks (and '*' fills) unset, numbers trimmed, dates as YYYY/MM/DD
	private static String Value(String Text, int FieldType)
	{
		String Trimmed = Text.trim();
		if (Trimmed.isEmpty() || Trimmed.matches("\\*+")) return null;
		if (FieldType == ogrConstants.OFTString) return Text.replaceAll("[\\s\\x00]+$", "");
		if (FieldType == ogrConstants.OFTDate) {
			return Trimmed.length() == 8 && !Trimmed.equals("00000000") ? Trimmed.substring(0, 4) + "/" + Trimmed.substring(4, 6) + "/" + Trimmed.substring(6) : null;
		}
		try {
			return FieldType == ogrConstants.OFTInteger ? Integer.toString(Integer.parseInt(Trimmed)) : Double.toString(Double.parseDouble(Trimmed));
		}
		catch (NumberFormatException e) {
			return null;
		}
	}

	// The shape of one record, starting at its type
	private static com.vividsolutions.jts.geom.Geometry ReadShape(ByteBuffer Shp, int Position) throws Exception
	{
		int ShapeType = Shp.getInt(Position);
		if (ShapeType == NULL) return null;
		// Multipatch records throw here, whereas GDAL's shapefile driver reads them into surface
		// geometries.
		if (ShapeType > 30) throw new Exception("Sorry, multipatch shapefiles are not supported");
		// M forms (21 to 28) are read as plain x and y with their measures dropped, whereas GDAL's
		// driver keeps them as M coordinates.
		boolean HasZ = ShapeType > 10 && ShapeType < 20;
		if (ShapeType % 10 == POINT) return TheFactory.createPoint(Point(Shp, Position + 4, HasZ ? Position + 20 : -1, 0));
		int NumParts = ShapeType % 10 == MULTIPOINT ? 1 : Shp.getInt(Position + 36);
		int NumPoints = Shp.getInt(ShapeType % 10 == MULTIPOINT ? Position + 36 : Position + 40);
		int Points = ShapeType % 10 == MULTIPOINT ? Position + 40 : Position + 44 + 4 * NumParts;
		int Zs = HasZ ? Points + 16 * NumPoints + 16 : -1;
		Coordinate[][] Parts = new Coordinate[NumParts][];
		for (int i = 0; i < NumParts; i++) {
			int First = ShapeType % 10 == MULTIPOINT ? 0 : Shp.getInt(Position + 44 + 4 * i);
			int Last = i + 1 < NumParts ? Shp.getInt(Position + 48 + 4 * i) : NumPoints;
			Parts[i] = new Coordinate[Last - First];
			for (int j = First; j < Last; j++) Parts[i][j - First] = Point(Shp, Points, Zs, j);
		}
		if (ShapeType % 10 == MULTIPOINT) return TheFactory.createMultiPoint(Parts[0]);
		if (ShapeType % 10 == POLYLINE) {
			LineString[] Lines = new LineString[NumParts];
			for (int i = 0; i < NumParts; i++) Lines[i] = TheFactory.createLineString(Parts[i]);
			return NumParts == 1 ? Lines[0] : TheFactory.createMultiLineString(Lines);
		}

		// Polygons: each hole goes to the first outer ring that holds it
		List<LinearRing> Shells = new ArrayList<LinearRing>(), Holes = new ArrayList<LinearRing>();
		for (Coordinate[] Ring : Parts) (CGAlgorithms.isCCW(Ring) ? Holes : Shells).add(TheFactory.createLinearRing(Ring));
		if (Shells.isEmpty()) { Shells = Holes; Holes = new ArrayList<LinearRing>(); }
		List<List<LinearRing>> HolesOf = new ArrayList<List<LinearRing>>();
		for (int i = 0; i < Shells.size(); i++) HolesOf.add(new ArrayList<LinearRing>());
		for (LinearRing Hole : Holes) {
			int i = 0;
			while (i < Shells.size() && !CGAlgorithms.isPointInRing(Hole.getCoordinateN(0), Shells.get(i).getCoordinates())) i++;
			if (i == Shells.size()) { Shells.add(Hole); HolesOf.add(new ArrayList<LinearRing>()); }
			else HolesOf.get(i).add(Hole);
		}
		Polygon[] Polygons = new Polygon[Shells.size()];
		for (int i = 0; i < Polygons.length; i++) Polygons[i] = TheFactory.createPolygon(Shells.get(i), HolesOf.get(i).toArray(new LinearRing[0]));
		return Polygons.length == 1 ? Polygons[0] : TheFactory.createMultiPolygon(Polygons);
	}

	private static Coordinate Point(ByteBuffer Shp, int Points, int Zs, int Index)
	{
		double X = Shp.getDouble(Points + 16 * Index), Y = Shp.getDouble(Points + 16 * Index + 8);
		return Zs == -1 ? new Coordinate(X, Y) : new Coordinate(X, Y, Shp.getDouble(Zs + 8 * Index));
	}

	//============================================================
	// Writing: a shapefile holds the data source's first layer
	//============================================================
	static void Write(DataSource TheSource, String Path) throws Exception
	{
		Layer TheLayer = TheSource.Layers.get(0);

		// The shape type comes from the layer's type, or else from the first geometry
		int ShapeType = ShapeType(TheLayer.GetGeomType());
		for (int i = 0; i < TheLayer.Features.size() && ShapeType == NULL; i++) {
			if (TheLayer.Features.get(i).TheGeometry != null) ShapeType = ShapeType(TheLayer.Features.get(i).TheGeometry.GetGeometryType());
		}

		List<byte[]> Shapes = new ArrayList<byte[]>();
		Envelope Bounds = new Envelope();
		int Length = 50;
		for (Feature TheFeature : TheLayer.Features) {
			com.vividsolutions.jts.geom.Geometry TheGeometry = TheFeature.TheGeometry == null ? null : TheFeature.TheGeometry.TheGeometry;
			byte[] Shape = Shape(TheGeometry, ShapeType);
			if (Shape.length > 4) Bounds.expandToInclude(TheGeometry.getEnvelopeInternal());
			Shapes.add(Shape);
			Length += 4 + Shape.length / 2;
		}

		ByteBuffer Shp = Header(Length, ShapeType, Bounds), Shx = Header(50 + 4 * Shapes.size(), ShapeType, Bounds);
		int Offset = 50;
		for (int i = 0; i < Shapes.size(); i++) {
			byte[] Shape = Shapes.get(i);
			Shp.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(Shape.length / 2).put(Shape);
			Shx.order(ByteOrder.BIG_ENDIAN).putInt(Offset).putInt(Shape.length / 2);
			Offset += 4 + Shape.length / 2;
		}
		String Base = Path.substring(0, Path.length() - 4);
		Files.write(new File(Path).toPath(), Shp.array());
		Files.write(new File(Base + ".shx").toPath(), Shx.array());
		Files.write(new File(Base + ".dbf").toPath(), DBF(TheLayer));
		Files.deleteIfExists(Sibling(Path, "cpg").toPath());
	}

	private static int ShapeType(int GeomType)
	{
		// The 25D bit is masked off, so only 2D shape types are written and any z is lost, whereas
		// GDAL's driver writes the Z forms for 2.5D layers.
		switch (GeomType & ~ogrConstants.wkb25DBit) {
			case ogrConstants.wkbPoint: return POINT;
			case ogrConstants.wkbLineString: case ogrConstants.wkbMultiLineString: return POLYLINE;
			case ogrConstants.wkbPolygon: case ogrConstants.wkbMultiPolygon: return POLYGON;
			case ogrConstants.wkbMultiPoint: return MULTIPOINT;
			default: return NULL;
		}
	}

	// The 100-byte header of the .shp and the .shx (the length in 16-bit words)
	private static ByteBuffer Header(int Length, int ShapeType, Envelope Bounds)
	{
		ByteBuffer Result = ByteBuffer.allocate(2 * Length).order(ByteOrder.BIG_ENDIAN);
		Result.putInt(9994).position(24);
		Result.putInt(Length).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(ShapeType);
		if (!Bounds.isNull()) Result.putDouble(Bounds.getMinX()).putDouble(Bounds.getMinY()).putDouble(Bounds.getMaxX()).putDouble(Bounds.getMaxY());
		Result.position(100);
		return Result;
	}

	// The content of one record; a geometry the shape type can't hold is written as a null shape
	private static byte[] Shape(com.vividsolutions.jts.geom.Geometry TheGeometry, int ShapeType)
	{
		List<Coordinate[]> Parts = new ArrayList<Coordinate[]>();
		if (TheGeometry != null && !TheGeometry.isEmpty()) {
			if (ShapeType == POINT && TheGeometry instanceof Point) Parts.add(TheGeometry.getCoordinates());
			else if (ShapeType == MULTIPOINT) Parts.add(TheGeometry.getCoordinates());
			else if (ShapeType == POLYLINE) {
				for (Object Line : LinearComponentExtracter.getLines(TheGeometry)) Parts.add(((LineString)Line).getCoordinates());
			}
			else if (ShapeType == POLYGON) {
				for (Object TheObject : PolygonExtracter.getPolygons(TheGeometry)) {
					Polygon ThePolygon = (Polygon)TheObject;
					Parts.add(Oriented(ThePolygon.getExteriorRing().getCoordinates(), false));
					for (int i = 0; i < ThePolygon.getNumInteriorRing(); i++) Parts.add(Oriented(ThePolygon.getInteriorRingN(i).getCoordinates(), true));
				}
			}
		}
		// A geometry that doesn't match the shape type becomes a null shape here, whereas GDAL's
		// driver rejects such a feature with an error.
		if (Parts.isEmpty()) return new byte[4];

		int NumPoints = 0;
		for (Coordinate[] Part : Parts) NumPoints += Part.length;
		boolean HasParts = ShapeType == POLYLINE || ShapeType == POLYGON;
		ByteBuffer Result = ByteBuffer.allocate(ShapeType == POINT ? 20 : (HasParts ? 44 + 4 * Parts.size() : 40) + 16 * NumPoints).order(ByteOrder.LITTLE_ENDIAN);
		Result.putInt(ShapeType);
		if (ShapeType != POINT) {
			Envelope Bounds = TheGeometry.getEnvelopeInternal();
			Result.putDouble(Bounds.getMinX()).putDouble(Bounds.getMinY()).putDouble(Bounds.getMaxX()).putDouble(Bounds.getMaxY());
			if (HasParts) Result.putInt(Parts.size());
			Result.putInt(NumPoints);
			int First = 0;
			for (int i = 0; HasParts && i < Parts.size(); First += Parts.get(i++).length) Result.putInt(First);
		}
		for (Coordinate[] Part : Parts) for (Coordinate TheCoordinate : Part) Result.putDouble(TheCoordinate.x).putDouble(TheCoordinate.y);
		return Result.array();
	}

	private static Coordinate[] Oriented(Coordinate[] Ring, boolean CounterClockwise)
	{
		if (CGAlgorithms.isCCW(Ring) != CounterClockwise) {
			Ring = Ring.clone();
			java.util.Collections.reverse(Arrays.asList(Ring));
		}
		return Ring;
	}

	// The .dbf: numbers right-aligned, integers 11 wide, reals 24 wide with 15 decimals, dates as
	// YYYYMMDD, text as wide as its longest value (at most 254 characters)
	private static byte[] DBF(Layer TheLayer)
	{
		FeatureDefn TheDefn = TheLayer.TheDefn;
		int NumFields = TheDefn.GetFieldCount();
		char[] Types = new char[NumFields];
		int[] Widths = new int[NumFields];
		int RecordLength = 1;
		for (int i = 0; i < NumFields; i++) {
			int FieldType = TheDefn.GetFieldDefn(i).GetFieldType();
			Types[i] = FieldType == ogrConstants.OFTInteger || FieldType == ogrConstants.OFTReal ? 'N' : FieldType == ogrConstants.OFTDate || FieldType == ogrConstants.OFTDateTime ? 'D' : 'C';
			Widths[i] = FieldType == ogrConstants.OFTInteger ? 11 : FieldType == ogrConstants.OFTReal ? 24 : Types[i] == 'D' ? 8 : 1;
			for (Feature TheFeature : TheLayer.Features) {
				String Value = i < TheFeature.Values.length ? TheFeature.Values[i] : null;
				if (Types[i] == 'C' && Value != null) Widths[i] = Math.min(254, Math.max(Widths[i], Value.length()));
			}
			RecordLength += Widths[i];
		}

		ByteArrayOutputStream Result = new ByteArrayOutputStream();
		ByteBuffer Header = ByteBuffer.allocate(32 + 32 * NumFields + 1).order(ByteOrder.LITTLE_ENDIAN);
		Calendar Today = Calendar.getInstance();
		Header.put((byte)3).put((byte)(Today.get(Calendar.YEAR) - 1900)).put((byte)(Today.get(Calendar.MONTH) + 1)).put((byte)Today.get(Calendar.DAY_OF_MONTH));
		Header.putInt(TheLayer.Features.size()).putShort((short)Header.capacity()).putShort((short)RecordLength);
		Header.put(29, (byte)0x57); // the language driver of ISO-8859-1
		for (int i = 0; i < NumFields; i++) {
			byte[] Name = TheDefn.GetFieldDefn(i).GetName().getBytes(StandardCharsets.ISO_8859_1);
			Header.position(32 + 32 * i);
			// Names are cut to 10 bytes with no renaming, so two long names can clash, whereas
			// GDAL's driver renames a clashing field so that names stay unique.
			Header.put(Name, 0, Math.min(10, Name.length)).position(32 + 32 * i + 11);
			Header.put((byte)Types[i]).position(32 + 32 * i + 16);
			Header.put((byte)Widths[i]).put((byte)(TheDefn.GetFieldDefn(i).GetFieldType() == ogrConstants.OFTReal ? 15 : 0));
		}
		Header.put(32 + 32 * NumFields, (byte)0x0D);
		Result.write(Header.array(), 0, Header.capacity());

		for (Feature TheFeature : TheLayer.Features) {
			Result.write(' ');
			for (int i = 0; i < NumFields; i++) {
				String Value = i < TheFeature.Values.length ? TheFeature.Values[i] : null;
				int FieldType = TheDefn.GetFieldDefn(i).GetFieldType();
				if (Value != null && FieldType == ogrConstants.OFTReal) {
					try {
						String Fixed = String.format(Locale.ROOT, "%.15f", Double.parseDouble(Value));
						Value = Fixed.length() <= 24 ? Fixed : Double.toString(Double.parseDouble(Value));
					}
					catch (NumberFormatException e) { }
				}
				if (Value != null && Types[i] == 'D') {
					Value = Value.replaceAll("[^0-9]", "");
					Value = Value.length() >= 8 ? Value.substring(0, 8) : null;
				}
				byte[] Cell = new byte[Widths[i]], Bytes = Value == null ? new byte[0] : Value.getBytes(StandardCharsets.ISO_8859_1);
				Arrays.fill(Cell, (byte)' ');
				int Count = Math.min(Bytes.length, Cell.length);
				System.arraycopy(Bytes, 0, Cell, Types[i] == 'N' ? Cell.length - Count : 0, Count);
				Result.write(Cell, 0, Cell.length);
			}
		}
		Result.write(0x1A);
		return Result.toByteArray();
	}
}
