/*
 * Container content that accepts only STScene and its subclasses as children and creates new empty
 * scenes, either from the "New Scene..." popup item or from a double-click on the branch; both
 * paths insert the scene at the start of the children.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STAppView;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Container;
import java.awt.event.ActionEvent;

/**
 * Content for holding scenes
 */
public class STScenes extends STContent
{
    public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.RELEASED;
    }
    protected void AddMenuItems(Container ThePopupMenu) throws Exception
    {
        STSystemUtil.AddMenuItem(ThePopupMenu,"Scenes_NewScene","New Scene...",new STActionListener()
        {
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                NewScene();
            }
        });
    }
    public boolean AllowContent(Class TheContent) 
    {
        boolean Allow = false;
        // isAssignableFrom admits STScene itself and any subclass; every other class is refused.
        if (STScene.class.isAssignableFrom(TheContent)) {
            Allow = true;
        }
        return Allow;
    }
    public void DoubleClickBranch(STAppView TheView) throws Exception
    {
        NewScene();
    }
    private void NewScene() throws Exception
    {
        STScene TheScene = new STScene();
        InsertContentAtStart(TheScene,true);
    }

}
