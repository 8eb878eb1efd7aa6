/*
 * Traces a stream network from a flow-accumulation raster and an 8-bit flow-direction raster,
 * writing each reach as a linestring feature with attribute columns. Setup places the rasters'
 * pixel matrices, a visited-status matrix and five new table columns into shared fields.
 * FindNetwork, or the pour-point loop in Process, then picks start pixels, and FindReaches walks
 * upstream from each one. FindReaches splits reaches at confluences and passes each finished run
 * of pixels to AddReachAsFeatureToStreamLayer. The Xs/Ys buffers and the status matrix are shared
 * by the whole recursion, so Setup must run before any tracing.
 */
package com.ZalviVik.Water;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.Scene.STLayerPoint;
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
import com.ZalviVik.Vector.STRegion;

@STScriptingClass
public class STFindStreamNetwork extends STTransformRaster{
    
    /**
     * Data types GetMatchingInputRaster must produce in Setup: directions are read as a byte
     * matrix and accumulation as a double matrix.
     */
    private static final STRaster.DATA_TYPE[] Direction_DataTypes = {STRaster.DATA_TYPE.UINT8};
    private static final STRaster.DATA_TYPE[] Accumulation_DataTypes = {STRaster.DATA_TYPE.FLOAT64};

    /**
     * Pixels with accumulation below this value are never treated as stream cells, both when
     * choosing outlets and when stepping upstream in FindReaches.
     */
    private double MinAccumulation = 100.0;
    
    private STLayerRegions TheOutputVectorLayer = null;
    
    private STRaster TheInputAccumulationRaster = null;
    /**
     * Column positions returned by InsertColumn in Setup; -1 until Setup runs, then used by
     * AddReachAsFeatureToStreamLayer for every new row.
     */
    private int OrderColumnIndex = -1;
    private int DownStreamColumnIndex = -1;
    private int DownStreamConfulenceAccumulationColumnIndex = -1;
    private int EndAccumulationColumnIndex = -1;
    private int StartAccumulationColumnIndex = -1;

    private int WidthInPixels = 0;
    private int HeightInPixels = 0;
    private int LengthInPixels = 0;
    /**
     * Mask taken from the direction raster; when null every pixel counts, otherwise a zero entry
     * excludes that pixel from tracing.
     */
    private byte[][] TheMask = null;
    /**
     * Visited flags per pixel: the tracing treats 0 as unvisited and writes -127 once a pixel
     * joins a reach, so no pixel is claimed twice.
     */
    private byte[][] StatusPixels = null;
    private int NumPixelsProcessed = 0;

    
    private byte[][] TheDirectionBuffer = null;
    private double[][] TheAccumulationBuffer = null;
    /**
     * Pixel coordinates of the reach being built, with index 0 at the downstream end; NumPixels
     * counts the entries in use.
     */
    private int Xs[] = null;
    private int Ys[] = null;
    private int NumPixels = 0;
    
    /**
     * Dialog tab that maps the three inputs (accumulation, directions, optional pour points), the
     * threshold and the output layer onto the transform.
     */
    private class MySettingsPanel extends STControlPanel{

        private STInputControl AccumulationControl = null;
        private STInputControl DirectionsControl = null;
        private STInputControl PourPointsControl = null;
        private STOutputControl StreamNetworkControl = null;
        private STTextFieldControl MinAccumulationControl = null;
        
        @Override
        public void SetSettingsToUI() throws Exception{
            AccumulationControl = AddInputControl("Accumulation:",0);
            DirectionsControl = AddInputControl("Directions:",1);
            PourPointsControl = AddInputControl("Pour Points (optional):",2);
            MinAccumulationControl = AddTextFieldControl("Minimum Accumulation:",MinAccumulation);
            
            StreamNetworkControl = AddOutputControl("Stream Network:",0);
            UpdateBounds();
        }
        
        @Override
        public void GetSettingsFromUI()throws Exception{
            SetInput(0,AccumulationControl);
            SetInput(1,DirectionsControl);
            SetInput(2,PourPointsControl);
            // The threshold is read from the field as an integer before being stored in the double
            // field.
            MinAccumulation = MinAccumulationControl.GetInt();
            SetOutput(0, StreamNetworkControl);                
        }
    }    
    
    private class ResultsPanel extends STProcessPanel {
        
        @Override
        public void SetSettingsToUI() throws Exception{

            UpdateBounds();
        }        

    }

    /**
     * Clears every per-run field so a new ProcessStart begins without indices or buffers from a
     * previous run.
     */
    private void SetupForProcess()
    {
        OrderColumnIndex = -1;
        DownStreamColumnIndex = -1;
        DownStreamConfulenceAccumulationColumnIndex = -1;
        EndAccumulationColumnIndex = -1;
        StartAccumulationColumnIndex = -1;
        WidthInPixels = 0;
        HeightInPixels = 0;
        LengthInPixels = 0;
        TheMask = null;
        StatusPixels = null;
        NumPixelsProcessed = 0;        
        TheDirectionBuffer = null;
        TheAccumulationBuffer = null;
        Xs = null;
        Ys = null;
        NumPixels = 0; 
    }
    
    /**
     * Buffers are sized to the whole raster; apart from the shared confluence pixel at index 0,
     * every pixel appended to a reach is newly marked visited, so a reach cannot exceed this
     * length.
     */
    private void ResetArrays(){
        Xs = new int[LengthInPixels];
        Ys = new int[LengthInPixels];
        NumPixels = 0;        
    }
    
    /**
     * Converts both rasters to the required types, prepares the output table, allocates the status
     * matrix and caches dimensions and buffers in fields for FindReaches and
     * AddReachAsFeatureToStreamLayer.
     */
    private void Setup (STRaster TheAccumulation,STRaster TheDirections,STLayerRegions StreamRegionLayer) throws Exception{
        
        TheAccumulation = GetMatchingInputRaster(TheAccumulation, Accumulation_DataTypes, true);
        TheDirections = GetMatchingInputRaster(TheDirections, Direction_DataTypes, true);
        
        // The five columns are appended on every Setup call, and their returned indices replace
        // any earlier ones.
        STTable TheTable = StreamRegionLayer.GetTable();
        if(TheTable == null){
            TheTable = new STTable();
            StreamRegionLayer.SetTable(TheTable);
        }
        OrderColumnIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "Order");
        DownStreamColumnIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "DownStream");
        DownStreamConfulenceAccumulationColumnIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "ConfAcum");
        EndAccumulationColumnIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "EndAcum");
        StartAccumulationColumnIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "StartAcum");
        
        // The status raster copies the accumulation raster's geometry, so its byte matrix is
        // indexed [y][x] exactly like the input buffers.
        STRaster StatusRaster = new STRaster();
        StatusRaster.CopyPropertiesButNotData(TheAccumulation);
        StatusRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
        StatusRaster.Allocate();
        
        WidthInPixels = TheAccumulation.GetWidthInPixels();
        HeightInPixels = TheAccumulation.GetHeightInPixels();
        LengthInPixels = WidthInPixels * HeightInPixels;
        TheOutputVectorLayer = StreamRegionLayer;
        TheInputAccumulationRaster = TheAccumulation;
        StatusPixels = StatusRaster.GetMatrixOfBytes();
        TheDirectionBuffer = TheDirections.GetMatrixOfBytes();
        TheMask = TheDirections.GetMaskMatrix();
        // A null byte matrix means the direction raster is not 8-bit, and tracing cannot compare
        // its direction codes.
        if(TheDirectionBuffer==null){
            throw new Exception("Sorry, the direction raster must be allocated as 8-bit");
        }
        
        TheAccumulationBuffer = TheAccumulation.GetMatrixOfDoubles();
        ResetArrays();
    }

    /**
     * Writes the buffered reach as one linestring row and returns its row index, or -1 when the
     * buffer holds one pixel or fewer; callers always pass 0 as the offset.
     */
    private int AddReachAsFeatureToStreamLayer(int OffsetToFirstPixel,int ReachOrder,int DownStreamReach) throws Exception
    {
        
        int Index = -1;
        if(NumPixels > 1){
            // Pixel positions are converted to the accumulation raster's reference coordinates,
            // one vertex per buffered pixel in downstream-to-upstream order.
            double[] RefXs = new double[NumPixels];
            double[] RefYs = new double[NumPixels];
            
            for( int i = 0; i < NumPixels; i++ ){
                RefXs[i] = TheInputAccumulationRaster.GetRefXFromPixelX(Xs[OffsetToFirstPixel + i]);
                RefYs[i] = TheInputAccumulationRaster.GetRefYFromPixelY(Ys[OffsetToFirstPixel + i]);
            }
            
            // ConfAcum is sampled at the downstream end pixel, EndAcum at the first pixel above it
            // and StartAcum at the upstream tip; for example, a reach from a confluence of 900 up
            // to a source of 120 gets ConfAcum 900 and StartAcum 120.
            double DownStreamConfulenceAccumulation = TheInputAccumulationRaster.GetSample(Xs[0],Ys[0],0,0);
            double EndAccumulation = TheInputAccumulationRaster.GetSample(Xs[1],Ys[1],0,0);
            double StartAccumulation = TheInputAccumulationRaster.GetSample(Xs[NumPixels-1],Ys[NumPixels-1],0,0);
            
            // The new row index serves as the reach's identifier and becomes the DownStream value
            // of the branches traced above it.
            Index = TheOutputVectorLayer.InsertRow(-1);
            STRegion TheRegion = TheOutputVectorLayer.GetRegion(Index);
            TheRegion.SetType(STRegion.TYPE.LINESTRINGS);
            TheRegion.SetRegion(new double[][]{RefXs,RefYs}, NumPixels );
            STTable TheTable = TheOutputVectorLayer.GetTable();
            TheTable.SetCell(Index, OrderColumnIndex, ReachOrder);
            TheTable.SetCell(Index, DownStreamColumnIndex, DownStreamReach);
            TheTable.SetCell(Index, DownStreamConfulenceAccumulationColumnIndex, DownStreamConfulenceAccumulation);
            TheTable.SetCell(Index, EndAccumulationColumnIndex, EndAccumulation);
            TheTable.SetCell(Index, StartAccumulationColumnIndex, StartAccumulation);
            
        }
        return Index;
    }

    /**
     * Walks upstream from a pixel, extending the current reach while exactly one neighbour feeds
     * it. At a confluence it closes the reach and recurses into each branch; where no neighbour
     * qualifies it closes the reach as a headwater.
     */
    private void FindReaches(int    CurrentX,
                             int    CurrentY,
                             int    ReachOrder,
                             int    DownStreamReach ) throws Exception
    {
        // Mark the pixel as visited
        try{
            // Marking the start pixel first keeps later outlet scans and sibling branches from
            // reusing it.
            StatusPixels[CurrentY][CurrentX] = -127;
        }
        catch(Exception e){
            throw e;
        }
        NumPixelsProcessed++;
        if(NumPixelsProcessed % 10000 == 0){
            UpdateProgress("",0,LengthInPixels,NumPixelsProcessed);
        }
        int[] NewMaxXs = new int[8];
        int[] NewMaxYs = new int[8];
        int CurrentReachIndex = DownStreamReach;
        int DirectionIndex;
        byte OppsiteDirection;
        int x,y;
        double Temp;
        int NumPossibleReaches = 1;
        // Each pass counts qualifying upstream neighbours; exactly one means the stream continues
        // without branching, so the walk steps to it and repeats.
        while(NumPossibleReaches == 1)
        {
            NumPossibleReaches = 0;
            for( DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++ )
            {
                x = CurrentX + STFlowDirection.DirectionXs[DirectionIndex];
                y = CurrentY + STFlowDirection.DirectionYs[DirectionIndex];
                // Neighbours outside the raster or masked out are skipped before any buffer is
                // indexed.
                if(y>=0 && y<HeightInPixels && x >= 0 && x < WidthInPixels && (TheMask == null || TheMask[y][x]!=0) )
                {
                    OppsiteDirection = STFlowDirection.OppositeDirections[DirectionIndex];
                    // A neighbour drains into the current pixel when its direction code equals the
                    // opposite of the step from the current pixel to it, and it must still be
                    // unvisited.
                    if( StatusPixels[y][x] == 0 && TheDirectionBuffer[y][x] == OppsiteDirection )
                    {
                        Temp = TheAccumulationBuffer[y][x];
                        if( Temp >= MinAccumulation)
                        {
                            NewMaxXs[NumPossibleReaches] = x;
                            NewMaxYs[NumPossibleReaches] = y;
                            NumPossibleReaches++;
                        }
                    }
                }
            }
            if(NumPossibleReaches == 1 )
            {
                // Seeds the buffer with the current pixel when it is empty, so the reach always
                // begins at its downstream end.
                if( NumPixels == 0 )
                {
                    Xs[0] = CurrentX;
                    Ys[0] = CurrentY;
                    NumPixels = 1;
                }
                CurrentX = NewMaxXs[0];
                CurrentY = NewMaxYs[0];
                StatusPixels[CurrentY][CurrentX] = -127;
                NumPixelsProcessed++;
                if(NumPixelsProcessed % 10000 == 0){
                    UpdateProgress("",0,LengthInPixels,NumPixelsProcessed);
                }
                Xs[NumPixels] = CurrentX;
                Ys[NumPixels] = CurrentY;
                NumPixels++;
            }
        }
        // Two or more feeders make the current pixel a confluence: the reach ending here is
        // emitted and each branch is traced as a new reach.
        if( NumPossibleReaches > 1 )
        {
            // Only a reach with pixels beyond its start is written; otherwise CurrentReachIndex
            // keeps DownStreamReach, so the branches link directly to the reach further down.
            if( NumPixels > 1 ){

                CurrentReachIndex = AddReachAsFeatureToStreamLayer(0,ReachOrder,DownStreamReach);
                NumPixels = 0;
            }
            // The buffer is rebuilt for every branch because the recursive call overwrites Xs/Ys
            // and leaves NumPixels at 0 when it returns.
            for( int i = 0; i < NumPossibleReaches; i++ ){
                Xs[0] = CurrentX;
                Ys[0] = CurrentY;
                NumPixels = 1;
                Xs[NumPixels] = NewMaxXs[i];
                Ys[NumPixels] = NewMaxYs[i];
                NumPixels++;

                // Order rises by one per confluence passed going upstream: the outlet reach has
                // order 0 and its first branches have order 1.
                FindReaches( NewMaxXs[i], NewMaxYs[i], ReachOrder + 1, CurrentReachIndex);
            }
            NumPossibleReaches = 0;
        }
        else
        {
            // No qualifying feeder means the stream starts here, so the buffered reach is written
            // as a headwater segment.
            AddReachAsFeatureToStreamLayer(0,ReachOrder,DownStreamReach);
            NumPixels = 0;
        }
    }

    /**
     * Repeatedly selects the unvisited, unmasked pixel with the highest accumulation as an outlet
     * and traces its network, until no pixel above MinCount remains.
     */
    public void FindNetwork(STRaster TheAccumulation,STRaster TheDirections,double MinCount,STLayerRegions StreamRegionLayer) throws Exception{
        double SavedMinAccumulation = MinAccumulation;
        // FindReaches reads the field, so MinCount is stored there for the run and the previous
        // value is restored in the finally block.
        MinAccumulation = MinCount;
        
        StartProgress("Creating the stream network","");

        try{            
            // After conversion to doubles the only expected type is FLOAT64; any other type
            // reaches the default branch and throws.
            TheAccumulation = STDataType.ConvertToDouble(TheAccumulation);

            Setup (TheAccumulation,TheDirections,StreamRegionLayer);
            
            switch(TheAccumulation.GetDataType())
            {
                case FLOAT64:
                    double MaxValue;
                    boolean HaveValue = true;
                    int MaxX;
                    int MaxY;
                    int Count = 0;
                    while( HaveValue )
                    {
                        UpdateProgress("",0,HeightInPixels * WidthInPixels,NumPixelsProcessed);
                        HaveValue = false;
                        // Starting MaxValue at 0 means a pixel also needs positive accumulation to
                        // be chosen, even when MinCount is 0 or negative.
                        MaxValue = 0;
                        MaxX = -1;
                        MaxY = -1;
                        for( int y = 0; y < HeightInPixels; y++ )
                        {
                            for( int x = 0; x < WidthInPixels; x++ )
                            {
                                if( ((TheMask == null || TheMask[y][x]!=0) && StatusPixels[y][x] == 0 && TheAccumulationBuffer[y][x] > MaxValue) &&
                                    TheAccumulationBuffer[y][x] >= MinCount)
                                {
                                    MaxValue   = TheAccumulationBuffer[y][x];
                                    MaxX    = x;
                                    MaxY    = y;
                                    HaveValue = true;
                                }
                            }
                        }
                        // Each traced outlet marks at least its own pixel as visited, so the
                        // full-raster rescans shrink until HaveValue stays false.
                        if( HaveValue )
                        {
                            Xs[0] = MaxX;
                            Ys[0] = MaxY;
                            NumPixels = 1;
                            // Order 0 and downstream -1 mark this reach as an outlet with nothing
                            // below it.
                            FindReaches(MaxX,MaxY,0,-1);
                        }
                        Count++;
                    }
                    break;
                default:
                    throw new Exception("Sorry, unsupported data type");
            }
        }
        catch(Exception e)
        {
            throw e;
        }
        finally{
            // Restoring the threshold and dropping the layer references happens even when tracing
            // throws.
            MinAccumulation = SavedMinAccumulation;
            TheOutputVectorLayer = null;
            TheInputAccumulationRaster = null;
            EndProgress();
        }
    }
    
    /**
     * Traces the network draining to a single given pixel, using the current MinAccumulation field
     * as the threshold.
     */
    public void FindNetworkForOneWatershed(STRaster TheAccumulation,STRaster TheDirections,int PourPointCellX,int PourPointCellY,STLayerRegions StreamRegionLayer) throws Exception
    {
        
        StartProgress("Creating the stream network","");

        try{
            Setup (TheAccumulation,TheDirections,StreamRegionLayer);
            
            Xs[0] = PourPointCellX;
            Ys[0] = PourPointCellY;
            NumPixels = 1;
            FindReaches(PourPointCellX,PourPointCellY,0,-1);
        }
        catch(Exception e)
        {
            throw e;
        }
        finally{
            TheOutputVectorLayer = null;
            TheInputAccumulationRaster = null;
            EndProgress();
        }    
    }
    
    @Override
    public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.RELEASED;
    }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception{
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
    }
    
    @Override
    public int GetNumInputs(){
        // Inputs are accumulation (0), directions (1) and optional pour points (2).
        return 3;
    }
    
    @Override
    public Class[] GetInputClasses(int Index) throws Exception
    {
        Class[] Result = {STLayerRaster.class};
        // Only the pour-point input takes point layers; the other inputs take raster layers.
        if(Index == 2){
            Result = new Class[]{STLayerPoint.class};
        }
        return Result;
    }

    @Override
    public int GetNumOutputs(){
        return 1;
    }
        
    @Override
    public Class[] GetOutputClasses(int Index) throws Exception
    {
        Class[] Result = null;
        Result = new Class[]{STLayerRegions.class};
        return Result;
    }

    @Override
    public String GetDefaultOutputName(int Index) throws Exception
    {
        return "Stream Network";
    }

    @Override
    public void ProcessStart(){
        SetupForProcess();
    }

    @Override
    public void Process() throws Exception{
        
        //Get Input layers
        STLayerRaster AccumulationLayer = (STLayerRaster)GetInput(0);
        STRaster TheAccumulation = AccumulationLayer.GetRaster();

        STLayerRaster DirectionLayer = (STLayerRaster)GetInput(1);
        STRaster TheDirections = DirectionLayer.GetRaster();
        
        STLayerPoint ThePourPoints = (STLayerPoint)GetInput(2);

        //Get output layers
        STLayerRegions TheOutputLayer = (STLayerRegions)GetOutput(0);
        
        // With pour points, each point is traced as its own outlet instead of scanning the whole
        // raster for maxima.
        if(ThePourPoints != null){
            
            Setup (TheAccumulation,TheDirections,TheOutputLayer);

            int NumPoints = ThePourPoints.GetNumFeatures();
            double[][] Coordinates = new double[2][NumPoints];
            ThePourPoints.GetCoordinates(Coordinates);
            double[] PourPointXs = Coordinates[0];
            double[] PourPointYs = Coordinates[1];
            for(int i=0;i<NumPoints;i++){
                // Fresh buffers for each pour point; the status matrix stays shared, so pixels
                // already traced from an earlier point are not traced again.
                ResetArrays();
                // Reference coordinates are converted to pixel positions and rounded to the
                // nearest cell.
                int PourPointPixelX = STBase.Round(TheAccumulation.GetPixelXFromRefX(PourPointXs[i]));
                int PourPointPixelY = STBase.Round(TheAccumulation.GetPixelYFromRefY(PourPointYs[i]));
                Xs[0] = PourPointPixelX;
                Ys[0] = PourPointPixelY;
                NumPixels = 1;
                FindReaches(PourPointPixelX,PourPointPixelY,0,-1);
            }
        }
        else{
            // Without pour points, the whole raster is scanned using the dialog's threshold.
            FindNetwork(TheAccumulation,TheDirections,MinAccumulation,TheOutputLayer);
        }
    }
    
    @Override
    public void ProcessEnd() throws Exception{
        // No results dialog is shown even when both conditions hold.
        if(GetShowDialogs() && GetResultsDialogEnabled()){
        }
    }
    
    @Override
    public String GetMenuItemText(){
        return "7. Find Stream Network...";
    }
    
    @Override
    public STTransform.TYPE GetTransformType(){
        return STTransform.TYPE.WATER;
    }
    
    /**
     * Sets the threshold that Process passes to FindNetwork and that FindReaches applies to
     * upstream neighbours.
     */
    public void SetMinAccumulation(double New){
        MinAccumulation = New;
    }
    
    public double GetMinAccumulation(){
        return MinAccumulation;
    }        

}
