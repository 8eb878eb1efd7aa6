/*
 * Draws one mark per piece at the inner-radius fraction along each projected angle, sized by
 * CircleSize and shaped by a STPolyUtil mark type that starts as a circle. The base Paint loop
 * supplies the center, the signed radius and the projected angle; this override moves the view
 * transform to the piece position and paints the mark at the origin. CircleSize is saved in its
 * own JSON object and property key and edited on an extra Radii tab.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Utility.STPolyUtil;

public class STNorthArrowMark extends STNorthArrowItem {
    /**
     * Mark size in reference units, converted to pixels at paint time.
     */
    private double CircleSize = .03;
    private STPolyUtil.MARK_TYPE TheType = STPolyUtil.MARK_TYPE.CIRCLE;

    /**
     * Tab that edits CircleSize alone.
     */
    private class MySettingsPanel extends STControlPanel {
        private STTextFieldControl CircleSizeControl = null;
        private STTextFieldControl CenterRadiusControl = null;

        @Override
        public void SetSettingsToUI() throws Exception {
            CircleSizeControl = AddTextFieldControl("Circle Size:", CircleSize);
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception {
            CircleSize = CircleSizeControl.GetDouble();
        }
    }

    @Override
    public String toString() {
        return "Mark";
    }

    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        // Written after the base item's object, nested under the key that ReadProperties looks up.
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STNorthArrowMark");
        TheWriter.Write("CircleSize", CircleSize);
        TheWriter.CloseObject();
    }

    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STNorthArrowMark");
        if (MyNode != null) {
            CircleSize = MyNode.Get("CircleSize", CircleSize);
        }
    }

    @Override
    public void GetProperties(STProperties TheSettings) throws Exception {
        super.GetProperties(TheSettings);
        // A zero size is not added, in the same way as the base item's zero fields.
        if (CircleSize != 0) {
            TheSettings.Add(STNorthArrowMark.class, "CircleSize", CircleSize);
        }
    }

    @Override
    public void SetProperties(STProperties TheSettings) throws Exception {
        super.SetProperties(TheSettings);
        CircleSize = TheSettings.Get(STNorthArrowMark.class, "CircleSize", CircleSize);
    }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        // Keeps the base Drawing and Angles tabs, then adds Radii.
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Radii", new MySettingsPanel(), true);
    }

    @Override
    public void Paint(STView TheView, double CenterX, double CenterY, double Radius, double GeoAngle, double Angle, double LeftAngle, double RightAngle) throws Exception {
        // Radius arrives negative, so -50 times InnerRadius .48 gives -24 reference units.
        double ScaledRadius = Radius * GetInnerRadius();
        double PointX = CenterX + STGeometryUtil.Sin(Angle) * ScaledRadius;
        double PointY = CenterY + STGeometryUtil.Cos(Angle) * ScaledRadius;
        double CenterPixelX = TheView.GetPixelXFromRefX(CenterX);
        double CenterPixelY = TheView.GetPixelYFromRefY(CenterY);
        TheView.GetPixelXFromRefX(STGeometryUtil.Sin(Angle) * ScaledRadius);
        TheView.GetPixelYFromRefY(STGeometryUtil.Cos(Angle) * ScaledRadius);
        TheView.GetPixelHeightFromRefHeight(-STGeometryUtil.Sin(Angle) * ScaledRadius);
        // Converted as a width so the step below is in pixels, matching the pixel translates.
        double RadiusInPixels = TheView.GetPixelWidthFromRefWidth(ScaledRadius);
        TheView.SaveTransform();
        // Move to the center, turn to the angle, then step out along the radius
        TheView.Translate(CenterPixelX, CenterPixelY);
        TheView.Rotate(Angle);
        // After the rotate this single offset along the rotated y axis puts the mark at the scaled
        // radius.
        TheView.Translate(0, RadiusInPixels);
        double PixelMarkSize = TheView.GetPixelWidthFromRefWidth(CircleSize);
        // Clamped to at least one pixel so a small CircleSize at a small scale still paints
        // something.
        if (PixelMarkSize < 1) {
            PixelMarkSize = 1.;
        }
        // Painted at the moved origin; restoring the saved transform lets the next piece start
        // from the view's own transform.
        TheView.PaintMark(TheType, PixelMarkSize, 0, 0);
        TheView.RestoreTransform();
    }

    @Override
    public boolean HasPieces() {
        return true;
    }

    @Override
    public boolean HasInnerRadius() {
        return true;
    }

    public STNorthArrowMark() throws Exception {
        super();
        SetName("Mark");
    }

    public void SetCircleSize(double NewCircleSize) {
        CircleSize = NewCircleSize;
    }

    public double GetCircleSize() {
        return CircleSize;
    }

    public void SetType(STPolyUtil.MARK_TYPE NewType) {
        TheType = NewType;
    }

    public STPolyUtil.MARK_TYPE GetType() {
        return TheType;
    }
}
