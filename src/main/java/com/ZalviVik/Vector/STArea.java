package com.ZalviVik.Vector;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.Utility.STShapeUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;

import java.awt.Color;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.util.ArrayList;

/**
 * An area in reference coordinates. An area either holds subareas (a layer's regions, a region's
 * areas, a tile feature's areas) or polys (rings or lines of coordinates); painting and clipping
 * walk down through the subareas to the polys.
 */
public class STArea extends STVectorBounds
{
	//===========================================================================
	// Subareas
	public int GetMaxSubareas() throws Exception
	{
		// The base area has no subareas and no polys. Subclasses provide one or the other.
		return 0;
	}

	public STArea GetSubarea(int Index) throws Exception
	{
		return null;
	}

	//===========================================================================
	// Polys
	public int GetNumPolys() throws Exception
	{
		return 0;
	}

	/**
	 * Coordinates of a poly as [Dimension][CoordinateIndex]
	 */
	public double[][] GetCoordinates(int PolyIndex) throws Exception
	{
		return null;
	}

	public double[] GetCoordinateValues(int PolyIndex, int Dimension) throws Exception
	{
		double[]	Result = null;
		double[][]	TheCoordinates = GetCoordinates(PolyIndex);

		// Null when there is no poly or the dimension is out of range. Otherwise this is the row
		// of GetCoordinates' result itself.
		if ((TheCoordinates != null) && (Dimension < TheCoordinates.length))
		{
			Result = TheCoordinates[Dimension];
		}
		return Result;
	}

	/**
	 * The points to draw for a poly; without curves they are its coordinates
	 */
	public double[][] GetPointsInPoly(int PolyIndex) throws Exception
	{
		return GetCoordinates(PolyIndex);
	}

	public boolean GetClosed() throws Exception
	{
		return false;
	}

	//===========================================================================
	// Shapes and rasters
	/**
	 * The pixel shape of the area in the view: the subareas' shapes together, or the polys.
	 */
	public Shape GetShape(STView TheView, double PixelTolerance) throws Exception
	{
		Shape	Result = null;

		// Subareas take precedence: the polys are used only when there are no subareas.
		if (GetMaxSubareas() > 0)
		{
			// With even-odd filling, places where subarea shapes overlap are left unfilled, as
			// holes are.
			Path2D.Double	ThePath = new Path2D.Double(Path2D.WIND_EVEN_ODD);
			// GetSubarea can return null below GetMaxSubareas, so each is checked. If all are
			// null, the result is an empty path, not null.
			for (int i = 0; i < GetMaxSubareas(); i++)
			{
				STArea	TheSubarea = GetSubarea(i);
				if (TheSubarea != null)
				{
					Shape	TheShape = TheSubarea.GetShape(TheView, PixelTolerance);
					if (TheShape != null)
					{
						// false keeps each subarea as its own subpath instead of joining it to the
						// previous one.
						ThePath.append(TheShape, false);
					}
				}
			}
			Result = ThePath;
		}
		else if (GetNumPolys() > 0)
		{
			Result = STShapeUtil.GetPixelShapesFromRegionArea(TheView, this, GetClosed(), PixelTolerance);
		}
		return Result;
	}

	/**
	 * The area as a JTS geometry: the subareas' geometries together, or a polygon (first poly
	 * the shell, the others holes) when closed, or the polys as lines when open.
	 */
	public Geometry GetGeometry() throws Exception
	{
		Geometry	Result = null;

		if (GetMaxSubareas() > 0)
		{
			ArrayList<Geometry>	TheParts = new ArrayList<Geometry>();
			for (int i = 0; i < GetMaxSubareas(); i++)
			{
				STArea	TheSubarea = GetSubarea(i);
				Geometry	ThePart = (TheSubarea != null) ? TheSubarea.GetGeometry() : null;
				if (ThePart != null) TheParts.add(ThePart);
			}
			// An empty list gives an empty geometry collection, not null.
			Result = STJTSUtil.TheGeometryFactory.buildGeometry(TheParts);
		}
		else if (GetNumPolys() > 0)
		{
			int	NumPolys = GetNumPolys();
			if (GetClosed())
			{
				// The first poly is the shell and the rest are holes, so one poly gives a polygon
				// with no holes.
				LinearRing[]	TheHoles = new LinearRing[NumPolys - 1];
				double[][]	TheShell = GetCoordinates(0);
				for (int i = 1; i < NumPolys; i++)
				{
					double[][]	TheHole = GetCoordinates(i);
					// Only rows 0 and 1 (X and Y) are used, so any Z is dropped.
					TheHoles[i - 1] = STJTSUtil.NewLinearRing(TheHole[0], TheHole[1], 0, TheHole[0].length);
				}
				Result = STJTSUtil.TheGeometryFactory.createPolygon(STJTSUtil.NewLinearRing(TheShell[0], TheShell[1], 0, TheShell[0].length), TheHoles);
			}
			else
			{
				LineString[]	TheLines = new LineString[NumPolys];
				for (int i = 0; i < NumPolys; i++)
				{
					double[][]	TheLine = GetCoordinates(i);
					TheLines[i] = STJTSUtil.NewLineString(TheLine[0], TheLine[1], 0, TheLine[0].length);
				}
				// One open poly gives a plain LineString rather than a one-line MultiLineString.
				Result = (NumPolys == 1) ? TheLines[0] : STJTSUtil.TheGeometryFactory.createMultiLineString(TheLines);
			}
		}
		return Result;
	}

	/**
	 * True when the point lies in the area, or within Tolerance of it
	 */
	public boolean In(double RefX, double RefY, double Tolerance) throws Exception
	{
		boolean		Result = false;
		STBounds	TheBounds = GetBounds();

		// A quick bounds test, widened by Tolerance, avoids building the geometry for points
		// clearly outside. Points near an edge still reach the distance test.
		if ((TheBounds != null)
		&&  (RefX >= TheBounds.GetXMin() - Tolerance) && (RefX <= TheBounds.GetXMax() + Tolerance)
		&&  (RefY >= TheBounds.GetYMin() - Tolerance) && (RefY <= TheBounds.GetYMax() + Tolerance))
		{
			Geometry	TheGeometry = GetGeometry();
			// With a Tolerance of 0 this is a plain intersection test, so points on the border
			// count as in.
			Result = (TheGeometry != null) && TheGeometry.isWithinDistance(STJTSUtil.NewPoint(RefX, RefY), Tolerance);
		}
		return Result;
	}

	/**
	 * A raster of the area at the given pixel size (a gray mask when PixelType is GRAY), white on
	 * black, masked to the pixels whose centres lie in the area
	 */
	public STRaster GetRaster(double PixelRefWidth, STRaster.PIXEL_TYPE PixelType) throws Exception
	{
		STStyle	TheStyle = new STStyle();
		// Fill only, with no pen, so a pen's width does not widen the painted area beyond the
		// area's outline.
		TheStyle.SetHasPen(false);
		TheStyle.SetHasFill(true);
		TheStyle.SetFillColor(Color.WHITE);

		STRaster	TheRaster = STToRaster.Paint(this, PixelRefWidth, PixelType, Color.BLACK, TheStyle, false);
		// The mask is made from the painted pixels: white where the area is, black elsewhere.
		TheRaster.SetMaskMatrix(STArrayUtil.Clone(TheRaster.GetMatrixOfBytes()));
		return TheRaster;
	}

	//===========================================================================
	// Editing
	public void UnselectContents() throws Exception
	{
		SetSelected(false);
	}

	public void Move(double DeltaRefX, double DeltaRefY) throws Exception
	{
	}

	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
	}

	public void PaintHandles(STView TheView) throws Exception
	{
	}

	public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception
	{
		return false;
	}

	public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception
	{
		return false;
	}

	public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception
	{
		return false;
	}

	public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception
	{
		return false;
	}
}
