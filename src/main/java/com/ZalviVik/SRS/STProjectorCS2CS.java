/*
 * Transforms coordinate arrays in place by running the external PROJ cs2cs program. Points are
 * written to a text file under C:\Temp, and an argument list of PROJ.4 "+key=value" terms is
 * built. The process then starts with the environment from Setup, and its redirected standard
 * output is parsed back into the caller's arrays. The PROJECTION_METHOD table turns an SRS's
 * projection method name into a +proj code plus an ordered list of PROJ4_PARAM keys that must line
 * up with the SRS's parameter values. Static helpers project a whole longitude/latitude grid and
 * write it, along with a per-projection index, as JavaScript/JSON files. Input and output files
 * live at fixed paths, so each call overwrites the files of the call before it.
 */
package com.ZalviVik.SRS;

import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Utility.STStringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Map;

/**
 * Projector whose transforms all go through cs2cs; the inherited GetSource and GetDestin supply
 * the systems on either side of "+to".
 */
public class STProjectorCS2CS extends STProjector
{
    /**
     * Filled lazily by GetProjectionMethods with every method's Name, in enum declaration order.
     * TheProjectionCodes holds the matching +proj codes at the same indexes, so the two arrays are
     * always built together.
     */
    private static String [] TheProjectionMethods = null;
    private static String [] TheProjectionCodes = null;

    /**
     * Kind of unit a parameter value is measured in; the scale-factor entries use UNKNOWN since
     * they carry no unit.
     */
    private enum UNITS 
        { UNKNOWN, ANGULAR, LINEAR };

    /**
     * PROJ.4 parameters that a projection method can take. Code is the key written as
     * "+Code=value" on the cs2cs command line, and Name is the label returned by toString.
     * Default, Min and Max give a suggested value and bounds, and Units says how the value is
     * measured.
     */
    private enum PROJ4_PARAM
    {
        LATITUDE_OF_FIRST_PARALLEL("lat_1", "Latitude of first parallel", 30, -90, 90, UNITS.ANGULAR),
        LATITUDE_OF_SECOND_PARALLEL("lat_2", "Latitude of second parallel", 60, -90, 90, UNITS.ANGULAR),
        LATITUDE_OF_ORIGIN("lat_0", "Latitude of Origin", 0, -90, 90, UNITS.ANGULAR),
        LONGITUDE_OF_ORIGIN("lon_0", "Longitude of Origin", 0, -90, 90, UNITS.ANGULAR),
        AZIMUTH("alpha", "Azimuth", 45, 0, 90, UNITS.ANGULAR),
        LATITUDE_OF_TRUE_SCALE("lat_ts", "Latitude of True Scale", 0, -90, 90, UNITS.ANGULAR),
        LONGITUDE_OF_CENTER("lonc", "Longitude of Projection Center", 0, -90, 90, UNITS.ANGULAR),
        FALSE_EASTING("x_0", "False Easting", 0, -40000000, 40000000, UNITS.LINEAR),
        FALSE_NORTHING("y_0", "False Northing", 0, -40000000, 40000000, UNITS.LINEAR),
        K_FACTOR("k", "K Factor", 1, 0, 40000000, UNITS.UNKNOWN),
        SATELLITE_HEIGHT("h", "Satellite Height", 1000000000, 0, 40000000, UNITS.LINEAR),
        SCALE_ON_INITIAL_LINE("k_0", "Scale on Initial Line", 1, 0, 10000000, UNITS.UNKNOWN);

        private String Code;
        private String Name;
        private double Default;
        private double Min;
        private double Max;
        private UNITS Units;

        /**
         * Returns the readable Name rather than the constant's identifier, so printing
         * LATITUDE_OF_ORIGIN gives "Latitude of Origin".
         */
        public String toString()
        {
            return(Name);
        }

        public String GetCode() 
            { return(Code); };

        public String GetName() 
            { return(Name); };

        public double GetDefault()
            { return(Default); }

        public double GetMin()
            { return(Min); }

        public double GetMax()
            { return(Max); }

        public UNITS GetUnits()
            { return(Units); }

        /**
         * Each constant passes key, label, default, min, max and units in that order.
         */
        PROJ4_PARAM(String NewCode, String NewName, double NewDefault, double NewMin, double NewMax, UNITS NewUnits )
        {
            Code = NewCode;
            Name = NewName;
            Default = NewDefault;
            Min = NewMin;
            Max = NewMax;
            Units = NewUnits;
        }
    }

    /**
     * Supported cs2cs projection methods. Each constant carries the +proj code and the display
     * Name used for lookup. It also holds an EPSG method code (-1 when none is recorded), the
     * PROJ4_PARAM keys in the order the SRS supplies its values, an optional note and a reference
     * page.
     */
    private enum PROJECTION_METHOD 
    { 
        ALBERS_EQUAL_AREA_CONIC("aea", "Albers Equal-Area Conic", 9822,
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.LATITUDE_OF_ORIGIN, PROJ4_PARAM.LATITUDE_OF_FIRST_PARALLEL, PROJ4_PARAM.LATITUDE_OF_SECOND_PARALLEL, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, null,
                "http://www.remotesensing.org/geotiff/proj_list/albers_equal_area_conic.html"), 
        AZIMUTHAL_EQUIDISTANT("aeqd", "Azimuthal Equidistant", -1, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.LATITUDE_OF_ORIGIN, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, null,
                "http://www.remotesensing.org/geotiff/proj_list/azimuthal_equidistant.html"), 
        CASSINI_SOLDNER("cass", "Cassini-Soldner", 9806, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.LATITUDE_OF_ORIGIN, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, null,
                "http://www.remotesensing.org/geotiff/proj_list/cassini_soldner.html"), 
        CYLINDRICAL_EQUAL_AREA("cea", "Cylindrical Equal Area", -1, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.LATITUDE_OF_ORIGIN, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, null,
                "http://www.remotesensing.org/geotiff/proj_list/cylindrical_equal_area.html"), 
        ECKERT_IV("eck4", "Eckert IV", -1, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, null, 
                "http://www.remotesensing.org/geotiff/proj_list/eckert_iv.html"), 
        ECKERT_VI("eck6", "Eckert VI", -1, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, null, 
                "http://www.remotesensing.org/geotiff/proj_list/eckert_vi.html"), 
        EQUADISTANT_CONIC("eqdc", "Equidistant Conic", -1, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.LATITUDE_OF_ORIGIN,
                  PROJ4_PARAM.LATITUDE_OF_FIRST_PARALLEL, PROJ4_PARAM.LATITUDE_OF_SECOND_PARALLEL, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, null, 
                "http://www.remotesensing.org/geotiff/proj_list/equidistant_conic.html"), 
        GALL_STEROGRAPHIC("gall", "Gall Stereographic", -1, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.LATITUDE_OF_TRUE_SCALE, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, null,
                "http://www.remotesensing.org/geotiff/proj_list/gall_stereographic.html"), 
        GEOSTATIONARY_STATELLITE_VIEW("geos", "GEOS - Geostationary Satellite View", -1, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.SATELLITE_HEIGHT, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, null,
                ""),
        GNOMONIC("gnom", "Gnomonic", -1, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.LATITUDE_OF_ORIGIN, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, null,
                "http://www.remotesensing.org/geotiff/proj_list/gnomonic.html"),

        KROVAL_OBLIQUE_CONIC_CONFORMAL("krovak", "Krovak Oblique Conic Conformal", 9819, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.LATITUDE_OF_ORIGIN, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING, PROJ4_PARAM.SCALE_ON_INITIAL_LINE}, null,
                "http://www.remotesensing.org/geotiff/proj_list/krovak.html"), 
        LAMBERT_AZIMUTHAL_EQUAL_AREA("laea", "Lambert Azimuthal Equal Area", 9820, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.LATITUDE_OF_ORIGIN, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, null,
                "http://www.remotesensing.org/geotiff/proj_list/lambert_azimuthal_equal_area.html"), 
        /**
         * Shares the "lcc" code with LAMBERT_CONIC_CONFORMAL_2SP. The two differ only in Name and
         * parameter list, and because lookup goes by Name, the 1SP entry is what yields a scale
         * factor in place of two standard parallels.
         */
        LAMBERT_CONIC_CONFORMAL_1SP("lcc", "Lambert Conic Conformal (1SP)", -1, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.LATITUDE_OF_ORIGIN, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING, PROJ4_PARAM.SCALE_ON_INITIAL_LINE}, null,
                "http://www.remotesensing.org/geotiff/proj_list/lambert_conic_conformal_1sp.html"), 
        LAMBERT_CONIC_CONFORMAL_2SP("lcc", "Lambert Conic Conformal (2SP)", 9802, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.LATITUDE_OF_ORIGIN,
                  PROJ4_PARAM.LATITUDE_OF_FIRST_PARALLEL, PROJ4_PARAM.LATITUDE_OF_SECOND_PARALLEL, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, null,
                "http://www.remotesensing.org/geotiff/proj_list/lambert_conic_conformal_2sp.html"), 
        /**
         * Both Mercator entries emit "+proj=merc"; with the same input position, 1SP maps its
         * second value to k_0 while 2SP maps it to lat_ts.
         */
        MERCATOR_1SP("merc", "Mercator (1SP)", 9802, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.SCALE_ON_INITIAL_LINE, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, null,
                "http://www.remotesensing.org/geotiff/proj_list/mercator_1sp.html"), 
        MERCATOR_2SP("merc", "Mercator (2SP)", 9802, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.LATITUDE_OF_TRUE_SCALE, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, null,
                "http://www.remotesensing.org/geotiff/proj_list/mercator_2sp.html"), 
        MILLER_CYLINDRICAL("mill", "Miller Cylindrical", -1, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.LATITUDE_OF_ORIGIN, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, null,
                "http://www.remotesensing.org/geotiff/proj_list/miller_cylindrical.html"), 
        MOLLWEIDE("moll", "Mollweide", -1, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_CENTER, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, null,
                "http://www.remotesensing.org/geotiff/proj_list/mollweide.html"), 
        NEW_ZEALAND_MAP_GRID("nzmg", "New Zealand Map Grid", 9811, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LATITUDE_OF_ORIGIN, PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, null,
                "http://www.remotesensing.org/geotiff/proj_list/new_zealand_map_grid.html"), 
        OBLIQUE_MERCATOR("omerc", "Oblique Mercator", -1, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_CENTER, PROJ4_PARAM.LATITUDE_OF_ORIGIN, PROJ4_PARAM.SCALE_ON_INITIAL_LINE, PROJ4_PARAM.AZIMUTH, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, 
                                                "Same as 'Hotine Oblique Mercator'",
                                                "http://www.remotesensing.org/geotiff/proj_list/oblique_mercator.html"), 
        OBLLIQUE_STEROGRAPHIC("sterea", "Oblique Stereographic", 9809, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.LATITUDE_OF_ORIGIN, PROJ4_PARAM.SCALE_ON_INITIAL_LINE, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, null,
                "http://www.remotesensing.org/geotiff/proj_list/oblique_stereographic.html"), 
        ORTHOGRAPHIC("ortho", "Orthographic", 9809, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.LATITUDE_OF_ORIGIN, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, null,
                "http://www.remotesensing.org/geotiff/proj_list/orthographic.html"), 
        /**
         * Polar Stereographic and Stereographic both emit "+proj=stere". The note about the
         * latitude of origin is only stored in Notes; AddProjectionToCommandList does not check it
         * when building the command.
         */
        POLAR_STEREOGRAPHIC("stere", "Polar Stereographic", 9810, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.LATITUDE_OF_ORIGIN, PROJ4_PARAM.LATITUDE_OF_TRUE_SCALE, PROJ4_PARAM.SCALE_ON_INITIAL_LINE, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, 
                                            "Latitude of Origin should be 90 for the north pole and -90 for the south pole",
                                            "http://www.remotesensing.org/geotiff/proj_list/polar_stereographic.html"),
        POLYCONIC("poly", "Polyconic", -1, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.LATITUDE_OF_ORIGIN, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, null,
                "http://www.remotesensing.org/geotiff/proj_list/polyconic.html"),
        ROBINSON("robin", "Robinson", -1, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LATITUDE_OF_ORIGIN, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, null,
                "http://www.remotesensing.org/geotiff/proj_list/robinson.html"), 
        SINUSOIDAL("sinu", "Sinusoidal", -1, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LATITUDE_OF_ORIGIN, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, null, 
                "http://www.remotesensing.org/geotiff/proj_list/sinusoidal.html"), 

        STEREOGRAPHIC("stere", "Stereographic", 9810, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.LATITUDE_OF_ORIGIN, PROJ4_PARAM.LATITUDE_OF_TRUE_SCALE, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, 
                                        "Latitude of Origin should be 90 for the north pole and -90 for the south pole",
                                        "http://www.remotesensing.org/geotiff/proj_list/stereographic.html"),
        TRANSVERSE_MERCATOR("tmerc", "Transverse Mercator", -1, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.LATITUDE_OF_ORIGIN, PROJ4_PARAM.K_FACTOR, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING},
                        "Same as 'Gauss Kruger",
                        "http://www.remotesensing.org/geotiff/proj_list/transverse_mercator.html"),
        VAN_DER_GRINTEN("vandg", "VanDerGrinten", -1, 
          new PROJ4_PARAM[] {PROJ4_PARAM.LONGITUDE_OF_ORIGIN, PROJ4_PARAM.FALSE_EASTING, PROJ4_PARAM.FALSE_NORTHING}, "Same as 'Gauss Kruger'",
                "http://www.remotesensing.org/geotiff/proj_list/vandergrinten.html");

        private String Code;
        private String Name;
        private String HTMLLink;
        /**
         * -1 where no code is recorded. Several entries share a value, e.g. 9802 on
         * LAMBERT_CONIC_CONFORMAL_2SP and both Mercator entries, so this number does not identify
         * a single method.
         */
        private int EPSGCode;
        private String Notes;

        /**
         * Ordered keys. AddProjectionToCommandList pairs entry i with the SRS's i-th parameter
         * value, so this order must match the order in which STPCSValues returns its parameters.
         */
        private PROJ4_PARAM [] TheParameters;

        /**
         * Arguments are code, display name, EPSG code, parameter keys, notes and then link; the
         * notes argument comes before the link.
         */
        PROJECTION_METHOD( String NewCode, String NewName, int NewEPSGCode, PROJ4_PARAM [] NewParameters, String NewNotes, String NewHTMLLink )
        {
            Code = NewCode;
            Name = NewName;
            EPSGCode = NewEPSGCode;
            TheParameters = NewParameters;
            Notes = NewNotes;
            HTMLLink = NewHTMLLink;
        }
    };

    /**
     * Embedded by Project, DatumShift and DatumShift2 in the output file name
     * C:\Temp\Output_<FileNumber>.txt; with the value 1, that name is Output_1.txt.
     */
    public static int FileNumber = 1;

    /**
     * Linear scan comparing Name exactly and case-sensitively with each constant's display Name,
     * not with its +proj code or identifier. The names are all distinct, so at most one matches.
     * When none does the result is null, and a null argument throws NullPointerException from
     * equals.
     */
    private static PROJECTION_METHOD GetMethodFromName( String Name )
    {
        PROJECTION_METHOD Result = null;
        PROJECTION_METHOD [] TheMethods = PROJECTION_METHOD.values();

        // The loop does not stop at a match; it always walks all constants, so with repeated names
        // the last would win.
        for( int i = 0; i < TheMethods.length; i++ )
        {
            if( Name.equals(TheMethods[i].Name) )
            {
                Result = TheMethods[i];
            }
        }

        return( Result );
    }

    /**
     * Prepares a ProcessBuilder for cs2cs: sets PATH and PROJ_LIB in the child's environment and
     * sets the child's working directory. It only changes the builder, so it has to run before
     * start() for the child process to see these settings.
     */
    private static void Setup( ProcessBuilder TheProcessBuilder ) throws Exception
    {
        // ====================================================================================
        // |  Get a reference to the environment object
        Map<String, String> env = TheProcessBuilder.environment();

        // ====================================================================================
        // |  Make the command line path the correct base directory
        env.put( "PATH", "C:\\Program Files\\QGIS 3.2\\bin\\" );

        // ====================================================================================
        // |  Set the PROJ_LIB path
        String TheFullPath = "C:\\Program Files\\QGIS 3.2\\share\\proj\\";
        // PROJ_LIB is where PROJ looks for its definition files, including the epsg file that the
        // "+init=epsg:" arguments built in DatumShift2 rely on.
        env.put( "PROJ_LIB", TheFullPath );

        // ====================================================================================
        // |  Point PATH at the GDAL data directory
        TheFullPath = "C:\\Program Files\\QGIS 3.2\\share\\gdal\\";
        env.put( "PATH", TheFullPath );

        // =====================================================================================
        // | Set the working directory of the process
        File TheDirectory = new File( "C:\\Program Files\\QGIS 3.2\\bin\\" );
        TheProcessBuilder.directory(TheDirectory);
    };

    /**
     * Writes one point per line, as "x y" or as "x y z" when Zs is given, which is the
     * whitespace-separated form cs2cs reads from a file argument. Ys, and Zs when present, must be
     * at least as long as Xs; an empty Xs gives no lines.
     */
    private void WriteArrayToFile( String InputFile, double [] Xs, double [] Ys, double [] Zs ) throws Exception
    {
        String [] TheLines = new String[Xs.length];

        for( int i = 0; i < Xs.length; i++ )
        {
            // Numbers use Java's double string form, so 2 is written as 2.0 and 0.00001 as 1.0E-5.
            TheLines[i] = "" + Xs[i] + " " + Ys[i];

            if( Zs != null )
            {
                TheLines[i] += " " + Zs[i];
            }
        }

        STFileText.SaveLines( InputFile,TheLines );
    }

    /**
     * Parses cs2cs output back into the arrays in place. Each line is expected as "x<TAB>y z": X
     * is the text before the tab, Y the text between the tab and the first space, and Z the rest.
     * For "123.45678\t456.78901 0.00000" the tab is at index 9 and the space at 19, giving
     * X=123.45678, Y from "\t456.78901" after trimming, and Z from "0.00000".
     */
    private void ReadArraysFromFile( String OutputFile, double [] Xs, double [] Ys, double [] Zs ) throws Exception
    {
        int Index = 0;
        int Index2 = 0;

        // Requests one line per point; entries that come back null are skipped below.
        String [] Lines = STFileText.LoadLines( OutputFile, Xs.length, STFileText.CHARSET.ASCII );

        // Zeroes every output first, so a point whose line is null or cannot be split ends up as 0
        // rather than keeping its input value.
        for( int i = 0; i < Xs.length; i++ )
        {
            Xs[i] = 0;
            Ys[i] = 0;
            if( Zs != null )
            {
                Zs[i] = 0;
            }
        }

        int Index3;
        for( int i = 0; i < Xs.length; i++ )
        {
            String line = Lines[i];

            if( line != null )
            {
                Index2 = line.indexOf('\t');
                Index3 = line.indexOf(' ');

                // Both a tab and a space are needed for a line to be parsed at all.
                if( Index2 != -1 && Index3 != -1 )
                {
                    String Temp = line.substring(0, Index2);
                    Xs[i] = STStringUtil.ParseDouble(Temp.trim(), false );

                    // Y runs from the tab up to the first space, so the tab must come before the
                    // first space; trim() strips the leading tab.
                    Temp = line.substring(Index2, Index3 );
                    Ys[i] = STStringUtil.ParseDouble( Temp.trim(), false );

                    // When Zs is null, the text after the space is cut out but not parsed.
                    Temp = line.substring(Index3);
                    if( Zs != null )
                    {
                        Zs[i] = STStringUtil.ParseDouble(Temp.trim(), false);
                    }
                }
                else
                {
                    // Only a bad first line raises an error; a bad later line leaves that point at
                    // zero.
                    if( i == 0 )
                    {
                        throw( new Exception("Sorry, a projection error occurred (" + line + ")" ));
                    }
                }
            }
        }
    }

    /**
     * Appends "+proj=<code>" and then one "+key=value" per parameter of the given system's
     * projected values. The method name must match a PROJECTION_METHOD Name, and the SRS may
     * supply no more values than that method lists, in the same order. Otherwise the lookup yields
     * null or the index runs past TheProj4Params.
     */
    private void AddProjectionToCommandList( STSRS TheDestin, ArrayList<String> CommandList ) throws Exception
        {
        STPCSValues TheValues = TheDestin.GetProjectionSystem().GetPCSValues();

        PROJECTION_METHOD TheMethod = GetMethodFromName( TheValues.GetProjectionMethodName());
        String TheCode = TheMethod.Code;

        CommandList.add( "+proj=" + TheCode );

        PROJ4_PARAM [] TheProj4Params = TheMethod.TheParameters;

        STProjectionParameter [] TheParameters = TheValues.GetParameters();

        if( TheParameters != null )
        {
            // Pairing is by position only. For Albers Equal-Area Conic, values 0 to 5 become
            // +lon_0, +lat_0, +lat_1, +lat_2, +x_0 and +y_0, whatever the SRS calls them. When
            // GetParameters returns null, only the +proj term is emitted.
            for (int i = 0; i < TheParameters.length; i++) {
                // |  Get the param code for PROJ4
                String TheProj4Code = TheProj4Params[i].Code;
                String StringValue = TheParameters[i].GetStringValue();

                CommandList.add("+" + TheProj4Code + "=" + StringValue);
            }
        }
    }

    /**
     * Runs a prepared cs2cs command and reads its results into the arrays. Standard output is
     * redirected into the numbered output file. Standard input gets nothing and is closed at once,
     * because the points come from the input file named on the command line.
     */
    private void Project( ProcessBuilder TheProcessBuilder, double [] Xs, double [] Ys, double [] Zs, int NumPoints ) throws Exception
    {
        Setup( TheProcessBuilder );
        String OutputFile = "C:\\Temp\\Output_" + FileNumber + ".txt";

        // Redirection must be set before start(). It replaces any earlier redirect on the builder,
        // so the file read back is always Output_<FileNumber>.txt.
        TheProcessBuilder.redirectOutput(new File(OutputFile));
        Process TheProcess = TheProcessBuilder.start();

        OutputStream TheOuputStream = TheProcess.getOutputStream();

        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(TheOuputStream));

        writer.flush();
        writer.close();

        // Blocks until cs2cs exits. Any non-zero exit code throws before the output file is read,
        // leaving the caller's arrays as they were.
        int exitValue = TheProcess.waitFor();
        if( exitValue != 0 )
        {
            throw( new Exception( "Sorry, there was a problem projecting" ));
        }
        else
        {
            ReadArraysFromFile( OutputFile, Xs, Ys, Zs );
        }
    }

    public String toString()
    {
        return( "CS2CS Projector" );
    }

    /**
     * Joins the arguments with single spaces into one line and saves it, so the exact command
     * about to run is kept in a batch file.
     */
    private static void DumpCommandList( ArrayList<String> CommandList, String FilePath ) throws Exception
    {
        int NumStrings = CommandList.size();
        String Temp = "";
        for( int i = 0; i < NumStrings; i++ )
        {
            if( i != 0 )
            {
                Temp += " ";
            }
            Temp += CommandList.get(i);
        }

        STFileText.SaveString( FilePath,  Temp );
    }

    /**
     * Projects WGS84 longitude/latitude into the destination SRS, overwriting Xs and Ys with
     * projected coordinates. Xs must hold longitudes and Ys latitudes, which is the order cs2cs
     * expects for +proj=latlong.
     */
    public void ProjectFromGeographic( double [] Xs, double [] Ys ) throws Exception
    {
        String InputFile = "c:\\Temp\\test2.txt";

        // =============================================================================
        //  Write the arrays out into a text file
        WriteArrayToFile( InputFile, Xs, Ys, null );

        // =============================================================================
        //  Create the command list for projecting
        ArrayList<String> CommandList = new ArrayList<>();

        // =============================================================================
        //  Add in all of the commands
        CommandList.add( "\"C:\\Program Files\\QGIS 3.2\\bin\\cs2cs.exe\"" );
        // Source side: geographic coordinates on WGS84. Everything after "+to" describes the
        // target system.
        CommandList.add( "+proj=latlong" );
        CommandList.add( "+datum=WGS84" );
        CommandList.add( "+to" );

        STSRS TheDestin = GetDestin();
        AddProjectionToCommandList( TheDestin, CommandList );

        // "-f %.5f" makes cs2cs print each output value with five decimals, e.g. 1234.5 as
        // 1234.50000.
        CommandList.add( "-f" );
        CommandList.add( "%.5f" );

        // The input file name comes after all options, so cs2cs reads points from it instead of
        // from standard input.
        CommandList.add( InputFile );

        DumpCommandList( CommandList, "C://Temp//Project.bat" );

        // =============================================================================
        //  Build the process and run it
        ProcessBuilder TheProcess2 = new ProcessBuilder( CommandList );

        // Zs is null, so only two columns are written, and any third output column is cut out but
        // not stored.
        Project( TheProcess2, Xs, Ys, null, Xs.length );
    }

    /**
     * The reverse of ProjectFromGeographic: the source SRS's projection comes before "+to" and
     * WGS84 geographic after it, so Xs and Ys come back as longitude and latitude.
     */
    public void ProjectToGeographic( double [] Xs, double [] Ys ) throws Exception
    {
        String InputFile = "c:\\Temp\\test2.txt";

        // =============================================================================
        //  Write the arrays out into a text file
        WriteArrayToFile( InputFile, Xs, Ys, null );

        // =============================================================================
        //  Create the command list for projecting
        ArrayList<String> CommandList = new ArrayList<>();

        // =============================================================================
        //  Add in all of the commands
        CommandList.add( "cs2cs" );

        STSRS TheSource = GetSource();
        AddProjectionToCommandList(  TheSource, CommandList );
        CommandList.add( "+to" );
        CommandList.add( "+proj=latlong" );
        CommandList.add( "+datum=WGS84" );

        CommandList.add( "-f" );
        CommandList.add( "%.5f" );

        CommandList.add( InputFile );

        DumpCommandList( CommandList, "C://Temp//Project.bat" );

        // =============================================================================
        //  Build the process and run it
        ProcessBuilder TheProcess2 = new ProcessBuilder( CommandList );

        Project( TheProcess2, Xs, Ys, null, Xs.length );
    }

    /**
     * Builds the method display names on the first call and returns the cached array afterwards.
     * The same array object is returned each time, so a caller's changes to it are seen by later
     * callers.
     */
    public String [] GetProjectionMethods() throws Exception
    {
        if( TheProjectionMethods == null )
        {
            PROJECTION_METHOD [] TheMethods = PROJECTION_METHOD.values();
            TheProjectionMethods = new String[TheMethods.length];
            TheProjectionCodes = new String[TheMethods.length];

            for (int i = 0; i < TheProjectionMethods.length; i++) {
                TheProjectionMethods[i] = TheMethods[i].Name;
                TheProjectionCodes[i] = TheMethods[i].Code;
            }
        }

        return( TheProjectionMethods );
    }

    /**
     * Shifts geographic points from NAD83 to NAD27 in place, third coordinate included; the point
     * count comes from Xs.length.
     */
    public void DatumShift( double [] Xs, double [] Ys, double [] Zs, int NumPoints ) throws Exception
    {
        String InputFile = "C:\\Temp\\Coordinates.txt";
        String OutputFile = "C:\\Temp\\Output_" + FileNumber + ".txt";

        WriteArrayToFile( InputFile, Xs, Ys, Zs );

        ProcessBuilder TheProcessBuilder = new ProcessBuilder("cs2cs",
                                                              "+proj=latlong",
                                                              "+datum=NAD83",
                                                              "+to",
                                                              "+proj=latlong",
                                                              "+datum=NAD27",
                                                              "-f", "%.5f", InputFile );

        TheProcessBuilder.redirectOutput( new File( OutputFile ));

        Project( TheProcessBuilder, Xs, Ys, Zs, 4 );
        ReadArraysFromFile( OutputFile, Xs, Ys, Zs );
    }

    /**
     * Like DatumShift, but both systems are chosen by EPSG code through "+init=epsg:N"; codes 4269
     * and 4267 give "+init=epsg:4269 +to +init=epsg:4267".
     */
    public void DatumShift2( double [] Xs, double [] Ys, double [] Zs, int NumPoints, int SourceEPSGCode, int DestinEPSGCode  ) throws Exception
    {
        String InputFile = "C:\\Temp\\Coordinates.txt";
        String OutputFile = "C:\\Temp\\Output_" + FileNumber + ".txt";

        WriteArrayToFile( InputFile, Xs, Ys, Zs );

        ProcessBuilder TheProcessBuilder = new ProcessBuilder("cs2cs",
                "+init=epsg:" + SourceEPSGCode,
                "+to",
                "+init=epsg:" + DestinEPSGCode,
                "-f", "%.5f", InputFile );

        TheProcessBuilder.redirectOutput( new File( OutputFile ));

        Project( TheProcessBuilder, Xs, Ys, Zs, 4 );
        ReadArraysFromFile( OutputFile, Xs, Ys, Zs );
    }

    /**
     * Result of GetGrid: the requested geographic bounds, the grid's size, the projected
     * coordinate of every node stored row by row, and the extent of those projected values.
     */
    private static class Grids
    {
        String Name;
        int NumColumns;
        int NumRows;

        double LongitudeMax;
        double LongitudeMin;
        double LatitudeMax;
        double LatitudeMin;

        double EastingMax;
        double EastingMin;
        double NorthingMax;
        double NorthingMin;

        double [][] Eastings;
        double [][] Northings;
        double [][] Longitudes;
        double [][] Latitudes;
    }

    /**
     * Builds a regular longitude/latitude grid and projects every node with cs2cs into the
     * projection named by ProjName, on WGS84 with central meridian 0. It returns the projected
     * values with their extent. Nodes start at LonMin and LatMin and advance by Step; rows follow
     * latitude and columns follow longitude.
     */
    public static Grids GetGrid( String ProjName, double LonMin, double LonMax, double LatMin, double LatMax, double Step ) throws Exception
    {
        String InputFile = "C:\\Temp\\Coordinates.txt";
        String OutputFile = "C:\\Temp\\Coordinates_Shifted.txt";

        Grids TheGrid = new Grids();

        TheGrid.LongitudeMax = LonMax;
        TheGrid.LongitudeMin = LonMin;
        TheGrid.LatitudeMax = LatMax;
        TheGrid.LatitudeMin = LatMin;
        TheGrid.Name = ProjName;

        // The count includes both ends. LonMin -180, LonMax 180 and Step 10 give floor(36)+1 = 37
        // columns, and -90..90 gives 19 rows. A range that is not a multiple of Step stops short
        // of the max: 0..25 by 10 gives three nodes, at 0, 10 and 20.
        double Temp = (Math.floor((LonMax - LonMin)/Step)) + 1;
        int NumColumns = (int) Temp;

        Temp = Math.floor((LatMax - LatMin)/Step) + 1;
        int NumRows = (int) Temp;

        TheGrid.NumColumns = NumColumns;
        TheGrid.NumRows = NumRows;

        double Lon;
        double Lat;

        double [][] Lats = new double [NumRows][];
        double [][] Lons = new double [NumRows][];

        Lat = LatMin;
        // Coordinates grow by repeated addition of Step, so for a step with no exact binary form,
        // such as 0.1, later nodes can differ slightly from LonMin + Column*Step.
        for( int Row = 0; Row < NumRows; Row++ )
        {
            Lats[Row] = new double [NumColumns];
            Lons[Row] = new double [NumColumns];
            Lon = LonMin;

            for( int Column = 0; Column < NumColumns; Column++ )
            {
                Lats[Row][Column] = Lat;
                Lons[Row][Column] = Lon;
                Lon += Step;
            }

            Lat += Step;
        }

        // Points are written row-major, longitude first, so output line Index equals
        // Row*NumColumns + Column; the reading loop below walks the same order.
        String [] TheLines = new String[NumRows * NumColumns];

        int Index = 0;
        for( int Row = 0; Row < NumRows; Row++ )
        {
            for( int Column = 0; Column < NumColumns; Column++ )
            {
                TheLines[Index] = Lons[Row][Column] + " " + Lats[Row][Column];
                Index++;
            }
        }

        STFileText.SaveLines( InputFile, TheLines );

        // =============================================================================
        //  Create the command list for projecting
        ArrayList<String> CommandList = new ArrayList<>();

        // =============================================================================
        //  Add in all of the commands
        CommandList.add( "\"C:\\Program Files\\QGIS 3.2\\bin\\cs2cs.exe\"" );
        CommandList.add( "+proj=latlong" );
        CommandList.add( "+datum=WGS84" );
        CommandList.add( "+to" );
        // Only the projection name, the WGS84 datum and +lon_0=0 are given; every other parameter
        // of that projection takes its cs2cs default.
        CommandList.add( "+proj=" + ProjName );
        CommandList.add( "+datum=WGS84" );
        CommandList.add( "+lon_0=0" );

        // No -f option is passed here, so cs2cs prints values in its default format.
        CommandList.add( InputFile );

        DumpCommandList( CommandList, "C:/Temp/Project.bat" );

        // =============================================================================
        //  Build the process and run it
        ProcessBuilder TheProcess = new ProcessBuilder( CommandList );
        TheProcess.redirectOutput( new File( OutputFile ));

        // Setup only touches the environment and directory, so calling it after redirectOutput
        // keeps the redirect.
        Setup( TheProcess );
        Process process = TheProcess.start();

        OutputStream TheOuputStream = process.getOutputStream();

        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(TheOuputStream));

        writer.flush();
        writer.close();

        // The exit code is printed, not checked; if cs2cs fails, reading or parsing the output
        // below throws instead.
        int exitValue = process.waitFor();
        System.out.println ("\n\nExit Value is " + exitValue);

        // A 10000-line limit is passed; the default 10-degree world grid from WriteOutGrid needs
        // 37 × 19 = 703 lines.
        String [] TheProjectedLines = STFileText.LoadLines( OutputFile, 10000, STFileText.CHARSET.ASCII );

        double [][] Eastings = new double[NumRows][];
        double [][] Northings = new double[NumRows][];
        double Easting;
        double Northing;
        double EastingMin = 0;
        double EastingMax = 0;
        double NorthingMax = 0;
        double NorthingMin = 0;

        Index = 0;
        for( int Row = 0; Row < NumRows; Row++ )
        {
            Eastings[Row] = new double[NumColumns];
            Northings[Row] = new double[NumColumns];

            for( int Column = 0; Column < NumColumns; Column++ )
            {
                try
                {
                    // Each output line is split on tabs and spaces, and only the first two tokens
                    // are used as easting and northing. A missing or unparsable line throws and
                    // aborts the whole grid.
                    String [] Tokens = TheProjectedLines[Index].split( "[\\t ]+" );
                    Index++;

                    Easting = Double.parseDouble(Tokens[0]);
                    Northing = Double.parseDouble(Tokens[1]);
                }
                catch( Exception e )
                {
                    throw( e );
                }

                // The first node seeds all four extent values, so the extent is right even when
                // every coordinate is negative or every one positive; zero never acts as a
                // starting bound.
                if( Row == 0 && Column == 0 )
                {
                    EastingMin = Easting;
                    EastingMax = Easting;
                    NorthingMax = Northing;
                    NorthingMin = Northing;
                }
                else
                {
                    if( Easting < EastingMin )
                    {
                        EastingMin = Easting;
                    }

                    if( Easting > EastingMax )
                    {
                        EastingMax = Easting;
                    }

                    if( Northing < NorthingMin )
                    {
                        NorthingMin = Northing;
                    }

                    if( Northing > NorthingMax )
                    {
                        NorthingMax = Northing;
                    }
                }

                Eastings[Row][Column] = Easting;
                Northings[Row][Column] = Northing;
            }
        }

        TheGrid.Eastings = Eastings;
        TheGrid.Northings = Northings;
        TheGrid.EastingMin = EastingMin;
        TheGrid.EastingMax = EastingMax;
        TheGrid.NorthingMin = NorthingMin;
        TheGrid.NorthingMax = NorthingMax;

        return( TheGrid );
    }

    /**
     * Projects the world at 10-degree spacing into the named projection. It writes the grid as one
     * JSON object to <Name>.js in the grid folder, holding the bounds, sizes, extents and the two
     * 2-D arrays.
     */
    public static void WriteOutGrid( String Name ) throws Exception
    {
        String FilePath = "C:\\Projects\\JavaScript projections\\GridFiles\\";
        String FileName = Name + ".js";
        // Name goes straight into "+proj=", so it must be a cs2cs projection code such as "robin",
        // not a display name.
        Grids TheGrids = GetGrid( Name, -180, 180, -90, 90, 10 );

        STJSONWriter TheWriter = new STJSONWriter();

        // Open must come first, and CloseObject must come before Close, so the object is finished
        // before the file is closed.
        TheWriter.Open( FilePath + FileName );
        TheWriter.OpenObject();

        TheWriter.WriteStringValueWithQuotes("Name", TheGrids.Name );
        TheWriter.Write( "NumColumns", TheGrids.NumColumns );
        TheWriter.Write( "NumRows" , TheGrids.NumRows );

        TheWriter.Write( "LongitudeMin", TheGrids.LongitudeMin );
        TheWriter.Write( "LongitudeMax", TheGrids.LongitudeMax );
        TheWriter.Write( "LatitudeMin", TheGrids.LatitudeMin );
        TheWriter.Write( "LatitudeMax", TheGrids.LatitudeMax );

        TheWriter.Write( "EastingMax", TheGrids.EastingMax );
        TheWriter.Write( "EastingMin", TheGrids.EastingMin );
        TheWriter.Write( "NorthingMax", TheGrids.NorthingMax );
        TheWriter.Write( "NorthingMin", TheGrids.NorthingMin );

        TheWriter.Write( "Eastings", TheGrids.Eastings );
        TheWriter.Write( "Northings", TheGrids.Northings );

        TheWriter.CloseObject();
        TheWriter.Close();
    }

    /**
     * Reads projection rows from ProjInfo2.csv and writes Projections.js, an object "Projections"
     * holding an array with one entry per selected projection. For each entry it also writes that
     * projection's grid file through WriteOutGrid.
     */
    public static void WriteInfo() throws Exception
    {
        String FilePath = "C:\\Projects\\JavaScript projections\\";
        String FileName = "ProjInfo2.csv";
        String OutputName = "Projections.js";

        String [] TheLines = STFileText.LoadLines( FilePath + FileName, 10000, STFileText.CHARSET.ASCII);

        // Row 0 is the header row; the loop starts at row 1 and splits each row itself.
        String [] TheCells = STFileText.SplitCSV( TheLines[0]);

        STJSONWriter TheWriter = new STJSONWriter();

        TheWriter.Open( FilePath + OutputName );
        TheWriter.OpenObject( "Projections" );
        TheWriter.OpenArray();

        String Use;
        String Name;
        String LongName;
        String Type;
        String Notes;
        boolean WriteOutGrid;


        int Count = 0;
        // Null rows are skipped, and the loop stops after 1000 projections have been written.
        for( int i = 1; i < TheLines.length && Count < 1000; i++ )
        {
            if( TheLines[i] != null )
            {
                TheCells = STFileText.SplitCSV(TheLines[i]);

                // Columns read are 0 Use, 1 the cs2cs code, 2 long name, 5 type and 6 notes;
                // columns 3 and 4 are not read.
                Use = TheCells[0];
                Name = TheCells[1];
                LongName = TheCells[2];
                Type = TheCells[5];
                Notes = TheCells[6];

                // Only rows whose Use cell is exactly "No" are taken, and only if every cell from
                // 7 through 29 is non-empty; a single empty cell in that range drops the row. A
                // row split into fewer than 30 cells throws ArrayIndexOutOfBoundsException here.
                if (Use.equals("No")) {
                    WriteOutGrid = true;

                    for (int j = 7; j < 30; j++) {
                        if (TheCells[j].equals("")) {
                            WriteOutGrid = false;
                        }
                    }

                    if (WriteOutGrid) {
                        TheWriter.OpenObject();
                        TheWriter.WriteStringValueWithQuotes("Name", Name );
                        TheWriter.WriteStringValueWithQuotes( "LongName", LongName );
                        TheWriter.WriteStringValueWithQuotes( "Type", Type );
                        TheWriter.CloseObject();

                        System.out.print("WritingOut " + Name + "\n");
                        // Count rises only for rows actually written, so the 1000 cap counts
                        // output entries, not rows read.
                        WriteOutGrid(Name);
                        Count++;
                    }
                }
            }
        }

        TheWriter.CloseArray();
        TheWriter.CloseObject();
        TheWriter.Close();
    }

    /**
     * Builds the projection index and grid files, then runs one NAD83-to-NAD27 shift of
     * C:\Temp\Coordinates.txt into Coordinates_Shifted.txt and prints cs2cs's exit code. Any
     * exception goes to STReport.Error, and the program still exits with status 0.
     */
    public static void main (String[] args)
    {
        System.out.println ("Hello world");

        try
        {
            WriteInfo();

            int j = -12;

            String InputFile = "C:\\Temp\\Coordinates.txt";
            String OutputFile = "C:\\Temp\\Coordinates_Shifted.txt";

            // Here the program argument is the full path to cs2cs.exe, without added quotes.
            ProcessBuilder TheProcess = new ProcessBuilder("C:\\Program Files\\QGIS 3.2\\bin\\cs2cs.exe",
                                                           "+proj=latlong",
                                                           "+datum=NAD83",
                                                           "+to",
                                                           "+proj=latlong",
                                                           "+datum=NAD27",
                                                           "-f",
                                                           "%.5f", InputFile );

            TheProcess.redirectOutput( new File( OutputFile ));

            // Setup must run before start() for the environment and working directory to apply, as
            // in Project.
            Setup( TheProcess );
            Process process = TheProcess.start();

            OutputStream TheOuputStream = process.getOutputStream();

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(TheOuputStream));

            // Nothing is written to standard input before it is closed; cs2cs reads its points
            // from InputFile.
            writer.flush();
            writer.close();

            int exitValue = process.waitFor();
            System.out.println ("\nExit Value is " + exitValue);
        }
        catch( Exception e )
        {
            STReport.Error( e );
        }

        System.exit( 0 );
    }
}
