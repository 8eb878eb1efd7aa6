/*
 * Edits a run's title, notes and output folder in a single-tab settings dialog. The tab panel
 * builds its controls from the run and writes their text back to it. OK lets the base dialog
 * handle the press first and then, if SetRunFinish(true) was called, starts the FINISH_RUN task.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextAreaControl;
import com.ZalviVik.Settings.STTextFieldControl;

import java.awt.Frame;

public class STStreamFlowOutputsDialog extends STSettingsDialog
  {
  /**
   * GetSettingsFromUI reads controls that SetSettingsToUI creates, so SetSettingsToUI must run
   * first.
   */
  protected class SetupOutputPanel extends STControlPanel
    {
    private STBrowseControl OutputFilePathControl = null;
    private STTextFieldControl TitleControl = null;
    private STTextAreaControl NotesControl = null;

    public void SetSettingsToUI() throws Exception
      {
      STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();
      TheRun.GetModel();
      TitleControl = AddTextFieldControl("Title",TheRun.GetTitle());
      NotesControl = AddTextAreaControl(STTextAreaControl.STYLE.EDIT,"Notes:",TheRun.GetNotes(),200);
      OutputFilePathControl = AddBrowseControl("Output Folder:",TheRun.GetOutputFolderPath(),STIO.MODE.SAVE);
      // Marks the browse control as holding a folder path.
      OutputFilePathControl.SetContainsFolderPath(true);
      UpdateBounds();
      }

    public void GetSettingsFromUI() throws Exception
      {
      STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();
      TheRun.SetTitle(TitleControl.GetText());
      TheRun.SetNotes(NotesControl.GetText());
      TheRun.SetOutputFolderPath(OutputFilePathControl.GetText());
      }
    }

  private boolean RunFinish = false;

  public void OKPressed() throws Exception
    {
    // The base handling runs before the finish task is started.
    super.OKPressed();
    if (RunFinish)
      {
      STStreamFlowRun TheProcess = (STStreamFlowRun)GetObject();
      TheProcess.RunAsThread(STStreamFlowRun.TASK.FINISH_RUN);
      }
    }

  public STStreamFlowOutputsDialog(Frame parent,boolean modal,STBase NewObject)
    {
    // SetRunEnabled(false) is called before the tab is added.
    super(parent,modal,NewObject,null,false);
    SetRunEnabled(false);
    AddTabPanel("Settings",new SetupOutputPanel(),true);
    setTitle("Output Settings");
    SetHelpURL("SettingsDialogsHelp/STStreamFlowOutputsDialog.html");
    UpdateBounds();
    }

  /**
   * False by default; STStreamFlowDialog passes false explicitly.
   */
  public void SetRunFinish(boolean NewRunFinish) {RunFinish = NewRunFinish;}
  }
