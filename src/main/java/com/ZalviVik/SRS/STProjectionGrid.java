/*
 * Stands in for a projector over a regular longitude/latitude grid: a per-cell status array plus
 * projected eastings and northings at cell corners, all indexed [Row][Column], with row 0 at
 * latitude 90 and column 0 at longitude -180. Forward lookup turns a position into a cell and
 * blends that cell's four corners bilinearly, but only when the cell's status is valid. Reverse
 * lookup scans every valid corner for the projected point nearest the input and converts its
 * indices back to degrees. main builds a grid through STProjectionBoundsFinder and measures how
 * far interpolation strays from direct projection.
 */
package com.ZalviVik.SRS;

import com.ZalviVik.Base.STReport;
import com.ZalviVik.SRS.STProjectionBoundsFinder.STATUS;

public class STProjectionGrid {
    
    // Holds the statuses and projected corner coordinates of a regular lon/lat grid
    
    private STProjectionBoundsFinder.STATUS[][] Statuses;
    private double[][] Northings;
    private double[][] Eastings;
    /**
     * Degrees per cell, shared by rows and columns.
     */
    private double CellWidth;

    public STProjectionGrid (STProjectionBoundsFinder.STATUS[][] NewStatuses, double[][] NewEastings, double[][] NewNorthings, double NewCellWidth) {

        Statuses = NewStatuses;
        Northings = NewNorthings;
        Eastings = NewEastings;
        CellWidth = NewCellWidth;

    }

    /**
     * Rows count down from the north edge: with CellWidth 1, latitude 45.5 gives (90 - 45.5) / 1 =
     * 44.5, truncated to row 44, and latitude -90 gives row 180. Latitudes outside -90..90 return
     * -1.
     */
    public int GetRowFromLatitude(double Latitude) {
        int Row = -1;

        if (Latitude >= -90 && Latitude <= 90) {
            Row = (int) ((90 - Latitude) / CellWidth);
        }

        return Row;
    }

    /**
     * With CellWidth 1, longitude -179.5 gives 0.5, truncated to column 0, and longitude 180 gives
     * 360; longitudes outside -180..180 return -1.
     */
    public int GetColumnFromLongitude(double Longitude) {
        int Column = -1;

        if (Longitude >= -180 && Longitude <= 180) {
            Column = (int) ((Longitude + 180) / CellWidth);
        }

        return Column;
    }

    /**
     * Gives the latitude of the row's north edge without any range check: row 44 at CellWidth 1
     * gives 46.
     */
    public double GetLatitudeFromRow(int Row) {
        double Latitude = -1;

        Latitude = 90 - (Row * CellWidth);

        return Latitude;
    }

    /**
     * Gives the longitude of the column's west edge: column 190 at CellWidth 1 gives 10.
     */
    public double GetLongitudeFromColumn(int Column) {
        double Longitude = -1;

        Longitude = (Column * CellWidth) - 180;

        return Longitude;
    }

    public double[] GetProjectedFromGeographic(double Longitude, double Latitude) {
        double[] Result = null;

        int Column = GetColumnFromLongitude(Longitude);
        int Row = GetRowFromLatitude(Latitude);

        // Cell counts come from the status array, and the corner reads at Row + 1 and Column + 1
        // need the easting and northing arrays to reach one past those cell indices.
        int NumColumns = Statuses[0].length;
        int NumRows = Statuses.length;

        if (Column != -1 && Row != -1 && Column < NumColumns && Row < NumRows) {

            if (STATUS.IsValid(Statuses[Row][Column])) {
                // Bilinear interpolation between the four cell corners
                double XRemainder = (((Longitude + 180.0) - (Column * CellWidth)) / CellWidth);
                // YRemainder is the fraction of the way down from the cell's north edge, as
                // XRemainder is across from its west edge. Longitude 10.25 and latitude 45.75 at
                // CellWidth 1 land in column 190, row 44, with both fractions 0.25.
                double YRemainder = ((90.0 - Latitude - (Row * CellWidth)) / CellWidth);

                double ULNorthing = Northings[Row][Column];
                double ULEasting = Eastings[Row][Column];

                double URNorthing = Northings[Row][Column + 1];
                double UREasting = Eastings[Row][Column + 1];

                double LRNorthing = Northings[Row + 1][Column + 1];
                double LREasting = Eastings[Row + 1][Column + 1];

                double LLNorthing = Northings[Row + 1][Column];
                double LLEasting = Eastings[Row + 1][Column];

                // The four weights always sum to 1; with both fractions at 0.25 they are UL
                // 0.5625, UR 0.1875, LR 0.0625 and LL 0.1875, so the upper-left corner dominates.
                double ULFactor = (1.0 - XRemainder) * (1.0 - YRemainder);
                double URFactor = XRemainder * (1.0 - YRemainder);
                double LRFactor = XRemainder * YRemainder;
                double LLFactor = (1.0 - XRemainder) * YRemainder;

                double Northing = (ULNorthing * ULFactor) + (URNorthing * URFactor) + (LRNorthing * LRFactor) + (LLNorthing * LLFactor);
                double Easting = (ULEasting * ULFactor) + (UREasting * URFactor) + (LREasting * LRFactor) + (LLEasting * LLFactor);

                Result = new double[]{Easting, Northing};
            }

        }

        return Result;
    }

    public STATUS GetStatusFromGeographic(double Longitude, double Latitude) {
        STATUS Result = null;

        int Column = GetColumnFromLongitude(Longitude);
        int Row = GetRowFromLatitude(Latitude);

        // Returns null when either index is -1; otherwise it gives the status of the cell that
        // contains the point.
        if (Column != -1 && Row != -1) {
            Result = Statuses[Row][Column];
        }

        return Result;
    }

    /**
     * Brute-force search over every corner whose status is valid, by Euclidean distance in
     * projected units. MinDistance starts at -1 as a not-yet-found marker, which works because
     * real distances are never negative. The strict comparison keeps the first corner found on
     * ties. Returns {column, row}, or null when no valid corner exists.
     */
    public final int[] GetClosestValidCornerFromProjected(double Easting, double Northing) {
        int[] Result = null;

        int NumRows = Northings.length;
        int NumColumns = Northings[0].length;

        double MinDistance = -1;
        int MinRow = -1;
        int MinColumn = -1;

        for (int Row = 0; Row < NumRows; Row++) {
            for (int Column = 0; Column < NumColumns; Column++) {
                if (STATUS.IsValid(Statuses[Row][Column])) {
                    double DX = Easting - Eastings[Row][Column];
                    double DY = Northing - Northings[Row][Column];

                    double Distance = Math.sqrt((DX * DX) + (DY * DY));

                    if (MinDistance == -1 || Distance < MinDistance) {
                        MinDistance = Distance;
                        MinRow = Row;
                        MinColumn = Column;
                    }
                }
            }
        }

        if (MinDistance != -1) {
            // Return grid column and row of the closest corner
            Result = new int[]{MinColumn, MinRow};
        }

        return Result;
    }

    /**
     * Snaps to the nearest valid corner rather than inverting the interpolation, so the result is
     * only as fine as one cell: corner column 190, row 44 at CellWidth 1 gives {10, 46} as
     * longitude then latitude.
     */
    public final double[] GetClosestGeographicFromProjected(double Easting, double Northing) {
        double[] Result = null;

        int[] ColumnRow = GetClosestValidCornerFromProjected(Easting, Northing);

        if (ColumnRow != null) {
            int Column = ColumnRow[0];
            int Row = ColumnRow[1];

            double Latitude = GetLatitudeFromRow(Row);
            double Longitude = GetLongitudeFromColumn(Column);

            Result = new double[]{Longitude, Latitude};
        }

        return Result;
    }

    /**
     * Returns the stored array itself, so writes by the caller change this grid.
     */
    public final double[][] GetEastings() {
        return Eastings;
    }

    public final double[][] GetNorthings() {
        return Northings;
    }

    public final STATUS[][] GetStatuses() {
        return Statuses;
    }

    /**
     * Builds a new {easting, northing} pair for one corner.
     */
    public final double[] GetCoordinate(int Row, int Column) {
        double[] Result = new double[2];
        
        Result[0] = Eastings[Row][Column];
        Result[1] = Northings[Row][Column];
        
        return Result;
    }

    // TESTS
    public static void main(String[] args) {
        try {
            // The projector's destination is set before the bounds finder processes it, and the
            // grid is read only after Process has run.
            STSRS TheSRS = STSRS.NewUTM(STGCS.WGS_84, 10, true);

            STProjector TheProjector = STProjectorManager.GetProjector(TheSRS);
            TheProjector.SetDestin(TheSRS);
            STProjectionBoundsFinder TheBoundsFinder = new STProjectionBoundsFinder();
            TheBoundsFinder.SetCellWidth(1.0);
            TheBoundsFinder.SetAreaFactors(true, 0.0, 2.0);

            TheBoundsFinder.Process(TheProjector);

            STProjectionGrid TheProjectionGrid = TheBoundsFinder.GetProjectionGrid();

            double XMinError = -1;
            double XMaxError = -1;
            double XSum = 0;

            double YMinError = -1;
            double YMaxError = -1;
            double YSum = 0;

            int NumSamples = 0;

            // Draws 100 random positions; any point whose cell is out of range or not valid yields
            // a null grid result and is left out of the statistics.
            for (int i = 0; i < 100; i++) {
                // Generate random lon lat
                double Lat = (Math.random() * 180) - 90;
                double Lon = (Math.random() * 360) - 180;

                double[] GridCoordinate = TheProjectionGrid.GetProjectedFromGeographic(Lon, Lat);

                double[] ProjectedCoordinate = TheProjector.ProjectFromGeographic(Lon, Lat);

                if (GridCoordinate != null) {
                    double GridX = GridCoordinate[0];
                    double GridY = GridCoordinate[1];
                    double ProjectedX = ProjectedCoordinate[0];
                    double ProjectedY = ProjectedCoordinate[1];

                    double XError = Math.abs(GridX - ProjectedX);
                    double YError = Math.abs(GridY - ProjectedY);

                    System.out.println("Grid: " + GridX + ", " + GridY + "| Projected: " + ProjectedX + ", " + ProjectedY + " Error: " + XError + ", " + YError);

                    // -1 marks a minimum or maximum that is not yet set, since absolute errors are
                    // never negative.
                    if (XMinError == -1 || XError < XMinError) {
                        XMinError = XError;
                    }

                    if (XMaxError == -1 || XError > XMaxError) {
                        XMaxError = XError;
                    }

                    XSum += XError;

                    if (YMinError == -1 || YError < YMinError) {
                        YMinError = YError;
                    }

                    if (YMaxError == -1 || YError > YMaxError) {
                        YMaxError = YError;
                    }

                    YSum += YError;

                    NumSamples++;
                }
            }

            // If no sample falls in a valid cell, NumSamples is 0, so both means come out as 0/0
            // and print as NaN.
            double XMean = XSum / (double) NumSamples;
            double YMean = YSum / (double) NumSamples;

            System.out.println("XMin=" + XMinError + " XMax=" + XMaxError + " XMean=" + XMean);
            System.out.println("YMin=" + YMinError + " YMax=" + YMaxError + " YMean=" + YMean);

        } catch (Exception e) {
            STReport.Error(e);
        }
    }
}
