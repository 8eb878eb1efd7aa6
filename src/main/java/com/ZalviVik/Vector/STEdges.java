package com.ZalviVik.Vector;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STPolyUtil;

import java.awt.Color;
import java.awt.event.MouseEvent;

/**
 * The edges (lines of coordinates) that the polys of a set of regions are built from. The parent
 * is the regions. STEdgesSimple keeps one edge per poly; STEdgesTopological shares edges between
 * polys and joins them at vertices. Edges tell the regions when their coordinates change.
 */
public abstract class STEdges extends STVectorBounds
{
	private STEdgeSelection	Selection = null;
	private boolean			PaintEdgeIndexes = false;
	private boolean			PaintCoordinateIndexes = false;

	//===========================================================================
	// Parent regions
	public STRegions GetRegions()
	{
		// The parent must be an STRegions. Without a parent this gives null, which
		// EdgeCoordinatesChanged checks for.
		return (STRegions)GetParent();
	}

	public int GetNumDimensions()
	{
		return GetRegions().GetNumDimensions();
	}

	//===========================================================================
	// Selection
	public STEdgeSelection GetSelection()
	{
		return Selection;
	}

	public void SetSelection(STEdgeSelection NewSelection)
	{
		Selection = NewSelection;
	}

	/**
	 * Selects a coordinate or a segment of an edge (-1 for none)
	 */
	public void SetSelected(int EdgeIndex, int CoordinateIndex, int SegmentIndex) throws Exception
	{
		// When both a segment and a coordinate are given, the segment is the one selected.
		if (SegmentIndex != -1)
		{
			SetSelection(STEdgeSelection.SelectSegment(EdgeIndex, SegmentIndex));
		}
		else if (CoordinateIndex != -1)
		{
			SetSelection(STEdgeSelection.SelectCoordinate(EdgeIndex, CoordinateIndex));
		}
		else
		{
			SetSelection(STEdgeSelection.SelectEdge(EdgeIndex));
		}
		// Marks these edges as selected as well as recording what is selected within them.
		SetSelected(true);
	}

	public void UnselectContents() throws Exception
	{
		Selection = null;
		SetSelected(false);
	}

	//===========================================================================
	// Settings
	public boolean GetPaintEdgeIndexes() { return PaintEdgeIndexes; }
	public void SetPaintEdgeIndexes(boolean New) { PaintEdgeIndexes = New; }
	public boolean GetPaintCoordinateIndexes() { return PaintCoordinateIndexes; }
	public void SetPaintCoordinateIndexes(boolean New) { PaintCoordinateIndexes = New; }

	/**
	 * Simple edges are not shared between polys, so there is no topology to keep
	 */
	public void SetMaintainTopology(boolean New)
	{
	}

	public boolean GetMaintainTopology()
	{
		return false;
	}

	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
	}

	//===========================================================================
	// Creating and changes
	protected void StopCreating()
	{
		GetRegions().SetCreating(false);
	}

	/**
	 * The edge's coordinates changed: the bounds are redone and the regions told.
	 */
	protected void EdgeCoordinatesChanged(int EdgeIndex) throws Exception
	{
		// The bounds are marked for redoing before the regions are told, so bounds read while the
		// regions handle the change are not the old ones.
		SetBoundsDirty();
		if (GetRegions() != null)
		{
			GetRegions().EdgeChanged(EdgeIndex);
		}
	}

	//===========================================================================
	// Edges
	protected abstract int InsertCoordinateInEdge(int EdgeIndex, int CoordinateIndex, double X, double Y, double Z) throws Exception;
	protected abstract void DeleteCoordinateInEdge(int EdgeIndex, int CoordinateIndex, boolean DeleteEmptyEdge) throws Exception;
	protected abstract void SetCoordinateInEdge(int EdgeIndex, int CoordinateIndex, double X, double Y, double Z) throws Exception;
	public abstract int AddEdge(double[][] TheCoordinates, boolean DoUpdates) throws Exception;
	public abstract void RemoveEdge(int EdgeIndex) throws Exception;
	public abstract void MoveEdge(int EdgeIndex, double DeltaRefX, double DeltaRefY) throws Exception;
	public abstract boolean GetEdgeClosed(int EdgeIndex) throws Exception;
	public abstract STBounds GetEdgeBounds(int EdgeIndex) throws Exception;
	public abstract int GetNumCoordinatesInEdge(int EdgeIndex);
	public abstract double[][] GetCoordinatesInEdge(int EdgeIndex) throws Exception;
	protected abstract double[][] GetCoordinatesInEdges(int[] EdgeIndexes) throws Exception;
	protected abstract int GetNumCoordinates() throws Exception;
	protected abstract int GetCoordinates(double[][] OutputCoordinates, int Index) throws Exception;
	protected abstract int CopyCoordinates(double[][] InputCoordinates, int Index) throws Exception;
	public abstract int GetMaxEdges() throws Exception;
	public abstract void RemoveUnused() throws Exception;
	public abstract void CheckConsistency() throws Exception;
	public abstract void PaintEdgeHandles(STView TheView, int EdgeIndex) throws Exception;

	/**
	 * Replaces the coordinates of an edge with NewCoordinates ([Dimension][CoordinateIndex]):
	 * inner coordinates are added or removed until the counts match, then each is set (for
	 * topological edges, the first and last set the vertices).
	 */
	public void TakeCoordinatesForEdge(int EdgeIndex, double[][] NewCoordinates, boolean SendChangedMessages) throws Exception
	{
		int	NumNew = NewCoordinates[0].length;
		int	NumCoordinates = GetNumCoordinatesInEdge(EdgeIndex);

		// Coordinates are always removed at index 1, so the first and last stay and the edge never
		// drops below two coordinates. Any coordinates left beyond NumNew keep their old values.
		while ((NumCoordinates > NumNew) && (NumCoordinates > 2))
		{
			DeleteCoordinateInEdge(EdgeIndex, 1, false);
			NumCoordinates = GetNumCoordinatesInEdge(EdgeIndex);
		}
		while (NumCoordinates < NumNew)
		{
			// Inserted at index 1 (or -1 when there are fewer than two). The value is only a
			// placeholder, since the loop below sets every coordinate.
			InsertCoordinateInEdge(EdgeIndex, (NumCoordinates >= 2) ? 1 : -1, NewCoordinates[0][0], NewCoordinates[1][0], 0);
			NumCoordinates = GetNumCoordinatesInEdge(EdgeIndex);
		}
		for (int i = 0; i < NumNew; i++)
		{
			// Z comes from a third row when there is one, and is 0 otherwise.
			double	Z = (NewCoordinates.length > 2) ? NewCoordinates[2][i] : 0;
			SetCoordinateInEdge(EdgeIndex, i, NewCoordinates[0][i], NewCoordinates[1][i], Z);
		}
	}

	/**
	 * Whether each edge of a poly runs forward; simple edges always do
	 */
	public boolean[] GetEdgesDirections(int[] EdgeIndexes) throws Exception
	{
		boolean[]	Result = new boolean[EdgeIndexes.length];

		for (int i = 0; i < Result.length; i++)
		{
			Result[i] = true;
		}
		return Result;
	}

	/**
	 * The points to draw for a chain of edges; without curves they are the coordinates
	 */
	public double[][] GetPointsInEdges(int[] EdgeIndexes) throws Exception
	{
		return GetCoordinatesInEdges(EdgeIndexes);
	}

	protected void MoveEdges(int[] EdgeIndexes, double DeltaX, double DeltaY) throws Exception
	{
		for (int i = 0; i < EdgeIndexes.length; i++)
		{
			MoveEdge(EdgeIndexes[i], DeltaX, DeltaY);
		}
	}

	/**
	 * Number of points to draw for an edge: its coordinates, or with Curved, the coordinates with
	 * a point added in each segment (corners cut once)
	 */
	protected int GetNumPointsInEdge(int EdgeIndex, boolean Curved) throws Exception
	{
		int	NumCoordinates = GetNumCoordinatesInEdge(EdgeIndex);
		int	Result = NumCoordinates;

		if ((Curved == true) && (NumCoordinates > 2))
		{
			// Two ends plus two points for each inner corner: for example, 4 coordinates give 2 +
			// 2*2 = 6 points. With 2 or fewer coordinates nothing changes.
			Result = 2 * (NumCoordinates - 1);
		}
		return Result;
	}

	protected double[][] GetPointsInEdge(int EdgeIndex, boolean Curved) throws Exception
	{
		double[][]	TheCoordinates = GetCoordinatesInEdge(EdgeIndex);
		double[][]	Result = TheCoordinates;
		int			NumPoints = GetNumPointsInEdge(EdgeIndex, Curved);

		// The counts differ only when curving adds points. Otherwise the coordinates are returned
		// as they are.
		if ((TheCoordinates != null) && (NumPoints != TheCoordinates[0].length))
		{
			// The ends stay; each inner corner is cut at a quarter of the segments around it
			int	NumCoordinates = TheCoordinates[0].length;
			Result = new double[TheCoordinates.length][NumPoints];
			for (int Dimension = 0; Dimension < TheCoordinates.length; Dimension++)
			{
				double[]	Values = TheCoordinates[Dimension];
				int			PointIndex = 0;

				Result[Dimension][PointIndex++] = Values[0];
				for (int i = 1; i < NumCoordinates - 1; i++)
				{
					// For example, the values 0, 4 and 8 become 0, 3, 5 and 8.
					Result[Dimension][PointIndex++] = 0.75 * Values[i] + 0.25 * Values[i - 1];
					Result[Dimension][PointIndex++] = 0.75 * Values[i] + 0.25 * Values[i + 1];
				}
				Result[Dimension][PointIndex++] = Values[NumCoordinates - 1];
			}
		}
		return Result;
	}

	//===========================================================================
	// Painting
	public void PaintHandles(STView TheView) throws Exception
	{
	}

	public void PaintHandlesForEdges(STView TheView, int[] EdgeIndexes) throws Exception
	{
		if (EdgeIndexes != null)
		{
			for (int i = 0; i < EdgeIndexes.length; i++)
			{
				PaintEdgeHandles(TheView, EdgeIndexes[i]);
			}
		}
	}

	/**
	 * Paints a filled mark on the selected coordinate, or on the middle of the selected segment
	 */
	protected void PaintSelectedHandle(STView TheView) throws Exception
	{
		STEdgeSelection	TheSelection = GetSelection();

		if ((TheSelection != null) && (TheSelection.GetEdgeIndex() != -1))
		{
			double[][]	TheCoordinates = GetCoordinatesInEdge(TheSelection.GetEdgeIndex());

			if (TheCoordinates != null)
			{
				double	X = 0, Y = 0;
				boolean	Found = false;
				int		CoordinateIndex = TheSelection.GetCoordinateIndex();
				int		SegmentIndex = TheSelection.GetSegmentIndex();

				// The coordinate is tested before the segment. An index outside the edge paints
				// nothing.
				if ((CoordinateIndex >= 0) && (CoordinateIndex < TheCoordinates[0].length))
				{
					X = TheCoordinates[0][CoordinateIndex];
					Y = TheCoordinates[1][CoordinateIndex];
					Found = true;
				}
				else if ((SegmentIndex >= 0) && (SegmentIndex + 1 < TheCoordinates[0].length))
				{
					// The mark sits at the middle of the segment, from coordinate SegmentIndex to
					// SegmentIndex+1.
					X = (TheCoordinates[0][SegmentIndex] + TheCoordinates[0][SegmentIndex + 1]) / 2;
					Y = (TheCoordinates[1][SegmentIndex] + TheCoordinates[1][SegmentIndex + 1]) / 2;
					Found = true;
				}
				if (Found == true)
				{
					STStyle	OldStyle = TheView.GetStyle();
					TheView.SetStyle(new STStyle(Color.BLACK, GetRegions().GetSelectionColor()));
					TheView.PaintRefMark(STPolyUtil.MARK_TYPE.SQUARE, TheView.GetRefWidthFromPixelWidth(8.0), X, Y, 0);
					TheView.SetStyle(OldStyle);
				}
			}
		}
	}

	//===========================================================================
	// Events
	public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception
	{
		return false;
	}

	public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception
	{
		return false;
	}

	public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception
	{
		return false;
	}

	public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception
	{
		return false;
	}
}
