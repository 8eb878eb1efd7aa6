/*
 * Turns lists of control points into dense 2D or 3D polylines by sampling polynomial curves. Every
 * result is an array of coordinate rows (row 0 = x, row 1 = y, row 2 = z when present) in which
 * each column is one point. The open and closed curve builders walk the control points in order.
 * For each span between neighbours they append the control point, then the NumSteps - 1 interior
 * samples returned by the quadratic or cubic span samplers. The point-based samplers take the
 * tangent at a point as half the difference of its two neighbours. GetOffsetCurve shifts an
 * already-sampled 2D curve, and the Bernstein-form helpers write Bezier samples straight into
 * arrays the caller supplies.
 */
package com.ZalviVik.Utility;

/**
 * Every member is static and the class holds no fields, so calls don't affect each other.
 */
public class STBezierUtil {

    /**
     * Samples a quadratic that runs from (X1, Y1) at t = 0 to (X0, Y0) at t = 1, with its t = 0
     * slope set from (X0 - X2)/2, so (X2, Y2) only shapes that slope. It returns 2 rows of
     * NumSteps - 1 interior points, ordered from near (X0, Y0) toward (X1, Y1), with neither end
     * point included. NumSteps of 1 gives empty rows, and anything below 1 makes the array
     * allocation throw NegativeArraySizeException.
     */
    public static double[][] GetSecondOrderPoints(int NumSteps, double X0, double Y0, double X1, double Y1, double X2, double Y2)
    {
        int NumPoints = NumSteps - 1;
        double[][] Result = new double[2][];
        Result[0] = new double[NumPoints];
        Result[1] = new double[NumPoints];

        double DX1 = (X2 - X0) / 2;
        double DY1 = (Y2 - Y0) / 2;

        // Flipping the sign gives (X0 - X2)/2, the slope at t = 0 pointing back toward X0, because
        // the polynomial is parameterised from X1 to X0.
        DX1 = -DX1;
        DY1 = -DY1;

        // A is chosen so that A + B + C = X0, which lands the curve on X0 at t = 1, while C alone
        // fixes the value X1 at t = 0. Example: X0 = 0, X1 = 2, X2 = 4 gives B = -2, A = 0, C = 2.
        double AX = X0 - DX1 - X1;
        double BX = DX1;
        double CX = X1;
        double AY = Y0 - DY1 - Y1;
        double BY = DY1;
        double CY = Y1;

        double t;
        double t2;
        int Index = 0;

        double x2;
        double y2;

        for (int i = 1; i < NumSteps; i++){
            // t runs downward from 1 - 1/NumSteps to 1/NumSteps, so the output moves from the X0
            // end toward the X1 end. Continuing the example with NumSteps = 4: t = 0.75, 0.5, 0.25
            // give x = 0.5, 1.0, 1.5.
            t = 1 - (double) i / (double) NumSteps;
            t2 = t * t;

            x2 = AX * t2 + BX * t + CX;
            y2 = AY * t2 + BY * t + CY;

            Result[0][Index] = x2;
            Result[1][Index] = y2;

            Index += 1;
        }

        return Result;
    }

    /**
     * 3D form of the three-point quadratic: the slope at the middle point is half the difference
     * of the outer points, and the sign flip, sampling and point order come from the
     * nine-coordinate GetSecondOrderPointsFromSlopes.
     */
    public static double[][] GetSecondOrderPoints2(int NumSteps, double X0, double Y0, double Z0, double X1, double Y1, double Z1, double X2, double Y2, double Z2)
    {
        double DX1 = (X2 - X0) / 2;
        double DY1 = (Y2 - Y0) / 2;
        double DZ1 = (Z2 - Z0) / 2;

        double[][] Coordinates = GetSecondOrderPointsFromSlopes(NumSteps,
                X0, Y0, Z0, X1, Y1, Z1, DX1, DY1, DZ1);

        return Coordinates;
    }

    /**
     * Takes the slope at (X1, Y1, Z1) as (X2 - X0)/2 per axis, the form GetSecondOrderPoints2
     * passes, and negates it. It then samples the same quadratic as the 2D three-point version,
     * returning 3 rows of NumSteps - 1 points from near (X0, Y0, Z0) toward (X1, Y1, Z1).
     */
    public static double[][] GetSecondOrderPointsFromSlopes(int NumSteps, double X0, double Y0, double Z0, double X1, double Y1, double Z1, double DX1, double DY1, double DZ1)
    {
        int NumPoints = NumSteps - 1;
        double[][] Result = new double[3][];
        Result[0] = new double[NumPoints];
        Result[1] = new double[NumPoints];
        Result[2] = new double[NumPoints];

        DX1 = -DX1;
        DY1 = -DY1;
        DZ1 = -DZ1;

        // Each axis gets its own quadratic: A makes the value at t = 1 equal the first point, and
        // C makes the value at t = 0 equal the second.
        double AX = X0 - DX1 - X1;
        double BX = DX1;
        double CX = X1;
        double AY = Y0 - DY1 - Y1;
        double BY = DY1;
        double CY = Y1;
        double AZ = Z0 - DZ1 - Z1;
        double BZ = DZ1;
        double CZ = Z1;

        double t;
        double t2;
        int Index = 0;

        double x2;
        double y2;
        double z2;

        for (int i = 1; i < NumSteps; i++){
            t = 1 - (double) i / (double) NumSteps;
            t2 = t * t;

            x2 = AX * t2 + BX * t + CX;
            y2 = AY * t2 + BY * t + CY;
            z2 = AZ * t2 + BZ * t + CZ;

            Result[0][Index] = x2;
            Result[1][Index] = y2;
            Result[2][Index] = z2;

            Index += 1;
        }
        return Result;
    }

    /**
     * Catmull-Rom style span: the tangents at the two inner points (X1, Y1) and (X2, Y2) are half
     * the difference of their neighbours, and the samples lie strictly between X1 and X2. Example:
     * x values 0, 1, 2, 3 give both slopes 1 and evenly spaced samples on the straight line.
     */
    public static double[][] GetSecondOrderPoints(int NumSteps, double X0, double Y0, double X1, double Y1, double X2, double Y2, double X3, double Y3)
    {
        double DX1 = (X2 - X0) / 2;
        double DY1 = (Y2 - Y0) / 2;
        double DX2 = (X3 - X1) / 2;
        double DY2 = (Y3 - Y1) / 2;
        return GetSecondOrderPointsFromSlopes(NumSteps, X1, Y1, X2, Y2, DX1, DY1, DX2, DY2);
    }

    /**
     * Samples a cubic Hermite polynomial at t = 1/NumSteps up to (NumSteps - 1)/NumSteps, in
     * increasing t, returning 2 rows of NumSteps - 1 interior points. The callers insert the end
     * points themselves.
     */
    private static double[][] GetSecondOrderPointsFromSlopes(int NumSteps, double X1, double Y1, double X2, double Y2, double DX1, double DY1, double DX2, double DY2)
    {
        //  The start and end points are X1, Y1 and X2, Y2, with the slopes
        //    DX1, DY1 and DX2, DY2, respectively

        int NumPoints = NumSteps - 1;
        double[][] Result = new double[2][];
        Result[0] = new double[NumPoints];
        Result[1] = new double[NumPoints];

        // These coefficients make P(0) = X1, P(1) = X2, P'(0) = DX1 and P'(1) = DX2. For example,
        // NumSteps = 2 gives the single sample at t = 0.5: (X1 + X2)/2 + (DX1 - DX2)/8.
        double AX = 2 * (X1 - X2) + DX1 + DX2;
        double BX = 3 * (X2 - X1) - 2 * DX1 - DX2;
        double CX = DX1;
        double DX = X1;
        double AY = 2 * (Y1 - Y2) + DY1 + DY2;
        double BY = 3 * (Y2 - Y1) - 2 * DY1 - DY2;
        double CY = DY1;
        double DY = Y1;

        double t;
        double t2;
        double t3;
        int Index = 0;

        double x2;
        double y2;

        for (int i = 1; i < NumSteps; i++){
            t = (double) i / (double) NumSteps;
            t2 = t * t;
            t3 = t2 * t;

            x2 = AX * t3 + BX * t2 + CX * t + DX;
            y2 = AY * t3 + BY * t2 + CY * t + DY;

            Result[0][Index] = x2;
            Result[1][Index] = y2;

            Index += 1;
        }

        return Result;
    }

    /**
     * Private 3D four-point overload reached from GetClosedBeizer3D. It passes the tangents at the
     * two middle points to the twelve-coordinate GetSecondOrderPointsFromSlopes.
     */
    private static double[][] GetSecondOrderPoints(int NumSteps, double X0, double Y0, double Z0, double X1, double Y1, double Z1, double X2, double Y2, double Z2, double X3, double Y3, double Z3)
    {
        double DX1 = (X2 - X0) / 2;
        double DY1 = (Y2 - Y0) / 2;
        double DZ1 = (Z2 - Z0) / 2;
        double DX2 = (X3 - X1) / 2;
        double DY2 = (Y3 - Y1) / 2;
        double DZ2 = (Z3 - Z1) / 2;

        return GetSecondOrderPointsFromSlopes(NumSteps, X1, Y1, Z1, X2, Y2, Z2, DX1, DY1, DZ1, DX2, DY2, DZ2);
    }

    /**
     * Same cubic Hermite sampling as the 2D version, with a third row for z. It returns NumSteps -
     * 1 points per row in increasing t, excluding both end points.
     */
    public static double[][] GetSecondOrderPointsFromSlopes(int NumSteps, double X1, double Y1, double Z1, double X2, double Y2, double Z2, double DX1, double DY1, double DZ1, double DX2, double DY2, double DZ2)
    //  The start and end points are X1, Y1, Z1 and X2, Y2, Z2, with the slopes
    //    DX1, DY1, DZ1 and DX2, DY2, DZ2, respectively
    {
        int NumPoints = NumSteps - 1;
        double[][] Result = new double[3][];
        Result[0] = new double[NumPoints];
        Result[1] = new double[NumPoints];
        Result[2] = new double[NumPoints];

        double AX = 2 * (X1 - X2) + DX1 + DX2;
        double BX = 3 * (X2 - X1) - 2 * DX1 - DX2;
        double CX = DX1;
        double DX = X1;
        double AY = 2 * (Y1 - Y2) + DY1 + DY2;
        double BY = 3 * (Y2 - Y1) - 2 * DY1 - DY2;
        double CY = DY1;
        double DY = Y1;
        double AZ = 2 * (Z1 - Z2) + DZ1 + DZ2;
        double BZ = 3 * (Z2 - Z1) - 2 * DZ1 - DZ2;
        double CZ = DZ1;
        double DZ = Z1;

        double t;
        double t2;
        double t3;
        int Index = 0;

        double x2;
        double y2;
        double z2;

        for (int i = 1; i < NumSteps; i++){
            t = (double) i / (double) NumSteps;
            t2 = t * t;
            t3 = t2 * t;

            x2 = AX * t3 + BX * t2 + CX * t + DX;
            y2 = AY * t3 + BY * t2 + CY * t + DY;
            z2 = AZ * t3 + BZ * t2 + CZ * t + DZ;

            Result[0][Index] = x2;
            Result[1][Index] = y2;
            Result[2][Index] = z2;

            Index += 1;
        }

        return Result;
    }

    /**
     * Builds an open curve through the first NumControlPoints entries of Xs and Ys, which must
     * hold at least that many. The two end spans are quadratics because they have a neighbour on
     * one side only, and every inner span is a four-point cubic. Returns null when
     * NumControlPoints is below 2, and the two points alone, unsampled, when it is exactly 2.
     */
    public static double[][] GetOpenBezier(int NumStepsPerCurve, double[] Xs, double[] Ys, int NumControlPoints) throws Exception {
        // Mismatched lengths are rejected before anything is allocated, with a plain Exception
        // that callers must handle.
        if (Xs.length != Ys.length) {
            throw new Exception("Sorry, the x and y arrays have to be the same size");
        }
        double[][] Result = null;

        if (Xs != null) {
            if (NumControlPoints == 2) {
                Result = new double[2][2];

                Result[0][0] = Xs[0];
                Result[1][0] = Ys[0];
                Result[0][1] = Xs[1];
                Result[1][1] = Ys[1];
            } else if (NumControlPoints > 2) {
                double[][] Points = null;
                int TotalPoints;
                // Counts the inner spans that have a neighbour on both sides: 3 control points
                // give none, 5 give two.
                int NumFourPoint = NumControlPoints - 3;

                double PreviousPointX = 0;
                double PreviousPointY = 0;
                double StartPointX = 0;
                double StartPointY = 0;
                double EndPointX = 0;
                double EndPointY = 0;
                double NextPointX = 0;
                double NextPointY = 0;

                // Each of the NumControlPoints - 1 spans adds NumStepsPerCurve - 1 samples, plus
                // one slot per control point. Example: 4 steps and 3 points give 3 * 2 + 3 = 9
                // slots: P0, three samples, P1, three samples, P2.
                TotalPoints = (NumStepsPerCurve - 1) * (NumControlPoints - 1) + NumControlPoints;
                int PointIndex = 0;
                Result = new double[2][TotalPoints];

                //  Handle the first spot - only the first to calculate the start point
                Result[0][PointIndex] = Xs[0];
                Result[1][PointIndex] = Ys[0];
                PointIndex += 1;
                // The quadratic's t = 1 end is Xs[0] and its t = 0 end is Xs[1], and its samples
                // already come out ordered from Xs[0] toward Xs[1], so they are copied forward.
                // Xs[2] only sets the slope at Xs[1].
                Points = GetSecondOrderPoints(NumStepsPerCurve, Xs[0], Ys[0], Xs[1], Ys[1], Xs[2], Ys[2]);

                for (int i = 0; i < Points[0].length; i++) {
                    Result[0][PointIndex] = Points[0][i];
                    Result[1][PointIndex] = Points[1][i];
                    PointIndex += 1;
                }

                Result[0][PointIndex] = Xs[1];
                Result[1][PointIndex] = Ys[1];
                PointIndex += 1;

                // Sliding window of four points: the cubic spans Start to End, while Previous and
                // Next supply the tangents.
                if (NumFourPoint > 0) {
                    PreviousPointX = Xs[0];
                    PreviousPointY = Ys[0];
                    StartPointX = Xs[1];
                    StartPointY = Ys[1];
                    EndPointX = Xs[2];
                    EndPointY = Ys[2];
                    NextPointX = Xs[3];
                    NextPointY = Ys[3];

                    for (int i = 0; i < NumFourPoint; i++) {
                        //  We're in business to output the points
                        Points = GetSecondOrderPoints(NumStepsPerCurve,
                                PreviousPointX, PreviousPointY,
                                StartPointX, StartPointY,
                                EndPointX, EndPointY,
                                NextPointX, NextPointY);

                        for (int j = 0; j < Points[0].length; j++) {
                            Result[0][PointIndex] = Points[0][j];
                            Result[1][PointIndex] = Points[1][j];
                            PointIndex += 1;
                        }

                        //  Now increment everything for the next go round
                        PreviousPointX = StartPointX;
                        PreviousPointY = StartPointY;
                        StartPointX = EndPointX;
                        StartPointY = EndPointY;
                        EndPointX = NextPointX;
                        EndPointY = NextPointY;

                        // Next is read only while another control point exists; on the last pass
                        // there is none, and Next is not used again after the loop.
                        if (i + 4 < NumControlPoints) {
                            NextPointX = Xs[i + 4];
                            NextPointY = Ys[i + 4];
                        }

                        // The span just sampled ran from Xs[i + 1] to Xs[i + 2], so its end point
                        // is written after its samples to keep the output in path order.
                        Result[0][PointIndex] = Xs[i + 2];
                        Result[1][PointIndex] = Ys[i + 2];
                        PointIndex += 1;
                    }
                }
                //  Set up the last batch of second-order points

                Points = GetSecondOrderPoints(NumStepsPerCurve,
                        Xs[NumControlPoints - 1], Ys[NumControlPoints - 1],
                        Xs[NumControlPoints - 2], Ys[NumControlPoints - 2],
                        Xs[NumControlPoints - 3], Ys[NumControlPoints - 3]);

                // The last span is built mirrored: the final point is the quadratic's far end and
                // the third-to-last point only shapes the slope. Its samples therefore run from
                // the final point back toward the second-to-last.
                int NumPoints = Points[0].length;

                // Copying in reverse restores path order, from the second-to-last point toward the
                // final point, before the final point itself is written.
                for (int i = NumPoints - 1; i >= 0; i--) {
                    Result[0][PointIndex] = Points[0][i];
                    Result[1][PointIndex] = Points[1][i];
                    PointIndex += 1;
                }

                //  Now the last guy
                Result[0][PointIndex] = Xs[NumControlPoints - 1];
                Result[1][PointIndex] = Ys[NumControlPoints - 1];
                PointIndex += 1;

            }
        }

        return Result;
    }

    /**
     * Dispatches on the row count: exactly 2 rows go to the 2D builder, and anything else is
     * treated as x, y, z rows, so it needs at least 3.
     */
    public static double[][] GetClosedBeizer(double[][] TheCoordinates, int NumSegments)
    {
        double[][] Result = null;

        if (TheCoordinates.length == 2) {
            Result = GetClosedBeizer2D(TheCoordinates, NumSegments);
        } else {
            Result = GetClosedBeizer3D(TheCoordinates, NumSegments);
        }

        return Result;
    }

    /**
     * Returns the input unchanged for 2 coordinates and null for fewer than 2. For n coordinates
     * it returns n * NumSegments points: each control point followed by NumSegments - 1 samples of
     * the cubic to the next point. The last span wraps back toward coordinate 0, which is not
     * repeated at the end.
     */
    private static double[][] GetClosedBeizer2D(double[][] TheCoordinates, int NumSegments)
    //  Great big pile O stuff to run through and pull off an array of XY points
    //    for a closed beizer
    {
        double[][] ThePoints = null;
        double[] CoordinateXs = TheCoordinates[0];
        double[] CoordinateYs = TheCoordinates[1];
        int NumCoordinates = CoordinateXs.length;
        int NumPoints;
        int PointIndex = 0;
        double[] Xs;
        double[] Ys;

        if (NumCoordinates == 2) {
            //  Bag this foolishness; need a curve with 3+ points
            ThePoints = TheCoordinates;
        } else if (NumCoordinates > 2) {
            //  We're in business
            NumPoints = NumCoordinates * NumSegments;
            // Example: 3 coordinates and 4 segments give 12 slots: C0, 3 samples, C1, 3 samples,
            // C2, 3 samples.
            Xs = new double[NumPoints];
            Ys = new double[NumPoints];

            Xs[PointIndex] = CoordinateXs[0];
            Ys[PointIndex] = CoordinateYs[0];
            PointIndex += 1;

            //  We always will go around the end to the start
            double[][] Cubic = GetSecondOrderPoints(NumSegments,
                    CoordinateXs[NumCoordinates - 1], CoordinateYs[NumCoordinates - 1],
                    CoordinateXs[0], CoordinateYs[0],
                    CoordinateXs[1], CoordinateYs[1],
                    CoordinateXs[2], CoordinateYs[2]);


            // First span, C0 to C1, uses the last coordinate as C0's previous neighbour, so the
            // tangent at C0 takes the closing seam into account.
            for (int i = 0; i < Cubic[0].length; i++) {
                Xs[PointIndex] = Cubic[0][i];
                Ys[PointIndex] = Cubic[1][i];
                PointIndex += 1;
            }

            for (int i = 1; i < NumCoordinates - 1; i++) {
                //  In the middle
                int NextIndex = i + 2;

                // Wraps the forward neighbour for the second-to-last coordinate. For n = 3 and i =
                // 1, index 3 becomes 0, so the span C1 to C2 uses C0 as its next point.
                if (NextIndex == NumCoordinates) {
                    NextIndex = 0;
                }

                Xs[PointIndex] = CoordinateXs[i];
                Ys[PointIndex] = CoordinateYs[i];
                PointIndex += 1;

                Cubic = GetSecondOrderPoints(NumSegments,
                        CoordinateXs[i - 1], CoordinateYs[i - 1],
                        CoordinateXs[i], CoordinateYs[i],
                        CoordinateXs[i + 1], CoordinateYs[i + 1],
                        CoordinateXs[NextIndex], CoordinateYs[NextIndex]);

                for (int j = 0; j < Cubic[0].length; j++) {
                    Xs[PointIndex] = Cubic[0][j];
                    Ys[PointIndex] = Cubic[1][j];
                    PointIndex += 1;
                }

            }

            // Need this point to finish up the last cubic
            Xs[PointIndex] = CoordinateXs[NumCoordinates - 1];
            Ys[PointIndex] = CoordinateYs[NumCoordinates - 1];
            PointIndex += 1;

            // Output the wraparound
            Cubic = GetSecondOrderPoints(NumSegments,
                    CoordinateXs[NumCoordinates - 2], CoordinateYs[NumCoordinates - 2],
                    CoordinateXs[NumCoordinates - 1], CoordinateYs[NumCoordinates - 1],
                    CoordinateXs[0], CoordinateYs[0],
                    CoordinateXs[1], CoordinateYs[1]);

            // The closing span runs from the last coordinate toward C0, with C[n-2] and C1 as
            // tangent neighbours. After it, PointIndex equals NumPoints, exactly filling the
            // arrays.
            for (int j = 0; j < Cubic[0].length; j++) {
                Xs[PointIndex] = Cubic[0][j];
                Ys[PointIndex] = Cubic[1][j];
                PointIndex += 1;
            }

            ThePoints = new double[2][];
            ThePoints[0] = Xs;
            ThePoints[1] = Ys;
        }

        return ThePoints;

    }

    /**
     * Same walk as the 2D builder, with a z row carried alongside. All three rows need the x row's
     * length, since only the x row sets the count.
     */
    private static double[][] GetClosedBeizer3D(double[][] TheCoordinates, int NumSegments)
    //  Great big pile O stuff to run through and pull off an array of XYZ points
    //    for a closed beizer
    {
        double[][] ThePoints = null;
        double[] CoordinateXs = TheCoordinates[0];
        double[] CoordinateYs = TheCoordinates[1];
        double[] CoordinateZs = TheCoordinates[2];
        int NumCoordinates = CoordinateXs.length;
        int NumPoints;
        int PointIndex = 0;
        double[] Xs;
        double[] Ys;
        double[] Zs;

        if (NumCoordinates == 2) {
            //  Bag this foolishness; need a curve with 3+ points
            ThePoints = TheCoordinates;
        } else if (NumCoordinates > 2) {
            //  We're in business
            NumPoints = NumCoordinates * NumSegments;
            Xs = new double[NumPoints];
            Ys = new double[NumPoints];
            Zs = new double[NumPoints];

            Xs[PointIndex] = CoordinateXs[0];
            Ys[PointIndex] = CoordinateYs[0];
            Zs[PointIndex] = CoordinateZs[0];
            PointIndex += 1;

            //  We always will go around the end to the start
            double[][] Cubic = GetSecondOrderPoints(NumSegments,
                    CoordinateXs[NumCoordinates - 1],
                    CoordinateYs[NumCoordinates - 1],
                    CoordinateZs[NumCoordinates - 1],
                    CoordinateXs[0],
                    CoordinateYs[0],
                    CoordinateZs[0],
                    CoordinateXs[1],
                    CoordinateYs[1],
                    CoordinateZs[1],
                    CoordinateXs[2],
                    CoordinateYs[2],
                    CoordinateZs[2]);


            for (int i = 0; i < Cubic[0].length; i++) {
                Xs[PointIndex] = Cubic[0][i];
                Ys[PointIndex] = Cubic[1][i];
                Zs[PointIndex] = Cubic[2][i];
                PointIndex += 1;
            }

            // Middle spans C_i to C_{i+1}, each preceded by C_i itself; z is sampled with the same
            // cubic rules as x and y.
            for (int i = 1; i < NumCoordinates - 1; i++) {
                //  In the middle
                int NextIndex = i + 2;

                if (NextIndex == NumCoordinates) {
                    NextIndex = 0;
                }

                Xs[PointIndex] = CoordinateXs[i];
                Ys[PointIndex] = CoordinateYs[i];
                Zs[PointIndex] = CoordinateZs[i];
                PointIndex += 1;

                Cubic = GetSecondOrderPoints(NumSegments,
                        CoordinateXs[i - 1],
                        CoordinateYs[i - 1],
                        CoordinateZs[i - 1],
                        CoordinateXs[i],
                        CoordinateYs[i],
                        CoordinateZs[i],
                        CoordinateXs[i + 1],
                        CoordinateYs[i + 1],
                        CoordinateZs[i + 1],
                        CoordinateXs[NextIndex],
                        CoordinateYs[NextIndex],
                        CoordinateZs[NextIndex]);

                for (int j = 0; j < Cubic[0].length; j++) {
                    Xs[PointIndex] = Cubic[0][j];
                    Ys[PointIndex] = Cubic[1][j];
                    Zs[PointIndex] = Cubic[2][j];
                    PointIndex += 1;
                }

            }

            // Need this point to finish up the last cubic
            Xs[PointIndex] = CoordinateXs[NumCoordinates - 1];
            Ys[PointIndex] = CoordinateYs[NumCoordinates - 1];
            Zs[PointIndex] = CoordinateZs[NumCoordinates - 1];
            PointIndex += 1;

            // Output the wraparound
            Cubic = GetSecondOrderPoints(
                    NumSegments,
                    CoordinateXs[NumCoordinates - 2],
                    CoordinateYs[NumCoordinates - 2],
                    CoordinateZs[NumCoordinates - 2],
                    CoordinateXs[NumCoordinates - 1],
                    CoordinateYs[NumCoordinates - 1],
                    CoordinateZs[NumCoordinates - 1],
                    CoordinateXs[0],
                    CoordinateYs[0],
                    CoordinateZs[0],
                    CoordinateXs[1],
                    CoordinateYs[1],
                    CoordinateZs[1]);

            for (int j = 0; j < Cubic[0].length; j++) {
                Xs[PointIndex] = Cubic[0][j];
                Ys[PointIndex] = Cubic[1][j];
                Zs[PointIndex] = Cubic[2][j];
                PointIndex += 1;
            }

            ThePoints = new double[3][];
            ThePoints[0] = Xs;
            ThePoints[1] = Ys;
            ThePoints[2] = Zs;
        }

        return ThePoints;

    }

    /**
     * Moves each point of a 2D sampled curve by RefLineHeight along a direction derived from the
     * local line angle. It returns a new 2-row array of the same length, or null when BaseCurve is
     * null. It needs at least 2 points, treats the angle from STGeometryUtil.FindLineAngle as
     * degrees, and ignores any third row.
     */
    public static double[][] GetOffsetCurve(double[][] BaseCurve, double RefLineHeight)
    {
        double[][] TopCurve = null;

        if (BaseCurve != null){
            int NumCurvePoints = BaseCurve[0].length;
            TopCurve = new double[2][NumCurvePoints];
            double RadAngle;
            double Angle;

            //  Get the angle of the spanner line
            Angle = STGeometryUtil.FindLineAngle(
                    BaseCurve[0][0],
                    BaseCurve[1][0],
                    BaseCurve[0][1],
                    BaseCurve[1][1]);

            // Converts degrees to radians; the x offset uses cos and the y offset uses minus sin
            // of that angle. Example: 90 degrees with height 5 moves the point by (0, -5) up to
            // rounding.
            RadAngle = (Angle / 360.00) * Math.PI * 2;
            TopCurve[0][0] = BaseCurve[0][0] + Math.cos(RadAngle) * RefLineHeight;
            TopCurve[1][0] = BaseCurve[1][0] - Math.sin(RadAngle) * RefLineHeight;

            // Interior points use the chord from the previous to the next point, so the direction
            // reflects both neighbours. With exactly 2 points this loop does not run.
            for (int i = 1; i < NumCurvePoints - 1; i++) {
                Angle = STGeometryUtil.FindLineAngle(
                        BaseCurve[0][i - 1],
                        BaseCurve[1][i - 1],
                        BaseCurve[0][i + 1],
                        BaseCurve[1][i + 1]);

                RadAngle = (Angle / 360.00) * Math.PI * 2;
                TopCurve[0][i] = BaseCurve[0][i] + Math.cos(RadAngle) * RefLineHeight;
                TopCurve[1][i] = BaseCurve[1][i] - Math.sin(RadAngle) * RefLineHeight;
            }

            // The end point's angle is measured backwards, from the last point to its predecessor,
            // and the offset below is applied with signs opposite to those used for the other
            // points.
            Angle = STGeometryUtil.FindLineAngle(
                    BaseCurve[0][NumCurvePoints - 1],
                    BaseCurve[1][NumCurvePoints - 1],
                    BaseCurve[0][NumCurvePoints - 2],
                    BaseCurve[1][NumCurvePoints - 2]);

            RadAngle = (Angle / 360.00) * Math.PI * 2;
            TopCurve[0][NumCurvePoints - 1] = BaseCurve[0][NumCurvePoints - 1] - Math.cos(RadAngle) * RefLineHeight;
            TopCurve[1][NumCurvePoints - 1] = BaseCurve[1][NumCurvePoints - 1] + Math.sin(RadAngle) * RefLineHeight;

        }

        return TopCurve;
    }

    /**
     * Samples a cubic Bernstein Bezier at t = 0, 1/NumSegments, up to (NumSegments -
     * 1)/NumSegments into NewXs and NewYs, starting at Index, and returns the next free index. t =
     * 1, the point (X4, Y4), is not written, so segments that share an end point don't duplicate
     * it. Example: NumSegments = 2 writes (X1, Y1), then (X1 + 3X2 + 3X3 + X4)/8.
     */
    public static int GetFourPointBezier(int NumSegments, double X1, double Y1, double X2, double Y2, double X3, double Y3, double X4, double Y4, double[] NewXs, double[] NewYs, int Index){

        // t advances by repeated addition, so later samples can differ slightly from
        // i/NumSegments. The caller's arrays need NumSegments free slots from Index.
        double Inc = 1f / NumSegments;
        double t = 0;

        for (int i = 0; i < NumSegments; i++){
            double OneMinusT = 1 - t;
            double OneMinusTCubed = OneMinusT * OneMinusT * OneMinusT;
            double OneMinusTSquared = OneMinusT * OneMinusT;
            double TSquared = t * t;
            double TCubed = t * t * t;

            NewXs[Index] = OneMinusTCubed * X1 + 3 * OneMinusTSquared * t * X2 + 3 * OneMinusT * TSquared * X3 + TCubed * X4;
            NewYs[Index] = OneMinusTCubed * Y1 + 3 * OneMinusTSquared * t * Y2 + 3 * OneMinusT * TSquared * Y3 + TCubed * Y4;

            Index += 1;
            t += Inc;
        }

        return Index;
    }

    /**
     * Quadratic counterpart: writes NumSegments samples from (X1, Y1) toward, but not including,
     * (X3, Y3), with (X2, Y2) as the pull point, and returns the next free index. Example:
     * NumSegments = 2 writes (X1, Y1), then (X1 + 2X2 + X3)/4.
     */
    public static int GetThreePointBezier(int NumSegments, double X1, double Y1, double X2, double Y2, double X3, double Y3, double[] NewXs, double[] NewYs, int Index) {
        double Inc = 1f / NumSegments;
        double t = 0;

        for (int i = 0; i < NumSegments; i++){
            double OneMinusT = 1 - t;
            double OneMinusTSquared = OneMinusT * OneMinusT;
            double TSquared = t * t;

            NewXs[Index] = OneMinusTSquared * X1 + 2 * OneMinusT * t * X2 + TSquared * X3;
            NewYs[Index] = OneMinusTSquared * Y1 + 2 * OneMinusT * t * Y2 + TSquared * Y3;

            Index += 1;
            t += Inc;
        }

        return Index;
    }

    /**
     * Chains cubic Bezier segments that share end points, with segment k using Xs[3k] through
     * Xs[3k + 3]. Example: 7 points and 10 segments give 2 curves and 21 output points. The last
     * point, Xs[6], is written after the loop because each segment omits its own t = 1 end.
     */
    public static double[][] GetFourPointBezier(int NumSegments, double[] Xs, double[] Ys, int NumPoints){

        // Integer division: NumPoints of 1 gives no curves and a single output point, Xs[0].
        int NumFourPointCurves = (NumPoints - 1) / 3;
        double[] NewXs = new double[NumFourPointCurves * NumSegments + 1];
        double[] NewYs = new double[NumFourPointCurves * NumSegments + 1];
        int OldIndex = 0;
        int NewIndex = 0;

        for (int i = 0; i < NumFourPointCurves; i++){
            NewIndex = GetFourPointBezier(NumSegments,
                    Xs[OldIndex], Ys[OldIndex],
                    Xs[OldIndex + 1], Ys[OldIndex + 1],
                    Xs[OldIndex + 2], Ys[OldIndex + 2],
                    Xs[OldIndex + 3], Ys[OldIndex +3],
                    NewXs,
                    NewYs,
                    NewIndex);

            // Steps by 3, not 4, because each segment's last control point is the next segment's
            // first.
            OldIndex +=3;
        }

        NewXs[NewIndex] = Xs[NumPoints - 1];
        NewYs[NewIndex] = Ys[NumPoints - 1];

        return new double[][]{NewXs, NewYs};
    }


}
