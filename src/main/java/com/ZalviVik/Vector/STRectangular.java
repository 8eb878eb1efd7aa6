package com.ZalviVik.Vector;

import com.ZalviVik.Base.STBounds;

/**
 * The border of a box item as one closed poly computed from the box extent: a rectangle, an
 * oval, a rounded rectangle, an arc (pie slice) or a diamond. Curves are made of NumCurvePoints
 * points.
 */
public class STRectangular extends STArea
{
	public enum TYPE { RECTANGLE, OVAL, ROUND_RECT, ARC, DIAMOND };

	private TYPE		TheType = TYPE.RECTANGLE;
	private STBounds	TheExtent = null;
	private double		CornerWidthPercent = 50, CornerHeightPercent = 50;
	private int			NumCurvePoints = 60;
	private double		StartAngle = 0, SweepAngle = 90;

	public STRectangular(TYPE NewType, STBounds NewExtent)
	{
		TheType = NewType;
		TheExtent = NewExtent;
	}

	/**
	 * Rounded rectangles: the corner size as a percent of half the width and height. Diamonds:
	 * where the points lie along the sides (50 is the middle).
	 */
	public void SetCornderWidths(double NewWidthPercent, double NewHeightPercent) throws Exception
	{
		CornerWidthPercent = NewWidthPercent;
		CornerHeightPercent = NewHeightPercent;
		SetBoundsDirty();
	}

	public void SetNumCurvePoints(int New) throws Exception
	{
		NumCurvePoints = New;
		SetBoundsDirty();
	}

	/**
	 * Degrees, counterclockwise from the positive X axis
	 */
	public void SetArcAngles(double NewStartAngle, double NewSweepAngle) throws Exception
	{
		StartAngle = NewStartAngle;
		SweepAngle = NewSweepAngle;
		SetBoundsDirty();
	}

	protected void UpdateBounds() throws Exception
	{
		SetBounds((TheExtent != null) ? (STBounds)TheExtent.clone() : null);
	}

	public int GetNumPolys() throws Exception
	{
		return (TheExtent != null) ? 1 : 0;
	}

	public boolean GetClosed()
	{
		return true;
	}

	public double[][] GetCoordinates(int PolyIndex) throws Exception
	{
		// Without an extent there is no poly (GetNumPolys is 0), and as in STArea there are no coordinates.
		if (TheExtent == null) return null;
		double	XMin = TheExtent.GetXMin(), XMax = TheExtent.GetXMax();
		double	YMin = TheExtent.GetYMin(), YMax = TheExtent.GetYMax();
		double	CenterX = (XMin + XMax) / 2, CenterY = (YMin + YMax) / 2;
		double	RadiusX = (XMax - XMin) / 2, RadiusY = (YMax - YMin) / 2;
		// At least 4 points, so the ARC divisor NumPoints - 1 is never zero and each ROUND_RECT
		// corner gets at least one point.
		int		NumPoints = Math.max(NumCurvePoints, 4);
		double[][]	Result = null;

		switch (TheType)
		{
		case RECTANGLE:
			Result = new double[][] { { XMin, XMax, XMax, XMin }, { YMax, YMax, YMin, YMin } };
			break;

		case DIAMOND:
			double	PointX = XMin + (XMax - XMin) * CornerWidthPercent / 100;
			// Measured down from YMax. With a height of 100 and 25 percent, PointY is YMax - 25.
			double	PointY = YMax - (YMax - YMin) * CornerHeightPercent / 100;
			Result = new double[][] { { PointX, XMax, PointX, XMin }, { YMax, PointY, YMin, PointY } };
			break;

		case OVAL:
			Result = new double[2][NumPoints];
			for (int i = 0; i < NumPoints; i++)
			{
				// Dividing by NumPoints stops one step short of 2 pi, so the closed poly does not
				// repeat its first point.
				double	Angle = 2 * Math.PI * i / NumPoints;
				Result[0][i] = CenterX + RadiusX * Math.cos(Angle);
				Result[1][i] = CenterY + RadiusY * Math.sin(Angle);
			}
			break;

		case ARC:
			// The centre, then the points along the arc
			Result = new double[2][NumPoints + 1];
			Result[0][0] = CenterX;
			Result[1][0] = CenterY;
			for (int i = 0; i < NumPoints; i++)
			{
				// Dividing by NumPoints - 1 puts the last point exactly at StartAngle +
				// SweepAngle. With 60 points and a 90 degree sweep, the step is 90/59 degrees.
				double	Angle = Math.toRadians(StartAngle + SweepAngle * i / (NumPoints - 1));
				Result[0][i + 1] = CenterX + RadiusX * Math.cos(Angle);
				Result[1][i + 1] = CenterY + RadiusY * Math.sin(Angle);
			}
			break;

		case ROUND_RECT:
			// A quarter ellipse in each corner, starting with the upper right
			double	CornerX = RadiusX * CornerWidthPercent / 100;
			double	CornerY = RadiusY * CornerHeightPercent / 100;
			double[]	CentersX = { XMax - CornerX, XMin + CornerX, XMin + CornerX, XMax - CornerX };
			double[]	CentersY = { YMax - CornerY, YMax - CornerY, YMin + CornerY, YMin + CornerY };
			// At least 2 per corner, so PointsPerCorner - 1 is never zero. Integer division drops
			// the remainder: 62 points give 15 per corner, 60 in all.
			int		PointsPerCorner = Math.max(NumPoints / 4, 2);
			Result = new double[2][PointsPerCorner * 4];
			for (int Corner = 0; Corner < 4; Corner++)
			{
				for (int i = 0; i < PointsPerCorner; i++)
				{
					// Each corner runs from Corner * 90 to (Corner + 1) * 90 degrees, both ends
					// included, so the straight sides come from the jump to the next corner.
					double	Angle = (Math.PI / 2) * (Corner + (double)i / (PointsPerCorner - 1));
					Result[0][Corner * PointsPerCorner + i] = CentersX[Corner] + CornerX * Math.cos(Angle);
					Result[1][Corner * PointsPerCorner + i] = CentersY[Corner] + CornerY * Math.sin(Angle);
				}
			}
			break;
		}
		return Result;
	}
}
