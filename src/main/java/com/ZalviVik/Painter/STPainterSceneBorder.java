package com.ZalviVik.Painter;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemRepeater;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STStyleSettingControl;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyleSetting;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STCoordinateUtil;
import com.ZalviVik.Utility.STScaleInfoUtil;
import com.ZalviVik.Utility.STShapeUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Paints a coordinate grid, an optional patterned border and coordinate labels around an item. It
 * is only accepted inside an STItemRepeater (see AllowContainer), which supplies the mapping
 * between this item's ref units and the subject's ref units.
 */
public class STPainterSceneBorder extends STPainter {
	// Indicates what border fill to use
	public enum BORDER_FILL {
		NONE("None"), // No border fill
		CHECKER_BOARD("Checker Board"), // two filled quarters per cell with a tick between cells
		BLOCKS("Blocks"), // alternating filled blocks
		TICKS("Ticks"), // a tick between cells
		LINE_ONE("Lines"); // a tick between cells with a center line through every other cell

		// Override toString() so names can be capitalized
		@Override
		public String toString() {
			return Name;
		}

		// Store the name
		private String Name = null;

		// Constructor
		BORDER_FILL (String NewName) {
			Name = NewName;
		}
	}

	// Determines how the map will be drawn
	private boolean PaintGrid = true; // draw a grid?
	/**
	 * When AutoSize is true, the two sizes below are ignored and cell sizes are chosen from the
	 * subject range and label size.
	 */
	private boolean AutoSize = true; // automatically select block size for decent looking coordinates?
	private double RowSubjectRefHeight = 10.0; // used when AutoSize is false
	private double ColumnSubjectRefWidth = 10.0; // used when AutoSize is false
	private boolean HasCoordinatesLeft = true;
	private boolean HasCoordinatesRight = true;
	private boolean HasCoordinatesTop = true;
	private boolean HasCoordinatesBottom = true;
	private boolean SideCoordinatesVertical = false;
	private STStyleSetting TheCoordinateStyleSetting = null;
	/**
	 * Extra gap between the item edge and the labels, in ref units. BorderWidth is added to it
	 * when a border is drawn.
	 */
	private double CoordinatePadding = 0.1;
	private STCoordinateUtil.FORMAT CoordinateFormat = STCoordinateUtil.FORMAT.DECMAL_DEGREES;
	private boolean HasBorder = true;
	/**
	 * Border band thickness in ref units, added outside every side of the item extent.
	 */
	private double BorderWidth = 0.1;
	private BORDER_FILL BorderFill = BORDER_FILL.CHECKER_BOARD;
	private STStyleSetting TheBorderStyleSetting = null;
	
	// Settings panel
	private class MySettingsPanel extends STControlPanel {
		// The controls
		private STCheckBoxControl HasBorderControl = null;
		private STTextFieldControl BorderWidthControl = null;
		private STStyleSettingControl StyleControl = null;
		private STComboBoxControl BorderFillControl = null;

		@Override
		public void SetSettingsToUI() throws Exception {
			HasBorderControl = AddCheckBoxControl("Has Border:", HasBorder);
			BorderWidthControl = AddTextFieldControl("Border Width:", BorderWidth);
			StyleControl = AddStyleSettingControl("Style:", STStyles.TYPE.MARK, TheBorderStyleSetting);
			BorderFillControl = AddComboBoxControl("Fill:", BORDER_FILL.values(), BorderFill);

			// Refreshes layout after the four controls are added.
			UpdateBounds();
		}

		@Override
		public void GetSettingsFromUI() throws Exception {
			HasBorder = HasBorderControl.GetSelected();
			BorderWidth = BorderWidthControl.GetDouble();
			TheBorderStyleSetting = StyleControl.GetStyleSetting();
			// The combo box is filled from BORDER_FILL.values(), so its selection is always a
			// BORDER_FILL.
			BorderFill = (BORDER_FILL) BorderFillControl.GetSelectedItem();
		}
	}

	// Get the reference x and y of the specified corner
	private double[] GetBorderCorner (double RefX, double RefY, double Thickness, int Which) {
		// Starting at... Corner 0 is top right
		double CornerRefX = RefX; // The x coordinate of the corner in ref units
		double CornerRefY = RefY; // The y coordinate of the corner in ref units

		// Which corner?
		switch (Which) {
		case 0:
			// Go up and to the right
			CornerRefX += Thickness;
			CornerRefY += Thickness;
			break;

		case 1:
			// Go down and to the right
			CornerRefX += Thickness;
			CornerRefY -= Thickness;
			break;

		case 2:
			// Go down and to the left
			CornerRefX -= Thickness;
			CornerRefY -= Thickness;
			break;

		case 3:
			// Go up and to the left
			CornerRefX -= Thickness;
			CornerRefY += Thickness;
			break;
		}
		
		double Result[] = {CornerRefX, CornerRefY};

		return Result;
	}

	// Paint the map border
	private void PaintMapBorder (STView TheView, STBounds TheBounds) throws Exception {
		// Indexes of 4 corners are as follows:
		// 3 0
		// 2 1

		// Starting at... Corner 0 is top right
		double RefLeft = TheBounds.GetXMin(); // The x coordinate of the left size of the object in ref units
		double RefRight = TheBounds.GetXMax(); // The x coordinate of the right side of the object in ref units
		double RefTop = TheBounds.GetYMax(); // The y coordinate of the top size of the object in ref units
		double RefBottom = TheBounds.GetYMin(); // The y coordinate of the bottom size of the object in ref units

		// Now, deal with the ref bounds
		double[] TopRight = GetBorderCorner(RefRight, RefTop, BorderWidth, 0);
		double[] BottomRight = GetBorderCorner(RefRight, RefBottom, BorderWidth, 1);
		double[] BottomLeft = GetBorderCorner(RefLeft, RefBottom, BorderWidth, 2);
		double[] TopLeft = GetBorderCorner(RefLeft, RefTop, BorderWidth, 3);

		// Draw the lines
		TheView.DrawRefLine(TopLeft[0], TopLeft[1], TopRight[0], TopRight[1]);
		TheView.DrawRefLine(TopRight[0], TopRight[1], BottomRight[0], BottomRight[1]);
		TheView.DrawRefLine(BottomRight[0], BottomRight[1], BottomLeft[0], BottomLeft[1]);
		TheView.DrawRefLine(BottomLeft[0], BottomLeft[1], TopLeft[0], TopRight[1]);
	}

	// Paint the border fill
	private void FillBorder (STView TheView, STBounds ItemBounds, STBounds VisibleSubjectRefBounds, double[][] ThisRefXs, double[][] ThisRefYs,
		double[][] SubjectRefXs, double[][] SubjectRefYs) throws Exception {

		// Set the style
		if (TheBorderStyleSetting != null) {
			TheView.SetStyle(TheBorderStyleSetting.GetStyle());
		}

		// Get the number of rows and columns
		int NumColumns = ThisRefXs.length - 1;
		int NumRows = ThisRefXs[0].length - 1;

		// Get the bounds of the item
		double ItemRefLeft = ItemBounds.GetXMin(); // The x coordinate of the left side of the object in ref units
		double ItemRefRight = ItemBounds.GetXMax(); // The x coordinate of the right side of the object in ref units
		double ItemRefTop = ItemBounds.GetYMax(); // The y coordinate of the top size of the object in ref units
		double ItemRefBottom = ItemBounds.GetYMin(); // The y coordinate of the bottom size of the object in ref units

		// Get the bounds of the visibile subject
		double SubjectRefLeft = VisibleSubjectRefBounds.GetXMin(); // The x coordinate of the left side of the object in ref units
		double SubjectRefRight = VisibleSubjectRefBounds.GetXMax(); // The x coordinate of the right side of the object in ref units
		double SubjectRefTop = VisibleSubjectRefBounds.GetYMax(); // The y coordinate of the top size of the object in ref units
		double SubjectRefBottom = VisibleSubjectRefBounds.GetYMin(); // The y coordinate of the bottom size of the object in ref units

		// Get the 4 corners for calculating the ref corners
		double[] ItemTopRight = GetBorderCorner(ItemRefRight, ItemRefTop, BorderWidth, 0);
		double[] ItemBottomRight = GetBorderCorner(ItemRefRight, ItemRefBottom, BorderWidth, 1);
		double[] ItemBottomLeft = GetBorderCorner(ItemRefLeft, ItemRefBottom, BorderWidth, 2);
		double[] ItemTopLeft = GetBorderCorner(ItemRefLeft, ItemRefTop, BorderWidth, 3);

		// For easier drawing
		double[] Xs = new double[4];
		double[] Ys = new double[4];

		// Build the clip
		Xs[0] = ItemTopRight[0];
		Ys[0] = ItemTopRight[1];
		Xs[1] = ItemRefRight;
		Ys[1] = ItemRefTop;
		Xs[2] = ItemRefLeft;
		Ys[2] = ItemRefTop;
		Xs[3] = ItemTopLeft[0];
		Ys[3] = ItemTopLeft[1];

		// Create the clip
		Shape TheClip = STShapeUtil.GetPixelShapeFromRefCoordinates(TheView, Xs, Ys, 4, true, 0.0);
		Shape OldClip = TheView.SetClip(TheClip);

		// Top border
		double RefY0 = ItemTopLeft[1];
		double RefY1 = ItemRefTop;

		// Iterate through the columns
		for (int Column = 0; Column < NumColumns; Column++) {
			double RefX0 = ThisRefXs[Column][0];
			double RefX1 = ThisRefXs[Column + 1][0];

			// Column % 2 alternates 0 and 1, so BLOCKS and LINE_ONE apply their pattern to every
			// other cell.
			FillHorizontal(TheView, RefX0, RefY0, RefX1 - RefX0, RefY1 - RefY0, Column % 2, false);
		}

		// Restore the clip
		TheView.RestoreClip(OldClip);

		// Bottom border
		// Build the clip
		Xs[0] = ItemRefRight;
		Ys[0] = ItemRefBottom;
		Xs[1] = ItemBottomRight[0];
		Ys[1] = ItemBottomRight[1];
		Xs[2] = ItemBottomLeft[0];
		Ys[2] = ItemBottomLeft[1];
		Xs[3] = ItemRefLeft;
		Ys[3] = ItemRefBottom;

		// Create the clip
		TheClip = STShapeUtil.GetPixelShapeFromRefCoordinates(TheView, Xs, Ys, 4, true, 0.0);
		OldClip = TheView.SetClip(TheClip);

		RefY0 = ItemRefBottom;
		RefY1 = ItemBottomLeft[1];

		// Iterate through the columns
		for (int Column = 0; Column < NumColumns; Column++) {
			double RefX0 = ThisRefXs[Column][0];
			double RefX1 = ThisRefXs[Column + 1][0];

			FillHorizontal(TheView, RefX0, RefY0, RefX1 - RefX0, RefY1 - RefY0, Column % 2, true);
		}

		// Restore the clip
		TheView.RestoreClip(OldClip);

		// Left border
		// Build the clip
		Xs[0] = ItemRefLeft;
		Ys[0] = ItemRefTop;
		Xs[1] = ItemRefLeft;
		Ys[1] = ItemRefBottom;
		Xs[2] = ItemBottomLeft[0];
		Ys[2] = ItemBottomLeft[1];
		Xs[3] = ItemTopLeft[0];
		Ys[3] = ItemTopLeft[1];

		// Create the clip
		TheClip = STShapeUtil.GetPixelShapeFromRefCoordinates(TheView, Xs, Ys, 4, true, 0.0);
		OldClip = TheView.SetClip(TheClip);

		double RefX0 = ItemTopLeft[0];
		double RefX1 = ItemRefLeft;

		// Iterate through the rows
		for (int Row = 0; Row < NumRows; Row++) {
			RefY0 = ThisRefYs[0][Row];
			RefY1 = ThisRefYs[0][Row + 1];

			FillVertical(TheView, RefX0, RefY0, RefX1 - RefX0, RefY1 - RefY0, Row % 2, false);
		}

		// Restore the clip
		TheView.RestoreClip(OldClip);

		// Right border
		// Build the clip
		Xs[0] = ItemTopRight[0];
		Ys[0] = ItemTopRight[1];
		Xs[1] = ItemBottomRight[0];
		Ys[1] = ItemBottomRight[1];
		Xs[2] = ItemRefRight;
		Ys[2] = ItemRefBottom;
		Xs[3] = ItemRefRight;
		Ys[3] = ItemRefTop;

		// Create the clip
		TheClip = STShapeUtil.GetPixelShapeFromRefCoordinates(TheView, Xs, Ys, 4, true, 0.0);
		OldClip = TheView.SetClip(TheClip);

		RefX0 = ItemRefRight;
		RefX1 = ItemTopRight[0];

		// Iterate through the rows
		for (int Row = 0; Row < NumRows; Row++) {
			RefY0 = ThisRefYs[0][Row];
			RefY1 = ThisRefYs[0][Row + 1];

			FillVertical(TheView, RefX0, RefY0, RefX1 - RefX0, RefY1 - RefY0, Row % 2, true);
		}

		// Restore the clip
		TheView.RestoreClip(OldClip);
	}

	// Paint fill
	private void FillHorizontal (STView TheView, double RefX, double RefY, double RefWidth, double RefHeight, int Odd, boolean FillingBottom) throws Exception {
		switch (BorderFill) {
		// Draws a tick at the cell start and fills two diagonally opposite quarters of the cell.
		case CHECKER_BOARD: {
			TheView.DrawRefLine(RefX, RefY, RefX, RefY + RefHeight);

			STBounds RectBounds = new STBounds(RefX, RefY, RefWidth / 2.0, RefHeight / 2.0);
			TheView.FillRefBounds(RectBounds);

			// The second quarter is offset by half the width and half the height, giving the
			// diagonal checker pattern.
			RectBounds = new STBounds(RefX + RefWidth / 2.0, RefY + RefHeight / 2.0, RefWidth / 2.0, RefHeight / 2.0);
			TheView.FillRefBounds(RectBounds);
			}
			break;

		case BLOCKS:
			// Odd columns are skipped
			if (Odd == 0) {
				STBounds RectBounds = new STBounds(RefX, RefY, RefWidth, RefHeight);
				TheView.FillRefBounds(RectBounds);
			}
			break;

		case TICKS:
			TheView.DrawRefLine(RefX, RefY, RefX, RefY + RefHeight);
			break;

		case LINE_ONE:
			// Odd columns get no center line
			TheView.DrawRefLine(RefX, RefY, RefX, RefY + RefHeight);
			// Only even cells (Odd == 0) get the center line. Every cell gets its start tick.
			if (Odd == 0) {
				TheView.DrawRefLine(RefX, RefY + RefHeight / 2.0, RefX + RefWidth, RefY + RefHeight / 2.0);
			}
			break;
		}
	}

	// Paint fill
	private void FillVertical (STView TheView, double RefX, double RefY, double RefWidth, double RefHeight, int Odd, boolean FillingRight) throws Exception {
		switch (BorderFill) {
		case CHECKER_BOARD: {
			TheView.DrawRefLine(RefX, RefY, RefX + RefWidth, RefY);

			STBounds RectBounds = new STBounds(RefX, RefY, RefWidth / 2.0, RefHeight / 2.0);
			TheView.FillRefBounds(RectBounds);

			RectBounds = new STBounds(RefX + RefWidth / 2.0, RefY + RefHeight / 2.0, RefWidth / 2.0, RefHeight / 2.0);
			TheView.FillRefBounds(RectBounds);
			}
			break;

		case BLOCKS:
			// Odd rows are skipped
			if (Odd == 0) {
				STBounds RectBounds = new STBounds(RefX, RefY, RefWidth, RefHeight);
				TheView.FillRefBounds(RectBounds);
			}
			break;

		case TICKS:
			TheView.DrawRefLine(RefX, RefY, RefX + RefWidth, RefY);
			break;

		case LINE_ONE:
			// Odd rows get no center line
			TheView.DrawRefLine(RefX, RefY, RefX + RefWidth, RefY);
			if (Odd == 0) {
				TheView.DrawRefLine(RefX + RefWidth / 2.0, RefY, RefX + RefWidth / 2.0, RefY + RefHeight);
			}
			break;
		}
	}

	// Clone
	@Override
	public Object clone() {
		STPainterSceneBorder TheClone = null;

		// Field values are carried over by super.clone(); only the two style settings need
		// separate copies.
		try {
			// Call the parent cloner
			TheClone = (STPainterSceneBorder) super.clone();

			// Clone the coordinate style setting
			if (TheCoordinateStyleSetting != null) {
				TheClone.TheCoordinateStyleSetting = (STStyleSetting) TheCoordinateStyleSetting.clone();
				TheClone.TheCoordinateStyleSetting.SetParent(TheClone);
			}

			// Clone the border style setting
			if (TheBorderStyleSetting != null) {
				TheClone.TheBorderStyleSetting = (STStyleSetting) TheBorderStyleSetting.clone();
				TheClone.TheBorderStyleSetting.SetParent(TheClone);
			}
		} catch (Exception e) {
			STReport.Error(e);
		}

		return TheClone;
	}

	// Get the phase
	public STBase.PHASE GetPhase () {
		return STBase.PHASE.DEVELOPMENT;
	}

	// Override to allow content to specify valid containers or deny all containers
	public boolean AllowContainer (Class ContainerClass) {
		// Only inherit from item repeaters
		boolean Result = false;

		// Subclasses of STItemRepeater are accepted too, because the check uses isAssignableFrom.
		if (STItemRepeater.class.isAssignableFrom(ContainerClass)) {
			Result = true;
		}

		return Result;
	}

	// Deallocate
	public void Deallocate () throws Exception {
		// Deallocate the coordinate style setting - if any
		if (TheCoordinateStyleSetting != null) {
			TheCoordinateStyleSetting.SetParent(null);
			TheCoordinateStyleSetting.Deallocate();
			TheCoordinateStyleSetting = null;
		}

		// Deallocate the border style setting - if any
		if (TheBorderStyleSetting != null) {
			TheBorderStyleSetting.SetParent(null);
			TheBorderStyleSetting.Deallocate();
			TheBorderStyleSetting = null;
		}

		// Deallocate the parent
		super.Deallocate();
	}

	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception {
		super.WriteProperties(TheWriter);

		// All fields are grouped under one "STPainterSceneBorder" object. A null style setting is
		// left out entirely rather than written as empty.
		TheWriter.OpenObject("STPainterSceneBorder");
		TheWriter.Write("PaintGrid", PaintGrid);
		TheWriter.Write("AutoSize", AutoSize);
		TheWriter.Write("RowSubjectRefHeight", RowSubjectRefHeight);
		TheWriter.Write("ColumnSubjectRefWidth", ColumnSubjectRefWidth);
		TheWriter.Write("HasCoordinatesLeft", HasCoordinatesLeft);
		TheWriter.Write("HasCoordinatesRight", HasCoordinatesRight);
		TheWriter.Write("HasCoordinatesTop", HasCoordinatesTop);
		TheWriter.Write("HasCoordinatesBottom", HasCoordinatesBottom);
		TheWriter.Write("SideCoordinatesVertical", SideCoordinatesVertical);
		if (TheCoordinateStyleSetting != null) {
			TheWriter.WriteObject("TheCoordinateStyleSetting", TheCoordinateStyleSetting);
		}
		TheWriter.Write("CoordinatePadding", CoordinatePadding);
		TheWriter.Write("CoordinateFormat", CoordinateFormat);
		TheWriter.Write("HasBorder", HasBorder);
		TheWriter.Write("BorderWidth", BorderWidth);
		TheWriter.Write("BorderFill", BorderFill);
		if (TheBorderStyleSetting != null) {
			TheWriter.WriteObject("TheBorderStyleSetting", TheBorderStyleSetting);
		}
		TheWriter.CloseObject();
	}

	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
		super.ReadProperties(ParentNode);

		// With no "STPainterSceneBorder" node, every field keeps its current value. Within the
		// node, each missing key falls back to the current value.
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STPainterSceneBorder");
		if (MyNode != null) {
			PaintGrid = MyNode.Get("PaintGrid", PaintGrid);
			AutoSize = MyNode.Get("AutoSize", AutoSize);
			RowSubjectRefHeight = MyNode.Get("RowSubjectRefHeight", RowSubjectRefHeight);
			RowSubjectRefHeight = MyNode.Get("RowSubjectRefHeight", RowSubjectRefHeight);
			ColumnSubjectRefWidth = MyNode.Get("ColumnSubjectRefWidth", ColumnSubjectRefWidth);
			HasCoordinatesLeft = MyNode.Get("HasCoordinatesLeft", HasCoordinatesLeft);
			HasCoordinatesRight = MyNode.Get("HasCoordinatesRight", HasCoordinatesRight);
			HasCoordinatesTop = MyNode.Get("HasCoordinatesTop", HasCoordinatesTop);
			HasCoordinatesBottom = MyNode.Get("HasCoordinatesBottom", HasCoordinatesBottom);
			SideCoordinatesVertical = MyNode.Get("SideCoordinatesVertical", SideCoordinatesVertical);
			CoordinatePadding = MyNode.Get("CoordinatePadding", CoordinatePadding);
			CoordinateFormat = (STCoordinateUtil.FORMAT) MyNode.Get("CoordinateFormat", CoordinateFormat);
			HasBorder = MyNode.Get("HasBorder", HasBorder);
			BorderWidth = MyNode.Get("BorderWidth", BorderWidth);
			BorderFill = (BORDER_FILL) MyNode.Get("BorderFill", BorderFill);
			// Style settings are read after the simple fields. A missing key keeps the existing
			// setting object.
			TheCoordinateStyleSetting = (STStyleSetting) MyNode.GetObject("TheCoordinateStyleSetting", TheCoordinateStyleSetting);
			TheBorderStyleSetting = (STStyleSetting) MyNode.GetObject("TheBorderStyleSetting", TheBorderStyleSetting);
		}
	}

	// Get the properties
	public void GetProperties (STProperties TheSettings) throws Exception {
		// Add the parent's properties
		super.GetProperties(TheSettings);
	}

	// Get contained object settings
	public String GetContainedObjectsProperties (int TheLevel) throws Exception {
		// The two style settings are appended after the parent's content, coordinate setting
		// first.
		String TheContent = "";

		// Get parent
		TheContent = super.GetContainedObjectsProperties(TheLevel);

		// Write the coordinate style setting - if any
		if (TheCoordinateStyleSetting != null) {
			TheContent = TheCoordinateStyleSetting.WriteToSTX(STPainterSceneBorder.class, TheContent, TheLevel);
		}

		// Write the border style setting - if any
		if (TheBorderStyleSetting != null) {
			TheContent = TheBorderStyleSetting.WriteToSTX(STPainterSceneBorder.class, TheContent, TheLevel);
		}

		return TheContent;
	}

	// Set the properties
	public void SetProperties (STProperties TheSettings) throws Exception {
		// Set the parent's properties
		super.SetProperties(TheSettings);
	}

	// Set contained object settings
	public int SetContainedObjectProperties (String ContainedObjectClassName, String ContainerClassName, String ObjectName,
		String TheString, int IndexStart) throws Exception {
		// Are we supposed to be here?
		if (ContainerClassName.equals(STPainterSceneBorder.class.getSimpleName())) {
			// Yes, we can support both the coordinate style setting and the border style setting

			// Is it a style setting?
			if (ContainedObjectClassName.equals(STStyleSetting.class.getSimpleName())) {
				// Try to load the style setting
				STStyleSetting Temp = new STStyleSetting();
				// The setting is parsed into a temporary object first. IndexStart advances only
				// when its name matches one of the two known settings, so an unmatched setting
				// leaves the read position unchanged.
				int TempIndexStart = Temp.LoadFromString(TheString, IndexStart);

				// Is it the coordinate style setting?
				if (Temp.GetName().equals("CoordinateStyleSetting")) {
					// Yes, use the new one
					TheCoordinateStyleSetting = Temp;
					TheCoordinateStyleSetting.SetParent(this);
					IndexStart = TempIndexStart;
				}

				// Is it the border style setting?
				if (Temp.GetName().equals("TheBorderStyleSetting")) {
					// Yes, use the new one
					TheBorderStyleSetting = Temp;
					TheBorderStyleSetting.SetParent(this);
					IndexStart = TempIndexStart;
				}
			}
		}
		else {
			// Use the parent's
			IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
		}

		return IndexStart;
	}

	// Modify the right-click menu that applies to the object
	protected void AddMenuItems (Container ThePopupMenu) throws Exception {
		// Add the normal predetermined items
		super.AddMenuItems(ThePopupMenu);
	}

	// Add settings panels
	public void AddSettingsPanels (STSettingsDialog TheDialog) throws Exception {
		// Add the tabs to the dialog
		TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
		TheDialog.AddTabPanel("Visiblity", new STPainterVisibilityPanel(), true);
		TheDialog.AddTabPanel("Settings", new STPainterSceneBorderPanel(), true);
		TheDialog.AddTabPanel("Border", new MySettingsPanel(), false);
	}

	// We do paint reference lines
	public boolean Paints (PAINT Type) {
		boolean Result = false;

		// Only DRAWS_REF_LINES is reported; every other paint type returns false.
		if (Type == PAINT.DRAWS_REF_LINES) {
			Result = true;
		}

		return Result;
	}

	// Draw the objects data
	// Draws it into the view
	public void DrawRefRect (STView TheView, STBounds TheItemExtent, STTable TheTable, int TableRow) throws Exception {
		// Save the old styles so they can be restored
		STStyle OldStyle = TheView.GetStyle();
		TheView.SetStyle(GetStyle());

		// Get the bounds of the item
		double ItemRefLeft = TheItemExtent.GetXMin(); // The x coordinate of the left side of the object in ref units
		double ItemRefTop = TheItemExtent.GetYMax(); // The y coordinate of the top size of the object in ref units
		double ItemRefRight = ItemRefLeft + TheItemExtent.GetWidth(); // The x coordinate of the right side of the object in ref units
		double ItemRefBottom = ItemRefTop + TheItemExtent.GetHeight(); // The y coordinate of the bottom size of the object in ref units

		// Are we in an item?
		STContent TheParent = GetParent();
		// Outside an STItemRepeater there is no subject mapping, so nothing is drawn except the
		// style set and restored.
		if (TheParent instanceof STItemRepeater) {
			// Yes, convert item coordinates to subject coordinates
			STItemRepeater TheItemSubject = (STItemRepeater) TheParent;
			double ItemSubjectRefLeft = TheItemSubject.GetSubjectRefXFromThisRefX(ItemRefLeft);
			double ItemSubjectRefTop = TheItemSubject.GetSubjectRefYFromThisRefY(ItemRefTop);
			double ItemSubjectRefRight = TheItemSubject.GetSubjectRefXFromThisRefX(ItemRefRight);
			double ItemSubjectRefBottom = TheItemSubject.GetSubjectRefYFromThisRefY(ItemRefBottom);

			// What is visible of the entire subject
			double SubjectRefLeft = ItemSubjectRefLeft;
			double SubjectRefTop = ItemSubjectRefTop;
			double SubjectRefRight = ItemSubjectRefRight;
			double SubjectRefBottom = ItemSubjectRefBottom;

			// Get the overall extent of the content
			STItem TheItem = TheItemSubject.GetSubject();
			STBounds TheSubjectExtent = TheItem.GetExtent();
			if (TheSubjectExtent != null) {
				// Clamp to the subject's extent
				if (SubjectRefLeft < TheSubjectExtent.GetXMin()) {
					SubjectRefLeft = TheSubjectExtent.GetXMin();
				}

				if (SubjectRefRight > TheSubjectExtent.GetXMax()) {
					SubjectRefRight = TheSubjectExtent.GetXMax();
				}

				if (SubjectRefTop > TheSubjectExtent.GetYMax()) {
					SubjectRefTop = TheSubjectExtent.GetYMax();
				}

				if (SubjectRefBottom < TheSubjectExtent.GetYMin()) {
					SubjectRefBottom = TheSubjectExtent.GetYMin();
				}
			}

			// Build bounds of the visible subject
			STBounds VisibleSubjectRefBounds = new STBounds(SubjectRefLeft, SubjectRefTop, SubjectRefRight - SubjectRefLeft, SubjectRefBottom - SubjectRefTop);

			// Calculate the size of text
			// We will use "0" as a base for doing calculations
			STBounds DigitBounds = TheView.GetRefBounds("0");
			double DigitWidth = DigitBounds.GetWidth();
			double DigitHeight = DigitBounds.GetHeight();

			// Create a scale info utility
			STScaleInfoUtil TheScaleInfo = new STScaleInfoUtil();

			// Determine the number of cells/columns - horizontally
			double AvailableWidth = ItemRefRight - ItemRefLeft;
			double SubjectColumnRefWidth = ColumnSubjectRefWidth;
			if (AutoSize) {
				SubjectColumnRefWidth = TheScaleInfo.FindIntervalWidth(SubjectRefLeft, SubjectRefRight, DigitWidth, AvailableWidth,
					1, 15, CoordinateFormat);
			}

			// Calculate start and end x-coordinates to draw
			// Figure out the number of columns to draw
			int FirstColumn = (int) Math.floor(SubjectRefLeft / SubjectColumnRefWidth);
			double SubjectRefXStart = FirstColumn * SubjectColumnRefWidth;
			int NumColumns = (int) Math.ceil((SubjectRefRight - SubjectRefXStart) / SubjectColumnRefWidth);

			// Determine the number of cells/rows - vertically
			double AvailableHeight = ItemRefTop - ItemRefBottom;
			double SubjectRowRefHeight = RowSubjectRefHeight;
			if (AutoSize) {
				// With vertical side labels the text runs along the side, so the row spacing is
				// sized from digit width like the columns. Otherwise it is sized from digit
				// height.
				if (SideCoordinatesVertical) {
					SubjectRowRefHeight = TheScaleInfo.FindIntervalWidth(SubjectRefBottom, SubjectRefTop,
						DigitWidth, AvailableHeight, 1, 15, CoordinateFormat);
				}
				else {
					SubjectRowRefHeight = TheScaleInfo.FindBarHeight(SubjectRefBottom, SubjectRefTop, DigitHeight, AvailableHeight, 1, 15);
				}
			}

			// Sanity check...
			if (SubjectRowRefHeight > 0.0) {
				// Calculate start and end y-coordinates to draw
				// Figure out the number of rows to draw
				int FirstRow = (int) Math.ceil(SubjectRefTop / SubjectRowRefHeight);
				double SubjectRefYStart = FirstRow * SubjectRowRefHeight;
				int NumRows = (int) Math.ceil((SubjectRefYStart - SubjectRefBottom) / SubjectRowRefHeight);

				// Sanity check
				if ((NumColumns >= 0) && (NumRows >= 0)) {
					// First, calcualte the locations of the grid
					double[][] SubjectRefXs = new double[NumColumns + 1][NumRows + 1]; // include an extra column and row
					double[][] SubjectRefYs = new double[NumColumns + 1][NumRows + 1]; // include an extra column and row
					for (int Row = 0; Row <= NumRows; Row++) {
						double SubjectRefY0 = SubjectRefYStart - SubjectRowRefHeight * Row;

						// Iterate through the columns
						for (int Column = 0; Column <= NumColumns; Column++) {
							double SubjectRefX0 = SubjectRefXStart + SubjectColumnRefWidth * Column;

							// Record the locations
							SubjectRefXs[Column][Row] = SubjectRefX0;
							SubjectRefYs[Column][Row] = SubjectRefY0;
						}
					}

					// Now that we have this data, we can convert the subject ref to item ref coordinates
					double[][] ThisRefXs = new double[NumColumns + 1][NumRows + 1]; // include an extra column and row
					double[][] ThisRefYs = new double[NumColumns + 1][NumRows + 1]; // include an extra column and row
					for (int Row = 0; Row <= NumRows; Row++) {
						// Iterate through the columns
						for (int Column = 0; Column <= NumColumns; Column++) {
							// Record the locations
							ThisRefXs[Column][Row] = TheItemSubject.GetThisRefXFromSubjectRefX(SubjectRefXs[Column][Row]);
							ThisRefYs[Column][Row] = TheItemSubject.GetThisRefYFromSubjectRefY(SubjectRefYs[Column][Row]);
						}
					}

					// Clip all of the drawing we will do to the item's boundary
					Rectangle2D.Double TheBounds = TheView.GetPixelRectangle2DFromRef(TheItemExtent);
					Shape OldClip = TheView.SetClip(TheBounds);

					// Paint a grid
					if (PaintGrid) {
						// Horizontal lines, one segment per column
						for (int Column = 0; Column < NumColumns; Column++) {
							for (int Row = 0; Row <= NumRows; Row++) {
								double ThisRefX0 = ThisRefXs[Column][Row];
								double ThisRefY0 = ThisRefYs[Column][Row];
								double ThisRefX1 = ThisRefXs[Column + 1][Row];
								double ThisRefY1 = ThisRefYs[Column + 1][Row];

								// Draw the line
								TheView.DrawRefLine(ThisRefX0, ThisRefY0, ThisRefX1, ThisRefY1);
							}
						}

						// Vertical lines, one segment per row
						for (int Row = 0; Row < NumRows; Row++) {
							for (int Column = 0; Column <= NumColumns; Column++) {
								double ThisRefX0 = ThisRefXs[Column][Row];
								double ThisRefY0 = ThisRefYs[Column][Row];
								double ThisRefX1 = ThisRefXs[Column][Row + 1];
								double ThisRefY1 = ThisRefYs[Column][Row + 1];

								// Draw the line
								TheView.DrawRefLine(ThisRefX0, ThisRefY0, ThisRefX1, ThisRefY1);
							}
						}
					}

					// Restore the original clip
					TheView.RestoreClip(OldClip);

					// Now that the grid is in place, draw the border
					if (HasBorder) {
						// First, do the fill - so it doesn't cover up the labels
						FillBorder(TheView, TheItemExtent, VisibleSubjectRefBounds, ThisRefXs, ThisRefYs, SubjectRefXs, SubjectRefYs);

						// Draw a line
						PaintMapBorder(TheView, TheItemExtent);
					}

					// Set the style for drawing coordinate labels
					TheView.SetStyle(GetCoordinateStyle());

					// Determine the padding
					double CoordinatePadding = this.CoordinatePadding;
					if (HasBorder) {
						CoordinatePadding += BorderWidth;
					}

					// Paint the labels on the top
					if (HasCoordinatesTop) {
						for (int Column = 0; Column <= NumColumns; Column++) {
							double ThePageRefX = ThisRefXs[Column][0]; // x coordinate of label - center
							double ThePageRefY = ItemRefTop; // y coordinate of label - center
							double TheSubjectRefX = SubjectRefXs[Column][0]; // ref x

							// Paint a label if the subject reference coordinate is with the subject's
							// visible bounds
							if ((TheSubjectRefX >= ItemSubjectRefLeft) && (TheSubjectRefX <= ItemSubjectRefRight)) {
								// Format the coordinates
								String Text = "";
								Text = TheScaleInfo.FormatCoordinate(TheSubjectRefX, CoordinateFormat, false);

								// Paint the coordinates
								TheView.PaintLabelWithRefCenter(ThePageRefX, ThePageRefY + CoordinatePadding, Text, 0.0);
							}
						}
					}

					// Paint the labels on the bottom
					if (HasCoordinatesBottom) {
						for (int Column = 0; Column <= NumColumns; Column++) {
							double ThePageRefX = ThisRefXs[Column][NumRows]; // x coordinate of label - center
							double ThePageRefY = ItemRefBottom; // y coordinate of label - center
							double TheSubjectRefX = SubjectRefXs[Column][NumRows]; // ref x

							// Paint a label if the subject reference coordinate is with the subject's visible bounds
							if ((TheSubjectRefX >= ItemSubjectRefLeft) && (TheSubjectRefX <= ItemSubjectRefRight)) {
								// Format the coordinates
								String Text = "";
								Text = TheScaleInfo.FormatCoordinate(TheSubjectRefX, CoordinateFormat, false);

								// Paint the coordinates
								TheView.PaintLabelWithRefCenter(ThePageRefX, ThePageRefY - CoordinatePadding, Text, 0.0);
							}
						}
					}

					// Paint the labels on the left side
					if (HasCoordinatesLeft) {
						// Use a different angle?
						double Angle = 0.0;
						if (SideCoordinatesVertical) {
							Angle = -90.0;
						}

						// Iterate through the rows
						for (int Row = 0; Row <= NumRows; Row++) {
							double ThePageRefX = ItemRefLeft; // x coordinate of label - center
							double ThePageRefY = ThisRefYs[0][Row]; // y coordinate of label - center
							double TheSubjectRefY = SubjectRefYs[0][Row]; // ref y

							// Paint a label if the subject reference coordinate is with the subject's visible bounds
							if ((TheSubjectRefY >= ItemSubjectRefBottom) && (TheSubjectRefY <= ItemSubjectRefTop)) {
								// Format the coordinates
								String Text = "";
								Text = TheScaleInfo.FormatCoordinate(TheSubjectRefY, CoordinateFormat, true);

								// Paint the coordinates
								double PageX = ThePageRefX - CoordinatePadding;
								if (Angle == 0.0) {
									STBounds TextBounds = TheView.GetRefBounds(Text);
									PageX -= TextBounds.GetWidth() / 2.0;
								}

								TheView.PaintLabelWithRefCenter(PageX, ThePageRefY, Text, Angle);
							}
						}
					}

					// Paint the labels on the right side
					if (HasCoordinatesRight) {
						// Use a different angle?
						double Angle = 0.0;
						if (SideCoordinatesVertical) {
							Angle = 90.0;
						}

						// Iterate through the rows
						for (int Row = 0; Row <= NumRows; Row++) {
							double ThePageRefX = ItemRefRight; // x coordinate of label - center
							double ThePageRefY = ThisRefYs[NumColumns][Row]; // y coordinate of label - center
							double TheSubjectRefY = SubjectRefYs[NumColumns][Row]; // ref y

							// Paint a label if the subject reference coordinate is with the subject's visible bounds
							if ((TheSubjectRefY >= ItemSubjectRefBottom) && (TheSubjectRefY <= ItemSubjectRefTop)) {
								// Format the coordinates
								String Text = "";
								Text = TheScaleInfo.FormatCoordinate(TheSubjectRefY, CoordinateFormat, true);

								// Paint the coordinates
								double PageX = ThePageRefX + CoordinatePadding;
								if (Angle == 0.0) {
									STBounds TextBounds = TheView.GetRefBounds(Text);
									PageX += TextBounds.GetWidth() / 2.0;
								}

								TheView.PaintLabelWithRefCenter(PageX, ThePageRefY, Text, Angle);
							}
						}
					}
				}
			}
		}

		// Restore settings
		TheView.SetStyle(OldStyle);
	}

	// Constructor
	public STPainterSceneBorder () throws Exception {
		// Store the name
		SetName("Scene Border Painter");

		// Set a new coordinate style
		STStyle TheCoordinateStyle = GetCoordinateStyle();
		if (TheCoordinateStyle == null) {
			TheCoordinateStyle = new STStyle();
		}
		TheCoordinateStyle.SetFontSize(12.0);
		// The font size is not in ref units, so the label size stays fixed however the view is
		// scaled.
		TheCoordinateStyle.SetFontSizeInRefUnits(false);
		TheCoordinateStyle.SetHasPen(false);
		TheCoordinateStyle.SetHasFill(false);
		SetCoordinateStyle(STStyle.USING_STYLE.CUSTOM, TheCoordinateStyle);

		// Create a new fill
		STStyle New = new STStyle();
		New.SetHasFill(true);
		New.SetFillColor(Color.BLACK);
		TheBorderStyleSetting = new STStyleSetting();
		// This name is how SetContainedObjectProperties recognizes the border setting on load.
		TheBorderStyleSetting.SetName("TheBorderStyleSetting");
		TheBorderStyleSetting.SetStyle(STStyle.USING_STYLE.CUSTOM, New);
	}

	public final void SetHasCoordinatesLeft (boolean New) {
		HasCoordinatesLeft = New;
	}

	public final boolean GetHasCoordinatesLeft () {
		return HasCoordinatesLeft;
	}

	public final void SetHasCoordinatesRight (boolean New) {
		HasCoordinatesRight = New;
	}

	public final boolean GetHasCoordinatesRight () {
		return HasCoordinatesRight;
	}

	public final void SetHasCoordinatesTop (boolean New) {
		HasCoordinatesTop = New;
	}

	public final boolean GetHasCoordinatesTop () {
		return HasCoordinatesTop;
	}

	public final void SetHasCoordinatesBottom (boolean New) {
		HasCoordinatesBottom = New;
	}

	public final boolean GetHasCoordinatesBottom () {
		return HasCoordinatesBottom;
	}

	public final void SetSideCoordinatesVertical (boolean New) {
		SideCoordinatesVertical = New;
	}

	public final boolean GetSideCoordinatesVertical () {
		return SideCoordinatesVertical;
	}

	public final void SetPaintGrid (boolean New) {
		PaintGrid = New;
	}

	public final boolean GetPaintGrid () {
		return PaintGrid;
	}

	public final void SetCoordinateFormat (STCoordinateUtil.FORMAT New) {
		CoordinateFormat = New;
	}

	public final STCoordinateUtil.FORMAT GetCoordinateFormat () {
		return CoordinateFormat;
	}

	public final void SetAutoSize (boolean New) {
		AutoSize = New;
	}

	public final boolean GetAutoSize () {
		return AutoSize;
	}

	public final void SetRowSubjectRefHeight (double New) {
		RowSubjectRefHeight = New;
	}

	public final double GetRowSubjectRefHeight () {
		return RowSubjectRefHeight;
	}

	public final void SetColumnSubjectRefWidth (double New) {
		ColumnSubjectRefWidth = New;
	}

	public final double GetColumnSubjectRefWidth () {
		return ColumnSubjectRefWidth;
	}

	/**
	 * This accessor reads and writes CoordinatePadding, not BorderWidth.
	 */
	public final void SetBorderPadding (double New) {
		CoordinatePadding = New;
	}

	public final double GetBorderPadding () {
		return CoordinatePadding;
	}

	// Coordinate label style management
	// The coordinate style object - if it exists
	public final STStyleSetting GetCoordinateStyleSetting () {
		return TheCoordinateStyleSetting;
	}

	// Get the coordinate style, or null if there is no coordinate style setting
	final public STStyle GetCoordinateStyle () throws Exception {
		STStyle Result = null;

		if (TheCoordinateStyleSetting != null) {
			Result = TheCoordinateStyleSetting.GetStyle();
		}

		return Result;
	}

	// Set the coordinate style as a custom style
	final public void SetCoordinateStyle (STStyle New) throws Exception {
		SetCoordinateStyle(STStyle.USING_STYLE.CUSTOM, New);
	}

	// Set the coordinate style
	// The coordinate access methods - use this to apply styles shared among items
	final public void SetCoordinateStyle (STStyle.USING_STYLE NewUsingStyle, STStyle New) throws Exception {
		// If it doesn't exist yet, create a place to store the style
		if (TheCoordinateStyleSetting == null) {
			TheCoordinateStyleSetting = new STStyleSetting();
		}

		// If we are using a custom style, name it
		if (NewUsingStyle == STStyle.USING_STYLE.CUSTOM) {
			TheCoordinateStyleSetting.SetName("CoordinateStyleSetting");
		}

		// Store the new style
		TheCoordinateStyleSetting.SetStyle(NewUsingStyle, New);

		// Views repaint after every coordinate style change.
		RepaintViews();
	}
}
