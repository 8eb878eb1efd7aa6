package com.ZalviVik.JOGL;

/**
 * A 3D view that wraps the scene onto a globe: X and Y are taken as longitude and latitude in
 * degrees and placed on a sphere of the view's radius, with Z raising points off the surface.
 */
public class STView3DSphere extends STView3D
{
    /**
     * Degrees per radian, so the equator is 360 units long, the same as the span of longitudes.
     */
    private double Radius = 180.0 / Math.PI;

    public STView3DSphere() throws Exception
    {
        super();
        SetName("Sphere 3D View");
    }
    @Override
    public String GetMenuItemText()
    {
        return "New 3D Sphere View...";
    }
    /**
     * The radius stays at degrees per radian, since nothing here changes it, so one degree of
     * longitude spans one unit on the equator.
     */
    public double GetRadius()
    {
        return Radius;
    }
}
