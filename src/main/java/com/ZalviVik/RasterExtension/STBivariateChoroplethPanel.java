/*
 * Edits the settings of an STBivariateChoropleth operator: two raster inputs, one output, a square
 * matrix of colors and a color ramp for each input. SetSettingsToUI copies the operator's color
 * matrix into a grid of clickable swatches and builds a ramp editor for each selected input.
 * GetSettingsFromUI writes the swatch colors, inputs, output and ramps back to the operator. The
 * Update button pushes the UI into the operator, resamples both inputs and shows what
 * ProcessColors returns in a preview panel. The NumBlocks counter keeps the combo-box handlers
 * idle while SetSettingsToUI fills the controls.
 */
package com.ZalviVik.RasterExtension;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STPanelForItem;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItemRaster;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STColorRampEditPanel;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STProcessPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * TheColorControls holds the swatch grid in [row][col] order, and it is the only place
 * GetSettingsFromUI reads colors from. It is replaced whole by SetSettingsToUI and by
 * NumRowsChanged and is never resized in place.
 */
public class STBivariateChoroplethPanel extends STProcessPanel {

    /**
     * ***********************************************************************************************
     *
     * IVARs
     *
     * ***********************************************************************************************
     */
    private ColorControl[][]        TheColorControls               = null;
    /**
     * A counter rather than a flag, so each increment must be paired with a decrement. While it is
     * above zero, the matrix-size handler, the input combo handlers and the Update handler do
     * nothing.
     */
    private int                     NumBlocks                      = 0;
    /**
     * A new preview item is created on each SetSettingsToUI call and attached to SamplePanel.
     * UpdateSample only swaps its raster, so it relies on SetSettingsToUI having run first.
     */
    private STItemRaster            TheSampleItem                  = null;
    /**
     * Stays null until SetupHoriziontalColorRamp finds a horizontal input. After that the same
     * editor is reused, and only its min-max range is refreshed.
     */
    private STColorRampEditPanel    HorizontalColorRampPanel       = null;
    /**
     * Has the same life cycle as the horizontal editor but follows input 1. GetSettingsFromUI
     * tests it for null before reading it.
     */
    private STColorRampEditPanel    VerticalColorRampPanel        = null;

    /**
     * ***********************************************************************************************
     *
     * private class ColorControl
     *
     * ***********************************************************************************************
     */
    private class ColorControl extends JPanel {

        int Row;
        int Col;
        /**
         * The color this swatch stands for. Every writer sets it together with the background, and
         * it is this field, not getBackground(), that GetSettingsFromUI collects.
         */
        Color TheColor;
    }

    /**
     * ***********************************************************************************************
     *
     * private class MyMouseAdapter
     *
     * ***********************************************************************************************
     */
    private class MyMouseAdapter extends MouseAdapter {

        /**
         * The swatch this listener edits, assigned right after construction. Each swatch gets its
         * own adapter instance.
         */
        ColorControl TheColorControl;

        @Override
        public void mouseClicked(MouseEvent evt) {

            // Get the new color
            Color TheColor = TheColorControl.TheColor;
            TheColor = JColorChooser.showDialog(STBivariateChoroplethPanel.this,
                    "Select a new gradient color", TheColor);
            // JColorChooser.showDialog returns null when the user cancels, so the swatch keeps its
            // old color.
            if (TheColor == null)
                return;

            // Update the control
            TheColorControl.setBackground(TheColor);
            TheColorControl.TheColor = TheColor;
        }
    }
    
    //****************************************************************************
    // private method NumRowsChanged
    //****************************************************************************
    private void NumRowsChanged ()
        throws Exception
    {
        // Get the matrix width
        int SelectedSize = MatrixSize.getSelectedIndex();
        int MatrixHalfWidth = SelectedSize + 1;
        // Worked example: selected index 0 gives half width 1 and a width of 2, and index 3 gives
        // half width 4 and a width of 5. The grid is always square, matching the combo labels.
        int MatrixWidth = MatrixHalfWidth + 1;
        
        // Clean up the previous colors
        if (TheColorControls != null)
            for (int row = 0; row < TheColorControls.length; row++)
                for (int col = 0; col < TheColorControls[row].length; col++)
                {
                    // MatrixPanel has a null layout, so old swatches left in it would keep
                    // painting at their absolute positions underneath the new grid.
                    MatrixPanel.remove(TheColorControls[row][col]);
                    TheColorControls[row][col] = null;
                }        
        
        // Make the new array
        TheColorControls = new ColorControl[MatrixWidth][MatrixWidth];
        int NumRows = TheColorControls.length;
        // Reading the column count from row 0 is safe here, because the array was just made with
        // MatrixWidth of at least 2.
        int NumCols = TheColorControls[0].length;
        
        for (int row = 0; row < NumRows; row++)
            for (int col = 0; col < NumCols; col++)
            {
                
                // Setup
                int red = 255 * row / NumRows;
                int blue = 255 * col / NumCols;
                ColorControl TheColorControl = new ColorControl();
                TheColorControl.TheColor = new Color(red, blue, 0);
                TheColorControl.setBackground(TheColorControl.TheColor);
                
                // Setup the mouse handler
                MyMouseAdapter TheMouseAdapter = new MyMouseAdapter();
                TheMouseAdapter.TheColorControl = TheColorControl;
                TheColorControl.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
                TheColorControl.addMouseListener(TheMouseAdapter);
                
                // Add it to the panel
                MatrixPanel.add(TheColorControl);
                // Each swatch is placed by hand as a 30 by 30 square on a 40-pixel pitch with a
                // 20-pixel margin, so a 2x2 grid sits at x and y values of 20 and 60.
                TheColorControl.setBounds(20 + col * 40, 20 + row * 40, 30, 30);

                // Make note of things
                TheColorControls[row][col] = TheColorControl;
            }        
    }
    

    /**
     * ***********************************************************************************************
     *
     * public method SetupRamp
     *
     * ***********************************************************************************************
     */
    public STColorRampEditPanel SetupRamp (STRaster TheHorizontalInput, STColorRamp HorizontalColorRamp,
            STColorRampEditPanel HorizontalColorRampPanel, JPanel PanelForControls)
            throws Exception        
    {
        // If the horizontal color ramp has not been instantiated
        if (HorizontalColorRamp == null) {

            // Make note of the color ramp
            HorizontalColorRamp = new STColorRamp();
            // A gray ramp over the input's overall min-max is built only when the operator has
            // none. It lives in this local until the editor below takes it, and it reaches the
            // operator only through GetSettingsFromUI.
            HorizontalColorRamp.SetType(STColorRamp.COLOR_RAMP_TYPE.GRAY);

            // Note the information about the color ramp
            double[] MinMax = STRaster.GetOverallMinMaxes(TheHorizontalInput.GetMinMaxes());
            HorizontalColorRamp.SetOutput(MinMax[0], MinMax[1], 1024, STRaster.DATA_TYPE.FLOAT32,
                    STRaster.PIXEL_TYPE.GRAY);
        }

        // If the panel for editing the color ramp has not yet been created then create it
        if (HorizontalColorRampPanel == null) {

            // Make the panel
            HorizontalColorRampPanel = new STColorRampEditPanel();
            // The editor parameter shadows the field of the same name, so creating the editor here
            // changes only the local; callers must store the returned panel, as both Setup methods
            // do. Once an editor exists, the ramp argument is never handed to it again.
            HorizontalColorRampPanel.setLayout(null);

            // Tell the panel what object to use
            HorizontalColorRampPanel.SetObject(HorizontalColorRamp);

            // Show the values in the panel
            HorizontalColorRampPanel.SetSettingsToUI();

            // Hide the advanced controls
            HorizontalColorRampPanel.HideAdvanced();

            // Size the panel
            HorizontalColorRampPanel.setBounds(0, 0, 500, 420);
            // The editor is added to the container only when it is created, so repeated calls
            // never stack a second editor in the same container.
            PanelForControls.add(HorizontalColorRampPanel);
        }

        // Reset the min max
        double[] MinMax = STRaster.GetOverallMinMaxes(TheHorizontalInput.GetMinMaxes());
        // Runs on every call, so selecting a different raster refreshes the editor's range even
        // when the ramp itself is kept.
        HorizontalColorRampPanel.SetMinMax(MinMax);
        
        // Return the panel
        return HorizontalColorRampPanel;        
    }

   
    /**
     * ***********************************************************************************************
     *
     * public method SetupHoriziontalColorRamp
     *
     * ***********************************************************************************************
     */
    public void SetupHoriziontalColorRamp ()
    throws Exception
{
    // Get this operator
    STBivariateChoropleth TheBivariateChoropleth = (STBivariateChoropleth) GetObject();

    // Get the current inputs.  Note that it could be null
    SetInputFromComboBox(0, Input_0);
    // Both inputs are pulled from their combos first, so GetInput reflects the current selections
    // rather than those from the last settings load.
    SetInputFromComboBox(1, Input_1);

    // Get the current color ramp
    STColorRamp HorizontalColorRamp = TheBivariateChoropleth.GetHorizontalColorRamp();

    // Get the horizontal input
    STLayerRaster TheHorizontalLayer = (STLayerRaster) GetInput(0);
    // With no horizontal input selected, the horizontal ramp is left as it is.
    if (TheHorizontalLayer == null)
        return;
    STRaster TheHorizontalInput = TheHorizontalLayer.GetRaster();
    // The ramp fetched above is used only if no editor exists yet; with no horizontal input it is
    // never used.
    HorizontalColorRampPanel = SetupRamp(TheHorizontalInput, HorizontalColorRamp, 
            HorizontalColorRampPanel, PanelForHorizontalControls);
    }
        
   
    /**
     * ***********************************************************************************************
     *
     * public method SetupVerticalColorRamp
     *
     * ***********************************************************************************************
     */
    public void SetupVerticalColorRamp ()
        throws Exception
    {
        // Get this operator
        STBivariateChoropleth TheBivariateChoropleth = (STBivariateChoropleth) GetObject();

        // Get the current inputs.  Note that it could be null
        SetInputFromComboBox(0, Input_0);
        SetInputFromComboBox(1, Input_1);

        // Get the vertical input
        STLayerRaster TheVerticalLayer = (STLayerRaster) GetInput(1);
        // With no vertical input, any existing editor keeps its old range and
        // VerticalColorRampPanel may stay null.
        if (TheVerticalLayer == null)
            return;
        STRaster TheVerticalInput = TheVerticalLayer.GetRaster();
        
        // Get the current vertical gradient
        STColorRamp VerticalColorRamp = TheBivariateChoropleth.GetVerticalColorRamp();
        
        // Now setup the vertical color ramp
        VerticalColorRampPanel = SetupRamp(TheVerticalInput, VerticalColorRamp, 
            VerticalColorRampPanel, PanelForVerticalControls);        
    }
    
    
    /**
     * ***********************************************************************************************
     *
     * private method UpdateSample
     *
     *
     * ***********************************************************************************************
     */
    private void UpdateSample ()
    {
        try {
            if (NumBlocks == 0)
            {

                // Get the current settings
                GetSettingsFromUI();

                // Get this process
                STBivariateChoropleth TheProcess = (STBivariateChoropleth) GetObject();

                // Get the inputs
                STLayerRaster TheLayer1 = (STLayerRaster) GetInput(0);
                // GetSettingsFromUI has already pushed the swatches, ramps and inputs into the
                // operator, and ProcessColors reads them from there. If either input is unset,
                // calling GetRaster on the null layer throws, and the catch below reports the
                // error.
                STRaster TheInput1 = TheLayer1.GetRaster();
                STLayerRaster TheLayer2 = (STLayerRaster) GetInput(1);
                STRaster TheInput2 = TheLayer2.GetRaster();

                // Sample
                TheInput1 = STSample.Sample(TheInput1, null, 400, 500, STSample.METHOD.BILINEAR);
                // Both rasters are resampled bilinearly with the same size arguments, so the
                // preview works on small inputs whatever the source resolutions.
                TheInput2 = STSample.Sample(TheInput2, null, 400, 500, STSample.METHOD.BILINEAR);

                // Combine the two inputs into colors
                STRaster TheOutput = TheProcess.ProcessColors(TheInput1, TheInput2);

                // Add it to the sample panel and make sure it shows up
                TheSampleItem.SetRaster(TheOutput);

                STView TheView = ((STPanelForItem) SamplePanel).GetView();
                // The view extent is set to the output's bounds so the whole sample is framed. The
                // panel and the item's views are then repainted to show it.
                TheView.SetExtent(TheOutput.GetBounds());
                SamplePanel.invalidate();
                SamplePanel.repaint();
                TheSampleItem.RepaintViews();
            }

        }
        catch (Exception e) {
            // Any failure, including a missing input, is reported here rather than thrown, since
            // this method runs from a button event.
            STReport.Error(e);
        }
    }
    
    
    /**
     * ***********************************************************************************************
     *
     * public method SetSettingsToUI
     *
     * ***********************************************************************************************
     */
    @Override
    public void SetSettingsToUI ()
        throws Exception
    {
        // Block the event handlers while the UI is set up
        NumBlocks++;
        // The try/finally guarantees the decrement. If an exception escaped without it, NumBlocks
        // would stay above zero and every guarded handler would stop responding.
        try {

        // Do the default behavior here
        super.SetSettingsToUI();

        // Setup the item
        TheSampleItem = new STItemRaster();
        TheSampleItem.SetStretchFlag(false);

        // Add it to the panel with the output image.
        ((STPanelForItem) SamplePanel).SetItem(TheSampleItem);
        // Narrows the preview panel to 500 by 500, overriding the 550 by 600 bounds set in
        // initComponents while keeping its position.
        SamplePanel.setBounds(SamplePanel.getX(), SamplePanel.getY(), 500, 500);

        // Get the processing object so all the values can be set
        STBivariateChoropleth TheBivariateChoropleth = (STBivariateChoropleth) GetObject();

        // Setup the input and output comboboxes
        SetupInputComboBox(0, Input_0);
        // Filling the combos can fire their action listeners. NumBlocks keeps those listeners from
        // building ramp editors part way through setup; the ramps are set up once, after the loop.
        SetupInputComboBox(1, Input_1);
        SetupOutputLayer(0, Output_0);
        
        // Set up the color array
        Color [][] TheColors = TheBivariateChoropleth.GetColors ();
        if (TheColors == null)
        {
            // An operator without a matrix gets a 2x2 all-black one, which matches the first
            // MatrixSize option.
            TheColors = new Color[2][2];
            for (int row = 0; row < 2; row++)
                for (int col = 0; col < 2; col++)
                    TheColors[row][col] = new Color(0,0,0);
        }
        
        // Show the array
        int NumRows = TheColors.length;
        // The column count is read from row 0, so every row of the operator's matrix is assumed to
        // be at least that long.
        int NumCols = TheColors[0].length;
        TheColorControls = new ColorControl[NumRows][NumCols];
        for (int row = 0; row < NumRows; row++) {
            for (int col = 0; col < NumCols; col++) {

                // Setup
                Color TheColor = TheColors[row][col];
                ColorControl TheColorControl = new ColorControl();
                TheColorControl.setBackground(TheColor);
                TheColorControl.TheColor = TheColor;

                // Setup the mouse handler
                MyMouseAdapter TheMouseAdapter = new MyMouseAdapter();
                TheMouseAdapter.TheColorControl = TheColorControl;
                TheColorControl.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
                TheColorControl.addMouseListener(TheMouseAdapter);
                
                // Add it to the panel
                MatrixPanel.add(TheColorControl);
                // Uses the same 40-pixel pitch as NumRowsChanged, so both paths lay out identical
                // grids.
                TheColorControl.setBounds(20 + col * 40, 20 + row * 40, 30, 30);

                // Make note of things
                TheColorControls[row][col] = TheColorControl;
            }
        }
        
        
        // Setup the horizontal ramp
        SetupHoriziontalColorRamp();
        
        // Setup the vertical ramp
        SetupVerticalColorRamp();

        } finally {
        // We are done and can do blocking
        NumBlocks--;
        }
    }

   
    /**
     * ***********************************************************************************************
     *
     * public method GetSettingsFromUI
     *
     * ***********************************************************************************************
     */
    @Override
    public void GetSettingsFromUI ()
        throws Exception
    {
        // Do the default behavior
        super.GetSettingsFromUI();
        
        // Get the processing object
        STBivariateChoropleth TheBivariateChoropleth = (STBivariateChoropleth) GetObject();

        // Setup the input and output comboboxes
        SetInputFromComboBox(0, Input_0);
        SetInputFromComboBox(1, Input_1);
        SetOutput(0, Output_0);
        
        // Get the array
        int NumRows = TheColorControls.length;
        // The swatch grid's shape becomes the operator's matrix shape, so a size change made
        // through MatrixSize reaches the operator here.
        int NumCols = TheColorControls[0].length;
        Color [][] TheMatrix = new Color[NumRows][NumCols];
        // Each cell takes the swatch's Color reference. java.awt.Color is immutable, so the
        // operator and the swatch can share it.
        for (int row = 0; row < NumRows; row++)
            for (int col = 0; col < NumCols; col++)
                TheMatrix[row][col] = TheColorControls[row][col].TheColor;
        
        // Set it to the object
        TheBivariateChoropleth.SetColors(TheMatrix);
        
        // Horizontal color ramp
        HorizontalColorRampPanel.GetSettingsFromUI();
        // The editor's object is the ramp SetupRamp handed it, possibly one freshly built when the
        // operator had none. This is where such a new ramp first reaches the operator.
        STColorRamp TheHorizontalColorRamp = (STColorRamp) HorizontalColorRampPanel.GetObject();
        TheBivariateChoropleth.SetHorizontalColorRamp(TheHorizontalColorRamp);
        
        // The vertical color ramp
        if (VerticalColorRampPanel != null)
        {
            // VerticalColorRampPanel exists only after SetupVerticalColorRamp has found a vertical
            // input. Without one, the operator's vertical ramp is left as it was.
            VerticalColorRampPanel.GetSettingsFromUI();
            STColorRamp TheVerticalColorRamp = (STColorRamp) VerticalColorRampPanel.GetObject();
            TheBivariateChoropleth.SetVerticalColorRamp(TheVerticalColorRamp);
        }
    }

    
    /**
     * ***********************************************************************************************
     *
     * Constructor
     *
     * ***********************************************************************************************
     */
    public STBivariateChoroplethPanel()
    {
        // GetSettingsFromUI needs TheColorControls, which only SetSettingsToUI or a matrix-size
        // change builds. SetSettingsToUI must therefore run before settings are read back.
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        MatrixSize = new JComboBox<>();
        jLabel2 = new JLabel();
        MatrixPanel = new JPanel();
        Input_0 = new JComboBox<>();
        Input_0_Browse = new JButton();
        jLabel15 = new JLabel();
        Output_0_Browse = new JButton();
        Output_0 = new JTextField();
        jLabel10 = new JLabel();
        Input_1 = new JComboBox<>();
        Input_0_Browse1 = new JButton();
        jLabel1 = new JLabel();
        SamplePanel = new STPanelForItem();
        UpdateButton = new JButton();
        PanelForHorizontalControls = new JPanel();
        PanelForVerticalControls = new JPanel();

        // Indexes 0 to 3 of these labels are what NumRowsChanged turns into grid widths of 2 to 5.
        MatrixSize.setModel(new DefaultComboBoxModel<>(new String[] { "2x2", "3x3", "4x4", "5x5" }));
        MatrixSize.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                MatrixSizeActionPerformed(evt);
            }
        });
        add(MatrixSize);
        MatrixSize.setBounds(590, 10, 150, 20);

        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        // Label texts come from a bundle shared with RasterTransform panels, looked up by those
        // panels' keys.
        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/RasterTransform/Bundle"); // NOI18N
        jLabel2.setText(bundle.getString("STMatrixPanel.jLabel2.text")); // NOI18N
        add(jLabel2);
        jLabel2.setBounds(540, 10, 50, 20);

        MatrixPanel.setBorder(BorderFactory.createEtchedBorder());
        MatrixPanel.setLayout(null);
        add(MatrixPanel);
        // Swatches are positioned inside this container by absolute bounds, which is why its
        // layout is set to null.
        MatrixPanel.setBounds(530, 40, 210, 170);

        Input_0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Input_0ActionPerformed(evt);
            }
        });
        add(Input_0);
        // Input 0 feeds the horizontal ramp. Its label, set later, sits at the same y just to the
        // left.
        Input_0.setBounds(120, 310, 310, 20);

        Input_0_Browse.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
        Input_0_Browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Input_0_BrowseActionPerformed(evt);
            }
        });
        add(Input_0_Browse);
        Input_0_Browse.setBounds(440, 300, 40, 30);

        jLabel15.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel15.setText(bundle.getString("STColorRampTransformPanel.jLabel15.text")); // NOI18N
        add(jLabel15);
        jLabel15.setBounds(760, 630, 120, 20);

        Output_0_Browse.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
        Output_0_Browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Output_0_BrowseActionPerformed(evt);
            }
        });
        add(Output_0_Browse);
        Output_0_Browse.setBounds(1180, 620, 40, 30);
        add(Output_0);
        Output_0.setBounds(880, 630, 290, 20);

        jLabel10.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel10.setText(bundle.getString("STColorRampTransformPanel.jLabel8.text")); // NOI18N
        add(jLabel10);
        jLabel10.setBounds(50, 640, 90, 20);

        Input_1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Input_1ActionPerformed(evt);
            }
        });
        add(Input_1);
        // Input 1 feeds the vertical ramp, next to the bundle-labelled jLabel10.
        Input_1.setBounds(140, 640, 310, 20);

        Input_0_Browse1.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
        Input_0_Browse1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Input_0_Browse1ActionPerformed(evt);
            }
        });
        add(Input_0_Browse1);
        Input_0_Browse1.setBounds(460, 630, 40, 30);

        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText("Horizontal:");
        add(jLabel1);
        jLabel1.setBounds(30, 310, 90, 20);

        SamplePanel.setBorder(BorderFactory.createEtchedBorder());

        // This GroupLayout only sets preferred sizes through gaps. The actual size comes from
        // setBounds below and is changed again in SetSettingsToUI.
        GroupLayout SamplePanelLayout = new GroupLayout(SamplePanel);
        SamplePanel.setLayout(SamplePanelLayout);
        SamplePanelLayout.setHorizontalGroup(
            SamplePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 546, Short.MAX_VALUE)
        );
        SamplePanelLayout.setVerticalGroup(
            SamplePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 596, Short.MAX_VALUE)
        );

        add(SamplePanel);
        SamplePanel.setBounds(750, 10, 550, 600);

        UpdateButton.setText("Update");
        UpdateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                UpdateButtonActionPerformed(evt);
            }
        });
        add(UpdateButton);
        // This button is the only trigger for UpdateSample in this panel.
        UpdateButton.setBounds(650, 580, 90, 30);

        PanelForHorizontalControls.setBorder(BorderFactory.createEtchedBorder());
        PanelForHorizontalControls.setLayout(null);
        add(PanelForHorizontalControls);
        // Container for the horizontal ramp editor, which SetupRamp adds at its origin.
        PanelForHorizontalControls.setBounds(10, 10, 510, 290);

        PanelForVerticalControls.setBorder(BorderFactory.createEtchedBorder());
        PanelForVerticalControls.setLayout(null);
        add(PanelForVerticalControls);
        // The vertical ramp editor goes here, 330 pixels below the horizontal one.
        PanelForVerticalControls.setBounds(10, 340, 510, 290);
    }// </editor-fold>//GEN-END:initComponents

    private void MatrixSizeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_MatrixSizeActionPerformed
        try
        {
            // A size change replaces every swatch with the default gradient, discarding any picked
            // colors. Nothing happens while NumBlocks is above zero.
            if (NumBlocks == 0)
                NumRowsChanged ();
        }
        catch (Exception e)
        {
            STReport.Error(e);
        }
    }//GEN-LAST:event_MatrixSizeActionPerformed

    private void Input_0ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Input_0ActionPerformed
        try {
            // Skipped during SetSettingsToUI, which sets up both ramps itself once the combos are
            // filled.
            if (NumBlocks == 0) {
                SetupHoriziontalColorRamp();
            }
        }
        catch (Exception e) {
            STReport.Error(e);
        }
    }//GEN-LAST:event_Input_0ActionPerformed

    private void Input_0_BrowseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Input_0_BrowseActionPerformed
        try {
            // Runs without the NumBlocks check, as a direct user action, and rebuilds the
            // horizontal ramp right after the browse.
            Browse(Input_0, STIO.MODE.LOAD);
            SetupHoriziontalColorRamp();
        }
        catch (Exception e) {
            STReport.Error (e);
        }
    }//GEN-LAST:event_Input_0_BrowseActionPerformed

    private void Output_0_BrowseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Output_0_BrowseActionPerformed
        // The chosen output reaches the operator only when GetSettingsFromUI calls SetOutput.
        Browse(Output_0, STIO.MODE.SAVE);
    }//GEN-LAST:event_Output_0_BrowseActionPerformed

    private void Input_1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Input_1ActionPerformed
        try {
            if (NumBlocks == 0) {
                SetupVerticalColorRamp();
            }
        }
        catch (Exception e) {
            STReport.Error(e);
        }
    }//GEN-LAST:event_Input_1ActionPerformed

    private void Input_0_Browse1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Input_0_Browse1ActionPerformed
        try {
            // Loads into Input_1 and rebuilds the vertical ramp, mirroring the horizontal browse
            // handler.
            Browse(Input_1, STIO.MODE.LOAD);
            SetupVerticalColorRamp();
        }
        catch (Exception e) {
            STReport.Error(e);
        }
    }//GEN-LAST:event_Input_0_Browse1ActionPerformed

    private void UpdateButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_UpdateButtonActionPerformed

        // If it is not currently blocked process the sample
        if (NumBlocks == 0)
            UpdateSample();
        
        
    }//GEN-LAST:event_UpdateButtonActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JComboBox<String> Input_0;
    private JButton Input_0_Browse;
    private JButton Input_0_Browse1;
    private JComboBox<String> Input_1;
    private JPanel MatrixPanel;
    /**
     * Its selected index sets the grid width in NumRowsChanged; SetSettingsToUI does not read it.
     */
    private JComboBox<String> MatrixSize;
    private JTextField Output_0;
    private JButton Output_0_Browse;
    private JPanel PanelForHorizontalControls;
    private JPanel PanelForVerticalControls;
    /**
     * Declared as JPanel but constructed as STPanelForItem, which the casts in SetSettingsToUI and
     * UpdateSample depend on.
     */
    private JPanel SamplePanel;
    private JButton UpdateButton;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel15;
    private JLabel jLabel2;
    // End of variables declaration//GEN-END:variables
}
