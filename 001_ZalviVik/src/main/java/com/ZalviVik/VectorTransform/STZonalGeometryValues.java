/*
 * Writes, for each zone feature, the sum of the length, area or component count of its
 * intersections with every target geometry into a chosen column of the zone layer's table. The
 * settings panel picks the zones input, the column, the targets input and the statistic.
 * WriteProperties/ReadProperties and GetProperties/SetProperties save and restore the column and
 * the statistic. Process casts both inputs to vector layers and hands them to Operate, which
 * collects the target geometries once and then tests every zone against all of them under a
 * progress bar.
 */
package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTableColumnControl;
import com.ZalviVik.Table.STTable;
import com.vividsolutions.jts.geom.Geometry;

public class STZonalGeometryValues extends STTransformVector
{
/**
 * Selects which measure Operate adds up; toString gives the display name, so the combo box shows
 * the words rather than the constant names.
 */
public static enum GEOMETRY_VALUE
	{
	LENGTH("Length"),
	AREA("Area"),
	COUNT("Count");

	String Name;

	@Override public String toString(){return(Name);}

	GEOMETRY_VALUE(String NewName)
		{
		Name=NewName;
		}
	}
// Data members
private int ZonalAttributeColumn=-1;
/**
 * LENGTH is the default, which is why GetProperties leaves it out when it is still LENGTH.
 */
private GEOMETRY_VALUE TheStat=GEOMETRY_VALUE.LENGTH;

// The settings dialog
private class MySettingsPanel extends STControlPanel
	{
	private STInputControl TheInputBox=null;
	private STInputControl TheZonesBox=null;
	private STTableColumnControl AttributeControl=null;
	private STComboBoxControl TheStatControl=null;


	@Override public void SetSettingsToUI() throws Exception
		{
		// Inputs
		TheZonesBox=AddInputControl("Zones:",0);
		// The column control is given TheZonesBox and the current column as its selection, tying
		// the column choice to the zones input.
		AttributeControl=AddTableColumnControl("Column:",null,ZonalAttributeColumn,TheZonesBox);
		TheInputBox=AddInputControl("Target Geometries:",1);
		// Other settings
		TheStatControl=AddComboBoxControl("Value:",GEOMETRY_VALUE.values(),TheStat);
		// Update
		UpdateBounds();
		}

	@Override public void GetSettingsFromUI() throws Exception
		{
		// Inputs
		SetInput(0,TheZonesBox);
		ZonalAttributeColumn=AttributeControl.GetSelectedIndex();
		SetInput(1,TheInputBox);
		// The combo box was filled from GEOMETRY_VALUE.values(), so the selected item can be cast
		// back to the enum.
		TheStat=(GEOMETRY_VALUE)TheStatControl.GetSelectedItem();
		}
	}

@Override public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
	super.WriteProperties(TheWriter);
	TheWriter.OpenObject("STZonalGeometryValues");
	// Write it
	TheWriter.Write("ZonalAttributeColumn",ZonalAttributeColumn);
	TheWriter.Write("TheStat",TheStat);
	// Close it up
	TheWriter.CloseObject();
	}

@Override public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
	super.ReadProperties(ParentNode);
	// Find myself under parent node, and fail gracefully if not present
	STJSONReaderNode MyNode=ParentNode.GetChildNode("STZonalGeometryValues");
	if(MyNode!=null)
		{ // Read in all the properties
		ZonalAttributeColumn=MyNode.Get("ZonalAttributeColumn",ZonalAttributeColumn);
		// The current value is passed as the default, so a missing key keeps the existing
		// statistic.
		TheStat=(GEOMETRY_VALUE)MyNode.Get("TheStat",TheStat);
		}
	}

@Override public void GetProperties(STProperties TheSettings) throws Exception
	{
	super.GetProperties(TheSettings);
	// Add each value if no default
	if(ZonalAttributeColumn!=-1) TheSettings.Add(STZonalGeometryValues.class,"ZonalAttributeColumn",ZonalAttributeColumn);
	if(TheStat!=GEOMETRY_VALUE.LENGTH) TheSettings.Add(STZonalGeometryValues.class,"TheStat",TheStat);
	}

@Override public void SetProperties(STProperties TheSettings) throws Exception
	{
	super.SetProperties(TheSettings);
	// Read every value
	ZonalAttributeColumn=TheSettings.Get(STZonalGeometryValues.class,"ZonalAttributeColumn",ZonalAttributeColumn);
	TheStat=(GEOMETRY_VALUE)TheSettings.Get(STZonalGeometryValues.class,"TheStat",TheStat);
	}

@Override public STBase.PHASE GetPhase()
	{
	return(STBase.PHASE.BETA);
	}

@Override public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
	// Add the base
	super.AddSettingsPanels(TheDialog);
	// Add mine
	TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
	}

@Override public int GetNumInputs()
	{
	return(2);
	}

/**
 * Every input index, zones or targets, accepts the same region layer class.
 */
@Override public Class[] GetInputClasses(int Index) throws Exception
	{
	return(new Class[]{STLayerRegions.class});
	}

@Override public int GetNumOutputs()
	{
	// No output layer is produced; the result is written into the zone layer's own table in place.
	return(0);
	}

@Override public Class[] GetOutputClasses(int Index) throws Exception
	{
	return(new Class[]{STLayerRegions.class});
	}

@Override public void Process() throws Exception
	{
	// Get the inputs
	STLayerVectors TheZoneLayer=(STLayerVectors)GetInput(0);
	STLayerVectors TheTargetLayer=(STLayerVectors)GetInput(1);
	// Do it
	Operate(TheZoneLayer,TheTargetLayer);
	}

@Override public String GetMenuItemText()
	{
	return("Zonal Geometry Values...");
	}

@Override public STTransform.TYPE GetTransformType()
	{
	return(STTransform.TYPE.GENERAL);
	}

private void Operate(STLayerVectors ZoneLayer, STLayerVectors TargetLayer) throws Exception
	{
	// Do it
	StartProgress("Performing spatial operation","");
	try
		{
		// Error check
		if(TargetLayer==null) throw new Exception("Sorry, at least one input is required");
		// Determine the number of regions
		int NumTargetFeatures=TargetLayer.GetNumFeatures();
		int NumZonalFeatures=ZoneLayer.GetNumFeatures();
		// Get the table
		STTable TheTable1=ZoneLayer.GetTable();
		// Get all the target geometries
		Geometry[] TargetGeometries=new Geometry[NumTargetFeatures];
		// The target geometries are gathered once, outside the zone loop, so each zone reuses the
		// same array; null geometries stay null and are skipped in the inner loop.
		for(int i=0;i<NumTargetFeatures;i++)
			{
			Geometry TempGeometry=TargetLayer.GetGeometry(i);
			if(TempGeometry==null) continue;
			TargetGeometries[i]=TempGeometry;
			}
		Geometry TargetGeometry2=null;
		Geometry TheOutputGeometry=null;
		// Loop through zones
		for(int i=0;i<NumZonalFeatures;i++)
			{
			// A zone whose geometry is null is skipped before SetCell, so its table cell keeps its
			// old value.
			UpdateProgress("Computing zone "+(i+1)+" of "+NumZonalFeatures,0,NumZonalFeatures,i);
			// Get the geometry
			Geometry ZonalGeometry=ZoneLayer.GetGeometry(i);
			// Skip null
			if(ZonalGeometry==null) continue;
			// Loop through target geometries
			double Value=0;
			// Value totals over all targets: with AREA, a zone overlapping two targets by 2.5 and
			// 1.5 stores 4.0; with COUNT, each intersection adds its number of component
			// geometries.
			for(int j=0;j<NumTargetFeatures;j++)
				{
				try
					{
					// Get the geometry
					TargetGeometry2=TargetGeometries[j];
					// Skip targets without geometry
					if(TargetGeometry2==null) continue;
					// Act depending on operation
					TheOutputGeometry=ZonalGeometry.intersection(TargetGeometry2);
					switch(TheStat)
						{
						case AREA:
							Value+=TheOutputGeometry.getArea();
							break;
						case LENGTH:
							Value+=TheOutputGeometry.getLength();
							break;
						case COUNT:
							Value+=TheOutputGeometry.getNumGeometries();
							break;
						}
					}
				catch(Exception e)
					{
					throw e;
					}
				}
			// Save Value to table
			TheTable1.SetCell(i,ZonalAttributeColumn,Value);
			}
		}
	catch(Exception e)
		{
		throw e;
		}
	finally
		{
		// Runs on success and on failure, so the progress started in Operate is always closed.
		EndProgress();
		}
	}
}
