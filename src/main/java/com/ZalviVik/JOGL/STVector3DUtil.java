package com.ZalviVik.JOGL;

/**
 * Vector arithmetic on 3D coordinates held as double[3], and conversions between XYZ and latitude,
 * longitude and distance from the center, with Z along the polar axis and longitude 0 along X.
 */
public class STVector3DUtil
{
    public static double[] Add(double[] Vector1,double[] Vector2)
    {
        return new double[]{Vector1[0]+Vector2[0],Vector1[1]+Vector2[1],Vector1[2]+Vector2[2]};
    }
    public static double[] Subtract(double[] Vector1,double[] Vector2)
    {
        return new double[]{Vector1[0]-Vector2[0],Vector1[1]-Vector2[1],Vector1[2]-Vector2[2]};
    }
    public static double Distance(double[] Point1,double[] Point2)
    {
        double[] Delta = Subtract(Point1,Point2);
        return Math.sqrt(Delta[0]*Delta[0]+Delta[1]*Delta[1]+Delta[2]*Delta[2]);
    }
    /**
     * Returns the point as floats in homogeneous form (x, y, z, 1) for GL calls that read four
     * values.
     */
    public static float[] GetFloat(double[] Vector)
    {
        // A w of 1 marks a position; a direction would need w of 0.
        return new float[]{(float)Vector[0],(float)Vector[1],(float)Vector[2],1.0f};
    }
    /**
     * Latitude and longitude in radians.
     */
    public static double[] GetXYZFromRadianLatLon(double Latitude,double Longitude,double Distance)
    {
        double CosLatitude = Math.cos(Latitude);
        // Example: latitude 0 and longitude π/2 give about (0, Distance, 0); latitude π/2 gives
        // (0, 0, Distance).
        return new double[]{Distance*CosLatitude*Math.cos(Longitude),Distance*CosLatitude*Math.sin(Longitude),
            Distance*Math.sin(Latitude)};
    }
    /**
     * Latitude and longitude in degrees.
     */
    public static double[] GetXYZFromLatLon(double Latitude,double Longitude,double Distance)
    {
        return GetXYZFromRadianLatLon(Math.toRadians(Latitude),Math.toRadians(Longitude),Distance);
    }
    /**
     * Returns latitude and longitude in degrees and the distance from the center.
     */
    public static double[] GetLatLonFromXYZ(double X,double Y,double Z)
    {
        double Distance = Math.sqrt(X*X+Y*Y+Z*Z);
        double Latitude = 0.0;
        // At the origin, latitude stays 0 instead of dividing by zero. Since atan2(0,0) is 0, the
        // result is (0,0,0).
        if(Distance>0.0)
            Latitude = Math.toDegrees(Math.asin(Z/Distance));
        // Longitude falls in -180..180 and latitude in -90..90. Example: (0,1,1) gives latitude
        // 45, longitude 90, distance √2.
        double Longitude = Math.toDegrees(Math.atan2(Y,X));
        return new double[]{Latitude,Longitude,Distance};
    }
}
