/*
 * Point painter holding the indexes of its value columns, one colour per entry, and an optional
 * symbol-size column index. Those settings are kept in a JSON object named after the class. Paints
 * reports reference-point painting as its only kind of painting. clone gives the copy its own
 * value-index and colour arrays, so editing one painter's arrays leaves the other unchanged. The
 * settings dialog gets a generic content panel and a visibility panel.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;

import java.awt.Color;
import java.awt.Container;
import java.awt.Image;

public class STPainterChart extends STPainter
{	
	/**
	 * Null until set or read; WriteProperties and clone both handle the null case.
	 */
	private int ValueColumnIndexes[] = null;
	private Color Colors[] = null;
	/**
	 * Flag paired with SymbolSizeColumnIndex, which stays -1 until set or read.
	 */
	private boolean UseSymbolSizeColumn = false;
	private int SymbolSizeColumnIndex = -1;
	
	
	/**
	 * The superclass copy shares the array objects, so each array is cloned again; the Color
	 * elements are shared, which is harmless because Color is immutable.
	 */
	public Object clone()
	{	
		STPainterChart TheClone = null;
		
		try
		{
			TheClone = (STPainterChart)super.clone();	
			
			if(this.ValueColumnIndexes != null)
			{
				TheClone.ValueColumnIndexes = this.ValueColumnIndexes.clone();
			}

			if(this.Colors != null)
			{
				TheClone.Colors = this.Colors.clone();
			}
			
		}
		catch(Exception e)
		{
			// If cloning fails the error is reported and null is returned, so callers must allow
			// for a null clone.
			STReport.Error(e);
		}
		
		return TheClone;
	}
	
	public STBase.PHASE GetPhase()
	{
		return STBase.PHASE.INVESTIGATION;
	}

	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		super.WriteProperties(TheWriter);

		// The key names must match those used in ReadProperties.
		TheWriter.OpenObject("STPainterChart");
			TheWriter.Write("ValueColumnIndexes", ValueColumnIndexes);		
			TheWriter.Write("UseSymbolSizeColumn", UseSymbolSizeColumn);
			TheWriter.Write("SymbolSizeColumnIndex", SymbolSizeColumnIndex);
			TheWriter.Write("Colors", Colors);
		TheWriter.CloseObject();
	}	
	
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);
		
		// With no such child node every field keeps its current value.
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STPainterChart");
		if(MyNode != null)
		{
			ValueColumnIndexes = MyNode.Get("ValueColumnIndexes",ValueColumnIndexes);
			UseSymbolSizeColumn = MyNode.Get("UseSymbolSizeColumn",UseSymbolSizeColumn);
			SymbolSizeColumnIndex = MyNode.Get("SymbolSizeColumnIndex", SymbolSizeColumnIndex);
			Colors = MyNode.Get("Colors", Colors);
		}
	}		
	
	
	public boolean AllowContainer(Class	ContainerClass)
	{
		boolean Result = false;

		if(STLayerPoint.class.isAssignableFrom(ContainerClass))
		{
			
		}

		return Result;
	}
	
	protected void AddMenuItems(Container ThePopupMenu) throws Exception
	{
		super.AddMenuItems(ThePopupMenu);
	}
	
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
		TheDialog.AddTabPanel("Visiblity", new STPainterVisibilityPanel(), true);
			
	}
	
	public Image GetTreeIcon(int HeightInPixels) throws Exception
	{
		return null;
	}
	
	//--------------------------------------------------------------------------------------------USING REFERENCE POINT VECTORS
	
	public boolean Paints(PAINT Type)
	{
		boolean Result = false;
		
		if(Type == PAINT.PAINT_REF_POINT)
		{
			Result = true;
		}
		return Result;
	}

	
	//----------------Style----------------------------------
	public void SetStyle(STStyle.USING_STYLE NewUsing, STStyle New) throws Exception
	{
		super.SetStyle(NewUsing, New);
	}	
	
	
	//--------------------------------------------------------------------------------------------USING POINT OBJECTS
	

	public void PaintRefPoint(
		STView 			TheView, 
		double			RefX,
		double			RefY, 
		double			RefZ,  
		STTable  		TheTable,      
		int      		Row          
	)	throws Exception
	{
		STColumn TheValueColumn = null;
		double SymbolSize = 1.0;
	}
		
	
	/**
	 * Starts with the display name only; the column indexes and colours stay null until set or
	 * read from JSON.
	 */
	public STPainterChart() throws Exception
	{
		SetName("Chart Painter");
	}
	
	

}
