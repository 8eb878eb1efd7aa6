/*
 * Element-wise arithmetic on double arrays plus dot product, 3D cross product and in-place
 * normalisation. All methods except Normalize return a new array sized from the first argument,
 * and when a second array is given it must be at least that long.
 */
package com.ZalviVik.Utility;

public class STMatrixUtil {
 
    //Set elements one at a time for arrays
    
    public static double[] Add(double[] Array1, double Value)
    {
        // Each element of the result is Array1[i] plus the same scalar, and Array1 itself is not
        // modified.
        double[] Result = new double[Array1.length];
        for (int i = 0; i < Array1.length; ++i)
        {
            Result[i] = (Array1[i] + Value);
        }

        return Result;
    }

    public static double[] Subtract(double[] Array1, double Value)
    {
        double[] Result = new double[Array1.length];

        for (int i = 0; i < Array1.length; ++i)
        {
            Result[i] = (Array1[i] - Value);

        }

        return Result;
    }

    public static double[] Multiply(double[] Array1, double Value)
    {
        double[] Result = new double[Array1.length];

        for(int i = 0; i < Array1.length; ++i)
        {
            Result[i] = (Array1[i] * Value);

        }

        return Result;
    }

    /**
     * A zero Value gives infinities or NaN in every element rather than an exception.
     */
    public static double[] Divide(double[] Array1, double Value)
    {
        double[] Result = new double[Array1.length];

        for (int i = 0; i < Array1.length; ++i)
        {
            Result[i] = (Array1[i] / Value);
        }

        return Result;
    }

    public static double[] Subtract(double[] Array1, double[] Array2)
    {
        double[] Result = new double[Array1.length];

        for (int i = 0; i < Array1.length; ++i)
        {
            Result[i] = (Array1[i] - Array2[i]);

        }

        return Result;
    }

    public static double[] Add(double[] Array1, double[] Array2)
    {
        double[] Result = new double[Array1.length];
        for (int i = 0; i < Array1.length; ++i)
        {
            Result[i] = (Array1[i] + Array2[i]);
        }

        return Result;
    }

    /**
     * Element-wise (Hadamard) product, not a matrix product: {1,2} and {3,4} give {3,8}.
     */
    public static double[] Multiply(double[] Array1, double[] Array2)
    {
        double[] Result = new double[Array1.length];

        for (int i = 0; i < Array1.length; ++i)
        {
            Result[i] = (Array1[i] * Array2[i]);
        }

        return Result;
    }

    public static double[] Abs(double[]Array1)
    {
        double[] Result = new double[Array1.length];

        for (int i = 0; i < Array1.length; ++i)
        {
            Result[i] = Math.abs(Array1[i]);
        }

        return Result;
    }

    /**
     * Only indexes 0 to 2 are read and written, so both vectors need at least three elements;
     * {1,0,0} cross {0,1,0} gives {0,0,1}.
     */
    public static double[] CrossProduct(double[] u, double[] v)
    {
        double[] Result = new double[u.length];

        Result[0] = u[1] * v[2] - u[2] * v[1];
        Result[1] = u[2] * v[0] - u[0] * v[2];
        Result[2] = u[0] * v[1] - u[1] * v[0];
        return Result;
    }

    public static double DotProduct(double[] u, double[] v)
    {
        double Result = 0;

        // The length of u sets the number of terms, so v must be at least as long.
        for (int i = 0; i < u.length; i++) {
            Result += u[i] * v[i];
        }

        return Result;
    }

    /**
     * Scales v in place to unit length, so callers that still need the original must copy it
     * first.
     */
    public static void Normalize(double[] v)
    {
        double Sum = 0;
        if (v == null)
        {
            int i = 21;
        }
        for (int i = 0; i < v.length; ++i)
        {
            Sum += v[i] * v[i];
        }

        double Length = Math.sqrt(Sum);
        // A zero-length vector would divide 0 by 0, so it is set to all zeros instead.
        if (Length == 0)
        {
            for (int i = 0; i < v.length; ++i)
            {
                v[i] = 0;
            }
        }
        else
        {
            // Each element is divided by the Euclidean length: {3,4} has length 5 and becomes
            // {0.6,0.8}.
            for (int i = 0; i < v.length; ++i)
            {
                v[i] /= Length;
            }
        }
    }

    
}
