/*
 * Edits the settings of an STPainterRasterCategory, the painter returned by GetObject, through a
 * Swing panel. SetSettingsToUI copies the painter's transparency, type, color ramp, categories and
 * palette into the controls and a palette table. GetSettingsFromUI writes the transparency, ramp,
 * palette and categories back to the painter. Between those calls the panel keeps its own working
 * copies in TheCategories and ThePalette. The Find button refills them from the layer's raster,
 * and the Randomize button recolors them with random HSB colors. SetSettingsToUI must run before
 * Find or Randomize, since it creates the palette table model those buttons update.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STColorRamps;
import com.ZalviVik.Scene.STLayerRaster;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;
import java.util.ResourceBundle;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class STPainterRasterCategoryPanel extends STSettingsPanel 
{
    /**
     * Working palette shown in the table; SetSettingsToUI replaces it with the painter's palette,
     * and choosing a color ramp replaces it in GetSettingsFromUI.
     */
    private STPalette ThePalette = new STPalette();
    /**
     * Created in SetSettingsToUI and null until then; a new model is made each time settings are
     * loaded.
     */
    private STPaletteTable ThePaletteTableModel;  
    /**
     * Category values being edited, taken either from the painter or from a raster scan, and
     * written back to the painter in GetSettingsFromUI.
     */
    private int[] TheCategories;
    /**
     * Shared by every instance of the panel and created on first use in RandomizePalette.
     */
    private static Random RandomLibrary;
    
    /**
     * Paints a palette cell as a plain swatch. It ignores the value the table passes in and reads
     * the row's color from ThePalette, so the swatch follows the panel's working palette. It is
     * installed for cells whose column class is Color.
     */
    public class ColorRenderer extends JLabel implements TableCellRenderer {

        public ColorRenderer() {
                setOpaque(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object color, boolean isSelected, boolean hasFocus, int row, int column) 
        {
            try 
            {
                // Only column 1 gets a swatch, and the row indexes the palette directly, so row i
                // shows palette entry i.
                if (column == 1) 
               {
                        Color newColor = ThePalette.GetColor(row);
                        setBackground(newColor);
                        setText("");       
               }     
            } catch (Exception e) {int i = 12;}
            return this;
        }      

   }
    
    /**
     * Edits a color cell through a button that opens a color chooser. When a color is picked,
     * fireEditingStopped lets the JTable read getCellEditorValue and pass it to the model's
     * setValueAt.
     */
    private class ColorEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

    private Color TheColor;
    private JButton TheButton;

    public ColorEditor() 
    {
        TheButton = new JButton();
        TheButton.addActionListener( this );
        TheButton.setBorderPainted(false);
    }

    public void actionPerformed( ActionEvent e ) 
    {
        // The chooser starts from the panel's background, not the cell's color. Cancelling returns
        // null, which leaves the edit open and the stored color unchanged.
        Color PenColor = JColorChooser.showDialog(STPainterRasterCategoryPanel.this, "Select a new color", STPainterRasterCategoryPanel.this.getBackground());
        if (PenColor != null) 
        {
            TheColor = PenColor;
            TheButton.setBackground(TheColor);
            fireEditingStopped(); //Make the renderer reappear
        }
    }

    public Object getCellEditorValue() 
    {
        return TheColor;
    }

    /**
     * The value must be a Color, since it is cast directly; the button shows that color until the
     * user picks another.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) 
        {
            TheColor = (Color)value;
            TheButton.setBackground(TheColor);
            return TheButton;
    }
 }
  
    /**
     * Reloads the category array from the painter and shows its length in the count field; a null
     * array leaves the field's text as it was. The type combo's listener calls this, so it also
     * runs when SetSettingsToUI selects a type.
     */
    public void UpdateCategoriesFromPainter() throws Exception
    {
        STPainterRasterCategory TheCategoryPainter = (STPainterRasterCategory)GetObject();
        TypeControl.getSelectedIndex();
        
        TheCategories = TheCategoryPainter.GetCategories();
        
        if (TheCategories != null)
            NumCategoriesControl.setText(Integer.toString(TheCategories.length));   
    }// UpdateCategoriesFromPainter
    
     /**
      * Scans the raster of the layer that owns the painter, so the painter's parent must be an
      * STLayerRaster. The categories go to the table model before RandomizePalette runs, because
      * that method sizes its loop from the model's row count.
      */
     private void FindCategoriesFromRaster() throws Exception
    {
        STPainterRasterCategory TheCategoryPainter = (STPainterRasterCategory)GetObject();
        STLayerRaster TheLayer = (STLayerRaster)TheCategoryPainter.GetParent();
        STRaster TheRaster = TheLayer.GetRaster();
        
        TheCategories = STPainterRasterCategory.FindCategories(TheRaster);
        ThePaletteTableModel.SetCategories(TheCategories);
        
        NumCategoriesControl.setText(Integer.toString(TheCategories.length));   
        
        // Create a random palette
        //
        RandomizePalette();
    }// FindCategoriesFromRaster
    
    /**
     * Gives each category's palette entry a random hue and a saturation and brightness drawn from
     * the slider bounds. The sliders use the default 0..100 range, so values are divided by 100 to
     * reach the 0..1 HSB range.
     */
    private void RandomizePalette() throws Exception
    {
        // The generator is created lazily and kept for every later call.
        if (RandomLibrary == null)
            RandomLibrary = new Random();
        
        // SetSettingsToUI can leave this null if the painter returns no palette, so one is made
        // before entries are set.
        if (ThePalette == null)
            ThePalette = new STPalette();
        
        int NumEntries = ThePaletteTableModel.getRowCount();
        for (int i = 0; i < NumEntries; i++)
        {
            float MaxSaturation = MaxSaturationSlider.getValue();
            float MinSaturation = MinSaturationSlider.getValue();
            float MaxIntensity  = MaxIntensitySlider.getValue();
            float MinIntensity  = MinIntensitySlider.getValue();
            
            // A minimum above the maximum collapses the range to zero, so every entry gets exactly
            // the maximum. For example, min 70 and max 40 give min 40, range 0, and saturation
            // 0.4.
            if (MinSaturation > MaxSaturation)
                MinSaturation = MaxSaturation;
            
            if (MinIntensity > MaxIntensity)
                MinIntensity = MaxIntensity;
            
            // Worked example: saturation sliders at 20 and 80 give a range of 0.6 and an offset of
            // 0.2, so a draw of 0.5 yields 0.5*0.6+0.2 = 0.5. Because nextFloat is in [0,1),
            // results stay within the slider bounds.
            float SaturationRange  = (MaxSaturation - MinSaturation)/100.0f;
            float IntensityRange  = (MaxIntensity - MinIntensity)/100.0f;
            MinSaturation /= 100.0f;
            MinIntensity /= 100.0f;
            
            // Hue is drawn over the whole [0,1) circle with no bounds; only saturation and
            // brightness are limited by the sliders.
            float hue        = RandomLibrary.nextFloat();
            float saturation = RandomLibrary.nextFloat();
            float value      = RandomLibrary.nextFloat();

            saturation = saturation*SaturationRange + MinSaturation;
            value = value*IntensityRange + MinIntensity;
            
            Color TheColor = Color.getHSBColor(hue, saturation, value);
            
            // Entry i matches table row i, so the palette gets one color per row.
            ThePalette.SetColor(i, TheColor);
        }
        
        // A structure change makes the JTable rebuild its columns and repaint every row with the
        // new colors.
        ThePaletteTableModel.SetPalette(ThePalette);
        ThePaletteTableModel.fireTableStructureChanged();
    }// RandomizePalette
    
    // STSettingsPanel
    //
    @Override
    public void SetSettingsToUI() throws Exception
    {
        // GetObject must hold an STPainterRasterCategory, or this cast throws.
        STPainterRasterCategory TheCategoryPainter = (STPainterRasterCategory)GetObject();
        
        // Get transparency
        //
        int Transparency = TheCategoryPainter.GetTransparency();    
        // The slider runs 0..255, as set in initComponents, so the stored transparency is used
        // without scaling.
        TransparencySlider.setValue(Transparency);
        
        // Set the type
        //
        STPainterRasterCategory.TYPE[] TypeValues = STPainterRasterCategory.TYPE.values();
        for (int i = 0; i < TypeValues.length; i++)
            TypeControl.addItem(TypeValues[i]);
        // Selecting the painter's type fires the combo's action listener, which calls
        // UpdateCategoriesFromPainter.
        TypeControl.setSelectedItem(TheCategoryPainter.GetType());
        
        //
        // Color ramps
        STColorRamps TheColorRamps = STApp.GetProject().GetColorRamps();
        // The list is rebuilt each time with "<None>" at index 0, so combo index i maps to ramp
        // i-1 in GetSettingsFromUI.
        ColorRampControl.removeAllItems();
        ColorRampControl.addItem("<None>");
        TheColorRamps.Fill(ColorRampControl, null, false);        
        // Only a painter that already has a ramp changes the selection.
        if (TheCategoryPainter.GetColorRamp() != null)
            ColorRampControl.setSelectedItem(TheCategoryPainter.GetColorRamp());
        
        
        
        // A fresh model replaces the placeholder from initComponents. The Color renderer and
        // editor are bound by class, so they serve the model's color column.
        ThePaletteTableModel = new STPaletteTable();

        PaletteTable.setModel(ThePaletteTableModel);
        PaletteTable.setName("hi");
        PaletteTable.setDefaultRenderer(Color.class, new ColorRenderer());
        PaletteTable.setDefaultEditor(Color.class, new ColorEditor());
        
        // Categories and palette are loaded into both the panel fields and the model, so the
        // table, Find and Randomize all start from the painter's state.
        TheCategories = TheCategoryPainter.GetCategories();
        ThePaletteTableModel.SetCategories(TheCategories);
        
        ThePalette = TheCategoryPainter.GetPalette();
        ThePaletteTableModel.SetPalette(ThePalette);
        
        // Runs last so the count field reflects the categories just loaded.
        UpdateCategoriesFromPainter();
    }// SetSettingsToUI
    
    @Override
    public void GetSettingsFromUI() throws Exception
    {
        STPainterRasterCategory TheCategoryPainter = (STPainterRasterCategory)GetObject();

        // Set transparency
        //
        int Transparency = TransparencySlider.getValue();    
        TheCategoryPainter.SetTransparency(Transparency);
        
        TypeControl.getSelectedIndex();
        
        // Index 0 is "<None>", so subtracting one maps combo index 3 to ramp 2. "<None>" gives -1
        // and no selection gives -2, and both skip the ramp.
        int ColorRampIndex = ColorRampControl.getSelectedIndex() - 1;
        if (ColorRampIndex >= 0)
        {
            STColorRamps TheColorRamps = STApp.GetProject().GetColorRamps();
            STColorRamp TheColorRamp = (STColorRamp)TheColorRamps.GetContent(ColorRampIndex);
            TheCategoryPainter.SetColorRamp(TheColorRamp);
            
            // One palette entry per category, spread over the byte range 0..255.
            if (TheCategories != null)
            {
            byte[][] ThePaletteData = TheColorRamp.GetBytePalette(0.0, 255.0, TheCategories.length);
            
            // The ramp palette replaces the working palette, so the SetPalette call after this
            // block writes the same ramp colors again.
            ThePalette = new STPalette();
            ThePalette.SetData(ThePaletteData);
            TheCategoryPainter.SetPalette(ThePalette);            
            }
        }
        
        // When the panel holds a palette, it is applied last; after a ramp is chosen it holds the
        // ramp palette.
        if (ThePalette != null)
            TheCategoryPainter.SetPalette(ThePalette);
        
        // Copy new categries
        //
        TheCategoryPainter.SetCategories(TheCategories);
    }// GetSettingsFromUI
    
    
    /** Creates new form STPainterRasterCategoryPanel */
    public STPainterRasterCategoryPanel() 
    {
        // The controls are created here but stay empty until SetSettingsToUI loads a painter.
        initComponents();
        
        UpdateBounds();
    }// STPainterRasterCategoryPanel

    /**
     * Places every control with absolute bounds. jPanel1 sets its own null layout and groups the
     * intensity and saturation sliders with the Randomize button.
     */
    private void initComponents() {
        jLabel1 = new JLabel();
        TypeControl = new JComboBox<>();
        jLabel2 = new JLabel();
        NumCategoriesControl = new JTextField();
        jLabel6 = new JLabel();
        ColorRampControl = new JComboBox<>();
        jLabel7 = new JLabel();
        FindButton = new JButton();
        jScrollPane2 = new JScrollPane();
        PaletteTable = new JTable();
        jPanel1 = new JPanel();
        MaxIntensitySlider = new JSlider();
        jLabel3 = new JLabel();
        MaxSaturationSlider = new JSlider();
        jLabel4 = new JLabel();
        MinSaturationSlider = new JSlider();
        jLabel5 = new JLabel();
        jLabel8 = new JLabel();
        MinIntensitySlider = new JSlider();
        jLabel9 = new JLabel();
        jLabel10 = new JLabel();
        RandomButton = new JButton();
        TransparencySlider = new JSlider();
        jLabel11 = new JLabel();

        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        // Label texts for the top row come from the Painter resource bundle; the other labels use
        // fixed English text.
        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/Painter/Bundle"); // NOI18N
        jLabel1.setText(bundle.getString("STPainterCreatorPanel.jLabel1.text")); // NOI18N
        add(jLabel1);
        jLabel1.setBounds(10, 20, 70, 20);

        TypeControl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                TypeControlActionPerformed(evt);
            }
        });
        add(TypeControl);
        TypeControl.setBounds(80, 20, 250, 20);

        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setText(bundle.getString("STPainterCreatorPanel.jLabel2.text")); // NOI18N
        add(jLabel2);
        jLabel2.setBounds(10, 60, 140, 20);

        add(NumCategoriesControl);
        NumCategoriesControl.setBounds(150, 60, 100, 20);

        jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel6.setText(bundle.getString("STPainterCreatorPanel.jLabel6.text")); // NOI18N
        add(jLabel6);
        jLabel6.setBounds(360, 20, 80, 20);

        add(ColorRampControl);
        ColorRampControl.setBounds(440, 20, 200, 20);

        jLabel7.setText(bundle.getString("STPainterCreatorPanel.jLabel7.text")); // NOI18N
        add(jLabel7);
        jLabel7.setBounds(30, 120, 80, 20);

        FindButton.setText("Find");
        FindButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                FindButtonActionPerformed(evt);
            }
        });
        add(FindButton);
        FindButton.setBounds(260, 60, 70, 23);

        // Placeholder 4x4 model; SetSettingsToUI swaps in an STPaletteTable.
        PaletteTable.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane2.setViewportView(PaletteTable);

        add(jScrollPane2);
        jScrollPane2.setBounds(20, 150, 340, 200);

        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jPanel1.setLayout(null);

        // These sliders keep JSlider's default 0..100 range and start at its ends, so the first
        // random palette can use any saturation and brightness.
        MaxIntensitySlider.setValue(100);
        jPanel1.add(MaxIntensitySlider);
        MaxIntensitySlider.setBounds(60, 70, 200, 26);

        jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel3.setText("Max: ");
        jPanel1.add(jLabel3);
        jLabel3.setBounds(0, 70, 60, 20);

        MaxSaturationSlider.setValue(100);
        jPanel1.add(MaxSaturationSlider);
        MaxSaturationSlider.setBounds(60, 170, 200, 26);

        jLabel4.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel4.setText("Intensity");
        jPanel1.add(jLabel4);
        jLabel4.setBounds(120, 10, 70, 20);

        MinSaturationSlider.setValue(0);
        jPanel1.add(MinSaturationSlider);
        MinSaturationSlider.setBounds(60, 140, 200, 26);

        jLabel5.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel5.setText("Saturation");
        jPanel1.add(jLabel5);
        jLabel5.setBounds(120, 110, 80, 20);

        jLabel8.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel8.setText("Min: ");
        jPanel1.add(jLabel8);
        jLabel8.setBounds(0, 40, 60, 20);

        MinIntensitySlider.setValue(0);
        jPanel1.add(MinIntensitySlider);
        MinIntensitySlider.setBounds(60, 40, 200, 26);

        jLabel9.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel9.setText("Min: ");
        jPanel1.add(jLabel9);
        jLabel9.setBounds(0, 140, 60, 20);

        jLabel10.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel10.setText("Max: ");
        jPanel1.add(jLabel10);
        jLabel10.setBounds(0, 170, 60, 20);

        RandomButton.setText("Randomize");
        RandomButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                RandomButtonActionPerformed(evt);
            }
        });
        jPanel1.add(RandomButton);
        RandomButton.setBounds(110, 210, 100, 23);

        add(jPanel1);
        jPanel1.setBounds(400, 100, 270, 250);

        // Only this slider is widened to 0..255, matching the transparency passed through
        // SetSettingsToUI and GetSettingsFromUI.
        TransparencySlider.setMaximum(255);
        add(TransparencySlider);
        TransparencySlider.setBounds(440, 70, 200, 26);

        jLabel11.setText("Transparency");
        add(jLabel11);
        jLabel11.setBounds(500, 50, 100, 14);

    }// initComponents

    /**
     * Reloads the count from the painter whenever the type combo fires. Errors are reported
     * through STReport instead of being thrown into the event thread.
     */
    private void TypeControlActionPerformed(ActionEvent evt) {
        try
        {
            UpdateCategoriesFromPainter();
        }// try
        catch (Exception e){STReport.Error(e);}
    }

    /**
     * Runs the raster scan. Any exception, such as a parent that is not a raster layer, is
     * reported rather than propagated.
     */
    private void FindButtonActionPerformed(ActionEvent evt) {
        try
        {
            FindCategoriesFromRaster();
        }// try
        catch (Exception e){STReport.Error(e);}
    }

    /**
     * Recolors the current rows within the slider bounds; errors are reported through STReport.
     */
    private void RandomButtonActionPerformed(ActionEvent evt) {
        try
        {
            RandomizePalette();          
        }// try
        catch (Exception e){STReport.Error(e);}
    }

    // Variables declaration - do not modify
    private JComboBox ColorRampControl;
    private JButton FindButton;
    private JSlider MaxIntensitySlider;
    private JSlider MaxSaturationSlider;
    private JSlider MinIntensitySlider;
    private JSlider MinSaturationSlider;
    /**
     * Shows the category count only; GetSettingsFromUI never reads it back.
     */
    private JTextField NumCategoriesControl;
    /**
     * Its model is the placeholder until SetSettingsToUI installs ThePaletteTableModel.
     */
    private JTable PaletteTable;
    private JButton RandomButton;
    private JSlider TransparencySlider;
    private JComboBox TypeControl;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JScrollPane jScrollPane2;
    // End of variables declaration
}
