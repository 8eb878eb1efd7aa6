/*
 * Thins a point layer by laying a grid of CellWidth by CellHeight cells over the layer's bounds
 * and keeping one randomly chosen point from each cell that has any. Process and the static
 * scripting function Filter both go through FilterPoints. Filter builds a fresh instance and
 * output layer and sets the cell size directly, without the settings panel. The cell size is
 * shared state that the panel, JSON reading or property sets can change, and it starts at 7 by 7.
 * Which point survives in a cell varies from run to run.
 */
package com.ZalviVik.PointTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;

@STScriptingClass
public class STPointGridFilter extends STTransformPoint
{
    /**
     * Cell size in layer units; the grid is anchored at whole multiples of these values, not at
     * the corner of the layer's bounds.
     */
    private double                CellWidth                   = 7;
    private double                CellHeight                  = 7;

    //-----------------------------------------------------------------------------------------

    private class MySettingsPanel extends STControlPanel
    {
        private STTextFieldControl StartXTextField             = null;
        private STTextFieldControl StartYTextField             = null;
        private STTextFieldControl CellWidthTextField           = null;
        private STTextFieldControl CellHeightTextField          = null;
        private STInputControl     TheInputBox                  = null;
        private STOutputControl    TheOutputBox                 = null;
        
        @Override
        public void SetSettingsToUI() throws Exception
        {
            TheInputBox = AddInputControl("Input:", 0);
            CellWidthTextField = AddTextFieldControl("Cell Width:",  CellWidth);
            CellHeightTextField = AddTextFieldControl("Cell Height:",  CellHeight);
            TheOutputBox = AddOutputControl("Input:", 0);
        
            UpdateBounds();
        }
        
        @Override
        public void GetSettingsFromUI() throws Exception
        {        
            SetInput(0, TheInputBox);
            // The cell size is read back from the two text fields.
            CellWidth = CellWidthTextField.GetDouble();                        
            CellHeight = CellHeightTextField.GetDouble();
            SetOutput(0, TheOutputBox);
        }
    }
    
    //-----------------------------------------------------------------------------------------
    
    private void FilterPoints(STLayerPoint TheInputLayer, STLayerPoint TheOutputLayer) throws Exception
    {
        // Get the table.
        
        STTable TheInputTable = TheInputLayer.GetTable();
        
        // Get the x and y positions.

        int InputXColumnIndex = TheInputLayer.GetXIndex();
        int InputYColumnIndex = TheInputLayer.GetYIndex();
        int InputZColumnIndex = TheInputLayer.GetZIndex();
        
        STColumn InputXColumn = TheInputTable.GetColumn(InputXColumnIndex);
        STColumn InputYColumn = TheInputTable.GetColumn(InputYColumnIndex);
        STColumn InputZColumn = TheInputTable.GetColumn(InputZColumnIndex);
        
        // Only the X and Y columns are required; a missing Z column is allowed and leaves the Z
        // array null.
        if (InputXColumn == null || InputYColumn == null)
            throw new Exception("Sorry, the indexes to the columns must be set in the layer before filtering.");

        double[] InputXArray = InputXColumn.GetDoubleArray();
        double[] InputYArray = InputYColumn.GetDoubleArray();
        double[] InputZArray = null;
               
        if (InputZColumn != null)
        {
            InputZArray = InputZColumn.GetDoubleArray();
        }
        
        int InputNumFeatures = TheInputLayer.GetNumFeatures();
 
        // Create the table that will hold the positions.
        
        STTable TheOutputTable = new STTable();
        // The output table gets the input's columns, and one row is inserted for each cell that
        // holds at least one point.
        TheOutputTable.CopyColumnStructure(TheInputTable);        
        
        // Set the table to the output layer.
        
        TheOutputLayer.SetTable(TheOutputTable);

        // Set the column indexes of the output to the positions of the input.
 
        TheOutputLayer.SetXIndex(InputXColumnIndex);
        TheOutputLayer.SetYIndex(InputYColumnIndex);
        TheOutputLayer.SetZIndex(InputZColumnIndex);
        
        // Determine the grid range.
        
        STBounds TheBounds = TheInputLayer.GetBounds();
        
        double BoundsLeft = TheBounds.GetXMin();
        double BoundsRight = TheBounds.GetXMax();
        double BoundsTop = TheBounds.GetYMax();
        double BoundsBottom = TheBounds.GetYMin();
        
        // Column numbers are rounded outward so the grid covers the bounds: with CellWidth 7 and X
        // from 3 to 20, StartColumn is floor(3/7)=0 and EndColumn is ceil(20/7)=3, so columns 0 to
        // 3 span X from 0 to 28.
        int StartColumn = (int)Math.floor(BoundsLeft / CellWidth);
        int EndColumn = (int)Math.ceil(BoundsRight / CellWidth);
        
        // Rows are numbered by their top edge and run downward: with CellHeight 7 and Y from -2 to
        // 15, StartRow is ceil(15/7)=3 and EndRow is floor(-2/7)=-1, so the cells span Y from 21
        // down to -14.
        int StartRow = (int)Math.ceil(BoundsTop / CellHeight);
        int EndRow = (int)Math.floor(BoundsBottom / CellHeight);
        
        // Column c covers X from c*CellWidth up to, but not including, (c+1)*CellWidth.
        for (int Column = StartColumn; Column <= EndColumn; Column++)
        {
            double ColumnLeft = Column * CellWidth;
            double ColumnRight = ColumnLeft + CellWidth;
            
            for (int Row = StartRow; Row >= EndRow; Row--)
            {
                // Row r covers Y from r*CellHeight down to, but not including, r*CellHeight -
                // CellHeight.
                double RowTop = Row * CellHeight;
                double RowBottom = RowTop - CellHeight;
                
                // Find all the points within these bounds.
                
                int[] InputRowIndexes = new int[InputNumFeatures];
                int NumInCell = 0;
                
                for (int i = 0; i < InputNumFeatures; i++ )
                {                        
                    double X = InputXArray[i];
                    double Y = InputYArray[i];

                    // X includes the left edge and excludes the right, while Y includes the top
                    // and excludes the bottom, so a point on a shared edge lands in exactly one
                    // cell: with 7 by 7 cells, (7, 7) falls in column 1, row 1.
                    if (X >= ColumnLeft && X < ColumnRight && Y <= RowTop && Y > RowBottom)
                    {
                        InputRowIndexes[NumInCell] = i;
                        NumInCell++;
                    }
                }
                
                // Keep one randomly chosen point from the cell.
                
                if (NumInCell > 0)
                {
                    // Math.random returns a value in [0, 1), so truncating RandomValue*NumInCell
                    // gives an index from 0 to NumInCell-1; with 3 points, 0.7 gives 2.1, which
                    // picks the third.
                    double RandomValue = Math.random();
                    int RowIndex = (int)(RandomValue * NumInCell);
                    
                    // InsertRow returns the index of the new row, and CopyRow fills it from the
                    // chosen input row.
                    int OutputRowIndex = TheOutputTable.InsertRow(-1);
                    TheOutputTable.CopyRow(TheInputTable, InputRowIndexes[RowIndex], OutputRowIndex);
                }
            }
        }
        
        // Repaint output layer.
        
        TheOutputLayer.RepaintViews();
    }
    
    //-----------------------------------------------------------------------------------------
    
    public PHASE GetPhase()
    {
        return STBase.PHASE.BETA;
    }
    
    //-----------------------------------------------------------------------------------------
    
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        super.WriteProperties(TheWriter);

        // The child object name must match the one ReadProperties looks up with GetChildNode.
        TheWriter.OpenObject("STPointGridFilter");

            TheWriter.Write("CellWidth", CellWidth);
            TheWriter.Write("CellHeight", CellHeight);
        
        TheWriter.CloseObject();
    }    
    
    //-----------------------------------------------------------------------------------------

    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        super.ReadProperties(ParentNode);

        STJSONReaderNode MyNode = ParentNode.GetChildNode("STPointGridFilter");
        
        // If the node is missing, both cell sizes keep their current values, and each Get also
        // falls back to the current value for a missing entry.
        if (MyNode != null)
        {
            CellWidth = MyNode.Get("CellWidth", CellWidth);
            CellHeight = MyNode.Get("CellHeight", CellHeight);
        }
    }

    //-----------------------------------------------------------------------------------------

    public void GetProperties(STProperties TheSettings) throws Exception
    {
        super.GetProperties(TheSettings);

        // Both sizes are always added, since they are primitives and have no unset state.
        TheSettings.Add(STPointGridFilter.class, "CellWidth", CellWidth);
        TheSettings.Add(STPointGridFilter.class, "CellHeight", CellHeight);
    }    

    //-----------------------------------------------------------------------------------------

    public void SetProperties(STProperties TheSettings) throws Exception
    {
        super.SetProperties(TheSettings);
        
        // The current sizes are the fallbacks when the property set lacks an entry.
        CellWidth = TheSettings.Get(STPointGridFilter.class, "CellWidth", CellWidth);
        CellHeight = TheSettings.Get(STPointGridFilter.class, "CellHeight", CellHeight);
    }    

    //-----------------------------------------------------------------------------------------
    
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        super.AddSettingsPanels(TheDialog);

        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
    }
    
    //-----------------------------------------------------------------------------------------
    
    public int GetNumInputs() {return 1;}
    public int GetNumOutputs() {return 1;}
    
    //-----------------------------------------------------------------------------------------

    public Class[] GetInputClasses(int Index) throws Exception
    {
        Class TheClass = com.ZalviVik.Scene.STLayerPoint.class;
        Class[] Results = {TheClass};
        
        return Results;
    }
    
    //-----------------------------------------------------------------------------------------
    
    public Class[] GetOutputClasses(int Index) throws Exception
    {
        Class TheClass = com.ZalviVik.Scene.STLayerPoint.class;
        Class[] Results = {TheClass};
        
        return Results;
    }
    
    //-----------------------------------------------------------------------------------------
    
    public void Process(STContent[] Inputs, STContent[] Outputs) throws Exception
    {
        STLayerPoint TheInputLayer = (STLayerPoint)Inputs[0];
        STLayerPoint TheOutputLayer = (STLayerPoint)Outputs[0];

        // The input and output are cast to point layers here, and all of the work happens in
        // FilterPoints.
        FilterPoints(TheInputLayer, TheOutputLayer);
    }

    //-----------------------------------------------------------------------------------------
    
    public String GetMenuItemText() {return "Filter with grid...";}
    
    //-----------------------------------------------------------------------------------------
    
    static public void main(String[] args)
    {
    }

    //-----------------------------------------------------------------------------------------

    @STScriptingFunction(ReturnName = "TheOutputLayer", Parameters = "TheInputLayer,CellWidth,CellHeight")

    static public STLayerPoint Filter(STLayerPoint TheInputLayer, double CellWidth, double CellHeight) throws Exception
    {
        // Filter runs without a settings dialog: it disables the progress dialog, writes the cell
        // size straight into the private fields and returns a new layer built by FilterPoints.
        STPointGridFilter TheProcess = new STPointGridFilter();

        TheProcess.SetProgressDialogEnabled(false);

        TheProcess.CellWidth = CellWidth;
        TheProcess.CellHeight = CellHeight;
        
        STLayerPoint TheOutputLayer = new STLayerPoint();
        
        TheProcess.FilterPoints(TheInputLayer, TheOutputLayer);
        
        return TheOutputLayer;
    }
}
