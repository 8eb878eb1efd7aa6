/*
 * Runs a repeated-resampling validation of a HEMI 2 habitat model and writes HTML reports of the
 * results. Process hands the configured model to RunMonteCarlo, which works on a clone so the
 * caller's model is left as it was. Each iteration splits occurrences into training and test sets,
 * rebuilds the per-covariate models on noise-injected rasters, optionally refits, maps, and
 * records ROC and AICc results, with an optional jackknife over covariate subsets. Per-model
 * response curves and covariate ranges are kept across iterations so summary statistics and graphs
 * can be built after the loop. SetHEMI2 must be called before Process or any of the covariate
 * queries.
 */
package com.ZalviVik.MonteCarlo;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.Chart.STSubgraph;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.HEMI2.STHEMI2;
import com.ZalviVik.HEMI2.STOnePredictorModel;
import com.ZalviVik.HEMI2.STOnePredictorModelItem;
import com.ZalviVik.Modeling.STAICC;
import com.ZalviVik.Modeling.STROC;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Transform.STExportAsRaster;
import com.ZalviVik.Utility.STBrowserControl;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STStringUtil;

// A MonteCarlo object for HEMI Models
public class STMonteCarloHEMI extends STMonteCarlo
{
    // Fields
    private STHEMI2 TheHEMI2 = null;
    /**
     * Response curve values per model and iteration, indexed [model][iteration][curve point]; each
     * row is replaced by the model's own array after every iteration.
     */
    private double[][][] ModelYs = null;
    /**
     * Covariate minimum seen by each model in each iteration, indexed [model][iteration]; it is
     * kept per iteration because injected raster noise can shift the range.
     */
    private double[][] CovariateMins = null;
    /**
     * Covariate maximum per model and iteration, paired with CovariateMins so each stored curve
     * can be placed on its own x range.
     */
    private double[][] CovariateMaxs = null;
    
    // Constructor
    public STMonteCarloHEMI()
    {
    }
    
    // Overrides
    public void Process() throws Exception
    {
        try
        {
            // The field is passed in, and RunMonteCarlo replaces only its local parameter with a
            // clone, so this field keeps pointing at the caller's model.
            RunMonteCarlo(TheHEMI2);
        }
        
        catch (Exception e)
        {
            // Rethrown unchanged, so callers see the original exception type and stack.
            throw e;
        }
    }
    public int GetNumParameters() throws Exception
    {
        // Delegates to the caller's model, not the clone used during the run.
        return TheHEMI2.GetNumParameters();
    }
    public int GetNumCovariates() throws Exception
    {
        // Counts inputs from index 0 up to the first null slot; for inputs [A, B, null, D] this
        // returns 2.
        int NumPredictors = 0;
        int MaxPredictors = TheHEMI2.GetNumInputs();
        
        // The bound check comes first so GetInput is never called past GetNumInputs.
        while ((NumPredictors < MaxPredictors) && (TheHEMI2.GetInput(NumPredictors) != null))
        {
            NumPredictors++;
        }
        
        return NumPredictors;
    }
    public STContent GetCovariateLayer(int Index) throws Exception
    {
        STContent Result = null;
        
        // May be null for an empty input slot, which the HTML loops also skip.
        Result = TheHEMI2.GetInput(Index);
        
        return Result;
    }
        
    // Support Methods too
    // Runs the actually the Monte Carlo Simulation
    public void RunMonteCarlo(STHEMI2 TheHEMI2) throws Exception
    {
        // Declared outside the try so the loop index lives in method scope.
        int Iteration;
        
        // Setup arrays
        int NumMaps = TheHEMI2.GetNumPredictors();
        // Every per-iteration array below is sized by this count, so it must not change during the
        // run.
        int NumIterations = GetNumIterations();
        // The model count comes from GetNumPredictors, while the HTML loops walk GetNumInputs and
        // skip null inputs.
        ModelYs = new double[NumMaps][NumIterations][256];
        // Filled one column per iteration in the main loop and read after it by STModelStats.
        CovariateMins = new double[NumMaps][NumIterations];
        CovariateMaxs = new double[NumMaps][NumIterations];
        
        // Base-class state is sized for NumMaps models before any iteration results are stored by
        // UpdateResults.
        Initialize(NumMaps);
                
        // Run the simulation
        StartProgress("Validating", "");
        // The finally block pairs with StartProgress so EndProgress runs even if an iteration
        // throws.
        try
        {
            // Make a copy of the HEMI item so we do not mess up the situation for the user.
            TheHEMI2 = (STHEMI2)(TheHEMI2.clone());
            // The clone reports through this run's progress dialog rather than the one it was
            // copied with.
            TheHEMI2.SetProgressDialog(GetProgressDialog());
            TheHEMI2.SetProgressDialogEnabled(GetProgressDialogEnabled());
            
            // Get the items to use when running the Monte Carlo
            STLayerPoint TheOccurrences = TheHEMI2.GetOccurrences();
            // Used only to name the bias raster in the summary table.
            STRaster TheBiasRaster = TheHEMI2.GetBiasRaster();
            
            // Jackknife
            STJackknife TheJackknife = new STJackknife(NumMaps, NumIterations);
            
            // Loop for number of iterations
            double[][][] TheData; // (0: Training, 1:Test)(0:x, 1:y)
            // Reassigned on every iteration from the split returned by GetData.
            double[] TrainingXs;
            double[] TrainingYs;
            double[] TestXs;
            double[] TestYs;
            // Indexed like the predictor models, so raster i feeds model i.
            STLayerRaster[] TheCovariateRasters;
            // Each pass reads the covariate rasters and occurrences again, so iterations do not
            // depend on one another's noise.
            for (Iteration = 0; Iteration < NumIterations; Iteration++)
            {
                // Setup the folder for this iteration
                String IterationFilePath = GetIterationFolderPath(Iteration);
                
                // Update progress
                UpdateProgress("Running iteration " + (Iteration + 1) + " of " + NumIterations, 0, NumIterations, Iteration);
                
                // Get the training and test data for this iteration
                TheData = GetData(GetPercentTraining(), TheOccurrences, Iteration);
                
                // Grab training and test Xs and Ys
                TrainingXs = TheData[0][0];
                // TheData[0] is the training set and TheData[1] the test set, each holding x
                // values at [0] and y values at [1].
                TrainingYs = TheData[0][1];
                TestXs = TheData[1][0];
                // The test arrays can be null when no points are held out, which is handled before
                // the ROC step.
                TestYs = TheData[1][1];
                
                // Create the covariate layer (with injected noise) for this iteration
                TheCovariateRasters = ComputeCovariateRasterLayers(Iteration);
                
                // Pass data to models
                for (int i = 0; i < NumMaps; i++)
                {
                    // Rebinds model i to this iteration's training points and noisy raster,
                    // replacing whatever the previous iteration left.
                    TheHEMI2.Setup(i, TrainingXs, TrainingYs, TheCovariateRasters[i]);
                    STOnePredictorModel TheModel = TheHEMI2.GetPredictorModel(i);
                    // Applied after Setup so the flag is set on the model that Setup has just
                    // rebuilt.
                    TheModel.SetUseFocOverFc(GetUseFocOverFc());
                }
                
                // No longer need the covariate layers
                TheCovariateRasters = null;
                // Drops this loop's reference to the rasters before fitting and mapping; System.gc
                // is only a request to the JVM.
                System.gc();
                
                // Fit the model using this parameters
                if (GetFitModel()) TheHEMI2.FitModel();
                
                // Inject noise to the control points - in case of sensitivity testing
                TheHEMI2.InjectNoiseToControlPoints(XSensitivityTestings, YSensitivityTestings);
                               
                // Generate map
                STRaster TheHabitatMap = TheHEMI2.GetMap(-1);
                            
                // Grab the ModelY data for each covariate
                for (int ModelIndex = 0; ModelIndex < NumMaps; ModelIndex++)
                {
                    // Read after fitting, noise injection and mapping, so the stored curve is the
                    // one used for this iteration's map.
                    STOnePredictorModel TheModel = TheHEMI2.GetPredictorModel(ModelIndex);
                    // The returned array replaces the row allocated up front.
                    ModelYs[ModelIndex][Iteration] = TheModel.GetModelYs();
                    // With raster noise a covariate whose range is 0 to 100 might give 0.3 to 99.6
                    // here, so the range is stored alongside the curve.
                    CovariateMins[ModelIndex][Iteration] = TheModel.GetCovariateMin();
                    CovariateMaxs[ModelIndex][Iteration] = TheModel.GetCovariateMax();
                }
                                
                // Without test points, evaluate against the training points
                if (TestXs == null)
                {
                    // With 100 percent training there are no test points, so ROC and AICc are
                    // computed on the training points instead.
                    TestXs = TrainingXs;
                    // TestYs follows TestXs so the x and y arrays stay paired.
                    TestYs = TrainingYs;
                }
                
                
                // Get ROC for this iteration
                STROC TheROC = TheHEMI2.GetROC(TestXs, TestYs);
                
                // Get the AICC for this iteration
                STAICC TheAICC = TheHEMI2.GetAICC(TestXs, TestYs);
                
                // Update results for these maps
                UpdateResults(Iteration, TheROC, TheAICC);
                
                // Run through all combinations and compute AIC and AUC and ROC
                if (GetDoJackknife())
                {
                    // Shared by the trial and restore loops below.
                    STOnePredictorModel TheModel = null;
                    // Each combination is a subset of model indices; AIC and AUC for it fill one
                    // cell per iteration.
                    for (int TrialIndex = 0; TrialIndex < TheJackknife.NumJackknifeCombinations; TrialIndex++)
                    {
                        // Pass data to models
                        int[] TrialModels = TheJackknife.JackknifeCombinationArray[TrialIndex];
                        
                        // Set all UseInModel to false initially
                        for (int i = 0; i < NumMaps; i++)
                        {
                            // All flags are cleared first so covariates switched on by the
                            // previous trial do not carry over.
                            TheModel = TheHEMI2.GetPredictorModel(i);
                            TheModel.SetUseInModel(false);
                        }
                                                                
                        // Update UseInModel
                        for (int i = 0; i < TrialModels.length; i++)
                        {
                            // Entries are predictor model indices in the range 0 to NumMaps - 1.
                            int ModelIndex = TrialModels[i];
                            TheModel = TheHEMI2.GetPredictorModel(ModelIndex);
                            TheModel.SetUseInModel(true);
                        }
                        
                        /*
                        // Make a map
                        */
                        TheHEMI2.GetMap(-1);
                        
                        // Grab the AIC
                        TheAICC = TheHEMI2.GetAICC(TestXs, TestYs);
                        // Stored as [combination][iteration]; TheAICC is overwritten here, but
                        // UpdateResults has already used the full-model value.
                        TheJackknife.JackKnife_AICs[TrialIndex][Iteration] = TheAICC.GetAIC();
                        
                        // Grab the ROC
                        TheROC = TheHEMI2.GetROC(TestXs, TestYs);
                        // Filled alongside the AIC so each combination has both scores for every
                        // iteration.
                        TheJackknife.JackKnife_AUCs[TrialIndex][Iteration] = TheROC.GetAUC();
                    }
                    
                    // Final map has all covariates
                    for (int i = 0; i < NumMaps; i++)
                    {
                        // Every covariate is switched back on so later map and statistic calls,
                        // including those of the next iteration, do not use the last trial's
                        // subset.
                        TheModel = TheHEMI2.GetPredictorModel(i);
                        TheModel.SetUseInModel(true);
                    }
                }
                
                // HTML
                if (GetOutputHTML())
                {                    
                    // Write HTML Header
                    String TheHTML = "<!DOCTYPE html>\n<html>\n<head>\n<title>Iteration " + Iteration + "</title>\n</head>\n<body>\n";
                    // Each iteration gets its own page, which the summary later links through the
                    // Iteration_% pattern.
                    TheHTML += "<h1>Iteration: " + Iteration + "</h1>\n";
                    // Rows are added per covariate below, and an All row is added after the loop
                    // before the table is closed.
                    String TheTable = "<table width=\"100%\" border=\"2\" cellspacing=\"0\" cellpadding=\"4\">\n<tr><th>Covariate</th><th>Num Parameters</th><th>-LogLikelyhood</th><th>AIC</th><th>AUC</th></tr>\n";
                    
                    /*
                    // Print Results for Each Covariate by itself
                    */
                    for (int j = 0; j < TheHEMI2.GetNumInputs(); j++)
                    {
                        // The cast assumes every non-null input is a raster layer; null inputs are
                        // skipped, so covariate numbers can have gaps.
                        STLayerRaster TheCovariate = (STLayerRaster)TheHEMI2.GetInput(j);
                        if (TheCovariate != null)
                        {
                            // The heading shows the file name without its directory.
                            TheHTML += "<h2>Covariate " + j + ": " + STFileUtil.GetFileNameFromPath(TheCovariate.GetName(), false) + "</h2><br>\n";

                            // Get Model
                            STOnePredictorModel MyModel = TheHEMI2.GetPredictorModel(j);

                            // Table
                            double LogLikelihoods = MyModel.GetLogLikelyhood();
                            // The log-likelihood and AIC are truncated to integers by the casts in
                            // the table row, while AUC is formatted through STStringUtil.
                            int NumParameters = MyModel.GetNumParameters();
                            double AIC = MyModel.GetAIC();
                            double AUC = MyModel.GetAUC();
                            TheTable += "<tr><td>" + j + "</td><td>" + NumParameters + "</td><td>" + (int)LogLikelihoods + "</td><td>" + (int)AIC + "</td><td>" + STStringUtil.FormatDouble(AUC, 100, 4) + "</td></tr>";

                            // Image of Model
                            STOnePredictorModelItem ModelItem = new STOnePredictorModelItem(null, TheHEMI2, j);
                            // The bounds match the 450 by 300 pixel export size so the graph fills
                            // the image.
                            ModelItem.SetExtent(new STBounds(0, 0, 450, -300));
                            STOnePredictorModelItem.SetupModelItem(ModelItem, MyModel);
                            String ImageName = "Model_" + j + ".png";
                            // The image is written into the iteration folder, and the page refers
                            // to it by bare name, so it resolves relative to the saved
                            // Results.html.
                            STExportAsRaster.ExportAsRasterToFile(ModelItem, 450, 300, IterationFilePath + ImageName);
                            TheHTML += "<img src='" + ImageName + "'><br>\n<caption>Model for covariate " + j + "  (green=covariate values(Fc), red=covariate values at occurrences(Fco), blue=Fco/Fc)</caption>\n<br><br>";

                            // ROC
                            double[] ROC = MyModel.GetROC();
                            // SetupROCItem must run before GetSubgraph so that subgraph 0 exists
                            // to receive the data.
                            STItemGraphXY ROCItem = new STItemGraphXY();
                            STOnePredictorModelItem.SetupROCItem(ROCItem);
                            ROCItem.SetExtent(new STBounds(0, 0, 450, -300));
                            STSubgraph ROCGraph = ROCItem.GetSubgraph(0);
                            // If the graph has no subgraph, the ROC image and its caption are left
                            // out of the page.
                            if (ROCGraph != null)
                            {
                                ROCGraph.SetData(ROC);
                                ImageName = "ROC_" + j + ".png";
                                STExportAsRaster.ExportAsRasterToFile(ROCItem, 450, 300, IterationFilePath + ImageName);
                                TheHTML += "<img src='" + ImageName + "'><br>\n<caption>ROC for covariate " + j + "</caption>\n<br><br>";
                            }
                        }
                    }
                    
                    /*
                    // Overall Results for AICc, AUC
                    */
                    
                    // Output stats for all covariates to html
                    TheTable += "<tr><td>All</td><td>" + GetNumParameters(Iteration) + "</td><td>" + (int)GetLogLikelihood(Iteration) + "</td><td>" + (int)GetAIC(Iteration) + "</td><td>" + STStringUtil.FormatDouble(GetAUC(Iteration), 100, 4) + "</td></tr>";
                    // The All row is appended last, so the overall figures follow the
                    // per-covariate rows.
                    TheTable += "</table>";
                    
                    // Overall Results
                    TheHTML += "<h2>Overall Results for this Iteration</h2><br>\n";
                    // The page refers to an image with this fixed name in the same folder.
                    TheHTML += "<img src='ROC_AllCovariates.png'><br>\n<caption>ROC Overall</caption>\n<br><br>";

                    // The path comes from the base class, and the map itself is saved after the
                    // page is written.
                    String HabitatMapFileName = GetHabitatMapFilePath(Iteration);
                    TheHTML += "<img src='" + HabitatMapFileName + "'><br>\n<caption>Habitat map</caption>\n<br><br>";
                    
                    /*
                    // Output Stats for Each Covariate by Itself
                    */
                    TheHTML += "<br>\n" + "Statistics for models created with each covariate individually." + TheTable;

                    // Add final html lines
                    TheHTML += "</body>\n</html>";
                
                    // Write the HTML to a file
                    STFileText.SaveString(TempFolder + "/Iteration_" + Iteration + "/Results.html", TheHTML);
                }
                
                /*
                // Save Map to temp folder
                */
                SaveHabitatMapForThisIeration(TheHabitatMap, Iteration);

                // Try to force the map to destruct
                System.gc();
                
            } // End of for(Iteration) loop
            
            /*
            // Compute Covariate Rasters 
            */
            ComputeFinalRasters(TheOccurrences);
            
            /*
            // Output Summary HTML File
            */
            if (GetOutputHTML())
            {
                // Runs before the summary page is assembled.
                OutputFinalResults();
                    
                // Write HTML Header
                String TheHTML = "<!DOCTYPE html>\n<html>\n<head>\n<title>Monte Carlo Model Run with HEMI 2</title>\n</head>\n<body>\n";
                TheHTML += "<h1>Monte Carlo Model Run with HEMI 2</h1>\n";

                // Date
                TheHTML += GetHTMLDate();

                /*
                // Settings
                */
                TheHTML += "<h2>Settings</h2>\n";
                // The setting is shown as Yes or No rather than as a boolean.
                String FitModelString = "Yes";
                if (!GetFitModel()) FitModelString = "No";
                TheHTML += "<table width=\"100%\" border=\"2\" cellspacing=\"0\" cellpadding=\"4\">\n<tr><td>";
                TheHTML += "Number of Iterations:</td><td>" + GetNumIterations();
                TheHTML += "</td></tr>\n<tr><td>Percent Training:</td><td>" + GetPercentTraining();
                // The test share is derived, so a training share of 70 shows 30.0.
                TheHTML += "</td></tr>\n<tr><td>Percent Test:</td><td>" + (100.0 - GetPercentTraining());
                TheHTML += "</td></tr>\n<tr><td>Fit Model on Each Iteration:</td><td>" + FitModelString;
                TheHTML += "</td></tr>\n</table>\n";

                /*
                // Data
                */
                TheHTML += "<h2>Input Data</h2>\n";
                // One row for occurrences, one for the bias raster, then one per non-null
                // covariate.
                TheHTML += "<table width=\"100%\" border=\"2\" cellspacing=\"0\" cellpadding=\"4\">\n<tr><th>Name</th><th>Source</th><th>Injected Noise</th><th>Sensitivity Testing</th></tr>\n";
                String OccurrencesName = STFileUtil.GetFileNameFromPath(TheOccurrences.GetName(), false);
                // Only coordinate noise applies to occurrences, so the sensitivity column is NA.
                String TheOccurrenceNoiseInjection = OccurrenceCoordinateNoiseInjection.GetNoiseInjectionString();
                TheHTML += "<tr><td>Occurrences</td><td>" + OccurrencesName + "</td><td>" + TheOccurrenceNoiseInjection + "</td><td>NA</td></tr>\n";

                // A non-breaking space keeps the table cell visible when no bias raster is set.
                String BiasRasterName = "&nbsp;";
                if (TheBiasRaster != null) BiasRasterName = STFileUtil.GetFileNameFromPath(TheBiasRaster.GetName(), false);
                TheHTML += "<tr><td>Bias Raster</td><td>" + BiasRasterName + "</td><td>NA</td><td>NA</td></tr>\n";

                for (int i = 0; i < TheHEMI2.GetNumInputs(); i++)
                {
                    STLayerRaster TheCovariate = (STLayerRaster)TheHEMI2.GetInput(i);
                    if (TheCovariate != null)
                    {
                        // This call passes true where the other name lookups pass false.
                        String CovariateName = STFileUtil.GetFileNameFromPath(TheCovariate.GetName(), true);
                        // The noise settings are indexed by input slot, the same index as
                        // GetInput.
                        String Noise = CovariateNoiseInjections[i].GetNoiseInjectionString();
                        String RasterNoise = CovariateRasterNoiseInjections[i].GetNoiseInjectionString();
                        String SensitivityTesting = null;
                        // Only entries whose distribution is not NONE are reported.
                        if ((XSensitivityTestings != null) && (XSensitivityTestings[i].GetDistribution() != STNoiseInjection.DISTRIBUTION.NONE)) 
                        {
                            SensitivityTesting = "X:" + XSensitivityTestings[i].GetNoiseInjectionString();
                        }
                        // When both axes are tested, the Y entry replaces the X entry, so only
                        // "Y:..." is shown.
                        if ((YSensitivityTestings != null) && (YSensitivityTestings[i].GetDistribution() != STNoiseInjection.DISTRIBUTION.NONE)) 
                        {
                            SensitivityTesting = "Y:" + YSensitivityTestings[i].GetNoiseInjectionString();
                        }
                        // A non-breaking space keeps the cell from being empty.
                        if (SensitivityTesting == null) SensitivityTesting = "&nbsp;";
                        
                        // Combines the two noise strings: ("None", "r") gives "r", ("c", "None")
                        // gives "c", and ("c", "r") gives "c, r".
                        if (Noise.equals("None"))
                        {
                            if (!RasterNoise.equals("None")) Noise = RasterNoise;
                        }
                        else
                        {
                            if (!RasterNoise.equals("None")) Noise = Noise + ", " + RasterNoise;
                        }
                        TheHTML += "<tr><td>Covariate " + i + "</td><td>" + CovariateName + "</td><td>" + Noise + "</td><td>" + SensitivityTesting + "</td></tr>";
                    }
                }
                // Closes the input table before the shared overall-results section is appended.
                TheHTML += "</table>";
                
                // Output overall results
                TheHTML = OutputOverallResultsToHTML(TheHTML);
                
                // Stats for models
                STModelStats[] TheStats = new STModelStats[NumMaps];
                // One stats object per model summarises that model's curves over all iterations.
                for (int ModelIndex = 0; ModelIndex < NumMaps; ModelIndex++)
                {
                    TheStats[ModelIndex] = new STModelStats();
                    // Each iteration's curve is paired with its own covariate range, because noise
                    // gives the curves different x extents.
                    TheStats[ModelIndex].ComputeStatsForDifferentXRanges(ModelYs[ModelIndex], CovariateMins[ModelIndex], CovariateMaxs[ModelIndex]);
                }
                                
                // Grab the min and max model Ys for each model
                double[][] MinModelYs = new double[NumMaps][256];
                // Lower and upper envelopes of each model's response curve across iterations; the
                // rows allocated here are replaced by the stats results.
                double[][] MaxModelYs = new double[NumMaps][256];
                for (int ModelIndex = 0; ModelIndex < NumMaps; ModelIndex++)
                {
                    MinModelYs[ModelIndex] = TheStats[ModelIndex].GetMinModelYs();
                    MaxModelYs[ModelIndex] = TheStats[ModelIndex].GetMaxModelYs();
                }

                // Create graphs
                String TempFolder = GetTempFolder();
                // SetupGraphs writes the image into the temp folder and returns the HTML with the
                // figure appended, so TheHTML must be reassigned.
                TheHTML += "<h2>Individual Response Curves (Model Graphs)</h2>";
                for (int ModelIndex = 0; ModelIndex < NumMaps; ModelIndex++)
                {
                    String FileName = "ModelGraph_" + ModelIndex + ".png";
                    String Caption = "Response curve for Covariate " + ModelIndex + " with the mean in black and minimum and maximum values in red and the 95% confidence interval in blue.";
                    // The final argument is passed as null.
                    TheHTML = TheStats[ModelIndex].SetupGraphs(TempFolder, TheHTML, FileName, Caption, null);
                }

                // Jackknife results
                if (this.GetDoJackknife())
                {
                    // Computed only after the loop, once every iteration's column of the jackknife
                    // AIC and AUC tables has been filled.
                    TheJackknife.Compute(NumMaps);
                    // Returns the extended HTML, which replaces TheHTML.
                    TheHTML = TheJackknife.OutputToHTML(NumMaps, TheHTML);
                }

                // Add stats for each iteration to main HTML
                TheHTML = AddStatsForEachIterationToHTML(TheHTML, "Iteration_%/Results.html");

                // Add final html lines
                TheHTML += "</body>\n</html>\n";

                // Write the HTML to a file
                STFileText.SaveString(TempFolder + "/Results.html", TheHTML);
            }
            
            // Clear the data held by the models of the copied HEMI
            for (int i = 0; i < NumMaps; i++) TheHEMI2.Setup(i, null, null, null);
            
            // Open browser to results if they asked us to
            if (GetOpenBrowserWithResults())
            {
                // The browser opens the summary page written above, so the option only shows new
                // results when HTML output is enabled.
                String TempFolder = GetTempFolder();
                STBrowserControl.displayURL(TempFolder + "/Results.html");
            }
        }
        
        finally
        {
            // Requests collection before closing progress, whether the run finished or threw.
            System.gc();
            EndProgress();
        }
    }
    
    // Sets HEMI2
    public void SetHEMI2(STHEMI2 NewHEMI2)
    {
        // Process runs on whatever model is set here; it must be non-null before Process or the
        // covariate queries.
        TheHEMI2 = NewHEMI2;
    }
    
    // Get HEMI2
    public STHEMI2 GetHEMI2()
    {
        // Returns the caller's model, not the working clone created during the run.
        return TheHEMI2;
    }
}
