/*
 * Resamples every edge of a regions layer so that its vertices fall at a fixed spacing, Distance,
 * along the original path. Process checks that the input is a regions layer and wraps
 * SplitLayerInSegments in progress reporting. That method clones the input regions and attribute
 * table into the output layer, then reads each edge's coordinates from the input and hands a
 * rebuilt coordinate array to the matching edge of the clone. Distance is the only setting: the
 * settings panel, the JSON read/write pair and the property get/set pair all load or store this
 * one field.
 */
package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Vector.STEdges;
import com.ZalviVik.Vector.STRegions;

@STScriptingClass
public class STEqualLengthSegments extends STTransformVector
{
    /**
     * Target spacing between successive output vertices, in the same units as the coordinates.
     * SplitLayerInSegments reads it for every edge, and the UI, JSON and property methods share
     * it.
     */
    private double Distance = 1.0;
    
    /**
     * Settings tab with one input slot, one output slot and a text field for Distance.
     * SetSettingsToUI creates the controls and must run before GetSettingsFromUI, which
     * dereferences them and copies the typed value back into the outer class's Distance field.
     */
    private class MySettingsPanel extends STControlPanel
    {
        private STOutputControl  TheOutputBox       = null;
        private STInputControl  TheInputBox         = null;
        private STTextFieldControl DistanceControl  = null;
        
        @Override 
        public void SetSettingsToUI()throws Exception
        {
            TheInputBox                         = AddInputControl("Input:", 0);
            DistanceControl                     = AddTextFieldControl("Segment distance:", Distance);
            TheOutputBox                        = AddOutputControl("Output:", 0);
            UpdateBounds();
        }
        
        @Override 
        public void GetSettingsFromUI()throws Exception
        {
            SetInput(0, TheInputBox);
            Distance                            = DistanceControl.GetDouble();
            SetOutput(0, TheOutputBox);
        }
    }
    
    private double GetReachLength(
                double[][]          TheCoordinates) 
    {
        double Length           = 0.0;
        for (int i = 0; i < TheCoordinates.length - 1; i++)
        {
            double X1 = TheCoordinates[0][i];
            double Y1 = TheCoordinates[1][i];
            double X2 = TheCoordinates[0][i + 1];
            double Y2 = TheCoordinates[1][i + 1];
            Length += Math.sqrt(Math.pow(X2-X1, 2) + Math.pow(Y2-Y1, 2));
        }
        return Length;
    }
    
    /**
     * Rebuilds each edge by walking along it from its first vertex and dropping a new vertex every
     * Distance units. Two cases alternate: while the next original vertex is farther than
     * Distance, the walker steps straight toward it; once that vertex is within reach, the walker
     * searches the following segments for a point returned by the intersection helper for a circle
     * of radius Distance around the walker. The first and last original vertices are always kept,
     * so the final gap can be shorter than Distance.
     */
    private void SplitLayerInSegments(
                STLayerRegions          TheInputLayer,
                STLayerRegions          TheOutputLayer) 
                throws Exception
    {
        STRegions                       InputRegions;
        STRegions                       OutputRegions;
        STTable                         TheInputTable;
        STEdges                         InputEdges;
        STEdges                         OutputEdges;
        int                             MaxEdges;
        
        InputRegions                    = TheInputLayer.GetRegions();
        // The output works on a clone, so the input regions are not edited; edges are read from
        // InputEdges and written to OutputEdges at the same index.
        OutputRegions                   = (STRegions)InputRegions.clone();
        TheOutputLayer.SetRegions(OutputRegions);

        TheInputTable                   = TheInputLayer.GetTable();
        // An input layer without a table leaves the output table as it was; otherwise the output
        // gets its own copy.
        if (TheInputTable != null) TheOutputLayer.SetTable((STTable)TheInputTable.clone());

        InputEdges                      = InputRegions.GetEdges();
        OutputEdges                     = OutputRegions.GetEdges();
        
        MaxEdges                        = InputEdges.GetMaxEdges();
        // Edge indices run up to GetMaxEdges, and an index can yield null coordinates; such edges
        // are skipped and keep their cloned geometry in the output.
        for (int i = 0; i < MaxEdges; i++)
        {
            double[][]                  TheCoordinates;
            
            TheCoordinates              = InputEdges.GetCoordinatesInEdge(i);
            if (TheCoordinates != null)
            {
                double                  ReachDistance;
                int                     MaxCoordinates;
                double[][]              NewCoordinates;
                double                  CurrentX, CurrentY;
                int                     CoordinateIndex;
                int                     NumNewCoordinates;
                int                     NumExistingCoordinates;
                
                ReachDistance           = 0.0;
                // Sums the lengths of the consecutive segments; row 0 holds the xs and row 1 the
                // ys.
                for (int j = 0; j < TheCoordinates[0].length - 1; j++)
                {
                    double              X1 = TheCoordinates[0][j];
                    double              Y1 = TheCoordinates[1][j];
                    double              X2 = TheCoordinates[0][j + 1];
                    double              Y2 = TheCoordinates[1][j + 1];
                    
                    ReachDistance      += STGeometryUtil.FindSegmentLength(X1, Y1, X2, Y2);
                }
                
                // Buffer capacity is twice the number of Distance steps along the whole path,
                // rounded up. For a path of length 10 with Distance 3, ceil(3.33) = 4, doubled to
                // 8 slots. Points are stored by index with no growth, so every point written for
                // this edge, including the closing end vertex, has to fit in this length.
                MaxCoordinates          = (int)Math.ceil(ReachDistance / Distance);
                MaxCoordinates          *= 2;
                NewCoordinates          = new double[2][MaxCoordinates];
                
                CoordinateIndex         = 0;
                // The walker starts on the first original vertex, which is also the first output
                // point. CoordinateIndex then points at the next vertex still to be reached.
                CurrentX                = TheCoordinates[0][CoordinateIndex];
                CurrentY                = TheCoordinates[1][CoordinateIndex];
                ++CoordinateIndex;
                
                NumNewCoordinates       = 0;
                NewCoordinates[0][NumNewCoordinates] = CurrentX;
                NewCoordinates[1][NumNewCoordinates] = CurrentY;
                ++NumNewCoordinates;
                
                NumExistingCoordinates  = TheCoordinates[0].length;
                // Each pass either steps toward vertex CoordinateIndex or advances CoordinateIndex
                // past vertices inside the current radius. The loop ends once every original
                // vertex has been passed.
                while (CoordinateIndex < NumExistingCoordinates)
                {
                    double              NextX;
                    double              NextY;
                    double              DistanceToEndOfSegment;
                    
                    NextX               = TheCoordinates[0][CoordinateIndex];
                    NextY               = TheCoordinates[1][CoordinateIndex];
                    
                    DistanceToEndOfSegment = STGeometryUtil.FindSegmentLength(CurrentX, CurrentY, NextX, NextY);
                    
                    // Far case: move Distance along the unit direction toward the next vertex
                    // without advancing CoordinateIndex, so the same vertex is tested again on the
                    // next pass. From (0,0) toward (10,0) with Distance 3, the walker lands on
                    // (3,0), then (6,0), then (9,0); the 1 unit left then sends it to the else
                    // branch.
                    if (DistanceToEndOfSegment > Distance)
                    {
                        double          FactorX;
                        double          FactorY;
                        
                        FactorX         = (NextX-CurrentX) / DistanceToEndOfSegment;
                        FactorY         = (NextY-CurrentY) / DistanceToEndOfSegment;
                        CurrentX        += FactorX * Distance;
                        CurrentY        += FactorY * Distance;
                        
                        NewCoordinates[0][NumNewCoordinates] = CurrentX;
                        NewCoordinates[1][NumNewCoordinates] = CurrentY;
                        ++NumNewCoordinates;
                    }
                    else
                    {
                        // Near case: the next vertex is within Distance, so it becomes the start
                        // of the segment to search, and CoordinateIndex moves past it. The inner
                        // loop then tries segments X1,Y1 to X2,Y2 one at a time until one yields a
                        // usable intersection or the vertices run out.
                        double          X1, Y1;
                        boolean         FoundMatch;
                        
                        X1              = TheCoordinates[0][CoordinateIndex];
                        Y1              = TheCoordinates[1][CoordinateIndex];
                        ++CoordinateIndex;
                        
                        FoundMatch      = false;
                        while (CoordinateIndex < NumExistingCoordinates && !FoundMatch)
                        {
                            double          X2, Y2;
                            X2          = TheCoordinates[0][CoordinateIndex];
                            Y2          = TheCoordinates[1][CoordinateIndex];
                            
                            // Called with the current segment and a circle of radius Distance
                            // centred on the walker. The result is read either as null or as two
                            // candidate points, each an x,y pair.
                            double[][]  Intersection = STGeometryUtil.FindLineCircleIntersection(
                                                    X1, Y1, X2, Y2, 
                                                    CurrentX, CurrentY, Distance);

                            if (Intersection != null)
                            {
                                double  IX1, IY1, IX2, IY2;
                                IX1             = Intersection[0][0];
                                IY1             = Intersection[0][1];
                                IX2             = Intersection[1][0];
                                IY2             = Intersection[1][1];
                                // A candidate counts only if it lies strictly inside the segment.
                                // This is checked on x when the segment is not vertical and on y
                                // when it is. IX1 is tested first, and IX2 is tried only when IX1
                                // is not past the start side. For a segment from x = 0 to x = 10
                                // with candidates at x = -2 and x = 4, the second one is taken.
                                if (X2 > X1)
                                {
                                    if (IX1 > X1)
                                    {
                                        if (IX1 < X2) 
                                        {
                                            FoundMatch      = true;
                                            CurrentX        = IX1;
                                            CurrentY        = IY1;
                                        }
                                    }
                                    else if (IX2 > X1 && IX2 < X2) 
                                    {
                                        FoundMatch          = true;
                                        CurrentX            = IX2;
                                        CurrentY            = IY2;
                                    }
                                }
                                else if (X2 < X1)
                                {
                                    if (IX1 < X1)
                                    {
                                        if (IX1 > X2) 
                                        {
                                            FoundMatch      = true;
                                            CurrentX        = IX1;
                                            CurrentY        = IY1;
                                        }
                                    }
                                    else if (IX2 < X1 && IX2 > X2)
                                    {
                                        FoundMatch          = true;
                                        CurrentX            = IX2;
                                        CurrentY            = IY2;
                                    }
                                }
                                else if (Y2 > Y1)
                                {
                                    if (IY1 > Y1)
                                    {
                                        if (IY1 < Y2) 
                                        {
                                            FoundMatch      = true;
                                            CurrentX        = IX1;
                                            CurrentY        = IY1;
                                        }
                                    }
                                    else if (IY2 > Y1 && IY2 < Y2)
                                    {
                                        FoundMatch          = true;
                                        CurrentX            = IX2;
                                        CurrentY            = IY2;
                                    }
                                }
                                else    // Y2 <= Y1
                                {
                                    if (IY1 < Y1)
                                    {
                                        if (IY1 > Y2) 
                                        {
                                            FoundMatch      = true;
                                            CurrentX        = IX1;
                                            CurrentY        = IY1;
                                        }
                                    }
                                    else if (IY2 < Y1 && IY2 > Y2)
                                    {
                                        FoundMatch          = true;
                                        CurrentX            = IX2;
                                        CurrentY            = IY2;
                                    }
                                }
                            }
                            
                            // A match is appended, but CoordinateIndex stays on X2, so the outer
                            // loop next measures from the new point toward that same vertex.
                            if (FoundMatch)
                            {
                                NewCoordinates[0][NumNewCoordinates] = CurrentX;
                                NewCoordinates[1][NumNewCoordinates] = CurrentY;
                                ++NumNewCoordinates;
                            }
                            else
                            {
                                // No usable point on this segment, so the segment slides one
                                // vertex forward. If this runs past the last vertex, both loops
                                // end.
                                ++CoordinateIndex;
                                X1  = X2;
                                Y1  = Y2;
                            }
                        }
                    }
                }
                
                // The last original vertex is always appended, so the output ends exactly where
                // the input does even when the last gap is shorter than Distance.
                NewCoordinates[0][NumNewCoordinates] = TheCoordinates[0][NumExistingCoordinates - 1];
                NewCoordinates[1][NumNewCoordinates] = TheCoordinates[1][NumExistingCoordinates - 1];
                ++NumNewCoordinates;
                double[][]              FinalCoordinates;
                
                // Copies only the filled slots into an array of exact length.
                FinalCoordinates        = new double[2][NumNewCoordinates];
                for (int j = 0; j < NumNewCoordinates; j++)
                {
                    FinalCoordinates[0][j]  = NewCoordinates[0][j];
                    FinalCoordinates[1][j]  = NewCoordinates[1][j];
                }
                OutputEdges.TakeCoordinatesForEdge(i, FinalCoordinates, false);
            }
        }
    }
    
    @Override
    public void                 WriteProperties(STJSONWriter    TheWriter)
                                throws Exception
    {
        super.WriteProperties(TheWriter);
        
        // The class's setting goes in its own object, named after the class, after the base class
        // writes its own; ReadProperties looks up the same name.
        TheWriter.OpenObject(STEqualLengthSegments.class.getSimpleName());
        TheWriter.Write("Distance", Distance);
        TheWriter.CloseObject();
    }

    @Override
    public void                 ReadProperties(STJSONReaderNode ParentNode) 
                                throws Exception
    {
       STJSONReaderNode         MyNode;
       
       super.ReadProperties(ParentNode);
       // If the child object is missing, Distance keeps its current value. The current value is
       // also handed to Get as the fallback for a missing key.
       MyNode                   = ParentNode.GetChildNode(STEqualLengthSegments.class.getSimpleName());
       
       if (MyNode != null)
       {
            Distance        = MyNode.Get("Distance", Distance);
       }
    }
    
    @Override
    public void                 GetProperties(STProperties TheSettings)
                                throws Exception
    {
        super.GetProperties(TheSettings);
        TheSettings.Add(STBuffer.class, "Distance", Distance);
    }
    
    @Override
    public void                 SetProperties(STProperties TheSettings)
                                throws Exception
    {
        super.SetProperties(TheSettings);
        Distance                = TheSettings.Get(STBuffer.class, "Distance", Distance);
    }

    @Override
    public STBase.PHASE GetPhase() {
        return STBase.PHASE.BETA;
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
        return 1;
    }

    @Override
    public Class[]         GetOutputClasses(
                                int                     Index) 
                                throws Exception
    {
        return new Class[]{STLayerRegions.class};
    }

    @Override
    public String           GetDefaultOutputName(
                                int                     Index) 
                                throws Exception 
    {
        return "Make equal distance segments";
    }
    
    @Override
    public void                 Process()
                                throws Exception
    {
        STLayerVectors          TheInputLayer;
        STLayerVectors          TheOutputLayer;
        
        // Both slots are cast to STLayerVectors before the type check. Only a regions input is
        // processed, and the output is then cast to a regions layer as well.
        TheInputLayer           = (STLayerVectors)GetInput(0);
        TheOutputLayer          = (STLayerVectors)GetOutput(0);
        if (TheInputLayer instanceof STLayerRegions)
        {
            StartProgress("Making the segments the same length", "Making the segments the same length");
            // EndProgress sits in finally so the progress display is closed even when the split
            // throws.
            try
            {
                SplitLayerInSegments((STLayerRegions)TheInputLayer, (STLayerRegions)TheOutputLayer);
            }
            finally
            {
                EndProgress();
            }
        }
        else throw new Exception("Sorry, " + TheInputLayer.GetClassName() + " is not supported.");
    }
    
    @Override
    public String               GetMenuItemText()
    {
        return "Make segments equal length...";
    }
}
