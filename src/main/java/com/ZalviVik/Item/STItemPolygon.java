/*
 * Holds an open chain of points, stored as parallel x and y arrays in reference units, and draws
 * it as line segments joining consecutive points. With the arrow tool the user can grab one vertex
 * or grab a segment to move the whole shape. MousePressed records which part was hit and where the
 * pointer was. Each MouseDragged then applies only the movement since the previous event and moves
 * the anchor on, and MouseReleased clears the drag state. Holding Shift during a vertex drag snaps
 * that vertex level or upright with the point before it. The coordinate arrays and text go to JSON
 * and the property set under the key "STItemPolygon".
 */
package com.ZalviVik.Item;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsItemContainer;
import com.ZalviVik.Utility.STGeometryUtil;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

public class STItemPolygon extends STItem {
	/**
	 * Drag modes kept in DragType; InPolygonPart also returns them as the first element of its
	 * result.
	 */
	private static final int DRAGGING_NONE = -1;
	private static final int DRAGGING_POINT = 0;
	private static final int DRAGGING_SEGEMENT = 1;
	private String Text = null;
	private double[] PointXs = null;
	private double[] PointYs = null;
	/**
	 * Reference position of the pointer at the last press or drag event; each drag moves by the
	 * difference from it.
	 */
	private double AnchorX = 0.0;
	private double AnchorY = 0.0;
	private int DragType = DRAGGING_NONE;
	/**
	 * Index of the dragged vertex, or the first vertex of the dragged segment; -1 when nothing is
	 * being dragged.
	 */
	private int SelectedPart = -1;
	
	private int[] InPolygonPart(double RefX, double RefY, double Tolerance) {
		// Returns the drag type and index of the point or segment at the location, or null if none
		int[] Result = null;
		
		// Vertices are tested first, using a square box of half-width Tolerance around each point;
		// if several match, the highest index wins because later matches overwrite Result.
		for (int I = 0; I < PointXs.length; I++) {
			if (RefX > PointXs[I] - Tolerance && RefX < PointXs[I] + Tolerance && RefY < PointYs[I] + Tolerance && RefY > PointYs[I] - Tolerance) {
				Result = new int[2];
				Result[0] = DRAGGING_POINT;
				Result[1] = I;
			}
		}
		
		if (Result == null) {
			// Segments are tested only when no vertex matched, and only between consecutive
			// points, so there are length-1 of them and no closing segment. Example: points
			// (0,0),(10,0), tolerance 1 and reference (5,0.5) match no vertex, but segment 0 is
			// 0.5 away, giving {DRAGGING_SEGEMENT, 0}.
			for (int I = 0; I < PointXs.length - 1; I++) {
				double Distance = STGeometryUtil.DistanceToSegment(PointXs[I], PointYs[I], PointXs[I + 1], PointYs[I + 1], RefX, RefY);
				
				if (Distance <= Tolerance) {
					Result = new int[2];
					Result[0] = DRAGGING_SEGEMENT;
					Result[1] = I;
				}
			}
		}
		
		return Result;
	}
	
	/**
	 * The axis is chosen from the extent of the first segment (points 0 and 1). If that segment is
	 * wider than it is tall, the selected point takes the y of the point before it (point 0 takes
	 * point 1's y); otherwise it takes that point's x. Example: points (0,0),(10,3) with
	 * SelectedPart 1 gives DX 10 > DY 3, so y1 becomes 0 and the line is level. Nothing changes
	 * unless a vertex drag is active.
	 */
	private void ConstrainToVerticalOrHorizontal() {
		double DX = PointXs[0] - PointXs[1];
		double DY = PointYs[0] - PointYs[1];

		if (SelectedPart != -1 && DragType == DRAGGING_POINT) {
			if (DX < 0.0) { DX = -DX; }
			if (DY < 0.0) { DY = -DY; }
			
			if (DX > DY) {
				if (SelectedPart == 0) {
					PointYs[0] = PointYs[1];
				}
				else {
					PointYs[SelectedPart] = PointYs[SelectedPart - 1];
				}
			}
			else {
				if (SelectedPart == 0) {
					PointXs[0] = PointXs[1];
				}
				else {
					PointXs[SelectedPart] = PointXs[SelectedPart - 1];
				}
			}
		}
	}
	
	/**
	 * Puts the dragged vertex back at the last anchor, the pointer position from the latest press
	 * or drag, which undoes a Shift snap; this applies only to points 0 and 1.
	 */
	private void UnconstrainFromVerticalOrHorizontal() {
		if (SelectedPart != -1 && SelectedPart < 2 && DragType == DRAGGING_POINT) {			
			PointXs[SelectedPart] = AnchorX;
			PointYs[SelectedPart] = AnchorY;
		}
	}

	/**
	 * Writes the base item's properties first, then a nested "STItemPolygon" object;
	 * ReadProperties looks for the same name.
	 */
	public void WriteProperties(STJSONWriter TheWriter) throws Exception {
		super.WriteProperties(TheWriter);
		
		TheWriter.OpenObject("STItemPolygon");
		TheWriter.Write("Text", Text);
		TheWriter.Write("PointXs", PointXs);
		TheWriter.Write("PointYs", PointYs);
		TheWriter.CloseObject();
	}

	/**
	 * If the child node is absent, every field keeps its current value, and each Get also falls
	 * back to the current value for a missing key.
	 */
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
		super.ReadProperties(ParentNode);

		STJSONReaderNode MyNode = ParentNode.GetChildNode("STItemPolygon");
		
		if (MyNode != null) {
			Text = MyNode.<String>Get("Text", Text);
			PointXs = MyNode.<double[]>Get("PointXs", PointXs);
			PointYs = MyNode.<double[]>Get("PointYs", PointYs);
		}
	}
	
	/**
	 * Text is added only when it is non-null, while both coordinate arrays are always added.
	 */
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);
		
		if (Text != null) {
			TheSettings.Add(STItemPolygon.class, "Text", Text);
		}
		TheSettings.Add(STItemPolygon.class, "PointXs", PointXs);
		TheSettings.Add(STItemPolygon.class, "PointYs", PointYs);
		
		if (Text != null) {
			TheSettings.Add(STItemPolygon.class, "Text", Text);
		}
	}

	/**
	 * Each value falls back to the current field when the property set lacks it.
	 */
	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);
		
		Text = TheSettings.<String>Get(STItemPolygon.class, "Text", Text);
		PointXs = TheSettings.<double[]>Get(STItemPolygon.class, "PointXs", PointXs);
		PointYs = TheSettings.<double[]>Get(STItemPolygon.class, "PointYs", PointYs);
		
		Text = TheSettings.<String>Get(STItemPolygon.class, "Text", Text);
	}
	
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		super.AddSettingsPanels(TheDialog); 
	}
	
	/**
	 * Starts from the base class bounds or, when those are null, a zero-size box at point 0, then
	 * grows it to include every vertex; at least one point must exist.
	 */
	protected void UpdateBounds() throws Exception {
		super.UpdateBounds();
		
		STBounds TheBounds = GetBounds();
		
		if (TheBounds == null) {
			TheBounds = new STBounds(PointXs[0], PointYs[0], 0.0, 0.0);
		}
		
		for (int I = 0; I < PointXs.length; I++) {
			TheBounds.Include(PointXs[I], PointYs[I]);
		}
		
		SetBounds(TheBounds);
	}
	
	/**
	 * Besides answering the hit test, a hit stores its type and index in DragType and
	 * SelectedPart, which PaintHandles and the Shift handlers read.
	 */
	public boolean In(double RefX, double RefY, double Tolerance) throws Exception {
		boolean Result = false;
		
		GetExtent();

		int[] Results = InPolygonPart(RefX, RefY, Tolerance);
		
		if (Results != null) {
			DragType = Results[0];
			SelectedPart = Results[1];
			Result = true;
		}
		
		return Result;
	}

	/**
	 * Shifts every vertex, marks the bounds for recomputation, then passes the same delta to the
	 * base class.
	 */
	public void Move(double DeltaX, double DeltaY) throws Exception {
		for (int I = 0; I < PointXs.length; I++) {
			PointXs[I] = PointXs[I] + DeltaX;
			PointYs[I] = PointYs[I] + DeltaY;
		}
		
		SetBoundsDirty();

		super.Move(DeltaX, DeltaY);
	}
	
	public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception {
		boolean Used = false;
		
		double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
		double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
		// The hit tolerance is 8 screen pixels converted to a reference width, so it stays the
		// same on screen at any zoom.
		double Tolerance = TheView.GetRefWidthFromPixelWidth(8.0);
		
		// Only a selected item shows the move cursor, and only over a vertex or a segment.
		if (GetSelected() == true) {
			int[] Result = InPolygonPart(RefX, RefY, Tolerance);
			
			if (Result != null) {	
				TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				Used = true;
			}
		}
		
		return Used;
	}

	public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception {
		boolean Used = false;
		
		double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
		double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
		double Tolerance = TheView.GetRefWidthFromPixelWidth(8.0);
		STTool TheTool = STApp.GetCurrentTool();
		
		// Only the arrow tool reacts. Button 3 opens the popup menu at the pointer; any other
		// button hit-tests the shape.
		if (TheTool == STToolsItemContainer.TOOL_ARROW) { 
			if (TheEvent.getButton() == MouseEvent.BUTTON3) {
				JPopupMenu ThePopupMenu = GetPopupMenu();
				
				if (ThePopupMenu != null) {
					ThePopupMenu.show((Component)TheView.GetPanelView(), TheEvent.getX(), TheEvent.getY());
				}
			}				
			else {	
				int[] Result = InPolygonPart(RefX, RefY, Tolerance);
				
				if (Result != null) {	
					// A hit on an unselected item makes it the only selection before the drag
					// state is recorded for MouseDragged.
					if (GetSelected() == false) {
						STApp.UnselectAll();
						SetSelected(true);
						RepaintViews();
					}
					
					AnchorX = RefX;
					AnchorY = RefY;
					DragType = Result[0];
					SelectedPart = Result[1];
					Used = true;
				}
			}
		}
		
		return Used;
	}
		
	public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception {
		boolean Used = false;
			
		double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
		double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
	
		if (DragType != DRAGGING_NONE) {
			// The delta is measured from the previous event. Example: with the anchor at (2,2) and
			// the pointer at (5,3), the delta is (3,1); the anchor then becomes (5,3), so the next
			// event adds only further movement.
			double DeltaX = RefX - AnchorX;
			double DeltaY = RefY - AnchorY;
			
			if (DragType == DRAGGING_POINT) {
				PointXs[SelectedPart] += DeltaX;
				PointYs[SelectedPart] += DeltaY;
			}
			else {
				Move(DeltaX, DeltaY);
			}	
			
			// The snap runs after the move, so the snapped coordinate overrides the dragged one.
			if (TheEvent.isShiftDown() && DragType == DRAGGING_POINT) {
				ConstrainToVerticalOrHorizontal();
			}
				
			AnchorX = RefX;
			AnchorY = RefY;

			SetBoundsDirty();
			Used = true;
		}
		
		return Used;
	}	
	
	/**
	 * Ends any drag and returns false, so the event is not marked as used.
	 */
	public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception {
		boolean Used = false;
		
		SelectedPart = -1;
		DragType = DRAGGING_NONE;
		
		return Used;
	}
	
	public boolean KeyPressed(STView TheView, KeyEvent TheEvent) throws Exception {
		boolean Used = false;
		
		// Pressing Shift snaps at once during a vertex drag, without waiting for the next mouse
		// movement; other keys go to the base class.
		if (TheEvent.getKeyCode() == KeyEvent.VK_SHIFT) {
			ConstrainToVerticalOrHorizontal();
			RepaintViews();
		}
		else {
			Used = super.KeyPressed(TheView, TheEvent);
		}
		
		return Used;
	}
	
	public boolean KeyReleased(STView TheView, KeyEvent TheEvent) throws Exception {
		boolean Used = false;
		
		// Releasing Shift restores the unsnapped position; this method always returns false.
		if (TheEvent.getKeyCode() == KeyEvent.VK_SHIFT) {
			UnconstrainFromVerticalOrHorizontal();
			RepaintViews();
		}
		
		return Used;
	}
			
	public void PaintContent(STView TheView) throws Exception {	
		// The view's current style is saved so it can be restored after drawing with the item's
		// own style, if it has one.
		STStyle OldStyle = TheView.GetStyle();
		
		super.PaintContent(TheView);
		if (GetStyle() != null) {
			TheView.SetStyle(GetStyle());
		}
			
		// Each segment's end pixel becomes the next segment's start, so every point is converted
		// only once; at least one point is required.
		double PixelX1 = TheView.GetPixelXFromRefX(PointXs[0]);
		double PixelY1 = TheView.GetPixelYFromRefY(PointYs[0]);
		
		for (int I = 1; I < PointXs.length; I++) {
			double PixelX2 = TheView.GetPixelXFromRefX(PointXs[I]);
			double PixelY2 = TheView.GetPixelYFromRefY(PointYs[I]);
						
			TheView.DrawLine(PixelX1, PixelY1, PixelX2, PixelY2);
			
			PixelX1 = PixelX2;
			PixelY1 = PixelY2;
		}
			 TheView.SetStyle(OldStyle);
	}
	
	public void PaintHandles(STView TheView) throws Exception {
		if (GetSelected() == true) {
			for (int I = 0; I < PointXs.length; I++) {
				TheView.PaintRefHandle(PointXs[I], PointYs[I], 0.0, false);	
			}
			
			// The vertex being dragged gets a second, highlighted handle on top of its plain one.
			if (DragType == DRAGGING_POINT) {
				TheView.PaintRefHandle(PointXs[SelectedPart], PointYs[SelectedPart], 0.0, true);	
			}
		}
	}
	
	//
	// Abstraction Layer
	//
	
	public STItemPolygon() throws Exception {
		// New polygons are named "Line" by default.
		SetName("Line");
	}
	
	public void SetText(String New) throws Exception {
		Text = New;
		RepaintViews();
	}
	
	public String GetText() {
		return Text;
	}
	
	/**
	 * Puts the item in the same state as a MousePressed hit on vertex New at (RefX,RefY), so the
	 * following MouseDragged events move that vertex.
	 */
	public void SetDragPoint(int New, double RefX, double RefY) throws Exception {
		AnchorX = RefX;
		AnchorY = RefY;
		DragType = DRAGGING_POINT;
		SelectedPart = New;	
		RepaintViews();
	}
	
	public void SetPoint(int Index, double X, double Y) throws Exception {
		// Only indexes 0 and 1 are written; other indexes change nothing, though the views are
		// still repainted.
		if (Index >= 0 && Index < 2) {
			PointXs[Index] = X;
			PointYs[Index] = Y;
		}
		
		RepaintViews();
	}
	
	/**
	 * Replaces both arrays with new zero-filled ones, discarding the old coordinates; 0 leaves
	 * them null, which GetNumPoints reports as 0.
	 */
	public void SetNumPoints(int New) {
		if (New == 0) {
			PointXs = null;
			PointYs = null;
		}
		else {
			PointXs = new double[New];
			PointYs = new double[New];
		}
	}
	
	public int GetNumPoints() {
		int Result = 0;
		
		if (PointXs != null) {
			Result = PointXs.length;
		}
		
		return Result;
	}
	
	public double GetPointRefX(int Index) {
		double Result = 0.0;
		
		// An index past the end returns 0.0 instead of a point.
		if (Index < PointXs.length) {
			Result = PointXs[Index];
		}
		
		return Result;
	}
	
	public double GetPointRefY(int Index) {
		double Result = 0.0;
		
		if (Index < PointYs.length) {
			Result = PointYs[Index];
		}
		
		return Result;
	}
	
	/**
	 * Returns -1 when no drag is active.
	 */
	public int GetSelectedPart() {
		return SelectedPart;
	}
}
