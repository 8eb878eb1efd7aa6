/*
 * Builds the "Help" menu with an About item that shows the about box and a Help item that displays
 * the introduction page.
 */
package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class STMenu_Help extends JMenu 
{
   
    public STMenu_Help()
    {
        super();

        this.setText("Help");
        
        JMenuItem About = STSystemUtil.NewMenuItem("", "About", new STActionListener()
           {
              public void ActionPerformed(ActionEvent evt) throws Exception
              {STApp.ShowAboutBox();}
           });
        add(About);
        
        JMenuItem Help = STSystemUtil.NewMenuItem("", "Help", new STActionListener()
           {

              // Overrides ActionListener's lowercase actionPerformed directly, unlike the About
              // item, so this body cannot throw checked exceptions.
              public void actionPerformed(ActionEvent evt)
              {
                 STApp.DisplayHelp("Introduction.html");
              }
           });
        add(Help);
    }

}
