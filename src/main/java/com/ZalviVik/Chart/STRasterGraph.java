/*
 * Draws a raster as one image stretched to fill a subgraph's extent, replacing the inherited bar
 * and line drawing. The image is colored through an optional color ramp. WriteProperties writes
 * the superclass properties first and then a "STRasterGraph" object holding the raster and ramp.
 * ReadProperties reads back the same nesting, so the two methods must change together.
 */
package com.ZalviVik.Chart;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STRasterHistogram;

import java.awt.Graphics2D;
import java.awt.Image;

public class STRasterGraph extends STSubgraph
{
   private STRaster TheRaster = null;
   private STColorRamp TheColorRamp = null;

   public void WriteProperties(STJSONWriter TheWriter) throws Exception
   {
      super.WriteProperties(TheWriter);

      TheWriter.OpenObject("STRasterGraph");
      // A null member is left out of the output, so a graph with no raster and no ramp writes an
      // empty STRasterGraph object.
      if (TheRaster != null) TheWriter.WriteObject("TheRaster", TheRaster);
      if (TheColorRamp != null) TheWriter.WriteObject("TheColorRamp", TheColorRamp);
      TheWriter.CloseObject();
   }

   public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
   {
      super.ReadProperties(ParentNode);
      STJSONReaderNode MyNode = ParentNode.GetChildNode("STRasterGraph");
      if (MyNode != null)
      {
         TheRaster = (STRaster)MyNode.GetObject("TheRaster", TheRaster);
         TheColorRamp = (STColorRamp)MyNode.GetObject("TheColorRamp", TheColorRamp);
      }
   }

   public void Paint(STView TheView, STBounds TheSubgraphExtent) throws Exception
   {
      if (TheRaster != null)
      {
         Graphics2D TheGraphics = TheView.GetGraphics();

         // The raster's rows of minima and maxima are merged into one overall range, and
         // GetDrawingImage uses it as Min and Max.
         double[][] MinMax = TheRaster.GetMinMaxes();
         double[] OverallMinMax = STRasterHistogram.GetOverallMinMaxes(MinMax);
         double Min = OverallMinMax[0];
         double Max = OverallMinMax[1];
         // The image's top-left corner comes from XMin and YMax, so the extent's largest reference
         // Y maps to the top edge. Width and height are converted separately and rounded only at
         // drawImage.
         double PixelX = TheView.GetPixelXFromRefX(TheSubgraphExtent.GetXMin());
         double PixelY = TheView.GetPixelYFromRefY(TheSubgraphExtent.GetYMax());
         double PixelWidth = TheView.GetPixelWidthFromRefWidth(TheSubgraphExtent.GetWidth());
         double PixelHeight = TheView.GetPixelHeightFromRefHeight(TheSubgraphExtent.GetHeight());

         Image DrawingImage = TheRaster.GetDrawingImage(true, Min, Max, TheColorRamp, 255, 1.0, 1.0);
         // drawImage stretches the image to the rounded pixel rectangle, so the drawn size depends
         // only on the extent, not on the raster's own size.
         TheGraphics.drawImage(DrawingImage, STBase.Round(PixelX), STBase.Round(PixelY), STBase.Round(PixelWidth), STBase.Round(PixelHeight), null);
      }
   }

   public STRasterGraph() throws Exception
   {
   }

   public void SetRaster(STRaster NewRaster)
   {
      TheRaster = NewRaster;
   }

   public void SetColorRamp(STColorRamp New)
   {
      TheColorRamp = New;
   }

   public STColorRamp GetColorRamp()
   {
      return TheColorRamp;
   }
}
