/*
 * Holds one vector region as an array of STRegionArea objects, where each area has polys: poly 0
 * is the outer boundary, and polys 1 and up are islands cut out of it. Most public methods check
 * the area index and hand the work to the STRegionArea in that slot. Settings are stored on the
 * parent STRegions and shared with every region under it: the region type, the number of
 * dimensions, the selection color and the dragging, creating and anchor state. Edits change the
 * coordinates, and SetBoundsDirty then clears the cached Shape and JTS Geometry, which GetShape
 * and GetGeometry rebuild when next asked. Mouse handling runs press, then drag, then release: the
 * press selects or creates geometry and starts a drag, and each drag event moves the selection by
 * the distance from the shared anchor.
 */
package com.ZalviVik.Vector;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.TIN.STTIN;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsDrawing;
import com.ZalviVik.Tool.STToolsItemContainer;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.Utility.STPolyUtil;
import com.ZalviVik.Utility.STShapeUtil;
import com.ZalviVik.Utility.STSystemUtil;
import com.vividsolutions.jts.geom.Geometry;

import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;

import javax.swing.JPopupMenu;

public class STRegion extends STArea {

	// Owned data
    private STRegionArea TheAreas[] = null;
	
    /**
     * Static, so all STRegion instances share these. Each MousePressed overwrites them with the
     * pressed point in reference units.
     */
    private static double LastRefX = 0.0;
    private static double LastRefY = 0.0;
    
        
    /**
     * The next slot that SetContainedObjectProperties fills while reading STX. SetProperties
     * resets it to 0 after sizing TheAreas.
     */
    private int LoadingAreaIndex = 0;
    
    private boolean ThisUnselecting = false;
    
    /**
     * Lazy caches built by GetShape and GetGeometry. SetBoundsDirty and Deallocate clear them, and
     * clone clears the shape but deep-copies the geometry.
     */
    private Shape TheShape = null;
    private Geometry TheGeometry = null;

    /**
     * Closed decides how polys are read. When it is true, hit tests use point-in-polygon and
     * outlines are drawn closed. When it is false, hit tests measure distance to segments. NONE
     * has a null Name, so its toString returns null.
     */
    public enum TYPE { 
    	NONE(null, false), 
    	POINTS("Points", false), 
    	LINESTRINGS("Networks of Lines (Polylines or LineStrings)", false), 
    	ELEMENTS("Polygonal Areas with Holes", true);
    	
    	public String Name = null;
    	public boolean Closed = false;
    	public String toString() {
    		return Name;
    	}
  	    TYPE(String NewName, boolean NewClosed) {
  	        Name = NewName;
  	        Closed = NewClosed;
  	    }
  	};
    
	/**
	 * The cast assumes the parent is an STRegions, and a different parent type throws
	 * ClassCastException. Type, dimensions, selection color and drag state all come through here.
	 */
	private STRegions GetRegions() {
		STRegions TheRegions = (STRegions) GetParent();
		return TheRegions;
	}

	// Provide the edges of the parent regions
	protected STEdges GetEdges() {
		STRegions TheRegions = (STRegions) GetParent();
		return TheRegions.GetEdges();
	}
	
	/**
	 * Returns the index of the first selected area, or -1 when there are no areas or none is
	 * selected. The loop stops as soon as AreaIndex is set.
	 */
	private int GetSelectedAreaIndex() {
		int AreaIndex = -1;
		
		if (TheAreas != null) {
			for (int i = 0; i < TheAreas.length && AreaIndex == -1; i++) {
				if (TheAreas[i].GetSelected()) {
					AreaIndex = i;
				}
			}
		}
		
		return AreaIndex;
	}

	/**
	 * Does nothing unless the region itself is selected. If one of its areas is selected, only
	 * that area moves. Otherwise every area moves by the same delta.
	 */
	private void MoveSelected(double DeltaRefX, double DeltaRefY) throws Exception {
		if (GetSelected()) {
			int AreaIndex = GetSelectedAreaIndex();
			if (AreaIndex != -1) {
				TheAreas[AreaIndex].MoveSelected(DeltaRefX, DeltaRefY);
			} else {
				Move(DeltaRefX, DeltaRefY);
			}
		}
	}

	/**
	 * The menu shows at pixel position X,Y. The action looks up the selected area when the item is
	 * chosen, not when the menu opens, so it acts on the selection that MousePressed set just
	 * before.
	 */
	private void ShowAreaPopupMenu(final STView TheView, final int X, final int Y) throws Exception {
		JPopupMenu ThePopupMenu = new JPopupMenu();
		STActionListener TheActionListener = new STActionListener() {
			
			public void ActionPerformed(ActionEvent evt) throws Exception { 
				DeleteArea(GetSelectedAreaIndex());
				RepaintViews();
			}};

		STSystemUtil.AddMenuItem(ThePopupMenu, "", "Delete Area", TheActionListener);
		
		TheView.ShowPopupMenu(ThePopupMenu, X, Y);
	}

	/**
	 * Both indexes are read when the item is chosen. DeletePoly treats poly index 0 as the whole
	 * area, but this menu is only opened for islands.
	 */
	private void ShowPolyPopupMenu(final STView TheView, final int X, final int Y) throws Exception {
		JPopupMenu ThePopupMenu = new JPopupMenu();
		STActionListener TheActionListener = new STActionListener() {
			
			public void ActionPerformed(ActionEvent evt) throws Exception { 
				final int AreaIndex = GetSelectedAreaIndex();
				final int PolyIndex = TheAreas[AreaIndex].GetSelectedPolyIndex();
				DeletePoly(AreaIndex, PolyIndex);
				RepaintViews();
			}};

		STSystemUtil.AddMenuItem(ThePopupMenu, "", "Delete Poly", TheActionListener);
		
		TheView.ShowPopupMenu(ThePopupMenu, X, Y);
	}

	/**
	 * The first outer poly becomes the result as a plain Shape. An AWT Area is built only once a
	 * second shape or an island appears. Later outer polys are added to the running union, and
	 * islands are subtracted from it. Example: area 0 with outer A0, and area 1 with outer A1 and
	 * island H1, gives (A0 ∪ A1) − H1. H1 is removed from the whole union, so it also cuts A0
	 * where they overlap. With no areas the result stays null.
	 */
	private Shape GetShape2() throws Exception {
		Shape TheResult = null;		
		Area TheArea = null;
		final int NumAreas = GetNumAreas();

		// Polys
		for (int AreaIndex = 0; AreaIndex < NumAreas; AreaIndex++) {
			double[][] TheCoordinates = GetCoordinatesInPoly(AreaIndex, 0);
			double[] Xs = TheCoordinates[0];
			double[] Ys = TheCoordinates[1];
			Shape NewShape = STShapeUtil.GetShape(Xs, Ys, Xs.length, GetType().Closed, 0);						 
			if (TheResult == null) {
				TheResult = NewShape;
			} else {
				if (TheArea == null) {
					TheArea = new Area(TheResult);
				}
				TheArea.add(new Area(NewShape));
			}


			// Islands
			int NumPolys = GetNumPolys(AreaIndex);
			for (int PolyIndex = 1; PolyIndex < NumPolys; PolyIndex++) {
				TheCoordinates = GetCoordinatesInPoly(AreaIndex, PolyIndex);
				Xs = TheCoordinates[0];
				Ys = TheCoordinates[1];
				NewShape = STShapeUtil.GetShape(Xs, Ys, Xs.length, GetType().Closed, 0);						 
				if (TheArea == null) {
					TheArea = new Area(TheResult);
				}
				TheArea.subtract(new Area(NewShape));
			}
		}
		if (TheArea != null) {
			TheResult = TheArea;
		}
		return TheResult;
	}

	/**
	 * Does nothing here, so the calls to GetSpatialData elsewhere leave TheAreas unchanged.
	 * Because the method is public and not final, a subclass can override it to load the areas.
	 */
	public void GetSpatialData() throws Exception {
		// Assume that STRegion owns its spatial data
	}

	/**
	 * super.clone copies fields shallowly, so the areas array would be shared. It is rebuilt with
	 * cloned areas, and each clone's parent is set to the new region so that edits stay apart from
	 * the original. On any exception the error is reported, and the clone may be null or partly
	 * built.
	 */
	public Object clone() {
		STRegion TheClone = null;
		
		try {
			TheClone = (STRegion) super.clone();

			// Clean up some of the caches in the clone
			TheClone.TheShape = null;
			if (TheClone.TheGeometry != null) {
				TheClone.TheGeometry = (Geometry) TheGeometry.clone();
			}

			if (TheAreas != null) {
				int NumAreas = TheAreas.length;
				TheClone.TheAreas = new STRegionArea[NumAreas];
				for (int AreaIndex = 0; AreaIndex < NumAreas; AreaIndex++) {
					TheClone.TheAreas[AreaIndex] = (STRegionArea) TheAreas[AreaIndex].clone();
					TheClone.TheAreas[AreaIndex].SetParent(TheClone);
				}
			}
		} catch (Exception e) {
			STReport.Error(e);
		}

		return TheClone;
	}

	/**
	 * The cast is safe only because super.equals returned true. The check walks this region's
	 * areas by index and skips its null slots. A null or missing target slot where this region has
	 * an area makes the result false. When this region has no areas, super.equals alone decides.
	 */
	public boolean equals(Object TheTarget) {
		boolean Result = super.equals(TheTarget);
		
		if (Result) {
			STRegion TargetRegion = (STRegion) TheTarget;

			
			if (Result && TheAreas != null) {
				if (TargetRegion.TheAreas != null) {
					for (int i = 0; i < TheAreas.length && Result; i++) {
						if (TheAreas[i] != null) {
							if (i < TargetRegion.TheAreas.length && TargetRegion.TheAreas[i] != null) {
								Result = TheAreas[i].equals(TargetRegion.TheAreas[i]);
							} else {
								Result = false;
							}
						}
					}
				} else {
					Result = false;
				}
			}
		}
		
		return Result;
	}
	
	/**
	 * Caches and areas are dropped before the superclass releases its own state.
	 */
	public void Deallocate() throws Exception {
		// Clean up caches
		TheShape = null;
		TheGeometry = null;
		
		// Clean up owned data
		TheAreas = null;
		
		super.Deallocate();
	}

	/**
	 * Writes a nested object named after the class, holding NumAreas and then the areas in index
	 * order. ReadProperties sizes the array from how many entries the array holds.
	 */
	public void WriteProperties(STJSONWriter TheWriter) throws Exception {
		super.WriteProperties(TheWriter);

		TheWriter.OpenObject(STRegion.class.getSimpleName());
		TheWriter.Write("NumAreas", GetNumAreas());
		TheWriter.OpenArray("TheAreas");
		for (int i = 0; i < GetNumAreas(); i++) {
			TheWriter.WriteObject(null, TheAreas[i]);
		}
		TheWriter.CloseArray();
		TheWriter.CloseObject();
	}
		
	/**
	 * The area count comes from the number of entries in "TheAreas", not from the written
	 * NumAreas. Each area gets its parent before reading its properties. If the class node is
	 * missing, TheAreas is left as it was.
	 */
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
		super.ReadProperties(ParentNode);

		STJSONReaderNode MyNode = ParentNode.GetChildNode(STRegion.class.getSimpleName());
		if (MyNode != null) {
			STJSONReaderNode TheAreasArray = MyNode.GetChildNode("TheAreas");
			int NumAreas = TheAreasArray.GetNumContent();
			TheAreas = new STRegionArea[NumAreas];
			for (int i = 0; i < NumAreas; i++) {
				STJSONReaderNode TheArrayEntry = TheAreasArray.GetChildNode(i);
				TheAreas[i] = new STRegionArea();
				TheAreas[i].SetParent(this);
				TheAreas[i].ReadProperties(TheArrayEntry);
			}
		}
	}

	/**
	 * Only the count is stored here. The area contents go out through
	 * GetContainedObjectsProperties.
	 */
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);

		TheSettings.Add(STRegion.class, "NumAreas", GetNumAreas());
	}
	
	/**
	 * Areas are appended in index order. SetContainedObjectProperties reads them back into slots
	 * 0, 1, 2 and so on, so this order has to match.
	 */
	public String GetContainedObjectsProperties(int TheLevel) throws Exception {
		String TheContent = "";
		
		TheContent = super.GetContainedObjectsProperties(TheLevel);
		for (int i = 0; i < GetNumAreas(); i++) {
			TheContent = TheAreas[i].WriteToSTX(STRegion.class, TheContent, TheLevel);
		}

		return TheContent;
	}

	/**
	 * Must run before the contained areas are read. It sizes TheAreas to NumAreas (0 when absent),
	 * keeps existing entries up to that size, and restarts the load index at slot 0.
	 */
	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);
		
		int NumAreas = TheSettings.Get(STRegion.class, "NumAreas", 0);
		SetNumAreas(NumAreas);
		LoadingAreaIndex = 0;
		
		SetBoundsDirty();
	}
	
	/**
	 * Handles STRegionArea entries whose container is STRegion by filling slots in sequence. Other
	 * class names under an STRegion container are ignored, and IndexStart comes back unchanged.
	 * Example: NumAreas 3 lets three entries fill slots 0 to 2, and a fourth would run past the
	 * array. Any exception, including that one, is replaced by a generic message that drops the
	 * cause.
	 */
	public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart) throws Exception {
		try {
			if (ContainerClassName.equals(STRegion.class.getSimpleName())) {
				if (ContainedObjectClassName.equals(STRegionArea.class.getSimpleName())) {
					TheAreas[LoadingAreaIndex] = new STRegionArea();
					TheAreas[LoadingAreaIndex].SetParent(this);
					IndexStart = TheAreas[LoadingAreaIndex].LoadFromString(TheString, IndexStart);
					LoadingAreaIndex++;
				}
			} else {
				IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
			}
			return IndexStart;
		} catch (Exception e) {
			throw new Exception("Sorry, there was an error reading the pattern from the file");
		}
	}
	
	/**
	 * When unselecting, the first selected area is cleared before the region itself, so
	 * GetSelectedAreaIndex afterwards finds nothing from that area.
	 */
	public void SetSelected(boolean New) throws Exception {
		if (!New) {
			int AreaIndex = GetSelectedAreaIndex();
			if (AreaIndex != -1) {
				TheAreas[AreaIndex].SetSelected(false);
			}
		}
		super.SetSelected(New);
		if (ThisUnselecting) {
			if (!New) {
				int i = 12;
			}
		}
	}

	/**
	 * Bounds are the union of the bounds of every non-null area. The first bounds found are
	 * cloned, so Include grows the copy and never the area's own bounds. With no areas, or none
	 * reporting bounds, the region's bounds are set to null.
	 */
	public void UpdateBounds() throws Exception {
		STBounds TheBounds = null;

		// Force the spatial data to load if possible
		if (TheAreas == null) {
			GetSpatialData();
		}

		if (TheAreas != null) {
			for (int AreaIndex = 0; AreaIndex < TheAreas.length; AreaIndex++) {
				STBounds Temp = null;
				if (TheAreas[AreaIndex] != null) {
					Temp = TheAreas[AreaIndex].GetBounds();
				}
				if (Temp != null) {
					if (TheBounds == null) {
						TheBounds = (STBounds) Temp.clone();
					} else {
						TheBounds.Include(Temp);
					}
				}
			}
		}							
		
		SetBounds(TheBounds);
	}

	/**
	 * Every structural edit that reaches this point invalidates both caches and marks the parent's
	 * bounds dirty. That includes InsertArea, DeleteArea_LowLevel, SetProperties and
	 * SpatialDataChanged. The region needs a parent for this.
	 */
	public void SetBoundsDirty() throws Exception {
		TheShape = null;
		TheGeometry = null;
		super.SetBoundsDirty();
		GetRegions().SetBoundsDirty();
	}
	
	/**
	 * First draws each area's bounding box with a temporary style: the selection color, a 2-pixel
	 * pen, and a fixed 16 font size in pixels. It then restores the style and lets the selected
	 * area draw its own handles. The style is restored again because that call may change it.
	 */
	public void PaintHandles(STView TheView) throws Exception {
		STStyle OldStyle = TheView.GetStyle();
		STStyle TheStyle = new STStyle();
		TheStyle.SetFontSizeInRefUnits(false);
		TheStyle.SetFontSize(16);
		TheStyle.SetPadding(4);
		TheStyle.SetPenColor(GetRegions().GetSelectionColor());
		TheStyle.SetPenWidth(2);
		TheView.SetStyle(TheStyle);
		if (TheAreas != null) {
			for (int AreaIndex = 0; AreaIndex < TheAreas.length; AreaIndex++) {
				if (TheAreas[AreaIndex] != null) {
					STBounds TheBounds = TheAreas[AreaIndex].GetBounds();
					TheView.DrawRefBounds(TheBounds);
				}
			}
		}
		TheView.SetStyle(OldStyle);
		
		if (TheAreas != null) {
			int AreaIndex = GetSelectedAreaIndex();
			if (AreaIndex != -1) {
				TheAreas[AreaIndex].PaintHandles(TheView);			
			}
		}

		TheView.SetStyle(OldStyle);		
	}
	
	/**
	 * Shifts every non-null area by the same delta in reference units.
	 */
	public void Move(double X, double Y) throws Exception {
		if (TheAreas != null) {
			for (int AreaIndex = 0; AreaIndex < TheAreas.length; AreaIndex++) {
				if (TheAreas[AreaIndex] != null) {
					TheAreas[AreaIndex].Move(X, Y);
				}
			}
		}
	}

	/**
	 * Returns false, so mouse moves are left to other handlers.
	 */
	public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception  {
		return false;
	}
	
	/**
	 * The hit tolerance is 8 pixels converted to reference units. With the arrow tool, a hit on
	 * poly 0 selects the area and a hit on an island selects that poly. A right click (BUTTON3)
	 * then opens the matching delete menu, and any other button starts a drag from the pressed
	 * point. Any hit marks the event used.
	 */
	public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception  {
		boolean Used = false;
		double Tolerance = TheView.GetRefWidthFromPixelWidth(8);
		LastRefX = TheView.GetRefXFromPixelX(TheEvent.getX());
		LastRefY = TheView.GetRefYFromPixelY(TheEvent.getY());
		
		STTool TheTool = STApp.GetCurrentTool();
		if (TheTool == STToolsItemContainer.TOOLS.TOOL_ARROW) {
			STRegionSelection TheRegionSelection = In(TheView, LastRefX, LastRefY, Tolerance);
			if (TheRegionSelection != null) {
				if (TheRegionSelection.PolySelected()) {
					if (TheRegionSelection.GetPolyIndex() == 0) {
						GetRegions().SetSelection(TheRegionSelection);
						if (TheEvent.getButton() == MouseEvent.BUTTON3) {
							ShowAreaPopupMenu(TheView, TheEvent.getX(), TheEvent.getY());
						} else {
							GetRegions().SetAnchor(LastRefX, LastRefY);
							GetRegions().SetDragging(true);
						}
					} else {
						GetRegions().SetSelection(TheRegionSelection);
						if (TheEvent.getButton() == MouseEvent.BUTTON3) {
							ShowPolyPopupMenu(TheView, TheEvent.getX(), TheEvent.getY());
						} else {
							GetRegions().SetAnchor(LastRefX, LastRefY);
							GetRegions().SetDragging(true);
						}
					}
				}
				Used = true;
			}
		} else if (TheTool == STToolsDrawing.TOOLS.TOOL_ADD_PENCIL ||
				TheTool == STToolsDrawing.TOOLS.TOOL_ADD_POLYGON) {
			// With the pencil or polygon tool, a press is only acted on while no shape is being
			// created. Every such press is marked used at the end.
			if (GetRegions().GetCreating() == false) {
				// Start a new polygon
				STRegionSelection Indexes = In(TheView, LastRefX, LastRefY, Tolerance);
				// Pressing inside an outer poly adds an island to that area. The island starts as
				// two identical points, for example (10,5) and (10,5). Vertex 1 of its first edge
				// is selected, so the following drag pulls the free end away from the start point.
				if (Indexes != null && Indexes.PolySelected() && Indexes.GetPolyIndex() == 0) {
					double[][] TheCoordinates = new double[][] { {LastRefX, LastRefX}, {LastRefY, LastRefY} };
					int AreaIndex = Indexes.GetAreaIndex();
					int PolyIndex = InsertPoly(AreaIndex, -1, TheCoordinates);
					int[] EdgeIndexes = GetEdgeIndexes(AreaIndex, PolyIndex);
					int EdgeIndex = EdgeIndexes[0];

					GetEdges().SetSelected(EdgeIndex, 1, -1);
					GetRegions().SetDragging(true);
					GetRegions().SetCreating(true);
					Used = true;
				}
				// With topological edges, a press on an existing vertex starts a new area. Its
				// first edge is added from that vertex, so the new poly is joined to the existing
				// network.
				if (!Used) {
					STEdges TheEdges = GetEdges();
					if (TheEdges instanceof STEdgesTopological) {
						STEdgesTopological TheEdgesTopological = (STEdgesTopological) TheEdges;
						int VertexIndex = TheEdgesTopological.InVertex(TheView, LastRefX, LastRefY, Tolerance);
						if (VertexIndex != -1) {
							int AreaIndex = InsertArea(-1);
							int PolyIndex = InsertPoly(AreaIndex, -1, null);
							int EdgeIndex = TheEdgesTopological.AddEdge2(new double[][]{{LastRefX}, {LastRefY}}, false, VertexIndex, -1);
							InsertEdgeIndexIntoPoly(AreaIndex, PolyIndex, 0, EdgeIndex);
							GetEdges().SetSelected(EdgeIndex, 1, -1);
							GetRegions().SetDragging(true);
							GetRegions().SetCreating(true);
							Used = true;
						}
					}
					// Otherwise a new area starts at the pressed point. Topological edges get a
					// new edge with a second coordinate inserted at the same point. Other edge
					// sets get a poly made of the two-point array. In both cases vertex 1 is
					// selected for dragging.
					if (!Used) {
						double[][] TheCoordinates = new double[][] { {LastRefX, LastRefX}, {LastRefY, LastRefY} };
						int AreaIndex = InsertArea(-1);
						int PolyIndex;
						if (TheEdges instanceof STEdgesTopological) {
							STEdgesTopological TheEdgesTopological = (STEdgesTopological) TheEdges;
							PolyIndex = InsertPoly(AreaIndex, -1, null);
							int EdgeIndex = TheEdgesTopological.AddEdge2(new double[][]{{LastRefX}, {LastRefY}}, false, -1, -1);
							TheEdgesTopological.InsertCoordinateInEdge(EdgeIndex, 1, LastRefX, LastRefY, 0);
							InsertEdgeIndexIntoPoly(AreaIndex, PolyIndex, 0, EdgeIndex);
						} else {
							PolyIndex = InsertPoly(AreaIndex, -1, TheCoordinates);
						}
						int[] EdgeIndexes = GetEdgeIndexes(AreaIndex, PolyIndex);
						int EdgeIndex = EdgeIndexes[0];

						GetEdges().SetSelected(EdgeIndex, 1, -1);
						GetRegions().SetDragging(true);
						GetRegions().SetCreating(true);
					}
				}
				Used = true;
			}
		}
		
		if (Used) {
			RepaintViews();
		}

		return Used;
	}
	
	/**
	 * Acts only while the parent reports a drag. The point is snapped with STItem.GetGridded and
	 * the delta is taken from the anchor. The anchor then moves to the snapped point, so each
	 * event applies only the new part of the movement. Example: anchor (10,5) and snapped point
	 * (12,5) give a move of (2,0), and the new anchor is (12,5). The pencil tool is excluded from
	 * moving.
	 */
	public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception {
		boolean Used = false;
		double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
		double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
		
		if (GetRegions().GetDragging()) {
			final double[] TheCoordinate = STItem.GetGridded(RefX, RefY);
			RefX = TheCoordinate[0];
			RefY = TheCoordinate[1];
	
			final double DeltaX = RefX - GetRegions().GetAnchorX();
			final double DeltaY = RefY - GetRegions().GetAnchorY();

			STTool TheTool = STApp.GetCurrentTool();
			if (TheTool != STToolsDrawing.TOOLS.TOOL_ADD_PENCIL) {
				MoveSelected(DeltaX, DeltaY);
				GetRegions().SetAnchor(RefX, RefY);
				Used = true;
				if (Used) {
					RepaintViews();
				}
			}
		}

		return Used;
	}

	/**
	 * Ends any drag and reports the event as used only if a drag was active. Other tools already
	 * repainted while dragging, so only the pencil repaints here. The parent's creating flag is
	 * left as it is.
	 */
	public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception {
		boolean Used = false;

		if (GetRegions().GetDragging()) {
			Used = true;
			GetRegions().SetDragging(false);

			// TODO: Add in mouse button information so we can act differently based on left 
			// or right buttons
			STTool TheTool = STApp.GetCurrentTool();
			if (TheTool == STToolsDrawing.TOOLS.TOOL_ADD_PENCIL) {
				RepaintViews();
			}
		}
		
		return Used;
	}

	/**
	 * Skipped when the region has no bounds or lies outside the view. For the POINTS type, each
	 * coordinate of each area's poly 0 is drawn as a circle mark, with Z set to 0 when no Z row
	 * exists. Other types are filled through the view, and then every poly's outline is drawn
	 * closed or open according to the type.
	 */
	public final void PaintContent(STView TheView) throws Exception {
		STBounds TheBounds = GetBounds();

		if (TheBounds != null && TheView.IsVisible(TheBounds)) {
			if ((GetType() == STRegion.TYPE.POINTS)) {
				final int NumAreas = GetNumAreas();
				for (int AreaIndex = 0; AreaIndex < NumAreas; AreaIndex++) {
					final double[][] TheCoordinates = GetCoordinatesInPoly(AreaIndex, 0);
					final double[] Xs = TheCoordinates[0];
					final double[] Ys = TheCoordinates[1];
					double[] Zs = null;
					if (TheCoordinates.length > 2) {
						Zs = TheCoordinates[2];
					}

					for (int CoordinateIndex = 0; CoordinateIndex < Xs.length; CoordinateIndex++) {
						double Z = 0;
						if (Zs != null) {
							Z = Zs[CoordinateIndex];
						}

						TheView.PaintRefMark(STPolyUtil.MARK_TYPE.CIRCLE, 1, Xs[CoordinateIndex], Ys[CoordinateIndex], Z);
					}
				}
			} else {
				TheView.FillRefArea(this);

				boolean Closed = GetClosed();
				int NumAreas = GetNumAreas();
				for (int AreaIndex = 0; AreaIndex < NumAreas; AreaIndex++) {
					int NumPolys = GetNumPolys(AreaIndex);
					if (NumPolys > 0) {
						for (int PolyIndex = 0; PolyIndex < NumPolys; PolyIndex++) {
							final double[][] TheCoordinates = GetCoordinatesInPoly(AreaIndex, PolyIndex);
							final double[] Xs = TheCoordinates[0];
							final double[] Ys = TheCoordinates[1];
							double[] Zs = null;
							if (TheCoordinates.length > 2) {
								Zs = TheCoordinates[2];
							}
							if (Xs != null) {
								TheView.DrawRefLines(Xs, Ys, Zs, Xs.length, Closed, 1);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Each area counts as one subarea.
	 */
	public int GetMaxSubareas() throws Exception {
		return GetNumAreas();
	}
	
	/**
	 * Returns the area in that slot, or null for an empty slot or no areas. An index past the end
	 * throws.
	 */
	public STArea GetSubarea(int Index) throws Exception {
		STArea TheSubVector = null;
				
		GetSpatialData();
		
		if (TheAreas != null) {
			if (TheAreas[Index] != null) {
				TheSubVector = TheAreas[Index];
			}
		}

		return TheSubVector;
	}
	
	/**
	 * Non-static inner exception thrown by InsertPoly, DeletePoly and InsertEdgeIndexIntoPoly when
	 * there are no areas or the area index is out of range.
	 */
	public class STAreaIndexException extends Exception {
        public STAreaIndexException() {
        	super("Sorry, the AreaIndex is out of bounds");
        }
    }
	
	/**
	 * The parent must be set first, because type, dimensions and bounds propagation all go through
	 * GetRegions.
	 */
	public STRegion(STRegions TheParent) throws Exception {
		SetParent(TheParent);
		TheAreas = null;
	}

	/**
	 * The array is indexed [area][poly][dimension][point], where dimension 0 is X, 1 is Y and an
	 * optional 2 is Z. Example: one square with one hole has the shape [1][2][2][n]. SetNumAreas
	 * leaves new slots null, so SetNumPolys has to run before TakeCoordinatesInPoly: it creates
	 * the missing area, and TakeCoordinatesInPoly throws on a null slot.
	 */
	public void SetRegion(double[][][][] NewExtentPolgyon) throws Exception {
		SetNumAreas(NewExtentPolgyon.length);
		for (int AreaIndex = 0; AreaIndex < NewExtentPolgyon.length; AreaIndex++) {
			SetNumPolys(AreaIndex, NewExtentPolgyon[AreaIndex].length);
			for (int PolyIndex = 0; PolyIndex < NewExtentPolgyon[AreaIndex].length; PolyIndex++) {
				double[][] PolyData = NewExtentPolgyon[AreaIndex][PolyIndex];
				TakeCoordinatesInPoly(AreaIndex, PolyIndex, PolyData);
			}
		}
	}
	
	/**
	 * Wraps a single area's polys as area 0.
	 */
	public void SetRegion(double[][][] NewExtentPolgyon) throws Exception {
		double[][][][] TempData = new double[1][][][];
		TempData[0] = NewExtentPolgyon;
		SetRegion(TempData);
	}
	
	/**
	 * Wraps a single poly as area 0, poly 0.
	 */
	public void SetRegion(double[][] NewExtentPolgyon) throws Exception {
		double[][][][] TempData = new double[1][1][][];
		TempData[0][0] = NewExtentPolgyon;
		SetRegion(TempData);
	}
	
	/**
	 * When NumPoints differs from the number of points given, only the first NumPoints points are
	 * copied into new arrays. Example: 10 points with NumPoints 4 keeps points 0 to 3. Z is kept
	 * only when a third row exists. A NumPoints larger than the data throws
	 * ArrayIndexOutOfBoundsException. The result is always one area with one poly.
	 */
	public void SetRegion(double[][] Coordinates, int NumPoints) throws Exception {
		if (NumPoints != Coordinates[0].length) {
			double[] PolyXs = new double[NumPoints];
			double[] PolyYs = new double[NumPoints];
			double[] PolyZs = null;
			double[][] NewCoordinates = null;
			if (Coordinates.length > 2) {
				PolyZs = new double[NumPoints];
				NewCoordinates = new double[][] { PolyXs, PolyYs, PolyZs };
			} else {
				NewCoordinates = new double[][] { PolyXs, PolyYs };
			}
			for (int i = 0; i < NumPoints; i++) {
				try {
					PolyXs[i] = Coordinates[0][i];
					PolyYs[i] = Coordinates[1][i];
					if (PolyZs != null) {
						PolyZs[i] = Coordinates[2][i];
					}
				} catch (Exception e) {
					throw e;
				}
			}
			SetNumAreas(1);
			SetNumPolys(0, 1);
			TakeCoordinatesInPoly(0, 0, NewCoordinates);
		} else {
			SetNumAreas(1);
			SetNumPolys(0, 1);
			TakeCoordinatesInPoly(0, 0, Coordinates);
		}
	}

	/**
	 * An empty geometry is treated like null, so the region just ends up with no areas. The region
	 * type is set on the parent from the geometry, which changes it for every sibling region as
	 * well. The geometry is cached before it is converted into areas.
	 */
	public void SetRegion(Geometry New) throws Exception {
		if (New != null && New.isEmpty()) {
			New = null;
		}
		DeleteAllAreas();
		if (New != null) {
			GetRegions().SetRegionType(STJTSUtil.GetRegionType(New));
			TheGeometry = New;
			STJTSUtil.AddGeometryToRegion(TheGeometry, this);
		}
	}
	
	/**
	 * The type is stored on the parent, so it applies to every region in that STRegions.
	 */
	public void SetType(TYPE NewType) throws Exception {
		GetRegions().SetRegionType(NewType);
	}
	
	public final TYPE GetType () {
		return GetRegions().GetRegionType();
	}
	
	public void SetNumDimensions(int NewNumDimensions) {
		GetRegions().SetNumDimensions(NewNumDimensions);
	}
	
	/**
	 * Throws when no type is set. NONE is not null, so it counts as open.
	 */
	public final boolean GetClosed() throws Exception {
		if (GetType() == null) {
			throw new Exception("Sorry, the type must be set");
		}
		
		return GetType().Closed;
	}
	
	/**
	 * Returns 0 for a null slot. An index at or past the end throws "Array overrun".
	 */
	public final int GetNumPolys(int AreaIndex) throws Exception {
		int Result = 0;
		
		if (AreaIndex >= TheAreas.length) {
			throw new Exception("Array overrun");
		} else {
			GetSpatialData();

			// We may get a null if the region has been emptied
			if (TheAreas != null) {
				if (TheAreas[AreaIndex] != null) {
					Result = TheAreas[AreaIndex].GetNumPolys();
				}
			}
		}

		return Result;
	}

	/**
	 * Creates and parents an area in an empty slot, which lets SetRegion fill slots that
	 * SetNumAreas left null. Does nothing when there are no areas.
	 */
	public final void SetNumPolys(int AreaIndex, int NumPolys) throws Exception {
		if (TheAreas != null) {
			if (TheAreas[AreaIndex] == null) {
				TheAreas[AreaIndex] = new STRegionArea();
				TheAreas[AreaIndex].SetParent(this);
			}
			TheAreas[AreaIndex].SetNumPolys(NumPolys);
		}
	}
	
	/**
	 * The poly index that comes back is the one the area reports. MousePressed passes -1 and uses
	 * the returned value.
	 */
	public int InsertPoly(int AreaIndex, int PolyIndex, double[][] Coordinates) throws Exception {
		if (TheAreas == null || AreaIndex < 0 || AreaIndex >= TheAreas.length) {
			throw new STAreaIndexException();
			
		} else {
			if (TheAreas != null) {
				PolyIndex = TheAreas[AreaIndex].InsertPoly(PolyIndex, Coordinates);
			}
		}
		return PolyIndex;
	}
	
	/**
	 * A null slot is skipped without error.
	 */
	public final void DeletePoly(int AreaIndex, int PolyIndex) throws Exception {
		if (TheAreas == null || AreaIndex < 0 || AreaIndex >= TheAreas.length) {
			throw new STAreaIndexException();
			
		} else {
			if (TheAreas != null && TheAreas[AreaIndex] != null) {
				if (PolyIndex == 0) {
					// This poly controls the area
					DeleteArea(AreaIndex);
				} else {
					// This poly is one of the islands
					TheAreas[AreaIndex].DeletePoly(PolyIndex);
				}
			}
		}
	}
	
	/**
	 * Returns the position the area reports, or -1 when the slot is null.
	 */
	public int InsertEdgeIndexIntoPoly(int AreaIndex, int PolyIndex, int EdgeIndexIndex, int EdgeIndex) throws Exception {
		EdgeIndexIndex = -1;
		
		if (TheAreas == null || AreaIndex < 0 || AreaIndex >= TheAreas.length) {
			throw new STAreaIndexException();
			
		} else {
			if (TheAreas != null && TheAreas[AreaIndex] != null) {
				EdgeIndexIndex = TheAreas[AreaIndex].InsertEdgeIndexIntoPoly(PolyIndex, EdgeIndexIndex, EdgeIndex);
			}
		}
		return EdgeIndexIndex;
	}

	/**
	 * Returns null when there are no areas or the slot is empty.
	 */
	public final int[] GetEdgeIndexes(int AreaIndex, int PolyIndex) {
		int[] EdgeIndexes = null;

		if (TheAreas != null) {
			if (TheAreas[AreaIndex] != null) {
				EdgeIndexes = TheAreas[AreaIndex].GetEdgeIndexes(PolyIndex);
			}
		}

		return EdgeIndexes;
	}
	
	/**
	 * Returns 0 for no areas, an index past the end, or an empty slot.
	 */
	public final int GetNumEdgeIndexes(int AreaIndex, int PolyIndex) {
		int NumEdgeIndexes = 0;

		if (TheAreas != null && AreaIndex < TheAreas.length) {
			if (TheAreas[AreaIndex] != null) {
				NumEdgeIndexes = TheAreas[AreaIndex].GetNumEdgeIndexes(PolyIndex); 
			}
		}

		return NumEdgeIndexes;
	}
	
	/**
	 * No checks: a null array or slot, or a bad index, throws.
	 */
	public final void SetEdgeIndexes(int AreaIndex, int PolyIndex, int[] EdgeIndexes) throws Exception {
		TheAreas[AreaIndex].SetEdgeIndexes(PolyIndex, EdgeIndexes);
	}

	/**
	 * Counts slots, including null ones.
	 */
	public final int GetNumAreas() throws Exception {
		int Result = 0;

		if (TheAreas == null) {
			GetSpatialData();
		}
		if (TheAreas != null) {
			Result = TheAreas.length;
		}
				
		return Result;
	}

	/**
	 * Keeps the first min(old, new) areas. Example: growing from 3 to 5 leaves slots 3 and 4 null.
	 * Shrinking drops the tail without removing edges or clearing parents. A count of 0 leaves an
	 * empty array, not null.
	 */
	public final void SetNumAreas(int NewNum) throws Exception {
		if (TheAreas == null) {
			GetSpatialData();
		}
		STRegionArea[] NewSpatialData = new STRegionArea[NewNum];

		if (TheAreas != null) {
			int CopyNum = NewNum;
			if (TheAreas.length < CopyNum) {
				CopyNum = TheAreas.length;
			}
			for (int AreaIndex = 0; AreaIndex < CopyNum; AreaIndex++) {
				NewSpatialData[AreaIndex] = TheAreas[AreaIndex];
			}
		}

		TheAreas = NewSpatialData;
	}

	/**
	 * -1 appends. Example: inserting at 1 into [a0, a1] gives [a0, new, a1]. With no array, a
	 * one-slot array is made, the index is forced to 0, and bounds are not marked dirty on that
	 * path.
	 */
	public int InsertArea(int AreaIndex) throws Exception {
		if (TheAreas == null) {
			TheAreas = new STRegionArea[1];
			TheAreas[0] = new STRegionArea();
			TheAreas[0].SetParent(this);
			AreaIndex = 0;
			
		} else {
			if (AreaIndex == -1) {
				AreaIndex = TheAreas.length;
			}
			int NumAreas = TheAreas.length;
			int NewNumAreas = NumAreas + 1;
			STRegionArea[] NewSpatialData = new STRegionArea[NewNumAreas];
			
			for (int i = 0; i < AreaIndex; i++) {
				NewSpatialData[i] = TheAreas[i];
			}
			NewSpatialData[AreaIndex] = new STRegionArea();
			NewSpatialData[AreaIndex].SetParent(this);
			for (int i = NewNumAreas - 1; i > AreaIndex; i--) {
				NewSpatialData[i] = TheAreas[i - 1];
			}
			
			TheAreas = NewSpatialData;
		
			SetBoundsDirty();
		}
		
		return AreaIndex;
	}
	
	/**
	 * Removes the slot and shifts later areas down. Example: deleting 1 from [a0, a1, a2] gives
	 * [a0, a2]. The removed area's parent is cleared. Edges are left as they are, unlike
	 * DeleteArea.
	 */
	protected void DeleteArea_LowLevel(int AreaIndex) throws Exception {
		if (TheAreas != null && TheAreas.length > 0) {
			if (TheAreas.length == 0) {
				TheAreas = null;
				
			} else {
				int NewNumAreas = TheAreas.length - 1;
				STRegionArea[] NewSpatialData = new STRegionArea[NewNumAreas];
				
				for (int i = 0; i < AreaIndex; i++) {
					NewSpatialData[i] = TheAreas[i];
				}
				TheAreas[AreaIndex].SetParent(null);
				
				try {
					for (int i = AreaIndex; i < NewNumAreas; i++) {
						NewSpatialData[i] = TheAreas[i + 1];
					}
				} catch (Exception e) {
					throw e;
				}
				TheAreas = NewSpatialData;
			}
			
			SetBoundsDirty();
		}
	}
	
	/**
	 * Only asks the area to remove its edges, and no slot is removed here. In this class, slots
	 * are dropped by DeleteArea_LowLevel, which EdgeRemoved calls once an area has no non-null
	 * polys left.
	 */
	public void DeleteArea(int AreaIndex) throws Exception {
		if (TheAreas != null && TheAreas.length > 0) {
			TheAreas[AreaIndex].RemoveEdgesForArea();
		}
	}

	/**
	 * Works from the last area backwards. If removing the edges did not shrink the array, the last
	 * slot is cut off directly, so the loop always moves forward. A null last slot is simply cut
	 * off. The region ends with TheAreas null.
	 */
	public final void DeleteAllAreas() throws Exception {
		{
			while (GetNumAreas() > 0) {
				try {
					int NumAreas = GetNumAreas();
					if (TheAreas[NumAreas - 1] != null) {
						TheAreas[NumAreas - 1].RemoveEdgesForArea();
					}
					if (GetNumAreas() == NumAreas) {
						SetNumAreas(NumAreas - 1);
					}
				} catch (Exception e) {
					throw e;
				}
			}
		}
		TheAreas = null;
	}

	/**
	 * Acts only when the region is selected. SetSelected(false) clears the first selected area,
	 * and the loop then unselects the contents of any area that still reports itself selected.
	 */
	public void UnselectContents() throws Exception {
		if (GetSelected()) {
			SetSelected(false);
			
			if (TheAreas != null) {
				for (int i = 0; i < TheAreas.length; i++) {
					if (TheAreas[i] != null) {
						if (TheAreas[i].GetSelected()) {				
							TheAreas[i].UnselectContents();
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null only when there are no areas. An index past the end throws.
	 */
	public final STRegionArea GetArea(int AreaIndex) throws Exception {
		STRegionArea Result = null;
		
		try {
			if (TheAreas != null) {
				Result = TheAreas[AreaIndex];
			}
		} catch (Exception e) {
			throw e;
		}
		
		return Result;
	}

	/**
	 * Creates a one-area array if none exists, so DestinAreaIndex must be 0 in that case. Bounds
	 * and caches are then marked dirty.
	 */
	public final void CopyArea(STRegion InputRegion, int SourceAreaIndex, int DestinAreaIndex) throws Exception {
		GetSpatialData();
		if (TheAreas == null) {
			TheAreas = new STRegionArea[1];
			TheAreas[0] = new STRegionArea();
			TheAreas[0].SetParent(this);
		}
		TheAreas[DestinAreaIndex].CopyArea(InputRegion.GetArea(SourceAreaIndex));
		SpatialDataChanged(DestinAreaIndex);
	}
	
	/**
	 * Does nothing when there are no areas.
	 */
	public final void FlipArea(int AreaIndex) throws Exception {
		GetSpatialData();
		if (TheAreas != null) {
			TheAreas[AreaIndex].FlipArea();
		}
	}

	/**
	 * Returns null when there are no areas or the slot is empty.
	 */
	public final STBounds GetAreaBounds(int AreaIndex) throws Exception {
		STBounds TheResult = null;
		
		GetSpatialData();
		if (TheAreas != null) {
			if (TheAreas[AreaIndex] != null) {
				TheResult = TheAreas[AreaIndex].GetBounds();	
			}
		}
		
		return TheResult;
	}
	
	public void MoveArea(int AreaIndex, double DeltaRefX, double DeltaRefY) throws Exception {
		if (TheAreas != null) {
			if (TheAreas[AreaIndex] != null) {
				TheAreas[AreaIndex].Move(DeltaRefX, DeltaRefY);
			}
		}
	}

	/**
	 * Areas are tested in order, and the first hit wins. Within an area, polys are tested from
	 * last to first, so an island is found before the outer poly 0 that contains it. Example: a
	 * press inside island 1 of area 0 selects (0, 1), and MousePressed then offers Delete Poly.
	 * For closed types the tolerance only widens the bounds check. For open types it is the
	 * largest segment distance that still counts as a hit. The result carries this region's index
	 * within the parent.
	 */
	public final STRegionSelection In(STView TheView, double RefX, double RefY, double Tolerance) throws Exception {
		STRegionSelection Result = null;
		
		GetSpatialData();
		if (Result == null && TheAreas != null) {
			final int NumAreas = GetNumAreas();
			for (int AreaIndex = 0; AreaIndex < NumAreas && Result == null; AreaIndex++) {
			
				STBounds TheBounds = GetAreaBounds(AreaIndex);
				if (TheBounds != null && TheBounds.In(RefX, RefY, Tolerance)) {
					int NumPolys = GetNumPolys(AreaIndex);
					for (int PolyIndex = NumPolys - 1; PolyIndex >= 0 && Result == null; PolyIndex--) {
						final double[][] TheCoordinates = GetCoordinatesInPoly(AreaIndex, PolyIndex);
						final double[] Xs = TheCoordinates[0];
						final double[] Ys = TheCoordinates[1];
						double[] Zs = null;
						if (TheCoordinates.length > 2) {
							Zs = TheCoordinates[2];
						}
						if (GetType().Closed && Result == null) {
							boolean Inside = STGeometryUtil.InsideAPolygon(RefX, RefY, Xs, Ys, Xs.length);
							if (Inside) {
								Result = STRegionSelection.SelectPoly(GetRegions().GetRegionIndex(this), AreaIndex, PolyIndex);
							}
						} else {
							// See if the points are close enough to a segment
							for (int Index = 0; Result == null && Index < Xs.length - 1; Index++) {
								final double Distance = STGeometryUtil.DistanceToSegment(Xs[Index], Ys[Index], Xs[Index + 1], Ys[Index + 1], RefX, RefY);
								if (Distance <= Tolerance) {
									Result = STRegionSelection.SelectPoly(GetRegions().GetRegionIndex(this), AreaIndex, PolyIndex);
								}
							}
						}
					}
				}
			}
		}
						
		return Result;
	}
	
	/**
	 * The area named in the selection gets it, and every other area is unselected. A null
	 * selection unselects all areas, but the region is still marked selected and repainted.
	 */
	public void SetSelection(STRegionSelection NewSelection) throws Exception {
		int AreaIndex = -1;
		if (NewSelection != null) {
			AreaIndex = NewSelection.GetAreaIndex();
		}
		for (int i = 0; i < TheAreas.length; i++) {
			if (TheAreas != null) {
				if (i == AreaIndex) {
					TheAreas[i].SetSelection(NewSelection);
				} else {
					TheAreas[i].SetSelected(false);
				}
			}
		}
		
		SetSelected(true);
		RepaintViews();
	}

	/**
	 * Empty areas become null slots rather than being removed, so the count stays the same. A
	 * failure in one area is reported, and the loop moves on to the next.
	 */
	public final void CompressSpatialData() throws Exception {
		int NumAreas = GetNumAreas();

		for (int AreaIndex = 0; AreaIndex < NumAreas; AreaIndex++) {
			try {
				if (TheAreas[AreaIndex] != null) {
					if (!TheAreas[AreaIndex].AreaHasData()) {
						TheAreas[AreaIndex] = null;
					}
				}
			} catch (Exception e) {
				STReport.Error(e);
			}
		}
	}
	
	/**
	 * The index is not used. Any change dirties the whole region.
	 */
	public final void SpatialDataChanged(int AreaIndex) throws Exception {
		SetBoundsDirty();
	}

	/**
	 * Built once from the areas and kept until SetBoundsDirty clears it. Returns null when there
	 * are no areas.
	 */
	public Shape GetShape() throws Exception {
		if (TheShape == null) {
			if (TheAreas == null) {
				GetSpatialData();
			}
			if (TheAreas != null) {
				TheShape = GetShape2();
			}
		}
		return TheShape;
	}
	
	/**
	 * Returns null when there are no areas. The slot itself is not checked for null.
	 */
	public STTIN GetTIN(int AreaIndex) throws Exception {
		STTIN TheResult = null;
		
		if (TheAreas != null) {
			TheResult = TheAreas[AreaIndex].GetTIN();
		}
		
		return TheResult;
	}

	/**
	 * Empty areas are nulled first, so the conversion sees only areas with data. The result is
	 * cached until SetBoundsDirty.
	 */
	public final Geometry GetGeometry() throws Exception {
		if (TheGeometry == null) {
			GetSpatialData();
			CompressSpatialData();

			if (TheAreas != null) {
				TheGeometry = STJTSUtil.GetGeometry(this, GetType());
			}
		}
		return TheGeometry;
	}

	/**
	 * Comes from the parent. The starting value of 2 is always overwritten.
	 */
	public final int GetNumDimensions() {
		int NumDimensions = 2;
		
		NumDimensions = GetRegions().GetNumDimensions();
		
		return NumDimensions;
	}

	/**
	 * Throws unless the area slot already exists, so callers create it first, as SetNumPolys does
	 * in SetRegion.
	 */
	public final void TakeCoordinatesInPoly(int AreaIndex, int PolyIndex, double[][] Coordinates) throws Exception {
		if (TheAreas != null) {
			GetSpatialData();
		}
		if (TheAreas != null && TheAreas[AreaIndex] != null) {
			if (TheAreas[AreaIndex] == null) {
				TheAreas[AreaIndex] = new STRegionArea();
				TheAreas[AreaIndex].SetParent(this);
			}
			TheAreas[AreaIndex].TakeCoordinatesInPoly(PolyIndex, Coordinates);
		} else {
			throw new Exception("Sorry, the spatial data is not available");
		}
	}

	/**
	 * Returns null when there are no areas or the slot is empty.
	 */
	public final boolean[] GetEdgesDirectionsInPoly(int AreaIndex, int PolyIndex) throws Exception {
		boolean[] Result = null;
		
		if (TheAreas != null) {
			if (TheAreas[AreaIndex] != null) {
				Result = TheAreas[AreaIndex].GetEdgesDirections(PolyIndex);
			}
		}

		return Result;
	}
	
	/**
	 * Returns rows for X and Y, plus Z when present. Returns null when the area is missing.
	 */
	public final double[][] GetCoordinatesInPoly(int AreaIndex, int PolyIndex) throws Exception {
		double[][] TheCoordinates = null;
		
		if (TheAreas != null) {
			if (TheAreas[AreaIndex] != null) {
				TheCoordinates = TheAreas[AreaIndex].GetCoordinates(PolyIndex);
			}
		}

		return TheCoordinates;
	}

	/**
	 * Dimension 0 is X, 1 is Y and 2 is Z. Returns null when the poly has fewer rows than that, or
	 * when the area is missing.
	 */
	public final double[] GetCoordinateValuesInPoly(int AreaIndex, int PolyIndex, int Dimension) throws Exception {
		double[] TheXs = null;
		
		if (TheAreas != null) {
			GetSpatialData();
		}
		
		try {
			if (TheAreas != null) {
				if (TheAreas[AreaIndex] != null) {
					final double[][] TheCoordinates = TheAreas[AreaIndex].GetCoordinates(PolyIndex);
					if (TheCoordinates != null && Dimension < TheCoordinates.length) {
						TheXs = TheCoordinates[Dimension];
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}

		return TheXs;
	}
	
	/**
	 * A missing area is ignored without error.
	 */
	public final void SetCoordinateInPoly(int AreaIndex, int PolyIndex, int CoordinateIndex, double X, double Y, double Z, double T) throws Exception {
		if (TheAreas != null) {
			GetSpatialData();
		}

		if (TheAreas != null) {
			if (TheAreas[AreaIndex] != null) {
				TheAreas[AreaIndex].SetCoordinateInPoly(PolyIndex, CoordinateIndex, X, Y, Z, T);
			}
		}
	}
	
	/**
	 * Returns null when there are no areas or the slot is empty.
	 */
	public final double[][] GetPointsInPoly(int AreaIndex, int PolyIndex) throws Exception {
		double[][] TheCoordinates = null;
		
		if (TheAreas != null) {
			if (TheAreas[AreaIndex] != null) {
				TheCoordinates = TheAreas[AreaIndex].GetPointsInPoly(PolyIndex);
			}
		}
		
		return TheCoordinates;
	}
	
	/**
	 * Passes the change to every area. Each area decides whether it uses the edge.
	 */
	public final void EdgeChanged(int EdgeIndex) throws Exception {
		if (TheAreas != null) {
			for (int i = 0; i < TheAreas.length; i++) {
				if (TheAreas[i] != null) {
					TheAreas[i].EdgeChanged(EdgeIndex);
				}
			}
		}
	}

	/**
	 * Each area drops its references to the removed edge, and an area left with no non-null polys
	 * is removed. Example: in [a0, a1, a2], if a1 empties it is removed, and index 1 is checked
	 * again to reach the former a2.
	 */
	public final void EdgeRemoved(int EdgeIndex) throws Exception {
		if (TheAreas != null) {
			for (int AreaIndex = 0; AreaIndex < TheAreas.length; AreaIndex++) {
				if (TheAreas[AreaIndex] != null) {
					TheAreas[AreaIndex].EdgeRemoved(EdgeIndex);
					if (TheAreas[AreaIndex].GetNumNonNullPolys() == 0) {
						// Removing an area here shifts later areas down one slot, so the loop
						// index steps back to visit the area that moves into this slot.
						DeleteArea_LowLevel(AreaIndex);
						AreaIndex--;
					}
				}
			}
		}
	}

	/**
	 * Each area adds its entries into the caller's array. The areas array must not be null.
	 */
	public final void GetEdgesInPolys(int[] EdgesInPolys) throws Exception {
		for (int AreaIndex = 0; AreaIndex < TheAreas.length; AreaIndex++) {
			if (TheAreas[AreaIndex] != null) {
				TheAreas[AreaIndex].GetEdgesInPolys(EdgesInPolys);
			}
		}
	}

	/**
	 * Renumbers references from the old edge index to the new one in every area.
	 */
	protected void ChangedEdgeIndex(int PreviousEdgeIndex, int NewEdgeIndex) {
		if (TheAreas != null) {
			for (int AreaIndex = 0; AreaIndex < TheAreas.length; AreaIndex++) {
				if (TheAreas[AreaIndex] != null) {
					TheAreas[AreaIndex].ChangedEdgeIndex(PreviousEdgeIndex, NewEdgeIndex);
				}
			}
		}
	}
	
	/**
	 * Lets every area that uses the existing edge take the new edge from the split into account.
	 */
	protected void EdgeSplit(int ExistingEdgeIndex, int NewEdgeIndex) throws Exception {
		if (TheAreas != null) {
			for (int AreaIndex = 0; AreaIndex < TheAreas.length; AreaIndex++) {
				if (TheAreas[AreaIndex] != null) {
					TheAreas[AreaIndex].EdgeSplit(ExistingEdgeIndex, NewEdgeIndex);
				}
			}
		}
	}
	
	/**
	 * Sums across areas. Example: an edge on area 0's outer boundary that is also on an island of
	 * area 1 counts 2.
	 */
	protected final int GetNumPolysUsingEdge(int EdgeIndex) {
		int Result = 0;
		
		if (TheAreas != null) {
			for (int AreaIndex = 0; AreaIndex < TheAreas.length; AreaIndex++) {
				if (TheAreas[AreaIndex] != null) {
					Result += TheAreas[AreaIndex].GetNumPolysUsingEdge(EdgeIndex);
				}
			}
		}
		
		return Result;
	}

	// Returns the first polygon in the region that uses this edge that is after the
	// start polygon(s)
	protected final STRegionSelection GetPolyThatUsesEdge(int EdgeIndex, STRegionSelection StartingPolyIndexes) {
		// The search starts at the starting selection's area, or at 0 without one. The area index
		// is written onto the result, because the area returns only poly-level indexes.
		STRegionSelection Result = null;
		
		if (TheAreas != null) {
			int AreaIndex = 0;
			if (StartingPolyIndexes != null) {
				AreaIndex = StartingPolyIndexes.GetAreaIndex();
			}
			for (; AreaIndex < TheAreas.length && Result == null; AreaIndex++) {
				if (TheAreas[AreaIndex] != null) {
					Result = TheAreas[AreaIndex].GetPolyThatUsesEdge(EdgeIndex, StartingPolyIndexes);
					if (Result != null) {
						Result.SetAreaIndex(AreaIndex);
					}	
				}
			}
		}
		
		return Result;
	}
	
	/**
	 * The selection must not be null, and its area index must be in range.
	 */
	protected final int[] GetPolyEdgeIndexes(STRegionSelection StartingPolyIndexes) {
		int[] Result = null;
		
		if (TheAreas != null) {
			Result = TheAreas[StartingPolyIndexes.GetAreaIndex()].GetPolyEdgeIndexes(StartingPolyIndexes);
		}
		
		return Result;
	}
	
	/**
	 * Same requirements as GetPolyEdgeIndexes, and the slot must not be null.
	 */
	protected final void SetPolyEdgeIndexes(STRegionSelection StartingPolyIndexes, int[] NewEdgeIndexes) {
		
		if (TheAreas != null) {
			STRegionArea TheArea = TheAreas[StartingPolyIndexes.GetAreaIndex()];
			TheArea.SetPolyEdgeIndexes(StartingPolyIndexes, NewEdgeIndexes);
		}
	}

	/**
	 * Runs the check on every non-null area.
	 */
	protected void CheckConsistency() throws Exception {
		if (TheAreas != null) {
			for (int AreaIndex = 0; AreaIndex < TheAreas.length; AreaIndex++) {
				if (TheAreas[AreaIndex] != null) {
					TheAreas[AreaIndex].CheckConsistency();
				}
			}
		}
	}
}
