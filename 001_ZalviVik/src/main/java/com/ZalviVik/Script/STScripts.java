package com.ZalviVik.Script;

import com.ZalviVik.App.STAppView;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//
//  A Content object containing Javascript scripts.
//

public class STScripts extends STContent
{    
    
    //
    //  Sudoclass maintenance
    //
    
    //
    //  AddMenuItems
    //
    //  Adds menu items to a menu to be popped up over the object.
    //
    //  Parameters:
    //      ThePopupMenu                The menu or toolbar to which items should
    //                                  be added
    //
    //  Notes
    //      Called to add menu items to a menu popped up over the content
    //      object in an app or object view.
    //
    @Override
    protected void AddMenuItems(Container ThePopupMenu) throws Exception
    {
        STSystemUtil.AddMenuItem(ThePopupMenu, "Scenes_NewScene", "New Script...",
        new ActionListener()  
        {
            @Override 
            public void actionPerformed(ActionEvent evt) 
            { 
                try
                {
                    //  create a new script
                    NewScript();
                }
                catch (Exception e)
                {
                    STReport.Error(e);
                }
            }
        });
    }

    //
    //  DoubleClickBranch
    //
    //  Method to call when the content's branch in a view area is double clicked.
    //
    //  Parameters:
    //      TheView                 The view that handled the double click (the calling view)
    //
    //  Notes
    //      Opens a new script.
    //
    @Override
    public void DoubleClickBranch(STAppView TheView) throws Exception
    {
        // Double clicking the folder creates a new script rather than opening an existing one.
        NewScript();
    }
    
    //
    //  AllowContent
    //
    //  Returns true if a particular class of content can be added to this node.
    //
    //  Parameters:
    //      TheContent          The class to be tested
    //
    //  Returns:
    //      true if the class can be added
    //
    @Override
    public boolean AllowContent(Class TheContent)
    {
        //  by default return false
        boolean Allow = false;
        
        //  only allows Rhino scripts
        if (STRhinoScript.class.isAssignableFrom(TheContent))
        {
            Allow = true;
        }
        
        return Allow;
    }
    
	
    //
    //  Public calls
    //

    //
    //  NewScript
    //
    //  Creates and opens a new script.
    //
    public void NewScript() throws Exception
    {
        //  add a new script
        STRhinoScript TheProcess = new STRhinoScript();
                
        //  set up a script dialog
        STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(this, false, true);
        
        //  pop up the dialog
        TheDialog.setVisible(true);
    }
}
