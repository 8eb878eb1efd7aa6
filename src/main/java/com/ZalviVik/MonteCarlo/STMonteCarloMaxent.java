/*
 * Runs a series of Maxent models as a Monte Carlo experiment. Each iteration writes noise-injected
 * covariate rasters as ASCII grids into a Layers folder and writes the training occurrences that
 * fall on finite values in every raster to a samples CSV. It then launches maxent.jar in a
 * separate JVM that writes to an Output_<n> folder. The Test.asc habitat map it produces is
 * loaded, scored with AICc (parameter count read from Test.lambdas) and ROC on the test points,
 * and passed to the base class. After the last iteration the base class builds final rasters, and
 * an HTML report is optionally written. SaveSamples, RunMaxent, GetOutputFolderPath and
 * GetNumParameters rely on CurrentIteration, SampleFilePath and LayerFilePath having been set by
 * Process.
 */
package com.ZalviVik.MonteCarlo;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.FileHandlers.STFileASCII;
import com.ZalviVik.Modeling.STAICC;
import com.ZalviVik.Modeling.STMaxentLambdas;
import com.ZalviVik.Modeling.STROC;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Settings.STTextPaneControl;
import com.ZalviVik.Utility.STBrowserControl;
import com.ZalviVik.Utility.STFileUtil;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;

public class STMonteCarloMaxent extends STMonteCarlo {
    
    /**
     * Bare file name that Process joins onto the temp folder to form SampleFilePath.
     */
    private static String SampleFile = "Samples.csv";
    /**
     * Folder name under the temp folder that holds one .asc grid per covariate and is passed to
     * Maxent as environmentallayers.
     */
    private static String LayersFile = "Layers";
    /**
     * Occurrence layer that GetData splits each iteration; Process and the HTML report read its
     * name, so it must be set before Process runs.
     */
    private STLayerPoint TheOccurrences = null;
    /**
     * Folder expected to hold maxent.jar; RunMaxent throws if the jar is not found there.
     */
    private String MaxentFolder = "E:/ProjectsMaxent/";
    /**
     * Heap size in megabytes for the child JVM, used as "-Xmx" + AmountOfMemory + "m", so 1024
     * becomes -Xmx1024m.
     */
    private int AmountOfMemory = 1024;
    /**
     * When null, every iteration uses Regularization unchanged; when set, each iteration draws its
     * own betamultiplier from InjectNoise(Regularization).
     */
    protected STNoiseInjection RegularizationSensitivityTesting = null;
    
    // Maxent Settings
    private double Regularization = 3;
    private boolean LinearFeatures = true;
    private boolean QuadraticFeatures = true;
    private boolean ProductFeatures = true;
    private boolean ThresholdFeatures = true;
    private boolean HingeFeatures = true;
    private String BiasFilePath = "";
    private boolean DoJackknife = false;
    private boolean RemoveDuplicates = true;
    private boolean MaxentVisible = false;
    /**
     * One flag per input slot index, read as LayersAreCategorical[i] for i up to GetNumInputs();
     * null means no layer is toggled to categorical.
     */
    private boolean[] LayersAreCategorical = null;
    
    /**
     * Shared by GetOutputFolderPath and GetNumParameters, so both resolve to the Output_<n> folder
     * of the iteration Process is currently running.
     */
    private int CurrentIteration = 0;
    /**
     * Set at the start of Process; SaveSamples writes here and RunMaxent passes it as samplesfile.
     */
    private String SampleFilePath;
    private String LayerFilePath;
    
    /**
     * Settings tab that copies the Maxent fields into controls and back; SetSettingsToUI must run
     * before GetSettingsFromUI, because the control fields start as null.
     */
    private class MaxentSettingsPanel extends STProcessPanel {

        private STBrowseControl MaxentFolderControl = null;
        private STTextFieldControl AmountOfMemoryControl = null;
        private STTextFieldControl RegularizationControl = null;
        private STBrowseControl BiasFilePathControl = null;
        private STCheckBoxControl DoJackknifeControl = null;
        private STCheckBoxControl LinearFeaturesControl = null;
        private STCheckBoxControl QuadraticFeaturesControl = null;
        private STCheckBoxControl ProductFeaturesControl = null;
        private STCheckBoxControl ThresholdFeaturesControl = null;
        private STCheckBoxControl HingeFeaturesControl = null;
        private STCheckBoxControl RemoveDuplicatesControl = null;
        private STCheckBoxControl MaxentVisibleControl = null;
        
        @Override
        public void SetSettingsToUI() throws Exception {
            // Browse control is switched to folder mode because the setting names a folder, not
            // the jar itself.
            MaxentFolderControl = AddBrowseControl("Maxent Folder:", MaxentFolder, STIO.MODE.LOAD);
            MaxentFolderControl.SetContainsFolderPath(true);
            AmountOfMemoryControl = AddTextFieldControl("Amount of Memory for Maxent:", AmountOfMemory);
            RegularizationControl = AddTextFieldControl("Regularization: ", Regularization);
            DoJackknifeControl = AddCheckBoxControl("Do Jackknife", DoJackknife);
            RemoveDuplicatesControl = AddCheckBoxControl("Remove Duplicates", RemoveDuplicates);
            MaxentVisibleControl = AddCheckBoxControl("Maxent Visible", MaxentVisible);
            AddTextPaneControl(STTextPaneControl.STYLE.SECTION_HEADING, "Features to Use:");
            LinearFeaturesControl = AddCheckBoxControl("Linear Features", LinearFeatures);
            QuadraticFeaturesControl = AddCheckBoxControl("Quadratic Features", QuadraticFeatures);
            ProductFeaturesControl = AddCheckBoxControl("Product Features", ProductFeatures);
            ThresholdFeaturesControl = AddCheckBoxControl("Threshold Features", ThresholdFeatures);
            HingeFeaturesControl = AddCheckBoxControl("Hinge Features", HingeFeatures);
            BiasFilePathControl = AddBrowseControl("Bias File", BiasFilePath, STIO.MODE.LOAD);
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception {
            // Writes each control straight back into the outer class fields, so the next Process
            // run uses the edited values.
            MaxentFolder = MaxentFolderControl.GetText();
            AmountOfMemory = AmountOfMemoryControl.GetInt();
            Regularization = RegularizationControl.GetDouble();
            LinearFeatures = LinearFeaturesControl.GetSelected();
            QuadraticFeatures = QuadraticFeaturesControl.GetSelected();
            ProductFeatures = ProductFeaturesControl.GetSelected();
            ThresholdFeatures = ThresholdFeaturesControl.GetSelected();
            HingeFeatures = HingeFeaturesControl.GetSelected();
            BiasFilePath = BiasFilePathControl.GetText();
            DoJackknife = DoJackknifeControl.GetSelected();
            RemoveDuplicates = RemoveDuplicatesControl.GetSelected();
            MaxentVisible = MaxentVisibleControl.GetSelected();
        }
        
    }

    /**
     * Only sets the display name; occurrences, inputs and settings are supplied later through
     * setters, the dialog or the base class.
     */
    public STMonteCarloMaxent() throws Exception {
        SetName("Maxent");
    }
    
    public void SetOccurrences(STLayerPoint NewOccurrences) {
        TheOccurrences = NewOccurrences;
    }
    
    public boolean[] GetLayersAreCategorical() {
        return(LayersAreCategorical);
    }

    public void SetLayersAreCategorical(boolean[] New) {
        LayersAreCategorical = New;
    }

    public final STNoiseInjection GetRegularizationSensitivityTesting() {
        return(RegularizationSensitivityTesting);
    }

    public final void SetRegularizationSensitivityTesting(STNoiseInjection New) {
        RegularizationSensitivityTesting = New;
    }
    
    public double GetRegularization() {
        return(Regularization);
    }

    public void SetRegularization(double New) {
        Regularization = New;
    }
    
    @Override
    public STBase.PHASE GetPhase() { return(STBase.PHASE.BETA); }
    
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        // Builds five tabs in order; only the Maxent tab is defined in this class, the rest come
        // from the Monte Carlo base package.
        TheDialog.AddTabPanel("Overall", new STMonteCarloPanel(), false);
        TheDialog.AddTabPanel("Occurrence Noise Injection", new STOccurrenceNoiseInjectionSettingsPanel(), false);
        // The covariate noise panel is wrapped in a scroll pane with a permanent vertical bar, so
        // a long list of per-covariate rows can be scrolled.
        JScrollPane ThePanel = new JScrollPane();
        ThePanel.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        STCovariateNoiseSettingsPanel StdDevPanel = new STCovariateNoiseSettingsPanel();
        ThePanel.setViewportView(StdDevPanel);
        TheDialog.AddTabPanel("Covariate Noise Injection", ThePanel, false);
        TheDialog.AddTabPanel("Validation", new STMonteCarloValidationSettingsPanel(), false);
        TheDialog.AddTabPanel("Maxent", new MaxentSettingsPanel(), false);
        TheDialog.setTitle("Monte Carlo Maxent Settings");
    }
    
    @Override
    public String GetMenuItemText() {
        return("Monte Carlo Maxent...");
    }
    
    @Override
    public int GetNumInputs() {
        // Fixed count of input slots offered for raster predictors; Process and RunMaxent loop
        // over this count.
        return(30);
    }
    
    @Override
    public Class[ ] GetInputClasses(int Index) throws Exception {
        Class[ ] Result = null;
        
        // Every slot, whatever Index is, accepts only STLayerRaster.
        Result = new Class[ ]{ STLayerRaster.class };
        return(Result);
    }
    
    @Override
    public int GetNumOutputs() {
        // Produces no scene outputs; results go to files in the temp folder and to the base class
        // statistics.
        return(0);
    }
    
    private String GetOutputFolderPath() {
        // Folder name depends only on CurrentIteration, so iteration 2 always maps to
        // <temp>/Output_2, and repeated calls in one iteration return the same path.
        String FileName = "Output_" + CurrentIteration;
        String OutputFilePath = STFileUtil.AppendPaths(GetTempFolder(), FileName);
        File dir = new File(OutputFilePath);
        // mkdir creates only the last folder, so this relies on Process having already created the
        // temp folder.
        if (!dir.exists()) {
            dir.mkdir();
        }        
        return(OutputFilePath);
    }
    
    /**
     * Writes the training points that have a finite first-band value in each of the first
     * NumRasters rasters to SampleFilePath as a Maxent samples CSV.
     */
    private void SaveSamples(double[ ] XArray, double[ ] YArray, STLayerRaster[ ] TheRasters, int NumRasters) throws Exception {
        boolean HaveAllPixels;
        
        // Empty or null coordinate arrays are rejected before any file is written.
        if ((XArray == null) ||
            (YArray == null) ||
            (XArray.length <= 0) ||
            (YArray.length <= 0))
            throw new Exception("Sorry, it appears that the point spatial data is missing");
        
        String[ ]Lines = new String[XArray.length];
        int NumLines = 0;
        
        for(int i = 0;i < XArray.length;i ++) {
            int Index = i;
            double X = XArray[Index];
            double Y = YArray[Index];
            
            HaveAllPixels = true;
            // Loop stops at the first raster that rejects the point; a null pixel (outside the
            // raster), an infinite value or a NaN in band 0 each drop the point.
            for(int j = 0;(j < NumRasters) && HaveAllPixels;j ++) {
                double[ ] ThePixel = TheRasters[j].GetPixelByRef(X, Y);
                if (ThePixel == null)
                    HaveAllPixels = false;
                else if (Double.isInfinite(ThePixel[0]))
                    HaveAllPixels = false;
                else if (Double.isNaN(ThePixel[0]))
                    HaveAllPixels = false;
            }
            
            // Every kept row uses the species name Test, which is why Maxent's outputs are read
            // back as Test.asc and Test.lambdas.
            if (HaveAllPixels)
                Lines[NumLines ++] = "Test," + X + "," + Y;
        }
      
        // Example: 8 training points with 4 falling outside one covariate leaves 4 lines, so this
        // throws and the run stops before Maxent starts.
        if (NumLines < 5) {
            throw new Exception("Sorry, you have less than 5 samples left.  This will be hard for Maxent to fit a model to.  Did you set the noise range too high?  This will make the occurrences appear outside your envrionmental layers.");
        }
        
        // Header row is added at index 0, so the file holds NumLines + 1 lines.
        String[ ] FinalLines = new String[NumLines + 1];
        FinalLines[0] = "Species,X,Y";
        for(int i = 0;i < NumLines;i ++) {
            FinalLines[i + 1] = Lines[i];
        }
        STFileText FileHandler = new STFileText();
        FileHandler.SetProgressDialog(GetProgressDialog());
        FileHandler.SetProgressDialogEnabled(GetProgressDialogEnabled());
        // The file is written as ASCII and replaces any samples file from the previous iteration.
        FileHandler.Private_SaveLines(SampleFilePath, FinalLines, STFileText.CHARSET.ASCII);
    }
    
    /**
     * Takes the regularization as a parameter instead of reading the field, so Process can pass
     * the noise-injected value for this iteration.
     */
    private void RunMaxent(double Regularization, String OutputFilePath) throws Exception {
        String MaxentPath = STFileUtil.AppendPaths(MaxentFolder, "maxent.jar");
        File MaxentFile = new File(MaxentPath);
        
        if (!MaxentFile.exists())
            throw new Exception("Sorry, Maxent could not be found in " + MaxentFolder + ".  Please set the 'Maxent Folder' setting in the 'Setup' tab to point to the folder with 'maxent.jar' in it.");
        
        // Builds the arguments for an external JVM that runs maxent.jar, one list entry each, so a
        // jar, layer, sample or output path that contains spaces stays one argument.
        // maximumbackground is fixed at 10000 no matter what is in the settings.
        List<String> Command = new ArrayList<>(List.of("java", "-Xmx" + AmountOfMemory + "m", "-jar", MaxentPath, "environmentallayers=" + LayerFilePath, "samplesfile=" + SampleFilePath, "outputdirectory=" + OutputFilePath, "responsecurves=true", "redoifexists", "betamultiplier=" + Regularization, "removeduplicates=" + RemoveDuplicates, "maximumbackground=" + 10000));

        // Categorical toggles are built from the input slots, not from the covariate layers
        // Process writes.
        if (LayersAreCategorical != null) {
            // Add a togglelayertype command for each categorical layer.  The layer name is in the form <name>_<index> where <name> is the name of the raster and <index> is the index in the array of input rasters.
            int NumInputs = GetNumInputs();
            for(int i = 0;i < NumInputs;i ++) {
                STLayerRaster TheRasterLayer = (STLayerRaster)GetInput(i);
                if (TheRasterLayer != null) {
                    String Name = STFileUtil.GetFileNameFromPath(TheRasterLayer.GetName(), false).replace(" ", "_");
                    // Names must match the files Process writes, which are "<sanitized
                    // name>_<i>.asc", so the layer name gets the same path stripping and space
                    // replacement here.
                    String LayerName = Name + "_" + i;
                    if (LayersAreCategorical[i])
                        Command.add("togglelayertype=" + LayerName);
               }
            }
        }
        
        if (DoJackknife)
            Command.add("jackknife=true");
        if (!LinearFeatures)
            Command.add("linear=false");
        if (!QuadraticFeatures)
            Command.add("quadratic=false");
        if (!ProductFeatures)
            Command.add("product=false");
        if (!ThresholdFeatures)
            Command.add("threshold=false");
        if (!HingeFeatures)
            Command.add("hinge=false");
        if (!BiasFilePath.equals(""))
            Command.add("biasfile=" + BiasFilePath);
        if (!MaxentVisible)
            Command.add("visible=false");
        else
            Command.add("visible=true");
        Command.add("autorun");

        Runtime TheRunTime = Runtime.getRuntime();
        // Command array is passed straight to exec without a shell, so each list entry arrives at
        // the child JVM as exactly one argument.
        Process TheProcess = TheRunTime.exec(Command.toArray(new String[0]));
        
        String CommandPath = STFileUtil.AppendPaths(GetTempFolder(), "Command.bat");
        // Writes the command, its arguments joined by spaces, to Command.bat in the temp folder so
        // a run can be repeated by hand. The process has already been started by this point.
        STFileText.SaveString(CommandPath, String.join(" ", Command));

        // Blocks until Maxent exits. The process's stdout and stderr are read and dropped, so heavy
        // output cannot fill the pipe buffers and stall both processes. The exit code is ignored,
        // and a failed run surfaces only when Test.asc or Test.lambdas is missing.
        new Thread(() -> { try { TheProcess.getErrorStream().transferTo(OutputStream.nullOutputStream()); } catch (Exception e) { } }).start();
        TheProcess.getInputStream().transferTo(OutputStream.nullOutputStream());
        TheProcess.waitFor();
        // Runs after Maxent has exited, between iterations that each load a full habitat raster.
        System.gc();
    }
    
    @Override
    public void Process() throws Exception {
        // Progress is opened here and closed in the finally block, so it is ended even when an
        // iteration throws.
        StartProgress("Running Maxent", "");
        try {
            int NumInputs = GetNumInputs();
            int NumCovariates = GetNumCovariates();
            // Initialize is sized by the covariate count from the base class, before any
            // per-iteration result is stored.
            Initialize(NumCovariates);
            
            // Set up file paths
            String TempFolder = GetTempFolder();
            SampleFilePath = STFileUtil.AppendPaths(TempFolder, SampleFile);
            LayerFilePath = STFileUtil.AppendPaths(TempFolder, LayersFile);
            // Clears the previous run's samples, layer grids and Output_<n> folders, then
            // recreates the temp and Layers folders so later writes and mkdir calls find them.
            STFileUtil.DeleteFile(SampleFilePath);
            STFileUtil.DeleteAllContents(LayerFilePath);
            STFileUtil.DeleteAllContents(TempFolder);
            STFileUtil.MakeSureFilePathExists(TempFolder);
            STFileUtil.MakeSureFilePathExists(LayerFilePath + "/");
            
            if (NumInputs <= 0) throw new Exception("Sorry, you'll need to add at least one raster predictor variable");
            int NumRuns = GetNumIterations();
            
            CurrentIteration = 0;
            // One Maxent model per iteration; CurrentIteration advances only at the end of the
            // body, so everything inside sees the same iteration number.
            while(CurrentIteration < NumRuns) {
                UpdateProgress("Running model " + (CurrentIteration + 1) + " of " + NumRuns, 0, NumRuns, CurrentIteration);
                
                // Create the covariate layers using the the Noise Coordinate Values
                STLayerRaster[ ] TheCovariateRasterLayers = ComputeCovariateRasterLayers(CurrentIteration);
                
                String[ ] TheRasterNames = new String[NumCovariates];
                
                // Copy the covariates to the raster files
                int NumRasters = 0;
                // The first pass builds file-safe base names. The path and extension are dropped
                // and spaces become underscores, the form that togglelayertype names them in.
                // NumRasters always ends up equal to NumCovariates.
                for(int i = 0;i < NumCovariates;i ++) {
                    // Get a nice name for the raster
                    String RasterName = TheCovariateRasterLayers[i].GetName();
                    RasterName = STFileUtil.GetFileNameFromPath(RasterName, false);
                    RasterName = RasterName.replace(" ", "_");
                    TheRasterNames[NumRasters] = RasterName;
                    
                    NumRasters ++;
                }
                // A covariate whose raster is null gets no .asc file, while the others keep their
                // original index i in the file name.
                for(int i = 0;i < NumCovariates;i ++) {
                    // Save the noisy raster
                    STRaster TheRaster = TheCovariateRasterLayers[i].GetRaster();
                    if (TheRaster != null) {
                        String Name = TheRasterNames[i];
                        // Example: a covariate named "Mean Temp" at index 3 becomes
                        // Layers/Mean_Temp_3.asc, matching the layer name RunMaxent builds for
                        // togglelayertype.
                        String RasterFilePath = LayerFilePath + "/" + Name + "_" + i + ".asc";
                        STFileASCII TheFile = new STFileASCII();
                        TheFile.SetPath(RasterFilePath);
                        TheFile.SaveToFile(TheRaster);
                    }
                }
            
                // Save the occurrence samples to a CSV file
                double[ ][ ][ ] TheData = GetData(GetPercentTraining(), TheOccurrences, CurrentIteration);
                double[ ] TrainingXs = TheData[0][0];
                double[ ] TrainingYs = TheData[0][1];
                double[ ] TestXs = TheData[1][0];
                double[ ] TestYs = TheData[1][1];
                
                // Only training points go to Maxent; test points are held back for scoring.
                SaveSamples(TrainingXs, TrainingYs, TheCovariateRasterLayers, NumRasters);
                
                // Execute Maxent
                String OutputFilePath = GetOutputFolderPath();
                
                // Optionally inject noise into the regularization to test the sensitivity of the results to it
                double NewRegularization = Regularization;
                // Noise is drawn from the base Regularization each time, not from the previous
                // iteration's value, so draws do not accumulate.
                if (RegularizationSensitivityTesting != null)
                    NewRegularization = RegularizationSensitivityTesting.InjectNoise(Regularization);
                
                RunMaxent(NewRegularization, OutputFilePath);
            
                // Import the result
                STRaster TheHabitatMap = new STRaster();
                // Fixed file name follows from the Test species label in SaveSamples; if Maxent
                // failed to write it, the load fails here.
                STFileManager.LoadFromFile(OutputFilePath + "/Test.asc", TheHabitatMap);
                SaveHabitatMapForThisIeration(TheHabitatMap, CurrentIteration);
                
                // Compute statistics on the result
                if (TestXs == null) {
                    TestXs = TrainingXs;
                    TestYs = TrainingYs;
                }
                // Must run before CurrentIteration advances, because GetNumParameters reads
                // Test.lambdas from this iteration's output folder.
                int NumParameters = GetNumParameters();
                STAICC TheAIC = new STAICC();
                TheAIC.SetNumParameters(NumParameters);
                TheAIC.AICC(TestXs, TestYs, TheHabitatMap);
            
                STROC TheROC = new STROC();
                TheROC.Find(TestXs, TestYs, TheHabitatMap);
                
                // Set the results output
                UpdateResults(CurrentIteration, TheROC, TheAIC);                
               
                CurrentIteration ++;
            }

            // Combines the per-iteration habitat maps saved above into final rasters through the
            // base class.
            ComputeFinalRasters(TheOccurrences);
            
            if (GetOutputHTML()) {
                // Save the result to an html file
                OutputFinalResults();
                
                String TheHTML = "<!DOCTYPE html>\n<html>\n<head>\n<title>Monte Carlo Model Run with Maxent</title>\n</head>\n<body>\n<h1>Monte Carlo Model Run with Maxent</h1>\n";
                TheHTML += GetHTMLDate();

                TheHTML +=  "<h2>Settings</h2>\n";
                String FitModelString = "Yes";
                if (!GetFitModel()) FitModelString = "No";
                TheHTML +=  "<table width=\"100%\" border=\"2\" cellspacing=\"0\" cellpadding=\"4\">\n" + 
                            "<tr><td>Number of Iterations:</td><td>" + GetNumIterations() + "</td></tr>\n" + 
                            "<tr><td>Percent Training:</td><td>" + GetPercentTraining() + "</td></tr>\n" + 
                            "<tr><td>Percent Test:</td><td>" + (100 - GetPercentTraining()) + "</td></tr>\n" + 
                            "<tr><td>Fit Model on Each Iteration:</td><td>" + FitModelString + "</td></tr>\n" + 
                            "<tr><td>Regularization:</td><td>" + Regularization + "</td></tr>\n" + 
                            "<tr><td>Selected Features:</td><td>";
                if (LinearFeatures)
                    TheHTML += "Linear, ";
                if (QuadraticFeatures)
                    TheHTML += "Quadratic, ";
                if (ProductFeatures)
                    TheHTML += "Product, ";
                if (ThresholdFeatures)
                    TheHTML += "Threshold, ";
                if (HingeFeatures)
                    TheHTML += "Hinge ";
                TheHTML += "</td></tr>\n";
                String Temp = "None";
                // An empty or null bias path is reported as None, matching RunMaxent, which adds
                // biasfile only when the path is not empty.
                if ((BiasFilePath != null) && !BiasFilePath.equals(""))
                    Temp = BiasFilePath;
                TheHTML += "<tr><td>Bias File:</td><td>" + Temp + "</td></tr>\n";
                Temp = "No";
                if (DoJackknife)
                    Temp = "Yes";
                TheHTML += "<tr><td>Jackknife:</td><td>" + Temp + "</td></tr>\n";
                Temp = "No";
                if (RemoveDuplicates)
                    Temp = "Yes";
                TheHTML += "<tr><td>Remove Duplicates:</td><td>" + Temp + "</td></tr>\n";
                Temp = "No";
                if (MaxentVisible)
                    Temp = "Yes";
                TheHTML += "<tr><td>Maxent Visible:</td><td>" + Temp + "</td></tr>\n";
                TheHTML += "</table>\n";


                TheHTML += "<h2>Input Data</h2>\n";
                TheHTML += "<table width=\"100%\" border=\"2\" cellspacing=\"0\" cellpadding=\"4\">\n" +
                           "<tr><th>Name</th><th>Source</th><th>Injected Noise</th></tr>\n";
                
                // Output the occurrences and the covariates
                String OccurrencesName = STFileUtil.GetFileNameFromPath(TheOccurrences.GetName(), false);
                String TheOccurrenceNoiseInjection = OccurrenceCoordinateNoiseInjection.GetNoiseInjectionString();
                TheHTML += "<tr><td>Occurrences</td><td>" + OccurrencesName + "</td><td>" + TheOccurrenceNoiseInjection + "</td></tr>\n";

                for(int i = 0;i < GetNumCovariates();i ++) {
                    STLayerRaster TheCovariate = (STLayerRaster)GetCovariateLayer(i);
                    if (TheCovariate != null) {
                        String CovariateName = STFileUtil.GetFileNameFromPath(TheCovariate.GetName(), true);
                        // Coordinate noise and raster-value noise are merged. If only one of them
                        // is not None, that one is shown. If both are set, the text is "A, B". If
                        // both are None, it stays None.
                        String Noise = CovariateNoiseInjections[i].GetNoiseInjectionString();
                        String RasterNoise = CovariateRasterNoiseInjections[i].GetNoiseInjectionString();
                        if (Noise.equals("None")) {
                            if (!RasterNoise.equals("None"))
                                Noise = RasterNoise;
                        } else{
                            if (!RasterNoise.equals("None"))
                                Noise = Noise + ", " + RasterNoise;
                        }
                        TheHTML += "<tr><td>Covariate " + i + "</td><td>" + CovariateName + "</td><td>" + Noise + "</td></tr>";
                    }
                }

                TheHTML +=  "</table>";

                // Output the overall results
                
                TheHTML = OutputOverallResultsToHTML(TheHTML);
                
                // The pattern mirrors the Output_<n> folders from GetOutputFolderPath, which is
                // where Maxent wrote each iteration's Test.html.
                TheHTML = AddStatsForEachIterationToHTML(TheHTML, "Output_%/Test.html");
                TheHTML += "</body>\n</html>\n";
                // Report is written next to the Output_<n> folders in the temp folder.
                STFileText.SaveString(TempFolder + "/Results.html", TheHTML);
                
           }    
            
            if (GetOpenBrowserWithResults())
                STBrowserControl.displayURL(TempFolder + "/Results.html");
            
        } finally {
            // finally runs on success and on any exception from an iteration, so progress always
            // ends.
            System.gc();
            EndProgress();
        }
    }
    
    @Override
    public STTransform.TYPE GetTransformType() { return(STTransform.TYPE.STATISTICS); }
    
    /**
     * This returns the number of parameters in a Maxent model, read from the model's .lambdas file for the current iteration.
     * @return The number of parameters for an AICC test
     * @throws Exception if the lambdas file cannot be found
     */
    @Override
    public int GetNumParameters() throws Exception {
        // Resolves through GetOutputFolderPath, so the result refers to whichever iteration
        // CurrentIteration names at the time of the call; the call also creates that folder if it
        // is missing.
        String LambasFilePath = STFileUtil.AppendPaths(GetOutputFolderPath(), "Test.lambdas");
        File LambdasFile = new File(LambasFilePath);
        if (!LambdasFile.exists())
            throw new Exception("Sorry, there was a problem accessing the lambdas file.");
        
        // The count read from the lambdas file feeds STAICC as the model's parameter count k.
        int NumParameters = STMaxentLambdas.FindNumParameters(LambasFilePath);
        return(NumParameters);        
    }

    @Override
    public boolean SupportsJackknife() { return(false); }

}
