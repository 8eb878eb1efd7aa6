/*
 * Converts coordinate reference systems between the bracketed text of .prj files and the STSRS
 * model. Loading runs GetElement, a recursive scanner that builds a tree of PRJ_ELEMENT nodes;
 * Parse hands a GEOGCS or PROJCS root to SetGCSValues or SetPCSValues, which copy names, numbers,
 * parameters and EPSG codes into STGCSValues and STPCSValues. SetSRSFromString then picks one of
 * three routes: an EPSG code, a UTM or State Plane system rebuilt from the PCS name, or the raw
 * parsed values. Saving runs the other way through CreateStringFromSRS, which uses
 * ProjectionMethods and ParameterMapping to spell method and parameter names in prj form.
 * GetTheEPSGCodeFromPRJGCSName and its helpers match a parsed GCS name against the EPSG GCS
 * definitions, and main runs that matching over a folder of files.
 */
package com.ZalviVik.SRS;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STReportDialog;
import com.ZalviVik.EPSG.STEPSG_GCS;
import com.ZalviVik.EPSG.STEPSG_GCS_Defs;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.SRS.STProjectionParameter.PARAMETER;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STStringUtil;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance owns a single parse cursor, LineIndex, which starts at 0 and is never reset. An
 * instance therefore parses only one string. The static entry points create a fresh instance for
 * every load, save or parse.
 */
public class STFilePRJ extends STFileHandler
{
	
	
	
	
	/** 
	*Projection methods and parameters from ESRI.
	*
	*Each row holds the prj method name followed by the prj names of its parameters.
	*/
	private static String[][] ProjectionMethods = {	{"Aitoff", "False_Easting", "False_Northing", "Central_Meridian", }, 
													{"Albers", "False_Easting", "False_Northing", "Central_Meridian", "Standard_Parallel_1", "Standard_Parallel_2", "Latitude_Of_Origin", },
													{"Albers Equal Area", "","", "","", "", }, 
													{"American Polyconic", "","", "","",  }, 
													{"Azimuthal_Equidistant", "False_Easting", "False_Northing", "Central_Meridian", "Latitude_Of_Origin",  },
													{"Behrmann", "False_Easting", "False_Northing", "Central_Meridian", },
													{"Berghaus_Star", "False_Easting", "False_Northing", "Central_Meridian", "Latitude_Of_Origin",},
													{"Bonne", "False_Easting", "False_Northing", "Central_Meridian", "Standard_Parallel_1", },
													{"Cassini", "False_Easting", "False_Northing", "Central_Meridian", "Scale_Factor", "Latitude_Of_Origin",},
													{"Cassini-Soldner", "","", "","", },
													{"Craster_Parabolic", "False_Easting", "False_Northing", "Central_Meridian",},
													{"Cube", "False_Easting", "False_Northing", "Central_Meridian", },
													{"Cylindrical_Equal_Area", "False_Easting", "False_Northing", "Central_Meridian", "Standard_Parallel_1",},
													{"Eckert_I", "False_Easting", "False_Northing", "Central_Meridian", },
													{"Eckert_II", "False_Easting", "False_Northing", "Central_Meridian", },
													{"Eckert_III", "False_Easting", "False_Northing", "Central_Meridian", },
													{"Eckert_IV", "False_Easting", "False_Northing", "Central_Meridian", },
													{"Eckert_V", "False_Easting", "False_Northing", "Central_Meridian", },
													{"Eckert_VI", "False_Easting", "False_Northing", "Central_Meridian", },
													{"Equidistant_Conic", "False_Easting", "False_Northing", "Central_Meridian", "Standard_Parallel_1", "Standard_Parallel_2", "Latitude_Of_Origin", },
													{"Equidistant_Cylindrical", "False_Easting", "False_Northing", "Central_Meridian", "Standard_Parallel_1",},
													{"Flat_Polar_Quartic", "False_Easting", "False_Northing", "Central_Meridian", },
													{"Fuller", "False_Easting", "False_Northing",  },
													{"Gall_Stereographic", "False_Easting", "False_Northing", "Central_Meridian", },
													{"Gauss_Kruger", "False_Easting", "False_Northing", "Central_Meridian", "Scale_Factor", "Latitude_Of_Origin",},
													{"Gnomonic", "False_Easting", "False_Northing", "Longitude_Of_Center", "Latitude_Of_Center", },
													{"Goode_Homolosine", "False_Easting", "False_Northing", "Central_Meridian", },
													{"Hammer_Aitoff", "False_Easting", "False_Northing", "Central_Meridian", },
													{"Hotine Oblique Mercator", "","", },
													{"Hotine_Oblique_Mercator_Azimuth_Natural_Origin", "False_Easting", "False_Northing", "Scale_Factor", "Azimuth", "Longitude_Of_Center", "Latitude_Of_Center", },
													{"Hotine_Oblique_Mercator_Two_Point_Natural_Origin", "False_Easting", "False_Northing", "Latitude_Of_1st_Point", "Latitude_Of_2nd_Point", "Scale_Factor", "Longitude_Of_1st_Point", "Longitude_Of_2nd_Point", "Latitude_Of_Center",},
													{"Krovak", "False_Easting", "False_Northing", "Pseudo_Standard_Parallel_1", "Scale_Factor", "Azimuth", "Longitude_Of_Center", "Latitude_Of_Center",},
													{"Krovak Oblique Conic Conformal", "","", },
													{"Laborde Madagascar", "","", },
													{"Laborde_Oblique_Mercator", "False_Easting", "False_Northing", "Scale_Factor", "Azimuth", "Longitude_Of_Center", "Latitude_Of_Center",},
													{"Lambert Azimuthal Equal Area", "","","","", },
													{"Lambert Azimuthal Equal Area (Spherical)", "","","","", },
													{"Lambert_Conformal_Conic", "False_Easting", "False_Northing", "Central_Meridian", "Standard_Parallel_1", "Standard_Parallel_2", "Latitude_Of_Origin", },
													{"Lambert Conic Conformal (1SP)", "False_Easting", "False_Northing", "Central_Meridian", "Standard_Parallel_1",  "Scale_Factor", "Latitude_Of_Origin", },
													{"Lambert Conic Conformal (2SP)", "False_Easting", "False_Northing", "Central_Meridian", "Standard_Parallel_1", "Standard_Parallel_2",  "Scale_Factor", "Latitude_Of_Origin", },
													{"Lambert Conic Near-Conformal", "","","","", },
													{"Lambert Cylindrical Equal Area (Spherical)", "","","","", },
													{"Loximuthal", "False_Easting", "False_Northing", "Central_Meridian", },
													{"Mercator", "False_Easting", "False_Northing", "Central_Meridian", "Standard_Parallel_1",},
													{"Mercator (1SP)", "","","","", },
													{"Mercator (2SP)", "","","","", },
													{"Miller_Cylindrical", "False_Easting", "False_Northing", "Central_Meridian", },
													{"Modified Azimuthal Equidistant", "","","","", },
													{"Mollweide", "False_Easting", "False_Northing", "Central_Meridian", },
													{"New Zealand Map Grid", "","","","", },
													{"Oblique Mercator",},
													{"Oblique Stereographic", "","","","", },
													{"Orthographic", "False_Easting", "False_Northing", "Longitude_Of_Center", "Latitude_Of_Center",},
													{"Plate_Carree", "False_Easting", "False_Northing", "Central_Meridian", },
													{"Polar Stereographic (variant A)", "","","","", },
													{"Polar Stereographic (variant B)", "","","", },
													{"Polar Stereographic (variant C)", "","","", },
													{"Polyconic", "False_Easting", "False_Northing", "Central_Meridian", "Latitude_Of_Origin",},
													{"Popular Visualisation Pseudo Mercator", "","","","", },
													{"Quartic_Authalic", "False_Easting", "False_Northing", "Central_Meridian", },
													{"Rectified_Skew_Orthomorphic_Natural_Origin","False_Easting", "False_Northing", "Scale_Factor", "Azimuth", "Longitude_Of_Center", "Latitude_Of_Center",},
													{"Robinson", "False_Easting", "False_Northing", "Central_Meridian", },
													{"Sinusoidal", "False_Easting", "False_Northing", "Central_Meridian", },
													{"Stereographic", "False_Easting", "False_Northing", "Central_Meridian", "Scale_Factor", "Latitude_Of_Origin",},
													{"Stereographic_North_Pole", "False_Easting", "False_Northing", "Central_Meridian", "Standard_Parallel_1", },
													{"Times", "False_Easting", "False_Northing", "Central_Meridian", }, 
													{"Transverse_Mercator", "False_Easting", "False_Northing", "Central_Meridian", "Scale_Factor", "Latitude_Of_Origin",}, 
													{"Two_Point_Equidistant", "False_Easting", "False_Northing", "Latitude_Of_1st_Point", "Latitude_Of_2nd_Point", "Longitude_Of_1st_Point", "Longitude_Of_2nd_Point",}, 
													{"Van_der_Grinten_I", "False_Easting", "False_Northing", "Central_Meridian",}, 
													{"Vertical_Near_Side_Perspective", "False_Easting", "False_Northing", "Longitude_Of_Center", "Latitude_Of_Center",}, 
													{"Winkel_I", "False_Easting", "False_Northing", "Central_Meridian", "Standard_Parallel_1", },
													{"Winkel_II", "False_Easting", "False_Northing", "Central_Meridian", "Standard_Parallel_1", }, 
													{"Winkel_Tripel", "False_Easting", "False_Northing", "Central_Meridian", "Standard_Parallel_1",}};
	
	
	
	

	/**
	 * Registers this handler with STFileFormatter under the "prj" extension. The two boolean flags
	 * are read by STFileFormatter.
	 */
	public static final STFileFormatter PRJ = new STFileFormatter(STFilePRJ.class,"Esri Projection File", "prj", true, true);

	
	
	
	
	
	
	
	/**
	 * Folds every spelling of a parameter name that a file may use into one PARAMETER. Several
	 * constants share a PARAMETER, so "False_Easting", "Easting at false origin" and "Easting at
	 * projection centre" all read as FALSE_EASTING. Because this mapping is many-to-one, writing
	 * cannot recover the spelling from here; CreateStringFromSRS takes it from the method's
	 * ProjectionMethods row instead.
	 */
	private enum ParameterMapping
	{
		False_Easting(PARAMETER.FALSE_EASTING, "False_Easting"),
			Easting_at_false_origin(PARAMETER.FALSE_EASTING, "Easting at false origin"),
			Easting_at_projection_centre(PARAMETER.FALSE_EASTING, "Easting at projection centre"),
		False_Northing(PARAMETER.FALSE_NORTHING, "False_Northing"),
			Northing_at_false_origin(PARAMETER.FALSE_NORTHING, "Northing at false origin"),
			Northing_at_projection_centre(PARAMETER.FALSE_NORTHING, "Northing at projection centre"),
		Scale_Factor(PARAMETER.SCALE_FACTOR, "Scale_Factor"),
			Scale_Factor2(PARAMETER.SCALE_FACTOR, "Scale factor on initial line"),
			Scale_Factor3(PARAMETER.SCALE_FACTOR, "Scale factor on pseudo standard parallel"),
			Scale_Factor4(PARAMETER.SCALE_FACTOR, "Scale factor at natural origin"),
		azimuth(PARAMETER.AZIMUTH, "Azimuth"),
			azimuth2(PARAMETER.AZIMUTH, "Azimuth of initial line"),
		rectified_grid_angle(PARAMETER.RECTIFIED_GRID_ANGLE, "Angle from Rectified to Skew Grid"),
		latitude_of_point_1(PARAMETER.LATITUDE_OF_POINT_1, "Latitude_Of_1st_Point"),
		latitude_of_point_2(PARAMETER.LATITUDE_OF_POINT_2, "Latitude_Of_2nd_Point"),
		longitude_of_point_1(PARAMETER.LONGITUDE_OF_POINT_1, "Longitude_Of_1st_Point"),
		longitude_of_point_2(PARAMETER.LONGITUDE_OF_POINT_2, "Longitude_Of_2nd_Point"),
		standard_parallel_1(PARAMETER.STANDARD_PARALLEL_1, "Standard_Parallel_1"),
			standard_parallel_1_2(PARAMETER.STANDARD_PARALLEL_1, "Latitude of 1st standard parallel"),
			/**
			 * The Krovak row's "Pseudo_Standard_Parallel_1" reads as STANDARD_PARALLEL_1. A
			 * STANDARD_PARALLEL_1 of that method is therefore written back under the pseudo name.
			 */
			standard_parallel_1_3(PARAMETER.STANDARD_PARALLEL_1, "Pseudo_Standard_Parallel_1"),
			standard_parallel_1_4(PARAMETER.STANDARD_PARALLEL_1, "Latitude of pseudo standard parallel"),
			standard_parallel_1_5(PARAMETER.STANDARD_PARALLEL_1, "Latitude of standard parallel"),
		standard_parallel_2(PARAMETER.STANDARD_PARALLEL_2, "Standard_Parallel_2"),
			standard_parallel_2_1(PARAMETER.STANDARD_PARALLEL_2, "Latitude of 2nd standard parallel"),
		
		latitude_of_origin(PARAMETER.LATITUDE_OF_ORIGIN, "Latitude_Of_Origin"),
			latitude_of_origin2(PARAMETER.LATITUDE_OF_ORIGIN, "Latitude of false origin"),
			latitude_of_origin3(PARAMETER.LATITUDE_OF_ORIGIN, "Latitude of natural origin"),
			/**
			 * There is no separate centre-latitude parameter. "Latitude_Of_Center", as in the
			 * Orthographic and Gnomonic rows, becomes the same LATITUDE_OF_ORIGIN as
			 * "Latitude_Of_Origin".
			 */
			latitude_of_origin4(PARAMETER.LATITUDE_OF_ORIGIN, "Latitude_Of_Center"),
			latitude_of_origin5(PARAMETER.LATITUDE_OF_ORIGIN, "Latitude of projection centre"),
		
		central_meridian(PARAMETER.LONGITUDE_OF_ORIGIN, "Central_Meridian"),
			central_meridian2(PARAMETER.LONGITUDE_OF_ORIGIN, "Longitude_Of_Origin"),
			central_meridian3(PARAMETER.LONGITUDE_OF_ORIGIN, "Longitude of natural origin"),
			/**
			 * "Longitude_Of_Center" likewise becomes LONGITUDE_OF_ORIGIN, the same PARAMETER as
			 * "Central_Meridian". The method's row decides which of the two names is written.
			 */
			central_meridian4(PARAMETER.LONGITUDE_OF_ORIGIN, "Longitude_Of_Center"),
			central_meridian5(PARAMETER.LONGITUDE_OF_ORIGIN, "Longitude of projection centre"),
			central_meridian6(PARAMETER.LONGITUDE_OF_ORIGIN, "Longitude of false origin"),
		;


		/**
		 * This is the model parameter that the spelling stands for.
		 */
		PARAMETER TheParameter;
		/**
		 * This spelling is compared with file names after both sides are lowercased and their
		 * spaces turned into underscores.
		 */
		String TheParameterName;
		ParameterMapping(PARAMETER NewParameter, String NewName)
		{
			TheParameter = NewParameter;
			TheParameterName = NewName;
		}
	}
	
	
	
	// The element keywords that can appear in a prj file
	private enum ELEMENT_TYPE
	{
		/**
		 * UNKNOWN is given to any keyword missing from this list, such as TOWGS84. Such elements
		 * are still parsed with their values and children, and the switches in SetGCSValues and
		 * SetPCSValues pass over them. The keyword match is case-sensitive.
		 */
		UNKNOWN("UNKNOWN"),
		GEOGCS("GEOGCS"),
		PROJCS("PROJCS"),
		DATUM("DATUM"),
		SPHEROID("SPHEROID"),
		PRIMEM("PRIMEM"),
		PROJECTION("PROJECTION"),
		PARAMETER("PARAMETER"),
		UNIT("UNIT"),
		AUTHORITY("AUTHORITY");
		
		String Name;
		ELEMENT_TYPE(String NewName)
		{
			Name = NewName;
		}
	}
	
	
	
	// One bracketed element of a prj file: its values and any contained elements
	private static class PRJ_ELEMENT
	{
		/**
		 * Holds the keyword before the "[", mapped to an ELEMENT_TYPE.
		 */
		ELEMENT_TYPE Type;
		/**
		 * Holds the raw values in file order, with double quotes stripped. It stays null when the
		 * element has no values.
		 */
		String[] Values;
		/**
		 * This array runs parallel to Values: an entry is true when that value was quoted in the
		 * text, which lets toString put the quotes back.
		 */
		boolean[] ValueIsString;
		/**
		 * Holds the nested elements in file order. GetElement always sets this to an array, which
		 * may be empty.
		 */
		PRJ_ELEMENT[] Elements;
		
		/**
		 * Rebuilds the bracketed text from the parsed tree. For example, SPHEROID with Values
		 * ["WGS_1984","6378137.0","298.257223563"] and flags [true,false,false] gives
		 * SPHEROID["WGS_1984",6378137.0,298.257223563]. Children are appended recursively after
		 * the values.
		 */
		@Override
		public String toString()
		{
			String Temp = "";
			Temp += Type.Name + "[";
			
			if (Values != null)
			{
				for (int i = 0; i < Values.length; i++)
				{
					if (i != 0)
					{
						Temp += ",";
					}
					String Value = Values[i];
					if (ValueIsString[i])
					{
						Value = "\"" + Value + "\"";
					}
					Temp += Value;
				}
			}
			
			if (Elements != null)
			{
				// A comma separating the last value from the first child is needed only when both
				// exist.
				if (Values != null && Values.length > 0 && Elements.length > 0)
				{
					Temp += ",";
				}
				for (int i = 0; i < Elements.length; i++)
				{
					if (i != 0)
					{
						Temp += ",";
					}
					Temp += Elements[i].toString();
				}
			}
			
			Temp += "]";
			return Temp;
		}
	}
	
	/**
	 * Normalizes the name by lowercasing it, trimming it and turning spaces into underscores, then
	 * scans ParameterMapping for the first entry whose name normalizes the same way. For example,
	 * " Latitude of natural origin" becomes "latitude_of_natural_origin", which matches
	 * latitude_of_origin3 and returns LATITUDE_OF_ORIGIN. When nothing matches, including a blank
	 * name, it posts a message through the app view and returns null; callers skip null results.
	 * Name must be non-null.
	 */
	private static STProjectionParameter.PARAMETER GetProjectionParameterFromName(String Name) throws Exception
	{
		STProjectionParameter.PARAMETER Result = null;
		
		ParameterMapping[] TheParameters = ParameterMapping.values();

		Name = Name.toLowerCase();
		Name = Name.trim();
		Name = Name.replace(" ", "_");
		
		for (int i = 0; i < TheParameters.length && Result == null; i++)
		{
			String Temp = TheParameters[i].TheParameterName;
			Temp = Temp.toLowerCase().replace(" ", "_");
			if (Temp.equals(Name))
			{
				Result = TheParameters[i].TheParameter;
			}
		}
		
		if (Result == null)
		{
			STApp.GetAppView().SetMessage("Unknown projection parameter: " + Name);
		}
		
		return Result;
	}
	
	
	

	
	/**
	 * Finds the ProjectionMethods row for a model method name. Each row's first entry is
	 * normalized with ConvertPRJToStandardMethodName and compared exactly, and the first match
	 * wins. For example, "Transverse Mercator" finds the "Transverse_Mercator" row. It returns -1
	 * when no row matches, and CreateStringFromSRS then writes the model name as it is.
	 */
	private static int GetPRJMethodIndexFromStandardMethodName(String TheStandardMethodName, STProjectionParameter[] TheParameters)
	{
		int Index = -1;
		
		for (int i = 0; i < ProjectionMethods.length && Index == -1; i++)
		{
			String PRJMethodName = ProjectionMethods[i][0];
			PRJMethodName = ConvertPRJToStandardMethodName(PRJMethodName, TheParameters);
			if (PRJMethodName.equals(TheStandardMethodName))
			{
				Index = i;
			}
		}
		
		return Index;
	}
	
	
	/**
	 * Turns a prj method name into the model's spelling. Two names are renamed outright, for
	 * example "Albers" becomes "Albers Conic Equal Area". Then hyphens and underscores become
	 * spaces and parentheses are dropped. So "Cassini-Soldner" becomes "Cassini Soldner" and
	 * "Lambert Conic Conformal (1SP)" becomes "Lambert Conic Conformal 1SP".
	 */
	private static String ConvertPRJToStandardMethodName(String PRJMethodName, STProjectionParameter[] TheParameters)
	{
		if (PRJMethodName.equals("Albers"))
		{
			PRJMethodName = "Albers Conic Equal Area";
		}

		if (PRJMethodName.equals("Van_der_Grinten_I"))
		{
			PRJMethodName = "Van der Grinten I";
		}
		PRJMethodName = PRJMethodName.replace("Molodensky", "Molodenski");
		PRJMethodName = PRJMethodName.replace("Conformal Conic", "Conic Conformal");
		
		PRJMethodName = PRJMethodName.replace("-", " ");
		PRJMethodName = PRJMethodName.replace("_", " ");
		PRJMethodName = PRJMethodName.replace("(", "");
		PRJMethodName = PRJMethodName.replace(")", "");
		PRJMethodName = PRJMethodName.trim();
		return PRJMethodName;

	}
	
	
	
	/**
	 * Returns the index of the comma that ends the value starting at StartIndex, or -1 when no
	 * comma follows. After skipping whitespace, a value that opens with a double or single quote
	 * is searched only from its closing quote on, so a name like "NAD83 / Oregon, LCC" is not cut
	 * at its inner comma. Only a quote at the start of the value is treated this way. The skipped
	 * position must still lie inside Line, or charAt throws.
	 */
	private int GetNextCommaOutsideTheParameter(String Line, int StartIndex)
	{
		int Index = StartIndex;
		Index = STStringUtil.SkipWhiteSpace(Line, Index);
		
		// Skip over a quoted value so commas inside it are ignored
		if (Line.charAt(Index) == '"')
		{
			Index = Line.indexOf('"', Index + 1);
		}
		else if (Line.charAt(Index) == '\'')
		{
			Index = Line.indexOf('\'', Index + 1);
		}
		Index = Line.indexOf(',', Index);
		if (Index >= 0)
		{
			String Sub = Line.substring(StartIndex, Index);
		}
		
		if (Index < StartIndex)
		{
			int i = 12;
		}
		
		return Index;
	}
	
	/**
	 * This is the read position in the string being parsed. It is shared by the recursive
	 * GetElement calls: each call leaves it just past the element it consumed, so the caller
	 * continues from there.
	 */
	private int LineIndex = 0;
	
	/**
	 * Parses one element starting at LineIndex, recursing into nested elements. For
	 * GEOGCS["GCS_WGS_1984",DATUM["D_WGS_1984",SPHEROID[...]],PRIMEM["Greenwich",0.0]], it reads
	 * the value "GCS_WGS_1984" and stops at DATUM's "[". It then recurses for DATUM, which in turn
	 * recurses for SPHEROID, then skips the comma and recurses for PRIMEM. It ends at the final
	 * "]". Any text after the outermost element is ignored.
	 */
	private PRJ_ELEMENT GetElement(String Line) throws Exception
	{

		PRJ_ELEMENT TheElement = null;
		
		String Test = Line.substring(LineIndex);
		// When no "[" remains, the method returns null and leaves the cursor where it was.
		int StartBracketIndex = Line.indexOf("[", LineIndex);
		if (StartBracketIndex != -1)
		{
			String Name = Line.substring(LineIndex, StartBracketIndex);
			Name = Name.trim();
			// Moves the cursor past the "[" and any whitespace, so the first value starts at
			// LineIndex.
			LineIndex = STStringUtil.SkipWhiteSpace(Line, StartBracketIndex + 1);
			
			
			ELEMENT_TYPE TheType = ELEMENT_TYPE.UNKNOWN;
			ELEMENT_TYPE[] TheTypes = ELEMENT_TYPE.values();
			for (int i = 0; i < TheTypes.length; i++)
			{
				if (Name.equals(TheTypes[i].Name))
				{
					TheType = TheTypes[i];
				}
			}
			if (TheType == ELEMENT_TYPE.UNKNOWN)
			{
				int i = 12;
			}

			
			TheElement = new PRJ_ELEMENT();
			TheElement.Type = TheType;
			
			// Now get the values
			int EndBracketIndex = Line.indexOf("]", LineIndex);
			// The first "]" and the next "[" after the cursor bound the value scan. Values lie
			// before whichever of the two comes first.
			int NextElementsStartBracketIndex = Line.indexOf("[", LineIndex);

			int CommaIndex = GetNextCommaOutsideTheParameter(Line, LineIndex);
			// Fixed capacity: an element with more than 10 values overflows this array and throws
			// ArrayIndexOutOfBoundsException.
			String[] TempValues = new String[10];
			int NumValues = 0;
			
			
			
			// Takes each comma-terminated value while its comma sits before both this element's
			// first "]" and the next "[". In DATUM["D_X",SPHEROID[...]] this takes "D_X" and then
			// stops, because the next comma lies past SPHEROID's "[". Leading whitespace is
			// skipped but trailing whitespace stays in the value.
			while (CommaIndex != -1 &&
					CommaIndex < EndBracketIndex  &&
					(CommaIndex < NextElementsStartBracketIndex || NextElementsStartBracketIndex == -1))
			{
				try 
				{
					String Temp = Line.substring(LineIndex, CommaIndex);
					TempValues[NumValues] = Temp;
					NumValues++;
					LineIndex = STStringUtil.SkipWhiteSpace(Line, CommaIndex + 1);
					CommaIndex = GetNextCommaOutsideTheParameter(Line, LineIndex);
				}
				catch (Exception e) 
				{
					throw e;
				}
			}
			
			Test = Line.substring(LineIndex);
			// The last value has no comma after it and is taken only when "]" comes before any
			// "[". In SPHEROID["WGS_1984",6378137.0,298.257223563], "298.257223563" is taken here,
			// and the cursor moves past the "]".
			if (EndBracketIndex < NextElementsStartBracketIndex || NextElementsStartBracketIndex == -1)
			{
				String Temp = Line.substring(LineIndex, EndBracketIndex);
				LineIndex = STStringUtil.SkipWhiteSpace(Line, EndBracketIndex + 1);
				TempValues[NumValues] = Temp;
				NumValues++;
			}
			// With no values, Values and ValueIsString stay null, which toString allows for.
			if (NumValues > 0)
			{
				TheElement.Values = new String[NumValues];
				TheElement.ValueIsString = new boolean[NumValues];
				for (int i = 0; i < NumValues; i++)
				{
					String Temp = TempValues[i];
					// Any value containing a double quote counts as a string, and every quote
					// character is removed from it, e.g. "\"Greenwich\"" becomes Greenwich with
					// its flag true.
					if (Temp.contains("\""))
					{
						Temp = Temp.replace("\"", "");
						TheElement.ValueIsString[i] = true;
					}
					else
					{
						TheElement.ValueIsString[i] = false;
					}
					TheElement.Values[i] = Temp;
				}
			}
			
			
			
			
			
			// Now look for any contained elements
			List<PRJ_ELEMENT> TempElements = new ArrayList<>();
			
			// Each pass parses one nested element by recursion. The loop continues while another
			// "[" opens before the current "]", which is always the closing bracket of the element
			// just consumed or of this element.
			while(NextElementsStartBracketIndex != -1 && NextElementsStartBracketIndex < EndBracketIndex)
			{
				Test = Line.substring(LineIndex);

				TempElements.add(GetElement(Line));
				// The comma that separates two sibling children is stepped over, so the next
				// recursive call starts at the keyword.
				if (Line.charAt(LineIndex) == ',')
				{
					LineIndex++;
				}
				
				// The child consumed text, so both positions are recomputed from the new cursor.
				// Once the nearest "]" is this element's own, the next "[" lies after it and the
				// loop ends.
				EndBracketIndex = Line.indexOf("]", LineIndex);
				NextElementsStartBracketIndex = Line.indexOf("[", LineIndex);
			}
			TheElement.Elements = TempElements.toArray(new PRJ_ELEMENT[0]);
			
			// Moves the cursor just past this element's own "]". The caller's loop then sees
			// either a separating comma or the parent's "]".
			LineIndex = EndBracketIndex + 1;
			Test = Line.substring(LineIndex);
			int i = 12;
		}
		
		return TheElement;
	}
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Fills TheValues from a GEOGCS element and returns the EPSG code of its own AUTHORITY child,
	 * or 0 when there is none. TheValues is reset first, so values from an earlier parse do not
	 * survive. A root of any other type throws.
	 */
	private int SetGCSValues(STGCSValues TheValues, PRJ_ELEMENT TheElement) throws Exception
	{
		int EPSGCode = 0;
		
		TheValues.Reset();
	
		if (TheElement.Type != ELEMENT_TYPE.GEOGCS)
		{
			throw new Exception("Sorry, this is not a GCS element");
		}

		// The first value is the GCS name, e.g. "GCS_North_American_1983".
		TheValues.SetGCSName(TheElement.Values[0]);
		int i;
		for (i = 0; i < TheElement.Elements.length; i++)
		{
			PRJ_ELEMENT TheContainedElement = TheElement.Elements[i];
			if (TheContainedElement != null)
			{
				switch(TheContainedElement.Type)
				{
				case GEOGCS:
					break;
					
				case PROJCS:
					break;
					
				case DATUM:
					TheValues.SetDatumName(TheContainedElement.Values[0]);
					
					// Now get the spheroid values
					PRJ_ELEMENT TheSpheroidElement = TheContainedElement.Elements[0];
					// The DATUM's first child is read as its SPHEROID. Value 0 is the spheroid
					// name, value 1 the semi-major axis and value 2 the inverse flattening, as in
					// SPHEROID["GRS_1980",6378137.0,298.257222101].
					TheValues.SetSpheroidName(TheSpheroidElement.Values[0]);
					TheValues.SetMajorAxis(STStringUtil.ParseDouble(TheSpheroidElement.Values[1], false));
					TheValues.SetInverseFlattening(STStringUtil.ParseDouble(TheSpheroidElement.Values[2], false));
					
					break;

				case SPHEROID:
					break;
					
				case PRIMEM:
					// PRIMEM carries a name and a numeric value, e.g. PRIMEM["Greenwich",0.0].
					TheValues.SetPrimeMeridianName(TheContainedElement.Values[0]);
					TheValues.SetPrimeMeridianValue(STStringUtil.ParseDouble(TheContainedElement.Values[1], false));
					break;
					
				case PROJECTION:
					break;

				case PARAMETER:
					break;
					
				case UNIT:
					// The GCS angular unit carries a name and a factor, e.g.
					// UNIT["Degree",0.0174532925199433].
					TheValues.SetGCSUnitName(TheContainedElement.Values[0]);
					TheValues.SetGCSUnitValue(STStringUtil.ParseDouble(TheContainedElement.Values[1], false));
					break;
					
				case UNKNOWN:
					break;
					
				case AUTHORITY:
					// e.g. AUTHORITY["EPSG",26911]
					if (TheContainedElement.Values[0].equals("EPSG"))
					{
						// For example, AUTHORITY["EPSG",4326] parses to Values ["EPSG","4326"] and
						// returns 4326. An authority other than EPSG leaves the result at 0.
						EPSGCode = STStringUtil.ParseInt(TheContainedElement.Values[1], false);
					}
					break;
				}
				
			}
			
		}
		
		
		
		
		
		return EPSGCode;

	}
	
		
	
	/**
	 * Fills TheValues from a PROJCS element and TheGCSValues from its nested GEOGCS. It returns
	 * null when no EPSG code was found, otherwise a two-slot array: slot 0 holds the GCS code and
	 * slot 1 the PCS code, and an absent code stays 0.
	 */
	private int[] SetPCSValues(STGCSValues TheGCSValues, STPCSValues TheValues, PRJ_ELEMENT TheElement) throws Exception
	{
		int[] EPSGCodes = null;
		
		TheValues.Reset();
		
		if (TheElement.Type != ELEMENT_TYPE.PROJCS)
		{
			throw new Exception("Sorry, this is not a PCS element");
		}
		TheValues.SetPCSName(TheElement.Values[0]);
		
		String OriginalProjectionMethodName = null;
		
		int i;
		for (i = 0; i < TheElement.Elements.length; i++)
		{
			PRJ_ELEMENT TheContainedElement = TheElement.Elements[i];
			if (TheContainedElement != null)
			{
				switch(TheContainedElement.Type)
				{
				case GEOGCS:
					
					// The nested GEOGCS goes through SetGCSValues, which resets TheGCSValues and
					// reads that element's own AUTHORITY.
					int EPSGCode = SetGCSValues(TheGCSValues, TheContainedElement);
					
					if (EPSGCode > 0)
					{
						if (EPSGCodes == null)
						{
							// The array is created on the first code found, whichever slot that
							// code belongs to.
							EPSGCodes = new int[2];
						}
						EPSGCodes[0] = EPSGCode;
					}
					break;
					
				case PROJCS:
					break;
					
				case DATUM:
					break;

				case SPHEROID:
					break;
					
				case PRIMEM:
					break;
					
				case PROJECTION:
					// The method name is only held here. It is converted after the loop, once
					// every child has been read.
					OriginalProjectionMethodName = TheContainedElement.Values[0];

					break;

				case PARAMETER:
					// The name is resolved through ParameterMapping. An unrecognized parameter is
					// dropped, and its value is never read.
					PARAMETER TheParameter = GetProjectionParameterFromName(TheContainedElement.Values[0]);
					if (TheParameter != null)
					{				
						// AddParameter returns the slot it used. That slot then records the file's
						// own spelling of the name, e.g. "Latitude_Of_Center" for a
						// LATITUDE_OF_ORIGIN parameter.
						int ParameterIndex = TheValues.AddParameter(TheParameter, STStringUtil.ParseDouble(TheContainedElement.Values[1], false));
						STProjectionParameter[] TheParameters = TheValues.GetParameters();
						TheParameters[ParameterIndex].SetOriginalName(TheContainedElement.Values[0]);
					}
					break;
					
				case UNIT:
					STLinearUnit TheUnits = STLinearUnit.GetFromName(TheContainedElement.Values[0]);

					// The linear unit is looked up by name alone; the unit's numeric factor in the
					// file is not read.
					TheValues.SetLinearUnits(TheUnits);
					
					break;
					
				case UNKNOWN:
					break;
					
				case AUTHORITY:
					// e.g. AUTHORITY["EPSG",26911]
					if (TheContainedElement.Values[0].equals("EPSG"))
					{
						if (EPSGCodes == null)
						{
							EPSGCodes = new int[2];
						}
						// Only an AUTHORITY that is a direct child of PROJCS reaches this case.
						// The GEOGCS's AUTHORITY is handled inside SetGCSValues and goes to slot
						// 0.
						EPSGCodes[1] = STStringUtil.ParseInt(TheContainedElement.Values[1], false);
					}
					break;
				}
				
			}
			
		}
		
		
		
		// Now for the projection method and parameters
		if (OriginalProjectionMethodName != null)
		{
			// For example, "Transverse_Mercator" is stored as "Transverse Mercator".
			String Temp = ConvertPRJToStandardMethodName(OriginalProjectionMethodName, TheValues.GetParameters());
			TheValues.SetProjectionMethodName(Temp);
		}
		
		return EPSGCodes;
	}
	
	
	
	
	/**
	 * Parses the whole string into a tree and routes the root element. A GEOGCS root gives [code,
	 * 0] when its AUTHORITY holds an EPSG code, and null otherwise. A PROJCS root returns
	 * SetPCSValues' array. Any other root, or text with no "[", gives null and leaves both value
	 * objects untouched. This relies on LineIndex still being 0.
	 */
	private int[] Parse(STGCSValues TheGCSValues, STPCSValues ThePCSValues, String Line) throws Exception
	{
		int[] Result = null;
		
		PRJ_ELEMENT TopElement = GetElement(Line);
		
		if (TopElement != null)
		{
			if (TopElement.Type == ELEMENT_TYPE.GEOGCS)
			{
				int EPSGCode = SetGCSValues(TheGCSValues, TopElement);
				
				if (EPSGCode > 0)
				{
					Result = new int[2];
					Result[0] = EPSGCode;
				}
			}
			else if (TopElement.Type == ELEMENT_TYPE.PROJCS)
			{
				Result = SetPCSValues(TheGCSValues, ThePCSValues, TopElement);
			}
		}
		
		return Result;
	}
	
	
	
	
	


	
	/**
	 * Maps a GCS name to one of five built-in systems by exact comparison. A leading "GCS" plus
	 * one more character is cut off first, so "GCS_WGS_1984" becomes "WGS_1984" and yields WGS_84.
	 * The HARN names are tested first. Any other name returns null.
	 */
	private static STGCS GetGCSFromGCSName(String GCSName)
	{
		STGCS TheGCS = null;

		if (GCSName != null && GCSName.startsWith("GCS"))
		{
			GCSName = GCSName.substring(4);
		}
		
		if (GCSName != null)
		{
			if (GCSName.equals("North_American_1983_HARN") || GCSName.equals("NAD_83_HARN"))
			{
				TheGCS = STGCS.NAD83_HARN;
			}
			else if (GCSName.equals("North_American_1983") || GCSName.equals("NAD_83"))
			{
				TheGCS = STGCS.NAD83;
			}
			else if (GCSName.equals("North_American_1927") || GCSName.equals("NAD_27"))
			{
				TheGCS = STGCS.NAD27;
			}
			else if (GCSName.equals("WGS_1984") || GCSName.equals("WGS_84"))
			{
				TheGCS = STGCS.WGS_84;
			}
			else if (GCSName.equals("WGS_1972"))
			{
				TheGCS = STGCS.WGS_72;
			}
		}
		
		return TheGCS;
	}
	
	
	
	/**
	 * Sets the SRS's GCS by looser matching than GetGCSFromGCSName. The name is turned to
	 * lowercase with spaces for underscores, then tested for known phrases. For example,
	 * "GCS_North_American_1983" becomes "gcs north american 1983", which contains "north american
	 * 1983" and gives NAD83. It returns true only when a GCS was set.
	 */
	private static boolean SetGCSFromGCSName(STSRS TheSRS, STGCSValues TheGCSValues) throws Exception
	{
		boolean Added = false;;
		STGCS TheGCS = null;
		
		String GCSName =  TheGCSValues.GetGCSName();
		if (GCSName != null)
		{
			GCSName = GCSName.replace("_", " ");
			GCSName = GCSName.toLowerCase();
			if (GCSName.startsWith("GCS_"))
			{
				GCSName = GCSName.substring(4);
			}
			
			if (GCSName != null)
			{

				// HARN is tested first because HARN names also contain the plain 1983 phrases and
				// would otherwise be taken as NAD83.
				if (GCSName.contains("north american 1983 harn") ||GCSName.contains("north american datum 1983 harn") ||GCSName.contains("nad 83 harn")||GCSName.contains("nad 1983 harn"))
				{
					TheGCS = STGCS.NAD83_HARN;
				}
				else if (GCSName.contains("north american 1983") || GCSName.contains("north american datum 1983") ||GCSName.contains("nad83") ||GCSName.contains("nad 83") ||GCSName.contains("nad 1983"))
				{
					TheGCS = STGCS.NAD83;
				}
				else if (GCSName.contains("north american 1927") || GCSName.contains("north american datum 1927") ||GCSName.contains("nad27") ||GCSName.contains("nad 27") ||GCSName.contains("nad 1927"))
				{
					TheGCS = STGCS.NAD27;
				}
				else if (GCSName.contains("wgs 1984") || GCSName.contains("wgs84") || GCSName.contains("wgs 84") || GCSName.contains("world geodetic survey 1984") )
				{
					TheGCS = STGCS.WGS_84;
				}
				else if (GCSName.contains("wgs 1972") || GCSName.contains("wgs72") || GCSName.contains("wgs 72") || GCSName.contains("world geodetic survey 1972") )
				{
					TheGCS = STGCS.WGS_72;
				}
				else
				{
					String Message = "Sorry, we could not find a matching GCS (qrs-add equavalence testing)";

					// When nothing matches, the user sees a modal warning dialog with no parent
					// window, the SRS is left unchanged, and the method returns false.
					STReportDialog TheDialog = new STReportDialog(null, true, Message, null, STReport.TYPE.WARNING);
					
					TheDialog.setVisible(true);
				}
				

				if (TheGCS != null)
				{
					TheSRS.SetGCS(TheGCS);
					Added = true;
				}

			}
		}
		
		return Added;
	}
	
	
	
	
	/**
	 * Rebuilds a UTM or State Plane projection system from the PCS name when the GCS name maps to
	 * a built-in system. It returns true when it has set both the GCS and the projection system on
	 * TheSRS. For any other name it returns false and the caller falls back to the raw parsed
	 * values.
	 */
	private static boolean AddStandardToPCS(STSRS TheSRS, STPCSValues ThePCSValues, STGCSValues TheGCSValues) throws Exception
	{
		boolean Added = false;
		String Projection = null;
		
		
		String PCSName = ThePCSValues.GetPCSName();
		String GCSName = TheGCSValues.GetGCSName();
		
		STGCS TheGCS = GetGCSFromGCSName(GCSName);
		
		
		if (TheGCS != null && PCSName != null)
		{
			/**
			*UTM: (e.g. UTM_Zone_12N)
			*HARN StatePlane: (e.g. NAD_1983_HARN_StatePlane_South_Dakota_South_FIPS_4002_Feet)
			*State Plane: (e.g. NAD_1983_StatePlane_Pennsylvania_North_FIPS_3701_Feet")
			*/
			
			// Get the type of GCS so we can strip the GCS name off the name
			if (TheGCS == STGCS.NAD83_HARN)
			{
				// The datum prefix is cut so the rest starts with the system type. For example,
				// "NAD_1983_HARN_StatePlane_..." becomes "StatePlane_...".
				Projection = PCSName.substring("NAD_1983_HARN_".length());
			}

			if (TheGCS == STGCS.NAD83)
			{
				int Index = PCSName.indexOf("NAD_1983_");
				if (Index != -1)
				{
					Projection = PCSName.substring("NAD_1983_".length());
				}
			}
			
			if (TheGCS == STGCS.NAD27 && PCSName.startsWith("NAD_1927_"))
			{
				// NAD27 and WGS 84 names are cut only when they actually start with the expected
				// prefix; otherwise Projection stays null and nothing is added.
				Projection = PCSName.substring("NAD_1927_".length());
			}

			if (TheGCS == STGCS.WGS_84 && PCSName.startsWith("WGS_1984_"))
			{
				Projection = PCSName.substring("WGS_1984_".length());
			}
			
			if (TheGCS == STGCS.WGS_72)
			{
				Projection = PCSName.substring("WGS_1972_".length());
			}
			
			
			
			
			// now for the actual projection
			
			if (Projection != null)
			{
				// Now get the type of projection to create
				if (PCSName.contains("StatePlane"))
				{
					//State plane system (e.g. South Coastal)
					String StateName = null;
					// Zone starts empty, so a State Plane name made of the state alone reaches the
					// lookup with an empty zone.
					String Zone = "";
					STLinearUnit Units = ThePCSValues.GetLinearUnits();

					// Now strip off the word StatePlane
					int Index = 0;
					String Original = null;
					String Temp = null;
					
					try
					{
						// For "NAD_1983_StatePlane_Pennsylvania_North_FIPS_3701_Feet" with NAD83,
						// Projection is "StatePlane_Pennsylvania_North_FIPS_3701_Feet". Cutting
						// "StatePlane_" leaves "Pennsylvania_North_FIPS_3701_Feet", and cutting at
						// "_FIPS" leaves "Pennsylvania_North".
						Original = Projection.substring("StatePlane".length() + 1);
						Index = Original.indexOf("FIPS");
						Temp = Original;
						if (Index != -1)
						{
							Temp = Original.substring(0, Index - 1);
						}
								
						// Splits the state-and-zone text on underscores. The number of tokens, and
						// whether a token is a compass word, decide where the state name ends and
						// the zone begins.
						String[] Tokens = Temp.split("_");
						if (Tokens.length == 1)
						{
							StateName = Tokens[0];
						}
						else if (Tokens.length == 2)
						{
							// We can have two tokens and a zone
							//New_York_Central or New York Central Zone
							//South_Coastal
							//South Coastal Zone --> this is the name for 6355 State Plane NAD_1983_StatePlane_Texas_South_Central_FIPS_4204_Feet.prj
							//North Dakota --> this is the name for NAD_1983_StatePlane_North_Dakota_North_FIPS_3301_Feet.prj
							
							if (Tokens[0].equals("North")|| Tokens[0].equals("South")|| Tokens[0].equals("East")|| Tokens[0].equals("West")|| Tokens[0].equals("New"))
							{
								// A leading compass word or "New" belongs to the state name, so
								// "North_Dakota" becomes state "North Dakota" with no zone.
								// "Pennsylvania_North" instead becomes state "Pennsylvania" with
								// zone "North".
								StateName = Tokens[0] + " " + Tokens[1];
							}
							else
							{
								StateName = Tokens[0];
								Zone = Tokens[1];
							}
						}
						else if (Tokens.length == 3)
						{
							// we can have 3 tokens or 3 with a zone

							
							//North Dakota North
							//Minnesota South Zone
							//New York West Zone --> this is the name for NAD_1983_StatePlane_New_York_West_FIPS_3103_Feet.prj
							//New York Central --> this is the name for NAD_1983_StatePlane_New_York_Central_FIPS_3102_Feet.prj
							
							if (Tokens[1].equals("North")|| Tokens[1].equals("South")|| Tokens[1].equals("East")|| Tokens[1].equals("West"))
							{
								// A compass word in the middle starts the zone, so
								// "Minnesota_South_Zone" gives state "Minnesota" and zone "South
								// Zone". "New_York_Central" instead gives state "New York" and
								// zone "Central".
								StateName = Tokens[0];
								Zone = Tokens[1] + " " + Tokens[2];
							}
							else
							{
								StateName = Tokens[0] + " " + Tokens[1];
								Zone = Tokens[2];
							}
							
						}
						else if (Tokens.length == 4)
						{
							// we can have 4 tokens and a zone
							
							//North Dakota South Zone --> this is the name for NAD_1983_StatePlane_North_Dakota_South_FIPS_3302_Feet.prj
							
							StateName = Tokens[0] + " " + Tokens[1];
							// Four tokens are read as a two-word state and a two-word zone, e.g.
							// "North_Dakota_South_Zone".
							Zone = Tokens[2] + " " + Tokens[3];
						}
						StateName = StateName.replace("_", " ");
						StateName = StateName.trim();
						
						
						Zone = Zone.replace("_", " ");
						Zone = Zone.trim();
						// Roman-numeral zone names are converted by the utility before the lookup.
						Zone = STStringUtil.ConvertRomanToEnglishNumber(Zone);
						
						
						TheSRS.SetGCS(TheGCS);
						// STStatePlane resolves the zone from the GCS, state, zone and the linear
						// units parsed from the file.
						STStatePlane TheStatePlane = STStatePlane.GetProjectionSystem(TheGCS, StateName, Zone, Units);
						TheSRS.SetProjectionSystem(TheStatePlane);
						Added = true;
					}
					catch (Exception e) 
					{
						 throw e;
					}
				}
				else if (Projection.contains("UTM_Zone"))
				{
					String Temp = null;
					int Index = Projection.indexOf("UTM_Zone");
					if (Index < 0)
					{
						int i = 12;
					}
					try
					{
						// For "WGS_1984_UTM_Zone_12N" with WGS 84, Projection is "UTM_Zone_12N".
						// Skipping "UTM_Zone" and its underscore leaves "12N".
						Temp = Projection.substring(Index + "UTM_Zone".length() + 1);
					}
					catch (Exception e) 
					{
						int i = 12;
					}
				
					
					// The last character is the hemisphere and the rest is the zone number. "12N"
					// gives zone 12 in the north, and only "s" or "S" selects the south. A
					// non-numeric zone makes parseInt throw, and that exception is passed on.
					String HemisphereLetter = Temp.substring(Temp.length() - 1);
					String Number = Temp.substring(0, Temp.length() - 1);
					boolean South = false;
					if (HemisphereLetter.toLowerCase().equals("s"))
					{
						South = true;
					}
					
					try
					{
						TheSRS.SetGCS(TheGCS);
						TheSRS.SetProjectionSystem(new STUTM(Integer.parseInt(Number), South));
						Added = true;
					}
					catch (Exception e) 
					{
						 throw e;
					}
				}
			}
		}
		
		return Added;
	}
	
	
	
	
	
	
	/**
	 * Fills an STSRS from the file at GetPath(); any other content type is left untouched. The
	 * file is read as ASCII. Text beginning with "Projection" is not parsed, so the SRS keeps its
	 * existing state.
	 */
	@Override
	public void LoadFromFile(STBase TheContent) throws Exception
	{
		
		if (TheContent instanceof STSRS)
		{
			
			
			String TheFilePath = GetPath();
			String Text = STFileText.LoadString(TheFilePath, STFileText.CHARSET.ASCII);
						
			// It could be a projection, NOT the spatial reference system
			if (Text.startsWith("Projection"))
			{
			}
			else
			{
				SetSRSFromString(Text, (STSRS)TheContent);
			}
		}
		
		return;
	}
	
	
	/**
	 * Loads the file into a new STSRS and returns an HTML fragment: a fixed description of the
	 * format followed by the system's own information text. Any load exception passes to the
	 * caller.
	 */
	@Override
	public String LoadInformationFromFile() throws Exception
	{
		String Result = "";
		
		STSRS TheRefSystem = new STSRS();
		
		LoadFromFile(TheRefSystem);
		
		Result = "";
		Result += "<b>Projection file (prj)</b><br>";
		Result += "This is really a coordinate reference system file that accompanies a Shapefile and other" +
				"file formats defined by ESRI.  It is a text file similar to the Well Known Text (WKT) format.<br>";
		Result += TheRefSystem.GetInformation();
		return Result;
	}
	
	
	
	/**
	 * Writes the SRS as a single line ending in CRLF. The SRS is cloned first, and the string is
	 * built from the copy. writeBytes keeps only the low byte of each character, so the text is
	 * expected to be plain ASCII.
	 */
	@Override
	public void SaveToFile(STSRS TheRefSystem) throws Exception
	{
		String TheFilePath = GetPath();
		
		STSRS Temp = (STSRS)TheRefSystem.clone();
		
		String Line = CreateStringFromSRS(Temp);
		
	    FileOutputStream TheFileStream = new FileOutputStream(TheFilePath);
	    DataOutputStream TheDataStream = new DataOutputStream(TheFileStream);

	    Line += "\r\n";
		TheDataStream.writeBytes(Line);
		
		TheDataStream.close();
		TheFileStream.close();
		
		return;
	}

	
	
	
	/**
	 * Builds prj text in this order: a PROJCS header, GEOGCS, PROJECTION, one PARAMETER per
	 * parameter, UNIT, an optional AUTHORITY, and the closing "]". A geographic-only system gives
	 * just the GEOGCS element, and a system with neither part returns null. For WGS 84 the GEOGCS
	 * part looks like GEOGCS["GCS_WGS_84",DATUM["D_...",SPHEROID[...]],PRIMEM[...],UNIT[...]].
	 */
	public static String CreateStringFromSRS(STSRS TheSRS) throws Exception
	{
		String Result = null;
		
		// The projection
		STProjectionSystem TheProjectionSystem = TheSRS.GetProjectionSystem();
		// The GCS
		STGCS TheGCS = TheSRS.GetGCS();
		
		STPCSValues ThePCSValues = null;
		if (TheProjectionSystem != null)
		{
			ThePCSValues = TheProjectionSystem.GetPCSValues();
		}
		
		if (ThePCSValues != null)
		{
			//	PROJCS["NAD83 / Oregon LCC (m)",GEOGCS[
			
			String PCSName = ThePCSValues.GetPCSName();
			if (PCSName == null)
			{
				// A projected system without a name is written as "Untitled" so the PROJCS element
				// still has its first value.
				PCSName = "Untitled";
			}
			Result = "PROJCS[\"" + PCSName + "\"";
		}
		if (TheGCS != null)
		{
			if (Result != null)
			{
				Result +=",";
			}
			else
			{
				// Without a PROJCS header the GEOGCS element is the root, so no leading comma is
				// written.
				Result = "";
			}
			
			
			//GEOGCS["NAD83",DATUM[
			//        "North_American_Datum_1983",SPHEROID["GRS 1980",6378137,298.257222101,
			//AUTHORITY["EPSG","7019"]],TOWGS84[0,0,0,0,0,0,0],AUTHORITY["EPSG","6269"]],
			//PRIMEM["Greenwich",0,AUTHORITY["EPSG","8901"]],UNIT["degree",0.01745329251994328,
			//AUTHORITY["EPSG","9122"]],AUTHORITY["EPSG","4269"]]
			String TheGCSName = "GCS_" + TheGCS.GetGCSName().replace(" ", "_");
			// The model's names have spaces turned into underscores. The GCS and datum names get
			// "GCS_" and "D_" prefixes, so "WGS 84" is written as "GCS_WGS_84" and its datum as
			// "D_" plus the datum name.
			String TheDatumName = "D_" + TheGCS.GetDatumName().replace(" ", "_");
			String TheSpheroidName = TheGCS.GetSpheroidName().replace(" ", "_");
			String ThePrimeMeridianName = TheGCS.GetPrimeMeridianName().replace(" ", "_");
			String TheGCSUnitName = TheGCS.GetGCSUnitName().replace(" ", "_");
			
			Result += "GEOGCS[\"" + TheGCSName + "\"";
			
			Result += ",DATUM[\"" + TheDatumName + "\"";
			
			// SPHEROID is nested inside DATUM; the next line closes the DATUM element.
			Result += ",SPHEROID[\"" + TheSpheroidName + "\"," + TheGCS.GetMajorAxis() + "," + TheGCS.GetInverseFlattening() + "]";

			Result +=  "]";
			
			Result += ",PRIMEM[\"" + ThePrimeMeridianName + "\"," + TheGCS.GetPrimeMeridianValue() + "]";
			Result += ",UNIT[\"" + TheGCSUnitName + "\"," + TheGCS.GetGCSUnitValue() + "]";

			// Only a GCS taken from the EPSG definitions carries a code, so only such a GCS gets
			// an AUTHORITY child.
			if (TheGCS instanceof STGCS_EPSG)
			{
				STGCS_EPSG TheEPSGGCS = (STGCS_EPSG)TheGCS;
				Result += ",AUTHORITY[\"EPSG\"," + TheEPSGGCS.GetEPSGCode() + "]";
			}
			
			// This closes GEOGCS. When a PROJCS header was written, the projection elements that
			// follow become its further children.
			Result += "]";
		}
		
	
		// Now to add the projection method
		if (ThePCSValues != null)
		{
			//The name of the projection method is the first entry
			String TheMethodName = ThePCSValues.GetProjectionMethodName();
			
			int MethodArrayIndex = GetPRJMethodIndexFromStandardMethodName(TheMethodName, ThePCSValues.GetParameters());
			if (MethodArrayIndex != -1)
			{
				// A matched row supplies the prj spelling, e.g. "Transverse Mercator" is written
				// as "Transverse_Mercator".
				TheMethodName = ProjectionMethods[MethodArrayIndex][0];
			}
			Result += ",PROJECTION[\"" + TheMethodName + "\"]";
			
			
			// Now for the parameters
			STProjectionParameter[] TheParameters = ThePCSValues.GetParameters();

			// The loop is bounded by GetNumParameters rather than the array length, so only the
			// filled slots are written.
			for (int i = 0; i < ThePCSValues.GetNumParameters(); i++)
			{
				PARAMETER TheParameter = TheParameters[i].GetParameterType();
				
				if (TheParameter != null)
				{
					String Name = TheParameter.GetName();
					String Value = TheParameters[i].GetStringValue();
					
					// Each name in the method's row is mapped back to a PARAMETER. When one
					// matches, its spelling replaces the model name, and if several match the last
					// one wins. A parameter absent from the row keeps TheParameter.GetName().
					// Blank row entries match nothing, but each lookup posts an unknown-parameter
					// message.
					if (MethodArrayIndex != -1)
					{
						String[] ProjectionParameters = ProjectionMethods[MethodArrayIndex];
						for (int j = 1; j < ProjectionParameters.length; j++)
						{
							PARAMETER ThePRJParameter = GetProjectionParameterFromName(ProjectionParameters[j]);
							if (TheParameter == ThePRJParameter)
							{
								Name = ProjectionParameters[j]; 
							}
						}
					}
					
					Result += ",PARAMETER[\"" + Name + "\"," + Value + "]";
				}
			}


			

			// The linear units must be set
			STLinearUnit TheUnit = ThePCSValues.GetLinearUnits();
			// A projected system must have linear units; without them no text is returned and the
			// call throws.
			if (TheUnit == null)
			{
				throw new Exception ("Sorry, the units for the SRS have not been specified");
			}
			Result += ",UNIT[\"" + TheUnit.GetName() + "\"," + TheUnit.GetConversionFactor() + "]";
			
			// The EPSG code belongs to the whole SRS and is written only when positive.
			if (TheSRS.GetEPSGCode() > 0)
			{
				Result += ",AUTHORITY[\"EPSG\"," + TheSRS.GetEPSGCode() + "]";
			}
			Result +=  "]";		
		}
		
		return Result;
		
	}
	
	
	
	/**
	 * Parses the text and sets the SRS by one of three routes. A projected system with a PCS EPSG
	 * code gets only that code. Without such a code, the GCS is set from its name and a UTM or
	 * State Plane system is tried; if neither is found, the parsed values themselves become the
	 * projection system. A geographic system gets its GCS EPSG code, or otherwise a GCS matched by
	 * name. Null text changes nothing.
	 */
	public static void SetSRSFromString(String Text, STSRS TheRefSystem) throws Exception
	{
		
		if (Text != null)
		{
			STPCSValues ThePCSValues = new STPCSValues();
			STGCSValues TheGCSValues = new STGCSValues();
			
			// At most 10 parameters are kept; this is set before parsing adds any.
			ThePCSValues.SetMaxParameters(10);
			STFilePRJ TheFile = new STFilePRJ();
			int[] Result = TheFile.Parse(TheGCSValues, ThePCSValues, Text);
			
			if (ThePCSValues.GetPCSName() != null)
			{
				// Slot 1 is the PROJCS's own EPSG code. A GCS code alone in slot 0 does not take
				// this branch.
				if (Result != null && Result[1] > 0)
				{
					// We found a projection
					TheRefSystem.SetEPSGCode(Result[1]);
				}
				else
				{
					SetGCSFromGCSName(TheRefSystem, TheGCSValues);
					boolean Added = AddStandardToPCS(TheRefSystem, ThePCSValues, TheGCSValues);
					
					
					if (!Added)
					{
						// The raw STPCSValues serve as the projection system, keeping the parsed
						// method name, parameters and units.
						TheRefSystem.SetProjectionSystem(ThePCSValues);
					}
					if (Result != null && Result[0] > 0)
					{
						// We found a GCS
						// EPSG GCS
					}
					else
					{
						// wkt GCS
					}
					
				}
			}
			else if (Result != null && Result[0] > 0)
			{
				// Without a PCS name, a positive slot 0 means a geographic system that carries its
				// own EPSG code.
				TheRefSystem.SetEPSGCode(Result[0]);
			}
			else
			{
				// The fallback matches the GCS by name and may show a warning dialog when nothing
				// matches.
				SetGCSFromGCSName(TheRefSystem, TheGCSValues);
			}
		}

	}
	
	
	
	
	/**
	 * Loads the file at FilePath into TheRefSystem through a new handler whose path is set first,
	 * as LoadFromFile reads it from GetPath().
	 */
	public static void Load(String FilePath, STSRS TheRefSystem) throws Exception
	{
		STFilePRJ ThePRJFile = new STFilePRJ();
		
		ThePRJFile.SetPath(FilePath);

		ThePRJFile.LoadFromFile(TheRefSystem);		
	}
	
	/**
	 * Saves TheRefSystem to FilePath through a new handler; the path must be set before
	 * SaveToFile, which writes to GetPath().
	 */
	public static void Save(STSRS TheRefSystem, String FilePath) throws Exception
	{
		STFilePRJ ThePRJFile = new STFilePRJ();
		
		ThePRJFile.SetPath(FilePath);
		
		ThePRJFile.SaveToFile(TheRefSystem);
	}
	
	
	
	
	
	
	/**
	 * Scans the EPSG GCS definitions from StartIndex upward and returns the first index whose name
	 * equals TheEPSGName, or contains it when Contains is true. It returns -1 when none is found.
	 * Callers resume the scan at the returned index plus one to find the next match.
	 */
	public static int GetNextEPSGCodeIndexFromEPSGGCSName(int StartIndex, String TheEPSGName, boolean Contains) throws Exception
	{
		int ResultIndex = -1;
		int NumElements = STEPSG_GCS_Defs.GetNumElements();
		
		for (int i = StartIndex; i < NumElements && ResultIndex == -1; i++)
		{
			STEPSG_GCS TheEPSGGCS = STEPSG_GCS_Defs.GetElementFromIndex(i);
			
			String TestName = TheEPSGGCS.GetName();
			
			if (!Contains)
			{
				if (TestName.equals(TheEPSGName))
				{
					ResultIndex = i;
				}
			}
			else
			{
				if (TestName.contains(TheEPSGName))
				{
					ResultIndex = i;
				}
			}
		}
		
		return ResultIndex;
	}
	
	
	
	/**
	 * Builds the EPSG GCS for the code and asks the parsed values whether they describe an
	 * equivalent system.
	 */
	public static boolean EPSGGCodeEquivalentToPRJ(int GCSEPSGCode, STGCSValues TheGCSValues) throws Exception
	{
		boolean Equivalent = false;
		
		STGCS TheEPSGGCS = STGCS_EPSG.GetFromEPSGCode(GCSEPSGCode);
		
		Equivalent = TheGCSValues.Equivalent(TheEPSGGCS);

		return Equivalent;
	}

	
	
	
	
	
	
	
	
	// This uses the WKT naming convention to get the EPSG code
	public static int GetTheEPSGCodeFromPRJGCSName(STGCSValues TheGCSValues) throws Exception
	{
		// The result stays 0 when no single definition can be chosen.
		int GCSEPSGCode = 0;
		String TheEPSGName = null;
		
		String TheGCSName = TheGCSValues.GetGCSName();
		// Known name patterns are rewritten into EPSG spelling. "WGS_1972_BE" becomes "WGS 72BE",
		// and any other "WGS_" name keeps its last two characters, so "WGS_1984" becomes "WGS 84".
		if (TheGCSName.equals("WGS_1972_BE"))
		{
			TheEPSGName = "WGS 72BE";
		}
		else if (TheGCSName.startsWith("WGS_"))
		{
			TheEPSGName = "WGS " + TheGCSName.substring(TheGCSName.length() - 2);
		}
		else if (TheGCSName.startsWith("GCS_ITRF_"))
		{
			//GCS_ITRF_2000
			String TheYear = TheGCSName.substring(TheGCSName.length() - 4, TheGCSName.length());
			
			// The year is the name's last four characters. "GCS_ITRF_2000" gives "ITRF2000", while
			// years before 2000 keep two digits, so "GCS_ITRF_1994" gives "ITRF94".
			int Year = Integer.parseInt(TheYear);
			if (Year >= 2000)
			{
				TheEPSGName = "ITRF" + Year;
			}
			else
			{
				TheEPSGName = "ITRF" + TheGCSName.substring(TheGCSName.length() - 2, TheGCSName.length());
			}
		}
		
		// If this is a name we have seen before
		if (TheEPSGName != null)
		{
			int Index = GetNextEPSGCodeIndexFromEPSGGCSName(0, TheEPSGName, false);
			GCSEPSGCode = STEPSG_GCS_Defs.GetEPSGCodeFromIndex(Index);
		}
		
		// This is the general method.	This works.  However, for some of the
		// names it returns multiple values, which is NOT desirable.
		
		if (GCSEPSGCode == 0)
		{
			//GEOGCS["GCS_North_American_1983",DATUM["D_North_American_1983",SPHEROID["GRS_1980",6378137.0,298.257222101]],PRIMEM["Greenwich",0.0],UNIT["Degree",0.0174532925199433]]

			// Now strip off the word GCS
			String Temp = TheGCSName.substring(4);
			
			// Now tokenize what's left
			String[] Tokens = Temp.split("_");
			
			// Rejoins the tokens with spaces, so "GCS_North_American_1983" becomes "North American
			// 1983" for an exact lookup.
			if (Tokens.length >= 1)
			{
				Temp = Tokens[0];
				for (int i = 1; i < Tokens.length; i++)
				{
					Temp += " " + Tokens[i];
				}
				
				int Index = GetNextEPSGCodeIndexFromEPSGGCSName(0, Temp, false);
				if (Index != -1)
				{
					GCSEPSGCode = STEPSG_GCS_Defs.GetEPSGCodeFromIndex(Index);
					
				}
				else
				{
					// Now see if there any GCS that contain this name
					int[] EPSGCodes = new int[1000];
					int NumEPSGCodes = 0;
					int CurrentIndex = 0;
					// Collects the codes of every definition whose name contains the text,
					// resuming each scan after the last hit. The array holds at most 1000 codes.
					while (CurrentIndex != -1)
					{
						CurrentIndex = GetNextEPSGCodeIndexFromEPSGGCSName(CurrentIndex, Temp, true);
						
						if (CurrentIndex != -1)
						{
							try 
							{
								EPSGCodes[NumEPSGCodes++] = STEPSG_GCS_Defs.GetEPSGCodeFromIndex(CurrentIndex);
							}
							catch (Exception e) 
							{
								int i =12;
							}
							
							CurrentIndex++;	
						}
							
						
					}
					
					// Several hits are narrowed by equivalence, and a code is taken only when
					// exactly one survives; a tie is printed instead. A single containment hit
					// does not enter this block, so the code stays 0.
					if (NumEPSGCodes > 1)
					{
						// we have multiple maches.  See if we can pair it down to one
						// by testing the equivalence
						int[] MatchingEPSGCodes = new int[1000];
						int NumMatchingEPSGCodes = 0;
						for (int i = 0; i < NumEPSGCodes; i++)
						{
							if (EPSGGCodeEquivalentToPRJ(EPSGCodes[i], TheGCSValues))
							{
								MatchingEPSGCodes[NumMatchingEPSGCodes++] = EPSGCodes[i];
							}
						}
						
						if (NumMatchingEPSGCodes == 1)
						{
							GCSEPSGCode = MatchingEPSGCodes[0];
						}
						else if (NumMatchingEPSGCodes > 1)
						{
							System.out.println("********** Multiple matches: " + TheGCSName);
						}
					}
				}
				
				
				

			}
			else
			{
				int i = 12;
			}
		}
		
		
		if (GCSEPSGCode != 0)
		{
			// A chosen code is checked once more against the parsed values. A mismatch is only
			// printed, and the code is still returned.
			if (!EPSGGCodeEquivalentToPRJ(GCSEPSGCode, TheGCSValues))
			{
				STGCS TheEPSGGCS = STGCS_EPSG.GetFromEPSGCode(GCSEPSGCode);
				
				System.out.println("********** Missmatch **********: " + TheGCSName);
			}
		}
		
		return GCSEPSGCode;
	}
	
	
	
	
	
	
	
	

	/**
	 * This is a console check of GCS name matching. It loads one geographic file, then parses
	 * every file under a folder of geographic systems, counts those whose GCS name yields an EPSG
	 * code, and prints the totals. The same value objects are reused for every file, and
	 * SetGCSValues resets the GCS values on each parse.
	 */
	public static void main(String[] args)
	{

		
		try 
		{
			STSRS Temp = new STSRS();
			String FilePath =  "C:/ProjectsJava/Coordinate Systems/Projected Coordinate Systems/UTM/WGS 1984/Northern Hemisphere/WGS 1984 UTM Zone 6N.prj";
			
			String FilePath2 = "C:\\ProjectsJava\\Coordinate Systems\\Geographic Coordinate Systems\\World\\WGS 1984.prj";
			int NumMatches = 0;
			Load(FilePath2, Temp);
			
			List<String> ListOfFolders = new ArrayList<>();
			List<String> ListOfFiles = new ArrayList<>();
			
			String FolderPath = "C:\\ProjectsJava\\Coordinate Systems\\Geographic Coordinate Systems";
			
			
			STFileUtil.GetAllFilesAndFolders(ListOfFiles, ListOfFolders, FolderPath);
			
			int NumFiles = ListOfFiles.size();
			
			
			STPCSValues ThePCSValues = new STPCSValues();
			STGCSValues TheGCSValues = new STGCSValues();
			
			for (int i = 0; i < NumFiles; i++)
			{

				String TheFilePath = ListOfFiles.get(i);
				
				// set the maximum number of parameters
				ThePCSValues.SetMaxParameters(10);
				
				// A new handler is needed per file because Parse starts from that handler's
				// LineIndex, which is never reset.
				STFilePRJ TheFile = new STFilePRJ();
				
				// Read the file
				String Text = STFileText.LoadString(TheFilePath, STFileText.CHARSET.ASCII);
				
				
				// Files starting with "Projection" are skipped, and they are not counted as
				// matches.
				if (Text.startsWith("Projection"))
				{
				}
				else
				{
					TheFile.Parse(TheGCSValues, ThePCSValues, Text);
					int EPSGCode = GetTheEPSGCodeFromPRJGCSName(TheGCSValues);

					if (EPSGCode != 0)
					{
						NumMatches++;
					}
				}
				
				
				
			}
			// NumFiles counts every file listed, including the skipped ones.
			System.out.println("NumGCSes: " + NumFiles + ", NumMatches=" + NumMatches);
		}
		catch (Exception e) 
		{
			STReport.Error(e);
		}
		
		System.out.println("Done");
		// The JVM is ended explicitly, even after an error has been reported.
		System.exit(0);
	}
	
	
	
	
	
	
}
