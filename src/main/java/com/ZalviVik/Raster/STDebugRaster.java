package com.ZalviVik.Raster;

/**
 * A raster that the distance transforms (STCostDistance, STPixelDistance) build their results in
 * while their algorithms are being worked on. It is a plain STRaster: a separate class so that
 * these rasters can be told apart in a debugger (e.g. with a class breakpoint or instanceof).
 */
public class STDebugRaster extends STRaster {

    /**
     * Like every STRaster, this raster adds one to the live raster count and starts with no data
     * allocated.
     */
    public STDebugRaster() {
        super();
    }
}
