/*
 * Builds soil-layer rasters from a SSURGO query-results CSV and a polygon layer whose features
 * carry map unit keys. SetupMapUnits reads the CSV once, while NumMapUnits is -1, and groups
 * consecutive rows into MapUnit, Component and Horizon objects stored in TheMapUnits.
 * AddAttributesToSSURGOPolygons adds a soil type ID column and a rock proportion column to the
 * polygon table for each entry in BottomDepths, and records the first new column in
 * FirstAttributeIndex. Process then writes the depths to a JSON file and rasterizes each new
 * column against the template raster. Its finally block clears TheMapUnits, NumMapUnits and
 * BottomDepths, so every run needs fresh depths and reloads the map units.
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

import java.awt.Rectangle;
import java.text.DecimalFormat;

public class STSSUROSoilLayers extends STTransformVector
{
    //A soill layer is a certain depth with soil inside it, such as an organic or bedrock layer.
    //An STSSUROSoilLayers is a process that will read through the Soil Data Access Community Query output from SSURGO and determine the average soil layers.

    private static int MUKEY_INDEX = 0;
    /**
     * Zero-based positions of fields in each line split by STFileText.SplitCSV, with MUKEY at 0;
     * positions 10, 11 and 15 have no constant, and the query output must keep this column order
     * or every Setup reads the wrong field.
     */
    private static int MUSYM_INDEX = 1;
    private static int MUNAME_INDEX = 2;
    private static int MUKIND_INDEX = 3;
    private static int MUACRES_INDEX = 4;
    private static int COKEY_INDEX = 5;
    private static int COPPCT_R_INDEX = 6;
    private static int COMPNAME_INDEX = 7;
    private static int CHKEY_INDEX = 8;
    private static int HZNAME_INDEX = 9;
    private static int KSAT_R_INDEX = 12;
    private static int HZDEPT_R_INDEX = 13;
    private static int HZDEPB_R_INDEX = 14;
    private static int FRAGGT10_R_INDEX = 16;
    private static int FRAG3TO10_R_INDEX = 17;
    private static int SIEVENO10_R_INDEX = 18;
    private static int CHTGKEY_INDEX = 19;
    private static int TEXTURE_INDEX = 20;
    private static int TEXDESC_INDEX = 21;
    private static int VRINDICATOR_INDEX = 22;
    private static int CHTKEY_INDEX = 23;
    private static int TEXCL_INDEX = 24;

    /**
     * Settings tab that binds input slot 0 to the soil polygons and slot 1 to the template raster,
     * and edits the two file paths held by the outer process.
     */
    private class MySettingsPanel extends STControlPanel
    {
        private STInputControl SoilPolygonsControl;
        private STInputControl TemplateRasterControl;
        private STBrowseControl OutputFolderPathControl;
        private STBrowseControl QueryResultsFilePathControl;

        public MySettingsPanel()
        {
            super();
            SoilPolygonsControl = null;
            TemplateRasterControl = null;
            OutputFolderPathControl = null;
            QueryResultsFilePathControl = null;
        }//end constructor

        public void SetSettingsToUI() throws Exception
        {
            // The slot numbers here match GetInputClasses: slot 0 takes an STLayerRegions layer
            // and slot 1 an STLayerRaster layer.
            SoilPolygonsControl = this.AddInputControl("Soil Polygons From SSURGO:", 0);
            TemplateRasterControl = this.AddInputControl("Template Raster:", 1);
            QueryResultsFilePathControl = this.AddBrowseControl("Query Results File:", QueryResultsFilePath, STIO.MODE.LOAD);
            OutputFolderPathControl = this.AddBrowseControl("Output Folder:", OutputFolderPath, STIO.MODE.SAVE);
            // Marks the output browse control as a folder rather than a file; Process appends file
            // names straight onto this text.
            OutputFolderPathControl.SetContainsFolderPath(true);
            this.UpdateBounds();
        }//end SetSettingsToUI

        public void GetSettingsFromUI() throws Exception
        {
            // Copies the controls back into the outer fields, then hides the settings dialog and
            // opens an STSSURGOEditDialog for the same process, so that editor shows right after
            // the settings are stored.
            SetInput(0, SoilPolygonsControl);
            SetInput(1, TemplateRasterControl);
            OutputFolderPath = OutputFolderPathControl.GetText();
            QueryResultsFilePath = QueryResultsFilePathControl.GetText();

            {
                // The cast needs this panel to sit inside an STSettingsDialog, as
                // AddSettingsPanels arranges.
                STSettingsDialog TheDialog = (STSettingsDialog) this.GetParentDialog();
                TheDialog.setVisible(false);
                STSSURGOEditDialog TheDialog2 = new STSSURGOEditDialog(null, true, TheDialog.GetProcess());
                TheDialog2.setVisible(true);
            }// end showing main control panel in the file location tab to pick to default soil type editor


        }//end GetSettingsFromUI

    }//end MySettingsPanel

    /**
     * Set by the constructor to SoilsData_all4.csv in the user's SoilTypes setting folder; the
     * settings panel or ReadProperties can replace it.
     */
    private String QueryResultsFilePath;
    /**
     * Process joins this string directly with file names such as SoilLayers_Info.js, so it must
     * end with a path separator.
     */
    private String OutputFolderPath = "D:\\Watersheds\\CahtoCreek\\SoilData\\";

    /**
     * Cache of lowercase texture and class pairs, loaded on the first call to
     * GetSoilTypeForNULLTextureCode and kept for the life of this instance.
     */
    private String[][] SoilTypesForTexturesWithNullClassesLines;
    /**
     * One map unit from the CSV and the components whose rows follow it;
     * AddAttributesToSSURGOPolygons reads TheSoilTypes and TheProportionsRock by depth index.
     */
    public class MapUnit
    {

        String MapUnitKey;
        String MapUnitSymbol;
        String Name;
        double TotalAcres;
        int LeftPixelX;
        Component[] TheComponents;
        int NumComponents;

        STSoilType[] TheSoilTypes;
        double[] TheProportionsRock;

        /**
         * The soil type and rock arrays have 10 fixed slots, so no more than 10 bottom depths can
         * be read from them; the component array starts at 10 and grows in AddComponents.
         */
        public MapUnit()
        {
            NumComponents = 0;
            TheSoilTypes = new STSoilType[10];
            TheProportionsRock = new double[10];
            TheComponents = new Component[10];
        }//end constructor

        /**
         * Takes the key, symbol and name from the first row of the unit; if MUACRES is not a
         * number, TotalAcres stays 0 and a message is printed instead of an exception.
         */
        public void Setup(String[] Tokens)
        {
            MapUnitKey = Tokens[MUKEY_INDEX];
            MapUnitSymbol = Tokens[MUSYM_INDEX];
            Name = Tokens[MUNAME_INDEX];
            TotalAcres = 0;
            try{ TotalAcres = Double.parseDouble(Tokens[MUACRES_INDEX]);}
            catch(Exception e) {System.out.println("Found non number for MUACRES" + Tokens[MUACRES_INDEX]);}//end catch()
        }//end Setup

        /**
         * Reads every consecutive line that shares this unit's MUKEY and lets each component read
         * its own horizon lines. Tokens must be the split of TheLines[LineIndex]. It returns the
         * index of the first line of the next map unit, or TheLines.length at end of file.
         */
        public int AddComponents(String[] Tokens, String[] TheLines, int LineIndex) throws Exception
        {

            String CurrentMapUnitKey = Tokens[MUKEY_INDEX];
            // Resetting the count means a second call replaces the components instead of appending
            // to them.
            NumComponents = 0;
            while ((LineIndex < TheLines.length) && (Tokens[MUKEY_INDEX].equals(CurrentMapUnitKey)))
            {
                // Doubles the array when it is full, for example from 10 to 20 slots, copying the
                // filled entries over.
                if (TheComponents.length == NumComponents)
                {
                    Component[] NewComponents = new Component[NumComponents * 2];
                    for (int i = 0; i < NumComponents; i++)
                    {
                        NewComponents[i] = TheComponents[i];
                    }//end for

                    TheComponents = NewComponents;
                }//end if

                TheComponents[NumComponents] = new Component();
                TheComponents[NumComponents].Setup(Tokens);

                NumComponents++;

                // AddHorizons moves LineIndex past all rows of the component, so this loop never
                // advances LineIndex itself.
                LineIndex = TheComponents[NumComponents - 1].AddHorizons(Tokens, TheLines, LineIndex);

                // Tokens are split again only while lines remain; at end of file they keep the
                // last line and the LineIndex test ends the loop.
                if (LineIndex < TheLines.length) Tokens = STFileText.SplitCSV(TheLines[LineIndex], '"');
            }//end while()

            return LineIndex;
        }//end AddComponents

    }//end MapUnit

    /**
     * One component of a map unit: its key, name, percent and the valid horizons read from its
     * rows.
     */
    public class Component
    {
        String Name;
        String Key;
        double Percent;
        Horizon[] Horizons;
        int NumHorizons;

        double LeftColumnX;
        double ColumnWidth;

        public Component()
        {
            LeftColumnX  = -1.0;
            ColumnWidth = -1;
            // The horizon array has 100 fixed slots and is never grown, so a component can hold no
            // more than 100 horizon rows.
            Horizons = new Horizon[100];
        }//end constructor
        public void Setup(String[] Tokens)
        {
	       Key = Tokens[COKEY_INDEX];
	       Name = Tokens[COMPNAME_INDEX];
           // The percent is not guarded; a non-numeric COPPCT throws out through AddComponents to
           // the catch in SetupMapUnits.
           Percent = Double.parseDouble(Tokens[COPPCT_R_INDEX]);
        }//end Setup

        /**
         * Reads consecutive lines sharing this component's COKEY, one horizon per line, and
         * returns the index of the first line of the next component.
         */
        public int AddHorizons(String[] Tokens, String[] TheLines, int LineIndex) throws Exception
        {
            String CurrentComponentKey = Tokens[COKEY_INDEX];
            NumHorizons = 0;
            while ((LineIndex < TheLines.length) && (Tokens[COKEY_INDEX].equals(CurrentComponentKey)))
            {
                Horizons[NumHorizons] = new Horizon();
                // A rejected horizon's slot is set back to null and the count is not increased, so
                // the next row reuses that slot.
                boolean Valid = Horizons[NumHorizons].Setup(Tokens);
                if(Valid) NumHorizons++;
                else Horizons[NumHorizons] = null;

                // Each row moves one line on, whether or not its horizon was kept.
                LineIndex++;
                if (LineIndex < TheLines.length) Tokens = STFileText.SplitCSV(TheLines[LineIndex], '"');
            }//end while()

            return LineIndex;

        }//end AddHorizons

    }//end Component

    /**
     * Loads map units only when NumMapUnits is -1, limited to the map keys of the selected
     * polygons, or of all polygons when none are selected. Every exception is reported through
     * STReport, not rethrown.
     */
    protected void SetupMapUnits()
    {

        if (NumMapUnits == -1)
        {

            try
            {
                //Gather the unique map keys from the polygons

                STLayerRegions TheSSURGOPolygons = (STLayerRegions) GetInput(0);
                STTable TheAttributes = TheSSURGOPolygons.GetTable();

                // Three spellings of the key column are tried in turn: "mukey", "MUKEY", then
                // "Mapunit Key".
                int MapKeyColumnIndex = TheAttributes.GetColumnIndexByName("mukey");
                if(MapKeyColumnIndex == -1) MapKeyColumnIndex = TheAttributes.GetColumnIndexByName("MUKEY");
                if(MapKeyColumnIndex == -1) MapKeyColumnIndex = TheAttributes.GetColumnIndexByName("Mapunit Key");

                // This throw goes to the catch below, which reports it and leaves NumMapUnits at
                // -1.
                if (MapKeyColumnIndex == -1) throw new Exception("Sorry, we cannot find the SSURGO Map Symbols in column 2 of the SSURGO shapefile.  Please make sure the file is the correct one downloaded from SSURGO.");
                STColumn MapKeyColumn = TheAttributes.GetColumn(MapKeyColumnIndex);
                String[] MapKeys = MapKeyColumn.GetStringArray();

                // Row numbers from the selection index straight into MapKeys, so they must be
                // valid feature indexes.
                String[] SelectedMapKeys = MapKeys;
                int[] SelectedRows = TheSSURGOPolygons.GetSelectedRows();
                if ((SelectedRows != null) && (SelectedRows.length > 0))
                {
                    SelectedMapKeys = new String[SelectedRows.length];
                    for (int i = 0; i < SelectedRows.length; i++)
                    {
                        int FeatureIndex = SelectedRows[i];
                        SelectedMapKeys[i] = MapKeys[FeatureIndex];
                    }//end for()
                }//end if

                // Removes duplicate keys with a linear search; keys A, B, A give the two entries A
                // and B. The array size is the number of polygons, which the unique count cannot
                // exceed.
                String[] UniqueMapKeys = new String[MapKeys.length];
                int NumUniqueMapKeys = 0;
                for (int i = 0; i < SelectedMapKeys.length; i++)
                {
                    String TheSymbol = SelectedMapKeys[i];
                    boolean Match = false;
                    for (int j = 0; (j < NumUniqueMapKeys) && (Match == false); j++)
                    {
                        if (UniqueMapKeys[j].equals(TheSymbol)) Match = true;
                    }//end for(j)
                    if (Match == false)
                    {
                        UniqueMapKeys[NumUniqueMapKeys] = TheSymbol;
                        NumUniqueMapKeys++;
                    }//end if

                }//end for(i)

                // The first line is treated as a header and skipped below.
                String[] TheLines = STFileText.LoadLines(QueryResultsFilePath, -1, STFileText.CHARSET.ASCII);

                //Now setup the map unit array (and all sub arrays)

                //Skip the header line.
                int LineIndex = 1;

                //Cycle for every line in the file
                int CurrentMapUnitIndex = -1;

                // A line whose key is not wanted moves on by one line. A wanted key takes in its
                // whole run of consecutive lines, so the rows of one key must be contiguous or
                // each separate run becomes its own MapUnit.
                while (LineIndex < TheLines.length)
                {
                    String[] Tokens = STFileText.SplitCSV(TheLines[LineIndex], '"');

                    String CurrentMapUnitKey = Tokens[MUKEY_INDEX];

                    //See if the key matches any of the ones we need
                    boolean Match = false;
                    for (int j = 0; (j < NumUniqueMapKeys) && (Match == false); j++)
                    {
                        if (UniqueMapKeys[j].equals(CurrentMapUnitKey)) Match = true;
                    }//end for(j)

                    if (Match == true)
                    {
                        // The index starts at -1, so the first matched unit goes into slot 0.
                        CurrentMapUnitIndex++;
                        // Doubles the capacity, which starts at 1000, when the next slot would
                        // fall past the end.
                        if (CurrentMapUnitIndex == TheMapUnits.length)
                        {
                            MapUnit[] NewMapUnits = new MapUnit[CurrentMapUnitIndex * 2];
                            for (int i = 0; i < CurrentMapUnitIndex; i++)
                            {
                                NewMapUnits[i] = TheMapUnits[i];
                            }//end for

                            TheMapUnits = NewMapUnits;
                        }//end if

                        TheMapUnits[CurrentMapUnitIndex] = new MapUnit();
                        TheMapUnits[CurrentMapUnitIndex].Setup(Tokens);

                        if(CurrentMapUnitKey.equals("465674")) {int i=12;}

                        // AddComponents stops at the first line with another key, so this loop
                        // body runs once per map unit.
                        while ((LineIndex < TheLines.length) && (Tokens[MUKEY_INDEX].equals(CurrentMapUnitKey)))
                        {
                            //Now process the items that refer to the same map unit
                            LineIndex = TheMapUnits[CurrentMapUnitIndex].AddComponents(Tokens, TheLines, LineIndex);
                            if (LineIndex < TheLines.length) Tokens = STFileText.SplitCSV(TheLines[LineIndex], '"');

                        }//end while (MapUnitKey == Key)

                    }//end if()
                    else LineIndex++;

                }//end while (line index)


                //Trim map units array to what is needed
                NumMapUnits = CurrentMapUnitIndex + 1;
                // Trims the array to the units found; three matched units leave
                // CurrentMapUnitIndex at 2 and NumMapUnits at 3. With no match NumMapUnits becomes
                // 0, which also stops later calls from loading again.
                MapUnit[] Temp = new MapUnit[NumMapUnits];
                for (int i = 0; i < NumMapUnits; i++)
                {
                    Temp[i] = TheMapUnits[i];
                }//end for
                TheMapUnits = Temp;
                Temp = null;

                // --- Error handling --- //

                String ErrorString = "";
                // Collects each wanted key that has no MapUnit, joined as "A, B", and reports them
                // as one error while the loaded units stay in place.
                for (int i = 0; i < NumUniqueMapKeys; i++)
                {
                    String UniqueMapKey = UniqueMapKeys[i];

                    boolean Match = false;
                    for (int j = 0; (j < TheMapUnits.length) && (Match == false); j++)
                    {
                        if (TheMapUnits[j].MapUnitKey.equals(UniqueMapKey)) Match = true;
                    }//end for(j)
                    if (Match == false)
                    {
                        if (ErrorString.equals("") == false) ErrorString = ErrorString + ", ";
                        ErrorString = ErrorString + UniqueMapKey;

                    }//end if(Match == false)

                }//end for(i)

                if (ErrorString.equals("") == false) STReport.Error("Map keys were not found in the database CSV for: " + ErrorString);

            }//end try()
            catch (Exception e)
            {
                // Errors are reported only, so the caller sees no exception and can test
                // NumMapUnits to tell whether loading happened.
                STReport.Error(e);
            }//end catch()
        }//end if()

    }//end SetupMapUnits

    public STTransform.TYPE GetTransformType() {return STTransform.TYPE.GENERAL;}
    /*******************************************************************************************************************************************
     *  STBase
     *******************************************************************************************************************************************/


    public STBase.PHASE GetPhase() {return STBase.PHASE.BETA;}

    /**
     * Writes the two paths and BottomDepths inside an object named STSSUROSoilLayers, the same
     * name and keys that ReadProperties looks for.
     */
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STSSUROSoilLayers");
            TheWriter.Write("QueryResultsFilePath", QueryResultsFilePath);
            TheWriter.Write("OutputFolderPath", OutputFolderPath);
            TheWriter.Write("BottomDepths", BottomDepths);
        TheWriter.CloseObject();

    }//end WriteProperties

    /**
     * Each field passes its current value as the default, and a missing STSSUROSoilLayers node
     * leaves all three fields unchanged.
     */
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STSSUROSoilLayers");
        if(MyNode != null)
        {
            QueryResultsFilePath = MyNode.Get("QueryResultsFilePath",  QueryResultsFilePath);
            OutputFolderPath = MyNode.Get("OutputFolderPath",  OutputFolderPath);
            BottomDepths = MyNode.Get("BottomDepths",  BottomDepths);
        }

    }//end ReadProperties

     /**
      * Adds the Files tab after the base class tabs.
      */
     public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Files", new MySettingsPanel(), true);
	}//end AddSettingsPanels

     public String GetMenuItemText()
    {
        return ("SSURGO Soil Layers...");
    }//end GetMenuItemText

    public int GetNumInputs() {return (2);}

	/**
	 * Any index other than 0 or 1 returns null.
	 */
	public Class []	GetInputClasses(int Index) throws Exception
    {
        Class[] Result = null;
        switch(Index)
        {
         	case 0 : Result = new Class []{STLayerRegions.class}; break;
         	case 1 : Result = new Class []{STLayerRaster.class}; break;
        }
        return(Result);
     }//end GetInputClasses

    /**
     * Results go to files in the output folder and to new columns in the polygon table, not to
     * output layers.
     */
    public int GetNumOutputs() {return (0);}

    /**
     * Null makes Process do nothing beyond showing progress; the finally block in Process sets it
     * back to null after every run, so it must be set again before each run.
     */
    private double[] BottomDepths = null;
    /**
     * SetHideComponentPercent checks the range before storing a new value here.
     */
    private double HideComponentPercent = 10;

    /**
     * Starts with 1000 slots; SetupMapUnits grows the array as needed and then trims it to
     * NumMapUnits.
     */
    private MapUnit[] TheMapUnits = new MapUnit[1000];
    /**
     * -1 means not loaded; SetupMapUnits does its work only at this value.
     */
    private int NumMapUnits = -1;

    /**
     * Index of the first column added by AddAttributesToSSURGOPolygons; Process finds depth i's
     * soil type column at this index plus 2i and its rock column right after it, which relies on
     * the inserted columns sitting next to each other in insertion order.
     */
    private int FirstAttributeIndex = -1;

    /**
     * Runs only when BottomDepths is set: fills the polygon columns, writes SoilLayers_Info.js,
     * then saves two GeoTIFFs per depth. Exceptions are rethrown after the finally block has reset
     * the shared state.
     */
    public void Process( ) throws Exception
    {
        StartProgress("Running", "");
        try
        {
               STLayerRegions TheSSURGOPolygons = (STLayerRegions) GetInput(0);
               STLayerRaster TemplateLayerRaster = (STLayerRaster) GetInput(1);
               if(BottomDepths != null)
               {
                    // Progress counts 3 + the number of depths steps; the three fixed stages
                    // report steps 0 to 2 and depth i reports step 4 + i.
                    UpdateProgress("Adding Attributes To Polygons", 0, 3 + BottomDepths.length, 0);
                    AddAttributesToSSURGOPolygons();

                    UpdateProgress("Writing out SoilLayersInfo.js file", 0, 3 + BottomDepths.length, 1);
                    STJSONWriter TheWriter = new STJSONWriter();
                    // Writes a JSON object holding only the BottomDepths array.
                    TheWriter.Open(OutputFolderPath + "SoilLayers_Info.js");
                    TheWriter.OpenObject();

                        TheWriter.Write("BottomDepths", BottomDepths);

                    TheWriter.CloseObject();
                    TheWriter.Close();

                    UpdateProgress("Creating Raster Output", 0, 3 + BottomDepths.length, 2);
                    STToRaster TheToRasterTransform = new STToRaster();
                    TheToRasterTransform.SetProgressDialogEnabled(false);
                    TheToRasterTransform.SetAttributeColumnIndex(FirstAttributeIndex);
                    // Exact rasterization is set once and used for every column in the loop below.
                    TheToRasterTransform.SetExact(true);

                    // This test comes after the attribute columns and JSON file have been written,
                    // so a missing template still leaves those in place.
                    if(TemplateLayerRaster == null) throw(new Exception("Sorry, we cannot create soil rasters without a template raster."));
                    STRaster TemplateRaster = TemplateLayerRaster.GetRaster();
                    STRaster TheRaster = new STRaster();
                    // The output grid copies the template's properties without its cell values,
                    // and INT32 is set before the feature index raster is built on it.
                    TheRaster.CopyPropertiesButNotData(TemplateRaster);
                    TheRaster.SetDataType(STRaster.DATA_TYPE.INT32);

                    // Polygons are rasterized once into feature indexes, and this raster is reused
                    // for every attribute below.
                    STRaster FeatureIndexRaster = TheToRasterTransform.GetFeatureIndexRaster(TheSSURGOPolygons, TheRaster);
                    for(int i = 0; i < BottomDepths.length; i++)
                    {
                        UpdateProgress("Creating Raster Output", 0, 3 + BottomDepths.length, 4 + i);

                        // With FirstAttributeIndex 7 and i = 1, the soil type comes from column 9
                        // and the rock proportion from column 10, saved as SoilLayer_SoilType2.tif
                        // and SoilLayer_RockProportion2.tif.
                        TheToRasterTransform.SetAttributeColumnIndex(FirstAttributeIndex + (i * 2));
                        TheRaster = TheToRasterTransform.ToRasterFromAttributeExact(TheSSURGOPolygons, FeatureIndexRaster,null);
                        // Only the soil type raster is converted to integers; the rock proportion
                        // raster is saved as produced.
                        TheRaster = STDataType.ConvertToInt(TheRaster);
                        STFileManager.SaveToFile(OutputFolderPath + "SoilLayer_SoilType" + (i+1) + ".tif",TheRaster, false);

                        TheToRasterTransform.SetAttributeColumnIndex(FirstAttributeIndex + (i * 2) + 1);
                        TheRaster = TheToRasterTransform.ToRasterFromAttributeExact(TheSSURGOPolygons, FeatureIndexRaster,null);
                        STFileManager.SaveToFile(OutputFolderPath + "SoilLayer_RockProportion" + (i+1) + ".tif",TheRaster, false);
                    }//end for(i)

                }//end if()

        }//end try()
        catch(Exception e)
        {
            throw e;
        }//end catch()
        finally
        {
             // Runs on success and failure alike, so the next Process reloads map units and needs
             // new bottom depths.
             TheMapUnits = new MapUnit[1000];
             NumMapUnits = -1;
             BottomDepths = null;

            EndProgress();
        }//end finally
    }//end Process

    /**
     * The "#.00" pattern always gives two decimal places, so 0.5 is formatted as ".50".
     */
    private static final DecimalFormat TwoDigitsAfterTheDecimal = new DecimalFormat("#.00");

    /**
     * Adds an integer SoilTypes column and a double RockProp column for each depth, numbered from
     * 1, then fills every row whose MUKEY matches a loaded map unit. Only the exact name "MUKEY"
     * is looked up here.
     */
    private void AddAttributesToSSURGOPolygons() throws Exception
    {
        STLayerRegions TheSSURGOPolygons = (STLayerRegions) GetInput(0);

        //First add keys needed to SSURGOPolygons so we can associate them with the Map Units we have gathered.
        STTable TheAttributes = TheSSURGOPolygons.GetTable();

        //First find the mukey column in the Table
        int MyKeyColumnIndex = TheAttributes.GetColumnIndexByName("MUKEY");
        if(MyKeyColumnIndex == -1) throw new Exception("Sorry, the MUKEY column could not be found in the SSURGO polygon file");
        STColumn MapKeyColumn = TheAttributes.GetColumn(MyKeyColumnIndex);
        String[] MapKeys = MapKeyColumn.GetStringArray();

        //First try to find the correct map unit
        MapUnit TheMapUnit = TheMapUnits[0];

        if(BottomDepths != null)
        {

                int NumDepths = BottomDepths.length;
                STColumn[] SoilTypeIDColumns = new STColumn[NumDepths];
                STColumn[] RockColumns = new STColumn[NumDepths];
                // Reset on each call so the first column inserted in this call becomes the
                // starting index.
                FirstAttributeIndex = -1;
                for(int DepthIndex = 0; DepthIndex < NumDepths; DepthIndex++)
                {
                   int Index = TheAttributes.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "SoilTypes" + (DepthIndex + 1));
                   SoilTypeIDColumns[DepthIndex] =  TheAttributes.GetColumn(Index);
                   if(FirstAttributeIndex == -1) FirstAttributeIndex= Index;

                   Index = TheAttributes.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "RockProp" + (DepthIndex+1));
                   RockColumns[DepthIndex] =  TheAttributes.GetColumn(Index);
                }//end for(DepthIndex)

                //Fill in the columns according to our map units.
        	    for(int RowIndex = 0; RowIndex < MapKeys.length; RowIndex++)
                {
        		    //Now try to get the right data that corresponds to the Key
        		    for(int MapUnitIndex = 0; MapUnitIndex < NumMapUnits; MapUnitIndex++)
                    {
                        // Every map unit is checked for every row, with no early exit; if two
                        // units share a key, the later one's values are the ones left in the row.
                        TheMapUnit = TheMapUnits[MapUnitIndex];
                        if(TheMapUnit.MapUnitKey.equals(MapKeys[RowIndex]))
                        {
                             for(int DepthIndex = 0; DepthIndex < NumDepths; DepthIndex++)
                             {
                                //First fill in the soil type
                                 STSoilType TheSoilType = TheMapUnit.TheSoilTypes[DepthIndex];
                                 // A null soil type leaves that cell as inserted, while the rock
                                 // cell is written for each depth whenever the key matches.
                                 if(TheMapUnit.TheSoilTypes[DepthIndex] != null)
                                 {
                                     if(RowIndex == 52) {int i = 12;}
                                     int ID = TheSoilType.GetID();
                                     if(ID == 0) {int i = 12;}
                                     SoilTypeIDColumns[DepthIndex].SetCell(RowIndex,ID);
                                 }//end if()

                                //Second fill in the proportion rock
                                RockColumns[DepthIndex].SetCell(RowIndex, TheMapUnit.TheProportionsRock[DepthIndex]);

                            }//end for(DepthIndex)

                        }//end if()
                    }//end for()

                }//end for(RowIndex)

        }//end if(BottomDepths)

    }//end AddAttributesToSSURGOPolygons


    /**
     * Null, the empty string and the exact text "NULL" all count as missing values.
     */
    private boolean IsValid(String Text)
    {
        boolean Flag = true;
        if(Text == null) Flag = false;
        else
        {
            if(Text.equals("")) Flag = false;
            if(Text.equals("NULL")) Flag = false;
        }

        return(Flag);
    }//end IsValid

    /**
     * One horizon row: its names, texture, depth range and the share of the horizon treated as
     * rock.
     */
    public class Horizon
    {
        private String Name;
        private String Texture;
        private String TextureClass;
        private String Description;
        private double TopDepth;
        private double BottomDepth;
        private double ProportionRock;
        Rectangle DrawnRect;

        /**
         * The depths keep -1 when their tokens are missing, and ProportionRock stays -1 when Setup
         * rejects the row.
         */
        public Horizon()
        {
            Name = null;
            Texture = null;
            TextureClass = null;
            Description = null;
            TopDepth = -1.0;
            BottomDepth = -1.0;
            ProportionRock = -1.0;
            DrawnRect = null;
        }//end constructor

        /**
         * Returns false only when no texture class is given and the fallback lookup gives nothing
         * or "ignore". Non-numeric depths throw.
         */
        public boolean Setup(String[] Tokens) throws Exception
        {
            // Map unit key Map unit symbol Map unit name Map unit kind Acreage Component key Component percent Component name Component kind ****Layer key Horizon top in cm Horizon bottom in cm
            // ****Mukey	Musym	Muname	MUKIND	Acres	Cokey	Copct	Compname	compkind	chkey	hzdept_r	hzdepb_r
            // 465680	W	Water	Miscellaneous area	2551.6	1730547	95	Water	Miscellaneous area	813676	0	0

            // Available water capacity Saturated hydraulic conductivity Map unit key Component percent Layer key Horizon name Array content Array content +/- low
            // ****Array content +/- design Organic matter %. Percent by weight of organic matter (Walkley-Black or similar)  Estimated texture at fine-earth fraction <2 mm (not incl clast fraction >2mm) Fragments > 10 inch.  Cumulative percent (estimated) of horizon surface area covered by all fragments
            // ****Mukey 	Component percent 	Layer key 	Horizon name 	Estimated available water capacity (fraction, <=1.0) 	Saturated Hydraulic conductivity (micrometers per second)
            // 465443 	81 	544699 	A 	.14699	17.99	7	SL	0

            // FRAGGT10_R		FRAG3TO10_R		SIEVENO10_R		Chtgkey		texture		texdesc
            //  ** 0			0				99.8			363665		SL			"Stratified sandy loam yearly on field except where disturbed by agricultural activities."

            boolean Valid = true;

            if (IsValid(Tokens[HZNAME_INDEX])) Name = Tokens[HZNAME_INDEX];
            if (IsValid(Tokens[TEXDESC_INDEX])) Description = Tokens[TEXDESC_INDEX];
            if (IsValid(Tokens[TEXTURE_INDEX])) Texture = Tokens[TEXTURE_INDEX];
            if(IsValid(Tokens[TEXCL_INDEX])) TextureClass = Tokens[TEXCL_INDEX];
            if (IsValid(Tokens[HZDEPT_R_INDEX])) TopDepth = Double.parseDouble(Tokens[HZDEPT_R_INDEX]);
            if (IsValid(Tokens[HZDEPB_R_INDEX])) BottomDepth = Double.parseDouble(Tokens[HZDEPB_R_INDEX]);

            //Try to find the soil type if it is null
            if((TextureClass == null) || (TextureClass.equals("NULL")))
            {
                TextureClass = GetSoilTypeForNULLTextureCode(Texture);
                if((TextureClass == null) || (TextureClass.equals("ignore")))
                {
                     Valid = false;
                }//end if()
            }//end if()

            if(Valid)
            {
                    //Have TextureClass and maybe Texture
                    TextureClass = TextureClass.toLowerCase();
                    TextureClass = TextureClass.replace("coarse","");
                    TextureClass = TextureClass.replace("fine","");
                    TextureClass = TextureClass.replace("very","");
                    // Each pass halves a run of spaces, so four spaces become two and then one;
                    // the trim then removes any space left at either end.
                    TextureClass = TextureClass.replace("  "," ");
                    TextureClass = TextureClass.replace("  "," ");
                    TextureClass = TextureClass.replace("  "," ");
                    TextureClass = TextureClass.trim();
                    // A class of "rock" is stored as "bedrock".
                    if(TextureClass.equals("rock")) TextureClass="bedrock";

                    double GreaterThan2mm = 0;
                    double RockLessThan2mm = 0;
                    double RockGreaterThan10 = 0;
                    double Rock3To10 = 0;
                    try
                    {
                        // A missing fragment value counts as 0, and a missing sieve value also
                        // gives 0, which makes the horizon fully rock.
                        if (IsValid(Tokens[FRAGGT10_R_INDEX])) RockGreaterThan10 = Double.parseDouble(Tokens[FRAGGT10_R_INDEX]);
                        if (IsValid(Tokens[FRAG3TO10_R_INDEX])) Rock3To10 = Double.parseDouble(Tokens[FRAG3TO10_R_INDEX]);
                        if (IsValid(Tokens[SIEVENO10_R_INDEX])) RockLessThan2mm = Double.parseDouble(Tokens[SIEVENO10_R_INDEX]);

                        double GreaterThan3 = RockGreaterThan10 + Rock3To10;
                        // If both fragment fields add up to 100, this becomes zero, and the whole
                        // horizon is then treated as rock.
                        double LessThan3 = 100 - GreaterThan3;

                        // Worked example: FRAGGT10 = 10 and FRAG3TO10 = 20 give LessThan3 = 70.
                        // SIEVENO10 = 56 then gives 0.56 * 0.70 = 0.392, so 0.608 of the horizon is
                        // treated as rock. Sieve No. 10 passing is scaled to the share of the soil
                        // that is under 3 inches.
                        double LessThan2mm = (RockLessThan2mm / 100.0) * (LessThan3 / 100.0);

                        // If SIEVENO10 is missing or 0, LessThan2mm is 0 and this gives 1.0.
                        GreaterThan2mm = 1.0 - LessThan2mm;
                    }//end try()
                    catch(Exception e)
                    {
                        int i = 12;
                    }//end catch()
                    // If any parse above throws, GreaterThan2mm is still 0, so the horizon is
                    // stored with no rock.
                    ProportionRock = GreaterThan2mm;
            }//end if()

            return(Valid);

        }//end Setup

        public String GetName() {return Name;}
        public String GetTexture() {return Texture;}
        public String GetTextureClass() {return TextureClass;}
        public String GetDescription() {return Description;}
        public double GetTopDepth() {return TopDepth;}
        public double GetBottomDepth() {return BottomDepth;}
        public double GetProportionRock() {return ProportionRock;}
    }//end class


    /**
     * Maps a texture code to a soil class through a two-column CSV in the SoilTypes setting
     * folder. The table is loaded on the first call, even when the code is null. Returns the first
     * match compared in lowercase, or null.
     */
    private String GetSoilTypeForNULLTextureCode(String TextureCode) throws Exception
   {
       String SoilType = null;

       if(SoilTypesForTexturesWithNullClassesLines == null)
       {
           // The folder and file name are joined with "//".
           String SoilTypesForTexturesWithNullClassesFilePath = STApp.GetUserSettingPath("SoilTypes") + "//SoilTypesForTexturesWithNullClasses.csv";
           String[] TheLines = STFileText.LoadLines(SoilTypesForTexturesWithNullClassesFilePath, -1, STFileText.CHARSET.ASCII);

           //Leave out the header line
           SoilTypesForTexturesWithNullClassesLines = new String[TheLines.length-1][];
           for(int i = 1; i < TheLines.length; i++)
           {
               // Lines are split on plain commas with quotes removed afterward, so a quoted field
               // holding a comma would be cut apart, and a line with fewer than two fields throws.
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
           }//end for(i)

       }//end if()

       // A null code skips the search and returns null.
       if(TextureCode != null)
       {
           TextureCode = TextureCode.toLowerCase();

           // The loop stops at the first matching row, so when a texture appears twice the earlier
           // class is used.
           for(int i = 0; (i < SoilTypesForTexturesWithNullClassesLines.length) && (SoilType==null); i++)
           {
               if(SoilTypesForTexturesWithNullClassesLines[i][0].equals(TextureCode))
               {
                   SoilType = SoilTypesForTexturesWithNullClassesLines[i][1];
               }//end if()

           }//end for(i)

       }//end if()

       return(SoilType);

   }//end GetSoilTypeForNULLTextureCode


    /**
     * Returns the field's own array: up to 1000 slots before loading and exactly NumMapUnits
     * entries after.
     */
    public MapUnit[] GetMapUnits()
    {
        return(TheMapUnits);
    }//end GetMapUnits

    /**
     * -1 until SetupMapUnits has loaded the map units, and again after each Process run.
     */
    public int GetNumMapUnits()
    {
        return(NumMapUnits);
    }//end GetNumMapUnits

    public String GetOutputFolderPath()
    {
        return(OutputFolderPath);
    }//end GetOutputFolderPath

    /**
     * The new path must end with a separator because Process appends file names directly to it.
     */
    public void SetOutputFolderPath(String New)
    {
        OutputFolderPath = New;
    }//end SetOutputFolderPath

  /**
   * Stores the given array itself; Process clears this field when it ends.
   */
  public void SetBottomDepths(double[] New)
  {
      BottomDepths = New;
  }//end SetBottomDepths

  /**
   * Accepts values from 0 up to but not including 100, so 99.5 is stored and 100 throws.
   */
  public void SetHideComponentPercent(double New)throws Exception
  {
      if((New < 0) || (New >= 100)) throw(new Exception("Sorry, the hide component percent needs to be from 0 to 99"));
      HideComponentPercent = New;
  }//end SetHideComponentPercent

  public double GetHideComponentPercent()
  {
      return(HideComponentPercent);
  }//end GetHideComponentPercent

  /**********************************************************************************

                    Constructors

   **********************************************************************************/
    public STSSUROSoilLayers() throws Exception
    {
        // The default query results file sits in the user's SoilTypes setting folder.
        SetName("SSURGO Soil Layers");
        QueryResultsFilePath = STApp.GetUserSettingPath("SoilTypes") + "//SoilsData_all4.csv";
    }//end constructor

  /**********************************************************************************/

public static void main(String[] Args)
{
        // Builds a process with no inputs set and runs SetupMapUnits; constructor failures are
        // reported here, and SetupMapUnits reports its own errors.
        try
        {
            STSSUROSoilLayers TheProcess = new STSSUROSoilLayers();
            TheProcess.SetupMapUnits();
        }//end try()
        catch(Exception e)
        {
            STReport.Error(e);
        }//end catch()
}//end main

}//end STSSUROSoilLayers
