/*
 * Wraps one checkbox whose own text acts as the label, with no separate label component;
 * GetSelected reads its state and action listeners go straight to it.
 */
package com.ZalviVik.Settings;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Utility.STGUIUtil;

import javax.swing.JCheckBox;

public class STCheckBoxControl extends STControl
{

    private JCheckBox TheCheckBox;

    public STCheckBoxControl(String TheLabel, boolean Value)
    {
        TheCheckBox = null;
        // The label text goes onto the checkbox itself, which is why AddLabel is not called.
        TheCheckBox = STGUIUtil.NewCheckBox(0, 0, 0, 0, TheLabel, Value);
        AddControl(TheCheckBox);
        initComponents();
    }

    public boolean GetSelected()
    {
        return TheCheckBox.isSelected();
    }

    public void AddActionListener(STActionListener New)
    {
        TheCheckBox.addActionListener(New);
    }

    private void initComponents()
    {
        setLayout(null);
    }
}
