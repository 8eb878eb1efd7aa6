/*
 * Holds one edge inside a tile as parallel X and Y coordinate arrays plus a count of the entries
 * in use. It also stores the tile sides where the edge starts and ends, a closed flag set at
 * construction, and a processed flag that callers read and set. The parent STTileEdges gives
 * access to the owning STTile, whose SimplifyArrays routine replaces the coordinates in
 * SimplifyCoordinates. The same coordinates are used to draw the edge, label its segments,
 * hit-test a point against its segments, and write the X and Y lists to JSON.
 */
package com.ZalviVik.Pyramid;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Utility.STStringUtil;
import com.ZalviVik.Vector.STEdgesCoordinates;

public class STTileEdge implements Cloneable
{
    private STTileEdges TheParent = null;
    private double[] Xs;
    private double[] Ys;
    private int NumCoordinates;

    /**
     * Both sides stay NONE until a caller assigns them; the fields are public and set directly.
     */
    public STTile.TILE_SIDE StartSide = STTile.TILE_SIDE.NONE;      // stores the side of the tile that this edge starts on
    public STTile.TILE_SIDE EndSide = STTile.TILE_SIDE.NONE;       // stores the side of the tile that this edge ends on

    private boolean Closed = false;
    private boolean Processed = false;

    /**
     * Appends this edge's coordinates to the poly arrays starting at NumPolyCoordinates and
     * returns the new fill count. For example, 3 coordinates appended at position 5 return 8. The
     * caller must size the arrays to hold them.
     */
    private int CopyCoordinatesToPoly(double[] PolyXs, double[] PolyYs, int NumPolyCoordinates)
    {
        for(int j = 0; j < NumCoordinates; j++)
        {
            PolyXs[NumPolyCoordinates] = Xs[j];
            PolyYs[NumPolyCoordinates] = Ys[j];
            NumPolyCoordinates++;
        }

        return(NumPolyCoordinates);

    }

    /**
     * Copies the coordinate arrays so the clone can be changed apart from the original; the parent
     * reference, sides and flags are carried over by super.clone.
     */
    public Object clone() 
    {
    	STTileEdge TheClone = null;
        
        try
        {
            TheClone = (STTileEdge)super.clone();

            // here if the attibutes are objects or arrays, need to call clone on them
            TheClone.Xs = this.Xs.clone();
            TheClone.Ys = this.Ys.clone();
        }
        catch(Exception e) 
        {
            STReport.Error(e);
        }

        return TheClone;
    }
    
    public STTileEdge(STTileEdges NewParent, boolean NewClosed)
    {
        TheParent = NewParent;
        Closed = NewClosed;
    }

    /**
     * Keeps the given arrays by reference; NumPolyCoordinates may be smaller than their length,
     * and only that many entries are used by Paint, In and SaveToJSON.
     */
    public void SetCoordinates(double[] PolyXs, double[] PolyYs, int NumPolyCoordinates)
    {
        Xs = PolyXs;
        Ys = PolyYs;
        NumCoordinates = NumPolyCoordinates;
    }
    public int GetNumCoordinates()
    {
        return(NumCoordinates);
    }
    public double GetX(int Index)
    {
        return(Xs[Index]);
    }
    public double GetY(int Index)
    {
        return(Ys[Index]);
    }
    public double[] GetXs()
    {
        return(Xs);
    }
    public double[] GetYs()
    {
        return(Ys);
    }
    /**
     * Needs a parent tile in place. The simplified arrays replace the old ones, and the count
     * becomes their full length, so afterwards the count matches the array length.
     */
    public void SimplifyCoordinates()
    {
        STTile ParentTile = this.TheParent.GetParent();

        // use the tile simplify routine
        double[][] Coordinates = ParentTile.SimplifyArrays(this.Xs, this.Ys, this.NumCoordinates);
        this.Xs = Coordinates[0];
        this.Ys = Coordinates[1];
        
        // update the lengths
        this.NumCoordinates = this.Xs.length;
    }

    public boolean GetClosed()
    {
        return(Closed);
    }
 
    public boolean GetProcessed()
    {
        return(this.Processed);
    }
    public void SetProcessed(boolean New)
    {
        this.Processed = New;
    }
    
    /**
     * Puts an "E" label at the midpoint of each segment across Xs.length points. A single point
     * gets one label at the point itself, since X1 and X2 are both that point.
     */
    public final void PaintEdgeIndex(STView TheView, int EdgeIndex) throws Exception 
    {       
        double X1, Y1;
        double X2, Y2;
        int NumPoints;
        int x, y;

        if(Xs != null)
        {
            NumPoints = Xs.length;
            if(NumPoints > 0)
            {
                X1 = Xs[0];
                Y1 = Ys[0];
                X2 = Xs[0];
                Y2 = Ys[0];

                if(NumPoints > 1)
                {
                    for(int i = 0; i < (NumPoints - 1); i++)
                    {
                        X1 = Xs[i];
                        Y1 = Ys[i];
                        X2 = Xs[i+1];
                        Y2 = Ys[i+1];

                        x = STBase.Round(TheView.GetPixelXFromRefX((X1 + X2)/2));
                        y = STBase.Round(TheView.GetPixelYFromRefY((Y1 + Y2)/2));
                        STEdgesCoordinates.PaintIndex(TheView, x, y, "E" + Integer.toString(EdgeIndex));
                    }
                }
                else
                {
                    x = STBase.Round(TheView.GetPixelXFromRefX((X1 + X2)/2));
                    y = STBase.Round(TheView.GetPixelYFromRefY((Y1 + Y2)/2));
                    STEdgesCoordinates.PaintIndex(TheView, x, y, "E" + Integer.toString(EdgeIndex));
                }
            }
        }
    }
    
    /**
     * Draws each consecutive pair of points as a line in reference coordinates, so an edge with
     * fewer than two coordinates draws nothing.
     */
    public void Paint(STView TheView, STPainter ThePainter, int ThisEdgeIndex) throws Exception
    {       
        double X1, Y1;
        double X2, Y2;

        if(Xs != null)
        {
            TheView.GetRefWidthFromPixelWidth(8.0);
            
            for(int i = 0; i < (NumCoordinates - 1); i++)
            {
                X1 = Xs[i];
                Y1 = Ys[i];
                X2 = Xs[i+1];
                Y2 = Ys[i+1];
                
                TheView.DrawRefLine(X1, Y1, X2, Y2);
             
            }
        }
    }
    
    public int In(double RefX, double RefY, double Tolerance)
    {        
        // returns the index of the first segment within Tolerance of the point, or -1
        int Result = -1;
        double Distance;
        
        int i = 0;
        // Stops at the first match. For example, if a point lies within Tolerance of segments 1
        // and 2, the result is 1. With fewer than two coordinates the loop never runs and -1 is
        // returned.
        while((i < (NumCoordinates - 1)) && (Result == -1))
        {
            Distance = STGeometryUtil.DistanceToSegment(Xs[i], Ys[i], Xs[i + 1], Ys[i + 1], RefX, RefY);
            
            if(Distance <= Tolerance)
            {
                Result = i;
            }
            
            i++;
        }
            
        return(Result);
    }
    
    /**
     * Returns an empty string when no segment is within Tolerance; otherwise returns one HTML line
     * naming the first matching segment.
     */
    public String GetInfo(double RefX, double RefY, double Tolerance)
    {
        String Info = "";

        int EdgeIndex = this.In(RefX, RefY, Tolerance);
        if(EdgeIndex != -1)
        {
            Info += "Edge segement index=" + EdgeIndex + "<br>\n";
        }
        
        return(Info);
    
    }
    
    // JSON
    public void SaveToJSON(STJSONWriter TheWriter ) throws Exception
    { 
        String Temp;

        // Begin object
        TheWriter.OpenObject();
    
        TheWriter.OpenArray("Xs");
        for(int i = 0; i < this.NumCoordinates; i++)
        {
            Temp = STStringUtil.FormatDouble(this.Xs[i], 8);
            // Values are written without quotes, so they appear in the JSON as numbers.
            TheWriter.WriteStringValueWithoutQuotes(Temp);
        }
        TheWriter.CloseArray();
        
        // Ys is written as a separate array in the same order and with the same count as Xs, so
        // matching positions form a point.
        TheWriter.OpenArray("Ys");
        for(int i = 0; i < this.NumCoordinates; i++)
        {
            Temp = STStringUtil.FormatDouble(this.Ys[i], 8);
            TheWriter.WriteStringValueWithoutQuotes(Temp);
        }
        TheWriter.CloseArray();
        
        // Close object
        TheWriter.CloseObject();
        
    }
}
