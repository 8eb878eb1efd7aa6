package com.ZalviVik.SRS;

/**
 * <p>Purpose: Defines one parameter required in order to create a projection.  A projection
 * parameter is composed of basically two items:
 * <ul><li>The parameter type (such as {@link PARAMETER#FALSE_EASTING}</li>
 * <li>The parameter value ("5000.0")</li>
 * </ul>
 * </p>
 */

public class STProjectionParameter {
    /**
     * Identifies the data type of a parameter. 
     */
    public enum DATA_TYPE {
        UNKNOWN,
        DOUBLE,
        STRING,
        INTEGER,
        FLOAT_ARRAY,
    }

    /** 
     * The units that we permit within our projection code.
     */
    public enum PARAMETER_UNITS {
        UNKNOWN		(""),
        METERS			("m"),
        DEGREES			("\u00B0"),
        
        ;
        
        /**
         * Package-visible and not final, so code in this package could change a unit's display
         * text for every user.
         */
        String Name;
        
        @Override
        public String toString() {
            // Returns the unit symbol rather than the constant name: METERS prints as "m" and
            // UNKNOWN as an empty string.
            return  Name;
        }
        
        private PARAMETER_UNITS (String NewName) {
            Name = NewName;
        }
    }
    
    /**
     * <P>
     * Identifies one of the possible parameter types associated with a map projection.  For example,
     * {@link PARAMETER#FALSE_EASTING} is the parameter that defines the false easting of a projection.
     * </p>
     * <p><b>Thread Safety:</b> This enumeration does not maintain any mutable state, therefore it is thread safe.</p>
     *
     */
    
    public enum PARAMETER {
        /**
         * Min and Max are both 0 here, so any range check against this entry admits only zero.
         */
        UNKNOWN					("Unknown",					DATA_TYPE.UNKNOWN,		0, 			0,				PARAMETER_UNITS.UNKNOWN),
        /**
         * Columns are display name, data type, minimum, maximum and units, in the order the
         * constructor takes them.
         */
        FALSE_EASTING			("False Easting",			DATA_TYPE.DOUBLE,		0, 			20000000,		PARAMETER_UNITS.METERS),
        // Y offset.
        FALSE_NORTHING			("False Northing",			DATA_TYPE.DOUBLE,		0, 			20000000,		PARAMETER_UNITS.METERS),
        /**
         * Min and Max are a numeric range for the parameter value; here the scale factor must lie
         * between 0 and 2.
         */
        SCALE_FACTOR			("Scale Factor",			DATA_TYPE.DOUBLE,		0, 			2,				PARAMETER_UNITS.DEGREES),
        AZIMUTH					("Azimuth",					DATA_TYPE.DOUBLE,		0, 			20000000,		PARAMETER_UNITS.DEGREES),
        RECTIFIED_GRID_ANGLE	("Rectified Grid Angle",	DATA_TYPE.DOUBLE,		-90, 		90,				PARAMETER_UNITS.DEGREES),
        SATELLITE_HEIGHT		("Satellite Height",		DATA_TYPE.DOUBLE,		0, 			20000000,		PARAMETER_UNITS.METERS),
        
        LONGITUDE_OF_POINT_1	("Longitude Of Point 1",	DATA_TYPE.DOUBLE,		-180, 		180,			PARAMETER_UNITS.DEGREES),
        LATITUDE_OF_POINT_1		("Latitude Of Point 1",		DATA_TYPE.DOUBLE,		-90, 		90,				PARAMETER_UNITS.DEGREES),
        
        LONGITUDE_OF_POINT_2	("Longitude Of Point 2",	DATA_TYPE.DOUBLE,		-180, 		180,			PARAMETER_UNITS.DEGREES),
        LATITUDE_OF_POINT_2		("Latitude Of Point 2",		DATA_TYPE.DOUBLE,		-90, 		90,				PARAMETER_UNITS.DEGREES),
        
        STANDARD_PARALLEL_1		("Standard Parallel 1",		DATA_TYPE.DOUBLE,		-90, 		90,				PARAMETER_UNITS.DEGREES),
        STANDARD_PARALLEL_2		("Standard Parallel 2",		DATA_TYPE.DOUBLE,		-90, 		90,				PARAMETER_UNITS.DEGREES),
        LONGITUDE_OF_ORIGIN		("Longitude Of Origin",		DATA_TYPE.DOUBLE,		-180, 		180,			PARAMETER_UNITS.DEGREES),
        LATITUDE_OF_ORIGIN		("Latitude Of Origin",		DATA_TYPE.DOUBLE,		-90, 		90,				PARAMETER_UNITS.DEGREES),
        
        ;
        
        /**
         * Set once in the constructor and never changed, which is what makes the enum constants
         * free of mutable state.
         */
        private String Name;
        private DATA_TYPE DataType;
        private double Min;
        private double Max;
        private PARAMETER_UNITS Units;
        
        public String GetName() {
            return Name;
        }
        
        public double GetMin() {
            return Min;
        }
        
        public double GetMax() {
            return Max;
        }
        
        public DATA_TYPE GetDataType() {
            return DataType;
        }
        
        public PARAMETER_UNITS GetUnits() {
            return Units;
        }
        
        /**
         * Min and Max are taken as doubles, so integer literals in the constant list such as
         * 20000000 widen to 2.0E7.
         */
        private PARAMETER(String NewName, DATA_TYPE NewDataType, double NewMin, double NewMax, PARAMETER_UNITS NewUnits) {
            Name = NewName;
            DataType = NewDataType;
            Min = NewMin;
            Max = NewMax;
            Units = NewUnits;
        }
    }
	
    // Used internally to hold the parameter that is being provided, for instance FALSE_EASTING.  Must
    // be one of the values contained within the PARAMETER enumeration. 
    private PARAMETER TheParameter = null;

    // Used internally to hold the STRING value associated with the parameter
    private String StringValue = null;

    // Holds the original name of the parameter, or an empty string if it is unknown.
    private String OriginalName = "";
    
    /**
     * Tests the specified object for equality to this {@link STProjectionParameter} object.
     * An equivalence test verifies it they are both {@link STProjectionParameter} and if
     * they have the same {@link #GetParameterType()} and {@link #GetStringValue()}.
     * @param TheTarget Identifies the target {@link java.lang.Object} that is to be checked for equivalence.
     * @return A flag which equals <code>true</code> if the target object is equivalent to this projection parameter, or a flag
     * which equals <code>false</code> if not.
     */
    @Override
    public boolean equals(Object TheTarget) {
        // Anything that is not an STProjectionParameter, including null, compares unequal.
        boolean Result = false;
        
        if (TheTarget instanceof STProjectionParameter) {
            // Cast the target to the correct type.
            STProjectionParameter TargetProjectionParameter = (STProjectionParameter) TheTarget;
            // Parameter types compare by identity because enum constants are singletons.
            // StringValue may be null, in which case it only matches another null value. The
            // value is compared as text, so "5000" and "5000.0" are not equal.
            if (this.TheParameter == TargetProjectionParameter.TheParameter && (this.StringValue == null ? TargetProjectionParameter.StringValue == null : this.StringValue.equals(TargetProjectionParameter.StringValue))) {
                Result = true;
            }
        }
        return Result;
    }

    /**
     * Creates a new empty projection parameter.
     */	
    public STProjectionParameter() {
    }
	
    /**
     * Creates a new projection parameter using the specified parameter type and a string value.
     * @param NewParameterType Identifies the type of the new paramter.
     * @param NewStringValue Identifies the string value associated with this parameter.
     */
    public STProjectionParameter(PARAMETER NewParameterType, String NewStringValue) {
        // Neither argument is validated; null type or value is stored as given.
        TheParameter = NewParameterType;
        StringValue = NewStringValue;
    }
	
    /**
     * Sets the type of this parameter.
     */
    public void SetParameterType(PARAMETER New) {
        TheParameter = New;
    }

    public PARAMETER GetParameterType() {
        return TheParameter;
    }
	
    /**
     * Sets the string value of this parameter.
     */
    public void SetStringValue(String New) {
        StringValue = New;
    }
	
    public String GetStringValue() {
        return StringValue;
    }
	
    /**
     * Sets the original name of this parameter.
     */
    public void SetOriginalName(String New) {
        // Overwrites the empty-string default; null is accepted and stored.
        OriginalName = New;
    }

    public String GetOriginalName() {
        return OriginalName;
    }
    
    /**
     * Finds the index of the specified projection parameter type in the provided projector parameters. Returns -1 if
     * the projection type cannot be found.
     * @param TheName Identifies the {@link PARAMETER} enumeration that is to be searched for.
     * @param TheProjectorParameters Identifies a list of {@link STProjectionParameter} objects to be searched for a specific
     * projection parameter type.
     * @return An integer index equal to the first projection parameter type in the search list equivalent to the target 
     * parameter type, or a value of <code>-1</code> if the target parameter could not be found.
     */
    public static int FindProjectorParameter(PARAMETER TheName, STProjectionParameter[] TheProjectorParameters) {
        // Assume an index of -1 unless we find the name.
        int Index = -1;
        
        // A null array is treated like an empty one and yields -1.
        if (TheProjectorParameters != null) {
            // The loop stops on the first hit, so duplicates return the lowest index.
            for (int i = 0; i < TheProjectorParameters.length && Index == -1; i++) {
                // A null element in the array throws NullPointerException here.
                PARAMETER TheProjectorName = TheProjectorParameters[i].TheParameter;
                // A null TheName matches the first element whose type was never set.
                if (TheProjectorName == TheName) {
                    Index = i;
                }
            }
        }
        return Index;
    }
}
