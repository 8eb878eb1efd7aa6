package com.ZalviVik.Table;

import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STStringUtil;

/**
 * Implements the STProcess based selector. It's set up to select rows
 * from an STTable based on conditions.
 *
 */
public class STTableSelector extends STProcess
  {
  private int Column1Index = -1;
  private int Column2Index = -1;
  private String Value2 = "";
  /**
   * The meaning of Operator depends on the Column1 type. For STRING: 0 is equals, 1 is not-equals,
   * 2 is contains. For numeric types: 0 is ==, 1 is !=, 2 is <, 3 is >, 4 is <=, 5 is >=. Any
   * other value matches nothing.
   */
  private int Operator = 0;
  
  /**
   * Applies the primary column selection Operator to string and double Value 1 and 2.
   *
   * @param	TheValue1	string for value 1
   * @param	OperatorIndex		which operator to apply
   * @param	TheValue2		string for value 2
   * @param	Type1		STColumn.COLUMN_TYPE of TheValue1
   * @return	boolean indicating true is the Operator applies to values
   * @exception	Exception	thrown from STStringUtil.ParseDouble
   */
  private boolean ApplyOperator(String TheValue1, int OperatorIndex, String TheValue2, STColumn.COLUMN_TYPE Type1) throws Exception
    {
    boolean Result = false;
    if(Type1 == STColumn.COLUMN_TYPE.STRING)
      {
      switch(OperatorIndex)
        {
        case 0:
          if(TheValue1.equals(TheValue2))
            {
            Result = true;
            }
          break;
        case 1:
          if(!(TheValue1.equals(TheValue2)))
            {
            Result = true;
            }
          break;
        case 2:
          if(TheValue1.contains(TheValue2))
            {
            Result = true;
            }
          break;
        }
      }
    else
      {
      // A DATE column never matches, whatever the operator.
      if(Type1 != STColumn.COLUMN_TYPE.DATE)
        {
        // Every non-STRING, non-DATE type is compared as a double, so integer columns use
        // floating-point equality.
        double TheDouble1 = STStringUtil.ParseDouble(TheValue1,false);
        double TheDouble2 = STStringUtil.ParseDouble(TheValue2,false);
        switch(OperatorIndex)
          {
          case 0:
            if(TheDouble1 == TheDouble2)
              {
              Result = true;
              }
            break;
          case 1:
            if(TheDouble1 != TheDouble2)
              {
              Result = true;
              }
            break;
          case 2:
            if(TheDouble1 < TheDouble2)
              {
              Result = true;
              }
            break;
          case 3:
            if(TheDouble1 > TheDouble2)
              {
              Result = true;
              }
            break;
          case 4:
            if(TheDouble1 <= TheDouble2)
              {
              Result = true;
              }
            break;
          case 5:
            if(TheDouble1 >= TheDouble2)
              {
              Result = true;
              }
            break;
          //default: do nothing
          }
        }
      }
    return Result;
    }
  /**
   * Implements STObject.WriteProperties.
   *
   * @param	TheWriter	JSON WRiter
   * @exception	Exception	thrown from STJSONWriter methods
   */
  public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
    super.WriteProperties(TheWriter);
    TheWriter.OpenObject("STTableSelector");
    TheWriter.Write("Column1Index", Column1Index);
    TheWriter.Write("Column2Index", Column2Index);
    TheWriter.Write("Value2", Value2);
    TheWriter.Write("Operator", Operator);
    TheWriter.CloseObject();
    }
  /**
   * Implements STObject.ReadProperties.
   *
   * @param	ParentNode	parent STJSONReaderNode
   * @exception	Exception	thrown from STJSONReaderNode methods
   */
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
    super.ReadProperties(ParentNode);
    STJSONReaderNode MyNode = ParentNode.GetChildNode("STTableSelector");
    if(MyNode != null)
      {
      Column1Index = MyNode.Get("Column1Index", Column1Index);
      Column2Index = MyNode.Get("Column2Index", Column2Index);
      Value2 = MyNode.Get("Value2",Value2);
      Operator = MyNode.Get("Operator", Operator);
      }
    }
  /**
   * Implements STObject.GetProperties.
   *
   * @param	TheSettings	object that stores the settings
   * @exception	Exceptions	thrown from STProperties methods
   */
  public void GetProperties(STProperties TheSettings) throws Exception
    {
    super.GetProperties(TheSettings);
    TheSettings.Add(STTableSelector.class, "Column1Index", Column1Index);
    TheSettings.Add(STTableSelector.class, "Column2Index", Column2Index);
    TheSettings.Add(STTableSelector.class, "Value2", Value2);
    TheSettings.Add(STTableSelector.class, "Operator", Operator);
    }
  /**
   * Implements STObject.SetProperties.
   *
   * @param	TheSettings	object to restore from
   * @exception	Exceptions	thrown from STProperties methods
   */
  public void SetProperties(STProperties TheSettings) throws Exception
    {
    super.SetProperties(TheSettings);
    Column1Index = TheSettings.Get(STTableSelector.class, "Column1Index", Column1Index);
    Column2Index = TheSettings.Get(STTableSelector.class, "Column2Index", Column2Index);
    Value2 = TheSettings.Get(STTableSelector.class, "Value2", Value2);
    Operator = TheSettings.Get(STTableSelector.class, "Operator", Operator);
    }
  /**
   * Adds settings tabs to the settings dialog.
   *
   * @param	TheDialog	STSettingsDialog to add tabs to
   * @exception	Exception	thrown from STSettingsDialog methods
   */
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
    super.AddSettingsPanels(TheDialog);
    TheDialog.AddTabPanel("Settings",new STTableSelectorPanel(),true);
    }
  /**
   * STProcess.GetNumInputs returns 1.
   *
   * @return	the number of STProcess inputs
   */
  public int GetNumInputs()
    {
    return 1;
    }
  /**
   * STProcess.GetInputClasses returns {STTable.class}.
   *
   * @param	Index	of the input
   * @return	an array of input classes
   */
  public Class[] GetInputClasses(int Index) throws Exception
  {
  return new Class[]{STTable.class};
  }
  /**
   * STProcess.GetNumOutputs returns 0.
   */
  public int GetNumOutputs()
    {
    return 0;
    }
  /**
   * STProcess.Process gets the STTable input and clears its selection. For each row, the Column1 value is
   * compared with the Operator to Value2, which is either the constant Value2 or the value of Column2 in
   * the same row. Rows where the comparison holds are selected in the STTable.
   *
   * @exception	Exception	thrown from the STTable or while comparing values
   */
  public void Process() throws Exception
    {
    boolean Result = false;
    STColumn TheSourceColumn1 = null;
    STColumn TheSourceColumn2 = null;
    STTable TheTable = (STTable)GetInput(0);
    // Earlier selections are cleared first, so the selection reflects only this run.
    TheTable.UnselectContents();
    if(Column1Index != -1)
      {
      TheSourceColumn1 = TheTable.GetColumn(Column1Index);
      }
    if(Column2Index != -1)
      {
      TheSourceColumn2 = TheTable.GetColumn(Column2Index);
      }
    // With no Column1 the type defaults to DOUBLE. No row can be compared in that case, so nothing
    // is selected.
    STColumn.COLUMN_TYPE Type1 = STColumn.COLUMN_TYPE.DOUBLE;
    if(TheSourceColumn1 != null)
      {
      Type1 = TheSourceColumn1.GetType();
      }

    // The constant Value2 is used only when no Column2 is set. Otherwise it is replaced row by row
    // with the cell from Column2.
    String TheValue2 = Value2;

    if(TheSourceColumn1 == null)
      {
      return;
      }
    for(int Row = 0; Row < TheTable.GetNumRows(); Row++)
      {
      String TheValue1 = TheSourceColumn1.GetStringCell(Row);
      if(TheSourceColumn2 != null) //column
        {
        TheValue2 = TheSourceColumn2.GetStringCell(Row);
        }

      if(TheValue1.equals("Colorado"))
        {
        int i = 12;
        }
      Result = ApplyOperator(TheValue1, Operator, TheValue2, Type1);
      if(Result)
        {
        // Rows are only ever selected here, never unselected. Deselection relies on the clear done
        // at the start of Process.
        TheTable.SetSelectedRow(Row,true,false);
        }
      }
    }
  /**
   * Set Column1Index.
   *
   * @param	NewColumn1Index	index of the new Column1Index
   *
   */
  public void SetColumn1Index(int NewColumn1Index)
    {
    Column1Index = NewColumn1Index;
    }
  /**
   * Get Column1Index.
   *
   * @return	Column1Index
   *
   */
  public int GetColumn1Index()
    {
    return Column1Index;
    }
  /**
   * Set Column2Index.
   *
   * @param	NewColumn2Index	index of the new Column2Index
   *
   */
  public void SetColumn2Index(int NewColumn2Index)
    {
    Column2Index = NewColumn2Index;
    }
  /**
   * Get Column2Index.
   *
   * @return	Column2Index
   *
   */
  public int GetColumn2Index()
    {
    return Column2Index;
    }
  /**
   * Set Value2.
   *
   * @param	NewValue2	the new Value2
   *
   */
  public void SetValue2(String NewValue2)
    {
    Value2 = NewValue2;
    }
  /**
   * Get Value2.
   *
   * @return	Value2
   *
   */
  public String GetValue2()
    {
    return Value2;
    }
  /**
   * Set Operator.
   *
   * @param	NewOperator	index of the new Operator
   *
   */
  public void SetOperator(int NewOperator)
    {
    Operator = NewOperator;
    }
  /**
   * Get Operator.
   *
   * @return	Operator
   *
   */
  public int GetOperator()
    {
    return Operator;
    }
  }
