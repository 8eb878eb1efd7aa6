/*
 * Represents one layer feature's share of a single tile: the tile areas the feature covers there,
 * each built from polygons over the tile's shared edges. AddAreaWithExteriorPoly appends areas to
 * a doubling array and marks the bounds dirty, and UpdateBounds later unions the areas' bounds. A
 * feature can also cover the whole tile without areas of its own, which TileIsInsideFeature flags.
 * In that case the bounds, closedness and painting fall back to the parent tile's rectangle. The
 * feature can be written out as JSON or as nested HTML list items.
 */
package com.ZalviVik.Pyramid;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Utility.STShapeUtil;
import com.ZalviVik.Vector.STArea;

import java.awt.Shape;
import java.io.DataOutputStream;

public class STTileFeature extends STArea
    {   
    private boolean TileIsInsideFeature = false;                    //Set when the tile lies fully inside the feature, even if it has no areas of its own
    private STTile TheParent = null;
    /**
     * Index of this feature within the source layer, set by the constructor and written out by
     * SaveToJSON and WriteToHTML.
     */
    private int LayerFeatureIndex = -1;
    /**
     * Stays null until the first area is added, then grows by doubling in NewTileArea, so only the
     * first NumAreas slots are filled.
     */
    private STTileArea[] TheAreas = null;
    private int NumAreas = 0;
    
    @Override
    public Object clone()
        {
        STTileFeature TheClone = null;
        
        try
            {
            // The copy from super.clone shares the areas array, so a new array sized exactly to
            // NumAreas is filled with cloned areas.
            TheClone = (STTileFeature)super.clone();
            if (TheAreas   !=   null)
                {
                TheClone.TheAreas = new STTileArea[NumAreas];
                for (int Row = 0; Row < NumAreas; Row++)
                    {
                    STTileArea TheArea = TheAreas[Row];
                    TheClone.TheAreas[Row] = (STTileArea)TheArea.clone();
                    }
                }
            }
        catch (Exception e)
            {
            // Failures are reported rather than thrown, so callers can receive null or a partly
            // copied clone.
            STReport.Error(e);
            }

        return TheClone;
        }

    @Override
    public int GetMaxSubareas()
        {
        // Counts filled slots, not array capacity, so GetSubarea accepts indexes 0 to NumAreas-1.
        return NumAreas;
        }

    @Override
    public STArea GetSubarea(int TileAreaIndex)
        {
        return TheAreas[TileAreaIndex];
        }

    @Override
    protected void UpdateBounds() throws Exception
        {
        STBounds TheBounds = null;

        // Unions the bounds of every area and skips any that are null. The first non-null bounds
        // are cloned so that Include never changes an area's own bounds object.
        for (int i=0; i<NumAreas; i++)
            {
            STBounds TempBounds = TheAreas[i].GetBounds();

            if (TempBounds  !=  null)
                {
                if (TheBounds  ==  null)
                    TheBounds = (STBounds)TempBounds.clone();
                else
                    TheBounds.Include(TempBounds);
                }
            }

        //Special case where there are no areas but the tile is inside the feature - the bounds come from the parent tile
        if (NumAreas == 0 && TileIsInsideFeature)
            {
            STTile TheTile = GetParentTile();
            STBounds TheTileBounds = TheTile.GetBounds();
            TheBounds = (STBounds)TheTileBounds.clone();
            }

        // With no areas and the inside flag off, the bounds are set to null.
        SetBounds(TheBounds);
        }

    @Override
    public java.awt.Shape GetShape(STView TheView, double PixelTolerance) throws Exception
        {
        java.awt.Shape TheShape = null;

        // Always outlines the whole parent tile rather than the areas' polygons. The corners are
        // walked upper-left, upper-right, lower-right, lower-left and turned into a closed pixel
        // shape for the view.
        STTile TheTile = GetParentTile();
        STBounds TheTileBounds = TheTile.GetBounds();
        double RefMinX = TheTileBounds.GetXMin();
        double RefMaxX = TheTileBounds.GetXMax();
        double RefMinY = TheTileBounds.GetYMin();
        double RefMaxY = TheTileBounds.GetYMax();
        double[] Xs = {RefMinX, RefMaxX, RefMaxX, RefMinX};
        double[] Ys = {RefMaxY, RefMaxY, RefMinY, RefMinY};
        TheShape = STShapeUtil.GetPixelShapeFromRefCoordinates(TheView, Xs, Ys, Xs.length, true, 0);
        return TheShape;
        }

    @Override
    public boolean GetClosed()
        {
        boolean Result = false;
        
        // Closedness comes from the first area only, and a tile lying inside the feature counts as
        // closed even with no areas.
        if (NumAreas > 0)
            Result = TheAreas[0].GetClosed();
        
        if (TileIsInsideFeature)
            Result = true;
        
        return Result;
        }

    public STTileFeature(STTile NewParent, int NewFeatureIndex)
        {
        TheParent = NewParent;
        LayerFeatureIndex = NewFeatureIndex;
        }
    
    // If true, then the tile is totally contained inside the feature.
    public void SetTileIsInsideFeature(boolean New) throws Exception
        {
        TileIsInsideFeature = New;
        // Bounds are marked dirty because UpdateBounds takes the tile's bounds when this flag is
        // set and there are no areas.
        SetBoundsDirty();
        }
    
    public boolean GetTileIsInsideFeature()
        {
        return TileIsInsideFeature;
        }
    
    public int GetLayerFeatureIndex()
        {
        return LayerFeatureIndex;
        }
    
    public STTile GetParentTile()
        {
        return TheParent;
        }
    
    public int AddAreaWithExteriorPoly(int LayerAreaIndex, int[] EdgeIndexes, boolean[] EdgeDirections, int NumEdgeIndexes, boolean Closed) throws Exception
        {
        int PolyIndex = -1;
        
        try
            {
            // Each call starts a new area whose exterior polygon is the given edge loop. The
            // returned value is the polygon's index within that new area, not the area index.
            int TileAreaIndex = NewTileArea(LayerAreaIndex);
            PolyIndex = TheAreas[TileAreaIndex].AddPoly(EdgeIndexes, EdgeDirections, NumEdgeIndexes, Closed);
            }
        catch (Exception e)
            {
            throw e;
            }
        
        // This is reached only when the add succeeds, because the exception is rethrown first.
        SetBoundsDirty();
        
        return PolyIndex;
        }
    
    private int NewTileArea(int LayerAreaIndex) throws Exception
        {
        int TileAreaIndex = -1;

        if (TheAreas   ==   null)
            TheAreas = new STTileArea[1];

        if (TileAreaIndex   ==   -1)
            {
            // When the array is full its capacity doubles (1, 2, 4, 8 as areas are added), and the
            // filled slots are copied across.
            if (NumAreas    ==  TheAreas.length)
                {
                //Increase the size of the array
                STTileArea[] NewAreas = new STTileArea[TheAreas.length * 2];
                for (int i=0;   i<NumAreas; i++)
                    NewAreas[i] = TheAreas[i];
                TheAreas = NewAreas;
                }

            TileAreaIndex = NumAreas;
            TheAreas[NumAreas]  =   new STTileArea(LayerAreaIndex, this);
            NumAreas++;
            }

        if (TheAreas[TileAreaIndex] ==  null)
            throw new Exception("Area missing");

        return TileAreaIndex;
        }

    public void Paint_old(STView TheView, STPainter ThePainter) throws Exception
        {
        // Each area is painted with its own index, and the whole tile is filled only when there is
        // no areas array and the inside flag is set.
        if (TheAreas!=null)
            {
            for (int i=0; i<NumAreas; i++)
                TheAreas[i].Paint_old(TheView, ThePainter, i);
            }
        else if (TileIsInsideFeature)
            {
            STBounds TheBounds = new STBounds(TheParent.GetMinX(), TheParent.GetMaxY(), TheParent.GetMaxX()-TheParent.GetMinX(), TheParent.GetMinY()-TheParent.GetMaxY());
            TheView.FillRefBounds(TheBounds, 1);
            }
        }

    public void SaveToJSON(STJSONWriter TheWriter) throws Exception
        {
        TheWriter.OpenObject();

        TheWriter.Write("LayerFeatureIndex", LayerFeatureIndex);
        // The flag is written as a quoted string "true" or "false", not as a JSON boolean.
        TheWriter.WriteStringValueWithQuotes("TileIsInsideFeature", Boolean.toString(TileIsInsideFeature));
        TheWriter.OpenArray("Areas");
        for (int i=0; i<NumAreas; i++)
            TheAreas[i].SaveToJSON(TheWriter);
        TheWriter.CloseArray();
        
        TheWriter.CloseObject();
        }
    
    public void WriteToHTML(java.io.DataOutputStream TheDataStream) throws Exception
        {
        TheDataStream.writeBytes("<li>Layer Feature Index: " + LayerFeatureIndex + "</li>\r\n");
        // The areas are nested in a sub-list under the feature's index item.
        TheDataStream.writeBytes("<ul>\r\n");

        TheDataStream.writeBytes("<li>Num Areas: " + NumAreas + "</li>\r\n");
        for (int i=0; i<NumAreas; i++)
            TheAreas[i].WriteToHTML(TheDataStream);
        
        TheDataStream.writeBytes("</ul>\r\n");
        }
    }
