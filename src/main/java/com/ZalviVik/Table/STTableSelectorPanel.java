/*
 * Backs the settings panel of a table selector: it picks an input table, a first column, a
 * comparison operator and a second operand, which is either a typed value or a second column.
 * SetSettingsToUI copies the process settings into the widgets, and GetSettingsFromUI copies them
 * back. The operator list depends on the type of column 1 and is rebuilt by Operator1_Setup
 * whenever the input, column 1 or either operand widget reacts. The two radio buttons decide which
 * operand is used. Each handler clears the other radio button by hand, so only one stays selected.
 */
package com.ZalviVik.Table;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Settings.STProcessPanel;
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

public class STTableSelectorPanel extends STProcessPanel
{
   // Variables
   private static final String [] NumericOperators = { "=", "Not Equal To", "<", ">", "<=", ">=" };
   private static final String [] StringOperators = { "=", "Not Equal To", "Contains" };
   
   private JButton Button_Operand1_Browse;
   private JComboBox Column1;
   private JComboBox Column2;
   private JComboBox Input1;
   private JComboBox Operator1;
   private JRadioButton Radio_Column2;
   private JRadioButton Radio_Value2;
   private JTextField Value2;
   private JLabel jLabel1;
   private JLabel jLabel10;
   
   /*************** Operator1_Setup *****************
   Fills the operator list to suit the type of Column 1
   **/
   public void Operator1_Setup() throws Exception
   {
      // The columns are always read from the table at input 0, so Input1 must already point at a
      // table before this runs.
      STTable TheTable = (STTable) GetInput(0);
      
      STColumn.COLUMN_TYPE Type1 = STColumn.GetColumnTypeFromComboBox(null, Column1, TheTable, STColumn.COLUMN_TYPE.DOUBLE);
      
      String [] Items = null;
      
      // Only STRING, DOUBLE and INTEGER choose a list here.
      switch (Type1)
      {
         case STRING: { Items = StringOperators; break; }
         
         case DOUBLE:
         case INTEGER: { Items = NumericOperators; break; }
      }
         
      // SetupComboBox selects the same position again after the rebuild, so the operator the user
      // picked is kept unless the new list is shorter.
      STGUIUtil.SetupComboBox(Operator1, Items, true);
   }
   
   /*************** SetSettingsToUI *****************
    Display current settings on the GUI
    */
   @Override
   public void SetSettingsToUI() throws Exception
   {
      // The base class fills in its shared settings first; the lines below only handle the
      // selector's own fields.
      super.SetSettingsToUI();
      
      STTableSelector TheProcess = (STTableSelector) GetObject();
      STTable TheTable = (STTable) GetInput(0);
      
      // The input combo is filled first, then both column combos are listed from the same table,
      // so Column1 and Column2 share one index space.
      SetupInputComboBox(0,Input1);
      TheTable.SetComboBoxToColumns(Column1, false);
      TheTable.SetComboBoxToColumns(Column2,false);
      
      Column1.setSelectedIndex(TheProcess.GetColumn1Index());
      Column2.setSelectedIndex(TheProcess.GetColumn2Index());
      // The column indexes are set just above, and their action listeners rebuild the operator
      // list before this index is applied.
      Operator1.setSelectedIndex(TheProcess.GetOperator());
      Value2.setText(TheProcess.GetValue2());
      
      // A Column2Index of -1 marks value mode. For example, a stored -1 selects the Value radio,
      // and any index of 0 or more selects the Column radio.
      if (TheProcess.GetColumn2Index() == -1)
      {
         Radio_Column2.setSelected(false);
         Radio_Value2.setSelected(true);
      }
      else
      {
         Radio_Column2.setSelected(true);
      }
   }
   
   /*************** GetSettingsFromUI *****************
    Store the settings shown on the GUI
    */
   @Override
   public void GetSettingsFromUI() throws Exception
   {
      super.GetSettingsFromUI();
      
      STTableSelector TheProcess = (STTableSelector) GetObject();
      
      // The chosen input is written back before the column indexes, which are positions in that
      // input's column list.
      SetInputFromComboBox(0,Input1);
      TheProcess.SetColumn1Index(Column1.getSelectedIndex());
      TheProcess.SetColumn2Index(Column2.getSelectedIndex());
      // The typed value is stored even in column mode, so switching back to the value radio later
      // shows the text again.
      TheProcess.SetValue2(Value2.getText());
      TheProcess.SetOperator(Operator1.getSelectedIndex());
      TheProcess.SetColumn1Index(Column1.getSelectedIndex());
      
      // The radio choice overrides the Column2 index set above: in value mode -1 is stored
      // whatever Column2 shows.
      if (Radio_Column2.isSelected())
      {
         TheProcess.SetColumn2Index(Column2.getSelectedIndex());
      }
      else
      {
         TheProcess.SetColumn2Index(-1);
      }
   }
   
   /****************************************************
    Creates the panel and its components
    **/
   public STTableSelectorPanel()
   {
      initComponents();
   }
   
   /************* InitComponents() **************
    This method is called from within the constructor to initialize the form.
    */
   private void initComponents()
   {
      // Every component is created first and then placed at fixed pixel positions with setBounds,
      // in the panel's coordinates.
      Column1 = new JComboBox();
      Operator1 = new JComboBox();
      Radio_Value2 = new JRadioButton();
      Radio_Column2 = new JRadioButton();
      Value2 = new JTextField();
      Column2 = new JComboBox();
      jLabel1 = new JLabel();
      jLabel10 = new JLabel();
      Input1 = new JComboBox();
      Button_Operand1_Browse = new JButton();

      // Picking a column 1 rebuilds the operator list, because the allowed operators depend on
      // that column's type.
      Column1.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
           Column1ActionPerformed(evt);
         }
      });
      Column1.addFocusListener(new FocusAdapter() {
         public void focusGained(FocusEvent evt) {
           Column1FocusGained(evt);
         }
      });
      add(Column1);
      Column1.setBounds(100, 100, 150, 22);

      // This starting list is only shown until Operator1_Setup fills the combo for the chosen
      // column type.
      Operator1.setModel(new DefaultComboBoxModel(new String[] { "None", "+", "-", "/", "*" }));
      Operator1.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            Operator1ActionPerformed(evt);
         }
      });
      add(Operator1);
      Operator1.setBounds(270, 100, 100, 22);

      // All label texts come from this bundle. ResourceBundle.getString throws
      // MissingResourceException if a key is absent, which would abort building the panel.
      ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/Table/Bundle");

      Radio_Value2.setText(bundle.getString("STTableSelectorPanel.Radio_Value2.text")); // NOI18N
      // These buttons are not in a ButtonGroup, so the handlers below clear the opposite button
      // themselves.
      Radio_Value2.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            Radio_Value2ActionPerformed(evt);
         }
      });
      add(Radio_Value2);
      Radio_Value2.setBounds(380, 80, 70, 23);

      Radio_Column2.setText(bundle.getString("STTableSelectorPanel.Radio_Column2.text")); // NOI18N
      Radio_Column2.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            Radio_Column2ActionPerformed(evt);
         }
      });
      add(Radio_Column2);
      Radio_Column2.setBounds(380, 120, 70, 23);

      Value2.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            Value2ActionPerformed(evt);
         }
      });
      // Focusing the value field switches to value mode. Typing a value then needs no extra click
      // on the radio button.
      Value2.addFocusListener(new FocusAdapter() {
         public void focusGained(FocusEvent evt) {
            Value2FocusGained(evt);
         }
      });
      add(Value2);
      Value2.setBounds(450, 80, 150, 20);

      Column2.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            Column2ActionPerformed(evt);
         }
      });
      // Focusing the column 2 combo switches to column mode, the mirror of the value field's focus
      // handler.
      Column2.addFocusListener(new FocusAdapter() {
         public void focusGained(FocusEvent evt) {
            Column2FocusGained(evt);
         }
      });
      add(Column2);
      Column2.setBounds(450, 120, 150, 22);

      jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel1.setText(bundle.getString("STTableSelectorPanel.jLabel1.text")); // NOI18N
      add(jLabel1);
      jLabel1.setBounds(20, 100, 80, 20);

      jLabel10.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel10.setText(bundle.getString("STTableSelectorPanel.jLabel10.text")); // NOI18N
      add(jLabel10);
      jLabel10.setBounds(30, 30, 90, 20);

      Input1.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            Input1ActionPerformed(evt);
         }
      });
      add(Input1);
      Input1.setBounds(120, 30, 310, 22);

      // The icon path starts with a slash, so it is looked up from the classpath root rather than
      // this class's package.
      Button_Operand1_Browse.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
      Button_Operand1_Browse.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            Button_Operand1_BrowseActionPerformed(evt);
         }
      });
      add(Button_Operand1_Browse);
      Button_Operand1_Browse.setBounds(440, 20, 35, 30);
   }

   private void Column1ActionPerformed(ActionEvent evt) {
      try
      {
         // Exceptions are reported through STReport instead of escaping the Swing event handler.
         Operator1_Setup();
      }
      catch (Exception e)
      {
         STReport.Error(e);
      }
   }

   private void Column1FocusGained(FocusEvent evt) {
   }

   private void Operator1ActionPerformed(ActionEvent evt) {
   }

   private void Radio_Value2ActionPerformed(ActionEvent evt) {
      try
      {
         // The operator list is rebuilt before the mode changes, so a failure in Operator1_Setup
         // leaves the radio buttons unchanged.
         Operator1_Setup();
         Radio_Column2.setSelected(false);
      }
      catch (Exception e)
      {
         STReport.Error(e);
      }
   }

   private void Radio_Column2ActionPerformed(ActionEvent evt) {
      try
      {
         Operator1_Setup();
         Radio_Value2.setSelected(false);
      }
      catch (Exception e)
      {
         STReport.Error(e);
      }
   }

   private void Value2ActionPerformed(ActionEvent evt) {
      try
      {
         // Pressing Enter in the value field has the same effect as focusing it: value mode is
         // selected.
         Operator1_Setup();
         Radio_Column2.setSelected(false);
         Radio_Value2.setSelected(true);
      }
      catch (Exception e)
      {
         STReport.Error(e);
      }
   }

   private void Value2FocusGained(FocusEvent evt) {
      try
      {
         Operator1_Setup();
         Radio_Column2.setSelected(false);
         Radio_Value2.setSelected(true);
      }
      catch (Exception e)
      {
         STReport.Error(e);
      }
   }

   private void Column2ActionPerformed(ActionEvent evt) {
      try
      {
         // Choosing a second column forces column mode, so the stored Column2Index will be the
         // picked index rather than -1.
         Operator1_Setup();
         Radio_Column2.setSelected(true);
         Radio_Value2.setSelected(false);
      }
      catch (Exception e)
      {
         STReport.Error(e);
      }
   }

   private void Column2FocusGained(FocusEvent evt) {
      try
      {
         Operator1_Setup();
         Radio_Column2.setSelected(true);
         Radio_Value2.setSelected(false);
      }
      catch (Exception e)
      {
         STReport.Error(e);
      }
   }

   private void Input1ActionPerformed(ActionEvent evt) {
      try
      {
         // A new input can bring different column types, so the operators are refreshed to match
         // the new column 1.
         Operator1_Setup();
      }
      catch (Exception e)
      {
         STReport.Error(e);
      }
   }

   private void Button_Operand1_BrowseActionPerformed(ActionEvent evt) {
      // The browse button opens a load-mode file choice and puts the result into the Input1 combo.
      Browse(Input1, STIO.MODE.LOAD);
   }
}
