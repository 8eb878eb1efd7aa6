/*
 * Turns a data source's layers into a single GeoJSON FeatureCollection text, and turns GeoJSON
 * text back into one layer of a data source. Writing walks every feature of every layer: it writes
 * the JTS geometry recursively, with collections as "geometries" and other types as nested
 * coordinate arrays, then the field values, leaving integer and real values unquoted. Reading
 * first parses the text into maps, lists, strings, numbers and booleans with a small recursive
 * parser, and treats a lone Feature or a bare geometry as a one-feature list. It then makes two
 * passes over the features: the first settles each property's field type and the layer's common
 * geometry type, and the second creates the layer, its fields and its features. The field values
 * are kept as text, in field order.
 */
package org.gdal.ogr;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

/**
 * Reads and writes the GeoJSON files of the OGR stand-in (see ogr.java).
 */
class GeoJSON
{
	private static final GeometryFactory TheFactory = new GeometryFactory();

	//============================================================
	// Writing
	//============================================================
	static String Write(DataSource TheSource)
	{
		StringBuilder Text = new StringBuilder("{\"type\":\"FeatureCollection\",\"features\":[");
		boolean First = true;
		for (Layer TheLayer : TheSource.Layers) {
			for (Feature TheFeature : TheLayer.Features) {
				if (!First) Text.append(",");
				First = false;
				Text.append("\n{\"type\":\"Feature\",\"geometry\":");
				if (TheFeature.TheGeometry == null) Text.append("null");
				else WriteGeometry(TheFeature.TheGeometry.TheGeometry, Text);
				Text.append(",\"properties\":{");
				FeatureDefn TheDefn = TheLayer.TheDefn;
				for (int i = 0; i < TheDefn.GetFieldCount(); i++) {
					if (i > 0) Text.append(",");
					Text.append(Quote(TheDefn.GetFieldDefn(i).GetName())).append(":");
					String Value = i < TheFeature.Values.length ? TheFeature.Values[i] : null;
					int Type = TheDefn.GetFieldDefn(i).GetFieldType();
					if (Value == null) Text.append("null");
					else if (Type == ogrConstants.OFTInteger || Type == ogrConstants.OFTReal) Text.append(Value);
					else Text.append(Quote(Value));
				}
				Text.append("}}");
			}
		}
		Text.append("\n]}\n");
		return Text.toString();
	}

	private static void WriteGeometry(com.vividsolutions.jts.geom.Geometry TheGeometry, StringBuilder Text)
	{
		String Type = TheGeometry.getGeometryType();
		if (Type.equals("LinearRing")) Type = "LineString";
		Text.append("{\"type\":\"").append(Type).append("\",");
		if (Type.equals("GeometryCollection")) {
			Text.append("\"geometries\":[");
			for (int i = 0; i < TheGeometry.getNumGeometries(); i++) {
				if (i > 0) Text.append(",");
				WriteGeometry(TheGeometry.getGeometryN(i), Text);
			}
			Text.append("]}");
			return;
		}
		Text.append("\"coordinates\":");
		WriteCoordinates(TheGeometry, Text);
		Text.append("}");
	}

	private static void WriteCoordinates(com.vividsolutions.jts.geom.Geometry TheGeometry, StringBuilder Text)
	{
		if (TheGeometry instanceof Point) WritePosition(TheGeometry.getCoordinate(), Text);
		else if (TheGeometry instanceof LineString) WritePositions(TheGeometry.getCoordinates(), Text);
		else if (TheGeometry instanceof Polygon) {
			Polygon ThePolygon = (Polygon)TheGeometry;
			Text.append("[");
			WritePositions(ThePolygon.getExteriorRing().getCoordinates(), Text);
			for (int i = 0; i < ThePolygon.getNumInteriorRing(); i++) {
				Text.append(",");
				WritePositions(ThePolygon.getInteriorRingN(i).getCoordinates(), Text);
			}
			Text.append("]");
		}
		else {
			Text.append("[");
			for (int i = 0; i < TheGeometry.getNumGeometries(); i++) {
				if (i > 0) Text.append(",");
				WriteCoordinates(TheGeometry.getGeometryN(i), Text);
			}
			Text.append("]");
		}
	}

	private static void WritePositions(Coordinate[] Coordinates, StringBuilder Text)
	{
		Text.append("[");
		for (int i = 0; i < Coordinates.length; i++) {
			if (i > 0) Text.append(",");
			WritePosition(Coordinates[i], Text);
		}
		Text.append("]");
	}

	private static void WritePosition(Coordinate TheCoordinate, StringBuilder Text)
	{
		Text.append("[").append(TheCoordinate.x).append(",").append(TheCoordinate.y);
		if (!Double.isNaN(TheCoordinate.z)) Text.append(",").append(TheCoordinate.z);
		Text.append("]");
	}

	private static String Quote(String Value)
	{
		StringBuilder Result = new StringBuilder("\"");
		for (char C : Value.toCharArray()) {
			if (C == '"' || C == '\\') Result.append('\\').append(C);
			else if (C == '\n') Result.append("\\n");
			else if (C < 0x20) Result.append(String.format("\\u%04x", (int)C));
			else Result.append(C);
		}
		return Result.append('"').toString();
	}

	//============================================================
	// Reading: one layer, named after the file
	//============================================================
	static void Read(String Text, DataSource TheSource) throws Exception
	{
		Object Root = new Parser(Text).Value();
		List<Object> Features = new ArrayList<Object>();
		Map Collection = (Map)Root;
		if ("FeatureCollection".equals(Collection.get("type"))) Features.addAll((List)Collection.get("features"));
		else if ("Feature".equals(Collection.get("type"))) Features.add(Collection);
		else {
			Map Wrapper = new LinkedHashMap();
			Wrapper.put("geometry", Collection);
			Features.add(Wrapper);
		}

		// Fields: every property name, typed from its values
		LinkedHashMap<String,Integer> Types = new LinkedHashMap<String,Integer>();
		int GeomType = -1;
		for (Object TheObject : Features) {
			Map TheFeature = (Map)TheObject;
			Map Properties = (Map)TheFeature.get("properties");
			if (Properties != null) {
				for (Object Key : Properties.keySet()) {
					Object Value = Properties.get(Key);
					int Type = Value instanceof Long ? ogrConstants.OFTInteger : Value instanceof Double ? ogrConstants.OFTReal : ogrConstants.OFTString;
					Integer Old = Types.get(Key.toString());
					if (Value == null) Type = Old == null ? ogrConstants.OFTInteger : Old;
					if (Old != null && Old != Type) Type = (Old != ogrConstants.OFTString && Type != ogrConstants.OFTString) ? ogrConstants.OFTReal : ogrConstants.OFTString;
					Types.put(Key.toString(), Type);
				}
			}
			Map TheGeometry = (Map)TheFeature.get("geometry");
			if (TheGeometry != null) {
				int Type = GeometryType((String)TheGeometry.get("type"));
				GeomType = GeomType == -1 || GeomType == Type ? Type : ogrConstants.wkbUnknown;
			}
		}

		Layer TheLayer = TheSource.CreateLayer("OGRGeoJSON", null, GeomType == -1 ? ogrConstants.wkbUnknown : GeomType);
		for (String Key : Types.keySet()) TheLayer.CreateField(new FieldDefn(Key, Types.get(Key)));
		for (Object TheObject : Features) {
			Map TheMap = (Map)TheObject;
			Feature TheFeature = new Feature(TheLayer.TheDefn);
			Map Properties = (Map)TheMap.get("properties");
			int i = 0;
			for (String Key : Types.keySet()) {
				Object Value = Properties == null ? null : Properties.get(Key);
				TheFeature.Values[i++] = Value == null ? null : Value.toString();
			}
			if (TheMap.get("geometry") != null) TheFeature.TheGeometry = new Geometry(ReadGeometry((Map)TheMap.get("geometry")));
			TheLayer.CreateFeature(TheFeature);
		}
	}

	private static int GeometryType(String Type)
	{
		switch (Type) {
			case "Point": return ogrConstants.wkbPoint;
			case "LineString": return ogrConstants.wkbLineString;
			case "Polygon": return ogrConstants.wkbPolygon;
			case "MultiPoint": return ogrConstants.wkbMultiPoint;
			case "MultiLineString": return ogrConstants.wkbMultiLineString;
			case "MultiPolygon": return ogrConstants.wkbMultiPolygon;
			default: return ogrConstants.wkbGeometryCollection;
		}
	}

	private static com.vividsolutions.jts.geom.Geometry ReadGeometry(Map TheMap)
	{
		String Type = (String)TheMap.get("type");
		Object Coordinates = TheMap.get("coordinates");
		switch (Type) {
			case "Point": return TheFactory.createPoint(Position((List)Coordinates));
			case "LineString": return TheFactory.createLineString(Positions((List)Coordinates));
			case "Polygon": return Polygon((List)Coordinates);
			case "MultiPoint": return TheFactory.createMultiPoint(Positions((List)Coordinates));
			case "MultiLineString": {
				List Parts = (List)Coordinates;
				LineString[] Lines = new LineString[Parts.size()];
				for (int i = 0; i < Lines.length; i++) Lines[i] = TheFactory.createLineString(Positions((List)Parts.get(i)));
				return TheFactory.createMultiLineString(Lines);
			}
			case "MultiPolygon": {
				List Parts = (List)Coordinates;
				Polygon[] Polygons = new Polygon[Parts.size()];
				for (int i = 0; i < Polygons.length; i++) Polygons[i] = Polygon((List)Parts.get(i));
				return TheFactory.createMultiPolygon(Polygons);
			}
			default: {
				List Parts = (List)TheMap.get("geometries");
				com.vividsolutions.jts.geom.Geometry[] Geometries = new com.vividsolutions.jts.geom.Geometry[Parts.size()];
				for (int i = 0; i < Geometries.length; i++) Geometries[i] = ReadGeometry((Map)Parts.get(i));
				return TheFactory.createGeometryCollection(Geometries);
			}
		}
	}

	private static Polygon Polygon(List Rings)
	{
		LinearRing Shell = TheFactory.createLinearRing(Positions((List)Rings.get(0)));
		LinearRing[] Holes = new LinearRing[Rings.size() - 1];
		for (int i = 1; i < Rings.size(); i++) Holes[i - 1] = TheFactory.createLinearRing(Positions((List)Rings.get(i)));
		return TheFactory.createPolygon(Shell, Holes);
	}

	private static Coordinate[] Positions(List Values)
	{
		Coordinate[] Result = new Coordinate[Values.size()];
		for (int i = 0; i < Result.length; i++) Result[i] = Position((List)Values.get(i));
		return Result;
	}

	private static Coordinate Position(List Values)
	{
		double X = ((Number)Values.get(0)).doubleValue(), Y = ((Number)Values.get(1)).doubleValue();
		return Values.size() > 2 ? new Coordinate(X, Y, ((Number)Values.get(2)).doubleValue()) : new Coordinate(X, Y);
	}

	// A small JSON parser: objects become maps, arrays lists, numbers Long or Double
	private static class Parser
	{
		private final String Text;
		private int Index = 0;

		Parser(String NewText) { Text = NewText; }

		private void Skip() { while (Index < Text.length() && Character.isWhitespace(Text.charAt(Index))) Index++; }

		Object Value() throws Exception
		{
			Skip();
			char C = Text.charAt(Index);
			if (C == '{') {
				Map<String,Object> Result = new LinkedHashMap<String,Object>();
				Index++;
				Skip();
				if (Text.charAt(Index) == '}') { Index++; return Result; }
				while (true) {
					Skip();
					String Key = (String)Value();
					Skip();
					Index++; // :
					Result.put(Key, Value());
					Skip();
					if (Text.charAt(Index++) == '}') return Result;
				}
			}
			if (C == '[') {
				List<Object> Result = new ArrayList<Object>();
				Index++;
				Skip();
				if (Text.charAt(Index) == ']') { Index++; return Result; }
				while (true) {
					Result.add(Value());
					Skip();
					if (Text.charAt(Index++) == ']') return Result;
				}
			}
			if (C == '"') {
				StringBuilder Result = new StringBuilder();
				Index++;
				while (Text.charAt(Index) != '"') {
					char D = Text.charAt(Index++);
					if (D == '\\') {
						char E = Text.charAt(Index++);
						if (E == 'n') Result.append('\n');
						else if (E == 't') Result.append('\t');
						else if (E == 'u') { Result.append((char)Integer.parseInt(Text.substring(Index, Index + 4), 16)); Index += 4; }
						else Result.append(E);
					}
					else Result.append(D);
				}
				Index++;
				return Result.toString();
			}
			if (Text.startsWith("true", Index)) { Index += 4; return Boolean.TRUE; }
			if (Text.startsWith("false", Index)) { Index += 5; return Boolean.FALSE; }
			if (Text.startsWith("null", Index)) { Index += 4; return null; }
			int Start = Index;
			while (Index < Text.length() && "+-0123456789.eE".indexOf(Text.charAt(Index)) != -1) Index++;
			String Number = Text.substring(Start, Index);
			if (Number.length() == 0) throw new Exception("Sorry, this is not GeoJSON");
			if (Number.contains(".") || Number.contains("e") || Number.contains("E")) return Double.parseDouble(Number);
			return Long.parseLong(Number);
		}
	}
}
