package com.ZalviVik.Point;

import com.ZalviVik.App.STPreferences;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STPolyUtil;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.FileWriter;

public class STPointPyramid
{
	private final double CLUSTER_REF_WIDTH = 8f;

	private final int ZOOM_LEVEL_MAX = 10;

	//	Mega, so good enough for 10,000,000 points.
	private final int MAX_CONTENT = 10000000;
	private final int MAX_QUADS = 10000000;
	private final int MAX_ADDITIONAL_POINTS = 10000000;

	private final boolean DEBUGGING = false;

	//	Index for the Quads array.
	private final int QUAD_CONTENT_INDEX_OFFSET = 0;
	private final int QUAD_NEXT_QUAD_INDEX_OFFSET = 1;
	//	This is the list of quads itself.  Each quad has four entities.
	//
	//	An entity of a quad is the index position to the following information:
	//	entry 0:	index to a cluster, or -1 if none.
	//	entry 1:	index to the next quad, or -1 if none.
	//
	//
	private int FirstQuadIndex = -1;
	private int[][][] Quads = null;
	private int FreeQuadIndex = 0;

	//	Index for the Cluster array.
	private final int CONTENT_NUM_FEATURES_OFFSET = 0;
	private final int CONTENT_FEATURE_INDEX_OFFSET = 1;
	private final int CONTENT_ADDITIONAL_DATA_INDEX_OFFSET = 2;
	private final int CONTENT_NEXT_CONTENT_INDEX_OFFSET = 3;
	//	There are four pieces of information in the array for each cluster.
	//
	//	An entry of the cluster is a value refering to one of the following:
	//	entry 0:	number of features in this cluster (minimum of 1).
	//	entry 1:	index of the feature in this cluster, or -1 if none.
	//	entry 2:	index of the additional data of this cluster.
	//	entry 3:	index of the next cluster in this quad entity.
	//
	private int[][] Content = null;
	/**
	 * Stays -1 until the first cluster is made, which also sets the next free slot to 1.
	 */
	private int FreeContentIndex = -1;

	//	Index for the Additional array.
	private final int ADDITIONAL_POINTS_FEATURE_INDEX_OFFSET = 0;
	private final int ADDITIONAL_POINTS_NEXT_OFFSET = 1;
	//	There are two pieces of information in the array for each additional point of data
	//	within a cluster.
	//
	//	An entry of the additional is a value refering to one of the following:
	//	entry 0:	index of a feature within the cluster.
	//	entry 1:	index to additional data for the cluster, or -1.
	//
	private int[][] AdditionalPoints = null;

	private int FreeAddtiionalPointIndex = -1;

	//	The layer this feature belongs to.
	private STLayerPoint TheParent = null;

	//  The bounds of the RefSpace of the feature.
	private double RefXMin = -128;
	private double RefXMax = 128;
	private double RefYMin = -128;
	private double RefYMax = 128;

	//	This is the bounds of the spatial area representing all the feature in this pyramid, though
	//	they may actually be a little smaller.
	private STBounds TheBounds = new STBounds(RefXMin, RefYMax, RefXMax - RefXMin, RefYMin - RefYMax);

	private boolean Projected = false;

	//	This is the width of a quad at zoom level 1.
	//	At zoom level 2, reference quads are 1/2 this width, at 3 they are 1/4
	private double PyramidRefWidth = 256f;

	//	Position of top level pyramid quad which completely encompasses the bounds of all the features
	//	in this pyramid.
	//	Zoom level started at 1 and runs down to the this level,
	//	but also continues on down from this to possibly 10.
	//	As an example, if the zoom level at which this exact level appears is 4, 
	//	it means this level is the 4th the total group of levels,
	//	before we continue down to do extra benefit in looking at added extra detail.
	private int TopZoomLevel = 1;

	//	If the TopZoomLevel is 4, this is the column on the edge of the single quad
	//	of this level which is the smallest single one whch completely encompasses
	//	all the features.  If there are several columns at this level, it will be 0,
	//	otherwise it is the actual column.
	private int PyramidColumn = 0;
	//	And this is the row.
	private int PyramidRow = 0;

	//	Access to the arrays of positions of the points.
	private double[] TheXArray;
	private double[] TheYArray;

	//	Each piece of content is a point in a cluster.  This is the
	//	index of that cluster, and the list of clusters at that level.

	private int GetTileIndex(
			int TileColumn,
			int TileRow)
	{
		// Tiles are numbered row first: (0,0)=0, (1,0)=1, (0,1)=2, (1,1)=3. Only columns and rows
		// of 0 or 1 give the four slots of a quad.
		return (TileRow * 2) + TileColumn;
	}

	private void SetupBounds(
			STBounds TheBounds)
			throws Exception
	{
		RefXMin = TheBounds.GetXMin();
		RefYMin = TheBounds.GetYMin();
		RefXMax = TheBounds.GetXMax();
		RefYMax = TheBounds.GetYMax();

		double RefWidth = TheBounds.GetWidth();
		// Bounds here keep a negative height (top edge minus bottom edge), so the height is
		// negated to get a positive extent.
		double RefHeight = -TheBounds.GetHeight();

		//	At zoom level 1, we look for a single point on the greatest side, which fits within
		//	the corresponding area of pixels in the View.
		double MaxDimension = RefWidth;
		if (RefHeight > MaxDimension)
			MaxDimension = RefHeight;

		//	Find the pyramid ref width - which relates to reference / zoom 1.
		//	Every level of the pyramid, starts at zoom level 1.  However zooms at positive levels
		//	have more detail, so they are less xoomed in, as it were.

		//	Assume a reference widths for the Quad at zoom 1, is the simple 1/32.
		//	Projected data start with a size of 32.
		PyramidRefWidth = 0.03125;
		// Level 16 is the finest level that the width search starts from before climbing toward 1.
		int ZoomLevel = 16;

		if (Projected)
			PyramidRefWidth = 32;

		//	Find the pyramid ref width as the first power of 2, which encompasses the data.
		while ((PyramidRefWidth < MaxDimension) &&
				(ZoomLevel > 1))
		{
			PyramidRefWidth *= 2;
			ZoomLevel--;
		}

		//	Now finally find the column and row of the single area of this level of the pyramid,
		//	which is needed to fully reference all the quads, levels and points.

		//  Maybe too many;  we are guessing that the view fits within four, but this may
		//	not be true.
		boolean Match = false;
		while ((!Match) &&
				(ZoomLevel > 1))
		{
			// The cast truncates toward zero, so values from -1 to 1 (exclusive) all fall in cell
			// 0; a match means both corners share one cell at this width.
			int ColumnXMin = (int) (RefXMin / PyramidRefWidth);
			int ColumnXMax = (int) (RefXMax / PyramidRefWidth);
			int RowYMin = (int) (RefYMin / PyramidRefWidth);
			int RowYMax = (int) (RefYMax / PyramidRefWidth);

			if ((ColumnXMin == ColumnXMax) && (RowYMin == RowYMax))
			{
				PyramidColumn = ColumnXMin;
				PyramidRow = RowYMin;
				TopZoomLevel = ZoomLevel;
				Match = true;
			}

			//	Go down to the next level when we need more of it than we are going up to the
			//	search for the top of the pyramid.
			else
			{
				PyramidRefWidth *= 2;
				ZoomLevel--;
			}
		}

		// Reaching level 1 without every corner in one cell ends setup with an exception.
		if (!Match)
			throw new Exception("WHops");
	}

	private int NewQuad()
	{
		int Result = -1;

		//	First time we need one we need to create the entire array of quads.
		if (Quads == null)
		{
			// All MAX_QUADS quads are built on the first call, each of the four tiles set to {-1,
			// -1}, meaning no cluster and no child. Indexes are handed out in order and never
			// reused; an index past the array size raises ArrayIndexOutOfBoundsException on use.
			Quads = new int[MAX_QUADS][][];
			for (int i = 0; i < Quads.length; i++)
			{
				Quads[i] = new int[4][];
				for (int j = 0; j < 4; j++)
				{
					Quads[i][j] = new int[] { -1, -1 };
				}
			}

			Result = 0;
			FreeQuadIndex = 1;
			FirstQuadIndex = 0;
		}
		else
		{
			Result = FreeQuadIndex;
			FreeQuadIndex++;
		}

		return Result;
	}

	private int NewContent(
			int NewPointIndex)
			throws Exception
	{
		int NewContentIndex = -1;

		if (Content == null)
		{
			// All MAX_CONTENT slots are created with every field -1 on first use. Slots are never
			// reused, so the additional data field of a new cluster is still -1 and needs no
			// reset.
			Content = new int[MAX_CONTENT][];
			for (int i = 0; i < Content.length; i++)
			{
				Content[i] = new int[] { -1, -1, -1, -1 };
			}

			NewContentIndex = 0;
			FreeContentIndex = 1;
		}
		else
		{
			NewContentIndex = FreeContentIndex;
			FreeContentIndex++;
		}

		// A new cluster always starts with a count of 1, its own feature, and no next cluster.
		Content[NewContentIndex][CONTENT_NUM_FEATURES_OFFSET] = 1;
		Content[NewContentIndex][CONTENT_FEATURE_INDEX_OFFSET] = NewPointIndex;
		Content[NewContentIndex][CONTENT_NEXT_CONTENT_INDEX_OFFSET] = -1;

		return NewContentIndex;

	}

	private int AddFirstAdditionalPoint(
			int NewFeatureIndex)
	{
		int Result = -1;

		if (AdditionalPoints == null)
		{
			// Slots start as {-1, -1}, so a new additional point has no next link until the caller
			// chains it in.
			AdditionalPoints = new int[MAX_ADDITIONAL_POINTS][];
			for (int i = 0; i < AdditionalPoints.length; i++)
			{
				AdditionalPoints[i] = new int[] { -1, -1 };
			}

			Result = 0;
			FreeAddtiionalPointIndex = 1;
		}
		else
		{
			Result = FreeAddtiionalPointIndex;
			FreeAddtiionalPointIndex++;
		}

		AdditionalPoints[Result][ADDITIONAL_POINTS_FEATURE_INDEX_OFFSET] = NewFeatureIndex;

		return Result;
	}

	private void AddPoint(
			int NewFeatureIndex)
			throws Exception
	{
		double PointX = TheXArray[NewFeatureIndex];
		double PointY = TheYArray[NewFeatureIndex];

		int QuadIndex = FirstQuadIndex;
		// The root quad is made on the first point, so FirstQuadIndex stays -1 for a layer with no
		// points.
		if (QuadIndex == -1)
			QuadIndex = NewQuad();

		//	Add this as a point, whch may or may not be anywhere near clustered.
		AddPointToQuad(NewFeatureIndex, PointX, PointY, 1, CLUSTER_REF_WIDTH, QuadIndex, RefXMin, RefYMax, PyramidRefWidth);
	}

	private void AddPointToQuad(
			int NewFeatureIndex,
			double PointX,
			double PointY,
			int ZoomLevel,
			double ClusterRefWidth,
			int QuadIndex,
			double QuadRefXMin,
			double QuadRefYMax,
			double QuadRefWidth)
			throws Exception
	{
		int TileIndex;
		int ContentIndex;

		//	Stop when we get really small.
		if (ZoomLevel > ZOOM_LEVEL_MAX)
			return;

		//	Figure out column and row from the quad reference coordinates and quad ref width.
		double TileRefWidth = QuadRefWidth / 2;
		// Column and row come from truncating the offset from the quad's left and top edges by
		// half the quad width, so a point inside the quad gets 0 or 1 for each, and rows grow
		// downward from QuadRefYMax.
		int TileColumn = (int) ((PointX - QuadRefXMin) / TileRefWidth);
		int TileRow = (int) ((QuadRefYMax - PointY) / TileRefWidth);
		TileIndex = GetTileIndex(TileColumn, TileRow);
		// A point left of or above the quad gives a negative column or row and a negative index,
		// which ends the insert with an exception.
		if ((TileIndex < 0) || (TileIndex > 3))
			throw new Exception("Sorry, the tile index is out of bounds");

		int ContentFeatureIndex;
		double X;
		double Y;

		try
		{
			//	Handle all the features within clusters in this tile.
			ContentIndex = Quads[QuadIndex][TileIndex][QUAD_CONTENT_INDEX_OFFSET];

			//	The first for this quad, tile which is the one index for this cluster.
			if (ContentIndex == -1)
			{
				ContentIndex = NewContent(NewFeatureIndex);
				Quads[QuadIndex][TileIndex][QUAD_CONTENT_INDEX_OFFSET] = ContentIndex;
			}

			//  Scan all the clusters in this tile, looking for one with room for this new point.
			else
			{
				int LastContentIndex = -1;
				boolean TileHasAdditionalData = false;

				boolean Match = false;
				while ((ContentIndex != -1) &&
						(!Match))
				{
					ContentFeatureIndex = Content[ContentIndex][CONTENT_FEATURE_INDEX_OFFSET];
					int NumFeatures = Content[ContentIndex][CONTENT_NUM_FEATURES_OFFSET];

					//	Get the xy position of the point represented by the feature.
					X = TheXArray[ContentFeatureIndex];
					Y = TheYArray[ContentFeatureIndex];

					//  Is this cluster in the target range?
					if ((Math.abs(PointX - X) <= ClusterRefWidth) &&
							(Math.abs(PointY - Y) <= ClusterRefWidth))
					{
						Match = true;

						//	If there are no additional points at this level, add this point as the 
						//	additional needed to mark this cluster has having two features.
						int AdditionalPointsIndex = Content[ContentIndex][CONTENT_ADDITIONAL_DATA_INDEX_OFFSET];
						if (AdditionalPointsIndex == -1)
						{
							int AdditionalPointIndex = AddFirstAdditionalPoint(NewFeatureIndex);
							Content[ContentIndex][CONTENT_ADDITIONAL_DATA_INDEX_OFFSET] = AdditionalPointIndex;
						}

						//  Put this as the new head of the list, so it is at the tip.
						else
						{
							// The new additional point is pushed on the head of the list, so the
							// list holds points newest first and each insert costs the same
							// however large the cluster grows.
							int AdditionalPointIndex = AddFirstAdditionalPoint(NewFeatureIndex);
							int OldAdditionalPointIndex = Content[ContentIndex][CONTENT_ADDITIONAL_DATA_INDEX_OFFSET];
							Content[ContentIndex][CONTENT_ADDITIONAL_DATA_INDEX_OFFSET] = AdditionalPointIndex;
							AdditionalPoints[AdditionalPointIndex][ADDITIONAL_POINTS_NEXT_OFFSET] = OldAdditionalPointIndex;
						}

						//  Save the new count of the discovered cluster.
						NumFeatures++;
						Content[ContentIndex][CONTENT_NUM_FEATURES_OFFSET] = NumFeatures;
					}

					//  Keep looking, if we are not at the end of the list and have no match.
					if (!Match)
					{
						LastContentIndex = ContentIndex;
						ContentIndex = Content[ContentIndex][CONTENT_NEXT_CONTENT_INDEX_OFFSET];
					}

					//  Keep track of if this cluster has additional data.  We need to check all
					//	happily, just because the point we added might need to be added to another
					//	cluster and we do not yet keep that info.
					if (NumFeatures > 1)
						TileHasAdditionalData = true;
				}

				//	No cluster suitable for the new point was found, so add a new cluster.
				if (!Match)
				{
					//	Found no cluster, so add a new one to the quad tile list, as long as the last step does not have a problem.
					int NewContentIndex = NewContent(NewFeatureIndex);
					// LastContentIndex is always set here, because this branch is reached only
					// when the tile already had a cluster and the scan ran at least once without a
					// match.
					if (Content[LastContentIndex][CONTENT_NEXT_CONTENT_INDEX_OFFSET] != -1)
						throw new Exception("Sorry, the current cluster already has a next cluster");
					Content[LastContentIndex][CONTENT_NEXT_CONTENT_INDEX_OFFSET] = NewContentIndex;
				}

				//  Recursively call the entire process over a new quad.
				if (TileHasAdditionalData)
				{
					//	Add this content to a new, or the old, quad which is simply the child of this one.

					//	Work out the area of this sub quad.  Column and row within this, with the width of this.
					double NextQuadRefXMin = QuadRefXMin + (TileColumn * TileRefWidth);
					double NextQuadRefYMax = QuadRefYMax - (TileRow * TileRefWidth);
					double NextQuadRefWidth = TileRefWidth;

					//	The new, finer cluster ref with is thuis smaller the nwer zoom level.
					double NextClusterRefWidth = (ClusterRefWidth / 2);

					int NextQuad = Quads[QuadIndex][TileIndex][QUAD_NEXT_QUAD_INDEX_OFFSET];
					if (NextQuad == -1)
					{
						NextQuad = NewQuad();
						Quads[QuadIndex][TileIndex][QUAD_NEXT_QUAD_INDEX_OFFSET] = NextQuad;

						//	A new one, so copy all the current points to the new quad.

						//  Scan all the clusters in this one.
						ContentIndex = Quads[QuadIndex][TileIndex][QUAD_CONTENT_INDEX_OFFSET];
						while (ContentIndex != -1)
						{
							//	Get the feature refered to by this cluster.
							ContentFeatureIndex = Content[ContentIndex][CONTENT_FEATURE_INDEX_OFFSET];

							//	Get the xy position of the point represented by the feature.
							X = TheXArray[ContentFeatureIndex];
							Y = TheYArray[ContentFeatureIndex];

							//  Recursively call this for each point of this cluster, but tell it this is a new quad.
							AddPointToQuad(
									ContentFeatureIndex,
									X,
									Y,
									ZoomLevel + 1,
									NextClusterRefWidth,
									NextQuad,
									NextQuadRefXMin,
									NextQuadRefYMax,
									NextQuadRefWidth);

							//	Now do that for all additional points in that cluster.
							int AdditionalPointsIndex = Content[ContentIndex][CONTENT_ADDITIONAL_DATA_INDEX_OFFSET];
							while (AdditionalPointsIndex != -1)
							{
								int AdditionalPointFeatureIndex = AdditionalPoints[AdditionalPointsIndex][ADDITIONAL_POINTS_FEATURE_INDEX_OFFSET];
								// The next link is read before recursing, so the walk does not
								// depend on anything the recursive call changes.
								AdditionalPointsIndex = AdditionalPoints[AdditionalPointsIndex][ADDITIONAL_POINTS_NEXT_OFFSET];

								X = TheXArray[AdditionalPointFeatureIndex];
								Y = TheYArray[AdditionalPointFeatureIndex];

								AddPointToQuad(
										AdditionalPointFeatureIndex,
										X,
										Y,
										ZoomLevel + 1,
										NextClusterRefWidth,
										NextQuad,
										NextQuadRefXMin,
										NextQuadRefYMax,
										NextQuadRefWidth);
							}

							//	Now on to the next cluster.
							ContentIndex = Content[ContentIndex][CONTENT_NEXT_CONTENT_INDEX_OFFSET];
						}
					}

					//	Just add the new point, to the preexisiting quad.
					else
					{
						//  Recursively call this with the new content index.
						AddPointToQuad(
								NewFeatureIndex,
								PointX,
								PointY,
								ZoomLevel + 1,
								NextClusterRefWidth,
								NextQuad,
								NextQuadRefXMin,
								NextQuadRefYMax,
								NextQuadRefWidth);
					}
				}
			}
		}
		catch (Exception Danger)
		{
			// The exception is rethrown unchanged, so the caller sees exactly what the inner step
			// threw.
			throw Danger;
		}
	}

	private double PaintTime = 0f;

	private double PaintQuadTime = 0f;
	private double PaintTileTime = 0f;
	private double PaintMarkTime = 0f;

	private void PaintQuad(
			STView TheView,
			int DesiredZoomLevel,
			int CurrentZoomLevel,
			int QuadIndex,
			double QuadRefXMin,
			double QuadRefYMax,
			double QuadRefWidth)
			throws Exception
	{
		double StartTime3 = STSystemUtil.GetSeconds();
		STBounds ViewBounds = TheView.GetBounds();

		//	Outline the quad when it is within the zoom levels being painted.
		if ((CurrentZoomLevel >= MinZoomLevel) &&
				(CurrentZoomLevel <= MaxZoomLevel))
		{
			STStyle TheStyle = TheView.GetStyle();
			// The quad is outlined with a thick red pen, then the pen is set to thin blue for the
			// marks that follow.
			TheStyle.SetPenColor(Color.RED);
			TheStyle.SetPenWidth(3f);
			TheView.SetStyle(TheStyle);

			TheView.DrawRefBounds(new STBounds(QuadRefXMin, QuadRefYMax, QuadRefWidth, -QuadRefWidth));

			TheStyle.SetPenColor(Color.BLUE);
			TheStyle.SetPenWidth(1f);
			TheView.SetStyle(TheStyle);
		}

		//	Figure out the column and row which matches the left edge position at this quad level.
		double TileRefWidth = QuadRefWidth / 2;

		// The column and row range covered by the view can run outside 0..1; PaintTile skips any
		// tile outside the quad.
		int FirstTileColumn = (int) ((ViewBounds.GetXMin() - QuadRefXMin) / TileRefWidth);
		int FirstTileRow = (int) ((QuadRefYMax - ViewBounds.GetYMax()) / TileRefWidth);
		int LastTileColumn = (int) ((ViewBounds.GetXMax() - QuadRefXMin) / TileRefWidth);
		int LastTileRow = (int) ((QuadRefYMax - ViewBounds.GetYMin()) / TileRefWidth);

		for (int TileRow = FirstTileRow; TileRow <= LastTileRow; TileRow++)
		{
			for (int TileColumn = FirstTileColumn; TileColumn <= LastTileColumn; TileColumn++)
			{
				double TileRefXMin = QuadRefXMin + (TileColumn * TileRefWidth);
				double TileRefYMax = QuadRefYMax - (TileRow * TileRefWidth);

				// Time spent in the child is left out by pausing this timer around PaintTile and
				// restarting it after.
				PaintQuadTime += (STSystemUtil.GetSeconds() - StartTime3);
				PaintTile(
						TheView,
						DesiredZoomLevel,
						CurrentZoomLevel,
						QuadIndex,
						TileRefXMin,
						TileRefYMax,
						TileRefWidth,
						TileRow,
						TileColumn);
				StartTime3 = STSystemUtil.GetSeconds();
			}
		}

		//	Total time for this quad.
		PaintQuadTime += (STSystemUtil.GetSeconds() - StartTime3);
	}

	private void PaintTile(
			STView TheView,
			int DesiredZoomLevel,
			int CurrentZoomLevel,
			int QuadIndex,
			double TileRefXMin,
			double TileRefYMax,
			double TileRefWidth,
			int TileRow,
			int TileColumn)
			throws Exception
	{
		double StartTime2 = STSystemUtil.GetSeconds();
		TheView.GetRefWidthFromPixelWidth(CLUSTER_REF_WIDTH);

		if ((TileRow >= 0) &&
				(TileRow <= 1) &&
				(TileColumn >= 0) &&
				(TileColumn <= 1))
		{
			if ((CurrentZoomLevel >= MinZoomLevel) &&
					(CurrentZoomLevel <= MaxZoomLevel))
			{
			}

			//	So draw this quad, if it has any content and it is of the given (desired) row and column.
			int TileIndex = GetTileIndex(TileColumn, TileRow);
			int NextQuad = Quads[QuadIndex][TileIndex][QUAD_NEXT_QUAD_INDEX_OFFSET];

			//	There is a quad attached to this one, so go to it to paint into.
			if ((NextQuad != -1) &&
					(DesiredZoomLevel > CurrentZoomLevel))
			{
				PaintTileTime += (STSystemUtil.GetSeconds() - StartTime2);
				PaintQuad(
						TheView,
						DesiredZoomLevel,
						CurrentZoomLevel + 1,
						NextQuad,
						TileRefXMin,
						TileRefYMax,
						TileRefWidth);
				StartTime2 = STSystemUtil.GetSeconds();
			}

			//	Only looking at this quad, so no need to drill down into any following children of this quad,
			//	but presumably we are at enough zoom level, so no need to do so.
			else
			{
				int ClusterIndex = Quads[QuadIndex][TileIndex][QUAD_CONTENT_INDEX_OFFSET];

				//	Draw all the clusters each with one feature.
				while (ClusterIndex != -1)
				{
					int PointIndex = Content[ClusterIndex][CONTENT_FEATURE_INDEX_OFFSET];
					int NumPoints = Content[ClusterIndex][CONTENT_NUM_FEATURES_OFFSET];

					//	Actually get the reference coordinints of the point.
					double RefX = TheXArray[PointIndex];
					double RefY = TheYArray[PointIndex];

					if ((CurrentZoomLevel >= MinZoomLevel) &&
							(CurrentZoomLevel <= MaxZoomLevel))
					{
						//  Draw the point (might be only cluster possible).
						double PixelX = TheView.GetPixelXFromRefX(RefX);
						double PixelY = TheView.GetPixelYFromRefY(RefY);
						double StartTime = STSystemUtil.GetSeconds();
						TheView.DrawMark(STPolyUtil.MARK_TYPE.CIRCLE, CLUSTER_REF_WIDTH, PixelX, PixelY);
						// A cluster of several features gets a square over its circle, so merged
						// points can be told apart from single ones.
						if (NumPoints > 1)
							TheView.DrawMark(STPolyUtil.MARK_TYPE.SQUARE, CLUSTER_REF_WIDTH, PixelX, PixelY);
						PaintMarkTime += (STSystemUtil.GetSeconds() - StartTime);
					}

					//	Go to the next cluster.
					ClusterIndex = Content[ClusterIndex][CONTENT_NEXT_CONTENT_INDEX_OFFSET];

				}
			}
		}

		//	Total time for this tile.
		PaintTileTime += (STSystemUtil.GetSeconds() - StartTime2);

	}

	public void SetParent(
			STLayerPoint NewParent)
			throws Exception
	{
		TheParent = NewParent;

		STSRS TheSRS = TheParent.GetRefSystem();
		// Projected must be known before SetupBounds, which picks its starting width from it.
		Projected = false;
		if ((TheSRS != null) &&
				(TheSRS.GetProjectionSystem() != null))
		{
			Projected = true;
		}

		STLayerPoint TheLayerPoint = TheParent;
		TheXArray = TheLayerPoint.GetXs();
		TheYArray = TheLayerPoint.GetYs();
		SetupBounds(TheLayerPoint.GetBounds());

		//  Add all of the points of the layer.
		for (int i = 0; i < TheXArray.length; i++)
			AddPoint(i);
	}

	public STPointPyramid()
			throws Exception
	{
	}

	public void Paint(
			STView TheView,
			STTable NewTable,
			boolean[] NewRowsSelected,
			STPainter NewPainter)
			throws Exception
	{
		//	Draw all the points, if they fit within the pixel view, or just some of them otherwise?
		//	We need to remember to draw circles bigger if they have more points in them.
		double StartTime3 = STSystemUtil.GetSeconds();
		if (TheParent instanceof STLayerPoint)
		{
			//  Make sure we have the current arrays of the feature.
			STLayerPoint TheLayerPoint = TheParent;
			TheXArray = TheLayerPoint.GetXs();
			TheYArray = TheLayerPoint.GetYs();

			TheView.GetBounds();

			//	Set the style for painting cluster counts.
			double FontSize = TheView.GetRefWidthFromPixelWidth(20);
			STStyle TheStyle = new STStyle();
			TheStyle.SetFontSize(FontSize);
			TheView.SetStyle(TheStyle);

			//	Find the cluster for any given position.
			//	Find the dimensions one pixel in the View in reference units.
			double PixelRefWidth = TheView.GetRefWidthFromPixelWidth(1);

			//	Pyramid level 1 is at 1.0/2^0.
			int ZoomLevel = 1;
			double ZoomPixelRefWidth = 1.0 / Math.pow(2, ZoomLevel - 1);
			// The level rises until half its pixel width is no longer larger than one view pixel.
			// For a pixel of 0.01 this stops at level 7 (1/64 = 0.015625, half 0.0078), and never
			// goes past ZOOM_LEVEL_MAX.
			while (((ZoomPixelRefWidth / 2) > PixelRefWidth) &&
					(ZoomLevel < ZOOM_LEVEL_MAX))
			{
				ZoomLevel++;
				ZoomPixelRefWidth = 1.0 / Math.pow(2, ZoomLevel - 1);
			}
			if (ZoomLevel > ZOOM_LEVEL_MAX)
				ZoomLevel = ZOOM_LEVEL_MAX;
			if (ZoomLevel < 1)
				ZoomLevel = 1;

			// Every level is outlined and drawn here; PaintToFile narrows the range to a single
			// level, so it is set again on each paint.
			MinZoomLevel = 1;
			MaxZoomLevel = 20;

			//  Paint the quad pyramid of the features.
			if (FirstQuadIndex != -1)
				PaintQuad(
					TheView,
					ZoomLevel,
					1,
					FirstQuadIndex,
					RefXMin,
					RefYMax,
					PyramidRefWidth);
		}
		PaintTime += (STSystemUtil.GetSeconds() - StartTime3);
	}

	private void DumpQuad(
			java.io.BufferedWriter TheWriter,
			int CurrentQuadIndex,
			int ZoomLevel)
			throws Exception
	{
		String Spaces = "";
		for (int i = 0; i < ZoomLevel; i++)
			Spaces += " ";

		// Output is nested HTML lists, one level of indentation per zoom level.
		TheWriter.write("<li>Quad: " + CurrentQuadIndex + ", ZoomLevel: " + ZoomLevel + "</li>\n");
		TheWriter.write("<ul>\n");

		for (int TileRow = 0; TileRow < 2; TileRow++)
			for (int TileColumn = 0; TileColumn < 2; TileColumn++)
			{
				int TileIndex = GetTileIndex(TileColumn, TileRow);
				int ClusterIndex = Quads[CurrentQuadIndex][TileIndex][QUAD_CONTENT_INDEX_OFFSET];
				int NextQuadIndex = Quads[CurrentQuadIndex][TileIndex][QUAD_NEXT_QUAD_INDEX_OFFSET];
				String Text;
				Text = Spaces + "<li>Tile(" + TileColumn + "," + TileRow + ") ClusterIndex=" + ClusterIndex + " NextQuadIndex=" + NextQuadIndex + "</li>\n";
				TheWriter.write(Text);

				TheWriter.write(Spaces + "<ul>\n");

				while (ClusterIndex != -1)
				{
					int NumPoints = Content[ClusterIndex][CONTENT_NUM_FEATURES_OFFSET];
					int FeatureIndex = Content[ClusterIndex][CONTENT_FEATURE_INDEX_OFFSET];
					int AdditionalPointsIndex = Content[ClusterIndex][CONTENT_ADDITIONAL_DATA_INDEX_OFFSET];
					int NextCluster = Content[ClusterIndex][CONTENT_NEXT_CONTENT_INDEX_OFFSET];

					Text = Spaces + " Cluster(ClusterIndex)  NextCluster=" + NextCluster +
							", NumPoints=" + NumPoints +
							"\n";
					TheWriter.write(Spaces + "<li>" + Text + "</li>\n");

					TheWriter.write(Spaces + "<ul>\n");
					TheWriter.write(Spaces + "<table border=1 cellpadding=4>\n");
					TheWriter.write(Spaces + " <tr><th>Additional Point Index</th><th>Feature Index</th><th>Next Additional Point Index</th></tr>\n");
					TheWriter.write(Spaces + " <tr><td>&nbsp;</td><td>" + FeatureIndex + "</td><td>" + AdditionalPointsIndex + "</td></tr>\n");
					// Only the head of each additional point list is written.
					if (AdditionalPointsIndex != -1)
					{
						int AdditionalPointFeatureIndex = AdditionalPoints[AdditionalPointsIndex][ADDITIONAL_POINTS_FEATURE_INDEX_OFFSET];
						int NextAdditionalPointIndex = AdditionalPoints[AdditionalPointsIndex][ADDITIONAL_POINTS_NEXT_OFFSET];

						Text = " <tr><td>" + AdditionalPointsIndex + "</td><td>" + AdditionalPointFeatureIndex + "</td><td>" + NextAdditionalPointIndex + "</td></tr>\n";
						TheWriter.write(Spaces + Text + "\n");
						AdditionalPointFeatureIndex = NextAdditionalPointIndex;
					}
					TheWriter.write(Spaces + "</table>\n");
					TheWriter.write(Spaces + "</ul>\n");

					ClusterIndex = NextCluster;
				}

				TheWriter.write(Spaces + "</ul>\n");

				//	Draw the first contained pyramid quad under this quad.
				int NextQuad = Quads[CurrentQuadIndex][TileIndex][QUAD_NEXT_QUAD_INDEX_OFFSET];
				if (NextQuad != -1)
					DumpQuad(TheWriter, NextQuad, ZoomLevel + 1);
			}

		TheWriter.write("</ul>\n");
	}

	private int MinZoomLevel = 0;
	private int MaxZoomLevel = 20;

	//	For a given Quad index, and zoom Level, paint the view.
	private void PaintToFile(
			int QuadIndex,
			int ZoomLevel)
			throws Exception
	{
		// Each level goes to a 512 by 512 image over TheBounds, named by level so the HTML page
		// can link to it.
		STRaster TheRaster = STToRaster.NewRaster(STRaster.PIXEL_TYPE.RGB, null, STRaster.DATA_TYPE.UINT8, TheBounds, 512, 512, -1);
		STStyle TheStyle = new STStyle(Color.BLACK, Color.WHITE, 12f, false);
		STView TheView = STToRaster.NewView(TheRaster, TheStyle, Color.GRAY, true, false);

		// Restricting both limits to one level outlines and draws only that level of the pyramid.
		MinZoomLevel = ZoomLevel;
		MaxZoomLevel = ZoomLevel;

		PaintQuad(
				TheView,
				ZoomLevel,
				1,
				QuadIndex,
				RefXMin,
				RefYMax,
				PyramidRefWidth);

		String TempFolder = STPreferences.GetTempFolder();
		STFileManager.SaveToFile(TempFolder + "/Pyramid_" + ZoomLevel + ".png", TheRaster);
	}

	private void DumpPyramid()
			throws Exception
	{
		String TempFolder = STPreferences.GetTempFolder();

		String TheFilePath = TempFolder + "/quads.html";

		// The old file is deleted first because the writer opens in append mode.
		STFileUtil.DeleteFile(TheFilePath);
		java.io.FileWriter TheStream = new java.io.FileWriter(TheFilePath, true);
		java.io.BufferedWriter TheWriter = new java.io.BufferedWriter(TheStream);

		int CurrentQuadIndex = FirstQuadIndex;

		TheWriter.write("<ul>\n");
		//	At the top, draw the first quad, which drawing the others below it.
		DumpQuad(TheWriter, CurrentQuadIndex, 1);
		TheWriter.write("</ul>\n");

		int QuadIndex = FirstQuadIndex;
		// Levels 1 to 9 are painted, each image linked by the same relative name PaintToFile
		// writes.
		for (int i = 1; i < 10; i++)
		{
			PaintToFile(QuadIndex, i);
			TheWriter.write("<img src='Pyramid_" + i + ".png'><br>\n");
		}

		TheWriter.close();
		TheStream.close();
	}
}
