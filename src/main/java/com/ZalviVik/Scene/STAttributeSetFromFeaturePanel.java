/*
 * Swing settings panel that edits an STAttributeSetToGeometryValue process: an input layer, a
 * target column, and either a typed value or a FUNCTION property. SetSettingsToUI copies the
 * process into the controls, and GetSettingsFromUI copies them back. initComponents places the
 * controls at fixed pixel bounds, with texts from a resource bundle. The two radio buttons are in
 * no ButtonGroup, so the action and focus handlers deselect one button when the other mode is
 * chosen. Typing in or focusing the value field selects value mode, and choosing or focusing a
 * property selects property mode.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STGUIUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class STAttributeSetFromFeaturePanel extends STProcessPanel
  {

  @Override
  /**
  * Transfer the properties to the UI panel
  */  
  public void SetSettingsToUI() throws Exception
    {
    // The column list is taken from the table of the layer currently set as input 0 on the
    // process.
    super.SetSettingsToUI();
    STAttributeSetToGeometryValue TheProcess = (STAttributeSetToGeometryValue) GetObject();
    STLayer TheLayer = (STLayer) GetInput(0);
    STTable TheTable = TheLayer.GetTable();
    SetupInputComboBox(0, Input1);
    
    TheTable.SetComboBoxToColumns(Column,false);
    // A column index of -1 gives the JComboBox no selection.
    Column.setSelectedIndex(TheProcess.GetColumnIndex());
    
    // Replaces the single placeholder entry set in initComponents with the FUNCTION constants.
    STGUIUtil.SetupComboBox(Property,STAttributeSetToGeometryValue.FUNCTION.values(),true);
    Property.setSelectedItem(TheProcess.GetProperty());
    Value1.setText(TheProcess.GetValue1());

    // Both buttons are set here, after the combo selection, whose action handler changes them.
    if (TheProcess.GetUseValue() == true)
      {
      PropertyRadioButton.setSelected(false);
      ValueRadioButton.setSelected(true);
      }
    else
      {
      PropertyRadioButton.setSelected(true);
      ValueRadioButton.setSelected(false);
      }
    }

  @Override
  /**
  * Store the properties from the UI panel
  */    
  public void GetSettingsFromUI() throws Exception
    {
    // Reads the controls back into the process; the order of the setters does not matter because
    // none of them reads another.
    super.GetSettingsFromUI();
    STAttributeSetToGeometryValue TheProcess = (STAttributeSetToGeometryValue) GetObject();
    SetInputFromComboBox(0, Input1);

    // Gives -1 when no column is selected.
    TheProcess.SetColumnIndex(Column.getSelectedIndex());
    TheProcess.SetValue1(Value1.getText());
    // The cast relies on Property holding the FUNCTION values set up in SetSettingsToUI.
    TheProcess.SetProperty((STAttributeSetToGeometryValue.FUNCTION) Property.getSelectedItem());
    
    // Only a selected value button gives UseValue true; with neither button selected, property
    // mode is stored.
    if (ValueRadioButton.isSelected() == true)
      TheProcess.SetUseValue(true);
    else
      TheProcess.SetUseValue(false);
    
    }

  private JButton Button_Operand1_Browse;
  private javax.swing.JComboBox Column;
  private javax.swing.JComboBox Input1;
  private javax.swing.JComboBox Property;
  /**
   * Not grouped with ValueRadioButton; the handlers below keep the two buttons exclusive.
   */
  private javax.swing.JRadioButton PropertyRadioButton;
  private javax.swing.JTextField Value1;
  private javax.swing.JRadioButton ValueRadioButton;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel11;
  /**
   * Creates new form STAttributeSetFromFeaturePanel
   */
  public STAttributeSetFromFeaturePanel()
    {
    initComponents();
    }


  private void initComponents()
    {

    ValueRadioButton = new JRadioButton();
    Value1 = new JTextField();
    PropertyRadioButton = new JRadioButton();
    Property = new JComboBox<>();
    jLabel11 = new JLabel();
    Input1 = new JComboBox<>();
    Button_Operand1_Browse = new JButton();
    Column = new JComboBox<>();
    jLabel1 = new JLabel();

    // Label and button texts come from this bundle; a missing key makes getString throw
    // MissingResourceException.
    ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/Scene/Bundle"); // NOI18N
    ValueRadioButton.setText(bundle.getString("STAttributeSetFromFeaturePanel.ValueRadioButton.text")); // NOI18N
    ValueRadioButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
    ValueRadioButtonActionPerformed(evt);
    }
    });
    add(ValueRadioButton);
    // Fixed pixel bounds place each control; no layout manager is set on it here.
    ValueRadioButton.setBounds(240, 70, 110, 23);

    Value1.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
        Value1ActionPerformed(evt);
    }
    });
    Value1.addFocusListener(new FocusAdapter() {
    public void focusGained(FocusEvent evt) {
        Value1FocusGained(evt);
    }
    });
    add(Value1);
    Value1.setBounds(350, 70, 140, 20);

    PropertyRadioButton.setText(bundle.getString("STAttributeSetFromFeaturePanel.PropertyRadioButton.text")); // NOI18N
    PropertyRadioButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
        PropertyRadioButtonActionPerformed(evt);
    }
    });
    add(PropertyRadioButton);
    PropertyRadioButton.setBounds(240, 110, 93, 23);

    // Placeholder entry shown until SetSettingsToUI fills the FUNCTION values.
    Property.setModel(new DefaultComboBoxModel<>(new String[] { "Specific to layer" }));
    Property.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
        PropertyActionPerformed(evt);
    }
    });
    Property.addFocusListener(new FocusAdapter() {
    public void focusGained(FocusEvent evt) {
        PropertyFocusGained(evt);
    }
    });
    add(Property);
    Property.setBounds(350, 110, 150, 22);

    jLabel11.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel11.setText(bundle.getString("STAttributeSetFromFeaturePanel.jLabel11.text")); // NOI18N
    add(jLabel11);
    jLabel11.setBounds(0, 10, 100, 20);

    Input1.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
        Input1ActionPerformed(evt);
    }
    });
    add(Input1);
    Input1.setBounds(100, 10, 310, 22);

    Button_Operand1_Browse.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
    Button_Operand1_Browse.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
        Button_Operand1_BrowseActionPerformed(evt);
    }
    });
    add(Button_Operand1_Browse);
    Button_Operand1_Browse.setBounds(460, 10, 59, 30);

    Column.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
        ColumnActionPerformed(evt);
    }
    });
    Column.addFocusListener(new FocusAdapter() {
    public void focusGained(FocusEvent evt) {
        ColumnFocusGained(evt);
    }
    });
    add(Column);
    Column.setBounds(40, 90, 150, 22);

    jLabel1.setText(bundle.getString("STAttributeSetFromFeaturePanel.jLabel1.text")); // NOI18N
    add(jLabel1);
    jLabel1.setBounds(210, 90, 20, 20);
    }

  /**
   * Only clears the other button. Clicking an already selected value button toggles it off, which
   * leaves neither button selected.
   */
  private void ValueRadioButtonActionPerformed(ActionEvent evt)
    {
    PropertyRadioButton.setSelected(false);
    }

  /**
   * Pressing Enter in the value field switches to value mode.
   */
  private void Value1ActionPerformed(ActionEvent evt)
    {
    PropertyRadioButton.setSelected(false);
    ValueRadioButton.setSelected(true);
    }

  private void Value1FocusGained(FocusEvent evt)
    {
    PropertyRadioButton.setSelected(false);
    ValueRadioButton.setSelected(true);
    }

  private void PropertyRadioButtonActionPerformed(ActionEvent evt)
    {
    ValueRadioButton.setSelected(false);
    }

  /**
   * Runs on every selection change, including setSelectedItem in SetSettingsToUI, and switches to
   * property mode.
   */
  private void PropertyActionPerformed(ActionEvent evt)
    {
    PropertyRadioButton.setSelected(true);
    ValueRadioButton.setSelected(false);
    }

  private void PropertyFocusGained(FocusEvent evt)
    {
    PropertyRadioButton.setSelected(true);
    ValueRadioButton.setSelected(false);
    }

  private void Input1ActionPerformed(ActionEvent evt)
    {

    }

  /**
   * Lets the user pick the input layer from storage into the Input1 combo box.
   */
  private void Button_Operand1_BrowseActionPerformed(ActionEvent evt)
    {
    Browse(Input1, STIO.MODE.LOAD);
    }

  private void ColumnActionPerformed(ActionEvent evt)
    {

    }

  private void ColumnFocusGained(FocusEvent evt)
    {

    }
  
  }
