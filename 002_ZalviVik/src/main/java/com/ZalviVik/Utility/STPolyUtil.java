package com.ZalviVik.Utility;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class STPolyUtil {

	public enum MARK_TYPE { SQUARE	("Square"), CIRCLE	("Circle"), TRIANGLE	("Triangle"),
		DIAMOND	("Diamond"), HEXAGON	("Hexagon"), OCTAGON	("Octagon"),
		FOUR_POINT_STAR	("Four Point Star"), FIVE_POINT_STAR	("Five Point Star"), SIX_POINT_STAR	("Six Point Star")	, SEVEN_POINT_STAR	("Seven Point Star"),
		TRIANGLE_DOWN	("Triangle Pointing Down"), TRIANGLE_LEFT	("Triangle Pointing Left"), TRIANGLE_RIGHT	("Triangle Pointing Right");

		private String Name;

		@Override
		public String toString() {
			return Name;
		}

		MARK_TYPE(String NewName) {this.Name = NewName;}
	}

	// A Light-weight Panel for the JLabel renderer
	static class STPolyListCellRenderer extends JLabel implements ListCellRenderer {

		private MARK_TYPE MarkType;
		private boolean IsSelected = false;
		public STPolyListCellRenderer() {
			setOpaque(true);
		}

		@Override
		public void paint(Graphics TheGraphics) {
			TheGraphics.setColor(Color.BLACK);
			if (IsSelected) {
				TheGraphics.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
				TheGraphics.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
			}
				
			Graphics2D TheGraphics2D = (Graphics2D)TheGraphics;
			TheGraphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			BasicStroke TheStroke = new BasicStroke(1);
			TheGraphics2D.setStroke(TheStroke);

			// This assumes a MARK_TYPE value has been set; a null MarkType throws in the switch.
			double[][] TheCoordinates = GetMarkPolygon(MarkType, STContent.TREE_ICON_HEIGHT, STContent.TREE_ICON_HEIGHT, STContent.TREE_ICON_HEIGHT);
			Shape TheShape = STShapeUtil.GetShape(TheCoordinates[0], TheCoordinates[1], TheCoordinates[0].length, true, 0);
			TheGraphics2D.draw(TheShape);
		}

		// This is the only method defined by ListCellRenderer.  We just reconfigure the
		// Jlabel each time we're called.
		@Override
		public Component getListCellRendererComponent(
		JList list,              // the list
		Object value,            // value to display
		int index,               // cell index
		boolean isSelected,      // is the cell selected
		boolean cellHasFocus)    // does the cell have focus
	{
			IsSelected = isSelected;
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			try {
				// Assign the icon and the text.
				if (value instanceof MARK_TYPE) {
					MarkType = (MARK_TYPE)value;

					setIcon(null);
					setText(MarkType.toString());
				} else {
					setIcon(null);
					if (value != null) {
						setText(value.toString());
					}
				}

				// Use the list's font.
				setFont(list.getFont());
			} catch (Exception e) {
				STReport.Error(e);
			}

			return this;
		}
	}

	public static ListCellRenderer GetListCellRenderer(JComboBox TheBox) throws Exception	{
		STPolyListCellRenderer TheRenderer = new STPolyListCellRenderer();
		Rectangle TheBounds = TheBox.getBounds();
		// The 20-pixel reduction leaves room for the combo box arrow button; the width comes from
		// the box's bounds at call time, so it needs to be laid out first.
		TheRenderer.setPreferredSize(new Dimension(TheBounds.width - 20, 40));
		return TheRenderer;
	}

	// This function will get a regular polygon of the user specified number of points regularly positioned around
	// the circumference of a circle of the specified size positioned at the specified location.  It is returned
	// as the first array entry as an array of X values and a second array element as an array of Y values.
	public static double[][] GetRegularPolygon(int NumPoints, double Size, double CenterX, double CenterY, double StartAngle) {
		double[][]Result = null;

		if (NumPoints > 0) {
			double HalfSize = Size/2;
			double Angle = 0;
			Result = new double[2][NumPoints];
			double SweepAngle = 2.0*Math.PI/NumPoints;
			// Turning by 180 with sin for X and cos for Y puts the first vertex straight above the
			// centre in screen coordinates when StartAngle is 0.
			StartAngle -= 180;
			StartAngle = StartAngle*Math.PI*2/360;

			// Example: a square has SweepAngle pi/2, so Radius = HalfSize/cos(pi/4), about 1.414
			// times HalfSize.
			double Radius = HalfSize/Math.cos(SweepAngle/2);
			Angle = StartAngle;
			for (int i = 0; i < NumPoints; i++) {
				double DX = Radius*Math.sin(Angle);
				double DY = Radius*Math.cos(Angle);
				Result[0][i] = CenterX + DX;
				Result[1][i] = CenterY + DY;

				Angle += SweepAngle;
			}
		}

		return Result;
	}

	// This function will get a star of the user specified number of points regularly positioned around
	// the circumference of a circle of the specified size positioned at the specified location.  It is returned
	// as the first array entry as an array of X values and a second array element as an array of Y values.
	// The outside radius is hard-coded to 2.5 times the inside radius.

	public static double[][] GetStar(int NumPoints, double Size, double CenterX, double CenterY, double StartAngle) {
		double[][] Result = null;

		if (NumPoints > 0) {
			double HalfSize = Size/2;
			double Angle = 0;
			Result = new double[2][NumPoints*2];
			// Each step is half the tip spacing, so the outer and inner points alternate. Example:
			// for 5 points each step is 36 degrees.
			double SweepAngle = Math.PI*2/NumPoints/2;
			StartAngle -= 180;
			StartAngle = StartAngle*Math.PI*2/360;
			double Radius = HalfSize/Math.cos(SweepAngle/2);
			double InnerRadius = Radius/2.5;

			Angle = StartAngle;
			for (int i = 0; i < NumPoints; i++) {
				double DX = Radius*Math.sin(Angle);
				double DY = Radius*Math.cos(Angle);
				double X = CenterX + DX;
				double Y = CenterY + DY;

				Result[0][i*2] = CenterX + DX;
				Result[1][i*2] = CenterY + DY;
				Angle += SweepAngle;
				DX = InnerRadius*Math.sin(Angle);
				DY = InnerRadius*Math.cos(Angle);
				X = CenterX + DX;
				Y = CenterY + DY;
				Result[0][i*2 + 1] = CenterX + DX;
				Result[1][i*2 + 1] = CenterY + DY;
				Angle += SweepAngle;
			}
		}
		return Result;
	}

	// This is the general function to get all the mark shapes.  Each shape is centered on the reference point.
	public static double[][] GetMarkPolygon(MARK_TYPE MarkType, double RefMarkSize, double RefX, double RefY) {
		double[][]Points = null;
		
		switch (MarkType) {
			case SQUARE:
				Points = GetRegularPolygon(4, RefMarkSize, RefX, RefY, 45);
				break;
			case CIRCLE:
				Points = GetRegularPolygon(20, RefMarkSize, RefX, RefY, 0);
				break;
			case TRIANGLE:
				Points = GetRegularPolygon(3, RefMarkSize, RefX, RefY, 0);
				break;
			case DIAMOND:
				Points = GetRegularPolygon(4, RefMarkSize, RefX, RefY, 0);
				break;
			case HEXAGON:
				Points = GetRegularPolygon(6, RefMarkSize, RefX, RefY, 0);
				break;
			case OCTAGON:
				// Rotating by 22.5 degrees, half of the 45-degree step, gives the octagon a flat
				// top.
				Points = GetRegularPolygon(8, RefMarkSize, RefX, RefY, 360.0/16);
				break;
			case FOUR_POINT_STAR:
				Points = GetStar(4, RefMarkSize, RefX, RefY, 0);
				break;
			case FIVE_POINT_STAR:
				Points = GetStar(5, RefMarkSize, RefX, RefY, 0);
				break;
			case SIX_POINT_STAR:
				Points = GetStar(6, RefMarkSize, RefX, RefY, 0);
				break;
			case SEVEN_POINT_STAR:
				Points = GetStar(7, RefMarkSize, RefX, RefY, 0);
				break;
			case TRIANGLE_DOWN:
				Points = GetRegularPolygon(3, RefMarkSize, RefX, RefY, 180);
				break;
			case TRIANGLE_LEFT:
				Points = GetRegularPolygon(3, RefMarkSize, RefX, RefY, 90);
				break;
			case TRIANGLE_RIGHT:
				Points = GetRegularPolygon(3, RefMarkSize, RefX, RefY, 270);
				break;
		}
		return Points;
	}

	// Returns the coordinates for an arrow that goes from X1, Y1 to X2, Y2.
	public static double[][] GetArrow(double X1, double Y1, double X2, double Y2,
	double ProportionHeadOuterLength, double ProportionHeadOuterWidth, double ProportionHeadInnerLength, double ProportionHeadInnerWidth) {
		double[]Xs = new double[7];
		double[]Ys = new double[7];
		double[][]Result = new double[2][];
		double LineAngle = STGeometryUtil.FindLineAngle(X1, Y1, X2, Y2);
		LineAngle = LineAngle/180*Math.PI;

		double LineLength = STGeometryUtil.FindSegmentLength(X1, Y1, X2, Y2);
		double HeadOuterLength = LineLength*ProportionHeadOuterLength;
		double HeadOuterWidth = LineLength*ProportionHeadOuterWidth;
		double HeadInnerLength = LineLength*ProportionHeadInnerLength;
		double HeadInnerWidth = LineLength*ProportionHeadInnerWidth;
		
		double LineEndDeltaX = Math.sin(LineAngle + Math.PI/2)*HeadInnerWidth;
		double LineEndDeltaY = Math.cos(LineAngle + Math.PI/2)*HeadInnerWidth;
		
		// Just get the vectors one time.
		double HeadOuterLengthDeltaX = Math.sin(LineAngle)*HeadOuterLength;
		double HeadOuterLengthDeltaY = Math.cos(LineAngle)*HeadOuterLength;
		double HeadOuterWidthDeltaX = Math.sin(LineAngle + Math.PI/2)*HeadOuterWidth;
		double HeadOuterWidthDeltaY = Math.cos(LineAngle + Math.PI/2)*HeadOuterWidth;
		double HeadInnerLengthDeltaX = Math.sin(LineAngle)*HeadInnerLength;
		double HeadInnerLengthDeltaY = Math.cos(LineAngle)*HeadInnerLength;

		// Get the points.
		Xs[0] = X2;									Ys[0] = Y2;
		Xs[1] = X2 - HeadOuterWidthDeltaX - HeadOuterLengthDeltaX;	Ys[1] = Y2 - HeadOuterWidthDeltaY - HeadOuterLengthDeltaY;
		Xs[2] = X2 - LineEndDeltaX - HeadInnerLengthDeltaX;		Ys[2] = Y2 - LineEndDeltaY - HeadInnerLengthDeltaY;
		Xs[3] = X1 - LineEndDeltaX;										Ys[3] = Y1 - LineEndDeltaY;
		Xs[4] = X1 + LineEndDeltaX;										Ys[4] = Y1 + LineEndDeltaY;
		Xs[5] = X2 + LineEndDeltaX - HeadInnerLengthDeltaX;		Ys[5] = Y2 + LineEndDeltaY - HeadInnerLengthDeltaY;
		Xs[6] = X2 + HeadOuterWidthDeltaX - HeadOuterLengthDeltaX;	Ys[6] = Y2 + HeadOuterWidthDeltaY - HeadOuterLengthDeltaY;

		// Set the result array.
		Result[0] = Xs;
		Result[1] = Ys;

		return Result;
	}

	// This function will return a coordinate array along the inside of an ellipse
	// or arc of the specified bounds.  The user specifies a starting angle and a sweep angle.
	public static double[][] GetEllipsePoints(STBounds TheBounds, int NumPoints, double StartAngle, double SweepAngle) {
		double[][] Result = new double[2][];
		Result[0] = new double[NumPoints];
		Result[1] = new double[NumPoints];
		double CenterX = TheBounds.GetCenterX();
		double CenterY = TheBounds.GetCenterY();
		double Width = TheBounds.GetWidth();
		double Height = TheBounds.GetHeight();

		// Convert the angles from degrees to radians.
		StartAngle = Math.toRadians(StartAngle);
		SweepAngle = Math.toRadians(SweepAngle);
		
		double Angle = StartAngle;
		double AngleIncrement = SweepAngle/(NumPoints - 1);
		for (int i = 0; i < NumPoints; i++) {
			Result[0][i] = CenterX + Width/2*Math.cos(Angle);
			Result[1][i] = CenterY + Height/2*Math.sin(Angle);
			Angle += AngleIncrement;
		}

		return Result;
	}

	// Get the bounds from the arrays.
	public static STBounds GetBounds(double[] Xs, double[] Ys, int NumPoints) {
		STBounds Result = null;
		
		// A negative count means use the whole X array.
		if (NumPoints < 0)
			NumPoints = Xs.length;
			
		if (NumPoints > 0) {
			double MinX = Xs[0];
			double MaxX = Xs[0];
			double MinY = Ys[0];
			double MaxY = Ys[0];
			for (int i = 1; i < NumPoints; i++) {
				if (Xs[i] < MinX)
					MinX = Xs[i];
				if (Xs[i] > MaxX)
					MaxX = Xs[i];
				if (Ys[i] < MinY)
					MinY = Ys[i];
				if (Ys[i] > MaxY)
					MaxY = Ys[i];
			}
			// The height passed in is MinY - MaxY, which is zero or negative, with MaxY as the top
			// edge.
			Result = new STBounds(MinX, MaxY, MaxX - MinX, MinY - MaxY);
		}
		
		return Result;
	}
}
