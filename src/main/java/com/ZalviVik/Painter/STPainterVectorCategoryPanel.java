/*
 * Edits a category painter (the object from GetObject, cast to STPainterCategory) whose parent is
 * a vector layer, pairing the values of one table attribute with palette colors. SetSettingsToUI
 * loads the layer's column headings, the project's color ramps, sizes, sliders, symbols and the
 * painter's categories and palette into the controls and builds the palette table model.
 * GetSettingsFromUI writes the controls back to the painter. The Find button gathers the selected
 * column's unique values and then randomizes the palette, while the Randomize button recolors the
 * palette alone. ThePalette, TheCategories and ThePaletteTableModel are shared across these steps,
 * and the table model exists only after SetSettingsToUI has run, so Find and Randomize depend on
 * that call coming first.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STColorRamps;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STGUIUtil;
import com.ZalviVik.Utility.STPolyUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class STPainterVectorCategoryPanel extends STSettingsPanel {

    /**
     * Palette shown in the table and given to the painter; replaced by the painter's palette in
     * SetSettingsToUI or by a ramp-built one in GetSettingsFromUI, and recolored entry by entry in
     * RandomizePalette.
     */
    private STPalette ThePalette = new STPalette();
    /**
     * Model behind PaletteTable; null until SetSettingsToUI creates it, and used by FindCategories
     * and RandomizePalette.
     */
    private STPaletteTable ThePaletteTableModel;
    /**
     * Category values for the current attribute, taken from the painter or from FindCategories;
     * null when the painter holds none, which UpdateCategoriesFromPainter and the ramp branch of
     * GetSettingsFromUI check before reading its length.
     */
    private String[] TheCategories;
    /**
     * Static, so every panel shares one generator; it is created on the first randomize.
     */
    private static Random RandomLibrary;

    private STPainter GetNewPainter() throws Exception {
        STPainter ThePainter = null;
        if(PainterComboBox.getSelectedIndex() == 0) {
            ThePainter = new STPainter();
        }
        else {
            ThePainter = new STPainterSymbol();
        }
        return ThePainter;
    }

    /**
     * Fills SymbolComboBox with the painter's symbols and, only when there is at least one,
     * selects the painter's current mark type. The symbols come from the painter, not from
     * PainterComboBox, so the result is the same whether it runs from SetSettingsToUI or from a
     * change of painter choice.
     */
    public void UpdatePainterSymbols() throws Exception {
        STPainterCategory TheCategoryPainter = (STPainterCategory) this.GetObject();
        Object[] TheSymbols = TheCategoryPainter.GetSymbols();
        STGUIUtil.SetupComboBox(SymbolComboBox, TheSymbols, true);
        if (TheSymbols.length > 0) {
            STPolyUtil.MARK_TYPE TheMark = TheCategoryPainter.GetMarkType();
            SymbolComboBox.setSelectedItem(TheMark);
        }
    }

    public void UpdateCategories() throws Exception {
        STPainterCategory TheCategoryPainter = (STPainterCategory) this.GetObject();
    }
    
    public void SetNumCategories(int NumCategories) throws Exception {
        STPainterCategory TheCategoryPainter = (STPainterCategory) this.GetObject();
        
    }

    /**
     * Renderer for Color-typed columns that ignores the cell value and, for column 1, paints the
     * palette color whose index equals the row, so row 3 shows ThePalette.GetColor(3). One label
     * instance is returned for every cell, as Swing renderers are stamped rather than kept per
     * cell.
     */
    public class ColorRenderer extends JLabel implements TableCellRenderer {

        public ColorRenderer() {
            // A JLabel is transparent by default, so without this the background color would never
            // be drawn.
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object color,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
            try {
                if (column == 1) {
                    Color newColor = ThePalette.GetColor(row);
                    setBackground(newColor);
                    // No text, so the cell shows only the color swatch.
                    setText("");
                }
            } catch (Exception e) {
                int i=12;
            }
            return this;
        }
    }

    /**
     * Editor that turns a Color cell into a button; clicking it opens a color chooser and commits
     * the chosen color back to the table.
     */
    private class ColorEditor extends AbstractCellEditor
            implements TableCellEditor, ActionListener {

        private Color TheColor;
        private JButton TheButton = new JButton();

        public ColorEditor() {
            TheButton.addActionListener(this);
            TheButton.setBorderPainted(false);
        }

        public void actionPerformed(ActionEvent e) {
            // The chooser starts from the panel's background, not from the cell's current color;
            // cancelling returns null, which leaves editing open and the cell unchanged.
            Color PenColor = JColorChooser.showDialog(STPainterVectorCategoryPanel.this,
                    "Select a new color", STPainterVectorCategoryPanel.this.getBackground());
            if (PenColor != null) {
                TheColor = PenColor;
                TheButton.setBackground(TheColor);
                // Stopping editing makes the JTable read getCellEditorValue and hand it to the
                // model's setValueAt for the edited cell.
                fireEditingStopped();
            }
        }

        @Override
        public Object getCellEditorValue() {
            return TheColor;
        }

        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column) {
            // The cast requires the model to supply a Color, or null, for editable cells; the
            // button shows that color until the chooser replaces it.
            TheColor = (Color) value;
            TheButton.setBackground(TheColor);
            return TheButton;
        }
    }

    /**
     * Reloads TheCategories from the painter and shows their count; when the painter holds none,
     * TheCategories becomes null and the count field keeps its previous text. Because it runs on
     * every AttributeControl action, choosing a new attribute shows the painter's stored
     * categories, not those of the new column, until Find is pressed.
     */
    public void UpdateCategoriesFromPainter() throws Exception {
        STPainterCategory TheCategoryPainter = (STPainterCategory) this.GetObject();
        int SelectedColumn = AttributeControl.getSelectedIndex();
        TheCategories = TheCategoryPainter.GetCategories();
        if (TheCategories != null) {
            NumCategoriesControl.setText(Integer.toString(TheCategories.length));
        }
    }

    private void FindCategories() throws Exception {
        STPainterCategory TheCategoryPainter = (STPainterCategory) this.GetObject();
        STLayerVectors TheLayer = (STLayerVectors) TheCategoryPainter.GetParent();
        STTable TheTable = TheLayer.GetTable();
        // The combo position is used as the table column index, which relies on the combo listing
        // headings in the order GetColumn indexes them.
        int SelectedColumn = AttributeControl.getSelectedIndex();
        STColumn TheColumn = TheTable.GetColumn(SelectedColumn);
        TheCategories = STColumn.GetUniqueValues(TheColumn);
        // The count field always mirrors the length of the freshly found array.
        NumCategoriesControl.setText(Integer.toString(TheCategories.length));

        ThePaletteTableModel.SetCategories(TheCategories);

        // New categories get fresh colors at once, so the table does not pair them with the
        // previous palette's colors.
        RandomizePalette();
    }

    /**
     * Fills all 256 palette entries whatever the category count, then gives the palette to the
     * table model.
     */
    private void RandomizePalette() throws Exception {

        // ThePalette is recreated only when it is null, for example when the painter had no
        // palette to hand over in SetSettingsToUI.
        if(RandomLibrary == null) RandomLibrary = new Random();
        if (ThePalette == null) ThePalette = new STPalette();
        for (int i = 0; i < 256; i++) {
            float MaxSaturation = MaxSaturationSlider.getValue();
            float MinSaturation = MaxSaturation;
            float MaxIntensity = MaxIntensitySlider.getValue();
            float MinIntensity = MaxIntensity;
            if (MinSaturation > MaxSaturation) {
                MinSaturation = MaxSaturation;
            }
            if (MinIntensity > MaxIntensity) {
                MinIntensity = MaxIntensity;
            }
            float SaturationRange = (MaxSaturation - MinSaturation) / (float) 100;
            float IntensityRange = (MaxIntensity - MinIntensity) / (float) 100;
            MinSaturation = MinSaturation / (float) 100;
            MinIntensity = MinIntensity / (float) 100;
            // Hue is drawn uniformly from 0 to 1. With the saturation slider at 80, MaxSaturation
            // and MinSaturation are both 80, SaturationRange is 0 and MinSaturation becomes 0.8,
            // so saturation comes out 0.8; brightness follows the intensity slider the same way.
            float hue = RandomLibrary.nextFloat();
            float saturation = RandomLibrary.nextFloat();
            float value = RandomLibrary.nextFloat();
            saturation = saturation * SaturationRange + MinSaturation;
            value = value * IntensityRange + MinIntensity;
            Color TheColor = Color.getHSBColor(hue, saturation, value);
            ThePalette.SetColor(i, TheColor);
        }

        ThePaletteTableModel.SetPalette(ThePalette);
        // A structure change makes the JTable rebuild its columns from the model and repaint with
        // the new palette.
        ThePaletteTableModel.fireTableStructureChanged();
    }

    public void SetSettingsToUI() throws Exception {
        STPainterCategory TheCategoryPainter = (STPainterCategory) this.GetObject();
        STLayerVectors TheLayer = (STLayerVectors) TheCategoryPainter.GetParent();
        STTable TheTable = TheLayer.GetTable();
        String[] TheHeadings = TheTable.GetHeadings();
        // Headings are appended in table order; selection changes on AttributeControl fire
        // AttributeControlActionPerformed, which reloads categories from the painter.
        for (int i = 0; i < TheHeadings.length; i++) {
            AttributeControl.addItem(TheHeadings[i]);
        }
        if (TheHeadings.length != 0) {
            AttributeControl.setSelectedIndex(0);
        }

        STColorRamps TheColorRamps = STApp.GetProject().GetColorRamps();
        ColorRampControl.removeAllItems();
        // <None> sits at index 0, so each ramp appears one position later than in the project's
        // ramp list; GetSettingsFromUI subtracts that offset.
        ColorRampControl.addItem("<None>");
        TheColorRamps.Fill(ColorRampControl, null, false);
        // Without a stored ramp, <None> stays selected, which GetSettingsFromUI reads as no ramp.
        if (TheCategoryPainter.GetColorRamp() != null) {
            ColorRampControl.setSelectedItem(TheCategoryPainter.GetColorRamp());
        }

        SizeMin.setText(Double.toString(TheCategoryPainter.GetSizeMin()));
        SizeMax.setText(Double.toString(TheCategoryPainter.GetSizeMax()));
        
        this.UpdatePainterSymbols();
        
        // The painter's float values are truncated for the sliders, so 75.9 shows as 75.
        MaxIntensitySlider.setValue((int)TheCategoryPainter.GetIntensity());
        MaxSaturationSlider.setValue((int)TheCategoryPainter.GetSaturation());
        
        // Setup the table
        ThePaletteTableModel = new STPaletteTable();
        // A fresh model replaces the placeholder built in initComponents; it must exist before
        // categories and palette are set on it and before Find or Randomize run.
        PaletteTable.setModel(ThePaletteTableModel);
        PaletteTable.setName("hi");
        PaletteTable.setDefaultRenderer(Color.class, new ColorRenderer());
        PaletteTable.setDefaultEditor(Color.class, new ColorEditor());
        TheCategories = TheCategoryPainter.GetCategories();
        ThePaletteTableModel.SetCategories(TheCategories);
        // The table shows the painter's palette until Find or Randomize recolors it.
        ThePalette = TheCategoryPainter.GetPalette();
        ThePaletteTableModel.SetPalette(ThePalette);
       
        // Also refreshes the category count field from the painter.
        this.UpdateCategoriesFromPainter();
    }

    public void GetSettingsFromUI() throws Exception {
        STPainterCategory TheCategoryPainter = (STPainterCategory) this.GetObject();

        int SelectedIndex = AttributeControl.getSelectedIndex();
        // Parsing throws NumberFormatException on non-numeric text; since each value is stored
        // right after it is parsed, bad text in SizeMax leaves SizeMin already stored and nothing
        // after it written.
        TheCategoryPainter.SetSizeMin(Double.parseDouble(SizeMin.getText()));
        TheCategoryPainter.SetSizeMax(Double.parseDouble(SizeMax.getText()));
        
        TheCategoryPainter.SetIntensity((float)MaxIntensitySlider.getValue());
        TheCategoryPainter.SetSaturation((float)MaxSaturationSlider.getValue());
        int Index = SymbolComboBox.getSelectedIndex();
        // GetSettingsFromUI casts the selected item to STPolyUtil.MARK_TYPE, so the symbol list
        // must hold items of that type.
        TheCategoryPainter.SetMarkType((STPolyUtil.MARK_TYPE)SymbolComboBox.getItemAt(Index));

        // Subtracting one undoes the <None> offset: picking the third entry, index 2, selects ramp
        // 1, while <None> gives -1, skips the branch and keeps the panel's current palette. The
        // mapping holds only while Fill lists ramps in GetContent order.
        int ColorRampIndex = ColorRampControl.getSelectedIndex() - 1;
        if (ColorRampIndex >= 0) {
            STColorRamps TheColorRamps = STApp.GetProject().GetColorRamps();
            STColorRamp TheColorRamp = (STColorRamp) TheColorRamps.GetContent(ColorRampIndex);
            TheCategoryPainter.SetColorRamp(TheColorRamp);
            if (TheCategories != null) {
                // The ramp is asked for one palette row per category, so the palette length
                // follows the category count.
                byte[][] ThePaletteData = TheColorRamp.GetBytePalette(0.0, 255.0,
                        TheCategories.length);
                this.ThePalette = new STPalette();
                ThePalette.SetData(ThePaletteData);
                TheCategoryPainter.SetPalette(ThePalette);
            }
        }
        // Runs after the ramp branch, which keeps any ramp-derived palette as the panel palette,
        // so the painter receives the panel's current palette.
        if(this.ThePalette != null) {
            TheCategoryPainter.SetPalette(this.ThePalette);
        }

        // The combo position is stored as the attribute column index, the same index
        // FindCategories passed to GetColumn.
        TheCategoryPainter.SetAttributeIndex(AttributeControl.getSelectedIndex());
        TheCategoryPainter.SetCategories(TheCategories);
    }

    /**
     * Creates new form STPainterVectorCategoryPanel
     */
    public STPainterVectorCategoryPanel() {
        // Builds the controls only; SetSettingsToUI must still run to fill them and create the
        // palette table model.
        initComponents();
        UpdateBounds();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        AttributeControl = new javax.swing.JComboBox<>();
        jLabel2 = new javax.swing.JLabel();
        NumCategoriesControl = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        ColorRampControl = new javax.swing.JComboBox<>();
        jLabel7 = new javax.swing.JLabel();
        FindButton = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        PaletteTable = new javax.swing.JTable();
        jPanel1 = new javax.swing.JPanel();
        MaxIntensitySlider = new javax.swing.JSlider();
        MaxSaturationSlider = new javax.swing.JSlider();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        RandomButton = new javax.swing.JButton();
        SymbolComboBox = new javax.swing.JComboBox<>();
        jLabel3 = new javax.swing.JLabel();
        SizeMax = new javax.swing.JTextField();
        jLabel11 = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        SizeMin = new javax.swing.JTextField();
        jLabel8 = new javax.swing.JLabel();
        PainterComboBox = new javax.swing.JComboBox<>();

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        // Label texts come from the package's Bundle resource; a missing key throws
        // MissingResourceException while the panel is being built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/Painter/Bundle"); // NOI18N
        jLabel1.setText(bundle.getString("STPainterCreatorPanel.jLabel1.text")); // NOI18N
        add(jLabel1);
        jLabel1.setBounds(10, 20, 70, 20);

        AttributeControl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AttributeControlActionPerformed(evt);
            }
        });
        add(AttributeControl);
        AttributeControl.setBounds(80, 20, 250, 20);

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel2.setText(bundle.getString("STPainterCreatorPanel.jLabel2.text")); // NOI18N
        add(jLabel2);
        jLabel2.setBounds(10, 60, 140, 20);
        add(NumCategoriesControl);
        NumCategoriesControl.setBounds(150, 60, 100, 20);

        jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel6.setText(bundle.getString("STPainterCreatorPanel.jLabel6.text")); // NOI18N
        add(jLabel6);
        jLabel6.setBounds(380, 150, 80, 20);
        add(ColorRampControl);
        ColorRampControl.setBounds(460, 150, 200, 20);

        jLabel7.setText(bundle.getString("STPainterCreatorPanel.jLabel7.text")); // NOI18N
        add(jLabel7);
        jLabel7.setBounds(30, 120, 80, 20);

        FindButton.setText("Find");
        FindButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FindButtonActionPerformed(evt);
            }
        });
        add(FindButton);
        FindButton.setBounds(260, 60, 70, 23);

        // Placeholder four-column model, replaced by an STPaletteTable in SetSettingsToUI.
        PaletteTable.setModel(new javax.swing.table.DefaultTableModel(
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

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel1.setLayout(null);

        // JSlider's default range is 0 to 100, which matches the division by 100 that turns slider
        // values into HSB fractions.
        MaxIntensitySlider.setValue(100);
        jPanel1.add(MaxIntensitySlider);
        MaxIntensitySlider.setBounds(20, 30, 220, 26);

        MaxSaturationSlider.setValue(100);
        jPanel1.add(MaxSaturationSlider);
        MaxSaturationSlider.setBounds(20, 80, 220, 26);

        jLabel4.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12)); // NOI18N
        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel4.setText("Intensity");
        jPanel1.add(jLabel4);
        jLabel4.setBounds(100, 10, 70, 20);

        jLabel5.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12)); // NOI18N
        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel5.setText("Saturation");
        jPanel1.add(jLabel5);
        jLabel5.setBounds(90, 60, 80, 20);

        RandomButton.setText("Randomize");
        RandomButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RandomButtonActionPerformed(evt);
            }
        });
        jPanel1.add(RandomButton);
        RandomButton.setBounds(90, 120, 100, 23);

        add(jPanel1);
        jPanel1.setBounds(390, 190, 270, 160);
        add(SymbolComboBox);
        SymbolComboBox.setBounds(460, 60, 200, 20);

        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel3.setText(bundle.getString("STPainterCreatorPanel.jLabel3.text")); // NOI18N
        add(jLabel3);
        jLabel3.setBounds(370, 60, 90, 20);

        SizeMax.setText(bundle.getString("STPainterCreatorPanel.SizeMax.text")); // NOI18N
        add(SizeMax);
        SizeMax.setBounds(580, 100, 80, 20);

        jLabel11.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel11.setText(bundle.getString("STPainterCreatorPanel.jLabel4.text")); // NOI18N
        add(jLabel11);
        jLabel11.setBounds(550, 100, 30, 20);

        jLabel12.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel12.setText(bundle.getString("STPainterCreatorPanel.jLabel5.text")); // NOI18N
        add(jLabel12);
        jLabel12.setBounds(400, 100, 60, 20);

        SizeMin.setText(bundle.getString("STPainterCreatorPanel.SizeMin.text")); // NOI18N
        add(SizeMin);
        SizeMin.setBounds(460, 100, 70, 20);

        jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel8.setText(bundle.getString("STPainterCreatorPanel.jLabel8.text")); // NOI18N
        add(jLabel8);
        jLabel8.setBounds(360, 20, 100, 20);

        // Index 0 is Simple and index 1 is Custom; every change reruns UpdatePainterSymbols.
        PainterComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Simple", "Custom" }));
        PainterComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                PainterComboBoxActionPerformed(evt);
            }
        });
        add(PainterComboBox);
        PainterComboBox.setBounds(460, 20, 200, 20);
    }// </editor-fold>                        

    /**
     * Each handler reports exceptions through STReport.Error instead of letting them escape onto
     * the Swing event thread.
     */
    private void AttributeControlActionPerformed(java.awt.event.ActionEvent evt) {                                                 
        try {
            this.UpdateCategoriesFromPainter();
        } catch (Exception e) {
            STReport.Error(e);
        }
    }                                                
 
    /**
     * Runs the full find path: unique values of the selected column, then a random palette.
     */
    private void FindButtonActionPerformed(java.awt.event.ActionEvent evt) {                                           
        try {
            this.FindCategories();
        } catch (Exception e) {
            STReport.Error(e);
        }
    }                                          

    /**
     * Recolors the palette without touching the categories.
     */
    private void RandomButtonActionPerformed(java.awt.event.ActionEvent evt) {                                             
        try {
            this.RandomizePalette();
        } catch (Exception e) {
            STReport.Error(e);
        }
    }                                            

    /**
     * Refreshes the symbol list and its selection from the painter.
     */
    private void PainterComboBoxActionPerformed(java.awt.event.ActionEvent evt) {                                               
        try {
            this.UpdatePainterSymbols();
        } catch (Exception e) {
            STReport.Error(e);
        }
    }                                              
    // Variables declaration

    private javax.swing.JComboBox AttributeControl;
    private javax.swing.JComboBox ColorRampControl;
    private javax.swing.JButton FindButton;
    private javax.swing.JSlider MaxIntensitySlider;
    private javax.swing.JSlider MaxSaturationSlider;
    /**
     * Shows the category count; the panel writes it but GetSettingsFromUI never reads it back.
     */
    private javax.swing.JTextField NumCategoriesControl;
    private javax.swing.JComboBox PainterComboBox;
    private javax.swing.JTable PaletteTable;
    private javax.swing.JButton RandomButton;
    private javax.swing.JTextField SizeMax;
    private javax.swing.JTextField SizeMin;
    /**
     * Filled by UpdatePainterSymbols; its selected item becomes the painter's mark type in
     * GetSettingsFromUI.
     */
    private javax.swing.JComboBox SymbolComboBox;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane2;
    // End of variables declaration                   
}
