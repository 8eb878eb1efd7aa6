/*
 * Draws each piece as a two-colored pointed kite: a triangle from the center to a tip at the
 * outer-radius fraction and back to the left edge point at the inner-radius fraction, and a
 * matching triangle to the right edge point. The left half fills with the item style, the right
 * half with a style built from FillColor2, and the outline is then drawn in the item style.
 * FillColor2 is saved as JSON, put in the property set under the STNorthArrowArc key, and edited
 * on a Points tab.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STColorControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;

import java.awt.Color;

public class STNorthArrowPoint extends STNorthArrowItem {
    /**
     * Fill for the right half of every point.
     */
    public java.awt.Color FillColor2 = java.awt.Color.BLACK;

    /**
     * Tab that edits FillColor2 alone.
     */
    private class STNorthArrowItemPanel extends STControlPanel {
        private STTextFieldControl Radius1Control = null;
        private STTextFieldControl Radius2Control = null;
        private STColorControl FillColor2Control = null;

        public void SetSettingsToUI() throws Exception {
            FillColor2Control = AddColorControl("FillColor2:", FillColor2);
            UpdateBounds();
        }

        public void GetSettingsFromUI() throws Exception {
            FillColor2 = FillColor2Control.GetColor();
        }
    }

    public String toString() {
        return "Point";
    }

    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STNorthArrowPoint");
        // Nested under its own key after the base item's fields.
        TheWriter.Write("FillColor2", FillColor2);
        TheWriter.CloseObject();
    }

    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STNorthArrowPoint");
        if (MyNode != null) {
            FillColor2 = MyNode.Get("FillColor2", FillColor2);
        }
    }

    @Override
    public void GetProperties(STProperties TheSettings) throws Exception {
        super.GetProperties(TheSettings);
        // Added only when non-null, under the same STNorthArrowArc key that SetProperties reads.
        if (FillColor2 != null) {
            TheSettings.Add(STNorthArrowArc.class, "FillColor2", FillColor2);
        }
    }

    @Override
    public void SetProperties(STProperties TheSettings) throws Exception {
        super.SetProperties(TheSettings);
        FillColor2 = TheSettings.Get(STNorthArrowArc.class, "FillColor2", FillColor2);
    }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Points", new STNorthArrowItemPanel(), true);
    }

    public void Paint(STView TheView, double CenterX, double CenterY, double Radius, double GeoAngle, double Angle, double LeftAngle, double RightAngle) throws Exception {
        // The view style is saved and put back here as well, because the right half switches
        // styles partway through.
        STStyle OldStyle = TheView.GetStyle();
        TheView.SetStyle(GetStyle());
        // Both radii keep Radius's sign: with -50, ScaleRadius1 is -24 and ScaleRadius2 is -25, so
        // the tip lies farther out than the edge points.
        double ScaleRadius1 = GetInnerRadius() * Radius;
        double ScaleRadius2 = GetOuterRadius() * Radius;
        double LeftX = CenterX + STGeometryUtil.Sin(LeftAngle) * ScaleRadius1;
        double LeftY = CenterY + STGeometryUtil.Cos(LeftAngle) * ScaleRadius1;
        double RightX = CenterX + STGeometryUtil.Sin(RightAngle) * ScaleRadius1;
        double RightY = CenterY + STGeometryUtil.Cos(RightAngle) * ScaleRadius1;
        double PointX = CenterX + STGeometryUtil.Sin(Angle) * ScaleRadius2;
        double PointY = CenterY + STGeometryUtil.Cos(Angle) * ScaleRadius2;
        // First triangle: center, tip, left edge point.
        double[] Xs = new double[3];
        Xs[0] = CenterX;
        Xs[1] = PointX;
        Xs[2] = LeftX; 
        double[] Ys = new double[3];
        Ys[0] = CenterY;
        Ys[1] = PointY;
        Ys[2] = LeftY;
        // Three vertices in element form, filled with the item style set above.
        STRegions TheRegion = new STRegions(new double[][]{Xs, Ys}, 3, STRegion.TYPE.ELEMENTS);
        TheView.FillRefArea(TheRegion);

        // Only the third vertex changes, giving center, tip, right edge point.
        Xs[2] = RightX;
        Ys[2] = RightY;
        TheRegion = new STRegions(new double[][]{Xs, Ys}, 3, STRegion.TYPE.ELEMENTS);
        // Style built with FillColor2 for the right half only.
        STStyle TheStyle = new STStyle(false, null, true, FillColor2, false, 0., false);
        TheView.SetStyle(TheStyle);
        TheView.FillRefArea(TheRegion);
        // Back to the item style for the outline.
        TheView.SetStyle(GetStyle());

        // Four edges trace the kite, and the last line splits the two colored halves along the
        // center-to-tip axis.
        TheView.DrawRefLine(CenterX, CenterY, LeftX, LeftY);
        TheView.DrawRefLine(LeftX, LeftY, PointX, PointY);
        TheView.DrawRefLine(PointX, PointY, RightX, RightY);
        TheView.DrawRefLine(RightX, RightY, CenterX, CenterY);
        TheView.DrawRefLine(CenterX, CenterY, PointX, PointY);
        TheView.SetStyle(OldStyle);
    }

    @Override
    public boolean HasInnerRadius() {
        return true;
    }

    @Override
    public boolean HasOuterRadius() {
        return true;
    }

    @Override
    public boolean HasPieces() {
        return true;
    }

    public STNorthArrowPoint() throws Exception {
        super();
        SetName("Point");
        // Replaces the default style that the base constructor set.
        STStyle TheStyle = new STStyle(Color.BLACK, Color.WHITE, 1., true);
        SetStyle(TheStyle);
    }
}
