package com.ZalviVik.Settings;

import com.ZalviVik.Utility.STGUIUtil;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Labelled value that is shown but not edited (e.g. a result of a process), with optional units.
 */
public class STValueControl extends STControl
{

    private JLabel TheValue;

    public STValueControl(String TheLabel, String Value, String TheUnits)
    {
        TheValue = null;
        AddLabel(TheLabel);
        // A label rather than a text field, so the value cannot be edited here.
        TheValue = STGUIUtil.NewLabel(0, 4, 0, 20, Value, SwingConstants.LEFT);
        AddControl(TheValue);
        // Units are optional; null adds no units label.
        if(TheUnits != null)
            AddUnits(TheUnits);
        setLayout(null);
    }
}
