/*
 * Draws a flow-direction raster as a grid of arrows or sink symbols in the pen colour of the
 * painter's style, reading the first band value of each sampled cell. PaintRaster clips the raster
 * to the view. When a raster cell is narrower than 20 view pixels it samples a fixed 19-pixel
 * screen grid; otherwise it draws one symbol per raster cell, scaled to the cell width. AngleType
 * is edited in the settings panel and saved in the painter's JSON. It chooses whether each value
 * is read as a code for DrawDirection or as an angle for DrawArrowInRadians. The view's style and
 * the graphics colour are swapped in for drawing and put back afterwards.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STStyleSettingControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Water.STFlowDirection;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class STPainterRasterDirection extends STPainter
{
  /**
   * EIGHT reads the value as one of the STFlowDirection codes, while RADIANS and DEGREES read it
   * as an angle measured clockwise on screen from straight up.
   */
  public enum ANGLE_TYPE {EIGHT, RADIANS, DEGREES}

  /**
   * Starts as EIGHT and keeps its current value when a read finds no saved setting.
   */
  private ANGLE_TYPE AngleType = ANGLE_TYPE.EIGHT;

  /**
   * The Settings tab: SetSettingsToUI creates both controls from the painter's current values, and
   * GetSettingsFromUI reads them back, so it needs SetSettingsToUI to have run first or the
   * control fields are still null.
   */
  private class MySettingsPanel extends STControlPanel
  {
    private STStyleSettingControl StyleComboBox = null;
    private STComboBoxControl AngleTypeComboBox = null;

    @Override
    public void SetSettingsToUI() throws Exception
    {
      StyleComboBox = AddStyleSettingControl("Style:", STStyles.TYPE.OTHER, GetStyleSetting());
      AngleTypeComboBox = AddComboBoxControl("Type:", ANGLE_TYPE.values(), AngleType);
      UpdateBounds();
    }
    @Override
    public void GetSettingsFromUI() throws Exception
    {
      SetStyleSetting(StyleComboBox.GetStyleSetting());
      AngleType = (ANGLE_TYPE) AngleTypeComboBox.GetSelectedItem();
    }
  }

  /**
   * Direction codes 1 to 8 are arrows going clockwise on screen from 1, which points to the upper
   * right: 2 points right, 4 points down, 6 points left and 8 points up. Codes 9 to 13 are sink
   * symbols sized by SinkWidth, and any other code draws nothing.
   */
  public static void DrawDirection(Graphics2D TheGraphics, int PixelX, int PixelY, int Direction, int ArrowLength, int ArrowHeadLength, int ArrowHeadInset, int SinkWidth)
  {
    // Halving makes the value a distance from the centre, so an arrow of 12 runs from 6 pixels
    // before the point to 6 after it; diagonals use 6 on both axes and so come out longer than
    // straight arrows.
    ArrowLength /= 2;
    switch(Direction)
    {
      // Each arrow draws its shaft from the tip through the centre, then two head strokes back
      // from the tip; diagonal heads end at points offset by ArrowHeadInset on both axes, straight
      // heads at ArrowHeadLength to either side of the centre.
      case STFlowDirection.DIRECTION_UP_RIGHT:
        TheGraphics.drawLine(PixelX + ArrowLength, PixelY - ArrowLength, PixelX - ArrowLength, PixelY + ArrowLength);
        TheGraphics.drawLine(PixelX + ArrowLength, PixelY - ArrowLength, PixelX - ArrowHeadInset, PixelY - ArrowHeadInset);
        TheGraphics.drawLine(PixelX + ArrowLength, PixelY - ArrowLength, PixelX + ArrowHeadInset, PixelY + ArrowHeadInset);
        break;
      case STFlowDirection.DIRECTION_RIGHT:
        TheGraphics.drawLine(PixelX + ArrowLength, PixelY, PixelX - ArrowLength, PixelY);
        TheGraphics.drawLine(PixelX + ArrowLength, PixelY, PixelX, PixelY - ArrowHeadLength);
        TheGraphics.drawLine(PixelX + ArrowLength, PixelY, PixelX, PixelY + ArrowHeadLength);
        break;
      case STFlowDirection.DIRECTION_DOWN_RIGHT:
        TheGraphics.drawLine(PixelX + ArrowLength, PixelY + ArrowLength, PixelX - ArrowLength, PixelY - ArrowLength);
        TheGraphics.drawLine(PixelX + ArrowLength, PixelY + ArrowLength, PixelX - ArrowHeadInset, PixelY + ArrowHeadInset);
        TheGraphics.drawLine(PixelX + ArrowLength, PixelY + ArrowLength, PixelX + ArrowHeadInset, PixelY - ArrowHeadInset);
        break;
      case STFlowDirection.DIRECTION_DOWN:
        TheGraphics.drawLine(PixelX, PixelY + ArrowLength, PixelX, PixelY - ArrowLength);
        TheGraphics.drawLine(PixelX, PixelY + ArrowLength, PixelX - ArrowHeadLength, PixelY);
        TheGraphics.drawLine(PixelX, PixelY + ArrowLength, PixelX + ArrowHeadLength, PixelY);
        break;
      case STFlowDirection.DIRECTION_DOWN_LEFT:
        TheGraphics.drawLine(PixelX - ArrowLength, PixelY + ArrowLength, PixelX + ArrowLength, PixelY - ArrowLength);
        TheGraphics.drawLine(PixelX - ArrowLength, PixelY + ArrowLength, PixelX - ArrowHeadInset, PixelY - ArrowHeadInset);
        TheGraphics.drawLine(PixelX - ArrowLength, PixelY + ArrowLength, PixelX + ArrowHeadInset, PixelY + ArrowHeadInset);
        break;
      case STFlowDirection.DIRECTION_LEFT:
        TheGraphics.drawLine(PixelX - ArrowLength, PixelY, PixelX + ArrowLength, PixelY);
        TheGraphics.drawLine(PixelX - ArrowLength, PixelY, PixelX, PixelY + ArrowHeadLength);
        TheGraphics.drawLine(PixelX - ArrowLength, PixelY, PixelX, PixelY - ArrowHeadLength);
        break;
      case STFlowDirection.DIRECTION_UP_LEFT:
        TheGraphics.drawLine(PixelX - ArrowLength, PixelY - ArrowLength, PixelX + ArrowLength, PixelY + ArrowLength);
        TheGraphics.drawLine(PixelX - ArrowLength, PixelY - ArrowLength, PixelX + ArrowHeadInset, PixelY - ArrowHeadInset);
        TheGraphics.drawLine(PixelX - ArrowLength, PixelY - ArrowLength, PixelX - ArrowHeadInset, PixelY + ArrowHeadInset);
        break;
      case STFlowDirection.DIRECTION_UP:
        TheGraphics.drawLine(PixelX, PixelY - ArrowLength, PixelX, PixelY + ArrowLength);
        TheGraphics.drawLine(PixelX, PixelY - ArrowLength, PixelX + ArrowHeadLength, PixelY);
        TheGraphics.drawLine(PixelX, PixelY - ArrowLength, PixelX - ArrowHeadLength, PixelY);
        break;
      // Symbols are centred by stepping back half of SinkWidth, so a width of 10 at (100,100)
      // draws a box or circle from 95,95 to 105,105.
      case STFlowDirection.DIRECTION_SINK:
        TheGraphics.drawOval(PixelX - SinkWidth / 2, PixelY - SinkWidth / 2, SinkWidth, SinkWidth);
        break;
      case STFlowDirection.DIRECTION_FLAT:
        TheGraphics.drawRect(PixelX - SinkWidth / 2, PixelY - SinkWidth / 2, SinkWidth, SinkWidth);
        break;
      case STFlowDirection.DIRECTION_FLAT_SINK:
        TheGraphics.drawRect(PixelX - SinkWidth / 2, PixelY - SinkWidth / 2, SinkWidth, SinkWidth);
        // The inner circle is half the width, e.g. 5 pixels across inside a 10 pixel square.
        TheGraphics.drawOval(PixelX - SinkWidth / 4, PixelY - SinkWidth / 4, SinkWidth / 2, SinkWidth / 2);
        break;
      case STFlowDirection.DIRECTION_FLAT_LEDGE:
        TheGraphics.drawRect(PixelX - SinkWidth / 2, PixelY - SinkWidth / 2, SinkWidth, SinkWidth);
        TheGraphics.drawLine(PixelX - SinkWidth / 2, PixelY - SinkWidth / 2, PixelX + SinkWidth / 2, PixelY + SinkWidth / 2);
        TheGraphics.drawLine(PixelX + SinkWidth / 2, PixelY - SinkWidth / 2, PixelX - SinkWidth / 2, PixelY + SinkWidth / 2);
        break;
      case STFlowDirection.DIRECTION_FLAT_PROCESSING:
        TheGraphics.drawLine(PixelX - SinkWidth / 2, PixelY - SinkWidth / 2, PixelX + SinkWidth / 2, PixelY + SinkWidth / 2);
        TheGraphics.drawLine(PixelX + SinkWidth / 2, PixelY - SinkWidth / 2, PixelX - SinkWidth / 2, PixelY + SinkWidth / 2);
        break;
    }
  }
  /**
   * Draws a shaft through the centre plus two head strokes from the tip to points on the
   * perpendicular through the centre. For angle 0 and length 12 the half-length is 6, DeltaX 0 and
   * DeltaY 6, so the shaft runs from (cx, cy-6) to (cx, cy+6) and the head strokes end at (cx+3,
   * cy) and (cx-3, cy).
   */
  private void DrawArrowInRadians(Graphics2D TheGraphics, int PixelCenterX, int PixelCenterY, double Direction, int ArrowLength)
  {
    // sin gives the x offset and cos the y offset, with zero pointing up

    ArrowLength /= 2;

    // The casts truncate toward zero, so the offsets can be a pixel short for angles off the axes.
    int DeltaX = (int) (Math.sin(Direction) * ArrowLength);
    int DeltaY = (int) (Math.cos(Direction) * ArrowLength);

    TheGraphics.drawLine(PixelCenterX + DeltaX, PixelCenterY - DeltaY, PixelCenterX - DeltaX, PixelCenterY + DeltaY);
    // Swapping the deltas and halving them turns the shaft direction a quarter turn, placing the
    // head ends half the half-length to each side of the centre.
    TheGraphics.drawLine(PixelCenterX + DeltaX, PixelCenterY - DeltaY, PixelCenterX + DeltaY / 2, PixelCenterY + DeltaX / 2);
    TheGraphics.drawLine(PixelCenterX + DeltaX, PixelCenterY - DeltaY, PixelCenterX - DeltaY / 2, PixelCenterY - DeltaX / 2);
  }

  /**
   * The base painter's properties go first, then AngleType inside a "STPainterRasterDirection"
   * object, the same name ReadProperties looks for.
   */
  @Override public void WriteProperties(STJSONWriter TheWriter) throws Exception
  {
    super.WriteProperties(TheWriter);

    TheWriter.OpenObject("STPainterRasterDirection");
    {
      TheWriter.Write("AngleType", AngleType);
    }
    TheWriter.CloseObject();
  }
  @Override public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
  {
    super.ReadProperties(ParentNode);

    STJSONReaderNode MyNode = ParentNode.GetChildNode("STPainterRasterDirection");
    // Without this object the current AngleType stays, and the Get default keeps it when only the
    // key is missing.
    if(MyNode != null)
    {
      AngleType = (ANGLE_TYPE) MyNode.Get("AngleType", AngleType);
    }
  }

  @Override protected void AddMenuItems(Container ThePopupMenu) throws Exception
  {
    super.AddMenuItems(ThePopupMenu);
  }

  @Override public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
  {
    TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
    TheDialog.AddTabPanel("Visiblity", new STPainterVisibilityPanel(), true);
    TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
  }
  /**
   * Only STLayerRaster or its subclasses may hold this painter.
   */
  @Override public boolean AllowContainer(Class ContainerClass)
  {
    boolean Result = false;
    if (STLayerRaster.class.isAssignableFrom(ContainerClass)) { Result = true; }
    return Result;
  }
  /**
   * Reports painting for PAINT.RASTER only.
   */
  @Override public boolean Paints(PAINT Type)
  {
    boolean Result = false;
    if      (Type == PAINT.RASTER) { Result = true; }
    return Result;
  }
  @Override public void PaintRaster(STView TheView, STRaster TheRaster) throws Exception
  {
    STBounds TheRasterRefBounds  = TheRaster.GetBounds();
    STBounds TheViewRefBounds    = TheView.GetRefBounds();
    // Clipping a clone keeps TheRasterRefBounds whole for the origin offsets computed further
    // down.
    STBounds TheClippedRefBounds = (STBounds) TheRasterRefBounds.clone();

    TheClippedRefBounds.ClipTo(TheViewRefBounds);

    double RasterPixelRefWidth           = TheRaster.GetPixelRefWidth();
    double RasterPixelRefHeight          = TheRaster.GetPixelRefHeight();
    double RasterPixelWidthInViewPixels  = TheView.GetPixelWidthFromRefWidth(RasterPixelRefWidth);
    double RasterPixelHeightInViewPixels = TheView.GetPixelHeightFromRefHeight(RasterPixelRefHeight);

    // The old style is held so it can be restored once drawing ends.
    STStyle TheOldStyle = TheView.GetStyle();
    TheView.SetStyle(GetStyle());
    TheView.SetupOutline();

    STStyle TheStyle = GetStyle();
    // Black is used when the painter has no style.
    java.awt.Color TheColor = java.awt.Color.BLACK;
      if(TheStyle != null)
      {
        TheColor = TheStyle.GetPenColor();
      }

    java.awt.Graphics2D TheGraphics = TheView.GetGraphics();
    java.awt.Color OldColor = TheGraphics.getColor();
    TheGraphics.setColor(TheColor);

    Rectangle2D.Double ClippedPixelBounds = TheView.GetPixelRectangle2DFromRef(TheClippedRefBounds);

    // Below 20 view pixels per cell, the grid steps every 19 screen pixels with fixed symbol sizes
    // (arrow 12, head 6, inset 4, sink 10) rather than one symbol per cell.
    if(RasterPixelWidthInViewPixels < 20)
    {
      // A clipped width of 400 pixels gives 400 / 19 = 21, plus 1 = 22 columns, starting at the
      // clipped left edge.
      int WidthInCells = (int) ClippedPixelBounds.getWidth() / 19 + 1;
      int HeightInCells = (int) ClippedPixelBounds.getHeight() / 19 + 1;

      for(int y = 0; y < HeightInCells; y++)
      {
        for(int x = 0; x < WidthInCells; x++)
        {
          int RasterPixelX = STBase.Round(ClippedPixelBounds.getX()) + x * 19;
          int RasterPixelY = STBase.Round(ClippedPixelBounds.getY()) + y * 19;
          // The screen grid point is turned into reference coordinates to sample the raster, then
          // converted back, with rounding, to get the drawing position.
          double RasterRefX = TheView.GetRefXFromPixelX(RasterPixelX);
          double RasterRefY = TheView.GetRefYFromPixelY(RasterPixelY);

          double[] ThePixel = TheRaster.GetPixelByRef(RasterRefX, RasterRefY);
          int PixelX = STBase.Round(TheView.GetPixelXFromRefX(RasterRefX));
          int PixelY = STBase.Round(TheView.GetPixelYFromRefY(RasterRefY));

          // Positions with no pixel value are skipped.
          if(ThePixel != null)
          {
            double Direction = ThePixel[0];
            switch (AngleType)
            {
              case EIGHT:
                // The cast truncates, so a value such as 2.7 draws as code 2.
                DrawDirection(TheGraphics, PixelX, PixelY, (int) Direction, 12, 6, 4, 10);
                break;
              case RADIANS:
                DrawArrowInRadians(TheGraphics, PixelX, PixelY, Direction, 12);
                break;
              case DEGREES:
                // Degrees become radians by the fraction of a full turn, so 90 becomes pi/2 and
                // points right.
                DrawArrowInRadians(TheGraphics, PixelX, PixelY, 2.0 * Math.PI * (Direction / 360.0), 12);
                break;
            }
          }
        }
      }
    }
    else
    {
      // Column and row of the first raster cell under the clipped area, counted in cells from the
      // raster's own bounds.
      int RasterPixelX = STBase.Round((TheClippedRefBounds.GetXMin() - TheRasterRefBounds.GetXMin()) / RasterPixelRefWidth);
      int RasterPixelY = STBase.Round((TheClippedRefBounds.GetYMax() - TheRasterRefBounds.GetYMax()) / RasterPixelRefHeight);

      double RefX = TheRaster.GetRefXFromPixelX(RasterPixelX);
      double RefY = TheRaster.GetRefYFromPixelY(RasterPixelY);

      // Screen position of that cell's reference point, truncated; later cells step from here by
      // the on-screen cell size.
      int LEFT = (int) TheView.GetPixelXFromRefX(RefX);
      int TOP = (int) TheView.GetPixelYFromRefY(RefY);

      // Adding 1 covers a partly visible cell at the far edge, e.g. a clipped width of 10.5 cells
      // gives 11 columns.
      int WidthInCells    = (int) (TheClippedRefBounds.GetWidth() / RasterPixelRefWidth) + 1;
      int HeightInCells   = (int) (TheClippedRefBounds.GetHeight() / RasterPixelRefHeight) + 1;

      // Symbol sizes scale with the on-screen cell width: a 50 pixel cell gives arrow 30, head 15,
      // inset 10 and sink 25.
      int ArrowLength     = (int) (RasterPixelWidthInViewPixels * 0.6);
      int ArrowHeadLength = (int) (RasterPixelWidthInViewPixels * 0.3);
      int ArrowHeadInset  = (int) (RasterPixelWidthInViewPixels * 0.2);
      int SinkWidth       = (int) (RasterPixelWidthInViewPixels / 2);

      for(int y = 0; y < HeightInCells; y++)
      {
        for(int x = 0; x < WidthInCells; x++)
        {
          double[] ThePixel = TheRaster.GetPixelByPixelCoordinates(x + RasterPixelX, y + RasterPixelY);
          // Positions are computed as doubles from LEFT and TOP and then truncated, so rounding
          // errors do not build up across the row.
          int X = (int) (x * RasterPixelWidthInViewPixels + LEFT);
          int Y = (int) (y * RasterPixelHeightInViewPixels + TOP);

          if(ThePixel != null)
          {
            double Direction = ThePixel[0];
            switch(AngleType)
            {
              case EIGHT:
                DrawDirection(TheGraphics, X, Y, (int) Direction, ArrowLength, ArrowHeadLength, ArrowHeadInset, SinkWidth);
                break;
              case RADIANS:
                DrawArrowInRadians(TheGraphics, X, Y, Direction, ArrowLength);
                break;
              case DEGREES:
                DrawArrowInRadians(TheGraphics, X, Y, 2.0 * Math.PI * (Direction / 360.0), ArrowLength);
                break;
            }
          }
        }
      }
    }
    // Restores the colour and style saved before drawing.
    TheGraphics.setColor(OldColor);
    TheView.SetStyle(TheOldStyle);
  }

  public STPainterRasterDirection() throws Exception
  {
    SetName("Direction Painter");
  }
}
