/*
 * Loads straight line segments from a DXF drawing into a region layer, storing each one as a
 * two-point line string. LoadFromFile gives the layer a new table with Name and Description
 * columns and records the name column. It then calls LoadFromDXFFile, which pairs every group-code
 * line with the value line after it. The parser walks those pairs, skipping the HEADER and CLASSES
 * sections up to their ENDSEC, and turns each LINE inside ENTITIES into one row. Other entities
 * and sections are stepped over without being read.
 */
package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Vector.STRegion;

public class STFileDXF extends STFileHandler
{
  //-----------------------------------------------------------------------------------
  //Definitions
  //-----------------------------------------------------------------------------------
  private static STFileFormatter[] TheFileFormats = new STFileFormatter[]{new STFileFormatter(STFileDXF.class,"Drawing File","dxf",true,true)};
  /**
   * Stays -1 until LoadFromFile stores the index of the Name column it creates.
   */
  private int NameColumnIndex = -1;
  /**
   * Changed only through its setter; LoadFromFile passes the description index as an argument
   * instead.
   */
  private int DescriptionColumnIndex = -1;

  //------------------------------------------------------------------------------------
  //Custom utility methods
  //------------------------------------------------------------------------------------
  private boolean IsStartThing(String Temp)
  {
    // Returns true only for a non-empty trimmed string made entirely of the letters A to Z. "LINE"
    // and "ENDSEC" pass, while "3DFACE" fails on the '3' and "Line" fails on the lowercase
    // letters.
    boolean Result = true;

    if (Temp == null)
      Result = false;
    else
    {
      Temp = Temp.trim();
      if (Temp.length() <= 0)
        Result = false;
      //----------------------------------------------------------------------------
      //For now we will say anything with all caps is a start to something
      //----------------------------------------------------------------------------
      for (int i = 0;i < Temp.length();i++)
        if ((Temp.charAt(i) < 'A') || (Temp.charAt(i) > 'Z'))
          Result = false;
    }
    return Result;
  }
  public void LoadFromDXFFile(String TheFilePath,STLayerVectors TheLayer,int DescriptionIndex) throws Exception
  {
    // Vector layers that are not STLayerRegions reach the exception at the end of this method.
    if (TheLayer instanceof STLayerRegions)
    {
      //------------------------------------------------------------------------------------
      //Init the region type
      //------------------------------------------------------------------------------------
      STLayerRegions TheLayerRegions = (STLayerRegions)TheLayer;
      TheLayerRegions.SetRegionType(STRegion.TYPE.LINESTRINGS);

      //------------------------------------------------------------------------------------
      //Make sure the file type is .dxf
      //------------------------------------------------------------------------------------
      String Extension = STFileUtil.GetFileExtension(TheFilePath);
      // The extension is compared with equals, so it must be exactly "dxf" as GetFileExtension
      // returns it.
      if (!Extension.equals("dxf"))
        throw new Exception("Sorry, we can only load from files with an 'dxf' (Drawing File) format");

      String[] Temp = null;
      //------------------------------------------------------------------------------------
      //Load up the data lines so we can process them
      //------------------------------------------------------------------------------------
      Temp = STFileText.LoadLines(TheFilePath,100000,STFileText.CHARSET.ASCII);


      // The arrays are fixed at 500000 pairs, so a file with more pairs than that throws
      // ArrayIndexOutOfBoundsException while it is being paired.
      int[] GroupCodes = new int[500000];
      String[] Names = new String[500000];
      int LineIndex = 0;
      int GroupCodeIndex = 0;
      //lines come in pairs: a group code followed by its value
      while (LineIndex < Temp.length)
      {
        // A null entry ends the input, and a final code line that has no value line after it is
        // dropped.
        if (Temp[LineIndex] == null)
          break;
        String Value = Temp[LineIndex++];

        if (LineIndex >= Temp.length)
          break;
        if (Temp[LineIndex] == null)
          break;
        Value = Value.trim();
        // A code line that is not an integer throws NumberFormatException. This happens, for
        // example, when a blank or extra line puts the pairs out of step.
        GroupCodes[GroupCodeIndex] = Integer.parseInt(Value);
        // Values are kept trimmed, and all of the name tests below use case-sensitive equals.
        Names[GroupCodeIndex] = Temp[LineIndex++].trim();
        GroupCodeIndex++;
      }
      int NumGroupCodes = GroupCodeIndex;
      GroupCodeIndex = 0;
      int NumLines = 0;
      while (GroupCodeIndex < NumGroupCodes)
      {
        // Sections are found by their value text alone, whatever the group code. A section such as
        // BLOCKS matches no branch below, so its pairs are stepped through one at a time here, and
        // any LINE inside it is not read.
        if (Names[GroupCodeIndex].equals("SECTION"))
        {
          GroupCodeIndex++;
          //----------------------------------------------------------------------------------------------
          //For now skip the header
          //----------------------------------------------------------------------------------------------
          if (Names[GroupCodeIndex].equals("HEADER"))
          {
            System.out.println("In header");
            GroupCodeIndex++;
            boolean InHeader = true;
            // When ENDSEC clears the flag, the loop's increment still runs, so the index ends just
            // past ENDSEC.
            for (;InHeader && (GroupCodeIndex < NumGroupCodes);GroupCodeIndex++)
            {
              if (Names[GroupCodeIndex].equals("ENDSEC"))
              {
                System.out.println("Leaving header");
                InHeader = false;
              }
            }
          }
          //----------------------------------------------------------------------------------------------
          //Skip any classes that may be in there
          //----------------------------------------------------------------------------------------------
          else if (Names[GroupCodeIndex].equals("CLASSES"))
          {
            System.out.println("In classes");
            GroupCodeIndex++;
            boolean Section = true;
            for (;Section && (GroupCodeIndex < NumGroupCodes);GroupCodeIndex++)
            {
              if (Names[GroupCodeIndex].equals("ENDSEC"))
              {
                System.out.println("Leaving classes");
                Section = false;
              }
            }
          }
          //----------------------------------------------------------------------------------------------
          //Handle the entities for now by looking for lines
          //----------------------------------------------------------------------------------------------
          else if (Names[GroupCodeIndex].equals("ENTITIES"))
          {
            System.out.println("In ENTITIES");
            GroupCodeIndex++;
            boolean Section = true;
            // Inside ENTITIES, the pairs of any entity other than LINE are skipped one at a time
            // until the next LINE or ENDSEC.
            while (Section && (GroupCodeIndex < NumGroupCodes))
            {
              //--------------------------------------------------------------------------------------------
              //For now only handle a LINE entity
              //--------------------------------------------------------------------------------------------
              if (Names[GroupCodeIndex].equals("LINE"))
              {
                System.out.println("In LINE");
                GroupCodeIndex++;
                // An endpoint code that is missing leaves its coordinate at 0, so a LINE without
                // codes 30 and 31 lies at Z 0.
                double[] Xs = new double[2];
                double[] Ys = new double[2];
                double[] Zs = new double[2];

                boolean Line = true;
                // If the pairs run out before a LINE is closed by a group-code-0 capital value,
                // that segment is never added.
                for (;Line && (GroupCodeIndex < NumGroupCodes);GroupCodeIndex++)
                {
                  String Name = Names[GroupCodeIndex];
                  int GroupCode = GroupCodes[GroupCodeIndex];
                  // A LINE ends at the next all-caps value under group code 0, which may belong to
                  // the next entity or be ENDSEC.
                  if ((GroupCode == 0) && IsStartThing(Name))
                  {
                    // A row is added to the layer, and its region is filled from the X, Y and Z
                    // arrays of the two endpoints.
                    int RowIndex = TheLayer.InsertRow(-1);
                    STRegion TheRegion = TheLayer.GetRegion(RowIndex);
                    TheRegion.SetRegion(new double[][]{Xs,Ys,Zs},2);
                    System.out.println("Leaving LINE");
                    Line = false;
                    // The loop's increment undoes this decrement, so the entities loop sees that
                    // group-code-0 pair next.
                    GroupCodeIndex--; //leave the start of the next thing for the entities loop
                    NumLines++;
                  }
                  else
                  {
                    // In DXF, codes 10, 20 and 30 give the start point and 11, 21 and 31 give the
                    // end point. Other codes, such as the layer name, are ignored, and a
                    // coordinate that cannot be parsed throws NumberFormatException.
                    if (GroupCode == 10)
                      Xs[0] = Double.parseDouble(Name);
                    else if (GroupCode == 20)
                      Ys[0] = Double.parseDouble(Name);
                    else if (GroupCode == 30)
                      Zs[0] = Double.parseDouble(Name);
                    else if (GroupCode == 11)
                      Xs[1] = Double.parseDouble(Name);
                    else if (GroupCode == 21)
                      Ys[1] = Double.parseDouble(Name);
                    else if (GroupCode == 31)
                      Zs[1] = Double.parseDouble(Name);
                  }
                }
              }
              else if (Names[GroupCodeIndex].equals("ENDSEC"))
              {
                System.out.println("Leaving ENTITIES");
                Section = false;
                // Stepping past ENDSEC hands control back to the outer loop, which then looks for
                // the next SECTION.
                GroupCodeIndex++;
              }
              else
                GroupCodeIndex++;
            }
          }
        }
        else
          GroupCodeIndex++;
      }
    }
    else
      throw new Exception("WHoops");
  }
  //-----------------------------------------------------------------------------------
  //Methods
  //-----------------------------------------------------------------------------------
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
  {
    // The base panels are added first, and only save mode gets the extra Settings tab, which holds
    // an STFileKMLPanel.
    super.AddSettingsPanels(TheDialog);
    if (GetMode() == STIO.MODE.SAVE)
      TheDialog.AddTabPanel("Settings",new STFileKMLPanel(),true);
  }
  public Class[] GetInputClasses(int Index) throws Exception
  {
    // The same classes are returned for every Index.
    Class[] Result = {STLayerVectors.class};
    return Result;
  }
  public Class[] GetOutputClasses(int Index) throws Exception
  {
    Class[] Result = null;

    // Both layer kinds are offered as outputs, but LoadFromDXFFile accepts only region layers.
    Result = new Class[]{STLayerRegions.class,STLayerPoint.class};
    return Result;
  }
  public STFileFormatter[] GetFileFormats(Class TheClass) throws Exception
  {
    return TheFileFormats;
  }
  public boolean HasSaveDialog()
  {
    return true;
  }
  public String LoadInformationFromFile() throws Exception
  {
    // An empty string is returned without reading the file.
    return "";
  }
  /**
   * Content that is not an STLayerVectors is left untouched without any error. Vector layers that
   * are not region layers reach LoadFromDXFFile and throw there.
   */
  public void LoadFromFile(STBase TheContent) throws Exception
  {
    String TheFilePath = GetPath();

    StartProgress("Loading the file","");
    try
    {
      if (TheContent instanceof STLayerVectors)
      {
        UpdateProgress("Setting up to read",0,4,0);
        STLayerVectors TheLayer = (STLayerVectors)TheContent;

        //------------------------------------------------------------------------------------
        //Give the layer a new table with name and description columns
        //------------------------------------------------------------------------------------
        STTable TheTable = new STTable();
        int NameIndex = TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.STRING,"Name");
        int DescriptionIndex = TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.STRING,"Description");
        // The layer's table is replaced before any parsing happens, so its earlier table is gone
        // even if the load then fails.
        TheLayer.SetTable(TheTable);

        SetNameColumnIndex(NameIndex);
        LoadFromDXFFile(TheFilePath,TheLayer,DescriptionIndex);
      }
    }
    finally
    {
      // EndProgress runs whether the load succeeds or throws.
      EndProgress();
    }
  }

  //-----------------------------------------------------------------------------------
  //Constructor
  //-----------------------------------------------------------------------------------
  public STFileDXF() throws Exception
  {
    //------------------------------------------------------------------------------------
    //Set my name
    //------------------------------------------------------------------------------------
    SetName("DXF File Handler");
  }

  //-----------------------------------------------------------------------------------
  //Functions used to get and set the file specific info
  //-----------------------------------------------------------------------------------
  public void SetNameColumnIndex(int NewValue)
  {
    NameColumnIndex = NewValue;
  }
  public int GetNameColumnIndex()
  {
    return NameColumnIndex;
  }
  public void SetDescriptionColumnIndex(int NewValue)
  {
    DescriptionColumnIndex = NewValue;
  }
  public int GetDescriptionColumnIndex()
  {
    return DescriptionColumnIndex;
  }
}
