/*
 * Runs the Maxent modelling program as an external Java process once for each of a range of
 * regularization values, and keeps the prediction raster of the run with the lowest AIC. Process
 * clears the temp area, writes each predictor raster as an ASCII grid and the occurrence points as
 * a CSV file, and stores both paths in fields. FindRegularizationValueForMinAIC then calls
 * RunMaxent, ComputeModelMeasures and finally Dump. The settings panels copy their controls into
 * the outer fields, which the run reads. ProcessEnd charts the per-run measure arrays that the
 * loop filled, so it only shows data after Process has run.
 */
package com.ZalviVik.Modeling;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STPreferences;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STPanelForItem;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.FileHandlers.STFileASCII;
import com.ZalviVik.MonteCarlo.STMonteCarlo;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STCalculator;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STButtonControl;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STInputListControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Settings.STTextPaneControl;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STRasterArrayUtil;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class STMaxent extends STMonteCarlo
{
   /**
    * RunMaxent looks for maxent.jar in this folder and throws a message that points the user to
    * the Setup tab when the file is not there.
    */
   private String MaxentFolder = "C:/ProjectsMaxent/";
   /**
    * Holds the sample CSV, the Layers grid folder, one Output_ folder per run and the saved
    * command. Process deletes the Output_ folders and the Layers contents at the start of every
    * run.
    */
   private String TempFolder = STPreferences.GetTempFolder();
   private String TableFilePath = null;
   /**
    * Given in megabytes, as the maximum heap of the Maxent JVM.
    */
   private int AmountOfMemory = 1024;
   /**
    * Number of regularization values tried, with one Maxent run each. It is also the length of
    * every per-run measure array.
    */
   private int NumRuns = 10;
   private double StartRegularization = 1.0;
   private double EndRegularization = 100.0;
   /**
    * Each feature flag adds a command argument only when it is false, so true leaves Maxent's own
    * default in place.
    */
   private boolean LinearFeatures = true;
   private boolean QuadraticFeatures = true;
   private boolean ProductFeatures = true;
   private boolean ThresholdFeatures = true;
   private boolean HingeFeatures = true;
   private boolean DoJackknife = false;
   private boolean RemoveDuplicates = true;
   private boolean MaxentVisible = false;
   /**
    * Holds one entry per non-null predictor in packed order, written by LayerSettingsPanel. When
    * it is null, RunMaxent toggles no layer.
    */
   private boolean[] LayersAreCategorical = null;

   /**
    * Set by FindRegularizationValueForMinAIC and shown by ResultsStatsPanel after the run.
    */
   private double MinAIC = 0.0;
   private double MinAICRegularizationParameter = 0.0;

   private class SetupPanel extends STControlPanel
   {
      private STBrowseControl TempFolderControl = null;
      private STBrowseControl MaxentFolderControl = null;
      private STBrowseControl TableFilePathControl = null;
      private STTextFieldControl AmountOfMemoryControl = null;
      public SetupPanel()
      {
      }
      public void SetSettingsToUI() throws Exception
      {
         TempFolderControl = AddBrowseControl("Temp Folder:", TempFolder, STIO.MODE.LOAD);
         TempFolderControl.SetContainsFolderPath(true);

         MaxentFolderControl = AddBrowseControl("Maxent Folder:", MaxentFolder, STIO.MODE.LOAD);
         MaxentFolderControl.SetContainsFolderPath(true);

         TableFilePathControl = AddBrowseControl("Table File:", TableFilePath, STIO.MODE.SAVE);
         TableFilePathControl.SetDefaultFormat(STFileText.TAB_DELIMITED);

         // Only tab-delimited text is offered, which matches the tab-separated lines that Dump
         // writes.
         STFileFormatter[] TheTableFormats = new STFileFormatter[1];
         TheTableFormats[0] = STFileText.TAB_DELIMITED;
         TableFilePathControl.SetFileFormats(TheTableFormats);

         AmountOfMemoryControl = AddTextFieldControl("Amount of Memory for Maxent:", AmountOfMemory);

         UpdateBounds();
      }
      public void GetSettingsFromUI() throws Exception
      {
         TempFolder = TempFolderControl.GetText();
         MaxentFolder = MaxentFolderControl.GetText();
         TableFilePath = TableFilePathControl.GetText();
         AmountOfMemory = AmountOfMemoryControl.GetInt();
      }
   }

   private class RepeatPanel extends STProcessPanel
   {
      private STTextFieldControl NumRunsControl = null;
      private STTextFieldControl StartRegularizationControl = null;
      private STTextFieldControl EndRegularizationControl = null;
      public RepeatPanel()
      {
      }
      private void UpdateEnabled()
      {
         NumRunsControl.setEnabled(false);
         EndRegularizationControl.setEnabled(false);

         NumRunsControl.setEnabled(true);

         EndRegularizationControl.setEnabled(true);
         StartRegularizationControl.SetLabelText("Start Regularization Value:");
      }
      public void SetSettingsToUI() throws Exception
      {
         // StartRegularization and EndRegularization are the ends of the evenly spaced range built
         // in FindRegularizationValueForMinAIC, and NumRuns is the number of points in that range.
         NumRunsControl = AddTextFieldControl("Number of Runs:", NumRuns);
         StartRegularizationControl = AddTextFieldControl("Start Regularization Value:", StartRegularization);
         EndRegularizationControl = AddTextFieldControl("End Regularization Value:", EndRegularization);
         UpdateEnabled();
         UpdateBounds();
      }
      public void GetSettingsFromUI() throws Exception
      {
         NumRuns = NumRunsControl.GetInt();
         StartRegularization = StartRegularizationControl.GetDouble();
         EndRegularization = EndRegularizationControl.GetDouble();
      }
   }

   private class SettingsPanel extends STProcessPanel
   {
      private STCheckBoxControl DoJackknifeControl = null;
      private STCheckBoxControl LinearFeaturesControl = null;
      private STCheckBoxControl QuadraticFeaturesControl = null;
      private STCheckBoxControl ProductFeaturesControl = null;
      private STCheckBoxControl ThresholdFeaturesControl = null;
      private STCheckBoxControl HingeFeaturesControl = null;
      private STCheckBoxControl RemoveDuplicatesControl = null;
      private STCheckBoxControl MaxentVisibleControl = null;
      public SettingsPanel()
      {
      }
      public void SetSettingsToUI() throws Exception
      {
         DoJackknifeControl = AddCheckBoxControl("Do Jackknife", DoJackknife);
         RemoveDuplicatesControl = AddCheckBoxControl("Remove Duplicates", RemoveDuplicates);
         MaxentVisibleControl = AddCheckBoxControl("Maxent Visible", MaxentVisible);

         AddTextPaneControl(STTextPaneControl.STYLE.SECTION_HEADING, "Features to Use:");
         LinearFeaturesControl = AddCheckBoxControl("Linear Features", LinearFeatures);
         QuadraticFeaturesControl = AddCheckBoxControl("Quadratic Features", QuadraticFeatures);
         ProductFeaturesControl = AddCheckBoxControl("Product Features", ProductFeatures);
         ThresholdFeaturesControl = AddCheckBoxControl("Threshold Features", ThresholdFeatures);
         HingeFeaturesControl = AddCheckBoxControl("Hinge Features", HingeFeatures);
         UpdateBounds();
      }
      public void GetSettingsFromUI() throws Exception
      {
         LinearFeatures = LinearFeaturesControl.GetSelected();
         QuadraticFeatures = QuadraticFeaturesControl.GetSelected();
         ProductFeatures = ProductFeaturesControl.GetSelected();
         ThresholdFeatures = ThresholdFeaturesControl.GetSelected();
         HingeFeatures = HingeFeaturesControl.GetSelected();
         DoJackknife = DoJackknifeControl.GetSelected();
         RemoveDuplicates = RemoveDuplicatesControl.GetSelected();
         MaxentVisible = MaxentVisibleControl.GetSelected();
      }
   }

   private class LayerSettingsPanel extends STControlPanel
   {
      private STCheckBoxControl[] TheCategoricalControls = null;
      private int NumPredictors = 0;
      public LayerSettingsPanel()
      {
      }
      /**
       * Counts the non-null predictors from input 1 onward, anew on each fill (Import fills the
       * panel again). Checkbox i stands for input i + 1.
       */
      public void SetSettingsToUI() throws Exception
      {
         int NumLayers = GetNumInputs();
         NumPredictors = 0;

         AddTextPaneControl(STTextPaneControl.STYLE.SECTION_HEADING, "Check the Categorical Layers");
         for(int i = 1; i < NumLayers; i++)
         {
            if(GetInput(i) != null)
               NumPredictors++;
         }
         // With no predictors no checkbox array is made, so GetSettingsFromUI then stores null.
         if(NumPredictors > 0)
         {
            // The array is sized for every input, but only the first NumPredictors slots are
            // filled and read.
            TheCategoricalControls = new STCheckBoxControl[NumLayers];
            for(int i = 0; i < NumPredictors; i++)
            {
               boolean Checked = false;
               // Keeps earlier choices when the dialog is opened again. The previous array was
               // sized for the predictor count at that time, so added predictors start unchecked.
               if(LayersAreCategorical != null && i < LayersAreCategorical.length)
                  Checked = LayersAreCategorical[i];

               STContent TheLayer = GetInput(i + 1);
               TheCategoricalControls[i] = AddCheckBoxControl(TheLayer.GetName(), Checked);
            }
         }
         UpdateBounds();
      }
      public void GetSettingsFromUI() throws Exception
      {
         // Reset first, so a panel with no predictors clears earlier choices instead of keeping
         // stale ones.
         LayersAreCategorical = null;
         if(TheCategoricalControls != null)
         {
            LayersAreCategorical = new boolean[NumPredictors];
            for(int i = 0; i < NumPredictors; i++)
               LayersAreCategorical[i] = TheCategoricalControls[i].GetSelected();
         }
      }
   }

   private class LayersPanel extends STControlPanel
   {
      private STInputControl TheInputBox1 = null;
      private STInputListControl TheInputBox2 = null;
      private STButtonControl TheLayerSettingControl = null;
      private STOutputControl TheOutputBox1 = null;
      public LayersPanel()
      {
      }
      public void SetSettingsToUI() throws Exception
      {
         TheInputBox1 = AddInputControl("Occurences:", 0);
         TheInputBox2 = AddInputListControl("Predictors:", 1);

         TheLayerSettingControl = AddButtonControl("", "Layer Settings");
         TheLayerSettingControl.AddActionListener(new STActionListener()
         {
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
               // Stores the inputs chosen in this panel through SetInput before the dialog opens,
               // so LayerSettingsPanel counts and names the predictors just picked.
               GetSettingsFromUI();
               STSettingsDialog TheDialog = new STSettingsDialog(null, false,
                 STMaxent.this, null, false);
               TheDialog.setTitle("Layer Options");
               TheDialog.AddTabPanel("Layer Settings", new LayerSettingsPanel(), true);
               TheDialog.UpdateBounds();
               TheDialog.setVisible(true);
            }
         });

         // Process puts the raster of the lowest-AIC run into this output.
         TheOutputBox1 = AddOutputControl("Mean Output:", 0);
         UpdateBounds();
      }
      public void GetSettingsFromUI() throws Exception
      {
         SetInput(0, TheInputBox1);
         SetInput(1, TheInputBox2);
         SetOutput(0, TheOutputBox1);
      }
   }

   /**
    * Writes one tab-separated row per regularization value, under a header row. It reads the
    * measure arrays at the same index, so they must come from AllocateModelMeasureArrays with this
    * array's length. A null or blank table path skips the file.
    */
   public void Dump(double[] RegularizationValues) throws Exception
   {
      if((TableFilePath == null) || (TableFilePath.trim().equals("")))
         return;
      String[] Lines = new String[RegularizationValues.length + 1];
      Lines[0] = "Reg\tNumParams\tLogLikelihoods\tAIC\tAICC\tBIC\tAUC";
      for(int i = 0; i < RegularizationValues.length; i++)
      {
         // With value 1.0 and 12 parameters, the row begins "1.0\t12\t" and is followed by the
         // log-likelihood, AIC, AICc, BIC and AUC.
         Lines[i + 1] = "" + RegularizationValues[i] + "\t" + 
           TheNumParameters[i] + "\t" + LogLikelihoods[i] + "\t" + 
           AICs[i] + "\t" + AICCs[i] + "\t" +  BICs[i] + "\t" + AUCs[i];
      }
      STFileText.SaveLines(TableFilePath, Lines);
   }

   private String SetupOutputFolder(String FileName)
   {
      String OutputFilePath = STFileUtil.AppendPaths(TempFolder, FileName);
      File dir = new File(OutputFilePath);
      // mkdir makes only the last folder level, so TempFolder must already exist; Process ensures
      // this before the loop. An existing folder is reused, and the redoifexists argument lets
      // Maxent write into it again.
      if(dir.exists() == false)
         dir.mkdir();
      return OutputFilePath;
   }

   /**
    * Writes the occurrence points to SampleFilePath, keeping only the points where every predictor
    * raster has a pixel that is neither infinite nor NaN.
    */
   private void SaveSamples(STLayerPoint TheInputLayer, STRaster[] TheRasters, int NumRasters) throws Exception
   {
      double[] XArray = TheInputLayer.GetXs();
      double[] YArray = TheInputLayer.GetYs();
      if((XArray == null) || (YArray == null) || (XArray.length <= 0) || (YArray.length <= 0))
         throw new Exception("Sorry, it appears that the point spatial data is missing");
      int NumSamples = XArray.length;
      boolean HaveAllPixels;
      String[] Lines = new String[XArray.length];
      double[] ThePixel;
      double X;
      double Y;
      int Index;
      int NumLines = 0;
      for(int i = 0; i < NumSamples; i++)
      {
         Index = i;
         X = XArray[Index];
         Y = YArray[Index];
         HaveAllPixels = true;
         // The inner loop stops at the first raster without a usable pixel.
         for(int j = 0; (j < NumRasters) && (HaveAllPixels == true); j++)
         {
            ThePixel = TheRasters[j].GetPixelByRef(X, Y);
            if(ThePixel == null)
               HaveAllPixels = false;            
            else if(Double.isInfinite(ThePixel[0]) == true)
               HaveAllPixels = false;
            else if(Double.isNaN(ThePixel[0]) == true)
               HaveAllPixels = false;
         }
         if(HaveAllPixels == true)
            Lines[NumLines++] = "Test," + X + "," + Y;
      }
      // When no point is kept, the file holds only the header line.
      String[] FinalLines = new String[NumLines + 1];
      FinalLines[0] = "Species,X,Y";
      for(int i = 0; i < NumLines; i++)
         FinalLines[i + 1] = Lines[i];
      STFileText.SaveLines(SampleFilePath, FinalLines);
   }

   /**
    * Builds the Maxent command line from the settings fields, runs it and blocks until the process
    * exits. SampleFilePath and LayerFilePath must already be set by Process.
    */
   private void RunMaxent(double Regularization, String OutputFilePath) throws Exception
   {
      String MaxentPath = STFileUtil.AppendPaths(MaxentFolder, "maxent.jar");
      File MaxentFile = new File(MaxentPath);
      if(MaxentFile.exists() == false)
         throw new Exception("Sorry, Maxent could not be found in " + 
           MaxentFolder + ".  Please set the 'Maxent Folder' setting in " + 
           "the 'Setup' tab to point to the folder with 'maxent.jar' in it.");
      // AmountOfMemory is in megabytes; 1024 gives "-Xmx1024m". Each argument is one list entry,
      // so a path that contains spaces stays one argument.
      List<String> Command = new ArrayList<>(List.of("java", "-Xmx" + AmountOfMemory + "m", "-jar", MaxentPath,
        "environmentallayers=" + LayerFilePath,
        "samplesfile=" + SampleFilePath,
        "outputdirectory=" + OutputFilePath,
        "responsecurves=true",
        "redoifexists",
        "betamultiplier=" + Regularization,
        "removeduplicates=" + RemoveDuplicates,
        "maximumbackground=" + 10000));
      // LayersAreCategorical is indexed by the packed predictor position, the index in the name of
      // the file Process wrote for that predictor. Predictors added after the layer settings were
      // set lie past its end and stay continuous.
      if(LayersAreCategorical != null)
      {
         int NumInputs = GetNumInputs();
         int NumRasters = 0;
         for(int i = 0; i < NumInputs - 1; i++)
         {
            STLayerRaster TheRasterLayer = (STLayerRaster)GetInput(i + 1);
            if(TheRasterLayer != null)
            {
               String Name = TheRasterLayer.GetName();
               // Rebuilds the grid file name that Process wrote, without its .asc extension: the
               // layer name with underscores for spaces, reduced to a file name, then the packed
               // index. For example, "Elev Map" in the first filled slot gives Elev_Map_0.
               String LayerName = STFileUtil.GetFileNameFromPath(Name.replace(" ", "_"), false) + "_" + NumRasters;

               if((NumRasters < LayersAreCategorical.length) && (LayersAreCategorical[NumRasters] == true))
                  Command.add("togglelayertype=" + LayerName);
               NumRasters++;
            }
         }
      }
      if(DoJackknife == true)
         Command.add("jackknife=true");
      if(LinearFeatures == false)
         Command.add("linear=false");
      if(QuadraticFeatures == false)
         Command.add("quadratic=false");
      if(ProductFeatures == false)
         Command.add("product=false");
      if(ThresholdFeatures == false)
         Command.add("threshold=false");
      if(HingeFeatures == false)
         Command.add("hinge=false");
      // Visibility is always passed explicitly, unlike the feature flags.
      if(MaxentVisible == false)
         Command.add("visible=false");
      else
         Command.add("visible=true");
      Command.add("autorun");

      Runtime TheRunTime = Runtime.getRuntime();
      // The command is passed as an array, so no shell parses it.
      Process TheProcess = TheRunTime.exec(Command.toArray(new String[0]));
      // A copy of the command, its arguments joined by spaces, is written next to the temp files,
      // so the run can be repeated by hand.
      String CommandPath = STFileUtil.AppendPaths(TempFolder, "Command.bat");
      STFileText.SaveString(CommandPath, String.join(" ", Command));
      // Waiting here ensures that the lambdas file and the prediction grid exist before
      // ComputeModelMeasures reads them.
      TheProcess.waitFor();
      System.gc();
   }

   private double[] AICs;
   private double[] BICs;
   private double[] AICCs;
   private double[] LogLikelihoods;
   private double[] AUCs;
   private long[] TheNumParameters;
   /**
    * Sizes each measure array to the number of runs. It must run before ComputeModelMeasures
    * writes to any index.
    */
   private void AllocateModelMeasureArrays(int NumRepeats)
   {
      AICs = new double[NumRepeats];
      AICCs = new double[NumRepeats];
      BICs = new double[NumRepeats];
      AUCs = new double[NumRepeats];
      LogLikelihoods = new double[NumRepeats];
      TheNumParameters = new long[NumRepeats];
   }

   /**
    * Reads the parameter count from the run's lambdas file and loads the Test.asc prediction.
    * STAICC derives the log-likelihood, AIC, AICc and BIC from them, and STROC derives the AUC.
    * Each result goes into slot Index of its array. The loaded raster is returned, so the caller
    * can keep the best one.
    */
   private STRaster ComputeModelMeasures(STLayerPoint TheInputLayer, String OutputFilePath, int Index) throws Exception
   {
      String LambasFilePath = STFileUtil.AppendPaths(OutputFilePath, "Test.lambdas");
      File TheLambdasFile = new File(LambasFilePath);
      if(TheLambdasFile.exists() == false)
         throw new Exception("Sorry, there was a problem accessing the lambdas file.");
      int NumParameters = STMaxentLambdas.FindNumParameters(LambasFilePath);
      TheNumParameters[Index] = NumParameters;

      STAICC TheAIC = new STAICC();
      TheAIC.SetNumParameters(NumParameters);
      STRaster TempRaster = new STRaster();
      STFileManager.LoadFromFile(OutputFilePath + "/Test.asc", TempRaster);
      // Uses every point of the occurrence layer, including those that SaveSamples dropped.
      TheAIC.AICC(TheInputLayer.GetXs(), TheInputLayer.GetYs(), TempRaster);

      LogLikelihoods[Index] = TheAIC.GetLogLikelihood();
      TheNumParameters[Index] = NumParameters;
      double AIC = TheAIC.GetAIC();
      AICs[Index] = AIC;
      AICCs[Index] = TheAIC.GetAICC();
      BICs[Index] = TheAIC.GetBIC();

      STROC TheROC = new STROC();
      TheROC.Find(TheInputLayer.GetXs(), TheInputLayer.GetYs(), 
        TempRaster);
      AUCs[Index] = TheROC.GetAUC();
      return TempRaster;
   }

   /**
    * With more than one run, folds minimum and maximum rasters pairwise, averages all rasters and
    * sets the mean on output 0. With one run it returns the first raster unchanged.
    */
   private STRaster ComputeOutputRasters(STRaster[] TheRasters) throws Exception
   {
      STRaster MeanRaster = TheRasters[0];
      STRaster MinRaster = TheRasters[0];
      STRaster MaxRaster = TheRasters[0];

      //Compute max and min rasters
      if(NumRuns > 1)
      {
         for(int i = 1; i < NumRuns; i++)
         {
            MinRaster = STCalculator.Min(MinRaster, TheRasters[i]);
            MaxRaster = STCalculator.Max(MaxRaster, TheRasters[i]);
         }
         MeanRaster = STRasterArrayUtil.GetMean(TheRasters);
         STLayerRaster TheOutputLayer0 = (STLayerRaster)GetOutput(0);
         TheOutputLayer0.SetRaster(MeanRaster);
      }
      return MeanRaster;
   }

   /**
    * Tries NumRuns evenly spaced regularization values, each in its own output folder, fills the
    * measure arrays and returns the prediction with the lowest AIC. A NumRuns of 0 runs nothing
    * and returns null.
    */
   private STRaster FindRegularizationValueForMinAIC(STLayerPoint TheInputLayer) throws Exception
   {
      double[] RegularizationValues = new double[NumRuns];
      STRaster[] TheRasters = new STRaster[NumRuns];
      if(NumRuns == 1)
         RegularizationValues[0] = StartRegularization;
      else
      {
         // For example, start 1, end 100 and 10 runs give an interval of 99 / 9 = 11, so the
         // values are 1, 12, 23 and so on up to 100.
         double Interval = (EndRegularization - StartRegularization) / (NumRuns - 1);
         for(int i = 0; i < NumRuns; i++)
            RegularizationValues[i] = StartRegularization + (i * Interval);
      }
      double MinAICCIndex = -1;
      STRaster MinRaster = null;
      AllocateModelMeasureArrays(RegularizationValues.length);
      for(int i = 0; i < RegularizationValues.length; i++)
      {
         UpdateProgress("Running model " + (i + 1) + " of " + 
           RegularizationValues.length, 0, RegularizationValues.length, i);

         double Regularization = RegularizationValues[i];
         String RegularizationText = Double.toString(Regularization);
         //Replace the decimal point for use in the folder name
         RegularizationText = RegularizationText.replace(".", "_");
         String OutputFilePath = SetupOutputFolder("Output_Regularization_" + 
           RegularizationText);
         RunMaxent(Regularization, OutputFilePath);
         TheRasters[i] = ComputeModelMeasures(TheInputLayer, OutputFilePath, i);
         double AIC = AICs[i];
         // The first run is always taken, whatever MinAIC held before. After that only a strictly
         // lower AIC replaces it, so on a tie the earliest value wins.
         if((MinAICCIndex == -1) || (AIC < MinAIC))
         {
            MinAIC = AIC;
            MinAICRegularizationParameter = RegularizationValues[i];
            MinAICCIndex = i;
            MinRaster = TheRasters[i];
         }
      }
      // The table is written once, after all runs, from the arrays filled in the loop.
      Dump(RegularizationValues);
      return MinRaster;
   }

   /**
    * One results tab that charts a single measure array. SetSettingsToUI uses the double data if
    * it was set and otherwise the long data, so one of the setters must be called before the panel
    * is filled.
    */
   private class ChartPanel extends STControlPanel
   {
      private STItemGraphXY TheGraph = null;
      private double[] XDoubles = null;
      private long[] XLongs = null;
      public ChartPanel()
      {
      }
      public void SetSettingsToUI() throws Exception
      {
         TheGraph = new STItemGraphXY();
         STPanelForItem TheChart = new STPanelForItem();
         TheChart.setBounds(10, 10, 400, 300);
         STPanelForItem TheChartPanel = TheChart;
         TheChart.SetItem(TheGraph);
         add(TheChart);
         int Y = 40;
         MakeSticky(TheChart, STBaseDialog.STICKY.SIZE, STBaseDialog.STICKY.SIZE, 5, Y);
         if(XDoubles != null)
            TheGraph.InsertSubgraph(0, XDoubles);
         else
            TheGraph.InsertSubgraph(0, XLongs);
         // The x range spans the regularization settings, so the chart matches the values that
         // were tried as long as those settings are unchanged since the run.
         TheGraph.SetXMin(StartRegularization);
         TheGraph.SetXMax(EndRegularization);
         TheChartPanel.repaint();
         UpdateBounds();
      }
      public void GetSettingsFromUI() throws Exception
      {
      }
      public void SetXData(double[] New){XDoubles = New;}
      public void SetXData(long[] New){XLongs = New;}
   }
   /**
    * Shows the minimum AIC and its regularization value, both taken from the fields set by the
    * last run.
    */
   public class ResultsStatsPanel extends STControlPanel
   {
      public void SetSettingsToUI() throws Exception
      {
         AddValueControl("Minimum AIC:", MinAIC);
         AddValueControl("Regularization for minimum AIC:", MinAICRegularizationParameter);
         UpdateBounds();
      }
   }

   @Override
   public STBase.PHASE GetPhase()
   {
      return STBase.PHASE.BETA;
   }

   /**
    * Writes the base properties and then an empty STMaxent object, so none of the Maxent settings
    * fields are written here.
    */
   public void WriteProperties(STJSONWriter TheWriter) throws Exception
   {
      super.WriteProperties(TheWriter);
      TheWriter.OpenObject("STMaxent");
      TheWriter.CloseObject();
   }

   public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
   {
      super.ReadProperties(ParentNode);
      ParentNode.GetChildNode("STMaxent");
   }

   public void GetProperties(STProperties TheSettings) throws Exception
   {
      super.GetProperties(TheSettings);
   }

   public void SetProperties(STProperties TheSettings) throws Exception
   {
      super.SetProperties(TheSettings);
   }

   public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
   {
      super.AddSettingsPanels(TheDialog);
      TheDialog.AddTabPanel("Setup", new SetupPanel(), false);
      TheDialog.AddTabPanel("Repeat", new RepeatPanel(), false);
      TheDialog.AddTabPanel("Settings", new SettingsPanel(), false);
      TheDialog.AddTabPanel("Layers", new LayersPanel(), true);
   }

   public String GetMenuItemText(){return "Maxent...";}
   /**
    * Slot 0 is the occurrence point layer and slots 1 to 9 are predictor rasters. Empty predictor
    * slots are null, and Process and RunMaxent skip them.
    */
   public int GetNumInputs(){return 10;}
   public Class[] GetInputClasses(int Index) throws Exception
   {
      Class[] Result = null;

      if(Index == 0)
         Result = new Class[]{STLayerPoint.class};
      else
         Result = new Class[]{STLayerRaster.class};

      return Result;
   }

   public int GetNumOutputs(){return 1;}
   public String GetDefaultOutputName(int Index) throws Exception
   {
      return "Mean Raster";
   }

   /**
    * Both are set at the start of Process and read later by SaveSamples and RunMaxent.
    */
   private String SampleFilePath;
   private String LayerFilePath;
   public void Process() throws Exception
   {
      STLayerPoint TheInputLayer = (STLayerPoint)GetInput(0);
      STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0);
      StartProgress("Running Maxent", "");
      try
      {
         String SampleFile = "Samples.csv";
         String LayersFile = "Layers";
         SampleFilePath = STFileUtil.AppendPaths(TempFolder, SampleFile);
         LayerFilePath = STFileUtil.AppendPaths(TempFolder, LayersFile);
         STFileUtil.DeleteFile(SampleFilePath);
         // Old samples and grids are removed, so a predictor dropped since the last run cannot be
         // passed to Maxent again.
         STFileUtil.DeleteAllContents(LayerFilePath);

         //Delete output folders
         File TempFolderFile = new File(TempFolder);
         File[] FolderContents = TempFolderFile.listFiles();
         if(FolderContents != null)
         {
            for(int i = 0; i < FolderContents.length; i++)
            {
               if(FolderContents[i].isDirectory() == true)
               {
                  String FileName = FolderContents[i].getName();
                  // The length check keeps substring in range; a folder named exactly "Output_" is
                  // left alone.
                  if(FileName.length() > 7)
                  {
                     if(FileName.substring(0, 7).equals("Output_") == true)
                     {
                        STFileUtil.DeleteAllContents(FolderContents[i].getAbsolutePath());
                        // Contents are deleted first because File.delete removes only empty
                        // directories.
                        FolderContents[i].delete();
                     }
                  }
               }
            }
         }
         
         STFileUtil.MakeSureFilePathExists(TempFolder);
         STFileUtil.MakeSureFilePathExists(LayerFilePath + "/");
         int NumInputs = GetNumInputs();
         if(NumInputs <= 1)
            throw new Exception("Sorry, you'll need to add at least one raster predictor variable");
         STRaster[] TheRasters = new STRaster[NumInputs];
         String[] TheRasterNames = new String[NumInputs];
         int NumRasters = 0;
         // Packs the non-null predictors into the lowest slots, so the index in each grid file
         // name is the packed position that LayersAreCategorical and RunMaxent use.
         for(int i = 0; i < NumInputs - 1; i++)
         {
            STLayerRaster TheRasterLayer = (STLayerRaster)GetInput(i + 1);
            if(TheRasterLayer != null)
            {
               String RasterName = TheRasterLayer.GetName();
               RasterName = RasterName.replace(" ", "_");
               TheRasterNames[NumRasters] = RasterName;
               TheRasters[NumRasters] = TheRasterLayer.GetRaster();
               NumRasters++;
            }
         }
         TheRasters = GetMatchingInputRasters(TheRasters, new STRaster.DATA_TYPE[]{STRaster.DATA_TYPE.FLOAT32}, true, true);
         for(int i = 0; i < NumInputs - 1; i++)
         {
            STRaster TheRaster = TheRasters[i];
            if(TheRaster != null)
            {
               //Use only the file name part of the layer name
               String Name = TheRasterNames[i];
               Name = STFileUtil.GetFileNameFromPath(Name, false);
               String RasterFilePath = LayerFilePath + "/" + Name + "_" + i + ".asc";
               STFileASCII TheFile = new STFileASCII();
               TheFile.SetPath(RasterFilePath);
               TheFile.SaveToFile(TheRaster);
            }
         }
         // Only the first NumRasters packed slots are checked when filtering points.
         SaveSamples(TheInputLayer, TheRasters, NumRasters);

         // The output gets the prediction of the lowest-AIC run.
         STRaster MinRaster = FindRegularizationValueForMinAIC(TheInputLayer);
         TheOutputLayer.SetRaster(MinRaster);

         //Get rid of the other outputs if there's only one run and the process has them
         if((NumRuns <= 1) && (GetMaxOutputs() > 1))
         {
            SetOutput(1, null);
            SetOutput(2, null);
            SetOutput(3, null);
         }
      }
      catch(Exception e){throw e;}
      finally
      {
         EndProgress();
      }
   }

   /**
    * When dialogs are enabled, shows one chart tab per measure array from the last Process and a
    * tab with the minimum AIC.
    */
   public void ProcessEnd() throws Exception
   {
      if(GetShowDialogs() == true)
      {
         STSettingsDialog TheDialog = new STSettingsDialog(null, 
           false,
           this, null, false);
         STContent TheInput = GetInput(0);
         TheDialog.setTitle("Maxent results for " + TheInput.GetName());

         ChartPanel ThePanel1 = new ChartPanel();
         TheDialog.AddTabPanel("LogLikelihoods", ThePanel1, false);
         // The data is set after the tab is added, before the dialog becomes visible.
         ThePanel1.SetXData(LogLikelihoods);

         ChartPanel ThePanel2 = new ChartPanel();
         TheDialog.AddTabPanel("AIC", ThePanel2, true);
         ThePanel2.SetXData(AICs);
         
         ChartPanel ThePanel3 = new ChartPanel();
         TheDialog.AddTabPanel("AICC", ThePanel3, false);
         ThePanel3.SetXData(AICCs);
         
         ChartPanel ThePanel4 = new ChartPanel();
         TheDialog.AddTabPanel("BIC", ThePanel4, false);
         ThePanel4.SetXData(BICs);

         ChartPanel ThePanel5 = new ChartPanel();
         TheDialog.AddTabPanel("AUC", ThePanel5, false);
         ThePanel5.SetXData(AUCs);

         ChartPanel ThePanel6 = new ChartPanel();
         TheDialog.AddTabPanel("Number of Parameters", ThePanel6, false);
         ThePanel6.SetXData(TheNumParameters);

         TheDialog.AddTabPanel("Results", new ResultsStatsPanel(), false);

         TheDialog.UpdateBounds();
         TheDialog.setVisible(true);
      }
   }
   public STTransform.TYPE GetTransformType(){return(STTransform.TYPE.STATISTICS);}

   public STMaxent() throws Exception
   {
      SetName("Maxent");
   }
}
