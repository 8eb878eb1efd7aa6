package com.ZalviVik.Utility;

import com.ZalviVik.Exception.STExceptionProgramming;

public class STGeometryUtil {

  private static double sin(double Angle) {
    return Math.sin(Angle);
  }

  private static double cos(double Angle) {
    return Math.cos(Angle);
  }

  private static double tan(double Angle) {
    return Math.tan(Angle);
  }

  private static double asin(double Ratio) {
    return Math.asin(Ratio);
  }

  private static double acos(double Ratio) {
    return Math.acos(Ratio);
  }

  private static double atan(double Ratio) {
    return Math.atan(Ratio);
  }

  private static double sqrt(double Value) {
    return Math.sqrt(Value);
  }

  private static double sqr(double Value) {
    return Math.pow(Value, 2);
  }

  public static double EARTH_RADIUS_METERS = 6371009;

  /**
   * Returns {a, b} for an ellipse centred at (CenterX, CenterY) with axes along x and y, fitted
   * through the second and third points, which are shifted to be relative to the centre first.
   */
  private static double[] GetEllipseAB(double CenterX, double CenterY, double X2, double Y2, double X3, double Y3) {
    double a;
    double b;

    double[] Result = new double[2];

    X2 -= CenterX;
    Y2 -= CenterY;
    X3 -= CenterX;
    Y3 -= CenterY;

    double X2_2 = X2 * X2;
    double X3_2 = X3 * X3;
    double Y2_2 = Y2 * Y2;
    double Y3_2 = Y3 * Y3;

    // Compares the squared x offsets of the two points; a ratio of exactly 1 means both share |x|,
    // which makes the general formula's denominator X2_2 - X3_2 zero.
    if (X2 * X2 / (X3 * X3) == 1) {
      b = Math.sqrt(X2 * X2 + X2 * X2);
      a = Math.sqrt(X3 * X3 + Y3 * Y3);
    } else {
      // Solves x²/a² + y²/b² = 1 for both points; the absolute value keeps the square root real
      // when the points give a negative quotient.
      double Temp = (X2_2 * Y3_2 - X3_2 * Y2_2) / (X2_2 - X3_2);
      if (Temp < 0) Temp = -Temp;
      double b_2 = Math.sqrt(Temp);

      b = Math.sqrt(b_2);

      // Uses b_2 as b squared to recover a squared from the first point, e.g. b_2 = 4, X2 = 1, Y2
      // = 1 gives a² = 4/3 and a ≈ 1.155.
      Temp = (b_2 * X2_2) / (b_2 - Y2_2);
      if (Temp < 0) Temp = -Temp;

      a = Math.sqrt(Temp);

      Temp = ( (X2_2 / (a * a)) + (Y2_2 / (b_2)));
      Temp = ( (X3_2 / (a * a)) + (Y3_2 / (b_2)));
    }

    Result[0] = a;
    Result[1] = b;

    return Result;
  }

  /**
   * Returns 0 or 1: whether the segment from Start to End crosses the horizontal ray running from
   * (RefX, RefY) toward +x, as used by InsideAPolygon's parity count.
   */
  private static int FindNumLineCrossingsToTheRight(double StartX, double StartY,
                                                    double EndX, double EndY,
                                                    double RefX, double RefY) {

    int NumCrossings = 0;

    // Horizontal segments never count; InsideAPolygon handles them through its OnFlat logic.
    if (StartY == EndY) return (NumCrossings);  // Horizontal segments are never considered instersections for the sake of this computation

    if (!(StartX > RefX || EndX > RefX)) return (NumCrossings);  // Neither end to the right of the reference point, so no crossing to the right

    // Points on the reference line are not doubly counted.
    // The wrong direction is not considered as an intersection
    if (!(( StartY < RefY && EndY > RefY)  ||
                                           (StartY > RefY && EndY < RefY))) return (NumCrossings);

  
    if (StartX == EndX) {  // Vertical line... only an intersection if the intersection is to the left of the ref point
      if (RefX < StartX) NumCrossings++;
      return (NumCrossings);
    }

    // Figure out the "Y" factors (== M and B) of the point slope equation Y = M*X + B

    double[] Factors = GetLineFactors(StartX,StartY,EndX,EndY);
    double m = Factors[0];
    double b = Factors[1];

    // Figure out where the X = ...
    // X = (Y - B) / M

    double x = (RefY - b) / m;

    if (RefX < x) NumCrossings++;

    return (NumCrossings);

  }
  
  
  /**
   * Haversine distance between two points given in degrees; the result is in the units of Radius,
   * e.g. metres with EARTH_RADIUS_METERS.
   */
  public static double GreatArcDistance2(double EastLongitude, double Lat1, double WestLongitude, double Lat2, double Radius) throws Exception {
    EastLongitude = Math.toRadians(EastLongitude);
    Lat1 = Math.toRadians(Lat1);
    WestLongitude = Math.toRadians(WestLongitude);
    Lat2 = Math.toRadians(Lat2);

    // It doesn't really matter if the delta-Lon is east or west latitude!
    double DeltaLon = Math.abs(WestLongitude - EastLongitude);
    double DeltaLat = Math.abs(Lat2 - Lat1);

    double Temp1 = sqr( sin(DeltaLat / 2) ) + cos(Lat1) * cos(Lat2) * sqr( sin(DeltaLon / 2) );
    // Rounding can push Temp1 just above 1, and asin then returns NaN.
    double Angle = (2 * asin( sqrt(Temp1)) );

    if (Angle == Double.NaN) {
      throw new STExceptionProgramming("Sorry, the angle could not be computed");
    }

    double Distance = Radius * Angle;

    return ( Distance );
  }

  /**
   * Area on a sphere of the band between Lat1 and Lat2 (degrees), limited to the longitude span
   * from Lon1 to Lon2; the span is taken the short way round, so it is at most 180.
   */
  public static double GreatArcArea(double Lon1, double Lat1, double Lon2, double Lat2, double Radius) {
    double Area = 0;

    // A band that crosses the equator is split at latitude 0 and each half is taken in the
    // northern hemisphere by symmetry; sin is not symmetric, so the halves cannot be measured
    // directly across 0.
    if (Lat1 < 0 && Lat2 > 0) {
      double Area1 = GreatArcArea(Lon1,-Lat1,Lon2,0,Radius);
      double Area2 = GreatArcArea(Lon1,0,Lon2,Lat2,Radius);
      Area = Area1 + Area2;
    } else if (Lat1 > 0 && Lat2 < 0) {
      double Area1 = GreatArcArea(Lon1,Lat1,Lon2,0,Radius);
      double Area2 = GreatArcArea(Lon1,0,Lon2,-Lat2,Radius);
      Area = Area1 + Area2;
    } else {
      double LonDelta = Math.abs(Lon1 - Lon2);
      if (LonDelta > 180) LonDelta = 360 - LonDelta;
      // Cap height above the parallel; the cap area is 2πRh, so the band is the difference between
      // two caps.
      double h1 = Radius * (1 - sin(Math.toRadians(Lat1)));
      double h2 = Radius * (1 - sin(Math.toRadians(Lat2)));

      double A1 = 2 * Math.PI * Radius * h1;
      double A2 = 2 * Math.PI * Radius * h2;
      double Area360 = Math.abs(A2 - A1);

      // Scales the full 360° band by the span, e.g. a 90° span gives one quarter of the band.
      double AreaPolygon = Area360 * LonDelta / 360.0;
      Area = AreaPolygon;
    }

    return (Area);

  }

  /**
   * Arc length along the parallel at Lat2 (degrees) from EastLongitude to WestLongitude; the sign
   * follows West - East, and there is no wrap at ±180.
   */
  public static double GreatArcDistanceAlongParallel(double EastLongitude, double WestLongitude, double Lat2, double Radius) throws Exception {
    // This computes the distance along the given parallel between two given longitudes

    // If the "latitude" is below 0 make it positive
    if (Lat2 < 0) Lat2 = -Lat2;

    // Compute the Radius of the parallel of ths latitude
    double LatInRadians = Math.toRadians(Lat2);
    double ProportionRadiusAtParallel = cos(LatInRadians);
    double RadiusAtParallel = ProportionRadiusAtParallel * Radius;
    double ParallelDistance = RadiusAtParallel * Math.PI * 2.0;

    double DeltaLon = Math.toRadians(WestLongitude - EastLongitude);
    double Factor = DeltaLon / (2.0 * Math.PI);

    double Distance = ParallelDistance * Factor;

    return (Distance);
  }

  /**
   * Area of a 3-D quadrilateral taken as two triangles split along the LL–UR diagonal; each corner
   * is {x, y, z}.
   */
  public static double GetQuadArea(double[] CoordinateUL, double[] CoordinateUR, double[] CoordinateLR, double[] CoordinateLL) throws Exception {
    double Area = 0;

    double DistanceULToUR = Math.sqrt(
                              Math.pow(CoordinateUL[0] - CoordinateUR[0],2) +
                              Math.pow(CoordinateUL[1] - CoordinateUR[1],2) +
                              Math.pow(CoordinateUL[2] - CoordinateUR[2],2) );
    double DistanceULToLL = Math.sqrt(
                              Math.pow(CoordinateUL[0] - CoordinateLL[0],2) +
                              Math.pow(CoordinateUL[1] - CoordinateLL[1],2) +
                              Math.pow(CoordinateUL[2] - CoordinateLL[2],2) );
    double DistanceLRToLL = Math.sqrt(
                              Math.pow(CoordinateLR[0] - CoordinateLL[0],2) +
                              Math.pow(CoordinateLR[1] - CoordinateLL[1],2) +
                              Math.pow(CoordinateLR[2] - CoordinateLL[2],2) );
    double DistanceLRToUR = Math.sqrt(
                              Math.pow(CoordinateLR[0] - CoordinateUR[0],2) +
                              Math.pow(CoordinateLR[1] - CoordinateUR[1],2) +
                              Math.pow(CoordinateLR[2] - CoordinateUR[2],2) );
    double DistanceLLToUR = Math.sqrt(
                              Math.pow(CoordinateLL[0] - CoordinateUR[0],2) +
                              Math.pow(CoordinateLL[1] - CoordinateUR[1],2) +
                              Math.pow(CoordinateLL[2] - CoordinateUR[2],2) );

    double Temp;

    double a = DistanceULToUR;
    double b = DistanceULToLL;
    double c = DistanceLLToUR;

    // Heron's formula in squared form: 16·area² = 4a²b² - (a²+b²-c²)², so area = ¼·√Temp. For a
    // 3-4-5 triangle, Temp = 576 and the area is 6.
    Temp = (4 * Math.pow(a,2) * Math.pow(b,2)) - Math.pow(Math.pow(a,2) + Math.pow(b,2) - Math.pow(c,2),2);

    // Clamps tiny values from rounding on degenerate triangles to 0 so they do not throw.
    if (Math.abs(Temp) < 1E-16) Temp = 0;

    if (Temp < 0) throw new Exception("whoops");

    double AreaUL = ( 1.0/4 ) * Math.sqrt(Temp);

    a = DistanceLRToUR;
    b = DistanceLRToLL;
    c = DistanceLLToUR;

    Temp = (4 * Math.pow(a,2) * Math.pow(b,2)) - Math.pow(Math.pow(a,2) + Math.pow(b,2) - Math.pow(c,2),2);

    if (Math.abs(Temp) < 1E-16) Temp = 0;

    if (Temp < 0) throw new Exception("whoops");

    double AreaLR = ( 1.0/4 ) * Math.sqrt(Temp);

    Area = AreaUL + AreaLR;
    return (Area);
  }

  /**
   * Returns {m, b} for y = m·x + b. A horizontal line gives {0, Y1}; a vertical line gives {+∞,
   * NaN}, so callers must test for vertical lines before using b.
   */
  public static double[] GetLineFactors(double X1, double Y1, double X2, double Y2) {
    double[] Result = new double[2];
    double b;
    double m;

    if (Y1 == Y2) {  // Horizontal line
      // Y = b
      b = Y1;
      m = 0;
    } else if (X1 == X2) {  // Vertical line
      // X = b
      m = Double.POSITIVE_INFINITY;
      b = Double.NaN;
    } else {
      m = (Y2 - Y1) / (X2 - X1);
      b = Y1 - (X1 * m);
    }

    Result[0] = m;
    Result[1] = b;

    return (Result);
  }

  public static double FindLineAngle(double X1, double Y1, double X2, double Y2) {

    double Angle = GetAngleBetweenPoints(X1,Y1,X2,Y2);

    return (Angle);
  }
  
  /**
   * Compass bearing in degrees, in the range [0, 360), computed as atan(DX/DY); 0 is toward +y and
   * 90 is toward +x.
   */
  public static double GetAngleBetweenPoints(double X1, double Y1, double X2, double Y2) {

    double DX = X2 - X1;
    double DY = Y2 - Y1;

    double Direction = 0;

    if (X1 == X2) {  // Vertical line
      if (Y2 > Y1) {
        Direction = 0;
      } else {
        Direction = 180;
      }
      
    } else if (Y1 == Y2) {
      if (X2 < X1) {
        Direction = 270;
      } else {
        Direction = 90;
      }
      
    } else {
      
      Direction = Math.atan(DX / DY);

      Direction = Direction * 180 / Math.PI;

      // atan only covers ±90°, so a negative DY moves the result to the other half circle.
      if (DY < 0) Direction = Direction + 180;

      while (Direction < 0) Direction = Direction + 360;
      while (Direction >= 360) Direction = Direction - 360;
    }

    return (Direction);
  }
  public static double FindSegmentLength(double X1, double Y1, double X2, double Y2) {
    double DX = X2 - X1;
    double DY = Y2 - Y1;

    double Length = Math.sqrt((DX * DX) + (DY * DY));

    return (Length);
  }
  
  /**
   * Intersection of two non-vertical lines; returns null when the slopes are equal, including
   * identical lines.
   */
  public static double[] FindLineIntersection (double m1, double b1, double m2, double b2) {
    double[] Result = null;
    double X, Y;
    
    // Y = m1*X + b1;
    // Y = m2*X + b2;
    
    // m1*X + b1 = m2*X + b2;
    // m1*X - m2*X = b2 - b1;
    // X*(m1 - m2) = b2 - b1;
    // X = (b2 - b1) / (m1 - m2);
    
    if (m1 == m2) return(Result);  // Parallel
    
    X = (b2 - b1) / (m1 - m2);
    
    Y = ((m1 * X) + b1);
    
    Result = new double[2];
    Result[0] = X;
    Result[1] = Y;
    
    return(Result);
  }

  /**
   * Returns the intersection point of two segments, or null. Endpoints are reordered so that X11 ≤
   * X12 and X21 ≤ X22; the bounding-box tests below rely on this order.
   */
  public static double[] FindLineSegmentIntersection(double X11, double Y11, double X12, double Y12,
                                                     double X21, double Y21, double X22, double Y22) {

    double[] Result = null;

    // If X12 comes before X11 swap X11 and X12, Y11 and Y12
    if (X11 > X12) {
      double Temp = X11;
      X11 = X12;
      X12 = Temp;
      Temp = Y11;
      Y11 = Y12;
      Y12 = Temp;
    }

    // If X22 comes before X21 swap X21 and X22, Y21 and Y22
    if (X21 > X22) {
      double Temp = X21;
      X21 = X22;
      X22 = Temp;
      Temp = Y21;
      Y21 = Y22;
      Y22 = Temp;
    }

    // Check X bounds
    if (X12 < X21) return(Result);
    if (X11 > X22) return(Result);

    // Look for possible Y intersections
    double MinY1, MaxY1, MinY2, MaxY2;
    if (Y11 < Y12) {
      MinY1 = Y11;
      MaxY1 = Y12;
    } else {
      MinY1 = Y12;
      MaxY1 = Y11;
    }
    if (Y21 < Y22) {
      MinY2 = Y21;
      MaxY2 = Y22;
    } else {
      MinY2 = Y22;
      MaxY2 = Y21;
    } 
    if (MaxY1 < MinY2) return(Result);
    if (MinY1 > MaxY2) return(Result);

    // The segments may intersect

    // Find the factors for the first line
    double[] Temp = GetLineFactors(X11,Y11,X12,Y12);
    double m1 = Temp[0];
    double b1 = Temp[1];

    // Find the factors for the second line
    Temp = GetLineFactors(X21,Y21,X22,Y22);
    double m2 = Temp[0];
    double b2 = Temp[1];

    if (Y11 == Y12) {  // Horizontal line

      if (Y21 == Y22) return (Result);  // Both horizontal? Shouldn't really happen

      if (X21 == X22) {  // Vertical line? Easy
        Result = new double[2];
        Result[0] = X21;
        Result[1] = Y11;
        return (Result);
      } else {
        double IntersectionX = (Y11 - b2) / m2;
        if (IntersectionX >= X11 && IntersectionX <= X12) {
          Result = new double[2];
          Result[0] = IntersectionX;
          Result[1] = Y11;
          return (Result);
        }
      }

    } else if (Y21 == Y22) {  // Horizontal line

      if (X11 == X12) {
        Result = new double[2];
        Result[0] = X12;
        Result[1] = Y22;
        return (Result);
      } else {
        double IntersectionX = (Y21 - b1) / m1;
        if (IntersectionX >= X21 && IntersectionX <= X22) {
          Result = new double[2];
          Result[0] = IntersectionX;
          Result[1] = Y21;
          return (Result);
        }
      }

    } else if (X11 == X12) { // Vertical line

      if (X21 == X22) { // Vertical line
        return (Result);  // None would be a point in common unless identical
      }

      double IntersectionY;
      IntersectionY = (m2 * X11) + b2;
      if (IntersectionY >= MinY1 && IntersectionY <= MaxY1) {
        Result = new double[2];
        Result[0] = X11;
        Result[1] = IntersectionY;
      }
      return (Result);
    
    } else if (X21 == X22) { // Vertical line

      double IntersectionY;
      IntersectionY = (m1 * X21) + b1;
      if (IntersectionY >= MinY2 && IntersectionY <= MaxY2) {
        Result = new double[2];
        Result[0] = X21;
        Result[1] = IntersectionY;
      }
      return (Result);

    } else {
      // Neither point is vertical nor horizontal
      // Find the X intersection
      double X, Y;
      X = (b2 - b1) / (m1 - m2);
      // And the Y for all goods sake
      Y = (m1 * X) + b1;

      // Make sure X is within all critical values (not equal)
      if (!(X > X11)) return (Result);
      if (!(X > X21)) return (Result);
      if (!(X < X12)) return (Result);
      if (!(X < X22)) return (Result);

      Result = new double[2];
      Result[0] = X;
      Result[1] = Y;
    }

    return (Result);
  }

  /**
   * Returns both points where the infinite line through A and B meets the circle, or null when the
   * line only touches it or misses it. A and B must differ, otherwise LAB is 0 and the division
   * gives NaN.
   */
  public static double[][] FindLineCircleIntersection(double X1, double Y1, double X2, double Y2, double CenterX, double CenterY, double Radius) {
    double[][] Result = null;

double Ax = X1;
double Ay = Y1;

double Bx = X2;
double By = Y2;

double Cx = CenterX;
double Cy = CenterY;

double R = Radius;

// compute the euclidean distance between A and B
double LAB = Math.sqrt(Math.pow(Bx - Ax,2) + Math.pow(By - Ay,2));

//compute the direction vector D from A to B
double Dx = (Bx - Ax) / LAB;
double Dy = (By - Ay) / LAB;

// Now the line equation is x = Dx*t + Ax, y = Dy*t + Ay

// compute the value t of the closest point to the circle center (Cx, Cy)

double t = Dx * (Cx - Ax) + Dy * (Cy - Ay);

// This is the projection of C on the line from A to B.

// compute the coordinates of the point E on line and closest to C
double Ex = (t * Dx) + Ax;
double Ey = (t * Dy) + Ay;

// compute the euclidean distance from E to C
double LEC = sqrt(Math.pow(Ex - Cx,2) + Math.pow(Ey - Cy,2));

// test if the line intersects the circle
if( LEC < R )
{
    // compute distance from t to circle intersection point
    double dt = sqrt( Math.pow(R,2) - Math.pow(LEC,2));

    // compute first intersection point
    double Fx = (t - dt) * Dx + Ax;
    double Fy = (t - dt) * Dy + Ay;

    // compute second intersection point
    double Gx = (t + dt) * Dx + Ax;
    double Gy = (t + dt) * Dy + Ay;
    
    Result = new double[2][2];
    Result[0][0] = Fx;
    Result[0][1] = Fy;
    
    Result[1][0] = Gx;
    Result[1][1] = Gy;
}

    return(Result);
  }


  public static double DistanceBetweenPoints(double X1, double Y1, double X2, double Y2) {
    double Result;

    Result = Math.sqrt( ((X2 - X1) * (X2 - X1)) + ((Y2 - Y1) * (Y2 - Y1)) );

    return ( Result );
  }

  /**
   * Perpendicular distance from (X1, Y1) to y = m·x + b; m must be finite.
   */
  public static double DistanceToLine(double m, double b, double X1, double Y1) {
    //The Distance is
    //SQRT( (y - mX - b)2 / (1 + m2) )

    double d = (Y1 - (X1 * m) - b) / Math.sqrt(1 + (m * m));
    if (d < 0) d = -d;
    return (d);
  }

  /**
   * Distance from point P to the segment S1–S2: the nearer endpoint when the projection falls
   * outside the segment, otherwise the perpendicular distance. The segment must have nonzero
   * length.
   */
  public static double DistanceToSegment(double SX1, double SY1, double SX2, double SY2, double PX1, double PY1) {
    double Result = 0;
    double DistanceTo1 = 0;
    double DistanceTo2 = 0;
    DistanceTo1 = Math.sqrt( ((PX1 - SX1) * (PX1 - SX1)) + ((PY1 - SY1) * (PY1 - SY1)) );
    DistanceTo2 = Math.sqrt( ((PX1 - SX2) * (PX1 - SX2)) + ((PY1 - SY2) * (PY1 - SY2)) );

    double CX = PX1 - SX1;
    double CY = PY1 - SY1;

    double LengthOfLineSegment = Math.sqrt( ((SX1 - SX2) * (SX1 - SX2)) + ((SY1 - SY2) * (SY1 - SY2)) );

    double VX = (SX2 - SX1) / LengthOfLineSegment;
    double VY = (SY2 - SY1) / LengthOfLineSegment;


    double T = (VX * CX) + (VY * CY);

    if (T < 0) {
      Result = DistanceTo1;
    } else if (T > LengthOfLineSegment) {
      Result = DistanceTo2;
    } else {
      // Find the intersection point
      double IX = SX1 + (VX * T);
      double IY = SY1 + (VY * T);

      // The Result is the distance between the point and its projection on the segment
      Result = Math.sqrt( ((IX - PX1) * (IX - PX1)) + ((IY - PY1) * (IY - PY1)) );
    }

    return (Result);
  }

  /**
   * Offset {dx, dy} of length Distance from vertex 2 along the bisector of the angle going from
   * the bearing toward point 1 to the bearing toward point 3, using the same bearing convention as
   * GetAngleBetweenPoints.
   */
  public static double[] FindVertexOffsets(double X1, double Y1, double X2, double Y2, double X3, double Y3, double Distance) {
    double Angle1, Angle2, Angle;
    double ATemp;
    double DX, DY;

    double[] Result = new double[2];

    Angle1 = FindLineAngle(X2, Y2, X1, Y1);
    Angle2 = FindLineAngle(X2, Y2, X3, Y3);

    Angle = Angle2 - Angle1;
    if (Angle < 0) Angle = Angle + 360;

    // Half the swept angle back from Angle2 gives the bisector, e.g. Angle1 = 0 and Angle2 = 90
    // give 45.
    ATemp = Angle2 - (Angle / 2);
    if (ATemp < 0) ATemp = ATemp + 360;

    DX = Math.sin(ATemp / 180 * Math.PI) * Distance;
    DY = Math.cos(ATemp / 180 * Math.PI) * Distance;

    Result[0] = DX;
    Result[1] = DY;

    return (Result);
  }
  
  /**
   * Angle at vertex 2 in degrees, in [0, 360), swept from the bearing toward point 1 to the
   * bearing toward point 3; LeftHand measures the other side of the vertex.
   */
  public static double FindVertexAngle(double X1, double Y1, double X2, double Y2, double X3, double Y3, boolean LeftHand) {
    
    double Angle1, Angle2, Angle;
    
    Angle1 = FindLineAngle(X2, Y2, X1, Y1);
    Angle2 = FindLineAngle(X2, Y2, X3, Y3);

    Angle = Angle2 - Angle1;
    
    if (Angle < 0) Angle = Angle + 360;
    
    if (Angle >= 360) Angle = Angle - 360;
    
    if (LeftHand) Angle = 360 - Angle;
    
    if (Double.isNaN(Angle)) { int x = 12; }
    
    return(Angle);
  }

  /**
   * Solves |S1 + u·(S2-S1) - C|² = r² for u. The points lie on the infinite line, since u is not
   * limited to [0, 1]. A result of length 2 means a tangent, and length 4 means two points.
   */
  public static double[] FindIntersectionSegmentAndCircle(double SX1, double SY1, double SX2, double SY2,
                                                          double CX, double CY, double r) {
    /* AB = the line segment, A.x,A.y  B.x,B.y
       CP = the center of a circle, radius r */

    double[] Result = null;

    double a = ((SX2-SX1)*(SX2-SX1)) + ((SY2-SY1)*(SY2-SY1));
    double b = 2 * ( (SX2-SX1)*(SX1-CX) + (SY2-SY1)*(SY1-CY) );
    double c = CX*CX + CY*CY + SX1*SX1 + SY1*SY1 -
        2 * (CX*SX1 + CY*SY1) - r*r;
    double i = b * b - 4 * a * c;
    double u;
    
    if ( i == 0.0) {
      // one intersection
      Result = new double[2];
      // compute the intersection point
      u = -b / (2*a);
      Result[0] = SX1 + u * (SX2-SX1);
      Result[1] = SY1 + u * (SY2-SY1);
    }

    else if (i > 0) {
      // two intersections
      Result = new double[4];

      // first intersection
      i = Math.sqrt(i);
      u = (-b + i) / (2*a);
      Result[0] = SX1 + u * (SX2-SX1);
      Result[1] = SY1 + u * (SY2-SY1);

      // second intersection
      u = (-b - i) / (2*a);
      Result[2] = SX1 + u * (SX2-SX1);
      Result[3] = SY1 + u * (SY2-SY1);
    }

    return(Result);
  }

  /**
   * Returns null if the circles are too far apart, 2 values if they touch from outside, and
   * otherwise 4 values. D is the distance between centres and a is the distance from C0 to the
   * chord's midpoint along the line of centres.
   */
  public static double[] FindIntersectionTwoCircles(double CX0, double CY0, double R0, double CX1, double CY1, double R1) {

    /* x-axis going to the right
      y-axis going up
      Coordinates (x = 0, y = 0) at center  */ 

    double[] Result = null;

    // Find the intersection of two circles
    // calculate the distance between the center points

    double D2 = (CX1 - CX0) * (CX1 - CX0) + (CY1 - CY0) * (CY1 - CY0);
    
    double MaxD2 = (R0 + R1)*(R0 + R1);  // Max value for there to be an intersection
    
    if (D2 > (MaxD2)) {
      // no solution. circles do not intersect
      return(Result);
    }

    double D = Math.sqrt(D2);

    /* 'point 2' is the point where the line through the circle
    * intersection points crosses the line between the circle
    */
    double a = (R0*R0 - R1*R1 + D2 ) / (2 * D);
    // h is half the chord. It is NaN when one circle lies inside the other, because that case is
    // not filtered out above.
    double h = Math.sqrt(R0*R0 - a*a);
    double X2 = CX0 + a * (CX1 - CX0) / D;
    double Y2 = CY0 + a * (CY1 - CY0) / D;   
        /* the two intersection points are */
    
    if (D2 == MaxD2) {
      Result = new double[2];
      Result[0] = X2;
      Result[1] = Y2;
    } else {
      Result = new double[4];
      Result[0] = (X2 + h * (CY1 - CY0) / D);
      Result[1] = (Y2 - h * (CX1 - CX0) / D);
      Result[2] = (X2 - h * (CY1 - CY0) / D);
      Result[3] = (Y2 + h * (CX1 - CX0) / D);
    }
    
    return(Result);
  }

  public static boolean Within(double X1, double Y1, double X2, double Y2, double Tolerance) {
    boolean Result = false;

    if (Math.abs(X1 - X2) <= Tolerance) {
      if (Math.abs(Y1 - Y2) <= Tolerance) {
        Result = true;
      }
    }

    return(Result);
  }

  /**
   * Even–odd test that casts a ray toward +x. Vertices lying exactly on RefY are handled by
   * comparing the vertical direction before and after the vertex, so that a touching vertex and a
   * crossing vertex are told apart. Fewer than 3 points always gives false.
   */
  public static boolean InsideAPolygon(double RefX, double RefY, double[] Xs, double[] Ys, int NumPoints) {
    boolean Result = false;
    
    int NumCrossings = 0;
    
    int LastYDirection = 0;
    int NewYDirection = 0;
    
    if (NumPoints <= 2) return (Result);

    // There is at least one segment
    // Prime the pump
    for (int j = NumPoints; j > 0 && LastYDirection == 0; j--) {
      if (Ys[j % NumPoints] > Ys[j-1]) {
        LastYDirection = 1;
      } else if (Ys[j % NumPoints] < Ys[j-1]) {
        LastYDirection = -1;
      }
    }

    // Prime a flag if the last segment is flat
    boolean OnFlat = false;  
    if (Ys[NumPoints-1] == Ys[0]) {  // Flat
      if (RefY == Ys[0]) {  
        if ((RefX < Xs[0]) && (RefX < Xs[NumPoints-1])) {  // To the right of the flat segment
          OnFlat = true;
        }
      }
    }
    
    for (int i=0; i < NumPoints; i++) {
      int NextIndex = i+1;  if (NextIndex == NumPoints) NextIndex = 0;
      if (Ys[i] == Ys[NextIndex]) {  // Flat segment
        if (RefY == Ys[i]) {
          if ((RefX < Xs[i]) && (RefX < Xs[NextIndex])) { // To the right of the flat
            OnFlat = true;  // Do not double count this one
          }
        }
      
      } else {  // Sloping segment
        if (Ys[NextIndex] > Ys[i]) {
          NewYDirection = 1;
        } else if (Ys[NextIndex] < Ys[i]) {
          NewYDirection = -1;
        }
        if (OnFlat) {  
          // Coming off a flat, or a vertex at RefY, counts as a crossing only when the direction
          // continues; a reversal is a touch and is not counted.
          if (NewYDirection == LastYDirection) {
            NumCrossings++;  // Local minimum/maximum
          }
        } else if (Ys[i] == RefY) {
          if (RefX < Xs[i]) {  // Same to left ignored because doubled
            if (NewYDirection == LastYDirection) {
              NumCrossings++;  // Begin local minimum/maximum
            }
          }
        } else {
          NumCrossings += FindNumLineCrossingsToTheRight(Xs[i], Ys[i],Xs[NextIndex], Ys[NextIndex],RefX,RefY);
        }
        OnFlat = false;
        LastYDirection = NewYDirection;
      }
    }

    if ( (NumCrossings % 2) == 1) {
      Result = true;
    }

    return (Result);
  }

  public static boolean IntersectsAPolygon(double X1, double Y1, double X2, double Y2, double[] Xs, double[] Ys, int NumPoints) {
    // Determine if the segment intersects the polygon described by Xs and Ys
    boolean Result = false;
    int NextIndex;
    double[] Temp;

    for (int i = 0; i < NumPoints; i++) {
      NextIndex = i + 1;
      if (NextIndex == NumPoints) NextIndex = 0;

      Temp = FindLineSegmentIntersection(X1, Y1, X2, Y2, Xs[i], Ys[i], Xs[NextIndex], Ys[NextIndex]);
      if (Temp != null) {
        Result = true;
      }
    }

    return (Result);
  }

  /**
   * Shoelace-style trapezoid sum over the closed polygon. The result is the absolute area whatever
   * the winding. MinX only shifts the widths, and the result does not depend on it.
   */
  public static double FindArea(double[] Xs, double[] Ys, int NumPoints) {
    // To find the area all the quads are described
    // The quads are defined by a horizontal line through the bottom point
    // Figure the area of the quad under this segment
    // The quad can be any 4-sided shape
    double Area = 0;

    if (NumPoints <= 0) return(Area);

    // A tricky part is that all the X values should be shifted by the same amount to avoid
    // double and triple computatations... shift them by the minimum x value

    double MinX = Xs[0];
    for (int i=1; i < NumPoints; i++) {
      if (Xs[i] < MinX) MinX = Xs[i];
    }

    for (int i=0;i < NumPoints; i++) {

      double X1 = Xs[i];
      double Y1 = Ys[i];
      double X2, Y2;  // Defined below

      if ((i + 1) < NumPoints) {
        X2 = Xs[i + 1];
        Y2 = Ys[i + 1];
      } else {
        // Wrap around
        X2 = Xs[0];
        Y2 = Ys[0];
      }

      X1 = X1 - MinX;  // Shift the X values to avoid computation of negative trapezoids
      X2 = X2 - MinX;

      double Width = (X1 + X2) / 2.0;

      double Height = Y2 - Y1;

      double PortionArea = Math.abs(Width * Height);

      if (Y2 > Y1) {
        Area = Area + PortionArea;
      } else {
        Area = Area - PortionArea;
      }
    }

    if (Area < 0) Area = -Area;

    return (Area);
  }

  /**
   * Sign of the summed (x2 - x1)(y2 + y1) terms. A positive sum gives YES and is clockwise when y
   * points up; a zero sum, including any case with fewer than 3 points, gives UNKNOWN.
   */
  public static CLOCKWIZE ClockwisePolygon(double[] Xs, double[] Ys, int NumPoints) {
    /* Points may be given clockwise or anti-clockwise (its normal for clockwise to be
    positive and anticlockwise to be negative) but if the poly is simple
    (does not self intersect) this algorithm will always work.
    */

    CLOCKWIZE Result = CLOCKWIZE.UNKNOWN;
    
    if (NumPoints < 3) return (Result);  // Cannot determine direction from a line or 1 point
    
    double Z = 0;
    double Sum = 0;

    /*
     Double-Area(P) =
      ((x2 - x1) * (y2 + y1)) +
      ((x3 - x2) * (y3 + y2)) +
      ...
      ((x1 - xn) * (y1 + yn))
     */

    for (int i=0; i < NumPoints; i++) {
      int j = (i+1) % NumPoints;
      
      if ((Xs[i] != Xs[j]) || (Ys[i] != Ys[j])) {
        Sum = Sum + ( (Xs[j] - Xs[i]) * (Ys[j] + Ys[i]));
      }
      
    }

    if (Sum > 0) {
      Result = CLOCKWIZE.YES;
    } else if (Sum < 0) {
      Result = CLOCKWIZE.NO;
    }
    
    
    return(Result);
  }

  /**
   * Fills Xs and Ys with the grid cells from (X1, Y1) to (X2, Y2), both ends included, and returns
   * the count, which is max(|dx|, |dy|) + 1. The arrays must be at least that long.
   */
  public static int GetBresenhamsLine(int X1, int Y1, int X2, int Y2, int[] Xs, int[] Ys) {
    // Bresenham's line drawing algorithm.
    int NumPoints = 0;

    int DX = Math.abs(X2 - X1); int IncX = 1; if (X1 > X2) IncX = -1;
    int DY = Math.abs(Y2 - Y1); int IncY = 1; if (Y1 > Y2) IncY = -1;

    int Error = DX - DY;
    
    Xs[NumPoints] = X1;
    Ys[NumPoints] = Y1;
    NumPoints++;

    while (X1 != X2 || Y1 != Y2) 
    {
      int Error2 = 2 * Error;
      
      if (Error2 > -DY) { Error -= DY; X1 += IncX; }
      
      // When the x step has already reached the end point, the y step is skipped so the walk never
      // goes past it.
      if (X1 != X2 || Y1 != Y2) {
        if (Error2 < DX) { 
          Error += DX;
          Y1 += IncY; 
        }
      }
      Xs[NumPoints] = X1;
      Ys[NumPoints] = Y1;
      NumPoints++;
    }
    
    return(NumPoints);
  }

  public enum CLOCKWIZE {UNKNOWN, YES, NO} 

  public STGeometryUtil() {
  }

  /**
   * Degree-based versions of the trigonometric functions for callers; the private lowercase ones
   * take radians.
   */
  public static double Sin(double Angle) {
    return Math.sin(Math.toRadians(Angle));
  }

  public static double Cos(double Angle) {
    return Math.cos(Math.toRadians(Angle));
  }

  public static double Tan(double Angle) {
    return Math.tan(Math.toRadians(Angle));
  }

  /**
   * Returns {r, Phi, Theta}. Phi is measured from +z in [0, π], and Theta is measured from +y
   * toward +x in [-π, π]. The zero vector gives {0, 0, 0}.
   */
  public static double[] RectangularToSpherical(double[] Vector) {
    double S;
    double Theta, Phi, r, X, Y, Z;

    X = Vector[0];
    Y = Vector[1];
    Z = Vector[2];

    r = Math.sqrt((X*X) + (Y*Y) + (Z*Z));

    S = Math.sqrt((X*X) + (Y*Y));

    Phi = 0;
    if (r != 0) Phi = Math.asin(S / r);
    // asin only covers [0, π/2], so a point below the xy plane is mirrored to the far side of the
    // equator.
    if (Z < 0) Phi = (Math.PI) - Phi;

    Theta = 0;
    if (S != 0) {
      Theta = Math.acos(Y / S);
      if (X < 0) Theta = -Theta;
    }

    boolean Problem = false;

    if (Phi < 0) Problem = true;
    if (Phi > Math.PI) Problem = true;

    if (Theta > Math.PI) Problem = true;
    if (Theta < -Math.PI) Problem = true;

    if ((X < 0) && (Theta > 0)) Problem = true;
    if ((X > 0) && (Theta < 0)) Problem = true;

    if (Phi < 0) Problem = true;
    if ((Z > 0) && (Phi > (Math.PI / 2))) Problem = true;
    if ((Z < 0) && (Phi < (Math.PI / 2))) Problem = true;

    if (Problem) { int x = 12; }

    return (new double[] {r,Phi,Theta});
  }

  /**
   * Inverse of RectangularToSpherical, using the same conventions for Phi and Theta, in radians.
   */
  public static double[] SphericalToRectangular(double Radius, double Phi, double Theta) {
    double X, Y, Z;

    X = Radius * Math.sin(Phi) * Math.sin(Theta);
    Y = Radius * Math.sin(Phi) * Math.cos(Theta);
    Z = Radius * Math.cos(Phi);

    int Problem = 0;

     if ((Theta < 0) && (X > 0)) Problem = 1;
     if ((Theta > 0) && (X < 0)) Problem = 2;

     if(Theta != 0) {
       if ( Theta < (Math.PI / 2) && Theta > (-Math.PI / 2)) {  // X, Y in upper half
         if (Y < -0.0000001) Problem = 3;
       } else { // X and Y in lower half... -y should be positive
         if (Y > 0.0000001) Problem = 4;
       }
     }

     if (( Phi < (Math.PI / 2) ) && ( Z < 0)) Problem = 5;  // Hmm, it should be at least 0
     if (( Phi > (Math.PI / 2) ) && ( Z > 0)) Problem = 6;  // Hmm, it should be at most 0

     if (Problem != 0) {
       int x = 12;
     }

    return (new double[] {X, Y, Z});
  }

  private static void PrintRect(double r, double Phi, double Theta) {
     double[] Result = SphericalToRectangular(r, Phi, Theta);
     double x = Result[0];
     double y = Result[1];
     double z = Result[2];
     System.out.println(r + "," + Phi + "," + Theta + " -> " + x + "," + y + "," + z);
  }
  
  public static void main(String[] args) {
    double x = 1.0;
    double y = 1.0;

    System.exit(0);
  }
}
