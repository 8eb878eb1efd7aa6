/*
 * Offers three ways to start a new project: an empty default tree, a default tree filled with the
 * standard symbols, or one of the files in the user Projects folder. SetSettingsToUI fills the
 * combo box with two fixed entries followed by one entry per file, and OKPressed replaces the
 * current project and then maps the selected index back onto those choices.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STBaseDialog;

import java.io.File;

public class STProjectNewDialog extends STBaseDialog
{
  public void SetSettingsToUI() throws Exception
  {
    // The placeholder items from initComponents are cleared first; the two fixed entries take
    // indexes 0 and 1, so files start at index 2.
    NewProjectSource.removeAllItems();
    NewProjectSource.addItem("Empty Project");
    NewProjectSource.addItem("Project with all symbols from the BlueSpray settings folder");

    String TheFilePath = STApp.GetUserSettingPath("Projects");
    File TheFolder = new File(TheFilePath);
    // listFiles returns null when the folder is missing or unreadable, and then only the two fixed
    // entries are offered.
    File[] TheFiles = TheFolder.listFiles();

    if (TheFiles != null)
    {
      for (int i=0;i<TheFiles.length;i++)
      {
        NewProjectSource.addItem(TheFiles[i].getName());
      }
    }
  }

  public void GetSettingsFromUI()  throws Exception
  {
    // Not used
  }

  public void OKPressed()  throws Exception
  {
    STApp.NewProject(false);
    STProject TheProject = STApp.GetProject();

    int Index = NewProjectSource.getSelectedIndex();
    if (Index == 0)
    {
      TheProject.AddDefaultChildren();
    }
    else
    if (Index == 1)
    {
      TheProject.AddDefaultChildren();
      TheProject.AddAvailableSettings();
    }
    else
    {
      // Subtracting 2 skips the fixed entries: index 2 selects TheFiles[0] and index 3 selects
      // TheFiles[1]. The folder is listed again here and indexed the same way as in
      // SetSettingsToUI.
      Index = Index-2;
      String TheFilePath = STApp.GetUserSettingPath("Projects");
      File TheFolder = new File(TheFilePath);
      File[] TheFiles = TheFolder.listFiles();
      TheProject.LoadFromSTXFile(TheFiles[Index].getAbsolutePath());
    }
    // A new project starts out clean
    //
    TheProject.SetProjectDirty(false);

    super.OKPressed();
  }

  public STProjectNewDialog(java.awt.Frame parent, boolean modal)
  {
    super(parent, modal,null);

    setTitle("New Project Dialog");

    // Initialize components
    //
    initComponents();

    // Add OK and cancel
    //
    AddOKCancelButtons(true,true,true);

    // Update the bounds
    //
    UpdateBounds();
  }

  private void initComponents() {//GEN-BEGIN:initComponents
    jLabel1 = new javax.swing.JLabel();
    NewProjectSource = new javax.swing.JComboBox<>();
    jLabel2 = new javax.swing.JLabel();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    getContentPane().setLayout(null);

    java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/App/Bundle"); // NOI18N
    jLabel1.setText(bundle.getString("STProjectNewDialog.jLabel1.text")); // NOI18N
    getContentPane().add(jLabel1);
    jLabel1.setBounds(20, 40, 310, 20);

    // These items are placeholders that SetSettingsToUI replaces.
    NewProjectSource.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Points", "Vectors", "Raster" }));
    getContentPane().add(NewProjectSource);
    NewProjectSource.setBounds(120, 80, 250, 22);

    jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel2.setText(bundle.getString("STProjectNewDialog.jLabel2.text")); // NOI18N
    getContentPane().add(jLabel2);
    jLabel2.setBounds(10, 80, 110, 20);

    pack();
  }//GEN-END:initComponents

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JComboBox<String> NewProjectSource;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel2;
  // End of variables declaration//GEN-END:variables
}
