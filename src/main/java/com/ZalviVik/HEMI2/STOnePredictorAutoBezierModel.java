/*
 * Models a response as a smooth curve over one predictor, shaped by a short list of control points
 * (four by default), and can fit those points automatically. GetModelYs turns the points into a
 * Bezier control polygon, samples it through STBezierUtil and resamples the result onto 256 evenly
 * spaced predictor values. It caches that array until ModelChanged clears it. FitModel runs a
 * coarse grid search, then narrower passes driven by NumChecks and Ranges: nested Fit*WithRange
 * methods build candidate points in TempXs/TempYs, install each one as the model, score it with
 * GetLogLikelyhood and keep the best in BestPoints. Interactive dragging and noise injection both
 * go through SetControlPointValue, which keeps the end points on the plot edges and the X values
 * in order.
 */
package com.ZalviVik.HEMI2;

import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Chart.STGraphAxis;
import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.MonteCarlo.STNoiseInjection;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STBezierUtil;
import com.ZalviVik.Utility.STPolyUtil;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

public class STOnePredictorAutoBezierModel extends STOnePredictorModel  {
    
    /**
     * Passed as the first argument to STBezierUtil.GetFourPointBezier in GetModelYs; it is static
     * and not final, so a change affects every instance.
     */
    private static int NUM_POINTS_ON_BEZIER_CURVE = 40;
    
    /**
     * Control point positions in data units, X ascending; index 0 and the last index are the end
     * points that SetControlPointValue keeps on the plot edges. Fitting always replaces these with
     * exactly four points.
     */
    private double PointXs[] = new double[] { 0, 88, 178, 255 };
    private double PointYs[] = new double[] { 0, 1,  1,   0 };
    /**
     * Cached result of GetModelYs; null means stale, and ModelChanged sets it back to null
     * whenever the points change.
     */
    private double ModelYs[] = null;
    
    /**
     * Scratch candidate built up index by index during the grid search; SetTempPointToModel copies
     * it into fresh arrays before installing it.
     */
    private double TempXs[] = new double[] { 0, 0, 1, 1 };
    private double TempYs[] = new double[] { 0, 0, 0, 0 };
    
    /**
     * Best score so far and copies of the points that produced it; a score is accepted whenever
     * BestPoints is null, so the starting -1 never rejects the first candidate.
     */
    private double BestStatValue = -1;
    private double BestPoints[][] = null;
    
    /**
     * Predictor bounds cached from GetCovariateMin/Max by FitModel and GetModelYs; the search
     * works in fractions of PredictorRange and converts back with PredictorMin + fraction *
     * PredictorRange.
     */
    private double PredictorMin = 0;
    private double PredictorMax = 0;
    private double PredictorRange = 0;
    
    /**
     * Paired refinement passes for FitModel: pass i searches a window of width Ranges[i] around
     * the best points with step Ranges[i]/NumChecks[i], and passes with zero checks are skipped.
     * The defaults give steps of 0.03, 0.009 and 0.003.
     */
    private int NumChecks[] = new int[] { 10, 10, 10,  0, 0 };
    private double Ranges[] = new double[] { 0.3, 0.09, 0.03, 0, 0 };
    
    /**
     * Stores the given arrays themselves, not copies, and invalidates the cached curve.
     */
    private void SetPoints(double[] NewXs, double[] NewYs) throws Exception {
        PointXs = NewXs;
        PointYs = NewYs;
        ModelChanged();
    }
    
    /**
     * Copies are needed because SetPoint and SetControlPointValue change PointXs/PointYs in place,
     * which would otherwise alter the saved best points.
     */
    private double[][] GetPointClone() throws Exception {
        double[][] Result = { PointXs.clone() , PointYs.clone() };
        return Result;
    }
    
    /**
     * Fresh arrays keep the installed model from sharing TempXs/TempYs, which the search keeps
     * overwriting; each call clears ModelYs through SetPoints.
     */
    private void SetTempPointToModel() throws Exception {
        double Xs[] = new double[4];
        double Ys[] = new double[4];
        
        Xs[0] = TempXs[0];
        Xs[1] = TempXs[1];
        Xs[2] = TempXs[2];
        Xs[3] = TempXs[3];
        
        Ys[0] = TempYs[0];
        Ys[1] = TempYs[1];
        Ys[2] = TempYs[2];
        Ys[3] = TempYs[3];
        
        SetPoints(Xs, Ys);
    }
    
    /**
     * Debug output that prints only when Flag is true; the search always passes false. Values are
     * truncated toward zero to two decimals, so 0.347 prints as 0.34 and -0.347 as -0.34.
     */
    private void DumpTempPoints(boolean Flag) {
        double X, Y;
        
        if ( Flag == true ) {
            for ( int i=0; i< TempXs.length; i++ ) {
                X = (int) (TempXs[i] * 100) / 100.0;
                Y = (int) (TempYs[i] * 100) / 100.0;
                System.out.print(X+","+Y);
                System.out.print(",");
            }
            System.out.println("");
        }
    }
    
    /**
     * Lower bound of a point's search window in the encoded coordinates the Fit methods use. For
     * index 0, negative values mean the left edge with Y equal to minus the value, and 0 to 1
     * means the bottom edge at that X fraction. Middle points use X fractions from 0 to 1. Example
     * for index 0 at Y 0.4 with shift 0.15: -0.4 - 0.15 = -0.55.
     */
    private double GetStart(int Index, double PointX, double PointY, double ShiftDistance) {
        double TheStart;

        if ( Index == 0 && ( PointY > 0 ) ) {
            TheStart = (-PointY)-ShiftDistance;
            if ( TheStart < -1 ) TheStart = -1;
        
        } else if ( Index == 3 && ( PointY > 0 ) ) {
            TheStart = PointY - ShiftDistance;

        } else {
            TheStart = GetEndFromPointX(PointX) - ShiftDistance;
        
        }
        
        // Clamp to the encoded span of each index: -1 to 1 for the first point, 0 to 2 for the
        // last, 0 to 1 between.
        if ( Index == 0 ) {
            if ( TheStart < -1 ) TheStart = -1;
            if ( TheStart > 1 ) TheStart = 1;
        
        } else if ( Index == 3 ) {
            if ( TheStart < 0 ) TheStart = 0;
            if ( TheStart > 2 ) TheStart = 2;
        
        } else {
            if ( TheStart < 0 ) TheStart = 0;
            if ( TheStart > 1 ) TheStart = 1;
        
        }
        
        return TheStart;
        
    }
    
    
    /**
     * With a range of 0 to 255, X 88 gives about 0.345. PredictorRange must be nonzero, otherwise
     * the result is infinite or NaN.
     */
    private double GetEndFromPointX(double PointX ) {
    
        // Position of the X value within the predictor range, 0 to 1
        //
        return (PointX - PredictorMin) / PredictorRange;
    }
    
    /**
     * Upper bound matching GetStart. For a last point on the right edge the encoded value is 1
     * plus its Y, so Y 0.3 with shift 0.15 gives 1.45; a middle point at fraction 0.345 gives
     * 0.495, capped at 1.
     */
    private double GetEnd(int Index, double PointX, double PointY, double ShiftDistance) {
        double TheEnd;

        if ( Index == 0 && ( PointY > 0 ) ) {
            TheEnd = -PointY + ShiftDistance;
        
        } else if ( Index == 3 && ( PointY > 0 ) ) {
            TheEnd = 1 + PointY + ShiftDistance;
            if ( TheEnd > 2 ) TheEnd = 2;
        
        } else {
            TheEnd = GetEndFromPointX(PointX) + ShiftDistance;
        
        }

        if ( Index == 0 ) {
            if ( TheEnd < -1 ) TheEnd = -1;
            if ( TheEnd > 1 ) TheEnd = 1;
        
        } else if ( Index == 3 ) {
            if ( TheEnd < 0 ) TheEnd = 0;
            if ( TheEnd > 2 ) TheEnd = 2;
        
        } else {
            if ( TheEnd < 0 ) TheEnd = 0;
            if ( TheEnd > 1 ) TheEnd = 1;
        
        }
        
        return TheEnd;
        
    }
    
    // FitLastPointWithRange
    //
    private void FitLastPointWithRange( int Index, double PreviousX, double[][] StartEnds, double Inc ) throws Exception {
    
        double Score;
        double XStart;
        double XEnd, YEnd;
        double X3, Y3;
        
        // Only the last point may be placed here; any other index raises an exception.
        if ( Index != 3 ) {
            throw new Exception ("Whoops");
        }
        
        double TheStart = StartEnds[0][Index];
        double TheEnd = StartEnds[1][Index];
        
        // Encoded values below 1 are bottom-edge candidates: X runs from the window start, but at
        // least one step past the previous point, up to the window end capped at 1, with Y fixed
        // at 0.
        if ( TheStart < 1 ) {            
            XStart = TheStart;
            if ( XStart < (PreviousX+Inc) ) {
                XStart = PreviousX+Inc;
            }
            
            XEnd = TheEnd;
            if ( XEnd > 1 ) {
                XEnd = 1;
            }
            for ( X3 = XStart; X3 <= XEnd; X3+=Inc ) {
                TempXs[3] = PredictorMin + X3 * (PredictorRange);
                TempYs[3] = 0;
                SetTempPointToModel();
                DumpTempPoints(false);
                // Each candidate is installed as the model before scoring, so GetLogLikelyhood
                // sees it; only a strictly higher score replaces the best copy.
                Score = GetLogLikelyhood();
                if ( BestPoints == null || Score > BestStatValue ) {
                    BestStatValue = Score;
                    BestPoints = GetPointClone();
                }
            }    
        }
        
        // Encoded values above 1 are right-edge candidates at PredictorMax, with Y stepping from 0
        // up to the end minus 1; an end of 1.45 tries Y from 0 to about 0.45.
        if ( TheEnd > 1 ) {
            YEnd = TheEnd-1;
            for ( Y3 = 0; Y3 <= YEnd; Y3+=Inc ) {
                TempXs[3] = PredictorMax;
                TempYs[3] = Y3 ;
                SetTempPointToModel();
                DumpTempPoints(false);
                Score = GetLogLikelyhood();
                if ( BestPoints == null || Score > BestStatValue ) {
                    BestStatValue = Score;
                    BestPoints = GetPointClone();
                }
            }    
        }
    }

    // FitBetweenPointsWithRange
    //
    private void FitBetweenPointsWithRange( int Index, double PreviousX, double[][] StartEnds, double Inc ) throws Exception {
        
        double XStart, XEnd;
        double X2;
        int NextIndex;
        
        double TheStart = StartEnds[0][Index];
        double TheEnd = StartEnds[1][Index];
        
        XStart = TheStart;

        // Starting at least one step past the previous point keeps X strictly increasing; if that
        // start exceeds the window end, the loop runs zero times and this branch adds no
        // candidates.
        if ( XStart < (PreviousX+Inc) ) {
            XStart = PreviousX+Inc;
        }

        XEnd = TheEnd;

        NextIndex = Index+1;
        // Each step places this middle point with Y fixed at 1 and recurses into the next index,
        // so the nested loops enumerate every ordered combination; the fourth point is handed to
        // FitLastPointWithRange.
        for ( X2 = XStart; X2 <= XEnd; X2+=Inc ) {
            TempXs[Index] = PredictorMin + X2 * (PredictorRange);
            TempYs[Index] = 1;
            if ( NextIndex < 3) {
                FitBetweenPointsWithRange( NextIndex, X2, StartEnds, Inc);
            } else {
                FitLastPointWithRange(NextIndex, X2, StartEnds, Inc);
            }
        }

    }
    
    // FitFirstPointWithRange
    //
    private void FitFirstPointWithRange( double[][] StartEnds, double Inc ) throws Exception {
        
        double XStart, XEnd;
        double YStart, YEnd;
        double Y0;
        double X0;
        
        double TheStart = StartEnds[0][0];
        double TheEnd = StartEnds[1][0];
        
        // A negative start means left-edge candidates: X is PredictorMin and Y steps downward from
        // minus the start to minus the end, not below 0. The next point then starts from fraction
        // 0.
        if ( TheStart < 0 ) {
            YStart = -TheStart;

            YEnd = -TheEnd;
            if ( YEnd < 0 ) {
                YEnd = 0;
            }

            for ( Y0 = YStart; Y0 >= YEnd; Y0-=Inc ) {
                TempXs[0] = PredictorMin;
                TempYs[0] = Y0;
                FitBetweenPointsWithRange(1,0, StartEnds, Inc);
            }
        }
        
        // A positive end means bottom-edge candidates at X fractions within 0 to 1, with Y 0.
        if ( TheEnd > 0 ) {
            XStart = TheStart;
            if ( XStart < 0 ) {
                XStart = 0;
            }

            XEnd = TheEnd;
            if ( XEnd > 1 ) {
                XEnd = 1;
            }
            for ( X0 = XStart; X0 <= XEnd; X0+=Inc ) {
                TempXs[0] = PredictorMin + X0 * (PredictorRange);
                TempYs[0] = 0;
                FitBetweenPointsWithRange(1, X0, StartEnds, Inc);
            }
            
        }

    }
    
    /**
     * Relies on BestPoints from an earlier pass. Each point's window is centred on its best
     * position with half width Range/2, and the step is Range/NumChecks; Range 0.3 with 10 checks
     * gives ±0.15 searched in steps of 0.03. The step is returned, and FitModel does not use it.
     */
    private double FitAgain( double Range, int NumChecks) throws Exception {
        
        double Inc;
        
        double HalfRange;

        HalfRange = Range / 2;
        Inc = Range / NumChecks;

        double[][] StartEnds = new double[2][4];
        StartEnds[0][0] = GetStart( 0, BestPoints[0][0], BestPoints[1][0], HalfRange );
        StartEnds[1][0] = GetEnd( 0, BestPoints[0][0], BestPoints[1][0], HalfRange );
        
        StartEnds[0][1] = GetStart( 1, BestPoints[0][1], BestPoints[1][1], HalfRange );
        StartEnds[1][1] = GetEnd( 1, BestPoints[0][1], BestPoints[1][1], HalfRange );
        
        StartEnds[0][2] = GetStart( 2, BestPoints[0][2], BestPoints[1][2], HalfRange );
        StartEnds[1][2] = GetEnd( 2, BestPoints[0][2], BestPoints[1][2], HalfRange );
        
        StartEnds[0][3] = GetStart( 3, BestPoints[0][3], BestPoints[1][3], HalfRange );
        StartEnds[1][3] = GetEnd( 3, BestPoints[0][3], BestPoints[1][3], HalfRange );
        
        FitFirstPointWithRange(StartEnds, Inc);

        return Inc;
        
    }
    
    /**
     * Copies the three point arrays so the clone can be edited separately; TempXs, TempYs,
     * NumChecks and Ranges are not copied and stay shared. If copying fails, the error is reported
     * and the result may be null.
     */
    public Object clone() {
        STOnePredictorAutoBezierModel TheClone = null;
        
        try {
            TheClone = (STOnePredictorAutoBezierModel) super.clone();
            
            if ( PointXs != null )
                TheClone.PointXs = PointXs.clone();
            
            if ( PointYs != null )
                TheClone.PointYs = PointYs.clone();
            
            if ( ModelYs != null )
                TheClone.ModelYs = ModelYs.clone();
                
        }catch (Exception e) {
            STReport.Error(e);
        }
        
        return TheClone;
    }
    
    /**
     * Writes only an empty object named after this class after the base properties; the point
     * arrays are not written here.
     */
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STOnePredictorAutoBezierModel");
        TheWriter.CloseObject();
    }
    
    /**
     * Fetches the matching child node but reads nothing from it.
     */
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        ParentNode.GetChildNode("STOnePredictorAutoBezierModel");
    }
    
    /**
     * The points are registered under the base class key, not this class.
     */
    public void GetProperties(STProperties TheProperties) throws Exception {
        TheProperties.Add(STOnePredictorModel.class, "PointXs", PointXs);
        TheProperties.Add(STOnePredictorModel.class, "PointYs", PointYs);
    }
    
    /**
     * Missing entries fall back to the current arrays; the curve cache is cleared afterwards.
     */
    public void SetProperties(STProperties TheProperties) throws Exception {
        PointXs = TheProperties.Get(STOnePredictorModel.class, "PointXs", PointXs);
        PointYs = TheProperties.Get(STOnePredictorModel.class, "PointYs", PointYs);
        ModelChanged();
    }
    
    /**
     * Compares in view reference units: a point is hit when both differences are within Tolerance,
     * so the hit area is a square. The loop has no break, so the last matching index wins when
     * points overlap; -1 means none.
     */
    public int InPoint(STView TheView, STItemGraphXY TheGraph, double RefX, double RefY, double Tolerance) throws Exception {
        int PointIndex = -1;
        
        // Check control points
        //
        if ( PointIndex == -1 ) {
            for ( int i=0; i<GetNumPoints(); i++ ) {
                double PointRefX = TheGraph.GetRefXFromDataX(TheView,PointXs[i]);
                double PointRefY = TheGraph.GetRefYFromDataY(TheView,PointYs[i]);
                if ( Math.abs(RefX-PointRefX) <= Tolerance && Math.abs(RefY-PointRefY) <= Tolerance ) {
                    PointIndex = i;
                }
            }
        }
        
        return PointIndex;
    }
    
    /**
     * Shows the move cursor over a control point and the default cursor elsewhere, returning true
     * only when a point is under the mouse. The pixel tolerance is converted with the width
     * conversion and used for both axes.
     */
    public boolean MouseMoved(STView TheView, STItemGraphXY TheGraph, MouseEvent TheEvent) throws Exception {
        
        boolean Used = false;
        double RefX, RefY;
        double Tolerance;
        
        RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
        RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
        Tolerance = TheView.GetRefWidthFromPixelWidth(PIXEL_TOLERANCE);
        
        int PointIndex = InPoint(TheView, TheGraph, RefX, RefY, Tolerance);
        
        if ( PointIndex != -1 ) {
                TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                Used = true;
        }
        
        if ( Used == false ) {
            TheView.SetCursor(Cursor.getDefaultCursor());
        }
        
        return Used;
    }
    
    /**
     * Control point squares are drawn two pixels larger than the hit tolerance; the style in
     * effect on entry is restored at the end, including after any change the base paint makes.
     */
    public void Paint(STView TheView, STOnePredictorModelItem TheGraph, boolean PaintControlPoints) throws Exception {
        double X, Y;
        
        STStyle OldStyle = TheView.GetStyle();
        
        super.Paint(TheView, TheGraph, PaintControlPoints);
        
        
        if ( PaintControlPoints ) {
            
            for ( int i=0; i<GetNumPoints(); i++ ) {
                
                X = TheGraph.GetRefXFromDataX(TheView, PointXs[i]);
                Y = TheGraph.GetRefYFromDataY(TheView, PointYs[i]);
                TheView.PaintRefMark(STPolyUtil.MARK_TYPE.SQUARE, PIXEL_TOLERANCE+2, X, Y, 0);
            }
        
        }
        
        TheView.SetStyle(OldStyle);
    
    }
    
    public STOnePredictorAutoBezierModel(STHEMI2 NewParent, int NewIndex) throws Exception {
        super(NewParent,NewIndex);
    }
    
    public int GetNumPoints() { 
        return PointXs.length; 
    }
    
    /**
     * Returns a new two-element array {X, Y}; Index must be in range.
     */
    public double[] GetPoint(int Index) throws Exception {
        double[] Result = new double[2];
        Result[0] = PointXs[Index];
        Result[1] = PointYs[Index];
        return Result;
    } 
    
    /**
     * Changes the arrays in place, so anything holding them sees the change; unlike
     * SetControlPointValue, it applies no edge snapping or ordering.
     */
    protected void SetPoint(int Index, double X, double Y) throws Exception {
        PointXs[Index] = X;
        PointYs[Index] = Y;
        ModelChanged();
    }
    
    /**
     * Blocks the calling thread, checking once a second, until GetLockComputedValuesCount reaches
     * 0, then drops the cached curve so GetModelYs rebuilds it before the base class is notified.
     */
    protected void ModelChanged() throws Exception {
    
        while ( GetLockComputedValuesCount() > 0 ) {
            Thread.sleep(1*1000);
        }
        ModelYs = null;
        
        super.ModelChanged();
    }
    
    /**
     * The box is the covariate range by 0 to 1, or the graph's axis bounds when a graph is given;
     * positions are taken as fractions of that box.
     */
    protected void SetControlPointValue(STItemGraphXY TheParentGraph, int PointIndex, double DataX, double DataY) throws Exception {
        double XMin;
        double XMax;
        double YMin;
        double YMax;
        
        // Default range when no graph is given
        //
        XMin = GetCovariateMin();
        XMax = GetCovariateMax();
        YMin = 0;
        YMax = 1;
        
        if ( TheParentGraph != null ) {
            STGraphAxis XAxis = TheParentGraph.GetXAxis();
            STGraphAxis YAxis = TheParentGraph.GetYAxis();
            XMin = XAxis.GetMin();
            XMax = XAxis.GetMax();
            YMin = YAxis.GetMin();
            YMax = YAxis.GetMax();
        }
        // Convert to 0 to 1 range
        //
        double PositionX = ( DataX - XMin ) / ( XMax - XMin );
        double PositionY = ( DataY - YMin ) / ( YMax - YMin );
                
        double NewX;
        double NewY;
        
        // The first point snaps to the nearer of the bottom and left edges: X at 30% and Y at 60%
        // of the box gives 0.3 < 0.6, so it moves to the left edge and keeps its Y.
        if ( PointIndex == 0 ) {
            // Figure which side
            //
            if ( (PositionX) > PositionY ) {
                NewX = DataX;
                NewY = YMin;
            } else {
                NewX = XMin;
                NewY = DataY;
            }
        } else if ( PointIndex == (GetNumPoints()-1) ) {
            // Figure which side
            //
            PositionX = ( 1 - PositionX );
            // Measured from the right, the last point snaps to the bottom or right edge: X at 90%
            // and Y at 50% gives 0.1 < 0.5, so it goes to XMax and keeps its Y.
            if ( PositionX > PositionY ) {
                NewX = DataX;
                NewY = YMin;
            } else {
                NewX = XMax;
                NewY = DataY;
            }
        } else {
            NewX = DataX;
            NewY = DataY;
        }
        
        // Taken before the move so the ordering sweep below knows which way the point went.
        double DeltaX = NewX - PointXs[PointIndex]; 
        
        PointXs[PointIndex] = NewX;
        PointYs[PointIndex] = NewY;
        
        // Now make sure all points are within range
        //
        for ( int i=0; i< GetNumPoints(); i++ ) {
            if ( PointXs[i] < XMin )
                PointXs[i] = XMin;
            if ( PointXs[i] > XMax )
                PointXs[i] = XMax;
            if ( PointYs[i] < YMin )
                PointYs[i] = YMin;
            if ( PointYs[i] > YMax )
                PointYs[i] = YMax;
        }
        
        // Now make sure all points are in order
        //
        if ( DeltaX < 0 ) {
            // A leftward move sweeps right to left, pulling earlier points back to the moved X;
            // otherwise later points are pushed forward. Moving index 2 of 0,88,178,255 to 50
            // gives 0,50,50,255, so equal X values are allowed.
            for ( int i=(GetNumPoints()-2); i>=0; i-- ) {
                if ( PointXs[i] > PointXs[i+1] )
                    PointXs[i] = PointXs[i+1];
            }
        } else {
        
            for ( int i=0; i< (GetNumPoints()-1); i++ ) {
                if ( PointXs[i+1] < PointXs[i] )
                    PointXs[i+1] = PointXs[i];
            }
        }
        
        // Passes the same arrays back, so this only triggers ModelChanged.
        SetPoints(PointXs,PointYs);
    }
    
    /**
     * Adds a point halfway between points Index-1 and Index in both X and Y. Index must be from 1
     * to the point count minus 1, otherwise an array index is out of bounds. X 0,88,178,255 with
     * Index 2 becomes 0,88,133,178,255. FitModel later reduces the model back to four points.
     */
    public void InsertPoint(int Index) throws Exception {
        
        // Create new arrays
        //
        double NewPointXs[] = new double[GetNumPoints()+1];
        double NewPointYs[] = new double[PointYs.length+1];
        
        // Copy the points before the index
        //
        int NewIndex = 0;
        for ( int i=0; i< Index; i++ ) {
            NewPointXs[NewIndex] = PointXs[i];
            NewPointYs[NewIndex] = PointYs[i];
            NewIndex++;
        }
        
        // Place points in correct location
        //
        
        NewPointXs[NewIndex] = ( PointXs[Index-1] + PointXs[Index] ) / 2.0;
        NewPointYs[NewIndex] = ( PointYs[Index-1] + PointYs[Index] ) / 2.0;
        NewIndex++;
        
        // Go through the rest points filling out rest of array
        //
        for ( int i=Index; i<GetNumPoints(); i++ ) {
            NewPointXs[NewIndex] = PointXs[i];
            NewPointYs[NewIndex] = PointYs[i];
            NewIndex++;
        }
        
        SetPoints(NewPointXs,NewPointYs);
        
        ModelChanged();
    }
    
    public void DeletePoint() {
        // Unsupported
    }
    
    /**
     * Rebuilds the 256-value curve only when the cache is empty and returns the cached array
     * itself; it also refreshes PredictorMin, PredictorMax and PredictorRange.
     */
    public double[] GetModelYs() {
        if ( ModelYs == null ) {
            
            PredictorMin = GetCovariateMin();
            PredictorMax = GetCovariateMax();
            PredictorRange = PredictorMax - PredictorMin;
            
            // The 256 steps start at PredictorMin, so the last sample sits one step short of
            // PredictorMax.
            double PredictorInc = ( PredictorMax - PredictorMin ) / 256.0;
            
            int ModelIndex = 0;
            double PredictorValue = PredictorMin;

            double YMin = 0;

            int BezierIndex;

            // Each point contributes itself plus a handle on each side that has a neighbour,
            // giving 3n-2 entries. The handles sit at the X midpoint toward the neighbour, with
            // the Y of their own point, so the defaults give Xs
            // 0,44,44,88,133,133,178,216.5,216.5,255 and Ys 0,0,1,1,1,1,1,1,0,0.
            int NumBezierPoints = (PointXs.length * 3) - 2;
            double[] BezierXs = new double[NumBezierPoints];
            double[] BezierYs = new double[NumBezierPoints];
            for ( int i=0; i<PointXs.length; i++ ) {

                BezierIndex = (i*3);
                // BezierIndex = 0,3,6,9

                // Evenly spaced control points                
                if ( i != 0 ) {
                    BezierXs [(BezierIndex - 1)] = (PointXs[i-1] + PointXs[i] ) / 2.0;
                    BezierYs [(BezierIndex - 1)] = PointYs[i];
                }
                BezierXs [(BezierIndex)] = (PointXs[i]);
                BezierYs [(BezierIndex)] = PointYs[i];

                if ( i < (PointXs.length-1) ) {
                    BezierXs [(BezierIndex + 1)] = (PointXs[i] + PointXs[i+1] ) / 2.0;
                    BezierYs [(BezierIndex + 1)] = PointYs[i];
                }


            }

            double[][] DataPoints = STBezierUtil.GetFourPointBezier(NUM_POINTS_ON_BEZIER_CURVE, BezierXs, BezierYs, BezierXs.length);
            double[] CurveXs = DataPoints[0];
            double[] CurveYs = DataPoints[1];
            int NumCurvePoints = DataPoints[0].length;
            ModelYs = new double[256];

            // Entries outside the X span of the sampled curve stay at 0.
            for ( int i=0; i<ModelYs.length; i++ ) {
                ModelYs[i] = YMin;
            }

            // Interpolate the curve at each predictor step
            //
            int NextModelIndex = -1;

            // Stops once the predictor passes the last curve X; interpolation starts at the first
            // predictor value at or after the first curve X.
            while ( ModelIndex <= 255 && CurveXs[NumCurvePoints-1] > PredictorValue ) {
                if ( NextModelIndex == -1 && CurveXs[0] <= PredictorValue ) {
                    NextModelIndex = 1;
                }

                if ( NextModelIndex != -1 ) {
                    // Advances to the first curve sample whose X is not below the predictor value,
                    // or to the last sample; the value is then linearly interpolated between that
                    // sample and the previous one.
                    while ( CurveXs[NextModelIndex] < PredictorValue && (NextModelIndex+1)<NumCurvePoints ) {
                        NextModelIndex++;
                    }
                    int PreviousModelIndex = NextModelIndex - 1;

                    if ( NextModelIndex < NumCurvePoints ) {

                        double PreviousDataX = CurveXs[PreviousModelIndex];
                        double PreviousDataY = CurveYs[PreviousModelIndex];

                        double NextDataX = CurveXs[NextModelIndex];
                        double NextDataY = CurveYs[NextModelIndex];

                        double XRange = NextDataX - PreviousDataX;
                        double YRange = NextDataY - PreviousDataY;

                        double XFactor =  ( (PredictorValue - PreviousDataX) / XRange );
                        double InterpolatedYValue = PreviousDataY + ( YRange * XFactor );

                        ModelYs[ModelIndex] = InterpolatedYValue;

                    }
                }

                ModelIndex++;
                PredictorValue += PredictorInc;
            }
        }
        
        return ModelYs;
    }
    
    /**
     * Runs between IncBlockModelChangedCount and DecBlockModelChangedCount, then calls
     * ModelChanged once at the end. The first pass uses the full encoded windows with step 0.1,
     * and each later pass narrows around the best so far. Afterwards the model holds exactly four
     * points, whatever it held before.
     */
    public void FitModel() throws Exception {
        double Inc;
         
        IncBlockModelChangedCount();
        
        PredictorMin = GetCovariateMin();
        PredictorMax = GetCovariateMax();
        PredictorRange = PredictorMax - PredictorMin;
        
        BestStatValue = -1;
        BestPoints = null;
        
        double[][] StartEnds = new double[2][4];
        // Full windows: first point -1 to 1 (left edge or bottom), middle points 0 to 1, last
        // point 0 to 2 (bottom or right edge).
        StartEnds[0][0] = -1.0;
        StartEnds[1][0] = 1;
        StartEnds[0][1] = 0;
        StartEnds[1][1] = 1;
        StartEnds[0][2] = 0;
        StartEnds[1][2] = 1;
        StartEnds[0][3] = 0;
        StartEnds[1][3] = 2;
        
        Inc = 0.1;
        FitFirstPointWithRange(StartEnds, Inc);

        for ( int i=0; i< NumChecks.length; i++ ) {
            if ( NumChecks[i] > 0 ) {
                FitAgain( Ranges[i], NumChecks[i] );
            }
        }
        
        // Needs at least one scored candidate from the first pass, otherwise BestPoints is null
        // here.
        SetPoints(BestPoints[0], BestPoints[1]);
        
        DecBlockModelChangedCount();
        ModelChanged();        
    }
    
    /**
     * Four points give 6.
     */
    public int GetNumParameters() {
        // X and Y for each point, minus two
        //
        int NumParameters = ( PointXs.length * 2 ) - 2;
        return NumParameters;
    }
    
    /**
     * Does nothing when both sources are null or have distribution NONE. Otherwise each point's X
     * and Y are perturbed by their source, if given, and passed through SetControlPointValue with
     * no graph, so the box is the covariate range by 0 to 1, end points snap to edges and X order
     * is restored. Points are handled in order, so the ordering sweep for one point may already
     * have moved a later point.
     */
    public void InjectNoiseToControlPoints(STNoiseInjection XSensitivityTesting, STNoiseInjection YSensitivityTesting ) throws Exception {
        double CurrentPointX = 0;
        double CurrentPointY = 0;
        double NewPointX = 0;
        double NewPointY = 0;

        if ( (XSensitivityTesting == null || XSensitivityTesting.GetDistribution() == STNoiseInjection.DISTRIBUTION.NONE ) &&
             (YSensitivityTesting == null || YSensitivityTesting.GetDistribution() == STNoiseInjection.DISTRIBUTION.NONE )) {
            // No noise to inject
        } else {

            // Same as set control point value but no user input and no graph
            //
            PredictorMin = GetCovariateMin();
            PredictorMax = GetCovariateMax();

            for ( int i=0; i<PointXs.length; i++ ) {
                CurrentPointX = PointXs[i];
                CurrentPointY = PointYs[i];
                NewPointX = CurrentPointX;
                NewPointY = CurrentPointY;

                if ( XSensitivityTesting != null ) {
                    NewPointX = XSensitivityTesting.InjectNoise(CurrentPointX);
                }

                if ( YSensitivityTesting != null ) {
                    NewPointY = YSensitivityTesting.InjectNoise(CurrentPointY);
                }

                SetControlPointValue(null, i, NewPointX, NewPointY);

            }
        }
    }
    
    /**
     * The arrays are stored and returned without copying; Ranges must be at least as long as
     * NumChecks, since FitModel indexes both by the same position.
     */
    public void SetNumChecks(int[] NewNumChecks) { NumChecks = NewNumChecks; }
    public int[] GetNumChecks() { return NumChecks; }
    
    public void SetRanges(double[] NewRanges) { Ranges = NewRanges; }
    public double[] GetRanges() { return Ranges; }
    
}
