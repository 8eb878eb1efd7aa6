/*
 * Scores every non-empty subset of the covariates by AIC and AUC gathered over iterations. The
 * constructor enumerates the subsets, smallest first, and allocates per-subset, per-iteration AIC
 * and AUC tables that must be filled before Compute is called. Compute reduces each row to a mean
 * and standard deviation and turns the mean AICs into Akaike weights. For each covariate, it then
 * picks out the AUC of the model with it alone and without it, and sums the weights of models
 * containing it. OutputToHTML appends two tables of these results and so needs Compute to have
 * run.
 */
package com.ZalviVik.MonteCarlo;

import com.ZalviVik.Utility.STStats;
import com.ZalviVik.Utility.STStringUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class STJackknife {

  protected int NumJackknifeCombinations = 0;
  /**
   * One row per subset, holding covariate indexes in ascending order; rows built here have exact
   * length and no -1 end marker.
   */
  protected int JackknifeCombinationArray[][] = null;

  protected double JackKnife_AICs[][] = null;
  protected double JackKnife_AUCs[][] = null;

  private double JackKnife_AIC_Means[] = null;
  private double JackKnife_AIC_StdDevs[] = null;
  private double JackKnife_AIC_Deltas[] = null;
  private BigDecimal JackKnife_AIC_Weights[] = null;
  private double JackKnife_AUC_Means[] = null;
  private double JackKnife_AUC_StdDevs[] = null;
  private double Jackknife_OnlyCovariate_AUC[] = null;
  private double Jackknife_AllButCovariate_AUC[] = null;
  private BigDecimal Jackknife_RIW[] = null;

  // This function finds and sets the combinations from a specific index
  private static int FindCombination(int[][] TheArray, int[] OneRow,
          int StartIndex, int EndIndex, int Index, int NumEntries, int NumCombinations) {

    // Base case: every position of OneRow is set, so one combination is complete. With TheArray
    // null it is only counted; otherwise it is copied into the next free row, the running count
    // serving as the row index.
    if (Index == NumEntries) {

      if (TheArray != null) {
        TheArray[NumCombinations] = new int[NumEntries];
        for (int j = 0; j < NumEntries; j++) {
          TheArray[NumCombinations][j] = OneRow[j];
        }
        System.out.println("");
      }
      NumCombinations++;
    } else {
      // The second condition stops early when too few items remain to fill the open positions:
      // with EndIndex 3, NumEntries 3 and Index 0, i runs only to 1, since starting at 2 leaves
      // just two items for three places.
      for (int i = StartIndex; i <= EndIndex && EndIndex - i + 1 >= NumEntries - Index; i++) {
        // Items come from OriginalSequence, which holds 0 to 24, so more than 25 covariates would
        // index past its end.
        OneRow[Index] = OriginalSequence[i];
        NumCombinations = FindCombination(TheArray, OneRow, i + 1, EndIndex, Index + 1, NumEntries, NumCombinations);
      }
    }
    return NumCombinations;
  }

  private static int FindArray(int[][] TheArray, int MaxEntries) {
    int NumCombinations = 0;
    // Sizes 1 to MaxEntries in turn, so rows come out grouped by size and in lexicographic order
    // within a size; MaxEntries 3 gives {0},{1},{2},{0,1},{0,2},{1,2},{0,1,2}, that is 2^3 - 1 = 7
    // rows.
    for (int i = 0; i < MaxEntries; i++) {

      int NumEntries = i + 1;
      // Call the recursive function
      int[] OneRow = new int[NumEntries];
      NumCombinations = FindCombination(TheArray, OneRow, 0, MaxEntries - 1, 0, NumEntries, NumCombinations);
    }
    return NumCombinations;
  }

  private static int OriginalSequence[] = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24};

  // Builds every non-empty combination of the indexes 0..MaxEntries-1
  private static int[][] GetAllCombinations(int MaxEntries) {
    int NumCovariates = MaxEntries;

    // Call function to get the number of combinations
    int NumCombinations = 0;
    // The first pass only counts, so the array can be allocated at its exact size before the
    // second pass fills it.
    NumCombinations = FindArray(null, NumCovariates);

    int[][] TheArray = new int[NumCombinations][];

    NumCombinations = FindArray(TheArray, NumCovariates);

    return TheArray;
  }

  private static int[][] GetJackknifeArray(int MaxRowEntries) {
    int TheArray[][] = GetAllCombinations(MaxRowEntries);
    return TheArray;
  }

  /**
   * The power is split into its integer and fractional parts. BigDecimal keeps terms like e^-1000
   * nonzero where a double would underflow to 0.
   */
  private static BigDecimal GetExponent(double Power) {

    // The cast truncates toward zero: a power of -1.5 becomes e^-1 times Math.exp(-0.5), so the
    // fractional factor always lies between e^-1 and e and cannot underflow.
    int IntPower = (int) Power;

    BigDecimal E = new BigDecimal(Math.E);
    BigDecimal Value = E.pow(IntPower, MathContext.DECIMAL128);
    Value = Value.multiply(new BigDecimal(Math.exp(Power - IntPower)), MathContext.DECIMAL128);

    return Value;
  }

  private BigDecimal Format(BigDecimal TheValue, int NumDigits) {
    // Round to NumDigits significant digits
    int newScale = NumDigits - TheValue.precision() + TheValue.scale();
    BigDecimal NewValue = TheValue.setScale(newScale, RoundingMode.HALF_UP);
    return NewValue;
  }

  private static int GetNumIndexesInJackknifeArray(int TheArray[]) {
    int NumIndexes = 0;

    // Counts entries up to the first -1 or the end of the row, whichever comes first.
    while ((NumIndexes < TheArray.length) && (TheArray[NumIndexes] != -1)) {
      NumIndexes++;
    }

    return NumIndexes;
  }

  private static boolean IndexInArray(int TheArray[], int TheIndex) {

    boolean InArray = false;

    for (int i = 0; i < TheArray.length; i++) {
      if (TheArray[i] == TheIndex) {
        InArray = true;
      }
    }

    return InArray;
  }

  // The constructor
  public STJackknife(int NumModels, int NumIterations) {

    // NumModels covariates give 2^NumModels - 1 subsets, so each added covariate roughly doubles
    // both tables.
    JackknifeCombinationArray = GetJackknifeArray(NumModels);

    NumJackknifeCombinations = JackknifeCombinationArray.length;
    JackKnife_AICs = new double[NumJackknifeCombinations][NumIterations];
    JackKnife_AUCs = new double[NumJackknifeCombinations][NumIterations];
  }

  public void Compute(int NumModels) {

    JackKnife_AIC_Means = new double[NumJackknifeCombinations];
    JackKnife_AIC_StdDevs = new double[NumJackknifeCombinations];
    JackKnife_AIC_Deltas = new double[NumJackknifeCombinations];
    JackKnife_AIC_Weights = new BigDecimal[NumJackknifeCombinations];

    JackKnife_AUC_Means = new double[NumJackknifeCombinations];
    JackKnife_AUC_StdDevs = new double[NumJackknifeCombinations];

    Jackknife_OnlyCovariate_AUC = new double[NumModels];
    Jackknife_AllButCovariate_AUC = new double[NumModels];
    Jackknife_RIW = new BigDecimal[NumModels];

    for (int i=0;i<NumModels;i++) {
      Jackknife_RIW[i] = new BigDecimal(0);
    }

    for (int i = 0; i < NumJackknifeCombinations; i++) {

      JackKnife_AIC_Means[i] = STStats.GetMean(JackKnife_AICs[i]);
      JackKnife_AIC_StdDevs[i] = STStats.GetStdDev(JackKnife_AICs[i]);
      JackKnife_AUC_Means[i] = STStats.GetMean(JackKnife_AUCs[i]);
      JackKnife_AUC_StdDevs[i] = STStats.GetStdDev(JackKnife_AUCs[i]);
    }

    // Compute the AIC Deltas
    double MinAIC = JackKnife_AIC_Means[0];

    for (int i = 1; i < NumJackknifeCombinations; i++) { //Find the minimum AIC value

      if (JackKnife_AIC_Means[i] < MinAIC) {
      MinAIC = JackKnife_AIC_Means[i];
      }
    }

    for (int i = 0; i < NumJackknifeCombinations; i++) {

      // Each delta is zero or more, and the combination with the lowest mean AIC gets exactly
      // zero.
      JackKnife_AIC_Deltas[i] = JackKnife_AIC_Means[i] - MinAIC;
    }

    // Compute the Akaike weights
    BigDecimal Denomenator = new BigDecimal(0);

    // That zero delta contributes e^0 = 1, so the denominator is at least 1 and the division below
    // is never by zero.
    for (int i = 0; i < NumJackknifeCombinations; i++) {
      double Delta = JackKnife_AIC_Deltas[i];
      // The power keeps its fraction: a delta of 3 gives power -1.5.
      double Power = -Delta / 2;
      BigDecimal Value = GetExponent(Power);
      Denomenator = Denomenator.add(Value);
    }

    for (int i = 0; i < NumJackknifeCombinations; i++) {
      double Delta = JackKnife_AIC_Deltas[i];
      double Power = -Delta / 2;
      BigDecimal Value = GetExponent(Power);
      // The weights sum to 1: deltas of 0 and 2 give terms 1 and e^-1 ≈ 0.368, hence weights ≈
      // 0.731 and 0.269.
      BigDecimal Result = Value.divide(Denomenator, MathContext.DECIMAL128);
      JackKnife_AIC_Weights[i] = Result;
    }

    for (int CovariateIndex = 0; CovariateIndex < NumModels; CovariateIndex++) {

      for (int i = 0; i < NumJackknifeCombinations; i++) {

        int TheCovariatesUsed[] = JackknifeCombinationArray[i];

        int NumIndexes = GetNumIndexesInJackknifeArray(TheCovariatesUsed);

        // The single-covariate row supplies the alone AUC, and the row of size NumModels - 1
        // lacking this covariate supplies the all-but AUC; with one covariate no row has size 0,
        // so the all-but value stays 0.
        if ((TheCovariatesUsed[0] == CovariateIndex) && (NumIndexes == 1)) {
          Jackknife_OnlyCovariate_AUC[CovariateIndex] = JackKnife_AUC_Means[i];
        } else if (IndexInArray(TheCovariatesUsed, CovariateIndex) == false && ((NumIndexes == NumModels - 1))) {
          Jackknife_AllButCovariate_AUC[CovariateIndex] = JackKnife_AUC_Means[i];
        }

        // RIW adds up the Akaike weights of every subset containing the covariate, so it lies
        // between 0 and 1; the full model counts toward all covariates.
        if (IndexInArray(TheCovariatesUsed, CovariateIndex)) {
          Jackknife_RIW[CovariateIndex] = Jackknife_RIW[CovariateIndex].add(JackKnife_AIC_Weights[i],MathContext.DECIMAL128);
        }
      }
    }
  }

  public String OutputToHTML(int NumModels, String TheMessages) throws Exception {

    TheMessages += "<br>\n";
    TheMessages += "<h2>Jackknife Results</h2>";
    TheMessages += "<h3>Results for Each Model</h3>";
    TheMessages += "<table width=\"100%\" border=\"2\" cellspacing=\"0\" cellpadding=\"4\">\n"
	    + "<tr><th>Covariates in the Model</th><th>Mean AIC</th><th>Std Dev AIC</th><th>Delta AIC</th><th>AIC Weight</th><th>Mean AUC</th><th>Std Dev AUC</th></tr>\n";

    for (int i = 0; i < NumJackknifeCombinations; i++) {

      double AIC = JackKnife_AIC_Means[i];
      double AIC_StdDev = JackKnife_AIC_StdDevs[i];
      double DeltaAIC = JackKnife_AIC_Deltas[i];
      BigDecimal AICWeight = JackKnife_AIC_Weights[i];
      // Four significant digits are kept, since these BigDecimal weights can be far smaller than a
      // fixed number of decimal places would show.
      AICWeight = Format(AICWeight, 4);
      double AUC_Mean = JackKnife_AUC_Means[i];
      double AUC_StdDev = JackKnife_AUC_StdDevs[i];

      // The label is the row number followed by its covariate indexes; with three covariates, row
      // 4 reads 4: 0, 2.
      String Trial = "" + i + ": ";

      for (int j = 0; j < JackknifeCombinationArray[i].length; j++) {

        if (JackknifeCombinationArray[i][j] == -1) {
          break;
        }

        if (j != 0) {
          Trial = Trial + ", ";
        }

        Trial = Trial + JackknifeCombinationArray[i][j];
      }

      // Mean and delta AIC are cast to int, which truncates toward zero, so 12.9 shows as 12.
      TheMessages += "<tr><td>" + Trial + "</td><td>" + (int) AIC + "</td><td>" + STStringUtil.FormatDouble(AIC_StdDev, 100, 2) + "</td><td>" + (int) DeltaAIC + "</td><td>" + AICWeight
		      + "</td><td>" + STStringUtil.FormatDouble(AUC_Mean, 100, 5) + "</td><td>" + STStringUtil.FormatDouble(AUC_StdDev, 100, 5) + "</td></tr>\n";

    }
    		TheMessages += "</table>";
    TheMessages += "<br>\n";
    TheMessages += "<h3>Results for Each Covariate Within the Jackknife Models</h3>";
    TheMessages += "<table width=\"100%\" border=\"2\" cellspacing=\"0\" cellpadding=\"4\">\n" + "<tr><th>Covariate</th><th>AUC for Model with Covariate Alone</th><th>AUC for Model with all Other Covariates</th><th>RIW</th></tr>\n";
    for (int i = 0; i < NumModels; i++) {

      double JustCovariate = Jackknife_OnlyCovariate_AUC[i];
      double AllButCovariate = Jackknife_AllButCovariate_AUC[i];
      BigDecimal RIW = Jackknife_RIW[i];
      RIW = Format(RIW, 4);

      TheMessages += "<tr><td>" + i + "</td><td>" + STStringUtil.FormatDouble(JustCovariate, 100, 5) + "</td><td>" + STStringUtil.FormatDouble(AllButCovariate, 100, 5) + "</td><td>" + RIW + "</td></tr>\n";
    }
    TheMessages += "</table>";
    TheMessages += "<br>\n";

    return TheMessages;
  }

  public static void main(String[] args) {

    // Prints the 2^10 - 1 = 1023 subsets of ten covariates, one per line.
    int TheArray[][] = GetAllCombinations(10);

    for (int i = 0; i < TheArray.length; i++) {
      for (int j = 0; j < TheArray[i].length; j++) {
        System.out.print(TheArray[i][j] + ", ");
      }
      System.out.println("");
    }

  }
}
