/*
 * Labels the line work of region layers with text: for each segment of each curve it can print the
 * segment's direction at its midpoint and its length offset beside it, and at vertices the angle
 * between neighbouring segments. DrawRefLines does all the painting from per-curve reference
 * coordinates and reads seven display options. WriteProperties and ReadProperties persist those
 * options, and the inner settings panel edits them directly on the painter. The constructor gives
 * the painter a style with neither fill nor pen.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STStyleSettingControl;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STCoordinateUtil;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.Container;

public class STPainterMeetsAndBounds extends STPainter 
{
    /**
     * Coordinate format handed to STCoordinateUtil.GetDMS for direction labels; it is the one
     * option stored as an enum and cast back when read.
     */
    private STCoordinateUtil.FORMAT TheFormat = STCoordinateUtil.FORMAT.DEGREES_MINUTES_SECONDS;
    /**
     * The direction digit limit goes to GetDMS, while the distance and angle limits go to
     * STStringUtil.FormatDouble in DrawRefLines.
     */
    private int MaxDirectionDigits = 2;
    private int MaxDistanceDigits = 6;
    private int MaxAngleDigits = 6;
    /**
     * Each flag switches one kind of label on or off independently of the others; all three start
     * on.
     */
    private boolean ShowDistance = true;
    private boolean ShowDirection = true;
    private boolean ShowAngles = true;

    private static String[][] ToDos = {
        {"If the layer is not in geographic, need to project the data back to compute distances and angles"},
        {"Limit the number of labels based on line length"},
    };

    @Override
   public STBase.PHASE GetPhase()
    {
        return(STBase.PHASE.ALPHA);
    }

    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        super.WriteProperties(TheWriter);
        // Own values go in a child object written after the parent's values; ReadProperties looks
        // up the same object name and keys, so a rename must change both methods.
        TheWriter.OpenObject("STPainterMeetsAndBounds");
        TheWriter.Write("TheFormat", TheFormat);
        TheWriter.Write("MaxDirectionDigits", MaxDirectionDigits);
        TheWriter.Write("MaxDistanceDigits", MaxDistanceDigits);
        TheWriter.Write("MaxAngleDigits", MaxAngleDigits);
        TheWriter.Write("ShowDistance", ShowDistance);
        TheWriter.Write("ShowDirection", ShowDirection);
        TheWriter.Write("ShowAngles", ShowAngles);
        TheWriter.CloseObject();
    }

    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STPainterMeetsAndBounds");
        // A missing child node leaves every field as it is, and each Get takes the current value
        // as its default, so a saved file lacking some key keeps that field unchanged.
        if (MyNode != null)
        {
            // The stored format comes back untyped and is cast to the enum, which relies on
            // WriteProperties having stored an STCoordinateUtil.FORMAT.
            TheFormat = (STCoordinateUtil.FORMAT)MyNode.Get("TheFormat", TheFormat);
            MaxDirectionDigits = MyNode.Get("MaxDirectionDigits", MaxDirectionDigits);
            MaxDistanceDigits = MyNode.Get("MaxDistanceDigits", MaxDistanceDigits);
            MaxAngleDigits = MyNode.Get("MaxAngleDigits", MaxAngleDigits);
            ShowDistance = MyNode.Get("ShowDistance", ShowDistance);
            ShowDirection = MyNode.Get("ShowDirection", ShowDirection);
            ShowAngles = MyNode.Get("ShowAngles", ShowAngles);
        }
    }

    @Override
    public boolean AllowContainer(Class ContainerClass)
    {
        boolean Result = false;

        // Accepts STLayerRegions and any subclass of it; every other container is refused.
        if (STLayerRegions.class.isAssignableFrom(ContainerClass))
        {
            Result = true;
        }
        return(Result);
    }
    
    @Override
    protected void AddMenuItems(Container ThePopupMenu) throws Exception
    {
        super.AddMenuItems(ThePopupMenu);
    }

    /**
     * Non-static inner class: its controls read from and write straight into the enclosing
     * painter's fields through STPainterMeetsAndBounds.this, with no copy of the settings held
     * here.
     */
    private class MySettingsPanel extends STControlPanel 
    {
        private STStyleSettingControl StyleComboBox = null;
        private STComboBoxControl TheFormatComboBox = null;
        private STTextFieldControl MaxDirectionDigitsControl = null;
        private STTextFieldControl MaxDistanceDigitsControl = null;
        private STTextFieldControl MaxAngleDigitsControl = null;
        private STCheckBoxControl ShowDistanceControl = null;
        private STCheckBoxControl ShowDirectionControl = null;
        private STCheckBoxControl ShowAngleControl = null;

        @Override
        public void SetSettingsToUI() throws Exception 
        {
            // Each control is built with the painter's current value; GetSettingsFromUI reads
            // these same control fields, so it must run only after this method has created them,
            // or it meets null controls.
            StyleComboBox = AddStyleSettingControl("Style:", STStyles.TYPE.MARK, STPainterMeetsAndBounds.this.GetStyleSetting() );
            TheFormatComboBox = AddComboBoxControl("Format:", 
                STCoordinateUtil.FORMAT.values(),
                STPainterMeetsAndBounds.this.TheFormat);
            ShowDirectionControl = AddCheckBoxControl("Show Directions:", 
                STPainterMeetsAndBounds.this.ShowDirection);
            MaxDirectionDigitsControl = AddTextFieldControl("Maximum Direction Digits:", 
                STPainterMeetsAndBounds.this.MaxDirectionDigits);
            ShowDistanceControl = AddCheckBoxControl("Show Distances:", 
                STPainterMeetsAndBounds.this.ShowDistance);
            MaxDistanceDigitsControl = AddTextFieldControl("Maximum Distance Digits:", 
                STPainterMeetsAndBounds.this.MaxDistanceDigits);
            ShowAngleControl = AddCheckBoxControl("Show Angles:", 
                STPainterMeetsAndBounds.this.ShowAngles);
            MaxAngleDigitsControl = AddTextFieldControl("Maximum Angle Digits:", 
                STPainterMeetsAndBounds.this.MaxAngleDigits);
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception 
        {
            // Copies each control back onto the painter; every field is assigned on its own, so
            // the order here need not match the build order.
            STPainterMeetsAndBounds.this.SetStyleSetting(StyleComboBox.GetStyleSetting());
            STPainterMeetsAndBounds.this.TheFormat = 
                (STCoordinateUtil.FORMAT)TheFormatComboBox.GetSelectedItem();
            STPainterMeetsAndBounds.this.ShowDistance = ShowDistanceControl.GetSelected();
            STPainterMeetsAndBounds.this.MaxDistanceDigits = MaxDistanceDigitsControl.GetInt();
            STPainterMeetsAndBounds.this.ShowDirection = ShowDirectionControl.GetSelected();
            STPainterMeetsAndBounds.this.MaxDirectionDigits = MaxDirectionDigitsControl.GetInt();
            STPainterMeetsAndBounds.this.ShowAngles = ShowAngleControl.GetSelected();
            STPainterMeetsAndBounds.this.MaxAngleDigits = MaxAngleDigitsControl.GetInt();
        }
        
    }
    
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        TheDialog.AddTabPanel("Content", new STContent.STContentPanel() );
        TheDialog.AddTabPanel("Visiblity", new STPainterVisibilityPanel() );
        // The painter-specific tab is an inner-class instance and so is bound to this painter; the
        // other two tabs are shared panel types.
        TheDialog.AddTabPanel("Meets and Bounds", new STPainterMeetsAndBounds.MySettingsPanel(), true);
    }
    
    @Override
    public boolean Paints(STPainter.PAINT Type)
    {
        boolean Result = false;

        // Only the reference-line kind is claimed, the one served by DrawRefLines.
        if (Type == STPainter.PAINT.DRAWS_REF_LINES) 
        {
            Result = true;
        }
        return(Result);
    }

    @Override
    public void DrawRefLines(STView TheView, double[][] CurveRefXs, double[][] CurveRefYs, double[][] CurveRefZs,
        int[] CurveNumPoints, STTable TheTable, int Row, boolean Closed) throws Exception
    {
        double RefXs[] = null;
        double RefYs[] = null;
        // The height of the reference bounds the view returns for "0" is used as the text height
        // for the distance offset and the angle-label shift.
        STBounds RefBounds = TheView.GetRefBounds("0");
        double TextHeight = RefBounds.GetHeight();

        // Curves are parallel rows of the coordinate arrays; only the first CurveNumPoints[i]
        // entries of a row are used, and the Z arrays are never read.
        for (int i=0; i<CurveRefXs.length; i++)
        {
            int NumPoints = CurveNumPoints[i];
            RefXs = CurveRefXs[i];
            RefYs = CurveRefYs[i];
            // Segment j joins point j to point j+1, so a curve with fewer than two points gets no
            // segment labels.
            for (int j=0; j<NumPoints-1; j++)
            {
                double X1 = RefXs[j];
                double Y1 = RefYs[j];
                double X2 = RefXs[j+1];
                double Y2 = RefYs[j+1];
                double DeltaX = X2 - X1;
                double DeltaY = Y2 - Y1;
                double CenterRefX = (X1 + X2) / 2.0;
                double CenterRefY = (Y1 + Y2) / 2.0;

                double Direction = STGeometryUtil.FindLineAngle(X1, Y1, X2, Y2);
                double TextAngle = Direction;
                // The label runs at the segment's direction less a quarter turn.
                TextAngle -= 90.0;
                // Segments heading toward smaller X get a further half turn, wrapped into 0..360:
                // Direction 250 gives 160, then -20, then 340. Other segments skip the wrap, so
                // Direction 30 leaves -60.
                if (X2 < X1) 
                {
                    TextAngle -= 180.0;
                    if (TextAngle < 0.0) 
                    {
                        TextAngle += 360.0;
                    }
                }
                
                if (ShowDirection)
                {
                    // Direction text uses the shared format and the direction digit limit and is
                    // centred on the segment midpoint.
                    String AngleText = STCoordinateUtil.GetDMS(Direction, 
                        STCoordinateUtil.DIRECTION_TYPE.DIRECTION, TheFormat, MaxDirectionDigits);
                    TheView.PaintLabelWithRefCenter(CenterRefX, CenterRefY, AngleText, TextAngle);
                }

                if (ShowDistance)
                {
                    // Segment length, taken before DeltaX/DeltaY are reused as the label offset
                    double Distance = Math.sqrt(DeltaX*DeltaX + DeltaY*DeltaY);
                    // The distance label is pushed off the midpoint by 1.4 text heights along the
                    // sine and cosine of the label angle; with TextAngle 0 and TextHeight 10 the
                    // offset is (0, 14), moving it away from the direction label.
                    double RadianAngle = Math.toRadians(TextAngle);
                    DeltaX = Math.sin(RadianAngle) * TextHeight * 1.4;
                    DeltaY = Math.cos(RadianAngle) * TextHeight * 1.4;

                    // The distance is the plain Euclidean length in reference units, with no
                    // projection applied.
                    String DistanceText = STStringUtil.FormatDouble(Distance, MaxDistanceDigits);
                    TheView.PaintLabelWithRefCenter(CenterRefX+DeltaX, CenterRefY+DeltaY, DistanceText, TextAngle);
                }
            }

            if (ShowAngles)
            {
                // Open curves label only interior vertices, so with 4 points j runs 1 and 2.
                // Closed curves label every vertex and wrap the neighbours, so j = 0 uses point 3
                // as previous and j = 3 uses point 0 as next.
                int Start = 0;
                int End = NumPoints;
                if (Closed == false)
                {
                    Start = 1;
                    End = NumPoints-1;
                }
                for (int j=Start; j<End; j++)
                {
                    double X2 = RefXs[j];
                    double Y2 = RefYs[j];
                    double X3;
                    double Y3;
                    if (j+1 < NumPoints)
                    {
                        X3 = RefXs[j+1];
                        Y3 = RefYs[j+1];
                    }
                    else
                    {
                        X3 = RefXs[0];
                        Y3 = RefYs[0];
                    }
                    double X1;
                    double Y1;
                    if (j > 0)
                    {
                        X1 = RefXs[j-1];
                        Y1 = RefYs[j-1];
                    }
                    else
                    {
                        X1 = RefXs[NumPoints-1];
                        Y1 = RefYs[NumPoints-1];
                    }
                    // The vertex angle at (X2, Y2) between its two neighbours is formatted with
                    // the angle digit limit.
                    double Angle = STGeometryUtil.FindVertexAngle(X1, Y1, X2, Y2, X3, Y3, false);
                    String AngleText = STStringUtil.FormatDouble(Angle, MaxAngleDigits);

                    double CenterRefX = X2;
                    double CenterRefY = Y2;
                    // Angle labels stay horizontal and sit half a text height off the vertex in
                    // negative Y.
                    TheView.PaintLabelWithRefCenter(CenterRefX, CenterRefY-TextHeight/2.0, AngleText, 0.0);
                }
            }
        }
    }
    
    public STPainterMeetsAndBounds() throws Exception
    {
        SetName("Meets and Bounds Painter");
        STStyle TheStyle = new STStyle();
        // The custom style turns off both fill and pen.
        TheStyle.SetHasFill(false);
        TheStyle.SetHasPen(false);
        SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
    }
}
