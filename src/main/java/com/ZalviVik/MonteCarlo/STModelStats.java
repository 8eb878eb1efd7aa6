package com.ZalviVik.MonteCarlo;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.Chart.STSubgraph;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Transform.STExportAsRaster;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Holds per-sample statistics across Monte Carlo runs; every array has 256 entries, one per sample
 * along the X axis, and each run's curve must supply at least 256 Y values.
 */
public class STModelStats {
    private double[] MinModelYs = new double[256];
    private double[] MaxModelYs = new double[256];
    private double[] SumModelYs = new double[256];
    private double[] MeanModelYs = new double[256];
    private double[] StdDevModelYs = new double[256];

    private double[] MarginOfErrorModelYs = new double[256];
    private double[] MaxConfidenceInterval = new double[256];
    private double[] MinConfidenceInterval = new double[256];

    // Used to support the case where X ranges aren't the same for different
    // runs.
    // In such cases this class do its best to compare the range of X (i.e. in
    // the case of bilinear models, that's the range of P0 values that
    // were used in different Monte Carlo iterations). In some cases there may
    // be multiple Y values for the same X.
    private double XMin = 0.0;
    private double XMax = 0.0;

    protected void SetSubGraphPenColor(STItemGraphXY TheGraph, int Index,
            Color TheColor) throws Exception {
        STSubgraph TheSubgraph = TheGraph.GetSubgraph(Index);
        STStyle TheStyle = new STStyle();
        TheStyle.SetPenColor(TheColor);
        TheSubgraph.SetStyle(TheStyle);
    }

    /**
     * Resamples each run onto a shared X axis spanning the union of all runs' covariate ranges,
     * fills interior gaps by interpolation, then computes stats clamped to 0..1. CovariateMins and
     * CovariateMaxs need one entry per run, and at least one run is required.
     */
    public void ComputeStatsForDifferentXRanges(double[][] ModelYs,
            double[] CovariateMins, double[] CovariateMaxs) {
        int NumIterations = ModelYs.length;
        XMin = CovariateMins[0];
        XMax = CovariateMaxs[0];
        for (int i = 0; i < NumIterations; i++) {
            if (CovariateMins[i] < XMin) {
                XMin = CovariateMins[i];
            }
            if (CovariateMaxs[i] > XMax) {
                XMax = CovariateMaxs[i];
            }
        }

        // Entries that no sample maps to stay 0.0, and 0.0 is later treated as "no value".
        double[][] NewModelYs = new double[NumIterations][256];
        for (int Iteration = 0; Iteration < NumIterations; Iteration++) {
            double CovariateMin = CovariateMins[Iteration];
            double CovariateMax = CovariateMaxs[Iteration];
            // A zero range makes the index division produce infinity or NaN; the cast then gives
            // an out-of-range or zero index.
            double CovariateRange = CovariateMax - CovariateMin;
            double CurrentOverall = XMin;
            // For example, XMin=0 and XMax=2 give Inc=2/256, about 0.0078, so sample x covers
            // X=x*Inc.
            double Inc = (XMax - XMin) / 256.0;
            for (int x = 0; x < 256; x++) {
                // The overall X is mapped to this run's own 0..255 index. With a run range of 1..2
                // and CurrentOverall=1.5, the index is 128.
                int Index = (int) ((CurrentOverall - CovariateMin)
                        / CovariateRange * 256.0);
                if ((Index >= 0) && (Index <= 255)) {
                    double ModelYValue = ModelYs[Iteration][Index];
                    // The value is stored at the shared grid position x, not at the run's own
                    // Index.
                    NewModelYs[Iteration][x] = ModelYValue;
                }

                CurrentOverall += Inc;
            }

            int FirstNonZeroEntry = -1;
            // Only entries 1..253 are scanned for gaps; entries 0, 254 and 255 are never
            // interpolated.
            for (int x = 1; x < 254; x++) {
                // A genuine Y of 0.0 cannot be told apart from a gap and is treated as one.
                if (NewModelYs[Iteration][x] != 0.0) {
                    FirstNonZeroEntry = x;
                } else {
                    // If we haven't found the first non-zero entry then there
                    // is nothing to do. No values to interpolate from.
                    if (FirstNonZeroEntry != -1) {
                        // If we get here then we've found a zero entry and
                        // already found the previous non-zero entry.
                        // Look ahead to find the next non-zero entry too so we
                        // can interpolate.
                        int NextNonZeroEntry = -1;
                        // The look-ahead stops before 255, so a gap that is closed only by entry
                        // 255 stays zero.
                        for (int j = x + 1; (j < 255)
                                && (NextNonZeroEntry == -1); j++) {
                            if (NewModelYs[Iteration][j] != 0.0) {
                                NextNonZeroEntry = j;
                            }
                        }

                        // If we found a later non zero entry in the curve we
                        // can do a simple linear interpolation between the two
                        // that we found.
                        if (NextNonZeroEntry != -1) {
                            double FirstNonZeroValue = NewModelYs[Iteration][FirstNonZeroEntry];
                            double NextNonZeroValue = NewModelYs[Iteration][NextNonZeroEntry];
                            // Straight-line slope per index step. For example, 2.0 at index 10 and
                            // 4.0 at index 14 give Factor 0.5, which fills 2.5, 3.0 and 3.5.
                            double Factor = (NextNonZeroValue - FirstNonZeroValue)
                                    / (NextNonZeroEntry - FirstNonZeroEntry);
                            for (int j = FirstNonZeroEntry + 1; j < NextNonZeroEntry; j++) {
                                double NewValue = FirstNonZeroValue
                                        + ((j - FirstNonZeroEntry) * Factor);
                                NewModelYs[Iteration][j] = NewValue;
                            }
                        }
                    }
                }
            }

            for (int x = 1; x < 254; x++) {
                if (NewModelYs[Iteration][x] == 0.0) {
                    int i = 12;
                }
            }
        }

        // The bounds 0..1 assume the model outputs are fractions, such as probabilities.
        ComputeStats(NewModelYs, 0.0, 1.0);
    }

    /**
     * Fills every per-sample array from the runs in ModelYs, each holding at least 256 values. The
     * confidence band is then clamped to AllowedYMin..AllowedYMax. With no runs, the mean and
     * deviation divide by zero and come out as NaN.
     */
    public void ComputeStats(double[][] ModelYs, double AllowedYMin,
            double AllowedYMax) {
        int NumIterations = ModelYs.length;
        for (int x = 0; x < 256; x++) {
            // -1.0 means "unset", so a real value of exactly -1.0 is treated as unset and can be
            // overwritten.
            MinModelYs[x] = -1.0;
            MaxModelYs[x] = -1.0;
            SumModelYs[x] = 0.0;
            MeanModelYs[x] = 0.0;
            StdDevModelYs[x] = 0.0;
        }

        // Track the min, max and sum for each Y value of the model.
        for (int Iteration = 0; Iteration < NumIterations; Iteration++) {
            for (int x = 0; x < 256; x++) {
                double ModelYValue = ModelYs[Iteration][x];
                if ((MinModelYs[x] == -1.0) || (ModelYValue < MinModelYs[x])) {
                    MinModelYs[x] = ModelYValue;
                }
                if ((MaxModelYs[x] == -1.0) || (ModelYValue > MaxModelYs[x])) {
                    MaxModelYs[x] = ModelYValue;
                }
                SumModelYs[x] += ModelYValue;
            }
        }

        // Assume 95% confidence interval with known variance
        double CriticalValue = 1.96;

        // Compute the Mean Y value
        for (int x = 0; x < 256; x++) {
            // This uses += onto zeros set above, so it equals a plain assignment only because of
            // that reset.
            MeanModelYs[x] += SumModelYs[x] / NumIterations;
        }

        // Compute the standard deviation for each Y value
        for (int x = 0; x < 256; x++) {
            for (int Iteration = 0; Iteration < NumIterations; Iteration++) {
                double Difference = MeanModelYs[x] - ModelYs[Iteration][x];
                StdDevModelYs[x] += (Difference * Difference);
            }
        }
        for (int x = 0; x < 256; x++) {
            // This is the population deviation (divides by N, not N-1). For example, values 1 and
            // 3 give mean 2 and StdDev 1.
            double StdDev = StdDevModelYs[x] / NumIterations;
            StdDev = Math.sqrt(StdDev);
            StdDevModelYs[x] = StdDev;

            // Compute normal statistics for this Y value.
            double StdError = StdDev / Math.sqrt(NumIterations);
            double MarginOfError = CriticalValue * StdError;
            MarginOfErrorModelYs[x] = MarginOfError;
            MinConfidenceInterval[x] = MeanModelYs[x] - MarginOfError;
            MaxConfidenceInterval[x] = MeanModelYs[x] + MarginOfError;

            // Clamp the confidence interval to the allowed Y range.
            if (MinConfidenceInterval[x] < AllowedYMin) {
                MinConfidenceInterval[x] = AllowedYMin;
            }
            if (MaxConfidenceInterval[x] > AllowedYMax) {
                MaxConfidenceInterval[x] = AllowedYMax;
            }
        }
    }

    public void SetXRange(double NewXMin, double NewXMax) {
        XMin = NewXMin;
        XMax = NewXMax;
    }

    /**
     * Writes the legend image and a 450x300 chart into TempFolder, then returns TheHTML with a
     * table appended that references both files by relative name. Statistics must be computed
     * first.
     */
    public String SetupGraphs(String TempFolder, String TheHTML,
            String FileName, String Caption, String Notes) throws Exception {
        // Copy the legend image into the temp folder.
        Object TheObject = this.getClass().getResource(
                "/com/ZalviVik/HEMI2/resources/GraphLegend.png");
        BufferedImage image = ImageIO.read((URL) TheObject);
        ImageIO.write(image, "png", new File(TempFolder + "/ChartLegend.png"));

        STItemGraphXY TheGraph = new STItemGraphXY();
        // Subgraph indexes 0..4 must match the SetSubGraphPenColor calls below: red for min and
        // max, black for the mean, blue for the confidence bounds.
        TheGraph.InsertSubgraph(0, MinModelYs);
        TheGraph.InsertSubgraph(1, MeanModelYs);
        TheGraph.InsertSubgraph(2, MaxModelYs);
        TheGraph.InsertSubgraph(3, MinConfidenceInterval);
        TheGraph.InsertSubgraph(4, MaxConfidenceInterval);
        TheGraph.SetXMin(XMin);
        TheGraph.SetXMax(XMax);
        SetSubGraphPenColor(TheGraph, 0, Color.red);
        SetSubGraphPenColor(TheGraph, 1, Color.black);
        SetSubGraphPenColor(TheGraph, 2, Color.red);
        SetSubGraphPenColor(TheGraph, 3, Color.blue);
        SetSubGraphPenColor(TheGraph, 4, Color.blue);

        // The negative height matches a Y axis that runs upward in the 450x300 image exported
        // next.
        TheGraph.SetExtent(new STBounds(0.0, 0.0, 450.0, -300.0));
        STExportAsRaster.ExportAsRasterToFile(TheGraph, 450, 300, TempFolder
                + "/" + FileName);

        // A non-breaking space keeps the notes cell from collapsing when it is empty.
        if (Notes == null) {
            Notes = "&nbsp;";
        }
        // Caption, Notes and FileName are inserted into the HTML as they are, without escaping.
        TheHTML = TheHTML + "<center> \n" + "<table> \n"
                + "\t <tr> \n"
                + "\t\t <td><img src='" + FileName + "'></td> \n"
                + "\t\t <td>\n"
                + "\t\t\t <table> \n"
                + "\t\t\t\t <tr> \n"
                + "\t\t\t\t\t <td>" + Notes + "</td> \n"
                + "\t\t\t\t </tr>\n"
                + "\t\t\t\t <tr>\n"
                + "\t\t\t\t\t <td><img src='ChartLegend.png' width='220'></td>\n"
                + "\t\t\t\t </tr>\n" + "\t\t\t </table>\n"
                + "\t\t </td>\n" + "\t </tr>\n" + "\t <tr>\n"
                + "\t\t <td colspan='2' style='width:700px'>" + Caption
                + "</td>\n" + "\t </tr>\n" + "</table>\n" + "</center>\n";

        TheHTML += "<br>\n";
        return TheHTML;
    }

    /**
     * Returns the internal array itself, so later ComputeStats calls change what the caller holds.
     */
    public double[] GetMinModelYs() {
        return MinModelYs;
    }

    public double[] GetMaxModelYs() {
        return MaxModelYs;
    }
}
