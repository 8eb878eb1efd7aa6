/*
 * Preferences dialog built on STSettingsDialog. Run applies the preferences to the project through
 * STApp.SetupProjectFromPreferences, but only after SetDoingStartup(true).
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Frame;

public class STPreferencesDialog
    extends STSettingsDialog
{
  /**
   * Starts false, so Run does nothing until the flag is set.
   */
  private boolean DoingStartup = false;

  @Override
  public void Run()
      throws Exception
  {
    if (DoingStartup)
    {
      STApp.SetupProjectFromPreferences();
    }
  }

  public STPreferencesDialog(Frame parent, boolean modal, STPreferences New,
                           STContent NewHost)
  {
    super(parent, modal, New, NewHost, true);
    this.setTitle("Preferences");
  }

  public void SetDoingStartup(boolean New)
  {
    DoingStartup = New;
  }

  private void initComponents()
  {
    this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    this.setTitle("Preferences");
    this.setName("Form");
    getContentPane().setLayout(null);

    pack();
  }
}
