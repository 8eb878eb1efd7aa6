/*
 * Settings panel that shows a raster layer's palette as an editable table. SetSettingsToUI reads
 * the layer's raster info, takes per-value pixel counts from the band-0 histogram and the palette
 * itself, makes sure a label array exists, then installs STPaletteTable with a color renderer and
 * a color-chooser editor. The table model reads from and writes straight into the shared
 * STPalette, so edits take effect at once and GetSettingsFromUI copies nothing back.
 * initComponents installs a placeholder table model that SetSettingsToUI replaces.
 */
package com.ZalviVik.Raster;

import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.Scene.STLayerRaster;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class STRasterPalettePanel extends STSettingsPanel {

    // Local controls
    private boolean ReloadEnabled = false;
    /**
     * Raised on entry to SetSettingsToUI and lowered on exit; GetSettingsFromUI checks that it is
     * zero.
     */
    private int NumSetSettingsBlocks = 0;// Counts the nesting of Set Settings Block
    /**
     * Taken from the raster info in SetSettingsToUI and shared by the renderer, editor and table
     * model, all of which work on it in place.
     */
    private STPalette ThePalette = null;
    /**
     * Pixel count per palette index from histogram band 0; while it is null, the Num Pixels column
     * shows nothing.
     */
    private long[] Counts = null;
    private javax.swing.JTable PaletteTable;
    private javax.swing.JScrollPane jScrollPane1;

    /**
     * Paints a Color cell with the palette color for the row and no text, reading ThePalette
     * directly rather than the value passed in.
     */
    public class ColorRenderer extends JLabel implements TableCellRenderer {

        public ColorRenderer() {
            // A JLabel is transparent by default, and without this its background color would not
            // be painted.
            setOpaque(true); //MUST do this for background to show up.
        }

        @Override
        public Component getTableCellRendererComponent(
                JTable table, Object color,
                boolean isSelected, boolean hasFocus,
                int row, int column) {

            try {
                if (column == 3) {

                    // The view row is used directly as the palette index, which holds as long as
                    // the table rows stay in model order.
                    Color newColor = ThePalette.GetColor(row);

                    setBackground(newColor);
                    setText("");
                }
            } catch (Exception e) {
                int i = 12;
            }
            return this;
        }
    }

    /**
     * Cell editor that shows a button; clicking it opens a color chooser, and the chosen color
     * becomes the cell value.
     */
    private class ColorEditor extends AbstractCellEditor
            implements TableCellEditor, ActionListener {

        Color TheColor;
        JButton TheButton;

        public ColorEditor() {
            TheButton = new JButton();
            TheButton.addActionListener(this);
            TheButton.setBorderPainted(false);
        }

        //Handles events from the editor button.
        @Override
        public void actionPerformed(ActionEvent e) {
            // Local variables
            Color PenColor;
            PenColor = JColorChooser.showDialog(STRasterPalettePanel.this, "Select a new color", getBackground());
            // A null result means the chooser was cancelled, so editing stays open and the palette
            // keeps its old color.
            if (PenColor != null) {
                TheColor = PenColor;
                TheButton.setBackground(TheColor);

                // Stopping the edit makes the table read getCellEditorValue and pass TheColor to
                // setValueAt for column 3, which calls SetColor.
                fireEditingStopped();
            }
        }

        //Implement the one CellEditor method that AbstractCellEditor doesn't.
        @Override
        public Object getCellEditorValue() {
            return TheColor;
        }

        //Implement the one method defined by TableCellEditor.
        @Override
        public Component getTableCellEditorComponent(JTable table,
                Object value,
                boolean isSelected,
                int row,
                int column) {
            // The value is what the model's getValueAt returned for column 3, the palette color
            // for this row.
            TheColor = (Color) value;
            TheButton.setBackground(TheColor);
            return TheButton;
        }
    }

    /**
     * Table model over ThePalette with one row per palette entry and eight columns; its listeners
     * are kept in the enclosing panel's listenerList.
     */
    public class STPaletteTable implements TableModel, TableModelListener {

        private String ColumnNames[] = {"Index", "Num Pixels", "Include", "Color", "Label", "Red", "Green", "Blue"};

        @Override
        public void addTableModelListener(TableModelListener l) {
            listenerList.add(TableModelListener.class, l);
        }

        @Override
        public void removeTableModelListener(TableModelListener l) {
            listenerList.remove(TableModelListener.class, l);
        }

        @Override
        public Class getColumnClass(int col) {
            Class Result = null;
            try {
                // These classes choose the table's default renderer and editor per column: Boolean
                // gives a checkbox, and Color sends column 3 to ColorRenderer and ColorEditor.
                switch (col) {
                    case 0:
                        Result = Integer.class;
                        break;
                    case 1:
                        Result = Integer.class;
                        break;
                    case 2:
                        Result = Boolean.class;
                        break;
                    case 3:
                        Result = Color.class;
                        break;
                    case 4:
                        Result = String.class;
                        break;
                    case 5:
                        Result = Integer.class;
                        break;
                    case 6:
                        Result = Integer.class;
                        break;
                    case 7:
                        Result = Integer.class;
                        break;
                }
            } catch (Exception e) {
                STReport.Error(e);
            }

            return Result;
        }

        @Override
        public int getColumnCount() {
            return ColumnNames.length;
        }

        @Override
        public String getColumnName(int col) {
            return ColumnNames[col];
        }

        @Override
        public int getRowCount() {
            // An empty palette with no data gives zero rows, because GetNumEntries returns 0 then.
            return ThePalette.GetNumEntries();
        }

        @Override
        public Object getValueAt(int row, int col) {
            Object Result = null;
            try {
                switch (col) {
                    case 0:
                        // The Index column is the row number itself, which is also the palette
                        // index.
                        Result = row;
                        break;
                    case 1:
                        if (Counts != null) {
                            Result = Counts[row];
                        }
                        break;
                    case 3://Color
                        Result = ThePalette.GetColor(row);
                        break;
                    case 4:
                        String[] PaletteLabels = ThePalette.GetLabels();
                        // SetSettingsToUI makes sure this array exists and has one slot per entry,
                        // so it is read without a null check.
                        Result = PaletteLabels[row];
                        break;
                    case 5://Red
                        // Each channel comes from GetColor, which masks the stored byte with 0xFF,
                        // so the values lie between 0 and 255.
                        Color Temp = ThePalette.GetColor(row);
                        Result = Temp.getRed();
                        break;
                    case 6://Green
                        Temp = ThePalette.GetColor(row);
                        Result = Temp.getGreen();
                        break;
                    case 7://Blue
                        Temp = ThePalette.GetColor(row);
                        Result = Temp.getBlue();
                        break;
                }
            } catch (Exception e) {
                STReport.Error(e);
            }

            return Result;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {

            try {
                switch (col) {
                    case 3:// Color
                        Color TheColor = (Color) value;
                        ThePalette.SetColor(row, TheColor);
                        break;
                    case 4:
                        String[] PaletteLabels = ThePalette.GetLabels();
                        // The array is the one stored in the palette by SetLabels, so writing into
                        // it changes the palette's labels directly.
                        PaletteLabels[row] = (String) value;
                        break;
                    case 5://Red
                        Integer Temp = (Integer) value;
                        // Set casts the int to a byte, so an entered 300 (0x12C) is stored as 0x2C
                        // and reads back as 44, and -1 reads back as 255.
                        ThePalette.Set(0, row, Temp);
                        break;
                    case 6:// Green
                        Temp = (Integer) value;
                        ThePalette.Set(1, row, Temp);
                        break;
                    case 7://Blue
                        Temp = (Integer) value;
                        ThePalette.Set(2, row, Temp);
                        break;
                }
            } catch (Exception e) {
                STReport.Error(e);
            }

        }

        @Override
        public boolean isCellEditable(int row, int col) {
            boolean Result = false;
            // Index and Num Pixels are read-only; every column from Include onward can be edited.
            if (col > 1) {
                Result = true;
            }
            return Result;
        }

        @Override
        public void tableChanged(TableModelEvent TheEvent) {
            try {
                int i = 12;
            } catch (Exception e) {
                STReport.Error(e);
            }
        }

        public void fireTableChanged(TableModelEvent e) {
            // Guaranteed to return a non-null array
            Object[] listeners = listenerList.getListenerList();
            // Process the listeners last to first, notifying
            // those that are interested in this event
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                // The listener list holds (class, listener) pairs, so the walk steps back two
                // slots at a time and calls only TableModelListener entries.
                if (listeners[i] == TableModelListener.class) {
                    ((TableModelListener) listeners[i + 1]).tableChanged(e);
                }
            }
        }

        /**
         * Helpers that signal the whole table, one cell, or the header structure as changed, each
         * through fireTableChanged.
         */
        public void fireTableDataChanged() {
            fireTableChanged(new TableModelEvent(this));
        }

        public void fireTableCellUpdated(int row, int column) {
            fireTableChanged(new TableModelEvent(this, row, row, column));
        }

        public void fireTableStructureChanged() {
            fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
        }
    }

    // Update this panel from the Layer's settings. 
    @Override
    public void SetSettingsToUI() throws Exception {
        // Local variables
        STLayerRaster TheLayer;

        // Set initial values
        TheLayer = (STLayerRaster) this.GetObject();
        // Marks that the UI is being filled from the layer, so GetSettingsFromUI can tell a load
        // from a user edit.
        NumSetSettingsBlocks++;

        // Get the new palete
        STRaster TheRasterInfo = TheLayer.GetRasterInfo();
        STRasterHistogram TheHistogram = TheRasterInfo.GetHistogram(null);
        // Row i of the table shows Counts[i], the number of band-0 pixels with value i.
        Counts = TheHistogram.GetCounts(0);// Use band 0
        ThePalette = TheRasterInfo.GetPalette();
        String[] PaletteLabels = ThePalette.GetLabels();
        // A palette without labels gets an empty array sized to its entry count, stored back into
        // the palette so label edits persist.
        if (PaletteLabels == null) {
            PaletteLabels = new String[ThePalette.GetNumEntries()];
            ThePalette.SetLabels(PaletteLabels);
        }
        // Setup the screen with the palette information
        PaletteTable.setModel(new STPaletteTable());
        PaletteTable.setName("hi");

        //Setup the color column
        PaletteTable.setDefaultRenderer(Color.class, new ColorRenderer());
        PaletteTable.setDefaultEditor(Color.class, new ColorEditor());

        JTableHeader TheHeader = PaletteTable.getTableHeader();

        // Header clicks are currently ignored.
        TheHeader.addMouseListener(
                new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent evt) {
                    }
                });

        NumSetSettingsBlocks--;

    }

    @Override
    public void GetSettingsFromUI() throws Exception {
        // The palette is edited in place by the table model, so nothing is copied back here.
        if (NumSetSettingsBlocks == 0) {
        }
    }

    /**
     * Creates new form STRasterPalettePanel
     */
    public STRasterPalettePanel() {
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        PaletteTable = new javax.swing.JTable();
        // Placeholder model with six columns and four empty rows, shown until SetSettingsToUI
        // installs STPaletteTable.
        PaletteTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{
                    {null, null, null, null, null, null},
                    {null, null, null, null, null, null},
                    {null, null, null, null, null, null},
                    {null, null, null, null, null, null}
                },
                new String[]{
                    "Index", "Color", "Label", "Red", "Green", "Blue"
                }
        ) {
            Class[] types = new Class[]{
                java.lang.Integer.class, java.lang.Object.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };

            @Override
            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }
        });
        jScrollPane1.setViewportView(PaletteTable);

        add(jScrollPane1);
        jScrollPane1.setBounds(10, 50, 640, 340);
    }
}
