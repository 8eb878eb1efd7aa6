/*
 * Named group of STTheme values, with a fixed table of four categories; the position of each
 * category in TheCategories is what STTheme.GetCategory looks up by a theme's category index.
 */
package com.ZalviVik.Scene;

public class STThematicCategory
{
    public static final STThematicCategory UNKNOWN_CATEGORY = new STThematicCategory("Unknown",STTheme.UNKNOWN_THEMES);
    public static final STThematicCategory TOPOGRAPHY_CATEGORY = new STThematicCategory("Topography",STTheme.TOPOGRAPHY_THEMES);
    public static final STThematicCategory TRANSPORTATION_CATEGORY = new STThematicCategory("Transportation",STTheme.TRANSPORTATION_THEMES);
    public static final STThematicCategory POLITICAL_BOUNDARIES = new STThematicCategory("Political Bounaries",STTheme.POLITICAL_THEMES);

    /**
     * Order must stay Unknown 0, Topography 1, Transportation 2, political 3, matching the indices
     * the STTheme constants are built with.
     */
    public static final STThematicCategory[] TheCategories = { 
        UNKNOWN_CATEGORY,TOPOGRAPHY_CATEGORY,TRANSPORTATION_CATEGORY,POLITICAL_BOUNDARIES
    };
    

    private String Name = null;
    private STTheme[] TheThemes = null;
    
    public String toString()
    {
        return Name;
    }
    public STThematicCategory(String NewName,STTheme[] NewThemes)
    {
        Name = NewName;
        TheThemes = NewThemes;
    }
    public STTheme[] GetThemes()
    {
        return TheThemes;
    }

}
