/*
 * Holds the parameters of a geographic coordinate system as plain settable fields. A definition
 * can be built by hand, copied from any STGCS with Copy, or saved and restored through the JSON
 * writer and reader. When one of the minor axis and the inverse flattening is left at 0 and the
 * other is set, its getter derives it from the other and stores it back into its field.
 * GetInformation renders the values as an HTML table, and the overloaded equals and Equivalent
 * compare against any STGCS, exactly or within tolerances.
 */
package com.ZalviVik.SRS;

import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Utility.STHTMLUtil;

public class STGCSValues extends STGCS
	{
	public STGCSValues()
		{
		super();
		// Reset gives every field its starting value, so a new instance has a major axis but no
		// minor axis or inverse flattening yet.
		Reset();
		}
		
	public void WriteProperties(STJSONWriter TheWriter)
			throws Exception
		{		
		// The base class writes its part first, then one child object named STGCSValues is added;
		// the inverse flattening goes under the key Flattening, which is the key ReadProperties
		// expects.
		super.WriteProperties(TheWriter);
		
		TheWriter.OpenObject("STGCSValues");
		
		TheWriter.Write("GCSName",GCSName);
		
		TheWriter.Write("DatumName",DatumName);
		
		TheWriter.Write("SpheroidName",SpheroidName);
		
		TheWriter.Write("MajorAxis",MajorAxis);
			
		TheWriter.Write("MinorAxis",MinorAxis);
			
		TheWriter.Write("Flattening",Flattening);
		
		TheWriter.Write("PrimeMeridianName",PrimeMeridianName);
		
		TheWriter.Write("PrimeMeridianValue",PrimeMeridianValue);
		
		TheWriter.Write("GCSUnitName",GCSUnitName);
		
		TheWriter.Write("GCSUnitValue",GCSUnitValue);
		
		TheWriter.CloseObject();
		}
	public void ReadProperties(STJSONReaderNode ParentNode)
			throws Exception
		{
		super.ReadProperties(ParentNode);
		
		// Each key below falls back to the field's current value, so missing keys leave fields
		// unchanged, and a missing STGCSValues node changes nothing.
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STGCSValues");
		if(MyNode!=null)
			{
			GCSName = MyNode.Get("GCSName",GCSName);
			DatumName = MyNode.Get("DatumName",DatumName);
			SpheroidName = MyNode.Get("SpheroidName",SpheroidName);
			MajorAxis = MyNode.Get("MajorAxis",MajorAxis);
			MinorAxis = MyNode.Get("MinorAxis",MinorAxis);
			Flattening = MyNode.Get("Flattening",Flattening);
			PrimeMeridianName = MyNode.Get("PrimeMeridianName",PrimeMeridianName);
			PrimeMeridianValue = MyNode.Get("PrimeMeridianValue",PrimeMeridianValue);
			GCSUnitName = MyNode.Get("GCSUnitName",GCSUnitName);
			GCSUnitValue = MyNode.Get("GCSUnitValue",GCSUnitValue);
			}
		}
	public void GetProperties(STProperties TheSettings)
			throws Exception
		{
		}
	public void SetProperties(STProperties TheSettings)
			throws Exception
		{
		}
		
	public String GetInformation()
		{
		String Result = STHTMLUtil.TableStart();
		
		// This row is computed from MajorAxis and Flattening rather than read from MinorAxis; for
		// example 6378137 and 298.257223563 give about 6356752.314.
		double SemiMinorAxis = MajorAxis*(1.0-1.0/Flattening);
		
		Result += STHTMLUtil.GetRow("Geographic Reference System:",GCSName);
		
		Result += STHTMLUtil.GetRow("Datum:",DatumName);
			
		Result += STHTMLUtil.GetRow("Spheroid:",SpheroidName);
			
		Result += STHTMLUtil.GetRow("Semi Major Axis(radius at the equator):",""+MajorAxis);
			
		Result += STHTMLUtil.GetRow("Semi Minor Axis(radius at the pole):",""+SemiMinorAxis);
			
		Result += STHTMLUtil.GetRow("Inverse Flattening:",""+Flattening);
		
		Result += STHTMLUtil.GetRow("Prime Meridian:",PrimeMeridianName+", "+PrimeMeridianValue);
		
		Result += STHTMLUtil.GetRow("Geographic Units:",GCSUnitName);
		
		Result += STHTMLUtil.GetRow("Conversion to Radians:",""+GCSUnitValue);
		
		Result += STHTMLUtil.TableEnd();
		
		return Result;
		}
		
	public String GetGCSName()
		{
		return GCSName;
		}		
	public String GetDatumName()
		{
		return DatumName;
		}
	public String GetSpheroidName()
		{
		return SpheroidName;
		}
	public double GetMajorAxis()
		{
		return MajorAxis;
		}
	public double GetMinorAxis()
		{
		// Derives b = a(1 - 1/invf) only when no minor axis is set but an inverse flattening is,
		// and caches it in MinorAxis, so later writes and comparisons see it; a = 6378137 with
		// invf = 298.257223563 gives 6378137 - 21384.686, about 6356752.314.
		if(MinorAxis==0.0&&Flattening!=0.0)
			{
			MinorAxis = MajorAxis*(1.0-1.0/Flattening);
			}
		
		return MinorAxis;
		}
	public double GetInverseFlattening()
		{
		// Derives the inverse flattening as 1/(1 - b/a) when only the minor axis is set, and
		// caches it; a = 100 and b = 99 give 1/0.01 = 100. Equal axes make the denominator 0, and
		// the value then stays 0.
		if(MinorAxis!=0.0&&Flattening==0.0)
			{
			double Demon = 1.0-MinorAxis/MajorAxis;
			if(Demon!=0.0)
				Flattening = 1.0/Demon;
			}
		
		return Flattening;
		}
		
	public String GetPrimeMeridianName()
		{
		return PrimeMeridianName;
		}
	public double GetPrimeMeridianValue()
		{
		return PrimeMeridianValue;
		}
		
	public String GetGCSUnitName()
		{
		return GCSUnitName;
		}
	public double GetGCSUnitValue()
		{
		return GCSUnitValue;
		}
		
	/**
	 * This overload takes STGCS, so it is chosen only when the argument's static type is STGCS or
	 * a subtype; an Object argument goes to the inherited equals. GCSName is not compared, this
	 * side reads the raw MinorAxis and Flattening fields, and the target's names must be non-null
	 * because equals is called on them.
	 */
	public boolean equals(STGCS TheGCS)
		{
		boolean Result = false;
		
		if(  TheGCS.GetDatumName().equals(DatumName)
			&&TheGCS.GetSpheroidName().equals(SpheroidName)
				&&TheGCS.GetMajorAxis()==MajorAxis&&TheGCS.GetMinorAxis()==MinorAxis
				  &&TheGCS.GetInverseFlattening()==Flattening
			&&TheGCS.GetPrimeMeridianName().equals(PrimeMeridianName)
				&&TheGCS.GetPrimeMeridianValue()==PrimeMeridianValue
			&&TheGCS.GetGCSUnitName().equals(GCSUnitName)
				&&TheGCS.GetGCSUnitValue()==GCSUnitValue
			)
			Result = true;
		
		
		return Result;
		}
		
	public void SetGCSName(String New)
		{
		GCSName = New;
		}
	public void SetDatumName(String New)
		{
		DatumName = New;
		}
	public void SetSpheroidName(String New)
		{
		SpheroidName = New;
		}
	public void SetMajorAxis(double New)
		{
		MajorAxis = New;
		}
	public void SetMinorAxis(double New)
		{
		// Setting 0 here or in SetInverseFlattening marks the value as unknown, so the getters
		// derive it again from the other one.
		MinorAxis = New;
		}
	public void SetInverseFlattening(double New)
		{
		Flattening = New;
		}
	public void SetPrimeMeridianName(String New)
		{
		PrimeMeridianName = New;
		}
	public void SetPrimeMeridianValue(double New)
		{
		PrimeMeridianValue = New;
		}
	public void SetGCSUnitName(String New)
		{
		GCSUnitName = New;
		}
	public void SetGCSUnitValue(double New)
		{
		GCSUnitValue = New;
		}
	
	public void Reset()
		{
		GCSName = null;
		DatumName = null;
		SpheroidName = null;
		MajorAxis = 6.378137E06;
		// MinorAxis and Flattening both start at 0, the marker the getters use to derive one from
		// the other; the names start null.
		MinorAxis = 0.0;
		Flattening = 0.0;
		PrimeMeridianName = null;
		PrimeMeridianValue = 0.0;
		GCSUnitName = null;
		GCSUnitValue = 0.0;
		}
	
	public void Copy(STGCS TheEPSGGCS)
			throws Exception
		{
		// Reads the source through its getters, so an STGCSValues source fills in and caches its
		// own derived minor axis or inverse flattening first. A null source leaves this object
		// unchanged.
		if(TheEPSGGCS!=null)
			{
			GCSName = TheEPSGGCS.GetGCSName();
			DatumName = TheEPSGGCS.GetDatumName();
			SpheroidName = TheEPSGGCS.GetSpheroidName();
			MajorAxis = TheEPSGGCS.GetMajorAxis();
			MinorAxis = TheEPSGGCS.GetMinorAxis();
			Flattening = TheEPSGGCS.GetInverseFlattening();
			PrimeMeridianName = TheEPSGGCS.GetPrimeMeridianName();
			PrimeMeridianValue = TheEPSGGCS.GetPrimeMeridianValue();
			GCSUnitName = TheEPSGGCS.GetGCSUnitName();
			GCSUnitValue = TheEPSGGCS.GetGCSUnitValue();
			}
		}
	
	//Compares the numeric parameters within small tolerances
	public boolean Equivalent(STGCS TheTargetValues)
			throws Exception
		{
		// The axes may differ by up to 0.1, the inverse flattening by 1e-6 and the unit value by
		// 1e-8, so major axes 6378137.0 and 6378137.05 still match. Names and the prime meridian
		// are not checked. As with equals, an Object argument goes to the inherited Equivalent.
		boolean Result = true;
		
		if(java.lang.Math.abs(MajorAxis-TheTargetValues.GetMajorAxis())>0.1)
			Result = false;
		if(java.lang.Math.abs(GetMinorAxis()-TheTargetValues.GetMinorAxis())>0.1)
			Result = false;
		if(java.lang.Math.abs(GetInverseFlattening()-TheTargetValues.GetInverseFlattening())>0.000001)
			Result = false;
		if(java.lang.Math.abs(GCSUnitValue-TheTargetValues.GetGCSUnitValue())>0.00000001)
			Result = false;
		
		return Result;
		}
	
	private String GCSName;
	private String DatumName;
	private String SpheroidName;
	private double MajorAxis;
	private double MinorAxis;
	/**
	 * Holds the inverse flattening, the value GetInverseFlattening returns; 0 means not yet known.
	 */
	private double Flattening;
	private String PrimeMeridianName;
	private double PrimeMeridianValue;
	private String GCSUnitName;
	private double GCSUnitValue;
	}
