package com.ZalviVik.Table;

import com.ZalviVik.Utility.STStringUtil;

//------------------------------------------------------------------------------------------------------------------------------------
/** This queries a table
 */
public class STQuery
{
  //==================================================================================================================================
  /** These are the comparison operators */
  //==================================================================================================================================

  public static enum OPERATOR
  {
    /**
     * Marks a query with no condition set yet; FindRowsSelected rejects it as not implemented.
     */
    NONE,             // For cases when we are building a query from scratch
    EQUAL,            // Simple check for equality of a column
    LESS_THAN,        // Simple check for a column less than a given value
    GREATER_THAN,     // Simple check for a column greater than a given value
    LESS_THAN_OR_EQUAL,   // Simple check for a column less than or equal to a given value
    GREATER_THAN_OR_EQUAL,   // Simple check for a column greater than or equal to a given value
    /**
     * Both limits are excluded: with limits 2 and 5, only values strictly between them (3 or 4 for
     * integers) match.
     */
    BETWEEN,          // Find values of a column between two values
    /**
     * Both limits are included: with limits 2 and 5, values 2 through 5 match.
     */
    WITHIN,           // Find values of a column within two values (inclusive)
    /**
     * FindRowsSelected has no case for AND or OR, so selecting rows with either operator throws.
     */
    AND,              // Operate between two sub queries
    OR,               // Operate between two sub queries
  } // OPERATOR

  //==================================================================================================================================
  /** These are the things that make up our queries */
  //==================================================================================================================================

  private OPERATOR TheOperator = OPERATOR.NONE;
                                                  // The operator we are applying to the sub queries or the values

  private int TheColumnIndex = -1;                // The index of the column we are querying

  /**
   * For EQUAL this is the value to match; for WITHIN and BETWEEN it is the lower limit.
   */
  private String Value1 = null;                   // The first value
  /**
   * The upper limit for WITHIN and BETWEEN; EQUAL leaves it unused.
   */
  private String Value2 = null;                   // The second value

  private STQuery SubQuery1 = null;               // The query on the left
  private STQuery SubQuery2 = null;               // The query on the right

  /**
   * Cache of the last result, one flag per table row; null means it still has to be computed.
   * Every setter clears it through Reset, so a changed query is never answered from an old result.
   */
  private boolean[] RowsSelected = null;          // Marker for which rows have matched

  //==================================================================================================================================
  /** This finds all rows with a column between a min and max value
   * @param   TheColumn - The column to analyse
   * @throws  Exception - If we fail
   */
  //==================================================================================================================================

  private void FindRowsBetween(STColumn TheColumn) throws Exception
  {
    // Each case only sets flags to true, so rows not matched stay false from the fresh array made
    // in FindRowsSelected.
    switch(TheColumn.GetType())
    {
      case STRING:
      case DOUBLE:
      {
        // With either limit null no row is selected; the loop is skipped rather than failing on a
        // parse.
        if (Value1 != null && Value2 != null)
        {
          // A limit that is not a number makes Double.parseDouble throw NumberFormatException.
          double DoubleValue1 = Double.parseDouble(Value1);
          double DoubleValue2 = Double.parseDouble(Value2);
          double[] TheValues = TheColumn.GetDoubleArray();

          // The loop runs over the table's row count, so the column array must hold at least that
          // many values.
          for(int i = 0; i < RowsSelected.length; i++)
          {
            // The strict comparisons leave rows equal to either limit unselected; with the limits
            // reversed nothing can match.
            if (DoubleValue1 < TheValues[i] && TheValues[i] < DoubleValue2) RowsSelected[i] = true;
          } // for i
        } // if a value
      } // STRING or DOUBLE
      break;

      case INTEGER:
      {
        if (Value1 != null && Value2 != null)
        {
          int IntValue1 = STStringUtil.ParseInt(Value1, false);
          int IntValue2 = STStringUtil.ParseInt(Value2, false);
          // The limits are ints but the column holds longs; each comparison widens the int, so
          // column values outside int range still compare correctly.
          long[] TheValues = TheColumn.GetLongArray();

          for(int i = 0; i < RowsSelected.length; i++)
          {
            if (IntValue1 < TheValues[i] && TheValues[i] < IntValue2) RowsSelected[i] = true;
          } // for i
        } // if a value
      } // INTEGER
      break;

      // DATE columns fall through here with every row left unselected and no exception.
      case DATE:
        break;

      // Every type not listed above, including any added later to the column type, throws here.
      default:
        throw new Exception("Sorry, cannot find between for BLOBs");

    } // switch on type
  } // FindRowsBetween

  //==================================================================================================================================
  /** This finds all rows with a column between a min and max value including the limits
   * @param   TheColumn - The column to analyse
   * @throws  Exception - If we fail
   */
  //==================================================================================================================================

  private void FindRowsWithin(STColumn TheColumn) throws Exception
  {
    switch(TheColumn.GetType())
    {
      case STRING:
      case DOUBLE:
      {
        // With either limit null no row is selected; the loop is skipped rather than failing on a
        // parse.
        if (Value1 != null && Value2 != null)
        {
          double DoubleValue1 = Double.parseDouble(Value1);
          double DoubleValue2 = Double.parseDouble(Value2);
          double[] TheValues = TheColumn.GetDoubleArray();

          for(int i = 0; i < RowsSelected.length; i++)
          {
            // Rows equal to either limit are selected too; with limits 2.0 and 5.0, a value of 5.0
            // matches.
            if (DoubleValue1 <= TheValues[i] && TheValues[i] <= DoubleValue2) RowsSelected[i] = true;
          } // for i
        } // if a value
      } // STRING or DOUBLE
      break;

      case INTEGER:
      {
        if (Value1 != null && Value2 != null)
        {
          int IntValue1 = STStringUtil.ParseInt(Value1, false);
          int IntValue2 = STStringUtil.ParseInt(Value2, false);
          long[] TheValues = TheColumn.GetLongArray();

          for(int i = 0; i < RowsSelected.length; i++)
          {
            if (IntValue1 <= TheValues[i] && TheValues[i] <= IntValue2) RowsSelected[i] = true;
          } // for i
        } // if a value
      } // INTEGER
      break;

      // DATE columns fall through here with every row left unselected and no exception.
      case DATE:
        break;

      default:
        throw new Exception("Sorry, cannot find between for BLOBs");

    } // switch on type
  } // FindRowsWithin

  //==================================================================================================================================
  /** This finds all rows with a column equal to a given value
   * @param   TheColumn - The column to analyse
   * @throws  Exception - If we fail
   */
  //==================================================================================================================================

  private void FindRowsEqual(STColumn TheColumn) throws Exception
  {
    switch(TheColumn.GetType())
    {
      case STRING:
      {
        // Strings are matched exactly and case-sensitively; a null cell never matches, and a null
        // Value1 matches nothing.
        String[] TheValues = TheColumn.GetStringArray();

        for(int i = 0; i < RowsSelected.length; i++)
        {
          if (TheValues[i] != null && TheValues[i].equals(Value1)) RowsSelected[i] = true;
        } // for i
      } // STRING
      break;

      case DOUBLE:
      {
        // A null Value1 selects no row for numeric columns.
        if (Value1 != null)
        {
          double DoubleValue1 = Double.parseDouble(Value1);
          double[] TheValues = TheColumn.GetDoubleArray();

          for(int i = 0; i < RowsSelected.length; i++)
          {
            // Exact double equality: a value must match the parsed number bit for bit in value, so
            // 0.1+0.2 does not match 0.3, and a NaN value matches nothing.
            if (DoubleValue1 == TheValues[i]) RowsSelected[i] = true;
          } // for i
        } // if a value
      } // DOUBLE
      break;

      case INTEGER:
      {
        if (Value1 != null)
        {
          // Long.parseLong throws NumberFormatException for text that is not a plain whole number,
          // such as 1.5 or a value past the long range.
          long IntValue1 = Long.parseLong(Value1);
          long[] TheValues = TheColumn.GetLongArray();

          for(int i = 0; i < RowsSelected.length; i++)
          {
            if (IntValue1 == TheValues[i]) RowsSelected[i] = true;
          } // for i
        } // if a value
      } // INTEGER
      break;

      // DATE columns fall through here with every row left unselected and no exception.
      case DATE:
        break;

      default:
        throw new Exception("Sorry, cannot find between for BLOBs");

    } // switch on type
  } // FindRowsEqual

  //==================================================================================================================================
  /** This finds which rows are selected in a table
   * @param   TheTable - The table to analyse
   * @throws  Exception - If we fail
   */
  //==================================================================================================================================

  private void FindRowsSelected(STTable TheTable) throws Exception
  {
    // Checked before the table, so a query with no column throws even when the table is null.
    if (TheColumnIndex == -1) throw new Exception("Sorry, the column to query is missed");

    // With a null table RowsSelected stays null; GetRowsSelected then returns null and will try
    // again on its next call.
    if (TheTable != null)
    {
      int NumRows = TheTable.GetNumRows(); // The number of rows in the table
      // A fresh all-false array each time, because the Find methods only ever set flags to true.
      RowsSelected = new boolean[NumRows];  // Allocate space to find out which rows are selected

      STColumn TheColumn = TheTable.GetColumn(TheColumnIndex); // Our column to operate on

      switch(TheOperator)
      {
        case EQUAL:
          FindRowsEqual(TheColumn);
          break;

        case WITHIN:
          FindRowsWithin(TheColumn);
          break;

        case BETWEEN:
          FindRowsBetween(TheColumn);
          break;

        // NONE, AND, OR and the single-sided comparisons all land here.
        default:
          throw new Exception("Sorry, not implemented");
      } // switch on the operator

    } // real table
  } // FindRowsSelected

  //==================================================================================================================================
  /** This resets our query so that it is ready to be filled in again
   */
  //==================================================================================================================================

  private void Reset()
  {
    // Clearing every field stops values from an earlier query, such as a second limit, leaking
    // into the new one.
    TheOperator = OPERATOR.NONE;
    TheColumnIndex = -1;

    Value1 = null;
    Value2 = null;

    SubQuery1 = null;
    SubQuery2 = null;

    // Nulling the cached result forces the next GetRowsSelected call to recompute for the new
    // condition.
    RowsSelected = null;
  } // Reset

  //==================================================================================================================================
  /** This would set the string that forms our query; it is not implemented and always throws
   */
  //==================================================================================================================================

  public void SetString(String Query) throws Exception
  {
    // Always throws, whatever string is passed.
    throw new Exception("Sorry, this is not implemented");
  } // SetString

  //==================================================================================================================================
  /** This sets our query to be equality with a value
   * @param   NewColumnIndex  - The column we are comparing
   * @param   Value           - The value we are comparing
   */
  //==================================================================================================================================

  public void SetEquals(int NewColumnIndex, String Value)
  {
    // Reset first so that Value2, the sub queries and the cached result from any earlier query are
    // cleared.
    Reset();

    TheOperator = OPERATOR.EQUAL;
    TheColumnIndex = NewColumnIndex;
    Value1 = Value;
  } // SetEquals

  //==================================================================================================================================
  /** This sets our query to be range from a minimum value to a maximum value
   * @param   ColumnIndex  - The column we are comparing
   * @param   MinValue     - The minimum value of the range
   * @param   MaxValue     - The maximum value of the range
   */
  //==================================================================================================================================

  public void SetRange(int ColumnIndex, String MinValue, String MaxValue)
  {
    Reset();

    // SetRange uses WITHIN, so both the minimum and the maximum are included.
    TheOperator = OPERATOR.WITHIN;
    TheColumnIndex = ColumnIndex;
    Value1 = MinValue;
    Value2 = MaxValue;
  } // SetRange

  //==================================================================================================================================
  /** This returns the selected rows
   * @param  TheTable - The table to analyse
   * @return  The rows selected
   * @throws  Exception If we fail
   */
  //==================================================================================================================================

  public boolean[] GetRowsSelected(STTable TheTable) throws Exception
  {
    // The result is computed only once per query setting; a later call with a different table
    // still returns the rows found for the first table until a setter resets the cache.
    if (RowsSelected == null) FindRowsSelected(TheTable);
    // The returned array is the cached one, so a caller that changes it also changes what later
    // calls return.
    return RowsSelected;
  } // GetRowsSelected

  //==================================================================================================================================
  /** This sets which rows we have found 
   * @param   New - The new array to use
   */
  //==================================================================================================================================

  public void SetRowsSelected(boolean[] New)
  {
    // The array is stored as given, without copying, and is returned by later GetRowsSelected
    // calls instead of a computed result; null makes the next call compute again.
    RowsSelected = New;
  } // SetRowsSelected

} // STQuery

//------------------------------------------------------------------------------------------------------------------------------------
