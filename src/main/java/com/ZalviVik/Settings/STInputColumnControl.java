package com.ZalviVik.Settings;

/**
 * Labelled combo box with the columns of the attribute table of the layer picked in an input
 * control; the list follows that control.
 */
public class STInputColumnControl extends STTableColumnControl
{

    public STInputColumnControl(STControlPanel ThePanel, STInputControl TheInput, String TheLabel, int ColumnIndex)
    {
        // The base class gets TheInput, whose picked layer decides which columns are listed.
        super(TheLabel, null, ColumnIndex, TheInput);
    }
}
