/*
 * Named map or imagery theme tagged with a category index; the constants are grouped into one
 * array per category, and GetCategory turns the index into an STThematicCategory by its position
 * in STThematicCategory.TheCategories. Name and index are saved and restored as JSON under an
 * STTheme object, while the generic property accessors throw.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;

/**
 * Class that represents a theme of map or imagery data within a thematic category.
 */
public class STTheme extends STBase
{
   /**
    * Each constant's index must equal its category's position in STThematicCategory.TheCategories:
    * 0 unknown, 1 topography, 2 transportation, 3 political.
    */
   public static final STTheme UNKNOWN = new STTheme("Unknown",0);
   public static final STTheme[] UNKNOWN_THEMES = { 
         UNKNOWN 
      };
   public static final STTheme DEM = new STTheme("Elevations (DEM)",1);
   public static final STTheme ASPECT = new STTheme("Aspect",1);
   public static final STTheme ABSOLUTE_ASPECT = new STTheme("Absolute Aspect",1);
   public static final STTheme SLOPE = new STTheme("Slope",1);
   public static final STTheme HILL_SHADE = new STTheme("Hill Shade",1);
   public static final STTheme VIEW_SHED = new STTheme("View Shed",1);
   public static final STTheme[] TOPOGRAPHY_THEMES = { 
         DEM,ASPECT,ABSOLUTE_ASPECT,SLOPE,HILL_SHADE,VIEW_SHED
      };
   public static final STTheme ROADS = new STTheme("Roads",2);
   public static final STTheme RAILROADS = new STTheme("Railroads",2);
   public static final STTheme[] TRANSPORTATION_THEMES = {
         ROADS,RAILROADS
      };
   public static final STTheme POPULATED_PLACES = new STTheme("Polulated Places (cities, towns, etc.)",3);
   public static final STTheme COUNTIES = new STTheme("Counties & Shires",3);
   public static final STTheme STATES = new STTheme("States and Provinces",3);
   public static final STTheme NATIONS = new STTheme("Countries and Nations",3);
   public static final STTheme[] POLITICAL_THEMES = {
      POPULATED_PLACES,COUNTIES,STATES,NATIONS
   };

   /**
    * These four are separate objects from the same-named constants in STThematicCategory;
    * GetCategory returns the latter, so comparing its result to these by reference gives false.
    */
   public static final STThematicCategory UNKNOWN_CATEGORY = new STThematicCategory("Unknown",UNKNOWN_THEMES);
   public static final STThematicCategory TOPOGRAPHY_CATEGORY = new STThematicCategory("Topography",TOPOGRAPHY_THEMES);
   public static final STThematicCategory TRANSPORTATION_CATEGORY = new STThematicCategory("Transportation",TRANSPORTATION_THEMES);
   public static final STThematicCategory POLITICAL_BOUNDARIES = new STThematicCategory("Political Bounaries",POLITICAL_THEMES);
   
   /**
    * The name of the theme, e.g., "Elevations (DEM)".
    */
   private String Name;
   /**
    * An index into category/thematic array
    */
   private int CategoryIndex;
   
   public String toString()
   {
      return Name;
   }
   
   // Properties
   public void WriteProperties(STJSONWriter TheWriter) throws Exception
   {
      super.WriteProperties(TheWriter);
      // Own fields go in an STTheme child object after the superclass's properties; ReadProperties
      // looks up the same child name.
      TheWriter.OpenObject("STTheme");
      TheWriter.Write("Name",Name);
      TheWriter.Write("CategoryIndex",CategoryIndex);
      TheWriter.CloseObject();
   }
   public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
   {
      super.ReadProperties(ParentNode);
      STJSONReaderNode MyNode = ParentNode.GetChildNode("STTheme");
      // A missing STTheme node leaves Name and CategoryIndex unchanged.
      if(MyNode != null) {
         Name = MyNode.Get("Name",Name);
         CategoryIndex = MyNode.Get("CategoryIndex",CategoryIndex);
      }
   }
   
   // Properties
   public void GetProperties(STProperties TheSettings) throws Exception
   {
      // Both accessors throw on every call, so themes cannot be edited through the generic
      // property path.
      throw new Exception("Not implemented");
   }
   public void SetProperties(STProperties TheSettings) throws Exception
   {
      throw new Exception("Not implemented");
   }
   
   public STTheme(String NewName,int NewCategoryIndex)
   {
      Name = NewName;
      CategoryIndex = NewCategoryIndex;
   }
   
   public STThematicCategory GetCategory()
   {
      // Example: ROADS has index 2 and maps to the Transportation category; an index outside 0..3,
      // such as one read from JSON, throws ArrayIndexOutOfBoundsException.
      return STThematicCategory.TheCategories[CategoryIndex];
   }   
}
