/*
 * Describes one polygon of a tile area as an ordered list of references to the parent tile's
 * shared edges and corners, and lazily turns that list into coordinate arrays. SetupCoordinates
 * reaches the edges by walking up from the owning area to its feature and then to the tile. It
 * counts the points first, then fills Xs and Ys, reversing any edge whose direction flag is false.
 * The arrays are cached until SetEdgeIndexes replaces the list, and bounds, the coordinate getters
 * and painting all build them on first use. The polygon can also be painted as a filled shape and
 * written to JSON.
 */
package com.ZalviVik.Pyramid;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STGUIUtil;
import com.ZalviVik.Utility.STPolyUtil;
import com.ZalviVik.Vector.STArea;

import java.awt.Color;

public class STTilePoly extends STArea
    {
    private int[] EdgeIndexes = null;               //Matches in List of STTileEdges in parent tile.  Negative numbers are tile corners
    private boolean[] EdgeDirections = null;        //If true, the edge matches up with the STTileEdge forward.  If null, all edges are forward
    private boolean Closed = true;
    /**
     * Null until SetupCoordinates runs; a null value is what tells it the cache must be rebuilt.
     */
    private double[] Xs;                            //A combination of all the edges in the EdgeIndexes list
    private double[] Ys;
    private int NumCoordinates = 0;
    /**
     * Static, so it affects every poly: when true, each Paint_old call fills with a random color
     * and then restores the view's previous style.
     */
    private static boolean DebuggingWithRandomFills = true;           //If true, each poly is painted with a random fill color
    
    //Loads Xs, Ys and NumCoordinates
    private void SetupCoordinates()
        {
        // Builds only once per edge list: a non-null Xs means the cache is current, and nothing is
        // built when there are no edge indexes.
        if (Xs == null  && EdgeIndexes!=null)
            {
            // The poly's parent is an STTileArea whose parent is the STTileFeature, so this cast
            // needs the poly to be attached to an area of a tile feature.
            STTileFeature TheParentCellFeature = (STTileFeature)GetParent().GetParent();
            STTile ParentTile = TheParentCellFeature.GetParentTile();
            STTileEdges TheEdges = ParentTile.GetEdges();
            
            if (ParentTile.GetZoomLevel() == 5 && ParentTile.GetGlobalColumn() == 4 && ParentTile.GetGlobalRow() == -3)
                {
                int i = 12;
                }
            
            
            //Compute the number of coordinates
            NumCoordinates = 0;
            // This first pass only counts points, so the arrays can be sized exactly. A corner
            // adds one point and an edge adds all of its coordinates; for example, indexes {-4, 7}
            // with edge 7 holding 3 points give 4.
            for (int i=0; i<EdgeIndexes.length; i++)
                {
                if (EdgeIndexes[i] < 0)
                    {
                    //This is a corner
                    NumCoordinates++;
                    }
                else
                    {
                    //This is a proper edge
                    STTileEdge TheEdge = TheEdges.GetEdge(EdgeIndexes[i]);
                    NumCoordinates += TheEdge.GetNumCoordinates();
                    }
                }
            
            //Create and setup the arrays
            Xs = new double[NumCoordinates];
            Ys = new double[NumCoordinates];
            // Reset so it serves as the write position in the second pass, which ends at the same
            // total as the first.
            NumCoordinates = 0;
            for (int i=0; i<EdgeIndexes.length; i++)
                {
                if (EdgeIndexes[i] < 0)
                    {
                    //This is a corner
                    //Corners always are forward in terms of direction
                    switch (EdgeIndexes[i])
                        {
                        case -4:            //Upper left
                            Xs[NumCoordinates] = ParentTile.GetMinX();
                            Ys[NumCoordinates] = ParentTile.GetMaxY();
                            break;
                        case -3:            //Lower left
                            Xs[NumCoordinates] = ParentTile.GetMinX();
                            Ys[NumCoordinates] = ParentTile.GetMinY();
                            break;
                        case -2:            //Lower right
                            Xs[NumCoordinates] = ParentTile.GetMaxX();
                            Ys[NumCoordinates] = ParentTile.GetMinY();
                            break;
                        case -1:            //Upper Right
                            Xs[NumCoordinates] = ParentTile.GetMaxX();
                            Ys[NumCoordinates] = ParentTile.GetMaxY();
                            break;
                        }
                    NumCoordinates++;
                    }
                else
                    {
                    //This is a proper edge
                    STTileEdge TheEdge = TheEdges.GetEdge(EdgeIndexes[i]);
                    int EdgeNumCoordinates = TheEdge.GetNumCoordinates();
                    
                    // A null directions array means every edge runs forward. Otherwise a false
                    // entry copies the edge from its last point to its first, so a 3-point edge is
                    // read as points 2, 1, 0.
                    if (EdgeDirections==null || EdgeDirections[i])
                        {
                        for (int j=0; j<EdgeNumCoordinates; j++)
                            {
                            Xs[NumCoordinates] = TheEdge.GetX(j);
                            Ys[NumCoordinates] = TheEdge.GetY(j);
                            NumCoordinates++;
                            }
                        }
                    else
                        {
                        for (int j=0; j<EdgeNumCoordinates; j++)
                            {
                            Xs[NumCoordinates] = TheEdge.GetX(EdgeNumCoordinates-j-1);
                            Ys[NumCoordinates] = TheEdge.GetY(EdgeNumCoordinates-j-1);
                            NumCoordinates++;
                            }
                        }
                    }
                }
            }
        }
    
    @Override
    public Object clone()
        {
        STTilePoly TheClone = null;
        
        try
            {
            TheClone = (STTilePoly)super.clone();
            // The index and direction arrays are copied, so changing them in the clone does not
            // alter this poly.
            TheClone.EdgeIndexes = EdgeIndexes.clone();
            if (EdgeDirections!=null)
                TheClone.EdgeDirections = EdgeDirections.clone();
            }
        catch (Exception e)
            {
            STReport.Error(e);
            }

        return TheClone;
        }

    @Override
    protected void UpdateBounds() throws Exception
        {
        // The coordinates are built before the bounds so that the bounds reflect the current edge
        // list; with no edge indexes the bounds are null.
        SetupCoordinates();
        STBounds TheBounds = null;

        if (Xs!=null)
            TheBounds = STPolyUtil.GetBounds(Xs, Ys, Xs.length);
        
        SetBounds(TheBounds);
        }
    
    @Override
    public boolean GetClosed()
        {
        return Closed;
        }
    
    public double[][] GetCoordinates() throws Exception
        {
        // Returns the cached arrays themselves in a two-row array, X first and Y second, so any
        // change the caller makes alters this poly's coordinates.
        SetupCoordinates();
        double[][] Temp = new double[2][];
        Temp[0] = Xs;
        Temp[1] = Ys;
        return Temp;
        }

    public STTilePoly(STTileArea NewParent, boolean NewClosed)
        {
        SetParent(NewParent);
        Closed = NewClosed;
        
        if (Closed == false)
            {
            int i = 12;
            }
        }
    
    public boolean[] GetEdgeDirections()
        {
        return EdgeDirections;
        }
    
    public void SetEdgeIndexes(int[] NewEdgeIndexes)
        {
        // Clearing Xs and Ys makes SetupCoordinates rebuild from the new list on its next use.
        EdgeIndexes = NewEdgeIndexes;
        Xs = null;
        Ys = null;
        NumCoordinates = 0;
        }

    public int[] GetEdgeIndexes()
        {
        return EdgeIndexes;
        }

    public void SetEdgeDirections(boolean[] NewDirections)
        {
        // Unlike SetEdgeIndexes, this leaves the cached coordinates alone. The directions
        // therefore take effect only if they are set before the coordinates are first built.
        EdgeDirections = NewDirections;
        
        //Check for errors
        if (EdgeIndexes.length > 1 && EdgeIndexes[1]>=0 && EdgeDirections[1] == false)
            {
            int i = 12;
            }
        }

    public int GetNumCoordinates()
        {
        // Stays 0 until SetupCoordinates has run, since this getter does not build the coordinates
        // itself.
        return NumCoordinates;
        }

    public double[] GetXs()
        {
        SetupCoordinates();
        return Xs;
        }
    
    public double[] GetYs()
        {
        SetupCoordinates();
        return Ys;
        }
    
    public void Paint_old(STView TheView, STPainter ThePainter, int AreaIndex, int PolyIndex) throws Exception
        {
        if (EdgeIndexes!=null)
            {
            SetupCoordinates();

            STTileFeature TheParentTileFeature = (STTileFeature)GetParent().GetParent();
            STTile ParentTile = TheParentTileFeature.GetParentTile();
            STTileEdges TheEdges = ParentTile.GetEdges();

            // OldStyle is kept so the random fill style can be put back once the fill is done.
            STStyle OldStyle = null;
            if (DebuggingWithRandomFills)
                {
                OldStyle = TheView.GetStyle();
                Color TheColor = STGUIUtil.GetRandomColor(0.5f);
                STStyle NewStyle = new STStyle(null, TheColor);
                TheView.SetStyle(NewStyle);
                }
            
            // Only closed polys with more than one point are filled; open polys draw nothing here.
            if (Xs.length !=1 && Closed)    //A poly with only one point is not filled
                {
                STTileEdge TheEdge = TheEdges.GetEdge(EdgeIndexes[0]);

                if (TheEdge.StartSide == STTile.TILE_SIDE.NONE)
                    {
                    TheView.FillRefLines(Xs, Ys, null, NumCoordinates, true, 0);
                    }
                else
                    {
                    TheView.FillRefLines(Xs, Ys, null, NumCoordinates, true, 0);
                    }
                }
            
            if (DebuggingWithRandomFills)
                {
                TheView.SetStyle(OldStyle);
                }
            }
        }

    public void SaveToJSON(STJSONWriter TheWriter) throws Exception
        {
        // Directions are written only when present, so a reader should treat a missing array as
        // all edges forward.
        TheWriter.OpenObject();
        
        TheWriter.OpenArray("EdgeIndexes");
        for (int i=0; i<EdgeIndexes.length; i++)
            TheWriter.Write(EdgeIndexes[i]);
        TheWriter.CloseArray();
        
        if (EdgeDirections!=null)
            {
            TheWriter.OpenArray("EdgeDirections");
            for (int i=0; i<EdgeDirections.length; i++)
                TheWriter.Write(EdgeDirections[i]);
            TheWriter.CloseArray();
            }
        
        if (Closed)
            TheWriter.Write("Closed", true);
        else
            TheWriter.Write("Closed", false);
        
        TheWriter.CloseObject();
        }
    }
