package com.ZalviVik.Vector;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Table.STTable;

/**
 * Square grid index of 256 x 256 cells over the features of a point layer,
 * used to paint one feature per cell.
 *
 */

public class STVectorGrid
{
	//256^2 cells, each holding a growable list of the feature indexes that fall in it
	private int FeatureIndexes[/*row*/][/*column*/] [/*index*/] = null;
	/**
	 * Counts holds how many slots of each cell array are in use, which can be fewer than the array
	 * length after doubling; read only the first Counts entries of a cell.
	 */
	private int Counts[/*row*/][/*column*/] = null;	//number of features stored in each cell
	private double Xs[] = null;
	private double Ys[] = null;
	private double CellWidth;
	private STBounds TheBounds = null;
	
	
	//--------------------------------------------------------------------------------------------
	/**
	 * Sets up at size of each cell based on the bounds
	 * @param TheLayer
	 * @throws Exception
	 */
	public void Setup(STLayerPoint TheLayer) throws Exception
	{
		FeatureIndexes = new int[256][][];
		Counts = new int[256][];
		STBounds LayerBounds = TheLayer.GetBounds();
		double RefLeft = LayerBounds.GetXMin();
		double RefTop = LayerBounds.GetYMax();
		
		//make square
		double RefWidth = LayerBounds.GetWidth();
		double RefHeight = LayerBounds.GetHeight();
		// Height is negative because Y max is the top, so -RefHeight is the positive height; this
		// takes the larger side so the square grid covers both axes.
		if (RefWidth < -RefHeight)
			RefWidth = -RefHeight;
		TheBounds = (STBounds) LayerBounds.clone();
		TheBounds.PositionXMin(LayerBounds.GetXMin());
		TheBounds.SetWidth(RefWidth);
		
		//negative width/height because tops are bigger than bottoms
		TheBounds.SetHeight(-RefWidth);	
		
		// Example: a square side of 512 gives cells 2 units wide, so a point 3 units right of the
		// left edge lands in column 1.
		CellWidth = RefWidth / 256.0;
		long NumFeatures = TheLayer.GetNumFeatures();
		Xs = TheLayer.GetXs();
		Ys = TheLayer.GetYs();
		for(int i = 0; i < NumFeatures; ++i)
		{
			double X = Xs[i];
			double Y = Ys[i];
			// Rows count down from the top edge, so a larger Y gives a smaller row index.
			int RowIndex = (int) ((RefTop - Y) / CellWidth);
			// Points on or past the right or bottom edge would index 256, and points outside the
			// bounds go further; clamping keeps every feature in some edge cell.
			if (RowIndex < 0)
				RowIndex = 0;
			if (RowIndex > 255)
				RowIndex = 255;
			// Rows are created only when a feature first lands in them, so empty rows stay null
			// and Paint must check for that.
			if (FeatureIndexes[RowIndex] == null)
			{
				FeatureIndexes[RowIndex] = new int[256][];
				Counts[RowIndex] = new int[256];
			}
			int ColumnIndex = (int) ((X - RefLeft) / CellWidth);
			if (ColumnIndex < 0)
				ColumnIndex = 0;
			if (ColumnIndex > 255)
				ColumnIndex = 255;
			if (FeatureIndexes[RowIndex][ColumnIndex] == null)
			{
				 FeatureIndexes[RowIndex][ColumnIndex] = new int[1];
				 FeatureIndexes[RowIndex][ColumnIndex][0] = i;
				 Counts[RowIndex][ColumnIndex] = 1;
			} else
			{
				int NumFeaturesInCell = Counts[RowIndex][ColumnIndex];
				//grow the cell's list when it is full
				if (FeatureIndexes[RowIndex][ColumnIndex].length == NumFeaturesInCell)
				{
					int OldFeatures[] = FeatureIndexes[RowIndex][ColumnIndex];
					int NewFeatures[] = new int[OldFeatures.length * 2];
					for(int j = 0; j < OldFeatures.length; ++j)
						NewFeatures[j] = OldFeatures[j];
					FeatureIndexes[RowIndex][ColumnIndex] = NewFeatures;
				}
				FeatureIndexes[RowIndex][ColumnIndex][NumFeaturesInCell] = i;
				++Counts[RowIndex][ColumnIndex];
			}
		}
	}
	
	/**
	 * Paints at most one mark per non-empty cell, at the cell's top left corner, using the first
	 * feature stored there. Does nothing until Setup has run or when the grid is out of view.
	 */
	public void Paint(STView TheView, STTable TheTable, boolean NewRowsSelected[], STPainter ThePainter) throws Exception
	{
		STBounds TheViewBounds = TheView.GetBounds();
		
		
		if (TheBounds == null || TheView.IsVisible(TheBounds) == false)
			return;

		  double RefZ = 0;
		  
		  double BoundsRefLeft = TheBounds.GetXMin();
		  double BoundsRefRight = TheBounds.GetXMax();
		  double BoundsRefTop = TheBounds.GetYMax();
		  double BoundsRefBottom = TheBounds.GetYMin();
		  int StartRow = 0;
		  int EndRow = 255;
		  int StartColumn = 0;
		  int EndColumn = 255;
		  
		  double PainterSymbolWidth = ThePainter.GetMarkSizeInRef(TheView);
		  double SizeFactor = this.CellWidth / PainterSymbolWidth;
		  
		  //check if map is not completely in view but at edges
		  if (TheViewBounds.GetXMin() > BoundsRefLeft) 
			  StartColumn = (int) ((TheViewBounds.GetXMin() - BoundsRefLeft) / CellWidth);
		  if (TheViewBounds.GetXMax() < BoundsRefRight) 
		  {
			  int TempNumColumns = (int) ((BoundsRefRight - TheViewBounds.GetXMax()) / CellWidth);
			  // Example: if the view stops 10 cells short of the right edge, EndColumn is 246; the
			  // clamps below keep it at 255 or less.
			  EndColumn = 256 - TempNumColumns;
		  }
		  if (TheViewBounds.GetYMax() < BoundsRefTop) 
			  StartRow = (int) ((BoundsRefTop - TheViewBounds.GetYMax()) / CellWidth);
		  if (TheViewBounds.GetYMin() > BoundsRefBottom) 
		  {
			  int TempNumRows = (int) ((TheViewBounds.GetYMin() - BoundsRefBottom) / CellWidth);
			  EndRow = 256 - TempNumRows;
		  }
		  if (StartColumn < 0)
			  StartColumn = 0;
		  if (EndColumn > 255)
			  EndColumn = 255;
		  if (StartRow < 0)
			  StartRow = 0;
		  if (EndRow > 255)
			  EndRow = 255;
		  
		  // A start beyond 255 or an end below 0 means the view misses the grid, so no cells are
		  // painted.
		  if (StartColumn <= 255 && EndColumn >= 0 && StartRow <= 255 && EndRow >= 0)
		  {
			  //loop through and paint the first feature of each cell
			  for (int Row = StartRow; Row <= EndRow; ++Row)
			  {
				  // Rows with no features were never allocated in Setup, so they are skipped here.
				  if (FeatureIndexes[Row] != null)
				  {
					  for (int Column = StartColumn; Column <= EndColumn; ++Column)
					  {
						if (FeatureIndexes[Row][Column] != null)
						{
							int FeatureIndex = FeatureIndexes[Row][Column][0];
							double X = BoundsRefLeft + (Column * CellWidth);
							double Y = BoundsRefTop - (Row * CellWidth);
							ThePainter.PaintRefPoint(TheView,X,Y, RefZ, TheTable, FeatureIndex);
						}
					  }
				  }
			  }
		  }
	}
}
