/*
 * Represents one area of a tile feature as a list of STTilePoly rings, each built in AddPoly from
 * edge indexes and directions. The polygon array grows by doubling, and NumPolygons, not the array
 * length, marks how many entries are in use; every loop here stops at that count. Bounds are the
 * union of the polygons' bounds, and the closed flag comes from the first polygon. The area can
 * clone itself with copied polygons, give its screen shape through STShapeUtil, write itself as
 * JSON, or write a short HTML summary.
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
    /**
     * Set once by the constructor and read back through GetLayerAreaIndex and WriteToHTML.
     */
    private int LayerAreaIndex = -1; // keeps track of which area of the layer this is
    private STTilePoly[] ThePolygons;
        
    /**
     * Count of filled slots in ThePolygons; slots at or past this index are unused capacity.
     */
    private int NumPolygons;

    /**
     * The super.clone copy shares the polygon array, so a new array is built and each polygon is
     * cloned into it; this way edits to the clone's polygons do not reach the original. On failure
     * the error is reported and null may be returned.
     */
    public Object clone() 
    {
    	STTileArea TheClone = null;
        
        try
        {
            TheClone = (STTileArea)super.clone();

            if(ThePolygons != null)
            {
                TheClone.ThePolygons = new STTilePoly[NumPolygons];
                for(int Row = 0; Row < NumPolygons; Row++)
                {
                    STTilePoly TheArea = ThePolygons[Row];
                    TheClone.ThePolygons[Row] = (STTilePoly)TheArea.clone();
                }
            }

        }
        catch(Exception e) 
        {
            STReport.Error(e);
        }

        return TheClone;
    }

    public STTileFeature GetParent()
    {
        return(TheParent);
    }

    public int GetNumPolys() throws Exception
    {
        return(NumPolygons);
    }

    public Shape GetShape(STView TheView, double PixelTolerance) throws Exception
    {
        Shape TheShape = STShapeUtil.GetPixelShapesFromRegionArea(TheView, this, GetClosed(), PixelTolerance);
        return(TheShape);
    }
    
    /**
     * Starts from a clone of the first non-null polygon bounds so that Include grows a separate
     * object rather than one polygon's own bounds. If there are no polygons, or none has bounds,
     * the area's bounds are set to null.
     */
    protected void UpdateBounds() throws Exception
    {
        STBounds TheBounds = null;
        
        for(int i = 0; i < NumPolygons; i++)
        {
            STBounds TempBounds = ThePolygons[i].GetBounds();
            if(TempBounds != null)
            {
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
    
    /**
     * Returns false when there are no polygons; otherwise only the first polygon's flag is
     * consulted.
     */
    public boolean GetClosed()
    {
        boolean Result = false;
    
        if(NumPolygons > 0)
        {
            Result = ThePolygons[0].GetClosed();
        }
        
        return(Result);
    } 
    
    /**
     * Returns null when no polygons exist yet or the slot is empty; an index past the array's
     * length still throws.
     */
    public double[][] GetCoordinates(int PolyIndex) throws Exception
    {
        double[][] Result = (double[][])null;
        
        if(ThePolygons != null && ThePolygons[PolyIndex] != null)
        {
            Result = ThePolygons[PolyIndex].GetCoordinates();
        }
        else
        {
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

    /**
     * Lazily creates the array with room for one polygon, then doubles it when full. For example,
     * the second call grows it from length 1 to 2, and the third from 2 to 4.
     */
    public int AddPoly(int [] EdgeIndexes, boolean[] EdgeDirections, int NumEdgeIndexes, boolean NewClosed) throws Exception
    {
        if(ThePolygons == null)
        {
            // create an initial array length of one
            ThePolygons = new STTilePoly[1];
        }

        if(NumPolygons == ThePolygons.length)
        {
            // this is a resizable array, double its size each time it runs out of entries
            STTilePoly[] NewPolys = new STTilePoly[ThePolygons.length * 2];
            
            for(int i = 0; i < NumPolygons; i++)
            {
                NewPolys[i] = ThePolygons[i];
            }
            
            ThePolygons = NewPolys;
        }

        int PolyIndex = NumPolygons;
        
        // The slot at NumPolygons must be free; a filled slot means the count and the array
        // disagree.
        if(ThePolygons[PolyIndex] != null)
        {
            throw new Exception("Poly already allocated");
        }

        ThePolygons[PolyIndex] = new STTilePoly(this, NewClosed);
        // Only the first NumEdgeIndexes entries are meaningful, so both edge arrays are passed
        // through ResizeArray with that count before being stored.
        ThePolygons[PolyIndex].SetEdgeIndexes(STArrayUtil.ResizeArray(EdgeIndexes, NumEdgeIndexes));
        ThePolygons[PolyIndex].SetEdgeDirections(STArrayUtil.ResizeArray(EdgeDirections, NumEdgeIndexes));
        
        NumPolygons++;
        
        // The returned index is the new polygon's position, usable with GetTilePoly and
        // GetCoordinates.
        return(PolyIndex);
    }
    
    public int GetLayerAreaIndex()
    {
        return(LayerAreaIndex);
    }
    
    /**
     * Passes each polygon its own position as the last argument, along with the caller's area
     * index.
     */
    public void Paint_old(STView TheView, STPainter ThePainter, int AreaIndex) throws Exception
    {
        if(ThePolygons != null)
        {
            for(int i = 0; i < NumPolygons; i++)
            {
                ThePolygons[i].Paint_old(TheView, ThePainter, AreaIndex, i);
            }
        }
        
    }
  
    // JSON
    public void SaveToJSON(STJSONWriter TheWriter ) throws Exception
    { 
        // Begin object
        TheWriter.OpenObject();
    
        // Writes a "Polys" array with one entry per used polygon, in index order, each written by
        // the polygon itself.
        TheWriter.OpenArray("Polys");
        for (int i = 0; i < this.NumPolygons; i++)
        {
            STTilePoly TheTilePoly = this.ThePolygons[i];
            
            TheTilePoly.SaveToJSON(TheWriter);
        }
        TheWriter.CloseArray();

        // Close object
        TheWriter.CloseObject();
        
    }
    /**
     * Writes only the area index and the polygon count as HTML list items; no coordinates are
     * written.
     */
    public void WriteToHTML(DataOutputStream TheDataStream) throws Exception
    {
        TheDataStream.writeBytes("<li>LayerAreaIndex: "+ LayerAreaIndex+"</li>\r\n");
        
        TheDataStream.writeBytes("<ul>\r\n");
        
            TheDataStream.writeBytes("<li>Num Polys: "+ NumPolygons +"</li>\r\n");
         
        TheDataStream.writeBytes("</ul>\r\n");
    }
}
