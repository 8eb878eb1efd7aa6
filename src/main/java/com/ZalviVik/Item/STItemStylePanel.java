package com.ZalviVik.Item;

import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyles;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * 
 * Let the user select the item style.
 *
 */
public class STItemStylePanel extends STSettingsPanel {

  /**
   * Re-entry guard: while above zero, filling or reading the combo box is skipped, so events fired
   * by filling it do not write back to the item.
   */
  private int NumBlocks = 0;
  
  /*=========================================================================
   * Public
   *=======================================================================*/

  // --------------------------------------------------------------------
  // SetSettingsToUI
  // --------------------------------------------------------
  /**
   * Copy the contents of the object into the UI elements.
   */
  @Override
  public void SetSettingsToUI() throws Exception {

    STItem TheItem = (STItem) GetObject();
    
    // Filling the combo box fires its action listener, which calls GetSettingsFromUI; the guard
    // makes that call do nothing.
    if (NumBlocks == 0) {
      NumBlocks++;
    
      // The combo box is filled from MARK styles, and GetSettingsFromUI reads it back as MARK.
      STStyle.SetStyleToComboBox( STStyles.TYPE.MARK, StyleComboBox, 
              TheItem.GetStyleSetting());
      // Any listener from an earlier load is removed, so one click opens the style editor once.
      SetStyleSettingsButton(PanelLabels_Edit, StyleComboBox);
      NumBlocks--;
    } // END if not blocked
  } // END SetSettingsToUI()

  // --------------------------------------------------------------------
  // GetSettingsFromUI
  // --------------------------------------------------------
  /**
   * Copy the contents of the UI elements into the object
   */
  @Override
  public void GetSettingsFromUI() throws Exception {

    STItem TheItem = (STItem) GetObject();
    
    // Skipped while SetSettingsToUI is filling the combo box, so a half-filled selection is never
    // stored.
    if (NumBlocks == 0) {

      NumBlocks++;

        SetStyleFromComboBox ( STStyles.TYPE.MARK, StyleComboBox, TheItem );
      NumBlocks--;
    }
  } // END GetSettingsFromUI
  

    /*=========================================================================
   * Constructors
   *=======================================================================*/
  /**
   * Creates new form STItemStylePanel
   */
  public STItemStylePanel() {
    initComponents();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  private void initComponents() {

    jLabel35 = new JLabel();
    PanelLabels_Edit = new JButton();
    StyleComboBox = new JComboBox<>();

    jLabel35.setHorizontalAlignment(SwingConstants.RIGHT);
    ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/Item/Bundle"); // NOI18N
    jLabel35.setText(bundle.getString("STItemStylePanel.jLabel35.text")); // NOI18N
    add(jLabel35);
    jLabel35.setBounds(50, 20, 120, 30);

    PanelLabels_Edit.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Edit.png"))); // NOI18N
    add(PanelLabels_Edit);
    PanelLabels_Edit.setBounds(400, 20, 40, 30);

    StyleComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        StyleComboBoxActionPerformed(evt);
      }
    });
    add(StyleComboBox);
    StyleComboBox.setBounds(170, 20, 220, 30);
  }

  /**
   * Every selection change is written straight to the item; exceptions are reported, not rethrown.
   */
  private void StyleComboBoxActionPerformed(ActionEvent evt)
  {
    try {
      GetSettingsFromUI();
    } catch ( Exception e ) {
      STReport.Error(e);
    }
  }


  private JButton PanelLabels_Edit;
  private JComboBox StyleComboBox;
  private JLabel jLabel35;
}
