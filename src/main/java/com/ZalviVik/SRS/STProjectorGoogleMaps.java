/*
 * Converts longitude and latitude in degrees to whole-pixel positions on a spherical Mercator
 * raster at a single zoom level, and converts such positions back. Three tables indexed by
 * ZoomLevel supply the scales and origin: pixels per degree for x, pixels per radian for y, and
 * half the map width in pixels as the offset that puts longitude 0 and latitude 0 at the map
 * centre. ProjectFromGeographic rounds to whole pixels and negates y so that it grows northward,
 * and ProjectToGeographic negates y first to undo that. ZoomLevel is set to 18 and nothing in this
 * class changes it.
 */
package com.ZalviVik.SRS;

public class STProjectorGoogleMaps extends STProjector
{
    // Pixels per degree of longitude for zoom levels 0 to 19
    private static final double Mercator_PixelsPerDegreee[] =
    {
        0.71111111111111,
        1.4222222222222,
        2.8444444444444,
        5.6888888888889,
        11.377777777778,
        22.755555555556,
        45.511111111111,
        91.022222222222,
        182.04444444444,
        364.08888888889,
        728.17777777778,
        1456.3555555556,
        2912.7111111111,
        5825.4222222222,
        11650.844444444,
        23301.688888889,
        46603.377777778,
        93206.755555556,
        186413.51111111,
        372827.02222222
    };
    // Pixels per radian for zoom levels 0 to 19
    private static final double Mercator_PixelsPerRadian[] =
    {
        40.743665431525,
        81.48733086305,
        162.9746617261,
        325.9493234522,
        651.8986469044,
        1303.7972938088,
        2607.5945876176,
        5215.1891752352,
        10430.37835047,
        20860.756700941,
        41721.513401882,
        83443.026803764,
        166886.05360753,
        333772.10721505,
        667544.21443011,
        1.3350884288602E06,
        2.6701768577204E06,
        5.3403537154409E06,
        1.0680707430882E07,
        2.1361414861763E07
    };
    // Half the map size in pixels for zoom levels 0 to 19
    private static final int Mercator_Offsets[] =
    {
        256 / 2,
        512 / 2,
        1024 / 2,
        2048 / 2,
        4096 / 2,
        8192 / 2,
        16384 / 2,
        32768 / 2,
        65536 / 2,
        65536 * 2 / 2,
        65536 * 4 / 2,
        65536 * 8 / 2,
        65536 * 16 / 2,
        65536 * 32 / 2,
        65536 * 64 / 2,
        65536 * 128 / 2,
        65536 * 256 / 2,
        65536 * 512 / 2,
        65536 * 1024 / 2,
        65536 * 2048 / 2
    };
    
    /**
     * Index into all three tables, so it must stay within 0 to 19; at 18 the offset is 65536 *
     * 1024 / 2 = 33554432 and one degree of longitude spans about 186413.51 pixels.
     */
    private int ZoomLevel = 18;

    private double DegreesToRadians (double DegreeAngle)
    {
        double RadianAngle = DegreeAngle * Math.PI / 180.0;
        
        return RadianAngle;
    }
    private double RadiansToDegrees (double RadianAngle)
    {
        double DegreeAngle = RadianAngle / (Math.PI / 180.0);
        
        return DegreeAngle;
    }

    public String toString()
    {
        return("GoogleMaps Projector");
    }

    public String[] GetProjectionMethods() throws Exception
    {
        String TheMethods[] = {"Google Mercator"};
        
        return(TheMethods);
    }

    /**
     * The longitude is scaled linearly and shifted by the half-width, so at zoom 18 longitude 0
     * gives x = 33554432 and longitude 180 gives 33554432 + 180 * 186413.51 = 67108864, the full
     * map width.
     */
    public double[] ProjectFromGeographic(double Lon,double Lat) throws Exception
    {
        int Offset = Mercator_Offsets[ZoomLevel];

        double X = Math.round(Offset + Lon * Mercator_PixelsPerDegreee[ZoomLevel]);
        // The sine of the latitude feeds the Mercator formula log((1 + s) / (1 - s)) / 2, which
        // gives the northing in radians.
        double Y = Math.sin(DegreesToRadians(Lat));
        
        // Clamp to keep the logarithm finite near the poles
        Y = Math.max(Y,-0.9999);
        // A sine of 0.9999 is about 89.19 degrees, so points nearer a pole all land on the same
        // row.
        Y = Math.min(Y,0.9999);
        Y = (Math.log((1 + Y) / (1 - Y)) / 2);
        // The scale is negative, so northern latitudes give rows above the centre row; latitude 0
        // at zoom 18 gives row 33554432, and after rounding and negation the result is -33554432.
        Y = Offset +  Y * -Mercator_PixelsPerRadian[ZoomLevel];
        Y = Math.round(Y);
        Y = -Y;
        
        double Result[] = {X,Y};
        
        return(Result);
    }

    /**
     * This is the inverse of ProjectFromGeographic. It does not round, so a round trip returns the
     * coordinates of the pixel centre, up to half a pixel away from the input.
     */
    public double[] ProjectToGeographic(double X,double Y) throws Exception
    {
        int Offset = Mercator_Offsets[ZoomLevel];
        double Lon = (X - Offset) / Mercator_PixelsPerDegreee[ZoomLevel];

        Y = -Y;
        Y = (Y - Offset) / -Mercator_PixelsPerRadian[ZoomLevel];
        // 2 * atan(exp(m)) - pi/2 turns the Mercator northing back into latitude in radians; m = 0
        // gives 0.
        Y = 2 * Math.atan(Math.exp(Y));
        Y -= Math.PI * 0.5;
        double Lat = RadiansToDegrees(Y);
        
        double Result[] = {Lon,Lat};
        
        return(Result);
    }
}
