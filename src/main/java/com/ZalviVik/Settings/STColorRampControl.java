/*
 * A combo-box control listing the current project's color ramps, which can preselect one ramp and
 * return the chosen entry as an STColorRamp.
 */
package com.ZalviVik.Settings;

import com.ZalviVik.App.STApp;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STColorRamps;

import javax.swing.JComboBox;

public class STColorRampControl extends STComboBoxControl
{

    public STColorRampControl(String TheLabel, STColorRamp TheColorRamp)
        throws Exception
    {
        // It starts with no options and no units, and the ramps are added below.
        super(TheLabel, null, -1, null);
        JComboBox TheComboBox = GetComboBox();
        STColorRamps TheColorRamps = STApp.GetProject().GetColorRamps();
        TheColorRamps.Fill(TheComboBox, null, false);
        // The ramp is selected only if it matches an entry in the list; otherwise the selection
        // filled in by Fill stays.
        if(TheColorRamp != null)
            TheComboBox.setSelectedItem(TheColorRamp);
    }

    public STColorRamp GetSelectedColorRamp()
    {
        JComboBox TheComboBox = GetComboBox();
        // The cast assumes that every entry Fill put in the combo is an STColorRamp.
        return (STColorRamp)TheComboBox.getSelectedItem();
    }
}
