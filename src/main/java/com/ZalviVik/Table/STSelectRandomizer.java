/*
 * Selects a random share of the features in a point or region layer as a process step with one
 * input and no outputs. The percentage and the choice to keep the current selection are held in
 * two fields. The settings panel, the JSON read/write pair and the property get/set pair all copy
 * to and from these fields. Process hands them to SelectRandomly, which clears or keeps the
 * existing selection and draws random row indexes until it has enough distinct ones or runs out of
 * tries. It then writes the indexes to the layer's table, with progress reporting wrapped around
 * the work.
 */
package com.ZalviVik.Table;

import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

public class STSelectRandomizer extends STProcess
{
	/**
	 * Controls are created in SetSettingsToUI, so GetSettingsFromUI must run after it or it meets
	 * null controls.
	 */
	private class MySettingsPanel extends STControlPanel
	{
		private STInputControl InputControl = null;
		private STTextFieldControl PercentToSelectControl = null;
		private STCheckBoxControl AddToSelectionControl = null;
		
		public void SetSettingsToUI() throws Exception
		{
			InputControl = AddInputControl("Input:", 0);
			PercentToSelectControl = AddTextFieldControl("Percent To Select:", PercentToSelect);
			AddToSelectionControl = AddCheckBoxControl("Add To Selection:", AddToSelection);
			
			UpdateBounds();
		}
		
		public void GetSettingsFromUI() throws Exception
		{
			// Slot 0 is the only input, matching GetNumInputs.
			SetInput(0, InputControl);
			PercentToSelect = PercentToSelectControl.GetDouble();
			AddToSelection = AddToSelectionControl.GetSelected();
		}
	}

	private double PercentToSelect = 30.0;
	private boolean AddToSelection = false;

	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		super.WriteProperties(TheWriter);
		
		// The settings are nested under an object named after the class, which ReadProperties
		// looks up again by the same name.
		TheWriter.OpenObject("STSelectRandomizer");
		
		TheWriter.Write("PercentToSelect", PercentToSelect);
		TheWriter.Write("AddToSelection", AddToSelection);
		
		TheWriter.CloseObject();
	}
	
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);
		
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STSelectRandomizer");
		// A missing node leaves both settings at their current values; within the node, each Get
		// receives the current value as its fallback.
		if (MyNode!=null)
		{
			PercentToSelect = MyNode.Get("PercentToSelect", PercentToSelect);
			AddToSelection = MyNode.Get("AddToSelection", AddToSelection);
		}
	}
	
	public void GetProperties(STProperties TheSettings) throws Exception 
	{ 
		super.GetProperties(TheSettings); 

		TheSettings.Add(STSelectRandomizer.class, "PercentToSelect", PercentToSelect);
		TheSettings.Add(STSelectRandomizer.class, "AddToSelection", AddToSelection);
	}
	
	public void SetProperties(STProperties TheSettings) throws Exception 
	{ 
		super.SetProperties(TheSettings); 

		PercentToSelect = TheSettings.Get(STSelectRandomizer.class, "PercentToSelect", PercentToSelect);
		AddToSelection = TheSettings.Get(STSelectRandomizer.class, "AddToSelection", AddToSelection);
	}
	
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}
	
	public int GetNumInputs() { return 1; }
	/**
	 * Index is ignored since there is only one input, and the cast in Process treats both accepted
	 * classes as STLayerVectors.
	 */
	public Class[] GetInputClasses(int Index) throws Exception { return new Class[] { STLayerPoint.class, STLayerRegions.class }; }
	
	public int GetNumOutputs() { return 0; }
	
	public void Process() throws Exception 
	{ 
		STLayerVectors Target = (STLayerVectors) GetInput(0);
		
		// AddToSelection decides whether SelectRandomly keeps the existing selection.
		SelectRandomly(Target, PercentToSelect, AddToSelection, this);
	}

	public void SetPercentToSelect(double New) { PercentToSelect = New; } 
	public double GetPercentToSelect() { return PercentToSelect; } 
	
	public void SetAddToSelection(boolean New) { AddToSelection = New; } 
	public boolean GetAddToSelection() { return AddToSelection; }
	
	/**
	 * Public entry that always replaces the selection rather than adding to it.
	 */
	public static void SelectRandomly(STLayerVectors Target, double PercentToSelect, STProcess TheProcess) throws Exception
	{
		SelectRandomly(Target, PercentToSelect, false, TheProcess);
	}
	
	private static void SelectRandomly(STLayerVectors Target, double PercentToSelect, boolean AddToSelection, STProcess TheProcess) throws Exception
	{
		int NumFeatures = 0;
		int NumFeaturesToSelect = 0;
		int NumFeaturesSelected = 0;
		int[] TheSelected = null;
		
		if (TheProcess!=null) TheProcess.StartProgress("Randomizing the selection","");
		
		try
		{
			if (!AddToSelection) Target.UnselectContents();
		    NumFeatures = Target.GetNumFeatures();
			STTable TheTable = Target.GetTable();
			// Truncates toward zero: 7 features at 30 percent give 2.1, so 2 are picked. Without
			// AddToSelection, 3 features at 30 percent give 0, and nothing ends up selected.
			NumFeaturesToSelect = (int) (NumFeatures * PercentToSelect / 100.0);
			// More than 100% would make this larger than the number of distinct features, so the
			// loop would end on the try limit instead.
			// With AddToSelection the rows already selected are kept and count as picked, so the
			// new picks are other rows.
			int[] OldSelected = AddToSelection ? TheTable.GetSelectedRows() : null;
			int NumOld = (OldSelected!=null) ? OldSelected.length : 0;
			// The target now counts the kept rows too: 10 features at 30 percent with 2 already
			// selected gives 3 + 2 = 5 slots, the first 2 holding the old rows.
			NumFeaturesToSelect += NumOld;
			TheSelected = new int[NumFeaturesToSelect];
			for (int i=0; i<NumFeaturesToSelect; i++) { TheSelected[i] = (i<NumOld) ? OldSelected[i] : 0; }
			// Starting the count after the old rows makes the duplicate check below also reject
			// rows that were already selected.
			NumFeaturesSelected = NumOld;
			if (NumFeaturesToSelect>0)
			{
				// random picks are retried until enough distinct features are found or the tries run out
				int MaxNumTrys = NumFeaturesToSelect*10;
				for (int NumTrys=0; NumFeaturesSelected<NumFeaturesToSelect && NumTrys<MaxNumTrys; NumTrys++)
				{
					if (TheProcess!=null) TheProcess.UpdateProgress("", 0, NumFeaturesToSelect, NumFeaturesSelected);

					// Math.random is in [0,1), so the index always lies in 0..NumFeatures-1.
					int FeatureToSelect = (int) (Math.random() * (double)NumFeatures);
					boolean AlreadySelected = false;
					// Linear scan over the picks so far, so each try costs up to the number
					// already chosen.
					for (int i=0; i<NumFeaturesSelected; i++)
					{
						if (TheSelected[i]==FeatureToSelect) 
							AlreadySelected = true;
					}
					if (!AlreadySelected) 
					{ 
						TheSelected[NumFeaturesSelected] = FeatureToSelect;
						NumFeaturesSelected++; 
					}
				}
				// Only reached when the target is positive; a zero target leaves the selection as
				// UnselectContents or the caller left it.
				TheTable.SetSelectedRows(TheSelected);
			}
		} 
		catch (Exception e) 
		{ 
			throw e; 
		}
		finally
		{
			// Runs on success and on failure, so the progress started above is always ended.
			if (TheProcess!=null) TheProcess.EndProgress();
		}
	}
}
