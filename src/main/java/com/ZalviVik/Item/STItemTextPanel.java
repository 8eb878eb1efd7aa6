/*
 * Edits the layout options of an STItemText: alignment, padding, reading direction, border shape
 * and the LABEL style. SetSettingsToUI fills the controls from the item cast from GetObject, and
 * GetSettingsFromUI writes every control back into it. The alignment and shape combos hold their
 * entries in the same order as the matching enums, so a selected index and an enum ordinal convert
 * directly in both directions. SetDirection makes the two direction radio buttons mutually
 * exclusive. NumBlocks makes SetDirection and SetSettingsToUI do nothing while a guarded update is
 * already in progress.
 */
package com.ZalviVik.Item;

import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Panel (tab) of settings used by the STItemText.
 * 
 */
public class STItemTextPanel extends STSettingsPanel {

  /**
   * Nesting counter: zero means no guarded update is running. SetDirection and SetSettingsToUI
   * raise it for the length of their body and skip their work when it is already above zero.
   */
  private int NumBlocks = 0;
  
  private void SetDirection ( STItemText.ORIENTATION New ){
    if ( NumBlocks == 0 ) {
      NumBlocks++;
      // Both buttons are cleared first, so exactly one ends up selected for the two handled
      // orientations; a value matching neither case leaves both cleared.
      DirectionHorizontal.setSelected(false);
      DirectionVertical.setSelected(false);
      switch ( New ){
        case HORIZONTAL: DirectionHorizontal.setSelected(true); break;
        case VERTICAL: DirectionVertical.setSelected(true); break;
        default: break;
      }
      NumBlocks--;
    } // END IF not blocked
  } // END SetDirection()
  
  private STItemText.ORIENTATION GetDirection (){
    // Horizontal is the default, so with neither button selected the item is given HORIZONTAL.
    STItemText.ORIENTATION Result = STItemText.ORIENTATION.HORIZONTAL;
    if ( DirectionVertical.isSelected () ) {
      Result = STItemText.ORIENTATION.VERTICAL;
    }
    return ( Result );
  } // END GetDirection ()
  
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
    
    // If this is called while a guarded update is running, the whole load is skipped and the
    // controls keep their current contents.
    if (NumBlocks == 0) {
      NumBlocks++;
      
      // The combo index is taken straight from the enum ordinal. For example, ordinal 2 selects
      // the third entry, which is Right in HorizontalAlign and Bottom in VerticalAlign.
      HorizontalAlign.setSelectedIndex(TheItem.GetHorizontalAlign().ordinal());
      
      VerticalAlign.setSelectedIndex(TheItem.GetVerticalAlign().ordinal());
      
      // Pads are shown with Double.toString, for example 4.0, and GetSettingsFromUI parses them
      // back.
      HorizontalPad.setText(Double.toString(TheItem.GetHorizontalPad()));
      
      VerticalPad.setText(Double.toString(TheItem.GetVerticalPad()));
      
      Type.setSelectedIndex(TheItem.GetBorderShape().ordinal());

      STStyle.SetStyleToComboBox( STStyles.TYPE.LABEL, TheStyle2, 
              TheItem.GetStyleSetting());
      // Any listener from an earlier load is removed, so one click opens the style editor once.
      SetStyleSettingsButton(PanelLabels_Edit, TheStyle2);
      
      // The guard is released before SetDirection because SetDirection checks the same counter and
      // would otherwise skip updating the radio buttons.
      NumBlocks--;
      
      SetDirection(TheItem.GetCharacterOrientation());
      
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

    STItemText TheItem = (STItemText) GetObject();
    
    // values()[index] reverses the ordinal mapping used when loading. If a combo has no selection,
    // its index is -1 and the array access throws, and the exception propagates out of this
    // method.
    TheItem.SetHorizontalAlign ( STItemText.HORIZONTAL.values()[HorizontalAlign.getSelectedIndex()] );
    
    TheItem.SetVerticalAlign( STItemText.VERTICAL.values()[VerticalAlign.getSelectedIndex()]);

    // If a parse throws, the exception leaves this method and the setters below it are not
    // reached, while the alignment values set above stay applied.
    TheItem.SetHorizontalPad(STStringUtil.ParseDouble ( HorizontalPad.getText(), false ) );
    
    TheItem.SetVerticalPad(STStringUtil.ParseDouble ( VerticalPad.getText(), false ) );
    
    // The direction is read from the radio buttons at save time, so the one clicked last is what
    // the item receives.
    TheItem.SetCharacterOrientation ( GetDirection() );
    
    // Example: choosing Oval, at index 2, stores STItemBox.BORDER_SHAPE.values()[2].
    TheItem.SetBorderShape(STItemBox.BORDER_SHAPE.values()[Type.getSelectedIndex()]);

    // Filled from LABEL styles and read back as LABEL.
    SetStyleFromComboBox ( STStyles.TYPE.LABEL, TheStyle2, TheItem );
    
  } // END GetSettingsFromUI
  

    /*=========================================================================
   * Constructors
   *=======================================================================*/
  /**
   * Creates new form STItemTextPanel
   */
  public STItemTextPanel() {
    initComponents();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  private void initComponents() {

    jLabel2 = new JLabel();
    VerticalAlign = new JComboBox<>();
    HorizontalAlign = new JComboBox<>();
    jLabel4 = new JLabel();
    VerticalPad = new JTextField();
    HorizontalPad = new JTextField();
    jLabel6 = new JLabel();
    DirectionHorizontal = new JRadioButton();
    DirectionVertical = new JRadioButton();
    jLabel8 = new JLabel();
    jLabel9 = new JLabel();
    jLabel10 = new JLabel();
    Type = new JComboBox<>();
    PanelDrawing_Example = new JPanel();
    jLabel35 = new JLabel();
    PanelLabels_Edit = new JButton();
    TheStyle2 = new JComboBox<>();
    jLabel12 = new JLabel();

    jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
    // All captions come from the same resource bundle, keyed by class and component name. The
    // combo entries below are fixed English strings whose order must match the enums indexed in
    // GetSettingsFromUI.
    ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/Item/Bundle"); // NOI18N
    jLabel2.setText(bundle.getString("STItemTextPanel.jLabel2.text")); // NOI18N
    add(jLabel2);
    jLabel2.setBounds(30, 50, 120, 20);

    VerticalAlign.setModel(new DefaultComboBoxModel<>(new String[] { "Center", "Top", "Bottom", "Justified", "Size box to text" }));
    add(VerticalAlign);
    VerticalAlign.setBounds(150, 50, 130, 22);

    HorizontalAlign.setModel(new DefaultComboBoxModel<>(new String[] { "Center", "Left", "Right", "Justified", "Size text to box" }));
    add(HorizontalAlign);
    HorizontalAlign.setBounds(150, 20, 130, 22);

    jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel4.setText(bundle.getString("STItemTextPanel.jLabel4.text")); // NOI18N
    add(jLabel4);
    jLabel4.setBounds(40, 90, 110, 20);
    add(VerticalPad);
    VerticalPad.setBounds(150, 120, 130, 20);
    add(HorizontalPad);
    HorizontalPad.setBounds(150, 90, 130, 20);

    jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel6.setText(bundle.getString("STItemTextPanel.jLabel6.text")); // NOI18N
    add(jLabel6);
    jLabel6.setBounds(20, 20, 130, 20);

    DirectionHorizontal.setText(bundle.getString("STItemTextPanel.DirectionHorizontal.text")); // NOI18N
    // Clicking a direction button routes through SetDirection, which unselects the other button.
    DirectionHorizontal.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        DirectionHorizontalActionPerformed(evt);
      }
    });
    add(DirectionHorizontal);
    DirectionHorizontal.setBounds(350, 220, 120, 23);

    DirectionVertical.setText(bundle.getString("STItemTextPanel.DirectionVertical.text")); // NOI18N
    DirectionVertical.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        DirectionVerticalActionPerformed(evt);
      }
    });
    add(DirectionVertical);
    DirectionVertical.setBounds(350, 250, 120, 23);

    jLabel8.setHorizontalAlignment(SwingConstants.LEFT);
    jLabel8.setText(bundle.getString("STItemTextPanel.jLabel8.text")); // NOI18N
    add(jLabel8);
    jLabel8.setBounds(20, 190, 300, 20);

    jLabel9.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel9.setText(bundle.getString("STItemTextPanel.jLabel9.text")); // NOI18N
    add(jLabel9);
    jLabel9.setBounds(20, 120, 130, 20);

    jLabel10.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel10.setText(bundle.getString("STItemTextPanel.jLabel10.text")); // NOI18N
    add(jLabel10);
    jLabel10.setBounds(70, 220, 70, 20);

    // The four shape entries have indices 0 to 3, and each index is used as an ordinal of
    // STItemBox.BORDER_SHAPE.
    Type.setModel(new DefaultComboBoxModel<>(new String[] { "None", "Box", "Oval", "Rounded Rectangle" }));
    Type.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        TypeItemStateChanged(evt);
      }
    });
    Type.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        TypeActionPerformed(evt);
      }
    });
    add(Type);
    Type.setBounds(140, 220, 140, 22);

    PanelDrawing_Example.setBorder(BorderFactory.createEtchedBorder());

    GroupLayout PanelDrawing_ExampleLayout = new GroupLayout(PanelDrawing_Example);
    PanelDrawing_Example.setLayout(PanelDrawing_ExampleLayout);
    // The example area is 240 by 90 pixels, and the 236 by 86 gaps leave 2 pixels on each side for
    // the etched border's insets.
    PanelDrawing_ExampleLayout.setHorizontalGroup(
      PanelDrawing_ExampleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGap(0, 236, Short.MAX_VALUE)
    );
    PanelDrawing_ExampleLayout.setVerticalGroup(
      PanelDrawing_ExampleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGap(0, 86, Short.MAX_VALUE)
    );

    add(PanelDrawing_Example);
    PanelDrawing_Example.setBounds(330, 70, 240, 90);

    jLabel35.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel35.setText(bundle.getString("STItemTextPanel.jLabel35.text")); // NOI18N
    add(jLabel35);
    jLabel35.setBounds(320, 20, 70, 30);

    // The button only gets its icon here; its click action is attached by SetStyleSettingsButton
    // in SetSettingsToUI.
    PanelLabels_Edit.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Edit.png"))); // NOI18N
    add(PanelLabels_Edit);
    PanelLabels_Edit.setBounds(540, 20, 30, 30);

    TheStyle2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        TheStyle2ActionPerformed(evt);
      }
    });
    add(TheStyle2);
    TheStyle2.setBounds(390, 20, 150, 30);

    jLabel12.setHorizontalAlignment(SwingConstants.LEFT);
    jLabel12.setText(bundle.getString("STItemTextPanel.jLabel12.text")); // NOI18N
    add(jLabel12);
    jLabel12.setBounds(330, 190, 120, 20);
  }

  private void TypeActionPerformed(ActionEvent evt)
  {
  }

  private void TypeItemStateChanged(ItemEvent evt)
  {
    
  }

  private void DirectionHorizontalActionPerformed(ActionEvent evt)
  {
    SetDirection( STItemText.ORIENTATION.HORIZONTAL );
  }

  private void DirectionVerticalActionPerformed(ActionEvent evt)
  {
    SetDirection( STItemText.ORIENTATION.VERTICAL );
  }

  private void TheStyle2ActionPerformed(ActionEvent evt)
  {
    
  }


  /**
   * These are plain radio buttons, and they are kept exclusive only through SetDirection.
   */
  private JRadioButton DirectionHorizontal;
  private JRadioButton DirectionVertical;
  private JComboBox HorizontalAlign;
  private JTextField HorizontalPad;
  private JPanel PanelDrawing_Example;
  private JButton PanelLabels_Edit;
  private JComboBox TheStyle2;
  private JComboBox Type;
  private JComboBox VerticalAlign;
  private JTextField VerticalPad;
  private JLabel jLabel10;
  private JLabel jLabel12;
  private JLabel jLabel2;
  private JLabel jLabel35;
  private JLabel jLabel4;
  private JLabel jLabel6;
  private JLabel jLabel8;
  private JLabel jLabel9;
}
