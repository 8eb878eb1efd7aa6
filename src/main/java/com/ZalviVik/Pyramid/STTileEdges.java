package com.ZalviVik.Pyramid;

import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Painter.STPainter;

import java.io.DataOutputStream;

public class STTileEdges implements Cloneable
{
	private STTileEdge[] TheEdges;
	private int NumEdges;

    private final STTile TheParent;

    public enum FIND 
    {
    NEXT_GREATER_THAN_CURRENT,
    NEXT_LESS_THAN_CURRENT,
    MAXIMUM,
    MINIMUM
    };

    //This function returns the index of the next edge.  The function only looks at edges on the same side
	private int FindNextEdge(com.ZalviVik.Pyramid.STTile.TILE_SIDE TheSide,double CurrentValue,FIND Find,int FirstEdgeIndex,int[] PossibleEdgeIndexes,boolean[] NewEdgeDirections,int NumPossibleEdgeIndexes)
    {
    	// Returns -1 when no unprocessed edge on TheSide qualifies.
    	int TargetEdgeIndex = -1;
    	double PotentialValue = 0.0;
        //Loop through all the edges
        for (int i=0;i<NumPossibleEdgeIndexes;i++)
        {
        	int EdgeIndex = PossibleEdgeIndexes[i];
        	boolean EdgeDirection = NewEdgeDirections[i];
            STTileEdge TheTargetEdge = TheEdges[EdgeIndex];
            //Make sure the target edge isn't processed.  Also, make sure we can process the first edge again in case it isn't connected to others
            if (!TheTargetEdge.GetProcessed() || (EdgeIndex == FirstEdgeIndex))
            {
            	boolean SidesMatch = false;
                // A forward edge enters the tile at its StartSide and first coordinate. A reversed
                // edge enters at its EndSide and last coordinate.
                if (EdgeDirection)
                {
                	if (TheTargetEdge.StartSide == TheSide)
                	{
                		SidesMatch = true;
                	}
                }
                else
                {
                	if (TheTargetEdge.EndSide == TheSide)
                	{
                		SidesMatch = true;
                	}
                }
                if (SidesMatch)
                {
                    int CoordinateIndex = 0;
                    if (!EdgeDirection)
                    {
                    	CoordinateIndex = TheTargetEdge.GetNumCoordinates()-1;
                    }
                    //get the value to compare
                    double CoordinateValue;
                    // On a horizontal side the position along the side is X; on any other side it
                    // is Y.
                    if (TheSide.Horizontal)
                    {
                    	CoordinateValue = TheTargetEdge.GetX(CoordinateIndex);
                    }
                    else
                    {
                        CoordinateValue = TheTargetEdge.GetY(CoordinateIndex);
                    }
                    //do the comparison
                    switch (Find)
                    {
                        // This keeps the smallest value strictly greater than CurrentValue. Equal
                        // values are skipped, and among ties the first edge in the list wins. For
                        // example, with CurrentValue 5 and candidates 7, 6 and 9, the result is
                        // the edge at 6.
                        case NEXT_GREATER_THAN_CURRENT:
                        	if (CoordinateValue > CurrentValue)
                        	{
	                            if (TargetEdgeIndex == -1)
	                            {
									PotentialValue = CoordinateValue;
									TargetEdgeIndex = EdgeIndex;
	                            }
	                            else if (CoordinateValue < PotentialValue)
	                            {
	                            	PotentialValue = CoordinateValue;
									TargetEdgeIndex = EdgeIndex;
	                            }
                        	}
                            break;
                        // This keeps the largest value strictly less than CurrentValue.
                        case NEXT_LESS_THAN_CURRENT:
                        	if (CoordinateValue < CurrentValue)
                        	{
	                            if (TargetEdgeIndex == -1)
	                            {
									PotentialValue = CoordinateValue;
									TargetEdgeIndex = EdgeIndex;
	                            }
	                            else if (CoordinateValue > PotentialValue)
	                            {
									PotentialValue = CoordinateValue;
									TargetEdgeIndex = EdgeIndex;
	                            }
                        	}
                            break;
                        // MAXIMUM and MINIMUM ignore CurrentValue. They pick the extreme entry
                        // point on the side.
                        case MAXIMUM:
                            if (TargetEdgeIndex == -1)
                            {
								PotentialValue = CoordinateValue;
								TargetEdgeIndex = EdgeIndex;
                            }
                            else if (CoordinateValue > PotentialValue)
                            {
								PotentialValue = CoordinateValue;
								TargetEdgeIndex = EdgeIndex;
                            }
                            break;
                        case MINIMUM:
                            if (TargetEdgeIndex == -1)
                            {
								PotentialValue = CoordinateValue;
								TargetEdgeIndex = EdgeIndex;
                            }
                            else if (CoordinateValue < PotentialValue)
                            {
								PotentialValue = CoordinateValue;
								TargetEdgeIndex = EdgeIndex;
                            }
                            break;
                    }
                }
            }
        }
        return TargetEdgeIndex;
    }
	
    @Override
	public Object clone() 
	{
		STTileEdges TheClone = null;
		
		try
    	{
			TheClone = (STTileEdges)super.clone();
			
			//fill up the array here
			if (TheEdges != null)
			{
				// The cloned array is sized to NumEdges, not to the source capacity. The next
				// AddEdge on the clone therefore grows it straight away.
				TheClone.TheEdges = new STTileEdge[NumEdges];
				for (int Row=0;Row<NumEdges;Row++)
				{
					STTileEdge TheArea = TheEdges[Row];
					// Each edge is cloned, so the copy does not share STTileEdge objects with the
					// source.
					TheClone.TheEdges[Row] = (STTileEdge)TheArea.clone();
				}
			}
    	}
    	catch(Exception e)
    	{
    		STReport.Error(e);
    	}
    	// Returns null if cloning failed; the error is reported, not thrown.
    	return TheClone;
	}

    public STTileEdges(STTile NewParent)
    {
    	TheParent = NewParent;
    }

    public STTile GetParent()
    {
    	return TheParent;
    }
	
	public int AddEdge(double Xs[],double Ys[],int NumCoordinates,STTile.TILE_SIDE StartSide,STTile.TILE_SIDE EndSide,boolean Closed) throws Exception
	{
		//If an edge array doesn't already exist, allocate an array
		if (TheEdges == null)
		{
			TheEdges = new STTileEdge[1];
		}
				
		// The capacity doubles when the array is full, growing 1, 2, 4, 8 and so on. Existing edge
		// references are copied over, not cloned.
		if (NumEdges == TheEdges.length)
		{
			//reallocate array and copy edges over to new array
			STTileEdge[] NewEdges = new STTileEdge[TheEdges.length*2];
			for (int i=0;i<NumEdges;i++)
			{
				NewEdges[i] = TheEdges[i];
			}
			TheEdges = NewEdges;
		}

		// The slot at NumEdges should be empty after growth or DeleteEdges. A filled slot means
		// the count and the array have drifted apart.
		if (TheEdges[NumEdges] != null)
		{
			throw new Exception("Edge already allocated");
		}

		//Allocate a new STTileEdge
		TheEdges[NumEdges] = new STTileEdge(this,Closed);
		TheEdges[NumEdges].StartSide = StartSide;
		TheEdges[NumEdges].EndSide = EndSide;
        // This block only reads Xs[0]. An empty Xs array throws here before SetCoordinates is
        // reached.
        if (Double.isNaN(Xs[0]))
        {
        	int Deb = 12; //added to allow a breakpoint to be placed
        }
		TheEdges[NumEdges].SetCoordinates(Xs,Ys,NumCoordinates);
		TheEdges[NumEdges].SetProcessed(false);
						
		//increment number of edges
		NumEdges++;
		
		// Returns the index of the new edge, which is also the index CreatePolygonsFromEdges
		// expects in NewEdgeIndexes.
		return NumEdges-1;
	}

    public STTileEdge GetEdge(int Index)
    {
    	// Returns null when no edges have been added. Otherwise an Index outside the array throws.
    	STTileEdge Result = null;
    	
    	if (TheEdges == null)
    	{
    		int Deb = 12; //added to allow a breakpoint to be placed
    	}
    	else
    	{
    		Result = TheEdges[Index];
    	}
    	return Result;
    }

    public void DeleteEdges() throws Exception
    {
		// This drops the whole array, so the next AddEdge starts again at a capacity of 1.
		TheEdges = null;
		NumEdges = 0;
    }
    
	public int GetMaxEdges()
	{
		int Result = 0;
		
		if (TheEdges != null)
		{
			Result = TheEdges.length;
		}
		return Result;
	}

	public int GetNumEdges()
	{
		return NumEdges;
	}

	//The goal of this function is to go through all the edges and make sure the coordinates are as simple as possible
	public void SimplifyCoordinates()
	{
		// This assumes slots 0 to NumEdges-1 are all filled, which AddEdge guarantees.
		for (int i=0;i<NumEdges;i++)
		{
			TheEdges[i].SimplifyCoordinates();
		}	
	}

	//This structure is used when making areas from edges
	private class TempEdgeInfo
	{
		public int IndexToEdgeIndex;
		public int EdgeIndex;
		public STTileEdge TheEdge;
		public boolean Forward;
		STTile.TILE_SIDE FirstSide;
		STTile.TILE_SIDE LastSide;
		double FirstX;
		double FirstY;
		double LastX;
		double LastY;
	}
	
	private TempEdgeInfo GetEdgeInfo(int IndexToEdgeIndex,int[] NewEdgeIndexes,boolean[] NewEdgeDirections)
	{
		TempEdgeInfo Result = null;
		// IndexToEdgeIndex indexes NewEdgeIndexes, not TheEdges. The two indexes differ and are
		// both stored in the result.
		int EdgeIndex = NewEdgeIndexes[IndexToEdgeIndex];
    	STTileEdge TheEdge = TheEdges[EdgeIndex];
    		
    	if (TheEdge != null)
    	{
    		Result = new TempEdgeInfo();
    		Result.IndexToEdgeIndex = IndexToEdgeIndex;
    		Result.EdgeIndex = EdgeIndex;
    		Result.TheEdge = TheEdge;
    		Result.Forward = NewEdgeDirections[IndexToEdgeIndex];
    			
    		// First and Last are given in travel order. For a reversed edge they swap the edge's
    		// stored start and end.
    		if (Result.Forward)
    		{
    			Result.FirstSide = TheEdge.StartSide;
        		Result.LastSide = TheEdge.EndSide;
    			Result.FirstX = TheEdge.GetX(0);
    			Result.FirstY = TheEdge.GetY(0);
    			Result.LastX = TheEdge.GetX(TheEdge.GetNumCoordinates()-1);
    			Result.LastY = TheEdge.GetY(TheEdge.GetNumCoordinates()-1);
    		}
    		else
    		{
    			Result.FirstSide = TheEdge.EndSide;
        		Result.LastSide = TheEdge.StartSide;
    			Result.FirstX = TheEdge.GetX(TheEdge.GetNumCoordinates()-1);
    			Result.FirstY = TheEdge.GetY(TheEdge.GetNumCoordinates()-1);
    			Result.LastX = TheEdge.GetX(0);
    			Result.LastY = TheEdge.GetY(0);
    		}
    	}
    	return Result;
	}
	
	private TempEdgeInfo GetEdgeInfoFromEdgeIndex(int TargetEdgeIndex,int[] NewEdgeIndexes,boolean[] NewEdgeDirections) throws Exception
	{
		//find the target index
		int TempEdgeIndexIndex = -1;	//used to double check the edges
		// If the same edge index appears twice, the last position is used.
		for (int j=0;j<NewEdgeIndexes.length;j++)
		{
			if (NewEdgeIndexes[j] == TargetEdgeIndex)
			{
				TempEdgeIndexIndex = j;
			}
		}
		if (TempEdgeIndexIndex == -1)
		{
			throw new Exception("Sory, could not find edge index");
		}
		TempEdgeInfo TheEdgeInfo = GetEdgeInfo(TempEdgeIndexIndex,NewEdgeIndexes,NewEdgeDirections);
		return TheEdgeInfo;
	}

	
	private int AddEdgeIndexToPolyEdgeIndexes(TempEdgeInfo FirstEdgeInfo,int NumEdgeIndexes,int[] PolyEdgeIndexes,boolean[] PolyEdgeDirections)
	{
		//Add the edge to the POLY
		PolyEdgeIndexes[NumEdgeIndexes] = FirstEdgeInfo.EdgeIndex;
		
		// Directions are optional, but indexes are always written. The caller must have room at
		// position NumEdgeIndexes.
		if (PolyEdgeDirections != null)
		{
			PolyEdgeDirections[NumEdgeIndexes] = FirstEdgeInfo.Forward;
		}
		
		//Increment number of edge indexes
		NumEdgeIndexes++;
		return NumEdgeIndexes;
	}
	
	public int CreatePolygonsFromEdges(STTileFeature TheTileFeature,int LayerAreaIndex,int[] NewEdgeIndexes,boolean[] NewEdgeDirections,int NumNewEdgeIndexes,boolean Closed) throws Exception
	{
		// PolyEdgeIndexes has a fixed size of 1000 and holds edge indexes plus corner markers. A
		// polygon needing more entries throws ArrayIndexOutOfBoundsException.
		int[] PolyEdgeIndexes = new int[1000];
		int NumPolysAdded = 0;
		// PolyEdgeDirections stays null when no directions are given.
		// AddEdgeIndexToPolyEdgeIndexes then records indexes only.
		boolean[] PolyEdgeDirections = null;

		if (NewEdgeDirections != null)
		{
			//if the edge directions are valid, allocate an array for them
			PolyEdgeDirections = new boolean[1000];
		}
		
		if ((TheParent.GetZoomLevel() == 6) && (TheParent.GetGlobalColumn() == -20) && (TheParent.GetGlobalRow() == 9))
		{
			int Deb = 12; //used to add a breakpoint
		}

		if ((TheParent.GetZoomLevel() == 4) && (TheParent.GetGlobalColumn() == -8) && (TheParent.GetGlobalRow() == 3))
		{
			int Deb = 12; //used to add a breakpoint
		}
		
		//set all NEW edges to not processed
		for (int i=0;i<NumNewEdgeIndexes;i++)
		{
			int EdgeIndex = NewEdgeIndexes[i];
			TheEdges[EdgeIndex].SetProcessed(false);
		}
		
		//Create an array of all the TEMP edge info
		TempEdgeInfo[] TheEdgeInfos = new TempEdgeInfo[NumNewEdgeIndexes];
		
		// GetEdgeInfo returns null for an empty slot in TheEdges. The loop below dereferences
		// these entries, so every listed index must refer to an existing edge.
		for (int i=0;i<NumNewEdgeIndexes;i++)
		{
			TheEdgeInfos[i] = GetEdgeInfo(i,NewEdgeIndexes,NewEdgeDirections);
		}
		
		//loop through all the new edge indexes.  Starting a polygon with every unprocessed edge
		for (int IndexToFirstEdgeIndex=0;IndexToFirstEdgeIndex<NumNewEdgeIndexes;IndexToFirstEdgeIndex++)
		{
			//Get the index.  This index corresponds to an array of all the edges
			int FirstEdgeIndex = NewEdgeIndexes[IndexToFirstEdgeIndex];
	    	// FirstEdgeIndex is checked against the array capacity, not against NumEdges.
	    	if (FirstEdgeIndex >= TheEdges.length)
	    	{
	    		throw new Exception("Sorry, array overflow on TheEdges array");
	    	}
	    	TempEdgeInfo FirstEdgeInfo = TheEdgeInfos[IndexToFirstEdgeIndex];
			
			//If edge isn't already used, then start building a polygon
			if (!FirstEdgeInfo.TheEdge.GetProcessed())
			{
				//Keep track of the current edge
				TempEdgeInfo CurrentEdgeInfo = FirstEdgeInfo;
				
				//Add the first edge to the polygon
				int NumEdgeIndexes = AddEdgeIndexToPolyEdgeIndexes(FirstEdgeInfo,0,PolyEdgeIndexes,PolyEdgeDirections);

				// Each pass marks the current edge processed, then looks for the next edge
				// starting where it ends. The loop stops when the next edge is the first edge
				// again, or when no next edge is found.
				while (CurrentEdgeInfo != null)
				{
					//Set the next edge index to something we know the next index won't be
					int TargetEdgeIndex = -1;
					
					//Set current edge to processed so we won't try to use it again
					CurrentEdgeInfo.TheEdge.SetProcessed(true);
	                
	            	double CurrentX = CurrentEdgeInfo.LastX;
	            	double CurrentY = CurrentEdgeInfo.LastY;
					
	            	//If edge doesn't have a side, then think about connecting to another edge
	                if (CurrentEdgeInfo.LastSide == com.ZalviVik.Pyramid.STTile.TILE_SIDE.NONE)
	                {
	                	if ((CurrentX == FirstEdgeInfo.FirstX) && (CurrentY == FirstEdgeInfo.FirstY))
	                	{
	                		//If the current edge connects to the FIRST edge index, then make the loop back around
	                		TargetEdgeIndex = FirstEdgeIndex;
	                	}
	                	else
	                	{
							//if edges don't connect, then take an unprocessed edge that matches location
	                		for (int Index=IndexToFirstEdgeIndex;Index<NumNewEdgeIndexes;Index++)
	                		{
	                			int TempEdgeIndex = NewEdgeIndexes[Index];
		                    	if (!TheEdges[TempEdgeIndex].GetProcessed())
		                    	{
		                    		TempEdgeInfo TempEdgeInfo = TheEdgeInfos[Index];
			    					//If edge starts at our current location
				            		if ((CurrentX == TempEdgeInfo.FirstX) && (CurrentY == TempEdgeInfo.FirstY))
	
				                    {
				                    	TargetEdgeIndex = TempEdgeIndex;
				                    }
		                    	}
	                		}
	                	}
	                }
	                else
	                {
	                	//Go looking for the next edge index in a clockwise fashion
		                switch (CurrentEdgeInfo.LastSide)
		                {
		                	case TOP:
			                   TargetEdgeIndex = FindNextEdge(com.ZalviVik.Pyramid.STTile.TILE_SIDE.TOP,CurrentX,FIND.NEXT_GREATER_THAN_CURRENT,FirstEdgeIndex,NewEdgeIndexes,NewEdgeDirections,NumNewEdgeIndexes);
			                   break;
			                case RIGHT:
			                   TargetEdgeIndex = FindNextEdge(com.ZalviVik.Pyramid.STTile.TILE_SIDE.RIGHT,CurrentY,FIND.NEXT_LESS_THAN_CURRENT,FirstEdgeIndex,NewEdgeIndexes,NewEdgeDirections,NumNewEdgeIndexes);
			                   break;
			                case BOTTOM:
			                   TargetEdgeIndex = FindNextEdge(com.ZalviVik.Pyramid.STTile.TILE_SIDE.BOTTOM,CurrentX,FIND.NEXT_LESS_THAN_CURRENT,FirstEdgeIndex,NewEdgeIndexes,NewEdgeDirections,NumNewEdgeIndexes);
			                   break;
			                case LEFT:
							   TargetEdgeIndex = FindNextEdge(com.ZalviVik.Pyramid.STTile.TILE_SIDE.LEFT,CurrentY,FIND.NEXT_GREATER_THAN_CURRENT,FirstEdgeIndex,NewEdgeIndexes,NewEdgeDirections,NumNewEdgeIndexes);
			                   break;
		                }
		                //Wrap around the entire side and come back to where it started
		                com.ZalviVik.Pyramid.STTile.TILE_SIDE CurrentSide = CurrentEdgeInfo.LastSide;
		                // Count caps the corner sweep at four sides, one full turn around the
		                // tile. A tile with no other matching edge therefore ends the sweep with
		                // TargetEdgeIndex still -1 instead of looping forever.
		                int Count = 0;
		                while ((TargetEdgeIndex == -1) && (Count < 4))
		                {
		                    //If you swept all the edges, but haven't found one, then go to the bottom, or right, or the top, or the left
		                    switch (CurrentSide)
		                    {
		                        case TOP:
		                            //If not found, go to top right corner
		    						PolyEdgeIndexes[NumEdgeIndexes++] = -1;
		                            CurrentSide = com.ZalviVik.Pyramid.STTile.TILE_SIDE.RIGHT;
		                            TargetEdgeIndex = FindNextEdge(com.ZalviVik.Pyramid.STTile.TILE_SIDE.RIGHT,0,FIND.MAXIMUM,FirstEdgeIndex,NewEdgeIndexes,NewEdgeDirections,NumNewEdgeIndexes);
		                            break;
		                        case RIGHT:
		                            //If not found, go to bottom right corner
		    						PolyEdgeIndexes[NumEdgeIndexes++] = -2;
		                            CurrentSide = com.ZalviVik.Pyramid.STTile.TILE_SIDE.BOTTOM;
		                            TargetEdgeIndex = FindNextEdge(com.ZalviVik.Pyramid.STTile.TILE_SIDE.BOTTOM,0,FIND.MAXIMUM,FirstEdgeIndex,NewEdgeIndexes,NewEdgeDirections,NumNewEdgeIndexes);
		                            break;
		                        case BOTTOM:
		                            //If not found, go to bottom left corner
		    						PolyEdgeIndexes[NumEdgeIndexes++] = -3;
		                            CurrentSide = com.ZalviVik.Pyramid.STTile.TILE_SIDE.LEFT;
		                            TargetEdgeIndex = FindNextEdge(com.ZalviVik.Pyramid.STTile.TILE_SIDE.LEFT,0,FIND.MINIMUM,FirstEdgeIndex,NewEdgeIndexes,NewEdgeDirections,NumNewEdgeIndexes);
		                            break;
		                        case LEFT:
		                            //If not found, go to top left corner
		    						PolyEdgeIndexes[NumEdgeIndexes++] = -4;
		                            CurrentSide = com.ZalviVik.Pyramid.STTile.TILE_SIDE.TOP;
		                            TargetEdgeIndex = FindNextEdge(com.ZalviVik.Pyramid.STTile.TILE_SIDE.TOP,0,FIND.MINIMUM,FirstEdgeIndex,NewEdgeIndexes,NewEdgeDirections,NumNewEdgeIndexes);
		                            break;
		                    }
		                    Count++;
		                }
		                // When a full turn finds nothing, the search tries the same side again in
		                // the opposite direction.
		                if (TargetEdgeIndex == -1)
		                {
		                	//We didn't find a match, so go looking for one backwards
			                switch (CurrentEdgeInfo.LastSide)
			                {
			                	case TOP:
				                   TargetEdgeIndex = FindNextEdge(com.ZalviVik.Pyramid.STTile.TILE_SIDE.TOP,CurrentX,FIND.NEXT_LESS_THAN_CURRENT,FirstEdgeIndex,NewEdgeIndexes,NewEdgeDirections,NumNewEdgeIndexes);
				                   break;
				                case RIGHT:
				                   TargetEdgeIndex = FindNextEdge(com.ZalviVik.Pyramid.STTile.TILE_SIDE.RIGHT,CurrentY,FIND.NEXT_GREATER_THAN_CURRENT,FirstEdgeIndex,NewEdgeIndexes,NewEdgeDirections,NumNewEdgeIndexes);
				                   break;
				                case BOTTOM:
				                   TargetEdgeIndex = FindNextEdge(com.ZalviVik.Pyramid.STTile.TILE_SIDE.BOTTOM,CurrentX,FIND.NEXT_GREATER_THAN_CURRENT,FirstEdgeIndex,NewEdgeIndexes,NewEdgeDirections,NumNewEdgeIndexes);
				                   break;
				                case LEFT:
								   TargetEdgeIndex = FindNextEdge(com.ZalviVik.Pyramid.STTile.TILE_SIDE.LEFT,CurrentY,FIND.NEXT_LESS_THAN_CURRENT,FirstEdgeIndex,NewEdgeIndexes,NewEdgeDirections,NumNewEdgeIndexes);
				                   break;
			                }
		                }
	                }
					
	                //If target edge is the same as first edge index, then the loop is complete
	                if (TargetEdgeIndex == FirstEdgeIndex)
	                {
	                	CurrentEdgeInfo = null;
	                }
	                else
	                {
	                	if (TargetEdgeIndex != -1)
	                	{
	                		//Now that you have the edge index of the next edge in the outline, find the edge index in indexes
	                		CurrentEdgeInfo = GetEdgeInfoFromEdgeIndex(TargetEdgeIndex,NewEdgeIndexes,NewEdgeDirections);
	                	
	                		//Add the target edge index to our PolyEdgeIndexes
	                		NumEdgeIndexes = AddEdgeIndexToPolyEdgeIndexes(CurrentEdgeInfo,NumEdgeIndexes,PolyEdgeIndexes,PolyEdgeDirections);
	                	}
	                	else
	                	{
	                		//No next edge found, so the polygon ends here
	                		CurrentEdgeInfo = null;
	                	}
	                }
				}
				
		    	//process these coordinates and add them to an area
				TheTileFeature.AddAreaWithExteriorPoly(LayerAreaIndex,PolyEdgeIndexes,PolyEdgeDirections,NumEdgeIndexes, Closed);
		        
		        NumPolysAdded++;

		        //Clear PolyEdgeIndexes
		        for (int j=0;j<NumEdgeIndexes;j++)
		        {
		        	// Used entries are overwritten with -9999 so that leftovers from this polygon
		        	// cannot pass for edges or corner markers.
		        	PolyEdgeIndexes[j] = -9999;
		        }

		        NumEdgeIndexes = 0;
			}
		}

		return NumPolysAdded;
	}

	public void Paint(STView TheView,STPainter ThePainter,boolean[] EdgesDrawn) throws Exception
	{
		if (TheEdges != null)
		{
			for (int i=0;i<NumEdges;i++)
			{
				// EdgesDrawn is indexed by edge index and must be at least NumEdges long. Edges
				// already marked as drawn are skipped.
				if (!EdgesDrawn[i])
				{
					TheEdges[i].Paint(TheView,ThePainter,i);
				}
			}
		}
	}
	
	public String GetInfo(double RefX,double RefY,double Tolerance)
	{
		String Info = "";
		
		if (TheEdges != null)
		{
			for (int i=0;i<NumEdges;i++)
			{
				if (TheEdges[i] != null)
				{
					int EdgeIndex = TheEdges[i].In(RefX,RefY,Tolerance);
					if (EdgeIndex != -1)
					{
						Info = "Selected edge index="+EdgeIndex+"<br>";
						Info += TheEdges[EdgeIndex].GetInfo(RefX,RefY,Tolerance);
					}
				}
			}
		}
		return Info;
	}

	public void SaveToJSON(STJSONWriter TheWriter) throws Exception
	{
		TheWriter.OpenArray("Edges");
		for (int i=0;i<NumEdges;i++)
		{
			TheEdges[i].SaveToJSON(TheWriter);
		}
		TheWriter.CloseArray();
	}

	public void WriteToHTML(DataOutputStream TheDataStream) throws Exception
	{
		TheDataStream.writeBytes("<li>Num Edges: "+NumEdges+"</li>\r\n");
	}
}
