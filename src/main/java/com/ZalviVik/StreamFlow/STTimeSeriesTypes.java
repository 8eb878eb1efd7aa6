/*
 * Defines the kinds of time series a model run can report, each tied to a display group and a unit
 * group, and builds a lookup from each group to its member types. Initialize fills the static
 * TimeSeriesGroups array once. It makes one TimeSeriesGroup per TIMES_SERIES_GROUP constant, in
 * declaration order, and gives each group the types whose TheGroup matches, in the type enum's
 * declaration order. TimeSeriesGroups stays null until Initialize has run, so it must be called
 * before the array is read.
 */
package com.ZalviVik.StreamFlow;

public class STTimeSeriesTypes {
 public enum TIMES_SERIES_GROUP {
  WEATHER("Weather"),
  CANOPY("Canopy"),
  SURFACE("Surface"),
  LAKE("Lake"),
  SOIL("Soil"),
  CHANNEL("Channel"),
  DISCHARGE("Discharge"); 
  
  private String Name;
  
  private TIMES_SERIES_GROUP(String NewName) {
   Name = NewName;
  }
 };
 
 /**
  * Each constant pairs a group, a display label and the unit group its values are measured in.
  * Labels repeat across groups: "Water Volume" appears under CANOPY, SURFACE, SOIL and CHANNEL. A
  * type is therefore identified by its constant, or by its group plus label, not by the label
  * alone.
  */
 public enum TIMES_SERIES_TYPE {
  WEATHER_PRECIPITATION(TIMES_SERIES_GROUP.WEATHER, "Precipitation", STUnits.UNIT_GROUP.DISTANCE),
  WEATHER_WIND_SPEED(TIMES_SERIES_GROUP.WEATHER, "Wind Speed", STUnits.UNIT_GROUP.VELOCITY),
  WEATHER_HUMIDITY(TIMES_SERIES_GROUP.WEATHER, "Humidity", STUnits.UNIT_GROUP.PROPORTION),
  WEATHER_SOLAR_RADIATION(TIMES_SERIES_GROUP.WEATHER, "Solar Radiation", STUnits.UNIT_GROUP.POWER),
  CANOPY_WATER_VOLUME(TIMES_SERIES_GROUP.CANOPY, "Water Volume", STUnits.UNIT_GROUP.VOLUME),
  CANOPY_EVAPORATION(TIMES_SERIES_GROUP.CANOPY, "Evaporation", STUnits.UNIT_GROUP.VOLUME),
  SURFACE_WATER_VOLUME(TIMES_SERIES_GROUP.SURFACE, "Water Volume", STUnits.UNIT_GROUP.VOLUME),
  SURFACE_EVAPORATION(TIMES_SERIES_GROUP.SURFACE, "Evaporation", STUnits.UNIT_GROUP.VOLUME),
  LAKE_WATER_VOLUME(TIMES_SERIES_GROUP.LAKE, "Lake Water Volume", STUnits.UNIT_GROUP.VOLUME),
  LAKE_EVAPORATION(TIMES_SERIES_GROUP.LAKE, "Evaporation", STUnits.UNIT_GROUP.VOLUME),
  SUBSTRATE_WATER_VOLUME(TIMES_SERIES_GROUP.SOIL, "Water Volume", STUnits.UNIT_GROUP.VOLUME),
  SOIL_WATER_SATURATION(TIMES_SERIES_GROUP.SOIL, "Water Saturation", STUnits.UNIT_GROUP.PROPORTION),
  SOIL_LATERIAL_FLOW(TIMES_SERIES_GROUP.SOIL, "Lateral Flow", STUnits.UNIT_GROUP.VOLUME),
  SOIL_RETURN_TO_CHANNEL(TIMES_SERIES_GROUP.SOIL, "Return To Channel", STUnits.UNIT_GROUP.VOLUME),
  SOIL_DOWNWARD_FLOW(TIMES_SERIES_GROUP.SOIL, "Downward Flow", STUnits.UNIT_GROUP.VOLUME),
  SOIL_TRANSPIRATION(TIMES_SERIES_GROUP.SOIL, "Transpiration", STUnits.UNIT_GROUP.VOLUME),
  CHANNEL_WATER_VOLUME(TIMES_SERIES_GROUP.CHANNEL, "Water Volume", STUnits.UNIT_GROUP.VOLUME),
  CHANNEL_SOURCE_SURFACE_WATER_VOLUME(TIMES_SERIES_GROUP.CHANNEL, "Water Volume from Surface", STUnits.UNIT_GROUP.VOLUME),
  CHANNEL_SOURCE_SUBSTRATE_WATER_VOLUME(TIMES_SERIES_GROUP.CHANNEL, "Water Volume from Substrate", STUnits.UNIT_GROUP.VOLUME),
  CHANNEL_LATERAL_FLOW(TIMES_SERIES_GROUP.CHANNEL, "Lateral Volume", STUnits.UNIT_GROUP.VOLUME),
  OBSERVED_DISCHARGE(TIMES_SERIES_GROUP.DISCHARGE, "Observed Discharge", STUnits.UNIT_GROUP.VOLUME_PER_DISTANCE),
  MODELED_DISCHARGE(TIMES_SERIES_GROUP.DISCHARGE, "Modeled Discharge", STUnits.UNIT_GROUP.VOLUME_PER_DISTANCE),
  ;
  
  public String Name;
  public STUnits.UNIT_GROUP UnitGroup;
  public TIMES_SERIES_GROUP TheGroup;
  
  /**
   * Set once here; Initialize reads TheGroup to sort each type into its group.
   */
  private TIMES_SERIES_TYPE(TIMES_SERIES_GROUP NewGroup, String NewName, STUnits.UNIT_GROUP NewUnitGroup) {
   Name = NewName;
   TheGroup = NewGroup;
   UnitGroup = NewUnitGroup;
  }
 }; 
 
 /**
  * TheDataTypes stays null until the first AddDataType call, so a group with no types has a null
  * array rather than an empty one. After Initialize, every group has at least one type, because
  * each group constant is used by some type.
  */
 public static class TimeSeriesGroup {
  public TIMES_SERIES_GROUP TheGroup;
  
  public TIMES_SERIES_TYPE[] TheDataTypes;
  
  public TimeSeriesGroup(TIMES_SERIES_GROUP NewGroup) {
   TheGroup = NewGroup;
  }
  
  /**
   * Appends by copying into a new array one slot longer, so the array order is the call order and
   * duplicates are not checked. Example: with [A, B], adding C copies A and B into a length-3
   * array and puts C at index 2.
   */
  public void AddDataType(TIMES_SERIES_TYPE NewType) {
   if (TheDataTypes == null) {
    TheDataTypes = new TIMES_SERIES_TYPE[1];
    TheDataTypes[0] = NewType;
   }
   else {
    TIMES_SERIES_TYPE[] Temp = TheDataTypes;
    TheDataTypes = new TIMES_SERIES_TYPE[Temp.length + 1];
    System.arraycopy(Temp, 0, TheDataTypes, 0, Temp.length);
    TheDataTypes[Temp.length] = NewType;
   }
  }
 }
 
 public static TimeSeriesGroup[] TimeSeriesGroups = null;
 
 public static void Initialize() {
  // The null check turns repeated calls into no-ops, so the groups are built only on the first
  // call.
  if (TimeSeriesGroups == null) {
   TIMES_SERIES_GROUP[] TheGroups = TIMES_SERIES_GROUP.values();
   
   TimeSeriesGroups = new TimeSeriesGroup[TheGroups.length];
   for (int i = 0; i < TheGroups.length; i++) {
    TimeSeriesGroups[i] = new TimeSeriesGroup(TheGroups[i]);
   }
   
   TIMES_SERIES_TYPE[] TheTypes = TIMES_SERIES_TYPE.values();
   // Every group scans all 22 types, which is 7 × 22 comparisons. Example: WEATHER ends up with
   // Precipitation, Wind Speed, Humidity and Solar Radiation, in that order.
   for (int i = 0; i < TimeSeriesGroups.length; i++) {
    TimeSeriesGroup TheGroup = TimeSeriesGroups[i];
    for (int j = 0; j < TheTypes.length; j++) {
     if (TheGroup.TheGroup == TheTypes[j].TheGroup) {
      TheGroup.AddDataType(TheTypes[j]);
     }
    }
   }
  }
 }
}
