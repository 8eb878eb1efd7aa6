package com.ZalviVik.Settings;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STGUIUtil;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

/**
 * Labelled combo box with the column headings of a table. With a parent input control, the
 * headings follow the attribute table of the layer picked in that control.
 */
public class STTableColumnControl extends STControl
{

    /**
     * Each action in the parent control rebuilds the list from the newly picked layer's table, so
     * the previous selection is not restored.
     */
    private class STParentInputListener extends STActionListener
    {
        public void ActionPerformed(ActionEvent evt)
            throws Exception
        {
            SetupAttributeHeadings(GetParentTable());
        }
    }

    private JComboBox TheComboBox;
    private STInputControl TheParentControl;

    public int GetHeight()
    {
        return 30;
    }

    public STTableColumnControl(String TheLabel, STTable TheTable, int ColumnIndex, STInputControl NewParentControl)
    {
        TheComboBox = null;
        TheParentControl = NewParentControl;
        AddLabel(TheLabel);
        TheComboBox = STGUIUtil.NewComboBox(0, 4, 0, 20, null, -1);
        AddControl(TheComboBox);
        // With no table given, the parent's selected layer supplies one; with neither, the list
        // starts empty.
        if((TheTable == null) && (TheParentControl != null))
            TheTable = GetParentTable();
        SetupAttributeHeadings(TheTable);
        // An out-of-range ColumnIndex, including -1, leaves whatever selection filling the list
        // produced.
        if((ColumnIndex >= 0) && (ColumnIndex < TheComboBox.getItemCount()))
            TheComboBox.setSelectedIndex(ColumnIndex);
        if(TheParentControl != null)
            TheParentControl.AddActionListener(new STParentInputListener());
        setLayout(null);
    }

    /**
     * The attribute table of the layer selected in the parent input control, or null.
     */
    private STTable GetParentTable()
    {
        STTable Result = null;
        STLayer TheLayer = (STLayer)TheParentControl.GetSelectedItem(STLayer.class);
        if(TheLayer != null)
            Result = TheLayer.GetTable();
        return Result;
    }

    /**
     * Replaces the entries with the headings of the table; a null table leaves the list empty.
     */
    public void SetupAttributeHeadings(STTable TheTable)
    {
        TheComboBox.removeAllItems();
        if(TheTable != null)
            TheTable.SetComboBoxToColumns(TheComboBox, true);
    }

    /**
     * Selects the column whose heading is the desired one (ignoring case), if there is one.
     */
    public void SetSelectedToDesired(String Desired)
    {
        for(int i = 0; i < TheComboBox.getItemCount(); i++)
        {
            // Items are compared by toString. A null Desired matches nothing, and with repeated
            // headings the first one wins.
            if(TheComboBox.getItemAt(i).toString().equalsIgnoreCase(Desired))
            {
                TheComboBox.setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * -1 when the list is empty or nothing is selected.
     */
    public int GetSelectedIndex()
    {
        return TheComboBox.getSelectedIndex();
    }

    /**
     * Combo box listeners can also fire when SetupAttributeHeadings changes the selection, not
     * only on user picks.
     */
    public void AddActionListener(STActionListener TheListener)
    {
        TheComboBox.addActionListener(TheListener);
    }
}
