/*
 * Groups vector-layer features by category, turning a list of category names, an attribute column
 * index, a mark size range, a mark type and a palette into one child STPainter per category. The
 * palette is sampled from a colour ramp or set directly. SetCategories stores the names, repaints,
 * then rebuilds the children; each child matches one category value, takes a size stepped up from
 * the minimum and takes the fill colour at its index in the palette. The reference point, line and
 * region paint calls draw nothing here and pass every feature to each STPainter child in turn.
 * Settings are kept in a JSON object named after the class.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STPolyUtil;
import com.ZalviVik.Vector.STArea;

import java.awt.Color;
import java.awt.Container;
import java.awt.Image;

public class STPainterCategory extends STPainter
{
	private STColorRamp TheColorRamp = null;
	private STPalette OriginalPalette = null; //This is the palette, first from color ramp, and then modified by editor or other settings.
	/**
	 * Null means no names are set, in which case UpdateChildPainters builds one child named
	 * "Category".
	 */
	private String[] TheCategories = null;
	/**
	 * Column of the parent layer's table that the children match on; it stays -1 until
	 * SetAttributeIndex is called, and UpdateChildPainters throws when the table gives no column
	 * for it.
	 */
	private int AttributeIndex = -1;
	private double TheSizeMin = 1.0;
	private double TheSizeMax = 10.0;
	private STPolyUtil.MARK_TYPE TheMarkType = STPolyUtil.MARK_TYPE.CIRCLE;
	
	private double Saturation = 25.0;
	private double Intensity = 100.0;

	/**
	 * Repaints the tree before the views; it is called after a change to the palette or the
	 * category list.
	 */
	private void DisplayChanged() throws Exception
	{
		// The cast needs the parent to be an STLayerVectors, the only container kind
		// AllowContainer accepts.
		STLayerVectors TheLayer = (STLayerVectors)GetParent();

		RepaintTree();
		
		RepaintViews();
	}
	
	/**
	 * Working copy of OriginalPalette, built once by InitPalette while it is null; SetPalette
	 * clears it so the next call rebuilds it from the new palette.
	 */
	private STPalette TempPalette = null;
	
	/**
	 * Does nothing until categories exist, and nothing again once TempPalette is built; it samples
	 * the ramp only when no palette was set.
	 */
	private void InitPalette() throws Exception
	{
		if(TempPalette == null && this.TheCategories != null)
		{
			int NumCategories = this.TheCategories.length;
			// Caps the colour count, so 300 categories give 255 palette entries and categories
			// past index 254 get no entry here.
			if(NumCategories > 255)
			{
				NumCategories = 255;
			}

			if(OriginalPalette == null && this.GetColorRamp() != null)
			{
				// Samples the ramp across 0 to 255 into exactly NumCategories colours per channel.
				byte PaletteData[][] = this.GetColorRamp().GetBytePalette(0.0, 255.0, NumCategories);
				OriginalPalette = new STPalette();
				OriginalPalette.SetData(PaletteData);
			}
			
			
			if(OriginalPalette != null)
			{
				byte TheColors[][] = OriginalPalette.GetData();
				// Always 256 entries per channel; entries past NumCategories stay zero, so 4
				// categories fill indexes 0 to 3 and leave 4 to 255 black.
				byte TheColors2[][] = new byte[3][256];
				// Needs OriginalPalette to hold at least NumCategories entries per channel, or the
				// read throws an index exception.
				for(int i = 0; i < NumCategories; i++)
				{
					TheColors2[0][i] = (byte)(TheColors[0][i] & 0xFF);
					TheColors2[1][i] = (byte)(TheColors[1][i] & 0xFF);
					TheColors2[2][i] = (byte)(TheColors[2][i] & 0xFF);
				}
				
				TempPalette = new STPalette();
				TempPalette.SetData(TheColors2);
			}
		}
	}

	private Image TheIcon = null;

	public STBase.PHASE GetPhase()
	{
		return STBase.PHASE.BETA;
	}

	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		super.WriteProperties(TheWriter);
		
		// The key names here must match those read back in ReadProperties.
		TheWriter.OpenObject("STPainterCategory");
			TheWriter.Write("TheColorRamp", TheColorRamp);
			TheWriter.Write("OriginalPalette", OriginalPalette);
			TheWriter.Write("TheCategories",TheCategories);
			TheWriter.Write("AttributeIndex", AttributeIndex);
			TheWriter.Write("TheSizeMin", TheSizeMin);
			TheWriter.Write("TheSizeMax", TheSizeMax);
			TheWriter.Write("TheMarkType", TheMarkType);
		TheWriter.CloseObject();
		
	}	
	
	public void ReadProperties(STJSONReaderNode	ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);
	
		// With no such child node every field keeps its current value.
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STPainterCategory");
		if(MyNode != null)
		{
			TheColorRamp = (STColorRamp) MyNode.GetObject("TheColorRamp",TheColorRamp);
			OriginalPalette = (STPalette) MyNode.GetObject("OriginalPalette", OriginalPalette);
			TheCategories = MyNode.Get("TheCategories", TheCategories);
			AttributeIndex = MyNode.Get("AttributeIndex", AttributeIndex);
			TheSizeMin = MyNode.Get("TheSizeMin", TheSizeMin);
			TheSizeMax = MyNode.Get("TheSizeMax", TheSizeMax);
			TheMarkType = (STPolyUtil.MARK_TYPE) MyNode.Get("TheMarkType", TheMarkType);
		}
	}		

	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		TheDialog.AddTabPanel("Visiblity", new STPainterVisibilityPanel(), false);
		
		STPainterVectorCategoryPanel ThePanel = new STPainterVectorCategoryPanel();
		TheDialog.AddTabPanel("Rendering", ThePanel, true);
	}

	public boolean AllowContainer(Class	ContainerClass)
	{
		boolean Result = false;
	
		if(STLayerVectors.class.isAssignableFrom(ContainerClass))
		{
			Result = true;
		}
			
		return Result;
	}

	/**
	 * Accepts STPainter and any subclass, which covers the children UpdateChildPainters inserts
	 * and the children the paint loops below look up.
	 */
	public boolean AllowContent(Class TheContent)
	{
		boolean Allow = false;
	
		if(STPainter.class.isAssignableFrom(TheContent))
		{
			Allow = true;
		}
	
		return Allow;
	}
	
	protected void AddMenuItems(Container ThePopupMenu) throws Exception
	{
		super.AddMenuItems(ThePopupMenu);
	}

	
	//--------------------------------------------------------------------------------------------USING REFERENCE POINT VECTORS
	
	public void PaintRefPoint(
		STView 			TheView, 
		double			CenterRefX,
		double			CenterRefY, 
		double			CenterRefZ, 
		STTable  		TheTable,      
		int      		Row          
	)	throws Exception
	{
		// Each STPainter child paints the same point, so a feature is drawn by whichever children
		// match its value.
		STPainter ThePainter = null;
		for(ThePainter = (STPainter)GetFirstContent(STPainter.class, false); 
			ThePainter != null;
			ThePainter = (STPainter)GetNextContent(ThePainter, STPainter.class, false))
		{
			ThePainter.PaintRefPoint(TheView, CenterRefX, CenterRefY, CenterRefZ, TheTable, Row);
		}
	}




	//--------------------------------------------------------------------------------------------USING REFERENCE LINE VECTORS
	

	public void DrawRefLines(
		STView 		TheView, 
		double 		CurveRefXs[][],
      	double 		CurveRefYs[][],
      	double 		CurveRefZs[][],
      	int    		CurveNumPoints[],
      	STTable  	TheTable,      
      	int      	Row,  
      	boolean		Closed
	)	throws Exception
	{
		STPainter ThePainter = null;
		for(ThePainter = (STPainter)GetFirstContent(STPainter.class, false); 
			ThePainter != null;
			ThePainter = (STPainter)GetNextContent(ThePainter, STPainter.class, false))
		{
			ThePainter.DrawRefLines(TheView, CurveRefXs, CurveRefYs, CurveRefZs, CurveNumPoints, TheTable, Row, Closed);
		}
	}


	//--------------------------------------------------------------------------------------------USING REFERENCE POLYGON VECTORS
	
	
	public  void FillRefRegion(
		STView 	TheView, 
		STArea 	TheBorder, 
		STTable TheTable, 
		int RecordIndex
	) throws Exception
	{
		STPainter ThePainter = null;
		for(ThePainter = (STPainter)GetFirstContent(STPainter.class, false); 
			ThePainter != null;
			ThePainter = (STPainter)GetNextContent(ThePainter, STPainter.class, false))
		{
			ThePainter.FillRefRegion(TheView, TheBorder, TheTable, RecordIndex);
		}
	}
	
	
	
	//--------------------------------------------------------------------------------------------CLASS METHODS
	
	public STPainterCategory() throws Exception
	{
		SetName("Category Painter");
	}
	
	/**
	 * Clears the palette so the next InitPalette resamples the new ramp; this neither repaints nor
	 * clears TempPalette.
	 */
	public void SetColorRamp(STColorRamp	New) throws Exception
	{
		TheColorRamp = New;
		OriginalPalette = null;
	}
	
	public STColorRamp GetColorRamp() throws Exception
	{
		return TheColorRamp;
	}
	
	
	/**
	 * Replaces the palette, forces TempPalette to be rebuilt, then repaints and refreshes the tree
	 * icon.
	 */
	public void SetPalette(STPalette New) throws Exception
	{
		OriginalPalette = New;
		TempPalette = null;
		
		DisplayChanged();
		
		ResetTreeIcon();
	}
	
	public final STPalette GetPalette()
	{
		return OriginalPalette;
	}
	
	public final String[] GetCategories()
	{
		return TheCategories;
	}
	
	/**
	 * The names are stored before the rebuild, so if UpdateChildPainters throws, the new names
	 * stay while the children may already be removed.
	 */
	public final void SetCategories(String New[]) throws Exception
	{
		TheCategories = New;
		
		DisplayChanged();
		
		UpdateChildPainters();
	}
	
	/**
	 * Rebuilds all children from the current names, column, sizes, mark type and palette, so it
	 * must run after those are set.
	 */
	private void UpdateChildPainters() throws Exception
	{
		STLayerVectors TheLayer = (STLayerVectors)GetParent();
		STTable TheTable = TheLayer.GetTable();
		
		if(TheTable == null)
		{
			throw new Exception("Sorry, the layer must have at least one attribute");
		}
	
		// Old children are removed after the table check but before the column check, so a bad
		// AttributeIndex leaves the painter with no children.
		RemoveAllContent();
		
		STColumn TheColumn = TheTable.GetColumn(AttributeIndex);
		if(TheColumn == null)
		{
			throw new Exception("Sorry, the layer must have at least one attribute");
		}	
	
		double TheColumnMinMax[] = TheColumn.GetMinMax();
	
		int TheNumCategories = 1;
		if(TheCategories != null)
		{
			TheNumCategories = TheCategories.length;
		}
		
		// The step is spread over the count, so sizes 1 to 10 with 3 categories give a step of 3.
		double SizeFactor = (this.TheSizeMax - this.TheSizeMin) / TheNumCategories;
		double RangeFactor = (TheColumnMinMax[1] - TheColumnMinMax[0]) / TheNumCategories;
		String Name = "Category";
	
		for(int i = 0; i < TheNumCategories; i++)
		{
			if(TheCategories != null)
			{
				// Needs the names array to be non-empty here; an empty array sets the count to 0
				// and the loop makes no children.
				Name = TheCategories[i];
			}
			
			STPainter ThePainter = new STPainter();
			
			ThePainter.SetSymbol(TheMarkType);
			ThePainter.SetValueColumnIndex(AttributeIndex);
			ThePainter.SetName(Name);
			
			ThePainter.SetApplyTo(STPainter.APPLY_TO.SINGLE);
			// Each child draws only features whose value in the attribute column equals its
			// category name.
			ThePainter.SetSingleValue(Name);

			// With min 1, max 10 and 3 categories the sizes are 1, 4 and 7, so the largest stays
			// below TheSizeMax.
			ThePainter.SetMarkSize(TheSizeMin + SizeFactor * i);
			
			
			// With no palette the child keeps its default style and gets no custom fill.
			if(this.OriginalPalette != null)	
			{
				STStyle TheStyle = new STStyle();
				
				// Category i takes palette entry i, the colour its row shows in the category panel.
				// It reads OriginalPalette directly, not the capped TempPalette.
				TheStyle.SetHasFill(true);
				
				byte PaletteData[][] = OriginalPalette.GetData();
				Color TheColor = STPalette.GetColor(PaletteData,  i);
				
				TheStyle.SetFillColor(TheColor);
								
				ThePainter.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
			}
		
			InsertContentAtStart(ThePainter, true);
		}	
	}

	
	
	public final void SetAttributeIndex(int New)
	{
		AttributeIndex = New;
	}
	
	public final void SetSizeMin(double	New)
	{
		TheSizeMin = New;
	}
	
	public final double GetSizeMin()
	{
		return TheSizeMin;
	}
	
	
	public final void SetSizeMax(double	New)
	{
		TheSizeMax = New;
	}
	
	public final double GetSizeMax()
	{
		return TheSizeMax;
	}
	
	public final void SetMarkType(STPolyUtil.MARK_TYPE New)
	{
		TheMarkType = New;
	}
	
	public final STPolyUtil.MARK_TYPE GetMarkType()
	{
		return TheMarkType;
	}
	
	public final void SetSaturation(double	New)
	{
		Saturation = New;
	}
	
	public final double GetSaturation()
	{
		return Saturation;
	}
		
	
	public final void SetIntensity(double	New)
	{
		Intensity = New;
	}
	
	public final double GetIntensity()
	{
		return Intensity;
	}


}
