/*
 * Converts a height raster into an age raster using per-cover-type growth curves from the current
 * project. Process passes the two input rasters to HeightToAge and puts the result on the output
 * layer. For each unmasked cell, HeightToAge looks up the cover type by the cell's ID and divides
 * the height by that type's maximum height. It then inverts the piecewise-linear growth curve to
 * get a unit age and multiplies it by the type's age at maximum height.
 */
package com.ZalviVik.Modeling;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.StreamFlow.STCoverType;
import com.ZalviVik.StreamFlow.STCoverTypes;
import com.ZalviVik.StreamFlow.STCurve;

public class STCoverTypeHeightToAge extends STTransformRaster {

   private  class MySettingsPanel extends STProcessPanel {

      private STInputControl TheInputBox1 = null;
      private STInputControl TheInputBox2 = null;
      private STOutputControl TheOutputBox = null;

      public void SetSettingsToUI() throws Exception {
         TheInputBox1 = AddInputControl("Height Raster:", 0);
         TheInputBox2 = AddInputControl("Cover Type ID Raster:", 1);
         TheOutputBox = AddOutputControl("Output:", 0);
         UpdateBounds();
      }

      public void GetSettingsFromUI() throws Exception {
         SetInput(0, TheInputBox1);
         SetInput(1, TheInputBox2);
         SetOutput(0, TheOutputBox);
      }
   };
   public STBase.PHASE GetPhase() {
      return STBase.PHASE.BETA;
   }

   public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
      super.AddSettingsPanels(TheDialog);
      TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
   }

   @Override
   public String GetMenuItemText() {
      return "Convert Height To Age...";
   }

   public int GetNumInputs() {
      return 2;
   }

   /**
    * Both inputs are raster layers, so Index is not checked.
    */
   public Class[] GetInputClasses(int Index) throws Exception {
      Class[] Result = null;
      Result = new Class[] {STLayerRaster.class};
      return Result;
   }

   public int GetNumOutputs() {
      return 1;
   }

   public String GetDefaultOutputName(int Index) throws Exception {
      return "AgeRaster";
   }

   @Override
   public void Process(final STContent[] Inputs, STContent[] TheOutputs) throws Exception {
      STLayerRaster TheHeightRaster = (STLayerRaster)Inputs[0];
      STLayerRaster TheCoverTypeIDRaster = (STLayerRaster)Inputs[1];
      STLayerRaster TheOutputLayer = (STLayerRaster)TheOutputs[0];
      STRaster TheRaster = this.HeightToAge(TheHeightRaster.GetRaster(), TheCoverTypeIDRaster.GetRaster());
      TheOutputLayer.SetRaster(TheRaster);
   }

   @Override
   public STTransform.TYPE GetTransformType() {
      return STTransform.TYPE.STREAM_FLOW;
   }

   public STCoverTypeHeightToAge() throws Exception {
      SetName("STCoverTypeHeightToAge");
   }

   public STRaster HeightToAge(STRaster TheHeightRaster, STRaster TheCoverTypeIDRaster) throws Exception {
      STRaster TheOutputRaster = new STRaster();
      STRaster[] InputRasters = new STRaster[] {TheCoverTypeIDRaster, TheHeightRaster};
      // The results come back in the order of InputRasters, so index 0 is the ID raster read as
      // bytes and index 1 is the height raster read as doubles.
      STRaster[] TheRasters = GetMatchingInputRasters(InputRasters, new STRaster.DATA_TYPE[] {STRaster.DATA_TYPE.UINT8, STRaster.DATA_TYPE.FLOAT64}, false, false);
      TheCoverTypeIDRaster = TheRasters[0];
      TheHeightRaster = TheRasters[1];
      TheHeightRaster = GetMatchingInputRaster(TheHeightRaster, STRaster.DATA_TYPE.FLOAT64, true);
      int HeightInPixels = TheHeightRaster.GetHeightInPixels();
      int WidthInPixels = TheHeightRaster.GetWidthInPixels();
      double[][] HeightGrid = TheHeightRaster.GetMatrixOfDoubles();
      byte[][] CoverTypeIDGrid = TheCoverTypeIDRaster.GetMatrixOfBytes();
      // The output copies the height raster's properties, so its grid has the same height and
      // width as the loops. Allocate must run before its matrix is fetched.
      TheOutputRaster.CopyPropertiesButNotData(TheHeightRaster);
      TheOutputRaster.Allocate();
      double[][] TheOutputGrid = TheOutputRaster.GetMatrixOfDoubles();
      // The cover-type raster's mask alone decides which cells are computed; output cells outside
      // it are not written.
      byte[][] TheInputMask = TheCoverTypeIDRaster.GetMaskMatrix();
      STCoverTypes TheCoverTypes = STApp.GetProject().GetCoverTypes();
      STCoverType[] CoverTypeByIDArray = TheCoverTypes.GetCoverTypesByIDArray();
      for (int y = 0; y < HeightInPixels; y++) {
         for (int x = 0; x < WidthInPixels; x++) {
            if ((TheInputMask == null) || (TheInputMask[y][x] != 0)) {
               double Height = HeightGrid[y][x];
               byte TheCoverTypeID = CoverTypeIDGrid[y][x];
               // The cell's byte value is used directly as the index into the cover-type array.
               STCoverType TheCoverType = CoverTypeByIDArray[TheCoverTypeID];
               double HeightMax = TheCoverType.GetHeightMax();
               double HeightMaxYears = TheCoverType.GetMaxHeightAgeInYears();
               // Example: height 15 with a maximum of 30 gives UnitHeight 0.5.
               double UnitHeight = Height / HeightMax;
               STCurve TheCurve = TheCoverType.GetHeightGrowthCurve();
               double[] Xs = TheCurve.GetCurveXs();
               double[] Ys = TheCurve.GetCurveYs();
               int NumPoints = TheCurve.GetNumCurvePoints();
               int EndIndex = 0;
               // Advances to the first curve point whose Y is not below UnitHeight, stopping at
               // the last point. Example: with Ys 0, 0.4, 0.8, 1 and UnitHeight 0.5, EndIndex is
               // 2.
               while (((EndIndex + 1) < NumPoints) && (Ys[EndIndex] < UnitHeight)) {
                  EndIndex++;
               }
               double Age = 0;
               // EndIndex 0 means UnitHeight is at or below the first Y, or the curve has at most
               // one point; Age then stays 0.
               if (EndIndex > 0) {
                  double StartX = Xs[EndIndex - 1];
                  double StartY = Ys[EndIndex - 1];
                  double EndX = Xs[EndIndex];
                  double EndY = Ys[EndIndex];
                  // Interpolates linearly between the two bracketing points. Example: with Xs 0.3
                  // and 0.6, Ys 0.4 and 0.8 and UnitHeight 0.5, FactorY is 0.25 and Age is 0.375.
                  // Past the last Y, the last segment is extrapolated.
                  double FactorY = (UnitHeight - StartY) / (EndY - StartY);
                  Age = StartX + ((EndX - StartX) * FactorY);
               }
               // Converts the unit age to years. Example: 0.375 × 80 years at maximum height gives
               // 30.
               Age = Age * HeightMaxYears;
               TheOutputGrid[y][x] = Age;
            }
         }
      }
      return TheOutputRaster;
   }

}
