/*
 * Acts as a tree node that holds only STDocument items and offers two ways to add one. Its popup
 * menu's "New Document..." item and a double click each insert a new document as its first child,
 * the menu item also marking the document as not movable by the user. Its tree icon is loaded from
 * a class resource on first request and cached; if the resource is missing it stays null and the
 * load is tried again on the next call.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Item.STDocument;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.ImageIcon;

public class STDocuments extends STContent {
    private Image TheIcon = null;
    
    @Override
    protected void AddMenuItems(Container ThePopupMenu) throws Exception
    {   
        STSystemUtil.AddMenuItem(
            ThePopupMenu,
            "",
            "New Document...",
            new STActionListener() {
                @Override
                public void ActionPerformed(ActionEvent evt) throws Exception {
                    STDocument TheDocument = new STDocument();
                    TheDocument.SetUserCanMove(false);
                    // Inserts at the start, so the newest document appears first.
                    InsertContentAtStart(TheDocument, true);
            }
            }
        );
    } // end of AddMenuItems()
    
    @Override
    public Image GetTreeIcon(int HeightInPixels) throws Exception {
        if(TheIcon == null) {
            // The relative path resolves against this class's package.
            URL IconURL = STDocuments.class.getResource("resources/Icon_Documents.gif");
            if(IconURL != null)
            {	
                ImageIcon Temp = new ImageIcon(IconURL);
                TheIcon = Temp.getImage();
            }
        }
        return TheIcon;
    }
    
    @Override
    public boolean AllowContent(Class TheContent) {
        boolean Allow = false;
        // Subclasses of STDocument are also accepted, since the check uses isAssignableFrom.
        if(STDocument.class.isAssignableFrom(TheContent)) Allow = true;
        return Allow;
    }           
    
     /***********
     * Double clicking on this means insert a document !
     * @param TheAppView
     */
    @Override
    public void DoubleClickBranch(STAppView TheAppView) throws Exception
    {   
        STDocument TheDocument = new STDocument();
        InsertContentAtStart(TheDocument, true);
    }

}
