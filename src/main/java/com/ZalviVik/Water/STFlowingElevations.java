/*
 * Turns an elevation raster into one in which every pixel drains. A first pass raises interior
 * sink pixels to the lowest higher neighbour that flows into them. A second pass tilts each flat
 * region so that it slopes down to the point where it leaves. Process chains the two passes and
 * puts the result in the single output layer, and each pass edits a clone of its input. The passes
 * store the working width, height, mask, direction and elevation matrices in shared fields that
 * every helper method and inner class reads, so those helpers only work after a pass has set them.
 */
package com.ZalviVik.Water;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STRasterStats;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.RasterExtension.STCostDistance;
import com.ZalviVik.RasterTransform.STClassifier;
import com.ZalviVik.RasterTransform.STCrop;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;

@STScriptingClass
public class STFlowingElevations extends STTransformRaster 
{
    /**
     * Flow directions are read as one byte per pixel, so the direction raster is converted to
     * UINT8 before its matrix is taken.
     */
    private static final STRaster.DATA_TYPE[] DIRECTION_DATA_TYPES = { STRaster.DATA_TYPE.UINT8 };

    /**
     * Elevations are worked on as doubles, and both passes reject any raster that is not FLOAT64
     * after conversion.
     */
    private static final STRaster.DATA_TYPE[] ELEVATION_DATA_TYPES = { STRaster.DATA_TYPE.FLOAT64 };

    /**
     * Size of the raster of whichever pass ran last; the bounds checks in every helper and the
     * inner class grids use it.
     */
    private int WidthInPixels = 0, HeightInPixels = 0;
    /**
     * A null MaskGrid includes every pixel; otherwise a 0 entry excludes that pixel. DirectionGrid
     * is also written by the flat pass, which uses it to mark regions.
     */
    private byte [][] MaskGrid, DirectionGrid;
    /**
     * Matrix of the cloned output raster, so writes to it change the result.
     */
    private double [][] ElevationGrid;

    /**
     * Settings tab that binds the one input layer and the one output layer chosen in the dialog.
     */
    private class MySettingsPanel extends STControlPanel
    {
	private STInputControl InputElevationControl = null;
	private STOutputControl ElevationControl = null;

	/**
	 * The controls are created here and read by GetSettingsFromUI. Both use index 0, matching
	 * GetNumInputs and GetNumOutputs.
	 */
	public void SetSettingsToUI()  throws Exception 
	{
	    InputElevationControl = AddInputControl("Input Elevations:", 0);
	    ElevationControl = AddOutputControl("Output Elevations:", 0);
	    UpdateBounds();
	}

	public void GetSettingsFromUI()  throws Exception 
	{
	    SetInput(0, InputElevationControl);
	    SetOutput(0, ElevationControl);
	}
    }

    /**
     * Read-only tab listing the counters left by the last run.
     */
    private class ResultsPanel extends STProcessPanel
    {
	public void SetSettingsToUI()  throws Exception 
	{
	    AddValueControl("Number of sink pixels raised:", NumSinkPixelsRaised);
	    AddValueControl("Number of flat pixels sloped:", NumFlatPixelsSloped);
	    UpdateBounds();
	}
    }

    /**
     * Raises a sink to the lowest elevation among its strictly higher neighbours whose direction
     * code equals the OppositeDirections entry for the step to them, which are the neighbours
     * pointing back here. For example, a sink at 10 with such neighbours at 12 and 11 becomes 11.
     * Neighbours that are outside the raster or masked out are ignored. A sink with no such
     * neighbour keeps its elevation and is not counted. The write goes straight into
     * ElevationGrid, so sinks scanned later see the raised value.
     */
    private void FillSink(int CurrentX, int CurrentY) throws Exception
    {
	double CurrentElevation = ElevationGrid[CurrentY][CurrentX];

	boolean FilledSink = false;
	double LowestSurroundingElevation = 0;

	for (int DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++) 
	{
	    int x = CurrentX + STFlowDirection.DirectionXs[DirectionIndex];
	    int y = CurrentY + STFlowDirection.DirectionYs[DirectionIndex];
	    if (y < 0 || y >= HeightInPixels || x < 0 || x >= WidthInPixels) 
	    {
		continue;
	    }
	    
	    try
	    {
		if (MaskGrid != null && MaskGrid[y][x] == 0)
		{
		    continue;
		}
	    }
	    catch (Exception e)
	    {		
		throw e;
	    }
	    
	    if (DirectionGrid[y][x] == STFlowDirection.OppositeDirections[DirectionIndex]) 
	    {
		double NextElevation = ElevationGrid[y][x];
		if (CurrentElevation < NextElevation) 
		{
		    // FilledSink also acts as the first-candidate flag, so the first higher neighbour is
		    // taken whatever the initial 0 is.
		    if (!FilledSink || LowestSurroundingElevation > NextElevation) 
		    {
			FilledSink = true;
			LowestSurroundingElevation = NextElevation;
		    }
		}
	    }
	}
	
	if (!FilledSink) 
	{
	    int i = 12; // is a sink but has no input.
	} 
	else
	{
	    if (LowestSurroundingElevation < ElevationGrid[CurrentY][CurrentX]) 
	    {
		int i = 12;
	    }
	
	    ElevationGrid[CurrentY][CurrentX] = LowestSurroundingElevation;
	    NumSinkPixelsRaised++;
	}
    }

    /**
     * Runs the sink pass. Directions are computed from the raw input before type conversion, then
     * both rasters are converted and the elevations are edited in a clone. Each interior pixel
     * flagged DIRECTION_SINK goes to FillSink in row order, and directions are not recomputed
     * after a fill. The pass throws if the direction matrix is unavailable or the type is not
     * FLOAT64; the finally block ends progress either way.
     */
    private STRaster FillInteriorSinks(STRaster InputElevationRaster) throws Exception 
    {
	STRaster OutputRaster = null;

	STRaster TheDirections = STFlowDirection.GetDirections(InputElevationRaster);
	
	InputElevationRaster = GetMatchingInputRaster(InputElevationRaster, ELEVATION_DATA_TYPES, true);
	TheDirections = GetMatchingInputRaster(TheDirections, DIRECTION_DATA_TYPES, true);
	StartProgress("Filling Sinks", "");

	try 
	{
	    WidthInPixels = InputElevationRaster.GetWidthInPixels();
	    HeightInPixels = InputElevationRaster.GetHeightInPixels();
	    OutputRaster = (STRaster)InputElevationRaster.clone();
	    ElevationGrid = OutputRaster.GetMatrixOfDoubles();
	    DirectionGrid = TheDirections.GetMatrixOfBytes();
	    // The mask here comes from the direction raster, whereas the flat pass takes it from the
	    // elevation raster.
	    MaskGrid = TheDirections.GetMaskMatrix();
	    if (DirectionGrid == null) 
	    {
		throw new Exception("Sorry, the direction raster must be 8-bit");
	    }
	    
	    NumSinkPixelsRaised = 0;
	    
	    STElevationUtil TheElevationUtil = new STElevationUtil(InputElevationRaster);
	    
	
	    switch (OutputRaster.GetDataType()) 
	    {
	    case FLOAT64:
		// The first and last rows and columns are never visited, and PixelIsOnEdge skips further
		// edge pixels, so only interior sinks are filled.
		for (int y = 1; y < HeightInPixels-1; y++) 
		{
		    // The total is twice the height, so this pass fills at most about half of the progress
		    // bar.
		    UpdateProgress("", 0, HeightInPixels * 2, y);
		    for (int x = 1; x < WidthInPixels-1; x++) 
		    {
			if (x == 90 && y == 65) 
			{
			    int i = 12;
			}
			if (MaskGrid != null && MaskGrid[y][x] == 0) 
			{
			    continue;
			}
			if (TheElevationUtil.PixelIsOnEdge(x, y)) 
			{ 
			    continue; 
			}   
			if (DirectionGrid[y][x] == STFlowDirection.DIRECTION_SINK) // sink pixel
			{
			    FillSink(x, y);
			}
		    }
		}
		break;
	    default:
		throw new Exception("Sorry, unsupported data type");
	    }
	} 
	catch (Exception e)
	{
	    throw e;
	}
	finally 
	{
	    EndProgress();
	}
	return OutputRaster;
    }

    /**
     * Walks recursively from a flat pixel through neighbours that point back at it and share
     * CurrentElevation. When such a neighbour is higher, it records the step count in
     * MaxPixelDistanceToRise if that count is larger. For example, flat, flat, then a higher pixel
     * gives a count of 3. The caller must preset the maximum. NumFlatPixelsFoundDistance counts
     * each flat step taken.
     */
    private boolean FindMaxPixelDistanceToRise(int CurrentX, int CurrentY, double CurrentElevation, int CurrentPixelDistance) throws Exception
    {
	boolean FoundRise = false;
	for (int DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++) 
	{
	    int x = CurrentX + STFlowDirection.DirectionXs[DirectionIndex];
	    int y = CurrentY + STFlowDirection.DirectionYs[DirectionIndex];
	    if (y < 0 || y >= HeightInPixels || x < 0 || x >= WidthInPixels) 
	    {
		continue;
	    }
	    if (MaskGrid != null && MaskGrid[y][x] == 0) 
	    {
		continue;
	    }
	    if (DirectionGrid[y][x] == STFlowDirection.OppositeDirections[DirectionIndex]) 
	    {
		double NextElevation = ElevationGrid[y][x];
		if (NextElevation > CurrentElevation) 
		{
		    if (CurrentPixelDistance+1 > MaxPixelDistanceToRise) 
		    {
			MaxPixelDistanceToRise = CurrentPixelDistance+1;
		    }
		    FoundRise = true;
		} 
		else if (NextElevation == CurrentElevation) 
		{
		    FoundRise = FindMaxPixelDistanceToRise(x, y, CurrentElevation, CurrentPixelDistance+1);
		    NumFlatPixelsFoundDistance++;
		}
	    }
	}
	return FoundRise;
    }

    /**
     * Accumulator for FindMinElevationRise. The flag shows whether MinElevationRise holds a real
     * value, since any elevation, 0 included, can be a rise.
     */
    private boolean MinElevationRiseInitialized = false;
    private double MinElevationRise = 0;
    /**
     * Same walk as FindMaxPixelDistanceToRise, but it keeps in MinElevationRise the lowest
     * strictly higher elevation met anywhere along the flat chain. The recursive result is
     * discarded, so the return value only reports rises among this pixel's own neighbours.
     */
    private boolean FindMinElevationRise(int CurrentX, int CurrentY, double CurrentElevation) throws Exception
    {
	boolean FoundRise = false;
	for (int DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++) 
	{
	    int x = CurrentX + STFlowDirection.DirectionXs[DirectionIndex];
	    int y = CurrentY + STFlowDirection.DirectionYs[DirectionIndex];
	    if (y < 0 || y >= HeightInPixels || x < 0 || x >= WidthInPixels) 
	    {
		continue;
	    }
	    if (MaskGrid != null && MaskGrid[y][x] == 0) 
	    {
		continue;
	    }
	    if (DirectionGrid[y][x] == STFlowDirection.OppositeDirections[DirectionIndex]) 
	    {
		double NextElevation = ElevationGrid[y][x];
		if (NextElevation > CurrentElevation) 
		{
		    if ( (!MinElevationRiseInitialized) || NextElevation < MinElevationRise) 
		    {
			MinElevationRiseInitialized = true;
			MinElevationRise = NextElevation;
		    }
		    FoundRise = true;
		}
		if (NextElevation == CurrentElevation) 
		{
		    FindMinElevationRise(x, y, CurrentElevation);
		}
	    }
	}
	return FoundRise;
    }

    /**
     * Accumulator of FindMaxPixelDistanceToRise, plus counters that are zeroed at the start of
     * each run; NumFlatPixelsSloped is shown in the results tab.
     */
    private int MaxPixelDistanceToRise = 0;
    private long NumFlatPixelsSloped = 0;
    private long NumFlatPixelsFoundDistance = 0;
    private long NumFlatPixelsFoundRiseElevation = 0;

    /**
     * Sets the pixel to NewElevation, then recurses into neighbours that point back at it and
     * still hold OldElevation, each one Delta higher than its parent. With OldElevation 5 and
     * Delta 0.25, the chain becomes 5.25, 5.5, 5.75. A rewritten pixel no longer equals
     * OldElevation, which stops it from being visited again.
     */
    private void SlopeFlatPixels(int CurrentX, int CurrentY, double OldElevation, double NewElevation, double Delta) throws Exception
    {
	// If adding Delta no longer changes the double, every later step would get the same value and
	// the flat would stay flat, so the walk stops with an error.
	if (NewElevation == (NewElevation + Delta))
	{
	    throw new Exception("Sorry, ran out of precision");
	}

	ElevationGrid[CurrentY][CurrentX] = NewElevation;
	NumFlatPixelsSloped++;
	for (int DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++) 
	{
	    int x = CurrentX + STFlowDirection.DirectionXs[DirectionIndex];
	    int y = CurrentY + STFlowDirection.DirectionYs[DirectionIndex];
	    if (y < 0 || y >= HeightInPixels || x < 0 || x >= WidthInPixels) 
	    {
		continue;
	    }
	    if (MaskGrid != null && MaskGrid[y][x] == 0) 
	    {
		continue;
	    }
	    if (DirectionGrid[y][x] == STFlowDirection.OppositeDirections[DirectionIndex]) 
	    {
		double NextElevation = ElevationGrid[y][x];
		if (NextElevation == OldElevation) 
		{
		    SlopeFlatPixels(x, y, OldElevation, NewElevation + Delta, Delta);
		}
	    }
	}
    }

    /**
     * For each same-elevation neighbour that points back at the given pixel, finds the longest
     * flat chain to a rise and the lowest rise, then slopes the chain with an even step. The step
     * is the rise divided by one more than the distance. With elevation 5, lowest rise 6 and
     * distance 3, the step is 0.25 and the farthest pixel reaches 5.75, which stays below 6.
     */
    private void SlopeFlatArea(int CurrentX, int CurrentY) throws Exception 
    {
	double CurrentElevation = ElevationGrid[CurrentY][CurrentX];
	for (int DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++) 
	{
	    int x = CurrentX + STFlowDirection.DirectionXs[DirectionIndex];
	    int y = CurrentY + STFlowDirection.DirectionYs[DirectionIndex];
	    if (y < 0 || y >= HeightInPixels || x < 0 || x >= WidthInPixels) 
	    {
		continue;
	    }
	    if (MaskGrid != null && MaskGrid[y][x] == 0) 
	    {
		continue;
	    }
	    if (DirectionGrid[y][x] == STFlowDirection.OppositeDirections[DirectionIndex]) 
	    {
		double NextElevation = ElevationGrid[y][x];
		if (NextElevation == CurrentElevation) 
		{
		    // These accumulators are shared fields and must be reset before each neighbour's
		    // search.
		    MinElevationRiseInitialized = false;
		    MinElevationRise = 0;
		    MaxPixelDistanceToRise = 1;
		    boolean FoundRise = FindMaxPixelDistanceToRise(x, y, CurrentElevation, 1);
		    if (!FoundRise)
		    {
			int i = 12; // Did not find a rise
		    }
		    FoundRise = FindMinElevationRise(x, y, CurrentElevation);
		    if (!FoundRise)
		    {
			int i = 12; // Did not find a rise
		    }
		    double Delta = (MinElevationRise - CurrentElevation) / (MaxPixelDistanceToRise+1);
		    // With no rise found, the computed step has no meaning, so a fixed step of 0.0001 is
		    // used instead.
		    if (!MinElevationRiseInitialized)
		    {
			Delta = 0.0001;
		    }
		    // This check also rejects zero or negative steps, which occur when MinElevationRise is
		    // not above the current elevation.
		    if (Delta < 0.0000000000001)
		    {
			throw new Exception("Sorry, a delta of " + Delta + "is too small");
		    }
		    SlopeFlatPixels(x, y, CurrentElevation, CurrentElevation + Delta, Delta);
		}
	    }
	}
    }
    

    /**
     * Collects the connected DIRECTION_FLAT pixels around a start pixel and their bounding box,
     * which the caller crops from the direction raster. FindBounds must run first, then
     * BufferBounds, then GetRaster; MinX and MinY are read afterwards as the crop origin.
     */
    private class FindFlatRaster
    {
	int MinX, MinY, MaxX, MaxY;
	STElevationUtil TheElevationUtil;

	FindFlatRaster(STElevationUtil NewElevationUtil)
	{
	    TheElevationUtil = NewElevationUtil;
	}

	/**
	 * Uses an explicit stack instead of recursion, so large flats do not deepen the call stack.
	 * Pixels are joined by direction code only, not by elevation. A pixel is marked before it is
	 * pushed, so it fails the flat test later and is pushed only once.
	 */
	private void Find(int x, int y)
	{
	    java.util.ArrayDeque<int []> Pixels = new java.util.ArrayDeque<int []>();
	    Pixels.push(new int [] {x, y});
	    while (Pixels.isEmpty() == false)
	    {
		int [] Pixel = Pixels.pop();
		x = Pixel[0];
		y = Pixel[1];
		for (int DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++) 
		{
		    int  AdjacentX = x + STFlowDirection.DirectionXs[DirectionIndex];
		    int  AdjacentY = y + STFlowDirection.DirectionYs[DirectionIndex];
		
		    if (!TheElevationUtil.ValidPixel(AdjacentX, AdjacentY))
		    {
			continue;
		    }
		    if (DirectionGrid[AdjacentY][AdjacentX] != STFlowDirection.DIRECTION_FLAT) // not a flat pixel
		    {
			continue;
		    }

		    // mark the pixel as part of the current flat area
		    DirectionGrid[AdjacentY][AdjacentX] = STFlowDirection.DIRECTION_FLAT_PROCESSING;
		
		    if (AdjacentX < MinX)
		    {
			MinX = AdjacentX;
		    }
		    if (AdjacentX > MaxX)
		    {
			MaxX = AdjacentX;
		    }
		    if (AdjacentY < MinY)
		    {
			MinY = AdjacentY;
		    }
		    if (AdjacentY > MaxY)
		    {
			MaxY = AdjacentY;
		    }
		
		    Pixels.push(new int [] {AdjacentX, AdjacentY});
		}
	    }
	}

	public void FindBounds(int StartX, int StartY)
	{
	    MinX = StartX;
	    MinY = StartY;
	    MaxX = StartX;
	    MaxY = StartY;

	    DirectionGrid[StartY][StartX] = STFlowDirection.DIRECTION_FLAT_PROCESSING;
	    Find(StartX, StartY);
	}

	/**
	 * Grows the box by one pixel on each side where the raster allows, so the crop takes in the
	 * rim around the flat, including the exit pixel next to it.
	 */
	public void BufferBounds()
	{
	    if (MinY > 0)
	    {
		MinY--;
	    }
	    if (MaxY+1 < HeightInPixels)
	    {
		MaxY++;
	    }
	    if (MinX > 0)
	    {
		MinX--;
	    }
	    if (MaxX+1 < WidthInPixels)
	    {
		MaxX++;
	    }
	}

	public STRaster GetRaster(STRaster OriginalRaster) throws Exception
	{
	    // Width and height are inclusive; for example, MinX 10 and MaxX 14 give 5 columns.
	    STRaster CroppedRaster = STCrop.CropByPixels(OriginalRaster, MinX, MinY, MaxX - MinX + 1, MaxY - MinY +1);
	    return CroppedRaster;
	}
    }


    /**
     * Finds the lowest elevation strictly above the flat among all pixels touching the region
     * marked DIRECTION_FLAT_PROCESSING, with -1 meaning none was found. The sloped flat is kept
     * under this height.
     */
    private class FindMinAdjacentElevation
    {
	STElevationUtil TheElevationUtil;
	double [][] StatusGrid;
	double MinAdjancentElevation = -1;
	double FlatElevation;

	FindMinAdjacentElevation(STElevationUtil NewElevationUtil)
	{
	    TheElevationUtil = NewElevationUtil;
	    StatusGrid = new double [HeightInPixels][WidthInPixels];
	}

	private void Find(int x, int y)
	{
	    java.util.ArrayDeque<int []> Pixels = new java.util.ArrayDeque<int []>();
	    Pixels.push(new int [] {x, y});
	    while (Pixels.isEmpty() == false)
	    {
		int [] Pixel = Pixels.pop();
		x = Pixel[0];
		y = Pixel[1];
		// Marking on pop as well as on push also covers the start pixel, which is never pushed by
		// a neighbour.
		StatusGrid[y][x] = 1;

		for (int DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++) 
		{
		    int  AdjacentX = x + STFlowDirection.DirectionXs[DirectionIndex];
		    int  AdjacentY = y + STFlowDirection.DirectionYs[DirectionIndex];
		
		    if (!TheElevationUtil.ValidPixel(AdjacentX, AdjacentY))
		    {
			continue;
		    }
		
		    double AdjacentElevation = ElevationGrid[AdjacentY][AdjacentX];
		    // Every valid neighbour is checked here, flat or not, before the test that limits
		    // which pixels the walk enters.
		    if ( AdjacentElevation > FlatElevation)
		    {
			if ( (MinAdjancentElevation == -1) || AdjacentElevation < MinAdjancentElevation)
			{
			    MinAdjancentElevation = ElevationGrid[AdjacentY][AdjacentX];
			}
		    }

		    if (DirectionGrid[AdjacentY][AdjacentX] != STFlowDirection.DIRECTION_FLAT_PROCESSING)
		    {
			continue;
		    }
		    if (StatusGrid[AdjacentY][AdjacentX] != 0)
		    {
			continue;
		    }
		    // Marked when it is queued, so it is queued only once
		    StatusGrid[AdjacentY][AdjacentX] = 1;
		    Pixels.push(new int [] {AdjacentX, AdjacentY});
		}
	    }
	}

	public double FindElevation(int StartX, int StartY)
	{
	    MinAdjancentElevation = -1;
	    FlatElevation = ElevationGrid[StartY][StartX];
	    // A fresh status grid is made for each call, so pixels visited in earlier rounds are not
	    // skipped.
	    StatusGrid = new double [HeightInPixels][WidthInPixels];
	    
	    Find(StartX, StartY);
	    return MinAdjancentElevation;
	}
    }


    /**
     * Rewrites the elevations and flow directions of one flat region from a cost-distance raster
     * computed over its cropped box. DoSlope stores the crop and its origin, then Slope walks the
     * region.
     */
    private class SlopeFlatAreas 
    {
	STElevationUtil TheElevationUtil;
	double [][] StatusGrid;
	double FlatElevation;
	double TheSlope;
	STRaster CostDistanceRaster;
	int CostDistanceMinX;
	int CostDistanceMinY;
	byte [][] CostDirectionGrid;
	int CostDistanceWidthInPixels;
	int CostDistanceHeightInPixels;

	SlopeFlatAreas(STElevationUtil NewElevationUtil)
	{
	    TheElevationUtil = NewElevationUtil;
	}

	/**
	 * Each visited pixel gets FlatElevation plus TheSlope times its cost distance, for example 5 +
	 * 0.4 × 3 = 6.2. It also gets a flow direction that reverses its cost direction code. The walk
	 * moves only to neighbours inside the crop whose cost direction equals Directions for the step
	 * to them, that are still DIRECTION_FLAT_PROCESSING and that have not been visited. Pixels the
	 * walk never reaches keep the processing mark.
	 */
	private void Slope(int FlatX, int FlatY) throws Exception
	{
	    java.util.ArrayDeque<int []> Pixels = new java.util.ArrayDeque<int []>();
	    Pixels.push(new int [] {FlatX, FlatY});
	    while (Pixels.isEmpty() == false)
	    {
		int [] Pixel = Pixels.pop();
		FlatX = Pixel[0];
		FlatY = Pixel[1];
		StatusGrid[FlatY][FlatX] = 1;
		// Full-grid coordinates are shifted by the crop origin to index the cost rasters.
		int CostDistanceX = FlatX - CostDistanceMinX;
		int CostDistanceY = FlatY - CostDistanceMinY;
		double CostDistance = CostDistanceRaster.GetSample(CostDistanceX, CostDistanceY, 0, 0.0);
		double Elevation = FlatElevation + TheSlope * CostDistance;
	    
		ElevationGrid[FlatY][FlatX] = Elevation;

		int ReverseFlowDirection = CostDirectionGrid[CostDistanceY][CostDistanceX];
		int ReverseFlowDirectionIndex = STFlowDirection.DirectionIndexes[ReverseFlowDirection];
		byte FlowDirection = STFlowDirection.OppositeDirections[ReverseFlowDirectionIndex];
		// Overwriting the processing mark also stops neighbours from pushing this pixel again.
		DirectionGrid[FlatY][FlatX] = FlowDirection;

		for (int DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++) 
		{
		    int  AdjacentX = FlatX + STFlowDirection.DirectionXs[DirectionIndex];
		    int  AdjacentY = FlatY + STFlowDirection.DirectionYs[DirectionIndex];
		
		    if (!TheElevationUtil.ValidPixel(AdjacentX, AdjacentY))
		    {
			continue;
		    }
		
		    CostDistanceX = AdjacentX - CostDistanceMinX;
		    CostDistanceY = AdjacentY - CostDistanceMinY;
		    if (CostDistanceX < 0 || CostDistanceX >= CostDistanceWidthInPixels  || CostDistanceY < 0 || CostDistanceY >= CostDistanceHeightInPixels )
		    {
			continue;
		    }



		    byte DirectionUpSlope = CostDirectionGrid[CostDistanceY][CostDistanceX];
		    byte RevereseDirection = STFlowDirection.Directions[DirectionIndex];
		    if (DirectionUpSlope != RevereseDirection)
		    {
			continue;
		    }
		    if (DirectionGrid[AdjacentY][AdjacentX] != STFlowDirection.DIRECTION_FLAT_PROCESSING)
		    {
			continue;
		    }
		    if (StatusGrid[AdjacentY][AdjacentX] != 0)
		    {
			continue;
		    }

		    Pixels.push(new int [] {AdjacentX, AdjacentY});
		}
	    }
	}


	/**
	 * Must be given the same MinX and MinY that the cost rasters were cropped at. FlatElevation is
	 * read from the start pixel before any write.
	 */
	public void DoSlope(int AdjacentFlatX, int AdjacentFlatY, STRaster NewCostDistanceRaster, STRaster CostDirectionRaster, int NewCostDistanceMinX, int NewCostDistanceMinY, double NewSlope) throws Exception
	{
	    StatusGrid = new double [HeightInPixels][WidthInPixels];
	    TheSlope = NewSlope;
	    CostDistanceRaster = NewCostDistanceRaster;
	    CostDistanceMinX = NewCostDistanceMinX;
	    CostDistanceMinY = NewCostDistanceMinY;
	    CostDirectionGrid = CostDirectionRaster.GetMatrixOfBytes();
	    CostDistanceWidthInPixels = CostDistanceRaster.GetWidthInPixels();
	    CostDistanceHeightInPixels = CostDistanceRaster.GetHeightInPixels();


	    FlatElevation = ElevationGrid[AdjacentFlatY][AdjacentFlatX];
	    Slope(AdjacentFlatX, AdjacentFlatY);
	}
    }
    
    /**
     * Runs the flat pass on the sink-filled raster. Each round scans every unmasked pixel that has
     * a usable flow direction and touches a DIRECTION_FLAT pixel of equal elevation. It keeps the
     * pixel whose downstream neighbour is lowest as the exit of that flat. The flat is then
     * cropped, a cost distance from the exit is computed across it, and the flat is raised along
     * that distance to just below its lowest rim. Rounds repeat while an exit is found, up to a
     * cap.
     */
    private STRaster SlopeFlatAreasToDrains(STRaster InputElevationRaster) throws Exception
    {
	STRaster OutputRaster = null;

	InputElevationRaster = GetMatchingInputRaster(InputElevationRaster, ELEVATION_DATA_TYPES, true);
	StartProgress("Sloping flat areas", "");
	NumFlatPixelsSloped = 0;
	NumFlatPixelsFoundDistance = 0;
	NumFlatPixelsFoundRiseElevation = 0;

	try 
	{
	    WidthInPixels = InputElevationRaster.GetWidthInPixels();
	    HeightInPixels = InputElevationRaster.GetHeightInPixels();
	    // Unlike the sink pass, this pass takes its mask from the elevation raster.
	    MaskGrid = InputElevationRaster.GetMaskMatrix();
	    OutputRaster = (STRaster)InputElevationRaster.clone();
	    ElevationGrid = OutputRaster.GetMatrixOfDoubles();

	    // Directions are recomputed from the sink-filled elevations, so flats created by raising
	    // sinks are detected.
	    STRaster TheDirections = STFlowDirection.GetDirections(InputElevationRaster);
	    TheDirections = GetMatchingInputRaster(TheDirections, DIRECTION_DATA_TYPES, true);
	    DirectionGrid = TheDirections.GetMatrixOfBytes();
	    if (DirectionGrid == null) 
	    {
		throw new Exception("Sorry, the direction raster must be 8-bit");
	    }
	    
	
	    switch (OutputRaster.GetDataType()) 
	    {
	    case FLOAT64:
		{
		    STElevationUtil TheElevationUtil = new STElevationUtil(InputElevationRaster);
		    FindMinAdjacentElevation TheFindMinAdjacentElevation = new FindMinAdjacentElevation(TheElevationUtil);
		    SlopeFlatAreas TheSlopeFlatAreas = new SlopeFlatAreas(TheElevationUtil);

		
		    boolean FoundFlatArea = true;
		    // The cap limits a run to 1000 flat areas; any flats left after that are not sloped.
		    for (int Count = 0; FoundFlatArea && Count < 1000; Count++)
		    {
			FoundFlatArea = false;
			
			// -1 means no candidate has been found yet; the coordinates are only meaningful once
			// it changes.
			double LowestElevationAdjacentToFlat = -1;
			int PointsOutOfFlatX = -1;
			int PointsOutOfFlatY = -1;
			int AdjacentFlatX = -1;
			int AdjacentFlatY = -1;
			
			for (int y = 0; y < HeightInPixels; y++) 
			{
			    for (int x = 0; x < WidthInPixels; x++) 
			    {
				if ((MaskGrid != null) && (MaskGrid[y][x] == 0)) 
				{
				    continue;
				}
				// skip flat (10) and sink (9) pixels
				if (DirectionGrid[y][x] == STFlowDirection.DIRECTION_FLAT || DirectionGrid[y][x] == STFlowDirection.DIRECTION_SINK)
				{
				    continue;
				}
			    
				boolean FoundAdjacent = false;
			    
				byte CurrentDirection = DirectionGrid[y][x];
				int CurrentDirectionIndex = 0;
				try
				{
				    CurrentDirectionIndex = STFlowDirection.DirectionIndexes[CurrentDirection];
				}
				catch (Exception e)
				{
				    throw e;
				}
			    
				// A direction code that maps to index -1 has no neighbour to flow into, so the
				// pixel is skipped.
				if (CurrentDirectionIndex == -1)
				{
				    continue;
				}

				double CurrentFlowsIntoElevation;
				try 
				{
				    int CurrentFlowsIntoX = x + STFlowDirection.DirectionXs[CurrentDirectionIndex];
				    int CurrentFlowsIntoY = y + STFlowDirection.DirectionYs[CurrentDirectionIndex];
				
				    // The downstream elevation ranks the candidate exits, and the lowest one wins.
				    CurrentFlowsIntoElevation = ElevationGrid[CurrentFlowsIntoY][CurrentFlowsIntoX];
				}
				catch (Exception e)
				{
				    throw e;
				}
			    
				for (int DirectionIndex = 0; DirectionIndex <= 7 && !FoundAdjacent; DirectionIndex++)
				{
				    int AdjacentX = x + STFlowDirection.DirectionXs[DirectionIndex];
				    int AdjacentY = y + STFlowDirection.DirectionYs[DirectionIndex];
				
				    if (!TheElevationUtil.ValidPixel(AdjacentX, AdjacentY))
				    {
					continue;
				    }
				    if (DirectionGrid[AdjacentY][AdjacentX] != STFlowDirection.DIRECTION_FLAT)
				    {
					continue;
				    }
				    if (ElevationGrid[y][x] != ElevationGrid[AdjacentY][AdjacentX])
				    {
					continue;
				    }
				
				    // Only a strictly lower downstream elevation replaces the best candidate, so
				    // ties keep the first pixel in row order.
				    if ( (LowestElevationAdjacentToFlat == -1) || (CurrentFlowsIntoElevation < LowestElevationAdjacentToFlat))
				    {
					LowestElevationAdjacentToFlat = CurrentFlowsIntoElevation;
					PointsOutOfFlatX = x;
					PointsOutOfFlatY = y;
					AdjacentFlatX = AdjacentX;
					AdjacentFlatY = AdjacentY;
					FoundAdjacent = true;
					FoundFlatArea = true;
				    }
				}
			    }
			}

			if (LowestElevationAdjacentToFlat != -1)
			{
			    if (AdjacentFlatX == 238 && AdjacentFlatY == 67)
			    {
				int i = 12;
			    }
			    // Each chosen exit is logged to standard output.
			    System.out.println("Found lowest elevation: " + LowestElevationAdjacentToFlat + " at flat pixel " + AdjacentFlatX + "," + AdjacentFlatY);
			
			    FindFlatRaster TheFindFlatRaster = new FindFlatRaster(TheElevationUtil);
			    TheFindFlatRaster.FindBounds(AdjacentFlatX, AdjacentFlatY);
			    TheFindFlatRaster.BufferBounds();
			    STRaster FlatAreaDirectionRaster = TheFindFlatRaster.GetRaster(TheDirections);
			    // After BufferBounds, MinX and MinY are the crop origin used to turn full-grid
			    // coordinates into crop coordinates.
			    int MinX = TheFindFlatRaster.MinX;
			    int MinY = TheFindFlatRaster.MinY;
			
			    STRaster MaskNonFlat = STClassifier.Classify(FlatAreaDirectionRaster, 1.0, 8.0, 0.0);
			    byte [][] MaskNonFlatMatrix = MaskNonFlat.GetMatrixOfBytes();
			    // In the masks used here, 0 excludes a pixel, so setting the exit pixel to 1 keeps
			    // it in the cost-distance surface.
			    MaskNonFlatMatrix[PointsOutOfFlatY-MinY][PointsOutOfFlatX-MinX] = 1;

			    STRaster OriginRaster = STClassifier.Classify(FlatAreaDirectionRaster, 1.0, 14.0, 1.0);
			    OriginRaster.SetMaskMatrix(MaskNonFlat.GetMatrixOfBytes());
			    // The exit pixel gets 14, the value set as the origin below, so distances are
			    // measured from it.
			    OriginRaster.SetSample(PointsOutOfFlatX-MinX, PointsOutOfFlatY-MinY, 0, 14.0);

			    STCostDistance TheProcess = new STCostDistance();
			    TheProcess.SetOriginValue(14.0);
			    TheProcess.SetTolerance(0);
			    STRaster CostDistanceRaster = TheProcess.FindCostDistance(OriginRaster, null);
			    STRaster CostDirectionRaster = TheProcess.GetDirectionRaster();

			
			    // The sample at the returned coordinate is taken as the largest distance in the
			    // flat; a missing sample returns the -1 default and aborts.
			    int [] MaxPixelCoodinate = STRasterStats.GetMinMaxPixelCoordinate(CostDistanceRaster, true);
			    int MaxPixelX = MaxPixelCoodinate[0];
			    int MaxPixelY = MaxPixelCoodinate[1];
			
			    double MaxDistanceForFlatPixel = CostDistanceRaster.GetSample(MaxPixelX, MaxPixelY, 0, -1.0);
			    if (MaxDistanceForFlatPixel == -1)
			    {
				throw new Exception("did not find a distance");
			    }
			
			    // Adding one step keeps the farthest flat pixel below the rim. With distance 4,
			    // flat 5 and rim 7, the slope is 2 / 5 = 0.4 and that pixel reaches 6.6.
			    double MaxDistanceToAdjacent = MaxDistanceForFlatPixel + 1.0;
			    if (AdjacentFlatX == 238 && AdjacentFlatY == 68)
			    {
				int i = 12;
			    }
			    double MinAdjacentElevationAboveFlat = TheFindMinAdjacentElevation.FindElevation(AdjacentFlatX, AdjacentFlatY);
			    double FlatElevation = ElevationGrid[AdjacentFlatY][AdjacentFlatX];
		
			    // With no higher neighbour, the region keeps its DIRECTION_FLAT_PROCESSING marks,
			    // so later rounds do not pick it again.
			    if (MinAdjacentElevationAboveFlat != -1)
			    {
				double ChangeInElevation = MinAdjacentElevationAboveFlat - FlatElevation;
				double Slope = ChangeInElevation / MaxDistanceToAdjacent;
			
				TheSlopeFlatAreas.DoSlope(AdjacentFlatX, AdjacentFlatY, CostDistanceRaster, CostDirectionRaster, MinX, MinY, Slope);
				// Flat pixels the slope did not reach are flat again for the next pass
				for (int y = MinY; y <= TheFindFlatRaster.MaxY; y++)
				    for (int x = MinX; x <= TheFindFlatRaster.MaxX; x++)
					if (DirectionGrid[y][x] == STFlowDirection.DIRECTION_FLAT_PROCESSING) DirectionGrid[y][x] = STFlowDirection.DIRECTION_FLAT;
			    }
			    else
			    {
				int i = 12; // Did not find a higher adjacent elevation
			    }
			}
		    }
		break;
		}
	    default:
		throw new Exception("Sorry, unsupported data type");
	    }
	} 
	catch (Exception e)
	{
	    throw e;
	}
	finally 
	{
	    EndProgress();
	}
	return OutputRaster;
    }

    public STFlowingElevations() 
    {
    }

    public STBase.PHASE GetPhase()
    {
	return PHASE.BETA;
    }
    
    /**
     * The base class panels are added before the Settings tab.
     */
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
	super.AddSettingsPanels(TheDialog);
	TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
    }
    
    public int GetNumInputs() 
    {
        return 1;
    }

    /**
     * The single input must be a raster layer, because Process casts it to STLayerRaster.
     */
    public Class[] GetInputClasses(int Index) throws Exception 
    {
        Class[] Result = {STLayerRaster.class};
        return Result;
    }

    public int GetNumOutputs() 
    {
        return 1;
    }

    // Returns the output classes
    public Class[] GetOutputClasses(int Index) throws Exception 
    {
        Class[] Result = null;

	Result = new Class[1];
	Result[0] = STLayerRaster.class;

        return Result;
    }

    // Returns the default output names
    public String GetDefaultOutputName(int Index) throws Exception {
	return "Flowing elevations";
    }

    public void ProcessStart() 
    {
    }

    /**
     * The sink pass must run first, because its output raster is the input of the flat pass. The
     * counters are zeroed here so the results tab shows only this run.
     */
    public void Process() throws Exception 
    {
	STLayerRaster ElevationLayer = (STLayerRaster)GetInput(0);
	STRaster TheElevations = ElevationLayer.GetRaster();

	NumSinkPixelsRaised = 0;
	NumFlatPixelsSloped = 0;
	NumFlatPixelsFoundDistance = 0;
	NumFlatPixelsFoundRiseElevation = 0;
	STRaster OutputRaster = SlopeFlatAreasToDrains(FillInteriorSinks(TheElevations));

	STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0);
	TheOutputLayer.SetRaster(OutputRaster);
    }

    /**
     * Count of sinks raised by FillSink, shown in the results tab.
     */
    private long NumSinkPixelsRaised = 0;

    /**
     * Shows the counters only when both dialogs and the results dialog are enabled.
     */
    public void ProcessEnd() throws Exception 
    {
	if (GetShowDialogs() && GetResultsDialogEnabled()) 
	{
	    STSettingsDialog TheDialog = new STSettingsDialog(null, false, this, null, false);
	    STContent TheInput0 = GetInput(0);
	    TheDialog.setTitle("Results for " + TheInput0.GetName());
	    TheDialog.AddTabPanel("Stats", new ResultsPanel(), true);
	    TheDialog.UpdateBounds();
	    TheDialog.setVisible(true);
	}
    }
	
    public String GetMenuItemText() 
    {
        return "1. Make all elevation pixels flow to pour points...";
    }

    // Returns the transform type
    public STTransform.TYPE GetTransformType() {
	return TYPE.WATER;
    }
}
