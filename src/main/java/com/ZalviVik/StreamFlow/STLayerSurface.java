/*
 * Models surface water on the grid cells of a streamflow model. It moves water between
 * neighbouring cells with Manning's equation, driven by differences in water-surface elevation,
 * and removes water by evaporation using a shared Penman-Monteith calculator. It drains water from
 * the pour point into the confluence. Lakes read from a regions file are turned into a lake index
 * grid and have their cell elevations lowered. After each lateral pass every lake is leveled, and
 * volume above its maximum is sent to its outlet channel segment. Per-row totals collect in the
 * PerInputRow fields, which SetupForInputRow resets and FinishedInputRow stores into the arrays
 * that SetupForRun sizes.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Water.STFlowDirection;

import java.awt.Color;

public class STLayerSurface extends Layer
{
	/**
	 * Static, so every surface layer shares one calculator, which the first constructor call
	 * creates.
	 */
	private static STPenmanMonteith TheETCalculator = null;
	private static double SECONDS_PER_DAY = 60.0*60*24; // 86,400

	/**
	 * Cover type written into the cover grid for every lake cell during Initialize; -1 turns that
	 * overwrite off.
	 */
	private int WaterCoverTypeID = 11;
	/**
	 * Ground width of one cell, taken from the model's pixel width; CellArea is its square and
	 * turns cell volumes into water depths.
	 */
	private double CellRefWidth;
	private double CellArea;
	/**
	 * Taken from the model on the first Initialize; lake cells in it are later overwritten with
	 * each lake's bottom elevation.
	 */
	private double[][] TheElevationGrid = null;
	/**
	 * Holds the lake index for each cell, or -1 for no lake. It stays null when no lake file is
	 * set, and every lake branch below checks that first.
	 */
	private int[][] LakeIndexGrid = null;
	private STRaster LakeIndexRaster = null;
	private Lake[] TheLakes = null;

	// Each element of the arrays is for one input row
	private double[] LakeOverflowVolume;
	/**
	 * Running total for the current input row; FinishedInputRow copies it into LakeOverflowVolume.
	 * The other PerInputRow fields work the same way.
	 */
	private double LakeOverflowVolumePerInputRow;
	private double[] LakeVolume;
	private double[] SurfaceEvaporation; // In meters cubed per input row
	private double SurfaceEvaporationPerInputRow;
	private double TotalSurfaceEvaporation;
	private double[] ModeledSurfaceWaterFlowAtPourPoint; // In meters cubed per input row
	private double ModeledSurfaceWaterFlowAtPourPointPerInputRow;
	private double[] FlowIntoConfluenceCMS; // Water that flows into the confluence in cubic meters per second
	private double[] FlowIntoConfluence; // Water that flows into the confluence in cubic meters per input row
	private double FlowIntoConfluencePerInputRow;
	private double TotalWaterToConfluence;


	/**
	 * Settings tab for the layer. SetSettingsToUI creates the controls, so it must run before
	 * GetSettingsFromUI reads them back.
	 */
	private class SurfaceSettingPanel extends STControlPanel
	{
		private STTextFieldControl MaxVolumeControl = null;
		private STTextFieldControl InitialVolumeControl = null;
		private STBrowseControl LakeFilePathControl = null;
		private STTextFieldControl WaterCoverTypeIDControl = null;

		public void SetSettingsToUI() throws Exception
		{
			STStreamFlowRun TheRun = GetRun();
			String FilePath = TheRun.GetLakeFilePath();
			LakeFilePathControl = AddBrowseControl("Lakes File:", FilePath, STIO.MODE.LOAD);
			WaterCoverTypeIDControl = AddTextFieldControl("Value for cover type ids for lake cells:",  WaterCoverTypeID, "-1 for none");
			UpdateBounds();
		}

		public void GetSettingsFromUI() throws Exception
		{
			STStreamFlowRun TheRun = GetRun();
			TheRun.SetLakeFilePath(LakeFilePathControl.GetText());
			WaterCoverTypeID = WaterCoverTypeIDControl.GetInt();
		}
	}


	/**
	 * One lake: its volume limits from the lake file and the grid cells it covers, kept as
	 * parallel X and Y arrays with NumCells entries in use.
	 */
	private class Lake
	{
		double MaxVolume = 0.0;
		double InitialVolume = 0.0;
		double ElevationAtMaxVolume = 0.0;
		/**
		 * Stays -1 until Initialize finds the lowest elevation among the lake's valid neighbouring
		 * cells.
		 */
		double MinSurroundingElevation = -1.0;
		/**
		 * Index of the channel segment that carries overflow out of the lake, or -1 if none was
		 * found.
		 */
		int ChannelOutletSegment = -1;

		int[] GridXs = null;
		int[] GridYs = null;
		int NumCells = 0;
		double[] LakeVolumes = null;

		/**
		 * Linear search through the lake's cells, stopping at the first match.
		 */
		private boolean CellInLake(int CellX, int CellY)
		{
			boolean Result = false;
			for (int i = 0; (i < NumCells) && !Result; i++)
			{
				if (CellY == GridYs[i])
					if (CellX == GridXs[i])
						Result = true;
			}
			return Result;
		}

		/**
		 * Arrays start at length 1 and double when full, so their capacity grows 1, 2, 4, 8 while
		 * NumCells counts the entries in use.
		 */
		public void AddCell(int x, int y)
		{
			if (NumCells == 0)
			{
				GridXs = new int[1];
				GridYs = new int[1];
			}
			if (NumCells == GridXs.length)
			{
				GridXs = STArrayUtil.ResizeArray(GridXs, GridXs.length * 2);
				GridYs = STArrayUtil.ResizeArray(GridYs, GridYs.length * 2);
			}
			GridXs[NumCells] = x;
			GridYs[NumCells] = y;
			NumCells++;
		}

		/**
		 * Finds the volume the lake holds when filled level with its highest cell, and raises
		 * MaxVolume to at least that. For example, cells at 10 and 12 with CellArea 100 hold 200
		 * at the highest cell. With MaxVolume 500, the extra 300 is divided by CellArea, giving
		 * ElevationAtMaxVolume 12 + 3 = 15.
		 */
		public void FindMaxElevation() throws Exception
		{
			// -1.0 marks that no cell has been read yet, and the first cell sets both the highest
			// and the lowest value.
			double HighestCellElevation = -1.0;
			double LowestCellElevation = -1.0;

			for (int i = 0; i < NumCells; i++)
			{
				double CellElevation = TheElevationGrid[GridYs[i]][GridXs[i]];
				if (HighestCellElevation == -1.0)
				{
					HighestCellElevation = CellElevation;
					LowestCellElevation = CellElevation;
				}
				else
					if (CellElevation > HighestCellElevation)
						HighestCellElevation = CellElevation;
					else
						if (CellElevation < LowestCellElevation)
							LowestCellElevation = CellElevation;
			}

			double LakeVolumeAtHighestCell = 0.0;
			for (int i = 0; i < NumCells; i++)
			{
				double CellElevation = TheElevationGrid[GridYs[i]][GridXs[i]];
				LakeVolumeAtHighestCell += (HighestCellElevation - CellElevation) * CellArea;
			}

			if (LakeVolumeAtHighestCell > MaxVolume)
			{
				MaxVolume = LakeVolumeAtHighestCell;
				System.out.println("Max volume for lake set to volume at highest cell " + MaxVolume);
			}

			double VolumeAboveHightestCell = MaxVolume - LakeVolumeAtHighestCell;
			ElevationAtMaxVolume = (VolumeAboveHightestCell / CellArea) + HighestCellElevation;
		}

		/**
		 * A segment leaving a lake cell is the outlet only if its downstream cell lies outside the
		 * lake; segments that start and end inside the lake are ignored. A second outside outlet
		 * throws.
		 */
		public void FindOutputChannelSegment(STLayerChannelFlow TheChannelLayer) throws Exception
		{
			for (int CellIndex = 0; CellIndex < NumCells; CellIndex++)
			{
				// If there is a channel that flows out of this cell
				// And if it is not within the lake
				// Then set the outlet segment
				int SegmentIndex = TheChannelLayer.GetSegmentIndexThatFlowsOutOfCell(
						GridXs[CellIndex], GridYs[CellIndex]);
				if (SegmentIndex != -1)
				{
					int[] Result = TheChannelLayer.GetSegmentDownStreamCell(SegmentIndex);
					int CellX = Result[0];
					int CellY = Result[1];
					boolean InLake = false;
					int j = 0;
					for (; (j < NumCells) && !InLake; )
					{
						InLake = CellInLake(CellX, CellY);
						j++;
					}
					if (!InLake)
					{
						if (ChannelOutletSegment != -1)
							throw new Exception("Sorry, the lake cannot have mulitple segment outlets");
						ChannelOutletSegment = SegmentIndex;
					}
				}
			}
		}

		/**
		 * Sums this layer's current water grid over the lake's cells.
		 */
		public double GetCurrentWaterVolume() throws Exception
		{
			double[][] CurrentGrid = GetCurrentGrid();
			double NewCurrentVolume = 0.0;
			for (int CellIndex = 0; CellIndex < NumCells; CellIndex++)
			{
				NewCurrentVolume += CurrentGrid[GridYs[CellIndex]][GridXs[CellIndex]];
			}
			return NewCurrentVolume;
		}

		/**
		 * Spreads the given volume evenly over the lake's cells, which levels the lake surface.
		 * NumCells is at least 1 here because Initialize gives every lake a cell.
		 */
		public void SetCellsToSameVolume(double LakeCurrentWaterVolume) throws Exception
		{
			double CellWaterVolume = LakeCurrentWaterVolume / NumCells;
			for (int CellIndex = 0; CellIndex < NumCells; CellIndex++)
			{
				int CellX = GridXs[CellIndex];
				int CellY = GridYs[CellIndex];
				SetCurrentGridValue(CellX, CellY, CellWaterVolume);
			}
		}
	}


	/**
	 * Safe to call many times. The elevation grid and the lake data are built only while their
	 * fields are null, but the cover-type overwrite at the end runs on every call.
	 */
	private void Initialize() throws Exception
	{
		if (TheElevationGrid == null)
		{
			STStreamFlow TheModel = GetModel();
			TheElevationGrid = TheModel.GetElevationGrid();
			CellRefWidth = TheModel.GetPixelRefWidth();
			CellArea = CellRefWidth * CellRefWidth;
		}

		STStreamFlow TheModel = GetModel();
		STRaster TheElevationRaster = TheModel.GetElevationRaster();
		// Lakes are built once the elevation raster exists. With no lake file path, LakeIndexGrid
		// stays null and later calls check again.
		if ((LakeIndexGrid == null) && (TheElevationRaster != null))
		{
			// The lakes are rebuilt together with the lake index grid
			TheLakes = null;
			STLayerChannelFlow TheChannelLayer = TheModel.GetChannelLayer();
			// The channel layer is needed to find each lake's outlet segment.
			if (TheChannelLayer == null)
				throw new Exception("Sorry, the surface layer needs to be initialized after the channel layer");

			STStreamFlowRun TheRun = GetRun();
			String LakeFilePath = TheRun.GetLakeFilePath();
			if ((LakeFilePath != null) && !LakeFilePath.equals(""))
			{
				int HeightInPixels = TheModel.GetHeightInPixels();
				int WidthInPixels = TheModel.GetWidthInPixels();

				try
				{
					STLayerRegions TheLakeLayer = new STLayerRegions();
					STFileManager.LoadFromFile(LakeFilePath, TheLakeLayer);
					int NumFeatures = TheLakeLayer.GetNumFeatures();

					STTable TheTable = TheLakeLayer.GetTable();
					int MaxVolumeIndex = TheTable.GetColumnIndexByName("MaxVolume");
					int CurVolumeIndex = TheTable.GetColumnIndexByName("CurVolume");

					if (MaxVolumeIndex == -1)
						STReport.Error("Sorry, the lake shapefile needs to include an attribute called 'MaxVolume' that " +
								"contains the maximum volume of the lake in meters cubed");

					if (CurVolumeIndex == -1)
						STReport.Error("Sorry, the lake shapefile needs to include an attribute called 'CurVolume' that " +
								"contains the current volume of the lake in meters cubed");

					// One Lake per feature. The feature index doubles as the lake index stored in
					// LakeIndexGrid.
					TheLakes = new Lake[NumFeatures];
					for (int i = 0; i < NumFeatures; i++)
					{
						TheLakes[i] = new Lake();
						TheLakes[i].MaxVolume = TheTable.GetDoubleCell(i, MaxVolumeIndex);
						TheLakes[i].InitialVolume = TheTable.GetDoubleCell(i, CurVolumeIndex);
					}

					// A cell belongs to a lake when its center point falls inside that lake's
					// feature.
					LakeIndexGrid = new int[HeightInPixels][WidthInPixels];

					for (int y = 0; y < HeightInPixels; y++)
					{
						double RefY = TheElevationRaster.GetRefYFromPixelY(y);
						for (int x = 0; x < WidthInPixels; x++)
						{
							double RefX = TheElevationRaster.GetRefXFromPixelX(x);
							int FeatureIndex = TheLakeLayer.InFeature(null, RefX, RefY, 0.0);
							LakeIndexGrid[y][x] = FeatureIndex;
							if (FeatureIndex != -1)
							{
								TheLakes[FeatureIndex].AddCell(x, y);
							}
						}
					}

					// A lake that contains no cell center gets the cell at the center of its bounds
					for (int FeatureIndex = 0; FeatureIndex < NumFeatures; FeatureIndex++)
					{
						if (TheLakes[FeatureIndex].NumCells == 0)
						{
							STBounds TheBounds = TheLakeLayer.GetFeatureBounds(FeatureIndex);
							double X = TheBounds.GetCenterX();
							double Y = TheBounds.GetCenterY();
							int PixelX = STBase.Round(TheElevationRaster.GetPixelXFromRefX(X));
							int PixelY = STBase.Round(TheElevationRaster.GetPixelYFromRefY(Y));
							TheLakes[FeatureIndex].AddCell(PixelX, PixelY);
							LakeIndexGrid[PixelY][PixelX] = FeatureIndex;
						}

						// Run after the center-cell fallback, so every lake has at least one cell
						// when its elevations are scanned.
						TheLakes[FeatureIndex].FindMaxElevation();
					}

					for (int Feature = 0; Feature < NumFeatures; Feature++)
					{
						TheLakes[Feature].FindOutputChannelSegment(TheChannelLayer);
					}

					// The neighbour scan below uses the raster's mask to keep only cells inside
					// the watershed.
					byte[][] TheWatershedMask = TheElevationRaster.GetMaskMatrix();
					for (int LakeIndex = 0; LakeIndex < NumFeatures; LakeIndex++)
					{
						Lake TheLake = TheLakes[LakeIndex];
						double MinSurroundingElevation = -1.0;
						for (int CellIndex = 0; CellIndex < TheLake.NumCells; CellIndex++)
						{
							int X = TheLake.GridXs[CellIndex];
							int Y = TheLake.GridYs[CellIndex];
							for (int DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++)
							{
							    int SourceX = X + STFlowDirection.DirectionXs[DirectionIndex];
							    int SourceY = Y + STFlowDirection.DirectionYs[DirectionIndex];
							    // Neighbours outside the grid are skipped. Only neighbours that are in
							    // no lake and lie inside the watershed mask count toward the lowest
							    // surrounding elevation.
							    if ((SourceY < 0) || (SourceY >= HeightInPixels) || (SourceX < 0) || (SourceX >= WidthInPixels))
							    	continue;
							    if (LakeIndexGrid[SourceY][SourceX] == -1)
							    {
							    	if (TheWatershedMask[SourceY][SourceX] != 0)
							    	{
										double ElevationValue = TheElevationGrid[SourceY][SourceX];
										if ((MinSurroundingElevation == -1) || (ElevationValue < MinSurroundingElevation))
											MinSurroundingElevation = ElevationValue;
							    	}
							    }
							}
						}
						// Throws when every neighbour of the lake lies off the grid, in a lake or
						// outside the mask. The catch below rewraps that as a lake file error.
						TheLake.MinSurroundingElevation = MinSurroundingElevation;
						if (MinSurroundingElevation == -1.0)
							throw new Exception("Sorry, a minimum surrounding elevation was not found");

						// Lowers each lake cell so that a lake evenly filled to MaxVolume has its
						// surface at the lowest rim cell. For example, MaxVolume 3000 over 3 cells
						// with CellArea 100 gives a depth of 10, so the bottom is
						// MinSurroundingElevation minus 10.
						double MaxVolumePerLakeCell = TheLake.MaxVolume / TheLake.NumCells;
						double LakeDepth = (MaxVolumePerLakeCell / CellArea);
						double LakeBottomElevation = MinSurroundingElevation - LakeDepth;

						// The starting water from the CurVolume column is divided evenly over the
						// lake's cells.
						double InitialVolumePerLakeCell = TheLake.InitialVolume / TheLake.NumCells;
						for (int CellIndex = 0; CellIndex < TheLake.NumCells; CellIndex++)
						{
							int CellX = TheLake.GridXs[CellIndex];
							int CellY = TheLake.GridYs[CellIndex];
							TheElevationGrid[CellY][CellX] = LakeBottomElevation;
							SetCurrentGridValue(CellX, CellY, InitialVolumePerLakeCell);
						}
					}
					// A lake without an outlet is only reported. Its overflow is removed in
					// OverflowAndFlattenLakes but goes to no channel.
					for (int i = 0; i < NumFeatures; i++)
					{
						if (TheLakes[i].ChannelOutletSegment == -1)
							System.out.println("Sorry, lake " + i + " does not have an outlet channel segment");
					}
				}
				catch (Exception e)
				{
					// Any failure while building the lakes is rethrown with this single message,
					// including the outlet and rim errors above.
					throw new Exception("Sorry, there was a problem reading the lake file path: " + LakeFilePath);
				}
			}
		}


		// Lake cells take the water cover type, so cover lookups such as Manning's n and albedo
		// use it for them.
		if (WaterCoverTypeID != -1)
		{
			STLayerCover TheCoverLayer = GetModel().GetCoverLayer();
			if (TheCoverLayer == null)
				throw new Exception("Sorry, the cover layer needs to be initialized before the surface layer");
			// Writes straight into the grid returned by the cover layer.
			int[][] CoverTypeIDGrid = TheCoverLayer.GetCoverTypeIDGrid();
			if (TheLakes != null)
			{
				for (int LakeIndex = 0; LakeIndex < TheLakes.length; LakeIndex++)
				{
					Lake TheLake = TheLakes[LakeIndex];
					if (TheLake != null)
					{
						for (int CellIndex = 0; CellIndex < TheLake.NumCells; CellIndex++)
						{
							int X = TheLake.GridXs[CellIndex];
							int Y = TheLake.GridYs[CellIndex];
							CoverTypeIDGrid[Y][X] = WaterCoverTypeID;
						}
					}
				}
			}
		}
	}


	/**
	 * Only WaterCoverTypeID is saved in this layer's own section; ReadProperties reads it back.
	 */
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STLayerSurface");
		TheWriter.Write("WaterCoverTypeID", WaterCoverTypeID);
		TheWriter.CloseObject();
	}


	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STLayerSurface");
		if (MyNode != null)
		{
			// Keeps the current value when the key is missing.
			WaterCoverTypeID = MyNode.Get("WaterCoverTypeID", WaterCoverTypeID);
		}
	}


	/**
	 * Initialize runs before the arrays are sized, so lake data exists before any input row. Each
	 * array has one slot per input row.
	 */
	public void SetupForRun() throws Exception
	{
		super.SetupForRun();
		Initialize();
		STStreamFlowRun TheRun = GetRun();
		int TotalInputRows = TheRun.GetTotalInputRows();
		LakeOverflowVolume = new double[TotalInputRows];
		LakeVolume = new double[TotalInputRows];
		SurfaceEvaporation = new double[TotalInputRows];
		TotalSurfaceEvaporation = 0;
		ModeledSurfaceWaterFlowAtPourPoint = new double[TotalInputRows];
		FlowIntoConfluenceCMS = new double[TotalInputRows];
		FlowIntoConfluence = new double[TotalInputRows];
		TotalWaterToConfluence = 0.0;
	}


	/**
	 * Clears the per-row totals before a new input row starts collecting.
	 */
	public void SetupForInputRow()
	{
		super.SetupForInputRow();
		LakeOverflowVolumePerInputRow = 0.0;
		SurfaceEvaporationPerInputRow = 0.0;
		ModeledSurfaceWaterFlowAtPourPointPerInputRow = 0.0;
		FlowIntoConfluencePerInputRow = 0.0;
	}


	/**
	 * Stores the row totals at the current row index. Confluence flow is also stored as a rate:
	 * for example, 864 cubic meters over 86,400 seconds gives 0.01 cubic meters per second.
	 * LakeVolume sums every lake's current water, or stays 0 when there are no lakes.
	 */
	public void FinishedInputRow() throws Exception
	{
		super.FinishedInputRow();
		STStreamFlowRun TheRun = GetRun();
		int CurrentInputRowIndex = TheRun.GetCurrentInputRowIndex();
		int SecondsPerInputRow = TheRun.GetSecondsPerInputRow();
		LakeOverflowVolume[CurrentInputRowIndex] = LakeOverflowVolumePerInputRow;
		SurfaceEvaporation[CurrentInputRowIndex] = SurfaceEvaporationPerInputRow;
		ModeledSurfaceWaterFlowAtPourPoint[CurrentInputRowIndex] = ModeledSurfaceWaterFlowAtPourPointPerInputRow;
		FlowIntoConfluenceCMS[CurrentInputRowIndex] = FlowIntoConfluencePerInputRow / SecondsPerInputRow;
		FlowIntoConfluence[CurrentInputRowIndex] = FlowIntoConfluencePerInputRow;

		LakeVolume[CurrentInputRowIndex] = 0.0;
		if (TheLakes != null)
		{
			double Temp = 0.0;
			for (int i = 0; i < TheLakes.length; i++)
			{
				Temp += TheLakes[i].GetCurrentWaterVolume();
			}
			LakeVolume[CurrentInputRowIndex] = Temp;
		}
	}


	public void Write(STJSONWriter TheWriter) throws Exception
	{
		super.Write(TheWriter);
		// The lake series are written only when lakes exist.
		if (TheLakes != null)
		{
			TheWriter.Write("LakeVolume", LakeVolume);
			TheWriter.Write("LakeOverflowVolume", LakeOverflowVolume);
		}
		TheWriter.Write("SurfaceEvaporation", SurfaceEvaporation);
		TheWriter.Write("ModeledSurfaceWaterFlowAtPourPoint", ModeledSurfaceWaterFlowAtPourPoint);
		TheWriter.Write("FlowIntoConfluenceCMS", FlowIntoConfluenceCMS);
		TheWriter.Write("FlowIntoConfluence", FlowIntoConfluence);
	}


	public void AddWaterToCurrentGrid(int x, int y, double WaterVolume, Layer.MOVE_TYPE Type) throws Exception
	{
		super.AddWaterToCurrentGrid(x, y, WaterVolume, Type);

		if (LakeIndexGrid != null)
		{
			int Index = LakeIndexGrid[y][x];
			if (Index != -1)
			{
				if (GetCurrentGridValue(x, y) == 0.0)
				{
					int i = 12;
				}
			}
		}
	}


	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		TheDialog.AddTabPanel("Surface", new SurfaceSettingPanel(), false);
	}


	/**
	 * Creates the shared evapotranspiration calculator the first time any instance is built. A
	 * failure is reported rather than thrown out of the constructor.
	 */
	public STLayerSurface(STStreamFlow New)
	{
		super(New);
		SetName("Surface");
		try
		{
			if (TheETCalculator == null)
				TheETCalculator = new STPenmanMonteith();
		}
		catch (Exception e)
		{STReport.Error(e);}
	}


	public int[][] GetLakeIndexGrid() throws Exception
	{
		return LakeIndexGrid;
	}


	/**
	 * Returns -1 both for a non-lake cell and when no lake grid exists.
	 */
	public int GetLakeIndex(int x, int y) throws Exception
	{
		int Result = -1;
		if (LakeIndexGrid != null)
			Result = LakeIndexGrid[y][x];
		return Result;
	}



	/**
	 * The flow depth is the size of the water-surface drop between the two cells, not the water
	 * stored in the source.
	 */
	private double GetDepthOfFlowWithWaterElevationChange(int SourceX, int SourceY, int DestinX, int DestinY,
			double WaterElevationChange) throws Exception
	{
		double DepthOfFlow = 0.0;

		DepthOfFlow = Math.abs(WaterElevationChange);

		return DepthOfFlow;
	}


	/**
	 * Converts the stored volume into a water depth over one cell.
	 */
	private double GetDepthOfFlow(int SourceX, int SourceY) throws Exception
	{
		double SourceWaterVolume = GetCurrentGridValue(SourceX, SourceY);

		double DepthOfFlow = SourceWaterVolume / CellArea;

		return DepthOfFlow;
	}


	/**
	 * Prints a message and lets the NaN value continue.
	 */
	private void CheckNaN(double TheValue)
	{
		if (Double.isNaN(TheValue))
			System.out.println("Value is NaN");
	}


	/**
	 * Manning's equation: velocity = depth^(2/3) / n * sqrt(slope). The slope uses the distance
	 * between cell centers, which is the cell width, or the width times about 1.4142 for diagonal
	 * moves, so a 30 wide cell gives about 42.4. The n value is the mean of the two cells' cover
	 * types. The slope's sign is removed before the square root and put back on the result.
	 */
	protected double CalcLateralSurfaceVelocityWithWaterElevationChange(int SourceX, int SourceY, int DestinX, int DestinY,
			double WaterElevationChange) throws Exception
	{
		Initialize();
		// Manning's equation
		double Distance = CellRefWidth;
		if ((SourceX != DestinX) && (SourceY != DestinY))
			Distance *= 1.4142; // the square root of 2
		double WaterSlope = WaterElevationChange / Distance;

		STLayerCover TheCoverLayer = TheModel.GetCoverLayer();

		double DepthOfFlow = GetDepthOfFlowWithWaterElevationChange(SourceX, SourceY, DestinX, DestinY,
				WaterElevationChange);
		STCoverType SourceCoverType = TheCoverLayer.GetCoverType(SourceX, SourceY);
		STCoverType DestinCoverType = TheCoverLayer.GetCoverType(DestinX, DestinY);
		double ManningNForSurfaceFlow =
				(SourceCoverType.GetManningsN() + DestinCoverType.GetManningsN()) / 2.0;
		boolean SlopeNegative = false;
		if (WaterSlope < 0)
		{
			SlopeNegative = true;
			WaterSlope = Math.abs(WaterSlope);
		}
		double VelocityInMetersPerSecond = Math.pow(DepthOfFlow, (2.0 / 3.0)) / ManningNForSurfaceFlow *
				Math.sqrt(WaterSlope);
		CheckNaN(VelocityInMetersPerSecond);
		if (SlopeNegative)
			VelocityInMetersPerSecond = -VelocityInMetersPerSecond;
		return VelocityInMetersPerSecond;
	}


	/**
	 * Flow per cycle = velocity * (CellRefWidth * depth) * seconds per cycle. With the same depth
	 * as the velocity step, the result grows with the drop raised to the 5/3 power.
	 */
	protected double ConvertLateralVecocityToFlowRateWithWaterElevation(int SourceX, int SourceY, int DestinX, int DestinY,
			double WaterElevationChange,
			double VelocityInMetersPerSecond) throws Exception
	{
		Initialize();
		// Convert to flow rate.

		double DepthOfFlow = GetDepthOfFlowWithWaterElevationChange(SourceX, SourceY, DestinX, DestinY,
				WaterElevationChange);
		// The Width is the CellRefWidth and the depth is the depth of flow
		// we assume the water is moving downslope.
		double CrossSectionalArea = CellRefWidth * DepthOfFlow;
		double FlowRateInMetersCubedPerSecond = VelocityInMetersPerSecond * CrossSectionalArea;
		double FlowRateInMetersCubedPerCycle = FlowRateInMetersCubedPerSecond * TheModel.GetSecondsPerCycle();
		return FlowRateInMetersCubedPerCycle;
	}


	/**
	 * Each call runs Initialize again, then combines the velocity and flow-area steps.
	 */
	protected double CalcLateralSurfaceFlowRateInMetersCubedPerCycle(int SourceX, int SourceY, int DestinX, int DestinY,
			double WaterElevationChange) throws Exception
	{
		Initialize();

		double VelocityInMetersPerSecond = CalcLateralSurfaceVelocityWithWaterElevationChange(SourceX, SourceY, DestinX, DestinY,
				WaterElevationChange);
		double FlowRateInMetersCubedPerCycle = ConvertLateralVecocityToFlowRateWithWaterElevation(SourceX, SourceY, DestinX, DestinY,
				WaterElevationChange, VelocityInMetersPerSecond);
		return FlowRateInMetersCubedPerCycle;
	}


	/**
	 * Negative amounts throw and zero does nothing. A move between two cells that are both in
	 * lakes is skipped, because OverflowAndFlattenLakes levels lake water afterwards.
	 */
	private void MoveWater(double WaterMoving, int SourceX, int SourceY, int DestinX, int DestinY) throws Exception
	{
		STStreamFlow TheModel = GetModel();
		byte[][] TheWatershedMask = TheModel.GetWatershedMask();
		int PourPointCellX = TheModel.GetPourPointX();
		int PourPointCellY = TheModel.GetPourPointY();

		if (WaterMoving < 0)
			throw new Exception("Sorry,something went wrong with calculating surface flow rate");

		if (WaterMoving > 0)
		{
			int SourceLakeIndex = -1;
			int DestinLakeIndex = -1;
			if (LakeIndexGrid != null)
			{
				SourceLakeIndex = LakeIndexGrid[SourceY][SourceX];
				DestinLakeIndex = LakeIndexGrid[DestinY][DestinX];
			}

			// Flow between two lake cells is skipped; the lakes are leveled separately
			if ((SourceLakeIndex == -1) || (DestinLakeIndex == -1))
			{
				// Water leaves the source first. If the destination is outside the watershed, its
				// value is set to zero, so the moved water is discarded.
				AddWaterToCurrentGrid(SourceX, SourceY, -WaterMoving, Layer.MOVE_TYPE.LATERAL_OUT);
				if (TheWatershedMask[DestinY][DestinX] == 0)
				{
					SetCurrentGridValue(DestinX, DestinY, 0);
					System.out.println("Flowed water into non watershed pixel - should not happen");
				}
				else
				{
					// Water reaching the pour point is counted toward the row's modeled flow there
					// as well.
					if ((DestinY == PourPointCellY) && (DestinX == PourPointCellX))
					{
						ModeledSurfaceWaterFlowAtPourPointPerInputRow += WaterMoving;
					}
					AddWaterToCurrentGrid(DestinX, DestinY, WaterMoving, Layer.MOVE_TYPE.LATERAL_IN);
				}
			}
		}
	}


	/**
	 * Removes water from the pour point cell. The amount is capped at what the cell holds, or is
	 * all of it when MoveAll is set. For example, a request of 50 with 30 available moves 30.
	 */
	public void MoveWaterIntoConfluence(boolean MoveAll, double FlowRate) throws Exception
	{
		int PourPointCellX = TheModel.GetPourPointX();
		int PourPointCellY = TheModel.GetPourPointY();

		double AvailableWater = GetCurrentGridValue(PourPointCellX, PourPointCellY);
		if ((FlowRate > AvailableWater) || MoveAll)
			FlowRate = AvailableWater;
		if (FlowRate < 0)
		    throw new Exception("Flowing negative water into confluence");
		AddWaterToCurrentGrid(PourPointCellX, PourPointCellY, -FlowRate, Layer.MOVE_TYPE.LATERAL_OUT);
		FlowIntoConfluencePerInputRow += FlowRate;
		TotalWaterToConfluence += FlowRate;
	}


	/**
	 * Every cell is visited in row order, but elevations and available water come from a snapshot
	 * taken at the start. Water moved into a cell earlier in the pass is not sent on until the
	 * next call. Lakes are leveled at the end.
	 */
	public void ApplySurfaceWaterLateralFlow(int[] UpStreamXs, int[] UpStreamYs, int NumCellsGoingUpStream) throws Exception
	{
		byte[][] TheWatershedMask = TheModel.GetWatershedMask();
		int HeightInPixels = TheModel.GetHeightInPixels();
		int WidthInPixels = TheModel.GetWidthInPixels();

		// Work from a copy so all flows use the water levels at the start of the step
		double[][] OldWaterVolumeGrid = GetCurrentGrid();
		OldWaterVolumeGrid = STGridUtil.CloneGrid(OldWaterVolumeGrid);
		double[] WaterAllocation = new double[8];
		for (int SourceY = 0; SourceY < HeightInPixels; SourceY++)
			for (int SourceX = 0; SourceX < WidthInPixels; SourceX++)
			{
				if (TheWatershedMask[SourceY][SourceX] != 0)
				{
					double AvailableSourceWater = OldWaterVolumeGrid[SourceY][SourceX];
					if (AvailableSourceWater > 0)
					{
						double SourceWaterElevation = GetWaterElevation(OldWaterVolumeGrid, SourceX, SourceY);
						// Each direction gets its entry set to 0 first and keeps it unless a valid
						// lower neighbour gives it a flow.
						for (int i = 0; i < 8; i++)
							WaterAllocation[i] = 8.0;
						for (int DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++)
						{
							WaterAllocation[DirectionIndex] = 0.0;
							int DestinX = SourceX + STFlowDirection.DirectionXs[DirectionIndex];
							int DestinY = SourceY + STFlowDirection.DirectionYs[DirectionIndex];

							// We treat edges as if they have very tall edges with respect to elevation for water
							if (
									(DestinY >= 0) && (DestinY < HeightInPixels) &&
									(DestinX >= 0) && (DestinX < WidthInPixels)
								)
							{
								if (TheWatershedMask[DestinY][DestinX] != 0)
								{
									double DestinWaterElevation = GetWaterElevation(OldWaterVolumeGrid, DestinX, DestinY);
									if (SourceWaterElevation > DestinWaterElevation)
									{
									    double WaterElevationChange = SourceWaterElevation - DestinWaterElevation;
										double FlowRatePerCycle =
											CalcLateralSurfaceFlowRateInMetersCubedPerCycle(SourceX, SourceY,
						 						DestinX, DestinY, WaterElevationChange);
										WaterAllocation[DirectionIndex] = FlowRatePerCycle;
									}
								}
							}
						}

						// We need to scale the flow rates down if together they add up to more
						// than the available source water
						double TotalFlow = 0.0;
						for (int DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++)
						{
							TotalFlow += WaterAllocation[DirectionIndex];
						}
						if (TotalFlow > 0)
						{
							double NewTotal = 0.0;
							// Scales every outflow by the same factor so the cell never sends more
							// than it had. For example, 10 available against a total of 25 gives a
							// factor of 0.4.
							if (TotalFlow > AvailableSourceWater)
							{
								double Factor = AvailableSourceWater / TotalFlow;
								for (int DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++)
								{
									double Temp = WaterAllocation[DirectionIndex] * Factor;
									WaterAllocation[DirectionIndex] = Temp;
									NewTotal += Temp;
								}
							}

							for (int DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++)
							{
								int DestinX = SourceX + STFlowDirection.DirectionXs[DirectionIndex];
								int DestinY = SourceY + STFlowDirection.DirectionYs[DirectionIndex];
								MoveWater(WaterAllocation[DirectionIndex], SourceX, SourceY, DestinX, DestinY);
							}
						}
					}
				}
			}

		OverflowAndFlattenLakes();
	}


	/**
	 * For each lake, sums its water. Volume above MaxVolume is removed, the lake is set to exactly
	 * MaxVolume, and the excess goes to the outlet segment and the row's overflow total when an
	 * outlet exists. Otherwise the lake's current water is only spread evenly.
	 */
	protected void OverflowAndFlattenLakes() throws Exception
	{
		STStreamFlow TheModel = GetModel();
		STLayerChannelFlow TheChannelLayer = TheModel.GetChannelLayer();

		if (TheLakes != null)
			for (int i = 0; i < TheLakes.length; i++)
			{
				Lake TheLake = TheLakes[i];
				double CurrentWaterVolume = TheLake.GetCurrentWaterVolume();
				if (CurrentWaterVolume == 0.0)
				{
					int ZeroVolumeMarker = 12;
				}
				double OverflowVolume = CurrentWaterVolume - TheLake.MaxVolume;
				if (OverflowVolume > 0.0)
				{
					TheLake.SetCellsToSameVolume(TheLake.MaxVolume);
					if (TheLake.ChannelOutletSegment != -1)
					{
						TheChannelLayer.AddWaterToChannelSegment(TheLake.ChannelOutletSegment,
								OverflowVolume, 0, null);
						LakeOverflowVolumePerInputRow += OverflowVolume;
					}
				}
				else
				{
					TheLake.SetCellsToSameVolume(CurrentWaterVolume);
				}
			}
	}


	/**
	 * Water-surface elevation is ground elevation plus stored volume divided by cell area. This
	 * version reads the live grid; the overload below reads a given grid.
	 */
	protected double GetWaterElevation(int x, int y) throws Exception
	{
		double ElevationAtNoWater = TheElevationGrid[y][x];
		double WaterVolume = GetCurrentGridValue(x, y);
		double WaterHeight = WaterVolume / CellArea;
		return ElevationAtNoWater + WaterHeight;
	}


	public double GetWaterElevation(double[][] WaterVolumeGrid, int X, int Y)
	{
		double WaterDepth = WaterVolumeGrid[Y][X] / CellArea;
		double WaterElevation = TheElevationGrid[Y][X] + WaterDepth;
		return WaterElevation;
	}


	/**
	 * Returns 0 unless both the humidity and wind series exist. Humidity is changed from percent
	 * to a fraction, and the albedo comes from the cell's cover type.
	 */
	private double CalcSurfaceEvaporationInMetersPerDayForACell(int InputRowIndex, int x, int y) throws Exception
	{
		double Result = 0.0;

		STStreamFlowRun TheRun = GetRun();
		double[] RelativeHumiditiesInPercent = TheRun.GetRelativeHumidities();
		double TotalSolarRadiationMeansWattPerMeterSquared = TheRun.GetTotalSolarRadiationInWattPerMeterSquared(x, y);
		double[] WindSpeedMeansMetersPerSecond = TheRun.GetWindSpeedMeansMetersPerSecond();
		if ((RelativeHumiditiesInPercent != null) && (WindSpeedMeansMetersPerSecond != null))
		{
			double AirTempC = TheRun.GetMeanTemp();
			double RelativeHumidityInPercent = RelativeHumiditiesInPercent[InputRowIndex];
			double WindSpeedInMetersPerSecond = WindSpeedMeansMetersPerSecond[InputRowIndex];

			double RelativeHumidity = RelativeHumidityInPercent / 100.0;
			STLayerCover TheCoverLayer = TheModel.GetCoverLayer();
			STCoverType TheCoverType = TheCoverLayer.GetCoverType(x, y);
			double Albedo = TheCoverType.GetAlbedo();
			Result = TheETCalculator.GetSurfaceEvaporationInMetersPerDay(Albedo, AirTempC, RelativeHumidity,
					WindSpeedInMetersPerSecond, TotalSolarRadiationMeansWattPerMeterSquared);
			if (Result < 0.0)
			{
				int i = 12;
			}
		}
		return Result;
	}


	/**
	 * Evaporation per cycle is capped at the water in the cell, so a cell never goes below zero.
	 * The removed amount is added to both the row total and the run total.
	 */
	protected void ApplySurfaceEvaporationToCell(int InputRowIndex, int x, int y) throws Exception
	{
		double AvailableWater = GetCurrentGridValue(x, y);
		if (AvailableWater > 0)
		{
			double SurfaceWaterEvaporatingInMetersPerDay = CalcSurfaceEvaporationInMetersPerDayForACell(InputRowIndex, x, y);
			if (SurfaceWaterEvaporatingInMetersPerDay != 0.0)
			{
				double EvaporationInMetersCubedPerCycle = MetersPerDayToMetersCubedPerCycle(SurfaceWaterEvaporatingInMetersPerDay);
				if (EvaporationInMetersCubedPerCycle > AvailableWater)
					EvaporationInMetersCubedPerCycle = AvailableWater;
				AddWaterToCurrentGrid(x, y, -EvaporationInMetersCubedPerCycle, Layer.MOVE_TYPE.UP_OUT);
				SurfaceEvaporationPerInputRow += EvaporationInMetersCubedPerCycle;
				TotalSurfaceEvaporation += EvaporationInMetersCubedPerCycle;
			}
		}
	}


	/**
	 * Scans every lake's cell list instead of reading LakeIndexGrid, so it depends only on
	 * TheLakes.
	 */
	protected boolean IsLakeCell(int x, int y)
	{
		boolean Result = false;
		if (TheLakes != null)
		{
			for (int i = 0; (i < TheLakes.length) && !Result; i++)
			{
				Lake TheLake = TheLakes[i];
				for (int CellIndex = 0; (CellIndex < TheLake.NumCells) && !Result; CellIndex++)
				{
					if (TheLake.GridXs[CellIndex] == x)
						if (TheLake.GridYs[CellIndex] == y)
							Result = true;
				}
			}
		}
		return Result;
	}


	/**
	 * Built on the first call once lakes exist and cached after that. It copies the elevation
	 * raster's georeferencing and uses the watershed mask. The palette colors each lake index blue
	 * and value 255 white.
	 */
	public STRaster GetLakeIndexRaster() throws Exception
	{
		if ((TheLakes != null) && (LakeIndexRaster == null))
		{
			LakeIndexRaster = new STRaster();
			byte[][] TheByteGrid = STGridUtil.CloneGridToByte(LakeIndexGrid);
			STRaster TheElevationRaster = GetModel().GetElevationRaster();
			LakeIndexRaster.CopyPropertiesButNotData(TheElevationRaster);
			LakeIndexRaster.SetDataType(STRaster.DATA_TYPE.UINT8);

			STPalette ThePalette = new STPalette();
			for (int i = 0; i < TheLakes.length; i++)
			{
				ThePalette.SetColor(i, Color.BLUE);
			}
			ThePalette.SetColor(255, Color.WHITE);
			LakeIndexRaster.SetPalette(ThePalette);

			LakeIndexRaster.SetMaskMatrix(GetModel().GetWatershedMask());
			LakeIndexRaster.SetMatrixOfBytes(TheByteGrid);
		}

		return LakeIndexRaster;
	}

	public double[] GetLakeVolume() throws Exception
	{
		return LakeVolume;
	}


	public double GetTotalSurfaceEvaporation()
	{
		return TotalSurfaceEvaporation;
	}


	public double GetTotalWaterToConfluence()
	{
		return TotalWaterToConfluence;
	}


	public double[] GetSurfaceEvaporation()
	{
		return SurfaceEvaporation;
	}
}
