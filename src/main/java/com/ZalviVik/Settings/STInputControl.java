package com.ZalviVik.Settings;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProcessDataComboBoxItem;
import com.ZalviVik.Utility.STGUIUtil;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;

/**
 * Settings row for choosing an input of a process: a combo box with the contents that fit the
 * input (filled by the parent settings dialog) and a browse button that adds a file path.
 */
public class STInputControl extends STControl
{

    private class STInputBrowseListener extends STActionListener
    {
        public void ActionPerformed(ActionEvent evt)
            throws Exception
        {
            // Load mode, because an input is read; the chosen path goes into this control's combo
            // box.
            Browse(TheComboBox, STIO.MODE.LOAD);
        }
    }

    private JComboBox TheComboBox;
    private JButton TheBrowseButton;

    public int GetMinUnitWidth()
    {
        return 100;
    }

    /**
     * Only moves the browse button horizontally, as STBrowseControl does.
     */
    public void SetUnitBounds(int X, int W)
    {
        if(TheBrowseButton != null)
        {
            Rectangle TheBounds = TheBrowseButton.getBounds();
            TheBrowseButton.setBounds(X, TheBounds.y, TheBounds.width, TheBounds.height);
        }
    }

    public int GetHeight()
    {
        return 38;
    }

    /**
     * An InputIndex of -1 leaves the combo box for the caller to fill. FirstValue, when given,
     * stays the first entry (e.g. "None", which clears the input when picked).
     */
    public STInputControl(STControlPanel ThePanel, String TheLabel, int InputIndex, String FirstValue)
        throws Exception
    {
        TheComboBox = null;
        TheBrowseButton = null;
        AddLabel(TheLabel);
        TheComboBox = STGUIUtil.NewComboBox(0, 10, 0, 20, null, -1);
        if(FirstValue != null)
            TheComboBox.addItem(FirstValue);
        AddControl(TheComboBox);
        // With FirstValue given, RemoveAll is false, so the setup appends the process's contents
        // after FirstValue instead of clearing it, and FirstValue stays the first entry.
        if(InputIndex != -1)
            ThePanel.SetupInputComboBox(InputIndex, TheComboBox, FirstValue == null);
        // Placed at x=470 for the default width; SetUnitBounds later moves it sideways only.
        TheBrowseButton = STGUIUtil.NewBrowseButton(470, 4, new STInputBrowseListener(), true);
        TheBrowseButton.setToolTipText("Press this button to browse for a file");
        add(TheBrowseButton);
        // A null layout keeps the bounds set by the Set...Bounds methods; a layout manager would
        // overwrite them.
        setLayout(null);
    }

    public void setEnabled(boolean Flag)
    {
        super.setEnabled(Flag);
        // The button is created last in the constructor; a call that comes before then finds it
        // null and only enables the base control.
        if(TheBrowseButton != null)
            TheBrowseButton.setEnabled(Flag);
    }

    public JComboBox GetComboBox()
    {
        return TheComboBox;
    }

    public JButton GetBrowseButton()
    {
        return TheBrowseButton;
    }

    public void AddActionListener(STActionListener TheListener)
    {
        TheComboBox.addActionListener(TheListener);
    }

    /**
     * The selected content, unwrapped from its combo box item, if it is of the given class;
     * otherwise null (file paths and text entries give null).
     */
    public Object GetSelectedItem(Class TheClass)
    {
        // Entries may be items, the FirstValue string or a plain path object, and only items are
        // unwrapped.
        Object Result = TheComboBox.getSelectedItem();
        if(Result instanceof STProcessDataComboBoxItem)
            Result = ((STProcessDataComboBoxItem)Result).GetContent();
        if((Result != null) && (TheClass.isInstance(Result) == false))
            Result = null;
        return Result;
    }
}
