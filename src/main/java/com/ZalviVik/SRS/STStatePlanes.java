package com.ZalviVik.SRS;

import com.ZalviVik.EPSG.STEPSG_PCS;
import com.ZalviVik.EPSG.STEPSG_PCS_Defs;
import com.ZalviVik.EPSG.STEPSG_UnitOfMeasure;
import com.ZalviVik.EPSG.STEPSG_UnitOfMeasure_Defs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The US State Plane coordinate systems, taken from the EPSG table of projected systems: one
 * array for each geographic system (NAD27, NAD83, NAD83(HARN)) and linear unit. An EPSG name such
 * as "NAD83 / Colorado Central (ftUS)" gives the state "Colorado" and the zone "Central".
 */
public class STStatePlanes
  {
  /**
   * Used both as the list of regions and as the prefixes that split an EPSG name into state and
   * zone.
   */
  public static final String[] StateNames={"Alabama","Alaska","Arizona","Arkansas","California","Colorado","Connecticut",
    "Delaware","Florida","Georgia","Hawaii","Idaho","Illinois","Indiana","Iowa","Kansas","Kentucky","Louisiana","Maine",
    "Maryland","Massachusetts","Michigan","Minnesota","Mississippi","Missouri","Montana","Nebraska","Nevada",
    "New Hampshire","New Jersey","New Mexico","New York","North Carolina","North Dakota","Ohio","Oklahoma","Oregon",
    "Pennsylvania","Puerto Rico","Rhode Island","South Carolina","South Dakota","Tennessee","Texas","Utah","Vermont",
    "Virginia","Washington","West Virginia","Wisconsin","Wyoming"};

  //Words that mark a statewide system of another kind (e.g. "Texas Centric Albers Equal Area")
  private static final String[] OtherSystems={"Albers","Lambert","Centric","Mercator","UTM","Conformal","Equal","Statewide","GDA","Transverse","Oblique"};

  /**
   * The key is the name prefix plus the unit name. A pair with no systems stores null, and
   * containsKey still makes it count as built, so it is not scanned again.
   */
  private static final HashMap<String,STStatePlane[]> TheArrays=new HashMap<String,STStatePlane[]>();

  /**
  * The state plane systems of the geographic system in the unit; null when there are none
  */
  public static synchronized STStatePlane[] GetArray(STGCS TheGCS, STLinearUnit TheUnit) throws Exception
    {
    STStatePlane[] Result=null;
    if ((TheGCS instanceof STGCS_EPSG) && (TheUnit!=null))
      {
      String Prefix=null;
      int GCSEPSGCode=((STGCS_EPSG)TheGCS).GetEPSGCode();
      if (GCSEPSGCode==4267) Prefix="NAD27 / ";
      else if (GCSEPSGCode==4269) Prefix="NAD83 / ";
      else if ((TheGCS==STGCS.NAD83_HARN) || (GCSEPSGCode==4152)) Prefix="NAD83(HARN) / ";
      // This key is used only when Prefix is set. An unlisted datum leaves Prefix null and gives a
      // null result.
      String Key=Prefix+TheUnit.GetName();
      if ((Prefix!=null) && (!TheArrays.containsKey(Key)))
        {
        List<STStatePlane> TheList=new ArrayList<STStatePlane>();
        for (int i=0;i<STEPSG_PCS_Defs.GetNumElements();i++)
          {
          STEPSG_PCS ThePCS=STEPSG_PCS_Defs.GetElementFromIndex(i);
          String Name=ThePCS.GetName();
          STEPSG_UnitOfMeasure ThePCSUnit=STEPSG_UnitOfMeasure_Defs.GetElementFromIndex(ThePCS.GetUnitOfMeasureIndex());
          // Units are matched by name, not by identity.
          if ((Name.startsWith(Prefix)) && (ThePCSUnit!=null) && (ThePCSUnit.GetName().equals(TheUnit.GetName())))
            {
            String Rest=Name.substring(Prefix.length());
            // "NAD83 / Colorado Central (ftUS)" leaves "Colorado Central" here.
            int Index=Rest.indexOf(" (");
            if (Index!=-1) Rest=Rest.substring(0,Index);
            String State=null;
            for (int j=0;j<StateNames.length;j++)
              {
              if ((Rest.equals(StateNames[j])) || (Rest.startsWith(StateNames[j]+" ")))
                {
                // The longest matching name wins
                if ((State==null) || (StateNames[j].length()>State.length())) State=StateNames[j];
                }
              }
            if (State!=null)
              {
              // A name with nothing after the state gives an empty zone.
              String Zone=Rest.substring(State.length()).trim();
              boolean Other=false;
              for (int j=0;j<OtherSystems.length;j++) if (Zone.contains(OtherSystems[j])) Other=true;
              if (!Other) TheList.add(new STStatePlane(ThePCS.GetEPSGCode(),State,Zone,TheUnit,TheGCS));
              }
            }
          }
        // An empty list is stored as null, so callers see null rather than an empty array.
        TheArrays.put(Key,TheList.isEmpty() ? null : TheList.toArray(new STStatePlane[0]));
        }
      if (Prefix!=null) Result=TheArrays.get(Key);
      }
    return Result;
    }
  }
