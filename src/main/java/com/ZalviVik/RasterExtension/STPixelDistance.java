/*
 * Computes a pixel-step distance raster from a one-band raster. Process reads the input layer,
 * rejects rasters that do not have exactly one band, and runs either a four-direction
 * breadth-first search or an eight-direction search ordered by distance buckets, then stores the
 * result on the output layer. Both searches first call SetupCurrentActive, which marks masked
 * pixels and enclosed origin pixels as resolved and queues origin pixels that touch a non-origin
 * pixel. The searches share the status buffer, the active coordinate lists and the raster size
 * through instance fields, so the size fields must be set before setup and one instance must run
 * only one search at a time. The settings panel and two static helpers supply the origin value and
 * the direction choice.
 */
package com.ZalviVik.RasterExtension;

import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STDebugRaster;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.RasterTransform.STFiller;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STSystemUtil;

/**
Computes, for each pixel of a one-band raster, the pixel-step distance to the
nearest pixel holding the origin value, using either four or eight directions.
Masked pixels are skipped.
**/

@STScriptingClass
public class STPixelDistance extends STTransformRaster
	{
	// Constants
	
	private static final int EMPTY = 0;
	/**
	 * Pixel states: 0 means not yet reached, INPROGRESS means queued with a tentative distance,
	 * and RESOLVED means final or never to be searched, as masked pixels are.
	 */
	private static final int INPROGRESS = 1;	
	private static final int RESOLVED = 2;
	
	/**
	 * Step cost of a diagonal move, the length of a unit square's diagonal; with an edge step of
	 * 1.0, a pixel a knight's move away ends at 1.0 + 1.414 = 2.414.
	 */
	private static final double DIAGONAL_DISTANCE = 1.414213562373095;
	
	// Private Variables
	
	private double OriginValue = 1.0;
	/**
	 * Chooses the search in Process: true gives integer step counts over edge neighbours, false
	 * gives weighted distances over all eight neighbours.
	 */
	private boolean FourDirectionsOnly = false;
	
	/**
	 * Frontier held as parallel coordinate arrays; only the first NumCurrentActive entries are
	 * meaningful, and the arrays are swapped for new ones per pass or per bucket.
	 */
	private int NumCurrentActive = 0;
	private int[] CurrentActiveXs = null;
	private int[] CurrentActiveYs = null;
	/**
	 * Per-pixel state indexed [y][x], set by each search from the status raster and read by
	 * CheckLocation and ActiveEights.
	 */
	private byte[][] TheStatusBuffer = null;
	private double[] TheCostDistanceBuffer = null;
	private double[] TheCostBuffer = null;
	
	/**
	 * Raster size cached for the bound checks in setup and in the neighbour loops; both searches
	 * set it before calling SetupCurrentActive.
	 */
	private int WidthInPixels = 0;
	private int HeightInPixels = 0;
	private int BufferIndex = 0;
	
	/**
	 * Timing in seconds; LoopDuration accumulates across runs on the same instance, while
	 * SetupDuration is written only by the four-direction search.
	 */
	double SetupDuration = 0.0;
	double LoopDuration = 0.0;
	
	// Private Classes
	
	private class MySettingsPanel extends STControlPanel
		{
		private STInputControl OriginLayerBox = null;
		private STComboBoxControl CostDistanceBox = null;
		private STTextFieldControl ToleranceTextField= null;
		private STTextFieldControl OriginValueTextField = null;
		private STOutputControl TheOutputBox = null;
		private STCheckBoxControl FourDirectionCheckBox = null;
		
		/**
		 * Creates the controls in display order; GetSettingsFromUI reads these same fields, so it
		 * depends on this method having run first.
		 */
		public void SetSettingsToUI() throws Exception
			{
			OriginLayerBox = AddInputControl("Original Layer:",0);
			FourDirectionCheckBox = AddCheckBoxControl("Only four directions:",FourDirectionsOnly);
			OriginValueTextField = AddTextFieldControl("Origin Value:",Double.toString(OriginValue));
			TheOutputBox = AddOutputControl("Output:",0);
			UpdateBounds();
			}

		public void GetSettingsFromUI() throws Exception
			{
			SetInput(0,OriginLayerBox);
			FourDirectionsOnly = FourDirectionCheckBox.GetSelected();
			// The parsed value is later compared with exact equality, so 1 and 1.0 match but
			// 0.99999 does not.
			OriginValue = OriginValueTextField.GetDouble();
			SetOutput(0,TheOutputBox);
			}	

		}
	
	/**
	 * Scans every pixel once, in row order, and appends seeds to CurrentActiveXs and
	 * CurrentActiveYs starting at NumCurrentActive, so callers reset the count and allocate the
	 * arrays before calling it. Unmasked non-origin pixels stay EMPTY for the search to reach.
	 */
	private void SetupCurrentActive(STRaster TheOrigin,STRaster TheStatusRaster) throws Exception
		{
		boolean IsAccessible = false;
		int Count = 0;
		double Value = 0;
		int NumResolved = 0;
		double[][] TheOriginBuffer = TheOrigin.GetMatrixOfDoubles();
		byte[][] CurrentStatusBuffer = TheStatusRaster.GetMatrixOfBytes();
		byte[][] TheMask = TheOrigin.GetMaskMatrix();
		for (int y = 0; y < HeightInPixels; y++)
			{
			if (Count%100 == 0)
				UpdateProgress("Finding source pixels",0,HeightInPixels,y);
			for (int x = 0; x < WidthInPixels; x++)
				{
				Value = TheOriginBuffer[y][x];

				// A mask value of 0 excludes the pixel: it is marked RESOLVED so no search ever
				// queues it.
				if (TheMask != null && TheMask[y][x] == 0)
					{
					CurrentStatusBuffer[y][x] = RESOLVED;
					NumResolved++;
					}
				else
					{
					if (Value == OriginValue)
						{
						// An origin pixel only seeds the search when it borders a non-origin pixel
						IsAccessible = false;
						if (y > 0)
							{
							if (TheOriginBuffer[y-1][x] != OriginValue)
								IsAccessible = true;
							else if (x > 0 && TheOriginBuffer[y-1][x-1] != OriginValue)
								IsAccessible = true;
							else if (x+1 < WidthInPixels && TheOriginBuffer[y-1][x+1] != OriginValue)
								IsAccessible = true;
							}
						if (x > 0 && TheOriginBuffer[y][x-1] != OriginValue)
							IsAccessible = true;
						else if (x+1 < WidthInPixels && TheOriginBuffer[y][x+1] != OriginValue)
								IsAccessible = true;
						// The row below is checked only if nothing above or beside qualified;
						// neighbour values are compared without the mask, so a masked non-origin
						// neighbour still makes the pixel a seed.
						if (!IsAccessible && y+1 < HeightInPixels)
							{
							if (TheOriginBuffer[y+1][x] != OriginValue)
								IsAccessible = true;
							else if (x > 0 && TheOriginBuffer[y+1][x-1] != OriginValue)
								IsAccessible = true;
							else if (x+1 < WidthInPixels && TheOriginBuffer[y+1][x+1] != OriginValue)
								IsAccessible = true;
							}
						if (IsAccessible)
							{
							CurrentStatusBuffer[y][x] = INPROGRESS;
							CurrentActiveXs[NumCurrentActive] = x;
							CurrentActiveYs[NumCurrentActive] = y;
							NumCurrentActive++;
							}
						else
							{
							CurrentStatusBuffer[y][x] = RESOLVED;
							NumResolved++;
							}
						}
					}
				// Setup adds at most one entry per pixel, so doubling whenever fewer than 10 slots
				// remain keeps the next append in bounds.
				if (NumCurrentActive+10 > CurrentActiveXs.length)
					{
					CurrentActiveXs = STArrayUtil.ResizeArray(CurrentActiveXs,CurrentActiveXs.length*2);
					CurrentActiveYs = STArrayUtil.ResizeArray(CurrentActiveYs,CurrentActiveYs.length*2);
					}
				}
			}
		}
		
	/**
	 * Queues an edge neighbour when it is unmasked and not yet reached. Marking it INPROGRESS at
	 * once means a pixel beside two frontier pixels is queued only once. There is no capacity
	 * check here; the caller checks after each pixel's calls.
	 */
	private void CheckLocation(int X,int Y,byte[][] TheMask)
		{
		int Index = Y*WidthInPixels+X;
		
		if ((TheMask == null || TheMask[Y][X] != 0) && TheStatusBuffer[Y][X] == EMPTY)
			{
			TheStatusBuffer[Y][X] = INPROGRESS;
			CurrentActiveXs[NumCurrentActive] = X;
			CurrentActiveYs[NumCurrentActive] = Y;
			NumCurrentActive++;
			}
		}
	
	/**
	 * Breadth-first search in which each loop pass is one ring: every pixel of the previous
	 * frontier gets the pass number as its distance and queues its unreached edge neighbours.
	 * Example: in the row [1,0,0] with origin 1, pass 0 writes 0 at x=0, pass 1 writes 1 at x=1
	 * and pass 2 writes 2 at x=2. Pixels never dequeued keep -1.
	 */
	private STRaster FindFourDirectionDistance(STRaster TheOrigin) throws Exception
		{
		// Setup
		
		int Count = 0;
		UpdateProgress("Setting up for distance",0,1,0);
		double StartTime = STSystemUtil.GetSeconds();
		
		STRaster TheDistanceRaster = null;
		STRaster TheStatusRaster = null;
		
		// Converted to doubles so the buffer from GetMatrixOfDoubles can be compared directly with
		// the origin value.
		if (TheOrigin.GetDataType() != STRaster.DATA_TYPE.FLOAT64)
			TheOrigin = STDataType.ConvertToDouble(TheOrigin);
		
		TheDistanceRaster = new STDebugRaster();
		TheDistanceRaster.CopyPropertiesButNotData(TheOrigin);
		TheDistanceRaster.SetDataType(STRaster.DATA_TYPE.INT32);
		TheDistanceRaster.Allocate();
		// -1 marks pixels that never receive a distance.
		STFiller.Fill(TheDistanceRaster,-1);
		
		int[][] TheDistanceBuffer = TheDistanceRaster.GetMatrixOfInts();
		
		TheStatusRaster = new STRaster();
		TheStatusRaster.CopyPropertiesButNotData(TheOrigin);
		TheStatusRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
		TheStatusRaster.Allocate();
		STFiller.Fill(TheStatusRaster,EMPTY);
		
		TheStatusBuffer = TheStatusRaster.GetMatrixOfBytes();
		
		WidthInPixels = TheOrigin.GetWidthInPixels();
		HeightInPixels = TheOrigin.GetHeightInPixels();
		int Length = WidthInPixels * HeightInPixels;
		
		int NumResolved = 0;
		int NumToResolve = 0;
		
		byte[][] TheMask = TheOrigin.GetMaskMatrix();
		
		// Setup Currently Active Pixels
		
		NumCurrentActive = 0;
		// Starting capacity; the arrays double when they fill up.
		CurrentActiveXs = new int[10000];
		CurrentActiveYs = new int[10000];
		
		SetupCurrentActive(TheOrigin,TheStatusRaster);
		
		SetupDuration = STSystemUtil.GetSeconds() - StartTime;
		StartTime = STSystemUtil.GetSeconds();
		
		// Run the loop
		try
			{
			Count = 0;
			NumToResolve = Length - NumResolved;
			int NewResolved = 0;
			int NumPreviousActive = 0;
			int[] PreviousActiveXs = null;
			int[] PreviousActiveYs = null;
			int CurrentDistance = 0;
			
			// Runs until a pass queues nothing; the counter caps the number of passes.
			while (NumCurrentActive > 0 && Count < 100000000)
				{
				NumPreviousActive = NumCurrentActive;
				PreviousActiveXs = CurrentActiveXs;
				PreviousActiveYs = CurrentActiveYs;
				NumCurrentActive = 0;
				// Fresh arrays for the next ring, sized to the previous capacity, while the
				// previous ring is read through the old references.
				CurrentActiveXs = new int[PreviousActiveXs.length];
				CurrentActiveYs = new int[PreviousActiveYs.length];
				int X = -1;
				int Y = -1;
				for (int i = 0; i < NumPreviousActive; i++)
					{
					CurrentActiveXs[i] = -1;
					CurrentActiveYs[i] = -1;
					}

				UpdateProgress("Computing pixel-based distance to " + NewResolved + " of " + NumToResolve + " pixels",0,NumToResolve,NewResolved);			
				for (int i  = 0; i < NumPreviousActive; i++)
					{
					X = PreviousActiveXs[i];
					Y = PreviousActiveYs[i];
				
					if (Y > 0)
						CheckLocation(X,Y-1,TheMask);
					
					if (X > 0)
						CheckLocation(X-1,Y,TheMask);
					
					if (X+1 < WidthInPixels)
						CheckLocation(X+1,Y,TheMask);
				
					if (Y+1 < HeightInPixels)
						CheckLocation(X,Y+1,TheMask);
				
					// Each pixel adds at most four entries, so checking after it with a margin of
					// 10 keeps the next pixel's appends in bounds.
					if (NumCurrentActive+10 > CurrentActiveXs.length)
						{
						CurrentActiveXs = STArrayUtil.ResizeArray(CurrentActiveXs,CurrentActiveXs.length*2);
						CurrentActiveYs = STArrayUtil.ResizeArray(CurrentActiveYs,CurrentActiveYs.length*2);
						}
					
					// The distance is written on dequeue, not on enqueue, so every pixel of one
					// pass gets the same value.
					TheDistanceBuffer[Y][X] = CurrentDistance;
					TheStatusBuffer[Y][X] = RESOLVED;
					NewResolved++;
					
					if (NumCurrentActive > TheStatusBuffer.length)
						{
						int i1 = 12;
						}
					}
				CurrentDistance++;
				Count++;
				}
			// The result carries the input's mask through STArrayUtil.Clone, so masked cells stay
			// masked in the output.
			if (TheMask != null)
				TheDistanceRaster.SetMaskMatrix(STArrayUtil.Clone(TheMask));
			}
			catch (Exception e)
				{
				throw e;
				}
		LoopDuration += STSystemUtil.GetSeconds() - StartTime;
		return TheDistanceRaster;
		}
		
	/**
	 * Bucket queue for the eight-direction search. Slot k holds pixel coordinates whose tentative
	 * distance lies within 0.1 of ActiveDistances[k], and slots are kept in ascending distance
	 * order. The slot count is fixed at 1000000, and each new bucket list starts with room for
	 * 1000 pixels.
	 */
	private class ActiveEights
		{
		int TotalActiveIndexes = 0;
		double[] ActiveDistances = new double[1000000];
		int[] NumActives = new int[1000000];
		int[][] ActiveXs = new int[1000000][];
		int[][] ActiveYs = new int[1000000][];
		
		/**
		 * Returns the bucket for TargetDistance, searching only after CurrentIndex, so the bucket
		 * being processed and earlier buckets never move. The scan stops at the first bucket at or
		 * above the target. It reuses that bucket when it is within 0.1, appends at the end, or
		 * shifts later buckets up one slot to insert. Example: with buckets 0, 1.0 and 2.0, target
		 * 1.414 from slot 1 creates slot 2 and moves 2.0 to slot 3.
		 */
		public int GetIndex(int CurrentIndex,double TargetDistance)
			{
			int Index = -1;
			
			int i;
			for (i = CurrentIndex+1; i < TotalActiveIndexes && ActiveDistances[i] < TargetDistance; i++);
			
			// When the scan reaches the end, ActiveDistances[i] is an unused slot holding 0, and
			// targets are at least 1.0, so it cannot match by mistake.
			if (Math.abs(ActiveDistances[i]-TargetDistance) < 0.1)
				/* Found It */
				Index = i; 
			else if (i == TotalActiveIndexes)
				{
				/* Add It */
				Index = i;
				ActiveDistances[Index] = TargetDistance;
				NumActives[Index] = 0;
				ActiveXs[Index] = new int[1000];
				ActiveYs[Index] = new int[1000];
				TotalActiveIndexes++;
				}
			else
				{
				/* Insert it */

				for (int j = TotalActiveIndexes; j >= i; j--)
					{
					ActiveDistances[j+1] = ActiveDistances[j];
					NumActives[j+1] = NumActives[j];
					ActiveXs[j+1] = ActiveXs[j];
					ActiveYs[j+1] = ActiveYs[j];
					}
				Index = i;
				ActiveDistances[Index] = TargetDistance;
				NumActives[Index] = 0;
				ActiveXs[Index] = new int[1000];
				ActiveYs[Index] = new int[1000];
				TotalActiveIndexes++;
				}

			return Index;
			}
		
		/**
		 * Appends a pixel to a bucket, doubling the bucket's arrays when full, and marks the pixel
		 * INPROGRESS. A pixel may sit in several buckets after its distance is lowered; its later
		 * entries are skipped because it is RESOLVED by then.
		 */
		public void AddToActive(int X,int Y,int Index)
			{
			TheStatusBuffer[Y][X] = INPROGRESS;
			int NumActive = NumActives[Index];
			try
				{
				if (NumActive == ActiveXs[Index].length)
					{
					ActiveXs[Index] = STArrayUtil.ResizeArray(ActiveXs[Index],NumActive*2);
					ActiveYs[Index] = STArrayUtil.ResizeArray(ActiveYs[Index],NumActive*2);
					}
				}
			catch (Exception e)
				{
				int i = 12;
				}
			ActiveXs[Index][NumActive] = X;
			ActiveYs[Index][NumActive] = Y;
			NumActives[Index]++;
			}
		}

	/**
	 * Dijkstra-style search over distance buckets: each INPROGRESS pixel relaxes its eight
	 * neighbours with +1.0 for edge moves and +DIAGONAL_DISTANCE for corner moves, then becomes
	 * RESOLVED. Seeds sit in bucket 0 with distance 0 from the fill, so all origin pixels,
	 * enclosed ones included, read 0, as do masked pixels. Example: an edge neighbour of a seed
	 * gets 1.0, a corner neighbour 1.414, and the next pixel along that diagonal 2.828.
	 */
	private STRaster FindEightDirectionDistance(STRaster TheOrigin) throws Exception
		{
		int x = 0;
		int y = 0;

		// Setup
		
		int Count = 0;
		UpdateProgress("Setting up for distance",0,1,0);
		double StartTime = STSystemUtil.GetSeconds();
		
		STRaster TheDistanceRaster = null;
		STRaster TheStatusRaster = null;
		STRaster TheDirectionRaster = null;
		
		if (TheOrigin.GetDataType() != STRaster.DATA_TYPE.FLOAT64)
			TheOrigin = STDataType.ConvertToDouble(TheOrigin);
		
		TheDistanceRaster = new STDebugRaster();
		TheDistanceRaster.CopyPropertiesButNotData(TheOrigin);
		TheDistanceRaster.SetDataType(STRaster.DATA_TYPE.FLOAT64);
		TheDistanceRaster.Allocate();
		STFiller.Fill(TheDistanceRaster,0);
		
		double[][] TheDistanceBuffer = TheDistanceRaster.GetMatrixOfDoubles();
		
		TheStatusRaster = new STRaster();
		TheStatusRaster.CopyPropertiesButNotData(TheOrigin);
		TheStatusRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
		TheStatusRaster.Allocate();
		STFiller.Fill(TheStatusRaster,EMPTY);
		
		TheStatusBuffer = TheStatusRaster.GetMatrixOfBytes();
		
		WidthInPixels = TheOrigin.GetWidthInPixels();
		HeightInPixels = TheOrigin.GetHeightInPixels();
		int Length = WidthInPixels * HeightInPixels;
		
		int NumResolved = 0;
		int NumToResolve = 0;
		
		byte[][] TheMask = TheOrigin.GetMaskMatrix();
		
		// Setup Currently Active Pixels
		
		ActiveEights TheActive = new ActiveEights();	
		
		NumCurrentActive = 0;
		CurrentActiveXs = new int[10000];
		CurrentActiveYs = new int[10000];
		
		SetupCurrentActive(TheOrigin,TheStatusRaster);
		// The setup list becomes bucket 0 directly; its distance slot already holds 0, and raising
		// TotalActiveIndexes makes GetIndex append after it.
		TheActive.NumActives[0] = NumCurrentActive;
		TheActive.ActiveXs[0] = CurrentActiveXs;
		TheActive.ActiveYs[0] = CurrentActiveYs;
		TheActive.TotalActiveIndexes++;
		
		// Run the loop
		try
			{
			Count = 0;
			NumToResolve = Length - NumResolved;
			int NewResolved = 0;
			int CurrentActiveIndex = 0;
			double AdjacentDistance;
			double DiagonalDistance;
			int X;
			int Y;
			int AdjacentIndex;
			int DiagonalIndex;
			
			int OldResolved = NumResolved;
			// Buckets are processed in ascending distance order, so a pixel is final once its
			// bucket is reached; the loop ends when the next bucket index has no array.
			while (CurrentActiveIndex < TheActive.ActiveXs.length && TheActive.ActiveXs[CurrentActiveIndex] != null && Count < 100000000)
				{
				// Each bucket's list and count are read when the bucket starts. Pixels added while
				// it runs go only to later buckets, since GetIndex searches after
				// CurrentActiveIndex, so the list being walked does not change.
				NumCurrentActive = TheActive.NumActives[CurrentActiveIndex];
				CurrentActiveXs = TheActive.ActiveXs[CurrentActiveIndex];
				CurrentActiveYs = TheActive.ActiveYs[CurrentActiveIndex];
				
				// Update Progress
				
				if (Count%1000 == 0)
					{
					// Progress is refreshed once every 1000 buckets.
					NewResolved = NumResolved - OldResolved;
					UpdateProgress("Computing distance to " + NewResolved + " of " + NumToResolve + " pixels",0,NumToResolve,NewResolved);			
					}
				
				// Do Loop
				
				for (int i  = 0; i < NumCurrentActive; i++)
					{
					X = CurrentActiveXs[i];
					Y = CurrentActiveYs[i];
					if (TheStatusBuffer[Y][X] == INPROGRESS)
						{
						// Neighbours are expanded from this pixel's own distance, as a bucket may
						// hold distances up to 0.1 apart. The adjacent bucket is looked up ahead
						// of the diagonal one so that, when both are new, the larger distance is
						// placed after it and neither index moves.
						AdjacentDistance = TheDistanceBuffer[Y][X] + 1.0;
						DiagonalDistance = TheDistanceBuffer[Y][X] + DIAGONAL_DISTANCE;
						AdjacentIndex = TheActive.GetIndex(CurrentActiveIndex,AdjacentDistance);
						DiagonalIndex = TheActive.GetIndex(CurrentActiveIndex,DiagonalDistance);
						if (Y > 0)
							{
							// A neighbour is taken when unreached, or when queued with a larger
							// tentative distance; RESOLVED pixels, masked ones included, are never
							// reopened.
							if (X > 0 && (TheStatusBuffer[Y-1][X-1] == EMPTY || (TheStatusBuffer[Y-1][X-1] == INPROGRESS && TheDistanceBuffer[Y-1][X-1] > DiagonalDistance)))
								{
								if (DiagonalIndex == -1)
									DiagonalIndex = TheActive.GetIndex(CurrentActiveIndex,DiagonalDistance);
								TheActive.AddToActive(X-1,Y-1,DiagonalIndex);
								// The distance is stored on enqueue so that later relaxations can
								// compare against it.
								TheDistanceBuffer[Y-1][X-1] = DiagonalDistance;
								}
							if (TheStatusBuffer[Y-1][X] == EMPTY || (TheStatusBuffer[Y-1][X] == INPROGRESS && TheDistanceBuffer[Y-1][X] > AdjacentDistance))
								{
								if (AdjacentIndex == -1)
									AdjacentIndex = TheActive.GetIndex(CurrentActiveIndex,AdjacentDistance);
								TheActive.AddToActive(X,Y-1,AdjacentIndex);
								TheDistanceBuffer[Y-1][X] = AdjacentDistance;
								}
							if (X+1 < WidthInPixels && (TheStatusBuffer[Y-1][X+1] == EMPTY || (TheStatusBuffer[Y-1][X+1] == INPROGRESS && TheDistanceBuffer[Y-1][X+1] > DiagonalDistance)))
								{
								if (DiagonalIndex == -1)
									DiagonalIndex = TheActive.GetIndex(CurrentActiveIndex,DiagonalDistance);
								TheActive.AddToActive(X+1,Y-1,DiagonalIndex);
								TheDistanceBuffer[Y-1][X+1] = DiagonalDistance;
								}
							}
						if (X > 0 && (TheStatusBuffer[Y][X-1] == EMPTY || (TheStatusBuffer[Y][X-1] == INPROGRESS && TheDistanceBuffer[Y][X-1] > AdjacentDistance)))
							{
							if (AdjacentIndex == -1)
								AdjacentIndex = TheActive.GetIndex(CurrentActiveIndex,AdjacentDistance);
							TheActive.AddToActive(X-1,Y,AdjacentIndex);
							TheDistanceBuffer[Y][X-1] = AdjacentDistance;
							}
						if (X+1 < WidthInPixels && (TheStatusBuffer[Y][X+1] == EMPTY || (TheStatusBuffer[Y][X+1] == INPROGRESS && TheDistanceBuffer[Y][X+1] > AdjacentDistance)))
							{
							if (AdjacentIndex == -1)
								AdjacentIndex = TheActive.GetIndex(CurrentActiveIndex,AdjacentDistance);
							TheActive.AddToActive(X+1,Y,AdjacentIndex);
							TheDistanceBuffer[Y][X+1] = AdjacentDistance;
							}
						if (Y+1 < HeightInPixels)
							{
							if (X > 0 && (TheStatusBuffer[Y+1][X-1] == EMPTY || (TheStatusBuffer[Y+1][X-1] == INPROGRESS && TheDistanceBuffer[Y+1][X-1] > DiagonalDistance)))
								{
								if (DiagonalIndex == -1)
									DiagonalIndex = TheActive.GetIndex(CurrentActiveIndex,DiagonalDistance);
								TheActive.AddToActive(X-1,Y+1,DiagonalIndex);
								TheDistanceBuffer[Y+1][X-1] = DiagonalDistance;
								}
							if (TheStatusBuffer[Y+1][X] == EMPTY || (TheStatusBuffer[Y+1][X] == INPROGRESS && TheDistanceBuffer[Y+1][X] > AdjacentDistance))
								{
								if (AdjacentIndex == -1)
									AdjacentIndex = TheActive.GetIndex(CurrentActiveIndex,AdjacentDistance);
								TheActive.AddToActive(X,Y+1,AdjacentIndex);
								TheDistanceBuffer[Y+1][X] = AdjacentDistance;
								}
							if (X+1 < WidthInPixels && (TheStatusBuffer[Y+1][X+1] == EMPTY || (TheStatusBuffer[Y+1][X+1] == INPROGRESS && TheDistanceBuffer[Y+1][X+1] > DiagonalDistance)))
								{
								if (DiagonalIndex == -1)
									DiagonalIndex = TheActive.GetIndex(CurrentActiveIndex,DiagonalDistance);
								TheActive.AddToActive(X+1,Y+1,DiagonalIndex);
								TheDistanceBuffer[Y+1][X+1] = DiagonalDistance;
								}
							}
						// Resolved after its neighbours are queued, so any stale copy of this
						// pixel in a later bucket fails the INPROGRESS test.
						TheStatusBuffer[Y][X] = RESOLVED;
						if (NumCurrentActive > TheStatusBuffer.length)
							{
							int i1 = 12;
							}
						}
					else if (TheStatusBuffer[Y][X] == RESOLVED)
						{
						int i1 = 12;
						}
					else if (TheStatusBuffer[Y][X] == EMPTY)
						{
						int i1 = 12;
						}
					}
				CurrentActiveIndex++;
				Count++;
				}
			if (TheMask != null)
				TheDistanceRaster.SetMaskMatrix(STArrayUtil.Clone(TheMask));
			}
			catch (Exception e)
				{
				throw e;
				}
		LoopDuration += STSystemUtil.GetSeconds() - StartTime;
		return TheDistanceRaster;
		}
	
	// Public Methods

	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
		{
		// Adds the base transform's panels first, then a Settings tab whose panel reads and writes
		// this instance's fields.
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
		}
		
	public int GetNumInputs()
		{
		return 1;
		}
		
	public Class[] GetInputClasses(int Index) throws Exception
		{
		// Index 0 accepts only a raster layer; an index outside the switch yields null.
		Class[] Result = null;
		switch(Index)
			{
			case 0:
				Result = new Class[]{STLayerRaster.class};
				break;
			case 1:
				Result = new Class[]{STLayerRaster.class,null};
				break;
			}
		return Result;
		}
		
	public int GetNumOutputs()
		{
		return 1;
		}
		
	public String GetDefaultOutputName(int Index)
		{
		return "Distance";
		}
		
	public void Process() throws Exception
		{
		// Runs the chosen search on the input layer's raster and stores the result in the output
		// layer; the finally block ends the progress display whether the search returns or throws.
		StartProgress("Computing Pixel Distances","");
		try
			{
			STLayerRaster TheOriginLayer = (STLayerRaster)GetInput(0);
			STLayerRaster ThePixelDistanceLayer = (STLayerRaster)GetOutput(0);
			
			STRaster PixelDistanceRaster = null;
			STRaster TheOriginRaster = TheOriginLayer.GetRaster();
			
			// Both searches read a single band, so other band counts are rejected before any work.
			if (TheOriginRaster.GetNumBands() != 1)
				throw new Exception("Sorry, the PixelDistance transform only supports 1-band rasters");
				
			if (FourDirectionsOnly)
				PixelDistanceRaster = FindFourDirectionDistance(TheOriginRaster);
			else
				PixelDistanceRaster = FindEightDirectionDistance(TheOriginRaster);
			
			ThePixelDistanceLayer.SetRaster(PixelDistanceRaster);
			}
		catch (Exception e)
			{
			throw e;
			}
		finally
			{
			EndProgress();
			}
		}
		
	public STTransform.TYPE GetTransformType()
		{
		return STTransform.TYPE.OTHER;
		}
	
 	public String GetMenuItemText()
 		{
 		return "Pixel Distance To Origin...";
 		}

	public STPixelDistance() throws Exception
		{
		SetName("Distance");
		} 
		
	public void SetOriginValue(double NewOriginValue)
		{
		// Only stored here; it takes effect on the next search.
		OriginValue = NewOriginValue;
		}

	public double GetOriginValue()
		{
		return OriginValue;
		}
		
	public static STRaster GetFourDirection(STRaster TheInput,double OriginValue) throws Exception
		{
		// Runs the four-direction search on a fresh instance without a progress dialog, so the
		// instance fields holding search state are not shared with any other caller.
		STPixelDistance TheProcess = new STPixelDistance();
		TheProcess.SetProgressDialogEnabled(false);
		TheProcess.OriginValue = OriginValue;
		STRaster PixelDistanceRaster = TheProcess.FindFourDirectionDistance(TheInput);
		return PixelDistanceRaster;
		}

	public static STRaster GetEightDirection(STRaster TheInput,double OriginValue) throws Exception
		{
		// Same as GetFourDirection but for the weighted eight-direction search, whose result holds
		// doubles instead of ints.
		STPixelDistance TheProcess = new STPixelDistance();
		TheProcess.SetProgressDialogEnabled(false);
		TheProcess.OriginValue = OriginValue;
		STRaster PixelDistanceRaster = TheProcess.FindEightDirectionDistance(TheInput);
		return PixelDistanceRaster;
		}		
	}
