/*
 * Defines what STApp needs from its top-level window of either kind: adding views, status
 * messages, menus, the current style, and notice when a floating window shows or hides or the
 * selection changes. STApp passes null to SelectedChanged to clear the selection.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Symbol.STStyle;

import java.awt.Container;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

//
//
//===================================================
//
// An interface that describes the application top-level
// frame or applet.
//
//===================================================
//
//
public interface STAppView
{
    //
    // Public methods
    public void          AddFrameToView(STView TheView) throws Exception;
    public void          SetMessage(String Text);
    public void          WindowVisiblilityChanged(Container TheWindow, boolean Visible);
    public void          SelectedChanged(STContent TheContent) throws Exception;
    public STStyle       GetStyle() throws Exception;
    public void          AddMenu(JMenu TheMenu) throws Exception;
	public JMenuBar		 GetMenuBar();
};
