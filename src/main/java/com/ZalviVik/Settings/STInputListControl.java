package com.ZalviVik.Settings;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Utility.STGUIUtil;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Settings row for choosing several inputs of a process: a combo box with the contents that fit
 * the input, an Add button that puts the picked one in the list and a Remove button that takes
 * the selected entries out. The process's inputs, from the first index on, are the list's
 * entries in order.
 */
public class STInputListControl extends STControl
{

    private JComboBox TheComboBox;
    private JList TheList;
    private DefaultListModel TheModel;
    private JButton TheAddButton;
    private JButton TheRemoveButton;

    public int GetHeight()
    {
        return 124;
    }

    public int GetMinUnitWidth()
    {
        return 100;
    }

    /**
     * The combo box sits above the list in the control column.
     */
    public void SetControlBounds(int X, int W)
    {
        super.SetControlBounds(X, W);
        Rectangle TheBounds = TheComboBox.getBounds();
        TheComboBox.setBounds(X, TheBounds.y, W, TheBounds.height);
    }

    public void SetUnitBounds(int X, int W)
    {
        Rectangle TheBounds = TheAddButton.getBounds();
        TheAddButton.setBounds(X, TheBounds.y, TheBounds.width, TheBounds.height);
        TheBounds = TheRemoveButton.getBounds();
        TheRemoveButton.setBounds(X, TheBounds.y, TheBounds.width, TheBounds.height);
    }

    /**
     * TheProcess, when null, is the panel's process; its inputs from InputIndex on fill the list.
     */
    public STInputListControl(STControlPanel ThePanel, String TheLabel, int InputIndex, STProcess TheProcess)
        throws Exception
    {
        AddLabel(TheLabel);
        TheComboBox = STGUIUtil.NewComboBox(0, 4, 0, 20, null, -1);
        add(TheComboBox);
        // The two-argument overload clears the box first, then lists the contents that fit input
        // InputIndex.
        ThePanel.SetupInputComboBox(InputIndex, TheComboBox);

        TheModel = new DefaultListModel();
        TheList = new JList(TheModel);
        JScrollPane TheScrollPane = new JScrollPane(TheList);
        // The list starts at y=28, below the combo box row; 28 + 90 = 118 fits inside the 124
        // returned by GetHeight.
        TheScrollPane.setBounds(0, 28, 0, 90);
        // Added as the row's control, so SetControlBounds sizes the scroll pane, and the combo box
        // is resized there to the same column.
        AddControl(TheScrollPane);

        // Without a given process, the panel's object is used if it is a process; otherwise the
        // list starts empty.
        if((TheProcess == null) && (ThePanel.GetObject() instanceof STProcess))
            TheProcess = (STProcess)ThePanel.GetObject();
        if(TheProcess != null)
        {
            // Null inputs are skipped, so gaps close up: with inputs set at 2 and 4 and 3 empty,
            // the list holds two entries.
            for(int i = InputIndex; i < TheProcess.GetNumInputs(); i++)
            {
                STContent TheInput = TheProcess.GetInput(i);
                if(TheInput != null)
                    TheModel.addElement(TheInput);
            }
        }

        TheAddButton = STGUIUtil.NewButton(0, 4, 90, 20, "Add");
        TheAddButton.addActionListener(new STActionListener()
        {
            public void ActionPerformed(ActionEvent evt)
            {
                Object TheItem = TheComboBox.getSelectedItem();
                // Nothing is added when the box has no selection, and an entry already listed is
                // not added twice (contains compares with equals).
                if((TheItem != null) && (TheModel.contains(TheItem) == false))
                    TheModel.addElement(TheItem);
            }
        });
        add(TheAddButton);

        TheRemoveButton = STGUIUtil.NewButton(0, 28, 90, 20, "Remove");
        TheRemoveButton.addActionListener(new STActionListener()
        {
            public void ActionPerformed(ActionEvent evt)
            {
                int[] Selected = TheList.getSelectedIndices();
                // Highest index first, so each removal leaves the lower selected indices in place;
                // removing 1 before 3 would shift the old 3 to 2.
                for(int i = Selected.length - 1; i >= 0; i--)
                    TheModel.remove(Selected[i]);
            }
        });
        add(TheRemoveButton);
        setLayout(null);
    }

    /**
     * The list, not its scroll pane: STControlPanel.SetInput reads the entries from it.
     */
    public JComponent GetControl()
    {
        return TheList;
    }

    public JList GetList()
    {
        return TheList;
    }
}
