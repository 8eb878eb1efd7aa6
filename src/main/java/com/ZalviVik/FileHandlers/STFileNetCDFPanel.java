/*
 * Shows a NetCDF file as a tree and lets the user choose which variable, dimensions and slice
 * positions an STFileNetCDF process loads, either as a 2D raster or as a 3D raster stack.
 * Selecting a tree node runs UpdateAllSettings, which fills the name/value attribute table and a
 * value table, rebuilds the X, Y and Z dimension combo boxes with guessed defaults, and then calls
 * UpdateDimensions. UpdateDimensions fills the start, stride and size fields and works out which
 * remaining dimensions the slice fields control. The fields NumDimensions and SliceIndexes carry
 * that result to GetSettingsFromUI and Preview, and the NumUpdateDimensionBlocks counter stops
 * combo-box events raised during a rebuild from re-running UpdateDimensions. SetSettingsToUI has
 * to run first, because it opens the file and loads the tree; GetSettingsFromUI closes the file
 * after writing the choices back to the process.
 */
package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STCalculator;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.ma2.Section;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * Reads and writes all of its settings through the object returned by GetObject, which every
 * method here casts to STFileNetCDF.
 */
public class STFileNetCDFPanel extends STProcessPanel 
{
    
    private int NumTreeBlocks = 0;
    /**
     * Dimension count of the variable last selected in the tree. UpdateAllSettings resets it to 0
     * for every selection, so a non-variable node leaves it at 0. Preview then does nothing, and
     * GetSettingsFromUI sends an empty slice array.
     */
    private int NumDimensions = 0;
    /**
     * Dimension index behind each slice slot: slot 0 belongs to Slice_1 and slot 1 to Slice_2. It
     * is null when X, Y and Z can cover every dimension. UpdateAllSettings sizes it at
     * NumDimensions - 2, and UpdateDimensions overwrites its entries, storing -1 in any slot for
     * which no free dimension is left.
     */
    private int[] SliceIndexes = null;
    /**
     * Re-entry counter. UpdateDimensions does work only when it is 0 and raises it while running,
     * and UpdateAllSettings raises it while it empties and refills the combo boxes. Changes made
     * in code to those combo boxes can fire their action listeners, which call UpdateDimensions.
     * Without the counter, an item added or selected partway through would trigger an update
     * against half-built combo boxes.
     */
    private int NumUpdateDimensionBlocks = 0;
    
    
    private javax.swing.JTable AttributeTable;
    /**
     * Bottom half of jSplitPane1. UpdateAllSettings swaps in a new scroll pane holding a value
     * table and points this field at it, and Preview puts its image pane into whatever pane this
     * field names.
     */
    private javax.swing.JScrollPane ContentPane;
    private javax.swing.JPanel DepthPanel;
    private javax.swing.JCheckBox HasNoDataValueCheckBox;
    private javax.swing.JPanel HorizontalPanel;
    private javax.swing.JComboBox LayerType;
    private javax.swing.JTextField NoDataValueTextField;
    private javax.swing.JLabel NumDimensionsLabel;
    private javax.swing.JLabel NumberOfDimensions;
    private javax.swing.JPanel PreviewPanel;
    private javax.swing.JLabel SliceRange1;
    private javax.swing.JLabel SliceRange2;
    /**
     * Position typed for the first slice dimension; UpdateDimensions clamps it into that
     * dimension's range and writes it back.
     */
    private javax.swing.JTextField Slice_1;
    private javax.swing.JLabel Slice_1_Label;
    private javax.swing.JTextField Slice_2;
    private javax.swing.JLabel Slice_2_Label;
    private javax.swing.JPanel SlicesPanel;
    private javax.swing.JSplitPane SplitPane;
    /**
     * The process's root node becomes the only child of this tree's hidden placeholder root, and
     * the selection listener drives every update of the panel.
     */
    private javax.swing.JTree TheTree;
    private javax.swing.JLabel TypeLabel;
    private javax.swing.JPanel VerticalPanel;
    /**
     * Its items are the selected variable's dimensions in file order, so the selected index
     * doubles as the dimension index sent to the process. YDimension and ZDimension are filled the
     * same way.
     */
    private javax.swing.JComboBox XDimension;
    private javax.swing.JTextField XSize;
    private javax.swing.JTextField XStart;
    private javax.swing.JTextField XStride;
    private javax.swing.JComboBox YDimension;
    private javax.swing.JTextField YSize;
    private javax.swing.JTextField YStart;
    private javax.swing.JTextField YStride;
    private javax.swing.JComboBox ZDimension;
    private javax.swing.JTextField ZSize;
    private javax.swing.JTextField ZStart;
    private javax.swing.JTextField ZStride;
    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel19;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSplitPane jSplitPane1;
    // End of variables declaration
    

    private class MyTreeSelectionListener implements 
        TreeSelectionListener
    {
        
        /**
         * Every selection change, including the one SetSettingsToUI makes, rebuilds the tables,
         * combo boxes and fields from scratch.
         */
        public void valueChanged(TreeSelectionEvent e) 
        {

            UpdateAllSettings();
            
        }
        
    }
    
    // This is the content model data for the ATTRIBUTE table
    //
    // It consists of 2 columns: Name/Value (pairs)
    //
    // We need to set the data into the model once when it is
    // known (from the node that has been selected -- either a
    // NetCDF object or a standard Java object (Array, etc.)
    //
    // The host will then display (but should not change) the
    // value.
    //
    class MyTableModel extends AbstractTableModel
    {
        
        /**
         * Rows of name/value pairs, starting with zero rows. ResetData sets this to null, and in
         * this panel every ResetData call is followed by SetNumRows, which replaces it with String
         * cells.
         */
        private Object[][] TheData = new Object[0][];
        private String[] ColumnNames = {"Name", "Value"};
        
        public MyTableModel()
        {
            
        }
        
        public int getColumnCount()
        {
            return ColumnNames.length;
        }
        
        public int getRowCount()
        {
            return TheData.length;
        }
        
        public String getColumnName(int col)
        {
            return ColumnNames[col];
        }
        
        public Object getValueAt(int row, int col)
        {
            // Returns an empty string while the data is null instead of indexing into it.
            Object TheValue = "";
            if (TheData != null)
                TheValue = TheData[row][col];
            return TheValue;
        }
        
        public Class getColumnClass(int c)
        {
            // Takes the column type from the cell in row 0. With the String cells made by
            // SetNumRows, every column reports String. It returns null if that cell is null.
            Class TheClass = null;
            
            Object TheObject = getValueAt(0, c);
            if (TheObject != null)
                TheClass = TheObject.getClass();
                
            return TheClass;
        }
        
        public void ResetData()
        {
            TheData = null;
        }
        
        public void SetNumRows(int NumRows)
        {
            // Fills the new rows with empty strings, so any row that SetRow never fills shows as
            // blank rather than null.
            TheData = new String[NumRows][2];
            for (int Row = 0; Row < NumRows; Row++)
            {
                TheData[Row][0] = "";
                TheData[Row][1] = "";
            }
        }
        
        public void SetRow(int Row, String Name, String Value)
        {
            // A null value becomes an empty string, so library getters that return null show as
            // blank cells. Row must be below the count given to SetNumRows.
            if (Value == null)
                Value = "";
            TheData[Row][0] = Name;
            TheData[Row][1] = Value;
        }
        
    }
    
    /**
     * Paints a preview image at its top-left corner, with bounds set once to the image's size.
     */
    private class MyImagePane extends JPanel
    {
        
        private Image TheImage = null;
        
        public MyImagePane(Image New)
        {
            
            super();
            
            TheImage = New;
            
            // The size is read with a null observer, so it must already be known; for an image
            // that is still loading, Image.getWidth and getHeight return -1.
            setBounds(0, 0, New.getWidth(null), New.getHeight(null));
            
        }
        
        public void paint(Graphics g)
        {
            
            if (TheImage != null)
                g.drawImage(TheImage, 0, 0, null);
            
        }
        
    }
    
    /**
     * Moves X off a dimension already held by Y or Z. On a clash it scans every dimension, keeps
     * the last index free of both Y and Z, and sets the combo box at each step. For example, with
     * 4 dimensions, Y=1, Z=2 and X=1, the candidates are 0 and 3, so X ends as 3. With no clash,
     * or with X at -1, the index comes back unchanged, and if no free index exists the clashing
     * value is returned.
     */
    private int ValidateXDimensionIndex(
        int XDimensionIndex,
        int YDimensionIndex, 
        int ZDimensionIndex)
    {
        
        // Check X
        
        boolean NeedNew = false;
        if ((XDimensionIndex != -1) && (XDimensionIndex == YDimensionIndex))
            NeedNew = true;
        if ((XDimensionIndex != -1) && (XDimensionIndex == ZDimensionIndex))
            NeedNew = true;
        
        if (NeedNew == true)
        {
            for (int i = 0; i < NumDimensions; i++)
            {
                if ((i != YDimensionIndex) && (i != ZDimensionIndex))
                {
                    XDimensionIndex = i;
                    // The guard skips the combo update when the box has fewer items than the
                    // candidate index, but the index is still returned.
                    if (XDimensionIndex < XDimension.getItemCount())
                        XDimension.setSelectedIndex(XDimensionIndex);
                }
            }
        }
        
        return XDimensionIndex;
        
    }
    
    /**
     * Same scheme for Y: a clash with X or Z moves Y to the highest index free of both. For
     * example, with 3 dimensions, X=0, Z=-1 and Y=0, the candidates are 1 and 2, so Y becomes 2.
     */
    private int ValidateYDimensionIndex(
        int XDimensionIndex,
        int YDimensionIndex, 
        int ZDimensionIndex)
    {
        
        boolean NeedNewY = false;
        if ((YDimensionIndex != -1) && (YDimensionIndex == XDimensionIndex))
            NeedNewY = true;
        if ((YDimensionIndex != -1) && (YDimensionIndex == ZDimensionIndex))
            NeedNewY = true;
            
        if (NeedNewY == true)
        {
            for (int i = 0; i < NumDimensions; i++)
            {
                if ((i != XDimensionIndex) && (i != ZDimensionIndex))
                {
                    YDimensionIndex = i;
                    if (YDimensionIndex < YDimension.getItemCount())
                        YDimension.setSelectedIndex(YDimensionIndex);
                }
            }
        }
        
        return YDimensionIndex;
        
    }
    
    /**
     * Same scheme for Z, which UpdateAllSettings uses to settle a clash after the positional
     * defaults. With dimensions (time, x, lat), name matching gives Y=2, and the fallbacks give
     * X=0 and Z=2. Z then moves to 1, the only index free of X and Y.
     */
    private int ValidateZDimensionIndex(
        int XDimensionIndex,
        int YDimensionIndex, 
        int ZDimensionIndex)
    {
        
        boolean NeedNew = false;
        if ((ZDimensionIndex != -1) && (ZDimensionIndex == XDimensionIndex))
            NeedNew = true;
        if ((ZDimensionIndex != -1) && (ZDimensionIndex == YDimensionIndex))
            NeedNew = true;
            
        if (NeedNew == true)
        {
            for (int i = 0; i < NumDimensions; i++)
            {
                if ((i != XDimensionIndex) && (i != YDimensionIndex))
                {
                    ZDimensionIndex = i;
                    if (ZDimensionIndex < ZDimension.getItemCount())
                        ZDimension.setSelectedIndex(ZDimensionIndex);
                }
            }
        }
        
        return ZDimensionIndex;
        
    }
    
    /**
     * Rebuilds everything for the node selected in the tree, and runs on each tree selection and
     * each layer-type change. It clears and disables all dimension and slice controls, fills the
     * tables according to the kind of object the node wraps, and chooses default dimensions for a
     * variable. It then calls UpdateDimensions to fill the fields.
     */
    private void UpdateAllSettings()
    {
        
        // Raised for the whole rebuild, so combo-box events from removeAllItems, addItem and
        // setSelectedIndex cannot run UpdateDimensions early.
        NumUpdateDimensionBlocks++;
        
        // Null when nothing is selected. The instanceof test below then fails, so only the
        // clearing of the controls and the closing UpdateDimensions call run.
        DefaultMutableTreeNode TheNode = (DefaultMutableTreeNode) 
            TheTree.getLastSelectedPathComponent();
            
        // All combo boxes and fields start disabled, and only the variable branch below enables
        // them again. Dimension, attribute, array and file nodes therefore leave them all
        // disabled.
        XDimension.removeAllItems();
        YDimension.removeAllItems();
        ZDimension.removeAllItems();
        XDimension.setEnabled(false);
        YDimension.setEnabled(false);
        ZDimension.setEnabled(false);
        XStride.setEnabled(false);
        YStride.setEnabled(false);
        ZStride.setEnabled(false);
        XStart.setEnabled(false);
        YStart.setEnabled(false);
        ZStart.setEnabled(false);
        XSize.setEnabled(false);
        YSize.setEnabled(false);
        ZSize.setEnabled(false);
        Slice_1.setEnabled(false);
        Slice_2.setEnabled(false);
        SliceRange1.setText("");
        SliceRange2.setText("");
        
        // It should be a NetCDF node (wrapped in a Swing tree node)
        
        if (TheNode instanceof STFileNetCDF.NetCDFTreeNode)
        {
            
            STFileNetCDF.NetCDFTreeNode node = (STFileNetCDF.NetCDFTreeNode) 
                TheTree.getLastSelectedPathComponent();
                
            STFileNetCDF TheProcess = (STFileNetCDF) GetObject();
            // Records the node's path in the process for every NetCDF node, not only for
            // variables.
            TheProcess.SetTreePath(node.GetPath());

            NumTreeBlocks++;

            // The attribute table always keeps the model created in initComponents. The value
            // table is built fresh into TheValueModel, which stays null for nodes that have no
            // values to list.
            MyTableModel TheModel = (MyTableModel) AttributeTable.getModel();
            Object TheObject = node.getUserObject();
            // Emptied here so the previous node's value table or preview image is not left showing
            // when the new node has no values.
            ContentPane.removeAll();
            MyTableModel TheValueModel = null;
            
            // Cleared for every node, so a non-variable selection leaves Preview and
            // GetSettingsFromUI with no dimensions and no slices.
            NumDimensions = 0;
            SliceIndexes = null;
            
            if (TheObject instanceof NetcdfFile)
            {
                
                try
                {
                    
                    NetcdfFile TheFile = (NetcdfFile) node.getUserObject();
                    
                    TheModel.ResetData();
                    // Seven fixed rows of file-level metadata; a getter that returns null shows as
                    // a blank cell through SetRow.
                    TheModel.SetNumRows(7);
                    TheModel.SetRow(0, "Title", TheFile.getTitle());
                    TheModel.SetRow(1, "Location", TheFile.getLocation());
                    TheModel.SetRow(2, "Cache Name", TheFile.getCacheName());
                    TheModel.SetRow(3, "File Type Description", TheFile.getFileTypeDescription());
                    TheModel.SetRow(4, "File Type ID", TheFile.getFileTypeId());
                    TheModel.SetRow(5, "ID", TheFile.getId());
                    TheModel.SetRow(6, "File Type Version", TheFile.getFileTypeVersion());
                    // Both events are fired: data changed for the new rows, and structure changed
                    // so the table rebuilds its columns from getColumnCount and getColumnClass.
                    TheModel.fireTableDataChanged();
                    TheModel.fireTableStructureChanged();
                    
                }
                catch (Exception e)
                {
                    STReport.Error(e);
                }
                
            }
            else if (TheObject instanceof Variable)
            {
                
                try
                {
                    
                    Variable TheVariable = (Variable) node.getUserObject();
                    
                    TheModel.ResetData();
                    // Eight rows describing the variable, with numeric values turned into text by
                    // string concatenation.
                    TheModel.SetNumRows(8);
                    TheModel.SetRow(0, "Name", TheVariable.getName());
                    TheModel.SetRow(1, "Description", TheVariable.getDescription());
                    TheModel.SetRow(2, "Data Type", "" + TheVariable.getDataType());
                    TheModel.SetRow(3, "Units", TheVariable.getUnitsString());
                    TheModel.SetRow(4, "Element Size", "" + TheVariable.getElementSize());
                    TheModel.SetRow(5, "Rank", "" + TheVariable.getRank());
                    TheModel.SetRow(6, "Size", "" + TheVariable.getSize());
                    TheModel.SetRow(7, "Size", "" + TheVariable.getDimensionsString());
                    TheModel.fireTableDataChanged();
                    TheModel.fireTableStructureChanged();
                    
                    Section TheSection = TheVariable.getShapeAsSection();
                    int[] TheOrigins = TheSection.getOrigin();
                    int[] TheStrides = TheSection.getStride();
                    int[] TheShape = TheVariable.getShape();
                    
                    List<Dimension> TheDimensions = TheVariable.getDimensions();
                    // The count is shown to the user and kept in the field for the slice logic
                    // below, and for Preview and GetSettingsFromUI.
                    NumDimensions = TheDimensions.size();
                    NumberOfDimensions.setText(Integer.toString(NumDimensions));
                    
                    // Only one-dimensional variables are listed in the value table, and the
                    // listing stops at 1000 entries. A variable of 250 values gives rows 0 to 249,
                    // and one of 5000 values gives rows 0 to 999. The whole section is read before
                    // the cap applies.
                    if (NumDimensions == 1)
                    {
                        Array TheArray = TheVariable.read(TheSection);
                        long TempLong = TheArray.getSize();
                        int NumEntries = 0;
                        if (TempLong > 1000)
                            NumEntries = 1000;
                        else
                            NumEntries = (int) TempLong;
                        TheValueModel = new MyTableModel();
                        TheValueModel.SetNumRows(NumEntries);
                        for (int i = 0; i < NumEntries; i++)
                        {
                            // Each element is read by its flat index and listed with that index as
                            // its name.
                            String TempValue = TheArray.getObject(i).toString();
                            TheValueModel.SetRow(i, ("" + i), TempValue);
                        }
                    }
                    else if (NumDimensions > 1)
                    {
                    }
                    
                    int XDimensionIndex = -1;
                    int YDimensionIndex = -1;
                    int ZDimensionIndex = -1;
                    
                    // Each dimension name is added to all three combo boxes in file order, and the
                    // name also seeds the defaults. A name containing lat or Lat becomes Y, one
                    // containing lon or Lon becomes X, and one equal to depth in any case becomes
                    // Z. The lat test comes first, so a name containing both counts as Y, and a
                    // later match overwrites an earlier one. A dimension with a null name is
                    // listed as Dimension followed by its index.
                    for (int i = 0; i < NumDimensions; i++)
                    {
                        Dimension TheDimension = TheDimensions.get(i);
                        String Name = "Dimension " + i;
                        if (TheDimension.getName() != null)
                        {
                            Name = TheDimension.getName();
                            if ((Name.contains("lat") == true) || (Name.contains("Lat") == true))
                            {
                                YDimensionIndex = i;
                            }
                            else if ((Name.contains("lon") == true) || (Name.contains("Lon") == true))
                            {
                                XDimensionIndex = i;
                            }
                            else if (Name.equalsIgnoreCase("depth"))
                            {
                                ZDimensionIndex = i;
                            }
                        }
                        XDimension.addItem(Name);
                        YDimension.addItem(Name);
                        ZDimension.addItem(Name);
                    }
                    
                    // The positional fallback can clash with a name match. For example, with
                    // dimensions (lat, x), Y=0 from the name match and X falls back to 0 too. Only
                    // a Z clash is resolved here; other clashes wait for a later user change to a
                    // combo box.
                    if ((NumDimensions >= 1) && (XDimensionIndex == -1))
                        XDimensionIndex = 0;
                    if ((NumDimensions >= 2) && (YDimensionIndex == -1))
                        YDimensionIndex = 1;
                    if ((NumDimensions >= 3) && (ZDimensionIndex == -1))
                        ZDimensionIndex = 2;
                    // Only Z is revalidated here, against the X and Y just chosen;
                    // ValidateZDimensionIndex traces a case.
                    ZDimensionIndex = ValidateZDimensionIndex(XDimensionIndex, YDimensionIndex, ZDimensionIndex);
                        
                    // In Raster (2D) mode Z is dropped after validation, so its controls stay
                    // disabled even when a depth dimension was found.
                    if (LayerType.getSelectedIndex() == 0) // Raster
                        ZDimensionIndex = -1;
                        
                    // Set the dimensions editing section for X and Y (and possibly Z)
                    
                    if (XDimensionIndex != -1)
                    {
                        // Selecting the index here does no UpdateDimensions work, because the
                        // counter is still raised.
                        XDimension.setEnabled(true);
                        XDimension.setSelectedIndex(XDimensionIndex);
                        XStride.setEnabled(true);
                        XSize.setEnabled(true);
                        XStart.setEnabled(true);
                    }
                    if (YDimensionIndex != -1)
                    {
                        YDimension.setEnabled(true);
                        YDimension.setSelectedIndex(YDimensionIndex);
                        YStride.setEnabled(true);
                        YSize.setEnabled(true);
                        YStart.setEnabled(true);
                    }
                    if (ZDimensionIndex != -1)
                    {
                        ZDimension.setEnabled(true);
                        ZDimension.setSelectedIndex(ZDimensionIndex);
                        ZStride.setEnabled(true);
                        ZSize.setEnabled(true);
                        ZStart.setEnabled(true);
                    }
                    
                    // Slice fields are needed only when dimensions remain after X, Y and Z: four
                    // or more dimensions, or three in Raster (2D) mode. A 3-dimension variable in
                    // 2D mode gets one slot, and a 4-dimension variable gets two slots in either
                    // mode.
                    if ((NumDimensions <= 3) && !((NumDimensions == 3) && (ZDimensionIndex == -1)))
                    {
                        SliceIndexes = null;
                    }
                    else
                    {
                        // The indexes stored here are placeholders. UpdateDimensions, called at
                        // the end of this method, replaces each entry with a dimension not taken
                        // by X, Y or Z.
                        SliceIndexes = new int[NumDimensions - 2]; // Subtract X and Y
                        Slice_1.setEnabled(true);
                        int SliceIndex = 3;
                        if (ZDimensionIndex == -1)
                            SliceIndex = 2;
                        SliceIndexes[0] = SliceIndex;
                    }
                    // Slice_2 is the last slice field. For five or more dimensions, the slots past
                    // index 1 have no field, and GetSettingsFromUI leaves those dimensions at -1.
                    if (NumDimensions > 3)
                    {
                        Slice_2.setEnabled(true);
                        int SliceIndex = 4;
                        if (ZDimensionIndex == -1)
                            SliceIndex = 3;
                        SliceIndexes[1] = SliceIndex;
                    }
                    
                }
                catch (Exception e)
                {
                    // A failure, such as a read error on a one-dimensional variable, is reported,
                    // and the rest of the rebuild still runs after the catch.
                    STReport.Error(e);
                }
                
                
            }
            else if (TheObject instanceof Dimension)
            {
                
                try
                {
                    
                    Dimension TheDimension = (Dimension) node.getUserObject();
                    
                    TheModel.ResetData();
                    // Three rows: the name, the length and the library's own text form of the
                    // dimension.
                    TheModel.SetNumRows(3);
                    TheModel.SetRow(0, "Name", TheDimension.getName());
                    TheModel.SetRow(1, "Length", ("" + TheDimension.getLength()));
                    TheModel.SetRow(2, "ToString", "" + TheDimension.toString());
                    TheModel.fireTableDataChanged();
                    TheModel.fireTableStructureChanged();
                    
                }
                catch (Exception e)
                {
                    STReport.Error(e);
                }
                
            }
            else if (TheObject instanceof Attribute)
            {
                
                try
                {
                    
                    Attribute TheAttribute = (Attribute) node.getUserObject();
                    DataType TheDataType = TheAttribute.getDataType();
                    
                    TheModel.ResetData();
                    TheModel.SetNumRows(3);
                    TheModel.SetRow(0, "Name", TheAttribute.getName());
                    TheModel.SetRow(1, "Length", ("" + TheAttribute.getLength()));
                    TheModel.SetRow(2, "Data Type", ("" + TheAttribute.getDataType().toString()));
                    
                    // String attributes list each string, numeric types list each numeric value,
                    // and enum, opaque, structure and sequence types list each value's toString.
                    // Any other data type gets no value table, only the three attribute rows.
                    if (TheDataType == DataType.STRING)
                    {
                        TheValueModel = new MyTableModel();
                        TheValueModel.SetNumRows(TheAttribute.getLength());
                        for (int i = 0; i < TheAttribute.getLength(); i++)
                        {
                            // Row names are the element indexes as text, starting from 0.
                            String TempValue = TheAttribute.getStringValue(i);
                            TheValueModel.SetRow(i, ("" + i), TempValue);
                        }
                    }
                    else if ((TheDataType == DataType.BOOLEAN) ||
                        (TheDataType == DataType.BYTE) ||
                        (TheDataType == DataType.CHAR) ||
                        (TheDataType == DataType.DOUBLE) ||
                        (TheDataType == DataType.FLOAT) ||
                        (TheDataType == DataType.INT) ||
                        (TheDataType == DataType.LONG) ||
                        (TheDataType == DataType.SHORT))
                    {
                        TheValueModel = new MyTableModel();
                        TheValueModel.SetNumRows(TheAttribute.getLength());
                        if (TheAttribute.getLength() > 1)
                        {
                            for (int i = 0; i < TheAttribute.getLength(); i++)
                            {
                                String Temp = "" + TheAttribute.getNumericValue(i);
                                TheValueModel.SetRow(i, ("" + i), Temp);
                            }
                        }
                        else // We already have the results -- just put it in the first entry
                        {
                            String Temp = "" + TheAttribute.getNumericValue(0);
                            TheValueModel.SetRow(0, "0", Temp);
                        }
                    }
                    else if ((TheDataType == DataType.ENUM1) ||
                        (TheDataType == DataType.ENUM2) ||
                        (TheDataType == DataType.ENUM4) ||
                        (TheDataType == DataType.OPAQUE) ||
                        (TheDataType == DataType.STRUCTURE) ||
                        (TheDataType == DataType.SEQUENCE) ||
                        (TheDataType == DataType.LONG) ||
                        (TheDataType == DataType.SHORT))
                    {
                        TheValueModel = new MyTableModel();
                        TheValueModel.SetNumRows(TheAttribute.getLength());
                        for (int i = 0; i < TheAttribute.getLength(); i++)
                        {
                            Object TempValue = TheAttribute.getValue(i);
                            TheValueModel.SetRow(i, ("" + i), TempValue.toString());
                        }
                    }
                    
                    // Fired once after the type test, whichever branch filled the rows.
                    TheModel.fireTableDataChanged();
                    TheModel.fireTableStructureChanged();
                    
                }
                catch (Exception e)
                {
                    STReport.Error(e);
                }
                
            }
            else if (TheObject instanceof Array)
            {
                
                try
                {
                    
                    Array TheArray = (Array) node.getUserObject();
                    
                    String Temp = "Values: " + TheArray.toString();
                    TheValueModel = new MyTableModel();
                    // Every element of an in-memory array is listed, with none of the 1000-row cap
                    // used for one-dimensional variables; the long size is cast to int.
                    TheValueModel.SetNumRows((int) TheArray.getSize());
                    for (int i = 0; i < (int) TheArray.getSize(); i++)
                    {
                        Object TempValue = TheArray.getObject(i);
                        TheValueModel.SetRow(i, ("" + i), TempValue.toString());
                    }
                    
                }
                catch (Exception e)
                {
                    STReport.Error(e);
                }
                
            }
            else
            {
                
                int i = 12;
                
            }
            
            // A value table, when one was built, replaces the bottom half of the split pane and
            // becomes the new ContentPane.
            if (TheValueModel != null)
            {
                JTable ValueTable = new JTable(TheValueModel);
                ContentPane = new JScrollPane(ValueTable);
                jSplitPane1.setBottomComponent(ContentPane);
            }
            
            int NumRows = TheModel.getRowCount();
            // Places the divider to fit the attribute rows at 16 pixels each plus 22. Seven file
            // rows give 134, eight variable rows give 150, and a three-row dimension or attribute
            // gives 70. An array node does not change the attribute model, so the divider follows
            // the previous node's row count.
            jSplitPane1.setDividerLocation((NumRows * 16) + 22);

            ContentPane.revalidate(); // Needed if ADDING a component to the contents pane!
            ContentPane.repaint();
                
                
            
            NumTreeBlocks--;
            
        }
        
        // Lowered before the call below so that UpdateDimensions passes its re-entry test. With
        // Which null, it fills the fields without moving any dimension.
        NumUpdateDimensionBlocks--;
        
        UpdateDimensions(null);
        
    }
    
    /**
     * Fills the start, stride and size fields for the chosen X, Y and Z dimensions of the selected
     * variable, and decides which other dimensions the slice fields control. Which names the combo
     * box the user just changed (X, Y or Z), so the other two can be moved off its dimension.
     * Null, as passed by UpdateAllSettings, skips that step. Nothing happens unless
     * NumUpdateDimensionBlocks is 0, and exceptions are reported rather than thrown.
     */
    private void UpdateDimensions(
        String Which)
    {
        
        // Make sure I never re-enter
        
        if (NumUpdateDimensionBlocks == 0)
        {
            
            // Raised for the whole run because the Validate methods call setSelectedIndex, whose
            // events would otherwise call back into this method.
            NumUpdateDimensionBlocks++;

            try
            {
                
                DefaultMutableTreeNode TheNode = (DefaultMutableTreeNode) 
                    TheTree.getLastSelectedPathComponent();

                if ((TheNode != null) && (TheNode instanceof STFileNetCDF.NetCDFTreeNode))
                {

                    STFileNetCDF.NetCDFTreeNode node = (STFileNetCDF.NetCDFTreeNode) 
                        TheTree.getLastSelectedPathComponent();
                    Object TheObject = node.getUserObject();

                    // Both labels are reset on each run and rewritten below only for slots that
                    // resolve to a dimension.
                    Slice_1_Label.setText("None");
                    Slice_2_Label.setText("None");

                    if (TheObject instanceof Variable)
                    {

                        Variable TheVariable = (Variable) node.getUserObject();

                        List<Dimension> TheDimensions = TheVariable.getDimensions();
                        NumDimensions = TheDimensions.size();
                        
                        // An index is -1 when its combo box is empty or has no selection. The
                        // clamps below pull an index past the end of the dimension list back to
                        // the last dimension.
                        int XDimensionIndex = XDimension.getSelectedIndex();
                        int YDimensionIndex = YDimension.getSelectedIndex();
                        int ZDimensionIndex = ZDimension.getSelectedIndex();
                        
                        if (XDimensionIndex >= TheDimensions.size())
                            XDimensionIndex = TheDimensions.size() - 1;
                        if (YDimensionIndex >= TheDimensions.size())
                            YDimensionIndex = TheDimensions.size() - 1;
                        if (ZDimensionIndex >= TheDimensions.size())
                            ZDimensionIndex = TheDimensions.size() - 1;
                        // Z is ignored with two or fewer dimensions or in Raster (2D) mode, so it
                        // cannot push X or Y off a dimension during validation.
                        if ((NumDimensions <= 2) || (LayerType.getSelectedIndex() == 0))
                            ZDimensionIndex = -1;

                        // When X was changed, X is kept and Y, then Z, are moved off it; the Y and
                        // Z branches below do the same for their own axis. Order matters, because
                        // the second call sees the first call's result.
                        if ((Which != null) && (Which.equals("X"))) // Just set Y and Z
                        {
                            YDimensionIndex = ValidateYDimensionIndex(XDimensionIndex, YDimensionIndex, ZDimensionIndex);
                            ZDimensionIndex = ValidateZDimensionIndex(XDimensionIndex, YDimensionIndex, ZDimensionIndex);
                        }

                        if ((Which != null) && (Which.equals("Y"))) // Just set X and Z
                        {
                            XDimensionIndex = ValidateXDimensionIndex(XDimensionIndex, YDimensionIndex, ZDimensionIndex);
                            ZDimensionIndex = ValidateZDimensionIndex(XDimensionIndex, YDimensionIndex, ZDimensionIndex);
                        }

                        if ((Which != null) && (Which.equals("Z"))) // Just set X and Y
                        {
                            XDimensionIndex = ValidateXDimensionIndex(XDimensionIndex, YDimensionIndex, ZDimensionIndex);
                            YDimensionIndex = ValidateYDimensionIndex(XDimensionIndex, YDimensionIndex, ZDimensionIndex);
                        }

                        // Axes for which the variable has no dimension are forced to -1 after
                        // validation, so their fields are left alone below.
                        if (NumDimensions == 0)
                            XDimensionIndex = -1;
                        if (NumDimensions <= 1)
                            YDimensionIndex = -1;
                        if ((NumDimensions <= 2) || (LayerType.getSelectedIndex() == 0))
                            ZDimensionIndex = -1;

                        // Set the values

                        Section TheSection = TheVariable.getShapeAsSection();
                        // The fields are refilled from the variable's full section and shape every
                        // time this runs. Any start, stride or size the user typed is therefore
                        // overwritten when a combo box, the layer type or the tree selection
                        // changes.
                        int[] TheOrigins = TheSection.getOrigin();
                        int[] TheStrides = TheSection.getStride();
                        int[] TheShape = TheVariable.getShape();

                        if (XDimensionIndex >= 0)
                        {

                            Dimension XDimension = TheDimensions.get(XDimensionIndex);

                            if (XDimensionIndex >= 0)
                            {
                                // Written as text for GetSettingsFromUI to parse back with
                                // STStringUtil.ParseInt.
                                XStart.setText(Long.toString(TheOrigins[XDimensionIndex]));
                                XStride.setText(Long.toString(TheStrides[XDimensionIndex]));
                                XSize.setText(Long.toString(TheShape[XDimensionIndex]));
                            }

                        }

                        if (YDimensionIndex >= 0)
                        {

                            Dimension YDimension = TheDimensions.get(YDimensionIndex);

                            if (YDimensionIndex >= 0)
                            {
                                YStart.setText(Long.toString(TheOrigins[YDimensionIndex]));
                                YStride.setText(Long.toString(TheStrides[YDimensionIndex]));
                                YSize.setText(Long.toString(TheShape[YDimensionIndex]));
                            }

                        }

                        if (ZDimensionIndex >= 0)
                        {

                            Dimension ZDimension = TheDimensions.get(ZDimensionIndex);

                            if (ZDimensionIndex >= 0)
                            {
                                ZStart.setText(Long.toString(TheOrigins[ZDimensionIndex]));
                                ZStride.setText(Long.toString(TheStrides[ZDimensionIndex]));
                                ZSize.setText(Long.toString(TheShape[ZDimensionIndex]));
                            }

                        }

                        // Resolve the Slice Indexes

                        if (SliceIndexes != null)
                        {

                            // Each slot takes the lowest dimension not used by X, by Y, by Z (only
                            // in stack mode with more than two dimensions) or by an earlier slot,
                            // and keeps -1 if none is left. For dimensions (time, depth, lat, lon)
                            // with X=3 and Y=2, Raster (2D) mode gives slots 0 and 1. Stack mode
                            // with Z=1 gives slot 0 = 0 and slot 1 = -1.
                            for (int i = 0; i < SliceIndexes.length; i++)
                            {
                                SliceIndexes[i] = -1;
                                for (int j = 0; (j < NumDimensions) && (SliceIndexes[i] == -1); j++)
                                {
                                    boolean CanUse = true;
                                    if (j == XDimensionIndex)
                                        CanUse = false;
                                    if (j == YDimensionIndex)
                                        CanUse = false;
                                    if ((NumDimensions > 2) && (LayerType.getSelectedIndex() != 0)) // Raster Stack
                                        if ((ZDimensionIndex != -1) && (j == ZDimensionIndex))
                                            CanUse = false;
                                    for (int k = 0; k < i; k++)
                                        if (SliceIndexes[k] == j)
                                            CanUse = false;
                                    if (CanUse == true)
                                        SliceIndexes[i] = j;
                                }
                            }

                        }

                        // Set the values (if we can)

                        if ((SliceIndexes != null) && (SliceIndexes.length > 0) && (SliceIndexes[0] != -1))
                        {

                            // The label shows the dimension's name, the range shows its valid
                            // positions, and the typed value is clamped into them. For a dimension
                            // of length 12, 20 becomes 11 and -3 becomes 0.
                            int DimensionIndex = SliceIndexes[0];
                            Dimension TheDimension = TheDimensions.get(DimensionIndex);
                            Slice_1_Label.setText("Dimension " + TheDimension.getName() + ": ");
                            SliceRange1.setText("0 to " + (TheDimension.getLength() - 1));

                            int SliceValue = STStringUtil.ParseInt(Slice_1.getText(), false);
                            if (SliceValue < 0)
                                SliceValue = 0;
                            if (SliceValue >= TheDimension.getLength())
                                SliceValue = TheDimension.getLength() - 1;
                            Slice_1.setText("" + SliceValue);

                        }

                        // Same handling for the second slot and Slice_2.
                        if ((SliceIndexes != null) && (SliceIndexes.length > 1) && (SliceIndexes[1] != -1))
                        {

                            int DimensionIndex = SliceIndexes[1];
                            Dimension TheDimension = TheDimensions.get(DimensionIndex);
                            Slice_2_Label.setText("Dimension " + TheDimension.getName() + ": ");
                            SliceRange2.setText("0 to " + (TheDimension.getLength() - 1));

                            int SliceValue = STStringUtil.ParseInt(Slice_2.getText(), false);
                            if (SliceValue < 0)
                                SliceValue = 0;
                            if (SliceValue >= TheDimension.getLength())
                                SliceValue = TheDimension.getLength() - 1;
                            Slice_2.setText("" + SliceValue);

                        }

                    }

                }  

            }
            catch (Exception e)
            {
                // Reported rather than rethrown. The counter is still lowered after the catch, so
                // later calls are not blocked.
                STReport.Error(e);
            }

            NumUpdateDimensionBlocks--;

        }
        
    }
    
    /**
     * Loads the current choices through the process and shows band 0, stretched to 0 to 255, as an
     * image in the lower pane. It needs at least two dimensions, so non-variable nodes and
     * one-dimensional variables do nothing. Failures are reported rather than thrown.
     */
    private void Preview()
    {
        
        try
        {
        
            if (NumDimensions >= 2)
            {
                
                // Settings are pushed into the process first, so LoadFromFile uses the fields as
                // they stand now.
                GetSettingsFromUI();

                STFileNetCDF TheProcess = (STFileNetCDF) GetObject();
                STRaster TheRaster = new STRaster();
                TheProcess.LoadFromFile(TheRaster);
                
                // Right now, shove scale it to be between 0 and 255 for display
        
                double[][] MinMaxes = STRasterHistogram.GetBandMinMaxes(TheRaster, null, true);
                // Linear stretch from band 0's min and max. With Min 10 and Max 60, Range is 255 /
                // 50 = 5.1, so a value of 35 becomes (35 - 10) * 5.1 = 127.5 before the byte
                // conversion.
                if (MinMaxes != null)
                {
                    double Min = MinMaxes[0][0]; // Band 0
                    double Max = MinMaxes[0][1];
                    double Range = 255.0 / (Max - Min);

                    TheRaster = STCalculator.Subtract(TheRaster, Min);
                    TheRaster = STCalculator.Multiply(TheRaster, Range);
                }
                
                // Converted to bytes even when no min/max was found; the raw values then go in
                // without the stretch.
                TheRaster = STDataType.ConvertToByte(TheRaster, false);
                
                Image ThePreviewImage = TheRaster.GetBufferedImage(false);
    
                // The image pane replaces whatever ContentPane held, such as a value table.
                ContentPane.removeAll();
                ContentPane.add(new MyImagePane(ThePreviewImage));
                ContentPane.repaint();
                
            }
        
        }
        catch (Exception e)
        {
            
            STReport.Error(e);
            
        }
                
    }
    
    /**
     * Shows the process's no-data settings and registers how each component follows the panel's
     * size. It then opens the file, builds its tree and selects the root, which starts the
     * UpdateAllSettings chain. It has to run before GetSettingsFromUI, which closes the file
     * opened here.
     */
    public void SetSettingsToUI()
        throws Exception
    {
        
        // The base class runs first, before any component of this panel is touched.
        super.SetSettingsToUI();
        
        STFileNetCDF TheProcess = (STFileNetCDF) GetObject();
        
        Rectangle TheTreeBounds = jScrollPane1.getBounds();
        Rectangle TheInfoBounds = jScrollPane2.getBounds();
        Rectangle ThePanelBounds = VerticalPanel.getBounds();
        
        HasNoDataValueCheckBox.setSelected(TheProcess.GetHasNoDataValue());
        NoDataValueTextField.setText(Double.toString(TheProcess.GetNoDataValue()));
        
        // The attribute table gets 180 pixels at first; selecting the root below runs
        // UpdateAllSettings, which moves the divider to fit that node's rows.
        jSplitPane1.setDividerLocation(180);
        
        // The split pane's right margin is the info pane width plus the settings panel width plus
        // 7.5, truncated to int. With the 320-pixel settings panel, that is the info width plus
        // 327.
        int OffsetFromRight = (int) (TheInfoBounds.getWidth() + ThePanelBounds.getWidth() + 7.5);
        MakeSticky(SplitPane, STBaseDialog.STICKY.SIZE, STBaseDialog.STICKY.SIZE, OffsetFromRight, 5);
        
        OffsetFromRight = (int) (ThePanelBounds.getWidth() + 10);
        
        MakeSticky(NumDimensionsLabel, STBaseDialog.STICKY.MOVE, STBaseDialog.STICKY.NONE, 165, 0);
        MakeSticky(NumberOfDimensions, STBaseDialog.STICKY.MOVE, STBaseDialog.STICKY.NONE, 25, 0);
        MakeSticky(TypeLabel, STBaseDialog.STICKY.MOVE, STBaseDialog.STICKY.NONE, 165, 0);
        MakeSticky(LayerType, STBaseDialog.STICKY.MOVE, STBaseDialog.STICKY.NONE, 25, 0);
        
        MakeSticky(VerticalPanel, STBaseDialog.STICKY.MOVE, STBaseDialog.STICKY.NONE, 5, 0);
        MakeSticky(HorizontalPanel, STBaseDialog.STICKY.MOVE, STBaseDialog.STICKY.NONE, 5, 0);
        MakeSticky(DepthPanel, STBaseDialog.STICKY.MOVE, STBaseDialog.STICKY.NONE, 5, 0);
        MakeSticky(SlicesPanel, STBaseDialog.STICKY.MOVE, STBaseDialog.STICKY.NONE, 5, 0);
        MakeSticky(PreviewPanel, STBaseDialog.STICKY.MOVE, STBaseDialog.STICKY.NONE, 5, 0);
        
        // Update the tree
        
        String Path = TheProcess.GetPath();
        // Paired with CloseRasterFromReading at the end of GetSettingsFromUI.
        TheProcess.OpenRasterForReading();
        TheProcess.FillTree();
        
        DefaultMutableTreeNode TheRoot = TheProcess.GetRootNode();
        DefaultTreeModel TheTreeModel = (DefaultTreeModel) TheTree.getModel();
        DefaultMutableTreeNode TheTreeRoot = (DefaultMutableTreeNode) TheTreeModel.getRoot();
        int ChildCount = TheTreeRoot.getChildCount();
        // Old children are removed through the model one at a time, so the tree is told about each
        // removal. Running this method again therefore does not stack roots.
        while (TheTreeRoot.getChildCount() > 0)
        {
            DefaultMutableTreeNode TheChild = (DefaultMutableTreeNode) TheTreeRoot.getChildAt(0);
            TheTreeModel.removeNodeFromParent(TheChild);
        }
        TheTreeModel.insertNodeInto(TheRoot, TheTreeRoot, 0);
        TreePath ThePath = new TreePath(TheRoot.getPath());
        TreePath[] ThePaths = new TreePath[1];
        ThePaths[0] = ThePath;
        
        // The placeholder root is hidden, so the process's root shows as the top level. Selecting
        // its path fires the selection listener, which fills the tables and dimension controls.
        TheTree.setRootVisible(false);
        TheTree.setSelectionPaths(ThePaths);
        TheTree.expandPath(ThePath);
        
        UpdateBounds();
        
    }
    
    /**
     * Copies the no-data value, the X, Y and optional Z dimension choices and the slice positions
     * into the process, then closes the file. Each text field is parsed with STStringUtil. A
     * failure at any step is reported and skips the rest, including the close.
     */
    public void GetSettingsFromUI()
        throws Exception
    {
    
        super.GetSettingsFromUI();
        
        STFileNetCDF TheProcess = (STFileNetCDF) GetObject();
        
        try
        {
        
            TheProcess.SetHasNoDataValue(HasNoDataValueCheckBox.isSelected());
            TheProcess.SetNoDataValue(STStringUtil.ParseDouble(NoDataValueTextField.getText(), false));
            
            // The combo box index is the dimension index, since UpdateAllSettings added the items
            // in dimension order.
            TheProcess.SetXDimension(
                XDimension.getSelectedIndex(),
                STStringUtil.ParseInt(XStart.getText(), false),
                STStringUtil.ParseInt(XStride.getText(), false),
                STStringUtil.ParseInt(XSize.getText(), false));
                
            TheProcess.SetYDimension(
                YDimension.getSelectedIndex(),
                STStringUtil.ParseInt(YStart.getText(), false),
                STStringUtil.ParseInt(YStride.getText(), false),
                STStringUtil.ParseInt(YSize.getText(), false));
                
            // Z is sent only in Raster Stack (3D) mode, index 1 of LayerType.
            if (LayerType.getSelectedIndex() == 1)
                TheProcess.SetZDimension(
                    ZDimension.getSelectedIndex(),
                    STStringUtil.ParseInt(ZStart.getText(), false),
                    STStringUtil.ParseInt(ZStride.getText(), false),
                    STStringUtil.ParseInt(ZSize.getText(), false));
                    
            // One entry per dimension, with -1 for dimensions that are not sliced. For dimensions
            // (time, depth, lat, lon) in 2D mode with Slice_1 at 5 and Slice_2 at 2, the array is
            // {5, 2, -1, -1}.
            int[] SlicePositions = new int[NumDimensions];
            for (int i = 0; i < NumDimensions; i++)
                SlicePositions[i] = -1;
                
            if ((SliceIndexes != null) && (SliceIndexes.length >= 1))
            {
                int SlicePosition = STStringUtil.ParseInt(Slice_1.getText(), false);
                // A slot that resolved to no dimension is skipped, so its typed value is dropped.
                if (SliceIndexes[0] != -1)
                    SlicePositions[SliceIndexes[0]] = SlicePosition;
            }
            
            if ((SliceIndexes != null) && (SliceIndexes.length >= 2))
            {
                int SlicePosition = STStringUtil.ParseInt(Slice_2.getText(), false);
                if (SliceIndexes[1] != -1)
                    SlicePositions[SliceIndexes[1]] = SlicePosition;
            }
            
            TheProcess.SetSlicePositions(SlicePositions);
                
            // Reached only when every step above succeeded.
            TheProcess.CloseRasterFromReading();
        
        }
        catch (Exception e)
        {
            
            STReport.Error(e);
            
        }
        
    }

    /**
     * Creates new form STFileNetCDFPanel
     */
    public STFileNetCDFPanel() 
    {
        
        initComponents();
        
        // Added once the tree exists; from then on every selection change runs UpdateAllSettings.
        TheTree.addTreeSelectionListener(new MyTreeSelectionListener());
        
        UpdateBounds();
        
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        VerticalPanel = new JPanel();
        jLabel3 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        YStride = new JTextField();
        YStart = new JTextField();
        YSize = new JTextField();
        jLabel7 = new JLabel();
        jLabel10 = new JLabel();
        YDimension = new JComboBox<>();
        HorizontalPanel = new JPanel();
        XStride = new JTextField();
        XSize = new JTextField();
        XStart = new JTextField();
        jLabel4 = new JLabel();
        jLabel8 = new JLabel();
        jLabel11 = new JLabel();
        XDimension = new JComboBox<>();
        jLabel12 = new JLabel();
        jLabel13 = new JLabel();
        SplitPane = new JSplitPane();
        jScrollPane1 = new JScrollPane();
        TheTree = new JTree();
        jSplitPane1 = new JSplitPane();
        jScrollPane2 = new JScrollPane();
        AttributeTable = new JTable(new MyTableModel());
        ContentPane = new JScrollPane();
        SlicesPanel = new JPanel();
        Slice_1_Label = new JLabel();
        jLabel2 = new JLabel();
        Slice_1 = new JTextField();
        Slice_2_Label = new JLabel();
        Slice_2 = new JTextField();
        SliceRange1 = new JLabel();
        SliceRange2 = new JLabel();
        LayerType = new JComboBox<>();
        TypeLabel = new JLabel();
        NumDimensionsLabel = new JLabel();
        NumberOfDimensions = new JLabel();
        DepthPanel = new JPanel();
        ZDimension = new JComboBox<>();
        jLabel18 = new JLabel();
        ZSize = new JTextField();
        jLabel15 = new JLabel();
        ZStride = new JTextField();
        jLabel16 = new JLabel();
        ZStart = new JTextField();
        jLabel17 = new JLabel();
        jLabel19 = new JLabel();
        PreviewPanel = new JPanel();
        jButton1 = new JButton();
        HasNoDataValueCheckBox = new JCheckBox();
        NoDataValueTextField = new JTextField();

        VerticalPanel.setBorder(BorderFactory.createEtchedBorder());
        // Every panel here uses a null layout with absolute bounds, so moving a control means
        // changing its setBounds call.
        VerticalPanel.setLayout(null);

        jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
        // Label, button and field texts come from the Bundle resource in this package; a missing
        // key makes getString throw MissingResourceException.
        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/FileHandlers/Bundle"); // NOI18N
        jLabel3.setText(bundle.getString("STFileNetCDFPanel.jLabel3.text")); // NOI18N
        VerticalPanel.add(jLabel3);
        jLabel3.setBounds(20, 20, 140, 20);

        jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel5.setText(bundle.getString("STFileNetCDFPanel.jLabel5.text")); // NOI18N
        VerticalPanel.add(jLabel5);
        jLabel5.setBounds(20, 110, 140, 20);

        jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel6.setText(bundle.getString("STFileNetCDFPanel.jLabel6.text")); // NOI18N
        VerticalPanel.add(jLabel6);
        jLabel6.setBounds(10, 80, 150, 20);
        VerticalPanel.add(YStride);
        YStride.setBounds(160, 50, 140, 20);
        VerticalPanel.add(YStart);
        YStart.setBounds(160, 80, 140, 20);
        VerticalPanel.add(YSize);
        YSize.setBounds(160, 110, 140, 20);

        jLabel7.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel7.setText(bundle.getString("STFileNetCDFPanel.jLabel7.text")); // NOI18N
        VerticalPanel.add(jLabel7);
        jLabel7.setBounds(10, 10, 130, 20);

        jLabel10.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel10.setText(bundle.getString("STFileNetCDFPanel.jLabel10.text")); // NOI18N
        VerticalPanel.add(jLabel10);
        jLabel10.setBounds(20, 50, 140, 20);

        // Each dimension combo box passes its own letter to UpdateDimensions through its handler.
        YDimension.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                YDimensionActionPerformed(evt);
            }
        });
        VerticalPanel.add(YDimension);
        YDimension.setBounds(160, 20, 140, 22);

        add(VerticalPanel);
        VerticalPanel.setBounds(480, 220, 320, 140);

        HorizontalPanel.setBorder(BorderFactory.createEtchedBorder());
        HorizontalPanel.setLayout(null);
        HorizontalPanel.add(XStride);
        XStride.setBounds(160, 50, 140, 20);
        HorizontalPanel.add(XSize);
        XSize.setBounds(160, 110, 140, 20);
        HorizontalPanel.add(XStart);
        XStart.setBounds(160, 80, 140, 20);

        jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel4.setText(bundle.getString("STFileNetCDFPanel.jLabel4.text")); // NOI18N
        HorizontalPanel.add(jLabel4);
        jLabel4.setBounds(20, 20, 140, 20);

        jLabel8.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel8.setText(bundle.getString("STFileNetCDFPanel.jLabel8.text")); // NOI18N
        HorizontalPanel.add(jLabel8);
        jLabel8.setBounds(10, 80, 150, 20);

        jLabel11.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel11.setText(bundle.getString("STFileNetCDFPanel.jLabel11.text")); // NOI18N
        HorizontalPanel.add(jLabel11);
        jLabel11.setBounds(20, 50, 140, 20);

        XDimension.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                XDimensionActionPerformed(evt);
            }
        });
        HorizontalPanel.add(XDimension);
        XDimension.setBounds(160, 20, 140, 22);

        jLabel12.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel12.setText(bundle.getString("STFileNetCDFPanel.jLabel12.text")); // NOI18N
        HorizontalPanel.add(jLabel12);
        jLabel12.setBounds(20, 110, 140, 20);

        jLabel13.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel13.setText(bundle.getString("STFileNetCDFPanel.jLabel13.text")); // NOI18N
        HorizontalPanel.add(jLabel13);
        jLabel13.setBounds(10, 10, 130, 20);

        add(HorizontalPanel);
        HorizontalPanel.setBounds(480, 70, 320, 140);

        SplitPane.setDividerLocation(200);

        // Placeholder root; SetSettingsToUI hides it and inserts the process's root under it.
        DefaultMutableTreeNode treeNode1 = new DefaultMutableTreeNode("Hierarchical Data");
        TheTree.setModel(new DefaultTreeModel(treeNode1));
        jScrollPane1.setViewportView(TheTree);

        SplitPane.setLeftComponent(jScrollPane1);

        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);

        jScrollPane2.setViewportView(AttributeTable);

        jSplitPane1.setTopComponent(jScrollPane2);
        ContentPane.setOpaque(false);
        // In a vertical split the right component is the bottom one, so ContentPane sits below the
        // attribute table.
        jSplitPane1.setRightComponent(ContentPane);

        SplitPane.setRightComponent(jSplitPane1);

        add(SplitPane);
        SplitPane.setBounds(0, 0, 460, 380);

        SlicesPanel.setBorder(BorderFactory.createEtchedBorder());
        SlicesPanel.setLayout(null);

        Slice_1_Label.setHorizontalAlignment(SwingConstants.RIGHT);
        Slice_1_Label.setText(bundle.getString("STFileNetCDFPanel.Slice_1_Label.text")); // NOI18N
        SlicesPanel.add(Slice_1_Label);
        Slice_1_Label.setBounds(30, 20, 130, 20);

        jLabel2.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel2.setText(bundle.getString("STFileNetCDFPanel.jLabel2.text")); // NOI18N
        SlicesPanel.add(jLabel2);
        jLabel2.setBounds(10, 10, 130, 20);
        SlicesPanel.add(Slice_1);
        Slice_1.setBounds(160, 20, 80, 20);

        Slice_2_Label.setHorizontalAlignment(SwingConstants.RIGHT);
        Slice_2_Label.setText(bundle.getString("STFileNetCDFPanel.Slice_2_Label.text")); // NOI18N
        SlicesPanel.add(Slice_2_Label);
        Slice_2_Label.setBounds(30, 50, 130, 20);
        SlicesPanel.add(Slice_2);
        Slice_2.setBounds(160, 50, 80, 20);

        SliceRange1.setText(bundle.getString("STFileNetCDFPanel.SliceRange1.text")); // NOI18N
        SlicesPanel.add(SliceRange1);
        SliceRange1.setBounds(240, 20, 70, 20);

        SliceRange2.setText(bundle.getString("STFileNetCDFPanel.SliceRange2.text")); // NOI18N
        SlicesPanel.add(SliceRange2);
        SliceRange2.setBounds(240, 50, 70, 20);

        add(SlicesPanel);
        SlicesPanel.setBounds(480, 520, 320, 80);

        // Item order matters: the code tests index 0 as Raster (2D) and index 1 as Raster Stack
        // (3D), not the item text.
        LayerType.setModel(new DefaultComboBoxModel<>(new String[] { "Raster (2D)", "Raster Stack (3D)" }));
        LayerType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                LayerTypeActionPerformed(evt);
            }
        });
        add(LayerType);
        LayerType.setBounds(640, 40, 140, 22);

        TypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        TypeLabel.setText(bundle.getString("STFileNetCDFPanel.TypeLabel.text")); // NOI18N
        add(TypeLabel);
        TypeLabel.setBounds(490, 40, 150, 20);

        NumDimensionsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        NumDimensionsLabel.setText(bundle.getString("STFileNetCDFPanel.NumDimensionsLabel.text")); // NOI18N
        add(NumDimensionsLabel);
        NumDimensionsLabel.setBounds(490, 10, 150, 20);
        add(NumberOfDimensions);
        NumberOfDimensions.setBounds(640, 10, 140, 20);

        DepthPanel.setBorder(BorderFactory.createEtchedBorder());
        DepthPanel.setLayout(null);

        ZDimension.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ZDimensionActionPerformed(evt);
            }
        });
        DepthPanel.add(ZDimension);
        ZDimension.setBounds(160, 20, 140, 22);

        jLabel18.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel18.setText(bundle.getString("STFileNetCDFPanel.jLabel18.text")); // NOI18N
        DepthPanel.add(jLabel18);
        jLabel18.setBounds(20, 110, 140, 20);
        DepthPanel.add(ZSize);
        ZSize.setBounds(160, 110, 140, 20);

        jLabel15.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel15.setText(bundle.getString("STFileNetCDFPanel.jLabel15.text")); // NOI18N
        DepthPanel.add(jLabel15);
        jLabel15.setBounds(20, 20, 140, 20);
        DepthPanel.add(ZStride);
        ZStride.setBounds(160, 50, 140, 20);

        jLabel16.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel16.setText(bundle.getString("STFileNetCDFPanel.jLabel16.text")); // NOI18N
        DepthPanel.add(jLabel16);
        jLabel16.setBounds(10, 80, 150, 20);
        DepthPanel.add(ZStart);
        ZStart.setBounds(160, 80, 140, 20);

        jLabel17.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel17.setText(bundle.getString("STFileNetCDFPanel.jLabel17.text")); // NOI18N
        DepthPanel.add(jLabel17);
        jLabel17.setBounds(20, 50, 140, 20);

        jLabel19.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel19.setText(bundle.getString("STFileNetCDFPanel.jLabel19.text")); // NOI18N
        DepthPanel.add(jLabel19);
        jLabel19.setBounds(20, 10, 130, 20);

        add(DepthPanel);
        DepthPanel.setBounds(480, 370, 320, 140);

        PreviewPanel.setBorder(BorderFactory.createEtchedBorder());
        PreviewPanel.setName("PreviewPanel"); // NOI18N
        PreviewPanel.setLayout(null);

        jButton1.setText(bundle.getString("STFileNetCDFPanel.jButton1.text")); // NOI18N
        // The button runs Preview.
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        PreviewPanel.add(jButton1);
        jButton1.setBounds(10, 10, 90, 20);

        HasNoDataValueCheckBox.setText(bundle.getString("STFileNetCDFPanel.HasNoDataValueCheckBox.text")); // NOI18N
        HasNoDataValueCheckBox.setName("HasNoDataValueCheckBox"); // NOI18N
        PreviewPanel.add(HasNoDataValueCheckBox);
        HasNoDataValueCheckBox.setBounds(130, 10, 110, 23);

        NoDataValueTextField.setText(bundle.getString("STFileNetCDFPanel.NoDataValueTextField.text")); // NOI18N
        NoDataValueTextField.setName("NoDataValueTextField"); // NOI18N
        PreviewPanel.add(NoDataValueTextField);
        NoDataValueTextField.setBounds(250, 10, 59, 20);

        add(PreviewPanel);
        PreviewPanel.setBounds(480, 610, 320, 40);
    }// </editor-fold>                        

    /**
     * Tells UpdateDimensions that Y changed, so X and then Z move off Y's dimension if they clash
     * with it.
     */
    private void YDimensionActionPerformed(ActionEvent evt) {                                           
        
        UpdateDimensions("Y");
        
    }                                          

    /**
     * Tells UpdateDimensions that X changed, so Y and then Z move off X's dimension if they clash
     * with it.
     */
    private void XDimensionActionPerformed(ActionEvent evt) {                                           
        
        UpdateDimensions("X");
        
    }                                          

    /**
     * Tells UpdateDimensions that Z changed, so X and then Y move off Z's dimension if they clash
     * with it.
     */
    private void ZDimensionActionPerformed(ActionEvent evt) {                                           
        
        UpdateDimensions("Z");
        
    }                                          

    /**
     * A layer-type change rebuilds everything, because it decides whether Z is used and how many
     * slice fields are needed.
     */
    private void LayerTypeActionPerformed(ActionEvent evt) {                                          
        
        UpdateAllSettings();
        
    }                                         

    private void jButton1ActionPerformed(ActionEvent evt) {                                         
        
        Preview();
        
    }                                        

}
