/*
 * Edits an STPainterStack through a Swing form with a symbol choice, an apply-to mode (all, single
 * value or range), a table column whose values fill the value boxes, and a name. SetSettingsToUI
 * loads the object into the controls and GetSettingsFromUI writes them back. The radio-button
 * handlers are different: they store the mode on the object at once, then redraw the layout and
 * name. The NumBlocks counter wraps loading, saving and column changes so that the column box's
 * own events during those steps do not refill the value boxes again. The table comes from the
 * painter's parent layer, or from the dialog's output host when there is no parent.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Symbol.STSymbol;
import com.ZalviVik.Symbol.STSymbolStack;
import com.ZalviVik.Symbol.STSymbols;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STStringUtil;

/**
 * Settings panel for the painter stack object
 */
public class STPainterStackPanel extends STSettingsPanel {
   ///////////////////////////
   // Private local variables:
   ///////////////////////////

   private int NumBlocks = 0;

   private javax.swing.JRadioButton ApplyToAllValues;
   private javax.swing.JRadioButton ApplyToRangeOfValues;
   private javax.swing.JRadioButton ApplyToSingleValue;
   private javax.swing.JLabel LabelMinValue;
   private javax.swing.JLabel LabelSingleAndMaxValue;
   private javax.swing.JComboBox MinValue;
   private javax.swing.JTextField Name;
   private javax.swing.JComboBox RangeColumn;
   private javax.swing.JComboBox SingleAndMaxValue;
   private javax.swing.JComboBox SymbolComboBox;
   private javax.swing.JLabel jLabel10;
   private javax.swing.JLabel jLabel12;
   private javax.swing.JLabel jLabel13;
   private javax.swing.JLabel jLabel19;

   /**
    * Derives the Name text from the value boxes: single mode copies the selected value, and range
    * mode writes "max to min", so max "10" and min "2" give "10 to 2". In all mode the field is
    * left as typed.
    */
   public void UpdateName() {
      if (ApplyToSingleValue.isSelected()) {
         Name.setText((String)SingleAndMaxValue.getSelectedItem());
      } else if (ApplyToRangeOfValues.isSelected()) {
         String Temp = (String)SingleAndMaxValue.getSelectedItem() + " to " + (String)MinValue.getSelectedItem();
         Name.setText(Temp);
      }
   }

   ///////////////////////////////
   // Private utility functions:
   ///////////////////////////////

   private void UpdateEnabled() {
      // The layout is driven by the mode stored on the object, not by the buttons, so a caller
      // must store the mode first, as UpdateRadioButtons does.
      STPainterStack TheItem = (STPainterStack)GetObject();
      STPainter.APPLY_TO ApplyTo = TheItem.GetApplyTo();

      // All three are cleared first so only the stored mode's button ends up selected; a mode
      // outside the three cases leaves none selected.
      ApplyToSingleValue.setSelected(false);
      ApplyToAllValues.setSelected(false);
      ApplyToRangeOfValues.setSelected(false);
      switch (ApplyTo) {
      case ALL:
         ApplyToAllValues.setSelected(true);
         break;
      case SINGLE:
         ApplyToSingleValue.setSelected(true);
         break;
      case RANGE:
         ApplyToRangeOfValues.setSelected(true);
         break;
      default:
         break;
      }

      // Everything starts hidden with the column box disabled, which is the ALL layout. SINGLE
      // shows one box labelled "Value:", and RANGE shows both boxes with the first relabelled "Max
      // Value:".
      RangeColumn.setEnabled(false);
      LabelSingleAndMaxValue.setVisible(false);
      SingleAndMaxValue.setVisible(false);
      LabelMinValue.setVisible(false);
      MinValue.setVisible(false);
      switch (ApplyTo) {
      case SINGLE:
         RangeColumn.setEnabled(true);
         SingleAndMaxValue.setVisible(true);
         LabelSingleAndMaxValue.setText("Value:");
         LabelSingleAndMaxValue.setVisible(true);
         break;
      case RANGE:
         RangeColumn.setEnabled(true);
         SingleAndMaxValue.setVisible(true);
         LabelSingleAndMaxValue.setText("Max Value:");
         LabelSingleAndMaxValue.setVisible(true);
         LabelMinValue.setVisible(true);
         MinValue.setVisible(true);
         break;
      default:
         break;
      }
   }

   /**
    * Order matters: UpdateEnabled reads the mode back from the object, so it must be set before
    * the refresh. This writes to the object before GetSettingsFromUI runs.
    */
   private void UpdateRadioButtons(STPainter.APPLY_TO ApplyTo) throws Exception {
      STPainterStack TheItem = (STPainterStack)GetObject();

      TheItem.SetApplyTo(ApplyTo);
      UpdateEnabled();
      UpdateName();
   }

   /**
    * Refills both value boxes from the column picked in RangeColumn, then tries to reselect the
    * object's saved values. It does nothing when there is no layer, no table or no column
    * selected.
    */
   private void SetupSingleValuePopup() throws Exception {
      STPainterStack TheItem = (STPainterStack)GetObject();
      STLayer TheLayer = (STLayer)TheItem.GetParent();
      // With no parent layer, the dialog's output host is used instead, and the cast expects it to
      // be an STLayer.
      if (TheLayer == null) {
         TheLayer = (STLayer)GetParentSettingsDialog().GetOutputHost();
      }

      if (TheLayer != null) {
         STTable TheTable = TheLayer.GetTable();
         if (TheTable != null) {
            int RangeColumnIndex = RangeColumn.getSelectedIndex();
            if (RangeColumnIndex >= 0) {
               STColumn TheColumn = TheTable.GetColumn(RangeColumnIndex);

               // Both boxes are cleared and filled from the same column, so the min and max lists
               // offer the same choices.
               SingleAndMaxValue.removeAllItems();
               MinValue.removeAllItems();
               TheColumn.Fill(SingleAndMaxValue);
               TheColumn.Fill(MinValue);
               // Index 0 is selected first so that, if the saved value is not among the filled
               // items, setSelectedItem leaves the first row selected.
               if (TheColumn.GetNumRows() > 0) { // Try to set a selected value
                  if (TheItem.GetApplyTo() == STPainter.APPLY_TO.RANGE) {
                     MinValue.setSelectedIndex(0);
                     MinValue.setSelectedItem(TheItem.GetMinValue());
                     SingleAndMaxValue.setSelectedIndex(0);
                     SingleAndMaxValue.setSelectedItem(TheItem.GetMaxValue());
                  } else {
                     SingleAndMaxValue.setSelectedIndex(0);
                     SingleAndMaxValue.setSelectedItem(TheItem.GetSingleValue());
                  }
               }
            }
         }
      }
   }

   @Override public void SetSettingsToUI() throws Exception {
      STPainterStack TheItem = (STPainterStack)GetObject();
      STLayer TheLayer = (STLayer)TheItem.GetParent();
      if (TheLayer == null) {
         TheLayer = (STLayer)GetParentSettingsDialog().GetOutputHost();
      }

      // The counter is raised before headings are added, because adding the first heading to the
      // empty column box selects it and fires RangeColumnActionPerformed, which must skip its own
      // refill here.
      if (NumBlocks == 0) {
         NumBlocks++;

         // Fill combo box with items and set currently selected item or default to none selected:
         STSymbols TheSymbols = STApp.GetProject().GetSymbols(STSymbol.TYPE.STACK);
         // "Default" sits at index 0 and stands for no symbol; GetSettingsFromUI maps index 0 back
         // to null.
         if (TheSymbols != null) {
            SymbolComboBox.removeAllItems();
            SymbolComboBox.addItem("Default");
            TheSymbols.Fill(SymbolComboBox, TheItem.GetSymbol(), false);
            if (TheItem.GetSymbol() == null) {
               SymbolComboBox.setSelectedIndex(0);
            }
         }
  
         if (TheLayer != null) {
            STTable TheTable = TheLayer.GetTable();
            if (TheTable != null) {
               // Headings are added in table order, so a combo index equals a table column index;
               // SetupSingleValuePopup and the stored value column index rely on this.
               for (int i = 0; i < TheTable.GetNumColumns(); i++) {
                  RangeColumn.addItem(TheTable.GetHeading(i));
               }
            }
         }
         int ColumnIndex = TheItem.GetValueColumnIndex();
         // The stored index is applied only when it names an existing heading; a value past the last heading
         // would make setSelectedIndex throw.
         if (ColumnIndex >= 0 && ColumnIndex < RangeColumn.getItemCount()) {
            RangeColumn.setSelectedIndex(ColumnIndex);
         }
    
         // The value boxes are filled only after the column is chosen. The stored name is shown
         // first, then UpdateName replaces it in single and range modes, so a stored name survives
         // on screen only in all mode.
         SetupSingleValuePopup();
         UpdateEnabled();
         Name.setText(TheItem.GetName());
         UpdateName();
   
         NumBlocks--;
      }
   }
   @Override public void GetSettingsFromUI() throws Exception {
      STPainterStack TheItem = (STPainterStack)GetObject();

      if (NumBlocks == 0) {
         NumBlocks++;

         if (SymbolComboBox.getSelectedIndex() == 0) {
            TheItem.SetSymbol(null);
         } else {
            // Any entry after "Default" is cast to STSymbolStack, the type expected from the STACK
            // symbol list.
            STSymbolStack TheSelectedSymbol = (STSymbolStack)SymbolComboBox.getSelectedItem();
            TheItem.SetSymbol(TheSelectedSymbol);
         }

         // RANGE is the fallback, so a form with no button selected saves as RANGE.
         STPainter.APPLY_TO ApplyTo = STPainter.APPLY_TO.RANGE;
         if (ApplyToAllValues.isSelected()) {
            ApplyTo = STPainter.APPLY_TO.ALL;
         } else if (ApplyToSingleValue.isSelected()) {
            ApplyTo = STPainter.APPLY_TO.SINGLE;
         }
         TheItem.SetApplyTo(ApplyTo);

         // This is -1 when no column is selected and is stored as is; on reload SetSettingsToUI
         // skips negative indexes.
         int RangeColumnIndex = RangeColumn.getSelectedIndex();
         TheItem.SetValueColumnIndex(RangeColumnIndex);

         // One box serves two roles: its text is kept as the single value and parsed as the max.
         // The single value, min and max are all written whatever the mode.
         TheItem.SetSingleValue((String)SingleAndMaxValue.getSelectedItem());
         double DoubleMinValue = STStringUtil.ParseDouble((String)MinValue.getSelectedItem(), false);
         TheItem.SetMinValue(DoubleMinValue);
         double DoubleMaxValue = STStringUtil.ParseDouble((String)SingleAndMaxValue.getSelectedItem(), false);
         TheItem.SetMaxValue(DoubleMaxValue);

         TheItem.SetName(Name.getText());

         NumBlocks--;
      }
   }

   // Constructors:

   public STPainterStackPanel() {
      // Only builds the controls; they get real content when SetSettingsToUI is called.
      initComponents();
   }

   // Generated GUI builder code:

   private void initComponents() {

    // Each control gets fixed bounds and a label text from the Bundle resource. The radio buttons
    // call UpdateRadioButtons, while the column and value boxes refresh the popups or the name.
    jLabel10 = new javax.swing.JLabel();
    SymbolComboBox = new javax.swing.JComboBox<String>();
    LabelSingleAndMaxValue = new javax.swing.JLabel();
    jLabel12 = new javax.swing.JLabel();
    RangeColumn = new javax.swing.JComboBox<String>();
    ApplyToRangeOfValues = new javax.swing.JRadioButton();
    ApplyToAllValues = new javax.swing.JRadioButton();
    ApplyToSingleValue = new javax.swing.JRadioButton();
    jLabel19 = new javax.swing.JLabel();
    SingleAndMaxValue = new javax.swing.JComboBox<String>();
    LabelMinValue = new javax.swing.JLabel();
    MinValue = new javax.swing.JComboBox<String>();
    jLabel13 = new javax.swing.JLabel();
    Name = new javax.swing.JTextField();

    jLabel10.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/Painter/Bundle"); // NOI18N
    jLabel10.setText(bundle.getString("STPainterStackPanel.jLabel10.text")); // NOI18N
    add(jLabel10);
    jLabel10.setBounds(10, 20, 90, 20);

    SymbolComboBox.addActionListener(new java.awt.event.ActionListener() {
       public void actionPerformed(java.awt.event.ActionEvent evt) {
          SymbolComboBoxActionPerformed(evt);
       }
    });
    add(SymbolComboBox);
    SymbolComboBox.setBounds(100, 20, 210, 20);

    LabelSingleAndMaxValue.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    LabelSingleAndMaxValue.setText(bundle.getString("STPainterStackPanel.LabelSingleAndMaxValue.text")); // NOI18N
    add(LabelSingleAndMaxValue);
    LabelSingleAndMaxValue.setBounds(10, 160, 120, 20);

    jLabel12.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel12.setText(bundle.getString("STPainterStackPanel.jLabel12.text")); // NOI18N
    add(jLabel12);
    jLabel12.setBounds(20, 80, 60, 20);

    RangeColumn.addActionListener(new java.awt.event.ActionListener() {
       public void actionPerformed(java.awt.event.ActionEvent evt) {
          RangeColumnActionPerformed(evt);
       }
    });
    add(RangeColumn);
    RangeColumn.setBounds(130, 120, 170, 20);

    ApplyToRangeOfValues.setText(bundle.getString("STPainterStackPanel.ApplyToRangeOfValues.text")); // NOI18N
    ApplyToRangeOfValues.addActionListener(new java.awt.event.ActionListener() {
       public void actionPerformed(java.awt.event.ActionEvent evt) {
          ApplyToRangeOfValuesActionPerformed(evt);
       }
    });
    add(ApplyToRangeOfValues);
    ApplyToRangeOfValues.setBounds(350, 80, 120, 23);

    ApplyToAllValues.setText(bundle.getString("STPainterStackPanel.ApplyToAllValues.text")); // NOI18N
    ApplyToAllValues.addActionListener(new java.awt.event.ActionListener() {
       public void actionPerformed(java.awt.event.ActionEvent evt) {
          ApplyToAllValuesActionPerformed(evt);
       }
    });
    add(ApplyToAllValues);
    ApplyToAllValues.setBounds(100, 80, 93, 23);

    ApplyToSingleValue.setText(bundle.getString("STPainterStackPanel.ApplyToSingleValue.text")); // NOI18N
    ApplyToSingleValue.addActionListener(new java.awt.event.ActionListener() {
       public void actionPerformed(java.awt.event.ActionEvent evt) {
          ApplyToSingleValueActionPerformed(evt);
       }
    });
    add(ApplyToSingleValue);
    ApplyToSingleValue.setBounds(220, 80, 93, 23);

    jLabel19.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel19.setText(bundle.getString("STPainterStackPanel.jLabel19.text")); // NOI18N
    add(jLabel19);
    jLabel19.setBounds(0, 120, 130, 20);

    // These four fixed items stay until SetupSingleValuePopup clears the box and refills it from a
    // column; MinValue below is set up the same way.
    SingleAndMaxValue.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
    SingleAndMaxValue.addActionListener(new java.awt.event.ActionListener() {
       public void actionPerformed(java.awt.event.ActionEvent evt) {
          SingleAndMaxValueActionPerformed(evt);
       }
    });
    add(SingleAndMaxValue);
    SingleAndMaxValue.setBounds(130, 160, 170, 22);

    LabelMinValue.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    LabelMinValue.setText(bundle.getString("STPainterStackPanel.LabelMinValue.text")); // NOI18N
    add(LabelMinValue);
    LabelMinValue.setBounds(0, 200, 130, 20);

    MinValue.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
    MinValue.addActionListener(new java.awt.event.ActionListener() {
       public void actionPerformed(java.awt.event.ActionEvent evt) {
          MinValueActionPerformed(evt);
       }
    });
    add(MinValue);
    MinValue.setBounds(130, 200, 170, 22);

    jLabel13.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel13.setText(bundle.getString("STPainterStackPanel.jLabel13.text")); // NOI18N
    add(jLabel13);
    jLabel13.setBounds(10, 250, 120, 20);
    add(Name);
    Name.setBounds(130, 250, 250, 20);
   }

   ///////////////
   // Event Code:
   ///////////////

   private void MinValueActionPerformed(java.awt.event.ActionEvent evt) {
      // A value change only refreshes the name; the value is stored when GetSettingsFromUI runs.
      UpdateName();
   }
   /**
    * The symbol choice is read only by GetSettingsFromUI, so selecting one needs no immediate
    * action.
    */
   private void SymbolComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
   }
   private void ApplyToAllValuesActionPerformed(java.awt.event.ActionEvent evt) {
      // The error is reported here instead of leaving the Swing event handler; the other two mode
      // handlers do the same.
      try {
         UpdateRadioButtons(STPainter.APPLY_TO.ALL);
      } catch (Exception e) {
         STReport.Error(e);
      }
   }
   private void ApplyToSingleValueActionPerformed(java.awt.event.ActionEvent evt) {
      try {
         UpdateRadioButtons(STPainter.APPLY_TO.SINGLE);
      } catch (Exception e) {
         STReport.Error(e);
      }
   }
   private void ApplyToRangeOfValuesActionPerformed(java.awt.event.ActionEvent evt) {
      try {
         UpdateRadioButtons(STPainter.APPLY_TO.RANGE);
      } catch (Exception e) {
         STReport.Error(e);
      }
   }
   private void RangeColumnActionPerformed(java.awt.event.ActionEvent evt) {
      // Skipped while SetSettingsToUI or GetSettingsFromUI holds the counter, such as when
      // headings are being added during loading.
      if (NumBlocks == 0) {
         NumBlocks++;
         try {
            SetupSingleValuePopup();
            UpdateName();
       } catch (Exception e) {
            STReport.Error(e);
         }
         // Because the catch does not rethrow, the decrement always runs and the counter returns
         // to zero after a reported error.
         NumBlocks--;
      }
   }
   private void SingleAndMaxValueActionPerformed(java.awt.event.ActionEvent evt) {
      // Like a min change, this updates only the name shown; the choice is stored when
      // GetSettingsFromUI runs.
      UpdateName();
   }

}
