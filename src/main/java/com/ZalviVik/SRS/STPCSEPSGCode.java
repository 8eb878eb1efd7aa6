/*
 * Projection system identified only by an EPSG code and compared with any other STProjectionSystem
 * by that code alone. Bounds come from the GeoTools CRS decoded for the code, except for a fixed
 * world box for 4269, while linear units and the geographic coordinate system come from the PCS
 * values provided by the base class. The code is serialized as a nested JSON object named after
 * the class and as an STProperties entry.
 */
package com.ZalviVik.SRS;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;

import org.geotools.geometry.GeneralEnvelope;
import org.geotools.referencing.CRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class STPCSEPSGCode extends STProjectionSystem {

	private int PCSEPSGCode = 0;

	
	@Override
	public String toString() {
		return "PCS EPSGCode: "+ PCSEPSGCode;
	}	
	

	/**
	 * Any STProjectionSystem with the same PCS code counts as equal, whatever its class; an
	 * exception from GetPCSEPSGCode is reported and yields false.
	 */
	public boolean equals(Object TheTarget)
	{
		boolean Result = false;
		try
		{
			// Here we are overriding base class functionality. 
			if (this == TheTarget)
			{
				Result = true;
			}
			else if (TheTarget instanceof STProjectionSystem)
			{
				STProjectionSystem TheRefTarget = (STProjectionSystem) TheTarget;
				if (TheRefTarget.GetPCSEPSGCode() == PCSEPSGCode)
				{
					Result = true;
				}
			}
		}
		catch (Exception e)
		{
			STReport.Error(e);
		}
		return Result;
	}
	

	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject(STPCSEPSGCode.class.getSimpleName());
		TheWriter.Write("PCSEPSGCode", PCSEPSGCode);
		TheWriter.CloseObject();
	}	
	
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode = ParentNode.GetChildNode(STPCSEPSGCode.class.getSimpleName());
		if (MyNode != null)
		{
			PCSEPSGCode = MyNode.Get("PCSEPSGCode", PCSEPSGCode);
		}
	}
	
	public void GetProperties(STProperties TheSettings) throws Exception
	{
		// A zero code is omitted, so SetProperties then keeps the current value as its default.
		if (PCSEPSGCode != 0)
		{
			TheSettings.Add(STPCSEPSGCode.class, "PCSEPSGCode", PCSEPSGCode);
		}
	}

	public void SetProperties(STProperties TheSettings) throws Exception
	{
		PCSEPSGCode = TheSettings.Get(STPCSEPSGCode.class, "PCSEPSGCode", PCSEPSGCode);
	}
	
	
	@Override
	public final STBounds GetBounds() {
		STBounds Result = null;
		
		// Fixed bounds for EPSG:4269 instead of the ones looked up from the CRS.
		if (PCSEPSGCode == 4269)
		{
			Result = new STBounds(-180,90,360,-180);
		} else 
		{ 
			try
			{
				CoordinateReferenceSystem SourceSRS = CRS.decode("EPSG:" + PCSEPSGCode);
				try {
					CRS.getEnvelope(SourceSRS);
				    // Axis 0 is read as X (easting) and axis 1 as Y (northing).
				    GeneralEnvelope TheEnvelope = CRS.getEnvelope(SourceSRS);
				    double MinY = TheEnvelope.getMinimum(1);
				    double MaxY = TheEnvelope.getMaximum(1);
				    double MinX = TheEnvelope.getMinimum(0);
				    double MaxX = TheEnvelope.getMaximum(0);
				    // Example: an envelope with X 0..100 and Y 0..50 gives STBounds(0, 50, 100,
				    // -50).
				    Result = new STBounds(MinX, MaxY, MaxX - MinX, MinY - MaxY);
				}
				catch (Exception e)
				{
					throw e;
				}
			}
			catch (Exception e)
			{		
		    }
		}
		return Result;
	}
	
	@Override
	public STLinearUnit GetLinearUnits() throws Exception {
		// Fills the base value from the PCS values on first request and stores it, so later calls
		// skip the lookup.
		if (super.GetLinearUnits() == null)
		{
			STPCSValues TheValues = GetPCSValues();
			super.SetLinearUnits(TheValues.GetLinearUnits());
		}
		return super.GetLinearUnits();
	}
	
	@Override
	public final String GetInformation() throws Exception
	{
		String Temp = "";
		Temp = Temp + "PCS EPSG Code: " + PCSEPSGCode + "<br>";				
		Temp = Temp + super.GetInformation();
		return Temp;
	}
	
	@Override
	public final int GetPCSEPSGCode() throws Exception {
		return PCSEPSGCode;
	}


	@Override
	public final STLinearUnit[] GetAvailableLinearUnits(STGCS TheGCS) throws Exception {
		// A one-element array holding the unit from the PCS values, or null when the code is not
		// positive.
		STLinearUnit[] TheUnits = null;
		if (PCSEPSGCode > 0)
		{
			STPCSValues TheValues = GetPCSValues();			
			TheUnits = new STLinearUnit[1];
			TheUnits[0] = TheValues.GetLinearUnits();
		}
		return TheUnits;
	}
	
	@Override
	public final STGCS[] GetAvailableGCSes() throws Exception {
		// Null when the code is not positive; otherwise a single GCS looked up from
		// GetGCSEPSGCode, read after GetPCSValues has been called.
		STGCS[] TheUnits = null;
		if (PCSEPSGCode > 0)
		{
			GetPCSValues();			
			TheUnits = new STGCS[1];
			int GCSEPSGCode = GetGCSEPSGCode();
			TheUnits[0] = STGCS_EPSG.GetFromEPSGCode(GCSEPSGCode);
		}
		return TheUnits;
	}

	public STPCSEPSGCode()
	{
	}
			
	public STPCSEPSGCode(int NewPCSEPSGCode)
	{
		PCSEPSGCode = NewPCSEPSGCode;
	}

	/**
	 * Accepts any code without checking it; an unknown code shows up only later, for example as
	 * null bounds from GetBounds.
	 */
	static public STPCSEPSGCode GetProjectionSystemFromEPSGCode(int EPSGCode) throws Exception
	{
		return new STPCSEPSGCode(EPSGCode);
	}


}
