/*
 * Turns SSURGO soil polygons and a query-results CSV into per-depth soil attribute columns and
 * GeoTIFF rasters. SetupMapUnits reads the CSV, whose rows are grouped by map unit key and then by
 * component key, into a tree of MapUnit, Component and Horizon objects for the keys found on the
 * polygons. It adds bedrock units for keys absent from the CSV and, when an ORIG_LABEL column
 * exists, one unit per key and label pair. AddAttributesToSSURGOPolygons copies each unit's
 * per-depth values into numbered table columns, one set for each BottomDepths entry. Process needs
 * a template raster and a set BottomDepths; it builds one feature index raster and rasterizes each
 * column through it into the output folder.
 */
package com.ZalviVik.StreamFlowSupport;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.StreamFlow.STSoilType;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Utility.STFileUtil;

import java.awt.Rectangle;
import java.text.DecimalFormat;

/**
 * A general, beta-phase transform with two inputs and no output layers. It produces the numbered
 * attribute columns it adds to the input polygon table and the files it writes under
 * OutputFolderPath.
 */
public class STSSUROSoilLayers extends STTransformVector 
  {
  //////////////////////////////////////////////////////////////////
  static private final double SECONDS_PER_DAY = 24*60*60;
  //////////////////////////////////////////////////////////////////
  static private final int MUKEY_INDEX = 0;
  /**
   * These constants, including MUKEY_INDEX above, are zero-based token positions in one CSV row
   * after STFileText.SplitCSV. MapUnit, Component and Horizon setup all read rows through them, so
   * any change in the CSV's column order must be matched here.
   */
  static private final int MUSYM_INDEX = 1;
  static private final int MUNAME_INDEX = 2;
  static private final int MUKIND_INDEX = 3;
  static private final int MUACRES_INDEX = 4;
  static private final int COKEY_INDEX = 5;
  static private final int COPPCT_R_INDEX = 6;
  static private final int COMPNAME_INDEX = 7;
  static private final int CHKEY_INDEX = 8;
  static private final int HZNAME_INDEX = 9;
  /**
   * Token positions 10 and 11 have no constant and are never read.
   */
  static private final int KSAT_R_INDEX = 12;
  static private final int HZDEPT_R_INDEX = 13;
  static private final int HZDEPB_R_INDEX = 14;
  static private final int CHTGKEY_INDEX = 15;
  static private final int TEXTURE_INDEX = 16;
  static private final int TEXDESC_INDEX = 17;
  static private final int VRINDICATOR_INDEX = 18;
  static private final int TEXCL_INDEX = 19;
  static private final int FRAGVOL_R_INDEX = 20;
  //////////////////////////////////////////////////////////////////
  static private final DecimalFormat TwoDigitsAfterTheDecimal = new DecimalFormat("#.00");
  //////////////////////////////////////////////////////////////////
  private String QueryResultsFilePath = null;
  /**
   * Folder that receives SoilLayers_Info.js and every per-depth raster; file names are joined to
   * it with STFileUtil.AppendPaths.
   */
  private String OutputFolderPath = "";
  private final boolean OutputSubstrateParameterRasters = true;
  //////////////////////////////////////////////////////////////////
  private STLayerRegions TheSSURGOPolygons;
  /**
   * Built once per Process call from the polygons and the template raster's grid, then reused by
   * GetOutRaster for every attribute raster, so all output rasters share that grid.
   */
  private STRaster FeatureIndexRaster;
  //////////////////////////////////////////////////////////////////
  private String[][] SoilTypesForTexturesWithNullClassesLines = null;
  //////////////////////////////////////////////////////////////////
  private MapUnit[] TheMapUnits = new MapUnit[1000];
  /**
   * -1 means the map units have not been built; SetupMapUnits works only in that state, and
   * GetSettingsFromUI sets it back to -1. Otherwise it counts the filled leading entries of
   * TheMapUnits.
   */
  private int NumMapUnits = -1;  
  //////////////////////////////////////////////////////////////////
  private double[] BottomDepths = null;
  /**
   * Only held through its getter and setter here; the setter limits it to 0 up to but not
   * including 100.
   */
  private double HideComponentPercent = 10;
  /**
   * Table column index of SoilTypes1, the first column made by AddAttributesToSSURGOPolygons, or
   * -1 before that method has run.
   */
  private int FirstAttributeIndex = -1;
  //////////////////////////////////////////////////////////////////
  private int[] SoilTypeIndexes = null;
  /**
   * This group, together with SoilTypeIndexes above, holds one table column index per depth.
   * AddAttributesToSSURGOPolygons fills them, and Process reads them to choose which column to
   * rasterize. Each array's length equals BottomDepths.length.
   */
  private int[] FragmentRockProportionIndexes = null;
  private int[] BedrockProportionIndexes = null;
  private int[] SoilTextureProportionIndexes = null;
  private int[] KSatColumnIndexes = null;
  private int[] AirEntryTensionColumnIndexes = null;
  private int[] CampbellsbColumnIndexes = null;
  private int[] FieldCapacityColumnIndexes = null;
  private int[] WiltingPointColumnIndexes = null;
  private int[] PorosityColumnIndexes = null;
  //////////////////////////////////////////////////////////////////
  private class MySettingsPanel extends STControlPanel 
    {
    /**
     * Settings tab for the two inputs and two paths; reading it back also restarts the map-unit
     * workflow.
     */
    private STInputControl SoilPolygonsControl = null;
    private STInputControl TemplateRasterControl = null;
    private STBrowseControl OutputFolderPathControl = null;    
    private STBrowseControl QueryResultsFilePathControl = null;        
    
    /**
     * The two input controls bind to input slots 0 and 1, matching GetInputClasses. The output
     * control is flagged as a folder, so browsing picks a directory rather than a file.
     */
    public void SetSettingsToUI() throws Exception 
      {
      SoilPolygonsControl = AddInputControl("Soil Polygons From SSURGO:", 0);
      TemplateRasterControl = AddInputControl("Template Raster:", 1);
      QueryResultsFilePathControl = AddBrowseControl("Query Results File:", QueryResultsFilePath, STIO.MODE.LOAD);
      OutputFolderPathControl = AddBrowseControl("Output Folder:", OutputFolderPath, STIO.MODE.SAVE);
      OutputFolderPathControl.SetContainsFolderPath(true);
      UpdateBounds();
      }
      
    /**
     * Copies the controls back into the inputs and path fields, then hides the settings dialog
     * before opening the edit dialog.
     */
    public void GetSettingsFromUI() throws Exception 
      {
      SetInput(0, SoilPolygonsControl);
      SetInput(1, TemplateRasterControl);
      OutputFolderPath = OutputFolderPathControl.GetText();
      QueryResultsFilePath = QueryResultsFilePathControl.GetText();
      STSettingsDialog TheDialog = (STSettingsDialog) GetParentDialog();
      TheDialog.setVisible(false);
      // Resetting these three fields makes the next SetupMapUnits call rebuild the map units from
      // the newly chosen polygons and CSV. It also makes Process do nothing until new depths are
      // set.
      TheMapUnits = new MapUnit[1000];
      NumMapUnits = -1;  
      BottomDepths = null;
      // The edit dialog is created with the process held by the settings dialog that was just
      // hidden.
      STSSURGOEditDialog TheDialog2 = new STSSURGOEditDialog(null, false, TheDialog.GetProcess());
      TheDialog2.setVisible(true);
      }
    } 
  /////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////
  private int GetColumnIndex(STTable TheAttributes, STColumn.COLUMN_TYPE TheType, String Name) throws Exception 
    {
    // Returns the index of the named column, and appends a new column of the given type at the end
    // when none exists. On a rerun, columns made earlier are reused and their cells overwritten
    // rather than duplicated.
    int TheIndex = TheAttributes.GetColumnIndexByName(Name);
    if (TheIndex == -1) TheIndex = TheAttributes.InsertColumn(-1, TheType, Name);
    return TheIndex;  
    }
    
  /**
   * Writes each map unit's per-depth values onto every polygon row it matches, creating ten
   * numbered columns per depth as needed. Throws when the MUKEY column lookup fails. Nothing is
   * written when BottomDepths is null, and rows that match no map unit keep whatever their cells
   * held.
   */
  private void AddAttributesToSSURGOPolygons() throws Exception
    {
    STTable TheAttributes = TheSSURGOPolygons.GetTable();
    int MyKeyColumnIndex = TheAttributes.GetColumnIndexByName("MUKEY");
    if (MyKeyColumnIndex != -1)
      {
      STColumn MapKeyColumn = TheAttributes.GetColumn(MyKeyColumnIndex);  
      String[] MapKeys = MapKeyColumn.GetStringArray();
      // Stays null when the polygons carry no ORIG_LABEL column. SetupMapUnits leaves every unit's
      // label null in that same case, so the label test below is settled by its first operand.
      String[] GeologyOriginalLabels = null;
      {
      int GeologyOriginalLabelColumnIndex = TheAttributes.GetColumnIndexByName("ORIG_LABEL");
      if (GeologyOriginalLabelColumnIndex != -1) 
        {
        STColumn GeologyOriginalLabelColumn = TheAttributes.GetColumn(GeologyOriginalLabelColumnIndex);  
        GeologyOriginalLabels = GeologyOriginalLabelColumn.GetStringArray();
        }     
      }
      // Without BottomDepths no columns are created or filled, even though the MUKEY check has
      // passed.
      if (BottomDepths != null)
        {
        int NumDepths = BottomDepths.length;
        //------------------------------------------------------------------------------------------
        STColumn[] SoilTypeIDColumns = new STColumn[NumDepths];
        STColumn[] SoilTextureProportionsColumns = new STColumn[NumDepths];
        STColumn[] FragmentRockColumns = new STColumn[NumDepths];
        STColumn[] BedrockProportionsColumns = new STColumn[NumDepths];
        STColumn[] KSatColumns = new STColumn[NumDepths];
        STColumn[] AirEntryTensionColumns = new STColumn[NumDepths];
        STColumn[] CampbellsbColumns = new STColumn[NumDepths];
        STColumn[] FieldCapacityColumns = new STColumn[NumDepths];
        STColumn[] WiltingPointColumns = new STColumn[NumDepths];
        STColumn[] PorosityColumns = new STColumn[NumDepths];
        //------------------------------------------------------------------------------------------
        SoilTypeIndexes = new int[NumDepths];
        SoilTextureProportionIndexes = new int[NumDepths];
        FragmentRockProportionIndexes = new int[NumDepths];
        BedrockProportionIndexes = new int[NumDepths];
        KSatColumnIndexes = new int[NumDepths];
        AirEntryTensionColumnIndexes = new int[NumDepths];
        CampbellsbColumnIndexes = new int[NumDepths];
        FieldCapacityColumnIndexes = new int[NumDepths];
        WiltingPointColumnIndexes = new int[NumDepths];
        PorosityColumnIndexes = new int[NumDepths];
        //------------------------------------------------------------------------------------------
        FirstAttributeIndex = -1;
        //------------------------------------------------------------------------------------------
        for (int DepthIndex = 0; DepthIndex<NumDepths; DepthIndex++)
          {
          // Column names carry a 1-based depth suffix: three bottom depths give SoilTypes1 to
          // SoilTypes3, FragProp1 to FragProp3 and so on. Soil type IDs go into integer columns;
          // every other parameter goes into a double column.
          SoilTypeIndexes[DepthIndex] = GetColumnIndex(TheAttributes, STColumn.COLUMN_TYPE.INTEGER, "SoilTypes"+(DepthIndex+1));
          SoilTypeIDColumns[DepthIndex] = TheAttributes.GetColumn(SoilTypeIndexes[DepthIndex]);
          // Records the index of SoilTypes1, since depth 0 is the first to reach this line.
          if (FirstAttributeIndex == -1) FirstAttributeIndex = SoilTypeIndexes[DepthIndex];
          //------------------------------------------------------------------------------------------
          FragmentRockProportionIndexes[DepthIndex] = GetColumnIndex(TheAttributes, STColumn.COLUMN_TYPE.DOUBLE, "FragProp"+(DepthIndex+1));
          FragmentRockColumns[DepthIndex] = TheAttributes.GetColumn(FragmentRockProportionIndexes[DepthIndex]);  
          //------------------------------------------------------------------------------------------
          SoilTextureProportionIndexes[DepthIndex] = GetColumnIndex(TheAttributes, STColumn.COLUMN_TYPE.DOUBLE, "SoiProp"+(DepthIndex+1));
          SoilTextureProportionsColumns[DepthIndex] = TheAttributes.GetColumn(SoilTextureProportionIndexes[DepthIndex]);    
          //------------------------------------------------------------------------------------------
          BedrockProportionIndexes[DepthIndex] = GetColumnIndex(TheAttributes, STColumn.COLUMN_TYPE.DOUBLE, "RockProp"+(DepthIndex+1));
          BedrockProportionsColumns[DepthIndex] = TheAttributes.GetColumn(BedrockProportionIndexes[DepthIndex]);    
          //------------------------------------------------------------------------------------------
          KSatColumnIndexes[DepthIndex] = GetColumnIndex(TheAttributes, STColumn.COLUMN_TYPE.DOUBLE, "KSat"+(DepthIndex+1));
          KSatColumns[DepthIndex] = TheAttributes.GetColumn(KSatColumnIndexes[DepthIndex]);   
          //------------------------------------------------------------------------------------------
          AirEntryTensionColumnIndexes[DepthIndex] = GetColumnIndex(TheAttributes, STColumn.COLUMN_TYPE.DOUBLE, "AirTension"+(DepthIndex+1));
          AirEntryTensionColumns[DepthIndex] = TheAttributes.GetColumn(AirEntryTensionColumnIndexes[DepthIndex]);   
          //------------------------------------------------------------------------------------------
          CampbellsbColumnIndexes[DepthIndex] = GetColumnIndex(TheAttributes, STColumn.COLUMN_TYPE.DOUBLE, "Campbellsb"+(DepthIndex+1));
          CampbellsbColumns[DepthIndex] = TheAttributes.GetColumn(CampbellsbColumnIndexes[DepthIndex]);   
          //------------------------------------------------------------------------------------------
          FieldCapacityColumnIndexes[DepthIndex] = GetColumnIndex(TheAttributes, STColumn.COLUMN_TYPE.DOUBLE, "FieldCap"+(DepthIndex+1));
          FieldCapacityColumns[DepthIndex] = TheAttributes.GetColumn(FieldCapacityColumnIndexes[DepthIndex]);  
          //------------------------------------------------------------------------------------------
          WiltingPointColumnIndexes[DepthIndex] = GetColumnIndex(TheAttributes, STColumn.COLUMN_TYPE.DOUBLE, "WiltPoint"+(DepthIndex+1));
          WiltingPointColumns[DepthIndex] = TheAttributes.GetColumn(WiltingPointColumnIndexes[DepthIndex]);     
          //------------------------------------------------------------------------------------------
          PorosityColumnIndexes[DepthIndex] = GetColumnIndex(TheAttributes, STColumn.COLUMN_TYPE.DOUBLE, "Porosity"+(DepthIndex+1));
          PorosityColumns[DepthIndex] = TheAttributes.GetColumn(PorosityColumnIndexes[DepthIndex]);  
          }  
        //------------------------------------------------------------------------------------------
        for (int RowIndex = 0; RowIndex<MapKeys.length; RowIndex++)
          {          
          // Every map unit is tested against every row, so the cost is rows times map units. When
          // several units match one row, the last one's values remain.
          for (int MapUnitIndex = 0; MapUnitIndex<NumMapUnits; MapUnitIndex++)
            {
            MapUnit TheMapUnit = TheMapUnits[MapUnitIndex];
            // A unit matches on map key alone when its label is null; otherwise the row's
            // ORIG_LABEL must equal it too. For example, a row with key 123 and label A matches
            // unit (123, A) but not its copy (123, B).
            if ((TheMapUnit.MapUnitKey.equals(MapKeys[RowIndex])) &&
               ((TheMapUnit.GeologyOriginalLabel == null) || (TheMapUnit.GeologyOriginalLabel.equals(GeologyOriginalLabels[RowIndex]))))
              {
              for (int DepthIndex = 0; DepthIndex<NumDepths; DepthIndex++)
                {
                STSoilType TheSoilType = TheMapUnit.DominantSoilTypes[DepthIndex];
                // A missing dominant soil type leaves that row's SoilTypes cell untouched. The
                // numeric parameters below are written regardless, as 0.0 where the unit's array
                // entry was never set.
                if (TheMapUnit.DominantSoilTypes[DepthIndex] != null)
                  {
                  if (RowIndex == 52)  
                    {
                    int i = 12;
                    }
                  int ID = TheSoilType.GetID();
                  if (ID == 0)
                    {
                    int i = 12;
                    }
                  SoilTypeIDColumns[DepthIndex].SetCell(RowIndex, ID);
                  }
                SoilTextureProportionsColumns[DepthIndex].SetCell(RowIndex, Double.valueOf(TheMapUnit.SoilTextureProportions[DepthIndex]));
                FragmentRockColumns[DepthIndex].SetCell(RowIndex, Double.valueOf(TheMapUnit.FragmentRockProportions[DepthIndex])); 
                BedrockProportionsColumns[DepthIndex].SetCell(RowIndex, Double.valueOf(TheMapUnit.BedrockProportions[DepthIndex])); 
                KSatColumns[DepthIndex].SetCell(RowIndex, Double.valueOf(TheMapUnit.TheKSats[DepthIndex])); 
                AirEntryTensionColumns[DepthIndex].SetCell(RowIndex, Double.valueOf(TheMapUnit.AirEntryTensions[DepthIndex])); 
                CampbellsbColumns[DepthIndex].SetCell(RowIndex, Double.valueOf(TheMapUnit.Campbellsbs[DepthIndex])); 
                FieldCapacityColumns[DepthIndex].SetCell(RowIndex, Double.valueOf(TheMapUnit.FieldCapacitys[DepthIndex])); 
                WiltingPointColumns[DepthIndex].SetCell(RowIndex, Double.valueOf(TheMapUnit.WiltingPoints[DepthIndex])); 
                PorosityColumns[DepthIndex].SetCell(RowIndex, Double.valueOf(TheMapUnit.Porosities[DepthIndex])); 
                }  
              }
            }    
          }
        }
      }
    else
      {
      throw new Exception("Sorry, the MUKEY column could not be found in the SSURGO polygon file");
      }
    }
    
  /**
   * Treats null, the empty string and the literal text NULL as missing. Every CSV token is checked
   * with it before parsing, so a missing field keeps the field's default instead of failing in
   * Double.parseDouble.
   */
  private boolean IsValid(String Text)
    {
    boolean Flag = true;
    if (Text == null) return false;
    if (Text.equals("")) Flag = false;
    if (Text.equals("NULL")) Flag = false;
    return Flag;
    }
    
  /**
   * Maps a texture code to a soil class using a two-column CSV in the user's SoilTypes settings
   * folder. The file is read on the first call and cached for the life of the object, and its
   * first line is skipped as a header. Both columns are stripped of double quotes and lowercased,
   * and the code is lowercased too, so matching ignores case. Returns the class from the first
   * matching row, or null for a null code or no match.
   */
  private String GetSoilTypeForNULLTextureCode(String TextureCode) throws Exception
    {
    String SoilType = null;
    if (SoilTypesForTexturesWithNullClassesLines == null)
      {
      String SoilTypesForTexturesWithNullClassesFilePath = STApp.GetUserSettingPath("SoilTypes") + "//SoilTypesForTexturesWithNullClasses.csv";  
      String[] TheLines = STFileText.LoadLines(SoilTypesForTexturesWithNullClassesFilePath, -1, STFileText.CHARSET.ASCII);
      // Sized one less than the line count because the header row is dropped; each entry is a
      // {texture, class} pair.
      SoilTypesForTexturesWithNullClassesLines = new String[TheLines.length-1][];
      for (int i = 1; i<TheLines.length; i++)
        {
        // A plain comma split: a quoted field that contains a comma is divided, and a line with no
        // comma makes Tokens[1] throw.
        String[] Tokens = TheLines[i].split(",");  
        SoilTypesForTexturesWithNullClassesLines[i-1] = new String[2];
        String Texture = Tokens[0];
        Texture = Texture.replace("\"","");
        Texture = Texture.toLowerCase();
        SoilTypesForTexturesWithNullClassesLines[i-1][0] = Texture;
        String Class = Tokens[1];
        Class = Class.replace("\"","");
        Class = Class.toLowerCase();
        SoilTypesForTexturesWithNullClassesLines[i-1][1] = Class;
        }
      }  
    if (TextureCode != null)
      {
      TextureCode = TextureCode.toLowerCase();
      // The loop stops at the first match, so an earlier row wins over a later row with the same
      // texture.
      for (int i = 0; (i<SoilTypesForTexturesWithNullClassesLines.length) && (SoilType == null); i++)
        {
        if (SoilTypesForTexturesWithNullClassesLines[i][0].equals(TextureCode))
          {
          SoilType = SoilTypesForTexturesWithNullClassesLines[i][1];
          }
        }
      }
    return SoilType;
    }
    
  /**
   * Rasterizes one attribute column of the polygons onto FeatureIndexRaster's grid, so Process
   * must build that raster first. The column index is set on the shared STToRaster before each
   * call, which lets one transform serve every attribute. Soil type IDs pass ConvertToInt as true
   * to get an integer raster.
   */
  private STRaster GetOutRaster(STToRaster TheToRasterTransform, int AttributeColumnIndex, boolean ConvertToInt) throws Exception
    {
    TheToRasterTransform.SetAttributeColumnIndex(AttributeColumnIndex);
    STRaster TheRaster = TheToRasterTransform.ToRasterFromAttributeExact(TheSSURGOPolygons, FeatureIndexRaster, null);
    if (ConvertToInt)
      {
      TheRaster = STDataType.ConvertToInt(TheRaster);
      }
    return TheRaster;
    }
    
  private void WriteRaster(STRaster TheRaster, String FilePrefix, int i) throws Exception
    {    
    // Depth index i is written 1-based, so i = 0 with the prefix SoilLayer_KSat becomes
    // SoilLayer_KSat1.tif inside OutputFolderPath, matching the column suffixes.
    String Temp = STFileUtil.AppendPaths(OutputFolderPath, FilePrefix + (i+1) + ".tif");
    STFileManager.SaveToFile(Temp, TheRaster, false);
    }
    
  /**
   * Rasterizes and then saves in one step; the raster is not returned to the caller.
   */
  private void WriteOutRaster(STToRaster TheToRasterTransform, int  AttributeColumnIndex, String FilePrefix, int i, boolean ConvertToInt) throws Exception
    {
    STRaster TheRaster = GetOutRaster(TheToRasterTransform, AttributeColumnIndex, ConvertToInt);
    WriteRaster(TheRaster, FilePrefix, i);
    } 
  //////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////
  public STBase.PHASE GetPhase()
    {
    return STBase.PHASE.BETA;
    }
    
  /**
   * Nests this class's values in an object named STSSUROSoilLayers after the base properties, and
   * ReadProperties looks for the same name. Map units and HideComponentPercent are not saved, so a
   * loaded object starts with no map units.
   */
  public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
    super.WriteProperties(TheWriter);
    TheWriter.OpenObject("STSSUROSoilLayers");
    TheWriter.Write("QueryResultsFilePath", QueryResultsFilePath);
    TheWriter.Write("OutputFolderPath", OutputFolderPath);
    TheWriter.Write("BottomDepths", BottomDepths);
    TheWriter.CloseObject();
    }

  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
    super.ReadProperties(ParentNode);
    STJSONReaderNode MyNode = ParentNode.GetChildNode("STSSUROSoilLayers");
    // When the node is absent, every field keeps its current value. Each Get is also given the
    // current value as its fallback.
    if (MyNode != null)
      {
      QueryResultsFilePath = MyNode.Get("QueryResultsFilePath",QueryResultsFilePath);
      OutputFolderPath = MyNode.Get("OutputFolderPath",OutputFolderPath);
      BottomDepths = MyNode.Get("BottomDepths",BottomDepths);
      }
    }
    
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception 
    {  
    super.AddSettingsPanels(TheDialog);
    TheDialog.AddTabPanel("Files", new MySettingsPanel(), true);
    // Run stays disabled in the settings dialog; the Files tab's GetSettingsFromUI opens the edit
    // dialog instead.
    TheDialog.SetRunEnabled(false);
    }

  public String GetMenuItemText()
    {
    return "SSURGO Soil Layers...";
    }
    
  public int GetNumInputs()
    {
    return 2;
    }
    
  /**
   * Slot 0 takes a regions layer (the SSURGO polygons) and slot 1 a raster layer (the template);
   * any other index gives null.
   */
  public Class[] GetInputClasses(int Index) throws Exception
    {
    Class[] Result = null;
    switch (Index)
      {
      case 0:  Result = new Class[] {STLayerRegions.class}; break;
      case 1:  Result = new Class[] {STLayerRaster.class}; break;
      }     
    return Result;
    }
    
  public int GetNumOutputs()
    {
    return 0;
    }
    
  /**
   * Does nothing beyond showing progress when BottomDepths is null. Otherwise the order of steps
   * matters. The feature index raster must exist before any GetOutRaster call.
   * AddAttributesToSSURGOPolygons must fill the column index arrays before the raster loop reads
   * them. The info file is opened first and closed only after all rasters are written.
   */
  public void Process() throws Exception 
    {
    StartProgress("Running", "");
    try
      {
      TheSSURGOPolygons = (STLayerRegions) GetInput(0);  
      STLayerRaster TemplateLayerRaster = (STLayerRaster) GetInput(1);   
      if (BottomDepths != null)
        {
        //////////////////////////////////////////////////////////////////////////////////////
        UpdateProgress("Creating Raster Output", 0, 3+BottomDepths.length, 2);
        // One STToRaster is set up here for exact rasterization without its own progress dialog,
        // and it is reused for every attribute.
        STToRaster TheToRasterTransform = new STToRaster();
        TheToRasterTransform.SetProgressDialogEnabled(false);
        TheToRasterTransform.SetAttributeColumnIndex(FirstAttributeIndex);
        TheToRasterTransform.SetExact(true);
        //////////////////////////////////////////////////////////////////////////////////////
        if (TemplateLayerRaster == null)
          {
          throw new Exception("Sorry, we cannot create soil rasters without a template raster.");
          }
        //////////////////////////////////////////////////////////////////////////////////////
        STRaster TemplateRaster = TemplateLayerRaster.GetRaster();
        //////////////////////////////////////////////////////////////////////////////////////
        STRaster TheRaster = new STRaster();
        // The working raster copies the template's grid and other properties but not its cells,
        // and is typed INT32. The feature index raster is derived from it.
        TheRaster.CopyPropertiesButNotData(TemplateRaster);
        TheRaster.SetDataType(STRaster.DATA_TYPE.INT32);
        //////////////////////////////////////////////////////////////////////////////////////
        FeatureIndexRaster = TheToRasterTransform.GetFeatureIndexRaster(TheSSURGOPolygons, TheRaster);
        //////////////////////////////////////////////////////////////////////////////////////
        UpdateProgress("Writing out SoilLayersInfo.js file", 0, 3+BottomDepths.length, 1);
        // SoilLayers_Info.js holds a single object containing the BottomDepths array.
        STJSONWriter TheWriter = new STJSONWriter();
        String Temp = STFileUtil.AppendPaths(OutputFolderPath, "SoilLayers_Info.js");
        TheWriter.Open(Temp);
        TheWriter.OpenObject();
          TheWriter.Write("BottomDepths", BottomDepths);
        TheWriter.CloseObject();
        //////////////////////////////////////////////////////////////////////////////////////
        UpdateProgress("Adding Attributes To Polygons", 0, 3+BottomDepths.length, 0);
        // Must come before the loop, because it creates or finds the per-depth columns and fills
        // the index arrays used below.
        AddAttributesToSSURGOPolygons();
        //////////////////////////////////////////////////////////////////////////////////////
        UpdateProgress("Writing out substrate parameter files", 0, 3+BottomDepths.length, 0);
        //////////////////////////////////////////////////////////////////////////////////////
        for (int i = 0; i<BottomDepths.length; i++)
          {
          // Progress totals 3 plus the depth count; with three depths the total is 6, and this
          // loop reports 4, 5 and 6.
          UpdateProgress("Creating Raster Output", 0, 3+BottomDepths.length, 4+i);
          // Eight rasters are written per depth, and only the soil type raster is converted to
          // integers. The texture and bedrock proportion columns are filled on the table but not
          // rasterized here.
          WriteOutRaster(TheToRasterTransform, SoilTypeIndexes[i], "SoilLayer_SoilType", i, true);
          WriteOutRaster(TheToRasterTransform, FragmentRockProportionIndexes[i], "SoilLayer_FragmentRockProportion", i, false);
          WriteOutRaster(TheToRasterTransform, KSatColumnIndexes[i], "SoilLayer_KSat", i, false);
          WriteOutRaster(TheToRasterTransform, PorosityColumnIndexes[i], "SoilLayer_Porosity", i, false);
          WriteOutRaster(TheToRasterTransform, CampbellsbColumnIndexes[i], "SoilLayer_Campbellsb", i, false);
          WriteOutRaster(TheToRasterTransform, AirEntryTensionColumnIndexes[i], "SoilLayer_AirEntryTension", i, false);
          WriteOutRaster(TheToRasterTransform, FieldCapacityColumnIndexes[i], "SoilLayer_FieldCapacity", i, false);
          WriteOutRaster(TheToRasterTransform, WiltingPointColumnIndexes[i], "SoilLayer_WiltingPoint", i, false);  
          }
        TheWriter.Close();
        }  
      } 
    catch (Exception e)
	    {
      // Rethrows unchanged; the finally block closes the progress display whether Process succeeds
      // or fails.
      throw e;
      }
	  finally
	    {
	    EndProgress();
	    }
    }
    
  public STTransform.TYPE GetTransformType()
    {
    return STTransform.TYPE.GENERAL;
    }
  //////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////
  public STSSUROSoilLayers() throws Exception
    {
    SetName("SSURGO Soil Layers");
    // The default query-results CSV lives in the user's SoilTypes settings folder; the settings
    // panel or ReadProperties can replace it.
    QueryResultsFilePath = STApp.GetUserSettingPath("SoilTypes") + "/SoilsData_fragvol_5.csv";
    }
  //////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////
  public class MapUnit
    {
    String MapUnitKey;
    String MapUnitSymbol;
    String Name;
    /**
     * Holds NumComponents filled entries; it starts with room for ten and doubles in
     * AddComponents.
     */
    Component[] TheComponents;
    int NumComponents = 0;
    /**
     * SetupMapUnits sets these from the polygon table's ORIG_LABEL and ROCKTYPE1 columns; they
     * stay null when that table has no ORIG_LABEL column.
     */
    String GeologyOriginalLabel;
    String GeologyRockType;
    int LeftPixelX;
    /**
     * Per-depth results indexed by depth, with room for ten depths. AddAttributesToSSURGOPolygons
     * reads entries 0 to BottomDepths.length - 1, so BottomDepths can have at most ten entries.
     */
    STSoilType[] DominantSoilTypes = new STSoilType[10];
    double[]  SoilTextureProportions = new double[10];
    double[] FragmentRockProportions = new double[10];
    double[] BedrockProportions = new double[10];
    double[] TheKSats = new double[10];
    double[] AirEntryTensions = new double[10];
    double[] Campbellsbs = new double[10];
    double[] FieldCapacitys = new double[10];
    double[] WiltingPoints = new double[10];
    double[] Porosities = new double[10];

    public String toString()
      {
      return MapUnitKey + ", " + Name;
      }
      
    public MapUnit() 
      {
      TheComponents = new Component[10];
      }
      
    /**
     * Copies the identity and geology fields and deep copies of the components, with the component
     * array trimmed to NumComponents. The per-depth result arrays are not copied, so the clone
     * starts with fresh nulls and zeros. On an exception the error is reported and the partly
     * filled clone is returned.
     */
    public MapUnit CopyConstructor()
      {
      MapUnit TheClone = null;
      try
        {
        TheClone = new MapUnit();
        TheClone.MapUnitKey = MapUnitKey;
        TheClone.MapUnitSymbol = MapUnitSymbol;
        TheClone.Name = Name;
        TheClone.GeologyOriginalLabel = GeologyOriginalLabel;
        TheClone.GeologyRockType = GeologyRockType;
        TheClone.TheComponents = new Component[NumComponents];
        TheClone.NumComponents = NumComponents;
        for (int i = 0; i<NumComponents; i++)
          {
          TheClone.TheComponents[i] = (Component) TheComponents[i].clone();
          }
        }
      catch(Exception e)
        {
        STReport.Error(e);
        }
      return TheClone;
      }
      
    /**
     * Takes the unit's identity from its first CSV row; AddComponents adds the components
     * separately.
     */
    public void Setup(String[] Tokens)
      {
      MapUnitKey = Tokens[MUKEY_INDEX];
      MapUnitSymbol = Tokens[MUSYM_INDEX];
      Name = Tokens[MUNAME_INDEX];
      }
      
    /**
     * Used for map keys that have no rows in the CSV: one 100 percent bedrock component with no
     * horizons.
     */
    public void SetupBedRock(String NewMapUnitKey)
      {
      MapUnitKey = NewMapUnitKey;
      MapUnitSymbol = "Bedrock";
      Name = "Bedrock";
      TheComponents[0] = new Component();
      TheComponents[0].SetupBedrock();
      NumComponents = 1;
      }
      
    /**
     * Consumes the consecutive CSV rows that share this row's MUKEY, one component per run of
     * equal COKEY values. Returns the index of the first row with a different key, or the line
     * count. A map unit's rows must be contiguous, and so must each component's rows within it.
     * Tokens must be the split of TheLines[LineIndex].
     */
    public int AddComponents(String[] Tokens, String[] TheLines, int LineIndex)  throws Exception
      {
      String CurrentMapUnitKey = Tokens[MUKEY_INDEX];
      // Starting from zero means a repeated call replaces, rather than extends, the components
      // already read.
      NumComponents = 0;
      while (LineIndex<TheLines.length && (Tokens[MUKEY_INDEX].equals(CurrentMapUnitKey)))
        {
        // Doubles capacity when full, for example from 10 to 20 on the eleventh component.
        if (TheComponents.length == NumComponents)
          {
          Component[] NewComponents = new Component[NumComponents*2];
          for (int i = 0; i<NumComponents; i++)
            {
            NewComponents[i] = TheComponents[i];
            }
          TheComponents = NewComponents;
          }
        TheComponents[NumComponents] = new Component();
        TheComponents[NumComponents].Setup(Tokens);
        NumComponents++;
        // AddHorizons moves past every row of this component and returns the next unread line.
        // That line is split again below because the Tokens held here still describe the old row.
        LineIndex = TheComponents[NumComponents-1].AddHorizons(Tokens, TheLines, LineIndex);
        if (LineIndex<TheLines.length)
          {
          Tokens = STFileText.SplitCSV(TheLines[LineIndex], '"');   
          }
        }
      return LineIndex;
      }
    }
  //////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////
  public class Component
    {
    String Name;
    String Key;
    /**
     * The component's share of the map unit, read from the COPPCT_R field; 100 for bedrock.
     */
    double Percent;
    Horizon[] Horizons;
    int NumHorizons;
    double LeftColumnX = -1;
    double ColumnWidth = -1;
    
    /**
     * Deep copy: horizons are cloned one by one into an array trimmed to NumHorizons.
     */
    public Object clone()
      {
      Component TheClone = null;
      try
        {
        TheClone = new Component();
        TheClone.Name = Name;
        TheClone.Key = Key;
        TheClone.Percent = Percent;
        TheClone.NumHorizons = NumHorizons;
        TheClone.LeftColumnX = LeftColumnX;
        TheClone.ColumnWidth = ColumnWidth;
        TheClone.Horizons = new Horizon[NumHorizons];
        for (int i = 0; i<NumHorizons; i++)
          {
          TheClone.Horizons[i] = (Horizon) Horizons[i].clone();
          }
        }
      catch(Exception e)
        {
        STReport.Error(e);
        }
      return TheClone;
      }
    
    public Component() 
      {
      // Room for 100 horizons. AddHorizons never grows this array, so one component can hold at
      // most 100 accepted horizons.
      Horizons = new Horizon[100];
      }
    
    public void Setup(String[] Tokens)
      {
      Key = Tokens[COKEY_INDEX];
      Name = Tokens[COMPNAME_INDEX];
      // Double.parseDouble throws on an empty or non-numeric percent such as NULL, and the
      // exception propagates up to SetupMapUnits.
      Percent = Double.parseDouble(Tokens[COPPCT_R_INDEX]);
      }
      
    public void SetupBedrock()
      {
      Key = "Bedrock";
      Name = "Bedrock";
      Percent = 100;
      NumHorizons = 0;
      }
      
    /**
     * Reads consecutive rows that share this row's COKEY into horizons. Returns the index of the
     * first row of the next component, or the line count. Each row advances LineIndex by one
     * whether or not its horizon is kept.
     */
    public int AddHorizons(String[] Tokens, String[] TheLines, int LineIndex) throws Exception
      {
      String CurrentComponentKey = Tokens[COKEY_INDEX];
      NumHorizons = 0;
      while (LineIndex<TheLines.length && (Tokens[COKEY_INDEX].equals(CurrentComponentKey)))
        {
        // A new horizon is tried in the next free slot. If Setup rejects it, the slot is cleared
        // and reused by the following row, so the first NumHorizons entries are always accepted
        // horizons.
        Horizons[NumHorizons] = new Horizon();
        boolean Valid = Horizons[NumHorizons].Setup(Tokens);
        if (Valid)
          {
          NumHorizons++;
          }
        else
          {
          Horizons[NumHorizons] = null;
          }
        LineIndex++;
        if (LineIndex<TheLines.length)
          {
          Tokens = STFileText.SplitCSV(TheLines[LineIndex], '"');   
          }
        }
      return LineIndex;
      }
    }
  //////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////
  public class Horizon
    {
    private String Name = null;
    private String Texture = null;
    private String TextureClass = null;
    private String Description = null;
    /**
     * Depths are stored in meters; -1 means the CSV field was missing.
     */
    private double TopDepthInMeters = -1;
    private double BottomDepthInMeters = -1;
    /**
     * Stays 0 when the fragment volume is missing or cannot be parsed.
     */
    private double FragmentVolumeProportion = 0;
    /**
     * -1 marks a missing KSat.
     */
    private double KSatInMetersPerDay = -1;
    /**
     * clone passes on this same Rectangle object rather than a new one.
     */
    Rectangle DrawnRect = null;
    
    public Object clone()
      {
      Horizon TheClone = null;
      try
        {
        TheClone = new Horizon();
        TheClone.Name = Name;
        TheClone.Texture = Texture;
        TheClone.TextureClass = TextureClass;
        TheClone.Description = Description;
        TheClone.TopDepthInMeters = TopDepthInMeters;
        TheClone.BottomDepthInMeters = BottomDepthInMeters;
        TheClone.FragmentVolumeProportion = FragmentVolumeProportion;
        TheClone.KSatInMetersPerDay = KSatInMetersPerDay;
        TheClone.DrawnRect = DrawnRect;
        }
      catch(Exception e)
        {
        STReport.Error(e);
        }
      return TheClone;
      }

    /**
     * Fills the horizon from one CSV row and reports whether it should be kept. A horizon is
     * rejected only when it has no usable texture class and the texture lookup gives null or
     * ignore. A rejected horizon skips the fragment and KSat parsing but may already hold its
     * name, texture and depths.
     */
    public boolean Setup(String[] Tokens) throws Exception
      {
      boolean Valid = true;
      //////////////////////////////////////////////////////////////////////////////////////
      if (IsValid(Tokens[HZNAME_INDEX])) Name = Tokens[HZNAME_INDEX]; 
      // Text fields are copied only when present, so missing ones stay null.
      if (IsValid(Tokens[TEXDESC_INDEX])) Description = Tokens[TEXDESC_INDEX];
      if (IsValid(Tokens[TEXTURE_INDEX])) Texture = Tokens[TEXTURE_INDEX];
      if (IsValid(Tokens[TEXCL_INDEX])) TextureClass = Tokens[TEXCL_INDEX];    
      //////////////////////////////////////////////////////////////////////////////////////    
      if (IsValid(Tokens[HZDEPT_R_INDEX])) TopDepthInMeters = Double.parseDouble(Tokens[HZDEPT_R_INDEX]) / 100.0;
      // Depths arrive in centimeters, so 25 becomes 0.25 m. A non-numeric depth throws.
      if (IsValid(Tokens[HZDEPB_R_INDEX])) BottomDepthInMeters = Double.parseDouble(Tokens[HZDEPB_R_INDEX]) / 100.0;
      //////////////////////////////////////////////////////////////////////////////////////  
      if ((TextureClass == null) || (TextureClass.equals("NULL")))
        {
        // A missing class is looked up from the texture code in the cached table. A null result,
        // or the class ignore, rejects the horizon.
        TextureClass = GetSoilTypeForNULLTextureCode(Texture);
        if ((TextureClass == null) || (TextureClass.equals("ignore")))
          {
          Valid = false;
          }
        }
      //////////////////////////////////////////////////////////////////////////////////////  
      if (Valid)
        {
        // Reduces the class to a base texture name by dropping size words. For example, very fine
        // sandy loam loses fine and very, leaving two leading spaces that the collapsing and trim
        // turn into sandy loam. Each of the three collapses halves runs of spaces, and the class
        // rock is renamed bedrock.
        TextureClass = TextureClass.toLowerCase();
        TextureClass = TextureClass.replace("coarse","");
        TextureClass = TextureClass.replace("fine","");
        TextureClass = TextureClass.replace("very","");
        TextureClass = TextureClass.replace("  "," ");
        TextureClass = TextureClass.replace("  "," ");
        TextureClass = TextureClass.replace("  "," ");
        TextureClass = TextureClass.trim();
        if (TextureClass.equals("rock")) TextureClass = "bedrock";
        //////////////////////////////////////////////////////////////////////////////////////
        try
          {
          if (IsValid(Tokens[FRAGVOL_R_INDEX]))   
            {
            double FragmentVolumePercent = Double.parseDouble(Tokens[FRAGVOL_R_INDEX]);
            // Percent to fraction: 35 becomes 0.35. A parse failure is swallowed here and leaves
            // the proportion at 0.
            FragmentVolumeProportion = FragmentVolumePercent/100.0;
            }
          }
        catch (Exception e)
          {
          int i = 12;
          }
        if (IsValid(Tokens[KSAT_R_INDEX])) 
          {
          // KSat arrives in micrometers per second. For example, 10 micrometers per second is
          // 0.00001 m/s, and times 86400 seconds per day that gives 0.864 m/day.
          double KSatInMicrometersPerSecond = Double.parseDouble(Tokens[KSAT_R_INDEX]);
          double KSatInMetersPerSecond = KSatInMicrometersPerSecond/1000000.0;
          KSatInMetersPerDay = KSatInMetersPerSecond * SECONDS_PER_DAY;
          }
        }
      return Valid;  
      }
    
    public String GetName()
      {
      return Name;
      }
      
    public String GetTexture()
      {
      return Texture;
      }
    
    public String GetTextureClass()
      {
      return TextureClass;
      }
    
    public String GetDescription()
      {
      return Description;
      }
      
    public double GetTopDepthInMeters()
      {
      return TopDepthInMeters;
      }
      
    public double GetBottomDepthInMeters()
      {
      return BottomDepthInMeters;
      }
   
    public double GetFragmentVolumeProportion()
      {
      return FragmentVolumeProportion;
      }
      
    public double GetKSatInMetersPerDay()
      {
      return KSatInMetersPerDay;
      }
    }
  //////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////
  private int GetMapUnitIndexFromMapUnitKey(String UniqueMapKey)
    {
    // Linear search that returns the first map unit with this key, or -1. When labelled copies
    // exist, it finds the unit read from the CSV, because copies are appended after it.
    int Index = -1;
    for (int j = 0; (j<NumMapUnits) && (Index == -1); j++)
      {
      if (TheMapUnits[j].MapUnitKey.equals(UniqueMapKey))
        {
        Index = j;
        }
      }
    return Index;
    } 
   
  /**
   * Like the key search, but also requires an equal ORIG_LABEL. It calls equals on the label of
   * each unit whose key matches, so those labels must be non-null.
   */
  private int GetMapUnitIndexFromMapUnitKeyAndGeologyOriginalLabel(String UniqueMapKey, String GeologyOriginalLabel)
    {
    int Index = -1;
    for (int j = 0; (j<NumMapUnits) && (Index == -1); j++)
      {
      if (TheMapUnits[j].MapUnitKey.equals(UniqueMapKey) && (TheMapUnits[j].GeologyOriginalLabel.equals(GeologyOriginalLabel)))
        {
        Index = j;
        }
      }
    return Index;
    }     
    
  /**
   * Builds TheMapUnits from the polygon table and the query-results CSV, and only while
   * NumMapUnits is -1. Errors are reported, not thrown. A failure after the count is reset to zero
   * for CSV reading leaves NumMapUnits at zero or more, so later calls will not retry. A failure
   * before that leaves it at -1.
   */
  protected void SetupMapUnits()
    {
    if (NumMapUnits == -1) 
      {
      StartProgress("Setting up map units", "");
      try 
        {
        //////////////////////////////////////////////////////////////////////
        TheSSURGOPolygons = (STLayerRegions) GetInput(0);
        STTable TheAttributes = TheSSURGOPolygons.GetTable();
        // The key column is looked up under three names in turn: mukey, MUKEY and Mapunit Key.
        int MapKeyColumnIndex = TheAttributes.GetColumnIndexByName("mukey");
        if (MapKeyColumnIndex == -1) MapKeyColumnIndex = TheAttributes.GetColumnIndexByName("MUKEY");
        if (MapKeyColumnIndex == -1) MapKeyColumnIndex = TheAttributes.GetColumnIndexByName("Mapunit Key");
        if (MapKeyColumnIndex == -1)
          {
          throw new Exception("Sorry, we cannot find the SSURGO Map Symbols in column 2 of the SSURGO shapefile.  Please make sure the file is the correct one downloaded from SSURGO.");
          }
        //////////////////////////////////////////////////////////////////////  
        STColumn MapKeyColumn = TheAttributes.GetColumn(MapKeyColumnIndex);  
        String[] MapKeys = MapKeyColumn.GetStringArray();
        // All polygon keys are treated as selected.
        String[] SelectedMapKeys = MapKeys;
        //////////////////////////////////////////////////////////////////////  
        int NameColumnIndex = TheAttributes.GetColumnIndexByName("Name");
        // When there is no Name column, one is created as key_ORIG_LABEL. Without ORIG_LABEL the
        // label is null, so the name is key_null, as the map unit panel looks it up.
        if (NameColumnIndex == -1)
          {
          NameColumnIndex = TheAttributes.InsertColumn(-1, STColumn.COLUMN_TYPE.STRING, "Name");  
          int GeologyOriginalLabelColumnIndex = TheAttributes.GetColumnIndexByName("ORIG_LABEL");
          STColumn GeologyOriginalLabelColumn = TheAttributes.GetColumn(GeologyOriginalLabelColumnIndex);  
          String[] GeologyOriginalLabels = (GeologyOriginalLabelColumn == null) ? new String[MapKeys.length] : GeologyOriginalLabelColumn.GetStringArray();
          for (int i = 0; i<TheAttributes.GetNumRows(); i++)
            {
            String Value = MapKeys[i] + "_" + GeologyOriginalLabels[i];
            TheAttributes.SetCell(i, NameColumnIndex, Value);
            }
          }
        //////////////////////////////////////////////////////////////////////  
        String[] UniqueMapKeys = new String[MapKeys.length];
        // Collects distinct keys in first-seen order with a nested scan, which is quadratic in the
        // row count. UniqueMapKeys is sized for the worst case, where every row's key differs.
        int NumUniqueMapKeys = 0;
        for (int i = 0; i<SelectedMapKeys.length; i++)
          { 
          String TheSymbol = SelectedMapKeys[i];
          boolean Match = false;
          for (int j = 0; (j<NumUniqueMapKeys) && (!Match); j++)
            {
            if (UniqueMapKeys[j].equals(TheSymbol)) Match = true;
            }
          if (Match == false)
            {
            UniqueMapKeys[NumUniqueMapKeys] = TheSymbol;
            NumUniqueMapKeys++;
            }
          }
        //////////////////////////////////////////////////////////////////////  
        String[] TheSSURGOLines = STFileText.LoadLines(QueryResultsFilePath, -1, STFileText.CHARSET.ASCII); 
        // Starts at 1 to skip the CSV header line.
        int LineIndex = 1;
        NumMapUnits = 0;
        while (LineIndex<TheSSURGOLines.length) 
          {
          // Progress is updated only every 100 lines.
          if (LineIndex%100 == 0) UpdateProgress("Reading line " + LineIndex + " of " + TheSSURGOLines.length, 0, TheSSURGOLines.length, LineIndex);
          //////////////////////////////////////////////////////////////////////
          String[] Tokens = STFileText.SplitCSV(TheSSURGOLines[LineIndex], '"');
          // Rows whose key is on no polygon are skipped one line at a time. A matching row starts
          // a new map unit that consumes all of its contiguous rows.
          String SSUGROMapUnitKey = Tokens[MUKEY_INDEX];
          boolean Match = false;
          for (int j = 0; (j<NumUniqueMapKeys) && (!Match); j++)
            {
            if (UniqueMapKeys[j].equals(SSUGROMapUnitKey)) Match = true;
            }
          //////////////////////////////////////////////////////////////////////  
          if (Match)
            {
            //////////////////////////////////////////////////////////////////////
            if (NumMapUnits == TheMapUnits.length)  
              {
              // Doubles capacity when full, starting from the 1000 slots allocated with the field.
              MapUnit[] NewMapUnits = new MapUnit[NumMapUnits*2];
              for (int i = 0; i<NumMapUnits; i++)
                {
                NewMapUnits[i] = TheMapUnits[i];
                }
              TheMapUnits = NewMapUnits;
              }
            //////////////////////////////////////////////////////////////////////  
            TheMapUnits[NumMapUnits] = new MapUnit();
            TheMapUnits[NumMapUnits].Setup(Tokens);
            // This loop runs once, since AddComponents stops only at a different key or at the
            // end. A key whose rows appear again later in the file, after other keys, gets a
            // second MapUnit with the same key.
            while (LineIndex<TheSSURGOLines.length && (Tokens[MUKEY_INDEX].equals(SSUGROMapUnitKey)))
              {
              LineIndex = TheMapUnits[NumMapUnits].AddComponents(Tokens, TheSSURGOLines, LineIndex);
              if (LineIndex<TheSSURGOLines.length)
                {
                Tokens = STFileText.SplitCSV(TheSSURGOLines[LineIndex], '"');   
                }
              }
            //////////////////////////////////////////////////////////////////////
            NumMapUnits++;
            //////////////////////////////////////////////////////////////////////
            }
          else
            {
            LineIndex++;
            }
          }
        //////////////////////////////////////////////////////////////////////
        String ErrorString = "";
        // Each polygon key with no CSV rows becomes a bedrock map unit, and all such keys are
        // reported together in one comma-separated error message.
        for (int i = 0; i<NumUniqueMapKeys; i++)
          {
          String UniqueMapKey = UniqueMapKeys[i];
          int MapUnitIndex = GetMapUnitIndexFromMapUnitKey(UniqueMapKey);
          if (MapUnitIndex == -1) 
            {
            TheMapUnits[NumMapUnits] = new MapUnit();
            TheMapUnits[NumMapUnits].SetupBedRock(UniqueMapKey);
            NumMapUnits++;
            if (!ErrorString.equals(""))
              {
              ErrorString = ErrorString + ", ";
              }
            ErrorString = ErrorString + UniqueMapKey; 
            }
          }
        //////////////////////////////////////////////////////////////////////
        if (!ErrorString.equals("")) 
          {
          STReport.Error("Map keys were not found in the database CSV for: " + ErrorString + ".  These values will be treated as bedrock.");
          }
        //////////////////////////////////////////////////////////////////////
        int GeologyOriginalLabelColumnIndex = TheAttributes.GetColumnIndexByName("ORIG_LABEL");
        int GeologyRockTypeColumnIndex = TheAttributes.GetColumnIndexByName("ROCKTYPE1");
        int NumFeatures = TheAttributes.GetNumRows();
        //////////////////////////////////////////////////////////////////////
        if (GeologyOriginalLabelColumnIndex != -1)
          {
          // With ORIG_LABEL present, each polygon row gives the first unit for its key a label if
          // that unit has none. Otherwise it adds a labelled copy when the key and label pair is
          // new. Rows (123, A), (123, B), (123, A) give unit 123 labelled A plus one copy labelled
          // B.
          for (int RowIndex = 0; RowIndex<NumFeatures; RowIndex++)
            {
            String GeologyOriginalLabel = TheAttributes.GetStringCell(RowIndex, GeologyOriginalLabelColumnIndex);
            String GeologyRockType = TheAttributes.GetStringCell(RowIndex, GeologyRockTypeColumnIndex);
            String MapUnitKey = TheAttributes.GetStringCell(RowIndex, MapKeyColumnIndex);
            // Every polygon key has a unit by this point, either from the CSV or as bedrock, so
            // this index is not -1.
            int MapUnitIndex = GetMapUnitIndexFromMapUnitKey(MapUnitKey);
            if (TheMapUnits[MapUnitIndex].GeologyOriginalLabel == null)
              {
              TheMapUnits[MapUnitIndex].GeologyOriginalLabel = GeologyOriginalLabel;
              TheMapUnits[MapUnitIndex].GeologyRockType = GeologyRockType;
              }
            else
              {
              if (!(TheMapUnits[MapUnitIndex].GeologyOriginalLabel.equals(GeologyOriginalLabel)))
                {
                int MapUnitIndex2 = GetMapUnitIndexFromMapUnitKeyAndGeologyOriginalLabel(MapUnitKey, GeologyOriginalLabel);
                if (MapUnitIndex2 == -1) 
                  {
                  // The copy gets cloned components from the unit it is copied from, and takes
                  // this row's label and rock type.
                  TheMapUnits[NumMapUnits] = TheMapUnits[MapUnitIndex].CopyConstructor();
                  TheMapUnits[NumMapUnits].GeologyOriginalLabel = GeologyOriginalLabel;
                  TheMapUnits[NumMapUnits].GeologyRockType = GeologyRockType;
                  NumMapUnits++;
                  }
                }
              }
            }
          }
        //////////////////////////////////////////////////////////////////////
        MapUnit[] Temp = new MapUnit[NumMapUnits];
        // After a successful run, the array is trimmed to exactly NumMapUnits entries, so
        // GetMapUnits returns no trailing nulls.
        for (int i = 0; i<NumMapUnits; i++)
          {
          Temp[i] = TheMapUnits[i];
          }
        TheMapUnits = Temp;
        }
      catch(Exception e)
        {
        STReport.Error(e);
        }
      finally
        {
        EndProgress();
        } 
      }  
    }
  //////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////
  public MapUnit[] GetMapUnits()
    {
    // Returns the live array, not a copy, so changing its entries changes this object's map units.
    return TheMapUnits;
    }
  
  public int GetNumMapUnits()
    {
    return NumMapUnits;
    }
    
  public String GetOutputFolderPath()
    {
    return OutputFolderPath;
    }
    
  public void SetOutputFolderPath(String New)
    {
    OutputFolderPath = New;
    }
    
  public void SetBottomDepths(double[] New)
    {
    // Stores the caller's array itself, so later changes to it affect the columns and rasters that
    // Process makes.
    BottomDepths = New;
    }
    
  public void SetHideComponentPercent(double New) throws Exception
    {
    // Accepts 0 up to but not including 100, so 99.5 is accepted and 100 throws.
    if ((New<0) || (New>=100)) throw new Exception("Sorry, the hide component percent needs to be from 0 to 99");
    HideComponentPercent = New;
    }
    
  public double GetHideComponentPercent()
    {
    return HideComponentPercent;
    }
  //////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////
  public static void main(String[] args) 
    {
    try
      {
      STSSUROSoilLayers TheProcess = new STSSUROSoilLayers();
      // Builds map units on a fresh instance that uses its default CSV path. Errors inside
      // SetupMapUnits are reported there rather than reaching this catch.
      TheProcess.SetupMapUnits();
      }
    catch (Exception e)
      {
      STReport.Error(e);
      }
    }
  }
