/*
 * Reads and writes the GeoTIFF key directory held in TIFF fields, and uses it to build an
 * EPSG-coded spatial reference, raster bounds and an HTML report of the keys. Reading goes through
 * SetupKeysFromDirectory, which copies the key directory, the double parameters and the
 * '|'-separated ASCII parameters from a JAI TIFFDirectory into instance arrays. GetReference,
 * GetInfo and SetupUnits then read those arrays. Writing runs the other way: GetGeoTIFFTags resets
 * the arrays with SetupKeys, appends inline keys with AddIntKey and turns them into TIFFField
 * objects with AddKeys. Static tables map key IDs and code values to names, and parallel tables
 * tie each key row to its code table by position.
 */
package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.EPSG.STEPSG_GCS_Defs;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.SRS.STSRS;
import com.sun.media.jai.codec.TIFFDirectory;
import com.sun.media.jai.codec.TIFFField;

/**
 * GetReference, GetGeoTIFFTags and GetInfo each rebuild the instance key arrays before using them,
 * so those arrays only describe the directory read or built by the latest of these calls. FindKey
 * and the unit fields only hold data after SetupKeysFromDirectory or SetupKeys has run on the same
 * instance.
 */
public class STGeoTIFF {

    /**
     * Rows are {code, name, description}. GetInfo reaches this table through ConfigurationKeyCodes
     * for key 1024 and matches column 0 as text, so a stored value 2 is shown as
     * ModelTypeGeographic (2).
     */
    private static final String[][] ModelTypeCodes = {
        {"1", "ModelTypeProjected", "Projection Coordinate System"},
        {"2", "ModelTypeGeographic", "Geographic latitude-longitude System"},
        {"3", "ModelTypeGeocentric", "Geocentric (X,Y,Z) Coordinate System"}
    };

    /**
     * GetReference switches on these integer model types and GetGeoTIFFTags writes them. They must
     * stay equal to the code strings in ModelTypeCodes so that GetInfo can name the values this
     * class writes.
     */
    private static final int ModelTypeProjected = 1;
    private static final int ModelTypeGeographic = 2;
    private static final int ModelTypeGeocentric = 3;

    /**
     * GetGeoTIFFTags writes this value for GTRasterTypeGeoKey on every call, so every key set
     * built here is marked pixel-is-area.
     */
    private static final int RasterPixelIsArea = 1;
    private static final int RasterPixelIsPoint = 2;

    /**
     * Uses the same {code, name, description} layout as ModelTypeCodes and is reached through
     * ConfigurationKeyCodes for key 1025.
     */
    private static final String[][] RasterTypeCodes = {
        {"1", "RasterPixelIsArea", "Each pixel represents a non-zero area on the ground.  This is typical"},
        {"2", "RasterPixelIsPoint", "Each pixel represents a point one the ground.  This occurrs with data such as LIDAR"}
    };

    // Linear Unit Codes
    private static final String[][] LinearUnitsCodes = {
        {"9001", "Linear_Meter", ""},
        {"9002", "Linear_Foot", ""},
        {"9003", "Linear_Foot_US_Survey", ""},
        {"9004", "Linear_Foot_Modified_American", ""},
        {"9005", "Linear_Foot_Clarke", ""},
        {"9006", "Linear_Foot_Indian", ""},
        {"9007", "Linear_Link", ""},
        {"9008", "Linear_Link_Benoit", ""},
        {"9009", "Linear_Link_Sears", ""},
        {"9010", "Linear_Chain_Benoit", ""},
        {"9011", "Linear_Chain_Sears", ""},
        {"9012", "Linear_Yard_Sears", ""},
        {"9013", "Linear_Yard_Indian", ""},
        {"9014", "Linear_Fathom", ""},
        {"9015", "Linear_Mile_International_Nautical", ""}
    };

    // Angular Unit Codes
    private static final String[][] AngularUnitsCodes = {
        {"9101", "Angular_Radian", ""},
        {"9102", "Angular_Degree", ""},
        {"9103", "Angular_Arc_Minute", ""},
        {"9104", "Angular_Arc_Second", ""},
        {"9105", "Angular_Grad", ""},
        {"9106", "Angular_Gon", ""},
        {"9107", "Angular_DMS", ""},
        {"9108", "Angular_DMS_Hemisphere", ""},
    };

    // GCS Codes (GCSCode)
    private static final int GCS_NAD83 = 4269; // NAD83

    // Geodetic Datum Codes
    private static final String[][] GeodeticDatumCodes = {
        {"6201", "Datum_Adindan", ""},
        {"6202", "Datum_Australian_Geodetic_Datum_1966", ""},
        {"6203", "Datum_Australian_Geodetic_Datum_1984", ""},
        {"6204", "Datum_Ain_el_Abd_1970", ""},
        {"6205", "Datum_Afgooye", ""},
        {"6206", "Datum_Agadez", ""},
        {"6207", "Datum_Lisbon", ""},
        {"6208", "Datum_Aratu", ""},
        {"6209", "Datum_Arc_1950", ""},
        {"6210", "Datum_Arc_1960", ""},
        {"6211", "Datum_Batavia", ""},
        {"6212", "Datum_Barbados", ""},
        {"6213", "Datum_Beduaram", ""},
        {"6214", "Datum_Beijing_1954", ""},
        {"6215", "Datum_Reseau_National_Belge_1950", ""},
        {"6216", "Datum_Bermuda_1957", ""},
        {"6217", "Datum_Bern_1898", ""},
        {"6218", "Datum_Bogota", ""},
        {"6219", "Datum_Bukit_Rimpah", ""},
        {"6220", "Datum_Camacupa", ""},
        {"6221", "Datum_Campo_Inchauspe", ""},
        {"6222", "Datum_Cape", ""},
        {"6223", "Datum_Carthage", ""},
        {"6224", "Datum_Chua", ""},
        {"6225", "Datum_Corrego_Alegre", ""},
        {"6226", "Datum_Cote_d_Ivoire", ""},
        {"6227", "Datum_Deir_ez_Zor", ""},
        {"6228", "Datum_Douala", ""},
        {"6229", "Datum_Egypt_1907", ""},
        {"6230", "Datum_European_Datum_1950", ""},
        {"6231", "Datum_European_Datum_1987", ""},
        {"6232", "Datum_Fahud", ""},
        {"6233", "Datum_Gandajika_1970", ""},
        {"6234", "Datum_Garoua", ""},
        {"6235", "Datum_Guyane_Francaise", ""},
        {"6236", "Datum_Hu_Tzu_Shan", ""},
        {"6237", "Datum_Hungarian_Datum_1972", ""},
        {"6238", "Datum_Indonesian_Datum_1974", ""},
        {"6239", "Datum_Indian_1954", ""},
        {"6240", "Datum_Indian_1975", ""},
        {"6241", "Datum_Jamaica_1875", ""},
        {"6242", "Datum_Jamaica_1969", ""},
        {"6243", "Datum_Kalianpur", ""},
        {"6244", "Datum_Kandawala", ""},
        {"6245", "Datum_Kertau", ""},
        {"6246", "Datum_Kuwait_Oil_Company", ""},
        {"6247", "Datum_La_Canoa", ""},
        {"6248", "Datum_Provisional_S_American_Datum_1956", ""},
        {"6249", "Datum_Lake", ""},
        {"6250", "Datum_Leigon", ""},
        {"6251", "Datum_Liberia_1964", ""},
        {"6252", "Datum_Lome", ""},
        {"6253", "Datum_Luzon_1911", ""},
        {"6254", "Datum_Hito_XVIII_1963", ""},
        {"6255", "Datum_Herat_North", ""},
        {"6256", "Datum_Mahe_1971", ""},
        {"6257", "Datum_Makassar", ""},
        {"6258", "Datum_European_Reference_System_1989", ""},
        {"6259", "Datum_Malongo_1987", ""},
        {"6260", "Datum_Manoca", ""},
        {"6261", "Datum_Merchich", ""},
        {"6262", "Datum_Massawa", ""},
        {"6263", "Datum_Minna", ""},
        {"6264", "Datum_Mhast", ""},
        {"6265", "Datum_Monte_Mario", ""},
        {"6266", "Datum_M_poraloko", ""},
        {"6267", "Datum_North_American_Datum_1927", ""},
        {"6268", "Datum_NAD_Michigan", ""},
        {"6269", "Datum_North_American_Datum_1983", ""},
        {"6270", "Datum_Nahrwan_1967", ""},
        {"6271", "Datum_Naparima_1972", ""},
        {"6272", "Datum_New_Zealand_Geodetic_Datum_1949", ""},
        {"6273", "Datum_NGO_1948", ""},
        {"6274", "Datum_Datum_73", ""},
        {"6275", "Datum_Nouvelle_Triangulation_Francaise", ""},
        {"6276", "Datum_NSWC_9Z_2", ""},
        {"6277", "Datum_OSGB_1936", ""},
        {"6278", "Datum_OSGB_1970_SN", ""},
        {"6279", "Datum_OS_SN_1980", ""},
        {"6280", "Datum_Padang_1884", ""},
        {"6281", "Datum_Palestine_1923", ""},
        {"6282", "Datum_Pointe_Noire", ""},
        {"6283", "Datum_Geocentric_Datum_of_Australia_1994", ""},
        {"6284", "Datum_Pulkovo_1942", ""},
        {"6285", "Datum_Qatar", ""},
        {"6286", "Datum_Qatar_1948", ""},
        {"6287", "Datum_Qornoq", ""},
        {"6288", "Datum_Loma_Quintana", ""},
        {"6289", "Datum_Amersfoort", ""},
        {"6290", "Datum_RT38", ""},
        {"6291", "Datum_South_American_Datum_1969", ""},
        {"6292", "Datum_Sapper_Hill_1943", ""},
        {"6293", "Datum_Schwarzeck", ""},
        {"6294", "Datum_Segora", ""},
        {"6295", "Datum_Serindung", ""},
        {"6296", "Datum_Sudan", ""},
        {"6297", "Datum_Tananarive_1925", ""},
        {"6298", "Datum_Timbalai_1948", ""},
        {"6299", "Datum_TM65", ""},
        {"6300", "Datum_TM75", ""},
        {"6301", "Datum_Tokyo", ""},
        {"6302", "Datum_Trinidad_1903", ""},
        {"6303", "Datum_Trucial_Coast_1948", ""},
        {"6304", "Datum_Voirol_1875", ""},
        {"6305", "Datum_Voirol_Unifie_1960", ""},
        {"6306", "Datum_Bern_1938", ""},
        {"6307", "Datum_Nord_Sahara_1959", ""},
        {"6308", "Datum_Stockholm_1938", ""},
        {"6309", "Datum_Yacare", ""},
        {"6310", "Datum_Yoff", ""},
        {"6311", "Datum_Zanderij", ""},
        {"6312", "Datum_Militar_Geographische_Institut", ""},
        {"6313", "Datum_Reseau_National_Belge_1972", ""},
        {"6314", "Datum_Deutsche_Hauptdreiecksnetz", ""},
        {"6315", "Datum_Conakry_1905", ""},
        {"6322", "Datum_WGS72", ""},
        {"6324", "Datum_WGS72_Transit_Broadcast_Ephemeris", ""},
        {"6326", "Datum_WGS84", ""},
        {"6901", "Datum_Ancienne_Triangulation_Francaise", ""},
        {"6902", "Datum_Nord_de_Guerre", ""},
        // Ellipsoid defined Datum Codes
        {"6001", "DatumE_Airy1830", ""},
        {"6002", "DatumE_AiryModified1849", ""},
        {"6003", "DatumE_AustralianNationalSpheroid", ""},
        {"6004", "DatumE_Bessel1841", ""},
        {"6005", "DatumE_BesselModified", ""},
        {"6006", "DatumE_BesselNamibia", ""},
        {"6007", "DatumE_Clarke1858", ""},
        {"6008", "DatumE_Clarke1866", ""},
        {"6009", "DatumE_Clarke1866Michigan", ""},
        {"6010", "DatumE_Clarke1880_Benoit", ""},
        {"6011", "DatumE_Clarke1880_IGN", ""},
        {"6012", "DatumE_Clarke1880_RGS", ""},
        {"6013", "DatumE_Clarke1880_Arc", ""},
        {"6014", "DatumE_Clarke1880_SGA1922", ""},
        {"6015", "DatumE_Everest1830_1937Adjustment", ""},
        {"6016", "DatumE_Everest1830_1967Definition", ""},
        {"6017", "DatumE_Everest1830_1975Definition", ""},
        {"6018", "DatumE_Everest1830Modified", ""},
        {"6019", "DatumE_GRS1980", ""},
        {"6020", "DatumE_Helmert1906", ""},
        {"6021", "DatumE_IndonesianNationalSpheroid", ""},
        {"6022", "DatumE_International1924", ""},
        {"6023", "DatumE_International1967", ""},
        {"6024", "DatumE_Krassowsky1960", ""},
        {"6025", "DatumE_NWL9D", ""},
        {"6026", "DatumE_NWL10D", ""},
        {"6027", "DatumE_Plessis1817", ""},
        {"6028", "DatumE_Struve1860", ""},
        {"6029", "DatumE_WarOffice", ""},
        {"6030", "DatumE_WGS84", ""},
        {"6031", "DatumE_GEM10C", ""},
        {"6032", "DatumE_OSU86F", ""},
        {"6033", "DatumE_OSU91A", ""},
        {"6034", "DatumE_Clarke1880", ""},
        {"6035", "DatumE_Sphere", ""},
    };

    // Ellipsoid Codes
    private static final String[][] EllipsoidCodes = {
        {"7001", "Ellipse_Airy_1830", ""},
        {"7002", "Ellipse_Airy_Modified_1849", ""},
        {"7003", "Ellipse_Australian_National_Spheroid", ""},
        {"7004", "Ellipse_Bessel_1841", ""},
        {"7005", "Ellipse_Bessel_Modified", ""},
        {"7006", "Ellipse_Bessel_Namibia", ""},
        {"7007", "Ellipse_Clarke_1858", ""},
        {"7008", "Ellipse_Clarke_1866", ""},
        {"7009", "Ellipse_Clarke_1866_Michigan", ""},
        {"7010", "Ellipse_Clarke_1880_Benoit", ""},
        {"7011", "Ellipse_Clarke_1880_IGN", ""},
        {"7012", "Ellipse_Clarke_1880_RGS", ""},
        {"7013", "Ellipse_Clarke_1880_Arc", ""},
        {"7014", "Ellipse_Clarke_1880_SGA_1922", ""},
        {"7015", "Ellipse_Everest_1830_1937_Adjustment", ""},
        {"7016", "Ellipse_Everest_1830_1967_Definition", ""},
        {"7017", "Ellipse_Everest_1830_1975_Definition", ""},
        {"7018", "Ellipse_Everest_1830_Modified", ""},
        {"7019", "Ellipse_GRS_1980", ""},
        {"7020", "Ellipse_Helmert_1906", ""},
        {"7021", "Ellipse_Indonesian_National_Spheroid", ""},
        {"7022", "Ellipse_International_1924", ""},
        {"7023", "Ellipse_International_1967", ""},
        {"7024", "Ellipse_Krassowsky_1940", ""},
        {"7025", "Ellipse_NWL_9D", ""},
        {"7026", "Ellipse_NWL_10D", ""},
        {"7027", "Ellipse_Plessis_1817", ""},
        {"7028", "Ellipse_Struve_1860", ""},
        {"7029", "Ellipse_War_Office", ""},
        {"7030", "Ellipse_WGS_84", ""},
        {"7031", "Ellipse_GEM_10C", ""},
        {"7032", "Ellipse_OSU86F", ""},
        {"7033", "Ellipse_OSU91A", ""},
        {"7034", "Ellipse_Clarke_1880", ""},
        {"7035", "Ellipse_Sphere", ""},
    };

    // Prime Meridian Codes
    private static final String[][] PrimeMeridianCodes = {
        {"8901", "PM_Greenwich", ""},
        {"8902", "PM_Lisbon", ""},
        {"8903", "PM_Paris", ""},
        {"8904", "PM_Bogota", ""},
        {"8905", "PM_Madrid", ""},
        {"8906", "PM_Rome", ""},
        {"8907", "PM_Bern", ""},
        {"8908", "PM_Jakarta", ""},
        {"8909", "PM_Ferro", ""},
        {"8910", "PM_Brussels", ""},
        {"8911", "PM_Stockholm", ""},
    };

    // Projection Codes
    private static final String[][] ProjectionCodes = {
        {"10101", "Proj_Alabama_CS27_East", ""},
        {"10102", "Proj_Alabama_CS27_West", ""},
        {"10131", "Proj_Alabama_CS83_East", ""},
        {"10132", "Proj_Alabama_CS83_West", ""},
        {"10201", "Proj_Arizona_Coordinate_System_east", ""},
        {"10202", "Proj_Arizona_Coordinate_System_Central", ""},
        {"10203", "Proj_Arizona_Coordinate_System_west", ""},
        {"10231", "Proj_Arizona_CS83_east", ""},
        {"10232", "Proj_Arizona_CS83_Central", ""},
        {"10233", "Proj_Arizona_CS83_west", ""},
        {"10301", "Proj_Arkansas_CS27_North", ""},
        {"10302", "Proj_Arkansas_CS27_South", ""},
        {"10331", "Proj_Arkansas_CS83_North", ""},
        {"10332", "Proj_Arkansas_CS83_South", ""},
        {"10401", "Proj_California_CS27_I", ""},
        {"10402", "Proj_California_CS27_II", ""},
        {"10403", "Proj_California_CS27_III", ""},
        {"10404", "Proj_California_CS27_IV", ""},
        {"10405", "Proj_California_CS27_V", ""},
        {"10406", "Proj_California_CS27_VI", ""},
        {"10407", "Proj_California_CS27_VII", ""},
        {"10431", "Proj_California_CS83_1", ""},
        {"10432", "Proj_California_CS83_2", ""},
        {"10433", "Proj_California_CS83_3", ""},
        {"10434", "Proj_California_CS83_4", ""},
        {"10435", "Proj_California_CS83_5", ""},
        {"10436", "Proj_California_CS83_6", ""},
        {"10501", "Proj_Colorado_CS27_North", ""},
        {"10502", "Proj_Colorado_CS27_Central", ""},
        {"10503", "Proj_Colorado_CS27_South", ""},
        {"10531", "Proj_Colorado_CS83_North", ""},
        {"10532", "Proj_Colorado_CS83_Central", ""},
        {"10533", "Proj_Colorado_CS83_South", ""},
        {"10600", "Proj_Connecticut_CS27", ""},
        {"10630", "Proj_Connecticut_CS83", ""},
        {"10700", "Proj_Delaware_CS27", ""},
        {"10730", "Proj_Delaware_CS83", ""},
        {"10901", "Proj_Florida_CS27_East", ""},
        {"10902", "Proj_Florida_CS27_West", ""},
        {"10903", "Proj_Florida_CS27_North", ""},
        {"10931", "Proj_Florida_CS83_East", ""},
        {"10932", "Proj_Florida_CS83_West", ""},
        {"10933", "Proj_Florida_CS83_North", ""},
        {"11001", "Proj_Georgia_CS27_East", ""},
        {"11002", "Proj_Georgia_CS27_West", ""},
        {"11031", "Proj_Georgia_CS83_East", ""},
        {"11032", "Proj_Georgia_CS83_West", ""},
        {"11101", "Proj_Idaho_CS27_East", ""},
        {"11102", "Proj_Idaho_CS27_Central", ""},
        {"11103", "Proj_Idaho_CS27_West", ""},
        {"11131", "Proj_Idaho_CS83_East", ""},
        {"11132", "Proj_Idaho_CS83_Central", ""},
        {"11133", "Proj_Idaho_CS83_West", ""},
        {"11201", "Proj_Illinois_CS27_East", ""},
        {"11202", "Proj_Illinois_CS27_West", ""},
        {"11231", "Proj_Illinois_CS83_East", ""},
        {"11232", "Proj_Illinois_CS83_West", ""},
        {"11301", "Proj_Indiana_CS27_East", ""},
        {"11302", "Proj_Indiana_CS27_West", ""},
        {"11331", "Proj_Indiana_CS83_East", ""},
        {"11332", "Proj_Indiana_CS83_West", ""},
        {"11401", "Proj_Iowa_CS27_North", ""},
        {"11402", "Proj_Iowa_CS27_South", ""},
        {"11431", "Proj_Iowa_CS83_North", ""},
        {"11432", "Proj_Iowa_CS83_South", ""},
        {"11501", "Proj_Kansas_CS27_North", ""},
        {"11502", "Proj_Kansas_CS27_South", ""},
        {"11531", "Proj_Kansas_CS83_North", ""},
        {"11532", "Proj_Kansas_CS83_South", ""},
        {"11601", "Proj_Kentucky_CS27_North", ""},
        {"11602", "Proj_Kentucky_CS27_South", ""},
        {"11631", "Proj_Kentucky_CS83_North", ""},
        {"11632", "Proj_Kentucky_CS83_South", ""},
        {"11701", "Proj_Louisiana_CS27_North", ""},
        {"11702", "Proj_Louisiana_CS27_South", ""},
        {"11731", "Proj_Louisiana_CS83_North", ""},
        {"11732", "Proj_Louisiana_CS83_South", ""},
        {"11801", "Proj_Maine_CS27_East", ""},
        {"11802", "Proj_Maine_CS27_West", ""},
        {"11831", "Proj_Maine_CS83_East", ""},
        {"11832", "Proj_Maine_CS83_West", ""},
        {"11900", "Proj_Maryland_CS27", ""},
        {"11930", "Proj_Maryland_CS83", ""},
        {"12001", "Proj_Massachusetts_CS27_Mainland", ""},
        {"12002", "Proj_Massachusetts_CS27_Island", ""},
        {"12031", "Proj_Massachusetts_CS83_Mainland", ""},
        {"12032", "Proj_Massachusetts_CS83_Island", ""},
        {"12101", "Proj_Michigan_State_Plane_East", ""},
        {"12102", "Proj_Michigan_State_Plane_Old_Central", ""},
        {"12103", "Proj_Michigan_State_Plane_West", ""},
        {"12111", "Proj_Michigan_CS27_North", ""},
        {"12112", "Proj_Michigan_CS27_Central", ""},
        {"12113", "Proj_Michigan_CS27_South", ""},
        {"12141", "Proj_Michigan_CS83_North", ""},
        {"12142", "Proj_Michigan_CS83_Central", ""},
        {"12143", "Proj_Michigan_CS83_South", ""},
        {"12201", "Proj_Minnesota_CS27_North", ""},
        {"12202", "Proj_Minnesota_CS27_Central", ""},
        {"12203", "Proj_Minnesota_CS27_South", ""},
        {"12231", "Proj_Minnesota_CS83_North", ""},
        {"12232", "Proj_Minnesota_CS83_Central", ""},
        {"12233", "Proj_Minnesota_CS83_South", ""},
        {"12301", "Proj_Mississippi_CS27_East", ""},
        {"12302", "Proj_Mississippi_CS27_West", ""},
        {"12331", "Proj_Mississippi_CS83_East", ""},
        {"12332", "Proj_Mississippi_CS83_West", ""},
        {"12401", "Proj_Missouri_CS27_East", ""},
        {"12402", "Proj_Missouri_CS27_Central", ""},
        {"12403", "Proj_Missouri_CS27_West", ""},
        {"12431", "Proj_Missouri_CS83_East", ""},
        {"12432", "Proj_Missouri_CS83_Central", ""},
        {"12433", "Proj_Missouri_CS83_West", ""},
        {"12501", "Proj_Montana_CS27_North", ""},
        {"12502", "Proj_Montana_CS27_Central", ""},
        {"12503", "Proj_Montana_CS27_South", ""},
        {"12530", "Proj_Montana_CS83", ""},
        {"12601", "Proj_Nebraska_CS27_North", ""},
        {"12602", "Proj_Nebraska_CS27_South", ""},
        {"12630", "Proj_Nebraska_CS83", ""},
        {"12701", "Proj_Nevada_CS27_East", ""},
        {"12702", "Proj_Nevada_CS27_Central", ""},
        {"12703", "Proj_Nevada_CS27_West", ""},
        {"12731", "Proj_Nevada_CS83_East", ""},
        {"12732", "Proj_Nevada_CS83_Central", ""},
        {"12733", "Proj_Nevada_CS83_West", ""},
        {"12800", "Proj_New_Hampshire_CS27", ""},
        {"12830", "Proj_New_Hampshire_CS83", ""},
        {"12900", "Proj_New_Jersey_CS27", ""},
        {"12930", "Proj_New_Jersey_CS83", ""},
        {"13001", "Proj_New_Mexico_CS27_East", ""},
        {"13002", "Proj_New_Mexico_CS27_Central", ""},
        {"13003", "Proj_New_Mexico_CS27_West", ""},
        {"13031", "Proj_New_Mexico_CS83_East", ""},
        {"13032", "Proj_New_Mexico_CS83_Central", ""},
        {"13033", "Proj_New_Mexico_CS83_West", ""},
        {"13101", "Proj_New_York_CS27_East", ""},
        {"13102", "Proj_New_York_CS27_Central", ""},
        {"13103", "Proj_New_York_CS27_West", ""},
        {"13104", "Proj_New_York_CS27_Long_Island", ""},
        {"13131", "Proj_New_York_CS83_East", ""},
        {"13132", "Proj_New_York_CS83_Central", ""},
        {"13133", "Proj_New_York_CS83_West", ""},
        {"13134", "Proj_New_York_CS83_Long_Island", ""},
        {"13200", "Proj_North_Carolina_CS27", ""},
        {"13230", "Proj_North_Carolina_CS83", ""},
        {"13301", "Proj_North_Dakota_CS27_North", ""},
        {"13302", "Proj_North_Dakota_CS27_South", ""},
        {"13331", "Proj_North_Dakota_CS83_North", ""},
        {"13332", "Proj_North_Dakota_CS83_South", ""},
        {"13401", "Proj_Ohio_CS27_North", ""},
        {"13402", "Proj_Ohio_CS27_South", ""},
        {"13431", "Proj_Ohio_CS83_North", ""},
        {"13432", "Proj_Ohio_CS83_South", ""},
        {"13501", "Proj_Oklahoma_CS27_North", ""},
        {"13502", "Proj_Oklahoma_CS27_South", ""},
        {"13531", "Proj_Oklahoma_CS83_North", ""},
        {"13532", "Proj_Oklahoma_CS83_South", ""},
        {"13601", "Proj_Oregon_CS27_North", ""},
        {"13602", "Proj_Oregon_CS27_South", ""},
        {"13631", "Proj_Oregon_CS83_North", ""},
        {"13632", "Proj_Oregon_CS83_South", ""},
        {"13701", "Proj_Pennsylvania_CS27_North", ""},
        {"13702", "Proj_Pennsylvania_CS27_South", ""},
        {"13731", "Proj_Pennsylvania_CS83_North", ""},
        {"13732", "Proj_Pennsylvania_CS83_South", ""},
        {"13800", "Proj_Rhode_Island_CS27", ""},
        {"13830", "Proj_Rhode_Island_CS83", ""},
        {"13901", "Proj_South_Carolina_CS27_North", ""},
        {"13902", "Proj_South_Carolina_CS27_South", ""},
        {"13930", "Proj_South_Carolina_CS83", ""},
        {"14001", "Proj_South_Dakota_CS27_North", ""},
        {"14002", "Proj_South_Dakota_CS27_South", ""},
        {"14031", "Proj_South_Dakota_CS83_North", ""},
        {"14032", "Proj_South_Dakota_CS83_South", ""},
        {"14100", "Proj_Tennessee_CS27", ""},
        {"14130", "Proj_Tennessee_CS83", ""},
        {"14201", "Proj_Texas_CS27_North", ""},
        {"14202", "Proj_Texas_CS27_North_Central", ""},
        {"14203", "Proj_Texas_CS27_Central", ""},
        {"14204", "Proj_Texas_CS27_South_Central", ""},
        {"14205", "Proj_Texas_CS27_South", ""},
        {"14231", "Proj_Texas_CS83_North", ""},
        {"14232", "Proj_Texas_CS83_North_Central", ""},
        {"14233", "Proj_Texas_CS83_Central", ""},
        {"14234", "Proj_Texas_CS83_South_Central", ""},
        {"14235", "Proj_Texas_CS83_South", ""},
        {"14301", "Proj_Utah_CS27_North", ""},
        {"14302", "Proj_Utah_CS27_Central", ""},
        {"14303", "Proj_Utah_CS27_South", ""},
        {"14331", "Proj_Utah_CS83_North", ""},
        {"14332", "Proj_Utah_CS83_Central", ""},
        {"14333", "Proj_Utah_CS83_South", ""},
        {"14400", "Proj_Vermont_CS27", ""},
        {"14430", "Proj_Vermont_CS83", ""},
        {"14501", "Proj_Virginia_CS27_North", ""},
        {"14502", "Proj_Virginia_CS27_South", ""},
        {"14531", "Proj_Virginia_CS83_North", ""},
        {"14532", "Proj_Virginia_CS83_South", ""},
        {"14601", "Proj_Washington_CS27_North", ""},
        {"14602", "Proj_Washington_CS27_South", ""},
        {"14631", "Proj_Washington_CS83_North", ""},
        {"14632", "Proj_Washington_CS83_South", ""},
        {"14701", "Proj_West_Virginia_CS27_North", ""},
        {"14702", "Proj_West_Virginia_CS27_South", ""},
        {"14731", "Proj_West_Virginia_CS83_North", ""},
        {"14732", "Proj_West_Virginia_CS83_South", ""},
        {"14801", "Proj_Wisconsin_CS27_North", ""},
        {"14802", "Proj_Wisconsin_CS27_Central", ""},
        {"14803", "Proj_Wisconsin_CS27_South", ""},
        {"14831", "Proj_Wisconsin_CS83_North", ""},
        {"14832", "Proj_Wisconsin_CS83_Central", ""},
        {"14833", "Proj_Wisconsin_CS83_South", ""},
        {"14901", "Proj_Wyoming_CS27_East", ""},
        {"14902", "Proj_Wyoming_CS27_East_Central", ""},
        {"14903", "Proj_Wyoming_CS27_West_Central", ""},
        {"14904", "Proj_Wyoming_CS27_West", ""},
        {"14931", "Proj_Wyoming_CS83_East", ""},
        {"14932", "Proj_Wyoming_CS83_East_Central", ""},
        {"14933", "Proj_Wyoming_CS83_West_Central", ""},
        {"14934", "Proj_Wyoming_CS83_West", ""},
        {"15001", "Proj_Alaska_CS27_1", ""},
        {"15002", "Proj_Alaska_CS27_2", ""},
        {"15003", "Proj_Alaska_CS27_3", ""},
        {"15004", "Proj_Alaska_CS27_4", ""},
        {"15005", "Proj_Alaska_CS27_5", ""},
        {"15006", "Proj_Alaska_CS27_6", ""},
        {"15007", "Proj_Alaska_CS27_7", ""},
        {"15008", "Proj_Alaska_CS27_8", ""},
        {"15009", "Proj_Alaska_CS27_9", ""},
        {"15010", "Proj_Alaska_CS27_10", ""},
        {"15031", "Proj_Alaska_CS83_1", ""},
        {"15032", "Proj_Alaska_CS83_2", ""},
        {"15033", "Proj_Alaska_CS83_3", ""},
        {"15034", "Proj_Alaska_CS83_4", ""},
        {"15035", "Proj_Alaska_CS83_5", ""},
        {"15036", "Proj_Alaska_CS83_6", ""},
        {"15037", "Proj_Alaska_CS83_7", ""},
        {"15038", "Proj_Alaska_CS83_8", ""},
        {"15039", "Proj_Alaska_CS83_9", ""},
        {"15040", "Proj_Alaska_CS83_10", ""},
        {"15101", "Proj_Hawaii_CS27_1", ""},
        {"15102", "Proj_Hawaii_CS27_2", ""},
        {"15103", "Proj_Hawaii_CS27_3", ""},
        {"15104", "Proj_Hawaii_CS27_4", ""},
        {"15105", "Proj_Hawaii_CS27_5", ""},
        {"15131", "Proj_Hawaii_CS83_1", ""},
        {"15132", "Proj_Hawaii_CS83_2", ""},
        {"15133", "Proj_Hawaii_CS83_3", ""},
        {"15134", "Proj_Hawaii_CS83_4", ""},
        {"15135", "Proj_Hawaii_CS83_5", ""},
        {"15201", "Proj_Puerto_Rico_CS27", ""},
        {"15202", "Proj_St_Croix", ""},
        {"15230", "Proj_Puerto_Rico_Virgin_Is", ""},
        {"15914", "Proj_BLM_14N_feet", ""},
        {"15915", "Proj_BLM_15N_feet", ""},
        {"15916", "Proj_BLM_16N_feet", ""},
        {"15917", "Proj_BLM_17N_feet", ""},
        {"17348", "Proj_Map_Grid_of_Australia_48", ""},
        {"17349", "Proj_Map_Grid_of_Australia_49", ""},
        {"17350", "Proj_Map_Grid_of_Australia_50", ""},
        {"17351", "Proj_Map_Grid_of_Australia_51", ""},
        {"17352", "Proj_Map_Grid_of_Australia_52", ""},
        {"17353", "Proj_Map_Grid_of_Australia_53", ""},
        {"17354", "Proj_Map_Grid_of_Australia_54", ""},
        {"17355", "Proj_Map_Grid_of_Australia_55", ""},
        {"17356", "Proj_Map_Grid_of_Australia_56", ""},
        {"17357", "Proj_Map_Grid_of_Australia_57", ""},
        {"17358", "Proj_Map_Grid_of_Australia_58", ""},
        {"17448", "Proj_Australian_Map_Grid_48", ""},
        {"17449", "Proj_Australian_Map_Grid_49", ""},
        {"17450", "Proj_Australian_Map_Grid_50", ""},
        {"17451", "Proj_Australian_Map_Grid_51", ""},
        {"17452", "Proj_Australian_Map_Grid_52", ""},
        {"17453", "Proj_Australian_Map_Grid_53", ""},
        {"17454", "Proj_Australian_Map_Grid_54", ""},
        {"17455", "Proj_Australian_Map_Grid_55", ""},
        {"17456", "Proj_Australian_Map_Grid_56", ""},
        {"17457", "Proj_Australian_Map_Grid_57", ""},
        {"17458", "Proj_Australian_Map_Grid_58", ""},
        {"18031", "Proj_Argentina_1", ""},
        {"18032", "Proj_Argentina_2", ""},
        {"18033", "Proj_Argentina_3", ""},
        {"18034", "Proj_Argentina_4", ""},
        {"18035", "Proj_Argentina_5", ""},
        {"18036", "Proj_Argentina_6", ""},
        {"18037", "Proj_Argentina_7", ""},
        {"18051", "Proj_Colombia_3W", ""},
        {"18052", "Proj_Colombia_Bogota", ""},
        {"18053", "Proj_Colombia_3E", ""},
        {"18054", "Proj_Colombia_6E", ""},
        {"18072", "Proj_Egypt_Red_Belt", ""},
        {"18073", "Proj_Egypt_Purple_Belt", ""},
        {"18074", "Proj_Extended_Purple_Belt", ""},
        {"18141", "Proj_New_Zealand_North_Island_Nat_Grid", ""},
        {"18142", "Proj_New_Zealand_South_Island_Nat_Grid", ""},
        {"19900", "Proj_Bahrain_Grid", ""},
        {"19905", "Proj_Netherlands_E_Indies_Equatorial", ""},
        {"19912", "Proj_RSO_Borneo", ""},
    };

    // Coordinate Transformation Codes
    private static final String[][] CoordinateTransformationCodes = {
        {"1", "CT_TransverseMercator", ""},
        {"2", "CT_TransvMercator_Modified_Alaska", ""},
        {"3", "CT_ObliqueMercator", ""},
        {"4", "CT_ObliqueMercator_Laborde", ""},
        {"5", "CT_ObliqueMercator_Rosenmund", ""},
        {"6", "CT_ObliqueMercator_Spherical", ""},
        {"7", "CT_Mercator", ""},
        {"8", "CT_LambertConfConic_2SP", ""},
        {"9", "CT_LambertConfConic_Helmert", ""},
        {"10", "CT_LambertAzimEqualArea", ""},
        {"11", "CT_AlbersEqualArea", ""},
        {"12", "CT_AzimuthalEquidistant", ""},
        {"13", "CT_EquidistantConic", ""},
        {"14", "CT_Stereographic", ""},
        {"15", "CT_PolarStereographic", ""},
        {"16", "CT_ObliqueStereographic", ""},
        {"17", "CT_Equirectangular", ""},
        {"18", "CT_CassiniSoldner", ""},
        {"19", "CT_Gnomonic", ""},
        {"20", "CT_MillerCylindrical", ""},
        {"21", "CT_Orthographic", ""},
        {"22", "CT_Polyconic", ""},
        {"23", "CT_Robinson", ""},
        {"24", "CT_Sinusoidal", ""},
        {"25", "CT_VanDerGrinten", ""},
        {"26", "CT_NewZealandMapGrid", ""},
        {"27", "CT_TransvMercator_SouthOriente", ""},
    };

    // Vertical CS Type Codes
    private static final String[][] VerticalCSTypeCodes = {
        // Vertical CS Type Code: Ellipsoid 
        {"5001", "VertCS_Airy_1830_ellipsoid", ""},
        {"5002", "VertCS_Airy_Modified_1849_ellipsoid", ""},
        {"5003", "VertCS_ANS_ellipsoid", ""},
        {"5004", "VertCS_Bessel_1841_ellipsoid", ""},
        {"5005", "VertCS_Bessel_Modified_ellipsoid", ""},
        {"5006", "VertCS_Bessel_Namibia_ellipsoid", ""},
        {"5007", "VertCS_Clarke_1858_ellipsoid", ""},
        {"5008", "VertCS_Clarke_1866_ellipsoid", ""},
        {"5010", "VertCS_Clarke_1880_Benoit_ellipsoid", ""},
        {"5011", "VertCS_Clarke_1880_IGN_ellipsoid", ""},
        {"5012", "VertCS_Clarke_1880_RGS_ellipsoid", ""},
        {"5013", "VertCS_Clarke_1880_Arc_ellipsoid", ""},
        {"5014", "VertCS_Clarke_1880_SGA_1922_ellipsoid", ""},
        {"5015", "VertCS_Everest_1830_1937_Adjustment_ellipsoid", ""},
        {"5016", "VertCS_Everest_1830_1967_Definition_ellipsoid", ""},
        {"5017", "VertCS_Everest_1830_1975_Definition_ellipsoid", ""},
        {"5018", "VertCS_Everest_1830_Modified_ellipsoid", ""},
        {"5019", "VertCS_GRS_1980_ellipsoid", ""},
        {"5020", "VertCS_Helmert_1906_ellipsoid", ""},
        {"5021", "VertCS_INS_ellipsoid", ""},
        {"5022", "VertCS_International_1924_ellipsoid", ""},
        {"5023", "VertCS_International_1967_ellipsoid", ""},
        {"5024", "VertCS_Krassowsky_1940_ellipsoid", ""},
        {"5025", "VertCS_NWL_9D_ellipsoid", ""},
        {"5026", "VertCS_NWL_10D_ellipsoid", ""},
        {"5027", "VertCS_Plessis_1817_ellipsoid", ""},
        {"5028", "VertCS_Struve_1860_ellipsoid", ""},
        {"5029", "VertCS_War_Office_ellipsoid", ""},
        {"5030", "VertCS_WGS_84_ellipsoid", ""},
        {"5031", "VertCS_GEM_10C_ellipsoid", ""},
        {"5032", "VertCS_OSU86F_ellipsoid", ""},
        {"5033", "VertCS_OSU91A_ellipsoid", ""},
        // Not Ellipsoid
        {"5101", "VertCS_Newlyn", ""},
        {"5102", "VertCS_North_American_Vertical_Datum_1929", ""},
        {"5103", "VertCS_North_American_Vertical_Datum_1988", ""},
        {"5104", "VertCS_Yellow_Sea_1956", ""},
        {"5105", "VertCS_Baltic_Sea", ""},
        {"5106", "VertCS_Caspian_Sea", ""},
    };

    // --------------------------------------------------
    // Start of GeoTIFF Key Codes
    // --------------------------------------------------
    private static final int GTModelTypeGeoKey = 1024; // Defines Projected, Geographic, or Geocentric
    /**
     * GetGeoTIFFTags adds this key first. On reading it is only named and decoded by GetInfo;
     * SetBoundsFromDirectory does not consult it.
     */
    private static final int GTRasterTypeGeoKey = 1025; // PixelIsArea or PixelIsPoint
    /**
     * Its row is typed ASCII and its ConfigurationKeyCodes slot is null. GetInfo therefore decodes
     * it only when its location is GeoAsciiParamsTag; an inline value gets the unknown-key
     * message.
     */
    private static final int GTCitationGeoKey = 1026; // documentation
    /**
     * Each row is {key ID, name, description, value type}. GetKeyArray returns the whole row,
     * GetInfo shows column 2, and column 3 picks the code table. A row's position must match its
     * slot in ConfigurationKeyCodes.
     */
    private static final String[][] ConfigurationKeys = {
        // Configeration Keys
        {"1024", "GTModelTypeGeoKey", "Defines Projected, Geographic, or Geocentric (Section 6.3.1.1)", "Codes"},
        {"1025", "GTRasterTypeGeoKey", "PixelIsArea or PixelIsPoint (Section 6.3.1.2)", "Codes"},
        {"1026", "GTCitationGeoKey", "documentation", "ASCII"}
    };
    /**
     * Matches ConfigurationKeys by position. GetCodeArray takes the row index found for a key and
     * reads the same index here. For example, row 0 (1024) maps to ModelTypeCodes and row 2 (1026)
     * maps to null, meaning no code table.
     */
    private static final String[][][] ConfigurationKeyCodes = {
        ModelTypeCodes, // ModelTypeCodes
        RasterTypeCodes, // RasterTypeCodes
        null // NULL - No code array
    };
    // --------------------------------------------------
    // Start of GeoTIFF Geographic Key Codes
    // --------------------------------------------------
    private static final int GeographicTypeGeoKey = 2048; // Geographic coordinate system
    private static final int GeogCitationGeoKey = 2049; // documentation
    private static final int GeogGeodeticDatumGeoKey = 2050; // Geodetic datum
    private static final int GeogPrimeMeridianGeoKey = 2051; // Prime meridian
    /**
     * SetupUnits copies this key's value into GeogLinearUnitsGeo. In GetInfo, an inline value is
     * looked up in LinearUnitsCodes through the parallel codes table.
     */
    private static final int GeogLinearUnitsGeoKey = 2052; // Geographic linear units
    private static final int GeogLinearUnitSizeGeoKey = 2053; // Linear units size
    /**
     * SetupUnits copies this key's value into GeogAngularUnitsGeo. An inline value such as 9102 is
     * shown by GetInfo as Angular_Degree (9102).
     */
    private static final int GeogAngularUnitsGeoKey = 2054; // Geographic angular units
    private static final int GeogAngularUnitSizeGeoKey = 2055; // Angular units size
    /**
     * GetInfo resolves an inline value of this key through EllipsoidCodes. For example, 7030 is
     * shown as Ellipse_WGS_84 (7030).
     */
    private static final int GeogEllipsoidGeoKey = 2056; // Ellipsoid
    private static final int GeogSemiMajorAxisGeoKey = 2057; // Semi - major axis
    private static final int GeogSemiMinorAxisGeoKey = 2058; // Semi - minor axis
    private static final int GeogInvFlatteningGeoKey = 2059; // Inverse flattening
    /**
     * SetupUnits copies this key's value into GeogAzimuthUnitsGeo. Its codes slot points at
     * AngularUnitsCodes, the same table used for angular units.
     */
    private static final int GeogAzimuthUnitsGeoKey = 2060; // Azimuth units
    private static final int GeogPrimeMeridianLongGeoKey = 2061; // Prime meridian longitude
    /**
     * Rows use the four-column layout of ConfigurationKeys, and the type column drives GetInfo.
     * "Codes" goes through GetCodeArray, "GeogLinearUnits" goes to LinearUnitsCodes and
     * "GeogAngularUnit" goes to AngularUnitsCodes. Types such as "meters" or "ratio" get no code
     * table, so an inline value of such a key is reported as unknown.
     */
    private static final String[][] GeographicCSParameterKeys = {
        // Geographic CS Parameter Keys
        {"2048", "GeographicTypeGeoKey", "Geographic coordinate system: Datum and prime meridian (Section 6.3.2.1)", "Codes"},
        {"2049", "GeogCitationGeoKey", "documentation", "ASCII"},
        {"2050", "GeogGeodeticDatumGeoKey", "Datum (Section 6.3.2.2)", "Codes"},
        {"2051", "GeogPrimeMeridianGeoKey", "Prime Meridian (Section 6.3.2.4)", "Codes"},
        {"2052", "GeogLinearUnitsGeoKey", "Geographic Linear units (Section 6.3.1.3)", "Codes"},
        {"2053", "GeogLinearUnitSizeGeoKey", "Size of the linear units in meters", "meters"},
        {"2054", "GeogAngularUnitsGeoKey", "Angular units (Degrees, radians, etc.) (Section 6.3.1.4)", "Codes"},
        {"2055", "GeogAngularUnitSizeGeoKey", "Size of the angular units in radians", "Codes"},
        {"2056", "GeogEllipsoidGeoKey", "Ellipsoid (Section 6.3.2.3)", "Codes"},
        {"2057", "GeogSemiMajorAxisGeoKey", "Major axis (equatorial)", "GeogLinearUnits"},
        {"2058", "GeogSemiMinorAxisGeoKey", "Minor axis (polar)", "GeogLinearUnits"},
        {"2059", "GeogInvFlatteningGeoKey", "Amount of flattening", "ratio"},
        {"2060", "GeogAzimuthUnitsGeoKey", "Section 6.3.1.4 Codes", "Codes"},
        {"2061", "GeogPrimeMeridianLongGeoKey", "GeogAngularUnit", "GeogAngularUnit"},
    };
    /**
     * Matches GeographicCSParameterKeys by position, and both hold fourteen entries. Key 2054 is
     * row 6 of that table and slot 6 here is AngularUnitsCodes, which is how 9102 becomes
     * Angular_Degree. A null slot means the key has no coded value. For 2048 the slot is never
     * read, because GetInfo shows that key as a raw number.
     */
    private static final String[][][] GeographicCSParameterKeysCodes = {
        // Geographic CS Parameter Keys Codes
        null, // GeographicTypeGeoKey
        null, // GeogCitationGeoKey
        GeodeticDatumCodes, // GeogGeodeticDatumGeoKey
        PrimeMeridianCodes, // GeogPrimeMeridianGeoKey
        LinearUnitsCodes, // GeogLinearUnitsGeoKey
        null, // GeogLinearUnitSizeGeoKey
        AngularUnitsCodes, // GeogAngularUnitsGeoKey
        null, // GeogAngularUnitSizeGeoKey
        EllipsoidCodes, // GeogEllipsoidGeoKey
        null, // GeogSemiMajorAxisGeoKey
        null, // GeogSemiMinorAxisGeoKey
        null, // GeogInvFlatteningGeoKey
        AngularUnitsCodes, // GeogAzimuthUnitsGeoKey
        null // GeogPrimeMeridianLongGeoKey
    };
    // --------------------------------------------------
    // Start of GeoTIFF Projected Key Codes
    // --------------------------------------------------
    private static final int ProjectedCSTypeGeoKey = 3072; // Projected coordinate system
    private static final int PCSCitationGeoKey = 3073; // documentation
    private static final int ProjectionGeoKey = 3074; // Projection
    /**
     * GetInfo decodes an inline value of this key through CoordinateTransformationCodes. For
     * example, 1 is shown as CT_TransverseMercator (1).
     */
    private static final int ProjCoordTransGeoKey = 3075; // Projections transform
    /**
     * SetupUnits copies this key's value into ProjLinearUnitsGeo. GetInfo decodes it through
     * LinearUnitsCodes.
     */
    private static final int ProjLinearUnitsGeoKey = 3076; // Linear units
    private static final int ProjLinearUnitSizeGeoKey = 3077; // Linear units size
    private static final int ProjStdParallel1GeoKey = 3078; // Standard parallel 1
    private static final int ProjStdParallel2GeoKey = 3079; // Standard parallel 2
    private static final int ProjNatOriginLongGeoKey = 3080; // Origin longitude
    private static final int ProjNatOriginLatGeoKey = 3081; // Origin latitude
    /**
     * The false easting and northing rows are typed ProjLinearUnits. An inline value is therefore
     * looked up in LinearUnitsCodes, while a value held in GeoDoubleParamsTag is shown as the
     * double found at its offset.
     */
    private static final int ProjFalseEastingGeoKey = 3082; // False easting
    private static final int ProjFalseNorthingGeoKey = 3083; // False northing
    private static final int ProjFalseOriginLongGeoKey = 3084; // False origin longitude
    private static final int ProjFalseOriginLatGeoKey = 3085; // False origin latitude
    private static final int ProjFalseOriginEastingGeoKey = 3086; // False origin easting
    private static final int ProjFalseOriginNorthingGeoKey = 3087; // False origin northing
    private static final int ProjCenterLongGeoKey = 3088; // Center longitude
    private static final int ProjCenterLatGeoKey = 3089; // Center latitude
    private static final int ProjCenterEastingGeoKey = 3090; // Center easting
    private static final int ProjCenterNorthingGeoKey = 3091; // Center northing
    /**
     * The scale keys are typed "ratio", so GetInfo only gives a readable value when they live in
     * GeoDoubleParamsTag. Inline values of these keys get the unknown-key message.
     */
    private static final int ProjScaleAtNatOriginGeoKey = 3092; // Scale at natural origin
    private static final int ProjScaleAtCenterGeoKey = 3093; // Scale at center
    private static final int ProjAzimuthAngleGeoKey = 3094; // Azimuth angle
    private static final int ProjStraightVertPoleLongGeoKey = 3095; // Straight vertical pole longitude
    /**
     * Rows hold {key ID, name, description, value type}. Several rows reuse unit key names as
     * their type, so GetInfo maps "ProjLinearUnits" to LinearUnitsCodes and "GeogAzimuthUnit" to
     * AngularUnitsCodes for inline values.
     */
    private static final String[][] ProjectedCSParameterKeys = {
        // Projected CS Parameter Keys
        {"3072", "ProjectedCSTypeGeoKey", "Projected coordinate system: Datum and projection (Section 6.3.3.1)", "Codes"},
        {"3073", "PCSCitationGeoKey", "documentation", "ASCII"},
        {"3074", "ProjectionGeoKey", "Projection without a datum (only use if no datum available) (Section 6.3.3.2)", "Codes"},
        {"3075", "ProjCoordTransGeoKey", "Coordinate Transformation Codes (Section 6.3.3.3)", "Codes"},
        {"3076", "ProjLinearUnitsGeoKey", "Linear units (miles, meters, etc.) (Section 6.3.1.3)", "Codes"},
        {"3077", "ProjLinearUnitSizeGeoKey", "meters", "meters"},
        {"3078", "ProjStdParallel1GeoKey", "GeogAngularUnit", "GeogAngularUnit"},
        {"3079", "ProjStdParallel2GeoKey", "GeogAngularUnit", "GeogAngularUnit"},
        {"3080", "ProjNatOriginLongGeoKey", "GeogAngularUnit", "GeogAngularUnit"},
        {"3081", "ProjNatOriginLatGeoKey", "GeogAngularUnit", "GeogAngularUnit"},
        {"3082", "ProjFalseEastingGeoKey", "ProjLinearUnits", "ProjLinearUnits"},
        {"3083", "ProjFalseNorthingGeoKey", "ProjLinearUnits", "ProjLinearUnits"},
        {"3084", "ProjFalseOriginLongGeoKey", "GeogAngularUnit", "GeogAngularUnit"},
        {"3085", "ProjFalseOriginLatGeoKey", "GeogAngularUnit", "GeogAngularUnit"},
        {"3086", "ProjFalseOriginEastingGeoKey", "ProjLinearUnits", "ProjLinearUnits"},
        {"3087", "ProjFalseOriginNorthingGeoKey", "ProjLinearUnits", "ProjLinearUnits"},
        {"3088", "ProjCenterLongGeoKey", "GeogAngularUnit", "GeogAngularUnit"},
        {"3089", "ProjCenterLatGeoKey", "GeogAngularUnit", "GeogAngularUnit"},
        {"3090", "ProjCenterEastingGeoKey", "ProjLinearUnits", "ProjLinearUnits"},
        {"3091", "ProjCenterNorthingGeoKey", "ProjLinearUnits", "ProjLinearUnits"},
        {"3092", "ProjScaleAtNatOriginGeoKey", "ratio", "ratio"},
        {"3093", "ProjScaleAtCenterGeoKey", "ratio", "ratio"},
        {"3094", "ProjAzimuthAngleGeoKey", "GeogAzimuthUnit", "GeogAzimuthUnit"},
        {"3095", "ProjStraightVertPoleLongGeoKey", "GeogAngularUnit", "GeogAngularUnit"},
    };
    /**
     * Matches ProjectedCSParameterKeys by position for the rows GetCodeArray reaches. That happens
     * only for rows typed "Codes", and all of them lie among the first five. For example, 3075 is
     * row 3, which gives CoordinateTransformationCodes, and 3074 is row 2, which gives
     * ProjectionCodes.
     */
    private static final String[][][] ProjectedCSParameterKeysCodes = {
        // Projected CS Parameter Keys Codes
        null, // ProjectedCSTypeGeoKey
        null, // PCSCitationGeoKey
        ProjectionCodes, // ProjectionGeoKey
        CoordinateTransformationCodes, // ProjCoordTransGeoKey
        LinearUnitsCodes, // ProjLinearUnitsGeoKey
        null, // ProjLinearUnitSizeGeoKey
        null, // ProjStdParallel1GeoKey
        null, // ProjStdParallel2GeoKey
        null, // ProjNatOriginLongGeoKey
        null, // ProjNatOriginLatGeoKey
        null, // ProjFalseEastingGeoKey
        null, // ProjFalseNorthingGeoKey
        null, // ProjFalseOriginLongGeoKey
        null, // ProjFalseOriginLatGeoKey
        null, // ProjFalseOriginEastingGeoKey
        null, // ProjFalseOriginNorthingGeoKey
        null, // ProjCenterLongGeoKey
        null, // ProjCenterLatGeoKey
        null, // ProjCenterEastingGeoKey
        null, // ProjCenterNorthingGeoKey
        null, // ProjScaleAtNatOriginGeoKey
        null, // ProjScaleAtCenterGeoKey
        null // ProjAzimuthAngleGeoKey
    };
    // --------------------------------------------------
    // Start of GeoTIFF Vertical Key Codes
    // --------------------------------------------------
    private static final int VerticalCSTypeGeoKey = 4096; // Vertical CS Type
    private static final int VerticalCitationGeoKey = 4097; // documentation
    /**
     * The slot for this key in VerticalCSKeysCodes is null. Because the key is typed Codes, an
     * inline datum value reaches GetInfo's unknown-key message rather than a name.
     */
    private static final int VerticalDatumGeoKey = 4098; // Vertical Datum
    /**
     * Decoded in GetInfo through LinearUnitsCodes, the last slot of VerticalCSKeysCodes.
     */
    private static final int VerticalUnitsGeoKey = 4099; // Vertical Units
    /**
     * GetCodeArray and GetKeyArray search this table before the configuration, geographic and
     * projected tables. The ID ranges of these tables do not overlap, so the search order never
     * changes the result.
     */
    private static final String[][] VerticalCSKeys = {
        // Vertical CS Keys
        {"4096", "VerticalCSTypeGeoKey", "Section 6.3.4.1 codes", "Codes"},
        {"4097", "VerticalCitationGeoKey", "documentation", "ASCII"},
        {"4098", "VerticalDatumGeoKey", "Section 6.3.4.2 codes", "Codes"},
        {"4099", "VerticalUnitsGeoKey", "Section 6.3.1.3 codes", "Codes"},};
    /**
     * Matches VerticalCSKeys by position. For example, key 4096 is row 0 and maps to
     * VerticalCSTypeCodes, so an inline 5030 shows as VertCS_WGS_84_ellipsoid (5030).
     */
    private static final String[][][] VerticalCSKeysCodes = {
        // Vertical CS Keys Codes
        VerticalCSTypeCodes, // VerticalCSTypeGeoKey
        null, // VerticalCitationGeoKey
        null, // VerticalDatumGeoKey
        LinearUnitsCodes // VerticalUnitsGeoKey
    };
    // These are the GeoTIFF definitions
    // --------------------------------------------------
    // Start of GeoTIFF Tags
    // --------------------------------------------------
    private static final int GeoKeyDirectoryTag = 34735;
    /**
     * Also serves as a location value inside key entries. A key whose location equals this number
     * keeps its value at DoubleValues[Value_Offset] instead of inline.
     */
    private static final int GeoDoubleParamsTag = 34736;
    /**
     * Also serves as a location value inside key entries. The tag's text is split on '|' by
     * SetupKeysFromDirectory, and GetInfo indexes the resulting list with the key's offset.
     */
    private static final int GeoAsciiParamsTag = 34737;
    /**
     * Read by SetBoundsFromDirectory, which takes element 0 as the pixel width and element 1 as
     * the pixel height.
     */
    private static final int ModelPixelScaleTag = 33550;
    /**
     * Read by SetBoundsFromDirectory, which takes elements 3 and 4 as the model X and Y of the
     * reference point. The raster coordinates in elements 0 to 2 are not read.
     */
    private static final int ModelTiepointTag = 33922;
    private static final int ModelTransformationTag = 34264;
    // Reference table of the GeoTIFF tags
    private static final String[][] Tags = {
        {"33550", "ModelPixelScaleTag", "SoftDesk"},
        {"34264", "ModelTransformationTag", "JPL Carto Group"},
        {"33922", "ModelTiepointTag", "Intergraph"},
        {"34735", "GeoKeyDirectoryTag", "SPOT"},
        {"34736", "GeoDoubleParamsTag", "SPOT"},
        {"34737", "GeoAsciiParamsTag", "SPOT"},};

    /**
     * Finds the key table that contains Key and returns the code table at the same index in that
     * table's parallel array. It returns null both when no table holds the key and when the slot
     * for the key is null, so callers cannot tell these cases apart.
     */
    private static String[][] GetCodeArray(int Key) {
        String[][] Result = null;
        int Temp = -1;
        // Returns a code array for a vertical key
        Temp = GetKeyArrayIndex(VerticalCSKeys, Key);
        // Once a table matches, the else branches skip the later searches. The nesting gives the
        // same outcome as trying the four tables in turn.
        if (Temp != -1) {
            Result = VerticalCSKeysCodes[Temp];
        } else // Returns a code array for a configuration key
        {
            Temp = GetKeyArrayIndex(ConfigurationKeys, Key);
            if (Temp != -1) {
                Result = ConfigurationKeyCodes[Temp];
            } else // Returns a code array for a geographic key
            {
                Temp = GetKeyArrayIndex(GeographicCSParameterKeys, Key);
                if (Temp != -1) {
                    Result = GeographicCSParameterKeysCodes[Temp];
                } else // Returns a code array for a projected key
                {
                    Temp = GetKeyArrayIndex(ProjectedCSParameterKeys, Key);
                    if (Temp != -1) {
                        Result = ProjectedCSParameterKeysCodes[Temp];
                    }
                }
            }
        }
        return Result;
    }

    /**
     * Returns the full {key ID, name, description, type} row from the first table that lists the
     * key, or null. Each later search runs only while the result is still null.
     */
    private static String[] GetKeyArray(int Key) {
        String[] Result = null;
        Result = GetKeyArray(VerticalCSKeys, Key);
        if (Result == null) {
            Result = GetKeyArray(ConfigurationKeys, Key);
        }
        if (Result == null) {
            Result = GetKeyArray(GeographicCSParameterKeys, Key);
        }
        if (Result == null) {
            Result = GetKeyArray(ProjectedCSParameterKeys, Key);
        }
        return Result;
    }

    /**
     * Linear search that parses column 0 of each row with Integer.parseInt. Every row's first
     * column must therefore be decimal text, or a NumberFormatException ends the search. The loop
     * condition stops at the first match.
     */
    private static String[] GetKeyArray(String[][] TheArray, int Key) {
        String[] Result = null;
        for (int i = 0; (i < TheArray.length) && (Result == null); i++) {
            String[] TagArray = TheArray[i];
            int TagNumber = Integer.parseInt(TagArray[0]);
            if (Key == TagNumber) {
                Result = TagArray;
            }
        }
        return Result;
    }

    /**
     * Same search as GetKeyArray but returns the row position, or -1 when absent. That position is
     * what ties a key row to its parallel codes array in GetCodeArray.
     */
    private static int GetKeyArrayIndex(String[][] TheArray, int Key) {
        int Result = -1;
        for (int i = 0; (i < TheArray.length) && (Result == -1); i++) {
            String[] TagArray = TheArray[i];
            int TagNumber = Integer.parseInt(TagArray[0]);
            if (Key == TagNumber) {
                Result = i;
            }
        }
        return Result;
    }

    /**
     * Compares the decimal text of Code against column 0 of each row. Unlike the key searches,
     * this loop does not stop at a match, so with duplicate codes the last matching row wins. It
     * returns -1 when nothing matches, for example 9999 in LinearUnitsCodes. It reads no instance
     * state.
     */
    private int GetIndexIntoCodeArray(String[][] CodeArray, int Code) {
        int Result = -1;
        String CodeString = Integer.toString(Code);
        for (int i = 0; i < CodeArray.length; i++) {
            if (CodeArray[i][0].equals(CodeString)) {
                Result = i;
            }
        }
        return Result;
    }
    /**
     * The first three shorts of the key directory header. They default to 1, 1, 0, are replaced by
     * whatever a read finds, and are written back unchanged by AddKeys.
     */
    int KeyDirectoryVersion = 1;
    int KeyRevision = 1;
    int MinorRevision = 0;
    /**
     * Number of valid entries in the four parallel key arrays. Only indexes below it hold data
     * from the current directory.
     */
    int NumberOfKeys = 0;
    /**
     * Capacity of the key arrays, set by SetupKeys. It also caps how many keys a read keeps.
     */
    int MaxKeys = 0;
    /**
     * Entry i of KeyIDs, Locations, Counts and Value_Offsets together describe one key. A location
     * of 0 means Value_Offset is the value itself. A location equal to GeoDoubleParamsTag or
     * GeoAsciiParamsTag means Value_Offset indexes DoubleValues or ASCIIValues.
     */
    int[] KeyIDs = null;
    int[] Locations = null;
    int[] Counts = null;
    int[] Value_Offsets = null;
    /**
     * SetupKeys allocates 1000 slots, but a read that finds GeoDoubleParamsTag replaces the array
     * with the file's values. In that case NumDoubleValues equals the new length.
     */
    int NumDoubleValues = 0;
    double[] DoubleValues = null;
    /**
     * ASCIIValues keeps the capacity SetupKeys gave it. NumASCIIValues counts how many strings the
     * last parse filled.
     */
    int NumASCIIValues = 0;
    String[] ASCIIValues = null;
    /**
     * Unit codes that SetupUnits copies from the loaded keys. They stay -1 until a key with the
     * matching ID has been seen.
     */
    private int GeogLinearUnitsGeo = -1;
    private int GeogAngularUnitsGeo = -1;
    private int ProjLinearUnitsGeo = -1;
    private int GeogAzimuthUnitsGeo = -1;

    /**
     * Scans the loaded keys and copies the Value_Offset of the four unit keys into their fields,
     * taking the offset whatever the key's location. With a duplicate key the later entry wins. A
     * missing key leaves its field as it was.
     */
    private void SetupUnits(TIFFDirectory TheDirectory) {
        for (int i = 0; i < NumberOfKeys; i++) {
            int KeyID = KeyIDs[i];
            int Value_Offset = Value_Offsets[i];
            switch (KeyID) {
                case GeogLinearUnitsGeoKey:
                    GeogLinearUnitsGeo = Value_Offset;
                    break;
                case GeogAngularUnitsGeoKey:
                    GeogAngularUnitsGeo = Value_Offset;
                    break;
                case ProjLinearUnitsGeoKey:
                    ProjLinearUnitsGeo = Value_Offset;
                    break;
                case GeogAzimuthUnitsGeoKey:
                    GeogAzimuthUnitsGeo = Value_Offset;
                    break;
            }
        }
    }

    private void SetupKeysFromDirectory(TIFFDirectory TheDirectory)
            throws Exception {
        // Only the key directory is required; the double and ASCII parameter tags are optional and
        // may come back null.
        TIFFField GeoTIFFDirectory = TheDirectory.getField(GeoKeyDirectoryTag);
        TIFFField GeoTIFFDoubleParams = TheDirectory.getField(GeoDoubleParamsTag);
        TIFFField GeoTIFFASCIIParams = TheDirectory.getField(GeoAsciiParamsTag);
        if (GeoTIFFDirectory != null) {
            // Resets all arrays with capacity 1000 before parsing, so keys from an earlier call on
            // this instance cannot mix with this directory.
            SetupKeys(1000, 1000, 1000);
            // NOTE: Should check the Version, Revision and MinorRevision
            KeyDirectoryVersion = GeoTIFFDirectory.getAsInt(0);
            KeyRevision = GeoTIFFDirectory.getAsInt(1);
            MinorRevision = GeoTIFFDirectory.getAsInt(2);
            // The declared key count is checked against the data actually present before it is
            // used as a loop bound.
            int DeclaredKeys = GeoTIFFDirectory.getAsInt(3);
            // Values come back as unsigned 16-bit chars, so entries above 32767, such as the
            // location 34736, stay positive when widened to int.
            char[] TempKeys = GeoTIFFDirectory.getAsChars();
            // Each key takes four shorts after a four-short header. For example, 20 shorts give
            // (20 - 4) / 4 = 4 keys, and fewer than 4 shorts give 0.
            int AvailableKeys = Math.max(0, (TempKeys.length - 4) / 4);
            // Keeps the smallest of the declared count, the entries present and MaxKeys. For
            // example, declared 5, available 4 and MaxKeys 1000 give 4, so the loop below never
            // reads past the field or the arrays.
            NumberOfKeys = Math.max(0, Math.min(DeclaredKeys, Math.min(AvailableKeys, MaxKeys)));
            for (int i = 0; i < NumberOfKeys; i++) {
                // Key i occupies shorts 4+4i to 4+4i+3 in the order ID, location, count,
                // value/offset. For example, key 1 starts at short 8.
                KeyIDs[i] = TempKeys[4 + (4 * i)];
                Locations[i] = TempKeys[4 + (4 * i) + 1];
                Counts[i] = TempKeys[4 + (4 * i) + 2];
                Value_Offsets[i] = TempKeys[4 + (4 * i) + 3];
            }
            if (GeoTIFFDoubleParams != null) {
                // Replaces the preallocated array with the tag's own values, so DoubleValues[k] is
                // exactly the k-th stored double.
                DoubleValues = GeoTIFFDoubleParams.getAsDoubles();
                NumDoubleValues = DoubleValues.length;
            }
            if (GeoTIFFASCIIParams != null) {
                // Only the first string of the ASCII tag is split, on '|'. "A|B|" yields
                // ASCIIValues A and B with NumASCIIValues 2. Text after the last '|' is not
                // stored, so "A|B" yields only A.
                String Temp = GeoTIFFASCIIParams.getAsString(0);
                int Index1 = 0;
                int Index2 = Temp.indexOf("|");
                NumASCIIValues = 0;
                // Parsing also stops once every slot of ASCIIValues is filled, leaving any further
                // pieces unread.
                while ((Index2 != -1) && (NumASCIIValues < ASCIIValues.length)) {
                    ASCIIValues[NumASCIIValues] = Temp.substring(Index1, Index2);
                    NumASCIIValues++;
                    Index1 = Index2 + 1;
                    Index2 = Temp.indexOf("|", Index1);
                }
            }
            // Runs after the key arrays are filled, because SetupUnits only scans entries below
            // NumberOfKeys.
            SetupUnits(TheDirectory);
        } else {
            // Without a key directory no key state is loaded. GetReference turns this exception
            // into a null result, while GetInfo passes it on to its caller.
            throw new Exception("Sorry, we could not find a GeoTIFF directory in the file");
        }
    }

    /**
     * Allocates fresh key, double and string arrays and zeroes every count. It must run before
     * AddIntKey, which writes into these arrays without allocating them.
     */
    private void SetupKeys(int NewMaxKeys, int MaxDoubleValues, int MaxStringValues) {
        NumberOfKeys = 0;
        MaxKeys = NewMaxKeys;
        KeyIDs = new int[MaxKeys];
        Locations = new int[MaxKeys];
        Counts = new int[MaxKeys];
        Value_Offsets = new int[MaxKeys];
        NumDoubleValues = 0;
        DoubleValues = new double[MaxDoubleValues];
        NumASCIIValues = 0;
        ASCIIValues = new String[MaxStringValues];
    }

    /**
     * Returns the index of the first loaded key with the given ID, or -1. Keys at or beyond
     * NumberOfKeys are never examined.
     */
    private int FindKey(int TargetKeyID) {
        int Index = -1;
        for (int i = 0; (i < NumberOfKeys) && (Index == -1); i++) {
            int KeyID = KeyIDs[i];
            if (TargetKeyID == KeyID) {
                Index = i;
            }
        }
        return Index;
    }

    /**
     * Stores a key whose value is inline: location 0 and count 1. There is no capacity check, so
     * NumberOfKeys must be below MaxKeys or the write throws ArrayIndexOutOfBoundsException.
     */
    private void AddIntKey(int KeyID, int Value_Offset) {
        KeyIDs[NumberOfKeys] = KeyID;
        Locations[NumberOfKeys] = 0;
        Counts[NumberOfKeys] = 1;
        Value_Offsets[NumberOfKeys] = Value_Offset;
        NumberOfKeys++;
    }

    /**
     * Packs the header and every key into one flat array and appends it as a GeoKeyDirectoryTag
     * field. For example, 3 keys give 4 + 3 * 4 = 16 values. TempFields needs a free slot at
     * NumExtraFields for each field added, and the returned index is the next free slot.
     */
    private int AddKeys(TIFFField[] TempFields, int NumExtraFields) {
        int[] GeoTIFFDirectory = new int[4 + (NumberOfKeys * 4)];
        GeoTIFFDirectory[0] = KeyDirectoryVersion;
        GeoTIFFDirectory[1] = KeyRevision;
        GeoTIFFDirectory[2] = MinorRevision;
        GeoTIFFDirectory[3] = NumberOfKeys;
        // Key i starts at short 4 + 4i, after the four-short header.
        for (int i = 0; i < NumberOfKeys; i++) {
            GeoTIFFDirectory[4 + (i * 4) + 0] = KeyIDs[i];
            GeoTIFFDirectory[4 + (i * 4) + 1] = Locations[i];
            GeoTIFFDirectory[4 + (i * 4) + 2] = Counts[i];
            GeoTIFFDirectory[4 + (i * 4) + 3] = Value_Offsets[i];
        }
        // The field's count is the full array length, header included, and the header's own count
        // is NumberOfKeys. With 3 keys these are 16 and 3.
        TempFields[NumExtraFields++] = new TIFFField(GeoKeyDirectoryTag, TIFFField.TIFF_SHORT, GeoTIFFDirectory.length, GeoTIFFDirectory);
        // The parameter tags are added only when values exist. After GetGeoTIFFTags both counts
        // are 0, since SetupKeys zeroes them and only inline keys are added, so only the directory
        // field is appended.
        if (NumDoubleValues > 0) {
            TempFields[NumExtraFields++] = new TIFFField(GeoDoubleParamsTag, TIFFField.TIFF_DOUBLE, NumDoubleValues, DoubleValues);
        }
        if (NumASCIIValues > 0) {
            String Temp = ASCIIValues[0];
            for (int i = 0; i < NumASCIIValues; i++) {
                Temp += "|" + ASCIIValues[i];
            }
            TempFields[NumExtraFields++] = new TIFFField(GeoAsciiParamsTag, TIFFField.TIFF_ASCII, 1, ASCIIValues);
        }
        return NumExtraFields;
    }

    /**
     * Yields an STSRS only when the model type is geographic with a GeographicTypeGeoKey, or
     * projected with a ProjectedCSTypeGeoKey other than 32767. Every other case returns null,
     * including a missing directory or any exception while reading.
     */
    public STSRS GetReference(TIFFDirectory TheDirectory) throws Exception {
        STSRS TheRefSystem = null;
        int ModelType = 0;
        int GCSCode = -1;
        try {
            SetupKeysFromDirectory(TheDirectory);
            // If the file has no model type key, ModelType stays 0, the switch matches no case and
            // the result is null.
            int Index = FindKey(GTModelTypeGeoKey);
            if (Index != -1) {
                ModelType = Value_Offsets[Index];
            }
            // The geographic code is read for every model type but is used only in the geographic
            // case.
            Index = FindKey(GeographicTypeGeoKey);
            if (Index != -1) {
                GCSCode = Value_Offsets[Index];
            }

            // Geocentric models and any unlisted type fall through with no reference system.
            switch (ModelType) {
                case ModelTypeGeographic:
                    // This is a geographic coordinate system
                    if (GCSCode != -1) {
                        TheRefSystem = new STSRS();
                        // For example, model type 2 with GeographicTypeGeoKey 4269 (GCS_NAD83)
                        // passes 4269 to SetEPSGCode.
                        TheRefSystem.SetEPSGCode(GCSCode);
                    }
                    break;
                case ModelTypeProjected:
                    // This is a projected coordinate system
                    int PCSCode = -1;
                    // A projected model without ProjectedCSTypeGeoKey keeps PCSCode at -1 and
                    // yields null.
                    Index = FindKey(ProjectedCSTypeGeoKey);
                    if (Index != -1) {
                        PCSCode = Value_Offsets[Index];
                    }
                    // 32767 marks a user defined system
                    if (PCSCode == 32767) {
                        PCSCode = -1;
                    }
                    if (PCSCode != -1) {
                        TheRefSystem = new STSRS();
                        TheRefSystem.SetEPSGCode(PCSCode);
                    }
                    break;
            }
        } catch (Exception e) {
            // Exceptions, including the missing-directory one from SetupKeysFromDirectory, are
            // swallowed here, so callers see only a null result.
            TheRefSystem = null;
        }
        return TheRefSystem;
    }

    /**
     * Resets this instance's key state and adds a raster type, a model type and one EPSG code key.
     * Whether the code is geographic depends only on whether STEPSG_GCS_Defs knows it.
     * TheRefSystem must not be null. The key fields are appended to TempFields at NumExtraFields
     * and the next free slot is returned.
     */
    public int GetGeoTIFFTags(TIFFField[] TempFields, int NumExtraFields, STSRS TheRefSystem) throws Exception {
        // Discards any keys read earlier on this instance, so the written directory holds only the
        // keys added below.
        SetupKeys(1000, 1000, 1000);

        // Add the Raster Type
        AddIntKey(GTRasterTypeGeoKey, RasterPixelIsArea);

        // Add the Model Type
        int Temp = TheRefSystem.GetEPSGCode();
        // A code that STEPSG_GCS_Defs cannot find (-1) is written as projected. For example, 4269
        // written as geographic gives keys 1025=1, 1024=2 and 2048=4269, in that order of
        // addition.
        int Index = STEPSG_GCS_Defs.GetIndexFromEPSGCode(Temp);
        if (Index == -1) {
            // This is a projected system
            AddIntKey(GTModelTypeGeoKey, ModelTypeProjected);

            // The EPSG code goes in as an inline value, so the written entry has location 0 and
            // count 1.
            AddIntKey(ProjectedCSTypeGeoKey, Temp);
        } else {
            // This is a geographic coordinate system
            AddIntKey(GTModelTypeGeoKey, ModelTypeGeographic);

            AddIntKey(GeographicTypeGeoKey, Temp);
        }

        // The returned index already counts the directory field added by AddKeys.
        NumExtraFields = AddKeys(TempFields, NumExtraFields);
        return NumExtraFields;
    }

    /**
     * Produces an HTML table with one row per loaded key: name, location, count and decoded value.
     * Exceptions from SetupKeysFromDirectory propagate, so a file without a key directory throws
     * instead of returning an empty table.
     */
    public String GetInfo(TIFFDirectory TheDirectory)
            throws Exception {
        String Result = "";
        SetupKeysFromDirectory(TheDirectory);
        Result += "<br>";
        Result += "<b>GeoTIFF Keys (within the GeoKeyDirectoryTag):</b><br>";
        Result += "<table border='1' width='100%'>\n";
        Result += " <tr>\n";
        Result += " <th>Key</th>\n";
        Result += " <th>Location</th>\n";
        Result += " <th>Count / Offset</th>\n";
        Result += " <th>Value</th>\n";
        Result += " <th>Description</th>\n";
        Result += " </tr>\n";
        for (int i = 0; i < NumberOfKeys; i++) {
            int KeyID = KeyIDs[i];
            int TIFFTagLocation = Locations[i];
            int Count = Counts[i];
            int Value_Offset = Value_Offsets[i];
            // Starts as the bare number and is replaced below with "Name (ID)" when a key table
            // lists the ID, or with "Unrecognized (ID)" when none does.
            String KeyName = Integer.toString(KeyID);
            String Description = "&nbsp;";
            String LocationAsString = "In Value";
            String[] TheKeyArray = null;
            // Description stays a non-breaking space when the key is unknown, so the HTML cell is
            // never empty.
            TheKeyArray = GetKeyArray(KeyID);
            if (TheKeyArray != null) {
                KeyName = TheKeyArray[1] + " (" + Integer.toString(KeyID) + ")";
                Description = TheKeyArray[2];
            } else {
                KeyName = "Unrecognized (" + Integer.toString(KeyID) + ")";
            }
            // Defaults to the raw value or offset. Keys at a location other than 0,
            // GeoDoubleParamsTag or GeoAsciiParamsTag, and unknown keys at location 0, keep this
            // text.
            String ValueAsString = Integer.toString(Value_Offset);
            switch (KeyID) {
                // These two keys are typed Codes, but GetCodeArray gives no table for them.
                // Breaking out here shows the EPSG number instead of the unknown-key message.
                case GeographicTypeGeoKey:
                case ProjectedCSTypeGeoKey:
                    // EPSG codes are shown as raw numbers
                    break;
                default:
                    // Location selects where the value lives: a tag number points into the parsed
                    // parameter arrays and 0 means the offset is the value itself.
                    switch (TIFFTagLocation) {
                        case GeoDoubleParamsTag:
                            // Tag 34736
                            LocationAsString = "GeoTIFFDoubleParams Tag (" + LocationAsString + ")";
                            // This comes from the GeoTIFFDoubleParamsTag TIFF field.
                            if ((Value_Offset >= 0) && (Value_Offset < NumDoubleValues)) {
                                // The offset indexes the double array directly. For example,
                                // offset 2 shows DoubleValues[2], and a negative or too-large
                                // offset gets the out-of-bounds text instead of an exception.
                                ValueAsString = Double.toString(DoubleValues[Value_Offset]);
                            } else {
                                ValueAsString = "Sorry, the offset, " + Value_Offset + ", is out of bounds";
                            }
                            break;
                        case GeoAsciiParamsTag:
                            // Tag 34737
                            LocationAsString = "GeoAsciiParamsTag Tag (" + LocationAsString + ")";
                            // This comes from the GeoASCIIParamsTag TIFF field.
                            if ((Value_Offset >= 0) && (Value_Offset < ASCIIValues.length)) {
                                // The offset is used as an index into the split ASCII strings. An
                                // offset outside the array leaves the raw number as the value.
                                ValueAsString = ASCIIValues[Value_Offset];
                            }
                            break;
                        // Inline values are decoded through a code table chosen by the key row's
                        // type column. Keys with no row keep the raw number.
                        case 0:
                            if (TheKeyArray != null) {
                                String[][] CodeArray = null;
                                // "Codes" types use the key's parallel code table; the unit type
                                // names reuse the shared linear or angular unit tables. Any other
                                // type leaves CodeArray null.
                                if (TheKeyArray[3].equals("Codes")) {
                                    CodeArray = GetCodeArray(KeyID);
                                } else if (TheKeyArray[3].equals("GeogLinearUnits")) {
                                    CodeArray = LinearUnitsCodes;
                                } else if (TheKeyArray[3].equals("GeogAngularUnit")) {
                                    CodeArray = AngularUnitsCodes;
                                } else if (TheKeyArray[3].equals("ProjLinearUnits")) {
                                    CodeArray = LinearUnitsCodes;
                                } else if (TheKeyArray[3].equals("GeogAzimuthUnit")) {
                                    CodeArray = AngularUnitsCodes;
                                }
                                if (CodeArray != null) {
                                    // A value of 3785 skips the table lookup and is labelled user
                                    // defined. Any other value is looked up.
                                    if (Value_Offset != 3785) {
                                        // For example, ProjLinearUnitsGeoKey with 9001 finds the
                                        // Linear_Meter row and shows Linear_Meter (9001). A value
                                        // missing from the table gets the not-found text.
                                        int Index = GetIndexIntoCodeArray(CodeArray, Value_Offset);
                                        if (Index >= 0) {
                                            String CodeNumber = CodeArray[Index][0];
                                            String CodeName = CodeArray[Index][1];
                                            ValueAsString = CodeName + " (" + CodeNumber + ")";
                                        } else {
                                            ValueAsString = "Sorry, the value, " + Value_Offset + ", was not found";
                                        }
                                    } else {
                                        ValueAsString = "User Defined (" + Value_Offset + ")";
                                    }
                                } else {
                                    // Reached when the key is listed but has no code table, such
                                    // as a "ratio", "meters" or "ASCII" typed key stored inline.
                                    ValueAsString = "Sorry, the key '" + KeyID + "' is unknown";
                                }
                            }
                            break;
                        // Any other location keeps "In Value" and the raw number.
                        default:
                    }
                    break;
            }
            // Cell text is inserted without HTML escaping, so names and values appear exactly as
            // stored.
            Result += " <tr>\n";
            Result += " <td>" + KeyName + "</td>\n";
            Result += " <td>" + LocationAsString + "</td>\n";
            Result += " <td>" + Count + "</td>\n";
            Result += " <td>" + ValueAsString + "</td>\n";
            Result += " <td>" + Description + "</td>\n";
            Result += " </tr>\n";
        }
        Result += "</table>\n";
        Result += "<br>\n";
        Result += "<br>\n";
        return Result;
    }

    /**
     * Sets the raster bounds from the pixel scale and tiepoint tags. If either tag is missing,
     * nothing changes and no exception is raised. The raster's pixel dimensions must already be
     * known, because they are read to size the bounds.
     */
    public void SetBoundsFromDirectory(STRaster TheRaster, TIFFDirectory TheDirectory)
            throws Exception {
        TIFFField PixelScale = TheDirectory.getField(ModelPixelScaleTag);
        TIFFField Tiepoint = TheDirectory.getField(ModelTiepointTag);
        if ((PixelScale != null) && (Tiepoint != null)) {
            // Elements 3 and 4 of the tiepoint are taken as the model X and Y of the bounds
            // origin.
            double RefX = Tiepoint.getAsDouble(3);
            double RefY = Tiepoint.getAsDouble(4);
            double RefPixelWidth = PixelScale.getAsDouble(0);
            double RefPixelHeight = PixelScale.getAsDouble(1);
            // NOTE: Makes sure the height is negative
            if (RefPixelHeight >= 0) {
                // Forces the height to be negative whatever sign the file stores, so the bounds
                // extend downward from the tiepoint Y.
                RefPixelHeight = -RefPixelHeight;
            }
            // NOTE: Convert to a STBounds object as appropriate
            double RefWidth = RefPixelWidth * TheRaster.GetWidthInPixels();
            // For example, scale (30, 30) on a 100 by 200 pixel raster gives width 30 * 100 = 3000
            // and height -30 * 200 = -6000.
            double RefHeight = RefPixelHeight * TheRaster.GetHeightInPixels();
            // Continuing the example, a tiepoint at X 500000 and Y 4000000 gives STBounds(500000,
            // 4000000, 3000, -6000).
            STBounds TheBounds = new STBounds(RefX, RefY, RefWidth, RefHeight);
            TheRaster.SetBounds(TheBounds);
        }
    }
}
