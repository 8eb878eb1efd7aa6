/*
 * Edits an STBandCopier process in which each output band takes a band of the first input or its
 * mask, or keeps the existing band. The row count comes from the second input layer.
 * SetNumBandsToUI builds one labelled choice box per row inside a scrolling panel, listing the
 * first input's bands as choices. GetSettingsFromUI turns each row's list position into a source
 * band number and stores it on the process. Changing or browsing either input rebuilds the rows,
 * so each row's choices match the current first input.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STProcessPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Raster panel that controls the insert band process.
 */
public class STBandCopierInsertPanel extends STProcessPanel {
    /**
     * Number of rows currently built. GetSettingsFromUI reads this many boxes from
     * CombBox_SourceBands, and SetNumBandsToUI sets both together.
     */
    int             NumBands = 0;
    JComboBox []    CombBox_SourceBands = null;
    private JButton Button_Operand1_Browse;
    private JButton Button_Operand1_Browse1;
    private JComboBox ComboBox_Operand1;
    private JComboBox ComboBox_Operand2;
    private JPanel    OutputBandPanel;
    private JLabel    jLabel1;
    private JLabel    jLabel3;
    private JLabel    jLabel4;
    private JScrollPane jScrollPane1;
    

    /**
     * Empty placeholder
     */
    public void OutputChanged()
    {
    }
    

    /**
     * Returns the band count of the second input layer, which decides how many output rows are
     * shown. Input 1 must already be set before this is called.
     */
    public int GetNumBandsFromUI() throws Exception
    {
        int Result = 0;

        STLayerRaster TheOperand1 = (STLayerRaster) GetInput(1);
        Result = TheOperand1.GetNumBands();

        return( Result );
    }

    
    /**
     * Clears the panel and rebuilds one row per output band. A count of zero or less leaves an
     * empty, zero-height panel.
     */
    public void SetNumBandsToUI( int New ) throws Exception
    {
        NumBands = New;
        OutputBandPanel.removeAll();

        if ( NumBands > 0 )
        {
            CombBox_SourceBands = new JComboBox[NumBands];

            STLayerRaster TheInputLayer = (STLayerRaster) GetInput( 0 );
            STRaster TheInputRaster = TheInputLayer.GetRasterInfo();
            int SourceNumBands = TheInputLayer.GetNumBands();

            // A paletted first input is listed as red, green and blue, whatever its stored band
            // count.
            if ( TheInputRaster.GetPalette() != null ) SourceNumBands = 3;   // Expand as RGB
            // Adds one slot for Existing Band and one more when a mask exists. For example, a
            // paletted input with a mask gives 3+1+1 = 5 entries: Existing Band, Mask, Input Red,
            // Input Green, Input Blue.
            int TotalSourceBands = SourceNumBands + 1;
            if ( TheInputRaster.HasMask() ) TotalSourceBands++;
            
            int      Index = 0;
            String[] SourceBands = new String[TotalSourceBands];

            SourceBands[Index++] = "Existing Band";
            if ( TheInputRaster.HasMask() ) SourceBands[Index++] = "Mask";
            
            // A single band is named gray, three bands are named red, green and blue, and any
            // other count is numbered from 1.
            switch ( SourceNumBands )
            {
                case 1:
                    SourceBands[Index++] = "Input Gray";
                    break;

                case 3:
                    SourceBands[Index++] = "Input Red";
                    SourceBands[Index++] = "Input Green";
                    SourceBands[Index++] = "Input Blue";
                    break;

                default:
                    for ( int i = 0; i < SourceNumBands; i++ )
                    {
                        SourceBands[Index++] = "Input Band " + (i+1);
                    }
                    break;
            }

            int Top = 10;

            for ( int i = 0; i < NumBands; i++ )
            {
                JLabel TempLabel = new JLabel();
                TempLabel.setText( "Output Band " + Integer.toString(i+1) );
                TempLabel.setName( "Label " + i );
                OutputBandPanel.add( TempLabel );
                TempLabel.setBounds( 10, Top, 80, 20 );

                CombBox_SourceBands[i] = new JComboBox<>();
                CombBox_SourceBands[i].setModel( new DefaultComboBoxModel<>(SourceBands) );
                CombBox_SourceBands[i].setName( "SourceBand1" );
                OutputBandPanel.add( CombBox_SourceBands[i] );
                
                // Row i preselects list index i, capped at SourceNumBands-1. With three input
                // bands and no mask, four rows start on Existing Band, Input Red, Input Green and
                // Input Green.
                int SelectedBand = i;
                if ( SelectedBand >= SourceNumBands ) SelectedBand = SourceNumBands - 1;
                CombBox_SourceBands[i].setSelectedIndex( SelectedBand );
                CombBox_SourceBands[i].setBounds( 110, Top, 220, 22 );

                Top += 30;
            }

            // Rows are placed 30 pixels apart starting at y=10, and the panel gets 30 spare pixels
            // below them. Four rows end with Top=130 and a height of 160; the preferred size is
            // what lets the scroll pane scroll.
            OutputBandPanel.setBounds( 0, 0, 330, Top + 30 );
            OutputBandPanel.setPreferredSize( new Dimension( 330, Top + 30 ) );
        }
        else
        {
            OutputBandPanel.setBounds( 0, 0, 330, 0 );
            OutputBandPanel.setPreferredSize( new Dimension( 330, 0 ) );
        }
    }


    @Override
    public void SetSettingsToUI() throws Exception
    {
        // Fills both input boxes, then sizes the rows from the second input's band count.
        super.SetSettingsToUI();
        STBandCopier TheProcess = (STBandCopier) GetObject();

        int NewNumBands = TheProcess.GetNumBands();

        SetupInputComboBox( 0, ComboBox_Operand1 );
        SetupInputComboBox( 1, ComboBox_Operand2 );
        NewNumBands = GetNumBandsFromUI();
        SetNumBandsToUI( NewNumBands );
    }


    @Override
    public void GetSettingsFromUI() throws Exception
    {
        super.GetSettingsFromUI();
        STBandCopier TheProcess = (STBandCopier) GetObject();

        SetInputFromComboBox( 0, ComboBox_Operand1 );
        SetInputFromComboBox( 1, ComboBox_Operand2 );
        // Stores the row count first, then one source band for each row.
        TheProcess.SetNumBands( NumBands );

        STLayerRaster TheLayer = (STLayerRaster) GetInput( 0 );
        STRaster TheRaster = TheLayer.GetRaster();
        int SourceNumBands = TheRaster.GetNumBands();
        int TotalSourceBands = SourceNumBands;
        if ( TheRaster.HasMask() ) TotalSourceBands++;
        
        for ( int i = 0; i < NumBands; i++ )
        {
            int SourceBand = CombBox_SourceBands[i].getSelectedIndex();
            
            // Maps the list position back to a source band number. Position 0 becomes -2, meaning
            // keep the existing band. Otherwise one is subtracted for Existing Band and, when a
            // mask exists, one more for Mask, so Mask becomes -1. With a mask, position 3 gives
            // 3-1-1 = 1, the second input band; without a mask it gives 2.
            if ( SourceBand == 0 )
            {
                // Keep the existing band
                SourceBand = -2;
            }
            else
            {
                SourceBand--;
                
                if ( TheRaster.HasMask() )
                {
                    SourceBand--;
                }
            }
            
            TheProcess.SetSourceBand( i, SourceBand );            
        }
    }


    /**
     * Constructor
     */
    public STBandCopierInsertPanel()
    {
        initComponents();
    }


    /**
     * Lays out the two input boxes, each with a browse button, and the scroll pane whose view
     * holds the band rows.
     */
    private void initComponents()
    {
        //GEN-BEGIN:initComponents
        ComboBox_Operand1 = new JComboBox<>();
        jLabel4 = new JLabel();
        Button_Operand1_Browse = new JButton();
        jScrollPane1 = new JScrollPane();
        OutputBandPanel = new JPanel();
        jLabel3 = new JLabel();
        ComboBox_Operand2 = new JComboBox<>();
        Button_Operand1_Browse1 = new JButton();
        jLabel1 = new JLabel();

        ComboBox_Operand1.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                ComboBox_Operand1ActionPerformed(evt);
            }
        });
        add(ComboBox_Operand1);
        ComboBox_Operand1.setBounds(170, 20, 310, 22);

        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);

        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/RasterTransform/Bundle"); // NOI18N
        jLabel4.setText(bundle.getString("STBandCopierInsertPanel.jLabel4.text")); // NOI18N
        add(jLabel4);
        jLabel4.setBounds(30, 20, 140, 20);

        Button_Operand1_Browse.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
        Button_Operand1_Browse.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                Button_Operand1_BrowseActionPerformed(evt);
            }
        });
        add(Button_Operand1_Browse);
        Button_Operand1_Browse.setBounds(490, 10, 40, 30);

        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setAutoscrolls(true);

        OutputBandPanel.setAutoscrolls(true);
        // With no layout manager, each row keeps the bounds set in SetNumBandsToUI, and the
        // panel's preferred size tells the scroll pane how far to scroll.
        OutputBandPanel.setLayout(null);
        jScrollPane1.setViewportView(OutputBandPanel);

        add(jScrollPane1);
        jScrollPane1.setBounds(40, 130, 530, 230);

        jLabel3.setText(bundle.getString("STBandCopierInsertPanel.jLabel3.text")); // NOI18N
        add(jLabel3);
        jLabel3.setBounds(40, 110, 210, 20);

        ComboBox_Operand2.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                ComboBox_Operand2ActionPerformed(evt);
            }
        });
        add(ComboBox_Operand2);
        ComboBox_Operand2.setBounds(170, 70, 310, 22);

        Button_Operand1_Browse1.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
        Button_Operand1_Browse1.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                Button_Operand1_Browse1ActionPerformed(evt);
            }
        });
        add(Button_Operand1_Browse1);
        Button_Operand1_Browse1.setBounds(490, 60, 40, 30);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel1.setText(bundle.getString("STBandCopierInsertPanel.jLabel1.text")); // NOI18N
        add(jLabel1);
        jLabel1.setBounds(30, 70, 140, 20);
        //GEN-END:initComponents

    }

    /**
     * Rebuilds the rows using the current band count, so the source lists follow the newly chosen
     * first input. Input 0 is stored first, so that the rows read the newly selected layer.
     */
    private void ComboBox_Operand1ActionPerformed(ActionEvent evt)//GEN-FIRST:event_ComboBox_Operand1ActionPerformed
    {//GEN-HEADEREND:event_ComboBox_Operand1ActionPerformed
        try
        {
            SetInputFromComboBox( 0, ComboBox_Operand1 );
            SetNumBandsToUI( NumBands );
        }
        catch ( Exception e )
        {
            STReport.Error(e);
        }
    }//GEN-LAST:event_ComboBox_Operand1ActionPerformed

    private void Button_Operand1_BrowseActionPerformed(ActionEvent evt)//GEN-FIRST:event_Button_Operand1_BrowseActionPerformed
    {//GEN-HEADEREND:event_Button_Operand1_BrowseActionPerformed
        try
        {
            // Loads a file into the first input box, then recounts the rows from the second input
            // and rebuilds them.
            Browse( ComboBox_Operand1, STIO.MODE.LOAD );
            SetNumBandsToUI( GetNumBandsFromUI() );
        }
        catch ( Exception e )
        {
            STReport.Error(e);
        }
    }//GEN-LAST:event_Button_Operand1_BrowseActionPerformed

    private void ComboBox_Operand2ActionPerformed(ActionEvent evt)//GEN-FIRST:event_ComboBox_Operand2ActionPerformed
    {//GEN-HEADEREND:event_ComboBox_Operand2ActionPerformed
        try
        {
            // Stores input 1 before counting, so the row count follows the new selection; errors
            // are reported rather than thrown.
            SetInputFromComboBox( 1, ComboBox_Operand2 );
            SetNumBandsToUI( GetNumBandsFromUI() );
        }
        catch ( Exception e )
        {
            STReport.Error(e);
        }
    }//GEN-LAST:event_ComboBox_Operand2ActionPerformed

    private void Button_Operand1_Browse1ActionPerformed(ActionEvent evt)//GEN-FIRST:event_Button_Operand1_Browse1ActionPerformed
    {//GEN-HEADEREND:event_Button_Operand1_Browse1ActionPerformed
        try
        {
            // Browse button for the second input: after loading, the rows are recounted from it
            // and rebuilt.
            Browse( ComboBox_Operand2, STIO.MODE.LOAD );
            SetNumBandsToUI( GetNumBandsFromUI() );
        }
        catch ( Exception e )
        {
            STReport.Error(e);
        }
    }//GEN-LAST:event_Button_Operand1_Browse1ActionPerformed

}
