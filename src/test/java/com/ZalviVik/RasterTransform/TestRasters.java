package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;

/**
 * Makes the small rasters and layers the raster tests run their transforms on.
 */
public class TestRasters {

    /** A one-band raster of Values[row][column], one reference unit per pixel, top left at (0, rows). */
    public static STRaster Make(STRaster.DATA_TYPE Type, double[][] Values) throws Exception {
        // Values must have at least one row. The first row sets the width, so a shorter later row
        // throws and a longer one is cut.
        int Height = Values.length, Width = Values[0].length;
        STRaster TheRaster = new STRaster(Type, Width, Height, 1);
        // The height is negative because rows count down from the top. A 2 x 3 grid spans x 0 to 3
        // and y 2 to 0, with row 0's centre at y 1.5.
        TheRaster.SetBounds(new STBounds(0, Height, Width, -Height));
        // Samples are written only after Allocate.
        TheRaster.Allocate();
        for (int y = 0; y < Height; y++)
            for (int x = 0; x < Width; x++)
                TheRaster.SetSample(x, y, 0, Values[y][x]);
        return TheRaster;
    }

    /** A UINT8 raster with one band per entry of Pixels[row][column][band], laid out as Make does. */
    public static STRaster MakeBands(int[][][] Pixels) throws Exception {
        int Height = Pixels.length, Width = Pixels[0].length, NumBands = Pixels[0][0].length;
        STRaster TheRaster = new STRaster(STRaster.DATA_TYPE.UINT8, Width, Height, NumBands);
        // Three bands are taken as RGB and any other count as N_BAND.
        TheRaster.SetPixelType(NumBands == 3 ? STRaster.PIXEL_TYPE.RGB : STRaster.PIXEL_TYPE.N_BAND);
        TheRaster.SetBounds(new STBounds(0, Height, Width, -Height));
        TheRaster.Allocate();
        for (int y = 0; y < Height; y++)
            for (int x = 0; x < Width; x++)
                for (int Band = 0; Band < NumBands; Band++)
                    TheRaster.SetSample(x, y, Band, Pixels[y][x][Band]);
        return TheRaster;
    }

    public static STLayerRaster Layer(STRaster TheRaster) throws Exception {
        STLayerRaster TheLayer = new STLayerRaster();
        TheLayer.SetRaster(TheRaster);
        return TheLayer;
    }

    /** Runs the process as the program does on the given input layers; returns output 0's raster. */
    public static STRaster Run(STProcess TheProcess, STContent... Inputs) throws Exception {
        // No progress dialog is opened while the tests run.
        TheProcess.SetProgressDialogEnabled(false);
        // Input i is Inputs[i]. A process that makes a raster from nothing gets no inputs.
        for (int i = 0; i < Inputs.length; i++) TheProcess.SetInput(i, Inputs[i]);
        STLayerRaster TheOutput = new STLayerRaster();
        TheProcess.SetOutput(0, TheOutput);
        TheProcess.Run(false);
        // Only output 0 is read. A process with more outputs gets just the first one set.
        return TheOutput.GetRaster();
    }

    /** Runs an in-place process (no outputs) on the given layers. */
    public static void RunInPlace(STProcess TheProcess, STContent... Inputs) throws Exception {
        TheProcess.SetProgressDialogEnabled(false);
        for (int i = 0; i < Inputs.length; i++) TheProcess.SetInput(i, Inputs[i]);
        TheProcess.Run(false);
    }

    public static double[][] Values(STRaster TheRaster) throws Exception {
        double[][] Result = new double[TheRaster.GetHeightInPixels()][TheRaster.GetWidthInPixels()];
        for (int y = 0; y < Result.length; y++)
            for (int x = 0; x < Result[0].length; x++)
                Result[y][x] = TheRaster.GetSample(x, y, 0, Double.NaN);
        return Result;
    }
}
