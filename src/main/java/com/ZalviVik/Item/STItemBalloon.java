package com.ZalviVik.Item;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.Vector.STArea;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

/**
 * A Text Balloon is a line of text and an anchor position that defines which direction the balloon 
 * points. The anchor is indicated like any other handle and can be tugged.
 * 
 */
public class STItemBalloon extends STItemText 
{
    /**
     * Cached outline of the text plus the pointer triangle. Null means stale; GetRefBorder
     * rebuilds it on the next call.
     */
    private STArea TheRefBorder = null; // Actual extent when balloon point is included
    /**
     * Reference coordinates, with X at index 0 and Y at index 1. It starts at the origin and moves
     * only when the anchor is dragged.
     */
    private double[] BalloonAnchor = { 0, 0 }; // Anchor for balloon point
    private boolean Dragging = false; // True: we are dragging the anchor point
    
    
    //
    // INTERNAL METHODS
    //
    
    /**
     * @throws Exception
     * @inherited.
     */
    public void SetBoundsDirty() throws Exception
    {
        // The border must be cleared here, because GetRefBorder only rebuilds it while it is null.
        // Otherwise a moved anchor would keep the old triangle.
        TheRefBorder = null;
        super.SetBoundsDirty();
    }

    //
    // EVENT METHODS
    //
    
    /**
     * @throws Exception
     * @inheritdoc 
	 */
	public boolean In(double RefX, double RefY, double Tolerance) throws Exception
	{
		// A hit on the anchor comes before a hit on the text, so a grab near both picks the
		// anchor.
		boolean Result = false;
		// In Anchor?
		Result = STGeometryUtil.Within(BalloonAnchor[0], BalloonAnchor[1], RefX, RefY, Tolerance);
		// Call parent?
		if (!Result) { Result = super.In(RefX, RefY, Tolerance); } // if
		return Result;
	} // In
    
    
	/**
     * @throws Exception
     * @inherited.
     */
    public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception
    {
        // Get the event in Ref coordinates
        boolean Used = false;
        double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
        double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
        // Get a useful Ref tolerance
        double Tolerance = TheView.GetRefWidthFromPixelWidth(8.0);
        // Anchor?        
        if (BalloonAnchor != null)
        if (STGeometryUtil.Within(BalloonAnchor[0], BalloonAnchor[1], RefX, RefY, Tolerance))
        {
            // A move cursor shows over the anchor, and the event is claimed so the parent cannot
            // replace the cursor.
            TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            Used = true;
        } // if
        // Call parent?
        if (!Used) { Used = super.MouseMoved(TheView, TheEvent); }
        return Used;
    } // MouseMoved
	
	
    /**
     * @throws Exception
     * @inherited.
     */
    public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception
    {
        // Get the event in Ref coordinates
        boolean Used = false;
        double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
        double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
        // Get a useful Ref tolerance
        double Tolerance = TheView.GetRefWidthFromPixelWidth(8.0);
        // Anchor?        
        if (BalloonAnchor != null)
        if (STGeometryUtil.Within(BalloonAnchor[0], BalloonAnchor[1], RefX, RefY, Tolerance))
        {
            // This starts an anchor drag. It runs until MouseReleased, and the parent gets no
            // events for the drag.
            Dragging = true;
            Used = true;
        } // if
        // Call parent?
        if (!Used) { Used = super.MousePressed(TheView, TheEvent); }
        return Used;
	} // MousePressed
	
	
    /**
     * @throws Exception
     * @inherited.
     */
    public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception
    {
        // Get the event in Ref coordinates
        boolean Used = false;
        double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
        double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
        // Anchor dragging?
        if (Dragging)
        {
        	// Move
        	BalloonAnchor[0] = RefX;
        	BalloonAnchor[1] = RefY;
        	Used = true;
        	// The cached border includes the triangle to the old anchor, so it must be invalidated
        	// before repainting.
        	SetBoundsDirty();
        	RepaintViews();
        }
        else
        {
        	Used = super.MouseDragged(TheView, TheEvent);
        }
        return Used;
    } // MouseDragged


    /**
     * @throws Exception
     * @inherited.
     */
    public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception
    {
        boolean Used = false;
        // Drop the dragged anchor
        if (Dragging) 
        {
            // Dragging is cleared, so the next press must hit the anchor again to move it.
            Dragging = false;
            Used = true;
            RepaintViews();
        }
        else 
        { 
        	// Call parent?
        	Used = super.MouseReleased(TheView, TheEvent); 
        } // else
        return Used;
    } // MouseReleased


	/**
     * @throws Exception
     * @inherited.
	 */
	public void PaintHandles(STView TheView) throws Exception
	{
		// Do parent
		super.PaintHandles(TheView);
		// Paint anchor
		TheView.PaintRefHandle(BalloonAnchor[0], BalloonAnchor[1], 0, Dragging);
	} // PaintHandles
    
    
    /**
     * @throws Exception
     * @inherited.
     */
    public STArea GetRefBorder() throws Exception
    {
        // Have an anchor?
        if (BalloonAnchor != null)
        {
	        // The triangle is rebuilt only when the cache has been cleared. Otherwise the stored
	        // border is reused.
	        if (TheRefBorder == null)
	        {
	            // Get parent border and bounds
	            STArea SuperBorder = super.GetRefBorder();
	            if (SuperBorder != null)
	            {
		            STBounds TheSuperBounds = SuperBorder.GetBounds();
		            if (TheSuperBounds != null)
		            {
		                // Get the actual shape of the super border
		                Geometry TheSuperGeometry = SuperBorder.GetGeometry();
		                // Get a center point
		                Point TheCentroid = null;
		                // A zero-width or zero-height box gives a degenerate shape whose centroid
		                // may be unusable, so the box centre is used instead.
		                if ((TheSuperBounds.GetHeight() == 0) ||
		                    (TheSuperBounds.GetWidth() == 0))
		                {
		                    TheCentroid = STJTSUtil.NewPoint(TheSuperBounds.GetCenterX(), TheSuperBounds.GetCenterY());
		                }
		                else // Shape
		                {
		                    // Get a good centroid from the super shape
		                    TheCentroid = TheSuperGeometry.getCentroid();
		                } // else
		                double CentroidX = TheCentroid.getX();
		                double CentroidY = TheCentroid.getY();
		                // Get the components of a vector going from the balloon anchor to the centroid
		                double BalloonX = BalloonAnchor[0];
		                double BalloonY = BalloonAnchor[1];
		                // Get a normalized vector in the drection of the anchor
		                double DX = CentroidX - BalloonX;
		                double DY = CentroidY - BalloonY;
		                // If the anchor sits on the centroid, Distance is 0. DX and DY then become
		                // NaN, and so does the triangle.
		                double Distance = Math.sqrt((DX*DX) + (DY*DY));
		                DX = DX / Distance;
		                DY = DY / Distance;
		                // Offset from text to get ends of triangle base
		                double DX2 = DY * TheSuperBounds.GetWidth() / 8;
		                double DY2 = DX * TheSuperBounds.GetHeight() / 8;
		                double X1 = CentroidX - DX2;
		                double Y1 = CentroidY - DY2;
		                double X2 = CentroidX + DX2;
		                double Y2 = CentroidY + DY2;
		                // Make a little triangle
		                double[][] TheExtentPolygon = new double[2][3];
		                TheExtentPolygon[0][0] = BalloonX;
		                TheExtentPolygon[1][0] = BalloonY;
		                TheExtentPolygon[0][1] = X1;
		                TheExtentPolygon[1][1] = Y1;
		                TheExtentPolygon[0][2] = X2;
		                TheExtentPolygon[1][2] = Y2;
		                Geometry TheTriangle = STJTSUtil.NewPolygon(
		                        TheExtentPolygon[0], 
		                        TheExtentPolygon[1], 
		                        0, 
		                        TheExtentPolygon[1].length);
		                // Unite it with the balloon
		                if ((TheTriangle != null) &&
		                    (!TheTriangle.isEmpty()))
		                {
		                    // The triangle and the text shape are merged into one outline. Its tip
		                    // is the anchor and its base sits inside the text.
		                    TheSuperGeometry = TheTriangle.union(TheSuperGeometry);
		                } // if
		                // Save result 
		                if (TheSuperGeometry.isEmpty())
		                {
		                    // An empty union falls back to the plain text border. The balloon then
		                    // keeps a usable outline.
		                    TheRefBorder = SuperBorder;
		                } // if
		                else // We have a valid border
		                {
		                    // The arrays are sized from the vertex count of the union. A union of
		                    // disjoint parts still ends up flattened into one coordinate list.
		                    double[][] TheFinalPolygon = new double[2][TheSuperGeometry.getNumPoints()];
		                    STJTSUtil.GetCoordinateArrays(TheSuperGeometry, TheFinalPolygon[0], TheFinalPolygon[1]);
		                    TheRefBorder = new STRegions(TheFinalPolygon, STRegion.TYPE.ELEMENTS, 2);
		                } // else
		            } // if super bounds
	            } // if super border
	        } // if this border
        } // if balloon anchor
        else // No anchor
        {
        	// With no anchor, the parent border is stored without the triangle.
        	TheRefBorder = super.GetRefBorder();
        } // else
        return TheRefBorder;
    } // GetRefBorder
	
	
    //
    // PUBLIC METHODS
    //

	/**
	 * Creates a default balloon...
	 * @throws Exception 
	 */
	public STItemBalloon() throws Exception
	{
		// The name shown for new balloons.
		SetName("Text Balloon");
	} // STItemBalloon

    
} // STItemBalloon
