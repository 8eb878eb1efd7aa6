package com.ZalviVik.PointTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Settings.STBoundsControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

//An STTransformation that is used to add random points to a point layer
@STScriptingClass
public class STCreateUniformRandomPoints extends STTransformPoint {
	private class MySettingsPanel extends STControlPanel {
		
		private STInputControl TheInputBox = null;
		private STTextFieldControl NumFeaturesTextField = null;
		private STBoundsControl TheBoundsControl = null;
		
		
		@Override
		public void SetSettingsToUI() throws Exception {
                            //Set up and layout the settings dialog
                            TheInputBox = AddInputControl("Input:",0);
                            NumFeaturesTextField = AddTextFieldControl("Number of Features:",NumFeatures);
                            TheBoundsControl = AddBoundsControl("Bounds", TheBounds, true,true,true);
                            UpdateBounds();
		}
		
		@Override
		public void GetSettingsFromUI() throws Exception {
                            //Set the model variables from the user interface
                            SetInput(0, TheInputBox);
                            NumFeatures = NumFeaturesTextField.GetInt();
                            TheBounds = TheBoundsControl.GetRefBounds();
		}        
	}        
	
	/**
	 * Each call to Process adds this many points after the existing features.
	 */
	private int NumFeatures = 1;        //The number of features that will be added each time the Process method is called
	private STBounds TheBounds = new STBounds(0, 0, 90, -90);       //The bounds in which the random points will be created
	
	@Override
	public STBase.PHASE GetPhase() {
		return STBase.PHASE.BETA;
	}
	
	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception {
		super.WriteProperties(TheWriter); 
		TheWriter.OpenObject("STCreateUniformRandomPoints");
		TheWriter.Write("NumFeatures",NumFeatures);
		TheWriter.CloseObject();
	}
	
	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STCreateUniformRandomPoints");
		// If the child node is absent, the current NumFeatures is kept.
		if (MyNode != null) {
			NumFeatures = MyNode.Get("NumFeatures", NumFeatures);        
		}
	}
	
	//The definitions of STCreateUniformRandomPoints as a Tool. The Tool needs to provide and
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
	
	@Override
	public int GetNumInputs() {
		return 1;
	}
	
	@Override
	public int GetNumOutputs() {
		return 0;
	}       
	
	@Override
	public boolean GetInPlace() {
		// No output layers are produced. The input layer itself is extended.
		return true;    //The tool modifies its point layer input in place
	}        
	
	@Override
	public Class[] GetInputClasses(int Index) throws Exception {
		// The same class is accepted for every index, since this tool has one input.
		return new Class[] {STLayerPoint.class};
	}
	
	//Main Processing Function
	@Override
	public void Process(STContent[] Inputs, STContent[] Outputs) throws Exception {
		STLayerPoint TheLayer = (STLayerPoint)Inputs[0];        
		
		try {
			StartProgress("Adding random points","");       //Pass a message to the progress bar functions to allow progress indication        
			
			// Index of the first new feature. The points added by this call occupy the slots from
			// here on.
			int StartNewFeatures = TheLayer.GetNumFeatures();                                 
			
			// The layer is grown once up front so each loop pass can fill its slot directly by
			// index.
			TheLayer.SetNumFeatures(StartNewFeatures + NumFeatures);  
			//Set up the loop for making the additional features
			for (int i=0; i<NumFeatures; i++) {
				// Progress updates happen at i = 0, 1000, 2000 and so on, to keep UI calls rare
				// for large counts.
				if (i % 1000 == 0)       //If we have done 1000 features, update the progress bar
					UpdateProgress("Adding random points",0,NumFeatures,i);
				
				//Get the random point 
				double X = (Math.random() * TheBounds.GetWidth()) + TheBounds.GetXMin();
				double Y = (Math.random() * TheBounds.GetHeight()) + TheBounds.GetYMax();
				
				//If the bounds has a 3rd dimension also create a random Z value for this new feature
				if (TheBounds.GetNumDimensions() > 2) {
					double Z = (Math.random() * TheBounds.GetDepth()) + TheBounds.GetZMin();
					TheLayer.SetPoint(StartNewFeatures + i,X,Y,Z);
				}
				else
					TheLayer.SetPoint(StartNewFeatures + i,X,Y);
			}
		}
		finally {
			EndProgress();  //End the progress dialog to make sure that the progress bar goes away
		}
	}
	
	//Returns the text to be shown on the menu item to be selected to run this transformation
	@Override
	public String GetMenuItemText() {
		return "Add random points...";
	}
	
	public void SetNumFeatures(int New) {
		NumFeatures = New;
	}
	
	public int GetNumFeatures() {
		return NumFeatures;
	}
	
	public void SetBounds(STBounds NewBounds) { TheBounds = NewBounds; }
	
	/**
	 * Convenience entry point. It builds a throwaway instance, sets the count and bounds, and runs
	 * Process on the given layer.
	 */
	public static void AddRandomPoints(STLayerPoint TheLayer, int NumPoints, STBounds NewBounds) throws Exception {
		STCreateUniformRandomPoints TheRandomizer = new STCreateUniformRandomPoints();
		TheRandomizer.NumFeatures = NumPoints;
		TheRandomizer.TheBounds = NewBounds;
		TheRandomizer.SetInput(0, TheLayer);
		TheRandomizer.Process();
	}
}
