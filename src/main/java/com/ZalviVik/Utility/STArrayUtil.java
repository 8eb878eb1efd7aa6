package com.ZalviVik.Utility;

import java.awt.Color;

//------------------------------------------------------------------------------------------------------------------------------------
/** Useful functions for dealing with arrays
 */
//------------------------------------------------------------------------------------------------------------------------------------

public class STArrayUtil
{
  //==================================================================================================================================
  /** This finds the position of an integer in an array
   * @param   TheArray - The array to search
   * @param   TheValue - The value to search for
   * @return  The position of the value in the array or -1 if it was not found
   */
  //==================================================================================================================================

  public static int FindInArray(int[] TheArray, int TheValue)
  {
    // Stays -1 unless a match is found; the loop stops at the first match, so the lowest index is
    // returned.
    int Index = -1;
    // A null array is treated as empty and gives -1.
    if (TheArray != null)
    {
      for(int i = 0; i < TheArray.length && Index == -1; i++)
      {
        if (TheArray[i] == TheValue) Index = i;
      } // for i
    } // if the array is allocated

    return Index;
  } // FindInArray

  //==================================================================================================================================
  /** This finds the position of a string in an array
   * @param   TheArray - The array to search
   * @param   TheValue - The value to search for
   * @return  The position of the value in the array or -1 if it was not found
   */
  //==================================================================================================================================

  public static int FindInArray(String[] TheArray, String TheValue)
  {
    int Index = -1;
    if (TheArray != null)
    {
      for(int i = 0; i < TheArray.length && Index == -1; i++)
      {
        // Null entries are skipped, and a null TheValue never matches, since equals returns false
        // for null.
        if (TheArray[i] != null && TheArray[i].equals(TheValue)) Index = i;
      } // for i
    } // if the array is allocated

    return Index;
  } // FindInArray

  //==================================================================================================================================
  /** This finds the position of an object in an array
   * @param   TheArray - The array to search
   * @param   TheValue - The value to search for
   * @return  The position of the value in the array or -1 if it was not found
   */
  //==================================================================================================================================

  public static int FindInArray(Object[] TheArray, Object TheValue)
  {
    int Index = -1;
    if (TheArray != null)
    {
      for(int i = 0; i < TheArray.length && Index == -1; i++)
      {
        // Matching uses the entry's own equals, so the result depends on how that type defines
        // equality; null entries are skipped.
        if (TheArray[i] != null && TheArray[i].equals(TheValue)) Index = i;
      } // for i
    } // if the array is allocated

    return Index;
  } // FindInArray

  //==================================================================================================================================
  /** This reverses the entries in a double array
   * @param   TheArray   - The array to reverse
   * @param   NumEntries - The number of entries to reverse
   */
  //==================================================================================================================================

  public static void ReverseArrayEntries(double[] TheArray, int NumEntries)
  {
    // Only the first NumEntries entries are reversed; later entries stay put. With NumEntries 5,
    // HalfLength is 2, so entries 0 and 4 swap, then 1 and 3, and entry 2 stays in the middle.
    int HalfLength = NumEntries / 2;
    int StartIndex = 0;
    // NumEntries must not exceed the array length, or this index is out of bounds; zero or one
    // entries leave the array unchanged.
    int EndIndex = NumEntries - 1;

    for(StartIndex = 0; StartIndex < HalfLength; StartIndex++)
    {
      double Temp = TheArray[StartIndex];
      TheArray[StartIndex] = TheArray[EndIndex];
      TheArray[EndIndex] = Temp;
      EndIndex--;
    } // for StartIndex
  } // ReverseArrayEntries

  //==================================================================================================================================
  /** This adds a value to the start of an array
   * @param   RecentProjects - The array to add to
   * @param   New            - The new value to add
   */
  //==================================================================================================================================

  public static void AddToStartOfArray(String[] RecentProjects, String New)
  {
    // If the new value is already first, the array is left exactly as it is; the array must have
    // at least one entry.
    if (RecentProjects[0] == null || !RecentProjects[0].equals(New))
    {
      for(int i = 0; i < RecentProjects.length; i++)
      {
        String RecentProject = RecentProjects[i];
        // Any earlier copy of the new value is removed by shifting the later entries up one place
        // and putting null at the end, so the value is not listed twice.
        if (RecentProject != null && RecentProject.equals(New))
        {
          for(int j = i; j < RecentProjects.length - 1; j++)
          {
            RecentProjects[j] = RecentProjects[j+1];
          } // for j
          RecentProjects[RecentProjects.length - 1] = null;
        } // if we have a duplicate
      } // for i

      // Shift down each item from the bottom

      for(int i = RecentProjects.length - 2; i >= 0; i--) RecentProjects[i+1] = RecentProjects[i];

      // Set the start item to be the new value

      RecentProjects[0] = New;
    } // if we have a mismatch in the first item
  } // AddToStartOfArray

  //==================================================================================================================================
  /** This finds the minimum and maximum values of an array
   * @param   TheArray - The array to hunt in
   * @return  An array containing the min value at index 0 and the max value at index 1
   */
  //==================================================================================================================================

  public static double[] FindMinMax(double[] TheArray)
  {
    // The array must hold at least one value, or this throws ArrayIndexOutOfBoundsException.
    double Min = TheArray[0];
    double Max = TheArray[0];

    for(int i = 1; i < TheArray.length; i++)
    {
      // NaN fails every comparison, so it never becomes the minimum or maximum unless it is the
      // first value.
      if (TheArray[i] < Min) Min = TheArray[i];
      if (TheArray[i] > Max) Max = TheArray[i];
    } // for i

    double[] Result = {Min, Max};
    return Result;
  } // FindMinMax

  //==================================================================================================================================
  /** This tests if two arrays are equal to each other
   * @param   Array1 - The first array to compare
   * @param   Array2 - The second array to compare
   * @return true if they are equal, false otherwise
   */
  //==================================================================================================================================

  public static boolean ArraysAreEqual(int[] Array1, int[] Array2)
  {
    boolean Result = true;
    // Both arrays must be non-null; arrays of different lengths are unequal without looking at
    // their contents.
    if (Array1.length != Array2.length) Result = false;
    else
    {
      for(int i = 0; i < Array1.length && Result; i++)
      {
        if (Array1[i] != Array2[i]) Result = false;
      } // for i
    } // else allocated

    return Result;
  } // ArraysAreEqual

  //==================================================================================================================================
  /** This tests if two arrays are equal to each other
   * @param   Array1 - The first array to compare
   * @param   Array2 - The second array to compare
   * @return true if they are equal, false otherwise
   */
  //==================================================================================================================================

  public static boolean ArraysAreEqual(float[] Array1, float[] Array2)
  {
    boolean Result = true;
    if (Array1.length != Array2.length) Result = false;
    else
    {
      for(int i = 0; i < Array1.length && Result; i++)
      {
        // Float comparison: a NaN entry makes the arrays unequal even against itself, while 0.0
        // and -0.0 count as equal.
        if (Array1[i] != Array2[i]) Result = false;
      } // for i
    } // else allocated

    return Result;
  } // ArraysAreEqual

  //==================================================================================================================================
  /** This tests if two arrays are equal to each other
   * @param   Array1 - The first array to compare
   * @param   Array2 - The second array to compare
   * @return true if they are equal, false otherwise
   */
  //==================================================================================================================================

  public static boolean ArraysAreEqual(double[] Array1, double[] Array2)
  {
    boolean Result = true;
    if (Array1.length != Array2.length) Result = false;
    else
    {
      for(int i = 0; i < Array1.length && Result; i++)
      {
        // Double comparison: a NaN entry makes the arrays unequal even against itself, while 0.0
        // and -0.0 count as equal.
        if (Array1[i] != Array2[i]) Result = false;
      } // for i
    } // else allocated

    return Result;
  } // ArraysAreEqual

  //==================================================================================================================================
  /** This sorts an array of strings into increasing order
   * @param   Array1 - The array to sort
   */
  //==================================================================================================================================

  public static void Sort(String[] Array1)
  {
    // The sort makes passes of adjacent swaps until one pass changes nothing, so an already sorted
    // array costs one pass.
    boolean Changed = true;

    while(Changed)
    {
      Changed = false;

      for(int i = 0; i < Array1.length - 1; i++)
      {
        String Temp1 = Array1[i];
        String Temp2 = Array1[i+1];
        // Order is by compareTo, which compares character codes, so all upper-case letters sort
        // before lower-case ones; a null entry throws NullPointerException.
        if (Temp1.compareTo(Temp2) > 0)
        {
          Array1[i+1] = Temp1;
          Array1[i] = Temp2;
          Changed = true;
        } // if we need to change something
      } // for i
    } // while Changed
  } // Sort

  //==================================================================================================================================
  /** This finds the unique values of an array of strings
   * @param   Array1 - The array to hunt
   * @return  The unique values
   */
  //==================================================================================================================================

  public static String[] FindUnique(String[] Array1)
  {
    int NumEntries = 0;
    // Sized for the worst case where every entry is distinct; the result is trimmed to the count
    // found.
    String[] Temp = new String[Array1.length];

    for(int i = 0; i < Array1.length; i++)
    {
      // Null entries are left out of the result.
      if (Array1[i] != null)
      {
        // FindInArray skips the unused null slots of Temp, so searching the whole array is
        // harmless; values keep the order of their first appearance.
        int Index = FindInArray(Temp, Array1[i]);
        if (Index == -1)
        {
          Temp[NumEntries] = Array1[i];
          NumEntries++;
        } // if we have a new value
      } // if we have something
    } // for i

    String[] Result = new String[NumEntries];
    for(int i = 0; i < NumEntries; i++) Result[i] = Temp[i];

    return Result;
  } // FindUnique

  //==================================================================================================================================
  /** This counts how many times a value appears in an array
   * @param   Array1 - The array to hunt
   * @param   Value  - The value to match
   * @return  The number of times the value appears in the array
   */
  //==================================================================================================================================

  public static int CountInArray(String[] Array1, String Value)
  {
    int Result = 0;

    for(int i = 0; i < Array1.length; i++)
    {
      // Null entries never count, and a null Value counts nothing.
      if (Array1[i] != null && Array1[i].equals(Value)) Result++;
    } // for i
    return Result;
  } // CountInArray

  //==================================================================================================================================
  /** This resizes a boolean array
   * @param   TheInput     - The input array
   * @param   NewLength    - The length of the output array
   * @return  The resized array
   */
  //==================================================================================================================================

  public static boolean[] ResizeArray(boolean[] TheInput, int NewLength)
  {
    // Entries past the old length keep Java's default value: false, zero or null depending on the
    // element type.
    boolean[] TheOutput = new boolean[NewLength];

    int Length = TheInput.length;
    // Copy only as many entries as both arrays hold, so a shorter output truncates and a longer
    // one pads.
    if (NewLength < Length) Length = NewLength;

    for(int i = 0; i < Length; i++) TheOutput[i] = TheInput[i];
    return TheOutput;
  } // ResizeArray

  //==================================================================================================================================
  /** This resizes a byte array
   * @param   TheInput     - The input array
   * @param   NewLength    - The length of the output array
   * @return  The resized array
   */
  //==================================================================================================================================

  public static byte[] ResizeArray(byte[] TheInput, int NewLength)
  {
    byte[] TheOutput = new byte[NewLength];

    int Length = TheInput.length;
    if (NewLength < Length) Length = NewLength;

    for(int i = 0; i < Length; i++) TheOutput[i] = TheInput[i];
    return TheOutput;
  } // ResizeArray

  //==================================================================================================================================
  /** This resizes a short array
   * @param   TheInput     - The input array
   * @param   NewLength    - The length of the output array
   * @return  The resized array
   */
  //==================================================================================================================================

  public static short[] ResizeArray(short[] TheInput, int NewLength)
  {
    short[] TheOutput = new short[NewLength];

    int Length = TheInput.length;
    if (NewLength < Length) Length = NewLength;

    for(int i = 0; i < Length; i++) TheOutput[i] = TheInput[i];
    return TheOutput;
  } // ResizeArray

  //==================================================================================================================================
  /** This resizes an int array
   * @param   TheInput     - The input array
   * @param   NewLength    - The length of the output array
   * @return  The resized array
   */
  //==================================================================================================================================

  public static int[] ResizeArray(int[] TheInput, int NewLength)
  {
    int[] TheOutput = new int[NewLength];

    int Length = TheInput.length;
    if (NewLength < Length) Length = NewLength;

    for(int i = 0; i < Length; i++) TheOutput[i] = TheInput[i];
    return TheOutput;
  } // ResizeArray

  //==================================================================================================================================
  /** This resizes a float array
   * @param   TheInput     - The input array
   * @param   NewLength    - The length of the output array
   * @return  The resized array
   */
  //==================================================================================================================================

  public static float[] ResizeArray(float[] TheInput, int NewLength)
  {
    float[] TheOutput = new float[NewLength];

    int Length = TheInput.length;
    if (NewLength < Length) Length = NewLength;

    for(int i = 0; i < Length; i++) TheOutput[i] = TheInput[i];
    return TheOutput;
  } // ResizeArray

  //==================================================================================================================================
  /** This resizes a double array
   * @param   TheInput     - The input array
   * @param   NewLength    - The length of the output array
   * @return  The resized array
   */
  //==================================================================================================================================

  public static double[] ResizeArray(double[] TheInput, int NewLength)
  {
    double[] TheOutput = new double[NewLength];

    int Length = TheInput.length;
    if (NewLength < Length) Length = NewLength;

    for(int i = 0; i < Length; i++) TheOutput[i] = TheInput[i];
    return TheOutput;
  } // ResizeArray

  //==================================================================================================================================
  /** This resizes a String array
   * @param   TheInput     - The input array
   * @param   NewLength    - The length of the output array
   * @return  The resized array
   */
  //==================================================================================================================================

  public static String[] ResizeArray(String[] TheInput, int NewLength)
  {
    String[] TheOutput = new String[NewLength];

    int Length = TheInput.length;
    if (NewLength < Length) Length = NewLength;

    for(int i = 0; i < Length; i++) TheOutput[i] = TheInput[i];
    return TheOutput;
  } // ResizeArray

  //==================================================================================================================================
  /** This utility converts an int array to a long one
   * @param   Array - The array to convert
   * @return  A converted copy
   */
  //==================================================================================================================================

  public static long[] ConvertToLong(int[] Array)
  {
    long[] Result = new long[Array.length];
    for(int i = 0; i < Result.length; i++) Result[i] = Array[i];
    return Result;
  } // ConvertToLong

  //==================================================================================================================================
  /** This utility converts a float array to a double one
   * @param   Array - The array to convert
   * @return  A converted copy
   */
  //==================================================================================================================================

  public static double[] ConvertToDouble(float[] Array)
  {
    double[] Result = new double[Array.length];
    for(int i = 0; i < Result.length; i++) Result[i] = Array[i];
    return Result;
  } // ConvertToDouble

  //==================================================================================================================================
  /** This utility converts a double array to a float one
   * @param   Array - The array to convert
   * @return  A converted copy
   */
  //==================================================================================================================================

  public static float[] ConvertToFloat(double[] Array)
  {
    float[] Result = new float[Array.length];
    for(int i = 0; i < Result.length; i++) Result[i] = (float)Array[i];
    // The cast rounds each value to the nearest float; values beyond the float range become
    // infinity.
    return Result;
  } // ConvertToFloat

  //==================================================================================================================================
  /** This clones a 2D array of bytes
   * @param   Input - The source
   * @return  The clone
   */
  //==================================================================================================================================

  public static byte[][] Clone(byte[][] Input)
  {
    // A new outer array with each row cloned, so changing a row of the result leaves the input
    // unchanged.
    byte[][] Output = new byte[Input.length][];
    for(int i = 0; i < Output.length; i++)
    {
      // A null row stays null in the result.
      if (Input[i] != null) Output[i] = Input[i].clone();
    } // for i
    return Output;
  } // Clone

  //==================================================================================================================================
  /** This clones a 2D array of shorts
   * @param   Input - The source
   * @return  The clone
   */
  //==================================================================================================================================

  public static short[][] Clone(short[][] Input)
  {
    short[][] Output = new short[Input.length][];
    for(int i = 0; i < Output.length; i++)
    {
      if (Input[i] != null) Output[i] = Input[i].clone();
    } // for i
    return Output;
  } // Clone

  //==================================================================================================================================
  /** This clones a 2D array of ints
   * @param   Input - The source
   * @return  The clone
   */
  //==================================================================================================================================

  public static int[][] Clone(int[][] Input)
  {
    int[][] Output = new int[Input.length][];
    for(int i = 0; i < Output.length; i++)
    {
      if (Input[i] != null) Output[i] = Input[i].clone();
    } // for i
    return Output;
  } // Clone

  //==================================================================================================================================
  /** This clones a 2D array of floats
   * @param   Input - The source
   * @return  The clone
   */
  //==================================================================================================================================

  public static float[][] Clone(float[][] Input)
  {
    float[][] Output = new float[Input.length][];
    for(int i = 0; i < Output.length; i++)
    {
      if (Input[i] != null) Output[i] = Input[i].clone();
    } // for i
    return Output;
  } // Clone

  //==================================================================================================================================
  /** This clones a 2D array of doubles
   * @param   Input - The source
   * @return  The clone
   */
  //==================================================================================================================================

  public static double[][] Clone(double[][] Input)
  {
    double[][] Output = new double[Input.length][];
    for(int i = 0; i < Output.length; i++)
    {
      if (Input[i] != null) Output[i] = Input[i].clone();
    } // for i
    return Output;
  } // Clone

  //==================================================================================================================================
  /** This converts a 2D array of bytes to a 1D array
   * @param   Input  - The array to convert
   * @return  The one dimensional version of the array
   * @throws  Exception If the array is too large to be converted to a one dimensional array
   */
  //==================================================================================================================================

  public static byte[] Get1DFrom2D(byte[][] Input) throws Exception
  {
    // The width is taken from the first row, so all rows must be at least that long, and an empty
    // outer array throws here.
    int Width = Input[0].length;
    int Height = Input.length;
    // The product is taken in long so it cannot overflow an int before the check; 50000 by 50000
    // gives 2500000000, which is above Integer.MAX_VALUE and is rejected.
    long Size = (long)Height * Width;
    if (Size > Integer.MAX_VALUE) throw new Exception("Sorry, the image is too large to allocate in a one-dimensional array");

    byte[] Result = new byte[(int)Size];

    int Index = 0;
    // Rows are laid end to end, so entry y times Width plus x of the result holds Input[y][x].
    for(int y = 0; y < Height; y ++)
    {
      for(int x = 0; x < Width; x++)
      {
        Result[Index++] = Input[y][x];
      } // for x
    } // for y

    return Result;
  } // Get1DFrom2D

  //==================================================================================================================================
  /** This converts a 2D array of shorts to a 1D array
   * @param   Input  - The array to convert
   * @return  The one dimensional version of the array
   * @throws  Exception If the array is too large to be converted to a one dimensional array
   */
  //==================================================================================================================================

  public static short[] Get1DFrom2D(short[][] Input) throws Exception
  {
    int Width = Input[0].length;
    int Height = Input.length;
    long Size = (long)Height * Width;
    if (Size > Integer.MAX_VALUE) throw new Exception("Sorry, the image is too large to allocate in a one-dimensional array");

    short[] Result = new short[(int)Size];

    int Index = 0;
    for(int y = 0; y < Height; y ++)
    {
      for(int x = 0; x < Width; x++)
      {
        Result[Index++] = Input[y][x];
      } // for x
    } // for y

    return Result;
  } // Get1DFrom2D

  //==================================================================================================================================
  /** This converts a 2D array of ints to a 1D array
   * @param   Input  - The array to convert
   * @return  The one dimensional version of the array
   * @throws  Exception If the array is too large to be converted to a one dimensional array
   */
  //==================================================================================================================================

  public static int[] Get1DFrom2D(int[][] Input) throws Exception
  {
    int Width = Input[0].length;
    int Height = Input.length;
    long Size = (long)Height * Width;
    if (Size > Integer.MAX_VALUE) throw new Exception("Sorry, the image is too large to allocate in a one-dimensional array");

    int[] Result = new int[(int)Size];

    int Index = 0;
    for(int y = 0; y < Height; y ++)
    {
      for(int x = 0; x < Width; x++)
      {
        Result[Index++] = Input[y][x];
      } // for x
    } // for y

    return Result;
  } // Get1DFrom2D

  //==================================================================================================================================
  /** This converts a 2D array of floats to a 1D array
   * @param   Input  - The array to convert
   * @return  The one dimensional version of the array
   * @throws  Exception If the array is too large to be converted to a one dimensional array
   */
  //==================================================================================================================================

  public static float[] Get1DFrom2D(float[][] Input) throws Exception
  {
    int Width = Input[0].length;
    int Height = Input.length;
    long Size = (long)Height * Width;
    if (Size > Integer.MAX_VALUE) throw new Exception("Sorry, the image is too large to allocate in a one-dimensional array");

    float[] Result = new float[(int)Size];

    int Index = 0;
    for(int y = 0; y < Height; y ++)
    {
      for(int x = 0; x < Width; x++)
      {
        Result[Index++] = Input[y][x];
      } // for x
    } // for y

    return Result;
  } // Get1DFrom2D

  //==================================================================================================================================
  /** This converts a 2D array of doubles to a 1D array
   * @param   Input  - The array to convert
   * @return  The one dimensional version of the array, or null if there is no input
   * @throws  Exception If the array is too large to be converted to a one dimensional array
   */
  //==================================================================================================================================

  public static double[] Get1DFrom2D(double[][] Input) throws Exception
  {
    double[] Result = null;

    // A null input or a null first row gives null instead of an exception; an empty outer array
    // still throws on Input[0].
    if (Input != null && Input[0] != null)
    {
      int Width = Input[0].length;
      int Height = Input.length;
      long Size = (long)Height * Width;
      if (Size > Integer.MAX_VALUE) throw new Exception("Sorry, the image is too large to allocate in a one-dimensional array");

      Result = new double[(int)Size];

      int Index = 0;
      for(int y = 0; y < Height; y ++)
      {
        for(int x = 0; x < Width; x++)
        {
          Result[Index++] = Input[y][x];
        } // for x
      } // for y
    } // if we have a real array

    return Result;
  } // Get1DFrom2D

  //==================================================================================================================================
  /** This converts a 2D array of colours to a 1D array
   * @param   Input  - The array to convert
   * @return  The one dimensional version of the array
   * @throws  Exception If the array is too large to be converted to a one dimensional array
   */
  //==================================================================================================================================

  public static Color[] Get1DFrom2D(Color[][] Input) throws Exception
  {
    // Only the references are copied, so the result shares its Color objects with the input.
    int Width = Input[0].length;
    int Height = Input.length;
    long Size = (long)Height * Width;
    if (Size > Integer.MAX_VALUE) throw new Exception("Sorry, the image is too large to allocate in a one-dimensional array");

    Color[] Result = new Color[(int)Size];

    int Index = 0;
    for(int y = 0; y < Height; y ++)
    {
      for(int x = 0; x < Width; x++)
      {
        Result[Index++] = Input[y][x];
      } // for x
    } // for y

    return Result;
  } // Get1DFrom2D

  //==================================================================================================================================
  /** This converts a 1D array of bytes to a 2D array
   * @param   Input  - The array to convert
   * @param   Width  - The width of the output image
   * @param   Height - The height of the output image
   * @return  The two dimensional version of the array
   */
  //==================================================================================================================================

  public static byte[][] Get2DFrom1D(byte[] Input, int Width, int Height)
  {
    // The input must hold at least Width times Height values; it is read row by row, so entry y
    // times Width plus x goes to Result[y][x].
    byte[][] Result = new byte[Height][Width];

    int Index = 0;
    for(int y = 0; y < Height; y++)
    {
      for(int x = 0; x < Width; x++)
      {
        Result[y][x] = Input[Index++];
      } // for x
    } // for y

    return Result;
  } // Get2DFrom1D

  //==================================================================================================================================
  /** This converts a 1D array of shorts to a 2D array
   * @param   Input  - The array to convert
   * @param   Width  - The width of the output image
   * @param   Height - The height of the output image
   * @return  The two dimensional version of the array
   */
  //==================================================================================================================================

  public static short[][] Get2DFrom1D(short[] Input, int Width, int Height)
  {
    short[][] Result = new short[Height][Width];

    int Index = 0;
    for(int y = 0; y < Height; y++)
    {
      for(int x = 0; x < Width; x++)
      {
        Result[y][x] = Input[Index++];
      } // for x
    } // for y

    return Result;
  } // Get2DFrom1D

  //==================================================================================================================================
  /** This converts a 1D array of ints to a 2D array
   * @param   Input  - The array to convert
   * @param   Width  - The width of the output image
   * @param   Height - The height of the output image
   * @return  The two dimensional version of the array
   */
  //==================================================================================================================================

  public static int[][] Get2DFrom1D(int[] Input, int Width, int Height)
  {
    int[][] Result = new int[Height][Width];

    int Index = 0;
    for(int y = 0; y < Height; y++)
    {
      for(int x = 0; x < Width; x++)
      {
        Result[y][x] = Input[Index++];
      } // for x
    } // for y

    return Result;
  } // Get2DFrom1D

  //==================================================================================================================================
  /** This converts a 1D array of floats to a 2D array
   * @param   Input  - The array to convert
   * @param   Width  - The width of the output image
   * @param   Height - The height of the output image
   * @return  The two dimensional version of the array
   */
  //==================================================================================================================================

  public static float[][] Get2DFrom1D(float[] Input, int Width, int Height)
  {
    float[][] Result = new float[Height][Width];

    int Index = 0;
    for(int y = 0; y < Height; y++)
    {
      for(int x = 0; x < Width; x++)
      {
        Result[y][x] = Input[Index++];
      } // for x
    } // for y

    return Result;
  } // Get2DFrom1D

  //==================================================================================================================================
  /** This converts a 1D array of doubles to a 2D array
   * @param   Input  - The array to convert
   * @param   Width  - The width of the output image
   * @param   Height - The height of the output image
   * @return  The two dimensional version of the array
   */
  //==================================================================================================================================

  public static double[][] Get2DFrom1D(double[] Input, int Width, int Height)
  {
    double[][] Result = new double[Height][Width];

    int Index = 0;
    for(int y = 0; y < Height; y++)
    {
      for(int x = 0; x < Width; x++)
      {
        Result[y][x] = Input[Index++];
      } // for x
    } // for y

    return Result;
  } // Get2DFrom1D

  //==================================================================================================================================
  /** This creates a new 2D array of bytes with all elements equal to a value
   * @param   Width         - The size of the first dimension of the array
   * @param   Height        - The size of the second dimension of the array
   * @param   InitialValue  - The value to set all the elements to
   * @return  The allocated array
   */
  //==================================================================================================================================

  public static byte[][] New2DBytes(int Width, int Height, byte InitialValue)
  {
    // This array is indexed [x][y], the reverse of the [y][x] layout Get2DFrom1D returns.
    byte[][] Result = new byte[Width][Height];

    for(int y = 0; y < Height; y++)
    {
      for(int x = 0; x < Width; x++)
      {
        Result[x][y] = InitialValue;
      } // for x
    } // for y
    return Result;
  } // New2DBytes

} // STArrayUtil

//------------------------------------------------------------------------------------------------------------------------------------
