/*
 * Writes comma-separated text files for regression modeling. SaveSamples writes one row per chosen
 * point, holding its coordinates, an optional response value from the point table, and the first
 * value of each raster's pixel at that spot. SavePredictors writes one row per pixel of the first
 * raster's grid, holding the column, the row and each raster's first value there. Both files open
 * with a header row of "X,Y", then ",R" if a response is present, then ",B0", ",B1" and so on, one
 * for each raster. A pixel that is null, infinite or NaN becomes an empty cell.
 */
package com.ZalviVik.Modeling;

import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STMathUtil;

/** Utility functions for regression models: writing sample and
  * predictor values to text files
  */

public class STRegressionModel extends STTransformPoint
{
   /**
    * A negative ResponseVariableIndex leaves out the response column; only the first NumRasters
    * entries of TheRasters are read.
    */
   public static void SaveSamples
      (STLayerPoint TheInputLayer, int ResponseVariableIndex, STRaster[] TheRasters,
       int NumRasters, double Percent, double JiggleStdDev, String SampleFilePath)
       throws Exception
   {
      double[] XArray = TheInputLayer.GetXs();
      double[] YArray = TheInputLayer.GetYs();
      double[] ResponseArray = null;
      if (ResponseVariableIndex >= 0)
      {
         STTable TheTable = TheInputLayer.GetTable();
         STColumn TheColumn = TheTable.GetColumn(ResponseVariableIndex);
         ResponseArray = TheColumn.GetDoubleArray();
      }
      // The response column is fetched before this check, so it is read even for a layer with no
      // coordinates.
      if ((XArray == null) || (YArray == null) || (XArray.length <= 0) ||
          (YArray.length <= 0)) 
         throw new Exception("Sorry, it appears that the point spatial data is missing");
      int NumSamples = XArray.length;
      // At any Percent other than 100, rows are drawn at random with replacement; for example, 200
      // points at 25 percent give 50 rows.
      if (Percent != 100)
         NumSamples = (int) Math.round((NumSamples * Percent) / 100);
      // Lines has room for XArray.length rows, so Percent is expected not to exceed 100.
      String[] Lines = new String[XArray.length];
      int NumLines = 0;
      for (int i=0; i<NumSamples; i++)
      {
         int Index = i;
         if (Percent != 100)
         {
            double Random = Math.random() * XArray.length;
            Index = (int) Math.round(Random);
            if (Index < 0) Index = 0;
            // Rounding Math.random() * length can yield length itself, which is clamped to the
            // last index.
            if (Index >= XArray.length) Index = XArray.length -1;
         }
         double X = XArray[Index];
         double Y = YArray[Index]; 
         // The jitter is applied before the rasters are sampled, so raster values and written
         // coordinates both use the shifted point, while the response still comes from the
         // original index.
         if (JiggleStdDev != 0)
         {
            double Random = STMathUtil.NormalRandom() * JiggleStdDev;
            X += Random;
            Random = STMathUtil.NormalRandom() * JiggleStdDev;
            Y += Random;
         }
         Lines[NumLines] = X + "," + Y;
         if (ResponseArray != null)
            Lines[NumLines] += "," + ResponseArray[Index];
         for (int j=0; j<NumRasters; j++)
         {
            double[] ThePixel = TheRasters[j].GetPixelByRef(X, Y);
            String TheValue = "";
            if ((ThePixel != null) && (!Double.isInfinite(ThePixel[0])) &&
               (!Double.isNaN(ThePixel[0]))) 
               TheValue = Double.toString(ThePixel[0]);
            Lines[NumLines] += ("," + TheValue);
         }
         NumLines++;
      }
      // Slot 0 holds the header and the data rows follow it, which is why the array is one longer
      // than NumLines.
      String[] FinalLines = new String[NumLines + 1];
      FinalLines[0] = "X,Y";
      if (ResponseArray != null)
         FinalLines[0] += ",R";
      for (int j=0; j<NumRasters; j++)
         FinalLines[0] += (",B" + j);
      for (int i=0; i<NumLines; i++)
         FinalLines[i+1] = Lines[i];
      STFileText.SaveLines(SampleFilePath, FinalLines);
   }

   /**
    * Every raster is read at the first raster's pixel column and row, and those integer pixel
    * coordinates, not map coordinates, fill the X and Y columns.
    */
   public static void SavePredictors
      (STRaster[] TheRasters, int NumRasters, String RasterFilePath)
       throws Exception
   {
      STRaster FirstRaster = TheRasters[0];
      long Temp = FirstRaster.GetNumPixels();
      int WidthInPixels = FirstRaster.GetWidthInPixels();
      int HeightInPixels = FirstRaster.GetHeightInPixels();
      // The row array is indexed by int, so a first raster with more than Integer.MAX_VALUE pixels
      // is rejected before any lines are built.
      if (Temp > Integer.MAX_VALUE)
         throw new Exception("Sorry, prediction layers must be less than " + 
                             Integer.MAX_VALUE + " pixels");
      int NumPixels = (int) Temp;
      String[] Lines = new String[NumPixels];
      int NumLines = 0;
      for (int y=0; y<HeightInPixels; y++)
         for (int x=0; x<WidthInPixels; x++)
         {
            Lines[NumLines] = x + "," + y;
            for (int j=0; j<NumRasters; j++)
            {
               double[] ThePixel = TheRasters[j].GetPixelByPixelCoordinates(x, y);
               String TheValue = "";
               if ((ThePixel != null) && (!Double.isInfinite(ThePixel[0])) &&
                  (!Double.isNaN(ThePixel[0]))) 
                  TheValue = Double.toString(ThePixel[0]);
               Lines[NumLines] += ("," + TheValue);
            }
            NumLines++;
         }
      String[] FinalLines = new String[NumLines + 1];
      FinalLines[0] = "X,Y";
      for (int j=0; j<NumRasters; j++)
         FinalLines[0] += (",B" + j);
      for (int i=0; i<NumLines; i++)
         FinalLines[i+1] = Lines[i];
      STFileText.SaveLines(RasterFilePath, FinalLines);
   }
}
