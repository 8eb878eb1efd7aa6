/*
 * Converts one raster into a point layer. Each unmasked pixel with at least one band sample that
 * passes an optional inclusive min/max test becomes one point, placed at the pixel's reference
 * coordinates and carrying a sample as its attribute. Process takes the raster input and point
 * output and passes them to GetCoordinates, which scans the pixel matrix for the raster's data
 * type and hands each accepted pixel to AddValue. AddValue appends to the shared Xs, Ys and Values
 * buffers. GetCoordinates then trims those buffers and installs them as the X, Y and Value columns
 * of a new table on the point layer.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STArrayUtil;

import java.awt.event.ActionEvent;

public class STRasterToPoint extends STTransformRaster {

    /**
     * When false, the range test is skipped and every unmasked pixel yields a point; when true,
     * MinValue and MaxValue act as inclusive bounds.
     */
    private boolean UseMinMax = false;
    private double MinValue = 0d;
    private double MaxValue = 0d;

    /**
     * Initial capacity of the three coordinate buffers; AddValue doubles them when they fill.
     */
    private static int START_SIZE = 1024;
    /**
     * Xs, Ys and Values are parallel arrays indexed by point number, and only the first NumValues
     * entries are meaningful until GetCoordinates trims them.
     */
    private double Xs[] = null;
    private double Ys[] = null;
    private double Values[] = null;
    private int NumValues = 0;
    /**
     * Set by GetCoordinates before any AddValue call, because AddValue uses it to turn pixel
     * positions into reference coordinates.
     */
    private STRaster TheRaster = null;

    private static String ToDos[][] = {
        {"This really only supports 1-band for now.  The last sample in a pixel that is within Min/Max will be used as the attribute value"},
    };

    /**
     * Settings tab that edits the input layer, the range limits and the output layer.
     */
    private class MySettingsPanel extends STControlPanel {

        private STTextFieldControl MinValueTextField = null;
        private STTextFieldControl MaxValueTextField = null;
        private STInputControl TheInputBox = null;
        private STOutputControl TheOutputBox = null;
        private STCheckBoxControl UseMinMaxControl = null;

        @Override
        public void SetSettingsToUI() throws Exception {

            TheInputBox = AddInputControl("Input:", 0);
            UseMinMaxControl = AddCheckBoxControl("Limit to Min/Max", UseMinMax);
            // The listener refers to the text fields created just below; that works because it
            // only runs on a checkbox action, after SetSettingsToUI has assigned both fields.
            UseMinMaxControl.AddActionListener(new STActionListener() {
                @Override
                public void ActionPerformed(ActionEvent evt) {
                    if (UseMinMaxControl.GetSelected() == true) {
                        MinValueTextField.setEnabled(true);
                        MaxValueTextField.setEnabled(true);
                    } else {
                        MinValueTextField.setEnabled(false);
                        MaxValueTextField.setEnabled(false);
                    }
                }
            });
            MinValueTextField = AddTextFieldControl("Minimum Value:", MinValue);
            MinValueTextField.setEnabled(false);
            MaxValueTextField = AddTextFieldControl("Maximum Value:", MaxValue);
            MaxValueTextField.setEnabled(false);
            TheOutputBox = AddOutputControl("Output:", 0);
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception {
            // Copies the dialog state back into the transform's fields so the next Process call
            // uses it.
            SetInput(0, TheInputBox);
            UseMinMax = UseMinMaxControl.GetSelected();
            MinValue = MinValueTextField.GetDouble();
            MaxValue = MaxValueTextField.GetDouble();
            SetOutput(0, TheOutputBox);
        }
    }

    /**
     * Appends one point, growing all three buffers together so they stay the same length. For
     * example, the 1025th point finds NumValues == 1024 == Xs.length, so each buffer is resized to
     * 2048 before the write.
     */
    private void AddValue(int x, int y, double Value) throws Exception {
        if (NumValues == Xs.length) {
            Xs = STArrayUtil.ResizeArray(Xs, Xs.length * 2);
            Ys = STArrayUtil.ResizeArray(Ys, Ys.length * 2);
            Values = STArrayUtil.ResizeArray(Values, Values.length * 2);
        }
        // Converts the pixel column and row into the raster's reference coordinates, so points
        // land in map space rather than pixel space.
        Xs[NumValues] = TheRaster.GetRefXFromPixelX(x);
        Ys[NumValues] = TheRaster.GetRefYFromPixelY(y);
        Values[NumValues] = Value;
        NumValues++;
    }

    /**
     * Stores the bounds in a child object named by the class's simple name, which ReadProperties
     * looks up by the same name.
     */
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject(STRasterToPoint.class.getSimpleName());
        TheWriter.Write("MinValue", MinValue);
        TheWriter.Write("MaxValue", MaxValue);
        TheWriter.CloseObject();
    }

    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        // If the child node is absent, the current MinValue and MaxValue are kept; otherwise they
        // are passed as the fallbacks for each key.
        STJSONReaderNode MyNode = ParentNode.GetChildNode(STRasterToPoint.class.getSimpleName());
        if (MyNode != null) {
            MinValue = MyNode.Get("MinValue", MinValue);
            MaxValue = MyNode.Get("MaxValue", MaxValue);
        }
    }

    /**
     * A bound equal to zero is not added. SetProperties then falls back to whatever the field
     * already holds, which is zero for a fresh instance.
     */
    @Override
    public void GetProperties(STProperties TheSettings) throws Exception {
        super.GetProperties(TheSettings);
        if (MinValue != 0d) {
            TheSettings.Add(STRasterToPoint.class, "MinValue", MinValue);
        }
        if (MaxValue != 0d) {
            TheSettings.Add(STRasterToPoint.class, "MaxValue", MaxValue);
        }
    }

    @Override
    public void SetProperties(STProperties TheSettings) throws Exception {
        super.SetProperties(TheSettings);

        MinValue = TheSettings.Get(STRasterToPoint.class, "MinValue", MinValue);
        MaxValue = TheSettings.Get(STRasterToPoint.class, "MaxValue", MaxValue);
    }

    @Override
    public STBase.PHASE GetPhase() {
        return STBase.PHASE.RELEASED;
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

    /**
     * There is one input and one output, so Index is not consulted: the input must be a raster
     * layer and the output a point layer.
     */
    @Override
    public Class[] GetInputClasses(int Index) throws Exception {
        Class RetVal[] = new Class[]{STLayerRaster.class};
        return RetVal;
    }

    @Override
    public int GetNumOutputs() {
        return 1;
    }

    @Override
    public Class[] GetOutputClasses(int Index) throws Exception {
        Class TheClasses[] = new Class[]{STLayerPoint.class};
        return TheClasses;
    }

    @Override
    public String GetDefaultOutputName(int Index) throws Exception {
        return "Points from Raster";
    }

    /**
     * The casts match the classes declared by GetInputClasses and GetOutputClasses.
     */
    @Override
    public void Process() throws Exception {
        STLayerRaster TheLayerRaster = (STLayerRaster) GetInput(0);
        STLayerPoint TheOutputLayer = (STLayerPoint) GetOutput(0);
        GetCoordinates(TheLayerRaster,TheOutputLayer);
    }

    @Override
    public String GetMenuItemText() {
        return "To Points...";
    }

    @Override
    public STTransform.TYPE GetTransformType() {
        return STTransform.TYPE.GENERAL;
    }

    /**
     * Sets the default name; the range test stays off until the settings panel or SetMinMaxValue
     * enables it.
     */
    public STRasterToPoint() throws Exception {
        SetName("RasterToPoint");
    }

    /**
     * Unwraps the layer's raster and delegates to the raster overload.
     */
    public void GetCoordinates(STLayerRaster TheRasterLayer,STLayerPoint  ThePointLayer) throws Exception {
        STRaster NewRaster = TheRasterLayer.GetRaster();
        GetCoordinates(NewRaster, ThePointLayer);
    }

    /**
     * Reinitialises the buffers and NumValues on every call, so points from an earlier call are
     * discarded. A null mask means all pixels are considered; otherwise a pixel whose mask byte is
     * zero is skipped.
     */
    public void GetCoordinates(STRaster NewRaster, STLayerPoint ThePointLayer) throws Exception {
        STColumn XColumn = null;
        STColumn YColumn = null;
        STColumn ValueColumn = null;
        TheRaster = NewRaster;
        STRaster.DATA_TYPE TheDataType = TheRaster.GetDataType();
        int WidthInPixels = TheRaster.GetWidthInPixels();
        int HeightInPixels = TheRaster.GetHeightInPixels();
        int NumBands = TheRaster.GetNumBands();
        Xs = new double[START_SIZE];
        Ys = new double[START_SIZE];
        Values = new double[START_SIZE];
        NumValues = 0;
        byte TheMask[][] = TheRaster.GetMaskMatrix();
        int InputIndex = 0;
        switch (TheDataType) {
            case UINT8: {
                byte TheInputBuffer[][] = TheRaster.GetMatrixOfBytes();
                int Value = 0;
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < WidthInPixels; x++) {
                        // Samples are interleaved per row, NumBands values per pixel, so pixel x
                        // starts at x * NumBands. For example, with 3 bands, x = 4 reads indices
                        // 12, 13 and 14.
                        InputIndex = x * NumBands;
                        if ((TheMask == null) || (TheMask[y][x] != 0)) {
                            // PixelMatches becomes true if any band passes the test. Value ends
                            // the loop holding the final band's sample, and that value is what
                            // AddValue stores.
                            boolean PixelMatches = false;
                            for (int Band = 0; Band < NumBands; Band++) {
                                // Masking with 0xFF turns the signed Java byte into its 0 to 255
                                // pixel value; for example, byte -1 becomes 255 before the
                                // comparison.
                                Value = TheInputBuffer[y][InputIndex++] & 0x0FF;
                                // The int sample is widened to double for the inclusive comparison
                                // against MinValue and MaxValue.
                                if ((UseMinMax == false) || ((Value >= MinValue) && (Value <= MaxValue))) {
                                    PixelMatches = true;
                                }
                            }
                            if (PixelMatches == true) {
                                AddValue(x, y, Value);
                            }
                        }
                    }
                }
                break;
            }
            case INT16:
            // INT16 and UINT16 share this branch; a Java short is signed, so UINT16 samples are
            // masked to their unsigned value before the range test and storage.
            case UINT16: {
                short TheInputBuffer[][] = TheRaster.GetMatrixOfShorts();
                int Value = 0;
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < WidthInPixels; x++) {
                        InputIndex = x * NumBands;
                        if ((TheMask == null) || (TheMask[y][x] != 0)) {
                            boolean PixelMatches = false;
                            for (int Band = 0; Band < NumBands; Band++) {
                                Value = TheInputBuffer[y][InputIndex++];
                                if (TheDataType == STRaster.DATA_TYPE.UINT16) {
                                    Value = Value & 0x0FFFF;
                                }
                                if ((UseMinMax == false) || ((Value >= MinValue) && (Value <= MaxValue))) {
                                    PixelMatches = true;
                                }
                            }
                            if (PixelMatches == true) {
                                AddValue(x, y, Value);
                            }
                        }
                    }
                }
                break;
            }
            // INT32 samples keep their sign and are widened to double both in the range test and
            // when stored.
            case INT32: {
                int TheInputBuffer[][] = TheRaster.GetMatrixOfInts();
                int Value = 0;
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < WidthInPixels; x++) {
                        InputIndex = x * NumBands;
                        if ((TheMask == null) || (TheMask[y][x] != 0)) {
                            boolean PixelMatches = false;
                            for (int Band = 0; Band < NumBands; Band++) {
                                Value = TheInputBuffer[y][InputIndex++];
                                if ((UseMinMax == false) || ((Value >= MinValue) && (Value <= MaxValue))) {
                                    PixelMatches = true;
                                }
                            }
                            if (PixelMatches == true) {
                                AddValue(x, y, Value);
                            }
                        }
                    }
                }
                break;
            }
            // Float samples are widened to double for the comparison, and the same widened value
            // is stored as the point's value.
            case FLOAT32: {
                float TheInputBuffer[][] = TheRaster.GetMatrixOfFloats();
                float Value = 0f;
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < WidthInPixels; x++) {
                        InputIndex = x * NumBands;
                        if ((TheMask == null) || (TheMask[y][x] != 0)) {
                            boolean PixelMatches = false;
                            for (int Band = 0; Band < NumBands; Band++) {
                                Value = TheInputBuffer[y][InputIndex++];
                                if ((UseMinMax == false) || ((Value >= MinValue) && (Value <= MaxValue))) {
                                    PixelMatches = true;
                                }
                            }
                            if (PixelMatches == true) {
                                AddValue(x, y, Value);
                            }
                        }
                    }
                }
                break;
            }
            case FLOAT64: {
                double TheInputBuffer[][] = TheRaster.GetMatrixOfDoubles();
                double Value = 0d;
                for (int y = 0; y < HeightInPixels; y++) {
                    for (int x = 0; x < WidthInPixels; x++) {
                        InputIndex = x * NumBands;
                        if ((TheMask == null) || (TheMask[y][x] != 0)) {
                            boolean PixelMatches = false;
                            for (int Band = 0; Band < NumBands; Band++) {
                                Value = TheInputBuffer[y][InputIndex++];
                                if ((UseMinMax == false) || ((Value >= MinValue) && (Value <= MaxValue))) {
                                    PixelMatches = true;
                                }
                            }
                            if (PixelMatches == true) {
                                AddValue(x, y, Value);
                            }
                        }
                    }
                }
                break;
            }
            // Any other data type aborts before a table is built, leaving the point layer as it
            // was.
            default: {
                throw new Exception("Sorry, unsupported data type");
            }
        }

        // When no pixel matched, the output layer receives no table and no feature count.
        if (NumValues > 0) {
            STTable TheTable = new STTable();
            ThePointLayer.SetTable(TheTable);
            ThePointLayer.SetNumFeatures(NumValues);
            // The indices returned for the three new columns are kept so the coordinate columns
            // can be registered on the layer below.
            int XIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "X");
            int YIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Y");
            int ValueIndex = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Value");
            // Trims the buffers to the exact point count so each column array length equals the
            // feature count. For example, 1500 points held in 2048-slot buffers become
            // 1500-element arrays.
            Xs = STArrayUtil.ResizeArray(Xs, NumValues);
            Ys = STArrayUtil.ResizeArray(Ys, NumValues);
            Values = STArrayUtil.ResizeArray(Values, NumValues);
            XColumn = TheTable.GetColumn(XIndex);
            XColumn.SetDoubleArray(Xs);
            YColumn = TheTable.GetColumn(YIndex);
            YColumn.SetDoubleArray(Ys);
            ValueColumn = TheTable.GetColumn(ValueIndex);
            ValueColumn.SetDoubleArray(Values);
            // Tells the point layer which table columns hold its X and Y coordinates.
            ThePointLayer.SetXIndex(XIndex);
            ThePointLayer.SetYIndex(YIndex);
        }
    }

    /**
     * Lets callers enable range filtering in code; both bounds are inclusive as used in
     * GetCoordinates.
     */
    public void SetMinMaxValue(double NewMinValue, double NewMaxValue) {
        UseMinMax = true;
        MinValue = NewMinValue;
        MaxValue = NewMaxValue;
    }
}
