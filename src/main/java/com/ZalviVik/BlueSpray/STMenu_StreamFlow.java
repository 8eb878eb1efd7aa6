/*
 * Builds the "SAL" menu of modeling tools: processes that prepare time series, weather data and
 * model results, then, after a separator, the SAL run, its tests and its optimization. On every
 * click, each item's listener creates a new process object and its dialog and shows it, so no
 * state carries over between uses. Two items point both of the dialog's input hosts at the
 * project's first scene. A nested listener class can fill a submenu with the transform items of an
 * STContent type the first time that submenu opens.
 */
package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Modeling.STCoverTypeHeightToAge;
import com.ZalviVik.Modeling.STFixIntervalData;
import com.ZalviVik.Modeling.STInsertBlankLinesForMissingIntervalsInTimeSeries;
import com.ZalviVik.Modeling.STInterpolateTimeSeries;
import com.ZalviVik.Modeling.STRAWSDataPrepForModeling;
import com.ZalviVik.Modeling.STRAWSDataToReadable;
import com.ZalviVik.Modeling.STVELMAResults;
import com.ZalviVik.Modeling.STVELMATimeSeriesPrep;
import com.ZalviVik.Scene.STScenes;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.StreamFlow.GUI.STETExplorerDialog;
import com.ZalviVik.StreamFlow.STSALOptimization;
import com.ZalviVik.StreamFlow.STSALTests;
import com.ZalviVik.StreamFlow.STSetupDialog;
import com.ZalviVik.StreamFlow.STStreamFlowRun;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class STMenu_StreamFlow extends JMenu {

    /**
     * Fills a submenu lazily. On each selection it checks the selected menu, and only when that
     * menu has no items does it create an instance of TheClass and have it add its transform items
     * to TheMenu, so the work is done once.
     */
    private class  STTransformMenuListener implements MenuListener{
        
        private Class     TheClass = null;
        private JMenu     TheMenu = null;
        
        @Override
        public void menuCanceled(MenuEvent evt) {
        }

        @Override
        public void menuDeselected(MenuEvent evt) {
        }

        @Override
        public void menuSelected(MenuEvent evt) {
            try {
                JMenu TheSource = (JMenu) evt.getSource();
                
                int ItemCount = TheSource.getItemCount();
                
                if (ItemCount == 0) {
                   // Class.newInstance needs an accessible no-argument constructor, and TheClass
                   // must be an STContent type for the cast to succeed; any failure is caught and
                   // reported.
                   STContent TheContent = (STContent) TheClass.newInstance();                        
                    
                    TheContent.AddTransformItems(TheMenu, null, null, null);
                }
            } catch (Exception e) {
                STReport.Error(e);
            }
        }
        
        public STTransformMenuListener(Class New, JMenu NewMenu) {
            TheClass = New;  
            TheMenu = NewMenu;
        }
    }
    
    public STMenu_StreamFlow() {

        // The menu's title. Its items are created once here and keep their listeners for the life
        // of the menu.
        setText("SAL");

        // NewMenuItem takes the item's label as its second argument and the action as an
        // STActionListener whose ActionPerformed may throw.
        JMenuItem TheItem2 = STSystemUtil.NewMenuItem("", "ET", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {

                    STETExplorerDialog TheDialog = new STETExplorerDialog(null,true);

                    TheDialog.setVisible(true);                               
        }
        });
        this.add(TheItem2); 
        
            TheItem2 = STSystemUtil.NewMenuItem("", "Cover Type Height To Age", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {

                    // Each click builds a new process and a settings dialog from it, using the
                    // same NewSettingsDialog arguments as the other data items.
                    STCoverTypeHeightToAge TheProcess = new STCoverTypeHeightToAge();
                    STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null,false,true);
                    // The first scene's layers are offered for both inputs.
                    STContent TheScene = STApp.GetProject().GetFirstContent(STScenes.class, false).GetContent(0);
                    TheDialog.SetInputHost(0,TheScene);
                    TheDialog.SetInputHost(1,TheScene);
                  
                    TheDialog.setVisible(true);                               
        }
        });
        this.add(TheItem2); 
        
        
        JMenuItem TheItem = STSystemUtil.NewMenuItem("", "Fix Time Interval Data" , new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {

                    // No input hosts are set here, unlike the scene-based items, so the dialog
                    // opens with its own defaults.
                    STFixIntervalData TheProcess = new STFixIntervalData();
                    STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null,false,true);
                  
                    TheDialog.setVisible(true);                               
        }
        });
        this.add(TheItem); 
        
        
        TheItem2 = STSystemUtil.NewMenuItem("", "Interpolate Time Series" , new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {

                    STInterpolateTimeSeries TheProcess = new STInterpolateTimeSeries();
                    STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null,false,true);
                  
                    TheDialog.setVisible(true);                               
        }
        });
        this.add(TheItem2); 
                
        
        
        
        TheItem = STSystemUtil.NewMenuItem("", "RAWS data to readable" , new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {

                    // Declared as STContent, which is enough because only NewSettingsDialog is
                    // called on it.
                    STContent TheProcess = new STRAWSDataToReadable();
                    STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null,false,true);
                  
                    TheDialog.setVisible(true);                               
        }
        });
        this.add(TheItem); 
        
        TheItem = STSystemUtil.NewMenuItem("", "RAWS weather data Prep" , new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {

                    // Uses the same pattern as the items around it: a new process, its settings
                    // dialog, then setVisible.
                    STRAWSDataPrepForModeling TheProcess = new STRAWSDataPrepForModeling();
                    STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null,false,true);

                    TheDialog.setVisible(true);                               
        }
        });
        this.add(TheItem); 
        
        TheItem = STSystemUtil.NewMenuItem("", "Insert Blank Lines For Missing Days In Time Series" , new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {

                    STContent TheProcess = new STInsertBlankLinesForMissingIntervalsInTimeSeries();
                    STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null,false,true);
                  
                    TheDialog.setVisible(true);                               
        }
        });
        this.add(TheItem); 
        
        TheItem = STSystemUtil.NewMenuItem("", "VELMA Results" , new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {

                    STContent TheProcess = new STVELMAResults();
                    STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null,false,true);
                  
                    TheDialog.setVisible(true);                               
        }
        });
        this.add(TheItem); 
        
        TheItem = STSystemUtil.NewMenuItem("", "VELMA Time Series Prep" , new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {

                    STContent TheProcess = new STVELMATimeSeriesPrep();
                    STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null,false,true);
                  
                    TheDialog.setVisible(true);                               
        }
        });
        this.add(TheItem); 

        // Separates the data preparation items above from the SAL items below.
        add(new JPopupMenu.Separator());

        TheItem = STSystemUtil.NewMenuItem("", "SAL", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {

                    // A new run object is handed to a setup dialog instead of a settings dialog
                    // from NewSettingsDialog, so each click starts from a fresh run.
                    STStreamFlowRun TheRun = new STStreamFlowRun();   
                    // The first scene in the project hosts both inputs, as the point layer's
                    // Wizards > SAL does.
                    STContent TheScene = STApp.GetProject().GetFirstContent(STScenes.class, false).GetContent(0);
   
                    STSetupDialog TheDialog = new STSetupDialog(null,true,TheRun);
                    
                    TheDialog.SetInputHost(0,TheScene);
                    TheDialog.SetInputHost(1,TheScene);
                    
                    TheDialog.setVisible(true); 
                    
            }
        });
        this.add(TheItem); 
        
        TheItem = STSystemUtil.NewMenuItem("", "SAL Tests", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {

                    // The tests and optimization items return to the settings dialog pattern, each
                    // with a new process per click.
                    STSALTests TheProcess = new STSALTests();
                    
                    STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null,false,true);   
                    
                    TheDialog.setVisible(true); 
                    
            }
        });
        this.add(TheItem); 
        
        TheItem = STSystemUtil.NewMenuItem("", "SAL Optimization", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {

                    STSALOptimization TheProcess = new STSALOptimization();
                    
                    STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null,false,true);   
                    
                    TheDialog.setVisible(true); 
                    
            }
        });
        this.add(TheItem); 
        
  }
}
