/*
 * Records which edge is picked and, optionally, which coordinate or segment of it. The three
 * static factories are the only way the indexes get set, and each starts from SelectEdge, so an
 * index it does not set stays -1.
 */
package com.ZalviVik.Vector;

/**
 * A selected edge, or a coordinate or segment within it. Segment i runs from coordinate i to
 * coordinate i+1. An index of -1 is not selected.
 */
public class STEdgeSelection
{
	private int	EdgeIndex = -1;
	private int	CoordinateIndex = -1;
	private int	SegmentIndex = -1;

	public static STEdgeSelection SelectEdge(int EdgeIndex)
	{
		STEdgeSelection	Result = new STEdgeSelection();

		Result.EdgeIndex = EdgeIndex;
		return Result;
	}

	public static STEdgeSelection SelectCoordinate(int EdgeIndex, int CoordinateIndex)
	{
		STEdgeSelection	Result = SelectEdge(EdgeIndex);

		Result.CoordinateIndex = CoordinateIndex;
		return Result;
	}

	public static STEdgeSelection SelectSegment(int EdgeIndex, int SegmentIndex)
	{
		STEdgeSelection	Result = SelectEdge(EdgeIndex);

		Result.SegmentIndex = SegmentIndex;
		return Result;
	}

	public boolean equals(Object TheTarget)
	{
		boolean	Result = false;

		if (TheTarget instanceof STEdgeSelection)
		{
			STEdgeSelection	Target = (STEdgeSelection)TheTarget;

			Result = (EdgeIndex == Target.EdgeIndex) && (CoordinateIndex == Target.CoordinateIndex)
				&& (SegmentIndex == Target.SegmentIndex);
		}
		return Result;
	}

	public int hashCode()
	{
		// Mixes the same three indexes that equals compares, so equal selections hash alike; edge
		// 2, coordinate 3, no segment gives (2*31+3)*31-1 = 2014.
		return (EdgeIndex * 31 + CoordinateIndex) * 31 + SegmentIndex;
	}

	/**
	 * The factories set either a coordinate or a segment, never both, so this and SegmentSelected
	 * are not both true for a selection made by them.
	 */
	public boolean CoordinateSelected()
	{
		return (CoordinateIndex != -1);
	}

	public boolean SegmentSelected()
	{
		return (SegmentIndex != -1);
	}

	public int GetEdgeIndex() { return EdgeIndex; }
	public int GetCoordinateIndex() { return CoordinateIndex; }
	public int GetSegmentIndex() { return SegmentIndex; }
}
