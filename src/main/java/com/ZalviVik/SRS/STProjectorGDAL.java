/*
 * Converts coordinates between spatial reference systems through GDAL's OSR bindings, using
 * geographic EPSG 4326 as the hub: ProjectToGeographic maps source coordinates to 4326, and
 * ProjectFromGeographic maps 4326 coordinates to the destination. Setting the source or the
 * destination drops both cached transformations, and the next projection call rebuilds them. Each
 * is built either from an EPSG code or, when the system carries PCS values, from a GDAL projection
 * method whose parameters are matched by name. Two pieces of process-wide state are set once: the
 * GDAL_DATA and PROJ_LIB options, and the GDAL method-name list, whose indexes tie
 * GetProjectionMethods to GetProjectionParameters and to GetSpatialReferenceFromValues.
 */
package com.ZalviVik.SRS;

import com.ZalviVik.Base.STReport;
import com.ZalviVik.Utility.STStringUtil;

import java.io.File;
import java.util.Vector;

import org.gdal.gdal.gdal;
import org.gdal.osr.CoordinateTransformation;
import org.gdal.osr.SpatialReference;
import org.gdal.osr.osr;

///////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * This class wraps the GDAL projection system.
 */
///////////////////////////////////////////////////////////////////////////////////////////////////
public class STProjectorGDAL extends STProjector
{
    /**
     * Maps each GDAL parameter name to a standard parameter type. The mapping is many-to-one:
     * pseudo_standard_parallel_1, latitude_of_center and longitude_of_center share their type with
     * standard_parallel_1, latitude_of_origin and central_meridian. All the GDAL names are
     * distinct, so a name lookup finds at most one constant.
     */
    private enum ParameterMapping
    {
        false_easting(STProjectionParameter.PARAMETER.FALSE_EASTING,"false_easting"),
        false_northing(STProjectionParameter.PARAMETER.FALSE_NORTHING,"false_northing"),
        scale_factor(STProjectionParameter.PARAMETER.SCALE_FACTOR,"scale_factor"),
        azimuth(STProjectionParameter.PARAMETER.AZIMUTH,"azimuth"),
        rectified_grid_angle(STProjectionParameter.PARAMETER.RECTIFIED_GRID_ANGLE,"rectified_grid_angle"),
        latitude_of_point_1(STProjectionParameter.PARAMETER.LATITUDE_OF_POINT_1,"latitude_of_point_1"),
        latitude_of_point_2(STProjectionParameter.PARAMETER.LATITUDE_OF_POINT_2,"latitude_of_point_2"),
        longitude_of_point_1(STProjectionParameter.PARAMETER.LONGITUDE_OF_POINT_1,"longitude_of_point_1"),
        longitude_of_point_2(STProjectionParameter.PARAMETER.LONGITUDE_OF_POINT_2,"longitude_of_point_2"),
        standard_parallel_1(STProjectionParameter.PARAMETER.STANDARD_PARALLEL_1,"standard_parallel_1"),
        pseudo_standard_parallel_1(STProjectionParameter.PARAMETER.STANDARD_PARALLEL_1,"pseudo_standard_parallel_1"),
        standard_parallel_2(STProjectionParameter.PARAMETER.STANDARD_PARALLEL_2,"standard_parallel_2"),
        latitude_of_origin(STProjectionParameter.PARAMETER.LATITUDE_OF_ORIGIN,"latitude_of_origin"),
        latitude_of_center(STProjectionParameter.PARAMETER.LATITUDE_OF_ORIGIN,"latitude_of_center"),
        central_meridian(STProjectionParameter.PARAMETER.LONGITUDE_OF_ORIGIN,"central_meridian"),
        longitude_of_center(STProjectionParameter.PARAMETER.LONGITUDE_OF_ORIGIN,"longitude_of_center");

        /**
         * Standard type shared by every constant above that maps to it; the GDAL name below is
         * unique per constant.
         */
        STProjectionParameter.PARAMETER TheParameter;
        String TheParameterName;

        ParameterMapping(STProjectionParameter.PARAMETER NewParameter, String NewName)
        {
            TheParameter = NewParameter;
            TheParameterName = NewName;
        }
    };

    // Static properties
    private static boolean InitializedStaticProperties = false;
    /**
     * Raw GDAL method names as GDAL reports them. They are filled only by GetProjectionMethods,
     * and index i matches index i of StandardMethodNames.
     */
    private static String[] GDALMethodNames = null;
    /**
     * Display names, one per entry of GDALMethodNames. Null until GetProjectionMethods first runs,
     * which is also the cache test.
     */
    private static String[] StandardMethodNames = null;

    // Instance variables
    private boolean Initialized = false;
    /**
     * Source-to-4326 transformation. Null until Initialize runs, after Reset, when there is no
     * source, or when the source code is already 4326; a null value makes ProjectToGeographic
     * leave its arrays untouched.
     */
    private CoordinateTransformation ToGeographicTransformation = null;
    /**
     * 4326-to-destination transformation, with the same null cases as above applied to the
     * destination.
     */
    private CoordinateTransformation FromGeographicTransformation = null;

    ///////////////////////////////////////////////////////////////////////////
    /**
     * This returns a standardized name for a projection method. The GDAL names may be a little
     * weird.  This just cleans it up a little bit.
     */
    ///////////////////////////////////////////////////////////////////////////
    private static String ConvertGDALToStandardMethodName(String GDALMethodName)
    {
        String StandardMethodName = null;

        if(GDALMethodName != null)
        {
            StandardMethodName = GDALMethodName;

            // Only the exact name "Albers" is expanded; other names that contain Albers pass
            // through unchanged.
            if(StandardMethodName.equals("Albers"))
            {
                StandardMethodName = "Albers Conic Equal Area";
            }
            // These two replacements run before hyphens and underscores become spaces, so
            // "Conformal Conic" matches only names that already contain that phrase with a space.
            StandardMethodName = StandardMethodName.replace("Molodensky","Molodenski");
            StandardMethodName = StandardMethodName.replace("Conformal Conic", "Conic Conformal");

            // Example: "Transverse_Mercator" becomes "Transverse Mercator" here, and
            // "Oblique_Stereographic" becomes "Oblique Stereographic".
            StandardMethodName = StandardMethodName.replace("-"," ");
            StandardMethodName = StandardMethodName.replace("_"," ");
            StandardMethodName = StandardMethodName.replace("(","");
            StandardMethodName = StandardMethodName.replace(")","");

            // Trimming removes any trailing space, so the loop below always finds a character
            // after each space it handles. If a name is empty after trimming, the substring call a
            // few lines down throws.
            StandardMethodName = StandardMethodName.trim();

            StandardMethodName = STStringUtil.FirstCharCaps(StandardMethodName);

            String FirstChar = StandardMethodName.substring(0,1);
            StandardMethodName = FirstChar.toUpperCase() + StandardMethodName.substring(1);

            // Now make the first letter after each space capital
            int Index = StandardMethodName.indexOf(" ");
            // Uppercases the character after each space. A second space in a row is "uppercased"
            // unchanged, and the search resumes just past the current index, so every space is
            // visited once.
            while(Index != -1)
            {
                FirstChar = StandardMethodName.substring(Index + 1,Index + 2);
                StandardMethodName = StandardMethodName.substring(0,Index + 1) + FirstChar.toUpperCase() +
                                      StandardMethodName.substring(Index + 2);
                Index = StandardMethodName.indexOf(" ",Index+1);
            }
        }

        return StandardMethodName;
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * I get the standard parameter from the GDAL parameter name.
     */
    ///////////////////////////////////////////////////////////////////////////
    private STProjectionParameter.PARAMETER GetProjectionParameterFromName(String Name)
    {
        // Returns null for names that are not in ParameterMapping. GetSpatialReferenceFromValues
        // then falls back to matching on the original GDAL name.
        STProjectionParameter.PARAMETER Result = null;

        // Looks up the parameter from the name mapping
        ParameterMapping[] TheParameters = ParameterMapping.values();
        for(int i=0;i<TheParameters.length;i++)
        {
            // The loop has no break, so the last match wins. Because the names are unique, there
            // is only ever one match.
            if(TheParameters[i].TheParameterName.equals(Name))
            {
                Result = TheParameters[i].TheParameter;
            }
        }

        return Result;
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Initialize any static properties of the class.
     */
    ///////////////////////////////////////////////////////////////////////////
    private static void InitializeStaticProperties() throws Exception
    {
        // The flag is set only after both folders are found and the options are applied. If the
        // method throws, the flag stays false and the next call checks again.
        if(!InitializedStaticProperties)
        {
            String BaseLibraryPath = System.getProperty("user.dir");
            // Can be 64 or 32 depending on the computer
            String SystemBitWidth = System.getProperty("sun.arch.data.model");

            // The path is built with the separators of the system it runs on.
            BaseLibraryPath = BaseLibraryPath.replace("/",File.separator);
            // Example: with a working directory of /opt/app on a 64-bit JVM, this gives
            // /opt/app/STLibraries64/gdal-data, and the line below gives
            // /opt/app/STLibraries64/proj_lib.
            String TheGDAL_DATAPath = BaseLibraryPath + File.separator + "STLibraries" + SystemBitWidth + File.separator + "gdal-data";
            String TheProjLibPath = BaseLibraryPath + File.separator + "STLibraries" + SystemBitWidth + File.separator + "proj_lib";

            File GDAL_DataFile = new File(TheGDAL_DATAPath);
            File ProgLibFile = new File(TheProjLibPath);

            if(!GDAL_DataFile.exists() || !ProgLibFile.exists())
            {
                throw new Exception("Sorry, can't find the STLibraries" + SystemBitWidth + 
                                    " folder.  It should be in the folder you ran BlueSpray from.  " +
                                    "Without this library, you can run BlueSpray but most of the " + 
                                    "file formats and the GDAL projections will not be available.");
            }

            // These GDAL configuration options tell GDAL and PROJ where to find their data files.
            // They need to be set before EPSG codes can be imported.
            gdal.SetConfigOption("GDAL_DATA",TheGDAL_DATAPath);
            gdal.SetConfigOption("PROJ_LIB",TheProjLibPath);

            InitializedStaticProperties = true;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Get a coordinate transformation between two spatial projections, uses EPSG codes.
     */
    ///////////////////////////////////////////////////////////////////////////
    private CoordinateTransformation GetCoordinateTransformation(int SourceEPSGCode, int DestinEPSGCode) throws Exception
    {
        CoordinateTransformation TheTransform = null;

        // Equal codes yield null rather than an identity transformation. For example, a
        // destination with code 4326 makes ProjectFromGeographic a no-op that leaves the arrays as
        // they are.
        if(SourceEPSGCode != DestinEPSGCode)
        {
            SpatialReference TheDestinSR = new SpatialReference();
            TheDestinSR.ImportFromEPSG(DestinEPSGCode);

            SpatialReference TheSourceSR = new SpatialReference();
            TheSourceSR.ImportFromEPSG(SourceEPSGCode);

            // The transformation maps source coordinates to destination coordinates; callers
            // choose the direction by the order of the codes.
            TheTransform = new CoordinateTransformation(TheSourceSR,TheDestinSR);
        }

        return TheTransform;
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Tell this projector to initialize itself based on the source and destin.
     */
    ///////////////////////////////////////////////////////////////////////////
    private void Initialize() throws Exception
    {
        // Runs on every call but does real work only once per process. It comes first so that GDAL
        // can find its data before any EPSG import below.
        InitializeStaticProperties();

        // Both transformations are built together, and the flag is set only at the end. If either
        // build throws, the next projection call retries from the start.
        if(!Initialized)
        {
            STSRS TheDestin = GetDestin();

            if(TheDestin != null)
            {
                // A destination that carries PCS values is built from its method and parameters;
                // any other destination is built from its EPSG code.
                if(TheDestin.GetProjectionSystem() instanceof STPCSValues)
                {
                    SpatialReference SourceSpatialReference = new SpatialReference();

                    // The first 4326 import is where missing GDAL data shows up, so its failure is
                    // turned into a message about the library folder.
                    try
                    {
                        SourceSpatialReference.ImportFromEPSG(4326);
                    }
                    catch(Exception e)
                    {
                        throw new Exception("Sorry, it looks like the libraries (LibraryXX folder) cannot be found.");
                    }

                    // May throw if a parameter value is not numeric or if no GDAL parameter
                    // matches.
                    SpatialReference DestinSpatialReference = GetSpatialReferenceFromValues(TheDestin);

                    FromGeographicTransformation = new CoordinateTransformation(SourceSpatialReference,
                                                                                DestinSpatialReference);
                }
                else
                {
                    FromGeographicTransformation = GetCoordinateTransformation(4326,TheDestin.GetEPSGCode());
                }
            }

            // The source side mirrors the destination side, with 4326 as the target instead of the
            // origin. A null source leaves ToGeographicTransformation null.
            STSRS Source = GetSource();
            if(Source != null)
            {
                if(Source.GetProjectionSystem() instanceof STPCSValues)
                {
                    SpatialReference DestinSpatialReference = new SpatialReference();
                    DestinSpatialReference.ImportFromEPSG(4326);

                    SpatialReference SourceSpatialReference = GetSpatialReferenceFromValues(Source);

                    ToGeographicTransformation = new CoordinateTransformation(SourceSpatialReference,
                                                                              DestinSpatialReference);
                }
                else
                {
                    ToGeographicTransformation = GetCoordinateTransformation(Source.GetEPSGCode(),4326);
                }
            }

            Initialized = true;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Reset this projector to the not initialize state. This expects the source or destin to have just
     * changed.
     */
    ///////////////////////////////////////////////////////////////////////////
    private void Reset()
    {
        // Clearing the flag makes the next ProjectToGeographic or ProjectFromGeographic call
        // rebuild both transformations from the current source and destination.
        Initialized = false;
        ToGeographicTransformation = null;
        FromGeographicTransformation = null;
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Get a GDAL spatial reference from the given SRS.  Obviously the SRS must have PCS values.
     */
    ///////////////////////////////////////////////////////////////////////////
    private SpatialReference GetSpatialReferenceFromValues(STSRS TheSRS) throws Exception
    {
        SpatialReference DestinSpatialReference = null;

        // Precondition: the projection system has PCS values. Initialize calls this only after an
        // instanceof STPCSValues check.
        STPCSValues TheValues = TheSRS.GetProjectionSystem().GetPCSValues();
        String ProjectionMethodName = TheValues.GetProjectionMethodName();
        int NumParameters = TheValues.GetNumParameters();
        STProjectionParameter[] TheRequestedParameters = TheValues.GetParameters();

        // The result indexes GDALMethodNames, so that array must already have been filled by
        // GetProjectionMethods. An index of -1 leaves the reference null.
        int ProjectionMethodIndex = GetProjectionMethodIndex(ProjectionMethodName,TheRequestedParameters);
        if(ProjectionMethodIndex != -1)
        {
            // GDAL is given its own method name, not the display name, because only the raw name
            // is known to GDAL.
            String OriginalMethodName = GDALMethodNames[ProjectionMethodIndex];
            DestinSpatialReference = new SpatialReference();
            DestinSpatialReference.SetProjection(OriginalMethodName);

            String[] UserName = new String[1];
            String TheGDALParameterList[] = osr.GetProjectionMethodParameterList(OriginalMethodName,UserName);

            // Loops over NumParameters, so the parameter array must hold at least that many
            // entries.
            for(int i1=0;i1<NumParameters;i1++)
            {
                // Every value is parsed as a double. A non-numeric string throws
                // NumberFormatException out of this method.
                String ValueString = TheRequestedParameters[i1].GetStringValue();
                STProjectionParameter.PARAMETER TheParameter = TheRequestedParameters[i1].GetParameterType();

                //!! Very primitive, I need to get more specific here
                double ParameterValue = Double.parseDouble(ValueString);

                // Find the matching parameter
                boolean Match = false;
                // Every GDAL parameter whose mapped standard parameter equals the requested one is
                // set. Several GDAL names share one standard parameter (for example
                // latitude_of_origin and latitude_of_center), so one requested value can fill more
                // than one GDAL parameter. A requested parameter with no standard type sets only the
                // GDAL parameter of its own original name.
                for(int j=0;j<TheGDALParameterList.length;j++)
                {
                    String Name[] = new String[1];
                    String Type[] = new String[1];
                    double Value[] = new double[10];
                    osr.GetProjectionMethodParamInfo(OriginalMethodName, TheGDALParameterList[j], Name, Type, Value);
                    // Matching uses the GDAL parameter name from the method's list; the outputs of
                    // the info call above are not read here.
                    String TheName = TheGDALParameterList[j];

                    STProjectionParameter.PARAMETER DefaultParameter = GetProjectionParameterFromName(TheName);

                    if(DefaultParameter == TheParameter && (TheParameter != null || TheName.equals(TheRequestedParameters[i1].GetOriginalName())))
                    {
                        DestinSpatialReference.SetProjParm(TheName,ParameterValue);
                        Match = true;
                    }
                }
                // A requested parameter that sets no GDAL parameter aborts the whole reference,
                // instead of being skipped.
                if(!Match)
                {
                    throw new Exception("Sorry, could not find a matching projection parameter");
                }
            }
        }

        return DestinSpatialReference;
    }

    // Transforms the points in place; a failure stops the transformation of the remaining points
    private void TransformPoints(CoordinateTransformation TheTransform, double[] TheXArray, double[] TheYArray)
       throws Exception
    {
        double[] Result = null;

        // A null transformation, for example from equal EPSG codes, leaves both arrays unchanged.
        if(TheTransform != null)
        {
            try
            {
                // The X and Y arrays are assumed to have the same length; X sets the count.
                for(int i=0;i<TheXArray.length;i++)
                {
                    // GDAL works on an x, y, z triple in place, so the height is given as 0. Only
                    // the new x and y are copied back.
                    Result = new double[]{TheXArray[i],TheYArray[i],0};
                    TheTransform.TransformPoint(Result);
                    TheXArray[i] = Result[0];
                    TheYArray[i] = Result[1];
                }
            }
            catch(Exception e)
            {
                int i = 12;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Return the name of this projection system.
     */
    ///////////////////////////////////////////////////////////////////////////
    public String toString()
    {
        return "GDAL Projector";
    }

    //---------------------------------------------------------------------------------------------
    /**
     * Override to deal with reset
     */
    //---------------------------------------------------------------------------------------------
    public final void SetDestin(STSRS New)
    {
        // The base class stores the new system; Reset then discards transformations built for the
        // old one.
        super.SetDestin(New);

        Reset();
    }

    //---------------------------------------------------------------------------------------------
    /**
     * Override to deal with reset
     */
    //---------------------------------------------------------------------------------------------
    public final void SetSource(STSRS New)
    {
        // Same as SetDestin: any change of source forces a rebuild on the next projection call.
        super.SetSource(New);

        Reset();
    }

    //---------------------------------------------------------------------------------------------
    /**
     * Return an array with all the projection methods in it. The names are read from GDAL
     * once and cached.
     */
    //---------------------------------------------------------------------------------------------
    public final String[] GetProjectionMethods() throws Exception
    {
        // Built once per process. Later calls return copies of the cached array and do not query
        // GDAL again.
        if(StandardMethodNames == null)
        {
            InitializeStaticProperties();

            // GDAL returns a raw Vector, so each element is cast to String. The order is kept so
            // that both arrays share indexes.
            Vector TheMethods = osr.GetProjectionMethods();
            int NumMethods = TheMethods.size();

            GDALMethodNames = new String[NumMethods];
            for(int i=0;i<NumMethods;i++)
            {
                String TheMethodName = (String) (TheMethods.get(i));
                GDALMethodNames[i] = TheMethodName;
            }

            StandardMethodNames = new String[NumMethods];
            for(int i=0;i<NumMethods;i++)
            {
                StandardMethodNames[i] = ConvertGDALToStandardMethodName(GDALMethodNames[i]);
            }
        }

        // The clone keeps callers from changing the cached display names. Its indexes are the ones
        // GetProjectionParameters expects.
        return StandardMethodNames.clone();
    }

    //---------------------------------------------------------------------------------------------
    /**
     * Get the projection parameters for the projection method with the given index.
     */
    //---------------------------------------------------------------------------------------------
    public final STProjectionParameter[] GetProjectionParameters(int ProjectionMethodIndex) throws Exception
    {
        STProjectionParameter[] Result = null;

        // Precondition: GetProjectionMethods has already run. Otherwise GDALMethodNames is still
        // null, and an index outside the array throws.
        String GDALMethodName = GDALMethodNames[ProjectionMethodIndex];

        if(GDALMethodName != null)
        {
            InitializeStaticProperties();

            // Query for method parameter info
            String[] UserName = new String[1];
            // Returns the GDAL parameter names that this method accepts, in GDAL's order. One
            // STProjectionParameter is built per name.
            String TheParameterList[] = osr.GetProjectionMethodParameterList(GDALMethodName,UserName);

            Result = new STProjectionParameter[TheParameterList.length];

            // For the current parameter
            for(int j=0;j<TheParameterList.length;j++)
            {
                Result[j] = new STProjectionParameter();

                String Name[] = new String[1];
                String Type[] = new String[1];
                double Value[] = new double[10];
                osr.GetProjectionMethodParamInfo(GDALMethodName, TheParameterList[j], Name, Type, Value);

                // The parameter type is null if the GDAL name is not in the mapping
                String TheName = TheParameterList[j];

                // Unmapped GDAL names get a null type. The original name stored below then lets
                // GetSpatialReferenceFromValues match them exactly.
                Result[j].SetParameterType(GetProjectionParameterFromName(TheName));

                // This should not be used by the interface, it is only here for later
                // internal matching with the library
                Result[j].SetOriginalName(TheName);

                // The default value that GDAL writes into Value[0] becomes the starting string
                // value, for example "0.0".
                Result[j].SetStringValue(Double.toString(Value[0]));

                // Default values for the standard parallels
                if(TheName.equals("standard_parallel_1"))
                {
                    // The two standard parallels get fixed starting values, 60 and 30, in place of
                    // GDAL's defaults.
                    Result[j].SetStringValue("60");
                }
                if(TheName.equals("standard_parallel_2"))
                {
                    Result[j].SetStringValue("30");
                }

                int i=12;
            }
        }

        return Result;
    }

    //---------------------------------------------------------------------------------------------
    /**
     * Projects the provided arrays, which show specific points that should be projected on their own.
     * No interpolation required. The coordinates in the arrays are replaced with the projected ones.
     */
    //---------------------------------------------------------------------------------------------
    public final void ProjectFromGeographic(double[] TheXArray, double[] TheYArray) throws Exception
     {
        // Builds the transformations lazily on the first call after construction or after a source
        // or destination change.
        Initialize();

        // Null when there is no destination or the destination is 4326 itself. In either case the
        // coordinates are returned unchanged.
        if(FromGeographicTransformation != null)
        {
            TransformPoints(FromGeographicTransformation,TheXArray,TheYArray);
        }
    }

    //---------------------------------------------------------------------------------------------
    /**
     * Unprojects the provided arrays, which show specific points that should be projected on their own.
     * No interpolation required. The coordinates in the arrays are replaced with the unprojected ones.
     */
    //---------------------------------------------------------------------------------------------
    public final void ProjectToGeographic(double[] TheXArray, double[] TheYArray) throws Exception
    {
        // Shares Initialize with ProjectFromGeographic, so both transformations are built on
        // whichever call comes first.
        Initialize();

        // Null when there is no source or the source is 4326 itself, so the arrays stay as given.
        if(ToGeographicTransformation != null)
        {
            TransformPoints(ToGeographicTransformation,TheXArray,TheYArray);
        }
    }

    /**
     * Runs a manual round trip of one point: a NAD27 geographic source and a WGS 84 geographic
     * destination, with any error passed to STReport.
     */
    public static void main(String[] args)
    {
        System.out.println("Hello world");

        try
        {
            STProjectorGDAL TheProjector = new STProjectorGDAL();

            STSRS Source = STSRS.NewGeographic(STGCS.NAD27);
            STSRS Destin = STSRS.NewGeographic(STGCS.WGS_84);
            // Each setter resets the projector, so the first projection call below initializes
            // with both systems in place.
            TheProjector.SetSource(Source);
            TheProjector.SetDestin(Destin);

            double Long = -123;
            double Lat = 45;

            // Calls the two-value overloads. The coordinate returned here is fed straight back to
            // ProjectFromGeographic.
            double[] Coordinate = TheProjector.ProjectToGeographic(Long,Lat);
            TheProjector.ProjectFromGeographic(Coordinate[0],Coordinate[1]);

            int i = 12;
        }
        catch(Exception e)
        {
            STReport.Error(e);
        }

        // Ends the JVM explicitly once the round trip has finished or its error has been reported.
        System.exit(0);
    }
}
