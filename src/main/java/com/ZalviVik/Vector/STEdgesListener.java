package com.ZalviVik.Vector;

/**
 * Told when an edge's coordinates change or an edge is removed, so that the polys using the
 * edge can update.
 */
public interface STEdgesListener
{
	/**
	 * EdgeIndex is the index of the edge whose coordinates changed.
	 */
	public void EdgeChanged(int EdgeIndex) throws Exception;

	/**
	 * EdgeIndex is the index of the edge that was removed.
	 */
	public void EdgeRemoved(int EdgeIndex) throws Exception;
}
