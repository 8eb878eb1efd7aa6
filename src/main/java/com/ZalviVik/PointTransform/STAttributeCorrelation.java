/*
 * Builds a two-dimensional histogram of two numeric attribute columns of a point layer into a new
 * square float raster. The settings panel picks the input layer, the X and Y columns and the
 * matrix width. Process hands the input and output to Correlation. Correlation sizes and allocates
 * the raster, scales each point's two attribute values by their column's minimum and range, and
 * counts the point in the matching cell. It also marks each cell that received at least one point
 * in a byte mask.
 */
package com.ZalviVik.PointTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputColumnControl;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;

public class STAttributeCorrelation extends STTransformPoint {

    /**
     * Side length in cells of the square output raster, so it is also the number of bins along
     * each axis.
     */
    private int WidthOfMatrix = 100;
    /**
     * Column indices into the input layer's table, filled from the panel's column pickers; both
     * start at -1.
     */
    private int XColumnIndex = -1;
    private int YColumnIndex = -1;

    private class MySettingsPanel extends STControlPanel {
        private STTextFieldControl WidthOfMatrixTextField = null;
        private STInputControl TheInputBox1 = null;
        private STInputColumnControl XAttributeColumn = null;
        private STInputColumnControl YAttributeColumn = null;
        private STOutputControl TheOutputBox = null;

        @Override
        public void SetSettingsToUI() throws Exception {
            TheInputBox1 = AddInputControl("Input 1:", 0);
            // Both column pickers are tied to the input control, so the selected indices refer to
            // that layer's table.
            XAttributeColumn = AddInputColumnControl(TheInputBox1, "X Axis:", XColumnIndex);
            YAttributeColumn = AddInputColumnControl(TheInputBox1, "Y Axis:", YColumnIndex);
            WidthOfMatrixTextField = AddTextFieldControl("Width of Matrix:", WidthOfMatrix);
            TheOutputBox = AddOutputControl("Output:", 0);
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception {
            SetInput(0, TheInputBox1);
            WidthOfMatrix = WidthOfMatrixTextField.GetInt();
            XColumnIndex = XAttributeColumn.GetSelectedIndex();
            YColumnIndex = YAttributeColumn.GetSelectedIndex();
            SetOutput(0, TheOutputBox);
        }
    }

    @Override
    public STBase.PHASE GetPhase() {
        return STBase.PHASE.BETA;
    }

    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
    }

    public String GetMenuItemText() {
        return "Correlation...";
    }

    public int GetNumInputs() {
        return 1;
    }

    public Class[] GetInputClasses(int Index) throws Exception {
        Class[] Result = null;
        Result = new Class[]{STLayerPoint.class};
        return Result;
    }

    public int GetNumOutputs() {
        return 1;
    }

    public String GetDefaultOutputName(int Index) throws Exception {
        return "Correlation";
    }

    public void Process(STContent[] Inputs, STContent[] TheOutputs) throws Exception {
        // Input 0 must be a point layer and output 0 a raster layer, matching the single input and
        // single output declared above.
        Correlation((STLayerPoint) Inputs[0], (STLayerRaster) TheOutputs[0]);
    }

    public STAttributeCorrelation() throws Exception {
        SetName("Correlation");
    }

    public void Correlation(STLayerPoint TheInput1, STLayerRaster TheOutputLayer) throws Exception {
        STRaster TheOutput = new STRaster();
        TheOutput.Deallocate();
        TheOutput.SetWidthInPixels(WidthOfMatrix);
        TheOutput.SetHeightInPixels(WidthOfMatrix);
        TheOutput.SetBounds(new STBounds(0, 0, WidthOfMatrix, -WidthOfMatrix));
        TheOutput.SetDataType(STRaster.DATA_TYPE.FLOAT32);
        // The loop below indexes the buffer from 0 to WidthOfMatrix-1 in both directions, so size,
        // bounds and float type are set before Allocate.
        TheOutput.Allocate();
        STTable TheTable = TheInput1.GetTable();
        STColumn XColumn = TheTable.GetColumn(XColumnIndex);
        STColumn YColumn = TheTable.GetColumn(YColumnIndex);
        double[] XMinMax = XColumn.GetMinMax();
        double[] YMinMax = YColumn.GetMinMax();
        double XMin = XMinMax[0];
        double XMax = XMinMax[1];
        double YMin = YMinMax[0];
        double YMax = YMinMax[1];
        // If every value in a column is equal, the range is 0 and 0/0 gives NaN. The int cast
        // turns NaN into 0, so every point falls in the first bin of that axis.
        double XRange = XMax - XMin;
        double YRange = YMax - YMin;
        double[] XArray = XColumn.GetDoubleArray();
        double[] YArray = YColumn.GetDoubleArray();
        byte[][] TheMask = new byte[WidthOfMatrix][WidthOfMatrix];
        try {
            float[][] OutputBuffer = TheOutput.GetMatrixOfFloats();
            // Both arrays come from the same table, so the X array's length serves as the point
            // count for both.
            for (int i = 0; i < XArray.length; i++) {
                double XValue = XArray[i];
                double YValue = YArray[i];
                // With XMin 0, XMax 10 and width 100, a value of 5 maps to (5/10)*100 = 50. The
                // maximum value 10 maps to 100, one past the last cell.
                int IndexX = (int) ((XValue - XMin) / XRange * WidthOfMatrix);
                int IndexY = (int) ((YValue - YMin) / YRange * WidthOfMatrix);
                // Clamping pulls the maximum value back into cell WidthOfMatrix-1 and keeps any
                // rounding outside the range within the matrix.
                if (IndexX < 0) IndexX = 0;
                if (IndexX >= WidthOfMatrix) IndexX = WidthOfMatrix - 1;
                if (IndexY < 0) IndexY = 0;
                if (IndexY >= WidthOfMatrix) IndexY = WidthOfMatrix - 1;
                // Row is the Y bin and column is the X bin, so a cell's value is the number of
                // points sharing that pair of bins.
                OutputBuffer[IndexY][IndexX]++;
                // Cells that no point reaches keep the mask's initial 0.
                TheMask[IndexY][IndexX] = -1;
            }
            TheOutput.SetMaskMatrix(TheMask);
        } catch (Exception e) {
            throw e;
        }
        TheOutputLayer.SetRaster(TheOutput);
        TheOutput.RasterChanged();
    }
}
