/*
 * Adds random noise to each sample of a raster, drawn either from a normal distribution (Mean,
 * StdDev) or from a uniform range (MinValue, MaxValue). Process reads the input layer's raster,
 * sends it to one of two private injectors chosen by TheDistribution, and stores the new raster on
 * the output layer. MySettingsPanel is an inner class, so it reads and writes the outer instance's
 * distribution fields directly. Static helpers build a fresh instance and call an injector without
 * layers. AddNoise and AddFileBasedNoise work instead from per-pixel parameter rasters or an
 * STNoiseInjection object, always returning a new floating-point raster.
 */
package com.ZalviVik.RasterExtension;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.MonteCarlo.STNoiseInjection;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STMathUtil;

import java.awt.event.ActionEvent;

/**
 * Transform with one raster input and one raster output; its settings are the distribution choice
 * and its four parameters, which only the private injectors read.
 */
@STScriptingClass
public class STRasterValueRandomizer extends STTransformRaster {

    /**
     * Selects which injector Process runs; any value other than NORMAL takes the uniform path.
     */
    public static enum DISTRIBUTION {
        NORMAL,
        UNIFORM;
    };

    /**
     * Read by Process and set from the panel or SetDistribution.
     */
    private DISTRIBUTION TheDistribution = DISTRIBUTION.NORMAL;
    /**
     * Lower bound of the uniform draw; together with MaxValue it gives the width of the range.
     */
    private double MinValue = 0.0;
    private double MaxValue = 1.0;
    /**
     * Scales the normal draw and is the only setting written to or read from the JSON and property
     * stores.
     */
    private double StdDev = 1.0;
    /**
     * Shift added to every normal draw, so with the default of 1.0 the added noise is centred on 1
     * rather than 0.
     */
    private double Mean = 1.0;

    /**
     * Dialog tab that is filled from the outer fields in SetSettingsToUI and copies them back in
     * GetSettingsFromUI.
     */
    private class MySettingsPanel extends STControlPanel {

        private STComboBoxControl DistributionControl = null;
        private STTextFieldControl MinValueTextField = null;
        private STTextFieldControl MaxValueTextField = null;
        private STTextFieldControl StdDevControl = null;
        private STTextFieldControl MeanControl = null;
        private STInputControl TheInputBox = null;
        private STOutputControl TheOutputControl = null;

        /**
         * Disables all four parameter fields and then re-enables only the pair used by the
         * selected distribution: StdDev and Mean for NORMAL, Minimum and Maximum otherwise.
         */
        private void UpdateEnabled() {
            StdDevControl.setEnabled(false);
            MeanControl.setEnabled(false);
            MinValueTextField.setEnabled(false);
            MaxValueTextField.setEnabled(false);
            if (DistributionControl.GetSelectedItem() == DISTRIBUTION.NORMAL) {
                StdDevControl.setEnabled(true);
                MeanControl.setEnabled(true);
            } else {
                MinValueTextField.setEnabled(true);
                MaxValueTextField.setEnabled(true);
            }
        }

        /**
         * Controls are created in display order; the combo listener and the later UpdateEnabled
         * call both rely on every text field already existing.
         */
        @Override
        public void SetSettingsToUI() throws Exception {
            TheInputBox = AddInputControl("Input:", 0);
            // The combo starts on the current TheDistribution, so reopening the dialog shows the
            // last choice.
            DistributionControl = AddComboBoxControl("Distribution:", DISTRIBUTION.values(), TheDistribution);
            StdDevControl = AddTextFieldControl("Standard Deviation:", StdDev, null);
            MeanControl = AddTextFieldControl("Mean:", Mean, null);
            MinValueTextField = AddTextFieldControl("Minimum:", MinValue, null);
            MaxValueTextField = AddTextFieldControl("Maximum:", MaxValue, null);
            // Re-evaluates which fields are editable each time the user picks another
            // distribution.
            DistributionControl.AddActionListener(new STActionListener() {
                @Override
                public void ActionPerformed(ActionEvent evt) throws Exception {
                    UpdateEnabled();
                }
            });
            TheOutputControl = AddOutputControl("Output:", 0);
            // Sets the initial enabled state, since the listener only runs after a later selection
            // change.
            UpdateEnabled();
            UpdateBounds();
        }

        /**
         * Writes the panel's values back into the outer instance's fields, which are read on the
         * next Process.
         */
        @Override
        public void GetSettingsFromUI() throws Exception {
            SetInput(0, TheInputBox);
            // The cast throws a ClassCastException if the combo returns something that is not a
            // DISTRIBUTION.
            TheDistribution = DISTRIBUTION.class.cast(DistributionControl.GetSelectedItem());
            StdDev = StdDevControl.GetDouble();
            Mean = MeanControl.GetDouble();
            MinValue = MinValueTextField.GetDouble();
            MaxValue = MaxValueTextField.GetDouble();
            SetOutput(0, TheOutputControl);
        }
    }

    /**
     * Returns a new raster shaped like the input with Mean plus StdDev times
     * STMathUtil.NormalRandom() added to every sample, drawing fresh for each sample. Integer
     * types add the rounded draw and clamp to their range, INT32 is not clamped, and float types
     * add the unrounded draw.
     */
    private STRaster InjectNormallyDistributedNoise(STRaster TheInput) throws Exception {
        // The output matches the input's layout and type, so the same switch case fits both
        // buffers.
        STRaster TheOutput = GetMatchingOutputRaster(TheInput, null);
        StartProgress("Randomizing Pixels", "");
        try {
            // Called before any matrix is read so the output has a buffer to write into.
            TheOutput.CheckGetBuffer();
            int NumSamples = (int) TheOutput.GetNumSamples();
            int TheHeightInPixels = TheInput.GetHeightInPixels();
            int TheWidthInSamples = TheInput.GetWidthInSamples();
            // One case serves both 16-bit types; this flag picks how samples are read and which
            // bounds apply.
            boolean Unsigned16 = TheOutput.GetDataType() == STRaster.DATA_TYPE.UINT16;
            int Min16 = Unsigned16 ? 0 : 0xffff8000;
            int Max16 = Unsigned16 ? 0xffff : 0x00007fff;
            switch (TheOutput.GetDataType()) {
                case UINT8: {
                    int Value = 0;
                    byte[][] TheInputBuffer = TheInput.GetMatrixOfBytes();
                    byte[][] TheOutputBuffer = TheOutput.GetMatrixOfBytes();
                    for (int y = 0; y < TheHeightInPixels; y++) {
                        for (int x = 0; x < TheWidthInSamples; x++) {
                            // Progress is reported on rows 0, 100, 200 and so on, with the row
                            // shown counting from 1.
                            if (y % 100 == 0) {
                                UpdateProgress("Randomizing row " + (y + 1) + " of " + TheHeightInPixels, 0, TheHeightInPixels, y);
                            }
                            // For example, with Mean 1 and StdDev 2, a draw of -0.7 gives 1 - 1.4
                            // = -0.4.
                            double Random = Mean + STMathUtil.NormalRandom() * StdDev;
                            // Masking with 0xff turns the signed Java byte into 0..255; for
                            // example the byte -56 reads as 200.
                            Value = TheInputBuffer[y][x] & 0xff;
                            // Math.round rounds halves upward, so -0.4 becomes 0 and -2.5 becomes
                            // -2; a sample of 200 plus a rounded draw of 70 gives 270, which the
                            // next check clamps to 255.
                            Value += (int) Math.round(Random);
                            if (Value < 0) {
                                Value = 0;
                            }
                            if (Value > 0xff) {
                                Value = 0xff;
                            }
                            TheOutputBuffer[y][x] = (byte) Value;
                        }
                    }
                    break;
                }
                case UINT16:
                case INT16: {
                    int Value = 0;
                    short[][] TheInputBuffer = TheInput.GetMatrixOfShorts();
                    short[][] TheOutputBuffer = TheOutput.GetMatrixOfShorts();
                    for (int y = 0; y < TheHeightInPixels; y++) {
                        for (int x = 0; x < TheWidthInSamples; x++) {
                            if (y % 100 == 0) {
                                UpdateProgress("Randomizing row " + (y + 1) + " of " + TheHeightInPixels, 0, TheHeightInPixels, y);
                            }
                            double Random = Mean + STMathUtil.NormalRandom() * StdDev;
                            // UINT16 samples are masked to 0..65535, while INT16 samples keep
                            // their sign through the implicit short-to-int widening.
                            Value = Unsigned16 ? (TheInputBuffer[y][x] & 0xffff) : TheInputBuffer[y][x];
                            Value += (int) Math.round(Random);
                            // Bounds are the signed 16-bit range -32768..32767 for INT16 and
                            // 0..65535 for UINT16, whose samples are read back as unsigned.
                            if (Value < Min16) {
                                Value = Min16;
                            }
                            if (Value > Max16) {
                                Value = Max16;
                            }
                            // The cast keeps the low 16 bits, so a clamped UINT16 value of 65535
                            // is stored as the short -1 and reads back as 65535 through the 0xffff
                            // mask.
                            TheOutputBuffer[y][x] = (short) Value;
                        }
                    }
                    break;
                }
                // Unlike the narrower integer types, the sum is stored without clamping, and Java
                // int addition wraps on overflow.
                case INT32: {
                    int Value = 0;
                    int[][] TheInputBuffer = TheInput.GetMatrixOfInts();
                    int[][] TheOutputBuffer = TheOutput.GetMatrixOfInts();
                    for (int y = 0; y < TheHeightInPixels; y++) {
                        for (int x = 0; x < TheWidthInSamples; x++) {
                            if (y % 100 == 0) {
                                UpdateProgress("Randomizing row " + (y + 1) + " of " + TheHeightInPixels, 0, TheHeightInPixels, y);
                            }
                            double Random = Mean + STMathUtil.NormalRandom() * StdDev;
                            Value = TheInputBuffer[y][x];
                            Value += (int) Math.round(Random);
                            TheOutputBuffer[y][x] = Value;
                        }
                    }
                    break;
                }
                // The compound += on a float narrows the double sum to float implicitly, and no
                // clamping is applied.
                case FLOAT32: {
                    float Value = 0.0f;
                    float[][] TheInputBuffer = TheInput.GetMatrixOfFloats();
                    float[][] TheOutputBuffer = TheOutput.GetMatrixOfFloats();
                    for (int y = 0; y < TheHeightInPixels; y++) {
                        for (int x = 0; x < TheWidthInSamples; x++) {
                            if (y % 100 == 0) {
                                UpdateProgress("Randomizing row " + (y + 1) + " of " + TheHeightInPixels, 0, TheHeightInPixels, y);
                            }
                            double Random = Mean + STMathUtil.NormalRandom() * StdDev;
                            Value = TheInputBuffer[y][x];
                            Value += Random;
                            TheOutputBuffer[y][x] = Value;
                        }
                    }
                    break;
                }
                case FLOAT64: {
                    double Value = 0.0;
                    double[][] TheInputBuffer = TheInput.GetMatrixOfDoubles();
                    double[][] TheOutputBuffer = TheOutput.GetMatrixOfDoubles();
                    for (int y = 0; y < TheHeightInPixels; y++) {
                        for (int x = 0; x < TheWidthInSamples; x++) {
                            if (y % 100 == 0) {
                                UpdateProgress("Randomizing row " + (y + 1) + " of " + TheHeightInPixels, 0, TheHeightInPixels, y);
                            }
                            double Random = Mean + STMathUtil.NormalRandom() * StdDev;
                            Value = TheInputBuffer[y][x];
                            Value += Random;
                            TheOutputBuffer[y][x] = Value;
                        }
                    }
                    break;
                }
            }
        } finally {
            EndProgress();
        }
        return TheOutput;
    }

    /**
     * Same layout and clamping rules as the normal injector, but each sample gets MinValue plus
     * Math.random() times (MaxValue - MinValue); because Math.random() lies in [0, 1), the draw
     * lies in [MinValue, MaxValue) when MaxValue exceeds MinValue.
     */
    private STRaster InjectUniformlyDistributedNoise(STRaster TheInput) throws Exception {
        STRaster TheOutput = GetMatchingOutputRaster(TheInput, null);
        StartProgress("Randomizing Pixels", "");
        try {
            TheOutput.CheckGetBuffer();
            int NumSamples = (int) TheOutput.GetNumSamples();
            int TheHeightInPixels = TheInput.GetHeightInPixels();
            int TheWidthInSamples = TheInput.GetWidthInSamples();
            // Computed once for all samples; with MinValue -2 and MaxValue 2 it is 4, so a
            // Math.random() of 0.6 gives -2 + 2.4 = 0.4, which rounds to 0 on integer rasters.
            double Factor = MaxValue - MinValue;
            boolean Unsigned16 = TheOutput.GetDataType() == STRaster.DATA_TYPE.UINT16;
            int Min16 = Unsigned16 ? 0 : 0xffff8000;
            int Max16 = Unsigned16 ? 0xffff : 0x00007fff;
            switch (TheOutput.GetDataType()) {
                case UINT8: {
                    int Value = 0;
                    byte[][] TheInputBuffer = TheInput.GetMatrixOfBytes();
                    byte[][] TheOutputBuffer = TheOutput.GetMatrixOfBytes();
                    for (int y = 0; y < TheHeightInPixels; y++) {
                        for (int x = 0; x < TheWidthInSamples; x++) {
                            if (y % 100 == 0) {
                                UpdateProgress("Randomizing row " + (y + 1) + " of " + TheHeightInPixels, 0, TheHeightInPixels, y);
                            }
                            double Random = MinValue + Math.random() * Factor;
                            Value = TheInputBuffer[y][x] & 0xff;
                            Value += (int) Math.round(Random);
                            if (Value < 0) {
                                Value = 0;
                            }
                            if (Value > 0xff) {
                                Value = 0xff;
                            }
                            TheOutputBuffer[y][x] = (byte) Value;
                        }
                    }
                    break;
                }
                case UINT16:
                case INT16: {
                    int Value = 0;
                    short[][] TheInputBuffer = TheInput.GetMatrixOfShorts();
                    short[][] TheOutputBuffer = TheOutput.GetMatrixOfShorts();
                    for (int y = 0; y < TheHeightInPixels; y++) {
                        for (int x = 0; x < TheWidthInSamples; x++) {
                            if (y % 100 == 0) {
                                UpdateProgress("Randomizing row " + (y + 1) + " of " + TheHeightInPixels, 0, TheHeightInPixels, y);
                            }
                            double Random = MinValue + Math.random() * Factor;
                            // Reads with the same signed or unsigned rule as the normal injector,
                            // so the 16-bit clamp bounds above apply unchanged.
                            Value = Unsigned16 ? (TheInputBuffer[y][x] & 0xffff) : TheInputBuffer[y][x];
                            Value += (int) Math.round(Random);
                            if (Value < Min16) {
                                Value = Min16;
                            }
                            if (Value > Max16) {
                                Value = Max16;
                            }
                            TheOutputBuffer[y][x] = (short) Value;
                        }
                    }
                    break;
                }
                case INT32: {
                    int Value = 0;
                    int[][] TheInputBuffer = TheInput.GetMatrixOfInts();
                    int[][] TheOutputBuffer = TheOutput.GetMatrixOfInts();
                    for (int y = 0; y < TheHeightInPixels; y++) {
                        for (int x = 0; x < TheWidthInSamples; x++) {
                            if (y % 100 == 0) {
                                UpdateProgress("Randomizing row " + (y + 1) + " of " + TheHeightInPixels, 0, TheHeightInPixels, y);
                            }
                            double Random = MinValue + Math.random() * Factor;
                            Value = TheInputBuffer[y][x];
                            // The rounded draw is added to the int sample with no clamp.
                            Value += (int) Math.round(Random);
                            TheOutputBuffer[y][x] = Value;
                        }
                    }
                    break;
                }
                case FLOAT32: {
                    float Value = 0.0f;
                    float[][] TheInputBuffer = TheInput.GetMatrixOfFloats();
                    float[][] TheOutputBuffer = TheOutput.GetMatrixOfFloats();
                    for (int y = 0; y < TheHeightInPixels; y++) {
                        for (int x = 0; x < TheWidthInSamples; x++) {
                            if (y % 100 == 0) {
                                UpdateProgress("Randomizing row " + (y + 1) + " of " + TheHeightInPixels, 0, TheHeightInPixels, y);
                            }
                            double Random = MinValue + Math.random() * Factor;
                            Value = TheInputBuffer[y][x];
                            // The double draw is narrowed to float by the compound assignment.
                            Value += Random;
                            TheOutputBuffer[y][x] = Value;
                        }
                    }
                    break;
                }
                case FLOAT64: {
                    double Value = 0.0;
                    double[][] TheInputBuffer = TheInput.GetMatrixOfDoubles();
                    double[][] TheOutputBuffer = TheOutput.GetMatrixOfDoubles();
                    for (int y = 0; y < TheHeightInPixels; y++) {
                        for (int x = 0; x < TheWidthInSamples; x++) {
                            if (y % 100 == 0) {
                                UpdateProgress("Randomizing row " + (y + 1) + " of " + TheHeightInPixels, 0, TheHeightInPixels, y);
                            }
                            double Random = MinValue + Math.random() * Factor;
                            Value = TheInputBuffer[y][x];
                            Value += Random;
                            TheOutputBuffer[y][x] = Value;
                        }
                    }
                    break;
                }
            }
        } finally {
            EndProgress();
        }
        return TheOutput;
    }

    /**
     * Reports the ALPHA phase to the framework.
     */
    @Override
    public STBase.PHASE GetPhase() {
        return STBase.PHASE.ALPHA;
    }

    /**
     * Appends a child object named after the class, holding StdDev, after the superclass's own
     * properties.
     */
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STRasterValueRandomizer");
        TheWriter.Write("StdDev", StdDev);
        TheWriter.CloseObject();
    }

    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STRasterValueRandomizer");
        if (MyNode != null) {
            StdDev = MyNode.Get("StdDev", StdDev);
        }
    }

    @Override
    public void GetProperties(STProperties TheSettings) throws Exception {
        super.GetProperties(TheSettings);
        // StdDev is only recorded when it differs from its default of 1.0, keeping the property
        // set small for default runs.
        if (StdDev != 1.0) {
            TheSettings.Add(STRasterValueRandomizer.class, "StdDev", StdDev);
        }
    }

    @Override
    public void SetProperties(STProperties TheSettings) throws Exception {
        super.SetProperties(TheSettings);
        StdDev = TheSettings.Get(STRasterValueRandomizer.class, "StdDev", StdDev);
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
    public int GetNumOutputs() {
        return 1;
    }

    @Override
    public void Process() throws Exception {
        STLayerRaster TheInputLayer = (STLayerRaster) GetInput(0);
        STLayerRaster TheOutputLayer = (STLayerRaster) GetOutput(0);
        STRaster TheInputRaster = TheInputLayer.GetRaster();
        STRaster TheOutputRaster = null;
        // Uses the settings held in the instance fields, as last set by the panel, the setters or
        // SetProperties.
        if (TheDistribution == DISTRIBUTION.NORMAL) {
            TheOutputRaster = InjectNormallyDistributedNoise(TheInputRaster);
        } else {
            TheOutputRaster = InjectUniformlyDistributedNoise(TheInputRaster);
        }
        TheOutputLayer.SetRaster(TheOutputRaster);
    }

    @Override
    public String GetMenuItemText() {
        return "Randomize Raster Values...";
    }

    @Override
    public STTransform.TYPE GetTransformType() {
        return STTransform.TYPE.STATISTICS;
    }

    public STRasterValueRandomizer() throws Exception {
    }

    public void SetDistribution(DISTRIBUTION New) {
        TheDistribution = New;
    }

    public DISTRIBUTION GetDistribution() {
        return TheDistribution;
    }

    public void SetStdDev(double New) {
        StdDev = New;
    }

    public double GetStdDev() {
        return StdDev;
    }

    public void SetMean(double New) {
        Mean = New;
    }

    public double GetMean() {
        return Mean;
    }

    public void SetMinValue(double New) {
        MinValue = New;
    }

    public double GetMinValue() {
        return MinValue;
    }

    public void SetMaxValue(double New) {
        MaxValue = New;
    }

    public double GetMaxValue() {
        return MaxValue;
    }

    /**
     * Uses a new instance, so the settings of any existing transform are left as they were.
     */
    public static STRaster AddUniformlyDistributedNoise(STRaster TheInput, double MinValue, double MaxValue) throws Exception {
        STRasterValueRandomizer TheProcess = new STRasterValueRandomizer();
        TheProcess.SetDistribution(DISTRIBUTION.UNIFORM);
        TheProcess.SetMinValue(MinValue);
        TheProcess.SetMaxValue(MaxValue);
        return TheProcess.InjectUniformlyDistributedNoise(TheInput);
    }

    /**
     * Configures a throwaway instance and returns a new raster with normal noise; the input raster
     * itself is not written to.
     */
    public static STRaster AddNormallyDistributedNoise(STRaster TheInput, double Mean, double StdDev) throws Exception {
        STRasterValueRandomizer TheProcess = new STRasterValueRandomizer();
        TheProcess.SetMean(Mean);
        TheProcess.SetDistribution(DISTRIBUTION.NORMAL);
        TheProcess.SetStdDev(StdDev);
        return TheProcess.InjectNormallyDistributedNoise(TheInput);
    }

    /**
     * Adds noise whose parameters vary per pixel: Param1Raster supplies the mean (NORMAL) or
     * minimum (UNIFORM), and Param2Raster supplies the standard deviation or maximum. A missing
     * raster or a masked-out pixel falls back to 0 for parameter 1 and 1 for parameter 2, so with
     * neither raster UNIFORM adds a value in [0, 1).
     */
    public static STRaster AddNoise(DISTRIBUTION TheDistribution, STRaster TheRaster, STRaster Param1Raster, STRaster Param2Raster) throws Exception {
        if (Param1Raster != null) {
            if (TheRaster.GetWidthInPixels() != Param1Raster.GetWidthInPixels() || TheRaster.GetHeightInPixels() != Param1Raster.GetHeightInPixels()) {
                throw new Exception("Sorry, the two rasters width and height must match");
            }
            // The band count of the data raster is only checked when Param2Raster is given.
            if (Param1Raster.GetNumBands() != 1) {
                throw new Exception("Sorry, we can only randomize from 1-band images");
            }
        }
        if (Param2Raster != null) {
            if (TheRaster.GetWidthInPixels() != Param2Raster.GetWidthInPixels() || TheRaster.GetHeightInPixels() != Param2Raster.GetHeightInPixels()) {
                throw new Exception("Sorry, the two rasters width and height must match");
            }
            if (TheRaster.GetNumBands() != 1 || Param2Raster.GetNumBands() != 1) {
                throw new Exception("Sorry, we can only randomize from 1-band images");
            }
        }
        // First, we convert to doubles
        STRaster TheResult = STDataType.ConvertToDouble(TheRaster);
        // Parameter rasters are converted only when they are not FLOAT64 already, so both can be
        // read as double matrices.
        if (Param1Raster != null && Param1Raster.GetDataType() != STRaster.DATA_TYPE.FLOAT64) {
            Param1Raster = STDataType.ConvertToDouble(Param1Raster);
        }
        if (Param2Raster != null && Param2Raster.GetDataType() != STRaster.DATA_TYPE.FLOAT64) {
            Param2Raster = STDataType.ConvertToDouble(Param2Raster);
        }
        int Width = TheResult.GetWidthInPixels();
        int Height = TheResult.GetHeightInPixels();
        double[][] TheMatrix = TheResult.GetMatrixOfDoubles();
        double[][] Param1Matrix = null;
        if (Param1Raster != null) {
            Param1Matrix = Param1Raster.GetMatrixOfDoubles();
        }
        double[][] Param2Matrix = null;
        if (Param2Raster != null) {
            Param2Matrix = Param2Raster.GetMatrixOfDoubles();
        }
        // Parameter masks, when present, decide per pixel whether the parameter raster's value or
        // the default is used.
        byte[][] Param1Mask = null;
        if (Param1Raster != null) {
            Param1Mask = Param1Raster.GetMaskMatrix();
        }
        byte[][] Param2Mask = null;
        if (Param2Raster != null) {
            Param2Mask = Param2Raster.GetMaskMatrix();
        }
        double Param1Value = 0.0;
        double Param2Value = 1.0;
        for (int y = 0; y < Height; y++) {
            for (int x = 0; x < Width; x++) {
                // Reset for every pixel so a masked pixel never inherits the value from the pixel
                // before it.
                Param1Value = 0.0;
                if (Param1Matrix != null && (Param1Mask == null || Param1Mask[y][x] != 0)) {
                    Param1Value = Param1Matrix[y][x];
                }
                Param2Value = 1.0;
                if (Param2Matrix != null && (Param2Mask == null || Param2Mask[y][x] != 0)) {
                    Param2Value = Param2Matrix[y][x];
                }
                switch (TheDistribution) {
                    case NORMAL:
                        // For example, with parameters 10 and 2 and a NormalRandom() result of
                        // 0.5, the sample gains 10 + 0.5 * 2 = 11.
                        TheMatrix[y][x] = TheMatrix[y][x] + (Param1Value + STMathUtil.NormalRandom() * Param2Value);
                        break;
                    case UNIFORM:
                        // For example, parameters 3 and 7 give a range of 4, so the sample gains a
                        // value in [3, 7).
                        double Range = Param2Value - Param1Value;
                        TheMatrix[y][x] = TheMatrix[y][x] + (Param1Value + Math.random() * Range);
                        break;
                }
            }
        }
        return TheResult;
    }

    /**
     * Converts the raster to FLOAT32 if needed, then writes each unmasked sample through
     * TheInjector.InjectNoise into a newly allocated output with the same properties. The output
     * gets its own copy of the mask, and masked-out samples are skipped rather than passed to the
     * injector.
     */
    public static STRaster AddFileBasedNoise(STRaster TheRaster, STNoiseInjection TheInjector) throws Exception {
        int TheHeightInPixels = TheRaster.GetHeightInPixels();
        int TheWidthInSamples = TheRaster.GetWidthInSamples();
        // Make sure we are float.
        if (TheRaster.GetDataType() != STRaster.DATA_TYPE.FLOAT32) {
            TheRaster = STDataType.ConvertToFloat(TheRaster);
        }
        float[][] TheInputBuffer = TheRaster.GetMatrixOfFloats();
        STRaster TheOutput = new STRaster();
        TheOutput.CopyPropertiesButNotData(TheRaster);
        TheOutput.Allocate();
        // Cloning keeps the output's mask independent of the input's, so editing one does not
        // change the other.
        byte[][] TheMask = TheRaster.GetMaskMatrix() == null ? null : STArrayUtil.Clone(TheRaster.GetMaskMatrix());
        TheOutput.SetMaskMatrix(TheMask);
        float[][] TheOutputBuffer = TheOutput.GetMatrixOfFloats();
        for (int y = 0; y < TheHeightInPixels; y++) {
            for (int x = 0; x < TheWidthInSamples; x++) {
                // A mask value of 0 marks a sample to skip; the output keeps whatever Allocate
                // left there.
                if (TheMask != null && TheMask[y][x] == 0) {
                    continue;
                }
                double Value = (double) TheInputBuffer[y][x];
                // The sample is widened to double for the injector and narrowed back to float on
                // storage.
                Value = TheInjector.InjectNoise(Value);
                TheOutputBuffer[y][x] = (float) Value;
            }
        }
        return TheOutput;
    }
}
