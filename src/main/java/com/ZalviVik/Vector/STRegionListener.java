package com.ZalviVik.Vector;

/**
 * Told about changes of the edges and of the selection of a set of regions (the regions layer
 * that holds them).
 */
public interface STRegionListener
{
	/**
	 * Index is the slot that the new region was placed in.
	 */
	public void RegionInserted(int Index) throws Exception;

	public void EdgeChanged(int EdgeIndex) throws Exception;

	public void EdgeRemoved(int EdgeIndex) throws Exception;

	public void SetSelection(STRegionSelection NewSelection) throws Exception;

	public void SetSelection(STEdgeSelection NewSelection) throws Exception;

	/**
	 * RowsSelected may be null, which means the container has been unselected.
	 */
	public void SetSelectedRegions(int[] RowsSelected) throws Exception;
}
