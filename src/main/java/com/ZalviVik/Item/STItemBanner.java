/*
 * Holds a text item whose baseline follows an open Bezier curve through editable control points,
 * kept in the parallel arrays Xs and Ys. StartCreate begins with two coincident points. While
 * creating, each press fixes the trailing point and appends a new one, and a double-click ends
 * creation. After that, pressing near a point grabs it, dragging moves it and releasing lets go.
 * Every change to the points goes through UpdateExtent, which resizes the extent from the points.
 * It also clears the cached border and curve, which GetRefBorder rebuilds lazily as a band between
 * two offset copies of the curve. The Banner settings tab changes the point count through
 * SetNumControlPoints.
 */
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

// Class Definition
///////////////////////////////////////////////////////////////////////////////////////////

//TITLE Banner
//DESC Item displays a text string along a curve
public class STItemBanner extends STItemText {

    // INTERNAL Data
    ///////////////////////////////////////////////////////////////////////////////////////////
    private int SelectedControlPoint = -1;
    /**
     * Count of points in use: only the first NumControlPoints entries of Xs and Ys are read.
     */
    private int NumControlPoints = 0;
    private double[] Xs = null;
    private double[] Ys = null;
    /**
     * Cached curve as two rows, x then y, built by GetRefBorder and cleared by ResetCharBoxes.
     */
    private double[][] BaseCurve = null;
    /**
     * Cached border; null means GetRefBorder must rebuild it.
     */
    private STRegions TheRefBorder = null;

    // CONTENT Panels
    ///////////////////////////////////////////////////////////////////////////////////////////
    private class MySettingsPanel extends STControlPanel {

        // Controls
        private STTextFieldControl NumControlPointsControl = null;

        /**
         * Used to setup the UI settings panel from the core values
         *
         * @throws Exception
         */
        @Override
        public void SetSettingsToUI() throws Exception {
            // The field starts at the current point count.
            NumControlPointsControl = AddTextFieldControl("Number of Control Points:", NumControlPoints);
            UpdateBounds();
        }

        /**
         * Used to setup the core settings from the UI
         *
         * @throws Exception
         */
        @Override
        public void GetSettingsFromUI() throws Exception {
            int Temp = NumControlPointsControl.GetInt();
            // SetNumControlPoints ignores the value when it equals the current count.
            SetNumControlPoints(Temp);
        }
    }

    // INTERNAL Functions
    ///////////////////////////////////////////////////////////////////////////////////////////
    // Need to update bounds based on the control points
    //************************************************************************************************
    private void UpdateExtent() throws Exception {
        // With no control points the current extent is set back unchanged, but the reset and
        // repaint below still run.
        STBounds TheExtent = GetExtent();
        if (NumControlPoints > 0) {
            double MinX = Xs[0];
            double MinY = Ys[0];
            double MaxX = Xs[0];
            double MaxY = Ys[0];
            for (int i = 1; i < NumControlPoints; i++) {
                if (Xs[i] < MinX) {
                    MinX = Xs[i];
                }
                if (Ys[i] < MinY) {
                    MinY = Ys[i];
                }
                if (Xs[i] > MaxX) {
                    MaxX = Xs[i];
                }
                if (Ys[i] > MaxY) {
                    MaxY = Ys[i];
                }
            }
            // The bounds take their y from MaxY and a height that is zero or negative; for points
            // (0,0) and (10,5) this gives x 0, y 5, width 10, height -5.
            TheExtent = new STBounds(MinX, MaxY, MaxX - MinX, MinY - MaxY);
        }
        SetExtent(TheExtent);
        // Clearing the cached border and curve here makes GetRefBorder rebuild them for the new
        // points.
        ResetCharBoxes();
        RepaintViews();
    }

    // Reset the characters and the cached border and curve
    //************************************************************************************************
    @Override
    public void ResetCharBoxes() throws Exception {
        super.ResetCharBoxes();
        // A null border forces GetRefBorder to rebuild on its next call.
        TheRefBorder = null;
        BaseCurve = null;
    }

    // Override these to deal with vertical and horizontal
    //************************************************************************************************
    @Override
    public STArea GetRefBorder() throws Exception {
        // Rebuilt only when the cache is empty and points exist; with no points this returns null
        // without asking the base class.
        if (TheRefBorder == null && NumControlPoints > 0) {
            boolean HaveDifference = false;
            // A border is built only if some consecutive pair of points differs, so all-coincident
            // points, as right after StartCreate, give a null border.
            for (int i = 0; i < NumControlPoints - 1; i++) {
                if (Xs[i] != Xs[i + 1]) {
                    HaveDifference = true;
                }
                if (Ys[i] != Ys[i + 1]) {
                    HaveDifference = true;
                }
            }
            if (HaveDifference) {

                // Setup the bounds across the base line and the ascent and descent lines
                STTextLine[] Lines = GetLines();
                if (Lines != null) {

                    // Bezier line of baseline
                    BaseCurve = STBezierUtil.GetOpenBezier(20, Xs, Ys, NumControlPoints);
                    if (BaseCurve == null) {
                        int XX = 12;
                    }
                    if (Lines != null && Lines[0] != null) {
                    } else {
                        int XX = 12;
                    }
                    double TopOffset = Lines[0].GetRefAscent();
                    double BottomOffset = -Lines[0].GetRefDescent();
                    double VerticalPad = GetVerticalPad();

                    // If the switch below matches none of its cases, both offsets stay at zero.
                    TopOffset = 0.0;
                    BottomOffset = 0.0;

                    // Horizontal Level
                    if (GetCharOrientation() == STItemText.ORIENTATION.HORIZONTAL) {
                        VERTICAL VerticalAlign = GetVerticalAlign();
                        switch (VerticalAlign) {
                            case CENTER: {
                                // Centres a band of line height less twice the pad on the curve;
                                // for height 10 and pad 1 the offsets are -4 and 4.
                                TopOffset = -(Lines[0].GetRefHeight() / 2.0) + VerticalPad;
                                BottomOffset = (Lines[0].GetRefHeight() / 2.0) - VerticalPad;
                            }
                            break;
                            case TOP: {
                                // For height 10 and pad 1 the offsets are -1 and -9.
                                TopOffset = -VerticalPad;
                                BottomOffset = -Lines[0].GetRefHeight() + VerticalPad;
                            }
                            break;
                            case BOTTOM: {
                                // For height 10 and pad 1 the offsets are 9 and 1.
                                TopOffset = Lines[0].GetRefHeight() - VerticalPad;
                                BottomOffset = VerticalPad;
                            }
                            break;
                        }
                    } //Vertical Curve
                    else {
                        // Vertical characters get half the widest character's width plus the pad
                        // on each side; for width 8 and pad 1 the offsets are -5 and 5.
                        TopOffset = -(Lines[0].GetMaxCharRefWidth() / 2.0) - VerticalPad;
                        BottomOffset = (Lines[0].GetMaxCharRefWidth() / 2.0) + VerticalPad;
                    }

                    // Setup the border from the two control lines
                    double[][] TopCurve = STBezierUtil.GetOffsetCurve(BaseCurve, TopOffset);
                    double[][] BottomCurve = STBezierUtil.GetOffsetCurve(BaseCurve, BottomOffset);
                    // The top curve is walked forward and the bottom curve backward, so the
                    // polygon goes around the band instead of crossing itself.
                    int TotalPoints = TopCurve[0].length + BottomCurve[0].length;
                    double[][] TheExtentPolygon = new double[2][TotalPoints];
                    int Index = 0;
                    for (int i = 0; i < TopCurve[0].length; i++, Index++) {
                        TheExtentPolygon[0][Index] = TopCurve[0][i];
                        TheExtentPolygon[1][Index] = TopCurve[1][i];
                    }
                    for (int i = BottomCurve[0].length - 1; i >= 0; i--, Index++) {
                        TheExtentPolygon[0][Index] = BottomCurve[0][i];
                        TheExtentPolygon[1][Index] = BottomCurve[1][i];
                    }
                    TheRefBorder = new STRegions(TheExtentPolygon, STRegion.TYPE.ELEMENTS, 2);
                }
            }
        }
        // Null when there are no points, the points all coincide, or there are no lines.
        return TheRefBorder;
    }

    // Find the control point under a location, -1 if none
    //************************************************************************************************
    protected int InControlPoint(double RefX, double RefY, double Tolerance) {
        // The first matching point wins, so overlapping points resolve to the lowest index. The
        // test is a square box with strict bounds, so a point exactly Tolerance away misses.
        int Index = -1;
        for (int i = 0; i < NumControlPoints && Index == -1; i++) {
            if (RefX > Xs[i] - Tolerance
                    && RefX < Xs[i] + Tolerance
                    && RefY < Ys[i] + Tolerance
                    && RefY > Ys[i] - Tolerance) {
                Index = i;
            }
        }
        return Index;
    }

    // Setting selected to false needs to kill selected control point
    //************************************************************************************************
    @Override
    public void SetSelected(boolean New) throws Exception {
        // The held point is cleared only when the item goes from selected to unselected.
        if (GetSelected() != New && !New) {
            SelectedControlPoint = -1;
        }
        super.SetSelected(New);
    }

    // SETTINGS Panel Management
    ///////////////////////////////////////////////////////////////////////////////////////////
    //************************************************************************************************
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
        TheDialog.AddTabPanel("Settings", new STItemTextPanel(), true);
        TheDialog.AddTabPanel("Text", new STItemTextTextPanel(), false);
        TheDialog.AddTabPanel("Banner", new MySettingsPanel(), false);
    }

    // MOUSE
    ///////////////////////////////////////////////////////////////////////////////////////////
    //************************************************************************************************
    @Override
    public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception {
        boolean Used = false;
        double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
        double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());

        // Tolerances
        double Tolerance = TheView.GetRefWidthFromPixelWidth(8.0);

        // In creation only pay attention to the control line
        if (GetCreating()) {
            // The point that follows the mouse is the trailing one set by StartCreate or
            // MousePressed.
            Xs[SelectedControlPoint] = RefX;
            Ys[SelectedControlPoint] = RefY;
            UpdateExtent();
            Used = true;
        } // Otherwise see if on any of the control points
        else {
            // Hovering only changes the cursor; it does not select a point.
            int Temp = InControlPoint(RefX, RefY, Tolerance);
            if (Temp >= 0) {
                TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                Used = true;
            }
        }

        // Handle base
        if (!Used) {
            // Anything not handled here falls through to the text item's behaviour.
            Used = super.MouseMoved(TheView, TheEvent);
        }
        return Used;
    }

    //************************************************************************************************
    @Override
    public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception {
        boolean Used = false;

        // Detect relative to document
        double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
        double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());

        // Tolerances
        double Tolerance = TheView.GetRefWidthFromPixelWidth(8.0);

        // In creation only pay attention to the control line
        if (GetCreating()) {
            // A double-click first delivers a press with count 1, which appends a point, and then
            // this press, which drops it. From points P0 and A, a double-click at B gives P0, A,
            // B, B, then P0, A, B, ending the curve at B.
            if (TheEvent.getClickCount() == 2) {
                SetCreating(false);
                SetNumControlPoints(NumControlPoints - 1);
                // The last point stays held, and the next release outside creation clears it.
                SelectedControlPoint = NumControlPoints - 1;
            } else {
                Xs[SelectedControlPoint] = RefX;
                Ys[SelectedControlPoint] = RefY;
                // Growing extrapolates a new point, but it is overwritten below so the new
                // trailing point starts under the cursor.
                SetNumControlPoints(NumControlPoints + 1);
                SelectedControlPoint++;
                Xs[SelectedControlPoint] = RefX;
                Ys[SelectedControlPoint] = RefY;
            }
            UpdateExtent();
            Used = true;
        } // Otherwise see if on any of the control points
        else {
            // A press away from every point sets -1, which also lets go of any point held before.
            SelectedControlPoint = InControlPoint(RefX, RefY, Tolerance);
            if (SelectedControlPoint >= 0) {
                SetSelected(true);
                TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                RepaintViews();
                Used = true;
            }
        }

        // Handle base
        if (!Used) {
            Used = super.MousePressed(TheView, TheEvent);
        }
        return Used;
    }

    //************************************************************************************************
    @Override
    public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception {
        boolean Used = false;

        // Detect relative to document
        double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
        double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());

        // Control point selected, move it and update
        if (NumControlPoints > 0) {
            if (SelectedControlPoint >= 0) {
                Xs[SelectedControlPoint] = RefX;
                Ys[SelectedControlPoint] = RefY;
                UpdateExtent();
                Used = true;
            }
        }

        // Handle base
        if (!Used) {
            Used = super.MouseDragged(TheView, TheEvent);
        }
        return Used;
    }

    //************************************************************************************************
    @Override
    public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception {
        boolean Used = false;

        // Release the selected control point
        if (!GetCreating()) {
            if (SelectedControlPoint >= 0) {
                SelectedControlPoint = -1;
                Used = true;
                RepaintViews();
            }
        }

        // Handle base
        if (!Used) {
            Used = super.MouseReleased(TheView, TheEvent);
        }
        return Used;
    }

    // PAINTING
    ///////////////////////////////////////////////////////////////////////////////////////////
    //*************************************************************************************************
    @Override
    public void PaintBackground(STView TheView) throws Exception {
        super.PaintBackground(TheView);
    }

    // Paint the symbol handles
    //*************************************************************************************************
    @Override
    public void PaintHandles(STView TheView) throws Exception {

        // Without control points use the base handles
        if (NumControlPoints == 0) {
            super.PaintHandles(TheView);
        }

        // Handles
        if (GetSelected()) {

            // Track how long this takes
            double StartTime = STSystemUtil.GetSeconds();
            if (GetNumLines() > 0) {
                STStyle OldStyle = TheView.GetStyle();
                UpdateCharBoxes(TheView);
                STStyle TheStyle = GetStyle();
                // Falls back to a default style when the item has none.
                if (TheStyle == null) {
                    TheStyle = new STStyle();
                }
                TheView.SetStyle(TheStyle);
                TheView.SetupText();

                // Draw the base curve
                if (SelectedControlPoint >= 0) {
                    if (BaseCurve != null) {
                        TheView.DrawRefLines(BaseCurve[0], BaseCurve[1], null, BaseCurve[0].length, false, 1.0);
                    }
                }
                // Restores the view's style so later painting is unaffected.
                TheView.SetStyle(OldStyle);

            }
            TotalPaintTime += STSystemUtil.GetSeconds() - StartTime;

            // Draw the control points
            for (int i = 0; i < NumControlPoints; i++) {
                double RefX = Xs[i];
                double RefY = Ys[i];
                TheView.PaintRefHandle(RefX, RefY, 0.0, true);
            }
        }
    }

    // Get the spine line (baseline)
    //************************************************************************************************
    @Override
    protected double[][] GetTextSpineCurve() throws Exception {
        double[][] SplineCurve = null;
        if (NumControlPoints > 0) {
            // The curve is computed fresh on each call instead of using the BaseCurve cache.
            SplineCurve = STBezierUtil.GetOpenBezier(20, Xs, Ys, NumControlPoints);
        } else {
            SplineCurve = super.GetTextSpineCurve();
        }
        return SplineCurve;
    }

    // Constructors
    ///////////////////////////////////////////////////////////////////////////////////////////
    //************************************************************************************************
    public STItemBanner() throws Exception {
        SetName("Banner");
    }

    // Own functions
    ///////////////////////////////////////////////////////////////////////////////////////////
    //************************************************************************************************
    public int GetNumControlPoints() {
        return NumControlPoints;
    }

    //************************************************************************************************
    public void SetNumControlPoints(int New) throws Exception {
        // The extent is read before any change, for use by the evenly spread layout below.
        STBounds TheExtent = GetExtent();
        if (New != NumControlPoints) {
            // With two or more points, the existing prefix is kept. Any added points continue from
            // the last point in steps of half the last segment. With last two points (0,0) and
            // (4,2), going from 2 to 4 points adds (6,3) and (8,4).
            if (NumControlPoints >= 2) {
                int NumToCopy = NumControlPoints;
                if (New < NumControlPoints) {
                    NumToCopy = New;
                }
                // New must not be negative, since a negative array size throws.
                double[] NewXs = new double[New];
                double[] NewYs = new double[New];
                for (int i = 0; i < NumToCopy; i++) {
                    NewXs[i] = Xs[i];
                    NewYs[i] = Ys[i];
                }
                if (New > NumControlPoints) {
                    double X1 = Xs[NumControlPoints - 2];
                    double Y1 = Ys[NumControlPoints - 2];
                    double X2 = Xs[NumControlPoints - 1];
                    double Y2 = Ys[NumControlPoints - 1];
                    double DX = (X2 - X1) / 2.0;
                    double DY = (Y2 - Y1) / 2.0;
                    for (int i = NumControlPoints; i < New; i++) {
                        int Offset = i - NumControlPoints;
                        NewXs[i] = X2 + DX * (Offset + 1);
                        NewYs[i] = Y2 + DY * (Offset + 1);
                    }
                }
                Xs = NewXs;
                Ys = NewYs;
                NumControlPoints = New;
            } else if (TheExtent != null) {
                NumControlPoints = New;
                Xs = new double[NumControlPoints];
                Ys = new double[NumControlPoints];
                double RefX = TheExtent.GetXMin();
                double RefY = TheExtent.GetYMax();
                double RefWidth = TheExtent.GetWidth();
                double RefHeight = TheExtent.GetHeight();
                double Factor = (RefWidth / NumControlPoints);
                for (int i = 0; i < NumControlPoints; i++) {
                    Xs[i] = RefX + Factor * i;
                    Ys[i] = RefY + RefHeight;
                    if (i == 1) {
                        // Point 1 is raised by 1 so the points never all share a y, which
                        // GetRefBorder needs to build a border.
                        Ys[i] = RefY + RefHeight + 1.0;
                    }
                }
            } else {
                // Without an extent, the points sit one unit apart along x at y 0, with point 1 at
                // y 1.
                NumControlPoints = New;
                Xs = new double[NumControlPoints];
                Ys = new double[NumControlPoints];
                for (int i = 0; i < NumControlPoints; i++) {
                    Xs[i] = (double) i;
                    Ys[i] = 0.0;
                    if (i == 1) {
                        Ys[i] = 1.0;
                    }
                }
            }
            // The extent is updated only when the count actually changed.
            UpdateExtent();
        }
    }

    // Start the item from a known point
    //************************************************************************************************
    public void StartCreate(double RefX, double RefY) throws Exception {
        // From zero points this lays out two points, and from more points it keeps the first two;
        // both are then set to the start location.
        SetNumControlPoints(2);
        Xs[0] = RefX;
        Ys[0] = RefY;
        Xs[1] = RefX;
        Ys[1] = RefY;
        UpdateExtent();
        // Point 1 is the trailing point that MouseMoved moves during creation.
        SelectedControlPoint = 1;
        SetCreating(true);
    }

    // Take over the given control points
    //************************************************************************************************
    public void TakeControlPoints(double[] NewRefXs, double[] NewRefYs, int NewNumPoints) throws Exception {
        // The arrays are kept by reference, so later changes by the caller affect the item.
        // NewNumPoints must not exceed their length.
        Xs = NewRefXs;
        Ys = NewRefYs;
        NumControlPoints = NewNumPoints;
        // Any held point is cleared, since its index may not fit the new points.
        SelectedControlPoint = -1;
        UpdateExtent();
    }
}
