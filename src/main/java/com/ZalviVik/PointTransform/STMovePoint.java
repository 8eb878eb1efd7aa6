package com.ZalviVik.PointTransform;

import com.ZalviVik.App.STClassObject;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.BlueSpray.STBlueSprayApp;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;

import java.util.Random;

/**
 * Moves a point randomly within a certain distance 
 */
@STScriptingClass
public class STMovePoint extends STTransformPoint 
{	
	/**
	 * The distancce to move with the random function 
	 */
	private double Distance = 1.0; 
	
	/**
	 * A settings panel for this control 
	 */
	private class MySettingsPanel extends STControlPanel
	{
		//Distance text box 
		private STTextFieldControl DistanceTextField = null;
		//Input control 
		private STInputControl TheInputBox = null;
		/**
		 * Sets the settings to the UI 
		 */
		public void SetSettingsToUI() throws Exception
		{
			// Index 0 is the only input slot, since GetNumInputs returns 1.
			this.TheInputBox = this.AddInputControl("Input:",0);
			this.DistanceTextField = this.AddTextFieldControl("Distance:", STMovePoint.this.Distance); 
			this.UpdateBounds();
		}
		/**
		 * Sets up to load settings from the UI back into the class 
		 */
		public void GetSettingsFromUI() throws Exception 
		{
			this.SetInput(0,this.TheInputBox);
 			// The distance is read back into the outer class so that Process uses it on the next
 			// run.
 			STMovePoint.this.Distance = DistanceTextField.GetDouble();
		}
	}
	
	
	/**
	 * Returns the development phase for this control 
	 */
	public STBase.PHASE GetPhase()
	{
		return STBase.PHASE.INVESTIGATION; 
	}
	/**
	 * Reads the properties from a root object node 
	 */
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception 
	{
		super.ReadProperties(ParentNode);
		// This name must match the object written by WriteProperties. When it is absent, Distance
		// keeps its current value.
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STMovePoint");
		if(MyNode != null)
		{
			this.Distance = MyNode.Get("Distance", this.Distance); 
		}
	}
	
	
	/**
	 * Writes properties for this class to a JSON object
	 */
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		super.WriteProperties(TheWriter);
		// The object name here must match the GetChildNode name in ReadProperties.
		TheWriter.OpenObject("STMovePoint");
		TheWriter.Write("Distance", this.Distance);
		TheWriter.CloseObject();
	}
	
	/**
	 * Gets the properties for this object
	 */
	public void GetProperties(STProperties TheProperties) throws Exception
	{
		super.GetProperties(TheProperties);
		//Only add non-default properties because this can lead to a more
		//flexible settings file.
		if(this.Distance != 1.0)
		{
			// This is only added when Distance differs from its default of 1.0.
			TheProperties.Add(STMovePoint.class, "Distance", this.Distance);
		}
	}
	
	/**
	 * Sets the properties for this class 
	 */
	public void SetProperties(STProperties TheSettings) throws Exception
	{
		super.SetProperties(TheSettings);
		//Use defaults of existing variables if we are unable to find
		//new values 
		this.Distance = TheSettings.Get(STMovePoint.class, "Distance", this.Distance);
	}
	
	/**
	 * Adds the settings panels for this transform to the dialog
	 */
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		// The animation settings are added before the Settings tab.
		this.AddAnimationSettings(TheDialog);
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}
	
	/**
	 * Returns the number of inputs for this class 
	 */
	public int GetNumInputs()
	{
		return 1; 
	}
	
	/**
	 * Returns the number of outputs for this class 
	 */
	public int GetNumOutputs()
	{
		// There are no outputs because the points are moved in the input layer itself, as
		// GetInPlace reports.
		return 0; 
	}
	
	/**
	 * Returns true if inputs are updated in place. 
	 * @return Returns true if this operations updates the input in place
	 */
	public boolean GetInPlace()
	{
		return true; 
	}
	
	/**
	 * Returns an array of objects that represents the classes that 
	 * this input accepts.
	 * @param Index The input index 
	 * @return Returns the allowed classes for this input 
	 */
	public Class[] GetInputClasses(int Index) throws Exception 
	{
		// Process casts Inputs[0] to STLayerPoint.
		return new Class[] { STLayerPoint.class };
	}
	
	/**
	 * Processes the layout object for this class 
	 * @param Inputs The input objects
	 * @param Outputs The output objects 
	 */
	public void Process(STContent[] Inputs,STContent[] Outputs) throws Exception 
	{
		//Get the input layer
		STLayerPoint TheLayer = (STLayerPoint) Inputs[0];
		//Get the layer's table
		STTable TheTable = TheLayer.GetTable();
		
		int XColumnIndex = TheLayer.GetXIndex();
		int YColumnIndex = TheLayer.GetYIndex();
		int ZColumnIndex = TheLayer.GetZIndex();
		
		STColumn XColumn = TheTable.GetColumn(XColumnIndex);
		STColumn YColumn = TheTable.GetColumn(YColumnIndex);
		STColumn ZColumn = TheTable.GetColumn(ZColumnIndex);
		
		// The generator is unseeded, so each run moves the points differently.
		Random TheGenerator = new Random(); 
		
		double XArray[] = XColumn.GetDoubleArray();
		double YArray[] = YColumn.GetDoubleArray();
		//Z is not necessarily available ZColumn may return null; 
		double ZArray[] = null;
		if(ZColumn != null)
		{
			ZArray = ZColumn.GetDoubleArray();
		}
		
		// The loop below visits indices 0 to this count minus one.
		int StartNewFeatures = TheLayer.GetNumFeatures();
		
		for(int i = 0; i < StartNewFeatures; i++)
		{
			//Created a random number
			double Value = TheGenerator.nextDouble();
			//Shift by a random offset centered on zero
			XArray[i] = XArray[i]  + Value * Distance - this.Distance / 2;
			// The offset is Value * Distance - Distance / 2, which lies in [-Distance/2,
			// Distance/2). For example, Distance 1.0 and Value 0.8 give +0.3.
			YArray[i] = YArray[i]  + TheGenerator.nextDouble() * Distance - this.Distance / 2;
			
			if(ZArray != null)
			{
				ZArray[i] = ZArray[i] + TheGenerator.nextDouble() * Distance - this.Distance / 2;
			}
		}
		
		//Make the views repaint 
		TheLayer.RepaintViews();
		
	}
	/**
	 * Returns the text to be displayed in the menu for this command 
	 */
	public String GetMenuItemText()
	{
		return "Randomly move points..."; 
	}
	
	/**
	 * Runs when called directly in debug mode. 
	 */
	public static void main(String[] args)
	{	
		// A failed registration is reported, and the application still starts.
		try
		{
			//Add the new transform to our list of classes
			STClassObject.AddClass(STMovePoint.class);
		}
		catch(Exception e)
		{
			//Report the error
			STReport.Error(e);
		}
		//Run as debug
		STBlueSprayApp.main(null);
	}
}
