package com.ZalviVik.Item;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STBezierUtil;
import com.ZalviVik.Utility.STSystemUtil;
import com.ZalviVik.Vector.STArea;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

/**
 * A Banner is a curved text item defined by two or more points that control the overall shape
 * of a curve along which the text is laid out. You can add more or fewer control points.
 * 
 */
public class STItemBanner extends STItemText 
{
    /**
     * Index into Xs and Ys of the point being dragged or placed. -1 means none.
     */
    private int SelectedControlPoint = -1;
    private int NumControlPoints = 0; // (2+)
    /**
     * Xs and Ys hold at least NumControlPoints entries. They are replaced, not resized, when the
     * count changes.
     */
    private double[] Xs = null;
    private double[] Ys = null;
    /**
     * The sampled Bezier from the last border build, kept so PaintHandles can draw it. It is
     * cleared whenever the character boxes reset.
     */
    private double[][] BaseCurve = null; // 0=Xs, 1=Ys
    private STRegions TheRefBorder = null; // Actual extent along the curve


    //
    // INNER CLASSES
    //
    
    /**
     * We give this component it's own tab for NumControl points.
     */
    private class MySettingsPanel extends STControlPanel
    {
        private STTextFieldControl NumControlPointsControl = null;

        public void SetSettingsToUI() throws Exception
        {
            NumControlPointsControl = AddTextFieldControl("Number of Control Points:", 
                    NumControlPoints);
            UpdateBounds();
        } // SetSettingsToUI

        public void GetSettingsFromUI() throws Exception
        {
            // The typed count goes through SetNumControlPoints, so existing points are kept or
            // extended.
            int Temp= NumControlPointsControl.GetInt();
            SetNumControlPoints(Temp);
        } // GetSettingsFromUI
    } // MySettingsPanel
    
    
    //
    // INTERNAL METHODS
    //
    
    /**
     * Called when we need to update TheExtent
     * @throws Exception 
     */
    private void UpdateExtent() throws Exception
    {
        // Set the new extent
        STBounds TheExtent = GetExtent();
        // With no control points, the inherited extent is kept as it is.
        if (NumControlPoints > 0)
        {
            double MinX = Xs[0];
            double MinY = Ys[0];
            double MaxX = Xs[0];
            double MaxY = Ys[0];
            for (int i = 1; i < NumControlPoints; i++)
            {
                if (Xs[i] < MinX)
                    MinX = Xs[i];
                if (Ys[i] < MinY)
                    MinY = Ys[i];
                if (Xs[i] > MaxX)
                    MaxX = Xs[i];
                if (Ys[i] > MaxY)
                    MaxY = Ys[i];
            } // for
            // Height is passed as MinY-MaxY, which is zero or negative, and is anchored at MaxY,
            // matching a Y-up reference space. For example, Ys of 2 and 10 give a top of 10 and a
            // height of -8.
            TheExtent = new STBounds(MinX, MaxY, (MaxX-MinX), (MinY-MaxY));
        } // if            
        SetExtent(TheExtent);
        // Moving points changes the spine, so the character layout and the cached border must be
        // rebuilt.
        ResetCharBoxes();
        RepaintViews();
    } // UpdateExtent


    /**
     * @throws Exception 
     * @inherited.
     */
    public void ResetCharBoxes() throws Exception
    {
        super.ResetCharBoxes();
        // This differs from our parent
        TheRefBorder = null;
        BaseCurve = null;
    } // ResetCharBoxes

    
    /**
     * Returns a border that encloses the text along the curve
     * @throws Exception 
     */
    public STArea GetRefBorder() throws Exception
    {
        // Do we need to recompute?
        if ((TheRefBorder == null) &&
            (NumControlPoints > 0))
        {
            // Determine if we have control points at the same locations
            boolean HaveDifference = false;
            // If every point coincides, the curve has no direction to offset from, so the border
            // stays null.
            for (int i = 0; i < (NumControlPoints-1); i++)
            {
                if (Xs[i] != Xs[i+1])
                    HaveDifference = true;
                if (Ys[i] != Ys[i+1])
                    HaveDifference = true;
            } // for
            // Do it
            if (HaveDifference)
            {
                STTextLine[] Lines = GetLines();
                if (Lines != null)
                {
                    // The control points are sampled with 20 as the first argument of the open
                    // Bezier helper.
                    BaseCurve = STBezierUtil.GetOpenBezier(20, Xs, Ys, NumControlPoints);
                    if (BaseCurve == null)
                    {
                        int Test = 12;
                    }
                    // Get the offsets from the baseline to the top and bottom
                    if ((Lines == null)
                    || (Lines[0] == null))
                    {
                        int Test = 12;
                    }
                    double TopOffset = Lines[0].GetRefAscent();
                    double BottomOffset = -Lines[0].GetRefDescent();
                    double VerticalPad = GetVerticalPad();
                    // The ascent and descent read above are overwritten by the alignment rules
                    // that follow.
                    TopOffset = 0;
                    BottomOffset = 0;
                    if (GetCharOrientation() == STItemText.ORIENTATION.HORIZONTAL)
                    {
                        // Offsets depend on the vertical alignment
                        STItemText.VERTICAL VerticalAlign = GetVerticalAlign();
                        switch (VerticalAlign)
                        {
                        case CENTER:
                            // The band is centred on the curve, half a line above and below,
                            // pulled in by the pad.
                            TopOffset = -(Lines[0].GetRefHeight()/2) + VerticalPad;
                            BottomOffset = (Lines[0].GetRefHeight()/2) - VerticalPad;
                            break;
                        case TOP:
                            TopOffset = -VerticalPad;
                            BottomOffset = -Lines[0].GetRefHeight()+ VerticalPad;
                            break;
                        case BOTTOM:
                            TopOffset = Lines[0].GetRefHeight() - VerticalPad;
                            BottomOffset = VerticalPad;
                            break;
                        } // switch
                    } // if
                    else // Vertical
                    {
                        // For vertical text, the band is as wide as the widest character, centred
                        // on the curve and widened by the pad.
                        TopOffset = (-Lines[0].GetMaxCharRefWidth()/2.0) - VerticalPad;
                        BottomOffset = (Lines[0].GetMaxCharRefWidth()/2.0) + VerticalPad;
                    } // else
                    // Get the offset curves
                    double[][] TopCurve = STBezierUtil.GetOffsetCurve(BaseCurve, TopOffset);
                    double[][] BottomCurve = STBezierUtil.GetOffsetCurve(BaseCurve, BottomOffset);
                    // Join the curve for return
                    int TotalPoints = TopCurve[0].length + BottomCurve[0].length;
                    double[][] TheExtentPolygon = new double[2][TotalPoints];
                    int Index = 0;
                    for (int i = 0; i < TopCurve[0].length; i++)
                    {
                        TheExtentPolygon[0][Index] = TopCurve[0][i];
                        TheExtentPolygon[1][Index] = TopCurve[1][i];
                        Index++;
                    } // for
                    // The bottom curve is appended in reverse so the two sides join into one
                    // closed ring rather than crossing.
                    for (int i = BottomCurve[0].length-1; i >= 0; i--)
                    {
                        TheExtentPolygon[0][Index] = BottomCurve[0][i];
                        TheExtentPolygon[1][Index] = BottomCurve[1][i];
                        Index++;
                    } // for
                    TheRefBorder = new STRegions(TheExtentPolygon, 
                            STRegion.TYPE.ELEMENTS, 2);
                } // if
            } // if
        } // if
        return TheRefBorder;
    } // GetRefBorder
	
    
    /**
     * Checks to see if the user is in a control point
     */
    protected int InControlPoint(double RefX, double RefY, double Tolerance)
    {
        int Index = -1;
        // The first matching point wins. A strict box test means a point exactly Tolerance away is
        // missed.
        for (int i = 0; (i < NumControlPoints) && (Index == -1); i++)
        {
            if ((RefX > (Xs[i] - Tolerance)) &&
                (RefX < (Xs[i] + Tolerance)) &&
                (RefY < (Ys[i] + Tolerance)) &&
                (RefY > (Ys[i] - Tolerance)))
            {
                Index = i;
            } // if
        } // for
        return Index;
    } // InControlPoint
    
    
    /**
     * @throws Exception
     * @inherited.
     */
    public void SetSelected(boolean New) throws Exception
    {
        // Reset selected control point
        if ((!(GetSelected() == New)) &&
            (!New))
        {
            // The point selection is dropped only when the item goes from selected to unselected.
            SelectedControlPoint = -1;
        } // if
        // Do real work
        super.SetSelected(New);
    } // SetSelected

    
	/**
	 * @throws Exception 
     * @inherited
	 */
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
	    // Add our main tab last
		TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
		TheDialog.AddTabPanel("Settings", new STItemTextPanel(), true);
		TheDialog.AddTabPanel("Text", new STItemTextTextPanel(), false);
		TheDialog.AddTabPanel("Banner", new MySettingsPanel(), false);
	} // AddSettingsPanels
    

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
        // In Creation?
        if (GetCreating())
        {
            // During creation, the point being placed follows the mouse. This relies on
            // StartCreate having set SelectedControlPoint.
            Xs[SelectedControlPoint] = RefX;
            Ys[SelectedControlPoint] = RefY;
            UpdateExtent();
            Used = true;
        } // if
        else // Maybe over control point?
        {
            // Are we over a control point?
            int Temp = InControlPoint(RefX, RefY, Tolerance);
            if (Temp >= 0)
            {
                TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                Used = true;
            } // if
        } // else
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
        double RefX = TheView.GetRefXFromPixelX((int)TheEvent.getX());
        double RefY = TheView.GetRefYFromPixelY((int)TheEvent.getY());
        // Get a useful Ref tolerance
        double Tolerance = TheView.GetRefWidthFromPixelWidth(8.0);
        // In Creation?
        if (GetCreating())
        {
            // A double click ends creation. Its first click already added a trailing point, so one
            // point is removed.
            if (TheEvent.getClickCount() == 2)
            {
                SetCreating(false);
                SetNumControlPoints(NumControlPoints - 1);
                SelectedControlPoint = NumControlPoints - 1;
            } // if
            else
            {
                // The current point is fixed, and a new point is appended at the same spot to
                // follow the mouse.
                Xs[SelectedControlPoint] = RefX;
                Ys[SelectedControlPoint] = RefY;
                SetNumControlPoints(NumControlPoints + 1);
                SelectedControlPoint++;
                Xs[SelectedControlPoint] = RefX;
                Ys[SelectedControlPoint] = RefY;
            } // else
            UpdateExtent();
            Used = true;
        } // if
        else // Maybe over control point?
        {
            // Are we over a control point?
            SelectedControlPoint = InControlPoint(RefX, RefY, Tolerance);
            if (SelectedControlPoint >= 0)
            {
                SetSelected(true);
                TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                RepaintViews();
                Used = true;
            } // if
        } // else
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
        double RefX = TheView.GetRefXFromPixelX((int)TheEvent.getX());
        double RefY = TheView.GetRefYFromPixelY((int)TheEvent.getY());
        // Control point dragging?
        if ((NumControlPoints > 0) &&
            (SelectedControlPoint >= 0))
        {
            Xs[SelectedControlPoint] = RefX;
            Ys[SelectedControlPoint] = RefY;
            UpdateExtent();
            Used = true;
        } // if
        if (!Used) { Used = super.MouseDragged(TheView, TheEvent); }
        return Used;
    } // MouseDragged


    /**
     * @throws Exception
     * @inherited.
     */
    public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception
    {
        boolean Used = false;
        // Drop any dragged control point(s)
        if ((!GetCreating()) &&
            (SelectedControlPoint >= 0)) 
        {
            // The drag ends, but during creation the selection is kept so the next point keeps
            // following the mouse.
            SelectedControlPoint = -1;
            Used = true;
            RepaintViews();
        }
        if (!Used) { Used = super.MouseReleased(TheView, TheEvent); }
        return Used;
    } // MouseReleased


	/**
     * @throws Exception
     * @inherited.
	 */
	public void PaintBackground(STView TheView) throws Exception
	{
	    // Do parent, which draws against our ref border
	    super.PaintBackground(TheView);
    } // PaintBackground

    
	/**
     * @throws Exception
     * @inherited.
	 */
	public void PaintHandles(STView TheView) throws Exception
	{
	    // We'll handle it.
	    if (NumControlPoints == 0)
	        super.PaintHandles(TheView);
	    // The curve is drawn only while a point is selected. The time spent is added to
	    // TotalPaintTime.
	    if (GetSelected())
	    {
	        // Paint the actual lines for debugging
	        double StartTime = STSystemUtil.GetSeconds();
	        if (GetNumLines() > 0)
	        {
	            STStyle OldStyle = TheView.GetStyle();
	            UpdateCharBoxes(TheView);
	            STStyle TheStyle = GetStyle();
	            if (TheStyle == null)
	                TheStyle = new STStyle();
	            TheView.SetStyle(TheStyle);
	            TheView.SetupText();
	            if ((SelectedControlPoint >= 0) &&
	                (BaseCurve != null))
	            {
	                TheView.DrawRefLines(BaseCurve[0], BaseCurve[1], null, BaseCurve[0].length, false, 1);
	            } // if
	            TheView.SetStyle(OldStyle);
	        } // if
            TotalPaintTime += STSystemUtil.GetSeconds() - StartTime;
	        // Paint the control points
	        for (int i = 0; i < NumControlPoints; i++)
	        {
	            double RefX = Xs[i];
	            double RefY = Ys[i];
	            TheView.PaintRefHandle(RefX, RefY, 0, true);
	        } // for
	    } // if
	} // PaintHandles

    
    /**
     * Overriden to bezier, so that our chars align to our curve.
     * @throws Exception 
     */
    protected double[][] GetTextSpineCurve() throws Exception
    {
        double[][] SplineCurve = null;
        if (NumControlPoints > 0)
        {
            SplineCurve = STBezierUtil.GetOpenBezier(20, Xs, Ys, NumControlPoints);
        }
        else
        {
            SplineCurve = super.GetTextSpineCurve();
        }
        return SplineCurve;
    } // GetTextSpineCurve
    
    
    //
    // PUBLIC METHODS
    //

	/**
	 * Creates a default Banner
	 * @throws Exception 
	 */
	public STItemBanner() throws Exception
	{
	    SetName("Banner");
    } // STItemBanner

	
	/**
	 * Returns the NumControl points (2+)
	 */
	public int GetNumControlPoints() { return NumControlPoints; }
	
	/**
	 * Sets the NumControl points (2+), preserving the existing points if there are at least 2,
	 * otherwise laying new points out across the extent.
     * @throws Exception 
	 */
	public void SetNumControlPoints(int New) throws Exception
	{
	    // Save existing
	    STBounds TheExtent = GetExtent();
	    // Set new
	    if (New != NumControlPoints)
	    {
	        // With two or more points, the existing ones are kept and new ones are extrapolated.
	        // Below two, the layout comes from the extent.
	        if (NumControlPoints >= 2) // Keep existing points if we have at least 2
	        {
		        int NumToCopy = NumControlPoints;
		        if (New < NumControlPoints)
		            NumToCopy = New;
		        double[] NewXs = new double[New];
		        double[] NewYs = new double[New];
		        for (int i = 0; i < NumToCopy; i++)
		        {
		            NewXs[i] = Xs[i];
		            NewYs[i] = Ys[i];
		        } // for
		        if (New > NumControlPoints)
		        {
		            // What is our difference between the last two points
		            double X1 = Xs[NumControlPoints-2];
		            double Y1 = Ys[NumControlPoints-2];
		            double X2 = Xs[NumControlPoints-1];
		            double Y2 = Ys[NumControlPoints-1];
		            // Take half the DX and DY
		            double DX = (X2-X1)/2;
		            double DY = (Y2-Y1)/2;
		            // Add new halfway points
		            for (int i = NumControlPoints; i < New; i++)
		            {
		                int Offset = i - NumControlPoints; //0..
		                NewXs[i] = X2 + (DX * (Offset + 1));
		                NewYs[i] = Y2 + (DY * (Offset + 1));
		            } // for
		        } // if
		        
		        // Resolve changes
		        Xs = NewXs;
		        Ys = NewYs;
		        NumControlPoints = New;
	        } // if
	        else if (TheExtent != null)
	        {
	            NumControlPoints = New;
		        Xs = new double[NumControlPoints];
		        Ys = new double[NumControlPoints];
		        double RefX = TheExtent.GetXMin();
		        double RefY = TheExtent.GetYMax();
		        double RefWidth = TheExtent.GetWidth();
		        double RefHeight = TheExtent.GetHeight();
		        // The points are spaced evenly across the width, starting at the left edge. The
		        // last point stays one step short of the right edge.
		        double Factor = (RefWidth / NumControlPoints);
		        for (int i = 0; i < NumControlPoints; i++)
		        {
		            Xs[i] = RefX + (Factor * i);
		            Ys[i] = RefY + RefHeight;
		            // The second point is raised by 1 so that not every point sits on one line at
		            // the same height.
		            if (i == 1)
		                Ys[i] += 1;
		        } // for
	        } // if
	        else
	        {
	            NumControlPoints = New;
		        Xs = new double[NumControlPoints];
		        Ys = new double[NumControlPoints];
		        for (int i = 0; i < NumControlPoints; i++)
		        {
		            Xs[i] = i;
		            Ys[i] = 0;
		            if (i == 1)
		                Ys[i] = 1;
		        } // for
	        } // else
	        UpdateExtent();
	    } // if
	} // SetNumControlPoints

	
	/**
	 * Starts creation of a new Banner
	 */
	public void StartCreate(double RefX, double RefY) throws Exception
	{
	    // Both points start at the press position. Point 1 is selected, so MouseMoved drags it.
	    SetNumControlPoints(2);
        Xs[0] = RefX;
        Ys[0] = RefY;
        Xs[1] = RefX;
        Ys[1] = RefY;
        UpdateExtent();
        SelectedControlPoint = 1;
        SetCreating(true);
    } // StartCreate
	
	
    /**
     * Takes over these arrays as the control points
     * @throws Exception 
     */
    public void TakeControlPoints(double[] NewRefXs, double[] NewRefYs, int NewNumPoints) throws Exception
    {
        // The arrays are stored as passed, not copied, and must hold at least NewNumPoints
        // entries.
        Xs = NewRefXs;
        Ys = NewRefYs;
        NumControlPoints = NewNumPoints;
        SelectedControlPoint = -1;
        UpdateExtent();
    } // TakeControlPoints

    
} // STItemBanner
