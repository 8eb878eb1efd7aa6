/*
 * Builds the "Windows" menu. Its three items each ask the application to show a floating window,
 * passing the window class: info, memory monitor, and the 3D position dialog labelled "View
 * Control".
 */
package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STInfoWindow;
import com.ZalviVik.App.STMemoryMonitorWindow;
import com.ZalviVik.JOGL.ST3DPositionDialog;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class STMenu_Windows extends JMenu
{
	public STMenu_Windows()
	{
            super();

            setText("Windows");

            // The body is empty, so action events received by the menu itself have no effect.
            addActionListener(new STActionListener()
            {
                public void ActionPerformed(ActionEvent evt) throws Exception
                {


                }
            });

            JMenuItem InfoWindow = STSystemUtil.NewMenuItem("","Info Window",new STActionListener()
            {
               public void ActionPerformed(ActionEvent evt) throws Exception
               {
                  // The window is identified only by its class; STApp.ShowFloatingWindow decides
                  // how to create or show it.
                  STApp.ShowFloatingWindow(STInfoWindow.class);
               }
            });
            add(InfoWindow);
            
            JMenuItem MemoryMonitor = STSystemUtil.NewMenuItem("","Memory Monitor",new STActionListener()
            {
               public void ActionPerformed(ActionEvent evt) throws Exception
               {
                  STApp.ShowFloatingWindow(STMemoryMonitorWindow.class);
               }
            });
            add(MemoryMonitor);
            
            JMenuItem ThreeD = STSystemUtil.NewMenuItem("","View Control",new STActionListener()
            {
               public void ActionPerformed(ActionEvent evt) throws Exception
               {
                  // The 3D position dialog is opened through the same floating-window call as the
                  // other two windows.
                  STApp.ShowFloatingWindow(ST3DPositionDialog.class);
               }
            });
            add(ThreeD);
            
            // A separator is added after the last item.
            add(new javax.swing.JPopupMenu.Separator());

	}

}
