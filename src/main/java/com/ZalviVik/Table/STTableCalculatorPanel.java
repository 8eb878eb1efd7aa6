/*
 * Swing settings panel for a table calculator process: the user picks an input table, a
 * destination column, two operands each taken from a table column or from typed text, an optional
 * function on each operand and one operator between them. SetSettingsToUI copies the
 * STTableCalculator's stored indices and texts into the controls, and GetSettingsFromUI writes the
 * selections back as list positions, with -1 as the column index of an operand that uses its typed
 * value. Changing the input or the destination runs ColumnChanged, which refills the column boxes
 * and then the operator and function lists, while each operand's events rebuild the list for its
 * own side. Each control handler catches its exceptions and passes them to STReport.Error.
 */
package com.ZalviVik.Table;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Utility.STGUIUtil;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * Extends STProcessPanel, whose GetObject and GetInput supply the STTableCalculator being edited
 * and its input table; the table-dependent methods here read that table through GetInput(0).
 */
public class STTableCalculatorPanel extends STProcessPanel {

  /**
   * The settings store positions in these lists rather than names, so the order of entries defines
   * what a saved index means; for example, index 2 in Function1 is ArcCosine for a DOUBLE operand
   * but Random for an INTEGER one.
   */
  private final static String[] DoubleFunctions = { "None", "Absolute Value", "ArcCosine", "ArcSine", "ArcTangent", "Ceiling", "Cosine", "e", "e^", "Floor", "Logarithm, base 10", "Natural Logarithm", "PI", "Random", "Round", "Sine", "Square Root", "Tangent" };
  private final static String[] IntegerFunctions = { "None", "Absolute Value", "Random" };
  private final static String[] StringFunctions = { "None", "Trim Spaces", "Length", "Lower Case", "Upper Case" };
  private final static String[] DateFunctions = { "None", "Today" };
  /**
   * Offered when the first operand is DOUBLE or INTEGER; the initial Operator1 model built in
   * initComponents holds the same five entries.
   */
  private final static String[] NumericOperators = { "None", "+", "-", "/", "*" };
  /**
   * Offered when the first operand is a STRING, where + is the only choice besides None.
   */
  private final static String[] StringOperators = { "None", "+" };

  /**
   * Rebuilds the operator list from the first operand's type, which STColumn works out from
   * Radio_Column1 and Column1 with DOUBLE passed as the default argument. Only ColumnChanged and
   * the second operand's handlers call it.
   */
  private void Operator1_Setup( ) throws Exception {

    STTable TheTable = (STTable) GetInput(0);
    STColumn.COLUMN_TYPE Type1 = STColumn.GetColumnTypeFromComboBox(Radio_Column1, Column1, TheTable, STColumn.COLUMN_TYPE.DOUBLE);

    // Setup the operator list for the type of the first operand.
    String[] Items = null;
    // A DATE operand, or any type without a case, leaves Items null, and that null is what
    // SetupComboBox receives.
    switch ( Type1 ) {
      case STRING:      Items = StringOperators;    break;
      case DOUBLE:
      case INTEGER:     Items = NumericOperators;   break;
    }
    STGUIUtil.SetupComboBox(Operator1, Items, true);

  }

  /**
   * Shared by both operands: the caller passes that side's function box, radio button and column
   * box, so one method serves Function1 and Function2. The list follows the operand's type, for
   * example a DOUBLE column gives the eighteen DoubleFunctions while an INTEGER one gives three.
   */
  private void Function_Setup(JComboBox Function, JRadioButton Radio_Column, JComboBox TheColumn) throws Exception {

    STTable TheTable = (STTable) GetInput(0);
    STColumn.COLUMN_TYPE Type = STColumn.GetColumnTypeFromComboBox(Radio_Column, TheColumn, TheTable, STColumn.COLUMN_TYPE.DOUBLE);

    // Setup the function lists for the method selected.
    String[] Items = null;
    switch ( Type ) {
      case STRING:      Items = StringFunctions;    break;
      case DOUBLE:      Items = DoubleFunctions;    break;
      case INTEGER:     Items = IntegerFunctions;   break;
      case DATE:        Items = DateFunctions;      break;
    }
    STGUIUtil.SetupComboBox(Function, Items, true);

  }

  /**
   * Runs when the input table or destination column changes. It retitles the heading with the
   * destination column, refills both operand column boxes, sets Function1 by the destination type,
   * then rebuilds the operator and both function lists; the column boxes are refilled first
   * because those later type lookups read them.
   */
  private void ColumnChanged( ) throws Exception {

    // Get the table
    STTable TheTable = (STTable) GetInput(0);
    // Cast before the null check below; it is only needed when the destination box has no
    // selection.
    STTableCalculator TheProcess = (STTableCalculator) GetObject();
    // Without an input table there are no columns to list, so nothing is changed.
    if ( TheTable == null ) return;

    // Update the title
    int SelectedColumnIndex = DestinColumn.getSelectedIndex();
    // The destination list is still empty while the input list is being filled, so the stored
    // index is used until it has a selection.
    if ( SelectedColumnIndex == -1 ) SelectedColumnIndex = TheProcess.GetDestinColumnIndex();
    // A missing input returns above, so TheTable is always set when it is used here.
    Label_Heading.setText(TheTable.GetHeading(SelectedColumnIndex)+"=");

    // Update the column combo boxes
    if ( TheTable != null) {
      TheTable.SetComboBoxToColumns(Column1, false);
      TheTable.SetComboBoxToColumns(Column2, false);
    }

    // Update the function combo box
    STColumn TheColumn = TheTable.GetColumn(SelectedColumnIndex);
    // Works from the destination column's type; a DATE destination, or any type without a case,
    // leaves Function1 unchanged at this step.
    switch ( TheColumn.GetType() ) {
      case STRING:
        // A STRING destination only disables Function1 here; Function_Setup below enables it
        // again whenever it gives the list items.
        Function1.setEnabled(false);
        break;
      case DOUBLE:
        // The box is emptied first so the new list replaces, rather than extends, the previous
        // one.
        Function1.removeAllItems();
        for ( int i = 0; i < DoubleFunctions.length; i++)
          Function1.addItem(DoubleFunctions[i]);
        break;
      case INTEGER:
        Function1.removeAllItems();
        for ( int i = 0; i < IntegerFunctions.length; i++)
          Function1.addItem(IntegerFunctions[i]);
        break;
    }

    // Setup the operators combo boxes
    Operator1_Setup();

    // Setup the function combo boxes
    Function_Setup(Function1, Radio_Column1, Column1);
    // Function1 is rebuilt here from the first operand's type, after the destination-based step
    // above, and Function2 from the second operand's.
    Function_Setup(Function2, Radio_Column2, Column2);

}
  
  /**
   * Copies the process settings into the controls. The column lists are filled before any index is
   * selected, since JComboBox.setSelectedIndex throws IllegalArgumentException for an index below
   * -1 or past the end; a stored index of 5 needs at least six columns in the current table.
   */
  @Override
  public void SetSettingsToUI() throws Exception {

    // Call the base class
    super.SetSettingsToUI();
    STTableCalculator TheProcess = (STTableCalculator) GetObject();

    // Get the table
    STTable TheTable = (STTable) GetInput(0);

    // Update the column combo boxes
    if ( TheTable != null ) {

      // Use the input index to setup the table combo box
      SetupInputComboBox(0, Input1);
      // All three column boxes list the same table columns, so a stored column index means the
      // same column in each.
      TheTable.SetComboBoxToColumns(DestinColumn, false);
      TheTable.SetComboBoxToColumns(Column1, false);
      TheTable.SetComboBoxToColumns(Column2, false);

      // Select from the combo box
      DestinColumn.setSelectedIndex(TheProcess.GetDestinColumnIndex());
      // Each operand selection fires its own action handler, which rebuilds that operand's
      // function list and selects its column radio button, so the function indices and radio
      // states are set only afterwards.
      Column1.setSelectedIndex(TheProcess.GetColumn1Index());
      Column2.setSelectedIndex(TheProcess.GetColumn2Index());

      // Setup the values
      Value1.setText(TheProcess.GetValue1());
      Value2.setText(TheProcess.GetValue2());
      // Function and operator values are list positions, so they pick the intended entry only
      // while the lists built above have the order they had when saved.
      Function1.setSelectedIndex(TheProcess.GetFunction1());
      Function2.setSelectedIndex(TheProcess.GetFunction2());
      Operator1.setSelectedIndex(TheProcess.GetOperator());

      // Use the radio buttons to select the operands to perform on
      if ( TheProcess.GetColumn1Index() == -1 )
        Radio_Column1.setSelected(false);
      else
        Radio_Column1.setSelected(true);

      // Use the radio buttons to select the operands to perform on
      if ( TheProcess.GetColumn2Index() == -1 )
        Radio_Column2.setSelected(false);
      else
        Radio_Column2.setSelected(true);

    }

  }

  /**
   * Reverse of SetSettingsToUI: the controls are written back into the process as list positions
   * and texts, using the same -1 rule for operands.
   */
  @Override
  public void GetSettingsFromUI() throws Exception {

    // Call the base class
    super.GetSettingsFromUI();
    STTableCalculator TheProcess = (STTableCalculator) GetObject();

    // Get the source.
    SetInputFromComboBox(0, Input1);

    // Get the settings
    TheProcess.SetDestinColumnIndex(DestinColumn.getSelectedIndex());
    // These two column indices are replaced by the radio checks further down.
    TheProcess.SetColumn1Index(Column1.getSelectedIndex());
    TheProcess.SetColumn2Index(Column2.getSelectedIndex());
    // Both texts are saved even when the operand uses a column, so they reappear in the fields the
    // next time the settings are shown.
    TheProcess.SetValue1(Value1.getText());
    TheProcess.SetValue2(Value2.getText());
    TheProcess.SetFunction1(Function1.getSelectedIndex());
    TheProcess.SetFunction2(Function2.getSelectedIndex());
    TheProcess.SetOperator(Operator1.getSelectedIndex());

    // Get the operands to perform the operation on
    if ( Radio_Column1.isSelected() ) TheProcess.SetColumn1Index(Column1.getSelectedIndex());
    else                              TheProcess.SetColumn1Index(-1);

    // Get the operands to perform the operation on
    if ( Radio_Column2.isSelected() ) TheProcess.SetColumn2Index(Column2.getSelectedIndex());
    else                              TheProcess.SetColumn2Index(-1);

  }

  /**
   * Creates new form STTableCalculatorPanel
   */
  public STTableCalculatorPanel() {
    // Only builds the controls; their contents come later from SetSettingsToUI and ColumnChanged.
    initComponents();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    Label_Heading = new JLabel();
    Function1 = new JComboBox<>();
    jLabel2 = new JLabel();
    jLabel3 = new JLabel();
    Radio_Column1 = new JRadioButton();
    Radio_Value1 = new JRadioButton();
    Column1 = new JComboBox<>();
    Value1 = new JTextField();
    Operator1 = new JComboBox<>();
    Function2 = new JComboBox<>();
    Radio_Column2 = new JRadioButton();
    Radio_Value2 = new JRadioButton();
    Value2 = new JTextField();
    Column2 = new JComboBox<>();
    jScrollPane2 = new JScrollPane();
    jTextPane1 = new JTextPane();
    DestinColumn = new JComboBox<>();
    jLabel10 = new JLabel();
    Input1 = new JComboBox<>();
    Button_Operand1_Browse = new JButton();
    jLabel1 = new JLabel();

    // Texts for the labels, radio buttons and help pane are looked up in this resource bundle by
    // key; ResourceBundle.getBundle throws MissingResourceException if it cannot be found.
    java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/Table/Bundle"); // NOI18N
    Label_Heading.setText(bundle.getString("STTableCalculatorPanel.Label_Heading.text")); // NOI18N
    add(Label_Heading);
    // Each control is placed with setBounds at a fixed pixel position and size.
    Label_Heading.setBounds(40, 60, 110, 20);

    Function1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        Function1ActionPerformed(evt);
      }
    });
    add(Function1);
    Function1.setBounds(160, 100, 120, 22);

    jLabel2.setText(bundle.getString("STTableCalculatorPanel.jLabel2.text")); // NOI18N
    add(jLabel2);
    jLabel2.setBounds(190, 60, 60, 20);

    jLabel3.setText(bundle.getString("STTableCalculatorPanel.jLabel3.text")); // NOI18N
    add(jLabel3);
    jLabel3.setBounds(390, 60, 80, 20);

    Radio_Column1.setText(bundle.getString("STTableCalculatorPanel.Radio_Column1.text")); // NOI18N
    // The radio pair for each operand is not in a ButtonGroup; each handler clears the other
    // button by hand to keep one choice per operand.
    Radio_Column1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        Radio_Column1ActionPerformed(evt);
      }
    });
    add(Radio_Column1);
    Radio_Column1.setBounds(300, 120, 70, 23);

    Radio_Value1.setText(bundle.getString("STTableCalculatorPanel.Radio_Value1.text")); // NOI18N
    Radio_Value1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        Radio_Value1ActionPerformed(evt);
      }
    });
    add(Radio_Value1);
    Radio_Value1.setBounds(300, 80, 70, 23);

    Column1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        Column1ActionPerformed(evt);
      }
    });
    // Giving focus to the column box also switches the operand to column mode, the same as picking
    // an entry.
    Column1.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusGained(java.awt.event.FocusEvent evt) {
        Column1FocusGained(evt);
      }
    });
    add(Column1);
    Column1.setBounds(370, 120, 150, 22);

    Value1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        Value1ActionPerformed(evt);
      }
    });
    // Likewise, focusing the text field switches the first operand to value mode.
    Value1.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusGained(java.awt.event.FocusEvent evt) {
        Value1FocusGained(evt);
      }
    });
    add(Value1);
    Value1.setBounds(370, 80, 150, 20);

    // Starts with the numeric operators so the box has entries before Operator1_Setup first runs.
    Operator1.setModel(new DefaultComboBoxModel<>(new String[] { "None", "+", "-", "/", "*" }));
    Operator1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        Operator1ActionPerformed(evt);
      }
    });
    add(Operator1);
    Operator1.setBounds(20, 210, 110, 22);

    Function2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        Function2ActionPerformed(evt);
      }
    });
    add(Function2);
    Function2.setBounds(160, 210, 120, 22);

    Radio_Column2.setText(bundle.getString("STTableCalculatorPanel.Radio_Column2.text")); // NOI18N
    Radio_Column2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        Radio_Column2ActionPerformed(evt);
      }
    });
    add(Radio_Column2);
    Radio_Column2.setBounds(300, 230, 70, 23);

    Radio_Value2.setText(bundle.getString("STTableCalculatorPanel.Radio_Value2.text")); // NOI18N
    Radio_Value2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        Radio_Value2ActionPerformed(evt);
      }
    });
    add(Radio_Value2);
    Radio_Value2.setBounds(300, 190, 70, 23);

    Value2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        Value2ActionPerformed(evt);
      }
    });
    Value2.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusGained(java.awt.event.FocusEvent evt) {
        Value2FocusGained(evt);
      }
    });
    add(Value2);
    Value2.setBounds(370, 190, 150, 20);

    Column2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        Column2ActionPerformed(evt);
      }
    });
    Column2.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusGained(java.awt.event.FocusEvent evt) {
        Column2FocusGained(evt);
      }
    });
    add(Column2);
    Column2.setBounds(370, 230, 150, 22);

    jTextPane1.setText(bundle.getString("STTableCalculatorPanel.jTextPane1.text")); // NOI18N
    // Disabled so the help text is shown but cannot be edited.
    jTextPane1.setEnabled(false);
    jScrollPane2.setViewportView(jTextPane1);

    add(jScrollPane2);
    jScrollPane2.setBounds(30, 290, 510, 40);

    DestinColumn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        DestinColumnActionPerformed(evt);
      }
    });
    DestinColumn.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusGained(java.awt.event.FocusEvent evt) {
        DestinColumnFocusGained(evt);
      }
    });
    add(DestinColumn);
    DestinColumn.setBounds(20, 100, 110, 22);

    jLabel10.setText(bundle.getString("STTableCalculatorPanel.jLabel10.text")); // NOI18N
    add(jLabel10);
    jLabel10.setBounds(10, 10, 90, 20);

    Input1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        Input1ActionPerformed(evt);
      }
    });
    add(Input1);
    Input1.setBounds(100, 10, 310, 22);

    // getResource returns null if the icon is not on the classpath, and the ImageIcon(URL)
    // constructor then fails while the panel is built.
    Button_Operand1_Browse.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
    Button_Operand1_Browse.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        Button_Operand1_BrowseActionPerformed(evt);
      }
    });
    add(Button_Operand1_Browse);
    Button_Operand1_Browse.setBounds(460, 10, 59, 30);

    jLabel1.setText(bundle.getString("STTableCalculatorPanel.jLabel1.text")); // NOI18N
    add(jLabel1);
    jLabel1.setBounds(140, 100, 10, 20);
  }// </editor-fold>//GEN-END:initComponents

  private void Function1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Function1ActionPerformed
  }//GEN-LAST:event_Function1ActionPerformed

  private void Radio_Column1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Radio_Column1ActionPerformed
    // ActionListener cannot throw checked exceptions, so each handler catches them here and
    // reports through STReport.Error.
    try {
      Radio_Value1.setSelected(false);
      Function_Setup(Function1, Radio_Column1, Column1);
    } catch (Exception e ) {
      STReport.Error(e);
    }
  }//GEN-LAST:event_Radio_Column1ActionPerformed

  private void Radio_Value1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Radio_Value1ActionPerformed
    try {
      Radio_Column1.setSelected(false);
      Function_Setup(Function1, Radio_Column1, Column1);
    } catch (Exception e ) {
      STReport.Error(e);
    }
  }//GEN-LAST:event_Radio_Value1ActionPerformed

  private void Column1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Column1ActionPerformed
    try {
      Radio_Column1.setSelected(true);
      Radio_Value1.setSelected(false);
      Function_Setup(Function1, Radio_Column1, Column1);
    } catch (Exception e ) {
      STReport.Error(e);
    }
  }//GEN-LAST:event_Column1ActionPerformed

  private void Column1FocusGained(FocusEvent evt) {//GEN-FIRST:event_Column1FocusGained
    try {
      Radio_Column1.setSelected(true);
      Radio_Value1.setSelected(false);
      Function_Setup(Function1, Radio_Column1, Column1);
    } catch (Exception e ) {
      STReport.Error(e);
    }
  }//GEN-LAST:event_Column1FocusGained

  /**
   * Fires when Enter is pressed in the field and, like focusing it, puts the first operand in
   * value mode.
   */
  private void Value1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Value1ActionPerformed
    try {
      Radio_Column1.setSelected(false);
      Radio_Value1.setSelected(true);
      Function_Setup(Function1, Radio_Column1, Column1);
    } catch (Exception e ) {
      STReport.Error(e);
    }
  }//GEN-LAST:event_Value1ActionPerformed

  private void Value1FocusGained(FocusEvent evt) {//GEN-FIRST:event_Value1FocusGained
    try {
      Radio_Column1.setSelected(false);
      Radio_Value1.setSelected(true);
      Function_Setup(Function1, Radio_Column1, Column1);
    } catch (Exception e ) {
      STReport.Error(e);
    }
  }//GEN-LAST:event_Value1FocusGained

  private void Operator1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Operator1ActionPerformed
  }//GEN-LAST:event_Operator1ActionPerformed

  private void Function2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Function2ActionPerformed
  }//GEN-LAST:event_Function2ActionPerformed

  private void Radio_Column2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Radio_Column2ActionPerformed
    try {
      // The second operand's handlers also rebuild the operator list, which still follows the
      // first operand's type.
      Operator1_Setup();
      Radio_Value2.setSelected(false);
      Function_Setup(Function2, Radio_Column2, Column2);
    } catch (Exception e ) {
      STReport.Error(e);
    }
  }//GEN-LAST:event_Radio_Column2ActionPerformed

  private void Radio_Value2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Radio_Value2ActionPerformed
    try {
      Operator1_Setup();
      Radio_Column2.setSelected(false);
      Function_Setup(Function2, Radio_Column2, Column2);
    } catch (Exception e ) {
      STReport.Error(e);
    }
  }//GEN-LAST:event_Radio_Value2ActionPerformed

  private void Value2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Value2ActionPerformed
    try {
      Operator1_Setup();
      Radio_Column2.setSelected(false);
      Radio_Value2.setSelected(true);
      Function_Setup(Function2, Radio_Column2, Column2);
    } catch (Exception e ) {
      STReport.Error(e);
    }
  }//GEN-LAST:event_Value2ActionPerformed

  private void Value2FocusGained(FocusEvent evt) {//GEN-FIRST:event_Value2FocusGained
    try {
      Operator1_Setup();
      Radio_Column2.setSelected(false);
      Radio_Value2.setSelected(true);
      Function_Setup(Function2, Radio_Column2, Column2);
    } catch (Exception e ) {
      STReport.Error(e);
    }
  }//GEN-LAST:event_Value2FocusGained

  private void Column2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Column2ActionPerformed
    try {
      Operator1_Setup();
      Radio_Column2.setSelected(true);
      Radio_Value2.setSelected(false);
      Function_Setup(Function2, Radio_Column2, Column2);
    } catch (Exception e ) {
      STReport.Error(e);
    }
  }//GEN-LAST:event_Column2ActionPerformed

  private void Column2FocusGained(FocusEvent evt) {//GEN-FIRST:event_Column2FocusGained
    try {
      Operator1_Setup();
      Radio_Column2.setSelected(true);
      Radio_Value2.setSelected(false);
      Function_Setup(Function2, Radio_Column2, Column2);
    } catch (Exception e ) {
      STReport.Error(e);
    }
  }//GEN-LAST:event_Column2FocusGained

  /**
   * Any change of destination, including the event fired by setSelectedIndex in SetSettingsToUI,
   * runs ColumnChanged.
   */
  private void DestinColumnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_DestinColumnActionPerformed
    try {
      ColumnChanged();
    } catch (Exception e ) {
      STReport.Error(e);
    }
  }//GEN-LAST:event_DestinColumnActionPerformed

  private void DestinColumnFocusGained(FocusEvent evt) {//GEN-FIRST:event_DestinColumnFocusGained
  }//GEN-LAST:event_DestinColumnFocusGained

  /**
   * Choosing another input table refreshes the column-based lists through the same ColumnChanged
   * path.
   */
  private void Input1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Input1ActionPerformed
    try {
      ColumnChanged();
    } catch (Exception e ) {
      STReport.Error(e);
    }
  }//GEN-LAST:event_Input1ActionPerformed

  /**
   * Hands the input box to the base panel's Browse in LOAD mode.
   */
  private void Button_Operand1_BrowseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Button_Operand1_BrowseActionPerformed
    Browse(Input1, STIO.MODE.LOAD);
  }//GEN-LAST:event_Button_Operand1_BrowseActionPerformed


  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JButton Button_Operand1_Browse;
  /**
   * The column boxes list the table's columns by position, and the selected position is what
   * GetSettingsFromUI stores as the column index.
   */
  private JComboBox Column1;
  private JComboBox Column2;
  private JComboBox DestinColumn;
  private JComboBox Function1;
  private JComboBox Function2;
  private JComboBox Input1;
  private JLabel Label_Heading;
  /**
   * Holds the operator between the two operands; its items depend on the first operand only.
   */
  private JComboBox Operator1;
  private JRadioButton Radio_Column1;
  private JRadioButton Radio_Column2;
  private JRadioButton Radio_Value1;
  private JRadioButton Radio_Value2;
  private JTextField Value1;
  private JTextField Value2;
  private JLabel jLabel1;
  private JLabel jLabel10;
  private JLabel jLabel2;
  private JLabel jLabel3;
  private JScrollPane jScrollPane2;
  private JTextPane jTextPane1;
  // End of variables declaration//GEN-END:variables

}
