/*
 * Holds an editable surface made of a grid of corner points, each with up to four edge control
 * points, plus one center point per cell, and draws it in a 3D view as a wire mesh. The
 * constructor lays out a 2 by 4 cell grid. PaintObject samples each cell through GetFactor and
 * joins neighbouring samples with line segments. When the object is selected, Paint3DHandles draws
 * a handle for every point and records the select ID it used in PositionSelectIDs and
 * CenterSelectIDs. SetSelectedPartFromID reads those tables to find the picked point, MouseDragged
 * passes that point to the inherited drag handler, and MouseReleased clears the choice, so the
 * tables must come from the latest handle paint.
 */
package com.ZalviVik.JOGL;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.fixedfunc.GLLightingFunc;

public class STBezierSurface extends STOrigin3D
{
    /**
     * Chooses the drawing path in PaintObject: a bilinear blend across the four corners of cell
     * 0,0, or a cubic patch per cell that uses the edge controls and the center.
     */
    private enum TYPE {FOUR_POINT, TWELVE_POINT}
    /**
     * Slot indices for the third level of Positions: the corner itself, then the control points
     * above, right of, below and left of it; a slot that a corner doesn't use stays null.
     */
    private static int CORNER = 0;
    private static int ABOVE = 1;
    private static int RIGHT = 2;
    private static int BELOW = 3;
    private static int LEFT = 4;
    private static int X_OFFSET = 1;
    private static int Y_OFFSET = 2;
    /**
     * Distance from a corner to each of its edge control points in the constructor's starting
     * layout.
     */
    private static double CONTROL_OFFSET = 16;
    /**
     * One x, y, z point per cell, indexed [row][column]; GetFactor gives it the weight of all four
     * interior controls of the patch.
     */
    private double[][][] Centers = null;
    /**
     * Select ID recorded for each center handle by Paint3DHandles; it is sized like the corner
     * grid, but only the first rows-1 by columns-1 entries are filled by the loop.
     */
    private int[][] CenterSelectIDs = null;
    /**
     * Indexed [corner row][corner column][slot][x, y, z]; with N cell rows the first index runs
     * from 0 to N, because neighbouring cells share corners.
     */
    private double[][][][] Positions = null;
    /**
     * First select ID given to each slot's handle in the latest Paint3DHandles call, or -1 for a
     * null slot.
     */
    private int[][][] PositionSelectIDs = null;
    private TYPE TheType = TYPE.FOUR_POINT;
    /**
     * Row, column and slot of the point being dragged; -1 means none, and only SelectedRow is
     * tested for that.
     */
    private int SelectedRow = -1;
    private int SelectedColumn = -1;
    private int SelectedCoordinate = -1;
    /**
     * True when the picked point is a cell center, in which case SelectedCoordinate stays -1.
     */
    private boolean SelectedCenter = false;
    private STOrigin3D.PART SelectedPart = null;

    ////// PRIVATE METHODS ///////////////////////////////////////////////////////

    private double GetFactor (int Column,
                              int Row,
                              double x,
                              double y,
                              int Dimension) throws Exception
    {
        // Evaluates one dimension of a 12 point bezier patch
        // Row and column are the bounding corners
        // The X values offset X and Y values offset Y
        // UL -- upper left, UR -- upper right, LL -- lower left, LR -- lower right
        double P_UL, P_ULX, P_ULY, P_UR, P_URX, P_URY, P_LL, P_LLX, P_LLY,
               P_LR, P_LRX, P_LRY;
        try
        {
            // Row and Column name the upper-left corner of the cell, so Row + 1 and Column + 1
            // must exist, and each corner must hold the edge controls that face into the cell, or
            // the lookup throws.
            P_UL =  Positions[Row][Column][CORNER][Dimension];
            P_ULX = Positions[Row][Column][RIGHT][Dimension];
            P_ULY = Positions[Row][Column][BELOW][Dimension];
            P_UR =  Positions[Row][Column + 1][CORNER][Dimension];
            P_URX = Positions[Row][Column + 1][LEFT][Dimension];
            P_URY = Positions[Row][Column + 1][BELOW][Dimension];
            P_LL =  Positions[Row + 1][Column][CORNER][Dimension];
            P_LLX = Positions[Row + 1][Column][RIGHT][Dimension];
            P_LLY = Positions[Row + 1][Column][ABOVE][Dimension];
            P_LR =  Positions[Row + 1][Column + 1][CORNER][Dimension];
            P_LRX = Positions[Row + 1][Column + 1][LEFT][Dimension];
            P_LRY = Positions[Row + 1][Column + 1][ABOVE][Dimension];
        }
        catch (Exception e)
        {
            throw e;
        }
        double P_CENTER = Centers[Row][Column][Dimension];

        double x_2 = x * x;
        double x_3 = x_2 * x;
        double xM1_1 = 1.0 - x;
        double xM1_2 = xM1_1 * xM1_1;
        double xM1_3 = xM1_2 * xM1_1;
        double y_2 = y * y;
        double y_3 = y_2 * y;
        double yM1_1 = 1.0 - y;
        double yM1_2 = yM1_1 * yM1_1;
        double yM1_3 = yM1_2 * yM1_1;

        // Cubic Bernstein weights with the highest power of x first. x1f goes with the left-side
        // points and x4f with the right-side points, so x = 0 lands on the right edge and x = 1 on
        // the left. In the same way y = 0 is the lower edge and y = 1 the upper one.
        double x1f = x_3;
        double x2f = x_2 * xM1_1;
        double x3f = x * xM1_2;
        double x4f = xM1_3;

        double y1f = y_3;
        double y2f = y_2 * yM1_1;
        double y3f = y * yM1_2;
        double y4f = yM1_3;

        // The middle terms take the factor 3 of the cubic basis; at x = 0.5 each raw weight is
        // 0.125, so the four weights are 0.125, 0.375, 0.375 and 0.125, which sum to 1.
        double CF = 3.0;
        // The center term stands in for all four interior controls: 9 times the sum of x2f·y2f,
        // x2f·y3f, x3f·y2f and x3f·y3f simplifies to 9·x(1-x)·y(1-y). It is zero along every edge,
        // so each edge is the cubic through its two corners and the two controls between them, and
        // x = y = 0 gives exactly P_LR.
        double X =  P_UL     * x1f * y1f +
                    CF * P_ULX  * x2f * y1f +
                    CF * P_URX  * x3f * y1f +
                    P_UR     * x4f * y1f +

                    CF * P_ULY  * x1f * y2f +
                    CF * P_URY  * x4f * y2f +
                    9.0 * P_CENTER * x * xM1_1 * y * yM1_1 +

                    CF * P_LLY * x1f * y3f +
                    CF * P_LRY * x4f * y3f +

                    P_LL  * x1f * y4f +
                    3.0 * P_LLX * x2f * y4f +
                    3.0 * P_LRX * x3f * y4f +
                    P_LR * x4f * y4f;

        return X;
    }

    /**
     * Draws one cell as 21 sampled curves in each direction: first lines of constant x stepping y,
     * then lines of constant y stepping x, each built from separate two-vertex GL_LINES segments.
     */
    private void PaintTwelvePoint (int Column,
                           int Row,
                           GL2 TheGL) throws Exception
    {
        double Inc = 0.05;
        double x = 0.0;
        double y = 0.0;
        double X, Y, Z;
        double LastX = 0.0;
        double LastY = 0.0;
        double LastZ = 0.0;
        // Blue emission colour for the mesh lines; PaintObject sets the emission back to black
        // after all cells are drawn.
        float Temp[] = STView3D.Get3DColor(Color.BLUE, STView3D.BLACK);

        // The 1e-10 allowance admits a step that rounding has pushed just past 1.0, so the sample
        // at the far edge of the cell is still taken after twenty additions of 0.05.
        for (x = 0.0; x - 0.0000000001 <= 1.0; x += Inc)
        {
            y = 0.0;
            LastX = 0.0;
            LastY = 0.0;
            LastZ = 0.0;
            for (; y - 0.0000000001 <= 1.0; y += Inc)
            {
                TheGL.glMaterialfv(GL.GL_FRONT, GLLightingFunc.GL_EMISSION,
                                   Temp, 0);
                X = GetFactor(Column, Row, x, y, 0);
                Y = GetFactor(Column, Row, x, y, 1);
                Z = GetFactor(Column, Row, x, y, 2);
                // y starts at exactly 0.0, so the first sample on each line only seeds LastX,
                // LastY and LastZ; the zeros set before the loop are never drawn.
                if (y != 0.0)
                {
                    TheGL.glBegin(GL2.GL_LINES);
                    TheGL.glVertex3d(X, Y, Z);
                    TheGL.glVertex3d(LastX, LastY, LastZ);
                    TheGL.glEnd();
                }
                LastX = X;
                LastY = Y;
                LastZ = Z;
            }
        }

        // The second pass crosses the first so that the cell shows as a grid rather than parallel
        // strokes.
        for (y = 0.0; y - 0.0000000001 <= 1.0; y += Inc)
        {
            x = 0.0;
            LastX = 0.0;
            LastY = 0.0;
            LastZ = 0.0;
            for (; x - 0.0000000001 <= 1.0; x += Inc)
            {
                TheGL.glMaterialfv(GL.GL_FRONT, GLLightingFunc.GL_EMISSION,
                                   Temp, 0);
                X = GetFactor(Column, Row, x, y, 0);
                Y = GetFactor(Column, Row, x, y, 1);
                Z = GetFactor(Column, Row, x, y, 2);
                if (x != 0.0)
                {
                    TheGL.glBegin(GL2.GL_LINES);
                    TheGL.glVertex3d(X, Y, Z);
                    TheGL.glVertex3d(LastX, LastY, LastZ);
                    TheGL.glEnd();
                }
                LastX = X;
                LastY = Y;
                LastZ = Z;
            }
        }
    }

    /**
     * Draws only cell 0,0, as a bilinear blend of its four corners with steps of 0.01; edge
     * controls and centers play no part here.
     */
    private void PaintFourPoint (GL2 TheGL)
    {
        double Inc = 0.01;
        double x = 0.0;
        double y = 0.0;
        double LastX = 0.0;
        double LastY = 0.0;
        double LastZ = 0.0;
        double X, Y, Z;
        int Row = 0;
        int Column = 0;
        float Temp[] = STView3D.Get3DColor(Color.BLUE, STView3D.BLACK);

        for (; x <= 1.0; x += Inc)
        {
            LastX = 0.0;
            LastY = 0.0;
            LastZ = 0.0;
            for (y = 0.0; y <= 1.0; y += Inc)
            {
                TheGL.glMaterialfv(GL.GL_FRONT, GLLightingFunc.GL_EMISSION,
                                   Temp, 0);
                // The weights are x·y, (1-x)·y, (1-x)·(1-y) and x·(1-y) for upper-left,
                // upper-right, lower-right and lower-left; they sum to 1, and x = y = 1 gives the
                // upper-left corner, the same orientation GetFactor uses.
                X = Positions[Row][Column][CORNER][0] * x * y -
                    Positions[Row][Column + 1][CORNER][0] * (x - 1) * y +
                    Positions[Row + 1][Column + 1][CORNER][0] * (x - 1) * (y - 1) -
                    Positions[Row + 1][Column][CORNER][0] * x * (y - 1);
                Y = Positions[Row][Column][CORNER][1] * x * y -
                    Positions[Row][Column + 1][CORNER][1] * (x - 1) * y +
                    Positions[Row + 1][Column + 1][CORNER][1] * (x - 1) * (y - 1) -
                    Positions[Row + 1][Column][CORNER][1] * x * (y - 1);
                Z = Positions[Row][Column][CORNER][2] * x * y -
                    Positions[Row][Column + 1][CORNER][2] * (x - 1) * y +
                    Positions[Row + 1][Column + 1][CORNER][2] * (x - 1) * (y - 1) -
                    Positions[Row + 1][Column][CORNER][2] * x * (y - 1);
                if (y != 0.0)
                {
                    TheGL.glBegin(GL2.GL_LINES);
                    TheGL.glVertex3d(X, Y, Z);
                    TheGL.glVertex3d(LastX, LastY, LastZ);
                    TheGL.glEnd();
                }
                LastX = X;
                LastY = Y;
                LastZ = Z;
            }
        }

        for (y = 0.0; y <= 1.0; y += Inc)
        {
            x = 0.0;
            LastX = 0.0;
            LastY = 0.0;
            LastZ = 0.0;
            for (; x <= 1.0; x += Inc)
            {
                TheGL.glMaterialfv(GL.GL_FRONT, GLLightingFunc.GL_EMISSION,
                                   Temp, 0);
                X = Positions[Row][Column][CORNER][0] * x * y -
                    Positions[Row][Column + 1][CORNER][0] * (x - 1) * y +
                    Positions[Row + 1][Column + 1][CORNER][0] * (x - 1) * (y - 1) -
                    Positions[Row + 1][Column][CORNER][0] * x * (y - 1);
                Y = Positions[Row][Column][CORNER][1] * x * y -
                    Positions[Row][Column + 1][CORNER][1] * (x - 1) * y +
                    Positions[Row + 1][Column + 1][CORNER][1] * (x - 1) * (y - 1) -
                    Positions[Row + 1][Column][CORNER][1] * x * (y - 1);
                Z = Positions[Row][Column][CORNER][2] * x * y -
                    Positions[Row][Column + 1][CORNER][2] * (x - 1) * y +
                    Positions[Row + 1][Column + 1][CORNER][2] * (x - 1) * (y - 1) -
                    Positions[Row + 1][Column][CORNER][2] * x * (y - 1);
                if (x != 0.0)
                {
                    TheGL.glBegin(GL2.GL_LINES);
                    TheGL.glVertex3d(X, Y, Z);
                    TheGL.glVertex3d(LastX, LastY, LastZ);
                    TheGL.glEnd();
                }
                LastX = X;
                LastY = Y;
                LastZ = Z;
            }
        }
    }

    /**
     * Draws every cell of the surface between a matrix push and pop, choosing the sampling path
     * from TheType.
     */
    private void PaintObject (STView3D TheView3D) throws Exception
    {
        GL2 TheGL = TheView3D.GetGL();
        float Size = (float) TheView3D.GetSizeFactor();
        int NumRows, NumColumns;

        TheGL.glPushMatrix();

        float Temp[] = STView3D.Get3DColor(Color.WHITE, STView3D.WHITE);
        TheGL.glMaterialfv(GL.GL_FRONT, GLLightingFunc.GL_AMBIENT_AND_DIFFUSE,
                           Temp, 0);
        // The corner grid has one more row and column than there are cells, so these counts are
        // cells; 3 by 5 corners give 2 by 4 patches.
        NumRows = Positions.length - 1;
        NumColumns = Positions[0].length - 1;

        switch (TheType)
        {
            case FOUR_POINT:

                PaintFourPoint(TheGL);
                break;

            case TWELVE_POINT:
                for (int Row = 0; Row < NumRows; Row++)
                {
                    for (int Column = 0; Column < NumColumns; Column++)
                    {
                        PaintTwelvePoint(Column, Row, TheGL);
                    }
                }
                break;
        }

        // Sets the emission back to black so that geometry drawn after this object is not tinted
        // by the blue mesh colour.
        Temp = STView3D.Get3DColor(Color.BLACK, STView3D.BLACK);
        TheGL.glMaterialfv(GL.GL_FRONT, GLLightingFunc.GL_EMISSION,
                           Temp, 0);

        TheGL.glPopMatrix();
    }

    ////// OVERRIDES STOrigin3D METHODS //////////////////////////////////////////

    @Override
    public STBase.PHASE GetPhase ()
    {
        return STBase.PHASE.DEVELOPMENT;
    }

    @Override
    public void AddSettingsPanels (STSettingsDialog TheDialog) throws Exception
    {
    }

    @Override
    public void SetSelected (boolean New) throws Exception
    {
        // Forgets the picked handle part before the base class changes the selection state.
        SelectedPart = PART.NONE;
        super.SetSelected(New);
    }

    @Override
    public void SetExtent (STBounds New) throws Exception
    {
        // Sets a unit size on the caller's own bounds object before the base class takes it;
        // Positions and Centers are not touched here.
        New.SetWidth(1.0);
        New.SetHeight(1.0);
        New.SetDepth(1.0);
        super.SetExtent(New);
    }

    @Override
    public void Paint (STView TheView) throws Exception
    {
        if (TheView instanceof STView3D)
        {
            // Handles are drawn with select ID -1 before the mesh; views that are not 3D fall back
            // to the base class drawing.
            if (GetSelected())
            {
                Paint3DHandles((STView3D) TheView, -1);
                PaintObject((STView3D) TheView);
            }
            else
            {
                PaintObject((STView3D) TheView);
            }
        }
        else
        {
            super.Paint(TheView);
        }
    }

    @Override
    public boolean MouseReleased (STView TheView,
                                  MouseEvent TheEvent) throws Exception
    {
        // The base class sees the release first; the return value reports only whether this object
        // was tracking a dragged point.
        super.MouseReleased(TheView, TheEvent);
        boolean Used = false;

        if (SelectedRow != -1)
        {
            SelectedRow = -1;
            SelectedColumn = -1;
            SelectedCoordinate = -1;
            SelectedCenter = false;

            Used = true;
        }

        return Used;
    }

    ////// PUBLIC METHODS ////////////////////////////////////////////////////////

    public STBezierSurface () throws Exception
    {
        int NumRows, NumColumns;
        // The reference rectangle spans -180 to 180 across and 90 down to -90; the negative height
        // makes each row step downward.
        double RefLeft = -180.0;
        double RefTop = 90.0;
        double RefWidth = 360.0;
        double RefHeight = -180.0;

        NumRows = 2;
        NumColumns = 4;

        // With 4 columns and 2 rows each cell is 90 wide and -90 high. Cell row 0, column 1 gets
        // Left -90 and Top 90, so its upper-left corner is (-90, 90, 0), with RIGHT at (-74, 90,
        // 0) and BELOW at (-90, 74, 0).
        double CellWidth = RefWidth / NumColumns;
        double CellHeight = RefHeight / NumRows;

        TheType = TYPE.TWELVE_POINT;
        // Each corner has five slots, left null until a cell touching that corner fills them; the
        // 2 by 4 cells need 3 by 5 corners.
        Positions = new double[NumRows + 1][NumColumns + 1]
                              [5][];
        Centers = new double[NumRows]
                            [NumColumns][];

        for (int Row = 0; Row < NumRows; Row++)
        {
            for (int Column = 0; Column < NumColumns; Column++)
            {
                double Left = RefLeft + CellWidth * Column;
                double Top = RefTop + CellHeight * Row;
                double X = Left;
                double Y = Top;

                // Each cell writes its four corners and the two inward-facing controls of each.
                // Corners shared with a neighbour are written again with equal values, and the
                // slots facing out from the grid's rim stay null, which Paint3DHandles skips.
                Positions[Row][Column][CORNER] = new double[]{X, Y, 0.0};
                Positions[Row][Column][RIGHT] = new double[]{X + CONTROL_OFFSET,
                                                                         Y, 0.0};
                Positions[Row][Column][BELOW] = new double[]{X,
                                                                        Y - CONTROL_OFFSET, 0.0};

                X = Left + CellWidth;
                Y = Top;
                Positions[Row][Column + 1][CORNER] = new double[]{X, Y, 0.0};
                Positions[Row][Column + 1][LEFT] = new double[]{X - CONTROL_OFFSET,
                                                                            Y, 0.0};
                Positions[Row][Column + 1][BELOW] = new double[]{X,
                                                                            Y - CONTROL_OFFSET, 0.0};

                X = Left;
                Y = Top + CellHeight;
                Positions[Row + 1][Column][CORNER] = new double[]{X, Y, 0.0};
                Positions[Row + 1][Column][RIGHT] = new double[]{X + CONTROL_OFFSET,
                                                                         Y, 0.0};
                Positions[Row + 1][Column][ABOVE] = new double[]{X,
                                                                        Y + CONTROL_OFFSET, 0.0};

                X = Left + CellWidth;
                Y = Top + CellHeight;
                Positions[Row + 1][Column + 1][CORNER] = new double[]{X, Y, 0.0};
                Positions[Row + 1][Column + 1][LEFT] = new double[]{X - CONTROL_OFFSET,
                                                                            Y, 0.0};
                Positions[Row + 1][Column + 1][ABOVE] = new double[]{X,
                                                                            Y + CONTROL_OFFSET, 0.0};

                // The center sits at the cell's midpoint, which for cell 0,0 is (-135, 45, 0).
                X = Left + (CellWidth / 2.0);
                Y = Top + (CellHeight / 2.0);
                Centers[Row][Column] = new double[]{X, Y, 0.0};
            }
        }
    }

    /**
     * Draws one reference line between two points by splitting them into the per-axis arrays that
     * DrawRefLines takes.
     */
    private void DrawRefLine (STView3D TheView3D,
                              double[] Coordinate1,
                              double[] Coordinate2) throws Exception
    {
        double[] Xs = new double[]{Coordinate1[0], Coordinate2[0]};
        double[] Ys = new double[]{Coordinate1[1], Coordinate2[1]};
        double[] Zs = new double[]{Coordinate1[2], Coordinate2[2]};

        TheView3D.DrawRefLines(Xs, Ys, Zs, 2, false, 0.0);
    }

    @Override
    public int Paint3DHandles (STView3D TheView3D,
                               int SelectID) throws Exception
    {
        int NumRows = Positions.length;
        int NumColumns = Positions[0].length;
        int Row, Column, Coordinate;

        // Both select-ID tables are rebuilt on every call, so they only reflect the latest paint.
        // If the object is unselected and SelectID is negative, they stay zero-filled and SelectID
        // comes back unchanged.
        PositionSelectIDs = new int[NumRows][NumColumns][5];
        CenterSelectIDs = new int[NumRows][NumColumns];

        if (GetSelected() || SelectID >= 0)
        {
            if (SelectID >= 0)
            {
                int i = 12;
            }

            final boolean[] AllowsRotationFlags =
            {
                false,
                false,
                false
            };

            // Draw handles
            for (Row = 0; Row < NumRows; Row++)
            {
                for (Column = 0; Column < NumColumns; Column++)
                {
                    for (Coordinate = 0; Coordinate < 5; Coordinate++)
                    {
                        if (Positions[Row][Column][Coordinate] != null)
                        {
                            // Each non-null slot records the current ID, then gets a reference
                            // line to its own corner (zero length for the corner itself). The ID
                            // returned by Paint3DHandle becomes the start for the next handle.
                            PositionSelectIDs[Row][Column][Coordinate] = SelectID;
                            DrawRefLine(TheView3D, Positions[Row][Column][Coordinate],
                                        Positions[Row][Column][CORNER]);
                            SelectID = STOrigin3D.Paint3DHandle(TheView3D,
                                                                SelectID,
                                                                Positions[Row][Column][Coordinate], null,
                                                                AllowsRotationFlags);
                        }
                        else
                        {
                            PositionSelectIDs[Row][Column][Coordinate] = -1;
                        }
                    }
                }
            }

            // Draw center handles
            if (Centers != null)
            {
                // Centers has one fewer row and one fewer column than the corner grid, so the
                // bounds shrink before the center loop.
                NumRows = NumRows - 1;
                NumColumns = NumColumns - 1;

                for (Row = 0; Row < NumRows; Row++)
                {
                    for (Column = 0; Column < NumColumns; Column++)
                    {
                        if (Centers[Row][Column] != null)
                        {
                            CenterSelectIDs[Row][Column] = SelectID;
                            SelectID = STOrigin3D.Paint3DHandle(TheView3D, SelectID, Centers[Row][Column],
                                                                null, AllowsRotationFlags);
                        }
                        else
                        {
                            CenterSelectIDs[Row][Column] = -1;
                        }
                    }
                }
            }
        }

        // The returned value is the ID after the last handle painted here.
        return SelectID;
    }

    @Override
    public boolean MouseDragged (double[] MouseCursorAtZero,
                                 double[] MouseCursorAtOne)
    {
        boolean Used = false;

        // Acts only after SetSelectedPartFromID has found a point; the point's array itself is
        // passed, so any change the inherited handler makes lands directly in Positions or
        // Centers.
        if (SelectedRow != -1)
        {
            if (!SelectedCenter)
            {
                Used = MouseDragged(SelectedPart, Positions[SelectedRow][
                                    SelectedColumn][SelectedCoordinate], null,
                                    MouseCursorAtZero, MouseCursorAtOne);
            }
            else
            {
                Used = MouseDragged(SelectedPart, Centers[SelectedRow][
                                    SelectedColumn], null, MouseCursorAtZero, MouseCursorAtOne);
            }
        }

        return Used;
    }

    @Override
    public void SetSelectedPartFromID (int SelectedID) throws Exception
    {
        // A pick on an unselected surface unselects everything else and selects this surface; its
        // handle parts are resolved on the next pick.
        if (!GetSelected())
        {
            STApp.UnselectAll();
            SetSelected(true);
        }
        else
        {
            // Turns the part ID (1 for this surface's first ID) back into the select ID that the
            // tables hold; the remainder selects the part, offset by one because PART entry 0 is
            // not a handle part.
            SelectedID += PositionSelectIDs[0][0][CORNER] - 1;

            // Work out which part of the handle was picked
            final int SelectedPartIndex = (SelectedID - 1) % 3;
            // (SelectedID - 1) % 3 gives 0, 1 or 2, matching the three-ID range each handle is
            // searched over. If the first corner was recorded at 1 and the next handle at 4, part
            // ID 5 stays 5, gives index 1 and PART.values()[2], and falls in the second handle's
            // range of 4 to 6.
            SelectedPart = STOrigin3D.PART.values()[SelectedPartIndex + 1];
            int NumRows = Positions.length;
            int NumColumns = Positions[0].length;
            int Row, Column, Coordinate;

            // Clears the previous pick so that an ID matching no handle leaves nothing selected.
            SelectedRow = -1;
            SelectedColumn = -1;
            SelectedCoordinate = -1;
            SelectedCenter = false;
            final int SelectedIndex = (SelectedID - 1) / 3;
            for (Row = 0; Row < NumRows; Row++)
            {
                for (Column = 0; Column < NumColumns; Column++)
                {
                    for (Coordinate = 0; Coordinate < 5; Coordinate++)
                    {
                        int CoordinateID = PositionSelectIDs[Row][Column][Coordinate];
                        // Null slots hold -1, so their range is -1 to 1; the loop has no break, so
                        // if ranges overlap, the last match in row, column and slot order wins.
                        if (SelectedID >= CoordinateID &&
                                SelectedID <= CoordinateID + 2)
                        {
                            SelectedRow = Row;
                            SelectedColumn = Column;
                            SelectedCoordinate = Coordinate;
                        }
                    }
                }
            }

            // Centers are searched only when no corner or control matched; a center match sets
            // SelectedCenter and leaves SelectedCoordinate at -1.
            if (SelectedRow == -1)
            {
                // Handle center point handles
                for (Row = 0; Row < NumRows - 1; Row++)
                {
                    for (Column = 0; Column < NumColumns - 1; Column++)
                    {
                        int CoordinateID = CenterSelectIDs[Row][Column];

                        if (SelectedID >= CoordinateID && SelectedID <= CoordinateID + 2)
                        {
                            SelectedRow = Row;
                            SelectedColumn = Column;
                            SelectedCenter = true;
                        }
                    }
                }
            }
        }
    }
}
