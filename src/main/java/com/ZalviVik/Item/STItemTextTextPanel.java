package com.ZalviVik.Item;

import com.ZalviVik.Base.STSettingsPanel;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Panel (tab) for editing the text of an STItemText.
 * 
 */
public class STItemTextTextPanel extends STSettingsPanel {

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

    STItemText TheItem = (STItemText) GetObject();
    
    // Text is rebuilt from the item's lines each time the tab is loaded.
    Text.setText(TheItem.GetTextFromLines());
    
  } // END SetSettingsToUI()

  // --------------------------------------------------------------------
  // GetSettingsFromUI
  // --------------------------------------------------------
  /**
   * Copy the contents of the UI elements into the object
   */
  @Override
  public void GetSettingsFromUI() throws Exception {

    STItemText TheItem = (STItemText) GetObject();
    
    // The whole pane text replaces the item's lines, so edits to the item made since the last load
    // are overwritten.
    TheItem.SetLinesFromText(Text.getText());
    
  } // END GetSettingsFromUI
  

    /*=========================================================================
   * Constructors
   *=======================================================================*/
  /**
   * Creates new form STItemTextTextPanel
   */
  public STItemTextTextPanel() {
    initComponents();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  private void initComponents() {

    ScrollPaneText = new JScrollPane();
    Text = new JTextPane();

    ScrollPaneText.setName("ScrollPaneText"); // NOI18N

    Text.setName("Text"); // NOI18N
    ScrollPaneText.setViewportView(Text);

    add(ScrollPaneText);
    ScrollPaneText.setBounds(10, 10, 570, 300);
  }

  private JScrollPane ScrollPaneText;
  private JTextPane Text;
}
