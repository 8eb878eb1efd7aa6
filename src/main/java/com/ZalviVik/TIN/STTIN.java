/*
 * Builds and paints a triangulated surface stored as index arrays: vertices by coordinate, edges
 * as pairs of vertex indexes, and triangles as triples of edge indexes. SetRegion_mine fills all
 * three from one polygon of a region, and the Set methods accept prebuilt arrays. UpdateBounds
 * derives the extent from the vertices, and Paint walks triangles, then edges, back to vertex
 * coordinates.
 */
package com.ZalviVik.TIN;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STArray;
import com.ZalviVik.Vector.STRegion;

import java.awt.Color;

public class STTIN extends STItem {
	/**
	 * Parallel coordinate arrays indexed by vertex; VertexZs may be null for flat data.
	 */
	private double[] VertexXs = null;
	private double[] VertexYs = null;
	private double[] VertexZs = null;
	private int NumVertices = 0;
	
	/**
	 * Edge i runs from StartNodeIndexes[i] to EndNodeIndexes[i].
	 */
	private int[] StartNodeIndexes = null;
	private int[] EndNodeIndexes = null;
	private int NumEdges = 0;
	
	/**
	 * Triangle i is made of edges TriangleEdgeIndexes1[i], 2[i] and 3[i].
	 */
	private int[] TriangleEdgeIndexes1 = null;
	private int[] TriangleEdgeIndexes2 = null;
	private int[] TriangleEdgeIndexes3 = null;
	private int NumTriangles = 0;
	
	/**
	 * Replaces the arrays without copying, so it must come before any AddEdge and after resetting
	 * NumEdges.
	 */
	private void SetMaxEdges(int NewMax) {
		StartNodeIndexes = new int[NewMax];
		EndNodeIndexes = new int[NewMax];
	}
	
	/**
	 * Does not grow the arrays, so capacity must come from SetMaxEdges. Returns the new edge's
	 * index.
	 */
	private int AddEdge(int StartNodeIndex, int EndNodeIndex) {
		StartNodeIndexes[NumEdges] = StartNodeIndex;
		EndNodeIndexes[NumEdges] = EndNodeIndex;
		NumEdges++;
		return NumEdges - 1;
	}
	
	private void SetMaxTriangles(int NewMax) {
		TriangleEdgeIndexes1 = new int[NewMax];
		TriangleEdgeIndexes2 = new int[NewMax];
		TriangleEdgeIndexes3 = new int[NewMax];
	}
	
	private void AddTriangle(int EdgeIndex1, int EdgeIndex2, int EdgeIndex3) {
		TriangleEdgeIndexes1[NumTriangles] = EdgeIndex1;
		TriangleEdgeIndexes2[NumTriangles] = EdgeIndex2;
		TriangleEdgeIndexes3[NumTriangles] = EdgeIndex3;
		NumTriangles++;
	}
	
	private void Tessellate() {
		STArray<STFace> NewFaces = null;
		int NewNumFaces = 0;		
	}
	@Override
	public void UpdateBounds() throws Exception {
		if(GetBoundsDirty()) {
			if(VertexXs != null && VertexXs.length > 0) {
				double MinX = VertexXs[0];
				double MaxX = VertexXs[0];
				double MinY = VertexYs[0];
				double MaxY = VertexYs[0];
				double MinZ = 0;
				double MaxZ = 0;
				
				if(VertexZs != null) {
					MinZ = VertexZs[0];
					MaxZ = VertexZs[0];						
				}
				
				for(int i = 1; i < NumVertices; i++) {
					if(VertexXs[i] < MinX) {
						MinX = VertexXs[i];
					}
					
					if(VertexXs[i] > MaxX) {
						MaxX = VertexXs[i];
					}	
					
					if(VertexYs[i] < MinY) {
						MinY = VertexYs[i];
					}
					
					if(VertexYs[i] > MaxY) {
						MaxY = VertexYs[i];
					}
					
					if(VertexZs != null) {
						if(VertexZs[i] < MinZ) {
							MinZ = VertexZs[i];
						}
						
						if(VertexZs[i] > MaxZ) {
							MaxZ = VertexZs[i];
						}
					}
				}
				
				STBounds TheBounds = null;
				if(VertexZs == null) {
					TheBounds = new STBounds(MinX, MaxY, MaxX - MinX, MinY - MaxY);
				}
				else {
					TheBounds = new STBounds(MinX, MaxY, MinZ, MaxX - MinX, MinY - MaxY, MaxZ - MinZ);
				}
				SetBounds(TheBounds);
			}
			else {
				SetBounds(null);
			}
		}
		
	}	
	
	@Override
	public void SetBoundsDirty() throws Exception {
		super.SetBoundsDirty();
	}
	



	public STTIN() throws Exception {
		
	}
	
	/**
	 * Fills every triangle in red, then draws every edge over it in blue, in 2D only.
	 */
	public void Paint(STView TheView, STPainter ThePainter) throws Exception {
		double[] RefXs = new double[3];
		double[] RefYs = new double[3];
		double[] RefZs = null;
		
		//TODO fix style
		
		STStyle TheStyle = new STStyle();
		TheStyle.SetHasFill(true);
		TheStyle.SetFillColor(Color.RED);
		
		TheView.SetStyle(TheStyle);
		
		for(int i = 0; i < NumTriangles; i++) {
			int EdgeIndex1 = TriangleEdgeIndexes1[i];
			int StartNodeIndex1 = StartNodeIndexes[EdgeIndex1];
			int EndNodeIndex1 = EndNodeIndexes[EdgeIndex1];
			
			RefXs[0] = VertexXs[StartNodeIndex1];
			RefYs[0] = VertexYs[StartNodeIndex1];
			
			RefXs[1] = VertexXs[EndNodeIndex1];
			RefYs[1] = VertexYs[EndNodeIndex1];
			
			int EdgeIndex2 = TriangleEdgeIndexes2[i];
			int StartNodeIndex2 = StartNodeIndexes[EdgeIndex2];
			int EndNodeIndex2 = EndNodeIndexes[EdgeIndex2];
			
			// The third corner is whichever end of edge 2 is not on edge 1. With edge 1 (0,1) and
			// edge 2 (1,2), node 2 is chosen.
			if(StartNodeIndex2 != StartNodeIndex1 && StartNodeIndex2 != EndNodeIndex1) {
				RefXs[2] = VertexXs[StartNodeIndex2];
				RefYs[2] = VertexYs[StartNodeIndex2];
			}
			else {
				RefXs[2] = VertexXs[EndNodeIndex2];
				RefYs[2] = VertexYs[EndNodeIndex2];				
			}
			
			TheView.FillRefConvexPolygon(RefXs, RefYs, RefZs, 3, 1.0);	
		}
		
		TheStyle.SetFillColor(Color.BLUE);
		TheView.SetStyle(TheStyle);
		
		for(int i = 0; i < NumEdges; i++) {
			int StartNodeIndex1 = StartNodeIndexes[i];
			int EndNodeIndex1 = EndNodeIndexes[i];
			TheView.DrawRefLine(VertexXs[StartNodeIndex1], VertexYs[StartNodeIndex1], 
					                                           VertexXs[EndNodeIndex1], VertexYs[EndNodeIndex1]);			
		}
	}
	
	//todo assumes z = 0 all points, need to deal holes? assumes hole points listed in vertex (normal reversed?)
	public void SetRegion_mine(STRegion TheRegion, int AreaIndex) throws Exception {
		// Reads the region's first ring as the boundary. It links the ring with edges 0..n-1 and
		// then folds it: each pass pairs neighbouring edges of the current chain into a triangle
		// closed by a chord. The chords, plus any odd edge left over, become the next chain. For
		// n=5, pass one makes chords 5 (0,2) and 6 (2,4) and carries edge 4, and the chain {5,6,4}
		// closes as the last triangle.
		double[] Xs = TheRegion.GetCoordinateValuesInPoly(AreaIndex, 0, 0);
		double[] Ys = TheRegion.GetCoordinateValuesInPoly(AreaIndex, 0, 1);
		TheRegion.GetCoordinateValuesInPoly(AreaIndex, 0, 2);
		
		//copy vertices
		
		VertexXs = Xs.clone();
		VertexYs = Ys.clone();
		//TODO VertexZs
		NumVertices = Xs.length;
		
		int NumNodes = Xs.length;//for now single area without holes?
		
		 // Counts are reset before sizing, because AddEdge and AddTriangle write at the current
		 // count.
		 NumEdges = 0;
		 SetMaxEdges(NumNodes * 2); //Max possible edges
		 
		//add external edges
		for(int i = 0; i < NumNodes - 1; i++) {
			AddEdge(i, i + 1);
		}
		
		AddEdge(NumNodes - 1, 0);
		
		NumTriangles = 0;
		SetMaxTriangles(NumNodes * 2);
		
		// The chain starts as the boundary edges, whose indexes equal their positions.
		int[]CurrentEdgeIndexes = new int[NumNodes];
		
		for(int Index = 0; Index < NumNodes; Index++) {
			CurrentEdgeIndexes[Index] = Index;
		}
		
		int NumCurrentEdgeIndexes = NumNodes;
		
		int[] NewEdgeIndexes = new int[NumNodes];
		int NumNewEdgeIndexes = 0;
		
		int Count = 0;

		// Stops once three edges remain or after 100 passes.
		while(NumCurrentEdgeIndexes > 3 && Count < 100) {
			int CurrentEdgeIndex = 0;
			
			while(CurrentEdgeIndex < NumCurrentEdgeIndexes - 1) {
				int FirstEdgeIndex = CurrentEdgeIndexes[CurrentEdgeIndex];
				int SecondEdgeIndex = CurrentEdgeIndexes[CurrentEdgeIndex + 1];
				
				int StartNodeIndex = StartNodeIndexes[FirstEdgeIndex];
				int EndNodeIndex = EndNodeIndexes[SecondEdgeIndex];
				
				// The chord runs start-to-end, so the chords keep the boundary's direction.
				int ThirdEdgeIndex = AddEdge(StartNodeIndex, EndNodeIndex);
				
				AddTriangle(FirstEdgeIndex, SecondEdgeIndex, ThirdEdgeIndex);
				NewEdgeIndexes[NumNewEdgeIndexes] = ThirdEdgeIndex;
				NumNewEdgeIndexes++;				
				CurrentEdgeIndex += 2;
			}
			
			// An odd-length chain leaves its last edge unpaired, and it is carried to the next
			// pass unchanged.
			if(CurrentEdgeIndex == NumCurrentEdgeIndexes - 1) {
				NewEdgeIndexes[NumNewEdgeIndexes] =  CurrentEdgeIndexes[NumCurrentEdgeIndexes - 1];
				NumNewEdgeIndexes++;	
			}
			
			CurrentEdgeIndexes = NewEdgeIndexes;
			NumCurrentEdgeIndexes = NumNewEdgeIndexes;
			// A fresh array is needed because the old one is now referenced as the current chain.
			NewEdgeIndexes = new int[NumNodes];
			NumNewEdgeIndexes = 0;
			Count++;
		}
		
		// A final chain of two edges, as a square leaves, adds no triangle here.
		if(NumCurrentEdgeIndexes == 3) {
			AddTriangle(CurrentEdgeIndexes[0], CurrentEdgeIndexes[1], CurrentEdgeIndexes[2]);
		}
		
		// Flags the bounds so that UpdateBounds rebuilds them from the new vertices.
		SetBoundsDirty();
	}
	
	
	
	
	/**
	 * Arrays are adopted, not copied. A null VertexZs makes UpdateBounds build 2D bounds.
	 */
	public void SetVertices(double[] NewVertexXs, double[] NewVertexYs, double[] NewVertexZs, int NewNumVertices) {
		VertexXs = NewVertexXs;
		VertexYs = NewVertexYs;
		VertexZs = NewVertexZs;
		NumVertices = NewNumVertices;
	}
	
	public void SetEdges(int[] NewStartNodeIndexes, int[] NewEndNodeIndexes, int NewNumEdges) {
		StartNodeIndexes = NewStartNodeIndexes;
		EndNodeIndexes = NewEndNodeIndexes;
		NumEdges = NewNumEdges;
	}
	
	/**
	 * Entries index the edge arrays, so SetEdges must describe the same mesh.
	 */
	public void SetTriangles(int[] NewTriangleEdgeIndexes1, int[] NewTriangleEdgeIndexes2, int[] NewTriangleEdgeIndexes3, int NewNumTriangles) {
		TriangleEdgeIndexes1 = NewTriangleEdgeIndexes1;
		TriangleEdgeIndexes2 = NewTriangleEdgeIndexes2;
		TriangleEdgeIndexes3 = NewTriangleEdgeIndexes3;
		NumTriangles = NewNumTriangles;
	}
}
