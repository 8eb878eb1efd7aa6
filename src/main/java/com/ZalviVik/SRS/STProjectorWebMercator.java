/*
 * Converts between degrees and spherical Mercator metres, where 20037508.34 metres corresponds to
 * 180 degrees of longitude, and back again.
 */
package com.ZalviVik.SRS;

public class STProjectorWebMercator extends STProjector
{
    public String toString()
    {
        return("GoogleMaps Projector");
    }

    public String[] GetProjectionMethods() throws Exception
    {
        String TheMethods[] = {"Google Mercator"};
        
        return(TheMethods);
    }

    // 20037508.34 is half the spherical Mercator world width in meters
    public double[] ProjectFromGeographic(double Lon,double Lat) throws Exception
    {
        double X = Lon * 20037508.34 / 180.0;
        // ln(tan(45 degrees + lat / 2)) is taken in degrees and then scaled like x, so latitude 0
        // gives 0 and longitude 180 gives x = 20037508.34.
        double Y = Math.log(Math.tan((90.0 + Lat) * Math.PI / 360.0)) / (1.0 * Math.PI / 180.0);
        
        Y = Y * 20037508.34 / 180.0;
        
        double Result[] = {X,Y};
        
        return(Result);
    }

    public double[] ProjectToGeographic(double X,double Y) throws Exception
    {
        double Lon = X / 20037508.34 * 180.0;
        double Lat = Y / 20037508.34 * 180.0;

        // Inverse of the forward northing: 2 * atan(exp(m)) - pi/2 turns the scaled value back
        // into latitude in degrees.
        Lat = 180 / Math.PI * (2 * Math.atan(Math.exp(Lat * Math.PI / 180.0)) - Math.PI / 2.0);
        
        double Result[] = {Lon,Lat};
        
        return(Result);
    }
}
