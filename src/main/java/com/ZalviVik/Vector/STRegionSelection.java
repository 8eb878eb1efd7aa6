package com.ZalviVik.Vector;

/**
 * Indexes of a selected part of a regions layer: region, area, poly and the index of an edge
 * index within the poly. An index of -1 is not selected; the finest index set tells what is
 * selected.
 */
public class STRegionSelection
{
	/**
	 * A value of -1 means the index is not set. SelectPoly leaves EdgeIndexIndex at -1, so
	 * PolySelected is true for its result.
	 */
	private int	RegionIndex = -1;
	private int	AreaIndex = -1;
	private int	PolyIndex = -1;
	private int	EdgeIndexIndex = -1;

	public static STRegionSelection SelectPoly(int RegionIndex, int AreaIndex, int PolyIndex)
	{
		STRegionSelection	Result = new STRegionSelection();

		Result.RegionIndex = RegionIndex;
		Result.AreaIndex = AreaIndex;
		Result.PolyIndex = PolyIndex;
		return Result;
	}

	public boolean equals(Object TheTarget)
	{
		boolean	Result = false;

		if (TheTarget instanceof STRegionSelection)
		{
			STRegionSelection	Target = (STRegionSelection)TheTarget;

			Result = (RegionIndex == Target.RegionIndex) && (AreaIndex == Target.AreaIndex)
				&& (PolyIndex == Target.PolyIndex) && (EdgeIndexIndex == Target.EdgeIndexIndex);
		}
		return Result;
	}

	public int hashCode()
	{
		// Uses the same four fields as equals, so equal selections hash alike. With every index at
		// -1 the result is -30784.
		return ((RegionIndex * 31 + AreaIndex) * 31 + PolyIndex) * 31 + EdgeIndexIndex;
	}

	public boolean AreaSelected()
	{
		// Does not look at EdgeIndexIndex; only PolyIndex must be -1.
		return (AreaIndex != -1) && (PolyIndex == -1);
	}

	public boolean PolySelected()
	{
		return (PolyIndex != -1) && (EdgeIndexIndex == -1);
	}

	public boolean EdgeIndexSelected()
	{
		return (EdgeIndexIndex != -1);
	}

	public int GetRegionIndex() { return RegionIndex; }
	public void SetRegionIndex(int New) { RegionIndex = New; }
	public int GetAreaIndex() { return AreaIndex; }
	public void SetAreaIndex(int New) { AreaIndex = New; }
	public int GetPolyIndex() { return PolyIndex; }
	public void SetPolyIndex(int New) { PolyIndex = New; }
	public int GetEdgeIndexIndex() { return EdgeIndexIndex; }
	public void SetEdgeIndexIndex(int New) { EdgeIndexIndex = New; }
}
