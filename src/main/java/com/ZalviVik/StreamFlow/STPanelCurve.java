/*
 * A Swing panel that draws an STCurve over a guide grid and lets the user drag its control points.
 * Curve and control coordinates are fractions from 0 to 1, mapped into the area inside a GRAPH_PAD
 * margin with y flipped so 0 is at the bottom. A mouse press finds a handle through SetSelected
 * and stores it in DraggingIndex. Drags turn the cursor into fractions and pass them to
 * SetPosition, which pins end points, keeps x between neighbours, clamps to the unit square,
 * updates the curve and repaints; release ends the drag. SetCurve must be called first, or
 * painting and pressing fail on a null curve and report the error.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STReport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JPanel;

public class STPanelCurve extends JPanel 
{
	/**
	 * Pixel diameter of each drawn handle, and the side of the square hit box SetSelected uses
	 * around each control point.
	 */
	private static final int HANDLE_WIDTH = 8;
	private static final int GRAPH_PAD = 6;
	private static final int NUM_SEGMENTS = 10;
	
	//	Variables 
	private int SelectedIndex = -1;
	/**
	 * Stays -1 when no drag is active; mouseDragged ignores motion while it is -1.
	 */
	private int DraggingIndex = -1;
	/**
	 * Holds [min, max] of the horizontal value range; it is used only to place the zero line.
	 */
	private double[] MinMax = null;

	// Curve
	private STCurve TheCurve;
	
	/**
	 * Constrains the first or last control point in SetPosition. SIDE pins x to its edge (0 for
	 * the first point, 1 for the last). TOP and BOTTOM pin y to 1 or 0, the corners pin both, and
	 * FREE pins nothing.
	 */
	public enum POINT_POSITION
	{
		FREE,
		SIDE,
		TOP,
		BOTTOM,
		TOP_CORNER,
		BOTTOM_CORNER,
	}
	private POINT_POSITION FirstPointPosition = POINT_POSITION.FREE;
	private POINT_POSITION LastPointPosition = POINT_POSITION.FREE;
	
	// Class Functions
	private void SetSelected(int X, int Y)
	{
		// Y arrives already flipped by mousePressed, so both coordinates count from the
		// bottom-left, and removing the pad places them in plot space.
		int Width = getWidth() - (GRAPH_PAD * 2);
		int Height = getHeight() - (GRAPH_PAD * 2);
		
		// This will be for the handle coordinates, so we need to subtract the padding value.
		X = X - GRAPH_PAD;
		Y = Y - GRAPH_PAD;
		
		SelectedIndex = -1;
		double[] ControlXs = TheCurve.GetControlXs();
		double[] ControlYs = TheCurve.GetControlYs();
		
		// The test uses strict bounds, so the cursor must lie less than 4 pixels from the point on
		// each axis. The loop stops at the first hit, so overlapping handles pick the lower index.
		for(int i = 0; i < ControlXs.length && SelectedIndex == -1; ++i)
		{
			double TempX = ControlXs[i] * Width;
			double TempY = ControlYs[i] * Height;
			// Check the proximity of the cursor to this point.
			if ((X < TempX + (HANDLE_WIDTH /2))&&
					(X  > TempX - (HANDLE_WIDTH /2))&&
					(Y < TempY + (HANDLE_WIDTH /2))&&
					(Y > TempY - (HANDLE_WIDTH /2)))
			{
				SelectedIndex = i;
			}
		}

	}

	public void SetPosition(int Index, double NewX, double NewY) throws Exception
	{
		double[] Xs = TheCurve.GetControlXs();
		TheCurve.GetControlYs();
		
		// Pinning replaces the cursor values: with BOTTOM_CORNER, point 0 always lands at (0,0).
		if (Index == 0)
		{
			switch (FirstPointPosition) 
			{
				case SIDE:	NewX = 0;	break;
				case TOP:	NewY = 1;	break;
				case BOTTOM:	NewY = 0;	break;
				case TOP_CORNER:	NewX = 0; NewY = 1;	break;
				case BOTTOM_CORNER:	NewX = 0; NewY = 0;	break;
				case FREE:	break;
			}			
		}
		
		// With a single control point both blocks apply to index 0, and this later last-point rule
		// wins.
		if (Index == Xs.length - 1)
		{
			switch (LastPointPosition) 
			{
				case SIDE:	NewX = 1;	break;
				case TOP:	NewY = 1;	break;
				case BOTTOM:	NewY = 0;	break;
				case TOP_CORNER:	NewX = 1; NewY = 1;	break;
				case BOTTOM_CORNER:	NewX = 1; NewY = 0;	break;
				case FREE:	break;
			}			
		}
		
		// Don't let them drag the X-Axis values beyond their neighbors.
		if (Index > 0)
		{
			// X is held between the neighbours' current x values so control xs stay in order: with
			// neighbours at 0.3 and 0.6, a drag to 0.8 gives 0.6.
			if (NewX < Xs[Index -1]) NewX = Xs[Index -1];
		}

		if (Index + 1 < Xs.length)
		{
			if (NewX > Xs[Index + 1]) NewX = Xs[Index + 1];
		}

		if (NewX < 0) NewX = 0;
		if (NewX > 1) NewX = 1;
		if (NewY < 0) NewY = 0;
		if (NewY > 1) NewY = 1;
		
		TheCurve.SetPoint(Index, NewX, NewY);
		repaint();
	}
	
	public STPanelCurve() 
	{
		addMouseListener(new MouseAdapter() 
		{
			@Override
			public void mousePressed(MouseEvent TheEvent)
			{
				try
				{
					// Y is flipped to match the bottom-up curve coordinates used by SetSelected.
					SetSelected(TheEvent.getX(), getHeight()- TheEvent.getY());
					TheCurve.GetControlXs();
					TheCurve.GetControlYs();
					
					// A miss or a right-button press still updates SelectedIndex but starts no
					// drag and triggers no repaint.
					if (SelectedIndex == -1 || TheEvent.getButton() == MouseEvent.BUTTON3) return;
					
					DraggingIndex = SelectedIndex;
					repaint();
					
				} catch (Exception e)
				{
					STReport.Error(e);
				}
			}

			@Override
			public void mouseReleased(MouseEvent evt)
			{
				// Set the dragging index back to -1 so that a drag event will have no effect of points are moved.
				DraggingIndex = -1;

				repaint();
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() 
		{
			@Override
			public void mouseDragged(MouseEvent evt)
			{
				try
				{
					if (DraggingIndex == -1) return;
					// The cursor is mapped using a HANDLE_WIDTH/2 offset: on a 208-pixel-wide
					// panel, x 104 gives (104-4)/200 = 0.5. Results outside 0 to 1 are clamped by
					// SetPosition.
					int Width = getWidth() - HANDLE_WIDTH;
					int Height = getHeight() - HANDLE_WIDTH;
					double NewX = (double)(evt.getX() - (HANDLE_WIDTH / 2)) / Width;
					double NewY = (double)(getHeight() - evt.getY() - (HANDLE_WIDTH / 2)) / Height;
					SetPosition(DraggingIndex, NewX, NewY);
					
				} catch (Exception e)
				{
					STReport.Error(e);
				}
			}
		});
	}

	// Paint function
	@Override
	public void paint(Graphics TheGraphics)
	{
		super.paint(TheGraphics);
		try
		{
			int Width = getWidth() - (GRAPH_PAD * 2);
			int Height = getHeight() - (GRAPH_PAD * 2);
			int LastX = 0;
			int LastY = 0;

			Graphics2D TheGraphics2 = (Graphics2D)TheGraphics;
			TheGraphics2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			// Background
			TheGraphics.setColor(Color.WHITE);
			TheGraphics.fillRect(0, 0, getWidth(), getHeight());
			TheGraphics.setColor(Color.BLACK);
			TheGraphics.drawRect(0, 0, getWidth(), getHeight());

			// Draw the graph guides
			double NumRows = 10.0;
			double NumColumns = 12.0;

			TheGraphics.setColor(Color.LIGHT_GRAY);
			int PixelY,PixelX = 0;
			double Temp;
			double RowHeight = Height / NumRows;
			// The inclusive bound draws 11 horizontal and 13 vertical lines, which include the
			// plot area's borders.
			for (int Row = 0; Row <= NumRows; ++Row)
			{
				Temp = (Row * RowHeight) + GRAPH_PAD;
				PixelY = STBase.Round(Temp);
				TheGraphics.drawLine(GRAPH_PAD, PixelY, GRAPH_PAD + Width, PixelY);
			}
			
			double ColumnWidth = Width / NumColumns;
			for(int Column =0; Column <= NumColumns; ++ Column)
			{
				PixelX = STBase.Round((Column * ColumnWidth) + GRAPH_PAD);
				TheGraphics.drawLine(PixelX, GRAPH_PAD, PixelX, GRAPH_PAD + Height);
			}
			
			// Check if we have a 0 boundary line to draw.
			if (MinMax != null)
			{
				double Min = MinMax[0];
				double Max = MinMax[1];

				// The zero line is drawn only when the range spans zero, at -Min/Range of the
				// width: Min -2 and Max 6 give 2/8 = 0.25. It is drawn 2 pixels thick, and the old
				// stroke is restored afterwards.
				if (Min < 0 && Max > 0)
				{
					double Range = Max - Min;	// Always positive
					double Position = -Min / Range;
					double PixelPosition = Position * Width;
					PixelX = STBase.Round(PixelPosition + GRAPH_PAD);

					Stroke OldStroke = TheGraphics2.getStroke();
					TheGraphics2.setStroke(new BasicStroke(2));
					TheGraphics.drawLine(PixelX, GRAPH_PAD, PixelX, GRAPH_PAD + Height);
					TheGraphics2.setStroke(OldStroke);
				}
			}

			// Draw all the points along the curve
			TheGraphics.setColor(Color.BLACK);
			
			int NumCurvePoints = TheCurve.GetNumCurvePoints();
			double[] CurveXs = TheCurve.GetCurveXs();
			double[] CurveYs = TheCurve.GetCurveYs();

			// The polyline starts at curve point 0 and joins each later point to the previous one,
			// with y flipped to screen coordinates.
			int MyLastX = (int)Math.round(CurveXs[0] * Width) + GRAPH_PAD;
			int MyLastY = getHeight() - (int)Math.round(CurveYs[0] * Height) - GRAPH_PAD;
			for(int i = 1; i < NumCurvePoints; ++i)
			{
				int X = (int)Math.round(CurveXs[i] * Width) + GRAPH_PAD;
				int Y = getHeight() - (int)Math.round((CurveYs[i]) * Height) - GRAPH_PAD;
				TheGraphics2.drawLine(X, Y, MyLastX, MyLastY);
				MyLastX = X;
				MyLastY = Y;
			}
			
			int NumControlPoints = TheCurve.GetNumControlPoints();
			double[] ControlXs = TheCurve.GetControlXs();
			double[] ControlYs = TheCurve.GetControlYs();

			// Draw the control point handles.
			for(int i = 0; i < NumControlPoints; ++i)
			{
				PixelX = (int)Math.round(ControlXs[i] * Width) + GRAPH_PAD;
				PixelY = getHeight() - (int)Math.round((ControlYs[i]) * Height) - GRAPH_PAD;
			
				// Only the selected handle is filled, and every handle is outlined. SelectedIndex
				// persists after release, so the last picked handle stays filled.
				if (i == SelectedIndex)
				{
					TheGraphics.fillOval(PixelX - (HANDLE_WIDTH/2), 
										 PixelY - (HANDLE_WIDTH/2), 
										 HANDLE_WIDTH, HANDLE_WIDTH);
				}
				TheGraphics.drawOval((PixelX - (HANDLE_WIDTH/2)), 
									 (PixelY - (HANDLE_WIDTH/2)), 
									 HANDLE_WIDTH, HANDLE_WIDTH);
				LastX = PixelX;
				LastY = PixelY;
			}
		}
		catch (Exception e)
		{
			e.getMessage();
			STReport.Error(e);
		}
	}

	/**
	 * The array is stored by reference and needs at least two entries; null hides the zero line.
	 */
	public void SetMinMax(double[] New)
	{
		MinMax = New;
	}
	
	public void SetCurve(STCurve New)
	{
		TheCurve = New;
	}
	
	/**
	 * The new constraint applies from the next SetPosition call; points already placed are not
	 * moved.
	 */
	public void SetFirstPointPosition(POINT_POSITION New)
	{
		FirstPointPosition = New;
	}
	
	public void SetLastPointPosition(POINT_POSITION New)
	{
		LastPointPosition = New;
	}
}
