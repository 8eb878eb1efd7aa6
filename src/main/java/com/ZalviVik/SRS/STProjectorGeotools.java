/*
 * MethodNames, Proj4Names and Parameters are parallel tables read by one method index, so an entry
 * added to one must be added at the same position in the other two. GetSystem turns an SRS into a
 * proj4j system. The two Project methods build a transform to or from EPSG:4326 on first use and
 * cache it. SetSource and SetDestin drop the matching cached transform so it is rebuilt for the
 * new system. Both Project methods overwrite the given coordinate arrays in place.
 */
package com.ZalviVik.SRS;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * A projector for the projection methods of the GeoTools library. GeoTools is not available here,
 * so the projections are done with proj4j: a system with an EPSG code is made from its code, one
 * given by PCS values from its method and parameters. Geographic coordinates are WGS 84
 * longitude and latitude in degrees.
 */
public class STProjectorGeotools extends STProjector
{
    /**
     * Short aliases used in the Parameters table and in the proj4 key mapping in GetSystem.
     */
    private static final STProjectionParameter.PARAMETER LAT0 = STProjectionParameter.PARAMETER.LATITUDE_OF_ORIGIN;
    private static final STProjectionParameter.PARAMETER LON0 = STProjectionParameter.PARAMETER.LONGITUDE_OF_ORIGIN;
    private static final STProjectionParameter.PARAMETER K = STProjectionParameter.PARAMETER.SCALE_FACTOR;
    private static final STProjectionParameter.PARAMETER FE = STProjectionParameter.PARAMETER.FALSE_EASTING;
    private static final STProjectionParameter.PARAMETER FN = STProjectionParameter.PARAMETER.FALSE_NORTHING;
    private static final STProjectionParameter.PARAMETER SP1 = STProjectionParameter.PARAMETER.STANDARD_PARALLEL_1;
    private static final STProjectionParameter.PARAMETER SP2 = STProjectionParameter.PARAMETER.STANDARD_PARALLEL_2;

    // The method names, their proj4 projections and their parameters
    private static final String[] MethodNames = {
        "Aitoff", "Albers Equal Area", "Azimuthal Equidistant", "Bonne", "Cassini Soldner", "Equidistant Conic",
        "Equidistant Cylindrical", "Gnomonic", "Lambert Azimuthal Equal Area", "Lambert Conic Conformal 1SP",
        "Lambert Conic Conformal 2SP", "Mercator 1SP", "Mercator 2SP", "Miller Cylindrical", "Mollweide", "Orthographic",
        "Polar Stereographic", "Polyconic", "Robinson", "Sinusoidal", "Stereographic", "Transverse Mercator", "Van der Grinten",
        "Winkel Tripel"
    };
    /**
     * Some methods share a proj4 name: both Lambert conics use lcc, both Mercators use merc, and
     * both stereographics use stere. They differ only in the parameters passed and, for Polar
     * Stereographic, the fixed lat_0.
     */
    private static final String[] Proj4Names = {
        "aitoff", "aea", "aeqd", "bonne", "cass", "eqdc", "eqc", "gnom", "laea", "lcc", "lcc", "merc", "merc", "mill", "moll",
        "ortho", "stere", "poly", "robin", "sinu", "stere", "tmerc", "vandg", "wintri"
    };
    /**
     * Gives the parameters of each method in the order GetProjectionParameters returns them. For
     * example, index 9 (Lambert Conic Conformal 1SP) gives LAT0, LON0, K, FE, FN.
     */
    private static final STProjectionParameter.PARAMETER[][] Parameters = {
        { LON0, FE, FN }, { SP1, SP2, LAT0, LON0, FE, FN }, { LAT0, LON0, FE, FN }, { SP1, LON0, FE, FN }, { LAT0, LON0, FE, FN },
        { SP1, SP2, LAT0, LON0, FE, FN }, { SP1, LON0, FE, FN }, { LAT0, LON0, FE, FN }, { LAT0, LON0, FE, FN },
        { LAT0, LON0, K, FE, FN }, { SP1, SP2, LAT0, LON0, FE, FN }, { LON0, K, FE, FN }, { SP1, LON0, FE, FN }, { LON0, FE, FN },
        { LON0, FE, FN }, { LAT0, LON0, FE, FN }, { LAT0, LON0, K, FE, FN }, { LAT0, LON0, FE, FN }, { LON0, FE, FN },
        { LON0, FE, FN }, { LAT0, LON0, K, FE, FN }, { LAT0, LON0, K, FE, FN }, { LON0, FE, FN }, { LON0, FE, FN }
    };

    /**
     * One factory is shared by every instance to create systems from EPSG names or proj4 strings.
     */
    private static final CRSFactory TheFactory = new CRSFactory();

    /**
     * Null until the first projection in that direction, and set back to null when the matching
     * SRS changes.
     */
    private CoordinateTransform ToGeographic = null;
    private CoordinateTransform FromGeographic = null;

    public String toString()
    {
        return "GeoTools Projector";
    }

    public String[] GetProjectionMethods() throws Exception
    {
        // Returns a copy so callers cannot change the shared table.
        return MethodNames.clone();
    }

    public STProjectionParameter[] GetProjectionParameters(int ProjectionMethodIndex) throws Exception
    {
        STProjectionParameter.PARAMETER[] TheTypes = Parameters[ProjectionMethodIndex];
        STProjectionParameter[] Result = new STProjectionParameter[TheTypes.length];
        for (int i = 0; i < TheTypes.length; i++)
        {
            // Scale factor defaults to 1 and every other parameter to 0; an index outside the
            // table throws ArrayIndexOutOfBoundsException.
            Result[i] = new STProjectionParameter(TheTypes[i], TheTypes[i] == K ? "1" : "0");
        }
        return Result;
    }

    public void SetSource(STSRS New)
    {
        super.SetSource(New);
        ToGeographic = null;
    }

    public void SetDestin(STSRS New)
    {
        super.SetDestin(New);
        FromGeographic = null;
    }

    /**
     * The proj4j system of an SRS: from its EPSG code, or from its PCS values
     */
    private CoordinateReferenceSystem GetSystem(STSRS TheSRS) throws Exception
    {
        CoordinateReferenceSystem Result = null;
        STProjectionSystem TheProjectionSystem = TheSRS.GetProjectionSystem();
        // An SRS without a projection system is taken as geographic EPSG:4326, making the
        // transform an identity.
        if (TheProjectionSystem == null) Result = TheFactory.createFromName("EPSG:4326");
        else if (!(TheProjectionSystem instanceof STPCSValues) && TheSRS.GetEPSGCode() > 0) Result = TheFactory.createFromName("EPSG:" + TheSRS.GetEPSGCode());
        else
        {
            // Reached for PCS values, or for any system without a positive EPSG code.
            STPCSValues TheValues = TheProjectionSystem.GetPCSValues();
            int Index = GetProjectionMethodIndex(TheValues.GetProjectionMethodName(), null);
            if (Index == -1) throw new Exception("Sorry, the GeoTools projector does not have the method " + TheValues.GetProjectionMethodName());
            // The string is built from the stored values. For example, tmerc with LAT0 0, LON0 9,
            // K 0.9996, FE 500000 and FN 0 in meters gives "+proj=tmerc +lat_0=0 +lon_0=9
            // +k_0=0.9996 +x_0=500000 +y_0=0 +datum=WGS84 +to_meter=1.0 +no_defs".
            StringBuilder Text = new StringBuilder("+proj=" + Proj4Names[Index]);
            if (MethodNames[Index].equals("Polar Stereographic")) Text.append(" +lat_0=90");
            STProjectionParameter[] TheParameters = TheValues.GetParameters();
            for (int i = 0; i < TheValues.GetNumParameters(); i++)
            {
                STProjectionParameter.PARAMETER TheType = TheParameters[i].GetParameterType();
                // SP1 becomes lat_ts for merc and eqc and lat_1 otherwise; a type with no key here
                // yields null and is skipped below.
                String Key = TheType == LAT0 ? "lat_0" : TheType == LON0 ? "lon_0" : TheType == K ? "k_0" : TheType == FE ? "x_0"
                    : TheType == FN ? "y_0" : TheType == SP1 ? (Proj4Names[Index].equals("merc") || Proj4Names[Index].equals("eqc") ? "lat_ts" : "lat_1")
                    : TheType == SP2 ? "lat_2" : null;
                String Value = TheParameters[i].GetStringValue();
                // For Polar Stereographic only the sign of the latitude is kept, so -71 becomes
                // -90 and 71 becomes 90.
                if (TheType == LAT0 && MethodNames[Index].equals("Polar Stereographic")) Value = Double.parseDouble(Value) < 0 ? "-90" : "90";
                if (Key != null) Text.append(" +").append(Key).append('=').append(Value);
            }
            // Uses the units' conversion factor when it is positive, so 0.3048 gives
            // +to_meter=0.3048; otherwise it falls back to 1.
            double ToMeters = 1;
            if (TheValues.GetLinearUnits() != null && TheValues.GetLinearUnits().GetConversionFactor() > 0) ToMeters = TheValues.GetLinearUnits().GetConversionFactor();
            Text.append(" +datum=WGS84 +to_meter=").append(ToMeters).append(" +no_defs");
            Result = TheFactory.createFromParameters(MethodNames[Index], Text.toString());
        }
        return Result;
    }

    private void Transform(CoordinateTransform TheTransform, double[] TheXArray, double[] TheYArray)
    {
        // A single output coordinate is reused for every point; only the input coordinate is
        // created per point.
        ProjCoordinate Result = new ProjCoordinate();
        for (int i = 0; i < TheXArray.length; i++)
        {
            // TheYArray must be at least as long as TheXArray, since both are indexed by the X
            // length.
            TheTransform.transform(new ProjCoordinate(TheXArray[i], TheYArray[i]), Result);
            TheXArray[i] = Result.x;
            TheYArray[i] = Result.y;
        }
    }

    public void ProjectFromGeographic(double[] TheXArray, double[] TheYArray) throws Exception
    {
        if (GetDestin() == null) throw new Exception("Sorry, a destination reference system must be provided to project from geographic to another reference system");
        // If GetSystem throws, the field stays null and the build is tried again on the next call.
        if (FromGeographic == null)
            FromGeographic = new CoordinateTransformFactory().createTransform(TheFactory.createFromName("EPSG:4326"), GetSystem(GetDestin()));
        Transform(FromGeographic, TheXArray, TheYArray);
    }

    public void ProjectToGeographic(double[] TheXArray, double[] TheYArray) throws Exception
    {
        if (GetSource() == null) throw new Exception("Sorry, a source reference system must be provided to project from a reference system to geographic");
        // Built lazily in the same way, from the source system to EPSG:4326.
        if (ToGeographic == null)
            ToGeographic = new CoordinateTransformFactory().createTransform(GetSystem(GetSource()), TheFactory.createFromName("EPSG:4326"));
        Transform(ToGeographic, TheXArray, TheYArray);
    }
}
