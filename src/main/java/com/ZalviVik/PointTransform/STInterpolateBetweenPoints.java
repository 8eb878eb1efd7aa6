package com.ZalviVik.PointTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STFileUtil;

//A tool that takes two point layer inputs and produces one or more output point layers, with the values
//in those layers representing something along the path between the two input point layers
@STScriptingClass
public class STInterpolateBetweenPoints extends STTransformPoint {
    private class MySettingsPanel extends STControlPanel {

        private STInputControl Input1Control = null;
        private STInputControl Input2Control = null;
        private STTextFieldControl NumLevelsControl = null;
        private STOutputControl OutputControl = null;
        
        @Override
        public void SetSettingsToUI() throws Exception {
            //Set up and layout the settings dialog
            Input1Control = AddInputControl("Input 1:",0);
            Input2Control = AddInputControl("Input 2:",1);
            NumLevelsControl = AddTextFieldControl("Number of Levels:", NumLevels);
            OutputControl = AddOutputControl("Output:",0);
            UpdateBounds();
        }
        
        @Override
        public void GetSettingsFromUI() throws Exception {
            //Set the model variables from the user interface
            SetInput(0, Input1Control);
            SetInput(1, Input2Control);
            NumLevels = NumLevelsControl.GetInt();

            //Calculate and set the output file names
            String TheOutputPath = OutputControl.GetText();
            String TheExtention = "";
            // The extension is split off only when the path contains a dot. Otherwise the level
            // suffix is appended to the bare path.
            if (TheOutputPath.contains(".")) {
                TheExtention = STFileUtil.GetFileExtension(TheOutputPath);
                TheOutputPath = STFileUtil.GetFilePathWithoutExtension(TheOutputPath);
            }
            // One output path per level, built from the base path and the level number. "out.shp"
            // with 2 levels gives "out_0.shp" and "out_1.shp", and "out" gives "out_0" and
            // "out_1".
            for (int Level = 0; Level < NumLevels; Level++) {
                String ThePath = TheOutputPath + "_" + Level;
                if (!TheExtention.equals(""))
                    ThePath = ThePath + "." + TheExtention;
                SetOutput(Level, ThePath);
            }
        }        
    }        
    
    private int NumLevels = 1;
    
    @Override
    public STBase.PHASE GetPhase() {
        return STBase.PHASE.DEVELOPMENT;
    }
    
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter); 
        TheWriter.OpenObject("STInterpolateBetweenPoints");
        TheWriter.Write("NumLevels",NumLevels);
        TheWriter.CloseObject();
    }
    
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STInterpolateBetweenPoints");
        if (MyNode != null) {
            // If the child node is absent, the current NumLevels is kept.
            NumLevels = MyNode.Get("NumLevels", NumLevels);        
        }
    }
    
    //The definitions of STInterpolateBetweenPoints as a Tool. The Tool needs to provide and
    //read from a "properties" object that is a flat set of key-value-pairs
    @Override
    public void GetProperties(STProperties TheSettings) throws Exception {
        super.GetProperties(TheSettings);
        if (NumLevels != 0)
            TheSettings.Add(STInterpolateBetweenPoints.class, "NumLevels", NumLevels);
    }
    
    @Override
    public void SetProperties(STProperties TheSettings) throws Exception {
        super.SetProperties(TheSettings);
        NumLevels = TheSettings.Get(STInterpolateBetweenPoints.class, "NumLevels", NumLevels);        
    }                      
    
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);	//Add any default settings panels for this class		
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);		//Add our settings panel and set it to be active
    }
    
    @Override
    public int GetNumInputs() {
        return 2;
    }        
    
    @Override
    public Class[] GetInputClasses(int Index) throws Exception {
        return new Class[] {STLayerPoint.class};
    }
    
    @Override
    public int GetNumOutputs() {
        // Ten output slots are declared. Process fills as many of them as NumLevels.
        return 10;
    }
    
    @Override
    public Class[] GetOutputClasses(int Index) throws Exception {
        return new Class[] {STLayerPoint.class};
    }        

    @Override
    public String GetDefaultOutputName(int Index) throws Exception {
        return "Interpolated" + Index;
    }        
    
    @Override
    public void Process() throws Exception {

            STLayerPoint TheInputLayer1 = (STLayerPoint)GetInput(0);
            STLayerPoint TheInputLayer2 = (STLayerPoint)GetInput(1);
            
            //Make sure the number of features in the two input layers are the same
            if (TheInputLayer1.GetNumFeatures() != TheInputLayer2.GetNumFeatures())
                throw new Exception("Sorry, the input layers must have the same number of features");
            
            //For each output layer, create a set of points that represents the linear mapping between position
            //in the first input layer and position in the second input layer. Output layer i uses the
            //interpolation factor (i+1)/(NumLevels+1), so the first output layer is closest to the first input layer
            for (int i=0; i<NumLevels; i++) {
                //Set the X/Y values arrays as a linear mapping of the input layer #1 values and the input layer #2 values 
                //based on the interpolation level being generated
                double[] Input1_Xs = TheInputLayer1.GetXs();
                double[] Input1_Ys = TheInputLayer1.GetYs();                
                double[] Input2_Xs = TheInputLayer2.GetXs();
                double[] Input2_Ys = TheInputLayer2.GetYs();                
                
                //Get the output layer and give it an X/Y table with as many features as input layer #1
                STLayerPoint TheOutputLayer = (STLayerPoint)GetOutput(i);                
                // A fresh X/Y table is built for each level. It replaces whatever table the output
                // layer held before.
                STTable OutputTable = new STTable();
                OutputTable.InsertColumn(0, STColumn.COLUMN_TYPE.DOUBLE, "X");
                OutputTable.InsertColumn(1, STColumn.COLUMN_TYPE.DOUBLE, "Y");
                TheOutputLayer.SetTable(OutputTable);
                TheOutputLayer.SetXIndex(0);
                TheOutputLayer.SetYIndex(1);
                // The output is sized from input 1. The count check above makes this equal to
                // input 2.
                TheOutputLayer.SetNumFeatures(Input1_Xs.length);
                // The arrays are fetched after SetNumFeatures so they have the new length and are
                // filled in place.
                double[] OutputXs = TheOutputLayer.GetXs();
                double[] OutputYs = TheOutputLayer.GetYs();
                
                //The interpolation factor indicates where the output layer lies between input layer #1 (0.0) and input layer #2 (1.0)
                double Factor = ((double)(i+1))/(NumLevels + 1);
                
                //Calculate the output X/Y values as a function of the input X/Y values and the interpolation factor
                for (int j=0; j<Input1_Xs.length; j++) {
                    // The input X/Y arrays are read again on each level but are only read, never
                    // written.
                    double X1 = Input1_Xs[j];
                    double X2 = Input2_Xs[j];
                    double Y1 = Input1_Ys[j];
                    double Y2 = Input2_Ys[j];
                    // Linear interpolation per coordinate. With X1 = 10, X2 = 20 and Factor 0.25,
                    // the output X is 12.5.
                    double OutputX = X1 + ((X2-X1) * Factor);
                    double OutputY = Y1 + ((Y2-Y1) * Factor);
                    OutputXs[j] = OutputX;
                    OutputYs[j] = OutputY;                    
                }
            }
    }        
    
    @Override
    public String GetMenuItemText() {
        return "Interpolate between points...";
    }
    
    /**
     * Sets the display name that this tool carries once it is constructed.
     */
    public STInterpolateBetweenPoints() throws Exception {
        SetName("Interpolate between points");
    }
}
