/*
 * Lays out labeled setting rows (STControl) stacked top to bottom in a panel with absolute
 * positioning. Each Add* method builds one kind of row and hands it to AddControl, which attaches
 * it as a Swing child and appends it to TheControls. UpdateBounds sizes shared label, control and
 * unit columns from every row's minimum widths, then places the rows. Resized places them again
 * against the panel's current size, stretching rows that report bottom or right offsets.
 * ResetControls removes all rows, and the SetInput and SetOutput methods pass row controls on to
 * the parent settings dialog.
 */
package com.ZalviVik.Settings;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyleSetting;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Table.STTable;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

/**
 * A control panel.
 *
 */
public class STControlPanel extends STSettingsPanel {

	/**
	 * TOP_PADDING is where the first row starts in both UpdateBounds and Resized, and
	 * VERTICAL_SPACING is the gap added below each row.
	 */
	public static final int TOP_PADDING = 10;
	public static final int VERTICAL_SPACING = 6;
	public static final int HORIZONTAL_PADDING = 10;
	public static final int INITIAL_Y = 4;
	public static final int DEFAULT_HEIGHT = 20;
	public static final int MINIMUM_HEIGHT = 12;
	public static final int MINIMUM_PANEL_HEIGHT = 500;
	/**
	 * LABEL_WIDTH, CONTROL_WIDTH and UNIT_WIDTH are the smallest column widths UpdateBounds will
	 * use; a row can only make a column wider.
	 */
	public static final int LABEL_WIDTH = 140;
	public static final int CONTROL_WIDTH = 400;
	public static final int UNIT_WIDTH = 140;
	/**
	 * Column geometry shared by all rows. UpdateBounds recomputes it; with no row wider than the
	 * defaults, ControlLeft becomes 10+140+10=160 and UnitLeft becomes 160+400+30=590.
	 */
	private int LabelLeft = 10;
	private int LabelWidth = LABEL_WIDTH;
	private int ControlLeft = LabelLeft + LabelWidth + 10;
	private int ControlWidth = CONTROL_WIDTH;
	/**
	 * Read only by UpdateBounds, so a change takes effect at the next UpdateBounds call.
	 */
	private boolean AllowDifferentWidths = false;
	private int UnitLeft = 430;
	private int UnitWidth = UNIT_WIDTH;
	
	/**
	 * Slots 0 to NumControls-1 hold the rows in display order. AddControl writes at NumControls
	 * with no capacity check, so adding a 1001st row throws ArrayIndexOutOfBoundsException.
	 */
	private STControl[] TheControls = new STControl[1000];
	private int NumControls = 0;
	/**
	 * When false, Resized leaves rows where UpdateBounds put them.
	 */
	private boolean UpdatePositionsOnResize = true;
	/**
	 * When true, AddControl gives each new row an etched border so its bounds are visible.
	 */
	private boolean Debugging = false;

	@Override
	public void UpdateBounds() {
		// Each row is at least 720 pixels wide, even when no row asks for that much.
		int MinWidthAllPanels = 720;
		int MinWidthAllLabels = LABEL_WIDTH;
		int MinWidthAllControls = CONTROL_WIDTH;
		int MinWidthAllUnits = UNIT_WIDTH;
		
		// First pass: take the largest minimum of every row for the row width and for each of the
		// three columns, so all columns line up.
		for (int i = 0; i < NumControls; ++i) {
			int MinPanelWidth = TheControls[i].GetMinWidth();
			int MinLabelWidth = TheControls[i].GetMinLabelWidth();
			int MinControlWidth = TheControls[i].GetMinControlWidth();
			int MinUnitWidth = TheControls[i].GetMinUnitWidth();
			if (MinWidthAllPanels < MinPanelWidth) MinWidthAllPanels = MinPanelWidth;
			if (MinWidthAllLabels < MinLabelWidth) MinWidthAllLabels = MinLabelWidth;
			if (MinWidthAllControls < MinControlWidth) MinWidthAllControls = MinControlWidth;
			if (MinWidthAllUnits < MinUnitWidth) MinWidthAllUnits = MinUnitWidth;
		}
		LabelWidth = MinWidthAllLabels;
		ControlLeft = LabelLeft + LabelWidth + 10;
		ControlWidth = MinWidthAllControls;
		// The unit column starts 30 pixels to the right of the control column.
		UnitLeft = ControlLeft + ControlWidth + 30;
		UnitWidth = MinWidthAllUnits;
		// The row must fit all three columns plus 40 pixels; with the defaults this is
		// 140+400+140+40=720, the same as the starting minimum.
		if (MinWidthAllPanels < LabelWidth + ControlWidth + UnitWidth + 40) {
			MinWidthAllPanels = LabelWidth + ControlWidth + UnitWidth + 40;
		}
		// Second pass stacks the rows. For example, rows of height 20 and 30 are placed at Top 10
		// and at 10+20+6=36.
		int Top = TOP_PADDING;
		for (int i = 0; i < NumControls; ++i) {
			int PanelHeight = TheControls[i].GetHeight();
			int RowControlWidth = ControlWidth;
			// When different widths are allowed, each row's control keeps its own width, read before
			// the row's setBounds below since a row can resize its control with itself. The shared
			// ControlWidth field is left as it is for later calls such as Resized.
			if (AllowDifferentWidths) {
				RowControlWidth = TheControls[i].GetMinControlWidth();
			}
			// Every row gets the same width, MinWidthAllPanels, whatever its own minimum.
			TheControls[i].setBounds(LabelLeft, Top, MinWidthAllPanels, PanelHeight);
			TheControls[i].SetLabelBounds(LabelWidth);
			TheControls[i].SetControlBounds(ControlLeft, RowControlWidth);
			TheControls[i].SetUnitBounds(UnitLeft, UnitWidth);
			Top += (PanelHeight + VERTICAL_SPACING);
		}
		// The base class is updated only after every row has its bounds.
		super.UpdateBounds();
	}

	@Override
	public void Resized() {
		// The base class handles the resize first; the rows are then placed from this panel's
		// updated bounds.
		super.Resized();
		if (UpdatePositionsOnResize) {
			Rectangle PanelBounds = getBounds();
			// Without a right offset, a row fills the panel width minus HORIZONTAL_PADDING on each
			// side, e.g. 800-20=780.
			int Width = PanelBounds.width - 2 * HORIZONTAL_PADDING;
			int NewControlPanelHeight, NewControlPanelWidth, OffsetFromBottom, OffsetFromRight, NewControlWidth;
			int Top = TOP_PADDING;
			for (int i = 0; i < NumControls; ++i) {
				NewControlPanelHeight = TheControls[i].GetHeight();
				// an offset of -1 means the control keeps its own size in that direction
				OffsetFromBottom = TheControls[i].GetOffsetFromBottom();
				if (OffsetFromBottom != -1) {
					// The row stretches so that its bottom edge sits OffsetFromBottom pixels above
					// the panel bottom. For example, a panel of height 500, an offset of 10 and
					// Top 46 give a height of 444.
					NewControlPanelHeight = PanelBounds.height - OffsetFromBottom - Top;
				}
				NewControlPanelWidth = Width;
				// The control keeps the ControlWidth from the last UpdateBounds. Per-row widths
				// from AllowDifferentWidths are not applied here.
				NewControlWidth = ControlWidth;
				OffsetFromRight = TheControls[i].GetOffsetFromRight();
				if (OffsetFromRight != -1) {
					// A right offset overrides the padded default: the row and its control both
					// stretch to leave OffsetFromRight pixels on the right. The control width is
					// measured from ControlLeft.
					NewControlPanelWidth = PanelBounds.width - OffsetFromRight;
					// Example: a panel width of 800, an offset of 20 and a ControlLeft of 160 give
					// a row width of 780 and a control width of 620.
					NewControlWidth = PanelBounds.width - OffsetFromRight - ControlLeft;
				}
				TheControls[i].setBounds(LabelLeft, Top, NewControlPanelWidth, NewControlPanelHeight);
				TheControls[i].SetLabelBounds(LabelWidth);
				TheControls[i].SetControlBounds(ControlLeft, NewControlWidth);
				TheControls[i].SetUnitBounds(UnitLeft, UnitWidth);
				// Top advances by the height actually set, so rows below a stretched row move down
				// with it.
				Top += (NewControlPanelHeight + VERTICAL_SPACING);
			}
			if (Top < MINIMUM_PANEL_HEIGHT) {
				Top = MINIMUM_PANEL_HEIGHT;
			}
		}
	}

	@Override
	public void ResetControls() {
		// Each row first removes its own parts, then is removed from this panel and its slot is
		// cleared. Layout is not recomputed here.
		for (int i = 0; i < NumControls; ++i) {
			TheControls[i].RemoveControlsFromPanel();
			remove(TheControls[i]);
			TheControls[i] = null;
		}
		// With the count at zero, the next AddControl fills slot 0 again.
		NumControls = 0;
	}

	public STControlPanel() {
		// With no layout manager, rows get positions only from UpdateBounds and Resized.
		setLayout(null);
	}
	
	public void SetUpdatePositionsOnResize(boolean New) {
		UpdatePositionsOnResize = New;
	}
	
	/**
	 * Returns the same row it was given, so the Add* wrappers can hand it back. The new row goes
	 * below the existing rows but has no position until the next UpdateBounds.
	 */
	public final STControl AddControl(STControl TheControl) {
		add(TheControl);
		if (Debugging) TheControl.setBorder(BorderFactory.createEtchedBorder());
		TheControls[NumControls] = TheControl;
		++NumControls;
		return TheControl;
	}

	public final void SetAllowDifferentWidths(boolean NewAllowDifferentWidths) {
		AllowDifferentWidths = NewAllowDifferentWidths;
	}
	
	/**
	 * Each Add* method below builds one kind of row, registers it through AddControl and returns
	 * it so the caller can read its value later.
	 */
	public final STTextPaneControl AddTextPaneControl(STTextPaneControl.STYLE TheStyle, String TheLabel) {
		STTextPaneControl TheControl = new STTextPaneControl(TheStyle, TheLabel);
		AddControl(TheControl);
		return TheControl;
	}

	public final STTextPaneControl AddTextPaneControl(STTextPaneControl.STYLE TheStyle, String TheLabel, int HeightInPixels) {
		STTextPaneControl TheControl = new STTextPaneControl(TheStyle, TheLabel, HeightInPixels);
		AddControl(TheControl);
		return TheControl;
	}

	public final STRasterControl AddRasterControl(String TheLabel, STRaster TheRaster, int HeightInPixels) throws Exception {
		STRasterControl TheControl = new STRasterControl(TheLabel, TheRaster, HeightInPixels);
		AddControl(TheControl);
		return TheControl;
	}

	/**
	 * The int goes through Integer.toString and shows no unit, e.g. 42 becomes "42".
	 */
	public final STValueControl AddValueControl(String TheLabel, int Value) {
		return AddValueControl(TheLabel, Integer.toString(Value), null);
	}
	
	public final STValueControl AddValueControl(String TheLabel, double Value) {
		return AddValueControl(TheLabel, Value, null);
	}

	/**
	 * Double.toString sets the text, so 3 shows as "3.0" and 0.5 as "0.5".
	 */
	public final STValueControl AddValueControl(String TheLabel, double Value, String Unit) {
		return AddValueControl(TheLabel, Double.toString(Value), Unit);
	}
	
	public final STValueControl AddValueControl(String TheLabel, String Value) {
		return AddValueControl(TheLabel, Value, null);
	}

	public final STValueControl AddValueControl(String TheLabel, String Value, String Unit) {
		STValueControl TheControl = new STValueControl(TheLabel, Value, Unit);
		AddControl(TheControl);
		return TheControl;
	}
	
	public final STCheckBoxControl AddCheckBoxControl(String TheLabel, boolean Value) {
		STCheckBoxControl TheControl = new STCheckBoxControl(TheLabel, Value);
		AddControl(TheControl);
		return TheControl;
	}

	public final STColorControl AddColorControl(String TheLabel, Color Value) {
		STColorControl TheControl = new STColorControl(TheLabel, Value);
		AddControl(TheControl);
		return TheControl;
	}

	public final STDateControl AddDateControl(String TheLabel, String TheDate) {
		STDateControl TheControl = new STDateControl(TheLabel, TheDate);
		AddControl(TheControl);
		return TheControl;
	}

	public final STTextFieldControl AddTextFieldControl(String TheLabel, String TheValue, String Units) {
		STTextFieldControl TheControl = new STTextFieldControl(TheLabel, TheValue, Units);
		AddControl(TheControl);
		return TheControl;
	}

	/**
	 * A null unit is passed, as in the int and double overloads below.
	 */
	public final STTextFieldControl AddTextFieldControl(String TheLabel, String TheValue) {
		STTextFieldControl TheControl = new STTextFieldControl(TheLabel, TheValue, null);
		AddControl(TheControl);
		return TheControl;

	}

	public final STTextFieldControl AddTextFieldControl(String TheLabel, double TheValue) {
		STTextFieldControl TheControl = new STTextFieldControl(TheLabel, Double.toString(TheValue), null);
		AddControl(TheControl);
		return TheControl;

	}

	public final STTextFieldControl AddTextFieldControl(String TheLabel, int TheValue) {
		STTextFieldControl TheControl = new STTextFieldControl(TheLabel, Integer.toString(TheValue), null);
		AddControl(TheControl);
		return TheControl;

	}

	public final STTextFieldControl AddTextFieldControl(String TheLabel, double TheValue, String Units) {
		STTextFieldControl TheControl = new STTextFieldControl(TheLabel, Double.toString(TheValue), Units);
		AddControl(TheControl);
		return TheControl;

	}

	/**
	 * The index overloads select the entry by position, while the Object overloads further down
	 * select it by item.
	 */
	public final STComboBoxControl AddComboBoxControl(String TheLabel, Object[] TheObjects, int SelectedIndex, String Units) {
		STComboBoxControl TheControl = new STComboBoxControl(TheLabel, TheObjects, SelectedIndex, Units);
		AddControl(TheControl);
		return TheControl;
	}
	
	public final STComboBoxControl AddComboBoxControl(String TheLabel, Object[] TheObjects, int SelectedIndex) {
		return AddComboBoxControl(TheLabel, TheObjects, SelectedIndex, null);
	}
	
	public final STComboBoxControl AddComboBoxControl(String TheLabel, Object[] TheObjects, Object SelectedItem, String Units) {
		STComboBoxControl TheControl = new STComboBoxControl(TheLabel, TheObjects, SelectedItem, Units, 20);
		AddControl(TheControl);
		return TheControl;
	}
	
	public final STComboBoxControl AddComboBoxControl(String TheLabel, Object[] TheObjects, Object SelectedItem) {
		return AddComboBoxControl(TheLabel, TheObjects, SelectedItem, null);
	}
	
	/**
	 * Browse, input, output, bounds and input-column rows receive this panel in their
	 * constructors, unlike the other rows.
	 */
	public STBrowseControl AddBrowseControl(String TheLabel, String Text, STIO.MODE TheMode) throws Exception {
		STBrowseControl TheControl = new STBrowseControl(this, TheLabel, Text, TheMode);
		AddControl(TheControl);
		return TheControl;
	}
	
	public final STInputControl AddInputControl(String TheLabel, int InputIndex, String FirstValue) throws Exception {
		STInputControl TheControl = new STInputControl(this, TheLabel, InputIndex, FirstValue);
		AddControl(TheControl);
		return TheControl;
	}
	
	/**
	 * A null FirstValue is passed to the three-argument form.
	 */
	public final STInputControl AddInputControl(String TheLabel, int InputIndex) throws Exception {
		return AddInputControl(TheLabel, InputIndex, null);
	}

	public final STInputListControl AddInputListControl(String TheLabel, int InputIndex, STProcess TheProcess) throws Exception {
		STInputListControl TheControl = new STInputListControl(this, TheLabel, InputIndex, TheProcess);
		AddControl(TheControl);
		return TheControl;
	}
	
	/**
	 * A null process is passed to the three-argument form.
	 */
	public final STInputListControl AddInputListControl(String TheLabel, int InputIndex) throws Exception {
		return AddInputListControl(TheLabel, InputIndex, null);
	}

	/**
	 * Gets the enclosing settings dialog and hands it the row's control as a JComboBox. The cast
	 * throws ClassCastException if GetControl returns another type, and a null dialog throws
	 * NullPointerException.
	 */
	public final void SetInput(int Index, STInputControl TheInputControl) throws Exception {
		STSettingsDialog TheDialog = GetParentSettingsDialog();
		TheDialog.SetInputFromComboBox(Index, (JComboBox) TheInputControl.GetControl());
	}

	/**
	 * As above, but for a JList. The dialog's SetInputFromList gives back the index returned to
	 * the caller.
	 */
	public final int SetInput(int Index, STInputListControl TheInputControl) throws Exception {
		STSettingsDialog TheDialog = GetParentSettingsDialog();
		Index = TheDialog.SetInputFromList(Index, (JList) TheInputControl.GetControl());
		return Index;
	}
	
	public STOutputControl AddOutputControl(String TheLabel, int OutputIndex) throws Exception {
		STOutputControl TheControl = new STOutputControl(this, TheLabel, OutputIndex);
		AddControl(TheControl);
		return TheControl;
	}

	/**
	 * The three SetOutput overloads pass the dialog an output row, a bare text field or a path
	 * string for the same output index.
	 */
	public final void SetOutput(int Index, STOutputControl TheOutputControl) throws Exception {
		STSettingsDialog TheDialog = GetParentSettingsDialog();
		TheDialog.SetOutput(Index, TheOutputControl);
	}

	public final void SetOutput(int Index, JTextField TheOutputControl) throws Exception {
		STSettingsDialog TheDialog = GetParentSettingsDialog();
		TheDialog.SetOutput(Index, TheOutputControl);
	}

	public final void SetOutput(int Index, String ThePath) throws Exception {
		STSettingsDialog TheDialog = GetParentSettingsDialog();
		TheDialog.SetOutput(Index, ThePath);
	}

	public STColorRampControl AddColorRampControl(String TheLabel, STColorRamp TheRamp) throws Exception {
		STColorRampControl TheControl = new STColorRampControl(TheLabel, TheRamp);
		AddControl(TheControl);
		return TheControl;
	}

	public final STStyleSettingControl AddStyleSettingControl(String TheLabel, STStyles.TYPE StyleType, STStyleSetting TheSettings) throws Exception {
		STStyleSettingControl TheControl = new STStyleSettingControl(TheLabel, StyleType, TheSettings);
		AddControl(TheControl);
		return TheControl;
	}
	
	public final STStyleControl AddStyleControl(String TheLabel, STStyle TheStyle, String DialogTitle) throws Exception {
		STStyleControl TheControl = new STStyleControl(TheLabel, TheStyle, DialogTitle);
		AddControl(TheControl);
		return TheControl;
	}


	public STBoundsControl AddBoundsControl(String TheLabel, STBounds TheBounds, boolean Include3D, boolean IncludeSetTo, boolean AutoSetTo) throws Exception {
		STBoundsControl TheControl = new STBoundsControl(this, TheLabel, TheBounds, Include3D, IncludeSetTo, AutoSetTo);
		AddControl(TheControl);
		return TheControl;
	}
	
	public STTableColumnControl AddTableColumnControl(String TheLabel, STTable TheTable, int ColumnIndex) throws Exception {
		// With no parent input control, null is passed as the parent.
		STTableColumnControl TheBoundsControl = new STTableColumnControl(TheLabel, TheTable, ColumnIndex, null);
		AddControl(TheBoundsControl);
		return TheBoundsControl;
	}
	
	/**
	 * Same as the overload above, but ties the column row to an input row given by the caller.
	 */
	public STTableColumnControl AddTableColumnControl(String TheLabel, STTable TheTable, int ColumnIndex, STInputControl TheParentControl) throws Exception {
		STTableColumnControl TheBoundsControl = new STTableColumnControl(TheLabel, TheTable, ColumnIndex, TheParentControl);
		AddControl(TheBoundsControl);
		return TheBoundsControl;
	}

	public STInputColumnControl AddInputColumnControl(STInputControl TheInput, String TheLabel, int ColumnIndex) throws Exception {
		STInputColumnControl TheControl = new STInputColumnControl(this, TheInput, TheLabel, ColumnIndex);
		AddControl(TheControl);
		return TheControl;
	}

	/**
	 * Takes an explicit height, while the overload below leaves the height to STTextAreaControl.
	 */
	public STTextAreaControl AddTextAreaControl(STTextAreaControl.STYLE TheStyle, String TheLabel, String TheText, int Height) throws Exception {
		STTextAreaControl TheControl = new STTextAreaControl(TheStyle, TheLabel, TheText, Height);
		AddControl(TheControl);
		return TheControl;
	}

	public STTextAreaControl AddTextAreaControl(STTextAreaControl.STYLE TheStyle, String TheLabel, String TheText) throws Exception {
		STTextAreaControl TheControl = new STTextAreaControl(TheStyle, TheLabel, TheText);
		AddControl(TheControl);
		return TheControl;
	}

	public STButtonControl AddButtonControl(String TheLabel, String TheText) throws Exception {
		STButtonControl TheControl = new STButtonControl(TheLabel, TheText);
		AddControl(TheControl);
		return TheControl;
	}

	/**
	 * Builds a button with a null label, so only the button text is given.
	 */
	public STButtonControl AddButtonControl(String TheText) throws Exception {
		return AddButtonControl(null, TheText);
	}

	/**
	 * Passes the value, its limits, the texts for both ends and the units unchanged to
	 * STSliderControl.
	 */
	public STSliderControl AddSliderControl(String TheLabel, int TheValue, int MinValue, int MaxValue, String MinText, String MaxText, String Units) throws Exception {
		STSliderControl TheControl = new STSliderControl(TheLabel, TheValue, MinValue, MaxValue, MinText, MaxText, Units);
		AddControl(TheControl);
		return TheControl;
	}
}
