/*
 * Deletes a run of adjacent columns from the table of a vector layer in place, producing no
 * output. The start position and count are kept as fields, edited through the Settings tab panel,
 * saved to JSON under a nested STTableColumnDeleter object, exchanged through STProperties keyed
 * by this class, and used by Process, which passes them to the static DeleteColumns.
 */
package com.ZalviVik.Table;

import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

public class STTableColumnDeleter extends STProcess {

  /**
   * Both fields are shared by the settings panel, the save and load methods and Process.
   */
  private int StartIndex = -1;
  private int NumToDelete = 1;

  /**
   * SetSettingsToUI creates the controls each time it runs, so it must run before
   * GetSettingsFromUI, whose control fields are null until then.
   */
  private class MySettingsPanel extends STControlPanel {

    private STInputControl InputControl = null;
    private STTextFieldControl StartIndexControl = null;
    private STTextFieldControl NumToDeleteControl = null;

    @Override
    public void SetSettingsToUI() throws Exception {
      InputControl = AddInputControl("Input:", 0);
      StartIndexControl = AddTextFieldControl("Start Index:", StartIndex);
      NumToDeleteControl = AddTextFieldControl("Number of Columns to Delete:", NumToDelete);
      UpdateBounds();

    }

    @Override
    public void GetSettingsFromUI() throws Exception {
      // Writes straight into the outer process's fields.
      SetInput(0, InputControl);
      StartIndex = StartIndexControl.GetInt();
      NumToDelete = NumToDeleteControl.GetInt();

    }

  }

  @Override
  public void WriteProperties(STJSONWriter TheWriter) throws Exception {
    super.WriteProperties(TheWriter);
    TheWriter.OpenObject("STTableColumnDeleter");
    TheWriter.Write("StartIndex", StartIndex);
    TheWriter.Write("NumToDelete", NumToDelete);
    TheWriter.CloseObject();
  }

  @Override
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
    super.ReadProperties(ParentNode);
    // When the saved object has no STTableColumnDeleter node, both fields keep their current
    // values.
    STJSONReaderNode MyNode = ParentNode.GetChildNode("STTableColumnDeleter");
    if (MyNode != null) {
      StartIndex = MyNode.Get("StartIndex", StartIndex);
      NumToDelete = MyNode.Get("NumToDelete", NumToDelete);
    }

  }

  @Override
  public void GetProperties(STProperties TheSettings) throws Exception {
    super.GetProperties(TheSettings);
    // Each entry is keyed by this class and the field name, matching the reads in SetProperties.
    TheSettings.Add(STTableColumnDeleter.class, "StartIndex", StartIndex);
    TheSettings.Add(STTableColumnDeleter.class, "NumToDelete", NumToDelete);
  }

  @Override
  public void SetProperties(STProperties TheSettings) throws Exception {
    super.SetProperties(TheSettings);
    StartIndex = TheSettings.Get(STTableColumnDeleter.class, "StartIndex", StartIndex);
    NumToDelete = TheSettings.Get(STTableColumnDeleter.class, "NumToDelete", NumToDelete);
  }

  @Override
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
    super.AddSettingsPanels(TheDialog);
    TheDialog.AddTabPanel("Settings", new MySettingsPanel(),true);
  }

  @Override
  public int GetNumInputs() {
    return 1;
  }

  @Override
  public Class[] GetInputClasses(int Index) throws Exception {
    // The same single class is returned whatever index is asked for.
    return new Class[]{STLayerVectors.class};
  }

  @Override
  public int GetNumOutputs() {
    // No outputs: the input layer's table is changed directly.
    return 0;
  }

  @Override
  public void Process() throws Exception {
    
    // Get the target
    STLayerVectors Target = (STLayerVectors) GetInput(0);

    // Delete the columns from the table
    DeleteColumns(Target, StartIndex, NumToDelete);

  }

  public void SetStartIndex(int New) {
    StartIndex = New;
  }

  public int GetStartIndex() {
    return StartIndex;
  }

  public void SetNumToDelete(int New) {
    NumToDelete = New;
  }

  public int GetNumToDelete() {
    return NumToDelete;
  }

  /**
   * Removes NumToDelete columns starting at StartIndex by deleting at the same position
   * repeatedly. With columns A to F, StartIndex 2 and NumToDelete 3, it removes C, then D, then E,
   * leaving A, B, F; a count of zero or less deletes nothing.
   */
  public static void DeleteColumns(STLayerVectors Target, int StartIndex, int NumToDelete) throws Exception {

    try {

      // Get the table
      STTable TheTable = Target.GetTable();

      // Delete each column; later columns shift down into the start index.
      for ( int i = 0; i < NumToDelete; i++ )
        TheTable.DeleteColumn(StartIndex);

    } catch (Exception e ) {
      throw e;
    }

  }



}
