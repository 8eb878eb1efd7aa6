/*
 * Fills masked gaps in a one-band raster by inverse-distance weighting, where each pixel's value
 * comes from the nearest unmasked pixel in each of eight directions. FillHoles builds a status
 * grid from the mask. It then scans for masked pixels that touch data and runs CanFillHole from
 * each one. CanFillHole grows a region through neighbouring masked pixels, calling
 * GetEightDirectionIDW for each and recording accepted values with PushEntry. The recorded values
 * are copied into the output grid and the output mask. Instance fields hold the grids and scratch
 * buffers, so one instance runs one fill at a time.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Water.STFlowDirection;

import java.io.File;

@STScriptingClass
public class STFillHoles extends STTransformRaster {

  // Pixel states in the status grid
  private final int MASKED = 0;
  /**
   * Nonzero mask values become NON_MASKED, and 0 stays MASKED; the other codes are set only during
   * the fill.
   */
  private final int NON_MASKED = 1;
  private final int MASKED_EDGE_PIXEL = 2;
  private final int CAN_BE_FILLED = 3;
  private final int CANNOT_BE_FILLED = 4;

  /**
   * Exponent used in the weight 1/distance^Power.
   */
  private double Power = 2.;
  /**
   * Pixel limit on both the walk and the Euclidean distance; -1 removes the limit.
   */
  private double MaxDistance = 100;
  /**
   * When false, the border pixels that are still masked are passed to STFillBucket before the
   * scan.
   */
  private boolean FillEdgeHoles = true;

  private int WidthInPixels;
  private int HeightInPixels;

  /**
   * Mask that every walk reads, cloned from the input so that writing the output mask never
   * changes which pixels count as data.
   */
  private byte[][] OriginalMask;

  private double[][] TheInputGrid;
  private double[][] TheOutputGrid;
  private byte[][] TheStatusGrid;

  private int NumHolesFilled = 0;
  private int NumHolesNotFilled = 0;
  private int NumPixelsInterpolatedFilled = 0;

  /**
   * Scratch results of GetEightDirectionIDW, one slot per direction, reset on each call; IDWValue
   * is valid only when that call returned true.
   */
  private double[] Values = new double[8];
  private double[] Distances = new double[8];
  private double IDWValue = 0;

  /**
   * Pixels and values accepted for the current hole; NumEntries is reset by InitializeStack before
   * each hole.
   */
  private int[] Xs = new int[10000];
  private int[] Ys = new int[10000];
  private double[] NewValues = new double[10000];
  private int NumEntries;

  /**
   * Explicit depth-first stack for CanFillHole; each entry keeps the next direction index still to
   * try for that pixel.
   */
  private int[] CanFillXs = new int[1000];
  private int[] CanFillYs = new int[1000];
  private int[] CanFillDirectionIndexs = new int[1000];
  private int NumCanFills = 0;

  /**
   * The IDW power and max distance are read from the UI as doubles, and -1 stands for no distance
   * limit.
   */
  private class MySettingsPanel extends STControlPanel {

    private STTextFieldControl PowerFieldControl = null;
    private STTextFieldControl MaxDistanceFieldControl = null;
    private STCheckBoxControl FillEdgeHolesControl = null;

    private STInputControl TheInputBox = null;
    private STOutputControl OutputControl = null;

    public MySettingsPanel() throws Exception {
      super();
    }

    @Override
    public void SetSettingsToUI() throws Exception {
      TheInputBox = AddInputControl("Input:", 0);
      PowerFieldControl = AddTextFieldControl("IDW Power:", Power);
      MaxDistanceFieldControl = AddTextFieldControl("Max Distance:", MaxDistance, "pixels (-1 for no limit)");
      FillEdgeHolesControl = AddCheckBoxControl("Fill Edge Holes:", FillEdgeHoles);
      OutputControl = AddOutputControl("Output:", 0);
      UpdateBounds();
    }

    @Override
    public void GetSettingsFromUI() throws Exception {
      SetInput(0, TheInputBox);
      Power = PowerFieldControl.GetDouble();
      MaxDistance = MaxDistanceFieldControl.GetDouble();
      FillEdgeHoles = FillEdgeHolesControl.GetSelected();
      SetOutput(0, OutputControl);
    }
  }


  private void InitializeStack() {
    NumEntries = 0;
  }

  /**
   * When the buffers are full, all three are doubled together, so the indexes stay aligned; the
   * first growth happens at 10000 entries.
   */
  private void PushEntry(int x, int y, double NewValue) {
    if (NumEntries == Xs.length) {
      Xs = STArrayUtil.ResizeArray(Xs, NumEntries * 2);
      Ys = STArrayUtil.ResizeArray(Ys, NumEntries * 2);
      NewValues = STArrayUtil.ResizeArray(NewValues, NumEntries * 2);
    }
    Xs[NumEntries] = x;
    Ys[NumEntries] = y;
    NewValues[NumEntries] = NewValue;
    NumEntries++;
  }

  /**
   * Reads OriginalMask rather than the status grid, so only pixels that held data in the input
   * count, and off-raster neighbours are skipped.
   */
  private boolean GetHasNonMaskedNeighbor(int x, int y) {
    boolean NonMaskedNeighbor = false;
    for (int DirectionIndex = 0; DirectionIndex < 8; DirectionIndex++) {
      int DirectionX = STFlowDirection.DirectionXs[DirectionIndex];
      int DirectionY = STFlowDirection.DirectionYs[DirectionIndex];
      int CurrentX = x + DirectionX;
      int CurrentY = y + DirectionY;
      if (CurrentX >= 0 && CurrentX < WidthInPixels && CurrentY >= 0 && CurrentY < HeightInPixels) {
        if (OriginalMask[CurrentY][CurrentX] != 0) {
          NonMaskedNeighbor = true;
        }
      }
    }
    return NonMaskedNeighbor;
  }

  /**
   * Grows its three parallel arrays in lockstep, the same way PushEntry does.
   */
  private void PushFill(int x, int y, int Direction) {
    if (NumCanFills == CanFillXs.length) {
      CanFillXs = STArrayUtil.ResizeArray(CanFillXs, NumCanFills * 2);
      CanFillYs = STArrayUtil.ResizeArray(CanFillYs, NumCanFills * 2);
      CanFillDirectionIndexs = STArrayUtil.ResizeArray(CanFillDirectionIndexs, NumCanFills * 2);
    }
    CanFillXs[NumCanFills] = x;
    CanFillYs[NumCanFills] = y;
    CanFillDirectionIndexs[NumCanFills] = Direction;
    NumCanFills++;
  }


  // Walks each of the eight directions to the nearest unmasked pixel and computes an
  // inverse-distance weighted value; requires values on both sides of at least one axis.
  private boolean GetEightDirectionIDW(int x, int y) {
    // A direction counts only if its distance is stored as greater than 0, so a slot left at 0
    // means no value.
    int NumValues = 0;
    for (int i = 0; i < 8; i++) {
      Values[i] = 0;
      Distances[i] = 0;
    }
    for (int i = 0; i < 8; i++) {

      int DirectionX = STFlowDirection.DirectionXs[i];
      int DirectionY = STFlowDirection.DirectionYs[i];

      int CurrentX = x;
      int CurrentY = y;
      try {
        int PixelDistance = 0;
        // The walk begins at the pixel itself with PixelDistance 0; if that pixel is unmasked it
        // stops at once, and the later Distance > 0 test drops it.
        while (CurrentX >= 0 && CurrentX < WidthInPixels && CurrentY >= 0 && CurrentY < HeightInPixels && OriginalMask[CurrentY][CurrentX] == 0 && (MaxDistance == -1 || PixelDistance < MaxDistance)) {
          CurrentX += DirectionX;
          CurrentY += DirectionY;
          PixelDistance++;
        }
        // With MaxDistance 100 the walk stops after 100 steps, and a pixel reached at exactly 100
        // is rejected by the strict less-than test.
        if (CurrentX >= 0 && CurrentX < WidthInPixels && CurrentY >= 0 && CurrentY < HeightInPixels && (MaxDistance == -1 || PixelDistance < MaxDistance)) {
          if (OriginalMask[CurrentY][CurrentX] != 0) {
            Values[i] = TheInputGrid[CurrentY][CurrentX];
            double DX = x - CurrentX;
            double DY = y - CurrentY;
            double Distance = Math.sqrt((DX * DX) + (DY * DY));
            // Diagonal steps add sqrt(2) each, so 80 diagonal steps give about 113.1 and are
            // rejected under MaxDistance 100, even though the pixel count passed.
            if (MaxDistance == -1 || Distance < MaxDistance) {
              Distances[i] = Distance;
              NumValues++;
            }
          }

        }
      }
      catch (Exception e) {
        throw e;
      }

    }

    boolean HaveEnoughValues = false;

    if (NumValues > 0) {

      // Index i is paired with i + 4, and a result is produced only when some pair has values on
      // both sides.
      if (Distances[0] > 0 && Distances[4] > 0) {
        HaveEnoughValues = true;
      }
      else if (Distances[1] > 0 && Distances[5] > 0) {
        HaveEnoughValues = true;
      }
      else if (Distances[2] > 0 && Distances[6] > 0) {
        HaveEnoughValues = true;
      }
      else if (Distances[3] > 0 && Distances[7] > 0) {
        HaveEnoughValues = true;
      }

      if (HaveEnoughValues) {

        double WeightSum = 0;
        double Sum = 0;
        for (int j = 0; j < 8; j++) {
          if (Distances[j] > 0) {
            // Example with Power 2: value 10 at distance 1 and value 20 at distance 3 give weights
            // 1 and 1/9, so (10 + 20/9) / (10/9) = 11.
            double Weight = 1 / Math.pow(Distances[j], Power);
            WeightSum += Weight;
            Sum += Weight * Values[j];
          }
        }

        IDWValue = Sum / WeightSum;
      }
    }

    return HaveEnoughValues;
  }


  /**
   * Depth-first flood from a seed pixel through pixels whose status is still MASKED. A pixel that
   * gets an IDW value is marked CAN_BE_FILLED, recorded and expanded further. A pixel that gets
   * none is marked CANNOT_BE_FILLED and not expanded, so it also blocks later floods. The result
   * is the set of entries it pushed.
   */
  private boolean CanFillHole(int x, int y) {

    NumCanFills = 0;
    PushFill(x, y, 0);
    // The start pixel is evaluated like every pixel the flood reaches, so a one-pixel hole is
    // filled too.
    boolean HaveEnoughValues = GetEightDirectionIDW(x, y);
    if (HaveEnoughValues) {
      TheStatusGrid[y][x] = CAN_BE_FILLED;
      PushEntry(x, y, IDWValue);
    }
    else {
      TheStatusGrid[y][x] = CANNOT_BE_FILLED;
    }

    while (NumCanFills > 0) {

      // Top of stack:
      x = CanFillXs[NumCanFills - 1];
      y = CanFillYs[NumCanFills - 1];
      int DirectionIndex = CanFillDirectionIndexs[NumCanFills - 1];
      // The top entry's direction index is advanced before use, so each neighbour is tried once;
      // index 8 pops the entry.
      CanFillDirectionIndexs[NumCanFills - 1]++;

      if (DirectionIndex < 8) {

        int DirectionX = STFlowDirection.DirectionXs[DirectionIndex];
        int DirectionY = STFlowDirection.DirectionYs[DirectionIndex];

        int CurrentX = x + DirectionX;
        int CurrentY = y + DirectionY;

        if (CurrentX >= 0 && CurrentX < WidthInPixels && CurrentY >= 0 && CurrentY < HeightInPixels) {

          // Status 0 means not yet visited, so pixels already fillable, unfillable, non-masked or
          // at the edge are not evaluated again.
          if (TheStatusGrid[CurrentY][CurrentX] == 0) {

            HaveEnoughValues = GetEightDirectionIDW(CurrentX, CurrentY);
            if (HaveEnoughValues) {
              TheStatusGrid[CurrentY][CurrentX] = CAN_BE_FILLED;
              PushFill(CurrentX, CurrentY, 0);
              PushEntry(CurrentX, CurrentY, IDWValue);
            }
            else {
              TheStatusGrid[CurrentY][CurrentX] = CANNOT_BE_FILLED;
            }

          }
        }

      }
      else {
        // All eight directions are done for this pixel, so control returns to its parent entry.
        NumCanFills--;
      }

    }

    return HaveEnoughValues;
  }


  public STRaster FillHoles(STRaster TheInput) throws Exception {

    // The input is requested as FLOAT64 so that TheInputGrid can be read as doubles; the output
    // starts as a copy of it.
    TheInput = GetMatchingInputRaster(TheInput, STRaster.DATA_TYPE.FLOAT64, true);
    STRaster TheOutput = new STRaster();
    TheOutput.Copy(TheInput);

    WidthInPixels = TheInput.GetWidthInPixels();
    HeightInPixels = TheInput.GetHeightInPixels();

    TheInputGrid = TheInput.GetMatrixOfDoubles();
    TheOutputGrid = TheOutput.GetMatrixOfDoubles();

    byte[][] TheOutputMask = TheOutput.GetMaskMatrix();

    OriginalMask = STArrayUtil.Clone(TheInput.GetMaskMatrix());

    StartProgress("Filling Holes", "");

    // The counters are reset for each call, so the getters report only the last fill.
    NumHolesFilled = 0;
    NumHolesNotFilled = 0;
    NumPixelsInterpolatedFilled = 0;

    try {

      System.gc();

      // The status grid starts as a copy of the output mask, and the status raster is built on
      // that array.
      TheStatusGrid = STArrayUtil.Clone(TheOutputMask.clone());

      STRaster TheStatusRaster = new STRaster();
      TheStatusRaster.CopyPropertiesButNotData(TheInput);
      TheStatusRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
      TheStatusRaster.SetMatrixOfBytes(TheStatusGrid);

      // All nonzero mask bytes are collapsed to NON_MASKED (1), so only 0 means an unvisited
      // masked pixel.
      for (int y = 0; y < HeightInPixels; y++) for (int x = 0; x < WidthInPixels; x++) if (TheStatusGrid[y][x] > 0) TheStatusGrid[y][x] = NON_MASKED;

      if (!FillEdgeHoles) {
        for (int y = 0; y < HeightInPixels; y++) {
          // Each border pixel still at 0 is passed with value 2, the MASKED_EDGE_PIXEL code, on
          // the status raster; the scan below starts only from pixels still at 0.
          if (TheStatusGrid[y][0] == 0) STFillBucket.FillRaster(0, y, 2., TheStatusRaster);
          if (TheStatusGrid[y][WidthInPixels - 1] == 0) STFillBucket.FillRaster(WidthInPixels - 1, y, 2., TheStatusRaster);
        }
        for (int x = 0; x < WidthInPixels; x++) {
          if (TheStatusGrid[0][x] == 0) STFillBucket.FillRaster(x, 0, 2., TheStatusRaster);
          if (TheStatusGrid[HeightInPixels - 1][x] == 0) STFillBucket.FillRaster(x, HeightInPixels - 1, 2., TheStatusRaster);
        }
      }


      for (int y = 0; y < HeightInPixels; y++) {
        if (y % 10 == 0) UpdateProgress("Filling line " + (y + 1) + " of " + HeightInPixels, 0, HeightInPixels, y);
        for (int x = 0; x < WidthInPixels; x++) {
          if (TheStatusGrid[y][x] == 0) {

            // Floods start only at masked pixels that touch original data; interior pixels are
            // reached through a flood or not at all.
            boolean HasNonMaskedNeighbor = GetHasNonMaskedNeighbor(x, y);

            if (HasNonMaskedNeighbor) {
              InitializeStack();
              CanFillHole(x, y);
              // Zero entries means even the seed had no opposing pair of values; the hole is
              // counted as not filled, and its pixels stay marked CANNOT_BE_FILLED.
              if (NumEntries > 0) {
                for (int i = 0; i < NumEntries; i++) {
                  int CurrentX = Xs[i];
                  int CurrentY = Ys[i];
                  double NewValue = NewValues[i];
                  TheOutputGrid[CurrentY][CurrentX] = NewValue;
                  // A filled pixel is marked as data in the output mask with 0xff, but
                  // interpolation keeps reading OriginalMask, so new values never feed later
                  // pixels.
                  TheOutputMask[CurrentY][CurrentX] = (byte) 0xff;
                }
                NumHolesFilled++;
                NumPixelsInterpolatedFilled += NumEntries;
              }
              else {
                NumHolesNotFilled++;
              }
            }
          }

        }
      }

      System.gc();

    }
    finally {
      // Runs in a finally block so that the progress display is closed even when the fill throws.
      EndProgress();
    }

    if (TheOutputMask != null) TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheOutputMask));

    return TheOutput;
  }


  /**
   * Collects the smallest and largest direction distance found over all masked pixels, using the
   * MaxDistance field as the walk limit. Directions without a value keep 0 and also enter the
   * minimum. The local MaxDistance here only tracks the result and does not change the field.
   */
  private double[] GetDistances(STRaster TheInput) throws Exception {

    TheInput = GetMatchingInputRaster(TheInput, STRaster.DATA_TYPE.FLOAT64, true);

    WidthInPixels = TheInput.GetWidthInPixels();
    HeightInPixels = TheInput.GetHeightInPixels();

    OriginalMask = TheInput.GetMaskMatrix();

    TheInputGrid = TheInput.GetMatrixOfDoubles();

    double MinDistance = -1;
    double MaxDistance = -1;

    for (int y = 0; y < HeightInPixels; y++) {
      if (y % 10 == 0) UpdateProgress("Filling line " + (y + 1) + " of " + HeightInPixels, 0, HeightInPixels, y);
      for (int x = 0; x < WidthInPixels; x++) {
        if (OriginalMask[y][x] == 0) {
          InitializeStack();
          GetEightDirectionIDW(x, y);
          for (int i = 0; i < 8; i++) {
            if (MinDistance == -1 || Distances[i] < MinDistance) MinDistance = Distances[i];
            if (MaxDistance == -1 || Distances[i] > MaxDistance) MaxDistance = Distances[i];
          }
        }
      }
    }

    return new double[]{MinDistance, MaxDistance};
  }


  @Override
  public STBase.PHASE GetPhase() {
    return STBase.PHASE.BETA;
  }

  @Override
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
    super.AddSettingsPanels(TheDialog);
    TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
  }

  @Override
  public int GetNumInputs() {
    return 1;
  }

  @Override
  public String GetMenuItemText() {
    return "Fill Holes...";
  }

  @Override
  public int GetNumOutputs() {
    return 1;
  }

  @Override
  public void Process() throws Exception {

    STLayerRaster TheInputLayer = (STLayerRaster) GetInput(0);
    STLayerRaster TheOutputLayer = (STLayerRaster) GetOutput(0);

    if (TheInputLayer != null) {

      STRaster TheInputRaster = TheInputLayer.GetRaster();

      // Multi-band input is rejected before any work; a null input layer leaves the output
      // untouched.
      if (TheInputRaster.GetNumBands() != 1) {
        throw new Exception("Sorry, this transform only supports 1-band rasters.");
      }

      STRaster TheOutputRaster = FillHoles(TheInputRaster);

      TheOutputLayer.SetRaster(TheOutputRaster);
    }

  }

  public STFillHoles() throws Exception {
    super();
    SetName("Fill Holes...");
  }

  public void SetMaxDistance(double New) {
    MaxDistance = New;
  }

  public void SetPower(double New) {
    Power = New;
  }

  public void SetFillEdgeHoles(boolean New) {
    FillEdgeHoles = New;
  }

  public int GetNumHolesFilled() {
    return NumHolesFilled;
  }

  public int GetNumPixelsInterpolatedFilled() {
    return NumPixelsInterpolatedFilled;
  }

  public int GetNumHolesNotFilled() {
    return NumHolesNotFilled;
  }

  /**
   * Uses a new instance for each call, so its fields and counters are never shared between calls.
   */
  public static STRaster Fill(STRaster TheRaster, double MaxDistance, double Power, boolean FillEdgeHoles) throws Exception {
    STFillHoles TheProcess = new STFillHoles();
    TheProcess.SetMaxDistance(MaxDistance);
    TheProcess.SetPower(Power);
    TheProcess.SetFillEdgeHoles(FillEdgeHoles);
    TheRaster = TheProcess.FillHoles(TheRaster);
    return TheRaster;
  }

  /**
   * Lists the subfolders of a folder and loads Ground.img from each. For each one it writes a CSV
   * line of folder name, minimum and maximum direction distance, measured with a 1000-pixel limit.
   * Any exception goes to STReport.Error.
   */
  public static void main(String[] args) {

    System.out.println("Hello world");

    // LiDAR strips:
    String FolderListPath = "E:\\LiDAR\\CA_NoCAL_Wildfires_B3_2018\\Strips/";
    String OutputFolderListPath = "E:\\LiDAR\\CA_NoCAL_Wildfires_B3_2018\\StripsFilled/";
    FolderListPath = "E:\\LiDAR\\CA_NoCAL_Wildfires_B3_2018\\Rasters\\";

    // HoleStats:
    String OutputFilePath = "D:\\Watersheds\\LiDAR\\HoleStats.csv";

    File TheFolder = new File(FolderListPath);
    String[] TheFolders = TheFolder.list();
    try {
      String[] FileLines = new String[TheFolders.length];
      STFillHoles TheHoleFiller = new STFillHoles();
      TheHoleFiller.MaxDistance = 1000;
      for (int i = 0; i < TheFolders.length; i++) {

        String TheFolderName = TheFolders[i];
        System.out.println(TheFolderName);

        String FilePath = FolderListPath + TheFolderName + "/Ground.img";
        STRaster TheInput = new STRaster();
        STFileManager.LoadFromFile(FilePath, TheInput);
        double[] MinMax = TheHoleFiller.GetDistances(TheInput);

        FileLines[i] = TheFolderName + "," + MinMax[0] + "," + MinMax[1];
      }
      STFileText.SaveLines(OutputFilePath, FileLines);
    }
    catch (Exception e) {
      STReport.Error(e);
    }

  }

}
