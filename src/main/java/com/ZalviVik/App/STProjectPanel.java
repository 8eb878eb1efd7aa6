/*
 * Shows the project's relative file path choice as a check box on the File settings tab, reading
 * it from and writing it back to the STProject returned by GetObject.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STSettingsPanel;

import javax.swing.JCheckBox;

public class STProjectPanel extends STSettingsPanel
{
  private JCheckBox RelativeFilePaths;

  public void SetSettingsToUI() throws Exception
  {
    STProject TheItem = (STProject) GetObject();
    RelativeFilePaths.setSelected(TheItem.GetUseRelativeFilePaths());
  }

  public void GetSettingsFromUI() throws Exception
  {
    STProject TheItem = (STProject) GetObject();
    try
    {
      // Applying the choice also rewrites file paths through SetUseRelativeFilePaths; any
      // exception from that is swallowed, and by then the new flag value is already stored.
      TheItem.SetUseRelativeFilePaths(RelativeFilePaths.isSelected());
    }
    catch (Exception e)
    {
      // Failures while updating the file paths are ignored
    }
  }

  public STProjectPanel()
  {
    initComponents();
  }

  private void initComponents() {
    RelativeFilePaths = new JCheckBox();

    java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/App/Bundle"); // NOI18N
    RelativeFilePaths.setText(bundle.getString("STProjectPanel.RelativeFilePaths.text")); // NOI18N
    add(RelativeFilePaths);
    RelativeFilePaths.setBounds(110, 20, 220, 23);
  }
}
