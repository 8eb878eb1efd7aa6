/*
 * Computes per-month leaf-area statistics for each land-cover class by overlaying a cover-type
 * raster on a folder of monthly GeoTIFF rasters, and writes one CSV per class. A settings panel
 * fills the folder and output paths and binds input 0, then Process opens progress reporting and
 * calls ExtractLAIDataByCoverType. That method runs two passes per file: it first accumulates
 * count, sum, min and max per month and class, then sums squared deviations from the mean. After
 * all files, it turns those sums into standard deviations and scales each month's mean by the
 * class's largest monthly mean.
 */
package com.ZalviVik.Modeling;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STFileUtil;

import java.awt.Color;
import java.io.File;

public class STExtractMonthlyRasterDataByNLCDCode extends STTransformRaster {
    /**
     * Passed to GetMatchingInputRasters as the data types the matched rasters may use.
     */
    private static final STRaster.DATA_TYPE[] AllowedDataTypes
        = {STRaster.DATA_TYPE.UINT8, STRaster.DATA_TYPE.FLOAT64};

    /**
     * The class's position in values() is the column index used by every statistics array in
     * ExtractLAIDataByCoverType, so reordering constants reorders the columns.
     */
    public enum NLCD_CODE {
        OPEN_WATER(11, "Open Water", "Water", new Color(0, 0, 255)),
        PERENNIAL_ICE_SNOW(12, "Perennial Ice/Snow", "Snow", new Color(255, 255, 255)),
        DEVELOPED_OPEN_SPACE(21, "Developed, Open Space", "Open", new Color(222, 197, 197)),
        DEVELOPED_LOW_INTENSITY(22, "Developed, Low Intensity", "Developed-Low",
                                new Color(217, 146, 130)),
        DEVELOPED_MEDIUM_INTENSITY(23, "Developed, Medium Intensity",
                                   "Developed-Med", new Color(235, 0, 0)),
        DEVELOPED_HIGH_INTENSITY(24, "Developed, High Intensity", "Developed-High",
                                 new Color(171, 0, 0)),
        BARREN_LAND(31, "Barren Land", "Barren", new Color(229, 229, 204)),
        DECIDUOUS_FOREST(41, "Deciduous Forest", "Deciduous", new Color(104, 171, 95)),
        EVERGREEN_FOREST(42, "Evergreen Forest", "Evergreens", new Color(28, 95, 44)),
        MIXED_FOREST(43, "Mixed Forest", "Mixed Forest", new Color(181, 197, 143)),
        SHRUB_SCRUB(52, "Shrub Scrub", "Shrub", new Color(204, 184, 121)),
        GRASSLAND_HERBACEOUS(71, "Grassland/Herbaceous", "Grass", new Color(223, 223, 194)),
        SEDGE_HERBACEOUS(72, "Sedge/Herbaceous", "Sedge", new Color(70, 107, 159)),
        PASTURE_HAY(81, "Pasure/Hay", "Pasture", new Color(255, 255, 0)),
        CULTIVATED_CROPS(82, "Cultivated Crops", "Row Crops", new Color(255, 179, 204)),
        WOODY_WETLANDS(90, "Woody Wetlands", "Wetlands", new Color(184, 217, 235)),
        EMERGENT_HERBACEOUS_WETLANDS(95, "Emergent Herbaceous Wetlands",
                                     "Emergent Wetlands", new Color(0, 255, 255));

        private String Name = "";
        private int Code = -1;
        private Color TheColor = null;
        private String ShortName = "";

        NLCD_CODE(int NewCode, String NewName, String NewShortName, Color NewColor) {
            this.Name = NewName;
            this.Code = NewCode;
            this.ShortName = NewShortName;
            this.TheColor = NewColor;
        }

        /**
         * Yields e.g. "41_Deciduous Forest"; ExtractLAIDataByCoverType turns this into the CSV
         * file-name suffix.
         */
        public String toString() {
            return "" + this.Code + "_" + this.Name;
        }

        public Color GetColor() {
            return this.TheColor;
        }

        public int GetCode() {
            return this.Code;
        }

        public String GetName() {
            return this.Name;
        }

        public String GetShortName() {
            return this.ShortName;
        }

        /**
         * Scans every constant and keeps the last match, which is the only one because codes are
         * unique; e.g. code 41 gives index 7, and any code not listed, such as 0, gives -1.
         */
        public static int GetIndex(int TargetCode) {
            int Result = -1;
            NLCD_CODE[] NLCDCodes = NLCD_CODE.values();
            for (int i = 0; i < NLCDCodes.length; i++) {
                if (NLCDCodes[i].Code == TargetCode) {
                    Result = i;
                }
            }
            return Result;
        }
    }

    private String LAIFolderPath = "D:\\Watersheds\\EelRiver\\Cover\\LAI";
    private String OutputFilePath = "D:\\Watersheds\\EelRiver\\Cover\\LAI\\LAIMonthlyStats";

    /**
     * SetSettingsToUI must run before GetSettingsFromUI, since the controls stay null until it
     * creates them.
     */
    private class MySettingsPanel extends STProcessPanel {
        private STInputControl CoverTypeRasterControl = null;
        private STBrowseControl LAIFolderPathControl = null;
        private STBrowseControl OutputFilePathControl = null;

        public void SetSettingsToUI() throws Exception {
            this.CoverTypeRasterControl = this.AddInputControl("Cover Type (NLCD):", 0);
            this.LAIFolderPathControl = this.AddBrowseControl("Temp Folder:", LAIFolderPath, STIO.MODE.LOAD);
            this.LAIFolderPathControl.SetContainsFolderPath(true);
            this.OutputFilePathControl = this.AddBrowseControl("Output File:", OutputFilePath, STIO.MODE.SAVE);
            this.OutputFilePathControl.SetContainsFolderPath(true);
            this.UpdateBounds();
        }

        public void GetSettingsFromUI() throws Exception {
            // Binds the chosen cover-type layer to input slot 0, which Process later casts to
            // STLayerRaster.
            SetInput(0, this.CoverTypeRasterControl);
            // Writes back into the outer fields, which ExtractLAIDataByCoverType reads.
            LAIFolderPath = this.LAIFolderPathControl.GetText();
            OutputFilePath = this.OutputFilePathControl.GetText();
        }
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

    public String GetMenuItemText() {
        return "Extract Monthly Data by NLCD Code...";
    }

    public int GetNumInputs() {
        return 1;
    }

    public Class[] GetInputClasses(int Index) throws Exception {
        Class[] Result = null;
        Result = new Class[]{STLayerRaster.class};
        return Result;
    }

    /**
     * No layers are produced; all results are written to CSV files in the output folder.
     */
    public int GetNumOutputs() {
        return 0;
    }

    /**
     * EndProgress runs in finally, so the progress display closes even when extraction throws.
     */
    public void Process(STContent[] Inputs, STContent[] TheOutputs) throws Exception {
        STLayerRaster TheCoverTypeLayer = (STLayerRaster)Inputs[0];
        this.StartProgress("Extracting data", "Starting");
        try {
            this.ExtractLAIDataByCoverType(TheCoverTypeLayer.GetRaster());
        } finally {
            this.EndProgress();
        }
    }

    public STTransform.TYPE GetTransformType() {
        return STTransform.TYPE.STREAM_FLOW;
    }

    public STExtractMonthlyRasterDataByNLCDCode() throws Exception {
        this.SetName("Extract LAI Data By NLCD Code");
    }

    public void ExtractLAIDataByCoverType(STRaster CoverTypeRaster) throws Exception {
        this.UpdateProgress("Preparing to extact", 0, 10, 0);

        STFileUtil.MakeSureFilePathExists(this.OutputFilePath);

        File TheLAIFolder = new File(this.LAIFolderPath);
        File[] TheLAIFiles = TheLAIFolder.listFiles();

        NLCD_CODE[] NLCDCodes = NLCD_CODE.values();
        int NumNLCDCodes = NLCDCodes.length;
        // Every array is indexed [month 0-11][class index from NLCD_CODE.GetIndex].
        int[][] NumValues = new int[12][NumNLCDCodes];
        double[][] SumValues = new double[12][NumNLCDCodes];
        double[][] MinValues = new double[12][NumNLCDCodes];
        double[][] MaxValues = new double[12][NumNLCDCodes];
        double[][] StdDev = new double[12][NumNLCDCodes];
        double[][] MeanValues = new double[12][NumNLCDCodes];
        double[][] AnnualFactor = new double[12][NumNLCDCodes];
        // Indexed by class index, not by raw code; a nonzero count decides whether that class gets
        // a CSV file.
        int[] CountCoverType = new int[255];
        // -1 marks an unset min or max, so the first nonzero value seen always replaces it.
        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < NumNLCDCodes; j++) {
                MinValues[i][j] = -1;
                MaxValues[i][j] = -1;
            }
        }
        int TheMonthNumber;
        int HeightInPixels = CoverTypeRaster.GetHeightInPixels();
        int WidthInPixels = CoverTypeRaster.GetWidthInPixels();
        // get the input layer's mask
        byte[][] TheInputMask = CoverTypeRaster.GetMaskMatrix();

        for (int i = 0; i < TheLAIFiles.length; i++) {
            this.UpdateProgress("Processing files", 0, TheLAIFiles.length, i);
            File TheLAIFile = TheLAIFiles[i];
            String TheLAIFilePath = TheLAIFile.getAbsolutePath();
            String TheExtension = STFileUtil.GetFileExtension(TheLAIFilePath);
            if (TheExtension != null) {
                TheExtension = TheExtension.toLowerCase();
                // Only .tif files are read, in any letter case; other files in the folder are
                // skipped.
                if (TheExtension.equals("tif")) {
                    String TheFileName = STFileUtil.GetFilePathWithoutExtension(TheLAIFilePath);
                    // get the month number (1-12) from the end of the name
                    int Index = TheFileName.lastIndexOf("_");
                    String MonthNumberString = TheFileName.substring(Index + 1);
                    TheMonthNumber = Integer.parseInt(MonthNumberString) - 1;

                    STRaster LAIRaster = new STRaster();
                    STFileManager.LoadFromFile(TheLAIFilePath, LAIRaster);

                    // make sure the rasters match
                    STRaster[] TheRasters = {CoverTypeRaster, LAIRaster};
                    // From here on the matched rasters, not the originals, are read.
                    TheRasters = this.GetMatchingInputRasters(TheRasters, AllowedDataTypes,
                                                              false, false);
                    STRaster MatchedCoverTypeRaster = TheRasters[0];
                    LAIRaster = TheRasters[1];

                    byte[][] TheInputGrid = MatchedCoverTypeRaster.GetMatrixOfBytes();
                    double[][] TheLAIGrid = LAIRaster.GetMatrixOfDoubles();

                    for (int y = 0; y < HeightInPixels; y++) {
                        for (int x = 0; x < WidthInPixels; x++) {
                            if ((TheInputMask == null) || (TheInputMask[y][x] != 0)) {
                                // The signed byte widens to int; all listed codes are at most 95,
                                // so they stay positive.
                                int TheCoverType = TheInputGrid[y][x];
                                int NLCDIndex = NLCD_CODE.GetIndex(TheCoverType);
                                double LAIValue = TheLAIGrid[y][x];
                                if (NLCDIndex == -1) {
                                    int Placeholder = 12;
                                }
                                // Zero values are skipped as no data, and so are pixels whose code
                                // is not in NLCD_CODE. Skipped pixels affect neither count nor
                                // mean.
                                if ((NLCDIndex != -1) && (LAIValue != 0.0)) {
                                    CountCoverType[NLCDIndex]++;
                                    NumValues[TheMonthNumber][NLCDIndex]++;
                                    SumValues[TheMonthNumber][NLCDIndex] += LAIValue;
                                    if ((MinValues[TheMonthNumber][NLCDIndex] == -1) ||
                                        (LAIValue < MinValues[TheMonthNumber][NLCDIndex])) {
                                        MinValues[TheMonthNumber][NLCDIndex] = LAIValue;
                                    }
                                    if ((MaxValues[TheMonthNumber][NLCDIndex] == -1) ||
                                        (LAIValue > MaxValues[TheMonthNumber][NLCDIndex])) {
                                        MaxValues[TheMonthNumber][NLCDIndex] = LAIValue;
                                    }
                                }
                            }
                        }
                    }
                    // Sums and counts build up across files, so when several files map to the same
                    // month, this mean covers all of them read so far.
                    for (int NLCDIndex = 0; NLCDIndex < NumNLCDCodes; NLCDIndex++) {
                        if (NumValues[TheMonthNumber][NLCDIndex] != 0) {
                            MeanValues[TheMonthNumber][NLCDIndex] =
                                SumValues[TheMonthNumber][NLCDIndex] /
                                    NumValues[TheMonthNumber][NLCDIndex];
                        }
                    }
                    // accumulate the squared deviations from the monthly mean
                    for (int y = 0; y < HeightInPixels; y++) {
                        for (int x = 0; x < WidthInPixels; x++) {
                            if ((TheInputMask == null) || (TheInputMask[y][x] != 0)) {
                                int TheCoverType = TheInputGrid[y][x];
                                int NLCDIndex = NLCD_CODE.GetIndex(TheCoverType);
                                double MeanValue = (NLCDIndex == -1) ? 0.0 :
                                    MeanValues[TheMonthNumber][NLCDIndex];
                                double LAIValue = TheLAIGrid[y][x];
                                // A zero mean also stands for an unknown class or an empty cell,
                                // so both the -1 index and empty cells are skipped here before the
                                // arrays are indexed.
                                if ((MeanValue != 0.0) && (LAIValue != 0)) {
                                    StdDev[TheMonthNumber][NLCDIndex] +=
                                        Math.pow((LAIValue - MeanValue), 2);
                                }
                            }
                        }
                    }
                }
            }
        }
        for (int NLCDIndex = 0; NLCDIndex < NumNLCDCodes; NLCDIndex++) {
            for (int i = 0; i < 12; i++) {
                double SumOfSquares = StdDev[i][NLCDIndex];
                double NumValue = NumValues[i][NLCDIndex];
                // Population standard deviation: values 1 and 3 have mean 2 and squared deviations
                // summing to 2, so sqrt(2/2) = 1. An empty cell gives 0/0, which is NaN.
                double Value = Math.sqrt(SumOfSquares / NumValue);
                StdDev[i][NLCDIndex] = Value;
            }
        }
        // Each class's highest monthly mean becomes the divisor for its annual factors.
        double[] MaxMeans = new double[NumNLCDCodes];
        for (int NLCDIndex = 0; NLCDIndex < NumNLCDCodes; NLCDIndex++) {
            MaxMeans[NLCDIndex] = MeanValues[0][NLCDIndex];
            for (int i = 1; i < 12; i++) {
                if (MeanValues[i][NLCDIndex] > MaxMeans[NLCDIndex]) {
                    MaxMeans[NLCDIndex] = MeanValues[i][NLCDIndex];
                }
            }
        }
        for (int NLCDIndex = 0; NLCDIndex < NumNLCDCodes; NLCDIndex++) {
            double MaxMean = MaxMeans[NLCDIndex];
            for (int i = 0; i < 12; i++) {
                // Expresses each month relative to the peak month; a July peak mean of 4.0 and an
                // April mean of 2.0 give April a factor of 0.5. A class with all means zero gets
                // NaN.
                AnnualFactor[i][NLCDIndex] = MeanValues[i][NLCDIndex] / MaxMean;
            }
        }
        for (int NLCDIndex = 0; NLCDIndex < NumNLCDCodes; NLCDIndex++) {
            if (CountCoverType[NLCDIndex] > 0) {
                // Only slots 0-7 are filled.
                String[] OutputLines = new String[10];
                String OutputLine = "Month:";
                for (int i = 0; i < 12; i++) {
                    // The header labels columns with month indices 0-11, not month numbers 1-12.
                    OutputLine = OutputLine + "," + i;
                }
                OutputLines[0] = OutputLine;
                OutputLines[1] = this.GetOutputLine("Count", NumValues, NLCDIndex);
                OutputLines[2] = this.GetOutputLine("Min", MinValues, NLCDIndex);
                OutputLines[3] = this.GetOutputLine("Max", MaxValues, NLCDIndex);
                OutputLines[4] = this.GetOutputLine("Mean", MeanValues, NLCDIndex);
                OutputLines[5] = this.GetOutputLine("StdDev", StdDev, NLCDIndex);
                OutputLines[6] = this.GetOutputLine("AnnualFactor", AnnualFactor, NLCDIndex);
                OutputLines[7] = "Max Mean: " + MaxMeans[NLCDIndex];
                String PostScript = NLCDCodes[NLCDIndex].toString();
                // Slashes, commas and spaces become underscores, so "21_Developed, Open Space"
                // gives the suffix "21_Developed__Open_Space".
                PostScript = PostScript.replace("/", "_");
                PostScript = PostScript.replace(",", "_");
                PostScript = PostScript.replace(" ", "_");
                STFileText.SaveLines(this.OutputFilePath + "/ExtractedRasterValues_" + PostScript
                                         + ".csv", OutputLines);
            }
        }
    }

    /**
     * Builds one CSV row: the label, then the class's value for each month, in month order 0-11.
     */
    private String GetOutputLine(String Label, double[][] Values, int CoverType) {
        String Result = Label;
        for (int i = 0; i < 12; i++) {
            Result += "," + Values[i][CoverType];
        }
        return Result;
    }

    /**
     * Integer overload of the row builder, used for the Count row so that counts print without a
     * decimal part.
     */
    private String GetOutputLine(String Label, int[][] Values, int CoverType) {
        String Result = Label;
        for (int i = 0; i < 12; i++) {
            Result += "," + Values[i][CoverType];
        }
        return Result;
    }
}
