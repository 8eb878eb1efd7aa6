/*
 * Draws one of nine arrow-shaped outlines, picked from a fixed list, inside the item's extent. On
 * each paint, PaintContent calls SetupPoints. SetupPoints rebuilds the shared Xs and Ys arrays for
 * the current type from fixed shaft and fletch sizes plus the point sizes set in the Details
 * panel. It then scales them to the extent and returns how many points the view's line painter
 * should use. The settings panel writes the type and point sizes straight into the outer item's
 * fields, so the next paint picks them up.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemExtentPanel;
import com.ZalviVik.Item.STItemStylePanel;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

public class STArrowWithFletching extends STItem {

    /**
     * Each constant's label is what toString returns, so the Type combo box shows it and
     * GetSettingsFromUI casts the selected entry back to this enum.
     */
    private enum TYPE {
        ARROW("Arrow"),
        LEFT_ARROW("Left Arrow"),
        RIGHT_ARROW("Right Arrow"),
        ARROW_WITHOUT_FLETCHING("Arrow Without Fletching"),
        LEFT_ARROW_WITHOUT_FLETCHING("Left Sided Arrow Without Fletching"),
        RIGHT_ARROW_WITHOUT_FLETCHING("Right Sided Arrow Without Fletching"),
        ARROW_HEAD("Arrow Head"),
        LEFT_ARROW_HEAD("Left Sided Arrow Head"),
        RIGHT_ARROW_HEAD("Right Sided Arrow Head");

        private String Name;
        public String toString() {
            return Name;
        }
        TYPE(String NewName) { Name=NewName; }
    }
    private STArrowWithFletching.TYPE TheType = TYPE.ARROW;
    /**
     * Shape sizes in unit coordinates before scaling. With the defaults the shaft runs from -0.4
     * to 0.4 about the centre and the tip sits 0.3 beyond its top end. Only the three Point values
     * can be changed from the settings panel.
     */
    private double PointWidth = 0.1;
    private double PointLength = 0.3;
    private double PointOffset = 0.1;
    private double FletchOffset = 0.1;
    private double FletchLength = 0.3;
    private double FletchWidth = 0.1;
    private double ShaftLength = 0.8;
    private double ShaftWidth = 0.02;

    /**
     * The outline built by SetupPoints and read by PaintContent. It is reallocated on every call
     * with exactly as many entries as the chosen type needs, and stays null until the first paint.
     */
    private double[] Xs = null;
    private double[] Ys = null;

    private class MySettingsPanel extends STControlPanel {
        private STTextFieldControl PointWidthControl = null;
        private STTextFieldControl PointLengthControl = null;
        private STTextFieldControl PointOffsetControl = null;
        private STComboBoxControl TypeControl = null;
        @Override
        public void SetSettingsToUI() throws Exception {
            TypeControl = AddComboBoxControl("Type:", TYPE.values(), TheType);
            PointWidthControl = AddTextFieldControl("Point Width:", PointWidth);
            PointLengthControl = AddTextFieldControl("Point Length:", PointLength);
            PointOffsetControl = AddTextFieldControl("PointOffset:", PointOffset);
            UpdateBounds();
        }
        @Override
        public void GetSettingsFromUI() throws Exception {
            // Fields are assigned in order, so if a later read throws, the fields set before it
            // keep their new values.
            TheType = (TYPE)TypeControl.GetSelectedItem();
            PointWidth = PointWidthControl.GetDouble();
            PointLength = PointLengthControl.GetDouble();
            PointOffset = PointOffsetControl.GetDouble();
        }
    }
    /**
     * Writes two points and returns the next free index. The first is the right barb, PointWidth
     * out and PointOffset below the shaft top; the second is the shaft's right edge at its top.
     * With defaults these are (0.1, 0.3) and then (0.02, 0.4) relative to the centre.
     */
    private int AddRightArrowHead(int Index, double CenterX, double CenterY) {
        Xs[Index] = CenterX + PointWidth;
        Ys[Index] = CenterY + ShaftLength / 2 - PointOffset;
        Index++;
        Xs[Index] = CenterX + ShaftWidth;
        Ys[Index] = CenterY + ShaftLength / 2;
        Index++;
        return Index;
    }
    /**
     * Mirror of AddRightArrowHead in reverse order, shaft edge first and then barb, so an outline
     * walking up the left side reaches the tip next.
     */
    private int AddLeftArrowHead(int Index, double CenterX, double CenterY) {
        Xs[Index] = CenterX - ShaftWidth;
        Ys[Index] = CenterY + ShaftLength / 2;
        Index++;
        Xs[Index] = CenterX - PointWidth;
        Ys[Index] = CenterY + ShaftLength / 2 - PointOffset;
        Index++;
        return Index;
    }
    /**
     * Walks down the right side in five points: the head's two, then the shaft edge FletchOffset
     * above the shaft bottom, then the fletch's outer upper and outer lower corners. With defaults
     * the fletch corners land at (0.12, -0.5) and (0.12, -0.8).
     */
    private int AddRightSide(int Index, double CenterX, double CenterY) {
        Index = AddRightArrowHead(Index, CenterX, CenterY);
        Xs[Index] = CenterX + ShaftWidth;
        Ys[Index] = CenterY - ShaftLength / 2 + FletchOffset;
        Index++;
        Xs[Index] = CenterX + ShaftWidth + FletchWidth;
        Ys[Index] = CenterY - ShaftLength / 2 - FletchOffset;
        Index++;
        Xs[Index] = CenterX + ShaftWidth + FletchWidth;
        Ys[Index] = CenterY - ShaftLength / 2 - FletchOffset - FletchLength;
        Index++;
        return Index;
    }
    /**
     * Walks up the left side as the exact reverse of AddRightSide mirrored in x, ending with the
     * left head, which also gives five points.
     */
    private int AddLeftSide(int Index, double CenterX, double CenterY) {
        Xs[Index] = CenterX - ShaftWidth - FletchWidth;
        Ys[Index] = CenterY - ShaftLength / 2 - FletchOffset - FletchLength;
        Index++;
        Xs[Index] = CenterX - ShaftWidth - FletchWidth;
        Ys[Index] = CenterY - ShaftLength / 2 - FletchOffset;
        Index++;
        Xs[Index] = CenterX - ShaftWidth;
        Ys[Index] = CenterY - ShaftLength / 2 + FletchOffset;
        Index++;
        Index = AddLeftArrowHead(Index, CenterX, CenterY);
        return Index;
    }
    /**
     * Returns the number of points written, which must match each case's array size. ARROW is tip
     * + 5 + nock + 5 = 12, and each one-sided arrow is 1 + 5 + 1 = 7.
     */
    private int SetupPoints(STBounds TheExtent) {
        int Index = 0;
        double CenterX = TheExtent.GetCenterX();
        double CenterY = TheExtent.GetCenterY();
        double HalfWidth = TheExtent.GetWidth() / 2;
        double HalfHeight = -TheExtent.GetHeight() / 2;
        switch(TheType) {
            case ARROW:
                // Order is tip, right side downward, nock at the shaft bottom less FletchLength
                // (-0.7 with defaults), then left side upward, so consecutive points trace one
                // outline.
                Xs = new double[12]; Ys = new double[12];
                Xs[Index] = CenterX;
                Ys[Index] = CenterY + ShaftLength / 2 + PointLength;
                Index ++;
                Index = AddRightSide(Index, CenterX, CenterY);
                Xs[Index] = CenterX;
                Ys[Index] = CenterY - ShaftLength / 2 - FletchLength;
                Index ++;
                Index = AddLeftSide(Index, CenterX, CenterY);
            break;
            case LEFT_ARROW:
                // Starts at the nock and ends at the tip, so the outline runs along the left side
                // only and is closed by the centre line.
                Xs = new double[7]; Ys = new double[7];
                Xs[Index] = CenterX;
                Ys[Index] = CenterY - ShaftLength / 2 - FletchLength;
                Index ++;
                Index = AddLeftSide(Index, CenterX, CenterY);
                Xs[Index] = CenterX;
                Ys[Index] = CenterY + ShaftLength / 2 + PointLength;
                Index ++;
            break;
            case RIGHT_ARROW:
            {
                Xs = new double[7]; Ys = new double[7];
                Xs[0] = CenterX;
                Ys[0] = CenterY + ShaftLength / 2 + PointLength;
                Index = AddRightSide(1, CenterX, CenterY);
                Xs[Index] = CenterX;
                // Equals CenterY - ShaftLength/2 - FletchLength, the same nock ARROW uses, because
                // the previous point lies exactly FletchOffset below it.
                Ys[Index] = Ys[Index - 1] + FletchOffset;
                Index++;
            }
            break;
            case ARROW_WITHOUT_FLETCHING:
                // Tip, right head, bottom-right and bottom-left shaft corners, then left head:
                // seven points with a square shaft end.
                Xs = new double[7]; Ys = new double[7];
                Xs[Index] = CenterX;
                Ys[Index] = CenterY + ShaftLength / 2 + PointLength;
                Index ++;
                Index = AddRightArrowHead(Index, CenterX, CenterY);
                Xs[Index] = CenterX + ShaftWidth;
                Ys[Index] = CenterY - ShaftLength / 2;
                Index ++;
                Xs[Index] = CenterX - ShaftWidth;
                Ys[Index] = CenterY - ShaftLength / 2;
                Index ++;
                Index = AddLeftArrowHead(Index, CenterX, CenterY);
            break;
            case LEFT_ARROW_WITHOUT_FLETCHING:
                // Starts at the centre of the shaft bottom, moves to its left edge, goes up
                // through the left head and ends at the tip.
                Xs = new double[5]; Ys = new double[5];
                Xs[Index] = CenterX;
                Ys[Index] = CenterY - ShaftLength / 2;
                Index ++;
                Xs[Index] = CenterX - ShaftWidth;
                Ys[Index] = CenterY - ShaftLength / 2;
                Index ++;
                Index = AddLeftArrowHead(Index, CenterX,CenterY);
                Xs[Index] = CenterX;
                Ys[Index] = CenterY + ShaftLength / 2 + PointLength;
                Index ++;
            break;
            case RIGHT_ARROW_WITHOUT_FLETCHING:
                // Mirror of the left-sided case but walked from the tip down: tip, right head,
                // bottom-right corner, centre of the shaft bottom.
                Xs = new double[5]; Ys = new double[5];
                Xs[Index] = CenterX;
                Ys[Index] = CenterY + ShaftLength / 2 + PointLength;
                Index ++;
                Index = AddRightArrowHead(Index, CenterX,CenterY);
                Xs[Index] = CenterX + ShaftWidth;
                Ys[Index] = CenterY - ShaftLength / 2;
                Index ++;
                Xs[Index] = CenterX;
                Ys[Index] = CenterY - ShaftLength / 2;
                Index ++;
            break;
            case ARROW_HEAD:
            {
                // A head alone, placed relative to the extent centre rather than the shaft top.
                // The tip is PointLength above centre, the barbs PointOffset below it, and the
                // centre itself is the notch, giving a four-point dart.
                Xs = new double[4]; Ys = new double[4];
                Xs[Index] = CenterX;
                Ys[Index] = CenterY + PointLength;
                Index++;
                Xs[Index] = CenterX + PointWidth;
                Ys[Index] = CenterY - PointOffset;
                Index++;
                Xs[Index] = CenterX;
                Ys[Index] = CenterY;
                Index++;
                Xs[Index] = CenterX - PointWidth;
                Ys[Index] = CenterY - PointOffset;
                Index++;
            }
            break;
            case LEFT_ARROW_HEAD:
                // One half of ARROW_HEAD: tip, left barb, centre.
                Xs = new double[3]; Ys = new double[3];
                Xs[Index] = CenterX;
                Ys[Index] = CenterY + PointLength;
                Index ++;
                Xs[Index] = CenterX - PointWidth;
                Ys[Index] = CenterY - PointOffset;
                Index ++;
                Xs[Index] = CenterX;
                Ys[Index] = CenterY;
                Index ++;
            break;
            case RIGHT_ARROW_HEAD:
                Xs = new double[3]; Ys = new double[3];
                Xs[Index] = CenterX;
                Ys[Index] = CenterY + PointLength;
                Index ++;
                Xs[Index] = CenterX + PointWidth;
                Ys[Index] = CenterY - PointOffset;
                Index ++;
                Xs[Index] = CenterX;
                Ys[Index] = CenterY;
                Index ++;

            break;
            default:
            break;
        }
        // Points are built in unit coordinates around the extent centre, then scaled about that
        // centre here; with the default extent (width 2, height -2) both factors are 1, so a tip
        // at 0.4+0.3=0.7 stays at 0.7.
        for (int i=0; i<Index;i++) {
            Xs[i] = CenterX + (Xs[i] - CenterX) * HalfWidth;
            Ys[i] = CenterY + (Ys[i] - CenterY) * HalfHeight;
        }
        return Index;
    }
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        // Tabs are added in this order, and the type and point sizes are on the last one.
        TheDialog.AddTabPanel("Content",new STContent.STContentPanel());
        TheDialog.AddTabPanel("Extent",new STItemExtentPanel());
        TheDialog.AddTabPanel("Drawing", new STItemStylePanel(),true);
        TheDialog.AddTabPanel("Details", new MySettingsPanel(),true);
    }
    @Override
    public void PaintContent(STView TheView) throws Exception {
        STItem TheItem = null;
        // The view's style is saved before anything is painted and put back afterwards whether or
        // not there is an extent, so this item's style does not carry over to what the view paints
        // next.
        STStyle OldStyle = TheView.GetStyle();
        STBounds TheExtent = GetExtent();
        if (TheExtent != null) {
            if (GetStyle() != null) TheView.SetStyle(GetStyle());
            // SetupPoints must run before PaintRefLines because it allocates Xs and Ys. The count
            // it returns tells the view how many entries to use.
            int NumPoints = SetupPoints(TheExtent);
            TheView.PaintRefLines(Xs, Ys, null, NumPoints, true, 1.0d);
        }
        TheView.SetStyle(OldStyle);
    }
    /**
     * Sets the display name and default extent; the shape sizes keep their field defaults.
     */
    public STArrowWithFletching() throws Exception {
        SetName("Arrow with Fletching");
        SetExtent(new STBounds(-1.0,1.0,2.0,-2.0));
    }
}
