/*
 * Scores a habitat raster against point occurrences using information criteria. Process passes the
 * point coordinates and the raster to AICC. AICC scales the raster so its unmasked cells sum to
 * one, reads that probability at each point and sums the logs as a log-likelihood. It then derives
 * AIC, AICc and BIC from that log-likelihood and the user-set parameter count. Results are kept in
 * fields shared with the panels and getters, so they reflect the most recent AICC call.
 */
package com.ZalviVik.Modeling;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRasterCombiner;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

public class STAICC extends STTransformRasterCombiner {

   /**
    * Parameter count k, set from the settings panel or SetNumParameters; it stays 0 until one of
    * them assigns it.
    */
   private int NumParameters = 0;
   private double LogLikelihood = 0;
   /**
    * Number of occurrence points that returned a pixel in the last run; used as n in the formulas.
    */
   private int NumFeatures = 0;
   private double AIC = 0;
   private double AICC = 0;
   private double BIC = 0;
   /**
    * Total of the unmasked input cell values; it is the divisor that turns cells into
    * probabilities.
    */
   private double Sum = 0;

   private  class MySettingsPanel extends STProcessPanel {

      private STInputControl TheInputBox1 = null;
      private STInputControl TheInputBox2 = null;
      private STTextFieldControl TheNumParametersControl = null;

      /**
       * After a run without error, opens a second dialog whose Correlation tab shows the
       * statistics left in the outer fields; on error nothing is shown.
       */
      public void ProcessCompleted(boolean ErrorOccurred) throws Exception {
         if (ErrorOccurred == false) {
            STSettingsDialog TheDialog = new STSettingsDialog(null, false, STAICC.this, null, false);
            STContent TheInput0 = STAICC.this.GetInput(0);
            STContent TheInput1 = STAICC.this.GetInput(1);
            TheDialog.setTitle("AICC for " + TheInput0.GetName() + ", " + TheInput1.GetName());
            TheDialog.AddTabPanel("Correlation", new CorrelationPanel(), true);
            TheDialog.UpdateBounds();
            TheDialog.setVisible(true);
         }
      }

      public void SetSettingsToUI() throws Exception {
         TheInputBox1 = AddInputControl("Occurrences:", 0);
         TheInputBox2 = AddInputControl("Habitat Raster:", 1);
         TheNumParametersControl = AddTextFieldControl("Num Parameters:", NumParameters);
         UpdateBounds();
      }

      public void GetSettingsFromUI() throws Exception{
         SetInput(0, TheInputBox1);
         SetInput(1, TheInputBox2);
         // The parsed integer becomes k for the next run.
         NumParameters = TheNumParametersControl.GetInt();
      }
   };

   private class CorrelationPanel extends STControlPanel {
      public void SetSettingsToUI() throws Exception {
         // Values are read from the fields when the panel is built, so they show the run that just
         // completed.
         AddValueControl("Number of Samples:", NumFeatures);
         AddValueControl("LogLikelihood:", LogLikelihood);
         AddValueControl("NumParameters:", NumParameters);
         AddValueControl("Sum:", Sum);
         AddValueControl("AIC:", AIC);
         AddValueControl("AICC:", AICC);
         AddValueControl("BIC:", BIC);
         UpdateBounds();
      }
      public void GetSettingsFromUI() throws Exception {}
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
      return "AIC, AICc, BIC...";
   }

   public int GetNumInputs() {
      return 2;
   }

   /**
    * Index 0 accepts point layers and index 1 raster layers; any other index yields null.
    */
   public Class[] GetInputClasses(int Index) throws Exception {
      Class[] Result = null;
      if (Index == 0) {
         Result = new Class[] {STLayerPoint.class};
      } else if (Index == 1) {
         Result = new Class[] {STLayerRaster.class};
      }
      return Result;
   }

   public int GetNumOutputs() {
      // There is no output layer; the results exist only in fields, the dialog and the getters.
      return 0;
   }

   public String GetDefaultOutputName(int Index) throws Exception {
      return "AICC";
   }

   @Override
   public void Process(final STContent[] Inputs, STContent[] TheOutputs) throws Exception {
      STLayerPoint TheLayerPoint = (STLayerPoint)Inputs[0];
      STLayerRaster TheLayerRaster = (STLayerRaster)Inputs[1];
      this.AICC(TheLayerPoint.GetXs(), TheLayerPoint.GetYs(), TheLayerRaster.GetRaster());
   }

   @Override
   public STTransform.TYPE GetTransformType() {
      return STTransform.TYPE.STATISTICS;
   }

   public STAICC() throws Exception {
      SetName("AICC");
   }

   /**
    * Fills NumFeatures, Sum, LogLikelihood, AIC, AICC and BIC; NumParameters must already be set.
    */
   public void AICC(double[] XArray, double[] YArray, STRaster TheSurface) throws Exception {
      // Resetting the accumulators keeps a repeated call from adding onto the previous run's
      // totals.
      NumFeatures = 0;
      Sum = 0;
      LogLikelihood = 0;

      TheSurface = GetMatchingInputRaster(TheSurface, STRaster.DATA_TYPE.FLOAT32, true);

      // The pixel type is changed on a clone, so the caller's palette raster keeps its type while
      // the cells are read as gray values.
      if (TheSurface.GetPixelType() == STRaster.PIXEL_TYPE.PALETTE) {
         TheSurface = (STRaster)TheSurface.clone();
         TheSurface.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
      }
      STRaster TheProbabilityRaster = GetMatchingOutputRaster(TheSurface, STRaster.DATA_TYPE.FLOAT32);
      int InputHeightInPixels = TheSurface.GetHeightInPixels();
      int InputWidthInPixels = TheSurface.GetWidthInPixels();
      float[][] TheInputData = TheSurface.GetMatrixOfFloats();
      byte[][] TheInputMask = TheSurface.GetMaskMatrix();
      for (int y = 0; y < InputHeightInPixels; y++) {
         for (int x = 0; x < InputWidthInPixels; x++) {
            if ((TheInputMask == null) || (TheInputMask[y][x] != 0)) {
               // Only cells whose mask is nonzero, or every cell when there is no mask, contribute
               // to the total.
               Sum += TheInputData[y][x];;
            }
         }
      }

      float[][] TheProbabilityData = TheProbabilityRaster.GetMatrixOfFloats();
      double SumCheck = 0;
      for (int y = 0; y < InputHeightInPixels; y++) {
         for (int x = 0; x < InputWidthInPixels; x++) {
            if ((TheInputMask == null) || (TheInputMask[y][x] != 0)) {
                  // Example: unmasked cells 2, 3 and 5 give Sum 10 and probabilities 0.2, 0.3 and
                  // 0.5.
                  TheProbabilityData[y][x] = (float)(TheInputData[y][x] / Sum);
               SumCheck += TheProbabilityData[y][x];
            }
         }
      }

      STRasterHistogram TheHistogram = new STRasterHistogram();
      double[][] TheMinMaxes = STRasterHistogram.GetBandMinMaxes(TheProbabilityRaster, null);
      TheHistogram.ComputeHistogram(TheSurface, TheMinMaxes);
      LogLikelihood = 0;
      boolean Initialized = false;
      double[] ZeroPixel = {0};
      double MinProbability = 0;
      double MaxProbability = 0;
      int NumZeros = 0;
      int NumNull = 0;
      int NumNegative = 0;
      for (int i = 0; i < XArray.length; i++) {
         double X = XArray[i];
         double Y = YArray[i];
         // Points for which no pixel is returned are skipped and do not count toward n.
         double[] Pixel = TheProbabilityRaster.GetPixelByRef(X, Y);
         if (Pixel != null) {
            double PropabilityValue = Pixel[0];
            // A zero probability is replaced by the smallest positive double, whose log is about
            // -744.4. This gives a large finite penalty instead of negative infinity.
            if (PropabilityValue == 0) {
               PropabilityValue = Double.MIN_VALUE;
               NumZeros++;
            }
            if (PropabilityValue < 0) {
               NumNegative++;
            }
            // The log of a negative probability is NaN and is left out of the sum, but that point
            // still counts toward n.
            double LikelyhoodOfOneoccurrence = Math.log(PropabilityValue);
            if (!Double.isNaN(LikelyhoodOfOneoccurrence)) {
               // The first valid point assigns rather than adds; because LogLikelihood starts at
               // 0, the total is the same either way.
               if (Initialized == false) {
                  LogLikelihood = LikelyhoodOfOneoccurrence;
                  MinProbability = PropabilityValue;
                  MaxProbability = PropabilityValue;
                  Initialized = true;
               } else {
                  LogLikelihood += LikelyhoodOfOneoccurrence;
                  if (PropabilityValue > MaxProbability) {
                     MaxProbability = PropabilityValue;
                  }
                  if (PropabilityValue < MinProbability) {
                     MinProbability = PropabilityValue;
                  }
               }
            }
            if (LogLikelihood == Double.NaN) {
               int Stop = 12;
            }
            NumFeatures++;
         } else {
            NumNull++;
         }
      }

   // N is number of samples
   // k is number of parameters
   // AICc = AIC + 2k(k+1)/(N-k-1)
   // AICc converges to AIC as N gets large.

      int k = NumParameters;
      int n = NumFeatures;
      // Example: k 3 and log-likelihood -50 give AIC 6 + 100 = 106; with n 20, AICc adds 24/16,
      // giving 107.5.
      AIC = (2 * k) - (2 * LogLikelihood);
      AICC = 0;
      // When n equals k + 1, the divisor would be zero, so AICC stays 0.
      if (n - k - 1 != 0) {
         AICC = AIC + ((2.0 * k * (k + 1)) / (n - k - 1));
      }

      // Example: with the numbers above, BIC is 100 + 3 × ln 20, about 108.99. With n 0, Math.log
      // returns negative infinity.
      BIC = -2 * LogLikelihood + k * Math.log(n);
   }

   public void SetNumParameters(int New) {
      NumParameters = New;
   }

   public double GetAIC() {
      return AIC;
   }
   public double GetBIC() {
      return BIC;
   }
   public double GetLogLikelihood() {
      return LogLikelihood;
   }
   public double GetAICC() {
      return AICC;
   }

}
