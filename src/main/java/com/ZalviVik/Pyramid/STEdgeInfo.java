/*
 * Accumulates edge indexes in a growable int array, together with a flag that can be set but never
 * cleared.
 */
package com.ZalviVik.Pyramid;

import com.ZalviVik.Utility.STArrayUtil;

public class STEdgeInfo {
	private int[] EdgeIndexes;
	private int NumEdgeIndexes = 0;
	private boolean EdgeContainedInTile = false;
    
	public void AddEdgeIndex(int NewEdgeIndex){
		if (EdgeIndexes==null){
			EdgeIndexes = new int[10];
		}

		if (EdgeIndexes.length==NumEdgeIndexes){
			EdgeIndexes = STArrayUtil.ResizeArray(EdgeIndexes, EdgeIndexes.length*2);
		}
		
		EdgeIndexes[NumEdgeIndexes] = NewEdgeIndex;
		NumEdgeIndexes++;
	}
	
	/**
	 * Returns the backing array itself. It is null before the first add and may be longer than
	 * GetNumEdgeIndexes.
	 */
	public int[] GetEdgeIndexes(){
		return EdgeIndexes;
	}
	
	public int GetNumEdgeIndexes(){
		return NumEdgeIndexes;
	}
	
	public void SetEdgeContainedInTile(boolean New){
		if (New==true){
			EdgeContainedInTile = New;
		}
	}

	public boolean GetEdgeContainedInTile(){
		return EdgeContainedInTile;
	}
}
