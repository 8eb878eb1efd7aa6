package com.ZalviVik.Vector;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STPanelForItem;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STPolyUtil;

import java.awt.Color;
import java.awt.event.MouseEvent;

/**
 * A cubic Bezier curve shown in a panel (the curve settings of the bevel painter). Its four
 * control points are drawn as handles and can be dragged; the curve is drawn through
 * NUM_CURVE_POINTS points. Coordinates are those of the panel's view (pixels, Y running down
 * from 0).
 */
public class STBezierItem extends STItem
{
	/**
	 * 50 points give 49 segments along the curve.
	 */
	private static final int	NUM_CURVE_POINTS = 50;

	private final STPanelForItem	ThePanel;
	private final double[]		ControlXs = new double[4];
	private final double[]		ControlYs = new double[4];
	private int					DragIndex = -1;

	public STBezierItem(STPanelForItem NewPanel) throws Exception
	{
		ThePanel = NewPanel;

		// Starts as an S from the lower left to the upper right with a 10% margin
		double	Width = ThePanel.getWidth(), Height = ThePanel.getHeight();
		double[]	FractionsX = { 0.1, 0.4, 0.6, 0.9 };
		double[]	FractionsY = { 0.9, 0.9, 0.1, 0.1 };
		for (int i = 0; i < 4; i++)
		{
			ControlXs[i] = Width * FractionsX[i];
			ControlYs[i] = -Height * FractionsY[i];
		}
		SetExtent(new STBounds(0.0, 0.0, Width, -Height), false);
	}

	/**
	 * The point of the curve at T (0 to 1): {X, Y}
	 */
	public double[] GetCurvePoint(double T)
	{
		double	U = 1 - T;
		// The Bernstein weights add up to 1. T=0 gives the first control point and T=1 gives the
		// last. At T=0.5 the weights are 1/8, 3/8, 3/8 and 1/8.
		double	B0 = U * U * U, B1 = 3 * U * U * T, B2 = 3 * U * T * T, B3 = T * T * T;

		return new double[] {
			B0 * ControlXs[0] + B1 * ControlXs[1] + B2 * ControlXs[2] + B3 * ControlXs[3],
			B0 * ControlYs[0] + B1 * ControlYs[1] + B2 * ControlYs[2] + B3 * ControlYs[3] };
	}

	public void PaintContent(STView TheView) throws Exception
	{
		double[]	Xs = new double[NUM_CURVE_POINTS];
		double[]	Ys = new double[NUM_CURVE_POINTS];

		for (int i = 0; i < NUM_CURVE_POINTS; i++)
		{
			// Dividing by NUM_CURVE_POINTS - 1 makes the last point exactly T=1, so the drawn
			// curve ends on the last control point.
			double[]	ThePoint = GetCurvePoint((double)i / (NUM_CURVE_POINTS - 1));
			Xs[i] = ThePoint[0];
			Ys[i] = ThePoint[1];
		}
		STStyle	OldStyle = TheView.GetStyle();
		TheView.SetStyle(new STStyle(Color.BLACK, Color.WHITE));
		// The lines joining the control points are drawn first, and the curve is drawn over them.
		TheView.DrawRefLines(ControlXs, ControlYs, null, 4, false, 0);
		TheView.DrawRefLines(Xs, Ys, null, NUM_CURVE_POINTS, false, 0);
		double	MarkSize = TheView.GetRefWidthFromPixelWidth(8.0);
		for (int i = 0; i < 4; i++)
		{
			TheView.PaintRefMark(STPolyUtil.MARK_TYPE.SQUARE, MarkSize, ControlXs[i], ControlYs[i], 0);
		}
		TheView.SetStyle(OldStyle);
	}

	public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception
	{
		double	RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
		double	RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
		double	Tolerance = TheView.GetRefWidthFromPixelWidth(8.0);

		DragIndex = -1;
		// The loop does not stop at the first hit, so where handles overlap, the one with the
		// highest index is dragged.
		for (int i = 0; i < 4; i++)
		{
			if ((Math.abs(ControlXs[i] - RefX) <= Tolerance) && (Math.abs(ControlYs[i] - RefY) <= Tolerance))
			{
				DragIndex = i;
			}
		}
		return DragIndex != -1;
	}

	public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception
	{
		boolean	Used = false;

		if (DragIndex != -1)
		{
			// The point is not limited to the panel, so a handle can be dragged outside it.
			ControlXs[DragIndex] = TheView.GetRefXFromPixelX(TheEvent.getX());
			ControlYs[DragIndex] = TheView.GetRefYFromPixelY(TheEvent.getY());
			ThePanel.repaint();
			Used = true;
		}
		return Used;
	}

	public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception
	{
		// True only when a drag was in progress, so the release is reported as used only then.
		boolean	Used = (DragIndex != -1);

		DragIndex = -1;
		return Used;
	}
}
