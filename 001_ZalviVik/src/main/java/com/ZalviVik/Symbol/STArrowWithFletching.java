/*
 * Draws one of nine arrow shapes as a polygon inside the item's extent. SetupPoints chooses the
 * shape from TheType and allocates the shared Xs/Ys arrays at that shape's exact point count. It
 * writes the vertices in shape units around the extent's center, then scales them by half the
 * extent's width and height. The Add* helpers write into those arrays at the given index and
 * return the next free index, so the callers chain them to keep a continuous clockwise outline.
 * PaintContent rebuilds the points on every paint, so edits made in the Details panel show up on
 * the next draw.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemExtentPanel;
import com.ZalviVik.Item.STItemStylePanel;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

public class STArrowWithFletching extends STItem {
	private enum TYPE {
		ARROW ("Arrow"), LEFT_ARROW ("Left Arrow"), RIGHT_ARROW ("Right Arrow"), ARROW_WITHOUT_FLETCHING ("Arrow Without Fletching"), 
		LEFT_ARROW_WITHOUT_FLETCHING ("Left Sided Arrow Without Fletching"), RIGHT_ARROW_WITHOUT_FLETCHING ("Right Sided Arrow Without Fletching"),
		ARROW_HEAD ("Arrow Head"), LEFT_ARROW_HEAD ("Left Sided Arrow Head"), RIGHT_ARROW_HEAD ("Right Sided Arrow Head");
		
		private String Name;
		
		public String toString() {
			return Name;
		}
		
		TYPE(String NewName) {
			Name = NewName;
		}
	}
	
	/**
	 * The default type produces the full 12-point arrow.
	 */
	private TYPE TheType = TYPE.ARROW;
	
	/**
	 * The barb tips lie PointWidth to each side of the center line and PointOffset below the top
	 * of the shaft; the tip lies PointLength above it.
	 */
	private double PointWidth = 0.1;
	private double PointLength = 0.3;
	private double PointOffset = 0.1;
	
	private double FletchOffset = 0.1;
	private double FletchLength = 0.3;
	private double FletchWidth = 0.1;
	
	/**
	 * The shaft spans ±ShaftLength/2 vertically and ±ShaftWidth horizontally around the center, so
	 * ShaftWidth is a half-width.
	 */
	private double ShaftLength = 0.8;
	private double ShaftWidth = 0.02;
	
	/**
	 * Both arrays are replaced on each SetupPoints call; the helpers index them directly, so the
	 * caller must have sized them first.
	 */
	private double[] Xs = null;
	private double[] Ys = null;
	
	private class MySettingsPanel extends STControlPanel {
		private STTextFieldControl PointWidthControl = null;
		private STTextFieldControl PointLengthControl = null;
		private STTextFieldControl PointOffsetControl = null;
		
		private STComboBoxControl TypeControl = null;
		
		/**
		 * The controls are created here, so this must run before GetSettingsFromUI, which reads
		 * them.
		 */
		public void SetSettingsToUI()  throws Exception {
			TypeControl = AddComboBoxControl("Type:", TYPE.values(), TheType);
			
			PointWidthControl = AddTextFieldControl("Point Width:", PointWidth);
			PointLengthControl = AddTextFieldControl("Point Length:", PointLength);
			PointOffsetControl = AddTextFieldControl("PointOffset:", PointOffset);
			
			UpdateBounds();
		}
		
		public void GetSettingsFromUI()  throws Exception {
			// The combo box was filled with TYPE.values(), so its selected item is a TYPE.
			TheType = (TYPE)TypeControl.GetSelectedItem();
			
			PointWidth = PointWidthControl.GetDouble();
			PointLength = PointLengthControl.GetDouble();
			PointOffset = PointOffsetControl.GetDouble();
		}
	}
	
	/**
	 * With the defaults, the top of the shaft is at 0.4 above center, which gives a barb at (+0.1,
	 * 0.3) and a shaft corner at (+0.02, 0.4).
	 */
	private int AddRightArrowHead(int Index, double CenterX, double CenterY) {		
		// right side of arrow head - 2 points clockwise
			Xs[Index] = CenterX + PointWidth;
			Ys[Index] = CenterY + ShaftLength / 2.0 - PointOffset;
			Index++;
			
			Xs[Index] = CenterX + ShaftWidth;
			Ys[Index] = CenterY + ShaftLength / 2.0;
			Index++;
			
		return Index;
	}
	
	/**
	 * The corner comes before the barb, mirroring AddRightArrowHead so that the clockwise order
	 * continues from the left side of the shaft up to the tip.
	 */
	private int AddLeftArrowHead(int Index, double CenterX, double CenterY) {		
		// left side of arrow head - 2 points clockwise
			Xs[Index] = CenterX - ShaftWidth;
			Ys[Index] = CenterY + ShaftLength / 2.0;
			Index++;
		
			Xs[Index] = CenterX - PointWidth;
			Ys[Index] = CenterY + ShaftLength / 2.0 - PointOffset;
			Index++;
			
		return Index;
	}

	/**
	 * Writes 5 points. With the defaults the fletch starts on the shaft at y = −0.4 + 0.1 = −0.3,
	 * then runs out to (0.12, −0.5) and down to (0.12, −0.8).
	 */
	private int AddRightSide(int Index, double CenterX, double CenterY) {
		
		// Right side of arrow head - 2 points clockwise 
		Index = AddRightArrowHead(Index, CenterX, CenterY);
		
		// fletch - 3 points clockwise beginning from the right
		Xs[Index] = CenterX + ShaftWidth;
		Ys[Index] = CenterY - ShaftLength / 2.0 + FletchOffset;
		Index++;
		
		Xs[Index] = CenterX + ShaftWidth + FletchWidth;
		Ys[Index] = CenterY - ShaftLength / 2.0 - FletchOffset;
		Index++;
		
		Xs[Index] = CenterX + ShaftWidth + FletchWidth;
		Ys[Index] = CenterY - ShaftLength / 2.0 - FletchOffset - FletchLength;
		Index++;
			
		return Index;
	}
	
	/**
	 * Writes the mirror of AddRightSide's 5 points, in reverse order: the fletch bottom-up, then
	 * the head.
	 */
	private int AddLeftSide(int Index, double CenterX, double CenterY) {
		// fletch - 3 points clockwise beginning from the bottom
		Xs[Index] = CenterX - ShaftWidth - FletchWidth;
		Ys[Index] = CenterY - ShaftLength / 2.0 - FletchOffset - FletchLength;
		Index++;
		
		Xs[Index] = CenterX - ShaftWidth - FletchWidth;
		Ys[Index] = CenterY - ShaftLength / 2.0 - FletchOffset;
		Index++;
	
		Xs[Index] = CenterX - ShaftWidth;
		Ys[Index] = CenterY - ShaftLength / 2.0 + FletchOffset;
		Index++;
		
		// Left side of arrow head - 2 points clockwise 
		Index = AddLeftArrowHead(Index, CenterX, CenterY);
		
		return Index;
	}
	
	/**
	 * Returns the number of points written; PaintContent passes it on as the point count.
	 */
	private int SetupPoints(STBounds TheExtent) {
		int Index = 0;
		
		//
		
		double CenterX = TheExtent.GetCenterX();
		double CenterY = TheExtent.GetCenterY();
		
		double HalfWidth = TheExtent.GetWidth() / 2.0;
		// Negated, so a vertical offset is multiplied by −height/2.
		double HalfHeight = -TheExtent.GetHeight() / 2.0;
		
		switch (TheType) {
		// Unlike the shapes with a shaft, the head is centered on the extent center, with the
		// notch at the center itself.
		case ARROW_HEAD:  // 4 points
			Xs = new double[4];
			Ys = new double[4];
			
			// point
			Xs[Index] = CenterX;
			Ys[Index] = CenterY + PointLength;
			Index++;
			// right side of point
			Xs[Index] = CenterX + PointWidth;
			Ys[Index] = CenterY - PointOffset;
			Index++;
			// center of shaft
			Xs[Index] = CenterX;
			Ys[Index] = CenterY;
			Index++;
			// left side of point
			Xs[Index] = CenterX - PointWidth;
			Ys[Index] = CenterY - PointOffset;
			Index++;
			break;
		case LEFT_ARROW_HEAD:  // 3 points
			Xs = new double[3];
			Ys = new double[3];
			
			// point
			Xs[Index] = CenterX;
			Ys[Index] = CenterY + PointLength;
			Index++;
			// left bottom of point
			Xs[Index] = CenterX - PointWidth;
			Ys[Index] = CenterY - PointOffset;
			Index++;
			// center of shaft
			Xs[Index] = CenterX;
			Ys[Index] = CenterY;
			Index++;
			break;
		case RIGHT_ARROW_HEAD:  // 3 points
			Xs = new double[3];
			Ys = new double[3];
			
			// point
			Xs[Index] = CenterX;
			Ys[Index] = CenterY + PointLength;
			Index++;
			// right bottom of point
			Xs[Index] = CenterX + PointWidth;
			Ys[Index] = CenterY - PointOffset;
			Index++;
			// center of shaft
			Xs[Index] = CenterX;
			Ys[Index] = CenterY;
			Index++;
			break;
		// 1 tip, 2 right head points, 2 shaft bottom corners and 2 left head points give 7.
		case ARROW_WITHOUT_FLETCHING:  // 7 points
			Xs = new double[7];
			Ys = new double[7];
			
			// point
			Xs[Index] = CenterX;
			Ys[Index] = CenterY + ShaftLength / 2.0 + PointLength;
			Index++;
			
			// right side of arrow head - 2 points clockwise 
			Index = AddRightArrowHead(Index, CenterX, CenterY);
			
			// bottom right corner of shaft
			Xs[Index] = CenterX + ShaftWidth;
			Ys[Index] = CenterY - ShaftLength / 2.0;
			Index++;
			// bottom left corner of shaft
			Xs[Index] = CenterX - ShaftWidth;
			Ys[Index] = CenterY - ShaftLength / 2.0;
			Index++;
			
			// left side of arrow head - 2 points clockwise 
			Index = AddLeftArrowHead(Index, CenterX, CenterY);
			
			break;			
		// The shaft is only half-width here, running from the center line to its left edge.
		case LEFT_ARROW_WITHOUT_FLETCHING:  // 5 points
			Xs = new double[5];
			Ys = new double[5];
			
			// bottom center of shaft
			Xs[Index] = CenterX;
			Ys[Index] = CenterY - ShaftLength / 2.0;
			Index++;
			// bottom left corner of shaft
			Xs[Index] = CenterX - ShaftWidth;
			Ys[Index] = CenterY - ShaftLength / 2.0;
			Index++;
			
			// left side of arrow head - 2 points clockwise
			Index = AddLeftArrowHead(Index, CenterX, CenterY);
			
			// point of arrow
			Xs[Index] = CenterX;
			Ys[Index] = CenterY + ShaftLength / 2.0 + PointLength;
			Index++;
			
			break;
		case RIGHT_ARROW_WITHOUT_FLETCHING:  // 5 points
			Xs = new double[5];
			Ys = new double[5];
			
			// point
			Xs[Index] = CenterX;
			Ys[Index] = CenterY + ShaftLength / 2.0 + PointLength;
			Index++;
			
			// right side of arrow head - 2 points clockwise 
			Index = AddRightArrowHead(Index, CenterX, CenterY);
			
			// bottom side of shaft
			Xs[Index] = CenterX + ShaftWidth;
			Ys[Index] = CenterY - ShaftLength / 2.0;
			Index++;
			
			Xs[Index] = CenterX;
			Ys[Index] = CenterY - ShaftLength / 2.0;
			Index++;
			break;
		// The count is 1 tip + 5 right side + 1 bottom notch + 5 left side = 12. With the defaults
		// the notch is at −0.4 − 0.3 = −0.7, above the fletch ends at −0.8.
		case ARROW:  // 12 points
			Xs = new double[12];
			Ys = new double[12];
			
			// point
			Xs[Index] = CenterX;
			Ys[Index] = CenterY + ShaftLength / 2.0 + PointLength;
			Index++;
			
			Index = AddRightSide(Index, CenterX, CenterY);
			
			// bottom point
			Xs[Index] = CenterX;
			Ys[Index] = CenterY - ShaftLength / 2.0 - FletchLength;
			Index++;
			
			Index = AddLeftSide(Index, CenterX, CenterY);
			
			break;
		case LEFT_ARROW:  // 7 points
			Xs = new double[7];
			Ys = new double[7];
			
			// bottom point
			Xs[Index] = CenterX;
			Ys[Index] = CenterY - ShaftLength / 2.0 - FletchLength;
			Index++;
			
			Index = AddLeftSide(Index, CenterX, CenterY);
			
			// top point
			Xs[Index] = CenterX;
			Ys[Index] = CenterY + ShaftLength / 2.0 + PointLength;
			Index++;
			
			break;
		// Index 0 is written directly and AddRightSide starts at 1, which leaves Index at 6 before
		// the final point.
		case RIGHT_ARROW:  // 7 points
			Xs = new double[7];
			Ys = new double[7];
			
			// top point
			Xs[0] = CenterX;
			Ys[0] = CenterY + ShaftLength / 2.0 + PointLength;
			
			Index = AddRightSide(1, CenterX, CenterY);
			
			// bottom point
			Xs[Index] = CenterX;
			// The final point is placed FletchOffset above the last fletch point: −0.8 + 0.1 =
			// −0.7 with the defaults, the same as ARROW's notch.
			Ys[Index] = Ys[Index - 1] + FletchOffset;
			Index++;
			
			break;
		}
		
		// now scale points from the (-1, -1) to (1, 1) point coordinate system to the bounds
		
		for (int i = 0; i < Index; i++) {
			// The transform is x' = (x − cx) × halfWidth + cx. A width-2 extent leaves the points
			// unchanged, and a width-4 extent doubles every horizontal offset.
			Xs[i] = (Xs[i] - CenterX) * HalfWidth + CenterX;
			Ys[i] = (Ys[i] - CenterY) * HalfHeight + CenterY;
		}
		
		return Index;
	}
	
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		TheDialog.AddTabPanel("Content", new STContent.STContentPanel());  // content
		TheDialog.AddTabPanel("Extent", new STItemExtentPanel());  // position and size and rotation
		TheDialog.AddTabPanel("Drawing", new STItemStylePanel(), true);  // style
		TheDialog.AddTabPanel("Details", new MySettingsPanel(), true);  // my panel
	}
	
	public void PaintContent(STView TheView)  throws Exception {
		STItem TheItem = null;
		// The view's style is saved here and restored after drawing, so this item's style does not
		// carry over to later painting.
		STStyle OldStyle = TheView.GetStyle();
		
		STBounds TheExtent = GetExtent();
		
		if (TheExtent != null) {
			// draw
			
			if (GetStyle() != null) {  // paint using the item's style
				TheView.SetStyle(GetStyle());
			}
			
			// The points are recomputed from the current settings and extent on every paint.
			int NumPoints = SetupPoints(TheExtent);
			
			TheView.PaintRefLines(Xs, Ys, null, NumPoints, true, 1.0);
		}
		
		TheView.SetStyle(OldStyle);
	}
	
	public STArrowWithFletching () throws Exception {
		this.SetName("Arrow with Fletching");  // default
		
		// With width 2, HalfWidth is 1, so the shape units map one-to-one horizontally.
		this.SetExtent(new STBounds(-1, 1, 2, -2));  // default - top left (-1, 1), width 2, height -2
	}
}
