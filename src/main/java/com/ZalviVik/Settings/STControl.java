package com.ZalviVik.Settings;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Utility.STGUIUtil;

import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 *
 * A label and a control displayed in a panel.
 */
public class STControl extends JPanel {

    private JLabel TheLabel = null;
    private JComponent TheControl = null;
    private JLabel TheUnits = null;
    //If -1, use the default size; otherwise, size relative to the edge of the parent panel.
    private int OffsetFromRight = -1;
    private int OffsetFromBottom = -1;

    @Override
    public void setEnabled(boolean Flag) {
        super.setEnabled(Flag);
        if (TheControl != null) {
            TheControl.setEnabled(Flag);
        }
        if (TheLabel != null) {
            TheLabel.setEnabled(Flag);
        }

    }

    @Override
    public void setBounds(Rectangle TheBounds) {
        super.setBounds(TheBounds);
    }

    @Override
    public void setBounds(int X, int Y, int Width, int Height) {
        super.setBounds(X, Y, Width, Height);
    }


    /**
     * Constructor
     */
    public STControl() {
        initComponents();
    }

    /**
     * Get the minimum width required for the panel.
     * 
     * @return The width, in pixels, required.
     */
    public int GetMinWidth() {
        // The sum of the three parts only; the panel adds no padding here.
        // STControlPanel.UpdateBounds adds four HORIZONTAL_PADDING gaps on top of its own sums.
        int MinWidth = GetMinLabelWidth() + GetMinControlWidth() + GetMinUnitWidth();
        return MinWidth;
    }

    /**
     * Get the minimum width required for the label.
     * 
     * @return The width, in pixels, required.
     */
    public int GetMinLabelWidth() {
        int MinWidth = 0;
        if (TheLabel != null) {
            String TheText = TheLabel.getText();
            if (TheText != null) {
                // A rough estimate of 10 pixels per character, not a measured font width. A
                // 12-character label gives 120 pixels, and empty text gives 0.
                MinWidth = TheText.length() * 10;
            }
        }
        return MinWidth;
    }

    /**
     * Get the minimum width required for the control.
     *
     * @return The width, in pixels, required.
     */
    public int GetMinControlWidth() {
        int MinWidth = 0;
        if (TheControl != null) {
            // Uses the control's current width, so the result depends on whatever bounds were set
            // before, and it is 0 if none were set.
            MinWidth = TheControl.getWidth();
        }
        return MinWidth;
    }

    /**
     * Get the minimum width required for the unit label.
     *
     * @return The width, in pixels, required.
     */
    public int GetMinUnitWidth() {
        int MinWidth = 0;
        if (TheUnits != null) {
            // AddUnits creates this label with width 0, so this stays 0 until SetUnitBounds gives
            // it a width.
            MinWidth = TheUnits.getWidth();
        }
        return MinWidth;
    }

    /**
     * Set the bounds of the label.
     * 
     * @param W The label width in pixels.
     */
    public void SetLabelBounds(int W) {
        if (TheLabel != null) {
            Rectangle TheBounds = TheLabel.getBounds();
            // Only the width changes; x, y and height keep the values set when the label was
            // created.
            TheLabel.setBounds(TheBounds.x, TheBounds.y, W, TheBounds.height);
        }
    }

    /**
     * Set the bounds of the control.
     *
     * @param X The x offset of the control within the main panel.
     * @param W The control's width in pixels.
     */
    public void SetControlBounds(int X, int W) {
        if (TheControl != null) {
            Rectangle TheBounds = TheControl.getBounds();
            // The vertical position and height set in AddControl are kept; only x and width follow
            // the parent panel's column layout.
            TheControl.setBounds(X, TheBounds.y, W, TheBounds.height);
        }
    }

    /**
     * Set the bounds of the unit label.
     *
     * @param X The x offset of the unit label within the main panel.
     * @param W The unit label's width in pixels.
     */
    public void SetUnitBounds(int X, int W) {
        if (TheUnits != null) {
            Rectangle TheBounds = TheUnits.getBounds();
            TheUnits.setBounds(X, TheBounds.y, W, TheBounds.height);
        }
    }

    /**
     * When the control is resized, update its height.
     * 
     * @param TheControl The parent control.
     */
    public void ControlHeightChanged(STControl TheControl) {
        //Does nothing by default.
    }

    /**
     * Get the control itself.
     *
     * @return The control itself.
     */
    public JComponent GetControl() {
        return TheControl;
    }

    /**
     * Get the height of the control.
     *
     * @return The height in pixels.
     */
    public int GetHeight() {
        // Subclasses that need more vertical space override this. Both STControlPanel.UpdateBounds
        // and STControlPanel.Resized stack controls using this value.
        return STControlPanel.DEFAULT_HEIGHT;
    }

    /**
     * Add a label to the control.
     * 
     * @param Label The label text.
     * @return The label.
     */
    public final JLabel AddLabel(String Label) {
        //Add an ST label
        JLabel NewLabel = STGUIUtil.NewLabel(0, STControlPanel.INITIAL_Y, 100, STControlPanel.DEFAULT_HEIGHT, Label);
        // The new label is placed at x 0, y INITIAL_Y, is 100 wide and DEFAULT_HEIGHT tall.
        // UpdateBounds later replaces its width.
        AddLabel(NewLabel);
        return NewLabel;
    }

    /**
     * Add a label to the control.
     *
     * @param NewLabel The label.
     */
    public final void AddLabel(JLabel NewLabel) {
        //Set the control type label
        TheLabel = NewLabel;
        // A null label is accepted and clears any earlier reference. A label added before stays in
        // the panel, because it is not removed here.
        if (TheLabel != null) {
            TheLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            add(TheLabel);
        }
    }

    /**
     * Add a component to the control.
     * 
     * @param NewControl A component.
     * @return  NewControl.
     */
    public final JComponent AddControl(JComponent NewControl) {
        //Set the control types
        TheControl = NewControl;
        if (TheControl != null) {
            Rectangle TheBounds = TheControl.getBounds();
            // Rectangles smaller than these minimums are raised to INITIAL_Y and MINIMUM_HEIGHT. A
            // new component with empty bounds ends up at y 4 with a height of 12.
            if (TheBounds == null) {
                TheBounds = new Rectangle();
            }
            if (TheBounds.y < STControlPanel.INITIAL_Y) {
                TheBounds.y = STControlPanel.INITIAL_Y;
            }
            if (TheBounds.height < STControlPanel.MINIMUM_HEIGHT) {
                TheBounds.height = STControlPanel.MINIMUM_HEIGHT;
            }
            // The bounds are set before the component is added, because the panel uses a null
            // layout and would otherwise show it with its own bounds.
            TheControl.setBounds(TheBounds);
            add(NewControl);
        }
        return TheControl;
    }

    /**
     * Add a tool tip to the control.
     *
     * @param New The help text to display, during mouseover events.
     */
    public final void AddToolTip(String New) {
        // Throws if called before AddControl, or after AddControl(null).
        TheControl.setToolTipText(New);
    }

    /**
     * Add a label to display units of measurements.
     *
     * @param Label The unit text.
     * @return The label.
     */
    public final JLabel AddUnits(String Label) {
        //Set the unit label
        TheUnits = STGUIUtil.NewLabel(0, STControlPanel.INITIAL_Y, 0, STControlPanel.DEFAULT_HEIGHT, Label);
        // The label is always created and kept, even when Label is null. It is only added to the
        // panel when there is text, so SetUnitText on a null-created label changes text that is
        // never shown.
        TheUnits.setHorizontalAlignment(SwingConstants.LEFT);
        if (Label != null) {
            add(TheUnits);
        }
        return TheUnits;
    }

    /**
     * Change the label text.
     * 
     * @param New The new text.
     */
    public final void SetLabelText(String New) {
        if (TheLabel != null) {
            TheLabel.setText(New);
        }
    }

    /**
     * Change the unit label text.
     *
     * @param New The new text.
     */
    public final void SetUnitText(String New) {
        if (TheUnits != null) {
            TheUnits.setText(New);
        }
    }

    /**
     * Set the distance from the right side of the control to the right side of the panel.
     *
     * @param NewOffsetFromRight The number of pixels.
     */
    public final void SetOffsetFromRight(int NewOffsetFromRight) {
        //Set the offset
        OffsetFromRight = NewOffsetFromRight;
    }

    /**
     * Get the distance from the right side of the control to the right side of the panel.
     *
     * @return The number of pixels.
     */
    public final int GetOffsetFromRight() {
        return OffsetFromRight;
    }

    /**
     * Set the distance from the bottom of the control to the bottom of the panel.
     *
     * @param NewOffsetFromBottom The number of pixels.
     */
    public final void SetOffsetFromBottom(int NewOffsetFromBottom) {
        //Set the offset
        OffsetFromBottom = NewOffsetFromBottom;
    }

    /**
     * Get the distance from the bottom of the control to the bottom of the panel.
     *
     * @return The number of pixels.
     */
    public final int GetOffsetFromBottom() {
        return OffsetFromBottom;
    }

    /**
     * Browse for a file name and paste that file name in a combo box.
     * 
     * @param TheComboBox The combo box.
     * @param TheMode Save or Open mode.
     * @return The path.
     */
    public final String Browse(JComboBox TheComboBox, STIO.MODE TheMode) {
        // The cast requires this control's parent to be an STSettingsPanel; any other parent
        // causes a ClassCastException, and having no parent causes a NullPointerException.
        STSettingsPanel ThePanel = (STSettingsPanel) getParent();
        String ThePath = ThePanel.Browse(TheComboBox, null, TheMode, null, null);
        return ThePath;
    }

    /**
     * Browse for a file name and paste that file name in a text field.
     *
     * @param TheTextField The text field.
     * @param TheMode Save or Open mode.
     */
    public final void Browse(JTextField TheTextField, STIO.MODE TheMode) {
        STSettingsPanel ThePanel = (STSettingsPanel) getParent();
        ThePanel.Browse(TheTextField, null, TheMode, null, null);
    }

    /**
     * Remove all controls from the control panel.
     */
    public final void RemoveControlsFromPanel() {
        // Removes only the child components. The fields still hold their references, so the bounds
        // setters keep working on detached components.
        if (TheLabel != null) {
            remove(TheLabel);
        }
        if (TheControl != null) {
            remove(TheControl);
        }
        if (TheUnits != null) {
            remove(TheUnits);
        }
    }

    /**
     * Initialize the control panel.
     */
    private void initComponents() {
        // A null layout is required because every child is positioned by explicit setBounds calls
        // from STControlPanel.
        setLayout(null);
    }
}
