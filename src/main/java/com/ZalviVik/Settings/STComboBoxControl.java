/*
 * Wraps a JComboBox with a label and optional units text, and passes item, selection, listener and
 * renderer calls straight through to it. One constructor selects by index and uses a fixed
 * 30-pixel height. The other selects by object and sizes the control to the combo height plus a
 * 12-pixel margin.
 */
package com.ZalviVik.Settings;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Utility.STGUIUtil;

import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;

public class STComboBoxControl extends STControl
{

    private JComboBox TheComboBox;
    private int MyHeight;

    /**
     * Passes the state on to the combo, because a Swing container's enabled state does not reach
     * its children.
     */
    public void setEnabled(boolean Flag)
    {
        super.setEnabled(Flag);
        TheComboBox.setEnabled(Flag);
    }

    public int GetHeight()
    {
        return MyHeight;
    }

    public STComboBoxControl(String TheLabel, Object TheOptions[], int SelectedIndex, String TheUnits)
    {
        TheComboBox = null;
        MyHeight = 30;
        AddLabel(TheLabel);
        TheComboBox = STGUIUtil.NewComboBox(0, 4, 0, 20, TheOptions, SelectedIndex);
        AddControl(TheComboBox);
        if(TheUnits != null)
            AddUnits(TheUnits);
        setLayout(null);
    }

    public STComboBoxControl(String TheLabel, Object TheOptions[], Object SelectedItem, String TheUnits, int NewHeight)
    {
        TheComboBox = null;
        MyHeight = 30;
        AddLabel(TheLabel);
        // The control is 12 pixels taller than the combo; for example, NewHeight 20 gives 32.
        MyHeight = NewHeight + 12;
        TheComboBox = STGUIUtil.NewComboBox(0, 4, 0, NewHeight, TheOptions, -1);
        // The combo is built with index -1, so nothing is selected unless SelectedItem is given.
        if(SelectedItem != null)
            TheComboBox.setSelectedItem(SelectedItem);
        AddControl(TheComboBox);
        if(TheUnits != null)
            AddUnits(TheUnits);
        setLayout(null);
    }

    public JComboBox GetComboBox()
    {
        return TheComboBox;
    }

    public void RemoveAllItems()
    {
        TheComboBox.removeAllItems();
    }

    public void AddItem(Object TheItem)
    {
        TheComboBox.addItem(TheItem);
    }

    public void SetSelectedItem(Object TheItem)
    {
        TheComboBox.setSelectedItem(TheItem);
    }

    public void AddActionListener(STActionListener TheListener)
    {
        TheComboBox.addActionListener(TheListener);
    }

    public Object GetSelectedItem()
    {
        return TheComboBox.getSelectedItem();
    }

    /**
     * The null check guards calls made before the combo exists; the other methods assume it does.
     */
    public void SetSelectedIndex(int NewIndex)
    {
        if(TheComboBox != null)
            TheComboBox.setSelectedIndex(NewIndex);
    }

    public int GetSelectedIndex()
    {
        return TheComboBox.getSelectedIndex();
    }

    /**
     * TheItems must not be null; entries are appended in order, and duplicates are added as they
     * are.
     */
    public void AddItems(Object TheItems[], boolean RemoveExisting)
    {
        if(RemoveExisting)
            TheComboBox.removeAllItems();
        for(int i = 0; i < TheItems.length; i++)
            TheComboBox.addItem(TheItems[i]);

    }

    public void SetRenderer(ListCellRenderer TheRenderer)
    {
        TheComboBox.setRenderer(TheRenderer);
    }
}
