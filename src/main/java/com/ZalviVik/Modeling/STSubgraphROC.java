package com.ZalviVik.Modeling;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Chart.STSubgraph;
import com.ZalviVik.Symbol.STStyle;

import java.awt.Color;

/** This class is used to display an ROC curve **/
public class STSubgraphROC extends STSubgraph
{
   private STROC TheROC = null; 

   /** This method is used by the views to paint the contents of the
      plot within TheSubgraphExtent in the graphics associated with TheView
      @param TheView the view onto the chart item
      @param TheSubgraphExtent the portion of the plot filled by this subgraph */
   public void Paint(STView TheView, STBounds TheSubgraphExtent)
      throws Exception 
   {
      // Hidden subgraphs draw nothing, and nothing is drawn until SetROC has been given a process.
      if (!GetVisible()) return;
      if (TheROC != null) 
      {
         STStyle OldStyle = TheView.GetStyle();
         STStyle TheStyle = new STStyle(); 
         TheStyle.SetPenColor(Color.red);
         TheView.SetStyle(TheStyle);
         double MinX = TheSubgraphExtent.GetXMin();  
         double MinY = TheSubgraphExtent.GetYMin(); 
         double MaxX = TheSubgraphExtent.GetXMax();   
         double MaxY = TheSubgraphExtent.GetYMax();  
         double RangeX = MaxX - MinX; 
         double RangeY = MaxY - MinY;
         double LastX = 0;
         double LastY = 0;
			// Both arrays are read with the same index i, so they must have the same length.
			double[] ProportionSampleAreaInModel = TheROC.GetProportionSampleAreaInModel(); 
			double[] ProportionOccurrencesInModel = TheROC.GetProportionOccurrencesInModel(); 
         if ((ProportionSampleAreaInModel != null) && (ProportionOccurrencesInModel != null))
         {
            // Walks the points from last to first, drawing each segment from the previous point.
            // Proportions 0 to 1 are scaled into the subgraph extent.
            for (int i = ProportionSampleAreaInModel.length - 1; i >= 0; i--)
            {
               double x = ProportionSampleAreaInModel[i]; 
               double y = ProportionOccurrencesInModel[i]; 
               x = MinX + RangeX * x;
               y = MinY + RangeY * y;
               if (i != ProportionSampleAreaInModel.length - 1) 
                  TheView.DrawRefLine(LastX, LastY, x, y);
               else TheView.DrawRefLine(x, y, MinX, MinY);
               LastX = x;
               LastY = y;
            }
         }
         // Restores the caller's style so other subgraphs do not draw in red.
         TheView.SetStyle(OldStyle);
      }
   } 

   /** Creates an empty ROC subgraph **/
   public STSubgraphROC() throws Exception {} 

   public void SetROC(STROC NewROC)
   {
      TheROC = NewROC;
   }
}
