/*
 * Builds a bordered settings control for editing a rectangle's X/Y edges, with an optional Z range
 * guarded by a 3D checkbox and an optional "Set To" combo that copies an item's bounds into the
 * fields. The constructor places every component at fixed coordinates and works out a host content
 * from the settings panel, which supplies default bounds and fills the combo. It then calls
 * SetRefBounds to write those bounds into the text fields. GetRefBounds later parses the fields
 * back into a new STBounds and checks the edge order. UpdateEnabled ties the Z fields to both the
 * control's enabled state and the checkbox.
 */
package com.ZalviVik.Settings;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemContainer;
import com.ZalviVik.Utility.STGUIUtil;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class STBoundsControl extends STControl
{

    // Wraps an item so the "Set To" combo box shows the item's name
    private class BoundsControlItem
    {

        /**
         * May be null, in which case toString gives an empty string and the combo shows a blank
         * entry.
         */
        private STItem TheItem = null;

        public BoundsControlItem(STItem NewItem)
        {
            super();
            TheItem = NewItem;
        }

        public STItem GetItem()
        {
            return TheItem;
        }

        /**
         * The combo box displays each entry through toString, so this sets the visible text of
         * every "Set To" choice.
         */
        public String toString()
        {
            String TheString = "";
            if(TheItem != null)
                TheString = TheItem.toString();
            return TheString;
        }
    }


    /**
     * Starting field values, a 0 to 90 square in X and Y, kept only when the constructor finds no
     * bounds to pass to SetRefBounds.
     */
    private static double INITIAL_LEFT = 0.0D;
    private static double INITIAL_RIGHT = 90D;
    private static double INITIAL_TOP = 90D;
    private static double INITIAL_BOTTOM = 0.0D;
    private JTextField TopTextField;
    private JTextField LeftTextField;
    private JTextField RightTextField;
    private JTextField BottomTextField;
    /**
     * Created only when Include3D is true, and always together with the two Z fields, so these
     * three are either all null or all set.
     */
    private JCheckBox The3DCheckBox;
    private JTextField TheMinZTextField;
    private JTextField TheMaxZTextField;
    /**
     * Created only when IncludeSetTo is true; GetSelectedItem needs it to be non-null.
     */
    private JComboBox SetTo;
    private STSettingsPanel TheSettingsPanel;

    private void AddLabel(String Label, int X, int Y, int Width, int Height)
    {
        JLabel TheLabel = new JLabel();
        TheLabel.setText(Label);
        TheLabel.setBounds(X, Y, Width, Height);
        // Right alignment sets labels flush against the field to their right.
        TheLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        add(TheLabel);
    }

    private JTextField AddTextField(double Value, int X, int Y, int Width, int Height)
    {
        String Text = Double.toString(Value);
        JTextField TheTextField = new JTextField();
        TheTextField.setText(Text);
        TheTextField.setBounds(X, Y, Width, Height);
        add(TheTextField);
        return TheTextField;
    }

    /**
     * First gives each component that exists the control's enabled state; the null checks cover
     * the optional 3D and Set To parts. When the control is disabled, the Z fields stay disabled
     * whatever the checkbox says.
     */
    private void UpdateEnabled()
    {
        boolean Enabled = isEnabled();
        if(TopTextField != null)
            TopTextField.setEnabled(Enabled);
        if(LeftTextField != null)
            LeftTextField.setEnabled(Enabled);
        if(RightTextField != null)
            RightTextField.setEnabled(Enabled);
        if(BottomTextField != null)
            BottomTextField.setEnabled(Enabled);
        if(The3DCheckBox != null)
            The3DCheckBox.setEnabled(Enabled);
        if(TheMinZTextField != null)
            TheMinZTextField.setEnabled(Enabled);
        if(TheMaxZTextField != null)
            TheMaxZTextField.setEnabled(Enabled);
        if(SetTo != null)
            SetTo.setEnabled(Enabled);
        // The Z fields need no null check here because they are always created alongside the
        // checkbox.
        if(Enabled && The3DCheckBox != null)
        {
            if(The3DCheckBox.isSelected())
            {
                TheMinZTextField.setEnabled(true);
                TheMaxZTextField.setEnabled(true);
            } else
            {
                TheMinZTextField.setEnabled(false);
                TheMaxZTextField.setEnabled(false);
            }
        }
    }

    /**
     * JComponent.setEnabled does not cascade to children, so this override pushes the state down
     * through UpdateEnabled.
     */
    public void setEnabled(boolean Flag)
    {
        super.setEnabled(Flag);
        UpdateEnabled();
    }

    public int GetHeight()
    {
        return 220;
    }

    public int GetMinWidth()
    {
        return 500;
    }

    /**
     * The fields are set to null before anything is built, so UpdateEnabled and SetRefBounds can
     * safely test which optional parts exist.
     */
    public STBoundsControl(STSettingsPanel NewSettingsPanel, String TheLabel, STBounds TheBounds, boolean Include3D, boolean IncludeSetTo, boolean AutoSetTo)
        throws Exception
    {
        TopTextField = null;
        LeftTextField = null;
        RightTextField = null;
        BottomTextField = null;
        The3DCheckBox = null;
        TheMinZTextField = null;
        TheMaxZTextField = null;
        SetTo = null;
        TheSettingsPanel = null;
        TheSettingsPanel = NewSettingsPanel;
        JLabel TheLabelComponent = STGUIUtil.NewLabel(10, 10, 60, 20, TheLabel);
        add(TheLabelComponent);
        setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        // With a null layout, every setBounds call here gives absolute pixel positions inside the
        // bordered panel.
        setLayout(null);
        AddLabel("Top:", 140, 20, 60, 20);
        AddLabel("Left:", 10, 50, 60, 20);
        AddLabel("Right:", 240, 50, 60, 20);
        AddLabel("Bottom:", 140, 80, 60, 20);
        LeftTextField = AddTextField(INITIAL_LEFT, 70, 50, 160, 20);
        RightTextField = AddTextField(INITIAL_RIGHT, 300, 50, 160, 20);
        TopTextField = AddTextField(INITIAL_TOP, 200, 20, 160, 20);
        BottomTextField = AddTextField(INITIAL_BOTTOM, 200, 80, 160, 20);
        // NextLine is the y of the next optional row: the 3D rows use 120 and 150, and then it
        // moves to 186 so the Set To row sits below them; without 3D, Set To stays at 120.
        int NextLine = 120;
        if(Include3D)
        {
            int Line2Top = NextLine + 30;
            The3DCheckBox = STGUIUtil.NewCheckBox(10, NextLine, 60, 20, "3D", false);
            add(The3DCheckBox);
            The3DCheckBox.addActionListener(new STActionListener() {

                public void ActionPerformed(ActionEvent evt)
                    throws Exception
                {
                    UpdateEnabled();
                }

            });
            AddLabel("Minimum Z:", 100, NextLine, 100, 20);
            TheMinZTextField = STGUIUtil.NewTextField(200, NextLine, 100, 20, "0");
            add(TheMinZTextField);
            AddLabel("Maximum Z:", 100, Line2Top, 100, 20);
            TheMaxZTextField = STGUIUtil.NewTextField(200, Line2Top, 100, 20, "0");
            add(TheMaxZTextField);
            if(TheBounds != null && TheBounds.GetNumDimensions() < 3);
            NextLine += 66;
        }
        // The host is found in order: the content is input 0, or else the panel's object if it is
        // an STContent; the host is that content's parent, else the panel's output host, else
        // output host 0 of the content when it is a process.
        STContent TheHost = null;
        STContent TheContent = null;
        TheContent = TheSettingsPanel.GetInput(0);
        if(TheContent == null && (TheSettingsPanel.GetObject() instanceof STContent))
            TheContent = (STContent)TheSettingsPanel.GetObject();
        if(TheContent != null)
            TheHost = TheContent.GetParent();
        if(TheHost == null)
            TheHost = TheSettingsPanel.GetOutputHost();
        if(TheHost == null && (TheContent instanceof STProcess))
        {
            STProcess TheProcess = (STProcess)TheContent;
            TheHost = TheProcess.GetOutputHost(0);
        }
        // Container bounds are used only when the caller passed none; if they are still null,
        // SetRefBounds leaves the initial values in place.
        if(TheBounds == null && (TheHost instanceof STItemContainer))
        {
            STItemContainer TheContainer = (STItemContainer)TheHost;
            TheBounds = TheContainer.GetAOIBounds();
        }
        SetRefBounds(TheBounds);
        if(IncludeSetTo)
        {
            JLabel TheBoundsLabel = STGUIUtil.NewLabel(10, NextLine, 60, 20, "Set To:");
            add(TheBoundsLabel);
            SetTo = STGUIUtil.NewComboBox(70, NextLine, 290, 22, null, -1);
            // The placeholder at index 0 is a plain String, so GetSelectedItem returns null while
            // it is selected.
            SetTo.addItem("Select");
            if(TheHost != null)
            {
                // Adds each STItem child of the host in the order the host gives them, each
                // wrapped so that its name is shown.
                for(STItem TheItem = (STItem)TheHost.GetFirstContent(STItem.class, false); TheItem != null; TheItem = (STItem)TheHost.GetNextContent(TheItem, STItem.class, false))
                {
                    BoundsControlItem TheControlItem = new BoundsControlItem(TheItem);
                    SetTo.addItem(TheControlItem);
                }

            }
            // Without AutoSetTo, choosing an entry does not change the fields; callers read
            // GetSelectedItem or the combo box themselves.
            if(AutoSetTo)
                SetTo.addItemListener(new ItemListener() {

                    public void itemStateChanged(ItemEvent evt)
                    {
                        SetToChanged();
                    }

                });
            add(SetTo);
        }
        // Brings the Z fields in line with the checkbox state that SetRefBounds has just set.
        UpdateEnabled();
    }

    /**
     * Runs from the item listener, so failures are reported through STReport rather than thrown;
     * the placeholder entry yields a null item and changes nothing.
     */
    public void SetToChanged()
    {
        try
        {
            STItem TheItem = GetSelectedItem();
            if(TheItem != null)
            {
                STBounds TheBounds = TheItem.GetBounds();
                SetRefBounds(TheBounds);
            }
        }
        catch(Exception e)
        {
            STReport.Error(e);
        }
    }

    /**
     * Null bounds leave every field untouched. The Z fields are written even for 2D bounds.
     * setSelected fires no action event, so the Z fields' enabled state changes only on a later
     * UpdateEnabled call.
     */
    public final void SetRefBounds(STBounds TheBounds)
    {
        if(TheBounds != null)
        {
            TopTextField.setText(Double.toString(TheBounds.GetYMax()));
            LeftTextField.setText(Double.toString(TheBounds.GetXMin()));
            RightTextField.setText(Double.toString(TheBounds.GetXMax()));
            BottomTextField.setText(Double.toString(TheBounds.GetYMin()));
            if(The3DCheckBox != null)
                if(TheBounds.GetNumDimensions() > 2)
                    The3DCheckBox.setSelected(true);
                else
                    The3DCheckBox.setSelected(false);
            if(TheMinZTextField != null)
                TheMinZTextField.setText(Double.toString(TheBounds.GetZMin()));
            if(TheMaxZTextField != null)
                TheMaxZTextField.setText(Double.toString(TheBounds.GetZMax()));
        }
    }

    /**
     * Builds a new STBounds from the field text each time. The 3D form is used only when the
     * checkbox exists and is ticked; otherwise any Z text is ignored.
     */
    public final STBounds GetRefBounds()
        throws Exception
    {
        STBounds Result = null;
        double MinZ = 0.0D;
        double MaxZ = 0.0D;
        double Top = STStringUtil.ParseDouble(TopTextField.getText(), false);
        double Left = STStringUtil.ParseDouble(LeftTextField.getText(), false);
        double Right = STStringUtil.ParseDouble(RightTextField.getText(), false);
        double Bottom = STStringUtil.ParseDouble(BottomTextField.getText(), false);
        // Equal edges pass the check: for example, Left 10 and Right 10 give a zero width.
        if(Right < Left)
            throw new Exception("Sorry, the right side of the bounds must be greater than the left");
        if(Top < Bottom)
            throw new Exception("Sorry, the top side of the bounds must be greater than the bottom");
        if(The3DCheckBox != null && The3DCheckBox.isSelected())
        {
            if(TheMinZTextField != null)
                MinZ = STStringUtil.ParseDouble(TheMinZTextField.getText(), false);
            if(TheMaxZTextField != null)
                MaxZ = STStringUtil.ParseDouble(TheMaxZTextField.getText(), false);
            // The origin is the left-top corner, and the width is Right - Left; for example, Left
            // 0 and Right 90 give a width of 90.
            Result = new STBounds(Left, Top, MinZ, Right - Left, Bottom - Top, MaxZ);
        } else
        {
            Result = new STBounds(Left, Top, Right - Left, Bottom - Top);
        }
        return Result;
    }

    public final JComboBox GetSetToComboBox()
    {
        return SetTo;
    }

    /**
     * Returns null unless an item entry is selected; it needs the control to have been built with
     * IncludeSetTo.
     */
    public final STItem GetSelectedItem()
    {
        STItem TheItem = null;
        Object TheObject = SetTo.getSelectedItem();
        if(TheObject instanceof BoundsControlItem)
        {
            BoundsControlItem TheBoundsControlItem = (BoundsControlItem)TheObject;
            TheItem = TheBoundsControlItem.GetItem();
        }
        return TheItem;
    }

}
