/*
 * Describes the fixed Google Mercator projection, in meters on WGS 84. Each instance returns the
 * same constant bounds, units, GCS list and PCS values. It puts its own row before the base
 * class's information and equals any other STGoogleMercator.
 */
package com.ZalviVik.SRS;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Utility.STHTMLUtil;

public class STGoogleMercator extends STProjectionSystem
	{
	public static final String GoogleMercatorProjectionMethod = "Google Mercator";
	
	public String toString()
		{
		String Temp = GoogleMercatorProjectionMethod;
		
		// The method name comes first, followed by whatever the base class's toString adds.
		Temp += super.toString();
		
		return Temp;
		}
	public boolean equals(Object TheTarget)
		{
		boolean Result = false;
		
		try
			{
			if(this==TheTarget)
				Result = true;
			else if(TheTarget instanceof STGoogleMercator)
				{
				Result = true;
				}
			}
		catch(Exception e)
			{
			STReport.Error(e);
			}
		
		return Result;
		}
		
	public String GetInformation()
			throws Exception
		{
		String Temp = "";
		
		Temp += STHTMLUtil.TableStart();
		
		Temp += STHTMLUtil.GetRow("Projection: ","Google Mercator");
		
		Temp += STHTMLUtil.TableEnd();
		
		Temp += super.GetInformation();
		
		return Temp;
		}
	
public int GetPCSEPSGCode()
		throws Exception
		{
		// -1 is returned because this projection has no EPSG code here.
		return -1;
		}
	public STPCSValues GetPCSValues()
			throws Exception
		{
		// A new STPCSValues is built on each call, so callers may change the returned object
		// without affecting later calls.
		STPCSValues ThePCSValues = new STPCSValues();
		
		ThePCSValues.SetPCSName("WGS_1984_Google_Mercator");
		ThePCSValues.SetProjectionMethodName(GoogleMercatorProjectionMethod);
		ThePCSValues.SetLinearUnits(STLinearUnit.METER);
		
		return ThePCSValues;
		}
		
	public STBounds GetBounds()
		{
		// The third value, 40075016.68, is twice 20037508.34, and the fourth is its negative.
		return new STBounds(-20037508.34,20037508.34,40075016.68,-40075016.68);
		}
	public STBounds GetGeographicBounds()
			throws Exception
		{
		return new STBounds(-180.0,90.0,360.0,-180.0);
		}
	
	public STLinearUnit[] GetAvailableLinearUnits(STGCS TheGCS)
		{
		// A null GCS gives null; any other GCS gives meters as the only unit.
		STLinearUnit[] Result = null;
		if(TheGCS!=null)
			{
			Result = new STLinearUnit[1];
			Result[0] = STLinearUnit.METER;
			}
		return Result;
		}
	public STGCS[] GetAvailableGCSes()
			throws Exception
		{
		STGCS[] TheGCSes = new STGCS[1];
		TheGCSes[0] = STGCS.WGS_84;
		return TheGCSes;
		}

	public STGoogleMercator()
		{
		super(STLinearUnit.METER);
		}
	}
