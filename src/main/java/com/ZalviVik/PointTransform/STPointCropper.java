/*
 * Removes the points of a point layer that fall outside a user-set rectangle and produces a new
 * layer with the same columns. The bounds field is filled from the settings panel, from saved JSON
 * or from a property set, and Process reads it on each run. Process first scans the X and Y
 * columns to collect the indexes of rows inside the rectangle. It then builds an output table with
 * the input's column structure and copies only those rows, one column at a time. The output layer
 * reuses the input's X, Y and Z column indexes, so its position columns line up with the copied
 * structure.
 */
package com.ZalviVik.PointTransform;

import com.ZalviVik.App.STClassObject;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.BlueSpray.STBlueSprayApp;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Settings.STBoundsControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;

@STScriptingClass
public class STPointCropper extends STTransformPoint
{
    /**
     * Crop rectangle, null until the settings panel, ReadProperties or SetProperties sets it;
     * Process reads its minimum and maximum X and Y.
     */
    private STBounds            TheBounds           = null;

    //-----------------------------------------------------------------------------------------

    private class MySettingsPanel extends STControlPanel
    {
        private STBoundsControl TheBoundsControl    = null;
        private STInputControl  TheInputBox         = null;
        private STOutputControl TheOutputBox        = null;
        
        @Override
        public void SetSettingsToUI() throws Exception
        {
            // The input, bounds and output controls are added in that order, and UpdateBounds is
            // called only after all three exist.
            TheInputBox = AddInputControl("Input:", 0);
            TheBoundsControl = AddBoundsControl("Bounds:", TheBounds, true, true, true);
            
            TheOutputBox = AddOutputControl("Input:", 0);
        
            UpdateBounds();
        }
        
        @Override
        public void GetSettingsFromUI() throws Exception
        {        
            SetInput(0, TheInputBox);
            
            // The control hands back its bounds object by reference, and it replaces the field.
            TheBounds = TheBoundsControl.GetRefBounds();
            
            SetOutput(0, TheOutputBox);
        }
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

        // The settings go under a child object named after the class, and ReadProperties looks
        // them up by that same name with GetChildNode, so the two strings must match.
        TheWriter.OpenObject("STPointCropper");
        
            TheWriter.WriteObject("Bounds", TheBounds);
        
        TheWriter.CloseObject();
    }    
    
    //-----------------------------------------------------------------------------------------

    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        super.ReadProperties(ParentNode);

        STJSONReaderNode MyNode = ParentNode.GetChildNode("STPointCropper");
        
        // If the saved data has no STPointCropper node, the current bounds stay as they are; the
        // current value is also the default when the Bounds entry is missing.
        if (MyNode != null)
        {
            TheBounds = (STBounds)MyNode.GetObject("Bounds", TheBounds);
        }
    }

    //-----------------------------------------------------------------------------------------

    public void GetProperties(STProperties TheSettings) throws Exception
    {
        super.GetProperties(TheSettings);

        // The bounds are added only when set, so a null crop rectangle is not stored.
        if (TheBounds != null) TheSettings.Add(STPointCropper.class, "Bounds", TheBounds);        
    }    
    
    //-----------------------------------------------------------------------------------------

    public void SetProperties(STProperties TheSettings) throws Exception
    {
        super.SetProperties(TheSettings);
        
        // The current bounds are the fallback when the property set has no Bounds entry.
        TheBounds = TheSettings.Get(STPointCropper.class, "Bounds", TheBounds);        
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
        // The same single class is returned whatever the index, which matches the one input.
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

        // Get the table.
        
        STTable TheInputTable = TheInputLayer.GetTable();

        // Get the x and y positions.

        int InputXColumnIndex = TheInputLayer.GetXIndex();
        int InputYColumnIndex = TheInputLayer.GetYIndex();
        int InputZColumnIndex = TheInputLayer.GetZIndex();
        
        STColumn InputXColumn = TheInputTable.GetColumn(InputXColumnIndex);
        STColumn InputYColumn = TheInputTable.GetColumn(InputYColumnIndex);
        STColumn InputZColumn = TheInputTable.GetColumn(InputZColumnIndex);

        double[] InputXArray = InputXColumn.GetDoubleArray();
        double[] InputYArray = InputYColumn.GetDoubleArray();
        double[] InputZArray = null;
               
        if (InputZColumn != null)
        {
            InputZArray = InputZColumn.GetDoubleArray();
        }
        
        int InputNumFeatures = TheInputLayer.GetNumFeatures();

        // Go through each row and keep the rows that are inside the crop bounds.
        
        int[] InputRows = new int[InputNumFeatures];
        
        double X = 0;
        double Y = 0;
        double Z = 0;
        
        // Top is the largest Y and Bottom the smallest, so the test below checks Y against the
        // maximum from above and against the minimum from below.
        double Left = TheBounds.GetXMin();
        double Right = TheBounds.GetXMax();
        double Top = TheBounds.GetYMax();
        double Bottom = TheBounds.GetYMin();
        
        int NumOutputFeatures = 0;
        
        for (int i = 0; i < InputNumFeatures; i++)
        {
            X = InputXArray[i];
            Y = InputYArray[i];
          
            if (InputZArray != null)
            {
                Z = InputZArray[i];
            }
            
            // All four edges are inclusive: with X from 0 to 10 and Y from 0 to 5, a point at (10,
            // 5) is kept and one at (10.1, 5) is dropped.
            if (X >= Left && X <= Right && Y <= Top && Y >= Bottom) // Point is within the bounds, keep it.
            {
                // InputRows is sized for every feature but fills from the front, so its first
                // NumOutputFeatures entries are the kept row indexes in input order, and only that
                // count is passed on.
                InputRows[NumOutputFeatures] = i;
                NumOutputFeatures++;
            }
        }

        STTable TheOutputTable = new STTable();
        // The column structure is copied before the row count is set, and each output column is
        // then filled from the input column at the same index, so both tables keep the same column
        // order.
        TheOutputTable.CopyColumnStructure(TheInputTable);        
        TheOutputTable.SetNumRows(NumOutputFeatures);
        
        for (int i = 0; i < TheInputTable.GetNumColumns(); i++)
        {
            STColumn TheInputColumn = TheInputTable.GetColumn(i);
            STColumn TheOutputColumn = TheOutputTable.GetColumn(i);
            TheOutputColumn.CopySubset(TheInputColumn, InputRows, NumOutputFeatures);
        }
        
        // Set the table to the output layer.
        
        TheOutputLayer.SetTable(TheOutputTable);
        
        // Set the column indexes of the output to the positions of the input.
        
        TheOutputLayer.SetXIndex(InputXColumnIndex);
        TheOutputLayer.SetYIndex(InputYColumnIndex);
        TheOutputLayer.SetZIndex(InputZColumnIndex);

        // Repaint output layer.
        
        TheOutputLayer.RepaintViews();
    }

    //-----------------------------------------------------------------------------------------
    
    public String GetMenuItemText() {return "Crop points...";}
    
    public STTransform.TYPE GetTransformType() {return STTransform.TYPE.GENERAL;}
    
    //-----------------------------------------------------------------------------------------
    
    public static void main(String[] args)
    {
        try
        {
            // The class is registered before the application starts; if registration fails, the
            // error is reported and the application still starts.
            STClassObject.AddClass(STPointCropper.class);
        }
        catch (Exception e)
        {
            STReport.Error(e);
        }
        
        // This registers the class, then starts the full application so the cropper appears in its
        // menus.
        STBlueSprayApp.main(null);
    }
    
}
