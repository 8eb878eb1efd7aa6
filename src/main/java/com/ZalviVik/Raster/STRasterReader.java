package com.ZalviVik.Raster;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.RasterTransform.STSample;

/**
 * Common methods for reading a raster. These methods are common to all
 * different sources (files, pyramids, layers).
 */
public interface STRasterReader {

   /**
    * Prepares the raster for reading
    * 
    * @throws Exception
    */
   public void OpenRasterForReading() throws Exception;

   /**
    * Closes the raster after reading
    * 
    * @throws Exception
    */
   public void CloseRasterFromReading() throws Exception;

   /**
    * Reads information about the raster. Does not read pixel data
    * 
    * @param TheResult: reads properties (but not data) into this object
    * @throws Exception
    */
   public void ReadRasterInfo(STRaster TheResult) throws Exception;

   /**
    * Reads the entire raster, including pixel data
    * 
    * @param TheResult: reads properties and data into this object
    * @throws Exception
    */
   public void ReadRaster(STRaster TheResult) throws Exception;

   /**
    * Reads the part of the raster within TheBounds, sampled to the given size
    * 
    * @param TheRaster:      The raster to read into
    * @param TheBounds:      The bounds of the portion in reference units
    * @param WidthInPixels:  The width of the result
    * @param HeightInPixels: The height of the result
    * @param Type:           The sampling method
    * @throws Exception
    */
   public void ReadRasterPortion(STRaster TheRaster, STBounds TheBounds, int WidthInPixels, int HeightInPixels,
         STSample.METHOD Type) throws Exception;

   /**
    * Returns the pixel at RefX, RefY, or null if there is no pixel value
    * 
    * @param RefX: X in reference units
    * @param RefY: Y in reference units
    * @return the band values of the pixel
    * @throws Exception
    */
   public double[] GetPixelByRef(double RefX, double RefY) throws Exception;

   /**
    * @return The number of steps (levels) in a multi-resolution raster (1 for a
    *         plain raster)
    * @throws Exception
    */
   public int GetNumSteps() throws Exception;

   /**
    * @param Step: The step (0=base level)
    * @return The number of tile columns at the step
    * @throws Exception
    */
   public int GetNumTileColumns(int Step) throws Exception;

   /**
    * @param Step: The step (0=base level)
    * @return The number of tile rows at the step
    * @throws Exception
    */
   public int GetNumTileRows(int Step) throws Exception;

   /**
    * @return The width of the tiles in pixels
    * @throws Exception
    */
   public int GetTileWidthInPixels() throws Exception;

   /**
    * @return The height of the tiles in pixels
    * @throws Exception
    */
   public int GetTileHeightInPixels() throws Exception;

   /**
    * Reads information about a tile. Does not read pixel data
    * 
    * @param Step:      The step (0=base level)
    * @param Column:    The 0-based column index
    * @param Row:       The 0-based row index
    * @param TheResult: reads properties (but not data) into this object
    * @throws Exception
    */
   public void ReadTileInfo(int Step, int Column, int Row, STRaster TheResult) throws Exception;

   /**
    * Reads a tile, including pixel data
    * 
    * @param Step:   The step (0=base level)
    * @param Column: The 0-based column index
    * @param Row:    The 0-based row index
    * @return the tile, or null if not available
    * @throws Exception
    */
   public STRaster ReadTile(int Step, int Column, int Row) throws Exception;

}
