/*
 * Holds UTM projection code for ellipsoids chosen by an index into two parallel tables, equatorial
 * radius and eccentricity squared. The forward method reads the zone and hemisphere from the
 * destination SRS's STUTM projection system and clamps the input coordinates. The five-argument
 * ProjectToGeographic applies the inverse transverse Mercator series. It removes the false easting
 * and northing, finds the footpoint latitude from the meridian arc, applies series corrections in
 * the scaled easting, adds the zone's central meridian, and clamps the result.
 */
package com.ZalviVik.SRS;

public class STProjectorUTM extends STProjector
{

    /**
     * Truncated to eight decimals; the inverse method converts radians to degrees with it, which
     * differs from Math.PI by about one part in a billion.
     */
    private static final double PI         = 3.14159265;
    private static final double FOURTHPI   = PI / 4;
    private static final double deg2rad    = PI / 180;
    private static final double rad2deg    = 180.0 / PI;

    /*
     ** Ellipsoid Model Constants
     */
    
    private static final double EquatorialRadii[] =
    {
        0.0,
        6378135.0,
        6378137.0,
        6378206.0,
        6378137.0,
    };

    /**
     * Indexed in step with EquatorialRadii by the Datum argument. Both tables have five entries,
     * so valid Datum values are 0 to 4.
     */
    private static final double SquaresOfEccentricity[] =
    {
        0.0,
        (.006694318),
        (.00669438),
        (.006768658),
        (.00669438),
    };

    public double[] ProjectFromGeographic(double Long,double Lat) throws Exception
    {
        double Easting = 0.0;
        double Northing = 0.0;
        boolean South = false;

        // The projection system is cast to STUTM, so a destination with another projection type
        // raises ClassCastException.
        STSRS Destin = GetDestin();
        Destin.GetGCS();
        STUTM TheUTM = (STUTM)Destin.GetProjectionSystem();
        int Zone = TheUTM.GetUTMZone();
        South = TheUTM.GetSouth();

        /* check if longitude is in range */
        if (Long < -180.0)  Long = -180.0;
        if (Long >  180.0)  Long =  180.0;
        if (Lat < -90.0)  Lat = -90.0;
        if (Lat >  90.0)  Lat =  90.0;

        double[] Result = new double[2];

        throw new Exception("Sorry, this needs to be made to work with the EPSG datums");
    }

    
    /*==========================================================================*
     *  UTMtoGCS
     *
     *  INPUT: Easting, Northing, datum index, UTM zone, South Boolean
     *  Eastings and Northings are in meters, zones range from 1 to 60
     *  South Boolean is true for southern hemisphere, false for northern
     *      hemisphere
     *
     *  OUTPUT: {longitude, latitude} in degrees, or {0, 0} for an
     *  invalid datum index
     *==========================================================================*/
    public double[ ]  ProjectToGeographic (double Easting,double Northing,int Datum,int Zone,boolean South)
    {
        // Easting 500000 and Northing 0 in the north give x = 0 and y = 0, so M, mu, the footpoint
        // latitude and D1 are all 0. The result is latitude 0 on the zone's central meridian.
        double k0   = 0.9996;
        double a = 1.0;               /* equatorial radius */
        double eccSquared = 0.0;        /* eccentricity squared */
        double e1   = 0;
        double LongOrigin;
        double eccPrimeSquared;
        double N1, T1, C1, R1, D1, M;
        double longitude;
        double latitude;
        double x, y;
        double LongTemp;
        double[] Result = new double[2];

        if (Datum < 0 || Datum >= EquatorialRadii.length)
            return(Result);

        a = EquatorialRadii[Datum];
        eccSquared = SquaresOfEccentricity[Datum];

        // e1 comes from the eccentricity and drives the footpoint-latitude series below.
        e1 = (1 - Math.sqrt(1 - eccSquared)) / (1 + Math.sqrt(1 - eccSquared));

        x = Easting - 500000.0; /* remove 500,000 meter offset for longitude */
        y = Northing;

        if (South)
        y -= 10000000.0;/* remove 10,000,000 meter offset used
                    for southern hemisphere */

        LongOrigin = (double)(Zone - 1) * 6 - 180 + 3;  /* +3 puts origin
                                        in middle of zone */

        eccPrimeSquared = (eccSquared) / (1-eccSquared);

        // Dividing by the scale factor k0 = 0.9996 gives the true meridian arc length. mu is that
        // arc divided by the ellipsoid's arc per radian, the rectifying latitude.
        M = y / k0;
        double mu = M / (a * (1 - eccSquared / 4 - 3 * eccSquared * eccSquared / 64 - 5 * eccSquared *
                eccSquared * eccSquared / 256));

        // The footpoint latitude, where the meridian arc equals M, is obtained as a sine series in
        // mu with coefficients in e1.
        double phi1Rad = mu    + (3 * e1 / 2 - 27 * e1 * e1 * e1 / 32) * Math.sin(2 * mu)
                + (21 * e1 * e1 / 16 - 55 * e1 * e1 * e1 * e1 / 32) * Math.sin(4 * mu)
                + (151 * e1 * e1 * e1 / 96) * Math.sin(6 * mu);
        double phi1 = phi1Rad * (180.0 / PI);

        // N1 and R1 are the prime-vertical and meridian radii of curvature at the footpoint. D1 is
        // the easting offset scaled by N1 * k0, and the series below are powers of it.
        N1 = a / Math.sqrt(1 - eccSquared * Math.sin(phi1Rad) * Math.sin(phi1Rad));
        T1 = Math.tan(phi1Rad) * Math.tan(phi1Rad);
        C1 = eccPrimeSquared * Math.cos(phi1Rad) * Math.cos(phi1Rad);
        R1 = a * (1 - eccSquared) / Math.pow(1 - eccSquared * Math.sin(phi1Rad) * Math.sin(phi1Rad), 1.5);
        D1 = x / (N1 * k0);

        // The footpoint latitude is reduced by a series that is zero on the central meridian; the
        // result is in radians until the next step.
        latitude = phi1Rad - (N1 * Math.tan(phi1Rad) / R1) * (D1 * D1 / 2 - (5 + 3 * T1 + 10 * C1 - 4 * C1 * C1
                - 9 * eccPrimeSquared) * D1 * D1 * D1 * D1 / 24 + (61 + 90 * T1 + 298 * C1 + 45 * T1 * T1 - 252
                * eccPrimeSquared - 3 * C1 * C1) * D1 * D1 * D1 * D1 * D1 * D1 / 720);

        latitude *= 180.0 / PI;

        // This is the angle from the central meridian in radians; dividing by the footpoint cosine
        // widens it toward the poles.
        longitude = (D1 - (1 + 2 * T1 + C1) * D1 * D1 * D1 / 6 + (5 - 2 * C1 + 28 * T1 - 3 * C1 * C1 + 8 *
                eccPrimeSquared + 24 * T1 * T1) * D1 * D1 * D1 * D1 * D1 /120) / Math.cos(phi1Rad);

        // The zone sets the central meridian: zone 33 gives (33 - 1) * 6 - 180 + 3 = 15 degrees.
        longitude = LongOrigin + longitude * (180.0 / PI);

        /* check if longitude is in range */
        if (longitude < -180.0)  longitude = -180.0;
        if (longitude > 180.0)   longitude = 180.0;
        // Latitude is clamped to -90 to 90 as well as longitude.
        if (latitude < -90.0)  latitude = -90.0;
        if (latitude > 90.0)   latitude = 90.0;

        Result[0] = longitude;
        Result[1] = latitude;

        return(Result);
    }

}
