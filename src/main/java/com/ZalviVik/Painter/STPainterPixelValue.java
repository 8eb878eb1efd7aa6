/*
 * Prints the numeric band values of raster pixels as text over raster layers. PaintRaster clips
 * the raster's bounds to the view and picks one of two sampling schemes based on how wide one
 * raster cell appears on screen. Each sampled pixel's values go to DrawValues, which stacks them
 * vertically. During painting the view's style is swapped for the painter's own, set by the
 * constructor, and put back afterwards.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

public class STPainterPixelValue extends STPainter
{
    /**
     * Shared by all instances; it gives at least one integer digit and exactly two decimals, so
     * 0.5 prints as 0.50 and 3.14159 as 3.14.
     */
    private static DecimalFormat TwoDecimalPlaces =
        new DecimalFormat("#0.00");

    private void DrawValues(Graphics2D TheGraphics, int PixelX, int PixelY, 
        double[] Pixel, STRaster.DATA_TYPE DataType)
    {
        // One line per band, 20 pixels apart, with the baseline 10 pixels below the given point; a
        // three-band pixel at y 100 draws at 110, 130 and 150.
        for (int i=0; i<Pixel.length; i++)
        {
            String Temp = "";
            // Integer types print after a truncating int cast; any data type not listed leaves the
            // text empty, and that empty string is still drawn.
            switch(DataType)
            {
                case UINT8:
                case INT16:
                case UINT16:
                case INT32:
                    Temp = Integer.toString((int)Pixel[i]);
                    break;

                case FLOAT32:
                case FLOAT64:
                    Temp = TwoDecimalPlaces.format(Pixel[i]);
                    break;
            }
            TheGraphics.drawString(Temp, PixelX, PixelY+10);
            PixelY += 20;
        }
    }

    @Override
    public STBase.PHASE GetPhase()
    {
        return(STBase.PHASE.BETA);
    }

    @Override
    protected void AddMenuItems(Container ThePopupMenu) throws Exception
    {
        super.AddMenuItems(ThePopupMenu);
    }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        TheDialog.AddTabPanel("Content", new STContent.STContentPanel() );
        TheDialog.AddTabPanel("Visiblity", new STPainterVisibilityPanel(), false );
        TheDialog.AddTabPanel("Style", new STPainterStylePanel(), true);
    }

    @Override
    public boolean AllowContainer(Class TheContainer)
    {
        boolean Result = false;

        if (STLayerRaster.class.isAssignableFrom(TheContainer) )
        {
            Result = true;
        }
        return(Result);
    }
    
    @Override
    public boolean Paints(STPainter.PAINT Type)
    {
        boolean Result = false;

        if (Type == STPainter.PAINT.RASTER)
        {
            Result = true;
        }
        return(Result);
    }
    
    @Override
    public void SetStyle(STStyle.USING_STYLE NewUsing, STStyle New) throws Exception
    {
        super.SetStyle(NewUsing, New);
    }

    @Override
    public void PaintRaster(STView TheView, STRaster TheRaster) throws Exception
    {
        STRaster.DATA_TYPE DataType = TheRaster.GetDataType();

        STStyle TheOldStyle = TheView.GetStyle();
        TheView.SetStyle(GetStyle());

        STBounds TheRasterBounds = TheRaster.GetBounds();
        STBounds TheViewBounds = TheView.GetRefBounds();
        // A clone is clipped so that the raster's own bounds object stays unchanged.
        STBounds TheClippedBounds = (STBounds)TheRasterBounds.clone();
        TheClippedBounds.ClipTo(TheViewBounds);

        double RasterPixelRefWidth = TheRaster.GetPixelRefWidth();
        double RasterPixelRefHeight = TheRaster.GetPixelRefHeight();
        double RasterPixelWidthInViewPixels = TheView.GetPixelWidthFromRefWidth(RasterPixelRefWidth);
        double RasterPixelHeightInViewPixels = TheView.GetPixelHeightFromRefHeight(RasterPixelRefHeight);

        TheView.SetupText();
        Graphics2D TheGraphics = TheView.GetGraphics();
        Rectangle2D.Double ClippedPixelBounds = TheView.GetPixelRectangle2DFromRef(TheClippedBounds);
        // Below 40 view pixels per raster cell, values are sampled on a 40-pixel screen grid over
        // the clipped area instead of cell by cell.
        if (RasterPixelWidthInViewPixels < 40.0)
        {
            // The raster is small enough on the screen to loop through screen pixels
            int WidthInCells = (int)(ClippedPixelBounds.getWidth() / 40.0) + 1;
            int HeightInCells = (int)(ClippedPixelBounds.getHeight() / 40.0) + 1;

            for (int y=0; y<HeightInCells; y++)
            {
                for (int x=0; x<WidthInCells; x++)
                {
                    int PixelX = STBase.Round(ClippedPixelBounds.getX()) + x * 40;
                    int PixelY = STBase.Round(ClippedPixelBounds.getY()) + y * 40;
                    double X = TheView.GetRefXFromPixelX(PixelX);
                    double Y = TheView.GetRefYFromPixelY(PixelY);
                    double[] ThePixel = TheRaster.GetPixelByRef(X, Y);
                    // Points outside the raster return null and are skipped.
                    if (ThePixel != null)
                    {
                        DrawValues(TheGraphics, PixelX, PixelY, ThePixel, DataType);
                    }
                }
            }
        }
        else
        {
            // The raster cells are big enough to loop through the raster pixels.
            int Left = STBase.Round(ClippedPixelBounds.getX());
            int Top = STBase.Round(ClippedPixelBounds.getY());
            // Start column and row are the clip's offset from the raster's left and top edges
            // divided by the cell size; raster XMin 100, clip XMin 130 and pixel width 10 give
            // column 3.
            int RasterPixelX = STBase.Round((TheClippedBounds.GetXMin()-TheRasterBounds.GetXMin()) / 
                RasterPixelRefWidth);
            int RasterPixelY = STBase.Round((TheClippedBounds.GetYMax()-TheRasterBounds.GetYMax()) / 
                RasterPixelRefHeight);
            int WidthInCells = (int)(TheClippedBounds.GetWidth() / RasterPixelRefWidth) + 1;
            int HeightInCells = (int)(TheClippedBounds.GetHeight() / RasterPixelRefHeight) + 1;

            for (int y=0; y<HeightInCells; y++)
            {
                for (int x=0; x<WidthInCells; x++)
                {
                    double[] ThePixel = TheRaster.GetPixelByPixelCoordinates(x+RasterPixelX, y+RasterPixelY);
                    if (ThePixel != null)
                    {
                        // Each value block is anchored at its cell's centre: with cells 50 view
                        // pixels wide and Left 0, column 0 draws at x 25 and column 1 at x 75.
                        DrawValues(TheGraphics, (int)(x*RasterPixelWidthInViewPixels+Left+RasterPixelWidthInViewPixels/2.0), 
                            (int)(y*RasterPixelHeightInViewPixels+Top+RasterPixelHeightInViewPixels/2.0), 
                            ThePixel, DataType);
                    }
                }
            }
        }
        // Restores the style saved before painting began.
        TheView.SetStyle(TheOldStyle);
    }

    public STPainterPixelValue() throws Exception
    {
        SetName("Pixel Value Painter");
        STStyle TheNewStyle = new STStyle();
        TheNewStyle.SetFontSize(12.0);
        // Font size 12, not in reference units, so the labels keep a fixed screen size at any
        // zoom.
        TheNewStyle.SetFontSizeInRefUnits(false);
        SetStyle(TheNewStyle);
    }
}
