/*
 * Edits the settings of an STTopography process through a Swing form. SetSettingsToUI copies the
 * process's input, type, z factor, sun elevation and direction, slope units, color ramp and output
 * into the widgets, and GetSettingsFromUI writes them back. UpdateUI enables the fields that apply
 * to the process's current type. Changing the type box runs a full round trip: it reads the
 * widgets into the process and then refills them, so the enabled fields follow the new type. A
 * counter shared by both directions makes a nested call return at once while either one is
 * running.
 */
package com.ZalviVik.RasterExtension;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STColorRamps;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The dialog that presents topographic processing settings.
 *
 */
public class STTopographyPanel extends STProcessPanel {
    /**
     * Re-entry counter shared by SetSettingsToUI and GetSettingsFromUI. Each runs its body only
     * while this is zero, raises it for the duration, and lowers it at the end.
     */
    private int            NumBlocks = 0;
    private JComboBox      Input_0;
    private JButton        Input_0_Browse;
    private JTextField     Output_0;
    private JButton        Output_0_Browse;
    private JComboBox<String> SlopeUnitsComboBox;
    private JTextField     TextField_Direction;
    private JTextField     TextField_Elevation;
    private JComboBox      TheColorRamp;
    private JComboBox      TransformComboBox;
    private JTextField     ZFactor;
    private JLabel         jLabel1;
    private JLabel         jLabel10;
    private JLabel         jLabel11;
    private JLabel         jLabel12;
    private JLabel         jLabel15;
    private JLabel         jLabel4;
    private JLabel         jLabel5;
    private JLabel         jLabel6;
    private JLabel         jLabel7;
    private JLabel         jLabel8;
    private JLabel         jLabel9;
    private JPanel         jPanel1;
    
    
    /**
     * Enables the inputs that apply to the process's current type. Slope turns on the z factor and
     * slope units. The two aspect types turn on the z factor and turn off the sun fields.
     * Hillshade turns on the z factor, sun elevation and sun direction. The type is read from the
     * process, not from the box, so the settings must be stored before this is called.
     */
    public void UpdateUI() throws Exception
    {
        STTopography TheProcess = (STTopography) GetObject();
        STTopography.WHICH Type = TheProcess.GetType();
        
        switch ( Type )
        {
            case SLOPE:
                    ZFactor.setEnabled( true );
                    SlopeUnitsComboBox.setEnabled( true );
                    TextField_Elevation.setEnabled( false );
                    TextField_Direction.setEnabled( false );
                    break;
            case ASPECT:
            case EAST_WEST_ASPECT:
                    ZFactor.setEnabled( true );
                    TextField_Elevation.setEnabled( false );
                    TextField_Direction.setEnabled( false );
                    break;
            case HILLSHADE:
                    ZFactor.setEnabled( true );
                    TextField_Elevation.setEnabled( true );
                    TextField_Direction.setEnabled( true );
                    break;
            default:
                    break;
        }
        
        STLayerRaster TheLayer = (STLayerRaster) GetInput( 0 );
        
        if ( TheLayer != null )
        {
            STRaster TheRaster = TheLayer.GetRaster();
            TheRaster.GetPixelRefWidth();
        }
        
    }

    
    @Override
    public void SetSettingsToUI() throws Exception {
        // Setting widget values below can fire the type box's listener, which calls
        // GetSettingsFromUI and then this method. The counter makes those nested calls return at
        // once, so half-filled widgets are not read back into the process.
        if ( NumBlocks == 0 )
        {
            NumBlocks++;
            super.SetSettingsToUI();

            STTopography TheProcess = (STTopography) GetObject();

            SetupInputComboBox( 0, Input_0 );

            // The box index is used as the WHICH ordinal here and again in GetSettingsFromUI, so
            // the box's item order must match the enum's declaration order.
            TransformComboBox.setSelectedIndex( TheProcess.GetType().ordinal() );
            ZFactor.setText( Double.toString( TheProcess.GetZFactor() ) );
            TextField_Elevation.setText( Double.toString( TheProcess.GetSunElevation() ) );
            TextField_Direction.setText( Double.toString( TheProcess.GetSunDirection() ) );
            // Uses the same ordinal mapping, so the Degrees and Rise/Run items must line up with
            // SLOPE_UNITS in order.
            SlopeUnitsComboBox.setSelectedIndex( TheProcess.GetSlopeUnits().ordinal() );

            SetupOutputLayer( 0, Output_0 );

            // Replaces the designer's placeholder items. None always sits at index 0, which
            // GetSettingsFromUI relies on when it shifts the selection down by one.
            TheColorRamp.removeAllItems();
            TheColorRamp.addItem( "None" );

            STColorRamps TheColorRamps = STApp.GetProject().GetColorRamps();
            TheColorRamps.Fill(  TheColorRamp, TheProcess, false );

            // Runs last so that the enabled states reflect the type just loaded.
            UpdateUI();

            NumBlocks--;
        }
    }


    @Override
    public void GetSettingsFromUI() throws Exception {
        // Uses the same re-entry guard as SetSettingsToUI, so the process is updated only from the
        // outermost call.
        if ( NumBlocks == 0 )
        {
            NumBlocks++;
            super.GetSettingsFromUI();

            STTopography TheProcess = (STTopography) GetObject();

            SetInputFromComboBox( 0, Input_0 );
            int Type = TransformComboBox.getSelectedIndex();
            // A selection is required here; with none, getSelectedIndex returns -1 and the array
            // lookup throws.
            TheProcess.SetType( STTopography.WHICH.values()[ Type ] );
            TheProcess.SetZFactor( STStringUtil.ParseDouble( ZFactor.getText(), false ) );
            TheProcess.SetSunElevation( STStringUtil.ParseDouble( TextField_Elevation.getText(), false ) );
            TheProcess.SetSunDirection( STStringUtil.ParseDouble( TextField_Direction.getText(), false ) );

            int SlopeUnits = SlopeUnitsComboBox.getSelectedIndex();
            TheProcess.SetSlopeUnits( STTopography.SLOPE_UNITS.values()[SlopeUnits] );

            // Subtracts one for the None entry. Selected index 0 gives -1 and clears the ramp, and
            // index 3 gives 2 and stores the selected ramp. With no selection the index is -2,
            // which also clears it.
            int Index = TheColorRamp.getSelectedIndex() - 1;
            if ( Index >= 0 )
            {
                // Every item after None was added by Fill, so the selected item is cast straight
                // to STColorRamp.
                STColorRamp NewMap = (STColorRamp) TheColorRamp.getSelectedItem();
                TheProcess.SetColorRamp( NewMap );
            }
            else
            {
                TheProcess.SetColorRamp( null );
            }

            SetOutput( 0, Output_0 );

            NumBlocks--;
        }

    }


    /**
     * Constructor
     */
    public STTopographyPanel() {
        initComponents();
    }


    /**
     * Builds the widgets with fixed pixel bounds. The processing settings sit inside an etched
     * panel that has no layout manager. Each control's listener forwards to a handler method
     * further down.
     */
    private void initComponents()
    {
        //GEN-BEGIN:initComponents
        jLabel8 = new JLabel();
        Input_0 = new JComboBox<>();
        jLabel15 = new JLabel();
        Output_0_Browse = new JButton();
        Input_0_Browse = new JButton();
        jPanel1 = new JPanel();
        ZFactor = new JTextField();
        TextField_Elevation = new JTextField();
        TextField_Direction = new JTextField();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jLabel1 = new JLabel();
        TransformComboBox = new JComboBox<>();
        jLabel9 = new JLabel();
        jLabel10 = new JLabel();
        jLabel11 = new JLabel();
        TheColorRamp = new JComboBox<>();
        SlopeUnitsComboBox = new JComboBox<>();
        jLabel12 = new JLabel();
        Output_0 = new JTextField();

        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/RasterExtension/Bundle"); // NOI18N
        jLabel8.setText(bundle.getString("STTopographyPanel.jLabel8.text")); // NOI18N
        add(jLabel8);
        jLabel8.setBounds(10, 20, 90, 20);

        Input_0.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                Input_0ActionPerformed(evt);
            }
        });
        add(Input_0);
        Input_0.setBounds(100, 20, 350, 20);

        jLabel15.setText(bundle.getString("STTopographyPanel.jLabel15.text")); // NOI18N
        add(jLabel15);
        jLabel15.setBounds(20, 330, 120, 20);

        Output_0_Browse.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
        Output_0_Browse.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                Output_0_BrowseActionPerformed(evt);
            }
        });
        add(Output_0_Browse);
        Output_0_Browse.setBounds(470, 320, 40, 30);

        Input_0_Browse.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
        Input_0_Browse.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                Input_0_BrowseActionPerformed(evt);
            }
        });
        add(Input_0_Browse);
        Input_0_Browse.setBounds(460, 10, 40, 30);

        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jPanel1.setLayout(null);
        jPanel1.add(ZFactor);
        ZFactor.setBounds(150, 60, 110, 20);
        jPanel1.add(TextField_Elevation);
        TextField_Elevation.setBounds(150, 140, 110, 20);
        jPanel1.add(TextField_Direction);
        TextField_Direction.setBounds(150, 100, 110, 20);

        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel4.setText(bundle.getString("STTopographyPanel.jLabel4.text")); // NOI18N
        jPanel1.add(jLabel4);
        jLabel4.setBounds(10, 100, 140, 20);

        jLabel5.setText(bundle.getString("STTopographyPanel.jLabel5.text")); // NOI18N
        jPanel1.add(jLabel5);
        jLabel5.setBounds(270, 60, 190, 20);

        jLabel6.setText(bundle.getString("STTopographyPanel.jLabel6.text")); // NOI18N
        jPanel1.add(jLabel6);
        jLabel6.setBounds(270, 100, 180, 20);

        jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel7.setText(bundle.getString("STTopographyPanel.jLabel7.text")); // NOI18N
        jPanel1.add(jLabel7);
        jLabel7.setBounds(10, 60, 140, 20);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel1.setText(bundle.getString("STTopographyPanel.jLabel1.text")); // NOI18N
        jPanel1.add(jLabel1);
        jLabel1.setBounds(10, 20, 140, 20);

        // This item order is what the ordinal mapping in SetSettingsToUI and GetSettingsFromUI
        // ties to WHICH.
        TransformComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "Slope", "Aspect", "East-West Aspect", "Hillshade" }));
        TransformComboBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                TransformComboBoxActionPerformed(evt);
            }
        });
        jPanel1.add(TransformComboBox);
        TransformComboBox.setBounds(150, 20, 210, 20);

        jLabel9.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel9.setText(bundle.getString("STTopographyPanel.jLabel9.text")); // NOI18N
        jPanel1.add(jLabel9);
        jLabel9.setBounds(10, 140, 140, 20);

        jLabel10.setText(bundle.getString("STTopographyPanel.jLabel10.text")); // NOI18N
        jPanel1.add(jLabel10);
        jLabel10.setBounds(270, 140, 175, 20);

        jLabel11.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel11.setText(bundle.getString("STTopographyPanel.jLabel11.text")); // NOI18N
        jPanel1.add(jLabel11);
        jLabel11.setBounds(10, 200, 140, 20);

        // Placeholder items only; SetSettingsToUI clears this box and refills it with None plus
        // the project's ramps.
        TheColorRamp.setModel(new DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jPanel1.add(TheColorRamp);
        TheColorRamp.setBounds(150, 170, 220, 20);

        SlopeUnitsComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "Degrees", "Rise/Run" }));
        SlopeUnitsComboBox.setName("SlopeUnitsComboBox"); // NOI18N
        jPanel1.add(SlopeUnitsComboBox);
        SlopeUnitsComboBox.setBounds(150, 200, 220, 20);

        jLabel12.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel12.setText(bundle.getString("STTopographyPanel.jLabel12.text")); // NOI18N
        jLabel12.setName("jLabel12"); // NOI18N
        jPanel1.add(jLabel12);
        jLabel12.setBounds(10, 170, 140, 20);

        add(jPanel1);
        jPanel1.setBounds(30, 70, 510, 240);
        add(Output_0);
        Output_0.setBounds(140, 330, 320, 20);
        //GEN-END:initComponents

    }

    /**
     * Choosing an input needs no immediate action, because GetSettingsFromUI reads the box when
     * the settings are stored.
     */
    private void Input_0ActionPerformed(ActionEvent evt)//GEN-FIRST:event_Input_0ActionPerformed
    {//GEN-HEADEREND:event_Input_0ActionPerformed
    }//GEN-LAST:event_Input_0ActionPerformed

    private void Output_0_BrowseActionPerformed(ActionEvent evt)//GEN-FIRST:event_Output_0_BrowseActionPerformed
    {//GEN-HEADEREND:event_Output_0_BrowseActionPerformed
        // Opens the shared browse dialog in save mode and targets the output path field.
        Browse( Output_0, STIO.MODE.SAVE );
    }//GEN-LAST:event_Output_0_BrowseActionPerformed

    private void Input_0_BrowseActionPerformed(ActionEvent evt)//GEN-FIRST:event_Input_0_BrowseActionPerformed
    {//GEN-HEADEREND:event_Input_0_BrowseActionPerformed
        Browse( Input_0, STIO.MODE.LOAD );
    }//GEN-LAST:event_Input_0_BrowseActionPerformed

    /**
     * Stores the widgets into the process first, so the UpdateUI call inside SetSettingsToUI sees
     * the newly chosen type, and then reloads the widgets. Any error is reported instead of
     * leaving the event handler.
     */
    private void TransformComboBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_TransformComboBoxActionPerformed
    {//GEN-HEADEREND:event_TransformComboBoxActionPerformed
        try
        {
            GetSettingsFromUI();
            SetSettingsToUI();
        }
        catch ( Exception e )
        {
            STReport.Error(e);
        }

    }//GEN-LAST:event_TransformComboBoxActionPerformed

}
