/*
 * A transform with no inputs and one STBPOS output that fills that output with a grid of NumRows
 * by NumColumns corner points, indexed [row][column] and each holding {X, Y, Z}. The settings
 * panel edits the shape type and the grid counts, and Process hands the chosen type to
 * SetupCorners. SetupCorners first clears every closure and continuity flag on the output and then
 * sets them again for the cone and ellipsoid cases before storing the corners. The generators step
 * angles or distances across columns and rows, and most of them divide by NumRows-1 or
 * NumColumns-1, so two or more of each are needed for finite spacing.
 */
package com.ZalviVik.JOGL;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

public class STBPOSCreator extends STTransform
{
    public static enum TYPE {PLANE_X_Y, CONE, ELLIPSOID, PLANE_X_Z, FLATTENED_CONE}

    // Variables
    private TYPE TheType = TYPE.ELLIPSOID;
    private int NumRows = 5;
    private int NumColumns = 5;

    // ------------- All of the work to display and change Settings ----------------
    public class SettingsPanel extends STControlPanel
    {
        /**
         * These references exist only after SetSettingsToUI has run, so GetSettingsFromUI must be
         * called after it.
         */
        private STComboBoxControl TypeControl = null;
        private STTextFieldControl NumRowsControl = null;
        private STTextFieldControl NumColumnsControl = null;

        public void SetSettingsToUI() throws Exception
        {
            // Each control starts out showing the transform's current field value, so reopening
            // the dialog shows the last settings.
            TypeControl = AddComboBoxControl("Type:", TYPE.values(), TheType);
            NumRowsControl = AddTextFieldControl("NumRows:", NumRows);
            NumColumnsControl = AddTextFieldControl("NumColumns:", NumColumns);
            UpdateBounds();
        }

        public void GetSettingsFromUI() throws Exception
        {
            // Writes straight into the outer transform's fields, so the next Process call uses the
            // new type and counts.
            TheType = (TYPE) TypeControl.GetSelectedItem();
            NumRows = NumRowsControl.GetInt();
            NumColumns = NumColumnsControl.GetInt();
        }

    }



    // ------------------------------------------------------------------------------------
    // The methods that make this a transform
    // ------------------------------------------------------------------------------------
    public String GetMenuItemText() {return "Create...";}

    /**
     * Zero inputs makes this a pure generator; Process reads only Outputs.
     */
    public int GetNumInputs() {return 0;}

    public int GetNumOutputs() {return 1;}
    public Class[] GetOutputClasses(int Index) throws Exception {return new Class[] {STBPOS.class};}
    public String GetDefaultOutputName(int Index) throws Exception {return "New";}

    public void Process(STContent[] Inputs, STContent[] Outputs) throws Exception
    {
        // ------ Outputs ------
        STBPOS TheLayer = (STBPOS) Outputs[0];
        // The cast happens before this check, so a wrong output type fails with a
        // ClassCastException rather than this message.
        if (TheLayer == null) {throw new Exception("Sorry, the output layer is not setup");}

        try
        {
            // Create the grid points of the specific type
            SetupCorners(TheType, TheLayer);
        }

        catch (Exception e)
        {
            // Rethrown unchanged, so callers see the original exception from SetupCorners.
            throw e;
        }
    }

    public STBase.PHASE GetPhase() {return STBase.PHASE.RELEASED;}

    // ---------- This is where the settings are specified to the settings dialog ----------
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        // Calling the base class first keeps its tabs in the dialog ahead of the Settings tab.
        super.AddSettingsPanels(TheDialog);
        // If I wanted to create a panel compleletely from scratch, I'd do TheDialog.AddPanel(), giving it a name and JPanel
        // But, with my ControlPanel, I can add STComboBoxControls, STTextFieldControls, STCheckBoxesControl...
        TheDialog.AddTabPanel("Settings", new SettingsPanel(), true);
    }

    public STBPOSCreator() throws Exception
    {
        SetName("New Bezier Surface");
    }
    // ------------------------------------------------------------------------------------
    // Protected - The worker methods
    // ------------------------------------------------------------------------------------
    protected double[][][] GetEllipsoid(boolean Close)
    {
        double[][][] TheCorners = null;

        // Rows run from the north pole down to the south pole on a sphere of radius 50; each row
        // is a circle of latitude.
        TheCorners = new double[NumRows][NumColumns][];
        // An open ring spaces NumColumns points over the full turn, e.g. 5 columns step -72
        // degrees; a closed ring divides by NumColumns-1 so the last point lands back on the
        // first.
        double LongitudeInc = -2*Math.PI/NumColumns;
        if (Close) {LongitudeInc = -2*Math.PI/(NumColumns-1);} // Because if closed, the rightmost one equals leftmost

        double LatitudeInRadians = Math.PI/2;
        // With 5 rows the step is -45 degrees, giving latitudes 90, 45, 0, -45 and -90, so Z runs
        // 50, 35.36, 0, -35.36 and -50.
        double LatitudeInc = -Math.PI/(NumRows-1);

        for (int Row=0; Row<NumRows; Row++)
        {
            // Calculate an upfront Z and latitude's parallel size
            double Z = Math.sin(LatitudeInRadians) * 50;
            // At the poles the cosine is zero, so every point in the first and last rows collapses
            // to one point.
            double ParallelRadius = Math.cos(LatitudeInRadians) * 50;

            double LongitudeInRadians = 0;

            for (int Column=0; Column<NumColumns; Column++)
            {
                double Sin = Math.sin(LongitudeInRadians);
                double Cos = Math.cos(LongitudeInRadians);

                double X = Sin * ParallelRadius;
                double Y = Cos * ParallelRadius;

                TheCorners[Row][Column] = new double[] {X,Y,Z};
                LongitudeInRadians += LongitudeInc;
            }

            LatitudeInRadians += LatitudeInc;
        }

        return TheCorners;
    }

    // For PLANE_X_Y the plane lies in X/Y with Z = OtherValue, otherwise it lies in X/Z with Y = OtherValue
    protected double[][][] GetPlane(double OtherValue)
    {
        double[][][] TheCorners = null;

        double RefLeft = -180;
        double RefTop = 90;
        double RefWidth = 360;
        double RefHeight = -180;

        // Spans -180 to 180 across columns and 90 to -90 down rows, e.g. 5 columns and 5 rows give
        // X of -180, -90, 0, 90, 180 and a second coordinate of 90, 45, 0, -45, -90.
        double CellWidth = RefWidth / (NumColumns-1);
        double CellHeight = RefHeight / (NumRows-1);

        double X = 0;
        double Y = 0;
        double Z = OtherValue;

        TheCorners = new double[NumRows][NumColumns][];

        // Reads the TheType field rather than a parameter, so every type other than PLANE_X_Y
        // builds the X/Z plane with Y fixed at OtherValue.
        if (TheType == TYPE.PLANE_X_Y) {Z = OtherValue;}
        else                                    {Y = OtherValue;}

        for (int Row=0; Row<NumRows; Row++)
        {
            for (int Column=0; Column<NumColumns; Column++)
            {
                double Easting = RefLeft + (CellWidth * Column);
                double Northing = RefTop + (CellHeight * Row);

                if (TheType == TYPE.PLANE_X_Y)
                {
                    X = Easting; Y = Northing;
                }
                else
                {
                    X = Easting; Z = Northing;
                }

                TheCorners[Row][Column] = new double[] { X, Y, Z };
            }
        }

        return TheCorners;
    }

    protected double[][][] GetRadial(double Radius1, double Radius2, double DegreesAngle, int FlatDimension, double OtherValue)
    {
        double[][][] TheCorners = null;

        double RefLeft = -180;
        double RefTop = 90;
        double RefWidth = 360;
        double RefHeight = -180;

        // These grid steps only feed Easting and Northing, which are replaced by the polar values
        // below.
        double CellWidth = RefWidth / NumColumns;
        double CellHeight = RefHeight / NumRows;

        // Whichever axis FlatDimension leaves out keeps OtherValue; a FlatDimension outside 0 to 2
        // leaves all three at OtherValue.
        double X = OtherValue;
        double Y = OtherValue;
        double Z = OtherValue;

        TheCorners = new double[NumRows][NumColumns][];

        // Dual of the Y/Z or X/Y ranges of -180 to 180 and 90 to -90 that we've been using elsewhere was
        // a start angle of 360 and an end angle of zero.
        double RadStartAngle = Math.toRadians(360 - DegreesAngle);
        double RadEndAngle = Math.toRadians(DegreesAngle);
        double RadSweepAngle = RadStartAngle - RadEndAngle;
        // The arc runs from 360-DegreesAngle down to DegreesAngle, e.g. 30 degrees with 5 columns
        // gives a sweep of 300 and steps of -75, so the points sit at 330, 255, 180, 105 and 30
        // degrees.
        double RadAngleInc = -RadSweepAngle / (NumColumns-1);

        for (int Row=0; Row<NumRows; Row++)
        {
            // Uses Row/NumRows, so with 5 rows the radius moves 0, 0.2, 0.4, 0.6 and 0.8 of the
            // way from Radius1 toward Radius2.
            double Radius = Radius1 + (  ( Radius2 - Radius1 ) * ( (double) Row / NumRows )   );
            double RadAngle = RadStartAngle;

            for (int Column=0; Column<NumColumns; Column++)
            {
                double Easting = RefLeft + (CellWidth * Column);
                double Northing = RefTop + (CellHeight * Row);

                Easting = Math.sin(RadAngle) * Radius;
                Northing = Math.cos(RadAngle) * Radius;

                // FlatDimension names the axis that stays constant: 0 keeps X, 1 keeps Y and 2
                // keeps Z.
                switch (FlatDimension)
                {
                    case 0:
                        Y = Easting;
                        Z = Northing;
                        break;
                    case 1:
                        X = Easting;
                        Z = Northing;
                        break;
                    case 2:
                        X = Easting;
                        Y = Northing;
                        break;
                }

                TheCorners[Row][Column] = new double[] { X, Y, Z };

                RadAngle += RadAngleInc;
            }
        }

        return TheCorners;
    }

    // The Top and Bottom radius are somewhat arbitrary, but used to match the sphere on top/bottom.
    protected double[][][] GetCone(double TopRadius, double BottomRadius, boolean Close)
    {
        double[][][] TheCorners = null;

        double RefTop = 90;
        double RefHeight = -180;

        TheCorners = new double[NumRows][NumColumns][];

        // Column spacing follows the same open-or-closed rule as the ellipsoid, so the ring closes
        // only when Close is true.
        double IncAngle = -2*Math.PI/NumColumns;
        if (Close) {IncAngle = -2*Math.PI/(NumColumns-1);} // Because if closed, the rightmost one equals leftmost
        double Z = RefTop;
        // Z steps down from 90 to -90, e.g. -45 per row with 5 rows.
        double ZInc = RefHeight / (NumRows-1);

        for (int Row=0; Row<NumRows; Row++)
        {
            double LongitudeInRadians = 0;

            for (int Column=0; Column<NumColumns; Column++)
            {
                double Sin = Math.sin(LongitudeInRadians);
                double Cos = Math.cos(LongitudeInRadians);

                // The blend factor reaches (NumRows-1)/NumRows on the last row, e.g. 0.8 with 5
                // rows; SetupCorners passes equal radii, so its cone has constant radius 50.
                double Factor = (double) Row / NumRows;
                double Radius = (TopRadius * (1-Factor)) + (BottomRadius * Factor);
                double X = Sin * Radius;
                double Y = Cos * Radius;

                TheCorners[Row][Column] = new double[] {X,Y,Z};
                LongitudeInRadians += IncAngle;
            }

            Z += ZInc;
        }
        return TheCorners;
    }

    protected void SetupCorners(TYPE TheType, STBPOS ThePOS) throws Exception
    {
        double[][][] TheCorners = null;

        // All flags are cleared first so that the plane types, which set none of them, never
        // inherit flags from an earlier run on the same output.
        ThePOS.SetTopClosed(false);
        ThePOS.SetBottomClosed(false);
        ThePOS.SetTopContinuous(false);
        ThePOS.SetBottomContinuous(false);
        ThePOS.SetSidesConnect(false);
        ThePOS.SetSidesContinuous(false);

        // The cone joins and smooths its sides but leaves top and bottom open; the ellipsoid
        // closes and smooths all of them.
        if (TheType == TYPE.CONE)
        {
            ThePOS.SetTopClosed(false);
            ThePOS.SetBottomClosed(false);
            ThePOS.SetTopContinuous(false);
            ThePOS.SetBottomContinuous(false);
            ThePOS.SetSidesConnect(true);
            ThePOS.SetSidesContinuous(true);

            TheCorners = GetCone(50,50, false);
        }
        else if (TheType == TYPE.ELLIPSOID)
        {
            ThePOS.SetTopClosed(true);
            ThePOS.SetBottomClosed(true);
            ThePOS.SetTopContinuous(true);
            ThePOS.SetBottomContinuous(true);
            ThePOS.SetSidesConnect(true);
            ThePOS.SetSidesContinuous(true);

            // Passing false spaces the columns as an open ring, even though SetSidesConnect(true)
            // joins the last column to the first.
            TheCorners = GetEllipsoid(false);
        }
        else
        {
            // PLANE_X_Y, PLANE_X_Z and FLATTENED_CONE all reach this branch, and GetPlane uses the
            // TheType field to pick the plane's orientation.
            TheCorners = GetPlane(0);
        }

        ThePOS.SetCorners(TheCorners);
    }

    /**
     * These setters bypass the dialog; values below two make the row or column spacing in the
     * generators non-finite.
     */
    public void SetNumRows(int NewNumRows)       {NumRows = NewNumRows;}
    public void SetNumColumns(int NewNumColumns) {NumColumns = NewNumColumns;}
}
