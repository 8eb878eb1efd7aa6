/*
 * Base for one ring of repeated pieces in a north arrow: it holds a start angle, step, width,
 * piece count and two radius fractions. Paint walks NumPieces angles, asks the parent STNorthArrow
 * to project each one, and hands the results to a per-piece Paint overload that subclasses fill
 * in. Settings move three ways: as JSON through WriteProperties and ReadProperties, as a property
 * set through GetProperties and SetProperties, and through a dialog panel that copies fields into
 * text controls and back. SetupStyle and RestoreStyle bracket Paint so the item's style is on the
 * view only while it draws.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemStylePanel;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

public class STNorthArrowItem extends STItem {
    /**
     * Piece angles step from AngleStart by AngleInc, and each piece spans AngleWidth centered on
     * its angle; the defaults give 8 pieces at 0, 45, ..., 315.
     */
    private double AngleStart = 0;
    private double AngleInc = 45.;
    private double AngleWidth = 45.;
    private int NumPieces = 8;
    /**
     * Fractions multiplied by the signed radius that Paint passes to the per-piece overload.
     */
    private double InnerRadius = .48;
    private double OuterRadius = .5;
    /**
     * View style saved by SetupStyle and put back by RestoreStyle; null means no swap is pending.
     */
    private STStyle OldStyle = null;
    /**
     * Dialog tab for all six geometry fields; SetSettingsToUI must run before GetSettingsFromUI,
     * because the controls stay null until it creates them.
     */
    private class STNorthArrowItemPanel extends STControlPanel {
        private STTextFieldControl AngleStartControl = null;
        private STTextFieldControl AngleIncControl = null;
        private STTextFieldControl AngleWidthControl = null;
        private STTextFieldControl NumPiecesControl = null;
        private STTextFieldControl InnerRadiusControl = null;
        private STTextFieldControl OuterRadiusControl = null;

        @Override
        public void SetSettingsToUI() throws Exception {
            AngleStartControl = AddTextFieldControl("Angle Start:", AngleStart);
            AngleIncControl = AddTextFieldControl("Angle Inc:", AngleInc);
            AngleWidthControl = AddTextFieldControl("Angle Width:", AngleWidth);
            NumPiecesControl = AddTextFieldControl("Num Pieces:", NumPieces);
            InnerRadiusControl = AddTextFieldControl("Inner Radius:", InnerRadius);
            OuterRadiusControl = AddTextFieldControl("Outer Radius:", OuterRadius);
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception {
            AngleStart = AngleStartControl.GetDouble();
            AngleInc = AngleIncControl.GetDouble();
            AngleWidth = AngleWidthControl.GetDouble();
            NumPieces = NumPiecesControl.GetInt();
            InnerRadius = InnerRadiusControl.GetDouble();
            OuterRadius = OuterRadiusControl.GetDouble();
        }
    }

    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        // Parent properties go first, then this item's own object, whose key must match the one
        // ReadProperties looks up.
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STNorthArrowItem");
        TheWriter.Write("AngleStart", AngleStart);
        TheWriter.Write("AngleInc", AngleInc);
        TheWriter.Write("AngleWidth", AngleWidth);
        TheWriter.Write("NumPieces", NumPieces);
        TheWriter.CloseObject();
    }

    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STNorthArrowItem");
        // A missing object leaves every field as it is, and each Get is given the current value as
        // its fallback.
        if (MyNode != null) {
            AngleStart = MyNode.Get("AngleStart", AngleStart);
            AngleInc = MyNode.Get("AngleInc", AngleInc);
            AngleWidth = MyNode.Get("AngleWidth", AngleWidth);
            NumPieces = MyNode.Get("NumPieces", NumPieces);
        }
    }

    @Override
    public void GetProperties(STProperties TheSettings) throws Exception {
        super.GetProperties(TheSettings);
        // Only nonzero values are added, while SetProperties passes each field's current value as
        // the default for its key.
        if (AngleStart != 0) {
            TheSettings.Add(STNorthArrowItem.class, "AngleStart", AngleStart);
        }
        if (AngleInc != 0) {
            TheSettings.Add(STNorthArrowItem.class, "AngleInc", AngleInc);
        }
        if (AngleWidth != 0) {
            TheSettings.Add(STNorthArrowItem.class, "AngleWidth", AngleWidth);
        }
        if (NumPieces != 0) {
            TheSettings.Add(STNorthArrowItem.class, "NumPieces", NumPieces);
        }
        // The radii are keyed under STNorthArrowArc, not this class, and SetProperties reads them
        // back with the same key.
        if (InnerRadius != 0) {
            TheSettings.Add(STNorthArrowArc.class, "InnerRadius", InnerRadius);
        }
        if (OuterRadius != 0) {
            TheSettings.Add(STNorthArrowArc.class, "OuterRadius", OuterRadius);
        }
    }

    @Override
    public void SetProperties(STProperties TheSettings) throws Exception {
        super.SetProperties(TheSettings);
        AngleStart = TheSettings.Get(STNorthArrowItem.class, "AngleStart", AngleStart);
        AngleInc = TheSettings.Get(STNorthArrowItem.class, "AngleInc", AngleInc);
        AngleWidth = TheSettings.Get(STNorthArrowItem.class, "AngleWidth", AngleWidth);
        NumPieces = TheSettings.Get(STNorthArrowItem.class, "NumPieces", NumPieces);
        InnerRadius = TheSettings.Get(STNorthArrowArc.class, "InnerRadius", InnerRadius);
        OuterRadius = TheSettings.Get(STNorthArrowArc.class, "OuterRadius", OuterRadius);
    }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        // Style tab first, then the angles tab; subclasses call this and append their own tabs
        // after it.
        TheDialog.AddTabPanel("Drawing", new STItemStylePanel());
        TheDialog.AddTabPanel("Angles", new STNorthArrowItemPanel(), true);
    }

    public STNorthArrowItem() throws Exception {
        // Starting with a style means SetupStyle swaps the view's style unless it is later set to
        // null.
        SetStyle(new STStyle());
    }

    public final void SetupStyle(STView TheView) throws Exception {
        // With no style of its own the item paints in the view's current style and OldStyle stays
        // null.
        if (GetStyle() != null) {
            OldStyle = TheView.GetStyle();
            TheView.SetStyle(GetStyle());
        }
    }

    public final void RestoreStyle(STView TheView) throws Exception {
        // Clearing OldStyle makes a second RestoreStyle call do nothing, so one restore matches
        // one setup.
        if (OldStyle != null) {
            TheView.SetStyle(OldStyle);
            OldStyle = null;
        }
    }

    public void Paint(STView TheView, STBounds TheBounds) throws Exception {
        SetupStyle(TheView);
        // The parent must be an STNorthArrow; any other parent type makes this cast throw.
        STNorthArrow TheNorthArrow = (STNorthArrow) GetParent();
        double CenterX = TheBounds.GetCenterX();
        double CenterY = TheBounds.GetCenterY();
        // Radius is half the bounds height, with its sign flipped
        double Radius = -TheBounds.GetHeight() / 2.;
        // With the defaults GeoAngle runs 0, 45, ..., 315, and the piece at 90 spans 67.5 to 112.5
        // before projection.
        double GeoAngle = AngleStart;
        for (int i = 0; i < NumPieces; i++) {
            double LeftGeoAngle = GeoAngle - AngleWidth / 2.;
            double RightGeoAngle = GeoAngle + AngleWidth / 2.;
            // Center and both edges are each projected through the parent separately, not offset
            // after projecting the center.
            double ProjectedAngle = TheNorthArrow.GetProjectedAngle(GeoAngle);
            double ProjectedLeftAngle = TheNorthArrow.GetProjectedAngle(LeftGeoAngle);
            double ProjectedRightAngle = TheNorthArrow.GetProjectedAngle(RightGeoAngle);

            // Radius stays negative here; the overload scales it, so a bounds height of 100 gives
            // -50, and InnerRadius .48 turns that into -24.
            Paint(TheView, CenterX, CenterY, Radius, GeoAngle, ProjectedAngle, ProjectedLeftAngle, ProjectedRightAngle);
            GeoAngle += AngleInc;
        }
        RestoreStyle(TheView);
    }

    /**
     * Per-piece hook, empty in this class; Angle, LeftAngle and RightAngle are already projected,
     * while GeoAngle is the unprojected center.
     */
    public void Paint(STView TheView, double CenterX, double CenterY, double Radius, double GeoAngle, double Angle, double LeftAngle, double RightAngle) throws Exception {
    }

    /**
     * Each single setter repaints at once.
     */
    public void SetAngleStart(double NewAngleStart) throws Exception {
        AngleStart = NewAngleStart;
        RepaintViews();
    }

    public final double GetAngleStart() {
        return AngleStart;
    }

    public void SetAngleInc(double NewAngleInc) throws Exception {
        AngleInc = NewAngleInc;
        RepaintViews();
    }

    public final double GetAngleInc() {
        return AngleInc;
    }

    public void SetAngleWidth(double NewAngleWidth) throws Exception {
        AngleWidth = NewAngleWidth;
        RepaintViews();
    }

    public final double GetAngleWidth() {
        return AngleWidth;
    }

    public void SetNumPieces(int NewNumPieces) throws Exception {
        NumPieces = NewNumPieces;
        RepaintViews();
    }

    public final int GetNumPieces() {
        return NumPieces;
    }

    /**
     * Changes all four angle settings with one repaint instead of four.
     */
    public final void Set(double NewAngleStart, double NewAngleInc, double NewAngleWidth, int NewNumPieces) throws Exception {
        AngleStart = NewAngleStart;
        AngleInc = NewAngleInc;
        AngleWidth = NewAngleWidth;
        NumPieces = NewNumPieces;
        RepaintViews();
    }

    /**
     * The base reports no inner radius, outer radius or pieces; subclasses override these flags to
     * true for the settings they use.
     */
    public boolean HasInnerRadius() {
        return false;
    }

    public final void SetInnerRadius(double NewInnerRadius) throws Exception {
        InnerRadius = NewInnerRadius;
        // The extent depends only on OuterRadius in both radius setters: .5 gives STBounds(-0.5,
        // 0.5, 1, -1).
        SetExtent(new STBounds(-OuterRadius, OuterRadius, OuterRadius * 2., -OuterRadius * 2.));
    }

    public final double GetInnerRadius() {
        return InnerRadius;
    }

    public boolean HasOuterRadius() {
        return false;
    }

    public final void SetOuterRadius(double NewOuterRadius) throws Exception {
        OuterRadius = NewOuterRadius;
        SetExtent(new STBounds(-OuterRadius, OuterRadius, OuterRadius * 2., -OuterRadius * 2.));
    }

    public final double GetOuterRadius() {
        return OuterRadius;
    }

    public boolean HasPieces() {
        return false;
    }
}
