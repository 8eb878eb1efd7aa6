/*
 * Defines a line symbol laid out along the x axis in reference units. Two hot spot positions mark
 * its ends, and two middle positions split it into start, middle and end parts. In edit mode,
 * mouse moves and presses hit-test these positions through InSymbolPart. A press records the
 * grabbed part in DraggingPart, drags move that part through SetPartPosition, and release clears
 * it. The four values are saved to JSON, the property store and a settings tab. GetPartImage
 * renders one part to an image, and PaintSymbol paints each child STSymbolLineItem along a
 * polyline.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Utility.STPolyUtil;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JMenu;

public class STSymbolLine extends STSymbol {
// subclasses ----------------------------------------------------
public enum DRAGGING_PART {
	NONE,
	LINE_STARTX,   // MiddleStart
	LINE_ENDX,     // MiddleEnd
	HOTSPOT_START, // HotSpot Start
	HOTSPOT_END    // HotSpot End
};

/**
 * Selects the section GetPartImage renders: START from the extent's left edge to MiddleStartRefX,
 * MIDDLE from MiddleStartRefX to MiddleEndRefX, END from MiddleEndRefX to the right edge; NONE
 * leaves the whole extent.
 */
public enum LINE_PART {
	NONE,
	START,
	MIDDLE,
	END
};

// fields --------------------------------------------------------
private double HotSpotStartRefX = -2;
/**
 * With HotSpotStartRefX these defaults give the order -2, -1, 1, 2, which SetPartPosition keeps
 * while parts are dragged.
 */
private double HotSpotEndRefX = 2;
private double MiddleStartRefX = -1;
private double MiddleEndRefX = 1;
/**
 * Set by MousePressed, read by MouseDragged and reset to NONE by MouseReleased.
 */
private DRAGGING_PART DraggingPart = DRAGGING_PART.NONE;
private Image TheIcon = null;

/**
 * Settings tab for the four x positions; GetSettingsFromUI stores the typed numbers as they are,
 * since only SetPartPosition clamps them against each other.
 */
private class MySettingsPanel extends STControlPanel {
	private STTextFieldControl HotSpotStart_XControl = null;
	private STTextFieldControl HotSpotEnd_XControl = null;
	private STTextFieldControl MiddleStartRefXControl = null;
	private STTextFieldControl MiddleEndRefXControl = null;

	public void SetSettingsToUI() throws Exception {
		HotSpotStart_XControl = AddTextFieldControl ("Hot Spot Start X:", HotSpotStartRefX, "map units");
		HotSpotEnd_XControl = AddTextFieldControl ("Hot Spot End X:", HotSpotEndRefX, "map units");
		MiddleStartRefXControl = AddTextFieldControl ("Middle Start X:", MiddleStartRefX, "map units");
		MiddleEndRefXControl = AddTextFieldControl ("Middle End X:", MiddleEndRefX, "map units");
		UpdateBounds();
	}
	public void GetSettingsFromUI() throws Exception {
		HotSpotStartRefX = HotSpotStart_XControl.GetDouble();
		HotSpotEndRefX = HotSpotEnd_XControl.GetDouble();
		MiddleStartRefX = MiddleStartRefXControl.GetDouble();
		MiddleEndRefX = MiddleEndRefXControl.GetDouble();
	}
} // MySettingsPanel

// methods -------------------------------------------------------
private STSymbolLine.DRAGGING_PART InSymbolPart(double RefX, double RefY, double Tolerance) {
	// The middle positions are tested first and by x alone, so their vertical ticks can be grabbed
	// at any height, while the hot spots also need y near 0. When two positions lie within
	// Tolerance, the earlier test wins: with Tolerance 0.5 and MiddleStartRefX at -1.8, a click at
	// (-1.9, 0) grabs LINE_STARTX rather than HOTSPOT_START.
	STSymbolLine.DRAGGING_PART NewDraggingType = DRAGGING_PART.NONE;

	if (Math.abs(RefX - MiddleStartRefX) < Tolerance) {
		NewDraggingType = DRAGGING_PART.LINE_STARTX;
	}
	else if (Math.abs(RefX - MiddleEndRefX) < Tolerance) {
		NewDraggingType = STSymbolLine.DRAGGING_PART.LINE_ENDX;
	}
	else if (Math.abs(RefX - HotSpotStartRefX) < Tolerance && Math.abs(RefY) < Tolerance) {
		NewDraggingType = DRAGGING_PART.HOTSPOT_START;
	}
	else if (Math.abs(RefX - HotSpotEndRefX) < Tolerance && Math.abs(RefY) < Tolerance) {
		NewDraggingType = DRAGGING_PART.HOTSPOT_END;
	}
	return NewDraggingType;
}
//
private void SetPartPosition(DRAGGING_PART DraggingPart,double RefX) throws Exception {

	// Each case clamps the new x against its neighbours, so HotSpotStartRefX <= MiddleStartRefX <=
	// MiddleEndRefX <= HotSpotEndRefX holds after a drag; e.g. dragging LINE_STARTX to -3 while
	// the hot spot start is at -2 stores -2.
	switch(DraggingPart) {
	case LINE_STARTX:
		MiddleStartRefX = RefX;
		if (MiddleStartRefX < HotSpotStartRefX) MiddleStartRefX = HotSpotStartRefX;
		if (MiddleStartRefX > MiddleEndRefX) MiddleStartRefX = MiddleEndRefX;
		break;

	 case LINE_ENDX:
		MiddleEndRefX = RefX;
		if (MiddleEndRefX < MiddleStartRefX) MiddleEndRefX = MiddleStartRefX;
		if (MiddleEndRefX > HotSpotEndRefX) MiddleEndRefX = HotSpotEndRefX;
		break;

	// Hot spots are clamped only on their inner side, so they can be dragged outward without
	// limit.
	case HOTSPOT_START:
		HotSpotStartRefX = RefX; // Bounds set later
		if (HotSpotStartRefX > MiddleStartRefX) HotSpotStartRefX = MiddleStartRefX;
		break;

	case HOTSPOT_END:
		HotSpotEndRefX = RefX; // Bounds set later
		if (HotSpotEndRefX < MiddleEndRefX) HotSpotEndRefX = MiddleEndRefX;
		break;

	default:
	}// switch
	// The bounds are flagged rather than recomputed here, and the views are repainted so the moved
	// handle shows during the drag.
	SetBoundsDirty();
	RepaintViews();

} // SetPartPosition
// STUtil.OBJECT ----------------------------------------------------
public STSymbol clone() {
	STSymbolLine TheClone = null;
	try{
		// On any exception the error is reported and null is returned, so callers must allow for a
		// null clone.
		TheClone = (STSymbolLine) super.clone();
	}catch(Exception e) {
		STReport.Error(e);
	}
	return TheClone;
}

// STJSONWorker -----------------------------
public void WriteProperties(STJSONWriter TheWriter) throws Exception {
	super.WriteProperties(TheWriter);
	// Writes a child object named STSymbolLine after the base class's properties; ReadProperties
	// looks up the same name.
	TheWriter.OpenObject("STSymbolLine");
	TheWriter.Write("HotSpotStartRefX", HotSpotStartRefX);
	TheWriter.Write("HotSpotEndRefX", HotSpotEndRefX);
	TheWriter.Write("MiddleStartRefX", MiddleStartRefX);
	TheWriter.Write("MiddleEndRefX", MiddleEndRefX);
	TheWriter.CloseObject();
}
//
public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
	super.ReadProperties(ParentNode);
	STJSONReaderNode MyNode = ParentNode.GetChildNode("STSymbolLine");
	// A missing STSymbolLine node leaves all four values unchanged, and each key read passes the
	// current value as its fallback.
	if(MyNode != null) {
		HotSpotStartRefX = MyNode.Get("HotSpotStartRefX", HotSpotStartRefX);
		HotSpotEndRefX = MyNode.Get("HotSpotEndRefX", HotSpotEndRefX);
		MiddleStartRefX = MyNode.Get("MiddleStartRefX", MiddleStartRefX);
		MiddleEndRefX = MyNode.Get("MiddleEndRefX", MiddleEndRefX);
	}
}
// STProperties.Props ----------------------------------------------------
public void GetProperties(STProperties TheSettings) throws Exception {
	super.GetProperties(TheSettings);
	// All four positions are added, zero included, so each reads back as saved in SetProperties.
	TheSettings.Add(STSymbolLine.class, "HotSpotStart_X", HotSpotStartRefX);
	TheSettings.Add(STSymbolLine.class, "HotSpotEnd_X", HotSpotEndRefX);
	TheSettings.Add(STSymbolLine.class, "MiddleStartRefX", MiddleStartRefX);
	TheSettings.Add(STSymbolLine.class, "MiddleEndRefX", MiddleEndRefX);
}
//
public void SetProperties(STProperties TheSettings) throws Exception {
	super.SetProperties(TheSettings);
	  // Keys must match those written in GetProperties; each read passes the current value as its
	  // fallback.
	  HotSpotStartRefX = TheSettings.Get(STSymbolLine.class, "HotSpotStart_X", HotSpotStartRefX);
	  HotSpotEndRefX = TheSettings.Get(STSymbolLine.class, "HotSpotEnd_X", HotSpotEndRefX);
	  MiddleStartRefX = TheSettings.Get(STSymbolLine.class, "MiddleStartRefX", MiddleStartRefX);
	  MiddleEndRefX = TheSettings.Get(STSymbolLine.class, "MiddleEndRefX", MiddleEndRefX);
}
// STSettingsDialog -------------------------------------------------------
public void AddSettingsPanels(STSettingsDialog TheDialog)throws Exception {
	  super.AddSettingsPanels(TheDialog);
	  TheDialog.AddTabPanel("Settings", new MySettingsPanel());
} // AddSettingsPanels
// STContentElement -------------------------------------------------------------
protected void AddMenuItems(Container ThePopupMenu) throws Exception {
	// The Insert submenu is added before the base class's items.
	JMenu TransformMenu	= STSystemUtil.NewMenu(ThePopupMenu, "", "Insert");
	STSystemUtil.AddMenuItem(TransformMenu, "", "Line Item...", new STActionListener() {
		public void ActionPerformed(ActionEvent evt) throws Exception {
			STSymbolLineItem TheItem = new STSymbolLineItem();
			// The new item goes at the start of this symbol's content, which PaintSymbol paints
			// first, so it lands at the bottom of the draw order. Selection then moves to the new
			// item alone.
			InsertContentAtStart(TheItem, true);
			STApp.UnselectAll();
			TheItem.SetSelected(true);
		} // ActionPerformed
	});

	super.AddMenuItems(ThePopupMenu);
} // AddMenuItems
// STContentElement (Mouse) ---------------------------------------------------------
public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception {
	boolean Used = false;
	double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
	double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
	// Eight pixels converted to reference units, so the grab distance stays the same on screen at
	// any zoom.
	double Tolerance = TheView.GetRefWidthFromPixelWidth(8);

	if (GetEditing())  {
		STSymbolLine.DRAGGING_PART NewDraggingPart = InSymbolPart(RefX, RefY, Tolerance);
		switch(NewDraggingPart) {
		// Any grabbed part shows the move cursor and consumes the event; otherwise the base class
		// handles it.
		case LINE_STARTX: case LINE_ENDX: case HOTSPOT_START: case HOTSPOT_END:
			TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			Used = true;
			break;
		}//Switch
	}
	if (!Used) Used = super.MouseMoved(TheView, TheEvent);
	return Used;
}
//
public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception {
	boolean Used = false;
	double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
	double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
	double Tolerance = TheView.GetRefWidthFromPixelWidth(8);

	// Unlike MouseMoved, the base class gets the press first, and the parts are hit-tested only if
	// it did not use the event.
	if(!Used) Used = super.MousePressed(TheView, TheEvent);

	if (!Used && GetEditing()) {
		STSymbolLine.DRAGGING_PART NewDraggingPart = InSymbolPart(RefX, RefY, Tolerance);
		switch(NewDraggingPart) {
		case LINE_STARTX: case LINE_ENDX: case HOTSPOT_START: case HOTSPOT_END:
			DraggingPart = NewDraggingPart;
			Used = true;
			break;
		}//Switch
	}
	return Used;
}
//
public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception {
	boolean Used = false;
	double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
	double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());

	// Only the x coordinate moves the part, so handles move horizontally.
	if (DraggingPart != DRAGGING_PART.NONE) {
		SetPartPosition(DraggingPart, RefX);
		Used = true;
	}
	if (!Used) Used = super.MouseDragged(TheView, TheEvent);
	return Used;
}
//
public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception {
	boolean Used = false;
	if (DraggingPart != STSymbolLine.DRAGGING_PART.NONE) {
		// Releasing ends the drag and consumes the event; with no drag in progress, the base class
		// handles it.
		DraggingPart = STSymbolLine.DRAGGING_PART.NONE;
		Used = true;
	}
	if (!Used) Used = super.MouseReleased(TheView, TheEvent);
	return Used;
}
// STContentElement (Painting) ---------------------------------------------------------------
public void PaintHandles(STView TheView) throws Exception {
	super.PaintHandles(TheView);
	if (GetEditing()) {
	 	STStyle HandleStyle = new STStyle(Color.BLACK, Color.WHITE);
	    TheView.SetStyle(HandleStyle);
	    STBounds ViewExtent = TheView.GetExtent();
	    // Draws the y = 0 baseline across the whole view extent; both hot spots lie on it.
	    TheView.DrawRefLine(ViewExtent.GetXMin(), 0, ViewExtent.GetXMax(), 0);

		double MarkRefSize = TheView.GetRefWidthFromPixelWidth(STSymbol.HOT_SPOT_PIXEL_SIZE);
		TheView.PaintRefMark(STPolyUtil.MARK_TYPE.FOUR_POINT_STAR , MarkRefSize, HotSpotStartRefX, 0, 0);
		TheView.PaintRefMark(STPolyUtil.MARK_TYPE.FOUR_POINT_STAR , MarkRefSize, HotSpotEndRefX, 0, 0);
		// The middle positions are drawn as vertical ticks from y 2 down to y -4 in reference
		// units.
		TheView.DrawRefLine(MiddleStartRefX, 2, MiddleStartRefX, -4);
		TheView.DrawRefLine(MiddleEndRefX, 2, MiddleEndRefX, -4);

	}
}
// Construction
public STSymbolLine() throws Exception {
	super();
	SetType2(STSymbol.TYPE.LINE);
	SetName("Line 1");
	// The symbol as a whole cannot be moved by the user; its parts are edited through their
	// handles.
	SetUserCanMove(false);
	HotSpotStartRefX = -2;
	HotSpotEndRefX = 2;
	SetExtent(new STBounds(-3, 0.5, 6, -1));
}
// Access ------------------------------------------------------------------------------
public double GetMiddleStartRefX() {
	return MiddleStartRefX;
}
public double GetMiddleEndRefX() {
	return MiddleEndRefX;
}
public double GetHotSpotStartRefX() {
	return HotSpotStartRefX;
}
public double GetHotSpotEndRefX() {
	return HotSpotEndRefX;
}
// Methods ----------------------------------------------------------------------------------------
public final BufferedImage GetPartImage(int WidthInPixel, int HeightInPixels,LINE_PART  WhichPart, boolean AllowBGR ) throws Exception{
	BufferedImage TheImage = null;

	// Works on a copy of the extent, so trimming it for one part leaves the symbol's own extent
	// unchanged.
	STBounds TheBounds = (STBounds) GetExtent().clone();

	switch(WhichPart) {
	case START:
		TheBounds.SetXMax(MiddleStartRefX);
		break;
	case MIDDLE:
		TheBounds.PositionXMin(MiddleStartRefX);
		TheBounds.SetXMax(MiddleEndRefX);
		break;
	case END:
		// The width is measured before PositionXMin moves the box, so END spans from MiddleEndRefX
		// to the old right edge; e.g. XMax 3 and MiddleEndRefX 1 give width 2.
		double Temp = TheBounds.GetXMax() - MiddleEndRefX;
		TheBounds.PositionXMin(MiddleEndRefX);
		TheBounds.SetWidth(Temp);
		break;
	}
	boolean OldEditing = GetEditing(); //Handles and bounding box could get in the way of painting a sub-part
	SetEditing(false);

	// The trimmed bounds are painted into an RGB raster of the requested pixel size; when no
	// raster comes back, the method returns null.
	STRaster TheRaster = STToRaster.Paint(this, TheBounds, WidthInPixel, HeightInPixels, STRaster.PIXEL_TYPE.RGB, null, true);
	if (TheRaster != null && TheRaster != null){
		TheImage = TheRaster.GetBufferedImage(AllowBGR);
	}
	SetEditing(OldEditing);
	return TheImage;
}
//
// For each STSymbolLineItem
public void PaintSymbol(STView TheView, double[] Line_SceneRefXs, double[] Line_SceneRefYs,double Symbol_SceneRefSize) throws Exception {

	// Each Symbol added in order, first on bottom of draw order
	STSymbolLineItem Temp = (STSymbolLineItem) LockFirstContent(-1, false, STSymbolLineItem.class, false);
	// Each item is locked before painting and unlocked in the finally block even if painting
	// throws; the next item is then fetched relative to the one just painted.
	while (Temp != null) {
		try {
			Temp.PaintSymbol(TheView, Line_SceneRefXs, Line_SceneRefYs,Symbol_SceneRefSize);
		}finally {
			Temp.Unlock(false);
		}
		Temp = (STSymbolLineItem) LockNextContent(Temp, -1, false, STSymbolLineItem.class, false);
	}
}//PaintSymbol


//
} // STSymbolLine
