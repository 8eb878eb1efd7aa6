/*
 * Holds scale bar symbols. It accepts STScaleBar and its subclasses, adds popup menu actions to
 * create, manage and import them, and builds renderers whose preferred size sets the preview size.
 * Render paints a scale bar onto a new RGB raster sized in pixels, using given or default styles,
 * and RenderToFile saves that raster to a path.
 */
package com.ZalviVik.Item;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.SRS.STLinearUnit;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STSymbolContainer;
import com.ZalviVik.Symbol.STSymbologyManager;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class STScaleBars extends STSymbolContainer
{

  private void New() throws Exception
  {
    STScaleBar TheMark = new STScaleBar(null);
    // Each new scale bar is placed first among the contents.
    InsertContentAtStart(TheMark, true);
  }

  @Override
  protected void AddMenuItems(Container ThePopupMenu) throws Exception
  {
    STSystemUtil.AddMenuItem(ThePopupMenu, "", "New Scale Bar...", new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent evt)
      {
        try
        {
          New();
        }
        catch (Exception e)
        {
          STReport.Error(e);
        }
      }
    });

    STSystemUtil.AddMenuItem(ThePopupMenu, "", "Manage...", new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent evt)
      {
        try
        {
          // Opens the symbology manager restricted to the scale bar class.
          STSymbologyManager TheDialog = new STSymbologyManager(null, true);
          TheDialog.SetClass(STScaleBar.class);
          TheDialog.setVisible(true);
        }
        catch (Exception e)
        {
          STReport.Error(e);
        }
      }
    });

    STSystemUtil.AddMenuItem(ThePopupMenu, "", "Import...", new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent evt)
      {
        try
        {
          Import(new STScaleBar());
        }
        catch (Exception e)
        {
          STReport.Error(e);
        }
      }
    });
  }

  @Override
  public boolean AllowContent(Class TheContent)
  {
    boolean Allow = false;
    // isAssignableFrom admits subclasses of STScaleBar as well as the class itself.
    if (STScaleBar.class.isAssignableFrom(TheContent))
    {
      Allow = true;
    }
    return Allow;
  }

  @Override
  public String GetStandardFolderName()
  {
    return "ScaleBars";
  }

  @Override
  public Class GetContentClass()
  {
    return STScaleBar.class;
  }

  @Override
  public STContent GetNewContent() throws Exception
  {
    return new STScaleBar(null);
  }

  @Override
  public ListCellRenderer GetListCellRenderer(JComboBox TheBox) throws Exception
  {
    STScaleBarListCellRenderer TheRenderer = new STScaleBarListCellRenderer();
    Rectangle TheBounds = TheBox.getBounds();
    // The width is 20 pixels less than the combo and the height is fixed at 40; a 230-wide combo
    // gives 210 by 40, so the renderer's default extent is 2.8 by about 0.533.
    TheRenderer.setPreferredSize(new Dimension(TheBounds.width - 20, 40));
    return TheRenderer;
  }

  @Override
  public ListCellRenderer GetListCellRenderer(JList TheBox) throws Exception
  {
    STScaleBarListCellRenderer TheRenderer = new STScaleBarListCellRenderer();
    Rectangle TheBounds = TheBox.getBounds();
    // The list version uses the full list width.
    TheRenderer.setPreferredSize(new Dimension(TheBounds.width, 40));
    return TheRenderer;
  }

  public STScaleBars() throws Exception
  {
    // Set the object's properties
    SetName("Scale Bars");
  }

  public static STRaster Render(STScaleBar TheScaleBar, int Which, int WidthInPixels, int HeightInPixels, STLinearUnit LinearUnit, double Zoom,
      STStyle LabelStyle, STStyle BarStyle) throws Exception
  {
    // A null label style becomes black 20-point text, and a null bar style becomes a black fill
    // with a black pen.
    if (LabelStyle == null)
    {
      LabelStyle = new STStyle();
      LabelStyle.SetHasFont(true);
      LabelStyle.SetFontColor(Color.BLACK);
      LabelStyle.SetFontSize(20.0);
      LabelStyle.SetFontSizeInRefUnits(false);
    }
    if (BarStyle == null)
    {
      BarStyle = new STStyle();
      BarStyle.SetHasFill(true);
      BarStyle.SetFillColor(Color.BLACK);
      BarStyle.SetHasPen(true);
      BarStyle.SetPenColor(Color.BLACK);
    }

    // Pixels are divided by 72 and the height is negated: 720 by 144 pixels gives bounds from 0,0
    // to 10.0,-2.0.
    STBounds TheBounds = new STBounds(0, 0, WidthInPixels / 72.0, -(double) HeightInPixels / 72.0);
    // The ratio set below works out as 72 divided by the given Zoom: a Zoom of 144 becomes 2.0,
    // and 1/2.0 gives 0.5.
    Zoom = Zoom / 72.0;
    STRaster TheRaster = STToRaster.NewRaster(STRaster.PIXEL_TYPE.RGB, null, STRaster.DATA_TYPE.UINT8, TheBounds, WidthInPixels, HeightInPixels, 0);
    STView TheView = STToRaster.NewView(TheRaster, null, null, true, false);

    if (TheScaleBar == null)
    {
      TheScaleBar = new STScaleBar();
    }

    // The scale bar passed in is changed in place; its styles, units, extent and ratio are all
    // overwritten.
    TheScaleBar.SetLabelStyle(LabelStyle);
    TheScaleBar.SetBarStyle(BarStyle);
    TheScaleBar.SetLinearUnits(LinearUnit);
    TheScaleBar.SetExtent(TheBounds);
    TheScaleBar.SetMapUnitsPerContainerUnit(1 / Zoom);

    TheScaleBar.PaintContent(TheView);
    return TheRaster;
  }

  public static void RenderToFile(STScaleBar TheScaleBar, int Which, int WidthInPixels, int HeightInPixels, STLinearUnit LinearUnit, double Zoom,
      STStyle LabelStyle, STStyle BarStyle, String FilePath) throws Exception
  {
    STRaster TheRaster = Render(TheScaleBar, Which, WidthInPixels, HeightInPixels, LinearUnit, Zoom, LabelStyle, BarStyle);
    // The buffered image is handed back to the raster before the save.
    BufferedImage TheImage = TheRaster.GetBufferedImage(false);
    TheRaster.TakeRenderedImage(TheImage);
    STFileManager.SaveToFile(FilePath, TheRaster);
  }
}
