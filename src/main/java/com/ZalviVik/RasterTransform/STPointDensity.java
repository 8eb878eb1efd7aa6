package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STArrayUtil;

@STScriptingClass
public class STPointDensity extends STTransformRaster {
 /**
  * The types of the interpolation.
  */
 public enum TYPE {
  LINEAR,
  GAUSSIAN
 }
 
 /**
  * The type of the interpolation.
  */
 private TYPE Type = TYPE.LINEAR;

 
 /**
  * The maximum horizontal distance.
  */
 private double MaxXDistance = 10.0;
 
 /**
  * The maximum vertical distance.
  */
 private double MaxYDistance = 10.0;
 
 /**
  * In Gaussian, the bandwidth of the kernel.
  */
 private double H = 4.0;
 
 /**
  * A class to handle the user interface.
  */
 private class MySettingsPanel extends STControlPanel {
  /**
   * An input control for this settings panel.
   */
  private STInputControl TheInputControl1 = null;
  
  /**
   * The type control.
   */
  private STComboBoxControl TypeControl = null;
  
  /**
   * The control for the maximum distance.
   */
  private STTextFieldControl MaxXDistanceControl = null;
  
  /**
   * The control for the maximum distance.
   */
  private STTextFieldControl MaxYDistanceControl = null;
  
  /**
   * The control for the H value.
   */
  private STTextFieldControl HControl = null;
  
  
  /**
   * An output control for this settings panel.
   */
  private STOutputControl TheOutputControl = null;
  
  @Override
  public void SetSettingsToUI() throws Exception {
   /**
    * Add the input controls.
    */
   TheInputControl1 = AddInputControl("Paste:", 0);
   
   TypeControl = AddComboBoxControl("Type:", STPointDensity.TYPE.values(), Type);
   MaxXDistanceControl = AddTextFieldControl("Maximum Horizontal Distance (X):", MaxXDistance, "0 for all");
   MaxYDistanceControl = AddTextFieldControl("Maximum Horizontal Distance (Y):", MaxYDistance, "0 for all");
   HControl = AddTextFieldControl("H:", H, "0 for all");
   
   /**
    * Add the outputs.
    */
   TheOutputControl = AddOutputControl("Output:", 0);

   /**
    * Update the bounds.
    */
   UpdateBounds();
  }
  @Override
  public void GetSettingsFromUI() throws Exception {
   /**
    * The input control.
    */
   SetInput(0, TheInputControl1);
   Type = (TYPE) TypeControl.GetSelectedItem();
   MaxXDistance = MaxXDistanceControl.GetDouble();
   MaxYDistance = MaxYDistanceControl.GetDouble();
   H = HControl.GetDouble();
   
   /**
    * The output.
    */
   SetOutput(0, TheOutputControl);
  }
 }

 @Override
 public void WriteProperties(STJSONWriter TheWriter) throws Exception {
  /**
   *Write out all the properties of the parent class, if any.
   */
  super.WriteProperties(TheWriter);
  
  /**
   * Write out all of the properties of each of the components.
   */
  TheWriter.OpenObject("STPointDensity");
  TheWriter.Write("Type", Type);
  TheWriter.Write("MaxXDistance", MaxXDistance);
  TheWriter.Write("MaxYDistance", MaxYDistance);
  TheWriter.Write("H", H);
  
  /**
   * Now finish up.
   */
  TheWriter.CloseObject();
 }
 @Override
 public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
  /**
   *Read all the properties of the parent class, if any.
   */
  super.ReadProperties(ParentNode);
  STJSONReaderNode MyNode = ParentNode.GetChildNode("STPointDensity");
  
  /**
   * Read all of the properties of each of the components.
   */
  if (MyNode != null) {
   Type = (TYPE) MyNode.Get("Type", Type);
   MaxXDistance = MyNode.Get("MaxXDistance", MaxXDistance);
   MaxYDistance = MyNode.Get("MaxYDistance", MaxYDistance);
   H = MyNode.Get("H", H);
  }
 }
 @Override
 public void GetProperties(STProperties TheSettings) throws Exception {
  super.GetProperties(TheSettings);
  if (Type != TYPE.LINEAR) TheSettings.Add(STPointDensity.class, "Type", Type.name());
  if (MaxXDistance != 10.0) TheSettings.Add(STPointDensity.class, "MaxXDistance", MaxXDistance);
  if (MaxYDistance != 10.0) TheSettings.Add(STPointDensity.class, "MaxYDistance", MaxYDistance);
  if (H != 4.0) TheSettings.Add(STPointDensity.class, "H", H);
 }

 @Override
 public void SetProperties(STProperties TheSettings) throws Exception {
  super.SetProperties(TheSettings);
  Type = TYPE.valueOf(TheSettings.Get(STPointDensity.class, "Type", Type.name()));
  MaxXDistance = TheSettings.Get(STPointDensity.class, "MaxXDistance", MaxXDistance);
  MaxYDistance = TheSettings.Get(STPointDensity.class, "MaxYDistance", MaxYDistance);
  H = TheSettings.Get(STPointDensity.class, "H", H);
 }

 @Override
 public STBase.PHASE GetPhase () {
  return(STBase.PHASE.RELEASED);
 }
 
 @Override
 public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
  /**
   * Add the settings panel for this process.
   */
  super.AddSettingsPanels(TheDialog);
  TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
 }
 
  @Override
 public int GetNumInputs() {
  return (1);
 }

 @Override
 public Class[] GetInputClasses(int Index) throws Exception {
  return (new Class[]{STLayerRaster.class});
 }

 @Override
 public int GetNumOutputs() {
  return (1);
 }

 @Override
 public Class[] GetOutputClasses(int Index) throws Exception {
  return (new Class[]{STLayerRaster.class});
 }

 @Override
 public String GetDefaultOutputName(int Index) throws Exception {
  return ("Density Raster");
 }

 @Override
 public void Process() throws Exception {
  /**
   * Get the input and output layers.
   */
  STLayerRaster TheLayerRaster = (STLayerRaster) GetInput(0);
  STLayerRaster TheOutputLayer = (STLayerRaster) GetOutput(0);

  /**
   * Get the raster.
   */
  STRaster TheRaster = TheLayerRaster.GetRaster();
  
  /**
   * Do a transform based on the type.
   */
  switch (Type) {
   case LINEAR:
    TheRaster = LinearDensity(TheRaster, MaxXDistance, MaxYDistance);
    break;
   case GAUSSIAN:
    TheRaster = GaussianDensity(TheRaster, MaxXDistance, MaxYDistance, H);
    break;
  }
  
 /**
  * And set the result.
  */
  TheOutputLayer.SetRaster(TheRaster);
 }
 
 /**
  * Returns the text for the menu item for this process.
  */
 @Override
 public String GetMenuItemText() {
  return ("Point Density Raster...");
 }

 public STPointDensity () throws Exception {
  SetName("PointDensity");
 }

 /**
  * Get/Set methods.
  */
 public STPointDensity.TYPE GetType () {
  return (Type);
 }
 public void SetType (STPointDensity.TYPE NewType) {
  Type = NewType;
 }
 public double GetMaxXDistance () {
  return (MaxXDistance);
 }
 public void SetMaxXDistance (double NewMaxXDistance) {
  MaxXDistance = NewMaxXDistance;
 }
 public double GetMaxYDistance () {
  return (MaxYDistance);
 }
 public void SetMaxYDistance (double NewMaxYDistance) {
  MaxYDistance = NewMaxYDistance;
 }
 public double GetH () {
  return (H);
 }
 public void SetH (double NewH) {
  H = NewH;
 }
 
 /**
  * This returns the linear point density of a raster.
  * @param ThePoints The raster that gives the list of points. Everything not zero is a point.
  * @param XDistance The horizontal search radius in pixels.
  * @param YDistance The vertical search radius in pixels.
  * @return The raster, or an exception on errors.
  */
 public STRaster LinearDensity (STRaster ThePoints, double XDistance, double YDistance) throws Exception {
  /**
   * These are the widths and height of the pasted image.
   */
  STRaster TheRaster = null;
  int OriginalWidthInPixels = ThePoints.GetWidthInPixels();
  int OriginalHeightInPixels = ThePoints.GetHeightInPixels();

  StartProgress("Finding the Point Density Raster", "Finding the Point Density Raster");
  try {
   // A distance of 0 stands for all: the search then spans the whole raster in that direction.
   if (XDistance == 0.0) XDistance = OriginalWidthInPixels;
   if (YDistance == 0.0) YDistance = OriginalHeightInPixels;
   /**
    * Make the distance integers big enough to include more.
    */
   int IntXDistance = (int) (XDistance + 0.9999999);
   int IntYDistance = (int) (YDistance + 0.9999999);

 /**
  * Make the output raster the best type, float.
  * Make sure it's big enough so the pixels around the edges can get full
  * weight.
  */
   TheRaster = new STRaster();
   TheRaster.CopyPropertiesButNotData(ThePoints);
   TheRaster.SetDataType(STRaster.DATA_TYPE.FLOAT32);
   TheRaster.Allocate();
   // The output is padded by the rounded radius on every side, so a dome centred on an edge pixel
   // keeps its full weight. A 100x80 input with radii 3 and 2 gives a 106x84 output, so the result
   // is larger than the input.
   TheRaster = STPadder.Pad(TheRaster, IntXDistance, IntYDistance, IntXDistance, IntYDistance, 0.0, 0.0);
   int NewWidthInPixels = TheRaster.GetWidthInPixels();
   int NewHeightInPixels = TheRaster.GetHeightInPixels();
   // The mask starts all zero, meaning invalid. Only pixels that receive some dome weight are set
   // to -1 below, so padding that no point reaches stays masked off.
   // The built STArrayUtil.New2DBytes returns [Width][Height], so the sizes are passed swapped to
   // get a [row][column] mask.
   byte[][] TheMask = STArrayUtil.New2DBytes(NewHeightInPixels, NewWidthInPixels, (byte) 0);
   // Only the matrix of the raster's data type is fetched; the other stays null. The
   // accumulation below writes into whichever one is present.
   double[][] TheBufferOfDoubles = (TheRaster.GetDataType() == STRaster.DATA_TYPE.FLOAT64) ? TheRaster.GetMatrixOfDoubles() : null;
   float[][] TheBufferOfFloats = (TheRaster.GetDataType() == STRaster.DATA_TYPE.FLOAT32) ? TheRaster.GetMatrixOfFloats() : null;
   
 /**
  * The XFactor is to deal with differences in pixel sizes in X and Y.
  */
   double XFactor = XDistance / YDistance;
   XFactor *= XFactor;
   
 /**
  * Now loop through the image.
  */
   for (int y = 0; y < OriginalHeightInPixels; y++) {
    UpdateProgress("Computing density", 0, OriginalHeightInPixels, y);
    for (int x = 0; x < OriginalWidthInPixels; x++) {
     /**
      * Get the value from the original image.
      */
     double Value = ThePoints.GetSample(x, y, 0, 0.0);
     // Infinite or NaN input would poison every output pixel its dome touches, so the whole
     // transform stops instead.
     if ((Value == Double.NEGATIVE_INFINITY) || (Value == Double.POSITIVE_INFINITY) || Double.isNaN(Value)) {
      throw new Exception("Sorry, the histogram contains values that are not valid (inf or NaN)");
     }
     if (Value != 0.0) {
      /**
       * Using that value, add the square dome.
       * The dome is shifted by IntXDistance and IntYDistance.
       */
      for (int y1 = -IntYDistance; y1 < IntYDistance; y1++) {
       for (int x1 = -IntXDistance; x1 < IntXDistance; x1++) {
        // The offset shifts the original pixel into the padded raster's coordinates. Pixel (0,0)
        // with radii 3 and 2 lands at (3,2).
        int y2 = y + IntYDistance + y1;
        int x2 = x + IntXDistance + x1;
        int BufferIndex = y2 * NewWidthInPixels + x2;
        if ((x2 < 0) || (x2 >= NewWidthInPixels) || (y2 < 0) || (y2 >= NewHeightInPixels)) {
         /**
          * Do nothing since we're out of bounds.
          */
        } else {
         /**
          * We're in bounds. Add in this component of the dome.
          */
         double ThisDistance = Math.sqrt((y1 * y1) * XFactor + (x1 * x1));
         // The distance is in X units after scaling, so the cone falls from weight 1 at the centre
         // to 0 at XDistance. A distance of 2.5 with XDistance 10 gives weight 0.75.
         if (ThisDistance < XDistance) {
          /**
           * This is the ramped value.
           */
          ThisDistance = 1.0 - (ThisDistance / XDistance);
          double Temp = ThisDistance * Value;
          if (TheBufferOfDoubles != null) {
           TheBufferOfDoubles[y2][x2] += Temp;
          } else if (TheBufferOfFloats != null) {
           TheBufferOfFloats[y2][x2] += Temp;
          }
          TheMask[y2][x2] = -1;
         }
        }
        BufferIndex++;
       }
      }
     }
    }
   }
   // Setting the mask last means only pixels covered by at least one dome are reported as valid.
   TheRaster.SetMaskMatrix(TheMask);
  } catch (Exception e) {
   throw e;
  } finally {
   EndProgress();
  }
  return (TheRaster);
 }
 
 /**
  * This returns the Gaussian density of a raster.
  * @param ThePoints The raster that gives the list of points. Everything not zero is a point.
  * @param XDistance The horizontal search radius in pixels.
  * @param YDistance The vertical search radius in pixels.
  * @param H The bandwidth of the Gaussian kernel.
  * @return The raster, or an exception on errors.
  */
 public STRaster GaussianDensity (STRaster ThePoints, double XDistance, double YDistance, double H) throws Exception {
  int WidthInPixels = ThePoints.GetWidthInPixels();
  int HeightInPixels = ThePoints.GetHeightInPixels();
  int Length = WidthInPixels * HeightInPixels;
  // The input is read as integers, so fractional point values are truncated before weighting.
  int[][] TheInputBuffer = ThePoints.GetMatrixOfInts();
  byte[][] TheInputMask = ThePoints.GetMaskMatrix();
  int InputBufferIndex;
  STRaster TheRaster = null;
  byte[][] TheMask;
  double[][] TheOutputBuffer;
  int OutputBufferIndex;
  double XFactor;
  double NumValues = 0.0;
  int NumPixelsAccumulated = 0;
  double K = 0.0;
  
  StartProgress("Computing the Gaussian density", "");
  try {
   /**
    * Constants for later use.
    */
   double Factor = 1.0 / Math.sqrt(2.0 * Math.PI);
   
   /**
    * Make the output matrix.
    * Make it have doubles.
    */
   TheRaster = new STRaster();
   TheRaster.CopyPropertiesButNotData(ThePoints);
   TheRaster.SetDataType(STRaster.DATA_TYPE.FLOAT64);
   TheRaster.Allocate();
   // The output mask starts as a copy of the input mask, so pixels that were valid in the input
   // stay valid even with no density. Pixels that do accumulate density are then forced to valid.
   // A raster without a mask has every pixel valid
   if (TheInputMask == null) TheInputMask = STArrayUtil.New2DBytes(HeightInPixels, WidthInPixels, (byte) 1);
   TheRaster.SetMaskMatrix(STArrayUtil.Clone(TheInputMask));
   TheMask = TheRaster.GetMaskMatrix();
   
   // A distance of 0 stands for all, as in LinearDensity.
   if (XDistance == 0.0) XDistance = WidthInPixels;
   if (YDistance == 0.0) YDistance = HeightInPixels;
   /**
    * The integer extents of the rectangular area to search.
    * These were the floats XDistance and YDistance.
    */
   int IntXDistance = (int) (XDistance + 0.9999999);
   int IntYDistance = (int) (YDistance + 0.9999999);
   
   /**
    * Now loop.
    * TheInputBuffer is the image.
    * TheOutputBuffer is the density.
    */
   TheOutputBuffer = TheRaster.GetMatrixOfDoubles();
   // This is the same elliptical scaling as in LinearDensity. YDistance must be non-zero.
   XFactor = XDistance / YDistance;
   XFactor *= XFactor;
   for (int y = 0; y < HeightInPixels; y++) {
    UpdateProgress("Computing", 0, HeightInPixels, y);
    // The output column index is reset on every row and advanced once per x, so it always equals
    // x.
    OutputBufferIndex = 0;
    for (int x = 0; x < WidthInPixels; x++) {
     /**
      * Initialize the value for this output cell.
      */
     double Value = 0.0;
     NumValues = 0.0;
     NumPixelsAccumulated = 0;
     K = 0.0;
     
     /**
      * Loop over this cell's neighborhood.
      */
     for (int y1 = -IntYDistance; y1 < IntYDistance; y1++) {
      for (int x1 = -IntXDistance; x1 < IntXDistance; x1++) {
       /**
        * This neighborhood pixel index.
        */
       int y2 = y + y1;
       int x2 = x + x1;
        
       /**
        * Throw away if it's out of bounds or masked off.
        */
       if ((x2 < 0) || (x2 >= WidthInPixels) || (y2 < 0) || (y2 >= HeightInPixels)) {
        /**
         * Do nothing.
         */
       } else {
        /**
         * Get this value.
         */
        InputBufferIndex = x2;
        // Pixels masked off in the input never contribute, even if their stored value is non-zero.
        if (TheInputMask[y2][InputBufferIndex] != 0) {
         double Temp = TheInputBuffer[y2][InputBufferIndex];
         if (Temp != 0.0) {
          /**
           * Find the distance from the center.
           */
          double ThisDistance = Math.sqrt((y1 * y1) * XFactor + (x1 * x1));
          if (ThisDistance < XDistance) {
           /**
            * Ramp the distance and divide it by H.
            */
           ThisDistance = 1.0 - (ThisDistance / XDistance);
           NumValues += Temp;
           double DOverH = ThisDistance / H;
           // This is the standard normal density of d/H. With H 4 and ramp 1, d/H is 0.25, giving
           // K = 0.399 * exp(-0.03125), about 0.387.
           K = Factor * Math.exp(-0.5 * (DOverH * DOverH));
           // The contribution is also multiplied by d/H, so a neighbour at the radius edge, where
           // the ramp is 0, adds nothing.
           Value += Temp * K * DOverH;
           NumPixelsAccumulated += 1;
          } else {
           /**
            * This is outside the active circle.
            * Do nothing.
            */
          }
         }
        }
       }
      }
     }
     /**
      * Was there any accumulation?
      */
     if (NumValues > 0.0) {
      /**
       * Store the accumulated value and mark the pixel as valid.
       */
      if (NumValues > 1.0) {
       int ErrorHere = 12;
      }
      TheOutputBuffer[y][OutputBufferIndex] = Value;
      TheMask[y][OutputBufferIndex] = -1;
     }
     /**
      * Loop to the next output pixel index.
      */
     OutputBufferIndex++;
    }
   }
  } catch (Exception e) {
   throw e;
  } finally {
   EndProgress();
  }
  return (TheRaster);
 }
}
