package com.ZalviVik.Vector;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.JOGL.STView3D;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STPolyUtil;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;

/**
 * A pyramid to make painting points faster.
 * <p>
 * The pyramid covers a square area whose width is a power of two,
 * starting at 2 and doubling until it is at least as big as the data extents.
 * Each step splits the previous step's tiles 2 by 2, and each tile holds a grid
 * of cells (CLUSTER_POINT_CELL_WIDTH on a side) with the row indexes of the
 * points that fall into each cell. Cells with more than one point are clustered
 * and get split further at the next step when painting needs more detail.
 */
public class STPointPyramid 
{
	private static final int CLUSTER_POINT_CELL_WIDTH = 64;

	private STStep[] TheSteps = null;

	/**
	 * The pyramid does not have to start at 0,0.
	 * This is the reference left of the pyramid.
	 */
	private double PyramidRefLeft = 0;

	/**
	 * This is the reference top of the pyramid.
	 */
	private double PyramidRefTop = 0;

	/**
	 * This is the width and height of the pyramid.
	 */
	private double PyramidRefWidth = 0;
	private boolean Debugging = false;
	private STPainter ThePainter = null;
	private STLayerVectors TheParent = null;
	private double[] TheXArray = null;
	private double[] TheYArray = null;
	private STTable TheTable = null;
	private boolean[] RowsSelected = null;

	/**
	 * A run of edge coordinates that is painted as lines with the tiles.
	 */
	private class STEdgePiece
	{
		int NumPoints = -1;
		double[] Xs = null;
		double[] Ys = null;
	}

	private STEdgePiece[] TheEdgePieces = null;
	private STBounds[] TheEdgePieceBoundaries = null;
	private double TotalPaintTime = 0;
	private double Tile_PaintQuadTime = 0;
	private double Tile_PaintTime = 0;
	private double Tile_PaintStepTime = 0;

	/**
	 * One quarter of a tile. It tells us whether that quarter holds
	 * any points and whether any of its cells hold clustered points.
	 */
	public class STTileQuad
	{
		public boolean HasData = false;
		public boolean HasClusteredData = false;
	}

	public class STTile
	{
		private STRow[] TheRows = null;
		private int StepIndex = -1;
		private int TileRow = -1;
		private int TileColumn = -1;
		private double TileRefWidth = 0;
		private boolean HasClusteredData = false;
		// The quads must ALWAYS be instantiated
		STTileQuad[][] TheQuads = new STTileQuad[2][2]; 

		/*
		 * The segments are copied for this step so that vertices can be dropped
		 */
		private STEdgePiece[] TheStepPolySegments = null;
		private boolean Generalized = false;

		private void SetupEdges() throws Exception
		{
			if (TheEdgePieces != null)
			{
				if (TheStepPolySegments == null)
				{
					// The tolerance is one cell width at this step. For example, a pyramid width
					// of 1024 at step 2 gives four tiles of 256 across and a tolerance of 4.
					int NumTiles = (int)Math.pow(2, StepIndex);
					double TileRefWidth = PyramidRefWidth / NumTiles;
					double Tolerance = TileRefWidth / CLUSTER_POINT_CELL_WIDTH;

					TheStepPolySegments = new STEdgePiece[TheEdgePieces.length];
					for (int i=0; i<TheStepPolySegments.length; i++)
					{
						STEdgePiece ThePolySegment = TheEdgePieces[i];
						if (ThePolySegment != null)
						{
							int NumNewPoints = 0;
							double[] Xs = new double[ThePolySegment.NumPoints];
							double[] Ys = new double[ThePolySegment.NumPoints];

							/*
							 * Keep the first vertex, then drop every vertex that is
							 * closer than the tolerance to the last kept one.
							 */
							if (ThePolySegment.NumPoints > 0)
							{
								Xs[0] = ThePolySegment.Xs[0];
								Ys[0] = ThePolySegment.Ys[0];
								NumNewPoints++;
								for (int j=1; j<ThePolySegment.NumPoints; j++)
								{
									// A vertex is kept when it moves by at least the tolerance on
									// either axis. It is always compared with the last kept
									// vertex, not the one before it.
									if (Math.abs(ThePolySegment.Xs[j] - Xs[NumNewPoints-1]) >= Tolerance ||
										Math.abs(ThePolySegment.Ys[j] - Ys[NumNewPoints-1]) >= Tolerance)
									{	
										Xs[NumNewPoints] = ThePolySegment.Xs[j];
										Ys[NumNewPoints] = ThePolySegment.Ys[j];
										NumNewPoints++;
									}
									else
									{
										// The tile is marked once any vertex is dropped, so
										// painting knows that finer steps still hold detail.
										Generalized = true;
									}
								}
							}
							
							/*
							 * Copy the kept vertices into a piece of exactly the right size.
							 */
							STEdgePiece TheStepPolySegment = new STEdgePiece();
							TheStepPolySegment.Xs = new double[NumNewPoints];
							TheStepPolySegment.Ys = new double[NumNewPoints];
							TheStepPolySegment.NumPoints = NumNewPoints;
							for (int j=0; j<NumNewPoints; j++)
							{
								TheStepPolySegment.Xs[j] = Xs[j];
								TheStepPolySegment.Ys[j] = Ys[j];
							}
							TheStepPolySegments[i] = TheStepPolySegment;
						}
					}
				}
			}
		}
		
		/**
		 * Creates a tile and, below the first step, copies in the points
		 * of the matching quarter of the previous step's tile.
		 * @param NewColumn
		 * @param NewRow
		 * @param NewWidth
		 * @param NewStepIndex
		 */
		public STTile(int NewColumn, int NewRow, double NewWidth, int NewStepIndex) throws Exception
		{
			TheQuads = new STTileQuad[2][2];
			TheQuads[0][0] = new STTileQuad();
			TheQuads[1][0] = new STTileQuad();
			TheQuads[0][1] = new STTileQuad();
			TheQuads[1][1] = new STTileQuad();

			TileColumn = NewColumn;
			TileRow = NewRow;
			TileRefWidth = NewWidth;
			StepIndex = NewStepIndex;

			if (StepIndex != 0)
			{
				SetupEdges();

				/*
				 * Each tile of the previous step is twice as wide and covers
				 * this tile and three siblings. Copy over the points from the
				 * quarter of that tile which matches this one.
				 */
				STStep ThePreviousStep = GetStep(StepIndex - 1);
				STTile ThePreviousTile = null;

				// Halving the column and row finds the parent tile, since each parent covers a 2
				// by 2 block of child tiles. For example, child tile (5, 2) lies in parent tile
				// (2, 1).
				ThePreviousTile = ThePreviousStep.GetTile(TileColumn / 2, TileRow / 2);
				if (ThePreviousTile != null)
				{
					/*
					 * Only copy when the previous tile has clustered data, i.e. two or more points
					 * in one cell that this step may split apart.
					 */
					if (ThePreviousTile.HasClusteredData)
					{
						int HalfWidth = CLUSTER_POINT_CELL_WIDTH / 2;

						/*
						 * The odd/even row and column pick which half of the
						 * previous tile's cells to copy from.
						 */
						int HigherRow = 0;
						// An odd row or column means this tile is the lower or right half of its
						// parent, so it reads the upper 32 cell indexes. For example, tile row 5
						// reads parent cell rows 32 to 63.
						if (TileRow % 2 != 0)
						{
							HigherRow = HalfWidth;
						}
						int HigherColumn = 0;
						if (TileColumn % 2 != 0)
						{
							HigherColumn = HalfWidth;
						}

						for (int Row=HigherRow; Row<HigherRow+HalfWidth; Row++)
						{
							STRow TheAboveRow = ThePreviousTile.GetRow(Row);
							if (TheAboveRow != null)
							{
								for (int Column=HigherColumn; Column<HigherColumn+HalfWidth; Column++)
								{
									STCell TheAboveCell = TheAboveRow.GetCell(Column);
									if (TheAboveCell != null)
									{
										int NumPoints = TheAboveCell.GetNumFeatures();
										int[] FeatureRows = TheAboveCell.GetFeatureRowIndexes();
										for (int i=0; i<NumPoints; i++)
										{
											int RowIndex = FeatureRows[i];
											// The copied points are placed again with this tile's
											// half width, so a cell that was clustered in the
											// parent can spread across four cells here.
											AddPoint(TheXArray[RowIndex], TheYArray[RowIndex], RowIndex);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		public STRow GetRow(int RowIndex)
		{
			return TheRows[RowIndex];
		}

		/**
		 * Figure out the tile reference left. 
		 * @return
		 */
		public double GetTileRefLeft()
		{
			double TileRefLeft = PyramidRefLeft + TileColumn * TileRefWidth;
			return TileRefLeft;			
		}

		/**
		 * Figure out the tile reference top. 
		 * @return
		 */
		public double GetTileRefTop()
		{
			double TileRefTop = PyramidRefTop - TileRow * TileRefWidth;
			return TileRefTop;			
		}

		public void AddPoint(double X, double Y, int FeatureRow)
		{
			/*
			 * The cell row is measured down from the tile top.
			 */
			int y = (int)((GetTileRefTop() - Y) * CLUSTER_POINT_CELL_WIDTH / TileRefWidth);
			if (y >= 0 && y < CLUSTER_POINT_CELL_WIDTH)
			{
				if (TheRows == null)
				{
					TheRows = new STRow[CLUSTER_POINT_CELL_WIDTH];
				}
				if (TheRows[y] == null)
				{
					TheRows[y] = new STRow();
				}
				TheRows[y].AddPoint(X, Y, y, FeatureRow);
				
				/*
				 * Make sure this thing has a flag that says it contains a clustered cell.
				 */
				if (TheRows[y].HasClusteredData)
				{
					HasClusteredData = true;
				}
			}
			else
			{
				/*
				 * The Y is outside this tile; the point is ignored.
				 */
				int i = 12;
			}
		}

		public void Paint(STView TheView) throws Exception
		{
			double StartTime = STSystemUtil.GetSeconds();
			if (TheRows != null)
			{
				for (int i=0; i<CLUSTER_POINT_CELL_WIDTH; i++)
				{
					if (TheRows[i] != null)
					{
						TheRows[i].Paint(TheView, i);
					}
				}
			}
			if (TheStepPolySegments != null)
			{
				for (int i=0; i<TheStepPolySegments.length; i++)
				{
					STEdgePiece TheStepPolySegment = TheStepPolySegments[i];
					if (TheStepPolySegment != null)
					{
						if (TheView.IsVisible(TheEdgePieceBoundaries[i]))
						{
							TheView.DrawRefLines(TheStepPolySegment.Xs, TheStepPolySegment.Ys,
												null, TheStepPolySegment.NumPoints, true, 1.0);
						}
					}
				}
			}
			if (Debugging)
			{
				TheView.SetPenColor(Color.RED);
				TheView.DrawRefBounds(new STBounds(GetTileRefLeft(), GetTileRefTop(), TileRefWidth, -TileRefWidth));
				TheView.SetPenColor(Color.BLACK);
			}
			Tile_PaintTime += (STSystemUtil.GetSeconds() - StartTime);
		}

		/**
		 * A quad is a 32 x 32. A tile is a 64 x 64. So each quad contains a fourth of
		 * the tile, and is painted as a whole. 
		 * @param TheView
		 * @throws Exception
		 */
		public void PaintQuad(int QuadColumn, int QuadRow, STView TheView) throws Exception
		{
			int HalfWidth = CLUSTER_POINT_CELL_WIDTH / 2;
			int StartRow = QuadRow * HalfWidth;
			
			/*
			 * For every y row, look at every x column in that row
			 */
			double StartTime = STSystemUtil.GetSeconds();
			if (TheRows != null)
			{
				for (int i=StartRow; i<StartRow+HalfWidth; i++)
				{
					if (StartRow == 64)
					{
						int k = 12;
					}
					if (TheRows[i] != null)
					{
						TheRows[i].PaintQuad(QuadColumn, TheView, i);
					}
				}
			}
			if (Debugging)
			{
				TheView.SetPenColor(Color.RED);
				TheView.DrawRefBounds(new STBounds(GetTileRefLeft(), GetTileRefTop(), TileRefWidth, -TileRefWidth));
				TheView.SetPenColor(Color.BLACK);
			}
			Tile_PaintQuadTime += (STSystemUtil.GetSeconds() - StartTime);
		}

		/**
		 * This does the magic of what a tile level paint really does. 
		 * @param TheView
		 * @param TargetStepIndex
		 * @throws Exception
		 */
		public void Paint(STView TheView, int TargetStepIndex) throws Exception
		{
			if (StepIndex == TargetStepIndex)
			{
				Paint(TheView);
			}
			else
			{
				double StartTime = STSystemUtil.GetSeconds();
				boolean Done = false;

				/*
				 * Descend into the next step if there is one, otherwise paint this tile.
				 */
				if (TheSteps[StepIndex + 1] != null)
				{
					STStep LowerStep = TheSteps[StepIndex + 1];

					double TileRefLeft = GetTileRefLeft();
					double TileRefTop = GetTileRefTop();
					STBounds TheTileBounds = new STBounds(TileRefLeft, TileRefTop, TileRefWidth, -TileRefWidth);

					double TileRefCenterX = TileRefLeft + TileRefWidth / 2;
					double TileRefCenterY = TileRefTop - TileRefWidth / 2;
					if (TheView.IsVisible(TheTileBounds))
					{
						if (Generalized)
						{
							if (LowerStep.GetTile(TileColumn * 2, TileRow * 2) == null)
							{
								LowerStep.AddTile(TileColumn * 2, TileRow * 2, TileRefWidth / 2);
							}
							if (LowerStep.GetTile(TileColumn * 2 + 1, TileRow * 2) == null)
							{
								LowerStep.AddTile(TileColumn * 2 + 1, TileRow * 2, TileRefWidth / 2);
							}
							if (LowerStep.GetTile(TileColumn * 2, TileRow * 2 + 1) == null)
							{
								LowerStep.AddTile(TileColumn * 2, TileRow * 2 + 1, TileRefWidth / 2);
							}
							if (LowerStep.GetTile(TileColumn * 2 + 1, TileRow * 2 + 1) == null)
							{
								LowerStep.AddTile(TileColumn * 2 + 1, TileRow * 2 + 1, TileRefWidth / 2);
							}
						}
						
						/*
						 * The four lower tiles under this one, as a 2 by 2 range.
						 */
						int StartRow = 0;
						int EndRow = 1;
						int StartColumn = 0;
						int EndColumn = 1;
						/*
						 * Carefully paint out all the cells that are visible. 
						 */
						if (TheView instanceof STView3D)
						{
							throw new Exception("Sorry, 3d views not supported yet");
						}
						else
						{
							/*
							 * Each lower tile is either painted itself, or created at the
							 * next step and painted there, or its quad is painted here.
							 */
							for (int Row=StartRow; Row<=EndRow; Row++)
							{
								for (int Column=StartColumn; Column<=EndColumn; Column++)
								{
									int LowerTileColumn = (TileColumn * 2) + Column;
									int LowerTileRow = (TileRow * 2) + Row;
									// If the lower step has no tile array, or no tile here, the
									// branch below decides whether to build one or paint this
									// tile's own quad.
									if (LowerStep.TheTiles == null || LowerStep.GetTile(LowerTileColumn, LowerTileRow) == null)
									{				
										/*
										 * With no lower tile, create one only if this quad has
										 * clustered data; otherwise paint the quad here.
										 */
										if (TheQuads[Column][Row].HasClusteredData)
										{
											LowerStep.AddTile(LowerTileColumn, LowerTileRow, TileRefWidth / 2);
											LowerStep.GetTile(LowerTileColumn, LowerTileRow).Paint(TheView, TargetStepIndex);
										}
										else
										{
											PaintQuad(Column, Row, TheView);
										}
									}
									else
									{
										LowerStep.GetTile(LowerTileColumn, LowerTileRow).Paint(TheView, TargetStepIndex);
									}
								}
							}
						}
					}
				}
				else
				{
					Paint(TheView);
				}
				Tile_PaintStepTime += (STSystemUtil.GetSeconds() - StartTime);
			}
			if (Debugging)
			{
				TheView.SetPenColor(Color.RED);
				TheView.DrawRefBounds(new STBounds(GetTileRefLeft(), GetTileRefTop(), TileRefWidth, -TileRefWidth));
				TheView.SetPenColor(Color.BLACK);
			}
		}

		public class STRow
		{
			private STCell[] TheCells = null;
			private boolean HasClusteredData = false;
						
			public void AddPoint(double X, double Y, int RowIndex, int FeatureRow)
			{
				int HalfWidth = CLUSTER_POINT_CELL_WIDTH / 2;

				/*
				 * pixel x = (refx - left) * pixel width / refwidth
				 */
				int ColumnIndex = (int)((X - GetTileRefLeft()) * CLUSTER_POINT_CELL_WIDTH / TileRefWidth);
				if (ColumnIndex >= 0 && ColumnIndex < CLUSTER_POINT_CELL_WIDTH)
				{
					if (TheCells == null)
					{
						TheCells = new STCell[CLUSTER_POINT_CELL_WIDTH];
					}
					if (TheCells[ColumnIndex] == null)
					{
						TheCells[ColumnIndex] = new STCell();
					}
					TheCells[ColumnIndex].AddPoint(X, Y, FeatureRow);
					// A second point in the same cell marks the row, the quad and, through the
					// tile, the whole tile as clustered. Those flags decide whether finer tiles
					// get built.
					if (TheCells[ColumnIndex].NumFeatures > 1)
					{
						HasClusteredData = true;
					}
					
					/*
					 * Figure out which quadrant the point lands in and flag
					 * that quadrant as having data, and clustered data if the
					 * cell now holds more than one point.
					 */
					int QuadRow = 0;
					int QuadColumn = 0;
					// The quadrant is chosen by the cell index, not the coordinate. Columns and
					// rows 32 and above belong to quad index 1.
					if (ColumnIndex >= HalfWidth)
					{
						QuadColumn = 1;
					}
					if (RowIndex >= HalfWidth)
					{
						QuadRow = 1;
					}
					TheQuads[QuadColumn][QuadRow].HasData = true;
					if (TheCells[ColumnIndex].NumFeatures > 1)
					{
						TheQuads[QuadColumn][QuadRow].HasClusteredData = true;
					}
				}
				else
				{
					/*
					 * The X is outside this tile; the point is ignored.
					 */
					int i = 12;
				}
			}
			
			public STCell GetCell(int CellIndex)
			{
				return TheCells[CellIndex];
			}

			public void Paint(STView TheView, int CellRow) throws Exception
			{
				/*
				 * For every x within a row, look at what is in every cell. 
				 */
				if (TheCells != null)
				{
					for (int CellColumn=0; CellColumn<CLUSTER_POINT_CELL_WIDTH; CellColumn++)
					{
						if (TheCells[CellColumn] != null)
						{
							TheCells[CellColumn].Paint(TheView, CellRow, CellColumn);
						}
					}
				}
			}
			
			public void PaintQuad(int QuadColumn, STView TheView, int Row) throws Exception
			{
				int HalfWidth = CLUSTER_POINT_CELL_WIDTH / 2;
				int StartCell = QuadColumn * HalfWidth;
				
				/*
				 * For every x within a row, look at what is in every cell. 
				 */
				if (TheCells != null)
				{
					for (int i=StartCell; i<StartCell+HalfWidth; i++)
					{
						if (TheCells[i] != null)
						{
							TheCells[i].Paint(TheView, Row, i);
						}
					}
				}
			}
		}

		public class STCell
		{
			private int NumFeatures = 0;

			/*
			 * don't instantiate these until they are needed
			 */
			private int[] FeatureRowIndexes = null;

			/**
			 * The number of features in this cell.
			 * @return
			 */
			public int GetNumFeatures()
			{
				return NumFeatures;
			}

			/**
			 * The feature row indexes; only the first GetNumFeatures() entries are used.
			 * @return
			 */
			public int[] GetFeatureRowIndexes()
			{
				return FeatureRowIndexes;
			}

			public void AddPoint(double NewX, double NewY, int FeatureRow)
			{
				/*
				 * If our array is too full, then we must allocate a replacement array
				 * of twice the size.
				 */
				if (NumFeatures == 0)
				{
					FeatureRowIndexes = new int[4];
				}
				else if (FeatureRowIndexes.length == NumFeatures)
				{
					int[] NewFeatureRows = new int[FeatureRowIndexes.length * 2];
					for (int i=0; i<FeatureRowIndexes.length; i++)
					{
						NewFeatureRows[i] = FeatureRowIndexes[i];
					}
					FeatureRowIndexes = NewFeatureRows;
				}

				/*
				 * Store the new feature row.
				 */
				FeatureRowIndexes[NumFeatures] = FeatureRow;
				NumFeatures++;
			}
			
			public void Paint(STView TheView, int Row, int Column) throws Exception
			{
				/*
				 * Use the cell corner as the position, or the point itself
				 * if the cell holds only one.
				 */
				double RefCellWidth = TileRefWidth / CLUSTER_POINT_CELL_WIDTH;
				double X = GetTileRefLeft() + Column * RefCellWidth;
				double Y = GetTileRefTop() - Row * RefCellWidth;
				if (NumFeatures == 1)
				{
					X = TheXArray[FeatureRowIndexes[0]];
					Y = TheYArray[FeatureRowIndexes[0]];
				}

				double MarkSizeInPixels = ThePainter.GetMarkSizeInPixels(TheView);
				double MarkSizeInRef = ThePainter.GetMarkSizeInRef(TheView);

				if (TheView.IsVisible(X, Y, 0.0, MarkSizeInRef))
				{
					/*
					 * See if we should paint this point if any of the point in this cell
					 * should be painted, at a small cost increase, but easier code.
					 */
					boolean HaveSelected = false;
					// With no selection array every cell is painted. Otherwise the cell is painted
					// if at least one of its points is selected.
					if (RowsSelected == null)
					{
						HaveSelected = true;
					}
					else
					{
						for (int i=0; i<NumFeatures && HaveSelected == false; i++)
						{
							int Index = FeatureRowIndexes[i];
							if (RowsSelected[Index] == true)
							{
								HaveSelected = true;
							}
						}
					}
					if (HaveSelected)
					{				
						if (Debugging)
						{
							double x = TheView.GetPixelXFromRefX(X);
							double y = TheView.GetPixelYFromRefY(Y);
							if (NumFeatures == 1)
							{
								TheView.PaintMark(STPolyUtil.MARK_TYPE.CIRCLE, MarkSizeInPixels, x, y);
							}
							else
							{
								TheView.PaintMark(STPolyUtil.MARK_TYPE.SQUARE, MarkSizeInPixels, x, y);
							}
						}
						else
						{
							// The table row of the first point in the cell is passed as the row argument.
							ThePainter.PaintRefPoint(TheView, X, Y, 0.0, TheTable, FeatureRowIndexes[0]);
						}
					}
				}
			}
		}
	}

	/**
	 * A step in the pyramid. Step n has up to 2^n by 2^n tiles
	 * covering the whole pyramid area.
	 */
	private class STStep
	{
		private int StepIndex = -1;
		private STTile[][] TheTiles = null;

		/**
		 * For the first step to be made, we just make it by ourselves,
		 * there is no previous step. Instead we us the X and Y arrays.
		 * @throws Exception 
		 */
		public STStep() throws Exception
		{
			StepIndex = 0;
			TheTiles = new STTile[1][1];
			STTile TheTile = new STTile(0, 0, PyramidRefWidth, 0);
			if (TheXArray != null && TheYArray != null)
			{
				/*
				 * Step through each point, and give it to the first tile.
				 */
				int NumRows = TheXArray.length;
				for (int i=0; i<NumRows; i++)
				{
					double X = TheXArray[i];
					double Y = TheYArray[i];
					// Points with a zero X or zero Y are skipped and never enter the pyramid.
					if (X != 0 && Y != 0)
					{
						TheTile.AddPoint(X, Y, i);
					}
				}
			}
			TheTile.SetupEdges();
			TheTiles[0][0] = TheTile;
		}

		public STStep(int NewStepIndex) throws Exception
		{
			StepIndex = NewStepIndex;
		}

		public boolean PreviousTileHasClusteredData(int x, int y, double TileRefWidth)
		{
			boolean PreviousHasClusteredData = false;

			double TileRefLeft = PyramidRefLeft + TileRefWidth * x;
			double TileRefTop = PyramidRefTop - TileRefWidth * y;
			// This converts the tile position to a reference position and back again, so it gives
			// back x and y apart from rounding.
			int TileColumn = (int)((TileRefLeft - PyramidRefLeft) / TileRefWidth);
			int TileRow = (int)((PyramidRefTop - TileRefTop) / TileRefWidth);

			// At step 0 this reads index minus one, so it may only be called on steps from 1 up.
			STStep ThePreviousStep = TheSteps[StepIndex - 1];

			STTile ThePreviousTile = ThePreviousStep.GetTile(TileColumn / 2, TileRow / 2);
			if (ThePreviousTile != null)
			{
				/*
				 * Only look further if the previous tile has clustered data, i.e. two or more
				 * points in one cell.
				 */
				if (ThePreviousTile.HasClusteredData)
				{
					int HalfWidth = CLUSTER_POINT_CELL_WIDTH / 2;

					/*
					 * The odd/even row and column pick which half of the
					 * previous tile's cells to look at.
					 */
					int ThePreviousCellRow = 0;
					if (TileRow % 2 != 0)
					{
						ThePreviousCellRow = HalfWidth;
					}
					int ThePreviousCellColumn = 0;
					if (TileColumn % 2 != 0)
					{
						ThePreviousCellColumn = HalfWidth;
					}

					for (int Row=ThePreviousCellRow; Row<ThePreviousCellRow+HalfWidth && !PreviousHasClusteredData; Row++)
					{
						STTile.STRow TheAboveRow = ThePreviousTile.GetRow(Row);
						if (TheAboveRow != null)
						{
							if (TheAboveRow.HasClusteredData)
							{
								for (int Column=ThePreviousCellColumn; Column<ThePreviousCellColumn+HalfWidth && !PreviousHasClusteredData; Column++)
								{
									STTile.STCell TheAboveCell = TheAboveRow.GetCell(Column);
									if (TheAboveCell != null)
									{
										if (TheAboveCell.NumFeatures > 1)
										{
											PreviousHasClusteredData = true;
										}
									}
								}
							}
						}
					}
				}
			}
			return PreviousHasClusteredData;
		}

		private void AddTile(int x, int y, double TileRefWidth) throws Exception
		{
			if (TheTiles == null)
			{
				// The tile array is created on first use with 2 to the step index tiles per side,
				// for example 8 by 8 at step 3.
				int NumTileColumns = 1 << StepIndex;
				TheTiles = new STTile[NumTileColumns][NumTileColumns];
			}
			TheTiles[x][y] = new STTile(x, y, TileRefWidth, StepIndex);
		}

		/**
		 * Look through the area of interest and add tiles accordingly. 
		 * @param AreaOfInterest
		 * @throws Exception
		 */
		public void AddTiles(STBounds AreaOfInterest) throws Exception
		{
			int NumWidthInTiles = 1 << StepIndex;

			/*
			 * Create an array of tiles for this step if it doesn't exist.
			 */
			if (TheTiles == null)
			{
				TheTiles = new STTile[NumWidthInTiles][NumWidthInTiles];
			}

			double AOIRefLeft = AreaOfInterest.GetXMin();
			double AOIRefRight = AreaOfInterest.GetXMax();
			double AOIRefTop = AreaOfInterest.GetYMax();
			double AOIRefBottom = AreaOfInterest.GetYMin();

			int NumTiles = 1 << StepIndex;
			double TileRefWidth = PyramidRefWidth / NumTiles;
			// In reference space the view or area bounds map to a range of tiles, which is then
			// clamped to the grid of this step.
			int TileColumnStart = (int)((AOIRefLeft - PyramidRefLeft) / TileRefWidth);
			int TileColumnEnd = (int)((AOIRefRight - PyramidRefLeft) / TileRefWidth);
			int TileRowStart = (int)((PyramidRefTop - AOIRefTop) / TileRefWidth);
			int TileRowEnd = (int)((PyramidRefTop - AOIRefBottom) / TileRefWidth);

			/*
			 * Clamp the range to the tiles of this step
			 */
			if (TileRowStart < 0)
			{
				TileRowStart = 0;
			}
			if (TileRowEnd >= TheTiles.length)
			{
				TileRowEnd = TheTiles.length - 1;
			}
			if (TileColumnStart < 0)
			{
				TileColumnStart = 0;
			}
			if (TileColumnEnd >= TheTiles.length)
			{
				TileColumnEnd = TheTiles.length - 1;
			}

			/*
			 * Add a tile wherever the matching part of the previous step has clustered data
			 */
			for (int y=TileRowStart; y<=TileRowEnd; y++)
			{
				for (int x=TileColumnStart; x<=TileColumnEnd; x++)
				{
					boolean PreviousHasClusteredData = PreviousTileHasClusteredData(x, y, TileRefWidth);
					if (PreviousHasClusteredData)
					{
						AddTile(x, y, TileRefWidth);
					}
				}
			}
		}

		public STTile GetTile(int Column, int Row)
		{
			STTile TheTile = null;
			if (TheTiles != null)
			{
				TheTile = TheTiles[Column][Row];
			}
			return TheTile;
		}

		/**
		 * Paint the visible tiles of this step down to the target step. 
		 * @param TheView
		 * @param TargetStepIndex
		 * @throws Exception
		 */
		public void Paint(STView TheView, int TargetStepIndex) throws Exception
		{
			if (TheView instanceof STView3D)
			{
				throw new Exception("Sorry, 3d views not supported by the pyramids yet");
			}

			/*
			 * Start looking through the tiles
			 */
			STBounds TheViewBounds = TheView.GetRefBounds();
			if (TheTiles != null)
			{
				/*
				 * pixel x = (refx - left) * pixel width / refwidth
				 */
				double TileRefWidth = PyramidRefWidth / TheTiles.length;
				int TileColumnStart = (int)((TheViewBounds.GetXMin() - PyramidRefLeft) / TileRefWidth);
				int TileColumnEnd = (int)((TheViewBounds.GetXMax() - PyramidRefLeft) / TileRefWidth);
				int TileRowStart = (int)((PyramidRefTop - TheViewBounds.GetYMax()) / TileRefWidth);
				int TileRowEnd = (int)((PyramidRefTop - TheViewBounds.GetYMin()) / TileRefWidth);

				/*
				 * Clamp the range to the tiles of this step
				 */
				if (TileRowStart < 0)
				{
					TileRowStart = 0;
				}
				if (TileRowEnd >= TheTiles.length)
				{
					TileRowEnd = TheTiles.length - 1;
				}
				if (TileColumnStart < 0)
				{
					TileColumnStart = 0;
				}
				if (TileColumnEnd >= TheTiles.length)
				{
					TileColumnEnd = TheTiles.length - 1;
				}

				/*
				 * Carefully paint out all the cells that are visible. 
				 */
				for (int TileRow=TileRowStart; TileRow<=TileRowEnd; TileRow++)
				{
					for (int TileColumn=TileColumnStart; TileColumn<=TileColumnEnd; TileColumn++)
					{
						STTile TheTile = TheTiles[TileColumn][TileRow];
						if (TheTile != null)
						{
							TheTile.Paint(TheView, TargetStepIndex);
						}
					}
				}
			}
		}

		public void PaintStep(STView TheView) throws Exception
		{
			if (TheView instanceof STView3D)
			{
				throw new Exception("Sorry, 3d views not supported by the pyramids yet");
			}

			/*
			 * Start looking through the tiles
			 */
			STBounds TheBounds = TheView.GetRefBounds();
			if (TheTiles != null)
			{
				/*
				 * pixel x = (refx - left) * pixel width / refwidth
				 */
				double TileRefWidth = PyramidRefWidth / (double)TheTiles.length;
				int TileColumnStart = (int)((TheBounds.GetXMin() - PyramidRefLeft) / TileRefWidth);
				int TileColumnEnd = (int)((TheBounds.GetXMax() - PyramidRefLeft) / TileRefWidth);
				int TileRowStart = (int)((PyramidRefTop - TheBounds.GetYMax()) / TileRefWidth);
				int TileRowEnd = (int)((PyramidRefTop - TheBounds.GetYMin()) / TileRefWidth);

				/*
				 * Clamp the range to the tiles of this step
				 */
				if (TileRowStart < 0)
				{
					TileRowStart = 0;
				}
				if (TileRowEnd >= TheTiles.length)
				{
					TileRowEnd = TheTiles.length - 1;
				}
				if (TileColumnStart < 0)
				{
					TileColumnStart = 0;
				}
				if (TileColumnEnd >= TheTiles.length)
				{
					TileColumnEnd = TheTiles.length - 1;
				}

				/*
				 * Carefully paint out all the cells that are visible. 
				 */
				for (int TileRow=TileRowStart; TileRow<=TileRowEnd; TileRow++)
				{
					for (int TileColumn=TileColumnStart; TileColumn<=TileColumnEnd; TileColumn++)
					{
						STTile TheTile = TheTiles[TileColumn][TileRow];
						if (TheTile != null)
						{
							TheTile.Paint(TheView);
						}
					}
				}
			}
		}
	}

	private STStep GetStep(int StepIndex)
	{
		return TheSteps[StepIndex];
	}

	private void SetupBounds(STBounds TheBounds)
	{
		/*
		 * Use the larger of the width and the height, and find the
		 * nearest greater power of two starting at two.
		 */
		double RefWidth = TheBounds.GetWidth();
		// The height is stored negative, so it is negated before being compared with the width.
		double RefHeight = -TheBounds.GetHeight(); // note the minus sign to make it positive
		if (RefHeight > RefWidth)
		{
			RefWidth = RefHeight;
		}
		double Power = 1;
		PyramidRefWidth = Math.pow(2, Power);
		while (PyramidRefWidth < RefWidth)
		{
			Power += 1;
			PyramidRefWidth = Math.pow(2, Power);
		}

		/*
		 * If the extent fits within two, shrink by powers of two instead
		 */
		if (Power == 1)
		{
			// When the extent is no wider than two, halve while half the width still covers the
			// extent, so a width of 0.3 gives 0.5. A zero or negative extent keeps a width of two.
			while (RefWidth > 0 && PyramidRefWidth / 2 >= RefWidth)
			{
				Power -= 1;
				PyramidRefWidth = Math.pow(2, Power);
			}
		}

		/*
		 * Set the top left for this pyramid.
		 */
		PyramidRefLeft = TheBounds.GetXMin();
		PyramidRefTop = TheBounds.GetYMax();
	}

	/**
	 * Creates eight steps; only the first one is filled with points up front.
	 */
	private void SetupSteps() throws Exception
	{
		// Only step 0 is filled with points here. The deeper steps start empty and get their tiles
		// while painting.
		TheSteps = new STStep[8];
		TheSteps[0] = new STStep();
		for (int i=1; i<8; i++)
		{
			TheSteps[i] = new STStep(i);
		}
	}

	/**
	 * Figure out which step to paint down to based on 
	 * the width of a mark in the view.
	 * @param ViewMarkRefWidth the Marks width in reference coordinates
	 * @return a step index within the range of zero 
	 * to the maximum index
	 */
	private int GetStepIndex(double ViewMarkRefWidth)
	{
		/*
		 * Halve the cell width until it is no more than four mark widths.
		 */
		int StepIndex = 0;
		double RefCellWidth = PyramidRefWidth / CLUSTER_POINT_CELL_WIDTH;
		// A zero or negative mark width never ends the halving, so the clamp below is never
		// reached. Example: a pyramid width of 1024 gives cells of 16; with a mark width of 1, one
		// halving gives 8 and two give 4, so step 2 is chosen.
		while (RefCellWidth > ViewMarkRefWidth * 4)
		{
			RefCellWidth /= 2;
			StepIndex += 1;				
		}

		/*
		 * Clamp to the last step
		 */
		if (StepIndex > 7)
		{
			StepIndex = 7;
		}

		return StepIndex;
	}

	public void SetParent(STLayerVectors NewParent)
	{
		TheParent = NewParent;
	}

	/**
	 * Builds a pyramid for the edges of polygons, with no points.
	 * @param TheEdges
	 */
	public STPointPyramid(STEdgesSimple TheEdges) throws Exception
	{
		int NumEdges = TheEdges.GetMaxEdges();

		/*
		 * Loop through all of them and create an edge piece with its bounds
		 */
		TheEdgePieces = new STEdgePiece[NumEdges];
		TheEdgePieceBoundaries = new STBounds[NumEdges];
		for (int i=0; i<NumEdges; i++)
		{
			double[][] TheCoordinates = TheEdges.GetCoordinatesInEdge(i);
			if (TheCoordinates != null)
			{
				STEdgePiece ThePolySegment = new STEdgePiece();
				ThePolySegment.Xs = TheCoordinates[0];
				ThePolySegment.Ys = TheCoordinates[1];
				ThePolySegment.NumPoints = TheCoordinates[0].length;
				TheEdgePieces[i] = ThePolySegment;

				TheEdgePieceBoundaries[i] = TheEdges.GetEdgeBounds(i);
			}
		}
		
		SetupBounds(TheEdges.GetBounds());
		SetupSteps();
	}

	/**
	 * Let's take the case of a point file
	 * @param TheBounds
	 * @param TheTable
	 * @param NewXArray
	 * @param NewYArray
	 */
	public STPointPyramid(STBounds TheBounds, STTable TheTable, double[] NewXArray, double[] NewYArray) throws Exception
	{
		TheXArray = NewXArray;
		TheYArray = NewYArray;
		SetupBounds(TheBounds);
		SetupSteps();
	}

	public void Paint(STView TheView, STTable NewTable, boolean[] NewRowsSelected, STPainter NewPainter) throws Exception
	{
		TheTable = NewTable;
		ThePainter = NewPainter;
		// The parent must be set before painting, or this line fails on a null parent.
		Debugging = TheParent.GetPyramidDebugging();
		RowsSelected = NewRowsSelected;

		/*
		 * Set up the two arrays that will deliver points to us
		 */
		TheXArray = null;
		TheYArray = null;
		if (TheParent instanceof STLayerPoint)
		{
			STLayerPoint TheLayerPoint = (STLayerPoint)TheParent;
			STColumn TheXColumn = null;
			STColumn TheYColumn = null;
			STColumn TheZColumn = null;				
			TheXColumn = TheTable.GetColumn(TheLayerPoint.GetXIndex());
			TheYColumn = TheTable.GetColumn(TheLayerPoint.GetYIndex());
			if (TheLayerPoint.GetZIndex() >= 0)
			{
				TheZColumn = TheTable.GetColumn(TheLayerPoint.GetZIndex());
			}
			// These columns must hold one value per table row, because cells store table row
			// indexes that are used to read these arrays.
			TheXArray = TheXColumn.GetDoubleArray();
			TheYArray = TheYColumn.GetDoubleArray();
		}
		else if (TheParent instanceof STLayerRegions)
		{
			STLayerRegions regions = (STLayerRegions)TheParent;
		}
		double StartTime = STSystemUtil.GetSeconds();
		double MarkSizeInPixels = ThePainter.GetMarkSizeInPixels(TheView);
		double ViewMarkRefWidth = TheView.GetRefWidthFromPixelWidth(MarkSizeInPixels);
		if (TheSteps != null)
		{
			int StepIndex = GetStepIndex(ViewMarkRefWidth);

			/*
			 * Paint from the first step, descending tile by tile
			 * down to the chosen step.
			 */
			TheSteps[0].Paint(TheView, StepIndex);
			TotalPaintTime += (STSystemUtil.GetSeconds() - StartTime);
		}

		/*
		 * Restore some settings
		 */
		TheXArray = null;
		TheYArray = null;		
	}
}
