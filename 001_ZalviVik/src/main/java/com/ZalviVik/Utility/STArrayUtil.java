/*
 * Static helpers for plain Java arrays: linear searches, in-place reversal and sorting, min/max,
 * element-wise equality, de-duplication, counting, resizing, element type conversion, per-row
 * copies of 2D arrays, and conversion between row-major 1D buffers and [y][x] 2D grids. None of
 * the methods keeps state; each works only on the arrays passed to it, so they can be called in
 * any order. FindUnique builds on the String search. Get1DFrom2D and Get2DFrom1D reverse each
 * other when given the same width and height.
 */
package com.ZalviVik.Utility;

import java.awt.Color;

public class STArrayUtil {

    /**
     * Returns the index of the first match, or -1 if there is none or the array is null; the loop
     * condition stops scanning as soon as Index is set.
     */
    public static int FindInArray(int[] TheArray, int TheValue){
        int Index = -1;
        if(TheArray != null){
            for(int i=0; i<TheArray.length && Index == -1; i++){
                if(TheArray[i] == TheValue){
                    Index = i;
                }
            }
        }
        return Index;
    }
    
    
    /**
     * Null entries are skipped rather than compared, so searching for a null value returns -1 even
     * when the array holds nulls.
     */
    public static int FindInArray(String[] TheArray, String TheValue){
        int Index = -1;
        if(TheArray != null){
            for(int i=0; i<TheArray.length && Index == -1; i++){
                if((TheArray[i] != null) && TheArray[i].equals(TheValue)){
                    Index = i;
                }
            }
        }
        return Index;
    }
    
    
    /**
     * Matching uses equals on the array element, so the element type's equals decides what counts
     * as found; null entries never match.
     */
    public static int FindInArray(Object[] TheArray, Object TheValue){
        int Index = -1;
        if(TheArray != null){
            for(int i=0; i<TheArray.length && Index == -1; i++){
                if((TheArray[i] != null) && TheArray[i].equals(TheValue)){
                    Index = i;
                }
            }
        }
        return Index;
    }
    
    
    
    /**
     * Swaps only the first NumEntries values, so a partly filled buffer can be reversed without
     * touching its tail. Example: {1,2,3,9} with NumEntries 3 becomes {3,2,1,9}; with an odd count
     * the middle value stays where it is.
     */
    public static void ReverseArrayEntries(double[] TheArray, int NumEntries){
        int HalfLength = (NumEntries / 2);
        int StartIndex = 0;
        int EndIndex = NumEntries-1;
        for(StartIndex=0; StartIndex<HalfLength; StartIndex++){
            double Temp = TheArray[StartIndex];
            TheArray[StartIndex] = TheArray[EndIndex];
            TheArray[EndIndex] = Temp;
            EndIndex--;
        }
    }

    /**
     * Returns {min, max} after seeding both from element 0, so an empty array throws. Every
     * comparison with NaN is false, so NaN values after index 0 are ignored.
     */
    public static double[] FindMinMax(double[] TheArray){
        double Min = TheArray[0];
        double Max = TheArray[0];
        for(int i=1; i<TheArray.length; i++){
            if(TheArray[i] < Min){
                Min = TheArray[i];
            }
            if(TheArray[i] > Max){
                Max = TheArray[i];
            }
        }
        double[] Result = {Min, Max};
        return Result;
    }
    
    
    /**
     * A length mismatch returns false at once; otherwise the loop stops at the first differing
     * element. Both arrays must be non-null.
     */
    public static boolean ArraysAreEqual(int[] Array1, int[] Array2){
        boolean Result = true;
        if(Array1.length != Array2.length){
            Result = false;
        }
        else{
            for(int i=0; i<Array1.length && Result; i++){
                if(Array1[i] != Array2[i]){
                    Result = false;
                }
            }
        }
        return Result;
    }

    /**
     * Uses primitive !=, so NaN entries never compare equal and 0.0f equals -0.0f.
     */
    public static boolean ArraysAreEqual(float[] Array1, float[] Array2){
        boolean Result = true;
        if(Array1.length != Array2.length){
            Result = false;
        }
        else{
            for(int i=0; i<Array1.length && Result; i++){
                if(Array1[i] != Array2[i]){
                    Result = false;
                }
            }
        }
        return Result;
    }
    
    public static boolean ArraysAreEqual(double[] Array1, double[] Array2){
        boolean Result = true;
        if(Array1.length != Array2.length){
            Result = false;
        }
        else{
            for(int i=0; i<Array1.length && Result; i++){
                if(Array1[i] != Array2[i]){
                    Result = false;
                }
            }
        }
        return Result;
    }
    
    
    
    /**
     * Every entry must be non-null because compareTo is called on it; the pass repeats until one
     * pass makes no swap, giving ascending natural String order.
     */
    public static void Sort(String[] Array1){
        // Quick and dirty sort - a pretty inefficient sort (bubble sort, worst case)
        boolean Changed = true;
        while(Changed){
            Changed = false;
            for(int i=0; i<Array1.length-1; i++){
                String Temp1 = Array1[i];
                String Temp2 = Array1[i+1];
                if(Temp1.compareTo(Temp2) > 0){
                    Array1[i+1] = Temp1;
                    Array1[i] = Temp2;
                    Changed = true;
                }
            }
        }
    }
    
    
    /**
     * Keeps the first occurrence of each non-null string in input order. Temp's unfilled slots are
     * null, which the String search skips. Example: {"b", null, "a", "b"} gives {"b", "a"}.
     */
    public static String[] FindUnique(String[] Array1){
        int NumEntries = 0;
        String[] Temp = new String[Array1.length];
        for(int i=0; i<Array1.length; i++){
            if(Array1[i] != null){
                int Index = FindInArray(Temp, Array1[i]);
                if(Index == -1){
                    Temp[NumEntries] = Array1[i];
                    NumEntries++;
                }
            }
        }
        // Copies into an array of exactly the unique count so no trailing nulls are returned.
        String[] Result = new String[NumEntries];
        for(int i=0; i<NumEntries; i++){
            Result[i] = Temp[i];
        }
        return Result;
    }
    
    
    /**
     * Null entries are never counted, so a null Value always gives 0.
     */
    public static int CountInArray(String[] Array1, String Value){
        int Result = 0;
        for(int i=0; i<Array1.length; i++){
            if((Array1[i] != null) && Array1[i].equals(Value)){
                Result++;
            }
        }
        return Result;
    }
    
    
    /**
     * Copies min(old, new) entries into a fresh array; any added slots keep the default value
     * (false, or 0 in the numeric overloads). Example: {1,2,3} resized to 5 gives {1,2,3,0,0}, and
     * resized to 2 gives {1,2}. A negative NewLength throws.
     */
    public static boolean[] ResizeArray(boolean[] TheInput, int NewLength){
        boolean[] TheOutput = new boolean[NewLength];
        int Length = TheInput.length;
        if(NewLength < Length){
            Length = NewLength;
        }
        for(int i=0; i<Length; i++){
            TheOutput[i] = TheInput[i];
        }
        return TheOutput;
    }

    public static byte[] ResizeArray(byte[] TheInput, int NewLength){
        byte[] TheOutput = new byte[NewLength];
        int Length = TheInput.length;
        if(NewLength < Length){
            Length = NewLength;
        }
        for(int i=0; i<Length; i++){
            TheOutput[i] = TheInput[i];
        }
        return TheOutput;
    }
    
    public static short[] ResizeArray(short[] TheInput, int NewLength){
        short[] TheOutput = new short[NewLength];
        int Length = TheInput.length;
        if(NewLength < Length){
            Length = NewLength;
        }
        for(int i=0; i<Length; i++){
            TheOutput[i] = TheInput[i];
        }
        return TheOutput;
    }
    
    public static int[] ResizeArray(int[] TheInput, int NewLength){
        int[] TheOutput = new int[NewLength];
        int Length = TheInput.length;
        if(NewLength < Length){
            Length = NewLength;
        }
        for(int i=0; i<Length; i++){
            TheOutput[i] = TheInput[i];
        }
        return TheOutput;
    }
    
    public static float[] ResizeArray(float[] TheInput, int NewLength){
        float[] TheOutput = new float[NewLength];
        int Length = TheInput.length;
        if(NewLength < Length){
            Length = NewLength;
        }
        for(int i=0; i<Length; i++){
            TheOutput[i] = TheInput[i];
        }
        return TheOutput;
    }
    
    public static double[] ResizeArray(double[] TheInput, int NewLength){
        double[] TheOutput = new double[NewLength];
        int Length = TheInput.length;
        if(NewLength < Length){
            Length = NewLength;
        }
        for(int i=0; i<Length; i++){
            TheOutput[i] = TheInput[i];
        }
        return TheOutput;
    }

    
    /**
     * Widens each int to long; values are kept exactly.
     */
    public static long[] ConvertToLong(int[] Array){
        long[] Result = new long[Array.length];
        for(int i=0; i<Result.length; i++){
            Result[i] = Array[i];
        }
        return Result;
    }   
    
    public static double[] ConvertToDouble(float[] Array){
        double[] Result = new double[Array.length];
        for(int i=0; i<Result.length; i++){
            Result[i] = Array[i];
        }
        return Result;
    }   
    
    /**
     * Narrowing cast: values lose precision beyond float's 24-bit mantissa, and magnitudes past
     * float range become infinity.
     */
    public static float[] ConvertToFloat(double[] Array){
        float[] Result = new float[Array.length];
        for(int i=0; i<Result.length; i++){
            Result[i] = (float)Array[i];
        }
        return Result;
    }
    
    
    
    // 2D arrays
    
    public static byte[][] Clone(byte[][] Input){
        // Each row gets its own copy, so writes to the result never reach the input; null rows
        // stay null. The values in the rows are copied but the outer array is new.
        byte[][] Output = new byte[Input.length][];
        for(int i=0; i<Output.length; i++){
            if(Input[i] != null){
                Output[i] = Input[i].clone();
            }
        }
        return Output;
    }

    public static short[][] Clone(short[][] Input){
        short[][] Output = new short[Input.length][];
        for(int i=0; i<Output.length; i++){
            if(Input[i] != null){
                Output[i] = Input[i].clone();
            }
        }
        return Output;
    }
    
    public static int[][] Clone(int[][] Input){
        int[][] Output = new int[Input.length][];
        for(int i=0; i<Output.length; i++){
            if(Input[i] != null){
                Output[i] = Input[i].clone();
            }
        }
        return Output;
    }
    
    public static float[][] Clone(float[][] Input){
        float[][] Output = new float[Input.length][];
        for(int i=0; i<Output.length; i++){
            if(Input[i] != null){
                Output[i] = Input[i].clone();
            }
        }
        return Output;
    }    

    public static double[][] Clone(double[][] Input){
        double[][] Output = new double[Input.length][];
        for(int i=0; i<Output.length; i++){
            if(Input[i] != null){
                Output[i] = Input[i].clone();
            }
        }
        return Output;
    }    
    
    
    
    // ------ Convert 2D arrays to 1D (aka Java Images)
    
    public static byte[] Get1DFrom2D(byte[][] Input) throws Exception{
        // Width is taken from row 0, so every row must be at least that long; longer rows are cut
        // at Width, and an empty outer array throws.
        int Width = Input[0].length;
        int Height = Input.length;
        // Multiplies in long so the size check itself cannot overflow. Example: 50000 × 50000 =
        // 2,500,000,000, which exceeds Integer.MAX_VALUE (2,147,483,647) and is rejected instead
        // of wrapping to a negative int.
        long Size = ((long)Height)*Width;
        if(Size > Integer.MAX_VALUE){
            throw new Exception("Sorry, the image is too large to allocate in a one-dimensional array");
        }
        byte[] Result = new byte[(int)Size];
        int Index = 0;
        // Row-major layout: element [y][x] lands at index y*Width + x.
        for(int y=0; y<Height; y++){
            for(int x=0; x<Width; x++){
                Result[Index++] = Input[y][x];
            }
        }
        return Result;
    }

    public static short[] Get1DFrom2D(short[][] Input) throws Exception{
        int Width = Input[0].length;
        int Height = Input.length;
        long Size = ((long)Height)*Width;
        if(Size > Integer.MAX_VALUE){
            throw new Exception("Sorry, the image is too large to allocate in a one-dimensional array");
        }
        short[] Result = new short[(int)Size];
        int Index = 0;
        for(int y=0; y<Height; y++){
            for(int x=0; x<Width; x++){
                Result[Index++] = Input[y][x];
            }
        }
        return Result;
    }
    
    public static int[] Get1DFrom2D(int[][] Input) throws Exception{
        int Width = Input[0].length;
        int Height = Input.length;
        long Size = ((long)Height)*Width;
        if(Size > Integer.MAX_VALUE){
            throw new Exception("Sorry, the image is too large to allocate in a one-dimensional array");
        }
        int[] Result = new int[(int)Size];
        int Index = 0;
        for(int y=0; y<Height; y++){
            for(int x=0; x<Width; x++){
                Result[Index++] = Input[y][x];
            }
        }
        return Result;
    }

    public static float[] Get1DFrom2D(float[][] Input) throws Exception{
        int Width = Input[0].length;
        int Height = Input.length;
        long Size = ((long)Height)*Width;
        if(Size > Integer.MAX_VALUE){
            throw new Exception("Sorry, the image is too large to allocate in a one-dimensional array");
        }
        float[] Result = new float[(int)Size];
        int Index = 0;
        for(int y=0; y<Height; y++){
            for(int x=0; x<Width; x++){
                Result[Index++] = Input[y][x];
            }
        }
        return Result;
    }
    
    public static double[] Get1DFrom2D(double[][] Input) throws Exception{
        double[] Result = null;
        // Unlike the other overloads, this one returns null for a null input or a null first row
        // instead of throwing.
        if((Input != null) && (Input[0] != null)){
            int Width = Input[0].length;
            int Height = Input.length;
            long Size = ((long)Height)*Width;
            if(Size > Integer.MAX_VALUE){
                throw new Exception("Sorry, the image is too large to allocate in a one-dimensional array");
            }
            Result = new double[(int)Size];
            int Index = 0;
            for(int y=0; y<Height; y++){
                for(int x=0; x<Width; x++){
                    Result[Index++] = Input[y][x];
                }
            }
        }
        return Result;
    }
    
    public static Color[] Get1DFrom2D(Color[][] Input) throws Exception{
        int Width = Input[0].length;
        int Height = Input.length;
        long Size = ((long)Height)*Width;
        if(Size > Integer.MAX_VALUE){
            throw new Exception("Sorry, the image is too large to allocate in a one-dimensional array");
        }
        Color[] Result = new Color[(int)Size];
        int Index = 0;
        for(int y=0; y<Height; y++){
            for(int x=0; x<Width; x++){
                Result[Index++] = Input[y][x];
            }
        }
        return Result;
    }
    
    
    
    /**
     * Reverses Get1DFrom2D. Input must hold at least Width*Height values. Example: with Width 3,
     * Input[4] goes to Result[1][1].
     */
    public static byte[][] Get2DFrom1D(byte[] Input, int Width, int Height){
        byte[][] Result = new byte[Height][Width];
        int Index = 0;
        for(int y=0; y<Height; y++){
            for(int x=0; x<Width; x++){
                Result[y][x] = Input[Index++];
            }
        }
        return Result;
    }

    public static short[][] Get2DFrom1D(short[] Input, int Width, int Height){
        short[][] Result = new short[Height][Width];
        int Index = 0;
        for(int y=0; y<Height; y++){
            for(int x=0; x<Width; x++){
                Result[y][x] = Input[Index++];
            }
        }
        return Result;
    }    
    
    public static int[][] Get2DFrom1D(int[] Input, int Width, int Height){
        int[][] Result = new int[Height][Width];
        int Index = 0;
        for(int y=0; y<Height; y++){
            for(int x=0; x<Width; x++){
                Result[y][x] = Input[Index++];
            }
        }
        return Result;
    }    

    public static float[][] Get2DFrom1D(float[] Input, int Width, int Height){
        float[][] Result = new float[Height][Width];
        int Index = 0;
        for(int y=0; y<Height; y++){
            for(int x=0; x<Width; x++){
                Result[y][x] = Input[Index++];
            }
        }
        return Result;
    }    
    
    public static double[][] Get2DFrom1D(double[] Input, int Width, int Height){
        double[][] Result = new double[Height][Width];
        int Index = 0;
        for(int y=0; y<Height; y++){
            for(int x=0; x<Width; x++){
                Result[y][x] = Input[Index++];
            }
        }
        return Result;
    }    

    
    
    /**
     * The fill loop is what sets InitialValue, since a new byte array starts at zero.
     */
    public static byte[][] New2DBytes(int Width, int Height, byte InitialValue){
        byte[][] Result = new byte[Height][Width];
        for(int y=0; y<Height; y++){
            for(int x=0; x<Width; x++){
                Result[y][x] = InitialValue;
            }
        }
        return Result;
    }
    
    
}
