package com.ZalviVik.Raster;

/**
 * Common methods for writing a raster. These methods are common to all
 * different formats.
 */
public interface STRasterWriter {

   /**
    * Indicate if the source supports writing
    * 
    * @return True if writing supported, false otherwise
    */
   public boolean SupportsWriting();

   /**
    * This method will open a raster for writing using the main raster header
    * information only. Use WriteTile() to write the data.
    * 
    * @param TheRaster:   The raster header. Note that each implementation will
    *                     likely only use the minimum metadata required for the
    *                     driver to write the raster.
    * @param ShowDialogs: True to show dialogs
    * @throws Exception
    */
   public void OpenRasterForWriting(STRaster TheRaster, boolean ShowDialogs) throws Exception;

   /**
    * This method will write a raster to the destination specified when the
    * object was constructed.
    * 
    * @param TheRaster: The raster to write
    * @throws Exception
    */
   public void WriteRaster(STRaster TheRaster) throws Exception;

   /**
    * This method will close the raster from further writing.
    * 
    * @throws Exception
    */
   public void CloseRasterFromWriting() throws Exception;

   /**
    * This method will specify how many tiles the writer should expect to write and
    * the level, widths, and heights of the tiles.
    * 
    * @param Level              Which level is being specified in a
    *                           multi-resolution raster (0=base level)
    * @param NumTileColumns     The number of tile columns at the level
    * @param NumTileRows        The number of tile rows at the level
    * @param TileWidthInPixels  The tile width in pixels for the tiles
    * @param TileHeightInPixels The tile height in pixels for the tiles
    * @throws Exception
    */
   public void SetupToWriteTiles(int Level, int NumTileColumns, int NumTileRows, int TileWidthInPixels,
         int TileHeightInPixels) throws Exception;

   /**
    * This method will write a tile for a raster to the destination specified when
    * the object was constructed.
    * 
    * @param Level:     The level in a multi-resolution raster. A value of 0
    *                   is the main raster (full resolution).
    * @param Column:    The 0-based column index
    * @param Row:       The 0-based row index
    * @param TheRaster: The tile to write
    * @throws Exception
    */
   public void WriteTile(int Level, int Column, int Row, STRaster TheRaster) throws Exception;

}
