package com.ZalviVik.Utility;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Vector.STArea;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Builds Java2D shapes from coordinate arrays, in pixel or reference (view) coordinates, and back.
 */
public class STShapeUtil
{
	/** Total time (seconds) spent in GetPixelShapeFromRefCoordinates, for profiling. */
	public static double Duration_GetPixelShapeFromRefCoordinates = 0;
	/** Total time (seconds) spent in GetPixelShapesFromRegionArea, for profiling. */
	public static double Duration_GetShapeFromRegions = 0;

	/**
	 * A path through the points, closed when Closed is true. A point closer than Tolerance to the
	 * last point kept (in both x and y) is left out, except the last point; a tolerance of 0 keeps
	 * every point.
	 */
	public static Shape GetShape(double[] Xs, double[] Ys, int NumPoints, boolean Closed, double Tolerance)
	{
		GeneralPath ThePath = new GeneralPath(GeneralPath.WIND_EVEN_ODD, Math.max(NumPoints, 2));
		AppendToPath(ThePath, Xs, Ys, NumPoints, Closed, Tolerance);
		return ThePath;
	}

	private static void AppendToPath(GeneralPath ThePath, double[] Xs, double[] Ys, int NumPoints, boolean Closed, double Tolerance)
	{
		// With no points nothing is added, not even a move.
		if (NumPoints <= 0) return;
		double LastX = Xs[0];
		double LastY = Ys[0];
		ThePath.moveTo(LastX, LastY);
		for (int i = 1; i < NumPoints; i++)
		{
			// Each test is against the last point kept, not the previous one. Example with a
			// tolerance of 1: points on one row at x 0, 0.4, 0.8, 1.2 and 5 keep 0, 1.2 and 5.
			if ((Tolerance > 0) && (i < NumPoints - 1) && (Math.abs(Xs[i] - LastX) < Tolerance) && (Math.abs(Ys[i] - LastY) < Tolerance)) continue;
			LastX = Xs[i];
			LastY = Ys[i];
			ThePath.lineTo(LastX, LastY);
		}
		if (Closed) ThePath.closePath();
	}

	/**
	 * The pixel shape of a line or polygon given in reference coordinates of the view.
	 */
	public static Shape GetPixelShapeFromRefCoordinates(STView TheView, double[] RefXs, double[] RefYs, int NumPoints, boolean Closed, double PixelTolerance) throws Exception
	{
		double StartTime = STSystemUtil.GetSeconds();
		double[] Xs = new double[NumPoints];
		double[] Ys = new double[NumPoints];
		for (int i = 0; i < NumPoints; i++)
		{
			Xs[i] = TheView.GetPixelXFromRefX(RefXs[i]);
			Ys[i] = TheView.GetPixelYFromRefY(RefYs[i]);
		}
		Shape Result = GetShape(Xs, Ys, NumPoints, Closed, PixelTolerance);
		Duration_GetPixelShapeFromRefCoordinates += STSystemUtil.GetSeconds() - StartTime;
		return Result;
	}

	/**
	 * The pixel shape of reference bounds of the view.
	 */
	public static Shape GetPixelShapeFromRefBounds(STView TheView, STBounds TheBounds, double PixelTolerance) throws Exception
	{
		// The corners start at (XMin, YMax) and go round in order; the closed path adds the fourth
		// side.
		double[] Xs = { TheBounds.GetXMin(), TheBounds.GetXMax(), TheBounds.GetXMax(), TheBounds.GetXMin() };
		double[] Ys = { TheBounds.GetYMax(), TheBounds.GetYMax(), TheBounds.GetYMin(), TheBounds.GetYMin() };
		return GetPixelShapeFromRefCoordinates(TheView, Xs, Ys, 4, true, PixelTolerance);
	}

	/**
	 * The pixel shape of all the polygons (or lines) of an area, in one path; with the even-odd
	 * rule the holes of a closed area stay unfilled.
	 */
	public static Shape GetPixelShapesFromRegionArea(STView TheView, STArea TheArea, boolean Closed, double PixelTolerance) throws Exception
	{
		double StartTime = STSystemUtil.GetSeconds();
		GeneralPath ThePath = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		for (int i = 0, Count = TheArea.GetNumPolys(); i < Count; i++)
		{
			double[][] TheCoordinates = TheArea.GetCoordinates(i);
			if (TheCoordinates == null) continue;
			int NumPoints = TheCoordinates[0].length;
			double[] Xs = new double[NumPoints];
			double[] Ys = new double[NumPoints];
			for (int j = 0; j < NumPoints; j++)
			{
				Xs[j] = TheView.GetPixelXFromRefX(TheCoordinates[0][j]);
				Ys[j] = TheView.GetPixelYFromRefY(TheCoordinates[1][j]);
			}
			// Each polygon starts its own subpath with a move, so separate polygons are never
			// joined by a line.
			AppendToPath(ThePath, Xs, Ys, NumPoints, Closed, PixelTolerance);
		}
		Duration_GetShapeFromRegions += STSystemUtil.GetSeconds() - StartTime;
		return ThePath;
	}

	/**
	 * The smallest integer rectangle that holds the given rectangle.
	 */
	public static Rectangle GetIntRect(Rectangle2D TheBounds)
	{
		// Example: x 1.5 with width 2 gives x 1 and width 3, so partly covered pixels are kept.
		int X = (int) Math.floor(TheBounds.getX());
		int Y = (int) Math.floor(TheBounds.getY());
		int Right = (int) Math.ceil(TheBounds.getX() + TheBounds.getWidth());
		int Bottom = (int) Math.ceil(TheBounds.getY() + TheBounds.getHeight());
		return new Rectangle(X, Y, Right - X, Bottom - Y);
	}

	/**
	 * The outlines of a shape (e.g. the glyphs of a text), curves flattened to lines: one entry
	 * per closed outline, each holding its Xs [0] and Ys [1].
	 */
	public static double[][][] GetAreaCoordinates(Shape TheShape)
	{
		ArrayList<double[][]> Contours = new ArrayList<double[][]>();
		ArrayList<double[]> Points = new ArrayList<double[]>();
		// With a flatness of 0.5, curves become lines within 0.5 units of them, so only move, line
		// and close segments arrive here.
		PathIterator TheIterator = TheShape.getPathIterator(null, 0.5);
		double[] Coords = new double[6];
		while (!TheIterator.isDone())
		{
			int Type = TheIterator.currentSegment(Coords);
			if ((Type == PathIterator.SEG_MOVETO) || (Type == PathIterator.SEG_CLOSE))
			{
				AddContour(Contours, Points);
				Points.clear();
			}
			// A close adds no point, so an outline does not repeat its first point at its end.
			if ((Type == PathIterator.SEG_MOVETO) || (Type == PathIterator.SEG_LINETO)) Points.add(new double[] { Coords[0], Coords[1] });
			TheIterator.next();
		}
		AddContour(Contours, Points);
		return Contours.toArray(new double[Contours.size()][][]);
	}

	private static void AddContour(ArrayList<double[][]> Contours, ArrayList<double[]> Points)
	{
		// Fewer than two points make no outline. This drops a lone move and the empty list left
		// after a close.
		if (Points.size() < 2) return;
		double[][] Contour = new double[2][Points.size()];
		for (int i = 0; i < Points.size(); i++)
		{
			Contour[0][i] = Points.get(i)[0];
			Contour[1][i] = Points.get(i)[1];
		}
		Contours.add(Contour);
	}
}
