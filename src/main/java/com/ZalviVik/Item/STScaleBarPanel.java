/*
 * Edits a scale bar's settings. SetSettingsToUI copies the item's scene, type, linear unit,
 * map-unit ratio and label height values into the controls, and GetSettingsFromUI writes them
 * back. The four style buttons do not wait for GetSettingsFromUI: each opens a style's settings
 * dialog and then stores that style on the item at once. Scene index 0 is the "None" entry, and
 * UpdateEnabled makes the map-unit ratio field editable only while it is selected. Controls are
 * placed at fixed pixel positions.
 */
package com.ZalviVik.Item;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.SRS.STLinearUnit;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class STScaleBarPanel extends STSettingsPanel
{

  private JCheckBox AutoLabelHeightControl;
  private JButton BarStyle;
  private JTextField LabelHeightProportionControl;
  private JButton LabelStyle;
  private JComboBox LinearUnitControl;
  private JTextField MapUnitsPerContainerUnit;
  /**
   * Entry 0 is "None"; entry n from 1 up stands for the document's scene at position n-1.
   */
  private JComboBox SceneControl;
  /**
   * Entry positions are used as STScaleBar.TYPE ordinals in both directions.
   */
  private JComboBox TypeControl;
  private JTextField UnitLabelHeightProportionControl;
  private JButton UnitStyleButton;
  /**
   * Opens the editor for the second bar style, the one read through GetBarStyle2.
   */
  private JButton jButton1;
  private JLabel jLabel1;
  private JLabel jLabel2;
  private JLabel jLabel3;
  private JLabel jLabel4;
  private JLabel jLabel5;
  private JLabel jLabel6;

  /**
   * Reads only SceneControl's selection, so it must run again whenever that selection changes.
   */
  private void UpdateEnabled()
  {
    if (SceneControl.getSelectedIndex() == 0)
    {
      MapUnitsPerContainerUnit.setEnabled(true);
    }
    else
    {
      MapUnitsPerContainerUnit.setEnabled(false);
    }
  }

  @Override
  public void SetSettingsToUI() throws Exception
  {
    STScaleBar TheItem = (STScaleBar) GetObject();
    STContent TheParent = TheItem.GetParent();
    // The scene list is filled only for items whose parent is a document; otherwise SceneControl
    // keeps the "None"-only model set in initComponents.
    if (TheParent != null && TheParent instanceof STDocument)
    {
      STDocument TheDocument = (STDocument) TheParent;
      STItemScene TheSceneItem = TheItem.GetItemScene();
      if (TheDocument != null)
      {
        TheDocument.Fill(SceneControl, STItemScene.class, TheSceneItem, false);
      }
    }
    // Works only while the combo's strings are in the same order as the TYPE constants.
    TypeControl.setSelectedIndex(TheItem.GetType().ordinal());
    // The unit list is loaded before the selection is set, so the item's unit can be found among
    // the entries.
    SetupComboBox(LinearUnitControl, STLinearUnit.GetLinearUnits(), true);
    LinearUnitControl.setSelectedItem(TheItem.GetLinearUnits());
    MapUnitsPerContainerUnit.setText(Double.toString(TheItem.GetMapUnitsPerContainerUnit()));
    AutoLabelHeightControl.setSelected(TheItem.GetAutoLabelHeight());
    LabelHeightProportionControl.setText(Double.toString(TheItem.GetLabelHeightProportion()));
    UnitLabelHeightProportionControl.setText(Double.toString(TheItem.GetUnitLabelHeightProportion()));

    // Runs last, after Fill has set the scene selection that it reads.
    UpdateEnabled();
  }

  @Override
  public void GetSettingsFromUI() throws Exception
  {
    // The selected index is shifted by one to skip "None": index 2 asks the document for scene 1.
    // The cast to STDocument relies on the scene list having been filled only for a document
    // parent.
    int Index = SceneControl.getSelectedIndex();
    STScaleBar TheItem = (STScaleBar) GetObject();
    if (Index == 0)
    {
      TheItem.SetItemScene(null);
    }
    else
    {
      STDocument TheDocument = (STDocument) TheItem.GetParent();
      STItemScene TheItemScene = (STItemScene) TheDocument.GetContent(STItemScene.class, Index - 1, false);
      TheItem.SetItemScene(TheItemScene);
    }
    // Reverses the ordinal mapping used in SetSettingsToUI.
    TheItem.SetType(STScaleBar.TYPE.values()[TypeControl.getSelectedIndex()]);
    TheItem.SetLinearUnits((STLinearUnit) LinearUnitControl.getSelectedItem());
    // These three fields are parsed from their text, so what the user typed decides the stored
    // values.
    TheItem.SetMapUnitsPerContainerUnit(STStringUtil.ParseDouble(MapUnitsPerContainerUnit.getText(), false));
    TheItem.SetAutoLabelHeight(AutoLabelHeightControl.isSelected());
    TheItem.SetLabelHeightProportion(STStringUtil.ParseDouble(LabelHeightProportionControl.getText(), false));
    TheItem.SetUnitLabelHeightProportion(STStringUtil.ParseDouble(UnitLabelHeightProportionControl.getText(), false));
  }

  /**
   * Creates new form STScaleBarPanel
   */
  public STScaleBarPanel()
  {
    // Creates and places every control. The fields that UpdateEnabled and the settings methods use
    // are null until this has run.
    initComponents();
  }

  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents()
  {
    // Labels pair with controls by their y position: jLabel1 with SceneControl at 30, jLabel2 with
    // MapUnitsPerContainerUnit at 70, jLabel4 with LinearUnitControl at 110, jLabel5 with
    // TypeControl at 150, jLabel6 with LabelHeightProportionControl at 240, and jLabel3 with
    // UnitLabelHeightProportionControl at 270.
    jLabel1 = new JLabel();
    SceneControl = new JComboBox<>();
    LinearUnitControl = new JComboBox<>();
    jLabel2 = new JLabel();
    jLabel3 = new JLabel();
    MapUnitsPerContainerUnit = new JTextField();
    BarStyle = new JButton();
    LabelStyle = new JButton();
    TypeControl = new JComboBox<>();
    jLabel4 = new JLabel();
    jButton1 = new JButton();
    AutoLabelHeightControl = new JCheckBox();
    UnitStyleButton = new JButton();
    jLabel5 = new JLabel();
    jLabel6 = new JLabel();
    LabelHeightProportionControl = new JTextField();
    UnitLabelHeightProportionControl = new JTextField();

    jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
    // Button, label and checkbox text comes from this bundle, but the combo entries below are
    // fixed English strings.
    ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/Item/Bundle"); // NOI18N
    jLabel1.setText(bundle.getString("STScaleBarPanel.jLabel1.text")); // NOI18N
    add(jLabel1);
    jLabel1.setBounds(30, 30, 230, 20);

    // Starts with only "None", which keeps index 0 meaning no scene even before a document fills
    // the list.
    SceneControl.setModel(new DefaultComboBoxModel<>(new String[] { "None" }));
    // Every scene change calls UpdateEnabled, so the ratio field is enabled or disabled as the
    // selection moves.
    SceneControl.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        SceneControlActionPerformed(evt);
      }
    });
    add(SceneControl);
    SceneControl.setBounds(260, 30, 210, 22);
    add(LinearUnitControl);
    LinearUnitControl.setBounds(260, 110, 210, 22);

    jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel2.setText(bundle.getString("STScaleBarPanel.jLabel2.text")); // NOI18N
    add(jLabel2);
    jLabel2.setBounds(30, 70, 230, 20);

    jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel3.setText(bundle.getString("STScaleBarPanel.jLabel3.text")); // NOI18N
    add(jLabel3);
    jLabel3.setBounds(30, 270, 230, 20);
    add(MapUnitsPerContainerUnit);
    MapUnitsPerContainerUnit.setBounds(260, 70, 210, 20);

    BarStyle.setText(bundle.getString("STScaleBarPanel.BarStyle.text")); // NOI18N
    BarStyle.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        BarStyleActionPerformed(evt);
      }
    });
    add(BarStyle);
    BarStyle.setBounds(580, 110, 110, 20);

    LabelStyle.setText(bundle.getString("STScaleBarPanel.LabelStyle.text")); // NOI18N
    LabelStyle.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        LabelStyleActionPerformed(evt);
      }
    });
    add(LabelStyle);
    LabelStyle.setBounds(580, 30, 110, 23);

    // The order of these strings must follow STScaleBar.TYPE.
    TypeControl.setModel(new DefaultComboBoxModel<>(new String[] { "Block", "Line", "Plain", "Ticks", "Text" }));
    add(TypeControl);
    TypeControl.setBounds(260, 150, 210, 22);

    jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel4.setText(bundle.getString("STScaleBarPanel.jLabel4.text")); // NOI18N
    add(jLabel4);
    jLabel4.setBounds(30, 110, 230, 20);

    jButton1.setText(bundle.getString("STScaleBarPanel.jButton1.text")); // NOI18N
    jButton1.setName("jButton1"); // NOI18N
    jButton1.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        jButton1ActionPerformed(evt);
      }
    });
    add(jButton1);
    jButton1.setBounds(580, 150, 150, 20);

    AutoLabelHeightControl.setText(bundle.getString("STScaleBarPanel.AutoLabelHeightControl.text")); // NOI18N
    AutoLabelHeightControl.setName("AutoLabelHeightControl"); // NOI18N
    add(AutoLabelHeightControl);
    AutoLabelHeightControl.setBounds(240, 200, 190, 23);

    UnitStyleButton.setText(bundle.getString("STScaleBarPanel.UnitStyleButton.text")); // NOI18N
    UnitStyleButton.setName("UnitStyleButton"); // NOI18N
    UnitStyleButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        UnitStyleButtonActionPerformed(evt);
      }
    });
    add(UnitStyleButton);
    UnitStyleButton.setBounds(580, 70, 120, 23);

    jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel5.setText(bundle.getString("STScaleBarPanel.jLabel5.text")); // NOI18N
    jLabel5.setName("jLabel5"); // NOI18N
    add(jLabel5);
    jLabel5.setBounds(30, 150, 230, 20);

    jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel6.setText(bundle.getString("STScaleBarPanel.jLabel6.text")); // NOI18N
    jLabel6.setName("jLabel6"); // NOI18N
    add(jLabel6);
    jLabel6.setBounds(30, 240, 230, 20);

    // This starting text is replaced by SetSettingsToUI.
    LabelHeightProportionControl.setText(bundle.getString("STScaleBarPanel.LabelHeightProportionControl.text")); // NOI18N
    LabelHeightProportionControl.setName("LabelHeightProportionControl"); // NOI18N
    add(LabelHeightProportionControl);
    LabelHeightProportionControl.setBounds(260, 240, 210, 20);

    UnitLabelHeightProportionControl.setText(bundle.getString("STScaleBarPanel.UnitLabelHeightProportionControl.text")); // NOI18N
    UnitLabelHeightProportionControl.setName("UnitLabelHeightProportionControl"); // NOI18N
    add(UnitLabelHeightProportionControl);
    UnitLabelHeightProportionControl.setBounds(260, 270, 210, 20);
  }// </editor-fold>//GEN-END:initComponents

  private void SceneControlActionPerformed(ActionEvent evt)
  {//GEN-FIRST:event_SceneControlActionPerformed
    UpdateEnabled();
  }//GEN-LAST:event_SceneControlActionPerformed

  /**
   * A missing bar style is replaced by a new default STStyle. After the dialog's setVisible call
   * returns, the style is stored on the item however the dialog was closed, so even an unchanged
   * new style gets attached.
   */
  private void BarStyleActionPerformed(ActionEvent evt)
  {//GEN-FIRST:event_BarStyleActionPerformed
    try
    {
      STScaleBar TheItem = (STScaleBar) GetObject();
      STStyle TheStyle = TheItem.GetBarStyle();
      if (TheStyle == null)
      {
        TheStyle = new STStyle();
      }

      STSettingsDialog TheDialog = TheStyle.NewSettingsDialog(null, true, true);
      TheDialog.setVisible(true);
      TheItem.SetBarStyle(TheStyle);
    }
    catch (Exception e)
    {
      STReport.Error(e);
    }
  }//GEN-LAST:event_BarStyleActionPerformed

  /**
   * Follows the same pattern for the label style.
   */
  private void LabelStyleActionPerformed(ActionEvent evt)
  {//GEN-FIRST:event_LabelStyleActionPerformed
    try
    {
      STScaleBar TheItem = (STScaleBar) GetObject();
      STStyle TheStyle = TheItem.GetLabelStyle();
      if (TheStyle == null)
      {
        TheStyle = new STStyle();
      }

      STSettingsDialog TheDialog = TheStyle.NewSettingsDialog(null, true, true);
      TheDialog.setVisible(true);
      TheItem.SetLabelStyle(TheStyle);
    }
    catch (Exception e)
    {
      STReport.Error(e);
    }
  }//GEN-LAST:event_LabelStyleActionPerformed

  /**
   * Follows the same pattern for the second bar style.
   */
  private void jButton1ActionPerformed(ActionEvent evt)
  {//GEN-FIRST:event_jButton1ActionPerformed
    try
    {
      STScaleBar TheItem = (STScaleBar) GetObject();
      STStyle TheStyle = TheItem.GetBarStyle2();
      if (TheStyle == null)
      {
        TheStyle = new STStyle();
      }

      STSettingsDialog TheDialog = TheStyle.NewSettingsDialog(null, true, true);
      TheDialog.setVisible(true);
      TheItem.SetBarStyle2(TheStyle);
    }
    catch (Exception e)
    {
      STReport.Error(e);
    }
  }//GEN-LAST:event_jButton1ActionPerformed

  /**
   * Follows the same pattern for the unit label style.
   */
  private void UnitStyleButtonActionPerformed(ActionEvent evt)
  {//GEN-FIRST:event_UnitStyleButtonActionPerformed
    try
    {
      STScaleBar TheItem = (STScaleBar) GetObject();
      STStyle TheStyle = TheItem.GetUnitLabelStyle();
      if (TheStyle == null)
      {
        TheStyle = new STStyle();
      }

      STSettingsDialog TheDialog = TheStyle.NewSettingsDialog(null, true, true);
      TheDialog.setVisible(true);
      TheItem.SetUnitLabelStyle(TheStyle);
    }
    catch (Exception e)
    {
      STReport.Error(e);
    }
  }//GEN-LAST:event_UnitStyleButtonActionPerformed

}
