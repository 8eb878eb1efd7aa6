/*
 * Reads a SQLite EPSG database through JDBC and writes six table files, and ReadTable and
 * ParseInts hand those files back from the class path to the *_Defs classes. Building runs in
 * dependency order: units and parameters first, then methods that refer to parameter indexes, then
 * geographic systems with the spheroid in meters and the prime meridian in degrees, and finally
 * projected systems that refer to geographic, area, method and unit indexes and carry converted
 * parameter values. An index is a row position, so reordering or dropping rows in one table
 * changes the numbers that are stored in the others.
 */
package com.ZalviVik.EPSG;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Builds the EPSG tables (STEPSG_*_Defs) from an EPSG database and reads them back. The database
 * is PROJ's proj.db (SQLite), which holds the EPSG dataset; UpdateEPSG in the Development menu
 * runs QueryAndSavePCSes. The tables are saved as tab separated text files, one per table, that
 * ship with the program as resources of this package; rows point at rows of the other tables by
 * their index.
 */
public class STEPSGDatabase
	{
	/**
	 * Resource names shared by the writer here and the readers in the *_Defs classes; ReadTable
	 * resolves them relative to this package.
	 */
	static final String UNIT_FILE= "STEPSG_UnitOfMeasure.txt";
	static final String PARAMETER_FILE= "STEPSG_Parameter.txt";
	static final String METHOD_FILE= "STEPSG_Method.txt";
	static final String AREA_FILE= "STEPSG_Area.txt";
	static final String GCS_FILE= "STEPSG_GCS.txt";
	static final String PCS_FILE= "STEPSG_PCS.txt";

	public static final String DEFAULT_DATABASE_PATH= "/usr/share/proj/proj.db";

	/**
	 * Rows that the code names by index come first, in this order: STLinearUnit's FOOT, METER and
	 * FOOT_US_SURVEY are units 3, 4 and 5, and STGCS_EPSG takes GCS 3 to be WGS 84.
	 */
	private static final int[] FIRST_UNITS= {1025,1033,9036,9002,9001,9003};
	/**
	 * PutFirst moves these codes to indexes 0 to 3 in this order, so 4326 lands at index 3.
	 */
	private static final int[] FIRST_GCSES= {4267,4269,4322,4326};
	// STGCS names this one as NAD83(HARN) although it is not a 2D geographic system
	private static final int[] EXTRA_GCSES= {4956};

	/**
	 * Converts degrees to radians, and is also the radians per unit written for a system whose
	 * unit is the degree.
	 */
	private static final double RADIANS_PER_DEGREE= Math.PI/180.0;

	//============================================================
	// Reading the tables
	//============================================================
	/**
	 * The rows of one table file, without its header line.
	 */
	static String[][] ReadTable(String FileName)
		{
		// The try-with-resources closes the stream even when reading fails; an IOException is
		// rethrown unchecked.
		List<String[]> Rows= new ArrayList<String[]>();
		try (InputStream TheStream= STEPSGDatabase.class.getResourceAsStream(FileName))
			{
			if (TheStream == null) throw new IllegalStateException("Sorry, the EPSG table "+FileName+" is missing");
			BufferedReader TheReader= new BufferedReader(new InputStreamReader(TheStream,StandardCharsets.UTF_8));
			// The first line is the header and is discarded unread.
			String Line= TheReader.readLine();
			while ((Line= TheReader.readLine()) != null)
				{
				// The -1 limit keeps trailing empty fields, so a row whose last value was null
				// still has every column; blank lines are skipped.
				if (Line.length() > 0) Rows.add(Line.split("\t",-1));
				}
			}
		catch (java.io.IOException e)
			{
			throw new IllegalStateException(e);
			}
		return Rows.toArray(new String[0][]);
		}

	static int[] ParseInts(String Text)
		{
		// "".split(",") would give one empty string, which parseInt rejects, so empty text maps to
		// an empty array instead.
		String[] Values= Text.length() == 0 ? new String[0] : Text.split(",");
		int[] Result= new int[Values.length];
		for (int i= 0; i < Values.length; i++) Result[i]= Integer.parseInt(Values[i]);
		return Result;
		}

	//============================================================
	// Building the tables
	//============================================================
	/**
	 * Queries the EPSG database at DEFAULT_DATABASE_PATH (or the one named by the system property
	 * "EPSGDatabase") and saves the tables in src/main/resources/com/ZalviVik/EPSG of the working
	 * folder.
	 */
	public static void QueryAndSavePCSes() throws Exception
		{
		String DatabasePath= System.getProperty("EPSGDatabase",DEFAULT_DATABASE_PATH);
		// The files go under the working folder, so this has to run from the project root for them
		// to land among the resources.
		File TheFolder= new File(System.getProperty("user.dir"),"src/main/resources/com/ZalviVik/EPSG");
		QueryAndSavePCSes(DatabasePath,TheFolder.getPath());
		}

	/**
	 * One EPSG unit: its type such as length or angle, its name and the conv_factor to the base
	 * unit, which is NaN when the database has none.
	 */
	private static class Unit
		{
		String Type;
		String Name;
		double Factor;
		}

	public static void QueryAndSavePCSes(String DatabasePath,String FolderPath) throws Exception
		{
		// SQLite creates a new empty file when asked to open a missing path, so the check makes a
		// wrong path fail with a message rather than produce empty tables.
		if (!new File(DatabasePath).exists()) throw new Exception("Sorry, the EPSG database "+DatabasePath+" does not exist");
		new File(FolderPath).mkdirs();

		// The jdbc:sqlite: URL needs a SQLite JDBC driver on the class path.
		try (Connection TheConnection= DriverManager.getConnection("jdbc:sqlite:"+DatabasePath))
			{
			// All units, to convert the values
			HashMap<String,Unit> Units= new HashMap<String,Unit>();
			// Holds every EPSG unit, including deprecated and angular ones, keyed by code text,
			// because axes, ellipsoids and parameters may refer to any of them.
			for (String[] Row : Query(TheConnection,"SELECT code,name,type,conv_factor FROM unit_of_measure WHERE auth_name='EPSG'"))
				{
				Unit TheUnit= new Unit();
				TheUnit.Name= Row[1];
				TheUnit.Type= Row[2];
				TheUnit.Factor= Row[3] == null ? Double.NaN : Double.parseDouble(Row[3]);
				Units.put(Row[0],TheUnit);
				}

			// Linear units
			List<String[]> UnitRows= Query(TheConnection,"SELECT code,name,conv_factor FROM unit_of_measure WHERE auth_name='EPSG' AND type='length' AND deprecated=0 ORDER BY CAST(code AS INTEGER)");
			// This fixes the unit indexes before Indexes numbers the rows; if a code is absent
			// from the rows it is skipped, and each later fixed unit moves down one index.
			UnitRows= PutFirst(UnitRows,FIRST_UNITS);
			LinkedHashMap<String,Integer> UnitIndexes= Indexes(UnitRows);

			// Parameters and methods of the conversions that projected systems use
			String Conversions= "SELECT c.* FROM conversion_table c JOIN projected_crs p ON p.conversion_auth_name=c.auth_name AND p.conversion_code=c.code "+
				"WHERE p.auth_name='EPSG' AND p.deprecated=0 AND c.auth_name='EPSG'";
			// Every EPSG parameter is kept, ordered by numeric code, and its row position becomes
			// the index used by methods and projected systems.
			List<String[]> ParameterRows= Query(TheConnection,"SELECT code,name FROM conversion_param WHERE auth_name='EPSG' ORDER BY CAST(code AS INTEGER)");
			LinkedHashMap<String,Integer> ParameterIndexes= Indexes(ParameterRows);
			// Only methods used by a non-deprecated EPSG projected system are listed. Column 2 is
			// a placeholder filled below, and column 3 is the lowest-numbered conversion using the
			// method.
			List<String[]> MethodRows= Query(TheConnection,"SELECT m.code,m.name,'',"+
				"(SELECT c.code FROM conversion_table c WHERE c.auth_name='EPSG' AND c.method_auth_name='EPSG' AND c.method_code=m.code ORDER BY CAST(c.code AS INTEGER) LIMIT 1) "+
				"FROM conversion_method m WHERE m.auth_name='EPSG' AND m.code IN (SELECT method_code FROM ("+Conversions+")) ORDER BY CAST(m.code AS INTEGER)");
			// The parameters of a method are those of its first conversion
			for (String[] Row : MethodRows)
				{
				// The seven parameter codes of that conversion; null codes and codes missing from
				// the parameter table are skipped, and the rest become a list such as "3,7,12".
				List<String[]> First= Query(TheConnection,"SELECT param1_code,param2_code,param3_code,param4_code,param5_code,param6_code,param7_code FROM conversion_table WHERE auth_name='EPSG' AND code=?",Row[3]);
				StringBuilder Indexes= new StringBuilder();
				for (String Code : First.get(0))
					{
					if (Code != null && ParameterIndexes.containsKey(Code))
						{
						if (Indexes.length() > 0) Indexes.append(',');
						Indexes.append(ParameterIndexes.get(Code));
						}
					}
				// This overwrites the placeholder; column 3 is needed only for this query and is
				// dropped when MethodTable is built.
				Row[2]= Indexes.toString();
				}
			LinkedHashMap<String,Integer> MethodIndexes= Indexes(MethodRows);

			// Geographic systems
			List<String[]> GCSRows= Query(TheConnection,"SELECT g.code,g.name,d.name,e.name,e.semi_major_axis,e.semi_minor_axis,e.inv_flattening,e.uom_code,pm.name,pm.longitude,pm.uom_code,"+
				"(SELECT a.uom_code FROM axis a WHERE a.coordinate_system_auth_name=g.coordinate_system_auth_name AND a.coordinate_system_code=g.coordinate_system_code ORDER BY a.coordinate_system_order LIMIT 1) "+
				"FROM geodetic_crs g JOIN geodetic_datum d ON d.auth_name=g.datum_auth_name AND d.code=g.datum_code "+
				"JOIN ellipsoid e ON e.auth_name=d.ellipsoid_auth_name AND e.code=d.ellipsoid_code "+
				"JOIN prime_meridian pm ON pm.auth_name=d.prime_meridian_auth_name AND pm.code=d.prime_meridian_code "+
				"WHERE g.auth_name='EPSG' AND ((g.type='geographic 2D' AND g.deprecated=0) OR g.code IN ("+Join(EXTRA_GCSES)+") "+
				"OR g.code IN (SELECT geodetic_crs_code FROM projected_crs WHERE auth_name='EPSG' AND deprecated=0)) ORDER BY CAST(g.code AS INTEGER)");
			List<String[]> GCSTable= new ArrayList<String[]>();
			for (String[] Row : GCSRows)
				{
				// The axes are scaled by the ellipsoid unit's factor into meters. When one of
				// inverse flattening or semi-minor axis is missing, it is derived from the other.
				// For example, major 6400000 with inverse flattening 320 gives minor
				// 6400000*(1-1/320) = 6380000. Equal axes with no flattening give 0, and a missing
				// minor axis with flattening 0 gives a sphere.
				double Factor= Units.get(Row[7]).Factor;
				double Major= Double.parseDouble(Row[4])*Factor;
				double InverseFlattening= Row[6] == null ? 0 : Double.parseDouble(Row[6]);
				double Minor= Row[5] == null ? 0 : Double.parseDouble(Row[5])*Factor;
				if (Row[6] == null && Minor != Major) InverseFlattening= Major/(Major - Minor);
				if (Row[5] == null) Minor= InverseFlattening == 0 ? Major : Major*(1.0 - 1.0/InverseFlattening);
				// The prime meridian longitude is converted from its own unit to degrees,
				// including the sexagesimal form.
				double PrimeMeridian= ToDegrees(Double.parseDouble(Row[9]),Row[10],Units);
				// The unit of the first axis is the unit of the system. It falls back to "degree"
				// at π/180 radians per unit when the axis has no unit, the unit is not angular, or
				// its factor is NaN.
				Unit AngleUnit= Row[11] == null ? null : Units.get(Row[11]);
				String UnitName= "degree";
				double UnitValue= RADIANS_PER_DEGREE;
				if (AngleUnit != null && "angle".equals(AngleUnit.Type) && !Double.isNaN(AngleUnit.Factor))
					{
					// 9122 is the degree "supplier to define representation"
					if (!"9122".equals(Row[11])) UnitName= AngleUnit.Name;
					// For 9122 the name stays "degree" while its factor is still used.
					UnitValue= AngleUnit.Factor;
					}
				// The column order matches GCS_FILE's header and STEPSG_GCS's constructor.
				GCSTable.add(new String[]{Row[0],Row[1],Row[2],Row[3],Double.toString(Major),Double.toString(Minor),Double.toString(InverseFlattening),
					Row[8],Double.toString(PrimeMeridian),UnitName,Double.toString(UnitValue)});
				}
			// This must run before Indexes and before the projected loop, because that loop stores
			// the GCS indexes it produces.
			GCSTable= PutFirst(GCSTable,FIRST_GCSES);
			LinkedHashMap<String,Integer> GCSIndexes= Indexes(GCSTable);

			// Projected systems with their conversion, unit and area
			List<String[]> PCSRows= Query(TheConnection,"SELECT p.code,p.name,p.geodetic_crs_code,"+
				"(SELECT u.extent_code FROM usage u WHERE u.object_table_name='projected_crs' AND u.object_auth_name='EPSG' AND u.object_code=p.code LIMIT 1),"+
				"c.method_code,"+
				"(SELECT a.uom_code FROM axis a WHERE a.coordinate_system_auth_name=p.coordinate_system_auth_name AND a.coordinate_system_code=p.coordinate_system_code ORDER BY a.coordinate_system_order LIMIT 1),"+
				"c.param1_code,c.param1_value,c.param1_uom_code,c.param2_code,c.param2_value,c.param2_uom_code,c.param3_code,c.param3_value,c.param3_uom_code,"+
				"c.param4_code,c.param4_value,c.param4_uom_code,c.param5_code,c.param5_value,c.param5_uom_code,c.param6_code,c.param6_value,c.param6_uom_code,"+
				"c.param7_code,c.param7_value,c.param7_uom_code "+
				"FROM projected_crs p JOIN conversion_table c ON c.auth_name=p.conversion_auth_name AND c.code=p.conversion_code "+
				"WHERE p.auth_name='EPSG' AND p.deprecated=0 ORDER BY CAST(p.code AS INTEGER)");
			// Area codes are numbered in the order they are first met, so they can be written as
			// indexes before the area table exists.
			LinkedHashMap<String,Integer> AreaIndexes= new LinkedHashMap<String,Integer>();
			List<String[]> PCSTable= new ArrayList<String[]>();
			for (String[] Row : PCSRows)
				{
				Integer GCSIndex= GCSIndexes.get(Row[2]);
				Integer MethodIndex= MethodIndexes.get(Row[4]);
				Integer UnitIndex= UnitIndexes.get(Row[5]);
				// A projected system whose GCS, method or axis unit is missing from the built
				// tables is dropped, and every later row shifts up.
				if (GCSIndex == null || MethodIndex == null || UnitIndex == null) continue;
				if (Row[3] != null && !AreaIndexes.containsKey(Row[3])) AreaIndexes.put(Row[3],AreaIndexes.size());
				// A system with no usage extent gets area -1, which the *_Defs lookups turn into
				// null.
				int AreaIndex= Row[3] == null ? -1 : AreaIndexes.get(Row[3]);
				StringBuilder Indexes= new StringBuilder();
				StringBuilder Values= new StringBuilder();
				// Columns 6 to 26 hold seven triples of parameter code, value and unit code; j
				// steps through the code of each triple.
				for (int j= 6; j < 27; j+= 3)
					{
					if (Row[j] == null || !ParameterIndexes.containsKey(Row[j]) || Row[j+1] == null) continue;
					double Value= Double.parseDouble(Row[j+1]);
					Unit ParameterUnit= Row[j+2] == null ? null : Units.get(Row[j+2]);
					// Angles are converted to degrees. Lengths are converted into the system's own
					// linear unit, for example 300 in a unit of factor 1 within a system whose
					// unit has factor 0.3 gives 1000. Values with no unit or another unit type are
					// kept as they are.
					if (ParameterUnit != null && "angle".equals(ParameterUnit.Type)) Value= ToDegrees(Value,Row[j+2],Units);
					else if (ParameterUnit != null && "length".equals(ParameterUnit.Type)) Value= Value*ParameterUnit.Factor/Units.get(Row[5]).Factor;
					if (Indexes.length() > 0)
						{
						Indexes.append(',');
						Values.append(',');
						}
					Indexes.append(ParameterIndexes.get(Row[j]));
					Values.append(Value);
					}
				// Parameter indexes and values are two comma lists of equal length, paired by
				// position.
				PCSTable.add(new String[]{Row[0],Row[1],GCSIndex.toString(),Integer.toString(AreaIndex),MethodIndex.toString(),UnitIndex.toString(),Indexes.toString(),Values.toString()});
				}

			// The rows are built in AreaIndexes order, so row i is area index i; each code was
			// taken from usage, and get(0) expects its extent row to exist.
			List<String[]> AreaTable= new ArrayList<String[]>();
			for (String AreaCode : AreaIndexes.keySet())
				{
				String[] Row= Query(TheConnection,"SELECT code,west_lon,east_lon,north_lat,south_lat FROM extent WHERE auth_name='EPSG' AND code=?",AreaCode).get(0);
				AreaTable.add(Row);
				}

			// UnitRows already has three columns, but it is copied here to match the header;
			// MethodTable drops the conversion code column.
			List<String[]> UnitTable= new ArrayList<String[]>();
			for (String[] Row : UnitRows) UnitTable.add(new String[]{Row[0],Row[1],Row[2]});
			List<String[]> MethodTable= new ArrayList<String[]>();
			for (String[] Row : MethodRows) MethodTable.add(new String[]{Row[0],Row[1],Row[2]});

			// Each header names the columns, but ReadTable skips it, so readers rely on column
			// positions only.
			Save(FolderPath,UNIT_FILE,"code\tname\tmeters",UnitTable);
			Save(FolderPath,PARAMETER_FILE,"code\tname",ParameterRows);
			Save(FolderPath,METHOD_FILE,"code\tname\tparameters",MethodTable);
			Save(FolderPath,AREA_FILE,"code\twest\teast\tnorth\tsouth",AreaTable);
			Save(FolderPath,GCS_FILE,"code\tname\tdatum\tspheroid\tmajor\tminor\tinverse_flattening\tprime_meridian\tprime_meridian_degrees\tunit\tradians_per_unit",GCSTable);
			Save(FolderPath,PCS_FILE,"code\tname\tgcs\tarea\tmethod\tunit\tparameters\tvalues",PCSTable);
			}
		}

	/**
	 * Angle in degrees from a value in the given EPSG unit; 9110 is the sexagesimal DDD.MMSSsss
	 * form.
	 */
	private static double ToDegrees(double Value,String UnitCode,HashMap<String,Unit> Units)
		{
		// Units 9102 and 9122, and any unit that is unknown or has a NaN factor, are returned
		// unchanged.
		double Result= Value;
		if ("9110".equals(UnitCode))
			{
			// The digits are split on the absolute value and the sign is restored at the end, so
			// -12.3045 becomes -12.5125.
			double Sign= Value < 0 ? -1 : 1;
			// Rounded to avoid 37.3 becoming 37.2999999
			long Scaled= Math.round(Math.abs(Value)*1.0e8);
			// For example, 12.3045 scales to 1230450000, which gives degrees 12, minutes 1230%100
			// = 30 and seconds 450000/10000 = 45, so the result is 12 + 0.5 + 0.0125 = 12.5125.
			long Degrees= Scaled/100000000L;
			long Minutes= (Scaled/1000000L)%100;
			double Seconds= (Scaled%1000000L)/10000.0;
			Result= Sign*(Degrees + Minutes/60.0 + Seconds/3600.0);
			}
		else if (!"9102".equals(UnitCode) && !"9122".equals(UnitCode) && Units.get(UnitCode) != null && !Double.isNaN(Units.get(UnitCode).Factor))
			{
			// The value is taken to radians by the unit's factor and then to degrees; for example,
			// 100 in a unit of factor π/200 becomes 100*(π/200)/(π/180) = 90.
			Result= Value*Units.get(UnitCode).Factor/RADIANS_PER_DEGREE;
			}
		return Result;
		}

	/**
	 * Parameters are bound as strings to positions 1 and up, in order.
	 */
	private static List<String[]> Query(Connection TheConnection,String SQL,String... Parameters) throws Exception
		{
		List<String[]> Result= new ArrayList<String[]>();
		try (PreparedStatement TheStatement= TheConnection.prepareStatement(SQL))
			{
			for (int i= 0; i < Parameters.length; i++) TheStatement.setString(i + 1,Parameters[i]);
			try (ResultSet TheResults= TheStatement.executeQuery())
				{
				int NumColumns= TheResults.getMetaData().getColumnCount();
				while (TheResults.next())
					{
					String[] Row= new String[NumColumns];
					// Every column is read as text, null for SQL NULL, so callers parse numbers
					// themselves and must check for null.
					for (int i= 0; i < NumColumns; i++) Row[i]= TheResults.getString(i + 1);
					Result.add(Row);
					}
				}
			}
		return Result;
		}

	/**
	 * The rows with these codes (column 0) moved to the front, in the given order.
	 */
	private static List<String[]> PutFirst(List<String[]> Rows,int[] Codes)
		{
		// If a code matches several rows, all of them move to the front in their original order;
		// any code with no match is skipped.
		List<String[]> Result= new ArrayList<String[]>();
		for (int Code : Codes)
			{
			for (String[] Row : Rows)
				{
				if (Row[0].equals(Integer.toString(Code))) Result.add(Row);
				}
			}
		for (String[] Row : Rows)
			{
			// contains compares arrays by identity, so each row object is added exactly once,
			// either above or here.
			if (!Result.contains(Row)) Result.add(Row);
			}
		return Result;
		}

	private static LinkedHashMap<String,Integer> Indexes(List<String[]> Rows)
		{
		LinkedHashMap<String,Integer> Result= new LinkedHashMap<String,Integer>();
		// Maps each column 0 code to its row position; if a code repeats, its last position wins.
		for (int i= 0; i < Rows.size(); i++) Result.put(Rows.get(i)[0],i);
		return Result;
		}

	private static String Join(int[] Codes)
		{
		StringBuilder Result= new StringBuilder();
		for (int Code : Codes)
			{
			if (Result.length() > 0) Result.append(',');
			// The codes are quoted as SQL text literals, for example {4956} becomes '4956', to
			// compare with the code column as text.
			Result.append('\'').append(Code).append('\'');
			}
		return Result.toString();
		}

	private static void Save(String FolderPath,String FileName,String Header,List<String[]> Rows) throws Exception
		{
		// The file is replaced if it exists, and "UTF-8" matches the charset that ReadTable
		// decodes with.
		try (PrintWriter TheWriter= new PrintWriter(new File(FolderPath,FileName),"UTF-8"))
			{
			TheWriter.print(Header+"\n");
			for (String[] Row : Rows)
				{
				StringBuilder Line= new StringBuilder();
				for (int i= 0; i < Row.length; i++)
					{
					if (i > 0) Line.append('\t');
					// Tabs and newlines inside a value become spaces so that ReadTable's line and
					// tab split keeps the columns aligned; null becomes an empty field.
					if (Row[i] != null) Line.append(Row[i].replace('\t',' ').replace('\n',' '));
					}
				TheWriter.print(Line+"\n");
				}
			}
		}
	}
