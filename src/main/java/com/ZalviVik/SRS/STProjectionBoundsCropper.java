/*
 * Clips one polygon against axis-aligned rectangles and gathers the clipped pieces into a layer of
 * regions. GetFoldedGeographicBounds calls CropToRect once for each of seven rectangles, then
 * moves each piece it gets back and adds it as a new row. CropToRect labels every vertex with
 * GetLocations. It then keeps the polygon whole, replaces it with the rectangle, or traces the
 * inside runs, using AddCornerPoints to join an exit point to the next entry point along the
 * rectangle. The output arrays and their running count pass through AddPoint, AddCornerPoints and
 * DeletePoint, and each returns the new count, which the caller must store.
 */
package com.ZalviVik.SRS;

import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;

public class STProjectionBoundsCropper
{
    /**
     * Where one vertex lies relative to the crop rectangle, where Top is the larger Y and Bottom
     * the smaller. GetLocations assigns only INSIDE, EDGE and OUTSIDE.
     */
    private enum LOCATION
    {
        UNKNOWN("UNKNOWN"),
        INSIDE("INSIDE"),
        OUTSIDE("OUTSIDE"),
        EDGE("EDGE");

        String Name;

        /**
         * Returns the label given to the constructor, which spells the constant's own name.
         */
        public String toString()
        {
            return Name;
        }

        private LOCATION(String NewName)
        {
            Name = NewName;
        }
    }
    
    /**
     * Writes the point at slot NewNumPoints and returns the count plus one. If the write throws,
     * for example because the slot is past the array end, the exception is caught and the
     * unchanged count is returned, so that point is not stored.
     */
    private static int AddPoint(double[] NewXs, double[] NewYs, int NewNumPoints, double Left, double Top)
    {
        try 
        {
            NewXs[NewNumPoints] = Left;
            NewYs[NewNumPoints] = Top;
            NewNumPoints++;
        }
        catch (Exception e)
        {
            int i = 12;
        }
        return NewNumPoints;
    }
    
    /**
     * Shifts every later point down one slot and returns the count less one. Index must be below
     * NewNumPoints. For example, deleting index 1 from a count of 4 copies slots 2 and 3 into 1
     * and 2 and returns 3.
     */
    private static int DeletePoint(int Index, double[] NewXs, double[] NewYs, int NewNumPoints)
    {
        for (int i = Index; i < NewNumPoints - 1; i++)
        {
            NewXs[i] = NewXs[i+1];
            NewYs[i] = NewYs[i+1];
        }
        NewNumPoints--;
        return NewNumPoints;
    }
    
    /**
     * Expects Ys to be at least as long as Xs. With Left -180, Right 180, Top 90 and Bottom -90,
     * the point (0,0) is INSIDE, (180,-90) is EDGE because corners count as edges, and (181,0) is
     * OUTSIDE. Sides are tested with exact equality, so a point only slightly off a side is INSIDE
     * or OUTSIDE, never EDGE.
     */
    private static LOCATION [] GetLocations(double Xs[], double Ys[], double Left, double Top, double Right, double Bottom)
    {
        int NumPoints = Xs.length;
        LOCATION Locations[] = new LOCATION[NumPoints];

        for (int i = 0; i < NumPoints; i++)
        {
            double X = Xs[i];
            double Y = Ys[i];
            
            // Strict comparisons, so Top must exceed Bottom for any point to be INSIDE.
            if (X > Left && X < Right && Y > Bottom && Y < Top)
            {
                Locations[i] = LOCATION.INSIDE;
            }
            else if (X == Left && Y <= Top && Y >= Bottom)
            {
                Locations[i] = LOCATION.EDGE;
            }
            else if (X == Right && Y <= Top && Y >= Bottom)
            {
                Locations[i] = LOCATION.EDGE;
            }
            else if (Y == Top && X <= Right && X >= Left)
            {
                Locations[i] = LOCATION.EDGE;
            }
            else if (Y == Bottom && X <= Right && X >= Left)
            {
                Locations[i] = LOCATION.EDGE;
            }
            else
            {
                Locations[i] = LOCATION.OUTSIDE;
            }
        }
        
        return Locations;
    }
    
    /**
     * Counts how many entries are identical to Value, using reference comparison on the enum
     * constants.
     */
    private static int CountLocations(LOCATION[] Locations, LOCATION Value)
    {
        int Result = 0;
        
        for (int i = 0; i < Locations.length; i++)
        {
            if (Locations[i] == Value)
            {
                Result++;
            }
        }
        
        return Result;
    }
    
    /**
     * Used only when no vertex is inside. It returns true only if the points, taken in order from
     * the first point at or above Top, pass through four bands in turn and come back to that
     * start. The bands are at or above Top, at or right of Right, at or below Bottom, and at or
     * left of Left. A point is consumed by the first band in that order that it matches.
     */
    private static boolean GetSurrounds(double Xs[], double Ys[], double Left, double Top, double Right, double Bottom)
    {
        boolean Surrounds = false; // assume not
        int NumPoints = Xs.length;
        
        // Search for the first point at or above the top.
        int StartIndex;
        for (StartIndex = 0;
          StartIndex < NumPoints && Ys[StartIndex] < Top;
          StartIndex++)
        {
            ;
        }
        
        // With no point at or above Top, the result stays false.
        if (StartIndex < NumPoints)
        {
            int EndIndex = StartIndex + 1;
            if (EndIndex == NumPoints)
            {
                EndIndex = 0;
            }
            // Skips the rest of the top band, wrapping at the array end. Each walk stops if it
            // returns to StartIndex, and then every later test fails.
            while (EndIndex != StartIndex && Ys[EndIndex] >= Top)
            {
                EndIndex++;
                if (EndIndex == NumPoints)
                {
                    EndIndex = 0;
                }
            }
            
            // The first point after the top band must be at or right of Right. Each later band
            // must start right where the previous band ends.
            if (EndIndex != StartIndex && Xs[EndIndex] >= Right)
            {
                while (EndIndex != StartIndex && Xs[EndIndex] >= Right)
                {
                    EndIndex++;
                    if (EndIndex == NumPoints)
                    {
                        EndIndex = 0;
                    }
                }
                
                if (EndIndex != StartIndex && Ys[EndIndex] <= Bottom)
                {
                    while (EndIndex != StartIndex && Ys[EndIndex] <= Bottom)
                    {
                        EndIndex++;
                        if (EndIndex == NumPoints)
                        {
                            EndIndex = 0;
                        }
                    }
                    
                    if (EndIndex != StartIndex && Xs[EndIndex] <= Left)
                    {
                        while (EndIndex != StartIndex && Xs[EndIndex] <= Left)
                        {
                            EndIndex++;
                            if (EndIndex == NumPoints)
                            {
                                EndIndex = 0;
                            }
                        }
                        
                        if (EndIndex != StartIndex && Ys[EndIndex] >= Top)
                        {
                            while (EndIndex != StartIndex && Ys[EndIndex] >= Top)
                            {
                                EndIndex++;
                                if (EndIndex == NumPoints)
                                {
                                    EndIndex = 0;
                                }
                            }
                            
                            // For example, around Left -180, Right 180, Top 90, Bottom -90, the
                            // points (0,100),(200,0),(0,-100),(-200,0),(-100,100) give start 0.
                            // Then indexes 1, 2, 3 and 4 fall in the right, bottom, left and top
                            // bands, and the walk wraps back to 0, so the result is true.
                            if (StartIndex == EndIndex) // back at the top
                            {
                                Surrounds = true;
                            }
                        }
                    }
                }
            }
        }
        
        return Surrounds;
    }
    
    /**
     * Adds the rectangle corners passed when walking the boundary from the exit point
     * (LastX,LastY) to the entry point (X,Y). The walk goes up the Left side, right along Top,
     * down the Right side and left along Bottom. The entry side is tested in the order Left, Top,
     * Right, Bottom, so an entry exactly at (Left,Top) counts as Left.
     */
    private static int AddCornerPoints(double[] NewXs, double[] NewYs, int NewNumPoints, double Left, double Top, double Right, double Bottom, double LastX, double LastY, double X, double Y)
    {
        if (X == Left) // Left side.
        {
            // For example, an exit at (50,Top) and an entry at (Left,10) add (Right,Top),
            // (Right,Bottom) and (Left,Bottom), in that order.
            if (LastY == Top)
            {
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Right, Top);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Right, Bottom);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Left, Bottom);
            }
            else if (LastX == Right)
            {
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Right, Bottom);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Left, Bottom);
            }
            else if (LastY == Bottom) 
            {
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Left, Bottom);
            }
            else if (LastX == Left && Y < LastY) // Left Top Right Bottom, ends at Left
            {
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Left, Top);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Right, Top);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Right, Bottom);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Left, Bottom);
            }
        }
        else if (Y == Top) // Top side
        {
            if (LastX == Right)
            {
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Right, Bottom);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Left, Bottom);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Left, Top);
            }
            else if (LastY == Bottom)
            {
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Left, Bottom);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Left, Top);
            }
            else if (LastX == Left)
            {
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Left, Top);
            }
            else if (LastY == Top && X < LastX) // Left Top Right Bottom, ends at Top
            {
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Right, Top);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Right, Bottom);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Left, Bottom);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Left, Top);
            }
        }
        else if (X == Right) // Right side.
        {
            if (LastY == Bottom)
            {
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Left, Bottom);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Left, Top);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Right, Top);
            }
            else if (LastX == Left)
            {
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Left, Top);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Right, Top);
            }
            else if (LastY == Top)
            {
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Right, Top);
            }
            else if (LastX == Right && Y > LastY) // Left Top Right Bottom, ends at Right
            {
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Right, Bottom);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Left, Bottom);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Left, Top);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Right, Top);
            }
        }
        else if (Y == Bottom) // Bottom side
        {
            if (LastX == Left)
            {
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Left, Top);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Right, Top);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Right, Bottom);
            }
            else if (LastY == Top)
            {
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Right, Top);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Right, Bottom);
            }
            else if (LastX == Right) 
            {
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Right, Bottom);
            }
            else if (LastY == Bottom && X > LastX) // Left Top Right Bottom, ends at Bottom
            {
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Left, Bottom);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Left, Top);
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Right, Top);                
                NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Right, Bottom);
            }
        }
        
        return NewNumPoints;
    }

    /**
     * Returns a new STRegions, or null when no vertex is inside and the outline does not surround
     * the rectangle, or when fewer than three points remain after cleanup. No segment is cut at a
     * rectangle side. Each inside run must be bounded by vertices lying exactly on the rectangle,
     * or an exception is thrown.
     */
    private static STRegions CropToRect(STRegions TheRegions, double Left, double Top, double Right, double Bottom) throws Exception
    {
        STRegions Cropped = null;
        
        // Extract the Xs and Ys from the STRegions.
        double Xs[] = TheRegions.GetRegion(0).GetCoordinateValuesInPoly(0, 0, 0); // dimension X
        double Ys[] = TheRegions.GetRegion(0).GetCoordinateValuesInPoly(0, 0, 1); // dimension Y
        int NumPoints = Xs.length;
        
        // Determine the location of each of the points.
        LOCATION Locations[] = GetLocations(Xs, Ys, Left, Top, Right, Bottom);
        
        // Count each status.
        int NumInside = CountLocations(Locations, LOCATION.INSIDE);
        CountLocations(Locations, LOCATION.OUTSIDE);
        CountLocations(Locations, LOCATION.EDGE);
        
        // EDGE points do not count as inside, so a polygon that touches the rectangle goes through
        // tracing even if no point is outside.
        if (NumPoints == NumInside) // Nothing outside of the rect? Return a copy of the original STRegions.
        {
            Cropped = (STRegions) TheRegions.clone();
        }
        else if (NumInside == 0) // Nothing inside, determine if there is a region that surrounds.
        {
            // With nothing inside, the result is either the whole rectangle or null.
            boolean Surrounds = GetSurrounds(Xs, Ys, Left, Top, Right, Bottom);
            if (Surrounds)
            {
                // Corners in the order top-left, top-right, bottom-right, bottom-left.
                double [] CropXs = new double[]{Left, Right, Right, Left};
                double [] CropYs = new double[]{Top, Top, Bottom, Bottom};
                
                Cropped = new STRegions(new double [][]{CropXs, CropYs}, 4, STRegion.TYPE.ELEMENTS);
            }
        }

        if (Cropped == null && NumInside > 0)
        {
            int NumPolygons = 0;
            int Index = 0;
            while (Index < Xs.length)
            {
                if (Locations[Index] == LOCATION.INSIDE)
                {
                    NumPolygons++;
                    while (Index < Xs.length && Locations[Index] == LOCATION.INSIDE)
                        Index++;
                }
                else
                {
                    Index++;
                }
            }
            
            // A run that wraps from the last point to the first counts once.
            if (NumPolygons > 1)
            {
                if (Locations[0] == LOCATION.INSIDE && Locations[Locations.length - 1] == LOCATION.INSIDE)
                {
                    NumPolygons--;
                }
            }
            if (NumPolygons > 1)
            {
                int i = 12;
            }
        }
        if (Cropped == null && NumInside > 0)
        {
            double X = 0.0;
            double Y = 0.0;
            
            // Room for the copied points plus an exit, up to four corners and an entry per pass.
            double[] NewXs = new double[Xs.length * 8];
            double[] NewYs = new double[Ys.length * 8];
            
            int NewNumPoints = 0;

            // Skip until the first inside point as the starting point.
            int CurrentIndex = 0;
            // Stops at an inside point before leaving the array, because NumInside is above zero
            // here.
            while (Locations[CurrentIndex] != LOCATION.INSIDE && CurrentIndex < NumPoints)
                CurrentIndex++;
            
            if (CurrentIndex != NumPoints) // Sanity check, found something, right? Otherwise, what the heck kind of bounds did you send me?
            {
                // Find the edge point we came in.
                int EntryIndex = CurrentIndex - 1;
                if (EntryIndex < 0)
                {
                    EntryIndex = NumPoints - 1;
                }
                while (Locations[EntryIndex] == LOCATION.INSIDE) // Yargh, walk backwards until a non-inside.
                {
                    EntryIndex--;
                    if (EntryIndex < 0)
                    {
                        EntryIndex = NumPoints - 1;
                    }
                }
                // The point before the run must lie exactly on the rectangle, because no crossing
                // point is computed.
                if (Locations[EntryIndex] != LOCATION.EDGE)
                {
                    throw new Exception("whoops");
                }

                // Add the points from the entry edge point up to the first inside point.
                int TempIndex = EntryIndex;
                // Copies the entry point and, after a wrap, the inside points at the array's end.
                // The output therefore starts at the entry point in path order.
                while (TempIndex != CurrentIndex)
                {
                    NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Xs[TempIndex], Ys[TempIndex]);
                    TempIndex++;
                    if (TempIndex == NumPoints)
                    {
                        TempIndex = 0;
                    }
                }
                
                int FirstEntryIndex = EntryIndex;
                
                boolean DoneFlag = false;
                // Each pass copies one run of inside points, then its exit edge point, the corners
                // from exit to the next entry, and that entry point. Separate runs are all joined
                // into this one polygon. Points between an exit and the next run are not copied,
                // except the single point just before the run.
                while (!DoneFlag)
                {
                    // Add as many inside points as we find.
                    while (Locations[CurrentIndex] == LOCATION.INSIDE)
                    {
                        NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Xs[CurrentIndex], Ys[CurrentIndex]);
                        
                        CurrentIndex++;
                        if (CurrentIndex == NumPoints)
                        {
                            CurrentIndex = 0;
                        }
                    }

                    // The first point after the run is the exit. It must be EDGE, or an exception
                    // is thrown.
                    int ExitIndex = CurrentIndex;
                    if (Locations[ExitIndex] == LOCATION.EDGE)
                    {
                        // Add the edge point.
                        NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Xs[ExitIndex], Ys[ExitIndex]);
                    }
                    else
                    {
                        throw new Exception("Missing edge");
                    }
                    
                    // Add the corner points for where we exited to where we will come in.
                    
                    while (Locations[CurrentIndex] != LOCATION.INSIDE)
                    {
                        CurrentIndex++;
                        if (CurrentIndex == NumPoints)
                        {
                            CurrentIndex = 0;
                        }
                    }
                    
                    EntryIndex = CurrentIndex - 1;
                    if (EntryIndex < 0)
                    {
                        EntryIndex = NumPoints - 1;
                    }
                    
                    double LastX = Xs[ExitIndex];
                    double LastY = Ys[ExitIndex];
                    X = Xs[EntryIndex];
                    Y = Ys[EntryIndex];
                    
                    // For example, on the rectangle -180..180 by -90..90, an exit at (50,90) and
                    // an entry at (-180,10) add (180,90), (180,-90) and (-180,-90) before the
                    // entry point.
                    NewNumPoints = AddCornerPoints(NewXs, NewYs, NewNumPoints, Left, Top, Right, Bottom, LastX, LastY, X, Y);
                    
                    // Add the entry point.
                    NewNumPoints = AddPoint(NewXs, NewYs, NewNumPoints, Xs[EntryIndex], Ys[EntryIndex]);
                    
                    // With one inside run, the next entry is the first entry, so one pass ends the
                    // loop. The last added point then repeats the first output point.
                    if (EntryIndex == FirstEntryIndex) // We have come full circle, done.
                    {
                        DoneFlag = true;
                    }
                }
            }

            // Remove any point whose two neighbouring points are the same.
            for (CurrentIndex = 0; CurrentIndex < NewNumPoints; CurrentIndex++)
            {
                int LastIndex = CurrentIndex - 1;
                if (LastIndex < 0)
                {
                    LastIndex = NewNumPoints - 1;
                }
                int NextIndex = CurrentIndex + 1;
                if (NextIndex == NewNumPoints)
                {
                    NextIndex = 0;
                }
                
                double LastX = NewXs[LastIndex];
                double LastY = NewYs[LastIndex];
                
                double NextX = NewXs[NextIndex];
                double NextY = NewYs[NextIndex];
                
                if (LastX == NextX && LastY == NextY)
                {
                    NewNumPoints = DeletePoint(CurrentIndex, NewXs, NewYs, NewNumPoints);
                }
            }

            // We now have edges pointing to the corner points. Remove points lying in the middle of a straight horizontal or vertical run.
            CurrentIndex = 0;
            // The index advances only when nothing is deleted. A point shifted into the current
            // slot is therefore tested against its new neighbours. For example, in
            // (-180,-90),(-180,10),(-180,90) the middle point shares X with both neighbours and is
            // dropped. Tests use exact equality, so only exactly vertical or horizontal runs
            // shrink.
            while (CurrentIndex < NewNumPoints)
            {
                int LastIndex = CurrentIndex - 1;
                if (LastIndex < 0)
                {
                    LastIndex = NewNumPoints - 1;
                }
                int NextIndex = CurrentIndex + 1;
                if (NextIndex == NewNumPoints)
                {
                    NextIndex = 0;
                }
                
                double LastX = NewXs[LastIndex];
                double LastY = NewYs[LastIndex];
                
                double CurrentX = NewXs[CurrentIndex];
                double CurrentY = NewYs[CurrentIndex];
                
                double NextX = NewXs[NextIndex];
                double NextY = NewYs[NextIndex];
                
                if (LastX == CurrentX && NextX == CurrentX) // vertical
                {
                    NewNumPoints = DeletePoint(CurrentIndex, NewXs, NewYs, NewNumPoints);
                }
                else if (LastY == CurrentY && NextY == CurrentY) // horizontal
                {
                    NewNumPoints = DeletePoint(CurrentIndex, NewXs, NewYs, NewNumPoints);                    
                }
                else
                {
                    CurrentIndex++;
                }
            }
            
            // Two or fewer points left cannot enclose an area, so Cropped stays null.
            if (NewNumPoints > 2)
            {
                double TempXs2[] = new double[NewNumPoints];
                double TempYs2[] = new double[NewNumPoints];
                for (int i = 0; i < NewNumPoints; i++)
                {
                    TempXs2[i] = NewXs[i];
                    TempYs2[i] = NewYs[i];
                }

                // One polygon, with its X array at [0][0][0] and its Y array at [0][0][1].
                double NewData[][][][] = new double[1][1][2][];

                
                NewData[0][0][0] = TempXs2;
                NewData[0][0][1] = TempYs2;
                
                Cropped = new STRegions(NewData, STRegion.TYPE.ELEMENTS, 2);
            }
        }
        
        return Cropped;
    }
    
    /**
     * Negates every Y value in place. Each entry's [0] is read only for its length and [1] holds
     * the Ys. Null input does nothing.
     */
    private static void Flip(double [][][] TheData)
    {
        if (TheData != null)
        {
            for (int i = 0; i < TheData.length; i++)
            {
                double [] Xs = TheData[i][0];
                double [] Ys = TheData[i][1];
                
                for (int k = 0; k < Xs.length; k++)
                {
                    Ys[k] = -Ys[k];
                }
            }
        }
    }

    /**
     * Crops the outline against seven rectangles, each 360 wide or 180 tall, and moves every piece
     * found back. For each piece the first region goes into a new row, so the layer ends with zero
     * to seven rows. A null crop adds nothing.
     */
    public static STLayerRegions GetFoldedGeographicBounds(STRegions ExtendedGeographicBounds) throws Exception
    {
        STLayerRegions TheGeographicBoundsLayer = new STLayerRegions();
        STRegions TheGeographicRegions = TheGeographicBoundsLayer.GetRegions();

        // Central rectangle, X from -180 to 180 and Y from -90 to 90. Its piece is added without
        // moving.
        STRegions TheRegion1 = CropToRect(ExtendedGeographicBounds, -180, 90, 180, -90);
        if (TheRegion1 != null)
        {
            STRegion TheRegion = TheRegion1.GetRegion(0);
            // InsertRow(-1) returns the index of the new row, and CopyRegion then fills it with
            // the piece.
            int RegionIndex = TheGeographicBoundsLayer.InsertRow(-1);
            TheGeographicRegions.CopyRegion(RegionIndex, TheRegion);
        }

        // Strip directly west of the central rectangle, same height. MoveArea gets the offsets 360
        // and 0.
        STRegions TheRegions2 = CropToRect(ExtendedGeographicBounds, -540, 90, -180, -90);
        if (TheRegions2 != null)
        {
            STRegion TheRegion = TheRegions2.GetRegion(0);
            TheRegion.MoveArea(0, 360.0, 0.0);
            int RegionIndex = TheGeographicBoundsLayer.InsertRow(-1);
            TheGeographicRegions.CopyRegion(RegionIndex, TheRegion);
        }

        // Strip directly east, with offsets -360 and 0.
        TheRegions2 = CropToRect(ExtendedGeographicBounds, 180, 90, 540, -90);
        if (TheRegions2 != null)
        {
            STRegion TheRegion = TheRegions2.GetRegion(0);
            TheRegion.MoveArea(0, -360.0, 0.0);
            int RegionIndex = TheGeographicBoundsLayer.InsertRow(-1);
            TheGeographicRegions.CopyRegion(RegionIndex, TheRegion);
        }

        // Above Y 90, west half from X -360 to 0. FlipArea is applied before MoveArea with offsets
        // 180 and 180.
        TheRegions2 = CropToRect(ExtendedGeographicBounds, -360, 180, 0, 90);
        if (TheRegions2 != null)
        {
            STRegion TheRegion = TheRegions2.GetRegion(0);
            TheRegion.FlipArea(0);
            TheRegion.MoveArea(0, 180.0, 180.0);
            int RegionIndex = TheGeographicBoundsLayer.InsertRow(-1);
            TheGeographicRegions.CopyRegion(RegionIndex, TheRegion);
        }

        // Above Y 90, east half from X 0 to 360, flipped and then given offsets -180 and 180.
        TheRegions2 = CropToRect(ExtendedGeographicBounds, 0, 180, 360, 90);
        if (TheRegions2 != null)
        {
            STRegion TheRegion = TheRegions2.GetRegion(0);
            TheRegion.FlipArea(0);
            TheRegion.MoveArea(0, -180.0, 180.0);
            int RegionIndex = TheGeographicBoundsLayer.InsertRow(-1);
            TheGeographicRegions.CopyRegion(RegionIndex, TheRegion);
        }


        // Below Y -90, west half, flipped and then given offsets 180 and -180.
        TheRegions2 = CropToRect(ExtendedGeographicBounds, -360, -90, 0, -180);
        if (TheRegions2 != null)
        {
            STRegion TheRegion = TheRegions2.GetRegion(0);
            TheRegion.FlipArea(0);
            TheRegion.MoveArea(0, 180.0, -180.0);
            int RegionIndex = TheGeographicBoundsLayer.InsertRow(-1);
            TheGeographicRegions.CopyRegion(RegionIndex, TheRegion);
        }

        // Below Y -90, east half, flipped and then given offsets -180 and -180.
        TheRegions2 = CropToRect(ExtendedGeographicBounds, 0, -90, 360, -180);
        if (TheRegions2 != null)
        {
            STRegion TheRegion = TheRegions2.GetRegion(0);
            TheRegion.FlipArea(0);
            TheRegion.MoveArea(0, -180.0, -180.0);
            int RegionIndex = TheGeographicBoundsLayer.InsertRow(-1);
            TheGeographicRegions.CopyRegion(RegionIndex, TheRegion);
        }

        
        // Stores the regions collection, filled by the CopyRegion calls above, back on the layer
        // before returning it.
        TheGeographicBoundsLayer.SetRegions(TheGeographicRegions);
        
        return TheGeographicBoundsLayer;
    }
}
