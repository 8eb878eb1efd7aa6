/*
 * Holds an STRegions object, which is made the first time the pencil or polygon tool presses on a
 * plain item of this class; the item becomes its parent and its listener. Mouse events go to the
 * regions first and fall through to the box only when the regions do not use them. Regions changes
 * and used presses and drags mark the bounds dirty, so UpdateBounds then merges the regions'
 * extent into the box's. Clone and ReadProperties repeat the parent and listener wiring for
 * regions they did not create here.
 */
package com.ZalviVik.Vector;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItemBox;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsDrawing;

import java.awt.event.MouseEvent;

/**
 * A box item that holds vector regions drawn on a document or map with the pencil (polylines)
 * or polygon (polygons) tool. The drawing tools create one and hand it the first press; the
 * regions then take the presses, drags and releases while it is selected. Item containers and
 * rasters build on the box part only.
 */
public class STItemRegions extends STItemBox implements STRegionListener
{
	private STRegions	TheRegions = null;	// owned; made on the first drawing press

	/**
	 * The regions are cloned and re-parented to the clone, which registers as their listener, so
	 * the copy edits and hears its own regions. A failure here is reported and the clone is still
	 * returned.
	 */
	public Object clone()
	{
		STItemRegions	TheClone = (STItemRegions)super.clone();

		try
		{
			if (TheRegions != null)
			{
				TheClone.TheRegions = (STRegions)TheRegions.clone();
				TheClone.TheRegions.SetParent(TheClone);
				TheClone.TheRegions.AddListener(TheClone);
			}
		}
		catch (Exception e)
		{
			STReport.Error(e);
		}
		return TheClone;
	}

	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		super.WriteProperties(TheWriter);
		// Written under its own STItemRegions object after the box properties, which is the name
		// ReadProperties looks up. The regions are left out while none have been drawn.
		TheWriter.OpenObject("STItemRegions");
		if (TheRegions != null)
		{
			TheWriter.WriteObject("TheRegions", TheRegions);
		}
		TheWriter.CloseObject();
	}

	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);
		STJSONReaderNode	MyNode = ParentNode.GetChildNode("STItemRegions");

		if (MyNode != null)
		{
			// Parent and listener are set again after reading, as in clone, so the read regions
			// report their changes to this item.
			TheRegions = (STRegions)MyNode.GetObject("TheRegions", TheRegions);
			if (TheRegions != null)
			{
				TheRegions.SetParent(this);
				TheRegions.AddListener(this);
			}
		}
	}

	public STItemRegions() throws Exception
	{
		super();
	}

	public STRegions GetRegions()
	{
		return TheRegions;
	}

	//===========================================================================
	// Bounds: the box takes the extent of what was drawn
	protected void UpdateBounds() throws Exception
	{
		// The box bounds come first. The regions' bounds are cloned when the box has none, so a
		// later Include never alters the regions' own bounds object.
		super.UpdateBounds();
		if (TheRegions != null)
		{
			STBounds	TheRegionsBounds = TheRegions.GetBounds();
			if (TheRegionsBounds != null)
			{
				STBounds	TheBounds = GetBoundsWithoutUpdate();
				if (TheBounds == null)
				{
					TheBounds = (STBounds)TheRegionsBounds.clone();
				}
				else
				{
					TheBounds.Include(TheRegionsBounds);
				}
				SetBounds(TheBounds);
			}
		}
	}

	//===========================================================================
	// Painting
	public void PaintContent(STView TheView) throws Exception
	{
		super.PaintContent(TheView);
		if (TheRegions != null)
		{
			STStyle	OldStyle = TheView.GetStyle();
			if (GetStyle() != null)
			{
				TheView.SetStyle(GetStyle());
			}
			TheView.PaintRefArea(TheRegions, 1);
			TheView.SetStyle(OldStyle);
		}
	}

	public void PaintHandles(STView TheView) throws Exception
	{
		if ((TheRegions != null) && (GetSelected() == true))
		{
			TheRegions.PaintHandles(TheView);
		}
		else
		{
			super.PaintHandles(TheView);
		}
	}

	//===========================================================================
	// Events
	public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception
	{
		boolean	Used = false;
		STTool	TheTool = STApp.GetCurrentTool();
		boolean	Drawing = (TheTool == STToolsDrawing.TOOL_ADD_PENCIL) || (TheTool == STToolsDrawing.TOOL_ADD_POLYGON);

		// Only a plain regions item draws; its subclasses are boxes
		if ((TheRegions == null) && Drawing && (getClass() == STItemRegions.class))
		{
			TheRegions = new STRegions();
			TheRegions.SetParent(this);
			TheRegions.AddListener(this);
			// The polygon tool makes ELEMENTS regions, and the pencil makes LINESTRINGS.
			TheRegions.SetRegionType((TheTool == STToolsDrawing.TOOL_ADD_POLYGON) ? STRegion.TYPE.ELEMENTS : STRegion.TYPE.LINESTRINGS, 2);
		}
		if (TheRegions != null)
		{
			// A used press can add coordinates, so the bounds are marked dirty; an unused press
			// goes to the box instead.
			Used = TheRegions.MousePressed(TheView, TheEvent);
			if (Used)
			{
				SetBoundsDirty();
			}
		}
		if (!Used)
		{
			Used = super.MousePressed(TheView, TheEvent);
		}
		return Used;
	}

	public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception
	{
		boolean	Used = false;

		if (TheRegions != null)
		{
			// A used move only repaints the views, while used presses and drags mark the bounds
			// dirty.
			Used = TheRegions.MouseMoved(TheView, TheEvent);
			if (Used)
			{
				RepaintViews();
			}
		}
		if (!Used)
		{
			Used = super.MouseMoved(TheView, TheEvent);
		}
		return Used;
	}

	public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception
	{
		boolean	Used = false;

		if (TheRegions != null)
		{
			Used = TheRegions.MouseDragged(TheView, TheEvent);
			if (Used)
			{
				SetBoundsDirty();
			}
		}
		if (!Used)
		{
			Used = super.MouseDragged(TheView, TheEvent);
		}
		return Used;
	}

	public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception
	{
		boolean	Used = false;

		if (TheRegions != null)
		{
			Used = TheRegions.MouseReleased(TheView, TheEvent);
		}
		if (!Used)
		{
			Used = super.MouseReleased(TheView, TheEvent);
		}
		return Used;
	}

	//===========================================================================
	// STRegionListener: the item repaints when its regions change
	public void RegionInserted(int Index) throws Exception
	{
		// Each regions callback marks the bounds dirty, so the next UpdateBounds takes in the
		// changed extent.
		SetBoundsDirty();
	}

	public void EdgeChanged(int EdgeIndex) throws Exception
	{
		SetBoundsDirty();
	}

	public void EdgeRemoved(int EdgeIndex) throws Exception
	{
		SetBoundsDirty();
	}

	public void SetSelection(STRegionSelection NewSelection) throws Exception
	{
	}

	public void SetSelection(STEdgeSelection NewSelection) throws Exception
	{
	}

	/**
	 * Selected regions are drawn differently, so the views are repainted; the other selection
	 * calls need no action here.
	 */
	public void SetSelectedRegions(int[] RowsSelected) throws Exception
	{
		RepaintViews();
	}
}
