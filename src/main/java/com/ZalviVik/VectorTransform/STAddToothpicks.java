/*
 * Adds a regular grid of two-point line segments to an existing polyline region layer and writes
 * them into that same layer, since the process declares no outputs. The settings panel fills the
 * input, type, row and column counts and bounds from its controls. Process checks that the single
 * input is a linestring region layer and then hands it to Process_AddToothpicks. That method grows
 * the layer's feature count once, then fills the new slots in order: horizontal segments first,
 * then vertical ones. The JSON and property methods store the type alone.
 */
package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STScriptingClass;

@STScriptingClass
public class STAddToothpicks extends com.ZalviVik.Base.STTransformVector {
	
        /**
         * Selects which segment families are generated; VerticalAndHorizontal runs both loops in
         * Process_AddToothpicks.
         */
        public static enum TYPE {
            VerticalAndHorizontal,
            Vertical ,
            Horizontal
        };
        private TYPE TheType = TYPE.VerticalAndHorizontal;        
	/**
	 * Rectangle the grid is laid over. It stays null until the settings panel supplies one, and
	 * Process_AddToothpicks reads its width, height, XMin and YMax, so it must be set before
	 * processing.
	 */
	private com.ZalviVik.Base.STBounds TheBounds = null;
        /**
         * The row and column counts divide the bounds height and width into cells, so each must be
         * above zero.
         */
        private int NumRows = 10;
        private int NumColumns = 10;
		
    /**
     * Inner class, so it writes the outer fields directly. GetSettingsFromUI reads the controls
     * that SetSettingsToUI creates, so it must run after it.
     */
    private class MySettingsPanel extends com.ZalviVik.Settings.STControlPanel {
    	
        private com.ZalviVik.Settings.STComboBoxControl TypeComboBox = null;
        private com.ZalviVik.Settings.STInputControl TheInputBox = null;
        private com.ZalviVik.Settings.STBoundsControl TheBoundsControl = null;
        private com.ZalviVik.Settings.STTextFieldControl NumColumnsControl = null;
        private com.ZalviVik.Settings.STTextFieldControl NumRowsControl = null;
        
        @Override
        public void SetSettingsToUI() throws Exception {
            TheInputBox = AddInputControl("Input:",0);
            TypeComboBox = AddComboBoxControl("Type:",TYPE.values(),0);
            NumColumnsControl = AddTextFieldControl("Num Columns:",NumColumns);
            NumRowsControl = AddTextFieldControl("Num Rows:",NumRows);
            TheBoundsControl = AddBoundsControl("Bounds:",TheBounds,true,true,true);
            UpdateBounds();
        }
        @Override
        public void GetSettingsFromUI() throws Exception {
            SetInput(0,TheInputBox);
            // The cast holds because the combo box was filled from TYPE.values().
            TheType = (TYPE) TypeComboBox.GetSelectedItem();
            NumColumns = NumColumnsControl.GetInt();
            NumRows = NumRowsControl.GetInt();
            TheBounds = TheBoundsControl.GetRefBounds();
        }
        
    }
	
    /**
     * Appends the grid after the layer's existing features. NumFeatures starts as the old count
     * and serves as the write cursor, so existing features keep their indexes and each new segment
     * takes the next slot.
     */
    private void Process_AddToothpicks(com.ZalviVik.Scene.STLayerRegions TheInputLayer) throws Exception {
        int NumFeatures = TheInputLayer.GetNumFeatures();
        StartProgress("Adding Toothpicks", "");
        try {
            // One slot per segment the loops below write: (NumRows+1)*NumColumns horizontal
            // and (NumColumns+1)*NumRows vertical ones.
            int NumNewFeatures = 0;
            if (TheType == TYPE.Horizontal || TheType == TYPE.VerticalAndHorizontal) NumNewFeatures += (NumRows+1)*NumColumns;
            if (TheType == TYPE.Vertical || TheType == TYPE.VerticalAndHorizontal) NumNewFeatures += (NumColumns+1)*NumRows;
            // Resizing once, before both loops, lets GetRegion(NumFeatures) reach every new slot.
            // With 10 rows, 10 columns and both types, this adds 110 + 110 = 220 features.
            TheInputLayer.SetNumFeatures(NumFeatures + NumNewFeatures);
            // Cell size example: bounds 100 wide with 10 columns give ColumnRefWidth 10, so column
            // 3 runs from XMin+30 to XMin+40.
            double ColumnRefWidth = TheBounds.GetWidth()/(double) NumColumns;
            double RowRefHeight = TheBounds.GetHeight()/(double) NumRows;
            if (TheType == TYPE.Horizontal || TheType == TYPE.VerticalAndHorizontal) {            
                // Row runs to NumRows inclusive, giving NumRows+1 horizontal lines. Each line is
                // cut into NumColumns segments, which matches the count reserved above.
                for (int Row = 0; Row <= NumRows; Row++) {
                    UpdateProgress("Adding horizontal row " + (Row+1) + " of " + NumRows  , 0, NumRows , Row );
                    double Y = TheBounds.GetYMax() + (Row*RowRefHeight);
                    for (int Column = 0; Column < NumColumns; Column++) {
                        double X1 = TheBounds.GetXMin() + (Column*ColumnRefWidth);
                        double X2 = TheBounds.GetXMin() + (Column*ColumnRefWidth)+ColumnRefWidth;
                        // ThePoints[0] holds the X values and ThePoints[1] the Y values, one
                        // column per point, so this is the segment from (X1,Y) to (X2,Y).
                        double[][] ThePoints = new double[2][2];
                        ThePoints[0][0] = X1;
                        ThePoints[1][0] = Y;
                        ThePoints[0][1] = X2;
                        ThePoints[1][1] = Y;
                        com.ZalviVik.Vector.STRegion TheRegion = TheInputLayer.GetRegion(NumFeatures);
                        // Each new region is marked as a linestring, keeping the layer of the
                        // single region type that Process requires.
                        TheRegion.SetType(com.ZalviVik.Vector.STRegion.TYPE.LINESTRINGS);
                        TheRegion.SetRegion(ThePoints);
                        NumFeatures++;
                    }
                }
            }
            if (TheType == TYPE.Vertical || TheType == TYPE.VerticalAndHorizontal) {  
                // Mirrors the horizontal pass: NumColumns+1 vertical lines at fixed X, each split
                // into NumRows segments.
                for (int Column = 0; Column <= NumColumns; Column++) {
                    UpdateProgress("Adding horizontal row " + (Column+1) + " of " + NumRows  , 0, NumColumns , Column );
                    double X = TheBounds.GetXMin() + (Column*ColumnRefWidth);
                    for (int Row = 0; Row < NumRows; Row++) {
                        double Y1 = TheBounds.GetYMax() + (Row*RowRefHeight);
                        double Y2 = TheBounds.GetYMax() + (Row*RowRefHeight)+RowRefHeight;
                        double[][] ThePoints = new double[2][2];
                        ThePoints[0][0] = X;
                        ThePoints[1][0] = Y1;
                        ThePoints[0][1] = X;
                        ThePoints[1][1] = Y2;
                        com.ZalviVik.Vector.STRegion TheRegion;
                        try {
                            TheRegion = TheInputLayer.GetRegion(NumFeatures);
                        } catch (Exception e) {
                            throw e;
                        }
                        TheRegion.SetType(com.ZalviVik.Vector.STRegion.TYPE.LINESTRINGS);
                        TheRegion.SetRegion(ThePoints);
                        NumFeatures++;
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // Runs whether or not a region call fails, so the progress started above is always
            // closed.
            EndProgress();
        }
    }

    /**
     * Writes the type inside a child object named after this class, after the base properties.
     * ReadProperties looks up the same name.
     */
    @Override
    public void WriteProperties(com.ZalviVik.Base.STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject(STAddToothpicks.class.getSimpleName());
            TheWriter.Write("TheType",TheType);
        TheWriter.CloseObject();
    }
    
    @Override
    public void ReadProperties(com.ZalviVik.Base.STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        com.ZalviVik.Base.STJSONReaderNode MyNode = ParentNode.GetChildNode(STAddToothpicks.class.getSimpleName());
        // A missing child node leaves TheType unchanged. Otherwise the current value is passed as
        // the default for the lookup.
        if (MyNode != null) {
            TheType = (TYPE) MyNode.Get("TheType",TheType);
        }
    }
    
    @Override
    public void GetProperties(com.ZalviVik.Base.STProperties TheSettings) throws Exception {  
        super.GetProperties(TheSettings);
        TheSettings.Add(STAddToothpicks.class,"TheType",TheType);
    }
    
    @Override
    public void SetProperties(com.ZalviVik.Base.STProperties TheSettings) throws Exception {  
        super.SetProperties(TheSettings);
        // The current type is passed as the default when reading back.
        TheType = (TYPE) TheSettings.Get(STAddToothpicks.class,"TheType",TheType);
    }
	
    @Override
    public com.ZalviVik.Base.STBase.PHASE GetPhase() {
        return com.ZalviVik.Base.STBase.PHASE.BETA;
    }
    
    @Override
    public void AddSettingsPanels(com.ZalviVik.Settings.STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
    }	
	

    @Override
    public int GetNumInputs() {
        return 1;
    }

    @Override
    public Class[] GetInputClasses(int Index) throws Exception {
        // Returns the same class list for any index; only index 0 exists.
        return new Class[]{com.ZalviVik.Scene.STLayerRegions.class};
    }

    @Override
    public int GetNumOutputs() {
        // There are no outputs: results go into the input layer itself.
        return 0;
    }

    @Override
    public void Process() throws Exception {
        // The input is first cast to the general vector layer type. Only region layers holding
        // linestrings are accepted, and any other layer or region type ends in an exception before
        // the layer is changed.
        com.ZalviVik.Scene.STLayerVectors TheLayer = (com.ZalviVik.Scene.STLayerVectors) GetInput(0);
         if (TheLayer instanceof com.ZalviVik.Scene.STLayerRegions) {
             com.ZalviVik.Scene.STLayerRegions TheRegionLayer = (com.ZalviVik.Scene.STLayerRegions) TheLayer;
             if (TheRegionLayer.GetRegionType() != com.ZalviVik.Vector.STRegion.TYPE.LINESTRINGS) {
                 throw new Exception("Sorry, we can only add toothpicks to region layers that contain polylines (linestrings)");
             }
             Process_AddToothpicks((com.ZalviVik.Scene.STLayerRegions) TheLayer);
         } else {
             throw new Exception("Sorry, add points does not support these layers yet");
         }
    }
	
    @Override
    public String GetMenuItemText() {
        return "Add Toothpicks...";
    }
	
    /**
     * The type accessors let the segment type be set without the settings panel.
     */
    public TYPE GetType() {
        return TheType;
    }
    
    public void SetType(TYPE NewType) {
        TheType = NewType;
    }
	
}
