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
 * Stacks STControl rows vertically in three aligned columns (label, control, units) using absolute
 * positioning.
 */
public class STControlPanel extends STSettingsPanel {

    //The spacing between controls, vertically.
    public static final int VERTICAL_SPACING = 6;
    //The horizontal padding.
    public static final int HORIZONTAL_PADDING = 10;
    //The initial y offset within the control panel.
    public static final int INITIAL_Y = 4;
    //The default control panel height, in pixels.
    public static final int DEFAULT_HEIGHT = 20;
    //The minimum control panel height, in pixels.
    public static final int MINIMUM_HEIGHT = 12;
    //The minimum height of the whole panel, in pixels.
    public static final int MINIMUM_PANEL_HEIGHT = 500;
    //The default label width.
    public static final int LABEL_WIDTH = 140;
    //The default control width.
    public static final int CONTROL_WIDTH = 400;
    //The default unit width.
    public static final int UNIT_WIDTH = 140;
    /**
     * These starting values match the defaults: ControlLeft is 10*2+140 = 160. UnitLeft starts at
     * 430, but UpdateBounds recomputes it as 30+160+400 = 590.
     */
    private int LabelLeft = HORIZONTAL_PADDING;
    private int LabelWidth = LABEL_WIDTH;
    private int ControlLeft = HORIZONTAL_PADDING * 2 + LABEL_WIDTH;
    private int ControlWidth = CONTROL_WIDTH;
    private boolean AllowDifferentWidths = false;
    private int UnitLeft = 430;
    private int UnitWidth = UNIT_WIDTH;
    //The array of controls on this control panel.
    private STControl[] TheControls = new STControl[1000];
    //The number of controls on this control panel.
    private int NumControls = 0;
    //If true, when the parent panel is resized, reposition the controls.
    private boolean UpdatePositionsOnResize = true;
    //The top padding at the top of the control panel.
    public static final int TOP_PADDING = 10;
    //Debugging mode, if true, shows all panel borders.
    private boolean Debugging = false;

    /**
     * Update the bounds of the control panel. This happens when controls have
     * been added.
     */
    @Override
    public void UpdateBounds() {
        //Find widest panel
        int MinWidthAllPanels = 720;
        //Find max label width.
        int MinWidthAllLabels = STControlPanel.LABEL_WIDTH;
        //Find max control width.
        int MinWidthAllControls = STControlPanel.CONTROL_WIDTH;
        //Find max unit label width.
        int MinWidthAllUnits = STControlPanel.UNIT_WIDTH;
        // Takes the widest value across all controls for each column so that every row shares the
        // same column edges. The defaults act as floors.
        for (int i = 0; i < NumControls; i++) {
            int MinPanelWidth = TheControls[i].GetMinWidth();
            int MinLabelWidth = TheControls[i].GetMinLabelWidth();
            int MinControlWidth = TheControls[i].GetMinControlWidth();
            int MinUnitWidth = TheControls[i].GetMinUnitWidth();

            if (MinWidthAllPanels < MinPanelWidth) {
                MinWidthAllPanels = MinPanelWidth;
            }
            if (MinWidthAllLabels < MinLabelWidth) {
                MinWidthAllLabels = MinLabelWidth;
            }
            if (MinWidthAllControls < MinControlWidth) {
                MinWidthAllControls = MinControlWidth;
            }
            if (MinWidthAllUnits < MinUnitWidth) {
                MinWidthAllUnits = MinUnitWidth;
            }
        }
        LabelWidth = MinWidthAllLabels;
        // Column positions, using default widths: the control starts at 10*2+140 = 160 and the
        // units at 10*3+160+400 = 590.
        ControlLeft = HORIZONTAL_PADDING * 2 + LabelWidth;
        ControlWidth = MinWidthAllControls;
        UnitLeft = HORIZONTAL_PADDING * 3 + ControlLeft + ControlWidth;
        UnitWidth = MinWidthAllUnits;

        // Makes each row at least as wide as its parts plus four paddings, which is 140+400+140+40
        // = 720 with the defaults.
        if (MinWidthAllPanels < LabelWidth + ControlWidth + UnitWidth + HORIZONTAL_PADDING * 4) {
            MinWidthAllPanels = LabelWidth + ControlWidth + UnitWidth + HORIZONTAL_PADDING * 4;
        }

        //Set panel size and bounds from the control panel.
        int Top = TOP_PADDING;
        for (int i = 0; i < NumControls; i++) {
            //Resize it.
            int PanelHeight = TheControls[i].GetHeight();
            int RowControlWidth = ControlWidth;
            //If flag is set, use the ideal width.
            if (AllowDifferentWidths == true) {
                // The control keeps its own width, read before the row is resized since a row
                // can resize its control with itself. The shared column width is left as it is.
                RowControlWidth = TheControls[i].GetMinControlWidth();
            }
            // Every row gets the same width. Rows are stacked from TOP_PADDING, with
            // VERTICAL_SPACING between them.
            TheControls[i].setBounds(LabelLeft, Top, MinWidthAllPanels, PanelHeight);
            TheControls[i].SetLabelBounds(LabelWidth);
            //Resize the control.
            TheControls[i].SetControlBounds(ControlLeft, RowControlWidth);
            TheControls[i].SetUnitBounds(UnitLeft, UnitWidth);
            Top += PanelHeight + VERTICAL_SPACING;
        }
        //Update the bounds of the panel itself.
        super.UpdateBounds();
    }

    /**
     * When the control panel is resized, update the bounds of its child controls.
     */
    @Override
    public void Resized() {
        super.Resized();
        if (UpdatePositionsOnResize == true) {
            Rectangle PanelBounds = getBounds();
            // The row width leaves HORIZONTAL_PADDING on both sides of the panel.
            int Width = PanelBounds.width - HORIZONTAL_PADDING * 2;
            int Top = TOP_PADDING;
            for (int i = 0; i < NumControls; i++) {
                //Resize it.
                int NewControlPanelHeight = TheControls[i].GetHeight();
                int OffsetFromBottom = TheControls[i].GetOffsetFromBottom();
                if (OffsetFromBottom != -1) {
                    // A row with a bottom offset stretches to fill the space down to that offset.
                    // For example, a height of 400 with an offset of 50 at Top 100 gives a row 250
                    // tall. It can become zero or negative when the panel is short.
                    NewControlPanelHeight = PanelBounds.height - OffsetFromBottom - Top;
                }

                //Find the new size of the control panel.
                int NewControlPanelWidth = Width;
                //Find the new size of the control.
                int NewControlWidth = ControlWidth;
                int OffsetFromRight = TheControls[i].GetOffsetFromRight();
                if (OffsetFromRight != -1) {
                    NewControlPanelWidth = PanelBounds.width - OffsetFromRight;
                    // The inner control's width is measured from ControlLeft, so it ends at the
                    // row's right edge.
                    NewControlWidth = PanelBounds.width - OffsetFromRight - ControlLeft;
                }

                //Resize according to the offsets.
                TheControls[i].setBounds(LabelLeft, Top, NewControlPanelWidth, NewControlPanelHeight);
                //Keep the label width constant
                TheControls[i].SetLabelBounds(LabelWidth);
                //Resize the control to account for the parent control margins.
                TheControls[i].SetControlBounds(ControlLeft, NewControlWidth);
                TheControls[i].SetUnitBounds(UnitLeft, UnitWidth);
                //Move down to the next control
                Top += NewControlPanelHeight + VERTICAL_SPACING;
            }
            // Top is not used after this clamp, so it has no effect on layout.
            if (Top < MINIMUM_PANEL_HEIGHT) {
                Top = MINIMUM_PANEL_HEIGHT;
            }
        }
    }

    /**
     * Reset the controls in this control panel.
     */
    @Override
    public void ResetControls() {
        //Remove and delete all controls.
        for (int i = 0; i < NumControls; i++) {
            // Children are detached first, then the row is removed and its slot cleared, so the
            // array holds no stale references.
            TheControls[i].RemoveControlsFromPanel();
            remove(TheControls[i]);
            TheControls[i] = null;
        }
        NumControls = 0;
    }

    /**
     * Constructor
     */
    public STControlPanel() {
        // A null layout is needed because UpdateBounds and Resized place every row by hand.
        setLayout(null);
    }

    /**
     * Update positions on resize.
     */
    public void SetUpdatePositionsOnResize(boolean New) {
        UpdatePositionsOnResize = New;
    }

    /**
     * Add a control to the panel.
     *
     * @param TheControl The control to add.
     * @return The added control.
     */
    public final STControl AddControl(STControl TheControl) {
        //Add it to the panel
        add(TheControl);
        // Etched borders make the row bounds visible while debugging layout.
        if (Debugging == true) {
            TheControl.setBorder(BorderFactory.createEtchedBorder());
        }
        //Keep track
        TheControls[NumControls] = TheControl;
        NumControls++;
        return TheControl;
    }

    /**
     * When calling Update Bounds and adding different types of controls, set
     * this flag true.
     * 
     * @param NewAllowDifferentWidths The new flag.
     */
    public final void SetAllowDifferentWidths(boolean NewAllowDifferentWidths) {
        // When set, UpdateBounds gives each row's control its own width instead of the shared
        // column width.
        AllowDifferentWidths = NewAllowDifferentWidths;
    }

    /**
     * Add a text pane control.
     * 
     * @param TheStyle The style to use (e.g., HTML).
     * @param TheLabel The starting text.
     * @return The control.
     */
    public final STTextPaneControl AddTextPaneControl(STTextPaneControl.STYLE TheStyle, String TheLabel) {
        STTextPaneControl TheControl = new STTextPaneControl(TheStyle, TheLabel);
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a text pane control.
     * 
     * @param TheStyle The style to use (e.g., HTML).
     * @param TheLabel The starting text.
     * @param HeightInPixels The height of the pane, in pixels.
     * @return The control.
     */
    public final STTextPaneControl AddTextPaneControl(STTextPaneControl.STYLE TheStyle, String TheLabel, int HeightInPixels) {
        STTextPaneControl TheControl = new STTextPaneControl(TheStyle, TheLabel, HeightInPixels);
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a control to display raster contents.
     *
     * @param TheLabel The label.
     * @param TheRaster The raster to display.
     * @param HeightInPixels The height in pixels.
     * @return The added control.
     */
    public final STRasterControl AddRasterControl(String TheLabel, STRaster TheRaster, int HeightInPixels) throws Exception {
        STRasterControl TheControl = new STRasterControl(TheLabel, TheRaster, HeightInPixels);
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a control to display a numerical value.
     * 
     * @param TheLabel The label of the control.
     * @param Value The value, as a double.
     * @return The added control.
     */
    public final STValueControl AddValueControl(String TheLabel, double Value) {
        // A null unit means the unit label is not added to the row.
        return AddValueControl(TheLabel, Value, null);
    }

    /**
     * Add a control to display a numerical value with units.
     *
     * @param TheLabel The label of the control.
     * @param Value The value, as a double.
     * @param Unit The measurement unit (e.g., km3).
     * @return The added control.
     */
    public final STValueControl AddValueControl(String TheLabel, double Value, String Unit) {
        // Formatted with Double.toString, so 1.0 shows as "1.0" and very large or small values use
        // exponent form, such as "1.0E10".
        return AddValueControl(TheLabel, Double.toString(Value), Unit);
    }

    /**
     * Add a control to display a numerical value with units.
     *
     * @param TheLabel The label of the control.
     * @param Value The value, as text.
     * @return The added control.
     */
    public final STValueControl AddValueControl(String TheLabel, String Value) {
        return AddValueControl(TheLabel, Value, null);
    }

    /**
     * Add a control to display a numerical value with units.
     *
     * @param TheLabel The label of the control.
     * @param Value The value, as text.
     * @param Unit The units, e.g., m.
     * @return The added control.
     */
    public final STValueControl AddValueControl(String TheLabel, String Value, String Unit) {
        STValueControl TheControl = new STValueControl(TheLabel, Value, Unit);
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a checkbox control.
     * 
     * @param TheLabel The label, which can be null.
     * @param IsChecked If true, add a check to the checkbox.
     * @return The checkbox control.
     */
    public final STCheckBoxControl AddCheckBoxControl(String TheLabel, boolean IsChecked) {
        STCheckBoxControl TheControl = new STCheckBoxControl(TheLabel, IsChecked);
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a color picker control to the control panel.
     *
     * @param TheLabel The label, which can be null.
     * @param TheColor The default color, which can also be null.
     * @return The control.
     */
    public final STColorControl AddColorControl(String TheLabel, Color TheColor) {
        STColorControl TheControl = new STColorControl(TheLabel, TheColor);
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a date picker control to the control panel.
     *
     * @param TheLabel The label, which can be null.
     * @param TheDate The default date, which can also be null.
     * @return The control.
     */
    public final STDateControl AddDateControl(String TheLabel, String TheDate) {
        STDateControl TheControl = new STDateControl(TheLabel, TheDate);
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a text field control to the control panel.
     * 
     * @param TheLabel The label, e.g., File Name.
     * @param TheValue The default value, can be null.
     * @param Units Units. Can be null.
     */
    public final STTextFieldControl AddTextFieldControl(String TheLabel, String TheValue, String Units) {
        STTextFieldControl TheControl = new STTextFieldControl(TheLabel, TheValue, Units);
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a text field control to the control panel.
     * 
     * @param TheLabel The label, e.g., Name.
     * @param TheValue The default value, can be null.
     */
    public final STTextFieldControl AddTextFieldControl(String TheLabel, String TheValue){
        STTextFieldControl TheControl = new STTextFieldControl (TheLabel, TheValue, null);
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a text field control with a double data type to the control panel.
     * 
     * @param TheLabel The label, e.g., Standard deviation.
     * @param TheValue The default value.
     */
    public final STTextFieldControl AddTextFieldControl(String TheLabel, double TheValue){
        // Formatted with Double.toString, so 1.0 shows as "1.0" and very large or small values use
        // exponent form.
        STTextFieldControl TheControl = new STTextFieldControl (TheLabel, Double.toString(TheValue), null);
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a text field control with an integer data type to the control panel.
     * 
     * @param TheLabel The label, e.g., Point Count.
     * @param TheValue The default value.
     */
    public final STTextFieldControl AddTextFieldControl(String TheLabel, int TheValue){
        STTextFieldControl TheControl = new STTextFieldControl (TheLabel, Integer.toString(TheValue), null);
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a text field control to the control panel.
     *
     * @param TheLabel The label, e.g., Standard deviation.
     * @param TheValue The default value.
     * @param Units Units.  Can be null.
     */
    public final STTextFieldControl AddTextFieldControl(String TheLabel, double TheValue, String Units){
        STTextFieldControl TheControl = new STTextFieldControl (TheLabel, Double.toString(TheValue), Units);
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a combo box control to the control panel.
     *
     * @param TheLabel The label text, e.g., File Types.
     * @param TheObjects
     * @param SelectedIndex
     * @param Units Units, can be null.
     */
    public final STComboBoxControl AddComboBoxControl(String TheLabel, Object[] TheObjects, int SelectedIndex, String Units) {
        STComboBoxControl TheControl = new STComboBoxControl(TheLabel, TheObjects, SelectedIndex, Units);
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a combo box control to the control panel.
     *
     * @param TheLabel The label text, e.g., File Types.
     * @param TheObjects
     * @param SelectedIndex
     */
    public final STComboBoxControl AddComboBoxControl(String TheLabel, Object[] TheObjects, int SelectedIndex) {
        return AddComboBoxControl(TheLabel, TheObjects, SelectedIndex, null);
     }

    /**
     * Add a combo box control to the control panel.
     *
     * @param TheLabel The label text, e.g., File Types.
     * @param TheObjects
     * @param SelectedItem
     * @param Units Units, can be null.
     */
    public final STComboBoxControl AddComboBoxControl(String TheLabel, Object[] TheObjects, Object SelectedItem, String Units) {
        // Unlike the index overload, this passes DEFAULT_HEIGHT explicitly to the constructor.
        STComboBoxControl TheControl = new STComboBoxControl(TheLabel, TheObjects, SelectedItem, Units, STControlPanel.DEFAULT_HEIGHT);
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a combo box control to the control panel.
     *
     * @param TheLabel The label text, e.g., File Types.
     * @param TheObjects
     * @param SelectedIndex
     */
    public final STComboBoxControl AddComboBoxControl(String TheLabel, Object[] TheObjects, Object SelectedIndex) {
        return AddComboBoxControl(TheLabel, TheObjects, SelectedIndex, null);
     }

    /**
     * Add a control that allows the user to select a directory or file name,
     * via the familiar file browse dialog.
     *
     * @param TheLabel A label indicating the purpose of this control, such as
     * Output File or Directory.
     * @param Text The default text to place in the text field associated with
     * this control.
     * @param TheMode Input or output.
     * @return The added control.
     */
    public STBrowseControl AddBrowseControl(String TheLabel, String Text, STIO.MODE TheMode) throws Exception {
        //Create the control
        STBrowseControl TheControl = new STBrowseControl(this, TheLabel, Text, TheMode);
        //Add it
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a control that allows the user to select an input.
     *
     * @param TheLabel A label indicating the purpose of this control, such as
     * Input File or Directory or column.
     * @param InputIndex The zero-based input index of the requirement for this input.
     * @param FirstValue The first entry in the combo box associated with the input control.
     * @return The added control.
     */
    public final STInputControl AddInputControl(String TheLabel, int InputIndex, String FirstValue) throws Exception {
        //Create the control
        STInputControl TheControl = new STInputControl(this, TheLabel, InputIndex, FirstValue);
        //Add it
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a control that allows the user to select an input.
     *
     * @param TheLabel A label indicating the purpose of this control, such as
     * Input File or Directory or column.
     * @param InputIndex The zero-based input index of the requirement for this input.
     * @return The added control.
     */
    public final STInputControl AddInputControl(String TheLabel, int InputIndex) throws Exception {
        // A null first value is passed on to STInputControl unchanged.
        return AddInputControl(TheLabel, InputIndex, null);
    }

    /**
     * Add a control that allows the user to select an input.
     *
     * @param TheLabel A label indicating the purpose of this control, such as
     * Input File or Directory or column.
     * @param InputIndex The zero-based input index of the requirement for this input.
     * @param TheProcess The process that needs this input.
     * @return The added control.
     */
    public final STInputListControl AddInputListControl(String TheLabel, int InputIndex, STProcess TheProcess) throws Exception {
        //Create the control
        STInputListControl TheControl = new STInputListControl(this, TheLabel, InputIndex, TheProcess);
        //Add it
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a control that allows the user to select an input.
     *
     * @param TheLabel A label indicating the purpose of this control, such as
     * Input File or Directory or column.
     * @param InputIndex The zero-based input index of the requirement for this input.
     * @return The added control.
     */
    public final STInputListControl AddInputListControl(String TheLabel, int InputIndex) throws Exception {
        return AddInputListControl(TheLabel, InputIndex, null);
    }

    /**
     * Set the selected file name from the list, and update the process.
     * 
     * @param Index The index of the selected file in the combo box list.
     */
    public final void SetInput(int Index, STInputControl TheInputControl) throws Exception {
        // Throws if this panel is not inside a settings dialog.
        STSettingsDialog TheDialog = this.GetParentSettingsDialog();
        // The cast requires that GetControl returns a JComboBox for an STInputControl.
        TheDialog.SetInputFromComboBox(Index, (JComboBox) TheInputControl.GetControl());
    }

    /**
     * Set the selected file name from the list, and update the process.
     * 
     * @param Index The index of the selected file in the list.
     */
    public final int SetInput(int Index, STInputListControl TheInputControl) throws Exception {
        STSettingsDialog TheDialog = this.GetParentSettingsDialog();
        // The dialog may return a different index, and the caller receives that adjusted value.
        Index = TheDialog.SetInputFromList(Index, (JList) TheInputControl.GetControl());
        return Index;
    }

    /**
     * Add a control that allows the user to select an output file.
     * 
     * @param TheLabel A label indicating the purpose of this control, such as
     * Output File or Directory.
     * @param OutputIndex Which output.
     * @return The added control.
     */
    public STOutputControl AddOutputControl(String TheLabel, int OutputIndex) throws Exception {
        //Create the control
        STOutputControl TheControl = new STOutputControl(this, TheLabel, OutputIndex);
        //Add it
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Set the output from the list
     * 
     * @param Index Output index, should match index from AddOutputControl.
     * @param TheOutputControl The control that was added.
     */
    public final void SetOutput(int Index, STOutputControl TheOutputControl) throws Exception {
        STSettingsDialog TheDialog = this.GetParentSettingsDialog();
        TheDialog.SetOutput(Index, TheOutputControl);
    }

    /**
     * Set the output from the text field
     *
     * @param Index Output index, should match index from AddOutputControl.
     * @param TheOutputControl The control that was added.
     */
    public final void SetOutput(int Index, JTextField TheOutputControl) throws Exception {
        STSettingsDialog TheDialog = this.GetParentSettingsDialog();
        TheDialog.SetOutput(Index, TheOutputControl);
    }

    /**
     * Set the output from the path.
     *
     * @param Index Output index, should match index from AddOutputControl.
     * @param ThePath The path.
     */
    public final void SetOutput(int Index, String ThePath) throws Exception {
        STSettingsDialog TheDialog = this.GetParentSettingsDialog();
        TheDialog.SetOutput(Index, ThePath);
    }

    /**
     * Add a color ramp control to the panel.
     * 
     * @param TheLabel The label.
     * @param TheRamp The default ramp.
     * @return The added control.
     * @throws Exception 
     */
    public STColorRampControl AddColorRampControl(String TheLabel, STColorRamp TheRamp) throws Exception {
        STColorRampControl TheControl = new STColorRampControl(TheLabel, TheRamp);
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a control to change the style settings.
     *
     * @param TheLabel The label.
     * @param StyleType The style type.
     * @param TheSettings The default style setting.
     * @return The added control.
     */
    public final STStyleSettingControl AddStyleSettingControl(String TheLabel, STStyles.TYPE StyleType, STStyleSetting TheSettings) throws Exception {
        STStyleSettingControl TheControl = new STStyleSettingControl(TheLabel, StyleType, TheSettings);
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Create the style control.
     * 
     * @param TheLabel Column label
     * @param TheStyle The style
     * @param DialogTitle The Title of the Dialog
     * @return The style control
     * @throws Exception 
     */
    public final STStyleControl AddStyleControl(String TheLabel, STStyle TheStyle, String DialogTitle) throws Exception {
        STStyleControl TheControl = new STStyleControl(TheLabel, TheStyle, DialogTitle);
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a control that allows the user to set bounds, based on other files
     * and loaded layers.
     *
     * @param TheLabel A label indicating the purpose of this control, such as
     * Bounds.
     * @param TheBounds If not null, the default, otherwise find a combination
     * of the inputs and current bounds.
     * @param Include3D True to include Z bounds and Depth Scale.
     * @param IncludeSetTo True to include the Set to... Text field and Set button.
     * @param AutoSetTo False to disable automatically setting the text field to the
     * current bounds.
     * @return The added STBoundsControl
     */
    public STBoundsControl AddBoundsControl(String TheLabel, STBounds TheBounds, boolean Include3D, boolean IncludeSetTo, boolean AutoSetTo) throws Exception {
        //Create the control
        STBoundsControl TheControl = new STBoundsControl(this, TheLabel, TheBounds, Include3D, IncludeSetTo, AutoSetTo);
        //Add it
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a control that allows the user to select an input.
     * 
     * @param TheLabel A label indicating the purpose of this control, such as
     * Input File or Directory or column.
     * @param TheTable The table that the column should come from.
     * @param ColumnIndex The column index to use;
     * @return The added control.
     */
    public STTableColumnControl AddTableColumnControl(String TheLabel, STTable TheTable, int ColumnIndex) throws Exception {
        //Create the control
        STTableColumnControl TheBoundsControl = new STTableColumnControl(TheLabel, TheTable, ColumnIndex, null);
        //Add it
        this.AddControl(TheBoundsControl);
        return TheBoundsControl;
    }

    /**
     * Add a control that allows the user to select an input column.
     *
     * @param TheLabel A label indicating the purpose of this control, such as
     * Input File or Directory or column.
     * @param TheTable The table that the column should come from.
     * @param ColumnIndex The column index to use;
     * @param TheParentControl The parent input control.
     * @return The added control.
     */
    public STTableColumnControl AddTableColumnControl(String TheLabel, STTable TheTable, int ColumnIndex, STInputControl TheParentControl) throws Exception {
        //Create the control
        STTableColumnControl TheBoundsControl = new STTableColumnControl(TheLabel, TheTable, ColumnIndex, TheParentControl);
        //Add it
        this.AddControl(TheBoundsControl);
        return TheBoundsControl;
    }

    /**
     * Add a control that allows the user to select a column of an input.
     *
     * @param TheInput The parent input control.
     * @param TheLabel A label indicating the purpose of this control, such as
     * File Name column.
     * @param ColumnIndex The column index to use.
     * @return The added control.
     */
    public STInputColumnControl AddInputColumnControl(STInputControl TheInput, String TheLabel, int ColumnIndex) throws Exception {
        //Create the control
        STInputColumnControl TheControl = new STInputColumnControl(this, TheInput, TheLabel, ColumnIndex);
        //Add it
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a control that allows the user to set some text.
     *
     * @param TheStyle
     * @param TheLabel A label indicating the purpose of this control, such as
     * Title.
     * @param Height
     * @param TheText The default text.
     * @return The added control.
     */
    public STTextAreaControl AddTextAreaControl(STTextAreaControl.STYLE TheStyle, String TheLabel, String TheText, int Height) throws Exception {
        //Create the control
        STTextAreaControl TheControl = new STTextAreaControl(TheStyle, TheLabel, TheText, Height);
        //Add it
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a control that allows the user to set some text.
     *
     * @param TheStyle
     * @param TheLabel A label indicating the purpose of this control, such as
     * Title.
     * @param TheText The default text.
     * @return The added control.
     */
    public STTextAreaControl AddTextAreaControl(STTextAreaControl.STYLE TheStyle, String TheLabel, String TheText) throws Exception {
        //Create the control
        STTextAreaControl TheControl = new STTextAreaControl(TheStyle, TheLabel, TheText);
        //Add it
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a control that allows the user to push a button.
     *
     * @param TheLabel A label indicating the purpose of this control, such as
     * Action.
     * @param TheText The default text.
     * @return The added control.
     */
    public STButtonControl AddButtonControl(String TheLabel, String TheText) throws Exception {
        //Create the control
        STButtonControl TheControl = new STButtonControl(TheLabel, TheText);
        //Add it
        this.AddControl(TheControl);
        return TheControl;
    }

    /**
     * Add a control that allows the user to push a button.
     *
     * @param TheText The default text.
     * @return The added control.
     */
    public STButtonControl AddButtonControl(String TheText) throws Exception {
        // A button with no label: the label column stays empty.
        return AddButtonControl(null, TheText);
    }

    /**
     * Add a control that allows the user to select a value with a slider.
     *
     * @param TheLabel A label indicating the purpose of this control, such as
     * Sample Percentage.
     * @param TheValue The default value.
     * @param MinValue The minimum value for the slider.
     * @param MaxValue The maximum value for the slider.
     * @param MinText The text to display to the left of the slider.
     * @param MaxText The text to display to the right of the slider.
     * @param Units The units to display next to the slider value. Can be null.
     * @return The slider control.
     */
    public STSliderControl AddSliderControl(String TheLabel, int TheValue, int MinValue, int MaxValue, String MinText, String MaxText, String Units) throws Exception {
        //Create the control
        STSliderControl TheControl = new STSliderControl(TheLabel, TheValue, MinValue, MaxValue, MinText, MaxText, Units);
        //Add it
        this.AddControl(TheControl);
        return TheControl;
    }
}
