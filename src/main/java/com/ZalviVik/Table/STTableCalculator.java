/*
 * Computes a value for every row of a table and writes it into one destination column. Each row's
 * first operand comes from a source column or a fixed text value and passes through a numbered
 * function chosen by the column type. When an operator is set, it is combined with a second
 * operand built the same way. All values travel as text: ApplyFunction and ApplyOperator parse
 * them by column type and format the result back to a string before SetCell stores it.
 */
package com.ZalviVik.Table;

import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STStringUtil;

public class STTableCalculator extends STProcess
{

	private int 	DestinColumnIndex = 0;
	/**
	 * A column index of -1 means the matching fixed Value is used instead of a column.
	 */
	private int 	Column1Index = -1;
	private int 	Column2Index = -1;
	private String 	Value1 = " ";
	private String 	Value2 = " ";
	/**
	 * Function codes are looked up per column type in ApplyFunction; codes with no case there,
	 * such as -1 or 0, leave the value as it is apart from the number reformatting.
	 */
	private int 	Function1 = -1;
	private int 	Function2 = -1;
	/**
	 * 0 means the second operand is ignored; 1 to 4 select the operations handled in
	 * ApplyOperator.
	 */
	private int 	Operator = 0;
	
	/**
	 * Column types with no case here, such as DATE, return the text unchanged.
	 */
	private String ApplyFunction(STColumn.COLUMN_TYPE ColumnType, int FunctionIndex, String TheString) throws Exception
	{
		String 	Result = TheString;
		
		switch (ColumnType)
		{
			case STRING:
				//String Functions: 0-Nothing, 1-Trim, 2-Length, 3-Lowercase, 4-Uppercase
				switch (FunctionIndex)
				{
					case 1: Result = TheString.trim(); break;
					case 2: Result = Integer.toString(TheString.length()); break;
					case 3: Result = TheString.toLowerCase(); break;
					case 4: Result = TheString.toUpperCase(); break;
				}
				break;
			case DOUBLE:
				double TheValue = STStringUtil.ParseDouble(TheString,false);
				//Double Functions: 0-Nothing, 1-Absolute Val, 2-Arc Cosine, 3-Arc Sine, 4-Arc Tangent, 5-Ceiling, 6-Cosine, 
				//                  7-e, 8-e^x, 9-Floor, 10-log(x), 11-log_10(x), 12-PI, 13-Random, 14-Round, 15-Sine, 16-Square Root, 17-Tangent
				switch (FunctionIndex)
				{
					case 1: TheValue = Math.abs(TheValue); break;
					case 2: TheValue = Math.acos(TheValue); break;
					case 3: TheValue = Math.asin(TheValue); break;
					case 4: TheValue = Math.atan(TheValue); break;
					case 5: TheValue = Math.ceil(TheValue); break;
					case 6: TheValue = Math.cos(TheValue); break;
					case 7: TheValue = Math.E; break;
					case 8: TheValue = Math.exp(TheValue); break;
					case 9: TheValue = Math.floor(TheValue); break;
					case 10: TheValue = Math.log(TheValue); break;
					case 11: TheValue = Math.log10(TheValue); break;
					case 12: TheValue = Math.PI; break;
					case 13: TheValue = Math.random(); break;
					case 14: TheValue = Math.round(TheValue); break;
					case 15: TheValue = Math.sin(TheValue); break;
					case 16: TheValue = Math.sqrt(TheValue); break;
					case 17: TheValue = Math.tan(TheValue); break;
				}
				// Even code 0 goes through parsing and formatting, so "3" in a DOUBLE column comes
				// back as "3.0".
				Result = Double.toString(TheValue);
				break;
			case INTEGER:
				int TheIntValue = STStringUtil.ParseInt(TheString,false);
				//Integer Functions: 0-Nothing, 1-Absolute Val, 2-Random
				switch (FunctionIndex)
				{
					case 1: TheIntValue = Math.abs(TheIntValue); break;
					// Yields a whole number from 0 to 999999, ignoring the cell value.
					case 2: TheIntValue = (int) (Math.random()*1000000.0); break;
				}
				Result = Integer.toString(TheIntValue);
				break;
		}
		return Result;
	}
	
	/**
	 * The first operand's type alone picks the arithmetic, so a STRING first column concatenates
	 * even when the second operand is numeric.
	 */
	private String ApplyOperator(String TheValue1, int Operator, String TheValue2, STColumn.COLUMN_TYPE Type1) throws Exception
	{
		String 	Result = TheValue1;
		double 	TheDouble1,TheDouble2;
		
		//Operators: 1-Add, 2-Subtract, 3-Divide, 4-Multiply (strings only support 1-Concatenate)
		if (Type1==STColumn.COLUMN_TYPE.STRING)
			switch (Operator)
			{
				// Other operator codes leave the first string unchanged.
				case 1: Result = Result.concat(TheValue2); break;
			}
		else if (Type1==STColumn.COLUMN_TYPE.DATE) 
		{
			// dates are not handled yet
		}
		else // it's an Integer, Float, real, or double
		{
			TheDouble1 = STStringUtil.ParseDouble(TheValue1,false); 
			TheDouble2 = STStringUtil.ParseDouble(TheValue2,false); 
			switch (Operator)
			{
				case 1: TheDouble1 += TheDouble2; break;
				case 2: TheDouble1 -= TheDouble2; break;
				case 3: TheDouble1 /= TheDouble2; break;
				case 4: TheDouble1 *= TheDouble2; break;
			}
			// INTEGER results are truncated by the cast: 7 divided by 2 gives 3.5 and is stored as
			// "3".
			if (Type1 == STColumn.COLUMN_TYPE.INTEGER)
				Result = Integer.toString((int) TheDouble1);
			else
				Result = Double.toString(TheDouble1);
		}
		return Result;
	}
	
	/**
	 * Each setting is stored under this class and its field name, which SetProperties reads back
	 * with the current value as fallback.
	 */
	public void GetProperties(STProperties TheSettings) throws Exception 
	{ 
		super.GetProperties(TheSettings); 

		TheSettings.Add(STTableCalculator.class, "DestinColumnIndex", DestinColumnIndex);
		TheSettings.Add(STTableCalculator.class, "Column1Index", Column1Index);
		TheSettings.Add(STTableCalculator.class, "Column2Index", Column2Index);
		TheSettings.Add(STTableCalculator.class, "Value1", Value1);
		TheSettings.Add(STTableCalculator.class, "Value2", Value2);
		TheSettings.Add(STTableCalculator.class, "Function1", Function1);
		TheSettings.Add(STTableCalculator.class, "Function2", Function2);
		TheSettings.Add(STTableCalculator.class, "Operator", Operator);
	}
	
	public void SetProperties(STProperties TheSettings) throws Exception 
	{ 
		super.SetProperties(TheSettings); 

		DestinColumnIndex = TheSettings.Get(STTableCalculator.class, "DestinColumnIndex", DestinColumnIndex);
		Column1Index = TheSettings.Get(STTableCalculator.class, "Column1Index", Column1Index);
		Column2Index = TheSettings.Get(STTableCalculator.class, "Column2Index", Column2Index);
		Value1 = TheSettings.Get(STTableCalculator.class, "Value1", Value1);
		Value2 = TheSettings.Get(STTableCalculator.class, "Value2", Value2);
		Function1 = TheSettings.Get(STTableCalculator.class, "Function1", Function1);
		Function2 = TheSettings.Get(STTableCalculator.class, "Function2", Function2);
		Operator = TheSettings.Get(STTableCalculator.class, "Operator", Operator);
	}
	
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		
		TheDialog.AddTabPanel("Settings", new STTableCalculatorPanel(), true);
		
	}
	
	public int GetNumInputs() { return 1; }
	
	public Class[] GetInputClasses(int Index) throws Exception	{	return new Class[] { STTable.class };	}
    
	public int GetNumOutputs() {	return 0; }
	
	public void Process() throws Exception 
	{ 
		STColumn TheSourceColumn1 = null;
		STColumn TheSourceColumn2 = null;
		STColumn TheOutputColumn = null;
		String 	 TheValue1,TheValue2;
		
		STTable TheTable = (STTable) GetInput(0);
		if (Column1Index>=0) TheSourceColumn1 = TheTable.GetColumn(Column1Index);
		if (Column2Index>=0) TheSourceColumn2 = TheTable.GetColumn(Column2Index);
		if (DestinColumnIndex>=0) TheOutputColumn = TheTable.GetColumn(DestinColumnIndex);
		
		//Set the source columns
		STColumn.COLUMN_TYPE Type1 = STColumn.COLUMN_TYPE.DOUBLE;
		if (TheSourceColumn1!=null) Type1 = TheSourceColumn1.GetType(); 
		
		STColumn.COLUMN_TYPE Type2 = STColumn.COLUMN_TYPE.DOUBLE;
		if (TheSourceColumn2!=null) Type2 = TheSourceColumn2.GetType(); 
		
		// the fixed values are used when no source column is set
		TheValue1 = Value1;
		TheValue2 = Value2;
		
		switch (TheOutputColumn.GetType())
		{
			case STRING:
			case DOUBLE:
			case INTEGER:
			case DATE:
				// Take a DOUBLE first column holding 2.5 with Function1 14 (Round): the value
				// becomes "3.0". With Operator 4, a fixed Value2 of "2" and no second column, it
				// becomes "6.0" and is written to the row.
				for (int Row=0; Row<TheTable.GetNumRows(); Row++)
				{
					TheValue1 = (Column1Index!=-1) ? TheSourceColumn1.GetStringCell(Row) : Value1;
					
					TheValue1 = ApplyFunction(Type1,Function1,TheValue1);
					if (Operator > 0) // do the operation
					{
						TheValue2 = (Column2Index!=-1) ? TheSourceColumn2.GetStringCell(Row) : Value2;
						// Function2 follows the second operand's own type, while the combining
						// step below follows the first operand's type.
						TheValue2 = ApplyFunction(Type2,Function2,TheValue2);
						TheValue1 = ApplyOperator(TheValue1,Operator,TheValue2,Type1);
					} // end, if; otherwise, only the first value is used
					// Each row of the destination column is overwritten with the computed text.
					TheOutputColumn.SetCell(Row, TheValue1, false);
				} // end, for
				break;
			default:
				break;
		} // end, switch
		// Notifies the table's listeners once, after all rows are written rather than per cell.
		TheTable.fireTableDataChanged();
	}
	
	public void SetDestinColumnIndex(int New) 
	{ 	
		DestinColumnIndex = New;
	} 
	public int GetDestinColumnIndex() { return DestinColumnIndex; } 
	
	public void SetColumn1Index(int NewColumn1Index) 
	{ 	
		Column1Index = NewColumn1Index;
	} 
	public int GetColumn1Index() { return Column1Index; } 
	
	public void SetColumn2Index(int NewColumn2Index) 
	{ 	
		Column2Index = NewColumn2Index;
	} 
	public int GetColumn2Index() { return Column2Index; } 
	
	public void SetValue1(String NewValue1) 
	{ 	
		Value1 = NewValue1;
	} 
	public String GetValue1() { return Value1; } 
	
	public void SetValue2(String NewValue2) 
	{ 	
		Value2 = NewValue2;
	} 
	public String GetValue2() { return Value2; } 
	
	public void SetFunction1(int NewFunction1) 
	{ 	
		Function1 = NewFunction1;
	} 
	public int GetFunction1() { return Function1; } 
	
	public void SetFunction2(int NewFunction2) 
	{ 	
		Function2 = NewFunction2;
	} 
	public int GetFunction2() { return Function2; } 
	
	public void SetOperator(int NewOperator) 
	{ 	
		Operator = NewOperator;
	} 
	public int GetOperator() { return Operator; } 
}
