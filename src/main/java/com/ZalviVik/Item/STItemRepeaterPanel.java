/*
 * Edits an STItemRepeater's options through a form of three checkboxes and four numeric text
 * fields. SetSettingsToUI copies the item's values into the controls and then calls UpdateEnabled.
 * GetSettingsFromUI writes the controls back into the item cast from GetObject. UpdateEnabled
 * decides from two of the checkboxes which numeric fields may be edited, and it runs again
 * whenever either of those checkboxes is clicked. While the aspect ratio is kept, every key
 * release in the X scale field copies its text into the Y scale field, so the two stay equal
 * without the Y field being editable.
 */
package com.ZalviVik.Item;

import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Edit the settings of an STItemRepeater.
 *  
 */
public class STItemRepeaterPanel extends STSettingsPanel {
  
    /*=========================================================================
     * Private
     *=======================================================================*/

    private void UpdateEnabled() {
        // Locking to the subject's bounds takes precedence: all four numeric fields are disabled,
        // and the aspect ratio box has no effect until the lock is cleared.
        if ( LockBoundsToItemBounds.isSelected() ) {
          // We're locked to our subject's bounds
            ScaleX.setEnabled ( false );
            ScaleY.setEnabled ( false );
            CenterRefX.setEnabled ( false );
            CenterRefY.setEnabled ( false );
        } else {
          // We're not locked
          ScaleX.setEnabled ( true );
          ScaleY.setEnabled ( true );
          CenterRefX.setEnabled ( true );
          CenterRefY.setEnabled ( true );
          // Example: with the lock cleared and the aspect ratio kept, ScaleX, CenterRefX and
          // CenterRefY are enabled and ScaleY is disabled, because ScaleY is then filled from
          // ScaleX by ScaleXKeyReleased.
          if ( MaintainAspectRatio.isSelected() ){
            ScaleY.setEnabled ( false );
          }
          
          
        } // END IF
    } // END UpdateEnabled()
  
    
  /*=========================================================================
   * Protected
   *=======================================================================*/
  
  // --------------------------------------------------------------------
  // GetSettingsFromUI
  // --------------------------------------------------------
  /**
   * Copy the contents of the UI elements into the object
   *           modified.
   */
  @Override
  public void GetSettingsFromUI() throws Exception {
    
    // The cast assumes the panel is attached to an STItemRepeater or a subclass of it; any other
    // object throws a ClassCastException here, before anything is written.
    STItemRepeater TheItem = (STItemRepeater) GetObject();
    
    TheItem.SetMaintainAspectRatio    ( MaintainAspectRatio.isSelected() );
    
    TheItem.SetLockBoundsToSubjectBounds          ( LockBoundsToItemBounds.isSelected() ); 
    TheItem.SetLockSubjectPosition ( LockContainedItemsPositionComboBox.isSelected() ); 
    
    // If any of the four parses throws, the setters after it in this block are skipped and the
    // exception goes no further than the catch. The item keeps its earlier numbers, while the
    // checkbox values set above are already applied.
    try {
    // Both center reference coordinates go through one call, so a Y entry that fails to parse also
    // leaves X unchanged.
    TheItem.SetCenterRef ( STStringUtil.ParseDouble ( CenterRefX.getText(), false ), 
                           STStringUtil.ParseDouble ( CenterRefY.getText(), false ) );
      
    TheItem.SetScaleX ( STStringUtil.ParseDouble ( ScaleX.getText(), false ) );
    TheItem.SetScaleY ( STStringUtil.ParseDouble ( ScaleY.getText(), false ) );
    } catch ( Exception e ) {}
    
  } // END GetSettingsFromUI()
  

  // --------------------------------------------------------------------
  // SetSettingsToUI
  // --------------------------------------------------------
  /**
   * Copy the contents of the object into the UI elements.
   */
 @Override
  public void SetSettingsToUI() throws Exception {
    
    STItemRepeater TheItem = (STItemRepeater) GetObject();
    
    MaintainAspectRatio.setSelected(TheItem.GetMaintainAspectRatio());
    
    LockBoundsToItemBounds.setSelected(TheItem.GetLockBoundsToSubjectBounds());
    
    LockContainedItemsPositionComboBox.setSelected(TheItem.GetLockSubjectPosition());
    
    // Double.toString writes values such as 1.0 or 0.5, and GetSettingsFromUI later parses them
    // back from the same fields.
    CenterRefX.setText ( Double.toString ( TheItem.GetCenterRefX() ) );
    CenterRefY.setText ( Double.toString ( TheItem.GetCenterRefY() ) );
    
    ScaleX.setText ( Double.toString ( TheItem.GetScaleX() ) );
    ScaleY.setText ( Double.toString ( TheItem.GetScaleY() ) );
    
    // This call is needed because setSelected on a checkbox does not fire its ActionListener, so
    // the enable states would otherwise not follow the loaded values.
    UpdateEnabled();
  } // END SetSettingsToUI()
  

    /*=========================================================================
   * Constructors
   *=======================================================================*/
  /**
   * Creates new form STItemRepeaterPanel
   */
  public STItemRepeaterPanel() {
    initComponents();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  private void initComponents() {

    LockBoundsToItemBounds = new JCheckBox();
    MaintainAspectRatio = new JCheckBox();
    jLabel1 = new JLabel();
    jLabel2 = new JLabel();
    jLabel3 = new JLabel();
    jLabel4 = new JLabel();
    ScaleY = new JTextField();
    CenterRefX = new JTextField();
    CenterRefY = new JTextField();
    ScaleX = new JTextField();
    LockContainedItemsPositionComboBox = new JCheckBox();
    jLabel5 = new JLabel();
    jLabel6 = new JLabel();

    ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/Item/Bundle"); // NOI18N
    LockBoundsToItemBounds.setText(bundle.getString("STItemRepeaterPanel.LockBoundsToItemBounds.text")); // NOI18N
    // Clicking either of the first two checkboxes reruns UpdateEnabled. The third checkbox has no
    // listener, since it does not affect which fields are editable.
    LockBoundsToItemBounds.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        LockBoundsToItemBoundsActionPerformed(evt);
      }
    });
    add(LockBoundsToItemBounds);
    LockBoundsToItemBounds.setBounds(20, 50, 210, 23);

    MaintainAspectRatio.setText(bundle.getString("STItemRepeaterPanel.MaintainAspectRatio.text")); // NOI18N
    MaintainAspectRatio.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        MaintainAspectRatioActionPerformed(evt);
      }
    });
    add(MaintainAspectRatio);
    MaintainAspectRatio.setBounds(20, 20, 210, 23);

    // Rows are placed with fixed pixel bounds: ScaleX at y=90, ScaleY at 130, CenterRefX at 170
    // and CenterRefY at 210. Each field spans x 130 to 330, with its right-aligned label to the
    // left, and jLabel4 and jLabel6 sit just right of the two scale fields.
    jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel1.setText(bundle.getString("STItemRepeaterPanel.jLabel1.text")); // NOI18N
    add(jLabel1);
    jLabel1.setBounds(30, 130, 100, 20);

    jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel2.setText(bundle.getString("STItemRepeaterPanel.jLabel2.text")); // NOI18N
    add(jLabel2);
    jLabel2.setBounds(30, 170, 100, 20);

    jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel3.setText(bundle.getString("STItemRepeaterPanel.jLabel3.text")); // NOI18N
    add(jLabel3);
    jLabel3.setBounds(30, 210, 100, 20);

    jLabel4.setHorizontalAlignment(SwingConstants.LEFT);
    jLabel4.setText(bundle.getString("STItemRepeaterPanel.jLabel4.text")); // NOI18N
    add(jLabel4);
    jLabel4.setBounds(330, 130, 150, 20);
    add(ScaleY);
    ScaleY.setBounds(130, 130, 200, 20);
    add(CenterRefX);
    CenterRefX.setBounds(130, 170, 200, 20);
    add(CenterRefY);
    CenterRefY.setBounds(130, 210, 200, 20);

    // Only ScaleX listens for keys; ScaleY receives its text from here while the aspect ratio is
    // kept.
    ScaleX.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        ScaleXKeyPressed(evt);
      }
      public void keyReleased(KeyEvent evt) {
        ScaleXKeyReleased(evt);
      }
    });
    add(ScaleX);
    ScaleX.setBounds(130, 90, 200, 20);

    LockContainedItemsPositionComboBox.setText(bundle.getString("STItemRepeaterPanel.LockContainedItemsPositionComboBox.text")); // NOI18N
    add(LockContainedItemsPositionComboBox);
    LockContainedItemsPositionComboBox.setBounds(250, 20, 190, 23);

    jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel5.setText(bundle.getString("STItemRepeaterPanel.jLabel5.text")); // NOI18N
    jLabel5.setName("jLabel5"); // NOI18N
    add(jLabel5);
    jLabel5.setBounds(30, 90, 100, 20);

    jLabel6.setHorizontalAlignment(SwingConstants.LEFT);
    jLabel6.setText(bundle.getString("STItemRepeaterPanel.jLabel6.text")); // NOI18N
    jLabel6.setName("jLabel6"); // NOI18N
    add(jLabel6);
    jLabel6.setBounds(330, 90, 150, 20);
  }

  private void LockBoundsToItemBoundsActionPerformed(ActionEvent evt)
  {
    UpdateEnabled();
  }

  private void MaintainAspectRatioActionPerformed(ActionEvent evt)
  {
    UpdateEnabled();
  }

  private void ScaleXKeyPressed(KeyEvent evt)
  {
    
  }

  private void ScaleXKeyReleased(KeyEvent evt)
  {
    // Keep ScaleY in step with ScaleX while the aspect ratio is kept
    if ( MaintainAspectRatio.isSelected() ) {
      // keyReleased runs after the typed character is already in the field, so the copy includes
      // it: typing 2 after 1.5 gives 1.52 in both fields.
      ScaleY.setText( ScaleX.getText() );
    }
  }


  private JTextField CenterRefX;
  private JTextField CenterRefY;
  private JCheckBox LockBoundsToItemBounds;
  private JCheckBox LockContainedItemsPositionComboBox;
  private JCheckBox MaintainAspectRatio;
  private JTextField ScaleX;
  private JTextField ScaleY;
  private JLabel jLabel1;
  private JLabel jLabel2;
  private JLabel jLabel3;
  private JLabel jLabel4;
  private JLabel jLabel5;
  private JLabel jLabel6;
}
