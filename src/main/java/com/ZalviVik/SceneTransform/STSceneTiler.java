package com.ZalviVik.SceneTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Utility.STFileUtil;

/**
 * Tile a scene layer into a directory
 */

public class STSceneTiler extends STTransform {
    
    private double RefX, RefY;                          // The reference point
    private int TileWidthInPixels;                     // Width of each tile in pixels.
    private int TileHeightInPixels;                    // Height of each tile in pixels.
    private int NumLevels;
    /**
     * Level 0 uses this width; level n uses it divided by 2^n.
     */
    private double LowestResPixelWidthInMapUnits;     // The tile pixel width that will be at level 0.  Each level from 0 to N halves the pixel width
    private String FilePath;                            // The output file path; zoom, column and row are appended for each tile.
    private boolean IgnoreEmptyTiles;
    
    /**
     * The user interface for this transform
     */
    private class MySettingsPanel extends STControlPanel {
        private STTextFieldControl RefXTextField = null;
        private STTextFieldControl RefYTextField = null;
        private STTextFieldControl NumLevelsControl = null;
        private STTextFieldControl TileWidthControl = null;
        private STBrowseControl FilePathTextField = null;
        private STInputControl TheInputBox = null;
        
        @Override
        public void SetSettingsToUI() throws Exception {
            TheInputBox = AddInputControl("Input:", 0);
            TheInputBox.AddToolTip("The Scene to be tiled");
            
            NumLevelsControl = AddTextFieldControl("Number of Levels:", NumLevels);
            NumLevelsControl.AddToolTip("The number of zoom levels (0 to N) that will be created");
            
            RefXTextField = AddTextFieldControl("Minimum X:", RefX, "map units");
            RefXTextField.AddToolTip("The left edge of the area to start tiling in reference units");
            
            RefYTextField = AddTextFieldControl("Maximum Y:", RefY, "map units");
            RefYTextField.AddToolTip("The top edge of the area to start tiling in reference units");
            
            TileWidthControl = AddTextFieldControl("TileWidthControl:", TileWidthInPixels, "pixels");
            TileWidthControl.AddToolTip("The width and height of each tile in pixels");
            
            FilePathTextField = AddBrowseControl("File Path:", FilePath, STIO.MODE.SAVE);
            FilePathTextField.AddToolTip("A path to the file for the tiles.  'Zoom_Row_Column' will be appended to each file.");
            FilePathTextField.SetContainsFolderPath(true);
            UpdateBounds();
        }
        
        @Override
        public void GetSettingsFromUI() throws Exception {
            SetInput(0, TheInputBox);

            NumLevels = NumLevelsControl.GetInt();
            RefX = RefXTextField.GetDouble();
            RefY = RefYTextField.GetDouble();
            TileWidthInPixels = TileWidthControl.GetInt();
            // Tiles are always square from the UI; a separate height can only come from saved
            // properties or the setter.
            TileHeightInPixels = TileWidthInPixels;
            FilePath = FilePathTextField.GetText();
        }        
    }

    @Override
    public STBase.PHASE GetPhase() {
        return STBase.PHASE.BETA;
    }       
    
    /**
     * Write the properties about this object.  Made to be overridden for objects with more properties
     * @param TheWriter The writer to write the properties to.
     */
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        // Properties of this class / subclass
        super.WriteProperties(TheWriter);
        // LowestResPixelWidthInMapUnits, IgnoreEmptyTiles and FilePath are not written here, so
        // they keep their defaults on JSON reload.
        TheWriter.OpenObject("STSceneTiler");
        TheWriter.Write("RefX", RefX);
        TheWriter.Write("RefY", RefY);
        TheWriter.Write("TileWidthInPixels", TileWidthInPixels);
        TheWriter.Write("TileHeightInPixels", TileHeightInPixels);
        TheWriter.Write("NumLevels", NumLevels);
        TheWriter.CloseObject();
    }
    
    /**
     * Read the properties about this object.  Made to be overridden for objects with more properties
     * @param ParentNode The reader for the parent object of this object.  The read properties will be from a child node.
     */
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        // Properties of this class / subclass
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STSceneTiler");
        // A missing child node keeps the current values.
        if (MyNode != null) {
            RefX = MyNode.Get("RefX", RefX);
            RefY = MyNode.Get("RefY", RefY);
            TileWidthInPixels = MyNode.Get("TileWidthInPixels", TileWidthInPixels);
            TileHeightInPixels = MyNode.Get("TileHeightInPixels", TileHeightInPixels);
            NumLevels = MyNode.Get("NumLevels", NumLevels);
        }
    }

    /**
     * Get the properties to write out to a Properties file.
     * @param TheSettings The Property object to write into.
    */
    @Override
    public void GetProperties(STProperties TheSettings) throws Exception {
        super.GetProperties(TheSettings);
        TheSettings.Add(STSceneTiler.class, "RefX", RefX);
        TheSettings.Add(STSceneTiler.class, "RefY", RefY);
        TheSettings.Add(STSceneTiler.class, "TileWidthInPixels", TileWidthInPixels);
        TheSettings.Add(STSceneTiler.class, "TileHeightInPixels", TileHeightInPixels);
        TheSettings.Add(STSceneTiler.class, "NumLevels", NumLevels);
        TheSettings.Add(STSceneTiler.class, "LowestResPixelWidthInMapUnits", LowestResPixelWidthInMapUnits);
        TheSettings.Add(STSceneTiler.class, "IgnoreEmptyTiles", IgnoreEmptyTiles);
    }
    
    /**
     * Get the properties from a Properties file.
     * @param TheSettings The Property object to read from.
    */    
    @Override
    public void SetProperties(STProperties TheSettings) throws Exception {
        super.SetProperties(TheSettings);
        RefX = TheSettings.Get(STSceneTiler.class, "RefX", RefX);
        RefY = TheSettings.Get(STSceneTiler.class, "RefY", RefY);
        TileWidthInPixels = TheSettings.Get(STSceneTiler.class, "TileWidthInPixels", TileWidthInPixels);
        TileHeightInPixels = TheSettings.Get(STSceneTiler.class, "TileHeightInPixels", TileHeightInPixels);
        NumLevels = TheSettings.Get(STSceneTiler.class, "NumLevels", NumLevels);
        LowestResPixelWidthInMapUnits = TheSettings.Get(STSceneTiler.class, "LowestResPixelWidthInMapUnits", LowestResPixelWidthInMapUnits);
        IgnoreEmptyTiles = TheSettings.Get(STSceneTiler.class, "IgnoreEmptyTiles", IgnoreEmptyTiles);
    }
    
    /**
     * Get the panels that represent this Base object and its settings
     * @param TheDialog A settings dialog to add a tab panel that represents the settings for this BaseTranform and its settings
     */
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);
        
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
    }    
    
    /**
     * Get the name of this object for display in the menus.  STBase overrides
     * @return The name to appear in the menu
     */
    @Override
    public String GetMenuItemText() {
        return "Tile...";
    }       
        
    /**
     * Get the number of inputs this transform has.
     * @return The number of inputs this Transform has.
     */
    @Override
    public int GetNumInputs() {
        return 1;
    }

    /**
     * Get the data types this transform accepts.
     * @param Index The input to get the input classes for
     * @return A list of valid STContent objects to be input
     */
    @Override
    public Class[] GetInputClasses(int Index) throws Exception {
        return new Class[] { STScene.class };
    }

    /**
     * The number of outputs this transform has.
     * @return The number of outputs this transform has.
     */
    @Override
    public int GetNumOutputs() {
        // Writes tiles to files as a side effect instead of producing outputs.
        return 0;   // No outputs
    }
    
    /**
     * Get the default name for an output
     * @param Index The index of the output this name is for.
     * @return A string that represents the default output name
     */
    @Override
    public String GetDefaultOutputName (int Index) throws Exception {
        return "Tiled";
    }   

    @Override
    public void Process() throws Exception {
        STScene TheLayer = (STScene)GetInput(0);
        Tile(TheLayer);
    }
    
    /**
     * Default constructor
     */
    public STSceneTiler() throws Exception {
        RefX = -180.0;
        RefY = 90.0;
        TileWidthInPixels = 256;
        TileHeightInPixels = 256;
        NumLevels = 3;
        LowestResPixelWidthInMapUnits = 1.0;
        FilePath = "C:/Temp/Tiles/FileName.png";
        IgnoreEmptyTiles = true;
        
        SetName("Scene Tiler");
    }
    
    /**
     * Tile a Scene Layer
     * @param TheLayer The layer to tile.
     * @throws Exception 
     */
    public void Tile (STScene TheLayer) throws Exception {
        STBounds TheLayerBounds = null;
        if (TheLayer != null) {
            TheLayerBounds = TheLayer.GetBounds();
        }
        TileScene(TheLayer, TheLayerBounds, FilePath);
    }
    
    /**
     * Tile the scene into rasters and save each raster
     * @param TheScene The scene to tile.
     * @param TheSceneBounds Part of the layer we are tiling
     * @param FilePath The path the tile names are built from
     * @throws Exception 
     */
    private void TileScene(STScene TheScene, STBounds TheSceneBounds, String FilePath) throws Exception {
        STRaster TheOutput = null;
        double LevelPixelWidth = 0;
        int LevelNumRows = 0;
        int LevelNumColumns = 0;
        STFileManager TheFileManager = new STFileManager();
        
        // Tile passes null bounds when TheLayer is null, and this fallback would then dereference
        // that null scene.
        if (TheSceneBounds == null) {
            TheSceneBounds = TheScene.GetBounds();
        }
        
        double TopTileRefWidth = TileWidthInPixels * LowestResPixelWidthInMapUnits;
        double TopTileRefHeight = TileHeightInPixels * LowestResPixelWidthInMapUnits;
        double TileRefLeft = 0;
        double TileRefTop = 0;
        // With no extension in the file name, the whole path is the base name and Extension is
        // empty; otherwise Extension keeps its '.'.
        String ThePartialPath = STFileUtil.GetFilePathWithoutExtension(FilePath);
        
        String Extension = FilePath.substring(ThePartialPath.length());

        StartProgress("Tiling the layer", "hi");
        try {
            int FirstRow = 0;
            int FirstColumn = 0;
            int LastRow = 0;
            int LastColumn = 0;
            
            // Count how many tiles we are going to create so we know how much work needs to be done to generate the tiles.
            LevelPixelWidth = LowestResPixelWidthInMapUnits;
            int MaxProgress = 0;
            for (int level = 0; level < NumLevels; level++) {
                double RefTileWidth = LevelPixelWidth * TileWidthInPixels;
                // Negative because rows grow downward from RefY while Y grows upward.
                double RefTileHeight = -LevelPixelWidth * TileHeightInPixels;
                
                int NumTiles[][] = CalculateTilePositions(this.RefX, this.RefY, RefTileWidth, RefTileHeight, TheSceneBounds);
                FirstColumn = NumTiles[0][0];
                FirstRow = NumTiles[0][1];
                LastColumn = NumTiles[1][0];
                LastRow = NumTiles[1][1];
                
                LevelNumRows = LastRow - FirstRow + 1;
                LevelNumColumns = LastColumn - FirstColumn + 1;
                
                // Still want to create at least 1 tile.
                if (LevelNumRows <= 0) {
                    LevelNumRows = 1;
                }                
                if (LevelNumColumns <= 0) {
                    LevelNumColumns = 1;
                }                
                MaxProgress += (LevelNumRows * LevelNumColumns);

                // Prepare to generate the next zoom tiles.
                LevelPixelWidth = LevelPixelWidth / 2.0;
            }
            // Restart the zoom level iteration
            int CurrentProgress = 0;
            LevelPixelWidth = LowestResPixelWidthInMapUnits;
            for (int level = 0; level < NumLevels; level++) {
                double RefTileWidth = LevelPixelWidth * TileWidthInPixels;
                double RefTileHeight = -LevelPixelWidth * TileHeightInPixels;
                
                int NumTiles[][] = CalculateTilePositions(this.RefX, this.RefY, RefTileWidth, RefTileHeight, TheSceneBounds);
                FirstColumn = NumTiles[0][0];
                FirstRow = NumTiles[0][1];
                LastColumn = NumTiles[1][0];
                LastRow = NumTiles[1][1];

                LevelNumRows = LastRow - FirstRow + 1;
                LevelNumColumns = LastColumn - FirstColumn + 1;

                // Still want to create at least 1 tile.
                if (LevelNumRows <= 0) {
                    LevelNumRows = 1;
                }                
                if (LevelNumColumns <= 0) {
                    LevelNumColumns = 1;
                }
                
                for (int Row = 0; Row < LevelNumRows; Row++) {
                    // Rows run downward from RefY, so the pixel width is negated; with 256-pixel
                    // tiles and 1.0 map units per pixel, row 2 tops out at RefY - 512.
                    double SourceTop = RefY + (TileHeightInPixels * (Row + FirstRow)) * -LevelPixelWidth;
                    double SourceBottom = SourceTop + TileHeightInPixels * -LevelPixelWidth;

                    for (int Column = 0; Column < LevelNumColumns; Column++) {
                        UpdateProgress("Creating tile " + CurrentProgress  + " of " + MaxProgress, 0, MaxProgress, CurrentProgress);
                        // Column 3 at level 0 with 256-pixel tiles and 1.0 map units per pixel
                        // starts at RefX + 768.
                        double SourceLeft = RefX + TileWidthInPixels * (Column + FirstColumn) * LevelPixelWidth;
                        double SourceRight = SourceLeft + TileWidthInPixels * LevelPixelWidth;

                        STBounds TheBounds = new STBounds(SourceLeft, SourceTop, SourceRight - SourceLeft, SourceBottom - SourceTop);
                        
                        // Create a raster from the scene
                        TheOutput = STToRaster.Paint (TheScene, TheBounds, TileWidthInPixels, TileHeightInPixels, STRaster.PIXEL_TYPE.RGB, null, true);

                        // Determine if this raster object has any data.
                        double MinMax[][] = TheOutput.GetMinMaxes();
                        boolean HaveData = false;
                        if (MinMax != null) {
                            for (int i = 0; i < MinMax.length; i++) {
                                // A band whose min and max are both zero counts as empty; any
                                // other band marks the tile as having data.
                                if (!((MinMax[i][0] == 0) && (MinMax[i][1] == 0))) {
                                    HaveData = true;
                                }                                
                            }
                        }
                        // Overrides the min/max check above, so every tile is written whatever
                        // IgnoreEmptyTiles says.
                        HaveData = true;

                        // If not ignoring empty tiles or if we have data, then write the image to a file.
                        if (!(IgnoreEmptyTiles) || HaveData) {
                            // Save the tile to a file
                            String ZoomLevelName = Integer.toString(level);
                            // Names use absolute column and row (offset by FirstColumn and
                            // FirstRow), giving path_zoom_column_row.extension.
                            String TheDestinPath = ThePartialPath + "_" + ZoomLevelName + "_" + (Column + FirstColumn) + "_" + (Row + FirstRow) + Extension;
                            STFileManager.SaveToFile(TheDestinPath, TheOutput);
                        }
                        
                        CurrentProgress++;
                    }
                }
                
                // These halved counts are recomputed at the top of the next level, so they do not
                // affect later tiles.
                LevelNumRows = (int)Math.ceil(LevelNumRows / 2.0);
                LevelNumColumns = (int)Math.ceil(LevelNumColumns / 2.0);                
                
                if (LevelNumRows <= 0) {
                    LevelNumRows = 1;
                }                
                if (LevelNumColumns <= 0) {
                    LevelNumColumns = 1;
                }

                // Prepare to generate the next zoom tiles.
                LevelPixelWidth = LevelPixelWidth / 2.0;
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // Cleanup
            EndProgress();
        }
    }

 
    public double GetRefX () { return RefX;}
    public void SetRefX (double New) { RefX = New;}

    public double GetRefY () { return RefY;}
    public void SetRefY (double New) { RefY = New;}

    public int GetTileWidthInPixels () { return TileWidthInPixels;}
    public void SetTileWidthInPixels (int New) { TileWidthInPixels = New;}

    public int GetTileHeightInPixels () { return TileHeightInPixels;}
    public void SetTileHeightInPixels (int New) { TileHeightInPixels = New;}

    public int GetNumLevels () { return NumLevels;}
    public void SetNumLevels (int New) { NumLevels = New;}
    
    public boolean GetIgnoreEmptyTiles () { return IgnoreEmptyTiles;}
    public void SetIgnoreEmptyTiles (boolean New) { IgnoreEmptyTiles = New;}
    
    /**
     * Given the min/max extent of an area, determine the first and last columns and rows of the tiles to get coverage for that area.
     * @param RefX The reference X the tile columns start at
     * @param RefY The reference Y the tile rows start at
     * @param RefTileWidth The width of a tile in reference units
     * @param RefTileHeight The height of a tile in reference units
     * @param TheBounds The bounds in real world units.  The first row and column are shifted to 0 so values won't be negative.
     * @return The first and last columns and rows as [first/last][column/row].
     */
    public static int [][] CalculateTilePositions (double RefX, double RefY, double RefTileWidth, double RefTileHeight, STBounds TheBounds) {
        
        int FirstRow = 0;
        int FirstColumn = 0;
        // Returns [0][0]=first column, [0][1]=first row, [1][0]=last column, [1][1]=last row.
        int LastColumn = 0;
        int LastRow = 0;
        
        double TempX = TheBounds.GetXMin() - RefX;
        double TempY = TheBounds.GetYMax() - RefY;
        FirstColumn = (int)Math.floor(TempX / RefTileWidth);
        // RefTileHeight is negative, so rows count downward from RefY; YMax gives the first row
        // and YMin the last.
        FirstRow = (int)Math.floor(TempY / RefTileHeight);

        LastColumn = (int)Math.floor((TheBounds.GetXMax() - RefX) / RefTileWidth);
        LastRow = (int)Math.floor((TheBounds.GetYMin() - RefY) / RefTileHeight);

        // It's possible that the area we are tiling to is left of the reference point.
        // Make the first index 0 and update the max accordingly.
        while (FirstColumn < 0) {
            FirstColumn++;
            LastColumn++;
        }
        while (FirstRow < 0) {
            FirstRow++;
            LastRow++;
        }
        
        int [][] Result = new int[2][2];
        Result[0][0] = FirstColumn;
        Result[0][1] = FirstRow;
        Result[1][0] = LastColumn;
        Result[1][1] = LastRow;

        return Result;
    }

    
}
