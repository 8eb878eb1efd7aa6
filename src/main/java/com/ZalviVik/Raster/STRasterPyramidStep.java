/*
 * Holds one level of a raster pyramid as a grid of tiles stored as Tiles[Column][Row], and saves
 * and restores that grid through both JSON and the STX property format. SetNumTiles builds a fresh
 * grid and ReadProperties rebuilds it from JSON. SetProperties only sizes the array, and
 * SetContainedObjectProperties then fills each slot, so those two must run in that order. Paint
 * works out which tiles overlap the view and asks only those to paint, while GetTileRaster hands
 * one tile's raster to callers; both leave loading or building the pixels to the tile. The value
 * -1 in StepNumber, NumColumns and NumRows marks them as unset.
 */
package com.ZalviVik.Raster;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.JOGL.STView3D;
import com.ZalviVik.Painter.STPainter;

public class STRasterPyramidStep extends STBase{
    /**
     * Index of this level; Paint turns it into a factor of 2^(NumSteps-StepNumber-1), so with four
     * steps step 0 uses 8 and step 3 uses 1.
     */
    private int StepNumber=-1;
    private int NumColumns=-1;
    private int NumRows=-1;
    /**
     * Indexed column first, then row, as [NumColumns][NumRows], even though every loop here walks
     * rows in the outer loop.
     */
    private STRasterPyramidTile Tiles[][]=null;

    private STRasterPyramid TheParentPyramid=null;

    public String GetName() {
        String Result="";

        // Yields "Step_-1" until a step number is set.
        Result="Step_"+this.StepNumber;
        return Result;
    }
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        int Row,Column;

        super.WriteProperties(TheWriter);

        // Each tile is written as an object inside one array per row, so the reader walks rows
        // first and then columns.
        TheWriter.OpenObject(STRasterPyramidStep.class.getSimpleName());
        TheWriter.Write("NumColumns",this.NumColumns);
        TheWriter.Write("NumRows",this.NumRows);
        TheWriter.Write("StepNumber",this.StepNumber);
        TheWriter.OpenArray("Tiles");
        for (Row=0; Row<this.NumRows; Row++) {
            TheWriter.OpenArray();
            for (Column=0; Column<this.NumColumns; Column++) {
                TheWriter.OpenObject();
                Tiles[Column][Row].WriteProperties(TheWriter);
                TheWriter.CloseObject();
            }
            TheWriter.CloseArray();
        }
        TheWriter.CloseArray();
        TheWriter.CloseObject();
    }
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        int Row,Column;

        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode=ParentNode.GetChildNode(STRasterPyramidStep.class.getSimpleName());
        if (MyNode!=null) {
            this.NumColumns=MyNode.Get("NumColumns",this.NumColumns);
            this.NumRows=MyNode.Get("NumRows",this.NumRows);
            this.StepNumber=MyNode.Get("StepNumber",StepNumber);
            STJSONReaderNode TheTiles=MyNode.GetChildNode("Tiles");
            // Replaces any existing grid. Each slot gets a new tile bound to this step before the
            // tile reads its own fields, so the tile keeps its grid position even if its JSON
            // omits Column or Row.
            this.Tiles=new STRasterPyramidTile[NumColumns][NumRows];
            for (Row=0; Row<this.NumRows; Row++) {
                // Row and column entries are looked up by index under the "Tiles" array.
                STJSONReaderNode TheRow=TheTiles.GetChildNode(Row);
                for (Column=0; Column<this.NumColumns; Column++) {
                    STJSONReaderNode TheArrayEntry=TheRow.GetChildNode(Column);
                    this.Tiles[Column][Row]=new STRasterPyramidTile(this,Column,Row);
                    this.Tiles[Column][Row].ReadProperties(TheArrayEntry);
                }
            }
        }
    }

    public void GetProperties(STProperties TheSettings) throws Exception {
        TheSettings.Add(STRasterPyramidStep.class,"Name",this.GetName());

        // Fields still at -1 are left out, so SetProperties keeps its current values for them.
        if (this.StepNumber!=-1){
            TheSettings.Add(STRasterPyramidStep.class,"StepNumber",this.StepNumber);
        }
        if (this.NumColumns!=-1){
            TheSettings.Add(STRasterPyramidStep.class,"NumColumns",this.NumColumns);
        }
        if (this.NumRows!=-1){
            TheSettings.Add(STRasterPyramidStep.class,"NumRows",this.NumRows);
        }
    }

    public String GetContainedObjectsProperties(int TheLevel) throws Exception {
        String TheContent="";
        int Row,Column;

        TheContent=super.GetContainedObjectsProperties(TheLevel);
        // All NumColumns by NumRows slots must hold a tile before this runs; a slot left null
        // throws.
        for (Row=0; Row<this.NumRows; Row++) {
            for (Column=0; Column<this.NumColumns; Column++) {
                TheContent=this.Tiles[Column][Row].WriteToSTX(STRasterPyramidStep.class,TheContent,TheLevel);
            }
        }
        return TheContent;
    }
    public void SetProperties(STProperties TheSettings) throws Exception {
        this.StepNumber=TheSettings.Get(STRasterPyramidStep.class,"StepNumber",this.StepNumber);
        this.NumColumns=TheSettings.Get(STRasterPyramidStep.class,"NumColumns",this.NumColumns);
        this.NumRows=TheSettings.Get(STRasterPyramidStep.class,"NumRows",this.NumRows);

        // Only the array is created; its slots stay null until SetContainedObjectProperties fills
        // them one tile at a time. NumRows is expected to be set whenever NumColumns is.
        if (this.NumColumns>0){
            this.Tiles=new STRasterPyramidTile[NumColumns][NumRows];
        }
    }
    public int SetContainedObjectProperties(String ContainedObjectClassName,String ContainerClassName, String ObjectName, String TheString, int IndexStart) throws Exception {
        STProperties TheSettings;
        String[] Temp;
        String Name;
        int Column,Row;

        if (ContainerClassName.equals(STRasterPyramidStep.class.getSimpleName())){
            if (ContainedObjectClassName.equals(STRasterPyramidTile.class.getSimpleName())){
                TheSettings=GetPropertiesFromSTX(TheString,IndexStart);
                Name=TheSettings.Get(STRasterPyramidStep.class,"Name","");
                // The name has the form built by the tile's GetName, so "Tile_3_5".split("_")
                // gives Column 3 and Row 5. Tiles must already be sized by SetProperties to hold
                // that position.
                Temp=Name.split("_");
                Column=Integer.parseInt(Temp[1]);
                Row=Integer.parseInt(Temp[2]);
                Tiles[Column][Row]=new STRasterPyramidTile(this,Column,Row);
                IndexStart=Tiles[Column][Row].LoadFromString(TheString,IndexStart);
            }
        }else{
            // Objects held by any other container are passed to the base class.
            IndexStart=super.SetContainedObjectProperties(ContainedObjectClassName,ContainerClassName,ObjectName,TheString,IndexStart);
        }
        return IndexStart;
    }

    public STRasterPyramidStep(STRasterPyramid New){
        this.TheParentPyramid=New;
    }
    public void SetStepNumber(int New){
        this.StepNumber=New;
    }
    public STRasterPyramid GetParentPyramid(){
        return this.TheParentPyramid;
    }
    public void SetNumTiles(int NewNumColumns, int NewNumRows){
        int Row,Column;

        this.NumColumns=NewNumColumns;
        this.NumRows=NewNumRows;
        // Discards the previous grid along with any rasters its tiles had cached.
        this.Tiles=new STRasterPyramidTile[this.NumColumns][this.NumRows];
        for (Row=0; Row<this.NumRows; Row++) {
            for (Column=0;Column<this.NumColumns; Column++){
                this.Tiles[Column][Row]=new STRasterPyramidTile(this,Column,Row);
            }
        }
    }
    public void DisplayChanged() throws Exception {
        int Row,Column;

        for (Row=0; Row<this.NumRows; Row++) {
            for (Column=0;Column<this.NumColumns; Column++){
                this.Tiles[Column][Row].DisplayChanged();
            }
        }
    }
    public  void ClearTiles(){
        int Row,Column;

        for (Row=0; Row<this.NumRows; Row++) {
            for (Column=0;Column<this.NumColumns; Column++){
                // Dropping each cached raster makes the next GetRaster or Paint on that tile load
                // or build it again.
                this.Tiles[Column][Row].SetRaster(null);
            }
        }
    }
    public int GetStepIndex(){
        return this.StepNumber;
    }
    public int GetNumColumns(){
        return this.NumColumns;
    }
    public int GetNumRows(){
        return this.NumRows;
    }
    public void Paint(STView TheView, STPainter ThePainter, STRaster TheInfo, String FolderPath) throws Exception {
        int Row,Column;
        double TileRefLeft,TileRefRight,TileRefTop,TileRefBottom;
        double TileRefWidth,TileRefHeight;
        STBounds TheOriginalBounds,TheViewBounds;
        int Factor;

        // With NumSteps 4 and StepNumber 1 this gives 2^2 = 4, so each tile here spans four times
        // as many source pixels per side as a tile of the last step.
        Factor= (int) Math.pow(2,TheParentPyramid.GetNumSteps()-this.StepNumber-1);

        TheOriginalBounds=TheInfo.GetBounds();
        TheViewBounds=TheView.GetRefBounds();

        // Ground size of one tile at this step is TILE_WIDTH_IN_PIXELS source pixels times Factor.
        // The same pixel constant is used for the height, so tiles are square in pixels.
        TileRefWidth=STRasterPyramid.TILE_WIDTH_IN_PIXELS*TheInfo.GetPixelRefWidth()*Factor;
        TileRefHeight=STRasterPyramid.TILE_WIDTH_IN_PIXELS*TheInfo.GetPixelRefHeight()*Factor;
        if (TheView instanceof STView3D){
            throw new Exception("Sorry, the raster pyramid does not support 3d data yet");
        }else{
            for (Row=0; Row<this.NumRows; Row++){
                for (Column=0; Column<this.NumColumns; Column++) {
                    TileRefLeft=TheOriginalBounds.GetXMin()+TileRefWidth*Column;
                    // Rows advance from the top edge (YMax) by TileRefHeight, so the sign of
                    // TheInfo's pixel ref height sets their direction.
                    TileRefTop=TheOriginalBounds.GetYMax()+TileRefHeight*Row;
                    TileRefRight=TileRefLeft+TileRefWidth;
                    TileRefBottom=TileRefTop+TileRefHeight;
                    // This overlap test treats TileRefBottom as the lower Y and TileRefTop as the
                    // higher, which holds when TileRefHeight is negative. Tiles outside the view
                    // are skipped, so their rasters are never loaded.
                    if (TileRefRight>TheViewBounds.GetXMin() && TileRefBottom<TheViewBounds.GetYMax() &&
                            TileRefLeft<TheViewBounds.GetXMax() && TileRefTop>TheViewBounds.GetYMin()) {
                        STRasterPyramidTile TheTile = this.Tiles[Column][Row];
                        TheTile.Paint(TheView,ThePainter,FolderPath,TheInfo,this.StepNumber);
                    }
                }
            }
        }
    }

    public STRaster GetTileRaster(int Column, int Row, STRaster TheInfo, String FolderPath) throws Exception {
        STRasterPyramidTile TheTile;
        STRaster TheRaster;

        // Column and Row must lie inside the grid; the tile decides whether to load, build or
        // reuse its raster.
        TheTile=this.Tiles[Column][Row];
        TheRaster=TheTile.GetRaster(FolderPath,this.StepNumber,TheInfo);
        return TheRaster;
    }

    public STRasterPyramidTile GetTile(int Column, int Row){
        STRasterPyramidTile TheTile=null;

        // Returns null before any grid exists; an out-of-range index still throws.
        if (this.Tiles!=null){
            TheTile= this.Tiles[Column][Row];
        }
        return TheTile;
    }
}
