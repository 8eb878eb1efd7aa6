/*
 * Converts between JTS geometries and the program's region, view and raster types. Geometries
 * become Java2D shapes in view pixels for drawing, or coordinate arrays inserted as areas and
 * polys of an STRegion. GetGeometry reads a region back into polygons, points or line strings,
 * depending on the region type. The raster Paint overload sizes a new raster from the geometry's
 * bounds, draws into it and attaches a separately painted mask; the raster-file and cost-distance
 * helpers build on it. Repair routines turn contained polygons into holes, clip overlapping
 * members and re-node polygons, and every New* builder draws from the shared factory.
 */
package com.ZalviVik.Utility;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterExtension.STCostDistance;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STFiller;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyleOutline;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Vector.STRegion;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.util.LinearComponentExtracter;
import com.vividsolutions.jts.geom.util.PointExtracter;
import com.vividsolutions.jts.geom.util.PolygonExtracter;
import com.vividsolutions.jts.io.WKTReader;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.util.List;

public class STJTSUtil {
	/**
	 * Shared by the New* builders, GetGeometry and FixProblems, so geometries built here take
	 * their precision model and SRID from this one instance; replacing it changes the output of
	 * all of them.
	 */
	public static GeometryFactory TheGeometryFactory = new GeometryFactory();

	
	////////////////////////////////////
	/////////////////////////////////////
	//// Conversion of OpenGIS types to drawing and region types
	/////////////////////////////////////
	////////////////////////////////////
	private static Shape GetShapeFromLineString( STView TheView, LineString TheLineString, boolean Closed, double Tolerance ) throws Exception {
		// Builds a GeneralPath from the line string, converting each coordinate to pixels when a
		// view is given, and keeps a vertex only when it lies more than Tolerance from the last
		// kept vertex on some axis. With Tolerance 0.1, the pixel points (0,0), (0.05,0.08), (3,0)
		// keep only (0,0) and (3,0).
		int NumPoints = TheLineString.getNumPoints();
		double[] Xs = new double[NumPoints];
		double[] Ys = new double[NumPoints];
		Coordinate[] TheCoordinates = TheLineString.getCoordinates();
		// Stays null when the line string has no points, so callers get a null shape for empty
		// input.
		GeneralPath ThePath = null;	
		int NumEntries = 0;
		if( NumPoints > 0 ) {
			double x1 = TheCoordinates[0].x; double y1 = TheCoordinates[0].y;
			if( TheView != null ) {
				x1 = TheView.GetPixelXFromRefX(x1);
				y1 = TheView.GetPixelYFromRefY(y1);
			}
			Xs[0] = x1; Ys[0] = y1;
			NumEntries = 1;			
			for( int i = 1; i < NumPoints; i++ ) {
				double x2 = TheCoordinates[i].x; double y2 = TheCoordinates[i].y;
				if( TheView != null ) {
					x2 = TheView.GetPixelXFromRefX(x2);
					y2 = TheView.GetPixelYFromRefY(y2);
				}
				// The distance is measured from the last kept vertex, not the previous input
				// vertex, so a run of tiny steps is dropped until their total passes the
				// tolerance.
				if( Math.abs( x2 - x1 ) > Tolerance || Math.abs( y2 - y1 ) > Tolerance ) {
					Xs[NumEntries] = x2; Ys[NumEntries] = y2; NumEntries++;
					x1 = x2; y1 = y2;
				}
			}
			// A JTS ring repeats its start point, so a last vertex equal to the first is dropped
			// and closePath draws the closing edge instead; the NumEntries > 1 guard always keeps
			// the first vertex.
			if( NumEntries > 1 && Xs[NumEntries-1] == Xs[0] && Ys[NumEntries-1] == Ys[0] ) NumEntries--;
			ThePath = new GeneralPath( GeneralPath.WIND_EVEN_ODD, NumEntries );
			ThePath.moveTo( Xs[0], Ys[0] );
			for( int i = 1; i < NumEntries; i++ ) ThePath.lineTo( Xs[i], Ys[i] );
			if( Closed ) ThePath.closePath();
		}
		return ThePath;
	}
	
	/**
	 * The exterior ring becomes a closed path; when there are holes, it is turned into an Area and
	 * each hole's Area is subtracted. Without holes the GeneralPath itself is returned, which is
	 * why GetShape checks whether it already holds an Area before unioning.
	 */
	private static Shape GetShapeFromPolygon( STView TheView, Polygon ThePolygon, double Tolerance ) throws Exception {
		Area InteriorArea = null;
		Shape Interior = null;
		LineString TheInterior = null;
		LineString TheExterior = ThePolygon.getExteriorRing();
		Shape TheShape = GetShapeFromLineString( TheView, TheExterior, true, Tolerance );
		if( ThePolygon.getNumInteriorRing() > 0 ) {
			Area ExteriorArea = new Area(TheShape);
			for( int i = 0; i < ThePolygon.getNumInteriorRing(); i++ ) {
				TheInterior = ThePolygon.getInteriorRingN(i);
				Interior = GetShapeFromLineString( TheView, TheInterior, true, Tolerance );
				InteriorArea = new Area(Interior);
				ExteriorArea.subtract(InteriorArea);
			}
			TheShape = ExteriorArea;
		}
		return TheShape;
	}

	/**
	 * Copies every vertex into a two-row array, x values in row 0 and y values in row 1, the
	 * layout InsertPoly is given here. A ring keeps its repeated closing point, so a square ring
	 * of 5 coordinates yields two arrays of length 5; an empty line string yields null.
	 */
	private static double[][] GetArrayFromLineString( LineString TheLineString, double Tolerance ) {
		int NumPoints = TheLineString.getNumPoints();
		double[] Xs = new double[NumPoints];
		double[] Ys = new double[NumPoints];
		Coordinate[] TheCoordinates = TheLineString.getCoordinates();
		double[][] TheResult = null;
		int NumEntries = 0;
		if( NumPoints > 0 ) {
			double x1 = TheCoordinates[0].x; double y1 = TheCoordinates[0].y;
			Xs[0] = x1; Ys[0] = y1;
			NumEntries = 1;
			for( int i = 1; i < NumPoints; i++ ) {
				double x2 = TheCoordinates[i].x; double y2 = TheCoordinates[i].y;
				Xs[NumEntries] = x2; Ys[NumEntries] = y2; NumEntries++;
				x1 = x2; y1 = y2;
			}
			TheResult = new double[2][];
			TheResult[0] = Xs;
			TheResult[1] = Ys;
		}
		return TheResult;
	}
	
	/**
	 * Adds one new area to the region, with the exterior ring as its first poly and each interior
	 * ring as a further poly of the same area. GetGeometry reads areas back with the same rule:
	 * poly 0 is the outside and later polys are holes.
	 */
	private static void AddAreaFromPolygon( STRegion TheRegion, Polygon ThePolygon, double Tolerance ) throws Exception {
		LineString TheInterior = null;
		LineString TheExterior = ThePolygon.getExteriorRing();
		double[][] Temp = GetArrayFromLineString( TheExterior, Tolerance );
		int AreaIndex = TheRegion.InsertArea(-1);
		int PolyIndex = TheRegion.InsertPoly( AreaIndex, -1, Temp );
		if( ThePolygon.getNumInteriorRing() > 0 ) {
			for( int i = 0; i < ThePolygon.getNumInteriorRing(); i++ ) {
				TheInterior = ThePolygon.getInteriorRingN(i);
				Temp = GetArrayFromLineString( TheInterior, Tolerance );
				PolyIndex = TheRegion.InsertPoly( AreaIndex, -1, Temp );
			}
		}
	}
	
	public static void PaintPoint( STView TheView, Point RefPoint, int PixelMarkSize ) throws Exception{
		// Draws a circle mark of PixelMarkSize at the point's pixel position, filling first and
		// then outlining so the outline lies on top; each step runs only if the view's current
		// style enables it, and a null style draws nothing.
		Coordinate RefCoordinate = RefPoint.getCoordinate();
		STStyle OldStyle = TheView.GetStyle();
		
		double RefX1 = RefCoordinate.x; double RefY1 = RefCoordinate.y;
		double x = TheView.GetPixelXFromRefX(RefX1);
		double y = TheView.GetPixelYFromRefY(RefY1);
		
		if( OldStyle != null && OldStyle.GetHasFill() ) {
			TheView.FillMark(STPolyUtil.MARK_TYPE.CIRCLE, PixelMarkSize, x, y);
		}
		if( OldStyle != null && OldStyle.GetHasPen() ) {
			TheView.DrawMark(STPolyUtil.MARK_TYPE.CIRCLE, PixelMarkSize, x, y);
		}
	}
	
	
	/////////////////////////////////////
	////////////////////////////////////
	/// Fixing common errors
	////////////////////////////////////
	/////////////////////////////////////
	private static Geometry FixOverlap( GeometryFactory TheFactory, Geometry TheInput ) {
		// For a geometry with two or more members, every later member is subtracted from each
		// member, so any overlap is kept only by the last member covering it. With members A, B, C
		// the output is A-B-C, B-C and C, with any that become empty dropped. The result is always
		// a plain GeometryCollection; single geometries pass through unchanged.
		Geometry TheOutput = TheInput;
		Geometry TheContent1 = null;
		Geometry TheContent2 = null;
		int NumNewChildren = 0;
		int Num = TheInput.getNumGeometries();
		if( Num > 1 ) {
			Geometry[] TheNewChildren = new Geometry[Num];
			for( int i = 0; i < Num; i++ ) {
				TheContent1 = TheInput.getGeometryN(i);
				for( int j = i+1; j < Num; j++ ) {
					TheContent2 = TheInput.getGeometryN(j);
					TheContent1 = TheContent1.difference(TheContent2);
				}
				if( !TheContent1.isEmpty() ) TheNewChildren[NumNewChildren++] = TheContent1;
			}
			// Copies the surviving members into an array of exact length, because the collection
			// is built from the whole array.
			Geometry[] TheNewChildren2 = new Geometry[NumNewChildren];
			for( int i = 0; i < NumNewChildren; i++ ) TheNewChildren2[i] = TheNewChildren[i];
			TheOutput = TheFactory.createGeometryCollection(TheNewChildren2);
		}
		return TheOutput;
	}
	
	
	//////////////////////////////////////////////////////
	// This subroutine makes sure that all coordinates arrays end with the start point
	//////////////////////////////////////////////////////
	private static Geometry FixRingsThatDontClose( GeometryFactory TheFactory, Geometry TheInput ) {
		// Geometries with two or more members are rebuilt as a plain GeometryCollection of their
		// recursively processed members, so a MultiPolygon input comes back as a
		// GeometryCollection. A Polygon reports one member and is returned as is.
		Geometry TheOutput = TheInput;
		int NumPoints;
		Coordinate[] TheCoordinates;
		Coordinate[] NewCoordinates;
		Geometry TheContent = null;
		int Num = TheInput.getNumGeometries();
		if( Num > 1 ) {
			Geometry[] TheNewChildren = new Geometry[Num];
			for( int i = 0; i < Num; i++ ) {
				TheContent = TheInput.getGeometryN(i);
				TheContent = FixRingsThatDontClose(TheFactory,TheContent);
				TheNewChildren[i] = TheContent;
			}
			TheOutput = TheFactory.createGeometryCollection(TheNewChildren);
		}
		// Coordinate.equals compares only x and y, so a ring whose ends differ only in z counts as
		// closed.
		if( TheOutput instanceof LinearRing ) {
			NumPoints = TheOutput.getNumPoints();
			TheCoordinates = TheOutput.getCoordinates();
			if( TheCoordinates[0].equals(TheCoordinates[NumPoints-1]) == false ) {
				NewCoordinates = new Coordinate[NumPoints+1];
				for( int i = 0; i < NumPoints; i++ ) NewCoordinates[i] = TheCoordinates[i];
				NewCoordinates[NumPoints] = TheCoordinates[0]; NumPoints++;			
			}
		}
		return TheOutput;
	}
		
	////////////////////////////////////////////////////////
	// This subroutine looks for polygons that lie inside other polygons and
	// turns each of them into a hole of the polygon that contains it.
	////////////////////////////////////////////////////////
	private static Geometry FixOutsideHoles( GeometryFactory TheFactory, Geometry TheInput ) throws Exception {
		// Runs only on a MultiPolygon with at least two members. Each pair is tested for
		// containment, and a contained polygon's exterior becomes a new hole of its container,
		// with the contained polygon removed from the list. Given [Big, Small inside Big, Other],
		// the output has Big with a hole shaped like Small, plus Other.
		int NumPolygons = 0;
		Polygon[] ThePolygons = null;
		Polygon[] NewPolygons = null;
		Geometry TheOutput = TheInput;
		if( TheInput instanceof MultiPolygon ) {
			TheOutput = TheInput;
			int Num = TheInput.getNumGeometries();
			if( Num > 1 ) {			
				// Working buffer; NumPolygons counts the live leading slots and drops by one each
				// time MoveHole removes a member.
				ThePolygons = new Polygon[1000000];
				for( int i = 0; i < Num; i++ ) {
					ThePolygons[i] = (Polygon)TheInput.getGeometryN(i);
					NumPolygons++;
				}
				for( int i = 0; i < NumPolygons; i++ ) {
					for( int j = i+1; j < NumPolygons; j++ ) {
						if( ThePolygons[i].contains( ThePolygons[j] ) ) {
							NumPolygons = MoveHole( TheFactory, ThePolygons, NumPolygons, i, j );
							// MoveHole shifted the next polygon into slot j, so j is stepped back
							// and the loop's j++ tests that same slot again against polygon i.
							j--;
						}
						else if( ThePolygons[j].contains( ThePolygons[i] ) ) {
							NumPolygons = MoveHole( TheFactory, ThePolygons, NumPolygons, j, i );							
							// Polygon i was removed and the next one shifted into slot i, so after
							// the loop's j++ the scan restarts at i+1 against the new occupant of
							// slot i.
							j = i;
						}
					}
				}
				NewPolygons = new Polygon[NumPolygons];
				for( int i = 0; i < NumPolygons; i++ ) {
					NewPolygons[i] = ThePolygons[i];
				}
				TheOutput = TheFactory.createMultiPolygon(NewPolygons);
				int i = 12;
			}
		}
		return TheOutput;
	}
	
	private static int MoveHole( GeometryFactory TheFactory, Polygon[] ThePolygons, int NumPolygons, int PolygonIndex, int HoleIndex ) throws Exception {
		LinearRing HoleExterior;
		// Copies the container's existing holes into an array one slot longer, then appends the
		// inner polygon's exterior as the last hole. getExteriorRing is declared as LineString,
		// but a polygon's rings are LinearRings, so these casts hold.
		LinearRing Exterior = (LinearRing)ThePolygons[PolygonIndex].getExteriorRing();
		int NumInteriorRings = ThePolygons[PolygonIndex].getNumInteriorRing();
		LinearRing[] Holes = new LinearRing[NumInteriorRings+1];
		for( int k = 0; k < NumInteriorRings; k++ ) {
			Holes[k] = (LinearRing)ThePolygons[PolygonIndex].getInteriorRingN(k);
		}

		// A contained polygon that has holes of its own is reported as an error and then rejected
		// with an exception, which reaches the caller of FixOutsideHoles.
		if( ThePolygons[HoleIndex].getNumInteriorRing() > 0 ) {
			STReport.Error("The interior has holes which will be deleted."); throw new Exception("Interior hole has holes!  Not sure how to handle this");
		}
		HoleExterior = (LinearRing)ThePolygons[HoleIndex].getExteriorRing();
		Holes[NumInteriorRings] = HoleExterior; NumInteriorRings++;
		// JTS polygons are immutable, so the container is replaced by a new polygon built from its
		// shell plus the extended hole list.
		ThePolygons[PolygonIndex] = TheFactory.createPolygon(Exterior, Holes);
		// Closes the gap left by the removed polygon. With 4 polygons and HoleIndex 1, slots 2 and
		// 3 move to 1 and 2, slot 3 is cleared and 3 is returned. When PolygonIndex is above
		// HoleIndex, the container itself moves down one slot.
		for( int k = HoleIndex; k < NumPolygons-1; k++ ) ThePolygons[k] = ThePolygons[k+1]; ThePolygons[NumPolygons-1] = null; NumPolygons--;
		return NumPolygons;
	}
	
	/////////////////////////////////
	/////////////////////////////////
	///
	/// Geometry Utilities
	/// 
	////////////////////////////////
	////////////////////////////////
	// The bounds start at the top left corner and have a negative height
	public static STBounds GetBounds( Geometry TheGeometry ) {
		Envelope TheEnvelope;
		STBounds Result = null;
		TheEnvelope = TheGeometry.getEnvelopeInternal();
		if( TheEnvelope != null ) {
			// For an envelope spanning x 10..30 and y 5..20 this gives corner (10, 20), width 20
			// and height -15.
			Result = new STBounds( TheEnvelope.getMinX(), TheEnvelope.getMaxY(), TheEnvelope.getMaxX() - TheEnvelope.getMinX(), TheEnvelope.getMinY() - TheEnvelope.getMaxY() );
		}
		return Result;
	}

	/**
	 * Counts the non-collection leaves by recursing through nested collections. A MultiPolygon of
	 * 3 polygons gives 3, a collection of a 2-point MultiPoint and a LineString gives 3, and an
	 * empty collection gives 0.
	 */
	public static int GetNumPrimitiveGeometries( Geometry TheGeometry ) {
		int NumGeometries = 0;
		Geometry Temp;
		
		if( TheGeometry instanceof GeometryCollection ) {
			for( int i = 0; i < TheGeometry.getNumGeometries(); i++ ) {
				Temp = TheGeometry.getGeometryN(i);
				NumGeometries += GetNumPrimitiveGeometries(Temp);
			}
		}
		else {
			NumGeometries = 1;
		}
		return NumGeometries;
	}

	public static int GetNumGeometries( Geometry TheGeometry ) {
		// Uses the same recursion as GetNumPrimitiveGeometries, so the two return the same count
		// for any input.
		int Result = 0;
		Geometry TheContent;

		if( TheGeometry instanceof GeometryCollection ){
			for( int k = 0; k < TheGeometry.getNumGeometries(); k++ ) {
				TheContent = TheGeometry.getGeometryN(k);
				Result += GetNumGeometries(TheContent);
			}
		}
		else {
			Result = 1;
		}
		return Result;
	}
	
	public static boolean GetClosed( Geometry TheGeometry ) {
		Geometry TheContent;
		boolean Result = false;
		// LinearRing is tested before LineString because it is a subclass, and the multi types
		// before GeometryCollection because they extend it; a null argument matches nothing and
		// gives false.
		if( TheGeometry instanceof Polygon || TheGeometry instanceof MultiPolygon || TheGeometry instanceof LinearRing ) Result = true;
		else if( TheGeometry instanceof LineString || TheGeometry instanceof MultiLineString || TheGeometry instanceof MultiPoint || TheGeometry instanceof Point || TheGeometry instanceof MultiPolygon ) Result = false;
		else if( TheGeometry instanceof GeometryCollection ) {
			// A generic collection is judged only by its first member, so a collection that starts
			// with a polygon counts as closed whatever follows.
			TheContent = TheGeometry.getGeometryN(0);
			Result = GetClosed(TheContent);
		}
		return Result;
	}
	
	/////////////////////////////////////////
	////////////////////////////////////
	///// Geometry Constructions
	///////////////////////////////////
	////////////////////////////////////////
	public static Coordinate NewCoordinate( STView TheView, double X, double Y ) throws Exception {
		// With a view, the arguments are pixel positions converted to reference units; with a null
		// view they are stored unchanged.
		Coordinate TheCoordinate = new Coordinate();
		if( TheView != null ) {
			X = TheView.GetRefXFromPixelX(X);
			Y = TheView.GetRefYFromPixelY(Y);
		}
		TheCoordinate.x = X;
		TheCoordinate.y = Y;
		return TheCoordinate;
	}
	
	public static Point NewPoint( double X, double Y ) {
		Point Result; 
		Result = TheGeometryFactory.createPoint( new Coordinate(X,Y) );
		return Result;
	}
	
	/**
	 * Copies NumPoints entries starting at OffsetToStart from both arrays, so each array needs at
	 * least OffsetToStart + NumPoints entries; zero or negative NumPoints returns null.
	 */
	public static LineString NewLineString( double[] Xs, double[] Ys, int OffsetToStart, int NumPoints ) throws Exception {
		LineString Result = null;
		if( NumPoints > 0 ) {
			Coordinate[] Coordinates = new Coordinate[NumPoints];
			for( int i = 0; i < NumPoints; i++ ) {
				Coordinates[i] = new Coordinate(Xs[OffsetToStart+i],Ys[OffsetToStart+i]);
			}
			Result = TheGeometryFactory.createLineString(Coordinates);
		}
		return Result;
	}
	
	/**
	 * Callers pass the vertices without a closing repeat; the first point is appended again to
	 * close the ring. NumPoints 3 gives 4 coordinates, the last equal to the first, and fewer than
	 * 3 points throws.
	 */
	public static LinearRing NewLinearRing( double[] Xs, double[] Ys, int OffsetToStart, int NumPoints ) throws Exception {
		LinearRing Result = null;
		
		if( NumPoints > 2 ) {
			Coordinate[] Coordinates = new Coordinate[NumPoints+1];
			for( int i = 0; i < NumPoints; i++ ) {
				Coordinates[i] = new Coordinate(Xs[OffsetToStart+i],Ys[OffsetToStart+i]);
			}
			Coordinates[NumPoints] = new Coordinate(Xs[OffsetToStart],Ys[OffsetToStart]);
			Result = TheGeometryFactory.createLinearRing(Coordinates);
		}
		else {
			throw new Exception("Sorry, a linear ring must have at least 3 points");
		}
		return Result;
	}
	
	/**
	 * The shell is built by NewLinearRing, and the null hole array gives a polygon without holes.
	 */
	public static Polygon NewPolygon( double[] Xs, double[] Ys, int OffsetToStart, int NumPoints ) throws Exception {
		Polygon Result = null;
		
		if( NumPoints > 2 ) {
			LinearRing TheRing = NewLinearRing( Xs,Ys,OffsetToStart,NumPoints );
			Result = TheGeometryFactory.createPolygon(TheRing,null);
		}
		else {
			throw new Exception("Sorry, a linear ring must have at least 3 points");
		}
		return Result;
	}
	
	
	/**
	 * Walks the rectangle from the top-left corner through top-right, bottom-right and
	 * bottom-left, and back to the start, giving the five coordinates a closed ring needs.
	 */
	public static LinearRing NewLinearRing( STBounds TheRectangle ) throws Exception {
		LinearRing Result = null;
		double Left, Right, Top, Bottom;
		
		Left = TheRectangle.GetXMin();
		Right = TheRectangle.GetXMax();
		Top = TheRectangle.GetYMax();
		Bottom = TheRectangle.GetYMin();
		Coordinate[] Coordinates = new Coordinate[5];
		Coordinates[0] = new Coordinate( Left,Top );
		Coordinates[1] = new Coordinate( Right,Top );
		Coordinates[2] = new Coordinate( Right,Bottom );
		Coordinates[3] = new Coordinate( Left,Bottom );
		Coordinates[4] = new Coordinate( Left,Top );
		Result = TheGeometryFactory.createLinearRing(Coordinates);
			
		return Result;
	}
	
	public static void GetCoordinateArrays( Geometry TheGeometry, double[] Xs, double[] Ys ) {
		// Flattens the coordinates of all parts in order into the caller's arrays, which must each
		// hold at least getNumPoints entries or the copy throws ArrayIndexOutOfBoundsException.
		Coordinate[] TheCoordinates = TheGeometry.getCoordinates();
		for( int i = 0; i < TheCoordinates.length; i++ ) {
			Xs[i] = TheCoordinates[i].x;
			Ys[i] = TheCoordinates[i].y;
		}		
	}
	
	
	////////////////////////////////////
	////////////////////////////////////
	///// Geometry conversions
	////////////////////////////////////
	////////////////////////////////////
	public static Geometry GetMultiGeometry( Geometry TheGeometry1 ) {
		// For a non-empty collection, the first member's type picks a dimension, and all
		// components of that dimension are pulled from the whole collection and rebuilt with
		// buildGeometry. For example, a collection of Polygon, LineString and Polygon becomes a
		// MultiPolygon of the two polygons. Members of other dimensions are dropped;
		// non-collections and empty collections are returned unchanged.
		int NumGeometries;
		Geometry Temp1;
		List TheLines;
		List ThePoints;
		List ThePolygons;
		
		if( TheGeometry1 instanceof GeometryCollection ) {
			NumGeometries = TheGeometry1.getNumGeometries();
			if( NumGeometries > 0 ) {
				Temp1 = TheGeometry1.getGeometryN(0);
				if( Temp1 instanceof MultiPolygon || Temp1 instanceof Polygon ) {
					ThePolygons = PolygonExtracter.getPolygons( TheGeometry1 );
					TheGeometry1 = TheGeometry1.getFactory().buildGeometry( ThePolygons );
				}
				else if( Temp1 instanceof MultiLineString || Temp1 instanceof LineString ) {
					TheLines = LinearComponentExtracter.getLines(TheGeometry1);
					TheGeometry1 = TheGeometry1.getFactory().buildGeometry(TheLines);					
				}
				else if( Temp1 instanceof MultiPoint || Temp1 instanceof Point ) {
					ThePoints = PointExtracter.getPoints(TheGeometry1);
					TheGeometry1 = TheGeometry1.getFactory().buildGeometry(ThePoints);
				}
			}
		}
		return TheGeometry1;
	}
	/////////////////////////////////////////////
	/// Java2D renderings
	/////////////////////////////////////////////
	public static Shape GetShape( STView TheView, Geometry TheGeometry ) throws Exception {
		// Recursion handles collections: the first member's shape is the base, a MultiLineString
		// appends later members into that GeneralPath, and other collections union them as Areas.
		// Polygons, rings and line strings are converted with a 0.1 tolerance; points and empty
		// collections yield null.
		Geometry TheContent;
		Shape TheShape = null;
		Shape ContentShape;
		Area TheArea = null;

		if( TheGeometry instanceof GeometryCollection ) {
			for( int k = 0; k < TheGeometry.getNumGeometries(); k++ ) {
				TheContent = TheGeometry.getGeometryN(k);
				if( k == 0 ) {
					TheShape = GetShape( TheView, TheContent );
				}
				else {
					ContentShape = GetShape( TheView, TheContent );
					if( TheGeometry instanceof MultiLineString ) {
						// The first member of a MultiLineString goes through the LineString
						// branch, which returns a GeneralPath, so the cast holds and the path
						// grows in place.
						GeneralPath ThePath = (GeneralPath)TheShape;
						ThePath.append( ContentShape, true );
					}
					else {
						// Reuses the Area from earlier members so it is not rebuilt on every step.
						if( TheShape instanceof Area ) TheArea = (Area)TheShape;
						else TheArea = new Area(TheShape);
						// Union merges overlapping members, so a member lying inside another adds
						// nothing and does not cut a hole.
						TheArea.add( new Area(ContentShape));
						TheShape = TheArea;
					}
				}
			}
		}
		else if( TheGeometry instanceof Polygon ) {
			Polygon ThePolygon = (Polygon)TheGeometry;
			// The 0.1 tolerance is in pixels when a view is given and in reference units when it
			// is null.
			TheShape = GetShapeFromPolygon( TheView, ThePolygon, 0.1 );
		}
		else if( TheGeometry instanceof LinearRing ) {
			LinearRing TheRing = (LinearRing)TheGeometry;
			TheShape = GetShapeFromLineString( TheView, (LineString)TheRing, true, 0.1 );
		}
		else if( TheGeometry instanceof LineString ) {
			LineString TheRing = (LineString)TheGeometry;
			TheShape = GetShapeFromLineString( TheView, TheRing, false, 0.1 );
		}
		return TheShape;
	}
	////////////////////////////////////////////
	//////////////////////////////////////////
	////// Geometry manipulation
	//////////////////////////////////////////
	/////////////////////////////////////////
	public static Geometry GetGeometry( STRegion TheRegion, STRegion.TYPE TheRegionType ) throws Exception {
		// Closed region types become polygons: poly 0 of each area is the shell and later polys of
		// 3 or more points are holes. The result is made into a MultiPolygon, contained polygons
		// are turned into holes and the whole is re-noded by buffer(0). POINTS gives one point per
		// area, LINESTRINGS gives one line per area, and any other type throws.
		int NumAreas, NumPoly, NumPoints;
		int PolyIndex, AreaIndex, NumPolygons, NumHoles;
		double[] Xs, Ys;
		Polygon[] ThePolygons;
		LinearRing TheOutside;
		LinearRing[] TheHoles;
		LinearRing[] TempHoles;
		Geometry TheGeometry = null;
		Geometry TempGeometry;
		Object TheResult;
		Polygon[] TempPolygons;
		Coordinate[] TempCoordinates = null;
		LineString[] TheLineStrings;
		Coordinate TempCoordinate;
		Point[] ThePoints;
		double X, Y;

		NumPolygons = 0;
		NumAreas = TheRegion.GetNumAreas();
		// The Closed flag is checked first, so any closed type takes the polygon path before the
		// POINTS and LINESTRINGS comparisons.
		if( TheRegionType.Closed ) {
			ThePolygons = new Polygon[NumAreas];
			for( AreaIndex = 0; AreaIndex < NumAreas; AreaIndex++ ) {
				NumPoly = TheRegion.GetNumPolys(AreaIndex);
				if( NumPoly > 0 ) {
					Xs = TheRegion.GetCoordinateValuesInPoly( AreaIndex, 0, 0 );
					// The checks reduce to Xs.length > 2: an area is used only when its first poly
					// has at least 3 vertices, which also makes poly 0 its outside ring.
					if( Xs != null && Xs.length != 1 && Xs.length != 2 && Xs.length > 2 ) {					
						TheOutside = null;
						NumHoles = 0;
						TheHoles = null;
						// Sized for every poly after the first, but polys with fewer than 3 points
						// are skipped, so NumHoles may end up smaller; the trimmed copy below
						// keeps only the filled slots.
						if( NumPoly > 1 ) TheHoles = new LinearRing[NumPoly-1];
						for( PolyIndex = 0; PolyIndex < NumPoly; PolyIndex++ ) {
							Xs = TheRegion.GetCoordinateValuesInPoly( AreaIndex, PolyIndex, 0 );
							Ys = TheRegion.GetCoordinateValuesInPoly( AreaIndex, PolyIndex, 1 );
							if( Xs != null ) NumPoints = Xs.length; else NumPoints = 0;
							if( NumPoints > 2 ) {
								// Region polys are stored without a closing point, so the first
								// vertex is repeated: (0,0), (4,0), (4,3) becomes 4 coordinates
								// ending at (0,0).
								TempCoordinates = new Coordinate[NumPoints+1];
								for( int k = 0; k < NumPoints; k++ ) {
									TempCoordinates[k] = new Coordinate(Xs[k],Ys[k]);
								}
								TempCoordinates[NumPoints] = new Coordinate(Xs[0],Ys[0]);
								if( TheOutside == null ) {
									TheOutside = TheGeometryFactory.createLinearRing(TempCoordinates);
								}
								else {
									try {
										TheHoles[NumHoles] = TheGeometryFactory.createLinearRing(TempCoordinates);
										NumHoles++;
									}
									catch( Exception e ) {
										throw e;
									}
								}
							}
						}
						if( TheOutside != null ) {
							try {
								TempHoles = null;
								if( NumHoles > 0 ) {
									TempHoles = new LinearRing[NumHoles];
									for( int k = 0; k < NumHoles; k++ ) TempHoles[k] = TheHoles[k];
								}
								ThePolygons[NumPolygons] = TheGeometryFactory.createPolygon(TheOutside,TempHoles);
								NumPolygons++;
							}
							catch( Exception e ) {
								throw e;
							}
						}
					}
				}
			}
			if( NumPolygons > 0 ) {
				// Trims the array when some areas produced no polygon, so the MultiPolygon gets no
				// null members.
				if( NumPolygons < NumAreas ) {
					TempPolygons = new Polygon[NumPolygons];
					for( int i = 0; i < NumPolygons; i++ ) TempPolygons[i] = ThePolygons[i];
					ThePolygons = TempPolygons;
				}
				try {
					TempGeometry = TheGeometryFactory.createMultiPolygon(ThePolygons);
					TempGeometry = FixOutsideHoles( TheGeometryFactory, TempGeometry );
					TheGeometry = TempGeometry;
				}
				catch( Exception e ) {
					throw e;
				}
			}
			// When no area yielded a polygon, TheGeometry is still null and passes through
			// unchanged, so the method returns null.
			TheResult = FixPolygonIntersections( TheGeometry );
		}
		else if( TheRegionType == STRegion.TYPE.POINTS ) {
			// Each area contributes the first coordinate of its single poly, matching the
			// one-vertex polys AddGeometryToRegion writes for points.
			ThePoints = new Point[NumAreas];
			for( int Index = 0; Index < NumAreas; Index++ ) {
				NumPoly = TheRegion.GetNumPolys(Index);
				if( NumPoly > 1 ) throw new Exception("Sorry, their should only be one poly");
				Xs = TheRegion.GetCoordinateValuesInPoly( Index, 0, 0 );
				Ys = TheRegion.GetCoordinateValuesInPoly( Index, 0, 1 );
				X = Xs[0]; Y = Ys[0];
				TempCoordinate = new Coordinate(X,Y);
				ThePoints[Index] = TheGeometryFactory.createPoint(TempCoordinate);
			}
			// Exactly one area gives a bare Point; any other count, including zero, gives a
			// MultiPoint.
			if( NumAreas == 1 ) TheResult = ThePoints[0];
			else TheResult = TheGeometryFactory.createMultiPoint(ThePoints);
		}
		else if( TheRegionType == STRegion.TYPE.LINESTRINGS ) {
			TheLineStrings = new LineString[NumAreas];
			for( int Index = 0; Index < NumAreas; Index++ ) {
				NumPoly = TheRegion.GetNumPolys(Index);
				if( NumPoly != 1 ) throw new Exception("Sorry, the region must have just one line string");
				Xs = TheRegion.GetCoordinateValuesInPoly( Index, 0, 0 );
				Ys = TheRegion.GetCoordinateValuesInPoly( Index, 0, 1 );
				NumPoints = Xs.length;
				// JTS line strings need zero or at least two points, so a single vertex is doubled
				// into a zero-length line.
				if( NumPoints == 1 ) {
					TempCoordinates = new Coordinate[2];
					TempCoordinates[0] = new Coordinate(Xs[0],Ys[0]);
					TempCoordinates[1] = new Coordinate(Xs[0],Ys[0]);
				}
				else {
					TempCoordinates = new Coordinate[NumPoints];
					for( int k = 0; k < NumPoints; k++ ) {
						TempCoordinates[k] = new Coordinate(Xs[k],Ys[k]);
					}
				}
				TheLineStrings[Index] = TheGeometryFactory.createLineString(TempCoordinates);
			}
			// The result is always a MultiLineString, even for a single area.
			TheResult = TheGeometryFactory.createMultiLineString(TheLineStrings);
		}
		else {
			throw new Exception("Sorry, unsupported type");			
		}
		return (Geometry)TheResult;
	}
	
	/**
	 * Walks collections recursively and appends one new area per leaf. A Point becomes a
	 * one-vertex poly, a Polygon becomes a shell plus hole polys, and a LineString (LinearRings
	 * included) becomes one poly that keeps any repeated closing point. Other types add nothing.
	 * An exception while adding a polygon is caught and not rethrown, so the remaining members are
	 * still added.
	 */
	public static void AddGeometryToRegion( Geometry TheGeometry, STRegion TheRegion ) throws Exception {
		Point ThePoint;
		Polygon ThePolygon;
		LineString TheRing;
		double[][] TheArray;
		double Tolerance = .1;
		int AreaIndex;
		
		if( TheGeometry instanceof GeometryCollection ) {
			for( int k = 0; k < TheGeometry.getNumGeometries(); k++ ) {
				Geometry TheContent = TheGeometry.getGeometryN(k);
				AddGeometryToRegion(TheContent,TheRegion);
			}
		}
		else if( TheGeometry instanceof Point ) {
			ThePoint = (Point)TheGeometry;
			AreaIndex = TheRegion.InsertArea(-1);
			// Row 0 holds the single x and row 1 the single y, the layout GetGeometry's POINTS
			// branch reads back.
			TheRegion.InsertPoly( AreaIndex, -1, new double[][]{{ThePoint.getX()},{ThePoint.getY()}} );
		}
		else if( TheGeometry instanceof Polygon ) {
			ThePolygon = (Polygon)TheGeometry;
			try {
				AddAreaFromPolygon( TheRegion, ThePolygon, Tolerance );
			}
			catch( Exception e ) {
				int i = 12;
			}
		}
		else if( TheGeometry instanceof LineString ) {
			TheRing = (LineString)TheGeometry;
			TheArray = GetArrayFromLineString( TheRing, Tolerance );
			AreaIndex = TheRegion.InsertArea(-1);
			TheRegion.InsertPoly( AreaIndex, -1, TheArray );
		}
	}
	///////////////////////////////////////////////
	//// Informational functions for geometry
	///////////////////////////////////////////////
	public static STRegion.TYPE GetRegionType( Geometry TheGeometry ) {
		// Maps a geometry to the region type used to read it back. Polygons and multipolygons are
		// ELEMENTS, and a LinearRing, being a LineString subclass, matches the LineString test
		// first. A generic collection takes its first member's type, and null stays NONE.
		STRegion.TYPE Result = STRegion.TYPE.NONE;

		if( TheGeometry instanceof Point ) Result = STRegion.TYPE.POINTS;
		else if( TheGeometry instanceof MultiPoint ) Result = STRegion.TYPE.POINTS;
		else if( TheGeometry instanceof Polygon ) Result = STRegion.TYPE.ELEMENTS;
		else if( TheGeometry instanceof LineString ) Result = STRegion.TYPE.LINESTRINGS;
		else if( TheGeometry instanceof MultiPolygon ) Result = STRegion.TYPE.ELEMENTS;
		else if( TheGeometry instanceof MultiLineString ) Result = STRegion.TYPE.LINESTRINGS;
		else if( TheGeometry instanceof LinearRing ) Result = STRegion.TYPE.ELEMENTS;
		else if( TheGeometry instanceof GeometryCollection ) Result = GetRegionType( TheGeometry.getGeometryN(0) );
		return Result;
	}
	
	//////////////////////////////////////////////
	/////////////////////////////////////////////
	/// Misc.
	//////////////////////////////////////////////
	////////////////////////////////////////////
	/////////////////////////////////////////////////
	////////////////////////////////////////////////
	/////  Paint directly to output raster
	////////////////////////////////////////////////
	/////////////////////////////////////////////////
	@STScriptingFunction( ReturnName = "TheOutputRaster", Parameters = "TheGeometry,PixelRefWidth,PixelType,TheColorRamp,TheDataType,TheStyle,MaintainAspect,TheInputRaster" )
	public static STRaster Paint( Geometry TheGeometry, double PixelRefWidth, STRaster.PIXEL_TYPE PixelType, STColorRamp TheColorRamp, STRaster.DATA_TYPE TheDataType, STStyle TheStyle, boolean MaintainAspect ) throws Exception {
		// Pads the geometry's bounds by four pixel widths to the right and downward, rounds the
		// pixel counts up, draws the geometry over a white background, and attaches a gray mask
		// painted with the same geometry. A geometry 100 by 50 units wide with PixelRefWidth 10
		// gives bounds 140 by -90 and a 14 by 9 raster.
		int Height, Width;
		STStyle TheMaskStyle;
		STView TheMaskView;
		STRaster TheMaskRaster;
		STRaster TheRaster;
		STView TheView;
		STBounds TheBounds = GetBounds(TheGeometry);
		// The height is negative, so subtracting grows the bounds downward; the top-left corner
		// stays at the geometry's corner.
		TheBounds.SetWidth( TheBounds.GetWidth() + PixelRefWidth * 4 );
		TheBounds.SetHeight( TheBounds.GetHeight() - PixelRefWidth * 4 );
		// Adding just under 1 before truncating rounds any fraction up while exact multiples stay
		// put, so 14.2 becomes 15 and 14.0 stays 14.
		Width = (int)(TheBounds.GetWidth()/PixelRefWidth + .99999999);
		Height = (int)(-TheBounds.GetHeight()/PixelRefWidth + .9999999);
		TheRaster = STToRaster.NewRaster( PixelType, TheColorRamp, TheDataType, TheBounds, Width, Height, -1 );
		if( TheRaster != null ) {
			TheView = STToRaster.NewView(TheRaster, TheStyle, Color.WHITE, MaintainAspect, false );
			// Points get 5-pixel marks, and lines of at most 100 vertices are buffered to 5 pixels
			// wide.
			Paint( TheView, TheGeometry, 5, 5 );
			TheMaskRaster = STToRaster.NewRaster( STRaster.PIXEL_TYPE.GRAY, null, STRaster.DATA_TYPE.UINT8, TheBounds, Width, Height, -1 );
			TheMaskStyle = new STStyle();
			TheMaskStyle.SetHasPen(true); TheMaskStyle.SetPenWidth( 2.0 ); TheMaskStyle.SetPenColor( Color.WHITE );
			TheMaskStyle.SetHasFill(true); TheMaskStyle.SetFillColor( Color.WHITE );			
			TheMaskView = STToRaster.NewView( TheMaskRaster, TheMaskStyle, Color.WHITE, MaintainAspect, false );
			// Zero fill leaves uncovered pixels at 0, so only pixels the geometry touches are
			// nonzero in the mask.
			STFiller.Fill( TheMaskRaster, 0.0 );
			TheMaskView.LockColor(new Color(0xFFFFFF));
			Paint( TheMaskView, TheGeometry, 5, 5 );
			TheMaskView.UnlockColor();
			// The mask's bytes become the output raster's mask; GetCostDistance reads them back
			// with GetMaskMatrix.
			TheRaster.SetMaskMatrix(TheMaskRaster.GetMatrixOfBytes());
		}
		return TheRaster;				
	}
	
	public static void Paint( STView TheView, Geometry TheGeometry, int PointMarkSize, int LineMarkSize ) throws Exception {
		STStyle TheStyle;
		Shape TheShape;
		Color ThePenColor; boolean HasPenColor;
		double Distance;
		
		// Null or empty geometries draw nothing. Points become circle marks, lines are buffered or
		// stroked, and everything else (polygons and collections) is converted to a shape and
		// filled through PaintShape.
		if( TheGeometry != null && !TheGeometry.isEmpty() ) {
			if( TheGeometry instanceof Point ) {
				Point ThePoint = (Point)TheGeometry;
				PaintPoint( TheView, ThePoint, PointMarkSize );
			}
			else if( TheGeometry instanceof LineString || TheGeometry instanceof MultiLineString ) {
				// Short lines are buffered into areas so they stay visible at the mark size
				if( LineMarkSize > 1 && TheGeometry.getNumPoints() <= 100 ) {
					// Half the mark width in reference units: with a 5-pixel mark and 2 reference
					// units per pixel, the line is buffered by 5 on each side.
					Distance = TheView.GetRefWidthFromPixelWidth(LineMarkSize) / 2;
					TheGeometry = TheGeometry.buffer(Distance);
					TheShape = GetShape( TheView, TheGeometry );
					TheView.PaintShape(TheShape);	
				}
				else {
					TheShape = GetShape( TheView, TheGeometry );
					// With no pen in the style, the line is stroked in the fill color by switching
					// the pen on for this one draw; HasPenColor records that, so both style fields
					// are restored afterward.
					TheStyle = TheView.GetStyle();
					ThePenColor = TheStyle.GetPenColor();
					HasPenColor = TheStyle.GetHasPen();
					if( !HasPenColor ) {
						TheStyle.SetPenColor(TheStyle.GetFillColor());
						TheStyle.SetHasPen(true);
					}
					TheView.DrawShape(TheShape);	
					if( !HasPenColor ) {
						TheStyle.SetPenColor(ThePenColor);
						TheStyle.SetHasPen(false);
					}
				}
			}
			else {
				TheShape = GetShape( TheView, TheGeometry );
				TheView.PaintShape(TheShape);	
			}
		}
	}
	
	/////////////////////////////////
	////////////////////////////////
	//// convert file
	////////////////////////////////
	////////////////////////////////
	public static void SaveToRasterFile( Geometry TheGeometry, String FilePath, int Width, STStyle TheStyle ) throws Exception {
		STBounds TheBounds = GetBounds(TheGeometry);
		// The pixel size is the geometry's width divided by Width, so 200 units at Width 100 gives
		// 2. Paint's four-pixel padding then makes the saved image Width + 4 pixels wide.
		double PixelRefWidth = TheBounds.GetWidth() / Width;
		SaveToRasterFile(TheGeometry, FilePath, PixelRefWidth, STRaster.PIXEL_TYPE.GRAY, STRaster.DATA_TYPE.UINT8, TheStyle);
	}
	
	public static void SaveToRasterFile( Geometry TheGeometry, String FilePath, double PixelRefWidth, STRaster.PIXEL_TYPE PixelType, STRaster.DATA_TYPE DataType, STStyle TheStyle ) throws Exception {
		// No color ramp is passed and the aspect ratio is kept; nothing is written when no raster
		// could be made.
		STRaster TheRaster = Paint( TheGeometry, PixelRefWidth, PixelType, null, DataType, TheStyle, true );
		if( TheRaster != null ) STFileManager.SaveToFile( FilePath, TheRaster );
	}
	//////////////////////////////////
	/// Fix common errors
	//////////////////////////////////
	public static Geometry FixProblems( Geometry TheInput ) throws Exception {
		// FixOutsideHoles acts only on a MultiPolygon, so it runs before FixRingsThatDontClose can
		// rewrap a multi-member input as a plain GeometryCollection; FixOverlap then clips each
		// member against the later ones.
		Geometry TheOutput = TheInput;
		// Turn polygons that lie inside other polygons into holes
		TheOutput = FixOutsideHoles( TheGeometryFactory, TheOutput );
		// Make sure all closed geometries end with their start point
		TheOutput = FixRingsThatDontClose( TheGeometryFactory, TheOutput );
		
		// Remove overlapping elements
		TheOutput = FixOverlap( TheGeometryFactory, TheOutput );		
		return TheOutput;
	}
	//////////////////////////////////
	/////////////////////////////////
	/// Polygon intersection
	///////////////////////////////////
	////////////////////////////////
	public static Geometry FixPolygonIntersections( Geometry TheGeometry1 ) {
		// buffer(0) re-nodes the polygon set, dissolving self-intersections and overlaps, and may
		// return a Polygon, a MultiPolygon or an empty geometry; null and non-polygon inputs pass
		// through unchanged.
		if( TheGeometry1 != null && (TheGeometry1 instanceof MultiPolygon || TheGeometry1 instanceof Polygon) ) {
			TheGeometry1 = TheGeometry1.buffer( 0 );
		}
		return TheGeometry1;
	}
	
	////////////////////////////////////////
	////////////////////////////////////////
	/// cost distance
	///////////////////////////////////////
	public static STRaster GetCostDistance( Geometry TheGeometry, STBounds TheBounds, int WidthInPixels ) throws Exception {
		STRaster TheOrigin = null;
		STRaster TheDistanceRaster = null;
		byte[][] TheMask;
		STCostDistance TheDistances;
		// TheBounds sets only the pixel size; the raster's extent comes from the geometry's own
		// bounds inside Paint.
		double PixelRefWidth = TheBounds.GetWidth() / WidthInPixels;
		STStyle TheStyle = new STStyle();
		STStyleOutline ThePenOutline = new STStyleOutline();
		// A non-antialiased black outline with a white fill, so the painted origin has hard edges.
		ThePenOutline.SetAntialiased(false); ThePenOutline.SetColor(Color.BLACK);
		TheStyle.SetPenOutline(ThePenOutline); TheStyle.SetFillColor(Color.WHITE);
		TheOrigin = Paint( TheGeometry, PixelRefWidth, STRaster.PIXEL_TYPE.GRAY, null, STRaster.DATA_TYPE.UINT8, TheStyle, true );
		if( TheOrigin != null ) {
			// Any nonzero mask byte is set to -1, which is 0xFF as an unsigned byte, so every
			// covered pixel carries the same value; the loop takes the row width from row 0, so
			// the mask must be rectangular.
			TheMask = TheOrigin.GetMaskMatrix();
			for( int y = 0; y < TheMask.length; y++ ) {
				for (int x = 0; x < TheMask[0].length; x++) {
					if( TheMask[y][x] != 0 ) TheMask[y][x] = -1;
				}
			}			
			TheDistances = new STCostDistance();
			// Returns null when Paint produced no origin raster, since this step is then skipped.
			TheDistanceRaster = TheDistances.FindCostDistance(TheOrigin,null,0.0,.1);
		}
		
		return TheDistanceRaster;
	}
	
	//////////////////////////////////////////////
	//////////////////////////////////////////////
	///// WKT
	//////////////////////////////////////////////
	//////////////////////////////////////////////
	public static Geometry GetGeometryFromWKT( String TheWKT ) throws Exception {
		// A new reader is made for each call; malformed text makes read throw a JTS
		// ParseException, which propagates to the caller.
		WKTReader TheReader = new WKTReader();
		Geometry TheGeometry = TheReader.read(TheWKT);
		return TheGeometry;
	}
}
