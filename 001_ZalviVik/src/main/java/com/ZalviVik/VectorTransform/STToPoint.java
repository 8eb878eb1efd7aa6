/*
 * Converts the features of a region layer into point features in one of three ways: one centroid
 * per primitive shape, one point per primitive at the maximum pixel of its cost-distance raster,
 * or one point per stored coordinate. Process reads the single input and output layers and hands
 * them to ToPoint with the Method field, which the settings panel, the JSON and property methods
 * and SetMethod also set. ToPoint counts the points first so the output layer can be sized, then
 * puts X and Y columns (and Z when the input has more than two dimensions) at the front of the
 * output table. It then fills the points and records, for each point, the input feature it came
 * from. That record is what lets it copy the feature's attribute cells into the trailing columns.
 */
package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingEnum;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STRasterStats;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.Vector.STEdges;
import com.ZalviVik.Vector.STRegion;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;

@STScriptingClass
public class STToPoint extends STTransformVector
{
    //////////////////////////////////////////////////////////////////////////
    //NOTE: Enumerations

    @STScriptingEnum
    public enum TO_POINT_METHOD
    {
        CENTROID("Find the center of mass"),
        ALL("Convert all cooordinates in the data to points"),
        /**
         * Places one point per primitive shape where that shape's cost-distance raster reaches its
         * largest value; this constant has no description text.
         */
        FURTHEST_DISTANCE("");

        /**
         * Description text held by each constant; properties are saved and restored by constant
         * name through name() and valueOf, not by this text.
         */
        String Name="";

        TO_POINT_METHOD(String NewName) { Name=NewName; }
    }

    //////////////////////////////////////////////////////////////////////////
    //NOTE: Settings Panels

    private TO_POINT_METHOD Method=TO_POINT_METHOD.CENTROID;
    /**
     * Handed out as is by GetToDos; it is empty, so no outstanding items are reported.
     */
    private String[] ToDos={};

    /**
     * Tab panel bound to one input, the method choice and one output. GetSettingsFromUI reads the
     * controls that SetSettingsToUI stored, so it must run after it.
     */
    private class MySettingsPanel extends STControlPanel
    {
        private STInputControl InputControl=null;
        private STComboBoxControl MethodControl=null;
        private STOutputControl OutputControl=null;

        @Override
        public void SetSettingsToUI() throws Exception
        {
            this.InputControl=AddInputControl("Input:", 0);
            // The combo box starts on the current Method, so reopening the dialog shows the choice
            // last applied.
            this.MethodControl=AddComboBoxControl("Method:", TO_POINT_METHOD.values(), Method);
            this.OutputControl=AddOutputControl("Output:", 0);

            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception
        {
            SetInput(0, this.InputControl);
            // The cast holds because the combo box was filled from TO_POINT_METHOD.values().
            Method=(TO_POINT_METHOD)this.MethodControl.GetSelectedItem();
            SetOutput(0, this.OutputControl);
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //NOTE: Implementation Functions

    private static int AddCentroids(Geometry TheInput, STLayerPoint TheOutputLayer, int PointIndex) throws Exception
    {
        // Recursion through nested collections gives each primitive geometry its own centroid. For
        // example, a multipolygon of three polygons starting at PointIndex 5 writes slots 5, 6 and
        // 7 and returns 8; the caller must pass that returned next free slot back in.
        if(TheInput instanceof GeometryCollection)
        {
            for(int i=0; i<TheInput.getNumGeometries(); ++i)
            {
                Geometry Temp=TheInput.getGeometryN(i);
                PointIndex=AddCentroids(Temp, TheOutputLayer, PointIndex);
            }
        }
        else
        {
            Geometry TheOutput=TheInput.getCentroid();
            TheOutputLayer.SetGeometry(PointIndex++, TheOutput);
        }

        return (PointIndex);
    }

    /**
     * Walks collections the same way as AddCentroids. For each primitive it builds a cost-distance
     * raster over the shape's bounds, passing 100 to GetCostDistance. It then takes the maximum
     * pixel and converts its pixel column and row into reference X and Y for the output point.
     */
    private static int AddFurthestDistance(Geometry TheInput, STLayerPoint TheOutputLayer, int PointIndex) throws Exception
    {
        if(TheInput instanceof GeometryCollection)
        {
            for(int i=0; i<TheInput.getNumGeometries(); ++i)
            {
                Geometry Temp=TheInput.getGeometryN(i);
                PointIndex=AddFurthestDistance(Temp, TheOutputLayer, PointIndex);
            }
        }
        else
        {
            STBounds TheBounds=STJTSUtil.GetBounds(TheInput);
            STRaster TheCostDistance=STJTSUtil.GetCostDistance(TheInput, TheBounds, 100);
            int[] MaxPixel=STRasterStats.GetMinMaxPixelCoordinate(TheCostDistance, true);
            // When no maximum pixel is returned, no point is written and PointIndex is not
            // advanced for this primitive.
            if(MaxPixel!=null)
            {
                double X=TheCostDistance.GetRefXFromPixelX(MaxPixel[0]);
                double Y=TheCostDistance.GetRefYFromPixelY(MaxPixel[1]);
                TheOutputLayer.SetPoint(PointIndex++, X, Y);
            }
        }

        return (PointIndex);
    }

    //////////////////////////////////////////////////////////////////////////
    //NOTE: STBASE Overrides

    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STToPoint");
        {
            TheWriter.Write("Method", Method);
        }
        TheWriter.CloseObject();
    }

    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode=ParentNode.GetChildNode("STToPoint");
        if(MyNode!=null)
        {
            // If the key is missing, the current Method's name is the default; valueOf throws if
            // the stored text is not a constant name.
            Method=TO_POINT_METHOD.valueOf(MyNode.Get("Method", Method.name()));
        }
    }

    @Override
    public void GetProperties(STProperties TheSettings) throws Exception
    {
        super.GetProperties(TheSettings);
        // Stored by constant name, the same form that SetProperties parses back with valueOf.
        TheSettings.Add(STToPoint.class, "Method", Method.name());
    }

    @Override
    public void SetProperties(STProperties TheSettings) throws Exception
    {
        super.SetProperties(TheSettings);
        Method=TO_POINT_METHOD.valueOf(TheSettings.Get(STToPoint.class, "Method", Method.name()));
    }

    @Override
    public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.BETA;
    }

    @Override
    public String[] GetToDos()
    {
         return ToDos;
    }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
    }

    //////////////////////////////////////////////////////////////////////////
    //NOTE: STTransform Overrides

    @Override
    public int GetNumInputs()
    {
        return 1;
    }

    @Override
    public Class[] GetInputClasses(int Index) throws Exception
    {
        // Only region layers are offered as input, which matches the cast to STLayerRegions in
        // ToPoint.
        return new Class[]{STLayerRegions.class};
    }

    @Override
    public int GetNumOutputs()
    {
        return 1;
    }

    @Override
    public Class[] GetOutputClasses(int Index) throws Exception
    {
        return new Class[]{STLayerPoint.class};
    }

    @Override
    public String GetDefaultOutputName(int Index) throws Exception
    {
        return "Points";
    }

    public boolean GetReplaceSource()
    {
        return false;
    }

    @Override
    public void Process() throws Exception
    {
        // The input is cast to the general vector layer first, so the point-layer check below can
        // run before the narrower region cast. For a point input nothing is written to the output.
        STLayerVectors TheLayer=(STLayerVectors)GetInput(0);
        STLayerPoint TheOutputLayer=(STLayerPoint)GetOutput(0);

        //NOTE: Dispatch the operation (point layers are left as they are)
        if(!(TheLayer instanceof STLayerPoint))
        {
            ToPoint((STLayerRegions)TheLayer, TheOutputLayer, Method);
        }
    }

    @Override
    public String GetMenuItemText()
    {
        return "To Points...";
    }

    @Override
    public STTransform.TYPE GetTransformType()
    {
        return STTransform.TYPE.GENERAL;
    }

    //////////////////////////////////////////////////////////////////////////
    //NOTE: Get/Set methods

    public TO_POINT_METHOD GetMethod() { return (Method); }

    public void SetMethod(TO_POINT_METHOD NewMethod) { Method=NewMethod; }

    //////////////////////////////////////////////////////////////////////////
    //NOTE: Scripting

    @STScriptingFunction(ReturnName = "", Parameters="TheInputLayer,TheOutputLayer,Method")
    public void ToPoint(STLayerRegions TheInputLayer, STLayerPoint TheOutputLayer, TO_POINT_METHOD Method) throws Exception
    {
        Geometry TheInput=null;
        Geometry TheOutput=null;
        int NumFeatures=TheInputLayer.GetNumFeatures();

        // Progress spans 0 to NumFeatures*2: counting fills the first half and converting fills
        // the second. The finally block below always closes it.
        StartProgress("Converting to Points", "");

        try
        {
            STTable TheTable=TheInputLayer.GetTable();
            // The input attribute table is cloned into the output before the coordinate columns
            // are inserted, so the attribute columns end up after X, Y and Z.
            if(TheTable!=null)
                TheOutputLayer.SetTable((STTable)TheTable.clone());

            //NOTE: Calculate the number of points to add
            int NumPoints=0;
            // For CENTROID and FURTHEST_DISTANCE the count is one point per primitive geometry, so
            // a polygon plus a two-part multipolygon gives 3. For ALL it is the layer's total
            // coordinate count.
            switch(Method)
            {
                case CENTROID:
                case FURTHEST_DISTANCE:
                {
                    for(int i=0; i<NumFeatures; ++i)
                    {
                        UpdateProgress("Counting shape "+(i+1)+" of "+NumFeatures, 0, NumFeatures*2, i);
                        TheInput=TheInputLayer.GetGeometry(i);
                        NumPoints+=STJTSUtil.GetNumPrimitiveGeometries(TheInput);
                    }
                } break;

                case ALL:
                {
                    NumPoints=TheInputLayer.GetNumCoordinates();
                } break;
            }
            // The output must be sized before points are written by index.
            TheOutputLayer.SetNumFeatures(NumPoints);
            // The input feature that each point comes from, whose row the point takes below
            int[] Rows=new int[NumPoints];
            // X and Y take columns 0 and 1, and Z takes column 2 when present. The attribute copy
            // at the end finds its columns by counting back from the right, so it does not depend
            // on how many coordinate columns were added.
            TheOutputLayer.GetTable().InsertColumn(0, STColumn.COLUMN_TYPE.DOUBLE, "X");
            TheOutputLayer.GetTable().InsertColumn(1, STColumn.COLUMN_TYPE.DOUBLE, "Y");
            TheOutputLayer.SetXIndex(0);
            TheOutputLayer.SetYIndex(1);
            if(TheInputLayer.GetNumDimensions()>2)
            {
                TheOutputLayer.GetTable().InsertColumn(2, STColumn.COLUMN_TYPE.DOUBLE, "Z");
                TheOutputLayer.SetZIndex(2);
            }

            if(Method==TO_POINT_METHOD.ALL)
            {
                // The arrays are in X, Y[, Z] order, filled in place by GetCoordinates and then
                // copied into the output points.
                double[] Xs=new double[NumPoints];
                double[] Ys=new double[NumPoints];
                double[][] Coordinates={Xs,Ys};
                if(TheInputLayer.GetNumDimensions()>2)
                {
                    double[] Zs=new double[NumPoints];
                    Coordinates=new double[][]{Xs, Ys, Zs};
                }

                TheInputLayer.GetCoordinates(Coordinates);
                TheOutputLayer.CopyCoordinates(Coordinates);

                // The coordinates come edge by edge in edge index order, so each one comes from
                // the feature that uses its edge
                STEdges TheEdges=TheInputLayer.GetRegions().GetEdges();
                // EdgeRows maps each edge index to the last feature that references it, and
                // negative edge indexes are skipped. An edge referenced by no feature keeps row 0.
                int[] EdgeRows=new int[TheEdges.GetMaxEdges()];
                for(int j=0; j<NumFeatures; ++j)
                {
                    STRegion TheRegion=TheInputLayer.GetRegion(j);
                    for(int Area=0; Area<TheRegion.GetNumAreas(); ++Area)
                        for(int Poly=0; Poly<TheRegion.GetNumPolys(Area); ++Poly)
                            for(int Edge : TheRegion.GetEdgeIndexes(Area, Poly)) if(Edge>=0) EdgeRows[Edge]=j;
                }
                // Expands the edge map to one entry per coordinate. For example, edges of 4 and 3
                // coordinates owned by features 0 and 1 give Rows 0,0,0,0,1,1,1. Stopping at
                // k<NumPoints keeps Rows from being overrun.
                for(int Edge=0, k=0; Edge<EdgeRows.length; ++Edge)
                    for(int c=TheEdges.GetNumCoordinatesInEdge(Edge); (c>0) && (k<NumPoints); --c) Rows[k++]=EdgeRows[Edge];
            }
            else
            {
                int PointIndex=0;
                for(int i=0; i<NumFeatures; ++i)
                {
                    UpdateProgress("Converting shape "+(i+1)+" of "+NumFeatures, 0, NumFeatures*2, NumFeatures+i);
                    TheInput=TheInputLayer.GetGeometry(i);
                    // FirstPoint marks where this feature's points begin, so the range up to the
                    // PointIndex returned by the helper can be tagged with feature i.
                    int FirstPoint=PointIndex;

                    // ALL is handled in the branch above, so only the two per-shape methods reach
                    // this switch.
                    switch(Method)
                    {
                        case CENTROID:
                        {
                            PointIndex=AddCentroids(TheInput, TheOutputLayer, PointIndex);
                        } break;

                        case FURTHEST_DISTANCE:
                        {
                            PointIndex=AddFurthestDistance(TheInput, TheOutputLayer, PointIndex);
                        } break;
                    }
                    // Every point made from this feature takes its row
                    while(FirstPoint<PointIndex) Rows[FirstPoint++]=i;
                }
            }

            //NOTE: Each point gets its feature's attributes, in the columns after the coordinate columns
            for(int k=0; (TheTable!=null) && (k<NumPoints); ++k)
                for(int Column=0; Column<TheTable.GetNumColumns(); ++Column)
                    TheOutputLayer.GetTable().GetColumn(TheOutputLayer.GetTable().GetNumColumns()-TheTable.GetNumColumns()+Column).SetCell(k, TheTable.GetStringCell(Rows[k], Column), false);
        } catch(Exception e) {
            // Errors reach the caller unchanged, and the finally block ends the progress display
            // whether or not processing succeeded.
            throw e;
        } finally {
            EndProgress();
        }
    }
}
