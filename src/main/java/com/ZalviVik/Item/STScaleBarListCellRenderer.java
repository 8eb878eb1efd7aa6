/*
 * Draws one combo or list entry as either a scale bar preview image or plain text, plus a
 * selection frame. getListCellRenderer stores the image, the text and the selection flag in fields
 * and returns this same canvas; the list then calls paint, which reads those fields, so one
 * instance serves every row.
 */
package com.ZalviVik.Item;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STReport;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class STScaleBarListCellRenderer extends Canvas implements ListCellRenderer
{

  private Image TheImage = null;
  private String TheText = null;
  private boolean IsSelected = false;

  @Override
  public void paint(Graphics TheGraphics)
  {
    if (TheImage != null)
    {
      TheGraphics.drawImage(TheImage, 0, 0, null);
    }
    else if (TheText != null)
    {
      TheGraphics.setColor(Color.black);
      TheGraphics.drawString(TheText, 0, 10);
    }
    if (IsSelected)
    {
      Rectangle TheBounds = this.getBounds();
      TheGraphics.setColor(Color.BLACK);
      // Two nested frames, black outside and white inset by one pixel; the -1 and -3 keep them
      // inside the bounds because drawRect spans width plus one pixels.
      TheGraphics.drawRect(0, 0, TheBounds.width - 1, TheBounds.height - 1);
      TheGraphics.setColor(Color.WHITE);
      TheGraphics.drawRect(1, 1, TheBounds.width - 3, TheBounds.height - 3);
    }
  }

  @Override
  public Component getListCellRendererComponent(JList TheList, Object value, int index, boolean isSelected, boolean cellHasFocus)
  {
    IsSelected = isSelected;
    try
    {
      if (value instanceof STScaleBar)
      {
        STScaleBar TheContent = (STScaleBar) value;
        Dimension TheDimension = this.getPreferredSize();
        // A scale bar with no extent gets one from the preferred size divided by 75 and keeps it;
        // a 300 by 40 size gives 4.0 by about 0.533.
        if (TheContent.GetExtent() == null)
        {
          STBounds TheExtent = new STBounds(0.0, 0.0, TheDimension.width / 75.0, TheDimension.height / 75.0);
          TheContent.SetExtentType(STItemBox.EXTENT.SPECIFIED);
          TheContent.SetExtent(TheExtent);
        }
        TheImage = TheContent.GetImage(TheDimension.width, TheDimension.height, false);
        TheText = null;
      }
      else
      {
        TheText = (value != null) ? value.toString() : null;
        TheImage = null;
      }
    }
    catch (Exception e)
    {
      // The canvas is still returned, so its fields may keep the previous row's content.
      STReport.Error(e);
    }
    return this;
  }
}
