/*
 * Defines a mark symbol with one hot spot at (HotSpotRefX, HotSpotRefY) in mark units. While
 * editing, moving over the hot spot shows a crosshair cursor. Pressing on it stores the offset
 * from the press point to the hot spot and starts a drag; each drag places the hot spot at the
 * pointer minus that offset, and release ends the drag. The hot spot is saved to JSON and the
 * property store and can be typed on a settings tab; events off the hot spot go to STSymbol.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STPolyUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

/**
 * A mark symbol with a draggable hot spot
 */
public class STSymbolMark extends STSymbol {
// fields --------------------------------------------------------
private double HotSpotRefX = 0;
private double HotSpotRefY = 0;
/**
 * True from a press on the hot spot until the mouse is released.
 */
private boolean DraggingHotSpot = false;
private double AnchorX; // StartPoint - HotSpot for drag mode
private double AnchorY; // StartPoint - HotSpot for drag mode

private class MySettingsPanel extends STControlPanel {
	private STTextFieldControl HotSpotRefXControl = null;
	private STTextFieldControl HotSpotRefYControl = null;

	public void SetSettingsToUI() throws Exception {
		HotSpotRefXControl = AddTextFieldControl ("Hot Spot X:", HotSpotRefX, "mark units");
		HotSpotRefYControl = AddTextFieldControl ("Hot Spot Y:", HotSpotRefY, "mark units");
		UpdateBounds();
	}
	public void GetSettingsFromUI() throws Exception {
		HotSpotRefX = HotSpotRefXControl.GetDouble();
		HotSpotRefY = HotSpotRefYControl.GetDouble();
	}
} // MySettingsPanel

// methods -------------------------------------------------------
private boolean InHotSpot(STView TheView, double RefX, double RefY, double RefTolerance) {
	boolean Result = false;
	// The hit area is a square reaching RefTolerance on each side of the hot spot.
	if (Math.abs(RefX - HotSpotRefX) < RefTolerance && Math.abs(RefY - HotSpotRefY) < RefTolerance) {
		Result = true;
	}
	return Result;
}
// STUtil.OBJECT ----------------------------------------------------
public STSymbol clone() {
	STSymbol TheClone= null;
	try{
		// On any exception the error is reported and null is returned.
		TheClone = (STSymbolMark) super.clone();
	}catch(Exception e) {
		STReport.Error(e);
	}
	return TheClone;
}

// STJSONWorker -----------------------------
public void WriteProperties(STJSONWriter TheWriter) throws Exception {
	super.WriteProperties(TheWriter);
	// Written as a child object named STSymbolMark, which ReadProperties looks up by the same
	// name.
	TheWriter.OpenObject("STSymbolMark");
	TheWriter.Write("HotSpotRefX", HotSpotRefX);
	TheWriter.Write("HotSpotRefY", HotSpotRefY);
	TheWriter.CloseObject();
}
//
public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
	super.ReadProperties(ParentNode);
	STJSONReaderNode MyNode = ParentNode.GetChildNode("STSymbolMark");
	if(MyNode != null) {
		HotSpotRefX = MyNode.Get("HotSpotRefX", HotSpotRefX);
		HotSpotRefY = MyNode.Get("HotSpotRefY", HotSpotRefY);
	}
}

// STProperties.Props ----------------------------------------------------
public void GetProperties(STProperties TheSettings) throws Exception {
	super.GetProperties(TheSettings);
	// A zero coordinate is not added, so SetProperties finds no key for it and keeps the current
	// value passed as fallback.
	if (HotSpotRefX != 0) TheSettings.Add(STSymbolMark.class, "HotSpotRefX", HotSpotRefX);
	if (HotSpotRefY != 0) TheSettings.Add(STSymbolMark.class, "HotSpotRefY", HotSpotRefY);
}
//
public void SetProperties(STProperties TheSettings) throws Exception {
	super.SetProperties(TheSettings);
	HotSpotRefX = TheSettings.Get(STSymbolMark.class, "HotSpotRefX", HotSpotRefX);
	HotSpotRefY = TheSettings.Get(STSymbolMark.class, "HotSpotRefY", HotSpotRefY);
}

// STSettingsDialog -------------------------------------------------------
public void AddSettingsPanels(STSettingsDialog TheDialog)throws Exception {
	super.AddSettingsPanels(TheDialog);
	TheDialog.AddTabPanel("Settings", new MySettingsPanel());
} // AddSettingsPanels
// STContentElement (Mouse) ---------------------------------------------------------
public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception {
	boolean Used = false;
	double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
	double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
	// Eight pixels in reference units, so the grab area keeps its screen size at any zoom.
	double Tolerance = TheView.GetRefWidthFromPixelWidth(8);

	if (GetEditing())  {
		boolean InHotSpot = InHotSpot(TheView, RefX, RefY, Tolerance);
		if (InHotSpot) {
			TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			Used = true;
		}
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

	// As in MouseMoved, pressing on the hot spot starts a drag only when editing.
	boolean InHotSpot = GetEditing() && InHotSpot(TheView, RefX, RefY, Tolerance);
	if (InHotSpot) {
		// Keeping the offset stops the hot spot from jumping to the pointer: a press at (0.1,
		// 0.05) with the hot spot at (0, 0) stores (0.1, 0.05), and a later drag to (0.5, 0.5)
		// puts the hot spot at (0.4, 0.45).
		AnchorX = RefX - HotSpotRefX;
		AnchorY = RefY - HotSpotRefY;
		DraggingHotSpot = true;
		Used = true;
	}
	if(!Used) Used = super.MousePressed(TheView, TheEvent);
	return Used;
}
//
public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception {
	boolean Used = false;
	double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
	double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());

	if (DraggingHotSpot) {
		HotSpotRefX = RefX - AnchorX;
		HotSpotRefY = RefY - AnchorY;
		// The tree icon is reset and the whole symbol repainted, since the moved hot spot changes
		// its appearance.
		ResetTreeIcon();
		RepaintViews(); //Paint whole icon
		Used = true;
	}
	if (!Used) Used = super.MouseDragged(TheView, TheEvent);
	return Used;
}
//
public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception {
	boolean Used = false;
	if (DraggingHotSpot) {
		DraggingHotSpot = false;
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
		double MarkRefSize = TheView.GetRefWidthFromPixelWidth(STSymbol.HOT_SPOT_PIXEL_SIZE);
		// The hot spot is drawn as a four-point star sized from HOT_SPOT_PIXEL_SIZE, so it keeps
		// its screen size at any zoom.
		TheView.PaintRefMark(STPolyUtil.MARK_TYPE.FOUR_POINT_STAR , MarkRefSize, HotSpotRefX, HotSpotRefY, 0);
	}
}
// Construction
public STSymbolMark() throws Exception {
	super();
	SetType2(STSymbol.TYPE.MARK);
	SetName("Mark 1");
	// The mark as a whole cannot be moved by the user; only its hot spot is dragged.
	SetUserCanMove(false);
	SetExtent(new STBounds(-0.5, 0.5, 1, -1));
}
// Access ------------------------------------------------------------------------------
public double GetHotSpotRefX() {
	return HotSpotRefX;
}
public double GetHotSpotRefY() {
	return HotSpotRefY;
}
//
} // STSymbolMark
