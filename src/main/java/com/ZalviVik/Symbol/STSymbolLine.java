/*
 * A line symbol whose reference space is split by four x marks: two hot spots on the y=0 axis,
 * with two middle marks between them. While editing, a mark within an 8-pixel tolerance of the
 * mouse shows a move cursor. A press stores the grabbed mark in DraggingPart, drags move and clamp
 * it, and release clears it. The marks are saved through JSON, property sets and a settings tab.
 * GetPartImage renders one x slice of the extent, and PaintSymbol hands painting to the
 * STSymbolLineItem content one item at a time.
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

	/**
	 * Names the mark held between a press and its release; NONE means no drag is in progress.
	 */
	public enum DRAGGING_PART {
		NONE,
		LINE_STARTX,
		LINE_ENDX,
		HOTSPOT_START,
		HOTSPOT_END,
	};
	/**
	 * NONE, or any value without a case, leaves GetPartImage rendering the whole extent.
	 */
	public static enum LINE_PART { // for GetPartImage
		NONE,
		START,
		MIDDLE,
		END
	};;
	/**
	 * Drags keep the order HotSpotStart <= MiddleStart <= MiddleEnd <= HotSpotEnd, which the
	 * defaults -2, -1, 1, 2 also satisfy.
	 */
	private double							HotSpotStartRefX = -2.0;
	private double							HotSpotEndRefX = 2.0;
	private double							MiddleStartRefX = -1.0;
	private double							MiddleEndRefX = 1.0;
	
	/**
	 * Set by MousePressed, used by MouseDragged and reset to NONE by MouseReleased.
	 */
	private DRAGGING_PART					DraggingPart = DRAGGING_PART.NONE;
	private Image							TheIcon = null;
	
	
	/**
	 * The controls stay null until SetSettingsToUI creates them filled with the current marks, so
	 * it must run before GetSettingsFromUI reads them back.
	 */
	private class MySettingsPanel extends STControlPanel {
		private STTextFieldControl	HotSpotStart_XControl = null;
		private STTextFieldControl	HotSpotEnd_XControl = null;
		private STTextFieldControl	MiddleStartRefXControl = null;
		private STTextFieldControl	MiddleEndRefXControl = null;
		
		public MySettingsPanel() throws Exception { }

		@Override
		public void SetSettingsToUI() throws Exception {
			HotSpotStart_XControl = AddTextFieldControl("Hot Spot Start X:", HotSpotStartRefX, "map units");
			HotSpotEnd_XControl = AddTextFieldControl("Hot Spot End X:", HotSpotEndRefX, "map units");
			MiddleStartRefXControl = AddTextFieldControl("Middle Start X:", MiddleStartRefX, "map units");
			MiddleEndRefXControl = AddTextFieldControl("Middle End X:", MiddleEndRefX, "map units");
			
			UpdateBounds();
		}

		@Override
		public void GetSettingsFromUI() throws Exception {
			HotSpotStartRefX = HotSpotStart_XControl.GetDouble();
			HotSpotEndRefX = HotSpotEnd_XControl.GetDouble();
			MiddleStartRefX = MiddleStartRefXControl.GetDouble();
			MiddleEndRefX = MiddleEndRefXControl.GetDouble();
		}
	}
	/**
	 * The tests run in order and the first hit wins. Middle marks match at any y, because they are
	 * drawn as vertical ticks, while hot spots also need |y| below tolerance. With marks -2, -1,
	 * 1, 2 and tolerance 0.5, a point at (-1.2, 3) gives LINE_STARTX, and (-1.8, 0.1) gives
	 * HOTSPOT_START. The test is strict, so a distance equal to the tolerance misses.
	 */
	private DRAGGING_PART InSymbolPart(double RefX, double RefY, double Tolerance) {
		DRAGGING_PART	NewDraggingType = DRAGGING_PART.NONE;
		if (Math.abs(RefX - MiddleStartRefX) < Tolerance)
			NewDraggingType = DRAGGING_PART.LINE_STARTX;
		else if (Math.abs(RefX - MiddleEndRefX) < Tolerance)
			NewDraggingType = DRAGGING_PART.LINE_ENDX;
		else if ((Math.abs(RefX - HotSpotStartRefX) < Tolerance) && (Math.abs(RefY) < Tolerance))
			NewDraggingType = DRAGGING_PART.HOTSPOT_START;
		else if ((Math.abs(RefX - HotSpotEndRefX) < Tolerance) && (Math.abs(RefY) < Tolerance))
			NewDraggingType = DRAGGING_PART.HOTSPOT_END;
		return(NewDraggingType);
	}
	/**
	 * Moves one mark to RefX and clamps it between its neighbours. For example, dragging the
	 * middle start to -3 while the hot spot start is -2 leaves it at -2.
	 */
	private void SetPartPosition(DRAGGING_PART DraggingPart, double RefX) throws Exception {
		switch (DraggingPart) {
		default:
			break;
		case LINE_STARTX: {
			MiddleStartRefX = RefX;
			// The lower clamp runs first and the upper one second, so the upper neighbour wins if
			// the two disagree.
			if (MiddleStartRefX < HotSpotStartRefX)
				MiddleStartRefX = HotSpotStartRefX;
			if (MiddleStartRefX > MiddleEndRefX)
				MiddleStartRefX = MiddleEndRefX;
			break; }
		case LINE_ENDX: {
			MiddleEndRefX = RefX;
			if (MiddleEndRefX < MiddleStartRefX)
				MiddleEndRefX = MiddleStartRefX;
			if (MiddleEndRefX > HotSpotEndRefX)
				MiddleEndRefX = HotSpotEndRefX;
			break; }

		// Hot spots are clamped only on their inner side, so they can move outward without limit.
		case HOTSPOT_START: {
				HotSpotStartRefX = RefX;
				if (HotSpotStartRefX > MiddleStartRefX)
					HotSpotStartRefX = MiddleStartRefX;
				break; }
		case HOTSPOT_END: {
			HotSpotEndRefX = RefX;
			if (HotSpotEndRefX < MiddleEndRefX)
				HotSpotEndRefX = MiddleEndRefX;
			break; }
		}
		// This runs after every case, including default, so the bounds are recomputed and the
		// views show the new position.
		SetBoundsDirty();
		RepaintViews();
	}

	@Override
	public STSymbol clone() {
		STSymbolLine	TheClone = null;
		
		// If cloning throws, the error is reported and null is returned.
		try {
			TheClone = (STSymbolLine) super.clone();
		} catch (Exception e) {
			STReport.Error(e);
		}
		return(TheClone);
	}
	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception {
		super.WriteProperties(TheWriter);
		// The marks sit under a child object named "STSymbolLine", after the base properties;
		// ReadProperties looks up the same name.
		TheWriter.OpenObject("STSymbolLine");
		TheWriter.Write("HotSpotStartRefX", HotSpotStartRefX);
		TheWriter.Write("HotSpotEndRefX", HotSpotEndRefX);
		TheWriter.Write("MiddleStartRefX", MiddleStartRefX);
		TheWriter.Write("MiddleEndRefX", MiddleEndRefX);
		TheWriter.CloseObject();
	}
	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
		super.ReadProperties(ParentNode);
		STJSONReaderNode	MyNode = ParentNode.GetChildNode("STSymbolLine");
		// If the child is absent, the marks keep their current values. Each Get also passes the
		// current value as its fallback.
		if (MyNode != null) {
			HotSpotStartRefX = MyNode.Get("HotSpotStartRefX", HotSpotStartRefX);
			HotSpotEndRefX = MyNode.Get("HotSpotEndRefX", HotSpotEndRefX);
			MiddleStartRefX = MyNode.Get("MiddleStartRefX", MiddleStartRefX);
			MiddleEndRefX = MyNode.Get("MiddleEndRefX", MiddleEndRefX);
		}
	}
	@Override
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);
		// All four marks are written, zero included, so each reads back as saved in SetProperties.
		TheSettings.Add(STSymbolLine.class, "HotSpotStart_X", HotSpotStartRefX);
		TheSettings.Add(STSymbolLine.class, "HotSpotEnd_X", HotSpotEndRefX);
		TheSettings.Add(STSymbolLine.class, "MiddleStartRefX", MiddleStartRefX);
		TheSettings.Add(STSymbolLine.class, "MiddleEndRefX", MiddleEndRefX);
	}
	@Override
	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);
		// These keys must match those written in GetProperties; the hot spot keys differ from the
		// field names.
		HotSpotStartRefX = TheSettings.Get(STSymbolLine.class, "HotSpotStart_X", HotSpotStartRefX);
		HotSpotEndRefX = TheSettings.Get(STSymbolLine.class, "HotSpotEnd_X", HotSpotEndRefX);
		MiddleStartRefX = TheSettings.Get(STSymbolLine.class, "MiddleStartRefX", MiddleStartRefX);
		MiddleEndRefX = TheSettings.Get(STSymbolLine.class, "MiddleEndRefX", MiddleEndRefX);
	}
	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings", new MySettingsPanel());
	}
	@Override
	protected void AddMenuItems(Container ThePopupMenu) throws Exception {
		// Adds an Insert submenu ahead of the base items. Its action puts a new STSymbolLineItem
		// at the start of the content, clears every selection and selects only the new item.
		JMenu	TransformMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "Insert");
		STSystemUtil.AddMenuItem(TransformMenu, "", "Line Item...", new STActionListener() {
			@Override
			public void ActionPerformed(ActionEvent evt) throws Exception {
				STSymbolLineItem	TheItem = new STSymbolLineItem();
				InsertContentAtStart(TheItem, true);
				STApp.UnselectAll();
				TheItem.SetSelected(true);
			}
		});
		super.AddMenuItems(ThePopupMenu);
	}

	@Override
	public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception {
		boolean						Used = false;
		double						RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
		double						RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
		double						Tolerance = TheView.GetRefWidthFromPixelWidth(8.0);
		
		if (GetEditing()) {
			DRAGGING_PART		NewDraggingPart = InSymbolPart(RefX, RefY, Tolerance);
			switch(NewDraggingPart) {
			case LINE_STARTX:
			case LINE_ENDX:
			case HOTSPOT_START:
 			case HOTSPOT_END:
				TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				Used = true;
				break;
			default:
				break;
			}
		}
		if(!Used) Used = super.MouseMoved(TheView, TheEvent);
		return(Used);
	}
	@Override
	public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception {
		boolean						Used = false;
		double						RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
		double						RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
		double						Tolerance = TheView.GetRefWidthFromPixelWidth(8.0);
		
		// Unlike MouseMoved, the base class gets the press first; a mark is grabbed only if the
		// base class did not use it.
		if (!Used) Used = super.MousePressed(TheView, TheEvent);
		if (!Used && GetEditing()) {
			DRAGGING_PART		NewDraggingPart = InSymbolPart(RefX, RefY, Tolerance);
			switch(NewDraggingPart) {
			case HOTSPOT_START:
			case LINE_STARTX:
			case LINE_ENDX:
			case HOTSPOT_END:
				DraggingPart = NewDraggingPart;
				Used = true;
				break;
			default:
				break;
			}
		}
		return(Used);
	}
	@Override
	public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception {
		boolean						Used = false;
		double						RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
		// Marks move only along x, so the y value is not needed here.
		@SuppressWarnings({ "unused" })
		double						RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
		
		// A drag changes a mark only after a press grabbed one; otherwise the event goes to the
		// base class.
		if (DraggingPart != DRAGGING_PART.NONE) {
			SetPartPosition(DraggingPart, RefX);
			Used = true;
		}
		if (!Used) Used = super.MouseDragged(TheView, TheEvent);
		return(Used);
	}
	@Override
	public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception {
		boolean		Used = false;
		
		// Release ends the drag and consumes the event, so the base class does not see this
		// release.
		if (DraggingPart != DRAGGING_PART.NONE) {
			DraggingPart = DRAGGING_PART.NONE;
			Used = true;
		}
		if (!Used) Used = super.MouseReleased(TheView, TheEvent);
		return(Used);
	}
	@Override
	public void PaintHandles(STView TheView) throws Exception {
		super.PaintHandles(TheView);
		if (GetEditing()) {
			// While editing, this draws the y=0 axis across the whole view, stars at both hot
			// spots and vertical ticks from y=2 to y=-4 at the middle marks.
			TheView.SetStyle(new STStyle(Color.BLACK, Color.WHITE));
			double		MarkRefSize;
			STBounds	ViewExtent = TheView.GetExtent();
			TheView.DrawRefLine(ViewExtent.GetXMin(), 0.0, ViewExtent.GetXMax(), 0.0);
			MarkRefSize = TheView.GetRefWidthFromPixelWidth(STSymbol.HOT_SPOT_PIXEL_SIZE);
			TheView.PaintRefMark(STPolyUtil.MARK_TYPE.FOUR_POINT_STAR, MarkRefSize, HotSpotStartRefX, 0.0, 0.0);
			TheView.PaintRefMark(STPolyUtil.MARK_TYPE.FOUR_POINT_STAR, MarkRefSize, HotSpotEndRefX, 0.0, 0.0);
			TheView.DrawRefLine(MiddleStartRefX, 2.0, MiddleStartRefX, -4.0);
			TheView.DrawRefLine(MiddleEndRefX, 2.0, MiddleEndRefX, -4.0);
		}
	}

	/*
	 * Public Interface 
	 */
	public STSymbolLine() throws Exception {
		// The middle marks keep their field defaults of -1 and 1.
		SetType2(STSymbol.TYPE.LINE);
		SetName("Line 1");
		SetUserCanMove(false);
		
		HotSpotStartRefX = -2.0;
		HotSpotEndRefX = 2.0;
		
		SetExtent(new STBounds(-3, 0.5, 6, -1));
	}
	public double GetMiddleStartRefX() {
		return(MiddleStartRefX);
	}
	public double GetMiddleEndRefX() {
		return(MiddleEndRefX);
	}
	public double GetHotSpotStartRefX() {
		return(HotSpotStartRefX);
	}
	public double GetHotSpotEndRefX() {
		return(HotSpotEndRefX);
	}
	/**
	 * Copies the extent and narrows only its x range. START ends at MiddleStartRefX, MIDDLE spans
	 * the two middle marks, and END runs from MiddleEndRefX to the original XMax.
	 */
	public final BufferedImage GetPartImage(int WidthInPixel, int HeightInPixels, LINE_PART WhichPart, boolean AllowBGR) throws Exception {
		BufferedImage	TheImage = null;
		STBounds		TheBounds = (STBounds) GetExtent().clone();
	
		switch(WhichPart) {
		case START:
			TheBounds.SetXMax(MiddleStartRefX);
			break;
		case MIDDLE:
			TheBounds.PositionXMin(MiddleStartRefX);
			TheBounds.SetXMax(MiddleEndRefX);
			break;
		case END: {
			// Temp is the distance from MiddleEndRefX to the original XMax, read before the
			// minimum moves. For example, with XMax 3 and MiddleEndRefX 1, the slice is 1 to 3.
			double	Temp = TheBounds.GetXMax() - MiddleEndRefX;
			TheBounds.PositionXMin(MiddleEndRefX);
			TheBounds.SetWidth(Temp);
			break; }
		case NONE:
		default:
			break;
		}

		boolean		OldEditing = GetEditing();

		// Editing is turned off so PaintHandles draws no handles into the image; the old state is
		// restored afterwards.
		SetEditing(false);

		STRaster		TheRaster = STToRaster.Paint(this, TheBounds, WidthInPixel, HeightInPixels, STRaster.PIXEL_TYPE.RGB, null, true); 
		
		// A null raster yields a null image.
		if ((TheRaster != null) && (TheRaster != null)) {
			TheImage = TheRaster.GetBufferedImage(AllowBGR);
		}

		SetEditing(OldEditing);

		return(TheImage);
	}
	public void PaintSymbol(STView TheView, double[] Line_SceneRefXs, double[] Line_SceneRefYs, double Symbol_SceneRefSize) throws Exception {
		// Each item is locked while it paints, and the finally block unlocks it even if painting
		// throws, before the next item is locked.
		STSymbolLineItem	Temp = (STSymbolLineItem) LockFirstContent(-1, false, STSymbolLineItem.class, false);
		
		while(Temp != null) {
			try {
				Temp.PaintSymbol(TheView, Line_SceneRefXs, Line_SceneRefYs, Symbol_SceneRefSize);
			}
			finally {
				Temp.Unlock(false);
			}
			// The loop walks STSymbolLineItem content only, as the first lock does.
			Temp = (STSymbolLineItem) LockNextContent(Temp, -1, false, STSymbolLineItem.class, false);
		}
	}
}
