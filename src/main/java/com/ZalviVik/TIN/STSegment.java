/*
 * Holds one edge as a start and an end node index, fixed when it is built.
 */
package com.ZalviVik.TIN;

public class STSegment {
	private int StartNodeIndex = -1;
	private int EndNodeIndex = -1;
	
	public STSegment(int NewStartNodeIndex, int NewEndNodeIndex) {
		StartNodeIndex = NewStartNodeIndex;
		EndNodeIndex = NewEndNodeIndex;
	}
	
	public int GetStartNodeIndex() {
		return StartNodeIndex;
	}
	
	public int GetEndNodeIndex() {
		return EndNodeIndex;
	}
}
