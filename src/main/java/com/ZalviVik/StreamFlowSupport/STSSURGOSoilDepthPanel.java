/*
 * A settings panel where the user picks how many soil layers to use (2 to 6) and the bottom depth
 * of each in meters, and sets a percentage below which components are hidden. SetSettingsToUI
 * loads map units from the STSSUROSoilLayers process, gives the process to the map-unit drawing
 * panel, and spreads default depths evenly down to the deepest horizon found. Each depth edit or
 * layer-count change goes through DepthsChanged, which updates the drawing panel, the optional
 * texture panel, which text fields are enabled, and the process. The legend panel reads texture
 * colours back from the drawing panel.
 */
package com.ZalviVik.StreamFlowSupport;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Owns the shared BottomDepths array and NumDepths count that the map-unit drawing panel, the
 * texture panel and the soil-layers process all receive.
 */
public class STSSURGOSoilDepthPanel extends STSettingsPanel
  {
  
/**
 * Above zero only while SetSettingsToUI runs; HideComponentPercentTextFieldChanged does nothing
 * while it is nonzero.
 */
private int NumBlocks = 0;                 // Number of variable change blocks
/**
 * Filled from the process in SetSettingsToUI; only the first NumMapUnits entries are scanned.
 */
private STSSUROSoilLayers.MapUnit TheMapUnits[];
private int NumMapUnits;
/**
 * Starts at 0 and only grows, because it is raised to any larger horizon bottom depth; it is not
 * reset in SetSettingsToUI.
 */
private double MaxHorizonDepthInMeters;
/**
 * Always six slots, one per text field, but only the first NumDepths are live and passed on.
 */
private double BottomDepths[] = {0,0,0,0,0,0};
/**
 * Ranges from 2 to 6, the values offered by NumLayersComboBox, whose index is NumDepths - 2.
 */
private int NumDepths = 4;
/**
 * Optional; DepthsChanged skips it while null, so SetTexturePanel may be called at any time.
 */
private STSSUROSoilTexturePanel TexturePanel;


/**
 * Left empty by the constructor and filled in SetSettingsToUI, so DepthsChanged fails on null
 * entries if it runs before that.
 */
JTextField DepthTextFields[] = new JTextField[6];

/**
 * Drawing panel for legend
 */
public class LegendPanel extends JPanel 
   {
   /**
    * Left margin and top offset of the first swatch, in pixels.
    */
   private static final int GRAPH_PAD = 6;
   
   @Override
   public void paint( Graphics TheGraphics )
     {
      super.paint(TheGraphics);
      
      try {
          
      // Panel_Edit always holds an STSSURGOMapUnitPanel made in initComponents, so the cast holds.
      // Any exception while painting goes to STReport rather than out of paint.
      STSSURGOMapUnitPanel TheEditPanel = (STSSURGOMapUnitPanel)Panel_Edit;     
      if(TheEditPanel != null)
        {
        Graphics2D TheGraphics2D = (Graphics2D)(TheGraphics);
        TheEditPanel.GetNumUsedTextureColors();
        STSSURGOMapUnitPanel.Texture_Colors TheTextureColors[] = TheEditPanel.GetTextureColors();
        int LegendSpacing = 20;
        
        // Draw texture colors
        int PixelY = GRAPH_PAD;
        // Only colours marked Used get a row, so rows stay packed. Each is an 18 by 18 swatch with
        // a black outline, labelled with its first texture name, 20 pixels below the last; the
        // third used colour sits at y = 6 + 2*20 = 46.
        for(int LoopCount = 0; LoopCount < TheTextureColors.length; LoopCount++)
           { 
           if(TheTextureColors[LoopCount].Used == false)
             continue;
           TheGraphics.setColor(TheTextureColors[LoopCount].TheColor);
           TheGraphics.fillRect(GRAPH_PAD,PixelY,18,18);
           TheGraphics.setColor(Color.BLACK);
           TheGraphics.drawRect(GRAPH_PAD,PixelY,18,18);
           TheGraphics.drawString(TheTextureColors[LoopCount].Textures[0],
                                  GRAPH_PAD + 28,PixelY + 16);
           PixelY = PixelY + LegendSpacing;    
           }
        }
      
      } // end try
          
      catch (Exception e)
        {
        STReport.Error(e);    
        }
     }
   
   };

/**
 * Do the things necessary whenever depths are changed
 */
private void DepthsChanged()
  {
  // The drawing panel and the texture panel get the same six-slot array plus the live count, not a
  // trimmed copy.
  STSSURGOMapUnitPanel TheEditPanel = (STSSURGOMapUnitPanel)Panel_Edit;    
  Panel_Edit.repaint();
  TheEditPanel.DepthsChanged(BottomDepths,NumDepths);
  if(TexturePanel != null)
      TexturePanel.DepthsChanged(BottomDepths,NumDepths); 
     
  // Fields below NumDepths stay editable and the rest are greyed out; with 3 layers, fields 1 to 3
  // are on and 4 to 6 off.
  for (int LoopCount = 0;LoopCount < DepthTextFields.length;LoopCount++)
        {
        if(LoopCount < NumDepths)
             DepthTextFields[LoopCount].setEnabled(true);
        else DepthTextFields[LoopCount].setEnabled(false);
        }
   // Done last, so the process gets the depths after the display panels have been told.
   SetBottomDepths();
  }

/**
 * Set bottom depths in process
 */
private void SetBottomDepths()
  {
  
  // Final destination will be in meters
  STSSUROSoilLayers TheProcess = (STSSUROSoilLayers)GetObject();
  // Copies only the live depths into a new array sized NumDepths, so the process gets, for
  // example, three values when three layers are chosen, never the unused trailing slots.
  double FinalDepths[] = new double[NumDepths];
  for(int LoopCount = 0;LoopCount < NumDepths;LoopCount++)
        FinalDepths[LoopCount] = BottomDepths[LoopCount];
  TheProcess.SetBottomDepths(FinalDepths);    
  }

/**
 * Set the percentage cut off for hiding components
 */
private void HideComponentPercentTextFieldChanged()
  throws Exception
  {
  // Returns while SetSettingsToUI is filling the fields, so loading settings never writes back
  // into the process.
  if(NumBlocks != 0)
    return;    
    
  double HideComponentPercent = 0.;
  String TheText = HideComponentPercentTextField.getText();
  try
    {
    HideComponentPercent = Double.parseDouble(TheText);
    }
         
  catch (Exception e)
    {
    // On bad text the error is reported but the method carries on, so the process gets a
    // percentage of 0.
    STReport.Error("Sorry, the percentage to hide components must be a decimal number.");    
    }
  
  // The process is updated first, then the drawing panel is told the cutoff changed so it can
  // redraw with the new value.
  STSSUROSoilLayers TheProcess = (STSSUROSoilLayers)GetObject();
  TheProcess.SetHideComponentPercent(HideComponentPercent);
  STSSURGOMapUnitPanel TheEditPanel = (STSSURGOMapUnitPanel)Panel_Edit;  
  TheEditPanel.HideComponentsBelowChanged();  
  }

/**
 * Set the settings to the user interface
 */
@Override
public void SetSettingsToUI() throws Exception
  {
  super.SetSettingsToUI();

  // Raises the guard for the whole load; it is lowered at the end, and an exception in between
  // leaves it raised.
  NumBlocks++;
   
  STSSUROSoilLayers TheProcess = (STSSUROSoilLayers)GetObject();
  // Map units must be set up before the drawing panel gets the process and before GetMapUnits is
  // read below.
  TheProcess.SetupMapUnits();  
  STSSURGOMapUnitPanel TheEditPanel = (STSSURGOMapUnitPanel)Panel_Edit;
  TheEditPanel.SetProcess(TheProcess);
  
  // Deal with depth to hiding components
  double HideComponentPercent = TheProcess.GetHideComponentPercent(); 
  HideComponentPercentTextField.setText(Double.toString(HideComponentPercent));
  
  // Setup everything
  TheEditPanel.SetBorderColor(Color.BLUE);
  TheEditPanel.SetName("Depth");
  TheMapUnits = TheProcess.GetMapUnits();
  NumMapUnits = TheProcess.GetNumMapUnits();

  // Find the maximum depth over all the horizons
  int NumComponents = 0;
  // Walks every horizon of every component of every map unit to find the deepest bottom.
  // NumComponents is counted along the way but not used later in this method.
  for(int MapIndex = 0; MapIndex < NumMapUnits; MapIndex ++)
    {
    STSSUROSoilLayers.MapUnit TheMapUnit = TheMapUnits[MapIndex]; 
    for (int ComponentIndex = 0; ComponentIndex < TheMapUnit.NumComponents; ComponentIndex ++)
       {
       NumComponents++;
       STSSUROSoilLayers.Component TheComponent = TheMapUnit.TheComponents[ComponentIndex];
       
       STSSUROSoilLayers.Horizon TheHorizons[] = TheComponent.Horizons;
       for(int HorizonIndex = 0; HorizonIndex < TheComponent.NumHorizons; 
                                                 HorizonIndex ++)
          {
          // Get the bottom depth
          double BottomDepth = TheHorizons[HorizonIndex].GetBottomDepthInMeters();
          // A bottom depth of -1 marks a horizon with no depth and is skipped, so it never counts
          // as the maximum.
          if(BottomDepth != -1.)
              if(BottomDepth > MaxHorizonDepthInMeters)
                  MaxHorizonDepthInMeters = BottomDepth;
          }
       }
    }
  
  // Now set up the defaults for the depths (in meters)
  double DepthInterval = MaxHorizonDepthInMeters/NumDepths;
  // Splits the deepest bottom into equal layers; a 2.0 m maximum with 4 layers gives 0.5, 1.0, 1.5
  // and 2.0. With no horizons the maximum stays 0 and every default is 0.
  for(int LoopCount = 0;LoopCount < NumDepths;LoopCount ++)
             BottomDepths[LoopCount] = (LoopCount + 1)*DepthInterval;

  // Set up the text fields
  DepthTextFields[0] = SoilDepthField1;
  DepthTextFields[1] = SoilDepthField2;
  DepthTextFields[2] = SoilDepthField3;
  DepthTextFields[3] = SoilDepthField4;
  DepthTextFields[4] = SoilDepthField5;
  DepthTextFields[5] = SoilDepthField6;
  // All six fields show a value; slots past NumDepths keep whatever they held before, which is 0
  // on the first load.
  for (int LoopCount = 0;LoopCount < 6;LoopCount++)
        DepthTextFields[LoopCount].setText(Double.toString(BottomDepths[LoopCount]));    
  
  // Message each postion to set the bottom depths
  NumLayersComboBox.setSelectedIndex(NumDepths - 2);
  // The combo index NumDepths - 2 matches the list order, so 4 layers selects index 2, the entry
  // "4". DepthsChanged then pushes the defaults to the panels and the process.
  DepthsChanged();     

  // Lowers the guard so later Update presses can change the hide percentage.
  NumBlocks--;    
  }  

/**
 * Get the settings from the user interface
 */
@Override
public void GetSettingsFromUI() throws Exception
  {
  super.GetSettingsFromUI();
  // Pushes the live depths to the process again, even if no depth event fired since the last
  // change.
  SetBottomDepths();
  } 
   
/**
 * Builds the child components, then registers the drawing panel and the legend with
 * STSettingsPanel's sticky behaviour using the STBaseDialog options shown.
 */
public STSSURGOSoilDepthPanel()
  throws Exception
  {
  initComponents();
  
  UpdateBounds();
  
  // The drawing panel gets SIZE on both sticky settings and the legend gets NONE then SIZE, each
  // with 10 pixel margins.
  MakeSticky(Panel_Edit,STBaseDialog.STICKY.SIZE,STBaseDialog.STICKY.SIZE,
                                                                       10,10);
  MakeSticky(LegendPanel,STBaseDialog.STICKY.NONE,STBaseDialog.STICKY.SIZE,
                                                                       10,10);
  
  
  
  }

/**
 * Set the texture panel 
 * @param New the new texture panel
 */
public void SetTexturePanel(STSSUROSoilTexturePanel New) {TexturePanel = New;}

/**
 * Get the depths in meters
 * @return the depths
 */
public double[] GetDepths() {return BottomDepths;}

/**
 * Get the number of depths
 * @return the number of depths
 */
public int GetNumDepths() {return NumDepths;}
  
/**
 * Lays out every child at fixed pixel bounds and wires listeners that forward to the handler
 * methods below.
 */
private void initComponents()
   {
   Panel_Edit = new STSSURGOMapUnitPanel();
   SoilDepthField1 = new javax.swing.JTextField();
   SoilDepthField2 = new javax.swing.JTextField();
   SoilDepthField3 = new javax.swing.JTextField();
   SoilDepthField4 = new javax.swing.JTextField();
   SoilDepthField5 = new javax.swing.JTextField();
   SoilDepthField6 = new javax.swing.JTextField();
   jLabel1 = new javax.swing.JLabel();
   jLabel2 = new javax.swing.JLabel();
   NumLayersComboBox = new javax.swing.JComboBox<>();
   jLabel3 = new javax.swing.JLabel();
   HideComponentPercentTextField = new javax.swing.JTextField();
   jLabel4 = new javax.swing.JLabel();
   UpdateButton = new javax.swing.JButton();
   // Refers to the inner LegendPanel class; the field with the same name is typed as JPanel.
   LegendPanel = new LegendPanel();

   Panel_Edit.setBackground(new java.awt.Color(255, 255, 255));
   Panel_Edit.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
   // A null layout, so any children placed in the drawing panel need their own bounds.
   Panel_Edit.setLayout(null);

   add(Panel_Edit);
   Panel_Edit.setBounds(130, 80, 680, 390);

   SoilDepthField1.setText("0");
   SoilDepthField1.addFocusListener(new java.awt.event.FocusAdapter()
   {
      public void focusLost(java.awt.event.FocusEvent evt)
      {
         SoilDepthField1FocusLost(evt);
      }
   });
   SoilDepthField1.addActionListener(new java.awt.event.ActionListener()
   {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
         SoilDepthField1ActionPerformed(evt);
      }
   });
   add(SoilDepthField1);
   SoilDepthField1.setBounds(20, 80, 60, 20);

   SoilDepthField2.setText("0");
   SoilDepthField2.addFocusListener(new java.awt.event.FocusAdapter()
   {
      public void focusLost(java.awt.event.FocusEvent evt)
      {
         SoilDepthField2FocusLost(evt);
      }
   });
   SoilDepthField2.addActionListener(new java.awt.event.ActionListener()
   {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
         SoilDepthField2ActionPerformed(evt);
      }
   });
   add(SoilDepthField2);
   SoilDepthField2.setBounds(20, 110, 60, 20);

   SoilDepthField3.setText("0");
   SoilDepthField3.addFocusListener(new java.awt.event.FocusAdapter()
   {
      public void focusLost(java.awt.event.FocusEvent evt)
      {
         SoilDepthField3FocusLost(evt);
      }
   });
   add(SoilDepthField3);
   SoilDepthField3.setBounds(20, 140, 60, 20);

   SoilDepthField4.setText("0");
   SoilDepthField4.addFocusListener(new java.awt.event.FocusAdapter()
   {
      public void focusLost(java.awt.event.FocusEvent evt)
      {
         SoilDepthField4FocusLost(evt);
      }
   });
   SoilDepthField4.addActionListener(new java.awt.event.ActionListener()
   {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
         SoilDepthField4ActionPerformed(evt);
      }
   });
   add(SoilDepthField4);
   SoilDepthField4.setBounds(20, 170, 60, 20);

   SoilDepthField5.setText("0");
   SoilDepthField5.setMinimumSize(new java.awt.Dimension(60, 20));
   SoilDepthField5.setPreferredSize(new java.awt.Dimension(50, 20));
   SoilDepthField5.addFocusListener(new java.awt.event.FocusAdapter()
   {
      public void focusLost(java.awt.event.FocusEvent evt)
      {
         SoilDepthField5FocusLost(evt);
      }
   });
   add(SoilDepthField5);
   SoilDepthField5.setBounds(20, 200, 60, 20);

   SoilDepthField6.setText("0");
   SoilDepthField6.setPreferredSize(new java.awt.Dimension(70, 20));
   SoilDepthField6.addFocusListener(new java.awt.event.FocusAdapter()
   {
      public void focusLost(java.awt.event.FocusEvent evt)
      {
         SoilDepthField6FocusLost(evt);
      }
   });
   add(SoilDepthField6);
   SoilDepthField6.setBounds(20, 230, 60, 20);

   jLabel1.setText("Bottom Depths (m)");
   add(jLabel1);
   jLabel1.setBounds(20, 50, 100, 20);

   jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
   jLabel2.setText("Number of Layers: ");
   add(jLabel2);
   jLabel2.setBounds(130, 40, 110, 20);

   // The entries are the only allowed layer counts; NumLayersComboBoxActionPerformed parses the
   // chosen text back into NumDepths.
   NumLayersComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]
   {"2", "3", "4", "5", "6"}));
   NumLayersComboBox.addActionListener(new java.awt.event.ActionListener()
   {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
         NumLayersComboBoxActionPerformed(evt);
      }
   });
   add(NumLayersComboBox);
   NumLayersComboBox.setBounds(240, 40, 150, 20);

   jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
   jLabel3.setText("Hide Components Below: ");
   add(jLabel3);
   jLabel3.setBounds(420, 40, 150, 20);

   HideComponentPercentTextField.setText("0");
   // The property listener forwards to an empty handler, so the hide percentage is applied only by
   // the Update button.
   HideComponentPercentTextField.addPropertyChangeListener(new java.beans.PropertyChangeListener()
   {
      public void propertyChange(java.beans.PropertyChangeEvent evt)
      {
         HideComponentPercentTextFieldPropertyChange(evt);
      }
   });
   add(HideComponentPercentTextField);
   HideComponentPercentTextField.setBounds(570, 40, 60, 20);

   jLabel4.setText(" percent");
   add(jLabel4);
   jLabel4.setBounds(640, 40, 60, 20);

   // Update is the only control that applies the hide-components percentage.
   UpdateButton.setText("Update");
   UpdateButton.addActionListener(new java.awt.event.ActionListener()
   {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
         UpdateButtonActionPerformed(evt);
      }
   });
   add(UpdateButton);
   UpdateButton.setBounds(710, 40, 73, 23);

   LegendPanel.setBackground(new java.awt.Color(255, 255, 255));
   LegendPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());

   add(LegendPanel);
   LegendPanel.setBounds(10, 270, 110, 200);
   }

    private void SoilDepthField2ActionPerformed(ActionEvent evt)
        {}

    private void SoilDepthField4ActionPerformed(ActionEvent evt)
        {}

    private void SoilDepthField1ActionPerformed(ActionEvent evt)
        {}

    /**
     * Each depth field writes its own slot when focus leaves it. The text must parse as a double,
     * otherwise parseDouble throws out of the listener before DepthsChanged runs.
     */
    private void SoilDepthField1FocusLost(java.awt.event.FocusEvent evt) 
        {                                            
        BottomDepths[0] = Double.parseDouble(SoilDepthField1.getText());
        DepthsChanged();
        }                                           

    private void SoilDepthField2FocusLost(java.awt.event.FocusEvent evt) 
        {                                            
        BottomDepths[1] = Double.parseDouble(SoilDepthField2.getText());
        DepthsChanged();
        }                                           

    private void SoilDepthField3FocusLost(java.awt.event.FocusEvent evt) 
        {                                            
        BottomDepths[2] = Double.parseDouble(SoilDepthField3.getText());
        DepthsChanged();
        }                                           

    private void SoilDepthField4FocusLost(java.awt.event.FocusEvent evt) 
        {                                            
        BottomDepths[3] = Double.parseDouble(SoilDepthField4.getText());
        DepthsChanged();
        }                                           

    private void SoilDepthField5FocusLost(java.awt.event.FocusEvent evt)
        {                                            
        BottomDepths[4] = Double.parseDouble(SoilDepthField5.getText());
        DepthsChanged();
        }                                           

    private void SoilDepthField6FocusLost(java.awt.event.FocusEvent evt) 
        {                                            
        BottomDepths[5] = Double.parseDouble(SoilDepthField6.getText());
        DepthsChanged();
        }                                           

    /**
     * Reads the selected item as text, so entry "5" sets NumDepths to 5 and re-enables fields 1 to
     * 5.
     */
    private void NumLayersComboBoxActionPerformed(ActionEvent evt)
        {                                                  
        String Temp = (String)NumLayersComboBox.getSelectedItem();
        NumDepths = Integer.parseInt(Temp);
        DepthsChanged();
        }                                                 

    /**
     * Errors from applying the percentage are reported instead of being thrown out of the button
     * listener.
     */
    private void UpdateButtonActionPerformed(ActionEvent evt)
        {                                             
        try
           {
           HideComponentPercentTextFieldChanged();
           }
        
        catch (Exception e)
           {
           STReport.Error(e);    
           }
        }                                            

    /**
     * Has no body, so property changes on the percentage field have no effect.
     */
    private void HideComponentPercentTextFieldPropertyChange(PropertyChangeEvent evt) 
        {                                                             
    
        }                                                            

    // Variables declaration
    private JPanel Panel_Edit;
    /**
     * Holds the strings "2" to "6"; its index is always NumDepths - 2.
     */
    private JComboBox<String> NumLayersComboBox;
    private javax.swing.JTextField SoilDepthField1;
    private javax.swing.JTextField SoilDepthField2;
    private javax.swing.JTextField SoilDepthField3;
    private javax.swing.JTextField SoilDepthField4;
    private javax.swing.JTextField SoilDepthField5;
    private javax.swing.JTextField SoilDepthField6;
    private javax.swing.JButton UpdateButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    /**
     * Declared as JPanel but built in initComponents as the inner LegendPanel, so its paint
     * override runs.
     */
    private javax.swing.JPanel LegendPanel;
    private javax.swing.JTextField HideComponentPercentTextField;
    // End of variables declaration                   
  }
