/*
 * Settings dialog for setting up a run, with panels supplied by the run itself through
 * AddSetupSettingsPanels. OK lets the base dialog handle the press and then, if SetRunFinish(true)
 * was called, starts the SETUP_RUN task.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Frame;

public class STStreamFlowSetupDialog extends STSettingsDialog
  {
  private boolean RunFinish = false;

  public void OKPressed() throws Exception
    {
    super.OKPressed();
    if (RunFinish)
      {
      STStreamFlowRun TheProcess = (STStreamFlowRun)GetObject();
      TheProcess.RunAsThread(STStreamFlowRun.TASK.SETUP_RUN);
      }
    }

  public STStreamFlowSetupDialog(Frame parent,boolean modal,STBase NewObject)
    {
    super(parent,modal,NewObject,null,false);
    STStreamFlowRun TheRun = (STStreamFlowRun)NewObject;
    SetRunEnabled(false);
    try
      {
      // An exception here is passed to STReport.Error, and the dialog is still titled and sized.
      TheRun.AddSetupSettingsPanels(this);
      }
    catch (Exception e)
      {
      STReport.Error(e);
      }
    setTitle("Settings for setting up a run");
    SetHelpURL("SettingsDialogsHelp/STStreamFlowSetupDialog.html");
    UpdateBounds();
    }

  public void SetRunFinish(boolean NewRunFinish) {RunFinish = NewRunFinish;}
  }
