/*
 * Builds the "SAL" menu. Five items each create a new modeling process object and show the
 * settings dialog it returns. After a separator, a sixth item opens a setup dialog for a stream
 * flow run, with the project's first scenes content as its input. The inner listener fills a
 * submenu with transform items the first time the submenu is opened, by creating an instance of a
 * stored content class and asking it to add them.
 */
package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Modeling.STCoverTypeHeightToAge;
import com.ZalviVik.Modeling.STFixIntervalData;
import com.ZalviVik.Modeling.STInterpolateTimeSeries;
import com.ZalviVik.Modeling.STRAWSDataPrepForModeling;
import com.ZalviVik.Modeling.STRAWSDataToReadable;
import com.ZalviVik.Scene.STScenes;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.StreamFlow.STSetupDialog;
import com.ZalviVik.StreamFlow.STStreamFlowRun;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class STMenu_StreamFlow extends JMenu
{
   /**
      This is used to fill a transform submenu on demand (when it is selected)
   */
   private class STTransformMenuListener implements MenuListener
   {
      /**
       * Content class that is created by reflection on first selection. It needs an accessible
       * no-argument constructor and must produce an STContent, otherwise the cast or newInstance
       * throws and the catch below reports it.
       */
      private Class TheClass = null;
      /**
       * Menu that receives the transform items. The emptiness check reads the event source
       * instead, so both must be the same menu for the fill to happen only once.
       */
      private JMenu TheMenu = null;

      public void menuCanceled(MenuEvent evt)
      {
      }

      public void menuDeselected(MenuEvent evt)
      {
      }

      /**
       * Runs on every opening, but only fills the menu while it is still empty.
       */
      public void menuSelected(MenuEvent evt)
      {
         try
         {
            JMenu TheSource = (JMenu)evt.getSource();
            int ItemCount = TheSource.getItemCount();
            // Zero items means the menu has not been filled yet. If AddTransformItems adds
            // nothing, the fill runs again on the next opening.
            if (ItemCount == 0)
            {
               STContent TheContent = (STContent)TheClass.newInstance();
               TheContent.AddTransformItems(TheMenu,null,null,null);
            }
         }
         catch (Exception e)
         {
            // Reporting instead of rethrowing leaves a failed submenu empty but still usable, and
            // it is retried on the next opening.
            STReport.Error(e);
         }
      }

      public STTransformMenuListener(Class New,JMenu NewMenu)
      {
         TheClass = New;
         TheMenu = NewMenu;
      }
   }


   public STMenu_StreamFlow()
   {
      setText("SAL");

      {
			// Each click builds a fresh process object, so this menu keeps no state between
			// clicks.
			JMenuItem TheItem = (JMenuItem)STSystemUtil.NewMenuItem("","Cover Type Height To Age",new STActionListener()
            {
               public void ActionPerformed(ActionEvent evt) throws Exception
               {
                  final STCoverTypeHeightToAge TheProcess = new STCoverTypeHeightToAge();
   			   STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null,false,true);
   			   TheDialog.setVisible(true);
               }
            });
			add(TheItem);
      }

		{
			JMenuItem TheItem = (JMenuItem)STSystemUtil.NewMenuItem("","Fix Time Interval Data",new STActionListener()
            {
               public void ActionPerformed(ActionEvent evt) throws Exception
               {
                  final STFixIntervalData TheProcess = new STFixIntervalData();
   			   STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null,false,true);
   			   TheDialog.setVisible(true);
               }
            });
			add(TheItem);
	   }

	   {
		   JMenuItem TheItem = (JMenuItem)STSystemUtil.NewMenuItem("","Interpolate Time Series",new STActionListener()
            {
               public void ActionPerformed(ActionEvent evt) throws Exception
               {
                  final STInterpolateTimeSeries TheProcess = new STInterpolateTimeSeries();
   			   STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null,false,true);
   			   TheDialog.setVisible(true);
               }
            });
		   add(TheItem);
	   }

	   {
		   JMenuItem TheItem = (JMenuItem)STSystemUtil.NewMenuItem("","RAWS data to readable",new STActionListener()
            {
               public void ActionPerformed(ActionEvent evt) throws Exception
               {
                  final STContent TheProcess = new STRAWSDataToReadable();
   			   STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null,false,true);
   			   TheDialog.setVisible(true);
               }
            });
		   add(TheItem);
	   }

	   {
		   JMenuItem TheItem = (JMenuItem)STSystemUtil.NewMenuItem("","RAWS weather data Prep",new STActionListener()
            {
               public void ActionPerformed(ActionEvent evt) throws Exception
               {
                  final STRAWSDataPrepForModeling TheProcess = new STRAWSDataPrepForModeling();
   			   STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null,false,true);
   			   TheDialog.setVisible(true);
               }
            });
		   add(TheItem);
	   }
      
      // Divides the data preparation tools above from the run item below.
      add(new javax.swing.JPopupMenu.Separator());

	   {
		   JMenuItem TheItem = (JMenuItem)STSystemUtil.NewMenuItem("","SAL",new STActionListener()
            {
               public void ActionPerformed(ActionEvent evt) throws Exception
               {
                  final STStreamFlowRun TheRun = new STStreamFlowRun();
                  // A null project from GetProject would throw here, before any dialog is created.
                  final STContent TheScene = STApp.GetProject().GetFirstContent(STScenes.class,false);
                  final STSetupDialog TheDialog = new STSetupDialog(null,true,TheRun);
                  // The scene is bound as input 0 before setVisible, so the dialog opens with its
                  // input already set.
                  TheDialog.SetInputHost(0,TheScene);
                  TheDialog.setVisible(true);
               }
            });
		   add(TheItem);
	   }
   }


}
