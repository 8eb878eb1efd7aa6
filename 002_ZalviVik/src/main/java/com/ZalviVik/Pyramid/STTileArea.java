/*
 * Represents one area of a tile feature as a growable array of tile polygons, each added through
 * AddPoly from edge indexes and their directions. NumPolygons counts the filled slots, so the
 * array can hold spare capacity beyond it. Bounds, the closed flag, per-polygon coordinates and
 * the pixel shape are all derived from those polygons. The area can also write its polygons as
 * JSON and a short summary as HTML list items.
 */
package com.ZalviVik.Pyramid;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STShapeUtil;
import com.ZalviVik.Vector.STArea;

import java.awt.Shape;
import java.io.DataOutputStream;

public class STTileArea extends STArea
{
	
	private STTileFeature TheParent = null;
	private int LayerAreaIndex = -1;
	private STTilePoly[] ThePolygons;
	private int NumPolygons;
	
	@Override
	public Object clone()
	{
	    STTileArea TheClone = null;
	    try {
			// The super clone is shallow, so the polygon array is rebuilt with each polygon
			// cloned; the parent reference stays shared. The new array is sized to exactly
			// NumPolygons, dropping spare capacity. If any step throws, the error is reported and
			// null is returned.
			TheClone = (STTileArea)super.clone();
			if(ThePolygons != null) {
				TheClone.ThePolygons = new STTilePoly[NumPolygons];
				for(int Row=0; Row<NumPolygons; Row++) {
					STTilePoly TheArea = ThePolygons[Row];
					TheClone.ThePolygons[Row] = (STTilePoly)TheArea.clone();
				}
			}
		} catch (Exception e) {
			STReport.Error(e);
		}
	    return TheClone;
	}
	
	@Override
	public STTileFeature GetParent() {
		return(TheParent);
	}
	@Override
	public int GetNumPolys() throws Exception {
		int Result = NumPolygons;
		return(Result);
	}
	
	@Override
	public Shape GetShape(STView TheView, double PixelTolerance) throws Exception
	{

		Shape TheShape = STShapeUtil.GetPixelShapesFromRegionArea(TheView, this, GetClosed(), PixelTolerance);
		
		return(TheShape);
		
	}
	
	@Override
	protected void UpdateBounds() throws Exception
	{
		
		STBounds TheBounds = null;
		
		for(int i=0; i<NumPolygons; i++)
		{
			
			STBounds TempBounds = ThePolygons[i].GetBounds();
						
			if(TempBounds != null)
			{
			
				// The first bounds found are cloned so that Include never alters a polygon's own
				// bounds. Null bounds are skipped, and if every polygon has none, the area's
				// bounds are set to null.
				if(TheBounds == null)
				{
					TheBounds = (STBounds)TempBounds.clone();
				}
				else
				{
					TheBounds.Include(TempBounds);
				}
			
			}
			
		}
		
		SetBounds(TheBounds);

	}
	
	@Override
	public boolean GetClosed()
	{
		// Only the first polygon decides the result; an area with no polygons counts as open.
		boolean Result = false;
		if(NumPolygons>0) {
			Result = ThePolygons[0].GetClosed();
		}
		return(Result);
	}
	
	@Override
	public double[][] GetCoordinates(int PolyIndex) throws Exception
	{
		
		double[][] Result = null;
		
		// A null array gives null, but an index beyond the array's length throws.
		if(ThePolygons != null && ThePolygons[PolyIndex] != null)
		{
			Result = ThePolygons[PolyIndex].GetCoordinates();
		} else {
			int i = 12;
		}
		
		return(Result);
		
	}
	
  	public STTileArea(int NewAreaIndex, STTileFeature NewParent)
  	{
  		LayerAreaIndex = NewAreaIndex;
  		TheParent = NewParent;
  	}

  	public STTilePoly GetTilePoly(int Index)
  	{
  		return(ThePolygons[Index]);
  	}

  	
  	public int AddPoly(int[] EdgeIndexes, boolean[] EdgeDirections, int NumEdgeIndexes, boolean NewClosed) throws Exception {
  		
  		// Capacity starts at one and doubles when full: with two polygons in a two-slot array, a
  		// new four-slot array is made, two are copied and the new polygon goes to index 2.
  		if(ThePolygons == null) {
  			ThePolygons = new STTilePoly[1];
  		}
  		
  		if(NumPolygons == ThePolygons.length) {
  			STTilePoly[] NewPolys = new STTilePoly[ThePolygons.length * 2];
  			for(int i=0; i<NumPolygons; i++) {
  				NewPolys[i] = ThePolygons[i];
  			}
  			ThePolygons = NewPolys;
  		}
  		
  		int PolyIndex = NumPolygons;
  		// The slot at NumPolygons must still be empty, or the add fails.
  		if(ThePolygons[PolyIndex] != null) {
  			throw new Exception("Poly already allocated");
  		}
  		ThePolygons[PolyIndex] = new STTilePoly(this, NewClosed);
  		// Only the first NumEdgeIndexes entries of each input array are kept, so callers may pass
  		// larger buffers.
  		ThePolygons[PolyIndex].SetEdgeIndexes(STArrayUtil.ResizeArray(EdgeIndexes, NumEdgeIndexes));
 
  		ThePolygons[PolyIndex].SetEdgeDirections(STArrayUtil.ResizeArray(EdgeDirections, NumEdgeIndexes));
  		
  		NumPolygons++;
  		
  		return(PolyIndex);
  		
  	}
  	
  	public int GetLayerAreaIndex() {
  		
  		return(LayerAreaIndex);
  		
  	}
  	
  	public void Paint_old(STView TheView, STPainter ThePainter, int AreaIndex) throws Exception
  	{
  		if(ThePolygons != null) {
  	  		for(int i=0; i<NumPolygons; i++) 
  	  		{
  	  			ThePolygons[i].Paint_old(TheView, ThePainter, AreaIndex, i);
  	  		}
  		}
  	}
  	
    public void SaveToJSON(STJSONWriter TheWriter) throws Exception {
  		
  		TheWriter.OpenObject();
  		
  		TheWriter.OpenArray("Polys");
  		for(int i=0; i<NumPolygons; i++) {
  			ThePolygons[i].SaveToJSON(TheWriter);
  		}
  		TheWriter.CloseArray();
  		
  		TheWriter.CloseObject();
  		
  	}
  	
    public void WriteToHTML(DataOutputStream TheDataStream) throws Exception {

  	  	TheDataStream.writeBytes("<li>LayerAreaIndex: " + LayerAreaIndex + "</li>\r\n");
    	
    	TheDataStream.writeBytes("<ul>\r\n");
    	
    	TheDataStream.writeBytes("<li>Num Polys: " + NumPolygons + "</li>\r\n");
    	
    	TheDataStream.writeBytes("</ul>\r\n");
    	
    }

  	
 }
