package com.ZalviVik.StreamFlow;

/**
 * Unit groups and unit types, each type carrying a multiplier used to convert values to and from
 * SI.
 */
public class STUnits 
{
	// categories of unit types
	public enum UNIT_GROUP
	{
		DISTANCE("Distance"),
		AREA("Area"),
		VOLUME("Volume"),
		VELOCITY("Velocity"),
		VOLUME_PER_DISTANCE("Volume Per Distance"),
		PROPORTION("Proportion/Percent"),
		POWER("Power/Radiation"),
		TEMPERATURE("Temperature"),
		PRESSURE("Pressure");
		
		private String Name;
		
		@Override
		public String toString() {  return Name; }

		UNIT_GROUP(String NewName)
		{
			this.Name = NewName;
		}
		
	}// END public enum UNIT_GROUP
	
	/**
	 * ConversionToSI multiplies a value to get SI, e.g. 2 mm times .001 gives 0.002 m.
	 */
	public enum UNIT_TYPE
	{
		// distances
		INCHES(UNIT_GROUP.DISTANCE, "Inches", ("\""), "in", 0.0254d),
		MM(UNIT_GROUP.DISTANCE, "Millimeters", "mm", "mm", .001d),
		METERS(UNIT_GROUP.DISTANCE, "Meters", "m", "m", 1.0d),

		// volume/distance
		CUBIC_FEET_PER_SECOND(UNIT_GROUP.VOLUME_PER_DISTANCE, "Cubic Feet Per Second","CFS", "CFS", 0.028316819907857067d),
		/**
		 * The multiplier here is not used: both conversions special case this constant with the
		 * offset formula.
		 */
		FAHRENHEIT(UNIT_GROUP.TEMPERATURE, "Fahrenheit","F", "F", 0.028316819907857067d),

		// power/radiation
		WATTS_PER_SQUARE_METER(UNIT_GROUP.VOLUME_PER_DISTANCE, "watts per square meter","W/m","W/m", 1.0d),
		JOULES_PER_SECOND_PER_SQUARE_METER(UNIT_GROUP.POWER, "Joules per second per square meter","J/s","kg\u22C5m^2/s^3", 1.0d),
		
		// proportions
		PROPORTION(UNIT_GROUP.PROPORTION, "Proportion", "", "", 1.0d);

		@Override
		public String toString() {  return Name; }

		private UNIT_GROUP Group;
		private String Name;
		private String Symbol;
		private String Units;
		private double ConversionToSI;
		
		UNIT_TYPE(UNIT_GROUP NewGroup, String NewName, String NewSymbol, String NewUnits, double NewConversionToSI)
		{
			this.Group = NewGroup;
			this.Name = NewName;
			this.Symbol = NewSymbol;
			this.Units = NewUnits;
			this.ConversionToSI = NewConversionToSI;
		
		}// END UNIT_TYPE(UNIT_GROUP, String, String, String, double)
		
		/**
		 * For Fahrenheit the result is replaced, e.g. 212 becomes (212 - 32) / 1.8 = 100.
		 */
		public double ConvertToSI(double Value)
		{
			double Result = Value * ConversionToSI;

			if (this == FAHRENHEIT)
				Result = (Value - 32) * (1.0d/1.8d);
			
			return Result;
			
		}// END public double ConvertToSI(double Value)
		
		/**
		 * Divides by the factor used in ConvertToSI; Fahrenheit uses the inverse offset formula,
		 * e.g. 100 becomes 100 * 1.8 + 32 = 212.
		 */
		public double ConvertFromSI(double Value)
		{
			double Result = Value / ConversionToSI;

			if (this == FAHRENHEIT)
				Result = (Value  / (1.0d/1.8d)) + 32;
			
			return Result;
			
		}// END public double ConvertFromSI(double Value)
		
	}// END public enum UNIT_TYPE
	
	public static class UnitGroup
	{
		@Override
		public String toString() {  return TheGroup.Name; }
		
		private UNIT_GROUP TheGroup;
		/**
		 * Never assigned in this class, so GetTypes returns null.
		 */
		private UNIT_TYPE[] TheTypes;
		
		
		public UNIT_TYPE[] GetTypes() { return TheTypes; }
		
		public UnitGroup(UNIT_GROUP NewGroup)
		{
			this.TheGroup = NewGroup;
			
		}// END public UnitGroup(UNIT_GROUP NewGroup)
		
	}
	
	public static UnitGroup[] TheUnitGroups = null;
	

	
	// group up each unit
	public static void InitializeUnitGroups()
	{
		if (TheUnitGroups == null)
		{
			// Lists all groups in enum order, so index matches ordinal.
			TheUnitGroups = new UnitGroup[]
			{
				new UnitGroup(UNIT_GROUP.DISTANCE),
				new UnitGroup(UNIT_GROUP.AREA),
				new UnitGroup(UNIT_GROUP.VOLUME),
				new UnitGroup(UNIT_GROUP.VELOCITY),
				new UnitGroup(UNIT_GROUP.VOLUME_PER_DISTANCE),
				new UnitGroup(UNIT_GROUP.PROPORTION),
				new UnitGroup(UNIT_GROUP.POWER),
				new UnitGroup(UNIT_GROUP.TEMPERATURE),
				new UnitGroup(UNIT_GROUP.PRESSURE),
			};
			
		}// END if (TheUnitGroups == null)
	}// END public static void InitializeUnitGroups()

	// get just the unit types for a group
	public static UNIT_TYPE[] GetTypesForGroup(UNIT_GROUP TheGroup)
	{
		InitializeUnitGroups();
		
		// The index is the ordinal, which matches the order of the groups in the array.
		return TheUnitGroups[TheGroup.ordinal()].TheTypes;
		
	}// END public static UNIT_TYPE[] GetTypesForGroup(UNIT_GROUP TheGroup)
	
}// END public class STUnits {
