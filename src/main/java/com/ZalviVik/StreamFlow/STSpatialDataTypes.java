package com.ZalviVik.StreamFlow;

public class STSpatialDataTypes {
    /**
     * This enum specifies the varying kinds of update timing a particular data set may have. These include: Static
     * (does not change value during model run), Monthly, Annually, Daily, Input row, and each cycle of the model.
     */
    public enum UPDATE_TIMING {STATIC, MONTHLY, ANNUALY, DAILY, INPUT_ROW, CYCLE};

    /**
     * This enum is used to organize a set of items in GIS format that are related to each other in terms of the model,
     * or being provided by the same source. The items include: Watershed, Cover, Surface, Soil, and Channel.
     */
    public enum SPATIAL_GROUP {
        WATERSHED("Watershed"),
        COVER("Cover"),
        SURFACE("Surface"),
        SOIL("Soil"),
        CHANNEL("Channel");

        @Override
        public String toString() {
            // The display name is returned, not the constant name, so WATERSHED prints as
            // "Watershed".
            return Name;
        }

        private String Name;

        SPATIAL_GROUP(String NewName)
        {
            Name = NewName;
        }
    }

    /**
     * This enum represents the different data sets that the model may input or output in GIS format. Each item in this
     * enum is bound to a name, a particular SPATIAL_GROUP (for organization), and a UPDATE_TIMING (for categorization
     * and use in calculations for the model). The data sets include: Watershed boundary, slope, elevation, accumulation
     * , hillshade, and direction, Cover type IDs, water volume, LAI, SAI, height, and age, Surface water volume,
     * lateral inputs, lateral outputs, downward inputs, downward outputs, water return to channel, and lakes, Soil IDs,
     * water saturation, water volume, max water volume, KMax, Porosity, b, field capacity, air entry tension, wilting
     * point, and fragmented rock proportion, Lateral water input to soil, lateral water out from soil, downward water
     * input, downward water output, water returned to channel, and water returned to surface, Channel, Channel water
     * source, slope, and water returned to surface.
     */
    public enum SPATIAL_DATA_TYPE {
        WATERSHED_BOUNDARY("Boundary", SPATIAL_GROUP.WATERSHED, UPDATE_TIMING.STATIC),
        WATERSHED_SLOPE("Slope", SPATIAL_GROUP.WATERSHED, UPDATE_TIMING.STATIC),
        WATERSHED_ELEVATION("Elevation", SPATIAL_GROUP.WATERSHED, UPDATE_TIMING.STATIC),
        WATERSHED_ACCUMULATION("Accumulation", SPATIAL_GROUP.WATERSHED, UPDATE_TIMING.STATIC),
        WATERSHED_HILLSHADE("Hillshade", SPATIAL_GROUP.WATERSHED, UPDATE_TIMING.STATIC),
        WATERSHED_DIRECTION("Direction", SPATIAL_GROUP.WATERSHED, UPDATE_TIMING.STATIC),
        COVER_ID("Cover Type IDs", SPATIAL_GROUP.COVER, UPDATE_TIMING.STATIC),
        COVER_WATER_VOLUME("Water Volume in Canopy", SPATIAL_GROUP.COVER, UPDATE_TIMING.CYCLE),
        COVER_LAI("Mean LAI", SPATIAL_GROUP.COVER, UPDATE_TIMING.MONTHLY),
        COVER_SAI("Mean SAI", SPATIAL_GROUP.COVER, UPDATE_TIMING.MONTHLY),
        COVER_HEIGHT("Canopy Mean Height", SPATIAL_GROUP.COVER, UPDATE_TIMING.ANNUALY),
        COVER_AGE("Canopy Mean Age", SPATIAL_GROUP.COVER, UPDATE_TIMING.ANNUALY),
        SURFACE_WATER_VOLUME("Surface Water Volume", SPATIAL_GROUP.SURFACE, UPDATE_TIMING.CYCLE),
        SURFACE_WATER_LATERAL_INPUTS("Surface Water Lateral Inputs", SPATIAL_GROUP.SURFACE, UPDATE_TIMING.CYCLE),
        SURFACE_WATER_LATERAL_OUTPUTS("Surface Water Lateral Outputs", SPATIAL_GROUP.SURFACE, UPDATE_TIMING.CYCLE),
        SURFACE_WATER_DOWNWARD_INPUTS("Surface Water Downward Inputs (precip)", SPATIAL_GROUP.SURFACE, UPDATE_TIMING.CYCLE),
        SURFACE_WATER_DOWNWARD_OUTPUTS("Surface Water Downward Outputs (infiltration)", SPATIAL_GROUP.SURFACE, UPDATE_TIMING.CYCLE),
        SURFACE_WATER_RETURNED_TO_CHANNEL("Surface Water Returned To Channel", SPATIAL_GROUP.SURFACE, UPDATE_TIMING.CYCLE),
        SURFACE_LAKES("Lakes", SPATIAL_GROUP.SURFACE, UPDATE_TIMING.CYCLE),
        SOIL_ID("Soil Type IDs", SPATIAL_GROUP.SOIL, UPDATE_TIMING.STATIC),
        SOIL_WATER_SATURATION("Soil Water Saturation", SPATIAL_GROUP.SOIL, UPDATE_TIMING.CYCLE),
        SOIL_WATER_VOLUME("Soil Water Volume", SPATIAL_GROUP.SOIL, UPDATE_TIMING.CYCLE),
        SOIL_MAX_WATER_VOLUME("Max Soil Water Volume", SPATIAL_GROUP.SOIL, UPDATE_TIMING.STATIC),
        SOIL_KMAX("KMax", SPATIAL_GROUP.SOIL, UPDATE_TIMING.STATIC),
        SOIL_CAMBELLS_B("Campbells b", SPATIAL_GROUP.SOIL, UPDATE_TIMING.STATIC),
        SOIL_POROSITY("Porosity", SPATIAL_GROUP.SOIL, UPDATE_TIMING.STATIC),
        SOIL_AIR_ENTRY_TENSION("Air Entry Tension", SPATIAL_GROUP.SOIL, UPDATE_TIMING.STATIC),
        SOIL_FIELD_CAPACITY("Field Capacity", SPATIAL_GROUP.SOIL, UPDATE_TIMING.STATIC),
        SOIL_WILTING_POINT("Wilting Point", SPATIAL_GROUP.SOIL, UPDATE_TIMING.STATIC),
        SOIL_PROPORTION_FRAGMENT_ROCK_PROPORTION("Proportion Rock", SPATIAL_GROUP.SOIL, UPDATE_TIMING.STATIC),
        SOIL_WATER_LATERAL_INPUTS("Soil Water Lateral Inputs", SPATIAL_GROUP.SOIL, UPDATE_TIMING.CYCLE),
        SOIL_WATER_LATERAL_OUTPUTS("Soil Water Lateral Outputs", SPATIAL_GROUP.SOIL, UPDATE_TIMING.CYCLE),
        SOIL_WATER_DOWNWARD_INPUTS("Soil Water Downward Inputs", SPATIAL_GROUP.SOIL, UPDATE_TIMING.CYCLE),
        SOIL_WATER_DOWNWARD_OUTPUTS("Soil Water Downward Outputs", SPATIAL_GROUP.SOIL, UPDATE_TIMING.CYCLE),
        SOIL_WATER_RETURNED_TO_CHANNEL("Soil Water Returned To Channel", SPATIAL_GROUP.SOIL, UPDATE_TIMING.CYCLE),
        SOIL_WATER_RETURNED_TO_SURFACE("Soil Water Returned To Surface", SPATIAL_GROUP.SOIL, UPDATE_TIMING.CYCLE),
        CHANNEL("Channel", SPATIAL_GROUP.CHANNEL, UPDATE_TIMING.STATIC),
        CHANNEL_WATER_SOURCE("Channel Water Source", SPATIAL_GROUP.CHANNEL, UPDATE_TIMING.CYCLE),
        CHANNEL_SLOPE("Channel Slope", SPATIAL_GROUP.CHANNEL, UPDATE_TIMING.STATIC),
        CHANNEL_WATER_RETURNED_TO_SURFACE("Channel Water Returned To Surface", SPATIAL_GROUP.CHANNEL, UPDATE_TIMING.CYCLE);

        private final String Name;
        private final SPATIAL_GROUP UnitGroup;
        private final UPDATE_TIMING UpdateTiming;

        @Override
        public String toString() {
            // The display name may contain spaces and parentheses, for example "Surface Water
            // Downward Inputs (precip)". It cannot be passed to valueOf to get the constant back.
            return Name;
        }

        /**
         * The timing places a data set in one category: STATIC sets keep their value for the whole
         * run, while CYCLE sets change every model cycle.
         */
        public UPDATE_TIMING GetUpdateTiming() {
            return UpdateTiming;
        }

        /**
         * Each constant fixes its display name, group and update timing here. These values cannot
         * change after the enum is loaded.
         */
        SPATIAL_DATA_TYPE(String NewName, SPATIAL_GROUP NewUnitGroup, UPDATE_TIMING NewUpdate)
        {
            Name = NewName;
            UnitGroup = NewUnitGroup;
            UpdateTiming = NewUpdate;
        }
    }

    /**
     * This holds an individual spatial data group, which has the group info, and an array of data types that apply to
     * it.
     */
    public static class SpatialDataGroup {
        private SPATIAL_GROUP TheGroup;
        private SPATIAL_DATA_TYPE[] TheDataTypes;

        @Override
        public String toString() {
            // The group shows under its group display name, so two groups built from the same
            // SPATIAL_GROUP print the same text.
            return TheGroup.toString();
        }

        /**
         * This hands back the stored array itself, so writing into it changes the shared group for
         * all callers.
         */
        public SPATIAL_DATA_TYPE[] GetDataTypes() {
            return TheDataTypes;
        }

        /**
         * Constructor. Just takes the group, but doesn't fill in the array of spatial data types yet.
         */
        public SpatialDataGroup(SPATIAL_GROUP NewGroup)
        {
            // TheDataTypes stays null until InitializeSpatialDataGroups assigns it. A group built
            // anywhere else returns null from GetDataTypes.
            TheGroup = NewGroup;
        }

        public SPATIAL_GROUP GetGroup() {
            return TheGroup;
        }
    }

    /**
     * This is null until GetSpatialDataGroups runs. Code that reads the field directly before that
     * call gets null.
     */
    public static SpatialDataGroup[] SpatialDataGroups = null;

    /**
     * This sets up the SpatialDataGroups that contains all of the different groups and what spatial data types are
     * associated with each.
     */
    private static void InitializeSpatialDataGroups()
    {
        // The groups are built once, on the first call to GetSpatialDataGroups, and kept in the
        // static field after that. Later calls return the same array and the same group objects,
        // so a change a caller makes to them is seen by every other caller.
        if(SpatialDataGroups == null) {
            // The array order (Cover, Surface, Soil, Channel, Watershed) differs from the enum
            // declaration order, and the fills below address groups by index. Reordering this list
            // without changing the indexes would put data types under the wrong group.
            SpatialDataGroups = new SpatialDataGroup[]{new SpatialDataGroup(SPATIAL_GROUP.COVER),
                    new SpatialDataGroup(SPATIAL_GROUP.SURFACE),
                    new SpatialDataGroup(SPATIAL_GROUP.SOIL),
                    new SpatialDataGroup(SPATIAL_GROUP.CHANNEL),
                    new SpatialDataGroup(SPATIAL_GROUP.WATERSHED)};

            // Index 0 is the COVER group because of the order of the array literal above.
            SpatialDataGroups[0].TheDataTypes = new SPATIAL_DATA_TYPE[]{SPATIAL_DATA_TYPE.COVER_ID,
                    SPATIAL_DATA_TYPE.COVER_WATER_VOLUME,
                    SPATIAL_DATA_TYPE.COVER_LAI,
                    SPATIAL_DATA_TYPE.COVER_SAI,
                    SPATIAL_DATA_TYPE.COVER_HEIGHT,
                    SPATIAL_DATA_TYPE.COVER_AGE};

            SpatialDataGroups[1].TheDataTypes = new SPATIAL_DATA_TYPE[]{SPATIAL_DATA_TYPE.SURFACE_WATER_VOLUME,
                    SPATIAL_DATA_TYPE.SURFACE_WATER_LATERAL_INPUTS,
                    SPATIAL_DATA_TYPE.SURFACE_WATER_LATERAL_OUTPUTS,
                    SPATIAL_DATA_TYPE.SURFACE_WATER_DOWNWARD_INPUTS,
                    SPATIAL_DATA_TYPE.SURFACE_WATER_DOWNWARD_OUTPUTS,
                    SPATIAL_DATA_TYPE.SURFACE_WATER_RETURNED_TO_CHANNEL,
                    SPATIAL_DATA_TYPE.SURFACE_LAKES};

            // This list holds eleven types, in its own order (porosity before Campbells b, field
            // capacity before air entry tension), not the enum declaration order. Anything that
            // shows or walks a group follows this order.
            SpatialDataGroups[2].TheDataTypes = new SPATIAL_DATA_TYPE[]{SPATIAL_DATA_TYPE.SOIL_ID,
                    SPATIAL_DATA_TYPE.SOIL_WATER_SATURATION,
                    SPATIAL_DATA_TYPE.SOIL_WATER_VOLUME,
                    SPATIAL_DATA_TYPE.SOIL_MAX_WATER_VOLUME,
                    SPATIAL_DATA_TYPE.SOIL_KMAX,
                    SPATIAL_DATA_TYPE.SOIL_POROSITY,
                    SPATIAL_DATA_TYPE.SOIL_CAMBELLS_B,
                    SPATIAL_DATA_TYPE.SOIL_FIELD_CAPACITY,
                    SPATIAL_DATA_TYPE.SOIL_AIR_ENTRY_TENSION,
                    SPATIAL_DATA_TYPE.SOIL_WILTING_POINT,
                    SPATIAL_DATA_TYPE.SOIL_PROPORTION_FRAGMENT_ROCK_PROPORTION};

            SpatialDataGroups[3].TheDataTypes = new SPATIAL_DATA_TYPE[]{SPATIAL_DATA_TYPE.CHANNEL,
                    SPATIAL_DATA_TYPE.CHANNEL_WATER_SOURCE,
                    SPATIAL_DATA_TYPE.CHANNEL_SLOPE,
                    SPATIAL_DATA_TYPE.CHANNEL_WATER_RETURNED_TO_SURFACE};

            // Only these four watershed types are listed. A type is reached through the groups
            // only if it appears in one of these arrays; the group named in its enum constant does
            // not place it here.
            SpatialDataGroups[4].TheDataTypes = new SPATIAL_DATA_TYPE[]{SPATIAL_DATA_TYPE.WATERSHED_SLOPE,
                    SPATIAL_DATA_TYPE.WATERSHED_ELEVATION,
                    SPATIAL_DATA_TYPE.WATERSHED_ACCUMULATION,
                    SPATIAL_DATA_TYPE.WATERSHED_HILLSHADE};
        }
    }

    /**
     * Callers must handle Exception because of this declaration, although the body shown only
     * builds and returns the groups.
     */
    public static SpatialDataGroup[] GetSpatialDataGroups() throws Exception
    {
        InitializeSpatialDataGroups();
        return SpatialDataGroups;
    }
}
