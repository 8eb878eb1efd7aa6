/*
 * Edits the settings of an STPadder process: an input raster layer, a pixel count for each of the
 * four sides, a fill value and an output name. Two groups of fields describe the same padding. One
 * group holds pixel counts per side. The other holds the padded extent in reference coordinates.
 * Typing in either group recomputes the other from the input raster's bounds and resolution. A
 * combo box lists the items held by the input layer's parent, and choosing one sets the extent to
 * cover both that item and the raster. NumBlocks is shared by every change handler so that one
 * update cannot start another while it writes fields.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Utility.STStringUtil;

/**
 * Panel whose fields are loaded by SetSettingsToUI and written back by GetSettingsFromUI, with
 * keyboard and combo box handlers keeping the pixel and reference groups in step between those
 * calls.
 */
public class STPadderPanel extends STProcessPanel {

  /**
   * Re-entry counter: each handler runs only when this is zero and raises it while it works, so
   * events fired by its own updates (for example, filling the SetTo list) are ignored.
   */
  private int                 NumBlocks     = 0;
  private STLayerRaster       TheLayer      = null;

  // <editor-fold defaultstate="collapsed" desc=" Private Functions ">
  private void SetBounds(STBounds TheBounds) throws Exception {
    // A null bounds leaves every field untouched.
    if (TheBounds != null) {
      // Look to see if there is already a layer
      STLayerRaster TheLayer = (STLayerRaster) GetInput(0);
      if (TheLayer != null) {
        STRaster TheRaster = TheLayer.GetRaster();
        // Include is applied to a clone, and the result is taken from it, so the raster's bounds
        // object is not extended in place. Example: raster X 100..200 and item X 50..150 give
        // reference left 50 and right 200.
        STBounds Temp = (STBounds) TheRaster.GetBounds().clone();
        Temp.Include(TheBounds);
        TheBounds = Temp;
      }

      // Top takes the Y maximum and bottom the Y minimum, so reference Y grows upward here.
      RefLeftTextField.setText(Double.toString(TheBounds.GetXMin()));
      RefTopTextField.setText(Double.toString(TheBounds.GetYMax()));
      RefRightTextField.setText(Double.toString(TheBounds.GetXMax()));
      RefBottomTextField.setText(Double.toString(TheBounds.GetYMin()));
      // Derives the pixel pads from the reference fields just written.
      UpdatePixelBoundsFromRefBounds();
    }
  }

  /**
   * Checks the four pixel fields and reports the outcome in PixelDimensionMessage, clearing it on
   * success. Zero is allowed, negatives are not, and any parse failure is caught and reported as
   * non-numeric.
   */
  private boolean PixelBoundsValid() throws Exception {
    boolean Result = true;

    try {
      int Left = STStringUtil.ParseInt(TextField_Left.getText(), true);
      int Right = STStringUtil.ParseInt(TextField_Right.getText(), true);
      int Top = STStringUtil.ParseInt(TextField_Top.getText(), true);
      int Bottom = STStringUtil.ParseInt(TextField_Bottom.getText(), true);

      if (Left < 0) {
        Result = false;
      }
      if (Right < 0) {
        Result = false;
      }
      if (Top < 0) {
        Result = false;
      }
      if (Bottom < 0) {
        Result = false;
      }
      // The message is written once after all four checks, so a single negative side produces one
      // message.
      if (Result == false) {
        PixelDimensionMessage.setText("The number of pixels need to be positive.");
      } else {
        PixelDimensionMessage.setText("");
      }
    } catch (Exception e) {
      PixelDimensionMessage.setText("The number of pixels need to be numerical values");
      Result = false;
    }
    return Result;
  }

  /**
   * Checks that the reference extent encloses the raster's bounds on every side, with equal edges
   * allowed. Without an input layer, only the parsing is checked. The message goes to
   * PixelDimensionMessage, the same label PixelBoundsValid uses.
   */
  private boolean RefBoundsValid() throws Exception {
    boolean Result = true;

    try {
      double RefLeft = STStringUtil.ParseDouble(RefLeftTextField.getText(), true);
      double RefRight = STStringUtil.ParseDouble(RefRightTextField.getText(), true);
      double RefTop = STStringUtil.ParseDouble(RefTopTextField.getText(), true);
      double RefBottom = STStringUtil.ParseDouble(RefBottomTextField.getText(), true);

      STLayerRaster TheLayer = (STLayerRaster) GetInput(0);
      if (TheLayer != null) {
        STRaster TheRaster = TheLayer.GetRaster();
        STBounds TheBounds = TheRaster.GetBounds();

        // Left and bottom may not lie inside the raster's minimum edges; right and top may not lie
        // inside its maximum edges. Example: raster X 100..200 with reference left 110 fails.
        if (RefLeft > TheBounds.GetXMin()) {
          Result = false;
        }
        if (RefRight < TheBounds.GetXMax()) {
          Result = false;
        }
        if (RefTop < TheBounds.GetYMax()) {
          Result = false;
        }
        if (RefBottom > TheBounds.GetYMin()) {
          Result = false;
        }
        if (Result == false) {
          PixelDimensionMessage.setText("The reference bounds need to be larger than the original raster");
        } else {
          PixelDimensionMessage.setText("");
        }
      }
    } catch (Exception e) {
      // Reached only when a field fails to parse or the layer's raster or bounds throws. Result is
      // still true at that point unless an enclosure check had already failed.
      if (Result == true) {
        PixelDimensionMessage.setText("The reference bounds need to be numerical values");
      } else {
        PixelDimensionMessage.setText("");
      }
      Result = false;
    }
    return Result;
  }

  /**
   * Turns pixel pads into reference coordinates by measuring how far each pad's pixel count lies
   * from pixel 0 in reference units and pushing the raster's edge outward by that distance.
   * Nothing happens without a layer or with invalid pixel fields.
   */
  private void UpdateRefBoundsFromPixelBounds() throws Exception {

    STLayerRaster TheLayer = (STLayerRaster) GetInput(0);
    if (TheLayer != null) {
      if (PixelBoundsValid()) {
        STRaster TheRaster = TheLayer.GetRaster();

        // These parses already succeeded inside PixelBoundsValid, so they are expected not to
        // throw here.
        int Left = STStringUtil.ParseInt(TextField_Left.getText(), false);
        int Right = STStringUtil.ParseInt(TextField_Right.getText(), false);
        int Top = STStringUtil.ParseInt(TextField_Top.getText(), false);
        int Bottom = STStringUtil.ParseInt(TextField_Bottom.getText(), false);

        STBounds TheBounds = TheRaster.GetBounds();
        // Math.abs keeps each offset a positive distance whichever way the raster's
        // pixel-to-reference mapping runs. Example: at 2 reference units per pixel, XMin 100 and
        // Left 5 give RefLeft 100 - 10 = 90.
        double RefLeft = TheBounds.GetXMin() - Math.abs(TheRaster.GetRefXFromPixelX(Left) - TheRaster.GetRefXFromPixelX(0));
        double RefRight = TheBounds.GetXMax() + Math.abs(TheRaster.GetRefXFromPixelX(Right) - TheRaster.GetRefXFromPixelX(0));
        // Top extends past YMax and bottom below YMin, matching the orientation used in SetBounds.
        double RefTop = TheBounds.GetYMax() + Math.abs(TheRaster.GetRefYFromPixelY(Top) - TheRaster.GetRefYFromPixelY(0));
        double RefBottom = TheBounds.GetYMin() - Math.abs(TheRaster.GetRefYFromPixelY(Bottom) - TheRaster.GetRefYFromPixelY(0));

        RefLeftTextField.setText(Double.toString(RefLeft));
        RefRightTextField.setText(Double.toString(RefRight));
        RefTopTextField.setText(Double.toString(RefTop));
        RefBottomTextField.setText(Double.toString(RefBottom));
      }
    }
  }

  /**
   * Inverse of UpdateRefBoundsFromPixelBounds: each gap between the reference extent and the
   * raster's edge is converted to a pixel count. Nothing happens without a layer or when
   * RefBoundsValid fails.
   */
  private void UpdatePixelBoundsFromRefBounds() throws Exception {

    STLayerRaster TheLayer = (STLayerRaster) GetInput(0);
    if (TheLayer != null) {
      if (RefBoundsValid()) {
        STRaster TheRaster = TheLayer.GetRaster();
        STBounds TheBounds = TheRaster.GetBounds();

        double RefLeft = STStringUtil.ParseDouble(RefLeftTextField.getText(), false);
        double RefRight = STStringUtil.ParseDouble(RefRightTextField.getText(), false);
        double RefTop = STStringUtil.ParseDouble(RefTopTextField.getText(), false);
        double RefBottom = STStringUtil.ParseDouble(RefBottomTextField.getText(), false);

        // The int cast truncates toward zero, so a partial pixel is dropped. Example: XMin 100,
        // RefLeft 89 and 2 units per pixel give 5.5, which is written as 5. Converting back then
        // yields 90, not 89.
        int LeftPad = (int) TheRaster.GetPixelWidthFromRefWidth(TheBounds.GetXMin() - RefLeft);
        int RightPad = (int) TheRaster.GetPixelWidthFromRefWidth(RefRight - TheBounds.GetXMax());
        // Vertical gaps are converted with the same width conversion as the horizontal ones.
        int TopPad = (int) TheRaster.GetPixelWidthFromRefWidth(RefTop - TheBounds.GetYMax());
        int BottomPad = (int) TheRaster.GetPixelWidthFromRefWidth(TheBounds.GetYMin() - RefBottom);

        TextField_Left.setText(Integer.toString(LeftPad));
        TextField_Right.setText(Integer.toString(RightPad));
        TextField_Top.setText(Integer.toString(TopPad));
        TextField_Bottom.setText(Integer.toString(BottomPad));

      }
    }
  }

  /**
   * Called after any key release in a pixel field. It first requires the reference fields to be
   * valid, then recomputes them from the pixel fields. The later validation overwrites the shared
   * message, so the pixel-field outcome is the one left showing.
   */
  private void PixelBoundsChanged() {
    try {
      // Skipped while another handler, such as SetToChanged, is already writing fields.
      if (NumBlocks == 0) {
        NumBlocks++;
        if (RefBoundsValid()) {
          UpdateRefBoundsFromPixelBounds();
        }
        NumBlocks--;
      }
    } catch (Exception e) {
      STReport.Error(e);
    }
  }

  /**
   * Called after any key release in a reference field. It requires the pixel fields to be valid
   * before recomputing them from the reference fields, under the same NumBlocks guard.
   */
  private void RefBoundsChanged() {
    try {
      if (NumBlocks == 0) {
        NumBlocks++;
        if (PixelBoundsValid()) {
          UpdatePixelBoundsFromRefBounds();
        }
        NumBlocks--;
      }
    } catch (Exception e) {
      STReport.Error(e);
    }
  }

  /**
   * Applies the item picked in the SetTo list: its bounds are merged with the raster's and spread
   * to both field groups through SetBounds.
   */
  private void SetToChanged() {
    if (NumBlocks == 0) {
      NumBlocks++;
      try {
        STLayerRaster TheLayer = (STLayerRaster)GetInput(0);
        STContent TheHost = TheLayer.GetParent();
        // The first entry of the list is the "- Select -" placeholder
        int Index = SetTo.getSelectedIndex() - 1;
        STItem TheItem = (STItem) TheHost.GetContent(STItem.class, Index, false);
        TheHost.GetFirstContent(STItem.class, false);
        if (TheItem != null) {
          STBounds TheBounds = TheItem.GetBounds();
          if (TheBounds != null) {
            // The item's bounds are cloned so the panel never holds the item's own object.
            TheBounds = (STBounds) TheBounds.clone();
            SetBounds(TheBounds);
          }
        }
      } catch (Exception e) {
        STReport.Error(e);
      } finally {
        // The finally block restores the counter even when an exception is reported, so later
        // events are not blocked.
        NumBlocks--;
      }
    }
  }
  // </editor-fold> 

  // <editor-fold defaultstate="collapsed" desc=" Base Class Overrides ">
  @Override
  public void SetSettingsToUI() throws Exception {
    // The input combo box is prepared before GetInput(0) is read for the SetTo list.
    super.SetSettingsToUI();
    STPadder TheProcess = (STPadder) GetObject();
    STLayerRaster TheLayer = null;
    STContent TheHost = null;

    SetupInputComboBox(0, ComboBox_Operand1);

    // removeAllItems and addItem fire action events on a JComboBox; the raised counter keeps
    // SetToChanged from applying an item while the list is being rebuilt.
    if (NumBlocks == 0) {
      // Load the available items into the SetTo list
      NumBlocks++;
      TheLayer = (STLayerRaster)GetInput(0);
      if (TheLayer != null) {
        TheHost = TheLayer.GetParent();
      }

      if (TheHost != null) {
        SetTo.removeAllItems();
        // Index 0 is the placeholder, so list index n maps to content index n - 1 in SetToChanged.
        SetTo.addItem("- Select -");
        // Walks the parent's items in content order, so list positions line up with the indices
        // GetContent receives.
        STItem TheItem = (STItem) TheHost.GetFirstContent(STItem.class, false);
        while (TheItem != null) {
          SetTo.addItem(TheItem.GetName());
          TheItem = (STItem) TheHost.GetNextContent(TheItem, STItem.class, false);
        }
      }
      NumBlocks--;
    }
    // Only the pixel fields and the fill value come from the process. The reference fields are
    // filled when the user picks an item or edits the pixel fields.
    TextField_Left.setText(Integer.toString(TheProcess.GetLeft()));
    TextField_Top.setText(Integer.toString(TheProcess.GetTop()));
    TextField_Bottom.setText(Integer.toString(TheProcess.GetBottom()));
    TextField_Right.setText(Integer.toString(TheProcess.GetRight()));
    TextField_FillValue.setText(Double.toString(TheProcess.GetFillValue()));

    SetupOutputLayer(0, Output_0);

  }

  @Override
  public void GetSettingsFromUI() throws Exception {
    // Copies the fields back into the process, mirroring SetSettingsToUI.
    super.GetSettingsFromUI();
    STPadder TheProcess = (STPadder) GetObject();

    SetInputFromComboBox(0, ComboBox_Operand1);

    // These parses do not go through PixelBoundsValid; text that is not an integer throws
    // NumberFormatException to the caller.
    TheProcess.SetLeft(Integer.parseInt(TextField_Left.getText()));
    TheProcess.SetTop(Integer.parseInt(TextField_Top.getText()));
    TheProcess.SetBottom(Integer.parseInt(TextField_Bottom.getText()));
    TheProcess.SetRight(Integer.parseInt(TextField_Right.getText()));
    TheProcess.SetFillValue(Double.parseDouble(TextField_FillValue.getText()));
    SetOutput(0, Output_0);

  }
  // </editor-fold>

  public STPadderPanel() {
    // Builds the fixed-position layout and wires each field's listeners to the handlers below.
    initComponents();
  }

  // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
  // <editor-fold defaultstate="collapsed" desc=" Variables declaration - do not modify ">                          
  private javax.swing.JButton  Button_Destin_Browse;
  private javax.swing.JButton  Button_Operand1_Browse;
  private javax.swing.JComboBox ComboBox_Operand1;
  private javax.swing.JTextField Output_0;
  private javax.swing.JLabel   PixelDimensionMessage;
  private javax.swing.JTextField RefBottomTextField;
  private javax.swing.JLabel   RefDimensionMessage1;
  private javax.swing.JTextField RefLeftTextField;
  private javax.swing.JTextField RefRightTextField;
  private javax.swing.JTextField RefTopTextField;
  private javax.swing.JComboBox<String> SetTo;
  private javax.swing.JTextField TextField_Bottom;
  private javax.swing.JTextField TextField_FillValue;
  private javax.swing.JTextField TextField_Left;
  private javax.swing.JTextField TextField_Right;
  private javax.swing.JTextField TextField_Top;
  private javax.swing.JLabel   jLabel1;
  private javax.swing.JLabel   jLabel10;
  private javax.swing.JLabel   jLabel11;
  private javax.swing.JLabel   jLabel14;
  private javax.swing.JLabel   jLabel15;
  private javax.swing.JLabel   jLabel16;
  private javax.swing.JLabel   jLabel17;
  private javax.swing.JLabel   jLabel18;
  private javax.swing.JLabel   jLabel19;
  private javax.swing.JLabel   jLabel2;
  private javax.swing.JLabel   jLabel3;
  private javax.swing.JLabel   jLabel6;
  private javax.swing.JLabel   jLabel7;
  private javax.swing.JLabel   jLabel8;
  private javax.swing.JPanel   jPanel1;
  private javax.swing.JPanel   jPanel2;
  // End of variables declaration                   

  private void initComponents() {

    TextField_FillValue = new javax.swing.JTextField();
    jPanel1 = new javax.swing.JPanel();
    RefBottomTextField = new javax.swing.JTextField();
    jLabel6 = new javax.swing.JLabel();
    RefRightTextField = new javax.swing.JTextField();
    jLabel3 = new javax.swing.JLabel();
    RefLeftTextField = new javax.swing.JTextField();
    RefTopTextField = new javax.swing.JTextField();
    jLabel1 = new javax.swing.JLabel();
    jLabel2 = new javax.swing.JLabel();
    jLabel15 = new javax.swing.JLabel();
    jLabel19 = new javax.swing.JLabel();
    SetTo = new javax.swing.JComboBox<>();
    PixelDimensionMessage = new javax.swing.JLabel();
    jLabel8 = new javax.swing.JLabel();
    jLabel10 = new javax.swing.JLabel();
    ComboBox_Operand1 = new javax.swing.JComboBox<>();
    jLabel17 = new javax.swing.JLabel();
    Button_Destin_Browse = new javax.swing.JButton();
    Button_Operand1_Browse = new javax.swing.JButton();
    Output_0 = new javax.swing.JTextField();
    jPanel2 = new javax.swing.JPanel();
    TextField_Right = new javax.swing.JTextField();
    jLabel14 = new javax.swing.JLabel();
    TextField_Top = new javax.swing.JTextField();
    jLabel7 = new javax.swing.JLabel();
    jLabel16 = new javax.swing.JLabel();
    TextField_Left = new javax.swing.JTextField();
    jLabel11 = new javax.swing.JLabel();
    TextField_Bottom = new javax.swing.JTextField();
    jLabel18 = new javax.swing.JLabel();
    RefDimensionMessage1 = new javax.swing.JLabel();

    // Components are placed with explicit pixel rectangles via setBounds, not by a layout manager.
    add(TextField_FillValue);
    TextField_FillValue.setBounds(170, 60, 160, 20);

    // Reference-coordinate group: four extent fields, the SetTo item list and the shared
    // validation message label.
    jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
    jPanel1.setLayout(null);

    // Each keyReleased listener runs after the key has changed the field, so the handler reads the
    // updated text.
    RefBottomTextField.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyReleased(java.awt.event.KeyEvent evt) {
        RefBottomTextFieldKeyReleased(evt);
      }
    });
    jPanel1.add(RefBottomTextField);
    RefBottomTextField.setBounds(230, 90, 130, 20);

    jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    // Label texts are looked up by key in this package's resource bundle, so they can be
    // translated without touching code.
    java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/RasterTransform/Bundle"); // NOI18N
    jLabel6.setText(bundle.getString("STPadderPanel.jLabel6.text")); // NOI18N
    jPanel1.add(jLabel6);
    jLabel6.setBounds(130, 90, 100, 20);

    RefRightTextField.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyReleased(java.awt.event.KeyEvent evt) {
        RefRightTextFieldKeyReleased(evt);
      }
    });
    jPanel1.add(RefRightTextField);
    RefRightTextField.setBounds(360, 60, 120, 20);

    jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel3.setText(bundle.getString("STPadderPanel.jLabel3.text")); // NOI18N
    jPanel1.add(jLabel3);
    jLabel3.setBounds(10, 60, 70, 20);

    RefLeftTextField.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyReleased(java.awt.event.KeyEvent evt) {
        RefLeftTextFieldKeyReleased(evt);
      }
    });
    jPanel1.add(RefLeftTextField);
    RefLeftTextField.setBounds(80, 60, 120, 20);

    RefTopTextField.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyReleased(java.awt.event.KeyEvent evt) {
        RefTopTextFieldKeyReleased(evt);
      }
    });
    jPanel1.add(RefTopTextField);
    RefTopTextField.setBounds(230, 30, 130, 20);

    jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel1.setText(bundle.getString("STPadderPanel.jLabel1.text")); // NOI18N
    jPanel1.add(jLabel1);
    jLabel1.setBounds(120, 30, 110, 20);

    jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel2.setText(bundle.getString("STPadderPanel.jLabel2.text")); // NOI18N
    jPanel1.add(jLabel2);
    jLabel2.setBounds(250, 60, 110, 20);

    jLabel15.setText(bundle.getString("STPadderPanel.jLabel15.text")); // NOI18N
    jPanel1.add(jLabel15);
    jLabel15.setBounds(10, 0, 210, 20);

    jLabel19.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel19.setText(bundle.getString("STPadderPanel.jLabel19.text")); // NOI18N
    jLabel19.setName("jLabel19"); // NOI18N
    jPanel1.add(jLabel19);
    jLabel19.setBounds(40, 130, 120, 20);

    SetTo.setName("SetTo"); // NOI18N
    SetTo.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        SetToActionPerformed(evt);
      }
    });
    jPanel1.add(SetTo);
    SetTo.setBounds(160, 130, 290, 22);

    PixelDimensionMessage.setText(bundle.getString("STPadderPanel.PixelDimensionMessage.text")); // NOI18N
    PixelDimensionMessage.setName("PixelDimensionMessage"); // NOI18N
    jPanel1.add(PixelDimensionMessage);
    PixelDimensionMessage.setBounds(20, 170, 470, 20);

    add(jPanel1);
    jPanel1.setBounds(20, 90, 510, 200);

    jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel8.setText(bundle.getString("STPadderPanel.jLabel8.text")); // NOI18N
    add(jLabel8);
    jLabel8.setBounds(60, 60, 110, 20);

    jLabel10.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel10.setText(bundle.getString("STPadderPanel.jLabel10.text")); // NOI18N
    add(jLabel10);
    jLabel10.setBounds(20, 20, 80, 20);

    ComboBox_Operand1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        ComboBox_Operand1ActionPerformed(evt);
      }
    });
    add(ComboBox_Operand1);
    ComboBox_Operand1.setBounds(100, 20, 350, 22);

    jLabel17.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel17.setText(bundle.getString("STPadderPanel.jLabel17.text")); // NOI18N
    add(jLabel17);
    jLabel17.setBounds(20, 470, 120, 20);

    // Both browse buttons load their icon from the application's resources on the classpath.
    Button_Destin_Browse.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
    Button_Destin_Browse.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        Button_Destin_BrowseActionPerformed(evt);
      }
    });
    add(Button_Destin_Browse);
    Button_Destin_Browse.setBounds(480, 460, 40, 30);

    Button_Operand1_Browse.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
    Button_Operand1_Browse.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        Button_Operand1_BrowseActionPerformed(evt);
      }
    });
    add(Button_Operand1_Browse);
    Button_Operand1_Browse.setBounds(460, 10, 40, 30);
    add(Output_0);
    Output_0.setBounds(140, 470, 330, 20);

    // Pixel group: one padding count per side, placed like the reference fields, with its own
    // message label.
    jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());
    jPanel2.setName("jPanel2"); // NOI18N
    jPanel2.setLayout(null);

    TextField_Right.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyReleased(java.awt.event.KeyEvent evt) {
        TextField_RightKeyReleased(evt);
      }
    });
    jPanel2.add(TextField_Right);
    TextField_Right.setBounds(360, 60, 120, 20);

    jLabel14.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel14.setText(bundle.getString("STPadderPanel.jLabel14.text")); // NOI18N
    jPanel2.add(jLabel14);
    jLabel14.setBounds(270, 60, 90, 20);

    TextField_Top.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyReleased(java.awt.event.KeyEvent evt) {
        TextField_TopKeyReleased(evt);
      }
    });
    jPanel2.add(TextField_Top);
    TextField_Top.setBounds(230, 30, 130, 20);

    jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel7.setText(bundle.getString("STPadderPanel.jLabel7.text")); // NOI18N
    jPanel2.add(jLabel7);
    jLabel7.setBounds(130, 30, 100, 20);

    jLabel16.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel16.setText(bundle.getString("STPadderPanel.jLabel16.text")); // NOI18N
    jPanel2.add(jLabel16);
    jLabel16.setBounds(0, 60, 80, 20);

    TextField_Left.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyReleased(java.awt.event.KeyEvent evt) {
        TextField_LeftKeyReleased(evt);
      }
    });
    jPanel2.add(TextField_Left);
    TextField_Left.setBounds(80, 60, 120, 20);

    jLabel11.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel11.setText(bundle.getString("STPadderPanel.jLabel11.text")); // NOI18N
    jPanel2.add(jLabel11);
    jLabel11.setBounds(160, 90, 70, 20);

    TextField_Bottom.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyReleased(java.awt.event.KeyEvent evt) {
        TextField_BottomKeyReleased(evt);
      }
    });
    jPanel2.add(TextField_Bottom);
    TextField_Bottom.setBounds(230, 90, 130, 20);

    jLabel18.setText(bundle.getString("STPadderPanel.jLabel18.text")); // NOI18N
    jLabel18.setName("jLabel18"); // NOI18N
    jPanel2.add(jLabel18);
    jLabel18.setBounds(10, 0, 390, 20);

    RefDimensionMessage1.setText(bundle.getString("STPadderPanel.RefDimensionMessage1.text")); // NOI18N
    RefDimensionMessage1.setName("RefDimensionMessage1"); // NOI18N
    jPanel2.add(RefDimensionMessage1);
    RefDimensionMessage1.setBounds(20, 120, 470, 20);

    add(jPanel2);
    jPanel2.setBounds(20, 300, 510, 150);
  }// </editor-fold>  

  private void ComboBox_Operand1ActionPerformed(java.awt.event.ActionEvent evt) {
  }

  /**
   * Opens a save-mode chooser that writes the chosen destination into Output_0.
   */
  private void Button_Destin_BrowseActionPerformed(java.awt.event.ActionEvent evt) {
    Browse(Output_0, STIO.MODE.SAVE);
  }

  /**
   * Opens a load-mode chooser for the input; the choice lands in ComboBox_Operand1, which
   * GetSettingsFromUI reads through SetInputFromComboBox.
   */
  private void Button_Operand1_BrowseActionPerformed(java.awt.event.ActionEvent evt) {
    Browse(ComboBox_Operand1, STIO.MODE.LOAD);
  }

  /**
   * Fires on user selection and on list changes; during SetSettingsToUI the NumBlocks guard inside
   * SetToChanged ignores it.
   */
  private void SetToActionPerformed(java.awt.event.ActionEvent evt) {
    SetToChanged();
  }

  /**
   * All four pixel fields share one handler, so every keystroke triggers a full revalidation and
   * recomputation of the reference fields.
   */
  private void TextField_TopKeyReleased(java.awt.event.KeyEvent evt) {
    PixelBoundsChanged();
  }

  private void TextField_LeftKeyReleased(java.awt.event.KeyEvent evt) {
    PixelBoundsChanged();
  }

  private void TextField_RightKeyReleased(java.awt.event.KeyEvent evt) {
    PixelBoundsChanged();
  }

  private void TextField_BottomKeyReleased(java.awt.event.KeyEvent evt) {
    PixelBoundsChanged();
  }

  /**
   * All four reference fields share one handler, so every keystroke triggers a full revalidation
   * and recomputation of the pixel counts.
   */
  private void RefTopTextFieldKeyReleased(java.awt.event.KeyEvent evt) {
    RefBoundsChanged();
  }

  private void RefLeftTextFieldKeyReleased(java.awt.event.KeyEvent evt) {
    RefBoundsChanged();
  }

  private void RefRightTextFieldKeyReleased(java.awt.event.KeyEvent evt) {
    RefBoundsChanged();
  }

  private void RefBottomTextFieldKeyReleased(java.awt.event.KeyEvent evt) {
    RefBoundsChanged();
  }
  // </editor-fold>
}
