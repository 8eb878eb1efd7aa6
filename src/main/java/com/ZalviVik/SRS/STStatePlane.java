package com.ZalviVik.SRS;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STHTMLUtil;

public class STStatePlane extends STProjectionSystem
  {
  private int EPSGCode =  0;     //0 when the EPSG code is not yet known, it is then looked up on demand
  private String StateName =  "Alabama";     //The name of the state used to describe this coordinate system.
  private String Zone =  "East";     //The name of the state plane zone used to describe the system.
  
  /**
   * When several entries share the code, the last one in the array is returned, not the first;
   * null when none match.
   */
  private static STStatePlane GetStatePlaneFromEPSGCode(STStatePlane[] TheArray, int PCS_EPSGCode) throws Exception
    {
    STStatePlane Result=null;
    for (int i=0;i<TheArray.length;i++)
      {
      if (TheArray[i].GetPCSEPSGCode()==PCS_EPSGCode)
        {
        Result=TheArray[i];
        }
      }
    return Result;
    }
    
  public String toString()
    {
    String Temp="State Plane("+StateName+","+Zone+")";
    Temp += super.toString();
    return Temp;
    }
    
  /**
   * Exceptions inside the comparison are reported and counted as not equal. The EPSG code takes
   * part, so two systems with the same state and zone differ if only one has its code cached.
   */
  public boolean equals(Object TheTarget)
    {
    boolean Result=false;
    try
      {
      if (this==TheTarget)
        {
        Result=true;
        }
      else if (TheTarget instanceof STStatePlane)
        {
        STStatePlane TheRefTarget=(STStatePlane)TheTarget;
        if (super.equals(TheTarget))
          {
        if (TheRefTarget.EPSGCode==this.EPSGCode) {
        if (TheRefTarget.StateName.equals(this.StateName)) {
        if (TheRefTarget.Zone.equals(this.Zone)) {
          Result=true;
          }}}}
        }
      }
    catch (Exception e) 
      {
      STReport.Error(e);
      }
    return Result;
    }
    
  /**
  * Writes the properties of the object to a JSON Writer
  */
  public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
    super.WriteProperties(TheWriter);
    TheWriter.OpenObject("STStatePlane");
    TheWriter.Write("EPSGCode",EPSGCode);
    TheWriter.Write("StateName",StateName);
    TheWriter.Write("Zone",Zone);
    TheWriter.CloseObject();
    }
    
  /**
  * Reads the properties from a JSON NODE
  */
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
    super.ReadProperties(ParentNode);
    STJSONReaderNode MyNode=ParentNode.GetChildNode("STStatePlane");
    if (MyNode!=null)
      {
    EPSGCode = MyNode.Get("EPSGCode",EPSGCode);
    StateName = MyNode.Get("StateName",StateName);
    Zone = MyNode.Get("Zone",Zone);
      }
    }
     
  public String GetInformation() throws Exception
    {
    String Temp="";
  
    //Insert Projection Information Table
    Temp += STHTMLUtil.TableStart();
    Temp += STHTMLUtil.GetRow("Projection: ", "State Plane (United States)");
    Temp += STHTMLUtil.GetRow("State: ", StateName);
    Temp += STHTMLUtil.GetRow("Zone: ", Zone);
    Temp += STHTMLUtil.TableEnd();
    
    Temp+=super.GetInformation();
    return Temp;
    }
  
  public void SetLinearUnits(STLinearUnit New)
    {
    super.SetLinearUnits(New);
    //because we have changed the linear units the EPSG Code is no longer valid
    EPSGCode=0;
    }
  
  public void SetRegionID(String New)
    {
    SetStateName(New);
    }
    
  public String GetRegionID()
    {
    return StateName;    
    }
    
  public void SetZoneID(String New) throws Exception
    {
    SetZone(New);
    }
    
  public String GetZoneID()
    {
    return Zone;
    }
  
  public int GetPCSEPSGCode() throws Exception
    {
    //Some Projections are built with an EPSGCode, some are built with a state name and projection name
    if (this.EPSGCode==0)
      {
      //we do not have an EPSG Code, so look us up in the set of state planes using the parent GCS
      STSRS TheParent=(STSRS)GetParent();
      if (TheParent!=null)
        {
        STGCS TheGCS=TheParent.GetGCS();
        STStatePlane TheStatePlane=STStatePlane.GetProjectionSystem(TheGCS,this.StateName,this.Zone,this.GetLinearUnits());
        if (TheStatePlane!=null)
          {
          this.EPSGCode=TheStatePlane.EPSGCode;
          }
        }
      }
    return EPSGCode;  
    }
    
  public STBounds GetBounds()
    {
    //1 million meters in the x
    return new STBounds(0.0,1E07,1E06,-1E07);     //in meters, an approximation
    }   
    
  public String GetRegionName()
    {
    return "State";
    }
  
  public String GetZoneName()
    {
    return "Zone";
    }
  
  /**
  * A list of the state names available for state plane systems
  */
  public String[] GetAvailableRegions(STGCS TheGCS) throws Exception
    {
    String[] Result=null;
    Result=STStatePlanes.StateNames;
    return Result;
    }
    
  /**
  * A list of the zones available for the current state
  */  
  public String[] GetAvailableZones(STGCS TheGCS) throws Exception
    {
    int NumZones=0;
    String[] Result=null;
    // Room for ten zones only; a state with more matching entries in the array would overflow this
    // buffer.
    String[] Temp=new String[10];
    STStatePlane Temp2=null;
    STStatePlane[] TheArray=STStatePlanes.GetArray(TheGCS, this.GetLinearUnits());
    if (TheArray!=null)
      {
      for (int i=0;i<TheArray.length;i++)
        {
        Temp2=TheArray[i];
        if (Temp2.StateName.equals(this.StateName))
          {
          Temp[NumZones]=Temp2.Zone;
          NumZones++;
          }
        }
      }
    // Returns null, not an empty array, when the state has no zones for this GCS and unit.
    if (NumZones>0)
      {
      Result=new String[NumZones];
      for (int i=0;i<NumZones;i++)
        {
        Result[i]=Temp[i];
        }
      }
    return Result;
    }
    
  /**
  * Gets a list of linear units for the current datum
  */
  public STLinearUnit[] GetAvailableLinearUnits(STGCS TheGCS)
    {
    STLinearUnit[] Result=null;
    if (TheGCS!=null)
      {
      // Any GCS other than these three gives null, as does a null GCS.
      if (TheGCS.equals(STGCS.NAD27))
        {
        Result=new STLinearUnit[] {STLinearUnit.FOOT_US_SURVEY};
        }
      else if ((TheGCS.equals(STGCS.NAD83)) || (TheGCS.equals(STGCS.NAD83_HARN)))
        {
        Result=new STLinearUnit[] {STLinearUnit.FOOT_US_SURVEY, STLinearUnit.METER};
        }
      }
    return Result;
    }
    
  /**
  * Returns a list of valid Geographic Coordinate Systems for a projection system
  */
  public STGCS[] GetAvailableGCSes() throws Exception
    {
    STGCS[] TheGCSes= new STGCS[] {STGCS.NAD83,STGCS.NAD27,STGCS.NAD83_HARN};
    return TheGCSes;
    }
    
  /**
  * Creates a state plane system from the state name, zone and linear units
  */
  public STStatePlane(String NewStateName, String NewZone, STLinearUnit LinarUnits)
    {
    super(LinarUnits);
    StateName=NewStateName;
    Zone=NewZone;
    }
  
  /**
   * TheGCS is not stored; only the EPSG code, state, zone and units are kept.
   */
  public STStatePlane(int NewEPSGCode, String NewStateName, String NewZone, STLinearUnit LinarUnits, STGCS TheGCS)
    {
    super(LinarUnits);
    EPSGCode=NewEPSGCode;
    StateName=NewStateName;
    Zone=NewZone;
    }
    
  /**
  * For deserialising only
  */
  public STStatePlane()
    {
    }

  //Roman numerals for the zone numbers 0 to 10, indexed by their value
  private static String[] RomanNumerals={"0", "I","II","III","IV","V","VI","VII","VIII","IX","X"};
   
 /**
 * This is a specifier for a state projection
 * @param TheGCS A geographic Coordinate system to project from
 * @param StateName The name or code of the state
 * @param Zone The name or code of the projection zone
 * @param TheUnit The unit to use for projection parameters and map features
 */
 public static STStatePlane GetProjectionSystem(final STGCS TheGCS, String StateName, String Zone, STLinearUnit TheUnit) throws Exception
    {
    STStatePlane Result=null;
    STStatePlane Temp=null;
    //Without a GCS no state plane can be picked out
    if (TheGCS!=null)
      {
      Zone = Zone.trim();
      //Trim the word "zone" from beginning of the string if it exists
      if (Zone.contains("zone"))
        {
        int Index=Zone.indexOf(" ");
        Zone=Zone.substring(Index);
        Zone=Zone.trim();
        }
      //insert the word "zone " at the beginning of the string
      String ZoneOption1="zone "+Zone;
      String ZoneOption2=Zone;
      int ZoneIndex=0;
      // Checking for "I" or "V" alone decides the form, so "X" for ten is not seen as a Roman
      // numeral and goes through the integer path.
      if ((!Zone.contains("I")) && (!Zone.contains("V")))
        {
        //try to convert an integer zone to roman numerals
        try
          {
          ZoneIndex= Integer.parseInt(Zone);
          ZoneOption2="zone "+RomanNumerals[ZoneIndex];
          }
        catch (Exception e)
          {
          //not a number, the zone is matched as it is
          }
        }
      else
        {
        //Zone is in roman numerals, convert it to an integer
        ZoneIndex=STArrayUtil.FindInArray(RomanNumerals,Zone);
        if (ZoneIndex>=0)
          {
          Zone=Integer.toString(ZoneIndex);
          ZoneOption2="zone "+Zone;
          }
        }
         
       STStatePlane[] TheArray=STStatePlanes.GetArray(TheGCS,TheUnit);
      if (TheArray!=null)
        {
        // The loop stops at the first match, so the order of the state plane array decides which
        // entry wins when several match.
        for (int i=0;((i<TheArray.length) && (Result==null));i++)
	        {
	        Temp = TheArray[i];
	        if (Temp.StateName.equals(StateName))
		        {
		          if ((Temp.Zone.equals(ZoneOption1)) || (Temp.Zone.equals(ZoneOption2)))
			          {
			            Result=Temp;
			          }
		        }
	        }
        }
      }
    if (Result==null)
      {
      // This is thrown both when nothing matches and when TheGCS is null, so callers never get
      // null back.
      throw new Exception("Sorry, a state plane system could not be found that matches "+String.valueOf(TheGCS)+", "+StateName+", "+Zone+","+String.valueOf(TheUnit));
      }
    return Result;
    }

  /**
  * Sets the state for this projection
  */
  public void SetStateName(String New)
    {
    //if the new state name is different, then the EPSG (if set) is no longer applicable
    EPSGCode=0;
    StateName=New;
    }    
    
  /**
  * returns the state code for this projection
  */
  public String GetStateName()
    {
    return StateName;
    }
  /**
  * Sets the zone code for this projection
  */  
  public void SetZone(String New)
    {
    //if the zone is different, then the EPSG (if set) is no longer applicable
    EPSGCode=0;
    Zone=New;
    }
  /**
  * returns the zone code for this projection
  */
  public String GetZone()
    {
    return Zone;
    }

  /**
  * Finds the state plane system with the given EPSG code, or null if none matches
  */
  public static STStatePlane GetProjectionSystemFromEPSGCode(int EPSGCode) throws Exception
    {
    // Datum and unit pairs are searched in a fixed order, and the first array holding the code
    // wins.
    STStatePlane Result=null;
    STStatePlane[] TheArray=null;
    TheArray=STStatePlanes.GetArray(STGCS.NAD83,STLinearUnit.FOOT_US_SURVEY);
    Result=GetStatePlaneFromEPSGCode(TheArray,EPSGCode);
    if (Result==null)
      {
      TheArray=STStatePlanes.GetArray(STGCS.NAD83,STLinearUnit.METER);
      Result=GetStatePlaneFromEPSGCode(TheArray,EPSGCode);
      }
    if (Result==null)
      {
      TheArray=STStatePlanes.GetArray(STGCS.NAD83_HARN,STLinearUnit.FOOT_US_SURVEY);
      Result=GetStatePlaneFromEPSGCode(TheArray,EPSGCode);
      }
    if (Result==null)
      {
      TheArray=STStatePlanes.GetArray(STGCS.NAD83_HARN,STLinearUnit.METER);
      Result=GetStatePlaneFromEPSGCode(TheArray,EPSGCode);
      }
    if (Result==null)
      {
      TheArray=STStatePlanes.GetArray(STGCS.NAD27,STLinearUnit.FOOT_US_SURVEY);
      Result=GetStatePlaneFromEPSGCode(TheArray,EPSGCode);
      }
    return Result;
    }
}
