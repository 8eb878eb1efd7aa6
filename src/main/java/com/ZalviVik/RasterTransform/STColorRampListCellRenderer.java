/*
 * Draws one list or combo-box cell at a time: getListCellRendererComponent stores the selection
 * flag, the palette and the label for the current value in fields, and paint then draws from those
 * fields. Because the fields are shared, each paint shows whatever value was set up by the most
 * recent getListCellRendererComponent call.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STReport;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders color ramps as list cells: the ramp's colors from left to right with its name on top.
 * Other values (e.g. "None") are drawn as text. One instance is reused for every cell.
 */
public class STColorRampListCellRenderer extends Canvas implements ListCellRenderer {

    /**
     * Indexed as [band][entry]; null marks a non-ramp value, which is drawn as text only.
     */
    private byte[][] ThePalette = null;
    private String TheText = null;
    private boolean IsSelected = false;

    @Override
    public void paint(Graphics TheGraphics) {
        Rectangle TheBounds = this.getBounds();
        TheGraphics.clearRect(0, 0, TheBounds.width, TheBounds.height);
        if (ThePalette != null) {
            // One one-pixel vertical line is drawn per palette entry at x = i, so a palette built
            // for the preferred width covers the cell edge to edge.
            int NumEntries = ThePalette[0].length;
            for (int i = 0; i < NumEntries; i++) {
                int Red = ThePalette[0][i] & 0xff;
                // A gray ramp has one band
                int Green = ThePalette.length > 2 ? ThePalette[1][i] & 0xff : Red;
                // Any palette with fewer than three bands is drawn with band 0 in all three
                // channels.
                int Blue = ThePalette.length > 2 ? ThePalette[2][i] & 0xff : Red;
                TheGraphics.setColor(new Color(Red, Green, Blue));
                TheGraphics.drawLine(i, 0, i, TheBounds.height - 1);
            }
        }
        if (TheText != null) {
            // White text over a ramp, black text on the cleared background.
            TheGraphics.setColor(ThePalette != null ? Color.WHITE : Color.BLACK);
            // The baseline sits 5 pixels above the bottom; in a 20-pixel cell that is y = 15.
            TheGraphics.drawString(TheText, 4, TheBounds.height - 5);
        }
        // A black outer frame and a white inner frame keep the selection visible over both light
        // and dark ramps.
        if (IsSelected) {
            TheGraphics.setColor(Color.BLACK);
            TheGraphics.drawRect(0, 0, TheBounds.width - 1, TheBounds.height - 1);
            TheGraphics.setColor(Color.WHITE);
            TheGraphics.drawRect(1, 1, TheBounds.width - 3, TheBounds.height - 3);
        }
    }

    @Override
    public Component getListCellRendererComponent(JList TheList, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        IsSelected = isSelected;
        try {
            if (value instanceof STColorRamp) {
                STColorRamp TheColorRamp = (STColorRamp) value;
                // paint draws one column per entry that GetBytePalette returns, so the preferred
                // width is passed in; Math.max keeps it at least 1 when no width is set yet.
                int Width = Math.max(getPreferredSize().width, 1);
                ThePalette = TheColorRamp.GetBytePalette(0, 255, Width);
                TheText = TheColorRamp.GetName();
            } else {
                ThePalette = null;
                // A null value becomes an empty string, so only the background is drawn.
                TheText = value == null ? "" : value.toString();
            }
        } catch (Exception e) {
            STReport.Error(e);
        }
        return this;
    }
}
