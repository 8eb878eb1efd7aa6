/*
 * Builds the "File" menu with New, Open, Recent, Save As, Save and Exit items. New and Open first
 * call CheckForSaveChanges; Save As and Save do not. DoPrinter routes page setup or printing
 * through the project's documents container, locking it first. It acts on the lone document
 * directly, or shows a selection dialog when there are several.
 */
package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STDocuments;
import com.ZalviVik.App.STProject;
import com.ZalviVik.App.STProjectNewDialog;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.Item.STDocument;
import com.ZalviVik.Item.STDocumentSelectDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class STMenu_File extends JMenu 
{
	
	/**
	 * Mode selects PageSetup or Print on the single-document path. Any other mode does nothing
	 * there but is still passed to the selection dialog.
	 */
	private static void DoPrinter(final STDocumentSelectDialog.MODE Mode) throws Exception
	{
		final STProject TheProject = STApp.GetProject();
		// The container lock is held for the whole method and released in the outer finally, even
		// when the empty case throws.
		final STDocuments TheDocuments = (STDocuments)TheProject.LockFirstContent(-1.0F,true,STDocuments.class,false);
		try
		{
			// Example: zero documents throws with the message below, one document is handled
			// directly, and two or more open the selection dialog.
			if (TheDocuments.GetNumContent() == 0)
				throw new Exception("Sorry, you need to create a document to print");
			else if (TheDocuments.GetNumContent() == 1)
			{
				// This lock is taken while the container lock is still held and released first in
				// its own finally, so the locks are released in reverse order.
				final STDocument TheDocument = (STDocument)TheDocuments.LockFirstContent(-1.0F,true, STDocument.class,false);
				// If no document comes back, nothing is done and nothing is reported.
				if (TheDocument != null)
				{
					try
					{
						switch (Mode)
						{
							case PAGE_SETUP:
								TheDocument.PageSetup();
								break;
							case PRINT:
								TheDocument.Print();
								break;
							default:
								break;
						}
					}
					finally
					{
						TheDocument.Unlock(true);					
					}
				}
			}
			else
			{
				// The container stays locked until setVisible returns.
				final STDocumentSelectDialog TheDialog = new STDocumentSelectDialog(null,true);
				TheDialog.SetMode(Mode);
				TheDialog.setVisible(true);
			}
		}
		finally
		{
			TheDocuments.Unlock(true);
		}
	}
	
    public STMenu_File()
    {
        JMenuItem MenuFile_New = new JMenuItem();
        JMenuItem MenuFile_Open = new JMenuItem();
        JMenuItem MenuFile_Print = new JMenuItem();
        JMenuItem MenuFile_PageSetup = new JMenuItem();
        JMenuItem MenuFile_Save = new JMenuItem();
        JMenuItem MenuFile_SaveAs = new JMenuItem();
        JMenu RecentProjects = new JMenu();
        JMenuItem ExitItem = new JMenuItem();

        setText("File");

        // Ctrl+N triggers the same listener as clicking New.
        MenuFile_New.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
        MenuFile_New.setText("New");
        MenuFile_New.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                try
                {
                	// If CheckForSaveChanges throws, the catch reports it and the new-project
                	// dialog is not shown.
                	STApp.CheckForSaveChanges();
                    STProjectNewDialog TheDialog = new STProjectNewDialog(null,true);
                    TheDialog.setVisible(true);
                }
                catch (Exception e)
                {
                    STReport.Error(e);
                }
            }
        });
        add(MenuFile_New);

        MenuFile_Open.setText("Open");
        MenuFile_Open.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                try
                {
                	STApp.CheckForSaveChanges();
                	String FilePath = STFileChooser.GetSTXFilePath(null,STIO.MODE.LOAD,null);
                	// A null path means no file was chosen, and the current project stays open.
                	if (FilePath != null)
                	{
                		STApp.OpenProject(FilePath);
                	}
                }
                catch (Exception e)
                {
                    STReport.Error(e);
                }

            }
        });
        add(MenuFile_Open);

        RecentProjects.setText("Recent");
        // The Recent submenu is filled from preferences each time it is selected, not once at
        // construction.
        RecentProjects.addMenuListener(
              new MenuListener()
              {
                 public void menuCanceled(MenuEvent evt)
                 {
                 }

                 public void menuDeselected(MenuEvent evt)
                 {
                 }

                 public void menuSelected(MenuEvent evt)
                 {
                     try
                     {
                        JMenu TheSource = (JMenu)evt.getSource();
                        STApp.GetPreferences().FillRecentProjectMenu(TheSource);
                     }
                     catch (Exception e)
                     {
                        STReport.Error(e);
                     }
                 }
              });
        add(RecentProjects);
        add(new JPopupMenu.Separator());
        
        MenuFile_SaveAs.setText("Save As...");
        MenuFile_SaveAs.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                try
                {
                	// Save As always prompts for a path, even if the project already has one.
                	String FilePath = STFileChooser.GetSTXFilePath(null, STIO.MODE.SAVE, null);
                    if (FilePath != null)
                    	STApp.SaveProject(FilePath);
                }
                catch (Exception e)
                {
                    STReport.Error(e);
                }

            }
        });
        add(MenuFile_SaveAs);

        // Ctrl+S triggers the same listener as clicking Save.
        MenuFile_Save.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        MenuFile_Save.setText("Save");
        MenuFile_Save.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                try
                {
                	STProject TheProject = STApp.GetProject();
                	String TheFilePath = TheProject.GetFilePath();
                	// Example: a project that has never been saved has no path, so the chooser
                	// opens. A project opened from disk is saved straight back to its own path
                	// without a prompt.
                	if (TheFilePath == null)
                		TheFilePath = STFileChooser.GetSTXFilePath(null,STIO.MODE.SAVE,null);
                	// Cancelling the chooser leaves the path null, and nothing is saved.
                	if (TheFilePath != null)
                		STApp.SaveProject(TheFilePath);
                }
                catch (Exception e)
                {
                    STReport.Error(e);
                }

            }
        });
        add(MenuFile_Save);
        add(new javax.swing.JPopupMenu.Separator());

        ExitItem.setText("Exit");
        ExitItem.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                try
                {
                    // Exit is requested from the application object; this listener does not end
                    // the process itself.
                    STApp.GetApplication().RequestExit();
                }
                catch (Exception e)
                {
                    STReport.Error(e);
                }

            }
        });
        add(ExitItem);

    }

}
