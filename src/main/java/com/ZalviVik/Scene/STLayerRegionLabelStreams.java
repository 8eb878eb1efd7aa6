/*
 * A regions layer that draws its regions as stream labels with the layer's style. It persists a
 * Distance value alongside the superclass properties, may only be placed inside regions layers,
 * and adds a settings tab for choosing a mark style. Painting first lets the superclass draw, then
 * draws every non-null region again with the layer style. It restores the view's previous style
 * afterwards.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STStyleSettingControl;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Vector.STRegion;

public class STLayerRegionLabelStreams extends STLayerRegions
	{
	//{{Data
	double Distance = 0.5;

	
	private class MySettingsPanel extends STControlPanel
		{
		//{{Data
		private STComboBoxControl MarkComboBox=null;
		private STStyleSettingControl StyleComboBox=null;
		private STComboBoxControl MarkSizeUnitsComboBox=null;
		private STTextFieldControl MarkSizeTextField=null;
		//}}Data
		
		//{{Settings
		private MySettingsPanel()
			{
			}

		@Override
		public void SetSettingsToUI() throws Exception
			{
			// Offers mark styles, starting from the layer's current style setting.
			StyleComboBox = AddStyleSettingControl("Style:", STStyles.TYPE.MARK, GetStyleSetting());
		
			
			UpdateBounds();
			}
		
		@Override
		public void GetSettingsFromUI() throws Exception
			{
			// Only the chosen style is written back to the layer.
			SetStyleSetting(StyleComboBox.GetStyleSetting());
			}
		//}}Settings
		}
	//}}Data
	
	//{{JSON
	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
		{
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STLayerRegionLabelStreams");
		TheWriter.Write("Distance", Distance);
		TheWriter.CloseObject();
		}
	
	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
		{
		super.ReadProperties(ParentNode);
		
		// With no child node, as for files written without it, Distance keeps its default of 0.5.
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STLayerRegionLabelStreams");
		if (MyNode!=null)
			{
			Distance = MyNode.Get("Distance",Distance);
			}
		}
	//}}JSON

	
	@Override
	public boolean AllowContainer(Class TheContent) 
		{
		boolean Allow = false;
		// isAssignableFrom accepts subclasses too, so any STLayerRegions, including this class,
		// may contain this layer.
		if (STLayerRegions.class.isAssignableFrom(TheContent)) Allow=true;
		return Allow;
		}
	

	//{{Settings
	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
		{
		super.AddSettingsPanels(TheDialog);
		
		TheDialog.AddTabPanel("Settings", new STLayerRegionLabelStreams.MySettingsPanel(), true);
		}
		//}}Settings


	//{{Overrides
	@Override
	public void Paint(STView TheView) throws Exception
		{
		super.Paint(TheView);
	
		if (GetStatus().IsVisible())
			{
			// The view's style is saved and restored after the loop so layers painted later keep
			// their own style.
			STStyle OldStyle = TheView.GetStyle();
			// With no layer style, the regions are drawn with whatever style the view already has.
			if (GetStyle()!=null) TheView.SetStyle(GetStyle());
			
			int NumFeatures = GetNumFeatures();
			for (int i=0; i < NumFeatures; i++)
				{
				STRegion TheRegion = GetRegion(i);
				// Rows with no region are skipped.
				if (TheRegion !=null)
					{
					TheView.DrawRefArea(TheRegion, 1);
					}
				}
			
			TheView.SetStyle(OldStyle);
			}
		}
	//}}Overrides
	
	
	//{{Construction
	public STLayerRegionLabelStreams() throws Exception
		{
		// The layer gets a fixed display name when it is created.
		SetName("Layer of Stream Labels");
		STStyle TheStyle = new STStyle();
		TheStyle.SetHasFill(false);
		}
	//}}Construction
	}
