package com.ZalviVik.StreamFlow;

/**
 * Holds the time series enums and a lazily built table that sorts each series type under its
 * group.
 */
public class STTimeSeriesTypes 
{
	/**
	 * Declaration order matters: Initialize builds one TimeSeriesGroup per constant, in ordinal
	 * order.
	 */
	public static enum TIMES_SERIES_GROUP
	{
		WEATHER("Weather"),
		CANOPY("Canopy"),
		SURFACE("Surface"),
		LAKE("Lake"),
		SOIL("Soil"),
		CHANNEL("Channel"),
		DISCHARGE("Discharge");

		private String Name;

		TIMES_SERIES_GROUP(String NewName)
		{
			this.Name = NewName;
		}
		
	}
	
	/**
	 * Each type names its owning group and the unit group its values are measured in; Initialize
	 * buckets types by the group given here.
	 */
	public enum TIMES_SERIES_TYPE
	{
		// Weather
		WEATHER_PRECIPITATION(TIMES_SERIES_GROUP.WEATHER, "Precipitation", STUnits.UNIT_GROUP.DISTANCE),
		WEATHER_WIND_SPEED(TIMES_SERIES_GROUP.WEATHER, "Wind Speed", STUnits.UNIT_GROUP.VELOCITY),
		WEATHER_HUMIDITY(TIMES_SERIES_GROUP.WEATHER, "Humidity", STUnits.UNIT_GROUP.PROPORTION),
		WEATHER_SOLAR_RADIATION(TIMES_SERIES_GROUP.WEATHER, "Solar Radiation", STUnits.UNIT_GROUP.POWER),
		
		// Canopy
		CANOPY_WATER_VOLUME(TIMES_SERIES_GROUP.CANOPY, "Water Volume", STUnits.UNIT_GROUP.VOLUME),
		CANOPY_EVAPORATION(TIMES_SERIES_GROUP.CANOPY, "Evaporation", STUnits.UNIT_GROUP.VOLUME),

		// Surface
		SURFACE_WATER_VOLUME(TIMES_SERIES_GROUP.SURFACE, "Water Volume", STUnits.UNIT_GROUP.VOLUME),
		SURFACE_EVAPORATION(TIMES_SERIES_GROUP.SURFACE, "Evaporation", STUnits.UNIT_GROUP.VOLUME),
	
		// Lake
		LAKE_WATER_VOLUME(TIMES_SERIES_GROUP.LAKE, "Lake Water Volume", STUnits.UNIT_GROUP.VOLUME),
		LAKE_EVAPORATION(TIMES_SERIES_GROUP.LAKE, "Evaporation", STUnits.UNIT_GROUP.VOLUME),
	
		// Soil
		SOIL_WATER_VOLUME(TIMES_SERIES_GROUP.SOIL, "Water Volume", STUnits.UNIT_GROUP.VOLUME),
		SOIL_WATER_SATURATION(TIMES_SERIES_GROUP.SOIL, "Water Saturation", STUnits.UNIT_GROUP.PROPORTION),
		SOIL_LATERIAL_FLOW(TIMES_SERIES_GROUP.SOIL, "Lateral Flow", STUnits.UNIT_GROUP.VOLUME),
		SOIL_RETURN_TO_CHANNEL(TIMES_SERIES_GROUP.SOIL, "Return To Channel", STUnits.UNIT_GROUP.VOLUME),
		SOIL_DOWNWARD_FLOW(TIMES_SERIES_GROUP.SOIL, "Downward Flow",STUnits.UNIT_GROUP.VOLUME),
	
		// Channel
		CHANNEL_WATER_VOLUME(TIMES_SERIES_GROUP.CHANNEL, "Water Volume", STUnits.UNIT_GROUP.VOLUME),
		CHANNEL_LATERAL_FLOW(TIMES_SERIES_GROUP.CHANNEL, "Lateral Volume", STUnits.UNIT_GROUP.VOLUME),
	
		// Discharge
		OBSERVED_DISCHARGE(TIMES_SERIES_GROUP.DISCHARGE, "Observed Discharge",STUnits.UNIT_GROUP.VOLUME_PER_DISTANCE ),
		MODELED_DISCHARGE(TIMES_SERIES_GROUP.DISCHARGE, "Modeled Discharge", STUnits.UNIT_GROUP.VOLUME_PER_DISTANCE );
	
		/**
		 * Group, display name and unit group are fixed per constant and set only here.
		 */
		TIMES_SERIES_TYPE(TIMES_SERIES_GROUP NewGroup, String NewName, STUnits.UNIT_GROUP NewUnitGroup)
		{
			this.Name = NewName;
			
			this.TheGroup = NewGroup;
			
			this.UnitGroup = NewUnitGroup;
		}
	
		public String Name;

		public STUnits.UNIT_GROUP UnitGroup;
		
		public TIMES_SERIES_GROUP TheGroup;
	
	}// END enum TIMES_SERIES_TYPE
	
	// static class to link groups and series types together 
	public static class TimeSeriesGroup
	{
		public TIMES_SERIES_GROUP TheGroup;
		/**
		 * Stays null until the first type is added, so a group with no types keeps a null array
		 * rather than an empty one.
		 */
		public TIMES_SERIES_TYPE[] TheDataTypes;

		// only way to make them is with group type
		public TimeSeriesGroup(TIMES_SERIES_GROUP NewGroup)
		{
			this.TheGroup = NewGroup;
		}

		// add a data type
		public void AddDataType(TIMES_SERIES_TYPE NewType)
		{
			// The first add makes a one element array; each later add copies into an array one
			// longer, keeping insertion order.
			if (TheDataTypes == null)
			{
				TheDataTypes = new TIMES_SERIES_TYPE[1];
				TheDataTypes[0] = NewType;
				
			}else
			{
				TIMES_SERIES_TYPE[] Temp = TheDataTypes;

				TheDataTypes = new TIMES_SERIES_TYPE[Temp.length + 1];

				// keep the types added so far
				System.arraycopy(Temp, 0, TheDataTypes, 0, Temp.length);

				TheDataTypes[Temp.length] = NewType;				
			}
			
		}
		
	}// END static class TimeSeriesGroup

	// array of types so they can be easily sorted out into groups
	public static TimeSeriesGroup[] TimeSeriesGroups = null;
	
	
	/**
	 * Builds TimeSeriesGroups once; later calls do nothing because the array is no longer null.
	 * There is no locking, so concurrent first calls could each build it.
	 */
	public static void Initialize()
	{
		// this array is just to make it easier to use the enums
		if (TimeSeriesGroups == null)
		{			
			TIMES_SERIES_GROUP[] TheGroups = TIMES_SERIES_GROUP.values();

			// Index i holds the group with ordinal i, so TimeSeriesGroups[g.ordinal()] finds group
			// g.
			TimeSeriesGroups = new TimeSeriesGroup[TheGroups.length];

			// make each group
			for (int i = 0; i < TheGroups.length; i++)
				TimeSeriesGroups[i] = new TimeSeriesGroup(TheGroups[i]);

			TIMES_SERIES_TYPE[] TheTypes = TIMES_SERIES_TYPE.values();

			// sort each data type into its group
			for (int i = 0; i < TimeSeriesGroups.length; i++)
			{
				TimeSeriesGroup TheGroup = TimeSeriesGroups[i];

				// look at each type, see if it is for this group
				for (int j = 0; j < TheTypes.length; j++)
					if (TheGroup.TheGroup == TheTypes[j].TheGroup)
						TheGroup.AddDataType(TheTypes[j]);
				
			}
			
		}// END if (TimeSeriesGroups == null)
		
	}// END public static void Initialize()
	
}// END public class STTimeSeriesTypes {
