/*
 * Acts as a container named "Tables" that accepts only STTable content (or subclasses) and offers
 * two popup menu actions. "New Table..." inserts an empty table at the start and opens its
 * settings dialog. "Load from File..." asks for a file filtered by the STTable class, inserts an
 * empty table and loads the file into it. Double-clicking the branch inserts an empty table
 * without a dialog. Menu actions report failures through STReport instead of throwing.
 */
package com.ZalviVik.Table;

import com.ZalviVik.App.STAppView;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileSelection;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
Holds multiple STTable's
**/

public class STTables extends STContent
{
   /*********************** AddMenuItems ***********************
   @param ThePopupMenu : the menu to add the items to
   **/
   @Override
   protected void AddMenuItems(Container ThePopupMenu) throws Exception
   {
      // The first item has the identifier "Tables_NewTable"; the second is registered with an
      // empty identifier.
      STSystemUtil.AddMenuItem(ThePopupMenu, 
                               "Tables_NewTable",
                               "New Table...",
                               new ActionListener()
                               {
                                 @Override
                                 public void actionPerformed(ActionEvent evt)
                                 {
                                    try
                                    {
                                       STTable TheTable = new STTable(); // Create new content
     
                                       // The table joins the container before its dialog opens, so
                                       // it stays in the container even if the dialog is closed
                                       // without changes.
                                       InsertContentAtStart(TheTable,true);
                                      
                                       // Display the dialog
                                       STSettingsDialog TheDialog = TheTable.NewSettingsDialog(null,true,true);
     
                                       TheDialog.setVisible(true);
                                    }
                                    catch (Exception e)
                                    {
                                       STReport.Error(e);
                                    }
                                 }
                               });
      
      STSystemUtil.AddMenuItem(ThePopupMenu, 
                               "",
                               "Load from File...",
                               new ActionListener()
                               {
                                 @Override
                                 public void actionPerformed(ActionEvent evt)
                                 {
                                    try
                                    {
                                      // The file is chosen before any table is created, so an
                                      // exception from the chooser leaves the container unchanged.
                                      STFileSelection TheSelection = STFileChooser.GetFileSelectionUsingClass(null, STIO.MODE.LOAD, STTable.class, null);

                                      STTable TheTable = new STTable(); // Create new content
                                      InsertContentAtStart(TheTable,true);

                                      STFileHandler TheFileHandler = TheSelection.GetFileHandler();
                                      
                                      // The loaded data goes into the table that was just
                                      // inserted, with this container passed as its owner.
                                      STFileManager.LoadFromFileIntoContainer(TheFileHandler, STTables.this, TheTable, true, true);
                                    }
                                    catch (Exception e)
                                    {
                                       STReport.Error(e);
                                    }
                                 }
                                });
   }
   
   /*********************** AllowContent ***********************
   
   @return : If it allows the content class
   **/
   @Override
   public boolean AllowContent(Class TheContent)
   {
      boolean Allow = false;
      
      // isAssignableFrom accepts STTable and any subclass. For example, STTables itself is
      // refused, and a null class throws NullPointerException.
      if (STTable.class.isAssignableFrom(TheContent))
      {
        Allow = true;
      }
      
      return Allow;
   }
   
/*********************** DoubleClickBranch ***********************
   @param TheAppView : the AppView for the branch that was double-clicked
   **/
   @Override
   public void DoubleClickBranch(STAppView TheAppView) throws Exception
   {
      // The same insertion as "New Table..." but without a settings dialog, so the new table keeps
      // its default settings.
      STTable TheTable = new STTable();
      InsertContentAtStart(TheTable,true);
   }
   
  /*********************** Constructor ***********************
  **/
  public STTables() throws Exception
  {
     super();
     
     // The name is set after the base constructor, so it replaces any name the base class gives.
     SetName("Tables");
  }
}
