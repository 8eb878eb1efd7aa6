package com.ZalviVik.RasterExtension;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STPanelForItem;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Chart.STBezierCurveGraph;
import com.ZalviVik.Item.STItemRaster;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STColorRampEditPanel;
import com.ZalviVik.RasterTransform.STMatrix;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSpinner;
import com.ZalviVik.Settings.STSpinnerListener;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * Process dialog for the cartographic mixer. It stacks collapsible control panels in a scrolling
 * column on the left and shows a sampled preview on the right. NumBlocks works as a reentrancy
 * counter: while it is above zero, the settings transfer and preview methods return without
 * acting.
 */
public class STCartoMixerPanel extends STProcessPanel
{
     /**************************************************************************
     * INTERNAL DECLARATIONS                                                   *
     **************************************************************************/

    /** Number of panels with toggle buttons. */
    private final int NUM_PANELS = 9;
    /** Index into arrays dealing with panels with toggle buttons. */
    private final int INDEX_MIXER = 0;
    /** Index into arrays dealing with panels with toggle buttons. */
    private final int INDEX_MATRIX = 1;
    /** Index into arrays dealing with panels with toggle buttons. */
    private final int INDEX_OVERLAY = 2;
    /** Index into arrays dealing with panels with toggle buttons. */
    private final int INDEX_HILLSHADE = 3;
    /** Index into arrays dealing with panels with toggle buttons. */
    private final int INDEX_COLOR_RAMP = 4;
    /** Index into arrays dealing with panels with toggle buttons. */
    private final int INDEX_FILTER = 5;
    /** Index into arrays dealing with panels with toggle buttons. */
    private final int INDEX_BATHY_COLOR_RAMP = 6;
    /** Index into arrays dealing with panels with toggle buttons. */
    private final int INDEX_CONTRAST_COLOR_RAMP = 7;
    /** Index into arrays dealing with panels with toggle buttons. */
    private final int INDEX_ELEVATION_COLOR_RAMP = 8;    
    
    /** Number of settings blocks active at the time. */
    private int NumBlocks = 0;
    /** Item which displays the sample area. */
    private STItemRaster TheSampleItem = null;
    /** Lables for the open control panels. */
    private JLabel[] PanelLabels = new JLabel[NUM_PANELS];
    /** Controls to open panels. */
    private PanelOpener[] PanelToogleButtons = new PanelOpener[NUM_PANELS];
    /** Controls to include panels in the output. */
    private JCheckBox[] PanelCheckBoxes = new JCheckBox[NUM_PANELS];
        /** Titles for Checkboxes. */
    private JLabel[] PanelCheckBoxLabels = new JLabel[NUM_PANELS];    
    /** Controller for the mixer. */
    private STCartoMixerControl MixerControlPanel = null;
    /** Control the applies a color ramp to the output. */
    private STColorRampEditPanel ColorRampPanel = null;    
    /** Control the applies a bathymetry color ramp to the output. */
    private STColorRampEditPanel BathyColorRampPanel = null;   
    /** Control the applies a color ramp for the elevation exageration. */
    private STColorRampEditPanel ElevationColorRampPanel = null;  
    /** Controle applies Simple contrast enhancement.*/
    private STColorRampEditPanel ContrastColorRampPanel = null;
    /** Controle applies a hillshade to the output.*/
    private STHillshadePanel HillshadePanel = null;    
    /** Panel for the filter controls.*/
    private JPanel FilterPanel = null;    
    /** Panel holding the filter chart.*/
    private STPanelForItem FilterChartPanel = null; 
    /** Chart control for editing the filter.*/
    private STBezierCurveGraph TheCurveGraph = null;
    /** Input control for the overlay.*/
    private STInputControl TheOverlayControl = null;       
    /** Control the defines the output of the process and format. */
    private STOutputControl OutputControl = null;
    

    
    /** Event listener to handle response to controls changing. */
    private class MySpinnerListener implements STSpinnerListener
    {
        /** Spinner control this is monitoring. */
        private STSpinner MySpinner = null;
        /** Slider.  Updated to match spinner. */
        private JSlider MySlider = null;
        
        public MySpinnerListener(STSpinner New, JSlider NewSlider)
        {
            MySpinner = New;
            MySlider = NewSlider;
        }
        
        /**
         * The guard skips the update while a settings block is running, so a programmatic spinner
         * change made during SetSettingsToUI or GetSettingsFromUI does not echo back into the
         * slider.
         */
        public void StateChanged()
        {
            if (NumBlocks == 0)
            {
                // The counter is raised around setValue so any listener fired by the slider sees a
                // block in progress and does nothing.
                NumBlocks++;
                // The slider holds ten steps per spinner unit, and the cast truncates. For
                // example, 4.57 becomes 45.
                double Value = MySpinner.GetValue();
                MySlider.setValue((int)(Value*10));
                NumBlocks--;
            }
        } 
    };     
    
    /** Triangle shape for open control panel. */
    private static int[] OpenXs = {3, 13, 8};
    /** Triangle shape for open control panel. */
    private static int[] OpenYs = {3, 3, 13};    
    /** Triangle shape for closed control panel. */
    private static int[] ClosedXs = {3, 13, 13};
    /** Triangle shape for closed control panel. */
    private static int[] ClosedYs = {8, 3, 13};    
    
    /** Draw the open or close control for the panel. */
    private class PanelOpener extends JPanel implements MouseListener
    {
        /** True if this is opened. false or coloased if not.*/
        boolean Open = false;
        
        @Override public void paint(Graphics TheGraphics)
        {
            TheGraphics.setColor(Color.black);
            if (Open)
            {
                TheGraphics.fillPolygon(OpenXs, OpenYs, 3);
            }
            else
            {
                TheGraphics.fillPolygon(ClosedXs, ClosedYs, 3);
            }
        }
        
        public void mousePressed(MouseEvent e)
        {
            if (!Open)
            {
                Open = true;
            }
            else
            {
                Open = false;
            }
            // Layout reads GetOpen from every opener, so the state must be flipped before this
            // call.
            PositionControlPanels();
        }
        
        public void mouseReleased(MouseEvent e){}
        public void mouseEntered(MouseEvent e){}
        public void mouseExited(MouseEvent e){}
        public void mouseClicked(MouseEvent e){}
        
        
        public PanelOpener()
        {
            addMouseListener(this);
        }
        
        public void SetOpen(boolean NewOpen)
        {
            Open = NewOpen;
        }
        
        public boolean GetOpen()
        {
            return Open;
        }
    }
    
    /**
     * Call the process and show the first results.
     */
    private void UpdateSample()
    {
        try
        {
            //Only update the sample if we know more elements won't be added.
            if (NumBlocks == 0)
            {
                //Get data from controls.
                GetSettingsFromUI();
                //Get some pointers.
                STCartoMixer TheProcess = (STCartoMixer)GetObject();
                // Input 0 must be a raster layer. Any other type makes the cast throw, and the
                // error is reported.
                STLayerRaster TheLayer = (STLayerRaster)GetInput(0);
                //Get input.
                STRaster TheInput = TheLayer.GetRaster();
                //Sample the input
                TheInput = STSample.Sample(TheInput, null, 400, 500, STSample.METHOD.BILINEAR);
                //Process
                STRaster TheOutput = TheProcess.Process(TheInput);
                //Display
                TheSampleItem.SetRaster(TheOutput);
                STView TheView = ((STPanelForItem)SamplePanel).GetView();
                // The view is fitted to the output bounds, so the whole sample stays visible
                // whatever extent the process returns.
                TheView.SetExtent(TheOutput.GetBounds());
                SamplePanel.invalidate();
                SamplePanel.repaint();
                TheSampleItem.RepaintViews();
            }
        }
        catch (Exception e)
        {
            STReport.Error(e);
        }
    }
    
    /**
     * Create a control panel with a label and open panel button.  This and any check box and label are added to 
     * PanelForControls.  There also arrays can be used to manipulate the panel as well. 
     * @param Index
     * @param Label
     * @param ToogleButtonSelected
     * @param HasCheckBox
     * @param CheckBoxSelected 
     */
    private void AddPanelToggleButton(int Index, String Label,
            boolean ToogleButtonSelected, boolean HasCheckBox, boolean CheckBoxSelected)
    {
        //Add the label.
        JLabel TheLabel = new JLabel();
        PanelLabels[Index] = TheLabel;
        TheLabel.setText(Label);
        PanelForControls.add(TheLabel);
        TheLabel.setBounds(4, 0, 200, 21);
        
        //Add the open panel button.
        PanelOpener ToggleButton = new PanelOpener();
        PanelForControls.add(ToggleButton);
        ToggleButton.setBounds(470, 0, 16, 16);
        // This sets the initial expanded or collapsed state that PositionControlPanels will read.
        ToggleButton.SetOpen(ToogleButtonSelected);
        PanelToogleButtons[Index] = ToggleButton;
        
        //Add the check box for including.
        if (HasCheckBox)
        {
            JCheckBox CheckBox = new JCheckBox();
            PanelForControls.add(CheckBox);
            CheckBox.setBounds(400, 0, 16, 16);
            CheckBox.setSelected(CheckBoxSelected);
            PanelCheckBoxes[Index] = CheckBox;
            
            
            //Add label for checkbox.
            JLabel CheckboxLabel = new JLabel();
            CheckboxLabel.setText("Include:");
            PanelForControls.add(CheckboxLabel);
            CheckboxLabel.setBounds(300, 0, 100, 21);
            PanelCheckBoxLabels[Index] = CheckboxLabel;            
        }
    }
    
    /**
     * Set the process parameters to the UI.
     * @throws Exception 
     */
    public void SetSettingsToUI() throws Exception
    {
        if (NumBlocks == 0)
        {
            NumBlocks++;
            try
            {
            super.SetSettingsToUI();
            
            // The scroll pane keeps its position and grows with the dialog, leaving 20 pixels
            // below it.
            MakeSticky(jScrollPane1, STBaseDialog.STICKY.NONE, STBaseDialog.STICKY.SIZE, 0, 20);
            
            STCartoMixer TheProcess = (STCartoMixer)GetObject();
            STLayerRaster TheLayer = (STLayerRaster)GetInput(0);
            
            //Add elevation color ramp control if needed.
            STColorRamp ElevationColorRamp = TheProcess.GetElevationColorRamp();
            // When the process has no elevation ramp yet, a gray ramp is built across the input's
            // overall minimum and maximum, with 1024 entries.
            if (ElevationColorRamp == null)
            {
                //Set initial defaults
                ElevationColorRamp = new STColorRamp();
                ElevationColorRamp.SetType(STColorRamp.COLOR_RAMP_TYPE.GRAY);
                STRaster TheInput = TheLayer.GetRaster();
                double[] MinMax = STRaster.GetOverallMinMaxes(TheInput.GetMinMaxes());
                ElevationColorRamp.SetOutput(MinMax[0], MinMax[1], 1024, 
                        STRaster.DATA_TYPE.FLOAT32, STRaster.PIXEL_TYPE.GRAY);
            }
            // The ramp editor is given the same input range, so its handles map to real data
            // values.
            if (ElevationColorRampPanel == null)
            {
                ElevationColorRampPanel = new STColorRampEditPanel();
                ElevationColorRampPanel.setLayout(null);
                ElevationColorRampPanel.SetObject(ElevationColorRamp);
                ElevationColorRampPanel.SetSettingsToUI();
                ElevationColorRampPanel.HideAdvanced();
                PanelForControls.add(ElevationColorRampPanel);
                STRaster TheInput = TheLayer.GetRaster();
                double[] MinMax = STRaster.GetOverallMinMaxes(TheInput.GetMinMaxes());
                ElevationColorRampPanel.SetMinMax(MinMax);
                AddPanelToggleButton(8, "Elevation Exageration Ramp", false, true, false);
            }            
            
            //Set values to combo boxes.
            SetupComboBox(MatrixTypeControl, STMatrix.MATRIX_TYPE.values(), true);
            // The combo box is filled with the enum values before selecting, because selecting an
            // item missing from the model leaves the selection unchanged.
            MatrixTypeControl.setSelectedItem(TheProcess.GetMatrixType());
            
            //Add an input for overlay if needed.
            if (TheOverlayControl == null)
            {
                // This control supplies input slot 1, which GetSettingsFromUI writes back with
                // SetInput(1, ...).
                TheOverlayControl = new STInputControl(this, "Overlay:", 1, "");
                OverlayPanel.add(TheOverlayControl);
                TheOverlayControl.setBounds(10, 6, 400, 30);
            }
            
            //Add mixer control if needed.
            if (MixerControlPanel == null)
            {
                MixerControlPanel = new STCartoMixerControl();
                MixerControlPanel.setBorder(BorderFactory.createEtchedBorder());
                MixerControlPanel.setLayout(null);
                PanelForControls.add(MixerControlPanel);
                MixerControlPanel.SetSettingsToUI(TheProcess);
            }
            
            //Add color ramp control if needed.
            STColorRamp TheColorRamp = TheProcess.GetColorRamp();
            if (TheColorRamp == null)
            {
                //Set initial defaults
                TheColorRamp = new STColorRamp();
                // The default ramp maps 0 to 1 into 1024 RGB entries, for inputs that have not
                // been given a ramp.
                TheColorRamp.SetOutput(0.0, 1.0, 1024, STRaster.DATA_TYPE.FLOAT32, STRaster.PIXEL_TYPE.RGB);
            }
            if (ColorRampPanel == null)
            {
                ColorRampPanel = new STColorRampEditPanel();
                ColorRampPanel.setLayout(null);
                ColorRampPanel.SetObject(TheColorRamp);
                ColorRampPanel.SetSettingsToUI();
                PanelForControls.add(ColorRampPanel);
                STRaster TheInput = TheLayer.GetRaster();
                double[] MinMax = STRaster.GetOverallMinMaxes(TheInput.GetMinMaxes());
                ColorRampPanel.SetMinMax(MinMax);
                AddPanelToggleButton(INDEX_COLOR_RAMP, "Color Ramp", true, true, true);
            }
            
            //Add bathymetry color ramp control if needed.
            STColorRamp BathyColorRamp = TheProcess.GetBathyColorRamp();
            if (BathyColorRamp == null)
            {
                //Set initial defaults
                BathyColorRamp = new STColorRamp();
                BathyColorRamp.SetOutput(0.0, 1.0, 1024, STRaster.DATA_TYPE.FLOAT32, STRaster.PIXEL_TYPE.RGB);
            }
            if (BathyColorRampPanel == null)
            {
                BathyColorRampPanel = new STColorRampEditPanel();
                BathyColorRampPanel.setLayout(null);
                BathyColorRampPanel.SetObject(BathyColorRamp);
                BathyColorRampPanel.SetSettingsToUI();
                PanelForControls.add(BathyColorRampPanel);
                STRaster TheInput = TheLayer.GetRaster();
                double[] MinMax = STRaster.GetOverallMinMaxes(TheInput.GetMinMaxes());
                BathyColorRampPanel.SetMinMax(MinMax);
                AddPanelToggleButton(INDEX_BATHY_COLOR_RAMP, "Bathymetry Color Ramp", false, true, false);
            }
 
            //Add hillshade control if needed.
            if (HillshadePanel == null)
            {
                HillshadePanel = new STHillshadePanel();
                HillshadePanel.setLayout(null);
                PanelForControls.add(HillshadePanel);
                AddPanelToggleButton(INDEX_HILLSHADE, "Hillshade", false, true, true);
            }
            // Sun angles are refreshed on every call, even when the panel already exists. The
            // process values are truncated to whole degrees for the panel.
            HillshadePanel.SetSunDirection((int)TheProcess.GetSunDirection());
            HillshadePanel.SetSunElevationAngle((int)TheProcess.GetSunElevation());
            
            
            //Add Simple contrast enhancement control if needed.
            STColorRamp ContrastColorRamp = TheProcess.GetContrastColorRamp();
            if (ContrastColorRamp == null)
            {
                //Set initial defaults
                ContrastColorRamp = new STColorRamp();
                ContrastColorRamp.SetType(STColorRamp.COLOR_RAMP_TYPE.GRAY);
                ContrastColorRamp.SetOutput(0, 255.0, 1024,
                        STRaster.DATA_TYPE.FLOAT32, STRaster.PIXEL_TYPE.RGB);
            }
            if (ContrastColorRampPanel == null)
            {
                ContrastColorRampPanel = new STColorRampEditPanel();
                ContrastColorRampPanel.setLayout(null);
                ContrastColorRampPanel.SetObject(ContrastColorRamp);
                ContrastColorRampPanel.SetSettingsToUI();
                ContrastColorRampPanel.HideAdvanced();
                PanelForControls.add(ContrastColorRampPanel);
                STRaster TheInput = TheLayer.GetRaster();
                double[] MinMax = STRaster.GetOverallMinMaxes(TheInput.GetMinMaxes());
                // The contrast editor works on a fixed 0 to 255 range, matching the output range
                // of its default ramp.
                MinMax = new double[]{0,255.0};
                ContrastColorRampPanel.SetMinMax(MinMax);
                AddPanelToggleButton(INDEX_CONTRAST_COLOR_RAMP, "Contrast Ramp", false, true, false);
            }
            
            //Add the remaining panels with toogle buttons.
            AddPanelToggleButton(INDEX_MIXER, "Mix inputs", false, false, false);
            AddPanelToggleButton(INDEX_MATRIX, "Smooth or shapen with matrix", false, false, false);
            AddPanelToggleButton(INDEX_OVERLAY, "Overlay a raster", false, true, false);            
            // Layout must run after every panel and opener above exists, because
            // PositionControlPanels dereferences all of them.
            PositionControlPanels();
            
            //Add and place the output control.
            OutputControl = AddOutputControl("Output:", 0);
            // The output control sits under the sample panel, to the right of the scroll pane.
            OutputControl.setBounds(510, 520, 600, 60);
            }
            finally
            {
                NumBlocks--;
            }
        }
    }
    
    /**
     * Call this to set values from the UI to the process parameters.
     * @throws Exception 
     */
    public void GetSettingsFromUI() throws Exception
    {
        if (NumBlocks == 0)
        {
            NumBlocks++;
            try
            {
            super.GetSettingsFromUI();
            
            STCartoMixer TheProcess = (STCartoMixer)GetObject();
            
            //Get setting from the mixer panel.
            MixerControlPanel.GetSettingsFromUI(TheProcess);
            
            //Get setting from the overlay controls, but they are on a different panel.
            SetInput(1, TheOverlayControl);
            
            //Set hillshade parameters.
            TheProcess.SetSunDirection(HillshadePanel.GetSunDirection());
            TheProcess.SetSunElevation(HillshadePanel.GetSunElevationAngle());
            
            //Set general parameters.
            ElevationColorRampPanel.GetSettingsFromUI();
            STColorRamp TheElevationColorRamp = (STColorRamp)ElevationColorRampPanel.GetObject();
            TheProcess.SetElevationColorRamp(TheElevationColorRamp);
            TheProcess.SetMatrixType((STMatrix.MATRIX_TYPE) MatrixTypeControl.getSelectedItem());
            ColorRampPanel.GetSettingsFromUI();
            STColorRamp TheColorRamp = (STColorRamp)ColorRampPanel.GetObject();
            TheProcess.SetColorRamp(TheColorRamp);
            BathyColorRampPanel.GetSettingsFromUI();
            STColorRamp BathyColorRamp = (STColorRamp)BathyColorRampPanel.GetObject();
            TheProcess.SetBathyColorRamp(BathyColorRamp);
            ContrastColorRampPanel.GetSettingsFromUI();
            STColorRamp TheContrastColorRamp = (STColorRamp)ContrastColorRampPanel.GetObject();
            TheProcess.SetContrastColorRamp(TheContrastColorRamp);
            
            //Set the flags which will cause the open control panels to be included in the the output.
            TheProcess.SetUseElevationColorRamp(PanelCheckBoxes[INDEX_ELEVATION_COLOR_RAMP].isSelected());
            TheProcess.SetUseHillshade(PanelCheckBoxes[INDEX_HILLSHADE].isSelected());
            TheProcess.SetUseColorRamp(PanelCheckBoxes[INDEX_COLOR_RAMP].isSelected());
            TheProcess.SetUseBathyColorRamp(PanelCheckBoxes[INDEX_BATHY_COLOR_RAMP].isSelected());
            TheProcess.SetUseOverlay(PanelCheckBoxes[INDEX_OVERLAY].isSelected());
            TheProcess.SetUseContrastColorRamp(PanelCheckBoxes[INDEX_CONTRAST_COLOR_RAMP].isSelected());  
            

            //Get the output.
            SetOutput(0, OutputControl);
            }
            finally
            {
                NumBlocks--;
            }
        }
    }    
    
    /**
     * Create the Cartographic Mixer Dilog.
     * @throws Exception 
     */
    public STCartoMixerPanel() throws Exception
    {
        //Get the basic dialog elements created.
        initComponents();
        //Make sure the SetBounds call for the item panel works.
        SetUpdatePositionsOnResize(false);
        
        //Setup the item panel to show the sample.
        TheSampleItem = new STItemRaster();
        // Without stretching, the preview shows the sampled values as processed, without a display
        // stretch.
        TheSampleItem.SetStretchFlag(false);        
        ((STPanelForItem)SamplePanel).SetItem(TheSampleItem);
        SamplePanel.setBounds(SamplePanel.getX(), SamplePanel.getY(), 500, 500);
    }   
    
    
    /**
     * Position an open control panel based on the last top position.
     * @param Index
     * @param Top
     * @return Top for the next control panel.
     */
    private int PositionOpenControl(int Index, int Top)
    {
        int OpenControlHeight = 24;
        
        PanelLabels[Index].setBounds(10, Top, 240, OpenControlHeight);
        PanelToogleButtons[Index].setBounds(480, Top, 16, 16);
        if (PanelCheckBoxes[Index] != null)
        {
            PanelCheckBoxes[Index].setBounds(430, Top-1, 18, 18);
        }
        if (PanelCheckBoxLabels[Index] != null)
        {
            PanelCheckBoxLabels[Index].setBounds(380, Top-1, 50, 18);
        }
        Top += OpenControlHeight;        
        
        return(Top);
    }
    
    /**
     * Set the position of the control panels and the open control panels based on if they are open or collapsed.
     */
    public void PositionControlPanels()
    {
        int Width = 490;
        int Top = 0;
        int Height;       
        
        
        //Starting top spot.
        int VerticalSpacing = 6;
        Top += 10;
        
        //Elevation Ramp
        Height = 2; 
        // The open heights below are fixed pixel sizes chosen for each panel's contents. They must
        // grow if a panel gains controls.
        if(PanelToogleButtons[INDEX_ELEVATION_COLOR_RAMP].GetOpen())
        {
            Height = 320;
        }
        Top = PositionOpenControl(INDEX_ELEVATION_COLOR_RAMP, Top);
        ElevationColorRampPanel.setBounds(10, Top, Width, Height);
        Top += Height + VerticalSpacing;   
        
                //Matrix
        Height = 2; 
        if(PanelToogleButtons[INDEX_MATRIX].GetOpen())
        {
            Height = 64;
        }
        Top = PositionOpenControl(INDEX_MATRIX, Top);
        MatrixPanel.setBounds(10, Top, Width, Height);
        Top += Height + VerticalSpacing;   
        
                //Mixer
        Height = 2; 
        if(PanelToogleButtons[INDEX_MIXER].GetOpen())
        {
            Height = 142;
        }
        Top = PositionOpenControl(INDEX_MIXER, Top);
        MixerControlPanel.setBounds(10, Top, Width, Height);
        Top += Height + VerticalSpacing;                
               
        //Overlay
        Height = 2; 
        if(PanelToogleButtons[INDEX_OVERLAY].GetOpen())
        {
            Height = 50;
        }
        Top = PositionOpenControl(INDEX_OVERLAY, Top);
        OverlayPanel.setBounds(10, Top, Width, Height);
        Top += Height + VerticalSpacing;
        
        //Hillshade
        Height = 2; 
        if(PanelToogleButtons[INDEX_HILLSHADE].GetOpen())
        {
            Height = 152;
        }
        Top = PositionOpenControl(INDEX_HILLSHADE, Top);
        HillshadePanel.setBounds(10, Top, Width, Height);
        Top += Height + VerticalSpacing;
        
       //Color Ramp
        Height = 2; 
        if(PanelToogleButtons[INDEX_COLOR_RAMP].GetOpen())
        {
            Height = 320;
        }
        Top = PositionOpenControl(INDEX_COLOR_RAMP, Top);
        ColorRampPanel.setBounds(10, Top, Width, Height);
        Top += Height + VerticalSpacing;    
       
       //Bathy Color Ramp
        Height = 2; 
        if(PanelToogleButtons[INDEX_BATHY_COLOR_RAMP].GetOpen())
        {
            Height = 320;
        }
        Top = PositionOpenControl(INDEX_BATHY_COLOR_RAMP, Top);
        BathyColorRampPanel.setBounds(10, Top, Width, Height);
        Top += Height + VerticalSpacing;
        
        //Contrast Color Ramp
        Height = 2; 
        if(PanelToogleButtons[INDEX_CONTRAST_COLOR_RAMP].GetOpen())
        {
            Height = 320;
        }
        Top = PositionOpenControl(INDEX_CONTRAST_COLOR_RAMP, Top);
        ContrastColorRampPanel.setBounds(10, Top, Width, Height);
        Top += Height + VerticalSpacing;        
        
        // PanelForControls uses a null layout, so its preferred size has to be set by hand. This
        // lets the scroll pane know the stack height. The extra spacing leaves a margin below the
        // last panel.
        PanelForControls.setBounds(0, 0, 500, Top);
        PanelForControls.setPreferredSize(new java.awt.Dimension(500, Top + VerticalSpacing));
        PanelForControls.revalidate();
    }
    
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        SamplePanel = new STPanelForItem();
        UpdateButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        PanelForControls = new javax.swing.JPanel();
        MatrixPanel = new javax.swing.JPanel();
        MatrixSizeControl = new javax.swing.JComboBox<>();
        MatrixTypeControl = new javax.swing.JComboBox<>();
        jLabel4 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        OverlayPanel = new javax.swing.JPanel();

        SamplePanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        javax.swing.GroupLayout SamplePanelLayout = new javax.swing.GroupLayout(SamplePanel);
        SamplePanel.setLayout(SamplePanelLayout);
        SamplePanelLayout.setHorizontalGroup(
            SamplePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 486, Short.MAX_VALUE)
        );
        SamplePanelLayout.setVerticalGroup(
            SamplePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 476, Short.MAX_VALUE)
        );

        add(SamplePanel);
        SamplePanel.setBounds(550, 10, 490, 480);

        UpdateButton.setText("Update");
        UpdateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                UpdateButtonActionPerformed(evt);
            }
        });
        add(UpdateButton);
        UpdateButton.setBounds(560, 570, 90, 30);

        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        PanelForControls.setLayout(null);

        MatrixPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        MatrixPanel.setLayout(null);

        MatrixSizeControl.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "3", "5", "7", "9" }));
        MatrixSizeControl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MatrixSizeControlActionPerformed(evt);
            }
        });
        MatrixPanel.add(MatrixSizeControl);
        MatrixSizeControl.setBounds(130, 20, 57, 22);

        MatrixTypeControl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MatrixTypeControlActionPerformed(evt);
            }
        });
        MatrixPanel.add(MatrixTypeControl);
        MatrixTypeControl.setBounds(250, 20, 180, 22);

        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel4.setText("Matrix Size: ");
        MatrixPanel.add(jLabel4);
        jLabel4.setBounds(70, 20, 60, 20);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel1.setText("Type: ");
        MatrixPanel.add(jLabel1);
        jLabel1.setBounds(180, 20, 70, 20);

        PanelForControls.add(MatrixPanel);
        MatrixPanel.setBounds(10, 10, 490, 60);

        OverlayPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        OverlayPanel.setLayout(null);
        PanelForControls.add(OverlayPanel);
        OverlayPanel.setBounds(10, 130, 490, 50);

        jScrollPane1.setViewportView(PanelForControls);

        add(jScrollPane1);
        jScrollPane1.setBounds(10, 10, 530, 620);
    }// </editor-fold>//GEN-END:initComponents

    private void MatrixTypeControlActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_MatrixTypeControlActionPerformed
    }//GEN-LAST:event_MatrixTypeControlActionPerformed

    private void MatrixSizeControlActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_MatrixSizeControlActionPerformed
    }//GEN-LAST:event_MatrixSizeControlActionPerformed

    private void UpdateButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_UpdateButtonActionPerformed
        // The guard skips the preview while a settings transfer is in progress.
        if (NumBlocks == 0)
        {
            UpdateSample();
        }
    }//GEN-LAST:event_UpdateButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel MatrixPanel;
    private javax.swing.JComboBox MatrixSizeControl;
    private javax.swing.JComboBox MatrixTypeControl;
    private javax.swing.JPanel OverlayPanel;
    private javax.swing.JPanel PanelForControls;
    private javax.swing.JPanel SamplePanel;
    private javax.swing.JButton UpdateButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
}
