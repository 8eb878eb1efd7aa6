/*
 * Evaluates a typed infix equation whose operands are numbers, single-quoted raster layer names
 * and function calls, and produces either one number or a raster. An Evaluator first removes
 * spaces outside quotes. It then parses the text into a chain of Node objects linked by NextNode,
 * with ChildNode sub-chains for parentheses, function operands and tighter-binding operators. It
 * evaluates that chain recursively, carrying a running value from left to right. Each step checks
 * whether its two values are scalars or rasters and calls either the scalar helpers or
 * STCalculator's raster operations; named rasters are looked up in the scene that holds input 0.
 * The settings panel builds the equation from a keypad and from layer and function lists, and its
 * "=" button evaluates at once, while Process evaluates the stored or typed equation and sets a
 * raster result as output 0.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STProcessDataComboBoxItem;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRasterCombiner;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STGUIUtil;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

/*
** The STCalculatorManager2 object allows the user to enter and equation in standard
** infix notation to solve basic to complex mathematical operations: +, -, *, /, 
** exponent, etc.
**
** Valid operators  : multiply {*}
**                    divide   {/}
**                    add      {+}
**                    subtract {-}
**  
** Valid functions : {none}
**                   {abs}
**                   {neg}
**                   {sin}, {cos}, {tan}, {asin}, {acos}, {atan}
**                   {exp}, {nlog}
**                   {power}
**
** Precedence      : First...multiply, divide
**                   Second...add, subtract
**                   
*/

public class STCalculatorManager2 extends STTransformRasterCombiner
{
   /**
    * Pairs a symbol with its double value; GetName and toString both return the symbol, so a list
    * built from these entries shows "e" and "PI" rather than the enum names.
    */
   public enum CONSTANTS
                   {E ("e", Math.E),
                    PI("PI", Math.PI);
                    private String Name = "";
                    private double Value = 0.0;

                    CONSTANTS(String NewName,double NewValue)
                     {
                      Name = NewName;
                      Value = NewValue;
                     }
                    public String GetName()
                     {
                      return(Name);
                     }
                    public String toString()
                     {
                      return(Name);
                     }
                    }

   /**
    * Name is both what the function list shows, through toString, and what GetFunction matches:
    * the typed text up to and including "(" must be a prefix of Name, so "abs(" selects ABS and
    * "power(" selects POWER. Equation is the template that the function list inserts into the
    * pane. NumOperands tells GetFunction how many comma-separated operand chains to read.
    */
   public enum FUNCTIONS
                   {NONE("none",      "none",   "No Function",            1),
                    ABS ("abs(a)",    "abs()",  "Absolute Value",         1),
                    NEG ("neg(a)",    "neg()",  "Negative Value",         1),
                    /**
                     * NOT can be chosen and parsed as a function, but FunctionScalar and
                     * FunctionRaster both throw an explicit "not supported" exception for it.
                     */
                    NOT ("not(a)",    "not()",  "Boolean NOT",            1),
                    SIN ("sin(a)",    "sin()",  "Trigometric Sine",       1),
                    COS ("cos(a)",    "cos()",  "Trigometric Cosine",     1),
                    TAN ("tan(a)",    "tan()",  "Trigometric Tangent",    1),
                    ASIN("asin(a)",   "asin()", "Inverse Sine",           1),
                    ACOS("acos(a)",   "acos()", "Inserse Cosine",         1),
                    ATAN("atan(a)",   "atan()", "Inserse Tangent",        1),
                    EXP ("exp(a)",    "exp()",  "Exponential",            1),
                    NLOG("nlog(a)",   "nlog()", "Natural Log",            1),
                    /**
                     * POWER, MIN and MAX are the two-operand entries: GetFunction reads their
                     * second chain into SecondChildNode, and Function routes the pair to the
                     * two-value helpers, since the one-value helpers have no case for them and
                     * throw.
                     */
                    POWER("power(a,b)","power(,)","Power(a,b)",           2),
                    MIN("min(a,b)","min(,)","Minimum",2),
                    MAX("max(a,b)","max(,)","Maximum",2);


                    private String Name = "";
                    private String Equation = "";
                    private String Description = "";
                    private int NumOperands = 1;

                    FUNCTIONS(String NewName,String NewEquation,String NewDescription,
                              int NewNumOperators)
                     {
                      Name = NewName;
                      Equation = NewEquation;
                      Description = NewDescription;
                      NumOperands = NewNumOperators;
                     }
                    public String GetName()
                     {
                      return(Name);
                     }
                    public String GetEquation()
                     {
                      return(Equation);
                     }
                    public String toString()
                     {
                      return(Name);
                     }
                    public int GetNumOperands()
                     {
                      return(NumOperands);
                     }
                   }
   /**
    * Name is matched literally against the equation text by GetOperator, which keeps the first
    * entry, in declaration order, whose Name prefixes the text. That is why "<=" and ">=" are
    * declared before "<" and ">": otherwise "a<=b" would read as "<" followed by "=b". A lower
    * Precedence binds tighter, so MULTIPLY and DIVIDE at 5 group before ADD and SUBTRACT at 6.
    */
   public enum OPERATORS
                   {ADD ("+",  "Add",                6),
                    SUBTRACT("-","Subtract",          6),
                    MULTIPLY("*","Multiply",          5),
                    DIVIDE("/",  "Divide",            5),
                    /**
                     * For two scalars, ScalarOperation turns each comparison into 1.0 when it
                     * holds and 0.0 when it does not, so a comparison result can feed further
                     * arithmetic, as in ('A'>3)*'A'.
                     */
                    EQUAL("==",  "Equal",             8),
                    NOT_EQUAL("<>","Not Equal",       8),
                    LESS_THAN_OR_EQUAL("<=","Less Than Or Equal", 8),
                    GREATER_THAN_OR_EQUAL(">=","Greater Than Or Equal",8),
                    LESS_THAN("<","Less Than",        8),
                    GREATER_THAN(">","Greater Than",  8),
                    AND("AND","Boolean AND",          10),
                    OR("OR","Boolean OR",             10),
                    NOT("NOT","Boolean NOT",          10);

                    /**
                     * Name is the exact text that GetOperator searches for, case included, so
                     * "AND" must be typed in capitals.
                     */
                    private String Name = "";
                    private String Description = "";
                    private int Precedence = 0;

                    OPERATORS(String NewName,String NewDescription,int NewPrecedence)
                     {
                      Name = NewName;
                      Description = NewDescription;
                      Precedence = NewPrecedence;
                     }
                    public String GetName()
                     {
                      return(Name);
                     }
                    public String toString()
                     {
                      return(Name);
                     }
                    }
   /**
    * The equation text that Execute parses; the "=" button sets it through SetEquation, and
    * Process overwrites it from the pane while the settings panel exists.
    */
   private String TheEquation = null;
   /**
    * The scalar result as text, set after "=" when the equation gives a number and left null when
    * it gives a raster; GetResult returns it to the output box.
    */
   private String TheResult = null;
   /**
    * Set by AddSettingsPanels and cleared by Deallocate; Process reads the pane only while this is
    * non-null, and otherwise it evaluates whatever TheEquation already holds.
    */
   private MySettingsPanel TheSettingsPanel = null;
   /**
    * Keypad key tied to the shared equation pane: a press types the key's label at the caret, or
    * clears the whole pane when the label is "C".
    */
   private class MyButton extends JButton
           {
            private String MyText = null;
            private JTextArea ThePane = null;
            public MyButton(int X,int Y,int W,int H,String TheLabel,JTextArea NewPane)
             {
              setText(TheLabel);
              setBounds(X,Y,W,H);
              // The label is kept in its own field because the listener both compares it with "C"
              // and inserts it as the text to type.
              MyText = TheLabel;
              ThePane = NewPane;
              addActionListener(new STActionListener() 
                                        {public void ActionPerformed(ActionEvent TheEvent)
                                          {if (MyText.equals("C"))
                                            ThePane.setText("");
                                           else   
                                            {
                                             // Deleting the selection first makes a typed key
                                             // replace highlighted text; the caret then sits where
                                             // the selection began, which is where the label is
                                             // inserted.
                                             ThePane.replaceSelection("");
                                             ThePane.insert(MyText, ThePane.getCaretPosition());
                                            }
                                          }});
              }
            }


   /*--------------------------------------------------------------------------
   **
   *    Do operation with a single scalar value on the left with a single
   *    scalar value on the right.
   **
   ------------------------------------------------------------------------*/

   private double ScalarOperation(double CurrentValue,OPERATORS TheOperator,double NextValue)
           throws Exception
    {switch (TheOperator)
             {case ADD      :CurrentValue += NextValue;
                             break;
              case SUBTRACT :CurrentValue -= NextValue;
                             break;
              // Division follows IEEE double rules, so 1/0 gives Infinity and 0/0 gives NaN
              // instead of throwing; those values then flow into any later step.
              case DIVIDE   :CurrentValue /= NextValue;
                             break;
              case MULTIPLY :CurrentValue *= NextValue;
                             break;
              // For example, 2==2 returns 1.0 and 2<1 returns 0.0; the running value is
              // overwritten by the truth value, not by either operand.
              case EQUAL    :
                             if (CurrentValue == NextValue)
                              CurrentValue = 1.0;
                             else
                              CurrentValue = 0.0;
                             break;
              case NOT_EQUAL      :
                             if (CurrentValue != NextValue)
                              CurrentValue = 1.0;
                             else
                              CurrentValue = 0.0;
                             break;
              case LESS_THAN      :
                             if (CurrentValue < NextValue)
                              CurrentValue = 1.0;
                             else
                              CurrentValue = 0.0;
                             break;
              case GREATER_THAN      :
                             if (CurrentValue > NextValue)
                              CurrentValue = 1.0;
                             else
                              CurrentValue = 0.0;
                             break;
              case LESS_THAN_OR_EQUAL     :
                             if (CurrentValue <= NextValue)
                              CurrentValue = 1.0;
                             else
                              CurrentValue = 0.0;
                             break;
              case GREATER_THAN_OR_EQUAL      :
                             if (CurrentValue >= NextValue)
                              CurrentValue = 1.0;
                             else
                              CurrentValue = 0.0;
                             break;
              // Any operator without a case above reaches this point and stops the whole
              // evaluation, because Execute rethrows what it catches.
              default : throw (new Exception("Sorry, unknown calculation"));
              }
      return(CurrentValue);
     }
    
   /*--------------------------------------------------------------------------
   **
   *   Do an operation with a scalar value on the left, a raster on the right.  We
   *   return a raster.
   **
   ------------------------------------------------------------------------*/

   private STRaster ScalarAndRaster(double CurrentValue,OPERATORS TheOperator,
                                    STRaster NextRaster)
           throws Exception
    {STRaster CurrentRaster = null;
     // The scalar is the left operand here. ADD passes the raster first because a sum does not
     // depend on order; every other call passes the scalar first, which keeps the equation's
     // left-to-right order for operations such as 10-'A' or 10/'A'.
     switch (TheOperator)
             {case ADD      :CurrentRaster = STCalculator.Add(NextRaster,CurrentValue);
                             break;
              case SUBTRACT :CurrentRaster = STCalculator.Subtract(CurrentValue,NextRaster);
                             break;
              case DIVIDE   :CurrentRaster = STCalculator.Divide(CurrentValue,NextRaster);
                             break;
              case MULTIPLY :CurrentRaster = STCalculator.Multiply(CurrentValue,NextRaster);
                             break;
              case EQUAL    :CurrentRaster = STCalculator.Equal(CurrentValue,NextRaster);
                             break;
              case NOT_EQUAL      :CurrentRaster = STCalculator.NotEqual(CurrentValue,
                                                                                      NextRaster);
                             break;
              case LESS_THAN      :CurrentRaster = STCalculator.LessThan(CurrentValue,NextRaster);
                             break;
              case GREATER_THAN      :CurrentRaster = STCalculator.GreaterThan(CurrentValue,
                                                                                       NextRaster);
                             break;
              case LESS_THAN_OR_EQUAL     :CurrentRaster = STCalculator.LessThanOrEqual(CurrentValue,
                                                                                               NextRaster);
                             break;
              case GREATER_THAN_OR_EQUAL      :CurrentRaster = STCalculator.GreaterThanOrEqual(CurrentValue,
                                                                                                       NextRaster);
                             break;
              default : throw (new Exception("Sorry, unknown calculation"));
              }
      // The result is whatever raster STCalculator returns for the chosen operation; it stays null
      // only if the switch is left without a case, which the default prevents by throwing.
      return(CurrentRaster);
     }
    
   /*--------------------------------------------------------------------------
   **
   *  Do an operation with a raster on the left, a scalar value on the right.
   *  We return the resulting raster.
   **
   ------------------------------------------------------------------------*/

   private STRaster RasterAndScalar(STRaster CurrentRaster,OPERATORS TheOperator,
                                    double NextValue)
           throws Exception
    {switch (TheOperator)
             {case ADD      :CurrentRaster = STCalculator.Add(CurrentRaster,NextValue);
                             break;
              case SUBTRACT :CurrentRaster = STCalculator.Subtract(CurrentRaster,NextValue);
                             break;
              case DIVIDE   :CurrentRaster = STCalculator.Divide(CurrentRaster,NextValue);
                             break;
              case MULTIPLY :CurrentRaster = STCalculator.Multiply(CurrentRaster,NextValue);
                             break;
              // Each case here passes the raster first and the scalar second, the mirror of
              // ScalarAndRaster, so in 'A'-3 the raster is the left operand and 3 is subtracted
              // from it.
              case EQUAL    :CurrentRaster = STCalculator.Equal(CurrentRaster,NextValue);
                             break;
              case NOT_EQUAL      :CurrentRaster = STCalculator.NotEqual(CurrentRaster,
                                                                                              NextValue);
                             break;
              case LESS_THAN      :CurrentRaster = STCalculator.LessThan(CurrentRaster,NextValue);
                             break;
              case GREATER_THAN      :CurrentRaster = STCalculator.GreaterThan(CurrentRaster,
                                                                                                 NextValue);
                             break;
              case LESS_THAN_OR_EQUAL     :CurrentRaster = STCalculator.LessThanOrEqual(CurrentRaster,
                                                                                                     NextValue);
                             break;
              case GREATER_THAN_OR_EQUAL      :CurrentRaster = 
                     STCalculator.GreaterThanOrEqual(CurrentRaster,NextValue);
                             break;
              default : throw (new Exception("Sorry, unknown calculation"));
              }
      // CurrentRaster is reassigned to the raster that STCalculator returns, and that returned
      // raster is what Operate wraps in a new EquationValue.
      return(CurrentRaster);
     }
    
   /*--------------------------------------------------------------------------
   **
   *   Two rasters acting as operands.  We return the resulting raster.
   **
   ------------------------------------------------------------------------*/

   private STRaster RasterAndRaster(STRaster CurrentRaster,OPERATORS TheOperator,
                                    STRaster NextRaster)
           throws Exception
    {switch (TheOperator)
             {case ADD      :CurrentRaster = STCalculator.Add(CurrentRaster,NextRaster);
                             break;
              case SUBTRACT :CurrentRaster = STCalculator.Subtract(CurrentRaster,NextRaster);
                             break;
              case DIVIDE   :CurrentRaster = STCalculator.Divide(CurrentRaster,NextRaster);
                             break;
              case MULTIPLY :CurrentRaster = STCalculator.Multiply(CurrentRaster,NextRaster);
                             break;
              // Both operands are rasters here; how cells of the two rasters are paired is left
              // entirely to the STCalculator overloads that take two rasters.
              case EQUAL    :CurrentRaster = STCalculator.Equal(CurrentRaster,NextRaster);
                             break;
              case NOT_EQUAL      :CurrentRaster = STCalculator.NotEqual(CurrentRaster,
                                                                                              NextRaster);
                             break;
              case LESS_THAN      :CurrentRaster = STCalculator.LessThan(CurrentRaster,NextRaster);
                             break;
              case GREATER_THAN      :CurrentRaster = STCalculator.GreaterThan(CurrentRaster,
                                                                                                 NextRaster);
                             break;
              case LESS_THAN_OR_EQUAL     :CurrentRaster = STCalculator.LessThanOrEqual(CurrentRaster,
                                                                                                     NextRaster);
                             break;
              case GREATER_THAN_OR_EQUAL      :CurrentRaster = 
                     STCalculator.GreaterThanOrEqual(CurrentRaster,NextRaster);
                             break;
              default : throw (new Exception("Sorry, unknown calculation"));
              }
      // The caller Operate reaches this method only when both the running value and the new value
      // hold rasters.
      return(CurrentRaster);
     }
    
   /*--------------------------------------------------------------------------
   **
   *   Do a function operation on a scalar value.  We return a scalar value.
   **
   ------------------------------------------------------------------------*/

   private double FunctionScalar(FUNCTIONS TheFunction,double NextValue)
           throws Exception
    {switch (TheFunction)
             {case NONE:break;
              case ABS     :NextValue = Math.abs(NextValue);
                            break;
              case NEG     :NextValue = -NextValue;
                            break;
              // Boolean NOT is refused for a single number instead of being given a numeric
              // meaning such as 1.0 for zero.
              case NOT     :throw (new Exception("Sorry, 'NOT' is not supported for scalar values"));
              case SIN     :NextValue = Math.sin(NextValue);
                            break;
              case COS     :NextValue = Math.cos(NextValue);
                            break;
              case TAN     :NextValue = Math.tan(NextValue);
                            break;
              // The inverse sine and cosine return NaN for inputs outside -1 to 1, for example
              // asin(2); no exception is raised.
              case ASIN    :NextValue = Math.asin(NextValue);
                            break;
              case ACOS    :NextValue = Math.acos(NextValue);
                            break;
              case ATAN    :NextValue = Math.atan(NextValue);
                            break;
              case EXP     :NextValue = Math.exp(NextValue);
                            break;
              // Math.log is the natural logarithm: nlog(0) gives negative Infinity and a negative
              // input gives NaN.
              case NLOG    :NextValue = Math.log(NextValue);
                            break;
              // POWER, MIN and MAX reach this point when only one value is supplied, since they
              // are handled only by the two-value helpers.
              default : throw (new Exception("Sorry, unknown calculation"));
             }
      return(NextValue);
     }

   /*--------------------------------------------------------------------------
   **
   *   a function with two scalar values as a parameter
   **
   ------------------------------------------------------------------------*/

   private double FunctionScalarScalar(FUNCTIONS TheFunction,double Parameter1,
                                       double Parameter2)
           throws Exception
    {double NextValue = 0;
     // Only the two-operand functions are valid here; for example power(2,3) returns 8 and
     // min(2,3) returns 2, and a one-operand function throws.
     switch (TheFunction)
             {case POWER    :NextValue = Math.pow(Parameter1,Parameter2);
                             break;
              case MIN      :NextValue = Math.min(Parameter1,Parameter2);
                             break;
              case MAX      :NextValue = Math.max(Parameter1,Parameter2);
                             break;
              default : throw (new Exception("Sorry, unknown calculation"));
             }
      return(NextValue);
     }
    
   /*--------------------------------------------------------------------------
   **
   *   a function with a scalar and raster values as a parameter
   **
   ------------------------------------------------------------------------*/

   private STRaster FunctionScalarRaster(FUNCTIONS TheFunction,double Parameter1,
                                         STRaster Parameter2)
           throws Exception
    {STRaster CurrentRaster = null;
     // The scalar stays the first argument, so power(2,'A') reaches STCalculator.Power with the
     // base 2 first and the raster as exponent.
     switch (TheFunction)
             {case POWER    :CurrentRaster = STCalculator.Power(Parameter1,Parameter2);
                             break;
              case MIN      :CurrentRaster = STCalculator.Min(Parameter1,Parameter2);
                             break;
              case MAX      :CurrentRaster = STCalculator.Max(Parameter1,Parameter2);
                             break;
              default : throw (new Exception("Sorry, unknown calculation"));
             }
      return(CurrentRaster);
     }
    
   /*--------------------------------------------------------------------------
   **
   *   Do a function operation on a raster.  We return the resulting raster.
   **
   ------------------------------------------------------------------------*/

   private STRaster FunctionRaster(FUNCTIONS TheFunction,STRaster NextRaster)
           throws Exception
    {switch (TheFunction)
             {case NONE:break;
              case ABS     :NextRaster = STCalculator.Absolute(NextRaster);
                            break;
              // Negation of a raster is done as multiplication by -1.0, so it uses the same
              // STCalculator path as the "*" operator.
              case NEG     :NextRaster = STCalculator.Multiply(NextRaster,-1.0);
                            break;
              case NOT     :throw (new Exception("Sorry, 'NOT' is not supported"));
              case SIN     :NextRaster = STCalculator.Sin(NextRaster);
                            break;
              case COS     :NextRaster = STCalculator.Cos(NextRaster);
                            break;
              case TAN     :NextRaster = STCalculator.Tan(NextRaster);
                            break;
              case ASIN    :NextRaster = STCalculator.ArcSin(NextRaster);
                            break;
              case ACOS    :NextRaster = STCalculator.ArcCos(NextRaster);
                            break;
              case ATAN    :NextRaster = STCalculator.ArcTan(NextRaster);
                            break;
              case EXP     :NextRaster = STCalculator.Exp(NextRaster);
                            break;
              // The raster version of nlog, matching FunctionScalar's use of Math.log for a single
              // number.
              case NLOG    :NextRaster = STCalculator.Log(NextRaster);
                            break;
              default : throw (new Exception("Sorry, unknown calculation"));
             }
      return(NextRaster);
     }
    
   /*--------------------------------------------------------------------------
   **
   *   a function with raster and scalar values as a parameter
   **
   ------------------------------------------------------------------------*/

   private STRaster FunctionRasterScalar(FUNCTIONS TheFunction,STRaster Param1,
                                         double Param2)
           throws Exception
    {STRaster NextRaster = null;
     // The raster stays the first argument, so power('A',2) reaches STCalculator.Power with the
     // raster as base and 2 as exponent.
     switch (TheFunction)
             {case POWER    :NextRaster = STCalculator.Power(Param1,Param2);
                             break;
              case MIN      :NextRaster = STCalculator.Min(Param1,Param2);
                             break;
              case MAX      :NextRaster = STCalculator.Max(Param1,Param2);
                             break;
              default : throw (new Exception("Sorry, unknown calculation"));
             }
      return(NextRaster);
     }
    
   /*--------------------------------------------------------------------------
   **
   *   a function with two raster values as a parameter
   **
   ------------------------------------------------------------------------*/

   private STRaster FunctionRasterRaster(FUNCTIONS TheFunction,
                                         STRaster Param1,
                                         STRaster Param2)
           throws Exception
    {STRaster NextRaster = null;
     // Both arguments are rasters, for example max('A','B'), and the pairing of their cells is
     // left to STCalculator.
     switch (TheFunction)
             {case POWER    :NextRaster = STCalculator.Power(Param1,Param2);
                             break;
              case MIN      :NextRaster = STCalculator.Min(Param1,Param2);
                             break;
              case MAX      :NextRaster = STCalculator.Max(Param1,Param2);
                             break;
              default : throw (new Exception("Sorry, unknown calculation"));
             }
      return(NextRaster);
     }


   /**
    * A node's Type is printed only by Dump; Execute decides what to do from ChildNode, TheFunction
    * and OperandRasterName instead.
    */
   public enum NODE_TYPE{UNKONWN,EQUATION,PARENTHETICAL,FUNCTION};
   /**
    * Parse-tree node. NextNode continues the same chain, ChildNode holds a sub-chain evaluated
    * first, and TheOperator joins this node to NextNode. OperandRasterName, when not null, takes
    * the place of OperandValue. TheFunction, when not null, is applied to the ChildNode chain's
    * value and, for a two-operand function, the SecondChildNode chain's value.
    */
   private class Node
           {NODE_TYPE Type = NODE_TYPE.UNKONWN;
            Node NextNode = null;
            Node ChildNode = null;
            Node SecondChildNode = null;
            FUNCTIONS TheFunction = null;
            OPERATORS TheOperator = null;
            double OperandValue = 0;
            String OperandRasterName = null;
            /**
             * Used for debugging: shows the node's operand, either the raster name or the number,
             * followed by the operator that links it to the next node.
             */
            public String toString()
             {String Result = "";
              if (OperandRasterName != null)
               Result += OperandRasterName;
              else
               Result += OperandValue;
              if (TheOperator != null)
               Result += TheOperator.toString();
              return(Result);
             }
            }
    
   /**
    * Result of evaluating a node or a chain: it counts as a raster whenever CurrentRaster is
    * non-null, and otherwise CurrentDouble is the value.
    */
   private class EquationValue
           {double CurrentDouble = 0.0;
            STRaster CurrentRaster = null;
            public String toString()
             {String Result = "";
              if (CurrentRaster != null)
               Result += CurrentRaster.GetName();
              else
               Result += CurrentDouble;
              return(Result);
             }
            }

   /**
    * Holds one parse tree and evaluates it. FirstNode is the root that Execute starts from when it
    * is given no node, so each equation needs a fresh Evaluator, as Execute() provides.
    */
   private class Evaluator
           {private Node FirstNode = null;

            private char GetChar(String Subequation,int EndIndex)
             {char TheChar;
              if (EndIndex < Subequation.length())
               TheChar = Subequation.charAt(EndIndex);
              else 
               TheChar = '\uffff';
              return(TheChar);
             }
            /**
             * A lowercase first letter marks a function call. An empty string makes charAt throw
             * StringIndexOutOfBoundsException, which is how an empty equation or a trailing
             * operator such as "3+" fails.
             */
            private boolean HasFunction(String Subequation)
                    throws Exception
             {char TheChar = Subequation.charAt(0);
              boolean HaveFunction = false;
              if ((TheChar >= 'a') && (TheChar <= 'z'))
               HaveFunction = true;
              return(HaveFunction);
             }

            /**
             * Reads the operator at the start of the text and stores it on NewNode, so the
             * operator always belongs to the node on its left. For example, "*4" sets MULTIPLY and
             * returns "4".
             */
            private String GetOperator(String Subequation,Node NewNode)
                    throws Exception
             {boolean Found = false;
              for (int i = 0;i < OPERATORS.values().length;i++)
               {if (!Found)
                 {OPERATORS TheOperator = OPERATORS.values()[i];
                  if (Subequation.startsWith(TheOperator.Name))
                   {Found = true;
                    NewNode.TheOperator = TheOperator;
                    Subequation = Subequation.substring(TheOperator.Name.length());
                    Subequation = Subequation.trim();
                   }
                 }
               }
              // Reached when text follows an operand but starts with no known operator, as in
              // 2'A', where the remainder 'A' is reported in the message.
              if (!Found)
               throw(new Exception("Sorry, could not find the operator at "+Subequation));
              return(Subequation);
             }

            /**
             * Expects the text to begin with a single quote and takes everything up to the next
             * single quote as the layer name, trimmed. For example, "' Elevation '*2" gives the
             * name "Elevation" and returns "*2".
             */
            private String GetRasterName(String Subequation,Node NewNode)
                    throws Exception
             {int EndIndex = Subequation.indexOf("'",1);
              if (EndIndex == -1)
               throw(new Exception("Sorry, the raster name is not termainted"));
              NewNode.OperandRasterName = Subequation.substring(1,EndIndex);
              NewNode.OperandRasterName = NewNode.OperandRasterName.trim();
              Subequation = Subequation.substring(EndIndex+1);
              Subequation = Subequation.trim();
              return(Subequation);
             }

            /**
             * A leading '-' counts as the start of a number, so "-3" and "2*-3" read negative
             * literals. A minus after an operand never gets here, because GetOperator reads it as
             * SUBTRACT first.
             */
            private boolean HasNumeric(String Subequation)
                    throws Exception
             {char TheChar = Subequation.charAt(0);
              boolean HaveNumeric = false;
              if (TheChar == '-')
               HaveNumeric = true;
              if (((TheChar >= '0') && (TheChar <= '9')) ||
                   (TheChar == '.'))
               HaveNumeric = true;
              return(HaveNumeric);
             }

            /**
             * Collects the longest run of digits and dots after an optional '-'. For example,
             * "-2.5*x" sets OperandValue to -2.5 and returns "*x". A '-' with no digit or '.'
             * after it is consumed and leaves the value at 0.
             */
            private String GetNumeric(String Subequation,Node NewNode)
                    throws Exception
             {char TheChar = Subequation.charAt(0);
              boolean HaveNegative = false;
              if (TheChar == '-')
               {HaveNegative = true;
                Subequation = Subequation.substring(1);
                Subequation = Subequation.trim();
                TheChar = GetChar(Subequation,0);
               }
              if (((TheChar >= '0') && (TheChar <= '9')) ||
                   (TheChar == '.'))
               {String TheNumber = "";
                int EndIndex = 0;
                while (((TheChar >= '0') && (TheChar <= '9')) ||
                        (TheChar == '.'))
                 {TheNumber += TheChar;
                  EndIndex++;
                  TheChar = GetChar(Subequation,EndIndex);
                 }
                NewNode.OperandValue = STStringUtil.ParseDouble(TheNumber,false);
                // The digits are parsed without their sign, and the sign is applied afterwards.
                if (HaveNegative)
                 NewNode.OperandValue = -NewNode.OperandValue;
                Subequation = Subequation.substring(EndIndex);
                Subequation = Subequation.trim();
               }
              return(Subequation);
             }

            /**
             * Reads a function name, such as "abs" or "power", and its operands in parentheses,
             * separated by commas. Each operand is parsed as its own chain: the first becomes the
             * node's ChildNode and a second one its SecondChildNode.
             */
            private String GetFunction(String Subequation,Node NewNode)
                    throws Exception
             {int EndIndex = Subequation.indexOf("(");
              // EndIndex points at the first "(", so the compared text is, for example, "power(".
              // With no "(" the loop never runs and the lookup fails, and "none" cannot match
              // because its Name has no "(".
              for (int i = 0;(EndIndex != -1) && (i < FUNCTIONS.values().length);i++)
               if (FUNCTIONS.values()[i].Name.startsWith(Subequation.substring(0,EndIndex+1)))
                NewNode.TheFunction = FUNCTIONS.values()[i];
              if (NewNode.TheFunction == null)
               throw(new Exception("Sorry, could not find the function at "+Subequation));
              // On the first pass the substring drops the "(", and on later passes it drops the
              // "," left by the previous operand, because EndIndex is reset to 0 at the end of
              // each pass.
              for (int i = 0;i < NewNode.TheFunction.NumOperands;i++)
               {Subequation = Subequation.substring(EndIndex+1);
                Subequation = Subequation.trim();
                Node ChildNode = new Node();
                // The new node only serves as the link point: ParseSubequation attaches the parsed
                // chain to its NextNode, which is kept while the node itself is dropped.
                Subequation = ParseSubequation(Subequation,ChildNode);
                if (i == 0)
                 NewNode.ChildNode = ChildNode.NextNode;
                else
                 NewNode.SecondChildNode = ChildNode.NextNode;
                // Rejects an empty operand, as in "abs()", and a wrong separator: "power(2)" fails
                // because a "," is needed after the first operand, and "abs(2,3)" fails because
                // ")" is needed after its only one.
                if ((ChildNode.NextNode == null) ||
                    !Subequation.startsWith((i+1 < NewNode.TheFunction.NumOperands) ? "," : ")"))
                 throw(new Exception("Sorry, the function is missing an operand at: "+Subequation));
                // After this reset, the next pass's substring(1) drops exactly the "," that the
                // check above confirmed.
                EndIndex = 0;
               }
              // Drops the closing ")" that the last operand check confirmed, so the caller
              // continues at whatever follows the call.
              Subequation = Subequation.substring(1);
              Subequation = Subequation.trim();
              return(Subequation);
             }

            /**
             * Reads one operand, then an optional operator, then calls itself for the rest of the
             * chain and returns the text not yet consumed. CurrentNode is the node that the new
             * one is linked after; Parse's first call passes null because the first node becomes
             * FirstNode instead. For example, "2*3+4" gives the chain 2(*) to 3(+) to 4.
             */
            private String ParseSubequation(String Subequation,Node CurrentNode)
                    throws Exception
             {Node NewNode = null;
              // A group is parsed into its own chain through a placeholder node; that chain
              // becomes the group's ChildNode, and a matching ")" must follow it.
              if (Subequation.startsWith("("))
               {Subequation = Subequation.substring(1);
                Subequation = Subequation.trim();
                NewNode = new Node();
                NewNode.Type = NODE_TYPE.PARENTHETICAL;
                // FirstNode must be set before the inner chain is parsed: otherwise the first
                // inner node would become FirstNode and take the first-node branch, which does not
                // link it to the placeholder.
                if (FirstNode == null)
                 FirstNode = NewNode;
                Node ChildNode = new Node();
                NewNode.Type = NODE_TYPE.EQUATION;
                Subequation = ParseSubequation(Subequation,ChildNode);
                NewNode.ChildNode = ChildNode.NextNode;
                if (!Subequation.startsWith(")"))
                 throw (new Exception("Sorry, there is a missing parenthesis at: "+Subequation));
                Subequation = Subequation.substring(1);
                Subequation = Subequation.trim();
               }
              else if (Subequation.startsWith("'"))
               {NewNode = new Node();
                NewNode.Type = NODE_TYPE.EQUATION;
                Subequation = GetRasterName(Subequation,NewNode);
               }
              else if (HasFunction(Subequation))
               {NewNode = new Node();
                NewNode.Type = NODE_TYPE.FUNCTION;
                // As with a group, FirstNode is claimed before the operands are parsed, so the
                // operands' nodes link to GetFunction's placeholders instead of becoming the root.
                if (FirstNode == null)
                 FirstNode = NewNode;
                Subequation = GetFunction(Subequation,NewNode);
               }
              else if (HasNumeric(Subequation))
               {NewNode = new Node();
                NewNode.Type = NODE_TYPE.EQUATION;
                Subequation = GetNumeric(Subequation,NewNode);
               }
              // A ")", or a "," between a function's operands, ends the current chain. The new node
              // is linked without reading an operator, so the caller that opened the parenthesis
              // or the function can consume the ")" or ",".
              if (Subequation.startsWith(")") || Subequation.startsWith(","))
               {CurrentNode.NextNode = NewNode;
               }
              else
               {if (Subequation.length() > 0)
                 Subequation = GetOperator(Subequation,NewNode);
                if (NewNode != null)
                 {// A leading parenthetical has already been made the first node
                  if ((FirstNode == null) || (FirstNode == NewNode))
                   {FirstNode = NewNode;
                    // The rest of the equation is parsed with this node as CurrentNode, so the
                    // next operand links after it.
                    if (NewNode.TheOperator != null)
                     Subequation = ParseSubequation(Subequation,NewNode);
                   }
                  else
                   {if (NewNode.TheOperator != null)
                     {if ((CurrentNode.TheOperator != null) &&
                          (NewNode.TheOperator.Precedence < CurrentNode.TheOperator.Precedence))
                       {CurrentNode.NextNode = NewNode;
                        // The child starts as a copy of the new node's operand, operator, group
                        // chain and function. The new node's own operator is then read again
                        // after the child chain returns, so the chain can continue at the outer
                        // level.
                        Node ChildNode = new Node();
                        ChildNode.Type = NODE_TYPE.EQUATION;
                        ChildNode.OperandValue = NewNode.OperandValue;
                        ChildNode.TheOperator = NewNode.TheOperator;
                        ChildNode.OperandRasterName = NewNode.OperandRasterName;
                        ChildNode.ChildNode = NewNode.ChildNode;
                        ChildNode.SecondChildNode = NewNode.SecondChildNode;
                        ChildNode.TheFunction = NewNode.TheFunction;
                        // Without this, Execute would apply the function again to the whole
                        // sub-chain's result; for "2+sin(x)*4" that would be sin(sin(x)*4) instead
                        // of sin(x)*4.
                        NewNode.TheFunction = null;
                        NewNode.ChildNode = ChildNode;
                        Subequation = ParseSubequation(Subequation,ChildNode);
                        if (!Subequation.equals("") && !Subequation.startsWith(")") && !Subequation.startsWith(","))
                         Subequation = GetOperator(Subequation,NewNode);
                       }
                      else
                       {CurrentNode.NextNode = NewNode;
                        Subequation = ParseSubequation(Subequation,NewNode);
                       }
                     }
                    else
                     CurrentNode.NextNode = NewNode;
                   }
                 }
               }
              return(Subequation);
             }
            /**
             * Removes every space outside quotes, and both ' and " switch the quote state. For
             * example, "2 * 'My Layer'" becomes "2*'My Layer'", which keeps the space inside the
             * layer name while "2 * 3" parses the same as "2*3".
             */
            private void Parse(String TheEquation)
                    throws Exception
             {String Temp = TheEquation;
              TheEquation = "";
              boolean InQuote = false;
              for (int i = 0;i < Temp.length();i++)
               {char TheChar = Temp.charAt(i);
                if ((TheChar == '\'') || (TheChar == '\"'))
                 {if (InQuote)
                   InQuote = false;
                  else
                   InQuote = true;
                 }
                if (InQuote)
                 TheEquation += TheChar;
                else                 
                 if (TheChar != ' ')
                  TheEquation += TheChar;
               }
              ParseSubequation(TheEquation,null);
             }
            /**
             * Renders a node as an HTML list item with its type, operand and operator, places its
             * ChildNode chain in a nested list, and then renders the nodes that follow it through
             * NextNode.
             */
            private String Dump(Node TheNode)
                    throws Exception
             {String TheHTML = "";
              TheHTML += "<li>\n"+TheNode.Type+": ";
              if (TheNode.OperandRasterName != null)
               TheHTML += TheNode.OperandRasterName;
              else
               TheHTML += TheNode.OperandValue;
              if (TheNode.TheOperator != null)
               TheHTML += " "+TheNode.TheOperator;
              TheHTML += "</li>\n";
              if (TheNode.ChildNode != null)
               {TheHTML += "<ul>\n";
                TheHTML += Dump(TheNode.ChildNode);
                TheHTML += "</ul>\n";
               }
              while (TheNode.NextNode != null)
               {TheNode = TheNode.NextNode;
                TheHTML += Dump(TheNode);
               }
              return(TheHTML);
             }
            /**
             * Writes the parse tree rooted at FirstNode as an HTML page to a fixed file path
             * through STFileText, so a parse can be inspected in a browser.
             */
            private void Dump()
                    throws Exception
             {String TheHTML = "<!DOCTYPE html>\n"+
                               "<html>\n"+
                               "<head>\n"+
                               "<title></title>\n"+
                               "</head>\n"+
                               "<body>\n";
              if (FirstNode != null)
               {TheHTML += "<ul>\n";
                TheHTML += Dump(FirstNode);
                TheHTML += "</ul>\n";
               }
              TheHTML += "</body>\n"+
                         "</html>";
              STFileText.SaveString("C:/Temp/EquationTree.html",TheHTML);
             }
            /**
             * The result is a scalar only when both values are scalars; any raster on either side
             * makes the result a raster, and the helper is chosen by which side holds it. For
             * example, 10-'A' goes to ScalarAndRaster with 10 on the left.
             */
            private EquationValue Operate(EquationValue PreviousValue,OPERATORS TheOperator,EquationValue CurrentValue)
                    throws Exception
             {EquationValue NewValue = null;
              if ((PreviousValue.CurrentRaster == null) && (CurrentValue.CurrentRaster == null)) 
               {double Value = ScalarOperation(PreviousValue.CurrentDouble,TheOperator,CurrentValue.CurrentDouble);
                NewValue = new EquationValue();
                NewValue.CurrentDouble = Value;
               }
              else
               {STRaster Value = null;
                if ((PreviousValue.CurrentRaster != null) && (CurrentValue.CurrentRaster != null)) 
                 Value = RasterAndRaster(PreviousValue.CurrentRaster,TheOperator,CurrentValue.CurrentRaster);
                else if ((PreviousValue.CurrentRaster != null) && (CurrentValue.CurrentRaster == null)) 
                 Value = RasterAndScalar(PreviousValue.CurrentRaster,TheOperator,CurrentValue.CurrentDouble);
                else if ((PreviousValue.CurrentRaster == null) && (CurrentValue.CurrentRaster != null)) 
                 Value = ScalarAndRaster(PreviousValue.CurrentDouble,TheOperator,CurrentValue.CurrentRaster);
                NewValue = new EquationValue();
                NewValue.CurrentRaster = Value;
               }
              return(NewValue);
             }
            /**
             * Applies a function to its operand's value, or to both values for POWER, MIN and MAX.
             * The result is a raster if either value is one.
             */
            private EquationValue Function(FUNCTIONS TheFunction,EquationValue FirstValue,EquationValue SecondValue)
                    throws Exception
             {EquationValue NewValue = new EquationValue();
              if (SecondValue == null)
               {if (FirstValue.CurrentRaster == null)
                 NewValue.CurrentDouble = FunctionScalar(TheFunction,FirstValue.CurrentDouble);
                else
                 NewValue.CurrentRaster = FunctionRaster(TheFunction,FirstValue.CurrentRaster);
               }
              else if ((FirstValue.CurrentRaster == null) && (SecondValue.CurrentRaster == null))
               NewValue.CurrentDouble = FunctionScalarScalar(TheFunction,FirstValue.CurrentDouble,SecondValue.CurrentDouble);
              else if (SecondValue.CurrentRaster == null)
               NewValue.CurrentRaster = FunctionRasterScalar(TheFunction,FirstValue.CurrentRaster,SecondValue.CurrentDouble);
              else if (FirstValue.CurrentRaster == null)
               NewValue.CurrentRaster = FunctionScalarRaster(TheFunction,FirstValue.CurrentDouble,SecondValue.CurrentRaster);
              else
               NewValue.CurrentRaster = FunctionRasterRaster(TheFunction,FirstValue.CurrentRaster,SecondValue.CurrentRaster);
              return(NewValue);
             }
            /**
             * Looks the name up among the contents of the scene that holds input 0, so any layer
             * in that scene can be named, not only the inputs. The layer is locked only while its
             * raster is read. It returns null when no content has that name, and a match that is
             * not an STLayerRaster makes the cast throw ClassCastException.
             */
            private STRaster GetRasterFromName(String Name)
                    throws Exception
             {STRaster Result = null;
              STLayer TheLayer = (STLayer)GetInput(0);
              STScene TheScene = (STScene)TheLayer.GetParent();
              STLayerRaster TheRasterLayer = (STLayerRaster)TheScene.LockContent(Name, 0, false);
              if (TheRasterLayer != null)
               {if (TheRasterLayer != null)
                 Result = TheRasterLayer.GetRaster();
                TheRasterLayer.Unlock(false);
               }
              return(Result);
             }
            public void UnlockCurrentValue(EquationValue CurrentValue)
                    throws Exception
             {if (CurrentValue.CurrentRaster != null)
               {STLayer layer = (STLayer)CurrentValue.CurrentRaster.GetParent();
               }
             }
            /**
             * Evaluates CurrentNode and everything after it in its chain. PreviousValue is the
             * running value built so far, and PreviousNode is the node whose operator joins that
             * value to this node's value. Starting with three nulls evaluates the whole tree from
             * FirstNode.
             */
            private EquationValue Execute(Node PreviousNode,EquationValue PreviousValue,Node CurrentNode)
                    throws Exception
             {EquationValue CurrentValue = null;
              try
               {if (CurrentNode == null)
                 {CurrentNode = FirstNode;
                  CurrentValue = new EquationValue();
                  CurrentValue.CurrentDouble = CurrentNode.OperandValue;
                  CurrentValue.CurrentRaster = GetRasterFromName(CurrentNode.OperandRasterName);
                 }
                if (CurrentNode.ChildNode != null)
                 {if (CurrentValue != null) // null for a later node, whose value is not read yet
                   UnlockCurrentValue(CurrentValue);
                  CurrentValue = Execute(null,null,CurrentNode.ChildNode);
                 }
                // A function then takes the value of its first operand chain, and of its second
                if (CurrentNode.TheFunction != null)
                 CurrentValue = Function(CurrentNode.TheFunction,CurrentValue,
                                         (CurrentNode.SecondChildNode != null) ? Execute(null,null,CurrentNode.SecondChildNode) : null);
                // A plain operand node has no child chain or function, so its value comes from its
                // raster name if it has one, and otherwise from its number.
                if (CurrentValue == null)
                 {CurrentValue = new EquationValue();
                  CurrentValue.CurrentDouble = CurrentNode.OperandValue;
                  CurrentValue.CurrentRaster = GetRasterFromName(CurrentNode.OperandRasterName);
                 }
                // The operator sits on the node to the left, so PreviousNode's operator combines
                // the running value with this node's value. For "2*3", the node for 3 receives 2
                // and MULTIPLY and produces 6.
                if (PreviousNode != null)
                 {EquationValue NewValue = Operate(PreviousValue,PreviousNode.TheOperator,CurrentValue);
                  UnlockCurrentValue(CurrentValue);
                  CurrentValue = NewValue;
                 }
                // The combined value is passed down the chain, and the value that returns from the
                // last node becomes this call's result, so each call returns the total of the
                // whole remaining chain.
                if (CurrentNode.NextNode != null)
                 {EquationValue NewValue = Execute(CurrentNode,CurrentValue,CurrentNode.NextNode);
                  UnlockCurrentValue(CurrentValue);
                  CurrentValue = NewValue;
                 }
               }
              catch (Exception e)
               {if (CurrentValue != null)
                 {UnlockCurrentValue(CurrentValue);
                  CurrentValue = null;
                 }
                throw(e);
               }
              return(CurrentValue);
             }
           };
   /******************************************************************/
   /*                 My Settings Panel Class                        */
   /******************************************************************/

   private class MySettingsPanel extends STControlPanel
           {private static final int KEY_WIDTH = 42;
            private static final int HEIGHT = 42;
            private static final int SPACING = 5;
            private static final int THING_TOP = 230;
            private static final int THING_LEFT = 10;
            private static final int THING_WIDTH = 60;
            private static final int NUMERIC_LEFT = 300;
            private static final int FUNCTION_X = 100;
            private static final int FUNCTION_WIDTH = 90;
            private static final int INPUT_LEFT = 210;
            private static final int INPUT_WIDTH = 200;
            private static final int VERTICAL_SPACING = 40;
            private JComboBox TheFunctionComboBox = null;
            private JComboBox TheOperand1Layer = null;
            private JTextArea ThePane = null;
            private STOutputControl TheOutputBox = null;
            private int LastTop = 0;
            public MySettingsPanel()
             {
             }
            /**
             * Builds the controls from top to bottom, moving a running vertical position down
             * after each row. It must run before the buttons can be used, because every button
             * writes into ThePane.
             */
            public void SetSettingsToUI()
                    throws Exception
             {int LastTop = 10;
              JLabel TheLabel = STGUIUtil.NewLabel(THING_LEFT, LastTop, 200, 20, "Input: ");
              add(TheLabel);
              TheOperand1Layer = new JComboBox();
              TheOperand1Layer.setBounds(INPUT_LEFT, LastTop,INPUT_WIDTH, 20);
              add(TheOperand1Layer);
              SetupInputComboBox(0,TheOperand1Layer);
              TheOperand1Layer.setEnabled(true);
              TheOperand1Layer.setEditable(false);
              // Picking a layer types its name wrapped in single quotes, the exact form
              // GetRasterName reads. The leading space is dropped by Parse, since it lies outside
              // the quotes.
              TheOperand1Layer.addActionListener(new STActionListener() 
                                        {public void ActionPerformed(ActionEvent TheEvent)
                                          {STProcessDataComboBoxItem TheSelected =  
                                                                    (STProcessDataComboBoxItem)TheOperand1Layer.getSelectedItem();
                                           STContent TheContent = TheSelected.GetContent();
                                           String Text = " '"+TheContent.GetName()+"'";
                                           ThePane.replaceSelection("");
                                           ThePane.insert(Text, ThePane.getCaretPosition());
                                          }
                                       });
              // The input row sits at 10, the pane starts at 50 and is 100 high, and the function
              // row is at 50+100+40=190.
              LastTop += VERTICAL_SPACING;
              int PANE_HEIGHT = 100;
              ThePane  = STGUIUtil.NewTextArea(10, LastTop, 500, PANE_HEIGHT, "");
              ThePane.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
              add(ThePane);
              LastTop +=  PANE_HEIGHT+VERTICAL_SPACING;
              JLabel FunctionLabel = STGUIUtil.NewLabel(THING_LEFT, LastTop,THING_WIDTH, 20, "Function:");
              add(FunctionLabel);
              TheFunctionComboBox = new JComboBox();
              // The list holds every FUNCTIONS entry and shows each by its Name, such as
              // "power(a,b)", through toString.
              TheFunctionComboBox.setModel(new DefaultComboBoxModel(FUNCTIONS.values()));
              TheFunctionComboBox.setBounds(FUNCTION_X, LastTop, FUNCTION_WIDTH, 20);
              add(TheFunctionComboBox);
              TheFunctionComboBox.addActionListener(new STActionListener() 
                                         {public void ActionPerformed(ActionEvent TheEvent)
                                           {FUNCTIONS TheFunction = (FUNCTIONS)TheFunctionComboBox.getSelectedItem();
                                            String Text = " "+TheFunction.Equation;
                                            ThePane.replaceSelection("");
                                            ThePane.insert(Text, ThePane.getCaretPosition());
                                            ThePane.setText(Text);
                                           }});
              MyButton TheButton = null;
              // The keypad's top row aligns with the function row at 190, and each row is
              // HEIGHT+SPACING=47 lower than the one above.
              int MyTop = LastTop;
              TheButton = new MyButton(NUMERIC_LEFT,MyTop,KEY_WIDTH,HEIGHT,"C",ThePane);
              add(TheButton);
              TheButton = new MyButton(NUMERIC_LEFT+KEY_WIDTH+SPACING,MyTop,KEY_WIDTH,HEIGHT,"/",ThePane);
              add(TheButton);
              TheButton = new MyButton(NUMERIC_LEFT+(KEY_WIDTH+SPACING)*2,MyTop,KEY_WIDTH,HEIGHT,"*",ThePane);
              add(TheButton);
              TheButton = new MyButton(NUMERIC_LEFT+(KEY_WIDTH+SPACING)*3,MyTop,KEY_WIDTH,HEIGHT,"-",ThePane);
              add(TheButton);
              MyTop += HEIGHT+SPACING;
              TheButton = new MyButton(NUMERIC_LEFT,MyTop,KEY_WIDTH,HEIGHT,"7",ThePane);
              add(TheButton);
              TheButton = new MyButton(NUMERIC_LEFT+KEY_WIDTH+SPACING,MyTop,KEY_WIDTH,HEIGHT,"8",ThePane);
              add(TheButton);
              TheButton = new MyButton(NUMERIC_LEFT+(KEY_WIDTH+SPACING)*2,MyTop,KEY_WIDTH,HEIGHT,"9",ThePane);
              add(TheButton);
              // The "+" key spans two rows: its height is 42*2+5=89, so it covers the 7-8-9 and
              // 4-5-6 rows.
              TheButton = new MyButton(NUMERIC_LEFT+(KEY_WIDTH+SPACING)*3,MyTop,KEY_WIDTH,HEIGHT*2+SPACING,"+",ThePane);
              add(TheButton);
              MyTop += HEIGHT+SPACING;
              TheButton = new MyButton(NUMERIC_LEFT,MyTop,KEY_WIDTH,HEIGHT,"4",ThePane);
              add(TheButton);
              TheButton = new MyButton(NUMERIC_LEFT+KEY_WIDTH+SPACING,MyTop,KEY_WIDTH,HEIGHT,"5",ThePane);
              add(TheButton);
              TheButton = new MyButton(NUMERIC_LEFT+(KEY_WIDTH+SPACING)*2,MyTop,KEY_WIDTH,HEIGHT,"6",ThePane);
              add(TheButton);
              MyTop += HEIGHT+SPACING;
              TheButton = new MyButton(NUMERIC_LEFT,MyTop,KEY_WIDTH,HEIGHT,"1",ThePane);
              add(TheButton);
              TheButton = new MyButton(NUMERIC_LEFT+KEY_WIDTH+SPACING,MyTop,KEY_WIDTH,HEIGHT,"2",ThePane);
              add(TheButton);
              TheButton = new MyButton(NUMERIC_LEFT+(KEY_WIDTH+SPACING)*2,MyTop,KEY_WIDTH,HEIGHT,"3",ThePane);
              add(TheButton);
              final JButton TheEqualsButton = STGUIUtil.NewButton(NUMERIC_LEFT+(KEY_WIDTH+SPACING)*3,MyTop,KEY_WIDTH, HEIGHT*2+SPACING,"=");
              add(TheEqualsButton);
              // Pressing "=" evaluates the pane's text immediately and shows the result without
              // running Process; any parse or evaluation error is reported through STReport and
              // leaves the previous output in place.
              TheEqualsButton.addActionListener(new STActionListener() 
                                        {public void ActionPerformed(ActionEvent TheEvent)
                                           {try
                                             {SetEquation(ThePane.getText());
                                              EquationValue TheValue = Execute();
                                              TheResult = null;
                                              // A raster result is not set as output 0 here. It is
                                              // wrapped in a new STLayerRaster and inserted at the
                                              // start of the scene that holds input 0.
                                              if (TheValue.CurrentRaster != null)
                                               {STLayerRaster TheLayer = new STLayerRaster();
                                                TheLayer.SetRaster(TheValue.CurrentRaster);
                                                STContent TheInput = GetInput(0);
                                                STScene TheHost = (STScene)TheInput.GetParent();
                                                TheHost.InsertContentAtStart(TheLayer);
                                               }
                                              else
                                               TheResult = Double.toString(TheValue.CurrentDouble);
                                              TheOutputBox.SetText(GetResult());
                                             }
                                            catch (Exception e)
                                              {STReport.Error(e);
                                              }
                                           }});
              MyTop += HEIGHT+SPACING;
              TheButton = new MyButton(NUMERIC_LEFT,MyTop,KEY_WIDTH*2+SPACING,HEIGHT,"0",ThePane);
              add(TheButton);
              TheButton = new MyButton(NUMERIC_LEFT+(KEY_WIDTH+SPACING)*2,MyTop,KEY_WIDTH,HEIGHT,".",ThePane);
              add(TheButton);
              // The comparison, boolean and parenthesis keys form three columns at x 10, 75 and
              // 140, starting at THING_TOP 230, with rows 47 apart.
              MyTop = THING_TOP;
              TheButton = new MyButton(THING_LEFT,MyTop,THING_WIDTH,HEIGHT,"AND",ThePane);
              add(TheButton);
              TheButton = new MyButton(THING_LEFT+THING_WIDTH+SPACING,MyTop,THING_WIDTH,HEIGHT,"<",ThePane);
              add(TheButton);
              TheButton = new MyButton(THING_LEFT+(THING_WIDTH+SPACING)*2,MyTop,THING_WIDTH,HEIGHT,"==",ThePane);
              add(TheButton);
              MyTop += HEIGHT+SPACING;
              TheButton = new MyButton(THING_LEFT,MyTop,THING_WIDTH,HEIGHT,"OR",ThePane);
              add(TheButton);
              TheButton = new MyButton(THING_LEFT+THING_WIDTH+SPACING,MyTop,THING_WIDTH,HEIGHT,">",ThePane);
              add(TheButton);
              TheButton = new MyButton(THING_LEFT+(THING_WIDTH+SPACING)*2,MyTop,THING_WIDTH,HEIGHT,"!=",ThePane);
              add(TheButton);
              MyTop += HEIGHT+SPACING;
              TheButton = new MyButton(THING_LEFT,MyTop,THING_WIDTH,HEIGHT,"NOT",ThePane);
              add(TheButton);
              TheButton = new MyButton(THING_LEFT+THING_WIDTH+SPACING,MyTop,THING_WIDTH,HEIGHT,"<=",ThePane);
              add(TheButton);
              TheButton = new MyButton(THING_LEFT+(THING_WIDTH+SPACING)*2,MyTop,THING_WIDTH,HEIGHT,"(",ThePane);
              add(TheButton);
              MyTop += HEIGHT+SPACING;
              TheButton = new MyButton(THING_LEFT,MyTop,THING_WIDTH,HEIGHT,"OR",ThePane);
              add(TheButton);
              TheButton = new MyButton(THING_LEFT+THING_WIDTH+SPACING,MyTop,THING_WIDTH,HEIGHT,">=",ThePane);
              add(TheButton);
              TheButton = new MyButton(THING_LEFT+(THING_WIDTH+SPACING)*2,MyTop,THING_WIDTH,HEIGHT,")",ThePane);
              add(TheButton);
              // The output row is placed 235 below the function row, at 190+235=425, which clears
              // the keypad's lowest row at 378.
              LastTop += 235;
              TheLabel = STGUIUtil.NewLabel(THING_LEFT, LastTop+6, 100, 20, "Output: ");
              add(TheLabel);
              TheOutputBox = new STOutputControl(this, "", 0);
              TheOutputBox.setBounds(new Rectangle(THING_LEFT+110, LastTop,400, 40));
              add(TheOutputBox);
              GetParentSettingsDialog().UpdateBounds();
             }
            /**
             * Hands the output control to output index 0, which is the only output according to
             * GetNumOutputs.
             */
            public void GetSettingsFromUI()
                    throws Exception
             {SetOutput(0,TheOutputBox);
             }
           }
   /*--------------------------------------------------------------------------
   **
   *   Release the settings panel
   **
   ------------------------------------------------------------------------*/

   public void Deallocate()
           throws Exception
    {TheSettingsPanel = null;
    }
    
   /*--------------------------------------------------------------------------
   **
   *   Method to perfomrm the operation and return the computed raster
   **
   ------------------------------------------------------------------------*/

   private EquationValue Execute()
           throws Exception
    {Evaluator TheEvaluator = new Evaluator();
     // A new Evaluator is built on every call, so FirstNode never carries over from the previous
     // equation and the same text always yields the same tree.
     TheEvaluator.Parse(TheEquation);
     // Passing three nulls makes Evaluator.Execute start at FirstNode with no running value.
     EquationValue TheValue = TheEvaluator.Execute(null,null,null);
     // A lone layer name gives that layer's own raster, so the result is a copy of it
     if ((TheValue.CurrentRaster != null) && (TheValue.CurrentRaster.GetParent() != null))
      TheValue.CurrentRaster = new STRaster(TheValue.CurrentRaster,true,true);
     return(TheValue);
    }
   /*------------------------------------------------------------------------*/
   public STBase.PHASE GetPhase()
    {return(STBase.PHASE.BETA);
    }

   /*------------------------------------------------------------------------*/
   public void AddSettingsPanels(STSettingsDialog TheDialog)
           throws Exception
    {super.AddSettingsPanels(TheDialog);
     // The panel is kept in a field so that Process can read the equation typed in its pane.
     TheSettingsPanel = new MySettingsPanel();
     TheDialog.AddTabPanel("Settings",TheSettingsPanel,true);
    }
   /*------------------------------------------------------------------------*/
   public String GetMenuItemText()
    {return("Calculate...");
    }

   /*--------------------------------------------------------------------------
   **
   *    Get the most number of needed inputs
   **
   ------------------------------------------------------------------------*/

   public int GetNumInputs()
    {return(1);
    }
    
   /*------------------------------------------------------------------------*/
   public int GetMaxInputs()
    {return(10);
    }
    
   /*--------------------------------------------------------------------------
   **
   *    Get the number of output 
   **
   ------------------------------------------------------------------------*/

   public int GetNumOutputs()
    {return(1);
    }
    
   /*--------------------------------------------------------------------------
   **
   *    Get the default output name
   **
   ------------------------------------------------------------------------*/

   public String GetDefaultOutputName(int Index)
           throws Exception
    {return("Calculated");
    }

   /*--------------------------------------------------------------------------
   **
   *    Compute the new raster.  Set it as the given for the 0 output index
   **
   ------------------------------------------------------------------------*/

   public void Process()
           throws Exception
    {StartProgress("Computing the new raster","");
     // The outer handler only rethrows; it is there so that the finally block always ends the
     // progress display, even when parsing or evaluation fails.
     try
      {if (TheSettingsPanel != null)
        TheEquation = TheSettingsPanel.ThePane.getText();
       EquationValue TheValue = Execute();
       // Only a raster result is written to output 0; a number result is computed but not stored
       // anywhere by Process.
       if (TheValue.CurrentRaster != null)
        {STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0);
         // Output 0 is assumed to be an STLayerRaster, and it receives the computed raster, a copy
         // when the equation was a single layer name.
         TheOutputLayer.SetRaster(TheValue.CurrentRaster);
        }
      }
     catch (Exception e)
      {throw(e);
      }
     finally
      {EndProgress();
      }
    }

   /*------------------------------------------------------------------------*/
   public STTransform.TYPE GetTransformType()
    {return(STTransform.TYPE.GENERAL);
    }
    
   /*------------------------------------------------------------------------*/
   public STCalculatorManager2()
          throws Exception
    {SetName("Calculation");
    }

   /*--------------------------------------------------------------------------
   **
   *    Sets the equation to be the new equation.
   **
   ------------------------------------------------------------------------*/

   public void SetEquation(String NewEquation)
    {TheEquation = NewEquation;
    }
   /*------------------------------------------------------------------------*/
   public String GetResult()
    {return(TheResult);
    }
  }
