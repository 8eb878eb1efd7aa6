/*
 * Holds a UTM projection as a zone number and a hemisphere flag, and every constructor passes
 * meters as the linear unit. Zone and hemisphere are set through the constructors, SetUTM, or the
 * string setters SetZoneID and SetRegionID. They are then saved to and restored from JSON and
 * property sets, and used to derive EPSG codes, geographic bounds and the lists of GCSes,
 * hemispheres and zones offered as choices. GetPCSEPSGCode reads the GCS of the parent STSRS, so
 * it returns 0 until the object has a parent with a GCS. The static helpers convert between
 * lon/lat, EPSG codes, zones and latitude band letters without needing an instance.
 */
package com.ZalviVik.SRS;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Utility.STHTMLUtil;

public class STUTM extends STProjectionSystem
    {
  /**
   * Hemisphere choices handed out by GetAvailableRegions: both hemispheres for most datums, and
   * only north for NAD27 and NAD83.
   */
  private static final String[] GlobalRegions=new String[] {"North","South"};
  private static final String[] NorthernRegions=new String[] {"North"};
      
  private int Zone=1;     //The UTM zone from 1 -60
  private boolean South=false;	//Is the system in the southern or northern hemesphere
  
  public String toString()
    {
    // For example, zone 33 south gives "UTM,33,South " followed by the superclass text.
    String Temp="UTM,"+Zone+","+GetRegionID()+"";
    Temp+=" "+super.toString();
    return Temp;
    }
    
  public boolean equals(Object TheTarget)
    {
    boolean Result=false;
    try
      {
      if (this==TheTarget)
        {
        Result=true;
        }
      else if (TheTarget instanceof STUTM)
        {
        STUTM TheRefTarget=(STUTM)TheTarget;
        // Two systems are equal only when the superclass fields match and both zone and hemisphere
        // match; any exception is reported and leaves the result false.
        if (super.equals(TheTarget))
          {
          if (TheRefTarget.Zone==this.Zone) {
          if (TheRefTarget.South==this.South) {
            Result=true;
            }}
          }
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
    // The child object is named "STProjectionSystem", and ReadProperties looks up the same name,
    // so the two must be changed together.
    TheWriter.OpenObject("STProjectionSystem");
    TheWriter.Write("Zone",Zone);
    TheWriter.Write("South",South);
    TheWriter.CloseObject();
    }
    
  /**
  * Reads the properties from a JSON NODE
  */
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
    super.ReadProperties(ParentNode);
    STJSONReaderNode MyNode=ParentNode.GetChildNode("STProjectionSystem");
    if (MyNode!=null)
      {
    // The current field values are passed as fallbacks, so a node without a key leaves that field
    // unchanged.
    Zone = MyNode.Get("Zone",Zone);
    South = MyNode.Get("South",South);
      }
    }
    
  public void GetProperties(STProperties TheSettings) throws Exception
    {
    super.GetProperties(TheSettings);
    TheSettings.Add(STUTM.class,"Zone",Zone);
    TheSettings.Add(STUTM.class,"South",South);
    }
    
  public void SetProperties(STProperties TheSettings) throws Exception
    {
    super.SetProperties(TheSettings);
    // Keys are scoped by STUTM.class and must match those added in GetProperties.
    Zone=TheSettings.Get(STUTM.class,"Zone",Zone);
    South=TheSettings.Get(STUTM.class,"South",South);
    }
    
  final public String GetInformation() throws Exception
    {
    String Temp="";
    String Hemisphere="Northern";
    if (South)
      {
      Hemisphere="Southern";
      }
    //Insert Projection Information Table
    Temp += STHTMLUtil.TableStart();
    Temp += STHTMLUtil.GetRow("Projection: ", "Universal Transverse Mercator (UTM)");
    Temp += STHTMLUtil.GetRow("Zone: ", ""+Zone);
    Temp += STHTMLUtil.GetRow("Hemisphere: ", Hemisphere);
    Temp += STHTMLUtil.TableEnd();
    Temp+=super.GetInformation();
    return Temp;
    }
  
  /**
   * Only "North" or "N" (ignoring case) select the northern hemisphere; any other string,
   * including a typo, selects south, and a null argument throws a NullPointerException.
   */
  final public void SetRegionID(final String New)
    {
    if ((New.equalsIgnoreCase("North")) || (New.equalsIgnoreCase("N")))
      {
      South=false;
      }
    else
      {
      South=true;
      }
    }
    
  final public String GetRegionID()
    {
    String Result="North";
    if (South)
      {
      Result="South";
      }
    return Result;
    }
    
  /**
   * Any string that parses as an integer is stored, including values outside 1 to 60 such as "75";
   * only non-numeric input is rejected with the message below.
   */
  final public void SetZoneID(final String New) throws Exception
    {
    try
      {
      Zone=Integer.parseInt(New);
      }
    catch (Exception e)
      {
      throw new Exception("Sorry, the UTM zone cannot be set to "+New+" and must be an integer from 1 to 60");
      }
    }
    
  final public String GetZoneID()
    {
    return Integer.toString(Zone);
    }

  final public STBounds GetBounds()
    {
    //1 million meters in the x
    return new STBounds(0.0,1E07,1E06,-1E07);     //in meters, an approximation
    }
    
  /**
   * Each zone spans 6 degrees of longitude, starting at (Zone-31)*6. For zone 33 that gives Left
   * 12 and Right 18; for zone 1 it gives -180 to -174. Latitude runs 0 to 90 in the north or -90
   * to 0 in the south, and the height argument is Bottom-Top, so it is -90.
   */
  final public STBounds GetGeographicBounds() throws Exception
    {
    double Top=90;
    double Bottom=0;
    if (South)
      {
      Top=0;
      Bottom=-90;
      }
    double Left=Zone-31;
    Left*=6;
    double Right=Left+6;
    return new STBounds(Left,Top,Right-Left,Bottom-Top);
    }
    
  /**
   * The code is a datum-specific base plus the zone, for example WGS 84 zone 33 south gives
   * 32700+33 = 32733. It stays 0 when there is no parent or GCS, for an unlisted GCS, or for a
   * southern zone on the NAD datums.
   */
  final public int GetPCSEPSGCode() throws Exception
    {
    int EPSGCode=0;
    STSRS TheParent=(STSRS)GetParent();
    if (TheParent!=null)
      {
      STGCS TheGCS=TheParent.GetGCS();
      if (TheGCS!=null)
        {
        if (TheGCS.equals(STGCS.WGS_84))
          {
          if (!South)
            {
            EPSGCode=32600+Zone;
            }
          else
            {
            EPSGCode=32700+Zone;
            }
          }
        else if (TheGCS.equals(STGCS.WGS_72))
          {
          if (!South)
            {
            EPSGCode=32200+Zone;
            }
          else
            {
            EPSGCode=32300+Zone;
            }
          }
        else if (TheGCS.equals(STGCS.NAD27))
          {
          if (!South)
            {
            EPSGCode=26700+Zone;
            }
          }      
        else if (TheGCS.equals(STGCS.NAD83))
          {
          if (!South)
            {
            EPSGCode=26900+Zone;
            }
          }
        else if (TheGCS.equals(STGCS.NAD83_HARN))
          {
          if (!South)
            {
            // NAD83 HARN codes are not contiguous: zones 4 and 5 have their own codes, and other
            // zones follow 3740+(Zone-10), so zone 11 gives 3741.
            if (Zone==4)
              {
              EPSGCode=3750;
              }
            else if (Zone==5)
              {
              EPSGCode=3751;
              }
            else
              {
              EPSGCode=3740+(Zone-10);
              }
            }
          }
        }
      }
    return EPSGCode;
    }
      
  final public String GetRegionName()
    {
    return "Hemisphere";
    }
  
  final public String GetZoneName()
    {
    return "Zone";
    }
     
  /**
  * Returns a list of valid Geographic Coordinate Systems for a projection system
  */
  final public STGCS[] GetAvailableGCSes() throws Exception
    {
    STGCS[] TheGCSes= new STGCS[] {STGCS.WGS_84,STGCS.WGS_72};
    String Region=this.GetRegionID();
    String ZoneCode=this.GetZoneID();
    Integer.parseInt(ZoneCode);
    if (Region.equals("North"))
      {
      // Northern zones also allow the two NAD datums; southern zones are limited to the WGS
      // datums.
      TheGCSes= new STGCS[] {STGCS.WGS_84,STGCS.WGS_72,STGCS.NAD83,STGCS.NAD27};
      }
    return TheGCSes;
    }
      
  /**
  * A list of hemispheres available for this projection with the given GCS
  */
  final public String[] GetAvailableRegions(final STGCS TheGCS) throws Exception
    {
    String[] Result=GlobalRegions;
    // A null GCS falls through to both hemispheres.
    if ((TheGCS!=null) && ((TheGCS.equals(STGCS.NAD27)) || (TheGCS.equals(STGCS.NAD83))))
      {
      Result=NorthernRegions;
      }
    return Result;
    }  
    
  final public String[] GetAvailableZones(final STGCS TheGCS) throws Exception
  {
  String[] Zones=null;
  if (TheGCS!=null)
    {
    // NAD27 and NAD83 offer zones 10 to 19 as strings; every other GCS offers 1 to 60; a null GCS
    // yields null.
    if ((TheGCS.equals(STGCS.NAD27)) || (TheGCS.equals(STGCS.NAD83)))
      {
      Zones=new String[10];
      for (int i=10;i<=19;i++)
        {
        Zones[i-10]=Integer.toString(i);
        }
      }
    else
      {
      Zones=new String[60];
      for (int i=1;i<=60;i++)
        {
        Zones[i-1]=Integer.toString(i);
        }  
      }
    }
  return Zones;
  }  
  /**
  * Gets a list of linear units for the current datum
  */
  final public STLinearUnit[] GetAvailableLinearUnits(final STGCS TheGCS)
    {
    return new STLinearUnit[] {STLinearUnit.METER};
    }

  public STUTM(int NewZone, boolean NewSouth)
    {
    super(STLinearUnit.METER);
    SetUTM(NewZone,NewSouth);
    }
   
  /**
   * The hemisphere is set before the zone, and a non-numeric zone string makes the constructor
   * throw.
   */
  public STUTM(String NewZone, String NewSouth) throws Exception
    {
    super(STLinearUnit.METER);
    SetRegionID(NewSouth);
    SetZoneID(NewZone);
    }
    
   /**For serialization of projections etc... */
   public STUTM()
    {
    super(STLinearUnit.METER);
    }
       
  /**
   * No range check is made here, so the caller must supply a zone from 1 to 60.
   */
  public final void SetUTM(int NewZone, boolean NewSouth)
    {
    this.Zone=NewZone;
    this.South=NewSouth;
    }

  public final int GetUTMZone() throws Exception
    {
    return this.Zone;
    }
    
  public final boolean GetSouth()
    {
    return this.South;
    }
  
  /**
   * Only zone and hemisphere are taken from the code, not the datum. An unrecognised code gives
   * zone 0 in the north rather than null, while 32718 gives zone 18 south.
   */
  public static STUTM GetProjectionSystemFromEPSGCode(int CurrentEPSGCode) 
    {
    STUTM TheProjectionSystem = null;
    
    int Zone = GetUTMZoneFromEPSG(CurrentEPSGCode);
    boolean South = GetSouthFromEPSG(CurrentEPSGCode);
    TheProjectionSystem = new STUTM(Zone, South);
    return TheProjectionSystem;
    }
  
  /**
  * Gets the utm zone from this geographic coordinate
  */
  public static int GetUTMZoneFromLonLat(double Long, double Lat)
    {
    int UTMZone = 0; 
    
    double LongTemp = Long;                                                                
    // Whole multiples of 360 are removed from Long+180 before shifting back, so 190 becomes -170
    // and 180 becomes -180.
    LongTemp = LongTemp + 180 - (int)((LongTemp + 180) / 360) * 360 - 180;                                                                  
    
    // Zones are 6 degrees wide counted from -180, so -75 gives (105/6 = 17.5, truncated to 17) + 1
    // = 18.
    UTMZone = (int)((LongTemp + 180) / 6) + 1;                                                                 

    // Special zone for Norway                                                  
    if( Lat >= 56.0 && Lat < 64.0 && LongTemp >= 3.0 && LongTemp < 12.0 )                                                                        
      UTMZone = 32;                                                                      


    // Special zones for Svalbard                                                 
    if( Lat >= 72.0 && Lat < 84.0 )                                                                                                                   
      {                                                                                  
      // Between 72 and 84 degrees north only the odd zones 31, 33, 35 and 37 are used, with the
      // uneven longitude limits below.
      if(      LongTemp >=  0.0 && LongTemp <  9.0 ) UTMZone = 31;                                                                           
      else if( LongTemp >=  9.0 && LongTemp < 21.0 ) UTMZone = 33;                        
      else if( LongTemp >= 21.0 && LongTemp < 33.0 ) UTMZone = 35;                        
      else if( LongTemp >= 33.0 && LongTemp < 42.0 ) UTMZone = 37;                        
      }                                                                                  

    return UTMZone;                  
    }
  
  /**
  * Gets whether or not the latitude is in the southern hemisphere
  */
  public static boolean GetSouthFromLat(double Latitude)
    {
    boolean South = false;
    
    // A latitude of exactly 0 counts as northern.
    if( Latitude < 0 ) 
      {  
      South = true;
      }   
    
    return South;
    }
  

  /**
  * Gets the utm zone from an EPSG code, 0 if the code is not a known UTM code
  */
  public static int GetUTMZoneFromEPSG(int EPSGCode)
    {
    int UTMZone = 0;
      
    // Ranges are NAD27 north (zones 1 to 22), NAD83 north (1 to 23), WGS 84 north and south, and
    // WGS 72 north and south (1 to 60 each). For example 32618 gives 32618-32601+1 = 18.
    if( EPSGCode >= 26701 && EPSGCode <= 26722 )
    	{
    	UTMZone = EPSGCode - 26701 + 1;
    	}
    else if( EPSGCode >= 26901 && EPSGCode <= 26923 )
    	{
    	UTMZone = EPSGCode - 26901 + 1;
    	}
    else if( EPSGCode >= 32601 && EPSGCode <= 32660 )
    	{
    	UTMZone = EPSGCode - 32601 + 1;
    	}
    else if( EPSGCode >= 32701 && EPSGCode <= 32760 )
    	{
    	UTMZone = EPSGCode - 32701 + 1;
    	}
    else if( EPSGCode >= 32201 && EPSGCode <= 32260 )
    	{
    	UTMZone = EPSGCode - 32201 + 1;
    	}
    else if( EPSGCode >= 32301 && EPSGCode <= 32360 )
    	{
    	UTMZone = EPSGCode - 32301 + 1;
    	}

    return UTMZone;
    }
  
  /**
  * Gets whether or not the EPSG code is a southern hemisphere UTM code
  */
  public static boolean GetSouthFromEPSG(int EPSGCode)
    {
    boolean South = false;

    // Only the WGS 72 and WGS 84 southern ranges count as south, so every NAD code and every
    // unknown code reads as north.
    if( EPSGCode >= 32301 && EPSGCode <= 32360 )
      {
      South = true;
      }
    else if( EPSGCode >= 32701 && EPSGCode <= 32760 )
      {
      South = true;
      }

    return South;
    }
  
  /**
  * Gets the EPSG code for a GCS and UTM zone and hemisphere
  */
  public static int GetEPSGCodeFromUTM(STGCS TheGCS, int UTMZone, boolean South) throws Exception
    {
    int EPSGCode = 0;
    // This reverses GetUTMZoneFromEPSG, so WGS 84 zone 18 south gives 32701+18-1 = 32718. A
    // southern zone on NAD27 or NAD83 returns 0, any other GCS throws, and a null GCS throws a
    // NullPointerException.
    if (TheGCS.equals(STGCS.NAD27))
      {
  	  if( South == false )
  	    {
  	    EPSGCode = 26701 + UTMZone - 1;
  	    }
      }
    else if (TheGCS.equals(STGCS.NAD83))
      {
  	  if( South == false )
  	    {
  	    EPSGCode = 26901 + UTMZone - 1;
  	    }
      }
    else if (TheGCS.equals(STGCS.WGS_72))
      {
  	  if( South == false )
  	    {
  	    EPSGCode = 32201 + UTMZone - 1;
  	    }
  	  else
  	    {
  	    EPSGCode = 32301 + UTMZone - 1;
  	    }
      }
    else if (TheGCS.equals(STGCS.WGS_84))
      {
  	  if( South == false )
  	    {
  	    EPSGCode = 32601 + UTMZone - 1;
  	    }
  	  else
  	    {
  	    EPSGCode = 32701 + UTMZone - 1;
  	    }
      }
    else
      {
      throw new Exception("Sorry, we cannot find an EPSG Code for this combintation of GCS EPSG Codes and UTM settings");
      }
    return EPSGCode;
    }

  /**
  * Return letter designator for UTM zone.
  */
  public static char GetUTMLetterFromLatitude(double Lat)
    {
    char LetterDesignator;
  
    // Bands are 8 degrees wide from -80 up to 72, while X covers 72 to 84. Lower bounds are
    // inclusive, so 40.0 gives 'T'. Latitudes outside -80 to 84 give 'Z'.
    if ((84 >= Lat) && (Lat >= 72)) LetterDesignator = 'X';
    else if ((72 > Lat) && (Lat >= 64)) LetterDesignator = 'W';
    else if ((64 > Lat) && (Lat >= 56)) LetterDesignator = 'V';
    else if ((56 > Lat) && (Lat >= 48)) LetterDesignator = 'U';
    else if ((48 > Lat) && (Lat >= 40)) LetterDesignator = 'T';
    else if ((40 > Lat) && (Lat >= 32)) LetterDesignator = 'S';
    else if ((32 > Lat) && (Lat >= 24)) LetterDesignator = 'R';
    else if ((24 > Lat) && (Lat >= 16)) LetterDesignator = 'Q';
    else if ((16 > Lat) && (Lat >= 8)) LetterDesignator = 'P';
    else if (( 8 > Lat) && (Lat >= 0)) LetterDesignator = 'N';
    else if (( 0 > Lat) && (Lat >= -8)) LetterDesignator = 'M';
    else if ((-8 > Lat) && (Lat >= -16)) LetterDesignator = 'L';
    else if ((-16 > Lat) && (Lat >= -24)) LetterDesignator = 'K';
    else if ((-24 > Lat) && (Lat >= -32)) LetterDesignator = 'J';
    else if ((-32 > Lat) && (Lat >= -40)) LetterDesignator = 'H';
    else if ((-40 > Lat) && (Lat >= -48)) LetterDesignator = 'G';
    else if ((-48 > Lat) && (Lat >= -56)) LetterDesignator = 'F';
    else if ((-56 > Lat) && (Lat >= -64)) LetterDesignator = 'E';
    else if ((-64 > Lat) && (Lat >= -72)) LetterDesignator = 'D';
    else if ((-72 > Lat) && (Lat >= -80)) LetterDesignator = 'C';
    else LetterDesignator = 'Z';
  
    return LetterDesignator;
    }
    
  }
