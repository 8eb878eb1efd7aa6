/*
 * Builds point lists for marker shapes, stars, arrows and ellipse arcs, and draws marker outlines
 * in Swing lists. Each geometry method returns a double[2][] with X in row 0 and Y in row 1, which
 * GetBounds can reduce to a box. GetMarkPolygon maps each MARK_TYPE to GetRegularPolygon or
 * GetStar, and the cell renderer's paint turns those points into a Shape through STShapeUtil. The
 * renderer paints from state stored by its latest getListCellRendererComponent call, so that call
 * must come before paint.
 */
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

public class STPolyUtil 
	{	
    
	/*************************************************************************************/
	/*************************************************************************************/

	public static enum MARK_TYPE
		{
		SQUARE("Square"),
		CIRCLE("Circle"),
		TRIANGLE("Triangle"),
		DIAMOND("Diamond"),
		HEXAGON("Hexagon"),
		OCTAGON("Octagon"),
		FOUR_POINT_STAR("Four Point Star"),
		FIVE_POINT_STAR("Five Point Star"),
		SIX_POINT_STAR("Six Point Star"),
		SEVEN_POINT_STAR("Seven Point Star"),
		TRIANGLE_DOWN("Triangle Pointing Down"),
		TRIANGLE_LEFT("Triangle Pointing Left"),
		TRIANGLE_RIGHT("Triangle Pointing Right");
		
		private String Name;
		
		@Override
		public String toString()
			{
			return Name;
			}
			
		private MARK_TYPE(String NewName)
			{
			Name = NewName;
			}		

		}
	
	/*************************************************************************************/

	static class STPolyListCellRenderer extends JLabel implements ListCellRenderer
		{
		private MARK_TYPE MarkType;
		private boolean IsSelected = false;

		public STPolyListCellRenderer()
			{
            setOpaque(true);
			}

		/**
		 * The superclass paint is never called, so the label's text and background are not drawn;
		 * only the selection border and the black mark outline are.
		 */
		@Override		
		public void paint(Graphics TheGraphics) 
			{	
            TheGraphics.setColor(Color.BLACK);

            // Two nested one-pixel rectangles form a two-pixel selection border; the -1 and -3
            // keep the right and bottom edges inside the component.
            if (IsSelected)
                {
                TheGraphics.drawRect( 0, 0, getWidth()-1, getHeight()-1);
                TheGraphics.drawRect( 1, 1, getWidth()-3, getHeight()-3);
                }

			Graphics2D TheGraphics2D = (Graphics2D) TheGraphics;
			TheGraphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			BasicStroke TheStroke = new BasicStroke((float)1);
			TheGraphics2D.setStroke(TheStroke);

			// Nothing to draw until a mark type has been rendered
			if (MarkType == null)
				{
				return;
				}

			double[][] TheCoordinates = GetMarkPolygon(MarkType, STContent.TREE_ICON_HEIGHT, STContent.TREE_ICON_HEIGHT, STContent.TREE_ICON_HEIGHT);
			Shape TheShape = STShapeUtil.GetShape(TheCoordinates[0], TheCoordinates[1],  TheCoordinates[0].length, true, 0);
			TheGraphics2D.draw(TheShape);
			}  

	    @Override
		public Component getListCellRendererComponent(
	         JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
			IsSelected = isSelected;

			if (isSelected) 
				{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
				} 
			else 
				{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
				}
			
			try
				{
				// Any other value keeps MarkType from the previous cell, so paint draws that
				// earlier mark; a null value also keeps the previous text.
				if (value instanceof MARK_TYPE)
					{
					MarkType = (MARK_TYPE)value;
	
					setIcon(null);
					setText(MarkType.toString());
					}
				else
					{
					setIcon(null);
					if (value != null)
						{
						setText(value.toString());
						}
					}
					
				setFont(list.getFont());
				}
			catch (Exception e)
				{	
				STReport.Error(e);
				}
			
			return this;
			}	
		}

	/****************************************************************************************/
	
	public static ListCellRenderer GetListCellRenderer(JComboBox TheBox) throws Exception  	
		{	
		STPolyListCellRenderer TheRenderer = new STPolyListCellRenderer();
		
		Rectangle TheBounds = TheBox.getBounds();
		
		// Cells are 40 pixels high and 20 pixels narrower than the box's bounds at this moment: a
		// box 200 wide gives 180 by 40, and a box not yet laid out gives a width of -20.
		TheRenderer.setPreferredSize(new Dimension(TheBounds.width - 20, 40));

		return TheRenderer;	
		}
	
	/*************************************************************************************/
		
	public static double[][] GetRegularPolygon(int NumPoints, double Size, double CenterX, double CenterY, double StartAngle)
		{
		double[][] Result = null;
		
		if (NumPoints > 0)
			{
			double HalfSize = Size / 2.0;
			double Angle = 0.0;	
			Result = new double[2][NumPoints];
			
			double SweepAngle = Math.PI * 2.0 / NumPoints;
			
			// Subtracting 180 degrees makes a StartAngle of 0 put the first vertex at smaller Y,
			// above the centre when Y grows downward, since sin(-π) is 0 and cos(-π) is -1.
			StartAngle -= 180.0;	
			StartAngle = (StartAngle * Math.PI * 2.0 / 360.0);
			
			// Dividing by the cosine of half the step makes Size/2 the distance from the centre to
			// each edge's middle: for 4 points, Size 10 and StartAngle 45, Radius is 5 / cos(45°)
			// ≈ 7.07 and the first vertex, at -135 degrees, lands at offset (-5, -5), giving a
			// square 10 on each side.
			double Radius = HalfSize / Math.cos(SweepAngle / 2.0);
			Angle = StartAngle;
			
			for (int i = 0; i < NumPoints; i++)
				{
				// Sine feeds X and cosine feeds Y, so angles run from the +Y axis toward +X;
				// GetEllipsePoints uses the opposite pairing.
				double DX = Radius * Math.sin(Angle);
				double DY = Radius * Math.cos(Angle);
				
				Result[0][i] = CenterX + DX;
				Result[1][i] = CenterY + DY;

				Angle += SweepAngle;
				}
			}
			
		return Result;	
		}
				
	/*************************************************************************************/

	public static double[][] GetStar(int NumPoints, double Size, double CenterX, double CenterY, double StartAngle)
		{
		double[][] Result = null;
		
		if (NumPoints > 0)
			{
			double HalfSize = Size / 2.0;
			double Angle = 0.0;	
			Result = new double[2][NumPoints * 2];
			
			// The step is π / NumPoints, half the tip spacing, because each notch sits midway
			// between two tips; slots alternate tip, notch, starting with a tip.
			double SweepAngle = Math.PI * 2.0 / NumPoints / 2.0;
			
			StartAngle -= 180.0;
			StartAngle = (StartAngle * Math.PI * 2.0 / 360.0);
			
			// The cosine here takes half of the already halved step: for 5 points and Size 10,
			// Radius is 5 / cos(18°) ≈ 5.26 and InnerRadius about 2.10.
			double Radius = HalfSize / Math.cos(SweepAngle / 2.0);
			double InnerRadius = Radius / 2.5;
			Angle = StartAngle;
			
			for (int i = 0; i < NumPoints; i++)
				{
				double DX = Radius * Math.sin(Angle);
				double DY = Radius * Math.cos(Angle);
				
				double X = CenterX + DX;
				double Y = CenterY + DY;
				
				Result[0][i * 2] = CenterX + DX;
				Result[1][i * 2] = CenterY + DY;

				Angle += SweepAngle;
				
				
				DX = InnerRadius * Math.sin(Angle);
				DY = InnerRadius * Math.cos(Angle);
				
				X = CenterX + DX;
				Y = CenterY + DY;

				Result[0][i * 2 + 1] = CenterX + DX;
				Result[1][i * 2 + 1] = CenterY + DY;

				Angle += SweepAngle;
				}
			}
			
		return Result;			
		}	

	/*************************************************************************************/

	public static double[][] GetMarkPolygon(MARK_TYPE MarkType, double RefMarkSize, double RefX, double RefY)
		{
		// A null MarkType makes the switch throw NullPointerException; every constant has a case,
		// so any other type gets points.
		double[][] Points = null;
		
		switch (MarkType)
			{
			// The circle is a 20-sided polygon; a start angle of 45 turns the 4-gon from a diamond
			// into an axis-aligned square, and 22.5, half the octagon's step, gives the octagon a
			// flat top.
			case CIRCLE:			Points = GetRegularPolygon(20,	RefMarkSize, RefX, RefY, 0.0);		break;
			case SQUARE:			Points = GetRegularPolygon(4,	RefMarkSize, RefX, RefY, 45.0);		break;
			case TRIANGLE:			Points = GetRegularPolygon(3,	RefMarkSize, RefX, RefY, 0.0);		break;
			case DIAMOND:			Points = GetRegularPolygon(4,	RefMarkSize, RefX, RefY, 0.0);		break;
			case HEXAGON:			Points = GetRegularPolygon(6,	RefMarkSize, RefX, RefY, 0.0);		break;
			case OCTAGON:			Points = GetRegularPolygon(8,	RefMarkSize, RefX, RefY, 22.5);	break;
			case FOUR_POINT_STAR:	Points = GetStar(4,				RefMarkSize, RefX, RefY, 0.0);		break;
			case FIVE_POINT_STAR:	Points = GetStar(5,				RefMarkSize, RefX, RefY, 0.0);		break;
			case SIX_POINT_STAR:	Points = GetStar(6,				RefMarkSize, RefX, RefY, 0.0);		break;
			case SEVEN_POINT_STAR:	Points = GetStar(7,				RefMarkSize, RefX, RefY, 0.0);		break;
			// After the 180-degree shift, 180 puts the first vertex at larger Y, while 90 and 270
			// put it left and right of the centre, where the sine is -1 and 1.
			case TRIANGLE_DOWN:		Points = GetRegularPolygon(3,	RefMarkSize, RefX, RefY, 180.0);	break;

			case TRIANGLE_LEFT:		Points = GetRegularPolygon(3,	RefMarkSize, RefX, RefY, 90.0);		break;
			case TRIANGLE_RIGHT:	Points = GetRegularPolygon(3,	RefMarkSize, RefX, RefY, 270.0);	break;
			}
				
		return Points;	
		}

	/*************************************************************************************/

	/**
	 * Returns the seven outline points of an arrow from (X1, Y1) to (X2, Y2), with the tip at (X2, Y2).
	 * The head and shaft sizes are given as proportions of the line length.
	 */
	public static double[][] GetArrow(double X1, double Y1, double X2, double Y2, double ProportionHeadOuterLength, double ProportionHeadOuterWidth,  double ProportionHeadInnerLength, double ProportionHeadInnerWidth) 
		{
		double[] Xs = new double[7];
		double[] Ys = new double[7];
		double[][] Result = new double[2][];

		double LineAngle = STGeometryUtil.FindLineAngle(X1, Y1, X2, Y2);
		LineAngle = (LineAngle / 180.0) * Math.PI;

		double LineLength = STGeometryUtil.FindSegmentLength(X1, Y1, X2, Y2);

		double HeadOuterLength = (LineLength * ProportionHeadOuterLength);
		double HeadOuterWidth = (LineLength * ProportionHeadOuterWidth);
		double HeadInnerLength = (LineLength * ProportionHeadInnerLength);
		double HeadInnerWidth = (LineLength * ProportionHeadInnerWidth);

		// Deltas from LineAngle run along the line and those from LineAngle + 90 degrees run
		// across it; a zero-length line makes them all 0, so every point falls on an endpoint.
		double LineEndDeltaX = Math.sin(LineAngle + (Math.PI / 2.0)) * HeadInnerWidth;
		double LineEndDeltaY = Math.cos(LineAngle + (Math.PI / 2.0)) * HeadInnerWidth;

		double HeadOuterLengthDeltaX = Math.sin(LineAngle) * HeadOuterLength;
		double HeadOuterLengthDeltaY = Math.cos(LineAngle) * HeadOuterLength;

		double HeadOuterWidthDeltaX = Math.sin(LineAngle + (Math.PI / 2.0)) * HeadOuterWidth;
		double HeadOuterWidthDeltaY = Math.cos(LineAngle + (Math.PI / 2.0)) * HeadOuterWidth;

		double HeadInnerLengthDeltaX = Math.sin(LineAngle) * HeadInnerLength;
		double HeadInnerLengthDeltaY = Math.cos(LineAngle) * HeadInnerLength;

		// Points run tip, outer barb, shaft join, the two tail corners at (X1, Y1), shaft join,
		// outer barb, tracing the outline in order. With LineLength 100 and proportions 0.2, 0.1,
		// 0.15 and 0.02, the barbs sit 20 back and 10 to each side, the shaft joins 15 back, and
		// the shaft is 4 wide.
		Xs[0] = X2;
		Ys[0] = Y2;

		Xs[1] = X2 - HeadOuterWidthDeltaX - HeadOuterLengthDeltaX;
		Ys[1] = Y2 - HeadOuterWidthDeltaY - HeadOuterLengthDeltaY;
		
		Xs[2] = X2 - LineEndDeltaX - HeadInnerLengthDeltaX;
		Ys[2] = Y2 - LineEndDeltaY - HeadInnerLengthDeltaY;

		Xs[3] = X1 - LineEndDeltaX;
		Ys[3] = Y1 - LineEndDeltaY;

		Xs[4] = X1 + LineEndDeltaX;
		Ys[4] = Y1 + LineEndDeltaY;

		Xs[5] = X2 + LineEndDeltaX - HeadInnerLengthDeltaX;
		Ys[5] = Y2 + LineEndDeltaY - HeadInnerLengthDeltaY;

		Xs[6] = X2 + HeadOuterWidthDeltaX - HeadOuterLengthDeltaX;
		Ys[6] = Y2 + HeadOuterWidthDeltaY - HeadOuterLengthDeltaY;

		Result[0] = Xs;
		Result[1] = Ys;

		return Result;
		}
	
	// Start and sweep angle are in degrees
	public static double[][] GetEllipsePoints(STBounds TheBounds, int NumPoints, double StartAngle, double SweepAngle) 
		{	
		// Declare and allocate Result
		double[][] Result = new double[2][];
		Result[0] = new double[NumPoints];
		Result[1] = new double[NumPoints];

		double CenterX = TheBounds.GetCenterX();
		double CenterY = TheBounds.GetCenterY();
		double Width = TheBounds.GetWidth();
		double Height = TheBounds.GetHeight();

		// Convert the angles from degrees to radians
		StartAngle = Math.toRadians(StartAngle);
		SweepAngle = Math.toRadians(SweepAngle);

		// Iterate through the points and fill in the array
		double Angle = StartAngle;
		// Both ends of the sweep are included: 5 points over 360 degrees step by 90, so the fifth
		// point repeats the first. With one point the step is infinite or NaN, but it is added
		// only after the start point is computed; a negative count has already thrown
		// NegativeArraySizeException.
		double AngleIncrement = SweepAngle / (NumPoints - 1);

		for (int i = 0; i < NumPoints; i++) 
			{
			Result[0][i] = CenterX + (Width / 2) * Math.cos(Angle);
			Result[1][i] = CenterY + (Height / 2) * Math.sin(Angle);
			Angle += AngleIncrement;
			}

		// Return Result
		return Result;
		}

	/************************************************************************************/

	public static STBounds GetBounds(double[] Xs, double[] Ys, int NumPoints) 
		{
		STBounds Result = null;

		// A negative NumPoints means every entry of Xs; zero points returns null.
		if (NumPoints < 0) 
			NumPoints = Xs.length;

		if (NumPoints > 0) 
			{
			double MinX = Xs[0];
			double MaxX = Xs[0];
			double MinY = Ys[0];
			double MaxY = Ys[0];

			for (int i = 1; i < NumPoints; i++) 
				{
				if (Xs[i] < MinX) MinX = Xs[i];
				if (Xs[i] > MaxX) MaxX = Xs[i];
				if (Ys[i] < MinY) MinY = Ys[i];
				if (Ys[i] > MaxY) MaxY = Ys[i];
				}

			// The fourth argument is MinY - MaxY, so it is zero or negative: X from 1 to 5 and Y
			// from 2 to 8 give (1, 8, 4, -6).
			Result = new STBounds(MinX, MaxY, MaxX - MinX, MinY - MaxY);
			}

		return Result;
		}
		
	/*************************************************************************************/
		
	}
