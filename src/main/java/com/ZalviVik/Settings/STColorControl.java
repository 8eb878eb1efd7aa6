/*
 * Shows a label beside an STColorButton that starts at the given color; GetColor returns whatever
 * color the button currently holds.
 */
package com.ZalviVik.Settings;

import com.ZalviVik.Base.STColorButton;

import java.awt.Color;

public class STColorControl extends STControl
{

    private STColorButton TheColorControl;

    public STColorControl(String TheLabel, Color Value)
    {
        TheColorControl = null;
        AddLabel(TheLabel);
        TheColorControl = new STColorButton(Value);
        AddControl(TheColorControl);
        TheColorControl.setBounds(0, 4, 0, 23);
    }

    public Color GetColor()
    {
        return TheColorControl.GetColor();
    }
}
