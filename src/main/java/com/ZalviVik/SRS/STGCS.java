/*
 * Defines the abstract geographic coordinate system: ten abstract getters expose the names and the
 * ellipsoid, prime meridian and unit parameters, and the shared comparisons are built on them.
 * equals compares all ten values exactly against an STGCSValues target, while Equivalent compares
 * only the five numeric values against any STGCS. Five shared instances are created through
 * STGCS_EPSG when the class initializes, and GetGCSes returns them as one array.
 */
package com.ZalviVik.SRS;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Utility.STStringUtil;

public abstract class STGCS extends STBase
	{
	public STGCS()
		{
		super();
		}
		
	/**
	 * Besides this object itself, only an STGCSValues target can match. Names go through
	 * STStringUtil.StringsMatch, and each double must be exactly equal under ==.
	 */
	public boolean equals(Object TheTarget)
		{
		boolean Result = false;
		
		try
			{
			if(this==TheTarget)
				Result = true;
			else if(TheTarget instanceof STGCSValues)
				{
				Result = true;
				STGCSValues TheTargetValues = (STGCSValues)TheTarget;
				if(!STStringUtil.StringsMatch(GetGCSName(),TheTargetValues.GetGCSName()))
					Result = false;
				else if(!STStringUtil.StringsMatch(GetDatumName(),TheTargetValues.GetDatumName()))
				   Result = false;
				else if(!STStringUtil.StringsMatch(GetSpheroidName(),TheTargetValues.GetSpheroidName()))
				   Result = false;
				else if(GetMajorAxis()!=TheTargetValues.GetMajorAxis())
				   Result = false;
				else if(GetMinorAxis()!=TheTargetValues.GetMinorAxis())
				   Result = false;
				else if(GetInverseFlattening()!=TheTargetValues.GetInverseFlattening())
				   Result = false;
				else if(!STStringUtil.StringsMatch(GetPrimeMeridianName(),TheTargetValues.GetPrimeMeridianName()))
				   Result = false;
				else if(GetPrimeMeridianValue()!=TheTargetValues.GetPrimeMeridianValue())
				   Result = false;
				else if(!STStringUtil.StringsMatch(GetGCSUnitName(),TheTargetValues.GetGCSUnitName()))
				   Result = false;
				else if(GetGCSUnitValue()!=TheTargetValues.GetGCSUnitValue())
				   Result = false;
				}
			}
		catch(Exception e)
			{
			STReport.Error(e);
			}
		
		return Result;
		}
	
	//Compares only the numeric parameters, ignoring the names
	public boolean Equivalent(Object TheTarget)
		{
		boolean Result = false;
		
		try
			{
			// The target's own equals runs first, so its rules decide a full match. A null target
			// throws here inside the try, is reported, and the method returns false.
			if(TheTarget.equals(this))
				Result = true;
			else if(TheTarget instanceof STGCS)
				{
				Result = true;
				STGCS TheTargetValues = (STGCS)TheTarget;
				if(GetMajorAxis()!=TheTargetValues.GetMajorAxis())
				  Result = false;
				else if(GetMinorAxis()!=TheTargetValues.GetMinorAxis())
				  Result = false;
				else if(GetInverseFlattening()!=TheTargetValues.GetInverseFlattening())
				  Result = false;
				else if(GetPrimeMeridianValue()!=TheTargetValues.GetPrimeMeridianValue())
				  Result = false;
				else if(GetGCSUnitValue()!=TheTargetValues.GetGCSUnitValue())
				  Result = false;
				}
			}
		catch(Exception e)
			{
			STReport.Error(e);
			}
		
		return Result;
		}
	
	/**
	 * While these fields are being set, WGS_84 is still null, so GetFromEPSGCode(4326) falls
	 * through to the index lookup instead of returning this field. Any of the five is null if
	 * STEPSG_GCS_Defs does not find its code.
	 */
	public static final STGCS WGS_84 = STGCS_EPSG.GetFromEPSGCode(4326);
	public static final STGCS NAD83_HARN = STGCS_EPSG.GetFromEPSGCode(4956);
	public static final STGCS NAD83 = STGCS_EPSG.GetFromEPSGCode(4269);
	public static final STGCS NAD27 = STGCS_EPSG.GetFromEPSGCode(4267);
	public static final STGCS WGS_72 = STGCS_EPSG.GetFromEPSGCode(4322);
	
	/**
	 * The order here differs from the declarations above, and GetGCSes returns this same array
	 * object on every call.
	 */
	private static final STGCS TheGCSes[] = 
			{
			WGS_84,
			WGS_72,
			NAD83,
			NAD83_HARN,
			NAD27
			};
	
	/**
	 * Both comparison methods read values only through these getters, so a subclass that derives
	 * values lazily is compared on the derived values.
	 */
	public abstract String GetGCSName();
	public abstract String GetDatumName();
	public abstract String GetSpheroidName();
	public abstract double GetMajorAxis();
	public abstract double GetMinorAxis();
	public abstract double GetInverseFlattening();
	public abstract String GetPrimeMeridianName();
	public abstract double GetPrimeMeridianValue();
	public abstract String GetGCSUnitName();
	public abstract double GetGCSUnitValue();
	
	public static STGCS[] GetGCSes()
		{
		return TheGCSes;
		}
	}
