package com.ZalviVik.Table;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Used in STSettingsDialog for users to specify the number of columns and their names and types in an STTable STObject in the STProject.
 *
 */
public class STTablePanel extends STSettingsPanel 
  {
  /**
   * Nonzero while SetSettingsToUI or GetSettingsFromUI is running, so a nested call from an event
   * fired during either one returns without doing anything.
   */
  private int NumBlocks = 0;
  private int NumColumns = 0;
  /**
   * Names, Types and DisplayPrecisions share one index per column, and only entries below
   * NumColumns are in use. With room for 1000 entries, a column count above 1000 throws
   * ArrayIndexOutOfBoundsException in UpdateColumns.
   */
  private JTextField[] Names = new JTextField[1000];
  private JComboBox[] Types = new JComboBox[1000];
  private JTextField[] DisplayPrecisions = new JTextField[1000];
  /**
   * MyTypeListener is a private subclass of ActionListener used in the private method UpdateColumns to catch
   * the event when the user changes the type of a column.
   *
   */
  private class MyTypeListener implements ActionListener
  {
    private int Index = 0;
    /**
     * Implements ActionListener.actionPerformed.
     *
     * @param	evt	the ActionEvent being ignored
     */
    public void actionPerformed(ActionEvent evt)
    {
      // Index is not used here. Any type change refreshes the enabled state of every row.
      UpdateEnabled();
    }
    /**
     * Constructor.
     *
     * @param	TheIndex	used to identify the JComboBox
     */
    public MyTypeListener(int TheIndex)
      {
      Index = TheIndex;
      }

  }
  /**
   * Users have the option to specify display precision for Columns of floating point STColumn.COLUMN_TYPE.
   * The precision field is enabled only for the floating point Columns.
   */
  private void UpdateEnabled()
    {
    for(int i = 0; i < NumColumns; i++)
      {
      // Combo index 1 is "Floating-Point" in the list that UpdateColumns builds, so only that type
      // gets an editable precision field.
      if(Types[i].getSelectedIndex() == 1)
        {
        DisplayPrecisions[i].setEnabled(true);
        }
      else
        {
        DisplayPrecisions[i].setEnabled(false);
        }
      }
    }
  /**
   * Adds or removes the name, type and precision fields in the Column panel so that they match the
   * number of Columns entered by the user.
   * @exception	Exception	thrown from STStringUtil.ParseInt
   */
  private void UpdateColumns() throws Exception
    {
    // The count is read from the text field, not from NumColumns. NumColumns still holds the old
    // count until the end of this method, which is what the remove and add loops depend on.
    int NewNumColumns = STStringUtil.ParseInt(NumColumnsTextField.getText(),false);

    if(NewNumColumns < NumColumns)
      {
      // Only the components are taken off the panel. The array slots keep their old objects until
      // a later grow replaces them.
      for(int i = NumColumns - 1; i >= NewNumColumns; i--)
        {
        ColumnPanel.remove(Names[i]);
        ColumnPanel.remove(Types[i]);
        ColumnPanel.remove(DisplayPrecisions[i]);
        }
      }
    else
      {
      if(NewNumColumns > NumColumns)
        {
        for(int i = NumColumns; i < NewNumColumns; i++)
          {
          Names[i] = new JTextField();
          // Default headings are 1-based, so row i=0 is labelled "Column 1".
          Names[i].setText("Column "+Integer.toString(i+1));
          // Rows are laid out by hand because ColumnPanel uses a null layout: each row is 30
          // pixels apart, for example row 3 is at y = 10 + 3*30 = 100. The name, type and
          // precision fields sit at x = 10, 210 and 420.
          Names[i].setBounds(new Rectangle(10, 10 + i*30, 180, 20));
          String[] TypeString = {"String", "Floating-Point", "Integer", "Date"};
          Types[i] = new JComboBox();
          Types[i].setModel(new javax.swing.DefaultComboBoxModel(TypeString));
          Types[i].setBounds(new Rectangle(210, 10 + i*30, 180, 20));
          // The listener is attached before setSelectedIndex(0), so that call fires it, and
          // UpdateEnabled then walks only the first NumColumns rows, which are already built.
          Types[i].addActionListener(new MyTypeListener(i));
          Types[i].setSelectedIndex(0);
          DisplayPrecisions[i] = new JTextField();
          DisplayPrecisions[i].setText(Integer.toString(5));
          DisplayPrecisions[i].setBounds(new Rectangle(420, 10 + i*30, 180, 20));
          ColumnPanel.add(Names[i]);
          ColumnPanel.add(Types[i]);
          ColumnPanel.add(DisplayPrecisions[i]);
          }
        }
      }

    // The size is computed from NewNumColumns, because NumColumns still holds the old count here
    // and is only updated below.
    ColumnPanel.setBounds(0,0,600,NewNumColumns * 30);
    ColumnPanel.setPreferredSize(new Dimension(600,NewNumColumns * 30));
    ColumnPanel.repaint();
    ColumnPanel.invalidate();
    // NumColumns is updated before UpdateEnabled so that the loop covers the new rows.
    NumColumns = NewNumColumns;
    UpdateEnabled();
    }
  /**
   * Implements STSettingsPanel.SetSettingsToUI.
   *
   * @exception	Exception	thrown from the STTable or while updating the Columns
   */
  public void SetSettingsToUI() throws Exception
    {
    STTable TheTable = (STTable)GetObject();
    if(NumBlocks == 0)
      {
      NumBlocks++;
      // The guard lets this run only when no other Set or Get call is in progress.
      MakeSticky(ColumnScrollPane, STBaseDialog.STICKY.SIZE, STBaseDialog.STICKY.SIZE, 10, 10);
      int NewNumColumns = TheTable.GetNumColumns();
      if(NewNumColumns == 0)
        {
        // An empty table still shows one column row and a row count of 1, so the panel is never
        // blank.
        NewNumColumns = 1;
        }
      NumColumnsTextField.setText(Integer.toString(NewNumColumns));
      UpdateColumns();
      // Only the table's real columns are copied in. When the table has none, the single default
      // row keeps its generated name.
      for(int i = 0; i < TheTable.GetNumColumns(); i++)
        {
        STColumn TheColumn = TheTable.GetColumn(i);
        Names[i].setText(TheColumn.GetHeading());
        // Combo indices are the COLUMN_TYPE ordinal minus 1, so the first enum constant has no
        // entry in the list. GetSettingsFromUI applies the inverse, +1.
        Types[i].setSelectedIndex(TheColumn.GetType().ordinal() - 1);
        }

      int NumRows = TheTable.GetNumRows();
      if(NumRows == 0)
        {
        NumRows = 1;
        }
      NumRowsTextField.setText(Integer.toString(NumRows));
      NumBlocks--;
      }
    }
  /**
   * Implemenets STSettingsPanel.GetSettingsFromUI.
   *
   * @exception		Exception	thrown from STStringUtil.ParseInt or the STTable
   */
  public void GetSettingsFromUI() throws Exception
    {
    if(NumBlocks == 0)
      {
      NumBlocks++;
      try
        {
      STTable TheTable = (STTable)GetObject();
      int NumRows = STStringUtil.ParseInt(NumRowsTextField.getText(),false);
      TheTable.SetNumRows(NumRows);
      int ExistingNumColumns = TheTable.GetNumColumns();
      // The column count comes from the rows built by the last UpdateColumns, not from the text
      // field. A count typed without pressing Update is ignored.
      int NewNumColumns = NumColumns;

      //take care of existing, update them
      if(ExistingNumColumns > 0)
        {
        int MaxColumns = ExistingNumColumns;
        if(MaxColumns > NewNumColumns)  //implies user deleted some columns from column list, need to do same in table
          {
          MaxColumns = NewNumColumns;
          }
        // Existing columns are updated in place, up to the smaller of the old and new counts.
        for(int i = 0; i < MaxColumns; i++)
          {
          STColumn TheColumn = TheTable.GetColumn(i);
          TheColumn.SetHeading(Names[i].getText());
          TheColumn.SetType(STColumn.COLUMN_TYPE.values()[Types[i].getSelectedIndex()+ 1],true);
          }
        }
      //new ones, insert them
      if(NewNumColumns > ExistingNumColumns) //implies user added some columns to column list, need to do same in table
        {
        for(int i = ExistingNumColumns; i < NewNumColumns; i++)
          {
          STColumn.COLUMN_TYPE TheType = STColumn.COLUMN_TYPE.values()[Types[i].getSelectedIndex()+ 1];
          int Index = TheTable.InsertColumn(i,TheType,Names[i].getText());
          TheTable.GetColumn(Index);
          }
        }

      //delete extra columns
      if(NewNumColumns < ExistingNumColumns) //implies user deleted some columns from column list, need to do same in table
        {
        // Columns are deleted from the end backwards so that the indices still to be deleted do
        // not shift.
        for(int i = ExistingNumColumns - 1; i >= NewNumColumns; i--)
          {
          TheTable.DeleteColumn(i);
          }
        }
        }
      finally
        {
        NumBlocks--;
        }
      }
    }
  /**
   * Constructor.
   */
  public STTablePanel(STTable TheTable)
    {
    initComponents();
    }

  /** This method is called from within the constructor to
    * initialize the form.
    */
  private void initComponents() {//GEN-BEGIN:initComponents
    jLabel1 = new javax.swing.JLabel();
    jLabel2 = new javax.swing.JLabel();
    NumRowsTextField = new javax.swing.JTextField();
    NumColumnsTextField = new javax.swing.JTextField();
    jLabel3 = new javax.swing.JLabel();
    jLabel4 = new javax.swing.JLabel();
    jLabel5 = new javax.swing.JLabel();
    UpdateButton = new javax.swing.JButton();
    ColumnScrollPane = new javax.swing.JScrollPane();
    ColumnPanel = new javax.swing.JPanel();

    jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/Table/Bundle"); // NOI18N
    jLabel1.setText(bundle.getString("STTablePanel.jLabel1.text")); // NOI18N
    add(jLabel1);
    jLabel1.setBounds(360, 30, 100, 20);

    jLabel2.setText(bundle.getString("STTablePanel.jLabel2.text")); // NOI18N
    add(jLabel2);
    jLabel2.setBounds(420, 70, 90, 20);
    add(NumRowsTextField);
    NumRowsTextField.setBounds(460, 30, 110, 20);
    add(NumColumnsTextField);
    NumColumnsTextField.setBounds(130, 30, 110, 20);

    jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel3.setText(bundle.getString("STTablePanel.jLabel3.text")); // NOI18N
    add(jLabel3);
    jLabel3.setBounds(30, 30, 100, 20);

    jLabel4.setText(bundle.getString("STTablePanel.jLabel4.text")); // NOI18N
    add(jLabel4);
    jLabel4.setBounds(80, 70, 40, 20);

    jLabel5.setText(bundle.getString("STTablePanel.jLabel5.text")); // NOI18N
    add(jLabel5);
    jLabel5.setBounds(270, 70, 40, 20);

    UpdateButton.setText(bundle.getString("STTablePanel.UpdateButton.text")); // NOI18N
    UpdateButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        UpdateButtonActionPerformed(evt);
      }
    });
    add(UpdateButton);
    UpdateButton.setBounds(250, 30, 80, 20);

    ColumnScrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    ColumnScrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

    ColumnPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
    ColumnPanel.setLayout(null);
    ColumnScrollPane.setViewportView(ColumnPanel);

    add(ColumnScrollPane);
    ColumnScrollPane.setBounds(20, 100, 620, 310);
  }//GEN-END:initComponents

  private void UpdateButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_UpdateButtonActionPerformed
    try
      {
      //user has set desired number of columns, so make the column panel big enough
      UpdateColumns();
      }
    catch(Exception e)
      {
      STReport.Error(e);
      }
  }//GEN-LAST:event_UpdateButtonActionPerformed


  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JPanel ColumnPanel;
  private javax.swing.JScrollPane ColumnScrollPane;
  private javax.swing.JTextField NumColumnsTextField;
  private javax.swing.JTextField NumRowsTextField;
  private javax.swing.JButton UpdateButton;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JLabel jLabel3;
  private javax.swing.JLabel jLabel4;
  private javax.swing.JLabel jLabel5;
  // End of variables declaration//GEN-END:variables

  }
