/*
 * Draws a wireframe surface through a grid of 3D control points and lets the user drag those
 * points by their handles. Paint passes 3D views to PaintObject, which sets materials and calls
 * PaintSlopeSurface. That method joins neighbouring rows with cubic curves built by GetSlope1,
 * GetSlope2 and GetPoints, then joins matching samples of those curves across the columns.
 * Paint3DHandles numbers one handle per control point, SetSelectedPartFromID turns a picked number
 * into a row, column and part, and MouseDragged then moves that Positions entry.
 */
package com.ZalviVik.JOGL;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STMatrixUtil;

import java.awt.Color;

import javax.media.opengl.GL2;

/**
 * Positions is indexed [row][column][x, y, z]. All rows must have the same length, because row Row
 * + 1 is read with row Row's columns and picks are decoded with Positions[0].length.
 */
public class STSlopeSurface extends STOrigin3D
{
	////////////////////////////////////////////////////////////////////////////
	// Data Members
	////////////////////////////////////////////////////////////////////////////

	private double[][][]  Positions = null;							
	/**
	 * -1 means no control point is picked, and MouseDragged does nothing until
	 * SetSelectedPartFromID sets these.
	 */
	private int SelectedRowIndex = -1;
	private int SelectedColumnIndex = -1;
	private STOrigin3D.PART SelectedPart = null;
	
	////////////////////////////////////////////////////////////////////////////
	// Private Methods
	////////////////////////////////////////////////////////////////////////////

	// evaluates the cubic Hermite curve between Point00 and Point10 with the given slopes
	private double[][] GetPoints(double[] Point00, double[] S00_Row, double[] Point10, double[] S10X, int NumSegments)
	{
	    // Returns NumSegments + 1 samples at t = 0, 1/NumSegments, ..., 1. The first sample equals
	    // Point00 and the last equals Point10, up to rounding in the summed t.
	    double[][] Result = new double[NumSegments + 1][3];
	    double[][] Result2 = new double[NumSegments + 1][3]; 	    
	    double Inc = 1.0/(double)NumSegments;
	    // These are cubic Hermite coefficients, with S00_Row as the tangent at t = 0 and S10X as
	    // the tangent at t = 1. In y, Point00 10, Point10 0 and both slopes -5 give A = 10, B =
	    // -15, C = -5, so t = 0.5 yields 1.25 - 3.75 - 2.5 + 10 = 5.
	    double AX = 2.0 * (Point00[0] - Point10[0]) + S00_Row[0] + S10X[0];
	    double BX = 3.0 * (Point10[0] - Point00[0]) - 2.0 * S00_Row[0] - S10X[0];
	    double AY = 2.0 * (Point00[1] - Point10[1]) + S00_Row[1] + S10X[1];
	    double BY = 3.0 * (Point10[1] - Point00[1]) - 2.0 * S00_Row[1] - S10X[1];
	    double AZ = 2.0 * (Point00[2] - Point10[2]) + S00_Row[2] + S10X[2];
	    double BZ = 3.0 * (Point10[2] - Point00[2]) - 2.0 * S00_Row[2] - S10X[2];
	    double CX = S00_Row[0];
	    double CY = S00_Row[1];
	    double CZ = S00_Row[2];
	    double P0X = Point00[0];
	    double P0Y = Point00[1];
	    double P0Z = Point00[2];
	    int Segment = 0;
	    double t = 0f;
	    for(int i = 0; i <= NumSegments; i++)
	    {
	    	double X = (AX * t * t * t) + (BX * t * t) + (CX * t) + P0X;
	    	double Y = (AY * t * t * t) + (BY * t * t) + (CY * t) + P0Y;
	    	double Z = (AZ * t * t * t) + (BZ * t * t) + (CZ * t) + P0Z;
	    	Result[Segment][0] = X;
	    	Result[Segment][1] = Y;
	    	Result[Segment][2] = Z;
	    	Segment++;
	    	t+=Inc;
	    }
	    
	    return( Result );
	}

	/**
	 * Start tangent for GetPoints: (Point10 - (NextPoint + Point00) / 2) / 2 when NextPoint is
	 * given, otherwise (Point10 - PreviousPoint) / 2, so one of the two must be given. In the
	 * initial grid, Row 0 of column 0 gets (0, 0, 0), since the midpoint of (-10, -10, 0) and
	 * (-10, 10, 0) is Point10 itself.
	 */
	private double[] GetSlope1(double[] PreviousPoint, double[] Point00, double[] Point10, double[] NextPoint)
	{
		double[] S00_Row = null;
    	if(NextPoint != null)
    	{
    		double[] MidPoint = STMatrixUtil.Add(NextPoint, Point00);
    		MidPoint = STMatrixUtil.Divide(MidPoint, 2.0);
    		S00_Row = STMatrixUtil.Subtract(Point10, MidPoint);
    	}
    	else
    	{
    		S00_Row = STMatrixUtil.Subtract(Point10, PreviousPoint);    		
    	}
    	S00_Row = STMatrixUtil.Divide(S00_Row, 2.0);
    	return(S00_Row);
	}

	/**
	 * End tangent: ((PreviousPoint + Point10) / 2 - Point00) / 2 when PreviousPoint is given,
	 * otherwise (NextPoint - Point00) / 2. Row 0 of column 0 has no previous point, so it gets
	 * ((-10, -10, 0) - (-10, 10, 0)) / 2 = (0, -10, 0).
	 */
	private double[] GetSlope2(double[] PreviousPoint, double[] Point00, double[] Point10, double[] NextPoint)
	{
    	double[] S10X = new double[3];
    	if(PreviousPoint != null)
    	{
    		double[] MidPoint = STMatrixUtil.Add(PreviousPoint, Point10);
    		MidPoint = STMatrixUtil.Divide(MidPoint, 2.0);
    		S10X = STMatrixUtil.Subtract(MidPoint, Point00);
    	}
    	else
    	{
    		S10X = STMatrixUtil.Subtract(NextPoint, Point00);
    	}
    	S10X = STMatrixUtil.Divide(S10X, 2.0);
    	return(S10X);
	}
	
	private void PaintSlopeSurface(GL2 TheGL)
	{
		// 20 segments give 21 samples per curve, so each band draws 21 curves across each pair of
		// columns.
		int NumSegments = 20;
		// first get the colors
		STView3D.Get3DColor(Color.BLUE, STView3D.BLACK);
	    
		// Each pass fills the band between Row and Row + 1. It takes Row - 1 and Row + 2 as
		// neighbours only where they exist, so with three rows the first band uses the row after
		// and the second band uses the row before.
		for(int Row = 0; Row < Positions.length - 1; Row++)
	    {
			// The sampled curves are kept so the second loop can join sample j of neighbouring
			// columns with the same slope rules.
			double[][][] ColumnPoints = new double[Positions[Row].length][][];
	    	for(int Column = 0; Column < Positions[Row].length; Column++)
	    	{
	    		double[] Point00 = Positions[Row][Column];
	    		double[] Point10 = Positions[Row + 1][Column];
	    		double[] NextPoint = null;			//this is the next in the series
	    		double[] PreviousPoint = null;		//this is the previous in the series
	    		if(Row + 2 < Positions.length)
	    		{
	    			NextPoint = Positions[Row + 2][Column];
	    		}
	    		if(Row > 0)
	    		{
	    			PreviousPoint = Positions[Row - 1][Column];
	    		}
				double[] S00_Row = GetSlope1(PreviousPoint, Point00, Point10, NextPoint);
		    	double[] S10X = GetSlope2(PreviousPoint, Point00, Point10, NextPoint);
		    	// this gets points of two ROWs
		    	double[][] Points = GetPoints(Point00, S00_Row, Point10, S10X, NumSegments);
		    	ColumnPoints[Column] = Points;
		    	double[] LastPoint = Points[0];
		    	double[] CurrentPoint = null;
		    	for(int i = 0; i < Points.length - 1; i++)
		    	{
		    		CurrentPoint = Points[i+1];
						TheGL.glBegin(GL2.GL_LINES);
						TheGL.glVertex3d(CurrentPoint[0], CurrentPoint[1], CurrentPoint[2]);
						TheGL.glVertex3d(LastPoint[0], LastPoint[1], LastPoint[2]);
					TheGL.glEnd();			
		    		LastPoint = CurrentPoint;
		    	}
	    	}
			// now do the columns
		    //now fill in Columns
	    	for(int Column = 0; Column < ColumnPoints.length - 1; Column++)
	    	{
	    		double[][] FirstColumn = ColumnPoints[Column];
	    		double[][] SecondColumn = ColumnPoints[Column + 1];
	    		double[][] PreviousColumn = null;
	    		double[][] NextColumn = null;
	    		if(Column > 0)
	    		{
	    			PreviousColumn = ColumnPoints[Column - 1];
	    		}
	    		if(Column + 2 < ColumnPoints.length)
	    		{
	    			NextColumn = ColumnPoints[Column + 2];
	    		}
	    		for(int j = 0; j < FirstColumn.length; j++)
	    		{
	    			double[] FirstPoint = FirstColumn[j]; 
	    			double[] SecondPoint = SecondColumn[j]; 
	    			double[] PreviousPoint = null;
	    			double[] NextPoint = null;
		    		if(PreviousColumn != null)
		    		{
		    			PreviousPoint = PreviousColumn[j]; 
		    		}
		    		if(NextColumn != null)
		    		{
		    			NextPoint = NextColumn[j]; 
		    		}
					double[] S00_Row = GetSlope1(PreviousPoint, FirstPoint, SecondPoint, NextPoint);
			    	double[] S10X = GetSlope2(PreviousPoint, FirstPoint, SecondPoint, NextPoint);
			    	// this gets points between two columns
			    	
			    	double[][] Points = GetPoints(FirstPoint, S00_Row, SecondPoint, S10X, NumSegments);
			    	for(int k = 0; k < Points.length - 1; k++)
			    	{
			    		double[] FirstPoint2 = Points[k];
			    		double[] SecondPoint2 = Points[k+1];
							TheGL.glBegin(GL2.GL_LINES);
								TheGL.glVertex3d(FirstPoint2[0], FirstPoint2[1], FirstPoint2[2]);
								TheGL.glVertex3d(SecondPoint2[0], SecondPoint2[1], SecondPoint2[2]);
							TheGL.glEnd();			
			    	}	    			
	    		}
	    	}
	    }
	
	}
	
	private void PaintObject(STView3D TheView3D) throws Exception 
	{
		GL2 TheGL = TheView3D.GetGL();
		float Size = (float)TheView3D.GetSizeFactor();
		// Ambient-and-diffuse is set to white before the lines are drawn, and emission is set to
		// black after them, so later drawing sees black emission.
		TheGL.glPushMatrix();
			// first get the selected color and paint top
			float[] Temp = STView3D.Get3DColor(Color.WHITE, STView3D.WHITE);
			TheGL.glMaterialfv(GL2.GL_FRONT, 
								GL2.GL_AMBIENT_AND_DIFFUSE, 
								Temp,
								0);
			PaintSlopeSurface(TheGL);
			// now reset the emission color
			Temp = STView3D.Get3DColor(Color.BLACK, STView3D.BLACK);
			TheGL.glMaterialfv(GL2.GL_FRONT, 
							  GL2.GL_EMISSION, 
							  Temp,
							  0);
		TheGL.glPopMatrix();
		
	}
	
	////////////////////////////////////////////////////////////////////////////
	// Public Methods
	////////////////////////////////////////////////////////////////////////////

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		TheDialog.AddTabPanel("Content", new STContent.STContentPanel(), false);
	}

	@Override
	public void SetSelected(boolean New) throws Exception
	{
		// Clears the part on every selection change; the row and column indices stay as they were.
		SelectedPart =  STOrigin3D.PART.NONE;
		// now call base
		super.SetSelected(New);
	}
	
	@Override
	public void SetExtent(STBounds New) throws Exception 
	{
		// The given bounds are overwritten in place with a unit width, height and depth before the
		// base class gets them.
		New.SetWidth(1.0);
		New.SetHeight(1.0);
		New.SetDepth(1.0);
		
		super.SetExtent(New);
	}

	@Override
	public void Paint(STView TheView) throws Exception 
	{
		if(TheView instanceof STView3D)
		{
			if(GetSelected())
			{
				// first paint the handles
				Paint3DHandles((STView3D)TheView, -1);
				// now paint the object
				PaintObject((STView3D)TheView);
			}
			else
			{
				// paint the object
				PaintObject((STView3D)TheView);
			}
		}
		else
		{
			super.Paint(TheView);
		}
	}
	
	@Override
	public int Paint3DHandles(STView3D TheView3D, int SelectID) throws Exception 
	{
		// A non-negative SelectID marks a picking pass, so handles are drawn then even when the
		// object is not selected.
		if(GetSelected() || SelectID >= 0)
		{
			boolean[] AllowsRotationFlags = new boolean[]{false, false, false};
			
		    // Handles are visited in row-major order, and each call returns the next ID;
		    // SetSelectedPartFromID decodes IDs by this same order.
		    for(int Row = 0; Row < Positions.length; Row++)
		    {
		    	for(int Column = 0; Column < Positions[Row].length; Column++)
		    	{
		    		SelectID = STOrigin3D.Paint3DHandle(TheView3D, SelectID,
		    				Positions[Row][Column], null, AllowsRotationFlags);
		    	}
		    }
		}
	    return(SelectID);
	}

	@Override
	public boolean MouseDragged(double[] MouseCursorAtZero,	double[] MouseCursorAtOne) 
	{
		boolean Used = false;
		// The grid's own array is passed, not a copy, so whatever the base MouseDragged writes
		// into it moves that control point.
		if(SelectedRowIndex >= 0 && SelectedColumnIndex >= 0)
		{
			Used = MouseDragged(SelectedPart, 
					Positions[SelectedRowIndex][SelectedColumnIndex], 
					null, 			//there is no rotation
					MouseCursorAtZero, MouseCursorAtOne);
		}
		return(Used);
	}
	
	@Override
	public void SetSelectedPartFromID(int SelectID) throws Exception 
	{
		// A first pick only selects this object and unselects all others; parts are decoded only
		// once it is already selected.
		if(!GetSelected())
		{
			STApp.UnselectAll();
			SetSelected(true);
		}
		else
		{
			// IDs start at 1, with three per control point: the remainder picks the part and the
			// quotient picks the row-major point. In the 3x3 grid, SelectID 14 gives remainder 1
			// and point 4, which is row 1, column 1 (the centre), and the part PART.values()[2].
			int SelectedPartIndex = (SelectID - 1) % 3;
    		int SelectedControlPoint = ((SelectID - 1) / 3);
    		if(SelectID > 0)
    		{
    			SelectedRowIndex = SelectedControlPoint / Positions[0].length;
				SelectedColumnIndex = SelectedControlPoint  - (SelectedRowIndex * Positions[0].length);
    			
				if(SelectedRowIndex < 0 || SelectedColumnIndex < 0)
				{
					SelectedRowIndex = 0;
					SelectedColumnIndex = 0;
				}
				SelectedPart = STOrigin3D.PART.values()[SelectedPartIndex + 1];
    		}			
		}
	}
	
	////////////////////////////////////////////////////////////////////////////
	// C'Tors / D'Tor(s)
	////////////////////////////////////////////////////////////////////////////
	    
    public STSlopeSurface() throws Exception 
    {
    	
    	// Builds a 3 by 3 grid in the z = 0 plane with points 10 apart: rows run from y = 10 down
    	// to y = -10, and columns run from x = -10 to x = 10.
    	double Distance = 10.0;
    	Positions = new double[3][3][3];
  
    	Positions[0][0] = new double[]{-Distance, Distance, 0};
    	Positions[1][0] = new double[]{-Distance, 0, 0};
    	Positions[2][0] = new double[]{-Distance, -Distance, 0};

    	Positions[0][1] = new double[]{0, Distance, 0};
    	Positions[1][1] = new double[]{0, 0, 0};
    	Positions[2][1] = new double[]{0, -Distance, 0};
    	
    	Positions[0][2] = new double[]{Distance, Distance, 0};
    	Positions[1][2] = new double[]{Distance, 0, 0};
    	Positions[2][2] = new double[]{Distance, -Distance, 0};
    }
}
