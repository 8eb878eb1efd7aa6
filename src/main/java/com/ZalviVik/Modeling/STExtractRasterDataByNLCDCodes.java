/*
 * Tallies, for each land-cover code in the NLCD_CODE enumeration of
 * STExtractMonthlyRasterDataByNLCDCode, the count, minimum, maximum, mean and population standard
 * deviation of a second raster's values over the cells that carry that code, and writes one CSV
 * row per code. The settings panel binds the two raster inputs and the output path. Process
 * unwraps both layers and calls ExtractDataByCoverType inside a progress bracket. That method
 * matches the rasters, makes a summing pass, computes means, makes a second pass for squared
 * deviations, then saves the lines.
 */
package com.ZalviVik.Modeling;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STFileUtil;

public class STExtractRasterDataByNLCDCodes extends STTransformRaster {
    /**
     * Data types handed to GetMatchingInputRasters when the two inputs are brought into line.
     */
    private static final STRaster.DATA_TYPE[] AllowedDataTypes = {STRaster.DATA_TYPE.UINT8, STRaster.DATA_TYPE.FLOAT64};
    private String LAIFolderPath = "D:\\Watersheds\\EelRiver\\Cover\\LAI";
    /**
     * Default destination for the CSV; GetSettingsFromUI replaces it with the panel's path, and
     * ExtractDataByCoverType reads it when it runs.
     */
    private String OutputFilePath = "D:\\Watersheds\\Test2.csv";

    private class MySettingsPanel extends STProcessPanel  {
        private STInputControl CoverTypeRasterControl = null;
        private STInputControl RasterDataControl = null;
        private STBrowseControl LAIFolderPathControl = null;
        private STBrowseControl OutputFilePathControl = null;

        @Override
        public void SetSettingsToUI() throws Exception {
            // Process reads slot 0 as the cover-type raster and slot 1 as the data raster, so
            // these indices must match the casts there.
            CoverTypeRasterControl = AddInputControl("Cover Type (NLCD):", 0);
            RasterDataControl = AddInputControl("Raster Data:", 1);
            OutputFilePathControl = AddBrowseControl("Output File:", OutputFilePath, STIO.MODE.SAVE);
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception {
            SetInput(0, CoverTypeRasterControl);
            SetInput(1, RasterDataControl);
            // Only the output path is copied back into a field; the two rasters travel through the
            // input slots instead.
            OutputFilePath = OutputFilePathControl.GetText();
        }
    }

    /**
     * Builds "Label,value" from the entry of Values at CoverType; an index outside the array
     * throws ArrayIndexOutOfBoundsException.
     */
    private String GetOutputLine(String Label, double[] Values, int CoverType) {
        String Result = Label;
        Result += "," + Values[CoverType];
        return Result;
    }

    private String GetOutputLine(String Label, int[] Values, int CoverType) {
        String Result = Label;
        Result += "," + Values[CoverType];
        return Result;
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
    public String GetMenuItemText() {
        return "Extract Data by NLCD Code...";
    }

    @Override
    public int GetNumInputs() {
        return 2;
    }

    @Override
    public Class[] GetInputClasses(int Index) throws Exception {
        // Every input index gets the same single class, so both slots accept only raster layers.
        Class[] Result = null;
        Result = new Class[] {
                STLayerRaster.class
        };
        return Result;
    }

    @Override
    public int GetNumOutputs() {
        // No layer is produced; the results exist only in the CSV file.
        return 0;
    }

    @Override
    public void Process(STContent[] Inputs, STContent[] TheOutputs) throws Exception {
        STLayerRaster TheCoverTypeLayer = (STLayerRaster)Inputs[0];
        STLayerRaster TheRasterLayer = (STLayerRaster)Inputs[1];
        StartProgress("Extracting data", "Starting");
        try {
            // The finally block makes EndProgress run even when extraction throws.
            ExtractDataByCoverType(TheCoverTypeLayer.GetRaster(), TheRasterLayer.GetRaster());
        } finally {
            EndProgress();
        }
    }

    @Override
    public STTransform.TYPE GetTransformType() {
        return STTransform.TYPE.STREAM_FLOW;
    }

    public STExtractRasterDataByNLCDCodes() throws Exception {
        SetName("Extract Raster Data");
    }

    public void ExtractDataByCoverType(STRaster CoverTypeRaster, STRaster DataRaster) throws Exception {
        UpdateProgress("Preparing to extact", 0, 10, 0);
        // The output folder is prepared before any raster work starts.
        STFileUtil.MakeSureFilePathExists(OutputFilePath);
        STExtractMonthlyRasterDataByNLCDCode.NLCD_CODE[] NLCDCodes = STExtractMonthlyRasterDataByNLCDCode.NLCD_CODE.values();
        int NumNLCDCodes = NLCDCodes.length;
        // All per-code arrays share the enum's order, so index j in each of them refers to
        // NLCDCodes[j].
        int[] NumValues = new int[NumNLCDCodes];
        double[] SumValues = new double[NumNLCDCodes];
        double[] MinValues = new double[NumNLCDCodes];
        double[] MaxValues = new double[NumNLCDCodes];
        double[] StdDev = new double[NumNLCDCodes];
        double[] MeanValues = new double[NumNLCDCodes];
        int[] CountCoverType = new int[255];
        // -1 marks a minimum or maximum not yet set; a code that no cell carries keeps -1 in both
        // columns of its row.
        for (int j=0; j < NumNLCDCodes; j++) {
            MinValues[j] = -1;
            MaxValues[j] = -1;
        }

        STRaster[] TheRasters = new STRaster[] {CoverTypeRaster, DataRaster};
        // The rasters returned here replace the arguments, so every later read uses the matched
        // pair; the grid size is then taken from the cover raster alone.
        TheRasters = GetMatchingInputRasters(TheRasters, AllowedDataTypes, false, false);
        CoverTypeRaster = TheRasters[0];
        DataRaster = TheRasters[1];
        // Loop through, sum, and count values
        int HeightInPixels = CoverTypeRaster.GetHeightInPixels();
        int WidthInPixels = CoverTypeRaster.GetWidthInPixels();
        byte[][] TheInputGrid = CoverTypeRaster.GetMatrixOfBytes();
        byte[][] TheInputMask = CoverTypeRaster.GetMaskMatrix();

        double[][] DataGrid = DataRaster.GetMatrixOfDoubles();
        byte[][] DataMask = DataRaster.GetMaskMatrix();

        for (int y=0; y < HeightInPixels; y++) {
            for (int x=0; x < WidthInPixels; x++) {
                // A null mask lets every cell count; otherwise a zero mask entry excludes the
                // cell.
                if ((TheInputMask == null) || (TheInputMask[y][x] != 0)) {
                    int TheCoverType = TheInputGrid[y][x];
                    // GetIndex maps a raw cover value to its position in NLCDCodes, or to -1 when
                    // it is none of the codes, and such cells are ignored.
                    int NLCDIndex = STExtractMonthlyRasterDataByNLCDCode.NLCD_CODE.GetIndex(TheCoverType);
                    if ((NLCDIndex != -1) && ((DataMask == null) || (DataMask[y][x] != 0))) {
                        double DataValue = DataGrid[y][x];
                        if (NLCDIndex == -1) {
                            int i = 12;
                        }
                        CountCoverType[NLCDIndex] ++;
                        NumValues[NLCDIndex]++;
                        SumValues[NLCDIndex] += DataValue;
                        // Because of the -1 marker, the first value seen for a code sets both its
                        // minimum and its maximum.
                        if ((MinValues[NLCDIndex] == -1) || (DataValue < MinValues[NLCDIndex])) {
                            MinValues[NLCDIndex] = DataValue;
                        }
                        if ((MaxValues[NLCDIndex] == -1) || (DataValue > MaxValues[NLCDIndex])) {
                            MaxValues[NLCDIndex] = DataValue;
                        }
                    }
                }
            }
        }
        // Compute mean values, then the std deviation
        for (int NLCDIndex=0; NLCDIndex < NumNLCDCodes; NLCDIndex++ ) {
            // Codes with no cells keep a mean of 0.
            if (NumValues[NLCDIndex] != 0) {MeanValues[NLCDIndex] = SumValues[NLCDIndex] / NumValues[NLCDIndex];}
        }
        // This second pass needs the means from the loop above, so the order matters. Like the
        // first pass it honours DataMask and skips cells whose cover code is unknown.
        for (int y=0; y < HeightInPixels; y++) {
            for (int x=0; x < WidthInPixels; x++) {
                if ((TheInputMask == null) || (TheInputMask[y][x] != 0)) {
                    int TheCoverType = TheInputGrid[y][x];
                    int NLCDIndex = STExtractMonthlyRasterDataByNLCDCode.NLCD_CODE.GetIndex(TheCoverType);
                    if ((NLCDIndex != -1) && ((DataMask == null) || (DataMask[y][x] != 0))) {
                        double MeanValue = MeanValues[NLCDIndex];
                        double LAIValue = DataGrid[y][x];
                        StdDev[NLCDIndex] += Math.pow((LAIValue - MeanValue), 2);
                    }
                }
            }
        }

        for (int NLCDIndex=0; NLCDIndex < NumNLCDCodes; NLCDIndex++ ) {
            double SumOfSquares = StdDev[NLCDIndex];
            double NumValue = NumValues[NLCDIndex];
            // Divides by the count, not the count minus one, giving the population deviation:
            // values 2 and 4 have mean 3, squared deviations 1 + 1 = 2, 2 / 2 = 1, root 1. For a
            // code with no cells 0.0 / 0.0 evaluates to NaN, and that is what its row shows.
            double Value = Math.sqrt(SumOfSquares / NumValue);
            StdDev[NLCDIndex] = Value;
        }
        // Write results
        String[] OutputLines = new String[NumNLCDCodes + 1];
        // One header line followed by one row per code, in enum order.
        OutputLines[0] = "CoverType" + "," + "Count" + "," + "Min" + "," + "Max" + "," + "Mean" + "," + "StdDev";
        for (int NLCDIndex=0; NLCDIndex < NumNLCDCodes; NLCDIndex++) {
            String PostScript = NLCDCodes[NLCDIndex].toString();
            // Slashes, commas and spaces in the code's name become underscores so the label stays
            // a single CSV field; "A/B C" becomes "A_B_C".
            PostScript = PostScript.replace("/", "_");
            PostScript = PostScript.replace(",", "_");
            PostScript = PostScript.replace(" ", "_");
            String TheLine = PostScript;
            TheLine +=  "," + NumValues[NLCDIndex];
            TheLine +=  "," + MinValues[NLCDIndex];
            TheLine +=  "," + MaxValues[NLCDIndex];
            TheLine +=  "," + MeanValues[NLCDIndex];
            TheLine +=  "," + StdDev[NLCDIndex];
            OutputLines[NLCDIndex + 1] = TheLine;
        }
        // The file is written in one call, only after every statistic is final.
        STFileText.SaveLines(OutputFilePath, OutputLines);
    }

}
