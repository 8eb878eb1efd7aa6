package com.ZalviVik.Raster;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STExtensionFunction;
import com.ZalviVik.Base.STTransform;

/**
 * A transform raster process based on the STRaster data type. This
 * implementation only supports STRaster inputs and outputs.
 */
public class STTransformRaster extends STTransform {

   /**
    * This method will process data at the tile level. If the transform needs to
    * perform a 2-stage process, it should override GetNumProcessCycles() to return
    * 2 and test the value of Cycle each time. If the 2-step process needs specific
    * information at the end of the full process, it can get that information from
    * the output STContent.
    * 
    * @param Cycle: The current cycle from 0 to the number of cycles from
    *               GetNumProcessCycles()-1. This method is called multiple times
    *               if multiple cycles are needed.
    * @param Input: The first input. This list may be null if no raster input data
    *               was actually specified and only numeric data was given.
    * @throws Exception
    */
   @STExtensionFunction(ReturnName = "", Parameters = "Input", Default = "Exception")
   public void ProcessTile(int Cycle, STRaster Input) throws Exception {
      // Throw an exception saying that we can't get here
      throw new Exception("Sorry, the process does not appear to have provided a 'Process()' functions");
   }

   /**
    * This method will process data at the tile level. If the transform needs to
    * perform a 2-stage process, it should override GetNumProcessCycles() to return
    * 2 and test the value of Cycle each time. If the 2-step process needs specific
    * information at the end of the full process, it can get that information from
    * the output STContent.
    * 
    * @param Cycle:  The current cycle from 0 to the number of cycles from
    *                GetNumProcessCycles()-1. This method is called multiple times
    *                if multiple cycles are needed.
    * @param Input:  The input to process.
    * @param Output: The output tile.
    */
   @STExtensionFunction(ReturnName = "", Parameters = "Input,Output", Default = "Exception")
   public void ProcessTile(int Cycle, STRaster Input, STRaster Output) throws Exception {
      // Throw an exception saying that we can't get here
      throw new Exception("Sorry, the process does not appear to have provided a 'Process()' functions");
   }

   /**
    * This method will process data at the tile level. If the transform needs to
    * perform a 2-stage process, it should override GetNumProcessCycles() to return
    * 2 and test the value of Cycle each time. If the 2-step process needs specific
    * information at the end of the full process, it can get that information from
    * the output STContent.
    * 
    * @param Cycle:   The current cycle from 0 to the number of cycles from
    *                 GetNumProcessCycles()-1. This method is called multiple times
    *                 if multiple cycles are needed.
    * @param Inputs:  The inputs to process.
    * @param Outputs: The outputs.
    */
   @STExtensionFunction(ReturnName = "", Parameters = "Input,Output", Default = "Exception")
   public void ProcessTile(int Cycle, STRaster[] Inputs, STRaster[] Outputs) throws Exception {
      // Check the inputs and outputs. We don't expect multiple inputs or outputs
      // with this transfrom. If multiple inputs or outputs are needed, the user
      // should override ProcessTile(STContent list)
      if (Inputs != null && Inputs.length == 1 && Outputs != null && Outputs.length == 1) {
         // Make sure the input and output are rasters
         if (!(Inputs[0] instanceof STRaster) || !(Outputs[0] instanceof STRaster))
            throw new Exception("Sorry, the process does not appear to have provided a 'Process()' functions");
         // A single input and a single output route to the two-argument hook; other arities must
         // override.
         ProcessTile(Cycle, Inputs[0], Outputs[0]);
      } else if (Inputs != null && Inputs.length == 1 && (Outputs == null || Outputs.length == 0)) {
         // Make sure the input is a raster
         if (!(Inputs[0] instanceof STRaster))
            throw new Exception("Sorry, the process does not appear to have provided a 'Process()' functions");
         // See if we have a 1 input, 0 output process, i.e., a consumer of data,
         // such as a raster histogram
         ProcessTile(Cycle, Inputs[0]);
      } else {
         // Throw an exception saying that we can't get here
         throw new Exception("Sorry, the process does not appear to have provided a 'Process()' functions");
      }
   }

   /**
    * Process the tiles. This method is overriden to process STRaster tiles
    * directly.
    * 
    * @param Cycle:   The current cycle from 0 to the number of cycles from
    *                 GetNumProcessCycles()-1. This method is called multiple times
    *                 if multiple cycles are needed.
    * @param Inputs:  The input tiles
    * @param Outputs: The output tiles (already have their buffers allocated).
    * @throws Exception
    */
   @STExtensionFunction(ReturnName = "", Parameters = "Inputs,Outputs", Default = "Calls ProcessTile(Input,Output)")
   public void ProcessTile(int Cycle, STContent[] Inputs, STContent[] Outputs) throws Exception {

      // Make sure all the inputs and outputs can be cast to STRaster
      boolean AllRasters = true;
      // A null entry is allowed here; only non-null entries of the wrong type make the call fail.
      if (Inputs != null)
         for (int i = 0; i < Inputs.length; i++) {
            if (Inputs[i] != null && !(Inputs[i] instanceof STRaster))
               AllRasters = false;
         }
      if (Outputs != null)
         for (int i = 0; i < Outputs.length; i++) {
            // A null output entry passes the check and stays null in RasterOutputs.
            if (Outputs[i] != null && !(Outputs[i] instanceof STRaster))
               AllRasters = false;
         }
      // Make sure all the inputs and outputs are rasters
      if (!AllRasters)
         throw new Exception("Sorry, the process does not appear to have provided a 'Process()' functions");

      // Make a list of STRaster instead of STContent
      STRaster[] RasterInputs = new STRaster[Inputs.length];
      STRaster[] RasterOutputs = null;
      // Inputs is used without a null check, so a null input array throws here.
      for (int i = 0; i < Inputs.length; i++)
         if (Inputs[i] != null)
            RasterInputs[i] = (STRaster) Inputs[i];

      // Set it based on whether there's an output
      if (Outputs != null) {
         // With null Outputs, RasterOutputs stays null, which the raster-array overload treats as
         // a zero-output consumer.
         RasterOutputs = new STRaster[Outputs.length];
         for (int i = 0; i < Outputs.length; i++)
            if (Outputs[i] != null)
               RasterOutputs[i] = (STRaster) Outputs[i];
      }

      // Process the tiles
      ProcessTile(Cycle, RasterInputs, RasterOutputs);
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.ZalviVik.Base.STTransform#Process(com.ZalviVik.Base.STContent
    * [], com.ZalviVik.Base.STContent[])
    */
   @Override
   @STExtensionFunction(ReturnName = "", Parameters = "Inputs,Outputs", Default = "Calls ProcessTile() for each tile")
   public void Process(STContent[] Inputs, STContent[] Outputs) throws Exception {

      // The number of tile columns and rows
      int NumRasterAccess = 0;
      // Tile grid and sizes come from the first input that can be read; later readers are checked
      // against it.
      int NumTileColumns = 0;
      int NumTileRows = 0;

      // Default tile sizes
      int TileWidthInPixels = 512;
      // 512 applies only when no input is a reader, and then the tile counts stay 0 and no tiles
      // are processed.
      int TileHeightInPixels = 512;

      // The inputs and output
      STContent[] InputTiles = null;
      STContent[] OutputTiles = null;

      // The readers and writers for the inputs and outputs
      STRasterReader[] TheRasterAccessInputs = null;
      STRasterWriter[] TheRasterAccessOutputs = null;

      // The finally block closes whatever opened, even when an exception is thrown part way.
      try {
         // Construct the list of tiles
         if (Inputs != null)
            InputTiles = new STContent[Inputs.length];

         // Construct the list of tiles
         if (Outputs != null)
            OutputTiles = new STContent[Outputs.length];

         // Construct the list of readers
         if (Inputs != null)
            TheRasterAccessInputs = new STRasterReader[Inputs.length];

         // Construct the list of writers
         if (Outputs != null)
            TheRasterAccessOutputs = new STRasterWriter[Outputs.length];

         // Inputs is used here without a null check, so a null input array throws before any
         // reader opens.
         for (int i = 0; i < Inputs.length; i++) {
         }
         // Make a reader for each input
         for (int i = 0; i < Inputs.length; i++) {
            // Set the tile access to null so it doesn't try to reclose it in the
            // finally block
            TheRasterAccessInputs[i] = null;

            // Make sure the content is a raster
            if (Inputs[i] == null || !(Inputs[i] instanceof STRasterReader))
               continue;

            // Open the input for reading
            STRasterReader TheRasterAccess = (STRasterReader) Inputs[i];
            // Opened before the slot is stored, so a failed open leaves the slot null and the
            // finally block skips it.
            TheRasterAccess.OpenRasterForReading();

            // See if this is the first pass through
            if (NumRasterAccess == 0) {
               // Indicate we're initialized
               NumTileColumns = TheRasterAccess.GetNumTileColumns(0);
               NumTileRows = TheRasterAccess.GetNumTileRows(0);
               // The tile count and size are those of level 0 (full resolution).
               TileWidthInPixels = TheRasterAccess.GetTileWidthInPixels();
               TileHeightInPixels = TheRasterAccess.GetTileHeightInPixels();
            } else {
               // Otherwise, validate the same tile sizes. If they're both
               // only one tile in size, just let that value in and keep the tile
               // count as one
               if (NumTileColumns != TheRasterAccess.GetNumTileColumns(0)
                     || NumTileRows != TheRasterAccess.GetNumTileRows(0)
                     || TileWidthInPixels != TheRasterAccess.GetTileWidthInPixels()
                     || TileHeightInPixels != TheRasterAccess.GetTileHeightInPixels())
                  if (NumTileColumns > 1 || NumTileRows > 1 || TheRasterAccess.GetNumTileColumns(0) > 1
                        || TheRasterAccess.GetNumTileRows(0) > 1)
                     throw new Exception("Sorry, all the inputs must have the same tile size for a process");
            }
            // Store the accessor
            TheRasterAccessInputs[i] = TheRasterAccess;

            // Keep track of the number of valid opened rasters
            ++NumRasterAccess;
         }

         // See if we need multiple cycles
         int NumCycles = GetNumProcessCycles();

         // Process multiple cycles
         for (int Cycle = 0; Cycle < NumCycles; ++Cycle) {
            // Process the tiles row by row
            for (int Row = 0; Row < NumTileRows; ++Row)
               for (int Column = 0; Column < NumTileColumns; ++Column) {

                  // Read in each tile of every input
                  if (Inputs != null)
                     for (int i = 0; i < Inputs.length; i++) {

                        // Set to the user supplied input in case there's not a
                        // tile access defined for this input
                        InputTiles[i] = Inputs[i];

                        // Make sure the input is a tile reader
                        if (Inputs[i] == null || !(Inputs[i] instanceof STRasterReader))
                           continue;
                        // Every cycle reads each tile again from the reader; nothing is cached
                        // between cycles.
                        STRasterReader TheRasterAccess = (STRasterReader) Inputs[i];

                        // Get the tile
                        STRaster TheTile = TheRasterAccess.ReadTile(0, Column, Row);

                        // Save the tile for processing
                        InputTiles[i] = TheTile;
                     }

                  // Construct the outputs. Only do this on the final cycle
                  if (Cycle == NumCycles - 1 && Outputs != null)
                     for (int i = 0; i < Outputs.length; i++) {

                        // Set to the user supplied output in case there's not a
                        // tile access defined for this output
                        OutputTiles[i] = Outputs[i];

                        // Set up the tile for an accessible output
                        if (Outputs[i] instanceof STRasterReader) {

                           // Get the output tile description. This is a hook so
                           // that different transforms can define the output
                           // tiles.
                           STRaster TheOutput = GetOutputTileInfo(Column, Row, InputTiles, i);

                           // Open the output for writing. We'll leave it open until
                           // we close the destination
                           if (TheRasterAccessOutputs[i] == null) {
                              // The writer opens on first use with the first output tile's
                              // description, then stays open until the finally block.
                              TheRasterAccessOutputs[i] = (STRasterWriter) Outputs[i];
                              // Outputs are checked as readers but cast as writers, so an output
                              // that is only a reader throws ClassCastException here.
                              TheRasterAccessOutputs[i].OpenRasterForWriting(TheOutput, STApp.GetShowDialogs());
                           }
                           // Allocate the tile
                           TheOutput.Allocate();

                           // Use the tile as the output
                           OutputTiles[i] = TheOutput;
                        }
                     }

                  // Process using the tiles. This method could be overridden if
                  // the inputs and outputs are not all tiles.
                  ProcessTile(Cycle, InputTiles, OutputTiles);

                  // Write out each of the output tiles
                  if (Cycle == NumCycles - 1 && Outputs != null)
                     for (int i = 0; i < Outputs.length; i++) {
                        // Nothing to write if there's no writer for this output
                        if (TheRasterAccessOutputs[i] != null)
                           // Write out the output raster
                           TheRasterAccessOutputs[i].WriteTile(0, Column, Row, (STRaster) OutputTiles[i]);
                     }
               }
         }
      } finally {
         // Close all the inputs
         if (Inputs != null)
            for (int i = 0; i < Inputs.length; i++)
               if (TheRasterAccessInputs[i] != null)
                  TheRasterAccessInputs[i].CloseRasterFromReading();

         // Close all the outputs
         if (Outputs != null)
            for (int i = 0; i < Outputs.length; i++)
               if (TheRasterAccessOutputs[i] != null)
                  TheRasterAccessOutputs[i].CloseRasterFromWriting();
      }
   }

   /**
    * This method return the X Pad in pixels needed for each tile to prevent edge
    * effects.
    * 
    * @return The X pad in pixels. The default is 0.
    */
   @STExtensionFunction(ReturnName = "XPadInPixels", Parameters = "", Default = "0")
   public int GetXPadInPixels() {
      // Default: no overlap between neighboring tiles.
      return 0;
   }

   /**
    * This method return the Y Pad in pixels needed for each tile to prevent edge
    * effects.
    * 
    * @return The Y pad in pixels. The default is 0.
    */
   @STExtensionFunction(ReturnName = "YPadInPixels", Parameters = "", Default = "0")
   public int GetYPadInPixels() {
      return 0;
   }

   /**
    * This method will indicate how many cycles are needed before the final process
    * is complete. For example, in order to color ramp an image, it is necessary to
    * run a cycle to get the full min and max of the image first. If someone wants
    * to do this, they should override this method to set the number of cycles to 2
    * or more. Output tiles are only set up on the final cycle.
    * 
    * @return The number of cycles. The default is 1.
    */
   public int GetNumProcessCycles() {
      // Output tiles are built and written only on the last cycle, so earlier cycles may only
      // gather state.
      return 1;
   }

   /**
    * This method provides a hook for transforms to describe the output tile before
    * its buffer is allocated. By default the output takes the properties of the
    * input tile at the same index, or of the first input if there's none.
    * 
    * @param Column:     The tile column
    * @param Row:        The tile row
    * @param InputTiles: The input tiles for this process
    * @param Index:      The index of the output tile in the outputs
    * @return The output tile for a transform before the buffer is actually
    *         allocated
    * @throws Exception
    */
   public STRaster GetOutputTileInfo(int Column, int Row, STContent[] InputTiles, int Index) throws Exception {
      // Construct the output tile in the correct dimensions
      STRaster TheOutput = null;
      // An output index past the inputs falls back to input 0; an empty InputTiles then fails on
      // the index.
      if (Index >= InputTiles.length)
         Index = 0;
      TheOutput = new STRaster();

      // Construct the output with the properties of the input. Other
      // transforms can override this method to specify the output better.
      if (InputTiles[Index] instanceof STRaster) {
         // Copies size and type without the pixels, so Allocate can size the buffer.
         TheOutput.CopyPropertiesButNotData((STRaster) InputTiles[Index]);
      } else {
         throw new Exception(
               "Sorry, CreateOutputTile() needs to be overriden to specify the dimensions of the output tile");
      }

      // Return the result
      return TheOutput;
   }
}
