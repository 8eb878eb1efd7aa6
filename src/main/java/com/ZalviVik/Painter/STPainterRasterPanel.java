/*
 * Swing settings panel that edits an STPainterRaster: a draw flag, a stretch range, a color ramp
 * and a transparency level. SetSettingsToUI copies the painter's state into the controls, and
 * GetSettingsFromUI writes every control back to the painter. The NumSetSettingsBlocks counter
 * stops write-back while the controls are being filled. The histogram button fills the min and max
 * fields from the layer's raster, and the ramp edit button adds the edited ramp to the selection
 * list. Of all the controls, only the transparency slider writes settings back as soon as it
 * changes.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Exception.STExceptionUserCanceled;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class STPainterRasterPanel extends STSettingsPanel {

     private boolean ReloadEnabled = false;
    // Nonzero while the UI is being filled, so change events do not write back
    private int NumSetSettingsBlocks = 0;
  
     /**
      * The layer is the output host when one is set, otherwise the painter's parent, and either is
      * cast to STLayerRaster. The counter is raised before any control is touched, so the slider's
      * change listener, which calls GetSettingsFromUI, makes no changes during the fill.
      */
     @Override
     public void SetSettingsToUI() throws Exception {
          
         STPainterRaster ThePainter = (STPainterRaster) GetObject();
         STLayerRaster TheLayer = null;
         if (GetOutputHost() != null) {
             TheLayer = (STLayerRaster) GetOutputHost();
         } else {
             TheLayer = (STLayerRaster) ThePainter.GetParent();
         }
         
         NumSetSettingsBlocks++;
         
     // Get values
     CheckBox_DrawRasters.setSelected(ThePainter.GetDrawRasters());
     PanelRaster_Min.setText(Double.toString(ThePainter.GetStretchMin()));
     PanelRaster_Max.setText(Double.toString(ThePainter.GetStretchMax()));
     PanelRaster_Stretch.setSelected(ThePainter.GetStretchFlag());
     
     // A layer with its own palette gets the ramp, stretch, min, max and histogram controls
     // disabled, and its ramp list is left as it was.
     if(TheLayer.GetPalette() != null) {
         ColorRampSelection.setEnabled(false);
        PanelRaster_ColorRamp.setEnabled(false);
        PanelRaster_Stretch.setEnabled(false);
        PanelRaster_Min.setEnabled(false);
        PanelRaster_Max.setEnabled(false);
        PanelRaster_FindHistogram1.setEnabled(false);
     } else {
        // The list is rebuilt with the current ramp, or the "None" placeholder when there is none,
        // as its first entry, followed by what the project's ramp collection fills in.
        ColorRampSelection.removeAllItems();      
        if (ThePainter.GetColorRamp() == null) {
             ColorRampSelection.addItem("None");          
         } else {
             ColorRampSelection.addItem(ThePainter.GetColorRamp());       
         }
      STApp.GetProject().GetColorRamps().Fill(ColorRampSelection, ThePainter.GetColorRamp(), false);       
     }   
     // The slider is set while the counter is still raised, so its change event does not push
     // values back into the painter.
     Transparency.setValue(ThePainter.GetTransparency());
     
         NumSetSettingsBlocks--;
     }


     /**
      * Does nothing while the counter is nonzero. Otherwise the draw flag is set first, then the
      * min and max text goes through Double.parseDouble. Text that does not parse, such as
      * "Undefined", throws NumberFormatException and leaves the ramp and transparency unchanged.
      */
     @Override
     public void GetSettingsFromUI() throws Exception {
         STPainterRaster TheItem = (STPainterRaster) GetObject();
     
         if (NumSetSettingsBlocks == 0) {
         
                 STPainterRaster ThePainter = TheItem;


                 ThePainter.SetDrawRasters(CheckBox_DrawRasters.isSelected());
                 ThePainter.SetStretch(PanelRaster_Stretch.isSelected(), 
                         Double.parseDouble(PanelRaster_Min.getText()), 
                         Double.parseDouble(PanelRaster_Max.getText()));

                 // Get color ramp
                 STColorRamp TheColorRamp = null;
                 Object Item = ColorRampSelection.getSelectedItem();
                 // An empty selection or the "None" string maps to a null ramp. Any other item is
                 // cast to STColorRamp, so the list must hold only ramps apart from that
                 // placeholder.
                 if (Item == null || Item.equals("None")) {        

                 } else {
                     TheColorRamp = (STColorRamp) Item;
                 }

                  ThePainter.SetColorRamp(TheColorRamp);
                  
                  ThePainter.SetTransparency(Transparency.getValue());

         }
     }
  
     public STPainterRasterPanel() {
         initComponents();
     }
  
     /**
      * Only the text fields change here. The painter picks up the values on the next
      * GetSettingsFromUI; for example 0 and 255 are shown as "0.0" and "255.0".
      */
     public void SetRasterMinMax(double Min, double Max) {
         PanelRaster_Min.setText(Double.toString(Min));
          PanelRaster_Max.setText(Double.toString(Max));       
     }
     
     /**
      * Labels take their text from the Painter Bundle resource, and each control is placed with
      * fixed setBounds coordinates.
      */
     private void initComponents() {

jLabel33 = new JLabel();
jLabel34 = new JLabel();
ColorRampSelection = new JComboBox<>();
jLabel37 = new JLabel();
PanelRaster_Min = new JTextField();
PanelRaster_Max = new JTextField();
PanelRaster_Stretch = new JCheckBox();
PanelRaster_ColorRamp = new JButton();
PanelRaster_FindHistogram1 = new JButton();
CheckBox_DrawRasters = new JCheckBox();
Transparency = new JSlider();
jLabel23 = new JLabel();
jLabel19 = new JLabel();
jLabel25 = new JLabel();

//======== this ========

ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/Painter/Bundle");
jLabel33.setText(bundle.getString("STPainterRasterPanel.jLabel33.text"));
add(jLabel33);
jLabel33.setBounds(280, 50, 60, 20);

jLabel34.setText(bundle.getString("STPainterRasterPanel.jLabel34.text"));
add(jLabel34);
jLabel34.setBounds(280, 80, 60, 20);

// Until SetSettingsToUI rebuilds it, the list holds only the "None" placeholder that
// GetSettingsFromUI maps to no ramp.
ColorRampSelection.setModel(new DefaultComboBoxModel<>(new String[] {
    "None"
}));
ColorRampSelection.addActionListener(new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent e) {
        ColorRampSelectionActionPerformed(e);
    }
});
add(ColorRampSelection);
ColorRampSelection.setBounds(340, 160, 180, 30);

jLabel37.setHorizontalAlignment(SwingConstants.RIGHT);
jLabel37.setText(bundle.getString("STPainterRasterPanel.jLabel37.text"));
add(jLabel37);
jLabel37.setBounds(260, 160, 80, 30);
add(PanelRaster_Min);
PanelRaster_Min.setBounds(340, 50, 140, 20);
add(PanelRaster_Max);
PanelRaster_Max.setBounds(340, 80, 140, 20);

//---- PanelRaster_Stretch ----
PanelRaster_Stretch.setText(bundle.getString("STPainterRasterPanel.PanelRaster_Stretch.text"));
add(PanelRaster_Stretch);
PanelRaster_Stretch.setBounds(310, 20, 140, 23);

//---- PanelRaster_ColorRamp ----
PanelRaster_ColorRamp.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Edit.png")));
PanelRaster_ColorRamp.addActionListener(new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent e) {
        PanelRaster_ColorRampActionPerformed(e);
    }
});
add(PanelRaster_ColorRamp);
PanelRaster_ColorRamp.setBounds(530, 160, 40, 30);

//---- PanelRaster_FindHistogram1 ----
PanelRaster_FindHistogram1.setText(bundle.getString("STPainterRasterPanel.PanelRaster_FindHistogram1.text"));
PanelRaster_FindHistogram1.addActionListener(new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent e) {
        PanelRaster_FindHistogram1ActionPerformed(e);
    }
});
add(PanelRaster_FindHistogram1);
PanelRaster_FindHistogram1.setBounds(490, 50, 80, 20);

//---- CheckBox_DrawRasters ----
CheckBox_DrawRasters.setText(bundle.getString("STPainterRasterPanel.CheckBox_DrawRasters.text"));
add(CheckBox_DrawRasters);
CheckBox_DrawRasters.setBounds(20, 20, 130, 23);

//---- Transparency ----
Transparency.setMaximum(255);
Transparency.setValue(255);
Transparency.setInverted(true);
Transparency.addChangeListener(new ChangeListener() {
    @Override
    public void stateChanged(ChangeEvent e) {
        TransparencyStateChanged(e);
    }
});
add(Transparency);
Transparency.setBounds(40, 140, 200, 24);

jLabel23.setText(bundle.getString("STPainterRasterPanel.jLabel23.text"));
add(jLabel23);
jLabel23.setBounds(100, 120, 110, 20);

jLabel19.setText(bundle.getString("STPainterRasterPanel.jLabel19.text"));
add(jLabel19);
jLabel19.setBounds(40, 170, 70, 20);

jLabel25.setText(bundle.getString("STPainterRasterPanel.jLabel25.text"));
add(jLabel25);
jLabel25.setBounds(210, 170, 40, 20);
}

     private JComboBox ColorRampSelection;
     private JSlider Transparency;
     private JLabel jLabel19;
     private JLabel jLabel23;
     private JLabel jLabel25;
     private JLabel jLabel33;
     private JLabel jLabel34;
     private JLabel jLabel37;
     private JCheckBox CheckBox_DrawRasters;
     private JTextField PanelRaster_Max;
     private JButton PanelRaster_ColorRamp;
     private JCheckBox PanelRaster_Stretch;
     private JTextField PanelRaster_Min;
     private JButton PanelRaster_FindHistogram1;
      
     /**
      * Edits the selected ramp, or a new STColorRamp when the selection is the "None" string or
      * empty. After the dialog returns, the ramp is added and selected. Editing a ramp already in
      * the list therefore adds it a second time, since the combo model does not check for
      * duplicates.
      */
     private void PanelRaster_ColorRampActionPerformed(ActionEvent evt) {
         try {
        
             // Get color ramp
               STColorRamp TheColorRamp = null;
             Object Temp = ColorRampSelection.getSelectedItem();
             if (Temp == null || (Temp instanceof STColorRamp == false)) {
                 TheColorRamp = new STColorRamp();
             } else {
                 TheColorRamp = (STColorRamp) Temp;
             }
             
             STSettingsDialog TheDialog = 
                     TheColorRamp.NewSettingsDialog(null, true, true);
             TheDialog.SetOKRunsProcess(false);
             TheDialog.setVisible(true);
             
             ColorRampSelection.addItem(TheColorRamp);
             // The selection change fires the combo's action listener, which is empty, so the
             // painter gets the new ramp only on a later GetSettingsFromUI.
             ColorRampSelection.setSelectedItem(TheColorRamp);
             
         } catch (Exception e) {
             STReport.Error(e);
         }
     }
  
     /**
      * The layer is looked up from the painter's parent first and falls back to the output host,
      * the reverse of the order in SetSettingsToUI. Element 0 of the overall min/max array goes to
      * the min field and element 1 to the max field.
      */
     private void PanelRaster_FindHistogram1ActionPerformed(ActionEvent evt) {
         STPainterRaster ThePainter = 
                 (STPainterRaster) GetObject();
         STLayerRaster TheLayer = null;
         STRaster TheRaster = null;
         
         try {
             if (ThePainter != null) {
                 TheLayer = (STLayerRaster) ThePainter.GetParent();
             }
             if (TheLayer == null) {
                 TheLayer = (STLayerRaster) GetOutputHost();
             }
             
             TheRaster = TheLayer.GetRaster();
             if (TheRaster != null) {
                 double[][] MinMax = TheRaster.GetMinMaxes();
                 double[] OverallMinMax = 
                         STRasterHistogram.GetOverallMinMaxes(MinMax);
                 if (MinMax != null) {

                     PanelRaster_Min.setText(Double.toString(OverallMinMax[0]));
                     PanelRaster_Max.setText(Double.toString(OverallMinMax[1]));
                 } else {
                     PanelRaster_Min.setText("Undefined");
                     PanelRaster_Max.setText("Undefined");
                 }
             }
             // The stretch box is ticked even when the layer has no raster and the fields keep
             // their old text.
             PanelRaster_Stretch.setSelected(true);
         } catch (STExceptionUserCanceled user) {
             // User cancels are OK
         } catch (Exception rasterMinMaxException) {
             STReport.Error(rasterMinMaxException);
         }      
     }

    /**
     * Each slider movement writes every setting back, not only transparency, so bad min or max
     * text is reported here through STReport.Error.
     */
    private void TransparencyStateChanged(ChangeEvent evt) {
        try {
            GetSettingsFromUI();
        } catch (Exception e) {
            STReport.Error(e);
        }
    }

    /**
     * Ramp choices reach the painter only through GetSettingsFromUI, not through this handler.
     */
    private void ColorRampSelectionActionPerformed(ActionEvent evt) {
    }

}
