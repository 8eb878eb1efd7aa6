/*
 * Static helpers for Swing screens laid out with absolute bounds: factory methods build labelled
 * controls, SortMenu orders a menu's items by text, and the combo box helpers add, find and select
 * entries. AddItem relies on GetItemIndex twice, once to skip an object already present and once
 * to find where the new object landed so it can be selected. GetCursorFromFile turns a classpath
 * image into a custom cursor. GetRandomColor shares one lazily created Random across calls instead
 * of seeding a new one each time.
 */
package com.ZalviVik.Utility;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Item.STItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class STGUIUtil {
    /**
     * Shared by every GetRandomColor call and created on the first one.
     */
    private static Random rand;

    /**
     * Only a JMenu is sorted; any other container is left untouched. The items are copied out,
     * bubble sorted by their text, then the menu is emptied and refilled in the new order.
     */
    public static void SortMenu(Container TheContainer)  {
        
        if (TheContainer instanceof JMenu)
        {
            JMenu TheMenu = (JMenu) TheContainer;
            
            //Make temp array so we can do a mass delete
            Component[] TheItems = new Component[TheMenu.getMenuComponentCount()];
            // The copy has to be made first because removeAll below empties the menu, and the
            // array is then the only place the components are kept.
            for (int i = 0; i < TheItems.length; ++i) {
                TheItems[i] = TheMenu.getMenuComponent(i);
            }

            //Now actually sort it
            //use bubble sort
            boolean Changed = true;
            // Keeps making passes until a whole pass swaps nothing, which means every sortable
            // neighbour pair is in order.
            while (Changed) {
                Changed = false;

                for (int i = 1; i < TheItems.length; ++ i) {
                    // A pair is skipped when either side is not a JMenuItem, for example a
                    // separator, so nothing moves across such a component and items are only
                    // sorted within the groups between them.
                    if (!(TheItems[i-1] instanceof JMenuItem) || !(TheItems[i] instanceof JMenuItem)) {
                        continue;
                    }
                    JMenuItem ThePreviousItem = (JMenuItem) TheItems[i-1];
                    JMenuItem TheItem = (JMenuItem) TheItems[i];


                    String PreviousName = ThePreviousItem.getText();
                    String TheName = TheItem.getText();
                    
                    // String.compareTo compares char codes and is case-sensitive, so "Zoom" sorts
                    // before "apple"; an item whose text is null throws here.
                    if (PreviousName.compareTo(TheName) > 0) {
                        //Swap
                        Changed = true;
                        Component Temp = TheItems[i-1];
                        TheItems[i-1] = TheItems[i];
                        TheItems[i] = Temp;
                    }
                }
            }

            //Now we have to rebuild the list
            TheMenu.removeAll();
            // Re-adding in array order is what makes the sorted order visible in the menu.
            for (int i = 0; i < TheItems.length; ++i)  {
                TheMenu.add(TheItems[i]);
            }
        }
    }
    
    
    /**
     * Right alignment is the default, so the text sits against a control placed to the label's
     * right.
     */
    public static JLabel NewLabel(int X, int Y, int W, int H, String TheText)
    {
        JLabel TheLabel = NewLabel(X, Y, W, H, TheText, JLabel.RIGHT);

        return TheLabel;
    }

    public static JLabel NewLabel(int X, int Y, int W, int H, String TheText, int Alignment)
    {
        JLabel TheLabel = null;

        // A null text gives back a null label rather than an empty one, so callers must check the
        // result before adding it to a container.
        if (TheText != null)
        {
            TheLabel = new JLabel();
            TheLabel.setText(TheText);
            TheLabel.setBounds(X, Y, W, H);

            TheLabel.setHorizontalAlignment(Alignment);
        }

        return TheLabel;
    }

    public static JButton NewButton(int X, int Y, int W, int H, String TheLabel)
    {
        JButton FindButton = new JButton();
        FindButton.setText(TheLabel);
        FindButton.setBounds(X, Y, W, H);

        return FindButton;
    }

    public static JCheckBox NewCheckBox(int X, int Y, int W, int H, String TheLabel, boolean Value)
    {
        JCheckBox TheCheckBox = new JCheckBox();

        TheCheckBox.setText(TheLabel);
        TheCheckBox.setSelected(Value);
        TheCheckBox.setBounds(X, Y, W, H);

        return TheCheckBox;
    }

    public static JTextField NewTextField(int X, int Y, int W, int H, String TheLabel)
    {
        JTextField TheTextField = new JTextField();
        
        TheTextField.setText(TheLabel);
        TheTextField.setBounds(X, Y, W, H);
        
        return TheTextField;
    }

    public static JTextArea NewTextArea(int X, int Y, int W, int H, String TheLabel)
    {
        JTextArea TheTextArea = new JTextArea();
        
        TheTextArea.setText(TheLabel);
        TheTextArea.setBounds(X, Y, W, H);
        
        return TheTextArea;
    }

    public static JComboBox NewComboBox(int X, int Y, int W, int H, Object [] TheOptions, int SelectedIndex)
    {    
        JComboBox TheComboBox = new JComboBox();
        // Without options the box keeps its own empty model.
        if (TheOptions != null)
        {
            TheComboBox.setModel(new DefaultComboBoxModel(TheOptions));
        }
        
        TheComboBox.setBounds(X, Y, W, H);

        // The selection is only applied when there are options and the index is not -1; an index
        // past the end makes setSelectedIndex throw IllegalArgumentException.
        if ((TheOptions != null) && (SelectedIndex != -1))
        {
            TheComboBox.setSelectedIndex(SelectedIndex);
        }
        
        return TheComboBox;
    }

    /**
     * The icon is loaded through STSystemUtil.GetImageResource relative to STApp, and the button
     * always gets a 40 by 30 size whatever the icon's dimensions.
     */
    public static JButton NewBrowseButton(int X, int Y, ActionListener TheListener, boolean Enabled) throws Exception
    {
        JButton TheBrowseButton = new JButton();

        Image TheImage = STSystemUtil.GetImageResource(STApp.class,"Browse.png");

        TheBrowseButton.setIcon(new ImageIcon(TheImage));

        TheBrowseButton.addActionListener(TheListener);

        TheBrowseButton.setBounds(X, Y, 40, 30);
        TheBrowseButton.setEnabled(Enabled);

        return TheBrowseButton;
    }    

    public static JList NewList(int X, int Y, int W, int H, Object[] TheOptions, int SelectedIndex) throws Exception
    {
        JList TheControl = new JList();
        TheControl.setBounds(X, Y, 400, 200);

        if (TheOptions != null)
        {
            for (int i = 0; i < TheOptions.length; ++i)
            {
                
            }
        }
        
        TheControl.setSelectedIndex(SelectedIndex);
        
        return TheControl;
    }

    public static JScrollPane NewScrollPane(int X, int Y, int W, int H) throws Exception
    {
        JScrollPane TheControl = new JScrollPane();
        TheControl.setBounds(X, Y, 400, 200);

        return TheControl;
    }
    
    public static void SetupComboBox(JComboBox Operator1, Object[] Items, boolean RemoveExisting)
    {
        // The index is read before any change so the same position can be selected again after the
        // items are replaced.
        int Index = Operator1.getSelectedIndex();

        //Optionally clear out the existing items first
        if (RemoveExisting == true)
        {
            Operator1.removeAllItems();
        }

        // A null array disables the box, while a non-null one enables it and adds only its
        // non-null entries.
        if (Items != null)
        {
            Operator1.setEnabled(true);

            int i;
            for (i = 0; i < Items.length; i++)
            {
                if (Items[i] != null)
                {
                    Operator1.addItem(Items[i]);
                }
            }
        }
        else
        {
            Operator1.setEnabled(false);
        }

        // The old index is re-applied only if it still fits: with index 3 and two new items, 3 < 2
        // fails and the box keeps whatever selection adding produced. An old index of -1 always
        // passes and clears the selection.
        if (Index < Operator1.getItemCount())
        {
            Operator1.setSelectedIndex(Index);
        }
    }

    //Based on the object not the text
    public static int GetItemIndex(JComboBox TheComboBox, Object TheItem)
    {
        // Matches by reference (==), not equals, so an equal but distinct object is not found; the
        // loop does not stop early, so with duplicates the last position wins, and -1 means
        // absent.
        int MyIndex = -1;

        int NumItems = TheComboBox.getItemCount();

        //Try to find a match based on the memory of the object
        for (int i = 0; i < NumItems; ++i)
        {
            if (TheComboBox.getItemAt(i) == TheItem)
            {
                MyIndex = i;
            }
        }
        
        return MyIndex;
    }

    //Returns the index number if it already exists in the list
    public static int AddItem(JComboBox TheComboBox, Object TheItem, boolean Select)
    {
        // When the object is already present its index is returned and the selection is left
        // alone.
        int MyIndex = GetItemIndex(TheComboBox, TheItem);

        if (MyIndex == -1)
        {
            //The operator doesn't exist so add it
            TheComboBox.addItem(TheItem);

            // Without Select the object is still added but -1 is returned, so callers cannot treat
            // -1 as "not added".
            if (Select == true)
            {
                //And select it
                MyIndex = GetItemIndex(TheComboBox, TheItem);
                if (MyIndex != -1)
                {
                    TheComboBox.setSelectedIndex(MyIndex);
                }
            }           
        }

        return MyIndex;
    }

    public static void SetValidIndexToComboBox(JComboBox TheBox, int Index)
    {
        // Out-of-range indices, including -1, are ignored instead of letting setSelectedIndex
        // throw or clear the selection.
        if ((Index >= 0) && (Index < TheBox.getItemCount()))
        {
            TheBox.setSelectedIndex(Index);
        }
    }

    /**
     * FilePath is resolved against STItem's class, so a leading "/" means the classpath root and
     * anything else is relative to that class's package. XOffset and YOffset become the cursor's
     * hot spot, and Name is passed to the toolkit as the cursor's name.
     */
    public static Cursor GetCursorFromFile(String FilePath, String Name, int XOffset, int YOffset) throws Exception
    {
        Cursor Result = null;

		InputStream TheStream = STItem.class.getResourceAsStream(FilePath);
		
		Image TheImage = ImageIO.read(TheStream);
		
		Toolkit tk = Toolkit.getDefaultToolkit();
        Result = tk.createCustomCursor(TheImage, new Point(XOffset,YOffset), Name);
        
        TheStream.close();
        
        return Result;
    }

    /**
     * Each of red, green and blue is uniform in [0, 1); Alpha must also be in 0 to 1, or the float
     * Color constructor throws IllegalArgumentException.
     */
    public static Color GetRandomColor(float Alpha) throws Exception
    {
        if (rand == null) {
            rand = new Random();
        }

        float r = rand.nextFloat();
        float g = rand.nextFloat();
        float b = rand.nextFloat();
        Color randomColor = new Color(r, g, b, Alpha);

        return randomColor;
    }
}
