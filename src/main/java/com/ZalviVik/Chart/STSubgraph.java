/*
 * Holds one data series and draws it as bars or as a connected line inside the parent
 * STItemGraphXY, scaling values against that graph's Y axis. Paint swaps the view's style for the
 * series style, dispatches on Type to PaintBars or PaintLine, and then restores the previous
 * style. Both painters shrink the drawing area by one pixel on every side. When the axis log flag
 * is set, they take natural logs of the values and axis limits before scaling. Incoming data
 * arrays are copied and serialized with the type, visibility, style and extent.
 */
package com.ZalviVik.Chart;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Symbol.STStyle;

import java.awt.Color;

public class STSubgraph extends STItem
{
   /**
    * Picks the painter in Paint; only BAR and LINE draw anything.
    */
   private STItemGraphXY.SUBGRAPH Type = STItemGraphXY.SUBGRAPH.LINE;
   private double[] Data = null;
   private STStyle TheDataStyle;
   private boolean Visible = true;
   private STBounds TheExtent = null;

   /**
    * Spaces bars evenly across the inset width and scales them against the Y axis maximum only. An
    * empty Data array or a missing parent draws nothing. Example: 4 values in an inset width of
    * 100 give bars 25 wide, starting 0, 25, 50 and 75 from the left inset.
    */
   private void PaintBars(STView TheView, STBounds TheSubgraphExtent) throws Exception
   {
      double RefWidth, RefHeight, Top = 0, Left = 0;

      RefWidth = TheSubgraphExtent.GetWidth();
      RefHeight = TheSubgraphExtent.GetHeight();

      STItemGraphXY TheGraph = (STItemGraphXY) GetParent();
      if (TheGraph != null)
      {
         TheGraph.GetXAxis();
         STGraphAxis YAxis = TheGraph.GetYAxis();

         if (Data != null)
         {
            double FloatWidth = RefWidth / Data.length;
            double PixelRefWidth = TheView.GetRefWidthFromPixelWidth(1);
            double PixelRefHeight = TheView.GetRefHeightFromPixelHeight(1);

            // ---- Save old style and set new style
            STStyle OldStyle = TheView.GetStyle();

            // Left and Top hold a one-pixel inset in reference units. Width and height each lose
            // two pixels so the bars stay one pixel inside every edge.
            Left = PixelRefWidth;
            Top = PixelRefHeight;
            RefWidth -= PixelRefWidth * 2.0;
            RefHeight -= PixelRefHeight * 2.0;
            TheView.SetStyle(TheDataStyle);

            // ---- OK, draw the bars...
            int NumBars = Data.length;
            if (NumBars > Data.length) NumBars = Data.length;

            FloatWidth = RefWidth / NumBars;
            double BarWidth = FloatWidth;
            // A zero or negative width, which happens when the extent is narrower than the insets,
            // falls back to one pixel so each bar still shows.
            if (BarWidth <= 0)
            {
               BarWidth = PixelRefWidth;
            }

            double MaxValue = YAxis.GetMax();
            if (YAxis.GetLogFlag())
            {
               MaxValue = Math.log(MaxValue);
            }

            double MinValue = YAxis.GetMin();
            if (YAxis.GetLogFlag())
            {
               MinValue = Math.log(MinValue);
            }

            for (int i = 0; i < NumBars; i++)
            {
               double Count = Data[i];
               if (Double.isInfinite(Count) || Double.isNaN(Count)) Count = 0.0;
               if (YAxis.GetLogFlag())
               {
                  Count = Math.log(Count);
               }
               // Height is proportional to the value over the axis maximum. With a maximum of 10,
               // a value of 5 and an inset height of -200, the bar height is -100, half the
               // drawing height.
               double BarHeight = Count * RefHeight / MaxValue;
               // Reference heights are negative, so a bar that comes out zero or positive (empty)
               // is still drawn one pixel tall.
               if (BarHeight >= 0) BarHeight = PixelRefHeight;
               double X = i * FloatWidth;
               TheView.PaintRefBounds(new STBounds(X + Left + TheSubgraphExtent.GetXMin(), RefHeight - BarHeight + Top + TheSubgraphExtent.GetYMax(), BarWidth, BarHeight));
            }

            TheView.SetStyle(OldStyle);
         }
      }
   }

   /**
    * Plots the values as a polyline, with the extent's width divided into Data.length - 1 equal
    * intervals between points. Each segment joins a point to the one before it.
    */
   private void PaintLine(STView TheView, STBounds TheSubgraphExtent) throws Exception
   {
      double RefX1, RefY1, RefX2=0, RefY2=0, RefWidth, RefHeight, Top = 0, Left = 0;

      RefWidth = TheSubgraphExtent.GetWidth();
      RefHeight = TheSubgraphExtent.GetHeight();

      STItemGraphXY TheGraph = (STItemGraphXY) GetParent();
      TheGraph.GetXAxis();
      STGraphAxis YAxis = TheGraph.GetYAxis();

      if (Data != null)
      {
         double FloatWidth = RefWidth / (Data.length-1);
         double PixelRefWidth = TheView.GetRefWidthFromPixelWidth(1);
         double PixelRefHeight = TheView.GetRefHeightFromPixelHeight(1);

         Left = PixelRefWidth;
         Top = PixelRefHeight;
         RefWidth -= PixelRefWidth * 2.0;
         RefHeight -= PixelRefHeight * 2.0;

         // ---- OK, draw the line...
         int NumBars = Data.length;
         double MaxValue = YAxis.GetMax();
         if (YAxis.GetLogFlag())
         {
            MaxValue = Math.log(MaxValue);
         }

         double MinValue = YAxis.GetMin();
         if (YAxis.GetLogFlag())
         {
            MinValue = Math.log(MinValue);
         }

         // Unlike PaintBars, heights here are measured from the axis minimum across the whole axis
         // range. With Min 0, Max 10, a value of 5 and an inset height of -200, the point height
         // is -100, halfway.
         double Range = MaxValue - MinValue;

         for (int i = 0; i < NumBars; i++)
         {
            double Count = Data[i];
            if (Double.isInfinite(Count) || Double.isNaN(Count)) Count = 0.0;
            if (YAxis.GetLogFlag())
            {
               Count = Math.log(Count);
            }
            double BarHeight = (Count - MinValue) * RefHeight / Range;
            // Values at or below the axis minimum give zero or positive heights, so they are
            // pinned one pixel off the baseline, the same way empty bars are.
            if (BarHeight >= 0.0) BarHeight = PixelRefHeight;
            RefX1 = i * FloatWidth + Left + TheSubgraphExtent.GetXMin();
            RefY1 = RefHeight - BarHeight + Top + TheSubgraphExtent.GetYMax();
            // RefX2 and RefY2 carry the previous point, so the first point only seeds them and
            // draws no segment.
            if (i > 0)
            {
               TheView.DrawRefLine(RefX1, RefY1, RefX2, RefY2);
            }
            RefX2 = RefX1;
            RefY2 = RefY1;
         }
      }
   }

   /**
    * Type, Data and Visible are always written; the style and extent are written only when they
    * are set.
    */
   @Override
   public void WriteProperties(STJSONWriter TheWriter) throws Exception
   {
      super.WriteProperties(TheWriter);

      TheWriter.OpenObject("STSubgraph");
      TheWriter.Write("Type", Type);
      TheWriter.Write("Data", Data);
     TheWriter.Write("Visible", Visible);
     if (TheDataStyle != null) TheWriter.Write("TheDataStyle", TheDataStyle);
      if (TheExtent != null) TheWriter.Write("TheExtent", TheExtent);
      TheWriter.CloseObject();
   }

   @Override
   public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
   {
      super.ReadProperties(ParentNode);
      STJSONReaderNode MyNode = ParentNode.GetChildNode("STSubgraph");
      if (MyNode != null)
      {
         Type = (STItemGraphXY.SUBGRAPH) MyNode.Get("Type", Type);
         Data = MyNode.Get("Data", Data);
         Visible = MyNode.Get("Visible", Visible);
         TheDataStyle = (STStyle)MyNode.GetObject("TheDataStyle", TheDataStyle);
         TheExtent = (STBounds)MyNode.GetObject("TheExtent", TheExtent);
      }
   }

   @Override
   public void GetProperties(STProperties TheSettings) throws Exception
   {
   }

   @Override
   public void SetProperties(STProperties TheSettings) throws Exception
   {
   }

   @Override
   public STBounds GetExtent() throws Exception
   {
      return TheExtent;
   }

   /**
    * RepaintViews is requested before the new extent is stored, so it runs while the old extent is
    * still in place.
    */
   @Override
   public void SetExtent(STBounds New, boolean Repaint) throws Exception
   {
      if (Repaint) RepaintViews();
      TheExtent = New;
   }

   /**
    * The outgoing style is detached first. The new style gets this item's parent as its parent,
    * not the item itself.
    */
   @Override
   public void SetStyle(STStyle New) throws Exception
   {
      if (TheDataStyle != null) TheDataStyle.SetParent(null);
      TheDataStyle = New;
      TheDataStyle.SetParent(GetParent());
   }

   @Override
   public STStyle GetStyle()
   {
      return TheDataStyle;
   }

   /**
    * Every new subgraph starts with a black pen and a light red fill, which Paint applies unless
    * SetStyle replaces the style.
    */
   public STSubgraph() throws Exception
   {
      TheDataStyle = new STStyle();
      TheDataStyle.SetHasPen(true);
      TheDataStyle.SetPenColor(new Color(0,0,0));
      TheDataStyle.SetHasFill(true);
      TheDataStyle.SetFillColor(new Color(255, 100, 100));
   }

   public void SetType(STItemGraphXY.SUBGRAPH New)
   {
      Type = New;
   }

   public STItemGraphXY.SUBGRAPH GetType()
   {
      return Type;
   }

   public void SetVisible(boolean New)
   {
      Visible = New;
   }

   public boolean GetVisible()
   {
      return Visible;
   }

   /**
    * Widens each long to a double in a new array, so later changes to the caller's array do not
    * reach the graph; null clears the data.
    */
   public void SetData(long[] NewData)
   {
      if (NewData == null)
      {
         Data = null;
      }
      else
      {
         Data = new double[NewData.length];

         for (int i = 0; i < NewData.length; i++)
         {
            Data[i] = NewData[i];
         }
      }
   }

   /**
    * Returns the stored array itself, so changes made through it show up on the next paint.
    */
   public double[] GetData()
   {
      return Data;
   }

   /**
    * Stores a copy, so the caller may keep changing its own array; null clears the data.
    */
   public void SetData(double[] NewData)
   {
      if (NewData == null)
      {
         Data = null;
      }
      else
      {
         Data = NewData.clone();
      }
   }

   /**
    * An invisible subgraph draws nothing. Otherwise the view's earlier style is put back
    * afterwards, and any Type other than BAR or LINE leaves the view unchanged apart from that
    * style swap.
    */
   public void Paint(STView TheView, STBounds TheSubgraphExtent) throws Exception
   {
      if (Visible)
      {
         STStyle OldStyle = TheView.GetStyle();
         TheView.SetStyle(TheDataStyle);

         switch (Type)
         {
            case BAR:
               PaintBars(TheView, TheSubgraphExtent);
               break;
            case LINE:
               PaintLine(TheView, TheSubgraphExtent);
               break;
         }

         TheView.SetStyle(OldStyle);
      }
   }
}
