/*
 * Keeps a growable list of edge indexes for one face. Storage starts at four slots and doubles
 * when full, and NumEdges counts how many slots are in use.
 */
package com.ZalviVik.TIN;

public class STFace {
	private static int START_NUM = 4;
	
	private int[] EdgeIndexes = null;
	private int NumEdges = 0;
	
	
	/**
	 * Appends and returns the slot used. The fifth add finds 4 == length, copies into an 8-slot
	 * array, writes slot 4 and returns 4.
	 */
	public int AddEdgeIndex(int EdgeIndex) {
		int Result;
		
		if(EdgeIndexes == null) {
			EdgeIndexes = new int[START_NUM];
		}
		
		if(NumEdges == EdgeIndexes.length) {
			int[] Temp = new int[EdgeIndexes.length * 2];
						
			for(int i = 0; i < NumEdges; i++) {
				Temp[i] = EdgeIndexes[i];
			}
			
			EdgeIndexes = Temp;
		}
		
		EdgeIndexes[NumEdges] = EdgeIndex;
		
		NumEdges++;
		Result = NumEdges - 1;
		return Result;
	}
	
	public void DeleteEdgeIndex(int Index) {
		
	}
	
	public int GetNumEdgeIndexes() {
		return NumEdges;
	}
	
	public int GetEdgeIndex(int Index) {
		return EdgeIndexes[Index];
	}	
	
	/**
	 * Adopts the caller's array as is, so NewNumEdges must not exceed its length.
	 */
	public void SetEdgeIndexes(int[] NewEdgeIndexes, int NewNumEdges) {
		EdgeIndexes = NewEdgeIndexes;
		NumEdges = NewNumEdges;
	}
	
	/**
	 * May be longer than GetNumEdgeIndexes(); only the first NumEdges slots are filled.
	 */
	public int[] GetEdgeIndexes() {
		return EdgeIndexes;
	}	
}
