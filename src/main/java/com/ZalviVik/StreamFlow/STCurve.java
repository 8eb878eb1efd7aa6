package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Utility.STBezierUtil;

/**
 * Curve through control points in the unit square, drawn as quadratic Bezier end segments and
 * cubic middle segments, with the sampled points cached until Reset.
 */
public class STCurve extends STContent
{
    /**
     * Subdivisions per Bezier segment; the cache holds 10 * NumControlPoints + 1 points, which
     * assumes each segment adds no more than this.
     */
    private static final int    NUM_SEGMENTS = 10;

    private int                 NumControlPoints = 3;
    private double []           ControlXs = {0.1, 0.13938053097345132, 1};
    private double []           ControlYs = {0, 0.6686046511627907, 1};
    private double              CurvatureAmount = 0.333;

    private int                 NumCurvePoints = 0;
    private double []           CurveXs = null;
    private double []           CurveYs = null;


    /**
     * Fills the point cache only when it is empty, so every change to the control points or
     * curvature must call Reset for the new shape to appear.
     */
    private void ComputeCurvePoints()
    {
        double X0;
        double Y0;
        double X1;
        double Y1;
        double X2;
        double Y2;
        double X3;
        double Y3;
        double X;
        double Y;
        double Slope;
        double B;

        double S0;
        double B0;
        double S3;
        double B3;
        double XOffset;

        if (CurveXs == null)
        {
            CurveXs = new double[2];
            CurveYs = new double[2];

            if (NumControlPoints == 2)
            {
                // Special case for 2 points
                CurveXs = new double[2];
                CurveYs = new double[2];
                CurveXs[0] = ControlXs[0];
                CurveYs[0] = ControlYs[0];
                CurveXs[1] = ControlXs[1];
                CurveYs[1] = ControlYs[1];
                NumCurvePoints = 2;
            } else
            {
                CurveXs = new double[10 * NumControlPoints + 1];
                CurveYs = new double[10 * NumControlPoints + 1];
                NumCurvePoints = 0;
                if (NumControlPoints == 2)
                {
                    // Special case for only 2 control points -- just a line.
                    CurveXs[0] = ControlXs[0];
                    CurveYs[0] = ControlYs[0];
                    CurveXs[1] = ControlXs[1];
                    CurveYs[1] = ControlYs[1];
                    NumCurvePoints = 2;
                } else
                {
                    // Compute the slopes at the interior control points
                    double [] Slopes = new double[NumControlPoints - 2];
                    for (int I = 0; I < NumControlPoints - 2; I++)
                    {
                        X0 = ControlXs[I];
                        Y0 = ControlYs[I];
                        X1 = ControlXs[I + 1];
                        Y1 = ControlYs[I + 1];
                        X2 = ControlXs[I + 2];
                        Y2 = ControlYs[I + 2];
                        // The tangent at an interior point is parallel to the chord between its
                        // neighbours; equal neighbour Xs divide by zero.
                        Slope = (Y2 - Y0) / (X2 - X0);

                        // Compute a control point just on the "left" of the point.
                        B = Y1 - Slope * X1;
                        X = X1 - (X1 - X0) * CurvatureAmount;
                        Y = Slope * X + B;
                        // Where the tangent would put a handle outside 0..1, the handle is clamped
                        // to the edge and the slope recomputed through it, keeping the curve
                        // within the unit square.
                        if (Y < 0.)
                        {
                            Y = 0.;
                            Slope = (Y - Y1) / (X - X1);
                        } else if (Y > 1.)
                        {
                            Y = 1.;
                            Slope = (Y - Y1) / (X - X1);
                        }
                        
                        // Compute the control point just on the "right" of the point.
                        B = Y1 - Slope * X1;
                        X = X1 + (X2 - X1) * CurvatureAmount;
                        Y = Slope * X + B;
                        if (Y < 0.)
                        {
                            Y = 0.;
                            Slope = (Y - Y1) / (X - X1);
                        } else if (Y > 1.)
                        {
                            Y = 1.;
                            Slope = (Y - Y1) / (X - X1);
                        }
                        Slopes[I] = Slope;
                    }
                    
                    // If there are three control points, we use quadratic bezier instead of cubic.
                    
                    // First three control points use a special quadratic bezier.
                    X0 = ControlXs[0];
                    Y0 = ControlYs[0];
                    X2 = ControlXs[1];
                    Y2 = ControlYs[1];
                    
                    // Use the slope at the second control point
                    S0 = Slopes[0];
                    
                    // Find B for the end point
                    B0 = Y2 - S0 * X2;

                    // Now compute interpolated second point value
                    XOffset = (X2 - X0) * CurvatureAmount;      // Offset from X2 for computed point.
                    X1 = X2 - XOffset;
                    Y1 = S0 * X1 + B0;

                    NumCurvePoints = STBezierUtil.GetThreePointBezier(NUM_SEGMENTS, X0, Y0, X1, Y1, X2, Y2, CurveXs, CurveYs, NumCurvePoints);
                    // The Bezier helper is followed by an explicit endpoint write, so each
                    // segment's end is also the next segment's start.
                    CurveXs[NumCurvePoints] = X2;       // Add the last point
                    CurveYs[NumCurvePoints] = Y2;
                    NumCurvePoints++;
                    
                    // Loop through all the control points, computing four point beziers between them.
                    // Uses slopes computed above and the next control point.
                    for (int I = 1; I < NumControlPoints - 2; I++)
                    {
                        // Get the two endpoints
                        X0 = ControlXs[I];
                        Y0 = ControlYs[I];
                        X3 = ControlXs[I + 1];
                        Y3 = ControlYs[I + 1];

                        // Find the equation for a line through the first point
                        S0 = Slopes[I - 1];
                        B0 = Y0 - S0 * X0;
                        
                        // Find the equation for a line through the second point
                        S3 = Slopes[I];
                        B3 = Y3 - S3 * X3;

                        // Now compute interpolated points between those endpoints
                        XOffset = (X3 - X0) * CurvatureAmount;      // Offset from X for computed points.
                        X1 = X0 + XOffset;
                        X2 = X3 - XOffset;
                        Y1 = S0 * X1 + B0;
                        Y2 = S3 * X2 + B3;

                        NumCurvePoints = STBezierUtil.GetFourPointBezier(NUM_SEGMENTS, X0, Y0, X1, Y1, X2, Y2, X3, Y3, CurveXs, CurveYs, NumCurvePoints);
                        CurveXs[NumCurvePoints] = X3;       // Add the last point
                        CurveYs[NumCurvePoints] = Y3;
                        NumCurvePoints++;
                    }
                    
                    // Last three control points use a special quadratic bezier.
                    X0 = ControlXs[NumControlPoints - 2];
                    Y0 = ControlYs[NumControlPoints - 2];
                    X2 = ControlXs[NumControlPoints - 1];
                    Y2 = ControlYs[NumControlPoints - 1];
                    
                    // Use the slope at the next-to-last control point
                    S0 = Slopes[Slopes.length - 1];
                    
                    // Find B for the start point
                    B0 = Y0 - S0 * X0;

                    // Now compute interpolated second point value
                    XOffset = (X2 - X0) * CurvatureAmount;      // Offset from X0 for computed point.
                    X1 = X0 + XOffset;
                    Y1 = S0 * X1 + B0;

                    NumCurvePoints = STBezierUtil.GetThreePointBezier(NUM_SEGMENTS, X0, Y0, X1, Y1, X2, Y2, CurveXs, CurveYs, NumCurvePoints);
                    CurveXs[NumCurvePoints] = X2;       // Add the last point
                    CurveYs[NumCurvePoints] = Y2;
                    NumCurvePoints++;
                }
            }
        }
    }


    @Override
    public void GetProperties(STProperties TheSettings) throws Exception
    {
        super.GetProperties(TheSettings);
        TheSettings.Add(STCurve.class, "NumControlPoints", NumControlPoints);
        TheSettings.Add(STCurve.class, "ControlXs", ControlXs);
        TheSettings.Add(STCurve.class, "ControlYs", ControlYs);
    }


    @Override
    public void SetProperties(STProperties TheSettings) throws Exception
    {
        super.SetProperties(TheSettings);
        NumControlPoints = TheSettings.Get(STCurve.class, "NumControlPoints", NumControlPoints);
        ControlXs = TheSettings.Get(STCurve.class, "ControlXs", ControlXs);
        ControlYs = TheSettings.Get(STCurve.class, "ControlYs", ControlYs);
        // Loaded points invalidate the cached curve.
        Reset();
    }


    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STCurve");
        TheWriter.Write("NumControlPoints", NumControlPoints);
        if (ControlXs != null)
            TheWriter.Write("ControlXs", ControlXs);
        if (ControlYs != null)
            TheWriter.Write("ControlYs", ControlYs);
        TheWriter.CloseObject();
    }


    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STCurve");
        if (MyNode != null)
        {
            NumControlPoints = MyNode.Get("NumControlPoints", NumControlPoints);
            ControlXs = MyNode.Get("ControlXs", ControlXs);
            ControlYs = MyNode.Get("ControlYs", ControlYs);
            Reset();
        }
    }


    public void Reset()
    {
        CurveXs = null;
        CurveYs = null;
        NumCurvePoints = 0;
    }


    public final int GetNumControlPoints()
    {
        return NumControlPoints;
    }


    public final double [] GetControlXs()
    {
        return ControlXs;
    }


    public final double [] GetControlYs()
    {
        return ControlYs;
    }


    public final void SetCurvatureAmount(double NewCurvatureAmount)
    {
        CurvatureAmount = NewCurvatureAmount;
        Reset();
    }


    public final double GetCurvatureAmount()
    {
        return CurvatureAmount;
    }


    /**
     * Index must lie within the current control arrays, or an ArrayIndexOutOfBoundsException is
     * thrown before the cache is cleared.
     */
    public final void SetPoint(int Index, double NewX, double NewY) throws Exception
    {
        ControlXs[Index] = NewX;
        ControlYs[Index] = NewY;
        Reset();
    }
    

    /**
     * Samples the curve at NumValues evenly spaced Xs, linearly between cached points. Example:
     * range 0..1 with 5 values uses step 0.25. NumValues of 1 divides by zero in the step.
     */
    public double [] GetYValuesWithLinearX(double MinXValue, double MaxXValue, int NumValues)
    {
        int         LinearValueIndex;
        int         CurveIndex;
        double      LinearXValue;
        double      Factor;
        double []   LinearYValues;
        
        ComputeCurvePoints();
        CurveIndex = 0;
        Factor = (MaxXValue - MinXValue) / (NumValues - 1);

        // Cycle through, computing Y value for each of NumValues values
        LinearYValues = new double[NumValues];
        LinearValueIndex = 0;
        LinearXValue = MinXValue;
        
        // Values before the start of the curve use the first curve value.
        while (LinearValueIndex < NumValues && LinearXValue < CurveXs[CurveIndex])
        {
            LinearYValues[LinearValueIndex] = CurveYs[0];
            LinearValueIndex++;
            LinearXValue += Factor;
        }

        // Add XValues to LinearXValues until we exhaust points on curve.
        while (LinearValueIndex < NumValues && CurveIndex < NumCurvePoints)
        {
            // Catch up with curve.
            while (CurveIndex < NumCurvePoints && CurveXs[CurveIndex] < LinearXValue)
            {
                CurveIndex++;
            }
            
            if (CurveIndex < NumCurvePoints)
            {
                // CurveIndex should be the point greater than the value.
                if (CurveIndex == 0)
                {
                    // Should never get here (avoided by while loop above).
                    // But if we do, just use first curve value.
                    LinearYValues[LinearValueIndex] = CurveYs[0];
                } else if (CurveXs[CurveIndex] == LinearXValue)
                {
                    LinearYValues[LinearValueIndex] = CurveYs[CurveIndex];
                } else
                {
                    double Previous = CurveYs[CurveIndex - 1];
                    double Next = CurveYs[CurveIndex];
                    // Straight-line interpolation between the neighbouring curve points: Previous
                    // + (Next - Previous) * fraction of the X gap.
                    double YRange = Previous - Next;
                    double XRange = CurveXs[CurveIndex] - CurveXs[CurveIndex - 1];
                    double XDistance = LinearXValue - CurveXs[CurveIndex - 1];
                    double XProportion = XDistance / XRange;
                    double YDistance = -YRange * XProportion;
                    LinearYValues[LinearValueIndex] = Previous + YDistance;
                }
                LinearXValue += Factor;
                LinearValueIndex++;
            }
        }
        
        // Set any remaining Y values to last curve point.
        while (LinearValueIndex < NumValues)
        {
            LinearYValues[LinearValueIndex] = CurveYs[NumCurvePoints - 1];
            LinearValueIndex++;
        }
        
        return LinearYValues;
    }


    public int GetNumCurvePoints()
    {
        ComputeCurvePoints();
        return NumCurvePoints;
    }


    public double [] GetCurveXs()
    {
        ComputeCurvePoints();
        return CurveXs;
    }


    public double [] GetCurveYs()
    {
        ComputeCurvePoints();
        return CurveYs;
    }


    /**
     * Any new count resets the points to an evenly spaced diagonal, for example 3 points at (0,0),
     * (0.5,0.5) and (1,1).
     */
    public final void SetNumControlPoints(int New)
    {
        if (New != NumControlPoints)
        {
            NumControlPoints = New;
            ControlXs = new double[NumControlPoints];
            ControlYs = new double[NumControlPoints];
            
            for (int I = 0; I < NumControlPoints; I++)
            {
                ControlXs[I] = ((double)I / (NumControlPoints - 1));
                ControlYs[I] = ((double)I / (NumControlPoints - 1));
            }
            Reset();
        }
    }


    /**
     * This setter calls Reset, so the cached curve is rebuilt from the new points on next use.
     */
    public void SetControlXs(double [] New)
    {
        ControlXs = New;
        Reset();
    }


    public void SetControlYs(double [] New)
    {
        ControlYs = New;
        Reset();
    }


    /**
     * Samples NumSegments values over XMin..XMax, then interpolates linearly between the two
     * samples around XValue. Example: 0..10 with 11 samples and X 2.5 gives a position of 2.5 and
     * a blend halfway between samples 2 and 3.
     */
    public double GetInterpolatedValue2(int NumSegments, double XMin, double XMax, double XValue)
    {
        double  Result;
        double  Index;
        int     Index1;
        double  Remainder;
        double  YValue1;
        double  YValue2;
        
        Result = 0.;

        double [] YValuesWithLinearX = GetYValuesWithLinearX(XMin, XMax, NumSegments);
        if (XValue <= XMin)
        {
            Result = YValuesWithLinearX[0];
        } else if (XValue >= XMax)
        {
            Result = YValuesWithLinearX[YValuesWithLinearX.length - 1];
        } else
        {
            // Compute the index of the value.
            Index = ((XValue - XMin) / (XMax - XMin)) * (NumSegments - 1);
            Index1 = (int)Math.floor(Index);
            Remainder = Index - Index1;
            
            try
            {
                YValue1 = YValuesWithLinearX[Index1];
                YValue2 = YValuesWithLinearX[Index1 + 1];
                Result = YValue1 + (YValue2 - YValue1) * Remainder;
            } catch (Exception E)
            {
                throw E;
            }
        }
        
        return Result;
    }
}
