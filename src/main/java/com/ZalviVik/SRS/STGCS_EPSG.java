/*
 * Wraps one entry of the EPSG geographic definitions in STEPSG_GCS_Defs, kept as an index and
 * resolved to an STEPSG_GCS only when first needed. The getters call Initialize first and then
 * forward to that definition, returning null, 0 or -1 when there is none. Instances come from
 * GetFromEPSGCode or GetFromIndex, and the index is saved and restored through JSON and
 * STProperties.
 */
package com.ZalviVik.SRS;

import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.EPSG.STEPSG_GCS;
import com.ZalviVik.EPSG.STEPSG_GCS_Defs;

public class STGCS_EPSG extends STGCS
	{
	private STGCS_EPSG(int NewIndex)
		{
		// Only stores the index; nothing is looked up until a getter, toString or equals calls
		// Initialize.
		EPSGGCSIndex = NewIndex;
		}
		
	//Loads the EPSG definition on first use
	private void Initialize()
		{
		// Once a definition is loaded, TheEPSGGCS is non-null and this check skips it; index -1
		// never loads. The first load replaces Name with the definition's name.
		if(TheEPSGGCS==null&&EPSGGCSIndex!=-1)
			{
			TheEPSGGCS = STEPSG_GCS_Defs.GetElementFromIndex(EPSGGCSIndex);
			Name = TheEPSGGCS.GetName();
			}
		}
	
public String toString()
		{
		// Gives the EPSG code, a colon and the name once a definition is loaded, for example 4267
		// followed by its name; otherwise only the name.
		String Result = "";
		
		Initialize();
		if(TheEPSGGCS!=null)
			Result += TheEPSGGCS.GetEPSGCode()+": ";
		Result += GetName();
		
		return Result;
		}
	public boolean equals(Object TheObject)
		{
		boolean Result = false;
		
		Initialize();
		
		if(TheObject==this)
			Result = true;
		else if(TheObject instanceof STGCS_EPSG)
			{
			STGCS_EPSG TheGCS = (STGCS_EPSG)TheObject;
			// Two EPSG instances match on their EPSG code alone, so two instances with index -1
			// both report -1 and match.
			if(TheGCS.GetEPSGCode()==GetEPSGCode())
				Result = true;
			}
		else if(TheObject instanceof STGCS)
			{
			STGCS TheGCS = (STGCS)TheObject;
			// Any other STGCS is compared on nine values exactly, without GCSName, and its names
			// must be non-null.
			if(     TheGCS.GetDatumName().equals(GetDatumName())
				&&TheGCS.GetSpheroidName().equals(GetSpheroidName())
					&&TheGCS.GetMajorAxis()==GetMajorAxis()&&TheGCS.GetMinorAxis()==GetMinorAxis()
				      &&TheGCS.GetInverseFlattening()==GetInverseFlattening()
				&&TheGCS.GetPrimeMeridianName().equals(GetPrimeMeridianName())
					&&TheGCS.GetPrimeMeridianValue()==GetPrimeMeridianValue()
				&&TheGCS.GetGCSUnitName().equals(GetGCSUnitName())
					&&TheGCS.GetGCSUnitValue()==GetGCSUnitValue()
				)
				Result = true;
			}
		
		return Result;
		}
	
public void SetName(String NewName)
		throws Exception
		{
		// Calling Initialize before the assignment means a later first load cannot replace the
		// name set here; an unchanged name skips both steps.
		if(Name==null||!Name.equals(NewName))
			{
			Initialize();
			Name = NewName;
			}
		}
public String GetName()
		{
		Initialize();
		return Name;
		}
	
	public void WriteProperties(STJSONWriter TheWriter)
			throws Exception
		{		
		super.WriteProperties(TheWriter);
		
		TheWriter.OpenObject("STGCS_EPSG");
		
		TheWriter.Write("EPSGGCSIndex",EPSGGCSIndex);
		
		TheWriter.Write("Name",Name);
		
		TheWriter.CloseObject();
		}
	public void ReadProperties(STJSONReaderNode ParentNode)
			throws Exception
		{
		super.ReadProperties(ParentNode);
		
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STGCS_EPSG");
		if(MyNode!=null)
			{
			EPSGGCSIndex = MyNode.Get("EPSGGCSIndex",EPSGGCSIndex);
			// Load first, so a later lazy load cannot overwrite the name read here.
			Initialize();
			Name = MyNode.Get("Name",Name);
			}
		}
	public void GetProperties(STProperties TheSettings)
			throws Exception
		{
		// Nothing is added when no index is set, so SetProperties later reads the default -1.
		if(EPSGGCSIndex!=-1)
			TheSettings.Add(STGCS_EPSG.class,"Index",EPSGGCSIndex);
		}
	public void SetProperties(STProperties TheSettings)
			throws Exception
		{
		EPSGGCSIndex = TheSettings.Get(STGCS_EPSG.class,"Index",-1);
		// Clearing the cached definition makes the next getter load the new index; Name is left as
		// it is until that load replaces it.
		TheEPSGGCS = null;
		}
		
	public String GetGCSName()
		{
		String Result = null;
		
		// This getter and those below share one pattern: load if needed, then forward, with null
		// for names and 0 for numbers when there is no definition.
		Initialize();
		if(TheEPSGGCS!=null)
			Result = TheEPSGGCS.GetGCSName();
		
		return Result;
		}
	public String GetDatumName()
		{
		String Result = null;
		
		Initialize();
		if(TheEPSGGCS!=null)
			Result = TheEPSGGCS.GetDatumName();

		return Result;
		}
	public String GetSpheroidName()
		{
		String Result = null;
		
		Initialize();
		if(TheEPSGGCS!=null)
			Result = TheEPSGGCS.GetSpheroidName();

		return Result;
		}
	public double GetMajorAxis()
		{
		double Result = 0;
		
		Initialize();
		if(TheEPSGGCS!=null)
			Result = TheEPSGGCS.GetMajorAxis();
		
		return Result;
		}
	public double GetMinorAxis()
		{
		double Result = 0;
		
		Initialize();
		if(TheEPSGGCS!=null)
			Result = TheEPSGGCS.GetMinorAxis();

		return Result;
		}
	public double GetInverseFlattening()
		{
		double Result = 0;
		
		Initialize();
		if(TheEPSGGCS!=null)
			Result = TheEPSGGCS.GetInverseFlattening();

		return Result;
		}
		
	public String GetPrimeMeridianName()
		{
		String Result = null;
		
		Initialize();
		if(TheEPSGGCS!=null)
			Result = TheEPSGGCS.GetPrimeMeridianName();

		return Result;
		}
	public double GetPrimeMeridianValue()
		{
		double Result = 0;
		
		Initialize();
		if(TheEPSGGCS!=null)
			Result = TheEPSGGCS.GetPrimeMeridianValue();

		return Result;
		}
		
	public String GetGCSUnitName()
		{
		String Result = null;
		
		Initialize();
		if(TheEPSGGCS!=null)
			Result = TheEPSGGCS.GetGCSUnitName();

		return Result;
		}
	public double GetGCSUnitValue()
		{
		double Result = 0;
		
		Initialize();
		if(TheEPSGGCS!=null)
			Result = TheEPSGGCS.GetGCSUnitValue();

		return Result;
		}
	
	
	public int GetEPSGCode()
		{
		// -1 is returned when no definition is loaded or available.
		int Result = -1;
		
		Initialize();
		if(TheEPSGGCS!=null)
			Result = TheEPSGGCS.GetEPSGCode();

		return Result;
		}
	
	public static STGCS GetFromEPSGCode(int EPSGCode)
		{
		STGCS Result = null;
		
		// Code 4326 returns the shared WGS_84 once STGCS has finished initializing. Other codes
		// are looked up by index, and an unknown code, whose index is below 0, returns null.
		if(EPSGCode==4326)
			Result = STGCS.WGS_84;
		
		if(Result==null)
			{
			int Index = STEPSG_GCS_Defs.GetIndexFromEPSGCode(EPSGCode);
			if(Index>=0)
				Result = new STGCS_EPSG(Index);
			}
		
		return Result;
		}
	
	public static STGCS GetFromIndex(int EPSGIndex)
		{
		STGCS Result = null;
		
		// Index 3 returns the shared WGS_84 instance; any other value is wrapped as given, with no
		// lookup until first use.
		if(EPSGIndex==3)
			Result = STGCS.WGS_84;
		else
			Result = new STGCS_EPSG(EPSGIndex);
			
		return Result;
		}
	
	/**
	 * -1 means no definition.
	 */
	protected   int EPSGGCSIndex = -1;
	private STEPSG_GCS TheEPSGGCS = null;
	private String Name = null;
	}
