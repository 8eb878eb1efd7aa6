package com.ZalviVik.PointTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STBoundsControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

//An STTransformation that is used to add random points to a point layer
//and that takes a raster as input and creates random points biased by raster values 
//(i.e. areas of high raster values should be more likely to get points)
@STScriptingClass
public class STCreateRandomBiasedPoints extends STTransformPoint {
    //The settings panel for this tool
    private class MySettingsPanel extends STControlPanel {

        private STInputControl TheInputBox = null;
        private STInputControl RasterInputControl = null;
        private STTextFieldControl NumFeaturesTextField = null;
        private STBoundsControl TheBoundsControl = null;
                
        @Override
        public void SetSettingsToUI() throws Exception {
            //Set up and layout the settings dialog
            TheInputBox = AddInputControl("Point Layer:",0);
            RasterInputControl = AddInputControl("Bias Raster Layer:",1);
            NumFeaturesTextField = AddTextFieldControl("Number of Features:",NumFeatures);
            // The bounds are handed to the control and read back as a reference in
            // GetSettingsFromUI.
            TheBoundsControl = AddBoundsControl("Bounds", TheBounds, true,true,true);
            UpdateBounds();
        }
        
        @Override
        public void GetSettingsFromUI() throws Exception {
            //Set the model variables from the user interface
            SetInput(0, TheInputBox);
            SetInput(1, RasterInputControl);
            NumFeatures = NumFeaturesTextField.GetInt();
            TheBounds = TheBoundsControl.GetRefBounds();            
        }        
    }        
    
    //Control variables
    private int NumFeatures = 1;        //The number of features that will be added each time the Process method is called
    private STBounds TheBounds = new STBounds(0, 0, 90, -90);       //The bounds in which the random points will be created
    
    @Override
    public STBase.PHASE GetPhase() {
        return STBase.PHASE.BETA;
    }        
    
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter); 
        TheWriter.OpenObject("STCreateRandomBiasedPoints");
        TheWriter.Write("NumFeatures",NumFeatures);
        TheWriter.CloseObject();
    }
    
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        // If the child node is absent, the current NumFeatures is kept.
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STCreateRandomBiasedPoints");
        if (MyNode != null) {
            NumFeatures = MyNode.Get("NumFeatures", NumFeatures);        
        }
    }
    
    //The definitions of STCreateRandomBiasedPoints as a Tool. The Tool needs to provide and
    //read from a "properties" object that is a flat set of key-value-pairs
    @Override
    public void GetProperties(STProperties TheSettings) throws Exception {
        super.GetProperties(TheSettings);
        // A value of 1 equals the field default, so it is not written.
        if (NumFeatures != 1)
            TheSettings.Add(STCreateUniformRandomPoints.class, "NumFeatures", NumFeatures);
    }
    
    @Override
    public void SetProperties(STProperties TheSettings) throws Exception {
        super.SetProperties(TheSettings);
        NumFeatures = TheSettings.Get(STCreateUniformRandomPoints.class, "NumFeatures", NumFeatures);        
    }                      
    
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);	//Add any default settings panels for this class		
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);		//Add our settings panel and set it to be active
    }
    
    /**
     * Input 0 is the point layer that gets the new points and input 1 is the bias raster, matching
     * GetInputClasses.
     */
    @Override
    public int GetNumInputs() {
        return 2;
    }
    
    @Override
    public int GetNumOutputs() {
        return 0;
    }       
    
    /**
     * No output layers are produced. The new points are written into input 0.
     */
    @Override
    public boolean GetInPlace() {
        return true;    //The tool modifies its point layer input in place
    }        
    
    @Override
    public Class[] GetInputClasses(int Index) throws Exception {
        Class[] Result = null;
        
        // Any index other than 0 or 1 returns null.
        switch (Index) {
            case 0: {
                Result = new Class[] {STLayerPoint.class};
                break;
            }
            case 1: {
                Result = new Class[] {STLayerRaster.class};
                break;
            }
        }

        return Result;
    }
    
    @Override
    public void Process(STContent[] Inputs, STContent[] Outputs) throws Exception {
        STLayerPoint PointLayer = (STLayerPoint)Inputs[0];        
        STLayerRaster RasterLayer = (STLayerRaster)Inputs[1];
        
	try {
            StartProgress("Adding random points","");       //Pass a message to the progress bar functions to allow progress indication        
                        
            // Index of the first new feature. New points go into slots StartNewFeatures ..
            // StartNewFeatures+NumFeatures-1.
            int StartNewFeatures = PointLayer.GetNumFeatures();                                 
            
            //Set the maximum and minimum values to be used for linear scaling of raster values to probabilites of adding points
            STRaster TheRaster = RasterLayer.GetRaster();
            // Only band 0 is used. Its min and max set the linear scale that maps pixel values to
            // acceptance probabilities.
            double[][] MinMaxes = STRasterHistogram.GetBandMinMaxes(TheRaster, null);            
            double Min = MinMaxes[0][0];
            double Max = MinMaxes[0][1];
            double Range = Max - Min;
            
            // Bounds that miss the raster give no draw a pixel, so none could ever be kept
            if (!TheRaster.GetBounds().Overlaps(TheBounds)) throw new Exception("Sorry, the bounds do not overlap the bias raster");
            
            // The layer is grown once, before the loop, so SetPoint can fill the new slots by
            // index instead of appending.
            PointLayer.SetNumFeatures(StartNewFeatures + NumFeatures);
            
            int NumFeaturesAdded = 0;
            // This is rejection sampling. Candidates are drawn until NumFeatures of them are
            // accepted, so the number of tries has no fixed limit and depends on how much of the
            // bounds holds high raster values.
            while (NumFeaturesAdded < NumFeatures) {
                // The counter only moves when a point is accepted, so rejected tries that land on
                // a multiple of 1000 repeat the same progress update.
                if (NumFeaturesAdded % 1000 == 0)       //If we have done 1000 features, update the progress bar
                    UpdateProgress("Adding random points",0,NumFeatures,NumFeaturesAdded);
                
                //Get the random point 
                double RefX = (Math.random() * TheBounds.GetWidth()) + TheBounds.GetXMin();
                double RefY = (Math.random() * TheBounds.GetHeight()) + TheBounds.GetYMax();
                                
                //Get the pixel value at the random point and determine the scaled probability value from that
                double[] PixelValue = TheRaster.GetPixelByRef(RefX, RefY);
                // A null pixel means the candidate is skipped and not counted, and the loop draws
                // again.
                if (PixelValue != null) {
                    double Value = PixelValue[0];
                    // Maps the value onto 0..1 against the band range. With Min 10 and Max 50, a
                    // value of 30 gives 0.5, a value of 10 gives 0, and a value of 50 gives 1.
                    double ScaledValue = (Range == 0) ? 1 : (Value - Min) / Range;
                                        
                    //Get another random value and determine if it is less than the scaled pixel probabity value
                    //If so, add a point                                     
                    double RandomValue = Math.random();
                    // A point is accepted with probability equal to ScaledValue. Pixels at Min are
                    // never accepted and pixels at Max always are.
                    if (RandomValue < ScaledValue) {
                        if (Value == 0) { int i = 12; }
                        // The slot index comes from the accepted count, so the filled slots stay
                        // contiguous after StartNewFeatures.
                        PointLayer.SetPoint(StartNewFeatures + NumFeaturesAdded,RefX,RefY);
                        NumFeaturesAdded++; //This will stop the while loop when NumFeatures points have been added
                    }
                }
            }
        }
	finally {
                EndProgress();  //End the progress dialog to make sure that the progress bar goes away
        }
    }
    
    //Returns the text to be shown on the menu item to be selected to run this transformation
    @Override
    public String GetMenuItemText() {
        return "Add random points biased with a raster...";
    }
    
    public void SetNumFeatures(int New) {
        NumFeatures = New;
    }
    
    public int GetNumFeatures() {
        return NumFeatures;
    }
    
    public void SetBounds(STBounds NewBounds) { TheBounds = NewBounds; }
    
    /**
     * Convenience entry point. It builds a throwaway instance, wires both inputs, and runs Process
     * on them.
     */
    public static void AddRandomPoints(STLayerPoint TheLayer, STLayerRaster RasterLayer, int NumPoints, STBounds NewBounds) throws Exception {
        STCreateRandomBiasedPoints TheRandomizer = new STCreateRandomBiasedPoints();
        TheRandomizer.NumFeatures = NumPoints;
        TheRandomizer.TheBounds = NewBounds;
        TheRandomizer.SetInput(0, TheLayer);
        TheRandomizer.SetInput(1, RasterLayer);
        TheRandomizer.Process();
    }    
}
