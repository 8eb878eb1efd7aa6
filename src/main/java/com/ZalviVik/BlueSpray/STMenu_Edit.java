/*
 * Builds the "Edit" menu. Its items call application-wide undo, clipboard, delete-selection and
 * preferences operations. Undo, Paste, Delete and Preferences catch exceptions and report them
 * through STReport; Cut and Copy call SetClipboardContents with no handler of their own. A
 * listener on the menu itself reports a not-implemented error whenever it receives an action
 * event.
 */
package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STUndo;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class STMenu_Edit extends JMenu 
{

	public STMenu_Edit()
	{
        // MenuEdit is built here but never added.
        JMenu MenuEdit = new JMenu();
        JMenuItem MenuEdit_Undo = new JMenuItem();
        JMenuItem Cut = new JMenuItem();
        JMenuItem Copy = new JMenuItem();
        JMenuItem Paste = new JMenuItem();
        JMenuItem Delete = new JMenuItem();
        // Used below as the Preferences item.
        JMenuItem jMenuItem1 = new JMenuItem();

        setText("Edit");
        // This listener is registered on the menu itself, not on any of its items.
        addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                STReport.Error("Sorry, this feature is not yet implemented");
            }
        });

        MenuEdit_Undo.setText("Undo (Unfinished)");
        MenuEdit_Undo.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                try
                {
                    STUndo.Undo();
                }
                catch (Exception e)
                {
                    STReport.Error(e);
                }

            }
        });
        add(MenuEdit_Undo);

        add(new JPopupMenu.Separator());

        Cut.setText("Cut (Unfinished)");
        Cut.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                // Neither Cut nor Copy wraps its call in try/catch, so an unchecked exception here
                // is not passed to STReport.
                STApp.SetClipboardContents(2);
            }
        });
        add(Cut);

        Copy.setText("Copy (Unfinished)");
        Copy.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                // The argument 1 is the copy action, as 2 is the move action for Cut.
                STApp.SetClipboardContents(1);
            }
        });
        add(Copy);

        Paste.setText("Paste (Unfinished)");
        Paste.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                try
                {
                    STApp.PasteClipboardContents();
                }
                catch (Exception e)
                {
                    STReport.Error(e);
                }

            }
        });
        add(Paste);

        Delete.setText("Delete (Unfinished)");
        Delete.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                try
                {
                    // Deletes through the project, as the content tree's Delete key does.
                    STContent TheContent = STApp.GetProject();
                    // With no project open, Delete does nothing and reports nothing.
                    if (TheContent != null)
                        TheContent.DeleteSelection();
                }
                catch (Exception e)
                {
                    STReport.Error(e);
                }

            }
        });
        add(Delete);

        // Separates the editing actions from Preferences.
        add(new JPopupMenu.Separator());

        jMenuItem1.setText("Preferences... (Beta)");
        jMenuItem1.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                try
                {
                    // Failures opening preferences are reported like the other guarded items.
                    STApp.ShowPreferences(false);
                }
                catch (Exception e)
                {
                    STReport.Error(e);
                }

            }
        });
        add(jMenuItem1);

	}

}
