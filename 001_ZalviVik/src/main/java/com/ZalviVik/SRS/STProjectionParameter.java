/*
 * Catalogues the parameters a map projection can take and pairs one of them with a value kept as
 * text. Each PARAMETER constant fixes a display name, a data type, a numeric range and units. An
 * instance holds one constant, its string value and an optional original name. Equality and
 * hashing use only the constant and the text, and the static search returns the position of the
 * first array entry that carries a given constant.
 */
package com.ZalviVik.SRS;

import java.util.Objects;

public class STProjectionParameter {

    public static enum DATA_TYPE {

        /**
         * Every PARAMETER constant declared below is tagged DOUBLE except UNKNOWN, so the other
         * kinds are not used by that list.
         */
        UNKNOWN, DOUBLE, STRING, INTEGER, FLOAT_ARRAY
    };

    public static enum PARAMETER_UNITS {

        UNKNOWN(""), METERS("m"), DEGREES("°");
        String Name;

        /**
         * Returns the unit symbol rather than the constant name, so putting METERS into text
         * yields m, and UNKNOWN yields an empty string.
         */
        @Override
        public String toString() {
            return Name;
        }

        PARAMETER_UNITS(String NewName) {
            Name = NewName;
        }
    };

    public static enum PARAMETER {
        /**
         * Arguments are display name, data type, minimum, maximum and units; UNKNOWN has the range
         * 0 to 0.
         */
        UNKNOWN("Unknown", DATA_TYPE.UNKNOWN, 0, 0, PARAMETER_UNITS.UNKNOWN),
        // Generic
        FALSE_EASTING("False Easting", DATA_TYPE.DOUBLE, 0, 20000000, PARAMETER_UNITS.METERS),
        FALSE_NORTHING("False Northing", DATA_TYPE.DOUBLE, 0, 20000000, PARAMETER_UNITS.METERS),
        SCALE_FACTOR("Scale Factor", DATA_TYPE.DOUBLE, 0, 2, PARAMETER_UNITS.DEGREES),
        AZIMUTH("Azimuth", DATA_TYPE.DOUBLE, 0, 20000000, PARAMETER_UNITS.DEGREES),
        RECTIFIED_GRID_ANGLE("Rectified Grid Angle", DATA_TYPE.DOUBLE, -90, 90, PARAMETER_UNITS.DEGREES),
        SATELLITE_HEIGHT("Satellite Height", DATA_TYPE.DOUBLE, 0, 20000000, PARAMETER_UNITS.METERS),
        // Line/Point
        LONGITUDE_OF_POINT_1("Longitude Of Point 1", DATA_TYPE.DOUBLE, -180, 180, PARAMETER_UNITS.DEGREES),
        LATITUDE_OF_POINT_1("Latitude Of Point 1", DATA_TYPE.DOUBLE, -90, 90, PARAMETER_UNITS.DEGREES),
        LONGITUDE_OF_POINT_2("Longitude Of Point 2", DATA_TYPE.DOUBLE, -180, 180, PARAMETER_UNITS.DEGREES),
        LATITUDE_OF_POINT_2("Latitude Of Point 2", DATA_TYPE.DOUBLE, -90, 90, PARAMETER_UNITS.DEGREES),
        // 2SP
        STANDARD_PARALLEL_1("Standard Parallel 1", DATA_TYPE.DOUBLE, -90, 90, PARAMETER_UNITS.DEGREES),
        STANDARD_PARALLEL_2("Standard Parallel 2", DATA_TYPE.DOUBLE, -90, 90, PARAMETER_UNITS.DEGREES),
        // 1SP
        LONGITUDE_OF_ORIGIN("Longitude Of Origin", DATA_TYPE.DOUBLE, -180, 180, PARAMETER_UNITS.DEGREES),
        LATITUDE_OF_ORIGIN("Latitude Of Origin", DATA_TYPE.DOUBLE, -90, 90, PARAMETER_UNITS.DEGREES);

        private String Name;
        private DATA_TYPE DataType;
        /**
         * Bounds as given in the constant list; nothing in this class compares a value against
         * them.
         */
        private double Min, Max;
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

        PARAMETER(String NewName, DATA_TYPE NewDataType, double NewMin, double NewMax, PARAMETER_UNITS NewUnits) {
            Name = NewName;
            DataType = NewDataType;
            Min = NewMin;
            Max = NewMax;
            Units = NewUnits;
        }
    };

    /**
     * Stay null after the no-argument constructor until the setters run; OriginalName starts as an
     * empty string instead.
     */
    private PARAMETER TheParameter = null;
    private String StringValue = null;
    private String OriginalName = "";

    /**
     * Equality compares only the parameter type and the string value; OriginalName is ignored.
     * hashCode uses the same two fields, so equal instances hash alike.
     */
    @Override
    public boolean equals(Object TheTarget) {
        boolean Result = false;

        if (TheTarget instanceof STProjectionParameter) {
            STProjectionParameter TargetProjectionParameter = (STProjectionParameter) TheTarget;

            // Enum constants are compared by identity, and Objects.equals also lets two null
            // string values match.
            if (TheParameter == TargetProjectionParameter.TheParameter && Objects.equals(StringValue, TargetProjectionParameter.StringValue)) {
                Result = true;
            }
        }

        return Result;
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields, so an instance whose parameter and value are both
        // still unset can be hashed.
        return Objects.hash(TheParameter, StringValue);
    }

    public STProjectionParameter(PARAMETER NewParameterType, String NewStringValue) {
        TheParameter = NewParameterType;
        StringValue = NewStringValue;
    }
    
    public STProjectionParameter () {}
    
    public void SetParameterType(PARAMETER New) {
        TheParameter = New;
    }

    public PARAMETER GetParameterType() {
        return TheParameter;
    }

    public void SetStringValue(String New) {
        StringValue = New;
    }

    public String GetStringValue() {
        return StringValue;
    }

    public void SetOriginalName(String New) {
        OriginalName = New;
    }

    /**
     * Linear scan that stops at the first match, because the loop runs only while Index is still
     * -1. With duplicates the earliest wins: searching FALSE_EASTING in [FALSE_EASTING,
     * SCALE_FACTOR, FALSE_EASTING] gives 0. Returns -1 for an empty array or when nothing matches,
     * and a null element reached during the scan throws NullPointerException.
     */
    public static int FindProjectorParameter(PARAMETER TheName, STProjectionParameter[] TheProjectorParameters) {
        int Index = -1;

        for (int i = 0; i < TheProjectorParameters.length && Index == -1; i++) {
            PARAMETER TheProjectorName = TheProjectorParameters[i].TheParameter;

            if (TheProjectorName == TheName) {
                Index = i;
            }
        }

        return Index;
    }
}
