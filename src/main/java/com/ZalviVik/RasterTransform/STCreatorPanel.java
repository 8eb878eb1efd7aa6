/*
 * Swing panel that edits the settings of an STCreator process. SetSettingsToUI copies the
 * process's pixel size, pixel width, pixel and data types, band count, fill range and type, bounds
 * and output into the widgets, and GetSettingsFromUI parses them back into the process.
 * UpdateNumBands ties the band-count field to the pixel type and runs again on each pixel-type
 * change. The copy-settings button lets the user pick a raster layer from the process's first
 * output host and loads that raster through SetToRaster, which saves the panel, applies the
 * raster, then refreshes the panel. SetSettingsToUI must run before GetSettingsFromUI, because it
 * fills the combo boxes with the enum values the latter casts to.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Utility.STGUIUtil;

import javax.swing.JOptionPane;

public class STCreatorPanel extends STProcessPanel {

    /**
     * Saves the panel into the process first, so edits the raster does not cover survive, then
     * lets the process take its settings from the raster and redraws the fields from the result.
     * If a field fails to parse, the exception stops the sequence before the raster is applied and
     * is only reported.
     */
    private void SetToRaster(STRaster TheRaster)
    {
        STCreator TheProcess=(STCreator)GetObject();
            
        try {
            GetSettingsFromUI();
            TheProcess.SetToRaster(TheRaster);
            SetSettingsToUI();
        } catch (Exception e) { STReport.Error(e); }
    }

    /**
     * Writes the selected pixel type into the process and then decides whether the user may type a
     * band count: for any type other than N_BAND the field shows the count the process holds after
     * the type change and is disabled, while N_BAND leaves it editable.
     */
    private void UpdateNumBands() throws Exception
    {
        STCreator TheProcess=(STCreator)GetObject();
    
        STRaster.PIXEL_TYPE PixelType=(STRaster.PIXEL_TYPE)ComboBox_PixelType.getSelectedItem();
        // A null selection, such as an empty combo box, leaves both the process and the field
        // untouched.
        if (PixelType==null) return;
        
        TheProcess.SetPixelType(PixelType);
        
        if (PixelType != STRaster.PIXEL_TYPE.N_BAND)
        {
            TextField_NumBands.setText(Integer.toString(TheProcess.GetNumBands()));
            TextField_NumBands.setEnabled(false);
        } else TextField_NumBands.setEnabled(true);
    }
        
    @Override
    public void SetSettingsToUI() throws Exception
    {
        super.SetSettingsToUI();
        
        STCreator TheProcess=(STCreator)GetObject();
        
        TextField_WidthPixels.setText(Integer.toString(TheProcess.GetWidthInPixels()));
        TextField_HeightPixels.setText(Integer.toString(TheProcess.GetHeightInPixels()));
        TextField_PixelWidth.setText(Double.toString(TheProcess.GetPixelWidth()));
        
        // SetupComboBox replaces the string list built in initComponents with the enum values, so
        // the selected items become the enum constants that GetSettingsFromUI casts.
        STGUIUtil.SetupComboBox(ComboBox_PixelType, STRaster.PIXEL_TYPE.values(), true);
        // Selecting by ordinal lines up only while the combo box lists the values in the order
        // values() returns them; the data type below is selected by item instead.
        ComboBox_PixelType.setSelectedIndex(TheProcess.GetPixelType().ordinal());        
    
        STGUIUtil.SetupComboBox(ComboBox_DataType, STRaster.DATA_TYPE.values(), true);
        ComboBox_DataType.setSelectedItem(TheProcess.GetDataType());
        
        // The stored count is written before UpdateNumBands so that for N_BAND it stays in the
        // editable field, while for other types UpdateNumBands overwrites it with the count
        // implied by the type.
        TextField_NumBands.setText(Integer.toString(TheProcess.GetNumBands()));
        
        MinFillValue.setText(Double.toString(TheProcess.GetMinFillValue()));
        MaxFillValue.setText(Double.toString(TheProcess.GetMaxFillValue()));
        
        STGUIUtil.SetupComboBox(ComboBox_FillType, STFiller.FILL_TYPE.values(), true);
        ComboBox_FillType.setSelectedIndex(TheProcess.GetFillType().ordinal());
    
        // Runs after the pixel type is selected and the count written, so the band field's enabled
        // state matches the shown type.
        UpdateNumBands();
    
        STBounds Temp=TheProcess.GetBounds();
        // With no bounds on the process the fields show a default box; read as x, y, width,
        // height, as in CropByRef, it spans x from -180 to 180 and y from 90 down to -90.
        if (Temp==null) Temp=new STBounds(-180.0,90.0,360.0,-180.0);
        
        TextField_Top.setText(Double.toString(Temp.GetYMax()));
        TextField_Bottom.setText(Double.toString(Temp.GetYMin()));
        TextField_Left.setText(Double.toString(Temp.GetXMin()));
        TextField_Right.setText(Double.toString(Temp.GetXMax()));
        
        // Fills the output control for output index 0 from the process.
        SetupOutputLayer(0, (STOutputControl)OutputControl_0);
    }

    @Override
    public void GetSettingsFromUI() throws Exception
    {
        super.GetSettingsFromUI();
        
        STCreator TheProcess=(STCreator)GetObject();
        
        // Each parse throws on empty or non-numeric text, for example a width of "12a"; setters
        // that ran before the failing field have already changed the process, so a failure can
        // leave it partly updated.
        TheProcess.SetWidthInPixels(Integer.parseInt(TextField_WidthPixels.getText()));
        TheProcess.SetHeightInPixels(Integer.parseInt(TextField_HeightPixels.getText()));
        TheProcess.SetPixelWidth(Double.parseDouble(TextField_PixelWidth.getText()));
        
        // Pixel type is set before the band count, so the count from the field is the last one
        // written even if setting the type changes it; the field is parsed even while it is
        // disabled.
        TheProcess.SetPixelType((STRaster.PIXEL_TYPE)ComboBox_PixelType.getSelectedItem());
    
        TheProcess.SetDataType((STRaster.DATA_TYPE)ComboBox_DataType.getSelectedItem());
        
        TheProcess.SetNumBands(Integer.parseInt(TextField_NumBands.getText()));
    
        TheProcess.SetMinFillValue(Double.parseDouble(MinFillValue.getText()));
        TheProcess.SetMaxFillValue(Double.parseDouble(MaxFillValue.getText()));
        
        TheProcess.SetFillType((STFiller.FILL_TYPE)ComboBox_FillType.getSelectedItem());
    
        // A new bounds object is filled edge by edge from the four text fields and replaces the
        // process's bounds, so each of the four fields must hold a number.
        STBounds Temp=new STBounds();
        Temp.PositionYMax(Double.parseDouble(TextField_Top.getText()));
        Temp.SetYMin(Double.parseDouble(TextField_Bottom.getText()));
        Temp.PositionXMin(Double.parseDouble(TextField_Left.getText()));
        Temp.SetXMax(Double.parseDouble(TextField_Right.getText()));
    
        TheProcess.SetBounds(Temp);
        
        // Writes output control 0 back to the process's first output.
        SetOutput(0,(STOutputControl)OutputControl_0);
    }

    /**
     * Creates new form STCreatorPanel
     */
    public STCreatorPanel() {
        // Only builds the widgets; the fields stay empty until SetSettingsToUI is called.
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        TextField_WidthPixels = new javax.swing.JTextField();
        TextField_HeightPixels = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        ComboBox_DataType = new javax.swing.JComboBox<>();
        jLabel3 = new javax.swing.JLabel();
        TextField_NumBands = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        Label_East = new javax.swing.JLabel();
        TextField_Left = new javax.swing.JTextField();
        TextField_Bottom = new javax.swing.JTextField();
        TextField_Right = new javax.swing.JTextField();
        TextField_Top = new javax.swing.JTextField();
        Label_East1 = new javax.swing.JLabel();
        Label_East2 = new javax.swing.JLabel();
        Label_East3 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        TextField_PixelWidth = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        MinFillValue = new javax.swing.JTextField();
        jLabel7 = new javax.swing.JLabel();
        ComboBox_PixelType = new javax.swing.JComboBox<>();
        jLabel8 = new javax.swing.JLabel();
        Label_PixelUnits = new javax.swing.JLabel();
        ComboBox_FillType = new javax.swing.JComboBox<>();
        jLabel9 = new javax.swing.JLabel();
        jLabel15 = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        MaxFillValue = new javax.swing.JTextField();
        CopySettingsFrom = new javax.swing.JButton();
        // Created as an STOutputControl for output index 0 but held in a JPanel field, so every
        // use casts it back.
        OutputControl_0 = new STOutputControl(this, "",0);

        // No layout manager: each widget is placed with setBounds in panel pixels, so moving one
        // means editing its rectangle.
        setLayout(null);
        add(TextField_WidthPixels);
        TextField_WidthPixels.setBounds(90, 10, 90, 20);
        add(TextField_HeightPixels);
        TextField_HeightPixels.setBounds(90, 40, 90, 20);

        // Label and button texts come from this resource bundle by key.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/RasterTransform/Bundle"); 
        jLabel1.setText(bundle.getString("STCreatorPanel.jLabel1.text")); // NOI18N
        add(jLabel1);
        jLabel1.setBounds(190, 40, 60, 20);

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel2.setText(bundle.getString("STCreatorPanel.jLabel2.text")); // NOI18N
        add(jLabel2);
        jLabel2.setBounds(20, 40, 70, 20);

        // This string list is only a placeholder until SetSettingsToUI installs the enum values;
        // the same holds for the pixel-type and fill-type lists below.
        ComboBox_DataType.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "8-bit unsigned integers", "16-bit unsigned integers", "16-bit signed integers", "32-bit signed integers", "32-bit floating point", "64-bit floating point (doubles)" }));
        ComboBox_DataType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ComboBox_DataTypeActionPerformed(evt);
            }
        });
        add(ComboBox_DataType);
        ComboBox_DataType.setBounds(360, 70, 170, 22);

        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel3.setText(bundle.getString("STCreatorPanel.jLabel3.text")); // NOI18N
        add(jLabel3);
        jLabel3.setBounds(260, 40, 100, 20);
        add(TextField_NumBands);
        TextField_NumBands.setBounds(360, 40, 170, 20);

        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel4.setText(bundle.getString("STCreatorPanel.jLabel4.text")); // NOI18N
        add(jLabel4);
        jLabel4.setBounds(260, 70, 100, 20);

        Label_East.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        Label_East.setText(bundle.getString("STCreatorPanel.Label_East.text")); // NOI18N
        add(Label_East);
        Label_East.setBounds(50, 260, 80, 20);
        add(TextField_Left);
        TextField_Left.setBounds(130, 260, 90, 20);
        add(TextField_Bottom);
        TextField_Bottom.setBounds(250, 300, 100, 20);
        add(TextField_Right);
        TextField_Right.setBounds(380, 260, 110, 20);
        add(TextField_Top);
        TextField_Top.setBounds(250, 230, 100, 20);

        Label_East1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        Label_East1.setText(bundle.getString("STCreatorPanel.Label_East1.text")); // NOI18N
        add(Label_East1);
        Label_East1.setBounds(290, 260, 90, 20);

        Label_East2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        Label_East2.setText(bundle.getString("STCreatorPanel.Label_East2.text")); // NOI18N
        add(Label_East2);
        Label_East2.setBounds(160, 230, 90, 20);

        Label_East3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        Label_East3.setText(bundle.getString("STCreatorPanel.Label_East3.text")); // NOI18N
        add(Label_East3);
        Label_East3.setBounds(150, 300, 100, 20);

        jLabel5.setText(bundle.getString("STCreatorPanel.jLabel5.text")); // NOI18N
        add(jLabel5);
        jLabel5.setBounds(30, 210, 90, 20);
        add(TextField_PixelWidth);
        TextField_PixelWidth.setBounds(90, 70, 90, 20);

        jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel6.setText(bundle.getString("STCreatorPanel.jLabel6.text")); // NOI18N
        add(jLabel6);
        jLabel6.setBounds(20, 70, 70, 20);
        add(MinFillValue);
        MinFillValue.setBounds(360, 140, 170, 20);

        jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel7.setText(bundle.getString("STCreatorPanel.jLabel7.text")); // NOI18N
        add(jLabel7);
        jLabel7.setBounds(240, 170, 120, 20);

        ComboBox_PixelType.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Gray", "RGB", "ARGB", "Palette", "N-Band" }));
        // Each pixel-type change re-runs UpdateNumBands.
        ComboBox_PixelType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ComboBox_PixelTypeActionPerformed(evt);
            }
        });
        add(ComboBox_PixelType);
        ComboBox_PixelType.setBounds(360, 10, 170, 22);

        jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel8.setText(bundle.getString("STCreatorPanel.jLabel8.text")); // NOI18N
        add(jLabel8);
        jLabel8.setBounds(260, 10, 100, 20);

        Label_PixelUnits.setText(bundle.getString("STCreatorPanel.Label_PixelUnits.text")); // NOI18N
        add(Label_PixelUnits);
        Label_PixelUnits.setBounds(190, 70, 50, 20);

        ComboBox_FillType.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Nothing", "Single Value", "Sine Pattern", "Grid Lines", "Color Pane Test (Red=0, Green=127, Blue=255)", "Top to Bottom Gradient", "Bottom to Top Gradient", "Left to Right Gradient", "Right to Left Gradient" }));
        // Each fill-type change renames the output after the chosen fill type.
        ComboBox_FillType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ComboBox_FillTypeActionPerformed(evt);
            }
        });
        add(ComboBox_FillType);
        ComboBox_FillType.setBounds(360, 110, 170, 22);

        jLabel9.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel9.setText(bundle.getString("STCreatorPanel.jLabel9.text")); // NOI18N
        add(jLabel9);
        jLabel9.setBounds(250, 110, 110, 20);

        jLabel15.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel15.setText(bundle.getString("STCreatorPanel.jLabel15.text")); // NOI18N
        add(jLabel15);
        jLabel15.setBounds(20, 360, 120, 20);

        jLabel10.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel10.setText(bundle.getString("STCreatorPanel.jLabel10.text")); // NOI18N
        add(jLabel10);
        jLabel10.setBounds(10, 10, 80, 20);

        jLabel11.setText(bundle.getString("STCreatorPanel.jLabel11.text")); // NOI18N
        add(jLabel11);
        jLabel11.setBounds(190, 10, 50, 20);

        jLabel12.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel12.setText(bundle.getString("STCreatorPanel.jLabel12.text")); // NOI18N
        add(jLabel12);
        jLabel12.setBounds(240, 140, 120, 20);
        add(MaxFillValue);
        MaxFillValue.setBounds(360, 170, 170, 20);

        CopySettingsFrom.setText(bundle.getString("STCreatorPanel.CopySettingsFrom.text")); // NOI18N
        // Opens the layer picker that copies a raster's settings into the panel.
        CopySettingsFrom.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CopySettingsFromActionPerformed(evt);
            }
        });
        add(CopySettingsFrom);
        CopySettingsFrom.setBounds(40, 120, 170, 30);

        OutputControl_0.setName("OutputControl_0"); // NOI18N
        add(OutputControl_0);
        OutputControl_0.setBounds(150, 350, 620, 40);
    }// </editor-fold>//GEN-END:initComponents

    private void ComboBox_FillTypeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ComboBox_FillTypeActionPerformed
        
        // The selection can be null, for example while the list is empty; the output text is then
        // left as it is.
        if (ComboBox_FillType.getSelectedItem()!=null)
        {
            String NewName=ComboBox_FillType.getSelectedItem().toString();
            STOutputControl TheOutputControl=(STOutputControl)OutputControl_0;
            // The output's text follows the fill type's display string, so picking a fill type
            // renames the output to match.
            TheOutputControl.SetText(NewName);
        }
    }//GEN-LAST:event_ComboBox_FillTypeActionPerformed

    private void CopySettingsFromActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CopySettingsFromActionPerformed
        try
        {    
            STCreator TheProcess=(STCreator)GetObject();
            
            // Get a list of layers from the first output, which is the host we will be
            //  loading from:
            STContent TheHost=TheProcess.GetOutputHost(0);
            // Only names of STLayerRaster content in the first output host are offered.
            String Names[]=TheHost.GetContentNames(STLayerRaster.class);
        
            // Let the user select which layer they want the settings from:
            String Name=null;
            Name=(String)JOptionPane.showInputDialog(null, "Layer:",
                "Select a raster layer to copy the settings from", JOptionPane.PLAIN_MESSAGE,null,Names,"");
    
            // Cancelling the dialog returns null and nothing is loaded.
            if (Name!=null)
            {
                STLayerRaster TheLayer;
                // The layer stays locked while its raster is read and applied; the finally block
                // releases it even if reading the raster throws.
                TheLayer=(STLayerRaster)TheHost.LockContent(Name,-1.0f,false);
                try {
                    STRaster TheRaster=TheLayer.GetRaster();
                    // SetToRaster reports its own errors, so failures inside it do not reach the
                    // outer catch.
                    SetToRaster(TheRaster);
                } finally { TheLayer.Unlock(false); }
            }
        }
        catch (Exception e) { STReport.Error(e); }
    }//GEN-LAST:event_CopySettingsFromActionPerformed

    private void ComboBox_DataTypeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ComboBox_DataTypeActionPerformed
    }//GEN-LAST:event_ComboBox_DataTypeActionPerformed

    private void ComboBox_PixelTypeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ComboBox_PixelTypeActionPerformed
        try {
            // Keeps the band field in step with the newly chosen pixel type; errors are reported
            // rather than thrown into the Swing event handler.
            UpdateNumBands();
        } catch (Exception e) { STReport.Error(e); }
    }//GEN-LAST:event_ComboBox_PixelTypeActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JComboBox ComboBox_DataType;
    private javax.swing.JComboBox ComboBox_FillType;
    private javax.swing.JComboBox ComboBox_PixelType;
    private javax.swing.JButton CopySettingsFrom;
    private javax.swing.JLabel Label_East;
    private javax.swing.JLabel Label_East1;
    private javax.swing.JLabel Label_East2;
    private javax.swing.JLabel Label_East3;
    private javax.swing.JLabel Label_PixelUnits;
    private javax.swing.JTextField MaxFillValue;
    private javax.swing.JTextField MinFillValue;
    /**
     * Holds the STOutputControl built in initComponents.
     */
    private javax.swing.JPanel OutputControl_0;
    private javax.swing.JTextField TextField_Bottom;
    private javax.swing.JTextField TextField_HeightPixels;
    private javax.swing.JTextField TextField_Left;
    private javax.swing.JTextField TextField_NumBands;
    private javax.swing.JTextField TextField_PixelWidth;
    private javax.swing.JTextField TextField_Right;
    private javax.swing.JTextField TextField_Top;
    private javax.swing.JTextField TextField_WidthPixels;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    // End of variables declaration//GEN-END:variables

}
