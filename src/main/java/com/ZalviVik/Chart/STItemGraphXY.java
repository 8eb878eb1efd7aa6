package com.ZalviVik.Chart;

import com.ZalviVik.Base.STAssociate;
import com.ZalviVik.Base.STAssociateList;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileSelection;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemContainer;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STArray;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

// Class to hold the contents of a STItemGraph. The STItemGraph is made up
// of everything within its bounds. The subgraph is made up of the
// actual part of the graph where the X vs. Y is graphed. This does not
// include things like the axis lines or labels, but does include things like the
// bars and lines of the graph.
public class STItemGraphXY extends STItemContainer {

   public enum SUBGRAPH {BAR,LINE};

   // Objects that hold the settings of the two axes.
   private STGraphAxis XAxis = null;
   private STGraphAxis YAxis = null;
   // Should lines be drawn in the subgraph parallel to the x or y axis or not.
   private boolean HasXLines = true;
   // If HasXLines is on, are the lines spaced evenly or by how many along the
   // other axis. If they should be spaced by tick then the following two
   // variables are ignored.
   private boolean XLineSpacingMatchesTicks = true;
   // The values to the line spacing for X and Y lines if they're not set to
   // match the tick spacing.   
   private double LineXSpacing = 1.0;
   private boolean HasYLines = true;
   private boolean YLineSpacingMatchesTicks = true;
   private double LineYSpacing = 1.0;

   // The Style that the lines of the rectangle are drawn in.
   private STStyle TheLineStyle;
   private STStyle TheSubgraphStyle;      // Style of the subgraph section.

   // The array of graphs that are contained in the graph.
   private STArray<STSubgraph> Subgraphs = new STArray<STSubgraph>();


   // The actual chart area.
   private STBounds TheSubgraphExtent = null;


   // The table that the values of the graph get their values from if they are
   // associated with a table.
   private MyAssociate TheAssociatedTable = null;


   // The column that the graph uses for the values if it is associated with
   // a table.
   private int ColumnIndex = 0;


   private void UpdateValuesFromTable() throws Exception {
      if (TheAssociatedTable != null) {
         STTable TheTable = TheAssociatedTable.GetTable();

         STColumn TheColumn = TheTable.GetColumn(ColumnIndex);
         double Xs[] = TheColumn.GetDoubleArray();
         // An index of -1 is passed, and every call adds another subgraph built from the column's
         // values.
         InsertSubgraph(-1,Xs);         // Create a bar graph with the values
         // from the column.
      }
   }

   // Works out the automatic min and max of the axes from the subgraph data.
   private void UpdateAxisMinMax() throws Exception {
      double XMin, XMax, YMin, YMax;
      int i, j;
      boolean Initialized;
      double Value, Data[];

      XMin = 0;
      XMax = 1;
      YMin = 0;

      YMax = 1;
      Initialized = false;

      // If the X or Y minimum or maximum values have not been set yet.
      if (!XAxis.GetMinMaxInitialized() || !YAxis.GetMinMaxInitialized()) {
         if (Subgraphs != null) {
            for (j = 0; j < Subgraphs.GetNumEntries(); j++) {
               Data = Subgraphs.GetEntry(j).GetData();
               if (Data != null) {
                  // The max for the X will be the number of elements in the array
                  // toward the right. For the Y use the min and max value found in the array.
                  if (Data.length > XMax) {
                     // XMax starts at 1, so X runs from 0 to the length of the longest data array,
                     // and is never less than 1.
                     XMax = Data.length;
                  }

                  for (i = 0; i < Data.length; i++) {
                     Value = Data[i];
                     // Skip infinite and NaN values.
                     if (!Double.isInfinite(Value) && !Double.isNaN(Value)) {
                        // The first finite value sets both YMin and YMax. If there are no finite
                        // values, Y stays at 0 to 1.
                        if (!Initialized) {
                           YMax = YMin = Value;
                           Initialized = true;
                        } else {
                           if (Data[i] < YMin) {
                              YMin = Data[i];
                           }

                           if (Data[i] > YMax) {
                              YMax = Data[i];
                           }
                        }
                     }
                  }               // For
               }
            }
         }

         // Set the min or max if they are automatic.
         // Now the min and max should be the same if there is only one value in the array.
         if (XAxis.GetMinAutomatic()) {
            XAxis.SetMin(XMin);
         }

         if (XAxis.GetMaxAutomatic()) {
            XAxis.SetMax(XMax);
         }

         if (YAxis.GetMinAutomatic()) {
            YAxis.SetMin(YMin);
         }

         if (YAxis.GetMaxAutomatic()) {
            YAxis.SetMax(YMax);
         }
      }
   }

  

   // Forces the subgraph extent to be recalculated on next use.
   public void ResetSubgraphExtent() throws Exception {

      // Nothing is cleared when there is no cached extent. In that case the subgraphs keep
      // whatever extent they have.
      if (TheSubgraphExtent != null) {
         TheSubgraphExtent = null;
         int i;
         // Reset the subgraph extents as well.
         for (i = 0; i < Subgraphs.GetNumEntries(); i++) {           
            Subgraphs.GetEntry(i).SetExtent(null);
         }
      }
   }

   // Write and Read are overridden to add in extra
   // information about the graph.
   @Override
   public void WriteProperties(STJSONWriter TheWriter) throws Exception {
      super.WriteProperties(TheWriter);
      TheWriter.OpenObject("STItemGraphXY");
      TheWriter.Write("XAxis", XAxis);
      TheWriter.Write("YAxis", YAxis);
      TheWriter.Write("HasXLines", HasXLines);
      TheWriter.Write("XLineSpacingMatchesTicks", XLineSpacingMatchesTicks);
      TheWriter.Write("LineXSpacing", LineXSpacing);
      TheWriter.Write("HasYLines", HasYLines);
      TheWriter.Write("YLineSpacingMatchesTicks", YLineSpacingMatchesTicks);
      TheWriter.Write("LineYSpacing", LineYSpacing);
      TheWriter.Write("TheLineStyle", TheLineStyle);
      TheWriter.Write("TheSubgraphStyle", TheSubgraphStyle);
      TheWriter.Write("Subgraphs", Subgraphs);
      TheWriter.Write("TheSubgraphExtent", TheSubgraphExtent);
      TheWriter.WriteObject("TheAssociatedTable", TheAssociatedTable);
      TheWriter.Write("ColumnIndex", ColumnIndex);


      TheWriter.CloseObject();
   }

   
   public void ReadProperties(STJSONReaderNode ParentNode)
      throws Exception {
      super.ReadProperties(ParentNode);
      STJSONReaderNode MyNode = ParentNode.GetChildNode("STItemGraphXY");

      if (MyNode != null) {
         // A value missing from the saved properties leaves the current field as it is.
         XAxis = (STGraphAxis) MyNode.GetObject("XAxis", XAxis);
         YAxis = (STGraphAxis) MyNode.GetObject("YAxis", YAxis);
         HasXLines = MyNode.Get("HasXLines", HasXLines);
         XLineSpacingMatchesTicks = MyNode.Get("XLineSpacingMatchesTicks", XLineSpacingMatchesTicks);
         LineXSpacing = MyNode.Get("LineXSpacing", LineXSpacing);
         HasYLines = MyNode.Get("HasYLines", HasYLines);
         YLineSpacingMatchesTicks = MyNode.Get("YLineSpacingMatchesTicks", YLineSpacingMatchesTicks);
         LineYSpacing = MyNode.Get("LineYSpacing", LineYSpacing);
         TheLineStyle = (STStyle) MyNode.GetObject("TheLineStyle", TheLineStyle);
         TheSubgraphStyle = (STStyle) MyNode.GetObject("TheSubgraphStyle", TheSubgraphStyle);
         Subgraphs = (STArray) MyNode.GetObject("Subgraphs", Subgraphs);
         TheSubgraphExtent = (STBounds) MyNode.GetObject("TheSubgraphExtent", TheSubgraphExtent);
         TheAssociatedTable = (MyAssociate) MyNode.GetObject("TheAssociatedTable", TheAssociatedTable);
         ColumnIndex = MyNode.Get("ColumnIndex", ColumnIndex);


      }
   }


   
   public void GetProperties(STProperties TheSettings)
      throws Exception {
   }


   
   public void SetProperties(STProperties TheSettings)
      throws Exception {
   }


   public void AddSettingsPanels (STSettingsDialog TheDialog)
      throws Exception {
         TheDialog.AddTabPanel("Graph",new STItemGraphXYPanel(),true);
         STSettingsPanel ThePane = new STGraphAxisPanel();
         ThePane.SetObject(GetXAxis());
         TheDialog.AddTabPanel("X-Axis",ThePane);
         ThePane = new STGraphAxisPanel();
         ThePane.SetObject(GetYAxis());
         TheDialog.AddTabPanel("Y-Axis",ThePane);	
 
   }

   //Makes sure that it is possible to resize the height of the font if the graph is made too small.
   //Also make sure the subgraph boundaries change if the bounds of the graph change.
   public void SetExtent(STBounds New)  throws Exception{
      super.SetExtent(New);
      // The extent height is negative, so negating it gives a positive font size; a height of -200
      // gives tick labels of size 10.
      double GraphHeight = New.GetHeight(); //GraphHeight is negative
      //
      STStyle TheStyle = XAxis.GetTickLabelStyle();
      TheStyle.SetFontSize(-GraphHeight/20);
      XAxis.SetTickLabelStyle(TheStyle);
      //
      TheStyle = YAxis.GetTickLabelStyle();
      TheStyle.SetFontSize(-GraphHeight/20);
      YAxis.SetTickLabelStyle(TheStyle);
      //
      ResetSubgraphExtent();		
   }

   // Don't want things to happen in here.
   protected void UpdateBounds() throws Exception {


   }

  


   public void Paint(STView TheView) throws Exception {
      STStyle OldStyle = TheView.GetStyle();
      STStyle TheGraphStyle;


      double XInterval, YInterval;
      int i, NumTicks;
      STBounds TheGraphExtent;

      STStyle Temp;
      double PixelRefWidth;

      // The axis ranges are brought up to date before the grid lines, ticks and subgraphs are
      // drawn from them.
      UpdateAxisMinMax();

      TheGraphExtent = GetExtent();
      if (TheGraphExtent != null) {
         TheGraphStyle = GetStyle();


         // Draw Graph Outline
         Temp = new STStyle();
         // The outline is pulled in by one pixel's width in reference units, so its right and
         // bottom edges are drawn inside the graph extent.
         PixelRefWidth = TheView.GetRefWidthFromPixelWidth(1.0);

         TheView.SetStyle(Temp);


         TheView.DrawRefBounds(new STBounds(TheGraphExtent.GetXMin(), TheGraphExtent.GetYMax(), TheGraphExtent.GetWidth() - PixelRefWidth, TheGraphExtent.GetHeight() + PixelRefWidth));
         TheView.SetStyle(TheGraphStyle);
         TheView.FillRefBounds(TheGraphExtent);


         STBounds TheSubgraphExtent2 = GetSubgraphExtent(TheView);
         TheView.SetStyle(TheSubgraphStyle);
         TheView.FillRefBounds(TheSubgraphExtent2);


         double GraphRefRight = TheSubgraphExtent2.GetXMax();


         if (HasXLines) {
            TheView.SetStyle(TheLineStyle);

            NumTicks = XAxis.GetNumTicks();

            double X;
            X = XAxis.GetChartTickStart(TheSubgraphExtent2);
            XInterval = XAxis.GetChartTickInterval(TheSubgraphExtent2);

            for (i = 0; i < NumTicks; i++) {
               // Vertical grid lines at or beyond the right edge of the subgraph are skipped.
               // Horizontal grid lines are drawn for every tick without this check.
               if (X < GraphRefRight) {
                  TheView.DrawRefLine(X, TheSubgraphExtent2.GetYMax(), X, TheSubgraphExtent2.GetYMin());
               }
               X += XInterval;
            }
         }


         if (HasYLines) {
            TheView.SetStyle(TheLineStyle);

            NumTicks = YAxis.GetNumTicks();

            double Y;
            Y = YAxis.GetChartTickStart(TheSubgraphExtent2);
            YInterval = YAxis.GetChartTickInterval(TheSubgraphExtent2);


            for (i = 0; i < NumTicks; i++) {

               TheView.DrawRefLine(TheSubgraphExtent2.GetXMin(), Y, TheSubgraphExtent2.GetXMax(), Y);


               Y += YInterval;
            }
         }


         // Paint the X Y Axis
         XAxis.PaintXAxis(TheView, TheGraphExtent, TheSubgraphExtent2);
         YAxis.PaintYAxis(TheView, TheGraphExtent, TheSubgraphExtent2);


         // Paint each subgraph within the subgraph extent.
         for (i = 0; i < Subgraphs.GetNumEntries(); i++) {
            // The subgraphs are painted after the grid and axes, so their bars and lines appear on
            // top. The borders drawn afterwards appear on top of the subgraphs.
            Subgraphs.GetEntry(i).Paint(TheView, TheSubgraphExtent2);
         }


         TheView.SetStyle(TheSubgraphStyle);
         TheView.DrawRefBounds(TheSubgraphExtent2);

         STStyle TheStyle = GetStyle();
         TheView.SetStyle(TheStyle);
         TheView.DrawRefBounds(TheGraphExtent);
      }


      // The view's style is put back even when there is no extent and nothing was drawn.
      TheView.SetStyle(OldStyle);


   }

   
   protected void AddMenuItems (Container ThePopupMenu) throws Exception {
      ThePopupMenu.add(new STContent.STMenuItemSettings());

      JMenuItem TheMenuItem;
      TheMenuItem = new STContent.STMenuItemExportToFile();
      TheMenuItem.setText("Export data to file...");
      ThePopupMenu.add(TheMenuItem);

      ThePopupMenu.add(new STItem.STMenuItemExportAsRasterToClipboard());
      ThePopupMenu.add(new STItem.STMenuItemExportAsRasterToFile());

      ThePopupMenu.add(TheMenuItem);



   }
   

   public boolean MouseMoved(STView TheView, MouseEvent TheEvent)
      throws Exception {
      boolean Used = false;
      int i;

      if (!Used) {
         // The subgraphs are tried in order, and the first one that uses the event ends the loop.
         // The container only gets the event if no subgraph used it.
         for (i = 0; i < Subgraphs.GetNumEntries() && !Used; i++) {
            Used = Subgraphs.GetEntry(i).MouseMoved(TheView, TheEvent);
         }
      }

      if (!Used) {
         Used = super.MouseMoved(TheView, TheEvent);
      }

      return Used;

   }

   
   public boolean MousePressed(STView TheView, MouseEvent TheEvent)
      throws Exception {
      boolean Used = false;
      int i;

      // The right-click check runs before any subgraph sees the press.
      if (!Used && TheEvent.getButton() == MouseEvent.BUTTON3) {
         Used = CheckForRightClick(TheView, TheEvent);
      }

      if (!Used) {
         for (i = 0; i < Subgraphs.GetNumEntries() && !Used; i++) {
            Used = Subgraphs.GetEntry(i).MousePressed(TheView, TheEvent);
         }
      }

      if (!Used) {
         Used = super.MousePressed(TheView, TheEvent);
      }

      return Used;
   }


   
   public boolean MouseDragged(STView TheView, MouseEvent TheEvent)
      throws Exception {
      boolean Used = false;
      int i;

      if (!Used) {
         for (i = 0; i < Subgraphs.GetNumEntries() && !Used; i++) {
            Used = Subgraphs.GetEntry(i).MouseDragged(TheView, TheEvent);
         }
      }

      if (!Used) {
         Used = super.MouseDragged(TheView, TheEvent);
      }

      return Used;
   }


   public boolean MouseReleased(STView TheView, MouseEvent TheEvent)
      throws Exception {
      boolean Used = false;
      int i;

      if (!Used) {
         for (i = 0; i < Subgraphs.GetNumEntries() && !Used; i++) {
            Used = Subgraphs.GetEntry(i).MouseReleased(TheView, TheEvent);
         }
      }

      if (!Used) {
         Used = super.MouseReleased(TheView, TheEvent);
      }

      return Used;
   }




   public void ExportToFile() throws Exception {
      String FileName = GetName();
      STFileSelection TheSelection;

      // The default extension is only added when the name has no dot in it.
      if (FileName.contains(".") == false) {
         FileName = FileName + GetDefaultExportFileExtention();
      }


      TheSelection = STFileChooser.GetFileSelectionUsingClass(new STFileSelection(FileName, null), STIO.MODE.SAVE, STTable.class, null);

      if (TheSelection != null) {
         STTable TheTable;
         STSubgraph TheSubgraph;
         double TheData[];
         STColumn TheColumn;

         // Only the data of the first subgraph is exported, as a single "Values" column.
         TheSubgraph = Subgraphs.GetEntry(0);

         TheData = TheSubgraph.GetData();
         TheTable = new STTable();

         TheTable.InsertColumn(0, STColumn.COLUMN_TYPE.DOUBLE, "Values");
         TheTable.SetNumRows(TheData.length);

         TheColumn = TheTable.GetColumn(0);

         // The table gets a copy, so later changes to the table do not change the subgraph data.
         TheColumn.SetDoubleArray(TheData.clone());

         STFileManager.SaveToFile(TheSelection.GetFilePath(), TheTable, true, false);
      }

   }


   public STItemGraphXY() throws Exception {
      super();

      STStyle TheStyle;

      SetName("STItemGraphXY");
      SetCreateLocalViews(false);

      XAxis = new STGraphAxis();
      XAxis.SetType(STGraphAxis.AXIS.X);
      YAxis = new STGraphAxis();
      YAxis.SetType(STGraphAxis.AXIS.Y);

      TheStyle = new STStyle();
      TheStyle.SetHasPen(false);
      TheStyle.SetPenColor(Color.black);
      TheStyle.SetHasFill(false);
      SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);

      TheSubgraphStyle = new STStyle();
      TheSubgraphStyle.SetHasPen(true);
      TheSubgraphStyle.SetPenColor(Color.black);
      TheSubgraphStyle.SetHasFill(true);
      TheSubgraphStyle.SetFillColor(Color.white);

      TheLineStyle = new STStyle();
      TheLineStyle.SetHasPen(true);
      TheLineStyle.SetPenColor(Color.lightGray);
      TheLineStyle.SetHasFill(false);

      
   }


   public final STGraphAxis GetXAxis() {
      return XAxis;
   }

   public final STGraphAxis GetYAxis() {
      return YAxis;
   }

   public final void SetHasXLines(boolean New) {
      HasXLines = New;
   }

   public final boolean GetHasXLines() {
      return HasXLines;
   }

   public final void SetXLineSpacingMatchesTicks(boolean New) {
      XLineSpacingMatchesTicks = New;
   }

   public final boolean GetXLineSpacingMatchesTicks() {
      return XLineSpacingMatchesTicks;
   }

   public final void SetLineXSpacing(double New) {
      LineXSpacing = New;
   }

   public final double GetLineXSpacing() {
      return LineXSpacing;
   }

   public final void SetHasYLines(boolean New) {
      HasYLines = New;
   }

   public final boolean GetHasYLines() {
      return HasYLines;
   }

   public final void SetYLineSpacingMatchesTicks(boolean New) {
      YLineSpacingMatchesTicks = New;
   }

   public final boolean GetYLineSpacingMatchesTicks() {
      return YLineSpacingMatchesTicks;
   }

   public final void SetLineYSpacing(double New) {
      LineYSpacing = New;
   }

   public final double GetLineYSpacing() {
      return LineYSpacing;
   }


   public final void SetLineStyle(STStyle New) {
      TheLineStyle = New;
   }

   public final STStyle GetLineStyle() {
      return TheLineStyle;
   }

   public final void SetSubgraphStyle(STStyle New) {
      TheSubgraphStyle = New;
   }

   public final STStyle GetSubgraphStyle() {
      return TheSubgraphStyle;
   }


   /**
    * Setting a limit by hand turns off automatic mode for it, so UpdateAxisMinMax no longer
    * changes it.
    */
   public final void SetXMin(double New) {
      XAxis.SetMinAutomatic(false);
      XAxis.SetMin(New);
   }

   public final double GetXMin() {
      return XAxis.GetMin();
   }


   /**
    * As with SetXMin, this turns off automatic mode for the maximum before setting it.
    */
   public final void SetXMax(double New) {
      XAxis.SetMaxAutomatic(false);
      XAxis.SetMax(New);

   }

   public final double GetXMax() {
      return XAxis.GetMax();
   }

   public final void SetXLogFlag(boolean New) {
      XAxis.SetLogFlag(New);
   }

   public final boolean GetXLogFlag() {
      return XAxis.GetLogFlag();
   }


   public final void SetYLogFlag(boolean New) {
      YAxis.SetLogFlag(New);

   }

   public final boolean GetYLogFlag() {
      return YAxis.GetLogFlag();
   }

   // Returns the area of the graph, in reference coordinates, that the
   // subgraphs paint in, calculating it first if needed. The area leaves room
   // for the padding and the axis ticks and tick labels.
   public final STBounds GetSubgraphExtent(STView TheView) throws Exception {

      // The result is cached until ResetSubgraphExtent clears it. It stays null while the graph
      // itself has no extent.
      if (TheSubgraphExtent == null) {

         if (TheSubgraphExtent == null) {

            double HorizontalPad;    // In local-m
            double VerticalPad;      // In local-m
            STBounds TheGraphExtent;

            TheGraphExtent = GetExtent();
            if (TheGraphExtent != null) {

               TheSubgraphExtent = new STBounds();

               STItemChart TheItemChart = (STItemChart) GetParent();


               // Each pad starts as 5% of its side, and then both take the smaller value. A 400 by
               // -200 extent gives 20 and 10, so both pads become 10.
               HorizontalPad = TheGraphExtent.GetWidth() * .05;
               VerticalPad = -TheGraphExtent.GetHeight() * .05;

               if (HorizontalPad > VerticalPad) {
                  HorizontalPad = VerticalPad;
               } else if (VerticalPad > HorizontalPad) {
                  VerticalPad = HorizontalPad;
               }

                 // A chart parent provides its own padding.
                 if( TheItemChart != null ) {
                    HorizontalPad =TheItemChart.GetHorizontalPad();
                    VerticalPad = TheItemChart.GetVerticalPad();
                 }

               // Set the subgraph area on the graph.
               double SubgraphLeft = TheGraphExtent.GetXMin() + HorizontalPad;
               // The top is moved down from YMax by one pad. Heights are negative here, so adding
               // VerticalPad to the height makes the area shorter.
               double SubgraphTop = TheGraphExtent.GetYMax() - VerticalPad;
               double SubgraphWidth = TheGraphExtent.GetWidth() - HorizontalPad;
               double SubgraphHeight = TheGraphExtent.GetHeight() + VerticalPad;

               if (XAxis.GetHasTicks()) {
                  // Room for the X axis ticks and labels is taken out of the height, below the
                  // subgraph.
                  SubgraphHeight += XAxis.GetTickLength();
               }
			   
               if (XAxis.GetHasTickLabels()) {
                  // The label height is subtracted and one more vertical pad is added. This leaves
                  // a gap between the labels and the graph edge.
                  SubgraphHeight += -XAxis.GetLargestLabelHeight(TheView, TheGraphExtent) + VerticalPad;
               }

               if (YAxis.GetHasTicks()) {
                  // Room for the Y axis ticks and labels is taken from the left side. The label
                  // gap uses VerticalPad, which after the equalising above matches the horizontal
                  // pad unless a chart parent set them apart.
                  SubgraphLeft += YAxis.GetTickLength();
               }

               if (YAxis.GetHasTickLabels()) {
                  SubgraphLeft += YAxis.GetLargestLabelWidth(TheView, TheGraphExtent) + VerticalPad;
               }

               // The width is worked out again from the right edge of the graph, so the value set
               // when the width was declared is never used. For XMin 0, width 400, left 60 and pad
               // 10, the width is 330.
               SubgraphWidth = TheGraphExtent.GetXMin() + TheGraphExtent.GetWidth() - SubgraphLeft - HorizontalPad;



               TheSubgraphExtent.SetXMin(SubgraphLeft);
               TheSubgraphExtent.SetYMax(SubgraphTop);
               TheSubgraphExtent.SetWidth(SubgraphWidth);
               TheSubgraphExtent.SetHeight(SubgraphHeight);


               // Set the subgraph extent in all of the subgraphs as well to
               // make calculation easier.
               int i;

               // Each subgraph gets this same bounds object, so they paint into the area just
               // calculated.
               for (i = 0; i < Subgraphs.GetNumEntries(); i++) {
                  Subgraphs.GetEntry(i).SetExtent(TheSubgraphExtent);
               }

            }
         }
      }
      return TheSubgraphExtent;
   }


   
   public final int InsertSubgraph(int Index, STSubgraph New) throws Exception {
      Index = Subgraphs.InsertEntry(Index, New);

      Subgraphs.GetEntry(Index).SetParent(this);

      // The new entry first gets the current shared extent. The reset that follows then clears it
      // on every subgraph, so all are recalculated together.
      Subgraphs.GetEntry(Index).SetExtent(TheSubgraphExtent);
      ResetSubgraphExtent();
      RepaintViews();

      return Index;
   }


   public final int InsertSubgraph(int Index, long NewData[]) throws Exception {

      // Long data fixes X to run from 0 to the number of values (0 when the data is null) and
      // marks Y as whole numbers. Y's range is then worked out again from the data at the next
      // paint.
      Index = InsertSubgraph(Index, new STSubgraph());

      Subgraphs.GetEntry(Index).SetData(NewData);

      XAxis.SetMin(0);             // Set to 0 and number of values for X axis.

      if (NewData != null) {
         XAxis.SetMax(NewData.length);
      } else {
         XAxis.SetMax(0);
      }

      YAxis.SetIsInt(true);

      YAxis.SetMinMaxInitialized(false);      // When adding data later,
      // UpdateAxisMinMax() will be called to update the min and max values
      // if the values have not been set by the user.

      ResetSubgraphExtent();
      RepaintViews();

      return Index;

   }


   // This is the same as above, but take a list of ints to be used in the
   // graph instead of long. This will just copy the array into another array
   // of longs and call the other insert with that.
   public final int InsertSubgraph(int Index, int NewData[]) throws Exception {
      int i;
      // NewData must not be null here; its values are widened to long and passed to the long
      // overload.
      long Temp[] = new long[NewData.length];

      for (i = 0; i < NewData.length; i++) {
         Temp[i] = NewData[i];
      }

      Index = InsertSubgraph(Index, Temp);

      ResetSubgraphExtent();
      RepaintViews();

      return Index;
   }


   /**
    * Unlike the long overload, a null array leaves the X maximum unchanged.
    */
   public final int InsertSubgraph(int Index, double NewData[]) throws Exception {
      Index = InsertSubgraph(Index, new STSubgraph());

      Subgraphs.GetEntry(Index).SetData(NewData);

      XAxis.SetMin(0);
      if (NewData != null) {
         XAxis.SetMax(NewData.length);
      }

      YAxis.SetIsInt(false);
      // Clears the initialized flag so the Y range is worked out again from the data at the next
      // paint.
      YAxis.SetMinMaxInitialized(false);

      ResetSubgraphExtent();
      RepaintViews();

      return Index;
   }

  


   public final void InsertSubgraph(int Index, STRaster TheRaster) throws Exception {


      Index = InsertSubgraph(Index, new STRasterGraph());
      STRasterGraph TheGraph = (STRasterGraph) Subgraphs.GetEntry(Index);


      TheGraph.SetRaster(TheRaster);

      // Use the raster bounds for the axes if it has them.
      STBounds TheBounds = TheRaster.GetBounds();
      // When the raster has bounds, they set both axes directly. Otherwise the axes run from 0 to
      // the pixel width and height.
      if (TheBounds != null) {
         double MinX, MaxX, MinY, MaxY;

         MinX = TheBounds.GetXMin();
         MaxX = TheBounds.GetXMax();
         MinY = TheBounds.GetYMin();
         MaxY = TheBounds.GetYMax();

         XAxis.SetMin(MinX);
         XAxis.SetMax(MaxX);
         YAxis.SetMin(MinY);
         YAxis.SetMax(MaxY);

      } else {                    // Pixels bounds set for graph bounds
         XAxis.SetMin(0);
         XAxis.SetMax(TheRaster.GetWidthInPixels());
         YAxis.SetMin(0);
         YAxis.SetMax(TheRaster.GetHeightInPixels());
      }

      ResetSubgraphExtent();

      RepaintViews();


   }

   public final STSubgraph GetSubgraph(int Index) throws Exception {
      STSubgraph Result = null;

      if (Subgraphs != null) {
         // An index at or beyond the count returns null.
         if (Subgraphs.GetNumEntries() > Index) {
            Result = Subgraphs.GetEntry(Index);
         }

      }

      return Result;
   }

   public final void SetTable(STTable New, int NewColumnIndex)
      throws Exception {
      // A new association replaces the old one even when New is null. In that case it has no list,
      // and GetTable returns null.
      TheAssociatedTable = new MyAssociate();

      if (New != null) {
         STAssociateList TheList;

         TheList = New.GetAssociateList();
         TheAssociatedTable.SetAssociateList(TheList);
         ColumnIndex = NewColumnIndex;

         UpdateValuesFromTable();
      }
   }

   public double[][] GetSubgraphPointsFromDataPoints(STView TheView, double DataXs[], double DataYs[])
      throws Exception {
      int i, NumDataPoints = DataXs.length;
      double SubgraphPoints[][] = new double[2][NumDataPoints];


      for (i = 0; i < NumDataPoints; i++) {
         SubgraphPoints[0][i] = GetRefXFromDataX(TheView, DataXs[i]);
         SubgraphPoints[1][i] = GetRefYFromDataY(TheView, DataYs[i]);
      }

      return SubgraphPoints;
   }


   // Get a Local-M coordinate that is on the subgraph. To do this
   // a percentage is taken of the data position on the graph relative to the
   // axis and then compared to the edges of the subgraph extent and this
   // puts the offset.
   public double GetRefXFromDataX(STView TheView, double DataX)
      throws Exception {
      double RefX = 0;
      double ProportionalX;

      GetSubgraphExtent(TheView);     // Force a calculation of the extent.

      // When there is no extent, 0 is returned.
      if (TheSubgraphExtent != null) {
         // Get the X value then ask this for its proportional position.
         // Then use that to ask for a Local coordinate on the subgraph area of the Graph.
         ProportionalX = XAxis.GetProportionalPosition(DataX);
         // Maps an axis proportion onto the subgraph width. With XMin 50, width 200 and proportion
         // 0.25, RefX is 100.
         RefX = TheSubgraphExtent.GetXMin() + TheSubgraphExtent.GetWidth() * ProportionalX;

      }


      return RefX;
   }


   public double GetRefYFromDataY(STView TheView, double DataY)
      throws Exception {
      double RefY = 0;

      GetSubgraphExtent(TheView);     // Force a calculation of the extent.

      if (TheSubgraphExtent != null) {
         double ProportionalY;

         ProportionalY = YAxis.GetProportionalPosition(DataY);
         // The height is negative, so proportion 0 gives YMin and proportion 1 gives YMin minus
         // height, which is YMax. With YMin 10, height -100 and proportion 0.5, RefY is 60.
         RefY = TheSubgraphExtent.GetYMin() - TheSubgraphExtent.GetHeight() * ProportionalY;
      }

      return RefY;
   }



   // Get a Data Value based on an Local-M coordinate.
   public double GetDataXFromRefX(STView TheView, double RefX)
      throws Exception {
      double ProportionalX;
      double DataValue;

      // Get the subgraph extent to use later.
      GetSubgraphExtent(TheView);

      // Use the subgraph extent to find the percentage across the subgraph
      // that the dataref is. Also in the same statement is the difference
      // between the dataref and the left edge of the subgraph.
      ProportionalX = (RefX - TheSubgraphExtent.GetXMin()) / TheSubgraphExtent.GetWidth();

      // Now find where this number is using the axis. This proportional number
      // would be the same number that is used to set the min and max.
      DataValue = XAxis.GetDataValueFromProportionalPosition(ProportionalX);

      return DataValue;

   }


   public double GetDataYFromRefY(STView TheView, double RefY)
      throws Exception {
      double DataValue, ProportionalY;

      GetSubgraphExtent(TheView);

      // This is the inverse of GetRefYFromDataY. The sign flip undoes the negative height: with
      // YMin 10, height -100 and RefY 60, the proportion is 0.5.
      ProportionalY = -(RefY - TheSubgraphExtent.GetYMin()) / TheSubgraphExtent.GetHeight();
      DataValue = YAxis.GetDataValueFromProportionalPosition(ProportionalY);

      return DataValue;

   }



   // Associates the graph with a table so that the graph values can be
   // taken from one of the table's columns.
   public class MyAssociate extends STAssociate {
      public void AssociateListRepaint() throws Exception {
      }

      


      // Returns the associated table, or null if there is none.
      public STTable GetTable() {
         STTable Result;
         STAssociateList TheList;

         Result = null;
         TheList = GetAssociateList();
         if (TheList != null) {
            // The table is found as the parent of the associate list.
            Result = (STTable) TheList.GetParent();
         }

         return Result;
      }

   }





}
