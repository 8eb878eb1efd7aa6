package com.ZalviVik.RasterExtension;

import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STArrayUtil;

/**
 * Plugin to set all pixels given a certain value based on the adjacent pixels.
 */
public class STSetToNeighbor extends STTransformRaster {

  /**
   * SINGLE_VALUE sets a target pixel to the first value when enough neighbors hold it. MAX_VALUE
   * picks whichever of the two neighbor values is more common. AVERAGE uses the mean of the
   * unmasked neighbors.
   */
  public enum TYPE {
    SINGLE_VALUE,
    MAX_VALUE,
    AVERAGE
  }

  private STSetToNeighbor.TYPE TheType = STSetToNeighbor.TYPE.SINGLE_VALUE;
  private double TargetValue = 0;
  private double FirstNeighborValue = 0;
  private double SecondNeighborValue = 1;
  /**
   * Minimum number of matching or valid neighbors, out of the 8 around a pixel, needed before a
   * pixel is changed.
   */
  private int MinCount = 1;
  /**
   * Upper bound on the number of passes over the tile.
   */
  private int MaxLoops = 10;

  /**
   * Internal class for plugin settings panel.
   */
  private class MySettingsPanel extends STControlPanel {

    private STInputControl TheInputBox = null;
    private STComboBoxControl TheTypeComboBox = null;
    private STTextFieldControl TargetValueTextField = null;
    private STTextFieldControl MinCountTextField = null;
    private STTextFieldControl FirstValueTextField = null;
    private STTextFieldControl SecondValueTextField = null;
    private STTextFieldControl MaxLoopsTextField = null;
    private STOutputControl TheOutputBox = null;

    @Override
    public void SetSettingsToUI() throws Exception {
      TheInputBox = AddInputControl("Input:", 0);
      TheTypeComboBox = AddComboBoxControl("Type:", STSetToNeighbor.TYPE.values(), TheType);
      MinCountTextField = AddTextFieldControl("Minimum Count:", MinCount);
      TargetValueTextField = AddTextFieldControl("Target Value:", TargetValue);
      FirstValueTextField = AddTextFieldControl("First Value:", FirstNeighborValue);
      SecondValueTextField = AddTextFieldControl("Second Value:", SecondNeighborValue);
      MaxLoopsTextField = AddTextFieldControl("Number of iterations:", MaxLoops);
      TheOutputBox = AddOutputControl("Output:", 0);
      UpdateBounds();
    }

    @Override
    public void GetSettingsFromUI() throws Exception {
      SetInput(0, TheInputBox);
      TheType = (STSetToNeighbor.TYPE) TheTypeComboBox.GetSelectedItem();
      // The text fields are read as integers, so values set through the UI are always whole
      // numbers even though the fields are doubles.
      TargetValue = TargetValueTextField.GetInt();
      MinCount = MinCountTextField.GetInt();
      FirstNeighborValue = FirstValueTextField.GetInt();
      SecondNeighborValue = SecondValueTextField.GetInt();
      MaxLoops = MaxLoopsTextField.GetInt();
      SetOutput(0, TheOutputBox);
    }
  }

  @Override
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
    super.AddSettingsPanels(TheDialog);
    // Animation settings are added before this plugin's own tab.
    AddAnimationSettings(TheDialog);
    TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
  }

  /**
   * Text to show on the menu item.
   */
  @Override
  public String GetMenuItemText() {
    return "Set to neighbor...";
  }

  /**
   * The number of inputs for this plugin. For this plugin, there is only one.
   */
  @Override
  public int GetNumInputs() {
    return 1;
  }

  /**
   * The number of outputs for this plugin. For this plugin, there is only one.
   */
  @Override
  public int GetNumOutputs() {
    return 1;
  }

  /**
   * The default name used for the output.
   *
   * @param Index The output index.
   * @return The default name of this output.
   * @throws Exception
   */
  @Override
  public String GetDefaultOutputName(int Index) throws Exception {
    return "STSetToNeighbor";
  }

  /**
   * Generate the pixels for one output tile.
   *
   * @param Cycle Which tile are we working with.
   * @param Input The input tile as an STRaster.
   * @param TheOutput The output tile as a STRaster.
   * @throws Exception
   */
  @Override
  public void ProcessTile(int Cycle, STRaster Input, STRaster TheOutput) throws Exception {
    // Each mode replaces the whole tile using the same input and output rasters. A new TYPE value
    // needs a case here, otherwise the tile is left unprocessed.
    switch (TheType) {
      case SINGLE_VALUE:
        SetToNeighbor(Input, TheOutput);
        break;
      case MAX_VALUE:
        SetToMax(Input, TheOutput);
        break;
      case AVERAGE:
        Average(Input, TheOutput);
    }
  }
  
   /**
   * What type of transform is this plugin. For this one the answer is OTHER.
   * @return The type as an enum.
   */
  @Override
  public STTransform.TYPE GetTransformType() {
    return STTransform.TYPE.OTHER;
  }

  /**
   * Constructor that sets the name of this plugin in the graph.
   *
   * @throws Exception
   */
  public STSetToNeighbor() throws Exception {
    SetName("Set to neighbor");
  }

  /**
   * Look for pixels on the desired value and set to an alternative value based
   * on the number of neighbor pixels.
   *
   * @param TheInput The input as an STRaster.
   * @param TheOutput The output as an STRaster.
   */
  public void SetToNeighbor(STRaster TheInput, STRaster TheOutput) throws Exception {
    int HeightInPixels = TheInput.GetHeightInPixels();
    int WidthInPixels = TheInput.GetWidthInPixels();
    StartProgress("Set to neighbors", "");
    try {
      // The input is converted to FLOAT64 up front, so every pass below works on a double matrix
      // and compares values exactly with ==. A neighbor of 0.9999 does not match a neighbor value
      // of 1.
      TheInput = GetMatchingInputRaster(TheInput, STRaster.DATA_TYPE.FLOAT64, true);
      TheOutput.Deallocate(); // the output tile comes allocated; it is set up again as FLOAT64
      GetMatchingOutputRaster(TheInput, STRaster.DATA_TYPE.FLOAT64, TheOutput);
      TheOutput.CopyData(TheInput); // pixels that are not set below keep their input values
      double[][] InputBuffer = TheInput.GetMatrixOfDoubles();
      double[][] OutputBuffer = TheOutput.GetMatrixOfDoubles();
      byte[][] InputMask = TheInput.GetMaskMatrix();
      boolean Changed = true;
      int Count = 0;
      // Passes repeat until one makes no change or MaxLoops passes have run. If MaxLoops is zero
      // or negative, no pass runs and OutputBuffer is never written here.
      while (Changed && Count < MaxLoops) {
        UpdateProgress("Setting", 0, MaxLoops, Count);
        Changed = false;
        switch (TheInput.GetDataType()) {
          case FLOAT64: {
            int NumFirstValue = 0;
            // Scan the pixels and look for values that we want to change. We skip the edges.
            for (int y = 1; y < HeightInPixels - 1; y++) {
              // Each pass reads only InputBuffer and writes only OutputBuffer. A pixel set in this
              // pass does not count as a neighbor until the next pass.
              for (int x = 1; x < WidthInPixels - 1; x++) {
                // Masked pixels and the one-pixel border are never written to OutputBuffer. They
                // keep the input values copied into it.
                if(InputMask != null && InputMask[y][x] == 0)
                    continue; // pixels that are masked are skipped
                double Output = InputBuffer[y][x];
                if (Output == TargetValue) {
                  // Found a pixel of interest. Count the neighbors that have the first value
                  NumFirstValue = 0;
                  // A neighbor counts only if its mask byte is non-zero (255 reads as -1 in a
                  // signed Java byte).
                  if(InputMask == null || InputMask[y - 1][x - 1] != 0)
                    if (InputBuffer[y - 1][x - 1] == FirstNeighborValue) {
                      NumFirstValue++;
                    }
                  if(InputMask == null || InputMask[y - 1][x] != 0)
                    if (InputBuffer[y - 1][x] == FirstNeighborValue) {
                      NumFirstValue++;
                    }
                  if(InputMask == null || InputMask[y - 1][x + 1] != 0)
                    if (InputBuffer[y - 1][x + 1] == FirstNeighborValue) {
                      NumFirstValue++;
                    }
                  
                  if(InputMask == null || InputMask[y][x - 1] != 0)
                    if (InputBuffer[y][x - 1] == FirstNeighborValue) {
                      NumFirstValue++;
                    }
                  if(InputMask == null || InputMask[y][x + 1] != 0)
                    if (InputBuffer[y][x + 1] == FirstNeighborValue) {
                      NumFirstValue++;
                    }
                  
                  if(InputMask == null || InputMask[y + 1][x - 1] != 0)
                    if (InputBuffer[y + 1][x - 1] == FirstNeighborValue) {
                      NumFirstValue++;
                    }
                  if(InputMask == null || InputMask[y + 1][x] != 0)
                    if (InputBuffer[y + 1][x] == FirstNeighborValue) {
                      NumFirstValue++;
                    }
                  if(InputMask == null || InputMask[y + 1][x + 1] != 0)
                    if (InputBuffer[y + 1][x + 1] == FirstNeighborValue) {
                      NumFirstValue++;
                    }
                  
                  // If enough neighbors have the first value, set the new value.
                  if (NumFirstValue >= MinCount) {
                    Output = FirstNeighborValue;
                    Changed = true;
                  }                          
                }
                OutputBuffer[y][x] = Output;
              }
            }
            // Count is incremented only after a completed pass, so the progress value runs from 0
            // to MaxLoops - 1.
            Count++;
            // Copy the output to the input for the next iteration.
            if (Changed && Count < MaxLoops) {
              InputBuffer = STArrayUtil.Clone(OutputBuffer);
            }
            break;
          }
          default:
            throw new Exception("Sorry, this data type is not supported");
        }
      }
    } finally {
      EndProgress();
    }
    TheOutput.RasterChanged();
  }

  /**
   * Look for pixels on the desired value and set to an alternative value based
   * on the majority of neighbor pixels.
   *
   * @param TheInput The input as an STRaster.
   * @param TheOutput The output as an STRaster.
   */
  public void SetToMax(STRaster TheInput, STRaster TheOutput) throws Exception {
    int HeightInPixels = TheInput.GetHeightInPixels();
    int WidthInPixels = TheInput.GetWidthInPixels();
    StartProgress("Set to neighbors", "");
    try {
      TheInput = GetMatchingInputRaster(TheInput, STRaster.DATA_TYPE.FLOAT64, true);
      TheOutput.Deallocate(); // the output tile comes allocated; it is set up again as FLOAT64
      GetMatchingOutputRaster(TheInput, STRaster.DATA_TYPE.FLOAT64, TheOutput);
      TheOutput.CopyData(TheInput); // pixels that are not set below keep their input values
      double[][] InputBuffer = TheInput.GetMatrixOfDoubles();
      double[][] OutputBuffer = TheOutput.GetMatrixOfDoubles();
      byte[][] InputMask = TheInput.GetMaskMatrix();
      boolean Changed = true;
      int Count = 0;
      while (Changed && Count < MaxLoops) {
        UpdateProgress("Setting", 0, MaxLoops, Count);
        Changed = false;
        switch (TheInput.GetDataType()) {
          case FLOAT64: {
            int NumFirstValue = 0;
            int NumSecondValue = 0;
            // Scan the pixels and look for values that we want to change. We skip the edges.
            for (int y = 1; y < HeightInPixels - 1; y++) {
              for (int x = 1; x < WidthInPixels - 1; x++) {
                if(InputMask != null && InputMask[y][x] == 0)
                    continue; // pixels that are masked are skipped
                double Output = InputBuffer[y][x];
                if (Output == TargetValue) {
                  // Found a pixel of interest. Count the neighbors that have the first or second value
                  NumFirstValue = 0;
                  NumSecondValue = 0;
                  // Each neighbor is tested against the first value before the second. If both
                  // values are equal, every match is counted as the first value.
                  if(InputMask == null || InputMask[y - 1][x - 1] != 0)
                    if (InputBuffer[y - 1][x - 1] == FirstNeighborValue) {
                      NumFirstValue++;
                    } else if (InputBuffer[y - 1][x - 1] == SecondNeighborValue) {
                      NumSecondValue++;
                    }
                  if(InputMask == null || InputMask[y - 1][x] != 0)
                    if (InputBuffer[y - 1][x] == FirstNeighborValue) {
                      NumFirstValue++;
                    } else if (InputBuffer[y - 1][x] == SecondNeighborValue) {
                      NumSecondValue++;
                    }
                  if(InputMask == null || InputMask[y - 1][x + 1] != 0)
                  if (InputBuffer[y - 1][x + 1] == FirstNeighborValue) {
                    NumFirstValue++;
                  } else if (InputBuffer[y - 1][x + 1] == SecondNeighborValue) {
                    NumSecondValue++;
                  }
                  if(InputMask == null || InputMask[y][x - 1] != 0)
                  if (InputBuffer[y][x - 1] == FirstNeighborValue) {
                    NumFirstValue++;
                  } else if (InputBuffer[y][x - 1] == SecondNeighborValue) {
                    NumSecondValue++;
                  }
                  if(InputMask == null || InputMask[y][x + 1] != 0)
                  if (InputBuffer[y][x + 1] == FirstNeighborValue) {
                    NumFirstValue++;
                  } else if (InputBuffer[y][x + 1] == SecondNeighborValue) {
                    NumSecondValue++;
                  }
                  if(InputMask == null || InputMask[y + 1][x - 1] != 0)
                  if (InputBuffer[y + 1][x - 1] == FirstNeighborValue) {
                    NumFirstValue++;
                  } else if (InputBuffer[y + 1][x - 1] == SecondNeighborValue) {
                    NumSecondValue++;
                  }
                  if(InputMask == null || InputMask[y + 1][x] != 0)
                  if (InputBuffer[y + 1][x] == FirstNeighborValue) {
                    NumFirstValue++;
                  } else if (InputBuffer[y + 1][x] == SecondNeighborValue) {
                    NumSecondValue++;
                  }
                  if(InputMask == null || InputMask[y + 1][x + 1] != 0)
                  if (InputBuffer[y + 1][x + 1] == FirstNeighborValue) {
                    NumFirstValue++;
                  } else if (InputBuffer[y + 1][x + 1] == SecondNeighborValue) {
                    NumSecondValue++;
                  }
                  // If enough neighbors match, set the more common neighbor value.
                  if (NumFirstValue >= MinCount || NumSecondValue >= MinCount) {
                    Changed = true;
                    // On a tie the first value wins. With MinCount 2, 3 first and 3 second gives
                    // FirstNeighborValue, and 2 first and 4 second gives SecondNeighborValue. Only
                    // one of these two tests can be true.
                    if (NumFirstValue >= NumSecondValue) {
                      Output = FirstNeighborValue;
                    }
                    if (NumSecondValue > NumFirstValue) {
                      Output = SecondNeighborValue;
                    }
                  }
                }
                OutputBuffer[y][x] = Output;
              }
            }
            Count++;
            // Copy the output to the input for the next iteration.
            if (Changed && Count < MaxLoops) {
              InputBuffer = STArrayUtil.Clone(OutputBuffer);
            }
            break;
          }
          default:
            throw new Exception("Sorry, this data type is not supported");
        }
      }
    } finally {
      EndProgress();
    }
    TheOutput.RasterChanged();
  }

  /**
   * Look for pixels on the desired value and set to an alternative value based
   * on the average of neighbor pixels.
   *
   * @param TheInput The input as an STRaster.
   * @param TheOutput The output as an STRaster.
   */
  public void Average(STRaster TheInput, STRaster TheOutput) throws Exception {
    int HeightInPixels = TheInput.GetHeightInPixels();
    int WidthInPixels = TheInput.GetWidthInPixels();
    StartProgress("Set to neighbors", "");
    try {
      TheInput = GetMatchingInputRaster(TheInput, STRaster.DATA_TYPE.FLOAT64, true);
      TheOutput.Deallocate(); // the output tile comes allocated; it is set up again as FLOAT64
      GetMatchingOutputRaster(TheInput, STRaster.DATA_TYPE.FLOAT64, TheOutput);
      TheOutput.CopyData(TheInput); // pixels that are not set below keep their input values
      double[][] InputBuffer = TheInput.GetMatrixOfDoubles();
      double[][] OutputBuffer = TheOutput.GetMatrixOfDoubles();
      byte[][] InputMask = TheInput.GetMaskMatrix();
      boolean Changed = true;
      int Count = 0;
      while (Changed && Count < MaxLoops) {
        UpdateProgress("Setting", 0, MaxLoops, Count);
        Changed = false;
        switch (TheInput.GetDataType()) {
          case FLOAT64:
            // Scan the pixels and look for values that we want to change. We skip the edges.
            for (int y = 1; y < HeightInPixels - 1; y++) {
              for (int x = 1; x < WidthInPixels - 1; x++) {
                if(InputMask != null && InputMask[y][x] == 0)
                    continue; // pixels that are masked are skipped
                double Output = InputBuffer[y][x];
                // Unlike the other modes, this test does not compare against TargetValue. Whether
                // a pixel is averaged depends only on the mask.
                if (InputMask == null || InputMask[y][x] != 0) {
                  // Found a pixel of interest. Get the average of the neighbors
                  int NumInputValues = 0;
                  double Sum = 0;
                  // As in the other modes, a neighbor counts when its mask byte is non-zero.
                  if(InputMask == null || InputMask[y - 1][x - 1] != 0){
                    NumInputValues++;
                    Sum += InputBuffer[y - 1][x - 1];
                  }
                  if(InputMask == null || InputMask[y - 1][x] != 0){
                    NumInputValues++;
                    Sum += InputBuffer[y - 1][x];
                  }
                  if(InputMask == null || InputMask[y - 1][x + 1] != 0){
                    NumInputValues++;
                    Sum += InputBuffer[y - 1][x + 1];
                  }
                  if(InputMask == null || InputMask[y][x - 1] != 0){
                    NumInputValues++;
                    Sum += InputBuffer[y][x - 1];
                  }
                  if(InputMask == null || InputMask[y][x + 1] != 0){
                    NumInputValues++;
                    Sum += InputBuffer[y][x + 1];
                  }
                  if(InputMask == null || InputMask[y + 1][x - 1] != 0){
                    NumInputValues++;
                    Sum += InputBuffer[y + 1][x - 1];
                  }
                  if(InputMask == null || InputMask[y + 1][x] != 0){
                    NumInputValues++;
                    Sum += InputBuffer[y + 1][x];
                  }
                  if(InputMask == null || InputMask[y + 1][x + 1] != 0){
                    NumInputValues++;
                    Sum += InputBuffer[y + 1][x + 1];
                  }                  
                  // If enough neighbors are unmasked, set the average.
                  if (NumInputValues > MinCount) {
                    Changed = true;
                    // The result is the plain mean of the valid neighbors. The pixel's own value
                    // is not included.
                    Output = Sum / (double)NumInputValues;
                  }
                }
                OutputBuffer[y][x] = Output;
              }
            }
            Count++;
            // Copy the output to the input for the next iteration.
            if (Changed && Count < MaxLoops) {
              InputBuffer = STArrayUtil.Clone(OutputBuffer);
            }
            break;
          default:
            throw new Exception("Sorry, this data type is not supported");
        }
      }
    } finally {
      EndProgress();
    }
    TheOutput.RasterChanged();
  }

}
