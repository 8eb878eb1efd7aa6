package com.ZalviVik.Raster;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;

/**
 * This process will compute statistics for a raster.
 */
public class STRasterStats extends STTransformRaster {

   // The minimum value in the raster
   private double Min = 0.0;

   // The maximum value in the raster
   private double Max = 0.0;

   // The sum of the pixel values in the raster
   private double Sum = 0.0;

   // The mean pixel value in the input raster
   private double Mean = 0.0;

   // The standard deviation of the pixel values in the input raster
   private double StdDev = 0.0;

   // The X coordinate of the maximum pixel in the raster
   private int MaxX = -1;

   // The Y coordinate of the maximum pixel in the raster
   private int MaxY = -1;

   // The X coordinate of the minimum pixel in the raster
   private int MinX = -1;

   // The Y coordinate of the minimum pixel in the raster
   private int MinY = -1;

   // The place of the current tile's top left corner in the whole raster, in pixels
   private int TileX = 0;
   private int TileY = 0;

   // The whole raster's information from its reader, read on the run's first tile
   private STRaster WholeInfo = null;

   // The number of non-transparent pixels in all the input rasters
   private long NumPixels = 0;

   // Indicates that we have the mean already
   private boolean HaveMean = false;

   // The sum of the squares of the differences from the mean for standard
   // deviation
   private double StdDevSum = 0.0;

   // The ToDo list
   private static String[][] ToDos = {{"Add ability to compute stats for N-band rasters"}};

   /**
    * A class to use to show the user settings for process.
    */
   private class MySettingsPanel extends STProcessPanel {

      // Chooser for the input
      private STInputControl InputControl = null;

      /**
       * Default constructor
       */
      public MySettingsPanel() {
      }

      /*
       * (non-Javadoc)
       * 
       * @see
       * com.ZalviVik.Settings.STProcessPanel#SetSettingsToUI()
       */
      @Override
      /**
       * Set the process values to the UI components
       */
      public void SetSettingsToUI() throws Exception {

         // Add the input chooser
         InputControl = AddInputControl("Input:", 0);

         // Update bounds after adding
         UpdateBounds();
      }

      /*
       * (non-Javadoc)
       * 
       * @see
       * com.ZalviVik.Settings.STProcessPanel#GetSettingsFromUI()
       */
      @Override
      /**
       * Get the settings from the UI
       */
      public void GetSettingsFromUI() throws Exception {
         // Set the input
         SetInput(0, InputControl);
      }
   }

   /**
    * A class to use to show the user the results
    * 
    */
   private class ResultsPanel extends STProcessPanel {

      /*
       * (non-Javadoc)
       * 
       * @see
       * com.ZalviVik.Settings.STProcessPanel#SetSettingsToUI()
       */
      @Override
      /**
       * Set the process values to the UI components
       */
      public void SetSettingsToUI() throws Exception {
         // Add the controls for the results
         AddValueControl("Sum of all pixels:", Sum);
         // Mean is assigned only in cycle 1 of ProcessTile, so a run that never reaches that cycle
         // shows the value left from the previous run, or 0.0 on a new instance.
         AddValueControl("Mean Pixel Value:", Mean);
         // StdDev is the population form, sqrt(StdDevSum / NumPixels); for pixels 2 and 4 the mean
         // is 3 and the result is sqrt((1+1)/2) = 1.
         AddValueControl("Standard Deviation:", StdDev);

         // See if there's a minimum
         if (MinX != -1) {
            // MinX stays -1 when no pixel passed the mask, which hides these rows.
            AddValueControl("Minimum pixel value:", Min);
            AddValueControl("Location of Minimum Pixel:", " X=" + MinX + " Y=" + MinY, "pixels");
         }
         // See if there's a maximum
         if (MaxX != -1) {
            // Same -1 coordinate sentinel test as for the minimum.
            AddValueControl("Maximum pixel value:", Max);
            AddValueControl("Location of Maximum Pixel:", " X=" + MaxX + " Y=" + MaxY, "pixels");
         }

         // Update bounds after adding
         UpdateBounds();
      }
   }

   /**
    * This method will find the coordinate of the first minimum or maximum pixel
    * value in a raster and store it with the value in the Min or Max members, unless they already
    * hold a value beyond it from an earlier tile.
    * 
    * @param TheRaster: The raster to check
    * @param GetMax:    If true find the max pixel, otherwise find the minimum
    */
   private void GetMinOrMaxPixelCoordinate_Process(STRaster TheRaster, boolean GetMax) throws Exception {

      // Make sure we don't have too many bands
      if (TheRaster.GetNumBands() > 1)
         throw new Exception("Sorry, this transform only supports 1-band rasters at this time");

      // Now see if we already have a float64 version computed
      TheRaster = GetMatchingInputRaster(TheRaster, STRaster.DATA_TYPE.FLOAT64, true);

      // Get the pixel sizes. This is different than the dimensions of the output itself
      int WidthInPixels = TheRaster.GetWidthInPixels(); // The width in pixels and height in line
      // Width and height come from the FLOAT64 raster returned above, so they match the buffer
      // that is indexed below.
      int HeightInPixels = TheRaster.GetHeightInPixels();

      // Get the mask in advance. This is null if we don't need to check the mask
      byte[][] TheMaskBuffer = TheRaster.GetMaskMatrix();

      // Process pixel by pixel
      int TempX = -1;
      // TempX == -1 marks that no unmasked pixel has been seen yet, so the first one is always
      // taken whatever its value.
      int TempY = -1;
      // -1.0 is the result reported when every pixel is masked or the raster has no pixels.
      double TempValue = -1.0;
      switch (TheRaster.GetDataType()) {
         // Process float 64
         case FLOAT64: {
            // Get the input buffer
            double[][] TheBuffer = TheRaster.GetMatrixOfDoubles();
            if (TheBuffer == null)
               throw new Exception("Sorry, the raster has not been allocated.");

            // Skip a 0-dimension raster
            if (HeightInPixels > 0 && WidthInPixels > 0) {

               // See if we should get the max
               if (GetMax) {

                  // Iterate through all the lines and pixels
                  double Value = 0;
                  // Row-major scan with a strict < test keeps the first maximum in scan order; a
                  // later equal value does not replace it.
                  for (int y = 0; y < HeightInPixels; y++)
                     for (int x = 0; x < WidthInPixels; x++) {

                        // Check the mask
                        if (TheMaskBuffer != null && TheMaskBuffer[y][x] == 0)
                           continue;

                        // Set the value at this location
                        Value = TheBuffer[y][x];

                        // Compute the max
                        if (TempX == -1 || TempValue < Value) {
                           TempValue = Value;
                           TempX = x;
                           TempY = y;
                        }
                     }
               } else {
                  // Iterate through all the lines and pixels
                  double Value = 0;
                  // Strict > keeps the first minimum in row-major order when several pixels tie.
                  for (int y = 0; y < HeightInPixels; y++)
                     for (int x = 0; x < WidthInPixels; x++) {

                        // Check the mask
                        if (TheMaskBuffer != null && TheMaskBuffer[y][x] == 0)
                           continue;

                        // Set the value at this location
                        Value = TheBuffer[y][x];

                        // Compute the min
                        if (TempX == -1 || TempValue > Value) {
                           TempValue = Value;
                           TempX = x;
                           TempY = y;
                        }
                     }
               }
            }
         }
            // Only FLOAT64 is scanned; the raster was converted just above, so this case is the
            // one expected.
            break;

         default:
            // Any other type leaves the -1 sentinels, so the caller sees "no pixel found".
            break;
      }

      // See if we got the max
      if (GetMax) {
         // This tile's maximum replaces that of the earlier tiles only when it is larger, and its
         // location is moved from the tile to the whole raster. With nothing found, Max and MaxX
         // keep what they held (-1.0 and -1 from the start).
         if (TempX != -1 && (MaxX == -1 || TempValue > Max)) {
            MaxX = TempX + TileX;
            MaxY = TempY + TileY;
            Max = TempValue;
         }
      } else {
         // Like the maximum, Min holds -1.0 and MinX -1 when no pixel was found.
         if (TempX != -1 && (MinX == -1 || TempValue < Min)) {
            MinX = TempX + TileX;
            MinY = TempY + TileY;
            Min = TempValue;
         }
      }
   }

   /**
    * This method will add the squares of the differences from the mean for the
    * raster to StdDevSum.
    * 
    * @param Operand: The raster for which to get the values
    * @return Always 0
    * @throws Exception
    */
   private double GetStdDev_Process(STRaster Operand) throws Exception {
      // Result is never changed, so the return value is always 0; the real output is the running
      // StdDevSum.
      double Result = 0.0;

      // Get a 64-bit version of the input
      STRaster TheRaster = GetMatchingInputRaster(Operand, STRaster.DATA_TYPE.FLOAT64, true);
      // Width and height come from the converted raster, while the switch and buffer below read
      // Operand; ProcessTile passes a raster already converted to FLOAT64.
      int WidthInPixels = TheRaster.GetWidthInPixels();
      int HeightInPixels = TheRaster.GetHeightInPixels();

      // Get the input mask (this is null if we shouldn't check the mask)
      byte[][] TheMask = TheRaster.GetMaskMatrix();

      // Process based on the data type
      switch (Operand.GetDataType()) {
         // Process float 64 pixels
         case FLOAT64: {
            // Get the input buffer
            double[][] Buffer1 = Operand.GetMatrixOfDoubles();

            // Iterate through all the lines and pixels
            double Value = 0;
            // Mean must already be set (cycle 1) before this pass, or the squared differences are
            // taken from a stale mean.
            for (int y = 0; y < HeightInPixels; y++)
               for (int x = 0; x < WidthInPixels; x++) {

                  // Check the mask
                  if (TheMask != null && TheMask[y][x] == 0)
                     continue;

                  // Set the value to accumulate
                  Value = Buffer1[y][x];

                  // Get the difference from the mean
                  Value -= Mean;

                  // Square the difference
                  StdDevSum += (Value * Value);
               }
         }
            // Any type other than FLOAT64 adds nothing to StdDevSum.
            break;

         default:
            // Non-FLOAT64 types add nothing, and the pixel count is not changed here.
            break;
      }

      // Return the result
      return Result;
   }

   /**
    * This method will compute the total values for the input.
    * 
    * @param Operand: The raster for which to get the values
    * @return The sum of the non-transparent pixels
    * @throws Exception
    */
   private double GetTotalPixelValues_Process(STRaster Operand) throws Exception {
      // Result is the sum for this raster only, while NumPixels keeps growing across calls on the
      // same instance.
      double Result = 0.0;

      // Get the input mask (this is null if we shouldn't check the mask)
      byte[][] TheMask = Operand.GetMaskMatrix();

      // Get the input buffer pixel size. This may not be the same thing as the
      // size in meters of the output
      int WidthInPixels = Operand.GetWidthInPixels();
      int HeightInPixels = Operand.GetHeightInPixels();

      // Process based on the data type
      switch (Operand.GetDataType()) {
         // Process float 64 pixels
         case FLOAT64: {
            // Get the input buffer
            double[][] Buffer1 = Operand.GetMatrixOfDoubles();

            // Iterate through all the lines and pixels
            double Temp = 0;
            // Each unmasked pixel adds its value to Result and adds one to NumPixels, so Mean =
            // Sum / NumPixels divides by the same pixel set.
            for (int y = 0; y < HeightInPixels; y++)
               for (int x = 0; x < WidthInPixels; x++) {

                  // Check the mask
                  if (TheMask != null && TheMask[y][x] == 0)
                     continue;

                  // Set the value to accumulate
                  Temp = Buffer1[y][x];

                  // Accumulate the value
                  Result += Temp;
                  // NumPixels is a long, so the count does not overflow on very large rasters.
                  NumPixels++;
               }
         }
            break;

         // Process uint 8
         case UINT8: {
            // Get the input buffer
            byte[][] Buffer1 = Operand.GetMatrixOfBytes();

            // Iterate through all the lines and pixels
            int Temp1 = 0;
            // & 0xFF reads the byte as unsigned, so a stored -1 counts as 255.
            for (int y = 0; y < HeightInPixels; y++)
               for (int x = 0; x < WidthInPixels; x++) {

                  // Check the mask
                  if (TheMask != null && TheMask[y][x] == 0)
                     continue;

                  // Set the value to accumulate
                  Temp1 = Buffer1[y][x] & 0xFF;

                  // Accumulate the value
                  Result += Temp1;
                  // UINT8 counts the same way as the other types.
                  NumPixels++;
               }
         }
            break;

         // Process int 16
         case INT16:
         // UINT16 is read with signed shorts and masked back to its unsigned value.
         case UINT16: {
            // Get the input buffer
            short[][] Buffer1 = Operand.GetMatrixOfShorts();

            // Iterate through all the lines and pixels
            for (int y = 0; y < HeightInPixels; y++)
               for (int x = 0; x < WidthInPixels; x++) {

                  // Check the mask
                  if (TheMask != null && TheMask[y][x] == 0)
                     continue;

                  // Accumulate the value
                  Result += (Operand.GetDataType() == STRaster.DATA_TYPE.UINT16) ? (Buffer1[y][x] & 0xFFFF) : Buffer1[y][x];
                  // INT16 and UINT16 share this branch and are counted alike.
                  NumPixels++;
               }
         }
            // Types not listed here add nothing and are not counted.
            break;

         // Process int 32
         case INT32:

         {
            // Get the input buffer
            int[][] Buffer1 = Operand.GetMatrixOfInts();

            // Iterate through all the lines and pixels
            for (int y = 0; y < HeightInPixels; y++)
               for (int x= 0; x < WidthInPixels; x++) {

                  // Check the mask
                  if (TheMask != null && TheMask[y][x] == 0)
                     continue;

                  // Accumulate the value
                  Result += Buffer1[y][x];
                  // Each int is widened to double before it is added, so int overflow cannot
                  // happen in the sum.
                  NumPixels++;
               }
         }
            break;

         // Process float32 pixels
         case FLOAT32: {
            // Get the input buffer
            float[][] Buffer1 = Operand.GetMatrixOfFloats();

            // Iterate through all the lines and pixels
            for (int y = 0; y < HeightInPixels; y++)
               for (int x = 0; x < WidthInPixels; x++) {

                  // Check the mask
                  if (TheMask != null && TheMask[y][x] == 0)
                     continue;

                  // Accumulate the value
                  Result += Buffer1[y][x];
                  // Each float is widened to double before it is added.
                  NumPixels++;
               }
         }
            break;

         default:
            break;
      }

      // Return the result
      return Result;
   }

   @Override
   public STBase.PHASE GetPhase() {
      // Marks this process as released in the phase model of the base class.
      return STBase.PHASE.RELEASED;
   }

   @Override
   public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
      // Call the parent to add its settings
      super.AddSettingsPanels(TheDialog);

      // Add settings for animation processes
      AddAnimationSettings(TheDialog);

      // Add our panel
      TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
   }

   @Override
   public String GetMenuItemText() {
      return "Raster Statistics...";
   }

   @Override
   public int GetNumInputs() {
      return 1;
   }

   @Override
   public int GetNumOutputs() {
      return 0;
   }

   /**
    * Resets every accumulator so repeated runs do not mix their totals; the min and max use the -1
    * sentinels that ResultsPanel tests.
    */
   @Override
   public void ProcessStart() {

      // Initilize everything
      Max = -1.0;
      MaxX = -1;
      MaxY = -1;
      Min = -1.0;
      MinX = -1;
      MinY = -1;
      WholeInfo = null;
      Sum = 0.0;
      NumPixels = 0;
      HaveMean = false;
      StdDevSum = 0.0;
   }

   @Override
   public void ProcessEnd() throws Exception {

      // When NumPixels is 0, this computes sqrt(0.0/0), which gives NaN.
      StdDev = Math.sqrt(StdDevSum / NumPixels);

      // Only show the results if dialogs are allowed. We'll construct the
      // dialog directly.
      if (GetShowDialogs()) {

         // Show the settings dialog with the results
         STSettingsDialog TheDialog = new STSettingsDialog(null, false, this, null, false);

         // Set the dialog title to indicate the raster stats
         STContent TheInput0 = GetInput(0);
         // Uses input 0, the only input per GetNumInputs.
         TheDialog.setTitle("Statistics for " + TheInput0.GetName());

         // Add our results panel
         TheDialog.AddTabPanel("Correlation", new ResultsPanel(), true);

         // Let the dialog update its bounds after adding everything
         TheDialog.UpdateBounds();

         // Show the dialog
         TheDialog.setVisible(true);
      }
   }

   @Override
   public STTransform.TYPE GetTransformType() {
      return STTransform.TYPE.STATISTICS;
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.ZalviVik.Raster.STTransformRaster#GetNumProcessCycles()
    */
   @Override
   public int GetNumProcessCycles() {
      // Cycle 0 gathers the min, max, sum and count; cycle 1 needs the finished mean to sum the
      // squared differences.
      return 2;
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.ZalviVik.Raster.STTransformRaster#ProcessTile(int, STRaster)
    */
   @Override
   public void ProcessTile(int Cycle, STRaster Input) throws Exception {
      // Make sure we have only a float64 value
      STRaster TheRaster = GetMatchingInputRaster(Input, STRaster.DATA_TYPE.FLOAT64, true);

      // Since we have a single input, we compute the statistics based on the cycle
      if (Cycle != 1) {
         // The tile's top left corner in pixels of the whole raster, whose corner and pixel size are
         // read once a run; an input that is no reader comes as one tile, the whole raster
         if (WholeInfo == null && GetInput(0) instanceof STRasterReader) {
            WholeInfo = new STRaster();
            ((STRasterReader) GetInput(0)).ReadRasterInfo(WholeInfo);
         }
         STRaster Whole = (WholeInfo != null) ? WholeInfo : TheRaster;
         TileX = (int) Math.round((TheRaster.GetRefX() - Whole.GetRefX()) / Whole.GetPixelRefWidth());
         TileY = (int) Math.round((TheRaster.GetRefY() - Whole.GetRefY()) / Whole.GetPixelRefHeight());
         // Get the locations of the max and the min. Each tile keeps the extremes of the earlier
         // tiles unless its own are beyond them.
         GetMinOrMaxPixelCoordinate_Process(TheRaster, true);
         GetMinOrMaxPixelCoordinate_Process(TheRaster, false);

         // Get the total pixel values. We need this value to compute the mean
         // first and standard deviation second.
         Sum += GetTotalPixelValues_Process(TheRaster);
      } else {
         // If we don't have the mean, compute that first
         if (!HaveMean) {
            // Done once on the first tile of cycle 1; HaveMean keeps later tiles from recomputing
            // it. With no pixels the result is NaN.
            Mean = Sum / NumPixels;
            HaveMean = true;
         }
         // Compute the standard deviation
         GetStdDev_Process(TheRaster);
      }
   }

   /**
    * This method will return the number of non-transparent pixels processed.
    * 
    * @return The number of pixels
    */
   public long GetNumPixels() {
      return NumPixels;
   }

   /**
    * This method will return the coordinates of the first maximum or minimum
    * pixel in the raster.
    * 
    * @param TheRaster: The raster to check. This can be any data type.
    * @param GetMax:    If true return the max pixel, otherwise return the minimum
    * @return A 2-element array of the form [X, Y]. Returns null if no pixels in
    *         the raster.
    */
   public static int[] GetMinMaxPixelCoordinate(STRaster TheRaster, boolean GetMax) throws Exception {
      // Return null if no pixel found
      int[] Result = null;

      // Create a new process to compute the stats
      STRasterStats TheProcess = new STRasterStats();
      // A temporary instance is used only to reuse the private scan, so its fields start at the
      // declared -1 values.
      TheProcess.SetProgressDialogEnabled(false);

      // Get the max or min pixel coordinates
      TheProcess.GetMinOrMaxPixelCoordinate_Process(TheRaster, GetMax);

      // See if we got the max
      if (GetMax) {
         // MaxX of -1 means no unmasked pixel, so null is returned.
         if (TheProcess.MaxX != -1)
            Result = new int[] {TheProcess.MaxX, TheProcess.MaxY};
      } else {
         if (TheProcess.MinX != -1)
            Result = new int[] {TheProcess.MinX, TheProcess.MinY};
      }

      // Return the result
      return Result;
   }

   /**
    * This method will return the total of all the non-transparent pixels in a
    * raster.
    * 
    * @param TheRaster: The raster to check
    * @return The sum of the pixels
    */
   public static double GetTotalPixelValues(STRaster TheRaster) throws Exception {
      // Create a new process to compute the stats
      STRasterStats TheProcess = new STRasterStats();
      // Counts start at 0 on a new instance, so the sum covers just this raster.
      TheProcess.SetProgressDialogEnabled(false);

      // Compute the stats
      double Sum = TheProcess.GetTotalPixelValues_Process(TheRaster);

      // Return the result
      return Sum;
   }

   /**
    * This method will return the number of non-transparent pixels in a raster.
    * 
    * @param TheRaster: The raster to check
    * @return The number of non-transparent pixels
    */
   public static long GetNumPixels(STRaster TheRaster) throws Exception {
      // Create a new process to compute the stats
      STRasterStats TheProcess = new STRasterStats();
      // The sum is discarded; the call is made only for the pixel count it leaves in NumPixels.
      TheProcess.SetProgressDialogEnabled(false);

      // Compute the stats
      TheProcess.GetTotalPixelValues_Process(TheRaster);

      // Return the result
      return TheProcess.NumPixels;
   }

   /**
    * This method will count the non-transparent pixels with values between Min
    * and Max, inclusive.
    * 
    * @param Operand: The raster for which to count the values
    * @param Min:     The lowest value to count
    * @param Max:     The highest value to count
    * @return The number of pixels in range
    * @throws Exception
    */
   public static int CountPixelsInRange(STRaster Operand, double Min, double Max) throws Exception {
      // Start the count at 0
      int Result = 0;

      // Get the input mask (this is null if we shouldn't check the mask)
      byte[][] TheMask = Operand.GetMaskMatrix();

      // Get the input buffer pixel size. This may not be the same thing as the
      // size in meters of the output
      int WidthInPixels = Operand.GetWidthInPixels();
      // Unlike the other scans, this one reads the native type with no FLOAT64 conversion.
      int HeightInPixels = Operand.GetHeightInPixels();

      // Process based on the data type
      switch (Operand.GetDataType()) {
         // Process float 64 pixels
         case FLOAT64: {
            // Get the input buffer
            double[][] Buffer1 = Operand.GetMatrixOfDoubles();

            // Iterate through all the lines and pixels
            for (int y = 0; y < HeightInPixels; y++)
               for (int x = 0; x < WidthInPixels; x++) {

                  // Check the mask
                  if (TheMask != null && TheMask[y][x] == 0)
                     continue;

                  // Add if in range
                  if (Buffer1[y][x] >= Min && Buffer1[y][x] <= Max)
                     Result++;
               }
         }
            break;

         // Process uint 8
         case UINT8: {
            // Get the input buffer
            byte[][] Buffer1 = Operand.GetMatrixOfBytes();

            // Iterate through all the lines and pixels
            int Temp1 = 0;
            // The byte is read as unsigned (0..255) before the compare.
            for (int y = 0; y < HeightInPixels; y++)
               for (int x = 0; x < WidthInPixels; x++) {

                  // Check the mask
                  if (TheMask != null && TheMask[y][x] == 0)
                     continue;

                  // Get the unsigned value
                  Temp1 = Buffer1[y][x] & 0xFF;

                  // Add if in range
                  if (Temp1 >= Min && Temp1 <= Max)
                     Result++;

               }
         }
            break;

         // Process int 16
         case INT16:
         // UINT16 values are read as unsigned before the compare.
         case UINT16: {
            // Get the input buffer
            short[][] Buffer1 = Operand.GetMatrixOfShorts();

            // Iterate through all the lines and pixels
            for (int y = 0; y < HeightInPixels; y++)
               for (int x = 0; x < WidthInPixels; x++) {

                  // Check the mask
                  if (TheMask != null && TheMask[y][x] == 0)
                     continue;

                  // Add if in range
                  int Temp16 = (Operand.GetDataType() == STRaster.DATA_TYPE.UINT16) ? (Buffer1[y][x] & 0xFFFF) : Buffer1[y][x];
                  if (Temp16 >= Min && Temp16 <= Max)
                     Result++;
               }
         }
            break;

         // Process int 32
         case INT32:

         {
            // Get the input buffer
            int[][] Buffer1 = Operand.GetMatrixOfInts();

            // Iterate through all the lines and pixels
            for (int y = 0; y < HeightInPixels; y++)
               for (int x = 0; x < WidthInPixels; x++) {

                  // Check the mask
                  if (TheMask != null && TheMask[y][x] == 0)
                     continue;

                  // Add if in range
                  if (Buffer1[y][x] >= Min && Buffer1[y][x] <= Max)
                     Result++;
               }
         }
            break;

         // Process float32 pixels
         case FLOAT32: {
            // Get the input buffer
            float[][] Buffer1 = Operand.GetMatrixOfFloats();

            // Iterate through all the lines and pixels
            for (int y = 0; y < HeightInPixels; y++)
               for (int x = 0; x < WidthInPixels; x++) {

                  // Check the mask
                  if (TheMask != null && TheMask[y][x] == 0)
                     continue;

                  // Add if in range
                  if (Buffer1[y][x] >= Min && Buffer1[y][x] <= Max)
                     Result++;
               }
         }
            break;

         default:
            // Any unlisted type returns a count of 0.
            break;
      }

      // Return the result
      return Result;
   }

}
