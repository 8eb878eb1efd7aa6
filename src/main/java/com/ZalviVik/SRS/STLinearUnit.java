/*
 * Represents a linear unit either by an EPSG unit-of-measure index or by an explicit name and
 * conversion factor. Index-based units start with only the index and fill in their name and factor
 * lazily through Initialize, which the getters, SetName and equals call first; explicit units
 * never touch the EPSG table. Serialization to JSON and to STProperties writes the index when
 * there is one and the name and factor otherwise, and reading clears the resolved definition so it
 * is looked up again. Static helpers map a conversion factor or a free-text name onto the shared
 * constants.
 */
package com.ZalviVik.SRS;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.EPSG.STEPSG_UnitOfMeasure;
import com.ZalviVik.EPSG.STEPSG_UnitOfMeasure_Defs;
import com.ZalviVik.Utility.STMathUtil;

public class STLinearUnit extends STBase {


	/**
	 * FOOT, METER and FOOT_US_SURVEY carry only EPSG indices and take their name and factor from
	 * the EPSG table on first use, while UNKNOWN and DEGREE carry literal values.
	 */
	public static final STLinearUnit UNKNOWN = new STLinearUnit("Unknown", 0);
	public static final STLinearUnit FOOT = new STLinearUnit(3);
	public static final STLinearUnit METER = new STLinearUnit(4);
	public static final STLinearUnit FOOT_US_SURVEY = new STLinearUnit(5);
	public static final STLinearUnit DEGREE = new STLinearUnit("Degree", 111319.8888888889);
	/**
	 * This order is the order of the array returned by GetLinearUnits.
	 */
	private static final STLinearUnit[] TheLinearUnits = {UNKNOWN, METER, FOOT, FOOT_US_SURVEY, DEGREE};
		
	/**
	 * -1 means no EPSG index; the unit then relies on Name and ConversionFactor set directly.
	 */
	private int EPSGUnitOfMeasureIndex = -1;
	private STEPSG_UnitOfMeasure TheEPSGUnitOfMeasure = null;	
	private double ConversionFactor = 0;
	private String Name = null;
	
	/**
	 * Resolves the EPSG index at most once: after the lookup TheEPSGUnitOfMeasure is non-null, so
	 * later calls do nothing and cannot overwrite a name set with SetName.
	 */
	private void Initialize()
	{
		if ((TheEPSGUnitOfMeasure == null) && (EPSGUnitOfMeasureIndex != -1))
		{
			TheEPSGUnitOfMeasure = STEPSG_UnitOfMeasure_Defs.GetElementFromIndex(EPSGUnitOfMeasureIndex);
			ConversionFactor = TheEPSGUnitOfMeasure.GetConversionFactor();
			Name = TheEPSGUnitOfMeasure.GetName();
		}
	}
	
	/**
	 * Equal when both resolve to the same or an equal EPSG definition, or otherwise when names
	 * match and factors are exactly equal as doubles. The other unit's EPSG field is read without
	 * initializing it, so an unresolved index unit falls through to the name and factor test,
	 * whose getters resolve it.
	 */
	public boolean equals(Object TheObject)
	{
		boolean Result = false;
		Initialize();
		if (TheObject == this)
		{
			Result = true;
		}
		else if (TheObject instanceof STLinearUnit)
		{
			STLinearUnit TheUnit = (STLinearUnit) TheObject;
			if (TheEPSGUnitOfMeasure != null)
			{
				if (TheUnit.TheEPSGUnitOfMeasure == TheEPSGUnitOfMeasure)
				{
					Result = true;
				}
				else if (TheEPSGUnitOfMeasure.equals(TheUnit.TheEPSGUnitOfMeasure))
				{
					Result = true;
				}
			}
			if (!Result)
			{
				if ((TheUnit.GetName().equals(GetName())) && (TheUnit.GetConversionFactor() == GetConversionFactor()))
				{
					Result = true;
				}
			}
		} 
		return Result;
	}
	
	
	public void SetName(String NewName) throws Exception
	{
		// Resolving first makes the EPSG lookup happen now, so it cannot later replace the new
		// name.
		Initialize();
		if (!Name.equals(NewName))
		{
			Name = NewName;			
		}
	}
	
	public String GetName()
	{
		Initialize();
		return Name;
	}
	
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STLinearUnit");
		// Index-based units store only the index; name and factor are rebuilt from the EPSG table
		// when read back.
		if (EPSGUnitOfMeasureIndex != -1)
		{
			TheWriter.Write("Index", EPSGUnitOfMeasureIndex);
		}
		else
		{
			TheWriter.Write("Name", Name);
			TheWriter.Write("ConversionFactor", ConversionFactor);			
		}
		TheWriter.CloseObject();
	}	
		
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STLinearUnit");
		if (MyNode != null)
		{
			// A missing Index reads as -1, and clearing the cached definition forces the next
			// getter to resolve the new index. With no index, an absent Name or ConversionFactor
			// keeps its current value.
			EPSGUnitOfMeasureIndex = MyNode.Get("Index", -1);
			TheEPSGUnitOfMeasure = null;
			if (EPSGUnitOfMeasureIndex == -1)
			{
				Name  = MyNode.Get("Name", Name);
				ConversionFactor = MyNode.Get("ConversionFactor", ConversionFactor);
			}
		}
	}
	
	public void GetProperties(STProperties TheSettings) throws Exception
	{
		// Mirrors WriteProperties: the index when present, otherwise name and factor.
		if (EPSGUnitOfMeasureIndex != -1)
		{
			TheSettings.Add(STLinearUnit.class, "Index", EPSGUnitOfMeasureIndex);
		}
		else
		{
			TheSettings.Add(STLinearUnit.class, "Name", Name);
			TheSettings.Add(STLinearUnit.class, "ConversionFactor", ConversionFactor);			
		}
	}
	
	public void SetProperties(STProperties TheSettings) throws Exception
	{
		// Same rules as ReadProperties, except that there is no enclosing node to be absent, so a
		// missing Index always switches the unit to the non-EPSG form.
		EPSGUnitOfMeasureIndex = TheSettings.Get(STLinearUnit.class, "Index", -1);
		TheEPSGUnitOfMeasure = null;
		if (EPSGUnitOfMeasureIndex == -1)
		{
			Name = TheSettings.Get(STLinearUnit.class, "Name", Name);
			ConversionFactor = TheSettings.Get(STLinearUnit.class, "ConversionFactor", ConversionFactor);
		}	
	}
	
	public double GetConversionFactor() {
		Initialize();
		return ConversionFactor;
	}
	
	
	public STLinearUnit(String NewName, double NewConversionFactor)
	{
		Name = NewName;
		ConversionFactor = NewConversionFactor;
	}
	
	public STLinearUnit(int NewIndex)
	{
		// The EPSG lookup is deferred to the first getter, SetName or equals call.
		EPSGUnitOfMeasureIndex = NewIndex;
	}
	
	/**
	 * Leaves the index at -1, Name null and the factor 0.
	 */
	public STLinearUnit()
	{
	}
	
	
	/**
	 * Using a conversion factor, return the appropriate linear unit
	 * @param Conversion - the conversion factor being searched for
	 * @return Returns a linear unit matching the specified conversion factor. Null if not found.
	 */
	public static STLinearUnit GetFromConversionFactor(double Conversion)
	{
		// Returns null, not UNKNOWN, when no factor lies within 0.0001; DEGREE and UNKNOWN are
		// never returned.
		STLinearUnit PCSUnits = null;		
		// Order matters: the first match within 0.0001 wins, so metres are tried before the two
		// feet units, which are told apart by whichever factor is nearer.
		if (STMathUtil.ValuesMatch(Conversion, METER.GetConversionFactor(),0.0001))
			PCSUnits = METER;
		else if (STMathUtil.ValuesMatch(Conversion, FOOT_US_SURVEY.GetConversionFactor(),0.0001) || STMathUtil.ValuesMatch(Conversion, FOOT.GetConversionFactor(),0.0001))
			PCSUnits = (Math.abs(Conversion - FOOT_US_SURVEY.GetConversionFactor()) < Math.abs(Conversion - FOOT.GetConversionFactor())) ? FOOT_US_SURVEY : FOOT;
		return PCSUnits;
	}
		
	/**
	 * Using a unit name, return the appropriate linear unit
	 * @param Name - The name of the unit
	 * @return Returns a linear unit matching the specified name. UNKNOWN if not found.
	 */
	public static STLinearUnit GetFromName(String Name) throws Exception
	{
		STLinearUnit LinearUnits = null;
		// Normalizes before matching, so "US_Survey_Feet" becomes "us survey feet" and yields
		// FOOT_US_SURVEY. Name must be non-null, as replace is called on it.
		Name = Name.replace("_", " ");
		Name = Name.toLowerCase();
		if ((Name.equals("meter")) || (Name.equals("metre")) || (Name.equals("meters")) || (Name.equals("metres")))
		{
			LinearUnits = METER;
		}
		else if ((Name.equals("us survey feet")) || (Name.equals("us survey foot")) || (Name.equals("us feet")) || (Name.equals("us foot")) || (Name.equals("feet us")) || (Name.equals("foot us")))
		{
			LinearUnits = FOOT_US_SURVEY;
		}
		else if ((Name.equals("feet")) || (Name.equals("foot")))
		{
			LinearUnits = FOOT;
		}
		else if (Name.equals("degree"))
		{
			LinearUnits = DEGREE;
		} 
		else
		{
			LinearUnits = UNKNOWN;			
		}
		return LinearUnits;
	}

	static public STLinearUnit[] GetLinearUnits()
	{
		// Returns the shared array itself, so changes to its elements are seen by every caller.
		return TheLinearUnits;
	}

}
