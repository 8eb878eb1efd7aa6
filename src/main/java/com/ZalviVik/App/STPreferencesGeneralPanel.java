/*
 * Settings page that copies general preferences between an STPreferences object and text fields
 * and check boxes: temporary folder, show settings on load, snapping, snap distance and grid
 * spacing. SetSettingsToUI fills the controls and GetSettingsFromUI reads them back. Both cast
 * GetObject() to STPreferences before checking the guard, so the panel's object must be of that
 * type even when the call is ignored. The temporary folder goes through static STPreferences
 * methods, while every other value belongs to the object.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Utility.STStringUtil;

import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class STPreferencesGeneralPanel extends STSettingsPanel
{
    /**
     * Re-entry guard: a call into either transfer method while one is already running is ignored.
     */
    private int NumBlocks=0;
    
    public void SetSettingsToUI() throws Exception
      {
        STPreferences TheItem=(STPreferences)GetObject();
        
        if(NumBlocks==0)
          {
            NumBlocks++;
            
            TempFolder.setText(STPreferences.GetTempFolder());
            ShowSettingsOnLoad.setSelected(TheItem.GetShowSettingsOnLoad());
            // Doubles are shown with Double.toString, so 5 appears as "5.0"; GetSettingsFromUI
            // parses the text back with STStringUtil.ParseDouble.
            SnapDistance.setText(Double.toString(TheItem.GetSnapPixelDistance()));
            UseSnapping.setSelected(TheItem.GetUseSnapping());
            SnapToGrid.setSelected(TheItem.GetUseGrid());
            SnapGridSpacing.setText(Double.toString(TheItem.GetGridSpacing()));
            
            NumBlocks--;
          }
      }
    
    public void GetSettingsFromUI() throws Exception
      {
        STPreferences TheItem=(STPreferences)GetObject();
        
        if(NumBlocks==0)
          {
            NumBlocks++;
            
            STPreferences.SetTempFolder(TempFolder.getText());
            TheItem.SetShowSettingsOnLoad(ShowSettingsOnLoad.isSelected());
            TheItem.SetSnapPixelDistance(STStringUtil.ParseDouble(SnapDistance.getText(),false));
            TheItem.SetUseSnapping(UseSnapping.isSelected());
            TheItem.SetGridSpacing(STStringUtil.ParseDouble(SnapGridSpacing.getText(),false));
            TheItem.SetUseGrid(SnapToGrid.isSelected());
            
            NumBlocks--;
          }
      }
    
  public STPreferencesGeneralPanel()
    {
      initComponents();
    }
    
  private void initComponents()
    {
      TempFolder=new JTextField();
      jLabel2=new JLabel();
      SnapToGrid=new JCheckBox();
      UseSnapping=new JCheckBox();
      jLabel3=new JLabel();
      SnapGridSpacing=new JTextField();
      jLabel4=new JLabel();
      SnapDistance=new JTextField();
      jLabel1=new JLabel();
      ShowSettingsOnLoad=new JCheckBox();

      // Controls are placed at absolute positions, and no layout manager is set here; each
      // right-aligned label sits at the same y as the field it names, for example jLabel4 and
      // SnapGridSpacing at y 150, and jLabel3 and SnapDistance at y 220.
      add(TempFolder);
      TempFolder.setBounds(220,30,340,20);

      jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
      // Visible texts come from the resource bundle com/ZalviVik/App/Bundle; getString throws
      // MissingResourceException for an absent key, so the bundle must hold every key named below.
      ResourceBundle bundle=ResourceBundle.getBundle("com/ZalviVik/App/Bundle");
      jLabel2.setText(bundle.getString("STPreferencesGeneralPanel.jLabel2.text"));
      add(jLabel2);
      jLabel2.setBounds(30,30,190,20);

      SnapToGrid.setText(bundle.getString("STPreferencesGeneralPanel.SnapToGrid.text"));
      add(SnapToGrid);
      SnapToGrid.setBounds(80,120,190,23);

      UseSnapping.setText(bundle.getString("STPreferencesGeneralPanel.UseSnapping.text"));
      add(UseSnapping);
      UseSnapping.setBounds(80,190,170,23);

      jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel3.setText(bundle.getString("STPreferencesGeneralPanel.jLabel3.text"));
      add(jLabel3);
      jLabel3.setBounds(60,220,190,20);
      add(SnapGridSpacing);
      SnapGridSpacing.setBounds(250,150,260,20);

      jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel4.setText(bundle.getString("STPreferencesGeneralPanel.jLabel4.text"));
      add(jLabel4);
      jLabel4.setBounds(60,150,190,20);
      add(SnapDistance);
      SnapDistance.setBounds(250,220,260,20);

      jLabel1.setText(bundle.getString("STPreferencesGeneralPanel.jLabel1.text"));
      add(jLabel1);
      jLabel1.setBounds(510,220,110,20);

      ShowSettingsOnLoad.setText(bundle.getString("STPreferencesGeneralPanel.ShowSettingsOnLoad.text"));
      ShowSettingsOnLoad.setName("ShowSettingsOnLoad");
      add(ShowSettingsOnLoad);
      ShowSettingsOnLoad.setBounds(80,80,240,23);

    }
        
  private JCheckBox ShowSettingsOnLoad;
  private JTextField SnapDistance;
  private JTextField SnapGridSpacing;
  private JCheckBox SnapToGrid;
  private JTextField TempFolder;
  private JCheckBox UseSnapping;
  private JLabel jLabel1;
  private JLabel jLabel2;
  private JLabel jLabel3;
  private JLabel jLabel4;
}
