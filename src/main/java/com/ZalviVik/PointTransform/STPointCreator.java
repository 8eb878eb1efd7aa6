package com.ZalviVik.PointTransform;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Settings.STBoundsControl;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STStringUtil;

/**
 * The point creator adds points to an existing point layer. This allows
 * users to programmatically create points to fit their needs. 
 */
public class STPointCreator extends STTransformPoint 
{
	/**
	 * The number of points to add 
	 */
	private int NumPoints = 10;
	
	/**
	 * True to add points 
	 */
	private boolean AddPoints = false; 
	
	/**
	 * The bounds for adding the points 
	 */
	private STBounds TheBounds = null; 
	
	/**
	 * This class is a settings panel for the \ref STPointCreator class 
	 */
	private class MySettingsPanel extends STControlPanel 
	{
		//Number of cycles in control 
		private STTextFieldControl TheNumCycles = null; 
		/**
		 * A check box control that enables or disables adding points 
		 */
		private STCheckBoxControl AddPointsCheckBox = null; 
		//Three d check box
		private STCheckBoxControl The3D = null; 
		//The bounds to use if we are adding points
		private STBoundsControl TheBoundsControl = null; 
		
		/**
		 * Sets the settings to the user interfaces
		 */
		public void SetSettingsToUI() throws Exception
		{
			//Add the check box for adding points
			this.AddPointsCheckBox = this.AddCheckBoxControl("Add Points",STPointCreator.this.AddPoints);
			//Set up the number of points 
			this.TheNumCycles = this.AddTextFieldControl("Number of Points:",Integer.toString(STPointCreator.this.NumPoints), null);
			//Add the bounds to the UI
			TheBoundsControl = AddBoundsControl("Bounds",STPointCreator.this.TheBounds, true, true, true);
			//Resize the panel to fit the added UI 
			this.UpdateBounds();
		}
		
		/**
		 * Gets the settings from the UI and copies the values into the settings variables. 
		 */
		public void GetSettingsFromUI() throws Exception 
		{
			// The check box decides whether Process inserts X and Y columns and generates points.
			STPointCreator.this.AddPoints = this.AddPointsCheckBox.GetSelected();
			//Parse and set number of cycles 
			STPointCreator.this.NumPoints = STStringUtil.ParseInt(this.TheNumCycles.GetText(),false);
			//Set bounds to control value 
			STPointCreator.this.TheBounds = this.TheBoundsControl.GetRefBounds();
		}
	}
	
	/**
	 * Gets the text to display in the menu for this class 
	 */
	public String GetMenuItemText()
	{
		return "Create..."; 
	}
	
	/**
	 * Returns the number of inputs for this class 
	 */
	public int GetNumInputs()
	{
		// There are no inputs. Process writes straight into the output layer.
		return 0; 
	}
	
	/**
	 * Returns the number of outputs for this class 
	 */
	public int GetNumOutputs()
	{
		return 1;
	}
	
	/**
	 * Gets the default name for the output 
	 */
	public String GetDefaultOutputName(int Index) throws Exception 
	{
		return "New"; 
	}
	
	/**
	 * Returns the output class for this layer 
	 */
	public Class[] GetOutputClasses(int Index) throws Exception 
	{
		return new Class[] { STLayerPoint.class };
	}
	
	/**
	 * Here we create a series of random points 
	 */
	public void Process(STContent[] Inputs,STContent[] Outputs) throws Exception 
	{
		//Get the output layer
		STLayerPoint TheLayer = (STLayerPoint) Outputs[0];
		//Check to make sure that the layer has a place to put its data 
		if(TheLayer == null)
		{
			// Process cannot run without an output layer to fill.
			throw new Exception("Sorry, the output layer is not setup");
		}
		try
		{
			//See if we have a table, if not create one. 
			STTable TheTable = TheLayer.GetTable();
			//If the table is null we need to create a table and add columns if necessary 
			if(TheTable == null)
			{
				//Add a new table 
				TheTable = new STTable();
				// The table is attached to the layer before any columns are added.
				TheLayer.SetTable(TheTable);
				// Without AddPoints, a new table is left with no columns.
				if(this.AddPoints )
				{
					//Setup the X and Y columns
					TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "X");
					// The indices 0, 1 and 2 set below assume these inserts append to the new,
					// empty table in this order.
					TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Y");
					//Now set the layer's X an Y indices
					TheLayer.SetXIndex(0);
					TheLayer.SetYIndex(1);
					//If we have a Z column go ahead and add that.
					if(TheBounds.GetNumDimensions() > 2)
					{
						// A Z column is only added when the bounds have more than two dimensions.
						TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Z");
						TheLayer.SetZIndex(2);
					}
				}
			}
			
			// Points are added to an existing table too, and its columns are not checked here.
			if(this.AddPoints)
			{
				//Create a randomizer to create the point 
				STCreateUniformRandomPoints TheRandomizer = new STCreateUniformRandomPoints();
				//Establish the settings for the randomizer to create a new set of points using random data.
				TheRandomizer.SetNumFeatures(NumPoints);
				// The random points are placed within these bounds.
				TheRandomizer.SetBounds(this.TheBounds);
				//Pass in the output layer as the input 
				TheRandomizer.SetInput(0,TheLayer);
				//Set up the progress dialog
				TheRandomizer.SetProgressDialog(this.GetProgressDialog());
				// The randomizer reports through this transform's progress dialog and uses the
				// same enabled state.
				TheRandomizer.SetProgressDialogEnabled(this.GetProgressDialogEnabled());
				//Run the randomizer; 
				TheRandomizer.Run(false);
			}
		}
		catch(Exception e) 
		{
			// The exception is passed on unchanged to the caller.
			throw e; 
		}
	}
	/**
	 * Adds the settings panels to the dialog this layer uses its reference implementation of a setting's
	 * dialog. 
	 */
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception 
	{
		// The parent's panels are added before this class's Settings tab.
		super.AddSettingsPanels(TheDialog);
		//Add the derived settings panel 
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}
	/**
	 * Creates a new point creator 
	 */
	public STPointCreator() throws Exception 
	{
		this.SetName("New Points");
	}
}
