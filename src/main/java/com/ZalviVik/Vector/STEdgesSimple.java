/*
 * Keeps an item's edges in one owned STEdgesCoordinates store, and most edge and coordinate
 * operations here pass straight through to it. On top of the store, the class adds selection
 * handling, mouse editing, JSON IO and a settings tab. The mouse handlers share state through
 * GetSelection() and GetRegions(). With the arrow tool, a press selects a coordinate or segment
 * and sets an anchor. Drags then move by the distance from that anchor, and a release ends the
 * drag. With the pencil or polygon tool, presses append points to the edge being created, and a
 * double click or a click on that edge's first point ends creation.
 */
package com.ZalviVik.Vector;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsDrawing;
import com.ZalviVik.Tool.STToolsItemContainer;

import java.awt.event.MouseEvent;

public class STEdgesSimple extends STEdges
{
	/**
	 * Created in the constructor, replaced by ReadProperties when the file has an EdgeCoordinates
	 * node, and cloned separately in clone, so a copy edits its own store.
	 */
	private STEdgesCoordinates	EdgeCoordinates; // owned

	/**
	 * When true and something is selected, PaintHandles has the store draw edge indexes; it
	 * changes only through the Edges settings tab.
	 */
	private boolean						PaintEdgeIndexes		= false;
	/**
	 * Same as PaintEdgeIndexes, but for coordinate indexes.
	 */
	private boolean						PaintCoordinateIndexes	= false;

	//===========================================================================
	// STItem cloning, comparing, and copying methods
	public Object clone()
	{
		STEdgesSimple	TheClone = null;

		try
		{
			// The copy from super.clone would still refer to this object's store, so the store is
			// cloned and reparented to the copy; without SetParent the copied store would still
			// report to the original item.
			TheClone = (STEdgesSimple)super.clone();
			if (EdgeCoordinates != null)
			{
				TheClone.EdgeCoordinates = (STEdgesCoordinates)EdgeCoordinates.clone();
				TheClone.EdgeCoordinates.SetParent(TheClone);
			}
		}
		catch (Exception e)
		{
			// If super.clone throws, the error is reported and null is returned.
			STReport.Error(e);
		}

		return TheClone;
	}

	public boolean equals(Object TheTarget)
	{
		boolean	Result = super.equals(TheTarget);

		if (Result == true)
		{
			// The cast is reached only after the superclass comparison succeeds; comparing an
			// object with itself skips the store comparison.
			STEdgesSimple			Target = (STEdgesSimple)TheTarget;

			if (Target != this)
			{
				if (EdgeCoordinates != null)
				{
					Result = EdgeCoordinates.equals(Target.EdgeCoordinates);
				}
			}
		}

		return Result;
	}

	//===========================================================================
	// STItem IO methods
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		super.WriteProperties(TheWriter);
		// Superclass properties are written first, outside this named object; ReadProperties finds
		// this section by the same "STEdgesSimple" name.
		TheWriter.OpenObject("STEdgesSimple");
		TheWriter.Write("EdgeCoordinates", EdgeCoordinates);
		TheWriter.CloseObject();
	}

	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);

		// Check whether this object was described in the file
		STJSONReaderNode	MyNode = ParentNode.GetChildNode("STEdgesSimple");

		// A missing section keeps the store the constructor made, so the item still has a usable
		// store after reading.
		if (MyNode != null)
		{
			// Yes; get this object's children
			STJSONReaderNode	TheChildNode = MyNode.GetChildNode("EdgeCoordinates");

			if (TheChildNode != null)
			{
				// A fresh coordinate store replaces the current one. Its parent is set here, as in
				// the constructor and in clone.
				this.EdgeCoordinates = new STEdgesCoordinates();
				EdgeCoordinates.SetParent(this);
				EdgeCoordinates.ReadProperties(TheChildNode);
			}
		}
	}

	public void GetProperties(STProperties TheSettings) throws Exception
	{
		super.GetProperties(TheSettings);
		// The store adds its entries after the superclass's, and SetProperties applies them in
		// that same order.
		EdgeCoordinates.GetProperties(TheSettings);
	}

	public void SetProperties(STProperties TheProperties) throws Exception
	{
		super.SetProperties(TheProperties);
		EdgeCoordinates.SetProperties(TheProperties);
	}

	public void AddSettingsPanels(final STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		// A new panel is built for each dialog; its checkbox values reach the paint flags only
		// through GetSettingsFromUI.
		TheDialog.AddTabPanel("Edges", new MySettingsPanel());
	}

	/**
	 * Reads and writes the enclosing item's PaintEdgeIndexes and PaintCoordinateIndexes directly.
	 */
	private class MySettingsPanel extends STControlPanel
	{
		private STCheckBoxControl		PaintEdgeIndexesControl = null;
		private STCheckBoxControl		PaintCoordinateIndexesControl = null;

		public void SetSettingsToUI() throws Exception
		{
			// Each checkbox starts from the current flag value.
			PaintEdgeIndexesControl = AddCheckBoxControl("Paint Edge Indexes", PaintEdgeIndexes);
			PaintCoordinateIndexesControl = AddCheckBoxControl("Paint Coordinate Indexes", PaintCoordinateIndexes);
			UpdateBounds();
		}

		public void GetSettingsFromUI() throws Exception
		{
			// Needs SetSettingsToUI to have run first, because that call creates both controls;
			// before then they are null.
			PaintEdgeIndexes = PaintEdgeIndexesControl.GetSelected();
			PaintCoordinateIndexes = PaintCoordinateIndexesControl.GetSelected();
		}
   }

	//===========================================================================
	// STItem member access methods
	public void UpdateBounds() throws Exception
	{
		// Store bounds are recomputed first so that the bounds copied into the item reflect the
		// current coordinates.
		EdgeCoordinates.UpdateBounds();

		SetBounds(EdgeCoordinates.GetBounds());
	}

	public void SetParent(STBase NewParent)
	{
		if (NewParent == null)
		{
			int i = 12;
		}
		super.SetParent(NewParent);
	}

	//===========================================================================
	// Event handlers
	public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception
	{
		boolean	Used = false;
		// Pixel position converted to reference units without grid snapping, unlike MouseDragged.
		double	RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
		double	RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
			STEdgeSelection	TheSelection = GetSelection();

			// The selected coordinate here is the one appended by the last click, so it follows
			// the pointer. For example, after a press inserts coordinate 2 of edge 0, moving to
			// (12,15) sets that coordinate to (12,15) and moves the anchor there.
			if ((TheSelection != null)
			&&  (GetRegions().GetCreating() == true))
			{
				// RubberBands the new coordinate as the mouse moves
				EdgeCoordinates.SetCoordinateInEdge(TheSelection.GetEdgeIndex(), TheSelection.GetCoordinateIndex(), RefX, RefY, 0);
				GetRegions().SetAnchor(RefX, RefY);
				Used = true;
			}

		return Used;
	}

	public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception
	{
		boolean									Used = false;
		// The hit tolerance is 8 pixels converted to reference units; if one pixel spans 0.5
		// units, a hit must fall within 4 units.
		double	Tolerance = TheView.GetRefWidthFromPixelWidth(8);
		double									LastRefX = TheView.GetRefXFromPixelX(TheEvent.getX());
		double									LastRefY = TheView.GetRefYFromPixelY(TheEvent.getY());
		STTool									TheTool = STApp.GetCurrentTool();
		STEdgeSelection					TheSelection = GetSelection();
		STEdgeSelection					NewSelection;

		// The previous selection is replaced by a fresh hit test; a miss returns unused and leaves
		// the stored selection as it was.
		if (TheTool == STToolsItemContainer.TOOL_ARROW)
		{
			TheSelection = EdgeCoordinates.InEdgeSelection(LastRefX, LastRefY, Tolerance, false);
			if (TheSelection != null)
			{
				// Start with the smallest or most important objects and work towards larger backing objects
				if (TheSelection.CoordinateSelected() == true)
				{
					SetSelection(TheSelection);
					// The right button opens a popup menu without starting a drag; any other
					// button anchors at the press so MouseDragged can move by deltas.
					if (TheEvent.getButton() == TheEvent.BUTTON3)
					{
						EdgeCoordinates.ShowCoordinatePopupMenu(TheView, TheEvent.getX(), TheEvent.getY(), TheSelection.GetEdgeIndex(), TheSelection.GetCoordinateIndex());
					}
					else
					{
						GetRegions().SetAnchor(LastRefX, LastRefY);
						GetRegions().SetDragging(true);
					}
				}
				else if (TheSelection.SegmentSelected() == true)
				{
					SetSelection(TheSelection);
					if (TheEvent.getButton() == TheEvent.BUTTON3)
					{
						GetRegions().SetAnchor(LastRefX, LastRefY);
						EdgeCoordinates.ShowLineSegementPopupMenu(TheView, TheEvent.getX(), TheEvent.getY(), TheSelection.GetEdgeIndex(), TheSelection.GetSegmentIndex());
					}
					else
					{
						GetRegions().SetAnchor(LastRefX, LastRefY);
						GetRegions().SetDragging(true);
					}
				}
				// A hit that is neither a coordinate nor a segment still counts as used, though
				// the selection is not changed.
				Used = true;
			}
		}
		else if ((TheTool == STToolsDrawing.TOOL_ADD_PENCIL)
		||       (TheTool == STToolsDrawing.TOOL_ADD_POLYGON))
		{
			// Only extends an edge that is already being created; a press with no creation in
			// progress returns unused.
			if ((GetRegions().GetCreating() == true)
			&&  (TheSelection != null))	// There is a partially-created edge
			{
				boolean	ClickInFirstPoint = false;
				int			NewCoordinateIndex = -1;

				int			EdgeIndex = TheSelection.GetEdgeIndex();

				NewSelection = EdgeCoordinates.InEdgeSelection(LastRefX, LastRefY, Tolerance, false);
				if (NewSelection != null)
				{
					// A closing click must hit coordinate 0 of the same edge that is being built.
					if ((EdgeIndex == NewSelection.GetEdgeIndex())
					&&  (NewSelection.GetCoordinateIndex() == 0))
					{
						ClickInFirstPoint = true;
					}
				}
				if (ClickInFirstPoint == false)
				{
					int	NumTaps = TheEvent.getClickCount();
					switch (NumTaps)
					{
					case 1:
						// Create new point
						NewCoordinateIndex = EdgeCoordinates.InsertCoordinateInEdge(EdgeIndex, -1, LastRefX, LastRefY, 0);
						TheSelection = STEdgeSelection.SelectCoordinate(EdgeIndex, NewCoordinateIndex);
						SetSelection(TheSelection);
						break;
					case 2:
						// Stop creating
						StopCreating();
						if (GetRegions().GetClosed() == true)
						{
							int	NumCoordinates = GetNumCoordinatesInEdge(EdgeIndex);

							// Remove last duplicate coordinate
							DeleteCoordinateInEdge(EdgeIndex, NumCoordinates - 1, true);

							TheSelection = STEdgeSelection.SelectEdge(EdgeIndex);
							SetSelection(TheSelection);
						}
						break;
					}
				}
				else
				{
					// DeleteCoordinateInEdge clears any selection in this edge, so the edge is
					// reselected only after the delete; GetClosed is not checked on this path.
					int	NumCoordinates = GetNumCoordinatesInEdge(EdgeIndex);

					// Remove last duplicate coordinate
					DeleteCoordinateInEdge(EdgeIndex, NumCoordinates - 1, true);

					TheSelection = STEdgeSelection.SelectEdge(EdgeIndex);
					SetSelection(TheSelection);
					StopCreating();
				}

				Used = true;
			}
		}

		if (Used == true)
		{
			// Views are repainted only when some branch handled the press.
			RepaintViews();
		}

		return Used;
	}

	public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception
	{
		boolean	Used = false;
		double	RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
		double	RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
		STEdgeSelection	TheSelection = GetSelection();

		if ((TheSelection != null)
		&&  (GetRegions().GetDragging() == true))
		{
			double[] TheCoordinate;

			// Snapping to the grid before the delta is taken makes moves land on grid positions.
			TheCoordinate = STItem.GetGridded(RefX, RefY);
			RefX = TheCoordinate[0];
			RefY = TheCoordinate[1];

			// The anchor is reset after each move, so each event moves only by the distance since
			// the previous one. For example, anchor (5,5) and a snapped pointer at (7,4) give a
			// delta of (2,-1), and the anchor becomes (7,4).
			double DeltaRefX = RefX - GetRegions().GetAnchorX();
			double DeltaRefY = RefY - GetRegions().GetAnchorY();

			STTool									TheTool = STApp.GetCurrentTool();

			// While the pencil tool is active, dragging does not move anything here; it draws
			// freehand, adding each dragged point to the edge being created.
			if ((TheTool == STToolsDrawing.TOOL_ADD_PENCIL) && (GetRegions().GetCreating() == true))
			{
				EdgeCoordinates.InsertCoordinateInEdge(TheSelection.GetEdgeIndex(), -1, RefX, RefY, 0);
				Used = true;
			}
			else if (TheTool != STToolsDrawing.TOOL_ADD_PENCIL)
			{
				int EdgeIndex = TheSelection.GetEdgeIndex();

				// A segment takes precedence, then a coordinate, then the whole edge when only an
				// edge index is set; -1 means none.
				if (TheSelection.SegmentSelected() == true)
				{
					EdgeCoordinates.MoveSegementInEdge(EdgeIndex, TheSelection.GetSegmentIndex(), DeltaRefX, DeltaRefY);
					Used = true;
				}
				else if (TheSelection.GetCoordinateIndex() != -1)
			{
					EdgeCoordinates.MoveCoordinateInEdge(EdgeIndex, TheSelection.GetCoordinateIndex(), DeltaRefX, DeltaRefY);
					Used = true;
				}
				else if (EdgeIndex != -1)
				{
					EdgeCoordinates.MoveEdge(EdgeIndex, DeltaRefX, DeltaRefY);
					Used = true;
				}

				GetRegions().SetAnchor(RefX, RefY);
			}
		}

		return Used;
	}

	public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception
	{
		boolean	Used = false;

		STEdgeSelection	TheSelection = GetSelection();
		if ((TheSelection != null)
		&&  (GetRegions().GetDragging() == true))
		{
			Used = true;
			// The drag ends for every tool, and the release counts as used even if nothing moved.
			GetRegions().SetDragging(false);

			STTool									TheTool = STApp.GetCurrentTool();
			if (TheTool == STToolsDrawing.TOOL_ADD_PENCIL)
			{
				// Repaint after a pencil drag, which ends the freehand edge; after a click the
				// edge holds its first two points only and goes on taking clicked points
				if (GetNumCoordinatesInEdge(TheSelection.GetEdgeIndex()) > 2) StopCreating();
				RepaintViews();
			}
		}

		return Used;
	}

	//===========================================================================
	// Class methods
	public void PaintHandles(STView TheView) throws Exception
	{
		STEdgeSelection	TheSelection = GetSelection();

		// Index overlays and handles are drawn only while the item has a selection.
		if (TheSelection != null)
		{
			if (PaintEdgeIndexes == true)
			{
				EdgeCoordinates.PaintEdgeIndexes(TheView);
			}

			if (PaintCoordinateIndexes == true)
			{
				EdgeCoordinates.PaintCoordinateIndexes(TheView);
			}

			int EdgeIndex = TheSelection.GetEdgeIndex();
			EdgeCoordinates.PaintEdgeHandles(TheView, EdgeIndex, false);

			// Drawn last so the selected handle sits on top of the edge handles.
			PaintSelectedHandle(TheView);
		}
	}

	public void CheckConsistency() throws Exception
	{
	}

	//===========================================================================
	// Edge manipulation methods
	protected int InsertCoordinateInEdge(int EdgeIndex, int CoordinateIndex, double X, double Y, double Z) throws Exception
	{
		return EdgeCoordinates.InsertCoordinateInEdge(EdgeIndex, CoordinateIndex, X, Y, Z);
	}

	protected void DeleteCoordinateInEdge(int EdgeIndex, int CoordinateIndex, boolean DeleteEmptyEdge) throws Exception
	{
			// The selection is read before the delete. It is cleared whenever it names the same
			// edge, even if it points at a different coordinate.
			STEdgeSelection	TheSelection = GetSelection();

			EdgeCoordinates.DeleteCoordinateInEdge(EdgeIndex, CoordinateIndex, DeleteEmptyEdge);

			if ((TheSelection != null)
			&&  (TheSelection.GetEdgeIndex() == EdgeIndex))
			{
				SetSelection(null);
			}
	}

	protected void SetCoordinateInEdge(int EdgeIndex, int CoordinateIndex, double X, double Y, double Z) throws Exception
	{
		EdgeCoordinates.SetCoordinateInEdge(EdgeIndex, CoordinateIndex, X, Y, Z);
	}

	public int	AddEdge(double[][] TheCoordinates, boolean DoUpdates) throws Exception
	{
		return EdgeCoordinates.AddEdge(TheCoordinates, DoUpdates);
	}

	public void RemoveEdge(int EdgeIndex) throws Exception
	{
		// The store removes the edge first; then a selection naming that edge is cleared.
		EdgeCoordinates.RemoveEdge(EdgeIndex);

		STEdgeSelection	TheSelection = GetSelection();
		if ((TheSelection != null)
		&&  (TheSelection.GetEdgeIndex() == EdgeIndex))
		{
			SetSelection(null);
		}
	}

	public void	MoveEdge(int EdgeIndex, double DeltaRefX, double DeltaRefY) throws Exception
	{
		EdgeCoordinates.MoveEdge(EdgeIndex, DeltaRefX, DeltaRefY);
	}

	//===========================================================================
	// Member access methods
	public boolean GetEdgeClosed(int EdgeIndex) throws Exception
	{
		return GetRegions().GetClosed();
	}

	public STBounds GetEdgeBounds(int EdgeIndex) throws Exception
	{
		return EdgeCoordinates.GetEdgeBounds(EdgeIndex);
	}

	public int GetNumCoordinatesInEdge(int EdgeIndex)
	{
		int	NumCoordinates = EdgeCoordinates.GetNumCoordinatesInEdge(EdgeIndex);

		return NumCoordinates;
	}

	public double[][] GetCoordinatesInEdge(int EdgeIndex) throws Exception
	{
		return EdgeCoordinates.GetCoordinatesInEdge(EdgeIndex);
	}

	protected int GetNumCoordinates() throws Exception
	{
		return EdgeCoordinates.GetNumCoordinates();
	}

	protected int GetCoordinates(double[][] OutputCoordinates, int Index) throws Exception
	{
		return EdgeCoordinates.GetAllCoordinates(OutputCoordinates, Index);
	}

	protected int	CopyCoordinates(double[][] InputCoordinates, int Index) throws Exception
	{
		return EdgeCoordinates.CopyAllCoordinates(InputCoordinates, Index);
	}

	public final void TakeCoordinatesForEdge(int EdgeIndex, double[][] NewCoordinates, boolean SendChangedMessages) throws Exception
	{
		EdgeCoordinates.TakeCoordinatesForEdge(EdgeIndex, NewCoordinates, SendChangedMessages);
	}

	protected double[][] GetCoordinatesInEdges(int[] EdgeIndexes) throws Exception
	{
		return EdgeCoordinates.GetCoordinatesInEdges(EdgeIndexes);
	}

	public final int GetMaxEdges()
	{
		int Result = 0;

		Result = EdgeCoordinates.GetMaxEdges();
		return Result;
	}

	public void RemoveUnused() throws Exception
	{
		// Skips the array when the store reports no edge slots. Otherwise GetRegions fills one
		// count per slot, and every slot with count 0 is removed, for example counts {2,0,1}
		// remove edge 1.
		if (EdgeCoordinates.GetMaxEdges() > 0)
		{
			int[]	EdgesInPolys = new int[EdgeCoordinates.GetMaxEdges()];
			GetRegions().GetEdgesInPolys(EdgesInPolys);
			for (int i = 0; i < EdgesInPolys.length; i++)
			{
				if (EdgesInPolys[i] == 0)
				{
					EdgeCoordinates.RemoveEdge(i);
					STEdgeSelection	TheSelection = GetSelection();
					if ((TheSelection != null)
					&&  (TheSelection.GetEdgeIndex() == i))
					{
						SetSelection(null);
					}
				}
			}
		}
	}

	public final void PaintEdgeHandles(STView TheView, int EdgeIndex) throws Exception
	{
		EdgeCoordinates.PaintEdgeHandles(TheView, EdgeIndex, false);
	}

	//===========================================================================
	// Constructors & destructors
	public STEdgesSimple()
	{
		// Created and parented before any other call, because properties, bounds and the mouse
		// handlers use the store without null checks.
		EdgeCoordinates = new STEdgesCoordinates();

		EdgeCoordinates.SetParent(this);
	}
}
