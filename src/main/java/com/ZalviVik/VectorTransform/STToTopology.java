/*
 * Turns one region layer into a layer flagged as topological, copying each region by index and a
 * clone of the attribute table. The settings tab binds one input box and one output box to slot 0.
 * Process casts those slots and passes them to the static Convert, which can also be called
 * directly. Input checking refuses layers that are already topological.
 */
package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STRegion;

@STScriptingClass
public class STToTopology extends STTransformVector
{
	/**
	 * SetSettingsToUI must run first so both boxes exist when GetSettingsFromUI reads them.
	 */
	private class MySettingsPanel extends STControlPanel
	{
		
		public void SetSettingsToUI() throws Exception
		{
			TheInputBox = AddInputControl("Input:", 0);
			TheOutputBox = AddOutputControl("Output:", 0);
			UpdateBounds();
		}
		
		
		public void GetSettingsFromUI() throws Exception
		{			
			SetInput(0, TheInputBox);
			SetOutput(0, TheOutputBox);
		}
	
		
		private STOutputControl TheOutputBox = null;
		private STInputControl TheInputBox = null;
	}
	
	
	@Override
	public PHASE GetPhase()
	{
		return PHASE.ALPHA;
		
	}

	
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}
	
	
	@Override
	public int GetNumInputs()
	{
		return 1;
		
	}
	
	
	@Override
	public Class[] GetInputClasses(int Index) throws Exception
	{
		return new Class[]{ STLayerRegions.class };
		
	}
	
	
	@Override
	public boolean CheckInputClass(int Index, Object TheObject) throws Exception
	{
		// The base check runs first, so the cast below happens only for objects already accepted
		// for this slot.
		boolean Result = super.CheckInputClass(Index, TheObject);
		
		if ( Result )
		{
			STLayerRegions TheLayer = (STLayerRegions) TheObject;
				
			if ( TheLayer.GetTopological() )
				Result = false;
		}
		
		return Result;
	}

	
	@Override
	public int GetNumOutputs()
	{
		return 1;
		
	}
	
	
	@Override
	public Class[] GetOutputClasses(int Index) throws Exception
	{
		return new Class[]{ STLayerRegions.class };
		
	}
	
	
	@Override
	public String GetDefaultOutputName(int Index) throws Exception
	{
		return "Topology";
	}

	
	@Override
	public void Process() throws Exception
	{		
		STLayerRegions TheLayer = (STLayerRegions) GetInput(0);
		STLayerRegions TheOutputLayer = (STLayerRegions) GetOutput(0);
		Convert(TheLayer, TheOutputLayer);
	}
	
	
	@Override
	public String GetMenuItemText()
	{
		return "To Topology Layer...";
	}
	
	
	@Override
	public STTransform.TYPE GetTransformType()
	{
		return TYPE.GENERAL;
	}

	
	public static void Convert(STLayerRegions TheLayer, STLayerRegions TheOutputLayer) 
								throws Exception
	{
		// A null layer also fails instanceof, so null for either argument throws the matching
		// exception.
		if ( TheLayer instanceof STLayerRegions )
		{
			if ( TheOutputLayer instanceof STLayerRegions )
			{
				int NumFeatures = TheLayer.GetNumFeatures();
				
				TheOutputLayer.GetRegions().SetTopological(true);
				// The output is sized to the input count so SetRegion can fill indices 0 to
				// NumFeatures-1; with zero features the loop does nothing.
				TheOutputLayer.SetNumFeatures(NumFeatures);

				for ( int i = 0; i < NumFeatures; i++ )
				{
					STRegion TheRegion = TheLayer.GetRegion(i);
					TheOutputLayer.SetRegion(i, TheRegion);
				}

				STTable TheTable = TheLayer.GetTable();

				// A missing table stays null and is set that way; otherwise the output gets a
				// clone, not the input's table object.
				if ( TheTable != null )
					TheTable = (STTable) TheTable.clone(); 

				TheOutputLayer.SetTable(TheTable);
			}
			else
				throw new Exception("Sorry, the second layer must be an STLayerRegions");
		}
		else
			throw new Exception("Sorry, the first layer must be an STLayerRegions");
	}
	
}
