/*
 * Converts a projected easting and northing to longitude and latitude by bilinear interpolation in
 * a precomputed grid of geographic corner values. The grid is indexed row, then column, then
 * lon/lat. Rows count down from the bounds' top edge and columns count right from the left edge,
 * with each cell CellWidth wide in both directions. Each lookup reads a cell's four corners, so
 * the grid must have one more row and one more column than there are cells.
 */
package com.ZalviVik.SRS;

import com.ZalviVik.Base.STBounds;

public class STProjectionToGeographicGrid {
    private STBounds TheBounds = null;
    // Row, column, lon/lat
    private double[][][] ProjectionToGeographicGrid = null;
    private double CellWidth;
    
    public STProjectionToGeographicGrid(double[][][] NewProjectionToGeographicGrid, STBounds NewBounds, double NewCellWidth) {
        this.TheBounds = NewBounds;
        this.ProjectionToGeographicGrid = NewProjectionToGeographicGrid;
        this.CellWidth = NewCellWidth;
    }
    
    public int GetRowFromNorthing(double Northing) {
        int Row = -1;
        
        // Rows count downward from YMax, and the cast truncates toward zero; for example, YMax
        // 1000, northing 750 and width 100 give row 2.
        Row = (int) ((TheBounds.GetYMax() - Northing) / CellWidth);
        
        return Row;
    }
    
    public int GetColumnFromEasting(double Easting) {
        int Column = -1;
        
        // For example, easting 1250 with XMin 1000 and width 100 gives column 2.
        Column = (int) ((Easting - TheBounds.GetXMin()) / CellWidth);
        
        return Column;
    }
    
    public double[] GetGeographicFromProjected(double Easting, double Northing) {
        double[] Result = null;
        int Column = GetColumnFromEasting(Easting);
        int Row = GetRowFromNorthing(Northing);
        
        if (Column != -1 && Row != -1) {
            // Get the corners, lon and lat in dd.
            double ULLon = ProjectionToGeographicGrid[Row][Column][0];
            double ULLat = ProjectionToGeographicGrid[Row][Column][1];
            
            double URLon = ProjectionToGeographicGrid[Row][Column + 1][0];
            double URLat = ProjectionToGeographicGrid[Row][Column + 1][1];
            
            double LRLon = ProjectionToGeographicGrid[Row + 1][Column+1][0];
            double LRLat = ProjectionToGeographicGrid[Row + 1][Column+1][1];
            
            double LLLon = ProjectionToGeographicGrid[Row + 1][Column][0];
            double LLLat = ProjectionToGeographicGrid[Row + 1][Column][1];
            
            // With lon/lats for each corner, interpolate bilinearly using the
            // fractional position within the cell.
            double XRemainder = (Easting - TheBounds.GetXMin() - Column * CellWidth) / CellWidth;
            double YRemainder = (TheBounds.GetYMax() - Northing - Row * CellWidth) / CellWidth;
            
            // The four weights sum to 1; for example, X 0.5 and Y 0.25 give UL 0.375, UR 0.375, LR
            // 0.125 and LL 0.125.
            double ULFactor = (1.0 - XRemainder) * (1.0 - YRemainder);
            double URFactor = XRemainder * (1.0 - YRemainder);
            double LRFactor = XRemainder * YRemainder;
            double LLFactor = (1.0 - XRemainder) * YRemainder;
            
            double Lon = ULLon * ULFactor + URLon * URFactor + LRLon * LRFactor + LLLon * LLFactor;
            double Lat = ULLat * ULFactor + URLat * URFactor + LRLat * LRFactor + LLLat * LLFactor;
            
            // Longitude comes first and latitude second, matching the order of the grid's third
            // index.
            Result = new double[] { Lon, Lat };
        }
        return Result;
    }
}
