/*
 * Cleans the polygons of a regions layer in place: the transform has no output, so every change
 * lands on the input layer. For any non-point layer, Process first walks each feature's region
 * and, per polygon, drops repeated consecutive points and a trailing point equal to the first. It
 * deletes polygons left with two or fewer points, then areas left empty, and then runs a pass over
 * the features' JTS geometries. The static Fix method lets scripts run the same steps without the
 * dialog, and Tolerance is carried through the settings, JSON and property methods.
 */
package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Vector.STEdges;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegionArea;
import com.ZalviVik.Vector.STRegions;
import com.vividsolutions.jts.geom.Geometry;

@STScriptingClass
public class STFixProblems extends STTransformVector
{
    /**
     * Persisted under the key "Tolerance" by both the JSON and the property methods, with 1.0 as
     * the starting value.
     */
    private double Tolerance = 1.0;
    
    /**
     * The tab offers only the input slot, since the transform writes back to its input and has no
     * output; Tolerance has no control here.
     */
    private class MySettingsPanel extends STControlPanel
    {
        private STOutputControl  TheOutputBox       = null;
        private STInputControl  TheInputBox         = null;
        
        @Override 
        public void SetSettingsToUI()throws Exception
        {
            TheInputBox                         = AddInputControl("Input:", 0);
            UpdateBounds();
        }
        
        @Override 
        public void GetSettingsFromUI()throws Exception
        {
            SetInput(0, TheInputBox);
        }
    }
    
    // double[][] [0] is Xs, [1] is Ys
    private static double[][] RemoveDuplicatePoints(
                double[]                        OldXs,
                double[]                        OldYs)
    {
        // Stays null when the x array is null or empty, which the caller treats as a polygon to
        // delete. The y array is indexed with the x array's indices, so it must be at least as
        // long.
        double[][]                              Result = null;
        
        if (OldXs != null && OldXs.length > 0)
        {
            int                                 NumNewPoints;
            int                                 OldNumPoints;
            double[]                            NewXs;
            double[]                            NewYs;
            
            // Generate all the new points one at a time, skipping duplicates
            // Keep in mind that geometries do not necessary close themeselves
            OldNumPoints                        = OldXs.length;
            // The buffers are sized for the case where nothing is removed.
            NewXs                               = new double[OldNumPoints];
            NewYs                               = new double[OldNumPoints];
            
            // Always add the first point, and we process the rest
            // in a loop. Then look at the last point.
            NumNewPoints                        = 0;
            double PreviousOldX                 = OldXs[0];
            double PreviousOldY                 = OldYs[0];
            NewXs[NumNewPoints]                 = PreviousOldX;
            NewYs[NumNewPoints]                 = PreviousOldY;
            ++NumNewPoints;

            // Middle points are compared only with the last point kept, so only runs of
            // consecutive repeats collapse; a point that recurs later, after a different one, is
            // kept.
            for (int i = 1; i < OldNumPoints - 1; i++)
            {
                double X                        = OldXs[i];
                double Y                        = OldYs[i];
                
                // Don't add it if it is duplicates
                if (X != PreviousOldX || Y != PreviousOldY)
                {
                    // Add it to the new ones
                    NewXs[NumNewPoints]         = X;
                    NewYs[NumNewPoints]         = Y;
                    ++NumNewPoints;
                    PreviousOldX                = X;
                    PreviousOldY                = Y;
                }
            }
            
            // Process the last point. Don't add it if it is a duplicate or equal to first point
            double X                            = OldXs[OldNumPoints - 1];
            double Y                            = OldYs[OldNumPoints - 1];
            // Worked case: (0,0),(1,0),(1,0),(1,1),(0,0) keeps (0,0),(1,0),(1,1). The repeated
            // (1,0) is skipped in the loop, and the closing (0,0) is dropped here because it
            // matches the first point. A single-point input yields just that point, since its last
            // point is also the previous one.
            if (X != PreviousOldX || Y != PreviousOldY)
            {
                if (X != OldXs[0] || Y != OldYs[0])
                {
                    NewXs[NumNewPoints]         = X;
                    NewYs[NumNewPoints]         = Y;
                    ++NumNewPoints;
                }
            }
            
            // When nothing was dropped, the full-size buffers are returned as they are. The result
            // therefore differs in length from the input exactly when a point was removed, which
            // the caller's length comparison depends on.
            if (NumNewPoints < OldNumPoints)
            {
                // We need to copy the non-duplicate points into an array the correct size
                double[]                        TempXs;
                double[]                        TempYs;
                
                TempXs                          = new double[NumNewPoints];
                TempYs                          = new double[NumNewPoints];
                for (int i = 0; i < NumNewPoints; i++)
                {
                    TempXs[i]                        = NewXs[i];
                    TempYs[i]                        = NewYs[i];
                }
                NewXs                           = TempXs;
                NewYs                           = TempYs;
            }
            
            Result                              = new double[][]{NewXs, NewYs};
        }
        return Result;
    }
    
    /**
     * Works on one region through its parent STRegions, whose edges supply the topology flag.
     * Polygons in each area are visited from last to first, so a deletion never shifts one not yet
     * seen. A polygon is deleted when the helper returns null or two or fewer points; for example,
     * (0,0),(1,0),(0,0) shrinks to two points. A polygon is rewritten only when points were
     * removed and the edges do not maintain topology.
     */
    public static void RemoveNonuniquePointsAndTwoPointPolygons(
                STRegion                        TheInputRegion)
                throws Exception
    {
        int                                     NumAreas;
        STRegions                               TheRegions;
        STEdges                                 TheEdges;
        
        NumAreas                                = TheInputRegion.GetNumAreas();
        TheRegions                              = (STRegions)TheInputRegion.GetParent();
        TheEdges                                = TheRegions.GetEdges();
        
        // Remove duplicate points and polygons with two or fewer points.
        if (NumAreas > 0)
        {
            int                                 AreaIndex;
            AreaIndex                           = 0;
            // The body runs at least once, which the NumAreas > 0 guard above allows. NumAreas is
            // re-read at the end of every pass, since deletions can change it.
            do
            {
                int                             NumPoly;
                
                ((STRegions)TheInputRegion.GetParent()).CheckConsistency();
                NumPoly                         = TheInputRegion.GetNumPolys(AreaIndex);
                for (int PolyIndex = NumPoly - 1; PolyIndex >= 0; PolyIndex--)
                {
                    double[]                    Xs;
                    double[]                    Ys;
                    double[][]                  NewPoints;
                    
                    Xs                          = TheInputRegion.GetCoordinateValuesInPoly(AreaIndex, PolyIndex, 0);
                    Ys                          = TheInputRegion.GetCoordinateValuesInPoly(AreaIndex, PolyIndex, 1);
                    NewPoints                   = RemoveDuplicatePoints(Xs, Ys);
                    if (NewPoints == null) 
                    {
                        TheInputRegion.DeletePoly(AreaIndex, PolyIndex);
                        --NumPoly;
                        ((STRegions)TheInputRegion.GetParent()).CheckConsistency();
                    }
                    else if (NewPoints[0].length <= 2)
                    {
                        TheInputRegion.DeletePoly(AreaIndex, PolyIndex);
                        --NumPoly;
                        ((STRegions)TheInputRegion.GetParent()).CheckConsistency();
                    }
                    else if (NewPoints[0].length != Xs.length && !TheEdges.GetMaintainTopology())
                    {
                        // Reached only when points were removed and topology is not maintained.
                        // With topology maintained, such a polygon keeps its original points.
                        TheInputRegion.TakeCoordinatesInPoly(AreaIndex, PolyIndex, NewPoints);
                        ((STRegions)TheInputRegion.GetParent()).CheckConsistency();
                    }
                }
                
                // The number of areas may have changed, so recheck it.
                NumAreas                        = TheInputRegion.GetNumAreas();
                ++AreaIndex; 
            }
            while (AreaIndex < NumAreas);
            
            // Now we may have created zero polygon areas, so remove them.
            AreaIndex                           = 0;
            // AreaIndex advances only when nothing was deleted, so the area that shifts into a
            // freed index is checked too. NumAreas here is the count read after the last polygon
            // pass.
            while (AreaIndex < NumAreas)
            {
                STRegionArea                    TheArea;
                TheArea                         = TheInputRegion.GetArea(AreaIndex);
                if (!TheArea.AreaHasData()) 
                {
                    TheInputRegion.DeleteArea(AreaIndex);
                    --NumAreas;
                }
                else ++AreaIndex;
            }
        }
   }
    
    /**
     * Applies the per-region cleanup to each feature index of the layer in turn, fetching each
     * feature as a region.
     */
    private void RemoveNonuniquePointsAndTwoPointPolygons(
                STLayerVectors                  TheInputLayer) 
                throws Exception
    {
        int                                     NumFeatures;
        
        NumFeatures                             = TheInputLayer.GetNumFeatures();
        for (int RegionIndex = 0; RegionIndex < NumFeatures; RegionIndex++)
        {
            STRegion                            TheInputRegion;
            
            TheInputRegion                      = TheInputLayer.GetRegion(RegionIndex);
            RemoveNonuniquePointsAndTwoPointPolygons(TheInputRegion);
        }
    }
    
    /**
     * Touches only features whose geometry is present and whose isValid() returns false. Each such
     * geometry is set back on the layer at the same index and then read again.
     */
    private void FixIntersections(
                STLayerVectors                  TheInputLayer) 
                throws Exception
    {
        int                                     NumFeatures;
        
        NumFeatures                             = TheInputLayer.GetNumFeatures();
        for (int i = 0; i < NumFeatures; i++)
        {
            Geometry                            TheInputGeometry;
            Geometry                            TheOutputGeometry;
            
            TheInputGeometry                    = TheInputLayer.GetGeometry(i);
            if (TheInputGeometry != null && !TheInputGeometry.isValid())
            {
                TheOutputGeometry               = TheInputGeometry;
                if (!TheOutputGeometry.isValid()) {int i1 = 12;}
                
                TheInputLayer.SetGeometry(i, TheOutputGeometry);
               
                TheInputGeometry                = TheInputLayer.GetGeometry(i);
                if (!TheInputGeometry.isValid()) {int i1 = 12;}
            }
        }
    }

    @Override
    public void                 WriteProperties(STJSONWriter    TheWriter)
                                throws Exception
    {
        super.WriteProperties(TheWriter);
        
        // Tolerance goes in its own object named after the class, after the base class's
        // properties. ReadProperties looks up the same name and keeps the current value when that
        // object is absent.
        TheWriter.OpenObject(STFixProblems.class.getSimpleName());
        TheWriter.Write("Tolerance", Tolerance);
        TheWriter.CloseObject();
    }

    @Override
    public void                 ReadProperties(STJSONReaderNode ParentNode) 
                                throws Exception
    {
       STJSONReaderNode         MyNode;
       
       super.ReadProperties(ParentNode);
       MyNode                   = ParentNode.GetChildNode(STFixProblems.class.getSimpleName());
       
       if (MyNode != null)
       {
            Tolerance       = MyNode.Get("Tolerance", Tolerance);
       }
    }
    
    @Override
    public void                 GetProperties(STProperties TheSettings)
                                throws Exception
    {
        super.GetProperties(TheSettings);
        TheSettings.Add(STFixProblems.class, "Tolerance", Tolerance);
    }
    
    @Override
    public void                 SetProperties(STProperties TheSettings)
                                throws Exception
    {
        super.SetProperties(TheSettings);
        Tolerance               = TheSettings.Get(STFixProblems.class, "Tolerance", Tolerance);
    }

    @Override
    public STBase.PHASE GetPhase() {
        return STBase.PHASE.RELEASED;
    }
    
    @Override
    public void             AddSettingsPanels(
                                STSettingsDialog        TheDialog) 
                                throws Exception
    {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
    }
    
    @Override
    public int              GetNumInputs() 
    {
        return 1;
    }

    @Override
    public Class[]         GetInputClasses(
                                int                     Index) 
                                throws Exception
    {
        return new Class[]{STLayerRegions.class};
    }

    @Override
    public int              GetNumOutputs() 
    {
        // No outputs: Process edits the input layer in place.
        return 0;
    }

    @Override
    public String           GetDefaultOutputName(
                                int                     Index) 
                                throws Exception 
    {
        return "Fixed";
    }
    
    @Override
    public void                 Process()
                                throws Exception
    {
        STLayerVectors          TheLayer;
        
        TheLayer                = (STLayerVectors)GetInput(0);
        // Point layers are left as they are. For other layers, the point cleanup runs before the
        // geometry pass, so the geometry pass works on the layer after its polygons have been
        // trimmed.
        if (!(TheLayer instanceof STLayerPoint))
        {
            RemoveNonuniquePointsAndTwoPointPolygons(TheLayer);
            FixIntersections(TheLayer);
        }
    }
    
    @Override
    public String               GetMenuItemText()
    {
        return "Fix...";
    }
    
    @Override
    public STTransform.TYPE     GetTransformType()
    {
        return STTransform.TYPE.GENERAL;
    }

    /**
     * Scripting entry point: a fresh instance with default settings is bound to the given layer as
     * input 0 and run directly, so the layer is changed in place with no dialog.
     */
    @STScriptingFunction(ReturnName = "", Parameters = "TheInputLayer")
    static public void                  Fix(
                        STLayerVectors                      TheInputLayer)
                        throws Exception
    {
        STFixProblems                   TheProcess;
        
        TheProcess                      = new STFixProblems();
        TheProcess.SetInput(0, TheInputLayer);
        TheProcess.Run(false);
    }
}
