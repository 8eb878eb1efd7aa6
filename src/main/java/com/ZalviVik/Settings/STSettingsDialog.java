/*
 * Shows a tabbed settings dialog for one STBase object, usually an STProcess, where each tab holds
 * a settings panel either directly or inside a JScrollPane. Calls such as SetSettingsToUI,
 * GetSettingsFromUI, InputChanged and OutputChanged are passed on to every panel that
 * GetSettingsPanel finds. Helper methods fill combo boxes, lists and text fields from the
 * process's inputs and outputs, write the user's choice back to the process, and attach listeners
 * that report later changes through InputChanged or OutputChanged. OK reads the UI into the
 * object, inserts it into the output host when one is set, records an undo group, may run the
 * process, then hides and disposes the dialog. UpdateBounds sizes the dialog to fit its panels,
 * and Resized fits the tab pane and panels to the dialog.
 */
package com.ZalviVik.Settings;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STUndo;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProcessDataComboBoxItem;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.File.STFileSelection;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class STSettingsDialog extends STBaseDialog {
  /**
   * Content that OKPressed inserts the object into and that CancelPressed removes it from when
   * DeleteOnCancel is set; when null, OKPressed skips insertion and undo.
   */
  private STContent OutputHost = null;
  /**
   * One host per process input, created by the first SetInputHost call with GetMaxInputs slots; a
   * null entry makes the input combo list only the current input.
   */
  private STContent[] InputHosts = null;

  /**
   * When true, Run hides the dialog after starting the process.
   */
  private boolean HideAfterRun = true;
  /**
   * When false, Run does nothing at all.
   */
  private boolean RunEnabled = true;
  /**
   * When true, OKPressed calls Run before closing.
   */
  private boolean OKRunsProcess = true;
  /**
   * When true, CancelPressed removes the object from OutputHost again; OutputHost must then be
   * non-null.
   */
  private boolean DeleteOnCancel = false;

  /**
   * Resized compares against this, so the layout is only redone when the dialog's bounds really
   * change.
   */
  private Rectangle LastBounds = null; // Used for componant resizing method
  private javax.swing.JTabbedPane TabbedPane;

  /**
   * Tells the newly selected tab's settings panel through GotSelected; errors are reported, not
   * thrown, because this runs from a Swing event.
   */
  private class MyChangeListener implements ChangeListener {
    public void stateChanged(ChangeEvent TheEvent) {
      try {
        int SelectedTab = TabbedPane.getSelectedIndex();
        STSettingsPanel TheSettingsPanel = GetSettingsPanel(SelectedTab);
        if (TheSettingsPanel != null)
          TheSettingsPanel.GotSelected();
      } catch (Exception e) {
        STReport.Error(e);
      }
    }
  }
  /**
   * Wraps a string in an anonymous object whose toString returns it, so a combo box shows the
   * path; GetInputFromComboBox returns null for such an item because it is neither a String, an
   * STContent nor an STProcessDataComboBoxItem.
   */
  private static Object NewObjectWithString(String item) {
    Object TheObject = (Object) new Object() {
      public String toString() {
        return item;
      }
    };
    return TheObject;
  }
  /**
   * Drops the host references and calls Deallocate on every settings panel before removing
   * components; errors are caught, so super.dispose still runs.
   */
  public void dispose() {
    try {
      OutputHost = null;
      if (InputHosts != null) {
        for (int i = 0; i < InputHosts.length; i++)
          InputHosts[i] = null;
        InputHosts = null;
      }
      for (int i = 0; i < TabbedPane.getTabCount(); i++) {
        STSettingsPanel TheSettingsPanel = GetSettingsPanel(i);
        if (TheSettingsPanel != null)
          TheSettingsPanel.Deallocate();
      }
      removeAll();
    } catch (Exception e) {
      STReport.Error(e);
    }
    super.dispose();
  }

  /**
   * Measures each settings panel that sits directly in a tab and grows the dialog to hold the
   * largest one plus fixed margins; NumUpdateBlocks is raised for the whole computation and
   * lowered at the end.
   */
  public void UpdateBounds() {
    NumUpdateBlocks++;
    // Starts from the tab pane's current bounds, so the result is never smaller than the tab pane.
    Rectangle TheTabPanelRect = TabbedPane.getBounds();
    for (int i = 0; i < TabbedPane.getTabCount(); i++) {
      // The tab index is used as a component index of the tabbed pane; panels wrapped in a
      // JScrollPane fail the instanceof check and are not measured.
      Component TheTab = TabbedPane.getComponent(i);
      JComponent ThePanel = (JComponent)TheTab;
      if (ThePanel instanceof STSettingsPanel) {
        STSettingsPanel TheSettingsPanel = (STSettingsPanel)ThePanel;
        Component[] TheComponents = TheSettingsPanel.getComponents();
        Rectangle TheComponentRect = null;
        for (int j = 0; j < TheComponents.length; j++) {
          Component TheComponent = TheComponents[j];
          Rectangle TheRect2 = TheComponent.getBounds();
          if (j == 30) {
            int Unused = 12;
          }
          if (TheComponentRect == null)
            TheComponentRect = (Rectangle)TheRect2.clone();
          else
            TheComponentRect.add(TheRect2);
        }
        if (TheComponentRect != null) {
          // Including the origin makes width and height measure from the panel's top-left corner,
          // not from its first component. Example: components spanning (5,5) to (300,400) give
          // 0,0,300,400, then 320 by 437 after the margins.
          TheComponentRect.add(0, 0);
          TheComponentRect.width += 20;
          TheComponentRect.height += 37;
          if (TheTabPanelRect == null)
            TheTabPanelRect = (Rectangle)TheComponentRect.clone();
          else
            TheTabPanelRect.add(TheComponentRect);
        }
      }
    }
    if (TheTabPanelRect != null) {
      // Continuing the example with the tab pane at 10,10,460,180: the union is 0,0,470,437 and
      // the margins give 485 by 523. setBounds also moves the dialog to the rectangle's corner,
      // which is (0,0) when no bounds are negative.
      TheTabPanelRect.add(0, 0);
      TheTabPanelRect.width += 15;
      TheTabPanelRect.height += 86;
      setBounds(TheTabPanelRect);
    }
    NumUpdateBlocks--;
  }
  /**
   * Fits the tab pane to the dialog, leaving 30 pixels at the right and 74 below its top edge.
   * Example: a 500 by 400 dialog with the pane at (10,10) gives 460 by 316 for the pane and
   * 0,0,460,286 for each direct settings panel.
   */
  protected void Resized() throws Exception {
    Rectangle TheBounds = getBounds();
    if ((TheBounds != null) && ((LastBounds == null) || (!TheBounds.equals(LastBounds)))) {
      Rectangle TheTabPaneBounds = TabbedPane.getBounds();
      TheTabPaneBounds.width = (TheBounds.width - TheTabPaneBounds.x - 2 * 15);
      TheTabPaneBounds.height = (TheBounds.height - TheTabPaneBounds.y - 24 - 30 - 20);
      TabbedPane.setBounds(TheTabPaneBounds);
      TheTabPaneBounds.x = 0;
      TheTabPaneBounds.y = 0;
      TheTabPaneBounds.width = (TheTabPaneBounds.width);
      // Panels get the pane's inner area, 30 pixels shorter than the pane, placed at the origin of
      // the tab.
      TheTabPaneBounds.height = (TheTabPaneBounds.height - 15 - 15 - 0);
      for (int i = 0; i < TabbedPane.getTabCount(); i++) {
        try {
          Component TheTab = TabbedPane.getComponent(i);
          JComponent ThePanel = (JComponent)TheTab;
          if (ThePanel instanceof STSettingsPanel) {
            STSettingsPanel TheSettingsPanel = (STSettingsPanel)ThePanel;
            TheSettingsPanel.setBounds(TheTabPaneBounds);
            TheSettingsPanel.Resized();
          } else if (ThePanel instanceof JScrollPane) {
            STSettingsPanel TheSettingsPanel = GetSettingsPanel(i);
            ThePanel.invalidate();
          }

        } catch (Exception e) {
          throw e;
        }
      }
      // A copy of the bounds is stored; super.Resized runs on every call, whether or not the
      // bounds changed.
      LastBounds = (Rectangle)TheBounds.clone();
    }
    super.Resized();
  }
  /**
   * Each panel is first reset and then filled from the object's settings, in that order.
   */
  public void SetSettingsToUI() throws Exception {
    for (int i = 0; i < TabbedPane.getTabCount(); i++) {
      STSettingsPanel TheSettingsPanel = GetSettingsPanel(i);
      if (TheSettingsPanel != null) {
        TheSettingsPanel.ResetControls();
        TheSettingsPanel.SetSettingsToUI();
      }
    }
  }
  /**
   * Copies each panel's controls back into the object; tabs without a settings panel are skipped.
   */
  public void GetSettingsFromUI() throws Exception {
    for (int i = 0; i < TabbedPane.getTabCount(); i++) {
      STSettingsPanel TheSettingsPanel = GetSettingsPanel(i);
      if (TheSettingsPanel != null)
        TheSettingsPanel.GetSettingsFromUI();
    }
  }

  /**
   * Settings are read from the UI first, so the inserted and run object holds the current values.
   * The dialog is disposed at the end, so it cannot be shown again after OK.
   */
  public void OKPressed() throws Exception {
    GetSettingsFromUI();
    if (OutputHost != null) {
      // When OutputHost is set, the dialog's object must be an STContent, or this cast throws.
      STContent TheContent = (STContent)GetObject();
      // Inserting only when the index is -1 keeps the content from being added to the host twice.
      if (OutputHost.GetContentIndex(TheContent) == -1)
        OutputHost.InsertContentAtStart(TheContent, true);
      STApp.UnselectAll();
      TheContent.SetSelected(true);

      // The DELETE entry for this content in the host is pushed between PushStart and PushEnd, so
      // it forms a single undo group.
      STUndo.PushStart();
      STUndo.Push(STUndo.OPERATION.DELETE, OutputHost, TheContent, null);
      STUndo.PushEnd();
    }
    if (GetOKRunsProcess())
      Run();
    setVisible(false);
    dispose();
  }
  /**
   * The base cancel runs first; the removal only happens when the content is still in OutputHost.
   */
  public void CancelPressed() throws Exception {
    super.CancelPressed();
    if (DeleteOnCancel) {
      STContent TheContent = (STContent)GetObject();
      if (OutputHost.GetContentIndex(TheContent) != -1)
        OutputHost.RemoveContent(TheContent, false);
    }
  }
  /**
   * initComponents creates TabbedPane, so it has to run before the buttons and the tab change
   * listener are added. Export and import buttons are only added when there is an object.
   */
  public STSettingsDialog(java.awt.Frame parent, boolean modal, STBase NewObject, STContent NewDestinHost, boolean NewOKRunsProcess) {
    super(parent, modal, NewObject);

    SetOKRunsProcess(NewOKRunsProcess);
    OutputHost = NewDestinHost;
    initComponents();
    AddOKCancelButtons(true, true, true);
    if (NewObject != null)
      AddExportImportButtons();
    TabbedPane.addChangeListener(new MyChangeListener());
  }
  /**
   * Same as the first constructor, but the caller chooses whether OK/Cancel and export/import
   * buttons are added; export/import still needs a non-null object.
   */
  public STSettingsDialog(java.awt.Frame parent, boolean modal, STBase NewObject, STContent NewDestinHost, boolean NewOKRunsProcess, boolean AddOKButton, boolean AddImportButtons) {
    super(parent, modal, NewObject);

    SetOKRunsProcess(NewOKRunsProcess);
    OutputHost = NewDestinHost;
    initComponents();
    if (AddOKButton)
      AddOKCancelButtons(true, true, true);
    if ((NewObject != null) && AddImportButtons)
      AddExportImportButtons();
    TabbedPane.addChangeListener(new MyChangeListener());
  }
  public final boolean GetOKRunsProcess() {
    return OKRunsProcess;
  };
  public final void SetOKRunsProcess(boolean New) {
    OKRunsProcess = New;
  };
  /**
   * Casts the dialog's object to STProcess; a null object gives null.
   */
  public final STProcess GetProcess() {
    return (STProcess)GetObject();
  }
  /**
   * The array is created once with GetMaxInputs slots, and later calls reuse it. Example: with two
   * inputs, index 2 throws the out-of-bounds exception and index 1 stores the host.
   */
  public final void SetInputHost(int Index, STContent NewInputHost) throws Exception {
    if (GetProcess() instanceof STProcess) {
      STProcess TheProcess = GetProcess();
      if (InputHosts == null)
        InputHosts = new com.ZalviVik.Base.STContent[TheProcess.GetMaxInputs()];
      if (InputHosts == null)
        throw new Exception("Sorry, this process does not have inputs");
      else if (Index >= InputHosts.length)
        throw new Exception("Sorry, the index is out of bounds");
      else
        InputHosts[Index] = NewInputHost;
    } else
      throw new Exception("Sorry, this process dialog has been set to a non-process object");
  }
  public final void SetInput(int Index, STContent NewInput) throws Exception {
    if (GetObject() instanceof STProcess) {
      STProcess TheProcess = GetProcess();
      TheProcess.SetInput(Index, NewInput);
    } else
      throw new Exception("Sorry, this process dialog has been set to a non-process object");
  }
  /**
   * Returns null instead of throwing when the object is missing or is not a process.
   */
  public final STContent GetInput(int Index) throws Exception {
    STContent Result = null;
    if ((GetObject() != null) && (GetObject() instanceof STProcess)) {
      STProcess TheProcess = GetProcess();
      Result = TheProcess.GetInput(Index);
    }
    return Result;
  }
  public final void SetOutputHost(int Index, STContent NewHost, String NewName) throws Exception {
    if (GetObject() instanceof STProcess) {
      STProcess TheProcess = (STProcess)GetObject();
      TheProcess.SetOutputHost(Index, NewHost, NewName);
    } else
      throw new Exception("Sorry, this process dialog has been set to a non-process object");
  }
  /**
   * Unlike SetOutputHost, a non-process object is reported through STReport rather than thrown.
   */
  public final void SetOutput(int Index, STContent TheSelected) throws Exception {
    if (GetObject() instanceof STProcess) {
      STProcess TheProcess = (STProcess)GetObject();
      TheProcess.SetOutput(Index, TheSelected);
    } else
      STReport.Error("Sorry, this process dialog has been set to a non-process object");
  }
  public final STContent GetOutput(int Index) throws Exception {
    STContent Result = null;
    if (GetProcess() instanceof STProcess) {
      STProcess TheProcess = (STProcess)GetObject();
      Result = TheProcess.GetOutput(Index);
    } else
      STReport.Error("Sorry, this process dialog has been set to a non-process object");
    return Result;
  }
  /**
   * Without a host, only the current input is listed, if its class matches, and the combo is
   * disabled so it cannot be changed. With a host, every matching content is listed as host.name
   * and the combo is enabled. When RemoveAll is false, new items are appended after the existing
   * ones.
   */
  public final void SetupInputComboBox(Class[] TheInputClasses, STContent Input, STContent NewInputHost, JComboBox TheComboBox, boolean RemoveAll) throws Exception {
    int CurrentNumItems = 0;
    int SelectedIndex = -1;
    if (RemoveAll)
      TheComboBox.removeAllItems();
    else
      CurrentNumItems = TheComboBox.getItemCount();
    if (NewInputHost == null) {
      if ((Input != null) && CheckClasses(TheInputClasses, Input)) {
        STProcessDataComboBoxItem TheItem = new STProcessDataComboBoxItem(STProcess.DATA.EXISTING, Input.GetName(), Input);
        TheComboBox.addItem(TheItem);
        TheComboBox.setEnabled(false);
      }
    } else {
      Object SelectedItem = null;
      // The finally block unlocks each content before the update step locks the next one, even
      // when adding the item throws.
      for (STContent Temp = NewInputHost.LockFirstContent(1.0f, false, STContent.class, false); Temp != null; Temp = NewInputHost.LockNextContent(Temp, 1.0f, false, STContent.class, false)) {
        try {
          if (CheckClasses(TheInputClasses, Temp)) {
            STProcessDataComboBoxItem TheItem = new STProcessDataComboBoxItem(STProcess.DATA.EXISTING, NewInputHost.GetName() + "." + Temp.GetName(), Temp);
            TheComboBox.addItem(TheItem);
            // Identity comparison: only the exact current input object is preselected.
            if (Temp == Input)
              SelectedItem = TheItem;
          }
        } finally {
          Temp.Unlock(false);
        }
      }
      if (SelectedItem != null)
        TheComboBox.setSelectedItem(SelectedItem);
      TheComboBox.setEnabled(true);
    }
  }
  /**
   * Keeps the input index, so InputChanged tells the panels which input changed; errors are
   * reported because this runs from a Swing event.
   */
  private class STInputControlListener extends STActionListener {
    private int Index = -1;
    public STInputControlListener(int NewIndex) {
      Index = NewIndex;
    }
    public void ActionPerformed(java.awt.event.ActionEvent evt) {
      try {
        InputChanged(Index);
      } catch (Exception e) {
        STReport.Error(e);
      }
    }
  }
  /**
   * List counterpart of STInputControlListener; it calls InputChanged with the index it was built
   * with.
   */
  private class STListInputControlListener implements ListSelectionListener {
    private int Index = -1;
    public STListInputControlListener(int NewIndex) {
      Index = NewIndex;
    }
    public void valueChanged(ListSelectionEvent evt) {
      try {
        InputChanged(Index);
      } catch (Exception e) {
        STReport.Error(e);
      }
    }
  }
  /**
   * Calls OutputChanged with its output index when the combo fires; errors are reported rather
   * than thrown.
   */
  private class STOutputControlListener extends STActionListener {
    private int Index = -1;
    public STOutputControlListener(int NewIndex) {
      Index = NewIndex;
    }
    public void ActionPerformed(java.awt.event.ActionEvent evt) {
      try {
        OutputChanged(Index);
      } catch (Exception e) {
        STReport.Error(e);
      }
    }
  }
  /**
   * Clears the combo before filling it.
   */
  public final void SetupInputComboBox(int Index, JComboBox TheComboBox) throws Exception {
    SetupInputComboBox(Index, TheComboBox, true);
  }
  /**
   * After listing the host's contents, the selection falls back in this order: the listed current
   * input, then the path of the input's data source, then the process's input file selection. The
   * listener is attached after the items and the selection are set.
   */
  public final void SetupInputComboBox(int Index, JComboBox TheComboBox, boolean RemoveAll) throws Exception {
    if (GetProcess() instanceof STProcess) {
      STProcess TheProcess = GetProcess();
      Class[] TheInputClasses = TheProcess.GetInputClasses(Index);
      STContent Host = null;
      if (InputHosts != null)
        Host = InputHosts[Index];
      STContent Input = TheProcess.GetInput(Index);
      SetupInputComboBox(TheInputClasses, Input, Host, TheComboBox, RemoveAll);
      // An input that is listed stays selected; only an input that is not listed shows its path
      Object TheSelected = TheComboBox.getSelectedItem();
      boolean SetToLoadedData = (Input != null) && (TheSelected instanceof STProcessDataComboBoxItem) && (((STProcessDataComboBoxItem)TheSelected).GetContent() == Input);
      // Example: an input loaded from a file but not found in the host gets its path added and
      // selected as a plain text item.
      if ((Input != null) && (SetToLoadedData == false)) {
        STIO TheDataSource = Input.GetDataSource();
        if (TheDataSource != null) {
          String ThePath = TheDataSource.GetPath();
          if (ThePath != null) {
            Object TheObject = NewObjectWithString(ThePath);
            TheComboBox.addItem(TheObject);
            TheComboBox.setSelectedItem(TheObject);
            SetToLoadedData = true;
          }
        }
      }
      if (SetToLoadedData == false) {
        STFileSelection TheFileSelection = TheProcess.GetInputFileSelection(Index);
        if (TheFileSelection != null) {
          Object TheObject = NewObjectWithString(TheFileSelection.GetFilePath());
          TheComboBox.addItem(TheObject);
          TheComboBox.setSelectedItem(TheObject);
        }
      }
      TheComboBox.addActionListener(new STInputControlListener(Index));
    }
  }
  /**
   * Content is set directly. Text without a dot clears the input, and text with a dot is taken as
   * a file path: "data.csv" loads a file, "none" gives null. A null selection leaves the input
   * unchanged.
   */
  public final void SetInputFromComboBox(int Index, JComboBox TheComboBox) throws Exception {
    if (GetProcess() instanceof STProcess) {
      STProcess TheProcess = GetProcess();
      Object TheObject = GetInputFromComboBox(TheComboBox);
      if (TheObject != null) {
        if (TheObject instanceof STContent)
          TheProcess.SetInput(Index, (STContent)TheObject);
        else if (TheObject instanceof String) {
          String TheText = (String)TheObject;
          if (!TheText.contains("."))
            TheProcess.SetInput(Index, null);
          else
            TheProcess.SetInputAsFile(Index, TheText);
        }
      }
      TheComboBox.addActionListener(new STInputControlListener(Index));
    } else
      STReport.Error("Sorry, this process dialog has been set to a non-process object");
  }
  /**
   * Fills consecutive input slots starting at Index, one for each recognized list entry, then
   * returns the next free slot. Example: Index 0 and entries [item A, "x.txt", null] set input 0
   * to A and input 1 to the file, clear inputs from 2 up to GetNumInputs, and return 2.
   */
  public final int SetInputFromList(int Index, JList TheList) throws Exception {
    if (GetProcess() instanceof STProcess) {
      STProcess TheProcess = GetProcess();
      ListModel TheModel = TheList.getModel();
      for (int i = 0; i < TheModel.getSize(); i++) {
        Object TheObject = TheModel.getElementAt(i);
        if (TheObject != null) {
          if (TheObject instanceof com.ZalviVik.Base.STProcessDataComboBoxItem) {
            STProcessDataComboBoxItem TheComboBoxItem = (STProcessDataComboBoxItem)TheObject;
            TheProcess.SetInput(Index, TheComboBoxItem.GetContent());
            Index++;
          } else if (TheObject instanceof STContent) {
            TheProcess.SetInput(Index, (STContent)TheObject);
            Index++;
          } else if (TheObject instanceof String) {
            String TheText = (String)TheObject;
            if (!TheText.contains("."))
              TheProcess.SetInput(Index, null);
            else
              TheProcess.SetInputAsFile(Index, TheText);
            Index++;
          }
        }
      }
      // Inputs past the list's entries are cleared, so entries removed from the list are gone
      for (int i = Index; i < TheProcess.GetNumInputs(); i++)
        TheProcess.SetInput(i, null);
      // The listener gets the index after the list entries, not the starting index.
      TheList.addListSelectionListener(new STListInputControlListener(Index));
    } else
      STReport.Error("Sorry, this process dialog has been set to a non-process object");
    return Index;
  }
  /**
   * With no selection the index is -1 and the lookup gives null, so null is returned. An item
   * without content returns its text, which SetInputFromComboBox then handles with the dot rule.
   */
  public final Object GetInputFromComboBox(JComboBox TheComboBox) {
    int SelectedIndex = TheComboBox.getSelectedIndex();
    Object Result = null;
    Object TheObject = TheComboBox.getItemAt(SelectedIndex);
    if ((TheObject != null) && (TheObject instanceof STProcessDataComboBoxItem)) {
      STProcessDataComboBoxItem TheItem = (STProcessDataComboBoxItem)TheComboBox.getItemAt(SelectedIndex);
      if (TheItem.GetContent() != null)
        Result = TheItem.GetContent();
      else
        Result = TheItem.toString();
    } else if (TheObject instanceof String)
      Result = (String)TheObject;
    else if (TheObject instanceof STContent)
      Result = TheObject;
    return Result;
  }
  /**
   * Each element must be an STProcessDataComboBoxItem or null. NEW creates a named output, FILE
   * writes to a path, and EXISTING targets a content.
   */
  public final void SetOutputFromComboBox(int Index, JComboBox TheComboBox) throws Exception {
    int SelectedIndex = TheComboBox.getSelectedIndex();
    String TheText = null;
    if (GetProcess() instanceof STProcess) {
      STProcess TheProcess = GetProcess();
      STProcessDataComboBoxItem TheItem = (STProcessDataComboBoxItem)TheComboBox.getItemAt(SelectedIndex);
      if (TheItem != null) {
        switch (TheItem.GetType()) {
          case NEW:
            TheProcess.SetOutputAsNew(Index, TheItem.toString());
            break;
          case FILE:
            TheProcess.SetOutputToFile(Index, TheItem.toString());
            break;
          case EXISTING:
            TheProcess.SetOutput(Index, TheItem.GetContent());
            break;
        }
      } else {
        // When no list element is selected, the selected item is cast to String, as with text
        // typed into an editable combo, and used as the name of a new output.
        TheText = (String)TheComboBox.getSelectedItem();
        TheProcess.SetOutputAsNew(Index, TheText);
      }
      TheComboBox.addActionListener(new STOutputControlListener(Index));
    } else
      STReport.Error("Sorry, this process dialog has been set to a non-process object");
  }
  public final void SetupOutput(int Index, JTextField TheTextField) throws Exception {
    if (GetProcess() instanceof STProcess) {
      STProcess TheProcess = GetProcess();
      String Temp = TheProcess.GetOutputName(Index);
      TheTextField.setText(Temp);
    } else
      STReport.Error("Sorry, this process dialog has been set to a non-process object");
  }
  /**
   * File outputs also get their file selection before the name is shown.
   */
  public final void SetupOutput(int Index, STOutputControl TheTextField) throws Exception {
    if (GetProcess() instanceof STProcess) {
      STProcess TheProcess = GetProcess();
      if (TheProcess.GetOutputType(Index) == STProcess.DATA.FILE)
        TheTextField.SetFileSelection(TheProcess.GetOutputFileSelection(Index));
      String Temp = TheProcess.GetOutputName(Index);
      TheTextField.SetText(Temp);
    } else
      STReport.Error("Sorry, this process dialog has been set to a non-process object");
  }
  /**
   * A name containing a dot is a file: "result.txt" writes to a file, while "Result" creates new
   * content with that name.
   */
  public final void SetOutput(int Index, JTextField TheTextField) throws Exception {
    String TheText = TheTextField.getText();
    if (GetProcess() instanceof STProcess) {
      STProcess TheProcess = GetProcess();
      if (TheText.contains(".")) {
        TheProcess.SetOutputToFile(Index, TheText);
      } else {
        TheProcess.SetOutputAsNew(Index, TheText);
      }
    } else
      STReport.Error("Sorry, this process dialog has been set to a non-process object");
  }
  /**
   * A file selection takes priority; without one, the control's text goes through the dot rule of
   * the String overload.
   */
  public final void SetOutput(int Index, STOutputControl TheOutputControl) throws Exception {
    if (GetProcess() instanceof STProcess) {
      STProcess TheProcess = GetProcess();
      STFileSelection TheFileSelection = TheOutputControl.GetFileSelection();
      if (TheFileSelection != null) {
        TheProcess.SetOutputToFile(Index, TheFileSelection);
      } else {
        String TheText = TheOutputControl.GetText();
        SetOutput(Index, TheText);
      }
    } else
      STReport.Error("Sorry, this process dialog has been set to a non-process object");
  }
  /**
   * Text must be non-null; a non-process object is ignored silently, with no report.
   */
  public final void SetOutput(int Index, String TheText) throws Exception {
    if (GetProcess() instanceof STProcess) {
      STProcess TheProcess = GetProcess();
      if (TheText.contains(".")) {
        TheProcess.SetOutputToFile(Index, TheText);
      } else {
        TheProcess.SetOutputAsNew(Index, TheText);
      }
    }
  }
  /**
   * Adds the tab and, when Select is true, makes it the current tab.
   */
  public final void AddTabPanel(String Name, JComponent ThePanel, boolean Select) {
    AddTabPanel(Name, ThePanel);
    if (Select)
      SelectTabPanel(ThePanel);
  }
  public final void AddTabPanel(String Name, JComponent ThePanel) {
    TabbedPane.addTab(Name, ThePanel);
  }
  /**
   * Finds the settings panel of a tab, either directly or through a scroll pane's children and its
   * viewport view; the last match wins. Tabs of other kinds give null.
   */
  public final STSettingsPanel GetSettingsPanel(int Index) {
    STSettingsPanel Result = null;
    Component TheTab = TabbedPane.getComponent(Index);
    JComponent ThePanel = (JComponent)TheTab;
    if (ThePanel instanceof STSettingsPanel)
      Result = (STSettingsPanel)ThePanel;
    else if (ThePanel instanceof JScrollPane) {
      int Count = ThePanel.getComponentCount();
      for (int i = 0; i < Count; i++) {
        Component Subpanel = ThePanel.getComponent(i);
        if (Subpanel instanceof STSettingsPanel)
          Result = (STSettingsPanel)Subpanel;
        else if (Subpanel instanceof JViewport) {
          JViewport TheViewport = (JViewport)Subpanel;
          Component ViewportView = TheViewport.getView();
          if (ViewportView instanceof STSettingsPanel)
            Result = (STSettingsPanel)ViewportView;
        }
      }
    }
    return Result;
  }
  /**
   * Returns the first tab component of the given class, or null; a scrolled panel is matched by
   * its scroll pane's class, not by its view.
   */
  public final JComponent GetTablePanel(java.lang.Class ClassType) {
    JComponent ThePanel = null;
    for (int i = 0; i < TabbedPane.getComponentCount() && (ThePanel == null); i++) {
      Object Temp = TabbedPane.getComponentAt(i);
      if (ClassType.isInstance(Temp))
        ThePanel = (JComponent)Temp;
    }
    return ThePanel;
  }
  public final void SelectTabPanel(JComponent ThePanel) {
    TabbedPane.setSelectedComponent(ThePanel);
  }
  public final void SetHideAfterRun(boolean New) {
    HideAfterRun = New;
  }
  public final void SetRunEnabled(boolean New) {
    RunEnabled = New;
  }
  public final void SetDeleteOnCancel(boolean New) {
    DeleteOnCancel = New;
  }
  public final STContent GetOutputHost() {
    return OutputHost;
  }
  /**
   * Sends the changed input index to every settings panel.
   */
  public void InputChanged(int Index) throws Exception {
    for (int i = 0; i < TabbedPane.getTabCount(); i++) {
      STSettingsPanel TheSettingsPanel = GetSettingsPanel(i);
      if (TheSettingsPanel != null)
        TheSettingsPanel.InputChanged(Index);
    }
  }
  /**
   * Sends the changed output index to every settings panel.
   */
  public void OutputChanged(int Index) throws Exception {
    for (int i = 0; i < TabbedPane.getTabCount(); i++) {
      STSettingsPanel TheSettingsPanel = GetSettingsPanel(i);
      if (TheSettingsPanel != null)
        TheSettingsPanel.OutputChanged(Index);
    }
  }
  /**
   * The process gets this dialog before it runs. Hiding depends only on RunEnabled and
   * HideAfterRun, so it also happens when the object is not a process.
   */
  public void Run() throws Exception {
    if (RunEnabled) {
      if (GetObject() instanceof STProcess) {
        STProcess TheProcess = GetProcess();
        TheProcess.SetPropertiesDialog(this);
        if (TheProcess != null)
          TheProcess.Run();
      }
      if (HideAfterRun)
        setVisible(false);
    }
  }
  /**
   * Each panel gets OutputChanged with its tab position as the index, and process panels are then
   * told whether an error occurred.
   */
  public void ProcessCompleted(boolean ErrorOccurred) throws Exception {
    for (int i = 0; i < TabbedPane.getTabCount(); i++) {
      STSettingsPanel ThePanel = GetSettingsPanel(i);
      if (ThePanel != null) {
        ThePanel.OutputChanged(i);
        if (ThePanel instanceof STProcessPanel) {
          STProcessPanel TheProcessPanel = (STProcessPanel)ThePanel;
          TheProcessPanel.ProcessCompleted(ErrorOccurred);
        }
      }
    }
  }
  /**
   * True if any entry matches; a null entry matches a null object, and a null array gives false.
   * Example: {null, STContent.class} matches both null and any STContent.
   */
  public static boolean CheckClasses(Class[] Classes, Object TheObject) {
    boolean Result = false;
    if (Classes != null) {
      for (int i = 0; i < Classes.length; i++) {
        if (Classes[i] == null) {
          if (TheObject == null)
            Result = true;
        } else {
          if (Classes[i].isInstance(TheObject))
            Result = true;
        }
      }
    }
    return Result;
  }

  /**
   * The null layout means positions are absolute, so Resized and UpdateBounds do all sizing by
   * hand; closing the window disposes it.
   */
  private void initComponents() {//GEN-BEGIN:initComponents

    TabbedPane = new javax.swing.JTabbedPane();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    addComponentListener(new java.awt.event.ComponentAdapter() {
      public void componentResized(java.awt.event.ComponentEvent evt) {
        formComponentResized(evt);
      }
    });

    getContentPane().setLayout(null);

    getContentPane().add(TabbedPane);
    TabbedPane.setBounds(10, 10, 460, 180);

    pack();
  }//GEN-END:initComponents
  /**
   * Errors from Resized are reported, not thrown, because this runs from an AWT event.
   */
  private void formComponentResized(java.awt.event.ComponentEvent evt) {
    try {
      Resized();
    } catch (Exception e) {
      STReport.Error(e);
    }
  }

}
