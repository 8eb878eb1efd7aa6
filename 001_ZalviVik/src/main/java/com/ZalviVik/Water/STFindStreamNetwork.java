/*
 * Builds a line-string stream network from an accumulation raster and an eight-neighbour direction
 * raster, writing one row per reach into a regions layer. Process either traces upstream from each
 * pour point or, with no pour points, calls FindNetwork to trace from the highest untraced pixels
 * until none meets the minimum accumulation. Setup must run first: it appends the attribute
 * columns, builds a status grid and sizes the shared path buffers. FindReaches then walks upstream
 * along single-inflow chains, and at each confluence it writes the finished reach through AddEdge
 * and recurses into every branch. Each branch gets a higher order and the row index of its
 * downstream reach.
 */
package com.ZalviVik.Water;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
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

/**
 * Per-run state lives in fields set by Setup, so an instance runs one trace at a time; FindNetwork
 * and FindNetworkForOneWatershed clear the layer and raster references when they finish.
 */
@STScriptingClass
public class STFindStreamNetwork extends STTransformRaster {

    /**
     * Binds inputs 0 to 2 (accumulation, directions, optional pour points), output 0 and the
     * minimum accumulation to dialog controls.
     */
    private class MySettingsPanel extends STControlPanel
    {
        private STInputControl AccumulationControl = null;
        private STInputControl DirectionsControl = null;
        private STInputControl PourPointsControl = null;
        private STOutputControl StreamNetworkControl = null;
        private STTextFieldControl MinAccumulationControl = null;

        @Override
        public void SetSettingsToUI() throws Exception
        {
            AccumulationControl = AddInputControl("Accumulation:", 0);
            DirectionsControl = AddInputControl("Directions:", 1);
            PourPointsControl = AddInputControl("Pour Points (optional):", 2);
            // The field is seeded from the current MinAccumulation, so the dialog shows 100 until
            // it is changed.
            MinAccumulationControl = AddTextFieldControl("Minimum Accumulation:", MinAccumulation);

            StreamNetworkControl = AddOutputControl("Stream Network:",0);

            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception
        {
            SetInput(0, AccumulationControl);
            SetInput(1, DirectionsControl);
            SetInput(2, PourPointsControl);

            MinAccumulation = MinAccumulationControl.GetInt();
            SetOutput(0, StreamNetworkControl);
        }

    }

    private class ResultsPanel extends STProcessPanel
    {

        @Override
        public void SetSettingsToUI() throws Exception
        {
            UpdateBounds();
        }
    }
    /**
     * Setup converts inputs to these types so the byte and int matrices read later match the
     * rasters.
     */
    private static final STRaster.DATA_TYPE[] Direction_DataTypes = {STRaster.DATA_TYPE.UINT8};
    private static final STRaster.DATA_TYPE[] Accumulation_DataTypes = { STRaster.DATA_TYPE.INT32 };
    /**
     * Neighbours whose accumulation is below this value are not followed as stream pixels.
     */
    private int MinAccumulation = 100;

    private STLayerRegions TheOutputVectorLayer = null;
    private STRaster TheInputAccumulationRaster = null;

    /**
     * These stay -1 until Setup appends the columns; AddEdge writes each reach's values through
     * them.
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
     * A null mask means every pixel is usable; otherwise a zero entry excludes that pixel from
     * tracing and from the outlet scan.
     */
    private byte[][] TheMask = null;
    /**
     * Zero marks a pixel not yet traced; traced pixels get 0x81, so a pixel is picked up by at
     * most one reach, apart from a confluence that is reused as the first point of each branch.
     */
    private byte[][] StatusPixels = null;
    private int NumPixelsProcessed = 0;

    private byte[][] TheDirectionBuffer = null;
    private int[][] TheAccumulationBuffer = null;

    /**
     * One path buffer shared by every recursion level, with NumPixels as its fill count; index 0
     * is the downstream end (outlet or confluence) and higher indexes go upstream.
     */
    private int[] Xs = null;
    private int[] Ys = null;
    private int NumPixels = 0;


    /**
     * Must run before FindReaches, because it fills the buffers, column indexes and layer
     * reference that FindReaches and AddEdge use.
     */
    private void Setup(STRaster TheAccumulation, STRaster TheDirections, STLayerRegions StreamRegionLayer) throws Exception
    {
        STTable TheTable = null;
        STRaster StatusRaster = null;

        TheAccumulation = GetMatchingInputRaster(TheAccumulation, Accumulation_DataTypes, true);
        TheDirections = GetMatchingInputRaster(TheDirections, Direction_DataTypes, true);

        TheTable = StreamRegionLayer.GetTable();
        
        if(TheTable == null)
        {
            TheTable = new STTable();
            StreamRegionLayer.SetTable(TheTable);
        }
        // InsertColumn(-1, ...) appends, so every call to Setup on the same layer adds another set
        // of five columns.
        OrderColumnIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "Order");
        DownStreamColumnIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "DownStream");
        DownStreamConfulenceAccumulationColumnIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "ConfAcum");
        EndAccumulationColumnIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "EndAcum");
        StartAccumulationColumnIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "StartAcum");

        StatusRaster = null;

        // The status raster copies the accumulation raster's properties, so its pixel indexes line
        // up with the accumulation and direction matrices.
        StatusRaster = new STRaster();
        StatusRaster.CopyPropertiesButNotData(TheAccumulation);
        StatusRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
        StatusRaster.Allocate();

        WidthInPixels = TheAccumulation.GetWidthInPixels();
        HeightInPixels = TheAccumulation.GetHeightInPixels();
        LengthInPixels = WidthInPixels * HeightInPixels;

        Xs = new int[LengthInPixels];
        Ys = new int[LengthInPixels];

        TheOutputVectorLayer = StreamRegionLayer;
        TheInputAccumulationRaster = TheAccumulation;

        StatusPixels = StatusRaster.GetMatrixOfBytes();

        TheDirectionBuffer = TheDirections.GetMatrixOfBytes();
        TheMask = TheDirections.GetMaskMatrix();
        // A null byte matrix means the direction raster is not held as 8-bit data, and FindReaches
        // cannot read direction codes without it.
        if (TheDirectionBuffer == null)
        {
            throw new Exception("Sorry, the direction raster must be allocated as 8-bit");
        }

        TheAccumulationBuffer = TheAccumulation.GetMatrixOfInts();
    }


    /**
     * Writes the path as a line-string row only when it has at least two pixels and returns the
     * new row index; a shorter path adds nothing and returns -1.
     */
    private int AddEdge(int[] Xs, int[] Ys, int OffsetToFirstPixel, int NumPixels, int ReachOrder, int DownStreamReach) throws Exception
    {
        int Index = -1;

        if(NumPixels > 1)
        {
            STRegion TheRegion = null;
            STTable TheTable = null;

            double[] RefXs = new double[NumPixels];
            double[] RefYs = new double[NumPixels];

            for(int i = 0; i < NumPixels; i++)
	        {
		        RefXs[i] = TheInputAccumulationRaster.GetRefXFromPixelX(Xs[OffsetToFirstPixel+i]);
		        RefYs[i] = TheInputAccumulationRaster.GetRefYFromPixelY(Ys[OffsetToFirstPixel+i]);
	        }

            // For a path [C, a, b, c] with accumulations 900, 400, 390 and 120, ConfAcum is 900
            // (the confluence), EndAcum is 400 (the reach's lowest own pixel) and StartAcum is 120
            // (its upstream end).
            double DownStreamConfulenceAccumulation = TheInputAccumulationRaster.GetSample(Xs[0], Ys[0], 0, 0.0);
            double EndAccumulation = TheInputAccumulationRaster.GetSample(Xs[1], Ys[1], 0, 0.0);
            double StartAccumulation = TheInputAccumulationRaster.GetSample(Xs[NumPixels-1], Ys[NumPixels-1], 0, 0.0);


            Index = TheOutputVectorLayer.InsertRow(-1);

            TheRegion = TheOutputVectorLayer.GetRegion(Index);

            TheRegion.SetType(STRegion.TYPE.LINESTRINGS);
            TheRegion.SetRegion(new double[][] { RefXs, RefYs }, NumPixels);

            TheTable = TheOutputVectorLayer.GetTable();

            TheTable.SetCell(Index, OrderColumnIndex, ReachOrder);
            TheTable.SetCell(Index, DownStreamColumnIndex, DownStreamReach);
            TheTable.SetCell(Index, DownStreamConfulenceAccumulationColumnIndex, Double.valueOf(DownStreamConfulenceAccumulation));
            TheTable.SetCell(Index, EndAccumulationColumnIndex, Double.valueOf(EndAccumulation));
            TheTable.SetCell(Index, StartAccumulationColumnIndex, Double.valueOf(StartAccumulation));
        }


        return Index;
    }

    private void FindReaches(int MaxX, int MaxY, int ReachOrder, int DownStreamReach) throws Exception
    {

        try
        {
            // Start coordinates outside the grid make this assignment throw, and the exception is
            // passed on unchanged.
            StatusPixels[MaxY][MaxX] = (byte)0x81; // -127;
        }
        catch (Exception e)
        {
            throw e;
        }

        NumPixelsProcessed++;
        // Progress is reported once every 10000 traced pixels rather than per pixel.
        if (NumPixelsProcessed % 10000 == 0)
        {
            UpdateProgress("", 0, LengthInPixels, NumPixelsProcessed);
        }



        // At most eight candidates exist, one per neighbour offset.
        int[] NewMaxXs = new int[8];
        int[] NewMaxYs = new int[8];
        int[] NewMaxValues = new int[8];


        // This is the row index that branches will name as their downstream reach; it stays
        // DownStreamReach when the reach before a confluence is too short to be written.
        int CurrentReachIndex = DownStreamReach;

        int NumPossibleReaches = 1;
	    // Keeps stepping upstream while exactly one qualifying neighbour drains into the current
	    // pixel.
	    while(NumPossibleReaches == 1)
	    {
            NumPossibleReaches = 0;

            int CurrentAccumulation = TheAccumulationBuffer[MaxY][MaxX];

		    for(int DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++)
		    {
			    int x = MaxX + STFlowDirection.DirectionXs[DirectionIndex];
			    int y = MaxY + STFlowDirection.DirectionYs[DirectionIndex];

			    if(y >=  0 && y < HeightInPixels &&  x >= 0 && x < WidthInPixels &&
				    (TheMask == null  || 0 != TheMask[y][x]))
			    {
				    byte OppsiteDirection = STFlowDirection.OppositeDirections[DirectionIndex];

				    // A neighbour counts only if untraced and its direction byte equals
				    // OppositeDirections at the same index as the offset that reached it, which
				    // the code treats as that neighbour draining into the current pixel.
				    if(StatusPixels[y][x] == 0 &&
					    TheDirectionBuffer[y][x] == OppsiteDirection)
				    {
                        int Temp = TheAccumulationBuffer[y][x];
					    // Only neighbours are tested against the minimum; the start pixel itself
					    // is never checked.
					    if(Temp >= MinAccumulation )
					    {
						    NewMaxValues[NumPossibleReaches] = Temp;
						    NewMaxXs[NumPossibleReaches] = x;
						    NewMaxYs[NumPossibleReaches] = y;

						    NumPossibleReaches++;
					    }
				    }
			    }
		    }
		    if(NumPossibleReaches == 1)
		    {
			    // NumPixels is 0 only when the caller did not seed the path, as with pour points,
			    // so the start pixel is recorded here as the path's downstream end.
			    if(NumPixels == 0)
			    {
	                Xs[0] = MaxX;
	                Ys[0] = MaxY;
	                NumPixels = 1;
			    }

			    MaxX = NewMaxXs[0];
			    MaxY = NewMaxYs[0];

                // Marking before the next pass keeps the pixel from being found again as a
                // candidate.
                StatusPixels[MaxY][MaxX] = (byte)0x81;// -127;

                NumPixelsProcessed++;
                if (NumPixelsProcessed % 10000 == 0)
                {
                    UpdateProgress("", 0, LengthInPixels, NumPixelsProcessed);
                }

                Xs[NumPixels] = MaxX;
	            Ys[NumPixels] = MaxY;
                NumPixels++;
            }
        }
	    // Two or more inflows make this pixel a confluence; zero inflows make it the upstream end
	    // of the reach.
	    if(NumPossibleReaches > 1)
	    {
		    if(NumPixels > 1)
		    {
                // The returned row becomes the downstream reference for every branch started
                // below.
                CurrentReachIndex = AddEdge(Xs, Ys, 0, NumPixels, ReachOrder, DownStreamReach);

                NumPixels = 0;
            }

		    // The path is reset inside the loop because each recursive call overwrites Xs and Ys
		    // and returns with NumPixels at 0.
		    for(int i = 0; i < NumPossibleReaches; i++)
		    {
                Xs[0] = MaxX;
                Ys[0] = MaxY;
                NumPixels = 1;
                
                Xs[NumPixels] = NewMaxXs[i];
			    Ys[NumPixels] = NewMaxYs[i];
			    NumPixels++;

			    // Recursion depth grows by one per confluence along a path, and each branch is
			    // numbered one order higher than the reach it joins.
			    FindReaches(NewMaxXs[i], NewMaxYs[i], ReachOrder+1, CurrentReachIndex);
		    }
		    NumPossibleReaches = 0;
	    }
	    else
	    {
            // A headwater ends the reach here; AddEdge drops paths of fewer than two pixels, such
            // as an isolated outlet with no inflow.
            AddEdge(Xs, Ys, 0, NumPixels, ReachOrder, DownStreamReach);

            NumPixels = 0;
	    }
    }

    /**
     * Repeats full-grid passes, each picking the highest untraced qualifying pixel as an outlet
     * and tracing everything upstream of it, until a pass finds nothing.
     */
    public void FindNetwork(STRaster TheAccumulation, STRaster TheDirections, int MinCount, STLayerRegions StreamRegionLayer) throws Exception
    {
        // MinCount replaces the field only for this call; the finally block restores the saved
        // value even if tracing throws.
        int SavedMinAccumulation = MinAccumulation;
        MinAccumulation = MinCount;
        int MaxValue = 0;
        int MaxX = -1;
        int MaxY = -1;

        StartProgress("Creating the stream network", "");
        try
        {
            Setup(TheAccumulation, TheDirections, StreamRegionLayer);
            // Setup has already asked for INT32 accumulation, and any other data type ends the run
            // with an exception.
            switch (TheInputAccumulationRaster.GetDataType())
            {
                case INT32:
                    {
                        int y = 0;
                        int x = 0;

                        TheAccumulationBuffer = TheInputAccumulationRaster.GetMatrixOfInts();

                        boolean HaveValue = true;
                        int Count = 0;
                        while (HaveValue)
                        {
                            UpdateProgress("", 0, HeightInPixels * WidthInPixels, NumPixelsProcessed);

                            HaveValue = false;
                            MaxValue = 0;

                            // The scan covers the whole grid and keeps the qualifying pixel with the
                            // highest accumulation.
                            for (y = 0; y < HeightInPixels; y++)
                            {
                                for (x = 0; x < WidthInPixels; x++)
                                {
                                    // The first qualifying pixel is taken unconditionally and
                                    // later ones only if strictly higher, so ties keep the first
                                    // in row-major order; with MinCount 100, a 150 at (x=3, y=0)
                                    // wins over a 150 at (x=1, y=2).
                                    if ((TheMask == null || 0 != TheMask[y][x]) &&
                                            StatusPixels[y][x] == 0 &&
                                            (!HaveValue || TheAccumulationBuffer[y][x] > MaxValue) &&
                                            TheAccumulationBuffer[y][x] >= MinCount)
                                    {
                                        MaxValue = TheAccumulationBuffer[y][x];
                                        MaxX = x;
                                        MaxY = y;
                                        HaveValue = true;
                                    }
                                }
                            }
                            if (HaveValue)
                            {
                                HaveValue = true;

                                // Seeding the path with the outlet makes FindReaches append
                                // upstream pixels after it; order 0 and downstream -1 mark a reach
                                // that flows into no other reach.
                                Xs[0] = MaxX;
                                Ys[0] = MaxY;
                                NumPixels = 1;

                                FindReaches(MaxX, MaxY, 0, -1);
                            }
 
                            Count++;
                        }
                        break;
                    }
                default:
                    {
                        throw new Exception("Sorry, unsupported data type");
                    }
            }

        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            MinAccumulation = SavedMinAccumulation;
            TheOutputVectorLayer = null;
            TheInputAccumulationRaster = null;

            EndProgress();
        }
    }

    /**
     * Traces from a single pixel with the current MinAccumulation and does not seed the path,
     * relying on NumPixels being 0 so FindReaches records the pour point itself.
     */
    public void FindNetworkForOneWatershed(STRaster TheAccumulation, STRaster TheDirections, int PourPointCellX, int PourPointCellY, STLayerRegions StreamRegionLayer) throws Exception
    {
        StartProgress("Creating the stream network", "");
        try
        {
            Setup(TheAccumulation, TheDirections, StreamRegionLayer);

            FindReaches(PourPointCellX, PourPointCellY, 0, -1);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            TheOutputVectorLayer = null;
            TheInputAccumulationRaster = null;

            EndProgress();
        }
    }

    @Override
    public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.BETA;
    }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
    }

    @Override
    public int GetNumInputs()
    {
        int Result = 3;
        return Result;
    }

    @Override
    public Class[] GetInputClasses(int Index) throws Exception
    {
        // Slot 2 takes a point layer for pour points; every other slot takes a raster layer.
        Class[] Result = { STLayerRaster.class };
        if(Index == 2)
            Result = new Class[] { STLayerPoint.class };
        return Result;
    }

    @Override
    public int GetNumOutputs()
    {
        return 1;
    }

    @Override
    public Class[] GetOutputClasses(int Index) throws Exception
    {
        Class[] Result = null;

        Result = new Class[] { STLayerRegions.class };

        return Result;
    }

    @Override
    public String GetDefaultOutputName(int Index) throws Exception
    {
        String Result = "Stream Network";
        return Result;
    }

    @Override
    public void ProcessStart()
    {
    }

    @Override
    public void Process() throws Exception
    {
        STLayerRaster AccumulationLayer = (STLayerRaster)GetInput(0);
        STRaster TheAccumulation = AccumulationLayer.GetRaster();

        STLayerRaster DirectionLayer = (STLayerRaster)GetInput(1);
        STRaster TheDirections = DirectionLayer.GetRaster();

        // A missing pour-point layer switches Process to tracing the whole grid.
        STLayerPoint ThePourPoints = (STLayerPoint)GetInput(2);

        STLayerRegions TheOutputLayer = (STLayerRegions)GetOutput(0);

        if(ThePourPoints != null)
        {
            int NumPoints = ThePourPoints.GetNumFeatures();
            // GetCoordinates fills row 0 with X and row 1 with Y values, one column per feature.
            double[][]  Coordinates = new double[2][NumPoints];
            ThePourPoints.GetCoordinates(Coordinates);
            double[] Xs = Coordinates[0];
            double[] Ys = Coordinates[1];

            // Setup runs once for all pour points, so one set of columns is appended.
            // Reference coordinates are rounded to the nearest pixel.
            Setup(TheAccumulation, TheDirections, TheOutputLayer);
            for(int i = 0; i < NumPoints; i++)
            {

                int PourPointPixelX = STBase.Round(TheAccumulation.GetPixelXFromRefX(Xs[i]));
                int PourPointPixelY = STBase.Round(TheAccumulation.GetPixelYFromRefY(Ys[i]));

                // The status grid is shared by all pour points, so pixels already traced from an
                // earlier pour point are not traced again from a later one.
                FindReaches(PourPointPixelX, PourPointPixelY, 0, -1);
            }

        }
        else
        {
  
            FindNetwork(TheAccumulation, TheDirections, MinAccumulation, TheOutputLayer);
        }

    }

    @Override
    public void ProcessEnd() throws Exception
    {
        if(GetShowDialogs())
        {
        }
    }

    @Override
    public String GetMenuItemText()
    {
        return "7. Find Stream Network...";
    }

    @Override
    public STTransform.TYPE GetTransformType()
    {
        return STTransform.TYPE.WATER;
    }

    /**
     * Sets the minimum used by the dialog, by pour-point tracing and by the whole-grid call in
     * Process.
     */
    public void SetMinAccumulation(int New)
    {
        MinAccumulation = New;
    }

    public int GetMinAccumulation()
    {
        return MinAccumulation;
    }
    
}
