/*
 * Keeps a fixed table of map projections. Each entry records a display name, a PROJ.4 short name,
 * a family, a longitude/latitude box, the PROJ.4 parameter keys it takes, free-text notes and the
 * projector class meant to handle it. The table is built once when the class initializes and is
 * held in a private static array, and every field is final, so entries do not change after
 * construction. main walks the table in order, reading each entry's name.
 */
package com.ZalviVik.SRS;

// Holds limited lat lon bounding boxes for the supported projections, split by family (polar, conic, cyl, etc)

public class STProjectionBoundsGenerator {
    
    /**
     * Each table entry carries exactly one family: for example, Mollweide and Robinson are
     * PCYLINDRICAL, Mercator and Transverse Mercator are CYLINDRICAL, and Aitoff and van der
     * Grinten (I) are GLOBAL.
     */
    public static enum FAMILY {CONIC, POLAR, CYLINDRICAL, PCYLINDRICAL, AZMITHAL, GLOBAL};
    
    
    /**
     * Constructor arguments run Name, Proj4Name, Family, MinX, MinY, MaxX, MaxY, Params, Notes and
     * projector class, with X as longitude and Y as latitude. Cassini, for example, is limited to
     * -60..60 longitude and -80..80 latitude, and Gnomonic to -60..60 on both axes. Entries
     * without parameters use either new String[0] or a one-element array holding an empty string;
     * these have lengths 0 and 1, so any code that counts Params sees the two forms differently.
     * Aitoff is the only entry whose projector class is STProjectorGeotools; every other entry
     * names STProjectorGDAL.
     */
    private static STProjectionBoundsGenerator[] TheProjections = {

    new STProjectionBoundsGenerator ("Aitoff", "aitoff", FAMILY.GLOBAL, -180, -90, 180, 90, new String[0], "Global oval", STProjectorGeotools.class),
    
    new STProjectionBoundsGenerator ("Cassini", "cass", FAMILY.CYLINDRICAL, -60, -80, 60, 80, new String[0], "", STProjectorGDAL.class),
    
    new STProjectionBoundsGenerator ("Equal Area Cylindrical", "cea", FAMILY.CYLINDRICAL, -180, -90, 180, 90, new String[] {"lat_ts"}, "", STProjectorGDAL.class),
    
    new STProjectionBoundsGenerator ("Eckert I", "eck1", FAMILY.PCYLINDRICAL, -180, -90, 180, 90, new String[0], "", STProjectorGDAL.class),
    new STProjectionBoundsGenerator ("Eckert II", "eck2", FAMILY.PCYLINDRICAL, -180, -90, 180, 90, new String[0], "", STProjectorGDAL.class),
    new STProjectionBoundsGenerator ("Eckert III", "eck3", FAMILY.PCYLINDRICAL, -180, -90, 180, 90, new String[0], "", STProjectorGDAL.class),
    new STProjectionBoundsGenerator ("Eckert IV", "eck4", FAMILY.PCYLINDRICAL, -180, -90, 180, 90, new String[0], "", STProjectorGDAL.class),
    new STProjectionBoundsGenerator ("Eckert V", "eck5", FAMILY.PCYLINDRICAL, -180, -90, 180, 90, new String[0], "", STProjectorGDAL.class),
    new STProjectionBoundsGenerator ("Eckert VI", "eck6", FAMILY.PCYLINDRICAL, -180, -90, 180, 90, new String[0], "", STProjectorGDAL.class),
    
    
    new STProjectionBoundsGenerator ("Azimuthal Equidistant", "aeqd", FAMILY.AZMITHAL, -90, -80, 90, 80, new String[] {"lat_0"}, "", STProjectorGDAL.class),

    
    new STProjectionBoundsGenerator ("Bonne", "bonne", FAMILY.CONIC, -180, -90, 180, 90, new String[] {"lat_1"}, "", STProjectorGDAL.class),
    
    
    
    new STProjectionBoundsGenerator ("Albers Equal Area Conic", "aea", FAMILY.CONIC, -180, -90, 180, 90, new String[] {"lat_1", "lat_2"}, "Full range", STProjectorGDAL.class),
    new STProjectionBoundsGenerator ("Equidistant Conic", "eqdc", FAMILY.CONIC, -180, -90, 180, 90, new String[]{"lat_1", "lat_2"}, "", STProjectorGDAL.class),

    
        
    new STProjectionBoundsGenerator ("Gall", "gall", FAMILY.CYLINDRICAL, -180, -90, 180, 90, new String[]{""}, "", STProjectorGDAL.class),
    
    new STProjectionBoundsGenerator ("Geostationary Satellite View", "geos", FAMILY.AZMITHAL, -90, -90, 90, 90, new String[]{""}, "Spherical, needs radial box", STProjectorGDAL.class),
    
    new STProjectionBoundsGenerator ("Gnomonic", "gnom", FAMILY.AZMITHAL, -60,-60, 60, 60, new String[]{"lat_0"}, "", STProjectorGDAL.class),

    
    new STProjectionBoundsGenerator ("Goode Homolosine", "goode", FAMILY.PCYLINDRICAL, -180, -90, 180, 90, new String[]{""}, "", STProjectorGDAL.class),

    new STProjectionBoundsGenerator ("Interrupted Goode Homolosine", "igh", FAMILY.PCYLINDRICAL, -180, -90, 180, 90, new String[]{""}, "", STProjectorGDAL.class),

    new STProjectionBoundsGenerator ("Lambert Azimuthal Equal Area", "laea", FAMILY.AZMITHAL, -130, -90, 130, 90, new String[]{""}, "", STProjectorGDAL.class),
    
    
    
    // Need to narrow lat range based on lat_0
    new STProjectionBoundsGenerator ("Lambert Conformal Conic","lcc", FAMILY.CONIC, -180, -90, 180, 90, new String[] {"lat_1", "lat_2"}, "Need to narrow lat range based on lat_0", STProjectorGDAL.class),
    
    // Need to narrow lat range based on lat_0
    new STProjectionBoundsGenerator ("Lambert Conformal Conic Alternative (1SP)", "lcca", FAMILY.CONIC, -180, -90, 180, 90, new String[] {"lat_0"}, "Need to narrow lat range based on lat_0", STProjectorGDAL.class),
    
    
    new STProjectionBoundsGenerator ("Mercator", "merc", FAMILY.CYLINDRICAL, -180, -90, 180, 90, new String[] {"lat_ts"}, "", STProjectorGDAL.class),

    new STProjectionBoundsGenerator ("Miller Cylindrical", "mill", FAMILY.CYLINDRICAL, -180, -90, 180, 90, new String[]{""}, "", STProjectorGDAL.class),

    new STProjectionBoundsGenerator ("Mollweide", "moll", FAMILY.PCYLINDRICAL, -180, -90, 180, 90, new String[]{""}, "", STProjectorGDAL.class),

    new STProjectionBoundsGenerator ("Orthographic", "ortho", FAMILY.AZMITHAL, -90, -90, 90, 90, new String[] {"lat_0"}, "Needs radial crop, doc is missing lat_0", STProjectorGDAL.class),

    new STProjectionBoundsGenerator ("Robinson", "robin", FAMILY.PCYLINDRICAL, -180, -90, 180, 90, new String[]{""}, "", STProjectorGDAL.class),

    new STProjectionBoundsGenerator ("Sinusoidal", "sinu", FAMILY.PCYLINDRICAL, -180, -90, 180, 90, new String[]{""}, "", STProjectorGDAL.class),
    
    
    new STProjectionBoundsGenerator ("Transverse Mercator", "tmerc", FAMILY.CYLINDRICAL, -90, -90, 90, 90, new String[]{""}, "", STProjectorGDAL.class),

    new STProjectionBoundsGenerator ("van der Grinten (I)", "vandg", FAMILY.GLOBAL, -180, -90, 180, 90, new String[]{""}, "", STProjectorGDAL.class),
    new STProjectionBoundsGenerator ("Wagner I (Kavraisky VI)", "wag1", FAMILY.PCYLINDRICAL, -180, -90, 180, 90, new String[]{""}, "", STProjectorGDAL.class),
    new STProjectionBoundsGenerator ("Wagner II", "wag2", FAMILY.PCYLINDRICAL, -180, -90, 180, 90, new String[]{""}, "", STProjectorGDAL.class),
    new STProjectionBoundsGenerator ("Wagner III", "wag3", FAMILY.PCYLINDRICAL, -180, -90, 180, 90, new String[]{""}, "", STProjectorGDAL.class),
    new STProjectionBoundsGenerator ("Wagner IV", "wag4", FAMILY.PCYLINDRICAL, -180, -90, 180, 90, new String[]{""}, "", STProjectorGDAL.class),
    new STProjectionBoundsGenerator ("Wagner V", "wag5", FAMILY.PCYLINDRICAL, -180, -90, 180, 90, new String[]{""}, "", STProjectorGDAL.class),
    new STProjectionBoundsGenerator ("Wagner VI", "wag6", FAMILY.PCYLINDRICAL, -180, -90, 180, 90, new String[]{""}, "", STProjectorGDAL.class),
    new STProjectionBoundsGenerator ("Wagner VII", "wag7", FAMILY.PCYLINDRICAL, -180, -90, 180, 90, new String[]{""}, "", STProjectorGDAL.class)
    };
    
    /**
     * Human-readable name such as Transverse Mercator; Proj4Name holds the matching short code,
     * here tmerc.
     */
    private final String Name;
    private final String Proj4Name;
    private final FAMILY Family;
    /**
     * Box limits in degrees; across the whole table, MinX and MaxX stay within -180..180 and MinY
     * and MaxY within -90..90, with Lambert Azimuthal Equal Area, for example, set to -130..130
     * longitude.
     */
    private final double MinX, MinY, MaxX, MaxY;
    /**
     * PROJ.4 keys such as lat_0, lat_1, lat_2 or lat_ts; Albers Equal Area Conic, Equidistant
     * Conic and Lambert Conformal Conic list both lat_1 and lat_2.
     */
    private final String[] Params;
    private final String Notes;
    /**
     * Raw Class reference to the projector type for this projection; it is only stored here, never
     * instantiated.
     */
    private final Class TheProjectorClass;
    
    /**
     * Stores each argument as given and does not check that the minimums are below the maximums.
     * The Params array reference itself is kept, so later changes to the caller's array show
     * through this entry.
     */
    public STProjectionBoundsGenerator (String Name, String Proj4Name, FAMILY Family,double MinX, double MinY, double MaxX, double MaxY, String[] Params, String Notes, Class TheProjectorClass) {
        this.Name = Name;
        this.Proj4Name = Proj4Name;
        this.Family = Family;
        this.MinX = MinX;
        this.MinY = MinY;
        this.MaxX = MaxX;
        this.MaxY = MaxY;
        this.Params = Params;
        this.Notes = Notes;
        this.TheProjectorClass = TheProjectorClass;
    }
    
    /**
     * Visits the entries in table order and reads each Name into a local variable.
     */
    public static void main (String[] args) {
        int NumProjections = TheProjections.length;
        
        for (int i = 0; i < NumProjections; i++) {
            STProjectionBoundsGenerator TheProjection = TheProjections[i];
            String s = TheProjection.Name;
        }
    }
}
