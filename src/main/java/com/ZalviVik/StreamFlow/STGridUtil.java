/*
 * Static helpers for grids of double, int and byte: filling, copying, cloning, converting between
 * element types, summing, and clamping each cell against one bound or the matching cell of another
 * grid. Each method either works in place on its argument or returns a new grid, and the class
 * keeps no state.
 */
package com.ZalviVik.StreamFlow;

//==========================================================================
// All grids are indexed as array[y][x]
//==========================================================================
public class STGridUtil {

    /**
     * Sets every cell to Value using each row's own length, so ragged rows are filled fully, and
     * an empty grid is left as is.
     */
    public static void FillGrid(double[][] TheMatrix, double Value) {
        for (int y = 0; y < TheMatrix.length; y++) {

            double[] TheRow = TheMatrix[y];
            for (int x = 0; x < TheRow.length; x++) {

                try {
                    TheMatrix[y][x] = Value;
                } catch (Exception e) {
                    throw e;
                }
            }
        }
    }

    /**
     * Int counterpart of the fill, with the same per-row lengths.
     */
    public static void FillGrid(int[][] TheMatrix, int Value) {
        for (int y = 0; y < TheMatrix.length; y++) {

            int[] TheRow = TheMatrix[y];
            for (int x = 0; x < TheRow.length; x++) {

                try {
                    TheMatrix[y][x] = Value;
                } catch (Exception e) {
                    throw e;
                }
            }
        }
    }

    /**
     * Follows the shape of the source and writes into existing rows, so each destination row must
     * be at least as long as its source row or an ArrayIndexOutOfBoundsException results.
     */
    public static void CopyGrid(double[][] SourceMatrix, double[][] DestinMatrix) {

        for (int y = 0; y < SourceMatrix.length; y++) {
            double[] SourceRow = SourceMatrix[y];
            for (int x = 0; x < SourceRow.length; x++) {
                DestinMatrix[y][x] = SourceRow[x];
            }
        }

    }

    /**
     * Returns null for null input. Otherwise it returns a new outer array whose rows are clones,
     * so changing the copy never touches the source's cells. A null row throws a
     * NullPointerException.
     */
    public static double[][] CloneGrid(double[][] SourceMatrix) {
        double[][] DestinMatrix = null;
        if (SourceMatrix != null) {
            DestinMatrix = new double[SourceMatrix.length][];
            for (int y = 0; y < SourceMatrix.length; y++) {
                DestinMatrix[y] = SourceMatrix[y].clone();
            }
        }

        return DestinMatrix;
    }

    /**
     * Byte counterpart of the clone, with the same null handling and row-by-row copying.
     */
    public static byte[][] CloneGrid(byte[][] SourceMatrix) {
        byte[][] DestinMatrix = null;
        if (SourceMatrix != null) {
            DestinMatrix = new byte[SourceMatrix.length][];
            for (int y = 0; y < SourceMatrix.length; y++) {
                DestinMatrix[y] = SourceMatrix[y].clone();
            }
        }

        return DestinMatrix;
    }

    /**
     * Keeps a plain running total: an empty grid gives 0, and one NaN cell makes the result NaN.
     */
    public static double CalculateSum(double[][] TheMatrix) {
        double Result = 0;

        for (int y = 0; y < TheMatrix.length; y++) {

            double[] TheRow = TheMatrix[y];
            for (int x = 0; x < TheRow.length; x++) {
                Result = Result + TheRow[x];
            }
        }

        return Result;
    }

    /**
     * The width comes from the first row and is used for every row, so a shorter row throws and
     * extra cells in a longer row are dropped. An empty outer array throws on that first-row read.
     */
    public static double[][] CloneGridToDouble(int[][] SourceMatrix) {
        double[][] DestinMatrix = null;
        if (SourceMatrix != null) {
            int Height = SourceMatrix.length;
            int Width = SourceMatrix[0].length;
            DestinMatrix = new double[Height][];
            for (int y = 0; y < Height; y++) {
                double[] TheRow = new double[Width];
                for (int x = 0; x < Width; x++) {
                    TheRow[x] = SourceMatrix[y][x];
                }
                DestinMatrix[y] = TheRow;
            }
        }

        return DestinMatrix;
    }

    /**
     * Uses the same first-row width rule as the int version.
     */
    public static double[][] CloneGridToDouble(byte[][] SourceMatrix) {
        double[][] DestinMatrix = null;
        if (SourceMatrix != null) {
            int Height = SourceMatrix.length;
            int Width = SourceMatrix[0].length;
            DestinMatrix = new double[Height][];
            for (int y = 0; y < Height; y++) {
                double[] TheRow = new double[Width];
                for (int x = 0; x < Width; x++) {
                    byte ByteValue = SourceMatrix[y][x];
                    // The mask reads the byte as unsigned, so a stored -1 becomes 255 and results
                    // run from 0 to 255.
                    TheRow[x] = ByteValue & 0xFF;
                }
                DestinMatrix[y] = TheRow;
            }
        }

        return DestinMatrix;
    }

    public static byte[][] CloneGridToByte(int[][] SourceMatrix) {
        byte[][] DestinMatrix = null;
        if (SourceMatrix != null) {
            int Height = SourceMatrix.length;
            int Width = SourceMatrix[0].length;
            DestinMatrix = new byte[Height][];
            for (int y = 0; y < Height; y++) {
                byte[] TheRow = new byte[Width];
                for (int x = 0; x < Width; x++) {
                    // The cast keeps only the low 8 bits, so 255 is stored as -1 and the
                    // byte-to-double method reads it back as 255, while 256 becomes 0.
                    TheRow[x] = (byte) SourceMatrix[y][x];
                }
                DestinMatrix[y] = TheRow;
            }
        }

        return DestinMatrix;
    }

    public static byte[][] CloneGridToByte(double[][] SourceMatrix) {
        byte[][] DestinMatrix = null;
        if (SourceMatrix != null) {
            int Height = SourceMatrix.length;
            int Width = SourceMatrix[0].length;
            DestinMatrix = new byte[Height][];
            for (int y = 0; y < Height; y++) {
                byte[] TheRow = new byte[Width];
                for (int x = 0; x < Width; x++) {
                    // The int cast truncates toward zero before the low 8 bits are kept: 3.9 gives
                    // 3, 300.0 gives 300 and then 44, and NaN gives 0.
                    TheRow[x] = (byte) (int) SourceMatrix[y][x];
                }
                DestinMatrix[y] = TheRow;
            }
        }

        return DestinMatrix;
    }


    /**
     * Raises every cell below Value to Value, so each cell ends as the larger of itself and Value:
     * 2 with Value 5 becomes 5, and 7 stays 7. A NaN cell fails the comparison and is left
     * unchanged.
     */
    public static void SetMaximum(double[][] TheGrid, double Value) {
        for (int y = 0; y < TheGrid.length; y++) {

            double[] TheRow = TheGrid[y];
            for (int x = 0; x < TheRow.length; x++) {

                try {

                    if (TheGrid[y][x] < Value) {
                        TheGrid[y][x] = Value;
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
        }
    }

    /**
     * Applies the same per-cell raise against the matching cell of TheValues, which must cover the
     * grid's shape.
     */
    public static void SetMaximum(double[][] TheGrid, double[][] TheValues) {

        for (int y = 0; y < TheGrid.length; y++) {

            double[] TheRow = TheGrid[y];
            for (int x = 0; x < TheRow.length; x++) {

                try {

                    if (TheGrid[y][x] < TheValues[y][x]) {
                        TheGrid[y][x] = TheValues[y][x];
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
        }
    }

    /**
     * Lowers every cell above Value to Value, so each cell ends as the smaller of the two: 7 with
     * Value 5 becomes 5, and NaN cells are left unchanged.
     */
    public static void SetMinimum(double[][] TheGrid, double Value) {
        for (int y = 0; y < TheGrid.length; y++) {

            double[] TheRow = TheGrid[y];
            for (int x = 0; x < TheRow.length; x++) {

                try {

                    if (TheGrid[y][x] > Value) {
                        TheGrid[y][x] = Value;
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
        }
    }

    /**
     * Per-cell counterpart that takes the bound from the matching cell of TheValues, which must
     * cover the grid's shape.
     */
    public static void SetMinimum(double[][] TheGrid, double[][] TheValues) {
        for (int y = 0; y < TheGrid.length; y++) {

            double[] TheRow = TheGrid[y];
            for (int x = 0; x < TheRow.length; x++) {

                try {

                    if (TheGrid[y][x] > TheValues[y][x]) {
                        TheGrid[y][x] = TheValues[y][x];
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
        }
    }


}
