/*
 * Shows a label beside a single button in a control of fixed 30-pixel height; callers attach
 * actions through AddActionListener, which hands listeners straight to the button.
 */
package com.ZalviVik.Settings;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Utility.STGUIUtil;

import javax.swing.JButton;

public class STButtonControl extends STControl
{

    private JButton TheButton;

    public int GetHeight()
    {
        return 30;
    }

    public STButtonControl(String TheLabel, String TheText)
    {
        TheButton = null;
        AddLabel(TheLabel);
        TheButton = STGUIUtil.NewButton(0, 4, 0, 23, TheText);
        AddControl(TheButton);
    }

    public void AddActionListener(STActionListener New)
    {
        TheButton.addActionListener(New);
    }
}
