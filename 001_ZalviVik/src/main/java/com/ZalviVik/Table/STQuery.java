/*
 * Selects table rows by testing one column against stored bound values, and caches the result as
 * one boolean flag per row. A query is configured by SetEquals or SetRange, and each of these
 * first clears earlier state through Reset. GetRowsSelected then builds the flag array on first
 * use. It dispatches on the operator to FindRowsEqual, FindRowsWithin or FindRowsBetween, each of
 * which switches on the column type and reads the column's typed array. The cached array is shared
 * state, so later calls return it unchanged until the query is reconfigured or SetRowsSelected
 * replaces it.
 */
package com.ZalviVik.Table;

import com.ZalviVik.Utility.STStringUtil;

public class STQuery
{
	
	/**
	 * Only EQUAL, WITHIN and BETWEEN lead to a row test in FindRowsSelected; any other value makes
	 * it throw.
	 */
	public 	enum 	OPERATOR { NONE, EQUAL, LESS_THAN, GREATER_THAN,
							   LESS_THAN_OR_EQUAL, GREATER_THAN_OR_EQUAL,
							   BETWEEN, WITHIN, AND, OR };
	
	private 				OPERATOR 	TheOperator 		= OPERATOR.NONE;
	/**
	 * -1 means no column is chosen, and FindRowsSelected throws while it stays so.
	 */
	private 				int			TheColumnIndex 		= -1;
	/**
	 * Value1 holds the equality value or the lower bound and Value2 the upper bound; both are kept
	 * as text and parsed per column type when the rows are tested.
	 */
	private 				String		Value1				= null;					
	private 				String		Value2				= null;
	private 				STQuery		SubQuery1			= null;
	private 				STQuery		SubQuery2			= null;
	/**
	 * One flag per table row, null until computed; being null is what makes GetRowsSelected
	 * compute it.
	 */
	private 				boolean[] 	RowsSelected 		= null;
	
	/**
	 * Marks rows strictly inside the open interval, so for bounds 2 and 5 a value of 5 stays
	 * unselected. Flags already true are never cleared, and when either bound is null no row is
	 * marked.
	 */
	private void FindRowsBetween(STColumn TheColumn) throws Exception
	{
		switch (TheColumn.GetType())
		{
			case STRING:
			case DOUBLE:
				if (Value1 != null && Value2 != null)
				{
					double DoubleValue1 = Double.parseDouble(Value1);
					double DoubleValue2 = Double.parseDouble(Value2);
					double[] TheValues = TheColumn.GetDoubleArray();
					// The loop runs over the table's row count, so the column array must have at
					// least that many entries.
					for (int i=0; i<RowsSelected.length; i++)
					{
						if (DoubleValue1<TheValues[i] && TheValues[i]<DoubleValue2)
							RowsSelected[i] = true;
					}
				}
				break;
			case INTEGER:
				if (Value1 != null && Value2 != null)
				{
					int IntValue1 = STStringUtil.ParseInt(Value1, false);
					int IntValue2 = STStringUtil.ParseInt(Value2, false);
					long[] TheValues = TheColumn.GetLongArray();
					for (int i=0; i<RowsSelected.length; i++)
					{
						// The int bounds widen to long for the comparison with the column's long
						// values.
						if (IntValue1<TheValues[i] && TheValues[i]<IntValue2)
							RowsSelected[i] = true;
					}
				}
				break;
			case DATE:
				// dates are not handled yet
				break;
			default:
				throw new Exception("Sorry, cannot find between for BLOBs");
		}
	}

	/**
	 * Works like FindRowsBetween but with closed bounds: for bounds 2 and 5, values 2 and 5 are
	 * both selected.
	 */
	private void FindRowsWithin(STColumn TheColumn) throws Exception
	{
		switch (TheColumn.GetType())
		{
			case STRING:
			case DOUBLE:
				if (Value1 != null && Value2 != null)
				{
					double DoubleValue1 = Double.parseDouble(Value1);
					double DoubleValue2 = Double.parseDouble(Value2);
					double[] TheValues = TheColumn.GetDoubleArray();
					for (int i=0; i<RowsSelected.length; i++)
					{
						if (DoubleValue1<=TheValues[i] && TheValues[i]<=DoubleValue2)
							RowsSelected[i] = true;
					}
				}
				break;
			case INTEGER:
				if (Value1 != null && Value2 != null)
				{
					int IntValue1 = STStringUtil.ParseInt(Value1, false);
					int IntValue2 = STStringUtil.ParseInt(Value2, false);
					long[] TheValues = TheColumn.GetLongArray();
					for (int i=0; i<RowsSelected.length; i++)
					{
						if (IntValue1<=TheValues[i] && TheValues[i]<=IntValue2)
							RowsSelected[i] = true;
					}
				}
				break;
			case DATE:
				// dates are not handled yet
				break;
			default:
				throw new Exception("Sorry, cannot find between for BLOBs");
		}
	}
	
	private void FindRowsEqual(STColumn TheColumn) throws Exception
	{
		switch (TheColumn.GetType())
		{
			case STRING:
				String[] TheStrings = TheColumn.GetStringArray();
				for (int i=0; i<RowsSelected.length; i++)
				{
					// The null check skips empty cells; a null Value1 matches no row, since equals
					// returns false for null.
					if (TheStrings[i]!=null && TheStrings[i].equals(Value1))
						RowsSelected[i] = true;
				}
				break;
			case DOUBLE:
				if (Value1!=null)
				{
					double DoubleValue1 = Double.parseDouble(Value1);
					double[] TheValues = TheColumn.GetDoubleArray();
					for (int i=0; i<RowsSelected.length; i++)
					{
						// Exact double comparison, so a cell matches only if it parses to the
						// identical double.
						if (DoubleValue1==TheValues[i])
							RowsSelected[i] = true;
					}
				}
				break;
			case INTEGER:
				if (Value1!=null)
				{
					// Long.parseLong throws on text such as "3.0", while the range methods parse
					// through STStringUtil.
					long IntValue1 = Long.parseLong(Value1);
					long[] TheValues = TheColumn.GetLongArray();
					for (int i=0; i<RowsSelected.length; i++)
					{
						if (IntValue1==TheValues[i])
							RowsSelected[i] = true;
					}
				}
				break;
			case DATE:
				// dates are not handled yet
				break;
			default:
				throw new Exception("Sorry, cannot find between for BLOBs");
		}
	}
	
	/**
	 * Allocates a fresh all-false array sized by the table's row count, then lets the chosen Find
	 * method set flags. The column check comes before the table check, so an unset column throws
	 * even for a null table. A null table leaves RowsSelected null, so a later call tries again.
	 */
	private void FindRowsSelected(STTable TheTable) throws Exception
	{
		if (TheColumnIndex == -1)
		{
			throw new Exception("Sorry, the column to query is missed");
		}
		if (TheTable!=null)
		{
			int NumRows = TheTable.GetNumRows();
			RowsSelected = new boolean[NumRows];
			STColumn TheColumn = TheTable.GetColumn(TheColumnIndex);
			switch (TheOperator)
			{
				case BETWEEN:
					FindRowsBetween(TheColumn);
					break;
				case WITHIN:
					FindRowsWithin(TheColumn);
					break;
				case EQUAL:
					FindRowsEqual(TheColumn);
					break;
				default:
					throw new Exception("Sorry, not implemented");
			}
		}
	}
	
	/**
	 * Clears the cached rows along with the condition, so a new condition never returns flags from
	 * the old one.
	 */
	private void Reset()
	{
		TheOperator = OPERATOR.NONE;
		TheColumnIndex = -1;
		Value1 = null;
		Value2 = null;
		SubQuery1 = null;
		SubQuery2 = null;
		RowsSelected = null;
	}
	
	public void SetString(String Query) throws Exception
	{
		// error for now
		throw new Exception("Sorry, this is not implemented");
	}
	
	public void SetEquals(int NewColumnIndex, String Value)
	{
		Reset();
		TheOperator = OPERATOR.EQUAL;
		TheColumnIndex = NewColumnIndex;
		Value1 = Value;
	}
	
	// IMPORTANT - You must include the min value and edge values (ex if its a date range)
	public void SetRange(int ColumnIndex, String MinValue, String MaxValue)
	{
		// Stored as WITHIN, so both bounds are inclusive when rows are tested.
		Reset();
		TheOperator = OPERATOR.WITHIN;
		TheColumnIndex = ColumnIndex;
		Value1 = MinValue;
		Value2 = MaxValue;
	}
	
	/**
	 * Computes only on the first call. Later calls return the same array even if a different table
	 * is passed, until SetEquals, SetRange or SetRowsSelected changes it.
	 */
	public boolean[] GetRowsSelected(STTable TheTable) throws Exception
	{
		if (RowsSelected==null) FindRowsSelected(TheTable);
		return RowsSelected;
	}
	
	/**
	 * Replaces the cache directly; passing null forces the next GetRowsSelected to recompute.
	 */
	public void SetRowsSelected(boolean[] New) { RowsSelected = New; }
}
