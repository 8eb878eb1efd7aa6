/*
 * Small numeric helpers: rounding away from zero, comparing doubles within a relative tolerance,
 * and drawing standard normal samples.
 */
package com.ZalviVik.Utility;

public class STMathUtil {

    /**
     * Rounds away from zero: 2.1 gives 3 and -2.1 gives -3.
     */
    public static int GetLargestInteger(double Value) {
        if (Value >= 0) {
            Value = Math.ceil(Value);
        }
        else {
            //Negative
            Value = Math.floor(Value);
        }

        return (int)Value;
    }

    /**
     * The difference is measured against |Value2|: 100 and 105 with tolerance 0.1 gives 5 / 105 ≈
     * 0.048, a match.
     */
    public static boolean ValuesMatch(double Value1, double Value2, double ProportionalTolerance)
    {
        boolean FactorsMatch = false;

        if (Value1 == Value2) {
            FactorsMatch = true;
        }
        else
        {
            //See if they're close enough
            double Difference = Math.abs(Value1-Value2);

            double Proportion = 0;
            // Value1 can only be non-zero here, because the two values were found unequal above.
            if (Value2 != 0) {
                Proportion = Difference / Math.abs(Value2);
            }
            else {
                //Avoid dividing by zero
                Proportion = Difference / Math.abs(Value1);
            }

            if (Proportion < ProportionalTolerance) {
                FactorsMatch = true;
            }
        }

        return FactorsMatch;
    }

    //Standard normal sample using the polar method
    public static double NormalRandom()
    {
        // S starts at 1 so that the loop always draws at least one point.
        double U = 0; double V = 0;
        double S = 1;

        // Draws points in the square [-1, 1) by [-1, 1) until one lies inside the unit circle;
        // only U's normal value is returned, and the one V would give is thrown away.
        while (S >= 1)
        {
            U = 2 * Math.random() - 1;
            V = 2 * Math.random() - 1;

            S = (U*U) + (V*V);
        }

        double Result = U* Math.sqrt(-2*Math.log(S)/S);

        if (Double.isNaN(Result))
        {
            int i = 12;
        }

        return Result;
    }
}
