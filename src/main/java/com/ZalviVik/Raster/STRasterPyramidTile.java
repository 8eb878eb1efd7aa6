/*
 * Represents one tile of a pyramid step: it keeps per-band minimum and maximum values, flags for
 * whether the tile varies and whether it has a mask file, and a cached raster. GetRaster and Paint
 * fill the cache in one of three ways. With MinMaxes still null the tile samples the layer's
 * original raster; with HaveData set it loads the step's .bip file from a folder; otherwise it
 * fills a raster with each band's minimum. CreateFirstStepTileFile and CreateAnotherStepTileFile
 * run while the pyramid is built, record MinMaxes and write files only for tiles that vary. The
 * JSON and STX methods save and restore the fields but never the raster.
 */
package com.ZalviVik.Raster;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileBinary;
import com.ZalviVik.File.STFileRaster;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.RasterTransform.STFiller;
import com.ZalviVik.RasterTransform.STPaster;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Scene.STLayerRaster;

public class STRasterPyramidTile extends STBase {
    private int Column=-1;
    private int Row=-1;
    /**
     * One [min, max] pair per band. Null means the tile has not been measured, which GetRaster
     * takes as a request to build it from the layer.
     */
    private double MinMaxes[][]=null;
    /**
     * True when at least one band's min and max differ. A tile whose every band is constant has no
     * file and is rebuilt from MinMaxes alone.
     */
    private boolean HaveData=false;
    private boolean HaveMask=false;

    private STRaster TheRaster=null;
    private STRasterPyramidStep TheParentStep=null;

    /**
     * Stores the pairs and recomputes HaveData, stopping at the first varying band. {{5,5},{7,7}}
     * gives false, {{5,5},{0,255}} gives true, and null gives false.
     */
    private void SetMinMaxes(double[][] NewMinMaxes) {
        int Band;

        this.MinMaxes=NewMinMaxes;
        this.HaveData=false;
        if (this.MinMaxes!=null){
            for (Band=0;Band<this.MinMaxes.length && !this.HaveData;Band++){
                if (this.MinMaxes[Band][0]!=this.MinMaxes[Band][1]){
                    this.HaveData=true;
                }
            }
        }
    }
    private void LoadRasterFromFile(String FolderPath, int StepNumber) throws Exception {
        String FilePath;
        // Does nothing when a raster is already cached.
        if (this.TheRaster==null){
            this.TheRaster=new STRaster();
            // FolderPath is joined with no separator, so it must end with one: "tiles/" with step
            // 2, column 1 and row 3 gives "tiles/2_1_3.bip".
            FilePath=FolderPath+StepNumber+"_"+this.Column+"_"+this.Row+".bip";
            STFileBinary TheFile =new STFileBinary();
            TheFile.SetPath(FilePath);
            TheFile.LoadRaster(this.TheRaster);
            if (this.HaveMask){
                try {
                    FilePath=FolderPath + "/Mask_" + StepNumber + "_" + this.Column + "_" + this.Row + ".bip";
                    STRaster TheMask = new STRaster();
                    TheFile.SetPath(FilePath);
                    TheFile.LoadRaster(TheMask);
                    TheRaster.SetMaskMatrix(TheMask.GetMatrixOfBytes());
                } catch (Exception e) {
                    // Clearing the cache means a raster without its mask is never kept, and the
                    // next call retries both reads.
                    this.TheRaster = null;
                    throw new Exception("Sorry, there was a problem reading the mask");
                }
            }
        }

    }
    private void CreateSingleValueRaster(STRaster TheInfo, int StepNumber) throws Exception {
        int i;
        double[] FillValues;

        double TileRefLeft,TileRefRight,TileRefTop,TileRefBottom;
        double TileRefWidth,TileRefHeight;
        STBounds TheOriginalBounds,TheBounds;
        int Factor;
        STRasterPyramid ThePyramid;

        ThePyramid=this.TheParentStep.GetParentPyramid();
        // Places the tile the same way as the step's Paint does. With NumSteps 4 and StepNumber 1,
        // Factor is 4, and the tile spans TILE_WIDTH_IN_PIXELS times 4 source pixels per side.
        Factor= (int) Math.pow(2,ThePyramid.GetNumSteps()-StepNumber-1);

        TheOriginalBounds=TheInfo.GetBounds();
        TileRefWidth=STRasterPyramid.TILE_WIDTH_IN_PIXELS*TheInfo.GetPixelRefWidth()*Factor;
        TileRefHeight=STRasterPyramid.TILE_WIDTH_IN_PIXELS*TheInfo.GetPixelRefHeight()*Factor;

        TileRefLeft=TheOriginalBounds.GetXMin()+TileRefWidth*this.Column;
        TileRefTop=TheOriginalBounds.GetYMax()+TileRefHeight*this.Row;
        TileRefRight=TileRefLeft+TileRefWidth;
        TileRefBottom=TileRefTop+TileRefHeight;

        TheBounds=new STBounds(TileRefLeft,TileRefTop,TileRefRight-TileRefLeft,TileRefBottom-TileRefTop);

        this.TheRaster=new STRaster();
        this.TheRaster.SetBounds(TheBounds);
        this.TheRaster.SetWidthInPixels(STRasterPyramid.TILE_WIDTH_IN_PIXELS);
        this.TheRaster.SetHeightInPixels(STRasterPyramid.TILE_WIDTH_IN_PIXELS);
        // The raster is always RGB, so MinMaxes must hold an entry for each of its bands.
        this.TheRaster.SetPixelType(STRaster.PIXEL_TYPE.RGB);
        this.TheRaster.Allocate();
        FillValues=new double[this.TheRaster.GetNumBands()];
        for (i=0;i<FillValues.length;i++){
            // Each band is filled with its minimum, which equals its maximum for a tile without
            // data.
            FillValues[i]=MinMaxes[i][0];
        }
        STFiller.Fill(this.TheRaster,FillValues);
    }
    private void CreateRasterFromLayer() throws Exception {
        int StepIndex;
        STRasterPyramid ThePyramid;
        STLayerRaster TheLayer;
        STRaster TheOriginalRaster;
        double OriginalPixelRefWidth,OriginalPixelRefHeight;
        double TilePixelRefHeight,TilePixelRefWidth;

        double SampleRate;
        int OriginalStartX,OriginalStartY;

        double TileRefWidthInOriginal,TileRefHeightInOriginal;
        int TilePixelWidthInOriginal;
        STBounds TheTileBounds,TheOriginalBounds;

        int TileWidthInPixels,TileHeightInPixels;

        double[][] NewMinMaxes;

        if (this.TheRaster==null) {
            StepIndex=this.TheParentStep.GetStepIndex();
            ThePyramid=this.TheParentStep.GetParentPyramid();
            // The pyramid's parent must be a raster layer, or this cast throws.
            TheLayer=(STLayerRaster) ThePyramid.GetParent();
            TheOriginalRaster=TheLayer.GetRaster();
            // With no source raster the cache stays null, and GetRaster returns null.
            if (TheOriginalRaster!=null){
                // Takes every SampleRate-th source pixel. With NumSteps 3, StepIndex 0 gives 4,
                // and the last step gives 1.
                SampleRate= (int) Math.pow(2,ThePyramid.GetNumSteps()-StepIndex-1);

                OriginalPixelRefWidth=TheOriginalRaster.GetPixelRefWidth();
                OriginalPixelRefHeight=TheOriginalRaster.GetPixelRefHeight();
                TilePixelRefWidth=OriginalPixelRefWidth*SampleRate;
                TilePixelRefHeight=OriginalPixelRefHeight*SampleRate;
                TheOriginalBounds=TheOriginalRaster.GetBounds();

                // Tile size measured in source pixels. With SampleRate 4, column 2 starts at
                // source pixel 2 × TILE_WIDTH_IN_PIXELS × 4 in X, and rows work the same way in Y.
                TilePixelWidthInOriginal=(int)(STRasterPyramid.TILE_WIDTH_IN_PIXELS*SampleRate);
                OriginalStartX=this.Column*TilePixelWidthInOriginal;
                OriginalStartY=this.Row*TilePixelWidthInOriginal;

                TheTileBounds=new STBounds();
                TileRefWidthInOriginal=TheOriginalRaster.GetRefWidthFromPixelWidth(TilePixelWidthInOriginal);
                TileRefHeightInOriginal=TheOriginalRaster.GetRefHeightFromPixelHeight(TilePixelWidthInOriginal);
                TheTileBounds.PositionXMin(TheOriginalBounds.GetXMin()+TileRefWidthInOriginal*this.Column);
                TheTileBounds.PositionYMax(TheOriginalBounds.GetYMax()+TileRefHeightInOriginal*this.Row);
                TheTileBounds.SetWidth(TileRefWidthInOriginal);
                TheTileBounds.SetHeight(TileRefHeightInOriginal);
                TileWidthInPixels=STRasterPyramid.TILE_WIDTH_IN_PIXELS;
                TileHeightInPixels=STRasterPyramid.TILE_WIDTH_IN_PIXELS;

                // clip tiles at the right and bottom edges of the original raster
                if (TheTileBounds.GetXMax()>TheOriginalBounds.GetXMax() ){
                    TheTileBounds.SetXMax(TheOriginalBounds.GetXMax());
                    // The clipped width is turned back into a tile pixel count using the sampled
                    // pixel size, then truncated. With a source pixel width of 0.5 and SampleRate
                    // 2, a clipped width of 37.0 gives 37 pixels.
                    TileWidthInPixels= (int)(TheTileBounds.GetWidth()/TilePixelRefWidth);
                }
                // The bottom edge is checked on YMin, matching rows that grow downward from YMax.
                if (TheTileBounds.GetYMin()<TheOriginalBounds.GetYMin() ){
                    TheTileBounds.SetYMin(TheOriginalBounds.GetYMin());
                    TileHeightInPixels= (int)(TheTileBounds.GetHeight()/TilePixelRefHeight);
                }
                this.TheRaster=STSample.PixelSample(TheOriginalRaster,OriginalStartX,OriginalStartY,SampleRate,SampleRate,TileWidthInPixels,TileHeightInPixels, STSample.METHOD.NEAREST);
                this.TheRaster.SetBounds(TheTileBounds);

                // Measuring the new raster also sets MinMaxes, so later calls to GetRaster no
                // longer take this path.
                NewMinMaxes=this.TheRaster.GetMinMaxes();
                this.SetMinMaxes(NewMinMaxes);
            }
        }
    }

    public String GetName() {
        String Result="";

        // The step parses this name back into Column and Row by splitting on "_", so its form must
        // match that parsing.
        Result="Tile_"+this.Column+"_"+this.Row;
        return Result;
    }
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        TheWriter.OpenObject(STRasterPyramidTile.class.getSimpleName());
        TheWriter.Write("Name",this.GetName());
        TheWriter.Write("Column",this.Column);
        TheWriter.Write("Row",this.Row);
        TheWriter.Write("MinMaxes",this.MinMaxes);
        TheWriter.Write("HaveData",this.HaveData);
        TheWriter.Write("HaveMask",this.HaveMask);
        TheWriter.CloseObject();
    }
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode=ParentNode.GetChildNode(STRasterPyramidTile.class.getSimpleName());
        if (MyNode!=null) {
            this.Column=MyNode.Get("Column",this.Column);
            this.Row=MyNode.Get("Row",this.Row);
            // Missing keys keep the current values, including the Column and Row given to the
            // constructor.
            this.MinMaxes=MyNode.Get("MinMaxes",this.MinMaxes);
            this.HaveData=MyNode.Get("HaveData",this.HaveData);
            this.HaveMask=MyNode.Get("HaveMask",this.HaveMask);
        }
    }

    public void GetProperties(STProperties TheSettings) throws Exception {
        TheSettings.Add(STRasterPyramidTile.class,"Name",this.GetName());

        if (this.Column!=-1){
            TheSettings.Add(STRasterPyramidTile.class,"Column",this.Column);
        }
        if (this.Row!=-1){
            TheSettings.Add(STRasterPyramidTile.class,"Row",this.Row);
        }
        // HaveData and HaveMask are written only when true; when they are absent, SetProperties
        // leaves the current value.
        if (this.HaveData) {
            TheSettings.Add(STRasterPyramidTile.class,"HaveData",this.HaveData);
        }
        if (this.HaveMask) {
            TheSettings.Add(STRasterPyramidTile.class,"HaveMask",this.HaveMask);
        }

        // Bands are flattened to min0,max0,min1,max1 and so on. {{0,255},{10,20}} becomes
        // "0.0,255.0,10.0,20.0" with NumBands 2, and SetProperties reads the pairs back by
        // position.
        if (this.MinMaxes!=null){
            String Temp="";
            int Band;
            int NumBands=this.MinMaxes.length;

            for (Band=0;Band<NumBands; Band++){
                if (Band!=0){
                    Temp=Temp+",";
                }
                Temp=Temp+this.MinMaxes[Band][0];
                Temp=Temp+","+this.MinMaxes[Band][1];
            }
            TheSettings.Add(STRasterPyramidTile.class,"NumBands",NumBands);
            TheSettings.Add(STRasterPyramidTile.class,"MinMaxes",Temp);
        }
    }
    public void SetProperties(STProperties TheSettings) throws Exception {
        this.Column=TheSettings.Get(STRasterPyramidTile.class,"Column",this.Column);
        this.Row=TheSettings.Get(STRasterPyramidTile.class,"Row",this.Row);
        this.HaveData=TheSettings.Get(STRasterPyramidTile.class,"HaveData",this.HaveData);
        this.HaveMask=TheSettings.Get(STRasterPyramidTile.class,"HaveMask",this.HaveMask);
        int NumBands=TheSettings.Get(STRasterPyramidTile.class,"NumBands",0);
        // Without NumBands the MinMaxes already held are kept. HaveData is taken as stored, not
        // recomputed from the pairs.
        if (NumBands>0){
            String Temp=TheSettings.Get(STRasterPyramidTile.class,"MinMaxes","");
            if (Temp!=null){
                this.MinMaxes=new double[NumBands][2];
                String[] Values;
                int i;

                Values= Temp.split(",");
                for (i=0;i<NumBands;i++){
                    this.MinMaxes[i][0]=Double.parseDouble(Values[i*2]);
                    this.MinMaxes[i][1]=Double.parseDouble(Values[i*2+1]);
                }
            }
        }
    }

    public STRasterPyramidTile(STRasterPyramidStep NewParentStep, int NewColumn, int NewRow){
        this.TheParentStep=NewParentStep;
        this.Column=NewColumn;
        this.Row=NewRow;
    }
    public void CreateFirstStepTileFile(STFileRaster TheInputFile, STFileBinary TheOutputFile, String OutputFolderPath) throws Exception {
        STRaster TheTileRaster=new STRaster();
        double RefLeft,RefTop,RefWidth,RefHeight;
        String TileName;
        STBounds TheBounds;

        // TheRaster must already describe the whole source raster. Its pixel size and reference
        // origin place this tile, RefWidth across per column and RefHeight per row.
        RefWidth=STRasterPyramid.TILE_WIDTH_IN_PIXELS*this.TheRaster.GetPixelRefWidth();
        RefHeight=STRasterPyramid.TILE_WIDTH_IN_PIXELS*this.TheRaster.GetPixelRefHeight();
        RefLeft=this.TheRaster.GetRefX()+this.Column*RefWidth;
        RefTop=this.TheRaster.GetRefY()+this.Row*RefHeight;
        TheBounds=new STBounds(RefLeft,RefTop,RefWidth,RefHeight);

        // The read covers only the raster's cells within the tile, one pixel for each cell (a
        // reader clips a window to the raster but keeps the pixel count, stretching the cells);
        // they are pasted at their place in the tile, whose other cells stay masked
        TheBounds.SetXMax(Math.min(TheBounds.GetXMax(),this.TheRaster.GetBounds().GetXMax()));
        TheBounds.SetYMin(Math.max(TheBounds.GetYMin(),this.TheRaster.GetBounds().GetYMin()));
        STRaster TheCells=new STRaster();
        // The pixel counts equal the clipped size in source cells, rounded, so the read keeps one
        // pixel per cell.
        TheInputFile.ReadRasterPortion(TheCells,TheBounds,STBase.Round(TheBounds.GetWidth()/this.TheRaster.GetPixelRefWidth()),STBase.Round(TheBounds.GetHeight()/this.TheRaster.GetPixelRefHeight()), STSample.METHOD.NEAREST);
        TheTileRaster.CopyPropertiesButNotData(TheCells);
        TheTileRaster.SetBounds(new STBounds(RefLeft,RefTop,RefWidth,RefHeight));
        TheTileRaster.SetWidthInPixels(STRasterPyramid.TILE_WIDTH_IN_PIXELS);
        TheTileRaster.SetHeightInPixels(STRasterPyramid.TILE_WIDTH_IN_PIXELS);
        TheTileRaster.Allocate();
        // The tile is allocated at full tile size even at the raster's edges, so every tile file
        // of this step has the same dimensions.
        TheTileRaster.SetupMask(0);
        STPaster.Paste(TheCells,TheTileRaster,100.0d,false,false);

        double[][] NewMinMaxes=TheTileRaster.GetMinMaxes();
        this.SetMinMaxes(NewMinMaxes);
        // A tile whose bands are all constant writes nothing; it is later rebuilt by
        // CreateSingleValueRaster from its MinMaxes.
        if (this.HaveData){
            // Files written by this method always use step number 0.
            TileName="0_"+this.Column+"_"+this.Row+".bip";
            TheOutputFile.SetPath(OutputFolderPath+TileName);
            TheOutputFile.SaveRasterToFile(TheTileRaster,false);

            STRaster TheMask=TheTileRaster.GetMaskAsRaster(false);
            // A mask file is written only when the raster returns one, and HaveMask then tells
            // LoadRasterFromFile to read it.
            if (TheMask!=null){
                TileName="Mask_0"+"_"+this.Column+"_"+this.Row+".bip";
                TheOutputFile.SetPath(OutputFolderPath+TileName);
                TheOutputFile.SaveRasterToFile(TheMask,false);
                this.HaveMask=true;
            }
        }
    }
    /**
     * The caller supplies the raster already built for this step. File naming and the skip for
     * constant tiles follow CreateFirstStepTileFile.
     */
    public void CreateAnotherStepTileFile(STRaster TheTileRaster, int Step, STFileBinary TheOutputFile, String OutputFolderPath) throws Exception {
        String TileName;

        // This local array shadows the field; SetMinMaxes stores it on the tile and sets HaveData.
        double[][] MinMaxes=TheTileRaster.GetMinMaxes();
        this.SetMinMaxes(MinMaxes);
        if (this.GetHaveData()){
            TileName=Step+"_"+this.Column+"_"+this.Row+".bip";
            TheOutputFile.SetPath(OutputFolderPath+TileName);
            TheOutputFile.SaveRasterToFile(TheTileRaster,false);

            STRaster TheMask=TheTileRaster.GetMaskAsRaster(false);
            if (TheMask!=null){
                TileName="Mask_"+Step+"_"+this.Column+"_"+this.Row+".bip";
                TheOutputFile.SetPath(OutputFolderPath+TileName);
                TheOutputFile.SaveRasterToFile(TheMask,false);
                this.HaveMask=true;
            }
        }
    }
    public boolean GetHaveData(){
        return this.HaveData;
    }
    public void DisplayChanged() throws Exception {
        // Only a cached raster is told; a tile not yet loaded has nothing to refresh.
        if (this.TheRaster!=null) {
            this.TheRaster.DisplayChanged();
        }
    }
    public void SetRaster(STRaster New){
        // Passing null drops the cache. CreateFirstStepTileFile needs a raster set here first to
        // size and place the tile.
        this.TheRaster=New;
    }

    public STRaster GetRaster(String FolderPath, int StepNumber, STRaster TheInfo) throws Exception {

        // With MinMaxes null the tile is built from the layer; CreateRasterFromLayer returns at
        // once if a raster is already cached.
        if (this.MinMaxes==null){
            this.CreateRasterFromLayer();
        }else if (this.TheRaster==null) {
            if (this.HaveData){
                this.LoadRasterFromFile(FolderPath,StepNumber);
            }else{
                this.CreateSingleValueRaster(TheInfo,StepNumber);
            }
        }
        // May be null when the layer has no raster.
        return this.TheRaster;
    }
    public void Paint(STView TheView, STPainter ThePainter, String FolderPath, STRaster TheInfo, int StepNumber) throws Exception {

        // A cached raster is painted and its bounds drawn as an outline; the other branches paint
        // without the outline.
        if (this.TheRaster!=null){
            ThePainter.PaintRaster(TheView,this.TheRaster);
            STBounds TheBounds=this.TheRaster.GetBounds();
            TheView.DrawRefBounds(TheBounds);
        }else if (this.MinMaxes!=null){
            if (this.HaveData){
                // GetRaster fills the cache from the tile's file, so later paints take the first
                // branch.
                this.GetRaster(FolderPath,StepNumber,TheInfo);
                if (this.TheRaster!=null) {
                    ThePainter.PaintRaster(TheView, this.TheRaster);
                }
            }else{
                throw new Exception("Need to add painting a tile with a single color here");
            }
        }else {
            // Not yet measured: sampling from the layer also records MinMaxes.
            this.CreateRasterFromLayer();
            if (this.TheRaster!=null){
                ThePainter.PaintRaster(TheView,this.TheRaster);
            }
        }
    }
}
