/*
 * Converts an INT32 raster into a layer of polygons, one per connected run of equal pixel values.
 * RasterToPolygon scans the pixels row by row. At each unmasked pixel whose status is still 0 it
 * calls FindPolygon, which walks the edge of that pixel's region corner by corner into PolygonXs
 * and PolygonYs. AddPolygonAndUpdateStatusRaster then turns those corners into a region and a
 * table row holding the pixel value. MarkRegion flood-fills the region in the status raster so the
 * scan skips it. The raster, its size, the output layer, the status raster and the coordinate
 * buffers are instance fields shared by these calls, so one conversion must finish before another
 * starts on the same object.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Vector.STRegion;

@STScriptingClass
public class STRasterToPolygon
    
    extends STTransformRaster
    
{
    /**
     * Directions of travel along pixel edges, numbered clockwise as seen with rows growing
     * downward. FindPolygon uses them as switch cases, each naming the edge the walk moves along
     * next.
     */
    private static final int RIGHT = 0;
    private static final int DOWN = 1;
    private static final int LEFT = 2;
    private static final int UP = 3;
    
    /**
     * The only data type the conversion reads; RasterToPolygon passes it to GetMatchingInputRaster
     * so that GetMatrixOfInts can be used on the result.
     */
    private static final STRaster.DATA_TYPE [] RasterDataTypes = new STRaster.DATA_TYPE []
    {
        STRaster.DATA_TYPE.INT32,
    };
    
    /**
     * Cap on traced regions; both scan loops stop once PolyCount reaches it, leaving the rest of
     * the raster unconverted.
     */
    private static final int MAX_POLYS = 1000000;
    
    /**
     * Set by RasterToPolygon and read by FindPolygon, MarkRegion and
     * AddPolygonAndUpdateStatusRaster; WidthInPixels and HeightInPixels bound every neighbour test
     * in them.
     */
    private STRaster TheRaster;
    private int HeightInPixels;
    private int WidthInPixels;
    
    private STLayerRegions TheOutputVectorLayer = null;
    
    /**
     * Byte raster the same size as TheRaster: 0 for pixels not yet reached, 1 for pixels the
     * boundary walk stepped onto, 2 for pixels MarkRegion filled.
     */
    private STRaster TheStatusRaster;
    
    /**
     * Corner coordinates of the polygon being traced, in pixel units shifted by -0.5. FindPolygon
     * replaces both with fresh 10000-slot arrays and AddCoordinate doubles them when full, so
     * NumCoordinates, not the array length, is the count in use.
     */
    private double [] PolygonXs = new double [10000];
    private double [] PolygonYs = new double [10000];
    private int NumCoordinates = 0;

    /**
     * Bounding box of the current polygon in whole corner units, before the -0.5 shift;
     * FindPolygon seeds all four values with the start corner and AddCoordinate widens them.
     */
    private int PolygonXMin = -1;
    private int PolygonYMin = -1;
    private int PolygonXMax = -1;
    private int PolygonYMax = -1;
    
    /**
     * Progress count handed to UpdateProgress; FindPolygon adds one per call, so it grows by one
     * per traced region.
     */
    private int NumPixelsProcessed = 0;
    /**
     * Index of the Value column in the output table, set once per conversion and used for every
     * polygon row.
     */
    private int ValueColumnIndex;
    
    /**
     * Settings tab with one raster input slot and one output slot, both at index 0;
     * GetSettingsFromUI hands the chosen controls to SetInput and SetOutput.
     */
    private class MySettingsPanel
        
        extends STControlPanel
        
    {
        private STInputControl AccumulationControl = null;
        private STOutputControl StreamNetworkControl = null;
        
        private STTextFieldControl MinAccumulationControl = null;

        @Override
        public void SetSettingsToUI()
            
            throws Exception
            
        {
            AccumulationControl = AddInputControl("Raster:",0);
            StreamNetworkControl = AddOutputControl("Raster:",0);

            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI()
            
            throws Exception
            
        {
            SetInput(0,AccumulationControl);
            SetOutput(0,StreamNetworkControl);
        }
    }

    /**
     * Tab with no controls; SetSettingsToUI only recomputes its bounds.
     */
    private class ResultsPanel
        
        extends STProcessPanel
        
    {
        @Override
        public void SetSettingsToUI()
                
            throws Exception
            
        {
            UpdateBounds();
        }
    }

    /**
     * Builds one output region from the first NumPixels corners in PolygonXs and PolygonYs and
     * returns its row index, or -1 when NumPixels is 1 or less and nothing is added. Each corner
     * goes through the raster's pixel-to-reference conversion, so the region is in the raster's
     * reference coordinates, and TheValue is stored in the row's Value cell. It leaves the status
     * raster as it is.
     */
    private int AddPolygonAndUpdateStatusRaster(int NumPixels,double TheValue)
        
        throws Exception
        
    {
        int Index = -1;
        if (NumPixels > 1)
        {
            double [] RefXs = new double [NumPixels];
            double [] RefYs = new double [NumPixels];
            for (int i = 0; i < NumPixels; i++)
            {
                RefXs[i] = TheRaster.GetRefXFromPixelX(PolygonXs[i]);
                RefYs[i] = TheRaster.GetRefYFromPixelY(PolygonYs[i]);
            }
            
            // The returned index addresses both the new region and its row in the layer's table.
            Index = TheOutputVectorLayer.InsertRow(-1);
            STRegion TheRegion = TheOutputVectorLayer.GetRegion(Index);
            TheRegion.SetType(STRegion.TYPE.ELEMENTS);
            TheRegion.SetRegion(new double [][] {RefXs,RefYs},NumPixels);
            
            STTable TheTable = TheOutputVectorLayer.GetTable();
            TheTable.SetCell(Index,ValueColumnIndex,TheValue);
        }
        
        return(Index);
    }

    /**
     * Appends one corner, given in whole corner numbers where corner (x,y) is the top-left corner
     * of pixel (x,y). The stored point sits half a pixel up and to the left of that number, so
     * corner (4,6) is stored as (3.5,5.5).
     */
    private void AddCoordinate(int CoordinateX,int CoordinateY)
        
        throws Exception
        
    {
        // When full, both arrays double together so they keep one capacity: 10000 slots become
        // 20000.
        if (PolygonXs.length == NumCoordinates)
        {
            PolygonXs = STArrayUtil.ResizeArray(PolygonXs,PolygonXs.length * 2);
            PolygonYs = STArrayUtil.ResizeArray(PolygonYs,PolygonYs.length * 2);
        }
        
        PolygonXs[NumCoordinates] = CoordinateX - 0.5; // Because polygons go between the cells
        PolygonYs[NumCoordinates] = CoordinateY - 0.5; // Because polygons go between the cells
        
        if (CoordinateX < PolygonXMin) PolygonXMin = CoordinateX;
        if (CoordinateX > PolygonXMax) PolygonXMax = CoordinateX;
        if (CoordinateY < PolygonYMin) PolygonYMin = CoordinateY;
        if (CoordinateY > PolygonYMax) PolygonYMax = CoordinateY;
        
        NumCoordinates++;
    }
    
    /**
     * Traces the boundary of the region holding pixel (PixelX,PixelY) and adds it as one polygon.
     * The walk starts at the pixel's top-left corner and goes clockwise along pixel edges, keeping
     * the region on its right. At each corner it first tries the diagonal neighbour ahead, then
     * the straight neighbour ahead, and otherwise turns clockwise around the current pixel, so
     * pixels that touch only at a corner share one outline. Example: an isolated pixel (3,5) gives
     * corners (3,5),(4,5),(4,6),(3,6),(3,5) and stops back at the start.
     */
    public void FindPolygon(int [][] TheMatrix,int PixelX,int PixelY)
        
        throws Exception
        
    {
        int CoordinateX = PixelX;
        int CoordinateY = PixelY;
        
        // Status 1 goes on the start pixel and on each pixel the walk stands on; the scan in
        // RasterToPolygon then skips them.
        byte [][] PixelStatus = TheStatusRaster.GetMatrixOfBytes();

        PixelStatus[PixelY][PixelX] = 1;
        NumPixelsProcessed++;
        
        int PixelValue = TheMatrix[PixelY][PixelX];
        
        // Fresh buffers and a bounding box seeded at the start corner for each polygon, so nothing
        // from the previous trace carries over.
        PolygonXs = new double [10000];
        PolygonYs = new double [10000];
        NumCoordinates = 0;
        
        PolygonXMin = CoordinateX;
        PolygonYMin = CoordinateY;
        PolygonXMax = CoordinateX;
        PolygonYMax = CoordinateY;
        
        // The first two corners are the start pixel's top edge, left to right, which is why the
        // walk begins heading RIGHT.
        AddCoordinate(CoordinateX,CoordinateY);
        
        CoordinateX++;
        AddCoordinate(CoordinateX,CoordinateY);
        
        int Direction = RIGHT;
        
        // Trace the boundary until it returns to the starting corner
        int NewDirection = Direction - 1;
        // Exact comparison of doubles works here because every stored value is a whole number
        // minus 0.5, computed the same way each time.
        while ((PolygonXs[NumCoordinates - 1] != PolygonXs[0]) || (PolygonYs[NumCoordinates - 1] != PolygonYs[0]))
        {
            NewDirection = -1;
            switch (Direction)
            {
                // At the right end of a top edge: a same-valued pixel up and to the right turns
                // the walk up that pixel's left edge, a same-valued pixel to the right continues
                // along its top edge, and otherwise the walk turns down the current pixel's right
                // edge.
                case RIGHT:
                {
                    // Bounds are tested before the matrix is read, so a pixel past the raster edge
                    // counts as different and the outline follows the raster border.
                    if ((PixelX + 1 < WidthInPixels) &&
                        (PixelY > 0) &&
                        (TheMatrix[PixelY - 1][PixelX + 1] == PixelValue))
                    {
                        PixelX++;
                        PixelY--;
                        NewDirection = UP;
                        
                        CoordinateY--;
                        AddCoordinate(CoordinateX,CoordinateY);
                    }
                    else if ((PixelX + 1 < WidthInPixels) &&
                             (TheMatrix[PixelY][PixelX+1] == PixelValue))
                    { 
                        PixelX++;
                        NewDirection = RIGHT;
                        
                        CoordinateX++;
                        AddCoordinate(CoordinateX,CoordinateY);
                    }
                    
                    else
                    {
                        NewDirection = DOWN;
                        
                        CoordinateY++;
                        AddCoordinate(CoordinateX,CoordinateY);
                    }
                    
                    break;
                }
                
                // At the bottom end of a right edge: the pixel down and to the right leads along
                // its top edge, the pixel below continues down its right edge, and otherwise the
                // walk turns left along the current bottom edge.
                case DOWN:
                {
                    if ((PixelX + 1 < WidthInPixels) &&
                        (PixelY + 1 < HeightInPixels) &&
                        (TheMatrix[PixelY + 1][PixelX + 1] == PixelValue))
                    {
                        PixelX++;
                        PixelY++;
                        NewDirection = RIGHT;
                        
                        CoordinateX++;
                        AddCoordinate(CoordinateX,CoordinateY);
                    }
                    
                    else if ((PixelY + 1 < HeightInPixels) &&
                             (TheMatrix[PixelY+1][PixelX] == PixelValue))
                    {
                        PixelY++;
                        NewDirection = DOWN;
                        
                        CoordinateY++;
                        AddCoordinate(CoordinateX,CoordinateY);
                    }
                    
                    else
                    {
                        NewDirection = LEFT;
                        
                        CoordinateX--;
                        AddCoordinate(CoordinateX,CoordinateY);
                    }
                    
                    break;
                }
                
                // At the left end of a bottom edge: the pixel down and to the left leads down its
                // right edge, the pixel to the left continues along its bottom edge, and otherwise
                // the walk turns up the current left edge.
                case LEFT:
                {
                    if ((PixelX > 0) &&
                        (PixelY + 1 < HeightInPixels) &&
                        (TheMatrix[PixelY + 1][PixelX - 1] == PixelValue))
                    {
                        PixelX--;
                        PixelY++;
                        NewDirection = DOWN;
                        
                        CoordinateY++;
                        AddCoordinate(CoordinateX,CoordinateY);
                    }
                    
                    else if ((PixelX > 0) &&
                             (TheMatrix[PixelY][PixelX - 1] == PixelValue))
                    {
                        PixelX--;
                        NewDirection = LEFT;
                        
                        CoordinateX--;
                        AddCoordinate(CoordinateX,CoordinateY);
                    }
                    
                    else
                    {
                        NewDirection = UP;
                        
                        CoordinateY--;
                        AddCoordinate(CoordinateX,CoordinateY);
                    }
                    
                    break;
                }
                
                // At the top end of a left edge: the pixel up and to the left leads along its
                // bottom edge, the pixel above continues up its left edge, and otherwise the walk
                // turns right along the current top edge.
                case UP:
                {
                    if ((PixelX > 0) &&
                        (PixelY > 0) &&
                        (TheMatrix[PixelY - 1][PixelX - 1] == PixelValue))
                    {
                        PixelX--;
                        PixelY--;
                        NewDirection = LEFT;
                        
                        CoordinateX--;
                        AddCoordinate(CoordinateX,CoordinateY);
                    }
                    
                    else if ((PixelY > 0) &&
                             (TheMatrix[PixelY - 1][PixelX] == PixelValue))
                    {
                        PixelY--;
                        NewDirection = UP;
                        
                        CoordinateY--;
                        AddCoordinate(CoordinateX,CoordinateY);
                    }
                    
                    else
                    {
                        NewDirection = RIGHT;
                        
                        CoordinateX++;
                        AddCoordinate(CoordinateX,CoordinateY);
                    }
                    
                    break;
                }
            }
            
            // Every branch of every case sets NewDirection, so -1 never reaches the next pass of
            // the switch.
            Direction = NewDirection;
            
            try
            {
                // After a turn the walk stays on the same pixel, so this can mark a pixel again;
                // that is harmless.
                PixelStatus[PixelY][PixelX] = 1;
            }
            
            catch (Exception e)
            {
                throw(e);
            }
        }
        
        // For the isolated pixel example this passes 4 of its 5 corners.
        AddPolygonAndUpdateStatusRaster(NumCoordinates - 1,PixelValue); // Remove last duplicate point
    }

    /**
     * Marks 2 in the status raster on every pixel joined to the start pixel (by a side or a
     * corner, as the walk joins them) with the same value, so the scan traces each region once.
     */
    private void MarkRegion(int [][] TheMatrix,int PixelX,int PixelY)
        
        throws Exception
        
    {
        byte [][] PixelStatus = TheStatusRaster.GetMatrixOfBytes();
        int PixelValue = TheMatrix[PixelY][PixelX];
        // An explicit stack keeps the fill's depth off the call stack, however large the region
        // is.
        java.util.ArrayDeque<int []> Pixels = new java.util.ArrayDeque<int []>();
        Pixels.push(new int [] {PixelX,PixelY});
        while (Pixels.isEmpty() == false)
        {
            int [] Pixel = Pixels.pop();
            // Visits the block of up to 3x3 pixels around each popped pixel, clamped at the raster
            // edges; the popped pixel itself is already 2 and fails the test.
            for (int y = Math.max(Pixel[1] - 1,0); y <= Math.min(Pixel[1] + 1,HeightInPixels - 1); y++)
            {
                for (int x = Math.max(Pixel[0] - 1,0); x <= Math.min(Pixel[0] + 1,WidthInPixels - 1); x++)
                {
                    // Marking before pushing means each pixel is pushed at most once. The mask is
                    // not consulted here, so only value and adjacency decide what is filled.
                    if ((PixelStatus[y][x] != 2) && (TheMatrix[y][x] == PixelValue))
                    {
                        PixelStatus[y][x] = 2;
                        Pixels.push(new int [] {x,y});
                    }
                }
            }
        }
    }

    /**
     * Scans row by row and traces one polygon per connected region of equal pixels: the pixels of
     * a traced region are marked so later pixels of it are skipped.
     */
    public void RasterToPolygon(STLayerRaster RasterLayer,STLayerRegions TheOutputVectorLayer)
        
        throws Exception
        
    {
        // EndProgress runs in finally, so the progress display closes on success and on failure
        // alike; any exception is rethrown wrapped in a new Exception.
        StartProgress("Converting raster to polygons","");

        try
        {
            this.TheOutputVectorLayer = TheOutputVectorLayer;
            
            TheRaster = RasterLayer.GetRaster();
            
            // The mask is read from the layer's own raster before GetMatchingInputRaster. A null
            // mask lets every pixel start a trace; a mask byte of 0 keeps that pixel from starting
            // one.
            byte [][] TheMask = TheRaster.GetMaskMatrix();
            
            TheRaster = GetMatchingInputRaster(TheRaster,RasterDataTypes,true);
            HeightInPixels = TheRaster.GetHeightInPixels();
            WidthInPixels = TheRaster.GetWidthInPixels();
    
            // Used only as the progress total.
            int TotalNumPixels = HeightInPixels * WidthInPixels;
            
            STTable TheTable = TheOutputVectorLayer.GetTable();
            
            // A layer without a table gets an empty one so that the Value column can be added.
            if (TheTable == null)
            {
                TheTable = new STTable();
                TheOutputVectorLayer.SetTable(TheTable);
            }
            // The "Value" column goes after any columns the table already has.
            ValueColumnIndex = TheTable.InsertColumn(-1,STColumn.COLUMN_TYPE.DOUBLE,"Value");
            
            // Same size as the input, with zero meaning not yet visited, 1 set by FindPolygon and 2
            // by MarkRegion.
            TheStatusRaster = new STRaster();
            TheStatusRaster.CopyPropertiesButNotData(TheRaster);
            // The type is set before Allocate so the buffer holds bytes, which GetMatrixOfBytes
            // then returns.
            TheStatusRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
            TheStatusRaster.Allocate();
            byte [][] PixelStatus = TheStatusRaster.GetMatrixOfBytes();

            int [][] TheMatrix = TheRaster.GetMatrixOfInts();
            
            // Counters are reset for each run because the fields outlive a single conversion.
            NumPixelsProcessed = 0;
            int PolyCount = 0;
            for (int y = 0; (y < HeightInPixels) && (PolyCount < MAX_POLYS); y++)
            {
                for (int x = 0; (x < WidthInPixels) && (PolyCount < MAX_POLYS); x++)
                {
                    // Only status 0 starts a trace; pixels set to 1 by a walk or to 2 by
                    // MarkRegion are passed over.
                    if (((TheMask == null) || (TheMask[y][x] != 0)) && (PixelStatus[y][x] == 0))
                    {
                        FindPolygon(TheMatrix,x,y);
                        MarkRegion(TheMatrix,x,y);
                        PolyCount++;
                        
                        // Progress is reported after each polygon as NumPixelsProcessed out of all
                        // pixels.
                        UpdateProgress("Added Polygons: " + PolyCount,0,TotalNumPixels,NumPixelsProcessed);
                    }
                }
            }
        }
        
        catch (Exception e)
        {
            throw new Exception(e);
        }
        
        finally
        {
            EndProgress();
        }
    }

    @Override
    public STBase.PHASE GetPhase()
    {
        return(STBase.PHASE.BETA);
    }
    
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog)
        
        throws Exception
        
    {
        super.AddSettingsPanels(TheDialog);
        
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(),true);
    }

    @Override
    public int GetNumInputs()
    {
        return(1);
    }
    
    @Override
    public Class [] GetInputClasses(int Index)
        
        throws Exception
        
    {
        // The same single class is returned for every index.
        Class [] Result = new Class []
        {
            STLayerRaster.class,
        };
        
        return(Result);
    }
    
    @Override
    public int GetNumOutputs()
    {
        return(1);
    }
    
    @Override
    public Class [] GetOutputClasses(int Index)
        
        throws Exception
        
    {
        Class [] Result = null;
        
        Result = new Class [] {STLayerRegions.class};
        
        return(Result);
    }
    
    @Override
    public String GetDefaultOutputName(int Index)
    
        throws Exception
    
    {
        return("Polygons");
    }

    @Override
    public void ProcessStart()
    {
    }
    
    @Override
    public void Process()
        
        throws Exception
        
    {
        // Input 0 must be a raster layer and output 0 a regions layer, matching GetInputClasses
        // and GetOutputClasses; any other type fails the cast.
        STLayerRaster RasterLayer = (STLayerRaster)GetInput(0);
        
        STLayerRegions RegionLayer = (STLayerRegions)GetOutput(0);

        RasterToPolygon(RasterLayer,RegionLayer);
    }
    
    @Override
    public void ProcessEnd()
        
        throws Exception
        
    {
        if ((GetShowDialogs() == true))
        {
        }
    }

    @Override
    public String GetMenuItemText()
    {
        return("To Polygon...");
    }
    
    @Override
    public STTransform.TYPE GetTransformType()
    {
        return(STTransform.TYPE.GENERAL);
    }
}
