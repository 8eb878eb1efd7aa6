/*
 * Renders a deformable surface defined by a grid of corner points, Corners[row][column][x,y,z],
 * and lets the user drag those corners as 3D handles. Paint reaches PaintObject, which walks every
 * cell and calls PaintCell. PaintCell asks GetQuadGridForCell for a NumQuadsPerCell by
 * NumQuadsPerCell grid of points built from curves whose end slopes are half the difference of
 * neighbouring corners, then draws fill, grid lines and texture from that grid. The Sides, Top and
 * Bottom flags decide which neighbours wrap around the sides or reach across the top and bottom
 * rows. Handle picking runs in order: Paint3DHandles records select IDs, SetSelectedPartFromID
 * maps a picked ID to a row, column and part, MouseDragged moves that corner and MouseReleased
 * ends the drag.
 */
package com.ZalviVik.JOGL;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STBezierUtil;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.awt.AWTTextureData;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.media.opengl.GL2;

/**
 * Represents a single surface that can contain an image and/or fill, etc.
 */
public class STBPOS extends STOrigin3D
    {
	/**
	 * Number of points sampled along each side of a cell, so a cell is drawn as (NumQuadsPerCell -
	 * 1) by (NumQuadsPerCell - 1) quads; the default 20 gives 19 by 19. It is read on every paint,
	 * so a change shows on the next repaint.
	 */
	private int NumQuadsPerCell = 20;
    /**
     * When true, every entry of Corners[0] refers to one shared array, set up by SetTopClosed and
     * kept by MouseDragged, so moving any top corner moves them all.
     */
    private boolean TopClosed = false;
    /**
     * When true, slopes at the top row are taken across the top: the row-above neighbour of row 0
     * becomes row 1 at the opposite column.
     */
    private boolean TopContinuous = false;
    /**
     * Same sharing rule as TopClosed, applied to the last row of Corners.
     */
    private boolean BottomClosed = false;
	/**
	 * When true, the last cell row gets a downward slope taken across the bottom, from the
	 * second-to-last corner row at the opposite column.
	 */
	private boolean BottomContinuous = false;
	/**
	 * When true, an extra cell joins the last corner column back to column 0, so PaintObject
	 * paints one more column of cells and the texture is split over one more cell.
	 */
	private boolean SidesConnect = false;
	/**
	 * When true, horizontal slopes wrap: column 0's left neighbour is the last column, and the
	 * cells at the right edge look ahead to columns 0 and 1.
	 */
	private boolean SidesContinuous = false;
	
	/**
	 * Null until SetCorners is called; PaintObject and the handle methods do nothing while it is
	 * null. Every row is expected to have as many columns as row 0, since widths are read from
	 * Corners[0].
	 */
	private double Corners[][][] = null; // Row, Column, x,y,z
    /**
     * First select ID of each corner's handle, or -1 for a null corner; rebuilt on every
     * Paint3DHandles call and read by SetSelectedPartFromID.
     */
    private int CornersSelectIDs [][] = null;
    
    /**
     * Row of the corner being dragged, -1 when no corner is held; set by SetSelectedPartFromID and
     * cleared by MouseReleased.
     */
    private int SelectedRow = -1;
    private int SelectedColumn = -1;
    /**
     * Which handle part of the selected corner was picked; reset to PART.NONE whenever the
     * selection changes.
     */
    private STOrigin3D.PART SelectedPart = null;
    
	/**
	 * Null means no fill; SetFill sets it and SetRealistic clears it.
	 */
	private Color FillColor = null;
	private boolean DrawMeridians = true;
	private boolean DrawParallels = true;
	private boolean DrawTexture = false;
	
	/**
	 * Loaded on the first paint that has corners and kept, with TheTexture, for all later paints.
	 */
	private STRaster TheRaster = null;
	private Texture TheTexture = null;
    
    /**
     * Used to manage settings for an STBPOS.
     */
    public class SettingsPanel extends STControlPanel
        {
        /**
         * The controls are created in SetSettingsToUI, so GetSettingsFromUI must run after it.
         */
        private STTextFieldControl NumStepsControl = null;
        private STCheckBoxControl TopClosedControl = null;
        private STCheckBoxControl TopContinuousControl = null;
        private STCheckBoxControl BottomClosedControl = null;
        private STCheckBoxControl BottomContinuousControl = null;
		private STCheckBoxControl SidesConnectControl = null;
		private STCheckBoxControl SidesContinuousControl = null;
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void SetSettingsToUI() throws Exception
            {
            // Each control is created holding the current field value and kept so
            // GetSettingsFromUI can read it back.
            NumStepsControl = AddTextFieldControl("Line Segements Per Cell", NumQuadsPerCell);
			
			SidesConnectControl = AddCheckBoxControl("Sides Connect", SidesConnect);
			SidesContinuousControl = AddCheckBoxControl("Sides Continuous", SidesContinuous);
	
			TopClosedControl = AddCheckBoxControl("Top Closed", TopClosed);
			TopContinuousControl = AddCheckBoxControl("Top Continuous", TopContinuous);
			BottomClosedControl = AddCheckBoxControl("Bottom Closed", BottomClosed);
			BottomContinuousControl = AddCheckBoxControl("Bottom Continuous", BottomContinuous);
            
            UpdateBounds();
            }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void GetSettingsFromUI() throws Exception
            {
            // The value is used as entered on the next paint as the number of points per cell
            // side.
            NumQuadsPerCell = NumStepsControl.GetInt();
			
			SidesConnect = SidesConnectControl.GetSelected();
			SidesContinuous = SidesContinuousControl.GetSelected();
	
			// The closed flags go through their setters so the top or bottom corners are merged
			// into one shared array or split into copies; the other flags are plain fields read at
			// paint time.
			SetTopClosed(TopClosedControl.GetSelected());
			TopContinuous = TopContinuousControl.GetSelected();
			SetBottomClosed(BottomClosedControl.GetSelected());
			BottomContinuous = BottomContinuousControl.GetSelected();
            
            // Repaints so the flags stored directly as fields take effect in the views.
            STBPOS.this.RepaintViews();
            }

        }
	
	/**
	 * Returns the points of a curve from P1 to P2 with the given slopes at both ends.
	 */
	private double[][] GetBezierWithSlopes(int NumSteps, double[] P1, double[] P2, double[] S1, double[] S2)
	    {
        // The utility returns coordinate arrays indexed [dimension][point]; GetCurve uses only its
        // first NumSteps - 1 points as the interior of a curve.
        double[][] PointsTop = STBezierUtil.GetSecondOrderPointsFromSlopes(NumSteps,
			P1[0], P1[1], P1[2], P2[0], P2[1], P2[2], S1[0], S1[1], S1[2], S2[0],
			S2[1], S2[2]);
	    
		return PointsTop;
		}
	
	/**
	 * Returns the points of a curve from P1 to P2 with the given slope at the end.
	 */
	private double[][] GetBezierWithSlopes(int NumSteps, double[] P1, double[] P2, double[] S1)
	    {
		// GetCurve calls this with the slope applied at the P2 end; a start-only slope is handled
		// there by swapping the ends and flipping the result.
		double[][] PointsTop = STBezierUtil.GetSecondOrderPointsFromSlopes(NumSteps,
			P1[0], P1[1], P1[2], P2[0], P2[1], P2[2], S1[0], S1[1], S1[2]);
	    
		return PointsTop;
		}
	
	/**
	 * Returns evenly spaced points along the straight line from P1 to P2, excluding P1.
	 */
	private double[][] GetLinear(int NumSteps, double[] P1, double[] P2)
	    {
		// Laid out [dimension][step], the same shape the Bezier utility returns.
		double[][] Result = new double[3][NumSteps];
		
		for (int Dimension = 0; Dimension < 3; Dimension++)
		    {
			double Start = P1[Dimension];
			double End = P2[Dimension];
			// Step size per dimension; the first point is one step past P1 and the last lands on
			// P2, e.g. 0 to 4 in 4 steps gives 1, 2, 3, 4.
			double Inc = (End-Start) / NumSteps;
			Start += Inc;
			
			for (int i = 0; i < NumSteps; i++)
			    {
				Result[Dimension][i] = Start;
				Start += Inc;
			    }
		    }
		
		return Result;
		}
	
	/**
	 * Draws line segments between consecutive points.
	 * @param TheGL
	 * @param Points 
	 */
	private void RenderLines(GL2 TheGL, double[][] Points)
	    {
		// Each segment gets its own glBegin/glEnd pair with two vertices, joining point i-1 to
		// point i.
		for(int i=1; i < Points[0].length; i++)
		    {
			// Lines
			TheGL.glBegin(GL2.GL_LINES);
			if(Points != null)
				{
				TheGL.glVertex3d(Points[0][i-1], Points[1][i-1], Points[2][i-1]);
				TheGL.glVertex3d(Points[0][i], Points[1][i], Points[2][i]);
				}
			TheGL.glEnd();
		    }
	    }
	
	/**
	 * Interpolates between two sets of slopes.
	 * @param Proportion The proportion of the second set relative to the first: (0) =
	 * Slopes1, (1) = Slopes2
	 * @param Slopes1
	 * @param Slopes2
	 * @return 
	 */
	private double[] GetSlope(double Proportion, double[] Slopes1, double[] Slopes2)
		{
		double[] Result = new double[3];
		
		for (int i = 0; i < 3; i++)
			{
			// Linear blend per axis, e.g. Proportion 0.25 between 2 and 6 gives 2 * 0.75 + 6 *
			// 0.25 = 3.
			Result[i] = Slopes1[i] * (1- Proportion) + Slopes2[i] * Proportion;
			}
		
		return Result;
		}

	/**
	 * Returns the (x, y, z) coordinate at the given index of the coordinate arrays.
	 */
	private double[] GetCoordinateFromCoordinateArrays(double[][] Points, int Index)
	    {
		double[] Result = new double[3];
		
		// Points is stored [dimension][index], so one point is gathered from three separate
		// arrays.
		Result[0] = Points[0][Index];
		Result[1] = Points[1][Index];
		Result[2] = Points[2][Index];
		
		return Result;
	    }
	
	/**
	 * Returns half the difference between the two points.
	 */
	private double[] GetSlope(double[] TopRight, double[] LeftOfTopLeft)
	    {
		double[] X_SlopeTopLeft = new double[3];
		// Central-difference estimate of the tangent at the point lying between the two
		// neighbours: with TopRight (4,0,0) and LeftOfTopLeft (0,0,0) the slope is (2,0,0).
		X_SlopeTopLeft[0] = (TopRight[0] - LeftOfTopLeft[0]) / 2;
		X_SlopeTopLeft[1] = (TopRight[1] - LeftOfTopLeft[1]) / 2;
		X_SlopeTopLeft[2] = (TopRight[2] - LeftOfTopLeft[2]) / 2;
		
		return X_SlopeTopLeft;
	    }

	/**
	 * Reverses a list of points.
	 * @param Original
	 * @return 
	 */
	private double[][] FlipCoordinates(double[][] Original)
	    {
		int NumCoordinates = Original[0].length;
		
		double[][] Flipped = new double[3][NumCoordinates];
		
		for (int Dimension = 0; Dimension < 3; Dimension++)
			{
			for (int i = 0; i < NumCoordinates; i++)
			    {
				// Index i goes to NumCoordinates - i - 1, so for three points the first and last
				// swap and the middle stays.
				Flipped[Dimension][NumCoordinates - i - 1] = Original[Dimension][i];
			    }
			}
		
		return Flipped;
	    }
	
	/**
	 * Returns NumPoints points of a curve from StartCoordinate to EndCoordinate,
	 * using whichever end slopes are given.
	 * @throws Exception if neither slope is given
	 */
	private double[][] GetCurve(int NumPoints, double[] StartCoordinate, double[] EndCoordinate, double[] StartSlope, double[] EndSlope) throws Exception
	    {
	    double[][] PointsTop = null;
	    
		// NumPoints counts both endpoints, so the curve has one fewer steps than points.
		int NumSteps = NumPoints-1;
		if (StartSlope != null)
		    {
			if(EndSlope != null)
			    {
				PointsTop = GetBezierWithSlopes(NumSteps, StartCoordinate, EndCoordinate, StartSlope, EndSlope);
			    }
			else
			    {
				// With only a start slope, the ends are swapped and the slope negated, because
				// travelling from End to Start reverses the tangent; the one-slope overload
				// applies it at what is now the far end, and the result is flipped back to run
				// from Start to End.
				double[] Temp = new double[3];
				Temp[0] = -StartSlope[0];
				Temp[1] = -StartSlope[1];
				Temp[2] = -StartSlope[2];
				PointsTop = GetBezierWithSlopes(NumSteps, EndCoordinate, StartCoordinate, Temp);
				PointsTop = FlipCoordinates(PointsTop);
			    }
		    }
		else
		    {
			if (EndSlope != null)
			    {
				// With only an end slope, the utility is called in the natural order.
				PointsTop = GetBezierWithSlopes(NumSteps, StartCoordinate, EndCoordinate, EndSlope);
			    }
			else
			    {
				// With neither slope the call throws after building the straight line, so callers
				// must supply at least one slope.
				PointsTop = GetLinear(NumSteps, StartCoordinate, EndCoordinate);
				throw new Exception("kpm Remember to fix the number of points");
			    }
		    }
		
		double[][] Result = new double[3][NumPoints];
		
		// Start coordinate
		Result[0][0] = StartCoordinate[0];
		// The endpoints are written from the inputs rather than taken from the curve, so
		// neighbouring cells that share a corner meet at exactly that corner.
		Result[1][0] = StartCoordinate[1];
		Result[2][0] = StartCoordinate[2];
		
		// Copy the middle curve points
		for (int i = 0; i < NumSteps-1; i++)
		    {
			// Copies curve points 0 to NumSteps - 2 into slots 1 to NumSteps - 1: with NumPoints
			// 20 that is 18 interior points in slots 1 to 18, with the endpoints in slots 0 and
			// 19.
			Result[0][i+1] = PointsTop[0][i];
			Result[1][i+1] = PointsTop[1][i];
			Result[2][i+1] = PointsTop[2][i];
		    }
		
		// End coordinate
		Result[0][NumPoints-1] = EndCoordinate[0];
		Result[1][NumPoints-1] = EndCoordinate[1];
		Result[2][NumPoints-1] = EndCoordinate[2];
		
		return Result;
	    }

	/**
	 * Gets the column on the opposite side from the specified one (on the equator).
	 * @param Column1
	 * @param NumColumns
	 * @return 
	 */
	private int GetOppositeColumn(int Column1, int NumColumns)
	    {
		int TempColumn1 = Column1;
		// Shifts by half the column count to reach the column across the top or bottom: with 8
		// columns, 1 becomes 5 and 6 becomes 2; with an odd count such as 7 the shift is 3.
		if (Column1 < NumColumns/2)
		    {
			TempColumn1 = Column1 + (NumColumns/2);
		    }
		else
		    {
			TempColumn1 = Column1 - (NumColumns / 2);
		    }
		
		return TempColumn1;
	    }

	
	/**
	 * Returns a 3 dimensional list of points, where:
	 *		1st dimension = row number
	 *		2nd dimension = column number
	 *		3rd dimension = coordinate
	 *			0 == x
	 *			1 == y
	 *			2 == z
	 * @param Column
	 * @param Row
	 * @param TheGL
	 * @return TheGrid
	 */
	protected double[][][] GetQuadGridForCell(int Column, int Row, GL2 TheGL) throws Exception
		{
		double[][][] TheGrid = null;

		// Counts come from the corner grid, not the cell grid, so the last cell row is NumRows - 2
		// and the last plain cell column is NumColumns - 2.
		int NumColumns = Corners[0].length;
		int NumRows = Corners.length;

		// Get the desired corners
		int Column0 = Column - 1;
		// Column0 to Column3 and Row0 to Row3 name a 4 by 4 block of corners around the cell; the
		// inner 2 by 2 are the cell's corners and the outer ring only feeds slopes.
		int Column1 = Column;
		int Column2 = Column + 1;
		int Column3 = Column + 2;
		// Bounds
		if (Column1 == NumColumns - 2)
		    {
			// Special case - right side of ellipsoid
			if (SidesContinuous)
			    {
				// The cell's right corners are in the last column, so the look-ahead column to the
				// right wraps to column 0.
				Column3 = 0;
			    }
		    }
		else
		if (Column1 == NumColumns - 1)
		    {
			if (SidesConnect)
			    {
				// Reached from PaintObject only for the extra wrap cell added when SidesConnect is
				// set: its right corners are in column 0 and the look-ahead column is 1.
				Column2 = 0;
                if (SidesContinuous)
                    {
                    Column3 = 1;
                    }
			    }
			else
			    {
				throw new Exception("Rendering too many columns for a surface");
			    }
		    }
		else
		if (Column1 == 0)
			{
			if (SidesContinuous)
				{
				// The left neighbour of column 0 wraps to the last column.
				Column0 = NumColumns - 1;
				}
			}

		// Get the desired rows
		int Row0 = Row - 1;
		int Row1 = Row;
		int Row2 = Row + 1;
		int Row3 = Row + 2;
		// Bounds
		if (Row1 == NumRows - 2)
		    {
			if (BottomContinuous)
			    {
				// The cell's bottom corners are in the last row; the look-below row becomes the
				// second-to-last row, which is read at the opposite column below so the slope
				// crosses the bottom.
				Row3 = NumRows - 2;
			    }
		    }
		else
		if (Row1 == NumRows - 1)
		    {
			throw new Exception("Rendering too many columns for a surface");
		    }
		else
		if (Row1 == 0)
			{
			if (TopContinuous)
			    {
				// Row 1 stands in for the row above the top; the Row1 == 0 branch below swaps in
				// the opposite columns so the slope crosses the top.
				Row0 = 1;
			    }
			}

		// Get the points
		double [] TopLeft = Corners[Row1][Column1];
		double [] BottomLeft = Corners[Row2][Column1];
		double [] TopRight = Corners[Row1][Column2];
		double [] BottomRight = Corners[Row2][Column2];
		
		// Calculate Slopes
		double [] X_SlopeTopLeft = null;
		double [] X_SlopeTopRight = null;
		double [] X_SlopeBottomLeft = null;
		double [] X_SlopeBottomRight = null;
		double [] Y_SlopeTopLeft = null;
		double [] Y_SlopeTopRight = null;
		double [] Y_SlopeBottomLeft = null;
		double [] Y_SlopeBottomRight = null;
		
		// A left tangent needs a column to the left, which exists unless this is column 0 without
		// wrapping; otherwise the left tangents stay null and GetCurve uses the right one alone.
		if (Column1 > 0 || SidesContinuous)
		    {
			double[] LeftOfTopLeft = null;
			double[] LeftOfBottomLeft = null;
		    LeftOfTopLeft = Corners[Row1][Column0];
			LeftOfBottomLeft = Corners[Row2][Column0];
			
			// Side Slope
			X_SlopeTopLeft = GetSlope(TopRight, LeftOfTopLeft);
			X_SlopeBottomLeft = GetSlope(BottomRight, LeftOfBottomLeft);
		    }
		// A right tangent needs Column3, which lies past the last column for the rightmost cell
		// unless the sides wrap.
		if (Column1 < NumColumns - 2 || SidesContinuous)
		    {
			double[] RightOfTopRight = Corners[Row1][Column3];
			double[] RightOfBottomRight = Corners[Row2][Column3];
		    
			// The tangent at TopRight spans from TopLeft to the corner beyond, e.g. with TopLeft
			// at 0 and the far corner at 4 along x, the slope is 2.
			X_SlopeTopRight = GetSlope(RightOfTopRight, TopLeft);
			X_SlopeBottomRight = GetSlope(RightOfBottomRight, BottomLeft);
		    }

		if (Row1 > 0 || TopContinuous)
			{
			// Top Slope
			double [] AboveTopLeft = Corners[Row0][Column1];
			double [] AboveTopRight = Corners[Row0][Column2];

			// Top point
			if (Row1 == 0)
				{
				// At the top row the neighbour above lies on the other side, e.g. with 8 columns,
				// cell column 1 reads row 1 at columns 5 and 6.
				int TempColumn1 = GetOppositeColumn(Column1, NumColumns);
				int TempColumn2 = GetOppositeColumn(Column2, NumColumns);
				
				AboveTopLeft = Corners[Row0][TempColumn1];
				AboveTopRight = Corners[Row0][TempColumn2];
				}

			// Slope from top to bottom
			Y_SlopeTopLeft = GetSlope(BottomLeft, AboveTopLeft);
			Y_SlopeTopRight = GetSlope(BottomRight, AboveTopRight);
			}
		if (Row1 < NumRows - 2 || BottomContinuous)
			{
			double[] BelowBottomLeft = Corners[Row3][Column1];
			double[] BelowBottomRight = Corners[Row3][Column2];
		
			// Bottom point
			if (Row1 == NumRows - 2)
				{
				// Same opposite-column lookup as at the top, applied across the bottom row.
				int TempColumn1 = GetOppositeColumn(Column1, NumColumns);
				int TempColumn2 = GetOppositeColumn(Column2, NumColumns);
				
				BelowBottomLeft = Corners[Row3][TempColumn1];
				BelowBottomRight = Corners[Row3][TempColumn2];
				}

			// Slope from top to bottom
			Y_SlopeBottomLeft = GetSlope(BelowBottomLeft, TopLeft);
			Y_SlopeBottomRight = GetSlope(BelowBottomRight, TopRight);
			}

		// Top
		double[][] PointsTop = GetCurve(NumQuadsPerCell,
			TopLeft, TopRight, X_SlopeTopLeft, X_SlopeTopRight);

		// Bottom
		double[][] PointsBottom = GetCurve(NumQuadsPerCell,
			BottomLeft, BottomRight, X_SlopeBottomLeft, X_SlopeBottomRight);

		// Left
		double[][] PointsLeft = GetCurve(NumQuadsPerCell,
			TopLeft, BottomLeft, Y_SlopeTopLeft, Y_SlopeBottomLeft);

		// Right
		double[][] PointsRight = GetCurve(NumQuadsPerCell,
			TopRight, BottomRight, Y_SlopeTopRight, Y_SlopeBottomRight);
		
		// Grid is [inner row][inner column] of xyz points: row 0 holds the top curve, the last row
		// the bottom curve, column 0 the left curve and the last column the right curve; the four
		// corners are written twice with equal values because curve endpoints are exact.
		TheGrid = new double[NumQuadsPerCell][NumQuadsPerCell][];

		// Top and Bottom Points
		for (int InnerColumn = 0; InnerColumn < NumQuadsPerCell; InnerColumn++)
			{
			try
			    {
                TheGrid[0][InnerColumn] =
						GetCoordinateFromCoordinateArrays(PointsTop, InnerColumn);
                TheGrid[NumQuadsPerCell - 1][InnerColumn] =
						GetCoordinateFromCoordinateArrays(PointsBottom, InnerColumn);
                }
			catch (Exception e)
			    {
				throw e;
			    }
			}
		
		// Left and Right Coordinates
		for (int InnerRow = 0; InnerRow < NumQuadsPerCell; InnerRow++)
			{
			TheGrid[InnerRow][0] =
					GetCoordinateFromCoordinateArrays(PointsLeft, InnerRow);
			TheGrid[InnerRow][NumQuadsPerCell-1] =
					GetCoordinateFromCoordinateArrays(PointsRight, InnerRow);
			}

		// Fill in the middle rows between left and right
		for (int i = 1; i < NumQuadsPerCell - 1; i++)
			{
			double[] PointLeft = GetCoordinateFromCoordinateArrays(PointsLeft, i);
			double[] PointRight = GetCoordinateFromCoordinateArrays(PointsRight, i);
			
			// Interior rows blend the top and bottom tangents by distance down the cell, e.g. with
			// 20 points row 5 uses 5/19, about 0.26.
			double Proportion = ((double)i) / (NumQuadsPerCell-1);
			
			double[] X_SlopesLeft = null;
			double[] X_SlopesRight = null;
			
			// The bottom tangent is set under the same condition as the top one, so it is non-null
			// whenever this is.
			if (X_SlopeTopLeft != null)
			    {
				X_SlopesLeft = GetSlope(Proportion, X_SlopeTopLeft, X_SlopeBottomLeft);
			    }
			
			if (X_SlopeTopRight != null)
			    {
				X_SlopesRight = GetSlope(Proportion, X_SlopeTopRight, X_SlopeBottomRight);
			    }
			
			// Each interior row is a curve from the left edge point to the right edge point, so
			// the grid follows the edge curves along both sides.
			double[][] Points = GetCurve(NumQuadsPerCell,
				PointLeft, PointRight, X_SlopesLeft, X_SlopesRight);

			for (int InnerColumn = 0; InnerColumn < NumQuadsPerCell; InnerColumn++)
				{
				TheGrid[i][InnerColumn] =
						GetCoordinateFromCoordinateArrays(Points, InnerColumn);
				}
			}

		return TheGrid;
		}


    /**
     * {@inheritDoc}
     */
    @Override
    public STBase.PHASE GetPhase()
        {
        return STBase.PHASE.DEVELOPMENT;
        }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
        {
        TheDialog.AddTabPanel("Settings", new SettingsPanel(), true);
        }

    /**
     * {@inheritDoc}
     */
    @Override
    public void SetSelected(boolean New) throws Exception
        {
        // Clears any picked handle part so a new selection starts with none.
        SelectedPart = STOrigin3D.PART.NONE;
        
        super.SetSelected(New);
        }

    /**
     * Sets the extent to a unit cube.
     *
     * {@inheritDoc}
     */
    @Override
    public void SetExtent(STBounds New) throws Exception
        {
        // Forces a unit-cube extent; the bounds object passed in is itself changed before the
        // parent receives it.
        New.SetWidth(1);
        New.SetHeight(1);
        New.SetDepth(1);
        super.SetExtent(New);
        }
    
    private void PaintObject(STView3D TheView3D) throws Exception
        {
        // Nothing is drawn until corners have been set.
        if (Corners != null)
            {
            GL2 TheGL = TheView3D.GetGL();
            float Size = (float) TheView3D.GetSizeFactor();
            
            // Matrix state is saved here and restored at the end of the paint.
            TheGL.glPushMatrix();

            float[] Temp = STView3D.Get3DColor(Color.WHITE, STView3D.WHITE);
            // Change current gl ambient and diffuse colors
            TheGL.glMaterialfv(GL2.GL_FRONT, GL2.GL_AMBIENT_AND_DIFFUSE, Temp, 0);

            // Cell counts are one less than corner counts; with SidesConnect an extra column of
            // cells joins the last corner column back to column 0, e.g. 9 corner columns give 8
            // cells, or 9 when connected.
            int NumRows = Corners.length - 1;
            int NumColumns = Corners[0].length - 1;
            
            if (SidesConnect)
    			{
                NumColumns++;
    			}
            
            // Load the raster as a texture, if not already done
            boolean DrawRaster = true;

            if (DrawRaster)
                {
                // The image is read from STData under the working directory on the first paint
                // only; the raster and its GL texture are kept for later paints and for
                // PaintCell's texture pass.
                if (TheRaster == null)
                    {
                    TheRaster = new STRaster();
                    String Path = System.getProperty("user.dir");
                    Path += "/STData/land_ocean_ice_2048.jpg";
                    STFileManager.LoadFromFile(Path, TheRaster);
                    
                    AWTTextureData TheTextureData = STRaster3D.GetRasterAsTexture(TheRaster);
                    
                    TheTexture = new Texture(TheGL, TheTextureData);
                    }
                }
            
            for (int Row = 0; Row < NumRows; Row++)
                {
                for (int Column = 0; Column < NumColumns; Column++)
                    {
                    PaintCell(Column, Row, TheGL);
                    }
                }

            // Resets the emission color to black after all cells are drawn.
            Temp = STView3D.Get3DColor(Color.BLACK, STView3D.BLACK);
            // Change current gl emission color
            TheGL.glMaterialfv(GL2.GL_FRONT, GL2.GL_EMISSION, Temp, 0);

            TheGL.glPopMatrix();
            }
        }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void Paint(STView TheView) throws Exception
        {
        if (TheView instanceof STView3D)
            {
            if(GetSelected())
                {
                // Handles are drawn with SelectID -1, which Paint3DHandles treats as a normal
                // paint rather than picking.
                Paint3DHandles((STView3D)TheView, -1);
                }

            PaintObject((STView3D)TheView);
            }
        else
            {
            super.Paint(TheView);
            }
        }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception
        {
        // The parent's handling always runs; the return value only reports whether a corner drag
        // ended here.
        super.MouseReleased(TheView, TheEvent);
        
        boolean Used = false;
        
        if (SelectedRow != -1)
            {
            SelectedRow = -1;
            SelectedColumn = -1;
            Used = true;
            }
        
        return Used;
        }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean MouseDragged(double[] MouseCursorAtZero, double[] MouseCursorAtOne)
        {
        boolean Used = false;
        
        if (SelectedRow != -1 && Corners != null)
            {
            // The inherited drag routine receives the selected corner's coordinate array along
            // with the picked part.
            Used = MouseDragged(SelectedPart, Corners[SelectedRow][SelectedColumn], 
                null, MouseCursorAtZero, MouseCursorAtOne);
            
            // If the top is supposed to be closed, make all points the same
            if (SelectedRow == 0
                && TopClosed)
                {
                // Re-sharing the moved corner's array across row 0 keeps a closed top as a single
                // point after the drag.
                double[] TheCoordinate = Corners[0][SelectedColumn];
                
                for (int Column = 0; Column < Corners[0].length; Column++)
                    {
                    Corners[0][Column] = TheCoordinate;
                    }
                }
            
            int NumRows = Corners.length;
            if (SelectedRow == NumRows - 1
                && BottomClosed)
                {
                // Same sharing for the last row when the bottom is closed.
                double[] TheCoordinate = Corners[NumRows - 1][SelectedColumn];

                for (int Column = 0; Column < Corners[NumRows - 1].length; Column++)
                    {
                    Corners[NumRows - 1][Column] = TheCoordinate;
                    }
                }
               
            }
        
        return Used;
        }
    
    /**
     * Paints a handle for each corner, remembering the first select ID of each.
     */
    @Override
    public int Paint3DHandles(STView3D TheView3D, int SelectID) throws Exception
        {
        if(Corners != null)
            {
            int NumRows = Corners.length;
            int NumColumns = Corners[0].length;

            // Rebuilt every call; when the surface is neither selected nor being picked, all
            // entries stay 0.
            CornersSelectIDs = new int [NumRows][NumColumns];

            // If selected or picking all objects
            if (GetSelected() || SelectID >= 0)
                {
                if(SelectID >= 0)
                    {
                    int i = 12;
                    }
                // Passes no rotation allowance on any of the three axes to each corner handle.
                boolean [] AllowsRotationFlags = {false, false, false};
                
                // Draw any handles
                if (Corners != null)
                    {
                    for (int Row = 0; Row < NumRows; Row++)
                        {
                        for (int Column = 0; Column < NumColumns; Column++)
                            {
                            if (Corners[Row][Column] != null)
                                {
                                // Keep the start ID to use when determining the point
                                CornersSelectIDs[Row][Column] = SelectID;
                                // Paint3DHandle returns the next unused ID, so IDs run on from one
                                // corner to the next in row-major order.
                                SelectID = STOrigin3D.Paint3DHandle(TheView3D, SelectID, Corners[Row][Column], null, AllowsRotationFlags);
                                }
                            else
                                {
                                CornersSelectIDs[Row][Column] = -1;
                                }
                            }
                        }
                    }
                }
            }

        return SelectID;
        }

    /**
     * {@inheritDoc}
     */
    @Override
    public void SetSelectedPartFromID(int SelectedID) throws Exception
        {
        // If not selected
        if (!GetSelected())
            {
            // The first pick on an unselected surface only selects it; a later pick chooses a
            // corner.
            STApp.UnselectAll();
            SetSelected(true);
            }
        else
            {
            if (Corners != null)
                {
                // The part ID (1 for this object's first ID) is turned back into the select ID that
                // CornersSelectIDs holds. The part index cycles through three values: (ID-1)%3 = 0
                // selects PART.values()[1]. Index 0 is skipped because PART.NONE is assumed to
                // come first.
                SelectedID += CornersSelectIDs[0][0] - 1;
                int SelectedPartIndex = (SelectedID - 1) % 3;
                SelectedPart = STOrigin3D.PART.values()[SelectedPartIndex + 1];

                int NumRows = Corners.length;
                int NumColumns = Corners[0].length;
                SelectedRow = -1;
                SelectedColumn = -1;
                int SelectedIndex = (SelectedID - 1) / 3;

                // If handle not found
                if (SelectedRow == -1)
                    {
                    // Find the handle that has been selected
                    for (int Row = 0; Row < NumRows; Row++)
                        {
                        for (int Column = 0; Column < NumColumns; Column++)
                            {
                            int CoordinateID = CornersSelectIDs[Row][Column];
                            // Each handle is treated as owning three consecutive IDs from its
                            // recorded start; the scan covers every corner and the last match
                            // wins. E.g. a first start of 10 and a picked ID of 5 give 14,
                            // matching a handle that starts at 13.
                            if (SelectedID >= CoordinateID && SelectedID <= CoordinateID + 2)
                                {
                                SelectedRow = Row;
                                SelectedColumn = Column;
                                }
                            }
                        }
                    }
                }
            }
        }
    
    /**
     * Paints a cell in the grid.
     * @param Column
     * @param Row
     * @param TheGL
     * @throws Exception 
     */
    protected void PaintCell(int Column, int Row, GL2 TheGL) throws Exception
    	{
    	// The grid is rebuilt for each cell on every paint; nothing is cached between frames.
    	double[][][] TheGrid = GetQuadGridForCell(Column, Row, TheGL);
    
    	if (FillColor != null)
    		{
            float[] Temp = STView3D.Get3DColor(FillColor, STView3D.RED);
            // Change current gl ambient and diffuse colors
            TheGL.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, Temp, 0);

    		for (int i = 0; i < NumQuadsPerCell - 1; i++)
    			{
    			for (int j = 0; j < NumQuadsPerCell - 1; j++)
    				{
    				double[] PointUL = TheGrid[i][j];
    				double[] PointUR = TheGrid[i][j + 1];
    				double[] PointLL = TheGrid[i + 1][j];
    				double[] PointLR = TheGrid[i + 1][j + 1];

    				if (PointUL != null && PointUR != null && PointLL != null && PointLR != null)
    					{
    					TheGL.glBegin(GL2.GL_QUADS);

                        STShapes3D.PaintQuad(TheGL, PointUL[0], PointUL[1], PointUL[2],
    						PointUR[0], PointUR[1], PointUR[2], PointLR[0], PointLR[1],
    						PointLR[2], PointLL[0], PointLL[1], PointLL[2]);

    					// Reverse
    					STShapes3D.PaintQuad(TheGL, PointUL[0], PointUL[1], PointUL[2],
    						PointLL[0], PointLL[1], PointLL[2], PointLR[0], PointLR[1],
    						PointLR[2], PointUR[0], PointUR[1], PointUR[2]);

    					TheGL.glEnd();
    					}
    				}
    			}
    		}
		
		if (DrawMeridians)
			{
            float[] Temp = STView3D.Get3DColor(Color.LIGHT_GRAY, STView3D.RED);
            // Change current gl ambient and diffuse colors
            TheGL.glMaterialfv(GL2.GL_FRONT, GL2.GL_AMBIENT_AND_DIFFUSE, Temp, 0);
			
			// Lines run along each inner row of the grid, i fixed and j advancing, joining
			// neighbouring points.
			for (int i = 0; i < NumQuadsPerCell; i++)
				{
				for (int j = 0; j < NumQuadsPerCell - 1; j++)
					{
					TheGL.glBegin(GL2.GL_LINES);
					
					double[] Point1 = TheGrid[i][j];
					double[] Point2 = TheGrid[i][j+1];

					if (Point1 != null && Point2 != null)
						{
						TheGL.glVertex3d(Point1[0], Point1[1], Point1[2]);
						TheGL.glVertex3d(Point2[0], Point2[1], Point2[2]);
						}
					
					TheGL.glEnd();
					}
				}
			}
		if (DrawParallels)
			{
            float[] Temp = STView3D.Get3DColor(Color.LIGHT_GRAY, STView3D.RED);
            // Change current gl ambient and diffuse colors
            TheGL.glMaterialfv(GL2.GL_FRONT, GL2.GL_AMBIENT_AND_DIFFUSE, Temp, 0);
			
			// Lines run down each inner column, with the indices swapped from the pass above.
			for (int i = 0; i < NumQuadsPerCell; i++)
				{
				for (int j = 0; j < NumQuadsPerCell - 1; j++)
					{
					TheGL.glBegin(GL2.GL_LINES);
					
					double[] Point1 = TheGrid[j][i];
					double[] Point2 = TheGrid[j+1][i];

					if (Point1 != null && Point2 != null)
						{
						TheGL.glVertex3d(Point1[0], Point1[1], Point1[2]);
						TheGL.glVertex3d(Point2[0], Point2[1], Point2[2]);
						}
					
					TheGL.glEnd();
					}
				}
			}
		
		if (DrawTexture)
			{
            float[] Temp = STView3D.Get3DColor(Color.LIGHT_GRAY, STView3D.RED);
            // Change current gl ambient and diffuse colors
            TheGL.glMaterialfv(GL2.GL_FRONT, GL2.GL_AMBIENT_AND_DIFFUSE, Temp, 0);

			int NumColumns = Corners[0].length;
			int NumRows = Corners.length;
			
			// Texture space 0 to 1 is split evenly over the cells, counting the wrap cell when
			// SidesConnect is set: 9 corner columns give a cell width of 1/9 when connected, 1/8
			// otherwise.
			float TextureCellWidth = 1f / (SidesConnect ? NumColumns : NumColumns - 1);
			float TextureCellHeight = 1f  / (NumRows - 1);
			
			// The cell's texture origin is its column and row times the cell size, so cells tile
			// the image in grid order.
			float TextureCellLeft = Column * TextureCellWidth;
			float TextureCellTop = Row * TextureCellHeight;
			
			// Each quad covers an even share of the cell's texture span, e.g. a width of 1/8 with
			// 20 points gives 1/152 per quad.
			float TextureColumnInc = TextureCellWidth / (NumQuadsPerCell-1);
			float TextureRowInc = TextureCellHeight / (NumQuadsPerCell-1);
			
			float TextureTop = TextureCellTop;
			
			for (int i = 0; i < NumQuadsPerCell - 1; i++)
				{
				float TextureLeft = TextureCellLeft;
				
				for (int j = 0; j < NumQuadsPerCell - 1; j++)
					{
					double[] PointUL = TheGrid[i][j];
					double[] PointUR = TheGrid[i][j + 1];
					double[] PointLL = TheGrid[i + 1][j];
					double[] PointLR = TheGrid[i + 1][j + 1];

					if (PointUL != null && PointUR != null && PointLL != null && PointLR != null)
						{
						float TextureRight = TextureLeft + TextureColumnInc;
						float TextureBottom = TextureTop + TextureRowInc;
						// The image quad is drawn first, then the same quad plainly with the
						// current material.
						STRaster3D.AddImageQuad(TheGL, TheTexture, PointUL, PointUR, PointLR, PointLL,
						TextureLeft, TextureRight, TextureTop, TextureBottom);

						TheGL.glBegin(GL2.GL_QUADS);
						STShapes3D.PaintQuad(TheGL, PointUL[0], PointUL[1], PointUL[2],
							PointUR[0], PointUR[1], PointUR[2], PointLR[0], PointLR[1],
							PointLR[2], PointLL[0], PointLL[1], PointLL[2]);
						TheGL.glEnd();
						
						TextureLeft += TextureColumnInc;
						}
					}
				
				TextureTop += TextureRowInc;
				}
			}
		}
    
    /**
     * Creates the surface with ellipsoid corners.
     */
    public STBPOS() throws Exception
        {
        // The creator fills the corner grid with an ellipsoid layout for this surface.
        STBPOSCreator TheCreator = new STBPOSCreator();
        TheCreator.SetupCorners(STBPOSCreator.TYPE.ELLIPSOID, this);
        }
    
    /**
     * Sets the corner grid (row, column, x/y/z) and repaints.
     * @param NewCorners
     * @throws Exception 
     */
    public void SetCorners(double [][][] NewCorners) throws Exception
        {
        // The array is kept as given, so later edits to it by the caller change the surface.
        Corners = NewCorners;
        RepaintViews();
        }
    
    /**
     * Returns the corner grid (row, column, x/y/z).
     */
    public double [][][] GetCorners()
    	{
    	// Returns the live array; edits change the surface and show on the next repaint.
    	return Corners;
    	}
    
    /**
     * Resets the top corners to be the same, if closed AKA spiked.
     * @param NewTopClosed
     * @throws Exception 
     */
    public void SetTopClosed(boolean NewTopClosed) throws Exception
        {
        // Corners are only merged or split when the flag actually changes; the repaint happens
        // either way.
        if (NewTopClosed != TopClosed)
            {
			TopClosed = NewTopClosed;
			
			// Make sure all top points are the same
			if (Corners != null)
				{
				// The corner being dragged, or column 0 when none is, supplies the single point.
				int TheColumn = SelectedColumn;
				if (TheColumn == -1)
					{
					TheColumn = 0;
					}
				if (TopClosed)
					{
					double[] TheCoordinate = Corners[0][TheColumn];
		
					for (int Column = 0; Column < Corners[0].length; Column++)
						{
						// Every top column now refers to the same array.
						Corners[0][Column] = TheCoordinate;
						}
					}
				else
					{
					double[] TheCoordinate = Corners[0][TheColumn];
		
					for (int Column = 0; Column < Corners[0].length; Column++)
						{
						// Each column gets its own copy, so the top corners can be moved apart
						// again.
						Corners[0][Column] = TheCoordinate.clone();
						}
					}
				}				
            }
        
        RepaintViews();
        }

    /**
     * Resets the bottom corners to be the same, if closed AKA spiked.
     * @param NewBottomClosed
     * @throws Exception 
     */
    public void SetBottomClosed(boolean NewBottomClosed) throws Exception
        {
        // The flag is stored before the check, unlike in SetTopClosed, but the corners are still
        // only changed on an actual change.
        boolean Changed = NewBottomClosed != BottomClosed;
        BottomClosed = NewBottomClosed;
        
        if (Changed
			&& Corners != null)
			{
			if (Corners != null)
				{
				int NumRows = Corners.length;
				int TheColumn = SelectedColumn;
				if (TheColumn == -1)
					{
					TheColumn = 0;
					}
				if (BottomClosed)
					{
					double[] TheCoordinate = Corners[NumRows - 1][TheColumn];
		
					for (int Column = 0; Column < Corners[NumRows - 1].length; Column++)
						{
						Corners[NumRows - 1][Column] = TheCoordinate;
						}
					}
				else
					{
					double[] TheCoordinate = Corners[NumRows - 1][TheColumn];
		
					for (int Column = 0; Column < Corners[NumRows - 1].length; Column++)
						{
						Corners[NumRows - 1][Column] = TheCoordinate.clone();
						}
					}
				}				
            }
        
        RepaintViews();
        }

	/**
	 * Sets whether to connect the top corner to itself.
	 * @param NewTopContinuous
	 * @throws Exception 
	 */
	public void SetTopContinuous(boolean NewTopContinuous) throws Exception
		{
		// Read by GetQuadGridForCell when choosing the row above the top cells.
		TopContinuous = NewTopContinuous;
        RepaintViews();
		}

	/**
	 * Sets whether to connect the bottom corner to itself.
	 * @param NewBottomContinuous
	 * @throws Exception 
	 */
	public void SetBottomContinuous(boolean NewBottomContinuous) throws Exception
		{
		// Read by GetQuadGridForCell when choosing the row below the bottom cells.
		BottomContinuous = NewBottomContinuous;
        RepaintViews();
		}

	/**
	 * Sets whether the left and right columns are continuous.
	 * @param NewSidesContinuous
	 * @throws Exception 
	 */
	public void SetSidesContinuous(boolean NewSidesContinuous) throws Exception
		{
		// Read by GetQuadGridForCell when choosing wrapped neighbour columns for slopes.
		SidesContinuous = NewSidesContinuous;
        RepaintViews();
		}

	/**
	 * Sets whether the left and right columns are connected.
	 * @param NewSidesConnect
	 * @throws Exception 
	 */
	public void SetSidesConnect(boolean NewSidesConnect) throws Exception
		{
		// Also changes the cell count in PaintObject and the texture cell width in PaintCell.
		SidesConnect = NewSidesConnect;
        RepaintViews();
		}
	
	/**
	 * Sets the fill color to ORANGE, or null.
	 */
	public void SetFill(boolean NewFill) throws Exception
		{
		if (NewFill)
			{
			// Any non-null color turns on the fill pass in PaintCell.
			FillColor = Color.ORANGE;
			}
		else
			{
			FillColor = null;
			}
		RepaintViews();
		}
	
	/**
	 * Sets whether to draw a realistic image.
	 */
	public void SetRealistic(boolean NewRealistic) throws Exception
		{
		if (NewRealistic)
			{
			// Enabling the texture clears the fill; disabling it does not restore a fill.
			FillColor = null;
			}
			
		DrawTexture = NewRealistic;
		RepaintViews();
		}
	
	/**
	 * Set whether to draw the meridians.
	 */
	public void SetDrawMeridians(boolean NewDrawMeridians) throws Exception
		{
		DrawMeridians = NewDrawMeridians;
		RepaintViews();
		}
	
	/**
	 * Set whether to draw the parallels.
	 */
	public void SetDrawParallels(boolean NewDrawParallels) throws Exception
		{
		DrawParallels = NewDrawParallels;
		RepaintViews();
		}
	
	public void SetNumQuadsPerCell(int NewNumQuadsPerCell) throws Exception
		{
		// Takes effect on the next paint, where each cell side gets this many points and one fewer
		// quads.
		NumQuadsPerCell = NewNumQuadsPerCell;
		RepaintViews();
		}
	
	public int GetNumQuadsPerCell()
		{
		return NumQuadsPerCell;
		}
    }
